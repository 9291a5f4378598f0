/*
 * Declares the per-build feature switches: an IVersion supplies an ISetting, whose boolean methods
 * each turn one app feature on or off.
 */
package com.pridelix.schoolbus.version;

public interface IVersion {

	ISetting  getSetting();
	
	interface ISetting{

		boolean isBaiduMap();
		
		boolean showUserAgreement();
		
		boolean showPushNotification();
		
		boolean writeOperateLog();
		
		boolean showRealTimeVideo();
		
		boolean turnOnPrintLog();
		
		boolean isJpush();

		boolean defaultServer();

		boolean settingTextFont();
	}
}
