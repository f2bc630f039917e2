package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's coordinate (the map renderer is not rebuilt): latitude and longitude in
 * degrees. Checked coordinates keep the latitude within [-90, 90] and wrap the longitude into [-180, 180).
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this(latitude, longitude, true);
	}

	public LatLng(double latitude, double longitude, boolean isCheck) {
		if (isCheck) {
			latitude = Math.max(-90, Math.min(90, latitude));
			longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
		}
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
