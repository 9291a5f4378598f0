/*
 * Stand-in for the Google Maps SDK's Marker (not served here): a marker on a GoogleMap. It keeps
 * its icon, position and title; showing or hiding its info window and removing it are handed to
 * the map that made it.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /** The map side of a marker, implemented by the GoogleMap that adds it. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        void remove(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;
    private final BitmapDescriptor icon;
    private final String title;
    private LatLng position;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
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

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.remove(this);
    }
}
