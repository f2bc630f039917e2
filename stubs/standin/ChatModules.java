package standin;

import com.my.other.AiAssistantUtil;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in backend modules of the chat, and the stand-in chat server: a line-based socket on 127.0.0.1 (a
 * free port, told by chat_ip) speaking MySocketClient's protocol, one AES line ({"chat":{...}}, the socket's own
 * key) a message. It shakes hands (1 question 2, answer 3 checked with createHandshakeAnswer, 0 done), echoes
 * heartbeats (13), stores each one-to-one message until its receiver acknowledges it (9 asks, 8 answers a batch, 10
 * acknowledges, 16 clears recall notices), answers each send with its result, relays new messages and recalls (14,
 * 15) to the receiver when online (a receiver who is not connected gets the notification through BoardModules'
 * get_msg poll), lets the built-in AI assistant answer the messages sent to it, checks real names (25), and carries
 * the group notices of the events (18/19, 21-24, 29/30, 46, 48, 53-55, 61) through EventModules' store (a
 * sender banned in FeedModules gets 58 for group media, nothing stored). In
 * memory, starting empty. Billing (pay_to_chat_by_my_account) answers unpaid.
 */
public final class ChatModules {

    /** Send results as MySocketClient reads them. */
    public static final int SENT = 1, NOT_MUTUAL_FANS = 3, IN_BLACKLIST = 6, TARGET_CLEARED = 7;
    /** A batch of new messages holds at most this many; the client asks again while it is full. */
    static final int BATCH = 50;
    static final long RECALL_MS = 120 * 1000L;
    static final int MAX_GROUPS = 10, MAX_EMOJI = 300, MAX_VERIFY_A_DAY = 5;
    private static final String SOCKET_KEY = "SOCKET_AES_KEY_PLACEHOLDER";
    /**
     * Content types whose file name the app keeps locally with a leading dot (images, voices, videos, shared posts and
     * events, emoji): the name goes out to the receiver, and in my emoji list, in that form.
     */
    private static final Set<Integer> DOTTED_NAMES = Set.of(4, 6, 7, 8, 9, 10, 12, 13, 14);

    private final StandInBackend backend;
    private final ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> online = new ConcurrentHashMap<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Every one-to-one message by its id. */
    private final Map<Integer, JSONObject> messages = new LinkedHashMap<>();
    /** phone -> ids of the messages sent to it and not yet acknowledged */
    private final Map<String, List<Integer>> inbox = new HashMap<>();
    /** phone -> recall notices {id, chatId, phoneWhoChatToMe} not yet cleared */
    private final Map<String, List<JSONObject>> recalls = new HashMap<>();
    private final Map<String, String> videosByMd5 = new HashMap<>();
    private final Map<String, List<JSONObject>> emojis = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> solved = new HashMap<>();
    private final Map<String, List<JSONObject>> collections = new HashMap<>();
    private final Map<String, String> verifiedIds = new HashMap<>();
    private final Map<String, Integer> verifyTries = new HashMap<>();
    private final Map<String, Boolean> aiVoices = new HashMap<>();
    private int nextMsgId = 1, nextRecallId = 1, nextTableId = 1;

