/*
 * Loads images into ImageViews through Glide, from URLs or local file paths, using one shared
 * instance. Each method first tags the view with the requested path under R.id.imageloader_uri. It
 * sets the loaded drawable only if the tag still equals that path when loading finishes, so a view
 * asked for a newer image keeps it. The variants differ in request options: a circle crop with no
 * memory cache, animated playback, or only placeholder and error icons.
 */
package com.pridelix.schoolbus.utils;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pridelix.schoolbus.R;

import java.io.File;

public class GlideUtils {

    private final static GlideUtils instance = new GlideUtils();

    public static GlideUtils getInstance() {
        return instance;
    }

    public void loadUrlImage(String url, ImageView imgview) {
        // The tag is written before the request starts. A later call on the same view overwrites
        // it, and that is what lets the check in onResourceReady reject older results.
        imgview.setTag(R.id.imageloader_uri, url);
        // Passes loadicon and icon_error as the placeholder and error drawables. It also skips the
        // memory cache, so each call decodes again, and crops the result into a circle.
        RequestOptions ro = new RequestOptions().placeholder(R.mipmap.loadicon).error(R.mipmap.icon_error).
                skipMemoryCache(true).dontAnimate().circleCrop();

        Glide.with(imgview.getContext()).load(url).apply(ro)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Example: if the view was asked for url A and then url B, A's result
                        // finds tag B and is dropped.
                        String newUrl = imgview.getTag(R.id.imageloader_uri).toString();
                        if (!TextUtils.isEmpty(newUrl) && newUrl.equals(url))
                            imgview.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Same staleness check as loadUrlImage, but without the circle crop, so animated images keep
     * their frames.
     */
    public void loadUrlGifImage(String url, ImageView imgview) {
        imgview.setTag(R.id.imageloader_uri, url);
        RequestOptions ro = new RequestOptions().placeholder(R.mipmap.loadicon).error(R.mipmap.icon_error).
                skipMemoryCache(true).dontAnimate();

        Glide.with(imgview.getContext()).load(url).apply(ro)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        String newUrl = imgview.getTag(R.id.imageloader_uri).toString();
                        if (!TextUtils.isEmpty(newUrl) && newUrl.equals(url)) {
                            imgview.setImageDrawable(resource);
                            // The drawable goes to a SimpleTarget rather than straight into the
                            // view, so an Animatable result is started here after it is set.
                            if (resource instanceof Animatable)
                                ((Animatable) resource).start();
                        }
                    }
                });
    }

    /**
     * Keeps Glide's default memory caching and applies no crop or dontAnimate, unlike
     * loadUrlImage.
     */
    public void loadHeaderUrlImage(String url, ImageView imgview) {
        imgview.setTag(R.id.imageloader_uri, url);
        RequestOptions ro = new RequestOptions().placeholder(R.mipmap.loadicon).error(R.mipmap.icon_error);

        Glide.with(imgview.getContext()).load(url).apply(ro)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        String newUrl = imgview.getTag(R.id.imageloader_uri).toString();
                        if (!TextUtils.isEmpty(newUrl) && newUrl.equals(url))
                            imgview.setImageDrawable(resource);
                    }
                });
    }

    public void loadLocalImage(String url, ImageView imgview) {
        // The path is loaded as a File, while the tag keeps the raw path string for the staleness
        // check.
        File file = new File(url);
        imgview.setTag(R.id.imageloader_uri, url);
        RequestOptions ro = new RequestOptions().placeholder(R.mipmap.loadicon).error(R.mipmap.icon_error);

        Glide.with(imgview.getContext()).load(file).apply(ro)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        String newUrl = imgview.getTag(R.id.imageloader_uri).toString();
                        if (!TextUtils.isEmpty(newUrl) && newUrl.equals(url))
                            imgview.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Has an empty body and releases nothing.
     */
    public void recycle() {
    }

}
