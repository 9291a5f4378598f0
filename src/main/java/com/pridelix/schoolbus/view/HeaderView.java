/*
 * Title bar that inflates view_header into itself and fills it from XML attributes: title text and
 * colour, left and right images with their visibility, and background colour. Every constructor
 * calls initViews. With no attributes, as from the code-only constructor, the defaults apply: a
 * white empty title, a black background, and both images visible but blank.
 */
package com.pridelix.schoolbus.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

    /**
     * Public, so hosting screens change the header's images and title directly after inflation.
     */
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
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        // Both style arguments are 0 here, so the defStyle values given to the constructors do not
        // affect these attributes.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
        // With this as root, the layout's views are attached as children and the call returns this
        // HeaderView. The lookups below therefore search the header itself.
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_header, this);
        mHeaderView = contentView.findViewById(R.id.header_view);
        mLeftImageView = contentView.findViewById(R.id.header_left_image_view);
        mTitleText = contentView.findViewById(R.id.header_center_title);
        mRightImageView = contentView.findViewById(R.id.header_right_image_view);
        String headerText = typedArray.getString(R.styleable.HeaderView_centerText);
        Drawable imgLeft = typedArray.getDrawable(R.styleable.HeaderView_leftImage);
        Drawable imgRight = typedArray.getDrawable(R.styleable.HeaderView_rightImage);
        int viewBackground = typedArray.getColor(R.styleable.HeaderView_headerBackground, Color.BLACK);
        boolean showLeft = typedArray.getBoolean(R.styleable.HeaderView_leftVisible, true);
        boolean showRight = typedArray.getBoolean(R.styleable.HeaderView_rightVisible, true);
        int headerColor = typedArray.getColor(R.styleable.HeaderView_titleColor, Color.WHITE);
        mTitleText.setText(headerText);
        mTitleText.setTextColor(headerColor);
        mLeftImageView.setImageDrawable(imgLeft);
        // INVISIBLE keeps the image's space in the layout, unlike GONE.
        mLeftImageView.setVisibility(showLeft ? VISIBLE : INVISIBLE);
        mRightImageView.setImageDrawable(imgRight);
        mRightImageView.setVisibility(showRight ? VISIBLE : INVISIBLE);
        mHeaderView.setBackgroundColor(viewBackground);
        // Recycled only after every attribute is read; reading it after recycle is not allowed.
        typedArray.recycle();
    }
}
