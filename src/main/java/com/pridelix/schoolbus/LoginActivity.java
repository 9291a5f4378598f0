/*
 * Runs the login screen: it restores saved server, phone and password entries from a local
 * database, lets the user pick or delete them from two drop-down lists, checks the form, and logs
 * in on a background task before starting the main screen. Start-up waits for the user agreement
 * when the version setting requires it; once it is accepted, either at once or through an EventBus
 * event, the activity looks up the location for the country code, loads the saved entries and
 * reads the push token. The server text watcher, the list click and delete listeners, and onClick
 * all share mServer, mType and three in-memory lists (mLoginEntityList, mListServerData,
 * mListEntityData), which must stay in step with the database rows. A login first asks the entered
 * server for balance info to work out the web address, then logs in over HTTP, saves the entry,
 * reads a push setting and opens a handle through MyCeibaAPIs.
 */
package com.pridelix.schoolbus;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridelix.schoolbus.adapter.LoginListAdapter;
import com.pridelix.schoolbus.asynctask.GoogleGeocodingAsyncTask;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.common.ErrorCode;
import com.pridelix.schoolbus.database.DBHelper;
import com.pridelix.schoolbus.entity.BalanceIfonEntity;
import com.pridelix.schoolbus.entity.LoginEntity;
import com.pridelix.schoolbus.fragment.UserAgreementDialog;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.LogManager;
import com.pridelix.schoolbus.utils.MyCeibaAPIs;
import com.pridelix.schoolbus.utils.NetWorkUtils;
import com.pridelix.schoolbus.utils.PushUtil;
import com.pridelix.schoolbus.utils.ScreenUtil;
import com.pridelix.schoolbus.utils.SharedPreferencesUtil;
import com.pridelix.schoolbus.version.VersionManager;
import com.symetia.basemapsdk.MsgEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the click listener for every clickable view wired in initView; onClick dispatches
 * on the view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    private DBHelper dbHelper;
    /**
     * Non-null while a login runs, and Login returns early while it is set. onPostExecute,
     * onCancelled and the back key each reset it to null.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Set while a forgot-password lookup runs, so repeated taps don't start a second one; its
     * onPostExecute clears it.
     */
    private IntentToForgetPWDPager mIntentToForgetPWDPager;
    private EditText mServerView;
    private EditText mUserPhoneView;
    private EditText mPasswordView;
    private TextView mPhoneCountryCode;
    private View mProgressView;
    private CheckBox mAutoLogin;
    private CheckBox mRemember;
    private ListView mServerList;
    private ListView mPhoneList;
    private FrameLayout mServerListView;
    private FrameLayout mPhoneListView;
    /**
     * Whether the server drop-down is open. hideShowList and onClick keep it in step with the
     * arrow icon and the list's visibility.
     */
    private boolean showServerList = false;
    private boolean showPhoneList = false;
    private ImageView mServerDown;
    private ImageView mPhoneDown;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms of it
     * exits.
     */
    private long firstTime = 0;
    /**
     * Server whose saved accounts fill the phone list. It is set from the newest saved row, from
     * the server field text, or from a list click.
     */
    private String mServer;
    private LoginListAdapter phoneAdapter;
    private LoginListAdapter serverAdapter;
    /**
     * Distinct servers, in the order they are first seen in the saved rows; it backs the server
     * list adapter.
     */
    private final List<String> mListServerData = new ArrayList<>();
    /**
     * Saved rows for mServer only. It backs the phone list adapter and is cleared and refilled in
     * place whenever the current server changes.
     */
    private List<LoginEntity> mListEntityData = new ArrayList<>();
    /**
     * All saved rows as loaded from the database. It is created by searchLoginList, which runs
     * only after the agreement step.
     */
    private ArrayList<LoginEntity> mLoginEntityList;

    /**
     * Push registration id sent with each login. getPushToken refreshes it before every login, and
     * the sticky PushToken event can also set it.
     */
    private String token = "";//推送的ID
    private SchoolBusApp myApplication;
    private LocationManager mLocationManager;
    /**
     * Which drop-down was last opened by its arrow; onItemClickListener uses it to decide which
     * list the clicked position indexes.
     */
    private int mType;// 0 表示 server 1 表示phone
    /**
     * Gates auto-login in setLoginEditTextValues. It is read from the "isauto" intent extra and
     * defaults to true.
     */
    private boolean isAuto= true;
    private View mLoginServerLayView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is adjusted before setContentView so the inflated layout is measured with it.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        // Registering before anything else lets the sticky PushToken event and the agreement event
        // reach this activity.
        registerEventBus();
        setContentView(R.layout.activity_login);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        myApplication = (SchoolBusApp) getApplication();
        // initView must come before setOpenAppStatus, because the steps that follow the agreement
        // write into these views.
        initView();
        setOpenAppStatus();
    }

    /**
     * 设置打开app时的状态
     */
    private void setOpenAppStatus() {
        boolean isAgreedUserPrivacy = SharedPreferencesUtil.getInstance().isAgreedUserPrivacy();
        LogManager.d("setOpenAppStatus", "isAgreedUserPrivacy = " + isAgreedUserPrivacy);
        // When the setting asks for the agreement and it has not been accepted, only the dialog is
        // shown. The rest of start-up then waits for the AgreedUserAgreement event handled by
        // agreedUserment.
        if (VersionManager.getSetting().showUserAgreement() && !isAgreedUserPrivacy) {
            //应用启动时显示《用户协议和隐私政策》弹框
            UserAgreementDialog dialog = new UserAgreementDialog();
            dialog.show(getSupportFragmentManager(), "UserAgreementDialog");
            return;
        }
        afterAgreedUserAgreement();
    }

    /**
     * 点击了同意《用户协议和隐私政策》
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void agreedUserment(MsgEvent.AgreedUserAgreement event) {
        afterAgreedUserAgreement();
    }

    /**
     * 同意了用户民议之后
     */
    private void afterAgreedUserAgreement() {
        // The saved-list result is posted to the main thread, so its callback runs only after this
        // method returns. By then isAuto has been read, which matters because that callback may
        // auto-login.
        checkEnableLocation();
        searchLoginList();
        PushUtil.INSTANCE.initRegisterId(this);
        getPushToken();
        LogManager.e(TAG, "token = " + token);
        // isauto为false时不自动登录
        isAuto = getIntent().getBooleanExtra("isauto", true);
    }

    private void getPushToken() {
        // Both branches below overwrite this value: Contant.ISPUSHJIGUANG picks the JPush
        // registration id, otherwise the Firebase token. UserLoginTask turns a null token into an
        // empty string.
        token = PushUtil.INSTANCE.getRegisterId();
        if (Contant.ISPUSHJIGUANG){
            LogManager.d(TAG, "token = " + token);
            token = JPushInterface.getRegistrationID(getApplicationContext());
        }else {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        Log.d(TAG, "getPushToken token == " + token);
    }


    /**
     * 推送的ID
     *
     * @param msg
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void pushToken(MsgEvent.PushToken msg) {
        // Because the subscriber is sticky, a PushToken posted before this activity registered is
        // still delivered on registration. Any later getPushToken call overwrites the value.
        this.token = msg.getToken();
    }

    /**
     * 获取当前可用的位置控制器
     */
    private String getProvider(LocationManager locationManager) {
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        // The network provider is preferred over GPS. Null means neither is enabled, and the
        // caller then skips the lookup.
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果NETWORK_PROVIDER可用，则返回NETWORK_PROVIDER
            return LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果GPS_PROVIDER可用，则返回GPS_PROVIDER
            return LocationManager.GPS_PROVIDER;
        } else {
            //都不可用返回null
            return null;
        }
    }

    /**
     * 检查是否获取定位权限，启用定位控制器获取定位信息
     */
    private void checkEnableLocation() {
        // Without permission the request is made here, and onRequestPermissionsResult calls this
        // method again once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Contant.REQUEST_PERMISSION_LOCATION);
        } else {
            Log.e(TAG, "checkEnableLocation: 开启定位服务");
            if (getProvider(mLocationManager) == null) {
                return;
            }
            // getLastKnownLocation can return null when nothing is cached; the value goes
            // unchanged, together with the country code view, to the reverse-geocoding task.
            Location location = mLocationManager.getLastKnownLocation(getProvider(mLocationManager));
            Log.e(TAG, "checkEnableLocation: location=" + location);
            //逆地理编码
            new GoogleGeocodingAsyncTask(mPhoneCountryCode, location, LoginActivity.this, false).executeOnExecutor(SchoolBusApp.getMultiExecutorService());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Contant.REQUEST_PERMISSION_LOCATION) {
            // Only the first result is checked because only one permission is requested. A grant
            // retries the location lookup; a denial just shows a toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkEnableLocation();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.map_location_no_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 初始化View
     */
    private void initView() {
        mProgressView = findViewById(R.id.login_progress);
        mServerView = findViewById(R.id.server);
        mUserPhoneView = findViewById(R.id.user_phone);
        mPasswordView = findViewById(R.id.password);
        mPhoneCountryCode = findViewById(R.id.login_tv_country_code);
        mAutoLogin = findViewById(R.id.auto);
        mRemember = findViewById(R.id.remember);
        mServerListView = findViewById(R.id.fm_server_list);
        mPhoneListView = findViewById(R.id.fm_phone_list);
        mServerList = findViewById(R.id.server_list);
        mPhoneList = findViewById(R.id.phone_list);
        mServerDown = findViewById(R.id.server_down);
        mPhoneDown = findViewById(R.id.phone_down);
        Button mSignInButton = findViewById(R.id.sign_in_button);
        TextView mTvRegister = findViewById(R.id.login_register);
        TextView mTvForgetPwd = findViewById(R.id.login_forget_password);
        mTvForgetPwd.setOnClickListener(this);
        mPhoneCountryCode.setOnClickListener(this);
        mServerListView.setOnClickListener(this);
        mPhoneListView.setOnClickListener(this);
        mSignInButton.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mServerDown.setOnClickListener(this);
        mPhoneDown.setOnClickListener(this);
        // Added before setLoginServerStatus, so the pre-filled default server below already runs
        // through the watcher.
        mServerView.addTextChangedListener(watcher);
        mLoginServerLayView=findViewById(R.id.ll_login_server);
        setLoginServerStatus();
    }

    private void setLoginServerStatus(){
        // When the version setting fixes a default server, the server row is hidden and the field
        // is pre-filled. That setText fires the watcher, which clears the phone and password
        // fields.
        if (VersionManager.getSetting().defaultServer()){
            mLoginServerLayView.setVisibility(View.GONE);
            mServerView.setText("203.0.113.6");
        }
    }

    /**
     * 查询数据库中的登录列表
     */
    private void searchLoginList() {
        // The helper is created here, after the agreement step; onStop closes it.
        dbHelper = new DBHelper(LoginActivity.this);
        mLoginEntityList = new ArrayList<>();
        // The cursor is read on a new thread. Rows are appended to mLoginEntityList in cursor
        // order, and that same list instance is emitted to the main thread.
        Observable.create((ObservableEmitter<ArrayList<LoginEntity>> emitter) -> {
            final Cursor cursor = dbHelper.query();
            while (cursor.moveToNext()) {
                LoginEntity entity = new LoginEntity();
                entity.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                entity.setServer(cursor.getString(cursor.getColumnIndex("server")));
                entity.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                entity.setCountryCode(cursor.getString(cursor.getColumnIndex("countrycode")));
                entity.setAuto(cursor.getInt(cursor.getColumnIndex("auto")));
                entity.setRemember(cursor.getInt(cursor.getColumnIndex("remember")));
                mLoginEntityList.add(entity);
            }
            cursor.close();
            emitter.onNext(mLoginEntityList);
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((ArrayList<LoginEntity> list) -> {
                    // With no saved rows nothing is built: the lists stay empty and the form keeps
                    // its current values.
                    if (list.isEmpty()) {
                        return;
                    }
                    // The last row decides the current server. For example, rows (A,p1), (B,p2),
                    // (A,p3) give server list [A,B], mServer A, phone list [p1,p3], and a form
                    // filled from (A,p3).
                    mServer = list.get(list.size() - 1).getServer();
                    for (int i = 0; i < list.size(); i++) {
                        final String server = list.get(i).getServer();
                        if (!mListServerData.contains(server)) {
                            mListServerData.add(server);
                        }
                        if (server.equals(mServer)) {
                            mListEntityData.add(list.get(i));
                        }
                    }
                    serverAdapter = new LoginListAdapter(LoginActivity.this, mListServerData);
                    phoneAdapter = new LoginListAdapter(LoginActivity.this, mListEntityData, Contant.ADAPTER_TYPE_PHONE);
                    phoneAdapter.setOnItemDeleteClickListener(onItemDeleteClickListener);
                    serverAdapter.setOnItemDeleteClickListener(onItemDeleteClickListener);
                    mPhoneList.setOnItemClickListener(onItemClickListener);
                    mServerList.setOnItemClickListener(onItemClickListener);
                    mPhoneList.setAdapter(phoneAdapter);
                    mServerList.setAdapter(serverAdapter);
                    if (list.size() > 0) {
                        // Filling the form from the newest row may start an auto-login through
                        // setLoginEditTextValues.
                        setLoginEditTextValues(list.get(list.size() - 1));
                    }
                });

    }

    /**
     * 数据库表记录删除后自动清空EditText
     */
    private void clearLoginEditTextValues() {
        // Clearing the server field fires the watcher, which returns early on empty text, so the
        // phone list is left as it is.
        mServerView.setText("");
        mUserPhoneView.setText("");
        mPhoneCountryCode.setText("");
        mAutoLogin.setChecked(false);
        mRemember.setChecked(false);
        mPasswordView.setText("");
    }

    /**
     * 点击填充LoginEditText内容
     *
     * @param entity
     */
    private void setLoginEditTextValues(LoginEntity entity) {
        // Order matters here. Setting the server fires the watcher, which clears phone and
        // password and rebuilds the phone list, so the server must be set before those fields or
        // they would be wiped.
        mServerView.setText(entity.getServer());
        mUserPhoneView.setText(entity.getPhone());
        mPhoneCountryCode.setText(entity.getCountryCode());
        mAutoLogin.setChecked(entity.getAuto() == 1);
        mRemember.setChecked(entity.getRemember() == 1);
        // The saved password is used only when the row's remember flag is 1; otherwise the field
        // is emptied.
        mPasswordView.setText(entity.getRemember() == 1 ? entity.getPassword() : "");
        // Auto-login needs the row's auto flag, isAuto, and all three fields filled. Because the
        // password is empty unless remembered, the remember flag is needed as well.
        if (mAutoLogin.isChecked() && isAuto
                && !TextUtils.isEmpty(mServerView.getText())
                && !TextUtils.isEmpty(mUserPhoneView.getText())
                && !TextUtils.isEmpty(mPasswordView.getText())) {
            Login();
        }
    }

    /**
     * 隐藏popupView
     */
    private void hideShowList() {
        // Closes whichever drop-down is open and resets its arrow to the collapsed icon.
        if (showPhoneList) {
            mPhoneDown.setImageResource(R.mipmap.packdown);
            mPhoneListView.setVisibility(View.GONE);
            showPhoneList = false;
        }
        if (showServerList) {
            mServerDown.setImageResource(R.mipmap.packdown);
            mServerListView.setVisibility(View.GONE);
            showServerList = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                Login();
                break;
            case R.id.login_forget_password:
                String server = mServerView.getText().toString();
                // Forgot-password needs a valid server, because the task works out the web address
                // from it.
                if (TextUtils.isEmpty(server) || !isServerValid(server)) {
                    mServerView.setError(getString(R.string.warning_server_not_correct));
                    mServerView.requestFocus();
                    return;
                }
                // While a lookup is running, further taps do nothing.
                if (mIntentToForgetPWDPager == null) {
                    mIntentToForgetPWDPager = new IntentToForgetPWDPager(server);
                    mIntentToForgetPWDPager.execute();
                }
                break;
            case R.id.login_register:
                intentToOtherPager(LoginActivity.this, RegisterActivity.class, Contant.PAGER_REGISTER);
                break;
            case R.id.login_tv_country_code:
                intentToOtherPager(LoginActivity.this, CountryCodeActivity.class, Contant.PAGER_COUNTRY_CODE);
                break;
            case R.id.phone_down:
                mType = Contant.ADAPTER_TYPE_PHONE;
                // hideShowList has just set showPhoneList to false, so the three lines below
                // always open the phone list and leave the server list closed. Tapping the list's
                // frame (fm_phone_list) is what closes it.
                hideShowList();
                mPhoneDown.setImageResource(showPhoneList ? R.mipmap.packdown : R.mipmap.packup);
                mPhoneListView.setVisibility(showPhoneList ? View.GONE : View.VISIBLE);
                showPhoneList = !showPhoneList;
                break;
            case R.id.server_down:
                mType = Contant.ADAPTER_TYPE_SERVER;
                // Same as the phone arrow: after hideShowList the server list always ends up open.
                hideShowList();
                mServerDown.setImageResource(showServerList ? R.mipmap.packdown : R.mipmap.packup);
                mServerListView.setVisibility(showServerList ? View.GONE : View.VISIBLE);
                showServerList = !showServerList;
                break;
            case R.id.fm_phone_list:
                // A tap on the frame around the list, outside its items, closes the open
                // drop-down.
                if (showPhoneList) {
                    mPhoneDown.setImageResource(R.mipmap.packdown);
                    mPhoneListView.setVisibility(View.GONE);
                    showPhoneList = false;
                }
                break;
            case R.id.fm_server_list:
                if (showServerList) {
                    mServerDown.setImageResource(R.mipmap.packdown);
                    mServerListView.setVisibility(View.GONE);
                    showServerList = false;
                }
                break;
        }
    }

    /**
     * 请使用startActivityForResult跳转
     *
     * @param context
     * @param mClass
     * @param requestCode
     */
    private void intentToOtherPager(Context context, Class<?> mClass, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, mClass);
        // Started for a result so onActivityResult can take the picked country code or the
        // registration data.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Contant.PAGER_COUNTRY_CODE:
                if (resultCode == Contant.RESULT_COUNTRY_CODE) {
                    if (data == null) return;
                    // The country picker returns the code without "+", so it is added here.
                    mPhoneCountryCode.setText("+" + data.getStringExtra("country_code"));
                }
                break;
            case Contant.PAGER_REGISTER:
                if (resultCode == Contant.RESULT_REGISTER) {
                    if (data == null) return;
                    // Setting the server fires the watcher, which clears phone and password before
                    // the lines below fill them again.
                    mServerView.setText(data.getStringExtra("register_server_address"));
                    mPhoneCountryCode.setText(data.getStringExtra("register_country_code"));
                    mUserPhoneView.setText(data.getStringExtra("register_phone"));
                    mPasswordView.setText(data.getStringExtra("register_password"));
                }
                break;
        }
    }

    /**
     * login
     */
    private void Login() {
        // Only one login runs at a time.
        if (mAuthTask != null) {
            return;
        }

        // Reset errors.
        mServerView.setError(null);
        mUserPhoneView.setError(null);
        mPasswordView.setError(null);
        // The token is refreshed just before the task copies it.
        getPushToken();

        String server = mServerView.getText().toString();
        String userPhone = mUserPhoneView.getText().toString();
        String password = mPasswordView.getText().toString();
        String countryCode = mPhoneCountryCode.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_null_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid userName.
        if (TextUtils.isEmpty(userPhone)) {
            mUserPhoneView.setError(getString(R.string.error_null_username));
            focusView = mUserPhoneView;
            cancel = true;
        }

        // Check for a valid server.
        if (TextUtils.isEmpty(server)) {
            mServerView.setError(getString(R.string.error_null_server));
            focusView = mServerView;
            cancel = true;
        } else if (!isServerValid(server)) {
            mServerView.setError(getString(R.string.error_invalid_server));
            focusView = mServerView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner.
            showProgress(true);
            // The token is passed by value, so a later PushToken event does not change a login
            // that is already running.
            mAuthTask = new UserLoginTask(server, countryCode, userPhone, password,token);
            // Runs on the app's shared executor instead of AsyncTask's default serial one.
            mAuthTask.executeOnExecutor(SchoolBusApp.getMultiExecutorService(), (Void) null);

        }
    }

    /**
     * 检验sever 是否合法，合法标准 ipv4  例如 127.0.0.1 || 127.0.0.1：8080
     *
     * @param server 服务器地址
     * @return
     */
    private boolean isServerValid(String server) {
        final String patternStr = (server.contains(":")) ? "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}:([1-9]\\d{0,4})" : "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern p = Pattern.compile(patternStr);
        Matcher m = p.matcher(server);
        return m.matches();
    }


    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        // A no-op click listener makes the progress view take touches, so the form underneath
        // can't be used while it is shown.
        mProgressView.setOnClickListener(view -> {
            // nothing to do
        });
    }

    /**
     * 记操作日志
     */
    private void writeOperateLog() {
        // Only sent when the version setting enables it; the local IP address is reported together
        // with the fixed value 1.
        if (!VersionManager.getSetting().writeOperateLog()){
            return;
        }
        String localIp = NetWorkUtils.getLocalIpAddress(getApplicationContext());
        int loginRespon = 1;
        HttpUtils.getInstance().uploadLoginLog(localIp, loginRespon);
    }

    /**
     * @param server        服务器地址
     * @param countrycode   所属的国家
     * @param phone         账号
     * @param password      密码
     */
    private void insertUserInfoToDB(String server, String countrycode, String phone, String password) {
        // Nothing is saved without a server and a phone.
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(phone)) {
            return;
        }
        int autoLogin = mAutoLogin.isChecked() ? 1 : 0;
        int remember = mRemember.isChecked() ? 1 : 0;
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("server", server);
        // The password is stored only when "remember" is checked. The auto and remember flags come
        // from the checkboxes at the moment of saving.
        values.put("password", remember == 1 ? password : "");
        values.put("countrycode", countrycode);
        values.put("auto", autoLogin);
        values.put("remember", remember);
        dbHelper.replace(values);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // dbHelper is still null when the agreement was never accepted, because searchLoginList
        // creates it.
        if (dbHelper == null) return;
        dbHelper.close(); //关闭数据库连接
    }

    /**
     * server 列表或 phone 列表的item点击监听事件
     */
    private final AdapterView.OnItemClickListener onItemClickListener = (parent, view, position, id) -> {
        // For the phone list, the form is filled from the clicked row, and mServer follows that
        // row's server. For the server list, the form is filled from the first saved row for that
        // server, or the phone field is cleared when there is none.
        if (mType == Contant.ADAPTER_TYPE_PHONE) {
            setLoginEditTextValues(mListEntityData.get(position));
            mServer = mListEntityData.get(position).getServer();
        } else if (mType == Contant.ADAPTER_TYPE_SERVER) {
            mServer = mListServerData.get(position);
            List<LoginEntity> mLoginDatas = new ArrayList<>();
            for (int i = 0; i < mLoginEntityList.size(); i++) {
                if (mLoginEntityList.get(i).getServer().equals(mServer)) {
                    mLoginDatas.add(mLoginEntityList.get(i));
                }
            }
            if (mLoginDatas.size() > 0) {
                setLoginEditTextValues(mLoginDatas.get(0));
            } else {
                mUserPhoneView.setText("");
            }
        }
        // The phone list is rebuilt for mServer from all saved rows, and a new adapter replaces
        // the old one.
        if (mListEntityData != null) {
            mListEntityData.clear();
        } else {
            mListEntityData = new ArrayList<>();
        }
        for (int i = 0; i < mLoginEntityList.size(); i++) {
            if (mLoginEntityList.get(i).getServer().equals(mServer)) {
                mListEntityData.add(mLoginEntityList.get(i));
            }
        }
        phoneAdapter = new LoginListAdapter(LoginActivity.this, mListEntityData, Contant.ADAPTER_TYPE_PHONE);
        phoneAdapter.setOnItemDeleteClickListener(LoginActivity.this.onItemDeleteClickListener);
        mPhoneList.setAdapter(phoneAdapter);
        //隐藏上下拉、选择框
        hideShowList();
        if (mListEntityData != null && mListEntityData.size() > 0) {
            // Scrolls to the last entry for the server.
            mPhoneList.setSelection(mListEntityData.size() - 1);
        }
    };

    /**
     * 修改serverView触发的Listener
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //mServer变化时，mUserPhone 和 mPassword清空，重新添加
            mServer = mServerView.getText().toString();
            if (TextUtils.isEmpty(mServer)) {
                return;
            }
            mUserPhoneView.setText("");
            mPasswordView.setText("");
            if (mListEntityData != null) {
                mListEntityData.clear();
            } else {
                mListEntityData = new ArrayList<>();
            }
            if (mListServerData.contains(mServer)) {
                for (int i = 0; i < mLoginEntityList.size(); i++) {
                    if (mLoginEntityList.get(i).getServer().equals(mServer)) {
                        mListEntityData.add(mLoginEntityList.get(i));
                    }
                }

            }
            phoneAdapter = new LoginListAdapter(LoginActivity.this, mListEntityData, Contant.ADAPTER_TYPE_PHONE);
            phoneAdapter.setOnItemDeleteClickListener(onItemDeleteClickListener);
            mPhoneList.setAdapter(phoneAdapter);
            if (mListEntityData != null && mListEntityData.size() > 0) {
                mPhoneList.setSelection(mListEntityData.size() - 1);
            }
        }
    };

    /**
     * phone/server delete listener
     */
    private final LoginListAdapter.OnItemDeleteClickListener onItemDeleteClickListener = (type, phone, server, position) -> {
        Log.e("lake", "phone=" + phone + ",server" + server + ",i=" + position);
        // Deleting a server removes every database row and in-memory row for it, along with its
        // server-list entry. The form is cleared when that server was the current one.
        if (type == Contant.ADAPTER_TYPE_SERVER) {
            //删除serverList中的某项
            //删除数据库中的该支连接
            dbHelper.delete(server);
            //删除内存中与数据外相同的项
            List<LoginEntity> mTemp = new ArrayList<>();
            for (int m = 0; m < mLoginEntityList.size(); m++) {
                if (mLoginEntityList.get(m).getServer().equals(server)) {
                    mTemp.add(mLoginEntityList.get(m));
                }
            }
            mLoginEntityList.removeAll(mTemp);
            mListEntityData.removeAll(mTemp);
            //移除数据列表该项
            mListServerData.remove(server);
            //服务器删除时当前view中也移除了
            if (server.equals(mServer)) {
                clearLoginEditTextValues();
            }
        } else if (type == Contant.ADAPTER_TYPE_PHONE) {
            //删除phoneList中的某项
            dbHelper.delete(phone, server);
            List<LoginEntity> mTemp = new ArrayList<>();
            for (LoginEntity entity : mListEntityData) {
                if (entity.getPhone().equals(phone)) {
                    Log.e("lake", "entit phone=" + entity.getPhone() + ",server" + entity.getServer() + ",i=" + position);
                    mTemp.add(entity);
                }
            }
            mLoginEntityList.removeAll(mTemp);
            mListEntityData.removeAll(mTemp);
            // The phone field is cleared when no accounts remain or when it was showing the
            // deleted phone.
            if (mListEntityData.size() == 0 || mUserPhoneView.getText().toString().equals(phone)) {
                mUserPhoneView.setText("");
            }
        }
        //adapter更新数据
        serverAdapter.notifyDataSetChanged();
        phoneAdapter.notifyDataSetChanged();
    };

    /**
     * 忘记密码异步
     */
    public class IntentToForgetPWDPager extends AsyncTask<Void, Void, String> {

        private String webip = "";
        private final String server;

        public IntentToForgetPWDPager(String server) {
            this.server = server;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Port 7264 is added when the server has none, before the balance info is requested.
            String serverL = server;
            if (!server.contains(":")) {
                serverL = server + ":" + 7264;
            }
            BalanceIfonEntity balanceIfonEntity = HttpUtils.getInstance().getBalanceInfo(serverL);
            if (balanceIfonEntity != null && balanceIfonEntity.getWebclient() != null) {
                if (TextUtils.isEmpty(balanceIfonEntity.getWebclient().getIp()) || balanceIfonEntity.getWebclient().getIp().equals("0.0.0.0")) {
                    if (serverL.contains(":")) {
                        webip = serverL.substring(0, serverL.indexOf(":") + 1) + balanceIfonEntity.getWebclient().getPort();
                    } else {
                        webip = serverL + ":" + balanceIfonEntity.getWebclient().getPort();
                    }
                } else {
                    webip = balanceIfonEntity.getWebclient().getIp() + ":" + balanceIfonEntity.getWebclient().getPort();
                }
            } else {
                webip = serverL;
                if (!serverL.contains(":")) {
                    webip = webip + ":" + 12056;
                } else {
                    webip = serverL.substring(0, serverL.indexOf(":") + 1) + 12056;
                }
            }
            return webip;
        }

        @Override
        protected void onPostExecute(String webServer) {
            super.onPostExecute(webServer);
            showProgress(false);
            // Cleared before the next screen starts, so a later tap can start a new lookup.
            mIntentToForgetPWDPager = null;
            Intent intent = new Intent();
            intent.putExtra("forget_password_server", webServer);
            intent.putExtra("country_code", mPhoneCountryCode.getText().toString());
            intent.setClass(LoginActivity.this, ForgetPassWordActivity.class);
            startActivityForResult(intent, Contant.PAGER_FORGET_PASSWORD);
        }
    }

    /**
     * 登录异步
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Integer> {
        private final String server;
        private String token;
        private final String user_phone;
        private final String ccode;
        private final String password;
        /**
         * Push setting passed on to MainActivity. It stays false when the config request returns
         * -1.
         */
        private boolean push = false;
        /**
         * Handle from MyCeibaAPIs.LoginServer; 0 means that login failed.
         */
        private long handle = 0;
        /**
         * Web address used for the HTTP login and the config request, and passed on to
         * MainActivity.
         */
        private String webip;

        public UserLoginTask(String server, String ccode, String phone,
                      String password, String token) {
            this.server = server;
            this.ccode = ccode;
            this.user_phone = phone;
            this.password = password;
            this.token = token;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            //取server的ip
            String serverip = server.split(":")[0];
            String serverfinal = server;
            if (!server.contains(":")) {
                // Port 7264 is the default when none was entered. The port parsed below also comes
                // from this string, so it always contains a colon.
                serverfinal = serverfinal + ":" + 7264;
            }
            BalanceIfonEntity balanceIfonEntity = HttpUtils.getInstance().getBalanceInfo(serverfinal);
            if (balanceIfonEntity != null) {
                if (balanceIfonEntity.getWebclient() != null) {
                    if (!TextUtils.isEmpty(balanceIfonEntity.getWebclient().getIp()) && !balanceIfonEntity.getWebclient().getIp().equals("0.0.0.0")) {
                        webip = balanceIfonEntity.getWebclient().getIp() + ":" + balanceIfonEntity.getWebclient().getPort();
                    } else {
                        webip = serverip + ":" + balanceIfonEntity.getWebclient().getPort();
                    }
                } else {
                    webip = serverip + ":" + 12056;
                }
                if (balanceIfonEntity.getGt() != null) {
                    String transmitIp = balanceIfonEntity.getGt().getIp();
                    Contant.transmitIp = TextUtils.isEmpty(transmitIp)||"0.0.0.0".equals(transmitIp) ? serverip : transmitIp;
                    Contant.transmitPort = balanceIfonEntity.getGt().getPort();
                }
            } else {
                // Without balance info the web address is the entered host with port 12056, the
                // same rule as the forgot-password task.
                webip = server;
                if (!webip.contains(":")) {
                    webip = webip + ":" + 12056;
                } else {
                    webip = server.substring(0, server.indexOf(":") + 1) + 12056;
                }
            }
            if (token == null) {
                token = "";
            }
            Log.d(TAG, "token is " + token);
            int response = HttpUtils.getInstance().loginServer(webip, ccode, user_phone, password, token, Contant.PHONETYPE, 0);
            if (response == ErrorCode.REQUEST_SUCCESS) {
                // The entry is saved and the user prefs are written only after the HTTP login
                // succeeds.
                LoginActivity.this.insertUserInfoToDB(server, ccode, user_phone, password);
                SharedPreferences preferences_user_info = getSharedPreferences("preferences_user_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences_user_info.edit();
                editor.putString("preferences_user_server", server);
                editor.putString("preferences_user_phone", user_phone);
                editor.apply();
                writeOperateLog();
            }
            if (response == ErrorCode.REQUEST_SUCCESS) {
                int[] config = HttpUtils.getInstance().getConfig(webip);
                // 1 turns push on and 0 turns it off; -1 leaves the default of false.
                if (config[0] != -1) {
                    if (config[0] == 1) {
                        push = true;
                    } else if (config[0] == 0) {
                        push = false;
                    }
                }
                String[] strings = new String[1];
                int port = Integer.parseInt(serverfinal.substring(serverfinal.indexOf(":") + 1));
                handle = MyCeibaAPIs.getInstance().LoginServer(serverip, port, 1, "CEIBA_USER_PLACEHOLDER", "CEIBA_PASSWORD_PLACEHOLDER", 10, strings);
                // A zero handle turns the HTTP success into LOGIN_GPS_SERVER_FAILED, even though
                // the entry has already been saved.
                if (handle == 0) {
                    response = ErrorCode.LOGIN_GPS_SERVER_FAILED;
                }
                Log.e(TAG, "doInBackground: handle=" + handle);
            }
            return response;
        }

        @Override
        protected void onPostExecute(final Integer responseCode) {

            // Cleared first so the user can try again whatever the result.
            mAuthTask = null;
            showProgress(false);

            // The missing-token toast is shown whatever the login result.
            if (TextUtils.isEmpty(token)) {
                showNoTokenToast();
            }

            // On success the web address, handle, phone and push setting are passed to
            // MainActivity, and this screen finishes.
            if (responseCode == ErrorCode.REQUEST_SUCCESS) {
                Intent intent = new Intent();
                intent.putExtra("loginserver", webip);
                intent.putExtra("handle", handle);
                intent.putExtra("list_phone", user_phone);
                intent.putExtra("set_push_sates", push);
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else if (responseCode == ErrorCode.LOGIN_INFO_ERROR) {
                mPasswordView.setError(getString(R.string.error_incorrect_password));
                mPasswordView.requestFocus();
            } else if (responseCode == ErrorCode.LOGIN_GPS_SERVER_FAILED) {
                Toast.makeText(LoginActivity.this, getString(R.string.error_login_gps_server_failed), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.error_login_server_failed), Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onCancelled() {
            // Also reached when the back key cancels the task; it resets the same state as
            // onPostExecute.
            mAuthTask = null;
            showProgress(false);
        }

        private void showNoTokenToast() {
            Toast.makeText(getApplicationContext(), getString(R.string.login_no_push_token), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first cancels a running login. Otherwise the first press shows a toast, and a
        // second press within 2000 ms ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mAuthTask != null) {
                mAuthTask.cancel(true);
                showProgress(false);
                mAuthTask = null;
                return true;
            }
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(LoginActivity.this, getString(R.string.main_one_key_out_content), Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    protected void registerEventBus() {
        // Checking first makes a repeated call harmless, since EventBus rejects registering the
        // same subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    protected void unRegisterEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching a destroyed activity.
        unRegisterEventBus();
    }
}
