/*
 * Builds and shows a full-width sub-view dialog in one of three modes chosen by the constructor
 * flag: creating a group, editing its name and description, or toggling whether the group needs
 * agreement. Server requests run on plain threads through static Runnable wrappers that hold the
 * dialog weakly. Each request posts a MSG_ code to MyHandler, which passes it to handleMy to
 * update views, dismiss, refresh the activity's group list and notify EditGroupInfoListener. For
 * creation the flow is check(), whose worker posts MSG_CHECK_BEFORE_CREATE_GROUP to open
 * showDialog; for edits, setEventId supplies the id every edit request sends, so it belongs before
 * showDialog. The needAgreement value and switchLock flag are shared between the UI thread and the
 * workers.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Controller for the group dialog: it owns the views built in showDialog, the Handler that brings
 * worker results back to the constructing thread, and the mode flag that decides which rows are
 * shown and what the confirm button and switch do.
 */
public class EditGroupInfoDialog {

    /**
     * Mode values for the flag field: create shows the name, description and switch rows, edit
     * info hides the switch row, and edit agreement hides the edit fields and confirm button.
     */
    public static final int FLAG_CREATE_GROUP = 1;
    public static final int FLAG_EDIT_GROUP_INFO = 2;
    public static final int FLAG_EDIT_GROUP_AGREEMENT = 3;
    private int flag = FLAG_CREATE_GROUP;
    /**
     * Group id sent as the id parameter of every edit_group_info request; it stays empty until
     * setEventId is called.
     */
    private String eventId = "";
    /**
     * Screen and title metrics taken from the activity
     * */
    private int navigationBarH;
    /**
     * Every size in showDialog is a fraction of this width, so on a 1080 px screen the back button
     * is (int) (1080 * 0.097) = 104 px wide.
     */
    private int screenWidth;
    /**
     * Null before showDialog and after the back button or a MSG_CREATE_SUCCESSFULLY /
     * MSG_EDIT_SUCCESSFULLY message dismisses it; handleMy checks for null before dismissing.
     */
    private Dialog mDialog;
    /**
     * Height reserved for the status bar; on Lollipop and later it is added to the title height
     * and used as the inner title's top margin.
     */
    private int titleMarginTop;
    private int titleH;
    private CommunityActivity mActivity;
    //locked while the switch is animating or being updated
    private boolean switchLock = false;
    //set while a create request is in flight
    private volatile boolean createGroupRunning = false;
    //switch views
    private View switchNeedAgreementCheckTrack;
    /**
     * Thumb view whose leftMargin is 0 when unchecked and thumbCheckedLeftMargin when checked.
     */
    private View switchNeedAgreementThumb;
    /**
     * Clickable container of the switch; in agreement mode it stays invisible until the server
     * value arrives.
     */
    private RelativeLayout needAgreementSwitchLyt;
    //left margin of the switch thumb in the checked state
    private int thumbCheckedLeftMargin;
    /**
     * Duration in milliseconds of both the thumb slide and the track fade; an animated switch
     * stays locked for this long.
     */
    private int switchAnimDuration = 300;
    /**
     * Main content layout, kept as a field but only looked up again inside showDialog.
     */
    private RelativeLayout mainLyt;
    //inner title layout
    private RelativeLayout innerTitleLyt;
    /**
     * Read when confirm is tapped and again in the MSG_EDIT_SUCCESSFULLY branch to give the
     * listener the saved text.
     */
    private EditText groupNameEditText;
    private EditText groupInfoEditText;
    /**
     * Optional callback run from MyDismissListener on every dismissal of the dialog.
     */
    private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
    /**
     * Phone of the current user
     * */
    private String myPhone = "";
    /**
     * Constant variables: starting with MSG_
     * */
    private final int MSG_TOAST = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_CLOSE_PROGRESS = 3;
    /**
     * Posted only after the server answers status 4300 to a create request; the worker never
     * touches views itself.
     */
    private final int MSG_CREATE_SUCCESSFULLY = 4;
    private final int MSG_GET_AGREEMENT = 5;
    private final int MSG_EDIT_AGREEMENT = 6;
    private final int MSG_EDIT_SUCCESSFULLY = 7;
    /**
     * Posted when the pre-create check returns status 4300; handleMy then calls showDialog with
     * empty name and description.
     */
    private final int MSG_CHECK_BEFORE_CREATE_GROUP = 8;
    /**
     * Whether the group needs agreement: NEED_AGREEMENT or WITHOUT_AGREEMENT
     * */
    private int needAgreement = WITHOUT_AGREEMENT;
    /**
     * These two ints are also the wire values: runCreateGroup appends needAgreement directly as
     * agree=0 or agree=1.
     */
    private static final int WITHOUT_AGREEMENT = 0;
    private static final int NEED_AGREEMENT = 1;

    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * constructing thread's Looper, and handleMy runs on that thread.
     */
    private MyHandler myHandler;
    /**
     * Progress indicator built with the activity and screen width; only the MSG_SHOW_PROGRESS and
     * MSG_CLOSE_PROGRESS branches of handleMy use it.
     */
    private MyProgressDialog mMyProgressDialog;
    /**
     * Optional receiver of edit results; handleMy null-checks it before each call.
     */
    private EditGroupInfoListener mEditGroupInfoListener;