    ChatModules(StandInBackend backend) throws IOException {
        this.backend = backend;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "standin-chat-socket");
        acceptor.setDaemon(true);
        acceptor.start();
        try {
            backend.users.putIfAbsent(AiAssistantUtil.AI_PHONE, new JSONObject().put("nickname", AiAssistantUtil.AI_NAME)
                    .put("iconUrl", AiAssistantUtil.AI_ICON_URL).put("iconName", AiAssistantUtil.AI_ICON_NAME)
                    .put("province", "").put("city", "").put("ifVerify", 1).put("beCleared", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        backend.aes("chat_ip", q -> new JSONObject().put("chatAdress", new JSONObject().put("ip", "127.0.0.1")
                .put("port", String.valueOf(port()))).toString());
        backend.aes("clear_sys_msg", this::clearSysMsg);
        backend.aes("usr_emoji", this::usrEmoji);
        backend.aes("voice", this::voiceToText);
        backend.aes("txt_to_voice", this::txtToVoice);
        backend.aes("check_video_exists", this::checkVideoExists);
        backend.aes("question", this::question);
        backend.aes("pay_to_chat_by_my_account", q -> wrap("payToChat", StandInBackend.caller(q) == null ? "0" : "6601"));
        backend.aes("create_group", this::createGroup);
        backend.aes("chat_group", this::chatGroup);
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Closes the socket server and every connection. */
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
        for (Session s : sessions) {
            s.close();
        }
    }

    /** The one-to-one messages stored by the server, oldest first (a copy). */
    public synchronized List<JSONObject> messages() {
        return new ArrayList<>(messages.values());
    }

    public boolean isOnline(String phone) {
        return online.containsKey(phone);
    }

    private static String now() {
        return StartModules.now();
    }

    private static String wrap(String key, String status) throws JSONException {
        return new JSONObject().put(key, new JSONObject().put("status", status)).toString();
    }

    private JSONObject profile(String phone) {
        JSONObject p = backend.users.get(phone);
        return p == null ? new JSONObject() : p;
    }

    // ---- the socket ----

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Session s = new Session(serverSocket.accept());
                sessions.add(s);
                Thread t = new Thread(s::run, "standin-chat-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: its phone once the handshake is done. */
    private final class Session {
        private final Socket socket;
        private final PrintWriter writer;
        private String phone = "", deviceId = "";
        private int question = 0;
        private boolean shaken = false;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
        }

        void run() {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    try {
                        handle(this, new JSONObject(EncryptionUtil.decryptByAES(line, SOCKET_KEY)).getJSONObject("chat"));
                    } catch (Exception e) {
                    }
                }
            } catch (IOException e) {
            } finally {
                close();
            }
        }

        synchronized void send(JSONObject msg) {
            try {
                writer.println(EncryptionUtil.encryptByAES(new JSONObject().put("chat", msg).toString(), SOCKET_KEY));
            } catch (Exception e) {
            }
        }

        void close() {
            sessions.remove(this);
            online.remove(phone, this);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static JSONObject msg(int type) throws JSONException {
        return new JSONObject().put("type", type);
    }

    private void sendTo(String phone, JSONObject msg) {
        Session s = online.get(phone);
        if (s != null) {
            s.send(msg);
        }
    }

    private void handle(Session s, JSONObject m) throws Exception {
        int type = m.getInt("type");
        if (type == 1) {
            s.phone = m.getString("phone");
            s.question = random.nextInt(1000000);
            s.send(msg(2).put("random", s.question));
            return;
        }
        if (type == 3) {
            if (!MyAppSecurityUtil.createHandshakeAnswer(s.phone, s.question).equals(m.optString("answer"))) {
                s.close();
                return;
            }
            s.shaken = true;
            s.deviceId = m.optString("deviceID");
            Session old = online.put(s.phone, s);
            if (old != null && old != s && !old.deviceId.equals(s.deviceId)) {
                old.send(msg(4));
            }
            s.send(msg(0));
            return;
        }
        if (!s.shaken) {
            return;
        }
        String me = s.phone;
        switch (type) {
            case 13:
                heartBeat(s, m);
                break;
            case 9:
                s.send(batch(me));
                break;
            case 10:
                acknowledge(me, m.getInt("id"));
                break;
            case 16:
                clearRecalls(me, m.getInt("clearRecallListFromId"));
                break;
            case 11:
                s.send(msg(12).put("today", now().substring(0, 8)).put("myInfo", myInfo(me)));
                break;
            case 17:
                s.send(msg(17).put("chatUsrsInfo", usrsInfo(m.optString("chatUsrList"))));
                break;
            case 14:
                recall(s, m);
                break;
            case 25:
                s.send(msg(25).put("result", verify(me, m.optString("idNum"), m.optString("realName"))));
                break;
            case 4:
                s.close();
                break;
            case 18:
            case 21:
            case 22:
            case 23:
            case 24:
            case 46:
            case 48:
            case 29:
            case 30:
            case 53:
            case 54:
            case 55:
            case 61:
                groupNotice(s, type, m);
                break;
            default:
                send(s, type, m);
                break;
        }
    }

    private void heartBeat(Session s, JSONObject m) throws Exception {
        JSONObject reply = msg(13).put("heartBeatTsStr", m.getString("heartBeatTsStr")).put("heartBeatNow", now());
        backend.people.seen(s.phone);
        String eventId = m.optString("eventId");
        backend.events.heartbeat(s.phone, eventId);
        if (!eventId.isEmpty() && backend.events.event(eventId) != null) {
            JSONObject info = backend.events.eventChatInfo(eventId, s.phone);
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                reply.put(key, info.get(key));
            }
        }
        s.send(reply);
    }

    private JSONObject myInfo(String phone) throws JSONException {
        JSONObject p = profile(phone);
        return new JSONObject().put("nickName", p.optString("nickname")).put("iconUrl", p.optString("iconUrl"))
                .put("iconName", p.optString("iconName")).put("province", p.optString("province"))
                .put("city", p.optString("city"));
    }

    private JSONArray usrsInfo(String phones) throws JSONException {
        JSONArray list = new JSONArray();
        for (String phone : phones.split(",")) {
            if (backend.users.containsKey(phone)) {
                list.put(myInfo(phone).put("phone", phone).put("ifVerify", profile(phone).optInt("ifVerify")));
            }
        }
        return list;
    }

    /** The messages waiting for phone (up to BATCH), its recall notices and their notifications, as type 8. */
    private synchronized JSONObject batch(String phone) throws JSONException {
        List<Integer> ids = inbox.getOrDefault(phone, new ArrayList<>());
        JSONArray chatList = new JSONArray();
        JSONArray pushInfoList = new JSONArray();
        for (int i = 0; i < ids.size() && i < BATCH; i++) {
            JSONObject stored = messages.get(ids.get(i));
            JSONObject item = new JSONObject(stored.toString());
            JSONObject sender = myInfo(stored.getString("phone"));
            for (Iterator<String> keys = sender.keys(); keys.hasNext(); ) {
                String key = keys.next();
                item.put(key, sender.get(key));
            }
            item.remove("targetPhone");
            item.remove("delivered");
            item.remove("sentTs");
            item.put("genAi", item.remove("genAiMsg")).put("fileLengthKb", item.remove("fileLengthByte"));
            if (DOTTED_NAMES.contains(item.getInt("contentType")) && !item.getString("imgName").isEmpty()) {
                item.put("imgName", "." + item.getString("imgName"));
            }
            chatList.put(item);
            if (!stored.optBoolean("delivered")) {
                stored.put("delivered", true);
                pushInfoList.put(push(stored));
            }
        }
        return msg(8).put("result", 1).put("today", now().substring(0, 8)).put("myInfo", myInfo(phone))
                .put("chatList", chatList).put("recallList", new JSONArray(recalls.getOrDefault(phone, new ArrayList<>())))
                .put("pushInfoList", pushInfoList).put("msgListIsFull", ids.size() > BATCH ? 1 : 0);
    }

    /** The notification of a new message (pushInfoList type 1). */
    private JSONObject push(JSONObject stored) throws JSONException {
        JSONObject sender = myInfo(stored.getString("phone"));
        return new JSONObject().put("type", 1).put("objPhone", stored.getString("phone"))
                .put("nickname", sender.getString("nickName")).put("iconUrl", sender.getString("iconUrl"))
                .put("iconName", sender.getString("iconName")).put("title", sender.getString("nickName"))
                .put("content", preview(stored));
    }

    /** A receiver who is not connected gets the notification through the board's poll (get_msg withpush) instead. */
    private synchronized void pushOffline(String target, int id) throws JSONException {
        JSONObject stored = messages.get(id);
        stored.put("delivered", true);
        backend.board.push(target, push(stored));
    }

    private static String preview(JSONObject stored) {
        int t = stored.optInt("contentType");
        return t == 1 || t == 2 || t == 3 ? stored.optString("content") : "[新消息]";
    }

    private synchronized void acknowledge(String phone, int maxId) {
        List<Integer> ids = inbox.get(phone);
        if (ids != null) {
            ids.removeIf(id -> id <= maxId);
        }
    }

    private synchronized void clearRecalls(String phone, int fromId) {
        List<JSONObject> list = recalls.get(phone);
        if (list != null) {
            list.removeIf(r -> r.optInt("id") <= fromId);
        }
    }

    /** Whether sender may write to target; else the refusal's result code. */
    private int allowed(String sender, String target) {
        JSONObject p = backend.users.get(target);
        if (p != null && p.optInt("beCleared") == 1) {
            return TARGET_CLEARED;
        }
        if (backend.people.inBlacklist(target, sender)) {
            return IN_BLACKLIST;
        }
        if (p != null && p.optInt("allowChat", 1) == 0 && !backend.people.isMutual(sender, target)) {
            return NOT_MUTUAL_FANS;
        }
        return SENT;
    }

    /** Stores a one-to-one message and queues it for its receiver; its id. */
    private synchronized int store(String sender, String target, JSONObject fields) throws JSONException {
        int id = nextMsgId++;
        JSONObject stored = new JSONObject().put("id", id).put("phone", sender).put("targetPhone", target)
                .put("content", "").put("time", now()).put("contentType", 1).put("isRecall", 0).put("imgName", "")
                .put("imgUrl", "").put("genAiMsg", false).put("locationDesc", "").put("locationAddr", "")
                .put("latitude", 0.0).put("longitude", 0.0).put("poiIdGaode", "").put("shareUsrPhone", "")
                .put("fileLengthByte", -1L).put("quotePhone", "").put("quoteId", 0).put("imgContent", "")
                .put("sentTs", System.currentTimeMillis());
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stored.put(key, fields.get(key));
        }
        messages.put(id, stored);
        inbox.computeIfAbsent(target, k -> new ArrayList<>()).add(id);
        return id;
    }

