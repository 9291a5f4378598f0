package com.pridelix.schoolbus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.pridelix.schoolbus.common.Contant;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the server address from a QR code: the camera app takes a picture, which is decoded here.
 * The caller gets result code Contant.RESULT_QR_CODE with the text in the extra Contant.QR_CODE;
 * when the picture is cancelled or holds no QR code, a toast says so and no address is returned.
 */
public class CaptureActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // after a re-creation the camera has already been asked
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException | SecurityException e) {
            finishWithoutCode(R.string.capture_no_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE_CAPTURE) {
            return;
        }
        // without an output uri the camera app returns the picture in the extra "data"
        Bitmap picture = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        if (picture == null) {
            finishWithoutCode(R.string.capture_cancelled);
            return;
        }
        String code = decode(picture);
        if (TextUtils.isEmpty(code)) {
            finishWithoutCode(R.string.capture_no_qr_code);
            return;
        }
        setResult(Contant.RESULT_QR_CODE, new Intent().putExtra(Contant.QR_CODE, code));
        finish();
    }

    private void finishWithoutCode(int messageId) {
        Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The text of the QR code in the picture, or null when none is found.
     */
    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(bitmap, hints).getText().trim();
        } catch (ReaderException e) {
            return null;
        }
    }
}
