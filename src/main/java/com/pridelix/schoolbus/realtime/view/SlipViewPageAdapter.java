/*
 * Supplies a fixed list of ImageViews to a ViewPager, one page per view, with each view serving as
 * its own page key.
 */
package com.pridelix.schoolbus.realtime.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridelix.schoolbus.utils.LogManager;

import java.util.List;

public class SlipViewPageAdapter extends PagerAdapter {
    private final List<ImageView> mImageViews;

    public SlipViewPageAdapter(List<ImageView> imageViews) {
        mImageViews = imageViews;
    }

    @Override
    public int getCount() {
        // The list is read live, so changes to it need notifyDataSetChanged before the pager sees
        // them.
        return mImageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // This test works because instantiateItem returns the page view itself as its key.
        return view == o;
    }

    // Removes the page's image view from the pager
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container)
                .removeView(mImageViews.get(position % mImageViews.size()));
    }

    /**
     * Adds the page's image view to the pager and returns it as the page key.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull View container, int position) {
        // Positions stay below getCount, so the modulo leaves them unchanged, and an empty list
        // never reaches this point because the count would be zero. Adding a view that already has
        // a parent throws; the error is logged and the view is still returned.
        try {
            ((ViewPager) container).addView(
                    mImageViews.get(position % mImageViews.size()), 0);
        } catch (Exception e) {
            LogManager.e("Exception", "Exception is " + e.getMessage());
        }

        return mImageViews.get(position % mImageViews.size());
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

        LogManager.d("setPrimaryItem");
    }
}
