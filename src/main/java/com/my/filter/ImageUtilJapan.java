package com.my.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * An airy Japanese look: brighter, softer, a little less colour and a cool cast. rate (0..1)
 * blends the result with the original colours; the input is not changed and a new bitmap is
 * returned.
 */
public class ImageUtilJapan {

	public Bitmap japanFilter(Bitmap bmp, float rate) {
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
			int grey = (r * 299 + g * 587 + b * 114) / 1000;
			// Lift the shadows (a gamma below 1), take a fifth of the colour away, tint cool.
			float nr = 255 * (float) Math.pow((grey + (r - grey) * 0.8f) / 255f, 0.75f) - 4;
			float ng = 255 * (float) Math.pow((grey + (g - grey) * 0.8f) / 255f, 0.75f) + 3;
			float nb = 255 * (float) Math.pow((grey + (b - grey) * 0.8f) / 255f, 0.75f) + 10;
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
