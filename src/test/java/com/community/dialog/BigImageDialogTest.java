/*
 * Drives the feed's post viewer, the video viewer and the full-size film view through the app's
 * screens, and checks each result against the backend's record of the work. Each test logs in an
 * author and publishes a work, then logs in the viewing user last, before the main screen starts
 * and the first row of the nearby list is opened with helpers from FeedTestBase. Likes, open
 * counts and downloads finish off the main thread, so results are awaited with waitFor. idle gives
 * dialogs time to open or close before the next tap.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitro.memory.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.FeedModules;

/** A post opened from the feed (BigImageDialog), a video post (VideoPlayDialog) and a film (SubViewBigImage). */
public class BigImageDialogTest extends FeedTestBase {

	@Test
	public void aPostSwipesItsPicturesAndTakesALikeAndItsCancel() throws Exception {
		String author = login("13900000002");
		// The fifth argument of 3 gives the post three pictures, as the pager's third dot reading
		// "3" bears out below.
		String name = publish(author, "海边的日落", "旅行", "深圳", 3, "21");
		// The viewer logs in last, so the screen started next acts for this user, whose phone is
		// kept to check the likes map against.
		String me = login("13900000001");
		FeedModules.Work work = backend.feed.work(name);
		Dialog post = openFirstRow(nearList(startMain(), 1));
		assertEquals("海边的日落", text(post, R.id.commty_dialog_bigimg_comment_txt));
		// Opening the post must raise the backend's open count to exactly one; the wait covers the
		// request finishing in the background.
		waitFor("the open counted", () -> work.openCount == 1, 3000);

		ViewPager pager = (ViewPager) post.findViewById(R.id.commty_dialog_viewpager);
		// Item 2 is the third and last picture; the test expects the play count to reach 1 once it
		// is shown.
		pager.setCurrentItem(2);
		idle(100);
		LinearLayout dots = (LinearLayout) post.findViewById(R.id.commty_dialog_viewpager_selecter_lyt);
		// The indicator row holds one TextView per picture, and the third child carries "3".
		assertEquals("3", ((TextView) dots.getChildAt(2)).getText().toString());
		waitFor("the last picture seen", () -> work.playCount == 1, 3000);

		click(post, R.id.commty_dialog_bigimg_like_btn);
		waitFor("liked", () -> text(post, R.id.commty_dialog_bigimg_like_count_txt).equals("1"), 3000);
		assertTrue(work.likes.containsKey(me));
		// A long press on the like button opens a separate dialog listing the likers; with one
		// like its adapter holds exactly one row.
		post.findViewById(R.id.commty_dialog_bigimg_like_btn).performLongClick();
		Dialog likers = latestDialog();
		assertNotSame(post, likers);
		ListView list = (ListView) likers.findViewById(R.id.commty_dialog_usr_list_listview);
		waitFor("the like list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 3000);
		likers.dismiss();
		// The dismissal must finish before the post dialog takes another tap.
		idle(400);
		// A second tap cancels the like: the count returns to "0" and the backend's likes map
		// empties.
		click(post, R.id.commty_dialog_bigimg_like_btn);
		waitFor("unliked", () -> text(post, R.id.commty_dialog_bigimg_like_count_txt).equals("0"), 3000);
		assertTrue(work.likes.isEmpty());
	}

	@Test
	public void aVideoPostPlaysAndTakesALike() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "一段视频", "", "", 1, "31");
		String me = login("13900000001");
		Dialog video = openFirstRow(nearList(startMain(), 1));
		assertEquals("一段视频", text(video, R.id.dialog_video_play_bottom_content));
		waitFor("the open counted", () -> backend.feed.work(name).openCount == 1, 3000);
		// In the video dialog the like control is sublyt1, and txt1 beside it shows the like
		// count.
		click(video, R.id.dialog_video_play_bottom_inner_right_sublyt1);
		waitFor("liked", () -> text(video, R.id.dialog_video_play_bottom_inner_right_txt1).equals("1"), 3000);
		assertTrue(backend.feed.work(name).likes.containsKey(me));
	}

	@Test
	public void aFilmShowsBigAndTakesALike() throws Exception {
		String me = login("13900000001");
		String name = publish(me, "字幕胶片", "", "", 1, "3");
		View view = showMyFilm(startMain());
		idle(300);
		// The film view has its own like button and count, which work like the post dialog's.
		view.findViewById(R.id.commty_subview_bigimg_like_btn).performClick();
		TextView count = (TextView) view.findViewById(R.id.commty_subview_bigimg_like_count_txt);
		waitFor("liked", () -> count.getText().toString().equals("1"), 3000);
		assertTrue(backend.feed.work(name).likes.containsKey(me));
	}

	/** The film's menu waits for its blurred background, which needs real pixels. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFilmIsSharedFromItsMenuAndItsBlurGoesAfter() throws Exception {
		String me = login("13900000001");
		publish(me, "分享胶片", "", "", 1, "3");
		View view = showMyFilm(startMain());
		View menuBtn = view.findViewById(R.id.commty_subview_btn_title_content);
		// The click repeats inside the wait because the menu waits for its blurred background, so
		// early clicks may show nothing. The loop stops once a showing dialog holds the share row.
		waitFor("the menu", () -> {
			menuBtn.performClick();
			return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.commty_subview_dialog_btn3) != null;
		}, 3000);
		Dialog menu = latestDialog();
		assertEquals("分享", ((TextView) menu.findViewById(R.id.commty_subview_dialog_btn3)).getText().toString());
		// The report row is present in the layout but hidden when the film is one's own.
		assertFalse("no report row on one's own film", menu.findViewById(R.id.commty_subview_dialog_btn6).isShown());
		tap(menu.findViewById(R.id.commty_subview_dialog_btn3));
		Dialog share = latestDialog();
		assertNotSame(menu, share);
		assertTrue(share.findViewById(R.id.weixin_friend).isShown());
		share.dismiss();
		idle(400);
		// Once the share dialog closes, the blurred background behind the menu is left INVISIBLE.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.commty_subview_bigimg_blur_bg_imgvw).getVisibility());
	}

	@Test
	public void aPostThatForbidsDownloadIsNeitherSharedNorSavedByOthers() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "只给你看", "", "");
		// The flag is set on the backend's record after publishing and before the viewer logs in,
		// so the viewer's post dialog sees a work that forbids downloads.
		backend.feed.work(name).allowDownload = false;
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		String refusal = app().getString(R.string.hint_not_allow_download);
		click(post, R.id.commty_dialog_bigimg_btn_title_content);
		clickText(latestDialog(), "分享");
		assertEquals(refusal, toast());
		// Resetting the toasts means the next check sees only the save path's refusal, not the one
		// left from sharing.
		ShadowToast.reset();
		longPress(post.findViewById(R.id.view_pager_item_img));
		clickText(latestDialog(), "保存本地");
		assertEquals(refusal, toast());
	}

	@Test
	public void theAuthorHearsOfALikeAndTheirCardOpens() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "收到通知", "", "");
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		click(post, R.id.commty_dialog_bigimg_like_btn);
		waitFor("liked", () -> backend.feed.work(name).likes.size() == 1, 3000);
		// The like also leaves one unread board message for the author.
		assertEquals(1, backend.board.unread(author));
		// The author's icon in the post dialog opens that user's card as a new dialog.
		click(post, R.id.commty_dialog_bigimg_usr_icon);
		Dialog card = latestDialog();
		assertNotSame(post, card);
		assertTrue(card.findViewById(R.id.dialog_usr_info_cmnty_icon_imgvw).isShown());
	}

	@Test
	public void aLikeThatFailedCanBeTappedAgain() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "再点一次", "", "");
		String me = login("13900000001");
		FeedModules.Work work = backend.feed.work(name);
		Dialog post = openFirstRow(nearList(startMain(), 1));
		waitFor("the open counted", () -> work.openCount == 1, 3000);
		// The server is out of reach for the first tap.
		System.setProperty("memory.server", "http://127.0.0.1:1");
		click(post, R.id.commty_dialog_bigimg_like_btn);
		// Half a second lets the failed like finish. The property is then restored so the next tap
		// reaches the backend.
		idle(500);
		System.setProperty("memory.server", backend.address());
		// The failed tap stored nothing; the second tap must still be taken.
		assertTrue(work.likes.isEmpty());
		click(post, R.id.commty_dialog_bigimg_like_btn);
		waitFor("liked", () -> text(post, R.id.commty_dialog_bigimg_like_count_txt).equals("1"), 3000);
		assertTrue(work.likes.containsKey(me));
	}

	@Test
	public void aVideoWhoseDownloadWasCutOffIsDownloadedAgain() throws Exception {
		String author = login("13900000002");
		publish(author, "又一段视频", "", "", 1, "31");
		login("13900000001");
		ListView list = nearList(startMain(), 1);
		File downloads = app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// Every media source reports a length of 3000 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Dialog video = openFirstRow(list);
		// Opening the video keeps exactly one .mp4 in the app's download folder.
		waitFor("the video kept", () -> downloads.listFiles((dir, name) -> name.endsWith(".mp4")).length == 1, 3000);
		video.dismiss();
		idle(400);
		// The app was killed yesterday while the download ran: only the partial file is left.
		File kept = downloads.listFiles((dir, name) -> name.endsWith(".mp4"))[0];
		File partial = new File(kept.getPath() + ".tmp");
		assertTrue(kept.renameTo(partial));
		// Backdated by 24 × 3600 × 1000 = 86,400,000 ms, one day.
		partial.setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
		SurfaceView surface = (SurfaceView) openFirstRow(list).findViewById(R.id.video_play_surface_view);
		// Robolectric's fake surface holder never creates a surface by itself, so each registered
		// callback is handed surfaceCreated directly.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// The full file reappears under its old name, so the stale partial file was downloaded
		// again.
		waitFor("the video kept again", () -> kept.exists(), 3000);
	}
}
