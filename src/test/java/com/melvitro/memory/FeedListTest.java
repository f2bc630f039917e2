package com.melvitro.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.community.dialog.FeedTestBase;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyAppSecurityUtil;

import org.junit.Test;

import java.net.URLEncoder;

import standin.FeedModules;

/**
 * The nearby and hot image feeds and the hot topics of the main screen, paged and refreshed; and the follow page
 * refreshed by a pull.
 */
public class FeedListTest extends FeedTestBase {

	@Test
	public void theNearbyFeedPagesAndRefreshes() throws Exception {
		// Eleven posts are one more than the first page of ten, so exactly one row is left for the
		// second page.
		String author = login("13900000002");
		for (int i = 1; i <= 11; i++) {
			publish(author, "第" + i + "张", "", "");
		}
		login("13900000001");
		CommunityActivity activity = startMain();
		ListView near = nearList(activity, 10);
		assertEquals("第11张", comment(near, 0));
		AbsListView.OnScrollListener scroll = shadowOf(near).getOnScrollListener();
		// Tells the list's scroll listener that rows 0 to 7 of 10 show; the wait below expects
		// this to bring an eleventh row.
		scroll.onScroll(near, 0, 8, 10);
		waitFor("second page", () -> near.getAdapter().getCount() == 11, 5000);
		// Rows are newest first, so the first post published, "第1张", ends at position 10.
		assertEquals("第1张", comment(near, 10));
		publish(author, "新的一张", "", "");
		pull(activity, R.id.commty_first_page_scroll_4);
		waitFor("refreshed", () -> comment(near, 0).equals("新的一张"), 5000);
		// There are now 12 posts, yet the list holds 10 again, so the refresh replaced the rows
		// instead of appending them.
		assertEquals(10, near.getAdapter().getCount());
	}

	/** With the place allowed, the nearby feed's first page waits for the fix: a post 1000 km away stays out. */
	@Test
	public void theNearbyFeedsFirstPageIsAskedWithThePlace() throws Exception {
		String author = login("13900000002");
		publish(author, "就在这里", "", "");
		// Only the second post's coordinates are changed on the backend's record, so place alone
		// separates the two posts.
		FeedModules.Work far = backend.feed.work(publish(author, "在上海", "", ""));
		far.latitude = 31.23;
		far.longitude = 121.47;
		login("13900000001");
		grantLocation();
		ListView near = nearList(startMain(), 1);
		idle(500);
		assertEquals(1, near.getAdapter().getCount());
		assertEquals("就在这里", comment(near, 0));
	}

	@Test
	public void hotImagesShowOnTheirTabTheLatestMadeHotFirst() throws Exception {
		String author = login("13900000002");
		String first = publish(author, "先上热门", "", "");
		String second = publish(author, "后上热门", "", "");
		publish(author, "不热门", "", "");
		String admin = login("13900000009");
		// The account is added to the backend's admins so that its add_hot requests below are
		// answered.
		backend.feed.admins.add(admin);
		makeHot(admin, first);
		makeHot(admin, second);
		CommunityActivity activity = startMain();
		click(activity, R.id.commty_title_lyt5);
		ListView hot = (ListView) activity.findViewById(R.id.commty_first_page_listvw_5);
		waitFor("the hot images", () -> hot.getAdapter().getCount() == 2, 5000);
		// The post made hot last comes first, whatever the order of publishing.
		assertEquals("后上热门", comment(hot, 0));
		assertEquals("先上热门", comment(hot, 1));
	}

	@Test
	public void anAuthorFollowedFromHisFeedRowShowsOnTheFollowPageAfterAPull() throws Exception {
		String author = login("13900000002");
		publish(author, "山顶", "", "");
		String me = login("13900000001");
		CommunityActivity activity = startMain();
		tap(nearList(activity, 1).getChildAt(0).findViewById(R.id.commty_item_user_care_btn));
		waitFor("the follow", () -> backend.people.isFollowing(me, author), 3000);
		click(activity, R.id.commty_title_lyt3);
		pull(activity, R.id.commty_first_page_scroll_3);
		ListView follows = (ListView) activity.findViewById(R.id.commty_first_page_listvw_3);
		waitFor("the author on the follow page", () -> follows.getAdapter().getCount() == 2, 5000);
	}

	@Test
	public void aPostsHotCommentShowsUnderItInTheNearbyFeed() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "山顶", "", "");
		String me = login("13900000001");
		// The img parameter takes the published name without its first character, as makeHot does,
		// and the comment text is URL-encoded as UTF-8.
		call(me, "discuss", "decode=1&img=" + name.substring(1) + "&discuss=" + URLEncoder.encode("真好看", "UTF-8"));
		View row = nearList(startMain(), 1).getChildAt(0);
		assertTrue(row.findViewById(R.id.commty_hot_item_hot_discuss_lyt).isShown());
		assertEquals("真好看", text(row, R.id.commty_hot_item_hot_discuss_txt));
	}

	/** What an admin's "add to hot" in the film viewer sends. */
	private static void makeHot(String admin, String name) {
		// The request is signed with the three-argument createSecurityKey, and the test fails
		// unless the answer is "yes".
		assertEquals("yes", GetDataFromServer.getAesStringFromServer("https://app-server.example/memory/add_hot?phone="
				+ admin + "&security=" + MyAppSecurityUtil.createSecurityKey(admin, 2, "") + "&img=" + name.substring(1)));
	}

	static String comment(ListView list, int position) {
		return ((MyCommunityItemInfo) list.getAdapter().getItem(position)).getComment();
	}
}
