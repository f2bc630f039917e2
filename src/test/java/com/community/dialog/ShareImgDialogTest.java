package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

import standin.FeedModules;

/**
 * Job 4: publishing pictures (ShareImgDialog) or a video (VideoDialog) with comment, topic, place and download choice;
 * the post in the feed.
 */
public class ShareImgDialogTest extends FeedTestBase {

	@Test
	public void twoPicturesArePublishedAndShowInTheFeed() throws Exception {
		String me = login("13900000001");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
		CommunityActivity activity = startMain();
		Dialog share = openShare(activity, 2);
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("周末去爬山");
		click(share, R.id.subview_share_topic_lyt);
		Dialog topic = latestDialog();
		((EditText) topic.findViewById(R.id.dialog_edit_my_topic_edittxt)).setText("爬山");
		click(topic, R.id.dialog_edit_my_topic_confirm_btn);
		click(share, R.id.subview_share_location_lyt);
		click(latestDialog(), R.id.dialog_select_location_lyt2);
		click(share, R.id.subview_share_private_lyt);
		click(share, R.id.subview_share_title_confirm_lyt);

		waitFor("the post stored", () -> backend.feed.works.size() == 1, 8000);
		FeedModules.Work work = backend.feed.works.values().iterator().next();
		assertEquals(me, work.phone);
		assertEquals("周末去爬山", work.comment);
		assertEquals("爬山", work.topic);
		assertEquals("北京市-东城区", work.address);
		assertTrue(work.showInNear);
		assertFalse(work.allowDownload);
		assertNotNull(backend.getObject("/bos/mmtdata/" + work.key));
		assertNotNull(backend.getObject("/bos/mmtdata/" + work.extraNames[0]));
		Dialog notice = latestDialog();
		assertEquals(app().getString(R.string.share_to_cmnty_successfully), text(notice, R.id.film3_dialog_txt1));

		ListView near = (ListView) activity.findViewById(R.id.commty_first_page_listvw_4);
		pull(activity, R.id.commty_first_page_scroll_4);
		waitFor("the post in the feed", () -> near.getAdapter().getCount() == 1, 5000);
	}

	@Test
	public void refusedPostsSayWhy() throws Exception {
		String me = login("13900000001");
		backend.feed.limitedWords.add("坏词");
		CommunityActivity activity = startMain();
		Dialog share = openShare(activity, 1);
		click(share, R.id.subview_share_title_confirm_lyt);
		assertEquals(app().getString(R.string.say_sth_pls), toast());
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("有坏词的话");
		click(share, R.id.subview_share_title_confirm_lyt);
		assertEquals(app().getString(R.string.limited_words), toast());
		share.dismiss();
		idle(400);
		backend.feed.banned.add(me);
		share = openShare(activity, 1);
		((EditText) share.findViewById(R.id.subview_share_edit_my_comment)).setText("一句好话");
		click(share, R.id.subview_share_title_confirm_lyt);
		assertEquals(app().getString(R.string.forbidden_to_share), toast());
		assertTrue(backend.feed.works.isEmpty());
	}

	@Test
	@Config(shadows = VideoFrames.class)
	public void aVideoIsPublishedAndShowsInTheFeed() throws Exception {
		String me = login("13900000001");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
		CommunityActivity activity = startMain();
		File clip = new File(app().getExternalFilesDir(null), "clip.mp4");
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		Bitmap first = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		first.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, first);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		Dialog album = openAlbum(activity, "video/mp4", clip);
		click(album, R.id.dialog_album_title_top_btn2);
		ListView videos = (ListView) album.findViewById(R.id.dialog_video_listview);
		waitFor("the video's cover", () -> videos.getChildCount() > 0
				&& ((ImageView) videos.getChildAt(0).findViewById(R.id.item_album_img0)).getDrawable() != null, 5000);
		videos.getChildAt(0).findViewById(R.id.item_album_img0).performClick();
		Dialog video = latestDialog();
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.video_surface_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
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
		assertNotNull(backend.getObject("/bos/sharevideo2/" + work.key.replace(".jpg", ".mp4")));
		ListView near = (ListView) activity.findViewById(R.id.commty_first_page_listvw_4);
		pull(activity, R.id.commty_first_page_scroll_4);
		waitFor("the post in the feed", () -> near.getAdapter().getCount() == 1, 5000);
	}

	/**
	 * The create button's "my album" (with the phone's pictures in the tools part's media store), the pictures
	 * picked, "next" to the editor, then its share button.
	 */
	static Dialog openShare(CommunityActivity activity, int pictures) throws Exception {
		File[] files = new File[pictures];
		for (int i = 0; i < pictures; i++) {
			files[i] = ToolsTestBase.picture("picked" + i + ".jpg", 600, 400, 1);
		}
		Dialog album = openAlbum(activity, "image/jpeg", files);
		ListView list = ToolsTestBase.albumList(album, pictures);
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

	/** The create button's "my album", with these files (of this type) in the tools part's media store. */
	static Dialog openAlbum(CommunityActivity activity, String mime, File... files) {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
		ToolsTestBase.Media.items.clear();
		Robolectric.setupContentProvider(ToolsTestBase.Media.class, MediaStore.AUTHORITY);
		for (File file : files) {
			ToolsTestBase.addToAlbum(file, mime);
		}
		click(activity, R.id.commty_bottom_create_btn);
		click(latestDialog(), R.id.dialog_select_img_process_imgbtn4);
		return latestDialog();
	}

	/** Robolectric has no getFrameAtIndex: frame i of a video is the frame the test added at i/30 s. */
	@Implements(MediaMetadataRetriever.class)
	public static class VideoFrames extends ShadowMediaMetadataRetriever {
		@Implementation
		protected Bitmap getFrameAtIndex(int frameIndex, MediaMetadataRetriever.BitmapParams params) {
			return getFrameAtTime(frameIndex * 1000000L / 30, MediaMetadataRetriever.OPTION_CLOSEST);
		}
	}
}
