/*
 * Runs a phone-number login screen. It sizes every view from the screen width, gates login behind
 * a stored agreement flag and a protocol checkbox, requests auth codes and checks them on plain
 * background threads, then animates out to CommunityActivity. Background threads reach the
 * activity through weak references and report back through three Handlers, which apply the results
 * to views on the main thread. The auth-code cooldown is a Timer with one task per second, and its
 * start time is kept in SharedPreferences so a recreated screen resumes the countdown. Protocol
 * version and abstract text are fetched off the main thread, and the abstract is cached in a
 * concurrent map that the agreement dialog reads.
 */
package com.melvitro.memory;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.ProtocolDialog;
import com.community.other.AuthCodeHelper;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.TeenagerUtil;
import com.my.control.BaseActivity;
import com.my.other.FullScreenUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOtherUtil;
import com.my.other.MyParamsUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyWarningDialog;
import com.my.other.NavigationUtil;
import com.my.other.NumUtil;
import com.my.other.ParamsUtil;
import com.my.other.PhoneStateUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StatusBarUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

public class CommunityLoginActivity extends BaseActivity {
    private MyApplication myApplication;
    private TextView mBtnLogin;
    private EditText mEdtTxtPhone;
    private EditText mEdtTxtAuth;
    private EditText mEdtTxtInviteCode;
    private Button mBtnGetAuth;
    private KeyboardStateObserver mKeyboardStateObserver;
    private ImageButton mImgBtnDeleteId;
    /**
     * Handles what 2 (show a toast, and start the auth cooldown when arg1 is 101) and what 3
     * (focus the auth field), both posted by sendAuthRunnable.
     */
    private ProgressDialogHandler mProgressHandler;
    /**
     * Receives the remaining cooldown seconds as msg.what from the timer tasks set up in
     * disableGetAuthBtn.
     */
    private AuthBtnHandler mAuthBtnHandler;
    /**
     * Receives login and background-fetch outcomes as msg.what 0, 1, 3, 4 or 5, dispatched in
     * handleCheckAuth.
     */
    private CheckAuthCodeHandler mCheckAuthCodeHandler;
    public Context mContext;
    private MyProgressDialog mMyProgressDialog;
    private RelativeLayout editTotalLyt;
    private RelativeLayout logoLyt;
    private int screenWidth;
    private TextView autoLogin;
    private TextView companyTxt;
    private TextView abstractTxt1;
    private TextView abstractTxt2;
    private TextView abstractTxt3;
    private TextView abstractTitleTxt;
    private RelativeLayout subviewLyt;
    /**
     * The two values stored in status; onKeyDown uses status to choose between sending the task to
     * the back and closing the subview.
     */
    private static final int STATUS_MAIN = 1;
    private static final int STATUS_SUBVIEW = 2;
    private int status;
    /**
     * Added to bottom margins and paddings so the lowest views sit above the navigation bar; it
     * stays 0 until onCreate measures it.
     */
    public int navigationBarH = 0;
    public MySocketClient mySocketClient = null;
    /**
     * titleH and titleMarginTop are passed to every ProtocolDialog this screen opens.
     */
    private int titleH;
    private int titleMarginTop;
    /**
     * mTimer1 and mTimerTask1 drive the one-second retry for reading the SIM number; onDestroy
     * cancels both.
     */
    private Timer mTimer1;
    private TimerTask mTimerTask1;
    /**
     * Holds the cooldown Timer so onDestroy can cancel the pending per-second tasks.
     */
    private Timer mAuthTimer;
    /**
     * Delay in milliseconds before runGetSimPhoneNum tries again after finding no number.
     */
    private final int reGetPhoneTime = 1000;
    /**
     * An empty string means no SIM number is known; the auto-login click and handleCheckAuth cases
     * 3 and 4 act only when it is non-empty.
     */
    private String simCardPhone = "";
    /**
     * Checkbox state for the protocol; both login paths refuse to send anything while it is false.
     */
    private Boolean agreeProtocal = false;

    private View grayBg;
    private LinearLayout protocalLyt;
    private ImageView protocolImg;
    /**
     * Status values compared after trim() in checkAuthRunnable; only the first also sets the
     * change-name flags.
     */
    private final String verifySuccessfully = "2000";
    private final String verifySuccessfullyExits = "2008";
    /**
     * MSG_ARG1_OTHER + 1 (2) selects the toast branch of handleProgressDialog and MSG_ARG1_OTHER +
     * 2 (3) the focus branch; arg1 101 also starts the cooldown.
     */
    final static int MSG_ARG1_OTHER = 1;
    final static int MSG_ARG1_DISABLE_AUTH_BTN = 101;
    /**
     * Cooldown length in seconds, used both for a fresh request and for resuming from the stored
     * timestamp.
     */
    final int authMsgWaitTime = 60;
    /**
     * True from the start of a countdown until its final zero tick, so EditChangedListener does
     * not re-enable the get-auth button mid-countdown.
     */
    private boolean isWaitingForAuth = false;
    /**
     * Set on the main thread before the send thread starts and cleared in that thread's finally,
     * so repeated taps start at most one request at a time.
     */
    private boolean isGetingAuth = false;
    /**
     * Written by the abstract-fetch thread and read on the main thread; empty means not yet
     * fetched. runGetProtocolAbstract writes all four keys or none.
     */
    private ConcurrentHashMap<String, String> protocolAbstractMap = new ConcurrentHashMap<String, String>();
    /**
     * Set when a protocol text is opened from the agreement dialog, so hideSubview reopens that
     * dialog afterwards.
     */
    private Boolean ifShowAgreeDialog = false;

