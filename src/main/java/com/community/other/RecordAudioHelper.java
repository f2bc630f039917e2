/*
 * Records microphone audio into AMR-WB files under the app's external files folder, with one
 * subfolder per context flag (chat, event, city message), and then sends or transcribes the
 * recording. startRecord creates a hidden temp file and sets recordStatus to 1. stopRecord either
 * keeps the file (status 2, voiceLength in whole seconds) or discards recordings shorter than one
 * second. sendVoice and runGetVoiceTxt hand filePath and voiceLength to worker threads, which
 * upload the bytes to BOS, store local chat or event records, and report back through MyHandler.
 * filePath, voiceTxt and recordStatus are shared across these calls, so the expected order is
 * startRecord, stopRecord, then send, transcribe or clearInfo.
 */
package com.community.other;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.baidubce.services.bos.BosClient;
import com.community.appointment.ActivityMsgHelper;
import com.community.appointment.ActivityMsgInfo;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.ChatUserInfo;
import com.community.chat.MySocketClient;
import com.my.other.MyFileUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One instance serves one recording context, chosen by the flag passed to the constructor.
 */
public class RecordAudioHelper {
    /**
     * Callbacks are invoked from MyHandler on the constructing thread, except sendVoice2Server,
     * which runs on the upload worker thread.
     */
    public interface RecordListener {
        void sendVoice2Server(int chatFlag, String voiceName, String uniqFlag);
        void reresh();
        void rereshAdapterNow(String uniqFlag);
        void showVoiceTxtDialog(String voiceTxt, boolean cached);
    }
    private CommunityActivity mActivity;
    public static final int FLAG_CHAT = 1;
    public static final int FLAG_EVENT = 2;
    public static final int FLAG_CITY_MSG = 3;
    /**
     * Selects both the storage subfolder and the upload branch in runGetTime. A value other than
     * the three constants matches no branch, so no directory or path is chosen.
     */
    private int flag = 1;
    private MediaRecorder mMediaRecorder;
    private MySocketClient mySocketClient = null;
    private String myPhone = "";  //我的手机号
    private String targetPhone; //目标手机号
    private String iconUrl = "";  //目标人图像url
    private String iconName = "";  //目标人图像名称
    private String nickname = "";   //目标人昵称
    private String filePath = "";
    private long startTs = 0;  //开始录制时间，毫秒
    private long endTs = 0;  //结束录制时间，毫秒
    /**
     * stopRecord sets 2 only for recordings of at least one second. sendVoice, pauseRecord and
     * clearInfo put the status back to 0.
     */
    private int recordStatus = 0;  //录制状态，0 初始或结束 1 录制中 2 录制完没有发送
    /**
     * Computed by rounding in stopRecord; for example, 2600 ms gives 3.
     */
    private int voiceLength = 0;   //录制语音时长，单位秒，如果1秒以内，length = 0
    /**
     * Message codes consumed by handleMy. They let worker threads trigger UI work on the handler's
     * thread.
     */
    private final int MSG_REFRESH_CHAT_LIST = 1;
    private final int MSG_SHOW_VOICE_TXT = 2;
    private final int MSG_TOAST = 3;
    private MyHandler myHandler;
    /**
     * Appended to temp file names and to every uploaded object name.
     */
    public static String fomatTail = ".amr"; //音频格式
    public static final String audioDirStr = "audioRecord/";
    public static final String audioChatDirStr = "chat/";
    public static final String audioEventDirStr = "event/";
    public static final String audioCityMsgDirStr = "cityMsg/";
    private RecordListener mRecordListener = null;

    /**
     * Set before a transcription thread starts and cleared only when its result message is
     * handled. This keeps a second transcription from starting while one is running.
     */
    private volatile boolean voice2TxtFlag = false;  //转文本标记
    private String voiceTxt = "";  //语音转成的文本
    /**
     * Set when the server returned no text. It blocks further transcription of this recording
     * until startRecord, clearInfo or a failed stop resets it.
     */
    private boolean voiceTxtEmpty = false;  //语音转文本为空

