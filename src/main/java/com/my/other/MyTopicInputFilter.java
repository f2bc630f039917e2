package com.my.other;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * A topic is one short word group shown between '#' marks (#topic#): '#' and white space are
 * dropped, and the topic stays within MAX_LENGTH characters.
 */
public class MyTopicInputFilter implements InputFilter {
	public static final int MAX_LENGTH = 20;

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (c != '#' && c != '\uFF03' && !Character.isWhitespace(c) && c != '\u3000') {
				kept.append(c);
			}
		}
		int room = MAX_LENGTH - (dest.length() - (dend - dstart));
		if (room <= 0) {
			return "";
		}
		if (kept.length() > room) {
			int cut = room;
			if (Character.isHighSurrogate(kept.charAt(cut - 1))) {
				cut--;
			}
			return kept.substring(0, cut);
		}
		return kept.length() == end - start ? null : kept.toString();
	}
}
