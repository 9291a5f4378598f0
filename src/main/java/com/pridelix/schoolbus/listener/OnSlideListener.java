/*
 * Callback that reports a slide state as a single boolean flag.
 */
package com.pridelix.schoolbus.listener;

public interface OnSlideListener {
    void onSlideListener(boolean isLeftSlide);
}
