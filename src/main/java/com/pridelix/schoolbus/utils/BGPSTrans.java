package com.pridelix.schoolbus.utils;

import com.pridelix.schoolbus.entity.RMGPSPoint;

public class BGPSTrans {

    public static RMGPSPoint transBdGps(double laLot, double low){
        return PositionUtil.gps84_to_Bd09(low, laLot);
    }

}
