package com.amap.api.maps.model.animation;

import android.view.animation.Interpolator;

/**
 * Stand-in for the AMap map SDK's marker animation (the map renderer is not rebuilt): the plain map view
 * shows a marker at its animation's end state at once, so duration and interpolator change nothing.
 */
public abstract class Animation {

	public void setDuration(long duration) {
	}

	public void setInterpolator(Interpolator interpolator) {
	}
}
