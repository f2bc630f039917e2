/*
 * Shows a bottom-sheet dialog for one appointment activity described by a JSON object, and lets
 * the current user act on it: apply, withdraw an application, quit, or, as organizer, cancel it,
 * as well as follow, chat with or open the organizer's profile. showDialog inflates the layout,
 * sizes every view as a fraction of screenWidth, fills it from the JSON, and then lets
 * setBottomBtn pick the action button for myActivityStatus. Clicks start worker threads through
 * the small Runnable classes; those threads call the server and post results to MyHandler, and
 * handleMy updates the views on the main thread. The volatile lock field stops a second apply,
 * withdraw, quit or cancel request from starting while one is running. The navigation bar color is
 * switched while each sheet is open and restored when it is dismissed.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatDialog;
import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.VerifyDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyLocalInfo;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.RemindDialog;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Use it by constructing with the host activity, the activity JSON and a server time string,
 * calling any setters, and then calling showDialog once. The view fields stay null until
 * showDialog assigns them. Handler messages only come from threads started by listeners that
 * showDialog installs, so they never arrive before the views exist.
 */
public class ActivityInfoDialog {
    private CommunityActivity mActivity;
    private String mUserPhone;
    /**
     * Encoded phone copied from the host activity at construction. It is used only as the phone
     * parameter of the real-name verification request in ifVerify.
     */
    private String encodedPhone;
    private int screenWidth;
    /**
     * Height of the system navigation bar in pixels. On Lollipop and later it is added to bottom
     * margins and paddings, because both sheets are then laid out behind a translucent navigation
     * bar.
     */
    private int navigationBarH;
    /**
     * Pixel size requested from the image server when the organizer icon is downloaded; runUsrIcon
     * also passes it as the target size to getImageFromServer.
     */
    private int mImgvwMyUserIconL;
    /**
     * Side of the organizer icon on screen, set to 0.11 × screenWidth in showDialog. Downloaded
     * and cached bitmaps are rounded to this size, so it must be set before runUsrIcon runs, which
     * showDialog ensures.
     */
    private int iconL;

    private MySocketClient mySocketClient;
    private JSONObject activityInfo;
    /**
     * Color restored to the host activity's navigation bar when the info sheet is dismissed, or
     * when showDialog fails before the sheet is shown. The sheet itself always uses 0xFFF5F5F5
     * while it is open.
     */
    private int outerNavigationBarColor = 0xFFF5F5F5;
    /**
     * When true, the chat button stays visible while a chat is open, unless that chat is already
     * with this organizer. It is read only inside showDialog, so setForceShowChatBtn must be
     * called first.
     */
    private boolean forceShowChatBtn = false;

    /**
     * Guards the server requests that change membership. The main thread sets it before starting a
     * worker thread, and runApply, runCancel and runQuit clear it in their finally blocks. It is
     * volatile because it is written on the worker thread and read on the main thread.
     */
    private volatile boolean lock = false;

    private TextView bottomBtn;
    private TextView flagTxt;
    private TextView fullFlag;
    private TextView nickNameTxt;
    private TextView careBtn;
    private ImageButton chatBtn;
    private ImageView iconImgVw;

                             /**
                              * Message codes posted to MyHandler by the worker methods and
                              * dispatched in handleMy. They only need to be distinct within this
                              * class.
                              */
                             private final int MSG_SHOW_ICON = 1;
                             private final int MSG_CARE_SUCCESSFULLY = 2;
                             private final int MSG_CARE_LIMITED = 3;
                             private final int MSG_CARE_FAILED = 4;
private final int MSG_APPLY_SUCCESSFULLY = 5;
                             private final int MSG_TOAST = 6;
                            private final int MSG_QUIT_SUCCESSFULLY = 7;
    private final int MSG_CANCEL_SUCCESSFULLY = 8;
    private final int MSG_GET_IF_VERIFY = 9;

    private MyHandler myHandler; // 在主线程创建handler
    private Dialog mDialog;
    private View applyUsersFlag;

                                   /**
                                    * Server time string. setDate reads characters 0–7 as yyyyMMdd
                                    * and characters 8–9 as an hour, so it must be at least 10
                                    * characters long; a shorter or malformed string makes setDate
                                    * throw, which leaves the date label unchanged.
                                    */
                                   private String nowStr;

    /**
     * Values of the JSON field myActivityStatus and of applyStatus in the apply response.
     * setBottomBtn and setFlag use them to pick the button and the status tag.
     */
    public static final int ACTIVITY_STATUS_NOT_APPLY = 0;
    public static final int ACTIVITY_STATUS_ORGANIZER = 1;
    public static final int ACTIVITY_STATUS_APPLYING = 2;
    public static final int ACTIVITY_STATUS_ACCEPTED = 3;
    /**
     * Actions bound to the bottom button and to the confirm sheet. BottomBtnListener acts on the
     * first four; FLAG_DELETE_ACTIVITY appears only as an empty case in showConfirmDialog.
     */
    public static final int FLAG_APPLY = 1;
public static final int FLAG_CANCEL_APPLY = 2;
    public static final int FLAG_CANCEL_ACTIVITY = 3;
    public static final int FLAG_QUIT_ACTIVITY = 4;
    public static final int FLAG_DELETE_ACTIVITY = 5;

    /**
     * Optional callbacks run by handleMy only after the server confirms a cancellation, so callers
     * must set them before the user can cancel.
     */
    private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
    private ActivityListDialog.RefreshActivityList mRefreshActivityList = null;

    /**
     * When false, tapping the description does not open the address detail view. Study events also
     * clear the description's click listener, whatever this flag says.
     */
    private boolean enableDescClickable = true;

    /**
     * Copies the screen metrics, phone numbers and socket client from the activity once, so later
     * changes on the activity are not seen. Handler's no-argument constructor binds MyHandler to
     * the looper of the calling thread, so this must run on the main thread for handleMy to touch
     * views.
     */
    public ActivityInfoDialog(CommunityActivity activity, JSONObject activityInfo, String nowStr) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        mUserPhone = mActivity.mUserPhone;
        encodedPhone = mActivity.encodedPhone;
        this.activityInfo = activityInfo;
        mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;
        myHandler = new MyHandler(this);
        this.nowStr = nowStr;
        navigationBarH = mActivity.navigationBarH;
        mySocketClient = mActivity.mySocketClient;
    }

    /**
     * Sets the color restored to the host navigation bar when the info sheet closes. It takes
     * effect only if set before the dismissal happens.
     */
    public void setOuterNavigationBarColor(int color) {
        outerNavigationBarColor = color;
    }

    public void setForceShowChatBtn() {
        forceShowChatBtn = true;
    }

    /**
     * Builds and shows the sheet in one pass: user row, time and flag row, description, detail
     * rows, action button, then the window setup and swipe-to-close handling. Any JSON field read
     * without its own try block throws to the outer catch, which shows a load-failure toast
     * instead of the sheet.
     */
    public void showDialog() {
        try {
            // The bar color is switched before anything can fail, so the outer catch restores
            // outerNavigationBarColor on every failure path.
            mActivity.setNavigationBarColor(0xFFF5F5F5);

            // The status is read first. A missing field fails the whole dialog here, before any
            // view is inflated.
            int myActivityStatus = activityInfo.getInt("myActivityStatus");

            MyClickListener listener = new MyClickListener();
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_activity_info,
                    null, true);

            // Every size is a fraction of screenWidth, truncated to whole pixels. For example, at
            // 1080 px the user row is 183 px high (1080 × 0.17 = 183.6) with a 129 px top margin
            // (1080 × 0.12 = 129.6).
            int lytMarginW = (int) (screenWidth * 0.06f);
                        int userInfoLytMW = (int) (screenWidth * 0.05f);
                        int userinfoLytMT = (int) (screenWidth * 0.12f);
                       int userInfoLytMB = (int) (screenWidth * 0.028f);
                      int userInfoLytH = (int) (screenWidth * 0.17f);
              RelativeLayout userInfoLyt = mView.findViewById(R.id.dialog_activity_user_info_lyt);
                        ViewGroup.MarginLayoutParams userInfoLytMLP = (ViewGroup.MarginLayoutParams) userInfoLyt
                                .getLayoutParams();
                                  userInfoLytMLP.height = userInfoLytH;
                        userInfoLytMLP.setMargins(userInfoLytMW, userinfoLytMT, userInfoLytMW,
                                userInfoLytMB);
                        userInfoLyt.setLayoutParams(userInfoLytMLP);
                    // At 1080 px the icon is 118 px square (118.8 truncated). It keeps a fixed 6
                    // px padding on each side, so the image itself is drawn in 106 px.
                    iconL = (int) (screenWidth * 0.11f);
                int iconML = (int) (screenWidth * 0.03f);
            iconImgVw = userInfoLyt.findViewById(R.id.dialog_activity_user_info_icon_imgvw);
                        ViewGroup.MarginLayoutParams iconMLP = (ViewGroup.MarginLayoutParams) iconImgVw
                                .getLayoutParams();
                        iconMLP.height = iconL;
                     iconMLP.width = iconL;
                     iconMLP.setMargins(iconML, 0, 0, 0);
                     iconImgVw.setLayoutParams(iconMLP);
                  iconImgVw.setPadding(6, 6, 6, 6);
  iconImgVw.setOnClickListener(listener);
            // The verified badge has its own try block, so a missing ifVerified field just leaves
            // the badge in its layout state instead of aborting the dialog. The badge also needs
            // MyApplication.SHOW_VERIFY_FLAG to be true.
            try {
                int ifVerified = activityInfo.getInt("ifVerified");
                if (ifVerified == 1 && MyApplication.SHOW_VERIFY_FLAG) {
                    ImageView verifyImg = userInfoLyt
                            .findViewById(R.id.dialog_activity_user_info_verified);
                    int verifyImgP = (int) (screenWidth * 0.002f);
                    ViewGroup.MarginLayoutParams verifyImgMLP = (ViewGroup.MarginLayoutParams) verifyImg
                            .getLayoutParams();
                    verifyImgMLP.width = (int) (screenWidth * 0.04f);
                    verifyImgMLP.height = (int) (screenWidth * 0.04f);
                    verifyImgMLP.setMargins((int) (screenWidth * 0.11f), (int) (screenWidth * 0.03f), 0, 0);
                    verifyImg.setLayoutParams(verifyImgMLP);
                    verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
                    verifyImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception ignored) {
            }

            // The icon name doubles as the cache key: runUsrIcon writes the downloaded bitmap
            // under ".usrIcon" plus this name, and the cache read below looks up the same key.
            final String iconName = activityInfo.getString("iconName");
                final String iconUrl = activityInfo.getString("iconUrl");

                String organizerPhone = activityInfo.getString("phone");
            // A read failure is treated like a cache miss, so the icon is downloaded instead.
            Bitmap imgIconFromCache = null;
            try {
                imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconName);

            } catch (Exception ignored) {
            }

            // A cached bitmap is rounded and shown at once. Otherwise a background thread
            // downloads it and posts MSG_SHOW_ICON, and handleMy fades it in.
            if (imgIconFromCache != null) {
                iconImgVw.setImageDrawable(
                        PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, iconL), mActivity));
            } else {
                new Thread(new UsrIconRunnable(iconName, iconUrl, this)).start();
            }

            // Text size follows the app-wide setting: tiers 1 to 3 grow step by step, and any
            // other value uses the largest size. For example, tier 2 at 1080 px gives 1080 × 0.034
            // = 36.72 px.
            float nickNameTxtSize;
            if (MyApplication.appTxtSize == 1) {
                nickNameTxtSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 2) {
                nickNameTxtSize = screenWidth * 0.034f;
            } else if (MyApplication.appTxtSize == 3) {
                nickNameTxtSize = screenWidth * 0.037f;
            } else {
                nickNameTxtSize = screenWidth * 0.040f;
            }

            // A locally stored remark for the organizer replaces the nickname from the JSON. The
            // isEmpty check below expects this helper to return a non-null string.
            String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, mUserPhone, organizerPhone);

                            int nickNameTxtP = (int) (screenWidth * 0.02f);
            nickNameTxt = userInfoLyt.findViewById(R.id.dialog_activity_user_info_nickname_txt);
                        nickNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTxtSize);
            nickNameTxt.setPadding(nickNameTxtP, nickNameTxtP, (int) (screenWidth * 0.004f),
                    nickNameTxtP);
