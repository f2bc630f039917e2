/*
 * Covers the user lists reachable from my page, the settings blacklist, my follow list with its
 * name search, the fans ranking of the add-friend menu, and the users who liked my work. Relations
 * are set up by direct server calls before or right after the main screen starts, and the outcome
 * is read back from the backend's people records. firstUserRow is the shared way to reach the
 * first user of a list dialog: it waits for the row, then idles, so that its listeners are in
 * place before the caller taps or long-presses it.
 */
package com.community.subview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;

/** The user lists of my page and settings, and my follow list with its search. */
public class UserListsTest extends PeopleTestBase {

	/** The first user row of the list of the latest dialog, once it is there. */
	private static View firstUserRow() {
		// A list counts as loaded once the latest dialog holds a contact row.
		waitFor("a user in the list", () -> dialog() != null && in(dialog(), R.id.commty_contact_item_btn) != null, 3000);
		// Lets the list settle so that the returned row has its listeners.
		idle(400);
		return in(dialog(), R.id.commty_contact_item_btn);
	}

	/** The peer follows me; my fans list opens from the count of my page. */
	private CommunityActivity openMyFansList() throws Exception {
		CommunityActivity a = start();
		// The peer follows me after the main screen started; my page, opened next, loads the fan.
		call(peer, "care", "flag=2&carephone=" + me);
		click(a, R.id.commty_bottom_btn5);
		click(a, R.id.cmnty_usr_info_careinfo_txt3_v);
		return a;
	}

	@Test
	public void aFanIsFollowedBackFromMyFansList() throws Exception {
		CommunityActivity a = openMyFansList();
		tap(firstUserRow());
		// The fan's info view is ready once its follow button is shown.
		waitFor("his homepage", () -> in(dialog(), R.id.cmnty_usr_info_care_btn) != null
				&& in(dialog(), R.id.cmnty_usr_info_care_btn).isShown(), 3000);
		tap(in(dialog(), R.id.cmnty_usr_info_care_btn));
		// Following a fan back makes the relation mutual.
		waitFor("the mutual follow", () -> backend.people.isMutual(me, peer), 3000);
	}

	@Test
	public void aFanIsRemovedByALongPressInMyFansList() throws Exception {
		CommunityActivity a = openMyFansList();
		firstUserRow().performLongClick();
		tap(withText(dialog(), a.getString(R.string.remove_from_fans_list)));
		// Removing a fan deletes the peer's follow of me.
		waitFor("the removal", () -> !backend.people.isFollowing(peer, me), 3000);
	}

	@Test
	public void myVisitorsAreListed() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		// The peer fetching my image info leaves a visit on my account that my visitors list
		// shows.
		call(peer, "get_image_info", "obphone=" + me + "&year=thisyear&flag=0&imgtype=0");
		CommunityActivity a = startMain();
		click(a, R.id.commty_bottom_btn5);
		click(a, R.id.cmnty_usr_info_visitor_lyt);
		firstUserRow();
		assertTrue(withText(dialog(), "用户0002") != null);
	}

	@Test
	public void aBlockedUserIsUnblockedInTheSettingsBlacklist() throws Exception {
		CommunityActivity a = openSettings();
		// The block is made by a server call and checked in the backend before the blacklist is
		// opened.
		call(me, "blacklist", "type=1&obphone=" + peer);
		assertTrue(backend.people.inBlacklist(me, peer));
		click(a, R.id.config_frgmt_btn_blacklist);
		firstUserRow().performLongClick();
		tap(withText(dialog(), "移出黑名单"));
		waitFor("the unblock", () -> !backend.people.inBlacklist(me, peer), 3000);
	}

	@Test
	public void myFollowListIsSearchedByName() throws Exception {
		peer = login("13800000002");
		login("13800000003");
		me = login("13800000001");
		call(me, "care", "flag=2&carephone=" + peer);
		// The third account's phone is the one user key that is neither mine nor the peer's.
		String third = backend.users.keySet().stream().filter(p -> !p.equals(me) && !p.equals(peer)).findFirst().get();
		call(me, "care", "flag=2&carephone=" + third);
		CommunityActivity a = startMain();
		click(a, R.id.commty_title_lyt3);
		ListView follows = (ListView) a.findViewById(R.id.commty_first_page_listvw_3);
		// Three rows: the search row at index 0 and the two followed users.
		waitFor("my follow list", () -> follows.getCount() == 3, 3000);
		tap(shownRow(follows, 0).findViewById(R.id.commty_my_search_care_btn));
		// Searching 0003 must narrow the results to the third user alone.
		type(a.findViewById(R.id.commty_subview_search_care_edit_txt), "0003");
		ListView found = (ListView) a.findViewById(R.id.commty_subview_search_care_listvw);
		waitFor("the search result", () -> found.getCount() == 1, 3000);
		assertTrue(texts(shownRow(found, 0)).contains("用户0003"));
	}

	@Test
	public void aFollowIsCancelledByALongPressInMyFollowList() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		call(me, "care", "flag=2&carephone=" + peer);
		CommunityActivity a = startMain();
		click(a, R.id.commty_title_lyt3);
		ListView follows = (ListView) a.findViewById(R.id.commty_first_page_listvw_3);
		waitFor("my follow list", () -> follows.getCount() == 2, 3000);
		// Row 1 is the peer; a long press opens the cancel-follow sheet.
		shownRow(follows, 1).findViewById(R.id.commty_my_care_btn).performLongClick();
		Dialog confirm = dialog();
		tap(withText(confirm, a.getString(R.string.cancel_care)));
		// Both the backend and the list must drop the peer, leaving only the search row.
		waitFor("the unfollow", () -> !backend.people.isFollowing(me, peer) && follows.getCount() == 1, 3000);
		// Cancelling the follow also closes the sheet.
		assertFalse(confirm.isShowing());
	}

	@Test
	public void theFansRankingOfTheAddFriendMenuListsUsersWithFans() throws Exception {
		CommunityActivity a = start();
		call(me, "care", "flag=2&carephone=" + peer);
		click(a, R.id.commty_title_lyt3);
		click(a, R.id.commty_btn_title_right);
		// The third button of the add-friend menu opens the fans ranking, subview flag 3.
		tap(in(dialog(), R.id.commty_add_fri_dialog_btn3));
		waitFor("the ranking", () -> a.subviewFlag == 3 && withText(a.findViewById(R.id.commty_subview_container), "用户0002") != null, 3000);
		assertTrue(withText(a.findViewById(R.id.commty_subview_container), "用户0001") == null);
	}

	@Test
	public void theUsersWhoLikedMyWorkAreListed() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		String work = postWork(me, "20250301120000", "20");
		// The peer likes my work by its image name.
		call(peer, "like_or_cancel", "imgnm=" + work + "&like=1");
		CommunityActivity a = startMain();
		click(a, R.id.commty_bottom_btn5);
		// Row 2 of my page's list is the work just posted.
		tap(shownRow((ListView) a.findViewById(R.id.commty_listvw_5), 2).findViewById(R.id.commty_item_my_work_content_btn));
		waitFor("my work", () -> a.findViewById(R.id.commty_my_item_like_info_txt) != null, 3000);
		click(a, R.id.commty_my_item_like_info_txt);
		// The likers open as subview flag 5 and show the peer.
		waitFor("the likers", () -> a.subviewFlag == 5 && withText(a.findViewById(R.id.commty_subview_container), "用户0002") != null, 3000);
	}
}
