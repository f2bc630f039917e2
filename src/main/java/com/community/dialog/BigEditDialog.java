/*
 * Shows a full-height bottom dialog with a large text editor, an emoji panel, and buttons to hide,
 * preview and send, all sized as fractions of the screen width. showBottomDialog builds the views
 * on the first call. While the dialog is up, later calls only switch it to the emoji panel. Every
 * text change, and the final dismiss, passes the text and selection to a ModifyEditTxtListener.
 * Keyboard show and hide callbacks resize the emoji panel to the measured keyboard height and save
 * that height through ParamsUtil, so the next instance starts with it. The send and hide buttons
 * both just dismiss, so the text reaches the caller through the dismiss report.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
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
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

/*大文本框 编辑框*/

public class BigEditDialog {

    /**
     * Most sizes, paddings and margins below are fractions of this width, so the layout scales
     * with screen width rather than density.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Null until showBottomDialog first inflates the layout; the listeners and helpers below all
     * read it, each inside its own try/catch.
     */
    private EditText mEditDiscussText;
    private CommunityActivity mActivity;
    /**
     * Non-null and showing means the dialog is open; hide() sets it back to null, so the next
     * showBottomDialog builds a fresh dialog instead of taking the early-return path.
     */
    private Dialog editLytDialog;
    private Window editWindow;

    /**
     * Emoji panel that takes the keyboard's place at the bottom; its height is kept equal to
     * keyBoardBlockH so switching between keyboard and panel leaves the editor where it is.
     */
    private LinearLayout emojiLyt;

    private TextView txtCount;
    private ImageButton submitDiscussBtn;
    private ImageView previewBtn;
    /**
     * Read each time it is used, so it may be set before or after showBottomDialog.
     */
    private ModifyEditTxtListener mModifyEditTxtListener = null;

    private int softInputExtraLengthOfXiaomi;
    private int editTxtExtraLengthOfTarget30;
    private String myPhone;
    /**
     * Most line breaks the editor accepts via Enter; saved so the emoji button and the
     * keyboard-hide path can call showBottomDialog again with the same value.
     */
    private int enterCount;

    private int navigationBarH;
    private int titleMarginTop;
    /**
     * Height the keyboard covers: saved keyboard height minus the saved hide height plus the extra
     * soft-input length; it sizes the emoji panel and is subtracted from the editor height.
     */
    private int keyBoardBlockH;
    /**
     * Time of the most recent keyboard-show callback, in epoch milliseconds.
     */
    private long onKeyboardShowTs = 0;

