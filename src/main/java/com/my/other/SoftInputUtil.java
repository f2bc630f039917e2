/*
 * Guesses whether the soft keyboard is showing from how much of the window remains visible.
 */
package com.my.other;

import android.app.Activity;
import android.graphics.Rect;

public class SoftInputUtil {
	//判断键盘是否打开
	public static boolean isSoftShowing(Activity mActivity) {
		//获取当屏幕内容的高度
		int screenHeight = mActivity.getWindow().getDecorView().getHeight();
		//获取View可见区域的bottom
		Rect rect = new Rect();
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// A decor height of 2000 gives a threshold of 1500; a visible bottom of 1200 counts as
		// open.
		return screenHeight * 3 / 4 > rect.bottom;
	}
}
