package standin;

import com.my.other.MyAppSecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend modules of the app's start: server time, the login by SMS code (the code stays here, in
 * place of an SMS, where a test reads it), the protocol texts, a user's profile, the location of a user, and the
 * keys of the stand-in's own object storage and of the outside OCR/TTS stand-ins.
 */
public final class StartModules {

    /** Codes a phone may ask for in a day. */
    public static final int MAX_CODES_A_DAY = 5;
    /** A code is good for five minutes. */
    public static final long CODE_LIFE_MS = 5 * 60 * 1000L;
    public static final int PROTOCOL_VERSION = 1;
    /** Keys handed out by baiduyunkey: the stand-in's object store takes any, the Youdao stand-ins check theirs. */
    public static final String BOS_ACCESS_KEY_ID = "standin-bos-access-key";
    public static final String BOS_SECRET_ACCESS_KEY = "standin-bos-secret-key";
    public static final String YOUDAO_APP_KEY = "standin-youdao-app-key";
    public static final String YOUDAO_SECRET_KEY = "standin-youdao-secret-key";

    private final StandInBackend backend;
    private final SecureRandom random = new SecureRandom();
    /** The last code sent to each real phone, and when. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> codeTimes = new ConcurrentHashMap<>();
    /** Codes sent to each real phone today: "yyyyMMdd phone" -> count. */
    private final Map<String, Integer> codesToday = new ConcurrentHashMap<>();
    /** Real phones that may not log in. */
    public final Set<String> forbiddenPhones = ConcurrentHashMap.newKeySet();
    /** The account (virtual phone) of each real phone. */
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private long nextAccount = 20000000001L;

    StartModules(StandInBackend backend) {
        this.backend = backend;
        backend.aes("get_time", q -> now());
        backend.aes("login_request_auth", this::requestAuth);
        backend.aes("login_verify_authcode", this::verifyAuthCode);
        backend.aes("protocol_v", q -> String.valueOf(PROTOCOL_VERSION));
        backend.aes("protocol_abstract", q -> protocolAbstract());
        backend.aes("protocol", q -> protocol(q.intParam("type", 1)));
        backend.aes("get_usr_info", this::usrInfo);
        backend.aes("update_location", this::updateLocation);
        backend.aes("baiduyunkey", q -> new JSONObject().put("baiduyun", new JSONObject()
                .put("ACCESS_KEY_ID", BOS_ACCESS_KEY_ID).put("SECRET_ACCESS_KEY", BOS_SECRET_ACCESS_KEY)
                .put("time", now()).put("YOUDAO_APP_KEY", YOUDAO_APP_KEY)
                .put("YOUDAO_SECRET_KEY", YOUDAO_SECRET_KEY)).toString());
    }

