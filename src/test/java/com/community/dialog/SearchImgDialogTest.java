/*
 * Tests the post search dialog opened from a post's place or topic, from a hot topic, and by
 * keyword. Posts are published by one phone and searched by another. results waits until the
 * result list holds an expected count, then renders the comments like a List's toString. The
 * paging tests fake a scroll to the end to pull the second page, and check that it still continues
 * the search that is shown.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.community.other.MyCommunityItemInfo;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;

/** Searching posts by topic, keyword and place (SearchImgDialog), and a hot topic (HotTopicAdapter). */
public class SearchImgDialogTest extends FeedTestBase {

	@Test
	public void aPostsTopicAndPlaceOpenSearchesAndAKeywordNarrowsThem() throws Exception {
		String author = login("13900000002");
		publish(author, "西湖的荷花", "旅行", "杭州市-西湖区");
		publish(author, "长城上的雪", "旅行", "北京市-延庆区");
		publish(author, "樱花开了", "春天", "北京市-东城区");
		login("13900000001");
		CommunityActivity activity = startMain();
		// The viewer of row 0 shows 樱花开了, the post published last, so the nearby list puts the
		// newest first.
		Dialog post = openFirstRow(nearList(activity, 3));
		assertEquals("樱花开了", text(post, R.id.commty_dialog_bigimg_comment_txt));

		click(post, R.id.commty_dialog_bigimg_bottom_location_lyt);
		// The place search finds one post, so the other post in the same city but another district
		// is left out.
		assertEquals("[樱花开了]", results(latestDialog(), 1));
		latestDialog().dismiss();
		idle(400);
		ListView near = (ListView) activity.findViewById(R.id.commty_first_page_listvw_4);
		post.dismiss();
		// Row 2 is the earliest post, 西湖的荷花, whose topic 旅行 is searched next.
		Dialog lake = openRow(near, 2);
		click(lake, R.id.commty_dialog_bigimg_topic_inner_lyt);
		Dialog search = latestDialog();
		// Both 旅行 posts come back, newest first.
		assertEquals("[长城上的雪, 西湖的荷花]", results(search, 2));
		((EditText) search.findViewById(R.id.dialog_search_img_edittxt)).setText("长城");
		click(search, R.id.dialog_search_img_confirm_btn);
		// Confirming the keyword narrows the topic's two posts to the one whose comment contains
		// 长城.
		assertEquals("[长城上的雪]", results(search, 1));
	}

	@Test
	public void aHotTopicOpensItsPosts() throws Exception {
		String author = login("13900000002");
		publish(author, "西湖的荷花", "旅行", "");
		publish(author, "樱花开了", "春天", "");
		publish(author, "长城上的雪", "旅行", "");
		login("13900000001");
		CommunityActivity activity = startMain();
		click(activity, R.id.commty_title_lyt6);
		ListView topics = (ListView) activity.findViewById(R.id.commty_first_page_listvw_6);
		// Two topics exist, so the list must hold two rows, both laid out, before the first is
		// read.
		waitFor("the hot topics", () -> topics.getAdapter().getCount() == 2 && topics.getChildCount() == 2, 5000);
		TextView first = (TextView) topics.getChildAt(0).findViewById(R.id.item_hot_topic_desc);
		// 旅行 comes first with its two posts.
		assertEquals("旅行 · 2条作品", first.getText().toString());
		topics.getChildAt(0).findViewById(R.id.listvw_item_topic_lyt).performClick();
		assertEquals("[长城上的雪, 西湖的荷花]", results(latestDialog(), 2));
	}

	@Test
	public void searchResultsComeNineAPage() throws Exception {
		String author = login("13900000002");
		for (int i = 1; i <= 10; i++) {
			publish(author, "第" + i + "次旅行", "旅行", "");
		}
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 10));
		click(post, R.id.commty_dialog_bigimg_topic_inner_lyt);
		Dialog search = latestDialog();
		ListView list = (ListView) search.findViewById(R.id.dialog_search_img_result_listview);
		// Ten posts share the topic but the first page holds nine.
		results(search, 9);
		// A scroll reporting first item 0, 7 visible and 9 in total is handed to the list's
		// listener; the test expects it to bring the next page and the tenth post.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 7, 9);
		results(search, 10);
		// Results are newest first, so the oldest post, 第1次旅行, ends up last at index 9.
		assertEquals("第1次旅行", ((MyCommunityItemInfo) list.getAdapter().getItem(9)).getComment());
	}

	/** The comments of the search's results, once count came. */
	static String results(Dialog search, int count) {
		ListView list = (ListView) search.findViewById(R.id.dialog_search_img_result_listview);
		// Waits for an exact count, so a page that is still loading, or one row too many, fails
		// here.
		waitFor("the results", () -> list.getAdapter() != null && list.getAdapter().getCount() == count, 5000);
		StringBuilder comments = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Joins the comments with ", " inside brackets, matching the format of List.toString.
			comments.append(i == 0 ? "" : ", ").append(((MyCommunityItemInfo) list.getAdapter().getItem(i)).getComment());
		}
		return "[" + comments + "]";
	}

	@Test
	public void theNextPageKeepsTheShownSearchWhileTheBoxIsEdited() throws Exception {
		String author = login("13900000002");
		for (int i = 1; i <= 10; i++) {
			publish(author, "第" + i + "次旅行", "旅行", "");
		}
		login("13900000001");
		Dialog post = openFirstRow(nearList(startMain(), 10));
		click(post, R.id.commty_dialog_bigimg_topic_inner_lyt);
		Dialog search = latestDialog();
		ListView list = (ListView) search.findViewById(R.id.dialog_search_img_result_listview);
		results(search, 9);
		((EditText) search.findViewById(R.id.dialog_search_img_edittxt)).setText("长城");
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 7, 9);
		results(search, 10);
		assertEquals("第1次旅行", ((MyCommunityItemInfo) list.getAdapter().getItem(9)).getComment());
	}
}
