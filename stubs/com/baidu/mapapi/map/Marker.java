/* Stand-in for the Baidu Map SDK's Marker (not served here): a marker overlay keeping its icon, position and title. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final BitmapDescriptor icon;
    private final String title;
    private LatLng position;

    Marker(MarkerOptions options) {
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
