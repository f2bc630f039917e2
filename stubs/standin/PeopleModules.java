package standin;

import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in backend modules about people: profiles (backend.users), the follow graph, blacklists, visitors,
 * impressions, privacy, teenager mode, user search and lists, the map of users, feedback, and the wallet, which
 * answers unpaid (a balance exists only where a test set one). It serves the default icon of users who have none
 * (a placeholder). The follow and blacklist limits and the words a name may not hold are settings a test may change.
 * The works, likes and inbox of a user are kept by the modules that store them; they reach these modules through the
 * hooks below, empty until those modules set them. The applications to events are EventModules' (backend.events).
 */
public final class PeopleModules {

    /** The works of FeedModules: work objects in the keys of get_image_info's sbtts, newest first. */
    public interface Works {
        List<JSONObject> worksOf(String phone);

        /** Deletes a work of phone by its image name (with or without the leading character); true when found. */
        boolean delete(String phone, String img);

        /** The likes of one work, newest first: {likeId (long), phone, likeTs}. */
        List<JSONObject> likesOf(String img);
    }

    /** The inbox of BoardModules: one system message for a user. */
    public interface Inbox {
        void add(String phone, JSONObject msg);
    }

    public volatile Works works;
    public volatile Inbox inbox;

    /** A user follows at most this many users, and blacklists at most this many (settings a test may lower). */
    public volatile int maxFollow = 2000;
    public volatile int maxBlacklist = 500;
    static final String DEFAULT_ICON_NAME = "default_1.jpg";
    static final String DEFAULT_ICON_URL = "http://icons.example/default_icons/default_1.jpg";
    /** The service account that chat_list type 2 names (the chat menu's 客服助手): a user the stand-in holds. */
    static final String ASSIST_PHONE = "00000311399";

    private final StandInBackend backend;
    /** follower -> (followee -> follow record {careId, followTs, remark}), in follow order. */
    private final Map<String, Map<String, JSONObject>> follows = new ConcurrentHashMap<>();
    private long careIds = 0;
    private final Map<String, Set<String>> blacklists = new ConcurrentHashMap<>();
    /** owner -> (visitor -> last visit). */
    private final Map<String, Map<String, String>> visitors = new ConcurrentHashMap<>();
    /** target -> (writer -> {id, impression, recTs}). */
    private final Map<String, Map<String, JSONObject>> impressions = new ConcurrentHashMap<>();
    private int impressionIds = 0;
    private final Map<String, List<JSONObject>> suggestions = new ConcurrentHashMap<>();
    private int suggestionIds = 0;
    private final Map<String, Long> lastSuggestionMs = new ConcurrentHashMap<>();
    public final List<JSONObject> shopVerifications = new CopyOnWriteArrayList<>();
    /** Words that a nickname or an introduction may not hold (update_my_info answers 1105). */
    public final List<String> limitedWords = new CopyOnWriteArrayList<>();
    /** Last request time of a user (ms); the chat socket may also mark it through seen(). */
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<>();
    private final Map<String, Double> balances = new ConcurrentHashMap<>();
    private final Map<String, JSONArray> withdrawLogs = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, Integer> usageRecords = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** The contacts the About page shows. */
    public volatile String servicePhone = System.getProperty("memory.servicePhone", "4000000000");
    public volatile String weibo = System.getProperty("memory.weibo", "memory");
    public volatile String email = System.getProperty("memory.email", "service@memory.example");

    PeopleModules(StandInBackend backend) {
        this.backend = backend;
        backend.putObject(DEFAULT_ICON_URL.substring(DEFAULT_ICON_URL.indexOf('/', 7)), defaultIcon());
        backend.users.put(ASSIST_PHONE, new JSONObject(Map.of("nickname", "客服助手", "province", "", "city", "",
                "ifVerify", 1, "beCleared", 0)));
        backend.aes("update_my_info", this::updateMyInfo);
        backend.plain("/memory/upload_my_icon", this::uploadMyIcon);
        backend.aes("usr_name", this::usrName);
        backend.aes("care", this::care);
        backend.aes("get_my_care_list", this::myCareList);
        backend.aes("get_my_fans_list", this::myFansList);
        backend.aes("get_likes_info", this::likesInfo);
        backend.aes("chat_list", this::chatList);
        backend.aes("blacklist", this::blacklist);
        backend.aes("visitor", this::visitor);
        backend.aes("fans_rank", q -> rank(q, "fansRank", "2400", false));
        backend.aes("be_liked_rank", q -> rank(q, "beLikedCountRank", "3100", true));
        backend.aes("impression", this::impression);
        backend.aes("privacy", this::privacy);
        backend.aes("teenager", this::teenager);
        backend.aes("clear_account", this::clearAccount);
        backend.aes("search_user", this::searchUser);
        backend.plain("/memory/phone_contact_list", this::phoneContactList);
        backend.aes("verify_real_name", this::verifyRealName);
        backend.aes("verify_shop", this::verifyShop);
        backend.aes("get_users_on_map", this::usersOnMap);
        backend.aes("get_online_usr", this::onlineUsr);
        backend.aes("get_image_info", this::imageInfo);
        backend.aes("delete_my_work", this::deleteMyWork);
        backend.aes("reset_info", this::resetInfo);
        backend.aes("get_usr_status", this::usrStatus);
        backend.aes("rec_usr_data", this::recUsrData);
        backend.aes("customer_service", q -> servicePhone);
        backend.aes("cooperation", q -> wrap("cooperation", new JSONObject().put("weibo", weibo).put("email", email)));
        backend.aes("get_suggestion", q -> suggestion(q, "2600"));
        backend.aes("send_suggestion", this::sendSuggestion);
        backend.aes("agree", this::agree);
        backend.aes("apply_usrs", this::applyUsrs);
        backend.aes("show_my_money", this::showMyMoney);
        backend.aes("withdraw", this::withdraw);
        backend.aes("open_red_packet", q -> status("openRedPacket", caller(q) == null ? "0" : "6105"));
        backend.aes("invite_reward", this::inviteReward);
        backend.aes("reward_app_rank", q -> wrap("usrsRewardAppRank",
                new JSONObject().put("status", caller(q) == null ? "0" : "3900").put("userInfoList", new JSONArray())));
        backend.aes("reward_img_rank", q -> wrap("usrsRewardImgRank", new JSONObject()
                .put("status", caller(q) == null ? "0" : "4000").put("reward", 0).put("userInfoList", new JSONArray())));
        backend.aes("get_my_acc_order", this::myAccOrder);
        backend.aes("reward_img_by_my_acc", this::rewardImgByMyAcc);
    }

