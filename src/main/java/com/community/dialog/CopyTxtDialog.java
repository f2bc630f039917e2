/*
 * Shows an editable text box in a bottom dialog, optionally full screen, with buttons to copy the
 * text, to close, or to close and open a share-to-chat dialog carrying the text. The box's bottom
 * margin includes keyBoardBlockH, the height the soft keyboard covers, first computed in the
 * constructor from stored keyboard heights and refreshed by the keyboard observer, so the box sits
 * above the keyboard. setFullScreen has to be called before showDialog, because the flag changes
 * background, margins, dialog style, window height and how hideDialog closes. The send button is
 * hidden while the text exceeds 500 characters or 10 lines, checked once at show and again after
 * every edit.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ChatInfo;
import com.community.chat.ShareChatListSemiDialog;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class CopyTxtDialog {
    private CommunityActivity mActivity;
    /**
     * Pixels the soft keyboard covers above the hidden-keyboard baseline. It is read only while
     * showDialog builds the layout, so updates from the keyboard observer affect the next
     * showDialog on this instance, not the box already shown.
     */
    private int keyBoardBlockH = 0;
    private int screenWidth;
    private int titleMarginTop;
    private int navigationBarH;
    /**
     * Set by showDialog and read by the listeners and helpers below, so none of them may run
     * before showDialog.
     */
    private EditText contentTxt;
    private TextView sendToChat;
    /**
     * Stored by showDialog so hideDialog can use the dialog window's token when hiding the
     * keyboard.
     */
    private Window window;

    private int softInputExtraLengthOfXiaomi = 0;//小米避免突出键盘长度

    /**
     * Set only by setFullScreen and never cleared, so it holds for every later showDialog on this
     * instance.
     */
    private boolean fullScreen = false;

    //构造函数
    public CopyTxtDialog(CommunityActivity Activity){
        this.mActivity = Activity;
        this.screenWidth = mActivity.screenWidth;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.navigationBarH = mActivity.navigationBarH;

        this.softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;//小米避免突出键盘长度

        // Block height from stored keyboard heights: a 900 px keyboard, a 120 px hidden-state
        // height and no extra length give keyBoardBlockH = 900 - 120 + 0 = 780.
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity,screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity,screenWidth);
        this.keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
    }

    //全屏
    public void setFullScreen(){
        this.fullScreen = true;
    }

    /**
     * 显示底部对话框
     */
    public void showDialog(String txt) {
        Dialog mDialog;

        // txt must be non-null because its length is read below; the Dialog stays local and is
        // reached later only through CopyListener and hideDialog.
        View mView = LayoutInflater.from(this.mActivity).inflate(R.layout.dialog_copy_txt, null, true);

        CopyTxtDialog.MyKeyboardStateObserver mKeyboardStateObserver = new CopyTxtDialog.MyKeyboardStateObserver();
        // Registers this dialog's keyboard listener on the activity's shared observer before the
        // keyboard is requested further down.
        mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(mKeyboardStateObserver);

        if(fullScreen){
            mView.setBackgroundColor(0xfff8f8f8);
        }

        RelativeLayout topLy = (RelativeLayout) mView.findViewById(R.id.dialog_copy_top_lyt);
        ViewGroup.MarginLayoutParams topLyParams = (ViewGroup.MarginLayoutParams) topLy.getLayoutParams();
        // Full screen adds titleMarginTop to the base top margin, which is (int)95.04 = 95 px at
        // 1080 wide.
        topLyParams.topMargin = fullScreen ? (int)(this.screenWidth * 0.088f) + this.titleMarginTop : (int)(this.screenWidth * 0.088f);
        topLy.setLayoutParams(topLyParams);

        int hideImgPW = (int)(this.screenWidth*0.03f);
        int hideImgPH = (int)(this.screenWidth*0.025f);
        ImageView hideImg = (ImageView) topLy.findViewById(R.id.dialog_copy_txt_hide_btn);
        ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
        hideImgParams.height = (int)(this.screenWidth*0.07f);
        hideImgParams.width = (int)(this.screenWidth*0.12f);
        hideImgParams.bottomMargin = (int)(this.screenWidth*0.05f);
        hideImg.setLayoutParams(hideImgParams);
        hideImg.setPadding(hideImgPW,hideImgPH,hideImgPW,hideImgPH);

        int confirmBtnPW = (int)(this.screenWidth*0.045f);
        int confirmBtnPH = (int)(this.screenWidth*0.03f);
        TextView copyBtn = (TextView) topLy.findViewById(R.id.dialog_copy_txt_btn);
        copyBtn.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW,confirmBtnPH);
        copyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.screenWidth*0.032f);
        ViewGroup.MarginLayoutParams copyBtnParams = (ViewGroup.MarginLayoutParams)copyBtn.getLayoutParams();
        copyBtnParams.setMargins((int)(this.screenWidth*0.035f),0,0,0);
        copyBtn.setLayoutParams(copyBtnParams);

        sendToChat = (TextView) topLy.findViewById(R.id.dialog_send_chat_txt_btn);
        sendToChat.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW,confirmBtnPH);
        sendToChat.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.screenWidth*0.032f);
        sendToChat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        ViewGroup.MarginLayoutParams sendToChatParams = (ViewGroup.MarginLayoutParams)sendToChat.getLayoutParams();
        sendToChatParams.setMargins(0,0,(int)(this.screenWidth*0.035f),0);//右边
        sendToChat.setLayoutParams(sendToChatParams);

        int contentTxtMW = (int) (this.screenWidth * 0.066f);
        int contentTxtMT = (int) (this.screenWidth * 0.035f);
        // The bottom margin lifts the box by the keyboard-covered height: with keyBoardBlockH 780
        // on a 1080 px screen it is 780 + 37 = 817 px.
        int contentTxtMB = this.keyBoardBlockH + (int) (this.screenWidth * 0.035f);

        int contentTxtPW = (int) (this.screenWidth * 0.035f);
        int contentTxtPH = (int) (this.screenWidth * 0.035f);
        contentTxt = (EditText) mView.findViewById(R.id.dialog_copy_txt_edittxt);
        // Full screen replaces the inflated params with new LinearLayout params that fill the
        // parent; otherwise the inflated params are kept and given a fixed height of 0.45 of the
        // width, 486 px at 1080.
        if(fullScreen) {
            LinearLayout.LayoutParams contentTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            contentTxtParams.setMargins(contentTxtMW, contentTxtMT, contentTxtMW, contentTxtMB);
            contentTxt.setLayoutParams(contentTxtParams);
        }else{
            ViewGroup.MarginLayoutParams contentTxtParams = (ViewGroup.MarginLayoutParams) contentTxt.getLayoutParams();
            contentTxtParams.height = (int) (this.screenWidth * 0.45f);
            contentTxtParams.setMargins(contentTxtMW, contentTxtMT, contentTxtMW, contentTxtMB);
            contentTxt.setLayoutParams(contentTxtParams);
        }
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,this.screenWidth*0.035f);
        contentTxt.setLineSpacing(this.screenWidth*0.02f,1.0f);
        contentTxt.setText(txt);
        // setText runs before the watcher is added at the next step, so the initial text does not
        // trigger it. This check covers both the length and the ten-line limit.
        if(txt.length() > 500 || StringUtil.getLineCount(txt) > 10) {
            sendToChat.setVisibility(View.INVISIBLE);
        }
        contentTxt.addTextChangedListener(new CopyTxtDialog.EditChangedListener());
        // Puts the cursor after the preset text.
        contentTxt.setSelection(txt.length());
        contentTxt.setPadding(contentTxtPW,contentTxtPH,contentTxtPW,contentTxtPH);

        //底部对话
        mDialog = new Dialog(this.mActivity,!PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)&&!fullScreen?R.style.bottom_dialog:R.style.subview_dialog);
        mDialog.setContentView(mView);
        window = mDialog.getWindow();
        mDialog.setOnDismissListener(new CopyTxtDialog.MyOnDismissListener());
        mDialog.setOnCancelListener(new CopyTxtDialog.MyOnCancelListener());
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = this.screenWidth;
        // Full screen makes the window fill the height; otherwise it wraps its content, and the
        // bottom gravity keeps it on the lower edge.
        lp.height = fullScreen ? WindowManager.LayoutParams.MATCH_PARENT:WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        try {
            // From API 21 the window also draws behind a transparent status bar and a translucent
            // navigation bar, so the box's bottom margin gains navigationBarH; in the
            // non-full-screen case the height becomes 0.35 of the width, 378 px at 1080, replacing
            // the 486 set earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setStatusBarColor(Color.TRANSPARENT);

                if(fullScreen){
                    LinearLayout.LayoutParams contentTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    contentTxtParams.setMargins(contentTxtMW, contentTxtMT, contentTxtMW, this.navigationBarH + contentTxtMB);
                    contentTxt.setLayoutParams(contentTxtParams);
                }else {
                    ViewGroup.MarginLayoutParams contentTxtParams = (ViewGroup.MarginLayoutParams) contentTxt.getLayoutParams();
                    contentTxtParams.height = (int) (this.screenWidth * 0.35f);
                    contentTxtParams.setMargins(contentTxtMW, contentTxtMT, contentTxtMW, this.navigationBarH + contentTxtMB);
                    contentTxt.setLayoutParams(contentTxtParams);
                }
            }
        }catch (Exception e){}
        // Outside the inner try, so a failure in the system bar setup still leaves the window
        // animation applied.
        window.setWindowAnimations(R.style.dialogWindowAnim3);

        //显示键盘
        contentTxt.requestFocus();
        class MyRunnable implements Runnable {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentTxt, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        // The keyboard request runs 300 ms after focus is requested, giving the just-shown dialog
        // window time to take focus; SHOW_IMPLICIT marks it as not explicitly asked for by the
        // user.
        contentTxt.postDelayed(new MyRunnable(),300);

        //按钮监听
        CopyTxtDialog.CopyListener mCopyListener = new CopyTxtDialog.CopyListener(mDialog);
        copyBtn.setOnClickListener(mCopyListener);
        contentTxt.setOnClickListener(mCopyListener);
        hideImg.setOnClickListener(mCopyListener);
        sendToChat.setOnClickListener(mCopyListener);
    }

    private class CopyListener implements View.OnClickListener{
        Dialog mDialog;

        CopyListener(Dialog Dialog){
            mDialog = Dialog;
        }

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.dialog_copy_txt_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        //复制
                        ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the trimmed text, whereas sharing sends the untrimmed text; the
                        // dialog then closes without sharing.
                        ClipData mClipData = ClipData.newPlainText("Label", contentTxt.getText().toString().trim());
                        cm.setPrimaryClip(mClipData);
                        MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        hideDialog(mDialog, false);
                        break;
                    case R.id.dialog_copy_txt_hide_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        hideDialog(mDialog, false);
                        break;
                    case R.id.dialog_send_chat_txt_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        // Closes and then opens the share dialog; this button is clickable only
                        // while it is visible, i.e. within the 500 character and 10 line limit.
                        hideDialog(mDialog, true);
                        break;
                    case R.id.dialog_copy_txt_edittxt:
                        // A tap on the text box registers a new keyboard observer on the activity,
                        // making this dialog its listener again.
                        MyKeyboardStateObserver mKeyboardStateObserver = new MyKeyboardStateObserver();
                        mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(mKeyboardStateObserver);
                        break;
                    default:
                        break;
                }
            }catch (Exception e){}
        }
    }

    //软键盘监听
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener  {

        public MyKeyboardStateObserver(){

        }

        @Override
        public void onKeyboardShow(int h) {
            onMyKeyboardShow(h);
        }

        @Override
        public void onKeyboardHide(int h) {
            // A hide report above a quarter of the screen width is handled as a show: at 1080 px
            // the threshold is 270, so h = 300 goes to onMyKeyboardShow and h = 200 is stored as
            // the hidden-state height.
            if (h > (int)(screenWidth*0.25f)) {
                onMyKeyboardShow(h);
            } else {
                onMyKeyboardHide(h);
            }
        }
    }

    //监听编辑框
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try{
                String contentStr = contentTxt.getText().toString();
                // Rechecked after every edit with the same limits as showDialog; the two helpers
                // act only on a change of visibility, so typing within the limit starts no
                // repeated animation.
                if(contentStr.length() > 500 || StringUtil.getLineCount(contentStr) > 10){
                    hideSendToChatBtn();
                }else{
                    showSendToChatBtn();
                }
            }catch (Exception e){}
        }
    }

    private void showSendToChatBtn(){
        // Does nothing if already visible; otherwise shows the button and fades it in over 222 ms.
        if(sendToChat.getVisibility() != View.VISIBLE) {
            sendToChat.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(222);
            sendToChat.startAnimation(animation);
        }
    }
    private void hideSendToChatBtn(){
        // Does nothing unless visible; INVISIBLE keeps the button's layout space, and the fade-out
        // runs over 166 ms.
        if(sendToChat.getVisibility() == View.VISIBLE) {
            sendToChat.setVisibility(View.INVISIBLE);
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(166);
            sendToChat.startAnimation(animation);
        }
    }

    //软键盘隐藏
    private void onMyKeyboardHide(int h){
        try {
            // Stores h as the hidden-state baseline that later block-height calculations subtract.
            ParamsUtil.setKeyBoardHideHeight(mActivity, h);
        }catch (Exception e){}
    }

    //软键盘弹出
    private void onMyKeyboardShow(int h){
        try {
            // Clamps h to at least 0.4 of the width, 432 px at 1080. For h 900, a stored hidden
            // height of 120 and extra 0, keyBoardBlockH becomes 780, and h is stored as the
            // keyboard height through ParamsUtil.
            h = Math.max(h,(int)(0.4f*this.screenWidth));
            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity,screenWidth);
            int keyBoardBlockH = h - keyBoardHideH + softInputExtraLengthOfXiaomi;
            this.keyBoardBlockH = keyBoardBlockH;
            //记录软键盘高度
            ParamsUtil.setKeyBoardHeight(mActivity, h);
        }catch (Exception e){}
    }

    //对话框关闭监听
    private class MyOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }

    //对话框取消时隐藏软键盘
    private class MyOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            try {
                // Cancel comes from back or an outside touch; the keyboard hide is posted to the
                // text box so it runs after the current event, using the activity window's token.
                contentTxt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(),0);
                    }
                });
            }catch (Exception e){}
        }
    }

    //返回键监听
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
        Dialog mDialog;
        MyDialogKeyListener(Dialog Dialog){
            mDialog = Dialog;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                try {
                    if(event.getAction() == KeyEvent.ACTION_UP) {
                        hideDialog(mDialog,false);
                        return true;
                    }
                }catch (Exception e){}
            }
            return false;
        }
    }

    private void hideDialog(Dialog mDialog,boolean showShareDialog){
        // In full screen with the keyboard showing, the keyboard is hidden first and the dismiss
        // runs 188 ms later, followed by the share dialog if requested; in every other case the
        // dialog is dismissed at once and the share dialog opens right after. Either way the share
        // dialog reads contentTxt after the dismiss.
        if(fullScreen) {
            if (SoftInputUtil.isSoftShowing(mActivity)) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
                class MyRunnable implements Runnable {
                    Dialog mDialog;
                    boolean showShareDialog;

                    MyRunnable(Dialog mDialog, boolean showShareDialog) {
                        this.mDialog = mDialog;
                        this.showShareDialog = showShareDialog;
                    }

                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        if(showShareDialog){
                            showShareDialog();
                        }
                    }
                }
                contentTxt.postDelayed(new MyRunnable(mDialog, showShareDialog), 188);
            } else {
                if (mDialog != null) mDialog.dismiss();
                if(showShareDialog){
                    showShareDialog();
                }
            }
        }else{
            if (mDialog != null) mDialog.dismiss();
            if(showShareDialog){
                showShareDialog();
            }
        }
    }

    private void showShareDialog(){
        // Builds a ChatInfo from the current untrimmed text and passes it, with content type 1, to
        // a new ShareChatListSemiDialog; any exception is swallowed and no share dialog appears.
        try {
            //分享聊天框
            ChatInfo info = new ChatInfo();
            info.setContent(contentTxt.getText().toString());
            ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
            mShareChatListSemiDialog.setChatInfo(info);
            mShareChatListSemiDialog.setContentType(1);
            mShareChatListSemiDialog.showDialog();
        }catch (Exception e){}
    }

}
