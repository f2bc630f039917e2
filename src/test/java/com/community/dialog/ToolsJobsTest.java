package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.community.other.MD5Utils;
import com.community.other.MyUserInfo;
import com.melvitro.memory.AiAssistantActivity;
import com.melvitro.memory.BasicProcessActivity;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.ExtractTxtActivity;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.OnlineUsrsActivity;
import com.melvitro.memory.R;
import com.melvitro.memory.TakePicTransActivity;
import com.my.other.FontUtil;
import com.pelnoren.subtitle.BaiduTranslate;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import standin.FeedModules;

/** The jobs of the tools, each from the start: logged in, the activity screen, and its create button. */
public class ToolsJobsTest extends ToolsTestBase {

	/** The activity screen's create button, then its tools entry: the tools menu. */
	private Dialog toolsMenu() {
		click(activity, R.id.commty_bottom_create_btn);
		click(latestDialog(), R.id.dialog_select_img_process_imgbtn5);
		return latestDialog();
	}

	/** Each entry of the create menu and of its tools menu opens its own screen. */
	@Test
	public void eachEntryOfTheCreateAndToolsMenusOpensItsTool() {
		int[] createEntries = {R.id.dialog_select_img_process_imgbtn4, R.id.dialog_select_img_process_imgbtn6,
				R.id.dialog_select_img_process_imgbtn1, R.id.dialog_select_img_process_imgbtn2};
		int[] createShows = {R.id.dialog_album_listview, R.id.dialog_video_camera_back_btn,
				R.id.dialog_city_msg_title_back, R.id.dialog_study_container};
		waitFor("the place (city messages)", () -> activity.getAMapLocation() != null, 5000);
		for (int i = 0; i < createEntries.length; i++) {
			click(activity, R.id.commty_bottom_create_btn);
			click(latestDialog(), createEntries[i]);
			idle(400);
			assertNotNull(activity.getResources().getResourceEntryName(createEntries[i]), showing(createShows[i]));
			closeDialogs();
		}
		String[] tools = {"拍照翻译", "文字提取", "素描相机", "手写擦除", "长图拼接", "图转pdf", "图片编辑", "字幕图片", "文本翻译", "错题笔记"};
		int[] toolShows = {R.id.dialog_camera_capture_btn, R.id.dialog_camera_capture_btn, R.id.dialog_camera_capture_btn,
				R.id.dialog_camera_capture_btn, R.id.dialog_album_listview, R.id.dialog_album_listview,
				R.id.dialog_album_listview, R.id.dialog_album_listview, R.id.dialog_text_trans_edittxt,
				R.id.dialog_question_collection_title_lyt};
		for (int i = 0; i < tools.length; i++) {
			clickText(toolsMenu(), tools[i]);
			int shows = toolShows[i];
			// The subtitle tool's album opens once the stand-in's font is downloaded.
			waitFor(tools[i], () -> showing(shows) != null, 5000);
			closeDialogs();
		}
	}

