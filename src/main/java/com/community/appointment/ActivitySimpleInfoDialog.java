/*
 * Builds and shows a bottom-sheet dialog for one appointment activity held in a MyActivityInfo.
 * The sheet shows the type icon, day, date and time, status and full flags, distance, description,
 * people count, payment and sex preference. It also has buttons to share, see applicants, add the
 * event to the calendar, search text messages, and browse images, videos, locations, files and
 * links from the activity's chat. showDialog inflates the layout, sizes views as fractions of
 * screenWidth, fills them through the private set* helpers and wires listeners. The content
 * buttons load stored messages through ActivityMsgHelper, convert them in
 * getChatInfoListByEventInfoList and open ChatImgListDialog. Results from background work come
 * back as messages to MyHandler, and handleMy applies them. While a sheet is up, the activity's
 * navigation bar color is switched, and dismiss listeners put it back.
 */
package com.community.appointment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.chat.ChatImgListDialog;
import com.community.chat.ChatInfo;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.Share2OtherApp;
import com.community.dialog.UserListDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.CalendarProviderUtil;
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

/**
 * Wraps one MyActivityInfo plus values copied from the hosting CommunityActivity. Construct it,
 * call the optional setters, then call showDialog. The refresh, quote and message listeners are
 * read later, when the matching event fires, so they can also be set after showDialog but before
 * that event.
 */
public class ActivitySimpleInfoDialog {
    /**
     * Status values returned by MyActivityInfo.getStatus(). setFlag shows a label only for
     * APPLYING and ACCEPTED, and hides it for NOT_APPLY, ORGANIZER and any other value.
     */
    public static final int ACTIVITY_STATUS_NOT_APPLY = 0;
    public static final int ACTIVITY_STATUS_ORGANIZER = 1;
    public static final int ACTIVITY_STATUS_APPLYING = 2;
    public static final int ACTIVITY_STATUS_ACCEPTED = 3;

    /**
     * Flag values passed to showConfirmDialog and carried into MyDialogListener. showConfirmDialog
     * sets a title only for CANCEL_ACTIVITY and QUIT_ACTIVITY, so other flags keep the title text
     * from the layout.
     */
    public static final int FLAG_APPLY = 1;
    public static final int FLAG_CANCEL_APPLY = 2;
    public static final int FLAG_CANCEL_ACTIVITY = 3;
    public static final int FLAG_QUIT_ACTIVITY = 4;
    public static final int FLAG_DELETE_ACTIVITY = 5;

    /**
     * Navigation bar color that MyDismiss restores when the main sheet closes. showDialog first
     * sets the bar to 0xFFF5F5F5, so with this default the color does not visibly change back.
     */
    private int outerNavigationBarColor = 0xFFF5F5F5;

    /**
     * The main sheet created by showDialog. showConfirmDialog declares its own local Dialog with
     * the same name, so a confirmation sheet never replaces this field, and handleMy dismisses
     * only the main sheet.
     */
    private Dialog mDialog;
    private TextView careBtn, fullFlag, flagTxt, nickNameTxt;
    private ImageButton chatBtn;
    private ImageView iconImgVw;
    private View applyUsersFlag;

    /**
     * Set by MyDialogListener while a confirmed operation is in progress, so a second confirm
     * shows the wait toast instead. It is volatile so a write is seen by any thread that reads it.
     */
    private volatile boolean lock = false;

    /**
     * The what codes for messages posted to myHandler. handleMy switches on them.
     */
    private final int MSG_SHOW_ICON = 1;
    private final int MSG_CARE_SUCCESSFULLY = 2;
    private final int MSG_CARE_LIMITED = 3;
    private final int MSG_CARE_FAILED = 4;
    private final int MSG_APPLY_SUCCESSFULLY = 5;
    private final int MSG_TOAST = 6;
    private final int MSG_QUIT_SUCCESSFULLY = 7;
    private final int MSG_CANCEL_SUCCESSFULLY = 8;

    /**
     * Optional callbacks that handleMy runs after MSG_CANCEL_SUCCESSFULLY so the map and the
     * activity list reload. When they are null, nothing is refreshed.
     */
    private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
    private ActivityListDialog.RefreshActivityList mRefreshActivityList = null;

    /**
     * Read when the description is tapped. False stops the address detail view from opening, while
     * the tap listener itself stays attached.
     */
    private boolean enableDescClickable = true;

    private CommunityActivity mActivity;
    /**
     * screenWidth and navigationBarH are copied once in the constructor, so later changes to the
     * activity's fields are not seen here. They scale every size in this class.
     */
    private int navigationBarH, iconL, screenWidth;
    /**
     * mUserPhone identifies the current user. It decides whether organizer features appear and
     * whether a chat message counts as the user's own. nowStr must start with yyyyMMdd followed by
     * a two-digit hour, because setDate reads characters 0 to 8 and 8 to 10.
     */
    private String mUserPhone, nowStr;
    private MyHandler myHandler;
    private MyActivityInfo myActivityInfo;

    /**
     * Edge length in pixels requested for user icons. runUsrIcon puts it into the image URL and
     * passes it to getImageFromServer.
     */
    private int mImgvwMyUserIconL;

    /**
     * Held only so they can be passed on: the quote listener goes to SearchGroupMsgDialog, and the
     * message refresh listener goes to both SearchGroupMsgDialog and UserListDialog.
     */
    private ActivityMsgDialog.QuoteListener myQuoteListener;
    private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener;

    /**
     * Largest bitmap edge given to each ChatImgListDialog that the content buttons open.
     */
    private final int maxChatBmpL;

