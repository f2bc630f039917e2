/*
 * Shows a user's icon full-screen in a dialog, grown out of a start Y position, and lets the user
 * zoom, tap or swipe it away, or long-press for save, emoji and edit options. showDialog first
 * tries the locally cached large bitmap. Without it, showDialog shows any blurred preview given
 * through setBlurBigIconBmp and starts a worker thread that downloads a blurred copy and then the
 * full image. Worker results and touch callbacks all reach the UI through MyHandler as messages
 * that handleMy dispatches on the handler's thread. The showing flag gates handleMy, and the anim
 * flag switches dismissal between animated and immediate. The bitmaps are shared between the
 * worker thread and the UI thread.
 */
package com.community.dialog;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ProcessImgDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.Save2Local;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.ShowSaveDialog;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.my.other.ZoomImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import com.my.other.MyParamsUtil;

public class BigIconImgDialog {
    private String iconUrl = "",iconName = "";
    private Dialog mDialog;
    /**
     * Set to true by MyAnimationListener when an exit animation starts and back to false when it
     * ends; while true, a second dismiss request closes the dialog at once instead of starting
     * another animation.
     */
    private boolean anim = false;
    /**
     * Volatile because it is cleared at the start of dismissal and checked by handleMy, so late
     * download results and gestures are dropped once the dialog is closing.
     */
    private volatile boolean showing = true;
    private CommunityActivity mActivity;
    private RelativeLayout loadingLyt;
    private View mView;
    private ImageView imgVw;
    private TextView loadingProgressTxt;
    /**
     * Volatile because the worker thread in getBigIconImg assigns them while the UI thread reads
     * them in handleMy and the click listeners.
     */
    private volatile Bitmap bigIconBmp = null, blurBigIconBmp = null;
    private int screenWidth,screenHeight;
    /**
     * startY is the screen Y the image grows from and shrinks back to; imgCenterY is the centre Y
     * of the laid-out image view, and the difference between the two drives both translate
     * animations.
     */
    private int navigationBarH,titleMarginTop,imgH,startY,imgCenterY;
    /**
     * what codes for messages sent to myHandler; handleMy switches on them.
     */
    private final int MSG_REFRESH_BLUR_IMG = 9,MSG_REFRESH_IMG = 8,MSG_WHAT_SHOW_LOADIG_ANIM = 2,
            MSG_WHAT_SHOW_LOADING_PROGRESS = 4,MSG_WHAT_SHOW_SAVE_DIALOG = 5,MSG_WHAT_DISMISS_DIALOG = 6;
    /**
     * Geometry of the square image view, also passed to ZoomImgTouchListener so it knows the
     * unzoomed layout.
     */
    private int imgVwH,imgVwMT,imgVwMB,imgVwW;
    private ViewGroup.MarginLayoutParams imgVwParams;
    private MyHandler myHandler;
    private ImageView mImgVwLoading;

