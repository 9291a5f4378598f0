/*
 * Integer codes identifying alarm kinds, each followed by a Chinese label for the alarm it names.
 */
package com.pridelix.schoolbus.common;

public class AlarmType {
    public final static int VIDEO_LOSS = 1;                 // "视频丢失"

    public final static int MOTION_DETECTION = 2;           // "视频移动监测报警"

    public final static int COVER = 3;                      // "视频遮挡"

    public final static int STORAGE_EXCEPTION = 4;          // "存储异常"

    /**
     * The eight IO codes are consecutive, so IO_n equals n + 4; for example IO_3 is 7.
     */
    public final static int IO_1 = 5;                       // "IO_1"

    public final static int IO_2 = 6;                       // "IO_2"

    public final static int IO_3 = 7;                       // "IO_3"

    public final static int IO_4 = 8;                       // "IO_4"

    public final static int IO_5 = 9;                       // "IO_5"

    public final static int IO_6 = 10;                      // "IO_6"

    public final static int IO_7 = 11;                      // "IO_7"

    public final static int IO_8 = 12;                       // "IO_8"

    public final static int PANIC_ALARM = 13;               // "紧急报警"

    public final static int LOW_SPEED = 14;                 // "低速超速"

    public final static int HIGH_SPEED = 15;                // "高速超速"

    public final static int LOW_VOLTAGE = 16;               // "低电压"

    public final static int ACC = 17;                       // "中途ACC关"

    public final static int FENCH = 18;                     // "电子围栏"

    public final static int ILLEAGL_POWER_OFF = 19;         // "非法断主电"

    public final static int ILLEAGL_SHUTDOWN = 20;          // "非法关机"

    /**
     * Codes 1 to 20 run without gaps, but this one is 29, so 21 to 28 have no constant here and a
     * loop over 1 to 20 would not reach it.
     */
    public final static int TEMPERATURE_ALARM = 29;         //"温度报警"

}
