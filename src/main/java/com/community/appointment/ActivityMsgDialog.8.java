package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * Builds a bottom dialog that offers translating a message into English or Chinese, and posts the
 * translation to the activity's handler.
 */
public class ActivityMsgDialog{
    private CommunityActivity mActivity;
    private int screenWidth, navigationBarH;
    private MyHandler myHandler;

    @TargetApi(21)
    private void showTranslateDialog(final String content) {
        final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        // 标题
        TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);

        // 内容距离顶部距离
        int containerMT = (int) (screenWidth * 0.04f);
        // 内容距离底部距离
        int containerMB = (int) (screenWidth * 0.15f);
        // A null content throws here. An empty content hides the title and widens the top margin
        // from 0.04 to 0.1 of the screen width.
        if(!content.isEmpty()){
            // 内容左右距离屏幕边缘的距离
            int titleTxtMW = (int) (screenWidth * 0.15f);
            final ViewGroup.MarginLayoutParams titleTxtParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            // All sizes scale with screenWidth. At 1080 px the side margins are 162, the top is
            // 172 and the bottom is 16.
            titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth * 0.16f), titleTxtMW, (int) (screenWidth * 0.015f));
            // 内容与边框的距离
            int titleTxtPadding = (int) (screenWidth * 0.045f);
            // 内容上下间隔
            int titleTxtLineGap = (int) (screenWidth * 0.04f);
            // Zero padding overrides whatever padding the layout file gives the title.
            titleTxt.setPadding(0, 0, 0, 0);
            titleTxt.setLayoutParams(titleTxtParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(content);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
            titleTxt.setLineSpacing(screenWidth * 0.015f, 1.0f);
            titleTxt.setTextColor(0xFF887755);
            // 最大显示行数
            titleTxt.setMaxLines(12);
            // 最大显示行数以后的文本省略为"..."
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
        }else{
            titleTxt.setVisibility(View.GONE);
            containerMT = (int) (screenWidth * 0.1f);
        }
        final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        final ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // These base margins stay in effect if the flag setup below is skipped or throws.
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

        float txtSize = 0.03f * screenWidth;

        final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

        // One listener instance is shared by both options and the root view, all bound to this
        // dialog.
        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

        // 字体上下间隔距离
        int padV = (int) (screenWidth * 0.05f);
        final TextView textView = new TextView(mActivity);
        textView.setTextColor(0xFF333333);
        textView.setPadding(0, padV, 0, padV);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.80f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("翻译成英文");
        // Each option carries the full content, its target language code and the dialog it belongs
        // to.
        textView.setOnClickListener(new TranslateContentListener(content, "en", mDialog));
        textView.setOnTouchListener(myVwTouchListener);
        container.addView(textView);

        final TextView textView1 = new TextView(mActivity);
        textView1.setTextColor(0xFF333333);
        textView1.setPadding(0, padV, 0, padV);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView1.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView1.setLayoutParams(params1);
        textView1.setAlpha(0.80f);
        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView1.setText("翻译成中文");
        textView1.setOnClickListener(new TranslateContentListener(content,"zh", mDialog));
        textView1.setOnTouchListener(myVwTouchListener);
        container.addView(textView1);

        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Width and gravity are set on the window only after show().
        mDialog.show();

        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Any failure here is swallowed, so the dialog keeps its base margins.
            try {
                // 取消状态栏透明
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // 添加Flag把状态栏设置为可绘制模式
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏颜色为透明
                w.setStatusBarColor(Color.TRANSPARENT);
                // 布局延伸到状态栏下，状态栏使用浅色模式
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // 导航栏半透明
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // 有导航栏时重新调整容器的bottomMargin
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                // Because the navigation bar is translucent, navigationBarH is added to the bottom
                // margin so the options are not drawn under it.
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * The source language is left as "auto". On any exception no message is sent and the activity
     * shows nothing.
     */
    private void translate(String info, String to){
        try {
            BaiduTranslate mBaiduTransApi = new BaiduTranslate();
            // 翻译之后的内容
            String resultString = mBaiduTransApi.translateHttpClientGet(info,
                    "auto",
                    to);
            // 生成Message
            Bundle mBundle = new Bundle();
            // The handler receives the original text, the target code and the result under these
            // three keys.
            mBundle.putString("content", info);
            mBundle.putString("toLan", to);
            mBundle.putString("result", resultString);
            Message msg = new Message();
            msg.obj = mBundle;
            msg.what = 16;
            // 通知活动显示结果
            myHandler.sendMessage(msg);
        } catch (Exception e) {
        }
    }
}
