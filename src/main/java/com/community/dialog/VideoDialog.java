/*
 * Plays a local video file in a full-screen dialog and lets the user share it or send it.
 * showPlayDialog builds and sizes the layout, shows the Dialog and registers this object as the
 * surface callback. surfaceCreated then creates the MediaPlayer, and its onPrepared reveals the
 * view and fades the cover image out. Taps toggle play and pause together with the title bar. The
 * back key, the back button and a downward swipe all run dismissDialog, which slides the view out
 * and then posts MSG_DISMISS_DIALOG to MyHandler to release the player. Sending runs runGetTime on
 * a worker thread, which posts the server reply through MyHandler to sendVideo, and sendVideo
 * hands the parsed values to the VideoSendListener.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.community.other.MD5Utils;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VideoUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * One instance is the surface holder callback, the player's prepared, size-changed and completion
 * listener, and the click listener of the back button, share row and share-next text, so all of
 * these events arrive on the same object and share its fields.
 */
public class VideoDialog implements SurfaceHolder.Callback,MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,View.OnClickListener,MediaPlayer.OnCompletionListener {

    private CommunityActivity mActivity;
    private MediaPlayer mPlayer;
    private SurfaceView videoSuf;
    private ImageView operationBtn;
    private ImageView imgVwBg;
    /**
     * w and h hold the box the video is drawn in, as computed by changeVideoSize; they start as
     * full width by maxH. currentPosition keeps a playback offset in milliseconds so that a player
     * created again after the surface is re-created resumes there in onPrepared.
     */
    private int screenWidth ,screenHeight , maxH=0,w,h,durationUs=0,currentPosition=0;
    private int titleMarginTop,titleH,navigationBarH;
    /**
     * Only the values 3, 5 and 7 are tested. 5 and 7 show the share row and allow sending, 3 shows
     * the share-next text that opens ShareImgDialog, and 5 also shows the bottom burn row. Any
     * other value shows none of these controls.
     */
    private int operationFlag;
    private String videoPath="";
    private RelativeLayout titleContainer;
    private RelativeLayout bottomLyt;
    private RelativeLayout containerLayout;
    private TextView burnTxt ;
    /**
     * Toggled by BurnListener. When true, tapping the share row first opens showBurnConfirmDialog
     * instead of sending at once, and the value is passed on to VideoSendListener.sendVideo.
     */
    private boolean burn =false;
    private ImageButton burnImg;
    private Dialog mDialog ;
    private View mView;
    /**
     * Codes for the messages that handleMy dispatches once MyHandler delivers them on the looper
     * thread.
     */
    private final int MSG_SHOW_DIALOG = 0,
                      MSG_SHOW_OPERATION = 1,
                      MSG_DISMISS_DIALOG  = 2,
                      MSG_GETTIME_SUCCESSFULLY =3;
    private boolean topicFixed = false ;
    private String myPhone ,topicContent = "";
    private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
    /**
     * Lets runGetTime make only one server request at a time. It is tested and set inside
     * synchronized(this) and cleared in the finally block of the call that set it.
     */
    private volatile boolean lock =false;
    private VideoSendListener mVideoSendListener = null;
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that runs the
     * constructor; the constructor therefore has to run on a thread that has one.
     */
    private MyHandler myHandler ;

    /**
     * Copies the screen metrics from the activity and derives the tallest box the video may use.
     * For example, with screenHeight 2340, titleMarginTop 80, navigationBarH 130 and screenWidth
     * 1080, the last term is 64 (64.8 truncated) and maxH = 2340 - 80 - 130 - 64 = 2066.
     */
    public VideoDialog(CommunityActivity activity) {
        this.mActivity=activity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.titleH = mActivity.titleH ;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;
        this.maxH =screenHeight - titleMarginTop - navigationBarH - (int)(screenWidth * 0.06f);
        this.w = screenWidth;
        this.h = maxH;
        this.myHandler = new MyHandler(this);
    }

    /**
     * Must be called before showPlayDialog, because the visibility of the title and bottom
     * controls is decided while the dialog is built.
     */
    public void setOperationFlag(int operationFlag) {
        this.operationFlag = operationFlag;
    }

    /**
     * Checked against 1000 before the share-next path opens ShareImgDialog, and passed on to that
     * dialog.
     */
    public void setDurationUs(int durationUs) {
        this.durationUs = durationUs;
    }

    public void setRefreshSearchImgListenr(SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr) {
        this.mRefreshSearchImgListenr = mRefreshSearchImgListenr;
    }

