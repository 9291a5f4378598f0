/* Stand-in for the Baidu Map SDK's SDKInitializer (not served here): keeps the application context the SDK is started with. */
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    private static Context applicationContext;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to initialize, or null before it ran. */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
