package com.community.appointment;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.community.chat.ChatInfo;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.MySocketClient;
import com.community.chat.UsrEmojiInfo;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserListDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONObject;

public class ActivityMsgDialog {

    private MySocketClient mySocketClient;
    private RelativeLayout sendExtraContainer;

    private int sendExtraContainerH;

    private volatile ArrayList<ActivityMsgInfo> msgData;//全部消息内容

    private volatile ActivityMsgAdapter msgAdapter;

    private MyActivityInfo myActivityInfo;

    private ListView mListView;

    private Dialog editLytDialog;

    private Timer hideRelativeEmojiTimer;

    private boolean clickEditTxt = false;

    private volatile String nowStr;

    private boolean keyboardShowing;

    private String myPhone;

    private volatile String otherPhones;

    private boolean animUp;
    private boolean animDown;

    private ViewGroup.MarginLayoutParams blockVwParams;

    private CommunityActivity mActivity;

    private RelativeLayout memberLyt;

    private View mainTopVw;

    private ImageView hideImg;

    private LinearLayout adressLyt;

    private int screenWidth;

    private ImageView userInfoBtn;

    private ImageView extraInfoBtn;

    private RelativeLayout relativeEmojiLyt;

    private String latestMsgTs;

    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;

    private ImageButton mImgBtnBack;

    private int chatGroupMemberCount = 0;

    private ImageView studyAi;
    private LinearLayout studyLyt;
    private LinearLayout smallIconLyt;
    private LinearLayout onLineLyt;

    private View blockVw;

    private MyHandler myHandler;
    private ViewGroup.MarginLayoutParams sendExtraContainerParams;

    private class ClickRelativeEmojiListener implements View.OnClickListener {

        UsrEmojiInfo usrEmojiInfo;

        ClickRelativeEmojiListener(UsrEmojiInfo usrEmojiInfo) {
            this.usrEmojiInfo = usrEmojiInfo;
        }

        @Override
        public void onClick(View v) {

            try {

                VibratorUtil vibrator = new VibratorUtil(mActivity);
                vibrator.startVibrator();

                hideRelativeEmojiLytImmediately();

                mEditMsgText.setText("");

                clickEmoji(usrEmojiInfo);

            } catch (Exception ignored) {
            }
        }
    }

    private void scrollToEndFuc() {

        try {

            int datasize = msgData.size();

            if (datasize > 1) {

                animUp = false;
                animDown = false;

                mListView.setSelection(datasize - 1);
            }

         } catch (Exception ignored) {}
    }

    public void setNow(String now) {
        nowStr = now;
    }

