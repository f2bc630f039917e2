package com.melvitro.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.community.other.AuthCodeHelper;
import com.community.other.FirstEnterHelper;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.MySubTitle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StartModules;

/** The start and the login: logged out, the launcher opens the login screen; logged in, it shows the main screen. */
public class StartTest extends JobTestBase {

	/** Logged out, the launcher opens the login screen and finishes; its pause, stop and destroy bear that. */
	@Test
	public void loggedOutTheLauncherOpensTheLoginScreen() {
		CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().pause().stop().destroy().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommunityLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loggedInTheLauncherShowsTheMainScreen() throws Exception {
		login("13800000001");
		CommunityActivity activity = startMain();
		assertTrue(shown(activity, R.id.commty_lyt_bm_btns));
	}

	/** A wrong code is refused; the right one makes a new account (2000: the change-name hint again) and opens it. */
	@Test
	public void loginOnTheLoginScreenOpensTheMainScreenAsThatUser() {
		FirstEnterHelper.setNotFirstEnter(app(), "changeName");
		CommunityLoginActivity screen = openLoginScreen();
		assertEquals(app().getString(R.string.send_auth_successfully), requestCode(screen, "13800000002"));
		String code = backend.start.lastCode("13800000002");
		type(screen.findViewById(R.id.actvty_commty_login_edit_auth), code.equals("000000") ? "111111" : "000000");
		click(screen, R.id.actvty_commty_login_btn_login);
		waitFor("the refusal", () -> app().getString(R.string.login_unsuccessful).equals(toast()), 5000);
		Intent next = enterCode(screen, code);
		assertEquals(1, next.getIntExtra("fromWhere", 0));
		assertEquals(backend.start.accountOf("13800000002"), AuthCodeHelper.getLoginPhone(app()));
		assertTrue(FirstEnterHelper.ifFirstEnter(app(), "changeName"));
		CommunityActivity main = Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
		assertEquals(AuthCodeHelper.getLoginPhone(app()), main.mUserPhone);
		assertTrue(shown(main, R.id.commty_lyt_bm_btns));
	}

	/** 1003 after too many codes a day, 1004 for a forbidden phone: the screen says so and no code is sent. */
	@Test
	public void codeRequestsOverTheLimitOrForAForbiddenPhoneAreRefused() throws Exception {
		CommunityLoginActivity screen = openLoginScreen();
		backend.start.forbiddenPhones.add("13800000003");
		assertEquals(app().getString(R.string.forbidden), requestCode(screen, "13800000003"));
		assertNull(backend.start.lastCode("13800000003"));
		for (int i = 0; i < StartModules.MAX_CODES_A_DAY; i++) {
			new AuthCodeHelper().getAuthCode("13800000004");
		}
		assertEquals(app().getString(R.string.send_too_much_auth_code), requestCode(screen, "13800000004"));
	}

	/** A later login finds the account (2008) and leaves the new-account hint alone; logout returns to the login screen. */
	@Test
	public void logoutReturnsToTheLoginScreenAndALaterLoginFindsTheAccount() throws Exception {
		String phone = login("13800000005");
		FirstEnterHelper.setNotFirstEnter(app(), "changeName");
		CommunityActivity main = startMain();
		main.logoutThisAccount(false);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommunityLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", AuthCodeHelper.getLoginPhone(app()));
		CommunityLoginActivity screen = agree(Robolectric.buildActivity(CommunityLoginActivity.class, next).setup().get());
		requestCode(screen, "13800000005");
		enterCode(screen, backend.start.lastCode("13800000005"));
		assertEquals(phone, AuthCodeHelper.getLoginPhone(app()));
		assertFalse(FirstEnterHelper.ifFirstEnter(app(), "changeName"));
	}

	/**
	 * The title's right button offers what the tab is about: nearby users on the nearby feed, add friends on the follow
	 * list, settings on my page.
	 */
	@Test
	public void theTitleButtonFollowsTheTab() throws Exception {
		login("13800000006");
		CommunityActivity main = startMain();
		click(main, R.id.commty_btn_title_right);
		assertNotNull(withText(dialog(), "小姐姐"));
		closeDialogs();
		click(main, R.id.commty_title_lyt5);
		assertFalse(shown(main, R.id.commty_btn_title_right));
		click(main, R.id.commty_title_lyt3);
		click(main, R.id.commty_btn_title_right);
		assertNotNull(dialog().findViewById(R.id.commty_add_fri_dialog_btn1));
		click(main, R.id.commty_bottom_btn5);
		click(main, R.id.commty_btn_title_right);
		assertEquals(1, main.subviewFlag);
	}

	/**
	 * A run of the push job while no screen of the app is open notifies the waiting chat message, and then tells the
	 * scheduler it is done (the shadow records it).
	 */
	@Test
	public void thePushJobEndsOnceItsPushesAreNotified() throws Exception {
		String phone = login("13800000008");
		backend.board.push(phone, new JSONObject().put("type", 1).put("objPhone", "p2").put("nickname", "用户0002")
				.put("iconUrl", "").put("iconName", "").put("title", "用户0002").put("content", "在吗"));
		MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
		assertTrue(job.onStartJob(null));
		waitFor("the job's end", () -> shadowOf(job).getIsJobFinished(), 5000);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	/** The login screen as the launcher opens it when nobody is logged in, with the agreement accepted. */
	static CommunityLoginActivity openLoginScreen() {
		CommunityActivity launcher = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		return agree(Robolectric.buildActivity(CommunityLoginActivity.class, next).setup().get());
	}

	/** Accepts the agreement sheet of a first start and ticks the agreement box, as the user must. */
	static CommunityLoginActivity agree(CommunityLoginActivity screen) {
		dialog().findViewById(R.id.agree_dialog_agree).performClick();
		click(screen, R.id.actvty_commty_login_protocol_img);
		return screen;
	}

	/** Types the phone and asks for a code; the screen's answer. */
	static String requestCode(CommunityLoginActivity screen, String phone) {
		ShadowToast.reset();
		type(screen.findViewById(R.id.actvty_commty_login_edit_phone), phone);
		click(screen, R.id.actvty_commty_login_btn_getauth);
		waitFor("the answer to the code request", () -> !toast().isEmpty(), 5000);
		return toast();
	}

	/** Types the code and logs in; the intent of the main screen that the login screen starts. */
	static Intent enterCode(CommunityLoginActivity screen, String code) {
		type(screen.findViewById(R.id.actvty_commty_login_edit_auth), code);
		click(screen, R.id.actvty_commty_login_btn_login);
		Intent[] next = new Intent[1];
		waitFor("the main screen", () -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null, 8000);
		return next[0];
	}

	/** A work deleted from the stored list of my works leaves its extra pictures to none of the works stored after it. */
	@Test
	public void aWorkStoredAfterADeleteShowsOnlyItsOwnPictures() throws Exception {
		String phone = login("13800000007");
		CommunityActivity main = startMain();
		MySubTitle none = new MySubTitle(0, 0, 0, "", "", "", "", "", "", "");
		MyCommunityItemInfo threePictures = new MyCommunityItemInfo(phone, 1, "u0", ".a0", "", "", "", none, 0);
		threePictures.setImgNameList(new ArrayList<>(Arrays.asList(".a0", ".a1", ".a2")));
		threePictures.setImgUrlList(new ArrayList<>(Arrays.asList("u0", "u1", "u2")));
		MyImageInfoHelper.addMyImageInfo2Local(main, new ArrayList<>(Arrays.asList(threePictures)), phone, 1);
		MyImageInfoHelper.deleteMyImage(main, phone, 0, 0, 1);
		MyCommunityItemInfo onePicture = new MyCommunityItemInfo(phone, 1, "v0", ".b0", "", "", "", none, 0);
		onePicture.setImgNameList(new ArrayList<>(Arrays.asList(".b0")));
		onePicture.setImgUrlList(new ArrayList<>(Arrays.asList("v0")));
		MyImageInfoHelper.addMyImageInfo2Local(main, new ArrayList<>(Arrays.asList(onePicture)), phone, 1);
		CopyOnWriteArrayList<MyCommunityItemInfo> stored = MyImageInfoHelper.getMyImageInfoFromLocal(main, phone, 1,
				new CopyOnWriteArrayList<>(), null);
		assertEquals(1, stored.size());
		assertEquals(Arrays.asList(".b0"), stored.get(0).getImgNameList());
		assertEquals(Arrays.asList("v0"), stored.get(0).getImgUrlList());
	}
}
