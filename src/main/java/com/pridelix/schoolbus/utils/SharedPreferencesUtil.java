/*
 * Stores two settings in a private preferences file named by TAG: whether the privacy agreement
 * was accepted, and the chosen video scale. initSharedPreference must run before getInstance,
 * which returns null until then; later init calls keep the first instance. Each setter writes
 * synchronously with commit and logs whether the write succeeded.
 */
package com.pridelix.schoolbus.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String TAG = "SharedPreferencesUtil";

    private static final String KEY_USER_PRIVACY_AGREED = "KEY_USER_PRIVACY_AGREED";

    private static final String KEY_VIDEO_SCALE = "KEY_VIDEO_SCALE";

    private static SharedPreferencesUtil mSharedPreferencesUtil;

    private final SharedPreferences mSharedPreferences;

    /**
     * Only the first call creates the instance. A later call with another context changes nothing.
     */
    public synchronized static void initSharedPreference(Context context) {
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
    }

    public synchronized static SharedPreferencesUtil getInstance() {
        return mSharedPreferencesUtil;
    }

    public SharedPreferencesUtil(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = context.getSharedPreferences(TAG, 0);
    }

    /**
     * 是否同意隐私协议
     * @return true 已同意
     */
    public synchronized boolean isAgreedUserPrivacy() {
        return mSharedPreferences.getBoolean(KEY_USER_PRIVACY_AGREED, false);
    }

    public synchronized void setAgreedUserPrivacy(boolean agreedUserPrivacy) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_USER_PRIVACY_AGREED, agreedUserPrivacy);
        // commit blocks until the value is written and returns whether it succeeded, which is what
        // gets logged.
        LogManager.d(TAG, "setAgreedUserPrivacy isCommit is " + editor.commit());
    }

    public synchronized int getVideoScale() {
        // The default 3 matches the fallback choice in AspectRadioPopWnd, the original-ratio
        // button.
        return mSharedPreferences.getInt(KEY_VIDEO_SCALE, 3);
    }

    public synchronized void setVideoScale(int videoScale) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(KEY_VIDEO_SCALE, videoScale);
        LogManager.d(TAG, "setVideoScale isCommit is " + editor.commit());
    }
}
