package com.community.appointment;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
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
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.TextTransDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.util.ArrayList;

//显示动态点评dialog
public class ActivityMsgDialog {

    private Window editWindow;
    private LinearLayout editLyt;
    private RelativeLayout sendExtraBtnsLyt;
    private Dialog editLytDialog;//整个评论dialog
    private LinearLayout quoteEmojiLyt;//表情布局
    private RelativeLayout sendExtraContainer;
    private CommunityActivity mActivity;
    private EditText mEditDiscussText;
    private LinearLayout editContainer;
    private int screenWidth;
    private int screenHeight;
    private int titleMarginTop;
    private int navigationBarH;
    private ImageView hideImg;
    private ImageButton submitDiscussBtn;
    private ImageButton deleteEmojiBtn;
    private MyHandler myHandler;
    private MyActivityInfo myActivityInfo;
    /**
     * This is added unchanged to the computed edit box height in pixels.
     */
    private int editTxtExtraLengthOfTarget30;
    private float editTxtSize;
    private UsrEmojiViewAdapter myEmojiViewAdapter;
    private int editDialogFlag;
    /**
     * This value also decides whether typed text is stored as a draft.
     */
    private int transFlag;//0表示选中原文
    private String transLanCode;
    private LinearLayout oriTxtLyt;
    private LinearLayout languageLyt;
    private TextView lanTxt;
    private String myPhone;
    /**
     * Both the emoji panel and the edit box are sized from this value. While it is 0, the panel
     * has no height.
     */
    private int keyBoardBlockH=0;

