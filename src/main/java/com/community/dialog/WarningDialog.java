/*
 * Builds and shows a bottom warning sheet with an icon, one message line and one button,
 * configured through setters before showDialog. showDialog sizes each element from screenWidth and
 * the global text-size level, optionally switches to a dark style, and pins the window to the
 * bottom edge. Pressing the button dismisses the sheet and then calls the registered listener, if
 * one is set.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

public class WarningDialog {
    private Context mContext;
    private int screenWidth;

    /**
     * Defaults used when no setter is called: empty text, no custom icon (0 selects the built-in
     * icon), no listener, light style.
     */
    private String contentTxt = "";
    private String btnText = "";
    private int imgRes = 0;
    private MyWarningDialogBtnListener myWarningDialogBtnListener = null;
    private boolean isDark = false;

    /**
     * Called after the button has dismissed the dialog.
     */
    public interface MyWarningDialogBtnListener {
        void onClick();
    }

    public WarningDialog(Context context, int screenWidth) {
        mContext = context;
        this.screenWidth = screenWidth;
    }

    public void setContentTxt(String str) {
        contentTxt = str;
    }

    public void setBtnTxt(String str) {
        btnText = str;
    }

    public void setImgRes(int res) {
        imgRes = res;
    }

    public void setMyWarningDialogBtnListener(MyWarningDialogBtnListener listener) {
        myWarningDialogBtnListener = listener;
    }

    public void setBgDark() {
        isDark = true;
    }

    /**
     * The setters must run before this call, since their values are read only while the view is
     * built; each call inflates a new view and creates a new dialog.
     */
    public void showDialog(int navigationBarH) {
        float mTxtSize;
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_warning, null, true);
        // At width 1080 the icon is a 75px square with a 145px top margin and a 43px bottom
        // margin.
        int mImgVwMatginT = (int) (0.135f * screenWidth);
        int mImgVwMatginB = (int) (0.04f * screenWidth);
        int mImgVwL = (int) (0.07f * screenWidth);
        ImageView mImgVw = (ImageView) mView.findViewById(R.id.film3_dialog_icon);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mImgVw.getLayoutParams();
        layoutParams.width = mImgVwL;
        layoutParams.height = mImgVwL;
        layoutParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
        mImgVw.setLayoutParams(layoutParams);
        mImgVw.setAlpha(0.88f);
        // The built-in icon gets a small padding (7px at width 1080, since 7.56 is truncated) that
        // shrinks the drawn image inside the same square.
        if (imgRes != 0) {
            mImgVw.setImageResource(imgRes);
        } else {
            int padding = (int) (0.007f * screenWidth);
            mImgVw.setImageResource(R.drawable.film3_dialog_icon1);
            mImgVw.setPadding(0, padding, 0, padding);
        }
        // Levels 1 to 3 pick growing sizes, and any other value, including 0, falls to the
        // largest; at width 1080, level 2 gives 37.8px.
        if (MyApplication.appTxtSize == 1) {
            mTxtSize = 0.033f * screenWidth;
        } else if (MyApplication.appTxtSize == 2) {
            mTxtSize = 0.035f * screenWidth;
        } else if (MyApplication.appTxtSize == 3) {
            mTxtSize = 0.037f * screenWidth;
        } else {
            mTxtSize = 0.039f * screenWidth;
        }
        TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
        mTxt1.setText(contentTxt);
        mTxt1.setTextColor(0xff999999);
        mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
        // The second text area is hidden, so only one message line shows.
        LinearLayout mTxt2 = (LinearLayout) mView.findViewById(R.id.film3_dialog_txtcontainer2);
        mTxt2.setVisibility(View.GONE);
        View mVwLine = mView.findViewById(R.id.film3_dialog_line);
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();
        // Zero height and invisible, so the divider takes no vertical space; its side margins
        // reuse the icon's top margin.
        layoutParams2.height = 0 * screenWidth;
        int mVwLineMatginT = (int) (0.0f * screenWidth);
        layoutParams2.setMargins(mImgVwMatginT, mVwLineMatginT, mImgVwMatginT, 0);
        mVwLine.setLayoutParams(layoutParams2);
        mVwLine.setVisibility(View.INVISIBLE);
        final Dialog mDialog = new Dialog(mContext, R.style.bottom_dialog);

        // Button text uses a second scale, one step larger than the message at each level, e.g.
        // 0.037 of the width at level 2, 39.96px at 1080.
        if (MyApplication.appTxtSize == 1) {
            mTxtSize = 0.035f * screenWidth;
        } else if (MyApplication.appTxtSize == 2) {
            mTxtSize = 0.037f * screenWidth;
        } else if (MyApplication.appTxtSize == 3) {
            mTxtSize = 0.039f * screenWidth;
        } else {
            mTxtSize = 0.042f * screenWidth;
        }
        Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
        mBtn.setTextColor(0xff111111);
        // At width 1080 the button is 179px tall, with a 10px top margin and a 95px bottom margin.
        int mBtnH = (int) (0.166f * screenWidth);
        int mBtnMB = (int) (0.088f * screenWidth);
        ViewGroup.MarginLayoutParams layoutParams3 = (ViewGroup.MarginLayoutParams) mBtn.getLayoutParams();
        layoutParams3.height = mBtnH;
        layoutParams3.topMargin = (int) (0.010f * screenWidth);
        layoutParams3.bottomMargin = mBtnMB;
        mBtn.setLayoutParams(layoutParams3);
        mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
        mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mBtn.setText(btnText);
        // Dark mode swaps the backgrounds, takes the button text color from a color state list and
        // lightens the message color, replacing the colors set above.
        if (isDark) {
            mView.setBackgroundResource(R.drawable.dialog_bg4);
            mBtn.setBackgroundResource(R.drawable.dialog_dark_btn_bg);
            ColorStateList csl = mContext.getResources().getColorStateList(R.drawable.dialog_dark_btn_txt_color);
            mBtn.setTextColor(csl);
            mVwLine.setBackgroundResource(R.drawable.line_with_top_shadow5);
            mTxt1.setTextColor(0xffbbbbbb);
        }
        mBtn.setOnClickListener(new MyOnClickListener(mDialog));

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        final Window window = mDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Full screen width at the bottom edge, applied to the window of the dialog just shown.
        lp.width = screenWidth;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        // On API 21 and later the window lays out behind the system bars, so navigationBarH is
        // added to the button's bottom margin to keep it clear; if this fails, the earlier margin
        // stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                layoutParams3.bottomMargin = mBtnMB + navigationBarH;
                mBtn.setLayoutParams(layoutParams3);
            } catch (Exception ignored) {
            }
        }

        window.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Dismisses first and then calls the listener, so the listener runs with the dialog already
     * closing.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private Dialog mDialog;

        MyOnClickListener(Dialog dialog) {
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            if (myWarningDialogBtnListener != null) {
                myWarningDialogBtnListener.onClick();
            }
        }
    }
}
