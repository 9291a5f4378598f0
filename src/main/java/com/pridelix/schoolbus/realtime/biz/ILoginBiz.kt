package com.pridelix.schoolbus.realtime.biz

/**
 * Login contract; implementations run against the device from getNetDevice.
 */
interface ILoginBiz:IBaseBiz {
    /**
     * 登陆
     * @param deviceId 设备IP、或设备ID、或网址
     * @param transmitIp 转发服务器
     * @param transmitPort 转发端口
     */
    fun loginDevice(deviceId: String, transmitIp: String, transmitPort: Int)

    /**
     * 退出登陆
     */
    fun logout()

}