    private void deliver(String target) throws JSONException {
        if (isOnline(target)) {
            sendTo(target, batch(target));
        }
    }

    private static String url(String bucket, String name) {
        return "https://" + bucket + ".cdn.bcebos.com/" + name;
    }

    /** A one-to-one send of any kind: the stored message, the sender's result, the receiver's batch. */
    private void send(Session s, int type, JSONObject m) throws Exception {
        String target = m.optString("targetPhone");
        String flag = m.optString("flag");
        String img = m.optString("chatImgName");
        String imgUrl = m.optString("chatImgUrl");
        JSONObject fields = new JSONObject();
        int resultType, contentType;
        switch (type) {
            case 6:
                contentType = 1;
                fields.put("content", m.optString("chatContent")).put("quotePhone", m.optString("chatQuotePhone"))
                        .put("quoteId", m.optInt("chatQuoteId")).put("genAiMsg", m.optBoolean("genAiMsg"));
                resultType = 7;
                break;
            case 20:
                contentType = 2;
                fields.put("content", m.optString("chatContent"));
                resultType = 7;
                break;
            case 26:
                contentType = 4;
                imgUrl = imgUrl.isEmpty() ? url("chatimgs2", img) : imgUrl;
                resultType = 27;
                break;
            case 28:
                contentType = 5;
                fields.put("locationDesc", m.optString("locationDesc")).put("locationAddr", m.optString("locationAddr"))
                        .put("latitude", m.optDouble("latitude", 0)).put("longitude", m.optDouble("longitude", 0))
                        .put("poiIdGaode", m.optString("poiIdGaode"));
                resultType = 7;
                break;
            case 31:
                contentType = 6;
                imgUrl = url("audiochat2", img);
                resultType = 32;
                break;
            case 33:
                contentType = 7;
                imgUrl = url("chatimgs2", img);
                resultType = 34;
                break;
            case 35:
            case 37:
                contentType = type == 35 ? 8 : 9;
                imgUrl = imgUrl.isEmpty() ? url("chatvideo2", img) : imgUrl;
                if (!m.optString("videoMd5").isEmpty()) {
                    synchronized (this) {
                        videosByMd5.put(m.optString("videoMd5"), img);
                    }
                }
                resultType = type == 35 ? 36 : 34;
                break;
            case 40:
                contentType = 10;
                resultType = 41;
                break;
            case 42:
                contentType = 11;
                fields.put("shareUsrPhone", m.optString("chatContent"));
                resultType = 43;
                break;
            case 44:
                contentType = 12;
                resultType = 45;
                break;
            case 49:
            case 50:
                contentType = type == 49 ? 14 : 13;
                imgUrl = url("chatemoji2", img);
                resultType = type == 49 ? 51 : 52;
                break;
            case 56:
                contentType = 15;
                fields.put("content", m.optString("chatContent"));
                resultType = 57;
                break;
            case 59:
                contentType = 16;
                fields.put("fileLengthByte", m.optLong("fileLengthByte", -1));
                resultType = 60;
                break;
            case 62:
                contentType = 17;
                resultType = 63;
                break;
            default:
                return;
        }
        fields.put("contentType", contentType).put("imgName", img).put("imgUrl", imgUrl);
        int result = allowed(s.phone, target);
        JSONObject reply = msg(resultType).put("flag", flag).put("result", result).put("time", now())
                .put("contentType", contentType).put("chatImgUrl", imgUrl).put("chatImgName", img);
        if (result == SENT) {
            int id = store(s.phone, target, fields);
            reply.put("sendMsgId", id);
            s.send(reply);
            if (AiAssistantUtil.AI_PHONE.equals(target)) {
                answerAsAssistant(s.phone, id, fields);
            } else if (!isOnline(target)) {
                pushOffline(target, id);
            }
            deliver(target);
        } else {
            s.send(reply);
        }
    }

