package com.community.chat;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.MyWebDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyUserInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.TxtToVoiceUtil;
import com.my.other.VibratorUtil;
import com.my.other.YoudaoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {

    public interface ChatDialogListener {
        public void setEditTxtAddStr(String mStr);

        public void setEditTxt(String mStr);

        public void setItemPosition(int position);
    }

    /**
     * Runs the share check off the UI thread, holding the adapter only through a weak reference.
     */
    private static class CheckAllowShareRunnable implements Runnable {

        CheckAllowShareRunnable(String imgName, ChatMsgAdapter mChatMsgAdapter) {
            this.imgName = imgName;
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
        }

        @Override
        public void run() {
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter imagesNearAdapter = reference.get();
            imagesNearAdapter.runCheckAllowShare(imgName);
        }

        private String imgName;
        private WeakReference<ChatMsgAdapter> reference;
    }

    private class AiVoiceSpeakListener implements View.OnClickListener {
        ChatInfo info;

        AiVoiceSpeakListener(ChatInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                int msgId = info.getId();
                String content = info.getContent();
                // This exact fixed message text plays a prerecorded file instead of being
                // synthesized. Any other content goes through text-to-speech.
                if ("\u4f60\u597d\uff0c\u6211\u53eb\u5c0f\u642d\uff0c\u4f60\u7684AI\u95ee\u7b54\u52a9\u624b\ud83c\udf08\u6211\u53ef\u4ee5\u4e3a\u4f60\u89e3\u7b54\u5b66\u4e60\u548c\u751f\u6d3b\u4e2d\u7684\u5404\u7c7b\u95ee\u9898\uff0c\u5e2e\u4f60\u7f16\u5199\u6587\u6848\uff0c\u6216\u662f\u548c\u4f60\u4e00\u8d77\u4ea4\u6d41\u548c\u7ec3\u4e60\u82f1\u8bed\ud83e\udd70\u5feb\u6765\u8bd5\u8bd5\u5427".equals(content)) {
                    mActivity.playChatMediaOfMsg("https://aiaudio.example/ai_welcome_voice.mp3", "", "ai_welcome_voice.mp3", null);
                } else {
                    content = StringUtil.getStrBeforeCreateVoice(content);
                    // After preparation, content over 1000 characters is not spoken at all, and
                    // the click does nothing.
                    if (content.length() <= 1000) {
                        // 正在播放TTS结果时，停止播放
                        if (mTxtToVoiceUtil != null && mTxtToVoiceUtil.isSpeaking()) {
                            // playingId is reset before stop() so the running playback is no
                            // longer treated as the current message.
                            mTxtToVoiceUtil.playingId = -1;
                            mTxtToVoiceUtil.stop();
                        }

                        // The name joins phone and message id, for example phone "A" and id 42
                        // give "A_42.mp3".
                        String voiceName = myPhone + "_" + msgId + ".mp3";
                        File file = YoudaoUtil.checkLocalVoiceFile(mActivity, myPhone, msgId);
                        if (file != null && file.exists()) {    // 本地存在语音文件就播放
                            mActivity.playChatMediaOfMsg("", file.getAbsolutePath(), voiceName, null);
                        } else {        // 本地不存在语音文件
                            boolean isExistOnYoudao = ChatInfoLocalHelper.getAiVoice(mActivity, myPhone, targetUsrPhone, msgId);
                            if (isExistOnYoudao) {      // 有道已存在语音文件？播放在线网址
                                mActivity.playChatMediaOfMsg(YoudaoUtil.getUrl(myPhone, msgId), "", voiceName, null);
                                // Flag 2 is used when the online copy is already playing; the
                                // worker only converts in the background.
                                new Thread(new YouDaoTxtToAudioRunnable(ChatMsgAdapter.this, msgId, content, 2)).start();
                            } else {        // 有道不存在语音文件？同时转换和播放
                                // Flag 1 is used when no copy exists yet, so the worker must both
                                // convert and play.
                                new Thread(new YouDaoTxtToAudioRunnable(ChatMsgAdapter.this, msgId, content, 1)).start();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure is shown to the user as a toast with the exception message.
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }

    private class BmpContentLongListener implements View.OnLongClickListener {

        ChatInfo info;

        BmpContentLongListener(ChatInfo info) {
            this.info = info;
        }

        @Override
        public boolean onLongClick(final View v) {
            // prepareForMsgLongClick reports whether the chat dialog needs time first. If it does,
            // the menu opens 188 ms later.
            boolean delay = mChatDialog.prepareForMsgLongClick();
            if (delay) {
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showBmpLongClickDialog(info);
                    }
                }, 188L);
            } else {
                showBmpLongClickDialog(info);
            }
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    }

    private class BurnMsgContentClickListener implements View.OnClickListener {
        private ChatInfo info;
        private TextView txt;

        BurnMsgContentClickListener(ChatInfo info, TextView txt) {
            this.info = info;
            this.txt = txt;
        }

        @Override
        public void onClick(final View v) {
            // The list refresh must run after clickBurnMsg. With the keyboard showing,
            // clickBurnMsg is posted at 222 ms, so the refresh waits 50 + 222 = 272 ms. Without
            // the keyboard, clickBurnMsg runs at once and the refresh follows 50 ms later.
            int delayTime = 50;
            if (SoftInputUtil.isSoftShowing(mActivity)) {
                delayTime += 222;
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                v.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        clickBurnMsg(info);
                    }
                }, 222L);
            } else {
                clickBurnMsg(info);
            }

            txt.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // In search mode only this adapter and the search data are updated. Otherwise
                    // the whole chat data is reloaded.
                    if (searchResultMode) {
                        notifyDataSetChanged();
                        mChatDialog.removeMsgItemInData(info.getNum(), targetUsrPhone);
                    } else {
                        mChatDialog.refreshData();
                    }
                }
            }, delayTime);
        }
    }

    private class ChatImgListener implements View.OnClickListener {
        private ImageView mImageView;
        private ChatInfo mChatInfo;

        private ChatImgListener(ImageView mImageView, ChatInfo mChatInfo, ViewGroup.MarginLayoutParams chatImgVwParams) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
            this.chatImgVwParams = chatImgVwParams;
        }

        private ViewGroup.MarginLayoutParams chatImgVwParams;

        @Override
        public void onClick(View v) {
            if (mImageView.getDrawable() == null) {
                // Only images (4) and videos (8) are reloaded when tapped before their picture has
                // loaded. Other types do nothing.
                if (mChatInfo.getContentType() == 4 || mChatInfo.getContentType() == 8) {     //点击图片时图片未加载出来则启动去网络加载
                    // Handler() binds to the looper of the thread that creates it. Creating it
                    // here in onClick means handleMessage runs on the UI thread, while the loading
                    // runs on the new thread.
                    ChatMsgAdapter.MyChatImgHandler handler = new ChatMsgAdapter.MyChatImgHandler(mImageView, ChatMsgAdapter.this, mChatInfo);
                    // Reload uses the view's current measured size, which is 0 if the view has not
                    // been laid out.
                    new Thread(new ChatMsgAdapter.ChatImgRunnable(handler, mChatInfo, mImageView, ChatMsgAdapter.this, mImageView.getWidth(), mImageView.getHeight())).start();
                }
            } else {
                //只有我方发出的消息或对方发出且状态为1的消息在图片加载出来之后才能点击
                if (mChatInfo.getType() == 0 || (mChatInfo.getType() == 1 && mChatInfo.getStatus() == 1)) {
                    try {
                        if (mChatInfo.getContentType() == 4) {    //查看聊天图片
                            // Blocks a second big-image dialog while one is open. Only
                            // MyChatImgDialogDissmissListener.dismiss, registered below, clears
                            // this flag.
                            if (!openImgLock) {
                                openImgLock = true;
                                // The screen position of the tapped view is passed to showDialog,
                                // together with the view's layout size and its current bitmap.
                                int[] outLocation = new int[2];       // 定义获取图片坐标的数组
                                v.getLocationOnScreen(outLocation);// 得到图片在屏幕上的坐标
                                Map<String, Object> map = ChatInfoLocalHelper.getChatImgDetialInfo(mActivity, myPhone, targetUsrPhone, mChatInfo.getImgName(), mChatInfo.getNum());
                                // The map must hold "list" and "pos". A missing "pos" fails when
                                // unboxed and is swallowed by the catch.
                                ArrayList<ChatInfo> infoList = (ArrayList<ChatInfo>) map.get("list");
                                int pos = (Integer) map.get("pos");
                                ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, infoList, maxChatBmpL, mImageView, mChatInfo.getImgName(), targetUsrInfo);
                                mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
                                mChatImgBigDialog.setEnshrineListener(mEnshrineListener);
                                mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
                                mChatImgBigDialog.setMutiTag(true);
                                mChatImgBigDialog.setSearchResultMode(searchResultMode);
                                mChatImgBigDialog.setShowChatShareBtn(true);
                                // The last argument is true only when the keyboard is not showing.
                                // It is read before the hide() call below, so it reflects the
                                // state at the moment of the click.
                                mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1], chatImgVwParams.width,
                                        chatImgVwParams.height, MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mActivity));
                                if (mHideInputListener != null) {
                                    mHideInputListener.hide();
                                }
                            }
                        } else if (mChatInfo.getContentType() == 8) {
                            // 视频信息
                            String coverUrl = mChatInfo.getImgUrl();
                            if (mChatInfo.getVideoUrl().isEmpty() && !coverUrl.isEmpty()) {    //由封面网址推出视频网址
                                // Derives the video address from the cover address by cutting its
                                // last 4 characters and adding ".mp4", so "v/clip.jpg" becomes
                                // "v/clip.mp4". This assumes the cover ends in a 4-character
                                // extension. A cover shorter than 4 characters throws, and the
                                // catch below swallows it.
                                mChatInfo.setVideoUrl(coverUrl.substring(0, coverUrl.length() - 4) + ".mp4");
                            }

                            VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                            mVideoPlayDialog.setLooping(false);
                            mVideoPlayDialog.showDialogNetPath(mChatInfo.getVideoUrl(), coverUrl);
                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        } else if (mChatInfo.getContentType() == 13 || mChatInfo.getContentType() == 14) {        //查看gif表情或贴纸
                            // Content type 13 maps to emoji type 2 and type 14 maps to type 1.
                            int emojiType = 0;
                            if (mChatInfo.getContentType() == 13) {
                                emojiType = 2;
                            } else if (mChatInfo.getContentType() == 14) {
                                emojiType = 1;
                            }

                            String emojiName = mChatInfo.getImgName();
                            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                            // If the emoji file is not present locally, no dialog opens, but the
                            // keyboard is still hidden below.
                            if (emojiFile.exists()) {
                                // 打开聊天表情gif显示弹窗
                                GifDialog mGifDialog = new GifDialog(mActivity);
                                mGifDialog.setDismissListener(new SubViewDismissListener());
                                mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                                // Drops the first character of the name, so "x123" is passed as
                                // "123". An empty name throws and is swallowed by the catch.
                                mGifDialog.showDialog(emojiFile, "", emojiType, 2, emojiName.substring(1, emojiName.length()));
                                // The slide-out of the page and title happens only when both
                                // layouts have been set.
                                if (mainLyt != null && innerTitleLyt != null) {
                                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                                    mAnimLeftOut.setStartOffset(0);
                                    mainLyt.startAnimation(mAnimLeftOut);
                                    innerTitleLyt.setVisibility(View.INVISIBLE);
                                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                                    mAnimTitleLeftOut.setStartOffset(0);
                                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                                }
                            }
                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Runs on a worker thread. Through the weak reference, the image fetch is skipped if the
     * adapter is gone.
     */
    private static class ChatImgRunnable implements Runnable {

        int imgVwW = 0;
        int imgVwH = 0;

        ChatImgRunnable(MyChatImgHandler mHandler, ChatInfo mChatInfo, ImageView ImgVw, ChatMsgAdapter mChatMsgAdapter, int imgVwW, int imgVwH) {
            this.mHandler = mHandler;
            this.mChatInfo = mChatInfo;
            this.ImgVw = ImgVw;
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
            this.imgVwW = imgVwW;
            this.imgVwH = imgVwH;
        }

        @Override
        public void run() {
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter imagesNearAdapter = reference.get();
            if (imagesNearAdapter != null) {
                imagesNearAdapter.getChatImg(mHandler, mChatInfo, ImgVw, imgVwW, imgVwH);
            }
        }

        private MyChatImgHandler mHandler;
        private ChatInfo mChatInfo;
        private ImageView ImgVw;
        private WeakReference<ChatMsgAdapter> reference;
    }

    private class ClickFileListener implements View.OnClickListener {

        ChatInfo info;
        String fileType;

        ClickFileListener(ChatInfo info, String fileType) {
            this.info = info;
            this.fileType = fileType;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // Unsupported types only show a toast. Supported types with an empty address do
                // nothing.
                if (MyFileUtil.checkFileType(fileType)) {
                    String fileUrl = info.getImgUrl();
                    if (!fileUrl.isEmpty()) {
                        // The keyboard is hidden before the preview opens, and only if it is
                        // showing.
                        if (SoftInputUtil.isSoftShowing(mActivity) && mHideInputListener != null) {
                            mHideInputListener.hide();
                        }
                        FilePreviewDialog mFilePreviewDialog = new FilePreviewDialog(mActivity);
                        mFilePreviewDialog.showDialog(info.getImgName(), fileUrl, fileType);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, "暂不支持预览该类型文件", screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    private class ClickWebListener implements View.OnClickListener {

        ChatInfo info;

        ClickWebListener(ChatInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                String webUrl = info.getImgUrl();
                if (SoftInputUtil.isSoftShowing(mActivity) && mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                MyWebDialog mMyWebDialog = new MyWebDialog(mActivity);
                mMyWebDialog.showDialog(webUrl);
            } catch (Exception e) {
            }
        }
    }

    private class ConfirmAgainListener implements View.OnClickListener {

        Dialog mDialog;
        ChatInfo info;
        int flag;

        ConfirmAgainListener(Dialog mDialog, ChatInfo info, int flag) {
            this.mDialog = mDialog;
            this.info = info;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            try {
                // Flag 1 asks the server to recall the message. Flag 2 deletes it locally. Any
                // other flag does nothing.
                switch (flag) {
                    case 1:
                        // 发送聊天消息给服务器,通知撤回
                        mActivity.mySocketClient.recallChatMsg(targetUsrPhone, info.getId());
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case 2:
                        // 删除消息
                        ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
                        removeItem(info.getNum());
                        refreshTodayInfo();
                        notifyDataSetChanged();
                        if (searchResultMode) {
                            mChatDialog.removeMsgItemInData(info.getNum(), targetUsrPhone);
                        } else {
                            mActivity.refreshData4(true, true);
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same local delete sequence as flag 2 above, used for a message that has been recalled.
     */
    private class ConfirmDeleteRecallMsgListener implements View.OnClickListener {

        ChatInfo info;
        Dialog mDialog;

        ConfirmDeleteRecallMsgListener(ChatInfo info, Dialog mDialog) {
            this.info = info;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
                removeItem(info.getNum());
                refreshTodayInfo();
                notifyDataSetChanged();
                if (searchResultMode) {
                    mChatDialog.removeMsgItemInData(info.getNum(), targetUsrPhone);
                } else {
                    mActivity.refreshData4(true, true);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }

    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {

        @Override
        public void dismiss() {
            openImgLock = false;
        }

        @Override
        public void notifyData() {
            ChatMsgAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Static, and holds the adapter only weakly, so a pending message does not keep the adapter
     * alive. The result is dropped if the adapter has already been collected.
     */
    private static class MyChatImgHandler extends Handler {
        ImageView mImageView;
        ChatInfo mChatInfo;

        MyChatImgHandler(ImageView mImageView, ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
            }
        }

        private WeakReference<ChatMsgAdapter> reference;
    }

    /**
     * Package-private, set when a big-image dialog opens and cleared when it is dismissed.
     */
    boolean openImgLock;
    private final int delayTime;
    private String myPhone;
    private String targetUsrPhone;
    private CommunityActivity mActivity;
    private ChatDialog mChatDialog;
    private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
    private HideInputListener mHideInputListener;
    private final int maxChatBmpL;
    private int screenWidth;
    private MyUserInfo targetUsrInfo;
    private RelativeLayout mainLyt, innerTitleLyt;
    private EnshrinedDialog.EnshrineListener mEnshrineListener;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
    private TxtToVoiceUtil mTxtToVoiceUtil;
    private MySocketClient mySocketClient;

    /**
     * Runs text-to-audio conversion off the UI thread, holding the adapter only weakly. The flag
     * is passed through to runYouDaoTxtToAudio unchanged.
     */
    private static class YouDaoTxtToAudioRunnable implements Runnable {

        YouDaoTxtToAudioRunnable(ChatMsgAdapter mChatMsgAdapter, int msgId, String content, int flag) {
            reference = new WeakReference<ChatMsgAdapter>(mChatMsgAdapter);
            this.msgId = msgId;
            this.content = content;
            this.flag = flag;
        }

        @Override
        public void run() {
            // 获取ChatMsgAdapter的强引用
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            mChatMsgAdapter.runYouDaoTxtToAudio(content, msgId, flag);
        }

        private int msgId;
        private String content;
        private int flag;
        private WeakReference<ChatMsgAdapter> reference;
    }

    // 是否为搜索聊天内容的结果模式
    private boolean searchResultMode;

}
