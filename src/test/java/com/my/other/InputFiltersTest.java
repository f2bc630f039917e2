/*
 * Checks the app's InputFilter classes by setting them on a real EditText, so each filter runs
 * whenever setText or append feeds it text.
 */
package com.my.other;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

	private static EditText edit(InputFilter... filters) {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		editText.setFilters(filters);
		return editText;
	}

	@Test
	public void emojiFilterDropsEmojiAndKeepsOtherText() {
		// The emoji filter runs before a length limit of 12; the 10 characters kept fit under it,
		// so only the face emoji and the heart with its variation selector are lost.
		EditText editText = edit(new MyEmojiInputFilter(), new InputFilter.LengthFilter(12));
		editText.setText("星巴克\uD83D\uDE00咖啡\u2764\uFE0F Cafe");
		assertEquals("星巴克咖啡 Cafe", editText.getText().toString());
	}

	@Test
	public void englishFilterKeepsAsciiAndLineBreaksOnly() {
		EditText editText = edit(new MyEnglishInputFilter(), new InputFilter.LengthFilter(400));
		// Only ASCII and the line break survive: the two Chinese characters go, while the space
		// before them stays.
		editText.setText("Meet at 5pm, 北门!\nOK");
		assertEquals("Meet at 5pm, !\nOK", editText.getText().toString());
	}

	@Test
	public void topicFilterDropsMarksAndSpacesAndKeepsTheTopicShort() {
		EditText editText = edit(new MyTopicInputFilter());
		// Hash marks, spaces and the line break are all dropped, leaving 6 characters.
		editText.setText("#有趣 就是\n生活#");
		assertEquals("有趣就是生活", editText.getText().toString());
		// Twenty characters are appended to 6, and only 14 of them are kept, which puts MAX_LENGTH
		// at 20.
		editText.append("一二三四五六七八九十一二三四五六七八九十");
		assertEquals(MyTopicInputFilter.MAX_LENGTH, editText.getText().length());
		assertEquals("有趣就是生活一二三四五六七八九十一二三四", editText.getText().toString());
	}
}