    /**
     * 构造函数，用于传递参数信息
     * @param activity: 主APP，用于获取特定APP信息
     * @param flag: 用来表示是创建小组(FLAG_CREATE_GROUP)编辑小组信息(FLAG_EDIT_GROUP_INFO)编辑小组协议(FLAG_EDIT_GROUP_AGREEMENT)
     * */
    public EditGroupInfoDialog(CommunityActivity activity, int flag) {
        // Layout metrics and the user's phone are copied once from the activity; later changes to
        // those activity fields are not seen by this dialog.
        this.mActivity = activity;
        this.screenWidth = this.mActivity.screenWidth;
        this.titleMarginTop = this.mActivity.titleMarginTop;
        this.titleH = this.mActivity.titleH;
        this.navigationBarH = this.mActivity.navigationBarH;
        this.myPhone = this.mActivity.mUserPhone;
        // The handler and progress dialog are made here, so the constructor must run on a thread
        // with a Looper for handleMy to update views.
        this.myHandler = new MyHandler(this);
        this.mMyProgressDialog = new MyProgressDialog(this.mActivity, this.screenWidth);
        this.flag = flag;
    }

    public void setEventId(String eventId) {
        // Must be set before showDialog in the two edit modes, since the agreement fetch in
        // agreement mode starts from showDialog itself.
        this.eventId = eventId;
    }

