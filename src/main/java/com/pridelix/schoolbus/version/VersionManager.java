/*
 * Hands out the settings of the fixed VersionControl variant through one static getter.
 */
package com.pridelix.schoolbus.version;

import com.symetia.schoolbus.version.VersionControl;

public class VersionManager {
	
	private static final IVersion currentVersion = new VersionControl();
	
	public static IVersion.ISetting getSetting() {
		return currentVersion.getSetting();
	}
   
}
