package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in backend modules of the board: the city message board (city_msg), the inbox of system messages
 * and the waiting pushes (get_msg), the check of web links (check_web_url), and the document preview page that
 * FilePreviewDialog opens on the app's file preview server (/onlinePreview). The inbox is filled by the other
 * modules through {@link #record}, which is PeopleModules' inbox hook; pushes come through {@link #push}.
 */
public final class BoardModules {

    /** Posts a phone may make on the city message board in a day. */
    public static final int MAX_CITY_MSGS_A_DAY = 20;
    /** Messages an inbox keeps; older ones go. */
    public static final int MAX_INBOX = 200;
    /** Where the app put a voice note of the city message board (bucket audiocitymsg2). */
    static final String VOICE_URL = "https://audiocitymsg2.cdn.bcebos.com/";

    /** One post of the city message board. */
    public static final class CityMsg {
        public int id;
        public String phone;
        public String province;
        public String city;
        public String content;
        public String voiceUrl;
        public String locationDesc;
        public String locationAddr;
        public String poiIdGaode;
        public double latitude;
        public double longitude;
        public String ts;
    }

    private final StandInBackend backend;
    /** The posts of the board, oldest first. */
    public final List<CityMsg> cityMsgs = new CopyOnWriteArrayList<>();
    /** Phones that may not post on the board, and words that a post may not hold. */
    public final Set<String> muted = ConcurrentHashMap.newKeySet();
    public final List<String> limitedWords = new CopyOnWriteArrayList<>();
    /** The inbox of each phone, oldest first, and how many of its messages were listed (read). */
    private final Map<String, List<JSONObject>> inboxes = new ConcurrentHashMap<>();
    private final Map<String, Integer> readCounts = new ConcurrentHashMap<>();
    /** Pushes waiting for each phone: {type, title, content, objPhone, nickname, iconUrl, iconName}. */
    private final Map<String, List<JSONObject>> pushes = new ConcurrentHashMap<>();
    /** Domains that may not be opened; a domain that users reported as a web link is opened after a warning. */
    public final Set<String> blockedDomains = ConcurrentHashMap.newKeySet();
    /** Domains that the app found reachable. */
    public final Set<String> reachableDomains = ConcurrentHashMap.newKeySet();
    private int lastCityMsgId = 0;

    BoardModules(StandInBackend backend) {
        this.backend = backend;
        backend.aes("city_msg", this::cityMsg);
        backend.aes("get_msg", this::getMsg);
        backend.aes("check_web_url", this::checkWebUrl);
        backend.plain("/onlinePreview", this::preview);
        backend.people.inbox = this::record;
    }

    // ---- the inbox ----

    /**
     * Puts a system message in a phone's inbox: {type (1 new fan, 2 like, 3 comment, 4 reward, 6 reply, 7 mention),
     * phone (who did it), recTs}, and for a work the keys of FeedModules.workJson (imageName, imageUrl, ...) with
     * imgType and discussId. A message to oneself, or one that is already there, is dropped.
     */
    public synchronized void record(String toPhone, JSONObject msg) {
        if (toPhone == null || toPhone.isEmpty() || toPhone.equals(msg.optString("phone"))) {
            return;
        }
        List<JSONObject> inbox = inboxes.computeIfAbsent(toPhone, k -> new CopyOnWriteArrayList<>());
        for (JSONObject old : inbox) {
            if (old.optInt("type") == msg.optInt("type") && old.optString("phone").equals(msg.optString("phone"))
                    && old.optString("imageName").equals(msg.optString("imageName"))
                    && old.optInt("discussId") == msg.optInt("discussId")
                    && old.optString("recTs").equals(msg.optString("recTs"))) {
                return;
            }
        }
        inbox.add(msg);
        if (inbox.size() > MAX_INBOX) {
            inbox.remove(0);
            readCounts.computeIfPresent(toPhone, (k, read) -> Math.max(0, read - 1));
        }
    }

    /** Keeps a push for a phone until its next poll (get_msg flag 2 with withpush=1). */
    public synchronized void push(String toPhone, JSONObject pushInfo) {
        pushes.computeIfAbsent(toPhone, k -> new CopyOnWriteArrayList<>()).add(pushInfo);
    }

    /** Unread system messages of a phone. */
    public int unread(String phone) {
        List<JSONObject> inbox = inboxes.get(phone);
        return inbox == null ? 0 : Math.max(0, inbox.size() - readCounts.getOrDefault(phone, 0));
    }

    /**
     * {"getSystemMsg":{status "6200"}}: flag 1 lists the inbox newest first (and marks it read), flag 2 gives the
     * unread count and, with withpush=1, hands over the waiting pushes, flag 3 empties the inbox. "6201" refused.
     */
    private String getMsg(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        JSONObject r = new JSONObject();
        if (me == null) {
            return new JSONObject().put("getSystemMsg", r.put("status", "6201")).toString();
        }
        r.put("status", "6200").put("now", StartModules.now());
        switch (q.intParam("flag", 1)) {
            case 1:
                r.put("msgList", listInbox(me, q.intParam("decode", 0) == 1));
                break;
            case 2:
                JSONArray pushInfoList = new JSONArray();
                List<JSONObject> waiting = pushes.get(me);
                if (q.intParam("withpush", 0) == 1 && waiting != null) {
                    synchronized (this) {
                        for (JSONObject pushInfo : waiting) {
                            pushInfoList.put(pushInfo);
                        }
                        waiting.clear();
                    }
                }
                r.put("msg", unread(me)).put("pushInfoList", pushInfoList);
                break;
            case 3:
                synchronized (this) {
                    inboxes.remove(me);
                    readCounts.remove(me);
                }
                break;
            default:
                r.put("status", "6202");
                break;
        }
        return new JSONObject().put("getSystemMsg", r).toString();
    }

    /** The inbox as MyMsgDialog reads it; a work that is gone meanwhile takes its messages with it. */
    private synchronized JSONArray listInbox(String me, boolean decode) throws Exception {
        List<JSONObject> inbox = inboxes.getOrDefault(me, new ArrayList<JSONObject>());
        readCounts.put(me, inbox.size());
        JSONArray list = new JSONArray();
        for (int i = inbox.size() - 1; i >= 0; i--) {
            JSONObject msg = new JSONObject(inbox.get(i).toString());
            String imageName = msg.optString("imageName");
            if (!imageName.isEmpty()) {
                FeedModules.Work work = backend.feed.works.get(imageName.startsWith(".") ? imageName.substring(1) : imageName);
                if (work == null || work.deleted) {
                    continue;
                }
                JSONObject now = backend.feed.workJson(work, me, decode);
                msg.put("likeCount", now.getInt("likeCount")).put("discussCount", now.getInt("discussCount"))
                        .put("comment", now.getString("comment"));
            }
            JSONObject entry = new JSONObject().put("type", msg.optInt("type")).put("phone", msg.optString("phone"))
                    .put("recTs", msg.optString("recTs")).put("imgType", msg.optInt("imgType"))
                    .put("imageName", imageName).put("imgUrl", msg.optString("imgUrl", msg.optString("imageUrl")))
                    .put("allowDownload", msg.optBoolean("allowDownload")).put("topic0", msg.optString("topic0"))
                    .put("comment", msg.optString("comment")).put("address", msg.optString("address"))
                    .put("recUploadImgDate", msg.optInt("recUploadImgDate"))
                    .put("recUploadImgTime", msg.optString("recUploadImgTime"))
                    .put("discussId", msg.optInt("discussId")).put("likeCount", msg.optInt("likeCount"))
                    .put("discussCount", msg.optInt("discussCount"));
            for (int k = 0; k < 8; k++) {
                entry.put("extraImgName" + k, msg.optString("extraImgName" + k))
                        .put("extraImgUrl" + k, msg.optString("extraImgUrl" + k));
            }
            list.put(entry);
        }
        return list;
    }

    // ---- the city message board ----

    /**
     * {"cityMsg":{status, editHint, now, cityMsgList}}: type 1 posts (7300 kept, 7304 empty, 7305 muted, 7306 too
     * many today, 7307 limited words), 4 deletes a post of the caller's (7302 none such), 2 lists. A kept post or a
     * deletion answers the list as type 2 does; "7301" refused.
     */
    private String cityMsg(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        if (me == null) {
            return status("7301");
        }
        int type = q.intParam("type", 2);
        if (type == 1) {
            String status = post(me, q);
            if (!status.equals("7300") || q.intParam("withmsg", 0) != 1) {
                return status(status);
            }
        } else if (type == 4) {
            CityMsg gone = null;
            for (CityMsg msg : cityMsgs) {
                if (String.valueOf(msg.id).equals(q.param("id")) && msg.phone.equals(me)) {
                    gone = msg;
                }
            }
            if (gone == null) {
                return status("7302");
            }
            cityMsgs.remove(gone);
        }
        return list(me, q);
    }

    private synchronized String post(String me, Request q) {
        String content = q.param("content").trim();
        String voice = q.param("voice").trim();
        if (content.isEmpty() && voice.isEmpty()) {
            return "7304";
        }
        if (muted.contains(me)) {
            return "7305";
        }
        String now = StartModules.now();
        int today = 0;
        for (CityMsg msg : cityMsgs) {
            if (msg.phone.equals(me) && msg.ts.startsWith(now.substring(0, 8))) {
                today++;
            }
        }
        if (today >= MAX_CITY_MSGS_A_DAY) {
            return "7306";
        }
        for (String word : limitedWords) {
            if (content.contains(word)) {
                return "7307";
            }
        }
        CityMsg msg = new CityMsg();
        msg.id = ++lastCityMsgId;
        msg.phone = me;
        msg.province = q.param("province");
        msg.city = q.param("city");
        msg.content = content;
        msg.voiceUrl = voice.isEmpty() ? "" : VOICE_URL + voice;
        msg.locationDesc = q.param("locationd");
        msg.locationAddr = q.param("locationa");
        msg.poiIdGaode = q.param("poiidgaode");
        msg.latitude = number(q.param("latitude"));
        msg.longitude = number(q.param("longitude"));
        msg.ts = now;
        cityMsgs.add(msg);
        return "7300";
    }

    /**
     * The posts newest first, from the post fromid on (0: the newest), count at most: range 0 all, 1 the city,
     * 2 the province, 3 the caller's own; sex 0 all, 1 or 2 the posters of that sex.
     */
    private String list(String me, Request q) throws Exception {
        int range = q.intParam("range", 0);
        String sex = q.param("sex");
        int fromId = q.intParam("fromid", 0);
        int count = q.intParam("count", 30);
        boolean decode = q.intParam("decode", 0) == 1;
        JSONArray list = new JSONArray();
        for (int i = cityMsgs.size() - 1; i >= 0 && list.length() < count; i--) {
            CityMsg msg = cityMsgs.get(i);
            JSONObject poster = backend.users.getOrDefault(msg.phone, new JSONObject());
            if (range == 1 && !msg.city.equals(q.param("city")) || range == 2 && !msg.province.equals(q.param("province"))
                    || range == 3 && !msg.phone.equals(me)
                    || !sex.isEmpty() && !sex.equals("0") && !sex.equals(poster.optString("sex"))
                    || fromId > 0 && msg.id > fromId) {
                continue;
            }
            list.put(new JSONObject().put("id", msg.id).put("msgId", String.valueOf(msg.id)).put("phone", msg.phone)
                    .put("nickname", poster.optString("nickname")).put("sex", poster.optString("sex", "0"))
                    .put("iconUrl", poster.optString("iconUrl")).put("iconName", poster.optString("iconName"))
                    .put("ifVerified", poster.optInt("ifVerify")).put("province", poster.optString("province"))
                    .put("city", poster.optString("city")).put("msgCity", msg.city)
                    .put("msgContent", decode ? msg.content : URLEncoder.encode(msg.content, "UTF-8"))
                    .put("ts", msg.ts).put("attention", "").put("voiceUrl", msg.voiceUrl)
                    .put("locationDesc", msg.locationDesc).put("locationAddr", msg.locationAddr)
                    .put("latitude", msg.latitude).put("longitude", msg.longitude).put("poiIdGaode", msg.poiIdGaode));
        }
        String city = q.param("city");
        return new JSONObject().put("cityMsg", new JSONObject().put("status", "7300").put("now", StartModules.now())
                .put("editHint", "说说" + (city.isEmpty() ? "身边" : city) + "的新鲜事吧").put("cityMsgList", list)).toString();
    }

    private static String status(String status) throws Exception {
        return new JSONObject().put("cityMsg", new JSONObject().put("status", status)).toString();
    }

    // ---- web links and the file preview ----

    /**
     * {"checkWebAvailable":{status "3300", available, desc}} for web (a URL, or a domain with flag 2): available 1
     * opens it, 0 warns first (a link users reported), 2 refuses (a blocked domain). Flag 2 notes the domain as
     * reachable.
     */
    private String checkWebUrl(Request q) throws Exception {
        String domain = domainOf(q.param("web"));
        JSONObject r = new JSONObject().put("status", "3300").put("available", 1).put("desc", "");
        if (q.intParam("flag", 1) == 2) {
            if (!domain.isEmpty()) {
                reachableDomains.add(domain);
            }
        } else if (within(domain, blockedDomains)) {
            r.put("available", 2).put("desc", "该网页已被禁止访问");
        } else if (reported(domain)) {
            r.put("available", 0).put("desc", "该网页已被用户举报，可能存在风险，请谨慎访问");
        }
        return new JSONObject().put("checkWebAvailable", r).toString();
    }

    /** A link of this domain was reported as a web page (ReportDialog's object type 3). */
    private boolean reported(String domain) {
        Set<String> reportedDomains = new HashSet<>();
        for (JSONObject report : backend.feed.reports) {
            if (report.optString("obtype").equals("3")) {
                reportedDomains.add(domainOf(report.optString("id")));
            }
        }
        return within(domain, reportedDomains);
    }

    private static boolean within(String domain, Set<String> domains) {
        for (String d : domains) {
            if (!d.isEmpty() && (domain.equals(d) || domain.endsWith("." + d))) {
                return true;
            }
        }
        return false;
    }

    static String domainOf(String web) {
        try {
            String host = URI.create(web.trim().contains("://") ? web.trim() : "http://" + web.trim()).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * The preview page of a file: url is the file's URL in Base64 (with line breaks). A file in the stand-in's
     * object store shows as text, as a picture or as a PDF; other kinds show their name, size and a download link.
     */
    private String preview(Request q) {
        String url;
        try {
            url = new String(Base64.getMimeDecoder().decode(q.param("url")), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            url = "";
        }
        String path = storePath(url);
        byte[] bytes = path.isEmpty() ? null : backend.getObject(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        StringBuilder body = new StringBuilder("<h3>").append(escape(name)).append("</h3>");
        if (bytes == null) {
            body.append("<p>文件不存在或已失效</p>");
        } else if (ext.matches("txt|csv|log|md|json|xml")) {
            body.append("<pre>").append(escape(new String(bytes, StandardCharsets.UTF_8))).append("</pre>");
        } else if (ext.matches("png|jpe?g|gif|webp|bmp")) {
            body.append("<img style=\"max-width:100%\" src=\"").append(escape(path)).append("\">");
        } else if (ext.equals("pdf")) {
            body.append("<embed style=\"width:100%;height:90vh\" type=\"application/pdf\" src=\"")
                    .append(escape(path)).append("\">");
        } else {
            body.append("<p>").append(bytes.length / 1024 + 1).append(" KB</p><p><a href=\"").append(escape(path))
                    .append("\">下载</a></p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(name) + "</title></head><body>"
                + body + "</body></html>";
    }

    /** Where the stand-in keeps the object of a URL: /bos/&lt;bucket&gt;/&lt;key&gt; for object storage, else its path. */
    private static String storePath(String url) {
        try {
            URI uri = URI.create(url.replace(" ", "%20"));
            String host = uri.getHost();
            if (host == null || uri.getPath() == null) {
                return "";
            }
            return host.endsWith("bcebos.com") ? "/bos/" + host.substring(0, host.indexOf('.')) + uri.getPath()
                    : uri.getPath();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
