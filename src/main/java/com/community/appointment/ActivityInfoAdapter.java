/*
 * Binds a list of MyActivityInfo rows (organizer header, date line, description, extra info and
 * action buttons) and runs the row actions that call the server. getActivityView inflates and
 * sizes a row once, keeps its child views in MyActivityInfoHolder through the view tag, and then
 * rebinds text, flags and listeners for every position. Organizer icons come from a local cache
 * file or from a worker thread that posts the bitmap to MyIconHandler; the text of iconNameTxt
 * records which icon a row currently expects. Delete, quit, cancel-apply and cancel go from
 * DealActivityListener through a confirmation sheet to MyDialogListener, which takes the shared
 * lock and starts a runnable. The runnable releases the lock and reports to MyHandler, whose
 * handleMy removes the item and calls the refresh listener, while the outer mainLyt and titleLyt
 * slide out and back as sub-dialogs open and close.
 */
package com.community.appointment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrHomePageAdapter;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.Share2OtherApp;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Holds a reference to the hosting CommunityActivity for resources, dialogs and the
 * doAfterChangeActivity callback, and to the caller's list of activities.
 */
public class ActivityInfoAdapter extends BaseAdapter {
    private CommunityActivity activity;
    /**
     * The caller's own list object is kept, not a copy, so items removed by removeItemFromData
     * also disappear from the list the caller holds.
     */
    private volatile ArrayList<MyActivityInfo> mData;
    private int screenWidth;
    /**
     * Side of the round organizer icon, 10% of screen width; a 1080 px wide screen gives 108 px.
     * Cached and downloaded icons are both rounded to this size.
     */
    private int organizerIconL;
    /**
     * Pixel size requested from the image server in UsrIconRunnable and passed to
     * getImageFromServer; it comes from the activity and is independent of organizerIconL.
     */
    private int mImgvwUserIconL;
    /**
     * Current user's phone: compared with the organizer phone to decide who sees the applicant
     * button, used as the key for local remark and unread lookups, and sent with every server
     * request.
     */
    private String myPhone;
    /**
     * Added to the confirm text's bottom padding in showConfirmDialog when the dialog window has a
     * translucent navigation bar.
     */
    private int navigationBarH;
    /**
     * Created in the constructor, so it uses the Looper of the thread that built the adapter;
     * worker runnables post their results here and handleMy runs on that thread.
     */
    private MyHandler myHandler;
    /**
     * Outer screen layouts slid out and back in around sub-dialogs. Both must be set through
     * setMainLyt and setTitleLyt, otherwise every one of those animations is skipped.
     */
    private RelativeLayout mainLyt = null;
    private RelativeLayout titleLyt = null;

    /**
     * Current time string set by setNowStr. setDealBtn reads characters 0 to 8 as yyyyMMdd and 8
     * to 10 as the hour, so it needs at least ten characters before rows are bound.
     */
    private String nowStr = "";
    /**
     * Read only when a row view is first inflated, to choose the empty-state text; a recycled view
     * keeps the text chosen when it was created.
     */
    private int eventFlag = 0;
    /**
     * Checked by DescListener at tap time, so changing it affects rows already on screen without a
     * rebind.
     */
    private boolean enableDescClickable = true;

    /**
     * True while a delete, quit or cancel request is running. MyDialogListener sets it on the UI
     * side and each runnable clears it in its finally block on a worker thread, hence volatile.
     * While it is true, DealActivityListener shows a wait toast instead of the confirm sheet.
     */
    private volatile boolean lock = false;

    private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
    private MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener;

    /**
     * Message codes for myHandler. MSG_TOAST carries a String in obj; the three success codes
     * carry a Bundle with "hint" and "eventId" plus the row position in arg1.
     */
    private final int MSG_QUIT_SUCCESSFULLY = 1;
    private final int MSG_CANCEL_SUCCESSFULLY = 2;
    private final int MSG_DELETE_SUCCESSFULLY = 3;
    private final int MSG_TOAST = 0;

    /**
     * Copies screen metrics and the user's phone from the activity once; later changes on the
     * activity are not seen by this adapter.
     */
    public ActivityInfoAdapter(CommunityActivity activity, ArrayList<MyActivityInfo> mData) {
        this.activity = activity;
        this.mData = mData;
        screenWidth = activity.screenWidth;
        organizerIconL = (int) (screenWidth * 0.1f);
        mImgvwUserIconL = activity.mImgvwMyUserIconL;
        myPhone = activity.mUserPhone;
        navigationBarH = activity.navigationBarH;
        myHandler = new MyHandler(this);
    }

    /**
     * Only affects rows inflated after the call, since the value is read in the inflate branch of
     * getActivityView.
     */
    public void setEventFlag(int eventFlag) {
        this.eventFlag = eventFlag;
    }

    /**
     * Must be set before the list binds; the date strings, title headers and trash action of every
     * row are derived from it.
     */
    public void setNowStr(String now) {
        nowStr = now;
    }

    @Override
    public int getCount() {
        // Reads mData on every call, so an item removed by removeItemFromData drops out of the
        // count at once.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The position doubles as the id, so ids of later rows shift when an item is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any exception while binding is swallowed and the incoming convertView is returned unchanged,
     * so that row keeps whatever the recycled view last showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            view = getActivityView(position, convertView);
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Builds or reuses a row and binds it. On a fresh inflate every size is derived from
     * screenWidth and the holder is stored as the view tag. The rest runs on every bind and has to
     * set each state it touches, because a recycled view still carries the previous row's
     * visibility, text and listeners.
     */
    private View getActivityView(int position, View convertView) {
        View view = null;
        MyActivityInfoHolder holder = null;
        MyActivityInfo myActivityInfo = mData.get(position);
        MyUserInfo myUserInfo = myActivityInfo.getOrganizer();

        if (convertView != null) {
            view = convertView;
            holder = (MyActivityInfoHolder) view.getTag();
        } else {
            // Fresh inflate: all sizing happens only here, so a later change to
            // MyApplication.appTxtSize or screenWidth reaches only views created afterwards.
            holder = new MyActivityInfoHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.activity_info_item, null);

            holder.iconNameTxt = (TextView) view.findViewById(R.id.activity_info_item_icon_name_txt);
            // iconNameTxt starts empty, so the first bind of a new view always sees a name
            // mismatch and loads the organizer icon.
            holder.iconNameTxt.setText("");

            // 获取item小控件必要参数
            int descSpacingA = 0;
            int descSpacingB = 0;

            // 获取item中的小控件尺寸;
            // 表项的间距;
            final int mainLytMW = (int) (screenWidth * 0.03f);
            final int mainLytMT = (int) (screenWidth * 0.045f);

            // This local mainLyt is the row's own layout and shadows the adapter field of the same
            // name, which is the outer screen layout set by setMainLyt.
            final LinearLayout mainLyt = (LinearLayout) view.findViewById(R.id.activity_info_item_mainlyt);
            LinearLayout.MarginLayoutParams mainLytParams = (LinearLayout.MarginLayoutParams) mainLyt.getLayoutParams();
            mainLytParams.setMargins(mainLytMW, mainLytMT, mainLytMW, 0);
            mainLyt.setLayoutParams(mainLytParams);

            // 没有更多未来的活动提示;
            holder.noFutureEnventLyt = (LinearLayout) mainLyt.findViewById(R.id.activity_info_item_no_future_event_lyt);
            // The empty-state block gets 13% of width above and below; at 1080 px that is 140 px
            // each way.
            LinearLayout.MarginLayoutParams noFutureEnventLytParams = (LinearLayout.MarginLayoutParams) holder.noFutureEnventLyt.getLayoutParams();
            noFutureEnventLytParams.setMargins(0, (int) (screenWidth * 0.13f), 0, (int) (screenWidth * 0.13f));
            holder.noFutureEnventLyt.setLayoutParams(noFutureEnventLytParams);

            // The empty-state image is a 30% square, 324 px at 1080 px, drawn at 70% opacity.
            ImageView noFutureEnventImg = (ImageView) holder.noFutureEnventLyt.findViewById(R.id.activity_info_item_no_future_event_img);
            int noFutureEnventImgL = (int) (screenWidth * 0.3f);
            LinearLayout.MarginLayoutParams noFutureEnventImgParams = (LinearLayout.MarginLayoutParams) noFutureEnventImg.getLayoutParams();
            noFutureEnventImgParams.width = noFutureEnventImgL;
            noFutureEnventImgParams.height = noFutureEnventImgL;
            noFutureEnventImgParams.setMargins(0, 0, 0, (int) (screenWidth * 0.005f));
            noFutureEnventImg.setLayoutParams(noFutureEnventImgParams);
            noFutureEnventImg.setAlpha(0.7f);

            // Text size is set in raw pixels from the screen width, like every other size in this
            // row, so it ignores the system font scale.
            TextView noFutureEnventTxt = (TextView) holder.noFutureEnventLyt.findViewById(R.id.activity_info_item_no_future_event_txt);
            noFutureEnventTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
            // Only the study flag replaces the layout's own empty-state text; any other eventFlag
            // keeps the default.
            if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
                noFutureEnventTxt.setText(activity.getString(R.string.no_study_in_future));
            }

            // 分割线
            holder.line = mainLyt.findViewById(R.id.activity_info_item_line);
            // The separator line gets 3% margins on three sides and 16.6% below, which spaces it
            // from the rows that follow.
            LinearLayout.MarginLayoutParams lineParams = (LinearLayout.MarginLayoutParams) holder.line.getLayoutParams();
            lineParams.setMargins((int) (screenWidth * 0.03f), (int) (screenWidth * 0.03f), (int) (screenWidth * 0.03f),
                    (int) (screenWidth * 0.166f));
            holder.line.setLayoutParams(lineParams);

            // 表项标题部分
            int pushFlagVwL = (int) (screenWidth * 0.026f);
            // The title flag is a square of 2.6% of width with equal top and bottom margins; at
            // 1080 px that is a 28 px square with 30 px above and below.
            int pushFlagVwMR = (int) (screenWidth * 0.015f);
            // 要×2;
            int pushFlagVwMH = (int) (screenWidth * 0.028f);
            // The title bar holds either a date header with its flag or a year header; which one
            // is decided per bind.
            holder.titleLyt = (LinearLayout) mainLyt.findViewById(R.id.activity_info_item_title_lyt);
            LinearLayout.MarginLayoutParams titleLytParams = (LinearLayout.MarginLayoutParams) holder.titleLyt.getLayoutParams();
            titleLytParams.setMargins((int) (screenWidth * 0.018f), (int) (screenWidth * 0.02f), 0, (int) (screenWidth * 0.033f));
            holder.titleLyt.setLayoutParams(titleLytParams);

            holder.titleFlag = holder.titleLyt.findViewById(R.id.activity_info_item_title_flag);
            LinearLayout.MarginLayoutParams titleFlagParams = (LinearLayout.MarginLayoutParams) holder.titleFlag.getLayoutParams();
            titleFlagParams.width = pushFlagVwL;
            titleFlagParams.height = pushFlagVwL;
            titleFlagParams.setMargins((int) (screenWidth * 0.025f), pushFlagVwMH, pushFlagVwMR, pushFlagVwMH);
            holder.titleFlag.setLayoutParams(titleFlagParams);

            holder.titleTxt = (TextView) holder.titleLyt.findViewById(R.id.activity_info_item_title_txt);
            holder.titleTxt.setPadding(0, 0, (int) (screenWidth * 0.036f), 0);
            holder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.titleTxt.setTextColor(0xff887755);

            // 活动组织者的一些信息，头像
            int organizerLytH = (int) (screenWidth * 0.11f);
            // The organizer bar is 11% of width tall, 118 px at 1080 px, and contains the icon,
            // verify badge, nickname, sex icon, status badge and button group.
            final RelativeLayout organizerLyt = (RelativeLayout) mainLyt.findViewById(R.id.activity_info_item_organizer_lyt);
            LinearLayout.MarginLayoutParams organizerLytParams = (LinearLayout.MarginLayoutParams) organizerLyt.getLayoutParams();
            organizerLytParams.height = organizerLytH;
            organizerLytParams.setMargins((int) (screenWidth * 0.025f), (int) (screenWidth * 0.022f), 0, 0);
            organizerLyt.setLayoutParams(organizerLytParams);

            // Icon size uses organizerIconL, the same size the cached and downloaded bitmaps are
            // rounded to.
            holder.organizerIcon = (ImageView) organizerLyt.findViewById(R.id.activity_info_item_organizer_icon);
            LinearLayout.MarginLayoutParams organizerIconParams = (LinearLayout.MarginLayoutParams) holder.organizerIcon.getLayoutParams();
            organizerIconParams.height = organizerIconL;
            organizerIconParams.width = organizerIconL;
            holder.organizerIcon.setLayoutParams(organizerIconParams);
            holder.organizerIcon.setPadding(0, 0, 0, 0);

            // 认证标志
            holder.verifyImg = (ImageView) organizerLyt.findViewById(R.id.activity_info_item_organizer_verified);
            // The verify badge is a 4% square with a left margin of 7.4% of width; at 1080 px that
            // is 43 px placed 79 px from the left edge, inside the 108 px icon width.
            int verifyImgP = (int) (screenWidth * 0.002f);
            LinearLayout.MarginLayoutParams verifyImgParams = (LinearLayout.MarginLayoutParams) holder.verifyImg.getLayoutParams();
            verifyImgParams.width = (int) (screenWidth * 0.04f);
            verifyImgParams.height = (int) (screenWidth * 0.04f);
            verifyImgParams.setMargins((int) (screenWidth * 0.074f), 0, 0, 0);
            holder.verifyImg.setLayoutParams(verifyImgParams);
            holder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);

