package standin;

import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in backend modules of the feed: works (image and video posts) with their likes, opens, comments and
 * replies, the nearby and hot feeds, search, topics, reports, share links, the cache of picture translations, and the
 * caption sentence catalogue (served as a plain path). Everything is answered from what the app stored through it.
 */
public final class FeedModules implements PeopleModules.Works {

    /** Path of the sentence catalogue (R.string.sentences_url, with the host mapped by memory.server). */
    public static final String SENTENCES_PATH = "/memory/sentences.json";

    /** One work: an image post (type 21), a video post (31) or a film (3, 2, 11). */
    public static final class Work {
        public int id;
        public int hotImgId;
        public String key;
        public String phone;
        public String type;
        public String md5;
        public String date;
        public String comment;
        public String address;
        public String poi;
        public String topic;
        public double latitude;
        public double longitude;
        public boolean showInNear;
        public boolean allowDownload;
        public boolean deleted;
        public int openCount;
        public int playCount;
        public final String[] extraNames = new String[8];
        public final String[] lines = new String[6];
        /** Likes: phone of the liker to {likeId, ts}, in the order they came. */
        public final Map<String, long[]> likes = Collections.synchronizedMap(new LinkedHashMap<String, long[]>());
        public final List<Discussion> discussions = new CopyOnWriteArrayList<>();
    }

    /** A comment on a work, or (with original > 0) a reply under a comment. */
    public static final class Discussion {
        public int id;
        public int original;
        public String phone;
        public String toPhone = "";
        public String text;
        public String ts;
        public String imgUrl = "";
        public String locationDesc = "";
        public String locationAddr = "";
        public String poiIdGaode = "";
        public double latitude;
        public double longitude;
        public final Set<String> likes = ConcurrentHashMap.newKeySet();
        public final List<Discussion> replies = new CopyOnWriteArrayList<>();
    }

    private final StandInBackend backend;
    /** Works by object key (the image name without its leading '.'), in upload order. */
    public final Map<String, Work> works = Collections.synchronizedMap(new LinkedHashMap<String, Work>());
    /** Abuse reports as they came: {phone, id, desc, obtype, rptype, ts}. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Words that a post or comment may not hold, and words that pass although they contain one. */
    public final List<String> limitedWords = new CopyOnWriteArrayList<>();
    public final List<String> passWords = new CopyOnWriteArrayList<>();
    /** Phones that may not post or comment, and phones that may add a work to the hot list. */
    public final Set<String> banned = ConcurrentHashMap.newKeySet();
    public final Set<String> admins = ConcurrentHashMap.newKeySet();
    /** Picture translations by image URL: {transImgName, transImgUrl, imgTxt, transTxt}. */
    private final Map<String, JSONObject> translations = new ConcurrentHashMap<>();
    private int lastWorkId = 0;
    private int lastHotId = 0;
    private int lastDiscussId = 0;
    private long lastLikeId = 0;
    private final Random random = new Random();

    FeedModules(StandInBackend backend) {
        this.backend = backend;
        backend.plain("/memory/upload_my_work", this::uploadMyWork);
        backend.aes("prepare_share", this::prepareShare);
        backend.aes("is_image_existed", this::isImageExisted);
        backend.aes("get_near_imgs", this::nearImgs);
        backend.aes("get_hot_image", this::hotImage);
        backend.aes("add_hot", this::addHot);
        backend.aes("get_img_by_name", q -> imgInfo(q, "imgInfo"));
        backend.aes("get_one_img_info", q -> imgInfo(q, "imgInfo"));
        backend.aes("check_allow_share", this::checkAllowShare);
        backend.aes("like_or_cancel", this::likeOrCancel);
        backend.aes("rec_open_img", this::recOpenImg);
        backend.aes("rec_video_play", this::recVideoPlay);
        backend.aes("discuss", this::discuss);
        backend.aes("get_discuss_info", this::getDiscussInfo);
        backend.aes("get_reply", this::getReply);
        backend.aes("reply", this::reply);
        backend.aes("like_discuss", this::likeDiscuss);
        backend.aes("search_img", this::searchImg);
        backend.aes("topic", this::topic);
        backend.aes("hot_topic", this::hotTopic);
        backend.aes("report", this::report);
        backend.aes("get_share_link", this::getShareLink);
        backend.aes("trans_img", this::transImg);
        backend.aes("ai_content", this::aiContent);
        backend.plain(SENTENCES_PATH, q -> SENTENCES);
        backend.people.works = this;
    }

