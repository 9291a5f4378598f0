/*
 * Stand-in for the Symetia video SDK's STNetStream (not served here): one channel's stream from a
 * recorder. Nothing is received or decoded; the stream keeps what it was told (channel, stream
 * type, surface, open, paused, sound). The stand-in recorder sends MAIN streams at 1280x720 and
 * SUB streams at 352x288: opening a stream, or switching an open one, reports its size to the
 * RMNetSDK callbacks as STREAM_INFO {"PARAM":{"CH","WIDTH","HEIGHT"}}. grabLocalPicture writes a
 * solid picture of the stream's size, one colour per channel, into the folder. Like the
 * recorder's captures it is named "*.bmp"; its bytes are PNG, which the app's gallery copy
 * already stores as image/png. It answers {"ERRORCODE":0,"PARAM":{"CH","PICNAME"}} with the
 * file's full path, or {"ERRORCODE":-1} when the stream is not open or the file can't be written.
 */
package com.symetia.netstream;

import android.graphics.Bitmap;

import com.symetia.common.STEnumType.STStreamType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.STNetDevice;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmiddleware.RMNetSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class STNetStream {
    public static final int MAIN_WIDTH = 1280;
    public static final int MAIN_HEIGHT = 720;
    public static final int SUB_WIDTH = 352;
    public static final int SUB_HEIGHT = 288;

    private static final int[] CHANNEL_COLORS = {
            0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
            0xFFE53935, 0xFF00ACC1, 0xFF6D4C41, 0xFF546E7A};
    private static final String ERROR_RESPONSE = "{\"ERRORCODE\":-1}";

    private final STNetDevice device;
    private int channel = -1;
    private STStreamType streamType;
    private NativeSurfaceView surface;
    private boolean open;
    private boolean paused;
    private boolean soundOpen;

    public STNetStream(STNetDevice device) {
        this.device = device;
    }

    public void openStream(int channel, STStreamType streamType, NativeSurfaceView surface) {
        synchronized (this) {
            this.channel = channel;
            this.streamType = streamType;
            this.surface = surface;
            open = true;
            paused = false;
        }
        reportSize(channel, streamType);
    }

    public synchronized void closeStream() {
        open = false;
        paused = false;
        soundOpen = false;
        surface = null;
    }

    public synchronized void openSound() {
        soundOpen = true;
    }

    public synchronized void closeSound() {
        soundOpen = false;
    }

    public synchronized void pauseStream(boolean pause) {
        paused = pause;
    }

    public void switchStream(STStreamType streamType) {
        int reportChannel;
        synchronized (this) {
            this.streamType = streamType;
            if (!open) {
                return;
            }
            reportChannel = channel;
        }
        reportSize(reportChannel, streamType);
    }

    public synchronized void switchSurface(NativeSurfaceView surface) {
        this.surface = surface;
    }

    public STResponseData grabLocalPicture(String dirPath) {
        int grabChannel;
        STStreamType grabType;
        synchronized (this) {
            if (!open) {
                return new STResponseData(ERROR_RESPONSE);
            }
            grabChannel = channel;
            grabType = streamType;
        }
        File dir = new File(dirPath);
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "ch" + grabChannel + "_" + stamp + ".bmp");
        Bitmap bitmap = Bitmap.createBitmap(width(grabType), height(grabType), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(CHANNEL_COLORS[Math.abs(grabChannel) % CHANNEL_COLORS.length]);
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return new STResponseData(ERROR_RESPONSE);
            }
        } catch (IOException e) {
            return new STResponseData(ERROR_RESPONSE);
        } finally {
            bitmap.recycle();
        }
        try {
            JSONObject param = new JSONObject().put("CH", grabChannel).put("PICNAME", file.getPath());
            return new STResponseData(new JSONObject().put("ERRORCODE", 0).put("PARAM", param).toString());
        } catch (JSONException e) {
            return new STResponseData(ERROR_RESPONSE);
        }
    }

    public STNetDevice getDevice() {
        return device;
    }

    /** The channel last opened, or -1. */
    public synchronized int getChannel() {
        return channel;
    }

    public synchronized STStreamType getStreamType() {
        return streamType;
    }

    public synchronized NativeSurfaceView getSurface() {
        return surface;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized boolean isSoundOpen() {
        return soundOpen;
    }

    private static int width(STStreamType type) {
        return type == STStreamType.MAIN ? MAIN_WIDTH : SUB_WIDTH;
    }

    private static int height(STStreamType type) {
        return type == STStreamType.MAIN ? MAIN_HEIGHT : SUB_HEIGHT;
    }

    private static void reportSize(int channel, STStreamType type) {
        String message;
        try {
            JSONObject param = new JSONObject()
                    .put("CH", channel).put("WIDTH", width(type)).put("HEIGHT", height(type));
            message = new JSONObject().put("PARAM", param).toString();
        } catch (JSONException e) {
            return;
        }
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        RMNetSDK.dispatchStreamMsg(STNetDevMsgType.STREAM_INFO, data, 0, data.length);
    }
}