    /**
     * This blocks further line breaks. Once the text's enter count reaches maxEnterCount, an Enter
     * key event is consumed. Editor actions that arrive without a KeyEvent are never consumed.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener{
        EditText mEditText;
        int maxEnterCount;
        MyOnEditorActionListener(EditText mEditText,int maxEnterCount){
            this.mEditText=mEditText;
            this.maxEnterCount=maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result=false;
            String comment=mEditText.getText().toString();
            // A null event comes from IME action buttons, and those are passed through.
            if(event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                if(StringUtil.containEnterCount(comment)>=maxEnterCount) {
                    result = true;
                }
            }
            return result;
        }
    }

    private class TranslateChineseEditChangedListener implements TextWatcher{
        EditText mEditText;
        TranslateChineseEditChangedListener(EditText mEditText){
            this.mEditText=mEditText;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Drafts are saved only while the original text is selected (transFlag 0). They
                // are keyed by invitation id and myPhone. Errors are swallowed so typing is never
                // interrupted.
                if(transFlag==0) {
                    String content = mEditText.getEditableText().toString();
                    ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),content,myPhone);
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * This builds and shows the full-screen translate input dialog, optionally with the emoji
     * panel open instead of the keyboard. Any exception while building is shown as a toast with
     * its message.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showTranslateDialog(boolean showEmoji){
        try {
            setListviewMatchParent();
            //底部两个按钮整体不可见
            sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
            sendExtraContainer.setVisibility(View.INVISIBLE);
            // A second call while the dialog is already showing does not rebuild anything. It can
            // only switch to the emoji panel and then returns. With showEmoji false, only the two
            // bottom layouts above get hidden.
            if (editLytDialog != null && editLytDialog.isShowing()){
                if(showEmoji){
                    refreshEmojiLyt();
                    quoteEmojiLyt.setVisibility(View.VISIBLE);
                    // After hideSoftInput, the keyboard is checked again and closed with the
                    // dialog window's token. The keyboard belongs to the dialog window, not to the
                    // activity.
                    hideSoftInput();
                    if(SoftInputUtil.isSoftShowing(mActivity)){
                        InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
                return;
            }
            // Every newly built dialog starts with the original text selected, so draft saving is
            // active.
            transFlag=0;
            editDialogFlag=2;
            MyBottomLytListener listener=new MyBottomLytListener();
            TransListener mTransListener=new TransListener();
            //加载bottom布局
            View mView = mActivity.getLayoutInflater().inflate(R.layout.edit_chat_bottom_dialog, null);
            ////////////////////////////////////////////////////////顶部收起按钮
            int topHideImgPW = (int) (screenWidth * 0.03f);
            int topHideImgPH = (int) (screenWidth * 0.025f);
            //收起按钮
            ImageView topHideImg = (ImageView) mView.findViewById(R.id.dialog_chat_bottom_hide_btn);
            ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg.getLayoutParams();
            topHideImgParams.height = (int) (screenWidth * 0.07f);
            topHideImgParams.width = (int) (screenWidth * 0.12f);
            topHideImgParams.topMargin =(int) (screenWidth * 0.066f)+titleMarginTop;
            topHideImg.setLayoutParams(topHideImgParams);
            topHideImg.setPadding(topHideImgPW, topHideImgPH, topHideImgPW, topHideImgPH);
            topHideImg.setVisibility(View.VISIBLE);
            topHideImg.setOnClickListener(listener);
            int titleSpacing=(int)(screenWidth*0.15f);
            //去掉标题
            TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_txt);
            TextView titleDescTxt = (TextView) mView.findViewById(R.id.dialog_chat_bottom_title_desc_txt);
            titleTxt.setVisibility(View.GONE);
            titleDescTxt.setVisibility(View.GONE);
            int titleTxtPW = (int) (screenWidth * 0.045f);
            int titleTxtPH = (int) (screenWidth * 0.04f);
            titleDescTxt.setPadding(titleTxtPW, titleTxtPH, titleTxtPW, titleTxtPH);
            ////////////////////////////////////////////////////////////中间评论按钮部分布局
            LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_edit_lyt);
            //主参数
            LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_chat_bottom_edit_container);
            ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
            editContainerParams.setMargins((int) (screenWidth * 0.02f), (int) (screenWidth * 0.05f), 0, (int) (screenWidth * 0.05f));
            editContainer.setLayoutParams(editContainerParams);
            //表情按钮,left
            int emojiBtnL = (int) (screenWidth * 0.09f);
            int emojiBtnP = (int) (screenWidth * 0.022f);
            int btnMB = (int) (screenWidth * 0.05f);
            ImageButton emojiBtn = (ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_emoji_btn);
            ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) (emojiBtn.getLayoutParams());
            emojiBtnParams.width = emojiBtnL;
            emojiBtnParams.height = emojiBtnL;
            emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0, (int) (screenWidth * 0.015f), btnMB);
            emojiBtn.setLayoutParams(emojiBtnParams);
            emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
            emojiBtn.setOnClickListener(listener);
            //输入框： edittext
            mEditDiscussText = (EditText) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt);
            int mEditTextP = (int) (screenWidth * 0.03f);
            ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
            mEditDiscussTextParams.width = (int) (screenWidth * 0.7f);
            // The edit box fills the screen height minus the top offset, the navigation bar, the
            // keyboard area and 0.155 of the width, plus editTxtExtraLengthOfTarget30. For
            // example, 2340 - 80 - 0 - 800 - 167 = 1293 px before the extra.
            mEditDiscussTextParams.height = screenHeight - titleMarginTop - navigationBarH -keyBoardBlockH
                    - (int) (screenWidth * 0.155f)+editTxtExtraLengthOfTarget30;
            mEditDiscussTextParams.setMargins(0, 0, 0, 0);
            mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
            mEditDiscussText.setPadding((int) (screenWidth * 0.033f), mEditTextP, (int) (screenWidth * 0.033f), mEditTextP);
            mEditDiscussText.setLineSpacing(screenWidth * 0.015f, 1.0f);
            mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
            // This caps input at 200 characters. The filter also runs on setText, so a longer
            // stored draft is shortened when it is restored.
            mEditDiscussText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
            if (myActivityInfo.getIsEnglish()) {
                mEditDiscussText.setHint("请输入内容");
            } else {
                mEditDiscussText.setHint("请输入内容");
            }
            // Up to 9 enter counts are allowed before Enter is swallowed.
            mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,9));
            //原文和译文：translate lyt
            //原文
            oriTxtLyt = (LinearLayout) editContainer.findViewById(R.id.dialog_chat_bottom_trans_lyt1);
            ViewGroup.MarginLayoutParams languageLytParams = (ViewGroup.MarginLayoutParams) oriTxtLyt.getLayoutParams();
            languageLytParams.setMargins((int) (screenWidth * 0.015f), 0, 0, 0);
            oriTxtLyt.setLayoutParams(languageLytParams);
            oriTxtLyt.setOnClickListener(mTransListener);
            //语言标识image
            int lanImgL = (int) (screenWidth * 0.025f);
            ImageView lanImg = (ImageView) oriTxtLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_img1);
            lanImg.setAlpha(0.6f);
            ViewGroup.MarginLayoutParams lanImgParams = (ViewGroup.MarginLayoutParams) lanImg.getLayoutParams();
            lanImgParams.width = lanImgL;
            lanImgParams.height = lanImgL;
            lanImgParams.setMargins((int) (screenWidth * 0.01f), 0, (int) (screenWidth * 0.01f), 0);
            lanImg.setLayoutParams(lanImgParams);
            //语言txt
            int lanTxtPW = (int) (screenWidth * 0.0f);
            int lanTxtPH = (int) (screenWidth * 0.01f);
            TextView oriTxt = (TextView) oriTxtLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_txt1);
            oriTxt.setPadding(lanTxtPW, lanTxtPH, lanTxtPW, lanTxtPH);
            oriTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.03f));
            oriTxt.setText("原文");
            oriTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams lanTxtParams = (ViewGroup.MarginLayoutParams) oriTxt.getLayoutParams();
            lanTxtParams.setMargins(0, (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.035f));
            oriTxt.setLayoutParams(lanTxtParams);
            //译文txt
            languageLyt = (LinearLayout) editContainer.findViewById(R.id.dialog_chat_bottom_trans_lyt2);
            ViewGroup.MarginLayoutParams languageLytParams1 = (ViewGroup.MarginLayoutParams) languageLyt.getLayoutParams();
            languageLytParams1.setMargins(0, (int) (screenWidth * 0.0f), 0, 0);
            languageLyt.setLayoutParams(languageLytParams1);
            languageLyt.setVisibility(View.VISIBLE);
            languageLyt.setOnClickListener(mTransListener);
            //语言标识image
             lanImgL = (int) (screenWidth * 0.025f);
            ImageView lanImg1 = (ImageView) languageLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_img2);
            lanImg1.setAlpha(0.6f);
            ViewGroup.MarginLayoutParams lanImgParams1 = (ViewGroup.MarginLayoutParams) lanImg1.getLayoutParams();
            lanImgParams1.width = lanImgL;
            lanImgParams1.height = lanImgL;
            lanImgParams1.setMargins((int) (screenWidth * 0.01f), 0, (int) (screenWidth * 0.01f), 0);
            lanImg1.setLayoutParams(lanImgParams1);
            //语言txt
             lanTxtPW = (int) (screenWidth * 0.0f);
             lanTxtPH = (int) (screenWidth * 0.01f);
            lanTxt = (TextView) languageLyt.findViewById(R.id.dialog_chat_bottom_trans_lan_txt2);
            lanTxt.setPadding(lanTxtPW, lanTxtPH, lanTxtPW, lanTxtPH);
            lanTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.03f));
            // The target language is read from the stored default under the key
            // "chatDefaultLanCode", and its label is shown next to the original text option.
            transLanCode=TextTransDialog.getDefaultLanguage(mActivity,"chatDefaultLanCode");
            lanTxt.setText(TextTransDialog.getLanTxt(transLanCode));
            lanTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams lanTxtParams1 = (ViewGroup.MarginLayoutParams) lanTxt.getLayoutParams();
            lanTxtParams1.setMargins(0, (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.035f));
            lanTxt.setLayoutParams(lanTxtParams1);
            //发送按钮
            submitDiscussBtn =(ImageButton) editContainer.findViewById(R.id.dialog_chat_bottom_edittxt_send);
            // The 20 px is added on top of the scaled size. For example, screenWidth 1080 gives 73
            // + 20 = 93 px.
            int submitL = (int) (screenWidth * 0.068f)+20;
            ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
            submitDiscussBtnParams.width = submitL;
            submitDiscussBtnParams.height = submitL;
            submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f), 0, 0, btnMB);
            submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
            int submitP = (int) (screenWidth * 0.012f);
            submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
            submitDiscussBtn.setBackgroundColor(0);
            submitDiscussBtn.setImageResource(R.drawable.translate_to_en);
            //有保留的edittext内容
            String editingContent = ActivityInfoHelper.getEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),myPhone);
            mEditDiscussText.setText(editingContent);
            // setSelection sits in its own try. A null draft makes length() throw, and a draft
            // longer than 200 characters is cut by the LengthFilter, which leaves the caret index
            // out of range. Either way the text stays and only the caret placement is skipped.
            try {
                mEditDiscussText.setSelection(editingContent.length());
            }catch (Exception e){}
            mEditDiscussText.addTextChangedListener(new TranslateChineseEditChangedListener(mEditDiscussText));
            mEditDiscussText.setOnClickListener(listener);
            mView.setBackgroundResource(R.drawable.discuss_bottom_bg);
            /////////////////////////////////////////////////////////底部话题上的表情布局
            quoteEmojiLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_bottom_emoji_lyt);
            ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
            // The emoji panel is given exactly keyBoardBlockH. The edit box height also subtracts
            // keyBoardBlockH, so swapping the keyboard for the panel does not move the edit box.
            emojiLytParams.height = keyBoardBlockH;
            quoteEmojiLyt.setLayoutParams(emojiLytParams);
            int hideImgPW = (int) (screenWidth * 0.03f);
            int hideImgPH = (int) (screenWidth * 0.025f);
            //一个单独是顶部布局
            RelativeLayout emojkiTopLyt = (RelativeLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_top_lyt);
            ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
            emojkiTopLytParams.topMargin = (int) (screenWidth * 0.0f);
            emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.066f);
            emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
            //收起按钮
            ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.dialog_chat_bottom_emoji_hide_btn);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth * 0.07f);
            hideImgParams.width = (int) (screenWidth * 0.12f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
            hideImg.setVisibility(View.INVISIBLE);
            hideImg.setOnClickListener(listener);
            int topBtnL = (int) (screenWidth * 0.1f);
            int topBtnM = (int) (screenWidth * 0.3f);
            int topBtnP = (int) (screenWidth * 0.02f);
            //输入法和清除按钮
            ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_chat_bottom_soft_input_btn);
            ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_chat_bottom_delete_word_btn);
            softInputBtn.setOnClickListener(listener);
            deleteEmojiBtn.setClickable(true);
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
            //设置按钮image
            softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
            deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
            softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            softInputBtn.setAlpha(0.62f);
            deleteEmojiBtn.setAlpha(0.5f);
            //////////////////////////////////////////////////////////////////////真正的表情部分，包含下拉刷新
            int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.166f);
            PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
            // On devices that need it, the emoji list is lifted by the activity's navigation bar
            // height so the bar does not cover it.
            if (PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)){
                ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)emojiPullLyt.getLayoutParams();
                mainLytParams.bottomMargin=mActivity.navigationBarH;
                emojiPullLyt.setLayoutParams(mainLytParams);
            }
            emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
            ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_chat_bottom_emoji_listview);
            ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
            emojiListVwParams.height = emojiPullLytH;
            emojiListVw.setLayoutParams(emojiListVwParams);
            // Emoji rows are loaded per myPhone.
            ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData=EmojiUtil.getEmojiLineInfo(mActivity,myPhone);
            SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
            myEmojiViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
            emojiListVw.setAdapter(myEmojiViewAdapter);
            emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
            emojiListVw.setDividerHeight(0);
            ////////////////////////////////////////////////////////////////////
            if(showEmoji){
                // On a fresh build, the emoji panel is shown before the dialog appears, and the
                // keyboard is not opened.
                quoteEmojiLyt.setVisibility(View.VISIBLE);
            }
            //设置整个弹出窗口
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
                    // myHandler gets what=15 on every dismissal. A cancel from the back key or an
                    // outside touch also ends in a dismissal.
                    myHandler.sendEmptyMessage(15);
                }
            });
            editLytDialog.show();
            editWindow = editLytDialog.getWindow();
            submitDiscussBtn.setOnClickListener(new TranslateListener(editLytDialog,mEditDiscussText));
            WindowManager.LayoutParams lp = editWindow.getAttributes();
            // The window spans the full width and height, anchored at the bottom, so the bottom
            // layout and the emoji panel sit at the screen edge.
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            editWindow.setAttributes(lp);
            // The status bar is made transparent with dark icons, and the layout extends under it.
            // That is why titleMarginTop is added to the top margin of the hide button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                    editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                }catch (Exception e){
                }
            }
            // With ADJUST_PAN the window is not resized when the keyboard opens. Room for the
            // keyboard is already reserved through keyBoardBlockH in the edit box height.
            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            editWindow.setWindowAnimations(R.style.dialogWindowAnim3);
            class MyRunnable implements Runnable {
                boolean showEmoji;
                MyRunnable(boolean showEmoji){
                    this.showEmoji=showEmoji;
                }

                @Override
                public void run() {
                    if(!this.showEmoji) {
                        mEditDiscussText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
            // The delay gives the newly shown dialog window time to attach before focus is
            // requested. showSoftInput on a view that has no window focus yet may not open the
            // keyboard. The keyboard is opened only when the emoji panel was not asked for.
            mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);
        }catch (Exception e){
            MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
        }
    }


}