    // ---- what other modules read ----

    public boolean isFollowing(String follower, String followee) {
        Map<String, JSONObject> m = follows.get(follower);
        return m != null && m.containsKey(followee);
    }

    public boolean isMutual(String a, String b) {
        return isFollowing(a, b) && isFollowing(b, a);
    }

    /** The remark the follower gave the followee, "" when none. */
    public String remark(String follower, String followee) {
        Map<String, JSONObject> m = follows.get(follower);
        JSONObject f = m == null ? null : m.get(followee);
        return f == null ? "" : f.optString("remark");
    }

    public int followCount(String phone) {
        Map<String, JSONObject> m = follows.get(phone);
        return m == null ? 0 : m.size();
    }

    public int fansCount(String phone) {
        return fansOf(phone).size();
    }

    public boolean inBlacklist(String owner, String target) {
        Set<String> s = blacklists.get(owner);
        return s != null && s.contains(target);
    }

    /** Marks a user as online now (requests, socket heartbeats). */
    public void seen(String phone) {
        lastSeen.put(phone, System.currentTimeMillis());
        JSONObject p = backend.users.get(phone);
        if (p != null) {
            try {
                p.put("lastOnline", System.currentTimeMillis());
            } catch (Exception e) {
                // a number always goes in
            }
        }
    }

    /** Seconds since the user was last seen, -1 when unknown or hidden (privacy "online"). */
    public long onlineGap(String phone) {
        JSONObject p = backend.users.get(phone);
        long ts = Math.max(lastSeen.getOrDefault(phone, 0L), p == null ? 0L : p.optLong("lastOnline"));
        if (ts == 0 || (p != null && p.optInt("showTs", 1) == 0)) {
            return -1;
        }
        return (System.currentTimeMillis() - ts) / 1000;
    }

    /** A test sets a wallet balance; nothing else does. */
    public void setBalance(String phone, double money) {
        balances.put(phone, money);
    }

    // ---- modules ----

