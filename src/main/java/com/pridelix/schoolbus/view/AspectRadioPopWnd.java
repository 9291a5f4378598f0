/*
 * Popup of radio buttons for the video aspect ratio, sized from the screen. On creation it reads
 * the stored scale and checks the matching button. When the user taps a button, its number (0 to
 * 3) goes to the listener and is saved after the popup closes, so the next popup opens on it.
 * showPopupWindow toggles the popup, and a touch passed through onTouch closes it.
 */
package com.pridelix.schoolbus.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.utils.LogManager;
import com.pridelix.schoolbus.utils.SharedPreferencesUtil;

/**
 * 自定义PopupWindow
 */
public class AspectRadioPopWnd extends PopupWindow implements View.OnTouchListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = AspectRadioPopWnd.class.getSimpleName();

    /**
     * Must be an Activity, because init needs its window manager to measure the screen.
     */
    private final Activity mContext;
    private OnAspectRadioClickListener mOnAspectRadioClickListener;


    public interface OnAspectRadioClickListener {
        /**
         * 选中按钮决策
         *
         * @param which
         */
        public void onAspectRadioClick(int which);
    }

    public AspectRadioPopWnd(Activity context) {
        this.mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_window_video_scale, null);
        //获取屏幕的尺寸
        DisplayMetrics metric = new DisplayMetrics();
        // Example: a 1920 by 1080 screen gives a popup 806 pixels wide (1920 × 0.42, truncated)
        // and 864 high (1080 × 0.8).
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        // 设置PopupWindow的View
        this.setContentView(view);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth((int) (width * 0.42));
        // 设置PopupWindow弹出窗体的高
        this.setHeight((int) (height * 0.8));

        // Focusable, outside-touchable and given a background drawable, the popup closes on a tap
        // outside it or on the back key.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.update();

        // initSharedPreference must already have run, since getInstance returns null before that.
        int videoScale = SharedPreferencesUtil.getInstance().getVideoScale();
        LogManager.d(TAG, "scale is " + videoScale);
        RadioGroup radioGroup = view.findViewById(R.id.rg_ratio);
        // The listener is attached before the initial check below, so that check also calls
        // onCheckedChanged. The isPressed guard there ignores it.
        radioGroup.setOnCheckedChangeListener(this);
        // Stored values map 0 to 4:3, 1 to 16:9 and 2 to adaptive. Any other value, including the
        // default 3, selects original ratio.
        if (0 == videoScale) {
            radioGroup.check(R.id.rb_scale_4match3);
        } else if (1 == videoScale) {
            radioGroup.check(R.id.rb_scale_16match9);
        } else if (2 == videoScale) {
            radioGroup.check(R.id.rb_scale_adaptive);
        } else {
            radioGroup.check(R.id.rb_scale_original_ratio);
        }

        this.setAnimationStyle(R.style.AnimationPreview);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // A check made in code leaves the button unpressed. Only a user's tap gets past this
        // guard, so opening the popup neither saves nor reports anything.
        if (!getContentView().findViewById(checkedId).isPressed()) {
            return;
        }

        // Same mapping as in init, reversed. An id outside the first three becomes 3.
        int which = 3;
        switch (checkedId) {
            case R.id.rb_scale_4match3:
                which = 0;
                break;
            case R.id.rb_scale_16match9:
                which = 1;
                break;
            case R.id.rb_scale_adaptive:
                which = 2;
                break;
            default:
                which = 3;
                break;
        }
        // The popup is closed before the listener runs, and the choice is saved after it.
        dismiss();
        if (mOnAspectRadioClickListener != null) {
            mOnAspectRadioClickListener.onAspectRadioClick(which);
        }
        SharedPreferencesUtil.getInstance().setVideoScale(which);
    }

    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // Placed against the right edge of the parent's window, offset by -30 pixels on the y
            // axis.
            this.showAtLocation(parent, Gravity.RIGHT, 0, -30);
        } else {
            this.dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isShowing()) {
            dismiss();
        }
        // Returns false so the touch is not consumed and the touched view still handles it.
        return false;
    }

    /**
     * 设置点击事件
     *
     * @param listener
     */
    public void setOnAspectRadioClickListener(OnAspectRadioClickListener listener) {
        this.mOnAspectRadioClickListener = listener;
    }
}
