/*
 * Exercises another user's homepage and user card, both reached from my follow list on the third
 * tab of the first page. The tests cover following and unfollowing from the title button, the
 * follow limit, works listed by year, deleting my own work, and the card's big icon.
 * followPeerAndShowMyFollowList has me follow the peer by a direct server call before the main
 * screen starts, so the list holds two rows and the peer's row is the second. openPeersHomepage
 * then taps that row. The me and peer fields from PeopleTestBase carry both phones between the
 * helpers and the assertions.
 */
package com.community.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;

/** A user's homepage, opened from my follow list (tab 3 of the first page), and his card. */
public class HomepageTest extends PeopleTestBase {

	/** I follow the peer, who posted a work, and open his row in my follow list. */
	private CommunityActivity openPeersHomepage() throws Exception {
		// The follow list is ready, with its peer row at index 1.
		CommunityActivity a = followPeerAndShowMyFollowList();
		tap(careRow(a).findViewById(R.id.commty_my_care_btn));
		// The homepage counts as open once subviewFlag is 7 and the follow button has a label,
		// meaning the follow state has loaded.
		waitFor("the homepage", () -> a.subviewFlag == 7 && careButtonText(a).length() > 0, 3000);
		return a;
	}

	private CommunityActivity followPeerAndShowMyFollowList() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		postWork(peer, "20250301120000", "20");
		giveIcon(peer);
		call(me, "care", "flag=2&carephone=" + peer);
		CommunityActivity a = startMain();
		click(a, R.id.commty_title_lyt3);
		// Two rows: the row at index 0 carries the search button (see UserListsTest), and the peer
		// is at index 1.
		waitFor("my follow list", () -> ((ListView) a.findViewById(R.id.commty_first_page_listvw_3)).getChildCount() == 2, 3000);
		return a;
	}

	private static View careRow(CommunityActivity a) {
		// Index 1 is the peer's row.
		return ((ListView) a.findViewById(R.id.commty_first_page_listvw_3)).getChildAt(1);
	}

	/**
	 * Used to wait until the card has wired its icon, since a tap on a view with no listener does
	 * nothing.
	 */
	private static boolean hasClickListener(View view) {
		return view.hasOnClickListeners();
	}

	private static String careButtonText(CommunityActivity a) {
		return ((TextView) a.findViewById(R.id.commty_subview_homepage_title_care)).getText().toString();
	}

	@Test
	public void aFollowedUserIsUnfollowedAndFollowedAgainFromHisHomepage() throws Exception {
		CommunityActivity a = openPeersHomepage();
		// The label a followed user shows.
		assertEquals("取消关注", careButtonText(a));
		click(a, R.id.commty_subview_homepage_title_care);
		// Both the backend's follow state and the label must change, so a label that flips without
		// a server change does not pass.
		waitFor("the unfollow", () -> !backend.people.isFollowing(me, peer) && "关注".equals(careButtonText(a)), 3000);
		click(a, R.id.commty_subview_homepage_title_care);
		waitFor("the follow", () -> backend.people.isFollowing(me, peer), 3000);
	}

	@Test
	public void followingBeyondTheLimitIsRefused() throws Exception {
		CommunityActivity a = openPeersHomepage();
		click(a, R.id.commty_subview_homepage_title_care);
		waitFor("the unfollow", () -> "关注".equals(careButtonText(a)), 3000);
		// A limit of zero makes any new follow go over the limit.
		backend.people.maxFollow = 0;
		click(a, R.id.commty_subview_homepage_title_care);
		waitFor("the refusal", () -> toast().equals(a.getString(R.string.care_limited)), 3000);
		// The refusal must leave no follow stored.
		assertFalse(backend.people.isFollowing(me, peer));
	}

	@Test
	public void theWorksOfAHomepageComeByYear() throws Exception {
		peer = login("13800000002");
		// A 2024 work posted before openPeersHomepage, which adds the 2025 one, gives the homepage
		// works in two years.
		postWork(peer, "20240301120000", "20");
		CommunityActivity a = openPeersHomepage();
		tap(shownRow((ListView) a.findViewById(R.id.commty_subview_homepage_listview), 1)
				.findViewById(R.id.commty_item_my_work_content_btn));
		waitFor("the works", () -> in(dialog(), R.id.commty_homepage_item_date) != null, 3000);
		ListView works = (ListView) in(dialog(), R.id.commty_dialog_homepage_listview);
		// The dialog for the 2025 row lists only that year's single work, and its date text reads
		// [2025-3-1].
		assertEquals(1, works.getCount());
		assertTrue(texts(shownRow(works, 0)).contains("[2025-3-1]"));
	}

	@Test
	public void myOwnWorkIsDeletedFromMyWorks() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		String work = postWork(me, "20250301120000", "20");
		CommunityActivity a = startMain();
		click(a, R.id.commty_bottom_btn5);
		// Row 2 of my page's list is the work just posted.
		tap(shownRow((ListView) a.findViewById(R.id.commty_listvw_5), 2).findViewById(R.id.commty_item_my_work_content_btn));
		waitFor("my works", () -> a.findViewById(R.id.commty_my_item_delete) != null, 3000);
		click(a, R.id.commty_my_item_delete);
		tap(withText(dialog(), a.getString(R.string.delete_my_work)));
		// The work is gone once the backend no longer has it under its image name.
		waitFor("the deletion", () -> backend.feed.work(work) == null, 3000);
	}

	@Test
	public void theCardOfAFollowedUserShowsHimAndHisBigIcon() throws Exception {
		CommunityActivity a = followPeerAndShowMyFollowList();
		View icon = careRow(a).findViewById(R.id.commty_my_care_icon_btn);
		waitFor("his icon", () -> ((android.widget.ImageView) icon).getDrawable() != null, 3000);
		tap(icon);
		// The card is up once it shows the peer's display name.
		waitFor("his card", () -> dialog() != null && withText(dialog(), "用户0002") != null, 3000);
		Dialog card = dialog();
		waitFor("the icon in his card", () -> hasClickListener(in(card, R.id.dialog_usr_info_cmnty_icon_imgvw)), 3000);
		tap(in(card, R.id.dialog_usr_info_cmnty_icon_imgvw));
		// The big icon has opened once the latest dialog is no longer the card.
		waitFor("the big icon", () -> dialog() != card, 3000);
		assertTrue(dialog().isShowing());
	}
}
