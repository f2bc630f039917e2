package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK's utilities: the real distance in metres between two coordinates, as
 * android.location.Location computes it on the WGS84 ellipsoid.
 */
public class AMapUtils {

	public static float calculateLineDistance(LatLng from, LatLng to) {
		float[] results = new float[1];
		Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
		return results[0];
	}
}