    /** The built-in AI assistant answers what was sent to it, quoting it; the answer is marked AI-made. */
    private void answerAsAssistant(String phone, int id, JSONObject question) throws JSONException {
        String asked = question.optString("content");
        String answer;
        if (question.optInt("contentType") != 1) {
            answer = "小搭暂时只能看懂文字哦";
        } else if (asked.startsWith(AiAssistantUtil.AI_PAINT_MSG_HEAD)) {
            answer = "小搭还不会画「" + asked.substring(AiAssistantUtil.AI_PAINT_MSG_HEAD.length()) + "」，换个问题吧";
        } else {
            answer = "小搭收到了你的" + asked.length() + "个字：" + asked;
        }
        store(AiAssistantUtil.AI_PHONE, phone, new JSONObject().put("content", answer).put("genAiMsg", true)
                .put("quotePhone", phone).put("quoteId", id));
        deliver(phone);
    }

    private void recall(Session s, JSONObject m) throws Exception {
        int msgId = m.getInt("recallMsgId");
        String target = m.optString("targetPhone");
        int result;
        synchronized (this) {
            JSONObject stored = messages.get(msgId);
            if (stored == null || !s.phone.equals(stored.getString("phone"))) {
                result = 0;
            } else if (System.currentTimeMillis() - stored.getLong("sentTs") > RECALL_MS) {
                result = 2;
            } else {
                result = 1;
                stored.put("isRecall", 1);
                target = stored.getString("targetPhone");
                recalls.computeIfAbsent(target, k -> new ArrayList<>()).add(new JSONObject().put("id", nextRecallId++)
                        .put("chatId", msgId).put("phoneWhoChatToMe", s.phone));
            }
        }
        s.send(msg(15).put("result", result).put("phone", s.phone).put("targetPhone", target)
                .put("recallMsgId", msgId));
        if (result == 1) {
            deliver(target);
        }
    }

