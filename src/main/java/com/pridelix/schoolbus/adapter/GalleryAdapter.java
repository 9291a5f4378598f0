/*
 * Binds each url of a fixed array to one row's ImageView. The picture is looked up first in the
 * shared memory cache, then on disk, and only then downloaded, with the result arriving later on
 * the main thread. The ImageView's tag holds the url the row currently shows, so a late download
 * can tell whether the recycled row still wants it. Clicks go to the listener set through
 * setOnImageItemClickListener, if one is set.
 */
package com.pridelix.schoolbus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelix.schoolbus.R;
import com.pridelix.schoolbus.utils.DiskLruCacheUtils;

import java.io.InputStream;

/**
 * A row of swipe pictures, loaded from their urls through DiskLruCacheUtils; an entry may be
 * null and then shows an empty picture.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final String[] mUrls;
    private OnImageItemClickListener mOnImageItemClickListener;

    public interface OnImageItemClickListener {
        void onItemClick(View view, int position);
    }

    public GalleryAdapter(Context context, String[] urls) {
        mInflater = LayoutInflater.from(context);
        mUrls = urls;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener listener) {
        mOnImageItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String url = mUrls[position];
        holder.image.setTag(url);
        // Clears the picture the recycled row showed before, so a row whose url is null or still
        // downloading shows nothing instead of an older picture.
        holder.image.setImageBitmap(null);
        holder.itemView.setOnClickListener(v -> {
            if (mOnImageItemClickListener != null) {
                // The position is read when the click happens, not when the row is bound, since
                // the holder may have moved since binding; it is RecyclerView.NO_POSITION while
                // the row is being removed.
                mOnImageItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        if (url == null) {
            return;
        }
        DiskLruCacheUtils cache = DiskLruCacheUtils.getInstance();
        Bitmap bitmap = cache.getBitmapFromMenCache(url);
        if (bitmap == null) {
            // A disk hit is decoded and put in the memory cache so the next bind skips the disk
            // read; bytes that won't decode give a null bitmap, which addBitmapToCache ignores,
            // and the code goes on to a download.
            InputStream is = cache.getDiskCache(url);
            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                cache.addBitmapToCache(url, bitmap);
            }
        }
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
            return;
        }
        // The callback runs only when the download and decoding succeed, so a failed url leaves
        // the row empty.
        cache.putCache(url, b -> {
            // the row may show another picture by now
            if (url.equals(holder.image.getTag())) {
                holder.image.setImageBitmap(b);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty list instead of failing.
        return mUrls == null ? 0 : mUrls.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.gallery_item_image);
        }
    }
}
