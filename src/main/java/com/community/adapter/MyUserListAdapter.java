package com.community.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.appointment.ActivityInfoDialog;
import com.community.appointment.ActivityMsgAdapter;
import com.community.appointment.MyActivityListDailog;
import com.community.chat.ChatDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.UsrListSemiDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewUsrList;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONObject;

public class MyUserListAdapter extends BaseAdapter {
    private CommunityActivity mCommunityActivity;
    /**
     * The caller's list, held by reference exactly as passed to the constructor or setData.
     * MSG_REMOVE_USR removes entries from it, and AgreeRunnable and MyRemarkRefresh change its
     * items in place, so the owner of the list sees those edits. It is volatile because worker
     * threads started from row listeners read it.
     */
    private volatile ArrayList<MyUserInfo> mData;

    /**
     * Event or activity id sent as the id parameter of the agree and removal requests.
     * FLAG_EVENT_MEMBER binding also takes its first 11 characters to compare with phone numbers,
     * so it must hold at least 11 characters before such rows bind; the empty default does not.
     */
    private String inviteId = "";

    /**
     * The signed-in user's phone, read once from the activity. Binding compares it with each row's
     * phone to hide the follow and chat buttons on the user's own row, and every request sends it
     * together with a key from MyAppSecurityUtil.createSecurityKey. The encoded form is sent only
     * by the blacklist removal request.
     */
    private String myPhoneStr, myEncodedPhoneStr;
    /**
     * Pixel sizes copied from the activity at construction, so later changes on the activity are
     * not seen here. mImgvwUserIconL is the width and height asked for when an icon is downloaded,
     * and navigationBarH is added to the bottom margin of the bottom-sheet dialogs on Lollipop and
     * later.
     */
    private int mImgvwUserIconL, mImgvwFilmMarginW, mImgvwFilmMarginH, screenWidth, navigationBarH;

    /**
     * Text sizes in pixels as fixed fractions of screenWidth, so text scales with the screen. At a
     * width of 1080 px, textSize2 is 25.38 px (the mTxt2 size), textSize3 is 29.16 px (the contact
     * list button) and textSize4 is 27 px (the time text).
     */
    private float textSize1, textSize2, textSize3, textSize4;
    /**
     * flag selects the list kind for the layout switch, the binding switch and the dialogs opened
     * from a row. rankFlag matters only in the ranking and reward cases of binding: 1 shows the
     * fan count, 2 the be-liked count, and 0 lets the two reward lists show the reward amount.
     */
    private int flag, rankFlag = 1;
    /**
     * Icon side in pixels, a tenth of the screen width (108 px at 1080). It sizes the icon view
     * and is the diameter passed to MyBitmapUtil.getRoundIcon for cached and downloaded icons
     * alike.
     */
    private int myIconL;

    /**
     * Optional outer and title layouts that slide out when a chat or homepage dialog opens and
     * slide back when it closes. Every animation path checks that both are non-null, so setting
     * only one of them turns the animations off.
     */
    private RelativeLayout mainLyt = null, titleLyt = null;
    /**
     * Background of the verified badge. It is applied only when a row's holder is first built, so
     * setVerifyBgRes affects only rows inflated after the call.
     */
    private int verifyBgRes = R.drawable.verify_flag_bg;

    /**
     * Gates the fan-removal long press on FLAG_MY_FANS_LIST rows. setAllowToRemoveFan turns it on,
     * and nothing in this class turns it off again.
     */
    private boolean allowToRemoveFan = false;

    /**
     * Set by AgreeApplyListener while an agree or cancel request runs, so one such request goes
     * out at a time. It is cleared by the finally block of AgreeRunnable or by
     * releaseLockRunnable, whichever runs first. It is volatile because a worker thread clears it
     * while the UI thread reads it.
     */
    private volatile boolean lock = false;
    /**
     * Kept as one final instance so removeCallbacks can cancel the pending release before a new
     * one is posted.
     */
    private final Runnable releaseLockRunnable = new Runnable() {
        @Override
        public void run() {
            lock = false;
        }
    };
    /**
     * Progress indicator shown and closed only by the PROGRESS_WAIT_VISIBLE and PROGRESS_WAIT_GONE
     * cases of handleMy.
     */
    private MyProgressDialog mMyProgressDialog;

    /**
     * Message codes for myHandler, dispatched by handleMy(Message). They are separate from the
     * what values used with MyCmnyLstvwItmHandler and ConcernHandler, which are different handlers
     * with their own numbering starting at 1.
     */
    private final int MSG_REFRESH = 1, MSG_TOAST = 2, MSG_REMOVE_FAN_SUCCESSFULLY = 3;
    private final int PROGRESS_WAIT_VISIBLE = 4, PROGRESS_WAIT_GONE = 5, MSG_REMOVE_FROM_BLACKLIST = 6, MSG_REMOVE_USR = 7, MSG_NOTIFY_DATA = 8;

    /**
     * Passed as the reference day when FLAG_WHO_ENSHRINE_LIST formats receive times. The initial value stays in
     * use until setToday is called.
     */
    private String today = "20450101";
    /**
     * Optional callbacks supplied by the hosting list view. Each is handed to a user info or
     * homepage dialog, or invoked from handleMy, only when it is non-null.
     */
    private SubViewUsrList.RefreshMutualFansList mRefreshMutualFansList = null;
    private SubViewUsrList.RefreshBlackList mRefreshBlackList = null;
    private SubViewUsrList.RefreshContactList mRefreshContactList = null;
    private SubViewUsrList.RefreshFansRanking mRefreshFansRanking = null;
    private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikeCountList = null;

    /**
     * mRefreshFansList receives the phone of a removed fan. mRefreshUsrListener, when set,
     * replaces notifyDataSetChanged after MSG_REFRESH and MSG_REMOVE_USR, so its owner takes over
     * redrawing.
     */
    private SubViewUsrList.RefreshFansList mRefreshFansList;
    private UserListDialog.RefreshUsrListener mRefreshUsrListener;
    private MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener;
    private UsrListSemiDialog.RefreshSemiDialogUsrList mRefreshSemiUsrList;
    /**
     * When set, it is asked to reload with reGetInfo(0) each time an agree, cancel or removal
     * result reaches handleMy.
     */
    private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener;

    /**
     * Created in the constructor with Handler's no-argument form, so it is bound to the looper of
     * the constructing thread. The adapter must be built on the main thread for handleMy to run
     * where views may be changed.
     */
    private MyHandler myHandler;

