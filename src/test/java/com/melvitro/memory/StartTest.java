package com.melvitro.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: logged out, the launcher opens the login screen; logged in, it shows the main screen. */
public class StartTest extends JobTestBase {

	@Test
	public void loggedOutTheLauncherOpensTheLoginScreen() {
		CommunityActivity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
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
}
