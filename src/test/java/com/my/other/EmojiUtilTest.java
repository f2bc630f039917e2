/*
 * Checks EmojiUtil's per-phone emoji stores on the Robolectric application context: the
 * recent-emoji line that heads the list of lines, emoji detection and stripping in text, and user
 * emoji saved as a JSON array and read back as lines or by keyword. The last check of the first
 * test shows that each phone keeps its own history.
 */
package com.my.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.community.chat.UsrEmojiInfo;
import com.community.chat.UsrEmojiInfoLine;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmojiUtilTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void recentLineComesFirstNewestFirstAndKeepsSeven() throws Exception {
		// Before any click the first line has flag 2, like the plain lines checked below, and
		// there is no fast-reply emoji.
		ArrayList<EmojiUtil.EmojiLineInfo> lines = EmojiUtil.getEmojiLineInfo(context, "13800000001");
		assertEquals(2, lines.get(0).getFlag());
		assertNull(EmojiUtil.getFastReplyEmoji(context, "13800000001"));
		// Nine clicks of U+1F600 to U+1F608, then U+1F603 once more; the newest click must come
		// first and the one before it, U+1F608, second.
		for (int i = 0; i < 9; i++) {
			EmojiUtil.setLatestClickEmoji(context, "13800000001", new String(Character.toChars(0x1F600 + i)));
		}
		EmojiUtil.setLatestClickEmoji(context, "13800000001", "\uD83D\uDE03");
		lines = EmojiUtil.getEmojiLineInfo(context, "13800000001");
		String[] recent = lines.get(0).getEmoji();
		// Once clicks exist, the first line carries flag 1 and holds exactly LINE_LENGTH entries.
		assertEquals(1, lines.get(0).getFlag());
		assertEquals(EmojiUtil.LINE_LENGTH, recent.length);
		// The entries are stored URL-encoded, so they are decoded as UTF-8 before comparing.
		assertEquals("\uD83D\uDE03", URLDecoder.decode(recent[0], "UTF-8"));
		assertEquals(new String(Character.toChars(0x1F608)), URLDecoder.decode(recent[1], "UTF-8"));
		// Every line after the first must be a plain line of flag 2 with LINE_LENGTH entries.
		for (int i = 1; i < lines.size(); i++) {
			assertEquals(2, lines.get(i).getFlag());
			assertEquals(EmojiUtil.LINE_LENGTH, lines.get(i).getEmoji().length);
		}
		// Another phone has its own history.
		assertEquals(2, EmojiUtil.getEmojiLineInfo(context, "13800000002").get(0).getFlag());
	}

	@Test
	public void emojiAreFoundAndStrippedInText() {
		assertTrue(EmojiUtil.isContainEmoji("好\uD83D\uDC4D"));
		assertFalse(EmojiUtil.isContainEmoji("普通文字 abc，。！"));
		// A heart with its variation selector and a face emoji are both removed, leaving only the
		// Chinese text.
		assertEquals("好的", EmojiUtil.filterEmoji1("好\u2764\uFE0F的\uD83D\uDE02"));
	}

	@Test
	public void userEmojiRefillTheCallersListInLinesOfFourAfterTheAddPlace() throws Exception {
		// Five entries e0 to e4: e4 has type 2, read back below as EMOJI_TYPE_GIF, and only e2
		// carries a note.
		JSONArray list = new JSONArray();
		for (int i = 0; i < 5; i++) {
			list.put(new JSONObject().put("name", "e" + i).put("url", "https://cdn.example/e" + i)
					.put("type", i == 4 ? 2 : 1).put("note", i == 2 ? "早上好" : ""));
		}
		EmojiUtil.setUsrEmoji(context, "13800000003", list);
		// The caller's list already holds one empty line; getUsrEmoji must fill and return this
		// same list object.
		ArrayList<UsrEmojiInfoLine> held = new ArrayList<UsrEmojiInfoLine>();
		held.add(new UsrEmojiInfoLine(new ArrayList<UsrEmojiInfo>()));
		ArrayList<UsrEmojiInfoLine> lines = EmojiUtil.getUsrEmoji(context, "13800000003", held);
		assertSame(held, lines);
		// Two lines in all: slot 0 of the first holds an entry with an empty name, so e2 falls in
		// slot 3, and the second line holds the last two entries, with e4 at index 1.
		assertEquals(2, lines.size());
		assertEquals("", lines.get(0).getEmojiLine().get(0).getEmojiName());
		assertEquals("e2", lines.get(0).getEmojiLine().get(3).getEmojiName());
		assertEquals(2, lines.get(1).getEmojiLine().size());
		assertEquals(UsrEmojiInfo.EMOJI_TYPE_GIF, lines.get(1).getEmojiLine().get(1).getEmojiType());

		// The keyword search matches notes inside the text: "早上好" occurs in "大家早上好呀", so only e2
		// is found, while a blank text finds nothing.
		ArrayList<UsrEmojiInfo> found = EmojiUtil.getKeyWordUsrEmoji(context, "13800000003", "大家早上好呀");
		assertEquals(1, found.size());
		assertEquals("e2", found.get(0).getEmojiName());
		assertTrue(EmojiUtil.getKeyWordUsrEmoji(context, "13800000003", "  ").isEmpty());
	}
}