    /**
     * Copies screen metrics, the user phone and the extra lengths from the activity. It derives
     * the initial keyBoardBlockH from the heights saved by earlier keyboard callbacks, before any
     * keyboard is seen in this dialog.
     */
    public BigEditDialog(CommunityActivity mActivity) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.screenHeight = mActivity.screenHeight;
        this.softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
        this.myPhone = mActivity.mUserPhone;

        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
        this.titleMarginTop = mActivity.titleMarginTop;
        this.navigationBarH = mActivity.navigationBarH;
        // Example: a saved keyboard height of 900, a saved hide height of 100 and an extra length
        // of 0 give a block height of 800.
        this.keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;//上一次编辑键盘高度
        this.editTxtExtraLengthOfTarget30 = mActivity.editTxtExtraLengthOfTarget30;
    }

    /**
     * 自定义底部弹出框（edittxt）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showBottomDialog(boolean showEmoji, String content, int selection1, int selection2, int enterCount) {
        try {
            // Kept in the field because later re-entry calls pass this same value back in.
            this.enterCount = enterCount;

            //点击屏幕其他地方收起键盘监听
            mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());

            // Already open: content and selection arguments are ignored; only the switch to the
            // emoji panel happens. The emoji button and onMyKeyboardHide rely on this path.
            if (editLytDialog != null && editLytDialog.isShowing()) {
                if (showEmoji) {
                    refreshEmojiLyt();
                    emojiLyt.setVisibility(View.VISIBLE);
                    // The keyboard is closed so the emoji panel, sized to the same height, shows
                    // in its place.
                    hideSoftInput();
                }
                return;
            }

            MyBottomLytListener listener = new MyBottomLytListener();
            View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_share_bottom_dialog, null);

            LinearLayout editTotalLyt = (LinearLayout) mView.findViewById(R.id.dialog_share_bottom_edit_lyt);

            RelativeLayout topLyt = (RelativeLayout) editTotalLyt.findViewById(R.id.dialog_share_bottom_edit_top_btns);
            ViewGroup.MarginLayoutParams topLytParams = (ViewGroup.MarginLayoutParams) topLyt.getLayoutParams();
            // Example with width 1080: bar height 118, top margin 71 plus titleMarginTop; the
            // extra margin is needed because the window later lays out under the status bar.
            topLytParams.height = (int) (screenWidth * 0.11f);
            topLytParams.topMargin = (int) (screenWidth * 0.066f) + titleMarginTop;
            topLyt.setLayoutParams(topLytParams);


            //editTxtLyt的upImg
            int topHideImgPW = (int) (screenWidth * 0.03f);
            int topHideImgPH = (int) (screenWidth * 0.025f);
            ImageView topHideImg = (ImageView) topLyt.findViewById(R.id.dialog_share_bottom_hide_btn);
            ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg.getLayoutParams();
            topHideImgParams.height = (int) (screenWidth * 0.07f);
            topHideImgParams.width = (int) (screenWidth * 0.12f);
            topHideImgParams.bottomMargin = (int) (screenWidth * 0.03f);
            topHideImg.setLayoutParams(topHideImgParams);
            topHideImg.setPadding(topHideImgPW, topHideImgPH, topHideImgPW, topHideImgPH);
            topHideImg.setVisibility(View.VISIBLE);
            topHideImg.setOnClickListener(listener);


            //emoji
            int emojiBtnL = (int) (screenWidth * 0.09f);
            int emojiBtnP = (int) (screenWidth * 0.022f);
            int emojiBtnGap = (int) (screenWidth * 0.05f);
            ImageButton emojiBtn = (ImageButton) topLyt.findViewById(R.id.dialog_share_bottom_emoji_btn);
            ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
            emojiBtnParams.width = emojiBtnL;
            emojiBtnParams.height = emojiBtnL;
            emojiBtnParams.setMargins((int) (screenWidth * 0.065f), 0, 0, 0);
            emojiBtn.setLayoutParams(emojiBtnParams);
            emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
            emojiBtn.setOnClickListener(listener);

            //edittxt
            RelativeLayout mEditContainer = (RelativeLayout) editTotalLyt.findViewById(R.id.dialog_share_bottom_edittxt_lyt);
            ViewGroup.MarginLayoutParams mEditContainerParams = (ViewGroup.MarginLayoutParams) mEditContainer.getLayoutParams();
            mEditContainerParams.width = (int) (screenWidth * 0.9f);
            // Editor fills what is left after the title margin, navigation bar, keyboard block and
            // a 15%-of-width allowance for the top bar. Example: height 2340, width 1080, title
            // margin 80, nav bar 130, block 800, extra 0 gives 2340-80-130-800-162 = 1168.
            mEditContainerParams.height = screenHeight - titleMarginTop - navigationBarH - keyBoardBlockH
                    - (int) (screenWidth * 0.15f) + editTxtExtraLengthOfTarget30;
            mEditContainerParams.setMargins(0, (int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.05f));//l,t,r,b
            mEditContainer.setLayoutParams(mEditContainerParams);

            mEditDiscussText = (EditText) mEditContainer.findViewById(R.id.dialog_share_bottom_edittxt);
            int mEditTextP = (int) (screenWidth * 0.03f);
            mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.05f), (int) (screenWidth * 0.07f));
            mEditDiscussText.setLineSpacing(screenWidth * 0.02f, 1.0f);
            mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
            // Consumes Enter once the text already has enterCount line breaks; see
            // MyOnEditorActionListener.
            mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText, enterCount));

            //preview
            int previewBtnL = (int) (screenWidth * 0.07f);
            previewBtn = (ImageView) mEditContainer.findViewById(R.id.dialog_share_preview_btn);
            ViewGroup.MarginLayoutParams previewBtnParams = (ViewGroup.MarginLayoutParams) previewBtn.getLayoutParams();
            previewBtnParams.width = (int) (screenWidth * 0.09f);
            previewBtnParams.height = previewBtnL;
            previewBtn.setLayoutParams(previewBtnParams);
            previewBtn.setPadding((int) (screenWidth * 0.036f), (int) (screenWidth * 0.013f), (int) (screenWidth * 0.01f), (int) (screenWidth * 0.013f));
            previewBtn.setOnClickListener(listener);

            txtCount = (TextView) mEditContainer.findViewById(R.id.dialog_share_txt_count_txtvw);
            txtCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
            txtCount.setPadding(0, 0, (int) (screenWidth * 0.085f), (int) (screenWidth * 0.013f));

            //submit
            submitDiscussBtn = (ImageButton) topLyt.findViewById(R.id.dialog_share_bottom_edittxt_send);
            // A fixed 20 px is added on top of the width fraction, so this button is not purely
            // proportional.
            int submitL = (int) (screenWidth * 0.068f) + 20;
            int submitP = (int) (screenWidth * 0.026f);
            ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
            submitDiscussBtnParams.width = submitL;
            submitDiscussBtnParams.height = submitL;
            submitDiscussBtnParams.setMargins(0, 0, (int) (screenWidth * 0.065f), (int) (screenWidth * 0.01f));
            submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
            submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
            submitDiscussBtn.setOnClickListener(new MySendListener());

            int submitGapA = (int) (screenWidth * 0.045f);
            int submitGapB = (int) (screenWidth * 0.03f);

            submitDiscussBtn.setAlpha(0.9f);

            //attach listener
            mEditDiscussText.addTextChangedListener(new EditChangedListener());
            mEditDiscussText.setOnClickListener(listener);

            //set value
            if (!content.isEmpty()) {
                mEditDiscussText.setText(content);
                try {
                    // Selection indexes past the text length throw; the catch leaves the text in
                    // place with the default cursor.
                    mEditDiscussText.setSelection(selection1, selection2);
                } catch (Exception e) {
                }
            }

            mView.setBackgroundColor(0xfff5f5f5);
            emojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_share_bottom_emoji_lyt);
            ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
            // Starts at the block height computed from saved values; onMyKeyboardShow resizes it
            // once a real keyboard height is measured.
            emojiLytParams.height = keyBoardBlockH;
            emojiLyt.setLayoutParams(emojiLytParams);

            int hideImgPW = (int) (screenWidth * 0.03f);
            int hideImgPH = (int) (screenWidth * 0.025f);
            RelativeLayout emojkiTopLyt = (RelativeLayout) emojiLyt.findViewById(R.id.dialog_share_bottom_emoji_top_lyt);
            ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
            emojkiTopLytParams.topMargin = (int) (screenWidth * 0.0f);
            emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.036f);
            emojkiTopLyt.setLayoutParams(emojkiTopLytParams);

            ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.dialog_share_bottom_emoji_hide_btn);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth * 0.07f);
            hideImgParams.width = (int) (screenWidth * 0.12f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
            hideImg.setOnClickListener(listener);
            // Invisible yet still wired to the hide action, and it keeps its layout space.
            hideImg.setVisibility(View.INVISIBLE);

            int topBtnL = (int) (screenWidth * 0.1f);
            // The 30%-of-width side margins pull the delete and soft-input buttons toward the
            // centre of the header row.
            int topBtnM = (int) (screenWidth * 0.3f);
            int topBtnP = (int) (screenWidth * 0.02f);
            ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_share_bottom_soft_input_btn);
            ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_share_bottom_delete_word_btn);
            softInputBtn.setOnClickListener(listener);
            deleteEmojiBtn.setOnClickListener(listener);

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
            softInputBtn.setAlpha(0.62f);
            deleteEmojiBtn.setAlpha(0.5f);

            // List height leaves room for the header row: its 10%-of-width buttons plus its 3.6%
            // bottom margin make 13.6%. Example: block 800 at width 1080 gives 800-146 = 654.
            int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.136f);
            PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) emojiLyt.findViewById(R.id.dialog_share_bottom_emoji_pull_lyt);
            emojiPullLyt.setHeadMode(0x05, screenWidth, emojiPullLytH);
            ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_share_bottom_emoji_listview);
            ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
            emojiListVwParams.height = emojiPullLytH;
            emojiListVw.setLayoutParams(emojiListVwParams);

            // Emoji rows are loaded per user phone; MyEmojiListener stores the latest clicked
            // emoji under the same phone.
            ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity, myPhone);
            SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
            myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
            emojiListVw.setAdapter(myEmojiViewAdapter);
            emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
            emojiListVw.setDividerHeight(0);

            if (showEmoji) {
                emojiLyt.setVisibility(View.VISIBLE);
            }

            editLytDialog = new Dialog(mActivity, R.style.bottom_dialog);
            editLytDialog.setContentView(mView);
            // Back and outside touches cancel the dialog, which still runs the dismiss listener
            // below.
            editLytDialog.setCanceledOnTouchOutside(true);
            editLytDialog.setCancelable(true);
            // Reports the final text and selection on every dismiss, whether cancelled, hidden or
            // sent, so the caller can reopen with the same content and cursor.
            editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    try {
                        String content = mEditDiscussText.getEditableText().toString();
                        if (mModifyEditTxtListener != null) {
                            mModifyEditTxtListener.modify(content, mEditDiscussText.getSelectionStart(), mEditDiscussText.getSelectionEnd());
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // Window attributes are set after show(), when getWindow has its final attributes:
            // full screen width, full height, anchored to the bottom.
            editLytDialog.show();

            editWindow = editLytDialog.getWindow();
            WindowManager.LayoutParams lp = editWindow.getAttributes();
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            editWindow.setAttributes(lp);

            // Transparent status bar plus LAYOUT_FULLSCREEN lets the content draw under the status
            // bar, with dark icons from LIGHT_STATUS_BAR; this is why the top bar adds
            // titleMarginTop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                    editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                } catch (Exception e) {
                }

            }
            // The window pans instead of resizing, and the keyboard does not open by itself;
            // MyRunnable opens it when needed. The two flags occupy separate bit fields, so +
            // gives the same value as |.
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN +
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            editWindow.setWindowAnimations(R.style.dialogWindowAnim3);

            // Opens the keyboard only when the dialog was not asked to start on the emoji panel;
            // the 300 ms post gives the new window time to attach and take focus before
            // showSoftInput is requested.
            class MyRunnable implements Runnable {
                boolean showEmoji;

                MyRunnable(boolean showEmoji) {
                    this.showEmoji = showEmoji;
                }

                @Override
                public void run() {
                    if (!showEmoji) {
                        try {
                            mEditDiscussText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);// 显示输入法
                        } catch (Exception e) {
                        }
                    }
                }
            }
            mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any previous listener; a null listener silences both the text-change and the
     * dismiss reports.
     */
    public void setModifyEditTxtListener(ModifyEditTxtListener mModifyEditTxtListener) {
        this.mModifyEditTxtListener = mModifyEditTxtListener;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String content = mEditDiscussText.getEditableText().toString();
                if (mModifyEditTxtListener != null) {
                    mModifyEditTxtListener.modify(content, mEditDiscussText.getSelectionStart(), mEditDiscussText.getSelectionEnd());
                }

                // Preview is enabled only when something besides whitespace remains; for example,
                // "  \n " trims to empty, so the button is disabled at 50% alpha.
                String displayTxt = content.trim();
                displayTxt = StringUtil.removeExtraEnterAndSpace(displayTxt);
                if (displayTxt.isEmpty()) {
                    previewBtn.setAlpha(0.5f);//previewBtn
                    previewBtn.setEnabled(false);
                } else {
                    previewBtn.setAlpha(0.9f);//previewBtn
                    previewBtn.setEnabled(true);
                }

                // The counter shows the raw length, including spaces and line breaks, over a fixed
                // 800. Length counts UTF-16 chars, so one emoji can count as 2; "hi" shows a bold
                // grey 2 / 800. Nothing here stops input past 800.
                StringBuilder htmlStr = new StringBuilder("");
                htmlStr.append("<font color='#666666'><b>");
                htmlStr.append(content.length());
                htmlStr.append("</b></font>");
                htmlStr.append("&nbsp;/&nbsp;800");
                // The flag overload of fromHtml exists only from API 24; older devices use the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txtCount.setText(Html.fromHtml(htmlStr.toString(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    txtCount.setText(Html.fromHtml(htmlStr.toString()));
                }

            } catch (Exception e) {
            }
        }

    }

    /**
     * Puts the clicked emoji at the cursor, or in place of the selected range.
     */
    private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {

        @Override
        public void click(String emoji) {
            try {
                int selection1 = mEditDiscussText.getSelectionStart();
                int selection2 = mEditDiscussText.getSelectionEnd();
                Editable edit = mEditDiscussText.getEditableText();
                // A missing cursor (-1) or one at the end appends; for example, with text "abc"
                // and the cursor at 3, 3 >= 3, so the emoji is appended.
                if (selection1 < 0 || selection1 >= edit.length()) {
                    edit.append(emoji);
                } else if (selection1 == selection2) {
                    edit.insert(selection1, emoji);
                } else {
                    // After a replace the cursor is set just past the emoji: selecting 1..3 in
                    // "abcd" and inserting a 2-char emoji puts the cursor at 3.
                    edit.replace(selection1, selection2, emoji);
                    mEditDiscussText.setSelection(selection1 + emoji.length());
                }
                // Saved per phone, and read back through EmojiUtil when the emoji rows are loaded
                // for the next dialog.
                EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
            } catch (Exception e) {

            }
        }

    }

    /**
     * One handler serves the hide buttons, emoji button, editor tap, preview, soft-input and
     * delete buttons, chosen by view id.
     */
    private class MyBottomLytListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_share_bottom_hide_btn:
                    case R.id.dialog_share_bottom_emoji_hide_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        hide();
                        break;
                    case R.id.dialog_share_bottom_emoji_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        // The dialog is showing, so showBottomDialog takes its early-return path:
                        // it refreshes the emoji list height, shows the panel and hides the
                        // keyboard; the empty content is ignored.
                        showBottomDialog(true, "", 0, 0, enterCount);
                        break;
                    case R.id.dialog_share_bottom_edittxt:
                        // INVISIBLE rather than GONE keeps the panel's space, so the editor does
                        // not jump while the keyboard opens over that area.
                        emojiLyt.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.dialog_share_preview_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        // When the keyboard is up, it is hidden first and the preview opens 138 ms
                        // later, so the preview is not shown behind a closing keyboard.
                        if (SoftInputUtil.isSoftShowing(mActivity)) {
                            hideSoftInput();
                            mEditDiscussText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showWordDialog();
                                }
                            }, 138);
                        } else {
                            showWordDialog();
                        }
                        break;
                    case R.id.dialog_share_bottom_soft_input_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        emojiLyt.setVisibility(View.INVISIBLE);
                        mEditDiscussText.requestFocus();
                        // Same 300 ms wait as on first show, giving the editor time to gain focus
                        // before the keyboard is requested.
                        mEditDiscussText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);// 显示输入法
                            }
                        }, 300);
                        break;
                    case R.id.dialog_share_bottom_delete_word_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        deleteEdittingChar();
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses the dialog window's token, so editWindow must already be set by showBottomDialog; any
     * failure is swallowed.
     */
    private void hideSoftInput() {
        try {
            InputMethodManager imm = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editWindow.getDecorView().getWindowToken(), 2);
        } catch (Exception e) {
        }
    }

    /**
     * dismiss() fires the dismiss listener, which reports the text; nulling the reference makes
     * the next showBottomDialog build a new dialog.
     */
    private void hide() {
        try {
            if (editLytDialog != null && editLytDialog.isShowing()) {
                editLytDialog.dismiss();
                editLytDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Previews the text trimmed and with extra line breaks and spaces removed, in a WordDialog
     * with translate and edit turned off.
     */
    private void showWordDialog() {
        try {
            String comment = mEditDiscussText.getText().toString().trim();
            comment = StringUtil.removeExtraEnterAndSpace(comment);
            WordDialog mWordDialog = new WordDialog(mActivity);
            mWordDialog.setShowAnim();
            mWordDialog.setWithTranslate(false);
            mWordDialog.setWithEdit(false);
            mWordDialog.showDialog(comment);
        } catch (Exception e) {
        }

    }

    /**
     * onMyKeyboardShow resizes only the panel, not the list, so this recomputes the list height
     * from the current keyBoardBlockH before the panel is shown again.
     */
    private void refreshEmojiLyt() {
        try {
            int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.136f);
            PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) emojiLyt.findViewById(R.id.dialog_share_bottom_emoji_pull_lyt);
            emojiPullLyt.setHeadMode(0x05, screenWidth, emojiPullLytH);
            ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_share_bottom_emoji_listview);
            ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
            emojiListVwParams.height = emojiPullLytH;
            emojiListVw.setLayoutParams(emojiListVwParams);
        } catch (Exception e) {
        }

    }

    /**
     * Feeds a DEL key press and release to the editor, so deletion follows EditText's own
     * backspace handling for the cursor or selection.
     */
    private void deleteEdittingChar() {
        int keyCode = KeyEvent.KEYCODE_DEL;
        try {
            KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            mEditDiscussText.onKeyDown(keyCode, keyEventDown);
            mEditDiscussText.onKeyUp(keyCode, keyEventUp);
        } catch (Exception e) {
        }
    }

    /**
     * A hide callback with a large height difference is handled as a show. With width 1080 the
     * limit is 270, so a hide event of 600 still counts as a keyboard show.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
        @Override
        public void onKeyboardShow(int heightDifference) {
            onKeyboardShowTs = System.currentTimeMillis();
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            if (heightDifference > (int) (screenWidth * 0.25f)) {
                onMyKeyboardShow(heightDifference);
            } else {
                onMyKeyboardHide(heightDifference);
            }
        }

    }

    /* 键盘弹出：按键盘高度调整表情区高度，并保存键盘高度
     * */
    private void onMyKeyboardShow(int heightDifference) {
        // Keyboard height is never taken below 40% of the width; with width 1080 a measured 300
        // becomes 432.
        heightDifference = Math.max(heightDifference, (int) (0.4f * screenWidth));
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
        // Recomputes the block height with the same formula as the constructor, now from the
        // measured keyboard height.
        this.keyBoardBlockH = heightDifference - keyBoardHideH + softInputExtraLengthOfXiaomi;
        ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
        emojiLytParams.height = this.keyBoardBlockH;
        emojiLyt.setLayoutParams(emojiLytParams);
        // Saves the floored height so the next BigEditDialog starts with it.
        ParamsUtil.setKeyBoardHeight(mActivity, heightDifference);
    }

    /* 键盘收起：保存键盘下沉高度，若对话框仍显示则切换到表情区
     * */
    private void onMyKeyboardHide(int heightDifference) {
        try {
            //保存键盘的下沉高度
            ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
            if (editLytDialog != null && editLytDialog.isShowing()) {
                // While the dialog stays open, the emoji panel fills the space the keyboard left,
                // through showBottomDialog's early-return path.
                showBottomDialog(true, "", 0, 0, enterCount);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blocks new line breaks once the limit is reached; other editor actions go to the default
     * handling.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
        private EditText mEditText;
        private int maxEnterCount;

        MyOnEditorActionListener(EditText editText, int maxEnterCount) {
            this.mEditText = editText;
            this.maxEnterCount = maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String comment = mEditText.getText().toString();
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Returning true consumes the Enter key; for example, with a limit of 5 and 5 line
                // breaks already in the text, the next Enter is dropped.
                if (StringUtil.containEnterCount(comment) >= maxEnterCount) {
                    return true;
                }
                return false;
            } else {
                return false;
            }

        }

    }

    /**
     * Sending only closes the dialog; the text is delivered by the dismiss listener's modify call.
     */
    private class MySendListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                hide();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Receives the full text with selection start and end, after every text change and again on
     * dismiss.
     */
    public interface ModifyEditTxtListener {
        void modify(String content, int selection1, int selection2);
    }
}
