/* Stand-in for the Baidu Map SDK's UiSettings (not served here): keeps whether the compass is shown. */
package com.baidu.mapapi.map;

public final class UiSettings {
    private boolean compassEnabled = true;

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }
}
