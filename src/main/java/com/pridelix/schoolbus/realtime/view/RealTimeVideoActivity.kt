/*
 * Shows live video from up to six device channels, either in a four-slot grid or one channel at a
 * time, and lets the user pick channels, page through them, toggle sound, take snapshots and
 * switch orientation. The selected channels live in the bit mask mSelectedChannelBit.
 * playSingleVideo only plays channels whose bit is set, and it appends each played channel to
 * currentVisibleChannelList. The order of that list decides where a channel appears: page index /
 * 4 and slot index % 4 in grid mode, and page equal to the index in single mode. Streams are
 * opened, switched, paused and closed through PreviewImpl on new RxJava threads, and results come
 * back on the main thread. Playback starts when EventBus reports surface creation, and RMNetSDK
 * stream messages record each channel's native width:height for aspect choice 3.
 */
package com.pridelix.schoolbus.realtime.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import butterknife.ButterKnife
import butterknife.OnClick

import com.pridelix.schoolbus.R
import com.pridelix.schoolbus.entity.VideoFrameType
import com.pridelix.schoolbus.listener.OnSlideListener
import com.pridelix.schoolbus.realtime.biz.PreviewImpl
import com.pridelix.schoolbus.realtime.entity.BackCapture
import com.pridelix.schoolbus.realtime.utils.FileUtils
import com.pridelix.schoolbus.utils.DensityUtil
import com.pridelix.schoolbus.utils.LogManager
import com.pridelix.schoolbus.utils.PermissionsChecker
import com.pridelix.schoolbus.utils.ScreenUtil
import com.pridelix.schoolbus.utils.SharedPreferencesUtil
import com.pridelix.schoolbus.view.AspectRadioPopWnd
import com.pridelix.schoolbus.view.ChannelHorizontalScrollView
import com.pridelix.schoolbus.view.HeaderView
import com.pridelix.schoolbus.view.VideoSurfaceLayout
import com.pridelix.schoolbus.view.VideoSurfaceView
import com.pridelix.schoolbus.view.XConstraintLayout
import com.symetia.basemapsdk.MsgEvent
import com.symetia.common.STEnumType
import com.symetia.netdevice.devtype.STNetDevMsgType
import com.symetia.netstream.STNetStreamCallback
import com.symetia.rmmiddleware.RMNetSDK

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Implements the listeners it wires up: slide paging from the video container, single and double
 * taps from each VideoSurfaceLayout, the aspect popup, the permission checker and the stream
 * message callback. MainScope supplies the coroutine scope that onDestroy cancels.
 */
