/*
 * Builds and shows a full-screen dialog with three custom toggle switches for the user's online
 * status, map visibility and chat settings, sized from the activity's screen width and kept in
 * step with the server. showDialog inflates and sizes the views, starts a worker thread that
 * fetches the current settings, and shows the dialog. A click on a switch starts another worker
 * that asks the server to store the opposite value. Workers write the three flag fields and post
 * messages to MyHandler, whose handleMy moves the switches on the handler's thread, with animation
 * only for user changes.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Holds no views until showDialog runs: the switch fields and innerTitleLyt are assigned only
 * there. handleMy and the dismiss listener depend on showDialog having run first, which holds
 * because every message and dismissal starts from it.
 */
public class SetPrivacyDialog {

    private CommunityActivity mActivity;

    /**
     * Copied once from the activity in the constructor and sent, with a key built from it by
     * MyAppSecurityUtil, in every server request.
     */
    private String mUserPhone;
    private int titleH, titleMarginTop, screenWidth;

    private MyHandler myHandler;

    /**
     * Current server-side value of each setting. Each starts at 0 and is overwritten on a worker
     * thread by the initial fetch or by an accepted change. A click before the fetch answers
     * therefore requests 1.
     */
    private int showOnlineTsFlag=0;
    private int showInMapFlag=0;
    private int allowChatFlag=0;

    /**
     * Tappable boxes of the three switches. handleMy fades each one in on its first message if it
     * is not visible yet.
     */
    private RelativeLayout hideMyOnlineStatusSwitchLyt;
    private RelativeLayout noInMapSwitchLyt;
    private RelativeLayout mutuallyFollowChatSwitchLyt;

    /**
     * Each switch is an unchecked track, a checked track that is VISIBLE only while checked, and a
     * thumb positioned by its left margin.
     */
    private View hideMyOnlineStatusCheckedTrack;
    private View hideMyOnlineStatusThumb;
    private View switchNoInMapCheckedTrack;
    private View switchNoInMapThumb;
    private View switchMutuallyFollowChatCheckedTrack;
    private View switchMutuallyFollowChatThumb;
    /**
     * Left margin of a thumb in the checked position, shared by all three switches. For
     * screenWidth 1080 it is (int)128.52=128 minus (int)58.32=58, giving 70 px.
     */
    private int thumbCheckedLeftMargin;

    /**
     * Sent as the type parameter of a change request. SetPrivacyRunnable also compares against
     * these values to choose which flag and switch to update.
     */
    private final String PRIVACY_TYPE_MAP="map";
    private final String PRIVACY_TYPE_ONLINE="online";
    private final String PRIVACY_TYPE_CHAT="chat";

    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;

    /**
     * Length in ms of both the thumb slide and the track fade.
     */
    private int switchAnimDuration=300;
    /**
     * Set when an animated switch change starts and cleared when the thumb's slide ends.
     * MyClickListener ignores taps while it is set.
     */
    private boolean switchLock=false;

    /**
     * Codes for handleMy. The switch codes carry an animate flag in arg1, and MSG_TOAST carries
     * its text in obj.
     */
    private final int MSG_SET_HIDE_MY_ONLINE_STATUS_SWITCH=1;
    private final int MSG_SET_SHOW_IN_MAP_SWITCH=2;
    private final int MSG_SET_ALLOW_CHAT_SWITCH=3;

    private final int MSG_TOAST=0;


    /**
     * Takes a one-time snapshot of the user and layout metrics, so later changes on the activity
     * are not seen.
     */
    public SetPrivacyDialog(CommunityActivity activity){
        mActivity=activity;

        mUserPhone=mActivity.mUserPhone;
        screenWidth=mActivity.screenWidth;
        titleH=mActivity.titleH;
        titleMarginTop=mActivity.titleMarginTop;

        // The no-argument Handler binds to the Looper of the thread that builds this object.
        // handleMy runs on that thread, and it needs to be the one that owns the views.
        myHandler=new SetPrivacyDialog.MyHandler(this);

    }



