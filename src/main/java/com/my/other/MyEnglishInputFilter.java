package com.my.other;

import android.text.InputFilter;
import android.text.Spanned;

/** For English events: keeps printable ASCII and line breaks, drops every other character. */
public class MyEnglishInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder kept = new StringBuilder(end - start);
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if ((c >= 0x20 && c < 0x7F) || c == '\n') {
				kept.append(c);
			}
		}
		return kept.length() == end - start ? null : kept.toString();
	}
}