    /**
     * Real-name check (socket 25, the id number encoded as encodeIdNum does): 1 passed, 0 failed, 2 too many tries
     * today, 3 the id is another account's.
     */
    private synchronized int verify(String phone, String idNum, String realName) throws JSONException {
        String key = now().substring(0, 8) + phone;
        int tries = verifyTries.merge(key, 1, Integer::sum);
        if (tries > MAX_VERIFY_A_DAY) {
            return 2;
        }
        idNum = MyAppSecurityUtil.decodePhone(idNum).trim().toUpperCase();
        String owner = verifiedIds.get(idNum);
        if (owner != null && !owner.equals(phone)) {
            return 3;
        }
        if (!realName.trim().matches("[\\u4e00-\\u9fa5·]{2,20}") || !validIdNum(idNum)) {
            return 0;
        }
        verifiedIds.put(idNum, phone);
        JSONObject p = backend.users.computeIfAbsent(phone, k -> new JSONObject());
        p.put("ifVerify", 1).put("realSex", (idNum.charAt(16) - '0') % 2 == 1 ? "1" : "2");
        return 1;
    }

    /** An 18-character resident id whose last character is its ISO 7064 MOD 11-2 check. */
    static boolean validIdNum(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    /** Group chat notices and media, kept in EventModules' store. */
    private void groupNotice(Session s, int type, JSONObject m) throws Exception {
        String invitationId = m.optString("invitationId");
        List<String> targets = new ArrayList<>();
        for (String t : m.optString("targetPhone").split("[,_]")) {
            if (!t.isEmpty() && !t.equals(s.phone)) {
                targets.add(t);
            }
        }
        String img = m.optString("chatImgName");
        JSONObject fields = new JSONObject().put("uniqFlag", m.optString("chatContentUniqueFlag"));
        switch (type) {
            case 18:
                for (String t : targets) {
                    sendTo(t, msg(19).put("invitationId", invitationId)
                            .put("getActivityMsgFlag", m.optInt("getActivityMsgFlag")));
                }
                return;
            case 21:
                for (String t : targets) {
                    sendTo(t, msg(21));
                }
                return;
            case 22:
            case 23:
            case 24:
            case 48:
                String title = type == 22 ? "申请通过了" : type == 23 ? "申请未通过" : type == 24 ? "你被移出了活动" : "你被移出了群聊";
                for (String t : targets) {
                    sendTo(t, msg(type).put("pushTitle", title).put("pushContent", profile(s.phone).optString("nickname")));
                }
                return;
            case 46:
                if (backend.events.event(m.optString("eventId")) != null) {
                    JSONObject info = backend.events.eventChatInfo(m.optString("eventId"), s.phone);
                    JSONObject reply = msg(46);
                    for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        reply.put(key, info.get(key));
                    }
                    s.send(reply);
                }
                return;
            case 29:
                fields.put("contentType", 4).put("imgName", img).put("imgUrl", url("event2", img));
                break;
            case 30:
                fields.put("contentType", 5).put("locationDesc", m.optString("locationDesc"))
                        .put("locationAddr", m.optString("locationAddr")).put("latitude", m.optDouble("latitude", 0))
                        .put("longitude", m.optDouble("longitude", 0)).put("poiIdGaode", m.optString("poiIdGaode"));
                break;
            case 53:
            case 54:
                fields.put("contentType", type == 53 ? 14 : 13).put("imgName", img).put("imgUrl", url("chatemoji2", img));
                break;
            case 55:
                fields.put("contentType", 8).put("imgName", img).put("imgUrl", url("event2", img));
                break;
            case 61:
                fields.put("contentType", 16).put("imgName", img).put("imgUrl", m.optString("chatImgUrl"))
                        .put("fileLengthKb", m.optLong("fileLengthByte"));
                break;
            default:
                return;
        }
        if (backend.feed.banned.contains(s.phone)) {
            s.send(msg(58).put("invitationId", invitationId).putOpt("eventLocalId", m.opt("eventLocalId")));
            return;
        }
        int msgId = backend.events.addMessage(invitationId, s.phone, fields);
        if (msgId < 0) {
            s.send(msg(47));
            return;
        }
        s.send(msg(19).put("invitationId", invitationId).put("eventMsgId", msgId)
                .putOpt("eventLocalId", m.opt("eventLocalId")).put("getActivityMsgFlag", 1));
        for (String t : backend.events.memberPhones(invitationId)) {
            if (!t.equals(s.phone)) {
                sendTo(t, msg(19).put("invitationId", invitationId).put("getActivityMsgFlag", 1));
            }
        }
    }