    /**
     * The handler is created here with no Looper argument, so it binds to the Looper of the thread
     * running the constructor. Build this object on the main thread, because handleMy changes
     * views.
     */
    public ActivitySimpleInfoDialog(CommunityActivity mActivity, MyActivityInfo myActivityInfo, String nowStr, int maxChatBmpL) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.mUserPhone = mActivity.mUserPhone;
        this.mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;
        this.myHandler = new MyHandler(this);
        this.nowStr = nowStr;
        this.navigationBarH = mActivity.navigationBarH;
        this.myActivityInfo = myActivityInfo;
        this.maxChatBmpL = maxChatBmpL;
    }

    /**
     * Passed on when UserListDialog or SearchGroupMsgDialog is opened, so it must be set before
     * the user taps the applicant button or the search bar.
     */
    public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener){
        this.refreshActivityMsgListener = refreshActivityMsgListener;
    }

    public void setOuterNavigationBarColor(int outerNavigationBarColor) {
        this.outerNavigationBarColor = outerNavigationBarColor;
    }

    /**
     * Builds the whole main sheet in one pass: content sizing and text first, then the dialog
     * window, then shared touch listeners. Everything runs inside one try block, so any exception
     * ends the method silently at that point.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showDialog() {
        try {
            // Matches the bar to the sheet's light background while it is shown. MyDismiss later
            // applies outerNavigationBarColor.
            mActivity.setNavigationBarColor(0xFFF5F5F5);

            // The sheet is created before any listener is built, because MyVwTouchListener and the
            // ContentClickItemListener for the search bar keep this instance so they can dismiss
            // it.
            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            myActivityInfo.getStatus();

            MyClickListener listener = new MyClickListener();
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_activity_info, null, true);

            // Sizes are fractions of screenWidth, truncated to int. At width 1080, lytMarginW is
            // (int) 64.8 = 64, userInfoLytMT is (int) 95.04 = 95 and userInfoLytH is (int) 183.6 =
            // 183.
            int lytMarginW = (int) (screenWidth * 0.06f);
            int userInfoLytMW = (int) (screenWidth * 0.05f);
            int userInfoLytMT = (int) (screenWidth * 0.088f), userInfoLytMB = (int) (screenWidth * 0.028f);
            int userInfoLytH = (int) (screenWidth * 0.17f);

            float titleContentTxtSize;

            // One swipe listener shared by the root view, the search bar, the five content
            // buttons, the applicant button, the description and the bottom button. A quick
            // downward swipe that starts on any of them closes mDialog.
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog);

            LinearLayout topLyt = (LinearLayout) mView.findViewById(R.id.dialog_activity_info_top_lyt);
            MarginLayoutParams topLytParams = (MarginLayoutParams) topLyt.getLayoutParams();
            int commodityOperationTopLytMT = (int) (screenWidth * 0.15f);
            topLytParams.setMargins(lytMarginW, commodityOperationTopLytMT, lytMarginW, 0);
            topLyt.setLayoutParams(topLytParams);

            // MyApplication.appTxtSize picks the text scale. Values 1, 2 and 3 give 3.0%, 3.2% and
            // 3.4% of screenWidth, and any other value gives 3.6%. For example, size 2 at width
            // 1080 gives 34.56, applied with COMPLEX_UNIT_PX so no extra density scaling is added.
            if (MyApplication.appTxtSize == 1) {
                titleContentTxtSize = screenWidth * 0.03f;
            } else if (MyApplication.appTxtSize == 2) {
                titleContentTxtSize = screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 3) {
                titleContentTxtSize = screenWidth * 0.034f;
            } else {
                titleContentTxtSize = screenWidth * 0.036f;
            }

            // Search bar built in code, 80% of the width and 10% of it tall. Listener id 7 makes
            // ContentClickItemListener close this sheet and open SearchGroupMsgDialog.
            RelativeLayout btnLyt = new RelativeLayout(mActivity);
            LinearLayout.LayoutParams btnLytParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.8f), (int) (screenWidth * 0.1f));
            btnLytParams.setMargins(0, 0, 0, (int) (screenWidth * 0f));
            btnLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            btnLyt.setLayoutParams(btnLytParams);
            btnLyt.setBackgroundResource(R.drawable.chat_dialog_search_bg);
            btnLyt.setOnClickListener(new ContentClickItemListener(mDialog, 7));
            btnLyt.setOnTouchListener(myVwTouchListener);

            // Wraps the icon and hint text and is centered in btnLyt, so both stay in the middle
            // of the bar whatever the hint width is.
            LinearLayout innerLyt = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams innerLytParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            innerLytParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            btnLyt.addView(innerLyt);

            // A local iconL that shadows the field of the same name. The later assignment to
            // iconL, for the content button icons, also changes this local and not the field.
            int iconL = (int) (screenWidth * 0.035f);

            ImageView icon = new ImageView(mActivity);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageResource(R.drawable.search_poi);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconL, iconL);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            icon.setLayoutParams(iconParams);
            icon.setAlpha(0.2f);
            innerLyt.addView(icon);

            TextView textView = new TextView(mActivity);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(textViewParams);
            textView.setTextColor(0xFF999999);
            textView.setPadding((int) (screenWidth * 0.015f), 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            textView.setGravity(Gravity.CENTER);
            textView.setText("搜索文字消息");
            innerLyt.addView(textView);

            topLyt.addView(btnLyt);

            // The user info row gets a height and margins but is then hidden, and no code in this
            // class shows it again.
            RelativeLayout userInfoLyt = (RelativeLayout) mView.findViewById(R.id.dialog_activity_user_info_lyt);
            MarginLayoutParams userInfoLytParams = (MarginLayoutParams) userInfoLyt.getLayoutParams();
            userInfoLytParams.height = userInfoLytH;
            userInfoLytParams.setMargins(userInfoLytMW, userInfoLytMT, userInfoLytMW, userInfoLytMB);
            userInfoLyt.setLayoutParams(userInfoLytParams);
            userInfoLyt.setVisibility(View.GONE);

            // The top margin of the activity info block is 4.5% of the width, 48 px at width 1080.
            // The bottom margin is zero.
            int activityInfoLytMT = (int) (screenWidth * 0.045f), activityInfoLytMB = (int) (screenWidth * 0.0f);

            LinearLayout activityInfoLyt = (LinearLayout) mView.findViewById(R.id.dialog_activity_info_lyt);
            MarginLayoutParams activityInfoLytParams = (MarginLayoutParams) activityInfoLyt.getLayoutParams();
            activityInfoLytParams.setMargins(lytMarginW, activityInfoLytMT, lytMarginW, activityInfoLytMB);
            activityInfoLyt.setLayoutParams(activityInfoLytParams);

            int txtGap = (int) (screenWidth * 0.04f);
            int timeLytPT = (int) (screenWidth * 0.08f);
            int dateTxtML = (int) (screenWidth * 0.012f);
            int activityTxtPL = (int) (screenWidth * 0.06f);
            int activityTxtPR = (int) (screenWidth * 0.08f);
            int timeLayoutPR = (int) (screenWidth * 0.05f);

            // Row that holds the type icon, day, date, time, flags, distance and the right-side
            // buttons. Its left margin is activityTxtPL minus dateTxtML; at width 1080 that is 64
            // - 12 = 52 px.
            RelativeLayout commodityTimeLayout = (RelativeLayout) activityInfoLyt.findViewById(R.id.dialog_activity_info_date_and_time_lyt);
            LayoutParams timeLayoutParams = commodityTimeLayout.getLayoutParams();
            MarginLayoutParams mMarginLayoutParams = (MarginLayoutParams) timeLayoutParams;
            mMarginLayoutParams.setMargins(activityTxtPL - dateTxtML, timeLytPT, timeLayoutPR, txtGap / 2);
            commodityTimeLayout.setLayoutParams(mMarginLayoutParams);

            // The type icon is a square 8% of the width on each side (86 px at width 1080), has no
            // margins, and sits at half alpha so it reads as secondary to the text.
            ImageView imgvwDialog = (ImageView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_type_imgvw);
            int imgvwLytMW = (int) (screenWidth * 0.08f);

            MarginLayoutParams imgvwDialogParams = (MarginLayoutParams) imgvwDialog.getLayoutParams();
            imgvwDialogParams.height = imgvwLytMW;
            imgvwDialogParams.width = imgvwLytMW;
            imgvwDialogParams.setMargins(0, 0, 0, 0);
            imgvwDialog.setLayoutParams(imgvwDialogParams);
            // Sets the type icon from getActivityType. The eventFlag == MyActivityInfo.EVENT_FLAG_STUDY branch further down
            // replaces it.
            setTypeImage(imgvwDialog);
            imgvwDialog.setPadding(0, 0, 0, (int) (screenWidth * 0.007f));
            imgvwDialog.setAlpha(0.5f);

            TextView dayTxt = (TextView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_day_txt);
            dayTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            dayTxt.setPadding(dateTxtML, 0, 0, 0);
            // ActivityAdapterHelper.getDayStr turns the stored activity date into the day text
            // shown before the weekday or today/tomorrow label.
            dayTxt.setText(ActivityAdapterHelper.getDayStr(myActivityInfo.getActivityDate()));

            TextView dateTxt = (TextView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_date_txt);
            dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            dateTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
            // setDate writes a relative label (today, tomorrow or a weekday), which it works out
            // from nowStr.
            setDate(dateTxt);

            TextView timeTxt = (TextView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_time_txt);
            timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            timeTxt.setPadding((int) (screenWidth * 0.01f), 0, 0, 0);
            // setTime hides timeTxt when the activity has no time text, so the row then ends after
            // the date.
            setTime(timeTxt);

            dayTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            timeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            dayTxt.setAlpha(0.66f);
            dateTxt.setAlpha(0.66f);
            timeTxt.setAlpha(0.66f);

            int flagML = (int) (screenWidth * 0.018f);
            // Flag padding adds a fixed 6 px to the scaled part. At width 1080 that is 5 + 6 = 11
            // px vertically and 12 + 6 = 18 px horizontally, so the badge keeps some padding on
            // narrow screens.
            int flagPH = (int) (screenWidth * 0.005f) + 6;
            int flagPW = (int) (screenWidth * 0.012f) + 6;

            fullFlag = (TextView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_full_txt);
            // The full badge is a fixed square, 5% of the width on each side (54 px at width
            // 1080), so its short text sits inside a round or square background of constant size.
            int fullFlagPrimaryL = (int) (screenWidth * 0.05f);
            MarginLayoutParams fullFlagParams = (MarginLayoutParams) fullFlag.getLayoutParams();
            fullFlagParams.width = fullFlagPrimaryL;
            fullFlagParams.height = fullFlagPrimaryL;
            fullFlagParams.setMargins(flagML, 0, 0, 0);
            fullFlag.setLayoutParams(fullFlagParams);
            fullFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            fullFlag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // setFullFlag shows the full badge only when getIsFull is true. It swallows its own
            // exceptions, so a failure leaves the layout's default visibility.
            setFullFlag();

            flagTxt = (TextView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_flag_txt);
            flagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            flagTxt.setPadding(flagPW, flagPH, flagPW, flagPH);
            MarginLayoutParams flagTxtParams = (MarginLayoutParams) flagTxt.getLayoutParams();
            flagTxtParams.leftMargin = flagML;
            flagTxt.setLayoutParams(flagTxtParams);
            flagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The status is read again here. setFlag shows the applying or accepted label and
            // hides the label for any other status.
            setFlag(myActivityInfo.getStatus());

            TextView distanceTxt = (TextView) commodityTimeLayout.findViewById(R.id.dialog_activity_info_distance_txt);
            distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            distanceTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
            // A location of exactly (0, 0) counts as unknown. In that case no distance is computed
            // and distanceTxt keeps the text from the layout.
            if (mActivity.getLatitude() != 0.0 || mActivity.getLongitude() != 0.0) {
                // calculateLineDistance returns metres as a float, and the int cast truncates it;
                // for example 1534.8 m becomes 1534 before NumUtil.formatDistance formats it.
                int distance = (int) AMapUtils.calculateLineDistance(new LatLng(myActivityInfo.getLatitude(), myActivityInfo.getLongitude()), new LatLng(mActivity.getLatitude(), mActivity.getLongitude()));
                distanceTxt.setText(NumUtil.formatDistance(distance));
            }

            LinearLayout rightTopLyt = (LinearLayout) commodityTimeLayout.findViewById(R.id.dialog_activity_info_right_top_lyt);
            RelativeLayout applyUsrLyt = (RelativeLayout) rightTopLyt.findViewById(R.id.dialog_activity_info_apply_usrs_lyt);
            applyUsersFlag = applyUsrLyt.findViewById(R.id.dialog_activity_info_apply_usrs_flag);
            final ImageButton applyUsersBtn = (ImageButton) applyUsrLyt.findViewById(R.id.dialog_activity_info_apply_usrs);

            // The applicant button is set up only for the organizer of an activity that needs
            // approval (getNeedAgreement() == 1). Otherwise the button keeps the visibility and
            // click behavior given by the layout.
            if (myActivityInfo.getOrganizer().getPhone().equals(mUserPhone) && myActivityInfo.getNeedAgreement() == 1) {
                int applyUsersBtnL = (int) (screenWidth * 0.09f), applyUsersBtnP = (int) (screenWidth * 0.011f);
                MarginLayoutParams applyUsersBtnParams = (MarginLayoutParams) applyUsersBtn.getLayoutParams();
                applyUsersBtnParams.width = applyUsersBtnL;
                applyUsersBtnParams.height = applyUsersBtnL;
                applyUsersBtn.setLayoutParams(applyUsersBtnParams);
                applyUsersBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.apply_usrs, mActivity));
                applyUsersBtn.setPadding(applyUsersBtnP, applyUsersBtnP, applyUsersBtnP, applyUsersBtnP);
                applyUsersBtn.setVisibility(View.VISIBLE);
                applyUsersBtn.setOnClickListener(listener);

                // The dot is a 2.6% square placed 5.7% from the left and 1.7% from the top of its
                // parent. That puts it on the corner of the 9%-wide applicant button, in the way
                // an unread badge sits.
                int applyingUsrFlagL = (int) (screenWidth * 0.026f), applyingUsrFlagML = (int) (screenWidth * 0.057f), applyingUsrFlagMT = (int) (screenWidth * 0.017f);
                MarginLayoutParams applyingUsrFlagParams = (MarginLayoutParams) applyUsersFlag.getLayoutParams();
                applyingUsrFlagParams.width = applyingUsrFlagL;
                applyingUsrFlagParams.height = applyingUsrFlagL;
                applyingUsrFlagParams.setMargins(applyingUsrFlagML, applyingUsrFlagMT, 0, 0);
                applyUsersFlag.setLayoutParams(applyingUsrFlagParams);
                // Decides at once whether the dot shows. ApplyingUsrDialogDismissListener checks
                // again when the applicant list closes.
                setApplyUsrFlag();
            }

            int shareBtnL = (int) (screenWidth * 0.088f);
            int shareBtnP = (int) (screenWidth * 0.014f);
            ImageButton shareBtn = (ImageButton) rightTopLyt.findViewById(R.id.dialog_activity_info_share_event);
            MarginLayoutParams shareBtnParams = (MarginLayoutParams) shareBtn.getLayoutParams();
            shareBtnParams.rightMargin = (int) (screenWidth * 0.016f);
            shareBtnParams.width = shareBtnL;
            shareBtnParams.height = shareBtnL;
            shareBtnParams.setMargins((int) (screenWidth * 0.01f), 0, 0, 0);
            shareBtn.setLayoutParams(shareBtnParams);
            shareBtn.setPadding(shareBtnP, shareBtnP, shareBtnP, shareBtnP);
            shareBtn.setVisibility(View.VISIBLE);
            // pressedButtonDrawableC builds the share drawable from a resource, and the 0.7 alpha
            // dims it next to the text.
            shareBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.event_share, mActivity));
            shareBtn.setAlpha(0.7f);
            shareBtn.setOnClickListener(listener);

            int descML = (int) (screenWidth * 0.08f), descPR = activityTxtPR;

            TextView descTxt = (TextView) activityInfoLyt.findViewById(R.id.dialog_activity_info_desc_txt);
            descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            // The description uses the wider descML inset and a bottom padding of 6% of the width,
            // which separates it from the stat rows below.
            descTxt.setPadding(descML, txtGap / 2, descPR, (int) (screenWidth * 0.06f));
            descTxt.setLineSpacing(screenWidth * 0.012f, 1.0f);
            descTxt.setText(myActivityInfo.getDesc());
            // Tapping the description opens the address detail when enableDescClickable is true.
            // The study branch further down removes this listener altogether.
            descTxt.setOnClickListener(listener);

            int peopleCountTxtML = (int) (screenWidth * 0.02f);

            TextView peopleCountTxt = (TextView) activityInfoLyt.findViewById(R.id.dialog_activity_info_people_count_txt);
            peopleCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            peopleCountTxt.setPadding(peopleCountTxtML, 0, activityTxtPR, 0);
            // setPeopleCount treats a count of 1 as no limit and otherwise shows the number
            // followed by 人.
            setPeopleCount(peopleCountTxt);

            LinearLayout paymentLyt = (LinearLayout) activityInfoLyt.findViewById(R.id.dialog_activity_info_payment_lyt);
            TextView paymentTxt = (TextView) paymentLyt.findViewById(R.id.dialog_activity_info_payment_txt);
            paymentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            int paymentTxtPT = txtGap;
            paymentTxt.setPadding(peopleCountTxtML, paymentTxtPT, activityTxtPR, 0);
            // Top padding of txtGap (4% of the width) spaces the payment row below the people
            // count. The other-sex row uses the same gap.
            setPayment(paymentTxt);

            TextView otherSexTxt = (TextView) activityInfoLyt.findViewById(R.id.dialog_activity_info_other_sex);
            otherSexTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            setOtherSex(otherSexTxt);

            peopleCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paymentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            otherSexTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // The _d views are the captions next to each value. They share the content text size
            // and get descML left padding so they line up with the description text, with the same
            // top gaps as their values.
            TextView peopleCountTxtD = (TextView) activityInfoLyt.findViewById(R.id.dialog_activity_info_people_count_txt_d);
            TextView paymentTxtD = (TextView) paymentLyt.findViewById(R.id.dialog_activity_info_payment_txt_d);
            TextView otherSexTxtD = (TextView) activityInfoLyt.findViewById(R.id.dialog_activity_info_other_sex_d);
            peopleCountTxtD.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            paymentTxtD.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            otherSexTxtD.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
            peopleCountTxtD.setPadding(descML, 0, 0, 0);
            paymentTxtD.setPadding(descML, paymentTxtPT, 0, 0);
            otherSexTxtD.setPadding(descML, paymentTxtPT, 0, 0);

            TextView bottomBtn = (TextView) activityInfoLyt.findViewById(R.id.dialog_activity_info_btn);
            // The add-to-calendar button appears only when getAvailable is true. Its click goes to
            // addToSchedule through MyClickListener.
            if (myActivityInfo.getAvailable()) {
                bottomBtn.setVisibility(View.VISIBLE);
                MarginLayoutParams bottomBtnParams = (MarginLayoutParams) bottomBtn.getLayoutParams();
                int bottomBtnMLR = (int) (screenWidth * 0.08f), bottomBtnH = (int) (screenWidth * 0.098f), bottomBtnMB = (int) (screenWidth * 0.09f);
                bottomBtnParams.height = bottomBtnH;
                bottomBtnParams.setMargins(bottomBtnMLR, 0, bottomBtnMLR, bottomBtnMB);
                bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
                bottomBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                bottomBtn.setAlpha(0.88f);
                bottomBtn.setText(mActivity.getString(R.string.add_to_calendar));
                bottomBtn.setBackgroundResource(R.drawable.light_blue_ellipse_bg);
                bottomBtn.setTextColor(0xFFFFFFFF);
                bottomBtn.setOnClickListener(listener);
                // otherSexTxt is the last text row, so its bottom padding sets the space before
                // what follows: 9% of the width above the button, or 12% when there is no button
                // so the sheet still ends with room.
                otherSexTxt.setPadding(peopleCountTxtML, paymentTxtPT, activityTxtPR, (int) (screenWidth * 0.09f));
            } else {
                bottomBtn.setVisibility(View.GONE);
                otherSexTxt.setPadding(peopleCountTxtML, paymentTxtPT, activityTxtPR, (int) (screenWidth * 0.12f));
            }

            int bottomLytMT = (int) (screenWidth * 0.04f);

            LinearLayout bottomLyt = (LinearLayout) mView.findViewById(R.id.dialog_activity_info_bottom_lyt);
            MarginLayoutParams commodityBottomLytParams = (MarginLayoutParams) bottomLyt.getLayoutParams();
            int commodityBottomLytMB = (int) (screenWidth * 0.15f);

            // At width 1080 the bottom block has 64 px side margins, a 43 px top margin and a 162
            // px bottom margin. The bottom margin is raised by navigationBarH after show on
            // Lollipop and later.
            commodityBottomLytParams.setMargins(lytMarginW, bottomLytMT, lytMarginW, commodityBottomLytMB);
            bottomLyt.setLayoutParams(commodityBottomLytParams);

            RelativeLayout btnsOutterLty = new RelativeLayout(mActivity);
            LinearLayout.LayoutParams btnsOutterLtyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btnsOutterLty.setLayoutParams(btnsOutterLtyParams);
            btnsOutterLty.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);

            // Row holding the five chat-content buttons on a rounded inner background.
            // subContainer is centered horizontally, so the group stays centered when the buttons
            // are narrower than the sheet.
            bottomLyt.addView(btnsOutterLty);

            LinearLayout subContainer = new LinearLayout(mActivity);
            subContainer.setOrientation(LinearLayout.HORIZONTAL);
            btnsOutterLty.addView(subContainer);

            RelativeLayout.LayoutParams subContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            subContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            subContainer.setLayoutParams(subContainerParams);

            // Each content button is 14% wide and 23.5% tall, with 1.5% margins on both sides. At
            // width 1080 that is 151 x 253 px, and the five buttons with margins take 5 * (151 +
            // 32) = 915 px.
            int btnLytH = (int) (screenWidth * 0.235f),
                    btnLytW = (int) (screenWidth * 0.14f),
                    btnMLR = (int) (screenWidth * 0.015f),
                    btnLytPT = (int) (screenWidth * 0.02f);

            // Changes the local iconL declared above from 3.5% to 5.5% of the width, which
            // enlarges the content button icons to 59 px at width 1080.
            iconL = (int) (screenWidth * 0.055f);
            LinearLayout.LayoutParams btnLytParams1;

            int i, color = 0xFF777777;
            LinearLayout innerLyt1;
            RelativeLayout btnLyt1;
            ImageView icon1;
            TextView textView1;
            LinearLayout.LayoutParams iconParams1;
            RelativeLayout.LayoutParams innerLytParams1;

            // Five buttons. The switch gives each index a label, an icon and a listener id: 0 to 3
            // for images, 1 to 5 for videos, 2 to 6 for locations, 3 to 8 for files and 4 to 9 for
            // links. ContentClickItemListener turns each id into a message content type.
            for (i = 0; i < 5; i++) {
                btnLyt1 = new RelativeLayout(mActivity);
                btnLytParams1 = new LinearLayout.LayoutParams(btnLytW, btnLytH);
                btnLytParams1.setMargins(btnMLR, 0, btnMLR, 0);
                btnLyt1.setLayoutParams(btnLytParams1);
                btnLyt1.setOnTouchListener(myVwTouchListener);

                innerLyt1 = new LinearLayout(mActivity);
                innerLytParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                innerLytParams1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                innerLyt1.setLayoutParams(innerLytParams1);
                innerLyt1.setOrientation(LinearLayout.VERTICAL);
                btnLyt1.addView(innerLyt1);

                icon1 = new ImageView(mActivity);
                icon1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon1.setImageResource(R.drawable.chat_his_1);
                iconParams1 = new LinearLayout.LayoutParams(iconL, iconL);
                iconParams1.gravity = Gravity.CENTER_HORIZONTAL;
                icon1.setLayoutParams(iconParams1);
                innerLyt1.addView(icon1);

                textView1 = new TextView(mActivity);
                LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textViewParams1.gravity = Gravity.CENTER_HORIZONTAL;
                textView1.setLayoutParams(textViewParams1);
                textView1.setTextColor(color);
                textView1.setPadding(0, btnLytPT, 0, 0);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
                textView1.setGravity(Gravity.CENTER);
                switch (i) {
                    case 0:
                        icon1.setImageResource(R.drawable.chat_his_1);
                        textView1.setText("图片");
                        btnLyt1.setOnClickListener(new ContentClickItemListener(mDialog, 3));
                        break;
                    case 1:
                        textView1.setText("视频");
                        icon1.setImageResource(R.drawable.chat_his_2);
                        btnLyt1.setOnClickListener(new ContentClickItemListener(mDialog, 5));
                        break;
                    case 2:
                        textView1.setText("位置");
                        icon1.setImageResource(R.drawable.chat_his_3);
                        btnLyt1.setOnClickListener(new ContentClickItemListener(mDialog, 6));
                        break;
                    case 3:
                        textView1.setText("文件");
                        icon1.setImageResource(R.drawable.chat_his_5);
                        btnLyt1.setOnClickListener(new ContentClickItemListener(mDialog, 8));
                        break;
                    case 4:
                        textView1.setText("链接");
                        icon1.setImageResource(R.drawable.chat_his_6);
                        btnLyt1.setOnClickListener(new ContentClickItemListener(mDialog, 9));
                        break;
                }
                innerLyt1.addView(textView1);
                subContainer.addView(btnLyt1);
            }

            // EVENT_FLAG_STUDY is the study session variant. It hides payment and distance, relabels
            // the count, picks the English-online or study icon and makes the description not
            // clickable. This runs after the generic setup so these values win.
            if (myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                paymentLyt.setVisibility(View.GONE);

                peopleCountTxtD.setText("自习人数");
                if (myActivityInfo.getIsEnglish()) {
                    imgvwDialog.setImageResource(R.drawable.invitation_type_english_online);
                } else {
                    imgvwDialog.setImageResource(R.drawable.invitation_type_study);
                }
                dayTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);
                distanceTxt.setVisibility(View.GONE);

                descTxt.setOnClickListener(null);
            }

            // The content view is set before show, and the window attributes are set after it.
            mDialog.setContentView(mView);
            // Local class so it can reach outerNavigationBarColor as it is when the sheet closes,
            // not as it was when the sheet was built.
            class MyDismiss implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mActivity.setNavigationBarColor(outerNavigationBarColor);
                }
            }
            mDialog.setOnDismissListener(new MyDismiss());

            // Cancellable both by the back key and by a tap outside. A quick downward swipe is a
            // third way to close, handled by MyVwTouchListener.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

            mDialog.show();

            // Width and gravity are applied after show, so the sheet spans the full screenWidth
            // and sits at the bottom of the screen.
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            // Inner try, so a failure while setting the window flags does not skip the touch
            // listeners and window animation set below.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // Draws content behind the status bar and asks for dark status bar icons over
                    // the light background, while LAYOUT_STABLE keeps the insets fixed.
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    // With a translucent navigation bar the sheet extends under it. The bottom
                    // margin therefore grows by navigationBarH; for example 162 + 126 = 288 px at
                    // width 1080 with a 126 px bar.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    commodityBottomLytParams.bottomMargin = navigationBarH + commodityBottomLytMB;
                    bottomLyt.setLayoutParams(commodityBottomLytParams);
                }
            } catch (Exception ignored) {
            }

            // These touch listeners only watch for a swipe and return false, so the click
            // listeners set earlier on the same views still fire.
            mView.setOnTouchListener(myVwTouchListener);
            applyUsersBtn.setOnTouchListener(myVwTouchListener);
            descTxt.setOnTouchListener(myVwTouchListener);
            bottomBtn.setOnTouchListener(myVwTouchListener);

            // The open and close animation style is set last, after the window is fully
            // configured.
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stored and passed to SearchGroupMsgDialog when the search bar is tapped.
     */
    public void setQuoteListener(ActivityMsgDialog.QuoteListener quoteListener){
        this.myQuoteListener = quoteListener;
    }

    /**
     * Keeps messages of the given content type that are not recalled and have MSM_STATUS_SUCCESS, in input
     * order. An empty input gives an empty list.
     */
    private ArrayList<ChatInfo> getChatInfoListByEventInfoList(ArrayList<ActivityMsgInfo> imgData, int type) {
        ArrayList<ChatInfo> list = new ArrayList<>();
        ActivityMsgInfo info;
        ChatInfo mChatInfo;
        for (int i = 0; i < imgData.size(); i++) {
            info = imgData.get(i);
            // Only messages of the requested type, not recalled and with MSM_STATUS_SUCCESS pass.
            // Pending, failed and recalled messages never reach the viewer.
            if (info.getContentType() == type && !info.getIsRecall() && info.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS) {
                String str = info.getImgUrl(), videoUrl;
                if (str.isEmpty()) {
                    videoUrl = "";
                } else {
                    // Derives the video URL by cutting the last four characters and adding .mp4;
                    // for example x/1.jpg becomes x/1.mp4. An empty image URL gives an empty video
                    // URL rather than a substring call on an empty string.
                    videoUrl = str.substring(0, str.length() - 4) + ".mp4";
                }
                // getRecTs must parse as a long. If it does not, the NumberFormatException ends
                // the whole onClick through its catch, and neither a viewer nor a toast appears.
                mChatInfo = new ChatInfo(0, Long.parseLong(info.getRecTs()), info.getUser().getPhone(), 1, type, info.getImgName(), info.getImgUrl(), info.getLocationDesc(), info.getLocationAddr(), info.getLatitude(), info.getLongitude());
                // Type 1 marks the current user's own message and 0 marks anyone else's, compared
                // by phone number.
                mChatInfo.setType(mUserPhone.equals(info.getUser().getPhone()) ? 1 : 0);
                mChatInfo.setMyUserInfo(info.getUser());
                mChatInfo.setPoiIdGaode(info.getPoiIdGaode());
                mChatInfo.setVideoUrl(videoUrl);
                // file messages carry their size
                if (info.getContentType() == 16) {
                    mChatInfo.setFileLengthByte(info.getFileLengthByte());
                }
                list.add(mChatInfo);
            }
        }
        return list;
    }

    /**
     * Shows the applicant dot when ActivityInfoHelper reports that the applicant list for this
     * invitation has changed, given the latest apply timestamp. It runs when the sheet is built
     * and again after the applicant list closes, so the dot follows whatever the helper reports at
     * that moment.
     */
    private void setApplyUsrFlag() throws Exception {
        String latestApplyTs=myActivityInfo.getLatestApplyTs();
        final String invitationId=myActivityInfo.getInvitationId();
        if(ActivityInfoHelper.isApplyingUsrListChanged(mActivity,mUserPhone,invitationId,latestApplyTs)){
            applyUsersFlag.setVisibility(View.VISIBLE);
        }else{
            applyUsersFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Uses applyUsersFlag-style visibility toggling for the full badge. Errors are swallowed here,
     * so the throws clause never passes one on.
     */
    private void setFullFlag() throws Exception {
        try {
            if (myActivityInfo.getIsFull()) {
                fullFlag.setVisibility(View.VISIBLE);
            } else {
                fullFlag.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * APPLYING and ACCEPTED each set their string and show the label. Every other status,
     * including NOT_APPLY and ORGANIZER, hides it.
     */
    private void setFlag(int myActivityStatus) {
        switch (myActivityStatus) {
            case ACTIVITY_STATUS_APPLYING:
                flagTxt.setText(R.string.applying_activity);
                flagTxt.setVisibility(View.VISIBLE);
                break;
            case ACTIVITY_STATUS_ACCEPTED:
                flagTxt.setText(R.string.be_accepted);
                flagTxt.setVisibility(View.VISIBLE);
                break;
            default:
                flagTxt.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Activity types 0 to 5 each map to a drawable. Any other type leaves the image from the
     * layout.
     */
    private void setTypeImage(ImageView imgvw) {
        try {
            int type=myActivityInfo.getActivityType();
            switch (type){
                case 0:
                    imgvw.setImageResource(R.drawable.invitation_type0_ori);
                    break;
                case 1:
                    imgvw.setImageResource(R.drawable.invitation_type1_ori);
                    break;
                case 2:
                    imgvw.setImageResource(R.drawable.invitation_type2_ori);
                    break;
                case 3:
                    imgvw.setImageResource(R.drawable.invitation_type3_ori);
                    break;
                case 4:
                    imgvw.setImageResource(R.drawable.invitation_type4_ori);
                    break;
                case 5:
                    imgvw.setImageResource(R.drawable.invitation_type5_ori);
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Payment 0 shows AA, 1 shows the organizer-pays text, and any other value clears the text to
     * an empty string.
     */
    private void setPayment(TextView paymentTxt) {
        try {
            int payment = myActivityInfo.getPayment();
            String paymentStr = "";
            if (payment == 0) {
                paymentStr = "AA";
            } else if (payment == 1) {
                paymentStr = "发起人买单";
            }
            paymentTxt.setText(paymentStr);
        } catch (Exception ignored) {
        }
    }

    /**
     * Value 0 shows no limit, 1 and 2 show their two labels, and any other value shows an empty
     * string.
     */
    private void setOtherSex(TextView otherSexTxt) {
        try {
            int otherSex = myActivityInfo.getOtherSex();
            String otherSexStr = "";
            if (otherSex == 0) {
                otherSexStr = "不限";
            } else if (otherSex == 1) {
                otherSexStr = "小哥哥";
            } else if (otherSex == 2) {
                otherSexStr = "小姐姐";
            }
            otherSexTxt.setText(otherSexStr);
        } catch (Exception ignored) {
        }
    }

    /**
     * A count of 1 is shown as no limit, and any other count as the number followed by 人. For
     * example 4 becomes 4人, and 0 would become 0人.
     */
    private void setPeopleCount(TextView peopleCountTxt) {
        try {
            int peopleCount = myActivityInfo.getPeopleCount();
            String peopleCountStr;
            if (peopleCount == 1) {
                peopleCountStr = "不限";
            } else {
                peopleCountStr = peopleCount + "人";
            }
            peopleCountTxt.setText(peopleCountStr);
        } catch (Exception ignored) {
        }
    }

    /**
     * When getTimeOfActivity returns an empty string, the view is hidden instead of leaving a
     * blank gap in the row.
     */
    private void setTime(TextView timeTxt) {
        try {
            int activityTime = myActivityInfo.getActivityTime();
            String content = MyDateUtil.getTimeOfActivity(activityTime);
            if (content.isEmpty()) {
                timeTxt.setVisibility(View.GONE);
            } else {
                timeTxt.setText(content);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares the activity date with today and tomorrow, both taken from nowStr. A matching date
     * gives the today or tomorrow label, and any other date gives a weekday name. Parse errors are
     * swallowed, which leaves dateTxt with its layout text.
     */
    private void setDate(TextView dateTxt) {
        try {
            String activityDateStr = myActivityInfo.getActivityDate();

            // nowStr needs at least 10 characters. A shorter string throws here before any text is
            // set.
            String todayDateStr = nowStr.substring(0, 8);
            Calendar todayCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", todayDateStr);

            // Cloned so that adding one day builds tomorrow without changing todayCalendar, which
            // the first comparison still needs.
            Calendar tomorrowCalendar = (Calendar) todayCalendar.clone();
            tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);

            int nowHour = Integer.parseInt(nowStr.substring(8, 10));

            Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);
            String content;
            // Both calendars come from the same yyyyMMdd parse, so equal dates compare as exactly
            // 0. With a parsed hour of 0 or more, today's date gives 今天 and tomorrow's date gives
            // 明天.
            if (todayCalendar.compareTo(activityDateCalendar) == 0) {
                if (nowHour <= -1) {
                    content = "明天";
                } else {
                    content = "今天";
                }
            } else if (tomorrowCalendar.compareTo(activityDateCalendar) == 0) {
                if (nowHour <= -1) {
                    content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
                } else {
                    content = "明天";
                }
            } else {
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so getDayOfWeek receives 0 to 6. For
                // example, a Monday (2) passes 1.
                content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
            }
            dateTxt.setText(content);
        } catch (Exception ignored) {
        }
    }

    /**
     * Blocking network fetch that does nothing when no network is available. The result reaches
     * the UI only through myHandler, so this can run off the main thread, as UsrIconRunnable does.
     */
    private void runUsrIcon(String iconName, String iconUrl) {
        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            try {
                // Size and format options are added to the URL. With mImgvwMyUserIconL 120 the
                // suffix is @s_2,w_120,h_120,f_webp,q_100.
                String iconUrlWithExtraInfo = iconUrl + "@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100";

                Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrlWithExtraInfo, mImgvwMyUserIconL);
                if (mBmp != null) {
                    Message msg = new Message();
                    msg.what = MSG_SHOW_ICON;
                    // A mutable copy is rounded for display, while the original mBmp is written to
                    // storage, so the saved file keeps the unrounded image.
                    Bitmap finalBmp = mBmp.copy(mBmp.getConfig(), true);
                    msg.obj = MyBitmapUtil.getRoundIcon(finalBmp, iconL);
                    // The message is sent before the file write, so the icon appears without
                    // waiting on storage. A write failure is swallowed after the icon is already
                    // queued.
                    myHandler.sendMessage(msg);
                    HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs on the handler's thread and applies the result of each message code to the views and
     * callbacks. Codes not listed here are ignored.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_ICON:
                iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
                // Fades the new icon in by animating the drawable's alpha from 0 to 255 over 255
                // ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImgVw.getDrawable(), "alpha",
                        new int[]{0, 255});
                objectAnimator.setDuration(255);
                objectAnimator.start();
                break;
            case MSG_CARE_SUCCESSFULLY:
                // Reloads the activity's data and hides the care button so it cannot be pressed
                // again.
                mActivity.refreshData2(true, 0);
                careBtn.setVisibility(View.GONE);
                int status = msg.arg1;
                break;
            case MSG_CARE_LIMITED:
                // Re-enables the care button so the user can try again after a refusal or failure.
                careBtn.setEnabled(true);
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.care_limited), screenWidth);
                break;
            case MSG_CARE_FAILED:
                careBtn.setEnabled(true);
                break;
            case MSG_TOAST:
                MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                break;
            // After a cancel succeeds, a toast is shown, the main sheet is closed, and the map and
            // list callbacks run if they were set, so the cancelled activity disappears from them.
            case MSG_CANCEL_SUCCESSFULLY:
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.activity_be_canceled), screenWidth);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mRefreshMap != null) {
                    mRefreshMap.refresh();
                }
                if (mRefreshActivityList != null) {
                    mRefreshActivityList.refresh();
                }
                break;
        }
    }

    /**
     * Shows a bottom confirmation sheet above the main one. It has a single confirm row, whose tap
     * goes to MyDialogListener with the given flag.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showConfirmDialog(int flag) {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg12);

        // White while the confirmation is up. Its MyDismiss switches back to 0xFFF5F5F5, the color
        // the main sheet uses, since the main sheet is still open underneath.
        mActivity.setNavigationBarColor(0xFFFFFFFF);

        int titlePT = (int) (screenWidth * 0.088f), titlePB = (int) (screenWidth * 0.f);

        TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * screenWidth);
        title.setPadding(0, titlePT, 0, titlePB);
        title.setVisibility(View.VISIBLE);

        int dividerMLR = (int) (screenWidth * 0.05f);

        View divider = mView.findViewById(R.id.dialog_show_options_divider);
        divider.setVisibility(View.VISIBLE);
        MarginLayoutParams dividerParams = (MarginLayoutParams) divider.getLayoutParams();
        // The divider gets a 7 px height and 5% side margins and then ends up hidden, so it takes
        // no space.
        dividerParams.height = 7;
        dividerParams.setMargins(dividerMLR, 0, dividerMLR, 0);
        divider.setLayoutParams(dividerParams);
        divider.setVisibility(View.GONE);

        LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, 0, 0, 0);
        container.setLayoutParams(containerParams);

        // This local shadows the mDialog field. Dismissing it affects only the confirmation sheet,
        // and the instance is handed to MyDialogListener.
        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        int p1 = (int) (screenWidth * 0.065f), p2 = (int) (screenWidth * 0.1f);

        TextView textView = new TextView(mActivity);
        // A color state list, so the confirm text changes color while pressed.
        ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
        textView.setTextColor(csl);
        textView.setPadding(0, p1, 0, p2);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText("确认");
        // The flag travels with the listener, and the text is the same for every flag.
        textView.setOnClickListener(new MyDialogListener(mDialog, flag));
        container.addView(textView);

        switch (flag) {
            case FLAG_CANCEL_ACTIVITY:
                title.setText(mActivity.getString(R.string.sure_to_cancel_activity));
                break;
            case FLAG_QUIT_ACTIVITY:
                title.setText(mActivity.getString(R.string.sure_to_quit_activity));
                break;
        }

        mDialog.setContentView(mView);
        class MyDismiss implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActivity.setNavigationBarColor(0xFFF5F5F5);
            }
        }
        mDialog.setOnDismissListener(new MyDismiss());

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // The bottom padding grows by navigationBarH, so the confirm text stays above the
                // translucent navigation bar.
                textView.setPadding(0, p1, 0, navigationBarH + p2);
            } catch (Exception ignored) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Optional. When set, it is refreshed after MSG_CANCEL_SUCCESSFULLY.
     */
    public void setRefreshMap(SubviewAppointmentMap.RefreshMap mRefreshMap) {
        this.mRefreshMap = mRefreshMap;
    }

    public void setRefreshActivityList(ActivityListDialog.RefreshActivityList mRefreshActivityList) {
        this.mRefreshActivityList = mRefreshActivityList;
    }

    /**
     * Lets the owner stop description taps from opening the address detail view. It must be called
     * before the user taps.
     */
    public void setEnableDescClickable(boolean enableDescClickable) {
        this.enableDescClickable = enableDescClickable;
    }

    /**
     * Passes the activity and screenWidth to CalendarProviderUtil.addEvent. Any failure is
     * swallowed, so the button then gives no response.
     */
    private void addToSchedule() {
        try {
            CalendarProviderUtil mCalendarProviderUtil = new CalendarProviderUtil();
            mCalendarProviderUtil.addEvent(mActivity, myActivityInfo, screenWidth);
        } catch (Exception ignored) {
        }
    }

    /**
     * Static and holding only a weak reference, so a pending message does not keep this object
     * alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ActivitySimpleInfoDialog> reference;

        MyHandler(ActivitySimpleInfoDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // When this object has been collected, the message is dropped.
            ActivitySimpleInfoDialog dialog = reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }

    /**
     * One listener for the applicant, share, description and calendar views, chosen by view id.
     * Exceptions from any branch are swallowed.
     */
    private class MyClickListener implements View.OnClickListener {
        MyClickListener() {
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_activity_info_apply_usrs:
                        // Short vibration as tap feedback before opening the applicant list.
                        new VibratorUtil(mActivity).startVibrator();
                        showApplyUsrs();
                        break;
                    case R.id.dialog_activity_info_share_event:
                        new VibratorUtil(mActivity).startVibrator();
                        // Opens the share sheet in event mode with this activity's info and the
                        // light style.
                        Share2OtherApp mShare2OtherApp=new Share2OtherApp(mActivity);
                        mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_EVENT);
                        mShare2OtherApp.setEventInfo(myActivityInfo);
                        mShare2OtherApp.setLight(true);
                        mShare2OtherApp.showDialog();
                        break;
                    case R.id.dialog_activity_info_desc_txt:
                        try {
                            // The owner can turn address detail off with setEnableDescClickable.
                            // For EVENT_FLAG_STUDY the click listener has already been removed.
                            if (enableDescClickable) {
                                ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
                                mShowActivityAdressDetail.showDetail(myActivityInfo.getLatitude(), myActivityInfo.getLongitude(), myActivityInfo.getDesc(), myActivityInfo.getActivityType(), "");
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    case R.id.dialog_activity_info_btn:
                        addToSchedule();
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Used for the confirmation row. It always closes the confirmation sheet first, then uses lock
     * to stop a second operation starting while one is running.
     */
    private class MyDialogListener implements View.OnClickListener {
        private Dialog mDialog;
        private int flag;

        MyDialogListener(Dialog mDialog, int flag) {
            this.mDialog = mDialog;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            if (mDialog != null) {
                mDialog.dismiss();
                // Only one operation at a time. While lock is set, a further confirm shows the
                // wait string instead.
                if (!lock) {
                    lock = true;
                    switch (flag) {
                        case FLAG_QUIT_ACTIVITY:
                            break;
                        case FLAG_CANCEL_ACTIVITY:
                            break;
                        default:
                            // Flags with no operation here release the lock straight away, so
                            // later confirms are not blocked.
                            lock = false;
                            break;
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
                }
            }
        }
    }

    /**
     * Background task that loads one user icon. It keeps only a weak reference, so the dialog
     * object is not held alive while the network call is in flight.
     */
    private static class UsrIconRunnable implements Runnable {
        private String iconName, iconUrl;
        private WeakReference<ActivitySimpleInfoDialog> reference;

        UsrIconRunnable(String iconName, String iconUrl, ActivitySimpleInfoDialog dialog) {
            this.iconName = iconName;
            this.iconUrl = iconUrl;
            this.reference = new WeakReference<>(dialog);
        }

        public void run() {
            reference.get().runUsrIcon(iconName, iconUrl);
        }
    }

    /**
     * Detects a quick downward swipe and dismisses the sheet. Each view it is attached to keeps
     * its normal click handling, because onTouch returns false.
     */
    private class MyVwTouchListener implements View.OnTouchListener {
        Dialog mDialog;
        private float downY = 0f, upY = 0f;
        private long touchDownTs;

        MyVwTouchListener(Dialog mDialog) {
            this.mDialog = mDialog;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK removes the pointer index bits, so multi-touch events still match DOWN
            // and UP.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTs = System.currentTimeMillis();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        long nowTs = System.currentTimeMillis();
                        // Raw screen coordinates, so the distance is not affected by the view
                        // moving. At width 1080 the threshold is 129.6 px: a 200 px drag in 300 ms
                        // closes the sheet, while the same drag in 600 ms does not.
                        upY = event.getRawY();
                        // a quick downward swipe closes the dialog
                        if (upY - downY > (screenWidth * 0.12f) && (nowTs - touchDownTs) < 480 && mDialog != null) {
                            mDialog.dismiss();
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
            // Not consuming the event lets clicks and scrolling work as usual.
            return false;
        }
    }

    /**
     * Runs when the applicant list closes and rechecks the dot, since the list may have been seen
     * in the meantime. Errors are ignored.
     */
    private class ApplyingUsrDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss() {
            try{
                setApplyUsrFlag();
            }catch (Exception ignored){}
        }
    }

    /**
     * Opens the applicant list for this invitation. It passes the dismiss listener that rechecks
     * the dot and the message refresh listener.
     */
    private void showApplyUsrs(){
        try {
            final String invitationId = myActivityInfo.getInvitationId();
            UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST);
            mUserListDialog.setInviteId(invitationId);
            mUserListDialog.setDismissListener(new ApplyingUsrDialogDismissListener());
            mUserListDialog.setRefreshActivityMsgListener(refreshActivityMsgListener);
            mUserListDialog.showDialog();
        }catch (Exception ignored){}
    }

    /**
     * Handles the search bar (id 7) and the five content buttons. Each content id maps to a
     * message content type: 3 to 4, 5 to 8, 6 to 5, 8 to 16 and 9 to 17. Matching stored messages
     * open in ChatImgListDialog, and an empty result gives a toast.
     */
    private class ContentClickItemListener implements View.OnClickListener {
        private Dialog mDialog;
        private int id;

        private ContentClickItemListener(Dialog mDialog, int id) {
            this.mDialog = mDialog;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                int type;
                ArrayList<ActivityMsgInfo> mData;
                ArrayList<ChatInfo> imgList;
                switch (id) {
                    case 3:
                        type = 4;
                        // Loads the stored messages of content type 4 for this invitation and the
                        // current user.
                        mData = ActivityMsgHelper.getActivityMsgByType(mActivity, mUserPhone, myActivityInfo.getInvitationId(), type);
                        imgList = getChatInfoListByEventInfoList(mData, type);
                        if (imgList.size() > 0) {
                            ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                            mChatImgListDialog.setShowUsr(true);
                            mChatImgListDialog.setShare2OtherUsr(true);
                            // Opens the viewer on the last item of the filtered list, showing
                            // senders and allowing sharing to other users.
                            mChatImgListDialog.showDialog(imgList.size() - 1, null);
                        } else {
                            // When no message passes the filter, this toast is shown instead of an
                            // empty viewer. Every content type uses the same text.
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info), screenWidth);
                        }
                        break;
                    case 5:
                        type = 8;
                        mData = ActivityMsgHelper.getActivityMsgByType(mActivity, mUserPhone, myActivityInfo.getInvitationId(), type);
                        imgList = getChatInfoListByEventInfoList(mData, type);
                        if (imgList.size() > 0) {
                            ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                            mChatImgListDialog.setShowUsr(true);
                            mChatImgListDialog.setShare2OtherUsr(true);
                            mChatImgListDialog.showDialog(imgList.size() - 1, null);
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info), screenWidth);
                        }
                        break;
                    case 6:
                        type = 5;
                        mData = ActivityMsgHelper.getActivityMsgByType(mActivity, mUserPhone, myActivityInfo.getInvitationId(), type);
                        imgList = getChatInfoListByEventInfoList(mData, type);
                        if (imgList.size() > 0) {
                            ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                            mChatImgListDialog.setShowUsr(true);
                            mChatImgListDialog.setShare2OtherUsr(true);
                            mChatImgListDialog.showDialog(imgList.size() - 1, null);
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info), screenWidth);
                        }
                        break;
                    case 7:
                        // search text messages
                        if(mDialog!=null){
                            mDialog.dismiss();
                            // The reference is cleared after dismissing, so a second tap on the
                            // search bar opens another search dialog without dismissing again.
                            mDialog=null;
                        }
                        // Search runs in its own dialog for this invitation, with the quote and
                        // message refresh listeners passed on before it shows.
                        SearchGroupMsgDialog mSearchGroupMsgDialog=new SearchGroupMsgDialog(mActivity,myActivityInfo.getInvitationId());
                        mSearchGroupMsgDialog.setRefreshActivityMsgListener(refreshActivityMsgListener);
                        mSearchGroupMsgDialog.setQuoteListener(myQuoteListener);
                        mSearchGroupMsgDialog.showDialog(myActivityInfo);
                        break;
                    case 8:
                        // Content type 16 is the type that getChatInfoListByEventInfoList gives a
                        // file size, so each file in the viewer carries its length in bytes.
                        type = 16;
                        mData = ActivityMsgHelper.getActivityMsgByType(mActivity, mUserPhone, myActivityInfo.getInvitationId(), type);
                        imgList = getChatInfoListByEventInfoList(mData, type);
                        if (imgList.size() > 0) {
                            ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                            mChatImgListDialog.setShowUsr(true);
                            mChatImgListDialog.setShare2OtherUsr(true);
                            mChatImgListDialog.showDialog(imgList.size() - 1, null);
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info), screenWidth);
                        }
                        break;
                    case 9:
                        // Content type 17 goes through the same filter and viewer as the other
                        // types, with no type-specific fields set.
                        type = 17;
                        mData = ActivityMsgHelper.getActivityMsgByType(mActivity, mUserPhone, myActivityInfo.getInvitationId(), type);
                        imgList = getChatInfoListByEventInfoList(mData, type);
                        if (imgList.size() > 0) {
                            ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                            mChatImgListDialog.setShowUsr(true);
                            mChatImgListDialog.setShare2OtherUsr(true);
                            mChatImgListDialog.showDialog(imgList.size() - 1, null);
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info), screenWidth);
                        }
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }
}