    /**
     * Returns without doing anything while MyApplication.isShowingDialog is set, so two quick
     * calls cannot open two dialogs. Every size is a fraction of screenWidth, so the layout scales
     * with the screen. If any step throws, the flag is cleared so that a later call can try again.
     */
    public void showPlayDialog(String videoPath) {
        try{
            if (!MyApplication.isShowingDialog){
                MyApplication.isShowingDialog = true ;
                this.videoPath = videoPath;
                mActivity.setNavigationBarColor(0xFFE8E8E8);
                mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_video, null, true);
                // Stays invisible until showDialog runs from onPrepared, so the user never sees an
                // empty surface before the video is ready.
                mView.setVisibility(View.INVISIBLE);
                containerLayout = (RelativeLayout) mView.findViewById(R.id.video_surface_view_container);
                // Taps and swipes on the video area are told apart by MyTouchListener rather than
                // by a click listener.
                containerLayout.setOnTouchListener(new MyTouchListener());

                RelativeLayout titleBarLyt = (RelativeLayout) mView.findViewById(R.id.dialog_video_title_lyt);
                ViewGroup.MarginLayoutParams titleBarLytParams = (ViewGroup.MarginLayoutParams) titleBarLyt.getLayoutParams();
                titleBarLytParams.topMargin = titleMarginTop ;
                titleBarLyt.setLayoutParams(titleBarLytParams);
                titleContainer = (RelativeLayout) titleBarLyt.findViewById(R.id.dialog_video_title_container);
                RelativeLayout titleBarInnerLyt = (RelativeLayout) titleBarLyt.findViewById(R.id.dialog_video_title_inner_lyt);
                ViewGroup.MarginLayoutParams titleBarInnerLytParams = (ViewGroup.MarginLayoutParams) titleBarInnerLyt.getLayoutParams();
                // With screenWidth 1080 these margins come to 37 px on top (37.8 truncated) and 64
                // px below (64.8 truncated).
                titleBarInnerLytParams.topMargin = (int)(screenWidth * 0.035f);
                titleBarInnerLytParams.bottomMargin = (int)(screenWidth * 0.06f);
                titleBarInnerLyt.setLayoutParams(titleBarInnerLytParams);
                    // back btn
                int mBackPadding = (int) (screenWidth * 0.035f) ;
                int backBtnL =  (int) (screenWidth * 0.12f);
                ImageButton backBtn = (ImageButton)titleContainer. findViewById(R.id.dialog_video_title_back_imgbtn);
                ViewGroup.MarginLayoutParams backBtnParams = (ViewGroup.MarginLayoutParams) backBtn.getLayoutParams();
                backBtnParams.width = backBtnL ;
                backBtnParams.height = backBtnL ;
                backBtnParams.leftMargin = (int) (screenWidth * 0.01f);
                backBtn.setLayoutParams(backBtnParams);
                backBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
                backBtn.setPadding(mBackPadding, mBackPadding, mBackPadding, mBackPadding);
                backBtn.setOnClickListener(this);
                    // share btn
                LinearLayout shareLyt = (LinearLayout)titleContainer. findViewById(R.id.dialog_video_title_share_lyt);
                ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams) shareLyt.getLayoutParams();
                shareLytParams.setMargins(0,0,(int) (screenWidth * 0.045f),0);
                shareLyt.setLayoutParams(shareLytParams);

                int shareBtnML = (int) (screenWidth * 0.025f),
                        shareBtnL  = (int) (screenWidth * 0.026f);
                ImageView shareBtn = (ImageView) shareLyt.findViewById(R.id.dialog_video_title_share_imgbtn);
                ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams) shareBtn.getLayoutParams();
                shareBtnParams.width = shareBtnL ;
                shareBtnParams.height= shareBtnL;
                shareBtnParams.setMargins(shareBtnML,0,0,0);
                shareBtn.setLayoutParams(shareBtnParams);