    public BigIconImgDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        navigationBarH = mActivity.navigationBarH;
        titleMarginTop = mActivity.titleMarginTop;
        // 77% of screen width, e.g. 1080 px wide gives (int)831.6 = 831.
        imgH = (int)(screenWidth*0.77f);
        // A Handler built with no Looper argument binds to the constructing thread's Looper, so
        // the dialog must be constructed on the UI thread for worker messages to reach views
        // safely.
        myHandler = new MyHandler(this);
    }
    /**
     * startY is the screen Y the opening animation starts from. iconName plus "l" is the local
     * cache key, and iconUrl is the base URL that getBigIconImg extends with size parameters.
     */
    public void showDialog(String iconUrl,String iconName,int startY){
        try {
            // Reset here so an instance that was dismissed before (showing false) handles messages
            // again.
            showing = true;

            this.startY = startY;

            mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_big_icon, null,true);
            //动画执行前进行布局---------------------------------------------
            imgVw = mView.findViewById(R.id.commty_dialog_big_icon_img);
            // The image view is a square one screen wide, centred vertically: on 1080x2340, top
            // and bottom margins are (2340-1080)/2 = 630 and imgCenterY is 630+540 = 1170.
            imgVwH = screenWidth;
            imgVwMT = (screenHeight - imgVwH)/2;
            imgVwMB = (screenHeight - imgVwH)/2;
            imgVwParams = (ViewGroup.MarginLayoutParams) imgVw.getLayoutParams();
            imgVwW = screenWidth;
            imgVwParams.width = imgVwW;
            imgVwParams.topMargin = imgVwMT;
            imgVwParams.bottomMargin = imgVwMB;
            imgVw.setLayoutParams(imgVwParams);
            imgCenterY = imgVwMT+imgVwH/2;//头像图片中心y坐标
            //加载动画
            loadingLyt = mView.findViewById(R.id.commty_dialog_big_icon_loading_lyt);
            // Spinner is 8.8% of screen width, e.g. (int)95.04 = 95 px on a 1080 px screen, set as
            // both width and height.
            int mImgVwLoadingW = (int)(screenWidth*0.088f);
            mImgVwLoading = loadingLyt.findViewById(R.id.commty_dialog_big_icon_loading_img);
            ViewGroup.MarginLayoutParams mImgVwLoadingParams = (ViewGroup.MarginLayoutParams) mImgVwLoading.getLayoutParams();
            mImgVwLoadingParams.width = mImgVwLoadingW;
            mImgVwLoadingParams.height = mImgVwLoadingW;
            mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
            mImgVwLoading.setAlpha(0.45f);
            loadingProgressTxt = loadingLyt.findViewById(R.id.commty_dialog_big_icon_loading_txt);
            // Progress text is 2.4% of screen width in pixels, about 25.9 px on a 1080 px screen.
            loadingProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.024f);
            loadingProgressTxt.setText("0");

            // Reads the cached large icon written by getBigIconImg under the same key, limited to
            // min(1.3*width, 1600), e.g. 1404 for width 1080.
            bigIconBmp = HandleLocalBitmap.getLocalIconBmp(mActivity, iconName+"l", Math.min((int) (screenWidth * 1.3f), 1600));
            // With a cached bitmap, no network request is made and the image animates in at once.
            if(bigIconBmp != null){
                imgVw.setImageBitmap(bigIconBmp);
                showImgAmin(false);
            }else{
                // Without a cache, a blurred preview set beforehand is shown and animated while
                // the full image downloads.
                if(blurBigIconBmp!=null){
                    imgVw.setImageBitmap(blurBigIconBmp);
                    showImgAmin(true);
                }
                // The download runs off the UI thread; without network, the user only gets a toast
                // and sees the blurred preview, if any.
                if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                    new Thread(new GetBigIconRunnable(this,iconUrl,iconName)).start();
                }else{
                    MyToastUtil.showToast(mActivity,mActivity.getResources().getString(R.string.network_unusable),screenWidth);
                }
            }
            //--------------------------------------------------------------
            ZoomImgTouchListener mZoomImgTouchListener = new ZoomImgTouchListener(1f,imgVw,imgVwParams,imgVwMT,imgVwMB,imgVwW,imgVwH,screenWidth,mActivity);
            mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
            mView.setOnTouchListener(mZoomImgTouchListener);//修改手势监听
            // Dismissing by back or outside touch also runs MyDismissListener, which releases the
            // full bitmap.
            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            // Window attributes are changed after show().
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Full screen width and full height, so the centring margins computed above line up
            // with the screen.
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            //>= 5.0---------------------------------------
            try {//状态栏颜色
                // On API 21+ the content is laid out behind a transparent status bar and a
                // translucent navigation bar; failures here are ignored so the dialog still shows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);
                }
            }catch (Exception e){
            }
            //----------------------------------------------
            w.setWindowAnimations(R.style.dialogWindowAnim17);//window layout动画
        }catch (Exception e){
            // Any failure while building the dialog is reported as a toast with the exception
            // message.
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }
    /**
     * False after dismissal too, because the delayed dismiss in dissmissDialog sets mDialog to
     * null.
     */
    public boolean isShowingDialog(){
        return mDialog!=null && mDialog.isShowing();
    }
    /**
     * Grows the image from 10% size and from the offset startY - imgCenterY back to its centred
     * place while fading from 0.5 to full opacity over 222 ms; e.g. startY 400 and imgCenterY 1170
     * start the image 770 px above its centre.
     */
    private void showImgAmin(boolean blur){
        try {
            //时长
            int animDuration = 222;
            AnimationSet mAnimation = new AnimationSet(true);
            mAnimation.setAnimationListener(new MyAnimListener(blur));
            mAnimation.setDuration(animDuration);
            ScaleAnimation mScaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, 0,startY - imgCenterY,0);
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(0.5f, 1f);
            mAnimation.addAnimation(mScaleAnimation);
            mAnimation.addAnimation(mTranslateAnimation);
            mAnimation.addAnimation(mAlphaAnimation);
            // Keeps the final transform after the animation ends.
            mAnimation.setFillAfter(true);
            mAnimation.setInterpolator(new DecelerateInterpolator());
            if(blur){
                imgVw.startAnimation(mAnimation);
            }else{
                imgVw.startAnimation(mAnimation);
            }
        }catch (Exception e){
        }
    }
    /**
     * scaleRate is the current zoom factor and offsetX/offsetY the current pan, so the exit
     * animation can shrink the image back toward startY from wherever it is.
     */
    private void dissmissDialog(float scaleRate,float offsetX,float offsetY){
        try {
            showing = false;
            // A first call animates for 288 ms and dismisses afterwards; a call while the exit
            // animation is running dismisses at once.
            if(!anim){
                //时长
                int animDuration = 288;
                // The shrink-to-origin animation is used only when the view is at its laid-out
                // screen width and some bitmap is loaded; otherwise the whole view just fades out.
                if(imgVw.getWidth() == screenWidth && (bigIconBmp!=null||blurBigIconBmp!=null)) {
                    // false means each child animation keeps its own interpolator, so the alpha
                    // runs linearly while scale and move decelerate.
                    AnimationSet mAnimation = new AnimationSet(false);
                    mAnimation.setFillAfter(true);
                    mAnimation.setDuration(animDuration);
                    mAnimation.setAnimationListener(new MyAnimationListener());
                    // The target scale is divided by the zoom factor, e.g. scaleRate 2 ends at
                    // 0.025 of the current size, so the visible result is about 5% of the original
                    // either way.
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 0.05f/scaleRate, 1f, 0.05f/scaleRate, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mScaleAnimation.setInterpolator(new DecelerateInterpolator());
                    // Moves against the pan and down to startY, so the image appears to return to
                    // where it opened from.
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -offsetX, 0,  (startY - imgCenterY)-offsetY);
                    mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
                    AlphaAnimation mAlphaAnimation = new AlphaAnimation(1f, 0F);
                    mAlphaAnimation.setInterpolator(new LinearInterpolator());
                    mAnimation.addAnimation(mAlphaAnimation);
                    mAnimation.addAnimation(mScaleAnimation);
                    mAnimation.addAnimation(mTranslateAnimation);
                    imgVw.startAnimation(mAnimation);

                    // The whole dialog view fades out in step with the image.
                    AlphaAnimation viewAlphaAnim = new AlphaAnimation(1f, 0F);
                    viewAlphaAnim.setFillAfter(true);
                    viewAlphaAnim.setDuration(animDuration);
                    mView.startAnimation(viewAlphaAnim);
                }else{
                    AlphaAnimation mAlphaAnimation = new AlphaAnimation(1f, 0F);
                    mAlphaAnimation.setAnimationListener(new MyAnimationListener());
                    mAlphaAnimation.setFillAfter(true);
                    mAlphaAnimation.setInterpolator(new DecelerateInterpolator());
                    mAlphaAnimation.setDuration(animDuration);
                    mView.startAnimation(mAlphaAnimation);
                }
                // Dismisses after the animation length and clears mDialog, so a later call finds
                // null and isShowingDialog returns false.
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }, animDuration);
            }else{
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        }catch (Exception e){
        }
    }
    /**
     * Runs on the worker thread. It first fetches a low-quality blurred copy if none exists, then
     * the full image, caches it and posts a refresh message each time a bitmap arrives.
     */
    private void getBigIconImg(String iconUrl,String iconName){
        try {
            if(blurBigIconBmp == null){
                // The blurred copy is requested as a screen-width square at quality 50 in webp.
                String urlBlur = iconUrl+"?x-bce-process=image/resize,m_fill,w_"+screenWidth+",h_"+screenWidth+",limit_1/quality,Q_50/format,f_"+"webp";
                blurBigIconBmp = GetDataFromServer.getImageFromServer(urlBlur,screenWidth);
                if(blurBigIconBmp!=null){
                    Message message = new Message();
                    message.what = MSG_REFRESH_BLUR_IMG;
                    myHandler.sendMessage(message);
                }
            }

            // Full image size is min(1.35*width, 1600), e.g. (int)1458 for width 1080, and 1600
            // for widths of about 1186 and up.
            int maxLen = Math.min((int)(screenWidth*1.35f),1600);
            String url = iconUrl+"?x-bce-process=image/resize,m_fill,w_"+maxLen+",h_"+maxLen+",limit_1/quality,Q_85/format,f_"+"jpg";
            Bitmap downloadedBmp = GetDataFromServer.getImageFromServer(url,maxLen);
            if(downloadedBmp!=null) {
                // Stored under iconName + "l", the key showDialog reads, so the next opening skips
                // the network.
                HandleLocalBitmap.putIconBmp2Local(mActivity, downloadedBmp, iconName + "l",1, Bitmap.CompressFormat.PNG, false);
                // Assigned before the message is sent, because handleMy reads the field rather
                // than the message.
                bigIconBmp = downloadedBmp;
                Message message = new Message();
                message.what = MSG_REFRESH_IMG;
                // arg1 = 1 lets handleMy fade the image in when the view is still empty.
                message.arg1 = 1;
                myHandler.sendMessage(message);
            }
        }catch (Exception e){
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////内部类
    private static  class GetBigIconRunnable implements Runnable {
        /**
         * A weak reference, so a slow download does not keep a closed dialog alive; if the dialog
         * was collected the download is skipped.
         */
        private WeakReference<BigIconImgDialog> reference;
        private String iconUrl,iconName;
        GetBigIconRunnable(BigIconImgDialog mPoiDetailDialog,String iconUrl,String iconName){
            reference = new WeakReference<>(mPoiDetailDialog);
            this.iconUrl = iconUrl;
            this.iconName = iconName;
        }
        @Override
        public void run() {
            BigIconImgDialog mPoiDetailDialog = reference.get();
            if(mPoiDetailDialog!=null){
                mPoiDetailDialog.getBigIconImg(iconUrl,iconName);
            }
        }
    }
    /**
     * Tracks the exit animation through the anim flag, which dissmissDialog reads.
     */
    private class MyAnimationListener implements Animation.AnimationListener{
        @Override
        public void onAnimationStart(Animation animation) {
            imgVw.setClickable(false);
            anim = true;
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                anim = false;
            }catch (Exception e){
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    /**
     * Holds which image, blurred or full, the opening animation was started for.
     */
    private class MyAnimListener implements Animation.AnimationListener{
        boolean blur;
        MyAnimListener(boolean blur){
            this.blur = blur;
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }
        @Override
        public void onAnimationEnd(Animation animation) {
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
    /**
     * Static with a weak reference so queued messages do not keep the dialog alive; messages are
     * dropped once it is collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BigIconImgDialog> reference;
        MyHandler(BigIconImgDialog d){
            reference = new WeakReference<>(d);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BigIconImgDialog d = reference.get();
            if(d!=null){
                d.handleMy(msg);
            }
        }
    }
    /**
     * Runs on the handler's thread; does nothing once showing is false, so results arriving after
     * dismissal never touch the views.
     */
    private void handleMy(Message msg){
        try {
            if(showing){
                switch (msg.what){
                    case MSG_REFRESH_IMG:
                        try {
                            if (bigIconBmp != null) {
                                boolean imgAnim = false;
                                // Fade-in only when the view had no image yet, i.e. neither cache
                                // nor blurred preview was shown; otherwise the image is swapped
                                // directly so it does not flash.
                                if(imgVw.getDrawable() == null){
                                    imgAnim = true;
                                }
                                imgVw.setImageBitmap(bigIconBmp);
                                if(msg.arg1 == 1){
                                    if(imgAnim){
                                        // Animates the drawable's alpha from 0 to 255 over 333 ms.
                                        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(),"alpha",0,255);
                                        objectAnimator.setDuration(333);
                                        objectAnimator.start();
                                    }
                                }else{
                                    int arg1 = msg.arg1;
                                }
                            }
                        }catch (Exception e){
                        }
                        break;
                    case MSG_REFRESH_BLUR_IMG:
                        if(blurBigIconBmp !=null){
                            boolean imgAnim = false;
                            if(imgVw.getDrawable() == null){
                                imgAnim = true;
                            }
                            imgVw.setImageBitmap(blurBigIconBmp);
                            if(imgAnim){
                                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(),"alpha",0,255);
                                objectAnimator.setDuration(333);
                                objectAnimator.start();
                            }
                        }
                        break;
                    case MSG_WHAT_SHOW_LOADIG_ANIM:
                        ViewAnimUtil.startLoading(mActivity,mImgVwLoading);
                        loadingProgressTxt.setVisibility(View.VISIBLE);
                        break;
                    case MSG_WHAT_SHOW_LOADING_PROGRESS:
                        // Shows the progress number carried in arg1.
                        loadingProgressTxt.setText(msg.arg1+"");
                        break;
                    // Options appear only once the full bitmap exists; a blurred preview alone
                    // does not qualify.
                    case MSG_WHAT_SHOW_SAVE_DIALOG:
                        if(bigIconBmp!=null){
                            new VibratorUtil(mActivity).startVibrator();
                            showExtraDialog();
                        }
                        break;
                    case MSG_WHAT_DISMISS_DIALOG:
                        // Only offset[0] is used; the vertical offset is passed as 0 and scale as
                        // 1, so the image shrinks to 5% and moves back to startY.
                        float[] offset = (float[]) msg.obj;
                        dissmissDialog(1,offset[0],0);
                        break;
                }
            }
        }catch (Exception e){
            // Unexpected errors are shown as a toast with the exception message.
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showExtraDialog(){//展示更多选项
        // A global flag blocks a second options dialog from opening while this one is being
        // created.
        if(!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog = true;
            try {
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
                mView.setBackgroundResource(R.drawable.dialog_bg13);

                // Divider margins are 8% of screen width, but the divider is hidden.
                int lineMW = (int)(screenWidth*0.08f);
                View line = mView.findViewById(R.id.dialog_show_options_divider);
                ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
                lineParams.height = 7;
                lineParams.setMargins(lineMW,0,lineMW,0);
                line.setLayoutParams(lineParams);
                line.setVisibility(View.GONE);

                // Options container margins are 12% and 15% of width, e.g. 129 and 162 px on a
                // 1080 px screen.
                int containerMT = (int)(screenWidth*0.12f);
                int containerMB = (int)(screenWidth*0.15f);
                LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                containerParams.setMargins(0,containerMT,0,containerMB);
                container.setLayoutParams(containerParams);

                // Option text is 3% of screen width, 32.4 px on a 1080 px screen.
                float txtSize = 0.03f*screenWidth;
                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
                // Builds three option rows; each gets a listener holding the options dialog and
                // its index, and the index selects the action in ExtraLongClickListener.
                for (int i = 0;i<3;i++) {
                    int p = (int)(screenWidth*0.05f);
                    TextView textView = new TextView(mActivity);
                    ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
                    textView.setTextColor(csl);
                    textView.setPadding(0,p,0,p);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    textView.setAlpha(0.8f);

                    switch (i){
                        case 0://保存到本地
                            textView.setText("保存本地");
                            textView.setOnClickListener(new ExtraLongClickListener(mDialog,i));
                            break;
                        case 1://添加表情
                            textView.setText("添加表情");
                            textView.setOnClickListener(new ExtraLongClickListener(mDialog,i));
                            break;
                        case 2://编辑图片
                            textView.setText("编辑图片");
                            textView.setOnClickListener(new ExtraLongClickListener(mDialog,i));
                            break;
                    }
                    container.addView(textView);
                }

                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();

                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // Bottom sheet as wide as the screen.
                lp.width = (int)(screenWidth*1f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                //>= 5.0---------------------------------------
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//状态栏颜色
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.setStatusBarColor(Color.TRANSPARENT);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                        // With a translucent navigation bar the sheet extends under it, so the bar
                        // height is added to the bottom margin to keep the options clear of it.
                        containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                        container.setLayoutParams(containerParams);
                    } catch (Exception e) {
                    }
                }
                //----------------------------------------------
                w.setWindowAnimations(R.style.dialogWindowAnim3);//window layout动画
            }catch (Exception e){
                MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
            }
            //启动定时，解除弹出框状，不然无法继续弹出框
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
        }
    }
    /**
     * Runs the option chosen by flag: 0 saves, 1 adds an emoji, 2 opens the editor; each branch
     * first dismisses the options sheet.
     */
    private class ExtraLongClickListener implements View.OnClickListener {
        Dialog mDialog;
        int flag;
        ExtraLongClickListener(Dialog mDialog,int flag){
            this.mDialog = mDialog;
            this.flag = flag;
        }
        @Override
        public void onClick(View v) {
            try {
                switch (flag){
                    case 0://保存到本地
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        new Save2Local(screenWidth, mActivity).saveImage(bigIconBmp,screenWidth,false);
                        break;
                    case 1://添加表情
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // A mutable copy is handed over because MyDismissListener recycles
                        // bigIconBmp after this dialog closes.
                        mActivity.addUsrEmojiBmp(bigIconBmp.copy(bigIconBmp.getConfig(),true));
                        break;
                    case 2://编辑图片
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Opens the editor in simple mode on its own copy of the full bitmap.
                        ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                        mProcessImgDialog.setSimpleImgMode(true);
                        mProcessImgDialog.setBitmap(bigIconBmp.copy(bigIconBmp.getConfig(),true));
                        mProcessImgDialog.showDialog(null,MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS,true);
                        break;
                }
            }catch (Exception e){
            }
        }
    }
    /**
     * Must be called before showDialog for the blurred preview to appear while downloading; it
     * also makes getBigIconImg skip the blurred download.
     */
    public void setBlurBigIconBmp(Bitmap blurBigIconBmp) {
        this.blurBigIconBmp = blurBigIconBmp;
    }

    /**
     * Treats a touch as a tap when both axes move less than 2% of width within 188 ms, or as a
     * dismiss swipe when it moves down more than 12% of width within 480 ms. On a 1080 px screen
     * that is 21.6 px and 129.6 px. Returning false leaves the event to other handlers.
     */
    private class MyVwTouchListener implements View.OnTouchListener {
        private float downX = 0,downY = 0,upX = 0,upY = 0;
        private long touchDownTs;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    touchDownTs = System.currentTimeMillis();
                    downY = event.getRawY();
                    downX = event.getRawX();
                    break;
                case MotionEvent.ACTION_UP:
                    long nowTs = System.currentTimeMillis();
                    upY = event.getRawY();
                    upX = event.getRawX();
                    if((Math.abs(upY-downY)<screenWidth*0.02f&&Math.abs(upX-downX)<screenWidth*0.02f&&nowTs-touchDownTs<188)
                            ||(upY-downY>screenWidth*0.12f&&nowTs-touchDownTs<480)){
                        dissmissDialog(1,0,0);
                    }
                    break;
            }
            return false;
        }
    }
    /**
     * Gesture callbacks from ZoomImgTouchListener are turned into messages, so dismissal and the
     * options sheet run through handleMy and respect the showing flag.
     */
    private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener {
        @Override
        public void longClick() {
            // Handled as MSG_WHAT_SHOW_SAVE_DIALOG, which needs the full bitmap.
            myHandler.sendEmptyMessage(MSG_WHAT_SHOW_SAVE_DIALOG);
        }
        @Override
        public void click(float scaleRate,float offsetX,float offsetY) {
            float[] offset = new float[2];
            offset[0] = offsetX;
            offset[1] = offsetY;
            Message message = new Message();
            message.what = MSG_WHAT_DISMISS_DIALOG;
            message.obj = offset;
            myHandler.sendMessage(message);
        }
        @Override
        public void downSlide(float offsetX,float offsetY) {
            float[] offset = new float[2];
            offset[0] = offsetX;
            offset[1] = offsetY;
            Message message = new Message();
            message.what = MSG_WHAT_DISMISS_DIALOG;
            message.obj = offset;
            myHandler.sendMessage(message);
        }
    }
    /**
     * Returns false when no full bitmap is loaded, so the long press is not consumed.
     */
    private class MyLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            boolean flag = true;
            if(bigIconBmp != null){
                new ShowSaveDialog(mActivity,screenWidth,bigIconBmp,navigationBarH).showSaveDialog(true);
            }else{
                flag = false;
            }
            return flag;
        }
    }
    /**
     * Waits 1000 ms, then clears the view and recycles only the full bitmap; the blurred bitmap is
     * kept, so a later showDialog on this instance can show it again without downloading it.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                imgVw.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imgVw.setImageBitmap(null);
                        if(bigIconBmp!=null){
                            bigIconBmp.recycle();
                            bigIconBmp = null;
                        }
                    }
                }, 1000);
            } catch (Exception e) {
            }
        }
    }
}
