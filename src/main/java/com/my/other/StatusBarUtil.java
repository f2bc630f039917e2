package com.my.other;

import android.app.Activity;

public class StatusBarUtil {
	/**
	 * Height of the status bar in px: the system's status_bar_height, else 6.5% of the screen
	 * width (about what phones use).
	 */
	public static int getStatusBarHeight(Activity activity, int screenWidth) {
		int h = 0;
		try {
			int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0) {
				h = activity.getResources().getDimensionPixelSize(resourceId);
			}
		} catch (Exception e) {
		}
		if (h <= 0) {
			h = (int) (screenWidth * 0.065f);
		}
		return h;
	}
}
