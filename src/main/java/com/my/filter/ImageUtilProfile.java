/*
 * Builds the outline layer: profile reads the pixels, turns each to grey with integer luma
 * weights, runs a 3x3 Sobel gradient over the grey values and writes 255 minus its clamped size as
 * an opaque grey pixel into a new bitmap, leaving the input unchanged.
 */
package com.my.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The outline layer of the sketch filters: dark lines where the brightness changes (a Sobel
 * gradient of the grey picture), white elsewhere.
 */
public class ImageUtilProfile {

	public Bitmap profile(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pix = new int[width * height];
		bmp.getPixels(pix, 0, width, 0, 0, width, height);
		int[] grey = new int[width * height];
		for (int i = 0; i < pix.length; i++) {
			grey[i] = (Color.red(pix[i]) * 299 + Color.green(pix[i]) * 587 + Color.blue(pix[i]) * 114) / 1000;
		}
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			// At the borders the missing neighbour row or column is the pixel's own, so the frame
			// acts as a copy of its edge.
			int up = Math.max(0, y - 1) * width, row = y * width, down = Math.min(height - 1, y + 1) * width;
			for (int x = 0; x < width; x++) {
				int l = Math.max(0, x - 1), r = Math.min(width - 1, x + 1);
				int gx = (grey[up + r] + 2 * grey[row + r] + grey[down + r]) - (grey[up + l] + 2 * grey[row + l] + grey[down + l]);
				int gy = (grey[down + l] + 2 * grey[down + x] + grey[down + r]) - (grey[up + l] + 2 * grey[up + x] + grey[up + r]);
				// A full black-to-white step gives gx = 4 * 255 = 1020, which clamps to 255 and so
				// draws a pure black line.
				int edge = Math.min(255, (int) Math.sqrt(gx * gx + gy * gy));
				int v = 255 - edge;
				dst[row + x] = Color.argb(255, v, v, v);
			}
		}
		Bitmap resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;
	}
}
