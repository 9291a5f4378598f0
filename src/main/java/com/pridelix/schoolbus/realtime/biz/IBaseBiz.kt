/*
 * Gives every biz interface a default getNetDevice that returns NetDevice.newSingletonInstance().
 */
package com.pridelix.schoolbus.realtime.biz

import com.pridelix.schoolbus.realtime.entity.NetDevice

interface IBaseBiz {
    fun getNetDevice() = NetDevice.newSingletonInstance()
}
