package com.pridelix.schoolbus.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pridelix.schoolbus.toast.utils.SafeToast;

public class ToastUtils {

    private static ToastUtils mToastUtils;
    private static SafeToast mToast;
    /**
     * The duration is static and is only read when the toast is created; setDuration drops the
     * cached toast so the next one is made with the new duration.
     */
    private static int duration = Toast.LENGTH_SHORT;

    public static ToastUtils getInstance() {

        if (mToastUtils == null) {
            mToastUtils = new ToastUtils();
        }
        return mToastUtils;
    }

    public void setDuration(int duration) {
        ToastUtils.duration = duration;
        mToast = null;
    }

    public void showToast(Context context, String text) {
        showToast(context, text, Gravity.BOTTOM);
    }

    public void showToast(Context context, String text, int gravity) {
        initToast(context, text);
        mToast.setGravity(gravity, 0, 0);
        mToast.show(context);
    }

    private void initToast(Context context, String text) {
        if (mToast == null) {
            // One toast is reused until setDuration drops it: later calls only change its text,
            // keeping the context given when it was made.
            mToast = SafeToast.INSTANCE.makeText(context, text, duration);
        } else {
            mToast.setText(text);
        }
    }
}
