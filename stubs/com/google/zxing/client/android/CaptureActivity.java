// Stands in for the zxing Android scanner module's CaptureActivity: with no camera here, it decodes the image file named by the system property "capture.image".
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.bean.ZxingConfig;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Finishes at once: RESULT_OK with the decoded text in the String extra "codedContent", or
 * RESULT_CANCELED when no image is named or none of it decodes.
 */
public class CaptureActivity extends Activity {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    /**
     * The system property naming the image file that takes the place of the camera.
     */
    public static final String IMAGE_PROPERTY = "capture.image";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra("zxingConfig");
        String text = decode(System.getProperty(IMAGE_PROPERTY), config == null || config.isDecodeBarCode());
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static String decode(String path, boolean decodeBarCode) {
        if (path == null) {
            Log.w(TAG, "no image: set the system property " + IMAGE_PROPERTY);
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Log.w(TAG, "cannot read " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (!decodeBarCode) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(image, hints).getText();
        } catch (NotFoundException e) {
            Log.w(TAG, "no code in " + path);
            return null;
        }
    }
}
