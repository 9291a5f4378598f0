/*
 * Stand-in for the Google Maps SDK's CameraUpdate (not served here): a camera move that a
 * GoogleMap applies. It centres on a point, optionally at a new zoom, or fits a box into the map
 * view less the padding on each side (Web Mercator, 256 dp world tile at zoom 0).
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition applyTo(CameraPosition current, View mapView) {
        if (bounds == null) {
            return new CameraPosition(target, zoom != null ? zoom : current.zoom);
        }
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) {
            throw new IllegalStateException("The map view has no size yet; it must be laid out"
                    + " before a camera update fits bounds into it");
        }
        int width = Math.max(1, mapView.getWidth() - 2 * padding);
        int height = Math.max(1, mapView.getHeight() - 2 * padding);
        double tile = 256 * mapView.getResources().getDisplayMetrics().density;
        double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double latFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double fit = Math.min(zoomToFit(width, tile, lngFraction), zoomToFit(height, tile, latFraction));
        return new CameraPosition(bounds.getCenter(), (float) Math.max(0, Math.min(MAX_ZOOM, fit)));
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(Math.max(-85, Math.min(85, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double zoomToFit(int pixels, double tile, double fraction) {
        if (fraction <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels / (tile * fraction)) / Math.log(2);
    }
}
