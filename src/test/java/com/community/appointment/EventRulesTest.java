package com.community.appointment;

import static com.community.appointment.EventJobsTest.ask;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvitro.memory.JobTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Iterator;

import standin.EventModules;

/** The rules the events rest on, as the stand-in answers the app's requests. */
public class EventRulesTest extends JobTestBase {

	private String organizer, a, b;

	@Before
	public void users() throws Exception {
		organizer = login("13800000011");
		a = login("13800000012");
		b = login("13800000013");
	}

	/** An event of the organizer at the default place, far ahead, with the fields given. */
	private String event(JSONObject fields) throws Exception {
		JSONObject all = new JSONObject().put("eventFlag", 1).put("date", "20991231").put("time", 1)
				.put("latitude", 39.9087).put("longitude", 116.3975);
		for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
			String key = keys.next();
			all.put(key, fields.get(key));
		}
		return backend.events.createEvent(organizer, all).getString("id");
	}

	private static String status(JSONObject answer) {
		return answer.optString("status");
	}

	private static String apply(String phone, String id) {
		return status(ask("apply_activity", phone, "id=" + id));
	}

	private String agree(String applicant, String id, int flag) {
		return status(ask("agree", organizer, "id=" + id + "&obphone=" + applicant + "&flag=" + flag));
	}

	@Test
	public void applyingIsRefusedWhenFullPastCancelledForTheOtherSexOrAtATimeTaken() throws Exception {
		String full = event(new JSONObject().put("peopleCount", 2));
		assertEquals("4600", apply(a, full));
		assertEquals(EventModules.ACCEPTED, backend.events.state(full, a));
		assertEquals("4602", apply(b, full));
		backend.users.get(b).put("sex", "1");
		assertEquals("4603", apply(b, event(new JSONObject().put("otherSex", 2))));
		assertEquals("4613", apply(b, event(new JSONObject().put("date", "20000101"))));
		String cancelled = event(new JSONObject());
		assertEquals("4800", status(ask("cancel_activity", organizer, "id=" + cancelled)));
		assertEquals("4607", apply(b, cancelled));
		assertEquals("4606", apply(a, event(new JSONObject())));
		assertEquals("4600", apply(a, event(new JSONObject().put("time", 2))));
	}

	@Test
	public void anApplicantTurnedAwayBannedOrBlacklistingTheOrganizerIsRefused() throws Exception {
		String id = event(new JSONObject().put("needAgreement", true));
		assertEquals(EventModules.APPLYING, ask("apply_activity", a, "id=" + id).getInt("applyStatus"));
		assertEquals("5000", agree(a, id, 2));
		assertEquals("4612", apply(a, id));
		assertEquals("7400", status(ask("blacklist", b, "type=1&obphone=" + organizer)));
		assertEquals("4611", apply(b, id));
		backend.feed.banned.add(b);
		assertEquals("4610", apply(b, event(new JSONObject())));
	}

	@Test
	public void theOrganizerAgreesTakesBackAndRemovesWithinTheLimits() throws Exception {
		String id = event(new JSONObject().put("needAgreement", true).put("peopleCount", 2));
		apply(a, id);
		apply(b, id);
		assertEquals("5001", status(ask("agree", a, "id=" + id + "&obphone=" + b + "&flag=1")));
		assertEquals("5000", agree(a, id, 1));
		assertEquals("5006", agree(b, id, 1));
		assertEquals("5000", agree(a, id, 0));
		assertEquals(EventModules.APPLYING, backend.events.state(id, a));
		assertEquals("5000", agree(b, id, 1));
		assertEquals("5000", agree(b, id, 2));
		assertEquals(0, backend.events.state(id, b));
		apply(b, id);
		backend.events.event(id).put("date", "20000101");
		assertEquals("5005", agree(b, id, 1));
	}

	@Test
	public void onlyMembersNotBannedSendGroupMessagesWithoutLimitedWords() throws Exception {
		String id = event(new JSONObject());
		apply(a, id);
		String send = "id=" + id + "&flag=1&uniqueflag=u&msg=";
		assertEquals("5201", status(ask("activities_msg", b, send + "hi")));
		assertEquals("5201", status(ask("activities_msg", b, "id=" + id + "&flag=2")));
		int msgId = ask("activities_msg", organizer, send + "hi").getInt("msgId");
		assertEquals("5208", status(ask("activities_msg", a, "id=" + id + "&flag=0&msgid=" + msgId)));
		backend.feed.limitedWords.add("fake");
		assertEquals("5207", status(ask("activities_msg", a, send + "a%20fake%20bag")));
		backend.feed.banned.add(a);
		assertEquals("5202", status(ask("activities_msg", a, send + "hi")));
		assertEquals("4800", status(ask("cancel_activity", organizer, "id=" + id)));
		assertEquals("5201", status(ask("activities_msg", organizer, send + "hi")));
		JSONArray stored = ask("activities_msg", organizer, "id=" + id + "&flag=2").getJSONArray("msgList");
		assertEquals(1, stored.length());
	}

	@Test
	public void aCouponIsObtainedOnceWhileLeftAndWhenItsConditionsAreMet() throws Exception {
		backend.events.addCoupon(new JSONObject().put("couponId", 7).put("poiId", 70).put("count", 1).put("city", "北京市")
				.put("conditionList", new JSONArray().put(new JSONObject().put("condition", "c").put("desc", "在店里发起邀约"))));
		JSONObject unmet = ask("coupon", a, "flag=3&id=7");
		assertEquals(0, unmet.getInt("obtain"));
		assertEquals(0, unmet.getJSONArray("conditionList").getJSONObject(0).getInt("eligible"));
		assertEquals("4300", status(ask("invite", a, "id=x&date=20991231&time=1&eventflag=1&poiid=70&desc=abc")));
		assertEquals(1, ask("coupon", a, "flag=3&id=7").getInt("obtain"));
		assertEquals("5707", status(ask("coupon", a, "flag=3&id=7")));
		assertEquals("5705", status(ask("coupon", b, "flag=3&id=7")));
		assertEquals("5706", status(ask("coupon", b, "flag=6&id=7")));
		assertEquals(0, ask("coupon", b, "flag=1&city=%E5%8C%97%E4%BA%AC%E5%B8%82").getJSONArray("couponList").length());
	}

	@Test
	public void theMapShowsOpenEventsNearbyThatMySexMayJoin() throws Exception {
		backend.users.get(a).put("sex", "1");
		String open = event(new JSONObject().put("desc", "open"));
		event(new JSONObject().put("date", "20000101"));
		event(new JSONObject().put("latitude", 40.9087));
		event(new JSONObject().put("otherSex", 2));
		ask("cancel_activity", organizer, "id=" + event(new JSONObject()));
		JSONArray list = ask("activity_on_map", a, "latitude=39.9087&longitude=116.3975&sex=1").getJSONArray("list");
		assertEquals(1, list.length());
		assertEquals(open, list.getJSONObject(0).getString("id"));
	}

	@Test
	public void anEventsStatusTellsMyPlaceInItAndWhetherIFollowItsOrganizer() throws Exception {
		String id = event(new JSONObject().put("needAgreement", true));
		apply(a, id);
		assertEquals("1200", status(ask("care", a, "flag=2&carephone=" + organizer)));
		JSONObject status = ask("activity_status", a, "id=" + id + "&organizer=" + organizer);
		assertEquals(EventModules.APPLYING, status.getInt("myActivityStatus"));
		assertEquals(1, status.getInt("isInMyCareList"));
		assertEquals(0, status.getInt("isInMyFansList"));
	}

	@Test
	public void myEventsArePagedNewestFirstAndDeletedOnlyForMe() throws Exception {
		String first = event(new JSONObject().put("time", 1)), second = event(new JSONObject().put("time", 2));
		apply(a, first);
		apply(a, second);
		JSONArray page = ask("my_activities", a, "max=1").getJSONArray("eventList");
		assertEquals(second, page.getJSONObject(0).getString("id"));
		int cursor = page.getJSONObject(0).getInt("autoIncrementId");
		assertEquals(first, ask("my_activities", a, "max=1&id=" + cursor).getJSONArray("eventList").getJSONObject(0).getString("id"));
		assertEquals("5400", status(ask("del_activity", a, "id=" + second)));
		assertEquals(1, ask("my_activities", a, "").getJSONArray("eventList").length());
		assertEquals(2, ask("my_activities", organizer, "").getJSONArray("eventList").length());
		assertTrue(ask("my_activities", organizer, "").toString().contains(second));
	}
}
