package com.community.appointment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.GifDialog;
import com.community.chat.MySocketClient;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyUserInfo;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import org.json.JSONObject;

public class ActivityMsgAdapter extends BaseAdapter {

    private CommunityActivity mActivity;

    private String myPhone;

    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;

    private ChatMsgAdapter.HideInputListener mHideInputListener;

    private MySocketClient mySocketClient = null;

    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;

    private String invitationId;

    private int screenWidth;

    private volatile boolean deleteLock;

    private RefreshActivityMsgListener refreshActivityMsgListener;

    private boolean searchResultMode;

    private ActivityMsgDialog.QuoteListener mQuoteListener;

    private volatile String otherPhones;

    private MyHandler myHandler;

    /**
     * Non-static inner class, so it also holds the enclosing adapter directly; the weak reference
     * alone does not let the adapter be collected while this runs.
     */
    private class FileDownloadRunnable implements Runnable {

        private String fileName;
        private String fileUrl;

        private WeakReference<ActivityMsgAdapter> reference;

        FileDownloadRunnable(ActivityMsgAdapter mChatMsgAdapter, String name, String url) {
            reference = new WeakReference<>(mChatMsgAdapter);
            fileName = name;
            fileUrl = url;
        }

        @Override
        public void run() {
            reference.get().runFileDownload(fileName, fileUrl);
        }
    }

    /**
     * Static so that queued messages reach the adapter only through the weak reference; once the
     * adapter is collected, the message is dropped.
     */
    private static class EmojiHandler extends Handler {

        private WeakReference<ActivityMsgAdapter> reference;
        private ImageView imgVw;
        private String imgName;
        private int contentType;

