/*
 * Builds two pop-up menus anchored at the top-right of a CommunityActivity from one shared layout,
 * select_chat_dialog, which holds six rows of icon plus text. showDialog sizes and fills every row
 * and hides the fifth, while showOnlineUsrDialog hides all rows but the fifth and styles it as a
 * narrow one-row menu. Both return at once while the global MyApplication.isShowingDialog flag is
 * true, otherwise set it and schedule a timer task 333 ms later. Taps on any row go to one shared
 * MyListener, which rechecks the same flag, dismisses the menu and opens the matching screen or
 * dialog; the other inner classes pass callbacks back into the activity.
 */
package com.community.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.appointment.EditGroupInfoDialog;
import com.community.other.FirstEnterHelper;
import com.community.other.MyUserInfo;
import com.community.other.RefreshMutualFollowInfo;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

public class SelectChatDialog {
    private CommunityActivity mActivity;
    /**
     * Copied once from the activity in the constructor; every size here is a fraction of this
     * width, so a later change to mActivity.screenWidth does not reach an existing instance.
     */
    private int screenWidth;

    public SelectChatDialog(CommunityActivity m){
        mActivity = m;
        screenWidth = mActivity.screenWidth;
    }

    /**
     * Shows the full menu, or does nothing while isShowingDialog is true; every pixel size below
     * is derived from screenWidth, so the menu scales with the device.
     */
    public void showDialog(){
        if(!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog = true;

            float textSize;
            // appTxtSize 1, 2 and 3 map to growing fractions of the width and any other value
            // takes the largest; with screenWidth 1080 and appTxtSize 2 the text is 1080 * 0.0345
            // = 37.26, applied below as raw pixels via COMPLEX_UNIT_PX.
            if(MyApplication.appTxtSize == 1){
                textSize = screenWidth * 0.0325f;
            }else if(MyApplication.appTxtSize == 2){
                textSize = screenWidth * 0.0345f;
            }else if(MyApplication.appTxtSize == 3){
                textSize = screenWidth * 0.0365f;
            }else{
                textSize = screenWidth * 0.04f;
            }

            // Menu width, used for both the content layout and the dialog window so the two match;
            // at 1080 wide, 1080 * 0.42 = 453.6 is truncated to 453.
            int mViewW = (int)(screenWidth * 0.42f);

            // With a null root the attach flag has no effect and the inflated root itself is
            // returned, later handed to the Dialog as its content.
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.select_chat_dialog,null,true);
            mView.setBackgroundResource(R.drawable.dialog_bg_right);

            LinearLayout lyt = (LinearLayout)mView.findViewById(R.id.select_chat_lyt);
            // The cast holds only while the parent in the XML gives select_chat_lyt margin-capable
            // params; a parent that does not would make this line throw.
            ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams)lyt.getLayoutParams();
            lytParams.width = mViewW;
            lytParams.setMargins(0,(int)(screenWidth * 0.036f),0,(int)(screenWidth * 0.048f));
            lyt.setLayoutParams(lytParams);