	/** The four shortcuts open the activity screen with their action, which shows its screen. */
	@Test
	public void theShortcutsOpenTheirScreensOnTheMainScreen() {
		Class<?>[] shortcuts = {TakePicTransActivity.class, ExtractTxtActivity.class, OnlineUsrsActivity.class,
				AiAssistantActivity.class};
		int[] shows = {R.id.dialog_camera_trans_language, R.id.dialog_camera_trans_language, R.id.select_chat_lyt, 0};
		for (int i = 0; i < shortcuts.length; i++) {
			Activity shortcut = Robolectric.buildActivity(shortcuts[i].asSubclass(Activity.class)).setup().get();
			Intent next = shadowOf(shortcut).getNextStartedActivity();
			assertEquals(CommunityActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(shortcut.isFinishing());
			main.newIntent(next);
			Dialog shown = latestDialog();
			if (i == 3) {
				assertTrue(activity.isChatDialogShowing());
				activity.getChatDialog(false).dismissDialogWithOutAnim();
			} else {
				View view = shown.findViewById(shows[i]);
				assertNotNull(view);
				// Photo translation offers the language to translate to; text extraction does not.
				assertTrue(i == 2 || (i == 0) == (view.getVisibility() == View.VISIBLE));
				shown.dismiss();
			}
			idle(400);
		}
	}

	/**
	 * A picture picked in the system album for editing (the homepage's "create a work") is cropped, turned black
	 * and white, and shared to the community through the share view: the picture in object storage and the post stored.
	 */
	@Test
	public void aPictureIsCroppedFilteredAndSharedToTheCommunity() throws Exception {
		long id = addToAlbum(picture("edit.jpg", 900, 700, 2), "image/jpeg");
		activity.openAlumForImgProcess();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
		Activity editor = Robolectric.buildActivity(BasicProcessActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		ImageView picture = editor.findViewById(R.id.basic_img_process_imgvw);
		waitFor("the picture", () -> picture.getDrawable() != null, 5000);
		click(editor, R.id.basic_img_process_bottom_child_imgbtn1);
		click(editor, R.id.subview_crop_title_confirm);
		click(editor, R.id.basic_img_process_bottom_child_imgbtn2);
		ImageView filtered = editor.findViewById(R.id.subview_filter_imgvw);
		Object before = filtered.getDrawable();
		clickText(editor.getWindow().getDecorView(), "黑白艺术");
		waitFor("the filter", () -> filtered.getDrawable() != before, 8000);
		click(editor, R.id.subview_filter_title_confirm);
		Bitmap edited = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		int pixel = edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 3);
		assertTrue(Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel));

		click(editor, R.id.basic_img_process_title_bar_share_lyt);
		((EditText) editor.findViewById(R.id.subview_share_edit_my_comment)).setText("黑白的我");
		idle(1000);
		click(editor, R.id.subview_share_title_confirm);
		waitFor("the post stored", () -> backend.feed.works.size() == 1, 8000);
		FeedModules.Work work = backend.feed.works.values().iterator().next();
		assertEquals(me, work.phone);
		assertEquals("黑白的我", work.comment);
		Bitmap stored = BitmapFactory.decodeByteArray(backend.getObject("/bos/mmtdata/" + work.key), 0,
				backend.getObject("/bos/mmtdata/" + work.key).length);
		assertEquals(edited.getWidth(), stored.getWidth());
	}

	/**
	 * A picture picked in the album from the tools menu's "edit a picture" gets a mosaic stroke (undone and
	 * redone), a text in a font downloaded from the stand-in, and a signature, and is saved to the phone's album.
	 */
	@Test
	public void theEditorsMosaicTextAndSignatureChangeAPictureThatIsSaved() throws Exception {
		addToAlbum(picture("note.jpg", 800, 600, 2), "image/jpeg");
		clickText(toolsMenu(), "图片编辑");
		Dialog album = latestDialog();
		albumList(album, 1);
		click(album, R.id.item_album_selecter0);
		click(album, R.id.dialog_album_title_next);
		Dialog editor = latestDialog();
		ImageView shown = (ImageView) editor.findViewById(R.id.view_pager_item_img);
		waitFor("the picture", () -> shown.getDrawable() instanceof BitmapDrawable, 5000);
		Bitmap before = ((BitmapDrawable) shown.getDrawable()).getBitmap();

		click(editor, R.id.chat_img_process_bottom_child_imgbtn5);
		Dialog mosaic = latestDialog();
		idle(500);
		stroke(mosaic, R.id.mosaic_img);
		View back = mosaic.findViewById(R.id.mosaic_back), forward = mosaic.findViewById(R.id.mosaic_forward);
		waitFor("the mosaic stroke", () -> back.getAlpha() == 1f, 3000);
		click(mosaic, R.id.mosaic_back);
		assertTrue(back.getAlpha() < 1f && forward.getAlpha() == 1f);
		click(mosaic, R.id.mosaic_forward);
		assertTrue(back.getAlpha() == 1f && forward.getAlpha() < 1f);
		click(mosaic, R.id.mosaic_title_confirm);

		click(editor, R.id.chat_img_process_bottom_child_imgbtn4);
		Dialog edit = latestDialog(), text = showing(R.id.dialog_add_txt_to_bmp_edit_btn);
		((EditText) edit.findViewById(R.id.dialog_edit_txt_dark_edittxt)).setText("周末愉快");
		click(edit, R.id.dialog_edit_txt_dark_confirm_btn);
		click(text, R.id.dialog_add_txt_to_bmp_typeface_btn);
		ViewGroup fonts = (ViewGroup) latestDialog().findViewById(R.id.dialog_show_options_container);
		fonts.getChildAt(fonts.getChildCount() - 1).performClick();
		waitFor("the font from the stand-in", () -> text.findViewById(R.id.dialog_add_txt_to_bmp_bold_btn)
				.getVisibility() == View.GONE, 5000);
		assertTrue(FontUtil.checkFontExists(app(), "font1.ttf"));
		click(text, R.id.dialog_add_txt_to_bmp_title_confirm);

		click(editor, R.id.chat_img_process_bottom_child_imgbtn3);
		Dialog sign = latestDialog();
		idle(500);
		stroke(sign, R.id.img_sign_img);
		waitFor("the signature", () -> sign.findViewById(R.id.img_sign_back).getAlpha() == 1f, 3000);
		click(sign, R.id.img_sign_title_confirm);

		click(editor, R.id.basic_img_process_title_bar_save_imgbtn);
		waitFor("the saved picture", () -> toast().equals("保存成功"), 5000);
		Bitmap edited = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertTrue(!edited.sameAs(before));
		assertTrue(edited.sameAs(BitmapFactory.decodeFile(Media.written.values().iterator().next().getPath())));
	}