    // ---- the HTTP modules ----

    /** The notifications of a batch are sent once (a message's "delivered" mark): nothing is left to clear. */
    private String clearSysMsg(Request q) throws Exception {
        return wrap("clearSysMsg", StandInBackend.caller(q) == null ? "0" : "1");
    }

    private JSONObject emoji(String name, int type, String note) throws JSONException {
        return new JSONObject().put("name", name).put("url", url("chatemoji2", name)).put("type", type).put("note", note);
    }

    /** My emoji collection: 1 list, 2 add, 3 find by md5, 4 move to the front, 5 delete, 6 set its note. */
    private synchronized String usrEmoji(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        if (me == null) {
            return wrap("usrEmoji", "0");
        }
        List<JSONObject> list = emojis.computeIfAbsent(me, k -> new ArrayList<>());
        String name = q.param("name");
        JSONObject found = null;
        for (JSONObject e : list) {
            if (e.getString("name").equals(name) || (!q.param("md5").isEmpty() && q.param("md5").equals(e.optString("md5")))) {
                found = e;
            }
        }
        JSONObject r = new JSONObject().put("status", "1400");
        switch (q.intParam("type", 1)) {
            case 2:
                if (found == null) {
                    if (list.size() >= MAX_EMOJI) {
                        return wrap("usrEmoji", "1405");
                    }
                    list.add(0, emoji(name, q.intParam("emojitype", 1), "").put("md5", q.param("md5")));
                }
                break;
            case 3:
                r.put("exists", found != null);
                if (found == null) {
                    if (list.size() >= MAX_EMOJI) {
                        return wrap("usrEmoji", "1405");
                    }
                    uploadKeys(r).put("now", now());
                    return new JSONObject().put("usrEmoji", r).toString();
                }
                break;
            case 4:
                if (found != null) {
                    list.remove(found);
                    list.add(0, found);
                }
                break;
            case 5:
                if (found != null) {
                    list.remove(found);
                }
                break;
            case 6:
                if (found != null) {
                    found.put("note", q.param("note"));
                }
                break;
            default:
                break;
        }
        JSONArray emojiList = new JSONArray();
        for (JSONObject e : list) {
            JSONObject copy = new JSONObject(e.toString());
            copy.remove("md5");
            copy.put("name", "." + e.getString("name"));
            emojiList.put(copy);
        }
        return new JSONObject().put("usrEmoji", r.put("emojiList", emojiList)).toString();
    }

