/*
 * Shows a full-screen dialog with a subtitle image: text lines from FastBlurUtil.addTxt drawn over
 * the background bitmap blurBmp, plus a title bar and three bottom tool buttons. The buttons open
 * crop, subtitle-edit and filter sub-dialogs. A crop or filter confirm replaces oriBmp and starts
 * a worker thread (SubtitleRunnable) that rebuilds blurBmp with FastBlurUtil's gray, blur and mix
 * steps, then redraws the text. That thread reports back through MyHandler messages, which run on
 * the handler's looper thread. A text edit redraws at once on the existing blurBmp. showDialog
 * must run before any listener or message touches imgVw, mainLyt or titleLyt.
 */
package com.tool.subtitle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.community.dialog.AboutAppDialog;
import com.community.dialog.ShareImgDialog;
import com.community.dialog.ZoomImgDialog;
import com.pelnoren.subtitle.Save2Local;
import com.pelnoren.subtitle.SubtitleUtil;
import com.selnerel.process.CropImgDialog;
import com.selnerel.process.FilterImgDialog;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.filter.FastBlurUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubtitleImgDialog {
    /**
     * Message codes sent by runReCreateSubtitleImg and dispatched in handleMy.
     */
    private final int MSG_TRANS_SHOW_PROGRESS=5, MSG_TRANS_HIDE_PROGRESS=6;
    private final int MSG_OUT_TOAST=3, MSG_CROP_RESULT=2;
    private CommunityActivity mActivity;
    /**
     * oriBmp is the source image for crop, filter and rebuild; blurBmp is the background the text
     * is drawn onto; displayBmp is the composite that is shown, zoomed and saved.
     */
    private Bitmap oriBmp, blurBmp,displayBmp;
    /**
     * Current subtitle lines: set randomly in showDialog and replaced when the edit dialog
     * confirms.
     */
    private ArrayList<SubtitleLine> lines;
    private Dialog mDialog;

    private int screenWidth;
    private int screenHeight;
    private int titleH;
    private String myPhone;
    private int navigationBarH;//导航栏的高度
    private int titleMarginTop;
    private MyHandler myHandler;//用于处理异步操作的发送信息
    private float optionTxtSize;
    private MyProgressDialog mMyProgressDialog;//异步操作时的等待框

    private RelativeLayout allLyt,titleLyt,mainLyt;
    private ImageView imgVw;
    /**
     * Height of the bottom button row, at 20% of the screen width; it is also passed to the crop
     * and zoom dialogs.
     */
    private int bottomH;

    public SubtitleImgDialog(CommunityActivity ac){
        mActivity=ac;
        screenWidth=mActivity.screenWidth;
        screenHeight=mActivity.screenHeight;
        titleH=mActivity.titleH;
        myPhone=mActivity.mUserPhone;
        navigationBarH=mActivity.navigationBarH;
        titleMarginTop=mActivity.titleMarginTop;
        // Picks a text size factor from MyApplication.appTxtSize: 1, 2 and 3 map to 0.0315, 0.033
        // and 0.0345, and any other value maps to 0.036. For example, appTxtSize 2 on a 1080 px
        // screen gives 35.64.
        optionTxtSize=MyApplication.appTxtSize==1?screenWidth*0.0315f:MyApplication.appTxtSize==2?screenWidth*0.033f:MyApplication.appTxtSize==3?screenWidth*0.0345f:screenWidth*0.036f;
        // Handler() binds to the Looper of the constructing thread, so the constructor must run on
        // the UI thread for handleMy to be able to touch views.
        myHandler=new MyHandler(this);
        mMyProgressDialog=new MyProgressDialog(mActivity, screenWidth);

        bottomH=(int)(screenWidth*0.2f);
    }

    //重绘图片
    private void runReCreateSubtitleImg(){
        myHandler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
        try{
            if(oriBmp!=null){
                // The blur radius is 20% of the shorter side. For example, a 1000x1500 image gives
                // short1 = 1000 and a radius of 200.
                int w=oriBmp.getWidth(),h=oriBmp.getHeight(),short1=w<h?w:h;
                // The filter chain starts from a mutable ARGB_8888 copy, which keeps oriBmp
                // available as the first argument of mix.
                blurBmp=oriBmp.copy(Bitmap.Config.ARGB_8888, true);
                blurBmp=FastBlurUtil.gray(blurBmp,0.5f,true);//背景变灰
                blurBmp=FastBlurUtil.doBlur(blurBmp,(int)(short1*0.2f),true);//背景模糊
                blurBmp=FastBlurUtil.mix(oriBmp,blurBmp,false,true);
                displayBmp=FastBlurUtil.addTxt(mActivity,blurBmp, lines,false);

                // displayBmp is written on this thread and read on the handler thread when
                // MSG_CROP_RESULT arrives.
                myHandler.sendEmptyMessage(MSG_CROP_RESULT);
            }
        }catch(Exception e){
            // The exception message becomes the toast text. String.valueOf in handleMy turns a
            // null message into "null".
            Message msg=new Message();
            msg.what=MSG_OUT_TOAST;
            msg.obj=e.getMessage();
            myHandler.sendMessage(msg);
        }finally {
            // finally makes sure the progress dialog is closed, even when building the bitmaps
            // throws.
            myHandler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
        }
    }
    //handler处理耗时操作发送来的消息
    private static class MyHandler extends Handler{
        private WeakReference<SubtitleImgDialog> reference;
        MyHandler(SubtitleImgDialog ac){reference=new WeakReference<>(ac);}
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SubtitleImgDialog mSubtitleImgDialog=reference.get();
            if(mSubtitleImgDialog!=null)mSubtitleImgDialog.handleMy(msg);
        }
    }
    /**
     * Applies worker-thread results on the handler's thread. Any exception here is swallowed, so a
     * failed toast or image update is silent.
     */
    private void handleMy(Message msg){
        try{
            switch (msg.what){
                case MSG_OUT_TOAST:
                    MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
                    break;
                case MSG_TRANS_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress(30000);
                    break;
                case MSG_CROP_RESULT:
                    imgVw.setImageBitmap(displayBmp);
                    break;
                case MSG_TRANS_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                default:
                    break;
            }
        }catch(Exception e){}
    }
    /**
     * oBmp becomes the source for crop, filter and rebuild. bBmp is the background used for text
     * until a rebuild replaces it. Every step is inside one try, so a failure part-way leaves the
     * dialog unshown with no message.
     */
    public void showDialog(Bitmap oBmp,Bitmap bBmp){
        try {
            oriBmp=oBmp;
            blurBmp=bBmp;
            MyClickListener myClickListener = new MyClickListener();
            // The root is null, so attachToRoot has no effect and the inflated view is returned
            // unattached.
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.subtitle_img_dialog, null, true);
            allLyt = mView.findViewById(R.id.subtitle_dialog_all_lyt);
            titleLyt = allLyt.findViewById(R.id.subtitle_dialog_title_lyt);
            mainLyt = allLyt.findViewById(R.id.subtitle_dialog_main_lyt);

            //标题栏
            RelativeLayout.MarginLayoutParams titleLytParams= (RelativeLayout.MarginLayoutParams) titleLyt.getLayoutParams();
            titleLytParams.height=titleH;
            titleLyt.setLayoutParams(titleLytParams);

            ImageView mImgBtnBack = titleLyt.findViewById(R.id.subtitle_dialog_title_back);
            mImgBtnBack.setOnClickListener(myClickListener);
            // Title button sizes scale with screen width. On a 1080 px screen the back and save
            // buttons are 104 px wide, the back padding is 32 px, and the save padding is 25 px.
            int mBackPadding = (int) (screenWidth * 0.03f);
            int mImgBtnBackW = (int) (screenWidth * 0.097f);
            RelativeLayout.MarginLayoutParams mImgBtnBackParams = (RelativeLayout.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);

            int mImgBtnDownloadP = (int) (screenWidth * 0.024f);
            ImageView mImgBtnDownload = titleLyt.findViewById(R.id.subtitle_dialog_title_save);
            RelativeLayout.MarginLayoutParams mImgBtnDownloadParams = (RelativeLayout.MarginLayoutParams) mImgBtnDownload.getLayoutParams();
            mImgBtnDownloadParams.width = mImgBtnBackW;
            mImgBtnDownloadParams.rightMargin = (int) (screenWidth * 0.02f);
            mImgBtnDownload.setLayoutParams(mImgBtnDownloadParams);
            mImgBtnDownload.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.subtitle_save, mActivity));
            mImgBtnDownload.setPadding(mImgBtnDownloadP, 0, mImgBtnDownloadP, 0);
            mImgBtnDownload.setOnClickListener(myClickListener);

            //中间大图
            imgVw=mainLyt.findViewById(R.id.subtitle_dialog_img);
            imgVw.setOnTouchListener(new MyImgTouchListener());
            // Starts from a random set of lines and draws them onto the supplied background right
            // away, without the rebuild chain.
            lines=SubtitleUtil.getRandomSubtitle();
            displayBmp=FastBlurUtil.addTxt(mActivity,blurBmp, lines,false);
            imgVw.setImageBitmap(displayBmp);

            //下面一排按钮
            LinearLayout bottomLyt=mainLyt.findViewById(R.id.subtitle_dialog_bottom_lyt);
            // The bottom row height comes from bottomH, for example 216 px on a 1080 px screen.
            LinearLayout.MarginLayoutParams bottomLytParams= (ViewGroup.MarginLayoutParams) bottomLyt.getLayoutParams();
            bottomLytParams.height=bottomH;
            bottomLyt.setLayoutParams(bottomLytParams);
            //下面一排按钮-按钮一
            int btnL=(int)(screenWidth*0.1f);
            int btnMW=(int)(screenWidth*0.025f);
            int btnP1=(int)(screenWidth*0.021f);
            ImageView btn1=bottomLyt.findViewById(R.id.subtitle_dialog_bottom_btn1);
            LinearLayout.MarginLayoutParams btnParams= (LinearLayout.MarginLayoutParams) btn1.getLayoutParams();
            btnParams.height=btnL;btnParams.width=btnL;
            btnParams.setMargins(btnMW,0,btnMW,0);
            btn1.setLayoutParams(btnParams);
            btn1.setPadding(btnP1,btnP1,btnP1,btnP1);
            btn1.setOnClickListener(myClickListener);
            //下面一排按钮-按钮二
            int btnP2=(int)(screenWidth*0.026f);
            ImageView btn2=bottomLyt.findViewById(R.id.subtitle_dialog_bottom_btn2);
            LinearLayout.MarginLayoutParams btnParams1= (LinearLayout.MarginLayoutParams) btn2.getLayoutParams();
            btnParams1.height=btnL;btnParams1.width=btnL;
            btnParams1.setMargins(btnMW,0,btnMW,0);
            btn2.setLayoutParams(btnParams1);
            btn2.setPadding(btnP2,btnP2,btnP2,btnP2);
            btn2.setOnClickListener(myClickListener);
            //下面一排按钮-按钮三
            int btnP3=(int)(screenWidth*0.024f);
            ImageView btn3=bottomLyt.findViewById(R.id.subtitle_dialog_bottom_btn3);
            LinearLayout.MarginLayoutParams btnParams2= (LinearLayout.MarginLayoutParams) btn3.getLayoutParams();
            btnParams2.height=btnL;btnParams2.width=btnL;
            btnParams2.setMargins(btnMW,0,btnMW,0);
            btn3.setLayoutParams(btnParams2);
            btn3.setPadding(btnP3,btnP3,btnP3,btnP3);
            btn3.setOnClickListener(myClickListener);



            // The dialog can be closed by tapping outside, by the back key, or by the title back
            // button.
            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setOnKeyListener(new MyDialogKeyListener());
            // The window size is set after show(): full screen width and match-parent height.
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            try{
                // On API 21 and above, layout runs full screen under a transparent status bar and
                // a translucent navigation bar. The title gets titleMarginTop and the bottom row
                // gets navigationBarH as margins to stay clear of those bars. Below API 21 neither
                // margin is applied.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){//5.0 全透明实现
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                    w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//虚拟导航栏也透明
                    w.setStatusBarColor(Color.TRANSPARENT);
                    bottomLytParams.bottomMargin=navigationBarH;//留出虚拟导航栏的空间
                    bottomLyt.setLayoutParams(bottomLytParams);
                    titleLytParams.topMargin = titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);
                }
            }catch(Exception e) {}
            // Uses a window animation style for show and hide, and the whole layout slides in from
            // the right with a decelerating curve.
            w.setWindowAnimations(R.style.dialogWindowAnim5);
            Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            allLyt.startAnimation(mAnimRightIn);
        } catch(Exception e) {}
    }
    //dialog点击事件监听
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    //标题栏
                    case R.id.subtitle_dialog_title_back:
                        new VibratorUtil(mActivity).startVibrator();
                        // Clears mDialog after dismissing, so repeated taps do nothing. The
                        // back-key path dismisses without clearing it.
                        if(mDialog!=null){mDialog.dismiss();mDialog=null;}
                        break;
                    case R.id.subtitle_dialog_title_save:
                        new VibratorUtil(mActivity).startVibrator();
                        // Saves the current composite, including its text, not oriBmp.
                        new Save2Local(screenWidth,mActivity).saveImage(displayBmp,screenWidth,false);
                        break;
                    //下方工具栏按钮一
                    case R.id.subtitle_dialog_bottom_btn1:
                        new VibratorUtil(mActivity).startVibrator();
                        // Crop limits the long-to-short side ratio to 2.0, and its confirm goes to
                        // MyImgProcessBtnListener.
                        CropImgDialog mCropImgDialog=new CropImgDialog(mActivity);
                        mCropImgDialog.setMaxLongShortRate(2.0f);
                        mCropImgDialog.setImgProcessBtnListener(new MyImgProcessBtnListener());
                        mCropImgDialog.showDialog(oriBmp,bottomH);
                        break;
                    //下方工具栏按钮二
                    case R.id.subtitle_dialog_bottom_btn2:
                        new VibratorUtil(mActivity).startVibrator();
                        // Edits the current lines. This window's content and title slide out to
                        // the left, and SubViewDismissListener slides them back when the editor
                        // closes.
                        SubtitleEditDialog mSubtitleEditDialog=new SubtitleEditDialog(mActivity);
                        mSubtitleEditDialog.setImgProcessBtnListener(new MySubtitleEditListener());
                        mSubtitleEditDialog.setDismissListener(new SubViewDismissListener());
                        mSubtitleEditDialog.showDialog(lines);
                        //展示子窗口时，本窗口的滑动效果
                        Animation mAnimLeftOut= AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(0);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut= AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(0);
                        titleLyt.startAnimation(mAnimTitleLeftOut);
                        break;
                    //下方工具栏按钮三
                    case R.id.subtitle_dialog_bottom_btn3:
                        new VibratorUtil(mActivity).startVibrator();
                        // The filter dialog gets the bar insets for its full-screen layout and
                        // works on oriBmp. Its confirm goes to MyFilterViewListener.
                        FilterImgDialog mFilterImgDialog=new FilterImgDialog(mActivity);
                        mFilterImgDialog.setImgProcessBtnListener(new MyFilterViewListener());
                        mFilterImgDialog.setFullMode(navigationBarH,titleMarginTop);
                        mFilterImgDialog.showDialog(oriBmp,(int)(screenWidth*0.33f),0);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
        }
    }
    //滤镜处理函数
    private class MyFilterViewListener implements ImgProcessBtnListener {

        @Override
        public void close() {//关闭

        }
        @Override
        public void close(String content,String topic,boolean mAllowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
        }
        @Override
        public void confirm(Bitmap previewBmp){//确认
            try{
                // Recycles the old source before taking the filtered bitmap, then rebuilds off the
                // UI thread. If oriBmp is null, recycle throws, the exception is swallowed, and
                // nothing is replaced or rebuilt.
                oriBmp.recycle();oriBmp=null;
                oriBmp=previewBmp;
                new Thread(new SubtitleRunnable(SubtitleImgDialog.this)).start();
            }catch(Exception e){}
        }

    }
    //剪切处理函数
    private class MyImgProcessBtnListener implements ImgProcessBtnListener {
        @Override
        public void close() {}
        @Override
        public void close(String content,String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

        }
        @Override
        public void confirm(Bitmap previewBmp){//确认
            try{
                // Same flow as the filter confirm: the cropped bitmap becomes the new source, and
                // the background and text are rebuilt on a worker thread.
                oriBmp.recycle();oriBmp=null;
                oriBmp=previewBmp;
                new Thread(new SubtitleRunnable(SubtitleImgDialog.this)).start();
            }catch(Exception e){}
        }

    }
    //文字编辑处理函数
    private class MySubtitleEditListener implements SubtitleEditDialog.SubtitleEditListener{
        @Override
        public void confirm(ArrayList<SubtitleLine> newLines) {
            try{
                lines=newLines;
                displayBmp=FastBlurUtil.addTxt(mActivity,blurBmp, lines,false);
                imgVw.setImageBitmap(displayBmp);
            }catch(Exception e){}
        }
    }
    //dialog按返回键关闭监听
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            try{
                if(keyCode==KeyEvent.KEYCODE_BACK){
                    if(event.getAction()==KeyEvent.ACTION_UP){
                        dialog.dismiss();return true;
                    }
                }
            }catch(Exception e){ }
            return false;
        }
    }
    //dialog窗口关闭时监听
    private class MyDismissListener implements DialogInterface.OnDismissListener{

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
        }
    }
    //图片点击监听
    private class MyImgTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    if(displayBmp!=null){
                        ZoomImgDialog mZoomSingleImgDialog=new ZoomImgDialog(mActivity,bottomH,titleMarginTop+titleH,screenWidth,navigationBarH);
                        mZoomSingleImgDialog.setViewBgColor(Color.BLACK);
                        mZoomSingleImgDialog.showDialog(displayBmp.copy(displayBmp.getConfig(),true),imgVw.getHeight());
                    }
                    break;
                case MotionEvent.ACTION_MOVE: break;
                case MotionEvent.ACTION_POINTER_DOWN:break;
                case MotionEvent.ACTION_POINTER_UP: break;
                case MotionEvent.ACTION_UP:break;
                default:break;
            }
            return true;
        }
    }
    //子窗口关闭监听
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
            try{
                //子窗口关闭时，本窗口的滑动效果
                mainLyt.clearAnimation();
                titleLyt.clearAnimation();
                Animation mAnimLeftIn= AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);
                titleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn= AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
                titleLyt.startAnimation(mAnimTitleLeftIn);
            }catch(Exception e){}
        }
    }

    /**
     * Holds the dialog through a WeakReference and, on the worker thread, calls
     * runReCreateSubtitleImg.
     */
    private static class SubtitleRunnable implements Runnable {
        private WeakReference<SubtitleImgDialog> reference;
        SubtitleRunnable(SubtitleImgDialog mChatImgBigDialog){reference=new WeakReference<>(mChatImgBigDialog);}
        @Override
        public void run() {
            reference.get().runReCreateSubtitleImg();
        }
    }
}
