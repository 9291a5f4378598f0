/*
 * Builds the frame in code: a GradientDrawable background whose stroke is the border, padding
 * equal to the stroke width, and a VideoSurfaceView under a title TextView. setChannel and
 * setDeviceName both lead into updateTitle, which writes the title on the main thread whichever
 * thread calls them. setSurfaceViewSize stores a ratio and asks for a layout; onMeasure then fits
 * the surface to that ratio inside the padding, and the surface's CENTER gravity centres it.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One channel's frame: a VideoSurfaceView, sized to the chosen aspect ratio and centred, with the
 * device name and channel written over its top left corner. The frame turns orange while its
 * channel is the checked one.
 */
public class VideoSurfaceLayout extends FrameLayout {

    private static final int FRAME_COLOR = Color.DKGRAY;
    private static final int CHECKED_FRAME_COLOR = Color.parseColor("#ff6600");

    /**
     * The one background drawable; the checked and normal states only swap its stroke color and
     * keep its width.
     */
    private final GradientDrawable mFrame = new GradientDrawable();
    private int mFrameWidth;
    private VideoSurfaceView mVideoSurfaceView;
    private TextView mTitleView;
    private String mDeviceName = "";
    private int mRatioWidth;
    private int mRatioHeight;

    public VideoSurfaceLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoSurfaceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSurfaceLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 2 dp in pixels, cut down to an int: at density 2.0 this is 4 px, and at 1.5 it is 3 px.
        mFrameWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        mFrame.setColor(Color.BLACK);
        mFrame.setStroke(mFrameWidth, FRAME_COLOR);
        setBackground(mFrame);
        // Padding equal to the stroke keeps the surface and the title inside the border.
        setPadding(mFrameWidth, mFrameWidth, mFrameWidth, mFrameWidth);

        mVideoSurfaceView = new VideoSurfaceView(context);
        addView(mVideoSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitleView.setPadding(2 * mFrameWidth, mFrameWidth, 2 * mFrameWidth, mFrameWidth);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public VideoSurfaceView getVideoSurfaceView() {
        return mVideoSurfaceView;
    }

    public void setOnVideoFrameDoubleTapListener(VideoSurfaceView.OnVideoFrameDoubleTapListener listener) {
        mVideoSurfaceView.setOnVideoFrameDoubleTapListener(listener);
    }

    public void setOnMyVideoSingleTapListener(VideoSurfaceView.OnMyVideoSingleTapListener listener) {
        mVideoSurfaceView.setOnMyVideoSingleTapListener(listener);
    }

    public void setCheckedChannelFrameColor() {
        mFrame.setStroke(mFrameWidth, CHECKED_FRAME_COLOR);
    }

    public void restoreCheckedChannelFrameColor() {
        mFrame.setStroke(mFrameWidth, FRAME_COLOR);
    }

    /**
     * An empty frame: no device name, no channel.
     */
    public void setDefaultState() {
        // Set without a title update of its own; setChannel(-1) below makes that update.
        mDeviceName = "";
        setChannel(-1);
    }

    public int getChannel() {
        return mVideoSurfaceView.getChannel();
    }

    /**
     * Channels count from 0 and are shown from 1; -1 is no channel.
     */
    public void setChannel(int channel) {
        mVideoSurfaceView.setChannel(channel);
        updateTitle();
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName == null ? "" : deviceName;
        updateTitle();
    }

    private void updateTitle() {
        // The activity also sets channels from its worker threads; the title is written on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applyTitle();
        } else {
            // The posted call reads the name and channel only when it runs, so it shows the latest
            // values even when several updates are queued.
            post(this::applyTitle);
        }
    }

    private void applyTitle() {
        int channel = getChannel();
        // Name "Bus 7" with channel 0 gives "Bus 7 CH1"; an empty name gives "CH1" after trim;
        // channel -1 gives "".
        mTitleView.setText(channel < 0 ? "" : (mDeviceName + " CH" + (channel + 1)).trim());
        // An empty title is GONE, so it takes no space.
        mTitleView.setVisibility(TextUtils.isEmpty(mTitleView.getText()) ? GONE : VISIBLE);
    }

    /**
     * ratio is "width:height", e.g. "4:3", "16:9" or a stream's "1280:720"; anything else fills
     * the frame.
     */
    public void setSurfaceViewSize(String ratio) {
        mRatioWidth = 0;
        mRatioHeight = 0;
        // "16:9" gives 16 and 9. "4:3:2", "16/9" and null do not split into two parts, so they
        // keep 0:0, and "a:b" fails to parse and is reset to 0:0. A zero or negative part such as
        // "0:9" parses, but onMeasure then fills.
        String[] parts = ratio == null ? new String[0] : ratio.split(":");
        if (parts.length == 2) {
            try {
                mRatioWidth = Integer.parseInt(parts[0].trim());
                mRatioHeight = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                mRatioWidth = 0;
                mRatioHeight = 0;
            }
        }
        // The ratio only takes effect in onMeasure, hence the layout request.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout's own size and the title's size come from this pass; the surface is measured
        // again below at its final size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = Math.max(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), 0);
        int height = Math.max(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), 0);
        if (mRatioWidth > 0 && mRatioHeight > 0 && width > 0 && height > 0) {
            // the largest box of that ratio that fits
            if ((long) width * mRatioHeight > (long) height * mRatioWidth) {
                width = (int) ((long) height * mRatioWidth / mRatioHeight);
            } else {
                height = (int) ((long) width * mRatioHeight / mRatioWidth);
            }
        }
        mVideoSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
