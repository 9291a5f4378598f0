package com.pridelix.schoolbus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridelix.schoolbus.R;

/**
 * 标题栏组件
 */
public class HeaderView extends RelativeLayout {

    public ImageView mLeftImageView;
    public ImageView mRightImageView;
    public TextView mTitleText;
    public RelativeLayout mHeaderView;

    public HeaderView(Context context) {
        super(context);
        initViews(null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // defStyleRes is not passed on to the superclass.
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Attributes are read by index, so 0 to 6 must follow the order of R.styleable.HeaderView:
        // title text, background, left image, show left, right image, show right, title colour.
        TypedArray s = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_header, this);
        mHeaderView = contentView.findViewById(R.id.header_view);
        mLeftImageView = contentView.findViewById(R.id.header_left_image_view);
        mTitleText = contentView.findViewById(R.id.header_center_title);
        mRightImageView = contentView.findViewById(R.id.header_right_image_view);
        String headerText = s.getString(0);
        Drawable imgLeft = s.getDrawable(2);
        Drawable imgRight = s.getDrawable(4);
        // Defaults are an opaque black background (-16777216 is 0xFF000000) and a white title
        // (-1).
        int viewBackground = s.getColor(1, -16777216);
        boolean showLeft = s.getBoolean(3, true);
        boolean showRight = s.getBoolean(5, true);
        int headerColor = s.getColor(6, -1);
        mTitleText.setText(headerText);
        mTitleText.setTextColor(headerColor);
        mLeftImageView.setImageDrawable(imgLeft);
        // Hidden images use INVISIBLE, so they keep their space and the title stays in the same
        // place.
        mLeftImageView.setVisibility(showLeft ? VISIBLE : INVISIBLE);
        mRightImageView.setImageDrawable(imgRight);
        mRightImageView.setVisibility(showRight ? VISIBLE : INVISIBLE);
        mHeaderView.setBackgroundColor(viewBackground);
        // The TypedArray is recycled after all values have been read; it must not be used after
        // this.
        s.recycle();
    }
}