nickNameTxt.setOnClickListener(listener);
            nickNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            if (remark.isEmpty()) {
                String nickname = activityInfo.getString("nickname");
                                    nickNameTxt.setText(nickname);
            } else {
                nickNameTxt.setText(remark);
            }

            String sex = activityInfo.getString("sex");
            int sexImgVwP = (int) (screenWidth * 0.009f);
            int sexImgVwL = (int) (screenWidth * 0.047f);
            ImageView sexImgVw = userInfoLyt.findViewById(R.id.dialog_activity_user_info_sex_imgvw);
            ViewGroup.MarginLayoutParams sexImgVwMLP = (ViewGroup.MarginLayoutParams) sexImgVw
                    .getLayoutParams();
            sexImgVwMLP.height = sexImgVwL;
            sexImgVwMLP.width = sexImgVwL;
            sexImgVw.setLayoutParams(sexImgVwMLP);
            sexImgVw.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);

            // Sex is compared as a string: "1" and "2" pick an icon, and any other value hides the
            // icon with INVISIBLE, so it still takes up its space in the row.
            if ("1".equals(sex)) {
                sexImgVw.setImageResource(R.drawable.usr_info_sex_male);
            } else if ("2".equals(sex)) {
                sexImgVw.setImageResource(R.drawable.usr_info_sex_female);
            } else {
                sexImgVw.setVisibility(View.INVISIBLE);
            }

            LinearLayout rightLyt = userInfoLyt.findViewById(R.id.dialog_activity_user_info_right_lyt);
            ViewGroup.MarginLayoutParams rightLytMLP = (ViewGroup.MarginLayoutParams) rightLyt
                    .getLayoutParams();
            rightLytMLP.setMargins(0, 0, (int) (screenWidth * 0.012f), 0);
            rightLyt.setLayoutParams(rightLytMLP);
                               // The follow button uses 20 px vertical and 30 px horizontal
                               // padding at 1080 px. The extra 4 px on the right and bottom below
                               // matches the bottom button's 4 px padding.
                               int careBtnPH = (int) (screenWidth * 0.020f);
int careBtnPW = (int) (screenWidth * 0.028f);
                                  careBtn = rightLyt.findViewById(R.id.dialog_activity_user_info_care_btn);
                               ViewGroup.MarginLayoutParams careBtnMLP = (ViewGroup.MarginLayoutParams) careBtn
                       .getLayoutParams();
                          careBtnMLP.setMargins(0, 0, (int) (screenWidth * 0.017f), 0);
                  careBtn.setLayoutParams(careBtnMLP);

            float careBtnSize;
            if (MyApplication.appTxtSize == 1) {
                careBtnSize = screenWidth * 0.026f;
            } else if (MyApplication.appTxtSize == 2) {
                careBtnSize = screenWidth * 0.027f;
            } else if (MyApplication.appTxtSize == 3) {
                careBtnSize = screenWidth * 0.029f;
            } else {
                careBtnSize = screenWidth * 0.031f;
            }

            careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, careBtnSize);
                    careBtn.setPadding(careBtnPW, careBtnPH, careBtnPW + 4, careBtnPH + 4);
                careBtn.setOnClickListener(listener);
                    careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                          careBtn.setAlpha(0.90f);

            chatBtn = rightLyt.findViewById(R.id.dialog_activity_user_info_chat_btn);
                               int chatBtnH = (int) (screenWidth * 0.09f);
                         int chatBtnW = (int) (screenWidth * 0.08f);
int chatBtnPH = (int) (screenWidth * 0.020f);
int chatBtnPW = (int) (screenWidth * 0.015f);
                                   ViewGroup.MarginLayoutParams chatBtnMLP = (ViewGroup.MarginLayoutParams) chatBtn
                       .getLayoutParams();
                         chatBtnMLP.height = chatBtnH;
                    chatBtnMLP.width = chatBtnW;
                          chatBtnMLP.setMargins(0, 0, 0, 0);
                        chatBtn.setLayoutParams(chatBtnMLP);
                     chatBtn.setImageDrawable(PressedButtonUtil
                         .pressedButtonDrawableC(R.drawable.cmnt_chat, mActivity));
                 chatBtn.setPadding(chatBtnPW, chatBtnPH, chatBtnPW, chatBtnPH);
  chatBtn.setOnClickListener(listener);
