package com.community.subview;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import org.junit.Test;

/** Nearby users by sex, on the map (the AMap stand-in) and in its user list. */
public class MapTest extends PeopleTestBase {

	/**
	 * The peer is at the place the location settings give; the title button of the nearby feed (the first page shown)
	 * opens the nearby sheet, which opens the map for all sexes.
	 */
	private CommunityActivity openTheMap() throws Exception {
		CommunityActivity a = start();
		call(peer, "update_location", "latitude=39.9088&longitude=116.3976&province=%E5%8C%97%E4%BA%AC&city=%E5%8C%97%E4%BA%AC&district=x");
		grantLocation();
		click(a, R.id.commty_btn_title_right);
		tap(withText(dialog(), "全部"));
		waitFor("the map", () -> a.subviewFlag == 11 && shown(a, R.id.commty_subview_map_usr_list_btn), 3000);
		idle(1000);
		return a;
	}

	@Test
	public void nearbyUsersOnTheMapAreListed() throws Exception {
		CommunityActivity a = openTheMap();
		click(a, R.id.commty_subview_map_usr_list_btn);
		waitFor("the list of users here", () -> dialog() != null && withText(dialog(), "用户0002") != null, 3000);
	}

	@Test
	public void aUserWhoHidesFromTheMapIsNotFound() throws Exception {
		peer = login("13800000002");
		call(peer, "privacy", "type=map&flag=0");
		CommunityActivity a = openTheMap();
		click(a, R.id.commty_subview_map_usr_list_btn);
		waitFor("the empty answer", () -> toast().startsWith("没有找到这里附近的朋友呢"), 3000);
	}
}
