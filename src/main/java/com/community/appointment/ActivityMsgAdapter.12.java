package com.community.appointment;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.dialog.UsrInfoDialog;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This adapter holds the messages for one invitationId, as seen by myPhone. Resend paths replace
 * mData with a fresh list from ActivityMsgHelper before notifying the view.
 */
public class ActivityMsgAdapter extends BaseAdapter {


    private CommunityActivity mActivity;
    private ChatMsgAdapter.ChatDialogListener mChatDialogListener;
    private RefreshActivityMsgListener refreshActivityMsgListener;
    private ActivityMsgDialog.QuoteListener mQuoteListener;
    private MySocketClient mySocketClient = null;

    private ArrayList<ActivityMsgInfo> mData;
    private ListView mListView;

    private String invitationId;
    private String myPhone;
    /**
     * This is read when resending an emoji, as the recipients passed to sendActivityEmoji.
     */
    private volatile String otherPhones;
    private int screenWidth;

    /**
     * This cache of shared image info is keyed by a message's shareExtraInfo and is read from
     * click handlers.
     */
    private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap;

    /**
     * This guards against starting a second event-info request while one is running. It is set by
     * ShareItemListener.
     */
    private boolean gettingEventInfo;

    private ChatMsgAdapter.HideInputListener mHideInputListener;


    /**
     * These are callbacks into the host. sendMsg and sendVoice are used by resend, and
     * longClickUsrIcon is used by re-edit of @ messages.
     */
    public interface RefreshActivityMsgListener {
        void longClickUsrIcon(String phoneNumber);
        boolean showImgListView();
        boolean showLocationListView();
        boolean showFileListView();
        boolean showWebListView();
        boolean showVideoListView();

        void sendMsg(String msg, int localId, int quoteId,String uniqueFlag);
        void sendVoice(int localId,String voiceName,String uniqueFlag);

        void reGetInfo(int localId);
        void reGetLocalMsg();

        void showMemberList(ArrayList<MyUserInfo> mData);

        void refresh(Boolean refreshMemberList);
    }


    // Re-edit a message: restores its text, or opens the quote dialog when the quoted message still exists
    private class ReEditMsgListener implements View.OnClickListener{
        private ActivityMsgInfo mActivityMsgInfo;

        ReEditMsgListener(ActivityMsgInfo mActivityMsgInfo) {
            this.mActivityMsgInfo = mActivityMsgInfo;
        }

