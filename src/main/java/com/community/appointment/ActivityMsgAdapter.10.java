package com.community.appointment;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.ProcessImgDialog;
import com.community.chat.ShareChatListSemiDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.pelnoren.subtitle.Save2Local;
import com.my.other.AudioUtils;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;

/**
 * List adapter for activity messages. Its inner classes handle long-click menus, background
 * loading and downloads, and image and icon callbacks for each row.
 */
public class ActivityMsgAdapter extends BaseAdapter{
    private CommunityActivity mActivity;
    private ChatMsgAdapter.HideInputListener mHideInputListener;
    private ActivityMsgDialog.QuoteListener mQuoteListener;
    /**
     * Holds the adapter only weakly, so a worker thread started from a menu doesn't keep it alive.
     * If the adapter has been collected, run does nothing.
     */
    private static class AddExistedEmojiRunnable implements Runnable{
        private WeakReference<ActivityMsgAdapter> reference;
        private String emojiName;
        private int emojiType;
        AddExistedEmojiRunnable(ActivityMsgAdapter mChatMsgAdapter, String emojiName, int emojiType){
            reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
            this.emojiName = emojiName;
            this.emojiType = emojiType;
        }
        @Override
        public void run() {
            ActivityMsgAdapter mAdapter = reference.get();
            if(mAdapter != null){
                mAdapter.runAddEmoji(emojiName, emojiType);
            }
        }
    }
    /**
     * Runs on a new thread from menu action 15. It gets a bitmap already loaded on the UI thread.
     */
    private static class ScanQrCodeRunnable implements Runnable{
        private WeakReference<ActivityMsgAdapter> reference;
        private Bitmap bmp;
        ScanQrCodeRunnable(ActivityMsgAdapter mActivityMsgAdapter, Bitmap bmp){
            reference = new WeakReference<ActivityMsgAdapter>(mActivityMsgAdapter);
            this.bmp = bmp;
        }
        @Override
        public void run() {
            reference.get().runScanQrCode(bmp);
        }
    }
    /**
     * Started from menu action 11 with a local video path. That path exists only if the local copy
     * was found first.
     */
    private class UsrDownloadRunnable implements Runnable{
        private WeakReference<ActivityMsgAdapter> reference;
        private String videoPath;
        UsrDownloadRunnable(ActivityMsgAdapter mAdapter, String videoPath){
            reference = new WeakReference<ActivityMsgAdapter>(mAdapter);
            this.videoPath = videoPath;
        }
        @Override
        public void run() {
            reference.get().runUsrDownload(videoPath);
        }
    }
    /**
     * Shared by menu action 12 and by the file preview listener. The name and URL are fixed when
     * the runnable is built.
     */
    private class FileDownloadRunnable implements Runnable{
        private WeakReference<ActivityMsgAdapter> reference;
        private String fileName;
        private String fileUrl;
        FileDownloadRunnable(ActivityMsgAdapter mAdapter, String fileName, String fileUrl){
            reference = new WeakReference<ActivityMsgAdapter>(mAdapter);
            this.fileName = fileName;
            this.fileUrl = fileUrl;
        }
        @Override
        public void run() {
            reference.get().runFileDownload(fileName, fileUrl);
        }
    }
    /**
     * Started from menu action 10, and only after the network check passes. The image name comes
     * from the message's share extra info.
     */
    private static class CheckAllowShareRunnable implements Runnable{
        private String imgName;
        private WeakReference<ActivityMsgAdapter> reference;
        CheckAllowShareRunnable(String imgName, ActivityMsgAdapter mChatMsgAdapter){
            this.imgName = imgName;
            reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
        }
        @Override
        public void run() {
            reference.get().runCheckAllowShare(imgName);
        }
    }
    /**
     * Static Handler with a weak adapter reference, so a queued message can't keep the adapter
     * alive. The image name is read from the info when the message is handled, not when the
     * handler is built.
     */
    private static class MyChatImgHandler extends Handler{
        private ImageView mImageView;
        private ActivityMsgInfo mChatInfo;
        private WeakReference<ActivityMsgAdapter> reference;
        MyChatImgHandler(ImageView mImageView, ActivityMsgAdapter mChatMsgAdapter,
                         ActivityMsgInfo mChatInfo){
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
            reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if(mChatMsgAdapter != null){
                mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
            }
        }
    }
    /**
     * General-purpose handler. If the adapter has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler{
        private WeakReference<ActivityMsgAdapter> reference;
        MyHandler(ActivityMsgAdapter mAdapter){
            reference = new WeakReference<ActivityMsgAdapter>(mAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter mAdapter = reference.get();
            if(mAdapter != null){
                mAdapter.handleMy(msg);
            }
        }
    }
    /**
     * Binds one ImageView and icon name per handler. Each row's icon result goes back to the view
     * it was started for.
     */
    private static class MyIconHandler extends Handler{
        private ImageView iconImg;
        private String iconName;
        private WeakReference<ActivityMsgAdapter> reference;
        MyIconHandler(ImageView imgView, String name, ActivityMsgAdapter mActivityMsgAdapter){
            this.iconImg = imgView;
            this.iconName = name;
            reference = new WeakReference<ActivityMsgAdapter>(mActivityMsgAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter mActivityMsgAdapter = reference.get();
            if(mActivityMsgAdapter != null){
                mActivityMsgAdapter.handleMyIcon(iconImg, iconName, msg);
            }
        }
    }
    private class MyLongClickListener implements View.OnLongClickListener{
        private ActivityMsgInfo mActivityMsgInfo;
        MyLongClickListener(ActivityMsgInfo mActivityMsgInfo){
            this.mActivityMsgInfo = mActivityMsgInfo;
        }
        @Override
        public boolean onLongClick(View v) {
            // The menu is delayed only when the keyboard is up. With no keyboard showing, it opens
            // at once.
            if(SoftInputUtil.isSoftShowing(mActivity)){
                if(mHideInputListener != null){
                    mHideInputListener.hide();
                }
                // Captures the message at click time. The delayed run then shows the menu for the
                // row that was long-pressed, even if the list changes in the meantime.
                class MyRunnable implements Runnable{
                    ActivityMsgInfo info;
                    MyRunnable(ActivityMsgInfo info){
                        this.info = info;
                    }
                    @Override
                    public void run() {
                        longClickItem(info);
                    }
                }
                // Wait for the soft keyboard to hide before showing the menu
                MyRunnable mMyRunnable = new MyRunnable(mActivityMsgInfo);
                v.postDelayed(mMyRunnable, 222);
            }else{
                longClickItem(mActivityMsgInfo);
            }
            // Returning true consumes the long press, so no ordinary click fires after the menu
            // opens.
            return true;
        }
    }
    /**
     * The big image dialog reports back here. Closing it clears openImgLock so another image can
     * be opened, and notifyData refreshes the whole list.
     */
    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {
        @Override
        public void dismiss() {
            openImgLock = false;
        }
        @Override
        public void notifyData() {
            notifyDataSetChanged();
        }
    }
    /**
     * One listener per menu entry; flag selects the action. Most actions dismiss the menu and null
     * mDialog, so a repeated click doesn't dismiss it twice.
     */
    private class MsgLongClickListener implements View.OnClickListener{
        Dialog mDialog;
        ActivityMsgInfo info;
        int flag;
        boolean isEnglish;
        MsgLongClickListener(Dialog mDialog, ActivityMsgInfo info, int flag, boolean isEnglish){
            this.mDialog = mDialog;
            this.info = info;
            this.flag = flag;
            this.isEnglish = isEnglish;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (flag) {
                    case 0:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The clipboard is fetched through the application context, not the
                        // activity.
                        ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        //将文本传入到ClipData中，且为纯文本格式
                        ClipData mClipData = ClipData.newPlainText("Label", info.getMsg());
                        cm.setPrimaryClip(mClipData);
                        // The toast language follows the isEnglish flag given when the listener
                        // was built.
                        if(isEnglish){
                            MyToastUtil.showToast(mActivity, "copy successfully", screenWidth);
                        }else{
                            MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        }
                        break;
                    case 1:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        showDeleteDialog(info, 1);
                        break;
                    case 2:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        showDeleteDialog(info, 2);
                        break;
                    case 3:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                            // Sharing runs only while mDialog is still set. After the first click
                            // nulls it, further clicks on this entry do nothing.
                            if (info.getContentType() == 4 || info.getContentType() == 1 ||
                                    info.getContentType() == 5 || info.getContentType() == 13 ||
                                    info.getContentType() == 14 || info.getContentType() == 8) {
                                ChatInfo mChatInfo = ChatInfo.getChatInfo(info);
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setChatInfo(mChatInfo);
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 11) {
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setUsrPhone(info.getShareExtraInfo());
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 12) {
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                // Type 12 passes the share extra info as an image name. Type 17
                                // further down uses the message's own image name and URL instead.
                                mShareChatListSemiDialog.setImgName(info.getShareExtraInfo());
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 10) {
                                // Without a network connection only a toast is shown, and no
                                // thread is started.
                                if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                                    new Thread(new CheckAllowShareRunnable(info.getShareExtraInfo(), ActivityMsgAdapter.this)).start();
                                }else{
                                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                                }
                            } else if (info.getContentType() == 15) {
                                // Type 15 builds its ChatInfo through getQuestionChatInfo. The
                                // other ChatInfo types use getChatInfo.
                                ChatInfo mChatInfo = ChatInfo.getQuestionChatInfo(info);
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setChatInfo(mChatInfo);
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 16) {
                                ChatInfo mChatInfo = ChatInfo.getChatInfo(info);
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setChatInfo(mChatInfo);
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 17) {
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setImgName(info.getImgName());
                                mShareChatListSemiDialog.setWebUrl(info.getImgUrl());
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            }
                        }
                        break;
                    case 4:
                        // With no quote listener set, the menu stays open and nothing happens.
                        if(mQuoteListener != null){
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            mQuoteListener.showQuoteDialog(info, "");
                        }
                        break;
                    case 5:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
                        mTextTransDialog.showDialog(info.getMsg());
                        break;
                    case 7:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The bitmap is loaded synchronously on the UI thread before the dialog is
                        // built.
                        Bitmap mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1500);
                        ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                        mProcessImgDialog.setSimpleImgMode(true);
                        mProcessImgDialog.setBitmap(mBmp);
                        mProcessImgDialog.showDialog(null, 20, true);
                        break;
                    case 8:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1500);
                        mActivity.addUsrEmojiBmp(mBmp);
                        break;
                    case 10:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1500);
                        String imgUrl = info.getImgUrl();
                        // A message with no image URL is saved directly. Otherwise the save goes
                        // through the check path, which receives the user phone, the URL and the
                        // navigation bar height.
                        if(imgUrl.isEmpty()){
                            new Save2Local(screenWidth, mActivity).saveImage(mBmp, screenWidth, true);
                        }else{
                            new Save2Local(screenWidth, mActivity).
                                checkAndSaveImage(mBmp, screenWidth, true,
                                        mActivity.mUserPhone, imgUrl, navigationBarH);
                        }
                        break;
                    case 13:
                        imgUrl = info.getImgUrl();
                        // An empty URL leaves the menu open and the clipboard unchanged.
                        if(!imgUrl.isEmpty()){
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            cm = (ClipboardManager) mActivity.getApplicationContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            //将文本传入到ClipData中，且为纯文本格式
                            mClipData = ClipData.newPlainText("Label", imgUrl);
                            cm.setPrimaryClip(mClipData);
                            MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        }
                        break;
                    case 12:
                        imgUrl = info.getImgUrl();
                        // The download runs on its own thread, only when a URL exists. Otherwise
                        // the menu stays open.
                        if(!imgUrl.isEmpty()){
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            new Thread(new FileDownloadRunnable(ActivityMsgAdapter.this, info.getImgName(), imgUrl)).start();
                        }
                        break;
                    case 11:
                        mDialog.dismiss();
                        imgUrl = info.getImgUrl();
                        // Replaces the last four characters with ".mp4", for example "a/clip.jpg"
                        // becomes "a/clip.mp4". A URL shorter than four characters throws, and the
                        // catch below ends the action.
                        imgUrl = imgUrl.substring(0, imgUrl.length()-4) + ".mp4";
                        // A download thread starts only when the video already exists locally
                        // under the derived name.
                        if(HandleLocalBitmap.localChatVideoExists(mActivity, imgUrl)){
                            String videoLocalPath = HandleLocalBitmap.getLocalVideoPath(mActivity, imgUrl);
                            new Thread(new UsrDownloadRunnable(ActivityMsgAdapter.this, videoLocalPath)).start();
                        }
                        break;
                    case 15:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1000);
                        new Thread(new ScanQrCodeRunnable(ActivityMsgAdapter.this, mBmp)).start();
                        break;
                    case -3:
                        if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                            mDialog.dismiss();
                            mDialog = null;
                            String emojiName = info.getImgName();
                            // Drops the first character of the image name, for example "xsmile"
                            // becomes "smile". An empty name throws and is caught below.
                            emojiName = emojiName.substring(1, emojiName.length());
                            // Type 13 maps to emoji type 2 and type 14 to 1. Any other content
                            // type sends 0.
                            int emojiType = 0;
                            if(info.getContentType() == 13){
                                emojiType = 2;
                            }else if(info.getContentType() == 14){
                                emojiType = 1;
                            }
                            new Thread(new AddExistedEmojiRunnable(ActivityMsgAdapter.this, emojiName, emojiType)).start();
                        }else{
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                        }
                        break;
                    case -1:
                        mDialog.dismiss();
                        // Toggles the voice mode between 1 and 2. Any other mode is left
                        // unchanged, but the list is still refreshed.
                        if(AudioUtils.getVoiceMode(mActivity) == 1){
                            AudioUtils.setVoiceMode(mActivity, 2, screenWidth);
                        }else if(AudioUtils.getVoiceMode(mActivity) == 2){
                            AudioUtils.setVoiceMode(mActivity, 1, screenWidth);
                        }
                        notifyDataSetChanged();
                        break;
                    case -2:
                        mDialog.dismiss();
                        clickVoiceToTxt(info);
                        break;
                    case -10:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Vibrates first, then opens the copy dialog full screen with the message
                        // text.
                        VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                        mVibratorUtil.startVibrator();
                        CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
                        mCopyTxtDialog.setFullScreen();
                        mCopyTxtDialog.showDialog(info.getMsg());
                        break;
                }
            }catch(Exception e){
                
            }
        }
    }
    private class MyFilePrevewListener implements FilePreviewDialog.FilePrevewListener{
        String fileName;
        String fileUrl;
        MyFilePrevewListener(String fileName, String fileUrl){
            this.fileName = fileName;
            this.fileUrl = fileUrl;
        }
        @Override
        public void download() {
            // Exceptions from creating or starting the thread are caught here, so the preview
            // dialog is not affected.
            try{
                new Thread(new FileDownloadRunnable(ActivityMsgAdapter.this, fileName, fileUrl)).start();
            }catch(Exception e){

            }
        }
    }
    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
        private MyUserInfo user;
        MyEnterHomePageDialogListener(MyUserInfo user){
            this.user = user;
        }
        @Override
        public void enter() {
            enterHomePage(user);
        }
    }
    /**
     * Package-private flag. The big image dialog's dismiss callback resets it to false.
     */
    boolean openImgLock;
    private int screenWidth;
    private int navigationBarH;
    /**
     * Slides the main and title layouts out together, using the same start offset for both
     * animations. It does nothing if either layout is still null.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset;
        
        MyLeftOutListener(int startOffset){
            this.startOffset = startOffset;
        }
        @Override
        public void leftOut() {
            try{
                if(mainLyt != null && innerTitleLyt != null){
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R
                            .anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            }catch(Exception e){}
        }
    }
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;
    private boolean isEnglish;
}
