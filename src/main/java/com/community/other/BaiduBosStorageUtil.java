/*
 * Creates BOS storage clients, uploads data to named buckets and rewrites stored object URLs from
 * older bucket hosts to the current ones. The one-argument createBosClient first requests a JSON
 * document from the backend URL built from BackEndParams, reads the key pair from its "baiduyun"
 * object and configures a client for the given endpoint; the three-argument form takes the keys
 * directly. A caller obtains a client from one of these before calling putObject or putFile, which
 * only pass the bucket, key and data on to it.
 */
package com.community.other;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.baidubce.services.bos.model.PutObjectResponse;

import java.io.File;

import org.json.JSONObject;

public class BaiduBosStorageUtil {
    /**
     * ENDPOINT0 and ENDPOINT1 hold the same host, so choosing between them has no effect.
     */
    public static final String ENDPOINT0 = "bj.bcebos.com";
    public static final String ENDPOINT1 = "bj.bcebos.com";
    public static final String ENDPOINT2 = "gz.bcebos.com";
    public static final String ENDPOINT3 = "cdn.bcebos.com";

    public static final String BUCKET_IMG_DATA_NAME = "mmtdata";
    public static final String BUCKET_IMG_ICON_NAME = "mmticon";

    public static final String BUCKET_CHAT_FILES = "chatfiles2";
    /**
     * Target host for both the old custom chat-file host and the old chatfiles CDN host in
     * transferBaiduCloudUrlStr.
     */
    public static final String CHAT_FILE_NYXP_URL = "bdy.chatfiles2.backend.example";

    public static final String BUCKET_EMOJI = "chatemoji2";
    public static final String BUCKET_DISCUSS_IMG = "discussimg2";
    public static final String BUCKET_QUESTIONS = "questions2";
    public static final String BUCKET_QUESTION_IMG = "questionimg2";
    public static final String BUCKET_IMG_CHAT = "chatimgs2";

    public static final String BUCKET_IMG_CHAT_VIDEO = "chatvideo2";

    public static final String BUCKET_SHARE_VIDEO_DATA_NAME = "sharevideo2";

    public static final String BUCKET_IMG_ACTIVITY = "event2";
    public static final String BUCKET_AUDIO_CHAT = "audiochat2";
    public static final String BUCKET_AUDIO_EVENT = "audioevent2";
    public static final String BUCKET_AUDIO_TEMP = "audiotemp2";
    public static final String BUCKET_AUDIO_CITY_MSG = "audiocitymsg2";
    public static final String BUCKET_AI_AUDIO = "aiaudio2";
    public static final String BUCKET_IMG_TRANSLATION = "transimg";

    /**
     * Each head is scheme, bucket name and CDN host with a trailing slash, so an object key is
     * appended directly to form the object URL.
     */
    public static final String EVENT_IMG_URL_HEAD = "https://event2.cdn.bcebos.com/";
    public static final String DISCUSS_IMG_URL_HEAD = "https://discussimg2.cdn.bcebos.com/";

    public static final String EVENT_VOICE_URL_HEAD = "https://audioevent2.cdn.bcebos.com/";

    public static final String BUCKET_SHOP_VERIFY = "shopverify2";

    /**
     * Makes a network request on every call, with nothing cached; a failed request, a missing
     * "baiduyun" object (JSONException) or a value that is not an object (ClassCastException)
     * reaches the caller.
     */
    public BosClient createBosClient(String ENDPOINT) throws Exception{
        String requestURL = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME+"/"+BackEndParams.BACK_END_NAME + "/" + BackEndParams.M_BAIDUYUN_KEY;
        String result = null;
        result = GetDataFromServer.getAesStringFromServer(requestURL);

        JSONObject dataJson = new JSONObject(result);
        Object mObjectAll = dataJson.get("baiduyun");
        JSONObject mJSONObjectAll = (JSONObject)mObjectAll;
        // 初始化一个BosClient
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials(mJSONObjectAll.getString("ACCESS_KEY_ID"), mJSONObjectAll.getString("SECRET_ACCESS_KEY"))); // 传入Bos开发者账号的AK和SK
        config.setEndpoint(ENDPOINT); // 传入Bos domain
        // Bounds only connection setup, at 5000 ms, that is 5 seconds.
        config.setConnectionTimeoutInMillis(5000);
        BosClient client = new BosClient(config);
        return client;
    }

    public BosClient createBosClient(String ENDPOINT,String ACCESS_KEY,String SECRET_KEY) throws Exception{
        // 初始化一个BosClient
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials(ACCESS_KEY, SECRET_KEY)); // 传入Bos开发者账号的AK和SK
        config.setEndpoint(ENDPOINT); // 传入Bos domain
        config.setConnectionTimeoutInMillis(5000);
        BosClient client = new BosClient(config);
        return client;
    }

    /**
     * Requests the same URL as createBosClient but returns the response string unparsed, so the
     * caller reads the keys itself.
     */
    public String getKey() throws Exception{
        String RequestURL = BackEndParams.HTTPS + BackEndParams.DOMAIN_NAME + "/" + BackEndParams.BACK_END_NAME + "/" + BackEndParams.M_BAIDUYUN_KEY;
        String key = GetDataFromServer.getAesStringFromServer(RequestURL);
        return key;
    }

    // 上传Object
    public PutObjectResponse putObject(BosClient client, String objectKey, byte[] bytes, String BUCKET_NAME) throws Exception {
        return client.putObject(BUCKET_NAME, objectKey, bytes);
    }

    public PutObjectResponse putFile(BosClient client, String objectKey, File file, String BUCKET_NAME) throws Exception {
        return client.putObject(BUCKET_NAME, objectKey, file);
    }

    /**
     * Applies fixed host substitutions in sequence; a URL on event.cdn.bcebos.com, for example,
     * moves to event2.cdn.bcebos.com with its path unchanged. No replacement contains any search
     * string, so converted URLs pass through unchanged; null throws NullPointerException.
     */
    public static String transferBaiduCloudUrlStr(String urlStr){
        // 替换链接
        return urlStr.replace("bdy.chatfiles.backend.example", "bdy.chatfiles2.backend.example")
                .replace("event.cdn.bcebos.com", "event2.cdn.bcebos.com")
                .replace("aiaudio.cdn.bcebos.com", "aiaudio2.cdn.bcebos.com")
                .replace("audiotemp.cdn.bcebos.com", "audiotemp2.cdn.bcebos.com")
                .replace("audiochat.cdn.bcebos.com", "audiochat2.cdn.bcebos.com")
                .replace("audiocitymsg.cdn.bcebos.com", "audiocitymsg2.cdn.bcebos.com")
                .replace("audioevent.cdn.bcebos.com", "audioevent2.cdn.bcebos.com")
                .replace("chatemoji.cdn.bcebos.com", "chatemoji2.cdn.bcebos.com")
                .replace("chatfiles.cdn.bcebos.com", "bdy.chatfiles2.backend.example")
                .replace("chatvideo.cdn.bcebos.com", "chatvideo2.cdn.bcebos.com")
                .replace("chatimgs.cdn.bcebos.com", "chatimgs2.cdn.bcebos.com")
                .replace("sharevideo.cdn.bcebos.com", "sharevideo2.cdn.bcebos.com")
                .replace("discussimg.cdn.bcebos.com", "discussimg2.cdn.bcebos.com")
                .replace("questions.cdn.bcebos.com", "questions2.cdn.bcebos.com")
                .replace("questionimg.cdn.bcebos.com", "questionimg2.cdn.bcebos.com")
                .replace("shopverify.cdn.bcebos.com", "shopverify2.cdn.bcebos.com");
    }

}