        EmojiHandler(ActivityMsgAdapter mChatMsgAdapter, ImageView iv, String name, int contentType) {
            reference = new WeakReference<>(mChatMsgAdapter);
            imgVw = iv;
            imgName = name;
            this.contentType = contentType;
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any failure while applying the emoji is swallowed, so a recycled or detached
            // ImageView cannot crash the handler.
            try {
                ActivityMsgAdapter mChatMsgAdapter = reference.get();
                if (mChatMsgAdapter != null) {
                    mChatMsgAdapter.handleEmoji(msg, imgVw, imgName, contentType);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the emoji fetch off the UI thread and does nothing once the adapter is gone; the result
     * comes back through the given EmojiHandler.
     */
    private static class GetEmojiRunnable implements Runnable {

        private String emojiName;
        private String emojiUrl;
        private int contentType;
        private EmojiHandler mImgHandler;

        private WeakReference<ActivityMsgAdapter> reference;

        GetEmojiRunnable(String name, String url, int contentType, ActivityMsgAdapter mChatMsgAdapter, EmojiHandler handler) {
            emojiName = name;
            emojiUrl = url;
            this.contentType = contentType;
            reference = new WeakReference<>(mChatMsgAdapter);
            mImgHandler = handler;
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.runGetEmoji(emojiName, emojiUrl, contentType, mImgHandler);
            }
        }
    }

    /**
     * Carries the target ImageView and icon name so the result is applied to the view that asked
     * for it.
     */
    private static class MyIconHandler extends Handler {

        private WeakReference<ActivityMsgAdapter> reference;
        private ImageView iconImg;
        private String iconName;

        MyIconHandler(ImageView img, String name, ActivityMsgAdapter mChatMsgAdapter) {
            iconImg = img;
            iconName = name;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.handleMyIcon(iconImg, iconName, msg);
            }
        }
    }

    private static class GetIconImageRunnable implements Runnable {

        private MyIconHandler mMyIconHandler;

        private MyUserInfo userInfo;

        private WeakReference<ActivityMsgAdapter> reference;

        GetIconImageRunnable(MyIconHandler h, MyUserInfo item, ActivityMsgAdapter mChatMsgAdapter) {
            mMyIconHandler = h;
            userInfo = item;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        @Override
        public void run() {
            reference.get().runGetIcon(userInfo, mMyIconHandler);
        }
    }

    /**
     * Long-pressing another user's icon reports that phone to the listener; it is ignored for the
     * user's own icon and in search-result mode.
     */
    private class IconLongClickListener implements View.OnLongClickListener {
        String phone;
        IconLongClickListener(String phone) {
            this.phone = phone;
        }
        @Override
        public boolean onLongClick(View v) {
            if (!phone.equals(myPhone)) {
                if (!searchResultMode && refreshActivityMsgListener != null) {
                    refreshActivityMsgListener.longClickUsrIcon(phone);
                }
            }
            // Returning true consumes the long press, so the icon's click listener does not also
            // fire.
            return true;
        }
    }

    private static class GetEventInfoRunnable implements Runnable {

        private WeakReference<ActivityMsgAdapter> reference;
        private String eventName;
        boolean showDialog;

        GetEventInfoRunnable(ActivityMsgAdapter mChatMsgAdapter, String name, boolean show) {
            reference = new WeakReference<>(mChatMsgAdapter);
            eventName = name;
            showDialog = show;
        }

        @Override
        public void run() {
            reference.get().runGetEventInfo(eventName, showDialog);
        }
    }

    private static class GetQuestionInfoRunnable implements Runnable {

        private WeakReference<ActivityMsgAdapter> reference;
        private String questionId;

        GetQuestionInfoRunnable(ActivityMsgAdapter mChatMsgAdapter, String id) {
            reference = new WeakReference<>(mChatMsgAdapter);
            questionId = id;
        }

        @Override
        public void run() {
            reference.get().runGetQuestionInfo(questionId);
        }
    }

    private static class GetOneImgInfoRunnable implements Runnable {

        private WeakReference<ActivityMsgAdapter> reference;
        private String imgName;
        boolean showDialog;

        GetOneImgInfoRunnable(ActivityMsgAdapter mChatMsgAdapter, String name, boolean show) {
            reference = new WeakReference<>(mChatMsgAdapter);
            imgName = name;
            showDialog = show;
        }

        @Override
        public void run() {
            reference.get().runGetOneImgInfo(imgName, showDialog);
        }
    }

    private static class GetBlurRunnable implements Runnable {

        private WeakReference<ActivityMsgAdapter> reference;
        private ActivityMsgInfo mMyCommunityItemInfo;
        private ImageView imgVw;

        GetBlurRunnable(ActivityMsgAdapter mChatMsgAdapter, ActivityMsgInfo info, ImageView iv) {
            reference = new WeakReference<>(mChatMsgAdapter);
            mMyCommunityItemInfo = info;
            imgVw = iv;
        }

        @Override
        public void run() {
            reference.get().runGetBlur(mMyCommunityItemInfo, imgVw);
        }
    }

    private class IconClickListener implements View.OnClickListener {

        private ImageView iconImgVw;
        private MyUserInfo user;

        IconClickListener(ImageView iv, MyUserInfo item) {
            iconImgVw = iv;
            user = item;
        }

        @Override
        public void onClick(View v) {
            // With no icon loaded yet, a tap fetches it on a background thread instead of opening
            // the user dialog.
            if (iconImgVw.getDrawable() == null) {
                // 获取头像
                MyIconHandler mMyIconHandler = new MyIconHandler(iconImgVw, user.getIconName(), ActivityMsgAdapter.this);
                new Thread(new GetIconImageRunnable(mMyIconHandler, user, ActivityMsgAdapter.this)).start();
            } else {
                // Only a loaded icon opens the info dialog, with a chat button and a way into that
                // user's home page.
                new VibratorUtil(mActivity).startVibrator();
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, user.getPhone(), 1, "", 0);
                mUsrInfoDialog.setProvinceAndCity(user.getProvince(), user.getCity());
                mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(user));
                mUsrInfoDialog.setShowChatBtn();
                mUsrInfoDialog.showDialog();
            }
        }
    }

    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {

        private MyUserInfo user;

        MyEnterHomePageDialogListener(MyUserInfo item) {
            user = item;
        }

        @Override
        public void enter() {
            ActivityMsgAdapter.this.enterHomePage(user);
        }
    }

    private class EnterHomePageListener implements View.OnClickListener {

        private MyUserInfo user;

        EnterHomePageListener(MyUserInfo item) {
            user = item;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();
            enterHomePage(user);
        }
    }

    private class EmojiListener implements View.OnClickListener {

        private ActivityMsgInfo mActivityMsgInfo;

