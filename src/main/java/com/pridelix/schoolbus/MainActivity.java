/*
 * Hosts the main screen after login: a student drawer, a bottom bar that switches between map,
 * card and settings fragments, and live data from the device SDK session whose handle arrives in
 * the launch intent. On start it loads the student bindings over HTTP, restores which students
 * were checked, and applies today's last face or card records so that only the relevant buses are
 * subscribed for GPS. SDK callbacks in receviceSessionInfo pass GPS, device and alarm messages to
 * the map and card fragments. Each change to checks or to riding state rebuilds the bus list from
 * a working copy of the bindings and resubscribes. exit logs out in the background and returns to
 * the login screen.
 */
package com.pridelix.schoolbus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ceiba.apis.IRegisterIOTCListener;
import com.pridelix.schoolbus.adapter.StudentListAdapter;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.entity.CardAlarmInfoEntity;
import com.pridelix.schoolbus.entity.StudentCardInfo;
import com.pridelix.schoolbus.entity.StudentEntity;
import com.pridelix.schoolbus.fragment.CardBaseFragment;
import com.pridelix.schoolbus.fragment.CardFragment;
import com.pridelix.schoolbus.fragment.MapFragment;
import com.pridelix.schoolbus.fragment.SettingFragment;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.MyCeibaAPIs;
import com.pridelix.schoolbus.utils.NetWorkUtils;
import com.pridelix.schoolbus.utils.ScreenUtil;
import com.pridelix.schoolbus.utils.ThreadPoolManager;
import com.pridelix.schoolbus.utils.TimeUitls;
import com.pridelix.schoolbus.version.VersionManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements IRegisterIOTCListener, View.OnClickListener {

    /**
     * Fragment last shown or created by switchFragment; onRequestPermissionsResult forwards
     * permission results to it.
     */
    private static final String TAG = "MainActivity";
    private Fragment toFragment;
    /**
     * Tag of the fragment now on screen, which switchFragment uses as its "from"; it is static, so
     * initFragment resets it to the map tag on every create.
     */
    private static String mPagerNow = "mapfragment";
    private DrawerLayout mDrawerLayout;
    public String mServer;
    private ListView mStudentListView;

    private boolean mPush; //推送开关
    private ImageView mImageBus, mImageCard, mImageSetting;
    private TextView mTvBus, mTvCard, mTvSetting;

    /**
     * mStudentEntity keeps every binding as loaded; mStudentEntityOfCopy is the working copy whose
     * bind lists refreshMapCarFromCarStatus trims and restores before changeBusGps reads it.
     */
    public StudentEntity mStudentEntity, mStudentEntityOfCopy;
    private QueryStudentInfo mQueryStudentInfo;
    /**
     * Maps a student's card id to whether that student is checked in the drawer; the
     * QueryStudentInfo constructor replaces it, and the adapter's check callback fills it.
     */
    private Map<String, Boolean> mCheckMap;
    /**
     * the long handle of the device login.it is the main operation of the device
     */
    private long mHandle;

    private MsgReceiver msgReceiver;

    private View main_progress;

    /**
     * Subscription for the logout work started by exit, disposed in onDestroy if it is still
     * running.
     */
    private Disposable disposable;

    private String phone;

    /**
     * Registers for SDK callbacks each time the screen becomes visible; onPause removes the
     * registration when a session handle exists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //开始onResume时就去注册监听
        MyCeibaAPIs.getInstance().registerIOListener(this);
    }

    /**
     * Alarm receiving starts 1.5 s after creation, and only when the intent carried a non-zero
     * handle; the SDK call runs through ThreadPoolManager.executeSingle, not on the main thread.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        setContentView(R.layout.activity_main);

        initView();
        initBroadCast();
        initFragment();

        new Handler().postDelayed(() -> {
            Log.e("lake", "onCreate: mHandle=" + mHandle);
            if (mHandle != 0){
                ThreadPoolManager.executeSingle(() -> MyCeibaAPIs.getInstance().StartRecvAlarm(mHandle, 8, 1));
            }
        }, 1500);

    }


    /**
     * Reads the session data from the intent (server, push flag, SDK handle, phone) before it
     * starts QueryStudentInfo, which needs the server.
     */
    private void initView() {
        mStudentListView = findViewById(R.id.main_draw_listview);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        Intent intent = getIntent();
        mServer = intent.getStringExtra("loginserver");
        mPush = intent.getBooleanExtra("set_push_sates", false);
        mHandle = intent.getLongExtra("handle", 0);
        phone = intent.getStringExtra("list_phone");

        LinearLayout btn_bus = findViewById(R.id.btn_bus);
        LinearLayout btn_card = findViewById(R.id.btn_card);
        LinearLayout btn_setting = findViewById(R.id.btn_setting);
        mImageBus = findViewById(R.id.bus_imageview);
        mImageCard = findViewById(R.id.card_imageview);
        mImageSetting = findViewById(R.id.setting_imageview);
        mTvBus = findViewById(R.id.bus_text);
        mTvCard = findViewById(R.id.card_text);
        mTvSetting = findViewById(R.id.setting_text);

        main_progress = findViewById(R.id.main_progress);

        btn_bus.setOnClickListener(this);
        btn_card.setOnClickListener(this);
        btn_setting.setOnClickListener(this);

        //获取学生信息
        mQueryStudentInfo = new QueryStudentInfo(mServer);
        mQueryStudentInfo.execute();

    }


    /**
     * Every button is reset to its normal look first, then the tapped one is highlighted; the
     * student drawer can be opened only on the bus tab and is locked closed on the others.
     */
    @Override
    public void onClick(View v) {
        clearBtnStates();
        switch (v.getId()) {
            case R.id.btn_bus:
                mImageBus.setImageResource(R.mipmap.bus_select);
                mTvBus.setTextColor(getResources().getColor(R.color.login_button_normal));
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                switchFragment(mPagerNow, "mapfragment");
                break;
            case R.id.btn_card:
                mImageCard.setImageResource(R.mipmap.mine_select);
                mTvCard.setTextColor(getResources().getColor(R.color.login_button_normal));
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                switchFragment(mPagerNow, "cardviewpagerfragment");
                break;
            case R.id.btn_setting:
                mImageSetting.setImageResource(R.mipmap.setting_select);
                mTvSetting.setTextColor(getResources().getColor(R.color.login_button_normal));
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                switchFragment(mPagerNow, "settingfragment");
                break;
            default:
                break;
        }
    }


    private void clearBtnStates() {
        mImageBus.setImageResource(R.mipmap.bus_normal);
        mImageCard.setImageResource(R.mipmap.mine_normal);
        mImageSetting.setImageResource(R.mipmap.setting_normal);

        mTvBus.setTextColor(getResources().getColor(R.color.colorAccent));
        mTvCard.setTextColor(getResources().getColor(R.color.colorAccent));
        mTvSetting.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Listens for the app's own notification broadcast, which MsgReceiver turns into a tab switch;
     * onDestroy unregisters it.
     */
    private void initBroadCast() {
        msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pridelix.schoolbus.reciver");
        registerReceiver(msgReceiver, intentFilter);
    }

    private void initFragment() {
        mPagerNow = "mapfragment";
        switchFragment("", mPagerNow);
    }

    /**
     * Turns the selected bindings into a list of terminal ids; with none selected, "-1" is
     * subscribed instead, as the existing comment says. For example, bindings T1 and T2 give the
     * ids [T1, T2]. After a 1 s delay, and only with a live handle, the online-status feed is
     * started and the GPS subscription is replaced with these ids, off the main thread.
     */
    private void initGps(List<StudentEntity.DataBean.BindBean> buses) {
        //没有选中的车辆时以"-1"订阅
        final List<Object> terids = new ArrayList<>();
        if (buses.size() <= 0) {
            terids.add("-1");
        } else {
            for (int i = 0; i < buses.size(); i++) {
                terids.add(buses.get(i).getTerid());
                Log.e("lake", "initGps: 订阅gps:" + buses.get(i).getTerid());
            }
        }

        new Handler().postDelayed(() -> {
            if (0 != mHandle) {
                ThreadPoolManager.executeSingle(() -> {
                    MyCeibaAPIs.getInstance().StartRecvDevOnline(mHandle);
                    MyCeibaAPIs.getInstance().DynamicGpsSub(mHandle, terids.toArray());
                });
            }
        }, 1000);
    }


    /**
     * Fragments are found by their tag strings; the outgoing one is hidden, not removed, so each
     * tab keeps its state. A fragment is built only on the first visit to its tag, and the card
     * fragment gets whatever mStudentEntity holds at that moment. Asking for the current tag again
     * does nothing.
     */
    private void switchFragment(String from, String to) {
        if (from.equals(to)) {
            return;
        }

        mPagerNow = to;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        Fragment fromFragment = fm.findFragmentByTag(from);
        toFragment = fm.findFragmentByTag(to);
        if (fromFragment != null) {
            fragmentTransaction.hide(fromFragment);
        }
        if (toFragment != null) {
            fragmentTransaction.show(toFragment).commit();
        } else {
            switch (to) {
                case "mapfragment":
                    if (Contant.ISMAPISBAIDU) {
                        toFragment = MapFragment.newInstance();
                    } else {
                        toFragment = MapFragment.newInstance();
                    }
                    break;
                case "cardviewpagerfragment":
                    toFragment = CardBaseFragment.newInstance(mStudentEntity);
                    break;
                case "settingfragment":
                    toFragment = SettingFragment.newInstance(mPush);
                default:
                    break;
            }
            fragmentTransaction.add(R.id.content, toFragment, to).commit();
        }
    }

    private long firstTime = 0;

    /**
     * A first back press shows a toast and is consumed; a second press within 2000 ms ends the
     * whole process through System.exit rather than finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this, getString(R.string.main_one_key_out_content), Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Fetches the student bindings on a background thread; its constructor also resets mCheckMap,
     * so each query starts with no recorded checks.
     */
    private class QueryStudentInfo extends AsyncTask<Void, Void, StudentEntity> {

        private final String server;

        QueryStudentInfo(String server) {
            this.server = server;
            mCheckMap = new HashMap<>();
        }

        @Override
        protected StudentEntity doInBackground(Void... params) {
            return HttpUtils.getInstance().getChildBind(server);
        }

        /**
         * Works only when at least one student came back. The clone becomes the working copy, and
         * if cloning throws, that copy stays an empty StudentEntity. The saved checked ids are
         * reused only when the saved phone matches the logged-in phone, so another account does
         * not get them. The last face records are fetched after the adapter is in place.
         */
        @Override
        protected void onPostExecute(StudentEntity studentEntity) {
            super.onPostExecute(studentEntity);

            if (studentEntity != null && studentEntity.getData().size() > 0) {

                mStudentEntityOfCopy = new StudentEntity();
                mStudentEntity = new StudentEntity();
                try {
                    mStudentEntityOfCopy = studentEntity.clone();
                    mStudentEntity = studentEntity;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SharedPreferences sharedPreferences = getSharedPreferences("preference_list_student", MODE_PRIVATE);
                Set<String> stringSet = sharedPreferences.getStringSet("list_checked", null);
                String phoneHead = sharedPreferences.getString("list_phone", "");

                if (phone.equals(phoneHead)) {
                    studentListAdapter = new StudentListAdapter(MainActivity.this, studentEntity, stringSet);
                } else {
                    studentListAdapter = new StudentListAdapter(MainActivity.this, studentEntity, null);
                }

                mStudentListView.setAdapter(studentListAdapter);

                // Each check toggle records that student's state and rebuilds the bus subscription
                // from the working copy.
                studentListAdapter.setOnItemCheckChangeListener((itemIsChecked, student) -> {
                    mCheckMap.put(student.getCardid(), itemIsChecked);
                    changeBusGps(mCheckMap, mStudentEntityOfCopy);
                });

                getLastStudentFaceInfoToRefreshMapCarAsyncTask(server);
            }
        }
    }

    /**
     * Drawer adapter, built in onPostExecute; onDestroy reads its checked ids back out to save
     * them.
     */
    StudentListAdapter studentListAdapter;

    /**
     * 切换班车视图
     *
     * @param checkMap 打上勾的学生
     */
    private void changeBusGps(Map<String, Boolean> checkMap, StudentEntity studentEntity) {
        if (checkMap == null || checkMap.size() <= 0) {
            return;
        }
        List<StudentEntity.DataBean.BindBean> mCurrCarId = new ArrayList<>();
        for (StudentEntity.DataBean dataBean : studentEntity.getData()) {

            if (checkMap.containsKey(dataBean.getCardid())) {
                if (checkMap.get(dataBean.getCardid())) {
                    List<StudentEntity.DataBean.BindBean> bindBeanList = dataBean.getBind();
                    if (bindBeanList != null && bindBeanList.size() > 0) {
                        for (int j = 0; j < bindBeanList.size(); j++) {
                            if (bindBeanList.get(j).getTerid() != null) {
                                mCurrCarId.add(bindBeanList.get(j));
                            }
                        }
                    }
                }
            }
        }

        //重订阅，更新CurrCarId
        initGps(mCurrCarId);
        //切换视图
        if (Contant.ISMAPISBAIDU) {

            if (getSupportFragmentManager().findFragmentByTag("mapfragment") != null) {

                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapfragment");
                mapFragment.changeMapMark(mCurrCarId);

            }
        } else {

            if (getSupportFragmentManager().findFragmentByTag("mapfragment") != null) {

                MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapfragment");
                mapFragment.changeMapMark(mCurrCarId);

            }
        }
    }

    /**
     * Called from outside this class to show or hide the left student drawer.
     */
    public void openDrawLayout(boolean open) {
        if (open) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawers();
        }
    }


    /**
     * Cancels the pending student query, shows the progress view, then unregisters the listener
     * and logs out on an io thread. It zeroes mHandle so onPause and the delayed SDK tasks skip
     * the closed session. Back on the main thread it opens the login screen with auto-login off
     * and finishes.
     */
    public void exit() {
        if (mQueryStudentInfo != null) {
            mQueryStudentInfo.cancel(true);
            mQueryStudentInfo = null;
        }
        showProgress(true);
        disposable = Observable.fromCallable(() -> {
            if (mHandle != 0) {
                MyCeibaAPIs.getInstance().unregisterIOListener(MainActivity.this);
                MyCeibaAPIs.getInstance().LogoutServer(mHandle);
                mHandle = 0;
            }
            uploadLogoutLog();
            return 0;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        integer -> {
                            showProgress(false);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra("isauto", false);
                            startActivity(intent);
                            finish();
                        }
                );


    }

    private void showProgress(boolean show) {
        main_progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Sends the logout record with the device's local IP only when the version settings enable
     * operation logs; exit calls it on its background thread.
     */
    private void uploadLogoutLog() {
        if (!VersionManager.getSetting().writeOperateLog()) {
            return;
        }
        HttpUtils.getInstance().uploadLoginLog(NetWorkUtils.getLocalIpAddress(getApplicationContext()), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandle != 0) {
            MyCeibaAPIs.getInstance().unregisterIOListener(this);
        }
    }

    /**
     * The checked ids and the phone are saved only when student data was loaded, which is also
     * when studentListAdapter exists. The next QueryStudentInfo reads them back for the same
     * phone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStudentEntity != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("preference_list_student", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("list_phone", phone);
            edit.putStringSet("list_checked", studentListAdapter.getCheckedId());
            edit.apply();
        }
        showProgress(false);
        unregisterReceiver(msgReceiver);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }


    /**
     * Decodes the first length bytes of the payload as UTF-8. Command 7 goes to the map's GPS
     * parser and command 11 to its device parser. Command 5 goes to the card fragment nested in
     * the card tab, and then its alarms also update the map. Parsing happens on the thread that
     * delivers the callback; only the view refreshes are posted to the UI thread. A message whose
     * target fragment was never created is dropped.
     */
    @Override
    public void receviceSessionInfo(int command, byte[] result, int length) {

        String message = new String(result, 0, length, StandardCharsets.UTF_8);

        Log.e(TAG, "cmd =" + command + ",key = " + message);

        if (command == 7) {
            Log.v("lake map", "[CLTDA_MSG_GPS_MSG]command =" + message);
            //更新地图
            if (getSupportFragmentManager().findFragmentByTag("mapfragment") != null) {
                if (Contant.ISMAPISBAIDU) {
                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapfragment");
                    mapFragment.parseGpsInfo(message);
                    runOnUiThread(mapFragment::refreshMapMarker);
                } else {
                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapfragment");
                    mapFragment.parseGpsInfo(message);
                    runOnUiThread(mapFragment::refreshMapMarker);
                }
            }

        }else if (command == 11){

            Log.e("lake", "receviceSessionInfo: 上下线消息来了！");
            if (getSupportFragmentManager().findFragmentByTag("mapfragment") != null) {
                if (Contant.ISMAPISBAIDU) {
                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapfragment");
                    mapFragment.parseDevInfo(message);
                    runOnUiThread(mapFragment::refreshMapMarker);
                } else {
                    MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag("mapfragment");
                    mapFragment.parseDevInfo(message);
                    runOnUiThread(mapFragment::refreshMapMarker);
                }
            }
        }else if (command == 5) {
            Log.e("lake", "receviceSessionInfo: 报警数据来了！");
           //在这里处理 更新卡片信息、 更新地图视图
            if (getSupportFragmentManager().findFragmentByTag("cardviewpagerfragment") != null) {
                if (getSupportFragmentManager().findFragmentByTag("cardviewpagerfragment").getFragmentManager().findFragmentByTag("cardfragment") != null) {

                    CardFragment cardFragment = (CardFragment) getSupportFragmentManager().findFragmentByTag("cardviewpagerfragment")
                            .getFragmentManager().findFragmentByTag("cardfragment");
                    Log.e("lake", "receviceSessionInfo: 解析报警数据");
                    List<CardAlarmInfoEntity> cardAlarmInfoEntityList = cardFragment.parseAlarmInfo(message);
                    if (cardAlarmInfoEntityList != null && cardAlarmInfoEntityList.size() > 0) {
                        runOnUiThread(() -> {
                            cardFragment.refreshCardInfo();
                            refreshMapCarOnline(cardAlarmInfoEntityList);
                        });
                    }

                }
            }
        }
    }

    /**
     * Records dated before today are skipped, but if the date check throws, the record is still
     * applied. Records are applied in list order, so for the same student a later record's state
     * wins. Alarm records match by terminal id (isCardBase false).
     */
    private void refreshMapCarOnline(List<CardAlarmInfoEntity> listdata) {
        for (int i = 0; i < listdata.size(); i++) {

            CardAlarmInfoEntity itemData = listdata.get(i);

            String carlicense = itemData.getDevID();
            String cardid = itemData.getDataBean().getCardid();
            int state = itemData.getDataBean().getStudentStatus();

            try {
                if (!TimeUitls.IsToday(TimeUitls.getDateToString(itemData.getTime()))) {
                    continue;
                }
            } catch (Exception e) {
            }
            refreshMapCarFromCarStatus(state, cardid, carlicense, false);
        }
    }

    /**
     * State 0 gives the student back every binding from mStudentEntity, using a new list, so that
     * later removeAll calls on the copy leave that list alone. State 1 removes from the copy every
     * binding with a non-empty id that differs from carlicense. For example, terminals T1, T2 and
     * T3 with carlicense T2 leave only T2, and a binding with an empty id is kept. Other states
     * change nothing and do not resubscribe.
     */
    private void refreshMapCarFromCarStatus(int state, String cardid, String carlicense, boolean isCardBase) {

        if (state == 0) {
            //恢复该学生绑定的全部车辆
            List<StudentEntity.DataBean.BindBean> mCurrSub = new ArrayList<>();
            for (int i = 0; i < mStudentEntity.getData().size(); i++) {
                StudentEntity.DataBean dataBean = mStudentEntity.getData().get(i);
                if (!TextUtils.isEmpty(dataBean.getCardid()) && dataBean.getCardid().equals(cardid)) {
                    mCurrSub = dataBean.getBind();
                }
            }
            for (int i = 0; i < mStudentEntityOfCopy.getData().size(); i++) {
                StudentEntity.DataBean dataBean = mStudentEntityOfCopy.getData().get(i);
                if (!TextUtils.isEmpty(dataBean.getCardid()) && dataBean.getCardid().equals(cardid)) {
                    dataBean.setBind(mCurrSub == null ? null : new ArrayList<>(mCurrSub));
                }
            }

            changeBusGps(mCheckMap, mStudentEntityOfCopy);
        } else if (state == 1) {
            for (int i = 0; i < mStudentEntityOfCopy.getData().size(); i++) {
                StudentEntity.DataBean dataBean = mStudentEntityOfCopy.getData().get(i);
                if (!TextUtils.isEmpty(dataBean.getCardid()) && dataBean.getCardid().equals(cardid)) {
                    List<StudentEntity.DataBean.BindBean> mCurrCarId = new ArrayList<>();
                    for (int j = 0; j < dataBean.getBind().size(); j++) {
                        // isCardBase picks which field is matched against carlicense: the terminal
                        // id for alarm data, the car licence for face and card records.
                        if (!isCardBase) {
                            if (!TextUtils.isEmpty(dataBean.getBind().get(j).getTerid()) && !dataBean.getBind().get(j).getTerid().equals(carlicense)) {
                                mCurrCarId.add(dataBean.getBind().get(j));
                            }
                        } else {
                            if (!TextUtils.isEmpty(dataBean.getBind().get(j).getCarlicense()) && !dataBean.getBind().get(j).getCarlicense().equals(carlicense)) {
                                mCurrCarId.add(dataBean.getBind().get(j));
                            }
                        }
                    }
                    dataBean.getBind().removeAll(mCurrCarId);

                }
            }
            changeBusGps(mCheckMap, mStudentEntityOfCopy);
        }
    }


    /**
     * Checks this activity's own class name against the top activity of the front task.
     */
    public static boolean isForeground(Activity context) {
        return isForeground(context, context.getClass().getName());
    }

    /**
     * 判断某个界面是否在前台
     *
     * @param className 某个界面名称
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the last card records on an io thread and applies them on the main thread, matching
     * by car licence; errors are only printed.
     */
    private void getLastStudentCardInfoToRefreshMapCarAsyncTask(String server) {
        Observable.fromCallable(() -> HttpUtils.getInstance().getLastStudentCardInfo(server))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cardInfo -> {
                    refreshGpsSubscribe(server, cardInfo, false);
                }, Throwable::printStackTrace);
    }

    /**
     * Tries the last face records first; if that request fails, it falls back to the card records.
     */
    private void getLastStudentFaceInfoToRefreshMapCarAsyncTask(String server) {
        Observable.fromCallable(() -> HttpUtils.getInstance().getLastStudentFaceInfo(server))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(studentCardInfo -> {
                    refreshGpsSubscribe(server, studentCardInfo, true);
                }, throwable -> getLastStudentCardInfoToRefreshMapCarAsyncTask(server));
    }

    /**
     * Applies each of today's records through refreshMapCarFromCarStatus, matching by car licence.
     * The date filter here lets a record through when the check throws.
     */
    private void refreshGpsSubscribe(String server, StudentCardInfo info, boolean isFaceInfo) {

        // With no usable face records and isFaceInfo set, the last card records are fetched and fed
        // back here with isFaceInfo false, so the fallback runs at most once.
        if (info != null && info.getData() != null && !info.getData().isEmpty()) {
            for (int i = 0; i < info.getData().size(); i++) {

                StudentCardInfo.DataBean itemData = info.getData().get(i);

                String carlicense = info.getData().get(i).getCarlicense();
                String cardid = info.getData().get(i).getCardid();
                int state = info.getData().get(i).getState();

                try {
                    if (!TimeUitls.IsToday(itemData.getTime())) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                refreshMapCarFromCarStatus(state, cardid, carlicense, true);

            }
        } else {
            if (isFaceInfo) {
                getLastStudentCardInfoToRefreshMapCarAsyncTask(server);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (toFragment != null) {
            toFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Handles the app's notification broadcast. msg_type defaults to 1, which selects the bus tab;
     * 0 selects the card tab and, when a card id is present, that student's card page. If the
     * activity is not in front, it is brought forward first. The tab switch waits 2 s, which
     * leaves time for that and for the asynchronous fragment commit from onClick before the card
     * fragment is looked up by tag.
     */
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("lake", "MsgReceiver onReceive: "+ intent.getIntExtra("msg_type", 1));
            final int msgType = intent.getIntExtra("msg_type", 1);
            final String cardid = intent.getStringExtra("msg_cardid");
            Log.e("lake", "onReceive: cardid=" + cardid);
            if (!isForeground(MainActivity.this)) {
                Intent msgIntent = new Intent(getApplicationContext(), MainActivity.class);
                msgIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(msgIntent);
            }
            new Handler().postDelayed(() -> {
                if (msgType == 0) {
                    onClick(findViewById(R.id.btn_card));
                    if (getSupportFragmentManager().findFragmentByTag("cardviewpagerfragment") != null && !TextUtils.isEmpty(cardid)) {
                        ((CardBaseFragment) getSupportFragmentManager().findFragmentByTag("cardviewpagerfragment")).setCardViewPagerIndex(cardid);
                    }
                } else if (msgType == 1) {
                    onClick(findViewById(R.id.btn_bus));
                }
            }, 2000);
        }
    }

}
