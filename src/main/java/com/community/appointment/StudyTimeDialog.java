/*
 * Shows a full-screen dialog over CommunityActivity with a randomly chosen background, the current
 * clock time, a study-duration line with a spinning icon, an optional encouragement sentence and a
 * hidden new-message hint. showDialog builds every view, sizing it from the activity's screen
 * width, then starts a Timer whose task posts MSG_REFRESH_TIME every 500 ms to a Handler, which
 * redraws the clock. setDuration and showNewMsgHint work on views that showDialog creates, so they
 * only take effect after it has run. Dismissing the dialog cancels the timer, stops the icon
 * rotation and resets the activity window's status-bar flags.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class StudyTimeDialog {
    private CommunityActivity mActivity;
    /**
     * Copied once from the activity in the constructor, so later changes to the activity's values
     * are not seen here.
     */
    private int screenWidth, screenHeight, navigationBarH;
    private Dialog mDialog;
    private View mView;
    private ImageView durationImg;
    private TextView timeTxt, durationTxt;
    private LinearLayout newMsgLyt;
    // 刷新时间消息
    private final int MSG_REFRESH_TIME = 1;
    /**
     * Created in showDialog and cancelled and cleared in MyDismissListener.
     */
    private Timer timer;
    /**
     * Built in the constructor with the no-argument Handler constructor, so refresh messages are
     * handled on the looper of the thread that constructed this dialog.
     */
    private MyHandler mHandler;

    public StudyTimeDialog(CommunityActivity mActivity){
        this.mActivity = mActivity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        navigationBarH = mActivity.navigationBarH;
        mHandler = new MyHandler(this);
    }
    /**
     * Holds the dialog only through a WeakReference, so a queued message does not keep it alive;
     * once the dialog is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<StudyTimeDialog> reference;

        MyHandler(StudyTimeDialog mWordDialog) {
            reference = new WeakReference<>(mWordDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StudyTimeDialog mWordDialog = reference.get();
            if(mWordDialog != null){
                mWordDialog.handleChatImg(msg);
            }
        }
    }
    //  定时刷新时间
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // run() executes on the Timer's own thread, so it does not touch views itself; it
            // hands the refresh to mHandler.
            mHandler.sendEmptyMessage(MSG_REFRESH_TIME);
        }
    }
    /**
     * Only MSG_REFRESH_TIME is acted on. The pattern "h:mm" gives 12-hour time without a leading
     * zero, so 14:05 shows as "2:05". If timeTxt is still null, the exception is swallowed and
     * nothing changes.
     */
    private void handleChatImg(Message msg){
        try{
            switch (msg.what) {
                case MSG_REFRESH_TIME:{
                    // 刷新时间
                    timeTxt.setText(new SimpleDateFormat("h:mm", Locale.getDefault()).format(new Date()));
                    break;
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Dismissing runs MyDismissListener before the field is cleared. A second click after that
     * hits a null mDialog, and the catch absorbs it.
     */
    private class ScreenClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try{
                mDialog.dismiss();
                mDialog = null;
            }catch (Exception e){
            }
        }
    }
    //  监听返回按钮点击
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Both action branches do nothing, and returning false leaves the back key to the
            // dialog's default handling. Because setCancelable(true) is set, that cancels the
            // dialog and runs onDismiss.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try{
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:{
                            break;
                        }
                        case KeyEvent.ACTION_UP: {
                            break;
                        }
                    }
                }catch (Exception e){

                }
            }
            return false;
        }
    }
    // 对话框消失监听
    private class MyDismissListener implements DialogInterface.OnDismissListener{
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onDismiss(DialogInterface dialog) {
            try{
                // Cancelling stops further scheduled tasks, but a refresh message already queued
                // in mHandler can still update timeTxt once.
                if(null != timer) {
                    timer.cancel();// 取消定时器计时任务
                    timer = null;
                }
                // Stops the rotation started on durationImg in showDialog.
                durationImg.clearAnimation();
                //noinspection deprecation
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    Window window = mActivity.getWindow();
                    //noinspection deprecation
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }catch (Exception e){

            }
        }
    }
    //  显示自习时长
    public void setDuration(int min){
        // Before showDialog has run, durationTxt is null, and the exception is swallowed. With min
        // = 25 the text reads "已自习25分钟".
        try{
            durationTxt.setText("已自习"+min+"分钟");
        }catch (Exception e){
        }
    }
    /**
     * The visibility check keeps repeated calls from restarting the fade. The first call fades the
     * hint from transparent to opaque over 333 ms.
     */
    public void showNewMsgHint(){
        try{
            if(newMsgLyt.getVisibility() != View.VISIBLE){
                newMsgLyt.setVisibility(View.VISIBLE);
                AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
                aa.setDuration(333);									//设置动画持续时间
                newMsgLyt.startAnimation(aa);							//开始动画
            }
        }catch (Exception e){

        }
    }
    /**
     * Every step runs inside one try/catch. The view setup must come before the Dialog is created
     * and shown, and the window attributes are applied only after show().
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void showDialog(int min){
        try{
            // With a null root the attachToRoot flag has no effect, so the inflated tree is
            // returned unattached.
            mView = LayoutInflater.from(mActivity).inflate(R.layout.study_time_dialog, null, true);
            ImageView imgBg = (ImageView) mView.findViewById(R.id.study_time_dialog_bg);
            int imgRes = getRandomImgRes();
            try{
                // Only for bg2, and only on API 23 and above, this clears the light-status-bar bit
                // on the activity window while keeping its other visibility flags.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && imgRes == R.drawable.study_time_bg2){
                    Window window = mActivity.getWindow();
                    // 清除设定的flag
                    int flag = window.getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    //noinspection deprecation
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }catch (Exception e){

            }
            imgBg.setImageResource(imgRes);
            try{
                // AnimatedImageDrawable exists from API 28. If the background resource decodes as
                // one, it does not play until start() is called.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    Drawable mDrawable = imgBg.getDrawable();
                    if(mDrawable instanceof AnimatedImageDrawable){
                        AnimatedImageDrawable mAnimatedImageDrawable = (AnimatedImageDrawable) mDrawable;
                        mAnimatedImageDrawable.start();
                    }
                }
            }catch (Exception e){
            }
            LinearLayout timeLyt = (LinearLayout) mView.findViewById(R.id.study_time_dialog);
            MarginLayoutParams timeLytParams = (MarginLayoutParams) timeLyt.getLayoutParams();
            // Margins are fractions of the screen width, truncated by the int cast. On a 1080 px
            // wide screen the top margin is 194 px and the right margin is 108 px.
            timeLytParams.setMargins(0, (int) (screenWidth*0.18f), (int) (screenWidth*0.1f), 0);
            timeLyt.setLayoutParams(timeLytParams);
            timeTxt = timeLyt.findViewById(R.id.study_time_now);
            // The size is in raw pixels, not sp, so it ignores the user's font scale. At 1080 px
            // width it is 179.28 px.
            timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.166f);
            timeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            timeTxt.setText(new SimpleDateFormat("h:mm", Locale.getDefault()).format(new Date()));
            timeTxt.setPadding(0, 0, 0, (int) (screenWidth*0.033f));
            // 创建一个定时器
            timer = new Timer();
            // Using a zero delay with a 500 ms fixed rate shows the clock at once and keeps a
            // minute change at most about half a second late. At fixed rate, delayed runs are
            // caught up in quick succession.
            MyTimerTask myTimerTask = new MyTimerTask();
            // 每隔500毫秒更新时间
            timer.scheduleAtFixedRate(myTimerTask, 0, 500);
            // This is 16 px at 1080 px width. It is shared as the right padding of the duration
            // and encouragement texts.
            int durationP = (int) (screenWidth*0.015f);
            LinearLayout durationLyt = (LinearLayout) timeLyt.findViewById(R.id.study_time_duration_lyt);
            // The icon is square: 48 px per side at 1080 px width.
            int durationImgL = (int) (screenWidth*0.045f);
            durationImg = durationLyt.findViewById(R.id.study_time_duration_img);
            MarginLayoutParams durationImgParams = (MarginLayoutParams) durationImg.getLayoutParams();
            durationImgParams.width = durationImgL;
            durationImgParams.height = durationImgL;
            durationImgParams.setMargins(0, 0, (int) (screenWidth*0.015f), 0);
            durationImg.setLayoutParams(durationImgParams);
            // 加载动画
            Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.study_rotate);
            // 匀速旋转
            anim.setInterpolator(new LinearInterpolator());
            // This rotation keeps running until onDismiss clears it.
            durationImg.startAnimation(anim);
            durationTxt = durationLyt.findViewById(R.id.study_time_duration);
            durationTxt.setPadding(0, 0, durationP, 0);
            durationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.04f);
            durationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // 显示自习时长
            setDuration(min);
            TextView encourageTxt = (TextView) timeLyt.findViewById(R.id.study_time_encourage);
            encourageTxt.setPadding(0, (int) (screenWidth*0.08f), durationP, 0);
            encourageTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.04f);
            encourageTxt.setLineSpacing(screenWidth*0.035f, 1.0f);// 行间距为屏幕宽度的0.035倍，扩展因子1.0
            // With bg2 and bg5 the sentence is hidden with GONE, so it takes no space. Every other
            // background shows one of the 16 random sentences.
            if(imgRes == R.drawable.study_time_bg2 || imgRes == R.drawable.study_time_bg5){
                // 隐藏文字，不显示
                encourageTxt.setVisibility(View.GONE);
            }else {
                encourageTxt.setText(getRandomEncourageSentence());
            }
            // With bg4 the whole time block moves lower: a top margin of 47% of the width instead
            // of 18%, which is 507 px at 1080 px width. The same params object is set again so the
            // new margin is laid out.
            if(imgRes == R.drawable.study_time_bg4){
                timeLytParams.setMargins(0, (int) (screenWidth*0.47f), (int) (screenWidth*0.1f), 0);
                timeLyt.setLayoutParams(timeLytParams);
            }
            // With bg5 the time and duration text turn near-black, and the icon is swapped for its
            // dark variant.
            if(imgRes == R.drawable.study_time_bg5){
                // 修改文字颜色
                timeTxt.setTextColor(0xff111111);
                durationTxt.setTextColor(0xff111111);
                durationImg.setImageResource(R.drawable.study_page_duration_img_dark);
            }
            // Padding for the hint text, which is 50 px horizontally and 37 px vertically at 1080
            // px width.
            int newMsgTxtPW = (int) (screenWidth*0.047f);
            int newMsgTxtPH = (int) (screenWidth*0.035f);
            newMsgLyt = (LinearLayout) timeLyt.findViewById(R.id.study_time_new_msg_lyt);
            MarginLayoutParams newMsgLytParams = (MarginLayoutParams) newMsgLyt.getLayoutParams();
            newMsgLytParams.setMargins(0, (int) (screenWidth*0.095f), 0, 0);
            newMsgLyt.setLayoutParams(newMsgLytParams);
            View newMsgFlag = newMsgLyt.findViewById(R.id.study_time_new_msg_flag);
            // The dot is 10 px square at 1080 px width, but it is set to GONE just below, so it
            // takes no space.
            int newMsgFlagL = (int) (screenWidth*0.01f);
            MarginLayoutParams newMsgFlagParams = (MarginLayoutParams) newMsgFlag.getLayoutParams();
            newMsgFlagParams.width = newMsgFlagL;
            newMsgFlagParams.height = newMsgFlagL;
            newMsgFlagParams.setMargins((int) (screenWidth*0.037f), 0, (int) (screenWidth*0.015f), 0);
            newMsgFlag.setLayoutParams(newMsgFlagParams);
            newMsgFlag.setVisibility(View.GONE);
            TextView newMsgTxt = (TextView) newMsgLyt.findViewById(R.id.study_time_new_msg_txt);
            newMsgTxt.setPadding(newMsgTxtPW, newMsgTxtPH, newMsgTxtPW, newMsgTxtPH);
            newMsgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
            newMsgTxt.setText("收到新的自习消息");
            newMsgTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Touching outside the dialog or pressing back both cancel it, and either way
            // MyDismissListener runs.
            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setOnKeyListener(new MyDialogKeyListener());
            mDialog.show();
            // 点击屏幕即可消失
            ScreenClickListener mScreenClickListener = new ScreenClickListener();
            // The listener is set on the whole content view, so a tap anywhere on the content
            // closes the dialog.
            mView.setOnClickListener(mScreenClickListener);

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            // Attributes are applied after show() so they override the
            // window's defaults.
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            // On API 21 and above the dialog window draws its own transparent status bar and lays
            // its content out beneath it. The light-status-bar flag has an effect only from API
            // 23.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                //noinspection deprecation
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //noinspection deprecation
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setStatusBarColor(Color.TRANSPARENT);
            }
            // Sets the enter and exit animations for the dialog window.
            w.setWindowAnimations(R.style.dialogWindowAnim4);
        }catch (Exception e){

        }
    }
    /**
     * A new Random is made on each call. nextInt(6) returns 0 to 5, and each value maps to one
     * background, so every background has the same chance. The bg0 default is returned only if an
     * exception is thrown.
     */
    private int getRandomImgRes(){
        int imgRes = R.drawable.study_time_bg0;
        try{
            Random random = new Random();
            switch (random.nextInt(6)){
                case 0:{
                    imgRes = R.drawable.study_time_bg0;
                    break;
                }
                case 1:{
                    imgRes = R.drawable.study_time_bg1;
                    break;
                }
                case 2:{
                    imgRes = R.drawable.study_time_bg2;
                    break;
                }
                case 3:{
                    imgRes = R.drawable.study_time_bg3;
                    break;
                }
                case 4:{
                    imgRes = R.drawable.study_time_bg4;
                    break;
                }
                case 5:{
                    imgRes = R.drawable.study_time_bg5;
                    break;
                }
            }
        }catch (Exception e){
        }
        return imgRes;
    }
    private String getRandomEncourageSentence(){
        String r = "";
        Random random = new Random();
        // nextInt(16) returns 0 to 15, and each value has a case, so the empty default is never
        // returned. The "\n" breaks the text into two lines, except in case 11. The spacing
        // between those lines was set on encourageTxt.
        int num = random.nextInt(16);
        switch (num){
            case 0:{
                r = "一步登不了山\n一步一步才能登山";
                break;
            }
            case 1:{
                r = "你只管努力\n时间会给你想要的答案";
                break;
            }
            case 2:{
                r = "尽力去奔跑去热爱\n把生活过得光辉灿烂";
                break;
            }
            case 3:{
                r = "即使天气再糟糕\n太阳也不会停止发光";
                break;
            }
            case 4:{
                r = "成为厉害的大人\n做可爱的小孩";
                break;
            }
            case 5:{
                r = "请把开心圈为重点\n每日反复背诵";
                break;
            }
            case 6:{
                r = "疲惫的生活里\n也要坚持温柔的梦想";
                break;
            }
            case 7:{
                r = "人生总有不期而遇\n都是努力得来的惊喜";
                break;
            }
            case 8:{
                r = "有恒心\n自有丰盈时";
                break;
            }
            case 9:{
                r = "趁年轻\n全力以赴";
                break;
            }
            case 10:{
                r = "学习\n是为了看得更高更远";
                break;
            }
            case 11:{
                r = "逆风的方向更适合飞翔";
                break;
            }
            case 12:{
                r = "没有到不了的远方\n只有不肯跋涉的人";
                break;
            }
            case 13:{
                r = "满怀希望\n才能所向披靡";
                break;
            }
            case 14:{
                r = "有梦想\n才有远方";
                break;
            }
            case 15:{
                r = "全力以赴\n奔走在自己的热爱里";
                break;
            }
        }
        return r;
    }
}
