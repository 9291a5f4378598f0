/*
 * Draws a row of mPointSize filled dots, with the dot at index mFocus in a dark orange and the
 * others in a light one. The setters store a value and call postInvalidate, which may be called
 * from any thread. onDraw sizes the dots to fit the view's width, or its height when the height is
 * the tighter limit.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GuidePointView extends View {

    private Paint mPaint;
    private int mPointSize = 0;
    private int mFocus = 0;
    private float mPointRadius;

    public GuidePointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void setPointSize(int pointSize) {
        mPointSize = pointSize;
        postInvalidate();
    }

    public void setFocusPoint(int focus) {
        mFocus = focus;
        postInvalidate();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // onDraw sets the colour again for every dot, so this is only the starting colour.
        mPaint.setColor(Color.parseColor("#f1b68f"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setPointSize gives a non-zero count.
        if (mPointSize == 0) return;
        // 宽度可以绘制完
        mPointRadius = getWidth() / (mPointSize * 2) - 1;
        // Example: height 40 is less than 48, so the radius becomes 20. The gap is (200 - 160) / 3
        // ≈ 13.3, which puts centres at 20, 73.3, 126.7 and 180, and the last dot ends at x = 200.
        if (mPointRadius * 2 > getHeight()) {
            mPointRadius = getHeight() / 2;
            // 只有一个点时没有间距
            float space = mPointSize > 1
                    ? (getWidth() - mPointRadius * 2 * mPointSize) / (mPointSize - 1) : 0;
            for (int i = 0; i < mPointSize; i++) {
                mPaint.setColor(Color.parseColor("#f1b68f"));
                // An mFocus outside 0 to mPointSize - 1 highlights no dot.
                if (mFocus == i) {
                    mPaint.setColor(Color.parseColor("#ff6600"));
                }
                canvas.drawCircle(i * (space + mPointRadius * 2) + mPointRadius, mPointRadius,
                        mPointRadius, mPaint);
            }
        } else {
            // When width limits the size, the points sit side by side across the width,
            // and the mFocus point is drawn in the highlight colour.
            for (int i = 0; i < mPointSize; i++) {
                mPaint.setColor(Color.parseColor(mFocus == i ? "#ff6600" : "#f1b68f"));
                // Example: width 200, height 60 and 4 points give radius 24 and centres 24, 72,
                // 120 and 168. The row ends at x = 192, leaving 8 pixels on the right.
                canvas.drawCircle(mPointRadius * 2 * i + mPointRadius, mPointRadius, mPointRadius,
                        mPaint);
            }
        }
    }
}
