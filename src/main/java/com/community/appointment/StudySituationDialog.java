/*
 * Builds and shows a bottom-anchored dialog that summarises a user's study figures taken from a
 * JSON object: minutes studied (derived from a heartbeat count), sessions already started, and
 * sessions still available. The constructor copies screen metrics from the CommunityActivity, and
 * showDialog then builds the view tree in code inside the container of an inflated layout, shows
 * the dialog and adjusts its window. The start button appears only when sessions remain; clicking
 * it dismisses the dialog and then calls the registered InviteListener. The activity's navigation
 * bar colour is changed when building starts and set back on dismissal or when building fails
 * before the dialog is showing.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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

import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class StudySituationDialog {

    private int titleMarginTop,titleH,navigationBarH;
    private CommunityActivity mActivity;
    private String myPhone;
    private int screenWidth;
    private Dialog mDialog;
    private boolean isEnglish;
    private MyHandler myHandler;
    private InviteListener mInviteListener;

    /**
     * Copies the activity's metrics once, so later changes to them on the activity are not seen by
     * this instance. Creating MyHandler binds it to the current thread's Looper, so the
     * constructor must run on a thread that has one, such as the UI thread, or the Handler
     * constructor throws.
     */
    public StudySituationDialog(CommunityActivity mActivity) {
        this.mInviteListener = null;
        this.isEnglish = false;
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.titleH = mActivity.titleH;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;
        this.myHandler = new MyHandler(this);
    }


    /**
     * The listener is read only when the start button is clicked, so it may be set before or after
     * showDialog.
     */
    public void setInviteListener(InviteListener mInviteListener) {
        this.mInviteListener = mInviteListener;
    }
    /**
     * The flag is read while showDialog builds the views, so it must be set before that call to
     * affect a dialog.
     */
    public void setIsEnglish(boolean isEnglish) {
        this.isEnglish = isEnglish;
    }
    /**
     * Reports false when no dialog has been built, and also after the start button has been
     * clicked, because that click sets mDialog to null. After an outside touch or back press,
     * mDialog is kept and its own state is returned.
     */
    public boolean isShowing() {
        if(null != mDialog) {
            return mDialog.isShowing();
        }
        return false;
    }
    /**
     * jo must hold integer values under "heartBeatCount", "leftTimes", "eventCount" and
     * "needMinutes". A missing or non-numeric key makes getInt throw JSONException partway through
     * the build; the outer catch absorbs it, so the dialog is not shown.
     */
    public void showDialog(JSONObject jo) {
        try {

            // The bar colour is changed before anything else runs. It is set back by MyDismiss,
            // or by the outer catch when the build fails before the dialog is showing.
            mActivity.setNavigationBarColor(0xFFF5F5F5);
            // With a null root, LayoutInflater ignores attachToRoot and returns the inflated root
            // view itself.
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            mView.setClickable(true);
            // This local shadows the field copied from the activity, so these margins come only
            // from screenWidth. For a 1080 px width, the top margin is 108 px and the bottom
            // margin is 145 px (145.8 truncated).
            int titleMarginTop = (int)(screenWidth * 0.1f);
            int titleMarginBottom = (int)(screenWidth * 0.135f);
            LinearLayout titleContainer = mView.findViewById(R.id.dialog_show_options_container);
            // The cast depends on the container's parent in the XML layout supplying
            // margin-capable params. If it does not, a ClassCastException is caught by the outer
            // catch.
            ViewGroup.MarginLayoutParams rp = (ViewGroup.MarginLayoutParams) titleContainer.getLayoutParams();
            rp.setMargins(0,titleMarginTop,0,titleMarginBottom);
            titleContainer.setLayoutParams(rp);
            titleContainer.setClickable(true);

            // A new Dialog replaces mDialog on every call. It is created before any JSON value is
            // read, so on a later failure mDialog is non-null but not showing, which the outer
            // catch tests for.
            mDialog = new Dialog(mActivity,R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,screenWidth);

            // Every size below is a fraction of screenWidth in pixels, so the layout scales with
            // the screen width. For 1080 px: textSize10 = 34.56, iconSize = 59, innerW = 864, padH
            // = 43, innerH = 95, paddingLeft = 64.
            float textSize10 = 0.032f*screenWidth;
            int iW = (int)(0.88f*screenWidth);
            int popLineH =  (int)(0.042f*screenWidth);
            int popLineH10 = (int)(0.066f*screenWidth);
            int popLineH20 = (int)(0.09f*screenWidth);
            int txt14sp = -7829368;
            float innterTxt14sp = 0.032f*screenWidth;
            int innerW = (int)(0.8f*screenWidth);
            int innerH = (int)(0.088f*screenWidth);
            int padH = (int)(0.04f*screenWidth);
            int padH1 = (int)(0.07f*screenWidth);
            int padW = (int)(0.02f*screenWidth);
            int marHB = (int)(0.008f*screenWidth);
            int txt16sp =  -11184811;
            int iconSize = (int)(0.055f*screenWidth);
            float innerTxt18sp = 0.045f*screenWidth;
            int paddingLeft = (int)(0.06f*screenWidth);

            TextView tvLine = new TextView(mActivity);
            LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpLine.gravity = Gravity.CENTER_HORIZONTAL;
            lpLine.topMargin = (int)(0.05f*screenWidth);
            lpLine.bottomMargin = (int)(0.03f*screenWidth);
            tvLine.setLayoutParams(lpLine);
            tvLine.setTextColor(0xFF887755);
            tvLine.setPadding(0,0,0,0);
            // Sizes given in COMPLEX_UNIT_PX are applied as raw pixels, so the text tracks screen
            // width rather than the user's font scale.
            tvLine.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize10);
            tvLine.setText("每自习60分钟可增加1次发起自习场次");
            titleContainer.addView(tvLine);

            // First card: a single row showing study time. Each row is a RelativeLayout of width
            // innerW. An icon-and-label group is centred vertically on the left, and a
            // number-and-unit group is pinned to the right edge with a right margin of
            // paddingLeft, so the icon's left inset and the number's right inset match.
            LinearLayout inner1Themes = new LinearLayout(mActivity);
            inner1Themes.setOrientation(LinearLayout.VERTICAL);
            titleContainer.addView(inner1Themes);
            inner1Themes.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);

            LinearLayout.LayoutParams lpTheme = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTheme.gravity = Gravity.CENTER_HORIZONTAL;
            lpTheme.topMargin = (int)(0.05f*screenWidth);
            inner1Themes.setLayoutParams(lpTheme);

            RelativeLayout themeRLayout = new RelativeLayout(mActivity);
            LinearLayout.LayoutParams thLPa = new LinearLayout.LayoutParams(innerW,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The equal top and bottom margins of padH1 set the card's height around its one row;
            // at 1080 px that is 75 px on each side.
            thLPa.setMargins(0,padH1,0,padH1);
            themeRLayout.setLayoutParams(thLPa);
            inner1Themes.addView(themeRLayout);

            LinearLayout secLLayout = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams secLPa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Unlike most rules, CENTER_VERTICAL takes no anchor view.
            secLPa.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            secLLayout.setLayoutParams(secLPa);
            secLLayout.setOrientation(LinearLayout.HORIZONTAL);
            themeRLayout.addView(secLLayout);

            ImageView themeImg = new ImageView(mActivity);
            themeImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            themeImg.setImageResource(R.drawable.situation1);
            LinearLayout.LayoutParams themeIL = new LinearLayout.LayoutParams(iconSize,iconSize);
            themeIL.gravity = Gravity.CENTER_VERTICAL;
            themeIL.leftMargin = paddingLeft;
            themeImg.setLayoutParams(themeIL);
            themeImg.setAlpha(0.5f);
            secLLayout.addView(themeImg);

            TextView txtTheme = new TextView(mActivity);
            LinearLayout.LayoutParams txThemeL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txThemeL.gravity = Gravity.CENTER_VERTICAL;
            txtTheme.setLayoutParams(txThemeL);
            txtTheme.setTextColor(txt14sp);
            txtTheme.setPadding(padW,0,0,0);
            txtTheme.setTextSize(TypedValue.COMPLEX_UNIT_PX,innterTxt14sp);
            txtTheme.setText("自习时长");
            secLLayout.addView(txtTheme);

            int countEvent = jo.getInt("heartBeatCount");
            // Each heartbeat is counted as 5 seconds, and integer division truncates to whole
            // minutes. For example, 25 heartbeats give 125 / 60 = 2 minutes, and 11 heartbeats
            // give 0. The product overflows int only beyond about 429 million heartbeats.
            int countMin = countEvent * 5 / 60;
            LinearLayout secLLayout3 = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams secLPa3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            secLPa3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // ALIGN_PARENT_RIGHT together with the right margin places this group at the row's
            // right edge, opposite the left group.
            secLPa3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            secLPa3.setMargins(0,0,paddingLeft,0);
            secLLayout3.setLayoutParams(secLPa3);
            secLLayout3.setOrientation(LinearLayout.HORIZONTAL);
            themeRLayout.addView(secLLayout3);

            TextView txtNumTheme = new TextView(mActivity);
            LinearLayout.LayoutParams txNThemeL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txNThemeL.gravity = Gravity.CENTER_VERTICAL;
            txtNumTheme.setLayoutParams(txNThemeL);
            txtNumTheme.setTextColor(txt16sp);
            txtNumTheme.setPadding(0,0,0,0);
            txtNumTheme.setTextSize(TypedValue.COMPLEX_UNIT_PX,innerTxt18sp);
            txtNumTheme.setText(String.valueOf(countMin));
            txtNumTheme.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            secLLayout3.addView(txtNumTheme);

            TextView txtNumTheme2 = new TextView(mActivity);
            LinearLayout.LayoutParams txNThemeL2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txNThemeL2.gravity = Gravity.CENTER_VERTICAL;
            txtNumTheme2.setLayoutParams(txNThemeL2);
            txtNumTheme2.setTextColor(txt14sp);
            txtNumTheme2.setPadding(marHB,0,0,0);
            txtNumTheme2.setTextSize(TypedValue.COMPLEX_UNIT_PX,innterTxt14sp);
            txtNumTheme2.setText("分钟");
            secLLayout3.addView(txtNumTheme2);

            // leftTimes is read before the rows are built because it decides both the icon at the
            // third row and whether the start button is added. Zero or a negative value selects
            // the other icon and omits the button.
            int leftTimes = jo.getInt("leftTimes");
            // Second card: two rows, for sessions started and sessions still available.
            LinearLayout inner1Themes2 = new LinearLayout(mActivity);
            inner1Themes2.setOrientation(LinearLayout.VERTICAL);
            titleContainer.addView(inner1Themes2);
            inner1Themes2.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);

            LinearLayout.LayoutParams lpTheme2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTheme2.gravity = Gravity.CENTER_HORIZONTAL;
            lpTheme2.topMargin = (int)(0.05f*screenWidth);
            inner1Themes2.setLayoutParams(lpTheme2);

            RelativeLayout tempRelative = new RelativeLayout(mActivity);
            LinearLayout.LayoutParams tmRL = new LinearLayout.LayoutParams(innerW,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The first row's margins are innerH above and padH below, and the second row's are
            // padH above and innerH below. The card therefore has an outer gap of innerH and a gap
            // between rows of 2·padH; at 1080 px that is 95 px and 86 px.
            tmRL.setMargins(0,innerH,0,padH);
            tempRelative.setLayoutParams(tmRL);
            inner1Themes2.addView(tempRelative);

            LinearLayout secLLayout2 = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams secLPa2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            secLPa2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            secLLayout2.setLayoutParams(secLPa2);
            secLLayout2.setOrientation(LinearLayout.HORIZONTAL);
            tempRelative.addView(secLLayout2);

            ImageView themeImg2 = new ImageView(mActivity);
            themeImg2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            themeImg2.setImageResource(R.drawable.situation2);
            LinearLayout.LayoutParams themeIL2 = new LinearLayout.LayoutParams(iconSize,iconSize);
            themeIL2.gravity = Gravity.CENTER_VERTICAL;
            themeIL2.leftMargin = paddingLeft;
            themeImg2.setLayoutParams(themeIL2);
            themeImg2.setAlpha(0.5f);
            secLLayout2.addView(themeImg2);

            TextView txtTheme2 = new TextView(mActivity);
            LinearLayout.LayoutParams txThemeL2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txThemeL2.gravity = Gravity.CENTER_VERTICAL;
            txtTheme2.setLayoutParams(txThemeL2);
            txtTheme2.setTextColor(txt14sp);
            txtTheme2.setPadding(padW,0,0,0);
            txtTheme2.setTextSize(TypedValue.COMPLEX_UNIT_PX,innterTxt14sp);
            txtTheme2.setText("已发起自习数");
            secLLayout2.addView(txtTheme2);

            LinearLayout secLLayout2a = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams secLPa2a = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            secLPa2a.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            secLPa2a.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            secLPa2a.setMargins(0,0,paddingLeft,0);
            secLLayout2a.setLayoutParams(secLPa2a);
            secLLayout2a.setOrientation(LinearLayout.HORIZONTAL);
            tempRelative.addView(secLLayout2a);

            TextView txtNumTheme3 = new TextView(mActivity);
            LinearLayout.LayoutParams txNThemeL3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txNThemeL3.gravity = Gravity.CENTER_VERTICAL;
            txtNumTheme3.setLayoutParams(txNThemeL3);
            txtNumTheme3.setTextColor(txt16sp);
            txtNumTheme3.setPadding(0,0,0,0);
            txtNumTheme3.setTextSize(TypedValue.COMPLEX_UNIT_PX,innerTxt18sp);
            // eventCount is read only here, so a missing key throws after the first card and part
            // of the second have already been built.
            txtNumTheme3.setText(String.valueOf(jo.getInt("eventCount")));
            txtNumTheme3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            secLLayout2a.addView(txtNumTheme3);

            TextView txtNumTheme3a = new TextView(mActivity);
            LinearLayout.LayoutParams txNThemeL3a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txNThemeL3a.gravity = Gravity.CENTER_VERTICAL;
            txtNumTheme3a.setLayoutParams(txNThemeL3a);
            txtNumTheme3a.setTextColor(txt14sp);
            txtNumTheme3a.setPadding(marHB,0,0,0);
            txtNumTheme3a.setTextSize(TypedValue.COMPLEX_UNIT_PX,innterTxt14sp);
            txtNumTheme3a.setText("场次");
            secLLayout2a.addView(txtNumTheme3a);


            RelativeLayout tempRelative2 = new RelativeLayout(mActivity);
            LinearLayout.LayoutParams tmRL2 = new LinearLayout.LayoutParams(innerW,ViewGroup.LayoutParams.WRAP_CONTENT);
            tmRL2.setMargins(0,padH,0,innerH);
            tempRelative2.setLayoutParams(tmRL2);
            inner1Themes2.addView(tempRelative2);

            // At 1080 px this is 3 px. It is applied below only to the third icon, shrinking its
            // drawn image inside the fixed iconSize box because the scale type is CENTER_INSIDE.
            int paddingSm = (int)(screenWidth * 0.003f);

            LinearLayout secLLayout4 = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams secLPa4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            secLPa4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            secLLayout4.setLayoutParams(secLPa4);
            secLLayout4.setOrientation(LinearLayout.HORIZONTAL);
            tempRelative2.addView(secLLayout4);

            ImageView themeImg0 = new ImageView(mActivity);
            themeImg0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The icon reflects whether any sessions remain, using the same test as the start
            // button below.
            if(leftTimes > 0) {
                themeImg0.setImageResource(R.drawable.situation3);
            } else {
                themeImg0.setImageResource(R.drawable.situation4);
            }
            LinearLayout.LayoutParams themeIL4 = new LinearLayout.LayoutParams(iconSize,iconSize);
            themeIL4.gravity = Gravity.CENTER_VERTICAL;
            themeIL4.leftMargin = paddingLeft;
            themeImg0.setLayoutParams(themeIL4);
            themeImg0.setAlpha(0.5f);
            secLLayout4.addView(themeImg0);
            themeImg0.setPadding(paddingSm,paddingSm,paddingSm,paddingSm);

            TextView txtTheme4 = new TextView(mActivity);
            LinearLayout.LayoutParams txThemeL4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txThemeL4.gravity = Gravity.CENTER_VERTICAL;
            txtTheme4.setLayoutParams(txThemeL4);
            txtTheme4.setTextColor(txt14sp);
            txtTheme4.setPadding(padW,0,0,0);
            txtTheme4.setTextSize(TypedValue.COMPLEX_UNIT_PX,innterTxt14sp);
            txtTheme4.setText("可发起自习数");
            secLLayout4.addView(txtTheme4);

            LinearLayout secLLayout4a = new LinearLayout(mActivity);
            RelativeLayout.LayoutParams secLPa4a = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            secLPa4a.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            secLPa4a.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            secLPa4a.setMargins(0,0,paddingLeft,0);
            secLLayout4a.setLayoutParams(secLPa4a);
            secLLayout4a.setOrientation(LinearLayout.HORIZONTAL);
            tempRelative2.addView(secLLayout4a);

            TextView txtNumTheme4 = new TextView(mActivity);
            LinearLayout.LayoutParams txNThemeL4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txNThemeL4.gravity = Gravity.CENTER_VERTICAL;
            txtNumTheme4.setLayoutParams(txNThemeL4);
            txtNumTheme4.setTextColor(txt16sp);
            txtNumTheme4.setPadding(0,0,0,0);
            txtNumTheme4.setTextSize(TypedValue.COMPLEX_UNIT_PX,innerTxt18sp);
            txtNumTheme4.setText(String.valueOf(leftTimes));
            txtNumTheme4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            secLLayout4a.addView(txtNumTheme4);

            TextView txtNumTheme4a = new TextView(mActivity);
            LinearLayout.LayoutParams txNThemeL4a = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            txNThemeL4a.gravity = Gravity.CENTER_VERTICAL;
            txtNumTheme4a.setLayoutParams(txNThemeL4a);
            txtNumTheme4a.setTextColor(txt14sp);
            txtNumTheme4a.setPadding(marHB,0,0,0);
            txtNumTheme4a.setTextSize(TypedValue.COMPLEX_UNIT_PX,innterTxt14sp);
            txtNumTheme4a.setText("场次");
            secLLayout4a.addView(txtNumTheme4a);

            // needMinutes comes from the JSON and is placed into the hint sentence (study N more
            // minutes to gain one more session). Unlike the fixed 60 in the line at the top of the
            // dialog, it is not a constant.
            int needMinutes = jo.getInt("needMinutes");
            TextView tvAgreement = new TextView(mActivity);
            LinearLayout.LayoutParams lpAgreement = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpAgreement.topMargin = (int)(0.08f*screenWidth);
            lpAgreement.bottomMargin = (int)(0.08f*screenWidth);
            lpAgreement.gravity = Gravity.CENTER_HORIZONTAL;
            tvAgreement.setLayoutParams(lpAgreement);
            tvAgreement.setTextColor(0xFFAAAAAA);
            tvAgreement.setPadding(0,0,0,0);
            tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize10);
            tvAgreement.setText("继续自习"+needMinutes+"分钟可增加1次发起场次");
            titleContainer.addView(tvAgreement);

            // The start button exists only when leftTimes > 0. Its clicks go to MyInviteListener,
            // and its touches go to the same touch listener that is also set on the root and the
            // container.
            if(leftTimes > 0) {
                int txt_learning_start_hPad = (int) (screenWidth * 0.05f);
                int txt_learning_start_vPad = (int) (screenWidth * 0.03f);
                TextView tvStart = new TextView(mActivity);
                LinearLayout.LayoutParams lpStart = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpStart.gravity = Gravity.CENTER_HORIZONTAL;
                lpStart.topMargin = (int) (screenWidth * 0.055f);
                // 0.000f makes this margin 0 on every screen width.
                lpStart.bottomMargin = (int) (screenWidth * 0.000f);
                tvStart.setLayoutParams(lpStart);
                tvStart.setTextColor(Color.WHITE);
                tvStart.setPadding(txt_learning_start_hPad, txt_learning_start_vPad, txt_learning_start_hPad, txt_learning_start_vPad);
                tvStart.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize10);
                // isEnglish switches only this button's label; every other string in the dialog is
                // fixed.
                if (isEnglish) {
                    tvStart.setText("Let's chat in English");
                } else {
                    tvStart.setText("发起自习");
                }
                tvStart.setBackgroundResource(R.drawable.add_study_event_bg);
                tvStart.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvStart.setOnTouchListener(myVwTouchListener);
                tvStart.setOnClickListener(new MyInviteListener());
                titleContainer.addView(tvStart);
            }


            LinearLayout inner1Themes3 = new LinearLayout(mActivity);
            inner1Themes3.setOrientation(LinearLayout.VERTICAL);
            titleContainer.addView(inner1Themes3);

            LinearLayout.LayoutParams lpTheme3 = new LinearLayout.LayoutParams(iW, ViewGroup.LayoutParams.WRAP_CONTENT);
            lpTheme3.gravity = Gravity.CENTER_HORIZONTAL;
            lpTheme3.topMargin = (int)(0.05f*screenWidth);
            inner1Themes3.setLayoutParams(lpTheme3);
            inner1Themes3.setBackgroundResource(R.drawable.ellipse_activity_dialog_inner_bg);

            int paddingH1 = (int)(screenWidth * 0.085f);
            int txt_learning_theme = (int)(0.052f*screenWidth);
            int popLineH15 = (int)(0.08f*screenWidth);
            int paddingH2 = (int)(0.028f*screenWidth);
            int paddingH3 = (int)(0.05f*screenWidth);

            // The same MyVwTouchListener instance, built around mDialog and screenWidth, receives
            // touches from the root, the container and the start button.
            mView.setOnTouchListener(myVwTouchListener);
            titleContainer.setOnTouchListener(myVwTouchListener);
            // The content must be set before show() so the window is laid out with the built tree.
            mDialog.setContentView(mView);

            // Restores the navigation bar colour on every kind of dismissal: an outside touch, the
            // back key (both cancel, which leads to dismiss), or the dismiss() in
            // MyInviteListener.
            class MyDismiss implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mActivity.setNavigationBarColor(0xffE8E8E8);
                }
            }
            mDialog.setOnDismissListener(new MyDismiss());

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // getWindow() is read after show(), and the width and gravity set here stretch the
            // window across the full screen width and anchor it to the bottom.
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            p.width = (int) (screenWidth * 1.0f);
            p.gravity = Gravity.BOTTOM;
            window.setAttributes(p);


                try {
                    // These flags only exist from API 21. Any failure inside is swallowed by the
                    // inner catch so that the window animation below is still applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // 清除透明状态栏的Flag
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // System.UI标识
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        );
                        // Needs to be translucent
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // The fullscreen layout and translucent navigation flags let content draw
                        // under the navigation bar. The container's bottom margin is therefore
                        // raised by navigationBarH to keep it above the bar. For example, a 126 px
                        // bar plus a bottom margin of 145 px gives 271 px.
                        LinearLayout.MarginLayoutParams rpn = (LinearLayout.MarginLayoutParams) titleContainer.getLayoutParams();
                        rpn.setMargins(0,titleMarginTop,0,navigationBarH+titleMarginBottom);
                        titleContainer.setLayoutParams(rpn);
                    }
                } catch (Exception e) {

                }


            window.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception e) {
            // When the dialog is already showing, MyDismiss will restore the colour later, so it
            // is restored here only when the failure happened before the dialog appeared. An
            // exception thrown after show() leaves the dialog on screen.
            if (mDialog == null || !mDialog.isShowing()) {
                mActivity.setNavigationBarColor(0xffE8E8E8);
            }
        }
    }

    /**
     * Runs in this order: vibrate, dismiss and clear mDialog, then call invite(). When invite()
     * runs, isShowing() already returns false, and MyDismiss has been triggered by the dismiss.
     * Any exception, including one from the vibration step, is swallowed; when that happens, the
     * dismiss and the callback that follow it are skipped.
     */
    private class MyInviteListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                VibratorUtil vbl = new VibratorUtil(mActivity);
                vbl.startVibrator();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                if (mInviteListener != null) {
                    mInviteListener.invite();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Holds the dialog only through a WeakReference, so queued messages do not keep it reachable.
     * It is static for the same reason: a non-static inner class would hold a strong reference to
     * the outer instance.
     */
    private static class MyHandler extends Handler {

        private WeakReference<StudySituationDialog> reference;

        MyHandler(StudySituationDialog handler) {

            reference = new WeakReference<>(handler);

        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            // get() returns null once the dialog object has been collected, and the message is
            // then dropped.
            StudySituationDialog handler = reference.get();

            if (null != handler)

                handler.handleMy(msg);

        }

    }
    private void handleMy(Message msg) {
        int what = msg.what;
    }

    /**
     * Implemented by the caller to react to the start button. It is called only after the dialog
     * has been dismissed, and only when leftTimes was positive at build time, since the button
     * exists only then.
     */
    public interface InviteListener {
        void invite();
    }

}
