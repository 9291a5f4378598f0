package com.pridelix.schoolbus.entity;

/**
 * The int value is the code that is sent for each frame type.
 */
public enum VideoFrameType {
    SINGLE(0),
    GROUP(1);

    private final int value;

    VideoFrameType(int i) {
        value = i;
    }

    public int get() {
        return value;
    }
}