            RelativeLayout lyt1 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt1);
            RelativeLayout lyt2 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt2);
            RelativeLayout lyt3 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt3);
            RelativeLayout lyt4 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt4);
            RelativeLayout lyt5 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt5);
            RelativeLayout lyt6 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt6);

            // Row padding in pixels for top, bottom and left, with right left at 0; at 1080 wide
            // these are 50, 51 and 81.
            int txtPT = (int)(screenWidth * 0.047f);
            int txtPB = (int)(screenWidth * 0.048f);
            int txtPL = (int)(screenWidth * 0.075f);

            TextView txt1 = (TextView)lyt1.findViewById(R.id.select_chat_txt1);
            TextView txt2 = (TextView)lyt2.findViewById(R.id.select_chat_txt2);
            TextView txt3 = (TextView)lyt3.findViewById(R.id.select_chat_txt3);
            TextView txt4 = (TextView)lyt4.findViewById(R.id.select_chat_txt4);
            TextView txt5 = (TextView)lyt5.findViewById(R.id.select_chat_txt5);
            TextView txt6 = (TextView)lyt6.findViewById(R.id.select_chat_txt6);

            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            txt6.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

            txt1.setPadding(txtPL,txtPT,0,txtPB);
            txt2.setPadding(txtPL,txtPT,0,txtPB);
            txt3.setPadding(txtPL,txtPT,0,txtPB);
            txt4.setPadding(txtPL,txtPT,0,txtPB);
            txt5.setPadding(txtPL,txtPT,0,txtPB);
            txt6.setPadding(txtPL,txtPT,0,txtPB);

            txt1.setText("\u641c\u7d22\u7528\u6237");
            txt2.setText("\u597d\u53cb\u5217\u8868");
            txt3.setText("\u7528\u6237\u6392\u884c");
            txt4.setText("\u5ba2\u670d\u52a9\u624b");
            txt5.setText("\u521b\u5efa\u7fa4\u804a");
            txt6.setText("\u6d3b\u6349\u642d\u5b50");

            // Row five stays in the layout but is hidden with GONE, so it takes no space here; its
            // views are still sized and wired below, and only showOnlineUsrDialog makes it
            // visible.
            lyt5.setVisibility(View.GONE);

            // Icons are square: at 1080 wide each side is 51 px (1080 * 0.048 = 51.84) with an 86
            // px left margin (1080 * 0.08 = 86.4).
            int imgL = (int)(screenWidth * 0.048f);
            int imgML = (int)(screenWidth * 0.08f);
            ImageView img1 = (ImageView)lyt1.findViewById(R.id.select_chat_img1);
            ImageView img2 = (ImageView)lyt2.findViewById(R.id.select_chat_img2);
            ImageView img3 = (ImageView)lyt3.findViewById(R.id.select_chat_img3);
            ImageView img4 = (ImageView)lyt4.findViewById(R.id.select_chat_img4);
            ImageView img5 = (ImageView)lyt5.findViewById(R.id.select_chat_img5);
            ImageView img6 = (ImageView)lyt6.findViewById(R.id.select_chat_img6);

            img1.setAlpha(0.8f);
            img2.setAlpha(0.8f);
            img3.setAlpha(0.8f);
            img4.setAlpha(0.8f);
            img5.setAlpha(0.8f);
            img6.setAlpha(0.8f);

            ViewGroup.MarginLayoutParams img1Params = (ViewGroup.MarginLayoutParams)img1.getLayoutParams();
            img1Params.width = imgL;
            img1Params.height = imgL;
            img1Params.setMargins(imgML,0,0,0);
            img1.setLayoutParams(img1Params);

            ViewGroup.MarginLayoutParams img2Params = (ViewGroup.MarginLayoutParams)img2.getLayoutParams();
            img2Params.width = imgL;
            img2Params.height = imgL;
            img2Params.setMargins(imgML,0,0,0);
            img2.setLayoutParams(img2Params);

            ViewGroup.MarginLayoutParams img3Params = (ViewGroup.MarginLayoutParams)img3.getLayoutParams();
            img3Params.width = imgL;
            img3Params.height = imgL;
            img3Params.setMargins(imgML,0,0,0);
            img3.setLayoutParams(img3Params);

            ViewGroup.MarginLayoutParams img4Params = (ViewGroup.MarginLayoutParams)img4.getLayoutParams();
            img4Params.width = imgL;
            img4Params.height = imgL;
            img4Params.setMargins(imgML,0,0,0);
            img4.setLayoutParams(img4Params);

            ViewGroup.MarginLayoutParams img5Params = (ViewGroup.MarginLayoutParams)img5.getLayoutParams();
            img5Params.width = imgL;
            img5Params.height = imgL;
            img5Params.setMargins(imgML,0,0,0);
            img5.setLayoutParams(img5Params);

            ViewGroup.MarginLayoutParams img6Params = (ViewGroup.MarginLayoutParams)img6.getLayoutParams();
            img6Params.width = imgL;
            img6Params.height = imgL;
            img6Params.setMargins(imgML,0,0,0);
            img6.setLayoutParams(img6Params);

            // Cancelable both by the back key and by a touch outside; show() runs first and the
            // window attributes are edited afterwards, then re-applied with setAttributes so the
            // new width and position take effect.
            Dialog mDialog = new Dialog(mActivity,R.style.window_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = mViewW;
            // With TOP|RIGHT gravity, x is an offset from the right edge and y from the top, so at
            // 1080 wide the menu sits 64 px in from the right and 151 px down.
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.y = (int)(screenWidth * 0.14f);
            lp.x = (int)(screenWidth * 0.06f);
            w.setAttributes(lp);
            w.setWindowAnimations(R.style.dialogWindowAnim1);

            // One listener serves all six rows and switches on the clicked view's id; it keeps
            // this dialog so a chosen row can dismiss it.
            MyListener listener = new MyListener(mDialog);
            txt1.setOnClickListener(listener);
            txt2.setOnClickListener(listener);
            txt3.setOnClickListener(listener);
            txt4.setOnClickListener(listener);
            txt5.setOnClickListener(listener);
            txt6.setOnClickListener(listener);

            //防抖动，333ms后才可以再次弹出Dialog
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Reuses the same layout as a one-row menu: narrower (1080 * 0.275 = 297 px), smaller text
     * steps, a different background and bold text for the single visible row.
     */
    public void showOnlineUsrDialog(){
        if(!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog = true;

            float textSize;
            if(MyApplication.appTxtSize == 1){
                textSize = screenWidth * 0.032f;
            }else if(MyApplication.appTxtSize == 2){
                textSize = screenWidth * 0.034f;
            }else if(MyApplication.appTxtSize == 3){
                textSize = screenWidth * 0.036f;
            }else{
                textSize = screenWidth * 0.038f;
            }

            int mViewW = (int)(screenWidth * 0.275f);

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.select_chat_dialog,null,true);
            mView.setBackgroundResource(R.drawable.single_line_dialog_bg);

            LinearLayout lyt = (LinearLayout)mView.findViewById(R.id.select_chat_lyt);
            ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams)lyt.getLayoutParams();
            lytParams.width = mViewW;
            // Top margin is always 0 and the bottom one is 3 px at 1080 wide, since 1080 * 0.003 =
            // 3.24 is truncated.
            lytParams.setMargins(0,(int)(screenWidth * 0.0f),0,(int)(screenWidth * 0.003f));
            lyt.setLayoutParams(lytParams);

            RelativeLayout lyt1 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt1);
            RelativeLayout lyt2 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt2);
            RelativeLayout lyt3 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt3);
            RelativeLayout lyt4 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt4);
            RelativeLayout lyt5 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt5);
            RelativeLayout lyt6 = (RelativeLayout)lyt.findViewById(R.id.select_chat_lyt6);

            // GONE rather than INVISIBLE, so the hidden rows take no space and the menu shrinks to
            // the fifth row's height.
            lyt1.setVisibility(View.GONE);
            lyt2.setVisibility(View.GONE);
            lyt3.setVisibility(View.GONE);
            lyt4.setVisibility(View.GONE);
            lyt6.setVisibility(View.GONE);

            int txtPH = (int)(screenWidth * 0.04f);
            int txtPL = (int)(screenWidth * 0.035f);

            TextView txt5 = (TextView)lyt5.findViewById(R.id.select_chat_txt5);

            txt5.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
            txt5.setPadding(txtPL,txtPH,0,txtPH);

            // Clicks are matched by view id, not by text, so tapping this row runs the
            // select_chat_txt5 case of MyListener whatever string it shows.
            txt5.setText("\u6d3b\u6349\u642d\u5b50");
            txt5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            int imgL = (int)(screenWidth * 0.038f);
            int imgML = (int)(screenWidth * 0.045f);

            ImageView img5 = (ImageView)lyt5.findViewById(R.id.select_chat_img5);

            img5.setAlpha(0.8f);

            ViewGroup.MarginLayoutParams img5Params = (ViewGroup.MarginLayoutParams)img5.getLayoutParams();
            img5Params.width = imgL;
            img5Params.height = imgL;
            img5Params.setMargins(imgML,0,0,0);
            img5.setLayoutParams(img5Params);

            Dialog mDialog = new Dialog(mActivity,R.style.window_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = mViewW;
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.y = (int)(screenWidth * 0.15f);
            lp.x = (int)(screenWidth * 0.065f);
            w.setAttributes(lp);
            w.setWindowAnimations(R.style.dialogWindowAnim1);

            MyListener listener = new MyListener(mDialog);
            // Only txt5 gets a listener in this menu; the hidden rows' views are left unwired.
            txt5.setOnClickListener(listener);

            //防抖动，333ms后才可以再次弹出Dialog
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Shared click handler for both menus; each case closes the menu it was built with before or
     * instead of opening the next screen.
     */
    private class MyListener implements View.OnClickListener{
        Dialog mDialog;

        MyListener(Dialog d){
            mDialog = d;
        }

        @Override
        public void onClick(View v) {
            try{
                // Clicks that arrive while isShowingDialog is still true, as in the 333 ms after a
                // menu opens, are dropped without any response; any exception thrown inside ends
                // the click silently.
                if(!MyApplication.isShowingDialog){
                    switch (v.getId()){
                        case R.id.select_chat_txt1:
                            // Cases one to three need the network: when it is unavailable a toast
                            // appears and the menu stays open, otherwise the menu is dismissed
                            // before the next screen opens.
                            if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                                mDialog.dismiss();

                                SearchPhoneDialog mSearchPhoneDialog = new SearchPhoneDialog(mActivity);
                                mSearchPhoneDialog.showDialog();
                            }else{
                                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                            }
                            break;

                        case R.id.select_chat_txt2:
                            if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                                mDialog.dismiss();
                                // 13 here and 9 in the next case are passed through unchanged; the
                                // activity decides what each value shows.
                                mActivity.showSubViewUsrList(13);
                            }else{
                                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                            }
                            break;

                        case R.id.select_chat_txt3:
                            if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                                mDialog.dismiss();
                                mActivity.showSubViewUsrList(9);
                            }else{
                                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                            }
                            break;

                        case R.id.select_chat_txt4:
                            try{
                                // The menu is dismissed before the lookup, so when the cached info
                                // is not ready the user sees nothing until the refresh callback
                                // below runs.
                                mDialog.dismiss();

                                MyUserInfo myUserInfo = FirstEnterHelper.getAssistInfo(mActivity);
                                // An empty phone is taken to mean the assist info is not yet
                                // cached; RefreshMutualFollowInfo is then given
                                // MyRefreshMutualFollowInfoListener, whose refresh re-reads the
                                // info and opens the chat.
                                if(myUserInfo.getPhone().isEmpty()){
                                    RefreshMutualFollowInfo mRefreshMutualFollowInfo = new RefreshMutualFollowInfo(mActivity);
                                    mRefreshMutualFollowInfo.setRefreshMutualFollowInfoListener(new MyRefreshMutualFollowInfoListener());
                                    mRefreshMutualFollowInfo.getAssistInfo();
                                }else{
                                    mActivity.showAssistChatDialog(myUserInfo);
                                }
                            }catch (Exception e){}
                            break;

                        //创建群聊
                        case R.id.select_chat_txt5:
                            try{
                                mDialog.dismiss();

                                EditGroupInfoDialog mEditGroupInfoDialog = new EditGroupInfoDialog(mActivity, 1);
                                mEditGroupInfoDialog.check();
                            }catch (Exception e){}
                            break;

                        //活动搭子
                        case R.id.select_chat_txt6:
                            try{
                                mDialog.dismiss();

                                // The list dialog drives the main layout's slide: its left-out
                                // listener calls mainLytLeftOut(0) and its dismiss listener calls
                                // mainLytLeftIn.
                                UserListDialog mUserListDialog = new UserListDialog(mActivity,29);
                                mUserListDialog.setDismissListener(new SubViewDismissListener());
                                mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                                mUserListDialog.showDialog();
                            }catch (Exception e){}
                            break;
                    }
                }
            }catch (Exception e){}
        }
    }

    /**
     * Callback for the assist-info refresh started in case four of MyListener.
     */
    private class MyRefreshMutualFollowInfoListener implements RefreshMutualFollowInfo.RefreshMutualFollowInfoListener{
        @Override
        public void refresh() {
            // Re-reads the cached info instead of receiving it; if the phone is still empty
            // nothing is shown, and any exception is swallowed.
            try{
                MyUserInfo myUserInfo = FirstEnterHelper.getAssistInfo(mActivity);
                if(!myUserInfo.getPhone().isEmpty()){
                    mActivity.showAssistChatDialog(myUserInfo);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Bridges the list dialog's dismiss callback to the activity so the main layout slides back
     * in.
     */
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss() {
            mActivity.mainLytLeftIn();
        }
    }

    private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
        /**
         * Passed unchanged to mainLytLeftOut on each leftOut call; the only instance created here
         * uses 0.
         */
        int startOffset;

        MyLeftOutListener(int startOffset){
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
            mActivity.mainLytLeftOut(startOffset);
        }
    }

}
