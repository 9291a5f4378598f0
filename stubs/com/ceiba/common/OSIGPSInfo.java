/* Stand-in for the Ceiba GPS/alarm platform SDK's GPS record (not served here): the fields MapFragment fills and reads. */
package com.ceiba.common;

public class OSIGPSInfo {
    public String DeviceId;
    /** Heading and speed scaled by 100. */
    public int course;
    public int high;
    public double logitude;
    public int speed;
    public int timeInfo;
    public int locationState;
    public double latitude;
}
