/*
 * Plays one community video, from a device file or a network URL, in a full-screen Android Dialog
 * with overlays for the author, caption, topic, location, likes and comments. showDialogLocalPath
 * or showDialogNetPath fits the video box to the screen and calls showVideoPlayDialog, which
 * inflates and lays out the views. The SurfaceView's surfaceCreated callback then builds a
 * MediaPlayer, and onPrepared wires the gestures, restores the position and starts playback after
 * a delay. For network video, onPrepared also starts a background download, so later loops can
 * switch to the cached file. Worker threads (like toggle, like-state lookup, icon fetch, download,
 * album save) reach the UI only through messages that MyHandler passes to handleMy; flags such as
 * localExists, reload, beDestroy and currentPosition carry state between these callbacks.
 */
package com.community.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.community.adapter.UsrHomePageAdapter;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.chat.ChatDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.NumUtil;
import com.my.other.PermissionsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The class is its own SurfaceHolder callback, its own MediaPlayer prepared, size and completion
 * listener, and its own click and long-click listener. Views registered with `this` are therefore
 * told apart by view id in onClick and onLongClick, not by separate listener objects.
 */
public class VideoPlayDialog implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener,MediaPlayer.OnCompletionListener
         , View.OnLongClickListener {

    /**
     * Host activity: it supplies the screen metrics, the user's phone, the blurred-cover cache,
     * the chat dialog and the window whose system-UI flags this class changes.
     */
    private CommunityActivity mActivity;
    /**
     * `what` codes for messages sent to myHandler and dispatched in handleMy; worker threads use
     * them to get UI work onto the handler's thread.
     */
    private final int MSG_SHOW_DIALOG=0;
    private final int MSG_SHOW_OPERATION=1;
    private final int MSG_DISMISS_DIALOG=2;
    private final int MSG_TOAST=3;
    private final int MSG_START_PLAY=4;
    private final int MSG_HIDE_OPERATION=5;
    private final int MSG_HIDE_BG=6;
    private final int MSG_REFRESH_LIKE_COUNT=8;
    private final int MSG_REFRESH_ICON=9;
    private final int MSG_SET_SEEKBAR=10;

    private int screenWidth;//屏幕宽度
    private int screenHeight;//屏幕高度
    private int titleMarginTop=0;//标题栏上边距
    private int titleH=0;//标题栏高度
    private int navigationBarH=0;//底边导航栏高度
    /**
     * Side length in pixels requested when the author icon is fetched from the server; copied from
     * the activity in the constructor.
     */
    private int mImgvwUserIconL=0;
    /**
     * Tallest the video box may be, set in the constructor; it is the bound for the aspect fit in
     * both show methods.
     */
    private int maxH =0;

    private View mView;
    private RelativeLayout containerLayout;
    private SurfaceView videoSuf;
    private ImageView imgBg;
    private ImageView doubleClickLikeImg;
    private RelativeLayout titleBarLyt;
    private ImageView operationBtn;
    private ImageView mImgVwLoading;
    /**
     * Progress and max are both in milliseconds of playback: showSeekBar sets max to the duration
     * and the timer task writes the current position.
     */
    private SeekBar mSeekbar;
    /**
     * Dimming layer faded in while a comment or user-info dialog sits over the player, and faded
     * out when that dialog reports its dismissal.
     */
    private View darkBgView;
    /**
     * Player for the current surface: created in initPlayer, reset in resetPlayer, released in
     * surfaceDestroyed and in the MSG_DISMISS_DIALOG handler.
     */
    private MediaPlayer mPlayer;
    /**
     * Full-screen player dialog, created in showVideoPlayDialog and set to null after
     * MSG_DISMISS_DIALOG closes it.
     */
    private Dialog mDialog;
    private ImageView icon1,icon3,icon4;
    private TextView discussCountTxt =null,likeCountTxt =null;
    private LinearLayout seekBarLyt,bottomLyt,usrNameLyt,locationLyt,topicLyt;
    private LinearLayout leftInnerLyt,rightTopLyt;
    private LinearLayout innerRightSubLyt1,innerRightSubLyt2;

    /**
     * Source the player opens. It starts as the network URL and switches to the cached file once
     * downloadVideo finishes or onCompletion finds a cached copy.
     */
    private String videoPath="";
    /**
     * Key into the activity's blurred-cover cache; showDialogLocalPath sets it to empty.
     */
    private String coverUrl;
    /**
     * Current user's phone: sent as the account id in like requests and compared with the item's
     * phone to tell whether the viewer is the author.
     */
    private String myPhone;
    /**
     * True once videoPath names a file on the device. The download thread writes it and the main
     * thread reads it, hence volatile.
     */
    private volatile boolean localExists=false;
    /**
     * When this class was loaded. A .tmp last written before it was left by an earlier run.
     */
    private static final long classLoadedTs = System.currentTimeMillis();

    /**
     * When false, the title bar's more button is hidden and a long press on the video does not
     * open the options sheet.
     */
    private boolean showDownloadBtn=true;
    /**
     * Original network URL. It is kept after videoPath switches to the cache, so onCompletion can
     * still look up the cached copy and the dismiss handler can rebuild the burn file name.
     * showDialogLocalPath clears it.
     */
    private String httpUrlPath="";
    /**
     * Timer that drives SeekBarTimeTask; stopShowSeekBar cancels it and clears the reference.
     */
    private Timer playTimer;
    /**
     * False makes the first onPrepared show the play button instead of starting; onPrepared then
     * sets it back to true, so it only affects one preparation.
     */
    private boolean playImmediately=true;

    private TextView content, usrNameTxt;
    private ImageView usrIcon;
    private TextView crtTsTextView;
    /**
     * Diameter in pixels of the round author icon (10% of screen width); also used when rounding
     * the fetched or cached bitmap.
     */
    private int usrIconL =0;
    /**
     * Told when the player starts closing (first call of dismissDialog) or when initPlayer fails.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
    /**
     * ARGB colour of the like count while the viewer has liked the item; otherwise handleMy uses a
     * light grey.
     */
    private final int likeColor = 0xeed63a26;

    /**
     * Created in the constructor, so it is bound to the looper of the constructing thread,
     * normally the main thread.
     */
    private MyHandler myHandler=null;
    /**
     * Playback position in milliseconds, saved when playback is paused or the surface goes away.
     * onPrepared seeks to it and then resets it to 0.
     */
    private int currentPosition=0;
    /**
     * Set when the surface is destroyed. The next onPrepared then keeps the video paused with the
     * play button shown instead of starting it, and clears the flag.
     */
    private boolean beDestroy=false;
    private boolean localPrepare =false;
    /**
     * Set once dismissDialog begins. It blocks a second dismissal, stops the comment dialog from
     * opening during the exit animation and makes isDialogShowing false.
     */
    private boolean dismiss=false;
    /**
     * Size in pixels of the surface and cover image. It defaults to full width by maxH, and a show
     * method replaces it with the aspect-fitted size before initSurfaceView applies it.
     */
    private int w=0,h=0;
    /**
     * Videos shorter than this many milliseconds get no seek bar (see showSeekBar).
     */
    private final int showSeekBarDuration=5000;
    /**
     * Milliseconds allowed between two touch-ups for a double tap; a single tap also waits this
     * long before acting, so a following tap can cancel it.
     */
    private int doubleClickGap =200;
    /**
     * Time of the last touch-up (for double-tap detection) and of the current touch-down (to limit
     * tap and swipe duration).
     */
    private volatile long touchUpTs =0,touchDownTs =0;
    /**
     * Set by a double tap so the delayed single-tap runnable queued by the first tap skips
     * clickScreen.
     */
    private volatile Boolean doubleClick =false;
    /**
     * Cleared when a second finger lands; ACTION_UP then treats the gesture as neither a tap nor a
     * swipe.
     */
    boolean neverTwoFinger=true;
    /**
     * Kept true while runLikeOrCancel has a request in flight, so another call during that time
     * returns without sending one.
     */
    boolean myLock=false;
    /**
     * Whether the viewer has liked the item, as last reported by the server. It chooses between
     * like and cancel requests and sets the like icon and colour.
     */
    private volatile boolean isMyType=false;
    /**
     * Item metadata set through setMyCommunityItemInfo. When it is null the social overlays are
     * not set up, and only the tap and swipe-down gestures work.
     */
    private volatile MyCommunityItemInfo mMyCommunityItemInfo=null;
    /**
     * Time the slide-in animation began, recorded by showDialog; onPrepared uses it to spread out
     * the start of network playback.
     */
    private long startTs=0;
    /**
     * Time prepareAsync was last called, used with startTs in the network start delay.
     */
    private long startPrepareTs=0;
    /**
     * Whether playback repeats after completion; onCompletion and resetPlayer read it.
     */
    private boolean looping=true;
    /**
     * Set after a background download completes. The next completion, or a tap while the position
     * is 0, re-prepares the player from the cached file, and onPrepared then clears it.
     */
    private boolean reload=false;
    private boolean rec=false;
    /**
     * Whether the player now preparing reads a device file; it chooses the fixed 666 ms start
     * delay over the computed network delay.
     */
    private boolean prepareLocal =false;
    /**
     * Set when the item has no author name or icon URL; runGetIsMyType then asks the server to
     * include author info.
     */
    private boolean noUsrInfo=false;
    /**
     * One-time-read mode: the more button and long-press menu are hidden, screenshots are blocked,
     * leaving goes through a confirmation sheet, and the cached copy is deleted on dismissal.
     */
    private boolean burnMode=false;

    /**
     * Dispatches clicks from every view that registered this object, choosing the action by view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_video_play_title_back_imgbtn:
                // In burn mode the back button opens the confirmation sheet instead of closing the
                // player directly.
                if(burnMode){
                    showExitDialog();
                }else{
                    dismissDialog();
                }
                break;
            case R.id.dialog_video_play_title_extra_imgbtn:
                showExtraDialog();
                break;
            case R.id.dialog_video_play_bottom_usr_name:
                try{
                    // Pauses first and shows the play button, so the video does not keep playing
                    // under the author's homepage. Any exception is swallowed so the tap cannot
                    // crash the player.
                    new VibratorUtil(mActivity).startVibrator();

                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mPlayer.pause();
                        showOperationLyt();
                    }
                    MyUserInfo info = new MyUserInfo(mMyCommunityItemInfo.getPhone(), mMyCommunityItemInfo.getUserName());
                    final UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mActivity, info);
                    mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
                    mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
                    mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
                    mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
                }catch (Exception e){

                }
                break;
            // A tap on the two-line caption opens the full comment text in a WordDialog.
            case R.id.dialog_video_play_bottom_content:
                try {
                    WordDialog mWordDialog = new WordDialog(mActivity);
                    mWordDialog.setShowAnim();
                    mWordDialog.setDialogDismissListener(new WordDialogDismissListener());

                    mWordDialog.showDialog(mMyCommunityItemInfo.getComment());
                }catch (Exception e){

                }
                break;
            // Pauses playback, then opens a search for the item's first topic.
            case R.id.dialog_video_play_topic_lyt:
                new VibratorUtil(mActivity).startVibrator();
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    showOperationLyt();
                }
                String topicString = mMyCommunityItemInfo.getTopic0();
                SearchImgDialog mSearchImgDialog = new SearchImgDialog(mActivity);
                mSearchImgDialog.setDialogDismissListener(new WordDialogDismissListener());
                mSearchImgDialog.showDialog(false, topicString, "");
                break;
            case R.id.dialog_video_play_bottom_location_lyt:
                new VibratorUtil(mActivity).startVibrator();

                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    showOperationLyt();
                }

                // A recommended place opens its detail view by the item's POI id, passing zero
                // coordinates; a plain address opens a search by the address text.
                if(mMyCommunityItemInfo.getIfPoiRecommend()) {
                    ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
                    mShowActivityAdressDetail.showDetail(0.0,0.0,"",0,mMyCommunityItemInfo.getPoiIdGaode());
                }else{
                    SearchImgDialog mSearchImgDialog2 = new SearchImgDialog(mActivity);
                    mSearchImgDialog2.setDialogDismissListener(new WordDialogDismissListener());
                    mSearchImgDialog2.showDialog(false, "", mMyCommunityItemInfo.getAddress());
                }

                break;
            // The like button plays the heart animation only when isMyType still says "not liked",
            // so the animation marks a like, not a cancel. The toggle request runs on a new thread
            // because it does network I/O.
            case R.id.dialog_video_play_bottom_inner_right_sublyt1:
                new VibratorUtil(mActivity).startVibrator();
                if(!isMyType){
                    showDoubleClickLikeAnim();
                }
                new Thread(new LikeOrCancelRunnable(this)).start();
                break;
            // Opens the comment dialog with vibration; showDiscussDialog checks dismissal state,
            // item info and network first.
            case R.id.dialog_video_play_bottom_inner_right_sublyt2:
               showDiscussDialog(true);
                break;
            case R.id.dialog_video_play_bottom_inner_right_icon3:
                new VibratorUtil(mActivity).startVibrator();
                showExtraDialog();
                break;
            // icon4 toggles the clean-screen mode in clearScreen.
            case R.id.dialog_video_play_bottom_inner_right_icon4:
                new VibratorUtil(mActivity).startVibrator();
                clearScreen();
                break;
        }
    }

    /**
     * Toggles between showing all overlays and a clean screen, using leftInnerLyt's visibility as
     * the current state. The columns become INVISIBLE rather than GONE, so the layout keeps its
     * size and icon4 stays under the finger; icon4's image switches to show which mode is active.
     */
    private void clearScreen(){
        try {
            if (leftInnerLyt.getVisibility() == View.VISIBLE) {
                bottomLyt.setBackgroundColor(0x00);
                leftInnerLyt.setVisibility(View.INVISIBLE);
                rightTopLyt.setVisibility(View.INVISIBLE);
                icon4.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon4_more, mActivity));
            } else {
                bottomLyt.setBackgroundResource(R.drawable.video_bottom_lyt_bg);
                leftInnerLyt.setVisibility(View.VISIBLE);
                rightTopLyt.setVisibility(View.VISIBLE);
                icon4.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon4, mActivity));
            }
        }catch (Exception e){

        }
    }


    /**
     * Shows a bottom sheet with an icon, a one-time-read notice and a confirm text. Confirming
     * closes both the sheet and the player through DismissDialogListener; an outside tap or back
     * press only closes the sheet.
     */
    private void showExitDialog() {
        try{
            if(burnMode) {
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                // Every size is a fraction of screen width; for example, at 1080 px the icon is 86
                // px square with a 129 px top margin.
                int iconL = (int) (this.screenWidth * 0.08f);
                View icon = mView.findViewById(R.id.dialog_show_options_icon);
                ViewGroup.MarginLayoutParams lytParam = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
                lytParam.width = iconL;
                lytParam.height = iconL;
                lytParam.topMargin = (int) (this.screenWidth * 0.12f);
                icon.setLayoutParams(lytParam);
                icon.setBackgroundResource(R.drawable.burn_exit_icon);
                icon.setVisibility(View.VISIBLE);

                int titleMT = (int) (this.screenWidth * 0.06f);
                int titleMB = (int) (this.screenWidth * 0.0f);
                TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * this.screenWidth);
                title.setPadding(0, titleMT, 0, titleMB);
                title.setVisibility(View.VISIBLE);
                title.setTextColor(0xff888888);
                title.setText("该消息只允许单次阅读");
                title.setVisibility(View.VISIBLE);

                int containerMB = (int) (this.screenWidth * 0.04f);
                LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParam = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                containerParam.setMargins(0, 0, 0, containerMB);
                container.setLayoutParams(containerParam);

                // A local Dialog that shadows the mDialog field; the player dialog itself is not
                // touched here.
                final Dialog mDialog = new android.app.Dialog(mActivity, R.style.bottom_dialog);

                int p1 = (int) (this.screenWidth * 0.07f);
                int p2 = (int) (this.screenWidth * 0.11f);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p1, 0, p2);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f * this.screenWidth);
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("确定");
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                container.addView(textView);

                mDialog.setContentView(mView);

                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();

                // The window is made full width and pinned to the bottom after show(), so the
                // sheet slides up from the screen edge.
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int) (1.0f * screenWidth);
                lp.gravity = Gravity.BOTTOM;

                w.setAttributes(lp);

                // From Lollipop the sheet draws behind a translucent navigation bar, so the
                // container's bottom margin grows by navigationBarH to keep the confirm text above
                // the bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParam.setMargins(0, 0, 0, navigationBarH + containerMB);

                        container.setLayoutParams(containerParam);
                    } catch (Exception e) {
                    }
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
                // The confirm text gets its listener with a reference to this sheet, so one tap
                // can close both dialogs in order.
                textView.setOnClickListener(new DismissDialogListener(mDialog));
            }else {
                this.mDialog.dismiss();
                mDialog = null;
            }
        }catch (Exception e){

        }
    }

    /**
     * Click handler for the exit sheet's confirm text: it closes the sheet, then starts the
     * player's own animated dismissal.
     */
    private class DismissDialogListener implements View.OnClickListener{
        Dialog exitDialog;
        private DismissDialogListener(Dialog dialog){
            exitDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                exitDialog.dismiss();
                exitDialog = null;
                dismissDialog();
            }catch (Exception e){

            }
        }
    }

    /**
     * Shows the options bottom sheet: a save entry always, a share entry when item info exists,
     * and a report entry when the viewer is not the author. The global
     * MyApplication.isShowingDialog flag keeps a second sheet or dialog from opening while one is
     * being shown.
     */
    private void showExtraDialog() {
            try {
                if(!MyApplication.isShowingDialog) {
                    MyApplication.isShowingDialog = true;
                    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                    mView.setBackgroundResource(R.drawable.dialog_bg18);
                    mView.setClickable(true);

                    int containerMT = (int) (this.screenWidth * 0.1f);
                    int containerMB = (int) (this.screenWidth * 0.12f);

                    LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
                    ViewGroup.MarginLayoutParams containerParam = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                    containerParam.setMargins(0, containerMT, 0, containerMB);
                    container.setLayoutParams(containerParam);
                    container.setClickable(true);
                    // Text size depends on the app's size setting: 1, 2 or 3 give 3.2%, 3.4% or
                    // 3.6% of width, and any other value gives 4%. For example, width 1080 with
                    // setting 2 gives 36.72 px.
                    float txtSize = 0.04f * this.screenWidth;
                    if (MyApplication.appTxtSize == 1) {
                        txtSize = 0.032f * this.screenWidth;
                    } else if (MyApplication.appTxtSize == 2) {
                        txtSize = 0.034f * this.screenWidth;
                    } else if (MyApplication.appTxtSize == 3) {
                        txtSize = 0.036f * this.screenWidth;
                    }

                    final Dialog mDialog = new android.app.Dialog(mActivity, R.style.bottom_dialog);

                    // One MyVwTouchListener, built with this sheet and the screen width, is shared
                    // by the sheet, its container and each entry.
                    MyVwTouchListener touchListener = new MyVwTouchListener(mDialog, screenWidth);
                    mView.setOnTouchListener(touchListener);
                    container.setOnTouchListener(touchListener);

                    int p = (int) (this.screenWidth * 0.05f);
                    TextView textView = new TextView(mActivity);
                    textView.setTextColor(0xff111111);
                    textView.setPadding(0, p, 0, p);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    textView.setLayoutParams(params);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    textView.setAlpha(0.8f);
                    textView.setText("下载到本地");
                    // Each entry's DownloadListener carries a flag that selects the action: 1
                    // saves to the album, 2 shares, 3 reports.
                    textView.setOnClickListener(new DownloadListener(mDialog, 1));
                    textView.setOnTouchListener(touchListener);

                    container.addView(textView);

                    if (mMyCommunityItemInfo != null) {
                        TextView textView1 = new TextView(mActivity);
                        textView1.setTextColor(0xff111111);
                        textView1.setPadding(0, p, 0, p);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView1.setLayoutParams(params1);
                        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                        textView1.setAlpha(0.8f);
                        textView1.setText("分享");
                        textView1.setOnClickListener(new DownloadListener(mDialog, 2));
                        textView1.setOnTouchListener(touchListener);

                        container.addView(textView1);
                    }

                    // The report entry appears only for other people's videos, so authors cannot
                    // report their own item.
                    if (mMyCommunityItemInfo != null && !mMyCommunityItemInfo.getPhone().equals(this.myPhone)) {
                        TextView textView1 = new TextView(mActivity);
                        textView1.setTextColor(0xff111111);
                        textView1.setPadding(0, p, 0, p);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView1.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        textView1.setLayoutParams(params1);
                        textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                        textView1.setAlpha(0.8f);
                        textView1.setText("举报");
                        textView1.setOnClickListener(new DownloadListener(mDialog, 3));
                        textView1.setOnTouchListener(touchListener);

                        container.addView(textView1);
                    }

                    mDialog.setContentView(mView);

                    mDialog.setCanceledOnTouchOutside(true);
                    mDialog.setCancelable(true);
                    mDialog.show();

                    Window w = mDialog.getWindow();
                    WindowManager.LayoutParams lp = w.getAttributes();
                    lp.width = (int) (1.0f * screenWidth);
                    lp.gravity = Gravity.BOTTOM;

                    w.setAttributes(lp);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        try {
                            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            w.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                            // Same navigation-bar adjustment as the exit sheet, keeping the top
                            // margin and raising the bottom one by navigationBarH.
                            containerParam.setMargins(0, containerMT, 0, navigationBarH + containerMB);

                            container.setLayoutParams(containerParam);
                        } catch (Exception e) {
                        }
                    }
                    w.setWindowAnimations(R.style.dialogWindowAnim3);
                    // The timer task is scheduled 333 ms after the sheet is shown.
                    MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
                }
            } catch (Exception e) {
                // Clears the global flag when building the sheet fails, so later dialogs are not
                // blocked.
                MyApplication.isShowingDialog = false;
            }
    }

    /**
     * TextureView variant of initPlayer: it renders into a Surface that wraps the SurfaceTexture.
     * Unlike the SurfaceHolder variant, it neither records startPrepareTs nor handles failure
     * beyond swallowing the exception.
     */
    private void initPlayer(String path,Boolean local,SurfaceTexture surface) {
        try{
            prepareLocal = local;

            mPlayer = new MediaPlayer();
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnCompletionListener(this);
            // Looping is left off on the player itself; onCompletion decides whether to restart,
            // switch to the cached file or stop.
            mPlayer.setLooping(false);
            // Both device paths and URLs go through GetDataFromServer.toServerUrl before becoming
            // the data source.
            mPlayer.setDataSource(GetDataFromServer.toServerUrl(path));
            mPlayer.setSurface(new Surface(surface));
            mPlayer.prepareAsync();
        }catch (Exception e){
        }
    }
    /**
     * When a texture becomes available, creates the player from the current videoPath and
     * localExists. Returning true from onSurfaceTextureDestroyed tells the framework to release
     * the texture.
     */
    private class MyPlaySurfaceTextureListener implements TextureView.SurfaceTextureListener{
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            initPlayer(videoPath,localExists,surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
    /**
     * Called from surfaceCreated, so a fresh player is built each time the SurfaceView's surface
     * is created again, for example when the activity returns to the foreground. Preparation is
     * asynchronous and ends in onPrepared.
     */
    private void initPlayer(String path,Boolean local,SurfaceHolder holder) {
        try{
            prepareLocal = local;

            mPlayer = new MediaPlayer();
            mPlayer.setScreenOnWhilePlaying(true);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnVideoSizeChangedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setDisplay(holder);
            mPlayer.setLooping(false);
            mPlayer.setDataSource(GetDataFromServer.toServerUrl(path));
            mPlayer.prepareAsync();

            // Recorded after prepareAsync so onPrepared can measure how long preparation took.
            startPrepareTs = System.currentTimeMillis();

        }catch (Exception e){
            // On any setup failure the user gets a toast; the player is then marked dismissed, the
            // listener is told, the player is released and the dialog closes without the slide-out
            // animation.
            MyToastUtil.showToast(mActivity,"视频无法播放",screenWidth);
            dismiss = true;
            if (mDismissListener != null) mDismissListener.onDismiss();
            if (mPlayer != null) mPlayer.release();
            if (mDialog != null) mDialog.dismiss();
        }
    }


    /**
     * Returns false during the exit animation even though the dialog is still on screen, because
     * dismiss is set at its start.
     */
    public boolean isDialogShowing() {
        boolean showing = false;
        if (mDialog != null && mDialog.isShowing() && !this.dismiss) {
            showing = true;
        }
        return showing;
    }

    /**
     * One handler for the three option entries; the sheet dialog it holds is closed before an
     * action runs.
     */
    private class DownloadListener implements View.OnClickListener {
        Dialog mDialog;
        int flag = 1;

        DownloadListener(Dialog dialog, int i) {
            this.mDialog = dialog;
            flag = i;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (flag) {
                    case 1:
                        if (mMyCommunityItemInfo != null) {
                            // Saving is allowed when the item allows downloads or the viewer is
                            // the author; otherwise a hint toast appears and the sheet stays open.
                            if (!mMyCommunityItemInfo.getAllowDownload()&&!myPhone.equals(mMyCommunityItemInfo.getPhone())) {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.hint_not_allow_download), screenWidth);
                            } else if (!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                                PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                            } else {
                                mDialog.dismiss();
                                mDialog = null;
                                // The save thread waits for the cached copy; see runUsrDownload.
                                new Thread(new UsrDownloadRunnable(VideoPlayDialog.this)).start();
                            }
                        } else if (!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                            PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
                        } else {
                            mDialog.dismiss();
                            mDialog = null;
                            new Thread(new UsrDownloadRunnable(VideoPlayDialog.this)).start();
                        }
                        break;
                    case 2:
                        if (mMyCommunityItemInfo != null) {
                            // Sharing follows the same rule as saving: allowed downloads or
                            // authorship.
                            if ((!mMyCommunityItemInfo.getAllowDownload() &&!myPhone.equals(mMyCommunityItemInfo.getPhone()))) {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.hint_not_allow_download), screenWidth);
                            } else {
                                mDialog.dismiss();
                                mDialog = null;
                                Share2OtherApp mShare2OtherApp = new Share2OtherApp(mActivity);
                                mShare2OtherApp.setImgInfo(mMyCommunityItemInfo);
                                mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_CONTENT);
                                mShare2OtherApp.showDialog();
                            }
                        }
                        break;
                    case 3:
                        //举报该视频
                        mDialog.dismiss();
                        mDialog = null;
                        // The report target is the second dot-separated part of the film name; for
                        // example, ".abc.mp4" splits into "", "abc", "mp4", giving "abc".
                        String imgName = mMyCommunityItemInfo.getFilmUniqName().split("\\.")[1];
                        ReportDialog mReportDialog = new ReportDialog(mActivity, imgName, ReportDialog.OBJECT_TYPE_IMG);
                        mReportDialog.setDismissListener(new ReportDismissListener());
                        mReportDialog.showReportDialog();
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                // Failures show the exception message as a toast instead of being silently
                // dropped.
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
        }
    }
    /**
     * After the report dialog closes, clears the activity window's light-status-bar flag on
     * Android M and later, which keeps the status bar icons light over the dark player.
     */
    private class ReportDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss() {
            try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = mActivity.getWindow();
                int flag = window.getDecorView().getSystemUiVisibility();
                flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.getDecorView().setSystemUiVisibility(flag);
            }}catch (Exception e){

            }
        }
    }
    /**
     * Runs runUsrDownload on its own thread, because that method sleeps while it waits for the
     * cached file.
     */
    private class UsrDownloadRunnable implements Runnable{
        private WeakReference<VideoPlayDialog> reference;
        UsrDownloadRunnable(VideoPlayDialog obj){
            reference = new WeakReference<>(obj);
        }
        @Override
        public void run() {
            reference.get().runUsrDownload();
        }
    }

    private void runRecVideoPlay(String imgName){
    }

    /**
     * Strips a single leading dot from the name before calling runRecVideoPlay; for example,
     * ".abc" becomes "abc" and "abc" stays unchanged.
     */
    private static class RecVedioPlayRunnable implements Runnable{
        private WeakReference<VideoPlayDialog> reference;
        private String imgName;
        private RecVedioPlayRunnable(String imgName,VideoPlayDialog obj){
            if(".".equals(imgName.subSequence(0,1))){
                this.imgName = imgName.substring(1,imgName.length());
            }else{
                this.imgName = imgName;
            }

            reference = new WeakReference<>(obj);
        }
        @Override
        public void run() {
            reference.get().runRecVideoPlay(imgName);
        }
    }

    /**
     * Saves the cached video to the device album. It first waits for downloadVideo by polling
     * localExists every 200 ms, at most 100 times (about 20 seconds). It then saves with
     * VideoUtil, using the Android 10 (Q) and later routine or the older one. If the file never
     * appears, nothing is saved and no toast is shown.
     */
    private void runUsrDownload(){
        try {
            int count=0;
            while (!localExists) {
                count++;
                // count reaches 101 only after 100 sleeps, so the wait is bounded at about 100 ×
                // 200 ms.
                if(count>100){
                    break;
                }
                Thread.sleep(200);
            }
            if(localExists) {
                boolean r ;
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.Q){
                    r = VideoUtil.saveVideoAfterQ(mActivity, videoPath);
                }else {
                    r = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, videoPath);
                }

                Message msg1 = new Message();
                msg1.what = MSG_TOAST;

                if (r) {
                    msg1.obj = "保存成功";
                } else {
                    msg1.obj = "保存失败";
                }
                // The result toast goes through myHandler because this method runs on a worker
                // thread.
                myHandler.sendMessage(msg1);
            }
        }catch (Exception e){

        }
    }

    /**
     * Runs runLikeOrCancel on a new thread; it is started both by the like button and by a double
     * tap.
     */
    private static class LikeOrCancelRunnable implements Runnable{
        private WeakReference<VideoPlayDialog> reference;
        LikeOrCancelRunnable(VideoPlayDialog obj){
            reference = new WeakReference<>(obj);
        }
        @Override
        public void run() {
            reference.get().runLikeOrCancel();
        }
    }

    /**
     * Fetches the author icon over the network, shows a rounded copy through MSG_REFRESH_ICON and
     * stores the original. The request URL adds image-processing parameters for a square crop of
     * mImgvwUserIconL pixels at quality 100 in WebP; for example, 120 gives w_120,h_120. The file
     * name ".usrIcon" + iconName is the one setAuthorIcon reads, so later openings skip the
     * network.
     */
    private void runUsrIconRunnable(String iconName,String iconUrl) {
        try {
            if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                String myIconUrl=iconUrl+"?x-bce-process=image/resize,m_fill,w_"+this.mImgvwUserIconL+",h_"+this.mImgvwUserIconL+"/quality,q_100"+"/format,f_"+ "webp";
                Bitmap mBmp = GetDataFromServer.getImageFromServer(myIconUrl, this.mImgvwUserIconL);
                if (mBmp != null) {
                    Message msg = new Message();
                    msg.what = MSG_REFRESH_ICON;
                    // A mutable copy is rounded for display, leaving mBmp unchanged for the file
                    // written below.
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), this.usrIconL);
                    myHandler.sendMessage(msg);

                    HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon"+iconName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Runs on a worker thread when the dialog opens: it asks the server for the viewer's like
     * state and the like count for this item. It sends like=2, unlike the 0 or 1 that
     * runLikeOrCancel sends, and adds author=1 when noUsrInfo is set. A status containing "9000"
     * counts as success; any failure leaves the counts from item info on screen.
     */
    private void runGetIsMyType() {
        boolean networkAvailable = MyNetWorkUtil.isNetworkAvailable(mActivity);
        try {
            if (networkAvailable) {
                String imageName = mMyCommunityItemInfo.getFilmUniqName();
                // Drops the first character of the film name, the leading dot seen elsewhere in
                // these names.
                imageName = imageName.substring(1, imageName.length());
                int i = mMyCommunityItemInfo.getDate() / 100;
                // The query carries the user's phone, a key built by
                // MyAppSecurityUtil.createSecurityKey from that phone, and the item name.
                String strUrl = "https://app.example/memory/like_or_cancel?phone="+myPhone+"&"+"security"+"="+ MyAppSecurityUtil.createSecurityKey(myPhone)+"&"+"imgnm"+"="+imageName+"&"+"like"+"=2" +"&"+"recopen"+"=1"+"&"+"recopen"+"=1"+(noUsrInfo?"&author=1":"");
                // The reply comes back decrypted as a string and holds a "like_or_cancel" object.
                String result = GetDataFromServer.getAesStringFromServer(strUrl);

                JSONObject mJSONObject2 = (JSONObject) new JSONObject(result).get("like_or_cancel");
                String status = mJSONObject2.getString("status");
                if (status.contains("9000")) {

                    int likeCount = mJSONObject2.getInt("likeCount");
                    int imt = mJSONObject2.getInt("isMyType");
                    if (imt == 1) {
                        isMyType = true;
                    } else {
                        isMyType = false;
                    }
                    Message msg = new Message();
                    msg.arg1 = likeCount;
                    msg.what = MSG_REFRESH_LIKE_COUNT;
                    // Author info, when the server includes it, travels in msg.obj so handleMy can
                    // fill the author row on the main thread.
                    msg.obj = mJSONObject2.has("authorInfo")?mJSONObject2.getJSONObject("authorInfo"):null;//作者信息
                    myHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs runGetIsMyType on a new thread; showVideoPlayDialog starts it when item info exists.
     */
    private static class GetIsMyTypeRunnable implements Runnable {
        private WeakReference<VideoPlayDialog> reference;

        GetIsMyTypeRunnable(VideoPlayDialog obj) {
            reference = new WeakReference<>(obj);
        }

        @Override
        public void run() {
            reference.get().runGetIsMyType();
        }
    }

    /**
     * Toggles the viewer's like on the server: like=0 cancels when isMyType is true, like=1 likes
     * otherwise. On a "9000" status it stores the new state and posts the count. myLock is cleared
     * in finally, so a failed request still allows the next tap.
     */
    private void runLikeOrCancel() {
        if (!this.myLock) {
            try {
                this.myLock = true;
                String imageName = this.mMyCommunityItemInfo.getFilmUniqName();
                imageName = imageName.substring(1, imageName.length());
                int i = this.mMyCommunityItemInfo.getDate() / 100;
                String strUrl;
                if (this.isMyType) {
                    strUrl = "https://app.example/memory/like_or_cancel?phone=" + myPhone + "&" + "security" + "=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&" + "imgnm" + "=" + imageName + "&" + "like" + "=0";
                } else {
                    strUrl = "https://app.example/memory/like_or_cancel?phone=" + myPhone + "&" + "security" + "=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&" + "imgnm" + "=" + imageName + "&" + "like" + "=1";
                }
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJSONObject2 = (JSONObject) new JSONObject(result).get("like_or_cancel");
                String status = mJSONObject2.getString("status");

                if (status.contains("9000")) {
                    int likeCount = mJSONObject2.getInt("likeCount");
                    int imt = mJSONObject2.getInt("isMyType");
                    if (imt == 1) {
                        this.isMyType = true;
                    } else {
                        this.isMyType = false;
                    }
                    Message msg = new Message();
                    msg.arg1 = likeCount;
                    msg.what = MSG_REFRESH_LIKE_COUNT;
                    // No author info is attached here, so handleMy refreshes only the like icon
                    // and count.
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
            } finally {
                this.myLock = false;
            }
        }
    }

    /**
     * Carries the icon name and URL to runUsrIconRunnable on a new thread; setAuthorIcon starts it
     * when no local copy exists.
     */
    private static class UsrIconRunnable implements Runnable{
        private WeakReference<VideoPlayDialog> reference;
        private String iconName;
        private String iconUrl;

        UsrIconRunnable(VideoPlayDialog obj,String iconName,String iconUrl){
            reference = new WeakReference<>(obj);
            this.iconName = iconName;
            this.iconUrl = iconUrl;
        }
        @Override
        public void run() {
            reference.get().runUsrIconRunnable(iconName,iconUrl);
        }

    }

    /**
     * Static handler that holds the dialog only through a WeakReference, so queued or delayed
     * messages do not keep it reachable; messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends android.os.Handler {
        private WeakReference<VideoPlayDialog> reference;

        MyHandler(VideoPlayDialog obj) {
            reference = new WeakReference<>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoPlayDialog obj = reference.get();
            if(obj!=null) {
                obj.handleMy(msg);
            }
        }
    }

    /**
     * Copies screen metrics and the user's phone from the activity and computes maxH. w and h
     * start at full width by maxH until a show method fits them to the video.
     */
    public VideoPlayDialog(CommunityActivity activity) {
        this.mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        titleMarginTop= mActivity.titleMarginTop;
        titleH=mActivity.titleH;
        navigationBarH = mActivity.navigationBarH;
        myPhone = mActivity.mUserPhone;
        // For example, height 2340, top margin 80, navigation bar 130 and width 1080 give 2340 −
        // 80 − 130 − 64 = 2066 px.
        maxH = screenHeight - titleMarginTop - navigationBarH-(int) (screenWidth * 0.06f);
        w = this.screenWidth;
        h = maxH;
        mImgvwUserIconL = mActivity.mImgvwMyUserIconL;
        myHandler = new MyHandler(this);
    }

    /**
     * Must be called before a show method, because showVideoPlayDialog reads it when setting the
     * more button's visibility.
     */
    public void setShowDownloadBtn(boolean downloadBtn){
        showDownloadBtn=downloadBtn;
    }
    /**
     * Path of the burn-mode cache file: "." + MD5 of the URL + ".burn.mp4" in the app's Downloads
     * folder. It matches the name downloadVideo writes in burn mode and the name the dismiss
     * handler deletes.
     */
    private String getBurnLocalPath(String httpUrl){
        String encodedImageName=".";
        encodedImageName = encodedImageName+MyAppSecurityUtil.getStringMD5(httpUrl)+".burn"+".mp4";
        return mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/"+encodedImageName;
    }
    /**
     * Setting false makes the next preparation show the play button instead of starting.
     */
    public void setPlayImmediately(boolean playImmediately){
        this.playImmediately=playImmediately;
    }
    /**
     * Plays a file already on the device. It fits the given size into the screen, clears
     * httpUrlPath and coverUrl, and builds the dialog; the view slides in only once onPrepared
     * runs.
     */
    public void showDialogLocalPath(String localPath,int videoWidth,int videoHeight) {
        try {
            localExists = true;
            // rateHW is the box's height-to-width ratio. A video taller than the box fills maxH;
            // otherwise it fills the width. With width 1080 and maxH 2000 (rate 1.85): 1080×2400
            // gives 1999 < 2400, so h=2000 and w=900; 720×1280 gives 1333 ≥ 1280, so w=1080 and
            // h=1920.
            float rateHW = this.maxH / (float) this.screenWidth;
            if (videoWidth * rateHW < videoHeight) {
                this.h = maxH;
                this.w = maxH * videoWidth / videoHeight;
            } else {
                this.w = this.screenWidth;
                this.h = this.screenWidth * videoHeight / videoWidth;
            }
            httpUrlPath = "";
            videoPath = localPath;
            coverUrl="";
            showVideoPlayDialog();
        } catch (Exception e) {

        }
    }
    /**
     * Plays a network video whose size is encoded at the end of its URL. If a cached copy already
     * exists, it plays that file instead; the network URL stays in httpUrlPath either way.
     */
    public void showDialogNetPath(String httpUrl, String coverUrl) {
        try {
            httpUrlPath = httpUrl;
            // For example, ".../clip_720_1280.mp4" gives part l−2 = "720" and part l−1 =
            // "1280.mp4", so 720×1280. A URL without this pattern throws, and the dialog is not
            // shown.
            int l = httpUrl.split("_").length;
            int videoWidth = Integer.parseInt(httpUrl.split("_")[l - 2]);
            int videoHeight = Integer.parseInt(httpUrl.split("_")[l - 1].split("\\.")[0]);
            float rateHW = this.maxH / (float) this.screenWidth;
            if (videoWidth * rateHW < videoHeight) {
                this.h = this.maxH;
                this.w = this.maxH * videoWidth / videoHeight;
            } else {
                this.w = this.screenWidth;
                this.h = this.screenWidth * videoHeight / videoWidth;
            }

            if (HandleLocalBitmap.localChatVideoExists(mActivity,httpUrl)) {
                localExists = true;
                videoPath =HandleLocalBitmap.getLocalVideoPath(mActivity,httpUrl);
            } else {
                videoPath = httpUrl;
            }
            this.coverUrl=coverUrl;
            showVideoPlayDialog();
        } catch (Exception e) {

        }
    }
    /**
     * Builds and shows the player dialog: it inflates the layout, sizes every part as a fraction
     * of screen width, sets the window flags and registers the surface callback that starts
     * playback. The global isShowingDialog flag blocks re-entry while another dialog is being
     * shown.
     */
    public void showVideoPlayDialog() {
        try {
            if(!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;
                try {
                    // On Android M and later, clears the activity's light-status-bar flag so the
                    // status icons turn light over the video; MyDismissListener sets the flag
                    // back.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        int flag = window.getDecorView().getSystemUiVisibility();
                        flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {

                }
                // Starts the like-state lookup early, in parallel with building the layout, so the
                // like icon is usually correct by the time playback starts.
                if (mMyCommunityItemInfo != null) {
                    //获取用户与该个人的关联
                    if (mMyCommunityItemInfo.getUserName().isEmpty()||mMyCommunityItemInfo.getIconUrl().isEmpty()) {
                        this.noUsrInfo = true;
                    }
                    new Thread(new GetIsMyTypeRunnable(this)).start();
                }

                // The content stays invisible until showDialog slides it in, which for device
                // files waits until the player is prepared.
                this.mView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_video_play, null, true);
                this.mView.setVisibility(View.INVISIBLE);

                this.darkBgView = this.mView.findViewById(R.id.dialog_video_play_darkbg);

                // The video container sits 1% of width below the top and leaves 16% of width at
                // the bottom for the overlays.
                int containerLayoutMB = (int) (screenWidth * 0.16f);
                int containerLayoutMT = (int) (screenWidth * 0.01f);
                this.containerLayout = (RelativeLayout) this.mView.findViewById(R.id.video_play_surface_view_container);
                ViewGroup.MarginLayoutParams containerLayoutParams = ((ViewGroup.MarginLayoutParams) this.containerLayout.getLayoutParams());
                containerLayoutParams.setMargins(0, containerLayoutMT, 0, containerLayoutMB);
                this.containerLayout.setLayoutParams(containerLayoutParams);

                this.titleBarLyt = (RelativeLayout) this.mView.findViewById(R.id.dialog_video_play_title_lyt);
                ViewGroup.MarginLayoutParams lytParam = ((ViewGroup.MarginLayoutParams) this.titleBarLyt.getLayoutParams());
                lytParam.topMargin = this.titleMarginTop;
                this.titleBarLyt.setLayoutParams(lytParam);
                this.titleBarLyt.setVisibility(View.INVISIBLE);

                int mBackPaddingH = (int) (this.screenWidth * 0.029f);
                ImageButton backBtn = (ImageButton) this.titleBarLyt.findViewById(R.id.dialog_video_play_title_back_imgbtn);
                ViewGroup.MarginLayoutParams imgbtnLP = (ViewGroup.MarginLayoutParams) backBtn.getLayoutParams();
                imgbtnLP.width = (int) (this.screenWidth * 0.13f);
                imgbtnLP.height = (int) (this.screenWidth * 0.095f);
                imgbtnLP.topMargin = (int) (this.screenWidth * 0.08f);
                backBtn.setLayoutParams(imgbtnLP);
                backBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_back, mActivity));
                backBtn.setPadding((int) (this.screenWidth * 0.02f), mBackPaddingH, (int) (this.screenWidth * 0.01f), mBackPaddingH);
                backBtn.setOnClickListener(this);

                int extraBtnPaddingH = (int) (this.screenWidth * 0.018f);
                ImageButton extraBtn = (ImageButton) this.titleBarLyt.findViewById(R.id.dialog_video_play_title_extra_imgbtn);
                ViewGroup.MarginLayoutParams extraBtnParams = (ViewGroup.MarginLayoutParams) extraBtn.getLayoutParams();
                extraBtnParams.width = (int) (this.screenWidth * 0.13f);
                extraBtnParams.height = (int) (this.screenWidth * 0.095f);
                extraBtnParams.topMargin = (int) (this.screenWidth * 0.08f);
                extraBtn.setLayoutParams(extraBtnParams);
                extraBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_more, mActivity));
                extraBtn.setPadding((int) (this.screenWidth * 0.01f), extraBtnPaddingH, (int) (this.screenWidth * 0.02f), extraBtnPaddingH);
                extraBtn.setOnClickListener(this);
                // The more button is shown only outside burn mode and when downloads are offered.
                if(!this.burnMode&&this.showDownloadBtn) {
                    extraBtn.setVisibility(View.VISIBLE);
                }else{
                    extraBtn.setVisibility(View.INVISIBLE);
                }
                this.mImgVwLoading = (ImageView) this.containerLayout.findViewById(R.id.video_play_loading);

                int doubleClickLikeImgL = (int) (this.screenWidth * 0.13f);
                this.doubleClickLikeImg = (ImageView) this.containerLayout.findViewById(R.id.video_play_double_click_like);
                ViewGroup.MarginLayoutParams doubleClickLikeImgParam = (ViewGroup.MarginLayoutParams) this.doubleClickLikeImg.getLayoutParams();
                doubleClickLikeImgParam.height = doubleClickLikeImgL;
                doubleClickLikeImgParam.width = doubleClickLikeImgL;
                this.doubleClickLikeImg.setLayoutParams(doubleClickLikeImgParam);

                this.operationBtn = (ImageView) this.mView.findViewById(R.id.video_play_operation_btn);
                // Network video shows a half-transparent spinning indicator until onPrepared hides
                // it; device files skip it.
                if (!this.localExists) {
                    int mImgVwLoadingW = (int) (this.screenWidth * 0.088f);
                    ViewGroup.MarginLayoutParams mImgVwLoadingParams = (ViewGroup.MarginLayoutParams) this.mImgVwLoading.getLayoutParams();
                    mImgVwLoadingParams.width = mImgVwLoadingW;
                    mImgVwLoadingParams.height = mImgVwLoadingW;
                    this.mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
                    this.mImgVwLoading.setAlpha(0.5f);
                    this.mImgVwLoading.setVisibility(View.VISIBLE);
                    ViewAnimUtil.startLoading(this.mActivity, this.mImgVwLoading);

                    this.operationBtn.setVisibility(View.INVISIBLE);
                } else {
                    if(this.playImmediately) {
                        this.operationBtn.setVisibility(View.INVISIBLE);
                    }else{
                        this.operationBtn.setVisibility(View.VISIBLE);
                    }
                }

                int operationBtnL = (int) (this.screenWidth * 0.15f);
                int operationBtnP = (int) (this.screenWidth * 0.025f);
                ViewGroup.MarginLayoutParams operationBtnParams = (ViewGroup.MarginLayoutParams) this.operationBtn.getLayoutParams();
                operationBtnParams.height = operationBtnL;
                operationBtnParams.width = operationBtnL;
                this.operationBtn.setLayoutParams(operationBtnParams);
                this.operationBtn.setPadding(operationBtnP, operationBtnP, operationBtnP, operationBtnP);
                this.operationBtn.setVisibility(View.INVISIBLE);

                this.videoSuf = (SurfaceView) this.containerLayout.findViewById(R.id.video_play_surface_view);

                this.imgBg = (ImageView) this.containerLayout.findViewById(R.id.video_play_surface_view_bg);

                // Sizes the surface and cover and registers this object as the surface callback,
                // so the player is created once the surface exists after show().
                this.initSurfaceView();
                // The blurred cover from cache is used only for network video with a cached cover;
                // otherwise a frame is taken from videoPath by VideoUtil.getVideoPhoto.
                if(this.mActivity.getMyVideoBlurImageCache().isImageExistsInCache(this.coverUrl)&&!localExists){
                    imgBg.setImageBitmap(this.mActivity.getMyVideoBlurImageCache().getImageFromCache(this.coverUrl));
                }else{
                    this.imgBg.setImageBitmap(VideoUtil.getVideoPhoto(videoPath, screenWidth, false));
                }
                int seekBarMB = (int) (this.screenWidth * 0.045f);
                int bottomLytMB = (int) (this.screenWidth * 0.19f);
                int rightBottomLytMB = (int) (this.screenWidth * 0.15f);

                this.bottomLyt = (LinearLayout) this.mView.findViewById(R.id.dialog_video_play_bottom_lyt);
                ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams) this.bottomLyt.getLayoutParams();

                this.leftInnerLyt = (LinearLayout) this.bottomLyt.findViewById(R.id.dialog_video_play_bottom_inner_lyt);
                ViewGroup.MarginLayoutParams innerLytParams = (ViewGroup.MarginLayoutParams) this.leftInnerLyt.getLayoutParams();

                LinearLayout innerRightLyt = (LinearLayout) this.bottomLyt.findViewById(R.id.dialog_video_play_bottom_inner_right_lyt);
                ViewGroup.MarginLayoutParams innerRightLytParams = (ViewGroup.MarginLayoutParams) innerRightLyt.getLayoutParams();
                innerRightLytParams.setMargins(0, (int) (this.screenWidth * 0.1f), 0, rightBottomLytMB);
                innerRightLyt.setLayoutParams(innerRightLytParams);

                this.rightTopLyt=(LinearLayout) innerRightLyt.findViewById(R.id.dialog_video_play_bottom_inner_right_top_lyt);

                // The author, caption, topic, location and like/comment overlays are set up only
                // when item info was given.
                if (mMyCommunityItemInfo != null) {
                    bottomLytParams.width = screenWidth;
                    this.bottomLyt.setLayoutParams(bottomLytParams);

                    int leftM = (int) (this.screenWidth * 0.01f);

                    // The left column takes 72% of width, leaving room for the right action
                    // column.
                    innerLytParams.width = (int) (this.screenWidth * 0.72f);
                    innerLytParams.setMargins((int) (0.068f * this.screenWidth), (int) (0.065f * this.screenWidth), (int) (0.06f * this.screenWidth), bottomLytMB);
                    this.leftInnerLyt.setLayoutParams(innerLytParams);

                    String usrPhone = mMyCommunityItemInfo.getPhone();
                    String comment = mMyCommunityItemInfo.getComment();
                    String nickName = mMyCommunityItemInfo.getUserName();

                    this.usrNameLyt = (LinearLayout) this.leftInnerLyt.findViewById(R.id.dialog_video_play_bottom_usr_name_lyt);
                    ViewGroup.MarginLayoutParams usrNameLytParams = (ViewGroup.MarginLayoutParams) this.usrNameLyt.getLayoutParams();
                    usrNameLytParams.setMargins(0, 0, 0, (int) (this.screenWidth * 0.025f));
                    this.usrNameLyt.setLayoutParams(usrNameLytParams);

                    this.usrIconL = (int) (this.screenWidth * 0.1f);
                    this.usrIcon = (ImageView) this.usrNameLyt.findViewById(R.id.dialog_video_play_bottom_usr_icon);
                    ViewGroup.MarginLayoutParams usrIconParams = (ViewGroup.MarginLayoutParams) this.usrIcon.getLayoutParams();
                    usrIconParams.width = this.usrIconL;
                    usrIconParams.height = this.usrIconL;
                    usrIconParams.setMargins(0,0, 0, 0);
                    this.usrIcon.setLayoutParams(usrIconParams);

                    // Name size follows the app's text-size setting: 1, 2 or 3 give 3.8%, 4.0% or
                    // 4.2% of width, and any other value keeps 4.5%. For example, width 1080 with
                    // setting 1 gives 41.04 px.
                    float usrNameTxtSize = this.screenWidth * 0.045f;
                    if (MyApplication.appTxtSize == 1) {
                        usrNameTxtSize = this.screenWidth * 0.038f;
                    } else if (MyApplication.appTxtSize == 2) {
                        usrNameTxtSize = this.screenWidth * 0.040f;
                    } else if (MyApplication.appTxtSize ==3){
                        usrNameTxtSize=this.screenWidth*0.042f;
                    } else {

                    }
                    float tsTxtSize = this.screenWidth * 0.038f;
                    if (MyApplication.appTxtSize == 1) {
                        tsTxtSize = this.screenWidth * 0.032f;
                    } else if (MyApplication.appTxtSize == 2) {
                        tsTxtSize = this.screenWidth * 0.034f;
                    } else if (MyApplication.appTxtSize == 3) {
                        tsTxtSize = this.screenWidth * 0.036f;
                    } else {

                    }

                    this.usrNameTxt = (TextView) this.usrNameLyt.findViewById(R.id.dialog_video_play_bottom_usr_name);

                    this.usrNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrNameTxtSize);

                    this.usrNameTxt.setPadding((int) (this.screenWidth * 0.018f), (int) (this.screenWidth * 0.035f), (int) (this.screenWidth * 0.02f), (int) (this.screenWidth * 0.025f));
                    this.usrNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    this.usrNameTxt.setOnClickListener(this);

                    String iconName = mMyCommunityItemInfo.getIconUniqName();
                    String iconUrl = mMyCommunityItemInfo.getIconUrl();

                    this.usrIcon.setOnClickListener(new IconListener());

                    this.crtTsTextView = (TextView) this.usrNameLyt.findViewById(R.id.dialog_video_play_bottom_crt_ts);
                    this.crtTsTextView.setPadding(0, (int) (this.screenWidth * 0.035f), 0, (int) (this.screenWidth * 0.025f));
                    this.crtTsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsTxtSize);
                    this.crtTsTextView.setText("");
                    this.crtTsTextView.setText(MyDateUtil.transferDateFormate1(mMyCommunityItemInfo.getDate()));

                    // Shows the author's name only when both name and icon URL are known; a
                    // locally stored remark takes priority over the nickname. Otherwise the row
                    // stays invisible until runGetIsMyType returns author info.
                    if (!nickName.isEmpty() && !mMyCommunityItemInfo.getIconUrl().isEmpty()) {
                        String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, usrPhone);
                        usrNameTxt.setText(remark.isEmpty() ? nickName : remark);

                        setAuthorIcon(iconName,iconUrl);
                    }else{
                        this.usrNameLyt.setVisibility(View.INVISIBLE);
                    }

                    float contentTxtSize = this.screenWidth * 0.04f;
                    if (MyApplication.appTxtSize == 1) {
                        contentTxtSize = this.screenWidth * 0.035f;
                    } else if (MyApplication.appTxtSize == 2) {
                        contentTxtSize = this.screenWidth * 0.037f;
                    } else if (MyApplication.appTxtSize == 3) {
                        contentTxtSize = this.screenWidth * 0.039f;
                    } else {

                    }
                    int topicIconMH = (int) (this.screenWidth * 0.015f);
                    this.content = (TextView) this.leftInnerLyt.findViewById(R.id.dialog_video_play_bottom_content);

                    // The caption is limited to two lines with an ending ellipsis; a tap opens the
                    // full text and a long press opens the copy dialog.
                    this.content.setLineSpacing(0.015f * this.screenWidth, 1f);
                    this.content.setPadding(leftM, topicIconMH, (int) (this.screenWidth * 0.035f), topicIconMH);
                    this.content.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
                    this.content.setText(comment);
                    this.content.setOnLongClickListener(this);
                    this.content.setMaxLines(2);
                    this.content.setEllipsize(TextUtils.TruncateAt.END);//截断

                    this.content.setOnClickListener(this);

                    this.topicLyt = (LinearLayout) this.leftInnerLyt.findViewById(R.id.dialog_video_play_topic_lyt);
                    this.topicLyt.setOnClickListener(this);
                    View topicIcon = this.topicLyt.findViewById(R.id.dialog_video_play_topic_icon);
                    TextView topicTxt = (TextView) this.topicLyt.findViewById(R.id.dialog_video_play_topic_txt);
                    String topicStr = mMyCommunityItemInfo.getTopic0();
                    // An empty topic sets the row to GONE so the rows below move up; INVISIBLE
                    // would leave a gap.
                    if (topicStr.isEmpty()) {
                        this.topicLyt.setVisibility(View.GONE);
                    } else {
                        this.topicLyt.setVisibility(View.VISIBLE);
                        int topicIconL = (int) (this.screenWidth * 0.035f);

                        ViewGroup.MarginLayoutParams topicLytParams = (ViewGroup.MarginLayoutParams) this.topicLyt.getLayoutParams();
                        topicLytParams.setMargins(leftM, (int) (this.screenWidth * 0.0f), 0, (int) (this.screenWidth * 0.0f));
                        this.topicLyt.setLayoutParams(topicLytParams);

                        ViewGroup.MarginLayoutParams topicIconParams = (ViewGroup.MarginLayoutParams) topicIcon.getLayoutParams();
                        topicIconParams.width = topicIconL;
                        topicIconParams.height = topicIconL;
                        topicIconParams.setMargins(0, 0, (int) (this.screenWidth * 0.005f), 0);
                        topicIcon.setLayoutParams(topicIconParams);

                        topicTxt.setPadding(0, topicIconMH, (int) (this.screenWidth * 0.035f), topicIconMH);
                        // Same 1/2/3/other text-size ladder as the location text: 3.3%, 3.45%,
                        // 3.65% or 3.8% of width.
                        topicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.appTxtSize == 1 ? this.screenWidth * 0.033f : MyApplication.appTxtSize == 2 ? this.screenWidth * 0.0345f : MyApplication.appTxtSize == 3 ? this.screenWidth * 0.0365f : this.screenWidth * 0.038f);

                        topicTxt.setText(topicStr);
                    }


                    int iconL = (int) (screenWidth * 0.105f);
                    int iconMW = (int) (screenWidth * 0.01f);
                    int iconP = (int) (screenWidth * 0.023f);
                    int iconOffssetP = (int) (screenWidth * 0.002f);
                    innerRightSubLyt1 = (LinearLayout) rightTopLyt.findViewById(R.id.dialog_video_play_bottom_inner_right_sublyt1);
                    innerRightSubLyt2 = (LinearLayout) rightTopLyt.findViewById(R.id.dialog_video_play_bottom_inner_right_sublyt2);
                    innerRightSubLyt1.setOnClickListener(this);
                    // A long press on the like area opens LikeLongClickListener's user list, while
                    // a tap toggles the like.
                    innerRightSubLyt1.setOnLongClickListener(new LikeLongClickListener());
                    innerRightSubLyt2.setOnClickListener(this);
                    int marginW = (int) (this.screenWidth * 0.015f);
                    ViewGroup.MarginLayoutParams innerRightSybLyt1Params = (ViewGroup.MarginLayoutParams) innerRightSubLyt1.getLayoutParams();
                    innerRightSybLyt1Params.setMargins(marginW, (int) (screenWidth * 0.018f), marginW, 0);
                    innerRightSubLyt1.setLayoutParams(innerRightSybLyt1Params);

                    ViewGroup.MarginLayoutParams innerRightSybLyt2Params = (ViewGroup.MarginLayoutParams) innerRightSubLyt2.getLayoutParams();
                    innerRightSybLyt2Params.setMargins(marginW, (int) (screenWidth * 0.015f), marginW, 0);
                    innerRightSubLyt2.setLayoutParams(innerRightSybLyt2Params);

                    icon1 = (ImageView) innerRightSubLyt1.findViewById(R.id.dialog_video_play_bottom_inner_right_icon1);
                    final ImageView icon2 = (ImageView) innerRightSubLyt2.findViewById(R.id.dialog_video_play_bottom_inner_right_icon2);

                    icon1.setPadding(iconP, iconP, iconP, 0);
                    icon2.setPadding(iconP, iconP - iconOffssetP, iconP, iconOffssetP);

                    ViewGroup.MarginLayoutParams icon1Params = (ViewGroup.MarginLayoutParams) icon1.getLayoutParams();
                    icon1Params.width = iconL;
                    icon1Params.height = iconL;
                    icon1Params.setMargins(iconMW, 0, iconMW, 0);
                    icon1.setLayoutParams(icon1Params);

                    ViewGroup.MarginLayoutParams icon2Params = (ViewGroup.MarginLayoutParams) icon2.getLayoutParams();
                    icon2Params.width = iconL;
                    icon2Params.height = iconL;
                    icon2Params.setMargins(iconMW, 0, iconMW, 0);
                    icon2.setLayoutParams(icon2Params);

                    icon1.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon1, mActivity));
                    icon2.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon2, mActivity));

                    int icon3L = (int) (screenWidth * 0.11f);
                    int icon3P = (int) (screenWidth * 0.023f);
                    icon3 = (ImageView) rightTopLyt.findViewById(R.id.dialog_video_play_bottom_inner_right_icon3);
                    ViewGroup.MarginLayoutParams icon3Params = (ViewGroup.MarginLayoutParams) icon3.getLayoutParams();
                    icon3Params.width = icon3L;
                    icon3Params.height = icon3L;
                    icon3Params.setMargins(0, (int) (screenWidth * 0.025f), 0, (int) (screenWidth * 0.0f));
                    icon3.setLayoutParams(icon3Params);
                    icon3.setPadding(icon3P, icon3P, icon3P, icon3P);
                    icon3.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon3, mActivity));
                    icon3.setOnClickListener(this);

                    int icon4P = (int) (screenWidth * 0.025f);
                    this.icon4 = (ImageView) innerRightLyt.findViewById(R.id.dialog_video_play_bottom_inner_right_icon4);
                    ViewGroup.MarginLayoutParams icon4Params = (ViewGroup.MarginLayoutParams) icon4.getLayoutParams();
                    icon4Params.width = icon3L;
                    icon4Params.height = icon3L;
                    icon4Params.setMargins(0, (int) (screenWidth * 0.025f), 0, (int) (screenWidth * 0.02f));
                    this.icon4.setLayoutParams(icon4Params);
                    this.icon4.setPadding(icon4P, icon4P, icon4P, icon4P);

                    this.icon4.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon4, mActivity));
                    this.icon4.setOnClickListener(this);

                    // Count text follows the size setting: 1, 2 or 3 give 2.7%, 3.0% or 3.3% of
                    // width, and any other value keeps 3.8%.
                    float countTxtSize = this.screenWidth * 0.038f;
                    if (MyApplication.appTxtSize == 1) {
                        countTxtSize = this.screenWidth * 0.027f;
                    } else if (MyApplication.appTxtSize == 2) {
                        countTxtSize = this.screenWidth * 0.030f;
                    } else if (MyApplication.appTxtSize == 3) {
                        countTxtSize = this.screenWidth * 0.033f;
                    } else {

                    }
                    // Negative top padding pulls each count up toward its icon.
                    int countTxtPT = -(int) (screenWidth * 0.005f);
                    this.discussCountTxt = (TextView) innerRightSubLyt2.findViewById(R.id.dialog_video_play_bottom_inner_right_txt2);
                    this.likeCountTxt = (TextView) innerRightSubLyt1.findViewById(R.id.dialog_video_play_bottom_inner_right_txt1);
                    discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTxtSize);
                    likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTxtSize);
                    likeCountTxt.setPadding(0, countTxtPT, 0, 0);
                    discussCountTxt.setPadding(0, countTxtPT, 0, 0);

                    likeCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    discussCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    // Initial counts come from item info; the like count is replaced when
                    // MSG_REFRESH_LIKE_COUNT arrives.
                    discussCountTxt.setText(NumUtil.transferToWan(mMyCommunityItemInfo.getDiscussCount(), false));
                    likeCountTxt.setText(NumUtil.transferToWan(mMyCommunityItemInfo.getlikeCount(), false));

                    locationLyt = (LinearLayout) bottomLyt.findViewById(R.id.dialog_video_play_bottom_location_lyt);
                    // The location row is configured and shown only for items with an address.
                    if (!mMyCommunityItemInfo.getAddress().isEmpty()) {
                        locationLyt.setOnClickListener(this);
                        ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
                        locationLytParams.setMargins(leftM-(int) (this.screenWidth * 0.005f), (int) (this.screenWidth * 0.025f), 0, 0);
                        locationLyt.setLayoutParams(locationLytParams);
                        locationLyt.setVisibility(View.VISIBLE);

                        int locationIconL = (int) (screenWidth * 0.05f);
                        int i = screenWidth * 0;
                        ImageView locationIcon = (ImageView) locationLyt.findViewById(R.id.dialog_video_play_bottom_location_icon);
                        ViewGroup.MarginLayoutParams locationIconParams = (ViewGroup.MarginLayoutParams) locationIcon.getLayoutParams();
                        locationIconParams.width = locationIconL;
                        locationIconParams.height = locationIconL;
                        locationIconParams.setMargins(0, 0, (int) (screenWidth * 0.01f), 0);
                        locationIcon.setLayoutParams(locationIconParams);
                        // A recommended place gets the shop icon and a plain address gets the pin
                        // icon, matching the two tap actions in onClick.
                        if(mMyCommunityItemInfo.getIfPoiRecommend()){
                            locationIcon.setImageResource(R.drawable.video_shop);
                        }else {
                            locationIcon.setImageResource(R.drawable.video_location);
                        }
                        TextView locationTxt = (TextView) locationLyt.findViewById(R.id.dialog_video_play_bottom_location_txt);
                        locationTxt.setPadding(0, 0, (int) (screenWidth * 0.045f), 0);
                        locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, MyApplication.appTxtSize == 1 ? this.screenWidth * 0.033f : MyApplication.appTxtSize == 2 ? this.screenWidth * 0.0345f : MyApplication.appTxtSize == 3 ? this.screenWidth * 0.0365f : this.screenWidth * 0.038f);

                        locationTxt.setText(StringUtil.getAddress(mMyCommunityItemInfo.getAddress()));
                    }

                    bottomLyt.setVisibility(View.VISIBLE);
                }

                // The seek bar row is laid out now but shown later, by showSeekBar, and only for
                // videos at least showSeekBarDuration long.
                this.seekBarLyt = (LinearLayout) this.mView.findViewById(R.id.dialog_video_play_seekbar_lyt);
                ViewGroup.MarginLayoutParams seekBarLytParams = (ViewGroup.MarginLayoutParams) this.seekBarLyt.getLayoutParams();
                int seekBarLytMW = (int) (this.screenWidth * 0.045f);
                seekBarLytParams.setMargins(seekBarLytMW, 0, seekBarLytMW, seekBarMB);
                this.seekBarLyt.setLayoutParams(seekBarLytParams);

                this.mSeekbar = (SeekBar) this.seekBarLyt.findViewById(R.id.dialog_video_play_seekbar);
                this.mSeekbar.setThumb(PressedButtonUtil.getThumbDrawble3(this.screenWidth, mActivity));
                this.mSeekbar.setOnSeekBarChangeListener(new OnMySeekBarChangeListener());

                mDialog = new android.app.Dialog(mActivity, R.style.subview_dialog);

                mDialog.setContentView(this.mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);

                // The dismiss listener restores the status bar and stops the seek timer; the key
                // listener routes Back through the burn check.
                mDialog.setOnDismissListener(new MyDismissListener());
                mDialog.setOnKeyListener(new MyDialogKeyListener());
                mDialog.show();

                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // Full screen width and parent height, so the dialog covers the activity.
                lp.width = this.screenWidth;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                w.setAttributes(lp);

                // From Lollipop the window draws behind both system bars. Each bottom margin
                // therefore grows by navigationBarH, and the container's top margin by
                // titleMarginTop, so content stays clear of the bars.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    innerLytParams.bottomMargin = navigationBarH + bottomLytMB;
                    leftInnerLyt.setLayoutParams(innerLytParams);

                    seekBarLytParams.bottomMargin = navigationBarH + seekBarMB;
                    this.seekBarLyt.setLayoutParams(seekBarLytParams);

                    innerRightLytParams.bottomMargin = navigationBarH + rightBottomLytMB;
                    innerRightLyt.setLayoutParams(innerRightLytParams);

                    containerLayoutParams.setMargins(0, titleMarginTop + containerLayoutMT, 0, navigationBarH + containerLayoutMB);
                    this.containerLayout.setLayoutParams(containerLayoutParams);
                }

                // Keeps the screen on while the window is shown; the player also asked for this
                // through setScreenOnWhilePlaying.
                w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮

                try {
                    // Blocks screenshots in burn mode and for items whose download is disallowed,
                    // unless the viewer is the author.
                    if(this.burnMode||(mMyCommunityItemInfo != null && !mMyCommunityItemInfo.getAllowDownload() && !myPhone.equals(mMyCommunityItemInfo.getPhone()))){
                        w.addFlags(WindowManager.LayoutParams.FLAG_SECURE); // 禁止截屏
                    }
                }catch (Exception e){

                }

                w.setWindowAnimations(R.style.dialogWindowAnim7);
                // Network video slides in now, with the spinner running. A device file waits for
                // onPrepared to call showDialog, so it appears with the first frame ready.
                if(!localExists) {
                    showDialog();
                }
                // Schedules the flag timer task 333 ms after the dialog is shown.
                MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
            }
        } catch (Exception e) {
            // On failure the global flag is cleared so later dialogs can open, and the error
            // message is shown.
            MyApplication.isShowingDialog = false;
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }
    /**
     * Given to DiscussDialog so it can pause the video; the position is saved so a resume or a
     * recreated surface continues from there.
     */
    public class MyVideoListener implements DiscussDialog.VideoListener{

        @Override
        public void pausePlaying() {
            try {
                if (mPlayer.isPlaying()) {
                    currentPosition = mPlayer.getCurrentPosition();
                    mPlayer.pause();
                    showOperationLyt();
                }
            }catch (Exception e){

            }
        }
    }

    private class MyDismissListener implements DialogInterface.OnDismissListener {
        /**
         * Replaces the activity's system-UI flags with only the light-status-bar flag on Android M
         * and later, undoing the change made when the dialog opened, then stops the seek-bar
         * timer.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = mActivity.getWindow();
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            } catch (Exception e) {

            }
            stopShowSeekBar();
        }
    }

    /**
     * Handles Back only on key-up, so it acts once per press. Returning true stops the dialog's
     * default cancel, so Back always goes through the burn check and the animated dismissal.
     */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (burnMode) {
                    showExitDialog();
                } else {
                    dismissDialog();
                }
                return true;
            }
            return false;
        }
    }

    private void stopShowSeekBar() {
        if (this.playTimer != null) {
            this.playTimer.cancel();
            this.playTimer = null;
        }
    }

    /**
     * Replaces any running timer with a new one that updates the seek bar every 30 ms starting
     * now, about 33 updates per second.
     */
    private void startShowSeekBarPostion() {
        try {
            if (this.playTimer != null) {
                this.playTimer.cancel();
                this.playTimer = null;
            }
            this.playTimer = new Timer();
            this.playTimer.scheduleAtFixedRate(new SeekBarTimeTask(), 0, 30L);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the Timer's thread and copies the player position into the seek bar; it skips
     * updates while the duration is not yet known (0 or less).
     */
    private class SeekBarTimeTask extends TimerTask {
        @Override
        public void run() {
            try {
                int cp, d;
                if (mPlayer != null) {
                    cp = mPlayer.getCurrentPosition();
                    d = mPlayer.getDuration();
                    if (d > 0) {
                        mSeekbar.setProgress(cp);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Seeks while the thumb is dragged. Playback pauses when a drag starts and resumes when it
     * ends only if the play button is hidden, that is, if the user had not paused the video before
     * dragging.
     */
    private class OnMySeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                // fromUser excludes the timer's own setProgress calls, which would otherwise seek
                // on every tick.
                if (fromUser && mPlayer != null) {
                    int d = mPlayer.getDuration();

                    if (d > 0) {
                        mPlayer.seekTo(progress);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            try {
                stopShowSeekBar();
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (mPlayer != null) {
                    int d = mPlayer.getDuration();
                    if (d > 0) {
                        // A video paused by the user shows the play button, so it stays paused
                        // after the drag.
                        if (operationBtn.getVisibility() != View.VISIBLE && !mPlayer.isPlaying()) {
                            mPlayer.start();
                            startShowSeekBarPostion();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }




    /**
     * Dismiss callback for the homepage, user-list and chat dialogs. Both overloads clear the
     * activity's light-status-bar flag, as on opening, so the status icons stay light over the
     * video.
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss(boolean isInMyCareList) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = mActivity.getWindow();
                    int flag = window.getDecorView().getSystemUiVisibility();
                    flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onDismiss() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = mActivity.getWindow();
                    int flag = window.getDecorView().getSystemUiVisibility();
                    flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            } catch (Exception e) {

            }
        }
    }

    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {

        int startOffset = 0;

        MyLeftOutListener(int startOffset) {
            this.startOffset = startOffset;
        }

        @Override
        public void leftOut() {
        }
    }

    /**
     * Plays a burst of 18 small images around the container's centre. Each image fades in and out
     * while growing from zero scale and moving to a point on a circle whose radius is 38.8% of
     * width. Each image removes itself from the container when its fade ends.
     */
    private void showBlastAnim() {
        try {

            int num = 18;//爆炸数量
            List<Animator> animators = new ArrayList<>();
            int l = (int) (this.screenWidth * 0.09f);
            int length = (int) (this.screenWidth * 0.388f);
            int length2 = length * length;
            int duration = 888;
            for (int i = 0; i < num; i++) {
                // A new Random is created for each particle to pick its delay and horizontal
                // offset.
                Random random = new Random();
                final ImageView imageView = new ImageView(this.mActivity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(l, l);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                params.setMargins(0, 0, 0, 0);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setAlpha(0.0f);
                switch (i % 5) {
                    case 0:
                        imageView.setImageResource(R.drawable.blast0);
                        break;
                    case 1:
                        imageView.setImageResource(R.drawable.blast1);
                        break;
                    case 2:
                        imageView.setImageResource(R.drawable.blast2);
                        break;
                    case 3:
                        imageView.setImageResource(R.drawable.blast3);
                        break;
                    case 4:
                        imageView.setImageResource(R.drawable.blast4);
                        break;
                }

                // Random start delay of 0–187 ms, so the particles do not all launch together.
                int delay = random.nextInt(188);
                // x is uniform in [−length, length]; for example, width 1080 gives length 419 and
                // x between −419 and 419.
                int x = random.nextInt(2 * length + 1) - length;
                // y completes the circle; for example, length 419 and x = 200 give y = √(175561 −
                // 40000) ≈ 368. abs keeps the root real.
                int y = (int) Math.sqrt(Math.abs(length2 - x * x));
                // Even-indexed particles fly upward and odd ones downward, so both halves of the
                // circle are used.
                y *= (i % 2 == 0 ? -1 : 1);
                containerLayout.addView(imageView);

                ObjectAnimator oa1 = ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 0.8f, 0.9f, 0.8f, 0f);
                oa1.setDuration(duration);
                oa1.setStartDelay(delay);
                oa1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the view when its fade ends stops repeated likes from piling up
                        // views in the container.
                        containerLayout.removeView(imageView);
                    }
                });
                oa1.start();
                animators.add(oa1);

                ObjectAnimator oa2 = ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f);
                oa2.setDuration(duration);
                oa2.setStartDelay(delay);
                oa2.start();
                animators.add(oa2);

                ObjectAnimator oa3 = ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f);
                oa3.setDuration(duration);
                oa3.setStartDelay(delay);
                oa3.start();
                animators.add(oa3);

                ObjectAnimator oa4 = ObjectAnimator.ofFloat(imageView, "translationX", 0, x);
                oa4.setDuration(duration);
                oa4.setStartDelay(delay);
                oa4.start();
                animators.add(oa4);

                ObjectAnimator oa5 = ObjectAnimator.ofFloat(imageView, "translationY", 0, y);
                oa5.setDuration(duration);
                oa5.setStartDelay(delay);
                oa5.start();
                animators.add(oa5);
            }

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animators);
            animatorSet.setStartDelay(0);
            animatorSet.start();
        } catch (Exception e) {

        }
    }

    /**
     * Heart feedback for a like. The heart grows and fades in over 250 ms, holds, then fades out
     * from 400 ms to 650 ms; the particle burst plays at the same time. It starts only when no
     * animation is attached to the heart view.
     */
    private void showDoubleClickLikeAnim() {
        try {
            if (this.doubleClickLikeImg.getAnimation() == null) {
                android.view.animation.AnimationSet anim = new android.view.animation.AnimationSet(true);
                android.view.animation.ScaleAnimation a1 = new android.view.animation.ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                a1.setDuration(250);
                a1.setFillAfter(true);
                android.view.animation.AlphaAnimation a2 = new android.view.animation.AlphaAnimation(0.0f, 1.0f);
                a2.setDuration(250);
                a2.setFillAfter(true);
                android.view.animation.AlphaAnimation a3 = new android.view.animation.AlphaAnimation(1.0f, 0.0f);
                a3.setStartOffset(400);
                a3.setDuration(250);
                anim.setInterpolator(new DecelerateInterpolator());
                anim.addAnimation(a1);
                anim.addAnimation(a2);
                anim.addAnimation(a3);

                this.doubleClickLikeImg.startAnimation(anim);

                showBlastAnim();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Long press on the like area: pauses playback and, with a network connection, opens a
     * UserListDialog for this item's name without its leading dot. Returning true keeps the tap
     * handler from also toggling the like.
     */
    private class LikeLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            try {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    showOperationLyt();
                }
                boolean networkAvailable = MyNetWorkUtil.isNetworkAvailable(mActivity);
                if (networkAvailable) {
                    String imgName = mMyCommunityItemInfo.getFilmUniqName();
                    if (".".equals(imgName.substring(0, 1))) {
                        imgName = imgName.substring(1, imgName.length());
                    }
                    UserListDialog mUserListDialog = new UserListDialog(mActivity, 5);
                    mUserListDialog.setDismissListener(new SubViewDismissListener());
                    mUserListDialog.setImageName(imgName);
                    mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
                    mUserListDialog.showDialog();

                }

            } catch (Exception e) {

            }
            return true;
        }
    }

    /**
     * Opens the comment dialog over a dimmed background when the player is not closing, item info
     * exists and the network is available; otherwise it shows a toast or does nothing. The dialog
     * is given the comment-count text view and a listener that pauses playback.
     */
    private void showDiscussDialog(Boolean ifVibrator) {
        try {
            if(!dismiss) {
                if (mMyCommunityItemInfo != null) {
                    if (ifVibrator) {
                        new VibratorUtil(mActivity).startVibrator();
                    }
                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                        showDarkBg();
                        DiscussDialog mDiscussDialog = new DiscussDialog(mActivity, null, discussCountTxt);
                        mDiscussDialog.setVideoListener(new MyVideoListener());
                        mDiscussDialog.setIsWithImage(false);
                        mDiscussDialog.setBackgroundWhite(true);
                        mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss());
                        mDiscussDialog.showDialog(mMyCommunityItemInfo, mMyCommunityItemInfo.getEdittingDiscuss());
                    } else {
                        MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fades out the dimming layer when the comment dialog closes.
     */
    private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss{
        @Override
        public void onDismiss() {
            hideDarkBg();
        }
    }


    /**
     * Shows the author icon from the local file ".usrIcon" + iconName with a 255 ms fade-in when
     * that file exists. Otherwise it fetches the icon on a worker thread, which also writes the
     * file for next time.
     */
    private void setAuthorIcon(String iconName,String iconUrl) {
        try {
            Bitmap imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
            if (imgIconFromCache != null) {
                this.usrIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, this.usrIconL), mActivity));

                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this.usrIcon.getDrawable(), "alpha", 0x00, 0xff);
                objectAnimator.setDuration(255);//设置动画时间
                objectAnimator.start();
            } else {
                new Thread(new UsrIconRunnable(this,iconName,iconUrl)).start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Icon tap: vibrates, dims the background and opens the author's info dialog, with the chat
     * button forced on and the local remark passed in.
     */
    private class IconListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                showDarkBg();

                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, mMyCommunityItemInfo.getPhone());
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, mMyCommunityItemInfo.getPhone(), 1, remark, 0);
                MyUserInfo info = new MyUserInfo(mMyCommunityItemInfo.getPhone(), mMyCommunityItemInfo.getUserName(), mMyCommunityItemInfo.getIconUrl(),mMyCommunityItemInfo.getIconUniqName());
                mUsrInfoDialog.setProvinceAndCity(mMyCommunityItemInfo.getProvince(), mMyCommunityItemInfo.getCity());
                mUsrInfoDialog.setForceShowChatBtn();
                mUsrInfoDialog.setShowChatBtn();
                mUsrInfoDialog.setUsrDialogListener(new MyUsrDialogListener());
                // Passes the current flags with the light-status bit cleared, so UsrInfoDialog can
                // restore this look when it closes.
                mUsrInfoDialog.setOriginalSystemUiVisibility(mActivity.getWindow().getDecorView().getSystemUiVisibility() & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                mUsrInfoDialog.showDialog();
            }catch (Exception e){

            }
        }
    }

    /**
     * Fades out the dimming layer when the user-info dialog closes.
     */
    private class MyUsrDialogListener implements UsrInfoDialog.UsrDialogListener {
        @Override
        public void dismiss() {
            hideDarkBg();
        }
    }
    /**
     * Called by the homepage after the remark changes: an empty remark falls back to the nickname.
     */
    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {
        @Override
        public void refresh(String remark) {
            if (remark.isEmpty()) {
                usrNameTxt.setText(mMyCommunityItemInfo.getUserName());
            } else {
                usrNameTxt.setText(remark);
            }
        }
    }

    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
        this.mDismissListener = l;
    }

    /**
     * Runs on myHandler's thread and applies the results of worker threads and delayed steps to
     * the views and player.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    try {
                        // stop() can throw when the player is not in a stoppable state; it is
                        // caught on its own so release() still runs.
                        mPlayer.stop();
                    } catch (Exception e) {

                    }
                    mPlayer.release();
                    mDialog.dismiss();
                    mDialog = null;
                    // In burn mode the cached copy and any partial .tmp file are deleted, using
                    // the same names downloadVideo builds from httpUrlPath, so the video cannot be
                    // replayed from cache.
                    if(burnMode){
                        try {
                            String encodedImageName = ".";
                            encodedImageName = encodedImageName + MyAppSecurityUtil.getStringMD5(httpUrlPath) + ".burn" + ".mp4";
                            String tempImgName = encodedImageName + ".tmp";
                            File tempFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + tempImgName);
                            File file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/" + encodedImageName);
                            tempFile.delete();
                            file.delete();
                        }catch (Exception e){

                        }
                    }
                    break;
                case MSG_HIDE_OPERATION:
                    hideOperationLyt();
                    break;
                case MSG_HIDE_BG:
                    // Waits another 222 ms after the message's own delay before fading the cover,
                    // for 444 ms in all from onPrepared.
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideImgBgAnim();
                        }
                    }, 222);
                    break;
                case MSG_START_PLAY:
                    // Playback starts first, and the cover fades 222 ms later, so the first frames
                    // are already on the surface when it disappears.
                    mPlayer.start();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideImgBgAnim();
                        }
                    }, 222);
                    break;
                case MSG_SHOW_OPERATION:
                    showOperationLyt();
                    break;
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case MSG_REFRESH_LIKE_COUNT:
                    // Icon and count colour follow isMyType; the new state and count are written
                    // back into the item info, so other views using the same object see them.
                    if (isMyType) {
                        icon1.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon1_like, mActivity));
                        likeCountTxt.setTextColor(likeColor);
                    } else {
                        icon1.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.video_icon1, mActivity));
                        likeCountTxt.setTextColor(0xffe6e6e6);
                    }
                    likeCountTxt.setText(NumUtil.transferToWan(msg.arg1, false));

                    mMyCommunityItemInfo.setLikeInfo(isMyType?1:0,msg.arg1,false);

                    // Only runGetIsMyType attaches author info: it fills the author row, stores
                    // the values in the item info and reveals the row that showVideoPlayDialog
                    // hid.
                    if(msg.obj!=null) {
                        try {
                            JSONObject usrJo = (JSONObject) msg.obj;
                            String usrPhone = usrJo.getString("phone");
                            String nickName=usrJo.getString("nickname");
                            String iconUrl = usrJo.getString("iconUrl");
                            String iconName = usrJo.getString("iconName");
                            String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, usrPhone);

                            usrNameTxt.setText(remark.isEmpty() ? nickName : remark);
                            setAuthorIcon(iconName,iconUrl);
                            mMyCommunityItemInfo.setUserName(nickName);
                            mMyCommunityItemInfo.setIconUniqName(iconName);
                            mMyCommunityItemInfo.setIconUrl(iconUrl);
                            usrNameLyt.setVisibility(View.VISIBLE);
                        }catch (Exception e){

                        }
                    }

                    break;
                case MSG_REFRESH_ICON:
                    try {
                        // The fade-in runs only when no icon was shown before, so replacing a
                        // cached icon does not flicker.
                        boolean nopic = usrIcon.getDrawable() == null;
                        usrIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
                        if(nopic) {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(usrIcon.getDrawable(), "alpha", 0x00, 0xff);
                            objectAnimator.setDuration(255);//设置动画时间
                            objectAnimator.start();
                        }
                    }catch (Exception e){

                    }
                    break;
                case MSG_SET_SEEKBAR:
                    mSeekbar.setProgress(msg.arg1);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the player whenever the surface is created, including after it was destroyed, from
     * whatever source videoPath now names.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initPlayer(videoPath,localExists,holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Called when the surface goes away, for example when the activity goes to the background. It
     * saves the position if playing, frees the player and sets beDestroy so the next preparation
     * stays paused. Network video shows its cover again until the next preparation.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            this.containerLayout.setOnClickListener(null);

            beDestroy = true;
            if(!this.localExists) {
                this.imgBg.setVisibility(View.VISIBLE);
            }

            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    currentPosition = mPlayer.getCurrentPosition();
                }
                mPlayer.stop();
                mPlayer.release();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Runs when the player is ready, only if the dialog is still showing. It installs the gesture
     * listeners, restores the position, slides the dialog in and chooses between resuming, staying
     * paused and starting after a delay. For network video on a fresh open it also starts the
     * cache download, and it sets up the seek bar.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            if (mDialog.isShowing()) {
                final MyTouchListener myTouchListener = new MyTouchListener(true);
                MyLongListener myLongListener = new MyLongListener();

                // Gestures are installed only now, so taps before preparation do not reach the
                // player. The same listener is also attached to every overlay view, so swipes work
                // anywhere on screen.
                this.containerLayout.setOnTouchListener(myTouchListener);
                this.containerLayout.setOnLongClickListener(myLongListener);

                if (mMyCommunityItemInfo != null) {
                    try {
                        bottomLyt.setOnTouchListener(myTouchListener);

                        usrIcon.setOnTouchListener(myTouchListener);
                        usrNameTxt.setOnTouchListener(myTouchListener);
                        crtTsTextView.setOnTouchListener(myTouchListener);
                        content.setOnTouchListener(myTouchListener);
                        locationLyt.setOnTouchListener(myTouchListener);
                        topicLyt.setOnTouchListener(myTouchListener);

                        innerRightSubLyt1.setOnTouchListener(myTouchListener);
                        innerRightSubLyt2.setOnTouchListener(myTouchListener);
                        icon4.setOnTouchListener(myTouchListener);
                        icon3.setOnTouchListener(myTouchListener);
                        bottomLyt.setOnLongClickListener(myLongListener);
                    } catch (Exception e) {

                    }
                }


                // Preparation finished, so the network loading indicator is stopped and hidden.
                mImgVwLoading.clearAnimation();
                mImgVwLoading.setVisibility(View.INVISIBLE);

                class MyOnSeekPosCompleteListener implements MediaPlayer.OnSeekCompleteListener {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {

                    }
                }
                mp.setOnSeekCompleteListener(new MyOnSeekPosCompleteListener());

                // Restores the position saved by a pause or by surface loss, then resets it so the
                // next preparation starts from 0.
                if (currentPosition > 0) {
                    mp.seekTo(currentPosition);
                    currentPosition = 0;
                }else{
                    mp.seekTo(0);
                }

                // For device files this is the first showDialog call; for network video the view
                // is already visible and the call does nothing.
                showDialog();

                // Preparation triggered by a switch to the cached file: with looping on it starts
                // at once and hides the play button and cover; with looping off it stays paused.
                if (reload) {
                    reload = false;
                    if (looping) {
                        mp.start();
                        hideOperationLyt();
                        hideImgBgAnim();
                    }
                } else {

                    // After surface loss the video stays paused with the play button, and the
                    // cover fades through MSG_HIDE_BG; device and network sources take the same
                    // 222 ms delay.
                    if (beDestroy) {
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                        showOperationLyt();

                        if (prepareLocal) {
                            myHandler.sendEmptyMessageDelayed(MSG_HIDE_BG, 222);
                        } else {
                            myHandler.sendEmptyMessageDelayed(MSG_HIDE_BG, 222);
                        }
                    } else {
                        if (playImmediately) {
                            hideOperationLyt();

                            if (prepareLocal) {
                                class MyRunnable implements Runnable {
                                    MediaPlayer mp = null;

                                    MyRunnable(MediaPlayer mp) {
                                        this.mp = mp;
                                    }

                                    @Override
                                    public void run() {
                                        try {
                                            hideImgBgAnim();
                                            mp.start();
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // Device files start after a fixed 666 ms, giving the slide-in
                                // animation time to run before the cover fades and playback
                                // begins.
                                myHandler.postDelayed(new MyRunnable(mp), 666);
                            } else {
                                if (startTs > 0) {
                                    long endTs = System.currentTimeMillis();
                                    // Delay = min(max(prepare time ÷ 10, 588 − ms since slide-in
                                    // began), 3000). For example, 1200 ms of preparation with the
                                    // slide-in 200 ms ago gives max(120, 388) = 388 ms. When
                                    // startTs was never set, no start message is sent.
                                    myHandler.sendEmptyMessageDelayed(MSG_START_PLAY, Math.min(Math.max((endTs - startPrepareTs)/10, 588-(endTs-startTs)), 3000));
                                }
                            }
                        } else {
                            // playImmediately applies to one preparation only; later preparations
                            // start automatically again.
                            playImmediately = true;
                            operationBtn.setVisibility(View.VISIBLE);
                        }

                        beDestroy = false;

                        // Network video is copied to the device in the background, so later loops
                        // and replays can use the cached file (see reload).
                        if (!localExists) {
                            boolean networkAvailable = MyNetWorkUtil.isNetworkAvailable(mActivity);
                            if (networkAvailable) {
                                new Thread(new DownloadRunnable(videoPath, this)).start();
                            }
                        }
                    }
                }
                // Runs after every successful preparation, so the seek bar's max follows the
                // current source.
                showSeekBar(mp);
            }
        }catch (Exception e){

        }
    }
    /**
     * Runs downloadVideo for the given URL on a new thread; onPrepared starts it for network
     * video.
     */
    private static class DownloadRunnable implements Runnable{
        private String path;
        private WeakReference<VideoPlayDialog> reference;
        DownloadRunnable(String path,VideoPlayDialog obj){
            this.path=path;
            reference = new WeakReference<>(obj);
        }
        @Override
        public void run() {
            reference.get().downloadVideo(path);
        }
    }
    /**
     * Fades the seek bar in and sets its max to the duration only for videos of at least
     * showSeekBarDuration ms; when the bar is already visible, only the position timer restarts.
     */
    private void showSeekBar(MediaPlayer mp){
        try {
            int duration = mp.getDuration();
            if (duration >= showSeekBarDuration) {
                if (this.seekBarLyt.getVisibility() != View.VISIBLE) {
                    AlphaAnimation a = new AlphaAnimation(0f, 1.0f);
                    a.setDuration(333);
                    this.seekBarLyt.startAnimation(a);
                    this.seekBarLyt.setVisibility(View.VISIBLE);
                    this.mSeekbar.setMax(duration);
                }
                startShowSeekBarPostion();
            }
        }catch (Exception e){

        }
    }

    /**
     * Streams the video into the app's Downloads folder on a worker thread. The name is "." + MD5
     * of the path + ".mp4", with ".burn" before ".mp4" in burn mode. After the rename it points
     * videoPath at the cached file and sets reload, so playback switches to it at the next
     * completion or replay; the stream now playing continues unchanged.
     */
    private void downloadVideo(String path){
        File tempFile = null, file = null;
        InputStream is = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(GetDataFromServer.toServerUrl(path));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout, 5 seconds, is set on the connection.
            conn.setConnectTimeout(5 * 1000);
            String name="";
            if(this.burnMode){
                name="."+ MyAppSecurityUtil.getStringMD5(path)+".burn"+".mp4";
            }else{
                name="."+MyAppSecurityUtil.getStringMD5(path)+".mp4";
            }
            String tempName=name+".tmp";
            tempFile = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+tempName);
            file = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+name);
            // The stream is written to a .tmp file and renamed when it ends, so the final name
            // only exists for a complete file. If either file already exists the download is
            // skipped, so a second download never writes the same .tmp; a .tmp left by an
            // earlier run of the app is written over.
            if (!file.exists()&&(!tempFile.exists()||tempFile.lastModified()<classLoadedTs)) {
                is = conn.getInputStream();
                fos = new FileOutputStream(tempFile);
                bis = new BufferedInputStream(is);
                // Copies in 1 KB chunks until read() returns −1 at end of stream.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // The rename is what makes the finished file appear under its final name.
                tempFile.renameTo(file);
                if(this.burnMode) {
                    videoPath  = getBurnLocalPath(path);
                }else {
                    videoPath = HandleLocalBitmap.getLocalVideoPath(mActivity, path);
                }
                // localExists is set before reload, and both are read by main-thread callbacks
                // after this thread finishes.
                localExists=true;
                reload=true;
            }
        }catch (Exception e){
            // 下载失败时删除未完成的文件
            try {
                if (tempFile != null) {
                    tempFile.delete();
                }
            }catch (Exception e1){

            }
            try {
                if (file != null) {
                    file.delete();
                }
            }catch (Exception e1){

            }
        } finally {
            // The three streams are closed separately in the finally block, so a failure closing
            // one does not skip the others.
            try {
                if(fos!=null){
                    fos.close();
                }
            }catch (Exception e){

            }
            try {
                if(bis!=null){
                    bis.close();
                }
            }catch (Exception e){

            }
            try {
                if(is!=null){
                    is.close();
                }
            }catch (Exception e){

            }
        }

    }
    /**
     * Starts closing the player once: it notifies the listener, pauses playback and plays the
     * slide-out animation on the content. The player and dialog are released only when
     * MSG_DISMISS_DIALOG arrives after the animation, so the video stays on screen while it slides
     * away.
     */
    public void dismissDialog() {
        try {
            if (!dismiss) {
                this.dismiss=true;
                if (this.mDismissListener != null) {
                    this.mDismissListener.onDismiss();
                }
                if(mPlayer.isPlaying()){
                    mPlayer.pause();
                }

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
                this.mView.startAnimation(mAnimRightOut);
            }
        }catch (Exception e){

        }
    }
    /**
     * Slides the content in from the right once, when the dialog is showing and the content is
     * still invisible. It records startTs, which onPrepared uses to time the network start.
     */
    private void showDialog() {
        try{
            if(mDialog.isShowing()&&this.mView.getVisibility()!=View.VISIBLE) {
                startTs=System.currentTimeMillis();
                this.mView.setVisibility(View.VISIBLE);
                Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnimRightIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                this.mView.startAnimation(mAnimRightIn);
            }
        }catch (Exception e){

        }
    }
    /**
     * Re-prepares the same player and surface from the current videoPath, used when playback
     * switches to the cached file. Looping is turned on in the player only for device files while
     * looping is enabled, so network streams still end in onCompletion, where the switch to the
     * cache can happen.
     */
    private void resetPlayer() {
        try{
            if(this.localExists){
                prepareLocal=true;
            }

            mPlayer.reset();

            if (looping) {
                if (this.localExists) {
                    mPlayer.setLooping(true);
                }else{
                    mPlayer.setLooping(false);
                }
            }else{
                mPlayer.setLooping(false);
            }

            mPlayer.setDataSource(GetDataFromServer.toServerUrl(videoPath));
            mPlayer.prepareAsync();
            startPrepareTs = System.currentTimeMillis();

        }catch (Exception e){
        }
    }
    /**
     * Turns repeat playback on or off; onCompletion and resetPlayer read it.
     */
    public void setLooping(boolean b){
        looping=b;
    }
    /**
     * Chooses what happens when playback ends. With looping on, it re-prepares from the cache if a
     * download finished (reload), restarts a device file, switches to a cached copy if one now
     * exists, or otherwise stops and shows the play button. With looping off it stops the seek
     * timer, shows the play button and resets the bar.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (!rec && mMyCommunityItemInfo != null && !mMyCommunityItemInfo.getPhone().equals(myPhone) && MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                rec = true;
            }
            // Seeking back to 0 first means a later tap replays from the start, and clickScreen's
            // position-0 check can then switch to the cached file.
            mPlayer.seekTo(0);
            currentPosition=0;

            if(looping){
                if(reload) {
                    resetPlayer();
                }else{
                    if(this.localExists){
                        mp.start();
                    }else{
                        // A cached copy for the URL may exist even when this instance's download
                        // did not set reload, so the cache is checked before giving up on looping.
                        if(!this.httpUrlPath.isEmpty()&& HandleLocalBitmap.localChatVideoExists(mActivity,this.httpUrlPath)){
                            this.localExists=true;
                            this.videoPath=HandleLocalBitmap.getLocalVideoPath(mActivity,this.httpUrlPath);
                            resetPlayer();
                        }else{
                            showOperationLyt();
                        }
                    }
                }
            }else {
                stopShowSeekBar();

                showOperationLyt();

                mSeekbar.setProgress(0);
            }
        }catch (Exception e){

        }
    }

    /**
     * Clears the activity's light-status-bar flag when the caption, topic-search or
     * location-search dialog closes, keeping the status icons light over the video.
     */
    private class WordDialogDismissListener implements ZoomImgDialog.DialogDismissListener {
        @Override
        public void dismiss() {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = mActivity.getWindow();
                    int flag = window.getDecorView().getSystemUiVisibility();
                    flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }catch (Exception e){

            }
        }
    }


    /**
     * Forwards an "enter homepage" request from the user-info dialog to enterHomePage with the
     * stored user.
     */
    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {
        private MyUserInfo info;

        MyEnterHomePageDialogListener(MyUserInfo info) {
            this.info = info;
        }

        @Override
        public void enter() {
            new VibratorUtil(mActivity).startVibrator();
            enterHomePage(this.info);
        }
    }
    /**
     * Pauses playback and shows the play button, then opens the given user's homepage with the
     * same remark, dismiss and left-out callbacks as a tap on the author's name.
     */
    private void enterHomePage(MyUserInfo info) {
        try {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                showOperationLyt();
            }

            new VibratorUtil(mActivity).startVibrator();

            UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mActivity, info);
            mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
            mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
            mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
            mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
        } catch (Exception e) {

        }
    }
    /**
     * Opens a chat with the stored user. If the chat dialog is already showing, it is closed first
     * and reopened 288 ms later for the new user, giving the close time to finish.
     */
    private class MyChatBtnListener implements UsrInfoDialog.ChatBtnListener {
        private MyUserInfo info;

        MyChatBtnListener(MyUserInfo info) {
            this.info = info;
        }

        @Override
        public void chat() {
            try {
                final ChatDialog mChatDialog = mActivity.getChatDialog(false);
                if (mChatDialog.isShowing()) {
                    mChatDialog.dismissDialog();
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ChatDialog mChatDialog = mActivity.getChatDialog(false);
                                MyUserInfo userInfo = new MyUserInfo(info.getPhone(), info.getNickName(), info.getIconUrl(),info.getIconName());
                                mChatDialog.setDismissListener(new SubViewDismissListener());
                                mChatDialog.setEnterFromUserHome(false);
                                mChatDialog.showDialog(userInfo);
                            } catch (Exception e) {
                            }
                        }
                    }, 288);
                } else {
                    MyUserInfo userInfo = new MyUserInfo(info.getPhone(), info.getNickName(), info.getIconUrl(),info.getIconName());
                    mChatDialog.setEnterFromUserHome(false);
                    mChatDialog.setDismissListener(new SubViewDismissListener());
                    mChatDialog.showDialog(userInfo);
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Detects gestures on the video and overlays from raw touch coordinates. It always returns
     * false, so the views' own click and long-click listeners still receive the same events.
     */
    private class MyTouchListener implements View.OnTouchListener{

        boolean operateScreen=true;

        MyTouchListener(boolean b){
            operateScreen=b;
        }
        private float downX = 0, upX = 0, downY = 0, upY = 0;
        private boolean longClickFlag = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking the action lets the second-finger events (POINTER_DOWN and POINTER_UP) be
            // recognised.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    neverTwoFinger = true;
                    longClickFlag = true;
                    touchDownTs = System.currentTimeMillis();

                    downX = event.getRawX();
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    neverTwoFinger = false;
                    longClickFlag = false;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    longClickFlag = false;
                    break;
                case MotionEvent.ACTION_UP:
                    try {
                        upX = event.getRawX();
                        upY = event.getRawY();

                        long nowTs = System.currentTimeMillis();
                        if (neverTwoFinger) {
                            if (mMyCommunityItemInfo != null) {
                                    // A double tap is a touch-up less than doubleClickGap ms after
                                    // the previous one, with under 5% of width between down and
                                    // up; for example, at 1080 px that means less than 54 px of
                                    // movement.
                                    if (nowTs - touchUpTs < doubleClickGap && Math.sqrt(Math.pow(downY - upY, 2) + Math.pow(downX - upX, 2)) <  screenWidth * 0.05f) {
                                        // Double tap acts only on the video area or the bottom
                                        // panel. It sends a like only when not already liked, so a
                                        // double tap never removes a like, but the feedback
                                        // animation always plays.
                                        if (v.getId() == R.id.dialog_video_play_bottom_lyt || v.getId() == R.id.video_play_surface_view_container) {
                                            if (!isMyType) {
                                                new Thread(new LikeOrCancelRunnable(VideoPlayDialog.this)).start();
                                            }
                                            new VibratorUtil(mActivity).startVibrator();
                                            showDoubleClickLikeAnim();

                                            doubleClick = true;
                                        }

                                    } else if (downY - upY > screenWidth * 0.12f && Math.abs(downY - upY) > (Math.abs(downX - upX) + screenWidth * 0.05f) && nowTs - touchDownTs < 488) {
                                        doubleClick = false;
                                        showDiscussDialog(false);
                                    } else if (upY - downY > screenWidth * 0.12f && Math.abs(downY - upY) > (Math.abs(downX - upX) + screenWidth * 0.05f) && nowTs - touchDownTs < 488) {
                                        doubleClick = false;
                                        dismissDialog();
                                    } else if (nowTs - touchDownTs < 188 && Math.sqrt(Math.pow(downY - upY, 2) + Math.pow(downX - upX, 2)) < screenWidth * 0.03f) {
                                        doubleClick = false;
                                        if ((v.getId() == R.id.dialog_video_play_bottom_lyt || v.getId() == R.id.video_play_surface_view_container) && operateScreen) {
                                            myHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!doubleClick) {
                                                        clickScreen();
                                                    }
                                                }
                                            }, doubleClickGap);
                                        }
                                    }
                            }else{
                                // Without item info there is no like, so a tap acts at once
                                // without waiting for a possible double tap; swipe down still goes
                                // through the burn check.
                                if (nowTs - touchDownTs < 188&& Math.sqrt(Math.pow(downY - upY, 2) + Math.pow(downX - upX, 2)) < screenWidth * 0.03f) {
                                    clickScreen();
                                }else if (upY - downY > screenWidth * 0.12f && Math.abs(downY - upY) > (Math.abs(downX - upX) + screenWidth * 0.05f) && nowTs - touchDownTs < 488) {
                                    doubleClick = false;
                                    if(!burnMode){
                                        dismissDialog();
                                    }else{
                                        showExitDialog();
                                    }
                                }
                            }
                        }
                        // Every single-finger touch-up is recorded, not only taps, so a swipe
                        // followed quickly by a tap can still count as a double tap.
                        touchUpTs = System.currentTimeMillis();
                    } catch (Exception e) {

                    }
                    break;
            }
            return false;
        }
    }

    /**
     * Toggles playback on a tap. Pausing saves the position, shows the play button and stops the
     * seek timer. Resuming either re-prepares from the cache (at position 0 with reload set) or
     * starts the player and hides the play button. The cover fades in every case.
     */
    private void clickScreen() {
        try {
            if (mPlayer.isPlaying()) {
                currentPosition = mPlayer.getCurrentPosition();
                mPlayer.pause();
                showOperationLyt();
                stopShowSeekBar();
            } else {

                // A replay from the start after a download finished switches to the cached file
                // instead of restarting the stream; onPrepared then starts it because reload is
                // set.
                if (mPlayer.getCurrentPosition() == 0 && reload) {
                    resetPlayer();
                } else {
                    mPlayer.start();
                    hideOperationLyt();
                }
                // The seek timer restarts only if the video was long enough for the bar to be
                // shown.
                if (seekBarLyt.getVisibility() == View.VISIBLE) {
                    startShowSeekBarPostion();
                }
            }
            hideImgBgAnim();
        }catch (Exception e){

        }
    }

    /**
     * Fades the play button in over 188 ms; it does nothing when the button is already visible, so
     * repeated calls do not restart the fade.
     */
    private void showOperationLyt(){
        if(this.operationBtn.getVisibility()!=View.VISIBLE) {
            this.operationBtn.clearAnimation();
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(0f, 1f);
            mAlphaAnimation.setDuration(188);
            this.operationBtn.startAnimation(mAlphaAnimation);
            this.operationBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the title bar and the play button with a 155 ms fade, each only if visible.
     */
    private void hideOperationLyt(){
        if(this.titleBarLyt.getVisibility()==View.VISIBLE){
            this.titleBarLyt.clearAnimation();
            this.titleBarLyt.setVisibility(View.INVISIBLE);
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1f, 0f);
            mAlphaAnimation.setDuration(155);
            this.titleBarLyt.startAnimation(mAlphaAnimation);
        }
        if(this.operationBtn.getVisibility()==View.VISIBLE) {
            this.operationBtn.clearAnimation();
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1f, 0f);
            mAlphaAnimation.setDuration(155);
            this.operationBtn.startAnimation(mAlphaAnimation);
            this.operationBtn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Fades in the dimming layer over 333 ms behind a dialog opened on top of the player.
     */
    private void showDarkBg(){
        try{
            AlphaAnimation a = new AlphaAnimation(0,1.0f);
            a.setDuration(333);
            this.darkBgView.startAnimation(a);
            this.darkBgView.setVisibility(View.VISIBLE);
        }catch (Exception e){

        }
    }
    /**
     * Fades out the dimming layer over 222 ms when that dialog closes.
     */
    private void hideDarkBg(){
        try{
            AlphaAnimation a = new AlphaAnimation(1.0f,0);
            a.setDuration(222);
            this.darkBgView.startAnimation(a);
            this.darkBgView.setVisibility(View.INVISIBLE);
        }catch (Exception e){

        }
    }

    /**
     * A long press on the video or bottom panel opens the options sheet. It consumes the press
     * only when the sheet is allowed, that is, outside burn mode with the download button enabled.
     */
    private class MyLongListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            boolean r=false;
            if(!burnMode&&showDownloadBtn) {
                r = true;
                switch (v.getId()) {
                    case R.id.video_play_surface_view_container:
                    case R.id.dialog_video_play_bottom_lyt:
                        showExtraDialog();
                        break;
                }
            }
            return r;
        }
    }

    /**
     * Fades out the cover over 222 ms and hides it when the fade ends, so the cover stays visible
     * during the fade. The visibility check stops repeated calls from restarting the fade.
     */
    private void hideImgBgAnim() {
        try {
            if (this.imgBg.getVisibility() == View.VISIBLE) {
                AlphaAnimation a = new AlphaAnimation(1.0f, 0f);
                a.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        imgBg.setVisibility(View.INVISIBLE);
                    }
                });
                a.setDuration(222);
                this.imgBg.startAnimation(a);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        changeVideoSize(width, height);
    }

    public void changeVideoSize(int videoWidth, int videoHeight) {
    }
    /**
     * Long-press handler for views registered with this object: the caption opens CopyTxtDialog
     * with the full comment. It returns true for any view, so the press is always consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_video_play_bottom_content:
                new CopyTxtDialog(mActivity).showDialog(mMyCommunityItemInfo.getComment());
                break;
        }
        return true;
    }
    /**
     * Applies the fitted w×h to both the surface and the cover so the cover sits exactly over the
     * video, then registers this object as the surface callback.
     */
    private void initSurfaceView(){
        ViewGroup.MarginLayoutParams mPlaySurfaceViewParams=(ViewGroup.MarginLayoutParams) this.videoSuf.getLayoutParams();
        mPlaySurfaceViewParams.width = w;
        mPlaySurfaceViewParams.height = h;
        this.videoSuf.setLayoutParams(mPlaySurfaceViewParams);

        ViewGroup.MarginLayoutParams imgBgParams=(ViewGroup.MarginLayoutParams) this.imgBg.getLayoutParams();
        imgBgParams.width =w;
        imgBgParams.height = h;
        this.imgBg.setLayoutParams(imgBgParams);

        videoSuf.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        videoSuf.setBackgroundColor(Color.TRANSPARENT);

        // Media-overlay z-order keeps the video surface behind the window, so the cover, buttons
        // and text drawn by the window stay on top of the video.
        videoSuf.setZOrderOnTop(false);
        videoSuf.setZOrderMediaOverlay(true);

        this.videoSuf.getHolder().addCallback(this);
    }
    /**
     * Must be called before a show method: showVideoPlayDialog reads it for the more button and
     * the screenshot block, and downloadVideo for the cache file name.
     */
    public void setBurn(boolean b){
        burnMode =b;
    }

    /**
     * Must be called before a show method, because showVideoPlayDialog reads it to decide whether
     * to build the social overlays and start the like-state lookup.
     */
    public void setMyCommunityItemInfo(MyCommunityItemInfo info){
        this.mMyCommunityItemInfo=info;
    }
}
