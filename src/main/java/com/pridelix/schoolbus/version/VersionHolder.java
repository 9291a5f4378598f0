/*
 * Sends every settings lookup to one version, set when the class loads to VersionStandardBd.
 */
package com.pridelix.schoolbus.version;

public class VersionHolder {

    private static IVersion currentVersion = new VersionStandardBd();

    public static IVersion.ISetting getSetting() {
        return currentVersion.getSetting();
    }

}
