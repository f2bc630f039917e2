/*
 * Binds a list of ChatUserInfo entries to reusable rows showing an icon, a display name and a
 * collected-item count. Each row's sizes are fractions of the activity's screen width. Icons come
 * from a local file cache when present; otherwise a worker thread downloads them and posts the
 * result to a per-row MyIconHandler, which checks the image view's tag so a recycled row never
 * shows another entry's icon. Tapping the icon opens a user info dialog, or for groups fetches
 * group details on a worker thread and hands them to MyHandler, which builds the group dialog.
 * Tapping the row opens an EnshrinedDialog, and dismissing it fires the refresh listener that the
 * owner registers through the setters.
 */
package com.community.chat;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.appointment.ActivityInfoHelper;
import com.community.appointment.ActivityMsgAdapter;
import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.ChatGroupExtraInfoDialog;
import com.community.appointment.MyActivityInfo;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the caller's list by reference and reads it by position in getCount, getItem and getView,
 * so the owner's edits to that list show up on the next binding pass.
 */
public class CollectedMsgChatUsrAdapter extends BaseAdapter {
    private CommunityActivity mActivity = null;
    /**
     * Cached once in the constructor; every margin, padding and text size below is a fraction of
     * this width.
     */
    private int screenWidth = 0;
    /**
     * Target side length for the rounded icons and the width and height requested from the server
     * when downloading one.
     */
    private int mImgvwUserIconL = 0;
    private int titleH = 0;
    private CopyOnWriteArrayList<ChatUserInfo> mData = null;
    /**
     * Overwritten by setToday; it keeps this initial value only if the local lookup throws.
     */
    private String today = "20450101";
    private String usrPhone = "";//当前查看的用户
    private String myPhone = "";
    private int navigationBarH = 0;
    /**
     * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
     * that constructs the adapter; worker threads use it to get results back onto that thread.
     */
    private MyHandler myHandler = null;

    /**
     * The what codes that handleMy switches on.
     */
    private final int MSG_SEND_GROUP_SHARE_INFO = 0x0001;
    private final int MSG_TOAST = 0x0002;
    private final int MSG_SHOW_GROUP_INFO = 0x0003;//显示圈子信息
    private final int MSG_REFRESH_CHAT = 0x0004;

    /**
     * Passed to each EnshrinedDialog opened from a row click.
     */
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
    /**
     * Called when an EnshrinedDialog closes; null means no refresh happens.
     */
    private CollectedMsgUsrListDialog.MyDataRefreshListener myDataRefreshListener = null;
    /**
     * The current user's own icon; a row click opens EnshrinedDialog only after this has been set.
     */
    private Bitmap myIcon = null;