    private String eventId = "";
    /**
     * Volatile because the event branch of runGetTime reads it on a worker thread.
     */
    private volatile MyUserInfo myInfo = null; //社区记忆中我的信息
    public void setEventId(String eid) { eventId = eid;}
    public void setMyUserInfo(MyUserInfo mi) { myInfo = mi;}


    /**
     * Builds the same layout startRecord writes to, for example
     * externalFiles/.memory/audioRecord/chat/name.
     */
    public static String getChatVoicePathFile(Activity activity, String name) {
        return activity.getExternalFilesDir(null) + "/.memory/" + audioDirStr + audioChatDirStr + name;
    }

    public static String getEventVoicePathFile(Activity activity, String name) {
        return activity.getExternalFilesDir(null) + "/.memory/" + audioDirStr + audioEventDirStr + name;
    }

    public static String getCityMsgVoicePathFile(Activity activity, String name) {
        return activity.getExternalFilesDir(null) + "/.memory/" + audioDirStr + audioCityMsgDirStr + name;
    }

    /**
     * MyHandler is created with Handler's no-argument constructor, which binds it to the current
     * thread's Looper. The helper must therefore be built on a thread with a Looper, and all
     * handler callbacks run there.
     */
    public RecordAudioHelper(CommunityActivity activity, int flag, String myPhone, MySocketClient socketClient) {
        this.mActivity = activity;
        this.flag = flag;
        this.myPhone = myPhone;
        mySocketClient = socketClient;
        myHandler = new MyHandler(this);
    }

    /**
     * Copies the target's icon, nickname and phone. The chat branch of runGetTime uses these for
     * the chat-user entry and the object name.
     */
    public void setTargetUsr(MyUserInfo targetUserInfo) {  //目标用户
        iconUrl = targetUserInfo.getIconUrl();
        iconName = targetUserInfo.getIconName();
        nickname = targetUserInfo.getNickName();
        targetPhone = targetUserInfo.getPhone();
    }

    //开始录制语频
    public boolean startRecord(int second) {  //second录制秒数时长
        // The argument is the maximum length in seconds. The method returns true only after
        // MediaRecorder.start succeeded.
        try {
            //1.准备录制目录，没有则新建
            File voiceDir = new File(mActivity.getExternalFilesDir(null), "/.memory/");
            // mkdir creates a single level, so each parent folder is created in order before its
            // child.
            if(!voiceDir.exists()) voiceDir.mkdir();  //创建隐形文件夹
            File audioDir = new File(voiceDir, audioDirStr);
            if(!audioDir.exists()) audioDir.mkdir();
            File typeDir = null;
            if(flag == FLAG_CHAT) typeDir = new File(audioDir, audioChatDirStr);
            else if(flag == FLAG_EVENT) typeDir = new File(audioDir, audioEventDirStr);
            else if(flag == FLAG_CITY_MSG) typeDir = new File(audioDir, audioCityMsgDirStr);
            // typeDir stays null for an unrecognized flag, so no subfolder is made.
            if(typeDir != null && !typeDir.exists()) typeDir.mkdir();

            //2.准备和启动录音
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);  //音频源：麦克风
            // Format and encoder are both AMR_WB, which matches the .amr tail on the file name.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB); //输出格式：amr宽带
            mMediaRecorder.setAudioSamplingRate(16000);  //音频采样率:16k （默认8000）8000  加上的
            mMediaRecorder.setAudioEncodingBitRate(96000);  //编码比特率: 96kb （默认12200）12200
            // After second*1000 ms (for example 60 gives 60000) the recorder stops writing by
            // itself, but recordStatus stays 1 until stopRecord is called.
            mMediaRecorder.setMaxDuration( second*1000 );  //最大录制时长
            mMediaRecorder.setAudioChannels(1);  //声道1 ：单声道（默认2）1
            //音频编码：amr宽带
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            //3.准备录音文件名
            Date date = new Date();
            // Time to the second, giving names of the form .temp_ plus 14 digits plus .amr. The
            // leading dot keeps the file hidden.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String timeStr = sdf.format(date);
            //录制中的临时文件：.temp_yyyyMMddHHmmss.amr
            String name = ".temp_"+timeStr+fomatTail;
            if(flag == FLAG_CHAT) {
                filePath = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioChatDirStr+name;  //私信文件
            } else if(flag == FLAG_EVENT) {
                filePath = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioEventDirStr+name;  //社区记忆文件
            } else if(flag == FLAG_CITY_MSG) {  //城市空间
                filePath = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioCityMsgDirStr+name;  //城市空间文件
            }
            // MediaRecorder requires the output file to be set after the output format and before
            // prepare.
            mMediaRecorder.setOutputFile(filePath);  //设置输出文件

            mMediaRecorder.prepare();
            mMediaRecorder.start();

            // Taken after start, so the measured length excludes preparation time.
            startTs = System.currentTimeMillis(); //获取开始时间
            voiceLength = 0;

            recordStatus = 1;  //录制中
            voiceTxtEmpty = false;
            return true;
        } catch (Exception e) {
            // Releases the partly configured recorder so the next startRecord builds a fresh one.
            // Status 0 makes stopRecord and pauseRecord treat this as no recording.
            recordStatus = 0;
            if(mMediaRecorder != null) {
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            return false;
        } finally {
            // Runs on success and on failure, so a transcription of an earlier recording is never
            // shown for the new one.
            voiceTxt = "";
        }
    }

