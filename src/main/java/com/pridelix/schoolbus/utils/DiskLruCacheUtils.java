package com.pridelix.schoolbus.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Pictures fetched over HTTP, cached in memory (LruCache) and on disk (one file per url, named by
 * the url's MD5, in the cache folder given to open). The one shared instance is opened by every
 * user; the disk part stays open until the last of them has closed it.
 */
public class DiskLruCacheUtils {

    private static final String TAG = "DiskLruCacheUtils";
    private static DiskLruCacheUtils instance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private File mDiskDir;
    private long mMaxDiskSize;
    private int mOpenCount;

    public interface CallBack<T> {
        void response(T t);
    }

    private DiskLruCacheUtils() {
        // an eighth of the heap, counted in KB
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static synchronized DiskLruCacheUtils getInstance() {
        if (instance == null) {
            instance = new DiskLruCacheUtils();
        }
        return instance;
    }

    /**
     * Opens the disk cache in the app's cache folder uniqueName, holding at most maxSize bytes.
     */
    public synchronized void open(Context context, String uniqueName, int maxSize) {
        mOpenCount++;
        mMaxDiskSize = maxSize;
        if (mDiskDir == null) {
            mDiskDir = new File(context.getCacheDir(), uniqueName);
            if (!mDiskDir.exists() && !mDiskDir.mkdirs()) {
                LogManager.e(TAG, "cannot create " + mDiskDir);
            }
        }
    }

    /**
     * Files are written whole as they come, so flushing only trims the disk cache to its size,
     * dropping the least recently used pictures.
     */
    public synchronized void flush() {
        if (mDiskDir == null) {
            return;
        }
        File[] files = mDiskDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        long size = 0;
        for (File file : files) {
            size += file.length();
            if (size > mMaxDiskSize && !file.delete()) {
                LogManager.e(TAG, "cannot delete " + file);
            }
        }
    }

    /**
     * Closes one open; the last close trims the disk cache and closes it.
     */
    public synchronized void close() {
        if (mOpenCount == 0) {
            return;
        }
        if (--mOpenCount == 0) {
            flush();
            mDiskDir = null;
        }
    }

    public Bitmap getBitmapFromMenCache(String url) {
        return url == null ? null : mMemoryCache.get(url);
    }

    public void addBitmapToCache(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            mMemoryCache.put(url, bitmap);
        }
    }

    /**
     * The cached picture of url read from disk, or null when it isn't there (or the cache is
     * closed).
     */
    public synchronized InputStream getDiskCache(String url) {
        File file = diskFile(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            byte[] bytes = readAll(is);
            // marks it as recently used for flush
            file.setLastModified(System.currentTimeMillis());
            return new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            LogManager.e(TAG, "getDiskCache err == " + e);
            return null;
        }
    }

    /**
     * Downloads url on a worker thread, stores the picture in both caches and hands it to callBack
     * on the main thread. Nothing is called back when the download or the decoding fails.
     */
    public void putCache(String url, CallBack<Bitmap> callBack) {
        if (url == null) {
            return;
        }
        mExecutor.execute(() -> {
            byte[] bytes = download(url);
            Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                LogManager.e(TAG, "no picture from " + url);
                return;
            }
            writeDiskCache(url, bytes);
            addBitmapToCache(url, bitmap);
            if (callBack != null) {
                mMainHandler.post(() -> callBack.response(bitmap));
            }
        });
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream is = connection.getInputStream()) {
                return readAll(is);
            }
        } catch (IOException e) {
            LogManager.e(TAG, "download " + url + " err == " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        return baos.toByteArray();
    }

    private synchronized void writeDiskCache(String url, byte[] bytes) {
        File file = diskFile(url);
        if (file == null) {
            return;
        }
        // written aside and renamed, so a reader never sees half a file
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream fos = new FileOutputStream(tmp)) {
            fos.write(bytes);
        } catch (IOException e) {
            LogManager.e(TAG, "writeDiskCache err == " + e);
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
        }
    }

    private File diskFile(String url) {
        if (mDiskDir == null || url == null) {
            return null;
        }
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(mDiskDir, name.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
