/*
 * Tests finding a peer by phone and the actions on the homepage that the search opens: follow,
 * remark, blacklist and impressions. Each test starts the activity and sets up follow state
 * directly with call(...) where it needs to, so only the step under test goes through the screens.
 * It then waits for the backend's people store, or a toast, to show the result.
 * openPeersHomepageBySearch is the shared path. The blacklist and impression tests build on it
 * through blacklistFromHisHomepage and openImpressions.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.community.subview.PeopleTestBase;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;

import java.net.URLDecoder;

/**
 * Finding people (the add-friend menu, search by phone, the nearby sheet), the homepage a search
 * opens (follow, remark, blacklist), and the impressions of a mutual follower.
 */
public class FindPeopleTest extends PeopleTestBase {

	/** The add-friend menu's phone search finds the peer; his homepage opens from the result. */
	private Dialog openPeersHomepageBySearch(CommunityActivity a) {
		// Title tab 3 and then the title's right button open the add-friend menu, whose second
		// button opens the phone search.
		click(a, R.id.commty_title_lyt3);
		click(a, R.id.commty_btn_title_right);
		tap(in(dialog(), R.id.commty_add_fri_dialog_btn2));
		Dialog search = dialog();
		type(in(search, R.id.dialog_search_phone_i_care_edittxt), "13800000002");
		tap(in(search, R.id.dialog_search_phone_i_care_search_btn));
		// The result row appears only after the server answers; the pause after it lets it lay out
		// before it is tapped.
		waitFor("the found user", () -> in(search, R.id.search_user_item_content_lyt) != null, 3000);
		idle(400);
		tap(in(search, R.id.search_user_item_content_lyt));
		// The homepage counts as open only when a dialog other than the search shows a nickname
		// and a visible extra button, so later taps never land on a half-built page.
		waitFor("his homepage", () -> dialog() != search && in(dialog(), R.id.cmnty_usr_info_txt_nickname) != null
				&& in(dialog(), R.id.commty_dialog_homepage_extra_btn).isShown(), 3000);
		idle(400);
		return dialog();
	}

	@Test
	public void aUserFoundByPhoneIsFollowedFromHisHomepage() throws Exception {
		CommunityActivity a = start();
		Dialog homepage = openPeersHomepageBySearch(a);
		tap(in(homepage, R.id.cmnty_usr_info_care_btn));
		// The follow is checked in the backend's store, not on screen.
		waitFor("the follow", () -> backend.people.isFollowing(me, peer), 3000);
	}

	@Test
	public void aRemarkIsGivenInTheHomepageOfAFollowedUser() throws Exception {
		CommunityActivity a = start();
		// The follow is made through a direct server call, so only the remark is edited through
		// the screens.
		call(me, "care", "flag=2&carephone=" + peer);
		Dialog homepage = openPeersHomepageBySearch(a);
		tap(in(homepage, R.id.cmnty_usr_info_txt_edit_remark));
		Dialog edit = dialog();
		type(in(edit, R.id.dialog_edit_nickname_edittxt), "老同学");
		tap(in(edit, R.id.dialog_edit_nickname_btn_positive));
		waitFor("the remark", () -> "老同学".equals(backend.people.remark(me, peer)), 3000);
	}

	@Test
	public void aUserIsBlacklistedFromHisHomepage() throws Exception {
		CommunityActivity a = start();
		blacklistFromHisHomepage(a);
		waitFor("the blacklist", () -> backend.people.inBlacklist(me, peer), 3000);
	}

	@Test
	public void aFullBlacklistRefusesOneMore() throws Exception {
		CommunityActivity a = start();
		// A limit of zero makes even the first addition too many, so the refusal toast appears and
		// no entry is stored.
		backend.people.maxBlacklist = 0;
		blacklistFromHisHomepage(a);
		waitFor("the refusal", () -> toast().equals("黑名单数量达到上限"), 3000);
		assertFalse(backend.people.inBlacklist(me, peer));
	}

	@Test
	public void anImpressionIsWrittenForAMutualFollower() throws Exception {
		CommunityActivity a = start();
		// Following in both directions makes the two mutual followers.
		call(me, "care", "flag=2&carephone=" + peer);
		call(peer, "care", "flag=2&carephone=" + me);
		Dialog impressions = openImpressions(a);
		tap(in(impressions, R.id.commty_dialog_impression_edit));
		// The impression editor opens as a new dialog on top of the impressions.
		waitFor("the editor", () -> dialog() != impressions, 3000);
		Dialog edit = dialog();
		type(in(edit, R.id.dialog_edit_impression_edittxt), "很靠谱");
		tap(in(edit, R.id.dialog_edit_impression_btn_positive));
		waitFor("the stored impression", () -> impressionOfMe().equals("很靠谱"), 3000);
	}

	@Test
	public void onlyAMutualFollowerMayWriteAnImpression() throws Exception {
		CommunityActivity a = start();
		// A one-way follow only, so tapping edit gives the refusal toast and no impression is
		// stored.
		call(me, "care", "flag=2&carephone=" + peer);
		Dialog impressions = openImpressions(a);
		tap(in(impressions, R.id.commty_dialog_impression_edit));
		waitFor("the refusal", () -> toast().equals(a.getString(R.string.impression_only_for_mutual_fans)), 3000);
		assertEquals("", impressionOfMe());
	}

	private void blacklistFromHisHomepage(CommunityActivity a) {
		Dialog homepage = openPeersHomepageBySearch(a);
		tap(in(homepage, R.id.commty_dialog_homepage_extra_btn));
		// The options dialog is found by the text of its blacklist row, which is then tapped.
		waitFor("the options", () -> dialog() != homepage && withText(dialog(), "加入黑名单") != null, 3000);
		tap(withText(dialog(), "加入黑名单"));
	}

	/** The impressions of the peer, from the impression button of his homepage opened by a search. */
	private Dialog openImpressions(CommunityActivity a) {
		Dialog homepage = openPeersHomepageBySearch(a);
		tap(in(homepage, R.id.cmnty_usr_info_impression_imgvw));
		waitFor("the impressions", () -> dialog() != homepage && in(dialog(), R.id.commty_dialog_impression_edit) != null, 3000);
		idle(400);
		return dialog();
	}

	private String impressionOfMe() {
		try {
			// Asks the server for the impressions of the peer (flag=2, obphone) and reads
			// impression.impressionList.
			org.json.JSONArray list = new org.json.JSONObject(call(me, "impression", "flag=2&obphone=" + peer))
					.getJSONObject("impression").getJSONArray("impressionList");
			// Only the first entry is read, URL-decoded as UTF-8; an empty list gives "", which
			// the refusal test expects.
			return list.length() == 0 ? "" : URLDecoder.decode(list.getJSONObject(0).getString("impression"), "UTF-8");
		} catch (Exception e) {
			// Any failure is turned into an unchecked AssertionError, so this can be called from
			// waitFor conditions.
			throw new AssertionError(e);
		}
	}
}
