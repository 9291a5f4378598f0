/*
 * Stand-in for the Baidu Map SDK's MapView (not served here): a plain FrameLayout that layouts can
 * inflate, filled with a flat land colour in place of map tiles. It owns one BaiduMap, ready at
 * once, and keeps whether the zoom controls are shown. With no tiles to load, pausing and resuming
 * change nothing; destroying takes down the shown info window.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xF5, 0xF3, 0xF0));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.hideInfoWindow();
    }
}