    /** The server's clock as the app reads it: yyyyMMddHHmmss. */
    public static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** The code last sent to a real phone (the stand-in's SMS), null when none. */
    public String lastCode(String realPhone) {
        return codes.get(realPhone);
    }

    /** The account of a real phone, null before its first login. */
    public String accountOf(String realPhone) {
        return accounts.get(realPhone);
    }

    /** "1000" sent, "1003" too many today, "1004" forbidden, "1001" no phone. */
    private String requestAuth(Request q) {
        String phone = q.param("phone").trim();
        if (phone.isEmpty()) {
            return "1001";
        }
        if (forbiddenPhones.contains(phone)) {
            return "1004";
        }
        String day = now().substring(0, 8) + " " + phone;
        int count = codesToday.merge(day, 1, Integer::sum);
        if (count > MAX_CODES_A_DAY) {
            return "1003";
        }
        codes.put(phone, String.format(Locale.US, "%06d", random.nextInt(1000000)));
        codeTimes.put(phone, System.currentTimeMillis());
        return "1000";
    }

    /**
     * {"login":{status "2000" new account / "2008" existing / "2001" wrong or old code, virtualPhone, teenager,
     * teenagerPasswd}}. A login by the SIM's number alone (auto=1) can't be checked here and is refused.
     */
    private String verifyAuthCode(Request q) throws Exception {
        String phone = q.param("phone").trim();
        String code = codes.get(phone);
        Long sent = codeTimes.get(phone);
        JSONObject login = new JSONObject().put("status", "2001").put("virtualPhone", "");
        if (q.intParam("auto", 0) == 0 && code != null && code.equals(q.param("authcode").trim())
                && System.currentTimeMillis() - sent < CODE_LIFE_MS && !forbiddenPhones.contains(phone)) {
            codes.remove(phone);
            String account = accounts.get(phone);
            boolean created = account == null;
            if (created) {
                account = newAccount(phone);
            }
            JSONObject profile = backend.users.get(account);
            login.put("status", created ? "2000" : "2008").put("virtualPhone", account)
                    .put("teenager", profile.optBoolean("teenagerMode"))
                    .put("teenagerPasswd", profile.optString("teenagerPasswd"));
        }
        return new JSONObject().put("login", login).toString();
    }

    private synchronized String newAccount(String realPhone) throws Exception {
        String account = String.valueOf(nextAccount++);
        JSONObject profile = new JSONObject()
                .put("nickname", "用户" + realPhone.substring(Math.max(0, realPhone.length() - 4)))
                .put("realPhone", realPhone).put("sex", "0")
                .put("iconName", PeopleModules.DEFAULT_ICON_NAME).put("iconUrl", PeopleModules.DEFAULT_ICON_URL)
                .put("province", "").put("city", "").put("district", "").put("introduce", "")
                .put("latitude", 0.0).put("longitude", 0.0).put("showInMap", 1).put("giveReward", 0)
                .put("usrTag", "").put("ifVerify", 0).put("beCleared", 0)
                .put("teenagerMode", false).put("teenagerPasswd", "")
                .put("lastOnline", System.currentTimeMillis());
        backend.users.put(account, profile);
        accounts.put(realPhone, account);
        return account;
    }

    private static String protocolAbstract() throws Exception {
        return new JSONObject().put("protocolAbstract", new JSONObject()
                .put("title", "用户协议与隐私政策")
                .put("abstrast1", "欢迎使用本应用。请你阅读《用户协议》和《隐私政策》：我们只为提供服务收集必要的信息，"
                        + "你可以随时在设置中查看、修改或删除你的信息。点击“同意”即表示你已阅读并同意上述协议。")
                .put("abstrast2", "位置、相机、麦克风等权限只在你使用相应功能时申请。")
                .put("abstrast3", "你可以随时注销账号。")).toString();
    }

    /** The texts of the user agreement (type 1) and of the privacy policy (type 2), in sections. */
    private static String protocol(int type) throws Exception {
        String[][] sections = type == 2
                ? new String[][] {{"隐私政策", "我们重视你的个人信息和隐私保护。"},
                        {"我们收集的信息", "手机号码用于登录；位置信息用于展示附近的内容和用户；你发布的图片和文字用于展示给其他用户。"},
                        {"你的权利", "你可以在应用内查看、修改你的资料，或注销账号。"}}
                : new String[][] {{"用户协议", "本协议是你与本应用之间关于使用本服务的约定。"},
                        {"账号", "你通过手机号码和短信验证码登录，请妥善保管你的账号。"},
                        {"内容", "你发布的内容须遵守法律法规，不得侵犯他人的合法权益。"}};
        JSONArray list = new JSONArray();
        for (String[] section : sections) {
            list.put(new JSONObject().put("title", section[0]).put("content", section[1]));
        }
        return new JSONObject().put("protocol", list).toString();
    }

    /**
     * {"get_usr_info":{status "1400", usrInfo{...}}} of the user carephone (encoded) as the caller sees it;
     * "1401" for a refused caller, "1402" for an unknown user.
     */
    private String usrInfo(Request q) throws Exception {
        String caller = StandInBackend.caller(q);
        JSONObject answer = new JSONObject();
        if (caller == null) {
            return answer.put("get_usr_info", new JSONObject().put("status", "1401")).toString();
        }
        String target = q.has("carephone") ? MyAppSecurityUtil.decodePhone(q.param("carephone")) : caller;
        JSONObject profile = backend.users.get(target);
        if (profile == null) {
            return answer.put("get_usr_info", new JSONObject().put("status", "1402")).toString();
        }
        String encoded = MyAppSecurityUtil.encodePhone(target);
        JSONObject info = new JSONObject()
                .put("nickname", profile.optString("nickname")).put("phone", encoded)
                .put("iconName", profile.optString("iconName").replace(target, encoded))
                .put("iconUrl", profile.optString("iconUrl").replace(target, encoded))
                .put("sex", profile.optString("sex")).put("province", profile.optString("province"))
                .put("city", profile.optString("city"))
                .put("introduce", URLEncoder.encode(profile.optString("introduce"), "UTF-8"))
                .put("withIntroduce", profile.optString("introduce").isEmpty() ? 0 : 1)
                .put("onlineTsGap", (int) ((System.currentTimeMillis() - profile.optLong("lastOnline")) / 1000))
                .put("showInMap", profile.optInt("showInMap")).put("latitude", profile.optDouble("latitude", 0))
                .put("longitude", profile.optDouble("longitude", 0)).put("giveReward", profile.optInt("giveReward"))
                .put("usrTag", profile.optString("usrTag")).put("ifVerify", profile.optInt("ifVerify"))
                .put("beCleared", profile.optInt("beCleared"))
                .put("teenagerMode", profile.optBoolean("teenagerMode"))
                // Follows, blacklist, works and likes, as PeopleModules counts them.
                .put("remark", backend.people.remark(caller, target))
                .put("isInMyCareList", backend.people.isFollowing(caller, target) ? 1 : 0)
                .put("iCareCount", backend.people.followCount(target))
                .put("careMeCount", backend.people.fansCount(target))
                .put("mutualFollow", backend.people.isMutual(caller, target) ? 1 : 0)
                .put("IamInBlacklist", backend.people.inBlacklist(target, caller) ? 1 : 0)
                .put("blackUsr", backend.people.inBlacklist(caller, target))
                .put("workCount", backend.people.workCount(target))
                .put("beLikeCount", backend.people.beLikeCount(target));
        return answer.put("get_usr_info", new JSONObject().put("status", "1400").put("usrInfo", info)).toString();
    }

    /** Keeps where a user is: latitude, longitude, province, city, district. */
    private String updateLocation(Request q) throws Exception {
        String caller = StandInBackend.caller(q);
        JSONObject profile = caller == null ? null : backend.users.get(caller);
        if (profile == null) {
            return new JSONObject().put("updateLocation", new JSONObject().put("status", "1101")).toString();
        }
        profile.put("latitude", Double.parseDouble(q.param("latitude")))
                .put("longitude", Double.parseDouble(q.param("longitude")))
                .put("province", q.param("province")).put("city", q.param("city"))
                .put("district", q.param("district")).put("lastOnline", System.currentTimeMillis());
        return new JSONObject().put("updateLocation", new JSONObject().put("status", "1100")).toString();
    }
}
