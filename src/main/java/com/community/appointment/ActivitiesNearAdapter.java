/*
 * Binds a shared list of MyActivityInfo events to reusable list rows, sizing every row part as a
 * fraction of the screen width and every text size from MyApplication.appTxtSize. getView hands
 * off to getMyView, which builds a NearActivityInfoHolder once per inflated row and then refills
 * it for each position. Organizer icons come from a local file or from a background download that
 * MyIconHandler applies on the main thread. Taps open event, address, share, user and report
 * dialogs; before a dialog opens for someone else's event, a worker thread fetches the viewer's
 * status and MyHandler shows the dialog. The host's mainLyt and titleLyt slide out and back in
 * around these dialogs.
 */
package com.community.appointment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.community.dialog.ReportDialog;
import com.community.dialog.Share2OtherApp;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ActivitiesNearAdapter extends BaseAdapter{

    /**
     * Read only when a row is first inflated, so setVerifyBgRes must be called before rows are
     * created; rows that already exist keep the background they were built with.
     */
    private int verifyBgRes = R.drawable.verify_flag_bg;
    /**
     * Passed into every ActivityInfoDialog opened from a row; it stays null, and is passed as
     * null, until setRefreshMap is called.
     */
    private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
    /**
     * Passed into every ActivityInfoDialog opened from a row, like mRefreshMap; null until
     * setRefreshActivityList is called.
     */
    private ActivityListDialog.RefreshActivityList mRefreshActivityList = null;
    /**
     * Reference "now" string handed to the ActivityAdapterHelper date formatters and to
     * ActivityInfoDialog; it is empty until setNowStr is called.
     */
    private String nowStr = "";
    
    /**
     * Host layouts that slide out while a dialog covers the list and slide back in on dismiss.
     * Every animation step is skipped unless both this field and titleLyt are non-null.
     */
    private RelativeLayout mainLyt = null;  
    private RelativeLayout titleLyt = null;
    
    /**
     * Applied only in the inflation branch of getMyView, so changing it affects newly inflated
     * rows and not recycled ones.
     */
    private boolean showEventTypeImg = true;
    /**
     * When true, a row shows a date header whenever its date differs from the row above it.
     */
    private boolean showDateTitle = false;
    
    /**
     * Message codes sent to MyHandler. Only MSG_GET_ACTIVITY_STATUS and MSG_TOAST have their own
     * branch in handleMy.
     */
    private final int MSG_GET_ACTIVITY_STATUS = 3;
    
    private final int MSG_SHOW_PROGRESS = 4;
    private final int MSG_HIDE_PROGRESS = 5;
    private final int MSG_TOAST = 6;
    /**
     * The value 1 gives every event dialog opened from this adapter the outer navigation bar color
     * 0xffe8e8e8; any other value leaves the dialog's own color.
     */
    private int fromWhere = 0; 
    
    /**
     * One flag steers four things: the lighter description background at inflation, whether a
     * non-study description tap opens the address detail, the dialog's description clickability,
     * and the light mode of the share dialog.
     */
    private boolean enableDescClickable = true;
    
    private CommunityActivity activity;
    /**
     * The caller's list is held by reference rather than copied, so the caller's edits appear
     * after notifyDataSetChanged. The copy-on-write list lets worker threads and the UI read it
     * while it changes.
     */
    private volatile CopyOnWriteArrayList<MyActivityInfo> mData;
    private int screenWidth;
    
    /**
     * Side length of the organizer icon view and the diameter of the round bitmap cut for it; for
     * example, on a 1080 px wide screen it is (int)(108.0) = 108.
     */
    private int organizerIconL;
    /**
     * Pixel size requested from the server for downloaded icons; copied from the activity once at
     * construction.
     */
    private int mImgvwUserIconL;
    private String myPhone;
    
    private MyProgressDialog mMyProgressDialog;
    
    /**
     * Added to the bottom margin of the long-press options sheet on Lollipop and later, where the
     * sheet draws under a translucent navigation bar.
     */
    private int navigationBarH;
    
    /**
     * Built in the constructor with the no-argument Handler constructor, which binds it to the
     * Looper of the constructing thread. The adapter must therefore be created on the main thread,
     * because MyHandler opens dialogs.
     */
    private MyHandler myHandler;
    
    /**
     * Screen metrics and the user phone are copied from the activity once, so later changes to
     * those activity fields do not reach this adapter. Example: with screenWidth 1080,
     * organizerIconL is 108.
     */
    public ActivitiesNearAdapter(CommunityActivity activity, CopyOnWriteArrayList<MyActivityInfo> mData){
        this.activity = activity;
        this.mData = mData;
        this.screenWidth = activity.screenWidth;
        this.organizerIconL = (int) (screenWidth * 0.1f);
        this.mImgvwUserIconL = activity.mImgvwMyUserIconL;
        
        this.myPhone = activity.mUserPhone;
        this.mMyProgressDialog = new MyProgressDialog(activity,screenWidth);
        
        this.navigationBarH = activity.navigationBarH;
        
        myHandler = new MyHandler(this);
    }
    
    /**
     * Takes effect only for rows inflated after this call, because verifyBgRes is applied in the
     * inflation branch of getMyView.
     */
    public void setVerifyBgRes(int verifyBgRes) {
        this.verifyBgRes = verifyBgRes;
    }
    
    public void setRefreshMap(SubviewAppointmentMap.RefreshMap mRefreshMap) {
        this.mRefreshMap = mRefreshMap;
    }
    
    public void setRefreshActivityList(ActivityListDialog.RefreshActivityList mRefreshActivityList) {
        this.mRefreshActivityList = mRefreshActivityList;
    }
    
    /**
     * Only dialogs and rows bound after this call use the new value, so notifyDataSetChanged is
     * needed to reformat visible dates.
     */
    public void setNowStr(String now) {
        this.nowStr = now;
    }

    /**
     * Reads the size live from the shared list, so a list that changes without
     * notifyDataSetChanged can briefly disagree with the ListView's cached count.
     */
    @Override
    public int getCount() {
        return this.mData.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mData.get(position);
    }

    /**
     * The row position serves as the id, so ids are not stable when items are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Set together with setTitleLyt; if either is missing, every slide-out and slide-in animation
     * in this adapter is skipped.
     */
    public void setMainLyt(RelativeLayout l) {
        this.mainLyt = l;
    }
    
    public void setTitleLyt(RelativeLayout l) {
        this.titleLyt = l;
    }

    /**
     * getMyView catches its own exceptions and shows a toast. This outer catch is a second guard
     * that returns the convertView unchanged, which is null for a row that was never inflated.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            return getMyView(position,view,parent);
        } catch (Exception e) {
        }
        return view;
    }
    
    public void setShowEventTypeImg(boolean show) {
        this.showEventTypeImg = show;
    }
    
    /**
     * On a fresh row it inflates the layout, sizes every child and stores a holder in the view's
     * tag. On every call it then rebinds text sizes, organizer data, event data and listeners for
     * the given position. Each optional view is explicitly shown or hidden in both cases, so a
     * recycled row does not keep the previous item's state.
     */
    private View getMyView(int position, View view, ViewGroup parent) {
        try {
        // A position outside the list throws here; the exception is caught at the end of the
        // method and shown as a toast.
        MyActivityInfo myActivityInfo = this.mData.get(position);
        NearActivityInfoHolder holder;
        MyUserInfo myUserInfo = myActivityInfo.getOrganizer();
        // A recycled view always carries the holder that the inflation branch stored with setTag.
        if(view != null) {
            holder = (NearActivityInfoHolder)view.getTag();
        }else {
            holder = new NearActivityInfoHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.activity_info_near_item, null);
            
            holder.iconNameTxt = (TextView) view.findViewById(R.id.activity_near_info_item_icon_name_txt);
            // Cleared so that the icon-name comparison further down treats a freshly inflated row
            // as showing no icon yet.
            holder.iconNameTxt.setText("");
            
            //初始化mainLyt
            int mainLytMW = (int) (screenWidth * 0.030f);
            int mainLytMT = (int) (screenWidth * 0.045f);
            holder.mainLyt = (LinearLayout) view.findViewById(R.id.activity_near_info_item_mainlyt);
            ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) holder.mainLyt.getLayoutParams();
            mainLytParams.setMargins(mainLytMW, mainLytMT, mainLytMW, 0);
            holder.mainLyt.setLayoutParams(mainLytParams);
            
            //初始化titleLyt
            holder.titleLyt = (LinearLayout) holder.mainLyt.findViewById(R.id.activity_near_info_item_title_lyt);
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) holder.titleLyt.getLayoutParams();
            // Title margins of 0.018, 0.020 and 0.033 of the width; at 1080 px these are 19, 21
            // and 35.
            titleLytParams.setMargins((int) (screenWidth * 0.018f), (int) (screenWidth * 0.020f), 0, (int) (screenWidth * 0.033f));
            holder.titleLyt.setLayoutParams(titleLytParams);
            
            int pushFlagVwL = (int) (screenWidth * 0.026f);//图标宽度
            int pushFlagVwMR = (int) (screenWidth * 0.015f);//图标margines
            int pushFlagVwMH = (int) (screenWidth * 0.028f);//图标margines
            // The small flag beside the date header is a square 0.026 of the width wide, 28 px at
            // 1080.
            holder.titleFlag = holder.titleLyt.findViewById(R.id.activity_near_info_item_title_flag);
            ViewGroup.MarginLayoutParams titleFlagParams = (ViewGroup.MarginLayoutParams) holder.titleFlag.getLayoutParams();
            titleFlagParams.width = pushFlagVwL;
            titleFlagParams.height = pushFlagVwL;
            titleFlagParams.setMargins((int) (screenWidth * 0.025f), pushFlagVwMH, pushFlagVwMR, pushFlagVwMH);
            holder.titleFlag.setLayoutParams(titleFlagParams);
            
            // Right padding keeps long header text clear of the row edge; the header text size
            // itself is set at bind time.
            holder.titleTxt = (TextView) holder.titleLyt.findViewById(R.id.activity_near_info_item_title_txt);
            holder.titleTxt.setPadding(0, 0, (int) (screenWidth * 0.036f), 0);
            holder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.titleTxt.setTextColor(0xff887755);
            
            //初始化organizerLyt
            int organizerLytH = (int) (screenWidth * 0.11f);
            // The organizer strip is 0.11 of the width tall so that it can hold the 0.10-wide
            // icon.
            RelativeLayout organizerLyt = (RelativeLayout) view.findViewById(R.id.activity_near_info_item_organizer_lyt);
            ViewGroup.MarginLayoutParams organizerLytParams = (ViewGroup.MarginLayoutParams) organizerLyt.getLayoutParams();
            organizerLytParams.height = organizerLytH;
            organizerLytParams.setMargins((int) (screenWidth * 0.025f), (int) (screenWidth * 0.022f), 0, 0);
            organizerLyt.setLayoutParams(organizerLytParams);

            //初始化icon
            holder.organizerIcon = (ImageView) organizerLyt.findViewById(R.id.activity_near_info_item_organizer_icon);
            ViewGroup.MarginLayoutParams organizerIconParams = (ViewGroup.MarginLayoutParams) holder.organizerIcon.getLayoutParams();
            organizerIconParams.height = this.organizerIconL;
            organizerIconParams.width = this.organizerIconL;
            holder.organizerIcon.setLayoutParams(organizerIconParams);
            holder.organizerIcon.setPadding(0, 0, 0, 0);

            holder.verifyImg = (ImageView) organizerLyt.findViewById(R.id.activity_near_info_item_organizer_verified);
            // Uses the verifyBgRes value current at inflation time.
            holder.verifyImg.setBackgroundResource(this.verifyBgRes);
            int verifyImgP = (int)(screenWidth * 0.002f);
            ViewGroup.MarginLayoutParams verifyImgParams = (ViewGroup.MarginLayoutParams) holder.verifyImg.getLayoutParams();
            verifyImgParams.width = (int) (screenWidth * 0.04f);
            verifyImgParams.height = (int) (screenWidth * 0.04f);
            verifyImgParams.setMargins((int) (screenWidth * 0.074f), 0, 0, 0);
            holder.verifyImg.setLayoutParams(verifyImgParams);
            holder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
            
            int nickNameTxtPH = (int)(screenWidth * 0.020f);
            int nickNameTxtPL = (int)(screenWidth * 0.025f);
            int nickNameTxtPR = (int)(screenWidth * 0.009f);
            // Text size is not set here; it depends on appTxtSize and is applied on every bind.
            holder.nickNameTxt = (TextView) organizerLyt.findViewById(R.id.activity_near_info_item_organizer_nickname_txt);
            holder.nickNameTxt.setPadding(nickNameTxtPL, nickNameTxtPH, nickNameTxtPR, nickNameTxtPH);
            holder.nickNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.nickNameTxt.setAlpha(0.7f);
            
            int sexImgVwP = (int) (screenWidth * 0.009f);
            int sexImgVwL = (int)(screenWidth * 0.047f);
            holder.sexFlagImgvw = (ImageView) organizerLyt.findViewById(R.id.activity_near_info_item_organizer_sex_imgvw);
            ViewGroup.MarginLayoutParams sexImgVwParams = (ViewGroup.MarginLayoutParams)holder.sexFlagImgvw.getLayoutParams();
            sexImgVwParams.height = sexImgVwL;
            sexImgVwParams.width = sexImgVwL;            
            holder.sexFlagImgvw.setLayoutParams(sexImgVwParams);
            holder.sexFlagImgvw.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);
            holder.sexFlagImgvw.setAlpha(0.8f);
            
            LinearLayout rightLyt = (LinearLayout)organizerLyt.findViewById(R.id.activity_near_info_right_lyt);
            ViewGroup.MarginLayoutParams rightLytParams = (ViewGroup.MarginLayoutParams)rightLyt.getLayoutParams();
            rightLytParams.rightMargin = (int) (screenWidth * 0.01f);
            rightLyt.setLayoutParams(rightLytParams);
            
            int shareBtnL = (int)(screenWidth * 0.08f);
            int shareBtnP = (int)(screenWidth * 0.013f);
            // The share button gets a pressed-state drawable from PressedButtonUtil; its click
            // listener is attached per bind, and only when the event has JSON.
            holder.shareBtn = (ImageView) rightLyt.findViewById(R.id.activity_near_info_share);
            ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams)holder.shareBtn.getLayoutParams(); 
            shareBtnParams.rightMargin = (int) (screenWidth * 0.016f);
            shareBtnParams.width = shareBtnL;
            shareBtnParams.height = shareBtnL;
            holder.shareBtn.setLayoutParams(shareBtnParams);
            holder.shareBtn.setPadding(shareBtnP, shareBtnP, shareBtnP, shareBtnP);
            holder.shareBtn.setVisibility(View.VISIBLE);
            holder.shareBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.event_share, activity));
            holder.shareBtn.setAlpha(0.6f);
            
            int moreInfoImgL = (int) (screenWidth * 0.085f);//图标宽度
            int moreInfoImgP = (int) (screenWidth * 0.026f);
            int moreInfoImgMH = (int) (screenWidth * 0.013f);//图标margines
            // Same pattern as the share button: fixed look here, listener attached per bind.
            holder.moreInfoImg = (ImageView) rightLyt.findViewById(R.id.activity_near_info_item_more_info);
            ViewGroup.MarginLayoutParams moreInfoImgParams = (ViewGroup.MarginLayoutParams)holder.moreInfoImg.getLayoutParams();
            moreInfoImgParams.height = moreInfoImgL;
            moreInfoImgParams.width = moreInfoImgL;
            moreInfoImgParams.setMargins((int) (screenWidth * 0.018f), moreInfoImgMH, (int) (screenWidth * 0.006f), moreInfoImgMH);
            holder.moreInfoImg.setLayoutParams(moreInfoImgParams);
            holder.moreInfoImg.setAlpha(0.5f);
            holder.moreInfoImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.i_want_to_add_event, activity));
            holder.moreInfoImg.setBackgroundResource(R.drawable.add_to_event_bg);
            holder.moreInfoImg.setPadding(moreInfoImgP, moreInfoImgP, moreInfoImgP, moreInfoImgP);

            //初始化活动的主要信息（类型及时间、距离）
            int activityPadding = (int) (screenWidth * 0.035f);
            int activityPaddingB = (int) (screenWidth * 0.04f);
            holder.activityLyt = (LinearLayout) view.findViewById(R.id.activity_near_info_item_activity_info_lyt);
            ViewGroup.MarginLayoutParams activityLytParams = (ViewGroup.MarginLayoutParams) holder.activityLyt.getLayoutParams();
            activityLytParams.setMargins((int) (screenWidth * 0.05f), (int) (screenWidth * 0.000f), (int) (screenWidth * 0.025f), (int) (screenWidth * 0.022f));
            holder.activityLyt.setLayoutParams(activityLytParams);
            
            int firstLinePadding = (int) (screenWidth * 0.04f);
            int firstLineLytPT = (int) (screenWidth * 0.033f);
            int dateTxtML = (int) (screenWidth * 0.012f);
            int activityTxtPL = (int) (screenWidth * 0.060f);
            int activityTxtPR = (int) (screenWidth * 0.060f);
            int firstLineLytPR = (int) (screenWidth * 0.050f);
            RelativeLayout firstLineLyt = (RelativeLayout) holder.activityLyt.findViewById(R.id.activity_near_info_item_first_line_lyt);
            ViewGroup.MarginLayoutParams firstLineLytParams = (ViewGroup.MarginLayoutParams) firstLineLyt.getLayoutParams();
            // The left margin is activityTxtPL minus dateTxtML, so the first line and the
            // description block start at the same x. At 1080 px that is 64 - 12 = 52.
            firstLineLytParams.setMargins(activityTxtPL - dateTxtML, firstLineLytPT, firstLineLytPR, (int) (screenWidth * 0.04f));
            firstLineLyt.setLayoutParams(firstLineLytParams);

            holder.activityTypeImgvw = (ImageView) firstLineLyt.findViewById(R.id.activity_near_info_item_type_imgvw);
            int typeImgvwL = (int) (screenWidth * 0.080f);
            ViewGroup.MarginLayoutParams typeImgvwParams = (ViewGroup.MarginLayoutParams)holder.activityTypeImgvw.getLayoutParams();
            typeImgvwParams.height = typeImgvwL;
            typeImgvwParams.width = typeImgvwL;
            typeImgvwParams.setMargins(0, 0, 0, 0);
            holder.activityTypeImgvw.setLayoutParams(typeImgvwParams);
            holder.activityTypeImgvw.setPadding(0, 0, 0, (int) (screenWidth * 0.007f));
            holder.activityTypeImgvw.setAlpha(0.5f);
            
            // Fixed at inflation; setShowEventTypeImg must come before rows are built to affect
            // them.
            if(this.showEventTypeImg) {
                holder.activityTypeImgvw.setVisibility(View.VISIBLE);
            }else {
                holder.activityTypeImgvw.setVisibility(View.GONE);
            }

            float dateTxtSize = screenWidth * 0.029f;
            holder.dayTxt = (TextView) firstLineLyt.findViewById(R.id.activity_near_info_item_day_txt);
            holder.dayTxt.setPadding(dateTxtML, 0, 0, 0);

            holder.dateTxt = (TextView) firstLineLyt.findViewById(R.id.activity_near_info_item_date_txt);
            holder.timeTxt = (TextView) firstLineLyt.findViewById(R.id.activity_near_info_item_time_txt);
            
            holder.distanceTxt = (TextView) firstLineLyt.findViewById(R.id.activity_near_info_item_distance_txt);
        
            //活动是否需要经过主办人的同意的提示小图
            holder.agreeLyt = (LinearLayout) firstLineLyt.findViewById(R.id.activity_near_info_item_agree_lyt);

            int needAgreementFlagL = (int)(screenWidth * 0.010f);
            View needAgreementFlag = holder.agreeLyt.findViewById(R.id.activity_near_info_item_agree_flag);
            ViewGroup.MarginLayoutParams needAgreementFlagParams = (ViewGroup.MarginLayoutParams)needAgreementFlag.getLayoutParams();
            needAgreementFlagParams.width = needAgreementFlagL;
            needAgreementFlagParams.height = needAgreementFlagL;
            needAgreementFlagParams.setMargins((int)(screenWidth * 0.035f), 0, (int)(screenWidth * 0.015f), 0);
            needAgreementFlag.setLayoutParams(needAgreementFlagParams);
            needAgreementFlag.setBackgroundResource(R.drawable.agree_flag2);
            
            // appTxtSize 1, 2 and 3 pick 0.029, 0.030 and 0.031 of the width; any other value
            // picks 0.032. This size is fixed for the row's lifetime, unlike the sizes set per
            // bind below.
            float f1;
            if(MyApplication.appTxtSize == 1) {
                f1 = screenWidth * 0.029f;
            }else if(MyApplication.appTxtSize == 2) {
                f1 = screenWidth * 0.030f;
            }else if(MyApplication.appTxtSize == 3) {
                f1 = screenWidth * 0.031f;
            }else {
                f1 = screenWidth * 0.032f;
            }
            
            TextView needAgreementTxt = (TextView) holder.agreeLyt.findViewById(R.id.activity_near_info_item_agree_txt);
            needAgreementTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f1);
            needAgreementTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            needAgreementTxt.setText(activity.getString(R.string.need_agreement_hint));
            
            holder.dateTxt.setPadding((int) (screenWidth * 0.020f), 0, 0, 0);
            int timeTxtML = (int) (screenWidth * 0.010f);
            holder.timeTxt.setPadding(timeTxtML, 0, 0, 0);
            
            holder.dayTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.timeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            
            holder.dayTxt.setAlpha(0.6f);
            holder.dateTxt.setAlpha(0.6f);
            holder.timeTxt.setAlpha(0.6f);
            
            // Overwritten on every bind by the appTxtSize-based distance size, so this value is
            // only an initial one.
            holder.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            holder.distanceTxt.setPadding((int) (screenWidth * 0.020f), 0, 0, 0);
            
            int descPadding = (int) (screenWidth * 0.010f);
            int descPaddingB = (int) (screenWidth * 0.04f);
            int descLytPR = (int) (screenWidth * 0.100f);
            holder.descLyt = (LinearLayout) holder.activityLyt.findViewById(R.id.activity_near_info_item_desc_lyt);
            ViewGroup.MarginLayoutParams descLytParams = (ViewGroup.MarginLayoutParams) holder.descLyt.getLayoutParams();
            // Left margin matches the first line; the right margin of 0.100 of the width keeps the
            // description block narrower than the row.
            descLytParams.setMargins(activityTxtPL - dateTxtML, (int) (screenWidth * 0.040f), descLytPR, (int) (screenWidth * 0.010f));
            holder.descLyt.setLayoutParams(descLytParams);
            // The lighter background is chosen only at inflation, so enableDescClickable has to be
            // set before rows exist.
            if(!this.enableDescClickable) {
                holder.descLyt.setBackgroundResource(R.drawable.event_desc_bg_light);
            }
            int locationImgPadding = (int) (screenWidth * 0.010f);
            holder.locationImg = (ImageView) holder.descLyt.findViewById(R.id.activity_near_info_item_location_img);
            
            int descTxtPW = (int) (screenWidth * 0.050f);
            int descTxtPH = (int) (screenWidth * 0.050f);
            holder.descTxt = (TextView) holder.descLyt.findViewById(R.id.activity_near_info_item_desc_txt);
            holder.descTxt.setPadding(descTxtPW, descTxtPH, descTxtPW, descTxtPH);
            // Extra line spacing of 0.016 of the width is added between description lines, with a
            // multiplier of 1.0.
            holder.descTxt.setLineSpacing(screenWidth * 0.016f, 1.0f);
            holder.descTxt.setTextColor(0xff606060);
            holder.descTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            RelativeLayout extraOutLyt = (RelativeLayout) holder.activityLyt.findViewById(R.id.activity_near_info_extra_info_outter_lyt);

            int extraLytMT = (int) (screenWidth * 0.008f);
            int extraLytMB = (int) (screenWidth * 0.088f);
            LinearLayout extraLyt = (LinearLayout) extraOutLyt.findViewById(R.id.activity_near_info_extra_info_lyt);
            ViewGroup.MarginLayoutParams extraLytParams = (ViewGroup.MarginLayoutParams) extraLyt.getLayoutParams();
            // The bottom margin of 0.088 of the width leaves space beneath the extra-info chips;
            // at 1080 px it is 95.
            extraLytParams.setMargins(activityTxtPL, extraLytMT, activityTxtPR, extraLytMB);
            extraLyt.setLayoutParams(extraLytParams);

            //参与人数、付款方式等附加信息
            int extraTxtPH = (int)(screenWidth * 0.017f);
            int extraTxtPW = (int)(screenWidth * 0.028f);
            holder.extraInfoTxt1 = (TextView) extraLyt.findViewById(R.id.activity_near_info_extra_info_txt1);
            holder.extraInfoTxt2 = (TextView) extraLyt.findViewById(R.id.activity_near_info_extra_info_txt2);
            
            holder.extraInfoTxt3 = (TextView) extraLyt.findViewById(R.id.activity_near_info_extra_info_txt3);
            // Each chip gets 3 px more bottom padding than top padding.
            holder.extraInfoTxt1.setPadding(extraTxtPW, extraTxtPH, extraTxtPW, extraTxtPH + 3);
            holder.extraInfoTxt2.setPadding(extraTxtPW, extraTxtPH, extraTxtPW, extraTxtPH + 3);
            holder.extraInfoTxt3.setPadding(extraTxtPW, extraTxtPH, extraTxtPW, extraTxtPH + 3);
            
            // The second and third chips share one left gap of 0.018 of the width, so all three
            // sit spaced on one line.
            int extraInfoTxt2MW = (int)(screenWidth * 0.018f);
            ViewGroup.MarginLayoutParams extraInfoTxt2Params = (ViewGroup.MarginLayoutParams)holder.extraInfoTxt2.getLayoutParams();
            extraInfoTxt2Params.setMargins(extraInfoTxt2MW, 0, 0, 0);
            holder.extraInfoTxt2.setLayoutParams(extraInfoTxt2Params);
            
            ViewGroup.MarginLayoutParams extraInfoTxt3Params = (ViewGroup.MarginLayoutParams)holder.extraInfoTxt3.getLayoutParams();
            extraInfoTxt3Params.setMargins(extraInfoTxt2MW, 0, 0, 0);
            holder.extraInfoTxt3.setLayoutParams(extraInfoTxt3Params);
            
            holder.extraInfoTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.extraInfoTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.extraInfoTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            
            // Spacer half a screen width tall; it is shown only under the last row, so that row
            // can scroll clear of anything drawn over the bottom of the list.
            int endViewH = (int) (screenWidth * 0.500f);
            holder.endView = view.findViewById(R.id.activity_near_info_item_end);
            ViewGroup.MarginLayoutParams endViewParams = (ViewGroup.MarginLayoutParams) holder.endView.getLayoutParams();
            endViewParams.height = endViewH;
            holder.endView.setLayoutParams(endViewParams);
            
            // Must happen last, so a recycled view never carries a holder with unset fields.
            view.setTag(holder);
        }
        
        // Text sizes are recomputed on every bind, so a change to appTxtSize reaches recycled rows
        // after notifyDataSetChanged. Example: appTxtSize 2 at 1080 px gives 34.56 px.
        float nickNameTxtSize;
        if(MyApplication.appTxtSize == 1) {
            nickNameTxtSize = screenWidth * 0.031f;
        }else if(MyApplication.appTxtSize == 2) {
            nickNameTxtSize = screenWidth * 0.032f;
        }else if(MyApplication.appTxtSize == 3) {
            nickNameTxtSize = screenWidth * 0.033f;
        }else {
            nickNameTxtSize = screenWidth * 0.035f;
        }
        holder.nickNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, nickNameTxtSize);
        
        float descTxtSize;
        if(MyApplication.appTxtSize == 1) {
            descTxtSize = screenWidth * 0.033f;
        }else if(MyApplication.appTxtSize == 2) {
            descTxtSize = screenWidth * 0.035f;
        }else if(MyApplication.appTxtSize == 3) {
            descTxtSize = screenWidth * 0.037f;
        }else {
            descTxtSize = screenWidth * 0.038f;
        }
        holder.descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
        
        float contentTxtSize;
        if(MyApplication.appTxtSize == 1) {
            contentTxtSize = screenWidth * 0.030f;
        }else if(MyApplication.appTxtSize == 2) {
            contentTxtSize = screenWidth * 0.032f;
        }else if(MyApplication.appTxtSize == 3) {
            contentTxtSize = screenWidth * 0.034f;
        }else {
            contentTxtSize = screenWidth * 0.036f;
        }
        holder.dayTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
        holder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
        holder.dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
        
        float distanceTxtSize;
        if(MyApplication.appTxtSize == 1) {
            distanceTxtSize = screenWidth * 0.028f;
        }else if(MyApplication.appTxtSize == 2) {
            distanceTxtSize = screenWidth * 0.029f;
        }else if(MyApplication.appTxtSize == 3) {
            distanceTxtSize = screenWidth * 0.030f;
        }else {
            distanceTxtSize = screenWidth * 0.032f;
        }
        holder.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceTxtSize);
        
        
        float extraInfoTxtSize;
        if(MyApplication.appTxtSize == 1) {
            extraInfoTxtSize = screenWidth * 0.029f;
        }else if(MyApplication.appTxtSize == 2) {
            extraInfoTxtSize = screenWidth * 0.030f;
        }else if(MyApplication.appTxtSize == 3) {
            extraInfoTxtSize = screenWidth * 0.031f;
        }else {
            extraInfoTxtSize = screenWidth * 0.032f;
        }
        holder.extraInfoTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraInfoTxtSize);
        holder.extraInfoTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraInfoTxtSize);
        holder.extraInfoTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraInfoTxtSize);
        
        // The organizer's phone is the key for this viewer's locally stored remark about that
        // organizer.
        String organizerPhone = myUserInfo.getPhone();
        
        //myActivityInfo.getNeedAgreement() == 1表示需要经过对方同意
        if(myActivityInfo.getNeedAgreement() == 1 && myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
            holder.agreeLyt.setVisibility(View.VISIBLE);
        }else {
            holder.agreeLyt.setVisibility(View.GONE);
        }
        
        // INVISIBLE rather than GONE keeps the badge's space, so the layout around the icon does
        // not shift between verified and unverified organizers.
        if(myUserInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG) {
            holder.verifyImg.setVisibility(View.VISIBLE);
        }else {
            holder.verifyImg.setVisibility(View.INVISIBLE);
        }
        String iconName = myUserInfo.getIconName();
        String nickName = myUserInfo.getNickName();
        // Looked up on each bind and written back into myUserInfo, so the user info dialog opened
        // from the icon receives the same remark that is shown as the name.
        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(activity,myPhone,organizerPhone);
        myUserInfo.setRemark(remark);
        // The icon is reloaded only when the row's stored icon name differs. A recycled row
        // showing the same organizer keeps its drawable, and no new download starts.
        if(!(holder.iconNameTxt.getText().toString().equals(iconName))){
            holder.iconNameTxt.setText(iconName);

            //参数完全配置齐全，获取头像图片
            holder.organizerIcon.setImageDrawable(null);
            Bitmap imgIconFromCache = null;
            try {
                // Same file name that runUsrIcon writes after a download, so a second bind of the
                // same organizer is served from disk.
                imgIconFromCache = HandleLocalBitmap.readImgFile(activity,".usrIcon" + iconName);
            } catch (Exception e) {
            }
            if(imgIconFromCache != null) {
                //本地图片读取成功，更新好友信息中的头像
                holder.organizerIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, this.organizerIconL),activity));
            }else{
                //本地图片并不存在，尝试从网络上获取头像
                MyIconHandler handler = new MyIconHandler(holder.organizerIcon, holder.iconNameTxt, iconName, this);
                new Thread(new UsrIconRunnable(handler,myUserInfo,holder.iconNameTxt,position,this)).start();
            }
        }
        
        // A new listener on each bind replaces the one left by the row's previous item.
        holder.organizerIcon.setOnClickListener(new MyIconOnClickListener(myUserInfo, holder.organizerIcon, holder.iconNameTxt,position));
        
        // A non-empty local remark takes the place of the organizer's nickname.
        if(remark.isEmpty()) {
            holder.nickNameTxt.setText(nickName);
        }else {
            holder.nickNameTxt.setText(remark);
        }
        
        holder.nickNameTxt.setOnClickListener(new EnterHomePageListener(myUserInfo));
        
        String organizerSex = myUserInfo.getSex();
        // Only the codes "1" and "2" show a sex icon; null or any other value hides it while
        // keeping its space.
        if("1".equals(organizerSex)){
            holder.sexFlagImgvw.setImageResource(R.drawable.usr_info_sex_male);
            holder.sexFlagImgvw.setVisibility(View.VISIBLE);
        }else if("2".equals(organizerSex)){
            holder.sexFlagImgvw.setImageResource(R.drawable.usr_info_sex_female);
            holder.sexFlagImgvw.setVisibility(View.VISIBLE);
        }else{
            holder.sexFlagImgvw.setVisibility(View.INVISIBLE);
        }
        
        // Example: with 5 items only position 4 shows the spacer. The visibility checks avoid
        // redundant layout passes when the state is already right.
        if(position == this.mData.size() - 1) {//最后一项
            if(holder.endView.getVisibility() != View.VISIBLE) {
                holder.endView.setVisibility(View.VISIBLE);
            }
        }else {
            if(holder.endView.getVisibility() != View.GONE) {
                holder.endView.setVisibility(View.GONE);
            }
        }
        
        int activityType = myActivityInfo.getActivityType();
        // Every view touched in one branch is reset in the other, because a recycled row may have
        // shown the other kind of event. EVENT_FLAG_STUDY hides distance and payment and gives dayTxt a
        // left padding of 0.020 of the width instead of 0.012.
        if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
            holder.distanceTxt.setVisibility(View.GONE);
            holder.extraInfoTxt2.setVisibility(View.GONE);
            
            if(myActivityInfo.getIsEnglish()) {
                if(myActivityInfo.getOrganizerOnline()) {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_english_online);
                }else {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_english_offline);
                }
            }else {
                if(myActivityInfo.getOrganizerOnline()) {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_study);
                }else {
                    holder.activityTypeImgvw.setImageResource(R.drawable.invitation_type_study_offline);
                }
            }
            holder.dayTxt.setPadding((int) (screenWidth * 0.020f), 0, 0, 0);
        }else {
            holder.distanceTxt.setVisibility(View.VISIBLE);
            holder.extraInfoTxt2.setVisibility(View.VISIBLE);
            holder.activityTypeImgvw.setImageResource(ActivityAdapterHelper.getActivityTypeImgResource(activityType));
            holder.dayTxt.setPadding((int) (screenWidth * 0.012f), 0, 0, 0);
        }
        
        // Both strings come from the same activity date; getDateStr also takes nowStr, so relative
        // labels depend on the reference time set by setNowStr.
        holder.dayTxt.setText(ActivityAdapterHelper.getDayStr(myActivityInfo.getActivityDate()));
        holder.dateTxt.setText(ActivityAdapterHelper.getDateStr(myActivityInfo.getActivityDate(),activity,nowStr,true));
        
        // setTime hides the time text entirely when the formatted time is empty.
        setTime(holder.timeTxt, myActivityInfo.getActivityTime());
        
        // A distance of -1 gives empty text; study events hide this view anyway.
        setDistance(holder.distanceTxt,myActivityInfo.getDistance());
        
        holder.descTxt.setText(myActivityInfo.getDesc());
        
        // One long-press listener, keyed by invitation id, is shared by the description views and
        // the whole event block, so a long press anywhere there opens the same options sheet.
        ActivityLongClickListener mActivityLongClickListener = new ActivityLongClickListener(myActivityInfo.getInvitationId());
        
        DescListener mDescListener = new DescListener(myActivityInfo);
        
        //添加点击事件
        holder.descTxt.setOnClickListener(mDescListener);
        holder.locationImg.setOnClickListener(mDescListener);
        holder.descLyt.setOnClickListener(mDescListener);
        
        //添加长按事件
        holder.descTxt.setOnLongClickListener(mActivityLongClickListener);
        holder.locationImg.setOnLongClickListener(mActivityLongClickListener);
        holder.descLyt.setOnLongClickListener(mActivityLongClickListener);

        // The three chips show people count, payment and the other-sex requirement; the payment
        // chip is hidden for study events.
        holder.extraInfoTxt1.setText(ActivityAdapterHelper.getPeopleCount(myActivityInfo.getPeopleCount()));
        holder.extraInfoTxt2.setText(ActivityAdapterHelper.getPaymentStr(myActivityInfo.getPayment()));
        holder.extraInfoTxt3.setText(ActivityAdapterHelper.getOtherSexStr(myActivityInfo.getOtherSex()));

        //设置查看详情和分享的监听事件
        if(myActivityInfo.getActivityInfoJson() != null) {
            holder.moreInfoImg.setOnClickListener(new ActivityItemListener(myActivityInfo.getActivityInfoJson()));
            holder.shareBtn.setOnClickListener(new ShareListener(myActivityInfo));
        }else {
            holder.moreInfoImg.setOnClickListener(null);
            holder.shareBtn.setOnClickListener(null);
        }
        
        //设置长按事件
        holder.activityLyt.setOnLongClickListener(mActivityLongClickListener);
        
        // Only consecutive rows with equal dates share a header. Example: dates A, A, B, A show
        // headers at positions 0, 2 and 3.
        if(this.showDateTitle) {
            //设置显示日期
            if(position > 0 && myActivityInfo.getActivityDate().equals(this.mData.get(position - 1).getActivityDate())) {
                if(holder.titleLyt.getVisibility() != View.GONE) {
                    holder.titleLyt.setVisibility(View.GONE);
                }
            }else {
                if(holder.titleLyt.getVisibility() != View.VISIBLE) {
                    holder.titleLyt.setVisibility(View.VISIBLE);
                }
                
                holder.titleTxt.setText(ActivityAdapterHelper.getActivityTitleDateString(myActivityInfo.getActivityDate(), activity, nowStr));            
                holder.titleFlag.setVisibility(View.VISIBLE);  
                holder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
                
                holder.titleLyt.setBackgroundResource(R.drawable.event_title_date_lyt_bg);
            }
        }else {
            if(holder.titleLyt.getVisibility() != View.GONE) {
                holder.titleLyt.setVisibility(View.GONE);
            }
        }
        } catch (Exception e) {
            // Any failure while binding is shown as a toast carrying the exception message, and
            // the possibly half-bound view is still returned.
            MyToastUtil.showToast(activity, e.getMessage(), screenWidth);
        }
        
        return view;
    }
    
    public void setShowDateTitle(boolean showDateTitle) {
        this.showDateTitle = showDateTitle;
    }

    /**
     * Holds the event JSON captured at bind time and opens the event dialog for it.
     */
    private class ActivityItemListener implements View.OnClickListener{
        private JSONObject activityInfo;

        private ActivityItemListener(JSONObject activityInfo) {
            super();
            this.activityInfo = activityInfo;
        }

        @Override
        public void onClick(View v) {
            showEventInfoDialog(this.activityInfo);
        }  
    }
    
    /**
     * Vibrates, then branches on who organized the event. For the viewer's own event it writes
     * fixed status fields into the JSON and opens the dialog at once. For anyone else's event it
     * starts a thread that asks the server for the viewer's status first. The JSON object is
     * changed in place, so the object held by the MyActivityInfo gains these keys too.
     */
    private void showEventInfoDialog(JSONObject activityInfo) {
        try {
            new VibratorUtil(activity).startVibrator();
            String organizer = activityInfo.getString("phone");
            // The viewer is the organizer, so there is no follow or fan state to fetch; both flags
            // become 0 and the status becomes the organizer status.
            if(organizer.equals(this.myPhone)) {
                //自己的活动，不必请求后台看消息
                activityInfo.put("isInMyCareList", 0);
                activityInfo.put("isInMyFansList", 0);
                activityInfo.put("myActivityStatus", ActivityInfoDialog.ACTIVITY_STATUS_ORGANIZER);
                      
                ActivityInfoDialog dialog = new ActivityInfoDialog(activity,activityInfo,nowStr);
                dialog.setEnableDescClickable(enableDescClickable);
                dialog.setRefreshMap(mRefreshMap);
                dialog.setRefreshActivityList(mRefreshActivityList);
                if(fromWhere == 1) {
                    dialog.setOuterNavigationBarColor(0xffe8e8e8);
                }
                dialog.showDialog();
            }else {
                // Network access runs off the main thread; the dialog is opened later from
                // handleMy.
                new Thread(new GetActivityStatusRunnable(activityInfo,this)).start();
            }
        }catch (Exception e) {
        }
    }
    
    /**
     * Holds the adapter through a WeakReference so the running thread does not itself keep the
     * adapter reachable.
     */
    private static class GetActivityStatusRunnable implements Runnable {

        private JSONObject activityInfo;
        private WeakReference<ActivitiesNearAdapter> reference;

        private GetActivityStatusRunnable(JSONObject activityInfo, ActivitiesNearAdapter a) {
            this.activityInfo = activityInfo;
            this.reference = new WeakReference<>(a);
        }

        @Override
        public void run() {
            ActivitiesNearAdapter a = this.reference.get();
            a.runGetActivityStatus(this.activityInfo);
        }
    }
    
    /**
     * Runs on a worker thread. It requests the viewer's status for one event, copies three fields
     * from the response into the event JSON and posts that JSON to MyHandler, which opens the
     * dialog on the main thread. A failed request or a status other than success ends with only a
     * MSG_HIDE_PROGRESS message.
     */
    private void runGetActivityStatus(JSONObject activityInfo) {
        try {
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            String invitationId = activityInfo.getString("id");
            String organizerPhone = activityInfo.getString("phone");
            
            // The query carries the viewer's phone, a key from MyAppSecurityUtil made from that
            // phone, the event id and the organizer's phone.
            String strUrl= "https://app.example/memory/activity_status?phone="+myPhone
                    +"&security="+ MyAppSecurityUtil.createSecurityKey(myPhone)
                    +"&id="+invitationId + "&organizer=" + organizerPhone;

            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = new JSONObject(result);
            // The useful payload is the nested "activityStatus" object; a missing key throws and
            // falls into the catch below.
            mJSONObjectAll = (JSONObject) mJSONObjectAll.get("activityStatus");
            
            // Only the status string "4500" counts as success.
            if(mJSONObjectAll.getString("status").equals("4500")) {
                activityInfo.put("isInMyCareList", mJSONObjectAll.getInt("isInMyCareList"));
                activityInfo.put("isInMyFansList", mJSONObjectAll.getInt("isInMyFansList"));
                activityInfo.put("myActivityStatus", mJSONObjectAll.getInt("myActivityStatus"));

                // The message carries the same JSON object that the click handler passed in, now
                // holding the three status fields.
                Message message = new Message();
                message.obj = activityInfo;
                message.what = MSG_GET_ACTIVITY_STATUS;
                myHandler.sendMessage(message);
            }else {
                myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        } catch (Exception e) {
            myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }
    
    /**
     * Runs on the main thread through MyHandler and builds the event dialog with the same settings
     * as the own-event branch of showEventInfoDialog.
     */
    private void handleMy(Message msg){
        switch(msg.what){
            case MSG_GET_ACTIVITY_STATUS:{
                JSONObject activityInfo = (JSONObject) msg.obj;

                ActivityInfoDialog dialog = new ActivityInfoDialog(activity,activityInfo,nowStr);
                dialog.setRefreshMap(mRefreshMap);
                dialog.setEnableDescClickable(enableDescClickable);
                dialog.setRefreshActivityList(mRefreshActivityList);
                if(fromWhere == 1) {
                    dialog.setOuterNavigationBarColor(0xffe8e8e8);
                }
                
                dialog.showDialog();
            }
            break;
            case MSG_TOAST:
                MyToastUtil.showToast(activity,(String)msg.obj,screenWidth);
                break;
            default:
                break;
        }
    }
    
    /**
     * Holds the adapter weakly; a message that arrives after the adapter has been collected is
     * dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ActivitiesNearAdapter> reference;

        MyHandler(ActivitiesNearAdapter a) {
            this.reference = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivitiesNearAdapter a = this.reference.get();
            if (a != null) {
                a.handleMy(msg);
            }
        }
    }
    
    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }
    
    public void setEnableDescClickable(boolean enableDescClickable) {
        this.enableDescClickable = enableDescClickable;
    }
    
    /**
     * Opens a bottom sheet of row options for one invitation id; at present the sheet holds a
     * single report entry.
     */
    private class ActivityLongClickListener implements View.OnLongClickListener{
        private String invitationId;
        
        private ActivityLongClickListener(String invitationId) {
            super();
            this.invitationId = invitationId;
        }
        
        @Override
        public boolean onLongClick(View v) {
            View mView = LayoutInflater.from(activity).inflate(R.layout.dialog_show_options, null, true);
            
            int containerMT = (int) (screenWidth * 0.100f);
            int containerMB = (int) (screenWidth * 0.120f);
            LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            
            Dialog mDialog = new Dialog(activity,R.style.bottom_dialog);
            // The loop index becomes the option id in LongClickItemListener, where 0 means report;
            // adding an option requires a new case in both switches.
            for (int i = 0; i < 1; i++){
                int p = (int) (screenWidth * 0.040f);
                TextView textView = new TextView(activity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p, 0, p);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                
                switch(i){
                    case 0://举报项目
                        textView.setText(activity.getString(R.string.report));
                        break;
                }
                // The dialog is passed in before it is shown, so the option can dismiss the sheet
                // itself.
                textView.setOnClickListener(new LongClickItemListener(invitationId,mDialog,i));
                container.addView(textView);
            }

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // The window attributes are changed after show, and the sheet is stretched to the full
            // screen width and pinned to the bottom.
            mDialog.show();
            
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            
            //设置导航栏颜色
            try{
                // From Lollipop on, the status bar is made transparent and the navigation bar
                // translucent, so the sheet draws under the navigation bar. The bottom margin
                // therefore grows by navigationBarH; for example, 129 + 126 = 255 px on a 1080 px
                // screen with a 126 px bar.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    
                    containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
                    containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                }
            }catch (Exception e) {
            }
            
            w.setWindowAnimations(R.style.dialogWindowAnim3);
            
            // Returning true consumes the long press, so the short-click listener on the same view
            // does not also fire.
            return true;
        }
        
    }
    
    /**
     * Handles one entry of the options sheet; the id chooses the action.
     */
    private class LongClickItemListener implements View.OnClickListener{
        private String invitationId;
        private Dialog mDialog;
        private int id;
        
        private LongClickItemListener(String invitationId, Dialog mDialog, int id) {
            super();
            this.invitationId = invitationId;
            this.mDialog = mDialog;
            this.id = id;
        }
        
        @Override
        public void onClick(View v) {
            switch(id){
                case 0://举报项目
                    try {
                        // The options sheet is dismissed before the report dialog opens, so the
                        // two never stack.
                        mDialog.dismiss();
                        
                        ReportDialog mReportDialog = new ReportDialog(activity, invitationId, ReportDialog.OBJECT_TYPE_ACTIVITY);
                        mReportDialog.setDismissListener(new ReportDismissListener());
                        mReportDialog.showReportDialog();
                        
                        // The host slides out with a 138 ms start offset, and the title bar is
                        // hidden at once. ReportDismissListener reverses both when the report
                        // dialog closes.
                        if(mainLyt != null && titleLyt != null) {
                            Animation mAnimLeftOut = AnimationUtils.loadAnimation(activity, R.anim.subview_left_out);
                            mAnimLeftOut.setStartOffset(138);
                            mainLyt.startAnimation(mAnimLeftOut);
                            titleLyt.setVisibility(View.INVISIBLE);
                            Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(activity, R.anim.title_left_out);
                            mAnimTitleLeftOut.setStartOffset(138);
                            titleLyt.startAnimation(mAnimTitleLeftOut);
                        }
                    }catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
        
    }
    
    
    /**
     * Undoes the report slide-out: clears any running animations, slides the host back in and
     * shows the title again.
     */
    private class ReportDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{

        @Override
        public void onDismiss() {
            
            if(mainLyt != null && titleLyt != null) {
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
     * EVENT_FLAG_STUDY opens the event dialog when its JSON is present. Other events open the address
     * detail only while enableDescClickable is true.
     */
    private class DescListener implements View.OnClickListener{
        
        private MyActivityInfo myActivityInfo;

        DescListener(MyActivityInfo myActivityInfo){
            this.myActivityInfo = myActivityInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                if(myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_STUDY) {
                    JSONObject activityInfo = myActivityInfo.getActivityInfoJson();
                    if(activityInfo != null) {
                        showEventInfoDialog(activityInfo);
                    }
                }else {
                    if(enableDescClickable) {
                        // The host layouts are passed on so the address view can slide them out;
                        // UsrlistDismissListener brings them back.
                        ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(activity);
                        mShowActivityAdressDetail.setMainLyt(mainLyt);
                        mShowActivityAdressDetail.setTitleLyt(titleLyt);
                        mShowActivityAdressDetail.setMySubViewDialogDismissListener(new UsrlistDismissListener());
                        mShowActivityAdressDetail.showDetail(myActivityInfo.getLatitude(), myActivityInfo.getLongitude(), myActivityInfo.getDesc(), myActivityInfo.getActivityType(), "");
                    }
                }
            }catch (Exception e) {
            }
        }
        
    }
    
    /**
     * Redraws all rows on dismiss and then slides the host layouts back in.
     */
    private class UsrlistDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{

        @Override
        public void onDismiss() {
            ActivitiesNearAdapter.this.notifyDataSetChanged();
            
            if(mainLyt != null && titleLyt != null) {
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
     * -1 means no distance is known and gives empty text. Any other value is cut to an int before
     * formatting, so 1234.7 is formatted as 1234.
     */
    private void setDistance(TextView mTextView, float distance) {
        if(distance == -1) {
            mTextView.setText("");
        }else {
            mTextView.setText(NumUtil.formatDistance((int) distance));
        }
    }
    
    /**
     * An empty formatted time hides the view, and any other result shows it, so a recycled row
     * never keeps the previous item's time.
     */
    private void setTime(TextView timeTxt,int activityTime) {
        String content = MyDateUtil.getTimeOfActivity(activityTime);
        if(content.isEmpty()) {
            if(timeTxt.getVisibility() != View.GONE) {
                timeTxt.setVisibility(View.GONE);
            }
        }else {
            if(timeTxt.getVisibility() != View.VISIBLE) {
                timeTxt.setVisibility(View.VISIBLE);
            }
            timeTxt.setText(content);
        }
    }
    

    /**
     * Caches every view that binding touches, so a recycled row is refilled without any
     * findViewById lookups.
     */
    private final class NearActivityInfoHolder{
        public LinearLayout mainLyt;
        
        public LinearLayout titleLyt;
        public TextView titleTxt;
        public View titleFlag;
        
        public LinearLayout activityLyt;
        public LinearLayout agreeLyt;
        public TextView dayTxt;
        public TextView dateTxt;
        public ImageView activityTypeImgvw;
        public TextView timeTxt;
        public TextView distanceTxt;
        public LinearLayout descLyt;
        public TextView descTxt;
        public ImageView locationImg;
        public TextView extraInfoTxt1;
        public TextView extraInfoTxt2;
        public TextView extraInfoTxt3;
        public TextView iconNameTxt;
        public ImageView organizerIcon;
        public TextView nickNameTxt;
        public View endView;
        public ImageView sexFlagImgvw;
        public ImageView moreInfoImg;
        public ImageView shareBtn;
        public ImageView verifyImg;
    }
    
    /**
     * Vibrates and opens the share dialog for the event bound to the row; it uses the light style
     * when descriptions are not clickable.
     */
    private class ShareListener implements View.OnClickListener{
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

            if(!enableDescClickable) {
                mShare2OtherApp.setLight(true);
            }
            
            mShare2OtherApp.showDialog();
        }
        
    }
    
    /**
     * Worker-side part of the icon download. It carries the row's icon-name TextView so the
     * download can check whether the row still shows the same organizer.
     */
    private static class UsrIconRunnable implements Runnable{
        private MyIconHandler mHandler;
        private MyUserInfo myUserInfo;
        private TextView iconNameTxt;
        private int position;
        private WeakReference<ActivitiesNearAdapter> reference;

        UsrIconRunnable(MyIconHandler h,MyUserInfo info,TextView flag,int pos, ActivitiesNearAdapter a){
            mHandler = h;
            myUserInfo = info;
            iconNameTxt = flag;
            position = pos;
            this.reference = new WeakReference<>(a);
        }
        @Override
        public void run(){
            ActivitiesNearAdapter a = this.reference.get();
            a.runUsrIcon(mHandler, myUserInfo,iconNameTxt, position);
        }
    }

    /**
     * Rows past position 4 wait 35 ms before starting, which spreads out the downloads started
     * while a long list first fills. The download only runs if the row still shows this icon name
     * and the network is up. The bitmap is rounded for display and sent to the row's handler, and
     * the original is then written to the local file that getMyView reads first.
     */
    private void runUsrIcon(MyIconHandler mHandler, MyUserInfo myUserInfo, TextView iconNameTxt, int position) {
        String iconName = myUserInfo.getIconName();
        
        if(position > 4) {
            SystemClock.sleep(35);
        }
        // If the row has since been recycled to another organizer, its icon-name text no longer
        // matches, and this download is skipped.
        if(iconName.equals(iconNameTxt.getText().toString()) && MyNetWorkUtil.isNetworkAvailable(activity)){
            //当头像的名字为iconName，并且网络可用的情况下
            try {
                String iconUrl = myUserInfo.getIconUrl()
                        + "@s_2,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + ",f_" + "webp" + ",q_100";

                Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
                if(mBmp != null){
                    Message msg = new Message();
                    // A mutable copy is rounded for display, while the original bitmap is the one
                    // written to disk.
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true),this.organizerIconL);
                    mHandler.sendMessage(msg);

                    //将其冲入本地文件中
                    HandleLocalBitmap.writeImgFile(activity,".usrIcon" + iconName,mBmp, Bitmap.CompressFormat.WEBP);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Created on the main thread, so handleMessage and the icon update run there; it keeps the
     * row's views and the icon name it was started for.
     */
    private static class MyIconHandler extends Handler {
        private ImageView mImgVwIcon;
        private TextView iconNameTxt;
        private String iconName;
        private WeakReference<ActivitiesNearAdapter> reference;

        public MyIconHandler(ImageView mImgVwIcon,TextView iconNameTxt,String iconName, ActivitiesNearAdapter a){
            this.mImgVwIcon = mImgVwIcon;
            this.iconNameTxt = iconNameTxt;
            this.iconName = iconName;
            this.reference = new WeakReference<>(a);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivitiesNearAdapter a = this.reference.get();
            if (a != null) {
                a.handleMyIcon(mImgVwIcon, iconNameTxt, iconName, msg);
            }
        }
    }

    /**
     * The bitmap is applied only if the row still shows the same icon name and has no drawable
     * yet, so a stale or duplicate download cannot replace a newer icon. The new icon fades in,
     * with its alpha going from 0 to 255 over 255 ms.
     */
    private void handleMyIcon(ImageView mImgVwIcon,TextView iconNameTxt,String iconName,Message msg){
        if(iconNameTxt.getText().toString().equals(iconName) && mImgVwIcon.getDrawable() == null) {
            mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj,activity));

            //动画效果
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0, 255);
            objectAnimator.setDuration(255);
            objectAnimator.start();
        }
    }

    /**
     * A tap on an icon that never loaded retries the download. A tap on a loaded icon opens the
     * user info dialog when the network is up, and otherwise shows a toast that the network is
     * unusable.
     */
    private class MyIconOnClickListener implements View.OnClickListener{
        MyUserInfo mInfo;
        ImageView iconImgVw;
        TextView iconFlagTxt;
        int position;

        MyIconOnClickListener(MyUserInfo i, ImageView img,TextView txt,int pos){
            mInfo = i;
            iconImgVw = img;
            iconFlagTxt = txt;
            position = pos;
        }

        @Override
        public void onClick(View v) {
            if(iconImgVw.getDrawable() == null){
                MyIconHandler handler = new MyIconHandler(iconImgVw, iconFlagTxt,mInfo.getIconName(), ActivitiesNearAdapter.this);
                new Thread(new UsrIconRunnable(handler,mInfo,iconFlagTxt,position, ActivitiesNearAdapter.this)).start();
            }else if(MyNetWorkUtil.isNetworkAvailable(activity)){
                // The remark passed here is the one getMyView stored into the user info at bind
                // time.
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(activity,mInfo.getPhone(), 1,mInfo.getRemark(),0);

                mUsrInfoDialog.setProvinceAndCity(mInfo.getProvince(),mInfo.getCity());
                mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mInfo));
                mUsrInfoDialog.setShowChatBtn();
                mUsrInfoDialog.setOuterNavigationBarColor(0xfff5f5f5);

                mUsrInfoDialog.showDialog();
            }else {
                MyToastUtil.showToast(activity,activity.getString(R.string.network_unusable),screenWidth);
            }
        }
    }

    /**
     * Lets the user info dialog open the organizer's homepage through the same path as a tap on
     * the nickname.
     */
    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
        private MyUserInfo info;

        MyEnterHomePageDialogListener(MyUserInfo info){
            this.info = info;
        }

        @Override
        public void enter() {
            enterHomePage(info);
        }
    }

    private class EnterHomePageListener implements View.OnClickListener{
        private MyUserInfo info;

        EnterHomePageListener(MyUserInfo info){
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            enterHomePage(this.info);
        }
    }

    /**
     * Opens the organizer's homepage. The left-out listener slides the host out with no start
     * offset, unlike the 138 ms offset used for the report flow.
     */
    private void enterHomePage(MyUserInfo info){
        try {
            UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(activity,info);
            mUserHomepageDialog.setDismissListener(new MyHomePageDismissListener());
            mUserHomepageDialog.setOuterNavigationBarColor(0xfff5f5f5);
            mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
            mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
        } catch (Exception e) {
        }
    }

    /**
     * The isInMyCareList flag is not used. The list is redrawn and the host layouts slide back in,
     * as after the other sub-views.
     */
    private class MyHomePageDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener{

        @Override
        public void onDismiss(boolean isInMyCareList) {
            ActivitiesNearAdapter.this.notifyDataSetChanged();
            
            if(mainLyt != null && titleLyt != null) {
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
     * Slides the host layouts out when the homepage dialog asks, delayed by the given start offset
     * in milliseconds.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
        int startOffset;
        
        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }
        
        @Override
        public void leftOut() {
            try {
                if(mainLyt != null && titleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(activity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(this.startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);
                    
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(activity, R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(this.startOffset);
                    titleLyt.startAnimation(mAnimTitleLeftOut);
                }
            }catch (Exception e) {
            }
            
        }
        
    }

}
