package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitro.memory.BasicProcessActivity;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;
import com.pelnoren.subtitle.BaiduTranslate;
import com.pelnoren.subtitle.MyAlbum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The rules the tools rest on: daily counts, pictures the services or tools can't take, selection limits. */
public class ToolsRulesTest extends ToolsTestBase {

	/** A camera tool of the tools menu on the album's first picture; the camera dialog. */
	private Dialog cameraTool(String tool) {
		click(activity, R.id.commty_bottom_create_btn);
		click(latestDialog(), R.id.dialog_select_img_process_imgbtn5);
		clickText(latestDialog(), tool);
		Dialog camera = latestDialog();
		click(camera, R.id.dialog_camera_album_lyt);
		idle(400);
		pickFirstPicture();
		return camera;
	}

	private static boolean resultShown(Dialog camera) {
		return camera.findViewById(R.id.dialog_camera_compare_btn).getVisibility() == View.VISIBLE;
	}

	@Test
	public void theTranslationAndHandwritingToolsStopAtTheirDailyCounts() throws Exception {
		addToAlbum(picture("page.jpg", 600, 800, 3), "image/jpeg");
		for (int i = 0; i < BaiduTranslate.IMG_MAX_EVERY_DAY; i++) {
			BaiduTranslate.addTranslateCountToday(app(), me, "img");
		}
		for (int i = 0; i < BaiduTranslate.REMOVE_WRITE_MAX_EVERY_DAY; i++) {
			BaiduTranslate.addTranslateCountToday(app(), me, "removeWrite");
		}
		for (String tool : new String[] {"拍照翻译", "手写擦除"}) {
			Dialog camera = cameraTool(tool);
			waitFor("the refusal", () -> toast().equals("使用次数达到每日限制"), 5000);
			idle(500);
			assertTrue(!resultShown(camera));
			camera.dismiss();
			idle(400);
		}
		assertEquals(BaiduTranslate.IMG_MAX_EVERY_DAY, BaiduTranslate.getTranslateCountToday(app(), me, "img"));
	}

	@Test
	public void picturesTheToolsCannotTakeAreRefused() throws Exception {
		// No writing for the translation service to find; then a strip too long for a sketch.
		File blank = picture("blank.jpg", 600, 800, 0);
		addToAlbum(blank, "image/jpeg");
		Dialog camera = cameraTool("拍照翻译");
		waitFor("the empty translation", () -> toast().equals(app().getString(R.string.translate_content_empty)), 8000);
		assertTrue(!resultShown(camera));
		camera.dismiss();
		idle(400);
		addToAlbum(picture("strip.jpg", 1000, 300, 1), "image/jpeg");
		camera = cameraTool("素描相机");
		assertEquals("尺寸不符", toast());
		idle(500);
		assertTrue(!resultShown(camera));
	}

	@Test
	public void theAlbumTakesAtMostNinePictures() throws Exception {
		for (int i = 0; i < 10; i++) {
			addToAlbum(picture("p" + i + ".jpg", 300, 300, 1), "image/jpeg");
		}
		click(activity, R.id.commty_bottom_create_btn);
		click(latestDialog(), R.id.dialog_select_img_process_imgbtn4);
		Dialog album = latestDialog();
		ListView list = albumList(album, 10);
		int[] cells = {R.id.item_album_img0, R.id.item_album_img1, R.id.item_album_img2};
		int[] badges = {R.id.item_album_selecter0, R.id.item_album_selecter1, R.id.item_album_selecter2};
		TextView last = null;
		for (int i = 0; i < 10; i++) {
			View row = list.getChildAt(i / 3);
			ImageView cell = row.findViewById(cells[i % 3]);
			waitFor("picture " + i, () -> cell.getDrawable() != null, 5000);
			last = row.findViewById(badges[i % 3]);
			last.performClick();
			idle(50);
		}
		assertEquals("", last.getText().toString());
		assertEquals("9", ((TextView) list.getChildAt(2).findViewById(R.id.item_album_selecter2)).getText().toString());
	}

