package com.my.other;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A ViewPager scroller that moves at one speed: a whole page (screenWidth) takes PAGE_DURATION ms,
 * a shorter way proportionally less, whatever duration the pager asks for.
 */
public class FixedSpeedScroller extends Scroller {
	private static final int PAGE_DURATION = 400;
	private final int screenWidth;

	public FixedSpeedScroller(Context context, Interpolator interpolator, int screenWidth) {
		super(context, interpolator);
		this.screenWidth = Math.max(1, screenWidth);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, duration(dx, dy));
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration(dx, dy));
	}

	private int duration(int dx, int dy) {
		int distance = Math.max(Math.abs(dx), Math.abs(dy));
		return Math.max(1, (int) ((long) PAGE_DURATION * Math.min(distance, screenWidth) / screenWidth));
	}
}
