package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the AMap map SDK's marker images (the map renderer is not rebuilt).
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new BitmapDescriptor(bitmap);
	}
}
