/*
 * Drives the community posting flow through its dialogs and checks what the backend held by
 * FeedTestBase ends up storing. Each test logs in, starts the main activity and only then opens
 * dialogs, because the create button lives on that activity. openAlbum seeds the media store and
 * opens the album, and openShare builds on it to reach the share dialog. The tests then poll
 * backend.feed until the post arrives, check its fields and uploaded objects, and pull the nearby
 * list to see the post there.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.FeedModules;

/**
 * Publishing pictures (ShareImgDialog) or a video (VideoDialog) with comment, topic, place and download choice;
 * the post in the feed.
 */
public class ShareImgDialogTest extends FeedTestBase {

	@Test
	public void twoPicturesArePublishedAndShowInTheFeed() throws Exception {
		// The returned identity is what the stored post's phone must match.
		String me = login("13900000001");
		// Location is granted before the activity starts; the place is then picked from the second
		// entry of the place dialog and must be stored as the address asserted below.
		grantLocation();
		CommunityActivity activity = startMain();
		Dialog share = openShare(activity, 2);
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("周末去爬山");
		click(share, R.id.subview_share_topic_lyt);
		Dialog topic = latestDialog();
		((EditText) topic.findViewById(R.id.dialog_edit_my_topic_edittxt)).setText("爬山");
		click(topic, R.id.dialog_edit_my_topic_confirm_btn);
		click(share, R.id.subview_share_location_lyt);
		click(latestDialog(), R.id.dialog_select_location_lyt2);
		// One tap on the private row: the post must still show nearby but must not allow
		// downloads.
		click(share, R.id.subview_share_private_lyt);
		click(share, R.id.subview_share_title_confirm_lyt);

		// The upload finishes later, so this polls for up to 8000 ms; a size of exactly one also
		// rules out a double post.
		waitFor("the post stored", () -> backend.feed.works.size() == 1, 8000);
		FeedModules.Work work = backend.feed.works.values().iterator().next();
		assertEquals(me, work.phone);
		assertEquals("周末去爬山", work.comment);
		assertEquals("爬山", work.topic);
		assertEquals("北京市-东城区", work.address);
		assertTrue(work.showInNear);
		assertFalse(work.allowDownload);
		// With two pictures, the first is stored under key and the second under extraNames[0],
		// both under /bos/mmtdata/.
		assertNotNull(backend.getObject("/bos/mmtdata/" + work.key));
		assertNotNull(backend.getObject("/bos/mmtdata/" + work.extraNames[0]));
		// After a successful post, the newest dialog is the success notice.
		Dialog notice = latestDialog();
		assertEquals(app().getString(R.string.share_to_cmnty_successfully), text(notice, R.id.film3_dialog_txt1));

		ListView near = (ListView) activity.findViewById(R.id.commty_first_page_listvw_4);
		// Pulling the scroll view refreshes the nearby list; it is empty until then, so the wait
		// expects exactly one row.
		pull(activity, R.id.commty_first_page_scroll_4);
		waitFor("the post in the feed", () -> near.getAdapter().getCount() == 1, 5000);
	}

	@Test
	public void refusedPostsSayWhy() throws Exception {
		String me = login("13900000001");
		// Any comment containing this word is refused.
		backend.feed.limitedWords.add("坏词");
		CommunityActivity activity = startMain();
		Dialog share = openShare(activity, 1);
		// The comment is still empty here, so the empty-text check answers first.
		click(share, R.id.subview_share_title_confirm_lyt);
		assertEquals(app().getString(R.string.say_sth_pls), toast());
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("有坏词的话");
		click(share, R.id.subview_share_title_confirm_lyt);
		assertEquals(app().getString(R.string.limited_words), toast());
		share.dismiss();
		// The dismissal gets time to finish before a fresh share dialog is opened.
		idle(400);
		backend.feed.banned.add(me);
		share = openShare(activity, 1);
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("一句好话");
		click(share, R.id.subview_share_title_confirm_lyt);
		assertEquals(app().getString(R.string.forbidden_to_share), toast());
		// None of the three attempts may have stored a post.
		assertTrue(backend.feed.works.isEmpty());
	}