    /**
     * 在创建小组之前，向服务器做一次预查，看看是否可以创建
     * */
    public void check() {
        // Only connectivity is checked here; the dialog opens later, and only if the server
        // answers status 4300. Other answers may show a toast, and unknown statuses or failures do
        // nothing visible.
        try {
            if (MyNetWorkUtil.isNetworkAvailable(this.mActivity)) {
                //网络可用
                new Thread(new CheckBeforeCreateGroupRunnable(this)).start();
            } else {
                //网络不可用
                MyToastUtil.showToast(this.mActivity, this.mActivity.getString(R.string.network_unusable), this.screenWidth);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Carries the dialog through a WeakReference so the running thread does not by itself keep the
     * dialog reachable; run performs the server check on the new thread.
     */
    private static class CheckBeforeCreateGroupRunnable implements Runnable {
        WeakReference<EditGroupInfoDialog> reference;
        private CheckBeforeCreateGroupRunnable(EditGroupInfoDialog editGroupInfoDialog) {
            this.reference = new WeakReference<EditGroupInfoDialog>(editGroupInfoDialog);
        }
        @Override
        public void run() {
            // Runs runCheckBeforeCreateGroup on the worker thread, which reports back only through
            // myHandler.
            this.reference.get().runCheckBeforeCreateGroup();
        }
    }

    /**
     * 显示对话框
     * */
    public void showDialog(String groupName, String groupDesc) {
        // Global guard against stacking dialogs: a call while MyApplication.isShowingDialog is
        // true does nothing, and the flag is set here before any view is built.
        if (!MyApplication.isShowingDialog) {
            MyApplication.isShowingDialog = true;
            MyClickListener myClickListener = new MyClickListener();
            // Inflated with a null root, so the attach flag has no effect and the view is attached
            // later by setContentView.
            View mView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_edit_group_info, null, true);
            LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_edit_group_info_all_lyt);
            //title height
            RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_edit_group_info_title_lyt);
            // Title first gets titleH; on Lollipop and later it is enlarged again after the window
            // flags are set.
            ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
            titleLytParams.height = this.titleH;
            titleLyt.setLayoutParams(titleLytParams);
            this.innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_edit_group_info_title_inner_lyt);
            //back button
            int mBackPadding = (int) (this.screenWidth * 0.03f);
            int mImgBtnBackW = (int) (this.screenWidth * 0.097f);
            ImageButton mImgBtnBack = (ImageButton) this.innerTitleLyt.findViewById(R.id.dialog_edit_group_info_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width = mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, this.mActivity));
            mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
            mImgBtnBack.setOnClickListener(myClickListener);
            //confirm layout
            LinearLayout shareLyt = (LinearLayout) titleLyt.findViewById(R.id.dialog_edit_group_info_confirm_lyt);
            ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams) shareLyt.getLayoutParams();
            // The confirm container, named share here, gets a right margin of 3.5 percent of the
            // width.
            shareLytParams.setMargins(0, 0, (int) (this.screenWidth * 0.035f), 0);
            shareLyt.setLayoutParams(shareLytParams);
            shareLyt.setOnClickListener(myClickListener);
            //confirm flag
            int shareBtnML = (int) (this.screenWidth * 0.028f);
            int shareBtnL = (int) (this.screenWidth * 0.02f);
            ImageView shareBtn = (ImageView) shareLyt.findViewById(R.id.dialog_edit_group_info_confirm_flag);
            ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams) shareBtn.getLayoutParams();
            shareBtnParams.width = shareBtnL;
            shareBtnParams.height = shareBtnL;
            shareBtnParams.setMargins(shareBtnML, 0, 0, 0);
            shareBtn.setLayoutParams(shareBtnParams);
            //confirm txt
            float editMyCommentTxtSize;
            // Text size tiers: appTxtSize 1, 2 and 3 give 3.2, 3.4 and 3.6 percent of the width,
            // and any other value gives 3.8 percent; level 2 on 1080 px is 36.72 px, applied as
            // raw pixels.
            if (MyApplication.appTxtSize == 1) {
                editMyCommentTxtSize = this.screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 2) {
                editMyCommentTxtSize = this.screenWidth * 0.034f;
            } else if (MyApplication.appTxtSize == 3) {
                editMyCommentTxtSize = this.screenWidth * 0.036f;
            } else {
                editMyCommentTxtSize = this.screenWidth * 0.038f;
            }
            int nextTxPH = (int) (this.screenWidth * 0.022f);
            TextView basicShareTxt = (TextView) shareLyt.findViewById(R.id.dialog_edit_group_info_confirm);
            basicShareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editMyCommentTxtSize);
            basicShareTxt.setPadding((int) (this.screenWidth * 0.011f), nextTxPH,
                    (int) (this.screenWidth * 0.035f), nextTxPH);
            basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            basicShareTxt.setAlpha(0.88f);
            // Confirm label depends on mode; in agreement mode the whole confirm container is made
            // invisible because the switch itself sends the change.
            if (this.flag == FLAG_CREATE_GROUP) {
                //创建小组
                basicShareTxt.setText(this.mActivity.getString(R.string.create_group));
            } else if (this.flag == FLAG_EDIT_GROUP_INFO) {
                //编辑小组信息
                basicShareTxt.setText(this.mActivity.getString(R.string.edit_group_info));
            } else if (this.flag == FLAG_EDIT_GROUP_AGREEMENT){
                //编辑小组协议
                shareLyt.setVisibility(View.INVISIBLE);
            }
            //title text
            float titleTxtSize;
            // Titles above the fields use the same tiers as the confirm text.
            if (MyApplication.appTxtSize == 1) {
                titleTxtSize = this.screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 2) {
                titleTxtSize = this.screenWidth * 0.034f;
            } else if (MyApplication.appTxtSize == 3) {
                titleTxtSize = this.screenWidth * 0.036f;
            } else {
                titleTxtSize = this.screenWidth * 0.038f;
            }
            //text
            float txtSize;
            // Field text uses tiers 0.2 percent of the width larger than the titles, for example
            // 38.34 px at level 2 on 1080 px.
            if (MyApplication.appTxtSize == 1) {
                txtSize = this.screenWidth * 0.0335f;
            } else if (MyApplication.appTxtSize == 2) {
                txtSize = this.screenWidth * 0.0355f;
            } else if (MyApplication.appTxtSize == 3) {
                txtSize = this.screenWidth * 0.0375f;
            } else {
                txtSize = this.screenWidth * 0.0395f;
            }
            this.mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_edit_group_info_main_lyt);
            LinearLayout editAllLyt = (LinearLayout) this.mainLyt.findViewById(R.id.dialog_edit_group_info_edit_all_lyt);
            //edit lyt
            int editLytMW = (int) (this.screenWidth * 0.05f);
            LinearLayout editLyt = (LinearLayout) editAllLyt.findViewById(R.id.dialog_edit_group_info_edit_lyt);
            ViewGroup.MarginLayoutParams editLytParams = (ViewGroup.MarginLayoutParams) editLyt.getLayoutParams();
            editLytParams.setMargins(editLytMW, (int) (this.screenWidth * 0.05f), editLytMW, 0);
            editLyt.setLayoutParams(editLytParams);
            // In agreement mode the name and description block is removed from layout, leaving
            // only the switch row.
            if (this.flag == FLAG_EDIT_GROUP_AGREEMENT) {
                editLyt.setVisibility(View.GONE);
            }
            //edit texts
            int editPW = (int) (this.screenWidth * 0.025f);
            int editPH = (int) (this.screenWidth * 0.035f);
            TextView groupNameTitle = (TextView) editLyt.findViewById(R.id.dialog_edit_group_info_group_name_txt);
            TextView groupInfoTitle = (TextView) editLyt.findViewById(R.id.dialog_edit_group_info_group_info_txt);
            this.groupNameEditText = (EditText) editLyt.findViewById(R.id.dialog_edit_group_info_group_name_edit);
            this.groupInfoEditText = (EditText) editLyt.findViewById(R.id.dialog_edit_group_info_group_info_edit);
            this.groupNameEditText.setPadding(editPW, editPH, editPW, editPH);
            this.groupInfoEditText.setPadding(editPW, editPH, editPW, editPH);
            this.groupNameEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            this.groupInfoEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            // Extra line spacing of 1.3 percent of the width, multiplier 1, for the multi-line
            // description.
            this.groupInfoEditText.setLineSpacing(this.screenWidth * 0.013f, 1);
            // Existing values are prefilled only when non-empty, and the selection is placed at
            // the end so typing continues after the text.
            if (!groupName.isEmpty()) {
                this.groupNameEditText.setText(groupName);
                this.groupNameEditText.setSelection(groupName.length());
            }
            if (!groupDesc.isEmpty()) {
                this.groupInfoEditText.setText(groupDesc);
                this.groupInfoEditText.setSelection(groupDesc.length());
            }
            int titleMB = (int) (this.screenWidth * 0.022f);
            int titleML = (int) (this.screenWidth * 0.015f);
            groupNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            groupInfoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            groupNameTitle.setPadding(titleML, 0, 0, titleMB);
            groupInfoTitle.setPadding(titleML, (int) (this.screenWidth * 0.06f), 0, titleMB);
            ViewGroup.MarginLayoutParams groupInfoEditTextParams = (ViewGroup.MarginLayoutParams) this.groupInfoEditText.getLayoutParams();
            // Description box is fixed at 28 percent of the screen width in height, for example
            // 302 px on 1080 px.
            groupInfoEditTextParams.height = (int) (this.screenWidth * 0.28f);
            groupInfoEditTextParams.setMargins(0, 0, 0, 0);
            this.groupInfoEditText.setLayoutParams(groupInfoEditTextParams);
            //switch
            int switchTxtLeftM = (int) (this.screenWidth * 0.05f);
            int switchLytRightM = (int) (this.screenWidth * 0.05f);
            int switchLytW = (int) (this.screenWidth * 0.119f);
            int switchLytH = (int) (this.screenWidth * 0.081f);
            int switchThumbL = (int) (this.screenWidth * 0.054f);
            // Checked thumb margin is the switch width minus the thumb size, putting the thumb
            // against the right edge; on 1080 px that is 128 - 58 = 70 px.
            this.thumbCheckedLeftMargin = switchLytW - switchThumbL;
            int switchLytMT = (int) (this.screenWidth * 0.06f);
            // Height of the agreement row, 16 percent of the width.
            int limitToChatLytH = (int) (this.screenWidth * 0.16f);
            int trackH = (int) (this.screenWidth * 0.034f);
            int trackW = (int) (this.screenWidth * 0.081f);
            //need agreement layout
            RelativeLayout needAgreementLyt = (RelativeLayout) editAllLyt.findViewById(R.id.dialog_edit_group_info_need_agreement_lyt);
            ViewGroup.MarginLayoutParams needAgreementLytParams = (ViewGroup.MarginLayoutParams) needAgreementLyt.getLayoutParams();
            needAgreementLytParams.height = limitToChatLytH;
            needAgreementLytParams.setMargins(editLytMW, switchLytMT, editLytMW, 0);
            needAgreementLyt.setLayoutParams(needAgreementLytParams);
            TextView needAgreementTxt = (TextView) needAgreementLyt.findViewById(R.id.dialog_edit_group_info_need_agreement_txt);
            needAgreementTxt.setPadding(switchTxtLeftM, 0, 0, 0);
            needAgreementTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            //need agreement switch
            this.needAgreementSwitchLyt =
                    (RelativeLayout) needAgreementLyt.findViewById(R.id.dialog_edit_group_info_need_agreement_switch_lyt);
            ViewGroup.MarginLayoutParams needAgreementSwitchLytParams = (ViewGroup.MarginLayoutParams) this.needAgreementSwitchLyt.getLayoutParams();
            needAgreementSwitchLytParams.rightMargin = switchLytRightM;
            needAgreementSwitchLytParams.width = switchLytW;
            needAgreementSwitchLytParams.height = switchLytH;
            this.needAgreementSwitchLyt.setLayoutParams(needAgreementSwitchLytParams);
            this.needAgreementSwitchLyt.setOnClickListener(myClickListener);
            //need agreement switch tracks
            View switchNeedAgreementUnCheckTrack = this.needAgreementSwitchLyt.findViewById(R.id.dialog_edit_group_info_need_agreement_switch_unchecked_track);
            ViewGroup.MarginLayoutParams switchNeedAgreementUnCheckTrackParams = (ViewGroup.MarginLayoutParams) switchNeedAgreementUnCheckTrack.getLayoutParams();
            switchNeedAgreementUnCheckTrackParams.height = trackH;
            switchNeedAgreementUnCheckTrackParams.width = trackW;
            switchNeedAgreementUnCheckTrack.setLayoutParams(switchNeedAgreementUnCheckTrackParams);
            this.switchNeedAgreementCheckTrack = this.needAgreementSwitchLyt.findViewById(R.id.dialog_edit_group_info_need_agreement_switch_checked_track);
            ViewGroup.MarginLayoutParams switchNeedAgreementCheckTrackParams = (ViewGroup.MarginLayoutParams) this.switchNeedAgreementCheckTrack.getLayoutParams();
            switchNeedAgreementCheckTrackParams.height = trackH;
            switchNeedAgreementCheckTrackParams.width = trackW;
            this.switchNeedAgreementCheckTrack.setLayoutParams(switchNeedAgreementCheckTrackParams);
            //need agreement switch thumb
            this.switchNeedAgreementThumb = this.needAgreementSwitchLyt.findViewById(R.id.dialog_edit_group_info_need_agreement_switch_thumb);
            ViewGroup.MarginLayoutParams switchNeedAgreementThumbParams = (ViewGroup.MarginLayoutParams) this.switchNeedAgreementThumb.getLayoutParams();
            switchNeedAgreementThumbParams.height = switchThumbL;
            switchNeedAgreementThumbParams.width = switchThumbL;
            this.switchNeedAgreementThumb.setLayoutParams(switchNeedAgreementThumbParams);
            //switch starts unchecked
            setSwitchUnchecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, false);
            // Edit info mode never uses the switch, so its row is removed from layout.
            if (this.flag == FLAG_EDIT_GROUP_INFO) {
                needAgreementLyt.setVisibility(View.GONE);
            }
            // Agreement mode hides the switch until MSG_GET_AGREEMENT reveals it with the server
            // value; if the fetch gives no status 4300, it stays hidden.
            if (this.flag == FLAG_EDIT_GROUP_AGREEMENT) {
                this.needAgreementSwitchLyt.setVisibility(View.INVISIBLE);
                //load the current agreement setting from the server
                new Thread(new GetGroupAgreementInfoRunnable(this)).start();
            }
            //dialog
            this.mDialog = new Dialog(this.mActivity, R.style.subview_dialog);
            this.mDialog.setContentView(mView);
            this.mDialog.setCanceledOnTouchOutside(true);
            this.mDialog.setCancelable(true);
            this.mDialog.setOnDismissListener(new MyDismissListener());
            this.mDialog.setOnKeyListener(new MyDialogKeyListener());
            // The window is shown before its attributes are changed, then sized to the full screen
            // width and full height.
            this.mDialog.show();
            Window w = this.mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = this.screenWidth;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            //transparent status bar
            try {
                // On Lollipop and later the content is laid out under a transparent status bar
                // with light-bar styling, and the title grows by titleMarginTop while the inner
                // title is pushed down by the same amount so its content stays below the bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    //title height including the status bar
                    titleLytParams.height = this.titleH + this.titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);
                    ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) this.innerTitleLyt.getLayoutParams();
                    innerTitleLytParams.topMargin = this.titleMarginTop;
                    this.innerTitleLyt.setLayoutParams(innerTitleLytParams);
                }
            } catch (Exception ignored) {
            }
            // Window animation style for the dialog itself, plus a slide-in from the right on the
            // content with a decelerating curve.
            w.setWindowAnimations(R.style.dialogWindowAnim5);
            Animation mAnimRightIn = AnimationUtils.loadAnimation(this.mActivity, R.anim.subview_right_in);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            allLyt.startAnimation(mAnimRightIn);
            // Keyboard is raised only in the two modes that show the text fields.
            if ((this.flag == FLAG_CREATE_GROUP) || (this.flag == FLAG_EDIT_GROUP_INFO)) {
                showSoftInput();
            }
            //Avoid showing two dialogs
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * 设置switch为关闭状态
     * */
    private void setSwitchUnchecked(View checkedTrack, View thumb, boolean anim) {
        // Final layout is applied first, then the animation plays from the old place back to the
        // new one: translating from +thumbCheckedLeftMargin to 0 makes the thumb appear to slide
        // from right to left, for example from 70 px to 0.
        checkedTrack.setVisibility(View.INVISIBLE);
        ViewGroup.MarginLayoutParams tumbParams = (ViewGroup.MarginLayoutParams) thumb.getLayoutParams();
        tumbParams.leftMargin = 0;
        thumb.setLayoutParams(tumbParams);
        if (anim) {
            //lock the switch during the animation
            this.switchLock = true;
            TranslateAnimation mTranslateAnimation;
            mTranslateAnimation = new TranslateAnimation(this.thumbCheckedLeftMargin, 0, 0, 0);
            mTranslateAnimation.setDuration(this.switchAnimDuration);
            mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //unlock the switch
                    switchLock = false;
                }
            });
            thumb.startAnimation(mTranslateAnimation);
            // Checked track fades from full to zero opacity after being set INVISIBLE, so it ends
            // hidden.
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0f);
            mAlphaAnimation.setDuration(this.switchAnimDuration);
            checkedTrack.startAnimation(mAlphaAnimation);
        }
    }

    /**
     * 设置switch为开启状态
     * */
    private void setSwitchChecked(View checkedTrack, View thumb, boolean anim) {
        // Mirror of the unchecked case: the thumb is placed at thumbCheckedLeftMargin and
        // translated from minus that margin to 0, so it appears to slide left to right while the
        // checked track fades in.
        checkedTrack.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams tumbParams = (ViewGroup.MarginLayoutParams) thumb.getLayoutParams();
        tumbParams.leftMargin = this.thumbCheckedLeftMargin;
        thumb.setLayoutParams(tumbParams);
        if (anim) {
            //lock the switch during the animation
            this.switchLock = true;
            TranslateAnimation mTranslateAnimation;
            mTranslateAnimation = new TranslateAnimation(0 - this.thumbCheckedLeftMargin, 0, 0, 0);
            mTranslateAnimation.setDuration(this.switchAnimDuration);
            mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    //unlock the switch
                    switchLock = false;
                }
            });
            thumb.startAnimation(mTranslateAnimation);
            AlphaAnimation mAlphaAnimation = new AlphaAnimation(0f, 1.0f);
            mAlphaAnimation.setDuration(this.switchAnimDuration);
            checkedTrack.startAnimation(mAlphaAnimation);
        }
    }

    //focus the group name and show the soft keyboard
    private void showSoftInput() {

        try {
            // Focus is requested first so the input method targets the name field; the show
            // request waits 300 ms in the field's message queue so the dialog window is up first.
            this.groupNameEditText.requestFocus();
            class MyRunnable implements Runnable {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(groupNameEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            //delayed so the dialog is shown first
            this.groupNameEditText.postDelayed(new MyRunnable(), 300);
        } catch (Exception ignored) {
        }
    }

    /**
     * 点击switch
     * */
    private void clickSwitch() {
        try {
            // Create mode only toggles the local value, which runCreateGroup later sends as agree;
            // agreement mode asks the server and changes the view only after status 4300. Edit
            // info mode does nothing here.
            switch (this.flag) {
                case FLAG_CREATE_GROUP:
                    //没有正在操作switch
                    if (!switchLock) {
                        // Toggle example: needAgreement 0 becomes 1 and the switch animates to
                        // checked, locking further taps for 300 ms.
                        if (this.needAgreement == NEED_AGREEMENT) {
                            this.needAgreement = WITHOUT_AGREEMENT;
                            setSwitchUnchecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, true);
                        } else {
                            this.needAgreement = NEED_AGREEMENT;
                            setSwitchChecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, true);
                        }
                    }
                    break;

                case FLAG_EDIT_GROUP_AGREEMENT:
                    //没有正在操作switch
                    if (!switchLock) {
                        // Lock is set on the UI thread before the thread starts, so a second tap
                        // before the request runs is ignored; runEditAgreement clears it in its
                        // finally block.
                        switchLock = true;
                        new Thread(new EditAgreementRunnable(this)).start();
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the listener notified when the dialog is dismissed
     * */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener dismissListener) {
        // Stored listener is called from MyDismissListener on every dismissal.
        this.mDismissListener = dismissListener;
    }

    /**
     * 执行 检查 是否可以创建小组 命令
     * */
    private void runCheckBeforeCreateGroup() {
        // Sends flag=1 to create_group with phone and security key and reads createGroup.status:
        // 4300 opens the dialog, 4310 and 4307 post different resource strings for a toast shown
        // by handleMy, and any other status or exception is silent.
        try {
            String strUrl = "https://memory.example/memory/create_group?" +
                    "phone=" + this.myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(this.myPhone) +
                    "&flag=1";
            String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = new JSONObject(resultJson);
            JSONObject mJSONObject1 = (JSONObject) mJSONObjectAll.get("createGroup");
            String status = mJSONObject1.getString("status");
            if ("4300".equals(status)) {
                this.myHandler.sendEmptyMessage(MSG_CHECK_BEFORE_CREATE_GROUP);
            } else if ("4310".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.create_group_forbiden);
                this.myHandler.sendMessage(msg);
            } else if ("4307".equals(status)) {
                Message msg = new Message();
                msg.what = MSG_TOAST;
                msg.obj = mActivity.getString(R.string.create_group_limited);
                this.myHandler.sendMessage(msg);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 执行 获取 协议信息 命令
     * */
    private void runGetGroupInfoAgreement() {
        try {
            // Sends flag=3 with the group id; only status 4300 reads the boolean content field,
            // stored as 1 or 0 before the message is posted so handleMy reads the new value.
            String strUrl = "https://memory.example/memory/edit_group_info?" +
                    "phone=" + this.myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(this.myPhone) +
                    "&id=" + this.eventId +
                    "&flag=3";
            String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = new JSONObject(resultJson);
            JSONObject mJSONObject1 = (JSONObject) mJSONObjectAll.get("editGroupInfo");
            String status = mJSONObject1.getString("status");
            if ("4300".equals(status)) {
                this.needAgreement = mJSONObject1.getBoolean("content") ? NEED_AGREEMENT : WITHOUT_AGREEMENT;
                this.myHandler.sendEmptyMessage(MSG_GET_AGREEMENT);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 执行 编辑协议 命令
     * */
    private void runEditAgreement() {
        try {
            // Lock is set again on the worker; clickSwitch already set it on the UI thread.
            this.switchLock = true;
            //request the opposite of the current setting
            String strUrl = "https://memory.example/memory/edit_group_info?phone=" + this.myPhone
                    + "&" + "security" + "=" + MyAppSecurityUtil.createSecurityKey(this.myPhone)
                    + "&" + "id" + "=" + this.eventId
                    + "&" + "flag" + "=" + "2"
                    + "&" + "agree" + "=" + ((this.needAgreement == NEED_AGREEMENT) ? "0" : "1");
            String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = new JSONObject(resultJson);
            JSONObject mJSONObject1 = (JSONObject) mJSONObjectAll.get("editGroupInfo");
            String status = mJSONObject1.getString("status");
            if ("4300".equals(status)) {
                // The local state flips only on status 4300. On any other status or an
                // exception the switch keeps its position and no message is sent.
                this.needAgreement = (this.needAgreement == NEED_AGREEMENT) ? WITHOUT_AGREEMENT : NEED_AGREEMENT;
                this.myHandler.sendEmptyMessage(MSG_EDIT_AGREEMENT);
            }
        } catch (Exception ignored) {
        } finally {
            //unlock the switch
            switchLock = false;
        }
    }

    /**
     * 执行 编辑小组信息 命令
     * */
    private void runEditGroupInfo(String groupName, String groupInfo) {
        try {
            // Sends flag=1 with the id and a UTF-8 URL-encoded name; an empty description adds no
            // desc parameter at all. Only status 4300 posts MSG_EDIT_SUCCESSFULLY; otherwise the
            // dialog stays open with no message.
            String strUrl = "https://memory.example/memory/edit_group_info?" +
                    "phone=" + this.myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(this.myPhone) +
                    "&id=" + this.eventId +
                    "&flag=1"+
                    "&name=" + URLEncoder.encode(groupName, "UTF-8") +
                    (groupInfo.isEmpty() ? "" : ("&desc=" + URLEncoder.encode(groupInfo, "UTF-8")));
            String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = new JSONObject(resultJson);
            JSONObject mJSONObject1 = (JSONObject) mJSONObjectAll.get("editGroupInfo");
            String status = mJSONObject1.getString("status");
            if ("4300".equals(status)) {
                this.myHandler.sendEmptyMessage(MSG_EDIT_SUCCESSFULLY);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 执行 创建小组 命令
     * */
    private void runCreateGroup(String groupName, String groupInfo) {
        try {
            // Sends flag=2 with the encoded name, agree as 0 or 1 and an optional desc. Only
            // status 4300 posts MSG_CREATE_SUCCESSFULLY.
            String strUrl = "https://memory.example/memory/create_group?" +
                    "phone=" + this.myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(this.myPhone) +
                    "&flag=2"+
                    "&name=" + URLEncoder.encode(groupName, "UTF-8") +
                    "&agree=" + this.needAgreement +
                    (groupInfo.isEmpty() ? "" : ("&desc=" + URLEncoder.encode(groupInfo, "UTF-8")));
            String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObjectAll = new JSONObject(resultJson);
            JSONObject mJSONObject1 = (JSONObject) mJSONObjectAll.get("createGroup");
            String status = mJSONObject1.getString("status");
            if ("4300".equals(status)) {
                this.myHandler.sendEmptyMessage(MSG_CREATE_SUCCESSFULLY);
            }
        } catch (Exception ignored) {
        } finally {
            // Cleared on every outcome, including exceptions, so confirm can start another create
            // after a failed attempt.
            createGroupRunning = false;
        }
    }

    /**
     * Holds the trimmed text captured on the UI thread so the worker never reads the EditText
     * fields; the dialog is held weakly.
     */
    private static class CreateGroupRunnable implements Runnable {
        WeakReference<EditGroupInfoDialog> reference;
        private String groupName = "";
        private String groupInfo = "";
        private CreateGroupRunnable(EditGroupInfoDialog editGroupInfoDialog, String groupName, String groupInfo) {
            this.reference = new WeakReference<EditGroupInfoDialog>(editGroupInfoDialog);
            this.groupName = groupName;
            this.groupInfo = groupInfo;
        }
        @Override
        public void run() {
            this.reference.get().runCreateGroup(this.groupName, this.groupInfo);
        }
    }

    /**
     * Same shape as CreateGroupRunnable but calls runEditGroupInfo, which needs the eventId set
     * earlier.
     */
    private static class EditGroupInfoRunnable implements Runnable {
        WeakReference<EditGroupInfoDialog> reference;
        private String groupName = "";
        private String groupInfo = "";
        private EditGroupInfoRunnable(EditGroupInfoDialog editGroupInfoDialog, String groupName, String groupInfo) {
            this.reference = new WeakReference<EditGroupInfoDialog>(editGroupInfoDialog);
            this.groupName = groupName;
            this.groupInfo = groupInfo;
        }
        @Override
        public void run() {
            this.reference.get().runEditGroupInfo(this.groupName, this.groupInfo);
        }
    }

    /**
     * Runs the agreement toggle request; it carries no values since runEditAgreement reads
     * needAgreement itself.
     */
    private static class EditAgreementRunnable implements Runnable {
        WeakReference<EditGroupInfoDialog> reference;
        private EditAgreementRunnable(EditGroupInfoDialog editGroupInfoDialog) {
            this.reference = new WeakReference<EditGroupInfoDialog>(editGroupInfoDialog);
        }
        @Override
        public void run() {
            this.reference.get().runEditAgreement();
        }
    }

    /**
     * Started from showDialog in agreement mode to load the current setting before the switch is
     * shown.
     */
    private static class GetGroupAgreementInfoRunnable implements Runnable {
        WeakReference<EditGroupInfoDialog> reference;
        private GetGroupAgreementInfoRunnable(EditGroupInfoDialog editGroupInfoDialog) {
            this.reference = new WeakReference<EditGroupInfoDialog>(editGroupInfoDialog);
        }
        @Override
        public void run() {
            this.reference.get().runGetGroupInfoAgreement();
        }
    }

    /**
     * Click listener
     * */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // One listener serves the back button, the confirm container and the switch, told
                // apart by view id.
                switch (v.getId()) {
                    case R.id.dialog_edit_group_info_title_back:
                        //close the dialog
                        mDialog.dismiss();
                        // Cleared so later MSG_CREATE_SUCCESSFULLY or MSG_EDIT_SUCCESSFULLY
                        // handling skips the dismiss.
                        mDialog = null;
                        break;

                    case R.id.dialog_edit_group_info_confirm_lyt:
                        // Both fields are trimmed; the name is required and the description may be
                        // empty.
                        String groupName = groupNameEditText.getEditableText().toString().trim();
                        String groupInfo = groupInfoEditText.getEditableText().toString().trim();
                        if (!groupName.isEmpty()) {
                            if (flag == FLAG_CREATE_GROUP) {
                                // In create mode a request already in flight makes further taps do
                                // nothing until runCreateGroup clears the flag.
                                if (!createGroupRunning) {
                                    createGroupRunning = true;
                                    new Thread(new CreateGroupRunnable(EditGroupInfoDialog.this, groupName, groupInfo)).start();
                                }
                            } else if (flag == FLAG_EDIT_GROUP_INFO) {
                                new Thread(new EditGroupInfoRunnable(EditGroupInfoDialog.this, groupName, groupInfo)).start();
                            }
                        } else {
                            //group name is required
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.please_input_group_name), screenWidth);
                        }
                        break;

                    // Taps on the switch go through clickSwitch, which checks the lock and the
                    // mode.
                    case R.id.dialog_edit_group_info_need_agreement_switch_lyt:
                        clickSwitch();
                        break;

                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Back key listener
     * */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dl, int keyCode, KeyEvent event) {
            // Back key dismisses on ACTION_UP and consumes that event; the ACTION_DOWN returns
            // false and passes on, and since the up event is consumed here the dialog's own back
            // handling does not act on it.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        dl.dismiss();
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Dismiss listener
     * */
    private class MyDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Runs for every way the dialog closes: back key, back button, outside touch or a
            // MSG_CREATE_SUCCESSFULLY / MSG_EDIT_SUCCESSFULLY message. It calls the external
            // listener first, then ViewAnimUtil on the inner title.
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }

    /**
     * Runs on the handler's thread and does all view and activity work for worker results; any
     * exception inside a case is swallowed.
     */
    private void handleMy(Message msg) {

        try {
            switch (msg.what) {

                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                    break;

                case MSG_SHOW_PROGRESS:
                    // Passes 10000 to showProgress.
                    mMyProgressDialog.showProgress(10000);
                    break;

                case MSG_CLOSE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;

                // After a create answered 4300, the dialog closes and the activity's group list is
                // refreshed.
                case MSG_CREATE_SUCCESSFULLY:
                    //close the dialog
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    //refresh the group list of CommunityActivity
                    mActivity.refreshGroupChatList(true);
                    break;

                // Reveals the switch hidden in showDialog and sets it to the fetched value without
                // animation.
                case MSG_GET_AGREEMENT:
                    this.needAgreementSwitchLyt.setVisibility(View.VISIBLE);
                    if (this.needAgreement == NEED_AGREEMENT) {
                        setSwitchChecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, false);
                    } else {
                        setSwitchUnchecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, false);
                    }
                    break;

                // After the server accepted the flip, the list is refreshed, the switch animates
                // to the new value and the listener gets the new boolean.
                case MSG_EDIT_AGREEMENT:
                    mActivity.refreshGroupChatList(true);
                    if (this.needAgreement == NEED_AGREEMENT) {
                        setSwitchChecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, true);
                    } else {
                        setSwitchUnchecked(this.switchNeedAgreementCheckTrack, this.switchNeedAgreementThumb, true);
                    }
                    if (mEditGroupInfoListener != null) {
                        mEditGroupInfoListener.editNeedAgreement(this.needAgreement == NEED_AGREEMENT);
                    }
                    break;

                // After an edit answered 4300 the dialog closes, the list refreshes, and the
                // listener gets the text read back from the fields, which stay referenced after
                // dismissal.
                case MSG_EDIT_SUCCESSFULLY:
                    //close the dialog
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    //refresh the group list of CommunityActivity
                    mActivity.refreshGroupChatList(true);
                    if (mEditGroupInfoListener != null) {
                        String groupName = groupNameEditText.getEditableText().toString().trim();
                        String groupDesc = groupInfoEditText.getEditableText().toString().trim();
                        mEditGroupInfoListener.editGroupInfo(groupName, groupDesc);
                    }
                    break;

                // Pre-check passed, so the create dialog opens with both fields empty.
                case MSG_CHECK_BEFORE_CREATE_GROUP:
                    showDialog("", "");
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Static handler with a weak reference so queued messages do not keep the dialog reachable;
     * messages for a collected dialog are dropped.
     */
    private static class MyHandler extends Handler {

        WeakReference<EditGroupInfoDialog> reference;

        MyHandler(EditGroupInfoDialog dialog) {
            this.reference = new WeakReference<EditGroupInfoDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Default Handler processing runs first, then the dialog's own dispatch.
            super.handleMessage(msg);
            EditGroupInfoDialog dialog = this.reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }

    /**
     * Callbacks fired from handleMy: editNeedAgreement after a server-confirmed agreement change,
     * editGroupInfo after a confirmed name and description edit.
     */
    public interface EditGroupInfoListener {
        void editNeedAgreement(boolean needAgreement);
        void editGroupInfo(String groupName, String groupDesc);
    }

    /**
     * Optional; with no listener set, results still update the dialog and refresh the activity's
     * list.
     */
    public void setEditGroupInfoListener (EditGroupInfoListener listener) {
        this.mEditGroupInfoListener = listener;
    }
}
