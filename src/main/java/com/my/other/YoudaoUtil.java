/*
 * Turns chat message text into speech and manages the resulting MP3 files, one per myPhone and
 * msgId, in an aiAudio folder under the app's external files directory. txtToMp3 first fetches
 * service keys from the server and signs a request with addAuthParams. It then posts the text,
 * saves the returned audio through putAiVoice2Local, notifies a Handler, uploads the bytes,
 * records the voice locally and tells the server. downloadMp3 fetches an existing MP3 by URL into
 * the same folder. Both methods write to a .tmp file that is then renamed, and both use lockSet so
 * that only one of them works on a given file name at a time.
 */
package com.my.other;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.baidubce.services.bos.BosClient;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.ChatMsgAdapter;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class YoudaoUtil {

    /**
     * File names currently being produced by txtToMp3 or downloadMp3; add returns false for a name
     * already present, which makes a second caller return at once, and each method removes its
     * name in a finally block.
     */
    private static volatile CopyOnWriteArraySet<String> lockSet = new CopyOnWriteArraySet<>();

    /**
     * Shortens text longer than 20 characters to its first 10 characters, its length and its last
     * 10; a 25-character string becomes its first 10 characters, "25" and its last 10, 22
     * characters in all. Null gives null, and text of 20 characters or fewer is returned
     * unchanged.
     */
    public static String truncate(String q) {
        if (q == null) {
            return null;
        }
        int len = q.length();
        if (len > 20) {
            return q.substring(0, 10) + len + q.substring(len - 10, len);
        }
        else {
            return q;
        }
    }

    /**
     * Returns the SHA-256 of the UTF-8 bytes as 64 upper-case hex digits, or null for null input
     * or when the algorithm is unavailable.
     */
    public static String getDigest(String string) {
        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        if (string == null) {
            return null;
        }
        byte[] btInput = string.getBytes(StandardCharsets.UTF_8);
        try {
            MessageDigest mdInst = MessageDigest.getInstance("SHA-256");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (byte byte0 : md) {
                // The byte is sign-extended to int before the shift, so the mask keeps only the
                // high nibble: byte 0xA3 becomes 0xFFFFFFA3, >>>4 gives 0x0FFFFFFA, and & 0xf
                // leaves 0xA, which maps to 'A'.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }
            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Remote address of the voice file; its last path segment matches the local file name built
     * from myPhone and msgId.
     */
    public static String getUrl(String myPhone,int msgId){
        return "https://audio-cdn.example/" + myPhone + "_" + msgId + ".mp3";
    }

    /**
     * Returns the File where the voice for msgId would be stored without checking that it exists,
     * so callers must test exists(); returns null on error.
     */
    public static File checkLocalVoiceFile(Activity activity, String myPhone,int msgId){
        try {
            String voiceFileName = myPhone + "_" + msgId + ".mp3";

            File yuyinDir = new File(activity.getExternalFilesDir(null),
                    "/.memory/community/aiAudio/");
            // A newly created folder cannot hold the file yet, so null is returned straight away.
            if (!yuyinDir.exists()) {
                yuyinDir.mkdirs();
                return null;
            }

            return new File(yuyinDir,voiceFileName);
        }catch (Exception e){}

        return null;
    }

    /**
     * Writes result to voiceFileName.tmp and renames it to voiceFileName, after deleting any old
     * copies of both. Once the path is built, the returned File is non-null even if the write
     * failed, so callers check exists(), as txtToMp3 does.
     */
    public static File putAiVoice2Local(Activity a, byte[] result,String voiceFileName){
        File yuyinFile = null;
        FileOutputStream fo = null;
        try {
            String tmpVoiceFileName = voiceFileName+".tmp";

            File yuyinDir = new File(a.getExternalFilesDir(null),
                    "/.memory/community/aiAudio/");
            if (!yuyinDir.exists()) {
                yuyinDir.mkdirs();
            }

            File yuyinFileTmp = new File(yuyinDir,tmpVoiceFileName);
            if(yuyinFileTmp.exists()) yuyinFileTmp.delete();

            yuyinFile = new File(yuyinDir,voiceFileName);
            if(yuyinFile.exists()) yuyinFile.delete();

            fo = new FileOutputStream(yuyinFileTmp);
            fo.write(result);

            // The final name is given only after write returns, so the name voiceFileName appears
            // only once the bytes are in the file.
            yuyinFileTmp.renameTo(yuyinFile);

        }catch (Exception e){
        }finally {
            try{
                if(fo!=null) fo.close();
            }catch (Exception e){}
        }
        return yuyinFile;
    }

    /**
     * Downloads the voice for msgId from getUrl into the aiAudio folder; returns quietly if the
     * same file name is already in lockSet, or on any error.
     */
    public static void downloadMp3(final Activity mActivity, String myPhone,int msgId){
        String voiceFileName = myPhone + "_" + msgId + ".mp3";
        if(!lockSet.add(voiceFileName)){
            return;
        }
        try {
            File yuyinFile = null;
            File yuyinFileTmp = null;
            InputStream in = null;
            BufferedInputStream bis_in = null;
            FileOutputStream fo = null;

            try {
                String finalUrl = getUrl(myPhone,msgId);
                URL url = new URL(GetDataFromServer.toServerUrl(finalUrl));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 5 s connect timeout; the request itself is made when getInputStream is called
                // below.
                conn.setConnectTimeout(5000);

                String tmpVoiceFileName = voiceFileName+".tmp";

                File yuyinDir = new File(mActivity.getExternalFilesDir(null),
                        "/.memory/community/aiAudio/");
                if (!yuyinDir.exists()) {
                    yuyinDir.mkdirs();
                }

                yuyinFileTmp = new File(yuyinDir,tmpVoiceFileName);
                if(yuyinFileTmp.exists()) yuyinFileTmp.delete();

                yuyinFile = new File(yuyinDir,voiceFileName);
                if(yuyinFile.exists()) yuyinFile.delete();

                // Downloads only when both old copies were removed; if a delete failed, the
                // network read is skipped.
                if(!yuyinFileTmp.exists()&&!yuyinFile.exists()){
                    in = conn.getInputStream();
                    fo = new FileOutputStream(yuyinFileTmp);

                    bis_in = new BufferedInputStream(in);
                    byte[] buf = new byte[1024];//1K缓存
                    int len = 0;
                    // A read error goes to the catch below, which deletes the part written, so a
                    // voice that broke off is not kept as the whole one.
                    while(true){
                        len = bis_in.read(buf);
                        if(len==-1){
                            break;
                        }else {
                            //写入临时文件
                            fo.write(buf,0,len);
                        }
                    }
                }
            } catch (Exception e) {
                // yuyinFileTmp is assigned before yuyinFile, so when an error comes earlier at
                // least one of them is null and nothing is deleted.
                if(yuyinFileTmp!=null&&yuyinFile!=null){
                    try{
                        yuyinFileTmp.delete();
                        yuyinFile.delete();
                    }catch (Exception e_){}
                }
            } finally {
                try{
                    if(fo!=null) fo.close();
                    if(bis_in!=null) bis_in.close();
                    if(in!=null) in.close();
                }catch (Exception e){}

                // Runs after the streams are closed, on both the success and failure paths; after
                // a failure the temp file is gone, so renameTo returns false and no final file
                // appears.
                if(yuyinFileTmp!=null&&yuyinFile!=null){
                    yuyinFileTmp.renameTo(yuyinFile);
                }
            }
        } finally {
            // Releases the name taken at the start on every exit, including failures inside the
            // inner block.
            try{
                if(lockSet.contains(voiceFileName)){
                    lockSet.remove(voiceFileName);
                }
            }catch (Exception e){}
        }
    }

    //合成并存储语音文件
    public static void txtToMp3(final Activity a, final String q, @NonNull String myPhone, @NonNull String tarPhone, int msgId,
                                @NonNull Handler mHandler){
        // Uses the same file name as downloadMp3, so the two never work on one message at the same
        // time.
        String voiceFileName = myPhone + "_" + msgId + ".mp3";

        if(!lockSet.add(voiceFileName)){
            return;
        }
        try {
            // Blank text, or text over 1000 characters, produces nothing; returning here still
            // runs the finally that frees the lock.
            if(q.trim().isEmpty()||q.length() > 1000) return;

            String baiduKey1,baiduKey2;
            String youdaoKey1,youdaoKey2;
            {
                String strUrl = "https://server.example/memory/baiduyunkey";
                String httpResult = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject jsobj_output = new JSONObject(httpResult);
                // The server reply must hold an object with the four key fields read below; a
                // missing field throws and ends the whole call in the outer catch.
                JSONObject mJSONObjectAll = (JSONObject) jsobj_output.get("baiduyun");

                youdaoKey1 = mJSONObjectAll.getString("YOUDAO_APP_KEY");
                youdaoKey2 = mJSONObjectAll.getString("YOUDAO_SECRET_KEY");
                baiduKey1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
                baiduKey2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
            }

            // 添加待合成文本
            Map<String, String[]> params = new HashMap<>();

            //适配语音包名字的音色
            if(StringUtil.isEnglisgStr(q)){
                // One of two voice names is picked according to StringUtil.isEnglisgStr(q).
                params.put("voiceName",new String[]{"youxiaodao"});
            }else {
                params.put("voiceName",new String[]{"youxiaoqin"});
            }

            params.put("q", new String[]{q});
            // 音频格式
            params.put("format", new String[]{"mp3"});
            // 合成音频的速度
            params.put("speed", new String[]{"1"});
            params.put("volume", new String[]{"1"});

            // Adds appKey, salt, curtime, signType and sign to params; the sign covers q, so q
            // must already be in its final form.
            addAuthParams(youdaoKey1,youdaoKey2,q,params);

            String url = "https://openapi.youdao.com/ttsapi";

            // A null result means no audio was returned, which skips saving, the upload and both
            // notifications.
            byte[] result = HttpUtil.doPost(url, null, params, "audio");

            if(result!=null){

                File voiceFile = putAiVoice2Local(a,result,voiceFileName);

                if(voiceFile!=null&&voiceFile.exists()){
                    Bundle bd = new Bundle();
                    bd.putString("voicePath",voiceFile.getAbsolutePath());
                    bd.putString("voiceName",voiceFileName);
                    Message msg = new Message();
                    // MSG_AI_VOICE with voicePath and voiceName is sent as soon as the local file
                    // exists, before the upload and server notification, so playback does not wait
                    // on them.
                    msg.what = ChatMsgAdapter.MSG_AI_VOICE;
                    msg.obj = bd;
                    mHandler.sendMessage(msg);
                }

                //上传百度云
                {
                    // The upload and the server calls depend only on result, not on the local
                    // file, so they run even when saving the file failed; the uploaded object is
                    // named voiceFileName.
                    BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
                    //创建BosClient实例
                    String uploadfilename=voiceFileName;
                    BosClient bosClient = mSaveImageUtil.createBosClient("bj.bcebos.com",baiduKey1,baiduKey2);
                    mSaveImageUtil.putObject(bosClient,uploadfilename,result,"aiaudio2");
                }

                //记录数据库
                ChatInfoLocalHelper.setAiVoice(a,myPhone,tarPhone,msgId);
                //通知服务器写入，URL更新
                {
                    // The query carries myPhone, a key from MyAppSecurityUtil.createSecurityKey,
                    // flag=1 and the message id; the reply is not checked.
                    String url2 = "https://server.example/memory/txt_to_voice?phone="+myPhone+
                            "&"+"security"+"="+ MyAppSecurityUtil.createSecurityKey(myPhone)+"&"+"flag"+"="+1+
                            "&"+"id"+"="+msgId;
                    GetDataFromServer.getAesStringFromServer(url2);
                }
            }

        } catch (Exception e) {} finally {
            // Every exception above is swallowed, so the Handler gets no message unless the audio
            // was saved; the lock is freed here on every path.
            try{
                if(lockSet.contains(voiceFileName)){
                    lockSet.remove(voiceFileName);
                }
            }catch (Exception e){}
        }
    }


    /**
     * Adds the signing fields to paramsMap; salt and curtime are made once here and used both in
     * the sign and as the sent values, so the two agree.
     */
    public static void addAuthParams(String appKey, String appSecret, String q, Map<String, String[]> paramsMap) throws NoSuchAlgorithmException {
        String salt = UUID.randomUUID().toString();
        // Seconds since the epoch; for example, 12345678 ms gives "12345".
        String curtime = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = calculateSign(appKey, appSecret, q, salt, curtime);
        paramsMap.put("appKey", new String[]{appKey});
        paramsMap.put("salt", new String[]{salt});
        paramsMap.put("curtime", new String[]{curtime});
        paramsMap.put("signType", new String[]{"v3"});
        paramsMap.put("sign", new String[]{sign});
    }

    /**
     * sign is the SHA-256 hex of appKey + getInput(q) + salt + curtime + appSecret, in that order;
     * a different order, or the full q in place of getInput(q), gives a different sign.
     */
    public static String calculateSign(String appKey, String appSecret, String q, String salt, String curtime) throws NoSuchAlgorithmException {
        String strSrc = appKey + getInput(q) + salt + curtime + appSecret;
        return encrypt(strSrc);
    }

    /**
     * Lower-case hex SHA-256 of the default-charset bytes, unlike getDigest, which gives upper
     * case from UTF-8.
     */
    private static String encrypt(String strSrc) throws NoSuchAlgorithmException {
        MessageDigest md = null;

        String des = "";
        byte[] bt = strSrc.getBytes();
        md = MessageDigest.getInstance("SHA-256");
        md.update(bt);
        byte[] bts = md.digest();
        // to HexString
        String tmp = null;
        for (byte b : bts) {
            // b & 0xFF turns a negative byte into 0..255, and single digits are padded: byte 0x0B
            // gives "b", written as "0b", so the result is always 64 characters.
            tmp = (Integer.toHexString(b & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Same shortening as truncate: text over 20 characters becomes its first 10 characters, its
     * length and its last 10.
     */
    private static String getInput(String input) {
        if (input == null) {
            return null;
        }
        int len = input.length();
        return len <= 20 ? input : (input.substring(0, 10) + len + input.substring(len - 10, len));
    }

}