    /**
     * Copies the user's phone strings and screen metrics out of the activity once, derives the
     * text and icon sizes from screenWidth, and creates the progress dialog and myHandler. data
     * may be null, in which case getCount returns 0 until setData supplies a list.
     */
    public MyUserListAdapter(CommunityActivity activity, ArrayList<MyUserInfo> data, int mFlag) {
        mCommunityActivity = activity;
        myPhoneStr = mCommunityActivity.mUserPhone;
        myEncodedPhoneStr = mCommunityActivity.encodedPhone;
        mData = data;
        mImgvwUserIconL = mCommunityActivity.mImgvwMyUserIconL;
        mImgvwFilmMarginW = mCommunityActivity.mImgvwFilmMarginW;
        mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
        screenWidth = mCommunityActivity.screenWidth;
        navigationBarH = mCommunityActivity.navigationBarH;
        textSize1 = 0.0315f * screenWidth;
        textSize2 = 0.0235f * screenWidth;
        textSize3 = 0.027f * screenWidth;
        textSize4 = 0.025f * screenWidth;
        flag = mFlag;
        myIconL = (int) (0.1f * screenWidth);
        mMyProgressDialog = new MyProgressDialog(mCommunityActivity, screenWidth);
        myHandler = new MyHandler(this);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the adapter alive. Once the
     * adapter has been collected, messages are dropped instead of dispatched.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyUserListAdapter> reference;

        MyHandler(MyUserListAdapter adapter) {
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            MyUserListAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.handleMy(msg);
            }

        }
    }

    public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener mRefreshActivityMsgListener) {
        refreshActivityMsgListener = mRefreshActivityMsgListener;
    }

    public void setInviteId(String inviteId) {
        this.inviteId = inviteId;
    }

    /**
     * Read only during binding, so notifyDataSetChanged is needed afterwards for visible rows to
     * switch counts.
     */
    public void setRankFlag(int rankFlag) {
        this.rankFlag = rankFlag;
    }

    /**
     * Changes both switches at once, but rows already holding a MyContactHolder keep the layout
     * built for the old flag, because the layout switch runs only for views without a holder.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Replaces the list reference only; notifyDataSetChanged is still needed for the list view to
     * redraw.
     */
    public void setData(ArrayList<MyUserInfo> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null list and a position below getCount; unlike getCount it has no null
        // check.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever an item is removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while building or binding a row is dropped, and the view that was passed
        // in is returned as it came.
        try {
            convertView = getMyUserItem(convertView, position);
        } catch (Exception e) {
            // Ignore this.
        }

        return convertView;
    }

    /**
     * Both this and setTitleLyt must be set for the chat and homepage dialogs to slide the list
     * away.
     */
    public void setMainLyt(RelativeLayout rl) {
        mainLyt = rl;
    }

    public void setTitleLyt(RelativeLayout rl) {
        titleLyt = rl;
    }

    public void setVerifyBgRes(int verifyBgRes) {
        this.verifyBgRes = verifyBgRes;
    }

    // It offers myUserListItem's View.
    private View getMyUserItem(View convertView, final int pos) {
        // Works in two stages: a fresh row is inflated and laid out once per holder, then every
        // call rebinds the item's data and listeners, because the list view recycles rows across
        // positions.
        final MyUserInfo myContactItemInfo = mData.get(pos);
        MyContactHolder mMyCareHolder;
        // A recycled view is reused only when its tag is a MyContactHolder; any other view, or
        // none, leads to a newly inflated row.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof MyContactHolder)) {
            // 4.8% of the width, 51 px at 1080 (51.84 truncated). It is the right margin of the
            // row button and, outside the ranking flags, its left margin too.
            int imgVwMargin = (int) (0.048f * screenWidth);
            mMyCareHolder = new MyContactHolder();
            convertView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_contact_item, null);
            // Outer layout.
            mMyCareHolder.myContactContentTotalLyt = (RelativeLayout) convertView.findViewById(R.id.commty_contact_item_content_total_lyt);
            // Inner layout.
            mMyCareHolder.myContactContentLyt = (RelativeLayout) mMyCareHolder.myContactContentTotalLyt.findViewById(R.id.commty_contact_item_content_lyt);
            mMyCareHolder.myContactBtn = (Button) convertView.findViewById(R.id.commty_contact_item_btn);
            int rightBtnMargin, careImgMarginRight;
            // The ranking and reward lists reserve a wider left column for the rank. At 1080 px
            // that gives rightBtnMargin 145 and careImgMarginRight 145 + 54 = 199, against 51 and
            // 104 for the other flags.
            if (flag == UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING || flag == UserHomepageDialog.FLAG_USR_REWARD_APP_LIST || flag == UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST || flag == UserHomepageDialog.FLAG_STUDY_RANK) {
                // Ranking list
                rightBtnMargin = (int) (0.135f * screenWidth);
                careImgMarginRight = rightBtnMargin + (int) (0.05f * screenWidth);
            } else {
                rightBtnMargin = imgVwMargin;
                careImgMarginRight = (int) (0.097f * screenWidth);
            }
            // Add for verify user
            mMyCareHolder.verifyImg = (ImageView) convertView.findViewById(R.id.commty_contact_item_verified);
            // The badge background is set only here, which is why setVerifyBgRes must come before
            // the first row is built.
            mMyCareHolder.verifyImg.setBackgroundResource(verifyBgRes);
            int rightBtnH, verifyImgPadding;
            // These flags draw each row as a card with its own background and margins, and move
            // the icon to rightBtnMargin plus 1% of the width. At 1080 px the icon's left margin
            // becomes 51 + 10 = 61 and the row button height 257.
            if (flag == UserHomepageDialog.FLAG_NEAR_USR_LIST || flag == UserHomepageDialog.FLAG_ONLINE_USR || flag == UserHomepageDialog.FLAG_DAZI || flag == UserHomepageDialog.FLAG_FRIEND_LIST
                    || flag == UserHomepageDialog.FLAG_EVENT_MEMBER || flag == UserHomepageDialog.FLAG_MY_FANS_LIST || flag == UserHomepageDialog.FLAG_MY_WATCH_LIST || flag == UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST || flag == UserHomepageDialog.FLAG_VISITOR) {
                careImgMarginRight = rightBtnMargin + (int) (0.01f * screenWidth);
                rightBtnH = (int) (0.238f * screenWidth);
                verifyImgPadding = (int) (0.002f * screenWidth);
                MarginLayoutParams mlp = (MarginLayoutParams) mMyCareHolder.verifyImg.getLayoutParams();
                mlp.width = (int) (0.04f * screenWidth);
                mlp.height = (int) (0.04f * screenWidth);
                // The badge starts 7% of the width to the right of the icon's left edge, inside
                // the icon's width: at 1080 px it starts at 61 + 75 = 136 with a 43 px side, while
                // the icon spans 61 to 169.
                mlp.setMargins(careImgMarginRight + (int) (0.07f * screenWidth), (int) (0.043f * screenWidth), 0, 0);
                mMyCareHolder.verifyImg.setLayoutParams(mlp);
                mMyCareHolder.verifyImg.setPadding(verifyImgPadding, verifyImgPadding, verifyImgPadding, verifyImgPadding);
                int commtyContactItemContentLytML = (int) (0.036f * screenWidth);
                MarginLayoutParams mlp2 = (MarginLayoutParams) mMyCareHolder.myContactContentTotalLyt.getLayoutParams();
                // Card margins at 1080 px: 38 px on each side, 21 px above and 16 px below.
                mlp2.setMargins(commtyContactItemContentLytML, (int) (0.02f * screenWidth),
                        commtyContactItemContentLytML, (int) (0.015f * screenWidth));
                mMyCareHolder.myContactContentTotalLyt.setLayoutParams(mlp2);
                mMyCareHolder.myContactContentTotalLyt.setBackgroundResource(R.drawable.near_usr_item_bg);
            } else {
                // Plain rows get a 228 px row button at 1080 px and the badge 41 px from the top,
                // with careImgMarginRight kept from the ranking choice.
                rightBtnH = (int) (0.212f * screenWidth);
                verifyImgPadding = (int) (0.002f * screenWidth);
                MarginLayoutParams mlp = (MarginLayoutParams) mMyCareHolder.verifyImg.getLayoutParams();
                mlp.width = (int) (0.04f * screenWidth);
                mlp.height = (int) (0.04f * screenWidth);
                mlp.setMargins(careImgMarginRight + (int) (0.07f * screenWidth), (int) (0.038f * screenWidth), 0, 0);
                mMyCareHolder.verifyImg.setLayoutParams(mlp);
                mMyCareHolder.verifyImg.setPadding(verifyImgPadding, verifyImgPadding, verifyImgPadding, verifyImgPadding);
            }
            // The row button is a blank touch target: its text is cleared here and its background
            // on every bind, and it receives the item click and long-press listeners.
            MarginLayoutParams mlp9 = (MarginLayoutParams) mMyCareHolder.myContactBtn.getLayoutParams();
            mlp9.height = rightBtnH;
            mlp9.setMargins(rightBtnMargin, 0, imgVwMargin, 0);
            mMyCareHolder.myContactBtn.setLayoutParams(mlp9);
            mMyCareHolder.myContactBtn.setText("");
            // Icon
            mMyCareHolder.myContactIcon = (ImageView) convertView.findViewById(R.id.commty_contact_item_icon_btn);
            MarginLayoutParams mlp10 = (MarginLayoutParams) mMyCareHolder.myContactIcon.getLayoutParams();
            mlp10.width = myIconL;
            mlp10.height = myIconL;
            // careImgMarginRight is applied as the icon's left margin, so every text offset that
            // adds it lines up with the icon's right edge.
            mlp10.setMargins(careImgMarginRight, 0, 0, 0);
            mMyCareHolder.myContactIcon.setLayoutParams(mlp10);
            mMyCareHolder.myContactIcon.setPadding(0, 0, 0, 0);
            // An empty tag means no icon has been requested yet. Binding compares the item's icon
            // name with this tag to decide whether to load, and the first bind loads anyway
            // because the drawable is still null.
            mMyCareHolder.myContactIcon.setTag("");

            // At 1080 px the sex icon is 54 px square with 10 px padding and a 15 px left margin.
            int sexImgvwPadding = (int) (0.01f * screenWidth);
            int sexImgvwW = (int) (0.05f * screenWidth);
            int sexImgvwMarginRight = (int) (0.014f * screenWidth);
            mMyCareHolder.sexImg = (ImageView) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_contact_item_sex_img);
            MarginLayoutParams mlp16 = (MarginLayoutParams) mMyCareHolder.sexImg.getLayoutParams();
            mlp16.height = sexImgvwW;
            mlp16.width = sexImgvwW;
            mlp16.setMargins(sexImgvwMarginRight, 0, 0, 0);
            mMyCareHolder.sexImg.setLayoutParams(mlp16);
            mMyCareHolder.sexImg.setPadding(sexImgvwPadding, sexImgvwPadding, sexImgvwPadding, sexImgvwPadding);
            mMyCareHolder.sexImg.setAlpha(0.8f);

            int flagPaddingL = (int) (0.018f * screenWidth), flagPaddingT = (int) (0.01f * screenWidth);
            mMyCareHolder.distanceTxt = (TextView) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_contact_item_distance_txt);
            mMyCareHolder.distanceTxt.setPadding(flagPaddingL, flagPaddingT, flagPaddingL, flagPaddingT);
            MarginLayoutParams mlp14 = (MarginLayoutParams) mMyCareHolder.distanceTxt.getLayoutParams();
            mlp14.setMargins((int) (0.012f * screenWidth), 0, 0, 0);
            mMyCareHolder.distanceTxt.setLayoutParams(mlp14);

            int txt12MarginLeft, txtLytW;
            mMyCareHolder.txtLyt = (LinearLayout) convertView.findViewById(R.id.commty_contact_item_txt_lyt);
            // The text column starts just past the icon: icon side plus its left margin plus 3.5%
            // of the width. For a card row at 1080 px that is 108 + 61 + 37 = 206 px.
            txt12MarginLeft = myIconL + careImgMarginRight + (int) (0.035f * screenWidth);
            // 55% of the width, 594 px at 1080.
            txtLytW = (int) (0.55f * screenWidth);
            ViewGroup.MarginLayoutParams mlp1 = (ViewGroup.MarginLayoutParams) mMyCareHolder.txtLyt.getLayoutParams();
            mlp1.leftMargin = txt12MarginLeft;
            mlp1.width = txtLytW;
            mMyCareHolder.txtLyt.setLayoutParams(mlp1);

            mMyCareHolder.usrExtraInfoLyt = (LinearLayout) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_extra_info_lyt);
            ViewGroup.MarginLayoutParams mlpExtra = (ViewGroup.MarginLayoutParams) mMyCareHolder.usrExtraInfoLyt.getLayoutParams();
            mlpExtra.setMargins(0, (int) (0.023f * screenWidth), 0, (int) (0.00f * screenWidth));
            mMyCareHolder.usrExtraInfoLyt.setLayoutParams(mlpExtra);
            mMyCareHolder.usrExtraInfoTxt1 = (TextView) mMyCareHolder.usrExtraInfoLyt.findViewById(R.id.commty_contact_item_extra_info_txt1);
            mMyCareHolder.usrExtraInfoTxt2 = (TextView) mMyCareHolder.usrExtraInfoLyt.findViewById(R.id.commty_contact_item_extra_info_txt2);
            mMyCareHolder.usrExtraInfoTxt3 = (TextView) mMyCareHolder.usrExtraInfoLyt.findViewById(R.id.commty_contact_item_extra_info_txt3);

            mMyCareHolder.usrExtraInfoTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mMyCareHolder.usrExtraInfoTxt1.setPadding(0, 0, (int) (0.005f * screenWidth), 0);
            mMyCareHolder.usrExtraInfoTxt2.setPadding(0, 0, (int) (0.02f * screenWidth), 0);
            mMyCareHolder.onlineFlag = mMyCareHolder.usrExtraInfoLyt.findViewById(R.id.commty_contact_item_extra_info_vw);
            // The online dot is 12 px square at 1080 px; binding shows it only for users that
            // MyDateUtil.isOnline accepts.
            int onlineVwW = (int) (0.012f * screenWidth);
            ViewGroup.MarginLayoutParams mlp8 = (ViewGroup.MarginLayoutParams) mMyCareHolder.onlineFlag.getLayoutParams();
            mlp8.width = onlineVwW;
            mlp8.height = onlineVwW;
            mlp8.setMargins((int) (0.005f * screenWidth), 0, (int) (0.013f * screenWidth), 0);
            mMyCareHolder.onlineFlag.setLayoutParams(mlp8);

            // usrFlagImgM is used as the height of both flag images, so they are 43 by 37 px at
            // 1080.
            int usrFlagImgW = (int) (0.04f * screenWidth), usrFlagImgM = (int) (0.035f * screenWidth);
            mMyCareHolder.mImg1 = (ImageView) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_img1);
            ViewGroup.MarginLayoutParams mlp5 = (ViewGroup.MarginLayoutParams) mMyCareHolder.mImg1.getLayoutParams();
            mlp5.width = usrFlagImgW;
            mlp5.height = usrFlagImgM;
            mlp5.rightMargin = (int) (0.006f * screenWidth);
            mMyCareHolder.mImg1.setLayoutParams(mlp5);
            //
            mMyCareHolder.mImg3 = (ImageView) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_img3);
            ViewGroup.MarginLayoutParams mlp7 = (ViewGroup.MarginLayoutParams) mMyCareHolder.mImg3.getLayoutParams();
            mlp7.width = usrFlagImgW;
            mlp7.height = usrFlagImgM;
            mlp7.rightMargin = (int) (0.006f * screenWidth);
            mMyCareHolder.mImg3.setLayoutParams(mlp7);
            mMyCareHolder.mImg3.setAlpha(0.7f);
            //
            mMyCareHolder.mTxt1 = (TextView) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_txt1);
            mMyCareHolder.mTxt2 = (TextView) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_txt2);
            mMyCareHolder.mTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
            mMyCareHolder.mTxt3 = (TextView) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_txt3);
            mMyCareHolder.mTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.028f * screenWidth);
            //
            int usrFlagPadding = (int) (0.017f * screenWidth), usrFlagLeftPadding = (int) (0.005f * screenWidth);
            mMyCareHolder.usrFlagTxt = (TextView) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_usr_flag);
            //
            int introduceTxtPadding1 = (int) (0.02f * screenWidth), introduceTxtPadding2 = (int) (0.025f * screenWidth);
            mMyCareHolder.introduceTxt = (TextView) convertView.findViewById(R.id.commty_contact_item_introduce_txt);
            MarginLayoutParams mlp18 = (MarginLayoutParams) mMyCareHolder.introduceTxt.getLayoutParams();
            // Default introduction margins: a negative top margin of 32 px at 1080 pulls the box
            // up under the name line, and a right margin of 248 px keeps it clear of the button.
            // The card flags replace these in the layout switch.
            mlp18.setMargins(txt12MarginLeft - (int) (0.01f * screenWidth), -(int) (0.03f * screenWidth),
                    (int) (0.23f * screenWidth), (int) (0.055f * screenWidth));
            mMyCareHolder.introduceTxt.setLayoutParams(mlp18);
            mMyCareHolder.introduceTxt.setEllipsize(TextUtils.TruncateAt.END);
            // 14 px of extra line spacing at 1080, with the multiplier left at 1.
            mMyCareHolder.introduceTxt.setLineSpacing(0.013f * screenWidth, 1.0F);
            mMyCareHolder.introduceTxt.setPadding(introduceTxtPadding1, introduceTxtPadding2,
                    introduceTxtPadding1, introduceTxtPadding2);
            float usrFlagTxtSize;
            // appTxtSize 1 to 3 select growing sizes, and any other value uses the largest. At
            // 1080 that gives 30.78, 31.86, 33.48 or 35.64 px. FLAG_EVENT_MEMBER multiplies the result by
            // 1.06.
            if (MyApplication.appTxtSize == 1) {
                usrFlagTxtSize = 0.0285f * screenWidth;
            } else if (MyApplication.appTxtSize == 2) {
                usrFlagTxtSize = 0.0295f * screenWidth;
            } else if (MyApplication.appTxtSize == 3) {
                usrFlagTxtSize = 0.031f * screenWidth;
            } else {
                usrFlagTxtSize = 0.033f * screenWidth;
            }
            if (flag == UserHomepageDialog.FLAG_EVENT_MEMBER) {
                usrFlagTxtSize *= 1.06f;
            }
            mMyCareHolder.usrFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrFlagTxtSize);
            mMyCareHolder.usrFlagTxt.setPadding((int) (0.013f * screenWidth), 0, 0, 0);
            mMyCareHolder.rightBtn = (TextView) convertView.findViewById(R.id.commty_contact_item_concern_btn);
            mMyCareHolder.timeTxt = (TextView) convertView.findViewById(R.id.commty_user_item_ts);
            mMyCareHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4);
            // 108 px of right padding at 1080 keeps the time text clear of the right edge.
            mMyCareHolder.timeTxt.setPadding(0, 0, (int) (0.1f * screenWidth), 0);
            // Per-flag layout, run once per new holder. Visibility set here is not reset during
            // binding, so each flag hides the views it does not bind; a flag found in no case
            // keeps the inflated defaults.
            switch (flag) {
                // Contact list: a small bold follow button, 125 by 88 px with a 97 px right margin
                // at 1080, with the third text line and both flag images shown. Its label and
                // listener come from setConcernBtnContent during binding.
                case UserHomepageDialog.FLAG_PHONE_CONTACT_LIST: {
                    int rightBtnApplyW = (int) (0.116f * screenWidth), rightBtnApplyH = (int) (0.082f * screenWidth);
                    int rightBtnML = (int) (0.09f * screenWidth);
                    MarginLayoutParams mlp7rb = (MarginLayoutParams) mMyCareHolder.rightBtn.getLayoutParams();
                    mlp7rb.width = rightBtnApplyW;
                    mlp7rb.height = rightBtnApplyH;
                    mlp7rb.setMargins(0, 0, rightBtnML, 0);
                    //
                    mMyCareHolder.rightBtn.setLayoutParams(mlp7rb);
                    mMyCareHolder.rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
                    mMyCareHolder.rightBtn.setVisibility(View.VISIBLE);
                    mMyCareHolder.rightBtn.setPadding(0, 0, 4, 4);
                    mMyCareHolder.rightBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    //
                    mMyCareHolder.rightBtn.setAlpha(0.9f);
                    mMyCareHolder.mTxt3.setVisibility(View.VISIBLE);
                    mMyCareHolder.mImg1.setVisibility(View.VISIBLE);
                    mMyCareHolder.mImg3.setVisibility(View.VISIBLE);
                    LinearLayout txtLytSub3 = (LinearLayout) mMyCareHolder.txtLyt.findViewById(R.id.commty_contact_item_txt_sub_lyt3);
                    ViewGroup.MarginLayoutParams vglp = (ViewGroup.MarginLayoutParams) txtLytSub3.getLayoutParams();
                    vglp.topMargin = (int) (0.022f * screenWidth);
                    txtLytSub3.setLayoutParams(vglp);
                    // The contact list uses a shorter row button than rightBtnH: 203 px at 1080.
                    int btnHeight = (int) (0.188f * screenWidth);
                    MarginLayoutParams mlp88 = (MarginLayoutParams) mMyCareHolder.myContactBtn.getLayoutParams();
                    mlp88.height = btnHeight;
                    mlp88.setMargins(rightBtnMargin, 0, imgVwMargin, 0);
                    mMyCareHolder.myContactBtn.setLayoutParams(mlp88);
                    mMyCareHolder.mTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mMyCareHolder.mTxt1.setTextColor(0xFF777777);
                    break;
                }
                case UserHomepageDialog.FLAG_MY_FANS_LIST:
                case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
                case UserHomepageDialog.FLAG_FRIEND_LIST:
                case UserHomepageDialog.FLAG_NEAR_USR_LIST:
                case UserHomepageDialog.FLAG_MY_WATCH_LIST:
                case UserHomepageDialog.FLAG_EVENT_MEMBER:
                case UserHomepageDialog.FLAG_ONLINE_USR:
                case UserHomepageDialog.FLAG_DAZI:
                case UserHomepageDialog.FLAG_VISITOR: {
                    // Only the friend list shows usrFlagTxt, whose text binding picks from the
                    // item's flag value.
                    if (flag == UserHomepageDialog.FLAG_FRIEND_LIST) {
                        int usrFlagPadding1 = (int) (0.012f * screenWidth), usrFlagPadding2 = (int) (0.007f * screenWidth);
                        mMyCareHolder.usrFlagTxt.setVisibility(View.VISIBLE);
                        mMyCareHolder.usrFlagTxt.setBackgroundColor(0);
                    } else {
                        mMyCareHolder.usrFlagTxt.setVisibility(View.GONE);
                    }

                    mMyCareHolder.distanceTxt.setPadding((int) (0.01f * screenWidth),
                            flagPaddingT, flagPaddingL, flagPaddingT);
                    mMyCareHolder.distanceTxt.setBackgroundColor(0);
                    mMyCareHolder.mTxt1.setTextColor(0xFF444444);
                    // Card introduction margins at 1080 px for the 206 px text offset: left 196,
                    // top -10, right 140, bottom 64.
                    int marginLeft = txt12MarginLeft - (int) (0.01f * screenWidth);
                    MarginLayoutParams mlpTxt18 = (MarginLayoutParams) mMyCareHolder.introduceTxt.getLayoutParams();
                    mlpTxt18.setMargins(marginLeft, -(int) (0.01f * screenWidth),
                            (int) (0.13f * screenWidth), (int) (0.06f * screenWidth));
                    mMyCareHolder.introduceTxt.setLayoutParams(mlpTxt18);

                    // Card introductions get a bubble background with padding of 21 px at the
                    // sides and 27 px top and bottom at 1080.
                    introduceTxtPadding1 = (int) (0.02f * screenWidth);
                    introduceTxtPadding2 = (int) (0.025f * screenWidth);
                    mMyCareHolder.introduceTxt.setPadding(introduceTxtPadding1, introduceTxtPadding2,
                            introduceTxtPadding1, introduceTxtPadding2);
                    mMyCareHolder.introduceTxt.setTextColor(0xAA1E5FAA);
                    mMyCareHolder.introduceTxt.setBackgroundResource(R.drawable.introduce_blue_bg);

                    // The follow button gets 21 px side and 14 px vertical padding at 1080.
                    int rightBtnPadding1 = (int) (0.013f * screenWidth), rightBtnPadding2 = (int) (0.02f * screenWidth);
                    mMyCareHolder.rightBtn.setPadding(rightBtnPadding2, rightBtnPadding1,
                            rightBtnPadding2, rightBtnPadding1);
                    mMyCareHolder.rightBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    MarginLayoutParams mlp7rb = (MarginLayoutParams) mMyCareHolder.rightBtn.getLayoutParams();
                    // The follow button's right margin is 156 px at 1080.
                    mlp7rb.setMargins(0, 0, (int) (0.145f * screenWidth), 0);
                    mMyCareHolder.rightBtn.setLayoutParams(mlp7rb);
                    mMyCareHolder.rightBtn.setBackgroundResource(R.drawable.item_follow_bg);
                    // The follow label is set once here; card binding only changes the button's
                    // size, visibility and listener, not its text.
                    mMyCareHolder.rightBtn.setText(mCommunityActivity.getString(R.string.follow));
                    mMyCareHolder.rightBtn.setTextColor(0xAA449988);
                    //
                    mMyCareHolder.usrExtraInfoLyt.setVisibility(View.VISIBLE);
                    mMyCareHolder.mTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    //
                    mMyCareHolder.mTxt3.setVisibility(View.GONE);
                    mMyCareHolder.mImg1.setVisibility(View.GONE);
                    mMyCareHolder.mImg3.setVisibility(View.GONE);
                    mMyCareHolder.mTxt1.setPadding((int) (0.00f * screenWidth), 0, (int) (0.003f * screenWidth), 0);
                    // INVISIBLE rather than GONE keeps the time text's space in the layout.
                    mMyCareHolder.timeTxt.setVisibility(View.INVISIBLE);
                    mMyCareHolder.distanceTxt.setVisibility(View.VISIBLE);
                    mMyCareHolder.sexImg.setVisibility(View.VISIBLE);
                    // Level layout
                    int levelLytML = (int) (0.012f * screenWidth);
                    // levelLyt, levelTxt and chatBtn are looked up only in this case, so they stay
                    // null in holders built for other flags; only the card flags touch them during
                    // binding, including the fan-removal and group-removal long presses.
                    mMyCareHolder.levelLyt = (LinearLayout) convertView.findViewById(R.id.commty_contact_item_level_lyt);
                    MarginLayoutParams mlpLevel = (MarginLayoutParams) mMyCareHolder.levelLyt.getLayoutParams();
                    mlpLevel.setMargins(levelLytML, 0, 0, 0);
                    mMyCareHolder.levelLyt.setLayoutParams(mlpLevel);

                    // 18 px of right padding at 1080 (4 + 14).
                    int levelTxtPaddingW = 4 + (int) (0.013f * screenWidth);
                    ImageView levelImgVw = (ImageView) mMyCareHolder.levelLyt.findViewById(R.id.commty_contact_item_level_img);
                    mMyCareHolder.levelTxt = (TextView) mMyCareHolder.levelLyt.findViewById(R.id.commty_contact_item_level_txt);
                    mMyCareHolder.levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.027f * screenWidth);
                    mMyCareHolder.levelTxt.setPadding(0, 0, levelTxtPaddingW, 0);
                    mMyCareHolder.levelTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    // The level image is 21 px square at 1080, with 15 px top and bottom margins,
                    // 14 px on the left and 4 px on the right.
                    int levelImgVwW = (int) (0.02f * screenWidth);
                    int levelImgVwMH = 4 + (int) (0.011f * screenWidth);
                    int levelImgVwML = 4 + (int) (0.01f * screenWidth), levelImgVwMR = (int) (0.004f*screenWidth);
                    MarginLayoutParams mlpLevelImgVw = (MarginLayoutParams) levelImgVw.getLayoutParams();
                    mlpLevelImgVw.width = levelImgVwW;
                    mlpLevelImgVw.height = levelImgVwW;
                    mlpLevelImgVw.setMargins(levelImgVwML, levelImgVwMH, levelImgVwMR, levelImgVwMH);
                    levelImgVw.setLayoutParams(mlpLevelImgVw);

                    //
                    int chatBtnW = (int) (0.16f * screenWidth);
                    int chatBtnPadding = (int) (0.32f * chatBtnW);
                    mMyCareHolder.chatBtn = (ImageButton) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_contact_item_chat_btn);
                    MarginLayoutParams mlpChatBtn = (MarginLayoutParams) mMyCareHolder.chatBtn.getLayoutParams();
                    mlpChatBtn.width = chatBtnW;
                    mlpChatBtn.height = chatBtnW;
                    mlpChatBtn.rightMargin = (int) (0.00f * screenWidth);
                    mMyCareHolder.chatBtn.setLayoutParams(mlpChatBtn);
                    mMyCareHolder.chatBtn.setPadding(chatBtnPadding, chatBtnPadding, chatBtnPadding, chatBtnPadding);
                    mMyCareHolder.chatBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_chat, mCommunityActivity));
                    mMyCareHolder.chatBtn.setAlpha(0.6f);
                    mMyCareHolder.chatBtn.setVisibility(View.VISIBLE);
                    break;
                }
                // Ranking and reward lists hide the follow button and show a count block and a
                // rank column; countTxt1, countTxt2, rankTxt and rankIcon are looked up here so
                // binding for these flags can fill them.
                case UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING:
                case UserHomepageDialog.FLAG_USR_REWARD_APP_LIST:
                case UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST:
                case UserHomepageDialog.FLAG_STUDY_RANK: {
                    // Ranking list
                    mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                    mMyCareHolder.mTxt3.setVisibility(View.GONE);
                    mMyCareHolder.mImg1.setVisibility(View.GONE);
                    mMyCareHolder.mImg3.setVisibility(View.GONE);
                    //
                    mMyCareHolder.fanCountLyt = (LinearLayout) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_fans_count_lyt);
                    mMyCareHolder.countTxt2 = (TextView) mMyCareHolder.fanCountLyt.findViewById(R.id.commty_fans_count_txt2);
                    mMyCareHolder.fanCountLyt.setVisibility(View.VISIBLE);
                    MarginLayoutParams ftp = (MarginLayoutParams) mMyCareHolder.fanCountLyt.getLayoutParams();
                    // The count block's right margin is imgVwMargin plus 5%, 51 + 54 = 105 px at
                    // 1080.
                    ftp.rightMargin = imgVwMargin + (int) (0.05f * screenWidth);
                    mMyCareHolder.fanCountLyt.setLayoutParams(ftp);

                    // At 1080 px the count text is 31.32 px and the unit text 29.16 px, with 5 px
                    // between them.
                    float txt1FanSize = 0.029f * screenWidth;
                    float txt2FansSize = 0.027f * screenWidth;
                    int paddingR1 = (int) (0.005f * screenWidth);

                    mMyCareHolder.countTxt1 = (TextView) mMyCareHolder.fanCountLyt.findViewById(R.id.commty_fans_count_txt1);
                    mMyCareHolder.countTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mMyCareHolder.countTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt1FanSize);
                    mMyCareHolder.countTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2FansSize);
                    mMyCareHolder.countTxt1.setPadding(0, 0, paddingR1, 0);
                    //
                    int rankTxtML = (int) (0.035f * screenWidth);
                    mMyCareHolder.rankTxt = (TextView) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_ranking_id);
                    MarginLayoutParams rtp = (MarginLayoutParams) mMyCareHolder.rankTxt.getLayoutParams();
                    // Rank number and rank image share a width of rightBtnMargin + 6 (151 px at
                    // 1080) and a 37 px left margin, so the number and the top-three image occupy
                    // the same column.
                    rtp.width = rightBtnMargin + 6;
                    rtp.leftMargin = rankTxtML;
                    mMyCareHolder.rankTxt.setLayoutParams(rtp);
                    mMyCareHolder.rankTxt.setVisibility(View.VISIBLE);
                    mMyCareHolder.rankTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2FansSize);
                    //
                    int rankIconPadding = (int) (0.015f * screenWidth);
                    mMyCareHolder.rankIcon = (ImageView) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_ranking_icon);
                    MarginLayoutParams rip = (MarginLayoutParams) mMyCareHolder.rankIcon.getLayoutParams();
                    rip.width = rightBtnMargin + 6;
                    rip.height = (int) (0.088f * screenWidth);
                    rip.leftMargin = rankTxtML;
                    mMyCareHolder.rankIcon.setLayoutParams(rip);
                    mMyCareHolder.rankIcon.setVisibility(View.VISIBLE);
                    mMyCareHolder.rankIcon.setPadding(rankIconPadding, rankIconPadding, rankIconPadding, rankIconPadding);
                    mMyCareHolder.rankIcon.setAlpha(0.6f);
                    // The fans ranking and the study ranking show a text unit after the count. The
                    // two reward lists show an image instead (a star or a reward image) and hide the
                    // text.
                    if (flag == UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING || flag == UserHomepageDialog.FLAG_STUDY_RANK) {
                        mMyCareHolder.countTxt2.setVisibility(View.VISIBLE);
                    } else {
                        // The unit image defaults to 37 px square at 1080; the image-reward list
                        // changes it to 32 by 54 px.
                        int fansCountW = (int) (0.035f * screenWidth), fansCountH = (int) (0.035f * screenWidth);
                        int fansCountML = (int) (0.01f * screenWidth);
                        mMyCareHolder.countImg = (ImageView) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_count_img);
                        if (flag == UserHomepageDialog.FLAG_USR_REWARD_APP_LIST) {
                            mMyCareHolder.countImg.setImageResource(R.drawable.star);
                        } else if (flag == UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST) {
                            fansCountW = (int) (0.03f * screenWidth);
                            fansCountH = (int) (0.05f * screenWidth);
                            mMyCareHolder.countImg.setImageResource(R.drawable.img_reward);
                        }
                        MarginLayoutParams fcp = (MarginLayoutParams) mMyCareHolder.countImg.getLayoutParams();
                        //
                        fcp.width = fansCountW;
                        fcp.height = fansCountH;
                        fcp.setMargins(fansCountML, 0, 0, 0);
                        mMyCareHolder.countImg.setLayoutParams(fcp);
                        mMyCareHolder.countImg.setVisibility(View.VISIBLE);
                        mMyCareHolder.countTxt2.setVisibility(View.GONE);
                    }
                    break;
                }
                // The map list reuses the count block to show a works count, but it never looks up
                // rankTxt, rankIcon or countImg, so its binding must not touch them. Its count
                // text is not bold and has a 3 px gap at 1080.
                case UserHomepageDialog.FLAG_USR_MAP_NEAR_LIST: {
                    mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                    mMyCareHolder.mTxt3.setVisibility(View.GONE);
                    mMyCareHolder.mImg1.setVisibility(View.GONE);
                    mMyCareHolder.mImg3.setVisibility(View.GONE);
                    //
                    mMyCareHolder.fanCountLyt = (LinearLayout) mMyCareHolder.myContactContentLyt.findViewById(R.id.commty_fans_count_lyt);
                    mMyCareHolder.countTxt2 = (TextView) mMyCareHolder.fanCountLyt.findViewById(R.id.commty_fans_count_txt2);
                    mMyCareHolder.fanCountLyt.setVisibility(View.VISIBLE);
                    MarginLayoutParams ftp = (MarginLayoutParams) mMyCareHolder.fanCountLyt.getLayoutParams();
                    ftp.rightMargin = imgVwMargin + (int) (0.04f * screenWidth);
                    mMyCareHolder.fanCountLyt.setLayoutParams(ftp);

                    float txt1FanSize = 0.029f * screenWidth;
                    float txt2FansSize = 0.027f * screenWidth;
                    int paddingR1 = (int) (0.003f * screenWidth);

                    mMyCareHolder.countTxt1 = (TextView) mMyCareHolder.fanCountLyt.findViewById(R.id.commty_fans_count_txt1);
                    mMyCareHolder.countTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt1FanSize);
                    mMyCareHolder.countTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2FansSize);
                    mMyCareHolder.countTxt1.setPadding(0, 0, paddingR1, 0);
                    mMyCareHolder.countTxt2.setVisibility(View.VISIBLE);
                    break;
                }
                // Applicant list: a wider button, 181 by 86 px with a 95 px right margin at 1080,
                // whose label, colors and listener setApplyBtn sets during binding from the
                // applicant's status.
                case UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST: {
                    // Apply list
                    mMyCareHolder.mTxt3.setVisibility(View.GONE);
                    mMyCareHolder.mImg1.setVisibility(View.GONE);
                    mMyCareHolder.mImg3.setVisibility(View.GONE);
                    mMyCareHolder.timeTxt.setVisibility(View.GONE);

                    int rightBtnApplyW = (int) (0.168f * screenWidth), rightBtnApplyH = (int) (0.08f * screenWidth);
                    int rightBtnML = (int) (0.088f * screenWidth);
                    MarginLayoutParams mlp7rb = (MarginLayoutParams) mMyCareHolder.rightBtn.getLayoutParams();
                    mlp7rb.width = rightBtnApplyW;
                    mlp7rb.height = rightBtnApplyH;
                    mlp7rb.setMargins(0, 0, rightBtnML, 0);
                    //
                    mMyCareHolder.rightBtn.setLayoutParams(mlp7rb);
                    mMyCareHolder.rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.029f * screenWidth);
                    mMyCareHolder.rightBtn.setVisibility(View.VISIBLE);
                    mMyCareHolder.rightBtn.setPadding(0, 0, 4, 4);
                    mMyCareHolder.rightBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    //
                    mMyCareHolder.rightBtn.setAlpha(0.9f);
                    //
                    break;
                }
                // Only this flag shows the time text, which binding fills from the item's receive
                // time.
                case UserHomepageDialog.FLAG_WHO_ENSHRINE_LIST: {
                    mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                    mMyCareHolder.mTxt3.setVisibility(View.GONE);
                    mMyCareHolder.mImg1.setVisibility(View.GONE);
                    mMyCareHolder.mImg3.setVisibility(View.GONE);
                    mMyCareHolder.timeTxt.setVisibility(View.VISIBLE);
                    break;
                }
                case UserHomepageDialog.FLAG_BLACKLIST: { // Blacklist.
                    mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                    mMyCareHolder.mTxt3.setVisibility(View.GONE);
                    mMyCareHolder.mImg1.setVisibility(View.GONE);
                    mMyCareHolder.mImg3.setVisibility(View.GONE);
                    mMyCareHolder.timeTxt.setVisibility(View.INVISIBLE);
                    break;
                }
            } // -----> > > Switch ends.

            // The spacer below a row is 60% of the width tall, 648 px at 1080. Binding makes it
            // INVISIBLE only on the last row of a list with more than one item, which leaves that
            // much blank space under the list.
            int buttonHeight = (int) (0.6f * screenWidth);
            mMyCareHolder.myContactEndLyt = (RelativeLayout) convertView.findViewById(R.id.commty_contact_item_icon_end_lyt);
            MarginLayoutParams mlpEndLyt = (MarginLayoutParams) mMyCareHolder.myContactEndLyt.getLayoutParams();
            mlpEndLyt.height = buttonHeight;
            mMyCareHolder.myContactEndLyt.setLayoutParams(mlpEndLyt);
            // The holder is tagged only after the whole setup has run.
            convertView.setTag(mMyCareHolder);
        } else {
            mMyCareHolder = (MyContactHolder) convertView.getTag();
        }

        // Text sizes are recomputed on each bind, so a change of MyApplication.appTxtSize reaches
        // recycled rows too. At 1080 px the distance text is 28.08, 29.16, 31.32 or 32.4 px for
        // settings 1, 2, 3 and any other value.
        float timeTxtSize2;
        if (MyApplication.appTxtSize == 1) {
            timeTxtSize2 = 0.026f * screenWidth;
        } else if (MyApplication.appTxtSize == 2) {
            timeTxtSize2 = 0.027f * screenWidth;
        } else if (MyApplication.appTxtSize == 3) {
            timeTxtSize2 = 0.029f * screenWidth;
        } else {
            timeTxtSize2 = 0.030f * screenWidth;
        }
        mMyCareHolder.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTxtSize2);

        // Name text at 1080 px: 34.02, 35.64, 38.88 or 41.04 px for settings 1, 2, 3 and any other
        // value.
        float oneTxtSize;
        if (MyApplication.appTxtSize == 1) {
            oneTxtSize = 0.0315f * screenWidth;
        } else if (MyApplication.appTxtSize == 2) {
            oneTxtSize = 0.033f * screenWidth;
        } else if (MyApplication.appTxtSize == 3) {
            oneTxtSize = 0.036f * screenWidth;
        } else {
            oneTxtSize = 0.038f * screenWidth;
        }
        mMyCareHolder.mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, oneTxtSize);

        // Introduction text at 1080 px: 34.56, 36.72, 38.88 or 41.04 px for settings 1, 2, 3 and
        // any other value.
        float txtSize;
        if (MyApplication.appTxtSize == 1) {
            txtSize = 0.032f * screenWidth;
        } else if (MyApplication.appTxtSize == 2) {
            txtSize = 0.034f * screenWidth;
        } else if (MyApplication.appTxtSize == 3) {
            txtSize = 0.036f * screenWidth;
        } else {
            txtSize = 0.038f * screenWidth;
        }
        mMyCareHolder.introduceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        //Add for verify user
        if (myContactItemInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG) {
            mMyCareHolder.verifyImg.setVisibility(View.VISIBLE);
        } else {
            mMyCareHolder.verifyImg.setVisibility(View.INVISIBLE);
        }
        //
        MarginLayoutParams mlpLyt = (MarginLayoutParams) mMyCareHolder.myContactContentLyt.getLayoutParams();
        // Every branch sets both the spacer and the margins, because recycled rows carry them
        // over. A single-item list gets no spacer. The last row keeps blank space below it, and
        // the first row gets a top gap. FLAG_USR_MAP_NEAR_LIST overrides these margins later in the binding
        // switch.
        if (mData.size() == 1) {
            mMyCareHolder.myContactEndLyt.setVisibility(View.GONE);
            mlpLyt.setMargins(0, 0, 0, 0);
        } else if (mData.size() - 1 == pos) {
            mMyCareHolder.myContactEndLyt.setVisibility(View.INVISIBLE);
            mlpLyt.setMargins(0, 0, 0, 0);
        } else if (pos == 0) {
            mMyCareHolder.myContactEndLyt.setVisibility(View.GONE);
            int marginTop = (int) (0.015f * screenWidth);
            mlpLyt.setMargins(0, marginTop, 0, 0);
        } else {
            mMyCareHolder.myContactEndLyt.setVisibility(View.GONE);
            mlpLyt.setMargins(0, 0, 0, 0);
        }
        // Cleared on every bind so a recycled button shows no background.
        mMyCareHolder.myContactBtn.setBackgroundColor(0);
        mMyCareHolder.myContactContentLyt.setLayoutParams(mlpLyt);

        // remark, nickName and the introduction are used without null checks, so MyUserInfo must
        // supply empty strings rather than null.
        final String userPhone = myContactItemInfo.getPhone();
        final String remark = myContactItemInfo.getRemark();
        final String nickName = myContactItemInfo.getNickName();
        String imgName = myContactItemInfo.getIconName();

        // Binding switch. The two reward cases fall through into the fans ranking case on purpose. With rankFlag 0
        // they first put the reward amount into countTxt1, then share the name and rank-badge
        // code. countTxt2 is not set on that path.
        switch (flag) {
            // Phone contacts show the address-book name on the first line and the remark, or the
            // nickname when the remark is empty, on the third line; the follow button follows
            // getIsInMyCareList.
            case UserHomepageDialog.FLAG_PHONE_CONTACT_LIST: {
                final String nickName2 = myContactItemInfo.getNickName(), contactNameStr = myContactItemInfo.getContactNameStr();
                mMyCareHolder.mTxt1.setText(contactNameStr);
                mMyCareHolder.mTxt3.setText(remark.isEmpty() ? nickName2 : remark);
                if (myContactItemInfo.getIsInMyCareList()) {
                    final TextView tv = mMyCareHolder.rightBtn;
                    setConcernBtnContent(true, tv, pos);
                } else {
                    final TextView tv = mMyCareHolder.rightBtn;
                    setConcernBtnContent(false, tv, pos);
                }
                break;
            }
            case UserHomepageDialog.FLAG_MY_FANS_LIST:
            case UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST:
            case UserHomepageDialog.FLAG_FRIEND_LIST:
            case UserHomepageDialog.FLAG_NEAR_USR_LIST:
            case UserHomepageDialog.FLAG_MY_WATCH_LIST:
            case UserHomepageDialog.FLAG_EVENT_MEMBER:
            case UserHomepageDialog.FLAG_ONLINE_USR:
            case UserHomepageDialog.FLAG_DAZI:
            case UserHomepageDialog.FLAG_VISITOR: {
                // The fan-removal long press is attached only on the fans list, after
                // setAllowToRemoveFan.
                if (flag == UserHomepageDialog.FLAG_MY_FANS_LIST && allowToRemoveFan) {
                    RemoveFromFansListLongListener mRemoveFromFansListLongListener = new RemoveFromFansListLongListener(myContactItemInfo);
                    mMyCareHolder.myContactBtn.setOnLongClickListener(mRemoveFromFansListLongListener);
                    mMyCareHolder.myContactContentTotalLyt.setOnLongClickListener(mRemoveFromFansListLongListener);
                    mMyCareHolder.introduceTxt.setOnLongClickListener(mRemoveFromFansListLongListener);
                    mMyCareHolder.myContactIcon.setOnLongClickListener(mRemoveFromFansListLongListener);
                    mMyCareHolder.chatBtn.setOnLongClickListener(mRemoveFromFansListLongListener);
                    mMyCareHolder.rightBtn.setOnLongClickListener(mRemoveFromFansListLongListener);
                }
                // Item flag values 1, 2 and 3 each pick a fixed label and text color; any other
                // value leaves the label empty. The background is cleared in every branch.
                if (flag == UserHomepageDialog.FLAG_FRIEND_LIST) {
                    if (myContactItemInfo.getFlag() == 1) {
                        mMyCareHolder.usrFlagTxt.setBackgroundColor(0);
                        mMyCareHolder.usrFlagTxt.setTextColor(0xFF997777);
                        mMyCareHolder.usrFlagTxt.setText("\u4e92\u7c89");
                    } else {
                        mMyCareHolder.usrFlagTxt.setBackgroundColor(0);
                        if (myContactItemInfo.getFlag() == 2) {
                            mMyCareHolder.usrFlagTxt.setText("\u6211\u7684\u5173\u6ce8");
                            mMyCareHolder.usrFlagTxt.setTextColor(0xFF999999);
                        } else if (myContactItemInfo.getFlag() == 3) {
                            mMyCareHolder.usrFlagTxt.setText("\u7c89\u4e1d");
                            mMyCareHolder.usrFlagTxt.setTextColor(0xFF999999);
                        } else {
                            mMyCareHolder.usrFlagTxt.setText("");
                        }
                    }

                } else if (flag == UserHomepageDialog.FLAG_EVENT_MEMBER) {
                    // Chat group members; the first 11 characters of the invite id are the owner's phone.
                    if (inviteId.substring(0, 11).equals(myContactItemInfo.getPhone())) {
                        mMyCareHolder.usrFlagTxt.setBackgroundColor(0);
                        mMyCareHolder.usrFlagTxt.setTextColor(0xFF887755);
                        mMyCareHolder.usrFlagTxt.setText("\u7fa4\u4e3b");
                        mMyCareHolder.usrFlagTxt.setVisibility(View.VISIBLE);
                    } else {
                        mMyCareHolder.usrFlagTxt.setVisibility(View.GONE);
                    }
                    try {
                        // Only the group owner, whose phone equals the invite id prefix, gets the
                        // removal long press, and not on the owner's own row. In every other case
                        // the listeners are cleared so a recycled row does not keep a previous
                        // member's removal action.
                        if (!userPhone.equals(myPhoneStr) && myPhoneStr.equals(inviteId.substring(0, 11))) {
                            RemoveFromChatGroup mRemoveFromChatGroup = new RemoveFromChatGroup(myContactItemInfo);
                            mMyCareHolder.myContactBtn.setOnLongClickListener(mRemoveFromChatGroup);
                            mMyCareHolder.myContactContentTotalLyt.setOnLongClickListener(mRemoveFromChatGroup);
                            mMyCareHolder.introduceTxt.setOnLongClickListener(mRemoveFromChatGroup);
                            mMyCareHolder.myContactIcon.setOnLongClickListener(mRemoveFromChatGroup);
                            mMyCareHolder.chatBtn.setOnLongClickListener(mRemoveFromChatGroup);
                            mMyCareHolder.rightBtn.setOnLongClickListener(mRemoveFromChatGroup);
                        } else {
                            mMyCareHolder.myContactBtn.setOnLongClickListener(null);
                            mMyCareHolder.myContactContentTotalLyt.setOnLongClickListener(null);
                            mMyCareHolder.introduceTxt.setOnLongClickListener(null);
                            mMyCareHolder.myContactIcon.setOnLongClickListener(null);
                            mMyCareHolder.chatBtn.setOnLongClickListener(null);
                            mMyCareHolder.rightBtn.setOnLongClickListener(null);
                        }
                    } catch (Exception e) {
                        // Ignore.
                    }
                }

                // Follow button and extra info text at 1080 px: 31.32, 33.48, 35.64 or 37.8 px for
                // settings 1, 2, 3 and any other value.
                float concernTxtSize;
                if (MyApplication.appTxtSize == 1) {
                    concernTxtSize = 0.029f * screenWidth;
                } else if (MyApplication.appTxtSize == 2) {
                    concernTxtSize = 0.031f * screenWidth;
                } else if (MyApplication.appTxtSize == 3) {
                    concernTxtSize = 0.033f * screenWidth;
                } else {
                    concernTxtSize = 0.035f * screenWidth;
                }
                mMyCareHolder.rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, concernTxtSize);

                mMyCareHolder.usrExtraInfoTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, concernTxtSize);
                mMyCareHolder.usrExtraInfoTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, concernTxtSize);
                mMyCareHolder.usrExtraInfoTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, concernTxtSize);

                // The local follow record takes precedence over the server value. 0 shows the
                // follow button, and 1 hides it. Any other value falls back to the item's
                // haveFollow, where 0 shows the button. The button is always hidden on the user's
                // own row and under FLAG_DAZI.
                if (!myPhoneStr.equals(userPhone) && flag != UserHomepageDialog.FLAG_DAZI) {
                    // Example: with a local status of 1 the button stays hidden even while the
                    // server item still reports haveFollow 0, which covers the time between a
                    // successful runFollow and the next reload of the list.
                    int followStatusInLocal = MyImageInfoHelper.getFollowStatus(mCommunityActivity, myPhoneStr, userPhone);
                    int haveFollowed = myContactItemInfo.getHaveFollow();
                    if(followStatusInLocal == 0){
                        mMyCareHolder.rightBtn.setVisibility(View.VISIBLE);
                    } else if(followStatusInLocal == 1) {
                        mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                    } else {
                        if (haveFollowed == 0) {
                            mMyCareHolder.rightBtn.setVisibility(View.VISIBLE);
                        } else {
                            mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    mMyCareHolder.rightBtn.setVisibility(View.INVISIBLE);
                }

                // A new listener per bind ties the follow action to this row's current item, so a
                // recycled view does not follow the user it showed before.
                CareLisntener mListener = new CareLisntener(myContactItemInfo);
                mMyCareHolder.rightBtn.setOnClickListener(mListener);
                // Info - followed count and last activity's time.
                mMyCareHolder.usrExtraInfoTxt1.setText(NumUtil.transferToWan(myContactItemInfo.getCareMeCount(), false));
                // The gap is narrowed to int; a negative value hides both the text and the dot,
                // and so does the user's own row.
                int onlineGapInSeconds = (int) myContactItemInfo.getOnlineGap();
                //
                if (onlineGapInSeconds >= 0 && !myPhoneStr.equals(userPhone)) {
                    mMyCareHolder.usrExtraInfoTxt3.setVisibility(View.VISIBLE);
                    mMyCareHolder.usrExtraInfoTxt3.setText(MyDateUtil.getOnlineGap(onlineGapInSeconds));
                    // Online users get a bold, darker label with the dot; others get a normal,
                    // lighter label without it.
                    if (MyDateUtil.isOnline(onlineGapInSeconds)) {
                        mMyCareHolder.usrExtraInfoTxt3.setTextColor(0xCC888888);
                        mMyCareHolder.onlineFlag.setVisibility(View.VISIBLE);
                        mMyCareHolder.usrExtraInfoTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        mMyCareHolder.usrExtraInfoTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        mMyCareHolder.usrExtraInfoTxt3.setTextColor(0xFFa0a0a0);
                        mMyCareHolder.onlineFlag.setVisibility(View.GONE);
                    }
                } else {
                    mMyCareHolder.usrExtraInfoTxt3.setVisibility(View.GONE);
                    mMyCareHolder.onlineFlag.setVisibility(View.GONE);
                }

                // set user nickname or his remark.
                mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                if (flag == UserHomepageDialog.FLAG_NEAR_USR_LIST) {
                    // nearby users list
                    mMyCareHolder.distanceTxt.setText(NumUtil.userDistance((int) myContactItemInfo.getDistance()));
                }

                String sex = myContactItemInfo.getSex();
                // Sex "1" and "2" pick the male and female icons; any other value, null included,
                // hides the icon.
                if ("1".equals(sex)) {
                    // Male
                    mMyCareHolder.sexImg.setVisibility(View.VISIBLE);
                    mMyCareHolder.sexImg.setImageResource(R.drawable.usr_info_sex_male);
                } else if ("2".equals(sex)) {
                    // Female
                    mMyCareHolder.sexImg.setVisibility(View.VISIBLE);
                    mMyCareHolder.sexImg.setImageResource(R.drawable.usr_info_sex_female);
                } else {
                    mMyCareHolder.sexImg.setVisibility(View.GONE);
                }
                // Emptiness is tested on the trimmed text, but the untrimmed introduction is what
                // is shown.
                String introduceStr = myContactItemInfo.getIntroduce().trim();
                if (introduceStr.isEmpty()) {
                    mMyCareHolder.introduceTxt.setVisibility(View.GONE);
                } else {
                    mMyCareHolder.introduceTxt.setVisibility(View.VISIBLE);
                    mMyCareHolder.introduceTxt.setText(myContactItemInfo.getIntroduce());
                }
                // Level layout
                int rewardAmount = myContactItemInfo.getGiveReward();
                int level = NumUtil.getLevel(rewardAmount);
                if(level > 0 && MyApplication.REWARD_IMG_ENTRANCE) {
                    mMyCareHolder.levelLyt.setVisibility(View.VISIBLE);
                    mMyCareHolder.levelTxt.setText(String.valueOf(level));
                } else {
                    mMyCareHolder.levelLyt.setVisibility(View.GONE);
                }
                // The chat listener is set on every bind, even on the own row, where the button is
                // hidden and MyChatListener also refuses.
                mMyCareHolder.chatBtn.setOnClickListener(new MyChatListener(myContactItemInfo));
                if (!myPhoneStr.equals(myContactItemInfo.getPhone())) {
                    // Forbid to chat with oneself.
                    mMyCareHolder.chatBtn.setVisibility(View.VISIBLE);
                } else {
                    mMyCareHolder.chatBtn.setVisibility(View.INVISIBLE);
                }

                break;
            }
            case UserHomepageDialog.FLAG_USR_REWARD_APP_LIST:
            case UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST:
                if (rankFlag == 0) {
                    mMyCareHolder.countTxt1.setText(NumUtil.transferToWan(myContactItemInfo.getRewardAmount(), false));
                }
            case UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING: {
                mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                // rankFlag 1 and 2 overwrite both count texts for every flag that reaches this
                // case. With rankFlag 0 only the reward cases write countTxt1, and the fans
                // ranking leaves both texts as the recycled view had them.
                if (rankFlag == 1) {
                    int carePeopleCount = myContactItemInfo.getCareMeCount();
                    mMyCareHolder.countTxt1.setText(NumUtil.transferToWan(carePeopleCount, false));
                    mMyCareHolder.countTxt2.setText(mCommunityActivity.getString(R.string.my_fans));
                } else if (rankFlag == 2) {
                    int beLikedCount = myContactItemInfo.getTotallyBeLikeCount();
                    mMyCareHolder.countTxt1.setText(NumUtil.transferToWan(beLikedCount, false));
                    mMyCareHolder.countTxt2.setText(mCommunityActivity.getString(R.string.be_like_count));
                }
                // Ranks are 1-based. Positions 0 to 2 hide the number and show ranking_1 to
                // ranking_3; from position 3 on the number shows (position 3 reads 4) and the
                // image is cleared so a recycled top-three image does not stay.
                int rankingInt = pos + 1;
                mMyCareHolder.rankTxt.setText(String.valueOf(rankingInt));
                if (pos == 0) {
                    mMyCareHolder.rankTxt.setVisibility(View.INVISIBLE);
                    mMyCareHolder.rankIcon.setBackgroundColor(0);
                    mMyCareHolder.rankIcon.setImageResource(R.drawable.ranking_1);// First.
                } else if (pos == 1) {
                    mMyCareHolder.rankTxt.setVisibility(View.INVISIBLE);
                    mMyCareHolder.rankIcon.setBackgroundColor(0);
                    mMyCareHolder.rankIcon.setImageResource(R.drawable.ranking_2);
                } else if (pos == 2) {
                    mMyCareHolder.rankTxt.setVisibility(View.INVISIBLE);
                    mMyCareHolder.rankIcon.setBackgroundColor(0);
                    mMyCareHolder.rankIcon.setImageResource(R.drawable.ranking_3);// Third.
                } else {
                    mMyCareHolder.rankTxt.setVisibility(View.VISIBLE);
                    mMyCareHolder.rankIcon.setBackgroundColor(0x05000000);
                    mMyCareHolder.rankIcon.setImageDrawable(null);
                    mMyCareHolder.rankIcon.setBackgroundColor(0);
                }
                break;
            }
            case UserHomepageDialog.FLAG_USR_MAP_NEAR_LIST: {
                int space;
                // The map list sets its own top margin after the general spacing rule: 16 px for
                // the first row and 7 px for the others at 1080 (19 - 3 and 10 - 3).
                if (pos == 0) {
                    space = (int) (0.018f * screenWidth) - 3;
                } else {
                    space = (int) (0.01f * screenWidth) - 3;
                }

                MarginLayoutParams mlp11 = (MarginLayoutParams) mMyCareHolder.myContactContentLyt.getLayoutParams();
                mlp11.setMargins(0, space, 0, 0);
                mMyCareHolder.myContactContentLyt.setLayoutParams(mlp11);

                mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                mMyCareHolder.countTxt1.setText(NumUtil.transferToWan(myContactItemInfo.getWorksCount(), false));
                mMyCareHolder.countTxt2.setText(mCommunityActivity.getString(R.string.my_works));
                break;
            }
            case UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST: {
                mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                // A long press on the row button offers rejecting the applicant through
                // showRemoveApplyingUsrDialog.
                mMyCareHolder.myContactBtn.setOnLongClickListener(new MyItemRemoveApplyingUsrLongListener(myContactItemInfo, pos));
                int activityStatus = myContactItemInfo.getActivityStatus();
                setApplyBtn(userPhone, mMyCareHolder.rightBtn, activityStatus, pos);
                break;
            }
            case UserHomepageDialog.FLAG_WHO_ENSHRINE_LIST: {
                String gender = myContactItemInfo.getSex();
                if ("1".equals(gender)) {
                    // Male
                    mMyCareHolder.sexImg.setImageResource(R.drawable.usr_info_sex_male);
                    mMyCareHolder.sexImg.setVisibility(View.VISIBLE);
                } else if ("2".equals(gender)) {
                    mMyCareHolder.sexImg.setImageResource(R.drawable.usr_info_sex_female);
                    mMyCareHolder.sexImg.setVisibility(View.VISIBLE);
                } else {
                    mMyCareHolder.sexImg.setVisibility(View.GONE);
                }
                mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                mMyCareHolder.timeTxt.setText(MyDateUtil
                        .transferTimeFormate1(myContactItemInfo.getRecTime(), today, false, false));
                break;
            }
            case UserHomepageDialog.FLAG_BLACKLIST: {
                // In the blacklist.
                mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                // Blacklisted users can be removed only through a long press on the row button,
                // which opens a bottom sheet.
                mMyCareHolder.myContactBtn.setOnLongClickListener(new RemoveFromBlackListLongListener(userPhone));
                break;
            }
            case UserHomepageDialog.FLAG_STUDY_RANK: {
                // An exception while filling the study rank is dropped, leaving the remaining
                // fields as the recycled view had them.
                try {
                    mMyCareHolder.mTxt1.setText(remark.isEmpty() ? nickName : remark);
                    // The study duration is divided by 60 before display, with the minutes label
                    // as its unit.
                    mMyCareHolder.countTxt1.setText(String.valueOf(myContactItemInfo.getStudyDuration() / 60));
                    mMyCareHolder.countTxt2.setText(mCommunityActivity.getString(R.string.minutes));
                    int rankingInt = pos + 1;
                    mMyCareHolder.rankTxt.setText(String.valueOf(rankingInt));
                    if (pos == 0) {
                        mMyCareHolder.rankTxt.setVisibility(View.INVISIBLE);
                        mMyCareHolder.rankIcon.setBackgroundColor(0);
                        mMyCareHolder.rankIcon.setImageResource(R.drawable.ranking_1);// First.
                    } else if (pos == 1) {
                        mMyCareHolder.rankTxt.setVisibility(View.INVISIBLE);
                        mMyCareHolder.rankIcon.setBackgroundColor(0);
                        mMyCareHolder.rankIcon.setImageResource(R.drawable.ranking_2);
                    } else if (pos == 2) {
                        mMyCareHolder.rankTxt.setVisibility(View.INVISIBLE);
                        mMyCareHolder.rankIcon.setBackgroundColor(0);
                        mMyCareHolder.rankIcon.setImageResource(R.drawable.ranking_3);// Third.
                    } else {
                        mMyCareHolder.rankTxt.setVisibility(View.VISIBLE);
                        mMyCareHolder.rankIcon.setBackgroundColor(0x05000000);
                        mMyCareHolder.rankIcon.setImageDrawable(null);
                        mMyCareHolder.rankIcon.setBackgroundColor(0);
                    }
                } catch (Exception e) {
                    // Ignore this.
                }
                break;
            }
            default: {
                break;
            }
        }

        // Tapping the row button, the introduction or the card opens the homepage dialog for this
        // row's item.
        MyItemListener mMyItemListener = new MyItemListener(myContactItemInfo, pos);
        mMyCareHolder.myContactBtn.setOnClickListener(mMyItemListener);
        mMyCareHolder.introduceTxt.setOnClickListener(mMyItemListener);
        mMyCareHolder.myContactContentTotalLyt.setOnClickListener(mMyItemListener);
        // The icon is reloaded when the view last asked for a different icon or shows nothing.
        // Setting the tag first lets the later download result check that the view still wants
        // this icon.
        if (!imgName.equals(mMyCareHolder.myContactIcon.getTag()) || mMyCareHolder.myContactIcon.getDrawable() == null) {
            mMyCareHolder.myContactIcon.setTag(imgName);
            // The old picture is cleared first so the row does not show the previous user's icon
            // while the new one loads.
            mMyCareHolder.myContactIcon.setImageDrawable(null);
            Bitmap imgIconInCashe = null;
            try {
                // Cached icons are files named .usrIcon plus the icon name, the same name
                // runGetIcon writes after a download; a read error counts as a cache miss.
                imgIconInCashe = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrIcon" + imgName);
            } catch (Exception e) {
                // Ignore this.
            }

            // A cached bitmap is rounded to myIconL and shown at once, wrapped with a gray pressed
            // state by PressedButtonUtil.
            if (imgIconInCashe != null) {
                mMyCareHolder.myContactIcon.setImageDrawable(PressedButtonUtil
                        .grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconInCashe, myIconL),
                                mCommunityActivity));
            } else {
                // Load the icon from the server on a new thread.
                MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(mMyCareHolder
                        .myContactIcon, myContactItemInfo, this);
                GetIconImageRunnable runnable = new GetIconImageRunnable(mHandler,
                        myContactItemInfo, mMyCareHolder.myContactIcon, pos, this);
                new Thread(runnable).start();
            }
        }
        ImageView iv = mMyCareHolder.myContactIcon;
        // Tapping the icon retries the download when nothing is shown, or else opens the user info
        // dialog.
        MyIconOnClickListener myListener = new MyIconOnClickListener(myContactItemInfo, mMyCareHolder.myContactIcon, pos);
        iv.setOnClickListener(myListener);
        mMyCareHolder.phone = userPhone;
        return convertView;
    }

    /**
     * ACTIVITY_STATUS_APPLYING offers "agree", which sends flag 1. ACTIVITY_STATUS_ACCEPTED offers
     * "cancel", which sends flag 0.
     * Any other status leaves the button's text, background and listener as the recycled view had
     * them.
     */
    private void setApplyBtn(final String usrPhone, TextView rightBtn, int activityStatus, int pos) {
        if (activityStatus == ActivityInfoDialog.ACTIVITY_STATUS_APPLYING) {
            rightBtn.setText("\u540c\u610f\u52a0\u5165");
            rightBtn.setTextColor(0xeeffffff);
            rightBtn.setBackgroundResource(R.drawable.agree_confirm_btn);
            rightBtn.setOnClickListener(new AgreeApplyListener(usrPhone, 1, pos));
        } else if (activityStatus == ActivityInfoDialog.ACTIVITY_STATUS_ACCEPTED) {
            rightBtn.setText("\u53d6\u6d88\u540c\u610f");
            ViewAnimUtil.setDarkGrayEllipseBtnBg(mCommunityActivity, rightBtn, 0xFF888888);
            rightBtn.setOnClickListener(new AgreeApplyListener(usrPhone, 0, pos));
        }
    }

    /**
     * Its flag field holds the action chosen by setApplyBtn and shadows the adapter's list flag
     * inside this class, as it does in AgreeRunnable.
     */
    private class AgreeApplyListener implements View.OnClickListener {
        private String usrPhone;
        private int flag, pos;

        AgreeApplyListener(String usrPhone, int flag, int pos) {
            this.usrPhone = usrPhone;
            this.flag = flag;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // A second tap while a request is pending only shows the wait toast. Each accepted tap
            // schedules a release on the handler, replacing any earlier pending one, that
            // force-clears the lock after 5000 ms, even if the request is still running.
            if (!lock) {
                lock = true;
                new Thread(new AgreeRunnable(usrPhone, flag, pos)).start();
                myHandler.removeCallbacks(releaseLockRunnable);
                myHandler.postDelayed(releaseLockRunnable, 5000);
            } else {
                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.wait), screenWidth);
            }
        }
    }


    /**
     * Runs on the worker thread started by AgreeApplyListener: it sends the agree or cancel
     * request, updates the item's status on success and posts the outcome to myHandler.
     */
    private class AgreeRunnable implements Runnable {
        private String usrPhone;
        private int flag, pos;

        AgreeRunnable(String usrPhone, int flag, int pos) {
            this.usrPhone = usrPhone;
            this.flag = flag;
            this.pos = pos;
        }

        @Override
        public void run() {
            // flag: 0 cancel agreement, 1 agree.
            try {
                // The request carries the user's phone, a key from MyAppSecurityUtil, the invite
                // id, the applicant's phone and the action flag as query parameters.
                String strUrl = "https://service.example/memory/agree?" +
                        "phone=" + myPhoneStr +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) +
                        "&id=" + inviteId +
                        "&obphone=" + usrPhone +
                        "&flag=" + flag;
                // getAesStringFromServer returns the response text, and the status is read from
                // its agreeToJoinActivity object; any network or parse error lands in the catch
                // and shows nothing.
                String resultString = GetDataFromServer.getAesStringFromServer(strUrl);

                String status = ((JSONObject) new JSONObject(resultString)
                        .get("agreeToJoinActivity")).getString("status");
                // Status 5000 takes the success path; pos is the position captured when the button
                // was bound, and the item at that index is the one updated.
                if ("5000".equals(status)) {
                    switch (flag) {
                        case 0 : {
                            // Moves the item back to ACTIVITY_STATUS_APPLYING, which setApplyBtn
                            // shows as the agree action. ACTIVITY_STATUS_ACCEPTED, set in the next
                            // case, shows the cancel action. The socket notice is best effort and
                            // cannot block the refresh.
                            mData.get(pos).setActivityStatus(ActivityInfoDialog.ACTIVITY_STATUS_APPLYING);
                            try {
                                mCommunityActivity.mySocketClient.notifyOthersNotBeAcceptedToActivity(usrPhone);
                            } catch (Exception e) {
                                // Ignore this.
                            }
                            break;
                        }
                        case 1: {
                            mData.get(pos).setActivityStatus(ActivityInfoDialog.ACTIVITY_STATUS_ACCEPTED);
                            try {
                                mCommunityActivity.mySocketClient.notifyOthersBeAcceptedToActivity(usrPhone);
                            } catch (Exception e) {
                                // Ignore this.
                            }
                            break;
                        }
                    }
                    // MSG_REFRESH makes the UI thread redraw, through mRefreshUsrListener when
                    // set, and asks the activity message list to reload.
                    myHandler.sendEmptyMessage(MSG_REFRESH);
                } else if ("5006".equals(status)) {
                    Message message = new Message();
                    message.what = MSG_TOAST;
                    message.obj = mCommunityActivity.getString(R.string.activity_people_count_limited);
                    myHandler.sendMessage(message);
                } else if ("5005".equals(status)) {
                    Message message = new Message();
                    message.what = MSG_TOAST;
                    message.obj = mCommunityActivity.getString(R.string.activity_past);
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Ignore this.
            } finally {
                // Clearing the lock in finally frees the button after success, failure or an
                // exception.
                lock = false;
            }
        }
    }

    /**
     * Read during binding, so rows bound before the call get the fan-removal long press only when
     * they are bound again.
     */
    public void setAllowToRemoveFan() {
        allowToRemoveFan = true;
    }

    /**
     * Built per row with that row's item; the position goes along so a remark edited in the
     * homepage dialog updates the right list entry.
     */
    private class MyItemListener implements View.OnClickListener {
        MyUserInfo info;
        int position;

        MyItemListener(MyUserInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(final View view) {
            enterHomepageDialog(info, position);
        }
    }

    /**
     * Created per icon request. It records the icon name at creation, and on delivery handleMy
     * applies the bitmap only if the ImageView's tag still equals that name, so a row recycled for
     * another user ignores a late download. The weak reference lets the adapter be collected while
     * a download is pending.
     */
    private static class MyCmnyLstvwItmHandler extends Handler {
        ImageView mIconImgVw;
        String iconName = "";
        private WeakReference<MyUserListAdapter> reference;

        MyCmnyLstvwItmHandler(ImageView iconImageView, MyUserInfo info, MyUserListAdapter adapter) {
            mIconImgVw = iconImageView;
            iconName = info.getIconName();
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                MyUserListAdapter adapter = reference.get();
                if (adapter != null) {
                    adapter.handleMy(iconName, mIconImgVw, message);
                }

            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * View holder stored as the row's tag. Several fields are filled only for some flags,
     * levelLyt, levelTxt and chatBtn for card lists and the count and rank views for rankings and
     * the map list, and stay null otherwise.
     */
    private final class MyContactHolder {
        public TextView mTxt1, mTxt2, mTxt3, countTxt1, countTxt2, rightBtn, timeTxt, usrFlagTxt, distanceTxt;
        public String phone = "";
        public LinearLayout txtLyt, fanCountLyt, usrExtraInfoLyt, levelLyt;
        public TextView usrExtraInfoTxt1, usrExtraInfoTxt2, usrExtraInfoTxt3;
        public View onlineFlag;
        public ImageView myContactIcon, verifyImg, countImg;
        public Button myContactBtn;
        public ImageView mImg1, mImg3;
        public RelativeLayout myContactContentTotalLyt, myContactContentLyt, myContactEndLyt;
        public ImageButton chatBtn;
        public ImageView sexImg;
        public TextView levelTxt;
        public TextView introduceTxt;
        public TextView rankTxt;
        public ImageView rankIcon;
    }

    /**
     * Confirms fan removal: with network it starts RemoveFanRunnable and closes the sheet; without
     * network it shows a toast and leaves the sheet open.
     */
    private class RemoveFromFansList implements View.OnClickListener {
        Dialog mDialog;
        MyUserInfo usrInfo;

        RemoveFromFansList(Dialog mDialog, MyUserInfo usrInfo) {
            this.mDialog = mDialog;
            this.usrInfo = usrInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    new Thread(new RemoveFanRunnable(usrInfo.getPhone())).start();
                    mDialog.dismiss();
                } else {
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getResources().getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Follow request for the contact list. It reports to ConcernHandler by what value: 1 before
     * the request to disable the button, 2 for status 1200, 4 for status 1210, and 3 for any other
     * status or an exception.
     */
    private class ConcernRunnable implements Runnable {
        ConcernHandler mConcernHandler;
        int position;

        ConcernRunnable(ConcernHandler mConcernHandler, int position) {
            this.mConcernHandler = mConcernHandler;
            this.position = position;
        }

        @Override
        public void run() {
            try {
                // send a message to the handler.
                mConcernHandler.sendEmptyMessage(1);
                // The phone is read from mData at run time, at the position captured when the row
                // was bound.
                String contactPhone = mData.get(position).getPhone();
                String strUrl = "https://service.example/memory/care?"
                        + "phone=" + myPhoneStr
                        + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr)
                        + "&flag=" + 2
                        + "&carephone=" + contactPhone;
                String resultString = GetDataFromServer.getAesStringFromServer(strUrl);
                String status = ((JSONObject) new JSONObject(resultString)
                        .get("care")).getString("status");
                if ("1200".equals(status)) {
                    // change the button information.
                    mConcernHandler.sendEmptyMessage(2);
                } else if ("1210".equals(status)) {
                    mConcernHandler.sendEmptyMessage(4);
                } else {
                    mConcernHandler.sendEmptyMessage(3);
                }
            } catch (Exception e) {
                mConcernHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Static and weakly referenced, so the adapter can be collected while the request runs; run
     * calls runFollow on the worker thread.
     */
    private static class FollowRunnable implements Runnable {
        MyUserInfo info;
        private WeakReference<MyUserListAdapter> reference;

        FollowRunnable(MyUserListAdapter adapter, MyUserInfo info) {
            this.info = info;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
           reference.get().runFollow(info);
        }
    }

    /**
     * Sends the same follow request as ConcernRunnable. On status 1200 it stores follow status 1
     * locally, which binding reads to hide the follow button, then posts MSG_NOTIFY_DATA to
     * redraw; any other status or error changes nothing.
     */
    private void runFollow(MyUserInfo info) {
        try {
            String usrPhone = info.getPhone();
            String strUrl = "https://service.example/memory/care?"
                    + "phone=" + myPhoneStr
                    + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr)
                    + "&flag=" + 2
                    + "&carephone=" + usrPhone;
            String resultString = GetDataFromServer.getAesStringFromServer(strUrl);
            String status = ((JSONObject) new JSONObject(resultString)
                    .get("care")).getString("status");
            if ("1200".equals(status)) {
                MyImageInfoHelper.setFollowStatus(mCommunityActivity, myPhoneStr, usrPhone, 1);
                myHandler.sendEmptyMessage(MSG_NOTIFY_DATA);
            }
        } catch (Exception e) {
            // Ignore this.
        }
    }

    /**
     * Runs on a worker thread. The tag check skips the download when the view has already been
     * rebound to another icon, and no request is made without network.
     */
    private void runGetIcon(MyCmnyLstvwItmHandler mHandler, MyUserInfo userInfo, ImageView imageView) {
        String iconImgName = userInfo.getIconName();
        if (iconImgName.equals(imageView.getTag()) && MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
            // Get image data online.
            try {
                // Parameters naming a width and height of mImgvwUserIconL and the webp format are
                // appended to the icon URL.
                String iconUrl = userInfo.getIconUrl()
                        + "@s_2,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + ",f_" + "webp" + ",q_100";
                Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                if (mBmp != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    // A mutable copy is rounded for display while the original bitmap is written
                    // to the cache as WEBP, so the next bind reads it back and rounds it the same
                    // way. The message is sent before the file write, so the icon appears without
                    // waiting for the disk.
                    Bitmap dealBmp = mBmp.copy(mBmp.getConfig(), true);
                    msg.obj = MyBitmapUtil.getRoundIcon(dealBmp, myIconL);
                    mHandler.sendMessage(msg);
                    HandleLocalBitmap
                            .writeImgFile(mCommunityActivity, ".usrIcon" + iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            } catch (Exception e) {
                // ignore this.
            }
        }
    }

    /**
     * Static and weakly referenced; run delegates to runGetIcon on the worker thread.
     */
    private static class GetIconImageRunnable implements Runnable {
        int position;
        private MyCmnyLstvwItmHandler mHandler;
        private MyUserInfo userInfo;
        private ImageView imageView;
        private WeakReference<MyUserListAdapter> reference;

        GetIconImageRunnable(MyCmnyLstvwItmHandler mHandler, MyUserInfo userInfo, ImageView imageView, int position, MyUserListAdapter adapter) {
            this.mHandler = mHandler;
            this.userInfo = userInfo;
            this.imageView = imageView;
            this.position = position;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runGetIcon(mHandler, userInfo, imageView);
        }
    }

    /**
     * Opens a chat with the row's user. If a chat dialog is already showing, it is dismissed first
     * and the new one opens 288 ms later through myHandler; the user's own row only gets a toast.
     */
    private class MyChatListener implements View.OnClickListener {
        private MyUserInfo info;

        MyChatListener(MyUserInfo info) {
            this.info = info;
        }

        /**
         * Attaches ChatSubViewDismissListener so the slide-out started here is reversed when the
         * chat closes.
         */
        private void showChatDialod() {
            try {
                ChatDialog mChatDialog = mCommunityActivity.getChatDialog(true);
                mChatDialog.setDismissListener(new ChatSubViewDismissListener());
                mChatDialog.showDialog(info);
                if (mainLyt != null && titleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                    mainLyt.startAnimation(mAnimLeftOut);
                    // The title is made INVISIBLE before its slide-out, and the dismiss listeners
                    // make it VISIBLE again.
                    titleLyt.setVisibility(View.INVISIBLE);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
                    titleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }

        @Override
        public void onClick(View v) {
            if (!myPhoneStr.equals(info.getPhone())) {
                if (mCommunityActivity.isChatDialogShowing()) {
                    ChatDialog mChatDialog = mCommunityActivity.getChatDialog(false);
                    mChatDialog.dismissDialog();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showChatDialod();
                        }
                    }, 288);
                } else {
                    showChatDialod();
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, "\u6682\u4e0d\u652f\u6301\u548c\u81ea\u5df1\u804a\u5929", screenWidth);
            }
        }
    }


    /**
     * Slides the list and title out with a start delay in milliseconds; enterHomepageDialog passes
     * 0.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
            try {
                if (mainLyt != null && titleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    titleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * When the homepage dialog closes, it slides the list and title back, tells the semi dialog
     * list to refresh when that callback is set, and redraws so follow or remark changes made in
     * the homepage show in the rows.
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener {
        @Override
        public void onDismiss(boolean changeMyCare) {
            try {
                if (mainLyt != null && titleLyt != null) {
                    // Any animation still running is cleared first so the slide-in starts from the
                    // resting position.
                    mainLyt.clearAnimation();
                    titleLyt.clearAnimation();
                    Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                    mainLyt.startAnimation(mAnimLeftIn);
                    titleLyt.setVisibility(View.VISIBLE);
                    Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
                    titleLyt.startAnimation(mAnimTitleLeftIn);
                }
                if (mRefreshSemiUsrList != null) {
                    mRefreshSemiUsrList.refreshOnSubViewDismiss();
                }
                notifyDataSetChanged();
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Reverses the chat slide-out; unlike SubViewDismissListener it does not redraw the list.
     */
    private class ChatSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
            if (mainLyt != null && titleLyt != null) {
                mainLyt.clearAnimation();
                titleLyt.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);
                titleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
                titleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    /**
     * Writes an edited remark into the item at the captured position and redraws; if that position
     * is no longer valid, the exception is dropped.
     */
    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {
        int position;

        MyRemarkRefresh(int position) {
            this.position = position;
        }

        @Override
        public void refresh(String remark) {
            try {
                mData.get(position).setRemark(remark);
                notifyDataSetChanged();
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Tapping an icon that has not loaded retries the download instead of opening anything.
     * Otherwise the info dialog needs network. The fans ranking and the friend list attach their refresh callbacks, and
     * flags missing from every branch open nothing.
     */
    private class MyIconOnClickListener implements View.OnClickListener {
        MyUserInfo mMyCareItemInfo;
        ImageView iconImgVw;
        int position;

        MyIconOnClickListener(MyUserInfo mMyCareItemInfo, ImageView iconImgVw, int position) {
            this.mMyCareItemInfo = mMyCareItemInfo;
            this.iconImgVw = iconImgVw;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mCommunityActivity).startVibrator();
            // No drawable means the earlier load failed or is still pending, so the tap starts
            // another download instead of opening the dialog.
            if (iconImgVw.getDrawable() == null) {
                MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(iconImgVw,
                        mMyCareItemInfo, MyUserListAdapter.this);
                GetIconImageRunnable runnable = new GetIconImageRunnable(mHandler,
                        mMyCareItemInfo, iconImgVw, position, MyUserListAdapter.this);
                new Thread(runnable).start();
            } else {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,
                            mMyCareItemInfo.getPhone(), flag, mMyCareItemInfo.getRemark(), 0);
                    mUsrInfoDialog.setProvinceAndCity(mMyCareItemInfo.getProvince(), mMyCareItemInfo.getCity());
                    mUsrInfoDialog.setRemarkRefresh(new MyRemarkRefresh(position));
                    mUsrInfoDialog.setShowChatBtn();
                    if (flag == UserHomepageDialog.FLAG_PHONE_CONTACT_LIST
                            || flag == UserHomepageDialog.FLAG_MY_FANS_LIST
                            || flag == UserHomepageDialog.FLAG_IMG_LIKED_USER_LIST
                            || flag == UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST
                            || flag == UserHomepageDialog.FLAG_USR_REWARD_APP_LIST
                            || flag == UserHomepageDialog.FLAG_USR_REWARD_IMG_LIST
                            || flag == UserHomepageDialog.FLAG_USR_MAP_NEAR_LIST
                            || flag == UserHomepageDialog.FLAG_NEAR_USR_LIST
                            || flag == UserHomepageDialog.FLAG_MY_WATCH_LIST
                            || flag == UserHomepageDialog.FLAG_WHO_ENSHRINE_LIST
                            || flag == UserHomepageDialog.FLAG_BLACKLIST
                            || flag == UserHomepageDialog.FLAG_STUDY_RANK
                            || flag == UserHomepageDialog.FLAG_EVENT_MEMBER
                            || flag == UserHomepageDialog.FLAG_ONLINE_USR
                            || flag == UserHomepageDialog.FLAG_DAZI
                            || flag == UserHomepageDialog.FLAG_VISITOR) {
                        mUsrInfoDialog.showDialog();
                    } else if (flag == UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING) {
                        mUsrInfoDialog.setRefreshFansRanking(mRefreshFansRanking);
                        mUsrInfoDialog.showDialog();
                    } else if (flag == UserHomepageDialog.FLAG_FRIEND_LIST) {
                        mUsrInfoDialog.setRefreshMutualFansList(mRefreshMutualFansList);
                        mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mMyCareItemInfo, position));
                        mUsrInfoDialog.showDialog();
                    }
                } else {
                    mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.network_unusable));
                }
            }
        }
    }

    /**
     * Lets the user info dialog open the homepage for the same item and position.
     */
    public class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {
        private MyUserInfo info;
        private int position;

        public MyEnterHomePageDialogListener(MyUserInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void enter() {
            enterHomepageDialog(info, position);
        }
    }

    /**
     * Does nothing while MyApplication.isShowingDialog is set, so homepage dialogs never stack.
     * Only the contact, fans ranking, friend and blacklist flags pass refresh callbacks, and each only when that callback was set.
     */
    private void enterHomepageDialog(MyUserInfo info, int position) {
        // Enter UserHomepageDialog
        if (!MyApplication.isShowingDialog) {
            // A fresh dialog per tap; the remark callback writes edits back into this list.
            UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, info);
            mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh(position));
            switch (flag) {
                case UserHomepageDialog.FLAG_PHONE_CONTACT_LIST: {
                    if (mRefreshContactList != null) {
                        mUserHomepageDialog.setRefreshContactList(mRefreshContactList);
                    }
                    break;
                }
                case UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING: {
                    if (mRefreshFansRanking != null) {
                        mUserHomepageDialog.setRefreshFansRanking(this.mRefreshFansRanking);
                    }
                    if (mRefreshBeLikeCountList != null) {
                        mUserHomepageDialog.setRefreshBeLikedCountList(mRefreshBeLikeCountList);
                    }
                    break;
                }
                case UserHomepageDialog.FLAG_FRIEND_LIST: {
                    // mutual fans
                    if (mRefreshMutualFansList != null) {
                        mUserHomepageDialog.setRefreshMutualFansList(mRefreshMutualFansList);
                    }
                    break;
                }
                case UserHomepageDialog.FLAG_BLACKLIST: {
                    // blacklist
                    if (mRefreshBlackList != null) {
                        mUserHomepageDialog.setRefreshBlackList(mRefreshBlackList);
                    }
                    break;
                }
            }
            mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
            // Only the nearby list gives the homepage dialog a light navigation bar color.
            if (flag == UserHomepageDialog.FLAG_NEAR_USR_LIST) {
                mUserHomepageDialog.setOuterNavigationBarColor(0xFFf5f5f5);
            }
            mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
            mUserHomepageDialog.showDialog(flag);
        }
    }

    /**
     * Follow action for card rows. Each tap vibrates and starts a FollowRunnable; the button hides
     * afterwards only when runFollow succeeds and the rows redraw.
     */
    private class CareLisntener implements View.OnClickListener {
        MyUserInfo info;

        CareLisntener(MyUserInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mCommunityActivity).startVibrator();
                new Thread(new FollowRunnable(MyUserListAdapter.this, info)).start();
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Inner non-static handler, so the HandlerLeak lint warning is suppressed; it is created on
     * the UI thread in ConcernListener.onClick, so its messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    private class ConcernHandler extends Handler {
        View button;
        int position;

        ConcernHandler(View button, int position) {
            this.button = button;
            this.position = position;
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    // what 1 disables the clicked button while the request is in flight.
                    button.setEnabled(false);
                    break;
                case 2:
                    try {
                        // Success marks the item as followed, redraws so setConcernBtnContent
                        // shows the followed state, re-enables the button and asks the activity to
                        // refresh with refreshData2(true, 0).
                        mData.get(position).setIsInMyCareList(true);
                        notifyDataSetChanged();
                        button.setEnabled(true);
                        mCommunityActivity.refreshData2(true, 0);
                    } catch (Exception e) {
                        // Ignore this.
                    }
                    break;
                case 3:
                    // in the case when fail to concern someone.
                    button.setEnabled(true);
                    break;
                // After the limit toast, control continues into default, which does nothing more.
                case 4: // Care limited
                    button.setEnabled(true);
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.care_limited), screenWidth);
                default:
                    break;
            }
        }
    }

    /**
     * Bound by setConcernBtnContent to contact rows not yet followed; the clicked view itself goes
     * to ConcernHandler so that exact button is disabled and re-enabled.
     */
    private class ConcernListener implements View.OnClickListener {
        private int position;

        ConcernListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                ConcernHandler mConcernHandler = new ConcernHandler(v, position);
                Thread mThread = new Thread(new ConcernRunnable(mConcernHandler, position));
                mThread.start();
            } else {
                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getResources().getString(R.string.network_unusable), screenWidth);
            }
        }
    }

    /**
     * Removes a fan with action flag 6 on the care request. Status 1200 posts
     * MSG_REMOVE_FAN_SUCCESSFULLY carrying the phone, any other status posts a failure toast, and
     * an exception shows nothing.
     */
    private class RemoveFanRunnable implements Runnable {
        String obPhone;

        RemoveFanRunnable(String obPhone) {
            this.obPhone = obPhone;
        }

        @Override
        public void run() {
            try {
                String strUrl = "https://service.example/memory/care?" +
                        "phone=" + myPhoneStr +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) +
                        "&flag=" + 6 +
                        "&carephone=" + obPhone;
                String resultString = GetDataFromServer.getAesStringFromServer(strUrl);

                String status = ((JSONObject) new JSONObject(resultString)
                        .get("care")).getString("status");
                if ("1200".equals(status)) {
                    Message message = new Message();
                    message.obj = obPhone;
                    message.what = MSG_REMOVE_FAN_SUCCESSFULLY;
                    myHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = MSG_TOAST;
                    message.obj = mCommunityActivity.getString(R.string.remove_fan_failed);
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Builds a bottom sheet from dialog_show_options, titled with the user's name, with one option
     * that runs RemoveFromFansList.
     */
    private class RemoveFromFansListLongListener implements View.OnLongClickListener {
        private MyUserInfo usrInfo;

        RemoveFromFansListLongListener(MyUserInfo usrInfo) {
            this.usrInfo = usrInfo;
        }

        @Override
        public boolean onLongClick(View v) {
            // Remove from the fans list.
            try {
                String nickName = usrInfo.getNickName();
                // The title uses the remark from local storage rather than the item's remark
                // field, falling back to the nickname when that is empty.
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, usrInfo.getPhone());
                //
                View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
                int mTitleM1, mTitleM2;
                mTitleM1 = (int) (0.12f * screenWidth);
                mTitleM2 = (int) (0.0f * screenWidth);
                TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
                // Title at 1080 px: 35.1 px text with 129 px of top padding.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0325f * screenWidth);
                title.setPadding(0, mTitleM1, 0, mTitleM2);
                title.setVisibility(View.VISIBLE);
                title.setText(remark.isEmpty() ? nickName : remark);
                title.setTextColor(0xFF888888);
                int margin1 = (int) (0.05f * screenWidth);
                View line = mView.findViewById(R.id.dialog_show_options_divider);
                MarginLayoutParams mlp4 = (MarginLayoutParams) line.getLayoutParams();
                // The divider is sized and then hidden.
                mlp4.height = 7;
                mlp4.setMargins(margin1, 0, margin1, 0);
                line.setLayoutParams(mlp4);
                line.setVisibility(View.GONE);

                int containerMTB = (int) (0.035f * screenWidth);
                LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                MarginLayoutParams mlp2 = (MarginLayoutParams) container.getLayoutParams();
                mlp2.setMargins(0, 0, 0, containerMTB);
                container.setLayoutParams(mlp2);
                //
                final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
                // The option text is 37.26 px at 1080, padded 75 px above and 118 px below.
                float textSizePx = 0.0345f * screenWidth;
                int padding1 = (int) (0.07f * screenWidth), padding2 = (int) (0.11f * screenWidth);
                TextView textView = new TextView(mCommunityActivity);
                textView.setTextColor(0xFFd07040);
                textView.setPadding(0, padding1, 0, padding2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(mlp);
                textView.setText(mCommunityActivity.getString(R.string.remove_from_fans_list));
                //
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setAlpha(0.8f);
                container.addView(textView);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                // Window attributes are changed after show, making the sheet full width and
                // anchored to the bottom.
                mDialog.show();
                //
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) (screenWidth * 1.0f);
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
                //
                try {
                    // On Lollipop and later the window draws behind the system bars, so the
                    // navigation bar height is added to the container's bottom margin to keep the
                    // option above it: at 1080 px the margin becomes navigationBarH + 37.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerMTB = (int) (0.035f * screenWidth);
                        mlp2.setMargins(0, 0, 0, navigationBarH + containerMTB);
                        container.setLayoutParams(mlp2);
                    }
                } catch (Exception e) {
                    // Ignore this.
                }
                window.setWindowAnimations(R.style.dialogWindowAnim3);

                textView.setOnClickListener(new RemoveFromFansList(mDialog, usrInfo));
            } catch (Exception e) {
                // Ignore this.
            }
            // Returning true consumes the long press so the row's click listener does not also
            // fire.
            return true;
        }
    }

    public void setRefreshUsrListener(UserListDialog.RefreshUsrListener mRefreshUsrListener) {
        this.mRefreshUsrListener = mRefreshUsrListener;
    }

    /**
     * Owner-only long press for chat-group members. It shows a sheet with the member's name, a
     * descriptive line and a confirm option wired to RemoveApplyingUsrListener, so removal from a
     * group uses the same request as rejecting an applicant.
     */
    private class RemoveFromChatGroup implements View.OnLongClickListener {
        MyUserInfo myContactItemInfo;

        RemoveFromChatGroup(MyUserInfo myContactItemInfo) {
            this.myContactItemInfo = myContactItemInfo;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                new VibratorUtil(mCommunityActivity).startVibrator();
                String sexStr;
                String nickName = myContactItemInfo.getNickName(), usrPhone = myContactItemInfo.getPhone();
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, usrPhone);

                View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
                // icon
                int iconWH = (int) (0.08f * screenWidth);
                // The icon is sized and then hidden.
                View icon = mView.findViewById(R.id.dialog_show_options_icon);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                mlp.width = iconWH;
                mlp.height = iconWH;
                mlp.topMargin = (int) (0.12f * screenWidth);
                icon.setLayoutParams(mlp);
                icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
                icon.setVisibility(View.GONE);
                //
                int mTitleM1, mTitleM2;
                // The title gets 172 px of top padding at 1080.
                mTitleM1 = (int) (0.16f * screenWidth);
                mTitleM2 = (int) (0.0f * screenWidth);
                TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                title.setPadding(0, mTitleM1, 0, mTitleM2);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(0xFF887755);
                title.setText(remark.isEmpty() ? nickName : remark);
                // Remove from the chat group;
                title.setVisibility(View.VISIBLE);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                int containerMTB = (int) (0.05f * screenWidth);
                LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                MarginLayoutParams mlp2 = (MarginLayoutParams) container.getLayoutParams();
                mlp2.setMargins(0, 0, 0, containerMTB);
                container.setLayoutParams(mlp2);
                //
                final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
                int padding1 = (int) (0.065f * screenWidth), padding2 = (int) (0.02f * screenWidth);
                TextView textView = new TextView(mCommunityActivity);
                textView.setTextColor(0xFF888888);
                textView.setPadding(0, padding1, 0, padding2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams mlp_ = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(mlp_);
                // heOrSheStr defaults to "ta" and is replaced by one of two fixed strings for sex
                // "1" or "2"; it is joined between two fixed pieces to form the descriptive line.
                String heOrSheStr = "ta";
                sexStr = myContactItemInfo.getSex();
                if ("1".equals(sexStr)) {
                    heOrSheStr = "\u4ed6";
                } else if ("2".equals(sexStr)) {
                    heOrSheStr = "\u5979";
                }
                textView.setText("\u5c06" + heOrSheStr + "\u79fb\u51fa\u7fa4\u804a");
                textView.setAlpha(0.8f);
                container.addView(textView);

                padding1 = (int) (0.07f * screenWidth);
                padding2 = (int) (0.11f * screenWidth);
                TextView textView_ = new TextView(mCommunityActivity);
                textView_.setTextColor(0xFF333333);
                textView_.setPadding(0, padding1, 0, padding2);
                textView_.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
                textView_.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams mlp_2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textView_.setLayoutParams(mlp_2);
                textView_.setText("\u786e\u5b9a");
                textView_.setAlpha(0.8f);
                textView_.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Only this second option acts; the descriptive line above it has no click
                // listener.
                textView_.setOnClickListener(new RemoveApplyingUsrListener(mDialog, usrPhone));
                container.addView(textView_);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) (screenWidth * 1.0f);
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
                //
                try {
                    // Same system-bar handling as the fan removal sheet, with a base bottom margin
                    // of 54 px at 1080.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerMTB = (int) (0.05f * screenWidth);
                        mlp2.setMargins(0, 0, 0, navigationBarH + containerMTB);
                        container.setLayoutParams(mlp2);
                    }
                } catch (Exception e) {
                    // Ignore this.
                }
                window.setWindowAnimations(R.style.dialogWindowAnim3);
            } catch (Exception e) {
                // Ignore this.
            }
            return true;
        }
    }

    /**
     * Dismisses the sheet before starting the removal thread; with a null dialog nothing is sent.
     */
    private class RemoveApplyingUsrListener implements View.OnClickListener {
        private Dialog mDialog;
        private String obPhone;

        RemoveApplyingUsrListener(Dialog mDialog, String obPhone) {
            this.mDialog = mDialog;
            this.obPhone = obPhone;
        }

        @Override
        public void onClick(View v) {
            try {
                if (mDialog != null) {
                    mDialog.dismiss();
                    new Thread(new RemoveApplyingUsrRunnable(obPhone)).start();
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Reuses the agree endpoint with flag 2 to remove a user. It serves both rejecting an
     * applicant and removing a chat-group member. On 5000 the list update is posted before the
     * socket notice, so the row disappears even if the notice throws. FLAG_EVENT_MEMBER sends the group
     * notice, and every other flag sends the activity notice.
     */
    private class RemoveApplyingUsrRunnable implements Runnable {
        private String usrPhone;

        RemoveApplyingUsrRunnable(String usrPhone) {
            this.usrPhone = usrPhone;
        }

        @Override
        public void run() {
            try {
                String strUrl = "https://service.example/memory/agree?" +
                        "phone=" + myPhoneStr +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) +
                        "&id=" + inviteId +
                        "&obphone=" + usrPhone +
                        "&flag=" + 2;
                String resultString = GetDataFromServer.getAesStringFromServer(strUrl);

                String status = ((JSONObject) new JSONObject(resultString)
                        .get("agreeToJoinActivity")).getString("status");
                if ("5000".equals(status)) {
                    Message msg = new Message();
                    msg.obj = usrPhone;
                    msg.what = MSG_REMOVE_USR;
                    myHandler.sendMessage(msg);
                    if (flag != UserHomepageDialog.FLAG_EVENT_MEMBER) {
                        mCommunityActivity.mySocketClient.notifyOthersBeRemovedFromActivity(usrPhone);
                    } else {
                        mCommunityActivity.mySocketClient.notifyOthersBeRemovedFromGroup(usrPhone);
                    }
                } else if ("5005".equals(status)) {
                    Message message = new Message();
                    message.what = MSG_TOAST;
                    message.obj = mCommunityActivity.getString(R.string.activity_past);
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Removes a user from the blacklist with type 2. It sends the encoded phone as the phone
     * parameter, while the key is made from the plain phone. Status 7400 posts
     * MSG_REMOVE_FROM_BLACKLIST and then updates the local blacklist record on the worker thread;
     * other statuses and errors are silent.
     */
    private class RemoveFromBlacklistRunnable implements Runnable {
        String objPhone;

        RemoveFromBlacklistRunnable(String objPhone) {
            this.objPhone = objPhone;
        }

        @Override
        public void run() {
            try {
                String strUrl = "https://service.example/memory/blacklist?" +
                        "phone=" + myEncodedPhoneStr +
                        "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) +
                        "&type=2" +
                        "&obphone=" + objPhone;
                String resultString = GetDataFromServer.getAesStringFromServer(strUrl);

                String status = ((JSONObject) new JSONObject(resultString)
                        .get("blackList")).getString("status");
                if ("7400".equals(status)) {
                    Message msg = new Message();
                    msg.what = MSG_REMOVE_FROM_BLACKLIST;
                    myHandler.sendMessage(msg);
                    // Update local data.
                    MyImageInfoHelper.setBlacklistInfo2Local(mCommunityActivity, myPhoneStr, objPhone, 0, -1);
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * Without network the tap does nothing: no toast, and the sheet stays open.
     */
    private class BlacklistListener implements View.OnClickListener {
        private Dialog mDialog;
        private String objPhone;

        private BlacklistListener(Dialog mDialog, String objPhone) {
            this.mDialog = mDialog;
            this.objPhone = objPhone;
        }

        @Override
        public void onClick(View v) {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    new Thread(new RemoveFromBlacklistRunnable(objPhone)).start();
                    mDialog.dismiss();
                }
            } catch (Exception e) {
                // Ignore this.
            }
        }
    }

    /**
     * TargetApi covers setStatusBarColor, which runs only behind the SDK check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class RemoveFromBlackListLongListener implements View.OnLongClickListener {
        private String objPhone;

        private RemoveFromBlackListLongListener(String objPhone) {
            this.objPhone = objPhone;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
                int containerMT = (int) (0.088f * screenWidth);
                int containerMB = (int) (0.10f * screenWidth);
                LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                MarginLayoutParams mlp2 = (MarginLayoutParams) container.getLayoutParams();
                // Container margins at 1080 px: 95 px above and 108 px below, with navigationBarH
                // added below on Lollipop and later.
                mlp2.setMargins(0, containerMT, 0, containerMB);
                container.setLayoutParams(mlp2);
                //
                final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
                float textSizePx = 0.032f * screenWidth;
                int padding1 = (int) (0.045f * screenWidth);
                TextView textView = new TextView(mCommunityActivity);
                textView.setPadding(0, padding1, 0, padding1);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(mlp);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                //
                textView.setText("\u79fb\u51fa\u9ed1\u540d\u5355");
                textView.setTextColor(0xbb4070d0);
                textView.setOnClickListener(new BlacklistListener(mDialog, objPhone));
                container.addView(textView);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window window = mDialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = (int) (screenWidth * 1.0f);
                layoutParams.gravity = Gravity.BOTTOM;
                window.setAttributes(layoutParams);
                //
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(Color.TRANSPARENT);
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerMT = (int) (0.088f * screenWidth);
                        containerMB = (int) (0.10f * screenWidth);
                        mlp2.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(mlp2);
                    }
                } catch (Exception e) {
                    // Ignore this.
                }
                window.setWindowAnimations(R.style.dialogWindowAnim3);
            } catch (Exception e) {
                // Ignore this.
            }
            return true;
        }
    }

    /**
     * A long press on an applicant's row button opens the reject sheet.
     */
    private class MyItemRemoveApplyingUsrLongListener implements View.OnLongClickListener {
        private MyUserInfo usrInfo;
        private int pos;

        MyItemRemoveApplyingUsrLongListener(MyUserInfo usrInfo, int pos) {
            this.usrInfo = usrInfo;
            this.pos = pos;
        }

        @Override
        public boolean onLongClick(View v) {
            showRemoveApplyingUsrDialog(usrInfo, pos);
            return true;
        }
    }

    /**
     * Same sheet layout as the fan removal, with a single reject option wired to
     * RemoveApplyingUsrListener, which sends the shared removal request.
     */
    private void showRemoveApplyingUsrDialog(MyUserInfo usrInfo, int pos) {
        String nickName = usrInfo.getNickName(), usrPhone = usrInfo.getPhone(),
                remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, usrPhone);
        //
        View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
        int mTitleM1, mTitleM2;
        mTitleM1 = (int) (0.12f * screenWidth);
        mTitleM2 = (int) (0.0f * screenWidth);
        TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
        title.setTextColor(0xFF888888);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0325f * screenWidth);
        title.setPadding(0, mTitleM1, 0, mTitleM2);
        title.setVisibility(View.VISIBLE);
        // Use remark or usr's nickname.
        title.setText(remark.isEmpty() ? nickName : remark);

        int dividerMW = (int) (0.05f * screenWidth);
        View divider = mView.findViewById(R.id.dialog_show_options_divider);
        divider.setVisibility(View.GONE);
        MarginLayoutParams mlp4 = (MarginLayoutParams) divider.getLayoutParams();
        mlp4.height = 7;
        mlp4.setMargins(dividerMW, 0, dividerMW, 0);
        divider.setLayoutParams(mlp4);

        int containerMTB = (int) (0.035f * screenWidth);
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        MarginLayoutParams mlp2 = (MarginLayoutParams) container.getLayoutParams();
        mlp2.setMargins(0, 0, 0, containerMTB);
        container.setLayoutParams(mlp2);
        //
        final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
        float textSizePx = 0.0345f * screenWidth;
        int padding1 = (int) (0.07f * screenWidth), padding2 = (int) (0.09f * screenWidth);
        TextView textView = new TextView(mCommunityActivity);
        textView.setTextColor(0xFFd07040);
        textView.setPadding(0, padding1, 0, padding2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(mlp);
        textView.setText(mCommunityActivity.getString(R.string.reject_to_join));
        //
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setAlpha(0.8f);
        textView.setOnClickListener(new RemoveApplyingUsrListener(mDialog, usrPhone));
        container.addView(textView);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (screenWidth * 1.0f);
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        //
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerMTB = (int) (0.035f * screenWidth);
                mlp2.setMargins(0, 0, 0, navigationBarH + containerMTB);
                container.setLayoutParams(mlp2);
            }
        } catch (Exception e) {
            // Ignore this.
        }
        window.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    public void setRefreshActivityListListener(MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener) {
        this.mRefreshActivityListListener = mRefreshActivityListListener;
    }

    /**
     * Runs on myHandler's thread. All cases share one try, so an exception in a callback ends that
     * message quietly.
     */
    private void handleMy(Message message) {
        try {
            switch (message.what) {
                // After an agree or cancel, the owner's refresh replaces notifyDataSetChanged when
                // it is set.
                case MSG_REFRESH:
                    if (mRefreshUsrListener != null) {
                        mRefreshUsrListener.refresh();
                    } else {
                        notifyDataSetChanged();
                    }
                    if (refreshActivityMsgListener != null) {
                        refreshActivityMsgListener.reGetInfo(0);
                    }
                    break;
                case MSG_TOAST:
                    MyToastUtil.showToast(mCommunityActivity, (String) message.obj, screenWidth);
                    break;
                case MSG_REMOVE_FAN_SUCCESSFULLY:
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.remove_fan_successfully), screenWidth);
                    // The removed phone arrives as message.obj and goes to the fans list callback
                    // as text.
                    if (mRefreshFansList != null) {
                        mRefreshFansList.removeFans(String.valueOf(message.obj));
                    }
                    break;
                case PROGRESS_WAIT_VISIBLE:
                    mMyProgressDialog.showProgress();
                    break;
                case PROGRESS_WAIT_GONE:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_REMOVE_FROM_BLACKLIST:
                    if (mRefreshBlackList != null) {
                        mRefreshBlackList.refresh();
                    }
                    break;
                // Removes the first entry with the given phone. Breaking right after the removal
                // stops the for-each before its iterator advances again, which would otherwise
                // throw ConcurrentModificationException.
                case MSG_REMOVE_USR:
                    String removePhoneString = String.valueOf(message.obj);
                    for (MyUserInfo myUserInfo : mData) {
                        if (myUserInfo.getPhone().equals(removePhoneString)) {
                            mData.remove(myUserInfo);
                            break;
                        }
                    }
                    // After the removal, redraws through mRefreshUsrListener or
                    // notifyDataSetChanged, then asks the activity message list to reload, as
                    // after MSG_REFRESH.
                    if (mRefreshUsrListener != null) {
                        mRefreshUsrListener.refresh();
                    } else {
                        notifyDataSetChanged();
                    }
                    if (refreshActivityMsgListener != null) {
                        refreshActivityMsgListener.reGetInfo(0);
                    }
                    break;
                // Redraw after a follow succeeds; rebinding reads the new local follow status.
                case MSG_NOTIFY_DATA:
                    notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Ignore this.
        }
    }

    /**
     * Used only by MSG_REMOVE_FAN_SUCCESSFULLY, which passes it the removed phone.
     */
    public void setRefreshFansList(SubViewUsrList.RefreshFansList mRefreshFansList) {
        this.mRefreshFansList = mRefreshFansList;
    }

    public void setToday(String today) {
        this.today = today;
    }


    /**
     * Passed to the user info and homepage dialogs of the friend list.
     */
    public void setRefreshMutualFansList(SubViewUsrList.RefreshMutualFansList mRefreshMutualFansList) {
        this.mRefreshMutualFansList = mRefreshMutualFansList;
    }

    /**
     * Used by MSG_REMOVE_FROM_BLACKLIST and passed to the homepage dialog of the blacklist.
     */
    public void setRefreshBlackListListener(SubViewUsrList.RefreshBlackList mRefreshBlackList) {
        this.mRefreshBlackList = mRefreshBlackList;
    }

    /**
     * Passed only to the homepage dialog opened from the contact list.
     */
    public void setRefreshContactList(SubViewUsrList.RefreshContactList refreshContactList) {
        this.mRefreshContactList = refreshContactList;
    }

    /**
     * Passed to the user info and homepage dialogs of the fans ranking.
     */
    public void setRefreshFansRanking(SubViewUsrList.RefreshFansRanking mRefreshFansRanking) {
        this.mRefreshFansRanking = mRefreshFansRanking;
    }

    /**
     * Called back each time a homepage dialog opened from this list closes.
     */
    public void setRefreshSemiDialogUsrList(UsrListSemiDialog.RefreshSemiDialogUsrList mRefreshSemiUsrList) {
        this.mRefreshSemiUsrList = mRefreshSemiUsrList;
    }

    /**
     * Applies a downloaded round icon only while the view's tag still names that icon and nothing
     * is shown yet, so an icon already loaded from the cache is not replaced. The image fades in
     * by animating the drawable's alpha from 0 to 255 over 255 ms.
     */
    private void handleMy(String iconName, ImageView mIconImgVw, Message message) {
        try {
            switch (message.what) {
                case 1: // Trying to refresh icon.
                    if (iconName.equals(mIconImgVw.getTag())) {
                        if (mIconImgVw.getDrawable() == null) {
                            mIconImgVw.setImageDrawable(PressedButtonUtil
                                    .grayButtonDrawableC((Bitmap) message.obj, mCommunityActivity));
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mIconImgVw.getDrawable(), "alpha", 0, 255);
                            objectAnimator.setDuration(255);
                            objectAnimator.start();
                        }
                    }
                    break;
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            // Ignore this.
        }
    }

    /**
     * Updates the contact list follow button. Restyling is skipped when the label already matches.
     * The followed state removes the click listener, while the not-followed state sets a new
     * ConcernListener on every call because the position p changes when the view is recycled.
     */
    private void setConcernBtnContent(boolean isConcerned, TextView b, int p) {
        if (isConcerned) {
            if (!b.getText().toString().equals("\u5df2\u5173\u6ce8")) {
                b.setBackgroundColor(0);
                b.setTextColor(0xFFaaaaaa);
                b.setText("\u5df2\u5173\u6ce8");
                b.setOnClickListener(null);
            }
        } else {
            if (!b.getText().toString().equals("\u5173\u6ce8")) {
                ColorStateList csl = mCommunityActivity.getResources()
                        .getColorStateList(R.drawable.community_concern_btn_txt);
                b.setTextColor(csl);
                b.setBackgroundResource(R.drawable.blue_ellipse_btn);
                b.setText("\u5173\u6ce8");
            }
            b.setOnClickListener(new ConcernListener(p));
        }
    }

    /**
     * Passed to the homepage dialog of the fans ranking together with the fans ranking callback.
     */
    public void setRefreshBeLikedCountList(SubViewUsrList.RefreshBeLikedCountList refreshBeLikedCountList) {
        this.mRefreshBeLikeCountList = refreshBeLikedCountList;
    }

}