    private String updateMyInfo(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return "1101";
        }
        JSONObject p = profile(me);
        for (String word : limitedWords) {
            if (q.param("nickname").contains(word) || q.param("intro").contains(word)) {
                return "1105";
            }
        }
        switch (q.intParam("flag", 0)) {
            case 1:
                p.put("nickname", q.param("nickname"));
                break;
            case 2:
                p.put("sex", q.param("sex"));
                break;
            case 3:
                p.put("province", q.param("province"));
                p.put("city", q.param("city"));
                break;
            case 4:
                p.put("introduce", q.param("intro"));
                break;
            default:
                return "1101";
        }
        return "1100";
    }

    /** The icon's bytes are in the object store already; this records its name and URL. */
    private String uploadMyIcon(Request q) throws Exception {
        String me = caller(q);
        if (me == null || !q.param("iconname").startsWith(me + "_icon_")) {
            return "7010";
        }
        JSONObject p = profile(me);
        p.put("iconName", q.param("iconname"));
        p.put("iconUrl", q.param("iconurl"));
        putLocation(p, q);
        return "7000";
    }

    private static final String[] NAME_HEADS = {"安静的", "快乐的", "温柔的", "勇敢的", "认真的", "爱笑的", "慢慢的", "远方的"};
    private static final String[][] NAME_TAILS = {{"星星", "月亮", "小鹿", "海风", "橘子", "云朵"},
            {"少年", "大树", "山川", "骑士", "狮子", "松柏"}, {"姑娘", "花朵", "白兔", "铃兰", "樱桃", "彩虹"}};

    /** Random nickname suggestions for a sex (0 any, 1 male, 2 female). */
    private String usrName(Request q) throws Exception {
        int sex = Math.max(0, Math.min(2, q.intParam("sex", 0)));
        JSONArray names = new JSONArray();
        Set<String> picked = new LinkedHashSet<>();
        while (picked.size() < 10) {
            String[] tails = NAME_TAILS[sex == 0 ? random.nextInt(3) : sex];
            picked.add(NAME_HEADS[random.nextInt(NAME_HEADS.length)] + tails[random.nextInt(tails.length)]);
        }
        for (String n : picked) {
            names.put(n);
        }
        return wrap("usrName", new JSONObject().put("status", "6500").put("names", names));
    }

    private String care(Request q) throws Exception {
        String me = caller(q);
        String target = MyAppSecurityUtil.decodePhone(q.param("carephone"));
        JSONObject r = new JSONObject().put("status", "1201");
        if (me == null) {
            return wrap("care", r);
        }
        switch (q.intParam("flag", 0)) {
            case 1:
                String found = findByPhone(target);
                r.put("status", "1200").put("isUserExisted", found == null ? 0 : 1);
                if (found != null) {
                    JSONObject p = profile(found);
                    r.put("phone", found).put("nickname", p.optString("nickname")).put("iconUrl", iconUrl(p))
                            .put("iconName", iconName(p)).put("province", p.optString("province"))
                            .put("city", p.optString("city")).put("remark", remark(me, found))
                            .put("isInMyCareList", isFollowing(me, found) ? 1 : 0)
                            .put("careMeCount", fansCount(found)).put("beLikeCount", beLikeCount(found))
                            .put("ifVerified", p.optInt("ifVerify"));
                }
                break;
            case 2:
                if (!backend.users.containsKey(target) || target.equals(me)) {
                    break;
                }
                if (!isFollowing(me, target)) {
                    if (followCount(me) >= maxFollow) {
                        r.put("status", "1210");
                        break;
                    }
                    JSONObject f = new JSONObject().put("careId", nextCareId()).put("followTs", now()).put("remark", "");
                    follows.computeIfAbsent(me, k -> Collections.synchronizedMap(new LinkedHashMap<>())).put(target, f);
                    if (inbox != null) {
                        inbox.add(target, new JSONObject().put("type", 1).put("phone", me).put("recTs", now()));
                    }
                }
                r.put("status", "1200").put("isMutualFans", isMutual(me, target) ? 1 : 0);
                break;
            case 3:
                unfollow(me, target);
                r.put("status", "1200").put("isMutualFans", 0);
                break;
            case 4:
                Map<String, JSONObject> mine = follows.get(me);
                if (mine != null && mine.containsKey(target)) {
                    mine.get(target).put("remark", q.param("remark"));
                    r.put("status", "1200");
                }
                break;
            case 5:
                r.put("status", "1200").put("isInMyCareList", isFollowing(me, target) ? 1 : 0)
                        .put("isInMyFansList", isFollowing(target, me) ? 1 : 0);
                break;
            case 6:
                unfollow(target, me);
                r.put("status", "1200");
                break;
            default:
                break;
        }
        return wrap("care", r);
    }

    /** Whom obphone follows, newest first, paged by careId below id. */
    private String myCareList(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("MyCareList", "0");
        }
        String ob = q.param("obphone").isEmpty() ? me : MyAppSecurityUtil.decodePhone(q.param("obphone"));
        boolean enc = encoded(q);
        JSONArray list = new JSONArray();
        List<Map.Entry<String, JSONObject>> entries = followsOf(ob);
        for (Map.Entry<String, JSONObject> e : page(entries, q)) {
            list.put(user(me, e.getKey(), enc).put("careId", e.getValue().getLong("careId"))
                    .put("followTs", e.getValue().getString("followTs")).put("remark", remark(me, e.getKey())));
        }
        return wrap("MyCareList", new JSONObject().put("status", "1300").put("today", today()).put("list", list));
    }

    /** Who follows obphone (or me), newest first, paged by careId below id. */
    private String myFansList(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return wrap("MyFansList", new JSONObject().put("status", "0").put("today", today()));
        }
        String ob = q.param("obphone").isEmpty() ? me : MyAppSecurityUtil.decodePhone(q.param("obphone"));
        boolean enc = encoded(q);
        List<Map.Entry<String, JSONObject>> fans = fansOf(ob);
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : page(fans, q)) {
            list.put(user(me, e.getKey(), enc).put("careId", e.getValue().getLong("careId"))
                    .put("likeTs", e.getValue().getString("followTs")));
        }
        return wrap("MyFansList", new JSONObject().put("status", "1600").put("today", today())
                .put("fansCount", fans.size()).put("list", list));
    }

    /** Who liked a work (FeedModules' likes), newest first, paged by likeId below id. */
    private String likesInfo(Request q) throws Exception {
        String me = caller(q);
        JSONObject r = new JSONObject().put("status", "0").put("today", today());
        if (me == null) {
            return wrap("ImgLikesInfo", r);
        }
        List<JSONObject> likes = works == null ? new ArrayList<>() : works.likesOf(q.param("img"));
        long from = q.intParam("id", 0);
        int max = q.intParam("max", 1000);
        boolean enc = encoded(q);
        JSONArray list = new JSONArray();
        for (JSONObject like : likes) {
            if ((from <= 0 || like.getLong("likeId") < from) && list.length() < max) {
                list.put(user(me, like.getString("phone"), enc).put("likeId", like.getLong("likeId"))
                        .put("likeTs", like.getString("likeTs")));
            }
        }
        return wrap("ImgLikesInfo", r.put("status", "1700").put("likeCount", likes.size()).put("list", list));
    }

    private String chatList(Request q) throws Exception {
        String me = caller(q);
        JSONObject r = new JSONObject().put("status", "3700");
        if (me == null) {
            return status("chatList", "0");
        }
        switch (q.intParam("type", 0)) {
            case 1:
                JSONArray mutual = new JSONArray(), followList = new JSONArray(), fansList = new JSONArray();
                for (Map.Entry<String, JSONObject> e : followsOf(me)) {
                    JSONObject u = user(me, e.getKey(), false);
                    (isFollowing(e.getKey(), me) ? mutual : followList).put(u);
                }
                for (Map.Entry<String, JSONObject> e : fansOf(me)) {
                    if (!isFollowing(me, e.getKey())) {
                        fansList.put(user(me, e.getKey(), false));
                    }
                }
                r.put("list", mutual).put("followList", followList).put("fansList", fansList);
                break;
            case 2:
                JSONObject a = backend.users.get(ASSIST_PHONE);
                r.put("assist", new JSONObject().put("phone", ASSIST_PHONE).put("nickName", a.optString("nickname"))
                        .put("iconUrl", iconUrl(a)).put("iconName", iconName(a)));
                break;
            case 3:
                JSONArray usrList = new JSONArray();
                for (String t : q.param("target").split("_")) {
                    if (!t.isEmpty()) {
                        usrList.put(new JSONObject().put("phone", t).put("remark", remark(me, t))
                                .put("flag", isMutual(me, t) ? 1 : 0));
                    }
                }
                r.put("usrList", usrList);
                break;
            case 4:
                String ob = MyAppSecurityUtil.decodePhone(q.param("obphone"));
                JSONArray list = new JSONArray();
                for (Map.Entry<String, JSONObject> e : followsOf(ob)) {
                    if (isFollowing(e.getKey(), ob)) {
                        list.put(user(me, e.getKey(), false));
                    }
                }
                r.put("list", list);
                break;
            default:
                return status("chatList", "3701");
        }
        return wrap("chatList", r);
    }

    private String blacklist(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("blackList", "0");
        }
        String ob = MyAppSecurityUtil.decodePhone(q.param("obphone"));
        Set<String> mine = blacklists.computeIfAbsent(me, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
        JSONObject r = new JSONObject().put("status", "7400");
        switch (q.intParam("type", 0)) {
            case 1:
                if (mine.size() >= maxBlacklist) {
                    r.put("status", "7406");
                } else if (backend.users.containsKey(ob) && !ob.equals(me)) {
                    mine.add(ob);
                } else {
                    r.put("status", "7401");
                }
                break;
            case 2:
                mine.remove(ob);
                break;
            case 3:
                JSONArray list = new JSONArray();
                for (String p : new ArrayList<>(mine)) {
                    list.put(user(me, p, true));
                }
                r.put("blackList", list);
                break;
            case 4:
                r.put("inMyBlackList", inBlacklist(me, ob) ? 1 : 0).put("IamInBlacklist", inBlacklist(ob, me) ? 1 : 0);
                break;
            default:
                r.put("status", "7401");
                break;
        }
        return wrap("blackList", r);
    }

    /** Who visited my homepage, latest first. */
    private String visitor(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("myVisitorList", "0");
        }
        List<Map.Entry<String, String>> visits = new ArrayList<>(visitors.getOrDefault(me, Collections.emptyMap()).entrySet());
        visits.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> v : visits) {
            list.put(user(me, v.getKey(), false).put("visitTs", v.getValue()));
        }
        return wrap("myVisitorList", new JSONObject().put("status", "1600").put("list", list));
    }

    /** Users ranked by fans, or by likes received. */
    private String rank(Request q, String root, String ok, boolean byLikes) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status(root, "0");
        }
        List<String> phones = new ArrayList<>(backend.users.keySet());
        List<int[]> scores = new ArrayList<>();
        for (int i = 0; i < phones.size(); i++) {
            String p = phones.get(i);
            int score = byLikes ? beLikeCount(p) : fansCount(p);
            if (score > 0 && profile(p).optInt("beCleared") != 1) {
                scores.add(new int[]{score, i});
            }
        }
        scores.sort((a, b) -> b[0] - a[0]);
        JSONArray list = new JSONArray();
        for (int k = 0; k < scores.size() && k < 100; k++) {
            list.put(user(me, phones.get(scores.get(k)[1]), encoded(q)));
        }
        return wrap(root, new JSONObject().put("status", ok).put("userInfoList", list));
    }

    private String impression(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("impression", "0");
        }
        String target = MyAppSecurityUtil.decodePhone(q.param("obphone"));
        Map<String, JSONObject> of = impressions.computeIfAbsent(target, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        JSONObject r = new JSONObject().put("status", "5300");
        switch (q.intParam("flag", -1)) {
            case 0:
                JSONObject mine = of.get(me);
                r.put("isMutualFans", isMutual(me, target) ? 1 : 0).put("exist", mine == null ? 0 : 1)
                        .put("impression", mine == null ? "" : mine.getString("impression"));
                return wrap("impression", r);
            case 1:
                if (!isMutual(me, target)) {
                    return status("impression", "5305");
                }
                // The text comes URL-encoded twice; it is kept once-encoded, as it is answered.
                of.put(me, new JSONObject().put("id", nextImpressionId()).put("impression", q.param("impression"))
                        .put("recTs", now()));
                break;
            case 3:
                of.remove(me);
                break;
            case 2:
                break;
            default:
                return status("impression", "5301");
        }
        JSONArray list = new JSONArray();
        List<Map.Entry<String, JSONObject>> entries = new ArrayList<>(of.entrySet());
        Collections.reverse(entries);
        for (Map.Entry<String, JSONObject> e : entries) {
            list.put(user(me, e.getKey(), false).put("id", e.getValue().getInt("id"))
                    .put("impression", e.getValue().getString("impression")).put("recTs", e.getValue().getString("recTs")));
        }
        return wrap("impression", r.put("now", now()).put("impressionList", list));
    }

    private String privacy(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("privacy", "0");
        }
        JSONObject p = profile(me);
        String type = q.param("type");
        if (!type.isEmpty()) {
            String key = "map".equals(type) ? "showInMap" : "online".equals(type) ? "showTs" : "chat".equals(type) ? "allowChat" : null;
            if (key == null) {
                return status("privacy", "3401");
            }
            p.put(key, q.intParam("flag", 1));
        }
        return wrap("privacy", new JSONObject().put("status", "3400").put("searchByPhone", p.optInt("searchByPhone", 1))
                .put("showInMap", p.optInt("showInMap", 1)).put("allowChat", p.optInt("allowChat", 1))
                .put("showTs", p.optInt("showTs", 1)));
    }

    private String teenager(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("teenagerMode", "0");
        }
        JSONObject p = profile(me);
        if ("open".equals(q.param("flag")) && q.param("code").matches("\\d{4}")) {
            p.put("teenagerMode", true).put("teenagerPasswd", q.param("code"));
            return status("teenagerMode", "6200");
        }
        if ("close".equals(q.param("flag"))) {
            if (!q.param("code").equals(p.optString("teenagerPasswd"))) {
                return status("teenagerMode", "6205");
            }
            p.put("teenagerMode", false).put("teenagerPasswd", "");
            return status("teenagerMode", "6200");
        }
        return status("teenagerMode", "6201");
    }

    private String clearAccount(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return wrap("clearAccount", new JSONObject().put("status", "6401").put("content", "验证失败"));
        }
        profile(me).put("beCleared", 1);
        return status("clearAccount", "6400");
    }

    /** Users whose nickname contains the keyword, or whose phone is it (if they allow that), by fans. */
    private String searchUser(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("searchUser", "0");
        }
        String keyword = q.param("keyword").trim().toLowerCase(Locale.ROOT);
        List<String> found = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : backend.users.entrySet()) {
            JSONObject p = e.getValue();
            boolean byName = !keyword.isEmpty() && p.optString("nickname").toLowerCase(Locale.ROOT).contains(keyword);
            boolean byPhone = keyword.equals(e.getKey()) || keyword.equals(p.optString("realPhone"));
            if ((byName || (byPhone && p.optInt("searchByPhone", 1) == 1)) && p.optInt("beCleared") != 1) {
                found.add(e.getKey());
            }
        }
        found.sort((a, b) -> fansCount(b) - fansCount(a));
        JSONArray list = new JSONArray();
        for (String p : found) {
            list.put(user(me, p, encoded(q)));
        }
        return wrap("searchUser", new JSONObject().put("status", "6300").put("userList", list));
    }

    /** The uploaded address book: one form part per contact, named by the number. */
    private String phoneContactList(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("phoneContact", "0");
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : backend.users.entrySet()) {
            String real = e.getValue().optString("realPhone", e.getKey());
            String number = q.has(real) ? real : q.has(e.getKey()) ? e.getKey() : null;
            if (number != null && !e.getKey().equals(me)) {
                list.put(user(me, e.getKey(), false).put("contactName", q.param(number)));
            }
        }
        return wrap("phoneContact", new JSONObject().put("status", "1500").put("list", list));
    }

    private String verifyRealName(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("verify", "0");
        }
        JSONObject p = profile(me);
        return wrap("verify", new JSONObject().put("status", "7000").put("ifVerified", p.optInt("ifVerify"))
                .put("realSex", p.optString("realSex")));
    }

    /** A pending shop verification; the request is one AES-encrypted JSON. */
    private String verifyShop(Request q) throws Exception {
        JSONObject params = new JSONObject(EncryptionUtil.decryptByAES(q.param("params"), "AES_KEY_16_BYTES"));
        if (!backend.users.containsKey(params.optString("phone"))) {
            return status("verifyShop", "1601");
        }
        shopVerifications.add(params.put("recTs", now()));
        return status("verifyShop", "1600");
    }

    /** Users who show on the map, within range km (50) of the point, nearest first. */
    private String usersOnMap(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return "";
        }
        double lat = Double.parseDouble(q.param("latitude")), lng = Double.parseDouble(q.param("longitude"));
        double range = q.intParam("range", 50);
        List<double[]> near = new ArrayList<>();
        List<String> phones = new ArrayList<>(backend.users.keySet());
        for (int i = 0; i < phones.size(); i++) {
            JSONObject p = profile(phones.get(i));
            if (phones.get(i).equals(me) || !p.has("latitude") || p.optInt("showInMap", 1) == 0
                    || p.optInt("beCleared") == 1) {
                continue;
            }
            double d = distanceKm(lat, lng, p.getDouble("latitude"), p.getDouble("longitude"));
            if (d <= range) {
                near.add(new double[]{d, i});
            }
        }
        near.sort((a, b) -> Double.compare(a[0], b[0]));
        JSONArray list = new JSONArray();
        for (int k = 0; k < near.size() && k < q.intParam("max", 500); k++) {
            String phone = phones.get((int) near.get(k)[1]);
            JSONObject p = profile(phone);
            list.put(user(me, phone, false).put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude")));
        }
        return wrap("UsersOnMap", new JSONObject().put("status", "1800").put("list", list));
    }

    /** Users seen in the last five minutes. */
    private String onlineUsr(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("activeUsr", "0");
        }
        JSONArray list = new JSONArray();
        for (String p : backend.users.keySet()) {
            long gap = onlineGap(p);
            if (!p.equals(me) && gap >= 0 && gap < 300) {
                list.put(user(me, p, false));
            }
        }
        return wrap("activeUsr", new JSONObject().put("status", "4900").put("list", list));
    }

    /**
     * A homepage: the profile and relation, and the works of the latest year up to the asked one ("thisyear")
     * that has any, of the image type asked (0 all, 1 subtitle films, 2 images and videos). "4010" when a later
     * page has nothing more. Visiting another user's homepage is recorded.
     */
    private String imageInfo(Request q) throws Exception {
        String me = caller(q);
        String ob = MyAppSecurityUtil.decodePhone(q.param("obphone"));
        if (me == null || !backend.users.containsKey(ob)) {
            return "4010";
        }
        if (!ob.equals(me)) {
            visitors.computeIfAbsent(ob, k -> new ConcurrentHashMap<>()).put(me, now());
        }
        List<JSONObject> all = works == null ? new ArrayList<>() : works.worksOf(ob);
        int imgType = q.intParam("imgtype", 0);
        boolean head = "thisyear".equals(q.param("year"));
        int year = head ? Integer.parseInt(now().substring(0, 4)) : q.intParam("year", 0);
        int shownYear = 0;
        for (JSONObject w : all) {
            int y = w.optInt("recUploadImgDate") / 10000;
            if (ofType(w, imgType) && y <= year && y > shownYear) {
                shownYear = y;
            }
        }
        if (shownYear == 0 && !head) {
            return "4010";
        }
        JSONArray sbtts = new JSONArray();
        int likes = 0, img1 = 0, img2 = 0;
        for (JSONObject w : all) {
            likes += w.optInt("likeCount");
            if (ofType(w, 1)) {
                img1++;
            } else {
                img2++;
            }
            if (ofType(w, imgType) && w.optInt("recUploadImgDate") / 10000 == shownYear) {
                sbtts.put(workJson(w));
            }
        }
        JSONObject p = profile(ob);
        JSONObject param = new JSONObject()
                .put("year", String.valueOf(shownYear == 0 ? 2018 : shownYear)).put("flag", 0)
                .put("nickname", p.optString("nickname")).put("iconUrl", iconUrl(p)).put("iconName", iconName(p))
                .put("questionCount", 0).put("teenager", p.optBoolean("teenagerMode"))
                .put("inMyBlackList", inBlacklist(me, ob) ? 1 : 0).put("IamInBlacklist", inBlacklist(ob, me) ? 1 : 0)
                .put("mutualCount", mutualCount(ob)).put("beCleared", p.optInt("beCleared"))
                .put("province", p.optString("province")).put("city", p.optString("city"))
                .put("idCardNum", p.optString("idCardNum")).put("iCareCount", followCount(ob))
                .put("careMeCount", fansCount(ob)).put("workCount", all.size()).put("img1Count", img1)
                .put("img2Count", img2).put("giveReward", p.optInt("giveReward")).put("introduce", p.optString("introduce"))
                .put("money", ob.equals(me) ? balances.getOrDefault(me, 0d) : 0d).put("beLikeCount", likes)
                .put("imgBeLikeCount", likes).put("searchByPhone", p.optInt("searchByPhone", 1))
                .put("showInMap", p.optInt("showInMap", 1))
                .put("impressionCount", impressions.getOrDefault(ob, Collections.emptyMap()).size())
                .put("sex", p.optString("sex", "0")).put("wishListCount", 0)
                .put("ifVerify", p.optInt("ifVerify")).put("usrTag", p.optString("usrTag"))
                .put("ipRegion", p.optString("ipRegion")).put("usrPoiIdGaode", p.optString("usrPoiIdGaode"))
                .put("activityFlag", 0)
                .put("usrChatGroupList", new JSONArray());
        JSONObject body = new JSONObject().put("follow", isFollowing(me, ob) ? 1 : 0).put("param", param).put("sbtts", sbtts);
        return new JSONObject().put(q.param("obphone"), body).toString();
    }

    private String deleteMyWork(Request q) throws Exception {
        String me = caller(q);
        return me != null && works != null && works.delete(me, q.param("img")) ? "5000" : "5001";
    }

    /** Admin: the user's icon goes back to the default one. */
    private String resetInfo(Request q) throws Exception {
        String phone = q.param("phone");
        if (!MyAppSecurityUtil.createResetInfoSecurityKey(phone).equals(q.param("security"))
                || !backend.users.containsKey(phone)) {
            return "f";
        }
        profile(phone).put("iconName", DEFAULT_ICON_NAME).put("iconUrl", DEFAULT_ICON_URL);
        return "s";
    }

    private String usrStatus(Request q) throws Exception {
        String me = caller(q);
        String ob = q.param("obphone").isEmpty() ? me : MyAppSecurityUtil.decodePhone(q.param("obphone"));
        if (me == null || !backend.users.containsKey(ob)) {
            return status("usrStatus", "0");
        }
        return wrap("usrStatus", new JSONObject().put("status", "1400").put("beCleared", profile(ob).optInt("beCleared"))
                .put("onlineGap", onlineGap(ob)));
    }

    /** Counts the usage records a user sends. */
    private String recUsrData(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("recUsrData", "0");
        }
        usageRecords.merge(me, 1, Integer::sum);
        return status("recUsrData", "1400");
    }

    /** My feedback thread, oldest first. */
    private String suggestion(Request q, String ok) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("suggestion", "0");
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : suggestions.getOrDefault(me, Collections.emptyList())) {
            list.put(s);
        }
        return wrap("suggestion", new JSONObject().put("status", ok).put("today", today()).put("suggestionList", list));
    }

    /** Appends my feedback (sent URL-encoded twice, kept once-encoded): once every 5 s, 30 a day. */
    private String sendSuggestion(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("suggestion", "0");
        }
        List<JSONObject> mine = suggestions.computeIfAbsent(me, k -> new CopyOnWriteArrayList<>());
        String now = now();
        int today = 0;
        for (JSONObject s : mine) {
            if (s.getString("ts").startsWith(now.substring(0, 8))) {
                today++;
            }
        }
        if (System.currentTimeMillis() - lastSuggestionMs.getOrDefault(me, 0L) < 5000) {
            return status("suggestion", "2504");
        }
        if (today >= 30) {
            return status("suggestion", "2507");
        }
        lastSuggestionMs.put(me, System.currentTimeMillis());
        mine.add(new JSONObject().put("id", nextSuggestionId()).put("content", q.param("suggestion"))
                .put("type", q.param("usr")).put("ts", now));
        return suggestion(q, "2500");
    }

    /** The organizer accepts (1), rejects (0) or removes (2) an applicant of an event (EventModules' store). */
    private String agree(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("agreeToJoinActivity", "5001");
        }
        return status("agreeToJoinActivity", backend.events.decide(me, q.param("id"),
                MyAppSecurityUtil.decodePhone(q.param("obphone")), q.intParam("flag", -1)));
    }

    /** The applicants of my event with their state. */
    private String applyUsrs(Request q) throws Exception {
        String me = caller(q);
        JSONObject event = me == null ? null : backend.events.event(q.param("id"));
        if (event == null || !me.equals(event.getString("phone"))) {
            return status("applyUsers", "4901");
        }
        JSONArray applicants = backend.events.applicants(q.param("id"));
        JSONArray list = new JSONArray();
        String latest = "";
        for (int i = 0; i < applicants.length(); i++) {
            JSONObject a = applicants.getJSONObject(i);
            list.put(user(me, a.getString("phone"), false).put("applyTs", a.getString("applyTs"))
                    .put("activityStatus", a.getInt("activityStatus")));
            latest = a.getString("applyTs").compareTo(latest) > 0 ? a.getString("applyTs") : latest;
        }
        return wrap("applyUsers", new JSONObject().put("status", "4900").put("today", today())
                .put("latestApplyTs", latest).put("list", list));
    }

    private String showMyMoney(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("showMyMoney", "0");
        }
        return wrap("showMyMoney", new JSONObject().put("status", "2800").put("moneyAvailable", balances.getOrDefault(me, 0d))
                .put("withdrawLog", withdrawLogs.getOrDefault(me, new JSONArray())).put("servicePhone", servicePhone)
                .put("maxWithdraw", 10).put("payToChatPrice", 1).put("minInviteReward", 0).put("maxInviteReward", 0)
                .put("appUrl", "").put("appIconUrl", "").put("inviteReward", 0).put("inviteCode", inviteCode(me)));
    }

    /** Moves a balance of at least 10 to the withdraw log; a balance exists only where a test set one. */
    private String withdraw(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("withdraw", "0");
        }
        double money = balances.getOrDefault(me, 0d);
        if (money < 10) {
            return status("withdraw", "2701");
        }
        balances.put(me, 0d);
        withdrawLogs.computeIfAbsent(me, k -> new JSONArray()).put(new JSONObject().put("money", money).put("ts", now()));
        return wrap("withdraw", new JSONObject().put("status", "2700").put("money", 0d));
    }

    private String inviteReward(Request q) throws Exception {
        String me = caller(q);
        if (me == null) {
            return status("myInvitationInfo", "0");
        }
        return wrap("myInvitationInfo", new JSONObject().put("status", "6700").put("inviteReward", 0).put("min", 0d)
                .put("max", 0d).put("appUrl", "").put("appIconUrl", "").put("inviteCode", inviteCode(me)));
    }

    /** An order to pay a tip from my wallet; paying it is refused unless the wallet holds the amount. */
    private String myAccOrder(Request q) throws Exception {
        String me = caller(q);
        if (me == null || q.intParam("account", 0) <= 0) {
            return status("myAccountOrder", "4101");
        }
        String trade = now() + (1000 + random.nextInt(9000));
        orders.put(trade, new JSONObject().put("phone", me).put("obj", q.param("obj")).put("account", q.intParam("account", 0)));
        return wrap("myAccountOrder", new JSONObject().put("status", "4100").put("content", trade));
    }

    private String rewardImgByMyAcc(Request q) throws Exception {
        String trade = q.param("trade");
        JSONObject order = orders.get(trade);
        if (order == null || !MyAppSecurityUtil.createOrderSecurityKey(trade).equals(q.param("security"))) {
            return status("rewardByMyAccount", "4201");
        }
        String payer = order.getString("phone");
        double money = balances.getOrDefault(payer, 0d);
        if (money < order.getInt("account")) {
            return status("rewardByMyAccount", "4201");
        }
        orders.remove(trade);
        balances.put(payer, money - order.getInt("account"));
        return status("rewardByMyAccount", "4200");
    }

    // ---- helpers ----

    /** The caller of a request (see StandInBackend.caller), who is then online. */
    private String caller(Request q) {
        String me = StandInBackend.caller(q);
        if (me != null) {
            seen(me);
        }
        return me;
    }

    /** The profile of a user; one not seen at login yet starts empty. */
    private JSONObject profile(String phone) {
        return backend.users.computeIfAbsent(phone, k -> new JSONObject());
    }

    /** A known user with this phone (or the real phone given at login), else null. */
    private String findByPhone(String phone) {
        if (backend.users.containsKey(phone)) {
            JSONObject p = backend.users.get(phone);
            return p.optInt("searchByPhone", 1) == 1 && p.optInt("beCleared") != 1 ? phone : null;
        }
        for (Map.Entry<String, JSONObject> e : backend.users.entrySet()) {
            if (phone.equals(e.getValue().optString("realPhone")) && e.getValue().optInt("searchByPhone", 1) == 1) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * A user as the lists show one, seen by viewer. With enc the phone is encoded, in the icon's URL and name too
     * (the clients decode it back).
     */
    private JSONObject user(String viewer, String phone, boolean enc) throws Exception {
        JSONObject p = profile(phone);
        String shown = enc ? MyAppSecurityUtil.encodePhone(phone) : phone;
        return new JSONObject().put("phone", shown).put("nickName", p.optString("nickname"))
                .put("nickname", p.optString("nickname")).put("iconUrl", iconUrl(p).replace(phone, shown))
                .put("iconName", iconName(p).replace(phone, shown)).put("province", p.optString("province"))
                .put("city", p.optString("city")).put("sex", p.optString("sex", "0")).put("ifVerified", p.optInt("ifVerify"))
                .put("introduce", p.optString("introduce")).put("remark", remark(viewer, phone))
                .put("careMeCount", fansCount(phone)).put("fansCount", fansCount(phone)).put("iCareCount", followCount(phone))
                .put("beLikeCount", beLikeCount(phone)).put("workCount", workCount(phone))
                .put("giveReward", p.optInt("giveReward")).put("onlineGap", onlineGap(phone))
                .put("haveFollowed", isFollowing(viewer, phone)).put("isInMyCareList", isFollowing(viewer, phone) ? 1 : 0);
    }

    /** A work with every key that the homepages read. */
    private static JSONObject workJson(JSONObject w) throws Exception {
        JSONObject r = new JSONObject(w.toString());
        String[] strings = {"imageUrl", "recUploadImgTime", "imageName", "comment", "sbttC1", "sbttE1", "sbttC2", "sbttE2",
                "sbttC3", "sbttE3", "refer", "address", "poiGaode", "topic0", "firstAuthor"};
        for (String k : strings) {
            r.put(k, w.optString(k));
        }
        for (int i = 0; i < 8; i++) {
            r.put("extraImgName" + i, w.optString("extraImgName" + i)).put("extraImgUrl" + i, w.optString("extraImgUrl" + i));
        }
        String[] ints = {"type", "recUploadImgDate", "reward", "openCount", "likeCount", "discussCount"};
        for (String k : ints) {
            r.put(k, w.optInt(k));
        }
        return r.put("allowDownload", w.optBoolean("allowDownload"));
    }

    /** imgType 1 is the subtitle films (types below 20), 2 the images and videos, 0 both. */
    private static boolean ofType(JSONObject w, int imgType) {
        return imgType == 0 || (imgType == 1) == (w.optInt("type") < 20);
    }

    public int workCount(String phone) {
        return works == null ? 0 : works.worksOf(phone).size();
    }

    /** The likes all works of a user got. */
    public int beLikeCount(String phone) {
        int likes = 0;
        if (works != null) {
            for (JSONObject w : works.worksOf(phone)) {
                likes += w.optInt("likeCount");
            }
        }
        return likes;
    }

    private int mutualCount(String phone) {
        int n = 0;
        for (Map.Entry<String, JSONObject> e : followsOf(phone)) {
            if (isFollowing(e.getKey(), phone)) {
                n++;
            }
        }
        return n;
    }

    /** Whom phone follows, newest first. */
    private List<Map.Entry<String, JSONObject>> followsOf(String phone) {
        Map<String, JSONObject> m = follows.get(phone);
        List<Map.Entry<String, JSONObject>> list = new ArrayList<>();
        if (m != null) {
            synchronized (m) {
                for (Map.Entry<String, JSONObject> e : m.entrySet()) {
                    list.add(new java.util.AbstractMap.SimpleEntry<>(e));
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** Who follows phone (with the follow record), newest first. */
    private List<Map.Entry<String, JSONObject>> fansOf(String phone) {
        List<Map.Entry<String, JSONObject>> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, JSONObject>> e : follows.entrySet()) {
            JSONObject f = e.getValue().get(phone);
            if (f != null) {
                list.add(new java.util.AbstractMap.SimpleEntry<>(e.getKey(), f));
            }
        }
        list.sort((a, b) -> Long.compare(b.getValue().optLong("careId"), a.getValue().optLong("careId")));
        return list;
    }

    /** The rows after the cursor id (careId, 0 = first page), at most max of them. */
    private static List<Map.Entry<String, JSONObject>> page(List<Map.Entry<String, JSONObject>> rows, Request q) {
        long from = q.intParam("id", 0);
        int max = q.intParam("max", 1000);
        List<Map.Entry<String, JSONObject>> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : rows) {
            if ((from <= 0 || e.getValue().optLong("careId") < from) && list.size() < max) {
                list.add(e);
            }
        }
        return list;
    }

    private void unfollow(String follower, String followee) {
        Map<String, JSONObject> m = follows.get(follower);
        if (m != null) {
            m.remove(followee);
        }
    }

    private static void putLocation(JSONObject p, Request q) throws Exception {
        try {
            double lat = Double.parseDouble(q.param("latitude")), lng = Double.parseDouble(q.param("longitude"));
            if (lat != 0 || lng != 0) {
                p.put("latitude", lat).put("longitude", lng);
            }
        } catch (NumberFormatException e) {
            // no position in this request
        }
        if (!q.param("province").isEmpty() && !p.has("province")) {
            p.put("province", q.param("province")).put("city", q.param("city"));
        }
    }

    /** A user without an icon of his own has the default one. */
    private static String iconUrl(JSONObject p) {
        return p.optString("iconUrl").isEmpty() ? DEFAULT_ICON_URL : p.optString("iconUrl");
    }

    private static String iconName(JSONObject p) {
        return p.optString("iconName").isEmpty() ? DEFAULT_ICON_NAME : p.optString("iconName");
    }

    /** The icon of a user who has none of his own: a plain grey disc (placeholder art). */
    private static byte[] defaultIcon() {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x8899AA));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // written to memory
        }
        return out.toByteArray();
    }

    private static String inviteCode(String phone) {
        return MyAppSecurityUtil.getStringMD5(phone).substring(0, 6).toUpperCase(Locale.ROOT);
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A request whose phone came encoded is answered with encoded phones. */
    private static boolean encoded(Request q) {
        return q.param("phone").startsWith("e");
    }

    private synchronized long nextCareId() {
        return ++careIds;
    }

    private synchronized int nextImpressionId() {
        return ++impressionIds;
    }

    private synchronized int nextSuggestionId() {
        return ++suggestionIds;
    }

    private static String now() {
        return StartModules.now();
    }

    private static String today() {
        return now().substring(0, 8);
    }

    private static String status(String root, String status) throws Exception {
        return wrap(root, new JSONObject().put("status", status));
    }

    private static String wrap(String root, JSONObject content) throws Exception {
        return new JSONObject().put(root, content).toString();
    }
}
