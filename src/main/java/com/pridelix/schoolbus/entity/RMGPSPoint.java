/*
 * Mutable pair of latitude and longitude in degrees; the fields are public and unchecked.
 */
package com.pridelix.schoolbus.entity;

/**
 * A point in degrees.
 */
public class RMGPSPoint {
    public double latitude;
    public double longitude;

    public RMGPSPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
