/*
 * Shows a full-height bottom dialog where the user edits text, picks a target language from a
 * second list dialog, and asks for a translation that opens in a WordDialog. Sizes are derived
 * from the screen width and from metrics copied off the activity. The edit box height subtracts a
 * stored keyboard block height so the box ends above the soft keyboard, and a keyboard listener
 * keeps those stored heights current. A translate click checks the network, then a per-language
 * SharedPreferences cache, then a daily counter, before starting a worker thread. That thread
 * reports progress and results through a handler holding only a weak reference, so the UI work
 * runs on the handler's thread.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnoren.subtitle.BaiduTranslate;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TextTransDialog {
    /**
     * The activity supplies screen metrics, the user phone and the keyboard observer, and is the
     * context for every dialog, preference file and system service used here.
     */
    private CommunityActivity mActivity;
    private Dialog mDialog;
    private Dialog mSelectLanDialog;
    private Window window;
    private TextView lanTxt;//语种名称
    private EditText contentTxt;
    private MyProgressDialog mMyProgressDialog;

    private int screenWidth;
    private int screenHeight;
    /**
     * Copied from the activity's softInputExtraLengthOfTarget30 and added into keyBoardBlockH, so
     * it enlarges the space reserved for the keyboard.
     */
    private int softInputExtraLengthOfXiaomi = 0;
    /**
     * Added back onto the edit box height, so a positive value makes the box taller than the plain
     * screen-minus-keyboard formula gives.
     */
    public int editTxtExtraLengthOfTarget30 = 0;
    /**
     * Vertical space the keyboard is expected to cover, fixed once in the constructor from the
     * stored keyboard heights; showDialog subtracts it from the edit box height.
     */
    private int keyBoardBlockH = 0;
    private int titleH;
    private int navigationBarH;
    private int titleMarginTop = 0;
    /**
     * Current target language code; showDialog reloads it from preferences, a list pick overwrites
     * it, and clickTransBtn reads it for both the cache lookup and the request.
     */
    private String transLanCode = "en";
    private String myPhone;
    /**
     * Text size in pixels for rows of the language list, chosen in the constructor from the app
     * text-size setting.
     */
    private float optionTxtSize = 0;

    /**
     * Preference keys inside the per-user file written by setDefaultLanguage; this dialog reads
     * and writes only defaultLanCodeKey.
     */
    public static final String defaultLanCodeKey = "defaultLanCode";
    public static final String chatDefaultLanCodeKey = "chatDefaultLanCode";

    /**
     * Message codes sent to myHandler and dispatched in handleMy; the worker thread uses them to
     * ask for UI work.
     */
    private final int MSG_SHOW_TRANSLATE_RESULT = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_HIDE_PROGRESS = 3;
    /**
     * Built in the constructor with the no-argument Handler constructor, so it runs on the looper
     * of the thread that creates this object.
     */
    private MyHandler myHandler;

    public TextTransDialog(CommunityActivity activity) {
        mActivity = activity;
        screenWidth = mActivity.screenWidth;
        screenHeight = mActivity.screenHeight;
        titleH = mActivity.titleH;
        myPhone = mActivity.mUserPhone;
        navigationBarH = mActivity.navigationBarH;
        titleMarginTop = mActivity.titleMarginTop;

        // Setting 1, 2 and 3 select 3.3%, 3.5% and 3.7% of screen width; any other value,
        // including 0, falls through to 3.9%. With setting 2 on a 1080 px screen the size is 1080
        // * 0.035 = 37.8 px.
        optionTxtSize = (MyApplication.appTxtSize == 1) ?
                screenWidth * 0.033f :
                (MyApplication.appTxtSize == 2) ?
                        screenWidth * 0.035f :
                        (MyApplication.appTxtSize == 3) ?
                                screenWidth * 0.037f : screenWidth * 0.039f;

        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);

        softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
        editTxtExtraLengthOfTarget30 = mActivity.editTxtExtraLengthOfTarget30;

        // Keyboard height and hide height come from values earlier saved by onMyKeyboardShow and
        // onMyKeyboardHide. For example, 800 shown, 100 hidden and an extra of 0 give a block
        // height of 700 px.
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
        keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;

        // The handler gets a weak reference to this instance, so a queued message does not keep
        // the dialog object reachable.
        myHandler = new MyHandler(this);
    }

    /**
     * Builds and shows a fresh main dialog each call, prefilling it with content and the saved
     * default language, then raises the keyboard after a delay. Any exception while building
     * aborts silently, leaving no dialog.
     */
    public void showDialog(String content) {
        try {
            // Installed on every show, so keyboard height changes seen while this dialog is up are
            // routed to onMyKeyboardShow and onMyKeyboardHide.
            mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());////设置软键盘的监听

            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_text_trans, null, true);
            int hideImgPW = (int) (screenWidth * 0.03f);
            int hideImgPH = (int) (screenWidth * 0.025f);
            int hideImgMT = (int) (screenWidth * 0.066f);
            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            MyClickListener myClickListener = new MyClickListener();

            ImageButton hideImg = (ImageButton) mView.findViewById(R.id.dialog_text_trans_hide);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth * 0.070f);
            hideImgParams.width = (int) (screenWidth * 0.12f);
            // Offset by titleMarginTop so the hide button clears the area the activity reserves at
            // the top.
            hideImgParams.topMargin = titleMarginTop + hideImgMT;
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
            hideImg.setOnClickListener(myClickListener);

            LinearLayout lyt = (LinearLayout) mView.findViewById(R.id.dialog_text_trans_lyt);
            ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams) lyt.getLayoutParams();
            lytParams.topMargin = (int) (screenWidth * 0.055f);
            lyt.setLayoutParams(lytParams);

            //---------------------------------------缩写框---------------------------------------
            int pW = (int) (screenWidth * 0.035f);
            int pH = (int) (screenWidth * 0.035f);
            contentTxt = (EditText) lyt.findViewById(R.id.dialog_text_trans_edittxt);
            contentTxt.setPadding(pW, pH, pW, pH);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
            contentTxt.setLineSpacing(screenWidth * 0.018f, 1f);

            ViewGroup.MarginLayoutParams contentTxtParams = (ViewGroup.MarginLayoutParams) contentTxt.getLayoutParams();
            contentTxtParams.width = (int) (screenWidth * 0.75f);
            // Fills the screen height left after the navigation bar, the keyboard block, the top
            // margin and a fixed 18.5% of width. Example: 2340 height, 130 nav bar, 700 block, 80
            // top margin and 1080 width gives 2340 - 130 - 700 - 80 - 199 = 1231 px, plus
            // editTxtExtraLengthOfTarget30.
            contentTxtParams.height = screenHeight - navigationBarH - keyBoardBlockH - titleMarginTop - (int) (screenWidth * 0.185f) + editTxtExtraLengthOfTarget30;
            contentTxtParams.setMargins((int) (screenWidth * 0.020f), 0, 0, 0);
            contentTxt.setLayoutParams(contentTxtParams);

            // An empty string leaves the box blank, and a null content throws inside this try and
            // is ignored. Otherwise the cursor is placed after the last character so typing
            // appends.
            try {
                if (!content.isEmpty()) {
                    contentTxt.setText(content);
                    contentTxt.setSelection(content.length());
                }
            } catch (Exception e) {
            }
            //---------------------------------------语种选择栏---------------------------------------
            RelativeLayout rightLyt = (RelativeLayout) lyt.findViewById(R.id.dialog_text_trans_right_btns_lyt);

            LinearLayout languageLyt = (LinearLayout) rightLyt.findViewById(R.id.dialog_text_trans_lan_lyt);
            ViewGroup.MarginLayoutParams languageLytParams = (ViewGroup.MarginLayoutParams) languageLyt.getLayoutParams();
            languageLytParams.setMargins(0, (int) (screenWidth * 0.000f), 0, 0);
            languageLyt.setLayoutParams(languageLytParams);
            languageLyt.setOnClickListener(myClickListener);

            int lanImgL = (int) (screenWidth * 0.025f);
            ImageView lanImg = (ImageView) languageLyt.findViewById(R.id.dialog_text_trans_lan_img);
            lanImg.setAlpha(0.6f);
            ViewGroup.MarginLayoutParams lanImgParams = (ViewGroup.MarginLayoutParams) lanImg.getLayoutParams();
            lanImgParams.width = lanImgL;
            lanImgParams.height = lanImgL;
            lanImgParams.setMargins((int) (screenWidth * 0.010f), 0, (int) (screenWidth * 0.010f), 0);
            lanImg.setLayoutParams(lanImgParams);

            int lanTxtPW = (int) (screenWidth * 0.018f);
            int lanTxtPH = (int) (screenWidth * 0.010f);
            lanTxt = (TextView) languageLyt.findViewById(R.id.dialog_text_trans_lan_txt);
            lanTxt.setPadding(lanTxtPW, lanTxtPH, lanTxtPW, lanTxtPH);
            lanTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
            // Loads the saved default from the per-user preference file, or "en" when nothing is
            // saved yet, and shows its label.
            transLanCode = getDefaultLanguage(mActivity, defaultLanCodeKey);
            lanTxt.setText(getLanTxt(transLanCode));
            lanTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 设置为加粗

            ViewGroup.MarginLayoutParams lanTxtParams = (ViewGroup.MarginLayoutParams) lanTxt.getLayoutParams();
            lanTxtParams.setMargins(0, (int) (screenWidth * 0.035f), 0, (int) (screenWidth * 0.035f));
            lanTxt.setLayoutParams(lanTxtParams);
            //---------------------------------------翻译按钮---------------------------------------
            int submitL = (int) (screenWidth * 0.068f) + 20;
            int submitP = (int) (screenWidth * 0.026f);
            ImageButton confirm = (ImageButton) rightLyt.findViewById(R.id.dialog_text_trans_confirm_btn);
            ViewGroup.MarginLayoutParams confirmParams = (ViewGroup.MarginLayoutParams) confirm.getLayoutParams();
            confirmParams.width = submitL;
            confirmParams.height = submitL;
            confirmParams.setMargins((int) (screenWidth * 0.023f), 0, 0, (int) (screenWidth * 0.025f));
            confirm.setLayoutParams(confirmParams);
            confirm.setPadding(submitP, submitP, submitP, submitP);
            confirm.setOnClickListener(myClickListener);

            mDialog.setContentView(mView);
            window = mDialog.getWindow();

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // Window attributes are set on the shown dialog's window, making it screen-wide, full
            // height and anchored to the bottom.
            mDialog.show();

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenWidth;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 设置窗体高度为全屏
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
            // From API 21 the layout extends under a transparent status bar with dark status-bar
            // icons, and the navigation bar is made translucent; failures here are ignored and the
            // dialog stays open.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//添加Flag把状态栏设为可绘制模式
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//虚拟键部分
                    window.setStatusBarColor(Color.TRANSPARENT);//把状态栏设为透明
                } catch (Exception e) {
                }
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画

            // The keyboard is kept hidden on window open and the window pans rather than resizes.
            // The edit box height already leaves room for the keyboard, so no resize is needed.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            //               注意: 这是重新让键盘弹起来的精髓所在:finish版
            contentTxt.requestFocus();//这个不可少
            //延迟300毫秒弹出键盘
            class MyRunnable implements Runnable {
                EditText contentTxt;

                MyRunnable(EditText contentTxt) {
                    this.contentTxt = contentTxt;
                }

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(contentTxt, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            // Posted on the view's own queue, so the keyboard request runs after the dialog window
            // has had time to attach and take focus.
            contentTxt.postDelayed(new MyRunnable(contentTxt), 300);
        } catch (Exception e) {
        }
    }

    /**
     * Routes observer callbacks into the stored keyboard heights. A hide callback with a
     * difference above a quarter of screen width (270 px on a 1080 px screen) still counts as a
     * keyboard being shown, so only small differences are saved as the hide height.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
        @Override
        public void onKeyboardShow(int heightDifference) {
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            if (heightDifference > (int) (screenWidth * 0.250f)) {
                onMyKeyboardShow(heightDifference);
            } else {
                onMyKeyboardHide(heightDifference);
            }
        }
    }

    /**
     * Handles the hide button, the language bar and the translate button. When the keyboard is up,
     * it is closed first and the follow-up action is delayed so it runs after the keyboard
     * animation.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_text_trans_hide:
                        VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                        mVibratorUtil.startVibrator();

                        // With the keyboard open, it is hidden and the dismissal waits 222 ms.
                        // With the keyboard closed, the dialog is dismissed at once.
                        if (SoftInputUtil.isSoftShowing(mActivity)) {
                            InputMethodManager imm =
                                    (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);

                            myHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideDialog();
                                }
                            }, 222);
                        } else {
                            hideDialog();
                        }
                        break;
                    case R.id.dialog_text_trans_lan_lyt:
                        clickSelectLanBtn();
                        break;
                    case R.id.dialog_text_trans_confirm_btn:
                        // The trimmed text is both the request text and the cache key. The
                        // vibration happens even when the trimmed text is empty, in which case
                        // nothing else occurs.
                        String content = contentTxt.getEditableText().toString().trim();
                        VibratorUtil mVibratorUtil2 = new VibratorUtil(mActivity);
                        mVibratorUtil2.startVibrator();
                        if (!content.isEmpty()) {
                            if (SoftInputUtil.isSoftShowing(mActivity)) {
                                InputMethodManager imm =
                                        (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);

                                class MyRunnable implements Runnable {
                                    String content;

                                    MyRunnable(String content) {
                                        this.content = content;
                                    }

                                    @Override
                                    public void run() {
                                        clickTransBtn(content);
                                    }
                                }
                                // Translation starts 333 ms after the keyboard is told to hide, so
                                // the result dialog opens once the keyboard has gone.
                                myHandler.postDelayed(new MyRunnable(content), 333);
                            } else {
                                clickTransBtn(content);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the list dialog's hide button is wired to this listener. Clearing the field after
     * dismissal lets later code tell that no list is open.
     */
    private class SelectLanDialogListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_select_many_items_hide_btn:
                        if (mSelectLanDialog != null) {
                            VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                            mVibratorUtil.startVibrator();

                            mSelectLanDialog.dismiss();
                            mSelectLanDialog = null;
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each list row gets its own instance bound to its TextView. The language code is read back
     * from that view's tag, which getView sets for every bind.
     */
    private class SelectLanListener implements View.OnClickListener {
        TextView txt;

        SelectLanListener(TextView txt) {
            this.txt = txt;
        }

        @Override
        public void onClick(View v) {
            try {
                if (mSelectLanDialog != null) {
                    mSelectLanDialog.dismiss();
                    mSelectLanDialog = null;
                }
                transLanCode = String.valueOf(txt.getTag());
                lanTxt.setText(getLanTxt(transLanCode));
                // The pick is saved as the per-user default, so the next showDialog on any
                // instance starts with this language.
                setDefaultLanguage(mActivity, defaultLanCodeKey, transLanCode);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static so it holds no implicit reference to the outer instance. Messages arriving after the
     * dialog object is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TextTransDialog> reference;

        MyHandler(TextTransDialog dialog) {
            reference = new WeakReference<TextTransDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextTransDialog dialog = reference.get();
            if (dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }

    /**
     * Builds the bottom sheet listing the target languages; tapping a row goes to
     * SelectLanListener. Exceptions while building are ignored, so no list appears.
     */
    private void showSelectLanDialog() {
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_many_items, null, true);
            SelectLanDialogListener mSelectLanDialogListener = new SelectLanDialogListener();

            ImageView hideImg = (ImageView) mView.findViewById(R.id.dialog_select_many_items_hide_btn);

            int hideImgPW = (int) (screenWidth * 0.03f);
            int hideImgPH = (int) (screenWidth * 0.025f);
            int listMarginTop = (int) (screenWidth * 0.055f);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth * 0.070f);
            hideImgParams.width = (int) (screenWidth * 0.120f);
            hideImgParams.topMargin = (int) (screenWidth * 0.066f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
            hideImg.setBackgroundResource(R.drawable.hide_btn_bg);
            hideImg.setImageResource(R.drawable.arrow_down);
            hideImg.setOnClickListener(mSelectLanDialogListener);
//-------------------------------------------------选项-----------------------------------------------
            int mListViewH = screenHeight - navigationBarH - titleMarginTop - (int) (screenWidth * 0.55f);//列表高度
            int containerMB = (int) (screenWidth * 0.05f);

            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_select_many_items_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.height = mListViewH;
            containerParams.setMargins(0, (int) (screenWidth * 0.05f), 0, containerMB);
            container.setLayoutParams(containerParams);


            PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) container.findViewById(R.id.dialog_select_many_items_scroll);
            mPullLyt.setHeadMode(5, screenWidth, mListViewH);

            MyItemAdapter myItemAdapter = new MyItemAdapter(getLanguage());
            ListView mListView = (ListView) mPullLyt.findViewById(R.id.dialog_select_many_items_listview);
            mListView.setAdapter(myItemAdapter);
            mListView.setDividerHeight(0);

            ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
            mListViewParams.height = mListViewH;
            mListView.setLayoutParams(mListViewParams);

            // The listener receives the pull layout so scrolling the list can drive that layout's
            // buffer animation.
            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));

            mSelectLanDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mSelectLanDialog.setContentView(mView);
            mSelectLanDialog.setCanceledOnTouchOutside(true);
            mSelectLanDialog.setCancelable(true);
            mSelectLanDialog.show();

            Window w = mSelectLanDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1.00f); // 设置宽度
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//添加Flag把状态栏设为可绘制模式
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//虚拟键部分

                    // On API 21 and above the navigation bar is translucent and content can sit
                    // under it, so its height is added to the container's bottom margin to keep
                    // the last rows clear.
                    containerParams.bottomMargin = navigationBarH + containerMB;
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画
        } catch (Exception e) {
        }
    }

    /**
     * View holder stored as each row's tag so recycled rows skip the findViewById and styling
     * work.
     */
    private final class MyHolder {
        TextView txt;
    }

    /**
     * Returns a new list of the twenty target codes in display order. It is the same set that
     * getLanTxt labels and cleartTransResult clears.
     */
    private ArrayList<String> getLanguage() {
        ArrayList<String> languageData = new ArrayList<String>();
        languageData.add("en");
        languageData.add("zh");
        languageData.add("cht");
        languageData.add("jp");
        languageData.add("kor");
        languageData.add("fra");
        languageData.add("de");
        languageData.add("ru");
        languageData.add("th");
        languageData.add("vie");

        languageData.add("swe");
        languageData.add("el");
        languageData.add("fin");
        languageData.add("pl");
        languageData.add("hu");
        languageData.add("spa");
        languageData.add("it");
        languageData.add("ara");
        languageData.add("pt");
        languageData.add("wyw");
        return languageData;
    }

    /**
     * Supplies one bold, padded TextView row per language code, with the display label as text and
     * the raw code as the view tag.
     */
    private class MyItemAdapter extends BaseAdapter {
        ArrayList<String> languageData;

        MyItemAdapter(ArrayList<String> languageData) {
            this.languageData = languageData;
        }

        @Override
        public int getCount() {
            return languageData.size();
        }

        @Override
        public Object getItem(int position) {
            return languageData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflation and styling happen only when no recycled view is given. The tag, text and
         * click listener are rebound on every call because a recycled row may have shown another
         * code.
         */
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            MyHolder myHolder = null;
            if (v != null) {
                myHolder = (MyHolder) v.getTag();
            } else {
                myHolder = new MyHolder();
                v = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_txt, null);

                myHolder.txt = (TextView) v.findViewById(R.id.listvw_item_txt);

                int pW = (int) (screenWidth * 0.2);
                int padding = (int) (screenWidth * 0.04);
                myHolder.txt.setPadding(pW, padding, pW, padding);
                myHolder.txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 设置为加粗
                myHolder.txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);

                v.setTag(myHolder);
            }
            myHolder.txt.setTag(languageData.get(position));
            myHolder.txt.setText(getLanTxt(languageData.get(position)));
            myHolder.txt.setOnClickListener(new SelectLanListener(myHolder.txt));

            // Only the last row gets a bottom margin of 10% of screen width, leaving a gap under
            // the list. Every other row is reset to zero because a recycled view may still carry
            // that margin.
            if (position == languageData.size() - 1) {
                ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) myHolder.txt.getLayoutParams();
                txtParams.bottomMargin = (int) (screenWidth * 0.1);//底部空挡高度
                myHolder.txt.setLayoutParams(txtParams);
            } else {
                ViewGroup.MarginLayoutParams txtParams = (ViewGroup.MarginLayoutParams) myHolder.txt.getLayoutParams();
                txtParams.bottomMargin = 0;
                myHolder.txt.setLayoutParams(txtParams);
            }
            return v;
        }
    }

    /**
     * Runs on the worker thread started by clickTransBtn and touches the UI only through
     * myHandler. It shows progress, asks for auto-detected source translation, caches the result
     * under the source text, then posts the result. On any exception it posts a failure toast
     * instead. The finally block always queues the hide-progress message, after the result or the
     * toast.
     */
    private void translate(String content, String toLan) {
        try {
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

            BaiduTranslate mBaiduTranslate = new BaiduTranslate();
            String resultString = mBaiduTranslate.translateHttpClientGet(content, "auto", toLan);
            // Caching happens before the result message is sent, so a repeat request for the same
            // text and language finds this entry in getTransResult.
            setTransResult(mActivity, content, toLan, resultString);

            Message msg = new Message();
            msg.obj = resultString;
            msg.what = MSG_SHOW_TRANSLATE_RESULT;
            myHandler.sendMessage(msg);
        } catch (Exception e) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyToastUtil.showToast(mActivity, "翻译失败", screenWidth);
                }
            });
        } finally {
            myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }
    }

    /**
     * Carries the text and target code to the worker thread and holds the dialog only weakly.
     */
    private static class TranslateRunnable implements Runnable {
        private String content, toLan;
        private WeakReference<TextTransDialog> reference;

        TranslateRunnable(String content, String toLan, TextTransDialog dialog) {
            this.content = content;
            this.toLan = toLan;
            reference = new WeakReference<TextTransDialog>(dialog);
        }

        @Override
        public void run() {
            reference.get().translate(content, toLan);
        }
    }

    /**
     * Clearing the field makes repeated calls, such as the delayed one from the hide button, do
     * nothing once the dialog is already dismissed.
     */
    private void hideDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Vibrates, then opens the language list, waiting 333 ms after closing the keyboard when it is
     * open.
     */
    private void clickSelectLanBtn() {
        VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
        mVibratorUtil.startVibrator();

        if (SoftInputUtil.isSoftShowing(mActivity)) {//如果打开,则隐藏
            InputMethodManager imm =
                    (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSelectLanDialog();
                }
            }, 333);
        } else {
            showSelectLanDialog();
        }
    }

    /**
     * The network check comes first, so offline use shows the network toast even when a cached
     * result exists. An empty cached value counts as a miss. The daily counter for "mix" is
     * compared against MIX_MAX_EVERY_DAY and incremented as soon as the worker thread starts,
     * before its outcome is known.
     */
    private void clickTransBtn(String content) {
        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            String result = getTransResult(mActivity, content, transLanCode).trim();

            if (result.isEmpty()) {//久远记录无结果,那就调用网络
                int mixRestNum = BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "mix");
                if (mixRestNum < BaiduTranslate.MIX_MAX_EVERY_DAY) {
                    new Thread(new TranslateRunnable(content, transLanCode, this)).start();
                    BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "mix");
                } else {
                    MyToastUtil.showToast(mActivity, "翻译次数达到每日限制", screenWidth);
                }
            } else {
                showResultDialog(result);
            }
        } else {
            MyToastUtil.showToast(mActivity, String.valueOf(mActivity.getString(R.string.network_unusable)), screenWidth);
        }
    }

    /**
     * Maps each of the twenty codes to its Chinese display label. Null or any other code yields an
     * empty string, and the literal-first equals calls accept null.
     */
    public static String getLanTxt(String lanCode) {
        String lanTxt = "";
        if ("en".equals(lanCode)) {
            lanTxt = "英文";
        } else if ("zh".equals(lanCode)) {
            lanTxt = "中文";
        } else if ("wyw".equals(lanCode)) {
            lanTxt = "文言文";
        } else if ("cht".equals(lanCode)) {
            lanTxt = "繁体";
        } else if ("jp".equals(lanCode)) {
            lanTxt = "日语";
        } else if ("kor".equals(lanCode)) {
            lanTxt = "韩语";
        } else if ("fra".equals(lanCode)) {
            lanTxt = "法语";
        } else if ("de".equals(lanCode)) {
            lanTxt = "德语";
        } else if ("ru".equals(lanCode)) {
            lanTxt = "俄语";
        } else if ("th".equals(lanCode)) {
            lanTxt = "泰语";
        } else if ("vie".equals(lanCode)) {
            lanTxt = "越南";
        } else if ("swe".equals(lanCode)) {
            lanTxt = "瑞典";
        } else if ("el".equals(lanCode)) {
            lanTxt = "希腊";
        } else if ("fin".equals(lanCode)) {
            lanTxt = "芬兰";
        } else if ("pl".equals(lanCode)) {
            lanTxt = "波兰";
        } else if ("hu".equals(lanCode)) {
            lanTxt = "匈牙利";
        } else if ("spa".equals(lanCode)) {
            lanTxt = "西班牙";
        } else if ("it".equals(lanCode)) {
            lanTxt = "意大利";
        } else if ("ara".equals(lanCode)) {
            lanTxt = "阿拉伯";
        } else if ("pt".equals(lanCode)) {
            lanTxt = "葡萄牙";
        }
        return lanTxt;
    }

    /**
     * The file name is "SpTxtTrans" followed by the user phone, so each user keeps a separate
     * default. commit writes synchronously on the calling thread.
     */
    public static void setDefaultLanguage(CommunityActivity activity, String key, String lanCode) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("SpTxtTrans" + activity.mUserPhone, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, lanCode);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to "en" when the key has not been stored for this user.
     */
    public static String getDefaultLanguage(CommunityActivity activity, String key) {
        SharedPreferences sp = activity.getSharedPreferences("SpTxtTrans" + activity.mUserPhone, Context.MODE_PRIVATE);
        return sp.getString(key, "en");
    }

    /**
     * One preference file per target language, named "SpTxtTrans" plus the code. The source text
     * is the key and the translation is the value, so the same text cached for two languages does
     * not collide.
     */
    public static void setTransResult(CommunityActivity activity, String content, String toLan, String result) {
        try {
            SharedPreferences sp = activity.getSharedPreferences("SpTxtTrans" + toLan, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(content, result);
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Returns an empty string on a miss, which clickTransBtn treats as "go to the network".
     */
    public static String getTransResult(CommunityActivity activity, String content, String toLan) {
        SharedPreferences sp = activity.getSharedPreferences("SpTxtTrans" + toLan, Context.MODE_PRIVATE);
        return sp.getString(content, "");
    }

    /**
     * Empties the cache file of each of the twenty language codes. The per-user default-language
     * files are separate names and are left as they are.
     */
    public static void cleartTransResult(Context mContext) {
        cleartTransResult(mContext, "en");
        cleartTransResult(mContext, "zh");
        cleartTransResult(mContext, "cht");
        cleartTransResult(mContext, "jp");
        cleartTransResult(mContext, "kor");
        cleartTransResult(mContext, "fra");
        cleartTransResult(mContext, "de");
        cleartTransResult(mContext, "ru");
        cleartTransResult(mContext, "th");
        cleartTransResult(mContext, "vie");

        cleartTransResult(mContext, "swe");
        cleartTransResult(mContext, "el");
        cleartTransResult(mContext, "fin");
        cleartTransResult(mContext, "pl");
        cleartTransResult(mContext, "hu");
        cleartTransResult(mContext, "spa");
        cleartTransResult(mContext, "it");
        cleartTransResult(mContext, "ara");
        cleartTransResult(mContext, "pt");
        cleartTransResult(mContext, "wyw");
    }

    /**
     * Clears every cached translation for one target code with a synchronous commit, and ignores
     * failures.
     */
    public static void cleartTransResult(Context mContext, String toLan) {
        try {
            SharedPreferences sp = mContext.getSharedPreferences("SpTxtTrans" + toLan, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the result in a WordDialog without its own translate button and with its show
     * animation enabled.
     */
    private void showResultDialogIgnoreSoftInput(String result) {
        try {
            WordDialog mWordDialog = new WordDialog(mActivity);
            mWordDialog.setWithTranslate(false);//无需翻译按钮
            mWordDialog.setShowAnim();
            mWordDialog.showDialog(result);
        } catch (Exception e) {
        }
    }

    private void showResultDialog(String result) {
        try {
            showResultDialogIgnoreSoftInput(result);
        } catch (Exception e) {
        }
    }

    /**
     * Saves the keyboard-hidden height; the next constructor call subtracts it when computing
     * keyBoardBlockH.
     */
    private void onMyKeyboardHide(int heightDifference) {
        try {
            ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
        } catch (Exception e) {
        }
    }

    /**
     * The saved keyboard height is never below 40% of screen width. For example, a 300 px
     * difference on a 1080 px screen is stored as 432 px and used by the next instance's
     * constructor.
     */
    private void onMyKeyboardShow(int heightDifference) {
        try {
            int keyBoardH = Math.max(heightDifference, (int) (0.400f * screenWidth));//软键盘高度
            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);

            ParamsUtil.setKeyBoardHeight(mActivity, keyBoardH);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the handler's thread for the three message codes. The progress dialog is opened with
     * a 5000 value and true flag, and closed through its minimum-interval close so a fast result
     * does not make it flicker.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_SHOW_TRANSLATE_RESULT:
                    String result = String.valueOf(msg.obj);
                    showResultDialog(result);
                    break;
                case MSG_SHOW_PROGRESS:
                    mMyProgressDialog.showProgress(5000, true);
                    break;
                case MSG_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
            }
        } catch (Exception e) {
        }
    }
}