    /**
     * Order matters here: screen metrics come first because every later size uses them, and the
     * three handlers must exist before findView, whose dialog and background fetch post results to
     * them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication)getApplication();
        mContext = this;
        mySocketClient = myApplication.getMySocketClient();
        // Clears the shared socket client's stored session info before the login views are built.
        mySocketClient.clearAllSocketInfo();
        // Window flags are set before the layout is inflated.
        setStatusBar();
        setContentView(R.layout.activity_login);

        DisplayMetrics dm = new DisplayMetrics();
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // Title height is 16% of the width, e.g. 1080 px gives 172 px.
        titleH = (int)(screenWidth * 0.16f);
        titleMarginTop = StatusBarUtil.getStatusBarHeight(this, screenWidth);
        navigationBarH = NavigationUtil.getNavigationBarSize(this, screenWidth);
        // Handlers built here on the main thread are bound to its looper, so messages sent from
        // worker threads run on the UI thread.
        mProgressHandler = new ProgressDialogHandler(this);
        mAuthBtnHandler = new AuthBtnHandler(this);
        mCheckAuthCodeHandler = new CheckAuthCodeHandler(this);
        mMyProgressDialog = new MyProgressDialog(this, screenWidth);

        // Runs after navigationBarH and mContext are set, since the warning dialog takes both.
        handleIntent();
        findView();
        // The observer records keyboard heights through MyKeyboardStateObserver for use elsewhere.
        mKeyboardStateObserver = KeyboardStateObserver.getKeyboardStateObserver(this);
        mKeyboardStateObserver.setKeyboardVisibilityListener(new MyKeyboardStateObserver());
        // Static flag set to true on every entry to the login screen.
        MyOtherUtil.showChangeNameDialog = true;
    }

    /**
     * On Lollipop and later it draws a transparent status bar with dark icons; on API 23 and up
     * only the light-status flag is set, while 21–22 also lay out under the system bars. Any
     * exception is swallowed so window setup cannot stop onCreate.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setStatusBar() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                } else {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // Applied on every API level, after the version-specific flags.
            FullScreenUtil.fitWidow(this);
        } catch (Exception e) {}
    }

    /**
     * When the starting intent carries loginOnOtherDevice=true, shows a one-button warning over
     * the login screen; a missing extra defaults to false.
     */
    private void handleIntent() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            boolean onOtherDevice = mIntent.getBooleanExtra("loginOnOtherDevice", false);
            if (onOtherDevice) {
                MyWarningDialog dialog = new MyWarningDialog(mContext, navigationBarH);
                dialog.showPositiveBtn("确认");
                dialog.showDialog(getString(R.string.warning), getString(R.string.login_on_other_device));
            }
        }
    }

    /**
     * Fades the dim overlay in over 333 ms; the visibility check makes repeated calls no-ops, so
     * an overlay already showing does not flash.
     */
    public void showGrayBg() {
        try {
            if (grayBg.getVisibility() != View.VISIBLE) {
                grayBg.setVisibility(View.VISIBLE);
                AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                alphaAnim.setDuration(333);
                grayBg.startAnimation(alphaAnim);
            }
        } catch(Exception e) {}
    }

    /**
     * Mirror of showGrayBg; INVISIBLE keeps the overlay's layout slot while hiding it.
     */
    public void hideGrayBg() {
        try {
            if (grayBg.getVisibility() == View.VISIBLE) {
                grayBg.setVisibility(View.INVISIBLE);
                AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
                alphaAnim.setDuration(333);
                grayBg.startAnimation(alphaAnim);
            }
        } catch(Exception e) {}
    }

    /**
     * Builds the main screen: sizes each view as a fraction of screen width, wires click and text
     * listeners, sets the initial button states, starts the entrance animation and may open the
     * agreement dialog. For a 1080 px screen, txtSize1 is 35.64 px and txtSize2 38.88 px.
     */
    private void findView() {
        status = STATUS_MAIN;
        float txtSize1 = screenWidth * 0.033f;
        float txtSize2 = screenWidth * 0.036f;
        MyClickListener listener = new MyClickListener();

        View bgView = findViewById(R.id.actvty_commty_login_bg_vw);
        bgView.setOnClickListener(listener);
        editTotalLyt = (RelativeLayout)findViewById(R.id.actvty_commty_login_edit_lyt_total);
        logoLyt = (RelativeLayout)findViewById(R.id.actvty_commty_login_logo_lyt);

        int i = (int)(screenWidth * 0.37f);
        // Edit panel width is 65% of the screen, e.g. 702 px at 1080.
        int mLytEditLoginW = (int)(screenWidth * 0.65f);
        RelativeLayout mLytEditLogin = (RelativeLayout)findViewById(R.id.actvty_commty_login_lyt_edit);
        ViewGroup.MarginLayoutParams mLytEditLoginParams = (ViewGroup.MarginLayoutParams)mLytEditLogin.getLayoutParams();
        mLytEditLoginParams.width = mLytEditLoginW;
        mLytEditLogin.setLayoutParams(mLytEditLoginParams);

        int imgVwLogoW = (int)(screenWidth * 0.28f);
        int imgVwLogoMB = (int)(screenWidth * 0.03f);
        ImageView mImgVwLogo = (ImageView)findViewById(R.id.actvty_commty_login_logo);
        ViewGroup.MarginLayoutParams mImgVwLogoParams = (ViewGroup.MarginLayoutParams)mImgVwLogo.getLayoutParams();
        mImgVwLogoParams.width = imgVwLogoW;
        mImgVwLogoParams.height = imgVwLogoW;
        mImgVwLogoParams.setMargins(0, 0, 0, imgVwLogoMB);
        mImgVwLogo.setLayoutParams(mImgVwLogoParams);
        mImgVwLogo.setAlpha(0.88f);

        TextView sloganTxt = (TextView)findViewById(R.id.actvty_commty_login_slogan);
        sloganTxt.setTextSize(COMPLEX_UNIT_PX, screenWidth * 0.036f);
        sloganTxt.setPadding(0, (int)(screenWidth * 0.238f), 0, (int)(screenWidth * 0.08f));

        // At 1080 px: row height 149, field height 95, icon padding 23, margin 8, delete button
        // width (int)(95 * 0.69) = 65, row gap 37.
        int lytEditH = (int)(screenWidth * 0.138f);
        int editH = (int)(screenWidth * 0.088f);
        int editP = (int)(screenWidth * 0.022f);
        int marginW = (int)(screenWidth * 0.008f);
        int deleteBtnW = (int)(editH * 0.69f);
        int gap = (int)(screenWidth * 0.035f);
        RelativeLayout mLytEditPhone = (RelativeLayout)editTotalLyt.findViewById(R.id.actvty_commty_login_lyt_edit_phone);
        RelativeLayout mLytEditAuth = (RelativeLayout)editTotalLyt.findViewById(R.id.actvty_commty_login_lyt_edit_auth);
        ViewGroup.MarginLayoutParams mLytEditIdParams = (ViewGroup.MarginLayoutParams)mLytEditPhone.getLayoutParams();
        mLytEditIdParams.height = lytEditH;
        mLytEditPhone.setLayoutParams(mLytEditIdParams);
        ViewGroup.MarginLayoutParams mLytEditAuthParams = (ViewGroup.MarginLayoutParams)mLytEditAuth.getLayoutParams();
        mLytEditAuthParams.height = lytEditH;
        mLytEditAuthParams.topMargin = gap;
        mLytEditAuth.setLayoutParams(mLytEditAuthParams);

        // region code
        TextView mTxtVwRegionCode = (TextView)mLytEditPhone.findViewById(R.id.actvty_commty_login_id_region_code);
        ViewGroup.MarginLayoutParams mTxtVwRegionCodeParams = (ViewGroup.MarginLayoutParams)mTxtVwRegionCode.getLayoutParams();
        mTxtVwRegionCodeParams.height = editH;
        mTxtVwRegionCodeParams.setMargins(0, 0, marginW, 0);
        mTxtVwRegionCode.setLayoutParams(mTxtVwRegionCodeParams);
        mTxtVwRegionCode.setTextSize(COMPLEX_UNIT_PX, txtSize1);
        mTxtVwRegionCode.setPadding((int)(screenWidth * 0.12f), 0, 0, 0);

        ImageView mImgBtnPhoneIcon = (ImageView)mLytEditPhone.findViewById(R.id.actvty_commty_login_imgbtn_phone_icon);
        ViewGroup.MarginLayoutParams mImgBtnPhoneIconParams = (ViewGroup.MarginLayoutParams)mImgBtnPhoneIcon.getLayoutParams();
        mImgBtnPhoneIconParams.width = editH;
        mImgBtnPhoneIconParams.height = editH;
        mImgBtnPhoneIconParams.leftMargin = (int)(screenWidth * 0.03f);
        mImgBtnPhoneIcon.setLayoutParams(mImgBtnPhoneIconParams);
        mImgBtnPhoneIcon.setPadding(editP, 0, editP, 0);

        // phone
        mEdtTxtPhone = (EditText)mLytEditPhone.findViewById(R.id.actvty_commty_login_edit_phone);
        mEdtTxtAuth = (EditText)mLytEditAuth.findViewById(R.id.actvty_commty_login_edit_auth);
        ViewGroup.MarginLayoutParams mEdtTxtIdParamsParams = (ViewGroup.MarginLayoutParams)mEdtTxtPhone.getLayoutParams();
        mEdtTxtIdParamsParams.height = editH;
        mEdtTxtIdParamsParams.setMargins(marginW, 0, 0, 0);
        mEdtTxtPhone.setLayoutParams(mEdtTxtIdParamsParams);
        // The same watcher type is on both fields, so typing in either one re-evaluates both
        // buttons.
        mEdtTxtPhone.addTextChangedListener(new EditChangedListener());
        ViewGroup.MarginLayoutParams mEdtTxtAuthParams = (ViewGroup.MarginLayoutParams)mEdtTxtAuth.getLayoutParams();
        mEdtTxtAuthParams.width = (int)(screenWidth * 0.32f);
        mEdtTxtAuthParams.height = editH;
        mEdtTxtAuthParams.setMargins(0, 0, marginW, 0);
        mEdtTxtAuth.setLayoutParams(mEdtTxtAuthParams);
        mEdtTxtAuth.addTextChangedListener(new EditChangedListener());
        // Right padding equals the delete button width, keeping room at the end of each field.
        mEdtTxtPhone.setPadding((int)(screenWidth * 0.05f), 0, deleteBtnW, 0);
        mEdtTxtAuth.setPadding((int)(screenWidth * 0.14f), 0, deleteBtnW, 0);
        mEdtTxtPhone.setTextSize(COMPLEX_UNIT_PX, txtSize1);
        mEdtTxtAuth.setTextSize(COMPLEX_UNIT_PX, txtSize1);

        ImageView mImgBtnAuthIcon = (ImageView)mLytEditAuth.findViewById(R.id.actvty_commty_login_imgbtn_auth_icon);
        ViewGroup.MarginLayoutParams mImgBtnAuthIconParams = (ViewGroup.MarginLayoutParams)mImgBtnAuthIcon.getLayoutParams();
        mImgBtnAuthIconParams.width = editH;
        mImgBtnAuthIconParams.height = editH;
        mImgBtnAuthIconParams.leftMargin = (int)(screenWidth * 0.03f);
        mImgBtnAuthIcon.setLayoutParams(mImgBtnAuthIconParams);
        mImgBtnAuthIcon.setPadding(editP, 0, editP, 0);

        int deleteIconPadding = (int)(screenWidth * 0.014f);
        mImgBtnDeleteId = (ImageButton)mLytEditPhone.findViewById(R.id.actvty_commty_login_imgbtn_delete_id);
        ViewGroup.MarginLayoutParams mImgBtnDeleteIdParams = (ViewGroup.MarginLayoutParams)mImgBtnDeleteId.getLayoutParams();
        mImgBtnDeleteIdParams.width = deleteBtnW;
        mImgBtnDeleteIdParams.height = editH;
        mImgBtnDeleteIdParams.setMargins(0, 0, (int)(screenWidth * 0.05f), 0);
        mImgBtnDeleteId.setLayoutParams(mImgBtnDeleteIdParams);
        mImgBtnDeleteId.setPadding(deleteIconPadding, deleteIconPadding, deleteIconPadding, deleteIconPadding);
        // The delete icon gets a drawable built by PressedButtonUtil for its pressed state.
        mImgBtnDeleteId.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(
                mContext, R.drawable.film3_listvw_delete, 1));
        mImgBtnDeleteId.setOnClickListener(listener);
        mBtnGetAuth = (Button)mLytEditAuth.findViewById(R.id.actvty_commty_login_btn_getauth);
        ViewGroup.MarginLayoutParams mBtnGetAuthParams = (ViewGroup.MarginLayoutParams)mBtnGetAuth.getLayoutParams();
        mBtnGetAuthParams.height = editH;
        mBtnGetAuthParams.setMargins((int)(screenWidth * 0.000f), 0, 0, 0);
        mBtnGetAuth.setLayoutParams(mBtnGetAuthParams);
        mBtnGetAuth.setTextSize(COMPLEX_UNIT_PX, txtSize1);
        mBtnGetAuth.setOnClickListener(listener);

        RelativeLayout inviteCodeLyt = (RelativeLayout)editTotalLyt.findViewById(R.id.actvty_commty_login_invite_code_lyt);
        // The invite-code row stays GONE, yet its text is still read by both login paths and sent
        // as the invite code.
        inviteCodeLyt.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams inviteCodeLytParams = (ViewGroup.MarginLayoutParams)inviteCodeLyt.getLayoutParams();
        inviteCodeLytParams.height = lytEditH;
        inviteCodeLytParams.topMargin = gap;
        inviteCodeLyt.setLayoutParams(inviteCodeLytParams);
        mEdtTxtInviteCode = (EditText)inviteCodeLyt.findViewById(R.id.actvty_commty_login_invite_code_edit);
        mEdtTxtInviteCode.setTextSize(COMPLEX_UNIT_PX, txtSize1);
        mEdtTxtInviteCode.setPadding((int)(screenWidth * 0.14f), 0, 0, 0);
        TextView inviteCodeTxt = (TextView)inviteCodeLyt.findViewById(R.id.actvty_commty_login_invite_code_desc);
        inviteCodeTxt.setPadding((int)(screenWidth * 0.072f), 0, (int)(screenWidth * 0.1f), 0);
        inviteCodeTxt.setTextSize(COMPLEX_UNIT_PX, txtSize1);

        // 登录
        mBtnLogin = (TextView)findViewById(R.id.actvty_commty_login_btn_login);
        ViewGroup.MarginLayoutParams mBtnLoginParams = (ViewGroup.MarginLayoutParams)mBtnLogin.getLayoutParams();
        mBtnLoginParams.height = (int)(screenWidth * 0.13f);
        mBtnLoginParams.width = (int)(screenWidth * 0.30f);
        // Bottom margin is 28% of width plus the navigation bar height.
        mBtnLoginParams.setMargins(0, (int)(screenWidth * 0.045f), 0, (int)(screenWidth * 0.280f) + navigationBarH);
        mBtnLogin.setLayoutParams(mBtnLoginParams);
        mBtnLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mBtnLogin.setTextSize(COMPLEX_UNIT_PX, txtSize2);
        mBtnLogin.setOnClickListener(listener);
        // Both buttons start disabled. checkAutnBtnLastClickTime runs before the phone prefill
        // below, so a resumed countdown has already set isWaitingForAuth when setText fires the
        // watcher, and the watcher keeps the get-auth button disabled.
        ViewAnimUtil.disableGetAuthBtn(mContext, mBtnGetAuth);
        disableLoginBtn();
        checkAutnBtnLastClickTime();

        try {
            // Prefills the stored phone and puts the cursor at its end; setText fires
            // EditChangedListener. Any exception skips the prefill.
            String phoneNum = AuthCodeHelper.getRealPhone(mContext);
            mEdtTxtPhone.setText(phoneNum);
            mEdtTxtPhone.setSelection(phoneNum.length());
        } catch (Exception e) {}

        // 本机号码一键登录
        autoLogin = (TextView)findViewById(R.id.actvty_commty_login_auto_login_btn);
        ViewGroup.MarginLayoutParams autoLoginParams = (ViewGroup.MarginLayoutParams)autoLogin.getLayoutParams();
        autoLoginParams.height = (int)(screenWidth * 0.13f);
        autoLoginParams.width = (int)(screenWidth * 0.66f);
        // Auto-login button is 66% of width, e.g. 712 px at 1080.
        autoLoginParams.setMargins(0, (int)(screenWidth * 0.133f), 0, (int)(screenWidth * 0.188f));
        autoLogin.setLayoutParams(autoLoginParams);
        autoLogin.setPadding(0, 0, 4, 4);
        autoLogin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        autoLogin.setOnClickListener(listener);

        // 入场动画
        int animL = (int)(screenWidth * 0.250f);
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0f, 0f, animL, 0f);
        mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
        mTranslateAnimation.setStartOffset(1100);
        mTranslateAnimation.setDuration(688);
        logoLyt.startAnimation(mTranslateAnimation);
        Animation animAlphaIn = new AlphaAnimation(0f, 1f);
        animAlphaIn.setStartOffset(1666);
        animAlphaIn.setDuration(350);
        editTotalLyt.startAnimation(animAlphaIn);
        editTotalLyt.setVisibility(View.VISIBLE);

        // company name
        companyTxt = (TextView)findViewById(R.id.actvty_commty_login_company);
        companyTxt.setTextSize(COMPLEX_UNIT_PX, screenWidth * 0.031f);
        companyTxt.setPadding(0, 0, 0, (int)(screenWidth * 0.080f + navigationBarH));
        // Reuses the same AlphaAnimation so the company line fades in together with the edit area.
        companyTxt.startAnimation(animAlphaIn);
        companyTxt.setVisibility(View.VISIBLE);

        // 同意协议
        protocalLyt = (LinearLayout) editTotalLyt.findViewById(R.id.actvty_commty_login_protocol_lyt);
        ViewGroup.MarginLayoutParams protocalLytParams = (ViewGroup.MarginLayoutParams) protocalLyt.getLayoutParams();
        protocalLytParams.setMargins(0, (int) (screenWidth * 0.015f), 0, 0);
        protocalLyt.setLayoutParams(protocalLytParams);
        protocolImg = (ImageView)protocalLyt.findViewById(R.id.actvty_commty_login_protocol_img);
        int protocolImgL = (int)(screenWidth * 0.064f);
        int protocolImgP = (int)(screenWidth * 0.012f);
        ViewGroup.MarginLayoutParams protocolImgParams = (ViewGroup.MarginLayoutParams)protocolImg.getLayoutParams();
        protocolImgParams.width = protocolImgL;
        protocolImgParams.height = protocolImgL;
        protocolImg.setPadding(protocolImgP, protocolImgP, protocolImgP, protocolImgP);
        protocolImg.setLayoutParams(protocolImgParams);
        // Tapping the checkbox icon toggles agreeProtocal in MyClickListener.
        protocolImg.setOnClickListener(listener);

        // 协议内容
        float protocolTxtsize1 = screenWidth * 0.031f;
        float protocolTxtsize2 = screenWidth * 0.032f;
        int protocolTxtPH = (int)(screenWidth * 0.050f);
        int protocolTxtPW = (int)(screenWidth * 0.005f);
        TextView protocolTxt1 = (TextView)protocalLyt.findViewById(R.id.actvty_commty_login_protocol_txt1);
        TextView protocolTxt2 = (TextView)protocalLyt.findViewById(R.id.actvty_commty_login_protocol_txt2);
        TextView protocolTxt3 = (TextView)protocalLyt.findViewById(R.id.actvty_commty_login_protocol_txt3);
        TextView protocolTxt4 = (TextView)protocalLyt.findViewById(R.id.actvty_commty_login_protocol_txt4);
        protocolTxt1.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize1);
        protocolTxt2.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize2);
        protocolTxt3.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize1);
        protocolTxt4.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize2);
        protocolTxt1.setPadding(0, protocolTxtPH, 0, protocolTxtPH);
        protocolTxt2.setPadding(protocolTxtPW, protocolTxtPH, protocolTxtPW, protocolTxtPH);
        protocolTxt3.setPadding(0, protocolTxtPH, 0, protocolTxtPH);
        protocolTxt4.setPadding(protocolTxtPW, protocolTxtPH, protocolTxtPW, protocolTxtPH);
        protocolTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        protocolTxt4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        protocolTxt2.setAlpha(0.7f);
        protocolTxt4.setAlpha(0.7f);
        // The two bold links open ProtocolDialog pages 1 and 2.
        protocolTxt2.setOnClickListener(listener);
        protocolTxt4.setOnClickListener(listener);

        grayBg = findViewById(R.id.actvty_commty_login_gray_bg);
        subviewLyt = (RelativeLayout)findViewById(R.id.actvty_commty_login_subview);

        // Shows the agreement dialog while the stored ifAgreeProtocol first-enter flag is still
        // set; the agree button clears it.
        if (FirstEnterHelper.ifFirstEnter(mContext, "ifAgreeProtocol")) {
            showAgreeProtocolDialog();
        }

        // The protocol version is fetched in the background each time this screen is built.
        new Thread(new GetProtocolVersionRunnable(this)).start();
    }

    private void getSimPhoneNum() {
    }

    private void runGetSimPhoneNum() {
        try {
            if (agreeProtocal) {
                simCardPhone = PhoneStateUtil.getPhoneNum(this);
            }
            if (!simCardPhone.isEmpty()) {
                mCheckAuthCodeHandler.sendEmptyMessage(4);
            } else {
                mTimer1 = new Timer();
                mTimerTask1 = new ReGetSimPhoneTimerTask(this);
                mTimer1.schedule(mTimerTask1, reGetPhoneTime);
            }
        } catch (Exception e) {}
    }

    private static class ReGetSimPhoneTimerTask extends TimerTask {
        private WeakReference<CommunityLoginActivity> reference;

        ReGetSimPhoneTimerTask(CommunityLoginActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            try {
                CommunityLoginActivity activity = reference.get();
                if(activity != null){
                    activity.runGetSimPhoneNum();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Fades the auto-login button out over 388 ms, only when it is visible, so repeated untick
     * taps do not replay the fade.
     */
    private void hideAutoLoginBtn() {
        if (autoLogin.getVisibility() == View.VISIBLE) {
            autoLogin.setVisibility(View.INVISIBLE);
            AlphaAnimation alphaAnim = new AlphaAnimation(1f, 0f);
            alphaAnim.setDuration(388);
            autoLogin.startAnimation(alphaAnim);
        }
    }

    private void showAutoLoginBtn() {
    }

    /**
     * Holds the activity weakly so the fetch thread does not keep a destroyed activity alive.
     */
    private static class GetProtocolVersionRunnable implements Runnable {
        private WeakReference<CommunityLoginActivity> reference;

        public GetProtocolVersionRunnable(CommunityLoginActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            reference.get().runGetProtocolVersion();
        }
    }

    /**
     * Runs on a worker thread. The server reply is parsed as an int and stored through
     * FirstEnterHelper; a failed request or non-numeric text throws, is swallowed, and leaves the
     * stored version unchanged.
     */
    private void runGetProtocolVersion() {
        try {
            String strUrl = "https://app.example/memory/protocol_v";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            int protocolVersion = Integer.parseInt(result);
            FirstEnterHelper.setProtocolVersion(this, protocolVersion);
        } catch (Exception e) {}
    }

    /**
     * With a cached abstract, shows the title and the first abstract paragraph and hides
     * paragraphs 2 and 3. With an empty cache it starts a fetch, which posts message 5 back to
     * this method. A failed fetch leaves the map empty, so the next call fetches again.
     */
    private void showProtocolAbstractTxt() {
        try {
            if (!protocolAbstractMap.isEmpty()) {
                String title = protocolAbstractMap.get("title");
                // The keys must match those put by runGetProtocolAbstract.
                String abstractStr1 = protocolAbstractMap.get("abstrast1");
                abstractTxt1.setText(abstractStr1.trim());
                abstractTxt2.setVisibility(View.GONE);
                abstractTxt3.setVisibility(View.GONE);
                abstractTitleTxt.setText(title);
            } else {
                new Thread(new GetProtocolAbstractRunnable(this)).start();
            }
        } catch (Exception e) {}
    }

    /**
     * Same weak-reference pattern as GetProtocolVersionRunnable, for the abstract fetch.
     */
    private static class GetProtocolAbstractRunnable implements Runnable {
        private WeakReference<CommunityLoginActivity> reference;

        public GetProtocolAbstractRunnable(CommunityLoginActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            reference.get().runGetProtocolAbstract();
        }
    }

    /**
     * Expects a JSON object whose "protocolAbstract" member holds title and the three abstract
     * keys. All four getString calls come before any put, so a reply missing a key throws before
     * the map changes. Success posts 5 so the text is applied on the main thread.
     */
    private void runGetProtocolAbstract() {
        try {
            String strUrl = "https://app.example/memory/protocol_abstract";
            String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);

            JSONObject mJSONObjectAll = new JSONObject(resultJson);
            mJSONObjectAll = (JSONObject) mJSONObjectAll.get("protocolAbstract");
            String title = mJSONObjectAll.getString("title");
            String abstractStr1 = mJSONObjectAll.getString("abstrast1");
            String abstractStr2 = mJSONObjectAll.getString("abstrast2");
            String abstractStr3 = mJSONObjectAll.getString("abstrast3");
            protocolAbstractMap.put("title", title);
            protocolAbstractMap.put("abstrast1", abstractStr1);
            protocolAbstractMap.put("abstrast2", abstractStr2);
            protocolAbstractMap.put("abstrast3", abstractStr3);

            mCheckAuthCodeHandler.sendEmptyMessage(5);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a full-width bottom dialog showing the protocol abstract, two protocol links and
     * reject/agree buttons, with the gray overlay dimmed behind it. The abstract TextViews are
     * assigned here, so showProtocolAbstractTxt has views to fill only after this dialog has been
     * built.
     */
    private void showAgreeProtocolDialog() {
        try {
            showGrayBg();
            View mView = LayoutInflater.from(mContext).inflate(R.layout.agree_protocol_dialog, null, true);

            // 协议
            LinearLayout myLayout = (LinearLayout) mView.findViewById(R.id.agree_dialog_protocol_lyt);
            ViewGroup.MarginLayoutParams myLayoutMargin = (ViewGroup.MarginLayoutParams) myLayout.getLayoutParams();
            myLayoutMargin.setMargins(0, (int) (screenWidth * 0.066f), 0, 0);
            myLayout.setLayoutParams(myLayoutMargin);
            // 协议摘要
            RelativeLayout abstractContainer = (RelativeLayout)mView.findViewById(R.id.agree_dialog_abstract_container);
            ViewGroup.MarginLayoutParams abstractContainerMargin = (ViewGroup.MarginLayoutParams)
                    abstractContainer.getLayoutParams();
            // Abstract box is a square of 80% of width, e.g. 864 x 864 px at 1080.
            abstractContainerMargin.height = (int)(screenWidth * 0.80f);
            abstractContainerMargin.width = (int)(screenWidth * 0.80f);
            abstractContainer.setLayoutParams(abstractContainerMargin);

            LinearLayout abstractLyt = (LinearLayout)abstractContainer.findViewById(R.id.agree_dialog_abstract_lyt);
            float abstractTxtSize = screenWidth * 0.0345f;
            abstractTitleTxt = (TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_title);
            abstractTitleTxt.setTextSize(COMPLEX_UNIT_PX, screenWidth * 0.035f);
            abstractTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            float abstractLineSpacing = screenWidth * 0.020f;
            int abstractTxtPTop = (int)(screenWidth * 0.06f);

            abstractTxt1 = (TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_txt1);
            abstractTxt2 = (TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_txt2);
            abstractTxt3 = (TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_txt3);
            abstractTxt1.setTextSize(COMPLEX_UNIT_PX, abstractTxtSize);
            abstractTxt2.setTextSize(COMPLEX_UNIT_PX, abstractTxtSize);
            abstractTxt3.setTextSize(COMPLEX_UNIT_PX, abstractTxtSize);
            abstractTxt1.setLineSpacing(abstractLineSpacing, 1.0f);
            abstractTxt2.setLineSpacing(abstractLineSpacing, 1.0f);
            abstractTxt3.setLineSpacing(abstractLineSpacing, 1.0f);
            abstractTxt1.setPadding(0, (int)(screenWidth * 0.050f), 0, 0);
            abstractTxt2.setPadding(0, abstractTxtPTop, 0, 0);
            abstractTxt3.setPadding(0, abstractTxtPTop, 0, 0);
            // Called after the abstract views are assigned; on a cache miss the text arrives later
            // through message 5.
            showProtocolAbstractTxt();

            float protocolTxtsize1 = screenWidth * 0.032f;
            float protocolTxtsize2 = screenWidth * 0.032f;
            int protocolTxtPH = (int) (screenWidth * 0.000f);
            int protocolTxtPW = (int) (screenWidth * 0.005f);
            TextView protocolTxt1 = (TextView) myLayout.findViewById(R.id.agree_dialog_protocol_txt1);
            TextView protocolTxt2 = (TextView) myLayout.findViewById(R.id.agree_dialog_protocol_txt2);
            TextView protocolTxt3 = (TextView) myLayout.findViewById(R.id.agree_dialog_protocol_txt3);
            TextView protocolTxt4 = (TextView) myLayout.findViewById(R.id.agree_dialog_protocol_txt4);
            protocolTxt1.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize1);
            protocolTxt2.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize2);
            protocolTxt3.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize1);
            protocolTxt4.setTextSize(COMPLEX_UNIT_PX, protocolTxtsize2);

            protocolTxt1.setPadding(0, 0, 0, protocolTxtPH);
            protocolTxt2.setPadding(protocolTxtPW, 0, protocolTxtPW, protocolTxtPH);
            protocolTxt3.setPadding(0, 0, 0, protocolTxtPH);
            protocolTxt4.setPadding(protocolTxtPW, 0, protocolTxtPW, protocolTxtPH);

            protocolTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            protocolTxt4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            protocolTxt2.setAlpha(0.7f);
            protocolTxt4.setAlpha(0.7f);

            // 按钮
            LinearLayout btnLyt = (LinearLayout)myLayout.findViewById(R.id.agree_dialog_confirm_lyt);
            ViewGroup.MarginLayoutParams btnLytParams = (ViewGroup.MarginLayoutParams)btnLyt.getLayoutParams();
            btnLytParams.setMargins(0, (int)(screenWidth * 0.08f), 0, (int)(screenWidth * 0.13f));
            TextView rejectTxt = (TextView)btnLyt.findViewById(R.id.agree_dialog_reject);
            TextView agreeTxt = (TextView)btnLyt.findViewById(R.id.agree_dialog_agree);
            float btnTxtSize = screenWidth * 0.033f;
            int btnM1 = (int)(screenWidth * 0.030f);
            int btnM2 = (int)(screenWidth * 0.030f);
            int btnPW = (int)(screenWidth * 0.070f);
            int btnPH = (int)(screenWidth * 0.040f);
            rejectTxt.setPadding(btnPW, btnPH, btnPW, btnPH);
            agreeTxt.setPadding(btnPW, btnPH, btnPW, btnPH);
            rejectTxt.setTextSize(COMPLEX_UNIT_PX, btnTxtSize);
            agreeTxt.setTextSize(COMPLEX_UNIT_PX, btnTxtSize);
            rejectTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            agreeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            rejectTxt.setAlpha((float)0.7);
            agreeTxt.setAlpha((float)0.7);
            ViewGroup.MarginLayoutParams agreeTxtParams = (ViewGroup.MarginLayoutParams)agreeTxt.getLayoutParams();
            agreeTxtParams.setMargins(btnM1, 0, btnM2, 0);
            agreeTxt.setLayoutParams(agreeTxtParams);
            ViewGroup.MarginLayoutParams rejectTxtParams = (ViewGroup.MarginLayoutParams)rejectTxt.getLayoutParams();
            rejectTxtParams.setMargins(btnM2, 0, btnM1, 0);
            rejectTxt.setLayoutParams(rejectTxtParams);

            // 对话框
            Dialog mDialog = new Dialog(mContext, R.style.bottom_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();

            // 宽度与位置
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            w.setWindowAnimations(R.style.dialogWindowAnim3);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    // The button row is raised by the navigation bar height only on Lollipop and
                    // later, where the dialog draws behind a translucent navigation bar.
                    btnLytParams.bottomMargin += navigationBarH;
                    btnLyt.setLayoutParams(btnLytParams);
                }
            } catch (Exception e) {}

            AgreeDialogListener listener = new AgreeDialogListener(mDialog);
            protocolTxt2.setOnClickListener(listener);
            protocolTxt4.setOnClickListener(listener);
            rejectTxt.setOnClickListener(listener);
            agreeTxt.setOnClickListener(listener);

        } catch (Exception e) {}
    }

    /**
     * Handles the agreement dialog's four clickable views; holds the dialog so that agree can
     * dismiss it.
     */
    private class AgreeDialogListener implements View.OnClickListener {
        Dialog mDialog;

        AgreeDialogListener(Dialog mDialog) { this.mDialog = mDialog; }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.agree_dialog_protocol_txt2:
                    ProtocolDialog mProtocolDialog = new ProtocolDialog(
                            CommunityLoginActivity.this, screenWidth,
                            titleMarginTop, titleH, navigationBarH);
                    mProtocolDialog.showDialog(1);
                    // Lets hideSubview reopen the agreement dialog once the protocol view closes.
                    ifShowAgreeDialog = true;
                    break;
                case R.id.agree_dialog_protocol_txt4:
                    new ProtocolDialog(CommunityLoginActivity.this,
                            screenWidth, titleMarginTop,
                            titleH, navigationBarH).showDialog(2);
                    ifShowAgreeDialog = true;
                    break;
                // Reject sends the user to the home screen, then 666 ms later finishes this
                // activity and kills the process. postDelayed on a view is what supplies the
                // main-thread delay.
                case R.id.agree_dialog_reject:
                    try {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        mEdtTxtPhone.postDelayed(new Runnable() {
                              @Override
                              public void run() {
                                  finish();
                                  android.os.Process.killProcess(android.os.Process.myPid());
                                  System.exit(0);
                              }
                          }, 666
                        );
                    } catch (Exception e){}
                    break;
                // Agree hides the overlay, clears the first-enter flag and dismisses the dialog.
                // The checkbox is set to unticked, so login stays blocked until the user ticks it
                // on the main screen.
                case R.id.agree_dialog_agree:
                    try {
                        hideGrayBg();
                        ifShowAgreeDialog = false;
                        FirstEnterHelper.setNotFirstEnter(mContext, "ifAgreeProtocol");
                        agreeProtocal = false;
                        protocolImg.setImageResource(R.drawable.protocal_disagree);
                        protocolImg.setAlpha((float) 1);
                        getSimPhoneNum();
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    } catch (Exception e) {}
                    break;
            }
        }
    }

    private void showSubView() {
        Animation mAnimRightIn = AnimationUtils.loadAnimation(mContext, R.anim.subview_right_in);
        mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
        subviewLyt.startAnimation(mAnimRightIn);
        subviewLyt.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards messages to handleCheckAuth while the activity is still reachable; after
     * collection, messages are dropped.
     */
    private static class CheckAuthCodeHandler extends Handler{
        private WeakReference<CommunityLoginActivity> reference;

        public CheckAuthCodeHandler(CommunityLoginActivity activity){
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            CommunityLoginActivity activity = reference.get();
            if(activity != null) {
                activity.handleCheckAuth(msg);
            }
        }
    }

    // 在后台线程校验登录
    private void checkAuthCode(String phone, String authCode, String inviteCode, boolean auto) {
        // auto is true only for the SIM-number login, which sends an empty auth code.
        new Thread(new CheckAuthRunnable(phone, authCode, inviteCode, auto, this)).start();
    }

    /**
     * Captures phone, code and invite text at click time, so the worker thread never reads the
     * EditTexts.
     */
    private static class CheckAuthRunnable implements Runnable{
        private String phone;
        private String authCode;
        private String inviteCode;
        private boolean auto;
        private WeakReference<CommunityLoginActivity> reference;

        CheckAuthRunnable(String phone, String authCode,
                          String inviteCode, boolean auto,
                          CommunityLoginActivity activity) {
            this.phone = phone;
            this.authCode = authCode;
            this.inviteCode = inviteCode;
            this.auto = auto;
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            reference.get().checkAuthRunnable(phone, authCode, inviteCode, auto);
        }
    }

    /**
     * Sends the login request and parses its "login" object. A trimmed status of 2000 or 2008
     * passes. A reply without "login", "status" or "virtualPhone" throws, and then the failure
     * message is posted.
     */
    private void checkAuthRunnable(String phone, String authCode,
                                   String inviteCode, boolean auto) {
        // Runs on a worker thread; every outcome reaches the UI only through handler messages, and
        // finally posts 0 to the progress handler.
        try {
            mProgressHandler.sendEmptyMessage(1);

            String result = new AuthCodeHelper().isAuthCodeMatch(this,
                    phone, authCode, inviteCode, auto);
            JSONObject mJSONObjectAll = new JSONObject(result);
            mJSONObjectAll = (JSONObject) mJSONObjectAll.get("login");
            String status = mJSONObjectAll.getString("status");
            String virtualPhone = mJSONObjectAll.getString("virtualPhone");
            boolean pass = false;
            // Only status 2000 sets the change-name flag and the "changeName" first-enter key;
            // 2008 passes without them.
            if (status.trim().equals(verifySuccessfully)) {
                MyOtherUtil.showChangeNameDialog = true;
                FirstEnterHelper.setFirstEnter(mContext, "changeName");
                pass = true;
            } else if (status.trim().equals(verifySuccessfullyExits)) {
                pass =  true;
            }

            // Login info is saved whenever virtualPhone is non-empty, before the pass check.
            if (!virtualPhone.isEmpty()) {
                AuthCodeHelper.setLoginInfo(mContext, virtualPhone);
            }
            if (pass) {
                // When "teenager" is present, "teenagerPasswd" must be too; without it getString
                // throws and the catch posts failure 0 after login info has already been saved.
                if (mJSONObjectAll.has("teenager")) {
                    boolean teenager = mJSONObjectAll.getBoolean("teenager");
                    String teenagerPasswd = mJSONObjectAll.getString("teenagerPasswd");
                    TeenagerUtil.setTeenagerMode(mContext, virtualPhone, teenager, teenagerPasswd);
                }
            }

            // A passed auto login posts 3, so the SIM number is saved; a manual login posts 1, so
            // the typed number is saved.
            if (pass) {
                if (auto) {
                    mCheckAuthCodeHandler.sendEmptyMessage(3);
                } else {
                    mCheckAuthCodeHandler.sendEmptyMessage(1);
                }
            } else {
                mCheckAuthCodeHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            mCheckAuthCodeHandler.sendEmptyMessage(0);
        } finally {
            mProgressHandler.sendEmptyMessage(0);
        }
    }

    // 不能登录
    private void disableLoginBtn() {
        // Grey text and background resource 1 mark the disabled state; enableLoginBtn switches to
        // white text and resource 2.
        mBtnLogin.setEnabled(false);
        mBtnLogin.setTextColor(0xffaaaaaa);
        mBtnLogin.setBackgroundResource(R.drawable.login_btn_bg_1);
    }

    // 可以登录
    private void enableLoginBtn() {
        mBtnLogin.setEnabled(true);
        mBtnLogin.setTextColor(Color.WHITE);
        mBtnLogin.setBackgroundResource(R.drawable.login_btn_bg_2);
    }

    /**
     * Re-evaluates the delete button, the get-auth button and the login button after every edit to
     * the phone or auth field.
     */
    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The delete button shows whenever the phone field has any text, valid or not.
            if (mEdtTxtPhone.getText().toString().length() > 0) {
                ViewAnimUtil.animAppearOrHide(mContext, mImgBtnDeleteId, 1);
            } else {
                ViewAnimUtil.animAppearOrHide(mContext, mImgBtnDeleteId, 0);
            }
            int authLength = mEdtTxtAuth.getText().toString().length();
            boolean phoneNumFormat = checkCellPhoneNumFormat();
            // With a valid phone, the get-auth button is enabled unless a countdown is running,
            // and login is enabled only for an auth code of exactly 6 characters, e.g. "12345"
            // keeps it disabled and "123456" enables it. An invalid phone disables both.
            if (phoneNumFormat) {
                if (!isWaitingForAuth) {
                    ViewAnimUtil.enableGetAuthBtn(mContext, mBtnGetAuth);
                }
                if (mEdtTxtAuth.getText().toString().length() == 6) {
                    enableLoginBtn();
                } else {
                    disableLoginBtn();
                }
            } else {
                ViewAnimUtil.disableGetAuthBtn(mContext, mBtnGetAuth);
                disableLoginBtn();
            }
        }
    }

    /**
     * Validation is delegated to NumUtil's strict check on the raw field text.
     */
    private boolean checkCellPhoneNumFormat() {
        String phone = mEdtTxtPhone.getText().toString();
        return NumUtil.checkPhoneNumberFormatStrict(phone);
    }

    /**
     * Forwards countdown ticks to handleAuth while the activity is reachable.
     */
    private static class AuthBtnHandler extends Handler {
        private WeakReference<CommunityLoginActivity> reference;

        public AuthBtnHandler(CommunityLoginActivity activity){
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            CommunityLoginActivity activity = reference.get();
            if(activity != null){
                activity.handleAuth(msg);
            }
        }
    }

    /**
     * A positive what is the seconds left: the button shows the get_auth_after string followed by
     * e.g. "42s" and stays disabled. The final 0 clears isWaitingForAuth, restores the label, and
     * re-enables the button only if the phone field is still valid.
     */
    private void handleAuth(Message msg) {
        if (msg.what > 0) {
            mBtnGetAuth.setText(getResources().getString(R.string.get_auth_after) +
                    msg.what + "s");
            ViewAnimUtil.disableGetAuthBtn(mContext, mBtnGetAuth);
        } else {
            isWaitingForAuth = false;
            mBtnGetAuth.setText("" + getResources().getString(R.string.get_auth));
            boolean phoneNumFormat = checkCellPhoneNumFormat();
            if (phoneNumFormat) {
                ViewAnimUtil.enableGetAuthBtn(mContext, mBtnGetAuth);
            } else {
                ViewAnimUtil.disableGetAuthBtn(mContext, mBtnGetAuth);
            }
        }
    }

    // 获取验证码按钮倒计时，每秒发送剩余秒数
    private void disableGetAuthBtn(int seconds) {
        // For seconds = 60 this schedules 61 one-shot tasks on one Timer: 60 at 0 ms, 59 at 1000
        // ms, down to 0 at 60000 ms. Zero or negative input schedules nothing and leaves
        // isWaitingForAuth unchanged.
        if (seconds > 0) {
            isWaitingForAuth = true;
            Timer t = new Timer();
            mAuthTimer = t;
            for (int i = seconds; i >= 0; --i) {
                // The local class copies i into count, so each task posts its own second value.
                class MyTimerTask extends TimerTask {
                    int count;

                    MyTimerTask(int i) {
                        this.count = i;
                    }

                    @Override
                    public void run() {
                        mAuthBtnHandler.sendEmptyMessage(count);
                    }
                }

                MyTimerTask mMyTimerTask = new MyTimerTask(i);
                t.schedule(mMyTimerTask, (seconds - i) * 1000);
            }
        }
    }

    /**
     * Shared click handler for the main screen's background, delete icon, buttons, checkbox and
     * protocol links.
     */
    private class MyClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.actvty_commty_login_bg_vw:
                    hideSoftInput();
                    break;
                case R.id.actvty_commty_login_imgbtn_delete_id:
                    // Clearing the text also fires EditChangedListener, which disables both
                    // buttons.
                    mEdtTxtPhone.setText("");
                    ViewAnimUtil.animAppearOrHide(mContext, mImgBtnDeleteId, 0);
                    break;
                case R.id.actvty_commty_login_imgbtn_delete_auth:
                    mEdtTxtAuth.setText("");
                    break;
                // Auto login checks in order: agreement dialog still pending, checkbox ticked,
                // network available, SIM number known. With no number known, the tap does nothing.
                case R.id.actvty_commty_login_auto_login_btn:
                    if (FirstEnterHelper.ifFirstEnter(mContext, "ifAgreeProtocol")) {
                        showAgreeProtocolDialog();
                    } else {
                        if (agreeProtocal) {
                            if (MyNetWorkUtil.isNetworkAvailable(mContext)) {
                                hideSoftInput();
                                if (!simCardPhone.isEmpty()) {
                                    checkAuthCode(simCardPhone, "",
                                            mEdtTxtInviteCode.getText().toString(),
                                            true);
                                }
                            } else {
                                MyToastUtil.showToast(mContext,
                                        getResources().getString(R.string.network_unusable),
                                        screenWidth);
                            }
                        } else {
                            MyToastUtil.showToast(mContext,
                                    getString(R.string.please_agree_protocol),
                                    screenWidth);
                        }
                    }
                    break;
                // Get-auth checks in order: phone format, the per-day request allowance from
                // AuthCodeHelper, network, then the isGetingAuth guard. Each failed check shows
                // its own toast, except the guard, which does nothing.
                case R.id.actvty_commty_login_btn_getauth:
                    if (checkCellPhoneNumFormat()) {
                        if (AuthCodeHelper.isRequestAuthAvailable(mContext)) {
                            if (MyNetWorkUtil.isNetworkAvailable(mContext)) {
                                if (!isGetingAuth) {
                                    isGetingAuth = true;
                                    new Thread(new SendAuthRunnable(
                                            CommunityLoginActivity.this)).start();
                                }
                            } else {
                                MyToastUtil.showToast(mContext,
                                        getResources().getString(R.string.network_unusable),
                                        screenWidth);
                            }
                        } else {
                            MyToastUtil.showToast(mContext,
                                    getResources().getString(R.string.request_auth_limit),
                                    screenWidth);
                        }
                    } else { // 手机号码格式不对
                        MyToastUtil.showToast(mContext,
                                getResources().getString(R.string.phone_num_err),
                                screenWidth);
                    }
                    break;
                // Each tap vibrates and toggles the checkbox. Unticking restores full alpha and
                // hides the auto-login button; ticking dims the icon to 0.66.
                case R.id.actvty_commty_login_protocol_img:
                    new VibratorUtil(CommunityLoginActivity.this).startVibrator();
                    if (agreeProtocal) {
                        agreeProtocal = false;
                        protocolImg.setImageResource(R.drawable.protocal_disagree);
                        protocolImg.setAlpha((float)1);
                        hideAutoLoginBtn();
                    } else {
                        agreeProtocal = true;
                        protocolImg.setImageResource(R.drawable.protocal_agree);
                        protocolImg.setAlpha((float)0.66);
                        getSimPhoneNum();
                    }
                    break;
                case R.id.actvty_commty_login_protocol_txt2:
                    ProtocolDialog mProtocolDialog = new ProtocolDialog(
                            CommunityLoginActivity.this, screenWidth,
                            titleMarginTop, titleH, navigationBarH);
                    mProtocolDialog.showDialog(1);
                    break;
                case R.id.actvty_commty_login_protocol_txt4:
                    new ProtocolDialog(CommunityLoginActivity.this, screenWidth,
                            titleMarginTop, titleH, navigationBarH).showDialog(2);
                    break;
                // Manual login uses the same gates as auto login, but sends the typed phone and
                // code with auto = false.
                case R.id.actvty_commty_login_btn_login:
                    if (FirstEnterHelper.ifFirstEnter(mContext,
                            "ifAgreeProtocol")) {
                        showAgreeProtocolDialog();
                    } else {
                        if (agreeProtocal) {
                            if (MyNetWorkUtil.isNetworkAvailable(mContext)) {
                                hideSoftInput();
                                checkAuthCode(mEdtTxtPhone.getText().toString(),
                                        mEdtTxtAuth.getText().toString(),
                                        mEdtTxtInviteCode.getText().toString(),
                                        false);
                            } else {
                                MyToastUtil.showToast(mContext,
                                        getResources().getString(R.string.network_unusable),
                                        screenWidth);
                            }
                        } else {
                            MyToastUtil.showToast(mContext,
                                    getString(R.string.please_agree_protocol),
                                    screenWidth);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Weak-reference runner for the auth-code request thread.
     */
    private static class SendAuthRunnable implements Runnable{
        private WeakReference<CommunityLoginActivity> reference;
        public SendAuthRunnable(CommunityLoginActivity activity){
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run(){
            reference.get().sendAuthRunnable();
        }
    }

    /**
     * Runs on a worker thread and reports only through mProgressHandler messages, each carrying a
     * string resource as msg.obj.
     */
    private void sendAuthRunnable() {
        try {
            // Also set before the thread starts; it is cleared in finally on every path.
            isGetingAuth = true;
            String result = new AuthCodeHelper().getAuthCode(mEdtTxtPhone.getText().toString());
            // On result "1000" the day's request count is increased, a toast message with arg1 101
            // starts the 60 s cooldown and records the time, and message 3 then focuses the auth
            // field. Other results only show a toast.
            if("1000".equals(result)) {
                AuthCodeHelper.addRequestAuthCountToday(mContext);
                Message msg = new Message();
                // what 2 routes to the toast branch; arg1 = 1 below matches no arg1 case, so those
                // messages show a toast only.
                msg.what = MSG_ARG1_OTHER + 1;
                msg.arg1 = MSG_ARG1_DISABLE_AUTH_BTN;
                msg.obj = getResources().getString(R.string.send_auth_successfully);
                mProgressHandler.sendMessage(msg);
                mProgressHandler.sendEmptyMessage(3);
            } else if("1003".equals(result)) {
                Message msg = new Message();
                msg.what = MSG_ARG1_OTHER + 1;
                msg.arg1 = 1;
                msg.obj = getResources().getString(R.string.send_too_much_auth_code);
                mProgressHandler.sendMessage(msg);
            } else if ("1004".equals(result)) {
                Message msg = new Message();
                msg.what = MSG_ARG1_OTHER + 1;
                msg.arg1 = 1;
                msg.obj = getResources().getString(R.string.forbidden);
                mProgressHandler.sendMessage(msg);
            } else{
                Message msg = new Message();
                msg.what = MSG_ARG1_OTHER + 1;
                msg.arg1 = 1;
                msg.obj = getResources().getString(R.string.send_auth_failed);
                mProgressHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = MSG_ARG1_OTHER + 1;
            msg.arg1 = 1;
            msg.obj = getResources().getString(R.string.send_auth_failed);
            mProgressHandler.sendMessage(msg);
        } finally {
            isGetingAuth = false;
        }
    }

    /**
     * Forwards to handleProgressDialog while the activity is reachable.
     */
    private static class ProgressDialogHandler extends Handler {
        private WeakReference<CommunityLoginActivity> reference;
        public ProgressDialogHandler(CommunityLoginActivity activity){
            reference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            CommunityLoginActivity activity = reference.get();
            if(activity != null){
                activity.handleProgressDialog(msg);
            }
        }
    }

    /**
     * Runs on the main thread, so starting the Timer countdown and writing SharedPreferences
     * happen here rather than on the worker.
     */
    private void handleProgressDialog(Message msg) {
        switch (msg.what) {
            case MSG_ARG1_OTHER + 1:  // 提示
                switch(msg.arg1){
                    case MSG_ARG1_DISABLE_AUTH_BTN:
                        // Starts the countdown and stores the moment, so a later onCreate can
                        // resume the remainder.
                        disableGetAuthBtn(authMsgWaitTime);
                        recordGetAuthTime();
                        break;
                }
                MyToastUtil.showToast(mContext, (String) msg.obj, screenWidth);
                break;
            case MSG_ARG1_OTHER + 2:  // 聚焦验证码输入框
                // The field is made focusable before requestFocus, then the soft keyboard is asked
                // for it.
                mEdtTxtAuth.setFocusable(true);
                mEdtTxtAuth.setFocusableInTouchMode(true);
                mEdtTxtAuth.requestFocus();
                showSoftInput(mEdtTxtAuth);
                break;
        }
    }

    /**
     * Stores the wall-clock milliseconds of the last successful request in the "SpGetAuth" file;
     * commit() writes synchronously.
     */
    private void recordGetAuthTime() {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "SpGetAuth", MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        long currentTime = System.currentTimeMillis();
        editor.putLong("lastTimeGetAuth", currentTime);
        editor.commit();
    }

    /**
     * Resumes a cooldown started before this activity existed. Example: a request 25 s ago gives
     * interval 25 and a 35 s countdown. With no stored time the default 0 gives a huge interval
     * and no countdown; a clock set backwards is clamped to 0, giving the full 60 s.
     */
    private void checkAutnBtnLastClickTime() {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "SpGetAuth", MODE_PRIVATE);
        long recordLastTime = mySharedPreferences.getLong(
                "lastTimeGetAuth", 0);
        long currentTime = System.currentTimeMillis();
        int interval = (int)((currentTime - recordLastTime) / 1000);
        interval = Math.max(0, interval);

        if (interval < authMsgWaitTime) {
            disableGetAuthBtn(authMsgWaitTime - interval);
        }
    }

    /**
     * Uses the decor view's window token, so it hides the keyboard whichever field has focus.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * SHOW_IMPLICIT requests the keyboard without forcing it.
     */
    private void showSoftInput(View v) {
        InputMethodManager inputManager = (InputMethodManager)
                getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Turns a subview-dialog dismissal callback into hideSubview.
     */
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {
            hideSubview();
        }
    }

    /**
     * Two-stage exit. The edit area and company line fade out over 158 ms and stay hidden through
     * fillAfter; then the logo slides down 25% of the width over 688 ms while fading out from 1200
     * ms for 666 ms. Only when that fade ends does CommunityActivity start.
     */
    private void intentToCommunityActivity() {
        Animation animAlphaOut = AnimationUtils.loadAnimation(
                mContext, R.anim.anim_show_out);
        animAlphaOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet mAnimation = new AnimationSet(true);
                int animL = (int)(screenWidth * 0.250f);
                TranslateAnimation mTranslateAnimation = new TranslateAnimation(0f, 0f, 0f, animL);
                mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
                mTranslateAnimation.setStartOffset(0);
                mTranslateAnimation.setDuration(688);

                Animation animAlphaOut = AnimationUtils.loadAnimation(
                        mContext, R.anim.anim_show_out);
                animAlphaOut.setStartOffset(1200);
                animAlphaOut.setDuration(666);
                animAlphaOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(CommunityLoginActivity.this, CommunityActivity.class);
                        // NEW_TASK with CLEAR_TASK starts CommunityActivity in a fresh task, so
                        // back does not return to this screen.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        mIntent.putExtra("fromWhere", MyParamsUtil.INTENT_FROM_LOGIN);
                        startActivity(mIntent);
                        finish();
                        overridePendingTransition(R.anim.activty_alpha_in, R.anim.no_anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                mAnimation.addAnimation(mTranslateAnimation);
                mAnimation.addAnimation(animAlphaOut);
                mAnimation.setFillAfter(true);
                logoLyt.startAnimation(mAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        animAlphaOut.setStartOffset(0);
        animAlphaOut.setFillAfter(true);
        animAlphaOut.setDuration(158);
        editTotalLyt.startAnimation(animAlphaOut);
        companyTxt.startAnimation(animAlphaOut);
    }

    /**
     * Main-thread dispatcher for login and fetch results; any exception while updating views is
     * swallowed.
     */
    private void handleCheckAuth(Message msg) {
        try {
            switch (msg.what) {
                case 0: // 登录失败
                    MyToastUtil.showToast(mContext, getResources().getString(
                            R.string.login_unsuccessful), screenWidth);
                    break;
                case 1:
                    // Remembers the typed number so the next onCreate can prefill it through
                    // getRealPhone.
                    AuthCodeHelper.setRealPhoneInfo(mContext, mEdtTxtPhone.getText().toString());
                    intentToCommunityActivity();
                    break;
                case 3:
                    if (!simCardPhone.isEmpty()) {
                        AuthCodeHelper.setRealPhoneInfo(mContext, simCardPhone);
                        intentToCommunityActivity();
                    }
                    break;
                case 4:
                    if (!simCardPhone.isEmpty()) {
                        showAutoLoginBtn();
                        // Masks the middle of an 11-digit number, e.g. "12345678901" becomes
                        // "123****8901". A shorter string throws in substring, and the catch
                        // leaves the label unchanged.
                        autoLogin.setText("本机号码" + simCardPhone.substring(0, 3) +
                                "****" + simCardPhone.substring(7, 11) + "一键登录");
                    }
                    break;
                case 5:
                    showProtocolAbstractTxt();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {}
    }

    /**
     * Back never finishes this activity: on the main view the task moves to the background, and
     * with the subview open the subview closes. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (status) {
                case STATUS_MAIN:
                    moveTaskToBack(true);
                    break;
                case STATUS_SUBVIEW:
                    hideSubview();
                    break;
                default:
                    moveTaskToBack(true);
                    break;
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Slides the subview out only when it has no attached animation, so a running one is not
     * restarted. Whether or not it slides out, a set ifShowAgreeDialog reopens the agreement
     * dialog.
     */
    private void hideSubview() {
        try {
            if (subviewLyt.getAnimation() == null) {
                status = STATUS_MAIN;
                Animation mAnimRightOut = AnimationUtils.loadAnimation(
                        mContext, R.anim.subview_right_out);
                subviewLyt.startAnimation(mAnimRightOut);
                subviewLyt.setVisibility(View.INVISIBLE);
            }
            if (ifShowAgreeDialog) {
                showAgreeProtocolDialog();
            }
        } catch (Exception e) { }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Replaces the content with an empty layout, then drops queued messages from all three
     * handlers and cancels the timers, so late results and countdown ticks do not reach views of a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        setContentView(R.layout.view_null);
        super.onDestroy();
        try {
            if (mProgressHandler != null)
                mProgressHandler.removeCallbacksAndMessages(null);
            if (mAuthBtnHandler != null)
                mAuthBtnHandler.removeCallbacksAndMessages(null);
            if (mCheckAuthCodeHandler != null)
                mCheckAuthCodeHandler.removeCallbacksAndMessages(null);
            if (mTimer1 != null) {
                mTimer1.cancel();
                mTimer1 = null;
            }
            if (mTimerTask1 != null) {
                mTimerTask1.cancel();
                mTimerTask1 = null;
            }
            if (mAuthTimer != null) {
                mAuthTimer.cancel();
                mAuthTimer = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Records keyboard heights for ParamsUtil with a floor of 40% of the screen width, e.g. at
     * 1080 px a reported 300 is stored as 432.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

        @Override
        public void onKeyboardShow(int heightDifference) {
            int hd = Math.max(heightDifference, (int)(0.4f * screenWidth));
            ParamsUtil.setKeyBoardHeight(CommunityLoginActivity.this, hd);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            // On hide, a difference above 25% of the width (270 px at 1080) is still stored as a
            // keyboard height; smaller values are stored as the hidden-state height.
            if (heightDifference > (int)(screenWidth * 0.25f)) {
                int hd = Math.max(heightDifference, (int)(0.4f * screenWidth));
                ParamsUtil.setKeyBoardHeight(CommunityLoginActivity.this, hd);
            } else {
                ParamsUtil.setKeyBoardHideHeight(CommunityLoginActivity.this, heightDifference);
            }
        }
    }

}
