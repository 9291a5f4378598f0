/*
 * Two frame kinds, each carrying an int code (0 or 1) returned by get().
 */
package com.pridelix.schoolbus.entity;

public enum VideoFrameType {
    SINGLE(0),
    GROUP(1);

    private final int value;

    VideoFrameType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }
}
