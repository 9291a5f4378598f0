/*
 * Draws the 26 letters in equal rows over the view's height and maps the finger's y position to a
 * row. The touched row is kept in mTouchedIndex. onDraw uses it to highlight the letter, and it
 * suppresses repeat notifications while the finger stays in one row.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A side index of the letters A to Z, one above the other; touching or sliding over it tells the
 * listener the letter under the finger.
 */
public class WordNavView extends View {

    private static final String[] WORDS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no row is highlighted.
     */
    private int mTouchedIndex = -1;
    private OnTouchingWordChangedListener mOnTouchingWordChangedListener;

    public interface OnTouchingWordChangedListener {
        void onTouchingWordChanged(String word);
    }

    public WordNavView(Context context) {
        super(context);
    }

    public WordNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTouchingWordChangedListener(OnTouchingWordChangedListener listener) {
        mOnTouchingWordChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = (float) getHeight() / WORDS.length;
        // The text is 80% of the smaller of the row height and the view width, so the letters fit
        // in both directions.
        mPaint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < WORDS.length; i++) {
            mPaint.setColor(i == mTouchedIndex ? Color.parseColor("#ff6600") : Color.DKGRAY);
            // ascent is negative, so this centres the glyph box in the row: row 40, ascent −30 and
            // descent 8 give a baseline at 31, with the glyph spanning 1 to 39.
            float baseline = cellHeight * i + (cellHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(WORDS[i], getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Height 520 with y 130 gives 130/520·26 = 6.5, truncated to 6, which is "G". A y
                // above or below the view is clamped to "A" or "Z", and a height of 0 also ends as
                // "A".
                int index = getHeight() <= 0 ? -1 : (int) (event.getY() / getHeight() * WORDS.length);
                index = Math.max(0, Math.min(WORDS.length - 1, index));
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    if (mOnTouchingWordChangedListener != null) {
                        mOnTouchingWordChangedListener.onTouchingWordChanged(WORDS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener is not told when the finger lifts; only the highlight is cleared.
                mTouchedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
