/*
 * Covers the settings subview opened from my page: the map privacy switch, cache size, back
 * handling, chat font, text size, vibrations stored per account, teenager mode, logout, account
 * deletion, the about sheet and the start-up agreement. Results are read from the backend's user
 * JSON, from application-wide statics or preferences, and from the activity's next started intent.
 * assertLoginScreenOpened is the shared check that logging out or deleting the account moves to
 * the login screen.
 */
package com.community.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.other.AppConfigUtil;
import com.community.other.FirstEnterHelper;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.CommunityLoginActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import com.my.other.FontUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.RandomAccessFile;

/** The settings (SubViewConfig), opened from my page. */
public class SettingsTest extends PeopleTestBase {

	private void assertLoginScreenOpened(CommunityActivity a) {
		// The next intent the shadow activity recorded must target the login activity, and the
		// main screen must be finishing.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CommunityLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * Settings open as subview flag 1.
	 */
	@Test
	public void thePrivacySwitchHidesMeFromTheMap() throws Exception {
		CommunityActivity a = openSettings();
		assertEquals(1, a.subviewFlag);
		click(a, R.id.config_btn_privacy);
		idle(500);
		tap(in(dialog(), R.id.dialog_privacy_no_in_map_switch_lyt));
		// optInt defaults to 1, so a user with no stored value counts as shown; the wait ends only
		// once 0 is stored.
		waitFor("the stored switch", () -> profile(me).optInt("showInMap", 1) == 0, 3000);
	}

	@Test
	public void aCacheOverTwoGigabytesShowsItsSize() throws Exception {
		try (RandomAccessFile video = new RandomAccessFile(new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "big.mp4"), "rw")) {
			// 3L << 30 is 3,221,225,472 bytes, past the int maximum of 2,147,483,647; the file is
			// written before the settings open so the cache scan sees it.
			video.setLength(3L << 30);
		}
		CommunityActivity a = openSettings();
		// The label shows the size to two decimals in gigabytes.
		waitFor("the cache size", () -> "3.00 GB".equals(((TextView) a.findViewById(R.id.config_frgmt_txt_clear_size)).getText().toString()), 3000);
	}

