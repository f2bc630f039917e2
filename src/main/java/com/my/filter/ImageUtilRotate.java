package com.my.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Turns a picture for cropping. The input bitmap is only read: it stays usable, and the result is
 * always a new bitmap.
 */
public class ImageUtilRotate {

	/**
	 * rotate: quarter turns clockwise (0, 90, 180, 270); reverse 1 then mirrors the turned picture
	 * left to right; rotateExact: a fine turn in degrees (clockwise when positive) on top, where the
	 * picture keeps its size and is enlarged just enough that no empty corner shows.
	 */
	public Bitmap rotate(Bitmap src, int rotate, int reverse, int rotateExact) {
		Matrix matrix = new Matrix();
		matrix.postRotate(((rotate % 360) + 360) % 360);
		if (reverse == 1) {
			matrix.postScale(-1, 1);
		}
		Bitmap turned = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		if (turned == src) {
			turned = src.copy(Bitmap.Config.ARGB_8888, true);
		}
		if (rotateExact == 0) {
			return turned;
		}
		int w = turned.getWidth(), h = turned.getHeight();
		double rad = Math.toRadians(Math.abs(rotateExact));
		double cos = Math.cos(rad), sin = Math.sin(rad);
		// The turned frame must cover the w x h frame: both of its extents along the axes of the
		// turned picture must fit inside the scaled picture.
		float scale = (float) Math.max((w * cos + h * sin) / w, (w * sin + h * cos) / h);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix fine = new Matrix();
		fine.postTranslate(-w / 2f, -h / 2f);
		fine.postScale(scale, scale);
		fine.postRotate(rotateExact);
		fine.postTranslate(w / 2f, h / 2f);
		canvas.drawBitmap(turned, fine, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		turned.recycle();
		return result;
	}
}
