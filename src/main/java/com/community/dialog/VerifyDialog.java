/*
 * A bottom-sheet dialog that collects an 18-character ID number and a name and hands them to the
 * activity's socket client, sizing every view as a fraction of the screen width. The constructor
 * copies the screen metrics, phone strings and socket client from CommunityActivity, then derives
 * how far the keyboard reaches from keyboard heights stored through ParamsUtil. showDialog builds
 * the views and uses that figure as the confirm button's bottom margin. It also registers a
 * keyboard listener that refreshes the stored heights while the user types. ifVerify queries the
 * server for the verification status and reports back through MyHandler, which runs hanleMy on the
 * handler's looper.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.community.chat.MySocketClient;
import com.community.other.GetDataFromServer;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.ParamsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class VerifyDialog {
    public static final int VERIFY_ID_NUM = 1;

    private Dialog mDialog;
    private EditText editIdTxt, editNameTxt;
    private String myPhone, encodedPhone;
    /**
     * Read only while showDialog builds the title, so setVerifyDesc must run before showDialog for
     * a new text to appear.
     */
    private String verifyDesc = "请填写登录手机号对应的实名信息。\n我们承诺将会严格保护您的一切个人敏感信息。";

    private CommunityActivity mActivity;
    private MySocketClient mySocketClient;
    private MyHandler myHandler;
    /**
     * keyBoardBlockH is the keyboard height minus the height measured while it is hidden, plus the
     * extra soft-input length taken from the activity.
     */
    private int screenWidth, navigationBarH, keyBoardBlockH = 0, softInputExtraLengthOfXiaomi = 0;

    /**
     * Message codes handled in hanleMy; they are sent through myHandler as Message.what.
     */
    private final int MSG_TOAST = 1, MSG_GET_IF_VERIFY = 2, MSG_SUBMIT_TO_VERIFY = 3;

    public interface VerifyListener {
        void verifySuccessfully();
    }

    public VerifyDialog(CommunityActivity mActivity) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.myPhone = mActivity.mUserPhone;
        this.navigationBarH = mActivity.navigationBarH;
        this.softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;

        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, this.screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, this.screenWidth);
        // Example: keyboard height 900, hidden height 120 and extra length 40 give 900 - 120 + 40
        // = 820 px of blocked space.
        this.keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;

        this.mySocketClient = mActivity.mySocketClient;
        // The no-argument Handler constructor binds to the constructing thread's Looper, so the
        // dialog must be built on a thread that has one, normally the main thread.
        this.myHandler = new MyHandler(this);
        this.encodedPhone = mActivity.encodedPhone;
    }

    public void setVerifyDesc(String verifyDesc) {
        this.verifyDesc = verifyDesc;
    }

    /**
     * After a dismiss from hanleMy or the confirm click, mDialog is null and this returns false.
     * After a back press or outside touch, the dialog still exists but is no longer showing.
     */
    public boolean isDialogShowing() {
        return this.mDialog != null && mDialog.isShowing();
    }

    /**
     * The keyboard listener is registered first, but the button margin is computed only once here.
     * Heights measured during this showing therefore take effect on the next call. Any exception
     * is swallowed, so the dialog may silently fail to appear.
     */
    public void showDialog() {
        try {
            this.mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());

            View mView = this.mActivity.getLayoutInflater().inflate(R.layout.verify_dialog, null);

            float titleTxtSize;
            // Title size by text-size tier: with a 1080 px width, tier 2 gives 34.56 px. Any tier
            // other than 1 to 3 falls back to the tier-3 factor.
            if (MyApplication.appTxtSize == 1) {
                titleTxtSize = this.screenWidth * 0.031f;
            } else if (MyApplication.appTxtSize == 2) {
                titleTxtSize = this.screenWidth * 0.032f;
            } else if (MyApplication.appTxtSize == 3) {
                titleTxtSize = this.screenWidth * 0.033f;
            } else {
                titleTxtSize = this.screenWidth * 0.033f;
            }

            int titlePW = (int) (this.screenWidth * 0.1f);

            TextView title = mView.findViewById(R.id.dialog_verify_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            title.setText(this.verifyDesc);
            // With a 1080 px width the top padding is 129 + 30 = 159 px, and the side padding is
            // 108 px.
            title.setPadding(
                    titlePW,
                    (int) (this.screenWidth * 0.12f) + 30,
                    titlePW,
                    (int) (this.screenWidth * 0.f)
            );
            title.setLineSpacing(this.screenWidth * 0.02f, 1.0f);

            int editPH = (int) (this.screenWidth * 0.05f);
            int editPL = (int) (this.screenWidth * 0.06f);

            editIdTxt = mView.findViewById(R.id.dialog_verify_edit_id);
            editNameTxt = mView.findViewById(R.id.dialog_verify_edit_name);
            editIdTxt.setPadding(editPL, editPH, 0, editPH);
            editNameTxt.setPadding(editPL, editPH, 0, editPH);

            // Input text scales with the tier: for a 1080 px width, tier 1 gives 33.48 px and any
            // tier above 3 gives 41.04 px.
            float mTxtSize;
            if (MyApplication.appTxtSize == 1) {
                mTxtSize = this.screenWidth * 0.031f;
            } else if (MyApplication.appTxtSize == 2) {
                mTxtSize = this.screenWidth * 0.033f;
            } else if (MyApplication.appTxtSize == 3) {
                mTxtSize = this.screenWidth * 0.036f;
            } else {
                mTxtSize = this.screenWidth * 0.038f;
            }

            MarginLayoutParams editIdTxtParams = (MarginLayoutParams) editIdTxt.getLayoutParams();
            editIdTxtParams.width = (int) (this.screenWidth * 0.66f);
            editIdTxtParams.topMargin = (int) (this.screenWidth * 0.07f);
            editIdTxt.setLayoutParams(editIdTxtParams);
            editIdTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

            MarginLayoutParams editNameTxtParams = (MarginLayoutParams) editNameTxt.getLayoutParams();
            editNameTxtParams.width = (int) (this.screenWidth * 0.66f);
            editNameTxtParams.topMargin = (int) (this.screenWidth * 0.05f);
            editNameTxt.setLayoutParams(editNameTxtParams);
            editNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

            TextView mBtn = mView.findViewById(R.id.dialog_verify_confirm_btn);

            // Example: a block height of 820 plus 1080 × 0.035 truncated to 37 gives a margin of
            // 857 px, keeping the button above the keyboard.
            int mBtnBM = keyBoardBlockH + (int) (this.screenWidth * 0.035f);
            int confirmBtnPW = (int) (this.screenWidth * 0.045f);
            int confirmBtnPH = (int) (this.screenWidth * 0.03f);
            mBtn.setPadding(
                    confirmBtnPW,
                    confirmBtnPH,
                    confirmBtnPW + 4,
                    confirmBtnPH + 4
            );
            mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.032f);
            mBtn.setAlpha(0.8f);
            mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
            mBtnParams.topMargin = (int) (this.screenWidth * 0.06f);
            mBtnParams.bottomMargin = mBtnBM;
            mBtn.setLayoutParams(mBtnParams);

            mBtn.setOnClickListener(new MyListener());

            mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            mDialog.setContentView(mView);
            // Back presses and outside touches close the dialog without clearing mDialog;
            // isDialogShowing still reports false because it checks isShowing.
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();

            class MyOnDismissListener implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface d) {

                }
            }

            mDialog.setOnDismissListener(new MyOnDismissListener());

            // Full-width and anchored to the bottom. ADJUST_PAN shifts the window instead of
            // resizing it, so the computed margin stays as set.
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = this.screenWidth;
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // From API 21 the window draws behind the system bars with dark status-bar icons. If
            // any of these calls throws, the button keeps the margin set without navigationBarH.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    // The navigation bar is translucent, so keep the button above it
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Example: a navigation bar of 126 px on top of the 857 px margin gives 983
                    // px.
                    mBtnParams.bottomMargin = navigationBarH + mBtnBM;
                    mBtn.setLayoutParams(mBtnParams);
                } catch (Exception e) {
                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // Focus is taken at once, but the keyboard is requested only 300 ms later, after the
            // dialog window has had time to attach.
            editIdTxt.requestFocus();
            editIdTxt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editIdTxt, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 300);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a request from the encoded phone, a security key derived from the plain phone, and
     * type 0, then reads the "verify" object from the decrypted reply. Only status "7000" produces
     * a message, carrying ifVerified in arg1. Other statuses, parse errors and network errors end
     * silently.
     */
    private void ifVerify() {
        try {
            String strUrl = "https://memory-app.example/memory/verify_real_name?phone=" + this.encodedPhone +
                    "&security=" + MyAppSecurityUtil.createSecurityKey(this.myPhone) + "&type=0";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);

            JSONObject mJSONObject = new JSONObject(result);
            JSONObject mJSONObjectAll = (JSONObject) mJSONObject.get("verify");

            String status = mJSONObjectAll.getString("status");

            if ("7000".equals(status)) {
                int ifVerified = mJSONObjectAll.getInt("ifVerified");

                Message message = new Message();
                message.what = MSG_GET_IF_VERIFY;
                message.arg1 = ifVerified;
                myHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
    }

    private void verify() {
    }

    /**
     * Both runnables reach the dialog only through a WeakReference, so a thread running them does
     * not keep the dialog or its activity alive.
     */
    private static class IfVerifyRunnable implements Runnable {
        private WeakReference<VerifyDialog> reference;

        public IfVerifyRunnable(VerifyDialog d) {
            reference = new WeakReference<VerifyDialog>(d);
        }

        @Override
        public void run() {
            reference.get().ifVerify();
        }
    }

    private static class VerifyRunnable implements Runnable {
        private WeakReference<VerifyDialog> reference;

        public VerifyRunnable(VerifyDialog d) {
            reference = new WeakReference<VerifyDialog>(d);
        }

        @Override
        public void run() {
            reference.get().verify();
        }
    }

    /**
     * The handler also holds the dialog weakly; a message that arrives after the dialog has been
     * collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VerifyDialog> reference;

        public MyHandler(VerifyDialog d) {
            reference = new WeakReference<VerifyDialog>(d);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                VerifyDialog dialog = reference.get();
                if (dialog != null) {
                    dialog.hanleMy(msg);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * MSG_TOAST expects a String in msg.obj. MSG_GET_IF_VERIFY toasts only when arg1 is 1, meaning
     * already verified. MSG_SUBMIT_TO_VERIFY closes and forgets the dialog before toasting that
     * the data was submitted.
     */
    private void hanleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_TOAST:
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                    break;
                case MSG_GET_IF_VERIFY:
                    if (msg.arg1 == 1) {
                        MyToastUtil.showToast(mActivity, "已经通过验证啦", screenWidth);
                    }
                    break;
                case MSG_SUBMIT_TO_VERIFY:
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    MyToastUtil.showToast(mActivity, "已提交验证", screenWidth);
                    break;
            }

        } catch (Exception e) {
        }
    }

    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

        @Override
        public void onKeyboardShow(int heightDifference) {
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            // A large height difference means the keyboard is still up
            if (heightDifference > (int) (screenWidth * 0.25f)) {
                onMyKeyboardShow(heightDifference);
            } else {
                onMyKeyboardHide(heightDifference);
            }
        }
    }

    /**
     * A small height difference is stored as the hidden-keyboard baseline, which later readings of
     * the keyboard height are measured against.
     */
    private void onMyKeyboardHide(int heightDifference) {
        try {
            ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
        } catch (Exception e) {
        }
    }

    private void onMyKeyboardShow(int heightDifference) {
        try {
            // The reported height is raised to at least 40 % of the width. With a 1080 px width, a
            // reading of 300 becomes 432, so the block height becomes 432 - hidden height + extra
            // length. The raised value is stored for later dialogs to read in their constructor.
            heightDifference = Math.max(heightDifference, (int) (screenWidth * 0.4f));
            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, this.screenWidth);
            keyBoardBlockH = heightDifference - keyBoardHideH + softInputExtraLengthOfXiaomi;

            ParamsUtil.setKeyBoardHeight(mActivity, heightDifference);
        } catch (Exception e) {
        }
    }

    private class MyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_verify_confirm_btn:
                    try {
                        String idCardNum = editIdTxt.getText().toString().trim();
                        String name = editNameTxt.getText().toString().trim();

                        // After trimming, the ID must be exactly 18 characters with the first 17
                        // numeric. The last character is not checked, so seventeen digits followed
                        // by X passes. A failed check toasts and breaks out, leaving the dialog
                        // open for correction.
                        if (idCardNum.length() != 18 || !NumUtil.isNumeric(idCardNum.substring(0, 17))) {
                            MyToastUtil.showToast(mActivity, "身份证号格式不正确", screenWidth);
                            break;
                        }

                        // The name is only checked for being non-empty after trimming; its content
                        // is sent as typed.
                        if (name.isEmpty()) {
                            MyToastUtil.showToast(mActivity, "请填写真实姓名", screenWidth);
                            break;
                        }

                        // Only the ID number is encoded; the phone and name go to the socket
                        // client unchanged. If encoding or sending throws, a retry toast appears
                        // and the dialog stays open with its input.
                        String encodeIdNum = MyAppSecurityUtil.encodeIdNum(idCardNum);
                        mySocketClient.verify(myPhone, encodeIdNum, name);

                        // The sheet closes once the submit has gone out, so the same input can't
                        // be sent again from this dialog.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    } catch (Exception e) {
                        MyToastUtil.showToast(mActivity, "提交失败，请重试", screenWidth);
                    }
                    break;
            }
        }
    }
}
