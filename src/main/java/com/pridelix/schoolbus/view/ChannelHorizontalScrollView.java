/*
 * Horizontal scroller for video channel buttons that pages four channels at a time.
 * setPagesScrollParms sets the page width and derives the page count from the channel count.
 * computeScroll keeps mCurrentPage in step with the scroll offset, and onScrollPages moves one
 * page left or right from that page and scrolls to its start. The two intercept methods stop or
 * restore touch interception by the parent and grandparent.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import com.pridelix.schoolbus.utils.LogManager;

/**
 * 视频通道号
 */
public class ChannelHorizontalScrollView extends HorizontalScrollView {

    private static final String TAG = "VideoChannelHorizontalScrollView";
    //视频通道向左移动4个通道
    public static final int SCROLLPAGES_LEFT = 0x01;
    //视频通道向右移动4个通道
    public static final int SCROLLPAGES_RIGHT = 0x02;
    //滚动部件宽度,即一页的宽度
    private int mPageScrollWidth;
    //当前页
    private int mCurrentPage = 0;
    //理论页数
    private int mPages = 0;

    public ChannelHorizontalScrollView(Context context) {
        this(context, null);
    }

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void computeScroll() {

        // With zero or one page, including before setPagesScrollParms has run, no page is tracked.
        if (mPages <=1) {
            //当前屏幕的通道数量小于等于4，按照正常情况滚动
            super.computeScroll();
            return;
        }
        int scrollX = getScrollX();
        LogManager.d(TAG, "computeScroll()  getScrollX()=" + scrollX);
        // A page counts as current until 3/5 of its width is scrolled past. Example: width 500 and
        // 3 pages give a threshold of 300. scrollX 250 gives page 0, and scrollX 350 gives page 1.
        // The loop only reaches i = mPages - 2, so an offset at or past the last page's start
        // (1000 here) leaves mCurrentPage as it was.
        for (int i = 0; i < mPages-1; ++i) {
            //滚动位置在第i页起点到第i+1页宽度的3/5之间，算作第i页
            if (scrollX >= i * mPageScrollWidth && scrollX < i * mPageScrollWidth + mPageScrollWidth * 3 / 5) {
                mCurrentPage = i;
                // Both branches still call super.computeScroll, so fling and smooth-scroll
                // animation carry on; only the page bookkeeping differs.
                super.computeScroll();
                return;
            } else if (scrollX >= i * mPageScrollWidth + mPageScrollWidth * 3 / 5 && scrollX < (i + 1) * mPageScrollWidth) {
                mCurrentPage = i + 1;
                break;
            }
        }
        super.computeScroll();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * 禁止父View拦截HorizontalScrollView上的Touch事件。
     */
    public void disallowInterceptTouchEventByViewParent() {

        // Asks the parent and the grandparent to stop intercepting touches, so a horizontal drag
        // here is not taken over by an outer scroller.
        ViewParent viewParent = this.getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
            viewParent = viewParent.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /**
     * Passes false to the same two levels, so they may intercept touches again.
     */
    public void allowInterceptTouchEventByViewParent() {

        ViewParent viewParent = this.getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);
            viewParent = viewParent.getParent();
            if (viewParent != null) {
                viewParent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }

    public void setPagesScrollParms(int pageScrollWidth, int channelCout) {
        mPageScrollWidth = pageScrollWidth;
        // Rounds up to whole pages of four. Example: 8 channels give 2 pages, 10 give 3, and 0
        // give 0.
        if (channelCout % 4 == 0) {
            mPages = (channelCout / 4);
        } else {
            mPages = (channelCout / 4 + 1);
        }
        LogManager.d(TAG, "mPages = " + mPages +  "  mChannelCout = " + channelCout);
    }

    public void onScrollPages(int which) {
        // A single page cannot move. With 0 pages both directions leave mCurrentPage at 0 and
        // scroll to x = 0.
        if(mPages ==1){
            return;
        }
        LogManager.d(TAG, "mCurrentPage = " + mCurrentPage);
        if (which == SCROLLPAGES_LEFT) {
            if (mCurrentPage > 0) {
                mCurrentPage--;
            }
            // Scrolls to the page start. Example: page 2 with width 500 scrolls to x = 1000. The
            // left and right branches stop at the first and last page.
            scrollTo(mCurrentPage * mPageScrollWidth, 0);
        } else if (which == SCROLLPAGES_RIGHT) {
            if (mCurrentPage < mPages - 1) {
                mCurrentPage++;
            }
            scrollTo(mCurrentPage * mPageScrollWidth, 0);
        }
    }
}