	@Test
	public void backClosesTheSettings() throws Exception {
		CommunityActivity a = openSettings();
		idle(400);
		assertEquals(1, a.subviewFlag);
		// The back key is sent straight to onKeyDown on the open settings.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(500);
		// Back returns to flag 0 and hides the settings while the activity keeps running.
		assertEquals(0, a.subviewFlag);
		assertFalse(shown(a, R.id.config_frgmt_basic_lyt));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aChatFontIsDownloadedAndChosenInTheBasicSettings() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_frgmt_basic_lyt);
		idle(400);
		tap(in(dialog(), R.id.dialog_basic_config_chat_lyt));
		idle(400);
		tap(in(dialog(), R.id.dialog_chat_config_typeface_lyt));
		// Chooses the second typeface option, index 1.
		tap(((ViewGroup) in(dialog(), R.id.dialog_show_options_container)).getChildAt(1));
		// The choice is stored for my account, and the font file must have been downloaded.
		waitFor("the chosen font", () -> AppConfigUtil.getChatTypeface(a, me) == 1, 5000);
		assertTrue(FontUtil.checkFontExists(a, "font1.ttf"));
	}

	@Test
	public void theTextSizeIsChosenInASheet() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_frgmt_textsize_lyt);
		tap(withText(dialog(), "特大"));
		// The largest size option sets the application text size to 4 and its label.
		assertEquals(4, MyApplication.appTxtSize);
		assertEquals("特大", ((TextView) a.findViewById(R.id.config_frgmt_textsize_value)).getText().toString());
	}

	@Test
	public void theBasicSettingsSwitchTheVibrationsOfMyAccountOnly() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_frgmt_basic_lyt);
		idle(400);
		Dialog basic = dialog();
		// The defaults are touch vibration on and message vibration off.
		assertEquals("打开", text(basic, R.id.dialog_basic_config_touch_vibrate_value));
		assertEquals("关闭", text(basic, R.id.dialog_basic_config_msg_vibrate_value));
		tap(in(basic, R.id.dialog_basic_config_touch_vibrate_lyt));
		tap(withText(dialog(), "关闭"));
		idle(400);
		tap(in(basic, R.id.dialog_basic_config_msg_vibrate_lyt));
		tap(withText(dialog(), "打开"));
		assertEquals("关闭", text(basic, R.id.dialog_basic_config_touch_vibrate_value));
		assertEquals("打开", text(basic, R.id.dialog_basic_config_msg_vibrate_value));
		// Dialogs are closed and the screen destroyed before another account logs in, so the next
		// main screen starts fresh.
		closeDialogs();
		main.pause().stop().destroy();
		// Another account, whose settings were never changed.
		login("13800000002");
		startMain();
		// The other account still has the defaults, so the changes belong to my account only.
		assertTrue(MyApplication.touchVibrate);
		assertFalse(MyApplication.msgVibrate);
	}

	@Test
	public void teenagerModeOpensWithATwiceTypedCodeAndAWrongCodeKeepsIt() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_frgmt_teenager_lyt);
		idle(400);
		tap(in(dialog(), R.id.dialog_show_options_btn));
		idle(400);
		// The code typed twice, once to set it and once to confirm it, turns teenager mode on.
		type(in(dialog(), R.id.dialog_teenager_code_edit), "1357");
		idle(400);
		type(in(dialog(), R.id.dialog_teenager_code_edit), "1357");
		waitFor("teenager mode", () -> profile(me).optBoolean("teenagerMode"), 3000);
		idle(400);
		click(a, R.id.config_frgmt_teenager_lyt);
		idle(400);
		tap(in(dialog(), R.id.dialog_show_options_btn));
		idle(400);
		// A different code on the second opening is refused, and the stored mode stays on.
		type(in(dialog(), R.id.dialog_teenager_code_edit), "2468");
		waitFor("the refusal", () -> toast().startsWith("口令错误"), 3000);
		assertTrue(profile(me).optBoolean("teenagerMode"));
	}

	@Test
	public void loggingOutOpensTheLoginScreen() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_subview_btn_logout);
		tap(withText(dialog(), a.getString(R.string.logout)));
		assertLoginScreenOpened(a);
	}

	@Test
	public void deletingTheAccountClearsItOnTheServerAndLogsOut() throws Exception {
		CommunityActivity a = openSettings();
		click(a, R.id.config_frgmt_btn_clear_account);
		// Account deletion takes two confirmations: the dialog's positive button and then the
		// confirm-deletion option.
		tap(in(dialog(), R.id.film3_dialog_btn_positive));
		tap(withText(dialog(), "确认注销"));
		// The server marks the account cleared before the app logs out.
		waitFor("the cleared account", () -> profile(me).optInt("beCleared") == 1, 3000);
		waitFor("the logout", a::isFinishing, 3000);
		assertLoginScreenOpened(a);
	}

	@Test
	public void aboutShowsTheCustomerServicePhoneAndTheLegalTexts() throws Exception {
		CommunityActivity a = openSettings();
		// The phone number is set after the settings open but before the about sheet asks for it.
		backend.people.servicePhone = "4001234567";
		click(a, R.id.config_frgmt_btn_about_app);
		Dialog about = dialog();
		tap(in(about, R.id.dialog_about_app_customer_service));
		waitFor("the service phone", () -> withText(dialog(), "4001234567") != null, 3000);
		idle(400);
		// The fourth legal link of the about sheet opens the privacy policy.
		tap(in(about, R.id.dialog_about_app_protocol_txt4));
		waitFor("the privacy policy", () -> withText(dialog(), "我们收集的信息") != null, 3000);
	}

	@Test
	public void aNewerAgreementIsShownAtTheStartAndAcceptingItRecordsTheVersion() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		// Version 0 is stored before the start, so the agreement counts as newer and is shown.
		FirstEnterHelper.setProtocolVersion(app(), 0);
		startMain();
		waitFor("the agreement", () -> dialog() != null && in(dialog(), R.id.agree_dialog_agree) != null, 3000);
		tap(in(dialog(), R.id.agree_dialog_agree));
		// Accepting the agreement records version 1.
		assertEquals(1, FirstEnterHelper.getProtocolVersion(app()));
	}

	@Test
	public void aRefusedAccountDeletionFromAboutSaysSoAndKeepsMeLoggedIn() throws Exception {
		CommunityActivity a = openSettings();
		// Replaces the clear_account answer with status 6401, so the server refuses the deletion.
		backend.aes("clear_account", q -> new JSONObject().put("clearAccount", new JSONObject().put("status", "6401")).toString());
		click(a, R.id.config_frgmt_btn_about_app);
		tap(in(dialog(), R.id.dialog_about_app_clear_account));
		tap(in(dialog(), R.id.film3_dialog_btn_positive));
		waitFor("the refusal", () -> toast().startsWith("注销失败"), 3000);
		assertFalse(a.isFinishing());
	}

	@Test
	public void choosingTheServicePhoneClosesItsSheetAndOpensTheDialer() throws Exception {
		CommunityActivity a = openSettings();
		backend.people.servicePhone = "4001234567";
		click(a, R.id.config_frgmt_btn_about_app);
		tap(in(dialog(), R.id.dialog_about_app_customer_service));
		waitFor("the service phone", () -> withText(dialog(), "4001234567") != null, 3000);
		Dialog sheet = dialog();
		tap(withText(sheet, "4001234567"));
		// Choosing the number dismisses the sheet and starts a dial intent.
		assertFalse(sheet.isShowing());
		assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
	}
}
