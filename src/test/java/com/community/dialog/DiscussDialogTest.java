/*
 * Exercises a post's comment list and its bottom editor from the feed, checking each comment,
 * like, reply and refusal on screen and in the backend's stored discussions. openComments opens
 * the first nearby post and then its comment dialog, and openEditor opens the editor from that
 * dialog. row finds a listed comment by its exact text among the list's current child views. Seed
 * comments go straight to the backend through comment. send returns the toast that answers a post,
 * so the refusal tests compare messages as well as stored counts.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import standin.FeedModules;

/** The comments of a post (DiscussDialog, DiscussAdapter). */
public class DiscussDialogTest extends FeedTestBase {

	@Test
	public void aCommentWithEmojiAndAPhotoFromTheCameraIsPostedAndShown() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		login("13900000001");
		CommunityActivity activity = startMain();
		Dialog comments = openComments(activity);
		Dialog editor = openEditor(comments);
		EditText edit = (EditText) editor.findViewById(R.id.dialog_bottom_edittxt);
		edit.setText("真好看");
		// The cursor sits at offset 3, after all three characters, so the emoji is appended at the
		// end.
		edit.setSelection(3);
		click(editor, R.id.dialog_bottom_emoji_btn);
		ListView emojis = (ListView) editor.findViewById(R.id.dialog_bottom_emoji_listview);
		// The first emoji of the picker's second row.
		TextView emoji = (TextView) row(emojis, 1).findViewById(R.id.item_emoji_txt0);
		emoji.performClick();
		String text = "真好看" + emoji.getText();
		assertEquals(text, edit.getText().toString());

		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		// extra_btn2 is the camera; the permission is granted beforehand so the camera request
		// goes through.
		click(editor, R.id.dialog_bottom_edittxt_extra_btn2);
		// The camera's answer is handed to the activity. The image dialog's share bar then
		// confirms the photo, and the editor shows it attached.
		cameraReturns(activity, ".chatTemp.png", false);
		click(latestDialog(), R.id.basic_img_process_title_bar_share_lyt);
		assertTrue(editor.findViewById(R.id.dialog_bottom_edittxt_extra_img).isShown());

