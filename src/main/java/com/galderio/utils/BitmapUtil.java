/*
 * Stateless drawing and dialog helpers. DarkAlpha raises a colour's alpha. createBitmap paints a
 * round swatch striped with a list of colours. setDialogCenter widens and centres a dialog, and
 * getVersionName reads the app's version name from the PackageManager.
 */
package com.galderio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.galderio.bluetooth.utils.Bytes2Hex;
import com.inuker.bluetooth.library.utils.Version;

import java.util.List;

public class BitmapUtil {
    public static int DarkAlpha(int color, int value) {
        String aa = Bytes2Hex.intToString(color);
        // The string is read as eight hex digits, two each for alpha, red, green and blue. The
        // alpha rise is capped at 255: alpha 0x80 (128) plus 100 gives 228, while plus 200 gives
        // 255.
        int alpha = Integer.parseInt(aa.substring(0, 2), 16);
        int r = Integer.parseInt(aa.substring(2, 4), 16);
        int g = Integer.parseInt(aa.substring(4, 6), 16);
        int b = Integer.parseInt(aa.substring(6), 16);
        return Color.argb(alpha + value > 255 ? 255 : alpha + value, r, g, b);
    }

    /**
     * Draws a 254×254 bitmap. A null or empty list leaves it fully transparent. The caller's paint
     * comes back with FILL style and the last stripe colour still set.
     */
    public static Bitmap createBitmap(Paint paint, List<Integer> colorArray, float degree) {
        int width = 254;
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        if (colorArray != null && colorArray.size() > 0) {

            float centerX = bitmap.getWidth() / 2f;
            float centerY = bitmap.getHeight() / 2f;
            float radius = Math.min(centerX, centerY);

            canvas.save();

            if (colorArray.size() > 1) {
                // A single colour fills the whole disc, so rotation only matters for two or more
                // stripes.
                canvas.rotate(degree, centerX, centerY);
            }

            canvas.drawCircle(centerX, centerY, radius, paint);

            // SRC_IN keeps each stripe only where the circle was already drawn, which clips the
            // rectangles to the disc.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            float height = centerY - radius;
            // With radius 127 the top is 0 and three colours give stripes about 84.67 px tall,
            // together spanning the 254 px diameter.
            float rectWidth = 2 * radius / colorArray.size();

            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < colorArray.size(); i++) {
                paint.setColor(colorArray.get(i));
                canvas.drawRect(new RectF(centerX - radius, height + rectWidth * i, centerX + radius, height + rectWidth * (i + 1)), paint);
            }
            paint.setXfermode(null);
            canvas.save();
            canvas.restore();
        }
        return bitmap;
    }

    public static void setDialogCenter(Activity context, AlertDialog dialog) {
        // Nothing is changed unless Version.isPie() returns true and the dialog has a window.
        if (Version.isPie()) {
            Window window = dialog.getWindow();
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (window != null) {
                WindowManager.LayoutParams wl = window.getAttributes();
                // A 1080 px wide display gives a dialog width of 1026 px.
                wl.width = (int) (dm.widthPixels * 0.95); // 设置宽度
                wl.gravity = Gravity.CENTER;
                window.setAttributes(wl);
                window.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVersionName(Context context) {
        // Stays null if the package lookup throws NameNotFoundException, so callers must handle a
        // null result.
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
