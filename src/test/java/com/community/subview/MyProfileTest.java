/*
 * Covers my page and my profile (SubViewMyInfo) as the logged-in user. The tests cover the
 * first-visit hint, the fan count, a camera icon, a random nickname, an introduction refused for a
 * limited word, sex and region, real-name verification and shop verification. Each test starts
 * from PeopleTestBase's start or openMyProfile and acts on the screen. It then reads the outcome
 * from the backend's user JSON through profile(me), so it checks what the server stored, not just
 * what the screen shows.
 */
package com.community.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;

/** My page and my profile (SubViewMyInfo), opened by the edit button of my page, and verifications. */
public class MyProfileTest extends PeopleTestBase {

	@Test
	public void theFirstVisitOfMyPageOffersToCompleteMyProfile() throws Exception {
		// The hint appears on the first visit of my page; confirming it opens the profile subview,
		// flag 2.
		CommunityActivity a = start();
		click(a, R.id.commty_bottom_btn5);
		click(a, R.id.modify_user_info_hint_confirm);
		assertEquals(2, a.subviewFlag);
		assertTrue(shown(a, R.id.commty_subview_setmyinfo_btn_content_nickname));
		click(a, R.id.commty_bottom_btn1);
		click(a, R.id.commty_bottom_btn5);
		// After switching tabs and coming back, the hint is not offered again.
		assertEquals(null, a.findViewById(R.id.modify_user_info_hint_confirm));
	}

