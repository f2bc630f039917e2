/*
 * Builds a full-height sheet of group chat details: name, description, join-agreement flag, the
 * user's name in the group, member count, shared-media shortcuts and a quit or disband button.
 * Showing it starts a background fetch of the member list. Each server call here runs on a plain
 * Thread and posts Messages to MyHandler, whose handleMy updates views and listeners on the
 * handler's thread. Row taps go through ContentClickItemListener, whose integer id picks the
 * action. Comparing the user's phone with the first 11 characters of the invitation id selects
 * owner editing or read-only views, and disbanding or quitting.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.WordDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyEmojiInputFilter;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Construct it with the activity and group info, set the listeners and optionally
 * setAfterClickIcon, then call showDialog. Listener fields are read when a click or a server reply
 * arrives, so setting them later still takes effect for later events.
 */
public class ChatGroupExtraInfoDialog {
    /**
     * Called from handleMy with the event id after a quit succeeds and also after a disband
     * succeeds, so one callback covers both outcomes.
     */
    public interface ChatGroupExtraDialogListener{
        void quitGroup(String eventId);
    }

    /**
     * Supplies the screen metrics, phone and keyboard extra length copied in the constructor, and
     * later serves as the Context for views, strings, the keyboard observer and
     * refreshGroupChatList.
     */
    private CommunityActivity mActivity;

    /**
     * Bottom margin, in pixels, that lifts the rename dialog's confirm button above the soft
     * keyboard. It is the stored keyboard height minus the stored hidden-keyboard height plus the
     * extra length. For example 800 - 100 + 0 gives 700.
     */
    private int keyBoardBlockH = 0; //软输入法遮挡高度
    /**
     * Copied from the activity and added to keyBoardBlockH each time that value is computed, here
     * and in onMyKeyboardShow.
     */
    private int softInputExtraLengthOfXiaomi = 0;

    private String mUserPhone;

    /**
     * The sheet built by showDialog. Case 7 of ContentClickItemListener dismisses it and sets this
     * field to null. Listeners built in showDialog keep their own reference to the same dialog.
     */
    private Dialog mExtraInfoDialog;
    private ActivityMsgDialog.QuoteListener myQuoteListener;
    private EditText editNicknameTxt;
    private TextView groupDescText;

    private MyActivityInfo myActivityInfo;
    /**
     * When true, showDialog leaves out the search bar, the "my name in group" row and the row of
     * five shortcut buttons. The flag is set only by setAfterClickIcon and is not cleared here.
     */
    private boolean afterClickIcon = false;

    /**
     * Nickname taken from showDialog's myInfo. It replaces an empty name-in-group both when the
     * row is built and after a rename succeeds with an empty name.
     */
    private String myNickNameString = "";
    /**
     * The name shown in the "my name in group" row and prefilled into the rename field.
     */
    private String nameInGroupStr = "";

    /**
     * Created only when showDialog gets isEventMember true and afterClickIcon is false. handleMy
     * writes the new name into it after a rename succeeds.
     */
    private TextView myNameInGroupTxt;
    private View needAgreementView;
    private TextView needAgreementText;
    private LinearLayout groupNameLayout;
    private TextView groupNameText;
    private EditGroupInfoDialog.EditGroupInfoListener mEditGroupInfoListener;
    private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener;
    private int mImgvwMyUserIconL;
    private int titleMarginTop;
    private int titleH;
    private int screenWidth;
    /**
     * Added to bottom margins on Android 5.0 and later, where the windows set
     * FLAG_TRANSLUCENT_NAVIGATION and content can extend under the navigation bar.
     */
    private int navigationBarH;
    private Dialog changeNameDialog;
    private ChatGroupExtraDialogListener mChatGroupExtraDialogListener;
    /**
     * Message codes read by handleMy. MSG_TOAST carries toast text, the quit and delete codes
     * carry the event id, MSG_UPDATE_NAME_IN_GROUP_SUCCESSFULLY carries the new name, and
     * MSG_MEMBER_LIST carries the member JSONArray.
     */
    private final int MSG_TOAST = 6;
    private final int MSG_QUIT_SUCCESSFULLY = 1;
    private final int MSG_UPDATE_NAME_IN_GROUP_SUCCESSFULLY = 2;
    private final int MSG_MEMBER_LIST = 3;
    private final int MSG_DELETE_SUCCESSFULLY = 7;
    /**
     * Member list rebuilt by handleEventMemberUsr and handed to showMemberList when the member row
     * is tapped. It is empty until the background fetch succeeds, so an early tap passes an empty
     * list.
     */
    private ArrayList<MyUserInfo> mListVwData = new ArrayList<>();
    /**
     * Ids for the group card and its parts. They use values 10 to 13, apart from the literal ids 1
     * to 9 and 100 that ContentClickItemListener also switches on.
     */
    private static final int CLICK_ITEM_GROUP_NAME = 10;
    private static final int CLICK_ITEM_GROUP_DESC = 11;
    private static final int CLICK_ITEM_GROUP_INFO = 12;
    private static final int CLICK_ITEM_GROUP_NEED_AGREEMENT = 13;
    /**
     * Created in the constructor. Background threads send their results here, so view updates
     * happen on this handler's thread and not on the worker thread.
     */
    private MyHandler myHandler;

    /**
     * Copies screen metrics and the user's phone from the activity, then seeds keyBoardBlockH from
     * the keyboard heights stored by ParamsUtil so the rename dialog has a usable offset before
     * any keyboard event arrives.
     */
    public ChatGroupExtraInfoDialog(CommunityActivity activity, MyActivityInfo myActivityInfo){
        mActivity = activity;
        screenWidth = mActivity.screenWidth;

        mUserPhone = mActivity.mUserPhone;
        mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;

        // The no-argument Handler constructor binds to the Looper of the calling thread, so this
        // object must be constructed on a thread with a Looper, normally the main thread, for
        // handleMy to run where views may be touched.
        myHandler = new MyHandler(this);

        navigationBarH = mActivity.navigationBarH;
        titleH = mActivity.titleH;
        titleMarginTop = mActivity.titleMarginTop;

        this.myActivityInfo = myActivityInfo;

        //处理当输入法为小米输入法
        softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;

        //处理键盘区
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
        // Example: a stored keyboard height of 820, a stored hidden height of 120 and an extra
        // length of 30 give a block height of 730 pixels.
        keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
    }

    /**
     * Passed on to SearchGroupMsgDialog when the search bar is tapped.
     */
    public void setQuoteListener(ActivityMsgDialog.QuoteListener listener){
        myQuoteListener = listener;
    }

