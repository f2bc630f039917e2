/*
 * Checks LimitedWordsUtil.wordsPass(text, limited, allowed): a text fails when it holds a limited
 * word, whatever its case, unless that occurrence lies inside an allowed word.
 */
package com.my.other;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class LimitedWordsUtilTest {

	private static ArrayList<String> list(String... words) {
		return new ArrayList<String>(Arrays.asList(words));
	}

	@Test
	public void limitedWordStopsTheTextWhateverItsCase() {
		assertFalse(LimitedWordsUtil.wordsPass("买 CHEAP 药", list("cheap"), list()));
		assertTrue(LimitedWordsUtil.wordsPass("今天天气很好", list("cheap"), list()));
	}

	@Test
	public void allowedWordExcusesOnlyTheLimitedWordInsideIt() {
		ArrayList<String> limited = list("操");
		ArrayList<String> allowed = list("体操", "操场");
		assertTrue(LimitedWordsUtil.wordsPass("去操场看体操", limited, allowed));
		// In "体操操" the first 操 lies inside 体操 but the second is inside no allowed word, so the
		// text fails.
		assertFalse(LimitedWordsUtil.wordsPass("体操操", limited, allowed));
	}

	@Test
	public void longerAllowedWordIsFoundWholeBeforeAShorterOne() {
		// "bcd" lies inside "abcd" but not inside "ab"; the text passes only if "abcd" is matched
		// whole instead of "ab" taking the first two letters.
		assertTrue(LimitedWordsUtil.wordsPass("abcd", list("bcd"), list("ab", "abcd")));
	}

	@Test
	public void noListsOrEmptyWordsLetEveryTextPass() {
		assertTrue(LimitedWordsUtil.wordsPass("任何内容", new ArrayList<String>(), new ArrayList<String>()));
		// Empty and blank limited words must not block anything.
		assertTrue(LimitedWordsUtil.wordsPass("任何内容", list("", " "), list()));
	}
}
