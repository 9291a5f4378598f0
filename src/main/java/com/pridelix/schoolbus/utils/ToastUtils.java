package com.pridelix.schoolbus.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.pridelix.schoolbus.toast.utils.SafeToast;

public class ToastUtils {

    private static ToastUtils mToastUtils;
    private static SafeToast mToast;
    /**
     * The duration is static and is only read when the toast is first created, so changing it
     * later has no effect on the existing toast.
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
            // One toast is reused: later calls only change its text, keeping the context given the
            // first time.
            mToast = SafeToast.INSTANCE.makeText(context, text, duration);
        } else {
            mToast.setText(text);
        }
    }
}
