package com.pridelix.schoolbus.realtime.view

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.viewpager.widget.ViewPager
import com.pridelix.schoolbus.R
import com.pridelix.schoolbus.utils.GlideUtils
import com.pridelix.schoolbus.utils.LogManager

open class BasePicPw(context: Context) : PopupWindow(), ViewPager.OnPageChangeListener {
    private var mThumbnaiImageViews: Array<ImageView?>? = null
    protected lateinit var mSlipViewPager: ViewPager
    protected lateinit var mHorizontalScrollView: HorizontalScrollView//多路缩略图
    protected lateinit var mPopupCapture: PopupWindow
    var context: Context = context

    fun setThumbnailsAdapter(
        linearLayout: LinearLayout,
        inflater: LayoutInflater,
        urlStrs: List<String>
    ) {
        val views = arrayOfNulls<ImageView>(urlStrs.size)
        mThumbnaiImageViews = views
        mThumbnaiImageViews?.run {
            for (i in urlStrs.indices) {
                // 缩略图
                val inflate = inflater.inflate(R.layout.layout_thumbnails_item, linearLayout, false)
                val imageView = inflate.findViewById<ImageView>(R.id.iv_capture)
                setImageViewSize(imageView)
                GlideUtils.getInstance()
                    .loadLocalImage(urlStrs[i], inflate.findViewById<ImageView>(R.id.iv_capture))
                views[i] = inflate.findViewById<ImageView>(R.id.iv_capture)
                inflate.findViewById<ImageView>(R.id.iv_capture).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View) {
                        setImageBackground(views, i)
                        mSlipViewPager.setCurrentItem(i)
                    }
                })
                linearLayout.addView(inflate)
            }
            if (views.isNotEmpty()) {
                setImageBackground(views, 0)
            }
        }
    }

    internal fun setImageBackground(imageViews: Array<ImageView?>, channel: Int) {
        for (item in imageViews) {
            item?.run { item.setBackgroundColor(Color.TRANSPARENT) }
        }
        imageViews[channel]?.run {
            setBackgroundResource(R.drawable.img_bg)
            mHorizontalScrollView.post(object : Runnable {
                override fun run() {
                    horizontalScrollViewLeftMove(this@run, channel)
                }
            })
        }
    }

    private fun setImageViewSize(view: View) {
        var params: ViewGroup.LayoutParams = view.layoutParams
        val height = context.resources.getDimension(R.dimen.video_bottom_height).toInt()
        params.height = height
        //宽高比16:9
        val width: Int = (height * 16.0f / 9).toInt()
        params.width = width
        view.layoutParams = params
    }

    internal fun horizontalScrollViewLeftMove(imageView: ImageView, index: Int) {
        val center = (mHorizontalScrollView.width - imageView.width) / 2//图片居中
        val distance = imageView.left - center + index * imageView.width
        mHorizontalScrollView.smoothScrollTo(distance, 0)
    }

    /**
     * ViewPager interface start
     */
    override fun onPageScrollStateChanged(state: Int) {
        LogManager.d("onPageScrollStateChanged")
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        LogManager.d("onPageScrolled")
    }

    override fun onPageSelected(position: Int) {
        mThumbnaiImageViews?.run { setImageBackground(this, position) }
    }

    /**
     * ViewPager interface end
     */
}
