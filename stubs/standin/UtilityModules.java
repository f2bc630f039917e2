package standin;

import com.gallabex.translate.Config;
import com.gallabex.translate.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in modules of the utilities: a plain stand-in for the outside text translation
 * service (its /api/trans/vip/translate interface), which can't be had. It checks the request's
 * signature as the service does and answers in its shape; it does not really translate: each line
 * comes back marked with the target language, "[to] line".
 */
public final class UtilityModules {

    UtilityModules(StandInBackend backend) {
        backend.plain("/api/trans/vip/translate", UtilityModules::translate);
    }

    static String translate(Request q) throws Exception {
        String text = q.param("q");
        String from = q.param("from");
        String to = q.param("to");
        if (text.isEmpty() || from.isEmpty() || to.isEmpty()) {
            return error("54000", "PARAM_FROM_TO_OR_Q_EMPTY");
        }
        if (!Config.APP_ID.equals(q.param("appid"))) {
            return error("52003", "UNAUTHORIZED USER");
        }
        if (!FileUtil.md5(Config.APP_ID + text + q.param("salt") + Config.SECRET_KEY).equals(q.param("sign"))) {
            return error("54001", "Invalid Sign");
        }
        JSONArray results = new JSONArray();
        for (String line : text.split("\n")) {
            results.put(new JSONObject().put("src", line).put("dst", "[" + to + "] " + line));
        }
        return new JSONObject().put("from", from.equals("auto") ? guessLanguage(text) : from).put("to", to)
                .put("trans_result", results).toString();
    }

    /** "zh" for text with Chinese characters, else "en". */
    private static String guessLanguage(String text) {
        return text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
    }

    private static String error(String code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message).toString();
    }
}