    // ---- works ----

    /** The multipart post of a work (a plain answer), after its pictures or video went to storage: "3000" when kept. */
    private synchronized String uploadMyWork(Request q) {
        String phone = StandInBackend.caller(q);
        if (phone == null || banned.contains(phone)) {
            return "3010";
        }
        String key = q.param("imageName");
        String time = q.param("uploadtime");
        if (key.isEmpty() || time.length() < 14 || works.containsKey(key)) {
            return "3001";
        }
        Work work = new Work();
        work.id = ++lastWorkId;
        work.key = key;
        work.phone = phone;
        work.type = q.param("type");
        work.md5 = q.param("md5");
        work.date = time;
        work.comment = q.param("oriComment");
        work.address = text(q, "address");
        work.poi = text(q, "poiIdInGaode");
        work.topic = text(q, "imgFlag0");
        work.latitude = number(q.param("latitude"));
        work.longitude = number(q.param("longitude"));
        work.showInNear = q.param("ifShowInNear").equals("1");
        work.allowDownload = q.param("allowDownload").equals("1");
        for (int i = 0; i < 8; i++) {
            work.extraNames[i] = q.param("extraImgName" + i);
        }
        String[] names = {"c1", "e1", "c2", "e2", "c3", "e3"};
        for (int i = 0; i < 6; i++) {
            work.lines[i] = q.param(names[i]);
        }
        works.put(key, work);
        return "3000";
    }

    private String prepareShare(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        String status = phone == null ? "6001" : banned.contains(phone) ? "6010" : "6000";
        JSONObject reply = new JSONObject().put("status", status)
                .put("time", StartModules.now())
                .put("ACCESS_KEY_ID", phone == null ? "" : MyAppSecurityUtil.getStringMD5("ak" + phone))
                .put("SECRET_ACCESS_KEY", phone == null ? "" : MyAppSecurityUtil.getStringMD5("sk" + phone))
                .put("limitedWords", new JSONArray(limitedWords)).put("passWords", new JSONArray(passWords));
        return wrap("prepareShare", reply);
    }

    /** The server's time to name a new work with, or why it may not be posted. */
    private String isImageExisted(Request q) {
        String phone = StandInBackend.caller(q);
        if (phone == null || banned.contains(phone)) {
            return "6007";
        }
        String md5 = q.param("imgmd5");
        synchronized (works) {
            for (Work work : works.values()) {
                if (!work.deleted && !md5.isEmpty() && md5.equals(work.md5)) {
                    return "6008";
                }
            }
        }
        return StartModules.now();
    }

    /** The live works, newest first, that the filter keeps. */
    private List<Work> select(java.util.function.Predicate<Work> filter) {
        List<Work> list = new ArrayList<>();
        synchronized (works) {
            for (Work work : works.values()) {
                if (!work.deleted && filter.test(work)) {
                    list.add(0, work);
                }
            }
        }
        return list;
    }

