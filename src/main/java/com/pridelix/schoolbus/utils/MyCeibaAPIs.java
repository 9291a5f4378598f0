/*
 * Holds one shared instance of this CeibaAPIs subclass, created on first use. The private
 * constructor leaves getInstance as the only way to get it.
 */
package com.pridelix.schoolbus.utils;

import com.ceiba.apis.CeibaAPIs;

/**
 * 设备连接后，执行查询或者设置等功能APIs
 */
public class MyCeibaAPIs extends CeibaAPIs {

    private static MyCeibaAPIs myCeibaAPIs = null;

    private MyCeibaAPIs() {

    }

    public static MyCeibaAPIs getInstance() {
        if (myCeibaAPIs == null) {
            myCeibaAPIs = new MyCeibaAPIs();
        }
        return myCeibaAPIs;
    }
}
