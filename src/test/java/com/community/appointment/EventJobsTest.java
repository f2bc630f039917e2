/*
 * Runs the app's event features end to end under Robolectric against the test backend inherited as
 * backend: each test logs users in, seeds events, shops or coupons through backend.events, drives
 * the real screens with clicks and taps, then waits until both the views and the backend's stored
 * data agree. The fields me and organizer are set by startLocated and peersEvent, so a test that
 * reads organizer must call peersEvent first. ask reads a module's answer as the app would.
 * waitFor polling and short idle pauses keep the steps in order with background loads and with the
 * dialogs' tap guard.
 */
package com.community.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.community.other.TeenagerUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.EventModules;

/** The jobs of the events, each from the start: log in, the main screen, the way the program opens it. */
public class EventJobsTest extends JobTestBase {

	@Test
	public void theMapShowsTheEventsAroundMeAndTheirList() throws Exception {
		// tapMarker taps the map's middle, so the event's marker must sit where the located user
		// is.
		peersEvent();
		CommunityActivity activity = openMap();
		tapMarker(activity);
		assertTrue(text(view(R.id.dialog_activity_info_desc_txt)).contains("一起吃火锅"));
		click(activity, R.id.subview_appointment_map_activities_list);
		ListView list = (ListView) waitForView(R.id.dialog_activities_list_listview);
		// The list fills from a background load, so its count is polled rather than read once.
		waitFor("the row", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
		assertTrue(text(row(list, 0)).contains("一起吃火锅"));
	}

	@Test
	public void theMapListsOnlyTheOpenEventsNearbyThatICanJoin() throws Exception {
		peersEvent();
		// Four events that must stay off the list, one rule broken by each: a past date, a
		// latitude one degree north, an otherSex of 2 and a cancelled flag.
		for (JSONObject closed : new JSONObject[] {new JSONObject().put("date", "20000101"), new JSONObject().put("latitude", 40.9087),
				new JSONObject().put("otherSex", 2), new JSONObject().put("cancelled", true)}) {
			// Each case's own field is read back with optString or optDouble, so the defaults fill
			// only what the case leaves out; e.g. the first case keeps its date 20000101 and takes
			// latitude 39.9087.
			backend.events.createEvent(organizer, closed.put("eventFlag", 1).put("date", closed.optString("date", "20991231"))
					.put("latitude", closed.optDouble("latitude", 39.9087)).put("longitude", 116.3975));
		}
		CommunityActivity activity = openMap();
		click(activity, R.id.subview_appointment_map_activities_list);
		ListView list = (ListView) waitForView(R.id.dialog_activities_list_listview);
		waitFor("the rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000);
		// A first row does not prove the load is over, since more rows could follow; the pause
		// lets it settle before the count must be exactly one.
		idle(300);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(row(list, 0)).contains("一起吃火锅"));
	}

	@Test
	public void theDetailAppliesAndFollowsTheOrganizer() throws Exception {
		JSONObject event = peersEvent();
		CommunityActivity activity = openMap();
		tapMarker(activity);
		// The follow is checked in the backend through people.isFollowing, not in the view.
		view(R.id.dialog_activity_user_info_care_btn).performClick();
		waitFor("the follow", () -> backend.people.isFollowing(me, organizer), 5000);
		TextView apply = (TextView) view(R.id.dialog_activity_info_btn);
		apply.performClick();
		// The button's text turning to 退出活动 marks the end of the application; the membership is
		// then checked in the backend.
		waitFor("the application", () -> "退出活动".contentEquals(apply.getText()), 5000);
		assertEquals(EventModules.ACCEPTED, state(event.getString("id"), me));
	}

	@Test
	public void applyingToAFullEventIsRefused() throws Exception {
		String id = peersEvent().getString("id");
		// Lowers the event's limit and has another user apply first, so my application from the
		// detail is the one refused; my state must stay 0.
		stored(id).put("peopleCount", 2);
		ask("apply_activity", login("13800000003"), "id=" + id);
		CommunityActivity activity = openMap();
		tapMarker(activity);
		view(R.id.dialog_activity_info_btn).performClick();
		waitFor("the refusal", () -> toast().equals(activity.getString(R.string.max_applying_usrs_limited)), 5000);
		assertEquals(0, state(id, me));
	}

	@Test
	public void anInvitationLaunchedOnTheMapAtAPlaceFoundIsStored() throws Exception {
		// The memory.pois property supplies the one place the search must find, in fields joined
		// by '|'; its second field, 39.9163, is the latitude the stored event must carry. The
		// finally block clears it for later tests.
		System.setProperty("memory.pois", "故宫博物院|39.9163|116.3972|110000|景山前街4号");
		try {
			CommunityActivity activity = openMap();
			click(activity, R.id.subview_appointment_map_bottom_btn);
			waitForView(R.id.dialog_invitation_search_lyt).performClick();
			((TextView) waitForView(R.id.dialog_search_poi_edit_poi)).setText("故宫");
			view(R.id.dialog_search_poi_search_btn).performClick();
			ListView places = (ListView) view(R.id.dialog_search_poi_edit_poi_listview);
			waitFor("the place found", () -> places.getAdapter().getCount() == 1, 5000);
			row(places, 0).findViewById(R.id.listvw_item_poi_lyt).performClick();
			waitForView(R.id.dialog_poi_detail_confirm_btn).performClick();
			// The pause lets the invitation dialog take taps again once the place detail has
			// closed.
			idle(300);
			view(R.id.dialog_invitation_confirm_btn).performClick();
			waitFor("the stored event", () -> myEvents().length() == 1, 5000);
		} finally {
			System.clearProperty("memory.pois");
		}
		JSONObject stored = myEvents().getJSONObject(0);
		assertEquals(1, stored.getInt("eventFlag"));
		assertEquals(39.9163, stored.getDouble("latitude"), 1e-6);
		// The stored description begins with the chosen place's name.
		assertTrue(stored.getString("desc").startsWith("故宫博物院"));
	}

	@Test
	public void anInvitationShowsItsProgressWhileItIsSent() throws Exception {
		CommunityActivity activity = openMap();
		click(activity, R.id.subview_appointment_map_bottom_btn);
		// The three waits run in order: the loading image appears, the event is stored, then the
		// image is gone.
		tapWhenReady(R.id.dialog_invitation_confirm_btn);
		waitFor("the progress", () -> view(R.id.dialog_loading_imgvw) != null, 5000);
		waitFor("the stored event", () -> myEvents().length() == 1, 5000);
		waitFor("the progress closed", () -> view(R.id.dialog_loading_imgvw) == null, 5000);
	}

	@Test
	public void myEventsListLeavesAnEventIJoined() throws Exception {
		String id = peersEvent().getString("id");
		CommunityActivity activity = openMap();
		// Applying through ask instead of the screens keeps the test about leaving; myOnlyEvent
		// opens the list afterwards, so the row is there.
		ask("apply_activity", me, "id=" + id);
		View row = myOnlyEvent(activity);
		assertTrue(text(row).contains("一起吃火锅"));
		row.findViewById(R.id.activity_info_item_deal_btn).performClick();
		// The deal button asks for confirmation before it acts.
		clickText("确认");
		ListView list = (ListView) view(R.id.commty_dialog_my_activity_listview);
		waitFor("the row to go", () -> list.getAdapter().getCount() == 0, 5000);
		assertEquals(0, state(id, me));
	}

	@Test
	public void myEventsListDeletesAPastEventForMeOnly() throws Exception {
		String id = peersEvent().getString("id");
		CommunityActivity activity = openMap();
		ask("apply_activity", me, "id=" + id);
		// Moving the date into the past after joining makes the same deal button delete the event
		// from my events only; the organizer's own list must still hold it.
		stored(id).put("date", "20000101");
		myOnlyEvent(activity).findViewById(R.id.activity_info_item_deal_btn).performClick();
		clickText("确认");
		waitFor("the event gone from my events", () -> myEvents().length() == 0, 5000);
		assertEquals(1, ask("my_activities", organizer, "").getJSONArray("eventList").length());
	}

	@Test
	public void theOrganizerAgreesToAnApplicant() throws Exception {
		String applicant = login("13800000003");
		CommunityActivity activity = openMap();
		String id = myHikeAppliedForBy(applicant, true);
		myOnlyEvent(activity).findViewById(R.id.activity_info_item_apply_usrs_btn).performClick();
		ListView applicants = (ListView) waitForView(R.id.commty_dialog_usr_list_listview);
		waitFor("the applicant", () -> applicants.getAdapter() != null && applicants.getAdapter().getCount() == 1, 5000);
		TextView agree = row(applicants, 0).findViewById(R.id.commty_contact_item_concern_btn);
		assertEquals("同意加入", agree.getText().toString());
		agree.performClick();
		waitFor("the agreement", () -> state(id, applicant) == EventModules.ACCEPTED, 5000);
		// Once agreed, the row's button offers 取消同意, and clicking it must return the applicant to
		// APPLYING.
		waitFor("the take-back offered", () -> "取消同意".equals(text(row(applicants, 0), R.id.commty_contact_item_concern_btn)), 5000);
		idle(300);
		// The row is looked up again instead of reusing agree, as the adapter may have rebuilt its
		// views after the change.
		row(applicants, 0).findViewById(R.id.commty_contact_item_concern_btn).performClick();
		waitFor("the acceptance taken back", () -> state(id, applicant) == EventModules.APPLYING, 5000);
	}

	@Test
	public void theGroupChatShowsTheHistoryAndSendsText() throws Exception {
		String id = peersEvent().getString("id");
		// The greeting is already shown, so the new text is checked against a loaded history.
		ListView chat = joinedGroupChatWithAGreeting(id);
		((TextView) view(R.id.dialog_activity_msg_edittxt)).setText("我也来");
		view(R.id.dialog_activity_msg_submit_btn_lyt).performClick();
		// The backend must store the message before the chat view is checked for it.
		waitFor("the stored message", () -> messages(id).toString().contains("我也来"), 5000);
		waitFor("my message shown", () -> text(chat).contains("我也来"), 5000);
	}

	@Test
	public void theGroupChatSendsAPlaceAndRecallsMyMessage() throws Exception {
		String id = peersEvent().getString("id");
		ListView chat = joinedGroupChatWithAGreeting(id);
		// This button opens sending my location; the wait holds until the place's title and
		// description are both filled in.
		tapWhenReady(R.id.dialog_activity_msg_send_extra_btn3);
		waitFor("my place found", () -> view(R.id.dialog_chat_send_location_poi_desc_txt) != null
				&& !text(view(R.id.dialog_chat_send_location_poi_title_txt)).trim().isEmpty()
				&& !text(view(R.id.dialog_chat_send_location_poi_desc_txt)).trim().isEmpty(), 5000);
		String place = text(view(R.id.dialog_chat_send_location_poi_title_txt));
		tapWhenReady(R.id.dialog_chat_send_location_btn);
		// The place counts as stored once the messages hold one with contentType 5.
		waitFor("the place stored", () -> messages(id).toString().contains("\"contentType\":5"), 5000);
		waitFor("my place shown", () -> text(chat).contains(place), 5000);
		((TextView) view(R.id.dialog_activity_msg_edittxt)).setText("说错了");
		view(R.id.dialog_activity_msg_submit_btn_lyt).performClick();
		waitFor("my message shown", () -> text(chat).contains("说错了"), 8000);
		// One menu at a time: it offers the recall once the message has its id from the server, else it is closed.
		waitFor("its id from the server", () -> {
			// The dialog showing before the long click, so that a newly opened menu can be told
			// apart from it.
			Dialog shown = dialog();
			rowWith(chat, "说错了").findViewById(R.id.activity_msg_item_content_txt).performLongClick();
			// Waits up to 1000 ms for a dialog other than the one noted before the long click.
			waitFor("its menu", () -> dialog() != shown, 1000);
			if (withText(dialog(), "撤回") != null) {
				return true;
			}
			// A menu without 撤回 is closed, and the next try comes after a short pause.
			dialog().dismiss();
			idle(100);
			return false;
		}, 5000);
		// The first 撤回 is the menu item; the second, after the confirmation question shows, is
		// that dialog's button.
		clickText("撤回");
		waitFor("the recall's confirmation", () -> withText("确定撤回消息？") != null, 3000);
		clickText("撤回");
		// The stored message's isRecall of 1 marks the recall in the backend.
		waitFor("the recall stored", () -> messages(id).toString().contains("\"isRecall\":1"), 5000);
		waitFor("the recall shown", () -> text(chat).contains("你撤回了一条消息"), 5000);
	}

	@Test
	public void theGroupChatRefusesAMessageWithALimitedWord() throws Exception {
		String id = peersEvent().getString("id");
		// The text sent below holds this word inside a longer phrase, and the refusal is still
		// expected.
		backend.feed.limitedWords.add("假货");
		CommunityActivity activity = openMap();
		ask("apply_activity", me, "id=" + id);
		openGroupChat(activity);
		// The chat sends once it has its members, me among them.
		waitFor("the members", () -> ((ViewGroup) view(R.id.dialog_activity_msg_member_lyt)).getChildCount() > 0, 5000);
		((TextView) view(R.id.dialog_activity_msg_edittxt)).setText("便宜卖假货");
		view(R.id.dialog_activity_msg_submit_btn_lyt).performClick();
		waitFor("the refusal", () -> toast().equals(activity.getString(R.string.limited_words)), 5000);
		// A refused message never reaches the backend.
		assertEquals(0, messages(id).length());
	}

	@Test
	public void theGroupInfoRenamesMyChatGroup() throws Exception {
		// Logs me in and starts the main screen directly, without startLocated's adult flag or
		// location grant.
		me = login("13800000001");
		// An event of mine with eventFlag 3 and group fields is the chat group this test renames.
		String id = backend.events.createEvent(me, new JSONObject().put("eventFlag", 3).put("groupName", "读书会")
				.put("groupDesc", "每周读一本书")).getString("id");
		CommunityActivity activity = startMain();
		click(activity, R.id.commty_bottom_btn4);
		ListView chats = (ListView) activity.findViewById(R.id.commty_listvw_4);
		waitFor("my group in the chat list", () -> text(chats).contains("读书会"), 5000);
		rowWith(chats, "读书会").findViewById(R.id.commty_my_chat_btn).performClick();
		tapWhenReady(R.id.dialog_activity_msg_title_info);
		idle(400);
		// Clicking the group's current name in its info opens the rename dialog.
		clickText("读书会");
		((TextView) waitForView(R.id.dialog_edit_group_info_group_name_edit)).setText("夜读会");
		view(R.id.dialog_edit_group_info_confirm_lyt).performClick();
		// The new name must be stored in the backend and then also reach the chat list.
		waitFor("the new name stored", () -> "夜读会".equals(stored(id).optString("groupName")), 5000);
		waitFor("the chat list renamed", () -> text(chats).contains("夜读会"), 5000);
	}

	@Test
	public void aCouponOfMyCityIsObtainedAndUsed() throws Exception {
		// A coupon of my city with count 5 and no conditionList, so the obtain button takes it at
		// once.
		backend.events.addCoupon(new JSONObject().put("couponId", 7).put("poiId", 70).put("poiName", "老北京涮肉")
				.put("couponTitle", "满100减20").put("couponDesc", "到店使用").put("couponDeadLine", "20991231")
				.put("count", 5).put("poiType", "餐饮").put("poiAddress", "前门大街1号").put("province", "北京市")
				.put("city", "北京市").put("district", "东城区").put("latitude", 39.90).put("longitude", 116.39));
		ListView coupons = openCoupons();
		waitFor("the coupon of my city", () -> text(coupons).contains("满100减20"), 5000);
		rowWith(coupons, "满100减20").findViewById(R.id.listvw_item_coupon_obtain_btn).performClick();
		// flag=4 reads my coupons from the coupon module; the coupon counts as mine once it shows
		// there, and as used once it is gone.
		waitFor("the coupon mine", () -> ask("coupon", me, "flag=4").toString().contains("满100减20"), 5000);
		tapWhenReady(R.id.dialog_coupon_title_right);
		ListView mine = (ListView) waitForView(R.id.dialog_my_coupon_listview);
		waitFor("my coupon", () -> text(mine).contains("满100减20"), 5000);
		rowWith(mine, "满100减20").findViewById(R.id.listvw_item_my_coupon_use_btn).performClick();
		// Using a coupon goes through the conditions dialog's button.
		waitForView(R.id.dialog_conditions_btn).performClick();
		waitFor("the coupon used", () -> !ask("coupon", me, "flag=4").toString().contains("满100减20"), 5000);
	}

	@Test
	public void aCouponIsObtainedOnceAndOnlyWhenItsConditionsAreMet() throws Exception {
		// Unlike the previous coupon, this one has a conditionList with one condition.
		backend.events.addCoupon(new JSONObject().put("couponId", 8).put("poiId", 80).put("poiName", "湖边茶馆")
				.put("couponTitle", "茶点八折").put("couponDesc", "到店使用").put("couponDeadLine", "20991231").put("count", 5)
				.put("poiType", "餐饮").put("poiAddress", "后海北沿1号").put("province", "北京市").put("city", "北京市")
				.put("district", "西城区").put("latitude", 39.94).put("longitude", 116.38).put("conditionList", new JSONArray()
						.put(new JSONObject().put("condition", "c").put("desc", "在店里发起邀约"))));
		ListView coupons = openCoupons();
		waitFor("the coupon", () -> text(coupons).contains("茶点八折"), 5000);
		rowWith(coupons, "茶点八折").findViewById(R.id.listvw_item_coupon_obtain_btn).performClick();
		waitFor("its conditions", () -> view(R.id.dialog_conditions_lyt_main) != null
				&& text(view(R.id.dialog_conditions_lyt_main)).contains("在店里发起邀约"), 5000);
		// The first tap only shows the conditions; no coupon is given yet.
		assertEquals(0, ask("coupon", me, "flag=4").getJSONArray("couponList").length());
		tapWhenReady(R.id.dialog_conditions_title_right);
		// An invitation of mine at the shop's poiId 80 meets the condition, so the next tap
		// obtains the coupon.
		backend.events.createEvent(me, new JSONObject().put("eventFlag", 1).put("date", "20991231").put("poiId", 80));
		rowWith(coupons, "茶点八折").findViewById(R.id.listvw_item_coupon_obtain_btn).performClick();
		waitFor("the coupon mine", () -> ask("coupon", me, "flag=4").optJSONArray("couponList").length() == 1, 5000);
		idle(400);
		rowWith(coupons, "茶点八折").findViewById(R.id.listvw_item_coupon_obtain_btn).performClick();
		waitFor("the second time refused", () -> toast().equals(app().getString(R.string.already_have_this_coupon)), 5000);
	}

	@Test
	public void theEventsPlaceOpensItsMapAndARoute() throws Exception {
		peersEvent();
		CommunityActivity activity = openMap();
		tapMarker(activity);
		view(R.id.dialog_activity_info_desc_txt).performClick();
		waitForView(R.id.dialog_destination_map_bottom_btn);
		// Each try taps through the window until the route choices show, since a tap that comes
		// too early is dropped.
		waitFor("the route choices", () -> {
			tapOnScreen(view(R.id.dialog_destination_map_bottom_btn));
			return withText("步行") != null;
		}, 5000);
		clickText("步行");
		// Walking leaves the app as an amapuri intent; dlat must be the event's latitude 39.9087
		// and t must be 2.
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals("amapuri", route.getData().getScheme());
		assertEquals("39.9087", route.getData().getQueryParameter("dlat"));
		assertEquals("2", route.getData().getQueryParameter("t"));
	}

	@Test
	public void theEventsPlaceOpensItsMapWhenTheShopLookupFails() throws Exception {
		peersEvent();
		CommunityActivity activity = openMap();
		tapMarker(activity);
		// An unreachable server makes the shop lookup fail; the place's map must still open, and
		// the finally block restores the backend's address.
		System.setProperty("memory.server", "http://127.0.0.1:1");
		try {
			view(R.id.dialog_activity_info_desc_txt).performClick();
			waitForView(R.id.dialog_destination_map_bottom_btn);
		} finally {
			System.setProperty("memory.server", backend.address());
		}
	}

	@Test
	public void theStudyRoomJoinsItsGroupChat() throws Exception {
		CommunityActivity activity = startLocated();
		click(activity, R.id.commty_bottom_create_btn);
		// The create menu's second button opens the study choices.
		tapWhenReady(R.id.dialog_select_img_process_imgbtn2);
		tapWhenReady(R.id.dialog_study_group_lyt);
		waitFor("the offer to join", () -> withText("加入群聊") != null, 5000);
		clickText("加入群聊");
		waitForView(R.id.dialog_activity_msg_listview);
		// The study group's event id comes from get_study_group, and joining must leave me
		// ACCEPTED in it.
		String group = ask("get_study_group", me, "").optString("studyGroupEventId");
		assertEquals(EventModules.ACCEPTED, state(group, me));
		closeStudyRoom();
	}

	@Test
	public void theGroupChatsInfoAddsTheEventToMyCalendarAndSearchesItsMessages() throws Exception {
		String id = peersEvent().getString("id");
		joinedGroupChatWithAGreeting(id);
		// Calendar permissions and MyCalendar registered under the calendar authority let the
		// event be written in the test; events is static, so it is cleared first.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		Robolectric.setupContentProvider(MyCalendar.class, CalendarContract.AUTHORITY);
		MyCalendar.events.clear();
		tapWhenReady(R.id.dialog_activity_msg_title_info);
		// The info dialog's button writes one event whose description is the event's desc.
		tapWhenReady(R.id.dialog_activity_info_btn);
		assertEquals(1, MyCalendar.events.size());
		assertEquals("一起吃火锅", MyCalendar.events.get(0).getAsString("description"));
		clickText("搜索文字消息");
		((TextView) waitForView(R.id.dialog_search_msg_search_txt)).setText("你好");
		ListView found = (ListView) view(R.id.dialog_search_msg_listview);
		// Typing alone runs the search; only the organizer's greeting matches.
		waitFor("the message found", () -> found.getAdapter().getCount() == 1, 3000);
		assertTrue(text(row(found, 0)).contains("你好"));
	}

	@Test
	public void theOrganizerRemovesAMemberFromTheGroupChatsMemberStrip() throws Exception {
		String member = login("13800000003");
		CommunityActivity activity = openMap();
		// needAgreement false accepts the member at once, as the assertion checks.
		String id = myHikeAppliedForBy(member, false);
		assertEquals(EventModules.ACCEPTED, state(id, member));
		openGroupChat(activity);
		tapWhenReady(R.id.dialog_activity_msg_title_usr_info);
		LinearLayout strip = (LinearLayout) view(R.id.dialog_activity_msg_member_lyt);
		waitFor("both members in the strip", () -> strip.getChildCount() >= 2, 5000);
		// The second icon of the strip is long-pressed; after the confirmation the member's state
		// must be 0.
		strip.getChildAt(1).findViewById(R.id.member_icon_imgbtn).performLongClick();
		idle(400);
		clickText("确认");
		waitFor("the member removed", () -> state(id, member) == 0, 5000);
	}

	@Test
	public void aStudySessionsTimerOpensAndCountsMyStudyTime() throws Exception {
		CommunityActivity activity = startLocated();
		// The study session (eventFlag 2) must be the only row of my study list.
		String id = backend.events.createEvent(me, new JSONObject().put("eventFlag", 2).put("desc", "一起背单词"))
				.getString("id");
		click(activity, R.id.commty_bottom_create_btn);
		tapWhenReady(R.id.dialog_select_img_process_imgbtn2);
		tapWhenReady(R.id.dialog_study_my_study_lyt);
		ListView mine = (ListView) waitForView(R.id.commty_dialog_my_activity_listview);
		waitFor("my study session", () -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1, 5000);
		idle(400);
		row(mine, 0).findViewById(R.id.activity_info_item_msg_btns_lyt).performClick();
		View studyTime = waitForView(R.id.dialog_activity_msg_title_study_duration_lyt);
		waitFor("my study time in the title", studyTime::isShown, 8000);
		studyTime.performClick();
		TextView duration = (TextView) waitForView(R.id.study_time_duration);
		assertEquals("已自习0分钟", duration.getText().toString());
		// 24 heartbeats sent straight to the backend must show as two minutes of study time.
		for (int i = 0; i < 24; i++) {
			backend.events.heartbeat(me, id);
		}
		// The screen picks up the new count by itself, so the wait allows 8000 ms.
		waitFor("two minutes counted", () -> "已自习2分钟".contentEquals(duration.getText()), 8000);
		assertTrue(view(R.id.study_time_now).isShown());
		closeStudyRoom();
	}

	// ---- helpers ----

	private String me, organizer;

	/** An event of another user, a dinner where I am, dated far ahead. */
	private JSONObject peersEvent() throws Exception {
		// Sets organizer, which messages, the asserts and the organizer's own requests read.
		organizer = login("13800000002");
		giveIcon(organizer);
		// The date 20991231 keeps the event open through the test, and its latitude is the dlat
		// the route test expects.
		return backend.events.createEvent(organizer, new JSONObject().put("eventFlag", 1).put("date", "20991231")
				.put("type", 2).put("desc", "一起吃火锅").put("latitude", 39.9087).put("longitude", 116.3975));
	}

	/** My hike, far ahead, that the user has applied for; needAgreement whether I must agree first. Its id. */
	private String myHikeAppliedForBy(String user, boolean needAgreement) throws Exception {
		// The hike belongs to me, so me must be set first; both callers open the map or log in
		// before calling.
		String id = backend.events.createEvent(me, new JSONObject().put("eventFlag", 1).put("date", "20991231")
				.put("desc", "周末爬香山").put("needAgreement", needAgreement)).getString("id");
		ask("apply_activity", user, "id=" + id);
		return id;
	}

	/** The event as the stand-in stored it. */
	JSONObject stored(String id) {
		try {
			// A JSON failure in the backend's record fails the test as an AssertionError.
			return backend.events.event(id);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The user's membership of the event as the stand-in stored it. */
	int state(String id, String phone) {
		try {
			return backend.events.state(id, phone);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Joins the event, has its organizer greet the group with 你好 and opens the group chat from the map;
	 * its message list, once the greeting shows.
	 */
	private ListView joinedGroupChatWithAGreeting(String id) throws Exception {
		CommunityActivity activity = openMap();
		ask("apply_activity", me, "id=" + id);
		// The organizer posts the URL-encoded greeting with flag=1 before the chat opens, so it
		// arrives as history; messages reads the same module with flag=2.
		ask("activities_msg", organizer, "id=" + id + "&flag=1&msg=" + "%E4%BD%A0%E5%A5%BD&uniqueflag=a1");
		ListView chat = openGroupChat(activity);
		waitFor("the history", () -> text(chat).contains("你好"), 8000);
		return chat;
	}

	/** Opens the group chat of my only event from my events on the map; its message list. */
	private static ListView openGroupChat(CommunityActivity activity) {
		myOnlyEvent(activity).findViewById(R.id.activity_info_item_msg_btns_lyt).performClick();
		return (ListView) waitForView(R.id.dialog_activity_msg_listview);
	}

	/** The row of my only event in my events, opened from the map, once it takes taps. */
	private static View myOnlyEvent(CommunityActivity activity) {
		click(activity, R.id.subview_appointment_map_my_activities);
		ListView list = (ListView) waitForView(R.id.commty_dialog_my_activity_listview);
		waitFor("my event", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
		// The pause passes the dialog's tap guard described at tapWhenReady.
		idle(400);
		return row(list, 0);
	}

	/** The messages of an event as the stand-in stored them, newest first. */
	private JSONArray messages(String id) {
		return ask("activities_msg", organizer, "id=" + id + "&flag=2").optJSONArray("msgList");
	}

	/** My events and groups as the stand-in stored them. */
	private JSONArray myEvents() {
		return ask("my_activities", me, "").optJSONArray("eventList");
	}

	/** A module's answer to a user's request, as the app reads it (its one inner object). */
	static JSONObject ask(String module, String phone, String params) {
		try {
			// Only the first key's object is returned, so an answer with more than one key gives
			// whichever the iteration yields first.
			JSONObject all = new JSONObject(call(phone, module, params));
			return all.getJSONObject(all.keys().next());
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the marker at the map's middle (where I am) until the event's detail opens. */
	private static void tapMarker(CommunityActivity activity) {
		MapView map = find(activity.getWindow().getDecorView(), MapView.class);
		waitFor("a marker to tap", () -> {
			// Each try touches the map again until the detail's description view exists, for up to
			// 8000 ms.
			touch(map);
			return view(R.id.dialog_activity_info_desc_txt) != null;
		}, 8000);
	}

	/** Logs in me, an adult, grants location and starts the main screen. */
	private CommunityActivity startLocated() throws Exception {
		me = login("13800000001");
		TeenagerUtil.setAdult(app(), me);
		grantLocation();
		CommunityActivity activity = startMain();
		// Callers go on only after the activity has its AMap location.
		waitFor("my location", () -> activity.getAMapLocation() != null, 5000);
		return activity;
	}

	/**
	 * The study room asks for its count every 30 s while it shows, and its answers reach its views: it closes with the
	 * test, or an answer from the next test's stand-in reaches this test's views while the next test starts.
	 */
	private static void closeStudyRoom() {
		closeDialogs();
	}

	/** Opens the coupons of my city from my page. */
	private ListView openCoupons() throws Exception {
		CommunityActivity activity = startLocated();
		click(activity, R.id.commty_bottom_btn5);
		// The 优惠券 row is found in my page's list, and the text is clicked inside that row.
		clickText(rowWith((ListView) activity.findViewById(R.id.commty_listvw_5), "优惠券"), "优惠券");
		return (ListView) waitForView(R.id.dialog_coupon_listview);
	}

	/** Opens the map from the create menu. */
	private CommunityActivity openMap() throws Exception {
		CommunityActivity activity = startLocated();
		click(activity, R.id.commty_bottom_create_btn);
		// The create menu's third button opens the map.
		tapWhenReady(R.id.dialog_select_img_process_imgbtn3);
		waitFor("the map", () -> shown(activity, R.id.subview_appointment_map_lyt_all), 3000);
		return activity;
	}

	/** A finger's tap on the middle of the view, given to its window as the screen gives it to the views under it. */
	private static void tapOnScreen(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The view's centre in window coordinates: a view at (100, 200) of size 80 by 40 gives x
		// 140 and y 220.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Dispatched from the root view rather than through performClick, so the touch goes
		// through the views' own touch handling; the up follows the down by 50 ms.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** Taps the view once its dialog shows and takes taps (dialogs drop taps for 333 ms after they open). */
	static void tapWhenReady(int id) {
		waitForView(id);
		// 400 ms leaves 67 ms beyond the 333 ms guard.
		idle(400);
		view(id).performClick();
	}

	/** The row of a list that shows the text. */
	static View rowWith(ListView list, String shown) {
		// Searches from the last row up, so when several rows show the text the lowest one is
		// returned; when none does, an AssertionError names the text.
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			View row = row(list, i);
			if (text(row).contains(shown)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + shown);
	}

	/** The phone's calendar as CalendarProviderUtil reads it: one calendar, and the events written to it. */
	public static class MyCalendar extends TestProvider {
		/**
		 * Static, so the test can read the events whichever provider instance Robolectric creates;
		 * tests clear it before use.
		 */
		static final List<ContentValues> events = new ArrayList<ContentValues>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query answers one calendar with _id 1, whatever it asks for.
			MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
			cursor.addRow(new Object[] {1});
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only inserts into Events are kept; the id returned is the count so far, e.g. 1 after
			// the first event.
			if (uri.equals(CalendarContract.Events.CONTENT_URI)) {
				events.add(values);
			}
			return ContentUris.withAppendedId(uri, events.size());
		}
	}

	@Test
	public void theGroupChatsInfoShowsThatIHaveJoined() throws Exception {
		String id = peersEvent().getString("id");
		joinedGroupChatWithAGreeting(id);
		tapWhenReady(R.id.dialog_activity_msg_title_info);
		TextView flag = (TextView) waitForView(R.id.dialog_activity_info_flag_txt);
		assertTrue(flag.isShown());
		assertEquals(app().getString(R.string.be_accepted), flag.getText().toString());
	}

	@Test
	public void anInvitationLaunchedAtARecommendedShopFoundOnTheMapIsStoredWithTheShop() throws Exception {
		addTeaHouse();
		CommunityActivity activity = openMap();
		// Here the place search opens from the map's search button, before any invitation exists.
		click(activity, R.id.subview_appointment_map_search);
		pickTeaHouse();
		tapWhenReady(R.id.dialog_invitation_confirm_btn);
		waitFor("the stored event", () -> myEvents().length() == 1, 5000);
		JSONObject stored = myEvents().getJSONObject(0);
		// The stored event carries both of the seeded shop's ids, poiId 90 and poiIdGaode B0090.
		assertEquals(90, stored.getInt("poiId"));
		assertEquals("B0090", stored.getString("poiIdGaode"));
	}

	@Test
	public void anInvitationMovedToARecommendedShopIsStoredWithTheShop() throws Exception {
		addTeaHouse();
		CommunityActivity activity = openMap();
		click(activity, R.id.subview_appointment_map_bottom_btn);
		// Here the invitation comes first and its place is changed through its own search.
		tapWhenReady(R.id.dialog_invitation_search_lyt);
		pickTeaHouse();
		tapWhenReady(R.id.dialog_invitation_confirm_btn);
		waitFor("the stored event", () -> myEvents().length() == 1, 5000);
		assertEquals("B0090", myEvents().getJSONObject(0).getString("poiIdGaode"));
	}

	/** A recommended shop of the stand-in, a tea house that a search for 喝茶 finds. */
	private void addTeaHouse() throws Exception {
		// Most fields are empty or zero; poiKeyWord 喝茶 is what pickTeaHouse searches for.
		backend.events.addShop(new JSONObject().put("poiId", 90).put("poiIdGaode", "B0090").put("poiName", "湖边茶馆")
				.put("poiAddress", "后海北沿1号").put("poiType", "茶馆").put("poiTags", "").put("poiKeyWord", "喝茶")
				.put("typePos", 0).put("consumption", 50).put("province", "北京市").put("city", "北京市")
				.put("district", "西城区").put("latitude", 39.91).put("longitude", 116.40).put("poiIcon", "")
				.put("banner", "").put("imgDetails", new JSONArray()).put("imgDesc", new JSONArray()).put("poiHot", 1)
				.put("poiIconCircle", "").put("moreImgsUrl", new JSONArray()).put("discountId", 0).put("discountDesc", "")
				.put("discountDetail", "").put("discountImg", "").put("discountId2", 0).put("discountDesc2", "")
				.put("discountDetail2", "").put("discountImg2", ""));
	}

	/** In the place search that shows, finds the tea house and takes it from its detail. */
	private static void pickTeaHouse() {
		((TextView) waitForView(R.id.dialog_search_poi_edit_poi)).setText("喝茶");
		ListView places = (ListView) view(R.id.dialog_search_poi_edit_poi_listview);
		// The recommended shops come in the background: a search before them finds the map's places only.
		waitFor("the shop found", () -> {
			view(R.id.dialog_search_poi_search_btn).performClick();
			idle(200);
			return places.getAdapter().getCount() > 0 && text(row(places, 0)).contains("湖边茶馆");
		}, 5000);
		// Once found, the tea house is the first row.
		row(places, 0).findViewById(R.id.listvw_item_poi_lyt).performClick();
		waitForView(R.id.dialog_poi_detail_confirm_btn).performClick();
	}

	@Test
	public void myEventsTellMeWhenTheyCannotBeLoadedAndGiveTheNavigationBarBack() throws Exception {
		CommunityActivity activity = openMap();
		// An unreachable server makes loading my events fail; the finally block restores the
		// backend's address.
		System.setProperty("memory.server", "http://127.0.0.1:1");
		try {
			click(activity, R.id.subview_appointment_map_my_activities);
			waitFor("the failure told", () -> toast().equals(activity.getString(R.string.get_data_failed)), 5000);
		} finally {
			System.setProperty("memory.server", backend.address());
		}
		// After the failure the navigation bar must be back to the colour 0xFFF5F5F5.
		assertEquals(0xFFF5F5F5, activity.getWindow().getNavigationBarColor());
	}

	/** The back key on the map closes it and leaves the main screen up. */
	@Test
	public void theBackKeyClosesTheMap() throws Exception {
		CommunityActivity activity = openMap();
		// onKeyDown is called straight on the activity, not dispatched through the window.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(400);
		assertFalse(shown(activity, R.id.subview_appointment_map_lyt_all));
		assertTrue(shown(activity, R.id.commty_lyt_bm_btns));
	}
}