		click(editor, R.id.dialog_bottom_edittxt_send);
		FeedModules.Work work = backend.feed.work(name);
		waitFor("the comment stored", () -> work.discussions.size() == 1, 5000);
		FeedModules.Discussion stored = work.discussions.get(0);
		assertEquals(text, stored.text);
		// The stored image URL's CDN host is swapped for the backend's bucket path to find the
		// uploaded object.
		assertNotNull(backend.getObject(stored.imgUrl.replace("https://discussimg2.cdn.bcebos.com", "/bos/discussimg2")));
		// A new comment leaves the post's author one unread board message.
		assertEquals("the author hears of it", 1, backend.board.unread(author));
		waitFor("the comment shown", () -> row(comments, text) != null, 5000);
	}

	@Test
	public void aCommentWithAPlaceIsPosted() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		login("13900000001");
		Dialog editor = openEditor(openComments(startMain()));
		// Location is granted after the editor opens, before the place button is tapped.
		grantLocation();
		click(editor, R.id.dialog_bottom_edittxt_extra_btn3);
		Dialog place = latestDialog();
		waitFor("my place", () -> !text(place, R.id.dialog_chat_send_location_poi_title_txt).isEmpty(), 3000);
		click(place, R.id.dialog_chat_send_location_btn);
		// The picker's place lands in the editor's location label. It becomes the comment's
		// location description, with a non-zero latitude.
		assertEquals("天安门广场", text(editor, R.id.dialog_bottom_edittxt_extra_location_txt));
		click(editor, R.id.dialog_bottom_edittxt_send);
		FeedModules.Work work = backend.feed.work(name);
		waitFor("the comment stored", () -> work.discussions.size() == 1, 5000);
		assertEquals("天安门广场", work.discussions.get(0).locationDesc);
		assertTrue(work.discussions.get(0).latitude != 0);
	}

	@Test
	public void aCommentIsLikedRepliedToAndDeletedByItsWriter() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		String me = login("13900000001");
		comment(me, name, "第一条");
		FeedModules.Discussion stored = backend.feed.work(name).discussions.get(0);
		Dialog comments = openComments(startMain());
		waitFor("the comment shown", () -> row(comments, "第一条") != null, 5000);

		row(comments, "第一条").findViewById(R.id.commty_discuss_item_like_btn).performClick();
		waitFor("liked", () -> ((TextView) row(comments, "第一条").findViewById(R.id.commty_discuss_item_like_count_txt))
				.getText().toString().equals("1"), 3000);
		assertTrue(stored.likes.contains(me));

		// Clicking a comment's text opens a reply editor tied to that comment.
		row(comments, "第一条").findViewById(R.id.commty_discuss_item_content_txt).performClick();
		Dialog editor = latestDialog();
		((EditText) editor.findViewById(R.id.dialog_bottom_edittxt)).setText("楼主说得对");
		click(editor, R.id.dialog_bottom_edittxt_send);
		waitFor("the reply stored", () -> stored.replies.size() == 1, 3000);
		assertEquals("楼主说得对", stored.replies.get(0).text);
		waitFor("the reply shown", () -> ((TextView) row(comments, "第一条")
				.findViewById(R.id.commty_discuss_item_reply_content_txt)).getText().toString().contains("楼主说得对"), 3000);
		// The reply area opens the reply list dialog, which holds the one reply.
		row(comments, "第一条").findViewById(R.id.commty_discuss_item_reply_lyt).performClick();
		Dialog replies = latestDialog();
		ListView list = (ListView) replies.findViewById(R.id.reply_list_listview);
		waitFor("the replies listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000);
		replies.dismiss();
		idle(400);

		// Long-pressing the writer's own comment offers delete, and deleting removes it from the
		// backend and the list.
		row(comments, "第一条").findViewById(R.id.commty_discuss_item_content_txt).performLongClick();
		clickText(latestDialog(), app().getString(R.string.delete_discuss));
		waitFor("deleted", () -> backend.feed.work(name).discussions.isEmpty(), 3000);
		waitFor("the row gone", () -> row(comments, "第一条") == null, 3000);
	}

	@Test
	public void refusedCommentsSayWhy() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		String me = login("13900000001");
		comment(me, name, "你好");
		backend.feed.limitedWords.add("坏词");
		Dialog comments = openComments(startMain());
		// The seed "你好" is already stored, so sending it again is refused as a repeat.
		assertEquals("不要重复评论相同内容哦", send(comments, "你好"));
		assertEquals(app().getString(R.string.limited_words), send(comments, "这是坏词"));
		// Once banned, even a clean new comment is refused.
		backend.feed.banned.add(me);
		assertEquals(app().getString(R.string.forbidden), send(comments, "换一句"));
		// Only the seed comment was stored; all three sends were refused.
		assertEquals(1, backend.feed.work(name).discussions.size());
	}

	@Test
	public void aPlaceAloneIsSentFromTheOuterSubmitButton() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		login("13900000001");
		Dialog comments = openComments(startMain());
		Dialog editor = openEditor(comments);
		grantLocation();
		click(editor, R.id.dialog_bottom_edittxt_extra_btn3);
		Dialog place = latestDialog();
		waitFor("my place", () -> !text(place, R.id.dialog_chat_send_location_poi_title_txt).isEmpty(), 3000);
		click(place, R.id.dialog_chat_send_location_btn);
		// The editor closes with only a place attached; the comment dialog's own submit button
		// still sends that place as a comment.
		editor.dismiss();
		idle(300);
		click(comments, R.id.dialog_submit_my_discuss);
		waitFor("the comment stored", () -> backend.feed.work(name).discussions.size() == 1, 5000);
		assertEquals("天安门广场", backend.feed.work(name).discussions.get(0).locationDesc);
	}

	@Test
	public void theKeyboardsActionKeyAndAnEmojiOverASelectionKeepTheTextWhole() throws Exception {
		String author = login("13900000002");
		publish(author, "山顶", "", "");
		login("13900000001");
		Dialog editor = openEditor(openComments(startMain()));
		EditText edit = (EditText) editor.findViewById(R.id.dialog_bottom_edittxt);
		edit.setText("真好看");
		// The done action must leave the text unchanged.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Selection 1 to 2 covers the middle character, and the emoji replaces it. The cursor
		// lands after the emoji: with a two-char emoji, selection start = 1 + 2 = 3.
		edit.setSelection(1, 2);
		click(editor, R.id.dialog_bottom_emoji_btn);
		ListView emojis = (ListView) editor.findViewById(R.id.dialog_bottom_emoji_listview);
		TextView emoji = (TextView) row(emojis, 1).findViewById(R.id.item_emoji_txt0);
		emoji.performClick();
		assertEquals("真" + emoji.getText() + "看", edit.getText().toString());
		assertEquals(1 + emoji.getText().length(), edit.getSelectionStart());
	}

	@Test
	public void aLikeTappedOfflineIsTakenOnceOnlineAgain() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		String me = login("13900000001");
		comment(me, name, "第一条");
		FeedModules.Discussion stored = backend.feed.work(name).discussions.get(0);
		Dialog comments = openComments(startMain());
		waitFor("the comment shown", () -> row(comments, "第一条") != null, 5000);
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Without an active network the tap is answered with a toast, and no like reaches the
		// backend.
		shadowOf(network).setActiveNetworkInfo(null);
		row(comments, "第一条").findViewById(R.id.commty_discuss_item_like_btn).performClick();
		assertEquals(app().getString(R.string.network_unusable), toast());
		// With the network back, a second tap stores the like.
		shadowOf(network).setActiveNetworkInfo(online);
		row(comments, "第一条").findViewById(R.id.commty_discuss_item_like_btn).performClick();
		waitFor("liked", () -> stored.likes.contains(me), 3000);
	}

	/** Writes text in the comment editor and sends it; the toast that answers. */
	private static String send(Dialog comments, String text) {
		Dialog editor = openEditor(comments);
		((EditText) editor.findViewById(R.id.dialog_bottom_edittxt)).setText(text);
		// Resetting first means the wait sees only the answer to this send.
		ShadowToast.reset();
		click(editor, R.id.dialog_bottom_edittxt_send);
		waitFor("an answer", () -> !toast().isEmpty(), 3000);
		return toast();
	}

	/** From the feed: the post's viewer, then its comment button. */
	static Dialog openComments(CommunityActivity activity) {
		Dialog post = openFirstRow(nearList(activity, 1));
		click(post, R.id.commty_dialog_bigimg_discuss_btn);
		Dialog comments = latestDialog();
		// The comment dialog gets 300 ms to settle before it is used.
		idle(300);
		return comments;
	}

	static Dialog openEditor(Dialog comments) {
		click(comments, R.id.dialog_edit_my_discuss);
		return latestDialog();
	}

	/** The row of the comment list that shows this text, null when none does. */
	static View row(Dialog comments, String text) {
		ListView list = (ListView) comments.findViewById(R.id.dialog_discuss_listview);
		// Only attached child rows are searched, so a comment scrolled out of view reads as null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(R.id.commty_discuss_item_content_txt);
			if (content != null && content.getText().toString().equals(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A comment as DiscussDialog sends it. */
	static String comment(String phone, String name, String text) throws Exception {
		// The work's name is sent without its first character, and the text is URL-encoded as
		// UTF-8.
		return call(phone, "discuss", "decode=1&img=" + name.substring(1) + "&discuss=" + URLEncoder.encode(text, "UTF-8"));
	}
}
