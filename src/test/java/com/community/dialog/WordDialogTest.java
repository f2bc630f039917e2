/*
 * Two tests each log in as an author to publish a post, then log in as a second user and open that
 * post from the nearby list. The first drives the long-press menu on the post's text: copy, edit
 * then copy, and translate, checking the clipboard and the word dialog after each. The second
 * swaps the post's stored picture for a generated page, long-presses it to read its lines, and
 * waits for the translated picture to be saved under the MD5 of the picture's CDN address.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.R;
import com.my.other.MyAppSecurityUtil;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** The text of a post copied, edited and translated, and the writing in its picture read and translated. */
public class WordDialogTest extends FeedTestBase {

	@Test
	public void aPostsTextIsCopiedEditedAndTranslated() throws Exception {
		String author = login("13900000002");
		publish(author, "春眠不觉晓", "", "");
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		click(post, R.id.commty_dialog_bigimg_comment_txt);
		Dialog words = latestDialog();
		assertEquals("春眠不觉晓", text(words, R.id.word_dialog_txt));

		// The menu is opened again with a new long press before each action.
		words.findViewById(R.id.word_dialog_txt).performLongClick();
		clickText(latestDialog(), "复制");
		assertEquals("春眠不觉晓", clipboard());

		words.findViewById(R.id.word_dialog_txt).performLongClick();
		clickText(latestDialog(), "编辑");
		Dialog edit = latestDialog();
		((EditText) edit.findViewById(R.id.dialog_copy_txt_edittxt)).setText("春眠不觉晓，处处闻啼鸟");
		// The edit dialog's button copies the edited text, so the clipboard now holds the longer
		// line in place of the first copy.
		click(edit, R.id.dialog_copy_txt_btn);
		assertEquals("春眠不觉晓，处处闻啼鸟", clipboard());

		words.findViewById(R.id.word_dialog_txt).performLongClick();
		clickText(latestDialog(), "翻译");
		Dialog translate = latestDialog();
		click(translate, R.id.dialog_text_trans_confirm_btn);
		// Translation is done once a new dialog replaces the translate dialog as the latest. The
		// expected text is the source text with "[en] " in front.
		waitFor("the translation", () -> latestDialog() != translate, 5000);
		assertEquals("[en] 春眠不觉晓", text(latestDialog(), R.id.word_dialog_txt));
	}

	@Test
	public void theWritingInAPostsPictureIsReadAndKept() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "一页笔记", "", "");
		// The object is stored under the name publish returned, minus its first character, so the
		// post loads the generated page instead of its own picture.
		backend.putObject("/bos/mmtdata/" + name.substring(1), writing());
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		View picture = post.findViewById(R.id.view_pager_item_img);
		waitFor("the picture", () -> ((android.widget.ImageView) picture).getDrawable() != null, 5000);
		longPress(picture);
		clickText(latestDialog(), "提取文字");
		waitFor("the lines read", () -> latestDialog().findViewById(R.id.dialog_trans_img_word_lyt) != null, 8000);
		LinearLayout lines = (LinearLayout) latestDialog().findViewById(R.id.dialog_trans_img_word_lyt);
		// There are two children, one for each dark band drawn by writing(). The first child's
		// text starts with "第1行".
		assertEquals(2, lines.getChildCount());
		assertEquals("第1行", ((TextView) lines.getChildAt(0)).getText().toString().substring(0, 3));
		// The same name, without its first character, is added to the CDN host. The MD5 of that
		// address becomes the key of the kept translation.
		String url = "https://mmtdata.cdn.bcebos.com/" + name.substring(1);
		waitFor("the translation kept", () -> backend.getObject("/bos/transimg/"
				+ MyAppSecurityUtil.getStringMD5(url) + ".jpg") != null, 5000);
	}

	/** A white page with two dark lines of "writing". */
	private static byte[] writing() {
		// On a 400x300 white page, the first band is 320x30 at (40,60), rows 60 to 89. The second
		// is 260x30 at (40,170), rows 170 to 199. That leaves 80 white rows between them.
		Bitmap page = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		int[] ink = new int[320 * 30];
		Arrays.fill(ink, Color.BLACK);
		page.setPixels(ink, 0, 320, 40, 60, 320, 30);
		// Each row takes 260 pixels from the 9600-pixel ink array, which is more than the 7800
		// needed.
		page.setPixels(ink, 0, 260, 40, 170, 260, 30);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		page.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Fails the test when nothing was copied, before the first item's text is read.
		assertNotNull(clipboard.getPrimaryClip());
		return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
	}
}