	@Test
	public void myPageShowsANewFanWhenOpenedAgain() throws Exception {
		CommunityActivity a = start();
		click(a, R.id.commty_bottom_btn5);
		// The peer follows me after my page was first shown, so the count can only appear if the
		// page reloads when opened again.
		call(peer, "care", "flag=2&carephone=" + me);
		click(a, R.id.commty_bottom_btn1);
		click(a, R.id.commty_bottom_btn5);
		// The fans count is the third care counter on my page.
		waitFor("my new fan", () -> "1".equals(text(a.getWindow().getDecorView(), R.id.cmnty_usr_info_careinfo_txt3_v)), 3000);
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedFilteredAndUploadedAsMyIcon() throws Exception {
		CommunityActivity a = openMyProfile();
		assertEquals(2, a.subviewFlag);
		// Camera permission is granted on the shadow application before the icon sheet, so the
		// camera choice is allowed.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		click(a, R.id.commty_subview_setmyinfo_txtvw_content_edit_icon);
		tap(withText(dialog(), "拍照"));
		// Hands the app a captured picture file, as if the camera had returned it.
		cameraReturns(a, ".memoryCamera.png", false);
		waitFor("the crop view", () -> shown(a, R.id.commty_subview_crop_imgvw), 3000);
		ViewGroup filters = (ViewGroup) a.findViewById(R.id.commty_subview_crop_filter_container);
		// Picks the filter at index 2 before confirming the crop.
		tap(filters.getChildAt(2));
		idle(500);
		click(a, R.id.commty_subview_crop_btn_title_confirm);
		// The uploaded icon is named after my phone followed by _icon_.
		waitFor("the uploaded icon", () -> profile(me).optString("iconName").startsWith(me + "_icon_"), 5000);
		// The object must exist in icon storage under the stored name, and the stored URL must end
		// with that name.
		assertNotNull(backend.getObject("/bos/mmticon/" + profile(me).getString("iconName")));
		assertTrue(profile(me).getString("iconUrl").endsWith(profile(me).getString("iconName")));
	}

	@Test
	public void aRandomNicknameIsStoredAndShown() throws Exception {
		CommunityActivity a = openMyProfile();
		click(a, R.id.commty_subview_setmyinfo_btn_content_nickname);
		Dialog d = dialog();
		tap(in(d, R.id.dialog_edit_nickname_random_btn));
		// The default name starts with 用户, so any other start means the random button filled in a
		// name.
		waitFor("a random name", () -> !text(d, R.id.dialog_edit_nickname_edittxt).startsWith("用户"), 3000);
		String name = text(d, R.id.dialog_edit_nickname_edittxt);
		tap(in(d, R.id.dialog_edit_nickname_btn_positive));
		waitFor("the new name", () -> name.equals(text(a.getWindow().getDecorView(),
				R.id.commty_subview_setmyinfo_txtvw_content_nickname)), 3000);
		assertEquals(name, profile(me).getString("nickname"));
	}

	@Test
	public void anIntroductionWithALimitedWordIsRefusedAndAnotherIsStored() throws Exception {
		// Adds a banned word before the app starts, so the first introduction containing it is
		// refused.
		backend.people.limitedWords.add("赌博");
		CommunityActivity a = openMyProfile();
		click(a, R.id.commty_subview_setmyinfo_btn_content_introduce);
		Dialog d = dialog();
		type(in(d, R.id.dialog_edit_introduce_edittxt), "喜欢赌博");
		tap(in(d, R.id.dialog_edit_introduce_btn_positive));
		waitFor("the refusal", () -> toast().equals(a.getString(R.string.limited_words)), 3000);
		// The refused text must not be stored; optString gives an empty string when there is no
		// introduction.
		assertEquals("", profile(me).optString("introduce"));
		// The same dialog stays open, so a second text is typed into it and sent.
		type(in(d, R.id.dialog_edit_introduce_edittxt), "喜欢爬山");
		tap(in(d, R.id.dialog_edit_introduce_btn_positive));
		waitFor("the stored introduction", () -> "喜欢爬山".equals(profile(me).optString("introduce")), 3000);
	}

	@Test
	public void sexAndRegionAreStored() throws Exception {
		CommunityActivity a = openMyProfile();
		click(a, R.id.commty_subview_setmyinfo_btn_content_sex);
		waitFor("the sex sheet", () -> dialog() != null && in(dialog(), R.id.dialog_select_sex_btn2) != null, 3000);
		tap(in(dialog(), R.id.dialog_select_sex_btn2));
		// The second sex button stores the value 2.
		waitFor("the stored sex", () -> "2".equals(profile(me).optString("sex")), 3000);
		click(a, R.id.commty_subview_setmyinfo_btn_content_address);
		Dialog d = dialog();
		ListView provinces = (ListView) in(d, R.id.dialog_edit_my_address_listview1);
		idle(100);
		// The third province row is tapped once the list has laid out its rows.
		tap(provinces.getChildAt(2).findViewById(R.id.listvw_item_address_btn));
		// Gives the city list and the result line time to update before the result is read.
		idle(600);
		String shown = text(d, R.id.dialog_edit_my_address_result_txt);
		tap(in(d, R.id.dialog_edit_my_address_btn_confirm));
		waitFor("the stored region", () -> !profile(me).optString("province").isEmpty(), 3000);
		// The result line must be the stored province and city joined by one space.
		assertEquals(shown, profile(me).getString("province") + " " + profile(me).getString("city"));
	}

	@Test
	public void realNameVerificationGoesOverTheChatSocket() throws Exception {
		CommunityActivity a = openMyProfile();
		// Verification goes over the chat socket, so the test waits for it before opening the
		// sheet.
		waitFor("the chat socket", a::isSocketAvailable, 5000);
		click(a, R.id.commty_subview_setmyinfo_verify_lyt);
		waitFor("the verify sheet", () -> dialog() != null && in(dialog(), R.id.dialog_verify_edit_id) != null, 3000);
		Dialog d = dialog();
		type(in(d, R.id.dialog_verify_edit_id), "11010519491231002X");
		type(in(d, R.id.dialog_verify_edit_name), "张三");
		tap(in(d, R.id.dialog_verify_confirm_btn));
		// Verified means ifVerify becomes 1; the sheet must then be closed.
		waitFor("the verified account", () -> profile(me).optInt("ifVerify") == 1, 5000);
		assertFalse(d.isShowing());
	}

	/** The shop is picked on the map (the AMap stand-in's place search); without the licence nothing is sent. */
	@Test
	public void shopVerificationAsksForTheLicenceBeforeSending() throws Exception {
		// The shop is picked through the location dialog, so location permission is granted first.
		CommunityActivity a = openMyProfile();
		grantLocation();
		click(a, R.id.commty_subview_setmyinfo_verify_shop_lyt);
		tap(withText(dialog(), a.getString(R.string.merchant_verify)));
		waitFor("the picked place", () -> dialog() != null && in(dialog(), R.id.dialog_chat_send_location_poi_title_txt) != null
				&& text(dialog(), R.id.dialog_chat_send_location_poi_title_txt).length() > 0, 3000);
		// Tapping the search box lists the places near the picked spot.
		tap(in(dialog(), R.id.dialog_chat_send_location_edit));
		waitFor("the places here", () -> in(dialog(), R.id.listvw_item_poi_lyt) != null, 3000);
		tap(in(dialog(), R.id.listvw_item_poi_lyt));
		idle(400);
		tap(in(dialog(), R.id.dialog_chat_send_location_btn));
		waitFor("the shop form", () -> dialog() != null && in(dialog(), R.id.verify_shop_confirm_lyt) != null, 3000);
		// Confirms the shop form without uploading a licence.
		tap(in(dialog(), R.id.verify_shop_confirm_lyt));
		// The toast asks for the business licence, and no shop verification may reach the backend.
		assertEquals("请上传营业执照", toast());
		assertTrue(backend.people.shopVerifications.isEmpty());
	}
}