    /**
     * Voice to text without speech recognition: it reads no words. It answers how long the stored recording (a chat
     * or group voice note, or a recording to convert) lasts, counting the 20 ms frames of AMR-WB after its header by
     * each frame's type; "" when there is no such recording.
     */
    private String voiceToText(Request q) {
        String bucket = Map.of("chat", "audiochat2", "event", "audioevent2", "record", "audiotemp2").get(q.param("flag"));
        byte[] voice = backend.getObject("/bos/" + bucket + "/" + q.param("voice"));
        if (voice == null) {
            return "";
        }
        int[] frameBytes = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};
        int frames = 0;
        for (int i = "#!AMR-WB\n".length(); i < voice.length; i += 1 + frameBytes[(voice[i] >> 3) & 15]) {
            frames++;
        }
        return String.format(Locale.ROOT, "（语音 %.1f 秒，未识别文字）", frames * 0.02);
    }

    /** The spoken AI answer of a chat message is stored (aiaudio2/<phone>_<msgId>.mp3). */
    private synchronized String txtToVoice(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        if (me == null) {
            return wrap("txtToVoice", "0");
        }
        aiVoices.put(me + "_" + q.param("id"), true);
        return wrap("txtToVoice", "1");
    }

    /** The object store's upload keys (those of baiduyunkey) and the server's time. */
    private static JSONObject uploadKeys(JSONObject r) throws JSONException {
        return r.put("ACCESS_KEY_ID", StartModules.BOS_ACCESS_KEY_ID)
                .put("SECRET_ACCESS_KEY", StartModules.BOS_SECRET_ACCESS_KEY).put("time", now());
    }

    /** Whether a chat video of this md5 was sent and stored: then its cover's name and URL; the md5 comes back. */
    private String checkVideoExists(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        if (me == null) {
            return wrap("checkVideoExists", "0");
        }
        String cover;
        synchronized (this) {
            cover = videosByMd5.get(q.param("md5"));
        }
        boolean exists = cover != null && backend.getObject("/bos/chatvideo2/" + cover) != null
                && backend.getObject("/bos/chatvideo2/" + cover.substring(0, cover.length() - 4) + ".mp4") != null;
        return new JSONObject().put("checkVideoExists", uploadKeys(new JSONObject().put("status", "3300")).put("exists", exists)
                .put("imgName", exists ? cover : "").put("imgUrl", exists ? url("chatvideo2", cover) : "").put("md5", q.param("md5")))
                .toString();
    }

    /**
     * Solved questions and collections: 1 save solved ones (answer = the search result), 2 one question, 3 collect,
     * 4 uncollect, 5 collected?, 6 subjects of obphone's collection, 7 the questions of a subject, by tableId down.
     */
    private synchronized String question(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        if (me == null) {
            return wrap("question", "0");
        }
        List<JSONObject> mine = collections.computeIfAbsent(me, k -> new ArrayList<>());
        String id = q.param("id");
        switch (q.intParam("flag", 0)) {
            case 1:
                JSONArray found = new JSONObject(q.param("answer")).getJSONObject("data").getJSONArray("questions");
                for (int i = 0; i < found.length(); i++) {
                    JSONObject one = found.getJSONObject(i);
                    solved.computeIfAbsent(me, k -> new HashMap<>()).put(one.optString("id"), one.put("img", q.param("img")));
                }
                return wrap("question", "5200");
            case 2:
                JSONArray one = new JSONArray();
                for (Map<String, JSONObject> map : solved.values()) {
                    if (map.containsKey(id)) {
                        one.put(map.get(id));
                        break;
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("questions", one)).toString();
            case 3:
                JSONObject question = new JSONObject(q.param("question"));
                mine.removeIf(c -> c.optString("id").equals(question.optString("id")));
                mine.add(question.put("tableId", (long) nextTableId++)
                        .put("subject", question.optString("subject", "").isEmpty() ? "其他" : question.getString("subject")));
                return wrap("question", "5200");
            case 4:
                mine.removeIf(c -> c.optString("id").equals(id));
                return wrap("question", "5200");
            case 5:
                boolean exists = false;
                for (JSONObject c : mine) {
                    exists |= c.optString("id").equals(id);
                }
                return new JSONObject().put("question", new JSONObject().put("status", "5200").put("exists", exists)).toString();
            case 6:
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (JSONObject c : collections.getOrDefault(q.param("obphone"), new ArrayList<>())) {
                    counts.merge(c.getString("subject"), 1, Integer::sum);
                }
                JSONArray subjects = new JSONArray();
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    subjects.put(new JSONObject().put("subject", e.getKey()).put("count", e.getValue()));
                }
                return new JSONObject().put("question", new JSONObject().put("status", "5200").put("subjects", subjects)).toString();
            case 7:
                int page = 5;
                long before = q.param("id").isEmpty() || "0".equals(id) ? Long.MAX_VALUE : Long.parseLong(id);
                JSONArray questions = new JSONArray();
                List<JSONObject> all = collections.getOrDefault(q.param("obphone"), new ArrayList<>());
                for (int i = all.size() - 1; i >= 0 && questions.length() < page; i--) {
                    JSONObject c = all.get(i);
                    if (c.getString("subject").equals(q.param("subject")) && c.getLong("tableId") < before) {
                        questions.put(c);
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("questions", questions))
                        .put("subject", q.param("subject")).put("countEveryTime", page).toString();
            default:
                return wrap("question", "5201");
        }
    }

    /** flag 1: may I create a group (4300, 4307 too many); flag 2: create it (name, desc, agree). */
    private String createGroup(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        if (me == null) {
            return wrap("createGroup", "0");
        }
        if (backend.events.groupsOwnedBy(me) >= MAX_GROUPS) {
            return wrap("createGroup", "4307");
        }
        if (q.intParam("flag", 1) == 2) {
            backend.events.createEvent(me, new JSONObject().put("eventFlag", 3)
                    .put("groupName", q.param("name"))
                    .put("groupDesc", q.param("desc"))
                    .put("desc", q.param("name"))
                    .put("needAgreement", q.intParam("agree", 0) == 1));
        }
        return wrap("createGroup", "4300");
    }

    /** flag 3: a group's info; flag 2: my name in the group. */
    private String chatGroup(Request q) throws Exception {
        String me = StandInBackend.caller(q);
        JSONObject event = backend.events.event(q.param("id"));
        if (me == null || event == null) {
            return wrap("chatGroup", "5201");
        }
        JSONObject r = new JSONObject().put("status", "5200");
        if (q.intParam("flag", 3) == 2) {
            backend.events.setNameInGroup(q.param("id"), me, q.param("name"));
        } else {
            r.put("groupInfo", new JSONObject().put("groupId", event.getString("id"))
                    .put("groupName", event.optString("groupName")).put("groupDesc", event.optString("groupDesc"))
                    .put("memberCount", backend.events.memberPhones(event.getString("id")).size())
                    .put("latestMsgTs", backend.events.latestMsgTs(event.getString("id"))));
        }
        return new JSONObject().put("chatGroup", r).toString();
    }
}
