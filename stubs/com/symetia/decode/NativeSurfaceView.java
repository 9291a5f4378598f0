/* Stand-in for the Symetia video SDK's NativeSurfaceView (not served here): the surface a stream is decoded onto; a plain SurfaceView, nothing is decoded. */
package com.symetia.decode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NativeSurfaceView extends SurfaceView {

    public NativeSurfaceView(Context context) {
        super(context);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
