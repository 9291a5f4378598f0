/*
 * Stand-in for the Google Maps SDK's MapView (not served here): a plain FrameLayout that layouts
 * can inflate, filled with a flat land colour in place of map tiles. It owns one GoogleMap and
 * hands it to getMapAsync callers through the main thread's queue, as the SDK does once the map
 * is loaded (under Robolectric: after the main looper is idled). The lifecycle calls the app
 * forwards are accepted; after onDestroy no map is handed out.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    /** The map this view shows, for reading its state back. */
    public GoogleMap getMap() {
        return map;
    }
}