    public void setRecordListener(RecordListener listener) {
        mRecordListener = listener;
    }

    /**
     * Runs on the handler's thread, where UI calls such as toasts and dialogs are allowed.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_CHAT_LIST:
                if(mRecordListener != null) {
                    mRecordListener.reresh();
                }
                break;
            case MSG_SHOW_VOICE_TXT:
                // The flag is cleared here rather than on the worker thread, so a new
                // transcription can start only after the previous result reached the listener.
                // mRecordListener must be set before runGetVoiceTxt is used.
                voice2TxtFlag = false;
                mRecordListener.showVoiceTxtDialog(voiceTxt, true);
                break;
            case MSG_TOAST:
                String txtM = String.valueOf(msg.obj);
                MyToastUtil.showToast(mActivity, txtM, 1080);
                break;
            default:
                break;
        }
    }

    /**
     * Writes to a .tmp sibling first and renames afterwards, so the final name only ever holds a
     * fully written file. On any exception both the final and the temp file are removed.
     */
    private void runPutFileToLocal(String name, byte[] barr) {
        String p = "";
        String tp = "";
        try {
            if(flag == FLAG_CHAT) {
                p = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioChatDirStr+name;  //私信文件
            } else if(flag == FLAG_EVENT) {
                p = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioEventDirStr+name;  //社区记忆文件
            } else if(flag == FLAG_CITY_MSG) {
                p = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioCityMsgDirStr+name;  //城市空间记忆文件
            }
            // An empty path means the flag matched no folder, and nothing is written.
            if(p.isEmpty()) {
                return;
            }

            tp = p+".tmp";
            MyFileUtil.saveByte(barr, tp);
            File f1 = new File(tp);
            File f2 = new File(p);
            f1.renameTo(f2);
        } catch (Exception e) {
            try {
                if(!p.isEmpty()) {
                    File f2 = new File(p);
                    if(f2.exists()) { f2.delete(); }
                }

                if(!tp.isEmpty()) {
                    File f1 = new File(tp);
                    if(f1.exists()) { f1.delete(); }
                }
            } catch (Exception e2) {
            }
        }
    }

    //录音转文本
    public String getVoiceTxt() {
        return voiceTxt;
    }

