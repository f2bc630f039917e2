/*
 * Shows a block of text in a full-screen dialog over a CommunityActivity, closes it on a tap, and
 * on long-press opens a bottom sheet offering copy, an optional edit and an optional translate.
 * Translation takes two hops. TranslateListener checks the network and the daily quota, then
 * starts TranslateRunnable on a new thread, which calls translate() to fetch the result through
 * BaiduTranslate and post it as a Bundle to MyHandler. MyHandler hands the message back through
 * handleChatImg to showTranslateResultDialog on the thread whose Looper it was built on, and the
 * result appears in another bottom sheet that copies it on long-press. Screen metrics and text
 * sizes are read once in the constructor and shared by every dialog built later, so setShowAnim
 * must be called before showDialog, while setWithEdit and setWithTranslate are read each time the
 * options sheet is built.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.IMCustomTouchListener;
import com.my.other.LinkifyTxtUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

public class WordDialog
{
    /**
     * Host activity: it supplies the screen metrics and user phone in the constructor and is the
     * Context for every inflated view, Dialog, clipboard lookup and toast here.
     */
    private CommunityActivity mActivity;
    /**
     * The full-screen text dialog created by showDialog; ScreenClickListener dismisses it and sets
     * it to null. The bottom sheets use their own local Dialog variables, not this field.
     */
    private Dialog mDialog;
    private View mView;
    private TextView contentTxtVw;

    /**
     * Pixel sizes fixed at construction: titleTxtSize styles the option rows in the bottom sheets
     * and displayTxtSize styles the translation result text.
     */
    private float titleTxtSize, displayTxtSize;
    /**
     * Copied once from the activity, so metrics that change after construction (for example on
     * rotation) are not seen by this instance.
     */
    private int screenWidth;
    private int screenHeight;
    private int navigationBarH;
    private int titleMarginTop;

    /**
     * Passed to BaiduTranslate as the key under which the daily translation count is read and
     * incremented.
     */
    private String myPhone;

    /**
     * The only message code handleChatImg acts on; any other what value is ignored.
     */
    private final int MSG_SHOW_TRANSLATE_RESULT = 1;

    /**
     * Created in the constructor, so it posts to the Looper of the thread that builds this
     * WordDialog, which is where the result dialog gets shown.
     */
    private MyHandler myHandler;

    /**
     * Chooses the window animation in showDialog: dialogWindowAnim18 when true, dialogWindowAnim7
     * otherwise.
     */
    private boolean showAnim = false;

    /**
     * Optional callback that MyDismissListener fires whenever the full-screen dialog is dismissed,
     * whether by tap, back key or outside touch.
     */
    private ZoomImgDialog.DialogDismissListener mDialogDismiss = null;

    /**
     * Both flags are read inside ViewLongClickListener.onLongClick, so changing them after
     * showDialog still affects the next long-press.
     */
    private boolean withEdit = true;
    private boolean withTranslate = true;

    /**
     * Only copies values and builds the handler; no view is created until showDialog is called.
     */
    public WordDialog(CommunityActivity activity)
    {
        mActivity = activity;

        screenWidth = activity.screenWidth;
        screenHeight = activity.screenHeight;
        navigationBarH = activity.navigationBarH;
        titleMarginTop = activity.titleMarginTop;
        this.myPhone = activity.mUserPhone;

        // Nested ternary on MyApplication.appTxtSize: with screenWidth 1080 and appTxtSize 2 this
        // gives 1080 × 0.036 = 38.88 px. Any value other than 1, 2 or 3 falls to the last factor,
        // 0.042, giving 45.36 px.
        titleTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f :
                MyApplication.appTxtSize == 2 ? screenWidth * 0.036f :
                        MyApplication.appTxtSize == 3 ? screenWidth * 0.040f : screenWidth * 0.042f;
        // Same scheme with larger factors. For a width of 1080, size 2 gives 41.04 px and the
        // fallback branch gives 48.6 px.
        displayTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.035f :
                MyApplication.appTxtSize == 2 ? screenWidth * 0.038f :
                        MyApplication.appTxtSize == 3 ? screenWidth * 0.041f : screenWidth * 0.045f;
        // Handler holds this WordDialog only weakly, so a message still queued does not keep the
        // instance alive.
        myHandler = new MyHandler(this);
    }

    /**
     * Runs on the handler's thread. It unpacks the Bundle that translate() put in msg.obj and
     * shows it; a failure while building the result dialog is swallowed here.
     */
    private void handleChatImg(Message msg)
    {
        try
        {
            switch (msg.what)
            {
                case MSG_SHOW_TRANSLATE_RESULT:
                    // The Bundle carries the keys "content" and "result" written in translate();
                    // only "result" is used downstream.
                    Bundle mBundle = (Bundle)msg.obj;
                    showTranslateResultDialog(mBundle);
                    break;
            }
        } catch (Exception e) {}
    }

    /**
     * One-way switch: once set, every later showDialog call on this instance uses
     * dialogWindowAnim18.
     */
    public void setShowAnim()
    {
        showAnim = true;
    }

    /**
     * Builds and shows the full-screen text dialog, then wires a tap to dismiss it and a
     * long-press to open the options sheet. Any exception stops the rest of the setup silently, so
     * a failure can leave a dialog shown without its listeners.
     */
    public void showDialog(String content)
    {
        try {
            // On API 23 and above this switches the host activity's own status bar to dark icons
            // before the dialog appears. It replaces the decor view's earlier visibility flags
            // with this single flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = mActivity.getWindow();
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        } catch (Exception e){}

        try
        {
            // Inflated without a parent, so the root layout params come from the Dialog content
            // frame after setContentView.
            mView = LayoutInflater.from(mActivity).inflate(R.layout.word_dialog, null, true);

            mView.setClickable(true);

            ScrollView mScrollView = (ScrollView)mView.findViewById(R.id.word_dialog_scroll);
            ViewGroup.MarginLayoutParams mScrollViewParams = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
            // Local value that hides the field of the same name. With a width of 1080 the top
            // margin is (int)118.8 = 118 px.
            int titleMarginTop = (int)(screenWidth * 0.11f);

            // The bottom margin equals the navigation bar height, so the last lines of text stay
            // above the translucent navigation bar set later.
            mScrollViewParams.setMargins(0, titleMarginTop, 0, navigationBarH);
            mScrollView.setLayoutParams(mScrollViewParams);
            mScrollView.setClickable(true);

            // Content text sizes per appTxtSize step from 5% to 6.5% of screen width; on a
            // 1080-wide screen size 1 gives 54 px and the fallback gives 70.2 px.
            float contentTxtSize;
            if(MyApplication.appTxtSize == 1)
            {
                contentTxtSize = screenWidth * 0.050f;
            }else if(MyApplication.appTxtSize == 2)
            {
                contentTxtSize = screenWidth * 0.055f;
            }else if(MyApplication.appTxtSize == 3)
            {
                contentTxtSize = screenWidth * 0.060f;
            }else
            {
                contentTxtSize = screenWidth * 0.065f;
            }
            // Horizontal padding for the text: (int)(1080 × 0.066) = 71 px on a 1080-wide screen.
            int burnTxtPW = (int)(screenWidth * 0.066f);
            LinearLayout txtLyt = (LinearLayout)mScrollView.findViewById(R.id.word_dialog_txt_lyt);
            contentTxtVw = (TextView)txtLyt.findViewById(R.id.word_dialog_txt);
            // Adds 1080 × 0.03 = 32.4 px of extra spacing per line at width 1080, with the
            // multiplier left at 1.
            contentTxtVw.setLineSpacing(screenWidth * 0.03f, 1f);
            contentTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            // With width 1080 the padding is 71 left and right, 37 on top and 162 at the bottom,
            // leaving blank space under the last line.
            contentTxtVw.setPadding(burnTxtPW, (int)(screenWidth * 0.035f), burnTxtPW, (int)(screenWidth * 0.15f));
            contentTxtVw.setTextColor(0xFF000000);
            // Formats content through LinkifyTxtUtil with link colour 0xFF5599EE before the touch
            // and click listeners are attached.
            LinkifyTxtUtil.setSpannableTxt(mActivity, contentTxtVw, content, 0xFF5599EE, false);
            // Custom touch handling on the text view; the click and long-click listeners below are
            // set on the same view as well.
            contentTxtVw.setOnTouchListener(new IMCustomTouchListener());

            // setCanceledOnTouchOutside and setCancelable let outside touches and the back key
            // close the dialog, and both routes reach MyDismissListener.
            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.setOnKeyListener(new MyDialogKeyListener());
            // Window attributes and flags are changed after show(), when getWindow() already has
            // its decor view.
            mDialog.show();

            // One listener instance is shared by the root, the text view and its container, so a
            // tap on any of them closes the dialog.
            ScreenClickListener mScreenClickListener = new ScreenClickListener();
            mView.setOnClickListener(mScreenClickListener);
            contentTxtVw.setOnClickListener(mScreenClickListener);
            txtLyt.setOnClickListener(mScreenClickListener);

            // The long-press listener captures the raw content string, not the spannable shown, so
            // copy, edit and translate all act on the original text.
            ViewLongClickListener mViewLongClickListener = new ViewLongClickListener(content);
            mView.setOnLongClickListener(mViewLongClickListener);
            contentTxtVw.setOnLongClickListener(mViewLongClickListener);
            txtLyt.setOnLongClickListener(mViewLongClickListener);

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // Full screen width and parent height make the dialog cover the whole window instead
            // of the style's default size.
            windowParams.width = screenWidth;
            windowParams.height = LayoutParams.MATCH_PARENT;
            window.setAttributes(windowParams);

            // From Lollipop on, the window draws its own system-bar backgrounds and lays out under
            // the status bar, and adds a translucent navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //取消设置 Window 半透明的 Flag
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //添加 Flag 此 Window 负责绘制系统状态栏背景
                window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.setStatusBarColor(0);                    //Window 设置透明状态栏
            }

            // The animation is set last, after the window has been configured.
            if(showAnim)
            {
                window.setWindowAnimations(R.style.dialogWindowAnim18);
            }else
            {
                window.setWindowAnimations(R.style.dialogWindowAnim7);
            }
        }catch(Exception e){}
    }

    /**
     * Takes the listener type declared in ZoomImgDialog; it is stored and only called on dismiss.
     */
    public void setDialogDismissListener(ZoomImgDialog.DialogDismissListener mDialogDismiss)
    {
        this.mDialogDismiss = mDialogDismiss;
    }

    /**
     * Forwards the dismissal to the optional callback; with no callback set, dismissal has no
     * further effect here.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if(mDialogDismiss != null)
                mDialogDismiss.dismiss();
        }
    }

    /**
     * Dismisses the full-screen dialog and then clears the field. A second tap finds mDialog null,
     * and the resulting exception is caught, so nothing happens.
     */
    private class ScreenClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                mDialog.dismiss();
                mDialog = null;
            }catch(Exception e){}
        }
    }

    /**
     * Returns false for every key, so the back key is not consumed and the Dialog's default cancel
     * behaviour still closes it.
     */
    private class MyDialogKeyListener implements DialogInterface.OnKeyListener
    {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                try
                {
                    event.getAction();
                }catch(Exception e){}
            }
            return false;
        }
    }

    /**
     * Builds a bottom sheet of option rows on each long-press. The first row is always copy, then
     * edit if withEdit is set, then translate if withTranslate is set and the text is shorter than
     * 500 characters.
     */
    private class ViewLongClickListener implements View.OnLongClickListener
    {
        String content;

        ViewLongClickListener(String content)
        {
            this.content = content;
        }

        @Override
        public boolean onLongClick(View v)
        {
            try
            {
                // Reuses the dialog_show_options layout that the translation dialogs also inflate,
                // filling its container with rows built in code.
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
                // The same MyVwTouchListener is attached to the root, the container and every row,
                // and is built with this sheet's Dialog.
                MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

                mView.setClickable(true);
                mView.setOnTouchListener(myVwTouchListener);

                // On a 1080-wide screen the container margins start as 108 px on top and
                // (int)129.6 = 129 px at the bottom.
                int containerMT = (int)(screenWidth * 0.1f);
                int containerMB = (int)(screenWidth * 0.12f);
                LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                containerParams.setMargins(0, containerMT, 0, containerMB);
                container.setLayoutParams(containerParams);
                container.setOnTouchListener(myVwTouchListener);
                // Vertical padding of each option row: (int)(1080 × 0.05) = 54 px above and below
                // at width 1080.
                int paddingTop = (int)(screenWidth * 0.05f);
                int paddingBottom = (int)(screenWidth * 0.05f);

                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, paddingTop, 0, paddingBottom);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("复制");
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setAlpha(0.8f);
                // Action code 1 makes MyLongBtnListener copy the content; the sheet Dialog is
                // passed so it can be closed first.
                textView.setOnClickListener(new MyLongBtnListener(mDialog, 1, content));
                textView.setOnTouchListener(myVwTouchListener);
                container.addView(textView);

                // Action code 2 opens CopyTxtDialog with the content.
                if(withEdit)
                {
                    TextView editView = new TextView(mActivity);
                    editView.setTextColor(0xFF333333);
                    editView.setPadding(0, paddingTop, 0, paddingBottom);
                    editView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    editView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    editView.setLayoutParams(params1);
                    editView.setText("编辑");
                    editView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    editView.setAlpha(0.8f);
                    editView.setOnClickListener(new MyLongBtnListener(mDialog, 2, content));
                    editView.setOnTouchListener(myVwTouchListener);
                    container.addView(editView);
                }

                // Texts of 500 characters or more get no translate row; exactly 499 characters
                // still gets one.
                if(withTranslate && content.length() < 500)
                {
                    TextView translateView = new TextView(mActivity);
                    translateView.setTextColor(0xFF333333);
                    translateView.setPadding(0, paddingTop, 0, paddingBottom);
                    translateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                    translateView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    translateView.setLayoutParams(params2);
                    translateView.setText("翻译");
                    translateView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    translateView.setAlpha(0.8f);
                    translateView.setOnClickListener(new MyLongBtnListener(mDialog, 3, content));
                    translateView.setOnTouchListener(myVwTouchListener);
                    container.addView(translateView);
                }

                // The rows are added before setContentView, so the sheet is shown already filled.
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();

                Window window = mDialog.getWindow();
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // Full width and Gravity.BOTTOM pin the sheet to the bottom edge of the screen.
                windowParams.width = (int)(screenWidth * 1.0f);
                windowParams.gravity = Gravity.BOTTOM;
                window.setAttributes(windowParams);
                try
                {
                    // Flag setup has its own try block, so a failure there still lets the
                    // animation line below run.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //取消设置 Window 半透明的 Flag
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //添加 Flag 此 Window 负责绘制系统状态栏背景
                        window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // The bottom margin grows by the navigation bar height because of the
                        // translucent navigation flag; with navigationBarH 126 it becomes 126 +
                        // 129 = 255 px.
                        containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
                    }
                }catch(Exception e){}
                window.setWindowAnimations(R.style.dialogWindowAnim3);
            }catch(Exception e){}
            // Returns true even when building the sheet failed, so the long-press is consumed and
            // no click follows it to dismiss the text dialog.
            return true;
        }
    }

    /**
     * Carries out one option row. Each action first dismisses the bottom sheet, which is this
     * Dialog field, not the full-screen text dialog, so the text stays open underneath.
     */
    private class MyLongBtnListener implements View.OnClickListener
    {
        private Dialog mDialog;
        private int type;
        private String content;

        MyLongBtnListener(Dialog dialog, int type, String content)
        {
            this.mDialog = dialog;
            this.type = type;
            this.content = content;
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                // type is 1 for copy, 2 for edit and 3 for translate, as set by
                // ViewLongClickListener; any other value does nothing.
                switch(type)
                {
                    case 1:
                        if(mDialog != null)
                        {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Writes plain text under the label "Label" to the system clipboard and
                        // then shows a toast.
                        ClipboardManager clipboard = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", content);
                        clipboard.setPrimaryClip(mClipData);
                        MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        break;
                    case 2:
                        if(mDialog != null)
                        {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Text longer than 100 characters opens CopyTxtDialog full screen, so 100
                        // characters or fewer uses its default size.
                        if(content.length() > 100)
                        {
                            CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
                            mCopyTxtDialog.setFullScreen();
                            mCopyTxtDialog.showDialog(content);
                        }else
                        {
                            CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
                            mCopyTxtDialog.showDialog(content);
                        }
                        break;
                    case 3:
                        if(mDialog != null)
                        {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The translate row hands the text to TextTransDialog; the quota and
                        // handler path in this class is not used on this route.
                        TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
                        mTextTransDialog.showDialog(content);
                        break;
                }
            }catch(Exception e){}
        }
    }

    /**
     * Read on the next long-press; false removes the edit row from the sheet.
     */
    public void setWithEdit(boolean withEdit)
    {
        this.withEdit = withEdit;
    }

    /**
     * Read on the next long-press; false removes the translate row whatever the text length.
     */
    public void setWithTranslate(boolean withTranslate)
    {
        this.withTranslate = withTranslate;
    }

    /**
     * Shows a bottom sheet with two targets, "en" and "zh", each bound to a TranslateListener
     * holding this sheet's Dialog. Unlike the other builders, only the flag block has a try here,
     * so an exception earlier propagates to the caller.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateDialog(String content)
    {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

        TextView view = (TextView) mView.findViewById(R.id.dialog_show_options_title);
        int containerMT = (int)(screenWidth * 0.12f);
        int containerMB = (int)(screenWidth * 0.15f);
        LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

        Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

            int padding = (int)(screenWidth * 0.05f);
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFF333333);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText("翻译成英文");
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setAlpha(0.8f);
            // The target language code goes unchanged to BaiduTranslate; the source language is
            // "auto", set in translate().
            textView.setOnClickListener(new TranslateListener(content, "en", mDialog));
            textView.setOnTouchListener(myVwTouchListener);
            container.addView(textView);

            TextView textView2 = new TextView(mActivity);
            textView2.setTextColor(0xFF333333);
            textView2.setPadding(0, padding, 0, padding);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            textView2.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textView2.setLayoutParams(params2);
            textView2.setText("翻译成中文");
            textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView2.setAlpha(0.8f);
            textView2.setOnClickListener(new TranslateListener(content, "zh", mDialog));
            textView2.setOnTouchListener(myVwTouchListener);
            container.addView(textView2);

        mView.setClickable(true);
        mView.setOnTouchListener(myVwTouchListener);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window window = mDialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = (int)(screenWidth * 1.0f);
        windowParams.gravity = Gravity.BOTTOM;
        window.setAttributes(windowParams);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //取消设置 Window 半透明的 Flag
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //添加 Flag 此 Window 负责绘制系统状态栏背景
                window.setStatusBarColor(0);                    //Window 设置透明状态栏
                window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            }catch(Exception e){}
        }
        // Same bottom-sheet animation as the options and result sheets.
        window.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * Guards a translation request. If the network or the daily quota check fails, it shows a
     * toast and leaves the sheet open, so the user can pick again.
     */
    private class TranslateListener implements View.OnClickListener
    {
        private String content;
        private String toLanguage;
        private Dialog dialog;

        private TranslateListener(String content, String toLan, Dialog dialog)
        {
            this.content = content;
            this.toLanguage = toLan;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                // Checked first, so with no network the quota is neither read nor increased.
                if(MyNetWorkUtil.isNetworkAvailable(mActivity))
                {
                    // The daily count for myPhone under the key "word" must be strictly below
                    // WORD_MAX_EVERY_DAY; reaching the maximum blocks further requests.
                    if(BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "word") < BaiduTranslate.WORD_MAX_EVERY_DAY)
                    {
                        if(dialog != null)
                        {
                            dialog.dismiss();
                            dialog = null;
                        }
                        // The network call runs on a new thread. The result comes back through
                        // myHandler, not to this listener.
                        new Thread(new TranslateRunnable(content, toLanguage, WordDialog.this)).start();
                        // The count goes up as soon as the thread starts, so a request that later
                        // fails still uses one from the daily quota.
                        BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "word");
                    }else
                    {
                        MyToastUtil.showToast(mActivity, "翻译次数达到每日限制", screenWidth);
                    }
                }else
                {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            }catch(Exception e){}
        }
    }

    /**
     * Static with a weak reference, so the background thread does not hold the WordDialog and,
     * through it, the activity.
     */
    private static class TranslateRunnable implements Runnable
    {
        private String content;
        private String toLan;
        private WeakReference<WordDialog> reference;

        TranslateRunnable(String content, String toLan, WordDialog activity)
        {
            this.content = content;
            this.toLan = toLan;
            reference = new WeakReference<>(activity);
        }

        @Override
        public void run()
        {
            reference.get().translate(content, toLan);
        }
    }

    /**
     * Runs on the worker thread. It fetches the translation and posts it to myHandler instead of
     * touching views, since Android views must be changed on the thread that owns them.
     */
    private void translate(String content, String toLan)
    {
        try
        {
            BaiduTranslate mBaiduTranslate = new BaiduTranslate();
            // "auto" leaves source-language detection to the service; toLan is "en" or "zh" from
            // showTranslateDialog.
            String resultString = mBaiduTranslate.translateHttpClientGet(content, "auto", toLan);
            Bundle mBundle = new Bundle();
            mBundle.putString("content", content);
            mBundle.putString("result", resultString);
            Message msg = new Message();
            msg.obj = mBundle;
            msg.what = MSG_SHOW_TRANSLATE_RESULT;
            // Any exception from the request or message building is swallowed, so a failed
            // translation shows nothing.
            myHandler.sendMessage(msg);
        }catch(Exception e){}
    }

    /**
     * Static with a weak reference. Messages that arrive after the WordDialog has been collected
     * are dropped by the null check below.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<WordDialog> reference;

        MyHandler(WordDialog activity)
        {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            WordDialog wordDialog = reference.get();
            if(wordDialog != null)
                wordDialog.handleChatImg(msg);
        }
    }

    /**
     * Shows the translated text in a bottom sheet; a long-press on it copies the translation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateResultDialog(Bundle mBundle)
    {
        try
        {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            // At width 1080 the margins start at 129 px on top and 162 px at the bottom; the
            // bottom gains navigationBarH later.
            int containerMT = (int)(screenWidth * 0.12f);
            int containerMB = (int)(screenWidth * 0.15f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);

            // On a 1080-wide screen the text gets 54 px vertical and 108 px horizontal padding.
            int padding = (int) (screenWidth * 0.05f);
            int pW = (int) (screenWidth * 0.1f);
            TextView textView = new TextView(mActivity);
            textView.setText(mBundle.getString("result"));
            textView.setTextColor(0xFF666666);
            textView.setPadding(pW, padding, pW, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayTxtSize);
            textView.setGravity(Gravity.CENTER);
            // Wrap-content width with CENTER_HORIZONTAL centres the text block in the sheet. The
            // second setGravity call below replaces CENTER, so lines inside the block are
            // left-aligned.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(screenWidth * 0.02f, 1f);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The long-press copies the translated string, not the original content.
            textView.setOnLongClickListener(new TranslateLongListener(mBundle.getString("result")));
            // Long results are cut at 15 lines with a trailing ellipsis; the copy made on
            // long-press still holds the full text.
            textView.setMaxLines(15);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            container.addView(textView);

            // The Dialog is created after the text view is built, since MyVwTouchListener needs it
            // before it can be attached.
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            textView.setOnTouchListener(myVwTouchListener);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window window = mDialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.width = (int) (screenWidth * 1.0f);
            windowParams.gravity = Gravity.BOTTOM;
            window.setAttributes(windowParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //取消设置 Window 半透明的 Flag
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //添加 Flag 此 Window 负责绘制系统状态栏背景
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {
                }
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch(Exception e){}
    }

    /**
     * Copies the captured text to the clipboard under the label "Label" and confirms with a toast.
     */
    private class TranslateLongListener implements View.OnLongClickListener
    {
        String content;

        TranslateLongListener(String content)
        {
            this.content = content;
        }

        @Override
        public boolean onLongClick(View v)
        {
            ClipboardManager mClipboardManager = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", content);
            mClipboardManager.setPrimaryClip(mClipData);

            MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
            // Returns true so the long-press is consumed and does not also trigger a click on the
            // text view.
            return true;
        }
    }
}
