/*
 * Shows a student's pictures full screen in a swipeable pager with guide dots. onCreate reads the
 * picture paths and a start index from the intent and creates one ImageView per path up front.
 * loadBitmap fills each view from the memory cache, then the disk cache, or else through a cache
 * callback that sets the bitmap later. ImagePagerAdapter hands the prebuilt views to the
 * ViewPager, and page changes move the focused guide dot. Tapping any picture closes the screen,
 * and onPause flushes the cache.
 */
package com.pridelix.schoolbus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pridelix.schoolbus.utils.DiskLruCacheUtils;
import com.pridelix.schoolbus.utils.ScreenUtil;
import com.pridelix.schoolbus.view.GuidePointView;

import java.io.InputStream;

public class FullPictureActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private GuidePointView mGuidePoint = null;
    /**
     * Static, so all instances of this activity share the one cache object returned by
     * getInstance.
     */
    private static DiskLruCacheUtils diskLruCacheUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtil.INSTANCE.setCustomDensityByShortEdge(this, getApplication());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_picture);

        Log.e("lake","diskLruCacheUtils is create");
        diskLruCacheUtils = DiskLruCacheUtils.getInstance();

        Intent intent = getIntent();
        String[] paths = intent.getStringArrayExtra("student_pic_path");
        int path_index = intent.getIntExtra("student_pic_path_index",0);
        // An index past the end falls back to the first picture, e.g. 3 paths with index 5 opens
        // picture 0.
        if(path_index>=paths.length){
            path_index = 0;
        }
        ViewPager viewPager = findViewById(R.id.full_imag_viewpager);
        mGuidePoint = findViewById(R.id.full_picture_guide);
        // One guide dot per picture, so dot positions match pager positions.
        mGuidePoint.setPointSize(paths.length);

        // All views are created and start loading before the pager exists, and the adapter reuses
        // them rather than building pages on demand.
        ImageView[] imageViews = new ImageView[paths.length];
        for(int i=0;i<paths.length;i++){
            Log.e("lake", "onCreate: paths["+path_index+"]="+paths[path_index] );
            ImageView imageView = new ImageView(this);
            loadBitmap(paths[i],imageView);
            imageViews[i] = imageView;
        }

        ImagePagerAdapter adapter = new ImagePagerAdapter(imageViews);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the pager has pages to select.
        viewPager.setCurrentItem(path_index);

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the highlighted dot in step with the visible page.
        mGuidePoint.setFocusPoint(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    class ImagePagerAdapter extends PagerAdapter{

        private ImageView[] imageViews;
        public ImagePagerAdapter(ImageView[] imageViews){
            this.imageViews = imageViews;
        }
        @Override
        public int getCount() {
            return imageViews.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // The ImageViews themselves serve as the page keys returned by instantiateItem.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The click listener is set again each time a page is attached; tapping closes with a
            // fade.
            imageViews[position].setOnClickListener(view -> {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            });

            container.addView(imageViews[position]);
            return imageViews[position];
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view is only detached, and it stays in the array so it can be attached again
            // later.
            container.removeView(imageViews[position]);
        }
    }

    /**
     * Checks memory first, then disk, and only when both miss hands the url to putCache with a
     * callback that sets the bitmap once it arrives.
     */
    public void loadBitmap(String url, ImageView imageView) {
        Log.e("lake", "loadBitmap: url:"+url );
        // 从内存中读取
        Bitmap value = diskLruCacheUtils.getBitmapFromMenCache(url);
        if (value == null) {
            InputStream is = diskLruCacheUtils.getDiskCache(url);
            if(is == null) {
                diskLruCacheUtils.putCache(url, bitmap -> imageView.setImageBitmap(bitmap));
            }else{
                System.out.println("磁盘中取出...");
                // A disk hit is decoded and promoted into the memory cache so the next lookup for
                // the same url skips the disk.
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                // 添加到内存中
                diskLruCacheUtils.addBitmapToCache(url,bitmap);
                imageView.setImageBitmap(bitmap);
            }
        }else {
            imageView.setImageBitmap(value);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Flushed on every pause so cache entries written while viewing are kept on disk when the
        // screen goes away.
        diskLruCacheUtils.flush();
    }
}