	@Test
	public void theImageEditorRefusesASmallCropAndAShareWithoutWords() throws Exception {
		File small = picture("small.jpg", 300, 200, 1);
		Intent intent = new Intent(activity, BasicProcessActivity.class).putExtra("imgPath", small.getPath())
				.putExtra("imgW", 300).putExtra("imgH", 200);
		BasicProcessActivity editor = Robolectric.buildActivity(BasicProcessActivity.class, intent).setup().get();
		ImageView picture = editor.findViewById(R.id.basic_img_process_imgvw);
		waitFor("the picture", () -> picture.getDrawable() != null, 5000);
		click(editor, R.id.basic_img_process_bottom_child_imgbtn1);
		assertEquals(app().getString(R.string.too_small_to_crop), toast());
		assertTrue(!shown(editor, R.id.subview_crop_title_confirm));
		click(editor, R.id.basic_img_process_title_bar_share_lyt);
		idle(1000);
		((TextView) editor.findViewById(R.id.subview_share_edit_my_comment)).setText("");
		click(editor, R.id.subview_share_title_confirm);
		idle(1000);
		assertEquals(app().getString(R.string.say_sth_pls), toast());
		assertEquals(0, backend.feed.works.size());
	}

	/**
	 * On a screen narrower than the turned picture is high, the crop view enlarges the turned picture; its crop comes
	 * back at the picture's own size. A filter's confirm tapped while the filter still works is not taken for it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h760dp-xhdpi")
	public void theImageEditorKeepsThePicturesSizeThroughATurnAndTakesAFilterOnlyWhenDone() throws Exception {
		File wide = picture("wide.jpg", 900, 600, 2);
		Intent intent = new Intent(activity, BasicProcessActivity.class).putExtra("imgPath", wide.getPath())
				.putExtra("imgW", 900).putExtra("imgH", 600);
		BasicProcessActivity editor = Robolectric.buildActivity(BasicProcessActivity.class, intent).setup().get();
		ImageView picture = editor.findViewById(R.id.basic_img_process_imgvw);
		waitFor("the picture", () -> picture.getDrawable() != null, 5000);
		click(editor, R.id.basic_img_process_bottom_child_imgbtn1);
		click(editor, R.id.subview_crop_btn2);
		click(editor, R.id.subview_crop_title_confirm);
		Bitmap turned = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		assertEquals(600, turned.getWidth());
		assertEquals(900, turned.getHeight());

		click(editor, R.id.basic_img_process_bottom_child_imgbtn2);
		ImageView filtered = editor.findViewById(R.id.subview_filter_imgvw);
		Object before = filtered.getDrawable();
		withText(editor.getWindow().getDecorView(), "黑白艺术").performClick();
		editor.findViewById(R.id.subview_filter_title_confirm).performClick();
		waitFor("the filter", () -> filtered.getDrawable() != before, 8000);
		assertTrue(shown(editor, R.id.subview_filter_title_confirm));
		click(editor, R.id.subview_filter_title_confirm);
		assertTrue(((BitmapDrawable) picture.getDrawable()).getBitmap() != turned);
	}

	@Test
	public void theFilmEditorWarnsWhenNothingIsToShare() {
		activity.intentToFilm3Activity();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilmActivity.class.getName(), next.getComponent().getClassName());
		FilmActivity film = Robolectric.buildActivity(FilmActivity.class, next).setup().get();
		idle(500);
		click(film, R.id.film3_bottom_btn_share);
		Dialog warning = latestDialog();
		assertTrue(warning.isShowing());
		assertNotEquals(null, withText(warning, "您还未添加相片呢"));
	}

	/** A picture of the album gone before the film editor reads it leaves its frame empty, and the album free to pick. */
	@Test
	public void theFilmEditorLeavesAFrameEmptyWhenThePickedPictureIsGone() throws Exception {
		File gone = picture("gone.jpg", 800, 600, 1);
		addToAlbum(gone, "image/jpeg");
		FilmActivity film = startFilm();
		idle(500);
		click(film, R.id.film3_bottom_btn_open_album);
		idle(600);
		ListView album = film.findViewById(R.id.film3_my_album_listvw);
		click(film, R.id.imgvw1);
		waitFor("the album", () -> album.getChildCount() > 0
				&& album.getChildAt(0).findViewById(R.id.listvw_film3_item_album_imgvw).hasOnClickListeners(), 5000);
		assertTrue(gone.delete());
		album.getChildAt(0).findViewById(R.id.listvw_film3_item_album_imgvw).performClick();
		waitFor("the album free again", () -> !film.getImgFromMyAlbumLock, 5000);
		assertEquals("", film.imgid1);
		assertFalse(film.ifImgVwFilled1);
	}

