/*
 * Stand-in for the Google Maps SDK's GoogleMap (not served here; the served SDK hands no map
 * without Google Play services). Nothing is drawn: the map keeps what the app gives it (map type,
 * markers, polylines, camera, listeners, info window adapter) so it can be read back, and
 * clickMarker/clickMap act as a user's taps. One info window is shown at a time; its view comes
 * from the InfoWindowAdapter (getInfoWindow, else getInfoContents), else a TextView with the
 * marker's title, and is added to the MapView while shown.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            showInfoWindowOf(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) {
                closeInfoWindow();
            }
        }

        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            markers.remove(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    };
    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(MapView mapView) {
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

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition, mapView);
    }

    /** Moves at once: the stand-in has no animation to run. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers now on the map (added and not removed), in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Every polyline added, shown or hidden. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** The marker whose info window is shown, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view of the shown info window, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * Acts as a tap on a marker: the click listener runs first; unless it returns true, the map
     * shows the marker's info window and centres on it. Answers whether the listener consumed it.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("marker is not on this map");
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return true;
        }
        marker.showInfoWindow();
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
        return false;
    }

    /** Acts as a tap on the map away from markers: the shown info window closes, then the listener runs. */
    public void clickMap(LatLng latLng) {
        closeInfoWindow();
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    private void showInfoWindowOf(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view == null && marker.getTitle() != null) {
            TextView title = new TextView(mapView.getContext());
            title.setText(marker.getTitle());
            view = title;
        }
        closeInfoWindow();
        if (view == null) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = view;
        if (view.getParent() == null) {
            mapView.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void closeInfoWindow() {
        if (infoWindowView != null && infoWindowView.getParent() == mapView) {
            mapView.removeView(infoWindowView);
        }
        infoWindowMarker = null;
        infoWindowView = null;
    }
}
