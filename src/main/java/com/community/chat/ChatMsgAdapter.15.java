package com.community.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import com.community.dialog.UsrInfoDialog;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.RecordAudioHelper;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter for the chat message list. Item listeners reopen shared content and resend failed
 * messages. Slow work runs on plain threads that hold the adapter only weakly.
 */
@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {

    private HideInputListener mHideInputListener;

    private CommunityActivity mActivity;
    private ArrayList<ChatInfo> mData;
    private String myPhone, targetUsrPhone;//targetUsrPhone 指的是 聊天对象

    private boolean gettingEventInfo;

    /**
     * Read and written from the UI thread and from worker threads. It is keyed by image name
     * without its first character.
     */
    private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap;
    private ChatDialog mChatDialog;
    private int screenWidth;

    private MySocketClient mySocketClient;

    /**
     * Opens shared content by type: 10 image, 11 user card, 12 event, 15 question. Other types
     * only hide the input. Without a network connection only the toast is shown.
     */
    private class ShareItemListener implements View.OnClickListener {
        ChatInfo info;
        ShareItemListener(ChatInfo info) {
            this.info = info;
        }
        @Override
        public void onClick(View view) {
            try{
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    if (info.getContentType() == 10) {
                        String localPath = info.getImgName();
                        // The stored image name carries a one-character prefix, and shareImgMap is
                        // keyed by the name without it. An empty name throws here, and the catch
                        // below swallows that, so the tap does nothing.
                        localPath = localPath.substring(1, localPath.length());
                        // A cached image info opens its dialog at once. Otherwise a worker thread
                        // fetches it first.
                        if (!shareImgMap.containsKey(localPath)) {
                            new Thread(new GetOneImgInfoRunnable(ChatMsgAdapter.this, info, true)).start();
                        } else {
                            MyCommunityItemInfo mInfo = shareImgMap.get(localPath);
                            showImgDialog(mInfo);
                        }
                    }else if (info.getContentType() == 11) {
                        String shareUsrPhone= info.getShareUsrPhone();
                        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,shareUsrPhone);
                        UsrInfoDialog mUsrInfoDialog= new UsrInfoDialog(mActivity, shareUsrPhone, 1, remark, 0);
                        mUsrInfoDialog.setForceShowChatBtn();
                        mUsrInfoDialog.showDialog();
                    }else if (info.getContentType() == 12) {
                        String specDate= info.getImgName();
                        specDate = specDate.substring(1, specDate.length());
                        // While this flag is true, further taps on shared events start no new
                        // fetch thread. Only this listener sets it here.
                        if (!gettingEventInfo) {
                            gettingEventInfo = true;
                            new Thread(new GetEventInfoRunnable(ChatMsgAdapter.this, info, true)).start();
                        }
                    }else if (info.getContentType() == 15) {
                        new Thread(new GetQuestionInfoRunnable(ChatMsgAdapter.this, info.getContent())).start();
                    }

                    // The input is hidden after any tap handled while the network is available,
                    // whatever the type.
                    if (mHideInputListener!=null) mHideInputListener.hide();
                }else{
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                }
            }catch (Exception e){
            }
        }
    }
    private class ShareLongListener implements View.OnLongClickListener {
        ChatInfo info;
        ShareLongListener(ChatInfo info) {
            this.info = info;
        }
        @Override
        public boolean onLongClick(View view) {
            // When the dialog reports it is preparing, the long-click menu waits 188 ms so that
            // preparation finishes before the menu appears.
            boolean preparing = mChatDialog.prepareForMsgLongClick();
            if (preparing) {
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showShareLongClickDialog(info);
                    }
                }, 188L);
            } else {
                showShareLongClickDialog(info);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    /**
     * Resends one failed message. The content is checked first, then the message is re-added as
     * new, sent by type, and a delayed refresh is scheduled.
     */
    private class SendFailedListener implements View.OnClickListener {

        private int pos;
        /**
         * pos is an index into mData taken when the listener was made. It must still point to the
         * same message when the user taps. A stale index picks another item or throws, and the
         * catch swallows the throw.
         */
        SendFailedListener(int pos) {
            this.pos = pos;
        }
        @Override
        public void onClick(View view) {
            try{
                // Without a socket client a tap does nothing, not even the network toast.
                if (mySocketClient!=null) {
                    ChatInfo info = mData.get(pos);
                    if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                        return;
                    }
                    mySocketClient.startHeartBeat();

                    int num = info.getNum();
                    int contentType = info.getContentType();
                    // The resend keeps the stored unique flag so it carries the same identity as
                    // the failed message. A fresh flag is made only when none is stored.
                    String chatUniqueFlag = ChatInfoLocalHelper.getChatContentUniqueFlag(mActivity,myPhone,targetUsrPhone,num);
                    if (chatUniqueFlag.isEmpty()) {
                        chatUniqueFlag = NumUtil.getChatContentUniqueFlag();
                    }

                    /** 检测发送内容，比如文件被删除、过大等不满足发送要求的情况；如果有问题，则删除该条并提示发送失败 */
                    boolean contentIsPass = true;
                    Bitmap mBmp = null;
                    // Only image, voice and video are checked against local files. Types 16 and
                    // all others pass unchecked.
                    if (contentType == 4) {
                        if (info.getImgUrl().isEmpty()) {
                            mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
                            if (mBmp==null) {
                                contentIsPass = false;
                            }
                        }else {
                            contentIsPass = true;
                        }
                    }else if (contentType == 6) {
                        String localPath = RecordAudioHelper.getChatVoicePathFile(mActivity,info.getImgName());
                        File voiceFile = new File(localPath);
                        if (!voiceFile.exists()) contentIsPass = false;
                    }else if (contentType == 8) {
                        String localPath= info.getVideoLocalPath();
                        File videoFile = new File(localPath);
                        if (!videoFile.exists()) {
                            contentIsPass = false;
                        }else {
                            // 36700160 bytes is 35 × 1024 × 1024, so a video of 35 MiB or less
                            // passes.
                            if (videoFile.length()>36700160L) contentIsPass = false; // 视频大于35M，则不发送
                        }
                    }else if (contentType == 16) {
                        contentIsPass = true;
                    }

                    if (contentIsPass){
                        // The old row is removed and a new one is added with the current time, so
                        // the resent message gets a new row number. From here on, num is that new
                        // number, and every chatFlag below is built from it.
                        ChatInfoLocalHelper.removeChatDetial(mActivity,myPhone,targetUsrPhone,num,false);
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        Date now = new Date();
                        // The pattern yields a 14-digit number of year, month, day, hour, minute
                        // and second digits. It fits in a long and sorts in time order.
                        long timeLong = Long.parseLong(df.format(now));
                        num = ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone,targetUsrPhone,1,
                                info.getContent(),timeLong,0,contentType,0,info.getImgName(),info.getImgUrl(),chatUniqueFlag,info.getLocationDesc(),info.getLocationAddr(),info.getLatitude(),info.getLongitude(),info.getVideoLocalPath(),info.getVideoUrl(),info.getPoiIdGaode(),info.getShareUsrPhone(),
                                info.getQuotePhone(),
                                info.getQuoteId(),info.getFileLengthByte(),
                                info.getGeneratedAIMsg());

                        // The conversation summary for the target user is rebuilt. Its latest-chat
                        // preview text depends on the content type, and text types use the message
                        // itself.
                        ChatUserInfo chatUserInfo = new ChatUserInfo(targetUsrPhone,0L,"","","");
                        if ((contentType == 13)|| (contentType == 14)) {
                            int emojiImgType = 1;
                            if (contentType == 13) {
                                emojiImgType = 2;
                            }else if (contentType == 14) {
                                emojiImgType = 1;
                            }
                            // The chat flag is the plain concatenation myPhone + targetUsrPhone +
                            // num, e.g. "100" + "200" + 7 gives "1002007". Type 13 maps to emoji
                            // image type 2 and type 14 to type 1.
                            mySocketClient.sendChatEmoji(targetUsrPhone, myPhone + targetUsrPhone + num, info.getImgName().substring(1, info.getImgName().length()), chatUniqueFlag,emojiImgType);
                        }else if (contentType == 4){
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_img));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            String localImgName = info.getImgName();
                            localImgName = localImgName.substring(1, localImgName.length());
                            // An image without a URL needs uploading. mBmp is non-null here,
                            // because the content check fails when it could not be loaded. An
                            // image that already has a URL only has its link sent again.
                            if (info.getImgUrl().isEmpty()) {
                                new Thread(new PutBmp2Server(num, mBmp,chatFlag,localImgName,chatUniqueFlag,ChatMsgAdapter.this)).start();
                            }else {
                                /** 向服务器返回一次Img链接 */
                                String imgUrl = info.getImgUrl();
                                mActivity.mySocketClient.sendImgBmp(targetUsrPhone, chatFlag, localImgName, imgUrl, chatUniqueFlag);
                            }
                        }else if (contentType == 6){
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_voice));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            new Thread(new PutVoice2Server(num, chatFlag,info.getImgName().substring(1, info.getImgName().length()),chatUniqueFlag,ChatMsgAdapter.this)).start();
                        }else if (contentType == 8) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_video));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            Bitmap bmpBitmap = VideoUtil.getVideoCoverPhoto(info.getVideoLocalPath());
                            // This drops the one-character prefix and a four-character extension,
                            // e.g. "xclip.mp4" gives "clip". A name shorter than five characters
                            // throws.
                            new Thread(new PutVideo2Server(num,info.getVideoLocalPath(),chatFlag,info.getImgName().substring(1,info.getImgName().length()-4),chatUniqueFlag,bmpBitmap,ChatMsgAdapter.this)).start();
                        }else if (contentType == 16) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_file));
                            String fileMd5= info.getVideoLocalPath();
                            String fileUrl = info.getImgUrl();
                            String chatFlag = myPhone + targetUsrPhone + num;
                            // With no file URL, nothing is sent. The row is still re-added and the
                            // preview updated.
                            if (!fileUrl.isEmpty()) {
                                mySocketClient.sendChatFile(targetUsrPhone,chatFlag,info.getImgName(),fileUrl,fileMd5,chatUniqueFlag,info.getFileLengthByte());
                            }
                        }else if (contentType == 5) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_location));
                            mySocketClient.sendChatLocationMsg(targetUsrPhone, myPhone + targetUsrPhone + num,chatUniqueFlag,info.getLocationDesc(),info.getLocationAddr(),info.getLatitude(),info.getLongitude(),info.getPoiIdGaode());
                        }else if (contentType == 10) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_img));
                            mySocketClient.sendShareImgMsg(targetUsrPhone,info.getImgName().substring(1,info.getImgName().length()), myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 11) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_usr));
                            mySocketClient.sendShareUsrMsg(targetUsrPhone,info.getShareUsrPhone(), myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 12) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_event));
                            mySocketClient.sendShareEventMsg(targetUsrPhone,info.getImgName().substring(1,info.getImgName().length()),myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 15) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_question));
                            mySocketClient.sendShareQuestionMsg(targetUsrPhone,info.getContent(), myPhone + targetUsrPhone + num,chatUniqueFlag);
                        }else if (contentType == 17) {
                            chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_web));
                            String chatFlag = myPhone + targetUsrPhone + num;
                            mySocketClient.sendWebMsg(targetUsrPhone,info.getImgName(),info.getImgUrl(),chatFlag,chatUniqueFlag);
                        }else if (contentType == 1 || contentType == 2 || contentType == 3){
                            chatUserInfo.setOriLatestChat(info.getContent());

                            // A message with a quote phone goes out as a quote message and keeps
                            // the quoted id.
                            if (info.getQuotePhone().isEmpty()) {
                                mySocketClient.sendChatMsg(targetUsrPhone, info.getContent(), myPhone + targetUsrPhone + num,chatUniqueFlag,info.getGeneratedAIMsg());
                            }else {
                                mySocketClient.sendQuoteChatMsg(targetUsrPhone, info.getContent(), myPhone + targetUsrPhone + num,chatUniqueFlag,info.getQuotePhone(),info.getQuoteId(),info.getGeneratedAIMsg());
                            }
                        }

                        // The summary is stored before the list refresh, so the refreshed view
                        // shows the new preview.
                        ChatInfoLocalHelper.addChatUserInfo(mActivity,myPhone,chatUserInfo,0,0);
                        mChatDialog.getDetailDataAndRefresh(false,true);

                        // 因为图片和视频的发送 ，延迟更长一些。 因为图片视频可能需要转存
                        MyTimerTask mTimerTask = new MyTimerTask();
                        Timer timer = new Timer();
                        int delayTime = 5000;
                        // Uploads of a new image, voice, video or file get 60 s before the refresh
                        // message fires. Everything else gets 5 s. Each resend creates its own
                        // Timer.
                        if ((contentType == 4 && info.getImgUrl().isEmpty()) || (contentType == 8) ||(contentType == 6) || (contentType == 16)) {
                            delayTime = 60000;
                        }
                        timer.schedule(mTimerTask, delayTime); // 这个存储过程要一定时间，至少看到 转圈的动画

                    }else {
                        // Content that fails the check is removed with the flag set to true.
                        // Nothing is sent, and the user sees the failure toast.
                        ChatInfoLocalHelper.removeChatDetial(mActivity,myPhone,targetUsrPhone,num,true);
                        mChatDialog.getDetailDataAndRefresh(false,true);
                        MyToastUtil.showToast(mActivity,"发送失败",screenWidth);
                    }
                }
            }catch (Exception e){
            }
       }
    }

    private static class ScanQrCodeRunnable implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private  Bitmap bmp;
        ScanQrCodeRunnable(ChatMsgAdapter chatMsgAdapter, Bitmap bmp) {
            reference = new WeakReference<>(chatMsgAdapter);
            this.bmp = bmp;
        }

        @Override
        public void run() {
            reference.get().runScanQrCode(bmp);
        }
    }
    /**
     * Holds the adapter weakly so a pending upload does not keep it alive. If the adapter is gone,
     * run does nothing.
     */
    private static class PutVoice2Server implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private  int num;
        private  String chatFlag;
        private String imgName,uniqContentFlag;
        PutVoice2Server(int num, String chatFlag, String imgName,String uniqContentFlag, ChatMsgAdapter chatMsgAdapter) {
            this.num = num;
            this.chatFlag = chatFlag;
            this.imgName = imgName;
            this.uniqContentFlag = uniqContentFlag;
            reference = new WeakReference<>(chatMsgAdapter);
        }

        @Override
        public void run() {
            ChatMsgAdapter chatMsgAdapter = reference.get();
            if (chatMsgAdapter!=null) chatMsgAdapter.putVoice2Server(num,chatFlag,imgName,uniqContentFlag);
        }
    }
    /**
     * Same weak-reference rule as PutVoice2Server. The cover bitmap is taken on the calling thread
     * before this starts.
     */
    private static class PutVideo2Server implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private  int num;
        private  String path,chatFlag,fileName,uniqContentFlag;
        private Bitmap bmp;
        PutVideo2Server(int num,String path, String chatFlag,String fileName,String uniqContentFlag,Bitmap bmp, ChatMsgAdapter chatMsgAdapter) {
            this.num = num;
            this.path = path;
            this.fileName =fileName;
            this.uniqContentFlag = uniqContentFlag;
            this.chatFlag = chatFlag;
            this.bmp =bmp;
            reference = new WeakReference<>(chatMsgAdapter);
        }

        @Override
        public void run() {
            ChatMsgAdapter chatMsgAdapter = reference.get();
            if (chatMsgAdapter!=null) chatMsgAdapter.putVideo2Server(num,path,chatFlag,fileName,uniqContentFlag,bmp);
        }
    }
    /**
     * Same weak-reference rule. The bitmap is the one already loaded by the content check.
     */
    private static class PutBmp2Server implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private Bitmap bmp;
        private String chatFlag;
        private String imgName,uniqContentFlag;

        PutBmp2Server(int num, Bitmap bmp, String chatFlag, String imgName,String uniqContentFlag, ChatMsgAdapter chatMsgAdapter) {
            this.num = num;
            this.bmp = bmp;
            this.chatFlag = chatFlag;
            this.imgName = imgName;
            this.uniqContentFlag = uniqContentFlag;
            reference = new WeakReference<>(chatMsgAdapter);
        }

        @Override
        public void run() {
            ChatMsgAdapter chatMsgAdapter = reference.get();
            if (chatMsgAdapter!=null) chatMsgAdapter.put2Server(num,bmp,chatFlag,imgName,uniqContentFlag);
        }
    }
    /**
     * Posts message 1 to myHandler from the timer thread, so the handler does the work on its own
     * thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                myHandler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
        }
    }

    private static class GetQuestionInfoRunnable implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private String questionId;
        GetQuestionInfoRunnable(ChatMsgAdapter chatMsgAdapter, String questionId) {
            reference = new WeakReference<>(chatMsgAdapter);
            this.questionId = questionId;
        }
        @Override
        public void run() {
            reference.get().runGetQuestionInfo(questionId);
        }
    }
    private static class GetOneImgInfoRunnable implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private ChatInfo mChatInfo;
        boolean showDialog;
        GetOneImgInfoRunnable(ChatMsgAdapter chatMsgAdapter, ChatInfo mChatInfo, boolean showDialog) {
            reference = new WeakReference<>(chatMsgAdapter);
            this.mChatInfo = mChatInfo;
            this.showDialog = showDialog;
        }
        @Override
        public void run() {
            reference.get().runGetOneImgInfo(mChatInfo, showDialog);
        }
    }
    private static class GetEventInfoRunnable implements Runnable{
        private WeakReference<ChatMsgAdapter> reference;
        private ChatInfo mChatInfo;
        boolean showDialog;
        GetEventInfoRunnable(ChatMsgAdapter chatMsgAdapter, ChatInfo mChatInfo, boolean showDialog) {
            reference = new WeakReference<>(chatMsgAdapter);
            this.mChatInfo = mChatInfo;
            this.showDialog = showDialog;
        }
        @Override
        public void run() {
            reference.get().runGetEventInfo(mChatInfo, showDialog);
        }
    }
}
