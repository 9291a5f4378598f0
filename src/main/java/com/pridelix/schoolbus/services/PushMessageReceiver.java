/*
 * Empty subclass of JPush's JPushMessageReceiver with no overridden callbacks.
 */
package com.pridelix.schoolbus.services;

import cn.jpush.android.service.JPushMessageReceiver;

public class PushMessageReceiver extends JPushMessageReceiver {

}
