/*
 * Full-screen popup that previews captured pictures and lets the user keep or discard them. The
 * constructor builds everything at once: each valid picture path gets an ImageView loaded through
 * Glide for the swipe pager, and the same path is added to the thumbnail list in the same order.
 * show displays the popup only when at least one picture passed that filter. Both buttons go
 * through dealCapture, which hands each .bmp file to FileUtils on an IO thread and then closes the
 * popup.
 */
package com.pridelix.schoolbus.realtime.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.realtime.entity.BackCapture;
import com.pridelix.schoolbus.realtime.utils.FileUtils;
import com.pridelix.schoolbus.utils.GlideUtils;
import com.pridelix.schoolbus.utils.LogManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalCaptureWindow extends BasePicPw {
    private final static String TAG = LocalCaptureWindow.class.getSimpleName();
    private List<ImageView> imageViews;
    private final BackCapture mBackCapture;

    public LocalCaptureWindow(Activity context, BackCapture backCapture) {
        super(context);
        mBackCapture = backCapture;
        initViews();
    }

    /**
     * 初始化UI
     */
    public void initViews() {
        // picInfos must not be null here; an entry that is null, has no name, or names a directory
        // ending in "/" is skipped.
        int maxCount = mBackCapture.picInfos.length;
        imageViews = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.capture_image_viewer, null);
        LogManager.d(TAG, "capture mPopViewer");
        List<String> picPaths = new CopyOnWriteArrayList<>();
        //保存所有图片地址
        for (int i = 0; i < maxCount; i++) {
            BackCapture.PicInfo picInfo = mBackCapture.picInfos[i];
            if (picInfo != null && picInfo.picName != null && !picInfo.picName.endsWith("/")) {//剔除根目录地址
                ImageView imageView = new ImageView(getContext());
                GlideUtils.getInstance().loadLocalImage(picInfo.picName, imageView);
                imageViews.add(imageView);
                picPaths.add(picInfo.picName);
            }
        }
        // 滑动浏览
        mSlipViewPager = popView.findViewById(R.id.image_viewpager);

        // The window itself listens for page changes from the pager.
        mSlipViewPager.addOnPageChangeListener(this);

        mSlipViewPager.setAdapter(new SlipViewPageAdapter(imageViews));

        mHorizontalScrollView = popView.findViewById(R.id.scrollView_image);

        // The last argument makes the popup focusable, so it takes key and touch input while it is
        // shown.
        mPopupCapture = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupCapture.setOutsideTouchable(false);
        popView.findViewById(R.id.preview_capture_save).setOnClickListener(v -> dealCapture(true));
        popView.findViewById(R.id.preview_capture_cancel).setOnClickListener(v -> dealCapture(false));

        // Thumbnails are built only when at least one picture passed the filter.
        if (!picPaths.isEmpty()) {
            setThumbnailsAdapter(popView.findViewById(R.id.lay_gallery), inflater, picPaths);
        }
    }

    public void show(View rootView) {
        if (imageViews.isEmpty()) {
            return;
        }
        mPopupCapture
                .showAtLocation(rootView, Gravity.CENTER, 0, 0);
        mPopupCapture.update();
    }

    /**
     * Saving and cancelling take the same path; only saving copies the pictures to the media store,
     * and the isSave flag is passed on to saveCaptureImage.
     */
    private void dealCapture(boolean isSave) {
        if (imageViews.isEmpty()) {
            LogManager.d(TAG, "imageViews.isEmpty()");
            return;
        }
        for (int i = 0; i < mBackCapture.picInfos.length; i++) {
            BackCapture.PicInfo picInfo = mBackCapture.picInfos[i];
            // Only paths containing ".bmp" are handled here, which is a narrower test than the one
            // used when building the previews.
            if (picInfo != null && picInfo.picName != null && picInfo.picName.contains(".bmp")) {
                String picName = picInfo.picName;
                // The media store copy (made only for a kept picture) runs on an IO thread, and
                // saveCaptureImage then runs on that same thread because no observeOn is given.
                Observable
                        .fromCallable(() -> {
                            if (isSave) {
                                FileUtils.INSTANCE.saveImgToMediaStore(getContext(), picName);
                            }
                            return 0;
                        })
                        .subscribeOn(Schedulers.io())
                        .subscribe(integer ->
                                FileUtils.INSTANCE.saveCaptureImage(getContext(), picName, isSave));
            }
        }
        // The popup closes right away, without waiting for the background saves to finish.
        mPopupCapture.dismiss();
    }
}
