/*
 * Converts a WGS-84 point in two steps inside gps84_to_Bd09: first the GCJ-02 shift, which is
 * skipped when outOfChina finds the point outside its latitude and longitude box, then the BD-09
 * rotation and offset, which every point gets. transformLat and transformLon give the shift as a
 * distance, and the ellipsoid radii turn that distance into degrees. The class keeps no state.
 */
package com.pridelix.schoolbus.utils;

import com.pridelix.schoolbus.entity.RMGPSPoint;

/**
 * Converts GPS (WGS-84) coordinates to Baidu's BD-09, through China's GCJ-02.
 */
public class PositionUtil {

    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid, as GCJ-02 uses it
    private static final double A = 6378245.0;
    /**
     * Square of the ellipsoid's first eccentricity, used as e² in both radius formulas below.
     */
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 to BD-09; longitude first, as BGPSTrans passes them.
     */
    public static RMGPSPoint gps84_to_Bd09(double lon, double lat) {
        // Points outside the box keep their input values, so they still go through the BD-09 step,
        // only unshifted.
        double gcjLat = lat;
        double gcjLon = lon;
        // GCJ-02 only shifts points inside China
        if (!outOfChina(lat, lon)) {
            double dLat = transformLat(lon - 105.0, lat - 35.0);
            double dLon = transformLon(lon - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * PI;
            double magic = Math.sin(radLat);
            magic = 1 - EE * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            // magic·sqrtMagic is (1−e² sin²φ)^1.5, so the divisor holds the meridian radius
            // a(1−e²)/(1−e² sin²φ)^1.5; dividing the offset by radius·π/180 turns it into degrees
            // of latitude.
            gcjLat = lat + (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
            // For longitude the radius is the prime-vertical one, a/√(1−e² sin²φ), times cos φ,
            // which gives the radius of the parallel.
            gcjLon = lon + (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        }
        double z = Math.sqrt(gcjLon * gcjLon + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
        double theta = Math.atan2(gcjLat, gcjLon) + 0.000003 * Math.cos(gcjLon * X_PI);
        // z·sin θ comes from the latitude side and z·cos θ from the longitude side, so the point
        // is built with latitude first.
        return new RMGPSPoint(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static boolean outOfChina(double lat, double lon) {
        // A plain rectangle test: lat 30, lon 120 counts as inside, and lon 140 as outside.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