        @Override
        public void onClick(View v) {
            try {

                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();


                // A quoteId of 0 means the message quotes nothing.
                if (mActivityMsgInfo.getQuoteId()!=0){
                    ActivityMsgInfo quoteActivityMsgInfo = ActivityMsgHelper.getActivityMsgByMsgId(mActivity,myPhone,invitationId,
                            mActivityMsgInfo.getQuoteId());
                    if (quoteActivityMsgInfo!=null){
                        boolean isQuoteMsgRecall = quoteActivityMsgInfo.getIsRecall();
                        // A quote that was recalled, or that is no longer found locally, falls
                        // back to restoring plain text. Only a live quote opens the quote dialog.
                        if (isQuoteMsgRecall){
                            if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                                ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                            }
                        } else {
                            if (ActivityMsgAdapter.this.mQuoteListener!=null){
                                ActivityMsgAdapter.this.mQuoteListener.showQuoteDialog(quoteActivityMsgInfo,mActivityMsgInfo.getMsg());
                            }
                        }

                    } else {
                        if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                            ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                        }
                    }
                } else if (!mActivityMsgInfo.getAtPhoneNum().isEmpty()){
                    String atPhone = mActivityMsgInfo.getAtPhoneNum();
                    if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                        ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                    }
                    if (!atPhone.equals(myPhone)){
                        if (ActivityMsgAdapter.this.refreshActivityMsgListener!=null){
                            ActivityMsgAdapter.this.refreshActivityMsgListener.longClickUsrIcon(atPhone);
                        }
                    }
                } else {
                    if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                        ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                    }
                }

                // The list is refreshed after every branch, even one where no listener was set.
                notifyDataSetChanged();

            } catch (Exception e){}

        }
    }

    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            try {
                // This runs on the Timer's thread and only posts message 13 to myHandler. Any
                // exception here is swallowed.
                myHandler.sendEmptyMessage(13);
            } catch (Exception e) {}
        }

    }

    /**
     * This is a static class holding a weak reference, so the upload thread does not keep the
     * adapter alive. If the adapter has been collected, the upload is skipped silently.
     */
    private static class PutBmp2Server implements Runnable{
        private int localId;
        private Bitmap bmp;
        private String imgName;
        private String uniqueFlag;
        private WeakReference<ActivityMsgAdapter> reference;

        PutBmp2Server(int localId, Bitmap bmp, String imgName, String uniqueFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.bmp = bmp;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            this.reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog!=null){
                mChatDialog.put2Server(localId,bmp,imgName,uniqueFlag);
            }
        }
    }

    /**
     * Same pattern as PutBmp2Server, and it also carries the video path and the cover bitmap taken
     * before the thread starts.
     */
    private static class PutVideo2Server implements Runnable{
        private int localId;
        private String videoPath;
        private Bitmap bmp;
        private String name;
        private String uniqFlag;

        private WeakReference<ActivityMsgAdapter> reference;

        PutVideo2Server(int localId, String videoPath, Bitmap bmp, String name, String uniqFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.videoPath = videoPath;
            this.bmp = bmp;
            this.name = name;
            this.uniqFlag = uniqFlag;
            this.reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog!=null){
                mChatDialog.putVideo2Server(localId,videoPath,bmp,name,uniqFlag);
            }
        }
    }


    private class SendFailedListener implements View.OnClickListener{
        private int pos;

        SendFailedListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // The field is read once so that the null check and the rest of the click see the same
            // client. With no client, a click does nothing at all.
            MySocketClient client = mySocketClient;
            try {
                if (client!=null){
                    // pos was captured when the row was bound, but mData is read at click time. If
                    // the list has been reloaded since then, pos can point at a different message.
                    ActivityMsgInfo mActivityMsgInfo = mData.get(pos);
                    int oldLocalId = mActivityMsgInfo.getlocalId();

                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
                        int contentType = mActivityMsgInfo.getContentType();
                        // video
                        if (contentType==8){
                            String filePath = mActivityMsgInfo.getVideoOriLocalPath();
                            File videoFile = new File(filePath);
                            if (videoFile.exists()){

                                    Bitmap bmpBitmap = VideoUtil.getVideoCoverPhoto(filePath);
                                    int localId = ActivityMsgHelper.reSendVideo(mActivity,invitationId,mActivityMsgInfo.getImgName(),
                                            myPhone,filePath,mActivityMsgInfo.getUniqueFlag());

                                    // The list is reloaded from ActivityMsgHelper before the local
                                    // id is checked, so the row stays in step with stored messages
                                    // even when the resend yields a negative id.
                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();

                                    // The upload thread and the timer start only for a
                                    // non-negative local id. Otherwise the reloaded row is all
                                    // that changes.
                                    if (localId>=0){
                                        mListView.setSelection(mData.size()-1);

                                        String imgNameString = mActivityMsgInfo.getImgName();
                                        // An empty image name makes substring(0,1) throw, and that
                                        // ends the resend with a toast. A leading "." is removed
                                        // before the name is sent.
                                        if (".".equals(imgNameString.substring(0,1))){
                                            imgNameString = imgNameString.substring(1,imgNameString.length());
                                        }

                                        // The upload name drops the last four characters as well
                                        // as any leading dot, so ".clip.mp4" becomes "clip.mp4"
                                        // and then "clip". This assumes a three-letter extension;
                                        // a name shorter than four characters throws, and the
                                        // outer catch shows the exception message as a toast.
                                        new Thread(new PutVideo2Server(localId,filePath,bmpBitmap,imgNameString.substring(0,imgNameString.length() - 4)
                                                ,mActivityMsgInfo.getUniqueFlag(),ActivityMsgAdapter.this)).start();
                                        // Each resend creates its own Timer, and so its own
                                        // thread. After 60 seconds it posts message 13 to
                                        // myHandler whether or not the upload has finished.
                                        new Timer().schedule(new MyTimerTask(),60*1000);


                                    }


                            } else {
                                MyToastUtil.showToast(mActivity,"本地视频已不存在",screenWidth);

                                ActivityMsgHelper.deleteVideoMsg(mActivity,myPhone,invitationId,mActivityMsgInfo.getUniqueFlag());
                                mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                notifyDataSetChanged();
                            }
                            // image; if it can no longer be loaded, the message is deleted
                        } else if (contentType==4){
                            // When the stored image can no longer be loaded, its row is deleted
                            // and a failure toast is shown. No upload is tried.
                            Bitmap mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,mActivityMsgInfo.getImgName(),1500);
                                if (mBmp!=null){
                                    int localId = ActivityMsgHelper.reSendImg(mActivity,invitationId,mActivityMsgInfo.getImgName(),
                                            myPhone);

                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();

                                    if (localId>=0){
                                        mListView.setSelection(mData.size()-1);

                                        String imgNameString = mActivityMsgInfo.getImgName();
                                        if (".".equals(imgNameString.substring(0,1))){
                                            imgNameString = imgNameString.substring(1,imgNameString.length());
                                        }
                                        new Thread(new PutBmp2Server(localId,mBmp,imgNameString,mActivityMsgInfo.getUniqueFlag(),
                                                ActivityMsgAdapter.this)).start();
                                        new Timer().schedule(new MyTimerTask(),60*1000);
                                    }
                                } else {
                                    ActivityMsgHelper.deleteImgMsg(mActivity,myPhone,invitationId,mActivityMsgInfo.getImgName());
                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();

                                    MyToastUtil.showToast(mActivity,"发送失败",screenWidth);
                                }
                            // text
                        } else if (contentType==1){
                            // A text message is resent only when it already has a non-negative
                            // local id.
                            if (oldLocalId>=0){
                                int localId = ActivityMsgHelper.reSendWord(mActivity,invitationId,oldLocalId,myPhone,
                                        mActivityMsgInfo.getMsg(),mActivityMsgInfo.getQuoteId(),
                                        mActivityMsgInfo.getAtPhoneNum());

                                mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                notifyDataSetChanged();

                                // Only a local id that differs from the old one counts as a new
                                // attempt. An equal id means nothing is sent and no timer is
                                // started.
                                if (localId!=oldLocalId){
                                    mListView.setSelection(mData.size()-1);
                                    refreshActivityMsgListener.sendMsg(mActivityMsgInfo.getMsg(),localId,
                                            mActivityMsgInfo.getQuoteId(),mActivityMsgInfo.getUniqueFlag());


                                    // Text and emoji use a 5 second timer, while image, video and
                                    // voice uploads use 60 seconds.
                                    new Timer().schedule(new MyTimerTask(),5*1000);
                                }
                            }
                            //表情
                        } else if (contentType==14||contentType==13){
                            int localId = ActivityMsgHelper.reSendEmoji(mActivity,invitationId,oldLocalId,myPhone,contentType);

                            mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                            notifyDataSetChanged();
                            if (localId!=oldLocalId){
                                mListView.setSelection(mData.size()-1);

                                String imgNamt = mActivityMsgInfo.getImgName();

                                if (".".equals(imgNamt.substring(0,1))){
                                    imgNamt = imgNamt.substring(1,imgNamt.length());
                                }

                                // Content type 14 is sent as emoji type 1 and 13 as type 2. The
                                // value 0 cannot be sent from here, because only 13 and 14 reach
                                // this branch.
                                int emojiType = 0;
                                if (contentType==14){
                                    emojiType = 1;
                                } else if (contentType==13){
                                    emojiType = 2;
                                }

                                mySocketClient.sendActivityEmoji(myPhone,otherPhones,invitationId,imgNamt,
                                        emojiType,localId,mActivityMsgInfo.getUniqueFlag());


                                new Timer().schedule(new MyTimerTask(),5*1000);

                            }
                            //语音
                        } else if (contentType==6){
                            String voiceFilePath = RecordAudioHelper.getEventVoicePathFile(mActivity,mActivityMsgInfo.getImgName());
                            File voiceFile = new File(voiceFilePath);
                            // If the voice file is gone, the click does nothing and shows no
                            // toast, unlike the video branch.
                            if (voiceFile.exists()){
                                int localId = ActivityMsgHelper.reSendVoice(mActivity,invitationId,oldLocalId,myPhone);
                                // Voice checks for a non-negative id first and then for a changed
                                // id. Only when both pass is the row reloaded and the voice handed
                                // to the listener.
                                if (localId>=0){

                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();
                                    if (localId!=oldLocalId){
                                        mListView.setSelection(mData.size()-1);

                                        String imgNamt = mActivityMsgInfo.getImgName();

                                        if (".".equals(imgNamt.substring(0,1))){
                                            imgNamt = imgNamt.substring(1,imgNamt.length());
                                        }

                                        refreshActivityMsgListener.sendVoice(localId,imgNamt,mActivityMsgInfo.getUniqueFlag());

                                        new Timer().schedule(new MyTimerTask(),60*1000);
                                    }
                                }
                            }

                        }
                    } else {
                        // With no network, only a toast is shown and the stored message stays
                        // unchanged.
                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                    }
                }
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
            }

        }
    }


    private class ShareItemListener implements View.OnClickListener{
        ActivityMsgInfo mActivityMsgInfo;

        ShareItemListener(ActivityMsgInfo mActivityMsgInfo) {
            this.mActivityMsgInfo = mActivityMsgInfo;
        }

        @Override
        public void onClick(View v) {
            String shareExtraInfo = mActivityMsgInfo.getShareExtraInfo();
            if (mActivityMsgInfo.getContentType()==10){
                // shareImgMap is a ConcurrentHashMap, which rejects null keys. A null
                // shareExtraInfo makes this lookup throw, and this listener has no catch.
                if (!shareImgMap.containsKey(shareExtraInfo)){
                    // On a cache miss, the image info is fetched on a background thread with
                    // showDialog true. On a hit, the dialog opens directly from the cached entry.
                    new Thread(new GetOneImgInfoRunnable(ActivityMsgAdapter.this,shareExtraInfo,true)).start();
                } else {
                    showImgDialog(shareImgMap.get(shareExtraInfo));
                }
            } else if (mActivityMsgInfo.getContentType()==11){
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,shareExtraInfo);
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity,shareExtraInfo,1,remark,0);
                mUsrInfoDialog.setForceShowChatBtn();
                mUsrInfoDialog.showDialog();
            } else if (mActivityMsgInfo.getContentType()==12){
                // avoid starting a second request while one is running
                if (!gettingEventInfo){
                    // The flag is set on the click thread before the thread starts, so a second
                    // quick click sees it already set.
                    gettingEventInfo = true;
                    new Thread(new GetEventInfoRunnable(ActivityMsgAdapter.this,shareExtraInfo,true)).start();
                }
            } else if (mActivityMsgInfo.getContentType()==15){
                new Thread(new GetQuestionInfoRunnable(ActivityMsgAdapter.this,shareExtraInfo)).start();
            }

            // The input is hidden after every share click, including content types not handled
            // above.
            if (mHideInputListener!=null){
                mHideInputListener.hide();
            }
        }
    }


    private class QuoteVoiceClickListener implements View.OnClickListener{
        String voiceName;
        String voiceUrl;

        QuoteVoiceClickListener(String voiceName,String voiceUrl) {
            this.voiceName = voiceName;
            this.voiceUrl = voiceUrl;
        }

        @Override
        public void onClick(View v) {
            try {

                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();

                String voiceFileLocalPath = RecordAudioHelper.getEventVoicePathFile(mActivity,voiceName);

                boolean canPlay = false;

                File voiceFile = new File(voiceFileLocalPath);
                if (voiceFile.exists()){
                    // Playback prefers the local file and passes "" for the URL. The URL is used
                    // only when the file is missing and the URL is not empty, and the local path
                    // is then "".
                    canPlay = mActivity.playEventMediaOfMsg("",voiceFileLocalPath,voiceName,new MyVoicePlayerListener());
                } else {
                    if (!voiceUrl.isEmpty()){
                        canPlay = mActivity.playEventMediaOfMsg(voiceUrl,"",voiceName,new MyVoicePlayerListener());
                    }
                }

                // The duration thread starts only when playback actually began.
                if (canPlay){
                    new Thread(new VoiceDurationRunnable(voiceName,ActivityMsgAdapter.this)).start();
                }

            } catch (Exception e){}
        }
    }


    /**
     * The weak reference lets the adapter be collected while the duration thread runs, and the
     * work is then skipped.
     */
    private static class VoiceDurationRunnable implements Runnable{

        private String voiceName;
        private WeakReference<ActivityMsgAdapter> reference;

        VoiceDurationRunnable(String voiceName, ActivityMsgAdapter mChatMsgAdapter) {
            this.voiceName = voiceName;
            this.reference = new WeakReference<>(mChatMsgAdapter);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mImagesNearAdapter = reference.get();
            if (mImagesNearAdapter!=null){
                mImagesNearAdapter.runVoiceDuration(voiceName);
            }
        }
    }

    private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener{


        @Override
        public void finish() {
            // After playback finishes, rows are redrawn. Any exception from the refresh is
            // swallowed.
            try {
                notifyDataSetChanged();
            } catch (Exception e){}
        }
    }


    /**
     * The bitmap is held strongly, and only the adapter is held weakly.
     */
    private static class ScanQrCodeRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private Bitmap bmp;

        ScanQrCodeRunnable(ActivityMsgAdapter mActivityMsgAdapter, Bitmap bmp) {
            this.reference = new WeakReference<ActivityMsgAdapter>(mActivityMsgAdapter);
            this.bmp = bmp;
        }

        @Override
        public void run() {
            ActivityMsgAdapter mActivityMsgAdapter = reference.get();
            if (mActivityMsgAdapter!=null){
                mActivityMsgAdapter.runScanQrCode(bmp);
            }
        }
    }


    /**
     * showDialog is passed through unchanged to runGetOneImgInfo.
     */
    private static class GetOneImgInfoRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private String imgName;
        boolean showDialog;

        GetOneImgInfoRunnable(ActivityMsgAdapter imagesAdapter, String imgName, boolean showDialog) {
            this.reference = new WeakReference<ActivityMsgAdapter>(imagesAdapter);
            this.imgName = imgName;
            this.showDialog = showDialog;
        }

        @Override
        public void run() {
            ActivityMsgAdapter imagesAdapter = reference.get();
            if (imagesAdapter!=null){
                imagesAdapter.runGetOneImgInfo(imgName,showDialog);
            }

        }
    }

    private static class GetQuestionInfoRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private String questionId;

        GetQuestionInfoRunnable(ActivityMsgAdapter imagesAdapter, String questionId) {
            this.reference = new WeakReference<ActivityMsgAdapter>(imagesAdapter);
            this.questionId = questionId;

        }

        @Override
        public void run() {
            ActivityMsgAdapter imagesAdapter = reference.get();
            if (imagesAdapter!=null){
                imagesAdapter.runGetQuestionInfo(questionId);
            }

        }
    }

    private static class GetEventInfoRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private String eventName;
        boolean showDialog;

        GetEventInfoRunnable(ActivityMsgAdapter imagesAdapter, String eventName, boolean showDialog) {
            this.reference = new WeakReference<ActivityMsgAdapter>(imagesAdapter);
            this.eventName = eventName;
            this.showDialog = showDialog;
        }

        @Override
        public void run() {
            ActivityMsgAdapter imagesAdapter = reference.get();
            if (imagesAdapter!=null){
                imagesAdapter.runGetEventInfo(eventName,showDialog);
            }

        }
    }
}
