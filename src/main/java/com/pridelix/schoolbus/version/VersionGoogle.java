/*
 * Implements IVersion directly instead of extending VersionStandard, so each of the nine settings
 * it overrides is fixed here. All of them return false except showPushNotification.
 */
package com.pridelix.schoolbus.version;

public class VersionGoogle implements IVersion {

    /**
     * Returns a new Setting on each call; it holds no state, so every instance answers the same.
     */
    @Override
    public ISetting getSetting() {
        return new Setting();
    }

    static class Setting implements  ISetting {

        @Override
        public boolean writeOperateLog() {
            return false;
        }

        @Override
        public boolean settingTextFont() {
            return false;
        }

        @Override
        public boolean showPushNotification() {
            return true;
        }

        @Override
        public boolean showUserAgreement() {
            return false;
        }

        @Override
        public boolean defaultServer() {
            return false;
        }

        @Override
        public boolean isJpush() {
            return false;
        }

        @Override
        public boolean isBaiduMap() {
            return false;
        }

        @Override
        public boolean showRealTimeVideo() {
            return false;
        }

        @Override
        public boolean turnOnPrintLog() {
            return false;
        }
    }
}
