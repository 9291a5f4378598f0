/*
 * Runs the forgotten-password flow: the user enters a phone number, picks email or SMS delivery,
 * requests a verification code and then submits it. Requesting a code starts a one-second
 * countdown thread that disables the send button. Meanwhile GetAuthCodeAsyncTask checks the
 * number's registration state before asking for the code, and any failure ends the countdown early
 * by setting mTime to -1. A verified code opens SetPassWordActivity with the server, code, country
 * code and phone, and this screen closes when that one reports success. On start it also tries to
 * fill the country code from the last known location, asking for location permission first.
 */
package com.pridelix.schoolbus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pridelix.schoolbus.asynctask.GoogleGeocodingAsyncTask;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.ScreenUtil;

import java.util.List;

public class ForgetPassWordActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Country code sent with each request; replaced by the "country_code" extra in onCreate and by
     * the picker's result.
     */
    private String mCountryCode = "+86";
    private LinearLayout mBtnSendCode;
    private String mServer;
    private EditText mEtPhone, mEtCode;
    private TextView mTvCountryCode;
    private TextView mTvSendCode;
    private LocationManager mLocationManager;
    /**
     * Seconds left on the resend countdown; volatile because the counting thread reads it while
     * the UI thread decrements and resets it.
     */
    private volatile int mTime = Contant.CODE_TIMEOUT;
    /**
     * True while a countdown thread runs; clearing it from any thread ends that thread's loop, as
     * onDestroy does.
     */
    private volatile boolean isOnTime = false;
    private LinearLayout ll_email;
    private LinearLayout ll_sms;
    private ImageView iv_email;
    private ImageView iv_sms;

    /**
     * Each task field is non-null only while its request runs, which blocks a second request of
     * the same kind until onPostExecute clears it.
     */
    private VerfiyCodeAndPhoneAsyncTask verfiyCodeAndPhoneAsyncTask = null;
    private GetAuthCodeAsyncTask mGetAuthCodeAsyncTask;
    /**
     * Delivery choice: 0 for email and 1 for SMS, as the two option rows set it. The auth-code
     * task reads it at the moment it runs.
     */
    private int type = 0;

    /**
     * Checks one of the two boxes to mirror type, like a radio pair.
     */
    private void validateTypeStatus(){
        if (type == 0){
            iv_email.setImageResource(R.mipmap.video_bottom_checkbox_select);
            iv_sms.setImageResource(R.mipmap.video_bottom_checkbox_normal);
        }else{
            iv_email.setImageResource(R.mipmap.video_bottom_checkbox_normal);
            iv_sms.setImageResource(R.mipmap.video_bottom_checkbox_select);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        setContentView(R.layout.activity_forget_pass_word);

        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Intent intent = getIntent();
        mServer = intent.getStringExtra("forget_password_server");
        mCountryCode = intent.getStringExtra("country_code");
        mEtPhone = findViewById(R.id.forget_passwrod_phone_et);
        ll_email = findViewById(R.id.ll_email);
        iv_email = findViewById(R.id.iv_email);
        ll_sms = findViewById(R.id.ll_sms);
        iv_sms = findViewById(R.id.iv_sms);
        ImageView mBack = findViewById(R.id.forget_password_back);
        LinearLayout nextBtn = findViewById(R.id.forget_password__btn_next);
        mBtnSendCode = findViewById(R.id.forget_password_sendCode);
        mEtCode = findViewById(R.id.forget_password_sendCode_et);
        mTvCountryCode = findViewById(R.id.forget_password_tv_country_code);
        mTvSendCode = findViewById(R.id.forget_password_tv_send_code);

        // Shows the incoming country code; geocoding or the picker may replace it later.
        mTvCountryCode.setText(mCountryCode);

        mBtnSendCode.setOnClickListener(this);
        mTvCountryCode.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        ll_sms.setOnClickListener(this);
        mBack.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        checkEnableLocation();
        validateTypeStatus();
    }

    /**
     * Picks an enabled provider, preferring network over GPS. It returns null when neither is
     * enabled, and then no lookup is made.
     */
    private String getProvider(LocationManager locationManager) {
        List<String> acceptedProviders = locationManager.getProviders(true);

        if (acceptedProviders.contains("network"))
            return "network";
        if (acceptedProviders.contains("gps"))
            return "gps";

        return null;
    }

    /**
     * Without fine location permission this only asks for it. The permission callback calls back
     * here once it is granted, and the other branch then runs.
     */
    private void checkEnableLocation() {
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Contant.REQUEST_PERMISSION_LOCATION);

        }else{

            Log.e("lake", "checkEnableLocation: 开启定位服务");

            String provider = getProvider(mLocationManager);
            if (provider==null) return;
            Location location = mLocationManager.getLastKnownLocation(getProvider(mLocationManager));
            Log.e("lake", "checkEnableLocation: location="+location);
            // Geocoding fills the country code view from the last known location, which can be
            // null when nothing is cached.
            // This runs on the app's shared executor, not AsyncTask's default serial one.
            new GoogleGeocodingAsyncTask(mTvCountryCode,location,this,false).executeOnExecutor(SchoolBusApp.getMultiExecutorService());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode==Contant.REQUEST_PERMISSION_LOCATION){
            // An empty result array, as when the request is interrupted, counts as a denial; the
            // country code then stays as passed in.
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                checkEnableLocation();
            }else{
                Toast.makeText(this,getString(R.string.map_location_no_permission),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_password_back:
                finish();
                break;
            case R.id.forget_password__btn_next:
                verifyCodeAndPhone();
                break;
            case R.id.forget_password_tv_country_code:
                // An activity request code, separate from the permission request of the same value.
                intentToOtherPager(this, CountryCodeActivity.class,Contant.PAGER_COUNTRY_CODE);
                break;
            case R.id.forget_password_sendCode:
                getAuthCode();
                break;
            case R.id.ll_email:
                type = 0;
                validateTypeStatus();
                break;
            case R.id.ll_sms:
                type = 1;
                validateTypeStatus();
                break;
            default:
                break;
        }
    }

    /**
     * Starts the target for a result so that onActivityResult receives its reply under
     * requestcode.
     */
    private void intentToOtherPager(Context context, Class<?> clazz,int requestcode){
        Intent intent = new Intent();
        intent.setClass(context,clazz);
        startActivityForResult(intent,requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: country code picker, 6: set new password screen
        switch (requestCode) {
            case Contant.PAGER_COUNTRY_CODE:
                if (resultCode == Contant.RESULT_COUNTRY_CODE){
                   if (data == null){return;}
                    // The picker's code gets a '+' prefix for both the label and the value sent to
                    // the server, e.g. 44 becomes +44.
                    mTvCountryCode.setText("+"+data.getStringExtra("country_code"));
                    mCountryCode = "+"+data.getStringExtra("country_code");
                }
                break;
            case Contant.PAGER_RESET_PASSWORD:
                if (resultCode == Contant.RESULT_RESET_PASSWORD_SUCCESS){
                    // Closes this screen too once the new password is set, returning to whichever
                    // screen opened it.
                    finish();
                }
        }
    }

    /**
     * Validates the phone, starts the countdown, then sends the request. The countdown begins
     * before the server answers and is cut short by the task on failure.
     */
    private void getAuthCode() {
        if (mGetAuthCodeAsyncTask != null){return;}
        String countryCode = mCountryCode;
        String phone = mEtPhone.getText().toString();
        String server = mServer;

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phone)) {
            mEtPhone.setError(getString(R.string.error_null_username));
            focusView = mEtPhone;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            timeCountDown();
            String httpServer = server;
            if (!server.contains(":")) {
                httpServer += ":7264";
            }
             mGetAuthCodeAsyncTask = new GetAuthCodeAsyncTask(countryCode, phone, httpServer);
            mGetAuthCodeAsyncTask.execute();
        }
    }

    private void verifyCodeAndPhone() {
        // Ignored while a verification is already running.
        if (verfiyCodeAndPhoneAsyncTask != null){ return;}
        String countryCode = mCountryCode;
        String phone = mEtPhone.getText().toString();
        String code = mEtCode.getText().toString();
        String server = mServer;

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(phone)) {
            mEtPhone.setError(getString(R.string.error_null_username));
            focusView = mEtPhone;
            cancel = true;
        }
        // Both empty checks run, so with both fields empty the code field gets focus.
        if (TextUtils.isEmpty(code)) {
            mEtCode.setError(getString(R.string.error_null_arthcode));
            focusView = mEtCode;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            String httpServer = server;
            if (!server.contains(":")) {
                httpServer += ":7264";
            }
            verfiyCodeAndPhoneAsyncTask = new VerfiyCodeAndPhoneAsyncTask(countryCode, phone, httpServer, code);
            verfiyCodeAndPhoneAsyncTask.execute();
        }
    }

    /**
     * Counts down once per second on a plain thread and posts each display update to the UI
     * thread. Each update shows mTime and then decrements it, so starting from CODE_TIMEOUT the
     * label runs down to 0. Once mTime drops below zero, the thread clears isOnTime, resets mTime,
     * re-enables the button and restores the label. A second call while the countdown runs does
     * nothing.
     */
    private void timeCountDown() {
        if (isOnTime) {return;}
        isOnTime = true;
        mBtnSendCode.setEnabled(false);
        new Thread(() -> {
            while (isOnTime) {
                // When mTime is set to -1 elsewhere, this test fails on the next pass and the
                // countdown ends early.
                if (mTime >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(() -> {
                        mTvSendCode.setText(String.valueOf(mTime));
                        mTime--;
                    });
                } else {
                    isOnTime = false;
                    runOnUiThread(() -> {
                        mTime = Contant.CODE_TIMEOUT;
                        mBtnSendCode.setEnabled(true);
                        mTvSendCode.setText(getString(R.string.register_send_code));
                    });
                }
            }
        }).start();
    }

    /**
     * Checks the entered code with the server. On success it hands the same server, code, country
     * code and phone to the password screen.
     */
    private class VerfiyCodeAndPhoneAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private final String phone;
        private final String ccode;
        private final String server;
        private final String authcode;

        public VerfiyCodeAndPhoneAsyncTask(String ccode, String phone, String server, String authcode) {
            this.ccode = ccode;
            this.phone = phone;
            this.server = server;
            this.authcode = authcode;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return HttpUtils.getInstance().verifyCode(server, ccode, phone, authcode);
        }

        @Override
        protected void onPostExecute(Boolean verified) {
            super.onPostExecute(verified);
            // Cleared first so the user can submit again whatever the outcome.
            verfiyCodeAndPhoneAsyncTask = null;
            if (verified) {
                Intent intent = new Intent();
                intent.putExtra("forget_password_server", server);
                intent.putExtra("reset_password_auth_code", authcode);
                intent.putExtra("reset_password_ccode", ccode);
                intent.putExtra("reset_password_phone",phone);
                intent.setClass(ForgetPassWordActivity.this, SetPassWordActivity.class);
                startActivityForResult(intent,Contant.PAGER_RESET_PASSWORD);
            } else {
                // A rejected code marks the code field and keeps the user on this screen.
                mEtCode.setError(getString(R.string.register_authcode_error));
                mEtCode.requestFocus();
            }
        }
    }

    /**
     * Resolves the number's registration state and then requests the code. It returns either the
     * code response or one of three marker strings that onPostExecute turns into errors.
     */
    private class GetAuthCodeAsyncTask extends AsyncTask<Void, Void, String> {

        private final String ccode;
        private final String phone;
        private final String server;

        public GetAuthCodeAsyncTask(String ccode, String phone, String server) {
            this.ccode = ccode;
            this.phone = phone;
            this.server = server;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String getCodeResult = "";
            // Reads the activity's mCountryCode and type at run time, not the ccode captured in
            // the constructor. registInfoResult[0] selects the branch and, for email,
            // registInfoResult[1] decides whether a code is requested.
            int[] registInfoResult = HttpUtils.getInstance().verifyRegisterInfo(server, mCountryCode, phone, "");
            if (registInfoResult[0] == 1) {
                getCodeResult = "unregoster";
            }else if (registInfoResult[0] == 2) {
                    // Email delivery requests with mode 1 only when the second status is 1, and
                    // status 3 yields the email marker. Any other second status leaves the empty
                    // string, which is reported as a code error. SMS always requests with mode 0.
                    if (type == 0){
                        if (registInfoResult[1] == 1){
                            getCodeResult = HttpUtils.getInstance().getAuthCode(server, mCountryCode, phone, 1);
                        }else if (registInfoResult[1] == 3){
                            getCodeResult = "email_un_bing";
                        }
                    }else{
                        getCodeResult = HttpUtils.getInstance().getAuthCode(server, mCountryCode, phone, 0);
                    }
            }else if (registInfoResult[0] == 3) {
                getCodeResult = "nosafe";
            } else {
                // An unrecognised first status gives null, which onPostExecute handles like an
                // empty response.
                getCodeResult = null;
            }
            return getCodeResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mGetAuthCodeAsyncTask = null;
            // Any other non-empty string is the requested response: nothing is shown, and the
            // countdown keeps running so the user waits before resending.
            if (result != null && !result.equals("")) {
                if (result.equals("unregoster")) {
                    mEtPhone.setError(getString(R.string.register_has_no_phone_error));
                    mEtPhone.requestFocus();
                    if (isOnTime) {
                        mTime = -1;
                    }
                }else if (result.equals("nosafe")){
                    mEtPhone.setError(getString(R.string.verification_no_phone_error));
                    mEtPhone.requestFocus();
                    if (isOnTime) {
                        mTime = -1;
                    }
                }else if (result.equals("email_un_bing")){
                    if (isOnTime) {
                        mTime = -1;
                    }
                    Toast.makeText(ForgetPassWordActivity.this,R.string.verification_no_email_error,Toast.LENGTH_SHORT).show();
                }
            } else {
                // Null or empty means no code was sent, so the countdown stops and the button is
                // freed at once.
                mEtCode.setError(getString(R.string.error_register_code));
                mEtCode.requestFocus();
                if (isOnTime) {
                    mTime = -1;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown thread's loop; a sleep already in progress still finishes first.
        isOnTime = false;
    }
}
