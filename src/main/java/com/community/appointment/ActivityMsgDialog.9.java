package com.community.appointment;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiUtil;
import com.my.other.MyEnglishInputFilter;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMsgDialog {

    private CommunityActivity mActivity;
    private MyActivityInfo myActivityInfo;

    private int screenWidth;
    private int screenHeight;
    private int navigationBarH;
    private int titleMarginTop;
    private int keyBoardBlockH = 0;

    private MyHandler myHandler;

    private boolean isEventMember = true;
    private volatile ArrayList<ActivityMsgInfo> msgData;
    private volatile ActivityMsgAdapter msgAdapter;
    private PullRefreshLinearLayout mPullLyt;
    private Timer sendMsgTimer = null;

    private String myPhone;

    private RelativeLayout sendExtraBtnsLyt;
    private RelativeLayout sendExtraContainer;

    //@表情等布局
    private LinearLayout quoteEmojiLyt;
    private volatile MyUserInfo myInfo;
    private EditText mEditDiscussText;
    private ImageButton submitDiscussBtn;

    private Dialog editLytDialog;
    private LinearLayout editLyt;
    private LinearLayout editContainer;
    private int editDialogFlag;
    private Window editWindow;
    private ImageView hideImg;

    private UsrEmojiViewAdapter myEmojiViewAdapter;
    private ImageButton deleteEmojiBtn;

    private int editTxtExtraLengthOfTarget30;

    private float editTxtSize;

    private boolean animUp;
    private boolean animDown;

    /**
     * Carries one outgoing message to a background thread, where it calls runSendMsg with the
     * values captured at construction.
     */
    private static class SendMsgRunnable implements Runnable {
        String myMsgStr;
        int localId;
        int quoteMsgId;
        String uniqueFlag;
        String atPhoneNum;
        /**
         * Held weakly so the background send thread does not keep this dialog, and the activity it
         * refers to, reachable. The fields above are copies fixed when the runnable is created.
         */
        private WeakReference<ActivityMsgDialog> reference;

        SendMsgRunnable(String s, int localId, int quoteMsgId, String uniqueFlag, ActivityMsgDialog d, String atPhoneNum) {
            myMsgStr = s;
            this.localId = localId;
            this.quoteMsgId = quoteMsgId;
            this.uniqueFlag = uniqueFlag;
            this.atPhoneNum = atPhoneNum;
            this.reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            reference.get().runSendMsg(myMsgStr,localId,quoteMsgId,uniqueFlag,atPhoneNum);
        }
    }

    /**
     * Send button of the translate editor. It always vibrates first and does nothing more if the
     * text is empty.
     */
    public class SendTranlateResultListener implements View.OnClickListener {

        EditText mEditText;
        Dialog mDialog;

        SendTranlateResultListener(EditText mEditText, Dialog mDialog) {
            this.mEditText = mEditText;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                Editable mEditable = mEditText.getEditableText();
                String content = mEditable.toString();
                if (!content.isEmpty()) {
                    if (mDialog != null) {
                        // This listener dismisses the dialog at most once, because the field is
                        // nulled afterwards.
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    sendWordMsg(content, false);
                    // This runs only after a non-empty send, so an empty edit box leaves the
                    // stored draft untouched.
                    ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(), "", myPhone);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the full-height bottom editor prefilled with result. If the editor is already open, it
     * only brings up the emoji panel when showEmoji is true. All exceptions are swallowed, so a
     * failure can leave the views set up only partway.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showTranslateResultDialog(boolean showEmoji, String result) {
        try {
            setListviewMatchParent();

            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);
            // While the dialog is already open, nothing is rebuilt and the new result text is not
            // applied. Only the emoji panel is brought up, and only when showEmoji is true.
            if (editLytDialog != null && editLytDialog.isShowing()) {
                if (showEmoji) {
                    refreshEmojiLyt();
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                    hideSoftInput();
                    // If the keyboard is still up, it is hidden again through the dialog's own
                    // window token, because the dialog window holds the input focus while it is
                    // shown.
                    if (SoftInputUtil.isSoftShowing(mActivity)) {
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            } else {
                this.editDialogFlag = 3;

                MyBottomLytListener listener = new MyBottomLytListener();

                View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_translate_bottom_dialog, null);

                int topHideImgPW = (int) (screenWidth * 0.030f);
                final int topHideImgPH = (int) (screenWidth * 0.025f);
                ImageView topHideImg = (ImageView) mView.findViewById(R.id.dialog_translate_bottom_hide_btn);
                ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg.getLayoutParams();
                topHideImgParams.height = (int) (screenWidth * 0.07f);
                topHideImgParams.width = (int) (screenWidth * 0.12f);
                // The window is laid out full screen under the status bar (flags set below), so
                // titleMarginTop is added to keep this button below it.
                topHideImgParams.topMargin = (int) (screenWidth * 0.07f) + this.titleMarginTop;
                topHideImg.setLayoutParams(topHideImgParams);
                topHideImg.setPadding(topHideImgPW, topHideImgPH, topHideImgPW, topHideImgPH);
                topHideImg.setVisibility(View.VISIBLE);
                topHideImg.setOnClickListener(listener);

                //标题
                int i1 = (int) (screenWidth * 0.15f);
                TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_translate_bottom_title_txt);
                TextView titleDescTxt = (TextView) mView.findViewById(R.id.dialog_translate_bottom_title_desc_txt);
                titleTxt.setVisibility(View.GONE);
                titleDescTxt.setVisibility(View.GONE);
                int titleTxtPW = (int) (screenWidth * 0.045f);
                final int titleTxtPH = (int) (screenWidth * 0.040f);
                titleDescTxt.setPadding(titleTxtPW, titleTxtPH, titleTxtPW, titleTxtPH);

                //输入框
                LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_translate_bottom_edit_lyt);
                LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_translate_bottom_edit_container);
                ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
                editContainerParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.05f));
                editContainer.setLayoutParams(editContainerParams);

                int emojiBtnL = (int) (screenWidth * 0.09f);
                int emojiBtnP = (int) (screenWidth * 0.022f);
                int btnMB = (int) (screenWidth * 0.05f);
                ImageButton emojiBtn = (ImageButton) editContainer.findViewById(R.id.dialog_translate_bottom_emoji_btn);
                ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
                emojiBtnParams.width = emojiBtnL;
                emojiBtnParams.height = emojiBtnL;
                emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.015f), btnMB);
                emojiBtn.setLayoutParams(emojiBtnParams);
                emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
                emojiBtn.setOnClickListener(listener);

                mEditDiscussText = (EditText) editContainer.findViewById(R.id.dialog_translate_bottom_edittxt);
                int mEditTextP = (int) (screenWidth * 0.03f);
                ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
                mEditDiscussTextParams.width = (int) (screenWidth * 0.71f);
                // The edit box gets whatever height is left after the title offset, the navigation
                // bar, the keyboard block and the 14% button row, plus
                // editTxtExtraLengthOfTarget30. For example, width 1080, height 2340,
                // titleMarginTop 80, navigationBarH 130, keyBoardBlockH 900 and an extra of 0 give
                // 2340 - 80 - 130 - 900 - 151 = 1079 px.
                mEditDiscussTextParams.height = screenHeight - this.titleMarginTop - this.navigationBarH - keyBoardBlockH - (int) (screenWidth * 0.14f) + this.editTxtExtraLengthOfTarget30;
                mEditDiscussTextParams.setMargins(0, 0, 0, 0);
                mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
                mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.033f), mEditTextP);
                mEditDiscussText.setLineSpacing((float) (screenWidth * 0.015f), 1.0f);
                mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.editTxtSize);
                mEditDiscussText.setHint("");
                if (myActivityInfo.getIsEnglish()) {
                    // Both branches limit input to 400 chars. English activities also pass input
                    // through MyEnglishInputFilter first.
                    mEditDiscussText.setFilters(new InputFilter[]{new MyEnglishInputFilter(), new InputFilter.LengthFilter(400)});
                } else {
                    mEditDiscussText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(400)});
                }

                submitDiscussBtn = (ImageButton) editContainer.findViewById(R.id.dialog_translate_bottom_edittxt_send);
                // The fixed 20 px is added after scaling, so the button grows less than in
                // proportion to the width: width 1080 gives 73 + 20 = 93 px, and width 720 gives
                // 48 + 20 = 68 px.
                int submitL = (int) (screenWidth * 0.068f) + 20;
                int submitP = (int) (screenWidth * 0.026f);
                ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
                submitDiscussBtnParams.width = submitL;
                submitDiscussBtnParams.height = submitL;
                submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f), 0, 0, btnMB);
                submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
                submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
                submitDiscussBtn.setAlpha((float) 0.9);

                mEditDiscussText.setOnClickListener(listener);
                mEditDiscussText.setText(result);
                mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText, 9));
                try {
                    // Puts the cursor at the end of the preset text. The length filter also runs
                    // on setText, so a result longer than 400 chars is cut and this index can pass
                    // the end. That exception is caught here, and only the cursor placement is
                    // lost.
                    mEditDiscussText.setSelection(Math.min(result.length(), 500));
                } catch (Exception e) {
                }

                mView.setBackgroundResource(R.drawable.discuss_bottom_bg);

                quoteEmojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_translate_bottom_emoji_lyt);
                ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
                // The emoji panel takes exactly keyBoardBlockH. The same amount is subtracted from
                // the edit box height, so the panel and the edit box fit the window together.
                emojiLytParams.height = keyBoardBlockH;
                quoteEmojiLyt.setLayoutParams(emojiLytParams);

                //表情布局
                int hideImgPW = (int) (screenWidth * 0.030f);
                int hideImgPH = (int) (screenWidth * 0.025f);
                RelativeLayout emojkiTopLyt = (RelativeLayout) quoteEmojiLyt.findViewById(R.id.dialog_translate_bottom_emoji_top_lyt);
                ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
                emojkiTopLytParams.topMargin = (int) (screenWidth * 0.000f);
                emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.066f);
                emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
                ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.dialog_translate_bottom_emoji_hide_btn);
                ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
                hideImgParams.height = (int) (screenWidth * 0.07f);
                hideImgParams.width = (int) (screenWidth * 0.12f);
                hideImg.setLayoutParams(hideImgParams);
                hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
                hideImg.setVisibility(View.INVISIBLE);
                hideImg.setOnClickListener(listener);

                int topBtnL = (int) (screenWidth * 0.100f);
                int topBtnM = (int) (screenWidth * 0.300f);
                int topBtnP = (int) (screenWidth * 0.020f);
                ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_translate_bottom_soft_input_btn);
                ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_translate_bottom_delete_word_btn);
                softInputBtn.setOnClickListener(listener);

                deleteEmojiBtn.setClickable(true);
                // The delete button works through touches rather than clicks, by way of
                // DeleteTxtBtnTouchListener on this edit box.
                deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditDiscussText, mActivity));

                ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
                deleteEmojiBtnParams.width = topBtnL;
                deleteEmojiBtnParams.height = topBtnL;
                deleteEmojiBtnParams.rightMargin = topBtnM;
                deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);

                ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
                softInputBtnParams.width = topBtnL;
                softInputBtnParams.height = topBtnL;
                softInputBtnParams.leftMargin = topBtnM;
                softInputBtn.setLayoutParams(softInputBtnParams);

                softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
                deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));

                softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
                deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);

                softInputBtn.setAlpha((float) 0.62);
                deleteEmojiBtn.setAlpha((float) 0.5);

                // The list height is the keyboard block minus the 16.6% top bar. With
                // keyBoardBlockH 900 and width 1080 that is 900 - 179 = 721 px. keyBoardBlockH
                // starts at 0, so it has to hold a measured value before this dialog is built, or
                // this height goes negative.
                int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.166f);
                PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_translate_bottom_emoji_pull_lyt);
                // On devices where PhoneSystemUtil asks for the bottom to be filled, the list is
                // lifted by the activity's navigation bar height.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
                    mainLytParams.bottomMargin = mActivity.navigationBarH;
                    emojiPullLyt.setLayoutParams(mainLytParams);
                }
                emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
                ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_translate_bottom_emoji_listview);
                ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
                emojiListVwParams.height = emojiPullLytH;
                emojiListVw.setLayoutParams(emojiListVwParams);

                ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity, this.myPhone);
                SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
                myEmojiViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
                emojiListVw.setAdapter(myEmojiViewAdapter);
                emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
                emojiListVw.setDividerHeight(0);

                if (showEmoji) {
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                }

                editLytDialog = new Dialog(mActivity, R.style.subview_dialog);
                editLytDialog.setContentView(mView);
                editLytDialog.setCanceledOnTouchOutside(true);
                editLytDialog.setCancelable(true);
                editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of closing ends here: the send button, the back key and an
                        // outside touch. Cancelling a dialog also dismisses it, which is why
                        // onCancel can stay empty.
                        myHandler.sendEmptyMessage(15);
                    }
                });
                editLytDialog.show();

                // The window spans the full screen width and full height and is anchored at the
                // bottom.
                editWindow = editLytDialog.getWindow();
                WindowManager.LayoutParams lp = editWindow.getAttributes();
                lp.width = screenWidth;
                lp.gravity = Gravity.BOTTOM;
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                editWindow.setAttributes(lp);

                // This block only styles the status bar, and any failure is swallowed so the
                // dialog stays usable. setStatusBarColor needs API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);
                        editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        editWindow.setStatusBarColor(Color.TRANSPARENT);
                    } catch (Exception e) {
                    }
                }
                // The window pans instead of resizing, so the keyboard does not shrink it and the
                // pixel heights computed above stay valid.
                editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                editWindow.setWindowAnimations(R.style.dialogWindowAnim3);

                class MyRunnable implements Runnable {
                    boolean showEmoji;
                    MyRunnable(boolean showEmoji) { this.showEmoji = showEmoji; }
                    public void run() {
                        if (!showEmoji) {
                            mEditDiscussText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
                // The delay lets the newly shown window attach and give the EditText focus first.
                // showSoftInput has no effect on a view that is not focused in a visible window.
                // The keyboard is only requested when the emoji panel is not being shown.
                mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);

                submitDiscussBtn.setOnClickListener(new SendTranlateResultListener(mEditDiscussText, editLytDialog));
            }
        } catch (Exception e) {
        }
    }

    //发送引用回复的文字消息
    private void sendQuoteWords(String content, ActivityMsgInfo info) {
        // Sends content as a reply that quotes info. Non-members only get a toast, and members
        // whose myInfo is not loaded yet get nothing at all.
        try {
            if (isEventMember) {
                if (myInfo != null) {
                    String contentStr = StringUtil.deleteFirstAndEndEnter(content);
                    this.animUp = false;
                    this.animDown = false;

                    String uniqContentFlag = NumUtil.getChatContentUniqueFlag();

                    // Fourteen-digit timestamp, from the year down to the second. Locale.CHINA
                    // keeps the digits ASCII whatever the device locale is.
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    // The record is stored locally first, with id -1 and status 0, so it appears
                    // at once. The network send happens afterwards on its own thread.
                    ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(-1, myInfo, contentStr, sdf.format(new Date()),
                            false, 1, "", "", "", "", 0.0, 0.0);
                    mActivityMsgInfo.setIsRecall(false);
                    mActivityMsgInfo.setStatus(0);
                    mActivityMsgInfo.setUniqueFlag(uniqContentFlag);
                    mActivityMsgInfo.setQuoteId(info.getMsgId());
                    int localId = ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), mActivityMsgInfo);
                    //及时上屏
                    msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
                    msgAdapter.notifyDataSetChanged();
                    scrollToEndFuc();
                    mPullLyt.refreshPull();

                    // The local row id, the quoted message id and the unique flag go to the sender
                    // thread, together with the same trimmed text that was stored locally.
                    new Thread(new SendMsgRunnable(contentStr,localId,info.getMsgId(),uniqContentFlag,this,"")).start();
                    // Two delayed ticks, at 1 s and 5 s, each post message 12 to myHandler. They
                    // fire whether or not the send has finished.
                    sendMsgTimer.schedule(new MyTimerTask(), 1000);
                    sendMsgTimer.schedule(new MyTimerTask(), 5000);
                }
            } else {
                // Event flags 3 and 4 select a different toast text from all other flags.
                if (myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4) {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_chat_event_member), screenWidth);
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_event_member), screenWidth);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the way a backspace key press would, by feeding a DEL down and up pair straight to
     * the EditText. With nothing before the cursor, nothing changes.
     */
    private void deleteBurnMsgEdittingChar() {
        try {
            int keyCode = KeyEvent.KEYCODE_DEL;
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            mEditDiscussText.onKeyDown(keyCode, keyEventDown);
            mEditDiscussText.onKeyUp(keyCode, keyEventUp);
        } catch (Exception e) {
        }
    }

    /**
     * Stops the Enter key once the text already holds maxEnterCount line breaks. Returning true
     * consumes the key, and returning false lets the EditText insert the newline. With 9 passed in
     * here, at most 9 line breaks can be typed this way.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {

        EditText mEditText;
        int maxEnterCount;

        MyOnEditorActionListener(EditText mEditText, int maxEnterCount) {
            this.mEditText = mEditText;
            this.maxEnterCount = maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String comment = this.mEditText.getText().toString();

            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { //判断是否是“Enter”键
                if (StringUtil.containEnterCount(comment) >= maxEnterCount) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Runs on the Timer's thread and only posts message 12 to myHandler.
     */
    private class MyTimerTask extends TimerTask {
        public void run() {
            try {
                myHandler.sendEmptyMessage(12);
            } catch (Exception e) {
            }
        }
    }

}