    /**
     * Target of the shortcut, member-list and search actions and of refresh(false) after a rename.
     * While it is null, those taps do nothing, apart from search, which still opens.
     */
    public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener listener){
        refreshActivityMsgListener = listener;
    }

    /**
     * Must be called before showDialog to have any effect, since the flag is read only while the
     * sheet is being built.
     */
    public void setAfterClickIcon(){
        afterClickIcon = true;
    }

    /**
     * Builds the sheet. count sets the member-count label, isEventMember decides whether the name
     * row and the quit button appear, and myInfo supplies the fallback nickname. The whole body is
     * inside one try, so an exception at any step leaves the sheet unshown or half built with no
     * message.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showDialog(int count, boolean isEventMember, MyUserInfo myInfo){
        try {
            // The member fetch starts before any view is built and runs alongside it. Its result
            // reaches handleEventMemberUsr through MyHandler. Without a network no fetch happens
            // and the member list stays empty.
            if ( MyNetWorkUtil.isNetworkAvailable( mActivity ) ) {
                new Thread(new GetEventMemberRunnable()).start();
            }

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            mView.setBackgroundColor(0xffe8e8e8);
            mView.setClickable( true );

            // Top margin is 6% of the screen width plus the activity's title margin. For a
            // 1080-pixel screen that is 64 plus titleMarginTop. The bottom margin is widened later
            // by navigationBarH on Android 5.0 and later.
            int containerMT = (int)(screenWidth * 0.06f) + titleMarginTop;
            int containerMB = (int)(screenWidth * 0.0f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setClickable( true );

            mExtraInfoDialog = new Dialog(mActivity, R.style.subview_dialog);

            //触摸监听
	        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mExtraInfoDialog, screenWidth);
            mView.setOnTouchListener(myVwTouchListener);
            container.setOnTouchListener(myVwTouchListener);

            //TXT大小
            float titleTxtSize;
            // Text-size tiers follow MyApplication.appTxtSize. Values 1, 2 and 3 select a tier,
            // and any other value falls to the largest. For example, a 1080-pixel width at size 2
            // gives 37.8 pixels.
            if( MyApplication.appTxtSize == 1 ){
                titleTxtSize = screenWidth * 0.032f;
            }else if( MyApplication.appTxtSize == 2 ){
                titleTxtSize = screenWidth * 0.035f;
            }else if( MyApplication.appTxtSize == 3 ){
                titleTxtSize = screenWidth * 0.038f;
            }else{
                titleTxtSize = screenWidth * 0.040f;
            }
            float titleContentTxtSize;
            if( MyApplication.appTxtSize == 1 ){
                titleContentTxtSize = screenWidth * 0.030f;
            }else if( MyApplication.appTxtSize == 2 ){
                titleContentTxtSize = screenWidth * 0.032f;
            }else if( MyApplication.appTxtSize == 3 ){
                titleContentTxtSize = screenWidth * 0.034f;
            }else{
                titleContentTxtSize = screenWidth * 0.036f;
            }

            // The down-arrow button at the top uses id 100, which dismisses the sheet.
            int hideImgPW  = (int)(screenWidth * 0.030f);
            int hideImgPH  = (int)(screenWidth * 0.025f);
            ImageView hideImg = new ImageView(mActivity);
            LinearLayout.LayoutParams hideImgParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.12f), (int)(screenWidth * 0.07f));
            hideImgParams.gravity = Gravity.CENTER_HORIZONTAL;
            hideImgParams.topMargin = (int) (screenWidth * 0.0f);
            hideImgParams.bottomMargin = (int) (screenWidth * 0.05f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
            hideImg.setImageResource(R.drawable.arrow_down);
            hideImg.setBackgroundResource(R.drawable.group_extra_hide_search_bg);
            hideImg.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 100));
            container.addView(hideImg);

            // The search bar uses id 7, which closes this sheet and opens the message search
            // dialog.
            if( !afterClickIcon ) {
                RelativeLayout btnLyt = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams btnLytParams = new LinearLayout.LayoutParams((int)(screenWidth * 0.80f), (int)(screenWidth * 0.100f));
                btnLytParams.setMargins(0, 0, 0, (int) (screenWidth * 0.045f));
                btnLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                btnLyt.setLayoutParams(btnLytParams);
                btnLyt.setBackgroundResource(R.drawable.chat_dialog_search_bg);
                btnLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 7));
                btnLyt.setOnTouchListener(myVwTouchListener);

                LinearLayout innerLyt = new LinearLayout(mActivity);
                RelativeLayout.LayoutParams innerLytP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                innerLytP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                innerLyt.setLayoutParams(innerLytP);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                btnLyt.addView(innerLyt);

                int iconL = (int)(screenWidth * 0.035f);
                ImageView icon = new ImageView(mActivity);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(R.drawable.search_poi);
                LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(iconL, iconL);
                iconP.gravity = Gravity.CENTER_VERTICAL;
                icon.setLayoutParams(iconP);
                icon.setAlpha(0.2f);
                innerLyt.addView(icon);

                TextView textView = new TextView(mActivity);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.gravity = Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(textViewParams);

                textView.setTextColor(0xff999999);
                textView.setPadding((int)(screenWidth * 0.015f), 0, 0, 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
                textView.setGravity(Gravity.CENTER);
                textView.setText("搜索文字消息");
                innerLyt.addView(textView);

                container.addView(btnLyt);
            }

            // The group card. A tap on the card outside the name, agreement and description views,
            // which have their own listeners, goes to CLICK_ITEM_GROUP_INFO.
            int descLytMW  = (int)(screenWidth * 0.05f);
            int txtPW  = (int)(screenWidth * 0.05f);
            LinearLayout descLyt = new LinearLayout(mActivity);
            descLyt.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams descLytParams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            descLytParams.setMargins(descLytMW, (int)(screenWidth * 0.0f), descLytMW, 0);
            descLyt.setLayoutParams(descLytParams);
            descLyt.setBackgroundResource(R.drawable.ellipse_dialog_inner_bg);
            container.addView(descLyt);
            descLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, CLICK_ITEM_GROUP_INFO));

            groupNameLayout = new LinearLayout(mActivity);
            groupNameLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams groupNameLayoutP = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The bottom margin is 6% of the width when the description is empty, because the
            // hidden description then adds no bottom padding. It is 0 otherwise. editGroupInfo
            // applies the same rule after an edit.
            groupNameLayoutP.setMargins(txtPW, (int)(screenWidth * 0.06f), txtPW, myActivityInfo.getChatGroupDesc().isEmpty()?(int)(screenWidth * 0.06f):(int)(screenWidth * 0.0f));
            groupNameLayout.setLayoutParams(groupNameLayoutP);

            //TXT大小
            float groupNameTxtSize;
            // Group-name tiers are slightly larger than the title tiers above. The agreement text
            // reuses them scaled by 0.86.
            if( MyApplication.appTxtSize == 1 ){
                groupNameTxtSize = screenWidth * 0.035f;
            }else if( MyApplication.appTxtSize == 2 ){
                groupNameTxtSize = screenWidth * 0.037f;
            }else if( MyApplication.appTxtSize == 3 ){
                groupNameTxtSize = screenWidth * 0.039f;
            }else{
                groupNameTxtSize = screenWidth * 0.040f;
            }

            groupNameText = new TextView(mActivity);
            LinearLayout.LayoutParams groupNameTextP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            groupNameTextP.gravity = Gravity.CENTER_VERTICAL;
            groupNameText.setLayoutParams(groupNameTextP);
            groupNameText.setTextColor(0xff333333);
            groupNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupNameTxtSize);
            groupNameText.setText(myActivityInfo.getChatGroupName());
            groupNameText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // For a matching owner check, name, description and card clicks open the editor with
            // FLAG_EDIT_GROUP_INFO, and the agreement text opens it with FLAG_EDIT_GROUP_AGREEMENT. Otherwise the full text is
            // shown in a WordDialog.
            groupNameText.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, CLICK_ITEM_GROUP_NAME));
            groupNameLayout.addView(groupNameText);

            // Used by the agreement text only. The small flag view next to it gets no click
            // listener.
            ContentClickItemListener mContentClickItemListener = new ContentClickItemListener(mExtraInfoDialog, CLICK_ITEM_GROUP_NEED_AGREEMENT);
            int needAgreementFlagL = (int)(screenWidth * 0.01f);
            needAgreementView = new View(mActivity);
            LinearLayout.LayoutParams needAgreementViewParams = new LinearLayout.LayoutParams(needAgreementFlagL, needAgreementFlagL);
            needAgreementViewParams.setMargins((int)(screenWidth * 0.025f), 0, 0, 0);
            needAgreementViewParams.gravity = Gravity.CENTER_VERTICAL;
            needAgreementView.setLayoutParams(needAgreementViewParams);
            // A need-agreement value of 1 selects the agree_flag2 background and the "need
            // agreement" string. Any other value selects the other pair.
            needAgreementView.setBackgroundResource(myActivityInfo.getNeedAgreement() == 1? R.drawable.agree_flag2:R.drawable.agree_flag1);

            int needAgreementTextPH  = (int)(screenWidth * 0.02f);
            needAgreementText = new TextView(mActivity);
            LinearLayout.LayoutParams needAgreementTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            needAgreementTextParams.gravity = Gravity.CENTER_VERTICAL;
            needAgreementText.setLayoutParams(needAgreementTextParams);
            needAgreementText.setTextColor(0xff999999);
            needAgreementText.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupNameTxtSize*0.86f);
            needAgreementText.setPadding((int)(screenWidth * 0.015f), needAgreementTextPH, needAgreementTextPH, needAgreementTextPH);
            needAgreementText.setText(myActivityInfo.getNeedAgreement() == 1? mActivity.getString(R.string.group_need_agreement): mActivity.getString(R.string.group_without_agreement));
            needAgreementText.setOnClickListener(mContentClickItemListener);

            // Both agreement views are added to the layout only for the owner and only when the
            // value is not -1. They are still created in every case, so editNeedAgreement can
            // update them without a null check.
            if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0, 11)) && myActivityInfo.getNeedAgreement() != -1 ) {
                groupNameLayout.addView(needAgreementView);
                groupNameLayout.addView(needAgreementText);
            }

            descLyt.addView(groupNameLayout);

            //TXT大小
            float groupDescTxtSize;
            if( MyApplication.appTxtSize == 1 ){
                groupDescTxtSize = screenWidth * 0.0335f;
            }else if( MyApplication.appTxtSize == 2 ){
                groupDescTxtSize = screenWidth * 0.0350f;
            }else if( MyApplication.appTxtSize == 3 ){
                groupDescTxtSize = screenWidth * 0.0370f;
            }else{
                groupDescTxtSize = screenWidth * 0.0380f;
            }

            groupDescText = new TextView(mActivity);
            groupDescText.setTextColor(0xff666666);
            groupDescText.setPadding(txtPW, (int)(screenWidth * 0.03f), txtPW, (int)(screenWidth * 0.065f));
            groupDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupDescTxtSize);
            groupDescText.setText(myActivityInfo.getChatGroupDesc());
            groupDescText.setLineSpacing(screenWidth * 0.015f, 1);
            // At most three lines show here. For a non-owner, a tap opens the full text in a
            // WordDialog.
            groupDescText.setMaxLines(3);
            groupDescText.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, CLICK_ITEM_GROUP_DESC));
            descLyt.addView(groupDescText);
            // Hidden while the description is empty. editGroupInfo re-applies this rule after an
            // edit.
            groupDescText.setVisibility(myActivityInfo.getChatGroupDesc().isEmpty()?View.GONE:View.VISIBLE);

            int iconL = (int)(screenWidth * 0.055f);
            // Row with id 4, which opens the rename dialog. It appears only for members and only
            // when afterClickIcon is false.
            if( isEventMember && !afterClickIcon ) {
                RelativeLayout memberLyt = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams memberLytP = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth * 0.160f));
                memberLytP.setMargins(descLytMW, (int) (screenWidth * 0.045f), descLytMW, 0);
                memberLyt.setLayoutParams(memberLytP);
                memberLyt.setBackgroundResource(R.drawable.ellipse_dialog_inner_bg);
                memberLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 4));
                memberLyt.setOnTouchListener(myVwTouchListener);
                container.addView(memberLyt);

                //图标
                ImageView icon = new ImageView(mActivity);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(R.drawable.group_member);
                RelativeLayout.LayoutParams iconP = new RelativeLayout.LayoutParams(iconL, iconL);
                iconP.leftMargin = (int) (screenWidth * 0.050f);
                iconP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                icon.setLayoutParams(iconP);
                icon.setAlpha(0.80f);

                //标题
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff555555);
                textView.setPadding((int) (screenWidth * 0.050f), 0, 0, 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                textView.setText("我的群昵称");
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textView.setLayoutParams(textViewParams);
                memberLyt.addView(textView);

                // Looks up the name stored locally for this group and phone, and falls back to
                // myInfo's nickname when that lookup returns an empty string.
                String usrNameInGroup = ActivityMsgHelper.getUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), mUserPhone);
                myNickNameString = myInfo.getNickName();
                if( usrNameInGroup.isEmpty() ){
                    usrNameInGroup = myNickNameString;
                }
                nameInGroupStr = usrNameInGroup;

                //我的群昵称
                myNameInGroupTxt = new TextView(mActivity);
                myNameInGroupTxt.setTextColor(0xff999999);
                myNameInGroupTxt.setPadding(0, 0, (int) (screenWidth * 0.050f), 0);
                myNameInGroupTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
                myNameInGroupTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                RelativeLayout.LayoutParams textViewParams1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textViewParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                myNameInGroupTxt.setLayoutParams(textViewParams1);;
                myNameInGroupTxt.setText( nameInGroupStr );
                memberLyt.addView(myNameInGroupTxt);
            }

            iconL = (int)(screenWidth * 0.055f);
            {
                // The member row uses id 2 and is built whatever isEventMember and afterClickIcon
                // are. A tap forwards mListVwData to showMemberList.
                RelativeLayout memberLyt = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams memberLytP = new LinearLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth * 0.160f));
                memberLytP.setMargins(descLytMW, (int) (screenWidth * 0.050f), descLytMW, 0);
                memberLyt.setLayoutParams(memberLytP);
                memberLyt.setBackgroundResource(R.drawable.ellipse_dialog_inner_bg);
                memberLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 2));
                memberLyt.setOnTouchListener(myVwTouchListener);
                container.addView(memberLyt);

                //图标
                ImageView icon = new ImageView(mActivity);
                icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                icon.setImageResource(R.drawable.group_member);
                RelativeLayout.LayoutParams iconP = new RelativeLayout.LayoutParams(iconL, iconL);
                iconP.leftMargin = (int) (screenWidth * 0.050f);
                iconP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                icon.setLayoutParams(iconP);
                icon.setAlpha(0.80f);
                memberLyt.addView(icon);

                //标题
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff555555);
                textView.setPadding((int) (screenWidth * 0.130f), 0, 0, 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                textView.setText("群成员");
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                textView.setLayoutParams(textViewParams);
                memberLyt.addView(textView);

                //群聊成员数量
                if( count > 0 ) {
                    TextView textView1 = new TextView(mActivity);
                    textView1.setTextColor(0xff999999);
                    textView1.setPadding(0, 0, (int) (screenWidth * 0.050f), 0);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
                    textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    RelativeLayout.LayoutParams textViewParams1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    textViewParams1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    textViewParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    textView1.setLayoutParams(textViewParams1);
                    ;
                    textView1.setText(String.valueOf(count) + "人");
                    memberLyt.addView(textView1);
                }
            }

            //功能btn
            if( !afterClickIcon ) {
                RelativeLayout subOutContainer = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams subOutContainerP = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                subOutContainerP.setMargins(descLytMW, (int) (screenWidth * 0.045f), descLytMW, 0);
                subOutContainer.setLayoutParams(subOutContainerP);
                container.addView(subOutContainer);
                subOutContainer.setBackgroundResource(R.drawable.ellipse_dialog_inner_bg);

                LinearLayout subContainer = new LinearLayout(mActivity);
                subContainer.setOrientation(LinearLayout.HORIZONTAL);
                subOutContainer.addView(subContainer);
                RelativeLayout.LayoutParams subContainerP = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                subContainerP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                subContainer.setLayoutParams(subContainerP);

                int btnLytH = (int) (screenWidth * 0.235f);
                int btnLytW = (int) (screenWidth * 0.140f);
                int btnMW = (int) (screenWidth * 0.015f);
                int txtPT = (int) (screenWidth * 0.02f);
                iconL = (int) (screenWidth * 0.055f);
                int color = 0xff777777;
                // The loop index selects the label, icon and click id in the switch below.
                // Changing the count to more than 5 would add buttons that fall to the empty
                // default case and have no click action.
                for (int i = 0; i < 5; i++) {
                    RelativeLayout btnLyt = new RelativeLayout(mActivity);
                    LinearLayout.LayoutParams btnLytParams = new LinearLayout.LayoutParams(btnLytW, btnLytH);
                    btnLytParams.setMargins(btnMW, 0, btnMW, 0);
                    btnLyt.setLayoutParams(btnLytParams);
                    btnLyt.setOnTouchListener(myVwTouchListener);

                    LinearLayout innerLyt = new LinearLayout(mActivity);
                    RelativeLayout.LayoutParams innerLytP = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    innerLytP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    innerLyt.setLayoutParams(innerLytP);
                    innerLyt.setOrientation(LinearLayout.VERTICAL);
                    btnLyt.addView(innerLyt);

                    //图标
                    ImageView icon = new ImageView(mActivity);
                    icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // This icon is a default only, since every numbered case in the switch sets
                    // its own icon.
                    icon.setImageResource(R.drawable.chat_his_1);
                    LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(iconL, iconL);
                    iconP.gravity = Gravity.CENTER_HORIZONTAL;
                    icon.setLayoutParams(iconP);
                    innerLyt.addView(icon);

                    TextView textView1 = new TextView(mActivity);
                    LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textViewParams1.gravity = Gravity.CENTER_HORIZONTAL;
                    textView1.setLayoutParams(textViewParams1);
                    textView1.setTextColor(color);
                    textView1.setPadding(0, txtPT, 0, 0);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleContentTxtSize);
                    textView1.setGravity(Gravity.CENTER);

                    //按位置设置图标、文字和点击事件
                    switch (i) {
                        case 0:
                            icon.setImageResource(R.drawable.chat_his_1);
                            textView1.setText("图片");
                            btnLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 3));
                            break;
                        case 1:
                            textView1.setText("视频");
                            icon.setImageResource(R.drawable.chat_his_2);
                            btnLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 5));
                            break;
                        case 2:
                            textView1.setText("位置");
                            icon.setImageResource(R.drawable.chat_his_3);
                            btnLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 6));
                            break;
                        case 3:
                            textView1.setText("文件");
                            icon.setImageResource(R.drawable.chat_his_5);
                            btnLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 8));
                            break;
                        case 4:
                            textView1.setText("链接");
                            icon.setImageResource(R.drawable.chat_his_6);
                            btnLyt.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 9));
                            break;
                        default:
                    }

                    //加入布局
                    innerLyt.addView(textView1);
                    subContainer.addView(btnLyt);
                }
            }

            // The button text comes from the owner check, and the same check in QuitListener
            // decides whether a disband or a quit request is sent. Id 1 vibrates and then asks for
            // confirmation.
            if( isEventMember ) {
                //TXT大小
                float mTxtSize;
                if( MyApplication.appTxtSize == 1 ){
                    mTxtSize = screenWidth * 0.0325f;
                }else if( MyApplication.appTxtSize == 2 ){
                    mTxtSize = screenWidth * 0.0345f;
                }else if( MyApplication.appTxtSize == 3 ){
                    mTxtSize = screenWidth * 0.0365f;
                }else{
                    mTxtSize = screenWidth * 0.0385f;
                }

                txtPW = (int)(screenWidth * 0.05f);
                int txtPH = (int)(screenWidth * 0.03f);
                TextView textView = new TextView(mActivity);
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewParams.topMargin = (int) (screenWidth * 0.06f);
                textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
                textView.setLayoutParams(textViewParams);
                textView.setTextColor(0xffd07669);
                textView.setPadding(txtPW, txtPH, txtPW, txtPH);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
                textView.setGravity(Gravity.CENTER);
                if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0, 11)) ) {
                    textView.setText("解散群聊");
                }else{
                    textView.setText("退出群聊");
                }
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setOnTouchListener(myVwTouchListener);
                textView.setOnClickListener(new ContentClickItemListener(mExtraInfoDialog, 1));
                container.addView(textView);
            }

            mExtraInfoDialog.setContentView(mView);

            // Set on the sheet but does nothing when it is dismissed.
            class MyDismiss implements DialogInterface.OnDismissListener{
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            }
            mExtraInfoDialog.setOnDismissListener(new MyDismiss());

            // Taps outside and the back key both cancel the sheet. Size and gravity are applied
            // after show(), once the window exists, with the sheet at full width and anchored at
            // the bottom.
            mExtraInfoDialog.setCanceledOnTouchOutside(true);
            mExtraInfoDialog.setCancelable(true);
            mExtraInfoDialog.show();
            Window w = mExtraInfoDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            // The sheet fills the screen height from the bottom.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);

            //设置状态栏透明
            try {
                // On Android 5.0 and later the sheet draws behind a transparent status bar with
                // dark icons and a translucent navigation bar. This inner try lets the window
                // animation below still be set if this part fails.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上修改状态栏
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    //状态栏颜色
                    w.setStatusBarColor(0x00000000);

                    // The container's bottom margin grows by navigationBarH so the last row stays
                    // above the translucent navigation bar.
                    containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                }
            }catch (Exception e){
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception e){
        }
    }

    /**
     * Opens the group editor for this group with the current name and description. The flag picks
     * the mode, and edits come back through MyEditGroupInfoListener.
     */
    private void showEditGroupInfoDialog( int flag ){
        try{
            EditGroupInfoDialog mEditGroupInfoDialog = new EditGroupInfoDialog(mActivity, flag);
            mEditGroupInfoDialog.setEventId(myActivityInfo.getInvitationId());
            mEditGroupInfoDialog.setEditGroupInfoListener(new MyEditGroupInfoListener());
            mEditGroupInfoDialog.showDialog(myActivityInfo.getChatGroupName(), myActivityInfo.getChatGroupDesc());
        }catch (Exception e){
        }
    }

    /**
     * This outer listener is told about an edit only after this sheet has updated its own model
     * and views.
     */
    public void setEditGroupInfoListener(EditGroupInfoDialog.EditGroupInfoListener listener){
        mEditGroupInfoListener = listener;
    }

    /**
     * Receives edits from EditGroupInfoDialog. It writes them into myActivityInfo, refreshes the
     * card's views and then forwards them to the outer listener, so the sheet and its caller see
     * the same values.
     */
    private class MyEditGroupInfoListener implements EditGroupInfoDialog.EditGroupInfoListener{
        @Override
        public void editGroupInfo(String groupName, String groupDesc) {
            try{
                myActivityInfo.setChatGroupName(groupName);
                myActivityInfo.setChatGroupDesc(groupDesc);
                groupNameText.setText(groupName);
                groupDescText.setText(groupDesc);
                groupDescText.setVisibility(groupDesc.isEmpty()?View.GONE:View.VISIBLE);

                ViewGroup.MarginLayoutParams groupNameLayoutP = (ViewGroup.MarginLayoutParams)groupNameLayout.getLayoutParams();
                // Re-applies the rule from showDialog: a 6% bottom margin when the description is
                // now empty, 0 otherwise.
                groupNameLayoutP.bottomMargin = groupDesc.isEmpty()?(int) (screenWidth * 0.06f):(int)(screenWidth * 0.0f);
                groupNameLayout.setLayoutParams(groupNameLayoutP);
                if( mEditGroupInfoListener != null ){
                    mEditGroupInfoListener.editGroupInfo(groupName, groupDesc);
                }
            }catch (Exception e){
            }
        }

        @Override
        public void editNeedAgreement(boolean needAgreement) {
            try{
                // The model takes a boolean here, while showDialog compares its value with 1. true
                // maps to agree_flag2 and the "need agreement" string.
                myActivityInfo.setNeedAgreement(needAgreement);
                needAgreementView.setBackgroundResource(needAgreement?R.drawable.agree_flag2:R.drawable.agree_flag1);
                needAgreementText.setText(needAgreement? mActivity.getString(R.string.group_need_agreement): mActivity.getString(R.string.group_without_agreement));
                if( mEditGroupInfoListener != null ){
                    mEditGroupInfoListener.editNeedAgreement(needAgreement);
                }
            }catch (Exception e){
            }
        }
    }

    //修改群昵称
    private void changeNameInGroupDialog(){
        try{
            if( !MyApplication.isShowingDialog ) {
                MyApplication.isShowingDialog = true;
                // Keyboard events update the stored heights and keyBoardBlockH through
                // MyKeyboardStateObserver while the rename dialog is open.
                mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener( new MyKeyboardStateObserver());
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);

                int mVwLineMarginW = (int) (screenWidth * 0.045f);//编辑框下面横线
                int mVwLineMarginT = (int) (screenWidth * 0.035f);

                View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null);
                mView.setBackgroundResource(R.drawable.dialog_bg12);

                float mTxtSize;
                if( MyApplication.appTxtSize == 1 ){
                    mTxtSize = screenWidth * 0.032f;
                }else if( MyApplication.appTxtSize == 2 ){
                    mTxtSize = screenWidth * 0.034f;
                }else if( MyApplication.appTxtSize == 3 ){
                    mTxtSize = screenWidth * 0.036f;
                }else{
                    mTxtSize = screenWidth * 0.038f;
                }
                TextView mTxt1 = (TextView) mView.findViewById(R.id.dialog_edit_nickname_txt0);
                mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
                mTxt1.setPadding(0, (int) (screenWidth * 0.115f), 0, (int) (screenWidth * 0.060f));
                mTxt1.setText("修改我的群昵称");
                mTxt1.setLineSpacing(screenWidth * 0.008f, 1.0f);

                int editNicknameTxtW = (int)(screenWidth * 0.666f);
                int editNicknameTxtH = (int)(screenWidth * 0.100f);
                int editNicknameTxtMW = (int)(screenWidth * 0.04f);
                editNicknameTxt = (EditText) mView.findViewById(R.id.dialog_edit_nickname_edittxt);
                ViewGroup.MarginLayoutParams editNicknameTxtP = (ViewGroup.MarginLayoutParams)editNicknameTxt.getLayoutParams();
                editNicknameTxtP.width = editNicknameTxtW;
                editNicknameTxtP.height = editNicknameTxtH;
                editNicknameTxtP.leftMargin = (int)(screenWidth * 0.03f);
                editNicknameTxt.setLayoutParams(editNicknameTxtP);
                editNicknameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
                // The right padding is widened by the field height. The delete button is sized
                // from that height: 0.7 × height tall, plus 0.6% of the width in extra width.
                editNicknameTxt.setPadding(editNicknameTxtMW, 0, editNicknameTxtMW + editNicknameTxtH, 0);
                // The emoji filter and a 10-character limit apply to typing. The inner try keeps a
                // failure in prefilling the text or placing the cursor at its end from stopping
                // the rest of the dialog.
                editNicknameTxt.setFilters(new InputFilter[]{new MyEmojiInputFilter(), new InputFilter.LengthFilter(10)});
                try {
                    editNicknameTxt.setText(nameInGroupStr);
                    editNicknameTxt.setSelection(nameInGroupStr.length());
                }catch (Exception e1){
                }


                int deleteImgBtnP = (int)(screenWidth * 0.018f);
                int deleteImgBtnPR = (int)(screenWidth * 0.006f);
                        int deleteImgBtnL = (int) (editNicknameTxtH*0.7f);
                ImageButton deleteNickNameImgBtn = (ImageButton) mView.findViewById(R.id.dialog_edit_nickname_delete_btn);
                ViewGroup.MarginLayoutParams deleteNickNameImgBtnP = (ViewGroup.MarginLayoutParams) deleteNickNameImgBtn.getLayoutParams();
                deleteNickNameImgBtnP.width =  deleteImgBtnL + deleteImgBtnPR;
                deleteNickNameImgBtnP.height = deleteImgBtnL;
                deleteNickNameImgBtn.setLayoutParams(deleteNickNameImgBtnP);
                deleteNickNameImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP + deleteImgBtnPR, deleteImgBtnP);
                Drawable drawable = PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1);
                deleteNickNameImgBtn.setImageDrawable(drawable);
                deleteNickNameImgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editNicknameTxt.setText("");
                    }
                });
                // Visibility is set once, from the prefilled text. Nothing in this code changes it
                // while the user types or after the clear button empties the field.
                if( editNicknameTxt.getText().length() > 0 ) {
                    deleteNickNameImgBtn.setVisibility(View.VISIBLE);
                }else{
                    deleteNickNameImgBtn.setVisibility(View.INVISIBLE);
                }

                ImageButton randomNameBtn = (ImageButton) mView.findViewById(R.id.dialog_edit_nickname_random_btn);
                randomNameBtn.setVisibility(View.GONE);

                View mVwLine = mView.findViewById(R.id.dialog_edit_nickname_line);
                ViewGroup.MarginLayoutParams mVwLineP = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();
                // Raw pixel height for the divider, not scaled by screen width like the other
                // sizes.
                mVwLineP.height = 7;
                mVwLineP.setMargins(mVwLineMarginW, mVwLineMarginT, mVwLineMarginW, 0);
                mVwLine.setLayoutParams(mVwLineP);

                TextView mBtn = (TextView) mView.findViewById(R.id.dialog_edit_nickname_btn_positive);
                int confirmBtnPW = (int)(screenWidth * 0.045f);
                int confirmBtnPH = (int)(screenWidth * 0.030f);
                mBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW + 4, confirmBtnPH + 4);
                mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
                mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Confirm-button bottom margin: keyboard block height plus 3.5% of the width. For
                // example 730 + 37 = 767 on a 1080-pixel screen, and navigationBarH is added on
                // Android 5.0 and later. It is computed once, so later changes to keyBoardBlockH
                // do not move an open dialog.
                int bottomL = keyBoardBlockH + (int) (screenWidth * 0.035f);
                ViewGroup.MarginLayoutParams mBtnP  = (ViewGroup.MarginLayoutParams)mBtn.getLayoutParams();
                        mBtnP.topMargin = (int)(screenWidth * 0.02f);
                        mBtnP.bottomMargin = bottomL;
                        mBtn.setLayoutParams(mBtnP);

                changeNameDialog = new Dialog(mActivity, R.style.bottom_dialog);
                changeNameDialog.setContentView(mView);
                changeNameDialog.setCanceledOnTouchOutside(true);
                changeNameDialog.setCancelable(true);
                changeNameDialog.setOnDismissListener(new MyOnDismissListener(changeNameDialog));
                changeNameDialog.show();
                Window w = changeNameDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = screenWidth;
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);

                // Pan mode keeps the window size and shifts it so the focused field stays visible
                // when the keyboard opens.
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                //设置状态栏和导航栏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上修改状态栏
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                        mBtnP.bottomMargin = navigationBarH + bottomL;
                        mBtn.setLayoutParams(mBtnP);
                    } catch (Exception e) {
                    }
                }

                w.setWindowAnimations(R.style.dialogWindowAnim3);

                // Sends the edited name to the server. The dialog stays open until handleMy
                // dismisses it on success.
                mBtn.setOnClickListener(new UpdateNicknameListener());

                //获取输入焦点并且弹出输入法
                editNicknameTxt.requestFocus();
                editNicknameTxt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editNicknameTxt, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 300);
            }

        }catch (Exception e){
        }
    }

    /**
     * Clears the activity's keyboard listener when the rename dialog closes, so keyboard events
     * stop updating keyBoardBlockH and the stored heights through this object.
     */
    private class MyOnDismissListener implements DialogInterface.OnDismissListener{
        Dialog mDialog;
        private MyOnDismissListener(Dialog mDialog){
            this.mDialog = mDialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(null);
            }catch (Exception e){
            }
        }
    }

    /**
     * Handles the rename confirm tap. The text is trimmed, so "  ab  " becomes "ab", while "a  b"
     * is refused with a toast because it contains two spaces in a row. An empty result is still
     * sent. Without a network a toast is shown and nothing is sent.
     */
    private class UpdateNicknameListener implements View.OnClickListener{
        UpdateNicknameListener(){
        }

        @Override
        public void onClick(View v) {
            try {
                String editedNickName = editNicknameTxt.getText().toString().trim();

                if( editedNickName.contains( "  " ) ) {
                    MyToastUtil.showToast(mActivity, "名字中请勿包含多个空格", screenWidth);
                }else{
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            new Thread( new UpdateNameInGroupRunnable(editedNickName) ).start();
                    } else {
                        MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
                    }
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Runs on a worker thread. The name is URL-encoded as UTF-8, and the reply's "chatGroup"
     * object is read for its status. On 5200 the name is stored locally before the success message
     * is posted. 5207 and other statuses post toast text, and so does any exception, including a
     * failed request or unparsable JSON.
     */
    private class UpdateNameInGroupRunnable implements Runnable{
        String name;
        UpdateNameInGroupRunnable( String name ){
            this.name = name;
        }

        @Override
        public void run() {
            try{
                String strUrl = "https://app.example/memory/chat_group?phone=" + mUserPhone
                        + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=2&id="
                        + myActivityInfo.getInvitationId() + "&name=" + URLEncoder.encode( name, "UTF-8" );
                String result = GetDataFromServer.getAesStringFromServer( strUrl );
                String status = ( (JSONObject) new JSONObject( result ).get("chatGroup") ).getString("status");
                if( status.equals("5200") ) {//成功
                    ActivityMsgHelper.setUsrNameInGroup( mActivity, myActivityInfo.getInvitationId(), mUserPhone, name );

                    Message msg = new Message();
                    msg.what = MSG_UPDATE_NAME_IN_GROUP_SUCCESSFULLY;
                    msg.obj = name;
                    myHandler.sendMessage(msg);
                }else if( status.equals("5207") ){//名字含有敏感词汇
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = mActivity.getString(R.string.limited_words);
                    myHandler.sendMessage(msg);
                }else{//失败
                    Message msg = new Message();
                    msg.what = MSG_TOAST;
                    msg.obj = "修改失败";
                    myHandler.sendMessage(msg);
                }
            }catch (Exception e){
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = "修改失败";
                myHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Dispatches a tap by the id given at construction. The dialog passed in is kept in this
     * listener's own field, which case 100 clears without touching mExtraInfoDialog.
     */
    private class ContentClickItemListener implements View.OnClickListener{
        private Dialog mDialog;
        private int id;

        private ContentClickItemListener(Dialog mDialog, int id){
            this.mDialog = mDialog;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (id){
                    // Dismisses the sheet. A second tap on the same button finds mDialog null and
                    // throws inside the try, so it does nothing.
                    case 100:
                        mDialog.dismiss();
                        mDialog = null;
                        break;
                    // Vibrates, then opens the confirmation dialog, passing the sheet along so
                    // QuitListener can close it after confirmation.
                    case 1:
                        new VibratorUtil(mActivity).startVibrator();
                        showQuitDialog( mDialog );
                        break;
                    case 2://群聊成员列表
                        if( refreshActivityMsgListener != null ){
                            refreshActivityMsgListener.showMemberList(mListVwData);
                        }
                        break;
                    case 3://展示群聊图片
                        if( refreshActivityMsgListener != null ){
                            refreshActivityMsgListener.showImgListView();
                        }
                        break;
                    case 4://修改我的群昵称
                        changeNameInGroupDialog();
                        break;
                    case 5://展示群聊视频
                        if( refreshActivityMsgListener != null ){
                            refreshActivityMsgListener.showVideoListView();
                        }
                        break;
                    case 6://展示位置信息
                        if( refreshActivityMsgListener != null ){
                            refreshActivityMsgListener.showLocationListView();
                        }
                        break;
                    // The sheet is dismissed and mExtraInfoDialog cleared before the search dialog
                    // opens, which receives the same refresh and quote listeners.
                    case 7://在聊天消息里进行搜索
                        if (mExtraInfoDialog != null) {
                            mExtraInfoDialog.dismiss();
                            mExtraInfoDialog = null;
                        }

                        SearchGroupMsgDialog mSearchGroupMsgDialog = new SearchGroupMsgDialog(mActivity, myActivityInfo.getInvitationId());
                        mSearchGroupMsgDialog.setRefreshActivityMsgListener(refreshActivityMsgListener);
                        mSearchGroupMsgDialog.setQuoteListener(myQuoteListener);
                        mSearchGroupMsgDialog.showDialog(myActivityInfo);
                        break;
                    case 8://文件
                        if( refreshActivityMsgListener != null ){
                            refreshActivityMsgListener.showFileListView();
                        }
                        break;
                    case 9://链接
                        if( refreshActivityMsgListener != null ){
                            refreshActivityMsgListener.showWebListView();
                        }
                        break;
                    case CLICK_ITEM_GROUP_NAME:
                        if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0,11) ) ) {
                            showEditGroupInfoDialog(EditGroupInfoDialog.FLAG_EDIT_GROUP_INFO);
                        }else{
                            WordDialog mWordDialog = new WordDialog(mActivity);
                            mWordDialog.setShowAnim();
                            mWordDialog.showDialog(myActivityInfo.getChatGroupName());
                        }
                        break;
                    case CLICK_ITEM_GROUP_DESC:
                        if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0,11) ) ) {
                            showEditGroupInfoDialog(EditGroupInfoDialog.FLAG_EDIT_GROUP_INFO);
                        }else{
                            WordDialog mWordDialog = new WordDialog(mActivity);
                            mWordDialog.setShowAnim();
                            mWordDialog.showDialog(myActivityInfo.getChatGroupDesc());
                        }
                        break;
                    // The card as a whole only opens the editor for the owner. For a non-owner, a
                    // tap on the card outside its child views does nothing.
                    case CLICK_ITEM_GROUP_INFO:
                        if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0,11) ) ) {
                            showEditGroupInfoDialog(EditGroupInfoDialog.FLAG_EDIT_GROUP_INFO);
                        }
                        break;
                    case CLICK_ITEM_GROUP_NEED_AGREEMENT:
                        if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0,11) ) ) {
                            showEditGroupInfoDialog(EditGroupInfoDialog.FLAG_EDIT_GROUP_AGREEMENT);
                        }else{
                            WordDialog mWordDialog = new WordDialog(mActivity);
                            mWordDialog.setShowAnim();
                            mWordDialog.showDialog(myActivityInfo.getChatGroupName());
                        }
                        break;
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Confirmation sheet for quitting or disbanding. It reuses the dialog_show_options layout with
     * an icon, a title chosen by the owner check and a single "确定" button. Cancelling it by back
     * key or an outside tap sends nothing and leaves the group sheet open.
     */
    public void showQuitDialog(Dialog outerDialog) {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_bg12);

            //TXT大小
            float mTxtSize;
            if( MyApplication.appTxtSize == 1 ){
                mTxtSize = screenWidth * 0.0325f;
            }else if( MyApplication.appTxtSize == 2 ){
                mTxtSize = screenWidth * 0.0345f;
            }else if( MyApplication.appTxtSize == 3 ){
                mTxtSize = screenWidth * 0.0365f;
            }else{
                mTxtSize = screenWidth * 0.0385f;
            }

            int iconL = (int) (screenWidth * 0.08f);
            View icon = mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams iconP = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            iconP.width = iconL;
            iconP.height = iconL;
            iconP.topMargin = (int) (screenWidth * 0.12f);
            icon.setLayoutParams(iconP);
            icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
            icon.setVisibility(View.VISIBLE);

            int titleMT = (int) (screenWidth * 0.060f);
            int titleMB = (int) (screenWidth * 0.000f);
            TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            title.setPadding(0, titleMT, 0, titleMB);
            title.setVisibility(View.VISIBLE);
            title.setTextColor(0xff888888);

            if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0,11)) ){
                title.setText("确定解散群聊吗");
            }else{
                title.setText("确定退出群聊吗");
            }
            title.setVisibility(View.VISIBLE);

            int containerMB = (int) (screenWidth * 0.04f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, 0, 0, containerMB);
            container.setLayoutParams(containerParams);

            // The dialog is created before the button so the button's QuitListener can be handed
            // both this dialog and the group sheet.
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            //初始化按钮1的信息
            int p1 = (int) (screenWidth * 0.07f);
            int p2 = (int) (screenWidth * 0.11f);
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(0, p1, 0, p2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText("确定");
            textView.setAlpha(0.80f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            container.addView(textView);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            //设置状态栏和导航栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上修改状态栏
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // On Android 5.0 and later the container's bottom margin becomes
                    // navigationBarH plus 4% of the width, keeping the button above the
                    // translucent navigation bar.
                    containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // The click listener is attached after the window is set up. If an earlier step threw,
            // the outer catch skips this line and the dialog, if shown, has an inert button.
            textView.setOnClickListener(new QuitListener(outerDialog, mDialog));
        }catch (Exception e){
        }
    }

    /**
     * Runs the confirmed action. Without a network it does nothing and gives no toast, and both
     * dialogs stay open. Otherwise it closes the confirmation at once, closes the group sheet 50
     * ms later through myHandler, and starts a disband thread for the owner or a quit thread for
     * anyone else.
     */
    private class QuitListener implements View.OnClickListener{
        Dialog mOuterDialog;
        Dialog mDialog;
        QuitListener( Dialog mOuterDialog, Dialog mDialog ){
            this.mOuterDialog = mOuterDialog;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    // The group sheet is closed on a 50 ms delay posted to myHandler, after the
                    // confirmation dialog has been dismissed.
                    myHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if(mOuterDialog != null){
                                mOuterDialog.dismiss();
                                mOuterDialog = null;
                            }
                        }
                    }, 50);

                    if( mUserPhone.equals(myActivityInfo.getInvitationId().substring(0,11)) ) {
                        //解散这个群聊
                        new Thread( new DeleteGroupRunnable( ChatGroupExtraInfoDialog.this, myActivityInfo.getInvitationId() ) ).start();
                    }else{
                        //退出这个群聊
                        new Thread( new QuitRunnable( ChatGroupExtraInfoDialog.this, myActivityInfo.getInvitationId() ) ).start();
                    }
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Holds the outer object only weakly, so a pending quit request does not keep the dialog and
     * its views reachable. run calls quitGroup on the worker thread.
     */
    private static class QuitRunnable implements Runnable{
        private WeakReference<ChatGroupExtraInfoDialog> reference;
        private String eventId;
        private QuitRunnable(ChatGroupExtraInfoDialog dialog, String eventId){
            reference = new WeakReference<>(dialog);
            this.eventId = eventId;
        }
        @Override
        public void run() {
            ChatGroupExtraInfoDialog dialog = reference.get();
            dialog.quitGroup( eventId );
        }
    }

    /**
     * Same pattern as QuitRunnable, but run calls deleteGroup.
     */
    private static class DeleteGroupRunnable implements Runnable{
        private WeakReference<ChatGroupExtraInfoDialog> reference;
        private String eventId;
        private DeleteGroupRunnable(ChatGroupExtraInfoDialog dialog, String eventId){
            reference = new WeakReference<>(dialog);
            this.eventId = eventId;
        }
        @Override
        public void run() {
            ChatGroupExtraInfoDialog dialog = reference.get();
            dialog.deleteGroup( eventId );
        }
    }

    /**
     * Runs on a worker thread and reads the status from the reply's "cancelActivity" object. On
     * 4800 it clears this event's locally stored messages before posting MSG_DELETE_SUCCESSFULLY
     * with the event id. Any other status posts a toast. An exception is swallowed with no
     * message.
     */
    private void deleteGroup( String eventId ){
        try{
            String strUrl = "https://app.example/memory/cancel_activity?phone=" + mUserPhone
                    + "&security=" + MyAppSecurityUtil.createSecurityKey( mUserPhone ) + "&id=" + eventId;
            String resultJson = GetDataFromServer.getAesStringFromServer( strUrl );
            String status = ((JSONObject) new JSONObject(resultJson).get("cancelActivity")).getString("status");
            if( "4800".equals(status) ){
                ActivityMsgHelper.clearEventMsg( mActivity, mUserPhone, eventId );

                Message msg = new Message();
                msg.obj = eventId;
                msg.what = MSG_DELETE_SUCCESSFULLY;
                myHandler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.obj = "操作不成功";
                msg.what = MSG_TOAST;
                myHandler.sendMessage(msg);
            }
        }catch (Exception e) {
        }
    }

    /**
     * Same as deleteGroup, but the status is read from "quitActivity" and the success value is
     * 4700. Success posts MSG_QUIT_SUCCESSFULLY, and the local messages are cleared first.
     */
    private void quitGroup( String eventId ){
        try{
            String strUrl = "https://app.example/memory/quit_activity?phone=" + mUserPhone
                    + "&security=" + MyAppSecurityUtil.createSecurityKey( mUserPhone ) + "&id=" + eventId;
            String resultJson = GetDataFromServer.getAesStringFromServer( strUrl );
            String status = ((JSONObject) new JSONObject(resultJson).get("quitActivity")).getString("status");
            if( "4700".equals(status) ){
                ActivityMsgHelper.clearEventMsg( mActivity, mUserPhone, eventId );

                Message msg = new Message();
                msg.obj = eventId;
                msg.what = MSG_QUIT_SUCCESSFULLY;
                myHandler.sendMessage(msg);
            }else {
                Message msg = new Message();
                msg.obj = "操作不成功";
                msg.what = MSG_TOAST;
                myHandler.sendMessage(msg);
            }
        }catch (Exception e) {
        }
    }

    /**
     * Set this before a quit or disband can finish. handleMy calls the listener without a null
     * check, and if it throws, that case's list refresh and toast are skipped.
     */
    public void setChatGroupExtraDialogListener( ChatGroupExtraDialogListener listener ){
        mChatGroupExtraDialogListener = listener;
    }

    /**
     * Runs on the handler's thread for messages posted by the workers. An exception in any case is
     * caught and ends that case silently.
     */
    private void handleMy( Message msg ){
        try{
            switch ( msg.what ){
                case MSG_TOAST:
                    MyToastUtil.showToast( mActivity, String.valueOf(msg.obj), screenWidth );
                    break;
                // Quit and disband success share these steps in the same order: notify the
                // listener, refresh the activity's group chat list with false, then show a success
                // toast from a string resource.
                case MSG_QUIT_SUCCESSFULLY:
                    String eventId2 = String.valueOf(msg.obj);
                    mChatGroupExtraDialogListener.quitGroup( eventId2 );
                    mActivity.refreshGroupChatList(false);
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.quit_group_successfully), screenWidth );
                    break;
                case MSG_DELETE_SUCCESSFULLY:
                    eventId2 = String.valueOf(msg.obj);
                    mChatGroupExtraDialogListener.quitGroup( eventId2 );
                    mActivity.refreshGroupChatList(false);
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.delete_group_successfully), screenWidth );
                    break;
                // Closes the rename dialog and shows the new name. An empty name falls back to the
                // nickname for display, while the value stored by UpdateNameInGroupRunnable is the
                // raw name. refresh(false) then lets the message view reload.
                case MSG_UPDATE_NAME_IN_GROUP_SUCCESSFULLY:
                    String myNameInGroup = String.valueOf(msg.obj);
                    changeNameDialog.dismiss();
                    changeNameDialog = null;

                    if( myNameInGroup.isEmpty() ) {
                        myNameInGroup = myNickNameString;
                    }
                    nameInGroupStr = myNameInGroup;
                    myNameInGroupTxt.setText( nameInGroupStr );

                    if( refreshActivityMsgListener != null ) {
                        refreshActivityMsgListener.refresh(false);
                    }
                    break;
                // Replaces mListVwData with the fetched members.
                case MSG_MEMBER_LIST:
                    handleEventMemberUsr((JSONArray) msg.obj);
                    break;
            }
        }catch (Exception e){
        }
    }

    /**
     * Runs on a worker thread. It requests the group's message data with flag=3 and fromid=0 and
     * accepts any status that contains 5200. It then posts the "memberList" array as
     * MSG_MEMBER_LIST. Any other status or an exception posts nothing, so the list stays as it
     * was.
     */
    private class GetEventMemberRunnable implements Runnable{
        @Override
        public void run() {
            try {
                String strUrl = "https://app.example/memory/activities_msg?phone=" + mUserPhone +
                        "&security=" + MyAppSecurityUtil.createSecurityKey( mUserPhone ) + "&id=" +
                        myActivityInfo.getInvitationId() + "&flag=3&fromid=0";
                String result = GetDataFromServer.getAesStringFromServer( strUrl );

                JSONObject mJSONObject = (JSONObject) new JSONObject( result ).get("activityMsg");

                String status = mJSONObject.getString("status");
                if( status.contains("5200") ) {
                    Message msg = new Message();
                    msg.obj = mJSONObject.getJSONArray("memberList");
                    msg.what = MSG_MEMBER_LIST;
                    myHandler.sendMessage(msg);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Rebuilds mListVwData from the JSON array. Each entry needs all of the keys read with get*,
     * except "nameInGroup", which defaults to an empty string. A missing or mistyped key throws,
     * and the catch shows the exception message as a toast, leaving the members parsed before that
     * entry in the list.
     */
    private void handleEventMemberUsr( JSONArray jsonArray ){
        try {
            mListVwData.clear();

            JSONObject jo;
            for (int i = 0; i < jsonArray.length(); i++) {
                jo = (JSONObject) jsonArray.get(i);

                long usrId = jo.getLong("usrId");
                String phone = jo.getString("phone");
                String nickname = jo.getString("nickname");
                String iconUrl = jo.getString("iconUrl");
                String iconName = jo.getString("iconName");
                String province = jo.getString("province");
                String city = jo.getString("city");
                int careMeCount = jo.getInt("careMeCount");
                int ifVerified = jo.getInt("ifVerified");
                String sex = jo.getString("sex");
                String introduce = jo.getString("introduce");
                String nameInGroup = "";
                if( jo.has("nameInGroup") ){
                    nameInGroup = jo.getString("nameInGroup");
                }
                long onlineGap = jo.getLong("onlineGap");
                boolean haveFollowed = jo.getBoolean("haveFollowed");

                // The remark comes from local storage for this user and the member's phone, not
                // from the server reply.
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal( mActivity, mUserPhone, phone );

                MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName, false, "");
                mUserInfo.setProvinceAndCity(province, city);
                mUserInfo.setIfVerify(ifVerified);
                mUserInfo.setSex(sex);
                mUserInfo.setNameInGroup(nameInGroup);
                mUserInfo.setUsrId( usrId );
                mUserInfo.setCareMeCount(careMeCount);
                mUserInfo.setIntroduce(introduce);
                mUserInfo.setOnlineGap( onlineGap );
                // The followed flag becomes 1 for true and 0 for false, the integer form
                // MyUserInfo takes.
                mUserInfo.setHaveFollow( haveFollowed?1:0 );
                mListVwData.add(mUserInfo);
            }
        }catch (Exception e){
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    //处理收起键盘时的键盘高度
    private void onMyKeyboardHide( int heightDifference ){
        try{
            // Stores the height difference reported while the keyboard is hidden. Later
            // keyBoardBlockH computations subtract it as the baseline.
            ParamsUtil.setKeyBoardHideHeight( mActivity, heightDifference );
        }catch (Exception e){
        }
    }

    //处理弹出键盘时的键盘高度
    private void onMyKeyboardShow( int heightDifference ){
        try{
            // The reported height is raised to at least 40% of the width. For example, on a
            // 1080-pixel screen a report of 300 becomes 432. With a stored hidden height of 100
            // and no extra length, keyBoardBlockH becomes 332, and 432 is saved as the keyboard
            // height.
            heightDifference = Math.max(heightDifference, (int)(screenWidth * 0.40f));

            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
            keyBoardBlockH = heightDifference - keyBoardHideH + softInputExtraLengthOfXiaomi;
            ParamsUtil.setKeyBoardHeight( mActivity, heightDifference );
        }catch (Exception e){
        }
    }

    /**
     * Forwards keyboard events from the activity's observer while the rename dialog is open. A
     * "hide" event whose difference is above 25% of the width is treated as a show, so on a
     * 1080-pixel screen a reported 300 (more than 270) updates the keyboard height instead of the
     * hidden baseline.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
        @Override
        public void onKeyboardShow(int heightDifference) {
            onMyKeyboardShow( heightDifference );
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            if( heightDifference > (int)(screenWidth * 0.25f) ) {
                onMyKeyboardShow( heightDifference );
            }else {
                onMyKeyboardHide( heightDifference );
            }
        }
    }

    /**
     * Holds the outer object weakly and drops messages that arrive after it has been collected, so
     * queued worker results do not keep the dialog reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChatGroupExtraInfoDialog> reference;

        MyHandler(ChatGroupExtraInfoDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatGroupExtraInfoDialog dialog = reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }
}