    /**
     * Requires a kept recording (voiceLength above 0), no transcription in progress, and no
     * earlier empty result. It returns true only when a worker thread is started. If text is
     * already cached, the dialog is shown at once with cached=false and the method returns false.
     */
    public boolean runGetVoiceTxt() {
        //1.校验
        if(filePath.isEmpty() || voiceLength <= 0 || voice2TxtFlag || voiceTxtEmpty) {
            return false;
        }

        if(voiceTxt.isEmpty()) {
            //2.录音转文本
            voice2TxtFlag = true;
            Thread t = new Thread(new GetVoiceTxtRunnable(this, filePath, voiceLength));
            t.start();
            return true;
        } else {
            mRecordListener.showVoiceTxtDialog(voiceTxt, false);
            return false;
        }
    }

    //上传录音到云端，再向服务器取语音转成的文本
    private void runGetVoiceTxt(String voiceFilePath, long voiceLengthTime) {
        //1.var
        byte[] barr;
        SimpleDateFormat sdf;
        String voiceTxtTime2Server = "";
        String nameString;

        try {
            //2.put 2 baidu bos
            barr = getBytesByFile(voiceFilePath);
            sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            voiceTxtTime2Server = sdf.format(new Date());
            // For phone P, time T and 5 seconds the name is P_T_5.amr.
            nameString = myPhone+"_"+voiceTxtTime2Server+"_"+voiceLength+fomatTail;
            // getBytesByFile returns null for a missing file. barr.length then throws and lands in
            // the catch block, which leaves voiceTxt empty.
            if(barr.length > 0) {
                BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
                BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com");
                mSaveImageUtil.putObject(c, nameString, barr, "audiotemp2");
            }

            //3.bos 2  voices
            String urlString = "https://memory-app.example/memory/voice?voice="+nameString+"&flag=record";
            String result = GetDataFromServer.getAesStringFromServer(urlString);
            // A non-empty reply is cached in voiceTxt. An empty reply sets voiceTxtEmpty, so later
            // calls stop retrying. An exception leaves voiceTxtEmpty false, so retrying stays
            // possible.
            if(result.length() > 0) {
                voiceTxt = result;
            } else {
                voiceTxt = "";
                voiceTxtEmpty = true;
            }
        } catch (Exception e) {
            voiceTxt = "";
            voiceTxtEmpty = false;
        } finally {
            // Posted on every outcome, so voice2TxtFlag is always cleared and the listener always
            // gets a result, possibly empty.
            myHandler.sendEmptyMessage(MSG_SHOW_VOICE_TXT);
        }

    }

    public int getRecordStatus() { return recordStatus; }

    public int getVoiceLength() { return voiceLength; }

    //结束录制
    public int stopRecord() {
        // Returns the new status: 0 when nothing was recorded or the take was discarded, 2 when it
        // was kept.
        try {
            if(recordStatus != 1 || filePath.isEmpty() || mMediaRecorder == null ) {  //无录制
                recordStatus = 0;
                return recordStatus;
            }
            endTs = System.currentTimeMillis();
            // Under 1000 ms the recorder is reset and released without calling stop. voiceLength
            // stays 0 from startRecord, so sendVoice and runGetVoiceTxt refuse this take.
            if(endTs - startTs <1000) {  //1秒内
                recordStatus = 0;
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } else {
                // Math.round rounds half up: 1499 ms gives 1, 2500 ms gives 3.
                voiceLength = Math.round( (endTs - startTs)/1000.0F);  //四舍五入
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
                recordStatus = 2; //录制完成
            }
        } catch (Exception e) {  //主动中断录制，或其它原因的 MediaRecorder start 异常
            //此时mMediaRecorder.stop()不能被调用
            try {
                // The file is deleted and filePath cleared, so later send or transcribe calls
                // return false.
                recordStatus = 0;
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                File f = new File(filePath);
                if(f.exists()) f.delete();
                filePath = "";
                voiceTxtEmpty = false;
            } catch (Exception e2) {
            }
            return recordStatus;
        } finally {
            // Clears any cached transcription whichever branch ran.
            voiceTxt = "";
        }
        return recordStatus;
    }

