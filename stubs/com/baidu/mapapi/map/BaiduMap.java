/*
 * Stand-in for the Baidu Map SDK's BaiduMap (not served here). Nothing is drawn: the map keeps
 * what the app gives it (map type, overlays, map status, listeners, the shown info window) so it
 * can be read back, and clickMarker/clickMap/clickMapPoi act as a user's taps. The shown info
 * window's view is added to the MapView while shown.
 */
package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        void onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 2f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindow infoWindow;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Overlay addOverlay(MarkerOptions options) {
        Marker marker = new Marker(options);
        overlays.add(marker);
        return marker;
    }

    /** Moves at once: the stand-in has no animation to run. */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        if (window.getView() != null && window.getView().getParent() == null) {
            mapView.addView(window.getView(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getView() != null
                && infoWindow.getView().getParent() == mapView) {
            mapView.removeView(infoWindow.getView());
        }
        infoWindow = null;
    }

    /** The info window now shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<>(overlays));
    }

    /** Acts as a tap on a marker; answers whether the listener consumed it. */
    public boolean clickMarker(Marker marker) {
        if (!overlays.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    /** Acts as a tap on the map away from markers and points of interest. */
    public void clickMap(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    /** Acts as a tap on a point of interest. */
    public void clickMapPoi(MapPoi mapPoi) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapPoiClick(mapPoi);
        }
    }
}
