/*
 * Stand-in for JPush's JPushMessageReceiver (its Android SDK is not served here): the SDK's
 * receiver base. The app's subclass overrides nothing, so a broadcast has nothing to be handed
 * on to; the app's own MyJpushReceiver handles the JPush broadcasts.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
