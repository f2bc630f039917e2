package com.my.other;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: when the visible part of the window changes,
 * the listener hears the height hidden at the bottom (heightDifference), as shown when it is more
 * than a quarter of the window, else as hidden.
 */
public class KeyboardStateObserver {

	public interface OnKeyboardVisibilityListener {
		void onKeyboardShow(int heightDifference);

		void onKeyboardHide(int heightDifference);
	}

	private final View decorView;
	private OnKeyboardVisibilityListener listener;
	private int lastDifference = -1;

	public static KeyboardStateObserver getKeyboardStateObserver(Activity activity) {
		return new KeyboardStateObserver(activity);
	}

	private KeyboardStateObserver(Activity activity) {
		decorView = activity.getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				checkKeyboard();
			}
		});
	}

	/** A null listener stops the reports. */
	public void setKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
		this.listener = listener;
	}

	private void checkKeyboard() {
		Rect visible = new Rect();
		decorView.getWindowVisibleDisplayFrame(visible);
		int rootHeight = decorView.getRootView().getHeight();
		int difference = Math.max(0, rootHeight - visible.bottom);
		if (difference == lastDifference || rootHeight == 0) {
			return;
		}
		lastDifference = difference;
		OnKeyboardVisibilityListener l = listener;
		if (l == null) {
			return;
		}
		if (difference > rootHeight / 4) {
			l.onKeyboardShow(difference);
		} else {
			l.onKeyboardHide(difference);
		}
	}
}
