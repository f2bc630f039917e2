/*
 * Drives the app's picture viewers through a running main screen. A post's picture, a film frame
 * and an author's icon are each tapped, and the test waits until the dialog that opens holds a
 * drawable. A zoom dialog is shown again after a first show with no bitmap, and a pager dialog of
 * three shop pictures is moved to its last page. FeedTestBase supplies the logins, publishing,
 * startMain and the waitFor polling. latestDialog is read right after each tap, so the dialog
 * checked is the one that tap opened.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.community.other.BaiduBosStorageUtil;
import com.community.other.PostImageToServer;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The zoom viewers of a post's picture, a film, a user's icon, and a shop's pictures (ViewPagerDialog). */
public class ZoomImgDialogTest extends FeedTestBase {

	/**
	 * The post is published as one account and then viewed as another, so the viewer is not the
	 * author; the picture is tapped only after its drawable has loaded.
	 */
	@Test
	public void aTapOnAPostsPictureZoomsIt() throws Exception {
		String author = login("13900000002");
		publish(author, "放大看看", "", "");
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		View picture = post.findViewById(R.id.view_pager_item_img);
		waitFor("the picture", () -> ((ImageView) picture).getDrawable() != null, 5000);
		touch(picture);
		Dialog zoom = latestDialog();
		// A dialog other than the post shows that the tap opened a zoom instead of leaving the
		// post dialog on top.
		assertNotSame(post, zoom);
		// The zoom image must hold a drawable 64 pixels wide.
		assertEquals(64, ((ImageView) zoom.findViewById(R.id.zoom_img)).getDrawable().getIntrinsicWidth());
	}

	/** The film's zoom waits for its blurred background, which needs real pixels. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTapOnAFilmFrameZoomsIt() throws Exception {
		String me = login("13900000001");
		publish(me, "三格胶片", "", "", 1, "3");
		View view = showMyFilm(startMain());
		// Gives the film view time to lay out its frames before the first frame is tapped.
		idle(1500);
		touch(view.findViewById(R.id.commty_subview_subimgvw1));
		Dialog zoom = latestDialog();
		// zoom is tested for null inside the poll because latestDialog gives nothing if the tap
		// opened no dialog.
		waitFor("the zoomed frame", () -> zoom != null && zoom.isShowing()
				&& ((ImageView) zoom.findViewById(R.id.dialog_zoom_img)).getDrawable() != null, 3000);
	}

	@Test
	public void aZoomThatFailedToOpenLetsTheNextOneOpen() throws Exception {
		login("13900000001");
		CommunityActivity activity = startMain();
		ZoomImgDialog zoom = new ZoomImgDialog(activity, 0, 0, activity.screenWidth, 0);
		// The null bitmap is the failed opening; the dialog must still show for the real 64 by 64
		// bitmap that follows.
		zoom.showDialog(null, 500);
		zoom.showDialog(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), 500);
		assertTrue(zoom.isShowing());
	}

	@Test
	public void theAuthorsIconShowsBig() throws Exception {
		String author = login("13900000002");
		String icon = author + "_icon_1.jpg";
		BaiduBosStorageUtil bos = new BaiduBosStorageUtil();
		// The red JPEG is stored under the icon name and then registered as the author's icon, so
		// the card and the big viewer have a real image to load.
		bos.putObject(bos.createBosClient(BaiduBosStorageUtil.ENDPOINT2), icon, jpeg(Color.RED),
				BaiduBosStorageUtil.BUCKET_IMG_ICON_NAME);
		new PostImageToServer().postMyIcon(author, icon, "https://mmticon.cdn.bcebos.com/" + icon, 0, 0);
		publish(author, "看头像", "", "");
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 1));
		click(post, R.id.commty_dialog_bigimg_usr_icon);
		Dialog card = latestDialog();
		ImageView small = (ImageView) card.findViewById(R.id.dialog_usr_info_cmnty_icon_imgvw);
		// The small icon is clicked only once it has loaded, because the big icon is opened from
		// it.
		waitFor("the icon", () -> small.getDrawable() != null, 5000);
		small.performClick();
		Dialog big = latestDialog();
		ImageView image = (ImageView) big.findViewById(R.id.commty_dialog_big_icon_img);
		waitFor("the big icon", () -> image.getDrawable() != null, 5000);
	}

	@Test
	public void aShopsPicturesSwipe() throws Exception {
		login("13900000001");
		CommunityActivity activity = startMain();
		JSONArray urls = new JSONArray();
		for (int i = 0; i < 3; i++) {
			// Three pictures whose red channel is 0, 60 and 120, each stored in the backend and
			// listed by URL in the same order.
			backend.putObject("/bos/event2/shop" + i + ".jpg", jpeg(Color.rgb(60 * i, 90, 30)));
			urls.put("https://event2.cdn.bcebos.com/shop" + i + ".jpg");
		}
		// as PoiDetailDialog shows a shop's pictures
		ViewPagerDialog pictures = new ViewPagerDialog(activity);
		pictures.setImgUrlJsonArray(urls);
		// An empty description array goes with the three URLs.
		pictures.setImgDetailDescJsonArray(new JSONArray());
		pictures.showDialog(0);
		Dialog shown = latestDialog();
		ViewPager pager = (ViewPager) shown.findViewById(R.id.view_pager_dialog_viewpager);
		ViewGroup dots = (ViewGroup) shown.findViewById(R.id.view_pager_dialog_pos_lyt);
		// One position dot per URL, so three.
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		idle(300);
		// After the move to the third page and a short idle, that page's dot is drawn from the
		// selected circle resource.
		assertEquals(R.drawable.pos_circle_selected_bg, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		// ViewPager keeps only pages near the current one as children, so this waits until every
		// child page has a picture and there are at least two of them.
		waitFor("the pages' pictures", () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (((ImageView) pager.getChildAt(i).findViewById(R.id.view_pager_item_img)).getDrawable() == null) {
					return false;
				}
			}
			return pager.getChildCount() > 1;
		}, 5000);
	}
}
