package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's map controls (the map renderer is not rebuilt): the plain map view
 * draws no controls, so these settings change nothing.
 */
public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setLogoPosition(int position) {
	}
}
