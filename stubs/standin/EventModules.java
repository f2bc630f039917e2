/*
 * Registers a handler per module name with the backend in the constructor. Most handlers read the
 * caller from the request, lock this object around their work on the maps below, and answer
 * through Answer as {root:{status,...}}. Membership rows tie phones to events, and one running
 * counter numbers them. These rows drive the lists, the paging, the full check and the coupon
 * conditions. Heartbeats from the chat socket feed the online state and the study counts and
 * ranking.
 */
package standin;

import com.my.other.MyAppSecurityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Stand-in backend modules of social events ("activities") and chat groups (events of eventFlag
 * 3), their applications and members, group messages, study time, shops with their wish lists, coupons and
 * discounts. In memory, starting empty, answering from what the app stored. Shops and coupons are a catalogue the
 * app can't create: addShop and addCoupon fill it. The chat socket and the other modules reach the same data
 * through the public methods.
 */
public final class EventModules {

    /** Membership states, as the app reads myActivityStatus / status. */
    public static final int ORGANIZER = 1, APPLYING = 2, ACCEPTED = 3, REJECTED = 10;
    /** The official study group's owner: the study assistant user the app chats with. */
    static final String STUDY_OWNER = "00000311388";
    private static final int PAGE = 100;
    private static final double MAP_RANGE_KM = 30;

    private final StandInBackend backend;
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    /** event id -> member phone -> membership row {state, rowId, ts} */
    private final Map<String, Map<String, JSONObject>> members = new HashMap<>();
    private final Map<String, List<JSONObject>> messages = new HashMap<>();
    private final Map<String, Map<String, String>> namesInGroup = new HashMap<>();
    /** event id -> phone -> heartbeats received while that phone had the event's chat open */
    private final Map<String, Map<String, Integer>> heartBeats = new HashMap<>();
    private final Map<String, Set<String>> studyDays = new HashMap<>();
    private final Map<String, Long> lastSeen = new HashMap<>();
    private final Map<String, Set<String>> deletedByUser = new HashMap<>();
    private final Map<Integer, JSONObject> shops = new LinkedHashMap<>();
    private final Map<String, LinkedHashMap<Integer, String>> wishes = new HashMap<>();
    private final Map<Integer, JSONObject> coupons = new LinkedHashMap<>();
    private final Map<String, Map<Integer, Boolean>> myCoupons = new HashMap<>();
    private final Map<String, Set<String>> usedDiscounts = new HashMap<>();
    private final Map<String, Integer> searchedPoi = new LinkedHashMap<>();
    private String studyGroupId = null;
    private int rowIds = 0;
    /** Whether the first phone follows the second, in PeopleModules' follow graph. */
    private final BiPredicate<String, String> follows;

    EventModules(StandInBackend backend) {
        this.backend = backend;
        follows = (follower, followee) -> backend.people.isFollowing(follower, followee);
        backend.aes("invite", this::invite);
        backend.aes("activity_on_map", this::activityOnMap);
        backend.aes("activity_status", this::activityStatus);
        backend.aes("apply_activity", this::apply);
        backend.aes("cancel_activity", this::cancel);
        backend.aes("quit_activity", this::quit);
        backend.aes("del_activity", this::delete);
        backend.aes("my_activities", this::myActivities);
        backend.aes("usr_activities", this::usrActivities);
        backend.aes("get_event_by_id", this::eventById);
        backend.aes("get_event_by_flag", this::eventsByFlag);
        backend.aes("activity_of_shop", this::activityOfShop);
        backend.aes("activities_msg", this::activitiesMsg);
        backend.aes("edit_group_info", this::editGroupInfo);
        backend.aes("get_study_data", this::studyData);
        backend.aes("get_study_group", this::studyGroup);
        backend.aes("coupon", this::coupon);
        backend.aes("discount", this::discount);
        backend.aes("wish_list", this::wishList);
        backend.aes("rcmd_poi", this::recommendPoi);
        backend.aes("if_recommend", this::ifRecommend);
        backend.aes("record_search_poi", this::recordSearchPoi);
        backend.aes("search_poi_recommend", this::searchPoiRecommend);
    }

    // ---- the catalogue and the API of the other modules and the chat socket ----

    /** Adds a shop in the keys the app reads (poiId, poiIdGaode, poiName, latitude, longitude ...). */
    public synchronized JSONObject addShop(JSONObject shop) throws JSONException {
        shops.put(shop.getInt("poiId"), shop);
        return shop;
    }

    /** Adds a coupon: couponId, poiId, poiName, couponTitle, couponDesc, couponDeadLine, count, the shop's place keys,
     * and conditionList [{condition ("c" = an invitation launched at the shop, "v" = real name verified), desc}]. */
    public synchronized JSONObject addCoupon(JSONObject coupon) throws JSONException {
        coupons.put(coupon.getInt("couponId"), coupon);
        return coupon;
    }

