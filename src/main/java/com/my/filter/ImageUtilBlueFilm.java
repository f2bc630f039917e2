package com.my.filter;

import android.graphics.Bitmap;

/**
 * A cool blue film: shadows and midtones lean to blue and cyan, reds are held back. Blended with the
 * original by rate (0..1), see ColorGrade.
 */
public class ImageUtilBlueFilm {

	public Bitmap process(Bitmap bmp, float rate) {
		return ColorGrade.apply(bmp, rate, (r, g, b, out) -> {
			out[0] = r * 0.82f;
			out[1] = g * 0.94f + 8;
			out[2] = b * 0.85f + 45;
		});
	}
}