    /**
     * Sends one message to the server and routes the outcome to myHandler. Any status other than
     * "5200" marks the local copy (sendMsgId) as failed and posts what=17 with that id in arg1.
     */
    private void runSendMsg(final String myMsgStr, final int sendMsgId, final int quoteMsgId, final String sendMsgUniqueFlag,
                            final String atPhoneNum) {

        try {

            String invitationId = myActivityInfo.getInvitationId();

            // The "at" parameter is added only when this is not a reply (quoteMsgId == 0) and
            // atPhoneNum is not empty. atPhoneNum must not be null, because isEmpty() is called on
            // it.
            String serverUrl = "https://app-server.example/memory/activities_msg" + "?phone=" + myPhone + "&" +

                    "security" + "=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&" +

                    "id" + "=" + invitationId + "&" +

                    "msg" + "=" + URLEncoder.encode(myMsgStr, "UTF-8") + "&" +

                    "flag" + "=" + "1" + "&" +

                    "reply" + "=" + quoteMsgId + "&" +

                    "encode" + "=" + "0" + "&" +

                    "uniqueflag" + "=" + sendMsgUniqueFlag + (quoteMsgId == 0 && !atPhoneNum.isEmpty() ? "&at=" + atPhoneNum : "");

            String returnContent = GetDataFromServer.getAesStringFromServer(serverUrl);

            JSONObject mJSONObject = new JSONObject(returnContent);

            mJSONObject = (JSONObject) mJSONObject.get("activityMsg");

            String status = mJSONObject.getString("status");

            if ("5200".equals(status)) {

                // Other members are told to fetch only when there is someone to tell. A failed
                // notify is swallowed so that the local success is still recorded below.
                if (otherPhones.length() > 0) {

                    try {
                        mySocketClient.notifyOthersToGetActivityMsg(otherPhones, myActivityInfo.getInvitationId(), 0);
                    } catch (Exception ignored) {}
                }

                int msgId = mJSONObject.getInt("msgId");

                // The server's latest timestamp is stored per user and invitation, so the
                // in-memory copy is cleared.
                ActivityInfoHelper.setMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));

                latestMsgTs = "";

                String now = mJSONObject.getString("now");

                msgAdapter.setNowTimeStr(now);

                //可以标记为发送成功
                ActivityMsgHelper.setMyActivityMsgId(mActivity, myPhone, myActivityInfo.getInvitationId(), sendMsgId, msgId, now);

                // Event flags 3 and 4 also keep the chat-group timestamp in step.
                if (myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4) {
                    ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));
                }

                Message message = new Message();
                message.what = 3;
                message.arg1 = 1;
                message.arg2 = 0;
                myHandler.sendMessage(message);

            } else if ("5205".equals(status)) {

                Message message = new Message();
                message.what = 1;
                message.obj = mActivity.getString(R.string.activity_msg_limited);

                myHandler.sendMessage(message);
            } else if ("5201".equals(status)) {

                Message message = new Message();
                message.what = 1;

                // Flags 3 and 4 get the chat-group wording for the same 5201 status.
                if (myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4) {
                    message.obj = mActivity.getString(R.string.not_chat_event_member);
                } else {
                    message.obj = mActivity.getString(R.string.not_event_member);
                }

                myHandler.sendMessage(message);
            } else if ("5207".equals(status)) {

                Message message = new Message();
                message.what = 1;
                message.obj = mActivity.getString(R.string.limited_words);

                myHandler.sendMessage(message);
            } else if ("5202".equals(status)) {

                Message message = new Message();
                message.what = 1;
                message.obj = mActivity.getString(R.string.i_am_chat_black_usr);

                myHandler.sendMessage(message);
            } else {

                Message message = new Message();
                message.what = 1;
                message.obj = mActivity.getString(R.string.activity_send_msg_failed);

                myHandler.sendMessage(message);
            }

            // Runs after every non-success branch above, so each of them ends with the message
            // marked failed.
            if (!"5200".equals(status)) {

                ActivityMsgHelper.setMyActivityMsgSendFailed(mActivity, myPhone, invitationId, sendMsgId);

                Message msg = new Message();
                msg.what = 17;
                msg.arg1 = sendMsgId;
                myHandler.sendMessage(msg);
            }

        } catch (Exception ignored) {}
    }

    //展示聊天成员的列表
    private void showMemberDialog(ArrayList<MyUserInfo> mListVwData, int ct) {

        if (ct < 25) {

            if (!mListVwData.isEmpty()) {

                UserListDialog mUserListDialog = new UserListDialog(mActivity, 28);
                mUserListDialog.setDismissListener(new SubViewDismissListener());
                mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                mUserListDialog.setInviteId(myActivityInfo.getInvitationId());
                mUserListDialog.setData(mListVwData);
                // More members can be loaded only if fewer than chatGroupMemberCount are held and
                // the last entry is not flagged as the end.
                mUserListDialog.setGetMoreInfo(mListVwData.size() < chatGroupMemberCount && !mListVwData.get(mListVwData.size() - 1).getEnd());
                mUserListDialog.showDialog();
            } else {

                class MyRunnable implements Runnable {

                    ArrayList<MyUserInfo> mListVwData;
                    int ct;

                    MyRunnable(ArrayList<MyUserInfo> mListVwData, int ct) {
                        this.mListVwData = mListVwData;
                        this.ct = ct;
                    }

                    public void run() {
                        showMemberDialog(mListVwData, ct);
                    }
                }

                myHandler.postDelayed(new MyRunnable(mListVwData, ct + 1), 200);
            }
        }
    }

    /**
     * Keeps only messages of the given contentType that are not recalled and have status 1, in
     * their original order.
     */
    private ArrayList<ChatInfo> getChatInfoListByEventInfoList(ArrayList<ActivityMsgInfo> imgData, int contentType) {

        ArrayList<ChatInfo> dataList = new ArrayList<>();

        for (int i = 0; i < imgData.size(); i++) {

            ActivityMsgInfo info = imgData.get(i);

            if (info.getContentType() == contentType && !info.getIsRecall() && info.getStatus() == 1) {

                String imgUrl = info.getImgUrl();
                String videoUrl = "";

                if (!imgUrl.isEmpty()) {
                    // The video URL swaps the last four characters for ".mp4", e.g. "x/a.jpg"
                    // becomes "x/a.mp4". This assumes a four-character extension.
                    videoUrl = imgUrl.substring(0, imgUrl.length() - 4) + ".mp4";
                }

                // recTs must be numeric. A NumberFormatException is not caught here and escapes to
                // the caller.
                long msgTime = Long.parseLong(info.getRecTs());

                String phone = info.getUser().getPhone();

                ChatInfo mChatInfo = new ChatInfo(
                        0,
                        msgTime,
                        phone,
                        1,
                        contentType,
                        info.getImgName(),
                        info.getImgUrl(),
                        info.getLocationDesc(),
                        info.getLocationAddr(),
                        info.getLatitude(),
                        info.getLongitude()
                );

                mChatInfo.setType(myPhone.equals(phone) ? 1 : 0);

                mChatInfo.setMyUserInfo(info.getUser());

                mChatInfo.setPoiIdGaode(info.getPoiIdGaode());

                mChatInfo.setVideoUrl(videoUrl);

                // Only content type 16 carries a file length.
                if (info.getContentType() == 16) {
                    mChatInfo.setFileLengthByte(info.getFileLengthByte());
                }

                dataList.add(mChatInfo);
            }
        }

        return dataList;
    }

    //根据输入内容，更新快速选择表情
    @TargetApi(28)
    public void checkEmojiNote(String msgStr) {

        try {

            if (clickEditTxt && (editLytDialog == null || !editLytDialog.isShowing())) {

                ArrayList<UsrEmojiInfo> dataRecList = EmojiUtil.getKeyWordUsrEmoji(mActivity, myPhone, msgStr);

                if (!dataRecList.isEmpty()) {

                    LinearLayout emojiInnerLyt;

                    // relativeEmojiLyt always holds a single horizontal row at index 0. It is
                    // created on first use and reused afterwards.
                    if (relativeEmojiLyt.getChildCount() == 0) {

                        int emojiInnerLytMH = (int)(screenWidth * 0.03f);
                        int emojiInnerLytMW = (int)(screenWidth * 0.025f);

                        emojiInnerLyt = new LinearLayout(mActivity);
                        emojiInnerLyt.setOrientation(LinearLayout.HORIZONTAL);

                        RelativeLayout.LayoutParams emojiInnerLytParams = new RelativeLayout.LayoutParams(-2,-2);

                        emojiInnerLytParams.setMargins(emojiInnerLytMW,emojiInnerLytMH,emojiInnerLytMW,emojiInnerLytMH);
                        emojiInnerLyt.setLayoutParams(emojiInnerLytParams);

                        relativeEmojiLyt.addView(emojiInnerLyt);
                    } else {
                        emojiInnerLyt = (LinearLayout) relativeEmojiLyt.getChildAt(0);
                    }

                    // Each emoji is a square of 26.6% of the screen width, e.g. 287 px on a 1080
                    // px screen, with 1.5% (16 px) side margins.
                    int emojiL = (int) (screenWidth * 0.266f);
                    int emojiMW = (int)(screenWidth * 0.015f);

                    for (int i = 0;i < dataRecList.size();i++) {

                        UsrEmojiInfo usrEmojiInfo = dataRecList.get(i);

                        String hashKey = usrEmojiInfo.getEmojiName();

                        boolean addEmoji = true;

                        // The row is matched by position. A child whose tag equals the emoji name
                        // is kept, a differing one is removed and rebuilt.
                        if (emojiInnerLyt.getChildCount() > i) {

                            ImageView emojiVw = (ImageView) emojiInnerLyt.getChildAt(i);
                            String existHashKey = String.valueOf(emojiVw.getTag());

                            if (existHashKey.equals(hashKey)) {
                                addEmoji = false;
                            } else {
                                emojiInnerLyt.removeViewAt(i);
                            }
                        }

                        if (addEmoji) {

                            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, hashKey);

                            ImageView emojiVw = new ImageView(mActivity);

                            emojiVw.setTag(hashKey);
                            emojiVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                            LinearLayout.LayoutParams emojiVwParams = new LinearLayout.LayoutParams(emojiL,emojiL);

                            emojiVwParams.gravity = Gravity.CENTER_VERTICAL;
                            emojiVwParams.setMargins(emojiMW,0,emojiMW,0);
                            emojiVw.setLayoutParams(emojiVwParams);

                            // An emoji whose file is missing is skipped, so later emojis can shift
                            // left.
                            if (emojiFile.exists()) {

                                emojiVw.setOnClickListener(new ClickRelativeEmojiListener(usrEmojiInfo));

                                // Math.min keeps the insert index within range when earlier
                                // entries were skipped.
                                emojiInnerLyt.addView(emojiVw,Math.min(emojiInnerLyt.getChildCount(),i));

                                // Type 2 emojis are decoded as possibly animated drawables only on
                                // API 28 and above. Everything else goes through a scaled bitmap.
                                if (Build.VERSION.SDK_INT >= 28 && usrEmojiInfo.getEmojiType() == 2) {

                                    Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(emojiFile));

                                    emojiVw.setImageDrawable(drawable);

                                    if (drawable instanceof  AnimatedImageDrawable) {
                                        AnimatedImageDrawable mAnimatedImageDrawable = (AnimatedImageDrawable) drawable;
                                        mAnimatedImageDrawable.start();
                                    }
                                } else {
                                    Bitmap emojiBmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, emojiFile, emojiL);
                                    emojiVw.setImageBitmap(emojiBmp);
                                }
                            }
                        }
                    }

                    // Drops leftover children when the new list is shorter than the old row.
                    while (emojiInnerLyt.getChildCount() > dataRecList.size()) {
                        emojiInnerLyt.removeViewAt(emojiInnerLyt.getChildCount() - 1);
                    }

                    if (emojiInnerLyt.getChildCount() > 0) {
                        showRelativeEmojiLyt();
                    } else {
                        hideRelativeEmojiLyt();
                    }

                } else {
                    hideRelativeEmojiLyt();
                }
            }

        } catch (Exception ignored) {}
    }

    private void hideRelativeEmojiLytImmediately() {

        try {

            // Unlike hideRelativeEmojiLyt, this stops any running fade and empties the row at
            // once. This way the next suggestion starts from an empty row.
            relativeEmojiLyt.setVisibility(View.INVISIBLE);
            relativeEmojiLyt.clearAnimation();
            relativeEmojiLyt.removeAllViews();

        } catch (Exception ignored) {}
    }

    private void hideRelativeEmojiLyt() {

        try {

            // Fades out only when visible, so repeated calls do not restart the animation.
            if (relativeEmojiLyt.getVisibility() == View.VISIBLE) {

                AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
                a.setInterpolator(new AccelerateInterpolator());
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Children are removed only after the 333 ms fade, so the emojis stay
                        // drawn while they fade.
                        relativeEmojiLyt.removeAllViews();
                    }
                });
                a.setDuration(333);
                relativeEmojiLyt.startAnimation(a);
                // The view is set invisible at the same time; the running animation still draws it
                // until it ends.
                relativeEmojiLyt.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ignored) {}
    }

    private void showRelativeEmojiLyt() {

        try {

            // Every call restarts the 3 s countdown, so the row hides 3 s after the last update.
            if (hideRelativeEmojiTimer != null) {
                hideRelativeEmojiTimer.cancel();
                hideRelativeEmojiTimer = null;
            }

            hideRelativeEmojiTimer = new Timer();

            class EmojiTimerTask extends TimerTask {
                @Override
                public void run() {

                    // Runs on the Timer thread, so it only posts what=22 to myHandler instead of
                    // touching views.
                    myHandler.sendEmptyMessage(22);
                }
            }

            hideRelativeEmojiTimer.schedule(new EmojiTimerTask(), 3000L);

            // Fades in only from a hidden state, so updates while visible do not flicker.
            if (relativeEmojiLyt.getVisibility() != View.VISIBLE) {

                AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
                a.setDuration(333);
                relativeEmojiLyt.startAnimation(a);
                relativeEmojiLyt.setVisibility(View.VISIBLE);
            }

        } catch (Exception ignored) {}
    }

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    /**
     * Slides the member panel down from one own height above its place over 222 ms. Top-bar
     * controls are hidden while it is open.
     */
    private void showMemberScollLyt() {

        memberLyt.setVisibility(View.VISIBLE);
        mainTopVw.setVisibility(View.VISIBLE);

        userInfoBtn.setVisibility(View.INVISIBLE);
        extraInfoBtn.setVisibility(View.INVISIBLE);

        studyAi.setVisibility(View.INVISIBLE);
        adressLyt.setVisibility(View.INVISIBLE);
        mImgBtnBack.setVisibility(View.INVISIBLE);

        smallIconLyt.setVisibility(View.INVISIBLE);
        onLineLyt.setVisibility(View.INVISIBLE);

        // Only event flag 2 keeps studyLyt's space (INVISIBLE). Other flags collapse it (GONE).
        if (myActivityInfo.getEventFlag() == 2) {
            studyLyt.setVisibility(View.INVISIBLE);
        } else {
            studyLyt.setVisibility(View.GONE);
        }

        TranslateAnimation a1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f
        );

        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // hideImg appears only once the slide has finished.
                hideImg.setVisibility(View.VISIBLE);
            }
        });

        a1.setDuration(222);
        memberLyt.startAnimation(a1);

        AlphaAnimation a2 = new AlphaAnimation(0.0f, 1.0f);
        a2.setDuration(222);
        mainTopVw.startAnimation(a2);

        AlphaAnimation a3 = new AlphaAnimation(1.0f, 0.0f);
        a3.setDuration(222);
        extraInfoBtn.startAnimation(a3);

        AlphaAnimation a4 = new AlphaAnimation(1.0f, 0.0f);
        a4.setDuration(222);
        studyAi.startAnimation(a4);
    }

    /**
     * Reverses showMemberScollLyt with a faster 122 ms slide back up by one own height.
     */
    private void hideMemberScollLyt() {

        memberLyt.setVisibility(View.INVISIBLE);
        mainTopVw.setVisibility(View.INVISIBLE);
        hideImg.setVisibility(View.INVISIBLE);

        extraInfoBtn.setVisibility(View.VISIBLE);
        studyAi.setVisibility(View.VISIBLE);
        adressLyt.setVisibility(View.VISIBLE);
        mImgBtnBack.setVisibility(View.VISIBLE);

        smallIconLyt.setVisibility(View.VISIBLE);
        onLineLyt.setVisibility(View.VISIBLE);

        // studyLyt is shown again only for flag 2, matching the GONE state used for other flags.
        if (myActivityInfo.getEventFlag() == 2) {
            studyLyt.setVisibility(View.VISIBLE);
        }

        TranslateAnimation a1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        );
        a1.setDuration(122);
        memberLyt.startAnimation(a1);

        AlphaAnimation a2 = new AlphaAnimation(1.0f, 0.0f);
        a2.setDuration(122);
        mainTopVw.startAnimation(a2);

        AlphaAnimation a3 = new AlphaAnimation(0.0f, 1.0f);
        a3.setDuration(122);
        extraInfoBtn.startAnimation(a3);

        AlphaAnimation a4 = new AlphaAnimation(0.0f, 1.0f);
        a4.setDuration(122);
        studyAi.startAnimation(a4);
    }

    /**
     * Puts the layout back into its no-keyboard state: collapses the spacer, shows the buttons and
     * extra container, and clears the keyboard flag.
     */
    private void modifyAfterHideKeyboard() {

        try {

            animUp = false;

            blockVwParams.height = 0;

            blockVw.setLayoutParams(blockVwParams);

            showBtnsLyt();

            sendExtraContainer.setVisibility(View.VISIBLE);

            keyboardShowing = false;

            // Only a container that was shifted by the keyboard is restored. Its list is refreshed
            // and scrolled to the end before the height and margin are reset.
            if (sendExtraContainerParams.bottomMargin != 0) {

                msgAdapter.notifyDataSetChanged();

                scrollToEndFuc();

                sendExtraContainerParams.height = sendExtraContainerH;
                sendExtraContainerParams.bottomMargin = 0;

                sendExtraContainer.setLayoutParams(sendExtraContainerParams);
            }

        } catch (Exception ignored) {}
    }
}
