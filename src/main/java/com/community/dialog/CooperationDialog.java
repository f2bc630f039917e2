/*
 * Shows a dialog pinned to the bottom of the screen with two contact rows, a weibo entry and an
 * email entry, each with a copy button that puts its string on the clipboard. The constructor
 * captures the activity's screen width and navigation-bar height. showDialog sizes every margin,
 * icon and font as a fraction of that width, builds and shows the Dialog, and only then edits the
 * window to full width at the bottom. Each copy button gets its own CopyClickListener holding its
 * string, so a click needs no other state from the dialog.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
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

import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class CooperationDialog {
    private CommunityActivity mActivity;
    private Dialog mDialog;
    /**
     * Screen width in pixels, copied once at construction; every size in showDialog is a fraction
     * of it, so later width changes in the activity are not followed.
     */
    private int screenWidth;
    /**
     * Navigation-bar height in pixels, added to the panel's bottom margin when the window is set
     * to draw behind the navigation bar.
     */
    private int navigationBarH;

    /**
     * 构造函数
     */
    public CooperationDialog(CommunityActivity activity) {
        this.mActivity = activity;
        this.screenWidth = mActivity.screenWidth;
        this.navigationBarH = mActivity.navigationBarH;
    }

    /**
     * 显示对话框
     */
    public void showDialog(String weibo,String email) {
        // Any exception while building or showing is swallowed by the outer catch, and the call
        // returns with no dialog; for example a null weibo fails at weibo.isEmpty() before the
        // Dialog is created.
        try {
            View mView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_cooperation, null, true);

            LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_cooperation_lyt);
            // Margins scale with screen width: at 1080 px wide the top is (int)203.04 = 203, the
            // bottom (int)311.04 = 311 and each side (int)118.8 = 118.
            int allLytParamsMB = (int) (this.screenWidth * 0.288f);
            int allLytParamsMW = (int) (this.screenWidth * 0.11f);
            ViewGroup.MarginLayoutParams allLytParams = (ViewGroup.MarginLayoutParams) allLyt.getLayoutParams();
            allLytParams.topMargin = (int) (this.screenWidth * 0.188f);
            allLytParams.bottomMargin = allLytParamsMB;
            allLytParams.leftMargin = allLytParamsMW;
            allLytParams.rightMargin = allLytParamsMW;
            allLyt.setLayoutParams(allLytParams);

            RelativeLayout lyt1 = (RelativeLayout) allLyt.findViewById(R.id.dialog_cooperation_lyt1);
            // An empty weibo hides the whole first row, its copy button included; the email row
            // has no such check and is shown even when email is empty.
            if(weibo.isEmpty()) {
                lyt1.setVisibility(View.GONE);
            }
            // Icon side and vertical icon margin shared by both rows: at 1080 px wide, imgL =
            // (int)75.6 = 75 and imgMH = 54.
            int imgL = (int) (this.screenWidth * 0.07f);
            int imgMH = (int) (this.screenWidth * 0.05f);
            ImageView img1 = (ImageView) lyt1.findViewById(R.id.dialog_cooperation_img1);
            ViewGroup.MarginLayoutParams img1Params = (ViewGroup.MarginLayoutParams) img1.getLayoutParams();
            img1Params.width = imgL;
            img1Params.height = imgL;
            img1Params.setMargins((int) (this.screenWidth * 0.05f), imgMH, 0, imgMH);
            img1.setLayoutParams(img1Params);
            TextView title1 = (TextView) lyt1.findViewById(R.id.dialog_cooperation_title1);
            title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.033f);
            title1.setPadding((int) (this.screenWidth * 0.03f), 0, 0, 0);
            title1.setText("微博");

            ImageView copy1 = (ImageView) lyt1.findViewById(R.id.dialog_cooperation_copy1);
            // Copy icon side, (int)59.4 = 59 px at 1080 wide, reused for the email row's copy
            // icon.
            int copyL = (int) (this.screenWidth * 0.055f);
            ViewGroup.MarginLayoutParams copy1Params = (ViewGroup.MarginLayoutParams) copy1.getLayoutParams();
            copy1Params.width = copyL;
            copy1Params.height = copyL;
            copy1Params.setMargins(0, 0,(int) (this.screenWidth * 0.05f),0);
            copy1.setLayoutParams(copy1Params);
            copy1.setAlpha(0.88f);
            // The listener keeps the same weibo string that txt1 displays, so the clipboard
            // receives exactly the shown text.
            copy1.setOnClickListener(new CopyClickListener(weibo));

            TextView txt1 = (TextView) lyt1.findViewById(R.id.dialog_cooperation_txt1);
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.03f);
            txt1.setPadding(0, 0, (int)(this.screenWidth * 0.12f), 0);
            txt1.setText(weibo);

            RelativeLayout lyt2 = (RelativeLayout) allLyt.findViewById(R.id.dialog_cooperation_lyt2);
            ViewGroup.MarginLayoutParams lyt2Params = (ViewGroup.MarginLayoutParams) lyt2.getLayoutParams();
            // Gap above the email row; when the first row is GONE this margin still applies above
            // the email row.
            lyt2Params.topMargin = (int)(this.screenWidth * 0.066f);
            lyt2.setLayoutParams(lyt2Params);

            ImageView img2 = (ImageView) lyt2.findViewById(R.id.dialog_cooperation_img2);
            ViewGroup.MarginLayoutParams img2Params = (ViewGroup.MarginLayoutParams) img2.getLayoutParams();
            img2Params.width = imgL;
            img2Params.height = imgL;
            img2Params.setMargins((int) (this.screenWidth * 0.05f), imgMH, 0, imgMH);
            img2.setLayoutParams(img2Params);
            TextView title2 = (TextView) lyt2.findViewById(R.id.dialog_cooperation_title2);
            title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.033f);
            title2.setPadding((int) (this.screenWidth * 0.03f), 0, 0, 0);
            title2.setText("邮箱");

            ImageView copy2 = (ImageView) lyt2.findViewById(R.id.dialog_cooperation_copy2);
            ViewGroup.MarginLayoutParams copy2Params = (ViewGroup.MarginLayoutParams) copy2.getLayoutParams();
            copy2Params.width = copyL;
            copy2Params.height = copyL;
            copy2Params.setMargins(0, 0,(int) (this.screenWidth * 0.05f),0);
            copy2.setLayoutParams(copy2Params);
            copy2.setAlpha(0.88f);
            copy2.setOnClickListener(new CopyClickListener(email));

            TextView txt2 = (TextView) lyt2.findViewById(R.id.dialog_cooperation_txt2);
            txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.03f);
            txt2.setPadding(0, 0, (int)(this.screenWidth * 0.12f), 0);
            txt2.setText(email);

            mDialog = new Dialog(this.mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            // The window attributes are edited after show(): the dialog spans the captured screen
            // width and is pinned to the bottom edge.
            final Window window = mDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = this.screenWidth;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            try {
                // From API 21 the window draws system bar backgrounds with a light status bar and
                // a translucent navigation bar, and the panel's bottom margin grows by
                // navigationBarH, e.g. 311 + 126 = 437 px. allLytParams is the same object set
                // earlier, so only bottomMargin changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    allLytParams.bottomMargin = this.navigationBarH + allLytParamsMB;
                    allLyt.setLayoutParams(allLytParams);
                }
            }catch (Exception e){}
            // Placed after the inner try, so a failure in the system bar setup still leaves the
            // window animation applied.
            window.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception e){}
    }

    /**
     * Copies the string it was built with as plain text under a fixed label, then shows a toast
     * sized from the screen width; each copy button has its own instance.
     */
    private class CopyClickListener implements View.OnClickListener {
        private String content;

        CopyClickListener(String txt){
            this.content = txt;
        }

        @Override
        public void onClick(View v) {
            ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", content);
            cm.setPrimaryClip(mClipData);
            MyToastUtil.showToast(mActivity,"复制成功",screenWidth);
        }
    }

    private class MyDismiss implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

}
