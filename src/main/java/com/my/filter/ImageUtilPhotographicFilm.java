package com.my.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A faded colour negative print: blacks lifted, highlights held down, a warm cast. rate (0..1)
 * blends the result with the original colours; the input is not changed and a new bitmap is
 * returned.
 */
public class ImageUtilPhotographicFilm {

	public Bitmap jiaopian(Bitmap bmp, float rate) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] dst = new int[width * height];
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		rate = Math.max(0f, Math.min(1f, rate));
		for (int i = 0; i < dst.length; i++) {
			int pixel = dst[i];
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			float nr = 30 + r * 0.82f + 8;
			float ng = 30 + g * 0.78f;
			float nb = 30 + b * 0.70f - 6;
			dst[i] = Color.argb(255, blend(r, nr, rate), blend(g, ng, rate), blend(b, nb, rate));
		}
		Bitmap resultBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		resultBmp.setPixels(dst, 0, width, 0, 0, width, height);
		return resultBmp;
	}

	private static int blend(int from, float to, float rate) {
		int v = (int) (from + (to - from) * rate);
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
