/* Stand-in for the Google Maps SDK's BitmapDescriptorFactory (not served here): makes marker icons from resources. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