	/**
	 * A film of three frames from the album, the first cropped (rotated) and the second filtered, subtitles
	 * picked from the built-in box then all six lines edited (one translated by the stand-in), shared to the community
	 * with its subtitles; a frame saved to the phone.
	 */
	@Test
	public void aFilmOfThreeFramesGetsSubtitlesAndIsShared() throws Exception {
		for (int i = 1; i <= 3; i++) {
			addToAlbum(picture("frame" + i + ".jpg", 800, 600, i), "image/jpeg");
		}
		FilmActivity film = startFilm();
		idle(500);
		click(film, R.id.film3_bottom_btn_open_album);
		idle(600);
		ListView album = film.findViewById(R.id.film3_my_album_listvw);
		int[] frames = {R.id.imgvw1, R.id.imgvw2, R.id.imgvw3};
		for (int i = 0; i < 3; i++) {
			click(film, frames[i]);
			int row = i;
			waitFor("the album", () -> album.getChildCount() > row
					&& album.getChildAt(row).findViewById(R.id.listvw_film3_item_album_imgvw).hasOnClickListeners(), 5000);
			album.getChildAt(i).findViewById(R.id.listvw_film3_item_album_imgvw).performClick();
			waitFor("frame " + (i + 1), () -> !film.getImgFromMyAlbumLock, 5000);
		}
		film.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(600);

		click(film, R.id.imgvw1);
		click(latestDialog(), R.id.imgbtn_film3_dialog1);
		idle(600);
		click(film, R.id.rotate_frgmt_film3_crop);
		click(film, R.id.imgbtn_film3_get_cropped);
		idle(600);
		click(film, R.id.imgvw2);
		click(latestDialog(), R.id.imgbtn_film3_dialog2);
		idle(600);
		View label = withText(film.getWindow().getDecorView(), "电影效果");
		((ViewGroup) label.getParent()).getChildAt(0).performClick();
		idle(1500);
		click(film, R.id.btn_frgmt_film3_confirm);
		idle(600);
		int filter = film.mData.filter2;
		String first = film.imgid1, second = film.imgid2;
		assertTrue(filter > 0);
		// The first frame dragged onto the second: they change places, with their filters.
		View frame = film.findViewById(R.id.imgvw1);
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		frame.performLongClick();
		for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, action, 10, frame.getHeight() * 1.5f, 0));
		}
		idle(600);
		assertEquals(java.util.Arrays.asList(second, first, filter, 0),
				java.util.Arrays.asList(film.imgid1, film.imgid2, film.mData.filter1, film.mData.filter2));

		click(film, R.id.film3_bottom_btn_subtitle);
		idle(600);
		ListView box = film.findViewById(R.id.film3_select_sbtt_listvw);
		waitFor("the subtitle box", () -> box.getChildCount() > 1, 5000);
		String line = ((TextView) box.getChildAt(0).findViewById(R.id.txt_lstvw_film3_sbtt_c1)).getText().toString();
		box.getChildAt(0).findViewById(R.id.btn_lstvw_film3_sbtt_enshrine).performClick();
		click(film, R.id.film3_select_sbtt_bottom_btn5);
		waitFor("my favourite subtitles", () -> box.getChildCount() == 2, 5000);
		box.getChildAt(0).performClick();
		idle(600);
		assertEquals(line, film.mData.stringC1);
		click(film, R.id.film3_bottom_btn_edit_all);
		idle(600);
		int[] lines = {R.id.ev_c1_frgmt_film3_edit, R.id.ev_e1_frgmt_film3_edit, R.id.ev_c2_frgmt_film3_edit,
				R.id.ev_e2_frgmt_film3_edit, R.id.ev_c3_frgmt_film3_edit, R.id.ev_e3_frgmt_film3_edit};
		String[] texts = {"早上好", "", "今天晴", "Sunny", "出发吧", "Let's go"};
		for (int i = 0; i < lines.length; i++) {
			((EditText) film.findViewById(lines[i])).setText(texts[i]);
		}
		click(film, R.id.btn1_trans1);
		EditText english = film.findViewById(R.id.ev_e1_frgmt_film3_edit);
		waitFor("the translation", () -> english.getText().toString().equals("[en] 早上好"), 5000);
		click(film, R.id.btn_confirm_film3_edit);
		idle(600);
		assertEquals("[en] 早上好", film.mData.stringE1);

		click(film, R.id.imgvw3);
		click(latestDialog(), R.id.imgbtn_film3_dialog3);
		waitFor("the frame saved", () -> toast().equals("保存成功"), 5000);

		click(film, R.id.film3_bottom_btn_share);
		Dialog share = latestDialog();
		click(share, R.id.share_2_community_btn);
		Dialog send = latestDialog();
		((EditText) send.findViewById(R.id.dialog_send2cmnty_comment_edttxt)).setText("我的电影");
		click(send, R.id.dialog_send2cmnty_btn);
		waitFor("the film stored", () -> backend.feed.works.size() == 1, 8000);
		FeedModules.Work work = backend.feed.works.values().iterator().next();
		assertEquals(me, work.phone);
		assertEquals("我的电影", work.comment);
		assertEquals("3", work.type);
		assertEquals(java.util.Arrays.asList("早上好", "[en] 早上好", "今天晴", "Sunny", "出发吧", "Let's go"),
				java.util.Arrays.asList(work.lines));
	}

	/**
	 * The camera tools of the tools menu on a picture from the album (the camera's album button): translated
	 * and extracted by the picture translation stand-in, sketched here, its writing removed by the stand-in; each
	 * counted for the day.
	 */
	@Test
	public void theCameraToolsWorkOnAPictureFromTheAlbum() throws Exception {
		addToAlbum(picture("page.jpg", 600, 800, 3), "image/jpeg");
		for (String tool : new String[] {"拍照翻译", "文字提取", "素描相机", "手写擦除"}) {
			clickText(toolsMenu(), tool);
			Dialog camera = latestDialog();
			click(camera, R.id.dialog_camera_album_lyt);
			idle(400);
			pickFirstPicture();
			if (tool.equals("文字提取")) {
				waitFor("the lines found", () -> withText("第3行…") != null, 10000);
			} else {
				waitFor(tool, () -> camera.findViewById(R.id.dialog_camera_compare_btn).getVisibility() == View.VISIBLE, 20000);
			}
			closeDialogs();
		}
		assertEquals(2, BaiduTranslate.getTranslateCountToday(app(), me, "img"));
		assertEquals(1, BaiduTranslate.getTranslateCountToday(app(), me, "removeWrite"));
	}

	/**
	 * The create menu's video camera records a clip (the phone gives its preview a surface, then the player's)
	 * and its "next" opens the publish screen with the clip's cover.
	 */
	@Test
	public void theVideoCameraRecordsAClipForThePublishScreen() throws Exception {
		click(activity, R.id.commty_bottom_create_btn);
		click(latestDialog(), R.id.dialog_select_img_process_imgbtn6);
		Dialog camera = latestDialog();
		ViewGroup screen = camera.findViewById(R.id.dialog_video_camera_preview_lyt);
		TextureView preview = (TextureView) screen.getChildAt(0);
		giveSurface(preview);
		click(camera, R.id.dialog_video_camera_capture_btn);
		TextView time = camera.findViewById(R.id.dialog_video_camera_time_txt);
		waitFor("a second of video", () -> time.getText().toString().equals("00:01"), 3000);
		click(camera, R.id.dialog_video_camera_capture_btn);
		waitFor("the player", () -> screen.getChildAt(screen.getChildCount() - 1) != preview, 3000);
		TextureView player = (TextureView) screen.getChildAt(screen.getChildCount() - 1);
		giveSurface(player);
		waitFor("the send button", () -> camera.findViewById(R.id.dialog_video_camera_send_btn).isShown(), 3000);
		assertEquals("下一步", ((TextView) camera.findViewById(R.id.dialog_video_camera_send_btn)).getText().toString());
		click(camera, R.id.dialog_video_camera_send_btn);
		Dialog publish = latestDialog();
		assertNotNull(publish.findViewById(R.id.subview_share_edit_my_comment));
	}

	/** What the phone does once a texture view is on screen: it gets its surface, and its listener hears of it. */
	private static void giveSurface(TextureView view) {
		SurfaceTexture surface = new SurfaceTexture(0);
		view.setSurfaceTexture(surface);
		view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1440);
		idle(300);
	}

	/**
	 * The subtitle image tool of the tools menu (its font from the stand-in first) on a picture from the album:
	 * two lines written, the picture turned (crop view) and filtered, the result saved to the phone.
	 */
	@Test
	public void theSubtitleImageToolWritesLinesOnAPictureThatIsSaved() throws Exception {
		addToAlbum(picture("sky.jpg", 600, 800, 1), "image/jpeg");
		clickText(toolsMenu(), "字幕图片");
		waitFor("the album, once the font came", () -> showing(R.id.dialog_album_listview) != null, 5000);
		idle(400);
		pickFirstPicture();
		Dialog subtitles = latestDialog();
		ImageView shown = subtitles.findViewById(R.id.subtitle_dialog_img);
		Bitmap random = ((BitmapDrawable) shown.getDrawable()).getBitmap();

		click(subtitles, R.id.subtitle_dialog_bottom_btn2);
		Dialog lines = latestDialog();
		click(lines, R.id.subtitle_edit_dialog_bottom_edit);
		Dialog all = latestDialog();
		((EditText) all.findViewById(R.id.dialog_edit_subtitle_muti_edittxt)).setText("海边的风\n吹过来");
		click(all, R.id.dialog_edit_subtitle_muti_confirm_btn);
		assertNotNull(withText(lines, "吹过来"));
		click(lines, R.id.subtitle_edit_dialog_title_confirm);
		Bitmap written = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertTrue(!written.sameAs(random));

		click(subtitles, R.id.subtitle_dialog_bottom_btn1);
		Dialog crop = latestDialog();
		click(crop, R.id.subview_crop_btn2);
		click(crop, R.id.subview_crop_title_confirm);
		waitFor("the turned picture", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() > written
				.getWidth(), 8000);
		click(subtitles, R.id.subtitle_dialog_bottom_btn3);
		Dialog filter = latestDialog();
		ImageView filtered = filter.findViewById(R.id.subview_filter_imgvw);
		Object before = filtered.getDrawable();
		clickText(filter, "黑白艺术");
		waitFor("the filter", () -> filtered.getDrawable() != before, 8000);
		Bitmap turned = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		click(filter, R.id.subview_filter_title_confirm);
		waitFor("the filtered picture", () -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != turned, 8000);

		click(subtitles, R.id.subtitle_dialog_title_save);
		waitFor("the saved picture", () -> toast().equals("保存成功"), 5000);
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap()
				.sameAs(BitmapFactory.decodeFile(Media.written.values().iterator().next().getPath())));
	}

	/**
	 * In a chat, the extra panel's file entry lists the phone's documents; the one confirmed is checked with
	 * the stand-in and uploaded to the chat files' storage under its MD5.
	 */
	@Test
	public void aDocumentPickedInAChatIsUploaded() throws Exception {
		String peer = login("13800000010");
		AuthCodeHelper.setRealPhoneInfo(app(), "13800000009");
		AuthCodeHelper.setLoginInfo(app(), me);
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		File document = new File(app().getExternalFilesDir(null), "周报.pdf");
		Files.write(document.toPath(), "%PDF-1.4 周报".getBytes("UTF-8"));
		addToAlbum(document, "application/pdf");
		activity.getChatDialog(true).showDialog(new MyUserInfo(peer, "阿宁", "", ""));
		Dialog chat = latestDialog();
		click(chat, R.id.dialog_chat_send_extra_btn4);
		Dialog files = latestDialog();
		ListView list = files.findViewById(R.id.dialog_sys_files_listview);
		waitFor("the documents", () -> list.getChildCount() == 1, 3000);
		assertEquals("周报.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.item_file_name_txt)).getText().toString());
		list.getChildAt(0).findViewById(R.id.item_file_contaner).performClick();
		clickText(latestDialog(), "确认发送");
		String key = "/bos/chatfiles2/" + MD5Utils.calculateMD5(document.getPath()).toLowerCase() + ".pdf";
		waitFor("the document stored", () -> backend.getObject(key) != null, 5000);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(document.toPath()), backend.getObject(key)));
	}

	/**
	 * The album hands on what is picked by the operation it was opened for: from my profile's icon (operation
	 * 2) the picture confirmed opens the icon's crop view; from the tools menu's long image (14) two pictures become
	 * one image of their heights.
	 */
	@Test
	public void theAlbumHandsOnItsPicksByItsOperation() throws Exception {
		addToAlbum(picture("a.jpg", 600, 800, 2), "image/jpeg");
		addToAlbum(picture("b.jpg", 600, 400, 1), "image/jpeg");
		click(activity, R.id.commty_bottom_btn5);
		click(activity, R.id.cmnty_usr_info_edit_lyt);
		idle(400);
		click(activity, R.id.commty_subview_setmyinfo_txtvw_content_edit_icon);
		clickText(latestDialog(), "相册");
		idle(400);
		pickFirstPicture();
		waitFor("the icon's crop view", () -> shown(activity, R.id.commty_subview_crop_imgvw), 3000);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		closeDialogs();

		clickText(toolsMenu(), "长图拼接");
		Dialog album = latestDialog();
		ListView list = albumList(album, 2);
		click(album, R.id.item_album_selecter0);
		assertEquals(View.INVISIBLE, album.findViewById(R.id.dialog_album_title_next).getVisibility());
		list.getChildAt(0).findViewById(R.id.item_album_selecter1).performClick();
		click(album, R.id.dialog_album_title_next);
		Dialog editor = latestDialog();
		idle(1000);
		click(editor, R.id.chat_img_process_title_bar_second_right_btn);
		ImageView longImage = pictureIn(latestDialog().getWindow().getDecorView());
		Bitmap stitched = ((BitmapDrawable) longImage.getDrawable()).getBitmap();
		assertEquals(java.util.Arrays.asList(1080, 1080 * 8 / 6 + 1080 * 4 / 6),
				java.util.Arrays.asList(stitched.getWidth(), stitched.getHeight()));
	}

	/** The first image view under root that shows a picture. */
	private static ImageView pictureIn(View root) {
		if (root instanceof ImageView && ((ImageView) root).getDrawable() instanceof BitmapDrawable) {
			return (ImageView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ImageView found = pictureIn(((ViewGroup) root).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Pictures picked in the album from the tools menu's "images to PDF" become one PDF in Download. */
	@Test
	public void picturesPickedInTheAlbumBecomeAPdf() throws Exception {
		addToAlbum(picture("a.jpg", 600, 800, 2), "image/jpeg");
		addToAlbum(picture("b.jpg", 800, 600, 3), "image/png");
		clickText(toolsMenu(), "图转pdf");
		Dialog album = latestDialog();
		ListView list = albumList(album, 2);
		click(album, R.id.item_album_selecter0);
		list.getChildAt(0).findViewById(R.id.item_album_selecter1).performClick();
		idle(50);
		assertEquals(View.VISIBLE, album.findViewById(R.id.dialog_album_title_next).getVisibility());
		click(album, R.id.dialog_album_title_next);
		Dialog pdf = latestDialog();
		click(pdf, R.id.dialog_img_pdf_title_create_lyt);
		waitFor("the PDF", () -> toast().startsWith("保存路径为 Download/"), 8000);
		String pdfFile = new String(Files.readAllBytes(Media.written.values().iterator().next().toPath()), "ISO-8859-1");
		assertTrue(pdfFile.startsWith("%PDF") && pdfFile.contains("/Count 2"));
	}

	/** A picture picked in the album and gone before the editor reads it: the editor goes back to the main screen at once. */
	@Test
	public void theEditorGoesBackWhenThePickedPictureIsGone() throws Exception {
		File gone = picture("gone.jpg", 900, 700, 2);
		long id = addToAlbum(gone, "image/jpeg");
		activity.openAlumForImgProcess();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
		assertTrue(gone.delete());
		Activity editor = Robolectric.buildActivity(BasicProcessActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		waitFor("the way back", editor::isFinishing, 3000);
		assertEquals(CommunityActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}
}