            // Nickname padding: 2% top and bottom, 2.5% left, 0.9% right; at 1080 px 21, 27 and 9
            // px.
            int nickNameTxtPH = (int) (screenWidth * 0.02f);
            final int nickNameTxtPL = (int) (screenWidth * 0.025f);
            final int nickNameTxtPR = (int) (screenWidth * 0.009f);
            holder.nickNameTxt = (TextView) organizerLyt.findViewById(R.id.activity_info_item_organizer_nickname_txt);

            float nickNameTxtSize = screenWidth * 0.034f;
            // appTxtSize 1, 2 and 3 choose progressively larger nicknames that are all below the
            // default; any other value keeps 3.4% of width. At 1080 px the default is 36.72 px and
            // setting 1 gives 33.48 px.
            if (MyApplication.appTxtSize == 1) {
                nickNameTxtSize = screenWidth * 0.031f;
            } else if (MyApplication.appTxtSize == 2) {
                nickNameTxtSize = screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 3) {
                nickNameTxtSize = screenWidth * 0.033f;
            }
            holder.nickNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTxtSize);
            holder.nickNameTxt.setPadding(nickNameTxtPL, nickNameTxtPH, nickNameTxtPR, nickNameTxtPH);
            holder.nickNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.nickNameTxt.setAlpha(0.7f);

            // The sex icon is a 4.7% square with 0.9% padding, 50 px with 9 px padding at 1080 px.
            final int sexImgVwP = (int) (screenWidth * 0.009f);
            final int sexImgVwL = (int) (screenWidth * 0.047f);
            holder.sexFlagImgvw = (ImageView) organizerLyt.findViewById(R.id.activity_info_item_organizer_sex_imgvw);
            LinearLayout.MarginLayoutParams sexImgVwParams = (LinearLayout.MarginLayoutParams) holder.sexFlagImgvw.getLayoutParams();
            sexImgVwParams.height = sexImgVwL;
            sexImgVwParams.width = sexImgVwL;
            holder.sexFlagImgvw.setLayoutParams(sexImgVwParams);
            holder.sexFlagImgvw.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);
            holder.sexFlagImgvw.setAlpha(0.8f);

            // Badge padding adds a fixed 6 px to the scaled part; at 1080 px that gives 11 px
            // vertically and 16 px horizontally.
            final int successFlagPH = (int) (screenWidth * 0.005f) + 6;
            final int successFlagPW = (int) (screenWidth * 0.01f) + 6;
            holder.successFlag = (TextView) organizerLyt.findViewById(R.id.activity_info_item_success_flag_txt);
            holder.successFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            holder.successFlag.setPadding(successFlagPW, successFlagPH, successFlagPW, successFlagPH);
            LinearLayout.MarginLayoutParams successFlagParams = (LinearLayout.MarginLayoutParams) holder.successFlag
                    .getLayoutParams();
            successFlagParams.leftMargin = (int) (screenWidth * 0.015f);
            holder.successFlag.setLayoutParams(successFlagParams);
            holder.successFlag.setAlpha(0.8f);
            holder.successFlag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // 申请参加活动用户信息
            int btnGroupLytMR = (int) (screenWidth * 0.01f);
            // The button group holds the message button with its two unread flags, the applicant
            // button with its flag, the trash button and the share button; each one's visibility
            // is decided per bind.
            holder.btnGroupLyt = (LinearLayout) organizerLyt.findViewById(R.id.activity_info_item_btns_lyt);
            LinearLayout.MarginLayoutParams btnGroupLytParams = (LinearLayout.MarginLayoutParams) holder.btnGroupLyt.getLayoutParams();
            btnGroupLytParams.setMargins(0, 0, btnGroupLytMR, 0);
            holder.btnGroupLyt.setLayoutParams(btnGroupLytParams);

            holder.msgBtnsLyt = (RelativeLayout) holder.btnGroupLyt.findViewById(R.id.activity_info_item_msg_btns_lyt);
            // Both unread flags and the applicant flag use this 2.2% size, 23 px at 1080 px.
            int applyingUsrFlagL = (int) (screenWidth * 0.022f);
            // applyingUsrFlagMT and imgBtnMR multiply by zero, so both margins are 0 on every
            // screen.
            int applyingUsrFlagMT = screenWidth * 0;
            int imgBtnL = (int) (screenWidth * 0.08f);
            int applyUsersBtnP = (int) (screenWidth * 0.008f);
            int imgBtnMR = screenWidth * 0;
            int imgBtnML = (int) (screenWidth * 0.01f);
            holder.msgBtn = (ImageView) holder.msgBtnsLyt.findViewById(R.id.activity_info_item_msg_btn);
            LinearLayout.MarginLayoutParams msgBtnParams = (LinearLayout.MarginLayoutParams) holder.msgBtn.getLayoutParams();
            msgBtnParams.width = imgBtnL;
            msgBtnParams.height = imgBtnL;
            msgBtnParams.setMargins(imgBtnML, 0, imgBtnMR, 0);
            holder.msgBtn.setLayoutParams(msgBtnParams);
            holder.msgBtn.setPadding(applyUsersBtnP, applyUsersBtnP, applyUsersBtnP, applyUsersBtnP);

            holder.msgFlag = holder.msgBtnsLyt.findViewById(R.id.activity_info_item_msg_flag);
            LinearLayout.MarginLayoutParams msgFlagParams = (LinearLayout.MarginLayoutParams) holder.msgFlag.getLayoutParams();
            msgFlagParams.width = applyingUsrFlagL;
            msgFlagParams.height = applyingUsrFlagL;
            // The unread dot's left margin is the message button's left margin plus 6.3% of width;
            // at 1080 px that is 10 + 68 = 78 px inside the message button layout.
            msgFlagParams.setMargins((int) (screenWidth * 0.063f) + imgBtnML, applyingUsrFlagMT, 0, 0);
            holder.msgFlag.setLayoutParams(msgFlagParams);

            int atFlagL = (int) (screenWidth * 0.035f);
            holder.msgAtFlag = holder.msgBtnsLyt.findViewById(R.id.activity_info_item_msg_at_flag);
            LinearLayout.MarginLayoutParams msgAtFlagParams = (LinearLayout.MarginLayoutParams) holder.msgAtFlag.getLayoutParams();
            msgAtFlagParams.width = atFlagL;
            msgAtFlagParams.height = atFlagL;
            // The @ flag sits a little further right than the plain dot; at 1080 px its left
            // margin is 10 + 75 = 85 px, and it is 37 px square.
            msgAtFlagParams.setMargins((int) (screenWidth * 0.070f) + imgBtnML, applyingUsrFlagMT,
                    (int) (screenWidth * 0.01f), 0);
            holder.msgAtFlag.setLayoutParams(msgAtFlagParams);

            // The applicant button uses the same 8% size and padding as the message button so the
            // two line up.
            holder.applyListBtn = (ImageButton) holder.btnGroupLyt.findViewById(R.id.activity_info_item_apply_usrs_btn);
            LinearLayout.MarginLayoutParams applyUsersBtnParams = (LinearLayout.MarginLayoutParams) holder.applyListBtn.getLayoutParams();
            applyUsersBtnParams.width = imgBtnL;
            applyUsersBtnParams.height = imgBtnL;
            applyUsersBtnParams.setMargins(0, 0, imgBtnMR, 0);
            holder.applyListBtn.setLayoutParams(applyUsersBtnParams);
            holder.applyListBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.apply_usrs, activity));
            holder.applyListBtn.setPadding(applyUsersBtnP, applyUsersBtnP, applyUsersBtnP, applyUsersBtnP);

            holder.applyingUsrFlag = holder.btnGroupLyt.findViewById(R.id.activity_info_item_apply_usrs_flag);
            LinearLayout.MarginLayoutParams applyingUsrFlagParams = (LinearLayout.MarginLayoutParams) holder.applyingUsrFlag.getLayoutParams();
            applyingUsrFlagParams.width = applyingUsrFlagL;
            applyingUsrFlagParams.height = applyingUsrFlagL;
            applyingUsrFlagParams.setMargins((int) (screenWidth * 0.065f), applyingUsrFlagMT, 0, 0);
            holder.applyingUsrFlag.setLayoutParams(applyingUsrFlagParams);

            // The trash button is a 7.5% square with 1.8% padding, 81 px with 19 px padding at
            // 1080 px.
            int dealBtnL = (int) (screenWidth * 0.075f);
            int dealBtnMH = (int) (screenWidth * 0.02f);
            int dealBtnP = (int) (screenWidth * 0.018f);
            holder.dealBtn = (ImageButton) holder.btnGroupLyt.findViewById(R.id.activity_info_item_deal_btn);
            LinearLayout.MarginLayoutParams dealBtnParams = (LinearLayout.MarginLayoutParams) holder.dealBtn.getLayoutParams();
            dealBtnParams.height = dealBtnL;
            dealBtnParams.width = dealBtnL;
            dealBtnParams.setMargins((int) (screenWidth * 0.021f), dealBtnMH, (int) (screenWidth * 0.013f), dealBtnMH);
            holder.dealBtn.setLayoutParams(dealBtnParams);
            // The trash icon and half opacity are set once here; what the button does is chosen
            // per bind by setDealBtn.
            holder.dealBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(activity, R.drawable.trash1, 1));
            holder.dealBtn.setPadding(dealBtnP, dealBtnP, dealBtnP, dealBtnP);
            holder.dealBtn.setAlpha(0.5f);

            // The share button is an 8% square at 60% opacity; its click listener is replaced on
            // every bind.
            holder.shareBtn = (ImageView) holder.btnGroupLyt.findViewById(R.id.activity_info_item_share);
            int shareBtnL = (int) (screenWidth * 0.08f);
            int shareBtnP = (int) (screenWidth * 0.013f);
            LinearLayout.MarginLayoutParams shareBtnParams = (LinearLayout.MarginLayoutParams) holder.shareBtn
                    .getLayoutParams();
            shareBtnParams.rightMargin = (int) (screenWidth * 0.01f);
            shareBtnParams.width = shareBtnL;
            shareBtnParams.height = shareBtnL;
            holder.shareBtn.setLayoutParams(shareBtnParams);
            holder.shareBtn.setPadding(shareBtnP, shareBtnP, shareBtnP, shareBtnP);
            holder.shareBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.event_share, activity));
            holder.shareBtn.setAlpha(0.6f);

            int spacingA = (int) (screenWidth * 0.035f);
            int spacingB = (int) (screenWidth * 0.035f);

            // 活动的具体描述部分
            LinearLayout activityLyt = (LinearLayout) view.findViewById(R.id.activity_info_item_activity_info_lyt);
            // The description block is inset 5% on the left, 2.5% on the right and 2.2% at the
            // bottom.
            LinearLayout.MarginLayoutParams activityLytParams = (LinearLayout.MarginLayoutParams) activityLyt.getLayoutParams();
            activityLytParams
                    .setMargins((int) (screenWidth * 0.05f), (int) (screenWidth * 0.0f), (int) (screenWidth * 0.025f),
                            (int) (screenWidth * 0.022f));
            activityLyt.setLayoutParams(activityLytParams);

            // The first line's left margin is activityTxtPL minus dateTxtML; at 1080 px that is 64
            // - 12 = 52 px.
            final int firstLineSpacing = (int) (screenWidth * 0.04f);
            final int firstLineLytPT = (int) (screenWidth * 0.045f);
            final int dateTxtML = (int) (screenWidth * 0.012f);
            final int activityTxtPL = (int) (screenWidth * 0.06f);
            final int activityTxtPR = (int) (screenWidth * 0.06f);
            final int firstLineLytPR = (int) (screenWidth * 0.035f);
            RelativeLayout firstLineLyt = (RelativeLayout) activityLyt.findViewById(R.id.activity_info_item_first_line_lyt);
            LinearLayout.MarginLayoutParams firstLineLytParams = (LinearLayout.MarginLayoutParams) firstLineLyt.getLayoutParams();
            firstLineLytParams.setMargins(activityTxtPL - dateTxtML, firstLineLytPT, firstLineLytPR,
                    (int) (screenWidth * 0.04f));
            firstLineLyt.setLayoutParams(firstLineLytParams);

            // The type icon is an 8% square, 86 px at 1080 px; its image is chosen per bind from
            // the event flag and activity type.
            holder.activityTypeImgvw = (ImageView) firstLineLyt.findViewById(R.id.activity_info_item_type_imgvw);
            int typeImgvwL = (int) (screenWidth * 0.080f);
            LinearLayout.MarginLayoutParams typeImgvwParams = (LinearLayout.MarginLayoutParams) holder.activityTypeImgvw
                    .getLayoutParams();
            typeImgvwParams.height = typeImgvwL;
            typeImgvwParams.width = typeImgvwL;
            typeImgvwParams.setMargins(0, 0, 0, 0);
            holder.activityTypeImgvw.setLayoutParams(typeImgvwParams);
            holder.activityTypeImgvw.setPadding(0, 0, 0, (int) (screenWidth * 0.007f));

            // Content text follows the same appTxtSize pattern: 3.6% by default, 3.0%, 3.2% or
            // 3.4% for settings 1 to 3; at 1080 px the default is 38.88 px.
            float contentTxtSize = screenWidth * 0.036f;
            if (MyApplication.appTxtSize == 1) {
                contentTxtSize = screenWidth * 0.030f;
            } else if (MyApplication.appTxtSize == 2) {
                contentTxtSize = screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 3) {
                contentTxtSize = screenWidth * 0.034f;
            }

            // Day, date and time share one size, bold style and 60% opacity; their texts come from
            // ActivityAdapterHelper and setTime on each bind.
            holder.dayTxt = (TextView) firstLineLyt.findViewById(R.id.activity_info_item_day_txt);
            holder.dayTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            holder.dayTxt.setPadding(dateTxtML, 0, 0, 0);
            holder.dateTxt = (TextView) firstLineLyt.findViewById(R.id.activity_info_item_date_txt);
            holder.timeTxt = (TextView) firstLineLyt.findViewById(R.id.activity_info_item_time_txt);
            holder.distanceTxt = (TextView) firstLineLyt.findViewById(R.id.activity_info_item_distance_txt);

            holder.dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            holder.dateTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
            final int timeTxtML = (int) (screenWidth * 0.01f);
            holder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            holder.timeTxt.setPadding(timeTxtML, 0, 0, 0);

            holder.dayTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.timeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.dateTxt.setAlpha(0.6f);
            holder.timeTxt.setAlpha(0.6f);
            holder.dayTxt.setAlpha(0.6f);

            // Shared margin and padding for the full badge and the status flag, 12 px padding and
            // 21 px margin at 1080 px.
            final int flagML = (int) (screenWidth * 0.02f);
            final int flagPH = (int) (screenWidth * 0.012f);
            final int flagPW = (int) (screenWidth * 0.012f);
            holder.fullFlag = (TextView) firstLineLyt.findViewById(R.id.activity_info_item_full_txt);
            int fullFlagL = (int) (screenWidth * 0.05f);
            LinearLayout.MarginLayoutParams fullFlagParams = (LinearLayout.MarginLayoutParams) holder.fullFlag.getLayoutParams();
            fullFlagParams.width = fullFlagL;
            fullFlagParams.height = fullFlagL;
            fullFlagParams.setMargins(flagML, 0, 0, 0);
            holder.fullFlag.setLayoutParams(fullFlagParams);
            holder.fullFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            holder.fullFlag.setAlpha(0.8f);
            holder.fullFlag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            holder.statusFlag = (TextView) firstLineLyt.findViewById(R.id.activity_info_item_flag_txt);
            holder.statusFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            holder.statusFlag.setPadding(flagPW, flagPH, flagPW, flagPH);
            LinearLayout.MarginLayoutParams flagParams = (LinearLayout.MarginLayoutParams) holder.statusFlag.getLayoutParams();
            flagParams.leftMargin = flagML;
            holder.statusFlag.setLayoutParams(flagParams);
            holder.statusFlag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Distance text is smaller than the content text: 3.1% by default, 2.8% to 3.0% for
            // settings 1 to 3.
            float distanceTxtSize = screenWidth * 0.031f;
            if (MyApplication.appTxtSize == 1) {
                distanceTxtSize = screenWidth * 0.028f;
            } else if (MyApplication.appTxtSize == 2) {
                distanceTxtSize = screenWidth * 0.029f;
            } else if (MyApplication.appTxtSize == 3) {
                distanceTxtSize = screenWidth * 0.03f;
            }
            holder.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceTxtSize);
            holder.distanceTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
            // descSpacingA and descSpacingB are assigned here but not read in the rest of the
            // method.
            descSpacingA = (int) (screenWidth * 0.01f);
            descSpacingB = (int) (screenWidth * 0.04f);
            int descLytPR = (int) (screenWidth * 0.12f);
            // The description layout starts at the same left margin as the extra info,
            // activityTxtPL, and keeps 12% free on the right.
            holder.descLyt = (LinearLayout) activityLyt.findViewById(R.id.activity_info_item_desc_lyt);
            LinearLayout.MarginLayoutParams descLytParams = (LinearLayout.MarginLayoutParams) holder.descLyt.getLayoutParams();
            descLytParams.setMargins(activityTxtPL, (int) (screenWidth * 0.04f), descLytPR,
                    (int) (screenWidth * 0.01f));
            holder.descLyt.setLayoutParams(descLytParams);

            holder.locationImg = (ImageView) holder.descLyt.findViewById(R.id.activity_info_item_location_img);
            int descSpacingC = (int) (screenWidth * 0.019f);
            int descSpacingD = (int) (screenWidth * 0.05f);
            int descSpacingE = (int) (screenWidth * 0.0f);
            int descTxtPW = (int) (screenWidth * 0.05f);
            int descTxtPH = (int) (screenWidth * 0.05f);
            holder.descTxt = (TextView) holder.descLyt.findViewById(R.id.activity_info_item_desc_txt);

            // Description text is the largest in the row: 3.8% by default, 3.3%, 3.5% or 3.7% for
            // settings 1 to 3; at 1080 px the default is 41.04 px.
            float descTxtSize = screenWidth * 0.038f;
            if (MyApplication.appTxtSize == 1) {
                descTxtSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 2) {
                descTxtSize = screenWidth * 0.035f;
            } else if (MyApplication.appTxtSize == 3) {
                descTxtSize = screenWidth * 0.037f;
            }
            holder.descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
            holder.descTxt.setPadding(descTxtPW, descTxtPH, descTxtPW, descTxtPH);
            holder.descTxt.setTextColor(0xff606060);
            holder.descTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Adds 1.6% of width between lines with a multiplier of 1, about 17 px per line at
            // 1080 px.
            holder.descTxt.setLineSpacing(screenWidth * 0.016f, 1);
            // The extra info row has a small top margin and a large bottom margin of 8.8%, 95 px
            // at 1080 px.
            int extraLytMT = (int) (screenWidth * 0.015f);
            int extraLytMB = (int) (screenWidth * 0.088f);

            // 额外信息
            LinearLayout extraLyt = (LinearLayout) activityLyt.findViewById(R.id.activity_info_extra_info_lyt);
            // Extra info uses activityTxtPL on both sides, so it stays aligned with the
            // description above.
            LinearLayout.MarginLayoutParams extraLytParams = (LinearLayout.MarginLayoutParams) extraLyt.getLayoutParams();
            extraLytParams.setMargins(activityTxtPL, extraLytMT, activityTxtPR, extraLytMB);
            extraLyt.setLayoutParams(extraLytParams);

            // Extra info text is 3.2% by default and 2.9% to 3.1% for settings 1 to 3, with 1.7%
            // vertical and 2.8% horizontal padding.
            int extraTxtPH = (int) (screenWidth * 0.017f);
            int extraTxtPW = (int) (screenWidth * 0.028f);
            float extraInfoTxtSize = screenWidth * 0.032f;
            if (MyApplication.appTxtSize == 1) {
                extraInfoTxtSize = screenWidth * 0.029f;
            } else if (MyApplication.appTxtSize == 2) {
                extraInfoTxtSize = screenWidth * 0.030f;
            } else if (MyApplication.appTxtSize == 3) {
                extraInfoTxtSize = screenWidth * 0.031f;
            }
            holder.extraInfoTxt1 = (TextView) extraLyt.findViewById(R.id.activity_info_extra_info_txt1);
            holder.extraInfoTxt2 = (TextView) extraLyt.findViewById(R.id.activity_info_extra_info_txt2);
            holder.extraInfoTxt3 = (TextView) extraLyt.findViewById(R.id.activity_info_extra_info_txt3);
            holder.extraInfoTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraInfoTxtSize);
            holder.extraInfoTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraInfoTxtSize);
            holder.extraInfoTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraInfoTxtSize);

            holder.extraInfoTxt1.setPadding(extraTxtPW, extraTxtPH, extraTxtPW, extraTxtPH);
            holder.extraInfoTxt2.setPadding(extraTxtPW, extraTxtPH, extraTxtPW, extraTxtPH);
            holder.extraInfoTxt3.setPadding(extraTxtPW, extraTxtPH, extraTxtPW, extraTxtPH);
            // The second and third extra info texts are spaced 1.8% from the one before them; the
            // first has no left margin.
            int extraInfoTxt2MW = (int) (screenWidth * 0.018f);
            LinearLayout.MarginLayoutParams extraInfoTxt2Params = (LinearLayout.MarginLayoutParams) holder.extraInfoTxt2.getLayoutParams();
            extraInfoTxt2Params.setMargins(extraInfoTxt2MW, 0, 0, 0);
            holder.extraInfoTxt2.setLayoutParams(extraInfoTxt2Params);
            LinearLayout.MarginLayoutParams extraInfoTxt3Params = (LinearLayout.MarginLayoutParams) holder.extraInfoTxt3.getLayoutParams();
            extraInfoTxt3Params.setMargins(extraInfoTxt2MW, 0, 0, 0);
            holder.extraInfoTxt3.setLayoutParams(extraInfoTxt3Params);

            holder.extraInfoTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.extraInfoTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.extraInfoTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // 列表底部留白
            int endViewH = (int) (screenWidth * 0.500f);

            // Half-width blank area, 540 px at 1080 px, below the row; its visibility is decided
            // per bind.
            holder.endView = view.findViewById(R.id.activity_info_item_end);
            LinearLayout.MarginLayoutParams endViewParams = (LinearLayout.MarginLayoutParams) holder.endView.getLayoutParams();
            endViewParams.height = endViewH;
            holder.endView.setLayoutParams(endViewParams);

            // The tag is set only on a fresh inflate; the reuse branch relies on every convertView
            // having come from this method.
            view.setTag(holder);
        }

        // Per-bind section: everything below runs for new and recycled views alike.
        String iconName = myUserInfo.getIconName();
        String nickName = myUserInfo.getNickName();
        String organizerPhone = myUserInfo.getPhone();
        // The remark is read from local storage on every bind and written into the organizer
        // object, so the dialogs opened from this row receive that value.
        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(activity, myPhone, organizerPhone);
        myUserInfo.setRemark(remark);

        // 认证标志
        if ((1 == myUserInfo.getIfVerify()) && MyApplication.SHOW_VERIFY_FLAG)
            holder.verifyImg.setVisibility(View.VISIBLE);
        else
            holder.verifyImg.setVisibility(View.INVISIBLE);

        // 图标
        if (!holder.iconNameTxt.getText().toString().equals(iconName)) {
            // Reached only when the view's recorded icon name differs from this row's. The
            // drawable is cleared first, so a recycled view never shows the previous user's icon
            // while the new one loads.
            holder.iconNameTxt.setText(iconName);
            holder.organizerIcon.setImageDrawable(null);

            Bitmap imgIconFromCache = null;
            try {
                // A missing file or a failed read leaves the bitmap null, which falls through to
                // the network load.
                imgIconFromCache = HandleLocalBitmap.readImgFile(activity, ".usrIcon" + iconName);
            } catch (Exception e) {
            }

            // The cached file is rounded to organizerIconL and wrapped in a gray pressed-state
            // drawable.
            if (imgIconFromCache != null) {
                holder.organizerIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
                        MyBitmapUtil.getRoundIcon(imgIconFromCache, organizerIconL), activity));
            } else {
                // The handler and the runnable both keep iconNameTxt; if the view is rebound to
                // another icon before the download ends, the name check drops the result.
                MyIconHandler handler = new MyIconHandler(holder.organizerIcon, holder.iconNameTxt, iconName, this);
                new Thread(new UsrIconRunnable(handler, myUserInfo, holder.iconNameTxt, position)).start();
            }
        }

        // Replaced on every bind so a recycled icon acts for the current organizer and position.
        holder.organizerIcon.setOnClickListener(new MyIconOnClickListener(myUserInfo, holder.organizerIcon,
                holder.iconNameTxt, position));

        // A non-empty local remark is shown in place of the nickname.
        if (remark.isEmpty())
            holder.nickNameTxt.setText(nickName);
        else
            holder.nickNameTxt.setText(remark);

        // Sex code "1" picks the male icon and "2" the female icon; any other value, including
        // null, hides the icon.
        final String organizerSex = myUserInfo.getSex();
        if ("1".equals(organizerSex)) {
            holder.sexFlagImgvw.setImageResource(R.drawable.usr_info_sex_male);
            holder.sexFlagImgvw.setVisibility(View.VISIBLE);
        } else if ("2".equals(organizerSex)) {
            holder.sexFlagImgvw.setImageResource(R.drawable.usr_info_sex_female);
            holder.sexFlagImgvw.setVisibility(View.VISIBLE);
        } else {
            holder.sexFlagImgvw.setVisibility(View.GONE);
        }

        // Tapping the nickname opens the organizer's homepage for this row.
        holder.nickNameTxt.setOnClickListener(new EnterHomePageListener(myUserInfo, position));

        // 只在列表最后一项显示底部留白;
        if (position == mData.size() - 1) {
            // Reached only for the last position; with 5 rows, position 4 shows the blank area and
            // positions 0 to 3 hide it.
            if (holder.endView.getVisibility() != View.VISIBLE)
                holder.endView.setVisibility(View.VISIBLE);
        } else {
            if (holder.endView.getVisibility() != View.GONE)
                holder.endView.setVisibility(View.GONE);
        }

        // A distance of -1 produces an empty text; see setDistance.
        setDistance(holder.distanceTxt, myActivityInfo.getDistance());

        int activityType = myActivityInfo.getActivityType();
        // The type icon set here is replaced again in both branches of the study check below.
        holder.activityTypeImgvw.setImageResource(ActivityAdapterHelper.getActivityTypeImgResource(activityType));
        String activityDateStr = myActivityInfo.getActivityDate();

        // Day and date strings come from the activity date and nowStr; the last argument of
        // getDateStr is false here.
        holder.dayTxt.setText(ActivityAdapterHelper.getDayStr(activityDateStr, nowStr));
        holder.dateTxt.setText(ActivityAdapterHelper.getDateStr(activityDateStr, activity, nowStr, false));

        // Available rows are grouped by date: a date header appears only when the date differs
        // from the previous row's, so three rows on one day show a single header on the first.
        // Unavailable rows get a year header instead, taken from the first four characters of the
        // date, when the year changes from the previous row.
        if (myActivityInfo.getAvailable()) {
            if (position > 0
                    && activityDateStr.equals(mData.get(position - 1).getActivityDate())) {
                holder.titleLyt.setVisibility(View.GONE);
            } else {
                holder.titleLyt.setVisibility(View.VISIBLE);
                holder.titleTxt.setText(ActivityAdapterHelper.getActivityTitleDateString(
                        activityDateStr, activity, nowStr));
                holder.titleFlag.setVisibility(View.VISIBLE);
                holder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
                holder.titleLyt.setBackgroundResource(R.drawable.event_title_date_lyt_bg);
            }
        } else {
            // An unavailable row at position 0 never gets a year header, because the check needs a
            // previous row; the empty-state block is shown there instead.
            if (position > 0
                    && !activityDateStr.substring(0, 4).equals(
                    mData.get(position - 1).getActivityDate().substring(0, 4))) {
                // Year headers hide the flag, use larger text and a transparent background; date
                // headers restore all three, since the same holder can switch between the two
                // kinds when recycled.
                holder.titleLyt.setVisibility(View.VISIBLE);
                holder.titleTxt.setText(activityDateStr.substring(0, 4));
                holder.titleFlag.setVisibility(View.GONE);
                holder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.040f);
                holder.titleLyt.setBackgroundColor(0x00000000);
            } else {
                holder.titleLyt.setVisibility(View.GONE);
            }
        }

        // The separator marks the first unavailable row: position 0 itself or a row right after an
        // available one. With rows A, A, U, U (A available, U not), only position 2 shows it.
        if (!myActivityInfo.getAvailable()
                && ((position > 0 && mData.get(position - 1).getAvailable()) || position == 0)) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        // When even the first row is unavailable, the empty-state block appears above it; every
        // other row hides the block.
        if (!myActivityInfo.getAvailable() && position == 0) {
            if (holder.noFutureEnventLyt.getVisibility() != View.VISIBLE)
                holder.noFutureEnventLyt.setVisibility(View.VISIBLE);
        } else {
            if (holder.noFutureEnventLyt.getVisibility() != View.GONE)
                holder.noFutureEnventLyt.setVisibility(View.GONE);
        }

        // Full activities with ACTIVITY_STATUS_ORGANIZER or ACTIVITY_STATUS_ACCEPTED show the success badge, gray when no longer
        // available. Study events (EVENT_FLAG_STUDY) never show it. Otherwise ACTIVITY_STATUS_APPLYING shows the
        // applying badge.
        if (myActivityInfo.getIsFull()
                && (myActivityInfo.getStatus() == ActivityInfoDialog.ACTIVITY_STATUS_ORGANIZER || myActivityInfo.getStatus() == ActivityInfoDialog.ACTIVITY_STATUS_ACCEPTED)) {
            if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                holder.successFlag.setVisibility(View.GONE);
            } else {
                holder.successFlag.setVisibility(View.VISIBLE);
                if (myActivityInfo.getAvailable()) {
                    holder.successFlag.setTextColor(0xffffffff);
                    holder.successFlag.setBackgroundResource(R.drawable.event_success_bg);
                } else {
                    holder.successFlag.setTextColor(0xff999999);
                    holder.successFlag.setBackgroundResource(R.drawable.flag_bg);
                }
                holder.successFlag.setText(R.string.event_successfully);
            }
        } else {
            if (myActivityInfo.getStatus() == ActivityInfoDialog.ACTIVITY_STATUS_APPLYING) {
                holder.successFlag.setVisibility(View.VISIBLE);
                holder.successFlag.setTextColor(0xff999999);
                holder.successFlag.setBackgroundResource(R.drawable.flag_bg);
                holder.successFlag.setText(R.string.applying_activity);
            } else {
                holder.successFlag.setVisibility(View.GONE);
            }
        }

        if (myActivityInfo.getAvailable()) {
            holder.activityTypeImgvw.setAlpha(0.5f);
        } else {
            holder.activityTypeImgvw.setAlpha(0.5f);
        }

        // An empty time string hides the time text; see setTime.
        int activityTime = myActivityInfo.getActivityTime();
        setTime(holder.timeTxt, activityTime);

        // The three extra info texts are formatted by ActivityAdapterHelper from the people count,
        // payment and other-sex fields.
        holder.extraInfoTxt1.setText(ActivityAdapterHelper.getPeopleCount(myActivityInfo.getPeopleCount()));
        holder.extraInfoTxt2.setText(ActivityAdapterHelper.getPaymentStr(myActivityInfo.getPayment()));
        holder.extraInfoTxt3.setText(ActivityAdapterHelper.getOtherSexStr(myActivityInfo.getOtherSex()));

        int myActivityStatus = myActivityInfo.getStatus();
        // The trash button's action depends on status, date and hour; see setDealBtn.
        setDealBtn(holder.dealBtn, myActivityInfo, position);

        String invitationId = myActivityInfo.getInvitationId();
        // The applicant button depends on whether the current user organized the row and on the
        // latest apply timestamp.
        setUsrListBtn(holder.applyListBtn, holder.applyingUsrFlag, organizerPhone, invitationId,
                myActivityInfo.getLatestApplyTs(), myActivityInfo);
        setMsgBtn(holder.msgBtnsLyt, holder.msgFlag, holder.msgAtFlag, myActivityInfo);

        // The full badge applies only to study rows; see setFullFlag.
        setFullFlag(holder.fullFlag, myActivityInfo);
        // Replaced on every bind so sharing always uses this row's MyActivityInfo.
        holder.shareBtn.setOnClickListener(new ShareListener(myActivityInfo));
        holder.descTxt.setText(myActivityInfo.getDesc());

        // Study rows hide the distance and payment texts, choose the type icon from the English
        // and online flags, remove the description tap and show the start-study icon on the
        // message button. The other branch sets each of these back, because a recycled view may
        // come from a study row.
        if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
            holder.distanceTxt.setVisibility(View.GONE);
            holder.extraInfoTxt2.setVisibility(View.GONE);
            if (myActivityInfo.getIsEnglish()) {
                if (myActivityInfo.getOrganizerOnline()) {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_english_online);
                } else {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_english_offline);
                }
            } else {
                if (myActivityInfo.getOrganizerOnline()) {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_study);
                } else {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_study_offline);
                }
            }
            // Study rows pad the day text by 2% of width; other rows use 1.2%.
            holder.dayTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
            holder.descLyt.setOnClickListener(null);
            holder.msgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.start_study, activity));
        } else {
            holder.msgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.activity_msg, activity));
            holder.distanceTxt.setVisibility(View.VISIBLE);
            holder.extraInfoTxt2.setVisibility(View.VISIBLE);
            holder.activityTypeImgvw.setImageResource(ActivityAdapterHelper.getActivityTypeImgResource(activityType));
            holder.dayTxt.setPadding((int) (screenWidth * 0.012f), 0, 0, 0);
            // DescListener keeps the coordinates, type and description; the description is passed
            // as the address shown in the detail view.
            DescListener mDescListener = new DescListener(myActivityInfo.getLatitude(),
                    myActivityInfo.getLongitude(), activityType, myActivityInfo.getDesc());
            holder.descLyt.setOnClickListener(mDescListener);
        }
        return view;
    }

    /**
     * -1 means no distance and gives an empty text. Other values are truncated to int before
     * formatting, so 1234.9 becomes 1234.
     */
    private void setDistance(TextView mTextView, float distance) {
        if (distance == -1) {
            mTextView.setText("");
        } else {
            mTextView.setText(NumUtil.formatDistance((int) distance));
        }
    }

    /**
     * The full badge is used only for study events (EVENT_FLAG_STUDY). Both availability branches use
     * the same gray style.
     */
    private void setFullFlag(TextView fullFlag, MyActivityInfo myActivityInfo) {
        // Both values are read once; setFullFlag only changes the badge's visibility, background
        // and color, never its text.
        boolean isFull = myActivityInfo.getIsFull();
        boolean available = myActivityInfo.getAvailable();

        if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
            // 已经满员
            if (isFull) {
                if (fullFlag.getVisibility() != View.VISIBLE) {
                    fullFlag.setVisibility(View.VISIBLE);
                }
                if (available) {
                    fullFlag.setBackgroundResource(R.drawable.event_full_flag_gray_bg);
                    fullFlag.setTextColor(0xff999999);
                } else {
                    fullFlag.setBackgroundResource(R.drawable.event_full_flag_gray_bg);
                    fullFlag.setTextColor(0xff999999);
                }
            } else {
                if (fullFlag.getVisibility() == View.VISIBLE) {
                    fullFlag.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-study rows hide the badge whatever isFull reports.
            fullFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect on the next tap; no rebind is needed because DescListener reads the field when
     * clicked.
     */
    public void setEnableDescClickable(boolean enableDescClickable) {
        this.enableDescClickable = enableDescClickable;
    }

    /**
     * The message button shows only for ACTIVITY_STATUS_ORGANIZER or ACTIVITY_STATUS_ACCEPTED. The @ flag wins over the plain dot, so at
     * most one of them is visible. The unread state comes from local timestamps via hasNewAtMeMsg.
     */
    private void setMsgBtn(RelativeLayout btnLyt, View flag, View atFlag, MyActivityInfo myActivityInfo) {
        int myActivityStatus = myActivityInfo.getStatus();
        if (myActivityStatus == ActivityInfoDialog.ACTIVITY_STATUS_ACCEPTED || myActivityStatus == ActivityInfoDialog.ACTIVITY_STATUS_ORGANIZER) {
            if (btnLyt.getVisibility() != View.VISIBLE) {
                btnLyt.setVisibility(View.VISIBLE);
            }
            // Replaced on every bind so the message dialog opens this row's activity.
            btnLyt.setOnClickListener(new ActivityMsgListener(myActivityInfo));
            // 未读信息
            Bundle mBundle = ActivityInfoHelper.hasNewAtMeMsg(activity, myPhone,
                    myActivityInfo.getInvitationId(), myActivityInfo.getLatestMsgTs(),
                    myActivityInfo.getAtMeTs());
            // The Bundle carries two booleans under KEY_NEW_MSG and KEY_AT_ME_MSG; an @ mention is
            // only shown when KEY_NEW_MSG is also true, since it is checked inside the newMsg
            // branch.
            boolean newMsg = mBundle.getBoolean(ActivityInfoHelper.KEY_NEW_MSG);
            boolean newAtMeMsg = mBundle.getBoolean(ActivityInfoHelper.KEY_AT_ME_MSG);

            // Each branch both shows one flag and hides the other, so a recycled view cannot keep
            // a stale dot or @ flag.
            if (newMsg) {
                if (newAtMeMsg) {
                    if (atFlag.getVisibility() != View.VISIBLE) {
                        atFlag.setVisibility(View.VISIBLE);
                    }
                    if (flag.getVisibility() == View.VISIBLE) {
                        flag.setVisibility(View.GONE);
                    }
                } else {
                    if (flag.getVisibility() != View.VISIBLE) {
                        flag.setVisibility(View.VISIBLE);
                    }
                    if (atFlag.getVisibility() == View.VISIBLE) {
                        atFlag.setVisibility(View.GONE);
                    }
                }
            } else {
                if (flag.getVisibility() == View.VISIBLE) {
                    flag.setVisibility(View.GONE);
                }
                if (atFlag.getVisibility() == View.VISIBLE) {
                    atFlag.setVisibility(View.GONE);
                }
            }
        } else {
            if (btnLyt.getVisibility() == View.VISIBLE) {
                btnLyt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the applicant list button only to the organizer, that is when organizerPhone equals
     * myPhone; organizerPhone must be non-null because equals is called on it.
     */
    private void setUsrListBtn(ImageButton btn, View applyUsrFlag, String organizerPhone,
                               String invitationId, String applyUsrTs, MyActivityInfo myActivityInfo) {
        if (organizerPhone.equals(myPhone)) {
            // A study event with getNeedAgreement() == 0 hides the button and its dot even for the
            // organizer.
            if (myActivityInfo.getNeedAgreement() == 0 && myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                if (btn.getVisibility() == View.VISIBLE) {
                    btn.setVisibility(View.GONE);
                }
                if (applyUsrFlag.getVisibility() == View.VISIBLE) {
                    applyUsrFlag.setVisibility(View.GONE);
                }
            } else {
                if (btn.getVisibility() != View.VISIBLE) {
                    btn.setVisibility(View.VISIBLE);
                }
                // The dot is shown when isApplyingUsrListChanged reports a change for this
                // invitation and apply timestamp, and hidden otherwise.
                if (ActivityInfoHelper.isApplyingUsrListChanged(activity, myPhone, invitationId,
                        applyUsrTs)) {
                    if (applyUsrFlag.getVisibility() != View.VISIBLE) {
                        applyUsrFlag.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (applyUsrFlag.getVisibility() == View.VISIBLE) {
                        applyUsrFlag.setVisibility(View.GONE);
                    }
                }
                // The listener is set only in the visible branch; a hidden button keeps its old
                // listener but cannot be tapped.
                btn.setOnClickListener(new MyUsrListListener(invitationId));
            }
        } else {
            if (btn.getVisibility() == View.VISIBLE) {
                btn.setVisibility(View.GONE);
            }
            if (applyUsrFlag.getVisibility() == View.VISIBLE) {
                applyUsrFlag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the applicant list for one invitation. On dismiss the adapter rebinds and slides the
     * outer layouts back, the adapter's refresh listener is passed on unchanged, and the left-out
     * listener slides them away with no delay. Failures while building or showing the dialog are
     * swallowed.
     */
    private void showApplyUsrs(String invitationId) {
        try {
            UserListDialog mUserListDialog = new UserListDialog(activity, UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST);
            mUserListDialog.setDismissListener(new UsrlistDismissListener());
            mUserListDialog.setRefreshActivityListListener(mRefreshActivityListListener);
            mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
            mUserListDialog.setInviteId(invitationId);
            mUserListDialog.showDialog();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the flag only for ACTIVITY_STATUS_APPLYING and hides it for any other status.
     */
    private void setFlag(TextView flag, int myActivityStatus) {
        if (myActivityStatus == ActivityInfoDialog.ACTIVITY_STATUS_APPLYING) {
            if (flag.getVisibility() != View.VISIBLE) {
                flag.setVisibility(View.VISIBLE);
            }
        } else {
            if (flag.getVisibility() == View.VISIBLE) {
                flag.setVisibility(View.GONE);
            }
        }
    }

    // 操作类型: FLAG_CANCEL_APPLY 取消申请, FLAG_CANCEL_ACTIVITY 取消活动, FLAG_QUIT_ACTIVITY 退出活动, FLAG_DELETE_ACTIVITY 删除活动
    private void setDealBtn(ImageButton btn, MyActivityInfo myActivityInfo, int pos) {
        // Chooses what the trash button does, using the codes above. ACTIVITY_STATUS_ORGANIZER and ACTIVITY_STATUS_ACCEPTED depend on
        // whether the activity date is past, today or future. ACTIVITY_STATUS_APPLYING always cancels the
        // application. Any other status gets a no-op listener. On any exception no listener is set
        // by this call.
        try {
            // If nowStr has fewer than ten characters or either date fails to parse, the exception
            // ends the method and the button keeps whatever listener it had.
            Calendar todayCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", nowStr.substring(0, 8));
            Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd",
                    myActivityInfo.getActivityDate());

            // The switch runs on the status read once here; the resulting listener keeps the
            // chosen flag, the row object and the position.
            switch (myActivityInfo.getStatus()) {
                case ActivityInfoDialog.ACTIVITY_STATUS_ORGANIZER:
                    // A positive compareTo means today is after the activity date, so only delete
                    // is offered.
                    if (todayCalendar.compareTo(activityDateCalendar) > 0) {
                        btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_DELETE_ACTIVITY, myActivityInfo, pos));
                    } else if (todayCalendar.compareTo(activityDateCalendar) == 0) {
                        // On the activity day the current hour decides. If checkActivityAvailble
                        // still allows it, cancel is offered, otherwise delete.
                        boolean available = ActivityInfoHelper
                                .checkActivityAvailble(myActivityInfo.getEventFlag(),
                                        Integer.parseInt(nowStr.substring(8, 10)),
                                        myActivityInfo.getActivityTime());
                        if (available)
                            btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_CANCEL_ACTIVITY, myActivityInfo, pos));
                        else
                            btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_DELETE_ACTIVITY, myActivityInfo, pos));
                    } else {
                        btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_CANCEL_ACTIVITY, myActivityInfo, pos));
                    }
                    break;
                case ActivityInfoDialog.ACTIVITY_STATUS_APPLYING:
                    btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_CANCEL_APPLY, myActivityInfo, pos));
                    break;
                case ActivityInfoDialog.ACTIVITY_STATUS_ACCEPTED:
                    // Same date rule as ACTIVITY_STATUS_ORGANIZER, but the live action is quit instead of
                    // cancel.
                    if (todayCalendar.compareTo(activityDateCalendar) > 0) {
                        btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_DELETE_ACTIVITY, myActivityInfo, pos));
                    } else if (todayCalendar.compareTo(activityDateCalendar) == 0) {
                        boolean available = ActivityInfoHelper
                                .checkActivityAvailble(myActivityInfo.getEventFlag(),
                                        Integer.parseInt(nowStr.substring(8, 10)),
                                        myActivityInfo.getActivityTime());
                        if (available)
                            btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_QUIT_ACTIVITY, myActivityInfo, pos));
                        else
                            btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_DELETE_ACTIVITY, myActivityInfo, pos));
                    } else {
                        btn.setOnClickListener(new DealActivityListener(ActivityInfoDialog.FLAG_QUIT_ACTIVITY, myActivityInfo, pos));
                    }
                    break;
                // Setting an EmptyListener instead of leaving the old one keeps a recycled button
                // from firing the previous row's action.
                default:
                    btn.setOnClickListener(new EmptyListener());
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bottom sheet asking to confirm an action. The title text depends on the flag and on whether
     * the row is a study event (EVENT_FLAG_STUDY). Any other flag leaves the title blank. The
     * confirm TextView is built here and appended to the container.
     */
    private void showConfirmDialog(int flag, MyActivityInfo myActivityInfo, int pos) {
        // A new sheet view is inflated on every call, so the confirm text appended below never
        // accumulates across calls.
        final View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_options, null, true);

        int iconL = (int) (screenWidth * 0.080f);
        View icon = mView.findViewById(R.id.dialog_show_options_icon);
        LinearLayout.MarginLayoutParams iconParams = (LinearLayout.MarginLayoutParams) icon.getLayoutParams();
        iconParams.width = iconL;
        iconParams.height = iconL;
        iconParams.topMargin = (int) (screenWidth * 0.12f);
        icon.setLayoutParams(iconParams);
        icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
        icon.setVisibility(View.VISIBLE);

        int titleMT = (int) (screenWidth * 0.060f);
        TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
        title.setPadding(0, titleMT, 0, 0);
        title.setVisibility(View.VISIBLE);

        LinearLayout container = (LinearLayout) mView
                .findViewById(R.id.dialog_show_options_container);
        LinearLayout.MarginLayoutParams containerParams = (LinearLayout.MarginLayoutParams) container
                .getLayoutParams();
        containerParams.setMargins(0, 0, 0, 0);
        container.setLayoutParams(containerParams);

        // The dialog exists before the confirm text is built so MyDialogListener can receive it
        // and dismiss it.
        final Dialog mDialog = new Dialog(activity, R.style.bottom_dialog);
        int textPadTop = (int) (screenWidth * 0.07f);
        final int textPadBottom = (int) (screenWidth * 0.15f);
        TextView textView = new TextView(activity);
        textView.setTextColor(0xff666666);
        textView.setPadding(0, textPadTop, 0, textPadBottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText("\u786e\u8ba4");
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Only this text starts a request; closing the sheet by touching outside or pressing back
        // starts nothing and leaves the lock untouched.
        textView.setOnClickListener(new MyDialogListener(mDialog, flag, myActivityInfo, pos));
        container.addView(textView);

        try {
            if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                switch (flag) {
                    case ActivityInfoDialog.FLAG_DELETE_ACTIVITY:
                        title.setText(activity.getString(R.string.sure_to_delete_study_activity));
                        break;
                    case ActivityInfoDialog.FLAG_QUIT_ACTIVITY:
                        title.setText(activity.getString(R.string.sure_to_quit_study_activity));
                        break;
                    case ActivityInfoDialog.FLAG_CANCEL_APPLY:
                        title.setText(activity.getString(R.string.sure_to_cancel_applying_activity));
                        break;
                    case ActivityInfoDialog.FLAG_CANCEL_ACTIVITY:
                        title.setText(activity.getString(R.string.sure_to_cancel_study_activity));
                        break;
                }
            } else {
                switch (flag) {
                    case ActivityInfoDialog.FLAG_DELETE_ACTIVITY:
                        title.setText(activity.getString(R.string.sure_to_delete_activity));
                        break;
                    case ActivityInfoDialog.FLAG_QUIT_ACTIVITY:
                        title.setText(activity.getString(R.string.sure_to_quit_activity));
                        break;
                    case ActivityInfoDialog.FLAG_CANCEL_APPLY:
                        title.setText(activity.getString(R.string.sure_to_cancel_applying_activity));
                        break;
                    case ActivityInfoDialog.FLAG_CANCEL_ACTIVITY:
                        title.setText(activity.getString(R.string.sure_to_cancel_activity));
                        break;
                }
            }
        } catch (Exception e) {
        }

        // Window attributes are changed after show(): full screen width and bottom gravity turn
        // the dialog into a bottom sheet.
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        // Multiplying by 1.0f keeps the full screen width; at 1080 px the sheet is 1080 px wide.
        p.width = (int) (screenWidth * 1.0f);
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);

        try {
            // From Lollipop on the window draws behind the system bars with a light status bar and
            // a translucent navigation bar, so the confirm text's bottom padding grows by
            // navigationBarH to keep it above the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // At 1080 px with a 126 px navigation bar the bottom padding becomes 126 + 162 =
                // 288 px.
                textView.setPadding(0, textPadTop, 0, navigationBarH + textPadBottom);
            }
        } catch (Exception e) {
        }
        // The window animation is set last and applies to this dialog's window only.
        window.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Called by MyDialogListener right after a cancel request starts; may stay null, in which case
     * nothing is refreshed.
     */
    public void setRefreshMap(SubviewAppointmentMap.RefreshMap mRefreshMap) {
        this.mRefreshMap = mRefreshMap;
    }

    /**
     * Called by handleMy after each successful quit, cancel or delete, and handed on to the
     * applicant list dialog.
     */
    public void setRefreshActivityListListener(
            MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener) {
        this.mRefreshActivityListListener = mRefreshActivityListListener;
    }

    /**
     * Child views of one row, found once at inflate time and kept in the view tag so rebinding
     * skips findViewById; iconNameTxt also records which icon the row expects.
     */
    private final class MyActivityInfoHolder {
        public TextView iconNameTxt;
        public ImageView organizerIcon;
        // 认证图标
        public ImageView verifyImg;
        public TextView nickNameTxt;
        public ImageView sexFlagImgvw;
        public LinearLayout btnGroupLyt;
        public RelativeLayout msgBtnsLyt;
        public ImageView msgBtn;
        public View msgFlag;
        public View msgAtFlag;
        public ImageButton applyListBtn;
        public View applyingUsrFlag;
        public ImageView shareBtn;
        public TextView dayTxt;
        public TextView dateTxt;
        public ImageView activityTypeImgvw;
        public ImageButton dealBtn;
        public TextView timeTxt;
        public TextView distanceTxt;
        public TextView successFlag;
        public TextView fullFlag;
        public TextView statusFlag;
        public LinearLayout descLyt;
        public TextView descTxt;
        public ImageView locationImg;
        public TextView extraInfoTxt1;
        public TextView extraInfoTxt2;
        public TextView extraInfoTxt3;
        public View line;
        public TextView titleTxt;
        public View titleFlag;
        public LinearLayout titleLyt;
        public LinearLayout noFutureEnventLyt;
        public View endView;
    }

    /**
     * One handler per icon load, created on the binding thread. It carries the target views and
     * the icon name the load was started for, and hands the bitmap to handleMyIcon, which applies
     * it only if the view still expects that name.
     */
    private class MyIconHandler extends Handler {
        private ImageView mImgVwIcon;
        private TextView iconNameTxt;
        private String iconName;
        private WeakReference<ActivityInfoAdapter> reference;

        public MyIconHandler(ImageView mImgVwIcon, TextView iconNameTxt, String iconName,
                             ActivityInfoAdapter mActivityInfoAdapter) {
            this.mImgVwIcon = mImgVwIcon;
            this.iconNameTxt = iconNameTxt;
            this.iconName = iconName;
            reference = new WeakReference<ActivityInfoAdapter>(mActivityInfoAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any failure, including a cleared adapter reference, is swallowed and the bitmap is
            // dropped.
            super.handleMessage(msg);
            try {
                reference.get().handleMyIcon(mImgVwIcon, iconNameTxt, iconName, msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static handler holding the adapter only weakly; results from worker threads pass through it
     * to handleMy, and if the adapter is gone the message is dropped in the catch block.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ActivityInfoAdapter> reference;

        MyHandler(ActivityInfoAdapter mActivityInfoAdapter) {
            reference = new WeakReference<ActivityInfoAdapter>(mActivityInfoAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                reference.get().handleMy(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the activity's message dialog and, when the outer layouts are set, slides them out and
     * hides the title. On dismiss UsrlistDismissListener rebinds the list, so setMsgBtn recomputes
     * the unread flags.
     */
    private class ActivityMsgListener implements View.OnClickListener {
        private MyActivityInfo myActivityInfo;

        ActivityMsgListener(MyActivityInfo myActivityInfo) {
            this.myActivityInfo = myActivityInfo;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(activity).startVibrator();
            ActivityMsgDialog activityMsgDialog = new ActivityMsgDialog(activity);
            activityMsgDialog.setDismissListener(new UsrlistDismissListener());
            activityMsgDialog.showDialog(myActivityInfo);
            if (mainLyt != null && titleLyt != null) {
                Animation mAnimLeftOut = AnimationUtils.loadAnimation(activity, R.anim.subview_left_out);
                // Both slide-out animations start after 88 ms, so the message dialog begins
                // appearing before the outer layouts move.
                mAnimLeftOut.setStartOffset(88);
                mainLyt.startAnimation(mAnimLeftOut);
                titleLyt.setVisibility(View.INVISIBLE);
                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(activity, R.anim.title_left_out);
                mAnimTitleLeftOut.setStartOffset(88);
                titleLyt.startAnimation(mAnimTitleLeftOut);
            }
        }
    }

    /**
     * Cancels an activity on a background thread. Only status "4800" counts as success; "4801" and
     * any other status each toast their own message. Parse or network errors toast the cancel
     * failure message.
     */
    private class CancelRunnable implements Runnable {
        private String invitationId;
        private int pos;

        private CancelRunnable(String invitationId, int pos) {
            this.invitationId = invitationId;
            this.pos = pos;
        }

        @Override
        public void run() {
            try {
                // The request carries the user's phone, a key from MyAppSecurityUtil for that
                // phone and the invitation id; the reply string is parsed as JSON and the status
                // read from its cancelActivity object.
                String strUrl = "https://app-server.example/memory/cancel_activity" + "?phone=" + myPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone) + "&id=" + invitationId;
                String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJsonObject = new JSONObject(resultJson);
                mJsonObject = (JSONObject) mJsonObject.get("cancelActivity");

                final String status = mJsonObject.getString("status");

                if ("4800".equals(status)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hint", activity.getString(R.string.activity_be_canceled));
                    bundle.putString("eventId", invitationId);
                    Message message = new Message();
                    message.obj = bundle;
                    message.what = MSG_CANCEL_SUCCESSFULLY;
                    // arg1 carries the row position, but handleMy finds the item to remove by
                    // eventId.
                    message.arg1 = pos;
                    myHandler.sendMessage(message);
                } else if ("4801".equals(status)) {
                    Message message = new Message();
                    message.obj = activity.getString(R.string.cant_cancel_activity);
                    message.what = MSG_TOAST;
                    myHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = activity.getString(R.string.cancel_activity_failed);
                    message.what = MSG_TOAST;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
                Message message = new Message();
                message.obj = activity.getString(R.string.cancel_activity_failed);
                message.what = MSG_TOAST;
                myHandler.sendMessage(message);
            } finally {
                // The lock is released whatever the outcome, exceptions included, so the next
                // action is accepted.
                lock = false;
            }
        }
    }

    /**
     * Trash button action for one row and one operation flag, chosen by setDealBtn. It vibrates
     * and then opens the confirmation sheet, or shows a wait toast while another request still
     * holds the lock.
     */
    private class DealActivityListener implements View.OnClickListener {
        private int flag;
        private MyActivityInfo myActivityInfo;
        private int pos;

        DealActivityListener(int flag, MyActivityInfo myActivityInfo, int pos) {
            this.flag = flag;
            this.myActivityInfo = myActivityInfo;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(activity).startVibrator();
            // The lock is only read here; MyDialogListener takes it once the user confirms.
            if (!lock) {
                showConfirmDialog(flag, myActivityInfo, pos);
            } else {
                MyToastUtil.showToast(activity, activity.getString(R.string.wait), screenWidth);
            }
        }
    }

    /**
     * Sends the delete request with the same phone, key and id parameters as the other requests
     * and reads the status from the deleteActivity object.
     */
    private class DeleteActivityRunnable implements Runnable {
        private String invitationId;
        private int pos;

        private DeleteActivityRunnable(String invitationId, int pos) {
            this.invitationId = invitationId;
            this.pos = pos;
        }

        @Override
        public void run() {
            try {
                String strUrl = "https://app-server.example/memory/del_activity" + "?phone=" + myPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone) + "&id=" + invitationId;
                String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJsonObject = new JSONObject(resultJson);
                mJsonObject = (JSONObject) mJsonObject.get("deleteActivity");

                final String status = mJsonObject.getString("status");

                // Status "5400" posts MSG_DELETE_SUCCESSFULLY with the hint and id; any other
                // status toasts the delete failure; exceptions are swallowed without a toast.
                if ("5400".equals(status)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hint", activity.getString(R.string.activity_be_deleted));
                    bundle.putString("eventId", invitationId);
                    Message message = new Message();
                    message.obj = bundle;
                    message.what = MSG_DELETE_SUCCESSFULLY;
                    message.arg1 = pos;
                    myHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = activity.getString(R.string.activity_delete_failed);
                    message.what = MSG_TOAST;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
            } finally {
                lock = false;
            }
        }
    }

    /**
     * Opens the address detail for a non-study row, with the description as the address text and
     * an empty last argument. It shares the outer layouts and the dismiss behaviour of the other
     * sub-dialogs.
     */
    private class DescListener implements View.OnClickListener {
        private double latitude;
        private double longitude;
        private int type;
        private String address;

        DescListener(double latitude, double longitude, int type, String address) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.type = type;
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            try {
                // When description taps are disabled the click does nothing at all.
                if (enableDescClickable) {
                    ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(
                            activity);
                    mShowActivityAdressDetail.setMainLyt(mainLyt);
                    mShowActivityAdressDetail.setTitleLyt(titleLyt);
                    mShowActivityAdressDetail.setMySubViewDialogDismissListener(new UsrlistDismissListener());
                    mShowActivityAdressDetail.showDetail(latitude, longitude, address, type, "");
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Click listener that does nothing, for statuses without a trash action.
     */
    private class EmptyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Opens the organizer's homepage from the nickname. A remark edited there comes back through
     * MyRemarkRefresh for this position, and closing the homepage slides the outer layouts back
     * in.
     */
    private class EnterHomePageListener implements View.OnClickListener {
        private MyUserInfo info;
        private int position;

        EnterHomePageListener(MyUserInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(activity).startVibrator();
                UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(activity, info);
                mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh(position));
                mUserHomepageDialog.setDismissListener(new HompageDismissListener());
                mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
                mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_MY_ACTIVITY_LIST);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Slides the outer layouts back in after the homepage closes; unlike UsrlistDismissListener it
     * does not rebind the list.
     */
    private class HompageDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener {

        @Override
        public void onDismiss(boolean isInMyCareList) {
            if (mainLyt != null && titleLyt != null) {
                mainLyt.clearAnimation();
                titleLyt.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(activity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);
                titleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(activity, R.anim.title_left_in);
                titleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    /**
     * Confirm action from the bottom sheet. Without network a toast shows and the sheet stays
     * open. Otherwise the sheet is dismissed, the lock is taken and the runnable for the flag is
     * started; each runnable clears the lock when it ends.
     */
    private class MyDialogListener implements View.OnClickListener {
        private Dialog mDialog;
        private int flag;
        private MyActivityInfo myActivityInfo;
        private int pos;

        MyDialogListener(Dialog mDialog, int flag, MyActivityInfo myActivityInfo, int pos) {
            this.mDialog = mDialog;
            this.flag = flag;
            this.myActivityInfo = myActivityInfo;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // The network check comes before the lock is taken, so a failed check leaves the lock
            // free.
            if (MyNetWorkUtil.isNetworkAvailable(activity)) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    // The lock is set before the worker thread starts, so a second tap cannot open
                    // another confirm sheet in between.
                    lock = true;

                    switch (flag) {
                        case ActivityInfoDialog.FLAG_DELETE_ACTIVITY:
                            String invitationId = myActivityInfo.getInvitationId();
                            new Thread(new DeleteActivityRunnable(invitationId, pos)).start();
                            break;
                        // Quit and cancel application share QuitRunnable. Only the success
                        // and failure hint strings differ.
                        case ActivityInfoDialog.FLAG_QUIT_ACTIVITY:
                            invitationId = myActivityInfo.getInvitationId();
                            String hint1 = activity.getString(R.string.quit_successfully);
                            String hint2 = activity.getString(R.string.quit_failed);
                            new Thread(new QuitRunnable(invitationId, pos, hint1, hint2)).start();
                            break;
                        case ActivityInfoDialog.FLAG_CANCEL_APPLY:
                            invitationId = myActivityInfo.getInvitationId();
                            hint1 = activity.getString(R.string.cancel_applying_successfully);
                            hint2 = activity.getString(R.string.cancel_applying_failed);
                            new Thread(new QuitRunnable(invitationId, pos, hint1, hint2)).start();
                            break;
                        case ActivityInfoDialog.FLAG_CANCEL_ACTIVITY:
                            invitationId = myActivityInfo.getInvitationId();
                            new Thread(new CancelRunnable(invitationId, pos)).start();
                            // The map refresh is requested right after the cancel thread starts,
                            // without waiting for its result.
                            if (null != mRefreshMap) {
                                mRefreshMap.refresh();
                            }
                            break;
                    }
                }
            } else {
                MyToastUtil
                        .showToast(activity, activity.getString(R.string.network_unusable), screenWidth);
            }
        }
    }

    /**
     * Tapping the organizer icon retries the download while no drawable is shown; once an icon is
     * present it opens the user info dialog, which requires network.
     */
    private class MyIconOnClickListener implements View.OnClickListener {
                MyUserInfo mInfo;
                ImageView iconImgVw;
                TextView iconFlagTxt;
                int position;

                MyIconOnClickListener(MyUserInfo info, ImageView imgVw, TextView txt, int pos) {
                    mInfo = info;
                    iconImgVw = imgVw;
                    iconFlagTxt = txt;
                    position = pos;
                }
        
                @Override
                public void onClick(View v) {
                    new VibratorUtil(activity).startVibrator();
                    // A null drawable means the cache had no file and the download has not
                    // arrived, so a tap starts a new load instead of opening the dialog.
                    if (null == iconImgVw.getDrawable()) {
                        // 图标名称
                        MyIconHandler handler = new MyIconHandler(iconImgVw,
                                iconFlagTxt, mInfo.getIconName(), ActivityInfoAdapter.this);
                        new Thread(new UsrIconRunnable(handler, mInfo, iconFlagTxt, position)).start();
                    } else {
                        if (MyNetWorkUtil.isNetworkAvailable(activity)) {
                            UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(activity, mInfo.getPhone(),
                                    21, mInfo.getRemark(), 0);
                            mUsrInfoDialog.setProvinceAndCity(mInfo.getProvince(), mInfo.getCity());
                            mUsrInfoDialog.setShowChatBtn();
                            mUsrInfoDialog.showDialog();
                        } else {
                            MyToastUtil.showToast(activity, activity.getString(R.string.network_unusable),
                                    screenWidth);
                        }
                    }
                }
            }

    /**
     * Slides the outer layouts out when a dialog asks for it, delayed by startOffset milliseconds;
     * both uses in this adapter pass 0.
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
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(activity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(activity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    titleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Writes a new remark into the organizer at the captured position and rebinds the list; an
     * out-of-range position is swallowed.
     */
    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {
        int position;

        MyRemarkRefresh(int position) {
            this.position = position;
        }

        @Override
        public void refresh(String remark) {
            try {
                mData.get(position).getOrganizer().setRemark(remark);
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applicant button action; vibrates and opens the applicant list for the captured invitation.
     */
    private class MyUsrListListener implements View.OnClickListener {
        private String invitationId;

        MyUsrListListener(String invitationId) {
            this.invitationId = invitationId;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(activity).startVibrator();
            showApplyUsrs(invitationId);
        }
    }

    /**
     * Used for both quit and cancel-apply: both call the same quit request and differ only in
     * hint1, the success toast, and hint2, the failure toast.
     */
    private class QuitRunnable implements Runnable {
        private String invitationId;
        private int pos;
        private String hint1;
        private String hint2;

        private QuitRunnable(String invitationId, int pos, String hint1, String hint2) {
            this.invitationId = invitationId;
            this.pos = pos;
            this.hint1 = hint1;
            this.hint2 = hint2;
        }

        @Override
        public void run() {
            try {
                String strUrl = "https://app-server.example/memory/quit_activity" + "?phone=" + myPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone) + "&id=" + invitationId;
                String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJsonObject = new JSONObject(resultJson);
                mJsonObject = (JSONObject) mJsonObject.get("quitActivity");

                final String status = mJsonObject.getString("status");
                // Status "4700" posts MSG_QUIT_SUCCESSFULLY with hint1 and the id; any other
                // status toasts hint2; exceptions are swallowed without a toast.
                if ("4700".equals(status)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("hint", hint1);
                    bundle.putString("eventId", invitationId);
                    Message message = new Message();
                    message.obj = bundle;
                    message.what = MSG_QUIT_SUCCESSFULLY;
                    message.arg1 = pos;
                    myHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.obj = hint2;
                    message.what = MSG_TOAST;
                    myHandler.sendMessage(message);
                }
            } catch (Exception e) {
            } finally {
                lock = false;
            }
        }
    }

    /**
     * Share button action; vibrates and opens the share dialog with the event share type and this
     * row's MyActivityInfo.
     */
    private class ShareListener implements View.OnClickListener {
        MyActivityInfo myActivityInfo;

        ShareListener(MyActivityInfo myActivityInfo) {
            this.myActivityInfo = myActivityInfo;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(activity).startVibrator();
            Share2OtherApp mShare2OtherApp = new Share2OtherApp(activity);
            mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_EVENT);
            mShare2OtherApp.setEventInfo(myActivityInfo);
            mShare2OtherApp.showDialog();
        }
    }

    /**
     * Downloads one organizer icon off the UI thread and posts it to the row's MyIconHandler,
     * writing the downloaded bitmap to the local cache as well.
     */
    private class UsrIconRunnable implements Runnable {
        private MyIconHandler mHandler;
        private MyUserInfo myUserInfo;
        private TextView iconNameTxt;
        private int position;

        UsrIconRunnable(MyIconHandler handler, MyUserInfo info, TextView flag, int pos) {
            mHandler = handler;
            myUserInfo = info;
            iconNameTxt = flag;
            position = pos;
        }

        @Override
        public void run() {
            String iconName = myUserInfo.getIconName();
            // Rows past position 4 wait 35 ms first; position 5, the sixth row, sleeps and the
            // first five do not.
            if (position > 4) {
                SystemClock.sleep(35);
            }
            // The name check drops the load when the view has meanwhile been rebound to another
            // icon; without network nothing is sent.
            if (iconName.equals(iconNameTxt.getText().toString())
                    && MyNetWorkUtil.isNetworkAvailable(activity)) {
                try {
                    // Size and format options are appended to the icon URL; with mImgvwUserIconL
                    // of 120 the suffix reads @s_2,w_120,h_120,f_webp,q_100.
                    String iconUrl = myUserInfo.getIconUrl() + "@s_" + 2 + ",w_" + mImgvwUserIconL + ",h_"
                            + mImgvwUserIconL + ",f_" + "webp" + ",q_" + 100;
                    Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                    if (mBmp != null) {
                        Message msg = new Message();
                        // A mutable copy is rounded to organizerIconL for display, leaving the
                        // downloaded bitmap itself for the cache write.
                        msg.obj = MyBitmapUtil
                                .getRoundIcon(mBmp.copy(mBmp.getConfig(), true), organizerIconL);
                        mHandler.sendMessage(msg);
                        // The cache file name matches the one getActivityView reads, so later
                        // binds of this icon skip the network.
                        HandleLocalBitmap.writeImgFile(activity, ".usrIcon" + iconName, mBmp,
                                Bitmap.CompressFormat.WEBP);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs after the applicant list, message and address sub-dialogs close. It rebinds the rows so
     * changes made in the dialog show, then clears any running slide-out and slides the outer
     * layouts back in.
     */
    private class UsrlistDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {
            notifyDataSetChanged();
            if (mainLyt != null && titleLyt != null) {
                mainLyt.clearAnimation();
                titleLyt.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(activity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);
                titleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(activity, R.anim.title_left_in);
                titleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }
    }

    /**
     * Runs on myHandler's thread. Each success message removes the item by eventId, calls the
     * refresh listener and toasts the hint; quit and cancel also call doAfterChangeActivity,
     * delete does not. A malformed message is swallowed.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_TOAST:
                String str = (String) msg.obj;
                MyToastUtil.showToast(activity, str, screenWidth);
                break;
            case MSG_QUIT_SUCCESSFULLY:
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    String hintStr = bundle.getString("hint");
                    String eventId = bundle.getString("eventId");
                    removeItemFromData(eventId);
                    if (mRefreshActivityListListener != null) {
                        mRefreshActivityListListener.refresh();
                    }
                    MyToastUtil.showToast(activity, hintStr, screenWidth);
                    activity.doAfterChangeActivity();
                } catch (Exception e) {
                }
                break;
            case MSG_CANCEL_SUCCESSFULLY:
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    String hintStr = bundle.getString("hint");
                    String eventId = bundle.getString("eventId");
                    removeItemFromData(eventId);
                    if (mRefreshActivityListListener != null) {
                        mRefreshActivityListListener.refresh();
                    }
                    MyToastUtil.showToast(activity, hintStr, screenWidth);
                    activity.doAfterChangeActivity();
                } catch (Exception e) {
                }
                break;
            case MSG_DELETE_SUCCESSFULLY:
                try {
                    Bundle bundle = (Bundle) msg.obj;
                    String hintStr = bundle.getString("hint");
                    String eventId = bundle.getString("eventId");
                    removeItemFromData(eventId);
                    if (mRefreshActivityListListener != null) {
                        mRefreshActivityListListener.refresh();
                    }
                    MyToastUtil.showToast(activity, hintStr, screenWidth);
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Removes the first item whose invitation id equals eventId and returns at once, which also
     * ends the for-each before its iterator is used on the changed list. The adapter is not
     * notified here.
     */
    private void removeItemFromData(String eventId) {
        try {
            for (MyActivityInfo myActivityInfo : mData) {
                if (eventId.equals(myActivityInfo.getInvitationId())) {
                    mData.remove(myActivityInfo);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty result from getTimeOfActivity hides the time text; any other result shows it, which
     * also brings the text back on a recycled view.
     */
    private void setTime(TextView timeTxt, int activityTime) {
        String content = MyDateUtil.getTimeOfActivity(activityTime);
        if (content.isEmpty()) {
            timeTxt.setVisibility(View.GONE);
        } else {
            timeTxt.setVisibility(View.VISIBLE);
            timeTxt.setText(content);
        }
    }

    /**
     * The layout that slides out and back around sub-dialogs; set it before any dialog opens.
     */
    public void setMainLyt(RelativeLayout lyt) {
        this.mainLyt = lyt;
    }

    /**
     * Title bar animated together with mainLyt; both must be non-null for any of the slide
     * animations to run.
     */
    public void setTitleLyt(RelativeLayout lyt) {
        this.titleLyt = lyt;
    }

    /**
     * Applies a downloaded icon only if the view still expects that icon name and has no drawable
     * yet, so a late download never replaces a cached icon or another user's icon.
     */
    private void handleMyIcon(ImageView mImgVwIcon, TextView iconNameTxt, String iconName, Message msg) {
        try {
            if (iconNameTxt.getText().toString().equals(iconName) && mImgVwIcon.getDrawable() == null) {
                mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj,
                        activity));
                // The new drawable fades in from alpha 0 to 255 over 255 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha",
                        0, 0XFF);
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        } catch (Exception e) {
        }
    }
}
