package com.my.other;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Lets the ClickableSpans of a TextView (links set by LinkifyTxtUtil) react to a tap without a
 * movement method, so the text view keeps its own click and long-click handling elsewhere.
 */
public class IMCustomTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!(v instanceof TextView)) {
			return false;
		}
		TextView textView = (TextView) v;
		CharSequence text = textView.getText();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (!(text instanceof Spanned) || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)) {
			return false;
		}
		Layout layout = textView.getLayout();
		if (layout == null) {
			return false;
		}
		int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
		int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
		int line = layout.getLineForVertical(y);
		if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
			return false;
		}
		int offset = layout.getOffsetForHorizontal(line, x);
		ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
		if (spans.length == 0) {
			return false;
		}
		if (action == MotionEvent.ACTION_UP) {
			spans[0].onClick(textView);
		}
		return true;
	}
}