    /** Creates an event or chat group owned by phone; fields in the app's keys (id, eventFlag, groupName ...). */
    public synchronized JSONObject createEvent(String phone, JSONObject fields) throws JSONException {
        String now = StartModules.now();
        JSONObject event = new JSONObject().put("phone", phone).put("date", now.substring(0, 8)).put("time", 0)
                .put("type", 0).put("payment", 0).put("otherSex", 0).put("peopleCount", 0).put("desc", "")
                .put("latitude", 0.0).put("longitude", 0.0).put("province", "").put("city", "").put("district", "")
                .put("poiId", 0).put("poiIdGaode", "").put("eventFlag", 3).put("isEnglish", false)
                .put("needAgreement", false).put("groupName", "").put("groupDesc", "").put("recTs", now)
                .put("latestApplyTs", now).put("cancelled", false);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            event.put(key, fields.get(key));
        }
        if (!event.has("id")) {
            event.put("id", phone + "_" + now + "_" + events.size());
        }
        events.put(event.getString("id"), event);
        join(event.getString("id"), phone, ORGANIZER);
        return event;
    }

    public synchronized JSONObject event(String id) throws JSONException {
        return events.get(id);
    }

    /** Chat groups (eventFlag 3) that phone organises. */
    public synchronized int groupsOwnedBy(String phone) throws JSONException {
        int count = 0;
        for (JSONObject event : events.values()) {
            if (event.getInt("eventFlag") == 3 && phone.equals(event.getString("phone")) && !event.getBoolean("cancelled")) {
                count++;
            }
        }
        return count;
    }

    /** The state of phone in the event: ORGANIZER, APPLYING, ACCEPTED, REJECTED, or 0. */
    public synchronized int state(String id, String phone) throws JSONException {
        JSONObject row = members.getOrDefault(id, new HashMap<>()).get(phone);
        return row == null ? 0 : row.getInt("state");
    }

    /** Phones of the organizer and the accepted members. */
    public synchronized List<String> memberPhones(String id) throws JSONException {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : members.getOrDefault(id, new HashMap<>()).entrySet()) {
            int state = e.getValue().getInt("state");
            if (state == ORGANIZER || state == ACCEPTED) {
                list.add(e.getKey());
            }
        }
        return list;
    }

    /** Applicants of an event with their state and application time, for the applicant list (apply_usrs). */
    public synchronized JSONArray applicants(String id) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : members.getOrDefault(id, new HashMap<>()).entrySet()) {
            if (e.getValue().getInt("state") != ORGANIZER) {
                list.put(new JSONObject().put("phone", e.getKey()).put("activityStatus", e.getValue().getInt("state"))
                        .put("applyTs", e.getValue().getString("ts")));
            }
        }
        return list;
    }

    /** The organizer's decision (agree): 1 accept, 0 take the acceptance back (applying again), 2 remove a member or
     * turn an applicant away. "5000" ok, "5006" full, "5005" past. */
    public synchronized String decide(String organizer, String id, String applicant, int flag) throws JSONException {
        JSONObject event = events.get(id);
        int state = state(id, applicant);
        if (event == null || !organizer.equals(event.getString("phone")) || state == 0 || state == ORGANIZER) {
            return "5001";
        }
        if (!available(event)) {
            return "5005";
        }
        if (flag == 1) {
            if (isFull(event)) {
                return "5006";
            }
            join(id, applicant, ACCEPTED);
        } else if (flag == 2 && state == APPLYING) {
            join(id, applicant, REJECTED);
        } else if (flag == 2) {
            members.get(id).remove(applicant);
        } else if (flag == 0) {
            join(id, applicant, APPLYING);
        } else {
            return "5001";
        }
        event.put("latestApplyTs", StartModules.now());
        return "5000";
    }

    /** Stores a group message sent over the socket (contentType, msg, imgName, imgUrl ... in the app's keys).
     * Returns its msgId, or -1 when phone is no member. */
    public synchronized int addMessage(String id, String phone, JSONObject fields) throws JSONException {
        int state = state(id, phone);
        if (state != ORGANIZER && state != ACCEPTED) {
            return -1;
        }
        List<JSONObject> list = messages.computeIfAbsent(id, k -> new ArrayList<>());
        JSONObject msg = new JSONObject().put("phone", phone).put("shareExtraInfo", "").put("msgId", list.size() + 1)
                .put("msg", "").put("ts", StartModules.now()).put("isRecall", 0).put("contentType", 1)
                .put("imgName", "").put("imgUrl", "").put("locationDesc", "").put("locationAddr", "")
                .put("latitude", 0.0).put("longitude", 0.0).put("poiIdGaode", "").put("atPhoneNum", "")
                .put("uniqFlag", "").put("fileLengthKb", 0L).put("replyId", 0).put("imgContent", "");
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            msg.put(key, fields.get(key));
        }
        list.add(msg);
        return msg.getInt("msgId");
    }

    /** A socket heartbeat of phone; eventId is the event chat it has open ("" for none). */
    public synchronized void heartbeat(String phone, String eventId) throws JSONException {
        lastSeen.put(phone, System.currentTimeMillis());
        if (eventId != null && !eventId.isEmpty() && events.containsKey(eventId)) {
            heartBeats.computeIfAbsent(eventId, k -> new HashMap<>()).merge(phone, 1, Integer::sum);
            if (isStudy(events.get(eventId))) {
                studyDays.computeIfAbsent(phone, k -> new HashSet<>()).add(StartModules.now().substring(0, 8));
            }
        }
    }

    /** What the socket tells a member about the event chat it has open, in the keys of its heartbeat and type 46 replies. */
    public synchronized JSONObject eventChatInfo(String id, String phone) throws JSONException {
        JSONArray onLineInfo = new JSONArray(), actual = new JSONArray(), names = new JSONArray();
        int online = 0;
        for (String member : memberPhones(id)) {
            boolean on = isOnline(member) && heartBeats.getOrDefault(id, new HashMap<>()).containsKey(member);
            online += on ? 1 : 0;
            onLineInfo.put(new JSONObject().put("phone", member).put("onLine", on)
                    .put("heartBeatCount", heartBeats.getOrDefault(id, new HashMap<>()).getOrDefault(member, 0)));
            actual.put(member);
            names.put(new JSONObject().put("phone", member)
                    .put("nameInGroup", namesInGroup.getOrDefault(id, new HashMap<>()).getOrDefault(member, "")));
        }
        int state = state(id, phone);
        return new JSONObject().put("eventId", id).put("eventMemberList", onLineInfo).put("eventActualMemberList", actual)
                .put("isEventMember", state == ORGANIZER || state == ACCEPTED).put("eventMemberCount", actual.length())
                .put("nameInGroupList", names).put("groupOnlineUsrCount", online).put("heartBeatNow", StartModules.now());
    }

    /** My name in a group (chat_group flag 2). */
    public synchronized void setNameInGroup(String id, String phone, String name) throws JSONException {
        namesInGroup.computeIfAbsent(id, k -> new HashMap<>()).put(phone, name);
    }

    public synchronized String nameInGroup(String id, String phone) throws JSONException {
        return namesInGroup.getOrDefault(id, new HashMap<>()).getOrDefault(phone, "");
    }

    /** The newest message time of an event, or its creation time. */
    public synchronized String latestMsgTs(String id) throws JSONException {
        List<JSONObject> list = messages.getOrDefault(id, new ArrayList<>());
        return list.isEmpty() ? events.get(id).getString("recTs") : list.get(list.size() - 1).getString("ts");
    }

    public synchronized boolean isOnline(String phone) throws JSONException {
        Long seen = lastSeen.get(phone);
        return seen != null && System.currentTimeMillis() - seen < 60000;
    }

    // ---- modules ----

    private String invite(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("invite", "4304").toString();
        }
        synchronized (this) {
            int flag = q.intParam("eventflag", 1);
            String date = q.param("date");
            int time = q.intParam("time", 0);
            for (String id : eventsOf(phone)) {
                JSONObject other = events.get(id);
                if (flag == 1 && other.getInt("eventFlag") == 1 && !other.getBoolean("cancelled")
                        && date.equals(other.getString("date")) && time == other.getInt("time")) {
                    return reply("invite", "4306").toString();
                }
            }
            if (flag == 2 && studySituation(phone).getInt("leftTimes") <= 0) {
                return reply("invite", "4305").toString();
            }
            JSONObject event = createEvent(phone, new JSONObject().put("id", q.param("id")).put("date", date)
                    .put("time", time).put("type", q.intParam("type", 0)).put("payment", q.intParam("pay", 0))
                    .put("otherSex", q.intParam("sex", 0)).put("peopleCount", q.intParam("count", 0))
                    .put("desc", q.param("desc")).put("latitude", doubleParam(q, "latitude"))
                    .put("longitude", doubleParam(q, "longitude")).put("province", q.param("province"))
                    .put("city", q.param("city")).put("district", q.param("district"))
                    .put("poiId", q.intParam("poiid", 0)).put("poiIdGaode", q.param("poiidgaode")).put("eventFlag", flag)
                    .put("isEnglish", "1".equals(q.param("english"))).put("needAgreement", q.intParam("agree", 0) == 1));
            return reply("invite", "4300").put("latestApplyTs", event.getString("latestApplyTs")).toString();
        }
    }

    private String activityOnMap(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("activityOnMap", "4404").toString();
        }
        double lat = doubleParam(q, "latitude"), lng = doubleParam(q, "longitude");
        int sex = q.intParam("sex", 0);
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (JSONObject event : events.values()) {
                if (event.getInt("eventFlag") == 1 && open(event)
                        && distanceKm(lat, lng, event.getDouble("latitude"), event.getDouble("longitude")) <= MAP_RANGE_KM
                        && (phone.equals(event.getString("phone")) || sexFits(event, sex))) {
                    list.put(view(event, null));
                }
            }
        }
        return reply("activityOnMap", "4400").put("now", StartModules.now()).put("list", list).toString();
    }

    private String activityStatus(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        JSONObject event;
        synchronized (this) {
            event = events.get(q.param("id"));
            if (phone == null || event == null) {
                return reply("activityStatus", "4504").toString();
            }
            JSONObject view = view(event, phone);
            return reply("activityStatus", "4500").put("isInMyCareList", view.getInt("isInMyCareList"))
                    .put("isInMyFansList", view.getInt("isInMyFansList")).put("myActivityStatus", view.getInt("myActivityStatus"))
                    .put("latestApplyTs", event.getString("latestApplyTs")).put("isFull", isFull(event) ? 1 : 0).toString();
        }
    }

    private String apply(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        String id = q.param("id");
        synchronized (this) {
            JSONObject event = events.get(id);
            if (phone == null) {
                return reply("apply", "4601").toString();
            }
            if (event == null || event.getBoolean("cancelled")) {
                return reply("apply", "4607").toString();
            }
            int state = state(id, phone);
            if (state == REJECTED) {
                return reply("apply", "4612").toString();
            }
            if (state == 0) {
                if (!available(event)) {
                    return reply("apply", "4613").toString();
                }
                if (backend.feed.banned.contains(phone)) {
                    return reply("apply", "4610").toString();
                }
                if (backend.people.inBlacklist(phone, event.getString("phone"))) {
                    return reply("apply", "4611").toString();
                }
                if (event.getInt("eventFlag") == 1 && !sexFits(event, profile(phone).optInt("sex", 0))) {
                    return reply("apply", "4603").toString();
                }
                if (isFull(event)) {
                    return reply("apply", "4602").toString();
                }
                for (String other : eventsOf(phone)) {
                    JSONObject o = events.get(other);
                    int s = state(other, phone);
                    if (event.getInt("eventFlag") == 1 && o.getInt("eventFlag") == 1 && !o.getBoolean("cancelled")
                            && (s == ORGANIZER || s == ACCEPTED) && o.getString("date").equals(event.getString("date"))
                            && o.getInt("time") == event.getInt("time")) {
                        return reply("apply", "4606").toString();
                    }
                }
                state = event.getBoolean("needAgreement") ? APPLYING : ACCEPTED;
                join(id, phone, state);
                event.put("latestApplyTs", StartModules.now());
            }
            return reply("apply", "4600").put("applyStatus", state).put("now", StartModules.now()).toString();
        }
    }

    private String cancel(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        synchronized (this) {
            JSONObject event = events.get(q.param("id"));
            if (phone == null || event == null || !phone.equals(event.getString("phone")) || event.getBoolean("cancelled")) {
                return reply("cancelActivity", "4801").toString();
            }
            event.put("cancelled", true);
            return reply("cancelActivity", "4800").toString();
        }
    }

    private String quit(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        synchronized (this) {
            Map<String, JSONObject> rows = members.get(q.param("id"));
            if (phone == null || rows == null || state(q.param("id"), phone) == ORGANIZER) {
                return reply("quitActivity", "4701").toString();
            }
            rows.remove(phone);
            return reply("quitActivity", "4700").toString();
        }
    }

    private String delete(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("deleteActivity", "5401").toString();
        }
        synchronized (this) {
            deletedByUser.computeIfAbsent(phone, k -> new HashSet<>()).add(q.param("id"));
        }
        return reply("deleteActivity", "5400").toString();
    }

    /** My events and groups by membership row, newest first, paged by the row id cursor. */
    private String myActivities(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("myActivity", "5101").toString();
        }
        int max = q.intParam("max", 15), cursor = q.intParam("id", 0), flag = q.intParam("flag", 0);
        List<JSONObject> rows = new ArrayList<>();
        JSONArray eventList = new JSONArray(), usrList = new JSONArray();
        Set<String> organizers = new HashSet<>();
        synchronized (this) {
            for (String id : eventsOf(phone)) {
                JSONObject row = members.get(id).get(phone);
                int rowId = row.getInt("rowId");
                if (row.getInt("state") != REJECTED && (cursor <= 0 || rowId < cursor)
                        && (flag == 0 || events.get(id).getInt("eventFlag") == flag)
                        && !deletedByUser.getOrDefault(phone, new HashSet<>()).contains(id)) {
                    rows.add(new JSONObject().put("id", id).put("rowId", rowId));
                }
            }
            rows.sort((a, b) -> b.optInt("rowId") - a.optInt("rowId"));
            for (JSONObject row : rows.subList(0, Math.min(max, rows.size()))) {
                JSONObject event = events.get(row.getString("id"));
                JSONObject item = view(event, phone).put("autoIncrementId", row.getInt("rowId"))
                        .put("status", state(event.getString("id"), phone)).put("applyingCount", applyingCount(event))
                        .put("latestMsgTs", latestMsgTs(event.getString("id")))
                        .put("available", available(event) && !event.getBoolean("cancelled") ? 1 : 0);
                eventList.put(item);
                if (organizers.add(event.getString("phone"))) {
                    usrList.put(profile(event.getString("phone")));
                }
            }
        }
        return reply("myActivity", "5100").put("now", StartModules.now()).put("eventList", eventList)
                .put("usrList", usrList).toString();
    }

    private String usrActivities(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("usrActivity", "5801").toString();
        }
        String owner = q.param("obphone");
        int sex = q.intParam("sex", 0);
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (JSONObject event : events.values()) {
                if (owner.equals(event.getString("phone")) && event.getInt("eventFlag") <= 2 && open(event)
                        && (phone.equals(owner) || sexFits(event, sex))) {
                    list.put(view(event, phone));
                }
            }
        }
        return reply("usrActivity", "5800").put("now", StartModules.now()).put("usrInfo", profile(owner))
                .put("list", list).toString();
    }

    private String eventById(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        synchronized (this) {
            JSONObject event = events.get(q.param("id"));
            if (phone == null || event == null) {
                return reply("eventInfo", "3307").toString();
            }
            if (event.getBoolean("cancelled")) {
                return reply("eventInfo", "3305").toString();
            }
            return reply("eventInfo", "3300").put("now", StartModules.now()).put("eventInfo", view(event, phone)).toString();
        }
    }

    private String eventsByFlag(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("eventList", "4404").toString();
        }
        String flag = q.param("flag");
        synchronized (this) {
            if (flag.equals("situation")) {
                JSONObject situation = studySituation(phone);
                Answer answer = reply("eventList", "4400");
                for (Iterator<String> keys = situation.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    answer.put(key, situation.get(key));
                }
                return answer.toString();
            }
            JSONArray list = new JSONArray();
            if (flag.equals("studyrank")) {
                Map<String, Integer> total = new HashMap<>();
                for (Map.Entry<String, Map<String, Integer>> e : heartBeats.entrySet()) {
                    if (isStudy(events.get(e.getKey()))) {
                        e.getValue().forEach((p, n) -> total.merge(p, n, Integer::sum));
                    }
                }
                List<Map.Entry<String, Integer>> ranked = new ArrayList<>(total.entrySet());
                ranked.sort((a, b) -> b.getValue() - a.getValue());
                for (Map.Entry<String, Integer> e : ranked) {
                    list.put(profile(e.getKey()).put("studyDurationS", e.getValue() * 5));
                }
            } else {
                boolean english = "1".equals(q.param("english"));
                for (JSONObject event : events.values()) {
                    if (event.getInt("eventFlag") == 2 && open(event) && event.getBoolean("isEnglish") == english) {
                        list.put(view(event, phone));
                    }
                }
            }
            return reply("eventList", "4400").put("now", StartModules.now()).put("order", 1).put("list", list).toString();
        }
    }

    private String activityOfShop(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("activityOfShop", "6901").toString();
        }
        int poiId = q.intParam("poiid", -1);
        JSONArray list = new JSONArray();
        synchronized (this) {
            for (JSONObject event : events.values()) {
                if (event.getInt("eventFlag") == 1 && event.getInt("poiId") == poiId && open(event)) {
                    list.put(view(event, phone));
                }
            }
        }
        return reply("activityOfShop", "6900").put("list", list).toString();
    }

    /** Group messages: 0 recall mine, 1 send text, 2 fetch, 3 members page, 4 share into the group, 6 voice, 7 senders. */
    private String activitiesMsg(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        String id = q.param("id");
        int flag = q.intParam("flag", -1);
        synchronized (this) {
            JSONObject event = events.get(id);
            if (phone == null || event == null) {
                return reply("activityMsg", "5209").toString();
            }
            int state = state(id, phone);
            boolean member = state == ORGANIZER || state == ACCEPTED;
            String now = StartModules.now();
            switch (flag) {
                case 0: {
                    int msgId = q.intParam("msgid", 0);
                    List<JSONObject> list = messages.getOrDefault(id, new ArrayList<>());
                    if (msgId < 1 || msgId > list.size() || !phone.equals(list.get(msgId - 1).getString("phone"))) {
                        return reply("activityMsg", "5208").toString();
                    }
                    list.get(msgId - 1).put("isRecall", 1);
                    return reply("activityMsg", "5200").put("latestMsgTs", latestMsgTs(id)).put("now", now).toString();
                }
                case 1:
                case 6: {
                    if (!member || event.getBoolean("cancelled")) {
                        return reply("activityMsg", "5201").toString();
                    }
                    if (backend.feed.banned.contains(phone)) {
                        return reply("activityMsg", "5202").toString();
                    }
                    if (flag == 1 && limited(q.param("msg"))) {
                        return reply("activityMsg", "5207").toString();
                    }
                    JSONObject fields = new JSONObject().put("uniqFlag", q.param("uniqueflag"));
                    if (flag == 1) {
                        fields.put("msg", q.param("msg")).put("replyId", q.intParam("reply", 0)).put("atPhoneNum", q.param("at"));
                    } else {
                        fields.put("contentType", 6).put("imgName", q.param("img"))
                                .put("imgUrl", "https://audioevent2.cdn.bcebos.com/" + q.param("img"));
                    }
                    int msgId = addMessage(id, phone, fields);
                    return reply("activityMsg", "5200").put("msgId", msgId).put("now", now)
                            .put("latestMsgTs", latestMsgTs(id)).toString();
                }
                case 2:
                    if (!member) {
                        return reply("activityMsg", "5201").toString();
                    }
                    return fetch(q, event, phone).toString();
                case 3: {
                    long from = q.intParam("fromid", 0);
                    JSONArray memberList = new JSONArray();
                    for (String p : memberPhones(id)) {
                        JSONObject row = members.get(id).get(p);
                        if (from <= 0 || row.getInt("rowId") > from) {
                            Long seen = lastSeen.get(p);
                            memberList.put(profile(p).put("usrId", row.getInt("rowId")).put("nameInGroup", nameInGroup(id, p))
                                    .put("onlineGap", seen == null ? -1 : (System.currentTimeMillis() - seen) / 1000)
                                    .put("haveFollowed", follows.test(phone, p)));
                        }
                    }
                    return reply("activityMsg", "5200").put("memberList", memberList).toString();
                }
                case 4: {
                    if (!member) {
                        return reply("activityMsg", "5201").toString();
                    }
                    addMessage(id, phone, shared(q));
                    return reply("activityMsg", "5200").put("groupId", id).put("latestMsgTs", latestMsgTs(id))
                            .put("memberList", new JSONArray(memberPhones(id))).put("now", now).toString();
                }
                case 7: {
                    JSONArray users = new JSONArray();
                    Set<String> seen = new HashSet<>();
                    for (JSONObject msg : messages.getOrDefault(id, new ArrayList<>())) {
                        if (seen.add(msg.getString("phone"))) {
                            users.put(profile(msg.getString("phone")));
                        }
                    }
                    return reply("activityMsg", "5200").put("msgUsrList", users).toString();
                }
                default:
                    return reply("activityMsg", "5209").toString();
            }
        }
    }

    /** flag 2: the messages after msgidstart (oldest first, up to a page) or, from 0 or below, the newest page;
     * sent newest first, as the app stores them. */
    private Answer fetch(Request q, JSONObject event, String phone) throws JSONException {
        String id = event.getString("id");
        List<JSONObject> list = messages.getOrDefault(id, new ArrayList<>());
        int start = q.intParam("msgidstart", 0);
        int from = start > 0 ? Math.min(start, list.size()) : Math.max(0, list.size() - PAGE);
        int to = Math.min(list.size(), from + PAGE);
        JSONArray msgList = new JSONArray(), recalled = new JSONArray(), msgUsrList = new JSONArray(), memberList = new JSONArray();
        Set<String> senders = new HashSet<>();
        for (int i = to - 1; i >= from; i--) {
            msgList.put(new JSONObject(list.get(i).toString()));
            senders.add(list.get(i).getString("phone"));
        }
        for (JSONObject msg : list) {
            if (msg.getInt("isRecall") == 1) {
                recalled.put(new JSONObject().put("msgId", msg.getInt("msgId")));
            }
        }
        if (q.intParam("withchatusr", 0) == 1) {
            for (String sender : senders) {
                msgUsrList.put(profile(sender));
            }
        }
        List<String> phones = memberPhones(id);
        for (String p : phones) {
            memberList.put(profile(p).put("usrId", members.get(id).get(p).getInt("rowId")));
        }
        boolean cancelled = event.getBoolean("cancelled");
        return reply("activityMsg", "5200").put("reachLastestMsg", to >= list.size()).put("allowChat", !cancelled)
                .put("rejectChatReason", cancelled ? "活动已取消" : "").put("groupName", event.getString("groupName"))
                .put("groupDesc", event.getString("groupDesc")).put("groupMemberCount", phones.size())
                .put("now", StartModules.now()).put("latestMsgTs", latestMsgTs(id)).put("memberList", memberList)
                .put("msgUsrList", msgUsrList).put("recallMsgList", recalled).put("msgList", msgList);
    }

    /** flag 4: what was shared, by content type, in the keys of a message. */
    private static JSONObject shared(Request q) throws JSONException {
        int type = q.intParam("type", 1);
        String extra = q.param("extra");
        String[] parts = extra.split(",");
        JSONObject fields = new JSONObject().put("contentType", type).put("shareExtraInfo", extra);
        if (type == 1) {
            fields.put("msg", extra);
        } else if ((type == 4 || type == 8 || type == 13 || type == 14) && parts.length >= 2) {
            fields.put("imgName", parts[0]).put("imgUrl", extra.substring(parts[0].length() + 1));
        } else if (type == 5 && parts.length >= 2) {
            fields.put("latitude", Double.parseDouble(parts[0])).put("longitude", Double.parseDouble(parts[1]))
                    .put("poiIdGaode", parts.length > 2 ? parts[2] : "").put("locationDesc", q.param("locationd"))
                    .put("locationAddr", q.param("locationa"));
        } else {
            fields.put("imgName", extra);
        }
        return fields;
    }

    private String editGroupInfo(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        synchronized (this) {
            JSONObject event = events.get(q.param("id"));
            if (phone == null || event == null || !phone.equals(event.getString("phone"))) {
                return reply("editGroupInfo", "4304").toString();
            }
            int flag = q.intParam("flag", 0);
            if (flag == 1) {
                event.put("groupName", q.param("name"));
                if (q.has("desc")) {
                    event.put("groupDesc", q.param("desc"));
                }
            } else if (flag == 2) {
                event.put("needAgreement", q.intParam("agree", 0) == 1);
            }
            return reply("editGroupInfo", "4300").put("content", event.getBoolean("needAgreement")).toString();
        }
    }

    private String studyData(Request q) throws JSONException {
        if (StandInBackend.caller(q) == null) {
            return reply("studyData", "5101").toString();
        }
        Set<String> studying = new HashSet<>();
        synchronized (this) {
            for (Map.Entry<String, Map<String, Integer>> e : heartBeats.entrySet()) {
                if (isStudy(events.get(e.getKey()))) {
                    for (String p : e.getValue().keySet()) {
                        if (isOnline(p)) {
                            studying.add(p);
                        }
                    }
                }
            }
        }
        return reply("studyData", "5100").put("count", studying.size()).toString();
    }

    /** The official study group, opened by the study assistant user on the first question, and my place in it. */
    private String studyGroup(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("studyGroupInfo", "4504").toString();
        }
        synchronized (this) {
            if (studyGroupId == null) {
                studyGroupId = createEvent(STUDY_OWNER, new JSONObject().put("eventFlag", 3).put("groupName", "自习室")
                        .put("groupDesc", "一起自习")).getString("id");
            }
            JSONObject group = events.get(studyGroupId);
            return reply("studyGroupInfo", "4500").put("studyGroupEventId", studyGroupId)
                    .put("eventGroupStatus", state(studyGroupId, phone)).put("studyGroupName", group.getString("groupName"))
                    .put("studyGroupDesc", group.getString("groupDesc")).toString();
        }
    }

    /** 1 my city's coupons, 3 obtain one, 4 mine, 5 the conditions of one, 6 use mine. */
    private String coupon(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("coupon", "5701").toString();
        }
        int flag = q.intParam("flag", 0), id = q.intParam("id", -1);
        synchronized (this) {
            Map<Integer, Boolean> mine = myCoupons.computeIfAbsent(phone, k -> new LinkedHashMap<>());
            JSONObject coupon = coupons.get(id);
            switch (flag) {
                case 1: {
                    JSONArray list = new JSONArray();
                    for (JSONObject c : coupons.values()) {
                        if (c.optString("city").equals(q.param("city")) && c.optInt("count", 0) > 0) {
                            list.put(c);
                        }
                    }
                    return reply("coupon", "5700").put("couponList", list).toString();
                }
                case 3: {
                    if (mine.containsKey(id)) {
                        return reply("coupon", "5707").toString();
                    }
                    if (coupon == null || coupon.optInt("count", 0) <= 0) {
                        return reply("coupon", "5705").toString();
                    }
                    JSONArray conditions = conditions(coupon, phone);
                    boolean eligible = true;
                    for (int i = 0; i < conditions.length(); i++) {
                        eligible &= conditions.getJSONObject(i).getInt("eligible") == 1;
                    }
                    if (eligible) {
                        mine.put(id, false);
                        coupon.put("count", coupon.getInt("count") - 1);
                    }
                    return reply("coupon", "5700").put("obtain", eligible ? 1 : 0).put("conditionList", conditions).toString();
                }
                case 4: {
                    JSONArray list = new JSONArray();
                    mine.forEach((couponId, used) -> {
                        if (!used) {
                            list.put(coupons.get(couponId));
                        }
                    });
                    return reply("coupon", "5700").put("couponList", list).toString();
                }
                case 5:
                    return coupon == null ? reply("coupon", "5705").toString()
                            : reply("coupon", "5700").put("conditionList", conditions(coupon, phone)).toString();
                case 6:
                    if (!mine.containsKey(id)) {
                        return reply("coupon", "5706").toString();
                    }
                    mine.put(id, true);
                    return reply("coupon", "5700").toString();
                default:
                    return reply("coupon", "5709").toString();
            }
        }
    }

    private JSONArray conditions(JSONObject coupon, String phone) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray given = coupon.optJSONArray("conditionList");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject c = given.getJSONObject(i);
            boolean met = false;
            if (c.getString("condition").equals("c")) {
                for (String id : eventsOf(phone)) {
                    met |= state(id, phone) == ORGANIZER && events.get(id).getInt("poiId") == coupon.optInt("poiId", -1);
                }
            } else if (c.getString("condition").equals("v")) {
                met = profile(phone).getInt("ifVerified") == 1;
            }
            list.put(new JSONObject(c.toString()).put("eligible", met ? 1 : 0));
        }
        return list;
    }

    private String discount(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("discount", "7201").toString();
        }
        String key = q.param("poiid") + "/" + q.param("discountid");
        synchronized (this) {
            Set<String> used = usedDiscounts.computeIfAbsent(phone, k -> new HashSet<>());
            if (q.intParam("type", 1) == 2) {
                used.add(key);
            }
            return reply("discount", "7200").put("ifUse", used.contains(key) ? 1 : 0).toString();
        }
    }

    /** 1 add a shop to my wish list, 0 remove it, 3 my state for it, 4 a user's wish list, 5 who wished a shop. */
    private String wishList(Request q) throws JSONException {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return reply("wishList", "6801").toString();
        }
        int type = q.intParam("type", 3), poi = q.intParam("poi", -1);
        synchronized (this) {
            LinkedHashMap<Integer, String> mine = wishes.computeIfAbsent(phone, k -> new LinkedHashMap<>());
            if (type == 1) {
                mine.put(poi, StartModules.now());
            } else if (type == 0) {
                mine.remove(poi);
            } else if (type == 4) {
                JSONArray shopList = new JSONArray();
                for (Integer id : wishes.getOrDefault(MyAppSecurityUtil.decodePhone(q.param("obphone")), new LinkedHashMap<>()).keySet()) {
                    if (shops.containsKey(id)) {
                        shopList.put(shops.get(id));
                    }
                }
                return reply("wishList", "6800").put("shopList", shopList).toString();
            } else if (type == 5) {
                JSONArray usrList = new JSONArray();
                for (Map.Entry<String, LinkedHashMap<Integer, String>> e : wishes.entrySet()) {
                    if (e.getValue().containsKey(poi)) {
                        JSONObject user = profile(e.getKey());
                        usrList.put(user.put("phone", MyAppSecurityUtil.encodePhone(e.getKey()))
                                .put("nickName", user.getString("nickname")).put("likeTs", e.getValue().get(poi)));
                    }
                }
                return reply("wishList", "6800").put("usrList", usrList).toString();
            }
            int count = 0;
            for (LinkedHashMap<Integer, String> list : wishes.values()) {
                count += list.containsKey(poi) ? 1 : 0;
            }
            return reply("wishList", "6800").put("count", count).put("inMyWishList", mine.containsKey(poi) ? 1 : 0).toString();
        }
    }

    private String recommendPoi(Request q) throws JSONException {
        if (StandInBackend.caller(q) == null) {
            return reply("recommendPoi", "5601").toString();
        }
        return reply("recommendPoi", "5600").put("poiList", shopsNear(doubleParam(q, "latitude"), doubleParam(q, "longitude"), MAP_RANGE_KM, ""))
                .toString();
    }

    /** The recommended shops at a place: the shop of that Gaode id, else the shops within 1 km. */
    private String ifRecommend(Request q) throws JSONException {
        JSONArray list = shopsNear(doubleParam(q, "latitude"), doubleParam(q, "longitude"), 1, q.param("id"));
        return reply("ifRecommendShop", "7100").put("poiList", list).toString();
    }

    private String recordSearchPoi(Request q) throws JSONException {
        if (StandInBackend.caller(q) != null && !q.param("poi").trim().isEmpty()) {
            synchronized (this) {
                searchedPoi.merge(q.param("poi").trim(), 1, Integer::sum);
            }
        }
        return reply("recordSearchPoi", "5600").toString();
    }

    /** The keywords searched most. */
    private String searchPoiRecommend(Request q) throws JSONException {
        List<Map.Entry<String, Integer>> ranked;
        synchronized (this) {
            ranked = new ArrayList<>(searchedPoi.entrySet());
        }
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray keywords = new JSONArray();
        for (Map.Entry<String, Integer> e : ranked.subList(0, Math.min(8, ranked.size()))) {
            keywords.put(e.getKey());
        }
        return new JSONObject().put("searchPoi", new JSONObject().put("keyword", keywords)).toString();
    }

    // ---- helpers ----

    /** Whether a text holds a word the app may not send (the one word list, kept by FeedModules). */
    private boolean limited(String text) {
        for (String word : backend.feed.limitedWords) {
            if (text.contains(word) && backend.feed.passWords.stream().noneMatch(text::contains)) {
                return true;
            }
        }
        return false;
    }

    private void join(String id, String phone, int state) throws JSONException {
        Map<String, JSONObject> rows = members.computeIfAbsent(id, k -> new LinkedHashMap<>());
        JSONObject row = rows.get(phone);
        if (row == null) {
            rows.put(phone, new JSONObject().put("state", state).put("rowId", ++rowIds).put("ts", StartModules.now()));
        } else {
            row.put("state", state);
        }
        Set<String> deleted = deletedByUser.get(phone);
        if (deleted != null) {
            deleted.remove(id);
        }
    }

    /** Ids of the events phone has a membership row in. */
    private List<String> eventsOf(String phone) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, JSONObject>> e : members.entrySet()) {
            if (e.getValue().containsKey(phone)) {
                ids.add(e.getKey());
            }
        }
        return ids;
    }

    /** The event as the app reads it, with its organizer's profile and, for a viewer, the viewer's relation to it. */
    private JSONObject view(JSONObject event, String viewer) throws JSONException {
        JSONObject view = new JSONObject(event.toString());
        view.remove("cancelled");
        String organizer = event.getString("phone");
        JSONObject profile = profile(organizer);
        for (String key : new String[]{"nickname", "sex", "iconUrl", "iconName", "ifVerified"}) {
            view.put(key, profile.get(key));
        }
        boolean available = available(event);
        view.put("onLine", isOnline(organizer)).put("isFull", isFull(event) ? 1 : 0).put("timeOk", available);
        if (viewer != null) {
            int state = state(event.getString("id"), viewer);
            view.put("myActivityStatus", state == REJECTED ? 0 : state)
                    .put("isInMyCareList", follows.test(viewer, organizer) ? 1 : 0)
                    .put("isInMyFansList", follows.test(organizer, viewer) ? 1 : 0);
            String atMeTs = "";
            for (JSONObject msg : messages.getOrDefault(event.getString("id"), new ArrayList<>())) {
                if (msg.getString("atPhoneNum").contains(viewer)) {
                    atMeTs = msg.getString("ts");
                }
            }
            if (!atMeTs.isEmpty()) {
                view.put("atMeTs", atMeTs);
            }
        }
        return view;
    }

    /** A user's public profile in the keys the event lists read; counts the profile doesn't hold are 0. */
    private JSONObject profile(String phone) throws JSONException {
        JSONObject user = backend.users.getOrDefault(phone, new JSONObject());
        return new JSONObject().put("phone", phone).put("nickname", user.optString("nickname", phone))
                .put("sex", user.optString("sex", "0")).put("iconUrl", user.optString("iconUrl", ""))
                .put("iconName", user.optString("iconName", "")).put("province", user.optString("province", ""))
                .put("city", user.optString("city", "")).put("ifVerified", user.optInt("ifVerify", user.optInt("ifVerified", 0)))
                .put("iCareCount", user.optInt("iCareCount", 0)).put("careMeCount", user.optInt("careMeCount", 0))
                .put("workCount", user.optInt("workCount", 0)).put("introduce", user.optString("introduce", ""))
                .put("beLikeCount", user.optInt("beLikeCount", 0));
    }

    private boolean open(JSONObject event) throws JSONException {
        return !event.getBoolean("cancelled") && available(event);
    }

    /** Not past: a later date, or today before the cut-off hour of its time slot. Groups always are. */
    private static boolean available(JSONObject event) throws JSONException {
        int flag = event.getInt("eventFlag");
        if (flag > 2) {
            return true;
        }
        String now = StartModules.now();
        int cmp = event.getString("date").compareTo(now.substring(0, 8));
        if (cmp != 0) {
            return cmp > 0;
        }
        int hour = Integer.parseInt(now.substring(8, 10)), time = event.getInt("time");
        int[] cutOff = flag == 1 ? new int[]{24, 10, 13, 16, 21} : new int[]{24, 12, 13, 17, 24};
        return time < 1 || time >= cutOff.length || hour < cutOff[time];
    }

    private boolean isFull(JSONObject event) throws JSONException {
        int count = event.getInt("peopleCount");
        return event.getInt("eventFlag") <= 2 && count > 0 && memberPhones(event.getString("id")).size() >= count;
    }

    private int applyingCount(JSONObject event) throws JSONException {
        int count = 0;
        for (JSONObject row : members.getOrDefault(event.getString("id"), new HashMap<>()).values()) {
            count += row.getInt("state") == APPLYING ? 1 : 0;
        }
        return count;
    }

    private boolean isStudy(JSONObject event) throws JSONException {
        return event != null && (event.getInt("eventFlag") == 2 || event.getString("id").equals(studyGroupId));
    }

    private static boolean sexFits(JSONObject event, int sex) throws JSONException {
        int other = event.getInt("otherSex");
        return other == 0 || other == sex;
    }

    /** Study minutes, days, the study events launched and how many more may be: one a started hour of study. */
    private JSONObject studySituation(String phone) throws JSONException {
        int beats = 0, launched = 0;
        for (Map.Entry<String, Map<String, Integer>> e : heartBeats.entrySet()) {
            if (isStudy(events.get(e.getKey()))) {
                beats += e.getValue().getOrDefault(phone, 0);
            }
        }
        for (JSONObject event : events.values()) {
            launched += event.getInt("eventFlag") == 2 && phone.equals(event.getString("phone")) ? 1 : 0;
        }
        int minutes = beats * 5 / 60;
        return new JSONObject().put("heartBeatCount", beats).put("studyDaysCount", studyDays.getOrDefault(phone, new HashSet<>()).size())
                .put("eventCount", launched).put("leftTimes", 1 + minutes / 60 - launched).put("needMinutes", 60 - minutes % 60);
    }

    private synchronized JSONArray shopsNear(double lat, double lng, double km, String gaodeId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject shop : shops.values()) {
            if (!gaodeId.isEmpty() && gaodeId.equals(shop.optString("poiIdGaode"))) {
                return new JSONArray().put(shop);
            }
        }
        for (JSONObject shop : shops.values()) {
            if (distanceKm(lat, lng, shop.getDouble("latitude"), shop.getDouble("longitude")) <= km) {
                list.put(shop);
            }
        }
        return list;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) throws JSONException {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double doubleParam(Request q, String name) throws JSONException {
        try {
            return Double.parseDouble(q.param(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Answer reply(String root, String status) throws JSONException {
        return new Answer(root, status);
    }

    /** A reply {"root":{"status":..., ...}}; put adds to the inner object. */
    private static final class Answer {
        private final String root;
        private final JSONObject inner = new JSONObject();

        Answer(String root, String status) {
            this.root = root;
            put("status", status);
        }

        Answer put(String key, Object value) {
            try {
                inner.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        @Override
        public String toString() {
            return "{" + JSONObject.quote(root) + ":" + inner + "}";
        }
    }
}
