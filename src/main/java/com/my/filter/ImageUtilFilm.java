package com.my.filter;

import android.graphics.Bitmap;

/**
 * Cross-processed film: stronger contrast in red and green, lifted and flattened blue. Blended with the
 * original by rate (0..1), see ColorGrade.
 */
public class ImageUtilFilm {

	public Bitmap ttptJiaopianFilter(Bitmap bmp, float rate) {
		return ColorGrade.apply(bmp, rate, (r, g, b, out) -> {
			// A contrast S-curve around the middle grey for red and green.
			out[0] = 128 + (r - 128) * 1.25f + 6;
			out[1] = 128 + (g - 128) * 1.15f;
			out[2] = 40 + b * 0.7f;
		});
	}
}
