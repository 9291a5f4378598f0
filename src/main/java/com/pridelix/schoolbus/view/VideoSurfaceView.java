/*
 * Registers itself as its own SurfaceHolder callback and passes every touch through a
 * GestureDetector. The channel is plain state set from outside. The tap callbacks and the surface
 * event read it at the moment they fire, so a channel changed later is not reported again for a
 * surface that already exists.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.symetia.basemapsdk.MsgEvent;
import com.symetia.decode.NativeSurfaceView;

import org.greenrobot.eventbus.EventBus;

/**
 * The surface one channel's video is drawn on. It posts MsgEvent.SurfaceCreated(channel) when its
 * surface is created, and reports single and double taps with its channel (-1: no channel).
 */
public class VideoSurfaceView extends NativeSurfaceView implements SurfaceHolder.Callback {

    /**
     * Stays -1 until setChannel is called; it goes unchanged into events and callbacks.
     */
    private int mChannel = -1;
    private OnMyVideoSingleTapListener mOnMyVideoSingleTapListener;
    private OnVideoFrameDoubleTapListener mOnVideoFrameDoubleTapListener;
    private GestureDetector mGestureDetector;

    public interface OnMyVideoSingleTapListener {
        void onMyVideoSingleTap(int channel);
    }

    public interface OnVideoFrameDoubleTapListener {
        void onVideoFrameDoubleTapListener(int channel);
    }

    public VideoSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        getHolder().addCallback(this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down makes onTouchEvent consume it; without that the view
                // gets no further events of the gesture, and no tap is detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnMyVideoSingleTapListener != null) {
                    mOnMyVideoSingleTapListener.onMyVideoSingleTap(mChannel);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnVideoFrameDoubleTapListener != null) {
                    mOnVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
                }
                return true;
            }
        });
    }

    public int getChannel() {
        return mChannel;
    }

    public void setChannel(int channel) {
        mChannel = channel;
    }

    public void setOnMyVideoSingleTapListener(OnMyVideoSingleTapListener listener) {
        mOnMyVideoSingleTapListener = listener;
    }

    public void setOnVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
        mOnVideoFrameDoubleTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Posts the channel as it is when the surface is created; a surface created before
        // setChannel reports -1.
        EventBus.getDefault().post(new MsgEvent.SurfaceCreated(mChannel));
    }

    /**
     * Size changes and destruction post nothing.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
