/*
 * Shows one swipeable card page per student card of a StudentEntity and keeps each page's ride
 * record current. The outer fragment builds CardChildFragment pages from the entity and indexes
 * them by card id. After 1.5 seconds it fetches the latest face records from the server, falling
 * back to card records, then repeats every 60 seconds until the view is destroyed. Alarm JSON
 * passed to parseAlarmInfo is stored per card id and pushed into the pages by refreshCardInfo.
 * Each page merges updates into its own record, loads images through a memory, disk and network
 * cache, and reports its scroll offset so the outer fragment can move the page guide indicator.
 */
package com.pridelix.schoolbus.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pridelix.schoolbus.FullMapCardPositionActivity;
import com.pridelix.schoolbus.FullPictureActivity;
import com.pridelix.schoolbus.MainActivity;
import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.adapter.GalleryAdapter;
import com.pridelix.schoolbus.common.Contant;
import com.pridelix.schoolbus.entity.CardAlarmInfoEntity;
import com.pridelix.schoolbus.entity.RMGPSPoint;
import com.pridelix.schoolbus.entity.StudentCardInfo;
import com.pridelix.schoolbus.entity.StudentEntity;
import com.pridelix.schoolbus.realtime.biz.LoginViewModel;
import com.pridelix.schoolbus.realtime.view.RealTimeVideoActivity;
import com.pridelix.schoolbus.utils.BGPSTrans;
import com.pridelix.schoolbus.utils.DiskLruCacheUtils;
import com.pridelix.schoolbus.utils.HttpUtils;
import com.pridelix.schoolbus.utils.LogManager;
import com.pridelix.schoolbus.utils.ScreenUtil;
import com.pridelix.schoolbus.version.VersionManager;
import com.pridelix.schoolbus.view.CustomImageView;
import com.pridelix.schoolbus.view.GuidePointView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardFragment extends Fragment {

    /**
     * Latest swipe-alarm record per card id, filled by parseAlarmInfo and read by refreshCardInfo;
     * a newer alarm for the same card replaces the older one, and entries are only ever added.
     */
    private final Map<String, CardAlarmInfoEntity> mCardAlarmMap = new HashMap<>();
    /**
     * Subscription of the 60 second poll, kept so that a restart or onDestroyView can dispose the
     * previous one.
     */
    private Disposable mAutoRefreshLastCarInfoDisposable;
    /**
     * Holds the delayed first refresh and poll start posted from onCreateView and refreshCardInfo;
     * onDestroyView removes whatever is still pending.
     */
    private final Handler handler = new Handler();
    private StudentEntity mStudentEntity = null;
    /**
     * Pages in pager order; this is also the adapter's backing list, so its order defines the page
     * positions.
     */
    private List<CardChildFragment> childFragments;
    private ViewPager mViewPager;
    /**
     * Index of the selected page, set in onPageSelected; scroll reports from other pages are
     * stored but not applied while this differs.
     */
    private int mCurrentPosition;
    private View guidePointLayout;
    /**
     * Guide indicator top margin per page index: it starts at the card_info_point_margin_top
     * offset and becomes that offset minus the page's scroll, so switching pages restores that
     * page's own value.
     */
    private final Map<Integer, Integer> currentScrollHeight = new HashMap<>();


    /**
     * Puts the entity into the arguments bundle as a Serializable so onCreate can read it back,
     * also after the framework recreates the fragment.
     */
    public static CardFragment newInstance(StudentEntity studentEntity) {
        CardFragment fragment = new CardFragment();
        Bundle args = new Bundle();
        args.putSerializable("studentEntity", studentEntity);//传递集合数据
        fragment.setArguments(args);
        return fragment;
    }

    private MainActivity mainActivity;

    /**
     * Card id to page, in insertion order, which is the pager order; used to route server and
     * alarm updates and to find a page's index.
     */
    private Map<String, Fragment> fragmentMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjusts the display density before any view is inflated, so the layout dimensions read
        // later use the adjusted metrics.
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(getActivity(), getActivity().getApplication());
        if (getArguments() != null) {
            mStudentEntity = (StudentEntity) getArguments().getSerializable("studentEntity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_card, container, false);
        mViewPager = mRootView.findViewById(R.id.viewpager);
        guidePointLayout = mRootView.findViewById(R.id.layout_guidepoint);
        childFragments = new ArrayList<>();
        // keeps insertion order so key positions match the pager pages
        fragmentMap = new LinkedHashMap<>();
        int margin = getResources().getDimensionPixelOffset(R.dimen.card_info_point_margin_top);
        // Without any cards the pager gets no adapter, only the no-card text is shown, and no
        // refresh is scheduled.
        if (mStudentEntity != null && mStudentEntity.getData() != null && !mStudentEntity.getData().isEmpty()) {
            for (int i = 0; i < mStudentEntity.getData().size(); i++) {
                // Each page starts from a placeholder record: code, card id, name, head picture
                // and bindings come from the entity; the other texts are empty, there are no
                // pictures, and state -1 shows as "-" until server data arrives.
                StudentCardInfo.DataBean studentCardInfo = new StudentCardInfo.DataBean();
                studentCardInfo.setCardid(mStudentEntity.getData().get(i).getCardid());
                studentCardInfo.setCarlicense("");
                studentCardInfo.setCode(mStudentEntity.getData().get(i).getCode());
                studentCardInfo.setLat("");
                studentCardInfo.setLng("");
                studentCardInfo.setName(mStudentEntity.getData().get(i).getName());
                studentCardInfo.setPic(new ArrayList<>());
                studentCardInfo.setHead_pic(mStudentEntity.getData().get(i).getImage());
                studentCardInfo.setState(-1);
                studentCardInfo.setStaticmap("");
                studentCardInfo.setTime("");
                studentCardInfo.setBindBeanList(mStudentEntity.getData().get(i).getBind());
                final CardChildFragment cardChildFragment = CardChildFragment.newInstance(studentCardInfo);
                // Every page starts with the unscrolled margin.
                currentScrollHeight.put(i, margin);


                int finalI = i;
                // Example: with a margin of 40 px, a scroll of 25 gives 15 and a scroll of 60
                // gives -20, moving the indicator up with the content; the value is stored for the
                // page but applied only when that page is current.
                cardChildFragment.setOnScrollListener(scrollY -> {
                    int ht = margin - scrollY;
                    currentScrollHeight.put(finalI, ht);

                    if (mCurrentPosition != finalI) {
                        return;
                    }
                    setGuidePointMarginTop(ht);
                });

                childFragments.add(cardChildFragment);
                // If two entries share a card id, the later page replaces the earlier one here, so
                // id-based updates and lookups reach only the later page.
                fragmentMap.put(mStudentEntity.getData().get(i).getCardid(), cardChildFragment);
            }
            GuidePointView guidePointView = mRootView.findViewById(R.id.viewpager_guidepoint);
            // One guide point per card.
            guidePointView.setPointSize(mStudentEntity.getData().size());
            CardFragmentViewPagerAdapter cardFragmentViewPagerAdapter = new CardFragmentViewPagerAdapter(getChildFragmentManager(), childFragments);
            mViewPager.setAdapter(cardFragmentViewPagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Highlights the page at the left edge while swiping, so the focused point
                    // follows the drag and not only the final selection.
                    guidePointView.setFocusPoint(position);
                }

                @Override
                public void onPageSelected(int position) {
                    mCurrentPosition = position;
                    // Restores the margin stored for the newly selected page, so the indicator
                    // matches that page's own scroll.
                    setGuidePointMarginTop(currentScrollHeight.get(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Keeps every page alive, so pages keep their views between swipes and updates routed
            // to them can render.
            mViewPager.setOffscreenPageLimit(childFragments.size());
            // Both calls wait 1.5 seconds; refreshLastCardInfo also needs the MainActivity
            // reference set in onAttach and returns early without it.
            handler.postDelayed(this::refreshLastCardInfo, 1500);
            handler.postDelayed(this::autoRefreshLastCarInfo, 1500);
        } else {
            mRootView.findViewById(R.id.no_card_tv).setVisibility(View.VISIBLE);
        }
        return mRootView;
    }

    /**
     * Requires guidePointLayout to sit in a ConstraintLayout, because the layout params are cast;
     * only the top margin carries a value, and left, right and bottom become zero.
     */
    private void setGuidePointMarginTop(int ht) {
        ViewGroup.LayoutParams layoutParams = guidePointLayout.getLayoutParams();
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutParams;
        params.setMargins(0, ht, 0, 0);
        guidePointLayout.setLayoutParams(params);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a MainActivity host supplies the server address; with any other host mainActivity
        // stays null and the server refreshes are skipped.
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }

    /**
     * Selects the page whose card id matches, counting positions through fragmentMap's insertion
     * order, which equals the pager order. Example: keys A, B, C with cardId B stop at index 1. An
     * id not in the map leaves the index equal to the page count.
     */
    public void setViewPagerIndex(String cardId) {
        LogManager.e("lake", "setViewPagerIndex: cardid" + cardId);
        // Returns when onCreateView has not built the pages yet or when the entity had no cards.
        if (childFragments == null || childFragments.isEmpty()) {
            return;
        }
        int currentIndex = 0;
        List<String> cardIds = new ArrayList<>();
        for (Map.Entry<String, Fragment> entry : fragmentMap.entrySet()) {
            cardIds.add(entry.getKey());
        }
        for (int i = 0; i < cardIds.size(); i++) {
            if (cardIds.get(i).equals(cardId)) {
                break;
            }
            currentIndex++;
        }
        mViewPager.setCurrentItem(currentIndex);

    }

    /**
     * Starts one fetch of the latest face records; results arrive on the main thread through
     * updateStudentCardInfo. It is called by the delayed post, by each poll tick and from outside.
     */
    public void refreshLastCardInfo() {
        if (mStudentEntity == null) {
            return;
        }
        if (mainActivity == null) {
            return;
        }

        getLastStudentFaceInfoAsyncTask(mainActivity.mServer);
    }

    /**
     * Disposing an earlier poll first keeps a single 60 second poll, even when this is scheduled
     * again from refreshCardInfo.
     */
    private void autoRefreshLastCarInfo() {
        if (mAutoRefreshLastCarInfoDisposable != null && !mAutoRefreshLastCarInfoDisposable.isDisposed()) {
            mAutoRefreshLastCarInfoDisposable.dispose();
        }
        // The interval first fires 60 seconds after subscription and then every 60 seconds.
        // Observable.interval runs on RxJava's computation scheduler by default, so the tick only
        // starts the request; the fetch itself moves to the io and main schedulers.
        mAutoRefreshLastCarInfoDisposable = Observable
                .interval(60000, TimeUnit.MILLISECONDS)
                .subscribe(aLong -> refreshLastCardInfo());
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the polling with the view, and the delayed starts that have not run yet; without
        // this the interval would keep calling refreshLastCardInfo after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (mAutoRefreshLastCarInfoDisposable != null && !mAutoRefreshLastCarInfoDisposable.isDisposed()) {
            mAutoRefreshLastCarInfoDisposable.dispose();
        }
    }

    /**
     * Hands each returned record to the page with the same card id and ignores ids without a page.
     * An empty or null result triggers a card-record fetch only when isAutoGetOnBaseCard is true,
     * which is the face path; the card path passes false, so an empty card result ends the chain
     * instead of looping.
     */
    private void updateStudentCardInfo(String mServer, StudentCardInfo studentCardInfo, boolean isAutoGetOnBaseCard) {
        if (studentCardInfo != null && studentCardInfo.getData() != null && !studentCardInfo.getData().isEmpty()) {
            for (int i = 0; i < studentCardInfo.getData().size(); i++) {
                if (fragmentMap.containsKey(studentCardInfo.getData().get(i).getCardid())) {
                    ((CardChildFragment) fragmentMap.get(studentCardInfo.getData().get(i).getCardid())).refreshCardInfo(studentCardInfo.getData().get(i));
                }
            }
        } else {
            if (isAutoGetOnBaseCard) {
                getLastStudentCardInfoAsyncTask(mServer);
            }
        }
    }

    /**
     * Runs the blocking card-record request on the io scheduler and delivers the result on the
     * main thread, where page views may be touched; errors are only printed.
     */
    @SuppressLint("CheckResult")
    private void getLastStudentCardInfoAsyncTask(final String mServer) {
        Observable
                .fromCallable(() -> HttpUtils.getInstance().getLastStudentCardInfo(mServer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(studentCardInfo -> updateStudentCardInfo(mServer, studentCardInfo, false), Throwable::printStackTrace);
    }

    /**
     * Face-record request; on failure the error handler falls back to the card-record request, so
     * one refresh runs at most one face and one card request.
     */
    @SuppressLint("CheckResult")
    private void getLastStudentFaceInfoAsyncTask(final String mServer) {
        Observable
                .fromCallable(() -> HttpUtils.getInstance().getLastStudentFaceInfo(mServer))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(studentCardInfo -> updateStudentCardInfo(mServer, studentCardInfo, true), throwable -> getLastStudentCardInfoAsyncTask(mServer));

    }

    /**
     * Applies the stored alarm records to their pages, then schedules a server refresh. It does
     * nothing when no alarm has been parsed yet or the pages are not built.
     */
    public void refreshCardInfo() {
        if (mCardAlarmMap.isEmpty()) {
            return;
        }
        if (fragmentMap == null || fragmentMap.isEmpty()) {
            return;
        }
        Set<String> set = fragmentMap.keySet();
        //通过刷卡报警数据更新卡信息（没有照片）
        for (String key : mCardAlarmMap.keySet()) {
            if (set.contains(key)) {
                LogManager.e("lake", "refresCardInfo: 更新刷卡数据");
                // The alarm bean sets only time, state and position; its other text fields stay
                // unset, and the page keeps its own values for any empty text.
                StudentCardInfo.DataBean studentCardInfo = new StudentCardInfo.DataBean();
                studentCardInfo.setTime(mCardAlarmMap.get(key).getTime());
                studentCardInfo.setState(mCardAlarmMap.get(key).getDataBean().getStudentStatus());
                studentCardInfo.setLat(mCardAlarmMap.get(key).getDataBean().getLat());
                studentCardInfo.setLng(mCardAlarmMap.get(key).getDataBean().getLng());
                ((CardChildFragment) fragmentMap.get(key)).refreshCardInfo(studentCardInfo);
            }
        }
        //通过人脸服务器更新卡信息
        // Restarts the face-server refresh and the 60 second polling after the alarm data has been
        // applied; autoRefreshLastCarInfo disposes any running poll first, so repeated calls leave
        // one poll active.
        handler.postDelayed(this::refreshLastCardInfo, 1500);
        handler.postDelayed(this::autoRefreshLastCarInfo, 1500);
    }

    /**
     * Parses a JSON array of messages and keeps only objects whose "y" is 503 and that carry an
     * "s" object; each kept record is returned and stored in mCardAlarmMap under its "ic" card id.
     * Missing keys leave fields unset. Any parse error prints the trace and returns null, while
     * records stored before the error stay in the map.
     */
    public List<CardAlarmInfoEntity> parseAlarmInfo(String json) {
        try {
            JSONArray jsonArray = new JSONArray(json);
            List<CardAlarmInfoEntity> cardAlarmInfoEntityList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                CardAlarmInfoEntity cardAlarmInfoEntity = new CardAlarmInfoEntity();
                if (jsonArray.getJSONObject(i).has("y") && jsonArray.getJSONObject(i).getInt("y") == 503) {
                    LogManager.e("lake", "receviceSessionInfo: 是刷卡报警数据");
                    if (jsonArray.getJSONObject(i).has("t")) {
                        // "t" holds whole seconds; formatTime turns it into readable text.
                        cardAlarmInfoEntity.setTime(formatTime(jsonArray.getJSONObject(i).getString("t")));
                    }
                    if (jsonArray.getJSONObject(i).has("a")) {
                        cardAlarmInfoEntity.setA(jsonArray.getJSONObject(i).getString("a"));
                    }
                    if (jsonArray.getJSONObject(i).has("d")) {
                        cardAlarmInfoEntity.setDevID(jsonArray.getJSONObject(i).getString("d"));
                    }
                    if (jsonArray.getJSONObject(i).has("s")) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i).getJSONObject("s");
                        CardAlarmInfoEntity.DataBean dataBean = new CardAlarmInfoEntity.DataBean();
                        if (jsonObject.has("ic")) {
                            dataBean.setCardid(jsonObject.getString("ic"));
                        }
                        if (jsonObject.has("j")) {
                            dataBean.setLng(jsonObject.getString("j"));
                        }
                        if (jsonObject.has("w")) {
                            dataBean.setLat(jsonObject.getString("w"));
                        }
                        // When both "ss" and "type" are present, "type" is read second and its
                        // value is the one kept as the student state.
                        if (jsonObject.has("ss")) {
                            dataBean.setStudentStatus(jsonObject.getInt("ss"));
                        }
                        if (jsonObject.has("type")) {
                            dataBean.setStudentStatus(jsonObject.getInt("type"));
                        }
                        if (jsonObject.has("acc")) {
                            dataBean.setBusKeyStatus(jsonObject.getInt("acc"));
                        }
                        cardAlarmInfoEntity.setDataBean(dataBean);
                        // A later record for the same card replaces the earlier one, so
                        // refreshCardInfo sees only the newest alarm per card.
                        mCardAlarmMap.put(dataBean.getCardid(), cardAlarmInfoEntity);
                        cardAlarmInfoEntityList.add(cardAlarmInfoEntity);
                    }
                }
            }
            return cardAlarmInfoEntityList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends three zeros to turn seconds into milliseconds, so "10" becomes 10000, and formats
     * that instant in the device's default time zone. A non-numeric string throws
     * NumberFormatException, which parseAlarmInfo catches.
     */
    public String formatTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long l = Long.valueOf(time + "000");
        return format.format(l);
    }

    /**
     * Serves the prepared page list directly; positions are list indices.
     */
    private static class CardFragmentViewPagerAdapter extends FragmentPagerAdapter {

        private final List<CardChildFragment> mDatas;

        public CardFragmentViewPagerAdapter(FragmentManager fragmentManager, List<CardChildFragment> datas) {
            super(fragmentManager);
            mDatas = datas;
        }

        @NonNull
        @Override
        public Fragment getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called, so it re-instantiates all positions.
            return POSITION_NONE;
        }
    }


    /**
     * One card page: it holds the student's merged record, renders it, opens the map, picture and
     * live video screens, and reports its scroll offset to the listener set by the outer fragment.
     */
    public static class CardChildFragment extends Fragment implements View.OnClickListener {

        private DiskLruCacheUtils diskLruCacheUtils;
        private TextView mTvNumber, mTvName, mTvBusSate, mTvCarLinence,
                mTvTime, mTvPosition, mTvCardID, mTempTextView, mMaskTextView;
        private RecyclerView mImageListView;
        private CustomImageView mCustomImageView;
        private OnScrollListener onScrollListener;
        /**
         * The page's own record: it starts as the placeholder from the arguments and takes
         * non-empty values from each refreshCardInfo call; clicks read from it.
         */
        private StudentCardInfo.DataBean mStudentCardInfo;
        /**
         * Copy of the latest picture list; fillCapturePicUrls reads paths from it, so it must be
         * filled first.
         */
        private List<String> mPicDIR;
        /**
         * Last scroll offset, re-sent after each refresh so the outer fragment's stored margin
         * stays in step.
         */
        private int mScrollY;
        private View mTempView, mMaskView, realTimeVideoLayout;
        private NestedScrollView nestedScrollView;
        /**
         * Set once the views are bound; refreshCardInfo checks it because the outer fragment may
         * call it before this page's view exists.
         */
        private boolean isCreated = false;
        private List<StudentEntity.DataBean.BindBean> bindBeanList;

        /**
         * 1024 * 1024 * 100 = 104,857,600 bytes.
         */
        private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100; // 100M
        private static final String DISK_CACHE_SUBDIR = "temp";

        public static CardChildFragment newInstance(StudentCardInfo.DataBean studentCardInfo) {
            CardChildFragment fragment = new CardChildFragment();
            Bundle args = new Bundle();
            args.putSerializable("studentCardInfo", studentCardInfo);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ScreenUtil.INSTANCE.setCustomDensityByShortEdge(getActivity(), getActivity().getApplication());
            if (getArguments() != null) {
                mStudentCardInfo = (StudentCardInfo.DataBean) getArguments().getSerializable("studentCardInfo");
                // getDeviceIdByName searches this list; the record's getter is called directly, so
                // the arguments must hold a studentCardInfo.
                bindBeanList = mStudentCardInfo.getBindBeanList();
            }
            LogManager.e("lake", "diskLruCacheUtils is create");
            // Opened in onCreate, flushed in onPause and closed in onDestroy, following the
            // fragment's lifecycle; loadBitmap relies on it being open.
            diskLruCacheUtils = DiskLruCacheUtils.getInstance();
            diskLruCacheUtils.open(getActivity(), DISK_CACHE_SUBDIR, DISK_CACHE_SIZE);
        }

        @Override
        public void onPause() {
            super.onPause();
            diskLruCacheUtils.flush();
        }


        @SuppressLint("UseRequireInsteadOfGet")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mRootView = inflater.inflate(R.layout.fragment_child_card, container, false);
            mCustomImageView = mRootView.findViewById(R.id.card_img_head);
            LinearLayout mLinePosition = mRootView.findViewById(R.id.card_map_position);
            mImageListView = mRootView.findViewById(R.id.card_student_imageview);
            mLinePosition.setOnClickListener(this);
            mTvNumber = mRootView.findViewById(R.id.card_tv_number);
            mTvName = mRootView.findViewById(R.id.card_tv_name);
            mTvCardID = mRootView.findViewById(R.id.card_tv_cardid);
            mTvBusSate = mRootView.findViewById(R.id.card_tv_status);
            mTvCarLinence = mRootView.findViewById(R.id.card_tv_licence);
            mTvTime = mRootView.findViewById(R.id.card_tv_time);
            mTvPosition = mRootView.findViewById(R.id.card_tv_map_position);
            isCreated = true;

            mTempTextView = mRootView.findViewById(R.id.card_tv_body_temp);
            mMaskTextView = mRootView.findViewById(R.id.card_tv_wear_mask);
            mTempView = mRootView.findViewById(R.id.lay_card_student_temperature);
            mMaskView = mRootView.findViewById(R.id.lay_card_student_wear_mask);
            realTimeVideoLayout = mRootView.findViewById(R.id.lay_card_student_realtime_video);
            realTimeVideoLayout.setOnClickListener(this);
            nestedScrollView = mRootView.findViewById(R.id.scrollView);
            // Scroll offsets are forwarded only once a listener is set; until then mScrollY is not
            // updated either.
            nestedScrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (onScrollListener == null) {
                    return;
                }
                mScrollY = scrollY;
                onScrollListener.scrollY(scrollY);
            });
            // Shows the initial record once the views exist; calls made before this point returned
            // without effect.
            if (mStudentCardInfo != null) {
                refreshCardInfo(mStudentCardInfo);
            }

            // The observers are registered with this fragment as owner, so they are removed when
            // it is destroyed.
            initLoginViewModel();

            return mRootView;
        }

        public void setOnScrollListener(OnScrollListener onScrollListener) {
            this.onScrollListener = onScrollListener;
        }

        @Override
        public void onClick(View v) {
            // The map opens only for a record whose coordinates are both non-empty and not both
            // "0.000000", the form refreshCardInfo gives a plain "0".
            if (v.getId() == R.id.card_map_position) {
                if (TextUtils.isEmpty(mStudentCardInfo.getLat()) || TextUtils.isEmpty(mStudentCardInfo.getLng())) {
                    LogManager.e("lake", "onClick: 没有刷卡地点");
                    return;
                }
                if (mStudentCardInfo.getLat().equals("0.000000") && mStudentCardInfo.getLng().equals("0.000000")) {
                    return;
                }
                intentToMapPicture(mStudentCardInfo.getLat(), mStudentCardInfo.getLng(), mStudentCardInfo);
            } else if (v.getId() == R.id.lay_card_student_realtime_video) {
                // Starting live video is a chain: logout comes first, the logout observer then
                // logs in to the device bound to this bus, and the login observer opens
                // RealTimeVideoActivity.
                loginViewModel.logout();
            }
        }

        LoginViewModel loginViewModel;

        private void initLoginViewModel() {
            loginViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);
            // Any login result, whatever its value, opens the video screen with the bus license as
            // the device name.
            loginViewModel.getLoginLiveData().observe(this, integer -> {
                        Intent intent = new Intent(getActivity(), RealTimeVideoActivity.class);
                        intent.putExtra("deviceName", mStudentCardInfo.getCarlicense());
                        startActivity(intent);
                    }
            );
            loginViewModel.getLogoutLiveData().observe(this, integer -> {
                // Without a bound device for this license the chain stops after logout.
                String deviceId = getDeviceIdByName(mStudentCardInfo.getCarlicense());
                if (TextUtils.isEmpty(deviceId)) return;
                loginViewModel.loginDevice(deviceId, Contant.transmitIp, Contant.transmitPort);
            });
        }

        /**
         * Returns the terminal id of the first binding whose license equals deviceName, skipping
         * bindings without a license, and an empty string when nothing matches. Example: bindings
         * (L1, T1) and (L2, T2) looked up with L2 give T2.
         */
        private String getDeviceIdByName(String deviceName) {
            if (bindBeanList.isEmpty()) return "";
            for (StudentEntity.DataBean.BindBean bind : bindBeanList) {
                if (TextUtils.isEmpty(bind.getCarlicense())) continue;
                if (bind.getCarlicense().equals(deviceName)) {
                    return bind.getTerid();
                }
            }
            return "";
        }

        /**
         * Opens the full picture viewer at the tapped index with all URLs, using a fade
         * transition.
         */
        private void intentToPager(String[] picDIR, int position) {
            Intent intent = new Intent();
            intent.putExtra("student_pic_path", picDIR);
            intent.putExtra("student_pic_path_index", position);
            intent.setClass(getActivity(), FullPictureActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡出淡入动画效果
        }

        /**
         * Passes the card details and a "lat,lng" string to the map screen. With the ISMAPISBAIDU
         * flag set, the point first goes through BGPSTrans.transBdGps and the converted values are
         * sent; both branches open the same activity. In that branch the coordinates must parse as
         * doubles.
         */
        private void intentToMapPicture(String mapLat, String mapLon, StudentCardInfo.DataBean mStudentCardInfo) {
            Intent intent = new Intent();
            String mapPositin = mapLat + "," + mapLon;
            intent.putExtra("student_position_map_name", mStudentCardInfo.getName());
            intent.putExtra("student_position_map_id", mStudentCardInfo.getCode());
            intent.putExtra("student_position_map_cardid", mStudentCardInfo.getCardid());
            intent.putExtra("student_position_map_plate", mStudentCardInfo.getCarlicense());
            intent.putExtra("student_position_map_status", mStudentCardInfo.getState());
            intent.putExtra("student_position_map_time", mStudentCardInfo.getTime());
            if (Contant.ISMAPISBAIDU) {
                RMGPSPoint rmgpsPoint = BGPSTrans.transBdGps(Double.parseDouble(mapLat), Double.parseDouble(mapLon));
                mapPositin = rmgpsPoint.latitude + "," + rmgpsPoint.longitude;
                intent.setClass(getActivity(), FullMapCardPositionActivity.class);
            } else {
                intent.setClass(getActivity(), FullMapCardPositionActivity.class);
            }
            intent.putExtra("position_map", mapPositin);
            startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//淡出淡入动画效果
        }

        /**
         * Copies the given bean's values onto the page's record (its empty texts leave the
         * record's as they are) and shows them; before the view exists it does nothing.
         */
        public void refreshCardInfo(StudentCardInfo.DataBean studentCardInfo) {
            LogManager.e("lake", "refreshCardInfo: 刷新刷卡数据");
            if (studentCardInfo != null && isCreated) {
                if (!TextUtils.isEmpty(studentCardInfo.getCode())) {
                    mTvNumber.setText(studentCardInfo.getCode());
                    mStudentCardInfo.setCode(studentCardInfo.getCode());
                }
                if (!TextUtils.isEmpty(studentCardInfo.getCardid())) {
                    mTvCardID.setText(studentCardInfo.getCardid());
                    mStudentCardInfo.setCardid(studentCardInfo.getCardid());
                }
                if (!TextUtils.isEmpty(studentCardInfo.getName())) {
                    mTvName.setText(studentCardInfo.getName());
                    mStudentCardInfo.setName(studentCardInfo.getName());
                }
                // Only states 0, 1 and -1 change the status text; any other value leaves the
                // previous text, though the value is still stored below.
                if (studentCardInfo.getState() == 0) {
                    mTvBusSate.setText(getString(R.string.card_off_car));
                } else if (studentCardInfo.getState() == 1) {
                    mTvBusSate.setText(getString(R.string.card_on_car));
                } else if (studentCardInfo.getState() == -1) {
                    mTvBusSate.setText("-");
                }
                // The live video entry appears only for state 1 and only when the version setting
                // allows it.
                realTimeVideoLayout.setVisibility(VersionManager.getSetting().showRealTimeVideo() && studentCardInfo.getState() == 1 ? View.VISIBLE : View.GONE);

                // The state is always copied, unlike the text fields, so every update replaces the
                // stored state.
                mStudentCardInfo.setState(studentCardInfo.getState());
                // -1 (not reported, as in an alarm-only update) leaves the record's mask and
                // temperature as they are.
                if (studentCardInfo.getMask() != -1) {
                    mStudentCardInfo.setMask(studentCardInfo.getMask());
                }
                if (studentCardInfo.getTemp() != -1) {
                    mStudentCardInfo.setTemp(studentCardInfo.getTemp());
                    mStudentCardInfo.setCurtemp(studentCardInfo.getCurtemp());
                }
                if (!TextUtils.isEmpty(studentCardInfo.getPicturepath())) {
                    mStudentCardInfo.setPicturepath(studentCardInfo.getPicturepath());
                }

                if (!TextUtils.isEmpty(studentCardInfo.getCarlicense())) {
                    mTvCarLinence.setText(studentCardInfo.getCarlicense());
                    mStudentCardInfo.setCarlicense(studentCardInfo.getCarlicense());
                }
                if (!TextUtils.isEmpty(studentCardInfo.getTime())) {
                    mTvTime.setText(studentCardInfo.getTime());
                    mStudentCardInfo.setTime(studentCardInfo.getTime());
                }

                // Coordinates are taken only as a pair; if either is empty the position text is
                // cleared but the record keeps its old coordinates, so the map click can still use
                // them.
                if (!TextUtils.isEmpty(studentCardInfo.getLat()) && !TextUtils.isEmpty(studentCardInfo.getLng())) {
                    String lat = studentCardInfo.getLat();
                    String lng = studentCardInfo.getLng();

                    // A plain "0" is widened to "0.000000" so that onClick's zero check matches
                    // it.
                    if (lat.equals("0")) {
                        lat = "0.000000";
                    }
                    if (lng.equals("0")) {
                        lng = "0.000000";
                    }
                    mTvPosition.setText("N" + lat + " W" + lng);
                    mStudentCardInfo.setLat(lat);
                    mStudentCardInfo.setLng(lng);
                } else {
                    mTvPosition.setText("");
                }


                // An empty or null picture list leaves the previous gallery on screen.
                if (studentCardInfo.getPic() != null && studentCardInfo.getPic().size() > 0) {
                    mPicDIR = new ArrayList<>();
                    mPicDIR.addAll(studentCardInfo.getPic());
                    mStudentCardInfo.setPic(mPicDIR);

                    // Entries for empty paths stay null in this array.
                    String[] filePath = new String[studentCardInfo.getPic().size()];

                    fillCapturePicUrls(studentCardInfo, filePath);

                    setGalleryAdapter(filePath);
                }
                if (!TextUtils.isEmpty(studentCardInfo.getHead_pic())) {
                    String path = studentCardInfo.getHead_pic();
                    if (!TextUtils.isEmpty(path)) {
                        mStudentCardInfo.setHead_pic(path);
                        // Head pictures are fetched over plain HTTP from the MainActivity server
                        // with the relative path appended; the host activity must be a
                        // MainActivity or this cast throws.
                        path = "http://" + ((MainActivity) Objects.requireNonNull(getActivity())).mServer + "/" + path;
                        LogManager.e("lake", "refreshCardInfo: mHeadPicDIR path=" + path);
                        loadBitmap(path, mCustomImageView);
                    }
                }

                // Visibility follows the merged record, so an update without temperature or mask
                // keeps the earlier values visible. Mask 0 shows the wearing text, and any other
                // value shows the not-wearing text.
                mTempView.setVisibility(mStudentCardInfo.getTemp() == -1 ? View.GONE : View.VISIBLE);
                mTempTextView.setText(String.format("%s℃", mStudentCardInfo.getCurtemp()));
                mMaskView.setVisibility(mStudentCardInfo.getMask() == -1 ? View.GONE : View.VISIBLE);
                mMaskTextView.setText(mStudentCardInfo.getMask() == 0 ?
                        getString(R.string.card_student_wear_mask_yes) : getString(R.string.card_student_wear_mask_no));
            }
            // Runs even when the update was skipped, re-sending the last scroll offset.
            if (onScrollListener == null) {
                return;
            }
            onScrollListener.scrollY(mScrollY);
        }

        /**
         * Rebuilds a horizontal list with a new adapter on every call.
         */
        private void setGalleryAdapter(String[] filePath) {
            mImageListView.removeAllViews();
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置RecyclerView 布局方式为横向布局
            mImageListView.setLayoutManager(layoutManager);
            GalleryAdapter mAdapter = new GalleryAdapter(getActivity().getApplicationContext(), filePath);
            mAdapter.setOnImageItemClickListener((v, position) -> intentToPager(filePath, position));
            mImageListView.setAdapter(mAdapter);
        }

        private void fillCapturePicUrls(StudentCardInfo.DataBean studentCardInfo, String[] filePath) {
            for (int i = 0; i < studentCardInfo.getPic().size(); i++) {
                if (!TextUtils.isEmpty(studentCardInfo.getPic().get(i))) {
                    String server = ((MainActivity) Objects.requireNonNull(getActivity())).mServer;
                    String path = "http://" + server + "/" + mPicDIR.get(i);
                    if (!TextUtils.isEmpty(studentCardInfo.getPicturepath())) {
                        path = "http://" + server + "/api/v1/basic/absolute/dwnfile?dir=" + mPicDIR.get(i) + "&key=" + HttpUtils.getInstance().getKey();
                    }
                    LogManager.e("lake", "refreshCardInfo: mPicDIR path=" + mPicDIR.get(i));
                    filePath[i] = path;
                }
            }
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            // Closes the cache opened in onCreate, ending the open, flush and close cycle.
            diskLruCacheUtils.close();
        }

        /**
         * Looks in the memory cache, then the disk cache, then downloads. A disk hit is decoded
         * and copied into memory, and a download is handed to putCache, which reports the bitmap
         * through the callback; the listener receives the bitmap in each case.
         */
        public void loadBitmap(final String url, final OnLoadBitmapListener listener) {
            LogManager.e("lake", "loadBitmap: url:" + url);
            Bitmap bitmap = diskLruCacheUtils.getBitmapFromMenCache(url);
            if (bitmap != null) {
                LogManager.e("lake", "loadBitmap:内存中取出...");
                listener.loadBitmap(bitmap);
            } else {
                InputStream inputStream = diskLruCacheUtils.getDiskCache(url);
                if (inputStream == null) {
                    // 磁盘缓存中也没找到,那么在线获取bitmap
                    diskLruCacheUtils.putCache(url, b -> {
                        LogManager.e("lake", "loadBitmap:网络中下载...");
                        listener.loadBitmap(b);
                    });
                } else {
                    LogManager.e("lake", "loadBitmap:磁盘中取出...");
                    Bitmap bit = BitmapFactory.decodeStream(inputStream);
                    // 往内存写一份
                    diskLruCacheUtils.addBitmapToCache(url, bit);
                    listener.loadBitmap(bit);
                }
            }
        }

        /**
         * Uses the same lookup order as the listener overload, but sets the bitmap on the given
         * view directly.
         */
        public void loadBitmap(final String url, CustomImageView mImageView) {
            LogManager.e("lake", "loadBitmap: url:" + url);
            Bitmap bitmap = diskLruCacheUtils.getBitmapFromMenCache(url);
            if (bitmap != null) {
                LogManager.e("lake", "内存中取出...");
                mImageView.setImageBitmap(bitmap);
            } else {
                InputStream inputStream = diskLruCacheUtils.getDiskCache(url);
                if (inputStream == null) {
                    // 磁盘缓存中也没找到,那么在线获取bitmap
                    diskLruCacheUtils.putCache(url, b -> {
                        LogManager.e("lake", "网络中下载...");
                        mImageView.setImageBitmap(b);
                    });
                } else {
                    System.out.println("磁盘中取出...");
                    Bitmap bit = BitmapFactory.decodeStream(inputStream);
                    // 往内存写一份
                    diskLruCacheUtils.addBitmapToCache(url, bit);
                    mImageView.setImageBitmap(bit);
                }
            }
        }

        /**
         * Receives the bitmap found or downloaded by loadBitmap.
         */
        private interface OnLoadBitmapListener {
            void loadBitmap(Bitmap bitmap);
        }

        /**
         * Receives each scroll offset of a page; the outer fragment turns it into the guide
         * indicator margin.
         */
        public interface OnScrollListener {
            void scrollY(int scrollY);
        }
    }
}
