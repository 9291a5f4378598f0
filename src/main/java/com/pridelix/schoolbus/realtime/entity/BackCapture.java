/*
 * Gson model of a capture list reply: the PARAM array maps to PicInfo entries, each pairing a CH
 * channel number with a PICNAME file path.
 */
package com.pridelix.schoolbus.realtime.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * 本地图片
 */
public class BackCapture {

    /**
     * Stays null when the reply has no PARAM key, and its entries may be null, which
     * LocalCaptureWindow checks for.
     */
    @SerializedName("PARAM")
    public PicInfo[] picInfos;

    @Override
    public String toString() {
        return "BackCapture{" +
                "picInfos=" + Arrays.toString(picInfos) +
                '}';
    }

    public static class PicInfo {
        @SerializedName("CH")
        public int channel;
        @SerializedName("PICNAME")
        public String picName;

        @Override
        public String toString() {
            return "PicInfo{" +
                    "channel=" + channel +
                    ", picName='" + picName + '\'' +
                    '}';
        }
    }
}