    /**
     * Copies the activity's metrics at construction, so later changes to those activity fields do
     * not reach an existing adapter.
     */
    public CollectedMsgChatUsrAdapter(CommunityActivity activity, CopyOnWriteArrayList<ChatUserInfo> data) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        mImgvwUserIconL = mActivity.mImgvwMyUserIconL;
        titleH = mActivity.titleH;
        mData = data;
        myPhone = mActivity.mUserPhone;
        navigationBarH = mActivity.navigationBarH;
        myHandler = new MyHandler(this);
        setToday();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * If getMyChatView throws, the assignment never completes, so the exception message is shown
     * as a toast and the view that was passed in (possibly null) is returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            convertView = getMyChatView(convertView, position);
        } catch (Exception e) {
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
        return convertView;
    }

    /**
     * Stored as the row view's tag. isEnd records whether the outer layout currently carries the
     * large bottom margin used only for the last row, so recycled views know whether to undo it.
     */
    private final class MyChatHolder {
        public RelativeLayout layout = null;
        public RelativeLayout innerLayout = null;//内容布局
        public ImageView iconImgvw = null;
        public TextView nameTxt = null;
        public TextView mutualTxt = null;
        public TextView extraTxt1 = null;
        public boolean isEnd = false;
    }

    public void setUsrPhone(String p) {
        usrPhone = p;
    }

    /**
     * Any failure in the local lookup is swallowed and leaves today at its initial value.
     */
    private void setToday() {
        try {
            String startTime = ChatInfoLocalHelper.getTodayInfo(mActivity, myPhone);
            today = startTime;
        } catch (Exception e) {
        }
    }

    /**
     * Set from outside through setMainLyt and setTitleLyt; ChatSubViewDismissListener animates
     * them only when both are non-null.
     */
    private RelativeLayout mainLyt = null;
    private RelativeLayout titleLyt = null;

    /**
     * Runs in two phases: one-time inflation and sizing when no recycled view exists, then
     * per-position binding of margins, text, icon and click listeners.
     */
    private View getMyChatView(View convertView, int pos) {
        final MyChatHolder myChatHolder;
        ChatUserInfo mChatUsrInfo = mData.get(pos);
        // Vertical gap between rows: 1.6% of the width, e.g. (int)(1080 × 0.016) = 17 px.
        final int gap = (int) (screenWidth * 0.016F);

        if (convertView != null) {
            myChatHolder = (MyChatHolder) convertView.getTag();
        } else {
            myChatHolder = new MyChatHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.collected_msg_usr_item, null);

            // Fresh rows get side margins of 3.3% of the width, while the position branches below
            // use 3%. On a 1080 px screen that is 35 px versus 32 px, so a reset row can differ
            // slightly from a freshly inflated middle row.
            final int lytMW = (int) (screenWidth * 0.033F);
            myChatHolder.layout = (RelativeLayout) convertView.findViewById(R.id.collected_msg_usr_content_lyt);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) myChatHolder.layout.getLayoutParams();
            mlp.setMargins(lytMW, gap, lytMW, gap);
            myChatHolder.layout.setLayoutParams(mlp);
            // Starts transparent; the binding phase sets the real background on every call.
            myChatHolder.layout.setBackgroundColor(0);
            myChatHolder.innerLayout = (RelativeLayout) convertView.findViewById(R.id.collected_msg_usr_content_inner_lyt);
            ViewGroup.MarginLayoutParams mRlp = (ViewGroup.MarginLayoutParams) myChatHolder.innerLayout.getLayoutParams();
            // Fixed row height of 18.8% of the width, e.g. 203 px on a 1080 px screen.
            mRlp.height = (int) (screenWidth * 0.188F);
            mRlp.setMargins(0, (int) (screenWidth * 0.015F), 0, (int) (screenWidth * 0.015F));
            myChatHolder.innerLayout.setLayoutParams(mRlp);

            // The icon view is iconImgL + 6 square with 6 px padding on each side. On a 1080 px
            // screen that is 114 px outer and a 102 px area for the image.
            final int iconImgL = (int) (screenWidth * 0.1F);
            final int iconImgML = (int) (screenWidth * 0.05F);
            myChatHolder.iconImgvw = (ImageView) myChatHolder.innerLayout.findViewById(R.id.collected_msg_usr_icon_imgvw);
            ViewGroup.MarginLayoutParams imgLp = (ViewGroup.MarginLayoutParams) myChatHolder.iconImgvw.getLayoutParams();
            imgLp.height = iconImgL + 6;
            imgLp.width = iconImgL + 6;
            imgLp.leftMargin = iconImgML;
            myChatHolder.iconImgvw.setLayoutParams(imgLp);
            myChatHolder.iconImgvw.setPadding(6, 6, 6, 6);
            // Empty tag so the first binding's name comparison sees a difference and loads the
            // icon, unless the icon name itself is empty.
            myChatHolder.iconImgvw.setTag("");

            // Places the name block to the right of the icon: icon view width + icon left margin +
            // 2.8% gap, e.g. 114 + 54 + 30 = 198 px at 1080 px.
            final int nameML = iconImgL + 6 + iconImgML + (int) (screenWidth * 0.028F);
            LinearLayout nameLyt = (LinearLayout) myChatHolder.innerLayout.findViewById(R.id.collected_msg_usr_name_lyt);
            ViewGroup.MarginLayoutParams nameLp = (ViewGroup.MarginLayoutParams) nameLyt.getLayoutParams();
            nameLp.setMargins(nameML, (int) (screenWidth * 0.036F), 0, 0);
            nameLyt.setLayoutParams(nameLp);
            myChatHolder.nameTxt = (TextView) nameLyt.findViewById(R.id.collected_msg_usr_name);
            myChatHolder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031F);
            myChatHolder.nameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            final int padding = (int) (screenWidth * 0.012F);
            final int mutualFollowPH = (int) (screenWidth * 0.006F);
            // Evaluates to 0, so the padding and margin that add it are unchanged by it.
            final int mutualTxtMB = (int) (screenWidth * 0.0F);
            myChatHolder.nameTxt.setPadding(0, mutualFollowPH + mutualTxtMB, 0, mutualFollowPH);

            myChatHolder.mutualTxt = (TextView) nameLyt.findViewById(R.id.collected_msg_usr_mutual_follow);
            myChatHolder.mutualTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025F);
            myChatHolder.mutualTxt.setPadding(padding, mutualFollowPH, padding, mutualFollowPH);
            ViewGroup.MarginLayoutParams mutualFollowLp = (ViewGroup.MarginLayoutParams) myChatHolder.mutualTxt.getLayoutParams();
            mutualFollowLp.setMargins((int) (screenWidth * 0.015F), 0, 0, mutualTxtMB);
            myChatHolder.mutualTxt.setLayoutParams(mutualFollowLp);
            myChatHolder.mutualTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            myChatHolder.mutualTxt.setAlpha(0.8F);

            LinearLayout extraLyt = (LinearLayout) myChatHolder.innerLayout.findViewById(R.id.collected_msg_usr_extra_lyt);
            ViewGroup.MarginLayoutParams extraLp = (ViewGroup.MarginLayoutParams) extraLyt.getLayoutParams();
            extraLp.setMargins(0, 0, (int) (screenWidth * 0.05F), 0);
            extraLyt.setLayoutParams(extraLp);

            // The fixed label is written once at inflation; only extraTxt1, which holds the count,
            // is rebound per position.
            TextView extraTxt2 = (TextView) extraLyt.findViewById(R.id.collected_msg_usr_extra_txt2);
            extraTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0285F);
            extraTxt2.setText("收藏");
            myChatHolder.extraTxt1 = (TextView) extraLyt.findViewById(R.id.collected_msg_usr_extra_txt1);
            myChatHolder.extraTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
            myChatHolder.extraTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            myChatHolder.extraTxt1.setPadding(0, 0, (int) (screenWidth * 0.008F), 0);

            convertView.setTag(myChatHolder);
        }

        // Rebound on every call because a recycled view still shows the previous item's count.
        myChatHolder.extraTxt1.setText(String.valueOf(mChatUsrInfo.getEnshrinedCount()));

        final String phoneNum = mChatUsrInfo.getPhone();
        myChatHolder.layout.setBackgroundResource(R.drawable.share_chat_usr_bg);

        // pos == 0 is tested first, so in a one-item list that row gets the first-row margins and
        // not the large last-row bottom margin. This branch also clears isEnd when a former
        // last-row view is reused at the top.
        if (pos == 0) {
            final int lytMW = (int) (screenWidth * 0.03F);
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) myChatHolder.layout.getLayoutParams();
            mlp.setMargins(lytMW, (int) (screenWidth * 0.02F), lytMW, gap);
            myChatHolder.layout.setLayoutParams(mlp);
            myChatHolder.isEnd = false;
        } else if (pos == mData.size() - 1) {
            // The last row gets a bottom margin of half the width (540 px at 1080 px). The isEnd
            // check skips the relayout when the recycled view already has it.
            if (!myChatHolder.isEnd) {
                final int lytMW = (int) (screenWidth * 0.03F);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) myChatHolder.layout.getLayoutParams();
                mlp.setMargins(lytMW, gap, lytMW, (int) (screenWidth * 0.5F));
                myChatHolder.layout.setLayoutParams(mlp);
                myChatHolder.isEnd = true;
            }
        } else {
            // A view that was the last row and is now reused mid-list must drop the 50% bottom
            // margin, or a large blank space would appear between rows.
            if (myChatHolder.isEnd) {
                final int lytMW = (int) (screenWidth * 0.03F);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) myChatHolder.layout.getLayoutParams();
                mlp.setMargins(lytMW, gap, lytMW, gap);
                myChatHolder.layout.setLayoutParams(mlp);
                myChatHolder.isEnd = false;
            }
        }

        // A locally saved remark name takes precedence; an empty result falls back to the
        // nickname.
        String remarkName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phoneNum);
        myChatHolder.nameTxt.setText(remarkName.isEmpty() ? mChatUsrInfo.getNickname() : remarkName);

        final String iconImgName = mChatUsrInfo.getIconName();
        // The tag holds the icon name currently shown. A match skips reloading on rebind, and the
        // async path compares against it again so late results for a recycled row are ignored.
        if (!iconImgName.equals(myChatHolder.iconImgvw.getTag())) {
            myChatHolder.iconImgvw.setTag(iconImgName);
            // Clears the old entry's icon right away. A null drawable is also what lets
            // handleMyIcon accept the downloaded image later.
            myChatHolder.iconImgvw.setImageDrawable(null);
            Bitmap b = null;
            try {
                // Cache key is ".usrIcon" plus the icon name, the same name GetIconRunnable writes
                // after a download; read errors count as a miss.
                b = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconImgName);
            } catch (Exception e) {
            }
            if (b != null) {
                // Rounds a mutable copy to mImgvwUserIconL and wraps it with grayButtonDrawableC
                // before display.
                myChatHolder.iconImgvw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(b.copy(b.getConfig(), true), mImgvwUserIconL), mActivity));
            } else {
                // Cache miss: a new handler bound to this view and item receives the downloaded
                // icon on the handler's thread.
                MyIconHandler mIconHandler = new MyIconHandler(myChatHolder.iconImgvw, mChatUsrInfo, this);
                (new Thread(new GetIconRunnable(mIconHandler, mChatUsrInfo, myChatHolder.iconImgvw, pos))).start();
            }
        }
        // Listeners are replaced on every bind because they capture the item and position of the
        // current binding.
        myChatHolder.iconImgvw.setOnClickListener(new MyIconListener(mChatUsrInfo, myChatHolder.iconImgvw, pos));

        ItemClickListener itemClickListener = new ItemClickListener(mChatUsrInfo);
        myChatHolder.layout.setOnClickListener(itemClickListener);

        return convertView;
    }

    public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mEmojiList) {
        this.mRefreshEmojiList = mEmojiList;
    }

    public void setMyDataRefreshListener(CollectedMsgUsrListDialog.MyDataRefreshListener listener){
        this.myDataRefreshListener = listener;
    }

    public void setMyIcon(Bitmap b){
        this.myIcon = b;
    }

    /**
     * Holds the adapter weakly so queued messages do not keep it alive; a message arriving after
     * collection is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CollectedMsgChatUsrAdapter> reference;

        MyHandler(CollectedMsgChatUsrAdapter d) {
            this.reference = new WeakReference(d);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CollectedMsgChatUsrAdapter d = this.reference.get();
            if (d != null) {
                d.handleMy(msg);
            }
        }
    }

    /**
     * Every branch sits inside one catch-all, so a missing JSON key or failed call skips the rest
     * of that message silently.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                // Expects the groupInfo object posted by runGetGroupInfo, with memberCount,
                // groupId, groupName and groupDesc keys.
                case MSG_SHOW_GROUP_INFO:
                    JSONObject mJSONObject1 = (JSONObject) msg.obj;
                    final int memberCount = mJSONObject1.getInt("memberCount");
                    final String inviteId = mJSONObject1.getString("groupId");
                    String name = mJSONObject1.getString("groupName");
                    String desc = mJSONObject1.getString("groupDesc");
                    // Both listeners and setAfterClickIcon are applied before showDialog; an empty
                    // MyUserInfo is passed as the last argument.
                    MyActivityInfo mActivityInfo = new MyActivityInfo(inviteId, MyActivityInfo.EVENT_FLAG_GROUP, name, desc);
                    MyUserInfo mMyUserInfo = new MyUserInfo();
                    ChatGroupExtraInfoDialog mChatGroupExtraInfoDialog = new ChatGroupExtraInfoDialog(mActivity, mActivityInfo);
                    mChatGroupExtraInfoDialog.setRefreshActivityMsgListener(new MyRefreshActivityMsgListener(inviteId, memberCount));
                    mChatGroupExtraInfoDialog.setChatGroupExtraDialogListener(new MyChatGroupExtraDialogListener());
                    mChatGroupExtraInfoDialog.setAfterClickIcon();
                    mChatGroupExtraInfoDialog.showDialog(memberCount, false, mMyUserInfo);
                    break;
                // Expects groupId, memberList and optionally latestMsgTs. The toast is shown
                // before parsing, so it appears even if later steps fail.
                case MSG_SEND_GROUP_SHARE_INFO:
                    MyToastUtil.showToast(mActivity, "已发送", screenWidth);
                    JSONObject mJSONObject = (JSONObject) msg.obj;
                    String groupId = mJSONObject.getString("groupId");
                    if(mJSONObject.has("latestMsgTs")) {
                        String latestMsgTs = mJSONObject.getString("latestMsgTs");
                        long lastestMsgTsLong = ChatInfoLocalHelper.getChatGroupLatestMsgTs(mActivity, myPhone, groupId);
                        // When a local latest timestamp exists, the stored timestamp is replaced
                        // only if hasNewMsg reports nothing newer than it; with no local timestamp
                        // (0 or less) it is written directly.
                        if (lastestMsgTsLong > 0L) {
                            if (!ActivityInfoHelper.hasNewMsg(mActivity, myPhone, groupId, String.valueOf(lastestMsgTsLong))) {
                                ActivityInfoHelper.setMsgTs(mActivity, myPhone, groupId, latestMsgTs);
                            }
                        } else {
                            ActivityInfoHelper.setMsgTs(mActivity, myPhone, groupId, latestMsgTs);
                        }
                    }
                    JSONArray mJSONArray = mJSONObject.getJSONArray("memberList");
                    String sendToPhoneStr = "";
                    String sendToPhone = "";
                    // Joins every member except the current user with ";", e.g. memberList [A, me,
                    // B] gives "A;B".
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        sendToPhone = mJSONArray.getString(i);
                        if (!sendToPhone.equals(myPhone)) {
                            sendToPhoneStr += sendToPhoneStr.length() == 0 ? sendToPhone : ";" + sendToPhone;
                        }
                    }
                    mActivity.mySocketClient.notifyOthersToGetActivityMsg(sendToPhoneStr, groupId, MySocketClient.ACTIVITY_MSG_FLAG_EXTRA);
                    mActivity.refreshGroupChatList(false);
                    ActivityMsgDialog mActivityMsgDialog = mActivity.getGroupDialog();
                    // Only an open group dialog showing this same group is asked to fetch new
                    // messages.
                    if (mActivityMsgDialog != null && mActivityMsgDialog.isShowing() && mActivityMsgDialog.getActivityInfo().getInvitationId().equals(groupId)) {
                        mActivityMsgDialog.getNewMsg(true);
                    }
                    break;
                case MSG_REFRESH_CHAT:
                    // Refreshes the activity's data, then the chat dialog's details and timeout
                    // check if that dialog is currently showing.
                    mActivity.refreshData4(false, false);
                    ChatDialog mChatDialog = mActivity.getChatDialog(false);
                    if (mChatDialog.isShowing()) {
                        mChatDialog.getDetailDataAndRefresh(false, false);
                        mChatDialog.checkTimeout();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void setMainLyt(RelativeLayout mainLyt) {
        this.mainLyt = mainLyt;
    }

    public void setTitleLyt(RelativeLayout titleLyt) {
        this.titleLyt = titleLyt;
    }

    /**
     * Stops any running animation on both layouts, then replays the left-in animations. The title
     * is made visible first so its animation can be seen.
     */
    private class ChatSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {// 子页面消失监听器
        @Override
        public void onDismiss() {// 子页面消失后，页面还原动画
            if (mainLyt != null && titleLyt != null) {
                mainLyt.clearAnimation();
                titleLyt.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);
                titleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
                titleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    /**
     * Holds the target view and item strongly but the adapter weakly, so one handler serves
     * exactly one row binding.
     */
    private static class MyIconHandler extends Handler {
        ImageView mIconImgVw = null;
        ChatUserInfo mChatUserInfo = null;
        private WeakReference<CollectedMsgChatUsrAdapter> reference;

        MyIconHandler(ImageView icon, ChatUserInfo chatUserInfo, CollectedMsgChatUsrAdapter d) {
            this.mIconImgVw = icon;
            this.mChatUserInfo = chatUserInfo;
            this.reference = new WeakReference(d);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CollectedMsgChatUsrAdapter d = this.reference.get();
            if (d != null) {
                d.handleMyIcon(msg, mIconImgVw, mChatUserInfo);
            }
        }
    }

    /**
     * Accepts a what of 1 only if the view's tag still names this item's icon (the row was not
     * rebound) and no drawable has been set meanwhile. It then fades the icon in from alpha 0 to
     * 255 over 455 ms.
     */
    private void handleMyIcon(Message msg, ImageView mIconImgVw, ChatUserInfo mChatUserInfo) {
        switch (msg.what) {
            case 1:
                try {
                    if (mChatUserInfo.getIconName().equals(mIconImgVw.getTag())) {
                        if (mIconImgVw.getDrawable() == null) {
                            mIconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
                            ObjectAnimator mAlphaAnim = ObjectAnimator.ofInt(mIconImgVw.getDrawable(), "alpha", new int[]{0, 255});
                            mAlphaAnim.setDuration(455);
                            mAlphaAnim.start();
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Runs on a worker thread. It repeats the tag check because the row may have been rebound
     * between thread creation and start, and it does nothing when the network is unavailable.
     */
    private class GetIconRunnable implements Runnable {
        private MyIconHandler mHandler = null;
        private ChatUserInfo info = null;
        private ImageView imgIcon = null;
        private int position = 0;

        GetIconRunnable(MyIconHandler mHandler, ChatUserInfo info, ImageView imgIcon, int p) {
            this.mHandler = mHandler;
            this.info = info;
            this.imgIcon = imgIcon;
            this.position = p;
        }

        public void run() {
            try {
                String iconImgName = info.getIconName();

                if (iconImgName.equals(imgIcon.getTag()) && MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    // Appends a suffix requesting a WEBP image of mImgvwUserIconL width and height
                    // at q_100 to the item's icon URL.
                    String iconUrl = info.getIconUrl() + "@s_2,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + ",f_" + "webp" + ",q_100";

                    Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                    if (mBmp != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        // The rounded copy goes to the handler first; the unrounded original is
                        // then cached as WEBP, which is why the cache path at getMyChatView rounds
                        // again on read.
                        msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), mImgvwUserIconL);
                        mHandler.sendMessage(msg);
                        HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Vibrates on every tap. A row with no icon retries the download instead of opening anything.
     * With an icon, groups fetch group details on a worker thread using the item's phone as the
     * group id, users open UsrInfoDialog, and no network shows a toast.
     */
    private class MyIconListener implements View.OnClickListener {
        private ChatUserInfo info = null;
        private ImageView imageView = null;
        private int position = 0;

        MyIconListener(ChatUserInfo info, ImageView imageView, int p) {
            this.info = info;
            this.imageView = imageView;
            this.position = p;
        }

        public void onClick(View v) {
            try {
                (new VibratorUtil(mActivity)).startVibrator();

                if (imageView.getDrawable() == null) {
                    MyIconHandler mIconHandler = new MyIconHandler(imageView, info, CollectedMsgChatUsrAdapter.this);
                    (new Thread(new GetIconRunnable(mIconHandler, info, imageView, position))).start();
                } else {
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        if (info.getIsGroup()) {
                            (new Thread(new GetGroupInfoRunnable(CollectedMsgChatUsrAdapter.this, info.getPhone()))).start();
                        } else {
                            UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, info.getPhone(), 14, "", 0);
                            mUsrInfoDialog.setProvinceAndCity(info.getProvince(), info.getCity());
                            mUsrInfoDialog.setOuterNavigationBarColor(0xFFF5F5F5);
                            mUsrInfoDialog.showDialog();
                        }
                    } else {
                        mActivity.showToast(mActivity.getResources().getString(R.string.network_unusable));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps only a weak reference to the adapter while the request runs.
     */
    private static class GetGroupInfoRunnable implements Runnable {
        private WeakReference<CollectedMsgChatUsrAdapter> reference;
        private String groupId = null;

        GetGroupInfoRunnable(CollectedMsgChatUsrAdapter mChatUserAdapter, String groupId) {
            this.reference = new WeakReference(mChatUserAdapter);
            this.groupId = groupId;
        }

        public void run() {
            CollectedMsgChatUsrAdapter mChatUserAdapter = this.reference.get();
            mChatUserAdapter.runGetGroupInfo(groupId);
        }
    }

    /**
     * Sends myPhone, a key from MyAppSecurityUtil, flag=3 and the group id, then parses the
     * decrypted response. Only a "5200" status forwards groupInfo to MyHandler so the dialog is
     * built on the handler's thread; other statuses and all errors are dropped silently.
     */
    private void runGetGroupInfo(String groupId) {
        try {
            String strUrl = "https://api.example/memory/chat_group?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=3&id=" + groupId;
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject = new JSONObject(result);
            JSONObject sub = (JSONObject) mJSONObject.get("chatGroup");
            if (sub.getString("status").equals("5200")) {
                JSONObject subInfo = sub.getJSONObject("groupInfo");
                Message msg = new Message();
                msg.what = MSG_SHOW_GROUP_INFO;
                msg.obj = subInfo;
                myHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Both dismiss callbacks do nothing; an instance is handed to UserListDialog as its dismiss
     * listener.
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {// 子页面消失监听器
        @Override
        public void onDismiss(boolean changedRemarkInfo) {
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Every show* query returns false, and the refresh and send callbacks do nothing. Only
     * showMemberList acts, forwarding to showMemberDialog with the group id and member count
     * captured at construction.
     */
    private class MyRefreshActivityMsgListener implements ActivityMsgAdapter.RefreshActivityMsgListener {
        String groupId = "";
        int memberCount = 0;

        MyRefreshActivityMsgListener(String groupId, int memberCount) {
            this.groupId = groupId;
            this.memberCount = memberCount;
        }

        @Override
        public boolean showLocationListView() {
            return false;
        }

        @Override
        public boolean showImgListView() {
            return false;
        }

        @Override
        public boolean showVideoListView() {
            return false;
        }

        @Override
        public boolean showFileListView() {

            return false;

        }

        public boolean showWebListView() {
            return false;
        }

        public void longClickUsrIcon(String phone) {
        }

        @Override
        public void refresh(Boolean flag) {

        }

        @Override
        public void sendMsg(String msg, int imgCount, int quoteMsgId, String sendMsgUniId) {

        }

        @Override
        public void sendVoice(int voiceSecond, String sendMsgUniIds, String fileName) {

        }

        @Override
        public void reGetInfo(int flag) {
        }

        @Override
        public void reGetLocalMsg() {
        }

        @Override
        public void showMemberList(ArrayList<MyUserInfo> mListVwData) {
            showMemberDialog(mListVwData, 0, groupId, memberCount);
        }
    }

    /**
     * An empty list is re-checked every 200 ms with count + 1. Calls run for counts 0 to 24, the
     * last about 4.8 s after the first, and the call with count 25 does nothing. The same list
     * object is passed each time, so entries added to it later are picked up.
     */
    private void showMemberDialog(ArrayList<MyUserInfo> mListVwData, int count, String groupId, int memberCount) {
        if (count < 25) {
            if (!mListVwData.isEmpty()) {
                UserListDialog mUserListDialog = new UserListDialog(mActivity, 28);
                mUserListDialog.setDismissListener(new SubViewDismissListener());
                mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                mUserListDialog.setInviteId(groupId);
                mUserListDialog.setData(mListVwData);
                // Enables loading more when fewer members are loaded than the group has, e.g. 20
                // loaded of 35.
                mUserListDialog.setGetMoreInfo(mListVwData.size() < memberCount);
                mUserListDialog.showDialog();
            } else {
                // Member list not loaded yet: retry later
                class MyRunnable implements Runnable {
                    ArrayList<MyUserInfo> mListVwData = null;
                    int count = 0;
                    String groupId = "";
                    int memberCount = 0;

                    MyRunnable(ArrayList<MyUserInfo> mListVwData, int count, String groupId, int memberCount) {
                        this.mListVwData = mListVwData;
                        this.count = count;
                        this.groupId = groupId;
                        this.memberCount = memberCount;
                    }

                    @Override
                    public void run() {
                        showMemberDialog(mListVwData, count, groupId, memberCount);
                    }
                }
                myHandler.postDelayed(new MyRunnable(mListVwData, count + 1, groupId, memberCount), 200);
            }
        }
    }

    /**
     * leftOut does nothing; the offset is only stored.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset = 0;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
        }
    }

    /**
     * Vibrates, then opens EnshrinedDialog only when both the entry's cached icon file and myIcon
     * exist; otherwise the tap has no further effect.
     */
    private class ItemClickListener implements View.OnClickListener {
        private ChatUserInfo mChatUserInfo = null;

        ItemClickListener(ChatUserInfo info) {
            this.mChatUserInfo = info;
        }

        public void onClick(View v) {
            (new VibratorUtil(mActivity)).startVibrator();

            try {
                String phone = mChatUserInfo.getPhone();
                String iconImgName = mChatUserInfo.getIconName();

                Bitmap b = null;
                try {
                    b = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconImgName);
                } catch (Exception e) {
                }
                if (b != null) {
                    // Rounds the cached bitmap to the activity's chat icon size and recycles the
                    // decoded source afterwards.
                    Bitmap usrIcon = MyBitmapUtil.getRoundIcon(b, mActivity.chatIconL);
                    b.recycle();
                    if(myIcon != null) {
                        EnshrinedDialog mEnshrinedDialog = new EnshrinedDialog(mActivity, MyUserInfo.getMyUserInfo(mChatUserInfo), mActivity.getChatDialog(false), null);
                        mEnshrinedDialog.setRefreshEmojiList(mRefreshEmojiList);
                        mEnshrinedDialog.setIcon(usrIcon, myIcon);
                        mEnshrinedDialog.setEnshrinedDialogDismissListener(new MyEnshrinedDialogDismissListener());
                        mEnshrinedDialog.showDialog();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lets the list owner reload after an EnshrinedDialog closes, when a listener has been
     * registered.
     */
    private class MyEnshrinedDialogDismissListener implements EnshrinedDialog.EnshrinedDialogDismissListener {
        @Override
        public void dismiss() {
            if(myDataRefreshListener != null){
                myDataRefreshListener.refresh();
            }
        }
    }


    /**
     * Removes the group from local chat data and refreshes the activity; failures are swallowed.
     */
    private class MyChatGroupExtraDialogListener implements ChatGroupExtraInfoDialog.ChatGroupExtraDialogListener {
        @Override
        public void quitGroup(String groupId) {
            try {
                ChatInfoLocalHelper.quitGroup(mActivity, myPhone, groupId);
                mActivity.refreshData4(false, false);
            } catch (Exception e) {
            }
        }
    }
}