	@Test
	@Config(shadows = VideoFrames.class)
	public void aVideoIsPublishedAndShowsInTheFeed() throws Exception {
		String me = login("13900000001");
		grantLocation();
		CommunityActivity activity = startMain();
		// The album gets a single mp4 clip, and its first video opens in the video dialog.
		Dialog video = openFirstVideo(openAlbum(activity, "video/mp4", videoClip()));
		waitFor("the video shown", () -> video.findViewById(R.id.dialog_video_title_share_next_txt).isShown(), 3000);
		click(video, R.id.dialog_video_title_share_next_txt);
		Dialog share = latestDialog();
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("海边的浪");
		click(share, R.id.subview_share_title_confirm_lyt);

		waitFor("the post stored", () -> backend.feed.works.size() == 1, 8000);
		FeedModules.Work work = backend.feed.works.values().iterator().next();
		assertEquals(me, work.phone);
		assertEquals("31", work.type);
		assertEquals("海边的浪", work.comment);
		assertTrue(work.showInNear);
		assertNotNull(backend.getObject("/bos/sharevideo2/" + work.key));
		// The cover is stored under key, which ends in .jpg, and the clip under the same name with
		// .mp4, both in /bos/sharevideo2/.
		assertNotNull(backend.getObject("/bos/sharevideo2/" + work.key.replace(".jpg", ".mp4")));
		ListView near = (ListView) activity.findViewById(R.id.commty_first_page_listvw_4);
		pull(activity, R.id.commty_first_page_scroll_4);
		waitFor("the post in the feed", () -> near.getAdapter().getCount() == 1, 5000);
	}

	@Test
	public void theEmojiPanelsDeleteKeyStopsWhenItsTouchIsCancelled() throws Exception {
		login("13900000001");
		Dialog share = openShare(startMain(), 1);
		EditText comment = (EditText) share.findViewById(R.id.subview_share_edit_my_comment);
		comment.setText("周末去爬山");
		// The cursor sits after the fifth character, so the delete key removes characters from the
		// end.
		comment.setSelection(5);
		click(share, R.id.subview_share_comment_emoji_btn);
		View delete = share.findViewById(R.id.dialog_share_delete_word_btn);
		long t = SystemClock.uptimeMillis();
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The touch is cancelled 50 ms after going down. If deleting kept repeating, the 1500 ms
		// idle would eat past the four-character prefix the assertion demands.
		delete.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		idle(1500);
		assertTrue(comment.getText().toString().startsWith("周末去爬"));
	}

	/**
	 * The create button's "my album" (with the phone's pictures in its media store), the pictures
	 * picked, "next" to the editor, then its share button.
	 */
	static Dialog openShare(CommunityActivity activity, int pictures) throws Exception {
		// Each picked picture is a fresh 600 by 400 file with its own name.
		File[] files = new File[pictures];
		for (int i = 0; i < pictures; i++) {
			files[i] = picture("picked" + i + ".jpg", 600, 400, 1);
		}
		Dialog album = openAlbum(activity, "image/jpeg", files);
		ListView list = albumList(album, pictures);
		// There are only three selecter ids, all in the first shown row, so pictures must be
		// between 1 and 3.
		int[] selecters = {R.id.item_album_selecter0, R.id.item_album_selecter1, R.id.item_album_selecter2};
		for (int i = 0; i < pictures; i++) {
			list.getChildAt(0).findViewById(selecters[i]).performClick();
		}
		click(album, R.id.dialog_album_title_next);
		Dialog editor = latestDialog();
		idle(500);
		click(editor, R.id.chat_img_process_title_bar_share_txt);
		return latestDialog();
	}

	/** The create button's "my album", with these files (of this type) in the phone's media store. */
	static Dialog openAlbum(CommunityActivity activity, String mime, File... files) {
		// The media store is emptied first, so the album lists only these files, in the count
		// albumList expects.
		emptyMediaStore();
		grantLocation();
		for (File file : files) {
			addToAlbum(file, mime);
		}
		click(activity, R.id.commty_bottom_create_btn);
		// This create menu entry opens the in-app album.
		click(latestDialog(), R.id.dialog_select_img_process_imgbtn4);
		return latestDialog();
	}
}
