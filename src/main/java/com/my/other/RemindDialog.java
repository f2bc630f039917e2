/*
 * Builds and shows a notice dialog that is full screen width and anchored to the bottom, made from
 * an inflated options layout. It holds a faded icon, a bold title and one multi-line body text,
 * each sized as a fraction of the screen width given to the constructor. showRemind styles the
 * icon and title, sets the container margins and adds the body TextView. Only after show() does it
 * change the window's width, gravity and system-bar flags. Any exception in the sequence is
 * swallowed, so a failure ends the method silently, either before or after the dialog appears.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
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
import android.widget.TextView;

import com.melvitro.memory.R;

public class RemindDialog {
    private Activity mActivity;

    /**
     * Pixel width that every size, padding and margin in the dialog is scaled from; the window
     * width is set to exactly this value.
     */
    private int screenWidth;

    public RemindDialog(Activity mActivity, int screenWidth){
        this.mActivity = mActivity;
        this.screenWidth = screenWidth;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showRemind(int bakRes, int iconRes, String titleStr, String contentStr) {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(bakRes);

            // 1.设置图标
            {
                // With screenWidth 1080 the icon is 86 px square with a 172 px top margin; the int
                // cast truncates 86.4 and 172.8 toward zero.
                int iconL = (int) (screenWidth * 0.08f);
                ImageView icon = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
                ViewGroup.MarginLayoutParams iconParams =
                        (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                iconParams.width = iconL;
                iconParams.height = iconL;
                iconParams.topMargin = (int)(screenWidth * 0.16f);
                icon.setLayoutParams(iconParams);
                icon.setImageResource(iconRes);
                icon.setAlpha(0.8f);
                icon.setVisibility(View.VISIBLE);
            }

            // 2.设置标题
            {
                // Title spacing is applied as padding, and the bottom value is always 0; for 1080
                // px the top padding is 64 px and the text is 34.56 px.
                int titleMT = (int)(screenWidth * 0.06f);
                int titleMB = (int)(screenWidth * 0.00f);

                TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
                // Sizes are in raw pixels, so they scale with screenWidth and not with the user's
                // font-size setting.
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
                title.setPadding(0, titleMT, 0, titleMB);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(0xff887755);
                title.setText(titleStr);
                title.setVisibility(View.VISIBLE);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }

            // 3.设置内容容器
            LinearLayout container;
            ViewGroup.MarginLayoutParams containerParams;
            // Declared outside the block because the Lollipop branch applies these margins again;
            // for 1080 px they are 27 px top and 216 px bottom.
            int containerMT = (int)(screenWidth * 0.025f);
            int containerMB = (int)(screenWidth * 0.20f);
            {
                container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
                containerParams.setMargins(0,containerMT,0,containerMB);
                container.setLayoutParams(containerParams);
            }

            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            // 内容文本
            int pH = (int)(screenWidth * 0.05f);
            // For 1080 px the body gets 54 px vertical and 108 px horizontal padding, 35.64 px
            // text and 19.44 px extra line spacing.
            int pW = (int)(screenWidth * 0.1f);
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(pW, pH, pW, pH);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setSingleLine(false);
            // This later call replaces the CENTER gravity set above, so body lines are
            // left-aligned inside a wrap-content view that the layout params centre horizontally.
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(screenWidth * 0.018f, 1f);
            container.addView(textView);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setText(contentStr);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            // The window is read after show(), and these attributes override the theme so the
            // dialog spans screenWidth at the bottom of the screen.
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            // Clearing translucent status and enabling system bar backgrounds lets the transparent
            // status bar colour take effect, and LIGHT_STATUS_BAR requests dark status icons.
            // Errors here are caught separately, so the animation and touch listener below are
            // still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(0x00000000);
                    View v =  w.getDecorView();
                    int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    v.setSystemUiVisibility(vis);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    containerParams.setMargins(0,containerMT,0,containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception ignored) {}
            }

            // 设置对话框动画
            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // Touch events on the root view go to MyVwTouchListener, which is given the dialog and
            // the screen width.
            MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(mDownDismissTouchListener);
        } catch (Exception ignored) {}
    }
}
