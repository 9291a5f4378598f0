/*
 * Standard variant with fixed answers. isBaiduMap, showUserAgreement, showPushNotification,
 * turnOnPrintLog and isJpush return true; writeOperateLog, showRealTimeVideo, defaultServer and
 * settingTextFont return false. getSetting builds a new Setting on each call.
 */
package com.pridelix.schoolbus.version;

public class VersionStandard implements IVersion {

	@Override
	public ISetting getSetting() {
		return new Setting();
	}

	public static class Setting implements ISetting {

		@Override
		public boolean isBaiduMap() {
			return true;
		}

		@Override
		public boolean showUserAgreement() {
			return true;
		}

		@Override
		public boolean showPushNotification() {
			return true;
		}

		@Override
		public boolean writeOperateLog() {
			return false;
		}

		@Override
		public boolean showRealTimeVideo() {
			return false;
		}

		@Override
		public boolean turnOnPrintLog() {
			return true;
		}

		@Override
		public boolean isJpush() {
			return true;
		}

		@Override
		public boolean defaultServer() {
			return false;
		}

		@Override
		public boolean settingTextFont() {
			return false;
		}
	}
}
