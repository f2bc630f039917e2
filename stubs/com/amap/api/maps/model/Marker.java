package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

/**
 * Stand-in for the AMap map SDK's marker (the map renderer is not rebuilt): a marker that AMap.addMarker
 * put on the plain map view, with its id, its options and whether a tap on it is reported.
 */
public class Marker {

	private final String id;
	private final MarkerOptions options;
	private boolean clickable = true;

	public Marker(String id, MarkerOptions options) {
		this.id = id;
		this.options = options;
	}

	public String getId() {
		return id;
	}

	public MarkerOptions getOptions() {
		return options;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	public boolean isClickable() {
		return clickable;
	}

	/** The plain map view shows a marker at its animation's end state at once. */
	public void setAnimation(Animation animation) {
	}

	public void startAnimation() {
	}
}
