package com.my.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (setScroll(false)), e.g. while a page's picture is
 * zoomed and the finger moves the picture instead.
 */
public class MyViewPager extends ViewPager {
	private boolean scroll = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean scroll) {
		this.scroll = scroll;
	}

	public boolean getScroll() {
		return scroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scroll && super.onTouchEvent(ev);
	}
}
