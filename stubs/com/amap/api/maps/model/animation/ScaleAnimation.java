package com.amap.api.maps.model.animation;

/**
 * Stand-in for the AMap map SDK's marker scale animation (the map renderer is not rebuilt): a marker ends
 * at its full size, as the plain map view shows it.
 */
public class ScaleAnimation extends Animation {

	public ScaleAnimation(float fromX, float toX, float fromY, float toY) {
	}
}
