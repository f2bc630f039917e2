/*
 * Checks BaiduTranslate in three ways: translation requests sent to a local StandInBackend,
 * per-phone daily counts kept in shared preferences keyed by kind and day, and the texts stored
 * for a picture URL, where a blank value tells a picture searched with nothing found apart from
 * one never searched.
 */
package com.pelnoren.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.my.other.SPName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class BaiduTranslateTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void textIsTranslatedLineByLineThroughTheService() throws Exception {
		// The finally block stops the backend and clears the memory.server property even when an
		// assertion fails, so no later test sees either of them.
		StandInBackend backend = StandInBackend.startOn(0);
		try {
			// Each line of the input comes back with the target language as a prefix, so the
			// expected value shows that the lines are sent separately; translate with 3 asks for
			// "jp".
			assertEquals("[en] 你好 世界\n[en] 再见", new BaiduTranslate().translateHttpClientGet("你好 世界\n再见", "auto", "en"));
			assertEquals("[jp] 晚安", new BaiduTranslate().translate("晚安", 3));
		} finally {
			backend.stop();
			System.clearProperty("memory.server");
		}
	}

	@Test
	public void dayCountsAreKeptPerPhoneAndKindAndEarlierDaysDropped() {
		// A count of 7 is seeded under the day key 20000101, a day before any current one.
		context.getSharedPreferences(SPName.SP_TRANSLATE_INFO + "13800000001", Context.MODE_PRIVATE).edit()
				.putInt("count:img20000101", 7).commit();
		for (int i = 0; i < 3; i++) {
			// Three img counts and one word count for the same phone must stay apart, another
			// phone must read 0, and the old day's key must be gone after the adds.
			BaiduTranslate.addTranslateCountToday(context, "13800000001", "img");
		}
		BaiduTranslate.addTranslateCountToday(context, "13800000001", "word");
		assertEquals(3, BaiduTranslate.getTranslateCountToday(context, "13800000001", "img"));
		assertEquals(1, BaiduTranslate.getTranslateCountToday(context, "13800000001", "word"));
		assertEquals(0, BaiduTranslate.getTranslateCountToday(context, "13800000002", "img"));
		assertFalse(context.getSharedPreferences(SPName.SP_TRANSLATE_INFO + "13800000001", Context.MODE_PRIVATE)
				.contains("count:img20000101"));
	}

	@Test
	public void pictureTextsTellNeverSearchedFromNothingFound() {
		String url = "https://cdn.example/a.jpg";
		// An unsearched URL gives ""; after setImgTransInfo with empty texts it gives a blank but
		// non-empty value.
		assertEquals("", BaiduTranslate.getImgWords(context, url));
		BaiduTranslate.setImgTransInfo(context, url, "", "");
		assertTrue(BaiduTranslate.getImgWords(context, url).trim().isEmpty());
		assertFalse(BaiduTranslate.getImgWords(context, url).isEmpty());
		BaiduTranslate.setImgTransInfo(context, url, "Hello", "你好");
		assertEquals("你好", BaiduTranslate.getImgTransWords(context, url));
		// The empty flag is kept apart from the texts: storing texts leaves it false until
		// setImgEmpty sets it.
		assertFalse(BaiduTranslate.getImgEmpty(context, url));
		BaiduTranslate.setImgEmpty(context, url);
		assertTrue(BaiduTranslate.getImgEmpty(context, url));
	}
}
