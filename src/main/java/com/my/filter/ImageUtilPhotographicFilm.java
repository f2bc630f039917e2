package com.my.filter;

import android.graphics.Bitmap;

/**
 * A faded colour negative print: blacks lifted, highlights held down, a warm cast. Blended with the
 * original by rate (0..1), see ColorGrade.
 */
public class ImageUtilPhotographicFilm {

	public Bitmap jiaopian(Bitmap bmp, float rate) {
		return ColorGrade.apply(bmp, rate, (r, g, b, out) -> {
			out[0] = 30 + r * 0.82f + 8;
			out[1] = 30 + g * 0.78f;
			out[2] = 30 + b * 0.70f - 6;
		});
	}
}