    /**
     * A call while MyApplication.isShowingDialog is set opens nothing. Otherwise the flag is set,
     * and SetShowDialogFlagTimeTask is scheduled 333 ms later on the shared timer at the end. All
     * sizes below are fractions of screenWidth, so the layout scales with the display.
     */
    public void showDialog(){

        if (!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog=true;

            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_privacy,null,true);

            LinearLayout allLyt= mView.findViewById(R.id.dialog_privacy_all_lyt);

            RelativeLayout titleLyt= mView.findViewById(R.id.dialog_privacy_title_lyt);
            ViewGroup.MarginLayoutParams titleLytParams= (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            // Starts at titleH alone; the Lollipop branch later adds titleMarginTop.
            titleLytParams.height=titleH;
            titleLyt.setLayoutParams(titleLytParams);

            innerTitleLyt=titleLyt.findViewById(R.id.dialog_privacy_title_inner_lyt);

            // With screenWidth 1080 the back button is (int)104.76=104 px wide, with 32 px of left
            // padding and 16 px of right padding.
            int mBackPadding= (int) (screenWidth*0.03f);
            int mImgBtnBackW= (int) (screenWidth*0.097f);
            ImageButton mImgBtnBack=innerTitleLyt.findViewById(R.id.dialog_privacy_title_back);

            ViewGroup.MarginLayoutParams mImgBtnBackParams= (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width=mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);

            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
            mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0);

            TextView mTxtTitle=innerTitleLyt.findViewById(R.id.dialog_privacy_title_txt);
            // Sizes are given in raw pixels, so the value computed from screenWidth is used
            // without density scaling.
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03450f);
            mTxtTitle.setPadding((int) (screenWidth*0.085f),(int) (screenWidth*0.002f),0,0);
            mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            mainLyt= allLyt.findViewById(R.id.dialog_privacy_main_lyt);

            MyClickListener listener=new SetPrivacyDialog.MyClickListener();

            float descTextSize;
            // appTxtSize 1, 2 and 3 pick growing sizes, and any other value, such as 0 or 5, gets
            // the largest. At 1080 wide with size 2, descriptions get 35.64 px.
            if (MyApplication.appTxtSize==1){
                descTextSize=screenWidth*0.030f;
            }else if (MyApplication.appTxtSize==2){
                descTextSize=screenWidth*0.033f;
            }else if (MyApplication.appTxtSize==3){
                descTextSize=screenWidth*0.036f;
            }else {
                descTextSize=screenWidth*0.039f;
            }

            float itemTextSize;
            // Row labels are 0.001 of screenWidth larger than descriptions at every level, for
            // example 36.72 px at 1080 with size 2.
            if (MyApplication.appTxtSize==1){
                itemTextSize=screenWidth*0.031f;
            }else if (MyApplication.appTxtSize==2){
                itemTextSize=screenWidth*0.034f;
            }else if (MyApplication.appTxtSize==3){
                itemTextSize=screenWidth*0.037f;
            }else {
                itemTextSize=screenWidth*0.040f;
            }


            // These values are shared by all three sections. At 1080 they give description padding
            // of 108 top, 32 bottom and 54 on the sides, a row height of 194, and 6.48 px of extra
            // line spacing.
            int descPaddingTop= (int) (screenWidth*0.1f);
            int descPaddingBottom= (int) (screenWidth*0.03f);

            int descPaddingW= (int) (screenWidth*0.05f);

            int noSearchedByPhoneLytH= (int) (screenWidth*0.18f);

            float txtSpaceAdd=screenWidth*0.006f;

            // Switch box of 87×128 px at 1080 with a 32 px right margin; the map and chat switches
            // reuse the same numbers.
            int noSearchedByPhoneSwitchLytH= (int) (screenWidth*0.081f);
            int noSearchedByPhoneSwitchLytW= (int) (screenWidth*0.119f);
            int noSearchedByPhoneSwitchLytMR= (int) (screenWidth*0.03f);
            int noSearchedByPhoneLytMW= (int) (screenWidth*0.03f);

            // Despite the local names, this section is the online-status one: its switch is
            // hideMyOnlineStatusSwitchLyt, tied to showOnlineTsFlag.
            TextView noSearchedByPhoneDesc=mainLyt.findViewById(R.id.dialog_privacy_show_online_ts_desc_txt);

            noSearchedByPhoneDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,descTextSize);

            // The left padding adds the row margin to the side padding (32+54=86 at 1080), so the
            // description starts where the row label's text starts.
            noSearchedByPhoneDesc.setPadding(noSearchedByPhoneLytMW+descPaddingW,descPaddingTop,descPaddingW,descPaddingBottom);

            noSearchedByPhoneDesc.setLineSpacing(txtSpaceAdd,1.0f);


            RelativeLayout noSearchedByPhoneLyt= mainLyt.findViewById(R.id.dialog_privacy_show_online_ts_lyt);
            ViewGroup.MarginLayoutParams noSearchedByPhoneLytParams= (ViewGroup.MarginLayoutParams) noSearchedByPhoneLyt.getLayoutParams();
            noSearchedByPhoneLytParams.height=noSearchedByPhoneLytH;
            noSearchedByPhoneLytParams.setMargins(noSearchedByPhoneLytMW,0,noSearchedByPhoneLytMW,0);
            noSearchedByPhoneLyt.setLayoutParams(noSearchedByPhoneLytParams);

            TextView noSearchedByPhone=noSearchedByPhoneLyt.findViewById(R.id.dialog_privacy_show_online_ts_txt);

            noSearchedByPhone.setPadding(descPaddingW,0,0,0);

            noSearchedByPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemTextSize);


            hideMyOnlineStatusSwitchLyt= noSearchedByPhoneLyt.findViewById(R.id.dialog_privacy_show_online_ts_switch_lyt);
            ViewGroup.MarginLayoutParams noSearchedByPhoneSwitchLytParams= (ViewGroup.MarginLayoutParams) hideMyOnlineStatusSwitchLyt.getLayoutParams();
            noSearchedByPhoneSwitchLytParams.rightMargin=noSearchedByPhoneSwitchLytMR;
            noSearchedByPhoneSwitchLytParams.width=noSearchedByPhoneSwitchLytW;
            noSearchedByPhoneSwitchLytParams.height=noSearchedByPhoneSwitchLytH;
            hideMyOnlineStatusSwitchLyt.setLayoutParams(noSearchedByPhoneSwitchLytParams);
            // One listener serves all three switches and tells them apart by view id.
            hideMyOnlineStatusSwitchLyt.setOnClickListener(listener);


            // Tracks are smaller than their box: 87×36 px at 1080 inside the 128 px box. The thumb
            // is a 58 px square.
            int trackH= (int) (screenWidth*0.034f);
            int trackW= (int) (screenWidth*0.081f);

            View switchNoSearchedByPhoneUnCheckTrack= noSearchedByPhoneLyt.findViewById(R.id.dialog_privacy_show_online_ts_switch_unchecked_track);
            ViewGroup.MarginLayoutParams switchNoSearchedByPhoneUnCheckTrackParams= (ViewGroup.MarginLayoutParams) switchNoSearchedByPhoneUnCheckTrack.getLayoutParams();
            switchNoSearchedByPhoneUnCheckTrackParams.height=trackH;
            switchNoSearchedByPhoneUnCheckTrackParams.width=trackW;
            switchNoSearchedByPhoneUnCheckTrack.setLayoutParams(switchNoSearchedByPhoneUnCheckTrackParams);


            hideMyOnlineStatusCheckedTrack= noSearchedByPhoneLyt.findViewById(R.id.dialog_privacy_show_online_ts_switch_checked_track);
            ViewGroup.MarginLayoutParams switchNoSearchedByPhoneCheckTrackParams= (ViewGroup.MarginLayoutParams) hideMyOnlineStatusCheckedTrack.getLayoutParams();
            switchNoSearchedByPhoneCheckTrackParams.height=trackH;
            switchNoSearchedByPhoneCheckTrackParams.width=trackW;
            hideMyOnlineStatusCheckedTrack.setLayoutParams(switchNoSearchedByPhoneCheckTrackParams);


            int switchThumbL= (int) (screenWidth*0.054f);
            // Computed here and then used by every switch. setSwitchChecked moves a thumb to this
            // margin, and setSwitchUnchecked moves it back to 0.
            thumbCheckedLeftMargin=noSearchedByPhoneSwitchLytW-switchThumbL;

            hideMyOnlineStatusThumb= noSearchedByPhoneLyt.findViewById(R.id.dialog_privacy_show_online_ts_switch_thumb);
            ViewGroup.MarginLayoutParams switchNoSearchedByPhoneThumbParams= (ViewGroup.MarginLayoutParams) hideMyOnlineStatusThumb.getLayoutParams();
            switchNoSearchedByPhoneThumbParams.height=switchThumbL;
            switchNoSearchedByPhoneThumbParams.width=switchThumbL;
            hideMyOnlineStatusThumb.setLayoutParams(switchNoSearchedByPhoneThumbParams);

            TextView noInMapDesc=mainLyt.findViewById(R.id.dialog_privacy_no_in_map_desc_txt);

            noInMapDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,descTextSize);

            noInMapDesc.setPadding(noSearchedByPhoneLytMW+descPaddingW,descPaddingTop,descPaddingW,descPaddingBottom);

            noInMapDesc.setLineSpacing(txtSpaceAdd,1.0f);


            RelativeLayout noInMapLyt= mainLyt.findViewById(R.id.dialog_privacy_no_in_map_lyt);
            ViewGroup.MarginLayoutParams noInMapLytParams= (ViewGroup.MarginLayoutParams) noInMapLyt.getLayoutParams();
            noInMapLytParams.height=noSearchedByPhoneLytH;
            noInMapLytParams.setMargins(noSearchedByPhoneLytMW,0,noSearchedByPhoneLytMW,0);
            noInMapLyt.setLayoutParams(noInMapLytParams);

            // The map row and its description are made visible in code; the other two rows keep
            // their layout visibility.
            noInMapDesc.setVisibility(View.VISIBLE);
            noInMapLyt.setVisibility(View.VISIBLE);

            TextView noInMapTxt=noInMapLyt.findViewById(R.id.dialog_privacy_no_in_map_txt);

            noInMapTxt.setPadding(descPaddingW,0,0,0);

            noInMapTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemTextSize);


            noInMapSwitchLyt= noInMapLyt.findViewById(R.id.dialog_privacy_no_in_map_switch_lyt);
            ViewGroup.MarginLayoutParams noInMapSwitchLytParams= (ViewGroup.MarginLayoutParams) noInMapSwitchLyt.getLayoutParams();
            noInMapSwitchLytParams.rightMargin=noSearchedByPhoneSwitchLytMR;
            noInMapSwitchLytParams.width=noSearchedByPhoneSwitchLytW;
            noInMapSwitchLytParams.height=noSearchedByPhoneSwitchLytH;
            noInMapSwitchLyt.setLayoutParams(noInMapSwitchLytParams);
            noInMapSwitchLyt.setOnClickListener(listener);

            View switchNoInMapTrack= noInMapSwitchLyt.findViewById(R.id.dialog_privacy_no_in_map_switch_unchecked_track);
            ViewGroup.MarginLayoutParams switchNoInMapTrackParams= (ViewGroup.MarginLayoutParams) switchNoInMapTrack.getLayoutParams();
            switchNoInMapTrackParams.height=trackH;
            switchNoInMapTrackParams.width=trackW;
            switchNoInMapTrack.setLayoutParams(switchNoInMapTrackParams);


            switchNoInMapCheckedTrack= noInMapSwitchLyt.findViewById(R.id.dialog_privacy_no_in_map_switch_checked_track);
            ViewGroup.MarginLayoutParams switchNoInMapCheckedTrackParams= (ViewGroup.MarginLayoutParams) switchNoInMapCheckedTrack.getLayoutParams();
            switchNoInMapCheckedTrackParams.height=trackH;
            switchNoInMapCheckedTrackParams.width=trackW;
            switchNoInMapCheckedTrack.setLayoutParams(switchNoInMapCheckedTrackParams);


            switchNoInMapThumb= noInMapSwitchLyt.findViewById(R.id.dialog_privacy_no_in_map_switch_thumb);
            ViewGroup.MarginLayoutParams switchNoInMapThumbParams= (ViewGroup.MarginLayoutParams) switchNoInMapThumb.getLayoutParams();
            switchNoInMapThumbParams.height=switchThumbL;
            switchNoInMapThumbParams.width=switchThumbL;
            switchNoInMapThumb.setLayoutParams(switchNoInMapThumbParams);

            TextView limitToChatDesc=mainLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_desc_txt);

            limitToChatDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,descTextSize);

            limitToChatDesc.setPadding(noSearchedByPhoneLytMW+descPaddingW,descPaddingTop,descPaddingW,descPaddingBottom);

            limitToChatDesc.setLineSpacing(txtSpaceAdd,1.0f);

            // MyApplication.PAY_TO_CHAT selects which of two description strings the chat section
            // shows.
            if (MyApplication.PAY_TO_CHAT){
                limitToChatDesc.setText(mActivity.getString(R.string.limit_to_chat_or_pay_desc));
            }else {
                limitToChatDesc.setText(mActivity.getString(R.string.limit_to_chat_desc));
            }

            RelativeLayout limitToChatLyt= mainLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_lyt);
            ViewGroup.MarginLayoutParams limitToChatLytParams= (ViewGroup.MarginLayoutParams) limitToChatLyt.getLayoutParams();
            limitToChatLytParams.height=noSearchedByPhoneLytH;
            limitToChatLytParams.setMargins(noSearchedByPhoneLytMW,0,noSearchedByPhoneLytMW,0);
            limitToChatLyt.setLayoutParams(limitToChatLytParams);

            TextView limitToChatTxt=limitToChatLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_txt);

            limitToChatTxt.setPadding(descPaddingW,0,0,0);

            limitToChatTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemTextSize);


            mutuallyFollowChatSwitchLyt= limitToChatLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_switch_lyt);
            ViewGroup.MarginLayoutParams mutuallyFollowChatSwitchLytParams= (ViewGroup.MarginLayoutParams) mutuallyFollowChatSwitchLyt.getLayoutParams();
            mutuallyFollowChatSwitchLytParams.rightMargin=noSearchedByPhoneSwitchLytMR;
            mutuallyFollowChatSwitchLytParams.width=noSearchedByPhoneSwitchLytW;
            mutuallyFollowChatSwitchLytParams.height=noSearchedByPhoneSwitchLytH;
            mutuallyFollowChatSwitchLyt.setLayoutParams(mutuallyFollowChatSwitchLytParams);
            mutuallyFollowChatSwitchLyt.setOnClickListener(listener);



            View switchMutuallyFollowChatTrack= mutuallyFollowChatSwitchLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_switch_unchecked_track);
            ViewGroup.MarginLayoutParams switchMutuallyFollowChatTrackParams= (ViewGroup.MarginLayoutParams) switchMutuallyFollowChatTrack.getLayoutParams();
            switchMutuallyFollowChatTrackParams.height=trackH;
            switchMutuallyFollowChatTrackParams.width=trackW;
            switchMutuallyFollowChatTrack.setLayoutParams(switchMutuallyFollowChatTrackParams);


            switchMutuallyFollowChatCheckedTrack= mutuallyFollowChatSwitchLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_switch_checked_track);
            ViewGroup.MarginLayoutParams switchMutuallyFollowChatCheckedTrackParams= (ViewGroup.MarginLayoutParams) switchMutuallyFollowChatCheckedTrack.getLayoutParams();
            switchMutuallyFollowChatCheckedTrackParams.height=trackH;
            switchMutuallyFollowChatCheckedTrackParams.width=trackW;
            switchMutuallyFollowChatCheckedTrack.setLayoutParams(switchMutuallyFollowChatCheckedTrackParams);


            switchMutuallyFollowChatThumb= mutuallyFollowChatSwitchLyt.findViewById(R.id.dialog_privacy_mutually_follow_chat_switch_thumb);
            ViewGroup.MarginLayoutParams switchMutuallyFollowChatThumbParams= (ViewGroup.MarginLayoutParams) switchMutuallyFollowChatThumb.getLayoutParams();
            switchMutuallyFollowChatThumbParams.height=switchThumbL;
            switchMutuallyFollowChatThumbParams.width=switchThumbL;
            switchMutuallyFollowChatThumb.setLayoutParams(switchMutuallyFollowChatThumbParams);

            // Started only after every switch field above is assigned, because handleMy
            // dereferences them when the fetch's messages arrive.
            new Thread(new GetPrivacyInfoRunnable()).start();

            // The dialog can be closed by the back key or an outside touch as well as the back
            // button. Each of these ends in MyDismissListener.
            final Dialog mDialog=new Dialog(mActivity,R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);

            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.show();

            // Window attributes are applied after show(): the width is the full screen width and
            // the height fills the parent.
            Window window=mDialog.getWindow();
            WindowManager.LayoutParams lp=window.getAttributes();
            lp.width=screenWidth;
            lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            // If any window call throws, the rest of the block is skipped and the title keeps its
            // plain titleH height.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // Draw behind a transparent status bar with dark icons, then push the title below it
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    window.setStatusBarColor(Color.TRANSPARENT);

                    // For example, with titleH 150 and titleMarginTop 60, the title becomes 210 px
                    // tall and its inner row starts 60 px down.
                    titleLytParams= (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                    titleLytParams.height=titleH+titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);

                    ViewGroup.MarginLayoutParams innerTitleLytParams= (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                    innerTitleLytParams.topMargin=titleMarginTop;
                    innerTitleLyt.setLayoutParams(innerTitleLytParams);
                }
            }catch (Exception ignored){}

            // The window's own animation runs together with the content's slide from the right,
            // which uses a DecelerateInterpolator with ViewAnimUtil.ANIM_FACTOR.
            window.setWindowAnimations(R.style.dialogWindowAnim5);

            Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            allLyt.startAnimation(mAnimRightIn);

            // Dismissing the dialog here runs MyDismissListener, the same as the other ways of
            // closing it.
            mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));

            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);

        }
    }


    /**
     * Moves the thumb to its final checked margin first. When anim is set, the thumb is then drawn
     * translated back by the same amount, so it appears to slide right from 0 to
     * thumbCheckedLeftMargin (0 to 70 px at 1080) while the checked track fades in. Without anim
     * the change is instant and switchLock is not touched.
     */
    private void setSwitchChecked(View checkedTrack,View thumb,boolean anim){
        checkedTrack.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams tumbParams= (ViewGroup.MarginLayoutParams) thumb.getLayoutParams();
        tumbParams.leftMargin=thumbCheckedLeftMargin;
        thumb.setLayoutParams(tumbParams);

        if (anim){
            // Block further clicks until the thumb has finished sliding
            switchLock=true;

            // Translation offsets are relative to the new layout position, so the start value is
            // negative.
            TranslateAnimation mTranslateAnimation=new TranslateAnimation(-thumbCheckedLeftMargin,0,0,0);
            mTranslateAnimation.setDuration(switchAnimDuration);
            mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switchLock=false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            thumb.startAnimation(mTranslateAnimation);

            // The fade lasts the same 300 ms, but only the slide's end clears switchLock.
            AlphaAnimation mAlphaAnimation=new AlphaAnimation(0,1);
            mAlphaAnimation.setDuration(switchAnimDuration);
            checkedTrack.startAnimation(mAlphaAnimation);
        }

    }


    /**
     * Mirrors setSwitchChecked. The thumb goes to margin 0 and, when animated, starts drawn at
     * +thumbCheckedLeftMargin so it slides left. The checked track is hidden and fades from 1 to
     * 0.
     */
    private void setSwitchUnchecked(View checkedTrack,View thumb,boolean anim){
        checkedTrack.setVisibility(View.INVISIBLE);

        ViewGroup.MarginLayoutParams tumbParams= (ViewGroup.MarginLayoutParams) thumb.getLayoutParams();
        tumbParams.leftMargin=0;
        thumb.setLayoutParams(tumbParams);


        if (anim){
            switchLock=true;

            TranslateAnimation mTranslateAnimation=new TranslateAnimation(thumbCheckedLeftMargin,0,0,0);
            mTranslateAnimation.setDuration(switchAnimDuration);
            mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    switchLock=false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            thumb.startAnimation(mTranslateAnimation);

            AlphaAnimation mAlphaAnimation=new AlphaAnimation(1,0);
            mAlphaAnimation.setDuration(switchAnimDuration);
            checkedTrack.startAnimation(mAlphaAnimation);
        }
    }



    /**
     * Holds the dialog through a WeakReference, so pending messages do not keep it reachable. Once
     * the dialog is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SetPrivacyDialog> reference;

        public MyHandler(SetPrivacyDialog d) {
            super();
            reference =new WeakReference<>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SetPrivacyDialog d = reference.get();
            if(d !=null){
                d.handleMy(msg);
            }
        }
    }

    // A flag of 1 shows the switch unchecked, 0 shows it checked; arg1==1 animates the change
    private void handleMy(Message msg){
        // Each switch case first fades its box in over 388 ms if it is not visible, then applies
        // its flag. Fetch results arrive with arg1 0 and appear without motion, while accepted
        // user changes arrive with 1. For example, showInMapFlag 1 with arg1 1 slides the map
        // thumb back to 0 and fades its track out.
        switch (msg.what){
            case MSG_TOAST:
                // The text passes through String.valueOf, so a null obj would show "null".
                MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
                break;
            case MSG_SET_SHOW_IN_MAP_SWITCH:
                if (noInMapSwitchLyt.getVisibility()!=View.VISIBLE){
                    AlphaAnimation alphaAnim=new AlphaAnimation(0,1);
                    alphaAnim.setDuration(388);
                    noInMapSwitchLyt.startAnimation(alphaAnim);
                    noInMapSwitchLyt.setVisibility(View.VISIBLE);
                }

                // Any flag value other than 1 falls into the checked branch.
                if (msg.arg1==1){
                    if (showInMapFlag==1){
                        setSwitchUnchecked(switchNoInMapCheckedTrack,switchNoInMapThumb,true);
                    }else {
                        setSwitchChecked(switchNoInMapCheckedTrack,switchNoInMapThumb,true);
                    }

                }else {
                    if (showInMapFlag==1){
                        setSwitchUnchecked(switchNoInMapCheckedTrack,switchNoInMapThumb,false);
                    }else {
                        setSwitchChecked(switchNoInMapCheckedTrack,switchNoInMapThumb,false);
                    }

                }
                break;
            case MSG_SET_HIDE_MY_ONLINE_STATUS_SWITCH:
                if (hideMyOnlineStatusSwitchLyt.getVisibility()!=View.VISIBLE){
                    AlphaAnimation alphaAnim=new AlphaAnimation(0,1);
                    alphaAnim.setDuration(388);
                    hideMyOnlineStatusSwitchLyt.startAnimation(alphaAnim);
                    hideMyOnlineStatusSwitchLyt.setVisibility(View.VISIBLE);
                }

                if (msg.arg1==1){
                    if (showOnlineTsFlag==1){
                        setSwitchUnchecked(hideMyOnlineStatusCheckedTrack,hideMyOnlineStatusThumb,true);
                    }else {
                        setSwitchChecked(hideMyOnlineStatusCheckedTrack,hideMyOnlineStatusThumb,true);
                    }

                }else {
                    if (showOnlineTsFlag==1){
                        setSwitchUnchecked(hideMyOnlineStatusCheckedTrack,hideMyOnlineStatusThumb,false);
                    }else {
                        setSwitchChecked(hideMyOnlineStatusCheckedTrack,hideMyOnlineStatusThumb,false);
                    }

                }
                break;
            case MSG_SET_ALLOW_CHAT_SWITCH:
                if (mutuallyFollowChatSwitchLyt.getVisibility()!=View.VISIBLE){
                    AlphaAnimation alphaAnim=new AlphaAnimation(0,1);
                    alphaAnim.setDuration(388);
                    mutuallyFollowChatSwitchLyt.startAnimation(alphaAnim);
                    mutuallyFollowChatSwitchLyt.setVisibility(View.VISIBLE);
                }

                if (msg.arg1==1){
                    if (allowChatFlag==1){
                        setSwitchUnchecked(switchMutuallyFollowChatCheckedTrack,switchMutuallyFollowChatThumb,true);
                    }else {
                        setSwitchChecked(switchMutuallyFollowChatCheckedTrack,switchMutuallyFollowChatThumb,true);
                    }

                }else {
                    if (allowChatFlag==1){
                        setSwitchUnchecked(switchMutuallyFollowChatCheckedTrack,switchMutuallyFollowChatThumb,false);
                    }else {
                        setSwitchChecked(switchMutuallyFollowChatCheckedTrack,switchMutuallyFollowChatThumb,false);
                    }

                }
                break;
        }
    }



    /**
     * Holds the dialog it closes. Dismissing it fires the listener set in showDialog.
     */
    private class MyBackListener implements View.OnClickListener{
        Dialog mDialog;

        MyBackListener(Dialog d){
            mDialog=d;
        }

        @Override
        public void onClick(View v) {

            mDialog.dismiss();

        }
    }


    /**
     * Runs once per showDialog on a worker thread. On the success status it posts map, online and
     * chat updates, in that order, each with arg1 0. Any exception, whether from the request, an
     * unparsable reply or a missing key, is swallowed without a toast, and the switches stay as
     * laid out.
     */
    private class GetPrivacyInfoRunnable implements Runnable {

        @Override
        public void run() {
            try {

                String strUrl = "https://api.memory.example/memory/privacy?phone=" + mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&flag=2";

                String result = GetDataFromServer.getAesStringFromServer(strUrl);

                JSONObject mJSONObjectBase = new JSONObject(result);
                JSONObject mJSONObjectAll = (JSONObject) mJSONObjectBase.get("privacy");

                String  status = mJSONObjectAll.getString("status");

                // "3400" is the server's success status
                if ("3400".equals(status)) {

                    mJSONObjectAll.getInt("searchByPhone");
                    int showInMap = mJSONObjectAll.getInt("showInMap");
                    int allowChat = mJSONObjectAll.getInt("allowChat");
                    int showTs = mJSONObjectAll.getInt("showTs");

                    // Each flag is written before its message is sent, because handleMy reads the
                    // field rather than the message.
                    showInMapFlag = showInMap;

                    Message message = new Message();
                    message.what = MSG_SET_SHOW_IN_MAP_SWITCH;
                    message.arg1 = 0;
                    myHandler.sendMessage(message);

                    showOnlineTsFlag = showTs;

                    Message message1 = new Message();
                    message1.what = MSG_SET_HIDE_MY_ONLINE_STATUS_SWITCH;
                    message1.arg1 = 0;
                    myHandler.sendMessage(message1);

                    allowChatFlag = allowChat;

                    Message message2 = new Message();
                    message2.what = MSG_SET_ALLOW_CHAT_SWITCH;
                    message2.arg1 = 0;
                    myHandler.sendMessage(message2);

                }

            }catch (Exception ignored){

            }

        }
    }



    /**
     * Asks the server to set one setting to the given flag. Only when the reply has the success
     * status and the stored flag differs does it update the flag and post an animated change, so a
     * repeated request for the same value moves nothing. A reply with any other status changes
     * nothing and shows nothing.
     */
    private class SetPrivacyRunnable implements Runnable {

        String privacyType;
        int privacyFlag;

        SetPrivacyRunnable(String type,int flag){
            privacyType=type;
            privacyFlag=flag;
        }

        @Override
        public void run() {
            try {

                String strUrl = "https://api.memory.example/memory/privacy?phone=" + mUserPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&type="+ privacyType + "&flag=" + privacyFlag;

                String result = GetDataFromServer.getAesStringFromServer(strUrl);

                JSONObject mJSONObjectBase = new JSONObject(result);
                JSONObject mJSONObjectAll = (JSONObject) mJSONObjectBase.get("privacy");

                String  status = mJSONObjectAll.getString("status");

                if ("3400".equals(status)) {

                    // Types are compared with equals, so an unknown type does nothing even when
                    // the server reports success.
                    if (PRIVACY_TYPE_MAP.equals(privacyType)){

                        if (showInMapFlag!=privacyFlag){
                            showInMapFlag=privacyFlag;

                            Message message = new Message();
                            message.what = MSG_SET_SHOW_IN_MAP_SWITCH;
                            message.arg1 = 1;
                            myHandler.sendMessage(message);

                        }

                    }else if (PRIVACY_TYPE_ONLINE.equals(privacyType)){

                        if (showOnlineTsFlag!=privacyFlag){
                            showOnlineTsFlag=privacyFlag;

                            Message message = new Message();
                            message.what = MSG_SET_HIDE_MY_ONLINE_STATUS_SWITCH;
                            message.arg1 = 1;
                            myHandler.sendMessage(message);

                        }

                    }else if (PRIVACY_TYPE_CHAT.equals(privacyType)){

                        if (allowChatFlag!=privacyFlag){
                            allowChatFlag=privacyFlag;

                            Message message = new Message();
                            message.what = MSG_SET_ALLOW_CHAT_SWITCH;
                            message.arg1 = 1;
                            myHandler.sendMessage(message);

                        }

                    }

                }

            }catch (Exception e){
                // Any failure, whether network or parsing, becomes a toast sent through the
                // handler, because a Toast cannot be shown from this worker thread, which has no
                // Looper.
                Message message = new Message();
                message.what = MSG_TOAST;
                message.obj = mActivity.getString(R.string.network_unusable);
                myHandler.sendMessage(message);
            }

        }
    }


    /**
     * Each case checks the network first and shows a toast directly if there is none. Otherwise,
     * unless switchLock is held by a running animation, it starts a request for the opposite of
     * the current flag: 0 asks for 1 and 1 asks for 0. A flag outside 0 and 1 starts no request.
     * The flag itself changes only after the server accepts.
     */
    private class MyClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            switch (v.getId()){

                case R.id.dialog_privacy_show_online_ts_switch_lyt:
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
                        if (!switchLock){

                            if (showOnlineTsFlag==0){

                                new Thread(new SetPrivacyRunnable(PRIVACY_TYPE_ONLINE,1)).start();

                            }else if (showOnlineTsFlag==1){

                                new Thread(new SetPrivacyRunnable(PRIVACY_TYPE_ONLINE,0)).start();

                            }
                        }

                    }else {

                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);

                    }

                    break;

                case R.id.dialog_privacy_no_in_map_switch_lyt:

                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
                        if (!switchLock){

                            if (showInMapFlag==0){

                                new Thread(new SetPrivacyRunnable(PRIVACY_TYPE_MAP,1)).start();

                            }else if (showInMapFlag==1){

                                new Thread(new SetPrivacyRunnable(PRIVACY_TYPE_MAP,0)).start();

                            }
                        }

                    }else {

                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);

                    }
                    break;

                case R.id.dialog_privacy_mutually_follow_chat_switch_lyt:
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
                        if (!switchLock){

                            if (allowChatFlag==0){

                                new Thread(new SetPrivacyRunnable(PRIVACY_TYPE_CHAT,1)).start();

                            }else if (allowChatFlag==1){

                                new Thread(new SetPrivacyRunnable(PRIVACY_TYPE_CHAT,0)).start();

                            }
                        }

                    }else {

                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);

                    }
                    break;

            }
        }
    }


    /**
     * Optional callback told when this dialog closes; null means nothing is notified.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;

    /**
     * Can be set before or after showDialog, because MyDismissListener reads the field at dismiss
     * time.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l){
        mDismissListener=l;
    }


    /**
     * Runs for every way of closing the dialog. It notifies the outside listener first, then calls
     * ViewAnimUtil.mainHideTitleIcon on the inner title row.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialog) {
            if(mDismissListener !=null) {
                mDismissListener.onDismiss();
            }

            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);

        }
    }
}
