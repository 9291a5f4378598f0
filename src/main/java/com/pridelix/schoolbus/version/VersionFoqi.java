/*
 * Standard version whose settings differ only by hiding push notifications; everything else comes
 * from VersionStandard.Setting.
 */
package com.pridelix.schoolbus.version;

class VersionFoqi extends VersionStandard {

    @Override
    public ISetting getSetting() {
        return new Setting();
    }

    static class Setting extends VersionStandard.Setting{

        @Override
        public boolean showPushNotification() {
            return false;
        }

    }
}
