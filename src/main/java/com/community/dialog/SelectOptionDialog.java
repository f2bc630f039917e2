/*
 * Builds and shows a full-width bottom-sheet dialog with one centered, clickable text option,
 * sized as fractions of the host activity's screen width. The constructor copies screen width and
 * navigation bar height from the activity. showDialog inflates the shared options layout, adds the
 * option, shows the dialog and then adjusts its window. While the dialog is up the navigation bar
 * is tinted light gray, and on dismiss it is set to outerNavigationBarColor. setViewBgRes only
 * takes effect if called before showDialog.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class SelectOptionDialog {
    private CommunityActivity mActivity;
    private int navigationBarH;
    private int screenWidth;
    private int viewBgRes = R.drawable.dialog_bg11;
    /**
     * Colour restored to the activity's navigation bar when the dialog closes; it is read at
     * dismiss time, so a change made while the dialog is open still applies.
     */
    private int outerNavigationBarColor = 0xfff5f5f5;
    public SelectOptionDialog(CommunityActivity activity){
        this.mActivity=activity;
        // Screen metrics are captured once here, and every size in showDialog is a fraction of
        // screenWidth; for example, 1080 px gives a 95 px bottom margin (1080*0.088) and 35.6 px
        // text (1080*0.033).
        screenWidth=mActivity.screenWidth;
        navigationBarH=mActivity.navigationBarH;
    }

    /**
     * Sets the background drawable of the dialog view.
     * @param viewBgRes drawable resource id
     */
    public void setViewBgRes(int viewBgRes) {
        this.viewBgRes = viewBgRes;
    }

    /**
     * Shows a bottom dialog with a single clickable option.
     * @param txt option text
     * @param listener click listener of the option
     */
    public void showDialog(String txt, final View.OnClickListener listener){
        // Tints the navigation bar to match the dialog; MyDismiss sets it back.
        mActivity.setNavigationBarColor(0xfff5f5f5);
        final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
        mView.setBackgroundResource(viewBgRes);
        int containerMH=(int)(screenWidth*0.088f);
        LinearLayout container;
        container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
        // Sets a top margin of 6.6% and a bottom margin of 8.8% of screen width; on Lollipop and
        // later both are replaced after show().
        containerParams.setMargins(0,(int)(screenWidth*0.066f),0,containerMH);
        container.setLayoutParams(containerParams);
        final Dialog mDialog=new Dialog(mActivity, R.style.bottom_dialog);
        float txtSize=screenWidth*0.033f;
        // The loop body runs exactly once and adds the single option view.
        for(int i=0; i<=0; i++){
            int padding=(int)(screenWidth*0.040f);
            TextView textView;
            textView=new TextView(mActivity);
            textView.setTextColor(0xff666666);
            // Top padding (10% of width) is larger than bottom padding (4%), which pushes the text
            // down within its row.
            textView.setPadding(0,(int)(screenWidth*0.10f),0,padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText(txt);
            // The dialog is dismissed before the listener runs, so a null listener still closes
            // it.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if(listener!=null) listener.onClick(v);
                }
            });
            container.addView(textView);
        }
        mDialog.setContentView(mView);
        class MyDismiss implements DialogInterface.OnDismissListener{
            @Override
            public void onDismiss(DialogInterface dialog) {
                mActivity.setNavigationBarColor(outerNavigationBarColor);
            }
        }
        mDialog.setOnDismissListener(new MyDismiss());
        // Back press and outside taps both close the dialog, so both also trigger MyDismiss.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        // After show(), the window is stretched to the full screen width and anchored to the
        // bottom edge.
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width =(int)(screenWidth*1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        try
        {
            // On Lollipop and later, the window draws behind a translucent navigation bar, with a
            // transparent status bar and light-status-bar styling.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setStatusBarColor(0);
                // keep the options above the translucent navigation bar
                containerParams.setMargins(0,0,0,navigationBarH+containerMH);
                // The top margin becomes zero on this path; for example, a 126 px bar at 1080 px
                // width gives a bottom margin of 126+95=221 px.
                container.setLayoutParams(containerParams);
            }
        }
        catch (Exception ignored){}
        // Sets the enter and exit animation style of the dialog window.
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }
    /**
     * Affects only the colour restored on dismiss, not the gray applied while the dialog shows.
     */
    public void setOuterNavigationBarColor(int outerNavigationBarColor){
        this.outerNavigationBarColor=outerNavigationBarColor;
    }
}
