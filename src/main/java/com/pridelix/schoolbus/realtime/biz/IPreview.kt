/*
 * Declares the per-channel video preview operations: showing video on a VideoSurfaceView and
 * closing it, capturing images, pausing the stream, sound, switching stream type or surface, and
 * recycling. It extends IBaseBiz, so implementers can reach the device through the default
 * getNetDevice.
 */
package com.pridelix.schoolbus.realtime.biz

import com.pridelix.schoolbus.realtime.entity.BackCapture
import com.pridelix.schoolbus.view.VideoSurfaceView
import com.symetia.common.STEnumType

interface IPreview:IBaseBiz {
    /**
     * [channel] 通道索引
     * [surfaceview]  传入SurfaceView
     */
    fun openVideo(channel: Int,streamType: STEnumType.STStreamType,surfaceview: VideoSurfaceView)

    /**
     * 关闭通道视频
     */
    fun closeVideo(channel: Int)

    /**
     * 关闭所有视频
     */
    fun closeAllVideo()

    /**
     * 抓图，返回图片信息
     * [path] 抓图存放路径
     */
    fun captureImage(channel: Int, path: String): BackCapture.PicInfo?

    /**
     * 暂停/恢复码流
     */
    fun pauseStream(channel:Int,isPause: Boolean)

    /**
     * 打开/关闭声音
     */
    fun openSound(channel: Int)
    /**
     * Unlike openSound, this takes no channel.
     */
    fun closeSound()

    /**
     * 切换画幅
     */
    fun switchStream(channel: Int, streamType: STEnumType.STStreamType)

    /**
     * 资源回收
     */
    fun recycle()

    /**
     * 切换Surface
     */
    fun switchSurface(channel: Int, surfaceView: VideoSurfaceView,streamType: STEnumType.STStreamType)
}
