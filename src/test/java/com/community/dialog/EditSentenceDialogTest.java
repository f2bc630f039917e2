/*
 * Checks which caption ends up in the share screen's comment box, or on a post's picture card,
 * after the sentence editors are used. Each test logs in a phone number and opens a screen through
 * the base class helpers. It then clicks through the dialogs in the order they open, taking each
 * from latestDialog, and reads back the text or bitmap. catalogue fetches the same sentences
 * resource the app loads, so a randomly drawn sentence is checked against server data rather than
 * a fixed list.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.community.other.GetDataFromServer;
import com.melvitro.memory.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Caption editors (EditSentenceDialog with its catalogue and AI sentence, BigEditDialog) and the card. */
public class EditSentenceDialogTest extends FeedTestBase {

	@Test
	public void aCaptionIsPickedFromTheCatalogueDrawnByAiAndWrittenBig() throws Exception {
		login("13900000001");
		Dialog share = ShareImgDialogTest.openShare(startMain(), 1);
		EditText comment = (EditText) share.findViewById(R.id.subview_share_edit_my_comment);

		click(share, R.id.subview_share_comment_template_btn);
		Dialog sentences = latestDialog();
		ListView list = (ListView) sentences.findViewById(R.id.dialog_sentences_listview);
		// The catalogue loads asynchronously, so row 0 can only be clicked once the adapter exists
		// and holds at least one sentence.
		waitFor("the catalogue", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
		row(list, 0).performClick();
		click(sentences, R.id.dialog_edit_words_btn_title_right);
		// Choosing row 0 and confirming with the title's right button copies that sentence into
		// the share comment; the expected text is the first sentence the test server serves.
		assertEquals("把今天的光，收进明天的口袋", comment.getText().toString());

		click(share, R.id.subview_share_comment_template_btn);
		Dialog random = latestDialog();
		// The second editor is given time to settle before its random image is tapped to draw a
		// sentence.
		idle(500);
		click(random, R.id.dialog_edit_words_random_img);
		String drawn = ((EditText) random.findViewById(R.id.dialog_edit_words_edittxt)).getText().toString();
		// The drawn sentence is searched for with quotes around it, inside the JSON text of the 唯美
		// list, so a sentence that is only part of a longer one does not match.
		assertTrue(drawn, catalogue("唯美").contains("\"" + drawn + "\""));

		// The random editor is closed first so that latestDialog returns the big editor that opens
		// next.
		random.dismiss();
		idle(400);
		click(share, R.id.subview_share_big_edit);
		Dialog big = latestDialog();
		((EditText) big.findViewById(R.id.dialog_share_bottom_edittxt)).setText("第一行\n第二行");
		big.dismiss();
		idle(100);
		// Closing the big editor, with no confirm button, writes its text back to the comment,
		// newline included.
		assertEquals("第一行\n第二行", comment.getText().toString());
	}

	@Test
	public void aPostsPictureBecomesACardWithNewWords() throws Exception {
		String author = login("13900000002");
		// The post is published by another phone, so the second user sees it as the only row of
		// the nearby list.
		publish(author, "原来的话", "", "");
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		View picture = post.findViewById(R.id.view_pager_item_img);
		// A long press on the picture opens the menu whose 生成图文 row builds the card.
		longPress(picture);
		clickText(latestDialog(), "生成图文");
		Dialog card = latestDialog();
		ImageView image = (ImageView) card.findViewById(R.id.dialog_img_with_word_imgvw);
		// The card's bitmap is kept so its size can be compared after the words change.
		Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
		click(card, R.id.dialog_img_with_word_btn_title_right);
		clickText(latestDialog(), "修改文字");
		Dialog words = latestDialog();
		EditText edit = (EditText) words.findViewById(R.id.dialog_edit_words_edittxt);
		// The word editor opens filled with the post's own comment.
		assertEquals("原来的话", edit.getText().toString());
		edit.setText("新的第一行\n第二行\n第三行");
		click(words, R.id.dialog_edit_words_btn_title_right);
		Bitmap after = ((BitmapDrawable) image.getDrawable()).getBitmap();
		assertEquals(before.getWidth(), after.getWidth());
		// The width stays the same while the height grows, because three lines need more room than
		// one.
		assertTrue("the card grows to hold three lines", after.getHeight() > before.getHeight());
	}

	@Test
	public void theKeyboardsActionKeyKeepsTheCaptionEditorWorking() throws Exception {
		login("13900000001");
		Dialog share = ShareImgDialogTest.openShare(startMain(), 1);
		click(share, R.id.subview_share_comment_template_btn);
		Dialog sentences = latestDialog();
		EditText edit = (EditText) sentences.findViewById(R.id.dialog_edit_words_edittxt);
		edit.setText("一句话");
		// The keyboard's Done action must leave the editor open with its text, so the confirm
		// button still copies 一句话.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		click(sentences, R.id.dialog_edit_words_btn_title_right);
		assertEquals("一句话", ((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).getText().toString());
	}

	/** The sentences of a catalog as the app's catalogue URL serves them. */
	private static String catalogue(String catalog) throws Exception {
		// Every call fetches the catalogue from the server again; the response holds a sentences
		// array whose entries pair a catalog name with its list.
		JSONArray catalogs = new JSONObject(GetDataFromServer.getStringFromServer(app().getString(R.string.sentences_url)))
				.getJSONArray("sentences");
		for (int i = 0; i < catalogs.length(); i++) {
			if (catalogs.getJSONObject(i).getString("catalog").equals(catalog)) {
				return catalogs.getJSONObject(i).getJSONArray("list").toString();
			}
		}
		// No matching catalog gives an empty string, so the contains check in the first test
		// fails.
		return "";
	}
}
