/*
 * Replaces any bitmap it is given with a circular RoundedBitmapDrawable; a null bitmap clears the
 * image.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows a head picture cut to a circle.
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) {
            super.setImageBitmap(null);
            return;
        }
        // After this, getDrawable() returns the RoundedBitmapDrawable and not a BitmapDrawable, so
        // code that casts the drawable gets this type.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bm);
        // setCircular sets the corner radius to half of the bitmap's shorter side.
        drawable.setCircular(true);
        setImageDrawable(drawable);
    }
}
