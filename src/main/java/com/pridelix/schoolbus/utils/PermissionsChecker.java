/*
 * Checks a single runtime permission and reports the result to a listener. doCheck stores the
 * context, permission and listener on the shared instance. Below Android 6.0 it reports access at
 * once. Otherwise check() reports access, shows a settings toast, or asks the system. The hosting
 * Activity must pass its permission result to onRequestPermissionsResult, which reads only the
 * first entry and calls the listener from the latest doCheck, so one check should finish before
 * the next one starts.
 */
package com.pridelix.schoolbus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridelix.schoolbus.R;

public class PermissionsChecker {

    /**
     * Request code given to requestPermissions. onRequestPermissionsResult does not compare
     * requestCode, so the Activity decides which results reach it.
     */
    public static final int REQUEST_CODE = 0x0F;

    private String mPermission;

    private Context mContext;

    private static final int mRequestCode = 0x0F;

    public static final PermissionsChecker instance = new PermissionsChecker();

    private PermissionCheckListener mPermissionCheckListener;

    public interface PermissionCheckListener {
        void permissionAccess(String permission);

        void permissionDenied();
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static PermissionsChecker getInstance() {
        return instance;
    }

    /**
     * 权限核查
     *
     * @param context
     * @param permission
     */
    public void doCheck(Context context, String permission, PermissionCheckListener listener) {
        mPermissionCheckListener = listener;
        mPermission = permission;
        mContext = context;
        // Runtime permission prompts start at Android 6.0 (M). On earlier versions permissions are
        // granted at install, so access is reported at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            check();
        } else {
            mPermissionCheckListener.permissionAccess(permission);
        }
    }

    /**
     * 请求回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty grantResults, as when the request is cancelled, counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mPermissionCheckListener.permissionAccess(permissions[0]);
        } else {
            //到这里可以记录用户点击了“不在提醒”选项，监听此时码值
            mPermissionCheckListener.permissionDenied();
        }
    }

    /**
     * 核查具体操作
     */
    private void check() {
        // The context is cast to Activity in both later branches, so doCheck must be given an
        // Activity unless the permission is already granted.
        if (ContextCompat.checkSelfPermission(mContext, mPermission) == PackageManager
                .PERMISSION_GRANTED) {
            mPermissionCheckListener.permissionAccess(mPermission);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext,
                mPermission)) {
            // The rationale flag is true after an earlier denial. In that case the user gets a
            // toast pointing to settings and the system dialog is not shown again.
            ToastUtils.getInstance().showToast(mContext, mContext.getString(R.string.dev_tip_notpermisssion_setting),
                    Toast.LENGTH_SHORT);
        } else {
                /*不应该再询问框，但是第一次请求也会走下面不会走上面，shouldShowRequestPermissionRationale始终是false
                不管什么情况下第一次请求都会走下面，所以只能把第一次与禁止再询问做个区分。*/
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{mPermission},
                    REQUEST_CODE);
        }
    }
}
