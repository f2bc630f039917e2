package com.my.filter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The pixel loop of the colour filters: a tone maps each pixel's red, green and blue to new values, which rate
 * (0..1) blends with the original colours; the input is not changed and a new bitmap is returned.
 */
final class ColorGrade {

	interface Tone {
		/** Writes the new red, green and blue of one pixel into out[0..2]. */
		void map(int r, int g, int b, float[] out);
	}

	static Bitmap apply(Bitmap bmp, float rate, Tone tone) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] dst = new int[width * height];
		bmp.getPixels(dst, 0, width, 0, 0, width, height);
		rate = Math.max(0f, Math.min(1f, rate));
		float[] out = new float[3];
		for (int i = 0; i < dst.length; i++) {
			int pixel = dst[i];
			int r = Color.red(pixel);
			int g = Color.green(pixel);
			int b = Color.blue(pixel);
			tone.map(r, g, b, out);
			dst[i] = Color.argb(255, blend(r, out[0], rate), blend(g, out[1], rate), blend(b, out[2], rate));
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
