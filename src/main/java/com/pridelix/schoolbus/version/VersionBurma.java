/*
 * Burma variant of the standard version. Its settings turn on the operate log, text font setting
 * and default server, and turn off the user agreement, JPush and Baidu map. Every other setting
 * comes from VersionStandard.Setting.
 */
package com.pridelix.schoolbus.version;

class VersionBurma extends VersionStandard {

    @Override
    public ISetting getSetting() {
        return new Setting();
    }

    static class Setting extends VersionStandard.Setting{

        @Override
        public boolean writeOperateLog() {
            return true;
        }

        @Override
        public boolean settingTextFont() {
            return true;
        }

        @Override
        public boolean showUserAgreement() {
            return false;
        }

        @Override
        public boolean defaultServer() {
            return true;
        }

        @Override
        public boolean isJpush() {
            return false;
        }

        @Override
        public boolean isBaiduMap() {
            return false;
        }
    }
}
