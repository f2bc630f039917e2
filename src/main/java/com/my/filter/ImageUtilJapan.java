package com.my.filter;

import android.graphics.Bitmap;

/**
 * An airy Japanese look: brighter, softer, a little less colour and a cool cast. Blended with the
 * original by rate (0..1), see ColorGrade.
 */
public class ImageUtilJapan {

	public Bitmap japanFilter(Bitmap bmp, float rate) {
		return ColorGrade.apply(bmp, rate, (r, g, b, out) -> {
			int grey = (r * 299 + g * 587 + b * 114) / 1000;
			// Lift the shadows (a gamma below 1), take a fifth of the colour away, tint cool.
			out[0] = 255 * (float) Math.pow((grey + (r - grey) * 0.8f) / 255f, 0.75f) - 4;
			out[1] = 255 * (float) Math.pow((grey + (g - grey) * 0.8f) / 255f, 0.75f) + 3;
			out[2] = 255 * (float) Math.pow((grey + (b - grey) * 0.8f) / 255f, 0.75f) + 10;
		});
	}
}
