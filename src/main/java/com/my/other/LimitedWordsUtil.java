package com.my.other;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LimitedWordsUtil {
	/**
	 * False when the text holds one of the server's limited words (case ignored), unless that
	 * place of the text is part of an allowed word (e.g. a limited word inside a harmless longer
	 * one). Empty words are ignored; no lists let every text pass.
	 */
	public static boolean wordsPass(String text, ArrayList<String> limited, ArrayList<String> allowed) {
		if (text == null || limited == null || limited.isEmpty()) {
			return true;
		}
		String rest = text.toLowerCase();
		if (allowed != null) {
			// Longer allowed words first, so one that holds a shorter one is still found whole.
			ArrayList<String> longestFirst = new ArrayList<String>(allowed);
			Collections.sort(longestFirst, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return (b == null ? 0 : b.length()) - (a == null ? 0 : a.length());
				}
			});
			for (String word : longestFirst) {
				if (word != null && !word.trim().isEmpty()) {
					// A mark no word holds, so the pieces on its two sides can't join into a limited word.
					rest = rest.replace(word.trim().toLowerCase(), "\u0000");
				}
			}
		}
		for (String word : limited) {
			if (word != null && !word.trim().isEmpty() && rest.contains(word.trim().toLowerCase())) {
				return false;
			}
		}
		return true;
	}
}
