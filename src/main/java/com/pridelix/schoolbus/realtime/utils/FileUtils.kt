/*
 * Decides where captured pictures are stored and how they are kept or published. It picks a base
 * storage path by Android version and storage mode, and creates folders, failing when the path
 * cannot be a directory. On Android 10 and later it copies an image into the shared images
 * collection. It also either deletes a capture or asks the media scanner to index it.
 */
package com.pridelix.schoolbus.realtime.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import com.pridelix.schoolbus.utils.LogManager

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object FileUtils {

    /**
     * 获取项目文件存储根路径
     */
    fun getFileBasePath(context: Context): String {
        // Scoped storage applies on Android 10+ unless the app runs in legacy mode. In that case
        // the internal cache is used only when external storage is both unmounted and removable;
        // otherwise the app's external cache is used. Older or legacy setups use the external
        // storage root.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
            if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState() &&
                Environment.isExternalStorageRemovable()
            ) context.cacheDir.path else context.externalCacheDir!!.path
        } else Environment.getExternalStorageDirectory().path
    }


    /**
     * 保存图片到公有目录（Android 10+）
     *
     * @param fileName 待保存图片的文件路径
     */
    fun saveImgToMediaStore(context: Context, fileName: String?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }
        val startTime = System.currentTimeMillis()
        val values = ContentValues().apply {
            // replace changes every "bmp" in the name, not only the extension: "bmp_1.bmp" becomes
            // "png_1.png". The file bytes themselves are copied unchanged.
            put(MediaStore.Images.Media.DISPLAY_NAME, File(fileName.toString()).name.replace("bmp", "png"))
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            //下面这行代码非常重要，当有其他地方在使用你的IS_PENDING为1时，系统会拒绝访问
        }
        // The entry stays pending, hidden from other apps, until the flag is cleared after a
        // successful copy.
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        val resolver = context.contentResolver
        val contentUri: Uri? =
            resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)
        // When the insert returns null, nothing is copied and the method returns quietly.
        if (contentUri != null) {
            try {
                resolver.openFileDescriptor(contentUri, "w", null).use { descriptor ->
                    BufferedInputStream(FileInputStream(fileName)).use { bis ->
                        val bos = BufferedOutputStream(ParcelFileDescriptor.AutoCloseOutputStream(descriptor))
                        var len: Int
                        val buf = ByteArray(2048)
                        // read returns -1 at end of stream, which ends the loop. Each pass writes
                        // exactly the len bytes just read into the 2048-byte buffer.
                        while (bis.read(buf).also { len = it } >= 0) {
                            bos.write(buf, 0, len)
                            bos.flush()
                        }
                        bos.close()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // A failed copy is removed rather than published as a partial picture.
                resolver.delete(contentUri, null, null)
                return
            }
            // Clearing values makes the update change only IS_PENDING and leave the name and type
            // as inserted.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(contentUri, values, null, null)
            LogManager.d("saveImgToMediaStore", "duration : " + (System.currentTimeMillis() - startTime))
        }
    }




    fun createDirs(folderPath: String) {
        val dirs = File(folderPath)
        dirs.takeIf { !it.exists() }?.apply {
            val isSuccess = mkdirs()
            LogManager.d("createDirs", "isSuccess is $isSuccess")
        }
        // Throws IllegalArgumentException when the path exists as a plain file or mkdirs failed,
        // so callers get an exception instead of a missing folder.
        require(dirs.isDirectory) { "The logcat folder path is not a directory: $folderPath" }
    }


    fun saveCaptureImage(context: Context, imgPath: String?, isSave: Boolean) {
        if (!isSave) {
            try {
                // A null path becomes the file name "null". delete returns false instead of
                // throwing when the file is absent.
                val isDelete = File(imgPath.toString()).delete()
                LogManager.d("saveCaptureImage", "isDelete is $isDelete")
            } catch (e: Exception) {
                LogManager.e("saveCaptureImage", e.message!!)
            }

        } else {
            // Keeping the image only asks the media scanner to index the file where it already is;
            // nothing is copied.
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).apply {
                data = Uri.fromFile(File(imgPath.toString()))
            }.let {
                context.sendBroadcast(it)
            }
        }
    }
}
