package com.my.other;

import android.view.MotionEvent;

public class MathUtil {
	/**
	 * Distance in px between the first two pointers of the event; 0 while fewer than two are down.
	 */
	public static float calculateDistanceOf2Point(int pointerCount, MotionEvent event) {
		if (pointerCount < 2 || event.getPointerCount() < 2) {
			return 0;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