	/**
	 * The film's subtitle box: a query typed on while the search of its first word runs finds what was typed last,
	 * the search's delete button shows each time the search opens, and a favourite picked from 唯美 comes back as
	 * itself.
	 */
	@Test
	public void theSubtitleBoxSearchesTheLastQueryAndKeepsTheFavouritePicked() {
		FilmActivity film = startFilm();
		idle(500);
		click(film, R.id.film3_bottom_btn_subtitle);
		idle(600);
		click(film, R.id.film3_select_sbtt_search_edt);
		EditText search = film.findViewById(R.id.film3_select_sbtt_search_edt);
		search.setText("爱");
		search.setText("爱一个人 攀一座山");
		ListView found = film.findViewById(R.id.film3_select_sbtt_search_listvw);
		waitFor("the search", () -> found.getAdapter().getCount() > 0, 5000);
		// The one subtitle with both words, and the list's closing row.
		assertEquals(2, found.getAdapter().getCount());
		String line = "爱一个人  攀一座山  追一个梦";
		assertEquals(line, ((com.pelnoren.subtitle.MySubTitle) found.getAdapter().getItem(0)).strC1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		film.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle(600);
		click(film, R.id.film3_select_sbtt_search_edt);
		assertEquals(View.VISIBLE, film.findViewById(R.id.film3_select_sbtt_search_delete).getVisibility());
		film.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle(600);

		clickText(film.findViewById(R.id.film3_select_sbtt_hztlvw_container), "唯美");
		idle(300);
		ListView box = film.findViewById(R.id.film3_select_sbtt_listvw);
		// The box lists a catalog from its last subtitle: the eighth of nine is the second row.
		View row = shownRow(box, 1);
		assertEquals(line, text(row, R.id.txt_lstvw_film3_sbtt_c1));
		tap(row.findViewById(R.id.btn_lstvw_film3_sbtt_enshrine));
		click(film, R.id.film3_select_sbtt_bottom_btn5);
		waitFor("my favourite subtitles", () -> box.getAdapter().getCount() == 2, 5000);
		assertEquals(line, text(shownRow(box, 0), R.id.txt_lstvw_film3_sbtt_c1_e));
	}

	/**
	 * Two panoramas far down the film's album, which it can't show, leave it together; the pictures around them stay.
	 * The album checks its first 8 pictures as it loads, and the others when their rows show.
	 */
	@Test
	public void theFilmAlbumDropsTwoPicturesItCannotShowAndKeepsTheOthers() throws Exception {
		for (int i = 0; i < 11; i++) {
			addToAlbum(picture("p" + i + ".jpg", 600, 600, 1), "image/jpeg");
		}
		addToAlbum(picture("wide1.jpg", 1000, 300, 1), "image/jpeg");
		addToAlbum(picture("wide2.jpg", 1000, 300, 1), "image/jpeg");
		addToAlbum(picture("last.jpg", 600, 600, 1), "image/jpeg");
		FilmActivity film = startFilm();
		ListView album = film.findViewById(R.id.film3_my_album_listvw);
		waitFor("the album", () -> album.getCount() == 14, 5000);
		// Scrolled to its end in one layout pass. Rows past the 10th read their pictures after a pause, so both
		// panoramas report before the list is laid out again.
		album.setSelection(11);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(500);
		waitFor("the panoramas gone", () -> album.getCount() == 12, 5000);
		assertTrue(((MyAlbum.ImgInfo) album.getItemAtPosition(11)).getPath().endsWith("last.jpg"));
	}
}
