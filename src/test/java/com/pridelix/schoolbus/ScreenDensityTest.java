/*
 * Checks under Robolectric that the app rescales display density so a screen's short edge measures
 * a fixed number of dp. Each test starts LoginActivity under a device qualifier and reads the
 * resulting DisplayMetrics.
 */
package com.pridelix.schoolbus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ScreenDensityTest extends AppTestBase {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aPhoneScreenFitsItsShortEdgeTo380() {
        DisplayMetrics metrics = start(LoginActivity.class, new Intent()).getResources().getDisplayMetrics();
        // 360dp at xxhdpi (3x) gives 1080 px, and 1080 / 380 ≈ 2.842 becomes the density;
        // densityDpi is 160 times that, truncated to 454.
        assertEquals(1080, metrics.widthPixels);
        assertEquals(1080 / 380f, metrics.density, 0.0001f);
        assertEquals((int) (160 * 1080 / 380f), metrics.densityDpi);
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp-mdpi")
    public void aFourByThreeScreenFitsItsShortEdgeTo480() {
        DisplayMetrics metrics = start(LoginActivity.class, new Intent()).getResources().getDisplayMetrics();
        // 600dp at mdpi (1x) is 600 px, so the short edge of 480 dp gives a density of 1.25.
        assertEquals(600, metrics.widthPixels);
        assertEquals(600 / 480f, metrics.density, 0.0001f);
    }
}
