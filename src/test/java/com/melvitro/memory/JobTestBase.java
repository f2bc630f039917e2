package com.melvitro.memory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInBackend;

/**
 * Base of the job tests: the stand-in backend on a free port with memory.server pointing at it, a user logged in
 * through the app's own login calls, and the main screen started as the program starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestBase.RealSleep.class)
public abstract class JobTestBase {

	/** The app's worker threads wait with SystemClock.sleep (socket heartbeat, reconnect): let them really wait. */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected StandInBackend backend;
	protected ActivityController<CommunityActivity> main;

	@Before
	public void startBackend() throws Exception {
		backend = StandInBackend.startOn(0);
		// FileProvider keeps the file roots of the first test that used it (a static cache): each test starts without.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void stopBackend() {
		// The app's chat socket client is one for the process (a static): end its session with the test, as the login
		// screen does, or it goes on reconnecting to the next tests' stand-ins under this test's phone.
		((MyApplication) app()).getMySocketClient().clearAllSocketInfo();
		backend.stop();
		System.clearProperty("memory.server");
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as the owner of realPhone (code requested and checked as the login screen does); the account's phone. */
	protected String login(String realPhone) throws Exception {
		AuthCodeHelper helper = new AuthCodeHelper();
		helper.getAuthCode(realPhone);
		String answer = helper.isAuthCodeMatch(app(), realPhone, backend.start.lastCode(realPhone), "", false);
		String phone = new JSONObject(answer).getJSONObject("login").getString("virtualPhone");
		AuthCodeHelper.setRealPhoneInfo(app(), realPhone);
		AuthCodeHelper.setLoginInfo(app(), phone);
		return phone;
	}

	/** Starts the launcher activity and lets its first requests finish. */
	protected CommunityActivity startMain() {
		main = Robolectric.buildActivity(CommunityActivity.class).setup();
		idle(500);
		return main.get();
	}

	/** Runs the main looper for about ms milliseconds, while the app's worker threads answer. */
	protected static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after ms milliseconds. */
	protected static void waitFor(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
		}
	}

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last, once the app lets the next one open (MyApplication.isShowingDialog, 333 ms). */
	protected static Dialog latestDialog() {
		idle(400);
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + dialog.getContext().getResources().getResourceEntryName(id));
		}
		view.performClick();
		idle(50);
	}

	/** Taps the view of the dialog showing this text (an option of a sheet), or the nearest parent that takes taps. */
	protected static void clickText(Dialog dialog, String text) {
		View view = withText(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no option " + text);
		}
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle(50);
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 10 ms of the main looper's clock, and as much real time for the worker threads. */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
