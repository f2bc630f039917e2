/*
 * Tests feedback and a followed user's wish list against the backend of PeopleTestBase, reached
 * directly through call(user, action, query). The feedback tests type into SuggestionDialog and
 * read the stored list back with lastSuggestion. The wish list test seeds a shop, has a second
 * user wish for it and follows that user, then walks from the follow list to his homepage and the
 * wish list dialog.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;

import com.community.subview.PeopleTestBase;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLDecoder;

/**
 * Feedback (SuggestionDialog) and a user's wish list (WishListDialog). The feedback's only opener,
 * HintDialog, is switched off (its check() is false), so the test opens SuggestionDialog on
 * the main screen itself.
 */
public class SuggestionTest extends PeopleTestBase {

	@Test
	public void feedbackIsSentAndShownInTheThread() throws Exception {
		CommunityActivity a = start();
		// The dialog is shown by hand; idle gives it time to appear before dialog() fetches it.
		new SuggestionDialog(a).showDialog();
		idle(400);
		Dialog feedback = dialog();
		type(in(feedback, R.id.dialog_edit_my_suggestion), "希望增加夜间模式");
		tap(in(feedback, R.id.dialog_submit_my_suggestion));
		// The first wait checks the backend, the second checks that the text also shows in the
		// dialog's thread.
		waitFor("the sent feedback", () -> "希望增加夜间模式".equals(lastSuggestion()), 3000);
		waitFor("the thread", () -> withText(feedback, "希望增加夜间模式") != null, 3000);
	}

	@Test
	public void feedbackSentAgainAtOnceIsRefused() throws Exception {
		CommunityActivity a = start();
		// A first feedback is sent straight to the backend as the same user. It is the URL-encoded
		// form of the text asserted at the end, so the one typed next counts as sent again at
		// once.
		call(me, "send_suggestion", "usr=u&suggestion=%E7%AC%AC%E4%B8%80%E6%9D%A1");
		new SuggestionDialog(a).showDialog();
		idle(400);
		Dialog feedback = dialog();
		type(in(feedback, R.id.dialog_edit_my_suggestion), "第二条");
		tap(in(feedback, R.id.dialog_submit_my_suggestion));
		waitFor("the refusal", () -> toast().equals("请勿频繁发送"), 3000);
		// The refused text must not have replaced the first one as the latest entry.
		assertEquals("第一条", lastSuggestion());
	}

	@Test
	public void theWishListOfAFollowedUserShowsHisShops() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		// The shop gets poiId 7, the id the wish_list call below refers to.
		backend.events.addShop(new JSONObject().put("poiId", 7).put("poiIdGaode", "B0007").put("poiName", "街角咖啡")
				.put("poiAddress", "东城区1号").put("poiType", "咖啡厅").put("poiTags", "").put("poiKeyWord", "")
				.put("typePos", 0).put("consumption", 30).put("province", "北京市").put("city", "北京市")
				.put("district", "东城区").put("latitude", 39.9).put("longitude", 116.4).put("poiIcon", "")
				.put("banner", "").put("imgDetails", new JSONArray()).put("imgDesc", new JSONArray()).put("poiHot", 1)
				.put("poiIconCircle", "").put("moreImgsUrl", new JSONArray()).put("discountId", 0).put("discountDesc", "")
				.put("discountDetail", "").put("discountImg", "").put("discountId2", 0).put("discountDesc2", "")
				.put("discountDetail2", "").put("discountImg2", ""));
		call(peer, "wish_list", "type=1&poi=7");
		// The current user follows peer, which puts peer in the follow list opened below.
		call(me, "care", "flag=2&carephone=" + peer);
		CommunityActivity a = startMain();
		click(a, R.id.commty_title_lyt3);
		ListView follows = (ListView) a.findViewById(R.id.commty_first_page_listvw_3);
		// The list must reach two rows; the followed user's button is in the row at position 1.
		waitFor("my follow list", () -> follows.getCount() == 2, 3000);
		tap(shownRow(follows, 1).findViewById(R.id.commty_my_care_btn));
		ListView rows = (ListView) a.findViewById(R.id.commty_subview_homepage_listview);
		// More than two rows means row 2 exists; it holds the wish list entry that is tapped next.
		waitFor("his homepage", () -> rows.getCount() > 2, 3000);
		tap(withText(shownRow(rows, 2), "种草的店"));
		waitFor("his wish list", () -> dialog() != null && withText(dialog(), "街角咖啡") != null, 3000);
	}

	/**
	 * Fetches the user's stored feedback and returns the content of its last entry, URL-decoded as
	 * UTF-8, or "" when the list is empty. Any failure to call or parse is rethrown as an
	 * AssertionError. With three entries, it returns index 2.
	 */
	private String lastSuggestion() {
		try {
			JSONArray list = new JSONObject(call(me, "get_suggestion", "")).getJSONObject("suggestion")
					.getJSONArray("suggestionList");
			return list.length() == 0 ? "" : URLDecoder.decode(list.getJSONObject(list.length() - 1).getString("content"), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
