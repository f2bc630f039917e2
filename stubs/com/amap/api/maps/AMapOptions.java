package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap map SDK's map view options (the map renderer is not rebuilt): the camera the map
 * view starts at, and the logo position at the bottom left that the app's maps ask for.
 */
public class AMapOptions {

	public static final int LOGO_POSITION_BOTTOM_LEFT = 0;

	CameraPosition camera;

	public AMapOptions camera(CameraPosition camera) {
		this.camera = camera;
		return this;
	}
}
