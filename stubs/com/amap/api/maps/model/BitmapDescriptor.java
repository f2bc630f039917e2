package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the AMap map SDK's marker image (the map renderer is not rebuilt): the bitmap the map view
 * draws for a marker.
 */
public class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
