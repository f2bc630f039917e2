package com.my.other;

import android.text.InputFilter;
import android.text.Spanned;

/** Drops emoji from what is typed or pasted; other text passes as it is. */
public class MyEmojiInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String input = source.subSequence(start, end).toString();
		if (!EmojiUtil.isContainEmoji(input)) {
			return null;
		}
		return EmojiUtil.filterEmoji1(input);
	}
}
