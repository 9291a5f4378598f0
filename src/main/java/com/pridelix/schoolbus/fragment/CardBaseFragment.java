/*
 * Hosts two child pages, the current card page and the card history page, swapping them inside
 * card_content by fragment tag and toggling the history and back buttons to match. mPagerNow holds
 * the visible tag; switchFragment hides the old page and shows the new one, adding it on first
 * use. Pull-to-refresh starts an AsyncTask for the visible page, and the task field doubles as a
 * busy flag, so a second pull while one runs is ignored. The student passed to newInstance reaches
 * the card page through the arguments bundle.
 */
package com.pridelix.schoolbus.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.entity.StudentEntity;

public class CardBaseFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Read from the arguments in onCreate; it stays null if no arguments were set.
     */
    private StudentEntity mStudentEntity;
    /**
     * Tag of the page now shown; onClick passes it as the page to hide and onRefresh uses it to
     * choose the task.
     */
    private String mPagerNow;
    private ImageView mBtnHistory, mBtnBack;
    private SwipeRefreshLayout mRefresh;
    private QueryCardInfo mQueryCardInfo;
    private QueryHistoryCardInfo mQueryHistoryCardInfo;

    /**
     * The student is stored serialised under "studentEntity" so it survives recreation of the
     * fragment; onCreate reads it back.
     */
    public static CardBaseFragment newInstance(StudentEntity studentEntity) {
        CardBaseFragment fragment = new CardBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable("studentEntity", studentEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStudentEntity = (StudentEntity) getArguments().getSerializable("studentEntity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_card_view_pager, container, false);
        mBtnHistory = view.findViewById(R.id.card_btn_history);
        mBtnBack = view.findViewById(R.id.card_btn_history_back);
        mRefresh = view.findViewById(R.id.refresh);
        mBtnHistory.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mRefresh.setOnRefreshListener(this);

        // Shows the card page first, which needs mStudentEntity to be set in onCreate beforehand.
        initFragment();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_btn_history:
                mBtnHistory.setVisibility(View.INVISIBLE);
                // switchFragment sets mPagerNow, so the next pull runs the history task.
                switchFragment(mPagerNow, "cardhistoryfragment");
                mBtnBack.setVisibility(View.VISIBLE);
                break;
            case R.id.card_btn_history_back:
                mBtnBack.setVisibility(View.INVISIBLE);
                switchFragment(mPagerNow, "cardfragment");
                mBtnHistory.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initFragment() {
        mPagerNow = "cardfragment";
        // An empty fromTag matches no fragment, so nothing is hidden, and since it differs from
        // "cardfragment" the switch always goes ahead.
        switchFragment("", "cardfragment");
    }

    private void switchFragment(String fromTag, String toTag) {
        // Switching to the page already shown does nothing.
        if (!fromTag.equals(toTag)) {
            mPagerNow = toTag;

            // Pages are added to the manager that holds this fragment, so their tags are looked up
            // there.
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fromFragment = getFragmentManager().findFragmentByTag(fromTag);
            Fragment toFragment = getFragmentManager().findFragmentByTag(toTag);

            if (fromFragment != null) {
                transaction.hide(fromFragment);
            }
            // An existing page is shown again as it was, not rebuilt, so returning to the card
            // page keeps its state.
            if (toFragment != null) {
                transaction.show(toFragment).commit();
            } else {
                // Only the two known tags create a fragment; any other tag leaves toFragment null
                // when it is added.
                switch (toTag) {
                    case "cardfragment":
                        toFragment = CardFragment.newInstance(mStudentEntity);
                        break;
                    case "cardhistoryfragment":
                        toFragment = CardHistoryFragment.newInstance();
                        break;
                }
                transaction.add(R.id.card_content, toFragment, toTag).commit();
            }
        }
    }

    public void setCardViewPagerIndex(String cardId) {
        Log.e("lake", "card viewpager setCardViewPagerIndex: cardid=" + cardId);
        // Nothing happens if the card page has not been added yet.
        if (getFragmentManager().findFragmentByTag("cardfragment") != null) {
            CardFragment cardFragment = (CardFragment) getFragmentManager().findFragmentByTag("cardfragment");
            cardFragment.setViewPagerIndex(cardId);
        }
    }

    @Override
    public void onRefresh() {
        switch (mPagerNow) {
            case "cardfragment":
                if (mQueryCardInfo != null) //证明已经是请求状态
                    return;
                // onPostExecute clears this field, so only one card refresh runs at a time.
                mQueryCardInfo = new QueryCardInfo();
                mQueryCardInfo.execute();
                break;
            case "cardhistoryfragment":
                if (mQueryHistoryCardInfo != null)
                    return;
                mQueryHistoryCardInfo = new QueryHistoryCardInfo();
                mQueryHistoryCardInfo.execute();
                break;
            default:
                break;
        }
    }

    /**
     * Waits about a second off the main thread, then asks the card page to refresh; the result
     * says whether the page existed, but onPostExecute only resets the field and the spinner.
     */
    private class QueryCardInfo extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRefresh.setRefreshing(true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // The sleep keeps the spinner up for at least about a second.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getFragmentManager().findFragmentByTag("cardfragment") != null) {
                CardFragment cardFragment = (CardFragment) getFragmentManager().findFragmentByTag("cardfragment");
                cardFragment.refreshLastCardInfo();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Clearing the field lets the next pull start a new refresh.
            mQueryCardInfo = null;
            mRefresh.setRefreshing(false);
        }
    }

    /**
     * Waits about three seconds and returns an empty string; no data is loaded, and the spinner is
     * only shown and then hidden.
     */
    private class QueryHistoryCardInfo extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRefresh.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Thread.sleep(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            mQueryHistoryCardInfo = null;
            mRefresh.setRefreshing(false);
        }
    }
}