chatBtn.setAlpha(0.7f);

            // Both flags are read with getInt, so a missing field fails the whole dialog even
            // though the follow button ends up hidden in every branch below.
            int isInMyCareList = activityInfo.getInt("isInMyCareList");
            int isInMyFansList = activityInfo.getInt("isInMyFansList");

            if (organizerPhone.equals(mUserPhone)) {
                careBtn.setVisibility(View.GONE);

                chatBtn.setVisibility(View.GONE);
            } else if (isInMyCareList == 0) {
                careBtn.setVisibility(View.VISIBLE);
            } else {
                if (isInMyFansList == 1) {
                    careBtn.setVisibility(View.GONE);
                } else {
                    careBtn.setVisibility(View.GONE);
                }
            }

            careBtn.setVisibility(View.GONE);

            // The existing chat dialog is fetched with false and used only to ask whether a chat
            // is on screen and with whom; clickChat fetches it with true when it opens a new chat.
            final ChatDialog mChatDialogOri = mActivity.getChatDialog(false);

                                      // The chat button is hidden for the user's own activity. For
                                      // others: with forceShowChatBtn it is hidden only when the
                                      // open chat is already with this organizer; without it, it
                                      // is hidden whenever any chat is showing.
                                      if (organizerPhone.equals(mUserPhone)) {
                chatBtn.setVisibility(View.GONE);

            }else {
                if (forceShowChatBtn) {
                    if (mChatDialogOri.isShowing()) {
                        if (organizerPhone.equals(mChatDialogOri.getTargetUsrPhone())) {
                            chatBtn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (mChatDialogOri.isShowing()) {
                        chatBtn.setVisibility(View.GONE);
                    }
                }
            }

            // The info block's 0.15 × screenWidth bottom margin is raised by navigationBarH later
            // on Lollipop and later, once the window draws behind the navigation bar.
            int activityInfoLytMT = (int) (screenWidth * 0.00f);
            int activityInfoLytMB = (int) (screenWidth * 0.150f);

            int txtGap = (int) (screenWidth * 0.04f);

            LinearLayout activityInfoLyt = mView.findViewById(R.id.dialog_activity_info_lyt);
            ViewGroup.MarginLayoutParams activityInfoLytMLP = (ViewGroup.MarginLayoutParams) activityInfoLyt
                    .getLayoutParams();
            activityInfoLytMLP.setMargins(lytMarginW, activityInfoLytMT, lytMarginW,
                    activityInfoLytMB);
            activityInfoLyt.setLayoutParams(activityInfoLytMLP);

            // 时间
            int timeLytPT = (int) (screenWidth * 0.08f);
            int dateTxtML = (int) (screenWidth * 0.012f);
                                              int activityTxtPL = (int) (screenWidth * 0.060f);
                                        int activityTxtPR = (int) (screenWidth * 0.080f);
                               int timeLayoutPR = (int) (screenWidth * 0.065f);
            RelativeLayout timeLayout = activityInfoLyt
                    .findViewById(R.id.dialog_activity_info_date_and_time_lyt);
            ViewGroup.MarginLayoutParams timeLayoutMLP = (ViewGroup.MarginLayoutParams) timeLayout
                    .getLayoutParams();
                                  // The time row's left margin is the text inset minus the day
                                  // label's own padding, so the day text still starts at the
                                  // inset. At 1080 px that is 64 − 12 = 52 px of margin plus 12 px
                                  // of padding.
                                  timeLayoutMLP.setMargins(activityTxtPL - dateTxtML, timeLytPT, timeLayoutPR, txtGap / 2);
                   timeLayout.setLayoutParams(timeLayoutMLP);
                              int typeImgvwL = (int) (screenWidth * 0.08f);
ImageView typeImgvw = timeLayout.findViewById(R.id.dialog_activity_info_type_imgvw);
                        ViewGroup.MarginLayoutParams typeImgvwMLP = (ViewGroup.MarginLayoutParams) typeImgvw
                                .getLayoutParams();
                 typeImgvwMLP.height = typeImgvwL;
                     typeImgvwMLP.width = typeImgvwL;
                     typeImgvwMLP.setMargins(0, 0, 0, 0);
                     typeImgvw.setLayoutParams(typeImgvwMLP);
                         // The type icon is set here from the "type" field. The study-event block
                         // further down may replace it.
                         setTypeImage(typeImgvw);
                      typeImgvw.setPadding(0, 0, 0, (int) (screenWidth * 0.007f));
typeImgvw.setAlpha(0.5f);

            float contentTxtSize;
            if (MyApplication.appTxtSize == 1) {
                contentTxtSize = screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 2) {
                contentTxtSize = screenWidth * 0.034f;
            } else if (MyApplication.appTxtSize == 3) {
                contentTxtSize = screenWidth * 0.036f;
            } else {
                contentTxtSize = screenWidth * 0.038f;
            }
            TextView dayTxt = timeLayout.findViewById(R.id.dialog_activity_info_day_txt);
            dayTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            dayTxt.setPadding(dateTxtML, 0, 0, 0);
            // The day label is derived from the raw "date" field by ActivityAdapterHelper; the
            // relative label next to it comes from setDate, which compares that date against
            // nowStr.
            dayTxt.setText(ActivityAdapterHelper.getDayStr(activityInfo.getString("date")));
TextView dateTxt = timeLayout.findViewById(R.id.dialog_activity_info_date_txt);
            dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            dateTxt.setPadding((int) (screenWidth * 0.020f), 0, 0, 0);
            setDate(dateTxt);
                        int timeTxtML = (int) (screenWidth * 0.010f);
            TextView timeTxt = timeLayout.findViewById(R.id.dialog_activity_info_time_txt);
            timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            timeTxt.setPadding(timeTxtML, 0, 0, 0);
            setTime(timeTxt);

            dayTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            dayTxt.setAlpha(0.66f);
                                                  dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            timeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            dateTxt.setAlpha(0.66f);
                           timeTxt.setAlpha(0.66f);

            int flagML = (int) (screenWidth * 0.018f);
            // The status tag padding adds a fixed 6 px to the scaled part. At 1080 px this gives 5
            // + 6 = 11 px vertically and 12 + 6 = 18 px horizontally.
            int flagPH = (int) (screenWidth * 0.005f) + 6;
            int flagPW = (int) (screenWidth * 0.012f) + 6;
                            fullFlag = timeLayout.findViewById(R.id.dialog_activity_info_full_txt);
            int fullFlagL = (int) (screenWidth * 0.05f);
            ViewGroup.MarginLayoutParams fullFlagMLP = (ViewGroup.MarginLayoutParams) fullFlag
                    .getLayoutParams();
            fullFlagMLP.width = fullFlagL;
            fullFlagMLP.height = fullFlagL;
            fullFlagMLP.setMargins(flagML, 0, 0, 0);
            fullFlag.setLayoutParams(fullFlagMLP);
            fullFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            fullFlag.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The "full" marker is square, at 0.05 × screenWidth, and setFullFlag shows it only
            // when isFull is 1.
            setFullFlag();

                        flagTxt = timeLayout.findViewById(R.id.dialog_activity_info_flag_txt);
            flagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
            flagTxt.setPadding(flagPW, flagPH, flagPW, flagPH);
            ViewGroup.MarginLayoutParams flagMLP = (ViewGroup.MarginLayoutParams) flagTxt
                    .getLayoutParams();
            flagMLP.leftMargin = flagML;
            flagTxt.setLayoutParams(flagMLP);

            flagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            TextView distanceTxt = timeLayout.findViewById(R.id.dialog_activity_info_distance_txt);
            distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            distanceTxt.setPadding((int) (screenWidth * 0.020f), 0, 0, 0);

            // Distance is shown only when the host has a location, which the code takes to mean
            // that at least one coordinate is non-zero. Otherwise the label keeps its layout text.
            // AMap's calculateLineDistance returns straight-line metres as a float, which is
            // truncated to whole metres before formatting.
            if (mActivity.getLatitude() != 0 || mActivity.getLongitude() != 0) {
                long distance = (int) AMapUtils.calculateLineDistance(
                        new LatLng(activityInfo.getDouble("latitude"),
                                activityInfo.getDouble("longitude")),
                        new LatLng(mActivity.getLatitude(), mActivity.getLongitude()));
                distanceTxt.setText(NumUtil.formatDistance((int) distance));
            }

            // 新申请的用户
                                   applyUsersFlag = timeLayout.findViewById(R.id.dialog_activity_info_apply_usrs_flag);
                   ImageButton applyUsersBtn = timeLayout.findViewById(R.id.dialog_activity_info_apply_usrs);
                                               // A missing needAgreement field counts as true, that
                                               // is, applications need the organizer's approval.
                                               boolean needAgreement = true;
                                             if (activityInfo.has("needAgreement")) {
                                                     needAgreement = activityInfo.getBoolean("needAgreement");
                                                 }
                                          // The applicants button and its new-applicant dot are
                                          // set up only for the organizer of an activity that
                                          // needs approval. In every other case the button keeps
                                          // its layout visibility.
                                          if (organizerPhone.equals(mUserPhone) && needAgreement) {
                                     int applyUsersBtnL = (int) (screenWidth * 0.090f);
                                  int applyUsersBtnP = (int) (screenWidth * 0.011f);

                     ViewGroup.MarginLayoutParams applyUsersBtnMLP = (ViewGroup.MarginLayoutParams) applyUsersBtn
                                  .getLayoutParams();
                          applyUsersBtnMLP.width = applyUsersBtnL;
                   applyUsersBtnMLP.height = applyUsersBtnL;
                   applyUsersBtn.setLayoutParams(applyUsersBtnMLP);
                                              applyUsersBtn.setImageDrawable(PressedButtonUtil
                                                          .pressedButtonDrawableC(R.drawable.apply_usrs, mActivity));
                               applyUsersBtn.setPadding(applyUsersBtnP, applyUsersBtnP, applyUsersBtnP, applyUsersBtnP);
                       applyUsersBtn.setVisibility(View.VISIBLE);
applyUsersBtn.setOnClickListener(listener);

                                  int applyingUsrFlagL = (int) (screenWidth * 0.026f);
// The dot is placed relative to the applicants button. At 1080 px the dot is 28 px square, 61 px
// from the left and 18 px down, and the button is 97 px square.
int applyingUsrFlagML = (int) (screenWidth * 0.057f);
                    int applyingUsrFlagMT = (int) (screenWidth * (0.017f));
                                          ViewGroup.MarginLayoutParams applyingUsrFlagMLP = (ViewGroup.MarginLayoutParams) applyUsersFlag
                             .getLayoutParams();
                           applyingUsrFlagMLP.width = applyingUsrFlagL;
                      applyingUsrFlagMLP.height = applyingUsrFlagL;
                   applyingUsrFlagMLP.setMargins(applyingUsrFlagML, applyingUsrFlagMT, 0, 0);
                          applyUsersFlag.setLayoutParams(applyingUsrFlagMLP);

                       // This call throws if latestApplyTs or id is missing, and that failure
                       // reaches the outer catch, so the organizer's dialog then does not open at
                       // all.
                       setApplyUsrFlag();
            }

            // 内容
            float descTxtSize;
            if (MyApplication.appTxtSize == 1) {
                descTxtSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 2) {
                descTxtSize = screenWidth * 0.035f;
            } else if (MyApplication.appTxtSize == 3) {
                descTxtSize = screenWidth * 0.037f;
            } else {
                descTxtSize = screenWidth * 0.040f;
            }

            // Labels and descriptions share this left inset; at 1080 px it is 86 px.
            int descML = (int) (screenWidth * 0.080f);

            TextView descTxt = activityInfoLyt.findViewById(R.id.dialog_activity_info_desc_txt);
            descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
                 descTxt.setPadding(descML, (int) (screenWidth * 0.035f), activityTxtPR, (int) (screenWidth * 0.060f));
                            descTxt.setLineSpacing(screenWidth * 0.015f, 1.0f);
                   // Tapping the description opens the address detail view through
                   // MyClickListener. Study events remove that listener below, and
                   // enableDescClickable can also disable it.
                   descTxt.setText(activityInfo.getString("desc"));
            descTxt.setOnClickListener(listener);

            int extraGap = (int) (screenWidth * 0.020f);

            // 人数、支付方式、其它
            TextView peopleCountTxt = activityInfoLyt.findViewById(R.id.dialog_activity_info_people_count_txt);
                          peopleCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
                          peopleCountTxt.setPadding(extraGap, 0, activityTxtPR, 0);
                          setPeopleCount(peopleCountTxt);
            LinearLayout paymentLyt = activityInfoLyt
                    .findViewById(R.id.dialog_activity_info_payment_lyt);
            TextView paymentTxt = paymentLyt.findViewById(R.id.dialog_activity_info_payment_txt);
            paymentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            paymentTxt.setPadding(extraGap, txtGap, activityTxtPR, 0);
            setPayment(paymentTxt);
                            // Only the last detail row gets the large bottom padding, which
                            // separates the rows from the action button.
                            int bottomTxtPB = (int) (screenWidth * 0.095f);
            TextView otherSexTxt = activityInfoLyt.findViewById(R.id.dialog_activity_info_other_sex);
            otherSexTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            otherSexTxt.setPadding(extraGap, txtGap, activityTxtPR, bottomTxtPB);
                                      setOtherSex(otherSexTxt);

            peopleCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            paymentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            otherSexTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            TextView peopleTxt1 = activityInfoLyt
                    .findViewById(R.id.dialog_activity_info_people_count_txt_d);
            TextView payTxt1 = paymentLyt.findViewById(R.id.dialog_activity_info_payment_txt_d);
            TextView otherSexTxt1 = activityInfoLyt
                    .findViewById(R.id.dialog_activity_info_other_sex_d);

            peopleTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            payTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            otherSexTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);

            peopleTxt1.setPadding(descML, 0, 0, 0);
            payTxt1.setPadding(descML, txtGap, 0, 0);
            otherSexTxt1.setPadding(descML, txtGap, 0, 0);

            // This runs after setTypeImage, so for study events (EVENT_FLAG_STUDY) the icon chosen here
            // replaces the type icon. A missing eventFlag leaves the regular activity layout.
            try {
                if (activityInfo.has("eventFlag")) {
                    int eventFlag = activityInfo.getInt("eventFlag");
                    if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) { // 自习类型
                        paymentLyt.setVisibility(View.GONE);
                        peopleTxt1.setText("自习人数");

                                            // isEnglish and onLine default to false and true when
                                            // missing, so a study event with neither field shows
                                            // the online study icon.
                                            boolean isEnglish = false;
                                            if (activityInfo.has("isEnglish")) {
                                                isEnglish = activityInfo.getBoolean("isEnglish");
                                            }
                                            if (isEnglish) {
                                                if (activityInfo.has("onLine")) {
                                                    if (activityInfo.getBoolean("onLine")) {
                                                        typeImgvw.setImageResource(R.drawable.invitation_type_english_online);
                                                    } else {
                                                        typeImgvw.setImageResource(R.drawable.invitation_type_english_offline);
                                                    }

                                                } else {
                                                    typeImgvw.setImageResource(R.drawable.invitation_type_english_online);
                                                }
                                            } else {
                                                if (activityInfo.has("onLine")) {
                                                    if (activityInfo.getBoolean("onLine")) {
                                                        typeImgvw.setImageResource(R.drawable.invitation_type_study);
                                                    } else {
                                                        typeImgvw.setImageResource(R.drawable.invitation_type_study_offline);
                                                    }
                                                } else {
                                                    typeImgvw.setImageResource(R.drawable.invitation_type_study);
                                                }
                                            }

                                            // Study events widen the day label's left padding from
                                            // 0.012 to 0.020 × screenWidth.
                                            dayTxt.setPadding((int) (screenWidth * 0.020f), 0, 0, 0);

                                        // Study events hide the distance and drop the
                                        // description's click listener, so the address detail view
                                        // never opens for them.
                                        distanceTxt.setVisibility(View.GONE);
                        descTxt.setOnClickListener(null);
                    }
                }
            } catch (Exception ignored) {

            }
            float bottomBtnSize;
            if (MyApplication.appTxtSize == 1) {
                bottomBtnSize = screenWidth * 0.031f;
            } else if (MyApplication.appTxtSize == 2) {
                bottomBtnSize = screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 3) {
                bottomBtnSize = screenWidth * 0.035f;
            } else {
                bottomBtnSize = screenWidth * 0.038f;
            }

            // At 1080 px the action button is 113 px high with 86 px side margins and a 118 px
            // bottom margin.
            bottomBtn = activityInfoLyt.findViewById(R.id.dialog_activity_info_btn);
                    int bottomBtnMW = (int) (screenWidth * 0.080f);
                  int bottomBtnH = (int) (screenWidth * 0.105f);
                int bottomBtnMT = (int) (screenWidth * 0.000f);
            int bottomBtnMB = (int) (screenWidth * 0.110f);
            ViewGroup.MarginLayoutParams bottomBtnMLP = (ViewGroup.MarginLayoutParams) bottomBtn
                    .getLayoutParams();
                      bottomBtnMLP.height = bottomBtnH;
                  bottomBtnMLP.setMargins(bottomBtnMW, bottomBtnMT, bottomBtnMW, bottomBtnMB);
            bottomBtn.setLayoutParams(bottomBtnMLP);
                        bottomBtn.setPadding(0, 0, 4, 4);
            bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomBtnSize);
                        bottomBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            bottomBtn.setAlpha(0.88f);

            // Picks the button's text, colors and click action, and sets the status tag, from
            // myActivityStatus. A value outside 0–3 leaves the button as it is in the layout.
            setBottomBtn(myActivityStatus);

            // When timeOk is false the action button is removed. The last detail row's bottom
            // padding is then raised to 0.14 × screenWidth so the sheet keeps some space at the
            // bottom.
            if (activityInfo.has("timeOk")) {
                if (!activityInfo.getBoolean("timeOk")) {
                    bottomBtn.setVisibility(View.GONE);
                    otherSexTxt1.setPadding(descML, txtGap, 0, (int) (screenWidth * 0.140f));
                }
            }
