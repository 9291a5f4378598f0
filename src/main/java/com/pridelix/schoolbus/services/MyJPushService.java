/*
 * Empty subclass of the JPush JCommonService that adds no behaviour of its own.
 */
package com.pridelix.schoolbus.services;

import cn.jpush.android.service.JCommonService;

public class MyJPushService extends JCommonService {
}
