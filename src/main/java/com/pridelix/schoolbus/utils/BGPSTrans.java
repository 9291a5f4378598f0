/*
 * Wraps PositionUtil.gps84_to_Bd09, taking latitude first and passing longitude first.
 */
package com.pridelix.schoolbus.utils;

import com.pridelix.schoolbus.entity.RMGPSPoint;

public class BGPSTrans {

    public static RMGPSPoint transBdGps(double lat, double lon){
        return PositionUtil.gps84_to_Bd09(lon, lat);
    }

}
