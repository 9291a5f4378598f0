/*
 * Registers a phone account against a server address the user types, scans or gets from a version
 * default, and reports the outcome as dialogs, toasts or field errors. The register button is
 * enabled only while phone, password, server and code are all filled. The country code comes from
 * a location lookup or the country picker, and afterTextChanged keeps mCountryCode in step with
 * the country label. Sending a code starts a countdown thread and a background task that resolves
 * the web address, checks the phone, then asks for an email or SMS code. Registering resolves the
 * address the same way, and on success the entered values are returned to the caller through
 * setResult.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.pridelix.schoolbus.asynctask.GoogleGeocodingAsyncTask;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.entity.BalanceIfonEntity;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.ScreenUtil;
import com.pridelix.schoolbus.version.VersionManager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance is the click listener for every button and the text watcher for all five watched
 * views, so each of them is told apart by view id or not at all.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private ImageView mBtnBack;
    private ImageView mBtnCountryCode;
    private LinearLayout mBtnSendCode;
    private LinearLayout mBtnRegister;
    private EditText mEtPhone;
    private EditText mEtPassword;
    private EditText mEtServer;
    private EditText mEtSendCode;
    private TextView mTvCountryCode;
    private TextView mTvSendCode;
    private TextView mTvRegister;
    private ImageView mBtnQRCode;
    private View mRegisterServerView;

    private LocationManager mLocationManager;
    private RegisterAsyncTask mRegisterAsyncTask;
    private GetAuthCodeAsyncTask mGetAuthCodeAsyncTask;
    /**
     * Seconds left on the send-code countdown. The countdown thread reads it, UI-thread ticks
     * decrement it, and GetAuthCodeAsyncTask sets it to -1 to end the countdown early; volatile
     * makes writes from either thread visible to the other.
     */
    private volatile int mTime = Contant.CODE_TIMEOUT;
    /**
     * True while a countdown thread runs; TimeCountDown uses it to refuse a second thread, and
     * onDestroy clears it to stop the loop.
     */
    private volatile boolean isOnTime = false;
    /**
     * Dial prefix including the "+", sent with the auth-code and register requests and returned on
     * success; both the picker result and afterTextChanged overwrite it.
     */
    private String mCountryCode = "+86";


    private LinearLayout ll_email, ll_sms;
    private ImageView iv_email, iv_sms;
    /**
     * Picks which checkbox shows as selected and which code channel GetAuthCodeAsyncTask asks for;
     * it starts at 0.
     */
    private int type = 0;//0-邮箱，1-短信

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is set before the layout is inflated so the inflated views are sized with it.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        setContentView(R.layout.activity_register);

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        initView();

        // Runs after initView because the geocoding task writes into mTvCountryCode, which must
        // already be bound.
        checkEnableLocation();
        validateTypeStatus();
    }

    /**
     * Marks exactly one of the two checkboxes as selected to match type; called once on creation
     * and after each ll_email or ll_sms click.
     */
    private void validateTypeStatus() {
        if (type == 0) {
            iv_email.setImageResource(R.mipmap.video_bottom_checkbox_select);
            iv_sms.setImageResource(R.mipmap.video_bottom_checkbox_normal);
        } else {
            iv_email.setImageResource(R.mipmap.video_bottom_checkbox_normal);
            iv_sms.setImageResource(R.mipmap.video_bottom_checkbox_select);
        }
    }


    /**
     * getProviders(true) lists only enabled providers; network is preferred over GPS, and null
     * means neither is enabled.
     */
    private String getProvider(LocationManager locationManager) {
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        return null;
    }

    /**
     * Without fine-location permission it only requests it, and a grant re-enters here through
     * onRequestPermissionsResult. With permission it reads the last known location and starts a
     * task that fills the country label, whose change then reaches afterTextChanged.
     */
    private void checkEnableLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Contant.REQUEST_PERMISSION_LOCATION);
        } else {
            Log.e("lake", "checkEnableLocation: " + "开启定位服务");
            // With no enabled provider no lookup runs, so the label keeps its layout text and
            // mCountryCode keeps its starting prefix.
            if (getProvider(mLocationManager) == null) {
                return;
            }
            // 得到定位信息
            Location location = mLocationManager.getLastKnownLocation(getProvider(mLocationManager));


            Log.e("lake", "checkEnableLocation: " + "location=" + location);
            // executeOnExecutor runs the task on the app's shared executor instead of the serial
            // one that execute() uses.
            new GoogleGeocodingAsyncTask(mTvCountryCode, location, this, true).executeOnExecutor(SchoolBusApp.getMultiExecutorService());
        }
    }

    /**
     * Binds views and listeners. The register button starts disabled until afterTextChanged finds
     * all four inputs filled, and the country label is watched so that geocoding or picker updates
     * also reach afterTextChanged.
     */
    private void initView() {
        ll_email = findViewById(R.id.ll_email);
        iv_email = findViewById(R.id.iv_email);
        ll_sms = findViewById(R.id.ll_sms);
        iv_sms = findViewById(R.id.iv_sms);

        mBtnBack = findViewById(R.id.register_back);
        mBtnCountryCode = findViewById(R.id.register_country);
        mBtnSendCode = findViewById(R.id.register_sendCode);
        mBtnRegister = findViewById(R.id.register_btn_register);
        mTvSendCode = findViewById(R.id.tv_send_code);
        mTvCountryCode = findViewById(R.id.register_country_code_tv);
        mEtPhone = findViewById(R.id.register_phone_et);
        mEtPassword = findViewById(R.id.register_password_et);
        mEtServer = findViewById(R.id.register_server_et);
        mEtSendCode = findViewById(R.id.register_sendCode_et);
        mTvRegister = findViewById(R.id.register_btn_register_tv);
        mBtnQRCode = findViewById(R.id.register_qr_code_btn);

        ll_email.setOnClickListener(this);
        ll_sms.setOnClickListener(this);

        mBtnRegister.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mBtnCountryCode.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mEtPhone.addTextChangedListener(this);
        mEtPassword.addTextChangedListener(this);
        mEtServer.addTextChangedListener(this);
        mEtSendCode.addTextChangedListener(this);
        mTvCountryCode.addTextChangedListener(this);
        mBtnQRCode.setOnClickListener(this);

        mBtnRegister.setEnabled(false);
        mRegisterServerView = findViewById(R.id.ll_register_server);
        // Must follow the lookup of mRegisterServerView, since it may hide that row.
        setLoginServerStatus();
    }

    /**
     * When the version setting selects a default server, the server row is hidden and the field is
     * filled with the fixed address, so validation and isAllInputInfo see a server with no user
     * input; setText also fires afterTextChanged. Otherwise nothing changes.
     */
    private void setLoginServerStatus() {

        if (VersionManager.getSetting().defaultServer()) {
            mRegisterServerView.setVisibility(View.GONE);
            mEtServer.setText("203.0.113.6");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.register_sendCode:
                getAuthCode();
                break;
            case R.id.register_btn_register:
                register();
                break;
            case R.id.register_country:
                intentToOtherPager(this, CountryCodeActivity.class, Contant.PAGER_COUNTRY_CODE);
                break;
            case R.id.register_qr_code_btn:
                // If the camera permission has to be requested, the scanner is opened later from
                // onRequestPermissionsResult once it is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Contant.REQUEST_PERMISSION_CAMERA);
                } else {
                    intentToOtherPager(this, CaptureActivity.class, Contant.PAGER_QR_DECODE);
                }
                break;
            // A channel toggle only repaints the checkboxes; type is read when the next auth-code
            // task reaches doInBackground.
            case R.id.ll_sms:
                type = 1;
                validateTypeStatus();
                break;
            case R.id.ll_email:
                type = 0;
                validateTypeStatus();
                break;
            default:
                break;
        }
    }

    /**
     * For the picker, the label becomes "name +code" and mCountryCode becomes "+code", so code
     * "44" gives "+44"; the label's setText also fires afterTextChanged, which derives the same
     * value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Contant.PAGER_COUNTRY_CODE:
                switch (resultCode) {
                    case Contant.RESULT_COUNTRY_CODE:
                        if (data == null) {
                            return;
                        }
                        mTvCountryCode.setText(data.getStringExtra("country_name") + " +" + data.getStringExtra("country_code"));
                        mCountryCode = "+" + data.getStringExtra("country_code");
                        break;
                }
                break;
            case Contant.PAGER_QR_DECODE:
                // Scanned text goes into the server field as it is; it is validated only when a
                // code is sent or registration starts.
                if (resultCode == Contant.RESULT_QR_CODE) {
                    mEtServer.setText(data.getStringExtra("qr_code"));
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Runs after every edit in any of the five watched views. The button colour and the enabled
     * state both follow isAllInputInfo.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        mTvRegister.setTextColor(isAllInputInfo() ? getResources().getColor(R.color.login_button_normal) : getResources().getColor(R.color.colorGrayDark));
        mBtnRegister.setEnabled(isAllInputInfo());
        // The code sent is the one the country label shows, whether the location lookup or the
        // country picker set it.
        String label = mTvCountryCode.getText().toString();
        // Keeps the text from the last "+" to the end, so "Canada +1" gives "+1"; a label with no
        // "+" leaves mCountryCode unchanged.
        if (label.contains("+")) {
            mCountryCode = label.substring(label.lastIndexOf("+"));
        }
    }

    /**
     * True only when phone, password, server and code are all non-empty after trimming, so a field
     * holding only spaces keeps the button disabled.
     */
    private boolean isAllInputInfo() {
        return !mEtPhone.getText().toString().trim().equals("") && !mEtPassword.getText().toString().trim().equals("") && !mEtServer.getText().toString().trim().equals("") && !mEtSendCode.getText().toString().trim().equals("");
    }

    /**
     * The request code chosen here selects the branch that handles the result in onActivityResult.
     */
    private void intentToOtherPager(Context context, Class<?> c, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, c);
        startActivityForResult(intent, requestCode);
    }


    /**
     * A location grant re-runs checkEnableLocation, which now takes its granted branch; a denial
     * only shows a toast, so the country code keeps its current value. A camera grant opens the
     * scanner.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Contant.REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intentToOtherPager(this, CaptureActivity.class, Contant.PAGER_QR_DECODE);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.register_camera_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
            case Contant.REQUEST_PERMISSION_LOCATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkEnableLocation();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.map_location_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Starts at most one countdown at a time. It disables the send button and runs a thread that
     * sleeps one second, then posts a tick that shows mTime and decrements it. Once mTime is below
     * zero, the thread clears isOnTime and posts the reset. An outside write of -1 therefore ends
     * the countdown on the thread's next check.
     */
    private void TimeCountDown() {
        if (isOnTime) {
            return;
        }

        isOnTime = true;
        mBtnSendCode.setEnabled(false);
        new Thread(() -> {
            while (isOnTime) {

                if (mTime >= 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The label update and the decrement share one UI-thread post, so the number
                    // shown and the counter move together.
                    runOnUiThread(() -> {
                        mTvSendCode.setText(String.valueOf(mTime));
                        mTime--;
                    });
                } else {
                    // Resets the timer to 60 for the next request, on the UI thread after any
                    // pending tick. Clearing isOnTime ends this loop and lets TimeCountDown start
                    // again.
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
     * Cancels any running auth-code task, then checks the server before the phone. Because the
     * phone error is set last, it takes focus when both fail. Only when both pass does it start
     * the countdown and a new task; password and code are not checked here.
     */
    private void getAuthCode() {
        if (mGetAuthCodeAsyncTask != null) {
            mGetAuthCodeAsyncTask.cancel(true);
            mGetAuthCodeAsyncTask = null;
        }

        String phone = mEtPhone.getText().toString();
        String server = mEtServer.getText().toString();

        View focusView = null;

        if (TextUtils.isEmpty(server)) {
            mEtServer.setError(getString(R.string.error_null_server));
            focusView = mEtServer;
        } else if (!isServerValid(server)) {
            mEtServer.setError(getString(R.string.error_invalid_server));
            focusView = mEtServer;
        }

        if (TextUtils.isEmpty(phone)) {
            mEtPhone.setError(getString(R.string.error_null_username));
            focusView = mEtPhone;
        }


        if (focusView != null) {
            focusView.requestFocus();
        } else {
            TimeCountDown();
            mGetAuthCodeAsyncTask = new GetAuthCodeAsyncTask(phone, server);
            mGetAuthCodeAsyncTask.execute();
        }
    }

    /**
     * Taps are ignored while a register task runs, until its onPostExecute clears the field. Every
     * failing field gets an error, and focus goes to the last failing one in the order server,
     * phone, password, code.
     */
    private void register() {
        if (mRegisterAsyncTask != null) {
            return;
        }

        // The country code is captured now, so a label change during the request does not alter
        // what is sent.
        String ccode = mCountryCode;
        String phone = mEtPhone.getText().toString();
        String server = mEtServer.getText().toString();
        String password = mEtPassword.getText().toString();
        String authCode = mEtSendCode.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(server)) {
            mEtServer.setError(getString(R.string.error_null_server));
            focusView = mEtServer;
            cancel = true;
        } else if (!isServerValid(server)) {
            mEtServer.setError(getString(R.string.error_invalid_server));
            focusView = mEtServer;
            cancel = true;
        }

        if (TextUtils.isEmpty(phone)) {
            mEtPhone.setError(getString(R.string.error_null_username));
            focusView = mEtPhone;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            mEtPassword.setError(getString(R.string.error_null_password));
            focusView = mEtPassword;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            mEtPassword.setError(getString(R.string.error_short_legth_password));
            focusView = mEtPassword;
            cancel = true;
        }

        if (TextUtils.isEmpty(authCode)) {
            mEtSendCode.setError(getString(R.string.error_null_arthcode));
            focusView = mEtSendCode;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            mRegisterAsyncTask = new RegisterAsyncTask(phone, server, ccode, password, authCode);
            mRegisterAsyncTask.execute();
        }
    }

    private boolean isPasswordValid(String password) {

        // Only the length is checked: "abcde" fails and "abcdef" passes.
        return password.length() >= 6;
    }

    private boolean isServerValid(String server) {
        if (server.contains(":")) {
            String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(server.substring(0, server.indexOf(":")));
            Log.e("lake", "isServerValid: " + server.substring(0, server.indexOf(":")));
            boolean ipAddress = matcher.find();
            Log.e("lake", "isServerValid:ipAddress=" + ipAddress);
            // port 1-65535
            regex = "^[1-9]$|(^[1-9][0-9]$)|(^[1-9][0-9][0-9]$)|(^[1-9][0-9][0-9][0-9]$)|(^[1-5][0-9]{4}$)|(^6[0-4][0-9]{3}$)|(^65[0-4][0-9]{2}$)|(^655[0-2][0-9]$)|(^6553[0-5]$)";
            Pattern pattern1 = Pattern.compile(regex);
            Log.e("lake", "isServerValid: " + server.substring(server.indexOf(":") + 1));
            Matcher matcher1 = pattern1.matcher(server.substring(server.indexOf(":") + 1));
            boolean portAddress = matcher1.find();
            Log.e("lake", "isServerValid:portAddress=" + portAddress);
            // Both matches are already computed, so the non-short-circuit & gives the same result
            // as &&.
            return ipAddress & portAddress;
        } else {
            String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(server);
            return matcher.find();
        }

    }

    /**
     * When OK is tapped it returns country code, server, phone and password, read from the fields
     * at that moment, with RESULT_REGISTER, then closes the screen.
     */
    private void showRegisterSuccess() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.register_register_success)).setNegativeButton(getString(R.string.OK), (dialogInterface, i) -> {
            Intent intent = new Intent();
            intent.putExtra("register_country_code", mCountryCode);
            intent.putExtra("register_server_address", mEtServer.getText().toString());
            intent.putExtra("register_phone", mEtPhone.getText().toString());
            intent.putExtra("register_password", mEtPassword.getText().toString());
            setResult(Contant.RESULT_REGISTER, intent);
            finish();
        }).show();
    }

    /**
     * The dialog only closes, so every entered field stays in place for a retry.
     */
    private void showRegisterFailed() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.register_register_fail)).setNegativeButton(getString(R.string.OK), (dialogInterface, i) -> dialogInterface.dismiss()).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the countdown thread's loop at its next check.
        isOnTime = false;
    }

    /**
     * Holds the inputs captured at tap time, resolves the web address, then calls userRegister in
     * the background; onPostExecute maps the returned code to a dialog or a field error.
     */
    private class RegisterAsyncTask extends AsyncTask<Void, Void, Integer> {

        private final String phone;
        private final String server;
        private final String ccode;
        private final String password;
        private final String authCode;

        private String webip = "";

        public RegisterAsyncTask(String phone, String server, String ccode, String password, String authCode) {
            this.phone = phone;
            this.server = server;
            this.ccode = ccode;
            this.password = password;
            this.authCode = authCode;
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            String address = server.contains(":") ? server : (server + ":7264");
            BalanceIfonEntity balance = HttpUtils.getInstance().getBalanceInfo(address);
            if (balance != null && balance.getWebclient() != null) {
                if (TextUtils.isEmpty(balance.getWebclient().getIp()) || balance.getWebclient().getIp().equals("0.0.0.0")) {
                    if (server.contains(":")) {
                        webip = server.substring(0, server.indexOf(":") + 1) + balance.getWebclient().getPort();
                    } else {
                        webip = server + ":" + balance.getWebclient().getPort();
                    }
                } else {
                    webip = balance.getWebclient().getIp() + ":" + balance.getWebclient().getPort();
                }
            } else {
                webip = server;
                if (!webip.contains(":")) {
                    webip += ":12056";
                } else {
                    webip = server.substring(0, server.indexOf(":") + 1) + "12056";
                }
            }
            return HttpUtils.getInstance().userRegister(webip, ccode, phone, password, authCode);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The field is cleared before the switch, so a new tap is accepted after any result; a
            // code not listed below changes nothing on screen.
            mRegisterAsyncTask = null;
            switch (result) {
                case Contant.REGISTER_SUCCESS:
                    showRegisterSuccess();
                    break;
                case Contant.UNKNOW_SERROR:
                    showRegisterFailed();
                    break;
                case Contant.REGISTER_AUTHCODE_ERROR:
                    mEtSendCode.setError(getString(R.string.register_authcode_error));
                    mEtSendCode.requestFocus();
                    break;
                case Contant.REGISTER_NO_PHONE:
                    mEtPhone.setError(getString(R.string.register_no_phone_error));
                    mEtPhone.requestFocus();
                    break;
                case Contant.REGISTER_HAS_PHONE:
                    mEtPhone.setError(getString(R.string.register_has_phone_error));
                    mEtPhone.requestFocus();
                    break;
            }
        }
    }

    /**
     * Resolves the web address like the register task, asks verifyRegisterInfo whether the phone
     * may register, and only then asks for a code. It returns the string from getAuthCode, one of
     * the markers "registered", "nosafe" or "email_un_bing", "" or null.
     */
    private class GetAuthCodeAsyncTask extends AsyncTask<Void, Void, String> {


        private final String phone;
        private final String server;

        private String webip = "";

        public GetAuthCodeAsyncTask(String phone, String server) {
            this.phone = phone;
            this.server = server;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {

            String address = server.contains(":") ? server : (server + ":7264");
            String uuid = "";
            try {
                BalanceIfonEntity balance = HttpUtils.getInstance().getBalanceInfo(address);
                if (balance != null && balance.getWebclient() != null) {
                    if (TextUtils.isEmpty(balance.getWebclient().getIp()) || balance.getWebclient().getIp().equals("0.0.0.0")) {
                        if (server.contains(":")) {
                            webip = server.substring(0, server.indexOf(":") + 1) + balance.getWebclient().getPort();
                        } else {
                            webip = server + ":" + balance.getWebclient().getPort();
                        }
                    } else {
                        webip = balance.getWebclient().getIp() + ":" + balance.getWebclient().getPort();
                    }
                } else {
                    webip = server;
                    if (!webip.contains(":")) {
                        webip += ":12056";
                    } else {
                        webip = server.substring(0, server.indexOf(":") + 1) + "12056";
                    }
                }


                // mCountryCode and type are read from the activity at this point, not captured at
                // tap time. ints[0] of 1 allows a code, 2 gives "registered" and 3 gives "nosafe";
                // any other value gives null. With type 0, ints[1] of 1 asks with channel argument
                // 1 and 3 gives "email_un_bing", while any other value leaves "". For example,
                // ints [1,3] with type 0 returns "email_un_bing".
                int[] ints = HttpUtils.getInstance().verifyRegisterInfo(webip, mCountryCode, phone, "");
                Log.d("流程排查", "ints = " + new Gson().toJson(ints));
                if (ints[0] == 1) {
                    if (type == 0) {
                        if (ints[1] == 1) {
                            uuid = HttpUtils.getInstance().getAuthCode(webip, mCountryCode, phone, 1);//获取邮箱验证码
                        } else if (ints[1] == 3) {//邮箱未绑定
                            uuid = "email_un_bing";//未绑定邮箱
                        }
                    } else {
                        uuid = HttpUtils.getInstance().getAuthCode(webip, mCountryCode, phone, 0);//获取短信验证码
                    }

                } else if (ints[0] == 2) {
                    uuid = "registered";//此账号已注册
                } else if (ints[0] == 3) {
                    uuid = "nosafe";
                } else {
                    uuid = null;
                }


            } catch (Exception e) {
                e.printStackTrace();
                uuid = null;
            }
            return uuid;
        }

        /**
         * Clears the task field first. For null, "" or a marker, it shows a field error or a toast
         * and, if the countdown is still running, sets mTime to -1 so the thread resets the send
         * button. Any other string counts as success: nothing on screen changes and the countdown
         * runs on.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("流程排查", "onPostExecute = " + result);
            mGetAuthCodeAsyncTask = null;
            if (result == null || result.equals("")) {
                mEtSendCode.setError(getString(R.string.error_register_code));
                mEtSendCode.requestFocus();
                if (isOnTime) mTime = -1;
            } else if (result.equals("registered")) {
                mEtPhone.setError(getString(R.string.register_has_phone_error));
                mEtPhone.requestFocus();
                if (isOnTime) mTime = -1;
            } else if (result.equals("nosafe")) {
                if (isOnTime) mTime = -1;
                mEtPhone.setError(getString(R.string.verification_no_phone_error));
                mEtPhone.requestFocus();
            } else if (result.equals("email_un_bing")) {
                if (isOnTime) mTime = -1;
                Toast.makeText(RegisterActivity.this, R.string.verification_no_email_error, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
