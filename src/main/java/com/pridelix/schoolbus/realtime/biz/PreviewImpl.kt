/*
 * Drives live video previews across a fixed set of channels, keeping one network stream object per
 * channel index, and every call names its channel by that index. Opening and closing video and
 * switching surfaces run on the caller's thread. Opening sound, pausing and switching stream type
 * are launched on the IO dispatcher inside the class's own main scope, which recycle cancels.
 * Captures are returned as a picture-info object parsed from the stream's JSON reply.
 */
package com.pridelix.schoolbus.realtime.biz

import com.google.gson.Gson
import com.pridelix.schoolbus.realtime.entity.BackCapture
import com.pridelix.schoolbus.utils.LogManager
import com.pridelix.schoolbus.view.VideoSurfaceView
import com.symetia.common.STEnumType.STStreamType
import com.symetia.common.STResponseData
import com.symetia.netstream.STNetStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class PreviewImpl(channelCount: Int):IPreview, CoroutineScope by MainScope() {

    companion object {
        private val TAG: String = PreviewImpl::class.java.simpleName
    }

    /**
     * Sized once in init to channelCount, so valid channel arguments run from 0 to channelCount
     * minus 1; any other index makes Array.get throw.
     */
    private var mStNetStreams: Array<STNetStream>? = null

    private val mGson = Gson()


    init {
        mStNetStreams = Array(channelCount) {
            STNetStream(getNetDevice())
        }
    }



    override fun openVideo(
        channel: Int,
        streamType: STStreamType,
        surfaceview: VideoSurfaceView
    ) {
        mStNetStreams?.get(channel)?.openStream(
            channel,
            streamType,
            surfaceview
        )
    }

    override fun closeVideo(channel: Int) {
        mStNetStreams?.get(channel)?.closeStream()
    }

    override fun closeAllVideo() {
        mStNetStreams?.forEach { stNetStream ->
            stNetStream.closeStream()
        }
    }

    override fun openSound(channel: Int) {
        // This runs asynchronously, so the method returns before sound is open. Once recycle has
        // cancelled the scope, new launches here do not run.
        launch(Dispatchers.IO) {
            mStNetStreams?.get(channel)?.openSound()
        }
    }

    override fun closeSound() {
        // Sound is closed on every channel, whichever one was opened.
        mStNetStreams?.forEach { stNetStream ->
            stNetStream.closeSound()
        }
    }

    override fun pauseStream(channel: Int, isPause: Boolean) {
        launch(Dispatchers.IO) {
            mStNetStreams?.get(channel)?.pauseStream(isPause) // true: 暂停
        }
    }

    override fun switchStream(channel: Int, streamType: STStreamType) {
        launch(Dispatchers.IO) {
            mStNetStreams?.get(channel)?.switchStream(streamType)
        }
    }

    override fun switchSurface(channel: Int, surfaceView: VideoSurfaceView,streamType: STStreamType) {
        // The stream type is switched before the surface, and both run synchronously, unlike
        // switchStream, which is launched on the IO dispatcher.
        mStNetStreams?.get(channel)?.switchStream(streamType)
        mStNetStreams?.get(channel)?.switchSurface(surfaceView)
    }

    override fun captureImage(channel: Int, path: String): BackCapture.PicInfo? {
        // Array elements are non-null, so this returns null only when the stream array itself is
        // null.
        if (mStNetStreams?.get(channel) == null) {
            return null
        }
        val data: STResponseData? = mStNetStreams?.get(channel)?.grabLocalPicture(path)
        try {
            // A null response becomes the text "null", which JSONObject rejects, so that case also
            // lands in the catch. A reply without a PARAM object throws the same way.
            val jsonObject = JSONObject(data?.responseStr.toString()).getJSONObject("PARAM")
            return mGson.fromJson(jsonObject.toString(), BackCapture.PicInfo::class.java)
        } catch (err: JSONException) {
            LogManager.e(TAG, "captureImage,err == " + err.message)
            LogManager.d(TAG, "capture captureImage channel is $channel")
            // Parse failures yield an empty PicInfo rather than null.
            return BackCapture.PicInfo()
        }
    }

    override fun recycle() {
       cancel()
    }
}
