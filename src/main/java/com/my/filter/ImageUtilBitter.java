package com.my.filter;

import android.graphics.Bitmap;

/**
 * A bitter, washed-out look: most colour gone, low contrast, a greenish-yellow cast. Blended with the
 * original by rate (0..1), see ColorGrade.
 */
public class ImageUtilBitter {

	public Bitmap bitterFilter(Bitmap bmp, float rate) {
		return ColorGrade.apply(bmp, rate, (r, g, b, out) -> {
			int grey = (r * 299 + g * 587 + b * 114) / 1000;
			out[0] = 64 + (grey + (r - grey) * 0.35f) * 0.75f + 6;
			out[1] = 64 + (grey + (g - grey) * 0.35f) * 0.75f + 10;
			out[2] = 64 + (grey + (b - grey) * 0.35f) * 0.75f - 10;
		});
	}
}
