/*
 * Builds and shows a small popup near the top-right corner of the screen, with every child view
 * sized in pixels from the activity's screen width, and routes taps on its buttons.
 * showAddFriendsDialog inflates the layout, sizes four button/icon rows and three divider lines,
 * shows the Dialog, then adjusts its window and attaches one shared click listener. Each button
 * action first checks the network, then dismisses the popup and hands off to the activity or
 * another dialog. The nested listeners pass the dismiss and slide-out events of the nearby-users
 * list back to the activity's main-layout animations.
 */
package com.community.dialog;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * 添加我的关心的用户时的对话框
 */
public class AddCareDialog {

    /**
     * Host activity: it supplies the screen width, the network context, location and toasts, and
     * it opens the follow-up views.
     */
    private CommunityActivity mActivity;
    /**
     * Read once in the constructor, so a later change to the activity's screenWidth does not reach
     * this dialog.
     */
    private int screenWidth;

    public AddCareDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
    }

    /**
     * Every size is a fraction of screenWidth. At a width of 1080 this gives txtSize 34.56px,
     * mViewW 367, lytMarginH 30, lineWPd 42 (367*0.115 truncated), mBtnH 140 and mBtnPL 135.
     */
    public void showAddFriendsDialog() {

        //文字大小
        float txtSize = screenWidth * 0.032f;

        //自定义布局
        int mViewW = (int) (screenWidth * 0.34f);
        // Used as extra button height and as a top inset for rows 1 and 2 but a bottom inset for
        // rows 3 and 4, which spaces the outer rows away from the popup's edges.
        int lytMarginH = (int) (screenWidth * 0.028f);
        int lineWPd = (int) (mViewW * 0.115f);
        // With a null root, attachToRoot has no effect. The children's layout params come from
        // their XML parents, and the MarginLayoutParams casts below depend on those parents
        // producing margin params.
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.community_add_friends_dialog, null, true);

        //第一个按钮
        int mBtnH = (int) (screenWidth * 0.13f);
        int mBtnPL = (int) (screenWidth * 0.125f);
        Button mBtn1 = (Button) mView.findViewById(R.id.commty_add_fri_dialog_btn1);
        ViewGroup.MarginLayoutParams mBtn1Params = (ViewGroup.MarginLayoutParams) mBtn1.getLayoutParams();
        mBtn1Params.width = mViewW;
        // Each row is mBtnH plus lytMarginH tall, e.g. 140 + 30 = 170px at a width of 1080.
        mBtn1Params.height = (mBtnH + lytMarginH);
        mBtn1.setLayoutParams(mBtn1Params);
        mBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        // Top padding equal to the icon's top margin keeps the text aligned with the icon, which
        // sits in an mBtnH square.
        mBtn1.setPadding(mBtnPL, lytMarginH, 0, 0);
        int imgvwML = (int) (screenWidth * 0.009f);
        int imgvwP = (int) (screenWidth * 0.038f);
        ImageView mImgVw1 = (ImageView) mView.findViewById(R.id.commty_add_fri_dialog_imgvw1);
        ViewGroup.MarginLayoutParams mImgVw1Params = (ViewGroup.MarginLayoutParams) mImgVw1.getLayoutParams();
        mImgVw1Params.width = mBtnH;
        mImgVw1Params.height = mBtnH;
        mImgVw1Params.setMargins(imgvwML, lytMarginH, 0, 0);
        mImgVw1.setLayoutParams(mImgVw1Params);
        // The left padding reuses the divider inset, and the other sides use imgvwP (41px at
        // 1080), so the image is drawn smaller than its 140px box.
        mImgVw1.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        //第二个按钮，通过手机号查找朋友
        Button mBtn2 = (Button) mView.findViewById(R.id.commty_add_fri_dialog_btn2);
        ViewGroup.MarginLayoutParams mBtn2Params = (ViewGroup.MarginLayoutParams) mBtn2.getLayoutParams();
        mBtn2Params.width = mViewW;
        mBtn2Params.height = mBtnH + lytMarginH;
        mBtn2.setLayoutParams(mBtn2Params);
        mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn2.setPadding(mBtnPL, lytMarginH, 0, 0);
        ImageView mImgVw2 = (ImageView) mView.findViewById(R.id.commty_add_fri_dialog_imgvw2);
        ViewGroup.MarginLayoutParams mImgVw2Params = (ViewGroup.MarginLayoutParams) mImgVw2.getLayoutParams();
        mImgVw2Params.width = mBtnH;
        mImgVw2Params.height = mBtnH;
        mImgVw2Params.setMargins(imgvwML, lytMarginH, 0, 0);
        mImgVw2.setLayoutParams(mImgVw2Params);
        mImgVw2.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        //第三个按钮
        Button mBtn3 = (Button) mView.findViewById(R.id.commty_add_fri_dialog_btn3);
        ViewGroup.MarginLayoutParams mBtn3Params = (ViewGroup.MarginLayoutParams) mBtn3.getLayoutParams();
        mBtn3Params.width = mViewW;
        mBtn3Params.height = mBtnH + lytMarginH;
        mBtn3.setLayoutParams(mBtn3Params);
        mBtn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        // The third row moves its inset to the bottom, matching its icon's bottom margin.
        mBtn3.setPadding(mBtnPL, 0, 0, lytMarginH);
        ImageView mImgVw3 = (ImageView) mView.findViewById(R.id.commty_add_fri_dialog_imgvw3);
        ViewGroup.MarginLayoutParams mImgVw3Params = (ViewGroup.MarginLayoutParams) mImgVw3.getLayoutParams();
        mImgVw3Params.width = mBtnH;
        mImgVw3Params.height = mBtnH;
        mImgVw3Params.setMargins(imgvwML, 0, 0, lytMarginH);
        mImgVw3.setLayoutParams(mImgVw3Params);
        mImgVw3.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        //第四个按钮,附近的用户
        int halfDoubleShadowLineH = 4;
        Button mBtn4 = (Button) mView.findViewById(R.id.commty_add_fri_dialog_btn4);
        ImageView mImgVw4 = (ImageView) mView.findViewById(R.id.commty_add_fri_dialog_imgvw4);
        ViewGroup.MarginLayoutParams mBtn4Params = (ViewGroup.MarginLayoutParams) mBtn4.getLayoutParams();
        mBtn4Params.width = mViewW;
        mBtn4Params.height = mBtnH + lytMarginH;
        mBtn4.setLayoutParams(mBtn4Params);
        mBtn4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        mBtn4.setPadding(mBtnPL, 0, 0, lytMarginH);
        // The fourth row's button and icon are set GONE, so only three rows show, though the click
        // listener below is still attached.
        mBtn4.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams mImgVw4Params = (ViewGroup.MarginLayoutParams) mImgVw4.getLayoutParams();
        mImgVw4Params.width = mBtnH;
        mImgVw4Params.height = mBtnH;
        mImgVw4Params.setMargins(imgvwML, 0, 0, lytMarginH);
        mImgVw4.setLayoutParams(mImgVw4Params);
        mImgVw4.setPadding(lineWPd, imgvwP, imgvwP, imgvwP);
        //透明度
        mImgVw1.setAlpha(0.88f);
        mImgVw2.setAlpha(0.88f);
        mImgVw3.setAlpha(0.88f);
        mImgVw4.setAlpha(0.88f);
        mImgVw4.setVisibility(View.GONE);
        //分割线
        View line1 = mView.findViewById(R.id.commty_add_fri_dialog_line1);
        ViewGroup.MarginLayoutParams line1Params = (ViewGroup.MarginLayoutParams) line1.getLayoutParams();
        // Dividers are a fixed 9px tall. Their top margins are k*mBtnH - 4, which is 136, 276 and
        // 416 at a width of 1080.
        line1Params.height = 9;
        line1Params.setMargins(lineWPd, mBtnH - halfDoubleShadowLineH, lineWPd, 0);
        line1.setLayoutParams(line1Params);
        View line2 = mView.findViewById(R.id.commty_add_fri_dialog_line2);
        ViewGroup.MarginLayoutParams line2Params = (ViewGroup.MarginLayoutParams) line2.getLayoutParams();
        line2Params.height = 9;
        line2Params.setMargins(lineWPd, (mBtnH * 2) - halfDoubleShadowLineH, lineWPd, 0);
        line2.setLayoutParams(line2Params);
        View line3 = mView.findViewById(R.id.commty_add_fri_dialog_line3);
        ViewGroup.MarginLayoutParams line3Params = (ViewGroup.MarginLayoutParams) line3.getLayoutParams();
        line3Params.height = 9;
        line3Params.setMargins(lineWPd, (mBtnH * 3) - halfDoubleShadowLineH, lineWPd, 0);
        line3.setLayoutParams(line3Params);

        // The window attributes are changed after show(); the popup can be closed with back or by
        // touching outside it.
        Dialog mDialog = new Dialog(mActivity, R.style.window_dialog);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = mViewW;
        // With TOP|RIGHT gravity, x is measured from the right edge and y from the top: 32 and 118
        // at a width of 1080.
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.y = (int) (screenWidth * 0.11f);
        lp.x = (int) (screenWidth * 0.03f);
        w.setAttributes(lp);
        w.setWindowAnimations(R.style.dialogWindowAnim1);

        //按钮监听器
        MyDialogBtnListener mMyDialogBtnListener = new MyDialogBtnListener(mDialog);
        mBtn1.setOnClickListener(mMyDialogBtnListener);
        mBtn2.setOnClickListener(mMyDialogBtnListener);
        mBtn3.setOnClickListener(mMyDialogBtnListener);
        mBtn4.setOnClickListener(mMyDialogBtnListener);

    }

    /**
     * Holds the dialog so that each successful action can dismiss it before opening the next view.
     */
    private class MyDialogBtnListener implements View.OnClickListener {
        Dialog mDialog;

        MyDialogBtnListener(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // In every case, when the network is unavailable a toast is shown and the popup stays
            // open.
            switch (v.getId()) {
                // Opens the activity's user-list sub-view in phone-contact mode.
                case R.id.commty_add_fri_dialog_btn1:
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        mDialog.dismiss();
                        mActivity.showSubViewUsrList(UserHomepageDialog.FLAG_PHONE_CONTACT_LIST);
                    } else {
                        mActivity.showToast("网络不可用");
                    }
                    break;
                // Replaces this popup with the search-by-phone dialog.
                case R.id.commty_add_fri_dialog_btn2:
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        mDialog.dismiss();
                        new SearchPhoneDialog(mActivity).showDialog();
                    } else {
                        mActivity.showToast("网络不可用");
                    }
                    break;
                // Opens the user-list sub-view in fans and ranking mode.
                case R.id.commty_add_fri_dialog_btn3:
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        mDialog.dismiss();
                        mActivity.showSubViewUsrList(UserHomepageDialog.FLAG_FANS_AND_BE_TOTALLY_LIKED_RANKING);
                    } else {
                        mActivity.showToast("网络不可用");
                    }
                    break;
                case R.id.commty_add_fri_dialog_btn4:
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        // A latitude and longitude of exactly 0/0 are treated as having no
                        // location fix, so a failure toast is shown and the popup stays open.
                        if (mActivity.getLatitude() == 0 && mActivity.getLongitude() == 0) {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_location_failed), screenWidth);
                        } else {
                            mDialog.dismiss();
                            // The nearby-users list is fully configured before showDialog: a
                            // dismiss callback, an outer navigation bar color given as a signed
                            // ARGB int, and a slide-out callback with a start offset of 0.
                            UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_NEAR_USR_LIST);
                            mUserListDialog.setDismissListener(new NearUsrDialogDismissListener());
                            mUserListDialog.setOuterNavigationBarColor(-1513240);
                            mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                            mUserListDialog.showDialog();
                        }
                    } else {
                        mActivity.showToast("网络不可用");
                    }
                    break;
            }
        }
    }

    /**
     * When the nearby-users list closes, the activity's main layout slides back in.
     */
    private class NearUsrDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
            mActivity.mainLytLeftIn();
        }
    }

    /**
     * Forwards the list's slide-out event to the activity's main layout, using the start offset
     * fixed at construction.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
            mActivity.mainLytLeftOut(startOffset);
        }

    }

}
