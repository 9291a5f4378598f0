/*
 * Loads one font from the assets and writes it, by reflection, into Typeface's four static default
 * fields and into every entry of its system font map. A failure in one field or in the map is
 * logged, and the rest go on. Only a missing font stops the whole call, and it does so before
 * anything changes.
 */
package com.pridelix.schoolbus.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Replaces the system's default typefaces with a font from the assets, for the whole process.
 */
public class TypefaceUtil {

    private static final String TAG = "TypefaceUtil";

    @SuppressWarnings("unchecked")
    public static void replaceSystemDefaultFont(Context context, String fontPath) {
        Typeface typeface;
        try {
            // createFromAsset throws a RuntimeException for a missing asset.
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
        } catch (RuntimeException e) {
            LogManager.e(TAG, "font not found: " + fontPath);
            return;
        }
        for (String name : new String[]{"DEFAULT", "SANS_SERIF", "SERIF", "MONOSPACE"}) {
            try {
                Field field = Typeface.class.getDeclaredField(name);
                field.setAccessible(true);
                // The fields are static, so the target object is null.
                field.set(null, typeface);
            } catch (Exception e) {
                LogManager.e(TAG, "cannot replace " + name + ": " + e);
            }
        }
        // Views that name a family ("sans-serif" ...) look it up in the system font map.
        try {
            Field field = Typeface.class.getDeclaredField("sSystemFontMap");
            field.setAccessible(true);
            Map<String, Typeface> fonts = (Map<String, Typeface>) field.get(null);
            // Iterates a copy of the key set so the loop does not walk the map it writes to; only
            // families already present are replaced, and none are added.
            for (String family : new ArrayList<>(fonts.keySet())) {
                fonts.put(family, typeface);
            }
        } catch (Exception e) {
            LogManager.e(TAG, "cannot replace the system font map: " + e);
        }
    }
}