    /**
     * Carries the path and length to runGetTime on a new thread through a weak reference to the
     * helper.
     */
    private static class GetTimeRunnable implements Runnable {
        private WeakReference<RecordAudioHelper> reference;
        private String path;
        private long duration;
        GetTimeRunnable(RecordAudioHelper s, String path, long duration) {
            reference = new WeakReference<>(s);
            this.path = path;
            this.duration = duration;
        }
        @Override
        public void run() {
            reference.get().runGetTime(path, duration);
        }
    }

    private static class GetVoiceTxtRunnable implements Runnable {
        private WeakReference<RecordAudioHelper> reference;
        private String path;
        private long duration;
        GetVoiceTxtRunnable(RecordAudioHelper s, String path, long duration) {
            reference = new WeakReference<>(s);
            this.path = path;
            this.duration = duration;
        }
        @Override
        public void run() {
            reference.get().runGetVoiceTxt(path, duration);
        }
    }

    /**
     * Runs on a worker thread. It fetches upload keys and a server time, stores a local message,
     * renames the temp file, uploads the bytes, then notifies the peer or listener. It returns
     * silently if the server time is empty or the file is empty.
     */
    private void runGetTime(String voiceFilePath, long voiceLengthTime) {
        //1.var
        byte[] barr;
        SimpleDateFormat sdf;
        String voiceT = "";
        String nameString = "";
        String accessKeyId = "";
        String secretAccessKey = "";
        int voiceMsgId = 0;  //数据库中语音信息的ID
        try {
            //2.向服务器 get key
            String urlString = "https://memory-app.example/memory/baiduyunkey";
            String result = GetDataFromServer.getAesStringFromServer(urlString);
            JSONObject mRootJSONObject = new JSONObject(result);
            JSONObject mJSONObjectAll = (JSONObject) mRootJSONObject.get("baiduyun");
            accessKeyId = mJSONObjectAll.getString("ACCESS_KEY_ID");
            secretAccessKey = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
            // The server-supplied time, not the device clock, goes into the uploaded file name.
            voiceT = mJSONObjectAll.getString("time");

            //3.put 2 baidu bos
            if(voiceT.isEmpty()) {
                return;
            }
            barr = getBytesByFile(voiceFilePath);
            if(barr.length <= 0) {
                return;
            }

            //4.存数据库、文件改名、存云并发送
            if(flag == FLAG_CHAT) {
                //手机号_收信手机号_发送时间_语音时长(单位秒)
                nameString = myPhone+"_"+targetPhone+"_"+voiceT+"_"+voiceLengthTime+fomatTail;
                // One flag ties together the local row and the socket message for this content.
                String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
                //1.存于对话数据库
                sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String timeStr = sdf.format(new Date());
                String txts = "";
                // The message row is stored before uploading, so the list shows it immediately.
                // The stored name carries a leading dot to match the renamed local file.
                // voiceMsgId is kept so the catch block can mark the row failed.
                voiceMsgId = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetPhone, 1,
                        "", Long.parseLong(timeStr), 0, 6,
                        0, "."+nameString, txts, uniqContentFlag, "",
                        "", 0,0,"","",
                        "", "", "", 0, -1, false);

                //2.更新chat user
                ChatUserInfo chatUserInfo = new ChatUserInfo(targetPhone, 0, iconUrl, iconName, nickname);
                chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_voice));
                ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone, chatUserInfo, 0, 0);
                // Posted before the upload, so the list refreshes without waiting for the network.
                myHandler.sendEmptyMessage(MSG_REFRESH_CHAT_LIST);

                // Plain concatenation: phones A and B with row id 12 give AB12.
                String myUniqueId = myPhone + targetPhone + voiceMsgId;

                //3.文件转名，后于发送
                try {
                    // Bytes were already read into barr, so a failed rename is ignored and the
                    // upload still uses the recorded audio.
                    String n = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioChatDirStr+"."+nameString;
                    File f1 = new File(voiceFilePath);
                    File f2 = new File(n);
                    f1.renameTo(f2);
                } catch (Exception e) {
                }

                //4.存云 和 发消息
                BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
                // Built with the keys fetched from the server, unlike the transcription path,
                // which uses the two-argument createBosClient.
                BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com", accessKeyId, secretAccessKey);
                mSaveImageUtil.putObject(c, nameString, barr, "audiochat2");
                // Sent only after putObject returns, so the receiver can fetch the object by name.
                mySocketClient.sendChatVoice(targetPhone, myUniqueId, nameString, uniqContentFlag);
            } else if(flag == FLAG_EVENT){
                // Event names have the form eventId_phone_time_length.amr.
                nameString = eventId+"_"+myPhone+"_"+voiceT+"_"+voiceLengthTime+fomatTail;

                //1.存于数据库
                String uniqueContentId = NumUtil.getChatContentUniqueFlag();
                // Public address of the same object that is uploaded below to bucket audioevent2.
                String voiceUrl = "https://audioevent2.cdn.bcebos.com/"+nameString;
                //flag=6 语音，字段：uniqFlag前加上点. 本地图像，本地语音
                ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(-1, myInfo, "", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()), false, 6, "."+nameString, voiceUrl,"","",0,0);
                mActivityMsgInfo.setIsRecall(false);
                mActivityMsgInfo.setStatus(0);
                mActivityMsgInfo.setUniqueFlag(uniqueContentId);
                voiceMsgId = ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, eventId, mActivityMsgInfo);
                myHandler.sendEmptyMessage(MSG_REFRESH_CHAT_LIST);

                //2.文件转名，后于发送
                try {
                    String n = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioEventDirStr+"."+nameString;
                    File f1 = new File(voiceFilePath);
                    File f2 = new File(n);
                    f1.renameTo(f2);
                } catch (Exception e) {
                }

                //3.存云 和 发消息
                BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
                BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com", accessKeyId, secretAccessKey);
                mSaveImageUtil.putObject(c, nameString, barr, "audioevent2");
                // The stored message id is passed as the callback's first argument.
                mRecordListener.sendVoice2Server( voiceMsgId, nameString, uniqueContentId);
            }

        } catch (Exception e) {
            // The exception message is toasted through the handler because this runs off the
            // handler's thread. A row already stored (id above 0) is marked failed: status 2 for
            // chat, MSM_STATUS_FAILED for every other flag.
            Message msg = new Message();
            msg.obj = e.getMessage();
            msg.what = MSG_TOAST;
            myHandler.sendMessage(msg);
            if(flag == FLAG_CHAT) {
                if(voiceMsgId > 0) {
                    ChatInfoLocalHelper.setChatMsgStatus(mActivity, myPhone, targetPhone, voiceMsgId, 2);
                    myHandler.sendEmptyMessage(MSG_REFRESH_CHAT_LIST);
                }
            } else {
                if(voiceMsgId > 0) {
                    ActivityMsgHelper.setMsgStatus(mActivity, myPhone, eventId, voiceMsgId, ActivityMsgInfo.MSM_STATUS_FAILED);
                    myHandler.sendEmptyMessage(MSG_REFRESH_CHAT_LIST);
                }
            }
        }

    }

    //发送语频，先取服务器密钥，再把文件推送到百度云
    public boolean sendVoice() {
        //1.校验
        if(filePath.isEmpty() || voiceLength <= 0) {
            return false;
        }
        // The current path and length are passed by value, so a later recording does not change
        // what this thread sends. recordStatus returns to 0 right away, before the upload
        // finishes.
        Thread t = new Thread(new GetTimeRunnable(this, filePath, voiceLength));
        t.start();
        recordStatus = 0;
        return true;
    }

    private static class PutAudio2Server implements Runnable {
        private WeakReference<RecordAudioHelper> reference;
        private String path;
        PutAudio2Server(RecordAudioHelper s, String path) {
            reference = new WeakReference<>(s);
        }
        @Override
        public void run() {
            RecordAudioHelper h = reference.get();
            if(h != null) {
                h.put2Server(path);
            }
        }
    }

    /**
     * Carries a file name and bytes to runPutFileToLocal on another thread.
     */
    private static class PutFileToLocalRunnable implements Runnable {
        private WeakReference<RecordAudioHelper> reference;
        private String fileName;
        private byte[] content;
        PutFileToLocalRunnable(RecordAudioHelper s, String fileName, byte[] content) {
            reference = new WeakReference<>(s);
            this.fileName = fileName;
            this.content = content;
        }
        @Override
        public void run() {
            reference.get().runPutFileToLocal(fileName, content);
        }
    }

    /**
     * Holds the helper weakly, so queued messages do not keep it alive. If it has been collected,
     * messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<RecordAudioHelper> reference;
        MyHandler(RecordAudioHelper h) { reference = new WeakReference<>(h); }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecordAudioHelper h = reference.get();
            if(h != null) {
                h.handleMy(msg);
            }
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks. It returns null if the file is missing or reading
     * fails before toByteArray, and an empty array for an empty file.
     */
    public static byte[] getBytesByFile(String pathStr) {
        byte[] data = null;
        File file = new File(pathStr);
        if (!file.exists()) {
            return data;
        } else {
            FileInputStream fis = null;
            ByteArrayOutputStream bos = null;
            try {
                fis = new FileInputStream(file);
                bos = new ByteArrayOutputStream(1024);

                byte[] b = new byte[1024];
                int n;
                while ((n = fis.read(b)) != -1) {
                    bos.write(b, 0, n);
                }

                data = bos.toByteArray();
            } catch (Exception e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (Exception e) {
                    }
                }
            }
            return data;
        }
    }

    private void put2Server(String filePath) {
    }

    //录音文件路径
    public String getFilePath() {
        return filePath;
    }

    //取城市空间语音
    public String getCityMsgVoiceFile() {
        // Moves the current recording to the fixed name cityMsgVoice.amr, replacing any earlier
        // one. It returns that path, or an empty string when no recording exists. filePath itself
        // is not updated.
        String p = "";
        try {
            if(filePath.isEmpty()) {
                return p;
            }
            p = mActivity.getExternalFilesDir(null)+"/.memory/"+audioDirStr+audioCityMsgDirStr+"cityMsgVoice"+fomatTail;
            File f1 = new File(filePath);
            File f2 = new File(p);
            if(f2.exists()) f2.delete();
            f1.renameTo(f2);
            f1.delete();
        } catch (Exception e) {
        }
        return p;
    }

    //清除录制信息
    public void clearInfo() {
        // Status is reset first, so later calls see no recording even if stopping below throws.
        recordStatus = 0;

        // stop is inside its own try block, so an exception from it does not prevent the file
        // deletion below.
        try {
            if(mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
        } catch (Exception e) { }

        try {
            if(!filePath.isEmpty()) {
                File f = new File(filePath);
                if(f.exists()) {
                    f.delete();
                }
            }
        } catch (Exception e2) {}
        filePath = "";

        voiceTxt = "";
        voiceTxtEmpty = false;
    }

    //暂停录制
    public void pauseRecord() {
        // Stops and deletes the in-progress recording rather than keeping it for resuming. The
        // status ends at 0 on every path.
        try {
            if(recordStatus != 1 || mMediaRecorder == null) {  //不是正在录制状态
                recordStatus = 0;
            } else {
                recordStatus = 0;
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
                File f = new File(filePath);
                if(f.exists()) f.delete();
                filePath = "";
                voiceTxtEmpty = false;
            }

            voiceTxt = "";

        } catch (Exception e) {
            recordStatus = 0;
        }
    }

}
