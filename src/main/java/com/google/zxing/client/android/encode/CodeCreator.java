/*
 * Renders a non-empty string as a QR code bitmap of the requested size, encoded as UTF-8 with the
 * highest error correction and no margin. It can also draw a logo in the centre of the code. It
 * returns null for empty content or when encoding fails.
 */
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CodeCreator {
	/**
	 * 生成简单二维码
	 * 
	 * @param content
	 *            字符串内容
	 * @param widthPix
	 *            图片宽度
	 * @param heightPix
	 *            图片高度
	 * @param logoBm
	 *            二维码中心的Logo图标（可以为null）
	 * @return 生成的二维码图片，失败时为null
	 */
	public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}

		Bitmap scaleLogo = null;
		// With no logo both sizes stay 0, so the centre rectangle below is empty and the null
		// scaleLogo is never read.
		int logoW = 0;
		int logoH = 0;
		if (logoBm != null) {
			Matrix m = new Matrix();
			// Scales the logo to fit a fifth of each side while keeping its aspect ratio; a
			// 500x500 code and a 200x100 logo give sx 0.5 and sy 1.0, so s is 0.5 and the logo
			// becomes 100x50.
			float sx = 1.0f * widthPix / 5 / logoBm.getWidth();
			float sy = 1.0f * heightPix / 5 / logoBm.getHeight();
			float s = Math.min(sx, sy);
			m.postScale(s, s); // 设置缩放比例
			scaleLogo = Bitmap.createBitmap(logoBm, 0, 0, logoBm.getWidth(), logoBm.getHeight(), m, true);

			logoW = scaleLogo.getWidth();
			logoH = scaleLogo.getHeight();
		}

		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符转码格式设置
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别设置
			hints.put(EncodeHintType.MARGIN, 0);
			BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
							widthPix, heightPix, hints);

			int width = widthPix;
			int height = heightPix;
			// Centres the logo; continuing the example, left is 200, right 300, top 225 and bottom
			// 275.
			int logoLeft = (width - logoW) / 2;
			int logoRight = logoLeft + logoW;
			int logoTop = (height - logoH) / 2;
			int logoBottom = logoTop + logoH;

			// 二维矩阵转为一维像素数组（一直横着排）
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (x >= logoLeft && x < logoRight && y >= logoTop && y < logoBottom) {
						int pixel = scaleLogo.getPixel(x - logoLeft, y - logoTop);
						// A fully transparent logo pixel lets the QR module beneath it show; every
						// other logo pixel is copied unchanged.
						if (pixel == 0) {
							if (matrix.get(x, y)) {
								pixel = Color.BLACK;
							} else {
								pixel = Color.WHITE;
							}
						}
						pixels[y * width + x] = pixel;
					} else {
						if (matrix.get(x, y)) {
							pixels[y * width + x] = Color.BLACK;
						} else {
							pixels[y * width + x] = Color.WHITE;
						}
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

}
