/*
 * Reads an asset into one string, copying it through a 4096-byte buffer until read returns -1 and
 * then decoding all the bytes at once as UTF-8.
 */
package com.pridelix.schoolbus.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetsUtil {

    /**
     * The text of an asset file read as UTF-8, or "" if it can't be read.
     */
    public static String getJson(String fileName, Context context) {
        try (InputStream is = context.getAssets().open(fileName)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            // Decoding after the loop, not per chunk, keeps a multi-byte character intact when it
            // is split across two reads.
            return new String(baos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogManager.e("AssetsUtil", "getJson " + fileName + " err == " + e);
            // An empty string stands for failure, so callers can't tell an unreadable asset from
            // an empty one.
            return "";
        }
    }
}