@SuppressLint("CheckResult")
class RealTimeVideoActivity : AppCompatActivity(), PermissionsChecker.PermissionCheckListener,
    AspectRadioPopWnd.OnAspectRadioClickListener, OnSlideListener, VideoSurfaceView.OnMyVideoSingleTapListener,
    VideoSurfaceView.OnVideoFrameDoubleTapListener, STNetStreamCallback, CoroutineScope by MainScope() {
    companion object {
        internal val TAG = RealTimeVideoActivity::class.java.simpleName
        /**
         * Lives in the companion, so one instance is shared by every instance of this activity.
         * onDestroy calls clear rather than dispose, which disposes the held subscriptions but
         * leaves the container able to accept later ones.
         */
        internal val compositeDisposable = CompositeDisposable()
        /**
         * Number of device channels; it sizes the per-channel view arrays, PreviewImpl, the
         * open-all loop and the single-mode page count.
         */
        private const val CHANNEL_COUNT = 6
        /**
         * Slots per grid page, equal to the four VideoSurfaceLayouts; list index / 4 gives a page
         * and list index % 4 gives a slot.
         */
        private const val DEFAULT_CHANNEL_BY_PAGE = 4
        /**
         * Grid pages: 2 pages of 4 slots give 8 places, enough for 6 channels, and also the number
         * of dots shown in grid mode.
         */
        private const val MAX_PAGE = 2
    }

    /**
     * Indexed by channel number; initChannelCountLinearLayout fills the entries once, and
     * setChannelViewsState re-adds the same views on every rebuild.
     */
    private val mChannelLayoutArray: Array<RelativeLayout?> = Array(CHANNEL_COUNT) { null }
    internal var mChannelCbArray: Array<CheckBox?> = Array(CHANNEL_COUNT) { _ -> null }
    private var mChannelTvArray: Array<TextView?> = Array(CHANNEL_COUNT) { _ -> null }
    private var mPermissionsChecker: PermissionsChecker = PermissionsChecker.getInstance()
    /**
     * In GROUP mode this ranges from 0 to MAX_PAGE - 1. In SINGLE mode it ranges from 0 to
     * CHANNEL_COUNT - 1 and equals the list index of the shown channel. It also indexes the dot
     * RadioGroup.
     */
    private var currentPage = 0
    /**
     * Channel whose audio plays and whose frame is highlighted; -1 means none, which openSound
     * treats as mute-only.
     */
    private var currentFocusChannel = 0
    /**
     * Filled in a fixed order (left-top, right-top, left-bottom, right-bottom), so a layout's
     * position here is the slot index used everywhere else.
     */
    private val videoSurfaceLayoutList = mutableListOf<VideoSurfaceLayout>()
    private var mAspectRadioPopWnd: AspectRadioPopWnd? = null
    private var mVideoChannelsHsvWidth: Int = 0
    private var mDeviceName = ""
    /**
     * Every stream operation (open, switch surface, pause, close, sound, capture, recycle) goes
     * through this one instance.
     */
    private val previewImpl = PreviewImpl(CHANNEL_COUNT)
    /**
     * Mirrors the sound checkbox; onPause mutes by passing false to openSound without changing
     * this flag, so onResume can restore sound.
     */
    private var isOpenSound = true
    // Plays add to it on worker threads while the main thread reads it, so it is a thread-safe list.
    private val currentVisibleChannelList: MutableList<Int> = CopyOnWriteArrayList()
    /**
     * Number of SurfaceCreated events mySurfaceCreated waits for in grid mode before starting all
     * channels.
     */
    private var mRealShowChannelCount: Int = DEFAULT_CHANNEL_BY_PAGE
    /**
     * Channel to whether its stream is open. true makes playSingleVideo move the stream to a new
     * surface instead of opening it again; a missing key and false both mean closed.
     */
    private val isOpenStreamTagMap = mutableMapOf<Int, Boolean>()
    /**
     * Stream quality used by playSingleVideo: SUB while in the grid, MAIN while one channel fills
     * the screen.
     */
    private var stStreamType = STEnumType.STStreamType.SUB
    /**
     * Bit n set means channel n is selected, for example channels 0 and 2 give 0b101 = 5.
     */
    internal var mSelectedChannelBit: Long = 1 // 一开始默认打开第一个通道
    /**
     * Tracks the open-all checkbox; updateOpenAllCheckBox recomputes it from the channel
     * checkboxes.
     */
    private var isAllOpen = true
    /**
     * Counts SurfaceCreated events in grid mode and is reset to 0 when it reaches
     * mRealShowChannelCount.
     */
    private var mCountChannels: Int = 0
    /**
     * Aspect choice from the popup or SharedPreferences: 0 is 4:3, 1 is 16:9, 3 uses each
     * channel's native size from mVideoOriginScaleMap.
     */
    private var mGlobalRatio: Int = 0
    /**
     * Toggles one channel from the strip. The view tag holds the 0-based channel index set in
     * initChannelCountLinearLayout, and the checkbox state decides whether to open or close.
     */
    private val mChannelRelativeLayoutOnClickListener = object : View.OnClickListener {
        @SuppressLint("CheckResult")
        override fun onClick(view: View?) {
            val tag = view?.tag as Int
            if (mChannelCbArray[tag]?.isChecked == false) {
                // The bit is OR-ed in, because a second tap before the play below has ticked the
                // box finds it already set.
                mSelectedChannelBit = mSelectedChannelBit or (1L shl tag)
                // playSingleVideo returns early for an unselected channel, so the bit must be set
                // before this call. The checkbox is ticked only once the play has finished on the
                // main thread.
                playSingleVideoObservable(tag).subscribe({
                    mChannelCbArray[tag]?.isChecked = true
                }).apply {
                    compositeDisposable.add(this)
                }
            } else {
                // Clears only this channel's bit, for example tag 1 on mask 0b111 leaves 0b101.
                mSelectedChannelBit = mSelectedChannelBit and (1L shl tag).inv()
                // Unlike opening, closing runs directly on the main thread, and the checkbox is
                // unticked at once.
                closeSingleVideo(tag)
                mChannelCbArray[tag]?.isChecked = false
            }
            // Keeps the open-all checkbox in step, which is ticked only when all six channel boxes
            // are ticked.
            updateOpenAllCheckBox()
        }
    }
    /**
     * GROUP shows the four-slot grid and SINGLE shows one channel; the value decides paging
     * limits, stream type and how SurfaceCreated is handled.
     */
    private var mVideoFrameType = VideoFrameType.GROUP
    /**
     * Channel to native "width:height" text. It is written in netstreamCallback and read in
     * setSurfaceViewSize, hence the concurrent map.
     */
    private val mVideoOriginScaleMap = ConcurrentHashMap<Int, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Density is set from the short edge before the layout is inflated; onConfigurationChanged
        // switches to the long edge in landscape.
        ScreenUtil.setCustomDensityByShortEdge(this, this.application)
        //获取传过来的参数
        mDeviceName = intent?.extras?.getString("deviceName").toString()
        setContentView(R.layout.activity_real_time_video)
        // Binds the @OnClick methods, so it must follow setContentView.
        ButterKnife.bind(this)
        registerEventBus()
        // The channel strip is built and its checkboxes are synced from the mask before the
        // visible list is seeded, and initViews then fills the slots from that list.
        initBottomChannelView()
        setChannelViewsState(true)
        // Seeds channel 0 as the first visible channel, matching the initial mask, so slot 0 is
        // labelled before any stream plays.
        currentVisibleChannelList.add(0)
        initViews()
        // Registered last, after the views that netstreamCallback may resize exist.
        RMNetSDK.registerStreamMsgCallback(this)
    }

    private fun initViews() {
        findViewById<XConstraintLayout>(R.id.video_container).setOnSlideListener(this)
        addSurfaceLayoutAndSetListener()
        // Highlights slot 0, because channel 0 is the only visible channel at this point.
        setCheckedChannelFrameColor(0)
        setCurrentVideoSurfaceViewLayout2Multi(0)
        mGlobalRatio = SharedPreferencesUtil.getInstance().getVideoScale()
        // Applies the stored aspect choice to all four slots before any stream has reported its
        // native size.
        setAllSurfaceViewSize(mGlobalRatio)
        // Two dots for the two grid pages, with the first one marked as current.
        addDotViews(findViewById(R.id.rg_realvideo_tips), MAX_PAGE)
        (findViewById<RadioGroup>(R.id.rg_realvideo_tips).getChildAt(0) as RadioButton).isChecked = true
    }

    private fun addSurfaceLayoutAndSetListener() {
        videoSurfaceLayoutList.add(findViewById(R.id.video_surface_lefttop_layout))
        videoSurfaceLayoutList.add(findViewById(R.id.video_surface_righttop_layout))
        videoSurfaceLayoutList.add(findViewById(R.id.video_surface_leftbottom_layout))
        videoSurfaceLayoutList.add(findViewById(R.id.video_surface_rightbottom_layout))

        videoSurfaceLayoutList.forEach {
            it.setOnVideoFrameDoubleTapListener(this)
            it.setOnMyVideoSingleTapListener(this)
        }
    }

    /**
     * Maps a channel to its slot through its list index modulo 4, for example index 5 gives slot
     * 1. An absent channel gives -1, and in Kotlin -1 % 4 stays -1, which is replaced by slot 0.
     */
    private fun setCheckedChannelFrameColor(channel: Int) {
        restoreAllChannelFrameColor()
        var index = currentVisibleChannelList.indexOf(channel) % DEFAULT_CHANNEL_BY_PAGE
        if (index == -1) {
            index = 0
        }
        videoSurfaceLayoutList[index].setCheckedChannelFrameColor()
    }

    private fun restoreAllChannelFrameColor() {
        videoSurfaceLayoutList.forEach {
            it.restoreCheckedChannelFrameColor()
        }
    }

    /**
     * Resets all four slots to an empty state, then gives slot i the list entry at page * 4 + i if
     * one exists. For example, with six entries, page 1 fills slots 0 and 1 with entries 4 and 5,
     * and slots 2 and 3 stay at -1.
     */
    private fun setCurrentVideoSurfaceViewLayout2Multi(currentPage: Int) {
        mRealShowChannelCount = DEFAULT_CHANNEL_BY_PAGE
        for (surfaceLayoutIndex in 0 until mRealShowChannelCount) {
            val currentShowSurfaceLayout: VideoSurfaceLayout = videoSurfaceLayoutList[surfaceLayoutIndex]
            // -1 marks an empty slot; the tap handlers ignore it and setSurfaceViewSize falls back
            // for it.
            val channel = -1
            currentShowSurfaceLayout.setDefaultState()
            currentShowSurfaceLayout.setChannel(channel)
            currentShowSurfaceLayout.visibility = View.VISIBLE
            val currentChannelIndex = currentPage * DEFAULT_CHANNEL_BY_PAGE + surfaceLayoutIndex
            if (currentChannelIndex < currentVisibleChannelList.size) {
                val realChannel = currentVisibleChannelList[currentChannelIndex]
                currentShowSurfaceLayout.setDeviceName(mDeviceName)
                currentShowSurfaceLayout.setChannel(realChannel)
            }
        }
    }

    /**
     * Labels only the slot of this channel, and only when its list index lies on the current page;
     * for example, index 5 means page 1, slot 1.
     */
    private fun setCurrentVideoSurfaceViewLayoutFromChannel(channel: Int) {
        val indexOf = currentVisibleChannelList.indexOf(channel)
        val channelPage = indexOf / DEFAULT_CHANNEL_BY_PAGE
        // The -1 check must come first: -1 / 4 is 0 in Kotlin, so an absent channel would
        // otherwise look like it is on page 0.
        if (-1 == indexOf || this@RealTimeVideoActivity.currentPage != channelPage) return
        val currentShowSurfaceLayout: VideoSurfaceLayout = videoSurfaceLayoutList[indexOf % DEFAULT_CHANNEL_BY_PAGE]
        currentShowSurfaceLayout.setDeviceName(mDeviceName)
        currentShowSurfaceLayout.setChannel(channel)
    }

    /**
     * In single mode the page is the list index, and the slot reused is page % 4, so page 5 uses
     * slot 1. When the page is past the end of the list, the slot stays empty with channel -1.
     */
    private fun setCurrentVideoSurfaceViewLayout2Single(currentPage: Int) {
        val currentShowSurfaceLayoutIndex: Int = currentPage % DEFAULT_CHANNEL_BY_PAGE
        videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].visibility = View.VISIBLE
        videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].setDefaultState()
        videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].setChannel(-1)
        if (currentVisibleChannelList.size <= currentPage) return
        videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].setChannel(currentVisibleChannelList[currentPage])
    }

    private fun initBottomChannelView() {
        // Width of one page of the channel strip, in pixels after the density set in onCreate.
        mVideoChannelsHsvWidth = resources.getDimension(R.dimen.video_channel_select_width).toInt()
        val horizontalScrollView: ChannelHorizontalScrollView =
            findViewById(R.id.video_videochannelhorizontalscrollview)
        // Lets videoLeft and videoRight scroll the strip by whole pages over CHANNEL_COUNT items.
        horizontalScrollView.setPagesScrollParms(mVideoChannelsHsvWidth, CHANNEL_COUNT)
    }

    /**
     * Rebuilds the channel strip. Item views are created only on the first call and reused
     * afterwards, and each checkbox is reset from the mask before re-adding. openAllVideo calls it
     * with false so the boxes follow the filled or cleared mask.
     */
    private fun setChannelViewsState(isFirstAdd: Boolean) {
        findViewById<LinearLayout>(R.id.video_channelcount_container).removeAllViews()
        for (i in 0 until CHANNEL_COUNT) {
            if (isFirstAdd) {
                initChannelCountLinearLayout(i)
            }
            mChannelCbArray[i]?.isChecked = isSelected(i)
            findViewById<LinearLayout>(R.id.video_channelcount_container).addView(
                mChannelLayoutArray[i])
        }
    }

    /**
     * The label shows the 1-based channel number, while the tag keeps the 0-based index used by
     * the click listener and the mask.
     */
    private fun initChannelCountLinearLayout(channelIndex: Int) {
        mChannelLayoutArray[channelIndex] =
            layoutInflater.inflate(R.layout.video_channel_item, null) as RelativeLayout
        mChannelLayoutArray[channelIndex]?.setOnClickListener(mChannelRelativeLayoutOnClickListener)
        mChannelLayoutArray[channelIndex]?.tag = channelIndex
        mChannelCbArray[channelIndex] =
            mChannelLayoutArray[channelIndex]?.findViewById(R.id.video_channel_cb)
        mChannelCbArray[channelIndex]?.isEnabled = true
        mChannelTvArray[channelIndex] =
            mChannelLayoutArray[channelIndex]?.findViewById(R.id.video_channel_tv)
        mChannelTvArray[channelIndex]?.text = (channelIndex + 1).toString()
    }

    //region EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mySurfaceCreated(created: MsgEvent.SurfaceCreated) {
        // In GROUP mode the reported channel is ignored and events are counted; when the count
        // reaches mRealShowChannelCount it resets, and all channels start on the sub stream before
        // sound goes to the focused channel. In SINGLE mode the reported channel becomes the focus
        // and plays on the main stream.
        val channel = created.channel
        when (mVideoFrameType) {
            VideoFrameType.GROUP -> {
                mCountChannels++
                if (mCountChannels != mRealShowChannelCount) return
                mCountChannels = 0
                stStreamType = STEnumType.STStreamType.SUB
                LogManager.e(TAG, "double mySurfaceCreated completed")
                playGroupVideoObservable().subscribe({
                    openSound(currentFocusChannel, isOpenSound)
                })
                    .apply {
                        compositeDisposable.add(this)
                    }
            }
            VideoFrameType.SINGLE -> {
                LogManager.e(TAG, "single mySurfaceCreated completed")
                currentFocusChannel = channel
                stStreamType = STEnumType.STStreamType.MAIN
                playSingleVideoObservable(channel).subscribe({
                    openSound(channel, isOpenSound)
                })
                    .apply {
                        compositeDisposable.add(this)
                    }
            }
        }
    }

    /**
     * Emits 0 to 5 on a new thread. Each inner fromCallable has no scheduler of its own, so
     * playSingleVideo runs for the channels one after another on that same thread, and unselected
     * channels return at once. toList emits once, on the main thread, after all six have finished.
     */
    private fun playGroupVideoObservable(): Observable<List<Unit>> {
        return Observable.range(0, CHANNEL_COUNT)
            .flatMap { channel ->
                Observable
                    .fromCallable {
                        playSingleVideo(channel)
                    }
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .toList()
            .toObservable()
    }

    @SuppressLint("CheckResult")
    internal fun playSingleVideoObservable(channel: Int): Observable<Unit> {
        return Observable.fromCallable {
            playSingleVideo(channel)
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The channel is appended to the visible list on its first play, so the list is in first-play
     * order. For example, playing 0, then 3, then 1 gives [0, 3, 1], which puts channel 1 in slot
     * 2. The list never holds duplicates.
     */
    internal fun playSingleVideo(channel: Int) {
        if (-1 == channel) return
        if (!isSelected(channel)) return
        if (!currentVisibleChannelList.contains(channel)) {
            currentVisibleChannelList.add(channel)
        }
        val indexOf = currentVisibleChannelList.indexOf(channel)
        // A channel whose place is off the current page is left unopened on this call. For
        // example, in the grid on page 0, list index 4 belongs to page 1; in single mode only the
        // index equal to currentPage is opened.
        val isLoadingGroupPrevious = mVideoFrameType == VideoFrameType.GROUP && (indexOf / DEFAULT_CHANNEL_BY_PAGE
                != currentPage)
        val isLoadingSinglePrevious = mVideoFrameType == VideoFrameType.SINGLE && (indexOf != currentPage)
        setCurrentVideoSurfaceViewLayoutFromChannel(channel)
        if (isLoadingGroupPrevious || isLoadingSinglePrevious) return
        val currentShowSurfaceLayoutIndex: Int = currentVisibleChannelList.indexOf(channel) % DEFAULT_CHANNEL_BY_PAGE
        // Resumes the stream first, in case it was paused when its page was left.
        previewImpl.pauseStream(channel, false)
        // A channel already open is moved onto its current slot's surface with the current stream
        // type rather than opened a second time.
        if (isOpenStreamTagMap[channel] != null && isOpenStreamTagMap[channel] == true) {
            previewImpl.switchSurface(
                channel, videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].getVideoSurfaceView(), stStreamType
            )
        } else {
            previewImpl.openVideo(
                channel, stStreamType, videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].getVideoSurfaceView()
            )
        }
        // Set after either path, so the next play for this channel switches surfaces instead of
        // reopening.
        isOpenStreamTagMap[channel] = true
    }

    /**
     * Runs on the caller's thread and marks the channel closed so later plays reopen it.
     */
    internal fun closeSingleVideo(channel: Int) {
        previewImpl.closeVideo(channel)
        isOpenStreamTagMap[channel] = false
    }

    /**
     * Closes every channel marked open, on a new thread. Channels never played have no key and
     * channels already closed are skipped, and each one closed is marked false.
     */
    private fun closeAllVideoObservable(): Observable<Unit> {
        return Observable.fromCallable {
            isOpenStreamTagMap.keys.forEach {
                if (false == isOpenStreamTagMap[it]) return@forEach
                previewImpl.closeVideo(it)
                isOpenStreamTagMap[it] = false
            }
        }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The activity finishes only after all streams are closed, with the progress overlay shown
     * until then.
     */
    private fun closeAllVideo2Previous() {
        showProgress(true)
        closeAllVideoObservable().subscribe({
            showProgress(false)
            finish()
        })
            .apply {
                compositeDisposable.add(this)
            }
    }

    @SuppressLint("CheckResult")
    private fun openSound(channel: Int, isOpenSound: Boolean) {
        Observable
            .fromCallable {
                previewImpl.closeSound()
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (isOpenSound && channel < CHANNEL_COUNT && -1 != channel) {
                    previewImpl.openSound(channel)
                }
            }
            .apply {
                compositeDisposable.add(this)
            }
    }

    /**
     * Pauses or resumes every stream marked open; used by onPause and onResume.
     */
    private fun pauseVideo(isPause: Boolean) {
        isOpenStreamTagMap.keys.forEach {
            if (false == isOpenStreamTagMap[it]) return@forEach
            previewImpl.pauseStream(it, isPause)
        }
    }
    //endregion

    // region Click
    @OnClick(R.id.iv_video_fullscreen)
    fun fullScreen(view: View) {
        // Only requests landscape; the overridden onConfigurationChanged rebuilds the constraints
        // for the new orientation.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @OnClick(R.id.iv_header_left_land)
    fun backPortrait(view: View) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    @OnClick(R.id.iv_header_left)
    fun backPrevious(view: View) {
        // The header back button closes all streams and then finishes, the same as back in
        // portrait.
        closeAllVideo2Previous()
    }

    @OnClick(R.id.iv_video_left)
    fun videoLeft(view: View) {
        // Scrolls the channel strip one page to the left, using the page width given in
        // initBottomChannelView.
        findViewById<ChannelHorizontalScrollView>(R.id.video_videochannelhorizontalscrollview).onScrollPages(ChannelHorizontalScrollView.SCROLLPAGES_LEFT)
    }

    @OnClick(R.id.iv_video_right)
    fun videoRight(view: View) {
        findViewById<ChannelHorizontalScrollView>(R.id.video_videochannelhorizontalscrollview).onScrollPages(ChannelHorizontalScrollView.SCROLLPAGES_RIGHT)
    }

    @OnClick(R.id.cb_video_open_all)
    fun openAllVideo(view: View) {
        // The mask is cleared first. For open-all, selectAllChannelBits then adds every bit to
        // a zero mask, which gives 0b111111 for 6 channels.
        mSelectedChannelBit = 0
        // The click has already toggled the checkbox, so its state is the wanted action.
        isAllOpen = findViewById<CheckBox>(R.id.cb_video_open_all).isChecked
        showProgress(true)
        if (isAllOpen) {
            // Fills the zeroed mask with all six bits so that each playSingleVideo in the group
            // play passes its selection check.
            selectAllChannelBits()
            playGroupVideoObservable().subscribe({
                showProgress(false)
            }, {
                showProgress(false)
                LogManager.e(TAG, "openAllVideo open all err == ${it.localizedMessage}")
            })
                .apply {
                    compositeDisposable.add(this)
                }
        } else {
            // The mask stays 0 here, so every channel ends up unselected and later plays return
            // early until one is chosen again.
            closeAllVideoObservable().subscribe({
                showProgress(false)
            }, {
                showProgress(false)
                LogManager.e(TAG, "openAllVideo close all err == ${it.localizedMessage}")
            })
                .apply {
                    compositeDisposable.add(this)
                }
        }
        // The checkboxes are synced at once from the new mask, before the streams have finished
        // opening or closing.
        setChannelViewsState(false)
    }

    @OnClick(R.id.cb_video_sound)
    fun openSound(view: View) {
        // Sound on or off applies to the focused channel only.
        isOpenSound = findViewById<CheckBox>(R.id.cb_video_sound).isChecked
        openSound(currentFocusChannel, isOpenSound)
    }

    @OnClick(R.id.iv_header_right)
    fun videoMore(view: View) {
        showAspectRadioPopWnd(findViewById<ImageView>(R.id.iv_header_right))
    }

    /**
     * The checker calls permissionAccess, which captures, once write access is granted; denial
     * only logs.
     */
    @OnClick(R.id.iv_video_snapshot)
    fun snapShot(view: View) {
        // 需要拿到一个权限
        mPermissionsChecker.doCheck(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, this)
    }

    /**
     * The popup is created once and reused, and the listener is set again on every show.
     */
    private fun showAspectRadioPopWnd(videoScaleImageView: View) {
        if (mAspectRadioPopWnd == null) {
            mAspectRadioPopWnd = AspectRadioPopWnd(this)
        }
        mAspectRadioPopWnd?.setOnAspectRadioClickListener(this)
        mAspectRadioPopWnd?.showPopupWindow(videoScaleImageView)
    }

    /**
     * Shifts the mask right by the channel and tests the low bit. For mask 0b101, channel 2 gives
     * 0b1 (selected) and channel 1 gives 0b10 & 1 = 0 (not selected).
     */
    private fun isSelected(channel: Int): Boolean {
        return mSelectedChannelBit.shr(channel).and(1) != 0L
    }

    private fun selectAllChannelBits() {
        // Bits are added rather than OR-ed, so the mask must be zero on entry, as openAllVideo
        // ensures.
        for (channel in 0 until CHANNEL_COUNT) mSelectedChannelBit += 1L shl channel
    }

    /**
     * Ticks open-all unless some existing channel checkbox is unticked; a checkbox not yet created
     * does not count against it.
     */
    internal fun updateOpenAllCheckBox() {
        isAllOpen = true
        for (i in 0 until CHANNEL_COUNT) {
            if (mChannelCbArray[i]?.isChecked != null && !mChannelCbArray[i]!!.isChecked) {
                isAllOpen = false
                break
            }
        }
        findViewById<CheckBox>(R.id.cb_video_open_all).isChecked = isAllOpen
    }

    @OnClick(R.id.cb_video_open_channel)
    fun openChannel(view: View) {
        // Both animations are loaded; the open-channel checkbox state picks slide-in to show the
        // strip or slide-out to hide it.
        val slideInAnim = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_in)
        val slideOutAnim = AnimationUtils.loadAnimation(this, R.anim.channelview_push_right_out)
        if (findViewById<CheckBox>(R.id.cb_video_open_channel).isChecked) {
            setAnimation(
                slideInAnim,
                View.VISIBLE,
                findViewById(R.id.include_channel_scrollview),
                findViewById(R.id.cb_video_open_channel)
            )
        } else {
            setAnimation(
                slideOutAnim,
                View.GONE,
                findViewById(R.id.include_channel_scrollview),
                findViewById(R.id.cb_video_open_channel)
            )
        }
    }
    // endregion

    private fun setAnimation(
        animation: Animation,
        visibility: Int,
        videoChannelView: View,
        openChannelView: View,
    ) {
        // Visibility changes when the animation starts. The strip and the toggle are disabled
        // until it ends, so taps during the animation are ignored.
        videoChannelView.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                videoChannelView.visibility = visibility
                videoChannelView.isClickable = false
                openChannelView.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animation) {
                videoChannelView.isClickable = true
                openChannelView.isEnabled = true
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }

    /**
     * Portrait restores the header layout and short-edge density. Landscape, or an undefined
     * orientation, applies the full-screen layout and long-edge density.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            changeToPortrait()
            ScreenUtil.setCustomDensityByShortEdge(this, application)
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) { // 横屏
            changeToLandscape()
            ScreenUtil.setCustomDensityByLongEdge(this, application)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back in portrait closes all streams and finishes after that; back in landscape only
        // rotates to portrait.
        return when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (isPortrait()) closeAllVideo2Previous() else requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    // region SetLayout
    private fun changeToLandscape() {
        // Starts from a clone of the current constraints, so any anchor not cleared and
        // reconnected below keeps its portrait value.
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.parent_layout))

        // Old top and bottom anchors are cleared before reconnecting, so the video container fills
        // the parent from top to bottom in landscape.
        constraintSet.clear(R.id.video_container, ConstraintSet.TOP)
        constraintSet.clear(R.id.video_container, ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        constraintSet.connect(
            R.id.video_container,
            ConstraintSet.BOTTOM,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM
        )

        // In landscape, sound, snapshot and the open-channel toggle form a vertical chain on the
        // right edge, with sound at the top.
        constraintSet.clear(R.id.cb_video_sound, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.cb_video_sound, ConstraintSet.START)
        constraintSet.connect(
            R.id.cb_video_sound,
            ConstraintSet.TOP,
            R.id.parent_layout,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.cb_video_sound,
            ConstraintSet.BOTTOM,
            R.id.iv_video_snapshot,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.cb_video_sound,
            ConstraintSet.END,
            R.id.iv_video_snapshot,
            ConstraintSet.END
        )

        constraintSet.clear(R.id.iv_video_snapshot, ConstraintSet.START)
        constraintSet.connect(
            R.id.iv_video_snapshot,
            ConstraintSet.TOP,
            R.id.cb_video_sound,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.iv_video_snapshot,
            ConstraintSet.BOTTOM,
            R.id.cb_video_open_channel,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.iv_video_snapshot,
            ConstraintSet.END,
            R.id.cb_video_open_channel,
            ConstraintSet.END
        )

        constraintSet.connect(
            R.id.cb_video_open_channel,
            ConstraintSet.BOTTOM,
            R.id.parent_layout,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.cb_video_open_channel,
            ConstraintSet.TOP,
            R.id.iv_video_snapshot,
            ConstraintSet.BOTTOM
        )
        // The open-channel toggle sits 20dp from the right edge and anchors the bottom of the
        // right-hand chain.
        constraintSet.connect(
            R.id.cb_video_open_channel,
            ConstraintSet.END,
            R.id.parent_layout,
            ConstraintSet.END,
            DensityUtil.dip2px(this, 20f)
        )

        // Open-all loses all four portrait anchors, then sits 20dp from the left edge, vertically
        // aligned with the open-channel toggle.
        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.END)
        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.TOP)
        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.START)
        constraintSet.connect(
            R.id.cb_video_open_all,
            ConstraintSet.START,
            R.id.parent_layout,
            ConstraintSet.START,
            DensityUtil.dip2px(this, 20f)
        )
        constraintSet.connect(
            R.id.cb_video_open_all,
            ConstraintSet.BOTTOM,
            R.id.cb_video_open_channel,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.cb_video_open_all,
            ConstraintSet.TOP,
            R.id.cb_video_open_channel,
            ConstraintSet.TOP
        )

        // In landscape the channel strip spans between open-all and the open-channel toggle, with
        // 20dp on each side and the same height band.
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.START)
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.END)
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.TOP,
            R.id.cb_video_open_all,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.BOTTOM,
            R.id.cb_video_open_all,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.START,
            R.id.cb_video_open_all,
            ConstraintSet.END,
            DensityUtil.dip2px(this, 20f)
        )
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.END,
            R.id.cb_video_open_channel,
            ConstraintSet.START,
            DensityUtil.dip2px(this, 20f)
        )

        // Nothing above affects the screen until the set is applied to the parent layout.
        constraintSet.applyTo(findViewById(R.id.parent_layout))

        // Raises the controls above the video container, which now covers the whole parent.
        findViewById<CheckBox>(R.id.cb_video_open_all).bringToFront()
        findViewById<ImageView>(R.id.iv_video_snapshot).bringToFront()
        findViewById<CheckBox>(R.id.cb_video_sound).bringToFront()
        findViewById<CheckBox>(R.id.cb_video_open_channel).bringToFront()

        // In landscape the strip starts hidden and gets its own background; the open-channel
        // toggle shows it with an animation.
        findViewById<View>(R.id.include_channel_scrollview).visibility = View.GONE
        findViewById<View>(R.id.include_channel_scrollview).setBackgroundResource(R.drawable.video_channel_bg)
        findViewById<ImageView>(R.id.iv_video_fullscreen).visibility = View.GONE
        findViewById<HeaderView>(R.id.real_video_headerview).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_header_left_land).visibility = View.VISIBLE
        findViewById<CheckBox>(R.id.cb_video_open_channel).visibility = View.VISIBLE
    }

    /**
     * In portrait the video sits between the header and the strip with a 10dp gap. Below the
     * strip, a bottom row runs left to right: sound, snapshot, open-all, then full screen.
     */
    private fun changeToPortrait() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.parent_layout))

        constraintSet.clear(R.id.video_container, ConstraintSet.TOP)
        constraintSet.clear(R.id.video_container, ConstraintSet.BOTTOM)
        constraintSet.connect(
            R.id.video_container,
            ConstraintSet.TOP,
            R.id.real_video_headerview,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            R.id.video_container,
            ConstraintSet.BOTTOM,
            R.id.include_channel_scrollview,
            ConstraintSet.TOP,
            DensityUtil.dip2px(this, 10f)
        )

        // Sound sits 20dp above the bottom at the left and heads the horizontal chain of the
        // bottom row.
        constraintSet.clear(R.id.cb_video_sound, ConstraintSet.TOP)
        constraintSet.clear(R.id.cb_video_sound, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.cb_video_sound, ConstraintSet.END)
        constraintSet.connect(
            R.id.cb_video_sound,
            ConstraintSet.BOTTOM,
            R.id.parent_layout,
            ConstraintSet.BOTTOM,
            DensityUtil.dip2px(this, 20f)
        )
        constraintSet.connect(
            R.id.cb_video_sound,
            ConstraintSet.START,
            R.id.parent_layout,
            ConstraintSet.START
        )
        constraintSet.connect(
            R.id.cb_video_sound,
            ConstraintSet.END,
            R.id.iv_video_snapshot,
            ConstraintSet.START
        )

        constraintSet.clear(R.id.iv_video_snapshot, ConstraintSet.TOP)
        constraintSet.clear(R.id.iv_video_snapshot, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.iv_video_snapshot, ConstraintSet.END)
        constraintSet.connect(R.id.iv_video_snapshot, ConstraintSet.END, R.id.cb_video_open_all, ConstraintSet.START)
        constraintSet.connect(R.id.iv_video_snapshot, ConstraintSet.START, R.id.cb_video_sound,
            ConstraintSet.END)
        constraintSet.connect(R.id.iv_video_snapshot, ConstraintSet.BOTTOM, R.id.cb_video_sound,
            ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.iv_video_snapshot, ConstraintSet.TOP, R.id.cb_video_sound, ConstraintSet.TOP)

        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.TOP)
        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.cb_video_open_all, ConstraintSet.START)
        constraintSet.connect(
            R.id.cb_video_open_all,
            ConstraintSet.END,
            R.id.iv_video_fullscreen,
            ConstraintSet.START
        )
        constraintSet.connect(R.id.cb_video_open_all, ConstraintSet.START, R.id.iv_video_snapshot,
            ConstraintSet.END)
        constraintSet.connect(R.id.cb_video_open_all, ConstraintSet.BOTTOM, R.id.iv_video_snapshot,
            ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.cb_video_open_all, ConstraintSet.TOP, R.id.iv_video_snapshot, ConstraintSet.TOP)

        constraintSet.clear(R.id.iv_video_fullscreen, ConstraintSet.TOP)
        constraintSet.clear(R.id.iv_video_fullscreen, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.iv_video_fullscreen, ConstraintSet.START)
        constraintSet.clear(R.id.iv_video_fullscreen, ConstraintSet.END)
        constraintSet.connect(R.id.iv_video_fullscreen, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraintSet.connect(R.id.iv_video_fullscreen, ConstraintSet.START, R.id.cb_video_open_all,
            ConstraintSet.END)
        constraintSet.connect(R.id.iv_video_fullscreen, ConstraintSet.BOTTOM, R.id.cb_video_open_all,
            ConstraintSet.BOTTOM)
        constraintSet.connect(R.id.iv_video_fullscreen, ConstraintSet.TOP, R.id.cb_video_open_all, ConstraintSet.TOP)

        // The strip spans the full width, 16dp above the bottom row.
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.TOP)
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.BOTTOM)
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.START)
        constraintSet.clear(R.id.include_channel_scrollview, ConstraintSet.END)
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END
        )
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        constraintSet.connect(
            R.id.include_channel_scrollview,
            ConstraintSet.BOTTOM,
            R.id.cb_video_sound,
            ConstraintSet.TOP,
            DensityUtil.dip2px(this, 16f)
        )

        constraintSet.applyTo(findViewById(R.id.parent_layout))

        // The landscape background is replaced with transparent, and the strip is always visible
        // in portrait.
        findViewById<View>(R.id.include_channel_scrollview).setBackgroundColor(
            ContextCompat.getColor(this, R.color.transparent)
        )
        findViewById<View>(R.id.include_channel_scrollview).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_video_fullscreen).visibility = View.VISIBLE
        findViewById<HeaderView>(R.id.real_video_headerview).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_header_left_land).visibility = View.GONE
        findViewById<CheckBox>(R.id.cb_video_open_channel).visibility = View.GONE
        // Resets the header back icon when returning from landscape.
        findViewById<ImageView>(R.id.iv_header_left).setImageResource(R.drawable.head_back)
    }

    // endregion
    /**
     * 拿到权限之后回调
     */
    override fun permissionAccess(permission: String) {
        // Runs only after the checker reports WRITE_EXTERNAL_STORAGE granted.
        capture()
    }

    /**
     * Creates the snapshot folder under the app's base path, captures all selected channels on a
     * new thread, and on the main thread shows the captures in LocalCaptureWindow anchored at the
     * snapshot button.
     */
    private fun capture() {
        val snapShot = FileUtils.getFileBasePath(this) + "/school_bus/snapshot/"
        FileUtils.createDirs(snapShot)
        Observable.fromCallable {
            captureImage(snapShot)
        }.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.picInfos != null && it.picInfos.isNotEmpty()) {
                    LocalCaptureWindow(this, it).show(
                        findViewById<ImageView>(
                            R.id.iv_video_snapshot
                        )
                    )
                }
            }.apply {
                compositeDisposable.add(this)
            }
    }

    /**
     * 权限被拒绝后回调
     */
    override fun permissionDenied() {
        LogManager.e(TAG, "permissionDenied")
    }

    /**
     * Only results for the checker's own request code are passed on to it.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PermissionsChecker.REQUEST_CODE) {
            mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Only the in-memory choice and the slots change here; the value loaded from SharedPreferences
     * in initViews is not written back.
     */
    override fun onAspectRadioClick(ratio: Int) {
        mGlobalRatio = ratio
        setAllSurfaceViewSize(ratio)
    }

    /**
     * Applied per slot, because with choice 3 each slot uses the native size of its own channel.
     */
    private fun setAllSurfaceViewSize(ratio: Int) {
        videoSurfaceLayoutList.forEach {
            setSurfaceViewSize(it, ratio)
        }
    }

    /**
     * A left slide moves to the next page up to the mode's last page, and a right slide moves back
     * to page 0 at most. Then the dot is updated, all slots are hidden, streams off the page are
     * paused while those on it resume, the slots are refilled, and sound follows the new focus.
     */
    override fun onSlideListener(isLeftSlide: Boolean) {
        LogManager.e(TAG, "onSlideListener isLeftSlide == $isLeftSlide")
        if (isLeftSlide) {
            // GROUP has MAX_PAGE pages of 4 channels. SINGLE has one page per channel.
            val isLoadingGroupOverflowPage = mVideoFrameType == VideoFrameType.GROUP && currentPage == MAX_PAGE - 1
            val isLoadingSingleOverflowPage = mVideoFrameType == VideoFrameType.SINGLE && currentPage == CHANNEL_COUNT - 1 // 0开始的页码，所以要减一
            if (isLoadingGroupOverflowPage || isLoadingSingleOverflowPage) return
            currentPage++
        } else {
            if (currentPage == 0) return
            currentPage--
        }
        (findViewById<RadioGroup>(R.id.rg_realvideo_tips).getChildAt(currentPage) as RadioButton).isChecked = true
        // All four slots are hidden first; the grid refill makes all four visible again, while
        // single mode shows only one.
        hideAllVideoSurfaceLayoutList()
        if (mVideoFrameType == VideoFrameType.GROUP) {
            stStreamType = STEnumType.STStreamType.SUB
            // For example, with list [0, 1, 2, 3, 4, 5] and page 1, channels 4 and 5 resume and 0
            // to 3 are paused.
            groupPause()
            // The focus keeps its slot and takes the channel that the new page shows there, or
            // none (-1) where that slot is empty.
            val focusedSlot = maxOf(currentVisibleChannelList.indexOf(currentFocusChannel) % DEFAULT_CHANNEL_BY_PAGE, 0)
            // For example, with six entries and the focus on channel 1 in slot 1, moving to page 1
            // gives index 5, so channel 5; a focus in slot 2 gives index 6, which does not exist,
            // so -1.
            currentFocusChannel = currentVisibleChannelList.getOrElse(currentPage * DEFAULT_CHANNEL_BY_PAGE + focusedSlot) { -1 }
            setCurrentVideoSurfaceViewLayout2Multi(currentPage)
        } else {
            singlePause()
            setCurrentVideoSurfaceViewLayout2Single(currentPage)
            // In single mode the focus is the channel this page shows, or none (-1) past the list.
            currentFocusChannel = currentVisibleChannelList.getOrElse(currentPage) { -1 }
            // Single mode switches to the main stream, and grid mode goes back to the sub stream.
            stStreamType = STEnumType.STStreamType.MAIN
        }
        // With a focus of -1, this only closes the current sound.
        openSound(currentFocusChannel, isOpenSound)
    }

    /**
     * In single mode the list index is the page, so only the channel at currentPage stays
     * unpaused.
     */
    private fun singlePause() {
        currentVisibleChannelList.forEachIndexed { page, channel ->
            if (page != currentPage) pauseVideo(channel, true)
            else pauseVideo(channel, false)
        }
    }

    /**
     * indexOf gives each channel's own position because the list holds no duplicates, so channels
     * on the current grid page resume and all others pause.
     */
    private fun groupPause() {
        currentVisibleChannelList.forEach {
            if (currentVisibleChannelList.indexOf(it) / DEFAULT_CHANNEL_BY_PAGE == currentPage) pauseVideo(it, false)
            else pauseVideo(it, true)
        }
    }

    private fun pauseVideo(channel: Int, isPause: Boolean) {
        previewImpl.pauseStream(channel, isPause)
    }

    /**
     * Works only in grid mode on a filled slot. It moves the highlight, focus and sound to the
     * tapped channel, and in landscape it toggles the overlay controls.
     */
    override fun onMyVideoSingleTap(channel: Int) {
        if (mVideoFrameType == VideoFrameType.SINGLE || -1 == channel) return
        setCheckedChannelFrameColor(channel)
        currentFocusChannel = channel
        openSound(channel, isOpenSound)
        setLandViewVisibility()
    }

    /**
     * Landscape only. The top group flips visibility, and the strip follows it only while the
     * open-channel checkbox is ticked (otherwise it is hidden). The toggle itself always follows
     * the group.
     */
    private fun setLandViewVisibility() {
        if (isPortrait()) return
        findViewById<Group>(R.id.group_top_view).visibility =
            if (findViewById<Group>(R.id.group_top_view).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        findViewById<View>(R.id.include_channel_scrollview).visibility =
            if (findViewById<CheckBox>(R.id.cb_video_open_channel).isChecked) findViewById<Group>(
                R.id.group_top_view
            ).visibility else View.GONE
        findViewById<CheckBox>(R.id.cb_video_open_channel).visibility =
            findViewById<Group>(R.id.group_top_view).visibility
    }

    /**
     * Double tap switches modes. Going to the grid, the page becomes index / 4, the slots are
     * refilled, and streams move to the sub stream with two dots. Going to single, the page
     * becomes the list index, only that slot shows the main stream, and there are six dots.
     */
    override fun onVideoFrameDoubleTapListener(channel: Int) {
        if (-1 == channel) return
        setCheckedChannelFrameColor(channel)
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            mVideoFrameType = VideoFrameType.GROUP
            // For example, a channel at list index 5 lands on grid page 1.
            currentPage = currentVisibleChannelList.indexOf(channel) / DEFAULT_CHANNEL_BY_PAGE
            setCurrentVideoSurfaceViewLayout2Multi(currentPage)
            switchMultiScreen()
            addDotViews(findViewById<RadioGroup>(R.id.rg_realvideo_tips), MAX_PAGE)
        } else {
            mVideoFrameType = VideoFrameType.SINGLE
            restoreAllChannelFrameColor()
            currentPage = currentVisibleChannelList.indexOf(channel)
            switchSingleScreen(channel)
            addDotViews(findViewById<RadioGroup>(R.id.rg_realvideo_tips), CHANNEL_COUNT)
        }
        (findViewById<RadioGroup>(R.id.rg_realvideo_tips).getChildAt(currentPage) as RadioButton).isChecked = true
    }

    /**
     * Shows all four slots again and moves each filled slot's channel onto that slot's surface at
     * sub quality; empty slots are skipped.
     */
    private fun switchMultiScreen() {
        videoSurfaceLayoutList.forEach {
            it.visibility = View.VISIBLE
            val channel = it.getChannel()
            if (-1 == channel) return@forEach
            previewImpl.switchSurface(channel, it.getVideoSurfaceView(), STEnumType.STStreamType.SUB)
        }
    }

    /**
     * Hides every slot, then shows only the slot of this channel and moves its stream there at
     * main quality.
     */
    private fun switchSingleScreen(channel: Int) {
        hideAllVideoSurfaceLayoutList()
        val currentShowSurfaceLayoutIndex: Int = currentVisibleChannelList.indexOf(channel) % DEFAULT_CHANNEL_BY_PAGE
        videoSurfaceLayoutList[if (currentShowSurfaceLayoutIndex == -1) 0 else currentShowSurfaceLayoutIndex].visibility = View.VISIBLE
        previewImpl.switchSurface(
            channel, videoSurfaceLayoutList[currentShowSurfaceLayoutIndex].getVideoSurfaceView(),
            STEnumType.STStreamType.MAIN
        )
    }

    private fun hideAllVideoSurfaceLayoutList() {
        videoSurfaceLayoutList.forEach {
            it.visibility = View.GONE
        }
    }

    /**
     * Choice 0 is 4:3 and 1 is 16:9. Choice 3 uses the slot channel's native size, for example
     * "1280:720". Other values, and choice 3 with an empty slot or no recorded size, take the same
     * fallback call.
     */
    private fun setSurfaceViewSize(videoSurfaceLayout: VideoSurfaceLayout, scale: Int) {
        when (scale) {
            0 -> videoSurfaceLayout.setSurfaceViewSize("4:3")
            1 -> videoSurfaceLayout.setSurfaceViewSize("16:9")
            3 -> {
                val channel = videoSurfaceLayout.getChannel()
                val originalScale = mVideoOriginScaleMap[channel]
                if (-1 == channel || originalScale == null) {
                    videoSurfaceLayout.setSurfaceViewSize("")
                } else {
                    videoSurfaceLayout.setSurfaceViewSize(originalScale)
                }
            }
            else -> // Unknown
                videoSurfaceLayout.setSurfaceViewSize("")
        }
    }
    // endregion

    override fun onResume() {
        super.onResume()
        // Resumes every open stream and restores sound to the focus if the sound flag is on.
        pauseVideo(false)
        openSound(currentFocusChannel, isOpenSound)
    }

    override fun onPause() {
        super.onPause()
        // Pauses every open stream and closes sound, leaving isOpenSound unchanged for onResume.
        pauseVideo(true)
        openSound(currentFocusChannel, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消协程
        cancel()
        unRegisterEventBus()
        // Stream resources are released before the shared disposables are cleared and the SDK
        // callback is removed.
        previewImpl.recycle()
        compositeDisposable.clear()
        RMNetSDK.unregisterStreamMsgCallback(this)
    }

    private fun registerEventBus() {
        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().register(this)
    }

    private fun unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) return
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on a worker thread from capture. The array has one entry per channel, indexed by
     * channel number, and stays null for unselected channels or those whose capture returned null.
     */
    private fun captureImage(dirPath: String): BackCapture {
        val picInfos = arrayOfNulls<BackCapture.PicInfo>(CHANNEL_COUNT)
        for (i in picInfos.indices) {
            if (isSelected(i)) {
                val picInfo = previewImpl.captureImage(i, dirPath)
                if (picInfo != null) {
                    picInfos[i] = picInfo
                }
            }
        }
        val backCapture = BackCapture()
        backCapture.picInfos = picInfos
        return backCapture
    }

    private fun isPortrait(): Boolean {
        // A null configuration counts as portrait.
        return this.resources.configuration == null || this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * 添加页码指示点
     */
    private fun addDotViews(dotsRg: RadioGroup, pages: Int) {
        // Removes the old dots and adds one per page. The side is the density truncated to an
        // integer times 15, so density 2.75 gives 2 * 15 = 30 pixels.
        dotsRg.removeAllViews()
        for (i in 0 until pages) {
            val radioButton = RadioButton(this)
            radioButton.setBackgroundResource(R.drawable.btn_channel_selector)
            radioButton.setButtonDrawable(ContextCompat.getDrawable(this, R.color.transparent))
            val scale = resources.displayMetrics.density
            val side = scale.toInt() * 15
            dotsRg.addView(radioButton, side, side)
        }
    }

    /**
     * Shows or hides the progress overlay that covers open-all, close-all and closing before
     * finish.
     */
    private fun showProgress(isShow: Boolean) {
        if (isShow) {
            findViewById<View>(R.id.include_progress).visibility = View.VISIBLE
        } else {

            findViewById<View>(R.id.include_progress).visibility = View.GONE
        }
    }

    override fun netstreamCallback(
        nMsgType: STNetDevMsgType?,
        pData: ByteArray?,
        nFlag: Int,
        nLength: Int,
    ) {
        // pData is decoded as UTF-8 JSON; messages without a PARAM object are ignored, and getInt
        // throws JSONException if CH, WIDTH or HEIGHT is absent.
        val dataString = String(pData!!, 0, pData.size, StandardCharsets.UTF_8)
        val jsonObject = JSONObject(dataString)
        if (!jsonObject.has("PARAM")) return
        val param = jsonObject.getJSONObject("PARAM")
        val channel = param.getInt("CH")
        val width = param.getInt("WIDTH")
        val height = param.getInt("HEIGHT")
        // Width and height become the ratio text, for example 1280 and 720 give "1280:720".
        val scale = String.format("%s:%s", width, height)
        // The map is updated, and the slots resized, only when a channel's size is new or changed;
        // repeated identical messages do nothing further.
        if (mVideoOriginScaleMap[channel] == null || mVideoOriginScaleMap[channel] != scale) {
            mVideoOriginScaleMap[channel] = scale
            if (mGlobalRatio == 3) {
                // The views are resized on the main thread through the activity's MainScope, and
                // only while the native-size choice is active.
                launch(Dispatchers.Main) {
                    setAllSurfaceViewSize(3)
                }
            }
        }
    }
}
