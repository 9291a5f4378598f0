/*
 * Settings page that shows the saved server and a masked phone number, with actions for password
 * change, the push toggle, the user agreement and logout. Server and phone come from the
 * "preferences_user_info" shared preferences in onCreate, and the push flag comes from the
 * arguments. Each toggle cancels any pending SetPushConfig and starts a new one, which works out
 * the client address from balance info and then sends the flag. A successful password-change
 * result runs the same logout as the logout button.
 */
package com.pridelix.schoolbus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pridelix.schoolbus.ChangePasswordActivity;
import com.pridelix.schoolbus.MainActivity;
import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.UserAgreementDetail;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.entity.BalanceIfonEntity;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.version.VersionManager;

public class SettingFragment extends Fragment {
    private String mServer;
    private String mPhone;
    /**
     * Starts from newInstance and follows each toggle of the switch.
     */
    private boolean mPush = false;
    /**
     * Latest push request; cleared when it finishes or is replaced, so only one is tracked.
     */
    private SetPushConfig mSetPushConfig = null;

    public static SettingFragment newInstance(boolean push) {
        SettingFragment fragment = new SettingFragment();
        Bundle args = new Bundle();
        args.putBoolean("set_push_sates", push);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The key must match the one written in newInstance, spelling included.
            mPush = getArguments().getBoolean("set_push_sates");
        }
        SharedPreferences userInfo = getActivity().getSharedPreferences("preferences_user_info",
                Context.MODE_PRIVATE);
        // The empty default keeps the masking and the ":" checks working when nothing was saved.
        mServer = userInfo.getString("preferences_user_server", "");
        mPhone = userInfo.getString("preferences_user_phone", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView server = view.findViewById(R.id.setting_server);
        TextView phone = view.findViewById(R.id.setting_phone);
        LinearLayout btnChangePassword = view.findViewById(R.id.setting_btn_change_password);
        Switch switchPush = view.findViewById(R.id.setting_switch_notification);
        switchPush.setChecked(mPush);
        LinearLayout btnLogout = view.findViewById(R.id.setting_btn_logout);

        btnChangePassword.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Reads MainActivity's mServer, so the host must be MainActivity or the cast throws
            // ClassCastException.
            intent.putExtra("change_password_server", ((MainActivity) getActivity()).mServer);
            intent.setClass(getActivity(), ChangePasswordActivity.class);
            // The result returns to onActivityResult under PAGER_CHANGE_PASSWORD.
            startActivityForResult(intent, Contant.PAGER_CHANGE_PASSWORD);
        });
        switchPush.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mPush = isChecked;
            if (mSetPushConfig != null) {
                // A cancelled task does not reach onPostExecute, so only the newest request's
                // state is tracked.
                mSetPushConfig.cancel(true);
                mSetPushConfig = null;
            }
            mSetPushConfig = new SetPushConfig(mPush);
            mSetPushConfig.execute();
        });
        btnLogout.setOnClickListener(v -> {
            logout();
        });

        server.setText(mServer);
        // mask the phone number from the fourth digit on
        if (mPhone.length() > 3 && mPhone.length() <= 7) {
            // For "12345", masked is "123****", cut to length 5 to give "123**", so the shown text
            // keeps the input's length.
            String masked = mPhone.substring(0, 3) + "****";
            phone.setText(masked.substring(0, mPhone.length()));
        } else if (mPhone.length() > 7) {
            // "13812345678" becomes "138****5678": characters four to seven are replaced.
            phone.setText(mPhone.substring(0, 3) + "****" + mPhone.substring(7));
        } else {
            // Three or fewer characters are shown unmasked.
            phone.setText(mPhone);
        }
        TextView version = view.findViewById(R.id.setting_version);
        // The version text is fixed here rather than read from package info.
        version.setText("1.1.0");
        {
            View notification = view.findViewById(R.id.view_switch_notification);
            // VersionManager settings decide whether the push and agreement rows appear; hidden
            // rows keep their listeners.
            if (VersionManager.getSetting().showPushNotification()) {
                notification.setVisibility(View.VISIBLE);
            } else {
                notification.setVisibility(View.GONE);
            }
            View userAgreement = view.findViewById(R.id.setting_btn_user_agreement);
            if (VersionManager.getSetting().showUserAgreement()) {
                userAgreement.setVisibility(View.VISIBLE);
            } else {
                userAgreement.setVisibility(View.GONE);
            }
            userAgreement.setOnClickListener(v -> {
                getActivity().startActivity(new Intent(getActivity(), UserAgreementDetail.class));
            });
        }
        return view;
    }

    private void logout() {
        ((MainActivity) getActivity()).exit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the success code logs out; any other result leaves the page as it is.
        if (requestCode == Contant.PAGER_CHANGE_PASSWORD && resultCode == Contant.RESULT_CHANGE_PASSWORD_SUCCESS) { //update pwd success  relogin
            logout();
        }
    }

    private class SetPushConfig extends AsyncTask<Void, Void, Boolean> {
        /**
         * Sent as 1 or 0 rather than as a boolean.
         */
        private final int push;

        public SetPushConfig(boolean push) {
            this.push = push ? 1 : 0;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String srv = mServer;
            if (!srv.contains(":")) {
                srv += ":7264";
            }
            BalanceIfonEntity entity = HttpUtils.getInstance().getBalanceInfo(srv);
            String ip;
            if (entity != null && entity.getWebclient() != null) {
                if (TextUtils.isEmpty(entity.getWebclient().getIp()) || entity.getWebclient().getIp().equals("0.0.0.0")) {
                    if (srv.contains(":")) {
                        ip = srv.substring(0, srv.indexOf(":") + 1) + entity.getWebclient().getPort();
                    } else {
                        ip = srv + ":" + entity.getWebclient().getPort();
                    }
                } else {
                    // Otherwise the reply's own ip and port are used.
                    ip = entity.getWebclient().getIp() + ":" + entity.getWebclient().getPort();
                }
            } else {
                // Without a balance reply or its web client block, port 12056 on the server's host is used.
                if (!srv.contains(":")) {
                    ip = srv + ":" + "12056";
                } else {
                    // Keeps everything up to and including the first colon, so "host:7264" becomes
                    // "host:12056".
                    ip = srv.substring(0, srv.indexOf(":") + 1) + "12056";
                }
            }
            // The returned success is not checked; onPostExecute only clears the field.
            return HttpUtils.getInstance().setConfig(ip, push);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // With the field cleared, the next toggle has no earlier task to cancel.
            mSetPushConfig = null;
        }
    }
}
