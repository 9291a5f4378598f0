/*
 * Supplies the app's version settings: all are inherited from VersionStandard.Setting except
 * JPush, Baidu Map and the user-agreement prompt, which are turned off.
 */
package com.symetia.schoolbus.version;

import com.pridelix.schoolbus.version.IVersion;
import com.pridelix.schoolbus.version.VersionStandard;

public class VersionControl extends VersionStandard {
    @Override
    public IVersion.ISetting getSetting() {
        // A new Setting is built on each call, so callers get separate instances.
        return new Setting();
    }

    static class Setting extends VersionStandard.Setting {
        @Override
        public boolean isJpush() {
            return false;
        }

        @Override
        public boolean isBaiduMap() {
            return false;
        }

        @Override
        public boolean showUserAgreement() {
            return false;
        }
    }
}
