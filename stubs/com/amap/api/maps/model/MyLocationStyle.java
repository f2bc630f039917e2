package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's my-location style (the map renderer is not rebuilt): the plain map view
 * draws no my-location dot, so the style changes nothing.
 */
public class MyLocationStyle {

	public MyLocationStyle interval(long interval) {
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle myLocationType(int type) {
		return this;
	}

	public MyLocationStyle showMyLocation(boolean show) {
		return this;
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		return this;
	}

	public MyLocationStyle anchor(float u, float v) {
		return this;
	}
}
