/*
 * Shows a menu of tappable text options with an optional title, full screen width and anchored to
 * the bottom. When the menu closes, it sets the navigation bar to a chosen colour. Callers set the
 * title, title colour and outer navigation-bar colour before showDialog, which reads them while
 * building the view. Each item string is paired by index with an OptionListener, and a tap
 * dismisses the dialog and then runs that listener. MyDismiss applies outerNavigationBarColor on
 * every dismissal, whether by a tap, an outside touch or back.
 */
package com.my.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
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

import com.melvitro.memory.R;

import java.util.ArrayList;

public class SelectOptionsDialog {
    private Activity mActivity;

    /**
     * navigationBarH is added to the container's bottom margin only on Lollipop and later, where
     * the window is flagged to extend under a translucent navigation bar.
     */
    private int screenWidth, navigationBarH;
    /**
     * The empty default skips the title block entirely; a null title throws at isEmpty, the outer
     * catch swallows it and no dialog appears.
     */
    private String title = "";
    /**
     * ARGB colour ints; outerNavigationBarColor is read when the dialog is dismissed.
     */
    private int titleColor = 0xff888888, outerNavigationBarColor = 0xffe8e8e8;

    /**
     * Callback for one option, run only after its dialog has been dismissed.
     */
    public interface OptionListener {
        void click();
    }

    public SelectOptionsDialog(Activity mActivity, int w, int navigationBarH){
        this.mActivity = mActivity;
        this.screenWidth = w;
        this.navigationBarH = navigationBarH;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Listeners are matched to items by index, so the list needs at least as many entries as
     * items. A shorter list throws while building, the exception is swallowed and nothing is
     * shown; extra listeners are ignored. An empty items list shows only the title and spacing.
     */
    public void showDialog(ArrayList<String> items, ArrayList<OptionListener> listeners) {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            // The navigation bar is recoloured before the dialog exists, so if building fails
            // later MyDismiss never runs and this colour stays.
            MyFitSysUtil.setNavigationBarColor(mActivity, 0xfff5f5f5);

            // 1.设置标题
            if (!title.isEmpty()) {
                // For 1080 px the title gets 59 px top, 43 px bottom and 194 px side padding with
                // 32.4 px text.
                int titlePT = (int) (screenWidth * 0.055f);
                int titlePB = (int) (screenWidth * 0.04f);
                int titlePW = (int) (screenWidth * 0.18f);
                TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
                titleTxt.setText(title);
                titleTxt.setTextColor(titleColor);
                titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f * screenWidth);
                titleTxt.setPadding(titlePW, titlePT, titlePW, titlePB);
                titleTxt.setVisibility(View.VISIBLE);
            }

            // 2.设置内容容器
            LinearLayout container;
            ViewGroup.MarginLayoutParams containerParams;
            // For 1080 px the option list gets a 108 px top and 145 px bottom margin; the bottom
            // margin is enlarged again below on Lollipop and later.
            int containerMT = (int)(screenWidth * 0.1f);
            int containerMB = (int)(screenWidth * 0.135f);
            {
                container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
                containerParams.setMargins(0,containerMT,0,containerMB);
                container.setLayoutParams(containerParams);
            }

            // 3.设置内容
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            float txtSize = 0.0315f * screenWidth;
            // Each option is full width with 54 px vertical padding and 34.02 px text at 1080 px,
            // and its colours come from a state list. Its click listener holds the dialog created
            // above, which is why the Dialog exists before the loop.
            for (int i = 0; i < items.size(); i++) {
                int p = (int) (screenWidth * 0.05f);
                TextView textView = new TextView(mActivity);
                ColorStateList csl = mActivity.getResources().
                        getColorStateList(R.drawable.community_option_btn_txt);
                textView.setTextColor(csl);
                textView.setPadding(0, p, 0, p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText(items.get(i));
                // A null listener entry is stored as is and fails silently only when tapped, after
                // the dismiss has already run.
                textView.setOnClickListener(new SelectOptionListener(listeners.get(i), mDialog));
                container.addView(textView);
            }

            // 4.设置dialog
            mDialog.setContentView(mView);
            // Cancelling by outside touch or back also ends in a dismiss, so the navigation-bar
            // colour is applied on every close path.
            mDialog.setOnDismissListener(new MyDismiss());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.0f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    View v = w.getDecorView();
                    int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    v.setSystemUiVisibility(vis);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // With FLAG_TRANSLUCENT_NAVIGATION the window extends under the navigation
                    // bar, so its height is added to the bottom margin; for 1080 px and a 126 px
                    // bar the margin becomes 271 px.
                    containerParams.setMargins(0,containerMT,0,navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                }
            } catch (Exception ignored) {}

            // 设置对话框动画
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception ignored) {}
    }

    private class MyDismiss implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            MyFitSysUtil.setNavigationBarColor(mActivity, outerNavigationBarColor);
        }
    }

    /**
     * MyDismiss reads this field only at dismiss time, so a change made while the dialog is open
     * still decides the colour applied when it closes.
     */
    public void setOuterNavigationBarColor(int outerNavigationBarColor) {
        this.outerNavigationBarColor = outerNavigationBarColor;
    }

    private class SelectOptionListener implements View.OnClickListener {
        private OptionListener listener;
        private Dialog mDialog;
        SelectOptionListener(OptionListener listener, Dialog mDialog) {
            this.listener = listener;
            this.mDialog = mDialog;
        }
        @Override
        public void onClick(View v) {
            // Dismiss runs first, so MyDismiss applies the navigation-bar colour before the
            // callback. Any exception from either call, including a null listener, is swallowed.
            try {
                mDialog.dismiss();
                listener.click();
            } catch (Exception ignored) {
            }
        }
    }
}