    /** Works shown in nearby, within 100 km when both places are known, after the cursor id. */
    private String nearImgs(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return status("nearImgs", "6301");
        }
        final double lat = number(q.param("latitude"));
        final double lng = number(q.param("longitude"));
        final int from = q.intParam("id", 0);
        final int count = q.intParam("count", 10);
        List<Work> list = select(w -> w.showInNear && (from <= 0 || w.id < from)
                && (lat == 0 || w.latitude == 0 || distanceKm(lat, lng, w.latitude, w.longitude) <= 100));
        JSONArray imgList = new JSONArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            imgList.put(workJson(list.get(i), phone, decode(q)));
        }
        JSONObject reply = new JSONObject().put("status", "6300").put("today", StartModules.now().substring(0, 8))
                .put("imgList", imgList);
        return wrap("nearImgs", reply);
    }

    /** The hot works, the latest made hot first, after the cursor hotImgId (start). */
    private String hotImage(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return status("hotImage", "6301");
        }
        final int start = q.intParam("start", 0);
        final int count = q.intParam("count", 10);
        List<Work> list = select(w -> w.hotImgId > 0 && (start <= 0 || w.hotImgId < start));
        list.sort((a, b) -> b.hotImgId - a.hotImgId);
        JSONArray imgList = new JSONArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            imgList.put(workJson(list.get(i), phone, decode(q)));
        }
        return wrap("hotImage", new JSONObject().put("status", "6300").put("imgList", imgList));
    }

    /** Admins (their own key variant) put a work into the hot list: "yes". */
    private synchronized String addHot(Request q) {
        String phone = MyAppSecurityUtil.decodePhone(q.param("phone"));
        Work work = work(q.param("img"));
        if (!admins.contains(phone) || !MyAppSecurityUtil.createSecurityKey(phone, 2, "").equals(q.param("security"))
                || work == null) {
            return "no";
        }
        if (work.hotImgId == 0) {
            work.hotImgId = ++lastHotId;
        }
        return "yes";
    }

    private String imgInfo(Request q, String root) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("img"));
        if (phone == null || work == null) {
            return status(root, phone == null ? "3301" : "3305");
        }
        JSONObject info = workJson(work, phone, decode(q));
        return wrap(root, new JSONObject().put("status", "3300").put("imgInfo", info));
    }

    private String checkAllowShare(Request q) throws Exception {
        Work work = work(q.param("img"));
        if (StandInBackend.caller(q) == null) {
            return status("imgInfo", "3301");
        }
        int flag = work == null ? -1 : work.allowDownload ? 1 : 0;
        return wrap("imgInfo", new JSONObject().put("status", "3300").put("flag", flag));
    }

    /** like 1 likes, 0 takes the like back, 2 only asks (recopen=1 also counts an open). */
    private String likeOrCancel(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("imgnm"));
        if (phone == null || work == null) {
            return status("like_or_cancel", "9001");
        }
        int like = q.intParam("like", 2);
        synchronized (this) {
            if (like == 1 && !work.likes.containsKey(phone)) {
                work.likes.put(phone, new long[]{++lastLikeId, Long.parseLong(StartModules.now())});
                notify(work.phone, phone, 2, work, 0);
            } else if (like == 0) {
                work.likes.remove(phone);
            } else if (like == 2 && q.param("recopen").equals("1")) {
                work.openCount++;
            }
        }
        JSONObject reply = new JSONObject().put("status", "9000").put("likeCount", work.likes.size())
                .put("isMyType", work.likes.containsKey(phone) ? 1 : 0).put("discussCount", discussCount(work));
        if (q.param("author").equals("1")) {
            reply.put("authorInfo", author(work.phone));
        }
        return wrap("like_or_cancel", reply);
    }

    private String recOpenImg(Request q) throws Exception {
        Work work = work(q.param("img"));
        if (StandInBackend.caller(q) == null || work == null) {
            return status("recOpenImg", "6301");
        }
        synchronized (this) {
            work.openCount++;
        }
        JSONObject reply = new JSONObject().put("status", "6300");
        if (q.param("flag").equals("1")) {
            reply.put("authorInfo", author(work.phone));
        }
        return wrap("recOpenImg", reply);
    }

    private String recVideoPlay(Request q) throws Exception {
        Work work = work(q.param("img"));
        if (StandInBackend.caller(q) == null || work == null) {
            return status("recVideoPlay", "6301");
        }
        synchronized (this) {
            work.playCount++;
        }
        return status("recVideoPlay", "6300");
    }

    /** Works whose comment, topic, place or author's name holds the keyword (and the place adress), by cursor. */
    private String searchImg(Request q) throws Exception {
        final String phone = StandInBackend.caller(q);
        if (phone == null) {
            return status("searchImg", "6301");
        }
        final String keyword = q.param("keyword").trim();
        final String adress = q.param("adress").trim();
        final int from = q.intParam("id", 0);
        final int count = q.intParam("count", 9);
        final boolean video = q.param("video").equals("1");
        List<Work> list = select(w -> (from <= 0 || w.id < from) && (video || !w.type.equals("31"))
                && (keyword.isEmpty() || w.comment.contains(keyword) || w.topic.contains(keyword)
                || w.address.contains(keyword) || profile(w.phone).optString("nickname").contains(keyword))
                && (adress.isEmpty() || w.address.contains(adress)));
        JSONArray imgList = new JSONArray();
        for (int i = 0; i < list.size() && i < count; i++) {
            imgList.put(workJson(list.get(i), phone, decode(q)));
        }
        return wrap("searchImg", new JSONObject().put("status", "6300").put("imgList", imgList));
    }

    /** Topics of the works holding the keyword, or all of them, the most used first. */
    private String topic(Request q) throws Exception {
        String keyword = q.param("keyword").trim();
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<Work>> entry : topics().entrySet()) {
            if (keyword.isEmpty() || entry.getKey().contains(keyword)) {
                list.put(entry.getKey());
            }
        }
        return wrap("topicList", new JSONObject().put("status", "1600").put("topicList", list));
    }

    /** The topics with the most works, each with its latest picture. */
    private String hotTopic(Request q) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, List<Work>> entry : topics().entrySet()) {
            Work latest = entry.getValue().get(0);
            list.put(new JSONObject().put("topic", entry.getKey())
                    .put("topicDesc", entry.getKey() + " · " + entry.getValue().size() + "条作品")
                    .put("topicImgName", "." + latest.key).put("topicImgUrl", url(latest, latest.key)));
            if (list.length() == 20) {
                break;
            }
        }
        return wrap("hotTopic", new JSONObject().put("status", "1600").put("topicList", list));
    }

    /** Topic to its works (newest first), the most used topic first. */
    private Map<String, List<Work>> topics() {
        Map<String, List<Work>> byTopic = new LinkedHashMap<>();
        for (Work work : select(w -> !w.topic.isEmpty())) {
            byTopic.computeIfAbsent(work.topic, t -> new ArrayList<>()).add(work);
        }
        List<Map.Entry<String, List<Work>>> entries = new ArrayList<>(byTopic.entrySet());
        entries.sort((a, b) -> b.getValue().size() - a.getValue().size());
        Map<String, List<Work>> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, List<Work>> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    private String report(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        if (phone == null) {
            return status("report", "5501");
        }
        reports.add(new JSONObject().put("phone", phone).put("id", q.param("id")).put("desc", q.param("desc"))
                .put("obtype", q.param("obtype")).put("rptype", q.param("rptype")).put("ts", StartModules.now()));
        return status("report", "5500");
    }

    /** A text with the link of a work (flag 1), an event (2) or a shop (3) to copy. */
    private String getShareLink(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        String id = q.param("img");
        int flag = q.intParam("flag", 1);
        if (phone == null || id.isEmpty()) {
            return status("shareLink", "5201");
        }
        String content;
        if (flag == 1) {
            Work work = work(id);
            if (work == null) {
                return status("shareLink", "5205");
            }
            String aesName = EncryptionUtil.encryptByAES("." + work.key, "YOUR_AES_KEY_16B");
            content = profile(work.phone).optString("nickname") + "：" + work.comment
                    + " http://share.example/memory/share?img=" + java.net.URLEncoder.encode(aesName, "UTF-8");
        } else if (flag == 2) {
            content = "http://share.example/memory/share_event?event="
                    + java.net.URLEncoder.encode(EncryptionUtil.encryptByAES(id, "YOUR_AES_KEY_16B"), "UTF-8");
        } else {
            content = "http://share.example/memory/share_shop?id=" + java.net.URLEncoder.encode(id, "UTF-8");
        }
        return wrap("shareLink", new JSONObject().put("status", "5200").put("copyContent", content));
    }

    /** flag 2 looks up the translation kept for a picture URL, flag 1 keeps one. */
    private String transImg(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        String url = q.param("imgurl");
        if (phone == null || url.isEmpty()) {
            return status("transImg", "5201");
        }
        if (q.param("flag").equals("1")) {
            String name = MyAppSecurityUtil.getStringMD5(url) + ".jpg";
            translations.put(url, new JSONObject().put("transImgName", name)
                    .put("transImgUrl", "https://transimg.cdn.bcebos.com/" + name)
                    .put("imgTxt", q.param("imgtxt")).put("transTxt", q.param("transtxt")));
            return status("transImg", "5200");
        }
        JSONObject data = translations.get(url);
        if (data == null) {
            return status("transImg", "5204");
        }
        return wrap("transImg", new JSONObject().put("status", "5200").put("data", data));
    }

    /** flag 1: a sentence of the catalogue's style (catalog); flag 3: an answer to a chat message. */
    private String aiContent(Request q) throws Exception {
        if (StandInBackend.caller(q) == null) {
            return status("aiContent", "5201");
        }
        String content = "";
        if (q.param("flag").equals("1")) {
            JSONArray catalogs = new JSONObject(SENTENCES).getJSONArray("sentences");
            for (int i = 0; i < catalogs.length(); i++) {
                if (catalogs.getJSONObject(i).getString("catalog").equals(q.param("style"))) {
                    JSONArray list = catalogs.getJSONObject(i).getJSONArray("list");
                    content = list.getJSONObject(random.nextInt(list.length())).getString("c");
                }
            }
        } else if (q.param("flag").equals("3")) {
            String text = q.param("content").trim();
            content = text.isEmpty() ? "" : "收到：" + text;
        }
        return wrap("aiContent", new JSONObject().put("status", content.isEmpty() ? "5204" : "5200")
                .put("content", content));
    }

    // ---- comments ----

    /** A comment on a work, or with flag=1 a reply (text encoded twice) under comment id, to obphone. */
    private String discuss(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("img"));
        if (phone == null || work == null) {
            return status("discuss", "2109");
        }
        boolean isReply = q.param("flag").equals("1");
        String text = q.param("discuss");
        if (isReply) {
            text = java.net.URLDecoder.decode(text, "UTF-8");
        }
        if (banned.contains(phone)) {
            return status("discuss", "2110");
        }
        for (String word : limitedWords) {
            if (text.contains(word) && passWords.stream().noneMatch(text::contains)) {
                return status("discuss", "2108");
            }
        }
        synchronized (this) {
            Discussion parent = isReply ? discussion(work, q.intParam("id", 0)) : null;
            if (isReply && parent == null) {
                return status("discuss", "2109");
            }
            List<Discussion> list = isReply ? parent.replies : work.discussions;
            Discussion last = null;
            for (Discussion d : list) {
                if (d.phone.equals(phone)) {
                    last = d;
                }
            }
            String now = StartModules.now();
            if (last != null && last.ts.equals(now)) {
                return status("discuss", "2104");
            }
            if (last != null && !text.isEmpty() && last.text.equals(text)) {
                return status("discuss", "2101");
            }
            Discussion d = new Discussion();
            d.id = ++lastDiscussId;
            d.phone = phone;
            d.text = text;
            d.ts = now;
            if (isReply) {
                d.original = parent.id;
                d.toPhone = MyAppSecurityUtil.decodePhone(q.param("obphone"));
            } else {
                d.imgUrl = q.param("imgurl");
                d.locationDesc = q.param("locationd");
                d.locationAddr = q.param("locationa");
                d.latitude = number(q.param("latitude"));
                d.longitude = number(q.param("longitude"));
                d.poiIdGaode = q.param("poiidgaode");
            }
            list.add(d);
            if (isReply) {
                notify(d.toPhone.isEmpty() ? parent.phone : d.toPhone, phone, 6, work, parent.id);
            } else {
                notify(work.phone, phone, 3, work, d.id);
            }
        }
        return wrap("discuss", new JSONObject().put("status", "2100").put("count", discussCount(work)));
    }

    /** The hot (most liked) comments on the first page, then the latest ones before the cursor from. */
    private String getDiscussInfo(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("img"));
        if (phone == null || work == null) {
            return status("getDiscuss", "2201");
        }
        int from = q.intParam("from", 0);
        int top = q.intParam("top", 0);
        Set<Integer> shown = new java.util.HashSet<>();
        for (String id : q.param("hot").replaceAll("[()\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                shown.add(Integer.parseInt(id));
            }
        }
        JSONObject reply = new JSONObject().put("status", "2200").put("now", StartModules.now());
        Discussion topDiscussion = top > 0 ? discussion(work, top) : null;
        reply.put("withTopDiscuss", topDiscussion != null && topDiscussion.original == 0 ? 1 : 0);
        if (topDiscussion != null && topDiscussion.original == 0) {
            reply.put("topDiscuss", discussionJson(work, topDiscussion, phone));
            shown.add(top);
        }
        JSONArray hot = new JSONArray();
        if (from == 0) {
            List<Discussion> liked = new ArrayList<>();
            for (Discussion d : work.discussions) {
                if (!d.likes.isEmpty() && !shown.contains(d.id)) {
                    liked.add(d);
                }
            }
            liked.sort((a, b) -> b.likes.size() - a.likes.size());
            for (int i = 0; i < liked.size() && i < 3; i++) {
                hot.put(discussionJson(work, liked.get(i), phone));
                shown.add(liked.get(i).id);
            }
        }
        reply.put("hot", hot);
        JSONArray latest = new JSONArray();
        int smallest = 0;
        List<Discussion> all = work.discussions;
        int remaining = 0;
        for (int i = all.size() - 1; i >= 0; i--) {
            Discussion d = all.get(i);
            if ((from > 0 && d.id >= from) || shown.contains(d.id)) {
                continue;
            }
            if (latest.length() < 15) {
                latest.put(discussionJson(work, d, phone));
                smallest = d.id;
            } else {
                remaining++;
            }
        }
        reply.put("latest", latest).put("smallest", remaining > 0 ? smallest : 0);
        return wrap("getDiscuss", reply);
    }

    private JSONObject discussionJson(Work work, Discussion d, String requester) throws Exception {
        JSONObject author = profile(d.phone);
        String encoded = MyAppSecurityUtil.encodePhone(d.phone);
        JSONObject jo = new JSONObject().put("id", d.id).put("phone", encoded)
                .put("nickname", author.optString("nickname")).put("iconUrl", author.optString("iconUrl"))
                .put("iconName", author.optString("iconName")).put("ts", d.ts).put("count", d.likes.size())
                .put("prov", author.optString("province")).put("city", author.optString("city"))
                .put("discuss", d.text).put("isIlike", d.likes.contains(requester) ? 1 : 0)
                .put("reply", d.replies.size()).put("isAuthorLike", d.likes.contains(work.phone) ? 1 : 0)
                .put("ifVerified", author.optInt("ifVerified", 0)).put("discussImgUrl", d.imgUrl)
                .put("locationDesc", d.locationDesc).put("locationAddr", d.locationAddr)
                .put("latitude", d.latitude).put("longitude", d.longitude).put("poiIdGaode", d.poiIdGaode);
        if (!d.replies.isEmpty()) {
            Discussion r = d.replies.get(d.replies.size() - 1);
            jo.put("replyInfo", new JSONObject().put("id", r.id).put("phone", MyAppSecurityUtil.encodePhone(r.phone))
                    .put("nickname", profile(r.phone).optString("nickname")).put("ts", r.ts).put("discuss", r.text));
        }
        return jo;
    }

    /** The replies under comment id, oldest first. */
    private String getReply(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("img"));
        Discussion parent = work == null ? null : discussion(work, q.intParam("id", 0));
        if (phone == null || parent == null) {
            return status("getReply", "3501");
        }
        JSONArray list = new JSONArray();
        for (Discussion r : parent.replies) {
            JSONObject author = profile(r.phone);
            String to = r.toPhone.isEmpty() ? parent.phone : r.toPhone;
            list.put(new JSONObject().put("id", r.id).put("phone", r.phone).put("discuss", r.text).put("ts", r.ts)
                    .put("nickname", author.optString("nickname")).put("iconUrl", author.optString("iconUrl"))
                    .put("iconName", author.optString("iconName")).put("prov", author.optString("province"))
                    .put("city", author.optString("city"))
                    .put("whoReplyTo", new JSONObject().put("phone", to)
                            .put("nickname", profile(to).optString("nickname"))));
        }
        return wrap("getReply", new JSONObject().put("status", "3500").put("now", StartModules.now())
                .put("reply", list));
    }

    /** flag=1 deletes a reply (id) under comment original: its writer's or the work's author's. */
    private synchronized String reply(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("img"));
        Discussion parent = work == null ? null : discussion(work, q.intParam("original", 0));
        Discussion r = parent == null ? null : discussion(work, q.intParam("id", 0));
        if (phone == null || r == null || !q.param("flag").equals("1")
                || (!r.phone.equals(phone) && !work.phone.equals(phone))) {
            return status("reply", "3601");
        }
        parent.replies.remove(r);
        return wrap("reply", new JSONObject().put("status", "3600")
                .put("replyCount", parent.replies.size()).put("discussCount", discussCount(work)));
    }

    /** like 1 likes a comment, 0 takes it back, 2 deletes my comment (the author of the work may too). */
    private synchronized String likeDiscuss(Request q) throws Exception {
        String phone = StandInBackend.caller(q);
        Work work = work(q.param("img"));
        if (phone == null || work == null) {
            return status("likeDiscuss", "2301");
        }
        Discussion d = discussion(work, q.intParam("id", 0));
        int like = q.intParam("like", 1);
        JSONObject reply = new JSONObject().put("status", "2300");
        if (d == null || d.original > 0) {
            reply.put("isLike", 0).put("likeCount", -1);
        } else if (like == 2) {
            if (!d.phone.equals(phone) && !work.phone.equals(phone)) {
                return status("likeDiscuss", "2302");
            }
            work.discussions.remove(d);
            reply.put("discussCount", discussCount(work));
        } else {
            if (like == 1) {
                d.likes.add(phone);
            } else {
                d.likes.remove(phone);
            }
            reply.put("isLike", d.likes.contains(phone) ? 1 : 0).put("likeCount", d.likes.size());
        }
        return wrap("likeDiscuss", reply);
    }

    // ---- shared with the other modules ----

    /** The work of an image name (with or without its leading '.', the author's phone plain or encoded), else null. */
    public Work work(String name) {
        String key = name.startsWith(".") ? name.substring(1) : name;
        int cut = key.indexOf('_');
        if (cut > 0) {
            key = MyAppSecurityUtil.decodePhone(key.substring(0, cut)) + key.substring(cut);
        }
        Work work = works.get(key);
        return work == null || work.deleted ? null : work;
    }

    /** The live works of a user, newest first, as PeopleModules' homepage reads them. */
    @Override
    public List<JSONObject> worksOf(final String phone) {
        List<JSONObject> list = new ArrayList<>();
        try {
            for (Work work : select(w -> w.phone.equals(phone))) {
                JSONObject jo = workJson(work, phone, true).put("firstAuthor", work.phone);
                String[] names = {"c1", "e1", "c2", "e2", "c3", "e3"};
                for (int i = 0; i < 6; i++) {
                    jo.put("sbtt" + names[i].toUpperCase(), work.lines[i]);
                }
                list.add(jo);
            }
        } catch (Exception e) {
            // the works hold plain strings and numbers only
        }
        return list;
    }

    @Override
    public synchronized boolean delete(String phone, String img) {
        Work work = work(img);
        if (work == null || !work.phone.equals(phone)) {
            return false;
        }
        work.deleted = true;
        return true;
    }

    /** The likes of a work, newest first: {likeId, phone, likeTs}. */
    @Override
    public List<JSONObject> likesOf(String img) {
        List<JSONObject> list = new ArrayList<>();
        Work work = work(img);
        if (work != null) {
            synchronized (work.likes) {
                for (Map.Entry<String, long[]> like : work.likes.entrySet()) {
                    try {
                        list.add(0, new JSONObject().put("likeId", like.getValue()[0]).put("phone", like.getKey())
                                .put("likeTs", String.valueOf(like.getValue()[1])));
                    } catch (Exception e) {
                        // strings and numbers only
                    }
                }
            }
        }
        return list;
    }

    /** A work as the app reads it (search_img, get_img_by_name, the feeds) for the requester; decode: plain comment. */
    public JSONObject workJson(Work work, String requester, boolean decode) throws Exception {
        JSONObject author = profile(work.phone);
        JSONObject jo = new JSONObject().put("phone", work.phone).put("imgId", work.id).put("hotImgId", work.hotImgId)
                .put("nickname", author.optString("nickname")).put("iconName", author.optString("iconName"))
                .put("iconUrl", author.optString("iconUrl")).put("sex", author.optString("sex", "0"))
                .put("province", author.optString("province")).put("city", author.optString("city"))
                .put("introduce", author.optString("introduce")).put("ifVerified", author.optInt("ifVerified", 0))
                .put("usrTag", author.optString("usrTag")).put("fansCount", backend.people.fansCount(work.phone))
                .put("haveFollowed", backend.people.isFollowing(requester, work.phone))
                .put("onlineGap", backend.people.onlineGap(work.phone))
                .put("recUploadImgDate", Integer.parseInt(work.date.substring(0, 8)))
                .put("recUploadImgTime", work.date.substring(8))
                .put("likeCount", work.likes.size()).put("discussCount", discussCount(work))
                .put("isMyType", work.likes.containsKey(requester) ? 1 : 0).put("openCount", work.openCount)
                .put("address", work.address)
                .put("comment", decode ? work.comment : java.net.URLEncoder.encode(work.comment, "UTF-8"))
                .put("imageName", "." + work.key)
                .put("imageUrl", url(work, work.key)).put("poiGaode", work.poi).put("type", Integer.parseInt(work.type))
                .put("allowDownload", work.allowDownload).put("topic0", work.topic).put("reward", 0)
                .put("imgContent", "").put("usrImgContent", "");
        String[] names = {"c1", "e1", "c2", "e2", "c3", "e3"};
        for (int i = 0; i < 6; i++) {
            jo.put(names[i], work.lines[i]);
        }
        for (int i = 0; i < 8; i++) {
            String name = work.extraNames[i];
            jo.put("extraImgName" + i, name.isEmpty() ? "" : "." + name);
            jo.put("extraImgUrl" + i, name.isEmpty() ? "" : url(work, name));
        }
        Discussion best = null;
        for (Discussion d : work.discussions) {
            if (best == null || d.likes.size() > best.likes.size()) {
                best = d;
            }
        }
        jo.put("hotDiscussContent", best == null ? "" : best.text)
                .put("hotDiscussUsrName", best == null ? "" : profile(best.phone).optString("nickname"));
        return jo;
    }

    /** Comments and replies on a work. */
    public int discussCount(Work work) {
        int count = 0;
        for (Discussion d : work.discussions) {
            count += 1 + d.replies.size();
        }
        return count;
    }

    // ---- helpers ----

    private Discussion discussion(Work work, int id) {
        for (Discussion d : work.discussions) {
            if (d.id == id) {
                return d;
            }
            for (Discussion r : d.replies) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    private JSONObject profile(String phone) {
        JSONObject user = backend.users.get(phone);
        return user == null ? new JSONObject() : user;
    }

    private JSONObject author(String phone) throws Exception {
        JSONObject user = profile(phone);
        return new JSONObject().put("phone", phone).put("nickname", user.optString("nickname"))
                .put("iconUrl", user.optString("iconUrl")).put("iconName", user.optString("iconName"))
                .put("province", user.optString("province")).put("city", user.optString("city"));
    }

    /** Where the app put the object: videos and their covers in sharevideo2, pictures in mmtdata. */
    private static String url(Work work, String name) {
        return "https://" + (work.type.equals("31") ? "sharevideo2" : "mmtdata") + ".cdn.bcebos.com/" + name;
    }

    /** Tells a user's inbox (BoardModules') of a like (type 2), a comment (3) or a reply (6) on a work. */
    private void notify(String to, String from, int type, Work work, int discussId) {
        PeopleModules.Inbox inbox = backend.people.inbox;
        if (inbox == null || to.equals(from)) {
            return;
        }
        try {
            inbox.add(to, workJson(work, to, true).put("type", type).put("phone", from)
                    .put("imgType", Integer.parseInt(work.type))
                    .put("recTs", StartModules.now()).put("discussId", discussId));
        } catch (Exception e) {
            // the works hold plain strings and numbers only
        }
    }

    /** A text field of the upload; the app sends a missing one as "null". */
    private static String text(Request q, String name) {
        String value = q.param(name);
        return value.equals("null") ? "" : value;
    }

    /** decode=1 asks for texts as they are, else URL-encoded. */
    private static boolean decode(Request q) {
        return q.param("decode").equals("1");
    }

    private static String wrap(String root, JSONObject body) throws Exception {
        return new JSONObject().put(root, body).toString();
    }

    private static String status(String root, String status) throws Exception {
        return new JSONObject().put(root, new JSONObject().put("status", status)).toString();
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The caption sentence catalogue: per catalog, sentences ("c"), their source ("r"), for sex 0 (all), 1 or 2. */
    static final String SENTENCES = "{\"sentences\":["
            + "{\"catalog\":\"唯美\",\"list\":["
            + "{\"sex\":0,\"c\":\"把今天的光，收进明天的口袋\",\"r\":\"记忆\"},"
            + "{\"sex\":0,\"c\":\"风很轻，云很慢，你刚刚好\",\"r\":\"记忆\"},"
            + "{\"sex\":2,\"c\":\"温柔是我，也是这一天\",\"r\":\"记忆\"},"
            + "{\"sex\":1,\"c\":\"走过的路，都变成了风景\",\"r\":\"记忆\"}]},"
            + "{\"catalog\":\"日常\",\"list\":["
            + "{\"sex\":0,\"c\":\"今天也是认真生活的一天\",\"r\":\"记忆\"},"
            + "{\"sex\":0,\"c\":\"一杯茶，一本书，一个下午\",\"r\":\"记忆\"},"
            + "{\"sex\":0,\"c\":\"普通的日子，也值得记下来\",\"r\":\"记忆\"}]},"
            + "{\"catalog\":\"旅行\",\"list\":["
            + "{\"sex\":0,\"c\":\"出发吧，去看看远方\",\"r\":\"记忆\"},"
            + "{\"sex\":0,\"c\":\"在路上，遇见更好的自己\",\"r\":\"记忆\"},"
            + "{\"sex\":0,\"c\":\"这座城，我来过\",\"r\":\"记忆\"}]}]}";
}
