package com.pridelix.schoolbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pridelix.schoolbus.listener.OnSlideListener;

/**
 * A ConstraintLayout that tells its OnSlideListener of a sideways swipe over it: true for a swipe
 * to the left, false for one to the right. Its children still get every touch.
 */
public class XConstraintLayout extends ConstraintLayout {

    private final int mMinSlideDistance;
    private float mDownX;
    private float mDownY;
    private OnSlideListener mOnSlideListener;

    public XConstraintLayout(Context context) {
        this(context, null);
    }

    public XConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMinSlideDistance = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (mOnSlideListener != null && Math.abs(dx) > mMinSlideDistance && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mOnSlideListener.onSlideListener(dx < 0);
                }
                break;
            default:
                break;
        }
        // keeps the gesture even when no child takes its down, so the up comes here too
        return super.dispatchTouchEvent(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