                int nextTxPH = (int) (screenWidth * 0.02f);
                TextView basicShareTxt = (TextView) shareLyt.findViewById(R.id.dialog_video_title_share_txt);
                basicShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
                basicShareTxt.setPadding((int) (screenWidth * 0.011f), nextTxPH, (int) (screenWidth * 0.035f),nextTxPH);
                basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                basicShareTxt.setAlpha(0.88f);
                shareLyt.setOnClickListener(this);
                // share next
                TextView shareTxt = (TextView) titleBarInnerLyt.findViewById(R.id.dialog_video_title_share_next_txt);
                int confirmBtnPW = (int) (screenWidth * 0.03f),
                        confirmBtnPH = (int) (screenWidth * 0.017f);
                shareTxt.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW, confirmBtnPH);
                shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
                shareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                shareTxt.setOnClickListener(this);
                ViewGroup.MarginLayoutParams shareTxtParams = (ViewGroup.MarginLayoutParams) shareTxt.getLayoutParams();
                shareTxtParams.setMargins(0,0,(int) (screenWidth * 0.035f),0);
                shareTxt.setLayoutParams(shareTxtParams);
                // Only one of the two title controls can be visible: the share row for flags 5 and
                // 7, the share-next text for flag 3, and neither for any other flag.
                if(operationFlag==5||operationFlag==7){
                    shareLyt.setVisibility(View.VISIBLE);
                    shareTxt.setVisibility(View.INVISIBLE);
                }else if(operationFlag==3){
                    shareLyt.setVisibility(View.INVISIBLE);
                    shareTxt.setVisibility(View.VISIBLE);
                }else{
                    shareLyt.setVisibility(View.INVISIBLE);
                    shareTxt.setVisibility(View.INVISIBLE);
                }

                // bottom button lyt
                bottomLyt = (RelativeLayout) mView.findViewById(R.id.dialog_video_bottom_lyt);
                LinearLayout burnLyt = (LinearLayout) bottomLyt.findViewById(R.id.dialog_video_burn_lyt);
                burnLyt.setOnClickListener(new BurnListener());
                ViewGroup.MarginLayoutParams burnLytParams = (ViewGroup.MarginLayoutParams) burnLyt.getLayoutParams();
                burnLytParams.topMargin = (int)(screenWidth * 0.1f);
                // The navigation bar height is added because, on Lollipop and later, the window is
                // laid out under a translucent navigation bar, and without it the burn row would
                // sit behind that bar.
                burnLytParams.bottomMargin = (int)(screenWidth * 0.088f) + navigationBarH;
                burnLyt.setLayoutParams(burnLytParams);
                    burnImg = (ImageButton) burnLyt.findViewById(R.id.dialog_video_burn_img);
                    int burnImgL = (int) (screenWidth * 0.033f), burnImgMH = (int) (screenWidth * 0.033f);
                    ViewGroup.MarginLayoutParams burnImgParams = (ViewGroup.MarginLayoutParams) burnImg.getLayoutParams();
                    burnImgParams.height = burnImgL;
                    burnImgParams.width = burnImgL;
                    burnImgParams.setMargins((int) (screenWidth * 0.035f), burnImgMH, (int) (screenWidth * 0.015f), burnImgMH);
                    burnImg.setLayoutParams(burnImgParams);
                    burnTxt = (TextView) burnLyt.findViewById(R.id.dialog_video_burn_txt);
                    burnTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
                    burnTxt.setPadding(0, 0, (int) (screenWidth * 0.048f), 0);
                burnLyt.setVisibility(View.VISIBLE);
                // Overrides the visibility set just above: the burn row stays only when
                // MyApplication.BURN_MSG is set or the PhoneSystemUtil device check returns false;
                // otherwise it is removed from the layout with GONE.
                if(MyApplication.BURN_MSG || !PhoneSystemUtil.isXiaomi()) burnLyt.setVisibility(View.VISIBLE);
                else burnLyt.setVisibility(View.GONE);
                // The bottom row is only made visible for flag 5; for the other flags it keeps
                // whatever visibility the layout file gives it.
                if(operationFlag==5){
                    bottomLyt.setVisibility(View.VISIBLE);
                }

                // dialog view
                int operationBtnL = (int) (screenWidth * 0.15f),
                        operationBtnP = (int) (screenWidth * 0.025f);
                operationBtn = (ImageView) mView.findViewById(R.id.video_operation_btn);
                ViewGroup.MarginLayoutParams operationBtnParams = (ViewGroup.MarginLayoutParams) operationBtn.getLayoutParams();
                operationBtnParams.height = operationBtnL;
                operationBtnParams.width = operationBtnL;
                operationBtn.setLayoutParams(operationBtnParams);
                operationBtn.setPadding(operationBtnP, operationBtnP, operationBtnP, operationBtnP);
                videoSuf = (SurfaceView) mView.findViewById(R.id.video_surface_view);
                imgVwBg = (ImageView) mView.findViewById(R.id.video_img_view);
                // get video cover
                Bitmap videoCoverBmp = VideoUtil.getVideoPhoto(videoPath,screenWidth,false);
                if(videoCoverBmp!=null){
                    changeVideoSize(videoCoverBmp.getWidth(),videoCoverBmp.getHeight());
                    imgVwBg.setImageBitmap(videoCoverBmp);
                }
                // Touching outside the window or pressing back cancels the dialog, but the key
                // listener handles back itself so that the slide-out animation runs first.
                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.setOnDismissListener(new MyDismissListener());
                mDialog.setOnKeyListener(new MyDialogKeyListener());
                mDialog.show();
                // The window attributes are changed after show(): full screen width and full
                // height.
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = screenWidth;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                w.setAttributes(lp);
                // On Lollipop and later the window draws under the system bars, with a transparent
                // status bar and dark status icons.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);
                }
                // Keeps the screen on while the dialog is open, in addition to
                // setScreenOnWhilePlaying on the player.
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                w.setWindowAnimations(R.style.dialogWindowAnim7);
                // The player is only created in surfaceCreated, once the surface exists, so this
                // registration is what starts playback setup.
                initSurfaceView(mView);
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        }catch (Exception er ){MyApplication.isShowingDialog = false;}
    }

    /**
     * Acts only while the dialog is showing and the view is still hidden, so a second onPrepared
     * after the surface is re-created does not replay the slide-in. After the dismiss message has
     * set mDialog to null, the call ends in the catch block and does nothing.
     */
    private void showDialog(){
        try{
            if(mDialog.isShowing()&&mView.getVisibility()!=View.VISIBLE){
                mView.setVisibility(View.VISIBLE);
                Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                mView.startAnimation(mAnimRightIn);
            }
        }catch (Exception e){}
    }

    /**
     * A transparent pixel format and a z-order on top make the surface draw above the dialog
     * window, with the cover ImageView visible through it until the video is drawn.
     */
    private void initSurfaceView(View mView){
        videoSuf.getHolder().setFormat(PixelFormat.TRANSPARENT);
        videoSuf.setBackgroundColor(Color.TRANSPARENT);
        videoSuf.setZOrderOnTop(true);
        videoSuf.setZOrderMediaOverlay(true);
        videoSuf.getHolder().addCallback(this);
    }

    /**
     * Runs on every surfaceCreated, so each new surface gets a new MediaPlayer. prepareAsync
     * returns at once and onPrepared follows later. If any setup call throws, a toast is shown,
     * the partly built player is released and the dialog is closed.
     */
    private void initPlayer(String videoPath,SurfaceHolder holder){
        try{
            mPlayer = new MediaPlayer();
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setDataSource(videoPath);
            mPlayer.setDisplay(holder);
            mPlayer.prepareAsync();
        }catch (Exception e){
            MyToastUtil.showToast(mActivity,"视频无法播放",screenWidth);
            if(mPlayer!=null) mPlayer.release();
            if(mDialog!=null) mDialog.dismiss();
        }

    }

    /**
     * Expects the reply to hold an object under "checkVideoExists". Only status "3300" continues;
     * any other status shows a failure toast. The duration sent is whole seconds, for example
     * 12500 ms becomes 12. The video width and height are read from the live player, and a parsing
     * error ends the method with no message to the user.
     */
    private void sendVideo(String result){
        try{
            JSONObject mJSONObjectAll = new JSONObject(result);
            mJSONObjectAll = (JSONObject) mJSONObjectAll.get("checkVideoExists");
            String status = mJSONObjectAll.getString("status");
            if("3300".equals(status)){
                String timeStr = mJSONObjectAll.getString("time");
                String key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
                String key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
                boolean exists = mJSONObjectAll.getBoolean("exists");
                String imgName = mJSONObjectAll.getString("imgName");
                String imgUrl = mJSONObjectAll.getString("imgUrl");
                String md5 = mJSONObjectAll.getString("md5");
                mVideoSendListener.sendVideo(videoPath,timeStr,key1,key2,mPlayer.getVideoWidth(), mPlayer.getVideoHeight(),
                        mPlayer.getDuration()/1000,burn,this,true,exists,imgName,imgUrl,md5);
            }else{
                MyToastUtil.showToast(mActivity,"发送失败",screenWidth);
            }
        }catch (Exception ret){}
    }

    /**
     * Runs on MyHandler's looper thread. The dismiss case stops and releases the player before
     * closing the dialog, and then sets mDialog to null, so a later showDialog call lands in its
     * catch block.
     */
    private void handleMy(Message msg){
        try{
            switch (msg.what){
                case MSG_SHOW_DIALOG:
                    showDialog();
                    break;
                case MSG_SHOW_OPERATION:
                    showTitleLyt(false);
                    break;
                case MSG_DISMISS_DIALOG:
                    mPlayer.stop();
                    mPlayer.release();
                    mDialog.dismiss();
                    mDialog = null ;
                    break;
                case MSG_GETTIME_SUCCESSFULLY:
                    sendVideo(String.valueOf(msg.obj));
                    break;
            }
        }catch (Exception e){}
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface is created again whenever the dialog's surface comes back, so this can run
        // more than once per dialog.
        initPlayer(videoPath,holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The position is saved here only while playing; when paused, clickScreen has already saved
     * it. The player is always stopped and released because a new one is built when the surface
     * returns.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try{
            if (mPlayer!=null){
                if (mPlayer.isPlaying()) currentPosition = mPlayer.getCurrentPosition();
                mPlayer.stop();
                mPlayer.release();
            }
        }catch (Exception e){}
    }

    /**
     * Seeks to the saved offset and clears it so that the next preparation starts at zero. It
     * never calls start(), so the video stays paused until a tap reaches clickScreen. The title
     * bar is shown without animation, and the cover fades out 600 ms later over 350 ms, leaving
     * the surface visible.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try{
            if (currentPosition> 0){
                mp.seekTo(currentPosition);// seek to position
                currentPosition = 0;
            }else{
                mp.seekTo(0);
            }
            // A new listener resets the touch timestamps and coordinates kept by the old one.
            containerLayout.setOnTouchListener(new MyTouchListener());
            showTitleLyt(false);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlphaAnimation a = new AlphaAnimation(1, 0);
                    a.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            imgVwBg.setVisibility(View.INVISIBLE);
                        }
                    });
                    a.setDuration(350);
                    imgVwBg.startAnimation(a);
                }
            }, 600);
            showDialog();
        }catch (Exception e){}
    }

    /**
     * Pauses first so that the video stops during the slide-out. The player is stopped and
     * released, and the dialog dismissed, only when the animation ends, through
     * MSG_DISMISS_DIALOG. It is called by the back key, the back button, a downward swipe and, 600
     * ms after ShareImgDialog opens, by the share-next path.
     */
    public void dismissDialog() {
        try{
            if (mPlayer.isPlaying()) mPlayer.pause();
            Animation mAnimRightOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_out);
            mAnimRightOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    myHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
                }
            });
            mView.startAnimation(mAnimRightOut);
        }catch (Exception e){}
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        changeVideoSize(width,height);
    }

    /**
     * Fits the video inside screenWidth by maxH while keeping its aspect ratio. With maxH 2066 and
     * screenWidth 1080, rateHW is about 1.913. A 1920x1080 video gives 3673 > 1080, so the width
     * bounds it: w = 1080 and h = 1080*1080/1920 = 607. A 720x1600 video gives 1377 < 1600, so the
     * height bounds it: h = 2066 and w = 2066*720/1600 = 929. A zero or negative size leaves the
     * previous box unchanged.
     */
    public void changeVideoSize(int videoWidth,int videoHeight){
        if(videoWidth<=0||videoHeight<=0) return;
        float rateHW =((float) maxH) / screenWidth;
        if(videoWidth * rateHW < videoHeight){
            h = maxH;
            // The multiplication happens before the integer division, so the truncation only
            // affects the final pixel.
            w = maxH * videoWidth / videoHeight;
        }else{
            w = screenWidth;
            h =screenWidth * videoHeight / videoWidth;
        }
        ViewGroup.MarginLayoutParams videoSufParams = (ViewGroup.MarginLayoutParams) videoSuf.getLayoutParams();
        videoSufParams.width = w;
        videoSufParams.height = h;
        videoSuf.setLayoutParams(videoSufParams);
        ViewGroup.MarginLayoutParams imgVwBgParams = (ViewGroup.MarginLayoutParams) imgVwBg.getLayoutParams();
        imgVwBgParams.width = w;
        imgVwBgParams.height = h;
        imgVwBg.setLayoutParams(imgVwBgParams);
    }

    /**
     * Once set, the topic and mRefreshSearchImgListenr are handed to ShareImgDialog in the
     * share-next path; otherwise neither is passed.
     */
    public void setTopicFixed(String topic) {
        this.topicFixed = true ;
        this.topicContent = topic;
    }

    /**
     * On confirm it closes the activity's album dialog, if there is one, and the share dialog
     * opened from here. Its other callbacks do nothing.
     */
    private class MyShareViewListener implements ImgProcessBtnListener{

        @Override
        public void confirm(Bitmap b) {
            try{
                AlbumDialog mAlbumDialog = mActivity.getAlbumDialog();
                if(mAlbumDialog!=null) mAlbumDialog.dismissDialog(false,false);
                if(myShareDialog!=null) myShareDialog.dismissDialog(false);
            }catch (Exception e){}
        }

        @Override
        public void close() {}

        @Override
        public void close(String content,String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo mShareLocationInfo, ShareImgDialog.ShareNearbyInfo mShareNearbyInfo) {

        }
    }

    /**
     * Kept as a field so that MyShareViewListener.confirm can dismiss the dialog opened in
     * onClick.
     */
    ShareImgDialog myShareDialog;
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss() {
        }
    }

    /**
     * Pausing saves the position and slides the controls in; resuming slides them out. The visible
     * controls therefore mean the video is paused.
     */
    private void clickScreen(){
        if(mPlayer.isPlaying()){
            currentPosition = mPlayer.getCurrentPosition();
            mPlayer.pause();
            showTitleLyt(true);
        }else{
            mPlayer.start();
            hideTitleLyt(true);
        }
    }

    /**
     * The back button closes with animation. The share-next text applies three checks in order and
     * shows a different toast for each that fails. The share row sends the video, going through
     * the burn confirmation first when burn is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_surface_view_container:
                clickScreen();
                break;
            case R.id.dialog_video_title_back_imgbtn:
                dismissDialog();
                break;
            case R.id.dialog_video_title_share_next_txt:
                if(operationFlag==3) {
                    try{
                        Bitmap coverBitmap = VideoUtil.getVideoCoverPhoto(videoPath);
                        int w = coverBitmap.getWidth() ,h =coverBitmap.getHeight();
                        File file = new File(videoPath);
                        // Whole megabytes, floored: a file of 37,748,736 bytes counts as 36, so a
                        // file just over a limit of N MB still counts as N.
                        long fileSize = file.length()/1024/1024;
                        if(durationUs > 1000){
                            if(fileSize <= MyApplication.SHARE_VIDEO_SIZE_MB_LIMIT){
                                // Limits the aspect ratio using the cover frame: for 1080 by 1920
                                // the test is 1920 <= 1080 times SHARE_VIDEO_SIZE_WH_RATE_LIMIT.
                                if(Math.max(w,h) <= Math.min(w,h)*MyApplication.SHARE_VIDEO_SIZE_WH_RATE_LIMIT ){
                                    myShareDialog = new ShareImgDialog(mActivity,navigationBarH,titleMarginTop);
                                    if(topicFixed) {
                                        myShareDialog.setTopicFixed(topicContent);
                                        myShareDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
                                    }
                                    myShareDialog.setVideoLocalPath(videoPath);
                                    myShareDialog.setDurationUs(durationUs);
                                    myShareDialog.setMyLocation(mActivity.getAMapLocation(),mActivity.getLocatedDescStr());
                                    myShareDialog.setDismissListener(new SubViewDismissListener());
                                    myShareDialog.setImgProcessBtnListener(new MyShareViewListener());
                                    myShareDialog.showDialog(coverBitmap,true);
                                    // Closes this dialog 600 ms after ShareImgDialog is shown.
                                    mView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                        }
                                    },600);
                                }else{
                                    MyToastUtil.showToast(mActivity,"不支持该长宽比的视频",screenWidth);
                                }
                            }else{
                                MyToastUtil.showToast(mActivity,"仅支持35M以下视频",screenWidth);
                            }
                        }else{
                            MyToastUtil.showToast(mActivity,"请选择时长1s以上视频",screenWidth);
                        }
                    }catch (Exception e){}
                }
                break;
            case R.id.dialog_video_title_share_lyt:
                // Does nothing unless the flag is 5 or 7 and a VideoSendListener has been set.
                // Without network a toast is shown and no thread is started.
                if(operationFlag==5||operationFlag==7){
                    if(mVideoSendListener!=null){
                        if(burn) showBurnConfirmDialog();
                        else{
                            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) new Thread(new GetTimeRunnable(this)).start();
                            else MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }
    /**
     * Holds the dialog only weakly, so pending messages or delayed runnables do not keep it alive;
     * a message that arrives after the dialog has been collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoDialog> reference;
        MyHandler(VideoDialog s){
            this.reference = new WeakReference<VideoDialog>(s);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoDialog s = reference.get();
            if(s!=null) s.handleMy(msg);
        }
    }

    /**
     * Moves runGetTime off the main thread, since it reads the whole file for an MD5 and makes a
     * network request.
     */
    private static class GetTimeRunnable implements Runnable{
        private WeakReference<VideoDialog> reference;
        GetTimeRunnable(VideoDialog s){
            this.reference = new WeakReference<VideoDialog>(s);
        }
        @Override
        public void run() {
            reference.get().runGetTime();
        }
    }

    /**
     * Opens a bottom sheet that shows the burn hint and a confirm text. It uses the same
     * MyApplication.isShowingDialog guard and timer as showPlayDialog, and resets the flag if any
     * step throws.
     */
    private void showBurnConfirmDialog(){
        try{
            if(!MyApplication.isShowingDialog){
                MyApplication.isShowingDialog = true;
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                mView.setBackgroundResource(R.drawable.dialog_bg12);
                int iconL = (int)(screenWidth*0.08f);
                View icon = mView.findViewById(R.id.dialog_show_options_icon);
                ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams)icon.getLayoutParams();
                iconParams.width = iconL ;
                iconParams.height = iconL ;
                iconParams.topMargin = (int)(screenWidth*0.12f);
                icon.setLayoutParams(iconParams);
                icon.setBackgroundResource(R.drawable.burn_hint);
                icon.setAlpha(0.3f);
                icon.setVisibility(View.VISIBLE);
                int titleMT =  (int)(screenWidth * 0.06f);
                int titleMB =  (int)(screenWidth * 0.00f);
                TextView title = (TextView)mView.findViewById(R.id.dialog_show_options_title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
                title.setPadding(0,titleMT,0,titleMB);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(0xffBB8888);
                title.setText(mActivity.getString(R.string.burn_hint));
                title.setVisibility(View.VISIBLE);
                title.setLineSpacing(screenWidth * 0.022f, 1.0f);
                int containerMB =(int)(screenWidth*0.040f);
                LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
                containerParams.setMargins(0,0,0,containerMB);
                container.setLayoutParams(containerParams);
                // This local Dialog is separate from the field of the same name; the field still
                // refers to the video dialog.
                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
                int p1 = (int) (screenWidth * 0.07f) ;
                int p2 = (int) (screenWidth * 0.11f) ;
                TextView textView =new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0,p1,0,p2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * screenWidth);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("确定发送");
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                container.addView(textView);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int)(screenWidth*1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try{
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // When the window draws under the translucent navigation bar, the bottom
                        // margin grows by that bar's height so the confirm text stays above it.
                        containerParams.setMargins(0,0,0,navigationBarH+containerMB);
                        container.setLayoutParams(containerParams);
                    }catch (Exception e){}
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
                textView.setOnClickListener(new ConfirmSendBurnMsg(mDialog));
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        }catch (Exception e){MyApplication.isShowingDialog = false;}
    }

    /**
     * Closes the sheet and starts the request only when the network is available; otherwise it
     * shows a toast and leaves the sheet open so the user can try again.
     */
    private class ConfirmSendBurnMsg implements View.OnClickListener{
        private Dialog mDialog;
        ConfirmSendBurnMsg(Dialog mDialog){
            this.mDialog = mDialog ;
        }
        @Override
        public void onClick(View v) {
            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                mDialog.dismiss();
                mDialog = null ;
                new Thread(new GetTimeRunnable(VideoDialog.this)).start();
            }else MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
        }
    }

    /**
     * Runs on a worker thread. It computes the file's MD5, asks the server about it and posts a
     * non-empty reply as MSG_GETTIME_SUCCESSFULLY, so that sendVideo runs on the handler's thread.
     * An empty reply or an exception posts nothing and shows nothing.
     */
    private void runGetTime(){
        boolean acquired = false;
        try{
            // A call that arrives while the volatile flag is set returns without making a request.
            // The finally block of the call that set the flag clears it on every path, including exceptions.
            synchronized (this){
                if(!lock){
                    lock =true;
                    acquired =true;
                }
            }
            if(acquired){
                String md5String = MD5Utils.calculateMD5(videoPath);
                // The query carries the user's phone, a key from MyAppSecurityUtil built from that
                // phone, and the file's MD5; sendVideo later reads the reply's exists, image and
                // key fields.
                String strUrl = "https://memory.example/memory/check_video_exists?phone=" + myPhone+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)+"&md5="+md5String;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                if (!result.isEmpty()) {
                    Message message = new Message();
                    message.what = MSG_GETTIME_SUCCESSFULLY;
                    message.obj = result;
                    myHandler.sendMessage(message);
                }
            }
        }catch (Exception e){
        }finally {
            if(acquired) lock =false ;
        }
    }

    /**
     * Flips burn and switches the ring image and text colour to match, so the look of the row
     * always reflects the flag that will be sent.
     */
    private class BurnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try{
                if (burn) {
                    burn = false;
                    burnImg.setBackgroundResource(R.drawable.select_ring);
                    burnImg.setImageDrawable(null);
                    burnTxt.setTextColor(0xffA8A8A8);
                } else {
                    burn = true;
                    burnImg.setImageResource(R.drawable.burn_select);
                    burnImg.setBackgroundColor(Color.TRANSPARENT);
                    burnTxt.setTextColor(0xDD887755);
                }
            }catch (Exception e){}
        }
    }

    /**
     * The implementer does the actual upload. This dialog passes it the server time and key
     * strings, the player's video size, the duration in seconds, the burn flag, itself, needCheck
     * as true, and the exists, image and md5 values from the reply.
     */
    public interface  VideoSendListener{
        void sendVideo(String videoPath,String time,String key1,String key2,int videoWidth,int videoH,int durationSec,boolean burn,VideoDialog mVideoDialog,boolean needCheck,boolean exists,String imgName,String imgUrl,String md5);
        void dismissAlbumDialog();
    }
    public void setVideoSendListener(VideoSendListener videoSendListener){
        mVideoSendListener = videoSendListener;
    }

    /**
     * The visibility of operationBtn marks whether the controls are shown, so a second call
     * changes nothing. With animation, the title slides down from one full height above while
     * fading in, and for flag 5 the bottom row slides up from below.
     */
    private void showTitleLyt(boolean anim){
        if(operationBtn.getVisibility()!=View.VISIBLE){
            if(anim){
                AnimationSet mAnimationSet = new AnimationSet(true);
                TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                mTranslateAnimation.setDuration(222);
                AlphaAnimation mAlphaAnimation = new AlphaAnimation(0,1);
                mAlphaAnimation.setDuration(188);
                mAnimationSet.addAnimation(mTranslateAnimation);
                mAnimationSet.addAnimation(mAlphaAnimation);
                titleContainer.startAnimation(mAnimationSet);
                if(operationFlag==5){
                    AnimationSet mAnimationSet1 = new AnimationSet(true);
                    TranslateAnimation mTranslateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f);
                    mTranslateAnimation1.setDuration(222);
                    AlphaAnimation mAlphaAnimation1 = new AlphaAnimation(0,1);
                    mAlphaAnimation1.setDuration(188);
                    mAnimationSet1.addAnimation(mTranslateAnimation1);
                    mAnimationSet1.addAnimation(mAlphaAnimation1);
                    bottomLyt.startAnimation(mAnimationSet1);
                }
            }
            titleContainer.setVisibility( View.VISIBLE);
            operationBtn.setVisibility(View.VISIBLE);
            if(operationFlag==5) bottomLyt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse of showTitleLyt. The bottom row is hidden for every flag, but it is only
     * animated for flag 5.
     */
    private void hideTitleLyt(boolean anim){
        if(operationBtn.getVisibility()==View.VISIBLE){
            if(anim){
                AnimationSet mAnimationSet = new AnimationSet(true);
                TranslateAnimation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
                mTranslateAnimation.setDuration(188);
                AlphaAnimation mAlphaAnimation = new AlphaAnimation(1,0);
                mAlphaAnimation.setDuration(188);
                mAnimationSet.addAnimation(mTranslateAnimation);
                mAnimationSet.addAnimation(mAlphaAnimation);
                titleContainer.startAnimation(mAnimationSet);
                if(operationFlag==5){
                    AnimationSet mAnimationSet1 = new AnimationSet(true);
                    TranslateAnimation mTranslateAnimation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 0f,
                            Animation.RELATIVE_TO_SELF, 1.0f);
                    mTranslateAnimation1.setDuration(188);
                    AlphaAnimation mAlphaAnimation1 = new AlphaAnimation(1,0);
                    mAlphaAnimation1.setDuration(188);
                    mAnimationSet1.addAnimation(mTranslateAnimation1);
                    mAnimationSet1.addAnimation(mAlphaAnimation1);
                    bottomLyt.startAnimation(mAnimationSet1);
                }
            }
            titleContainer.setVisibility( View.INVISIBLE);
            operationBtn.setVisibility(View.INVISIBLE);
            bottomLyt.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Handles back on key release only, so the press does not also trigger it. It runs the
     * animated dismissDialog and consumes the event; other keys pass through.
     */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener{
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            try{
                if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_UP) {
                    dismissDialog();
                    return true;
                }
            }catch(Exception er){ }
            return false;
        }
    }

    /**
     * Registered but does nothing; the player is released by the dismiss message, not here.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * Rewinds to the start and shows the controls, so the next tap plays the video again from the
     * beginning through clickScreen.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try{
            mPlayer.seekTo(0);
            showTitleLyt(true);
        }catch (Exception e){}
    }

    /**
     * Tells taps from swipes by using the positions and times of the down and up events. With
     * screenWidth 1080, a tap needs under 188 ms and less than 32.4 px of movement. A swipe needs
     * more than 129.6 px of vertical travel, at least 54 px more than the horizontal travel, and
     * under 488 ms. It returns false, so it never consumes the events.
     */
    private class MyTouchListener implements View.OnTouchListener {
        private float downX=0,upX=0,downY=0,upY=0;
        private volatile long touchUpTs =0,touchDownTs =0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:// 拖动按下
                    touchDownTs =System.currentTimeMillis();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:// 拖动终点
                    try{
                        upX = event.getRawX();
                        upY = event.getRawY();
                        long nowTs =System.currentTimeMillis();
                        // For example, down at y 500 and up at y 700 with 20 px of horizontal
                        // travel after 300 ms: the movement is about 201 px, so it is not a tap;
                        // 200 > 129.6 and 200 > 20 + 54, so the downward branch dismisses the
                        // dialog.
                        if(nowTs-touchDownTs <188&&Math.sqrt(Math.pow(downY-upY,2) + Math.pow(downX-upX,2))<screenWidth*0.03f){
                            clickScreen();
                        }
                        else if(downY-upY > screenWidth*0.12f&&Math.abs(downY-upY) > Math.abs(downX-upX) + screenWidth*0.05f &&(nowTs-touchDownTs <488)){
                            // swipe up: ignored
                        }
                        else if(upY-downY > screenWidth*0.12f&&Math.abs(downY-upY) > Math.abs(downX-upX) + screenWidth*0.05f &&(nowTs-touchDownTs <488)){
                            dismissDialog();
                        }
                    }catch (Exception e){}
                    break;
            }
            return false;
        }
    }
}