// The sheet is shown before its window is configured. Width, gravity and system-bar flags are
// applied to the window of the dialog that is already shown.
mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            // Closing the sheet in any way, including by swipe, tap outside, back or a
            // programmatic dismiss, restores the host's navigation bar color.
            class MyDismiss implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mActivity.setNavigationBarColor(outerNavigationBarColor);
                }
            }
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // The sheet takes the full screen width and sits at the bottom of the screen.
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            try {
                // On Lollipop and later the window draws behind translucent system bars with dark
                // status icons. The info block's bottom margin grows by navigationBarH, so the
                // action button stays above the navigation bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    activityInfoLytMLP.setMargins(lytMarginW, activityInfoLytMT, lytMarginW,
                            navigationBarH + activityInfoLytMB);
                    activityInfoLyt.setLayoutParams(activityInfoLytMLP);
                }
            } catch (Exception ignored) {
            }

            // One touch listener is shared by the root view and each clickable child, so a swipe
            // that starts on a child also closes the sheet. The gesture state is stored in that
            // single listener.
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog);

                       mView.setOnTouchListener(myVwTouchListener);
                      iconImgVw.setOnTouchListener(myVwTouchListener);
                                    nickNameTxt.setOnTouchListener(myVwTouchListener);
                   careBtn.setOnTouchListener(myVwTouchListener);
                   chatBtn.setOnTouchListener(myVwTouchListener);
                                   applyUsersBtn.setOnTouchListener(myVwTouchListener);
                       descTxt.setOnTouchListener(myVwTouchListener);

            w.setWindowAnimations(R.style.dialogWindowAnim3);

        } catch (Exception ignored) {
            // If the failure came after show(), the sheet stays open with whatever it has filled
            // in. Only a failure before the sheet is visible restores the bar color and shows the
            // load-failure toast.
            if (mDialog == null || !mDialog.isShowing()) {
                mActivity.setNavigationBarColor(outerNavigationBarColor);
                MyToastUtil.showToast(mActivity, "活动信息加载失败", screenWidth);
            }
        }
    }

    /**
     * Shows the new-applicant dot when ActivityInfoHelper reports that the applicant list for this
     * activity and user has changed since latestApplyTs. It is called from showDialog and again
     * when the applicant list closes.
     */
    private void setApplyUsrFlag() throws Exception {
                           String latestApplyTs = activityInfo.getString("latestApplyTs");
                         String invitationId = activityInfo.getString("id");

                         if (ActivityInfoHelper.isApplyingUsrListChanged(mActivity, mUserPhone, invitationId, latestApplyTs)) {
                  applyUsersFlag.setVisibility(View.VISIBLE);
             } else {
                  applyUsersFlag.setVisibility(View.GONE);
             }
    }

    /**
     * A missing or unreadable isFull field leaves the marker in its layout state instead of
     * failing.
     */
    private void setFullFlag() throws Exception {
        try {
            int isFull = activityInfo.getInt("isFull");
            if (isFull == 1) {
                fullFlag.setVisibility(View.VISIBLE);
            } else {
                fullFlag.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Only APPLYING and ACCEPTED show a tag. Every other status, including organizer and not
     * applied, hides it.
     */
    private void setFlag(int myActivityStatus) {
        switch (myActivityStatus) {
            default:
                flagTxt.setVisibility(View.GONE);
                break;
            case ACTIVITY_STATUS_ACCEPTED:
                flagTxt.setText(R.string.be_accepted);
                flagTxt.setVisibility(View.VISIBLE);
                break;
            case ACTIVITY_STATUS_APPLYING:
                flagTxt.setText(R.string.applying_activity);
                flagTxt.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each branch swallows its own exception, so a failure in the setter leaves the button partly
     * set up instead of failing showDialog.
     */
    private void setBottomBtn(int myActivityStatus) {
        switch (myActivityStatus) {
            case ACTIVITY_STATUS_NOT_APPLY:
                try {
                    setBottomBtnApply();
                } catch (Exception ignored) {
                }
                break;
            case ACTIVITY_STATUS_ORGANIZER:
                try {
                    setBottomBtnCancel();
                } catch (Exception ignored) {
                }
                break;
            case ACTIVITY_STATUS_APPLYING:
                try {
                    setBottomBtnCancelApply();
                } catch (Exception ignored) {
                }
                break;
            case ACTIVITY_STATUS_ACCEPTED:
                try {
                    setBottomBtnQuit();
                } catch (Exception ignored) {
                }
                break;
        }
    }

    /**
     * Also used after a successful quit to turn the button back into an apply button. Study events
     * say "join study", and the "apply to join" wording appears only when needAgreement is
     * explicitly true. All other activities use the discussion wording.
     */
    private void setBottomBtnApply() {
        setFlag(ACTIVITY_STATUS_NOT_APPLY);

        try {
            if (activityInfo.has("eventFlag")) {
                int eventFlag = activityInfo.getInt("eventFlag");

                if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
                    if (activityInfo.has("needAgreement")) {
                        boolean needAgreement = activityInfo.getBoolean("needAgreement");

                        if (needAgreement) {
                            bottomBtn.setText("申请加入自习");
                        } else {
                            bottomBtn.setText("加入自习");
                        }
                    } else {
                        bottomBtn.setText("加入自习");
                    }

                } else {
                    bottomBtn.setText("申请加入活动讨论");
                }
            } else {
                bottomBtn.setText("申请加入活动讨论");
            }
        } catch (Exception ignored) {

        }

        bottomBtn.setTextColor(Color.WHITE);
        bottomBtn.setBackgroundResource(R.drawable.green_ellipse_btn);
        bottomBtn.setOnClickListener(new BottomBtnListener(FLAG_APPLY));
    }

/**
 * Used for the APPLYING state, both at first display and after an apply that needs approval. The
 * outlined style and color-state text set it apart from the filled buttons.
 */
private void setBottomBtnCancelApply() {
        setFlag(ACTIVITY_STATUS_APPLYING);

        bottomBtn.setText("取消申请");
        // The drawable resource is loaded as a color state list, so the text color follows the
        // button's pressed state.
        ColorStateList csl=mActivity.getResources().getColorStateList(R.drawable.community_login_btn_txt);
        bottomBtn.setTextColor(csl);
        bottomBtn.setBackgroundResource(R.drawable.line_ellipse_btn);
        bottomBtn.setOnClickListener(new BottomBtnListener(FLAG_CANCEL_APPLY));
    }

    /**
     * Shown only to the organizer. It opens the confirm sheet before any cancellation request is
     * sent.
     */
    private void setBottomBtnCancel() {
        setFlag(ACTIVITY_STATUS_ORGANIZER);

        try {
            if (activityInfo.has("eventFlag")) {
                int eventFlag = activityInfo.getInt("eventFlag");

                if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
                    bottomBtn.setText("取消自习");
                } else {
                    bottomBtn.setText("取消活动讨论");
                }
            } else {
                bottomBtn.setText("取消活动讨论");
            }
        } catch (Exception ignored) {

        }

        bottomBtn.setTextColor(Color.WHITE);
        bottomBtn.setBackgroundResource(R.drawable.red_ellipse_bg);
        bottomBtn.setOnClickListener(new BottomBtnListener(FLAG_CANCEL_ACTIVITY));
    }

    /**
     * Shown to accepted members. Like cancelling, it asks for confirmation through
     * showConfirmDialog before the quit request.
     */
    private void setBottomBtnQuit() {
        setFlag(ACTIVITY_STATUS_ACCEPTED);
try {
    if (activityInfo.has("eventFlag")) {
        int eventFlag = activityInfo.getInt("eventFlag");

        if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
            bottomBtn.setText("退出自习");
        } else {
            bottomBtn.setText("退出活动");
        }
    } else {
        bottomBtn.setText("退出活动");
    }
} catch (Exception ignored) {

}

        bottomBtn.setTextColor(Color.WHITE);
        bottomBtn.setBackgroundResource(R.drawable.red_ellipse_bg);
        bottomBtn.setOnClickListener(new BottomBtnListener(FLAG_QUIT_ACTIVITY));
    }

    /**
     * Takes the lock on the main thread before starting runApply. A second tap while a request is
     * running shows the "wait" toast instead of sending a duplicate request.
     */
    private void applyActivity() {
        if (!lock) {
            lock = true;
            new Thread(new ApplyRunnable(this)).start();
        } else {
            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
        }
    }

    /**
     * Runs on a worker thread without taking the lock. Only a "7000" status posts a result, with
     * ifVerified in arg1; any other status or exception ends silently, and the user can tap again.
     */
    private void ifVerify() {
        try {
            String urlStr = "https://service.example/memory/verify_real_name?phone=" + encodedPhone + "&security="
                    + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&type=0";

            String result = GetDataFromServer.getAesStringFromServer(urlStr);

            JSONObject mJSONObjectAll = (JSONObject) (new JSONObject(result)).get("verify");

            if ("7000".equals(mJSONObjectAll.getString("status"))) {
                int ifVerified = mJSONObjectAll.getInt("ifVerified");

                Message msg = new Message();
                msg.what = MSG_GET_IF_VERIFY;
                msg.arg1 = ifVerified;
                myHandler.sendMessage(msg);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Worker-thread body of the organizer's cancellation. "4800" reports success and "4801" shows
     * a cannot-cancel toast; other statuses and exceptions give no feedback, but the lock is still
     * released.
     */
    private void runCancel() {
        try {
            String invitationId = activityInfo.getString("id");

            String urlStr = "https://service.example/memory/cancel_activity?phone=" + mUserPhone + "&security="
                    + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&id=" + invitationId;

            String result = GetDataFromServer.getAesStringFromServer(urlStr);

            String status = ((JSONObject) (new JSONObject(result)).get("cancelActivity")).getString("status");

            if ("4800".equals(status)) {
                myHandler.sendEmptyMessage(MSG_CANCEL_SUCCESSFULLY);
            } else if ("4801".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.cant_cancel_activity);
                myHandler.sendMessage(msg);
            }
        } catch (Exception ignored) {
        } finally {
            lock = false;
        }
    }

    /**
     * Shared by withdrawing an application and quitting an accepted activity, since both buttons
     * start QuitRunnable. Only "4700" posts a result; failures release the lock silently.
     */
    private void runQuit() {
        try {
            String invitationId = activityInfo.getString("id");

            String urlStr = "https://service.example/memory/quit_activity?phone=" + mUserPhone + "&security="
                    + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&id=" + invitationId;

            String result = GetDataFromServer.getAesStringFromServer(urlStr);

            String status = ((JSONObject) (new JSONObject(result)).get("quitActivity")).getString("status");

            if ("4700".equals(status)) {
                myHandler.sendEmptyMessage(MSG_QUIT_SUCCESSFULLY);
            }
        } catch (Exception ignored) {
        } finally {
            lock = false;
        }
    }

    /**
     * Worker-thread body of an application. "4600" carries applyStatus in arg1. Each known
     * rejection code maps to its own toast, and an unknown status or an exception falls back to
     * the generic apply-failed toast.
     */
    private void runApply() {
        try {
            String invitationId = activityInfo.getString("id");

            String urlStr = "https://service.example/memory/apply_activity?phone=" + mUserPhone + "&security="
                    + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&id=" + invitationId;

            String result = GetDataFromServer.getAesStringFromServer(urlStr);

            JSONObject mJSONObjectAll = (JSONObject) (new JSONObject(result)).get("apply");

            String status = mJSONObjectAll.getString("status");

            if ("4600".equals(status)) {
                int applyStatus = mJSONObjectAll.getInt("applyStatus");
                // The organizer is notified over the socket only when the application waits for
                // approval; a direct acceptance sends no notification.
                if (applyStatus == ACTIVITY_STATUS_APPLYING) {
                    mySocketClient.notifyOthersToCheckApplicationOfActivity(activityInfo.getString("phone"));
                }

                Message msg = new Message();
                msg.what = MSG_APPLY_SUCCESSFULLY;
                msg.arg1 = applyStatus;
                myHandler.sendMessage(msg);
            } else if ("4605".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.apply_activty_limited);
                myHandler.sendMessage(msg);
            } else if ("4606".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "这个时间你好像已经有活动了呢";
                myHandler.sendMessage(msg);
            } else if ("4607".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.activty_be_canceled);
                myHandler.sendMessage(msg);
            } else if ("4610".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "您暂时被系统禁止加入活动";
                myHandler.sendMessage(msg);
            } else if ("4611".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "您已拉黑了该用户";
                myHandler.sendMessage(msg);
            } else if ("4612".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "对方拒绝了你的申请";
                myHandler.sendMessage(msg);
            } else if ("4602".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.max_applying_usrs_limited);
                myHandler.sendMessage(msg);
            } else if ("4603".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "性别与对方要求不符";
                myHandler.sendMessage(msg);
            } else if ("4613".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.activity_past);
                myHandler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.apply_activty_failed);
                myHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = MSG_TOAST;
            msg.obj = mActivity.getString(R.string.apply_activty_failed);
            myHandler.sendMessage(msg);
        } finally {
            lock = false;
        }
    }

    /**
     * Static, and holding the dialog through a WeakReference, so a running thread does not keep
     * the dialog reachable. It calls runApply on the worker thread.
     */
    private static class ApplyRunnable implements Runnable {
        private WeakReference<ActivityInfoDialog> reference;

            ApplyRunnable(ActivityInfoDialog activityInfoDialog) {
                reference = new WeakReference<>(activityInfoDialog);
        }

        @Override
        public void run() {
                          reference.get().runApply();
        }
    }

    /**
     * Binds one FLAG value to the action button. The network check comes first, so nothing is sent
     * and the lock is not taken while offline.
     */
    private class BottomBtnListener implements View.OnClickListener {
        int flag;

        BottomBtnListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                switch (flag) {
                    case FLAG_APPLY:
                                                       // When the app limits events to verified users and
                                                       // this phone is not marked verified locally, the
                                                       // server is asked first. handleMy then either
                                                       // applies or shows VerifyDialog.
                                                       if (MyApplication.EVENT_VERIFY_LIMIT) {
                             if (!MyLocalInfo.getVerifyInfo(mActivity, mUserPhone)) {
                                  new Thread(new IfVerifyRunnable(ActivityInfoDialog.this)).start();
                            } else {
                                 applyActivity();
                             }
                     } else {
                            applyActivity();
                        }
                        break;
                    case FLAG_CANCEL_APPLY:
                        // Withdrawing an application needs no confirmation. It takes the lock and
                        // uses the quit request directly.
                        if (!lock) {
                            lock = true;
                            new Thread(new QuitRunnable(ActivityInfoDialog.this)).start();
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
                        }
                        break;
                    // Cancelling and quitting go through showConfirmDialog. The lock is taken only
                    // when the user confirms.
                    case FLAG_CANCEL_ACTIVITY:
                        showConfirmDialog(flag);
                        break;
                    case FLAG_QUIT_ACTIVITY:
                        showConfirmDialog(flag);
                        break;
                }
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
            }
        }
    }

    /**
     * Weakly holds the dialog and calls runCancel on a worker thread. It is started only from
     * MyDialogListener after the user confirms.
     */
    private static class CancelRunnable implements Runnable {
        private WeakReference<ActivityInfoDialog> reference;

            CancelRunnable(ActivityInfoDialog activityInfoDialog) {
                reference = new WeakReference<>(activityInfoDialog);
        }

        @Override
        public void run() {
            reference.get().runCancel();
        }
    }

    /**
     * Weakly holds the dialog and calls runConcern on a worker thread to follow the organizer.
     */
    private static class ConcernRunnable implements Runnable {
            private WeakReference<ActivityInfoDialog> reference;

        ConcernRunnable(ActivityInfoDialog activityInfoDialog) {
            reference = new WeakReference<>(activityInfoDialog);
        }

        @Override
        public void run() {
            reference.get().runConcern();
        }
    }

    /**
     * Weakly holds the dialog and calls ifVerify on a worker thread before an apply.
     */
    private static class IfVerifyRunnable implements Runnable {
                           private WeakReference<ActivityInfoDialog> reference;

                         public IfVerifyRunnable(ActivityInfoDialog activityInfoDialog) {
                    reference = new WeakReference<>(activityInfoDialog);
            }

            @Override
            public void run() {
                     reference.get().ifVerify();
            }
        }

    /**
     * Weakly holds the dialog and calls runQuit on a worker thread. It is used both for
     * withdrawing an application and for quitting an accepted activity.
     */
    private static class QuitRunnable implements Runnable {
        private WeakReference<ActivityInfoDialog> reference;

            QuitRunnable(ActivityInfoDialog activityInfoDialog) {
                reference = new WeakReference<>(activityInfoDialog);
        }

        @Override
        public void run() {
            reference.get().runQuit();
        }
    }

    /**
     * Shared click handler for the views in the user row, the applicants button and the
     * description, dispatched on the view id.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.dialog_activity_user_info_icon_imgvw:
                                            clickIcon();
                                     break;

                case R.id.dialog_activity_user_info_nickname_txt:
                                                  clickUsrNickname();
                                      break;
                case R.id.dialog_activity_user_info_care_btn:
                                                // The follow button stays disabled until handleMy
                                                // re-enables it on a limit or failure reply; on
                                                // success it is hidden instead.
                                                careBtn.setEnabled(false);
                                                new Thread(new ConcernRunnable(ActivityInfoDialog.this)).start();
                         break;
                    case R.id.dialog_activity_user_info_chat_btn:
                                            clickChat();
                                     break;
                          case R.id.dialog_activity_info_apply_usrs:
                                            showApplyUsrs();
                                 break;
                                case R.id.dialog_activity_info_desc_txt:
                                                     try {
                                    if (enableDescClickable) {
                                                                ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(
                                                    mActivity);
                                                            mShowActivityAdressDetail.showDetail(activityInfo.getDouble("latitude"),
                                                    activityInfo.getDouble("longitude"), activityInfo.getString("desc"),
                                                    activityInfo.getInt("type"), "");
                                            }
                                 } catch (Exception ignored) {
                         }
                               break;
            }
        }
    }

    /**
     * Click handler of the confirm sheet's single option. Its mDialog is that confirm sheet, not
     * the info sheet.
     */
    private class MyDialogListener implements View.OnClickListener {
        private Dialog mDialog;
        private int flag;

        MyDialogListener(Dialog dialog, int flag) {
            super();
            mDialog = dialog;
            this.flag = flag;
        }

        @Override
        public void onClick(View v) {
            if (mDialog != null) {
                // The confirm sheet closes before the lock check, so a tap while another request
                // is running closes it and only shows the "wait" toast.
                mDialog.dismiss();

                if (!lock) {
                    lock = true;

                    switch (flag) {
                        case FLAG_CANCEL_ACTIVITY:
                            new Thread(new CancelRunnable(ActivityInfoDialog.this)).start();
                            break;
                        case FLAG_QUIT_ACTIVITY:
                            new Thread(new QuitRunnable(ActivityInfoDialog.this)).start();
                            break;
                              // Any other flag gives the lock back at once, since no thread will
                              // release it.
                              default:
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
     * Holds the dialog weakly. A message that arrives after the dialog object has been collected
     * is dropped instead of touching stale views.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ActivityInfoDialog> reference;

            MyHandler(ActivityInfoDialog activityInfoDialog) {
                reference = new WeakReference<>(activityInfoDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityInfoDialog dialog = reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }

    /**
     * Passed to the organizer's homepage. When the user edits the remark there, the nickname label
     * shows the new remark, or falls back to the JSON nickname when the remark is cleared.
     */
    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {
        @Override
        public void refresh(String remark) {
            try {
                if (!remark.isEmpty()) {
                    nickNameTxt.setText(remark);
                } else {
                    String nickname = activityInfo.getString("nickname");

                    nickNameTxt.setText(nickname);
                }
} catch (Exception ignored) {

            }
                          }
     }

    /**
     * Closes the sheet on a quick downward swipe. It measures raw screen Y between DOWN and UP, so
     * the result does not depend on which child view received the touch.
     */
    private class MyVwTouchListener implements View.OnTouchListener {
        private float downY = 0;
        private float upY = 0;

        private long touchDownTs;

                         Dialog mDialog;

                     MyVwTouchListener(Dialog dialog) {
                mDialog = dialog;
            }

            @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch ((motionEvent.getAction() & MotionEvent.ACTION_MASK)) {
                case MotionEvent.ACTION_DOWN: {
                    touchDownTs = System.currentTimeMillis();

                    downY = motionEvent.getRawY();
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    try {
                        // For example, at 1080 px the finger must move down more than 129.6 px,
                        // within under 480 ms of the DOWN event, for the sheet to close.
                        long nowTs = System.currentTimeMillis();

                        upY = motionEvent.getRawY();
                        // a quick downward swipe closes the dialog
                        if (upY - downY > screenWidth * 0.12f && nowTs - touchDownTs < 480) {
                            if (mDialog != null) {
                                mDialog.dismiss();
                            }
                        }
} catch (Exception ignored) {

                    }
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the click listeners on the same
            // views still fire.
            return false;
        }
    }

    /**
     * Carries the icon name and URL to a worker thread and calls runUsrIcon there. The dialog is
     * held weakly.
     */
    private static class UsrIconRunnable implements Runnable {
        private String iconName;
        private String iconUrl;

        private WeakReference<ActivityInfoDialog> reference;

            UsrIconRunnable(String iconName, String iconUrl, ActivityInfoDialog activityInfoDialog) {
                this.iconName = iconName;
                this.iconUrl = iconUrl;

                reference = new WeakReference<>(activityInfoDialog);
        }

        @Override
        public void run() {
            reference.get().runUsrIcon(iconName, iconUrl);
        }
    }

    /**
     * Opens the applicant list for this activity. When it closes, the dismiss listener recomputes
     * the new-applicant dot.
     */
    private void showApplyUsrs() {
        try {
             String invitationId = activityInfo.getString("id");
             UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_ACTIVITY_APPLY_USR_LIST);
            mUserListDialog.setInviteId(invitationId);

            mUserListDialog.setDismissListener(new ApplyingUsrDialogDismissListener());
            mUserListDialog.showDialog();
         } catch (Exception ignored) {
        }
    }

    /**
     * Recomputes the new-applicant dot once the applicant list closes, since viewing the list may
     * change what setApplyUsrFlag reports.
     */
    private class ApplyingUsrDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
                 try {
                     setApplyUsrFlag();
                 } catch (Exception ignored) {

             }
         }
    }

    /**
     * Opens the organizer's homepage from the JSON identity fields. Any missing field just means
     * nothing opens.
     */
    private void clickUsrNickname() {
            try {
                 String iconName = activityInfo.getString("iconName");
                String iconUrl = activityInfo.getString("iconUrl");
             String organizerPhone = activityInfo.getString("phone");
                String nickname = activityInfo.getString("nickname");
                     MyUserInfo mUserInfo = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);
                UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mActivity, mUserInfo);

                mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
                      mUserHomepageDialog.setOuterNavigationBarColor(0xFFF5F5F5);
                       mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_ACTIVITY_ORGANIZER);
        } catch (Exception ignored) {
            }
         }

    /**
     * If no icon has been set yet, a tap retries the download instead of opening the profile. Once
     * an icon is present, it opens the organizer's info dialog with the local remark and the
     * activity's province and city.
     */
    private void clickIcon() {
        try {
            String iconName = activityInfo.getString("iconName");
                  String iconUrl = activityInfo.getString("iconUrl");
           String organizerPhone = activityInfo.getString("phone");
               String province = activityInfo.getString("province");
            String city = activityInfo.getString("city");

            if (iconImgVw.getDrawable() == null) {
                new Thread(new UsrIconRunnable(iconName, iconUrl, ActivityInfoDialog.this)).start();
            } else {
                                                          String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, mUserPhone, organizerPhone);

                                                       UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, organizerPhone, 1, remark, 0);
                                                                   mUsrInfoDialog.setProvinceAndCity(province, city);
                                                             mUsrInfoDialog.setOuterNavigationBarColor(0xFFF5F5F5);
                                 mUsrInfoDialog.showDialog();
                            }
                            } catch (Exception ignored) {
                    }
                     }

    /**
     * With a chat already open, this closes that chat and this sheet, then opens a new chat with
     * the organizer 288 ms later. mDialog is cleared, so a later cancellation result skips its
     * dismiss. Without an open chat, the new chat opens at once and this sheet stays.
     */
    private void clickChat() {
        try {
            final ChatDialog mChatDialogOri = mActivity.getChatDialog(false);

            if (mChatDialogOri.isShowing()) {
                mChatDialogOri.dismissDialog();
                mDialog.dismiss();
                mDialog = null;

                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String iconName = activityInfo.getString("iconName");
                              String iconUrl = activityInfo.getString("iconUrl");
                               String organizerPhone = activityInfo.getString("phone");
                          String nickname = activityInfo.getString("nickname");
                           MyUserInfo myUserInfo = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);

                   ChatDialog mChatDialog = mActivity.getChatDialog(true);
                      mChatDialog.setDismissListener(null);
                               mChatDialog.setOuterNavigationBarColor(0xFFF5F5F5);
                             mChatDialog.showDialog(myUserInfo);
                         } catch (Exception ignored) {
                    }
                         }
            }, 288);
            } else {
                String iconName = activityInfo.getString("iconName");
                      String iconUrl = activityInfo.getString("iconUrl");
                        String organizerPhone = activityInfo.getString("phone");
               String nickname = activityInfo.getString("nickname");
                MyUserInfo myUserInfo = new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);

                           ChatDialog mChatDialog = mActivity.getChatDialog(true);
                           mChatDialog.setDismissListener(null);
             mChatDialog.setOuterNavigationBarColor(0xFFF5F5F5);
                 mChatDialog.showDialog(myUserInfo);
         }
        } catch (Exception ignored) {
            }
    }

    /**
     * Writes a relative day label for the activity date, using nowStr as "today": a label for
     * today, one for tomorrow, or otherwise the weekday name.
     */
    private void setDate(TextView dateTxt) {
        try {
            String activityDateStr = activityInfo.getString("date");

                // nowStr must begin with an 8-digit yyyyMMdd date. The tomorrow calendar is a
                // clone moved forward one day, so month and year ends are handled by Calendar.
                Calendar todayCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", nowStr.substring(0, 8));
                 Calendar tomorrowCalendar = (Calendar) todayCalendar.clone();
                tomorrowCalendar.add(Calendar.DATE, 1);

                int nowHour = Integer.parseInt(nowStr.substring(8, 10));

                Calendar activityDateCalendar = MyDateUtil.dataToCalendar("yyyyMMdd", activityDateStr);

                String content;
            // Both calendars come from the same parser and pattern, so comparing their instants
            // matches whole dates.
            if (todayCalendar.compareTo(activityDateCalendar) == 0) {
                                         if (nowHour <= -1) {
                                                 content = "明天";
                                       } else {
                            content = "今天";
                        }
                       } else {
                               if (tomorrowCalendar.compareTo(activityDateCalendar) == 0) {
                             if (nowHour <= -1) {
                                                       content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
                               } else {
                                         content = "明天";
                                                   }
                      } else {
                                // Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so
                                // the helper receives 0 for Sunday through 6 for Saturday.
                                content = MyDateUtil.getDayOfWeek(activityDateCalendar.get(Calendar.DAY_OF_WEEK) - 1);
                   }
                                   }

            dateTxt.setText(content);

                                } catch (Exception ignored) {
            }

                      }

    /**
     * The time label is hidden when the helper returns an empty string for the "time" code. A
     * missing field leaves the label as it is in the layout.
     */
    private void setTime(TextView timeTxt) {
                        try {
                      int activityTime = activityInfo.getInt("time");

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
     * A count of 1 is shown as "不限" ("no limit"); any other value is shown as the number plus "人",
     * for example 4 gives "4人".
     */
    private void setPeopleCount(TextView peopleCountTxt) {
                         try {
                              int peopleCount = activityInfo.getInt("peopleCount");

                           String s;
                if (peopleCount == 1) {
                      s = "不限";
                } else {
                              s = peopleCount + "人";
            }

                           peopleCountTxt.setText(s);
                         } catch (Exception ignored) {
        }
                     }

    /**
     * 0 shows "不限" ("no limit"), and 1 and 2 show the male and female labels. Any other value
     * leaves the text empty.
     */
    private void setOtherSex(TextView otherSexTxt) {
                     try {
                             int otherSex = activityInfo.getInt("otherSex");

                         String s = "";
            if (otherSex == 0) {
                 s = "不限";
            } else if (otherSex == 1) {
                     s = "小哥哥";
                           } else if (otherSex == 2) {
                     s = "小姐姐";
                }

              otherSexTxt.setText(s);
                      } catch (Exception ignored) {
        }
                       }

    /**
     * 0 means splitting the bill ("AA") and 1 means the organizer pays. Any other value leaves the
     * text empty.
     */
    private void setPayment(TextView paymentTxt) {
        try {
              int payment = activityInfo.getInt("payment");

                String s = "";
               if (payment == 0) {
                     s = "AA";
             } else if (payment == 1) {
                                   s = "发起人买单";
                      }

                      paymentTxt.setText(s);
                       } catch (Exception ignored) {

                    }
    }

/**
 * Maps "type" 0–5 to the matching icon. Any other value, or a missing field, keeps the layout's
 * default image.
 */
private void setTypeImage(ImageView imgvw) {
        try {
            int type = activityInfo.getInt("type");
                      switch (type) {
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
 * Runs on a worker thread. It does nothing while offline, and download failures are swallowed, so
 * the icon stays empty and a tap on it retries.
 */
private void runUsrIcon(String iconName, String iconUrl) {
                       if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                           try {
            // A resize suffix is added to the URL. For example, with mImgvwMyUserIconL = 120 the
            // request ends in "@s_2,w_120,h_120,f_webp,q_100".
            String iconUrlWithExtraInfo = iconUrl + "@s_2" + ",w_" + mImgvwMyUserIconL + ",h_"
                      + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100";

            Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrlWithExtraInfo, mImgvwMyUserIconL);

            if (mBmp != null) {
                Message msg = new Message();
                 msg.what = MSG_SHOW_ICON;
                // A mutable copy is rounded for display, so the downloaded bitmap itself stays as
                // it was and is then written to the cache under the key that showDialog reads.
                msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), iconL);

                myHandler.sendMessage(msg);

                HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmp, Bitmap.CompressFormat.WEBP);
            }
                                } catch (Exception ignored) {
                    }
                      }
}

     /**
      * Worker-thread follow request with flag=2. "1200" reports success with isMutualFans and
      * records the follow locally; "1210" means the follow limit was reached. Any other status or
      * an exception reports failure, so the button is re-enabled.
      */
     private void runConcern() {
                try {
                          String organizerPhone = activityInfo.getString("phone");

                String urlStr = "https://service.example/memory/care" + "?phone="
                    + mUserPhone + "&security="
                                + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=2&carephone="
                         + organizerPhone;

            String result = GetDataFromServer.getAesStringFromServer(urlStr);

                     JSONObject mJSONObjectAll = (JSONObject) (new JSONObject(result)).get("care");

                String flag = mJSONObjectAll.getString("status");

                               if ("1200".equals(flag)) { // 关注成功
                                            Message msg = new Message();
                     msg.what = MSG_CARE_SUCCESSFULLY;
                    msg.arg1 = mJSONObjectAll.getInt("isMutualFans");
                                                       myHandler.sendMessage(msg);
                                                     MyImageInfoHelper.setFollowStatus(mActivity, mUserPhone, organizerPhone, 1);
                                              } else if ("1210".equals(flag)) {
                               myHandler.sendEmptyMessage(MSG_CARE_LIMITED);
                           } else {
                              myHandler.sendEmptyMessage(MSG_CARE_FAILED);
                                                            } // failed
                } catch (Exception ignored) {
                    myHandler.sendEmptyMessage(MSG_CARE_FAILED);
                   }
        }

    /**
     * Runs on the main thread for every worker result. A single outer catch means an exception
     * ends handling of that one message quietly.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_SHOW_ICON: {
                    iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
                    // The new icon fades in over 255 ms, with the drawable's alpha going from 0 to
                    // 255.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImgVw.getDrawable(), "alpha", 0, 255);
                    objectAnimator.setDuration(255);
                    objectAnimator.start();
                    break;
                }
                case MSG_CARE_SUCCESSFULLY: {
                    // After a successful follow the host data is refreshed and the follow button
                    // is hidden, so it cannot be tapped again.
                    mActivity.refreshData2(true, 0);
                    careBtn.setVisibility(View.GONE);
                    int isMutualFans = msg.arg1;
                    break;
                }
                case MSG_CARE_LIMITED:
                    careBtn.setEnabled(true);
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.care_limited), screenWidth);
                    break;
                case MSG_CARE_FAILED:
                    careBtn.setEnabled(true);
                    break;
                // An application that needs approval switches the button to "withdraw". A direct
                // acceptance tells the host that the activity changed, switches to "quit", and for
                // study events shows a join reminder.
                case MSG_APPLY_SUCCESSFULLY:
                    if (msg.arg1 == ACTIVITY_STATUS_APPLYING) {
                        setBottomBtnCancelApply();
                    } else if (msg.arg1 == ACTIVITY_STATUS_ACCEPTED) {
                        mActivity.doAfterChangeActivity();
                        setBottomBtnQuit();

                        // getInt throws if eventFlag is missing, but the button has already been
                        // switched by then, so only the reminder is skipped.
                        if (activityInfo.getInt("eventFlag") == MyActivityInfo.EVENT_FLAG_STUDY) {
                            new RemindDialog(mActivity, screenWidth).showRemind(R.drawable.dialog_bg12,
                                    R.drawable.study_event_success, "成功加入自习",
                                    mActivity.getString(R.string.my_study_path));
                        }
                    }
                    break;
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                    break;
                case MSG_QUIT_SUCCESSFULLY:
                    // After quitting or withdrawing, the button returns to its apply form and the
                    // host is told that the activity changed; the status tag is hidden by
                    // setBottomBtnApply.
                    setBottomBtnApply();
                    mActivity.doAfterChangeActivity();
                    break;
                case MSG_CANCEL_SUCCESSFULLY:
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.activity_be_canceled), screenWidth);
                    // mDialog is null after clickChat has closed the sheet, in which case there is
                    // nothing to dismiss.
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
                case MSG_GET_IF_VERIFY:
                    try {
                        int ifVerified = msg.arg1;
                        // A verified result is stored locally, so later applies skip the check,
                        // and then the apply proceeds. Any other value opens the verification
                        // dialog.
                        if (ifVerified == 1) {
                            MyLocalInfo.setVerifyInfo(mActivity, mUserPhone, true);
                            applyActivity();
                        } else {
                            new VerifyDialog(mActivity).showDialog();
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

                 /**
                  * Sets the map-refresh callback that runs after a confirmed cancellation.
                  */
                 public void setRefreshMap(SubviewAppointmentMap.RefreshMap refreshMap) {
                mRefreshMap = refreshMap;
            }

             /**
              * Sets the list-refresh callback that runs after a confirmed cancellation.
              */
             public void setRefreshActivityList(ActivityListDialog.RefreshActivityList refreshActivityList) {
                mRefreshActivityList = refreshActivityList;
            }

            /**
             * Must be set before the user taps the description; the flag is read at click time.
             */
            public void setEnableDescClickable(boolean enableDescClickable) {
        this.enableDescClickable = enableDescClickable;
    }

    /**
     * Shows a second bottom sheet with a title and one confirm option for cancelling or quitting.
     * Its navigation bar is white while it is open, and on dismiss it is set back to 0xFFF5F5F5,
     * the info sheet's color.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showConfirmDialog(int flag) {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,
                true);
        mView.setBackgroundResource(R.drawable.dialog_bg12);

        mActivity.setNavigationBarColor(0xFFFFFFFF);

                      int imgMT;
    int iconImgL;

                    iconImgL = (int) (screenWidth * 0.080f);
        imgMT = (int) (screenWidth * 0.120f);

    View icon = mView.findViewById(R.id.dialog_show_options_icon);
        ViewGroup.MarginLayoutParams iconMLP = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
           iconMLP.width = iconImgL;
             iconMLP.height = iconImgL;
          iconMLP.topMargin = imgMT;
            icon.setLayoutParams(iconMLP);
        icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
     icon.setVisibility(View.VISIBLE);

    int titlePT = (int) (screenWidth * 0.060f);
    int titlePB = (int) (screenWidth * 0.000f);

    TextView title = mView.findViewById(R.id.dialog_show_options_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                  title.setPadding(0, titlePT, 0, titlePB);
      title.setVisibility(View.VISIBLE);

    int dividerMW = (int) (screenWidth * 0.050f);

                    View divider = mView.findViewById(R.id.dialog_show_options_divider);
          divider.setVisibility(View.VISIBLE);
                   ViewGroup.MarginLayoutParams divider_MLP = (ViewGroup.MarginLayoutParams) divider
                           .getLayoutParams();
                      divider_MLP.height = 7;
        divider_MLP.setMargins(dividerMW, 0, dividerMW, 0);
       divider.setLayoutParams(divider_MLP);
               divider.setVisibility(View.GONE);

                         LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams container_MLP = (ViewGroup.MarginLayoutParams) container
                .getLayoutParams();
        container_MLP.setMargins(0, 0, 0, 0);
                                   container.setLayoutParams(container_MLP);

        // This local dialog shadows the info sheet field. It is passed to MyDialogListener so that
        // confirming closes only this sheet.
        final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

         int p1 = (int) (screenWidth * 0.070f);
      int p2 = (int) (screenWidth * 0.150f);

       TextView mView1 = new TextView(mActivity);
        mView1.setTextColor(0xFF666666);
        // The option's large bottom padding gives the sheet its height. On Lollipop and later it
        // grows by navigationBarH, so the tap target sits above the translucent navigation bar.
        mView1.setPadding(0, p1, 0, p2);
        mView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
        mView1.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mView1.setLayoutParams(params);
        mView1.setText("确认");
        mView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Tapping the confirm text runs MyDialogListener, which takes the lock and starts the
        // cancel or quit thread for this flag.
        mView1.setOnClickListener(new MyDialogListener(mDialog, flag));
        container.addView(mView1);

        // Picks the study or regular wording from eventFlag. A missing eventFlag falls back to the
        // regular wording, and FLAG_DELETE_ACTIVITY leaves the title empty.
        switch (flag) {
            case FLAG_DELETE_ACTIVITY:
                break;

            case FLAG_CANCEL_ACTIVITY:
                try {
                    if (activityInfo.has("eventFlag")) {
                        int eventFlag = activityInfo.getInt("eventFlag");

                        if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
                            title.setText(mActivity.getString(R.string.sure_to_cancel_study_activity));
                        } else {
                            title.setText(mActivity.getString(R.string.sure_to_cancel_activity));
                        }
                    } else {
                        title.setText(mActivity.getString(R.string.sure_to_cancel_activity));
                    }
                } catch (Exception ignored) {

                }

                break;
            case FLAG_QUIT_ACTIVITY:
                try {
                    if (activityInfo.has("eventFlag")) {
                        int eventFlag = activityInfo.getInt("eventFlag");

                        if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
                            title.setText(mActivity.getString(R.string.sure_to_quit_study_activity));
                        } else {
                            title.setText(mActivity.getString(R.string.sure_to_quit_activity));
                        }
                    } else {
                        title.setText(mActivity.getString(R.string.sure_to_quit_activity));
                    }
                } catch (Exception ignored) {

}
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

        // Same system-bar setup as the info sheet, plus a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                              w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                      | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                              w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                       mView1.setPadding(0, p1, 0, navigationBarH + p2);
            } catch (Exception ignored) {
       }
             }

                w.setWindowAnimations(R.style.dialogWindowAnim3);
        }
}