        private EmojiListener(ActivityMsgInfo info) {
            mActivityMsgInfo = info;
        }

        @Override
        public void onClick(View v) {
            try {
                // Only content types 13 and 14 open the GIF dialog, mapped to emoji types 2 and 1;
                // other types just hide the input.
                if (mActivityMsgInfo.getContentType() == 13 || mActivityMsgInfo.getContentType() == 14) {
                    int emojiType = 0;
                    if (mActivityMsgInfo.getContentType() == 13) {
                        emojiType = 2;
                    } else if (mActivityMsgInfo.getContentType() == 14) {
                        emojiType = 1;
                    }
                    String emojiName = mActivityMsgInfo.getImgName();
                    File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                    // Nothing is shown if the emoji file is not present locally.
                    if (emojiFile.exists()) {
                        GifDialog mGifDialog = new GifDialog(mActivity);
                        mGifDialog.setDismissListener(new SubViewDismissListener());
                        mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                        // The first character of the emoji name is dropped: a 5-character name
                        // passes the last 4.
                        mGifDialog.showDialog(emojiFile, "", emojiType, 2, emojiName.substring(1, emojiName.length()));
                        // The slide-out animations run only when both layouts were supplied. The
                        // title is made invisible and animated out together with the main layout.
                        if (mainLyt != null && innerTitleLyt !=null) {
                            Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                            mAnimLeftOut.setStartOffset(0);
                            mainLyt.startAnimation(mAnimLeftOut);
                            innerTitleLyt.setVisibility(View.INVISIBLE);
                            Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                            mAnimTitleLeftOut.setStartOffset(0);
                            innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                        }
                    }
                }
                // Runs for every content type, even when no dialog was shown.
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the chosen emoji as a quoted reply to the given message.
     */
    private class FastReplyEmojiListener implements View.OnClickListener {

        String emoji;
        ActivityMsgInfo quoteInfo;
        Dialog mDialog;

        FastReplyEmojiListener(String emoji, ActivityMsgInfo info, Dialog dialog) {
            this.emoji = emoji;
            quoteInfo = info;
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // When offline, only a toast is shown. The dialog stays open and the emoji is not
                // recorded.
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        // Cleared after dismissing, so a repeated tap does not dismiss it again.
                        mDialog = null;
                    }
                    if (mQuoteListener != null) {
                        // The emoji is recorded as the latest used only when a quote listener will
                        // actually send it.
                        EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
                        mQuoteListener.sendQuoteMsg(emoji, quoteInfo);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes one message on the server from a worker thread. The result goes to the UI through
     * myHandler.
     */
    private class DeteteMsgRunnable implements Runnable {

        private ActivityMsgInfo mActivityMsgInfo;

        DeteteMsgRunnable(ActivityMsgInfo info) {
            mActivityMsgInfo = info;
        }

        @Override
        public void run() {
            try {
                // Held for the whole request; the finally block always clears it, including on
                // parse errors and the early return.
                deleteLock = true;
                String strUrl = "https://memory-service.example/memory/"
                        + "activities_msg?phone=" + myPhone
                        + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
                        + "&id=" + invitationId + "&msgid=" + mActivityMsgInfo.getMsgId()
                        + "&flag=" + 0;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJSONObject = new JSONObject(result);
                JSONObject my = (JSONObject) mJSONObject.get("activityMsg");
                // Local state is updated only when the status contains the 5200 code. Any other
                // response leaves everything unchanged.
                if (my.getString("status").contains("5200")) {
                    // notify others to get latest msg
                    if (otherPhones.length() > 0) {
                        try {
                            mActivity.mySocketClient.notifyOthersToGetActivityMsg(otherPhones, invitationId, 0);
                        } catch (Exception e) {
                        }
                    }
                    // The server's latest message timestamp and current time are stored before the
                    // UI is told.
                    ActivityInfoHelper.setMsgTs(mActivity, myPhone, invitationId, my.getString("latestMsgTs"));
                    setNowTimeStr(my.getString("now"));
                    Message msg = new Message();
                    // The handler gets what 9 with the deleted message's id in arg1.
                    msg.what = 9;
                    msg.arg1 = mActivityMsgInfo.getMsgId();
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                return;
            } finally {
                deleteLock = false;
            }
        }
    }

}
