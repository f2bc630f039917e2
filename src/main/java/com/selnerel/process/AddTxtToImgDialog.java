/*
 * Lets the user lay a block of text over a bitmap in a full-screen dialog and hands the result to
 * ImgProcessBtnListener.confirm. showDialog shrinks an oversized input, shows a mutable copy and
 * opens a bottom-sheet text editor straight away. Each later change (text, color, alpha,
 * alignment, bold, italic, typeface, one-finger drag, two-finger pinch) ends in addTxtToBmp, which
 * redraws the text onto a fresh copy of oriBmp and puts that copy into imageView. Shared fields
 * carry the state: txtX/txtY hold the committed position, latestTxtX/latestTxtY the position being
 * dragged, and mTextSize the size. Font downloads run on a worker thread and report back through
 * MyHandler; dismissing the dialog recycles both bitmaps.
 */
package com.selnerel.process;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.BezierUtil;
import com.my.other.FontUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MathUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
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

import org.json.JSONObject;

/**
 * One instance can host several sessions in a row: configure it with the setters, call showDialog,
 * and the isDialogShowing flag blocks a second showDialog until MyDismissListener has cleaned up.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AddTxtToImgDialog {
    //外部回调接口变量/////////////////////////////
    private CommunityActivity mActivity = null;//Activity
    /**
     * Gets a copy of the finished bitmap when the title confirm button is pressed; if it is null,
     * confirm only closes the dialog.
     */
    private ImgProcessBtnListener mImgProcessBtnListener = null;//外部回调接口/////
    /**
     * Recreated from the inflated layout on every showDialog call, so it is only valid while a
     * session is open.
     */
    private ImageView imageView;//图片的ImageView主视图
    private MarginLayoutParams imageViewParam;//图片视图的布局参数
    private MyProgressDialog mMyProgressDialog;//进度条对话框/////

    /**
     * Notified by MyDismissListener however the main dialog goes away: close button, confirm, back
     * key or a tap outside.
     */
    private DialogDismissListener mDialogDismissListener;//##dialog消失的数据返回
    //==========================================

    //dialog的尺寸分布变量////////
    private int screenWidth = 0;//屏幕宽度
    /**
     * With screenWidth, this is the unit for almost every size in the class: paddings, margins and
     * text sizes are fractions of screenWidth.
     */
    private int screenHeight = 0;//屏幕高度
    private int mLytTitleH = 0;//标题栏高度
    private int mLytBottomH = 0;//底部操作按钮栏的高度
    /**
     * Height handed to showDialog; together with screenWidth it fixes rateOfImgHW, so it has to be
     * assigned before initialParams runs.
     */
    private int imgViewHeight = 0;//图片预览视图的高度
    private int imageViewW = 0;//图片的预览视图的宽度

    private int titleBtnMarginTop = 0;//标题操作按钮的上边距
    private int titleMarginTop = 0;//标题操作栏的上限位置
    //==========================================

    //常用数据变量////
    private float disableAlpha = 0.35f;//按钮于disable状态按钮的透明度
    /**
     * Added into keyBoardBlockH in the constructor and again in onMyKeyboardShow; the value comes
     * from the activity field softInputExtraLengthOfTarget30.
     */
    private int softInputExtraLengthOfXiaomi = 0;//### 小米某些型号手机软件盘高度偏移纠正值 ###
    private int navigationBarH = 0;//底部导航栏的高度
    //==========================================

    private float zoomRate = 3.0f;//最大放大倍数
    private float doubleClickZoomRate = 2f;//双击放大倍数
    /**
     * Set in showDialog to screenWidth * zoomRate, for example 1080 * 3 = 3240 px;
     * refreshImgLayoutParams animates any wider view back to this width.
     */
    private int maxW;//最大可放大宽度，为屏幕宽度 * 放大率zoomRate
    /**
     * Untouched source picture for the whole session; each redraw copies it, so text is never
     * painted twice onto the same pixels. This class owns it and recycles it on dismiss.
     */
    private Bitmap oriBmp = null;
    /**
     * The bitmap currently shown in imageView, i.e. oriBmp plus the text; confirm hands out a copy
     * of it.
     */
    private Bitmap destBmp = null;
    private int style = R.style.full_sereen_dialog;
    private int viewBgColor = 0xFFE8E8E8;
    /**
     * Number of pointers currently on imageView, kept by MyTouchListener: 1 on ACTION_DOWN, plus
     * or minus one on pointer down and up, 0 on ACTION_UP.
     */
    private volatile int downCount = 0;
    private boolean startRecLongClick = false;
    //键盘属性///////////////
    private int keyBoardBlockH = 0;
    //多点触控移动图片参数///////
    private float distanceOf2Point;//两点间距离
    private float centerOf2PointX;//两点中心X坐标
    private float centerOf2PointY;//两点中心Y坐标
    private float centerOfImgOffsetX = 0;//图片横向位移距离,正向右偏，负向左偏
    private float centerOfImgOffsetY = 0;//图片纵向位移距离,正向下偏，负向上偏
    /**
     * Set to true when one of several fingers lifts and reset by initialParams.
     */
    private boolean isReGetPointsInfoBeforeMove = false;//是否在移动前重新获取多点信息，避免移动突兀
    //==========================================
    private Boolean onlyOneDown = true;   //是否只有单指按下
    private float downY = 0;
    private float downX = 0;
    private float upY = 0;
    private float upX = 0;

    private Typeface mTypeface = null;
    private ImageButton boldBtn;
    private ImageButton italicBtn;
    private ImageButton alignmentBtn;
    private ImageView strokeColor;
    private TextView typefaceBtn;
    /**
     * visualStrokeWidthMax, set in showDialog, is the side length of the color swatch container.
     */
    private int visualStrokeWidth;
    private int visualStrokeWidthMax;
    /**
     * strokeColorInt is the text color used by addTxtToBmp; strokeBgColorInt is only the ring
     * color of the swatch bitmap shown on the button.
     */
    private int strokeBgColorInt = 0x50FFFFFF;
    private int strokeColorInt = Color.WHITE;
    private int colorL;
    /**
     * Whitespace-only content counts as empty: addTxtToBmp then draws nothing and the bold and
     * italic buttons are hidden.
     */
    private String txtContent = "";
    /**
     * bold and italic only take effect while typeface is 0; a loaded font file is used as is.
     */
    private boolean bold = true;
    private boolean italic = true;
    /**
     * Text opacity from 0 to 255; the alpha slider shows it scaled to 0..100.
     */
    private int alpha = 255;
    /**
     * True once text has been placed. The editor's confirm re-centres and resets the size only
     * while it is false, and addTxtToBmp uses it to restore a clean copy once when the text is
     * emptied.
     */
    private boolean draw = false;
    /**
     * Text size in bitmap pixels. It is cumulative: each pinch step multiplies it, and addTxtToBmp
     * clamps it to 3%..15% of the bitmap width.
     */
    private float mTextSize = 0;
    private float titleTxtSize;
    /**
     * Alignment code: -1 left (Paint.Align.LEFT.ordinal() is 0, so this starts as -1), 0 center, 1
     * right. The same codes are the loop values in showAlignDialog and the switch cases in the
     * listeners.
     */
    private int txtAlign = Paint.Align.LEFT.ordinal() - 1;
    /**
     * Distance between baselines, derived from mTextSize in addTxtToBmp.
     */
    private float txtLineH = 0;
    /**
     * latestTxtX/latestTxtY are the committed position plus the current drag offset, recomputed on
     * every draw; MyTouchListener copies them back into txtX/txtY when a gesture step ends.
     */
    private float latestTxtX = 0;
    private float latestTxtY = 0;
    /**
     * 0 selects the system face with bold/italic styling; 1 selects mTypeface loaded from
     * font1.ttf. A finished download stores its flag here.
     */
    private int typeface = 0;
    private int windowAnimations = R.style.dialogWindowAnim4;
    private ZoomLongClickListener mZoomLongClickListener = null;
    private MyHandler myHandler = null;
    /**
     * Message codes for MyHandler, so background work can reach UI code on the handler's thread.
     */
    private final int MSG_HANDLE_LONG_CLICK = 0;
    private final int MSG_HANDLE_TOAST = 1;
    private final int MSG_DOWNLOAD_COMPLISH = 2;
    private final int MSG_SHOW_PROGRESS = 3;
    private final int MSG_HIDE_PROGRESS = 4;
    /**
     * txtX/txtY are the committed anchor in bitmap pixels: txtX is the horizontal centre of the
     * text block and txtY its top, with the first baseline one txtLineH below it.
     */
    private float txtY = 0;
    private float txtX = 0;
    private float pointGap;
    /**
     * Set by RefreshAnimListener for the length of a reset animation; refreshImgLayoutParams
     * starts nothing new while it is true.
     */
    private boolean animLock = false;//复位动画执行中为true
    private final int duration = 350;
    /**
     * Comparing the two ratios tells whether the picture fills the view's width or its height.
     * Example: a 1080x1500 view gives 1.39, and a 4000x3000 photo gives 0.75, which is smaller, so
     * the photo fills the width.
     */
    private float rateOfBmpHW = 1;//bitmap原图高宽比
    private float rateOfImgHW = 1;//imageView显示部分的高宽比
    private final float step = 1f;

    //最大位移距离，保证中心点偏移后仍然是覆盖在屏幕上的
    int maxCenterOfImgOffsetY = 0;////

    //以下为构造函数//////////////////////////////////////////////////////////
    public AddTxtToImgDialog(final CommunityActivity activity, int mLytBottomH, int mLytTitleH, int screenWidth, int screenHeight,int navigationBarH) {
        // Stores the screen and layout measures and computes the keyboard estimate. MyHandler is
        // created here, so the constructor must run on a thread with a Looper, normally the main
        // thread.
        this.mActivity = activity;
        this.mLytBottomH = mLytBottomH;//底部操作栏的总高度
        this.mLytTitleH = mLytTitleH;//标题操作栏的总高度
        this.screenWidth = screenWidth;//手机屏幕宽度
        this.screenHeight = screenHeight;//手机屏幕高度
        // 1.5% of screen width, e.g. 16.2 px at 1080.
        this.pointGap=screenWidth*0.015f;
        //标题按钮距离屏幕顶部的预留高度
        titleBtnMarginTop = (int) (screenWidth * 0.08f);
        // The handler binds to the constructing thread's looper; downloadFont relies on this to
        // get UI work off its worker thread.
        myHandler = new MyHandler(this);

        //设置标题字体大小
        titleTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.033f) : (MyApplication.appTxtSize == 2 ? (screenWidth *
                0.036f) : (MyApplication.appTxtSize == 3 ? (screenWidth * 0.04f) : (screenWidth * 0.042f)));

        //navtiBarH
        this.navigationBarH=navigationBarH;

        //键盘属性
        /////////////////////////////
        softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
        /////////////////////////////
        int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);//恢复/保存算出的键盘高度
        // Both heights are values kept by ParamsUtil and rewritten by
        // onMyKeyboardShow/onMyKeyboardHide. Example: keyboard 900, hide height 120 and extra 0
        // give keyBoardBlockH = 780.
        int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);//恢复/保存算出的虚拟导航高度
        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);//初始化进度条
        //+softInputExtraLengthOfXiaomi同步上方小米手机的偏移量
        keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;//计算出键盘的实际可遮挡高度变量
        //==============================================================
    }

    //相关公开方法/////////////////////////
    //=====================================================

    public void setImgProcessBtnListener(ImgProcessBtnListener mImgProcessBtnListener) {
        // Needs to be set before confirm is pressed; it is read only in MyClickListener.
        this.mImgProcessBtnListener = mImgProcessBtnListener;
    }

    /**
     * Read only by showDialog as the image layout's top margin, so it must be set before
     * showDialog to take effect.
     */
    public void setTitleMarginTop(int titleMarginTop) {
        this.titleMarginTop = titleMarginTop;
    }

    /**
     * Applied by showDialog as the dialog's root background, so set it beforehand.
     */
    public void setViewBgColor(int viewBgColor) {
        this.viewBgColor = viewBgColor;
    }

    @SuppressWarnings("unused")
    public void setDialogStyle(int style) {
        // Theme for the main Dialog built in showDialog; changing it later has no effect on an
        // open dialog.
        this.style = style;
    }

    /**
     * Redraws the text onto a fresh copy of oriBmp and shows it. initialX/initialY re-centre the
     * anchor, initialTxtSize resets the size to 5% of the bitmap width, x/y is a drag offset in
     * bitmap pixels added to txtX/txtY without being stored, and txtSizeRate multiplies mTextSize.
     * Any exception is shown as a toast.
     */
    private void addTxtToBmp(boolean initialX, boolean initialY, boolean initialTxtSize, float x, float y, float txtSizeRate) {

        try {
            // Whitespace-only text goes to the other branch, which may restore a clean copy.
            if (!txtContent.trim().isEmpty()) {
                //计算线条
                String[] lines = txtContent.split("\n");
                // Every size below is relative to the bitmap width, so text looks the same
                // relative to the picture whatever its resolution.
                int w = oriBmp.getWidth();
                int h = oriBmp.getHeight();
                // A new mutable ARGB_8888 copy on each call; drawing on it leaves oriBmp
                // untouched, so earlier frames never build up.
                Bitmap resBitmap = oriBmp.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(resBitmap);

                if (initialTxtSize) {
                    // Default size of 5% of the width, e.g. 50 px on a 1000 px wide bitmap.
                    mTextSize = w * 0.05f;
                }

                mTextSize *= txtSizeRate;
                // Clamp example with w = 1000: 140 * 1.2 = 168 becomes 150, the 15% ceiling;
                // shrinking below 30 px stops at 30.
                mTextSize = Math.max(Math.min(mTextSize, w * 0.15f), w * 0.03f);
                // Line spacing is size plus 1.25% of the width, e.g. 50 + 12.5 = 62.5 px.
                txtLineH = mTextSize + w * 0.0125f;
                TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                //设置字体大小
                mTextPaint.setTextSize(mTextSize);
                //设置字体颜色
                mTextPaint.setColor(strokeColorInt);
                //设置字体对齐方式
                mTextPaint.setTextAlign(
                        txtAlign == 0 ? Paint.Align.CENTER : (txtAlign == Paint.Align.LEFT.ordinal() - 1 ? Paint.Align.LEFT : Paint
                                .Align.RIGHT));
                //设置文本透明度
                mTextPaint.setAlpha(alpha);

                if (strokeColorInt == Color.WHITE) {
                    // White text alone gets a faint shadow around it whose radius grows with the
                    // size (a third of mTextSize); other colors are drawn plain.
                    mTextPaint.setShadowLayer(mTextSize / 3, 0, 0, 0x10000000);
                }

                switch (typeface) {
                    case 0:
                        // Picks the style from the two toggles, e.g. bold on and italic off gives
                        // Typeface.BOLD; both off gives NORMAL.
                        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, bold && italic ? Typeface.BOLD_ITALIC : (bold ? Typeface.BOLD : (italic ? Typeface.ITALIC : Typeface.NORMAL))));
                        break;
                    case 1:
                        // A typeface value other than 0 or 1 leaves the paint's default typeface.
                        mTextPaint.setTypeface(mTypeface);
                        break;
                }


                //获取最宽行宽度
                float maxWidth = 0;
                // Measures every line's bounds and keeps the widest, which the alignment offset
                // below needs.
                Rect rectf = new Rect();
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    mTextPaint.getTextBounds(line, 0, line.length(), rectf);
                    maxWidth = Math.max(maxWidth, rectf.width());
                }

                //设置x偏移
                if (initialX) {
                    // Horizontal anchor starts at the bitmap centre.
                    txtX = (float) w / 2;
                }

                if (initialY) {
                    // Puts the top so the whole block is centred vertically. Example: h = 800, two
                    // lines of 62.5 px gives 400 - 62.5 = 337.5.
                    txtY = (h / 2) - (txtLineH * lines.length) / 2;
                }

                // The drag offset only reaches latestTxtX/latestTxtY; MyTouchListener commits it
                // to txtX/txtY when the gesture step ends.
                this.latestTxtX = txtX + x;
                this.latestTxtY = txtY + y;

                float offsetX = 0;

                //设置x偏移
                if (txtAlign == 0) {
                    // Centre alignment draws each line centred on the anchor itself.
                    offsetX = 0;
                } else if (txtAlign == Paint.Align.LEFT.ordinal() - 1) {
                    offsetX = -maxWidth / 2;
                } else {
                    // Right-aligned lines end half the widest width right of the anchor, e.g. at
                    // 700 with the numbers above.
                    offsetX = (maxWidth / 2);
                }

                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    // Baselines fall at one, two, ... line heights below latestTxtY, so the first
                    // line's glyphs sit below the top anchor.
                    canvas.drawText(line, latestTxtX + offsetX, latestTxtY + txtLineH * (i + 1), mTextPaint);
                }

                // The previous bitmap in imageView goes to MyBitmapUtil.recycleImageView before
                // the new copy is set.
                MyBitmapUtil.recycleImageView(imageView);
                this.destBmp = resBitmap;
                imageView.setImageBitmap(destBmp);
            } else if (draw) {
                // Text was removed after having been drawn: show a clean copy once and clear draw,
                // so the next non-empty confirm re-centres and resets the size.
                draw = false;
                MyBitmapUtil.recycleImageView(imageView);
                this.destBmp = oriBmp.copy(Bitmap.Config.ARGB_8888, true);
                imageView.setImageBitmap(destBmp);
            }
        } catch (Exception e) {
            // Drawing failures, such as a recycled oriBmp, only show the exception message.
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * Opens the bottom-sheet editor with the current text. It is called from showDialog, from a
     * tap on the picture and from the edit button, and builds a new Dialog each time; the text
     * reaches txtContent only through EditTotalConfirmListener.
     */
    private void showEditTotalDialog() {
        try {
            // Keyboard show/hide events update keyBoardBlockH and the stored heights through
            // MyKeyboardStateObserver.
            mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            View mView = mInflater.inflate(R.layout.dialog_edit_txt_dark, null, true);
            mView.setBackgroundResource(R.drawable.dialog_dark_bg1);

            /////////////////////
            //布局变量
            //公共底边距，键盘出现后变大从而避免内容直接与键盘贴一起
            int contentTxtMB = keyBoardBlockH + (int) (screenWidth * 0.02f);
            // The bottom margin above (contentTxtMB) is computed once from keyBoardBlockH when the
            // sheet opens; a later keyboard change does not move a sheet that is already open.
            int clearPH = (int) (screenWidth * 0.03f);
            int clearPW = (int) (screenWidth * 0.03f);
            /////////////////////

            TextView clear = (TextView) mView.findViewById(R.id.dialog_edit_txt_dark_clear);
            clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
            clear.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            clear.setPadding(clearPW, clearPH, clearPW, clearPH);
            MarginLayoutParams clearParams = (MarginLayoutParams) clear.getLayoutParams();
            //使用setMargins方法设置外边距
            clearParams.setMargins((int) (screenWidth * 0.06f), (int) (screenWidth * 0.05f), 0, 0);
            clear.setLayoutParams(clearParams);

            LinearLayout lyt = mView.findViewById(R.id.dialog_edit_txt_dark_lyt);
            MarginLayoutParams lytParams = (MarginLayoutParams) lyt.getLayoutParams();
            //使用setMargins方法设置外边距
            lytParams.topMargin = (int) (screenWidth * 0.02f);
            // Margin estimated to clear the keyboard; the block further down adds the navigation
            // bar height as well.
            lytParams.bottomMargin = contentTxtMB;
            lyt.setLayoutParams(lytParams);
            //EditText 内间距左右
            int pW = (int) (screenWidth * 0.035f);
            int pH = (int) (screenWidth * 0.035f);
            EditText contentTxt = lyt.findViewById(R.id.dialog_edit_txt_dark_edittxt);
            contentTxt.setPadding(pW, pH, pW, pH);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
            contentTxt.setLineSpacing(screenWidth * 0.018f, 1);
            // Clear only empties the input field; the drawn text stays until confirm.
            clear.setOnClickListener(new ClearEditTotalListener(contentTxt));

            MarginLayoutParams contentTxtParams = (MarginLayoutParams) contentTxt.getLayoutParams();
            contentTxtParams.width = (int) (screenWidth * 0.8f);
            // Input box is 80% of the screen width and 40% of it in height.
            contentTxtParams.height = (int) (screenWidth * 0.4f);
            contentTxtParams.setMargins((int) (screenWidth * 0.03f), 0, 0, 0);
            contentTxt.setLayoutParams(contentTxtParams);

            try {
                // Pre-fills the text already on the picture and puts the cursor at its end.
                contentTxt.setText(txtContent);
                contentTxt.setSelection(txtContent.length());
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, String.valueOf(e.getMessage()), screenWidth);
            }

            //确定按钮
            RelativeLayout rightLyt = lyt.findViewById(R.id.dialog_edit_txt_dark_right_btns_lyt);
            // Square confirm button: 6.8% of screen width plus a fixed 20 px.
            int submitL = (int) (screenWidth * 0.068f) + 20;
            int submitP = (int) (screenWidth * 0.026f);
            int i = (int) (screenWidth * 0.011f);
            ImageButton confirm = rightLyt.findViewById(R.id.dialog_edit_txt_dark_confirm_btn);
            MarginLayoutParams confirmParams = (MarginLayoutParams) confirm.getLayoutParams();
            confirmParams.width = submitL;
            confirmParams.height = submitL;
            confirmParams.setMargins((int) (screenWidth * 0.023f), 0, 0, (int) (screenWidth * 0.015f));
            confirm.setLayoutParams(confirmParams);
            confirm.setPadding(submitP, submitP, submitP, submitP);
            // A fresh sheet per call; the confirm listener dismisses this exact instance.
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            confirm.setOnClickListener(new EditTotalConfirmListener(mDialog, contentTxt));

            mDialog.setContentView(mView);
            Window window = mDialog.getWindow();
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            // show() comes before the window attributes are changed, the same order showDialog
            // uses.
            mDialog.show();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = screenWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    //状态栏透明和间距处理
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //全屏布局并使用浅色状态栏
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    //重置底部辅助高度，避免被底部栏遮挡
                    lytParams.bottomMargin = navigationBarH + contentTxtMB;
                    lyt.setLayoutParams(lytParams);
                } catch (Exception e) {

                }
            }

            window.setWindowAnimations(R.style.dialogWindowAnim3);

            // The field needs focus before the keyboard can be requested for it.
            contentTxt.requestFocus();//让输入框获取焦点

            //自动弹出软件盘
            final class MyRunnable implements Runnable {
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
            // The keyboard request is posted 300 ms later, giving the freshly shown dialog window
            // time to attach and take focus.
            contentTxt.postDelayed(new MyRunnable(contentTxt), 300);
        } catch (Exception e) {
        }
    }

    //软键盘收起回调
    private void onMyKeyboardHide(int heightDifference) {
        // A small height change is stored as the hide height, which onMyKeyboardShow and the
        // constructor subtract from the keyboard height.
        try {
            ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);//保存值
        } catch (Exception e) {
        }
    }

    //软键盘弹出回调
    private void onMyKeyboardShow(int heightDifference) {
        try {
            // Treats any reported keyboard as at least 40% of the screen width tall, e.g. 432 px
            // at 1080; a report of 300 becomes 432.
            int hd = Math.max(heightDifference, (int) (0.4f * screenWidth));
            int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);//恢复/保存算出的虚拟导航高度
            // Example: 900 reported, hide height 120, extra 0 gives keyBoardBlockH = 780; only
            // editor sheets opened after this use it.
            keyBoardBlockH = hd - keyBoardHideH + softInputExtraLengthOfXiaomi;//偏移
            ParamsUtil.setKeyBoardHeight(mActivity, hd);//保存值
        } catch (Exception e) {
        }
    }

    /**
     * Starts an editing session on bitmap, with viewHeight as the image area's height. The caller
     * gives up the bitmap: it is recycled either here when scaled down or on dismiss. It also
     * resets the per-session text state and opens the editor straight away.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void showDialog(Bitmap bitmap, int viewHeight) {
        try {
            // Guard against a second session while one is open; MyDismissListener clears the flag.
            if (!isDialogShowing) {
                isDialogShowing = true;//确保只执行一次

                MyClickListener listener = new MyClickListener();
                //原图过大时按面积等比例缩小
                int oriBmpW = bitmap.getWidth();
                int oriBmpH = bitmap.getHeight();
                if (oriBmpW * oriBmpH > MyApplication.MAX_ADD_TXT_IMG_SIZE) {
                    // Scales both sides by sqrt(limit / area) so the area lands at the limit with
                    // the aspect ratio kept; an image four times over the limit gets rate 0.5 and
                    // half its width and height.
                    float rate = (float) Math.sqrt((float) MyApplication.MAX_ADD_TXT_IMG_SIZE / oriBmpW / oriBmpH);
                    this.oriBmp = Bitmap.createScaledBitmap(bitmap, (int) (oriBmpW * rate), (int) (oriBmpH * rate), true);
                    // The caller's bitmap is recycled here, so it must not be used after
                    // showDialog.
                    bitmap.recycle();
                } else {
                    // Small enough: used directly and recycled on dismiss, so ownership passes to
                    // this class in this case too.
                    this.oriBmp = bitmap;
                }

                // Only visualStrokeWidthMax is read later, as the swatch container size.
                visualStrokeWidth = (int) (0.0125f * screenWidth);
                visualStrokeWidthMax = (int) (0.1f * screenWidth);

                maxW = (int) (screenWidth * zoomRate);

                //全面屏状态栏处理
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        int flag = window.getDecorView().getSystemUiVisibility();
                        // Clears the light-status-bar flag on the activity window for the session;
                        // MyDismissListener sets it again.
                        flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {
                }

                this.imgViewHeight = viewHeight;
                // Text and the draw flag start fresh each session, while color, alpha, bold,
                // italic, alignment and typeface keep their previous values.
                this.txtContent = "";
                this.draw = false;

                // Must follow the imgViewHeight assignment above, because rateOfImgHW is derived
                // from it.
                initialParams(oriBmp);


                //布局变量
                ///////////////
                //标题栏
                View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_add_txt_to_bmp, null);

                //标题栏高度
                int titleH = (int) (screenWidth * 0.16f);
                // Title bar height is 16% of screen width; both title buttons are made that wide.
                RelativeLayout titleLyt = mView.findViewById(R.id.dialog_add_txt_to_bmp_title_bar_lyt);
                MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
                //预设高度
                titleLytParams.height = titleH;
                titleLyt.setLayoutParams(titleLytParams);

                //关闭按钮，图标左右内边距
                int closeBtnPL = (int) (screenWidth * 0.042f);
                int closeBtnPR = (int) (screenWidth * 0.065f);
                ImageButton closeBtn = titleLyt.findViewById(R.id.dialog_add_txt_to_bmp_title_close);
                MarginLayoutParams closeBtnParams = (MarginLayoutParams) closeBtn.getLayoutParams();
                closeBtnParams.width = titleH;
                closeBtn.setLayoutParams(closeBtnParams);
                // Close and confirm both go through MyClickListener, which tells them apart by
                // view id.
                closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_close_light, mActivity));
                closeBtn.setPadding(closeBtnPL, 0, closeBtnPR, 0);
                closeBtn.setOnClickListener(listener);
                closeBtn.setAlpha(0.88f);

                //确定按钮
                int confirmBtnPL = (int) (screenWidth * 0.065f);
                int confirmBtnPR = (int) (screenWidth * 0.037f);
                ImageButton confirmBtn = titleLyt.findViewById(R.id.dialog_add_txt_to_bmp_title_confirm);
                MarginLayoutParams confirmBtnParams = (MarginLayoutParams) confirmBtn.getLayoutParams();
                confirmBtnParams.width = titleH;
                confirmBtn.setLayoutParams(confirmBtnParams);
                confirmBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm_light, mActivity));
                confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
                confirmBtn.setOnClickListener(listener);
                confirmBtn.setAlpha(0.9f);


                //设置每布局项参数
                //////////////////////////////////////

                RelativeLayout imgLyt = (RelativeLayout) mView.findViewById(R.id.dialog_add_txt_to_bmp_img_lyt);

                MarginLayoutParams imMarginLayoutParams = (MarginLayoutParams) imgLyt.getLayoutParams();
                // titleMarginTop comes from setTitleMarginTop, called before this.
                imMarginLayoutParams.setMargins(0, titleMarginTop, 0, 0);
                imgLyt.setLayoutParams(imMarginLayoutParams);

                mView.setBackgroundColor(viewBgColor);

                this.imageView = (ImageView) imgLyt.findViewById(R.id.dialog_add_txt_to_bmp_img);

                // Starts from a mutable plain copy, so the view never shows oriBmp itself.
                this.destBmp = oriBmp.copy(Bitmap.Config.ARGB_8888, true);

                imageView.setImageBitmap(destBmp);
                imageViewParam = (MarginLayoutParams) imageView.getLayoutParams();
                // initialParams set imageViewW to 0; the view now starts exactly screen-wide,
                // unzoomed.
                this.imageViewW = screenWidth;
                imageViewParam.width = imageViewW;
                imageViewParam.height = imgViewHeight;
                // Leaves room for the title and bottom bars passed to the constructor.
                imageViewParam.setMargins(0, mLytTitleH, 0, mLytBottomH);
                imageView.setLayoutParams(imageViewParam);
                // Drags, pinches and taps on the picture go to MyTouchListener.
                imageView.setOnTouchListener(new MyTouchListener());
                // MyTouchListener returns false, so the view's own handling runs; being clickable,
                // the view accepts ACTION_DOWN and keeps getting the rest of the gesture.
                imageView.setClickable(true);


                //底边
                int bottomLytBM = (int) (screenWidth * 0.088f);

                LinearLayout bottomOutterLyt = mView.findViewById(R.id.dialog_add_txt_to_bmp_bottom_btn_outter_lyt);
                MarginLayoutParams bottomLytParams = (MarginLayoutParams) bottomOutterLyt.getLayoutParams();
                bottomLytParams.setMargins(0, 0, 0, bottomLytBM);
                bottomOutterLyt.setLayoutParams(bottomLytParams);

                //字体按钮
                int typefaceBtnP = (int) (screenWidth * 0.025f);
                this.typefaceBtn = bottomOutterLyt.findViewById(R.id.dialog_add_txt_to_bmp_typeface_btn);
                MarginLayoutParams typefaceBtnParams = (MarginLayoutParams) typefaceBtn.getLayoutParams();
                typefaceBtnParams.width = (int) (screenWidth * 0.15f);
                typefaceBtnParams.setMargins(0, 0, (int) (screenWidth * 0.03f), 0);
                typefaceBtn.setLayoutParams(typefaceBtnParams);
                typefaceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.04f * screenWidth);
                typefaceBtn.setPadding(0, typefaceBtnP, 0, typefaceBtnP);
                typefaceBtn.setOnClickListener(listener);

                //编辑按钮
                int editBtnL = (int) (screenWidth * 0.1f);
                int editBtnP = (int) (screenWidth * 0.02f);
                ImageView editBtn = bottomOutterLyt.findViewById(R.id.dialog_add_txt_to_bmp_edit_btn);
                MarginLayoutParams editBtnParams = (MarginLayoutParams) editBtn.getLayoutParams();
                editBtnParams.width = editBtnL;
                editBtnParams.height = editBtnL;
                editBtnParams.setMargins(0, 0, 0, 0);
                editBtn.setLayoutParams(editBtnParams);
                editBtn.setPadding(editBtnP, editBtnP, editBtnP, editBtnP);
                editBtn.setOnClickListener(listener);

                //文字颜色容器
                this.colorL = (int) (screenWidth * 0.06f);
                RelativeLayout strokeColorContainer = bottomOutterLyt.findViewById(R.id.dialog_add_txt_to_bmp_stroke_color_container);
                MarginLayoutParams mosaicStrokeWidthLytParams = (MarginLayoutParams) strokeColorContainer.getLayoutParams();
                // Swatch container is 10% of screen width square, with the swatch itself 6%
                // (colorL).
                mosaicStrokeWidthLytParams.width = visualStrokeWidthMax;
                mosaicStrokeWidthLytParams.height = visualStrokeWidthMax;
                mosaicStrokeWidthLytParams.setMargins(0, 0, 0, 0);
                strokeColorContainer.setLayoutParams(mosaicStrokeWidthLytParams);
                strokeColorContainer.setOnClickListener(listener);
                //文字颜色
                this.strokeColor = strokeColorContainer.findViewById(R.id.dialog_add_txt_to_bmp_stroke_color);
                MarginLayoutParams mosaicStrokeWidthParams = (MarginLayoutParams) this.strokeColor.getLayoutParams();
                mosaicStrokeWidthParams.width = colorL;
                mosaicStrokeWidthParams.height = colorL;
                this.strokeColor.setLayoutParams(mosaicStrokeWidthParams);
                // Swatch shows the current text color, so it matches a color kept from an earlier
                // session.
                this.strokeColor.setImageBitmap(MyBitmapUtil.getCircleBmp(strokeBgColorInt,
                        strokeColorInt, colorL));

                // Visibility is switched by EditTotalConfirmListener: shown only for multi-line
                // text.
                this.alignmentBtn = bottomOutterLyt.findViewById(R.id.dialog_add_txt_to_bmp_alignment_btn);
                MarginLayoutParams compareBtnParams = (MarginLayoutParams) this.alignmentBtn.getLayoutParams();
                compareBtnParams.width = editBtnL;
                compareBtnParams.height = editBtnL;
                compareBtnParams.setMargins((int) (screenWidth * 0.05f), 0, 0, 0);
                this.alignmentBtn.setLayoutParams(compareBtnParams);
                this.alignmentBtn.setPadding(editBtnP, editBtnP, editBtnP, editBtnP);
                this.alignmentBtn.setOnClickListener(listener);

                int boldBtnP = (int) (screenWidth * 0.025f);
                // Bold and italic toggles are shown or hidden by EditTotalConfirmListener and
                // ChangeTypefaceListener depending on text and typeface.
                this.boldBtn = bottomOutterLyt.findViewById(R.id.dialog_add_txt_to_bmp_bold_btn);
                MarginLayoutParams boldBtnParams = (MarginLayoutParams) this.boldBtn.getLayoutParams();
                boldBtnParams.width = editBtnL;
                boldBtnParams.height = editBtnL;
                boldBtnParams.setMargins((int) (screenWidth * 0.05f), 0, 0, 0);
                this.boldBtn.setLayoutParams(boldBtnParams);
                this.boldBtn.setPadding(boldBtnP, boldBtnP, boldBtnP, boldBtnP);
                this.boldBtn.setOnClickListener(listener);

                int italicBtnP = (int) (screenWidth * 0.029f);
                this.italicBtn = bottomOutterLyt.findViewById(R.id.dialog_add_txt_to_bmp_italic_btn);
                MarginLayoutParams italicBtnParams = (MarginLayoutParams) this.italicBtn.getLayoutParams();
                italicBtnParams.width = editBtnL;
                italicBtnParams.height = editBtnL;
                italicBtnParams.setMargins((int) (screenWidth * 0.038f), 0, 0, 0);
                this.italicBtn.setLayoutParams(italicBtnParams);
                this.italicBtn.setPadding(italicBtnP, italicBtnP, italicBtnP, italicBtnP);
                this.italicBtn.setOnClickListener(listener);
                //////////////////////////////////////

                //绑定dialog
                mDialog = new Dialog(mActivity, style);//样式
                // mDialog is the main editing dialog; isShowing, the click listener and
                // dialogDismiss act on it.
                mDialog.setContentView(mView);//布局
                mDialog.setCanceledOnTouchOutside(true);//点击外部消失
                mDialog.setCancelable(true);//可以用“返回键”取消
                // All cleanup (bitmaps, status bar, flag, callback) is done in this listener, so
                // it runs whichever way the dialog closes.
                mDialog.setOnDismissListener(new MyDismissListener());//dialog消失监听
                // Window settings below only stick after show(), as the comment notes.
                mDialog.show();//显示该dialog，只有show()后window参数才能做对应的设置

                Window w = mDialog.getWindow();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        //状态栏透明和间距处理
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.setStatusBarColor(Color.TRANSPARENT);
                        //全屏布局并使用浅色状态栏
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        //重置标题按钮和底部栏边距
                        titleLytParams.topMargin = titleBtnMarginTop;
                        titleLyt.setLayoutParams(titleLytParams);
                        bottomLytParams.bottomMargin = navigationBarH + bottomLytBM;
                        bottomOutterLyt.setLayoutParams(bottomLytParams);
                    } catch (Exception e) {

                    }
                }

                //这段代码的作用使弹出的窗口与外界界面同宽
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = screenWidth;
                // Full screen width and height, over the activity.
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

                w.setAttributes(lp);
                //设置dialog窗口弹窗动画
                w.setWindowAnimations(windowAnimations);

                // The editor opens at once, so a session begins with entering text.
                showEditTotalDialog();

            }

        } catch (Exception e) {
        }
    }

    /**
     * Bottom sheet with two typeface options: system default (code 0) and an image entry for the
     * downloadable font (code 1). The current choice gets the selected background, and a tap is
     * handled by ChangeTypefaceListener, which closes the sheet.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showSelectTypefaceDialog() {
        try {
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            View mView = mInflater.inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_dark_bg1);
            //////////////////////////////////////////

            ///////////////
            //布局变量
            //公共上下边距
            int containerMT = (int) (screenWidth * 0.12f);
            int containerMB = (int) (screenWidth * 0.12f);
            ///////////////

            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
            //使用setMargins方法设置外边距
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);

            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // The same MyVwTouchListener instance goes to the sheet root and to both options.
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setOnTouchListener(myVwTouchListener);

            //选项上下外边距
            int mH = (int) (screenWidth * 0.04f);
            //TextView的内间距左右，上下
            int pW = (int) (screenWidth * 0.04f);
            int pH = (int) (screenWidth * 0.03f);
            //系统默认字体选项
            TextView textView = new TextView(mActivity);
            textView.setTextColor(0xFFBBBBBB);
            textView.setPadding(pW, pH, pW, pH);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * screenWidth);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            //使用setMargins方法设置外边距
            params.setMargins(0, mH, 0, mH);
            textView.setLayoutParams(params);
            textView.setText(mActivity.getString(R.string.same_with_system));
            // Code 0 switches back to the system face.
            textView.setOnClickListener(new ChangeTypefaceListener(mDialog, 0));
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setOnTouchListener(myVwTouchListener);

            //标记当前选中项
            if (typeface == 0) {
                textView.setBackgroundResource(R.drawable.selected_elipse_dark);
            }

            container.addView(textView);

            //////////////////////////////////////
            //图标选项
            //选项图标高度
            int i = (int) (screenWidth * 0.12f);
            int chatImgH = (int) (screenWidth * 0.1f);
            int chatImgP = (int) (screenWidth * 0.02f);
            ImageView imgVw = new ImageView(mActivity);
            imgVw.setImageResource(R.drawable.typeface1_dark);
            imgVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, chatImgH);
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            //使用setMargins方法设置外边距
            params1.setMargins(0, mH, 0, mH);
            imgVw.setLayoutParams(params1);
            imgVw.setPadding(0, chatImgP, 0, chatImgP);
            imgVw.setOnTouchListener(myVwTouchListener);
            // Code 1 uses font1.ttf, loading it or starting a download.
            imgVw.setOnClickListener(new ChangeTypefaceListener(mDialog, 1));

            if (typeface == 1) {
                imgVw.setBackgroundResource(R.drawable.selected_elipse_dark);
            }

            container.addView(imgVw);
            //////////////////////////////////////


            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();


            Window w = mDialog.getWindow();
            //这段代码的作用使弹出的窗口与外界界面同宽
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    //状态栏透明和间距处理
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    //全屏布局并使用浅色状态栏
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    //重置底部边距
                    containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {

                }
            }

            //设置dialog窗口弹窗动画
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception e) {

        }
    }

    /**
     * Runs on a worker thread started by ChangeTypefaceListener through DownloadFontRunnable. It
     * asks the server for the font's URL, streams the file into a temp file, renames it to the
     * final name and posts MSG_DOWNLOAD_COMPLISH with the flag. Progress show and hide go through
     * MyHandler because this thread cannot touch views.
     */
    private void downloadFont(final int flag) {
        try {
            String fontName = "";
            String fontUrl = null;

            // The flag picks the file name; handlerMy uses the same mapping to load it afterwards.
            switch (flag) {
                case 1:
                    fontName = "font1.ttf";
                    break;
                case 2:
                    fontName = "font2.ttf";
                    break;
                case 3:
                    fontName = "font3.ttf";
                    break;
            }

            File tempFile = null, file = null;

            try {
                // The progress dialog is started through the handler; the finally block always
                // sends the matching hide.
                myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                String strUrl = "https://fonts.example/memory/font?id=" + flag;
                // Expects a JSON reply with an object "font" holding a string "fontUrl"; any parse
                // failure lands in the catch below.
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject jsonObjectR = new JSONObject(result);
                JSONObject mJSONObject = (JSONObject) jsonObjectR.get("font");
                fontUrl = mJSONObject.getString("fontUrl");
                URL myURL = new URL(GetDataFromServer.toServerUrl(fontUrl));
                //获取连接
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                // Connect timeout of 5000 ms.
                conn.setConnectTimeout(5 * 1000);
                // Fonts are stored under the app's external files directory, where FontUtil is
                // expected to look them up by the same name.
                File fileDirectory = new File(mActivity.getExternalFilesDir(null), "/.shnyxp/font/");
                if (!fileDirectory.exists()) {
                    fileDirectory.mkdirs();
                }

                String tempName = fontName + ".tmp";
                file = new File(fileDirectory, fontName);
                tempFile = new File(fileDirectory, tempName);
                // Any old copy and any leftover temp file are deleted before the download starts.
                if (file.exists()) {
                    file.delete();
                }

                if (tempFile.exists()) {
                    tempFile.delete();
                }

                InputStream is = conn.getInputStream();
                //写入到临时文件
                FileOutputStream fos = new FileOutputStream(tempFile);
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int len = 0;
                try {
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    // Streams are closed in the finally, so they are released even if the copy
                    // loop throws.
                    try {
                        //关闭输入流
                        if (fos != null)
                            fos.close();
                        if (bis != null)
                            bis.close();
                        if (is != null)
                            is.close();
                    } catch (Exception e) {

                    }
                }

                //下载完成后将临时文件重命名为字体文件
                if (tempFile != null && file != null) {
                    // Only now does the font carry its real name, which FontUtil.checkFontExists
                    // later detects.
                    tempFile.renameTo(file);
                }
                // arg1 carries the flag so the handler knows which file to load.
                Message msg = new Message();
                msg.what = MSG_DOWNLOAD_COMPLISH;
                msg.arg1 = flag;
                myHandler.sendMessage(msg);
            } catch (Exception e) {
                //下载失败则删除残留文件
                if (tempFile != null && file != null) {
                    try {
                        tempFile.delete();
                        file.delete();
                    } catch (Exception e1) {

                    }
                }
            } finally {
                // Runs on success and failure alike, so the progress dialog never stays up.
                myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Bottom sheet with three alignment choices built in a loop; each choice's code goes to
     * ClickAlignListener, and the sheet stays open after a choice.
     */
    private void showAlignDialog() {
        try {
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            View mView = mInflater.inflate(R.layout.dialog_horizontal_option, null, true);
            mView.setBackgroundResource(R.drawable.dialog_dark_bg1);

            ///////////////
            //布局变量
            //公共上下边距
            int containerMB = (int) (screenWidth * 0.15f);
            int containerMT = (int) (screenWidth * 0.12f);
            ///////////////

            LinearLayout container = mView.findViewById(R.id.dialog_horizontal_options_container);
            MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
            //使用setMargins方法设置外边距
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setClickable(true);
            mView.setClickable(true);

            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            MyVwTouchListener touochListener = new MyVwTouchListener(mDialog, screenWidth);

            //////////////////////////////////////
            //图标选项
            //选项图标宽度，上下内边距，左右内边距
            for (int i = -1; i <= 1; i++) {
                int lytMW = (int) (screenWidth * 0.04f);
                int btnL = (int) (screenWidth * 0.1f);
                int btnP = (int) (screenWidth * 0.01f);
                LinearLayout lyt = new LinearLayout(mActivity);
                lyt.setOrientation(LinearLayout.VERTICAL);
                lyt.setClickable(true);
                LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                //使用setMargins方法设置外边距
                lytParams.setMargins(lytMW, 0, lytMW, 0);
                lyt.setLayoutParams(lytParams);

                ImageView btn = new ImageView(mActivity);
                btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn.setBackgroundColor(Color.TRANSPARENT);
                // Icon and label are not clickable, so a tap reaches the wrapping layout and its
                // listener.
                btn.setClickable(false);
                LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnL, btnL);
                btnParams.gravity = Gravity.CENTER_HORIZONTAL;
                btn.setLayoutParams(btnParams);
                btn.setPadding(btnP, btnP, btnP, btnP);

                TextView txt = new TextView(mActivity);
                txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0325f);
                txt.setTextColor(0xFFBBBBBB);
                txt.setPadding(0, (int) (screenWidth * 0.01f), 0, 0);
                LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                txtParams.gravity = Gravity.CENTER_HORIZONTAL;
                txt.setLayoutParams(txtParams);
                txt.setClickable(false);

                switch (i) {
                    case -1:
                        btn.setImageResource(R.drawable.align_left);
                        txt.setText("左对齐");
                        break;
                    case 0:
                        btn.setImageResource(R.drawable.align_center);
                        txt.setText("居中");
                        break;
                    case 1:
                        btn.setImageResource(R.drawable.align_right);
                        txt.setText("右对齐");
                        break;
                }

                lyt.addView(btn);
                lyt.addView(txt);
                container.addView(lyt);
                lyt.setOnTouchListener(touochListener);
                // Each option stores its own code; the listener redraws only when the code
                // changes.
                lyt.setOnClickListener(new ClickAlignListener(i));

            }
            //////////////////////////////////////

            container.setOnTouchListener(touochListener);
            mView.setOnTouchListener(touochListener);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();


            Window w = mDialog.getWindow();
            //这段代码的作用使弹出的窗口与外界界面同宽
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    //状态栏透明和间距处理
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //全屏布局并使用浅色状态栏
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    //重置底部边距
                    containerParams.bottomMargin = navigationBarH + containerMB;
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {

                }
            }

            //设置dialog窗口弹窗动画
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception e) {
        }
    }

    /**
     * Bottom sheet with an opacity slider and eight color swatches. Changes apply live through
     * OnFilterSeekBarListener and ClickTxtColorOptionListener, and the sheet stays open until
     * dismissed.
     */
    private void showSelectColorDialog() {
        try {
            LayoutInflater mInflater = LayoutInflater.from(mActivity);
            View mView = mInflater.inflate(R.layout.dialog_show_options, null, true);
            mView.setBackgroundResource(R.drawable.dialog_dark_bg1);
            ///////////////
            //布局变量
            //公共上下边距
            int containerMB = (int) (screenWidth * 0.1f);
            int containerMT = (int) (screenWidth * 0.1f);
            ///////////////

            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
            //使用setMargins方法设置外边距
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setClickable(true);

            View seekView = mInflater.inflate(R.layout.seekbar_lyt, null, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, 0, 0, (int) (screenWidth * 0.066f));
            seekView.setLayoutParams(params);

            LinearLayout seekContainer = (LinearLayout) seekView.findViewById(R.id.my_seekbar_lyt);
            TextView seekTxt = seekContainer.findViewById(R.id.my_seekbar_title);
            seekTxt.setTextColor(0xFFAAAAAA);
            seekTxt.setText("透明度");
            seekTxt.setPadding(0, 0, (int) (screenWidth * 0.01f), 0);
            seekTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
            TextView seekValueTxt = seekContainer.findViewById(R.id.my_seekbar_progress);
            SeekBar mSeekBar = seekContainer.findViewById(R.id.my_seekbar);
            // Slider runs 0..100 and is converted to and from the 0..255 alpha.
            mSeekBar.setMax(100);
            mSeekBar.setProgressDrawable(mActivity.getDrawable(R.drawable.progress_seekbar1));
            mSeekBar.setThumb(PressedButtonUtil.getThumbDrawble2(screenWidth, mActivity));

            MarginLayoutParams mSeekBarParams = (MarginLayoutParams) mSeekBar.getLayoutParams();
            mSeekBarParams.width = (int) (screenWidth * 0.55f);
            mSeekBar.setLayoutParams(mSeekBarParams);

            // Integer conversion, e.g. alpha 127 shows as 127 * 100 / 255 = 49.
            mSeekBar.setProgress(alpha * 100 / 255);
            mSeekBar.setOnSeekBarChangeListener(new OnFilterSeekBarListener(seekValueTxt));

            MarginLayoutParams seekValueTxtParams = (MarginLayoutParams) seekValueTxt.getLayoutParams();
            seekValueTxtParams.width = (int) (screenWidth * 0.075f);
            seekValueTxt.setLayoutParams(seekValueTxtParams);
            seekValueTxt.setText(String.valueOf(alpha * 100 / 255));
            seekValueTxt.setTextColor(0xFFAAAAAA);
            seekValueTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);

            container.addView(seekView);

            LinearLayout horiContainer = new LinearLayout(mActivity);
            horiContainer.setOrientation(LinearLayout.HORIZONTAL);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            horiContainer.setLayoutParams(params);
            horiContainer.setClickable(false);
            container.addView(horiContainer);

            mView.setClickable(true);

            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            MyVwTouchListener touochListener = new MyVwTouchListener(mDialog, screenWidth);

            ArrayList<Integer> bgColorList = new ArrayList<>();
            // bgColorList and colorList are parallel: index i holds the swatch ring color and the
            // text color of option i.
            bgColorList.add(0x50FFFFFF);
            bgColorList.add(0x50888888);
            bgColorList.add(0xFF333333);
            bgColorList.add(0x507B886F);
            bgColorList.add(0x50955256);
            bgColorList.add(0x503B5074);
            bgColorList.add(0x50867297);
            bgColorList.add(0x50EDB047);

            ArrayList<Integer> colorList = new ArrayList<>();
            colorList.add(Color.WHITE);
            colorList.add(Color.GRAY);
            colorList.add(Color.BLACK);
            colorList.add(0xFF7B886F);
            colorList.add(0xFF955256);
            colorList.add(0xFF3B5074);
            colorList.add(0xFF867297);
            colorList.add(0xFFEDB047);
            //////////////////////////////////////
            //颜色选项
            //选项容器边长，左右外边距，图标边长
            for (int i = 0; i <= 7; i++) {
                int btnContainerL = (int) (screenWidth * 0.085f);
                int lytMW = (int) (screenWidth * 0.013f);
                int btnL = (int) (screenWidth * 0.06f);
                RelativeLayout btnContainer = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(btnContainerL, btnContainerL);

                //使用setMargins方法设置外边距
                lytParams.setMargins(lytMW, 0, lytMW, 0);
                btnContainer.setLayoutParams(lytParams);

                ImageView btn = new ImageView(mActivity);
                btn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                btn.setBackgroundColor(Color.TRANSPARENT);

                // Each swatch bitmap is drawn from the pair at index i, colorL-style at btnL size.
                btn.setImageBitmap(MyBitmapUtil.getCircleBmp(bgColorList.get(i), colorList.get(i), btnL));

                btn.setClickable(false);
                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnL, btnL);
                btnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                btn.setLayoutParams(btnParams);
                btnContainer.addView(btn);

                horiContainer.addView(btnContainer);

                btnContainer.setClickable(true);
                btnContainer.setOnTouchListener(touochListener);
                // The listener gets the sheet but does not close it, so several colors can be
                // tried in turn.
                btnContainer.setOnClickListener(new ClickTxtColorOptionListener(bgColorList.get(i), colorList.get(i), mDialog));
            }
            //////////////////////////////////////

            container.setOnTouchListener(touochListener);
            mView.setOnTouchListener(touochListener);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();


            Window w = mDialog.getWindow();
            //这段代码的作用使弹出的窗口与外界界面同宽
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    //状态栏透明和间距处理
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    //全屏布局并使用浅色状态栏
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    //重置底部边距
                    containerParams.bottomMargin = navigationBarH + containerMB;
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {

                }
            }

            //设置dialog窗口弹窗动画
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        } catch (Exception e) {
            // Unlike the other builders, this one shows its exception message.
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    /**
     * False before the first showDialog and after close or confirm, which set mDialog to null;
     * after back or an outside tap mDialog remains but reports not showing.
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * Only read in showDialog, so set it before opening the dialog.
     */
    public void setWindowAnimations(int resId) {
        this.windowAnimations = resId;
    }

    /**
     * Called from MyDismissListener before the bitmaps are recycled.
     */
    public void setDialogDismissListener(DialogDismissListener listener) {
        mDialogDismissListener = listener;
    }

    //处理Handler消息
    private void handlerMy(Message msg) {
        // Runs on MyHandler's thread, so it may touch views. Font completion loads the file and
        // applies it; the progress codes drive mMyProgressDialog.
        try {
            switch (msg.what) {
                // Forwards to the registered ZoomLongClickListener, if any.
                case MSG_HANDLE_LONG_CLICK:
                    if (mZoomLongClickListener != null) {
                        mZoomLongClickListener.longClick();
                    }
                    break;
                case MSG_HANDLE_TOAST:
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                // Same flag-to-name mapping as downloadFont, so the file just written is the one
                // loaded.
                case MSG_DOWNLOAD_COMPLISH: {
                    //字体下载完成，加载并应用
                    int flag = msg.arg1;
                    String fontName = "";
                    switch (flag) {
                        case 1:
                            fontName = "font1.ttf";
                            break;
                        case 2:
                            fontName = "font2.ttf";
                            break;
                        case 3:
                            fontName = "font3.ttf";
                            break;
                    }
                    // If createFromFile throws, the outer catch skips the rest and nothing
                    // changes.
                    mTypeface = Typeface.createFromFile(FontUtil.getFontFile(mActivity, fontName));
                    if (mTypeface != null) {
                        typefaceBtn.setTypeface(mTypeface, Typeface.NORMAL);
                        // Bold and italic buttons are hidden because addTxtToBmp applies those
                        // toggles only for typeface 0.
                        typeface = flag;
                        boldBtn.setVisibility(View.GONE);
                        italicBtn.setVisibility(View.GONE);
                        addTxtToBmp(false, false, false, 0, 0, 1);
                    }
                    break;
                }
                case MSG_SHOW_PROGRESS:
                    // Opens the progress dialog with 30000 passed to showProgress.
                    mMyProgressDialog.showProgress(30000);
                    break;
                case MSG_HIDE_PROGRESS:
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the main dialog and drops the reference; the dismiss listener still runs the
     * cleanup.
     */
    private void dialogDismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    //回调接口/////////////////
    //============================

    public void setZoomLongClickListener(ZoomLongClickListener listener) {
        // Called from handlerMy when a MSG_HANDLE_LONG_CLICK message arrives.
        this.mZoomLongClickListener = listener;
    }

    /**
     * Runs after the reset animation ends and makes its end state real: it clamps width to
     * screenWidth..maxW, moves the horizontal offset so no gap shows at either edge, and sets the
     * margins; vertical position is centre plus centerOfImgOffsetY.
     */
    private void refreshImgLayoutParamsAfterAnim() {
        try {
            if (imageViewW > maxW) {////恢复到最大状态
                //超过最大限度则固定不放大
                imageViewW = maxW;
                //偏移距离
                int imageViewMW = (this.screenWidth - imageViewW) / 2;
                // Example: screen 1080 and width 3240 give a side margin of -1080; with offset
                // 1200 the left margin is 120 > 0, so the view is pinned to the left edge and the
                // offset clamped to 1080.
                int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

                imageViewParam.width = imageViewW;
                // Height follows the view's own aspect ratio, rateOfImgHW.
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                imageViewParam.height = imageViewH;

                if (leftMargin > 0) {//不允许白边
                    imageViewParam.leftMargin = 0;
                    imageViewParam.rightMargin = rightMargin + leftMargin;
                    centerOfImgOffsetX = -imageViewMW;
                } else if (rightMargin > 0) {//不允许白边
                    imageViewParam.leftMargin = leftMargin + rightMargin;
                    imageViewParam.rightMargin = 0;
                    centerOfImgOffsetX = imageViewMW;
                } else {
                    imageViewParam.leftMargin = leftMargin;
                    imageViewParam.rightMargin = rightMargin;
                }

                // Half the height difference, negative when the view is taller than the image
                // area, centres it vertically before the offset is added.
                int marginH = ((this.imgViewHeight - imageViewH) / 2);

                imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
                imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
            } else if (imageViewW < screenWidth) {
                // Narrower than the screen snaps back to exact screen width and drops the
                // horizontal offset; the vertical margins use no offset in this branch.
                imageViewW = screenWidth;
                centerOfImgOffsetX = 0;
                imageViewParam.width = imageViewW;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                imageViewParam.height = imageViewH;

                int marginH = ((this.imgViewHeight - imageViewH) / 2);

                imageViewParam.topMargin = mLytTitleH + marginH;
                imageViewParam.bottomMargin = mLytBottomH + marginH;

                imageViewParam.leftMargin = 0;
                imageViewParam.rightMargin = 0;
            } else {
                // Width already in range: only the horizontal edge check is needed.
                int imageViewMW = (this.screenWidth - imageViewW) / 2;
                int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                int marginH = ((this.imgViewHeight - imageViewH) / 2);

                if (leftMargin > 0) {//不允许白边
                    imageViewParam.leftMargin = 0;
                    imageViewParam.rightMargin = rightMargin + leftMargin;
                    centerOfImgOffsetX = -imageViewMW;
                } else if (rightMargin > 0) {//不允许白边
                    imageViewParam.leftMargin = leftMargin + rightMargin;
                    imageViewParam.rightMargin = 0;
                    centerOfImgOffsetX = imageViewMW;
                }

                imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
                imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
            }
            // The animation was kept with fillAfter; clearing it before the new layout keeps the
            // animated transform from being applied on top of the new margins.
            imageView.clearAnimation();
            imageView.setLayoutParams(imageViewParam);
        } catch (Exception e) {

        }
    }

    /**
     * Animates imageView back into range over 350 ms with deceleration: scale to maxW or
     * screenWidth when out of bounds, plus a shift that closes any edge gap. It starts only when
     * fewer than two pointers are down and no reset is running, and RefreshAnimListener applies
     * the final layout.
     */
    private void refreshImgLayoutParams(MotionEvent ev) {
        try {
            if (this.downCount < 2 && !animLock) {
                AnimationSet mAnimation = new AnimationSet(true);
                mAnimation.setInterpolator(new DecelerateInterpolator());
                // fillAfter holds the last frame until refreshImgLayoutParamsAfterAnim sets the
                // matching layout.
                mAnimation.setFillAfter(true);
                mAnimation.setAnimationListener(new RefreshAnimListener());
                mAnimation.setDuration(duration);

                if (imageViewW > maxW) {
                    //计算缩放率
                    float toScaleRate = ((float) maxW) / imageViewW;
                    //超过最大限度则恢复到最大可放大值
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // Scales about the view centre, e.g. from width 3600 to maxW 3240 by 0.9.
                    mAnimation.addAnimation(mScaleAnimation);

                    // Margins are computed for the target width maxW, so the shift is measured
                    // against the clamped size.
                    int imageViewMW = (this.screenWidth - maxW) / 2;
                    int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                    int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

                    if (leftMargin > 0) {//不允许白边
                        // A positive left margin means a gap on the left, so the view shifts left
                        // by that much.
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);

                    } else if (rightMargin > 0) {//不允许白边
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);
                    }
                } else if (imageViewW < screenWidth) {
                    //计算缩放率
                    float toScaleRate = ((float) screenWidth) / imageViewW;
                    //恢复到默认大小，左右不允许有白边
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    // Scales up about the centre to exactly screen width.
                    mAnimation.addAnimation(mScaleAnimation);

                    // Moves the centre back to the origin by undoing both offsets.
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -centerOfImgOffsetX, 0, -centerOfImgOffsetY);
                    mAnimation.addAnimation(mTranslateAnimation);
                } else {
                    // Width in range: only a shift to close an edge gap, e.g. screen 1080, width
                    // 1500, offset 300 gives left margin 90 and a shift of -90.
                    int imageViewMW = (this.screenWidth - imageViewW) / 2;
                    int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                    int rightMargin = imageViewMW - (int) centerOfImgOffsetX;

                    if (leftMargin > 0) {//不允许白边
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);

                    } else if (rightMargin > 0) {//不允许白边
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);
                    }
                }

                // With no animation added, the empty set still runs its listener, so the lock and
                // the layout refresh happen the same way.
                imageView.startAnimation(mAnimation);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Computes how far the view centre may move vertically while the picture still covers the
     * image area: half of the visible bitmap height over imgViewHeight, or 0 if it is not taller.
     * Width is capped at maxW first.
     */
    private void setMaxCenterOfImgOffsetY() {
        int w = imageViewW;
        if (w > maxW) w = maxW;
        int imageViewH = (int) (w * rateOfImgHW);

        //求Bmp显示的高度
        int visualBitmapH;
        // If the bitmap is relatively taller than the view it fills the view's height; otherwise
        // its visible height is width * rateOfBmpHW.
        if (rateOfBmpHW > rateOfImgHW) visualBitmapH = imageViewH;
        else visualBitmapH = (int) (w * rateOfBmpHW);

        // Example: visible height 2100 and area 1500 give a limit of 300 px either way.
        if ((visualBitmapH - imgViewHeight) > 0) {
            //最大位移距离，保证中心点偏移后仍然是覆盖在屏幕上的
            maxCenterOfImgOffsetY = Math.abs((visualBitmapH - imgViewHeight) / 2);
        } else {
            maxCenterOfImgOffsetY = 0;
        }
    }

    /**
     * Records the midpoint of the first two pointers, or the single pointer's position, in view
     * coordinates, then recomputes the vertical offset limit.
     */
    private void setCenterOf2Points(MotionEvent ev) {
        try {
            if (downCount > 1) {
                centerOf2PointX = (ev.getX(0) + ev.getX(1)) / 2;
                centerOf2PointY = (ev.getY(0) + ev.getY(1)) / 2;
            } else if (downCount == 1) {
                centerOf2PointX = ev.getX();
                centerOf2PointY = ev.getY();
            }

            // Runs on every call, so the limit tracks the current width.
            setMaxCenterOfImgOffsetY();

        } catch (Exception e) {
        }
    }

    /**
     * Screen-coordinate form of the mapping below.
     */
    private BezierUtil.MyPoint getPointOfBmp(MotionEvent ev) {
        float pointX = ev.getRawX();
        float pointY = ev.getRawY();
        return getPointOfBmp(pointX, pointY);
    }

    /**
     * Maps a screen point to bitmap pixels. It takes the view's screen position, scales back to an
     * unzoomed screen-wide view, removes the letterbox gap, then scales to bitmap size. Example:
     * screen 1080, area 1500, bitmap 2160x1620, unzoomed: shown height 810, gap (1500 - 810) / 2 =
     * 345, so a touch 500 px below the view top gives (500 - 345) * 2160 / 1080 = 310.
     */
    private BezierUtil.MyPoint getPointOfBmp(float pointX, float pointY) {
        int[] outLocation = new int[2];
        imageView.getLocationOnScreen(outLocation);
        int w = oriBmp.getWidth();
        int h = oriBmp.getHeight();
        BezierUtil.MyPoint point;
        // The equal case also maps by width, matching onTouch1Fingers.
        if (rateOfImgHW >= rateOfBmpHW) {//说明按宽度来等比例放大
            float bmpX = (pointX - outLocation[0]) * (oriBmp.getWidth()) / imageViewW;
            float bmpY = ((pointY - outLocation[1]) * (screenWidth) / imageViewW) - (imgViewHeight - (screenWidth * h / w)) / 2;
            bmpY = w * bmpY / screenWidth;
            point = new BezierUtil.MyPoint(bmpX, bmpY);
        } else {//说明按高度来等比例放大
            float bmpX = ((pointX - outLocation[0]) * (screenWidth) / imageViewW) - (screenWidth - (imgViewHeight * w / h)) / 2;
            bmpX = h * bmpX / imgViewHeight;
            float bmpY = (pointY - outLocation[1]) * (screenWidth) / imageViewW;
            bmpY = h * bmpY / imgViewHeight;
            point = new BezierUtil.MyPoint(bmpX, bmpY);
        }

        return point;
    }

    /**
     * Turns the finger's raw-screen movement since ACTION_DOWN into a bitmap-pixel offset and
     * redraws with it. The picture's fitted side sets the scale: a 2160 px wide bitmap filling a
     * 1080 px screen turns a 100 px drag into 200 px.
     */
    private void onTouch1Fingers(MotionEvent event) {
        try {
            float x = event.getRawX() - downX;
            float y = event.getRawY() - downY;

            //将屏幕位移换算为bitmap上的位移
            if (rateOfImgHW >= rateOfBmpHW) {
                x = oriBmp.getWidth() * x / screenWidth;
                y = oriBmp.getWidth() * y / screenWidth;
            } else {
                x = oriBmp.getHeight() * x / imgViewHeight;
                y = oriBmp.getHeight() * y / imgViewHeight;
            }

            // The offset is relative to txtX/txtY and is not stored, so each move event redraws
            // from the committed position.
            addTxtToBmp(false, false, false, x, y, 1);
        } catch (Exception e) {
        }
    }

    // 处理多指情况下的滑动操作
    private void handleTouchMove(MotionEvent event) {
        // A single finger drags only if the gesture never had a second pointer; exactly two
        // pointers pinch, and three or more do nothing.
        try {
            if (this.downCount == 1 && this.onlyOneDown) {
                onTouch1Fingers(event);
            } else if (this.downCount == 2) {
                onTouch2Fingers(event);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Resets ratios and gesture state for a new bitmap. imageViewW is zeroed here and then set to
     * screenWidth by showDialog.
     */
    private void initialParams(Bitmap bmp) {
        this.animLock = false;
        this.rateOfImgHW = ((float) imgViewHeight) / screenWidth;//imageView高宽比
        this.rateOfBmpHW = ((float) bmp.getHeight()) / bmp.getWidth();//bitmap高宽比

        this.downCount = 0;
        this.isReGetPointsInfoBeforeMove = false;
        this.distanceOf2Point = 0;
        this.centerOf2PointX = 0;
        this.centerOf2PointY = 0;
        this.centerOfImgOffsetX = 0;
        this.centerOfImgOffsetY = 0;
        this.imageViewW = 0;
    }

    //双指缩放文字大小
    private void onTouch2Fingers(MotionEvent ev) {
        // Scales the text by the change in finger spread since the previous event. Example: spread
        // from 200 to 230 gives 1.15; any single step is held to 0.8..1.2, and the baseline moves
        // forward each time so the steps compound in mTextSize.
        try {
            float d = MathUtil.calculateDistanceOf2Point(downCount, ev);
            float offsetD = d - distanceOf2Point;
            float rate = Math.max(Math.min(1 + (offsetD / (distanceOf2Point)), 1.2f), 0.8f);
            addTxtToBmp(false, false, false, 0, 0, rate);
            distanceOf2Point = d;
        } catch (Exception e) {
        }
    }

    //dialog消失接口/////////////////
    public interface DialogDismissListener {
        /**
         * Called first in MyDismissListener, before imageView and the bitmaps are released.
         */
        void dismiss();
    }
    //====================

    //长按回调接口/////////////////////
    public interface ZoomLongClickListener {
        /**
         * Invoked from handlerMy for MSG_HANDLE_LONG_CLICK, on the handler's thread.
         */
        void longClick();
    }
    //============================

    private static class DownloadFontRunnable implements Runnable {
        /**
         * Weak reference, so a running download does not keep the dialog object reachable.
         */
        private WeakReference<AddTxtToImgDialog> reference;
        private int flag;

        DownloadFontRunnable(AddTxtToImgDialog mAddTxtToImgDialog, int flag) {
            reference = new WeakReference<>(mAddTxtToImgDialog);
            this.flag = flag;
        }

        @Override
        public void run() {
            // Runs the whole download on this worker thread.
            reference.get().downloadFont(flag);
        }
    }

    /**
     * Routes messages from worker threads to handlerMy on the looper of the thread that created
     * it. It holds the dialog weakly, so queued messages do not keep it reachable; messages that
     * arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddTxtToImgDialog> reference;

        MyHandler(AddTxtToImgDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddTxtToImgDialog dialog = reference.get();

            if (dialog != null)
                dialog.handlerMy(msg);
        }
    }

    //私有内部类/////////////////////
    //===========================
    private class MyTouchListener implements View.OnTouchListener {
        /**
         * Time of ACTION_DOWN, used in the tap check on ACTION_UP.
         */
        private long touchDownTs = 0;

        private final float checkMoveDistance = screenWidth * 0.006f;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                // Masking keeps the pointer index out of the action, so second-finger down and up
                // match their cases.
                switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN://第一根手指按下
                        startRecLongClick = true;
                        downY = ev.getRawY();
                        downX = ev.getRawX();
                        touchDownTs = System.currentTimeMillis();
                        onlyOneDown = true;
                        // A new gesture always starts from one pointer, whatever was left from the
                        // previous one.
                        downCount = 1;
                        setCenterOf2Points(ev);
                        break;
                    case MotionEvent.ACTION_UP:
                        //松开后，判断有没有缩放过，有则还原
                        startRecLongClick = false;
                        // Zeroed before refreshImgLayoutParams so its fewer-than-two-pointers
                        // check passes.
                        downCount = 0;
                        refreshImgLayoutParams(ev);

                        // Lifting the last finger of a multi-finger gesture skips both the tap
                        // check and the commit here.
                        if (onlyOneDown) {
                            //短按且移动距离小则视为点击，打开编辑框
                            long nowTs = System.currentTimeMillis();
                            upY = ev.getRawY();
                            upX = ev.getRawX();

                            // Tap = under 200 ms and under 3% of screen width moved, e.g. 32 px at
                            // 1080; a tap reopens the editor.
                            if (nowTs - touchDownTs < 200 && Math.sqrt(Math.pow(upY - downY, 2) + Math.pow(upX - downX, 2)) < (int) (screenWidth * 0.03f))
                                showEditTotalDialog();

                            //保存文字的最新位置
                            txtX = latestTxtX;
                            // The dragged position becomes the committed one, so the next drag
                            // starts from here.
                            txtY = latestTxtY;
                            // Redraw with zero offset so the image matches the committed state.
                            addTxtToBmp(false, false, false, 0, 0, 1);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Drag or pinch depending on pointer count and onlyOneDown.
                        handleTouchMove(ev);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        //downCount代表屏幕被接触的点数
                        startRecLongClick = false;
                        onlyOneDown = false;
                        // Commits any drag before the count goes up, so the pinch works on text
                        // where the drag left it.
                        txtX = latestTxtX;
                        txtY = latestTxtY;
                        addTxtToBmp(false, false, false, 0, 0, 1);
                        downCount++;
                        // Sets the baseline spread that onTouch2Fingers measures from.
                        distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, ev);
                        setCenterOf2Points(ev);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        //抬起一个手指后，重新刷新两点信息
                        startRecLongClick = false;
                        // One pointer fewer; the spread and centre are refreshed for the pointers
                        // that remain.
                        downCount--;
                        distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, ev);
                        setCenterOf2Points(ev);
                        refreshImgLayoutParams(ev);
                        isReGetPointsInfoBeforeMove = true;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }

            // Returns false so the view's own handling also runs; see the setClickable call in
            // showDialog.
            return false;
        }
    }

    /**
     * One listener for all buttons on the main dialog, told apart by view id. Style toggles flip
     * their flag, dim the button to disableAlpha when off and redraw at once.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    // Close discards the edit; the dismiss listener still recycles the bitmaps.
                    case R.id.dialog_add_txt_to_bmp_title_close:
                        if (mDialog != null) {
                            new VibratorUtil(mActivity).startVibrator();
                            mDialog.dismiss();
                            mDialog = null;
                        }

                        break;
                    case R.id.dialog_add_txt_to_bmp_title_confirm:
                        new VibratorUtil(mActivity).startVibrator();

                        if (mImgProcessBtnListener != null && destBmp != null) {
                            // A copy is handed out because dismissing the dialog recycles destBmp.
                            mImgProcessBtnListener.confirm(destBmp.copy(destBmp.getConfig(), true));
                        }

                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case R.id.dialog_add_txt_to_bmp_typeface_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        showSelectTypefaceDialog();
                        break;
                    case R.id.dialog_add_txt_to_bmp_edit_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        showEditTotalDialog();
                        break;
                    case R.id.dialog_add_txt_to_bmp_stroke_color_container:
                        new VibratorUtil(mActivity).startVibrator();
                        showSelectColorDialog();
                        break;
                    case R.id.dialog_add_txt_to_bmp_alignment_btn:
                        showAlignDialog();
                        break;
                    case R.id.dialog_add_txt_to_bmp_bold_btn:
                        new VibratorUtil(mActivity).startVibrator();

                        // Off dims the button to 35% opacity; on restores full opacity.
                        if (bold) {
                            bold = false;
                            boldBtn.setAlpha(disableAlpha);
                        } else {
                            bold = true;
                            boldBtn.setAlpha(1f);
                        }

                        addTxtToBmp(false, false, false, 0, 0, 1);
                        break;
                    case R.id.dialog_add_txt_to_bmp_italic_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        if (italic) {
                            italic = false;
                            italicBtn.setAlpha(disableAlpha);
                        } else {
                            italic = true;
                            italicBtn.setAlpha(1f);
                        }

                        addTxtToBmp(false, false, false, 0, 0, 1);
                        break;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Cleanup for every way the main dialog can close: notify the listener, allow showDialog
     * again, release imageView, restore the status bar flag and recycle both bitmaps.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onDismiss(DialogInterface dialog) {
            try {
                if (mDialogDismissListener != null)
                    mDialogDismissListener.dismiss();
                // Reset here rather than in the click handlers, so back-key and outside-tap closes
                // also allow a new session.
                isDialogShowing = false;

                MyBitmapUtil.setImageViewNull(imageView);

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        // Sets the activity's system UI visibility to the light-status-bar flag
                        // alone, undoing what showDialog cleared.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } catch (Exception e) {
                }

                // Both bitmaps are owned by this class and are null after this; a later confirm
                // copy would find destBmp null.
                if (oriBmp != null) {
                    oriBmp.recycle();
                    oriBmp = null;
                }

                if (destBmp != null) {
                    destBmp.recycle();
                    destBmp = null;
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Set by showDialog, cleared by MyDismissListener.
     */
    private boolean isDialogShowing = false;
    /**
     * The main dialog; close and confirm null it, while back or outside taps leave the dismissed
     * instance here.
     */
    private Dialog mDialog;

    /**
     * Applies opacity live as the slider moves and mirrors the value in the label.
     */
    private class OnFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        TextView seekValueTxt;

        OnFilterSeekBarListener(TextView seekValueTxt) {
            this.seekValueTxt = seekValueTxt;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try

            {
                // Progress 50 gives 50 * 255 / 100 = 127 with integer division; 100 gives 255.
                alpha = progress * 255 / 100;
                addTxtToBmp(false, false, false, 0, 0, 1);
                seekValueTxt.setText(String.valueOf(progress));

            } catch (Exception e) {

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Empties the input field only; the text on the picture is untouched until confirm.
     */
    private class ClearEditTotalListener implements View.OnClickListener {
        EditText contentTxt;

        ClearEditTotalListener(EditText contentTxt) {
            this.contentTxt = contentTxt;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                contentTxt.setText("");
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Handles a typeface choice. Code 0 switches to the system face and shows bold/italic when
     * there is text. Code 1 loads font1.ttf if it is on disk, otherwise starts a download when the
     * network is up and no activity-wide download flag is set.
     */
    private class ChangeTypefaceListener implements View.OnClickListener {
        /**
         * The typeface sheet; shadows the outer mDialog, so dismissing it never touches the main
         * dialog.
         */
        Dialog mOptionDialog;
        int flag;

        ChangeTypefaceListener(Dialog mDialog, int flag) {
            this.mOptionDialog = mDialog;
            this.flag = flag;
        }

        /**
         * Nulls the reference so a second call does nothing.
         */
        private void dismissDialog() {
            if (mOptionDialog != null) {
                mOptionDialog.dismiss();
                mOptionDialog = null;
            }
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                switch (flag) {
                    case 0:
                        dismissDialog();
                        typefaceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        typeface = flag;
                        addTxtToBmp(false, false, false, 0, 0, 1);

                        // Bold/italic show again only if there is text to style.
                        if (txtContent.trim().isEmpty()) {
                            boldBtn.setVisibility(View.GONE);
                            italicBtn.setVisibility(View.GONE);
                        } else {
                            boldBtn.setVisibility(View.VISIBLE);
                            italicBtn.setVisibility(View.VISIBLE);
                        }

                        break;
                    case 1:
                        // If the file exists but createFromFile returns null, the sheet stays open
                        // and nothing changes.
                        if (FontUtil.checkFontExists(mActivity, "font1.ttf")) {
                            mTypeface = Typeface.createFromFile(FontUtil.getFontFile(mActivity, "font1.ttf"));
                            if (mTypeface != null) {
                                typefaceBtn.setTypeface(mTypeface, Typeface.NORMAL);
                                typeface = flag;
                                dismissDialog();
                                boldBtn.setVisibility(View.GONE);
                                italicBtn.setVisibility(View.GONE);
                                addTxtToBmp(false, false, false, 0, 0, 1);
                            }
                        } else {
                            // When the activity's getDownloadFontFlag() is true, only the wait
                            // message is shown.
                            if (!mActivity.getDownloadFontFlag()) {
                                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                                    dismissDialog();
                                    // The sheet closes first; the font is applied later by
                                    // handlerMy once the download posts MSG_DOWNLOAD_COMPLISH.
                                    new Thread(new DownloadFontRunnable(AddTxtToImgDialog.this, flag)).start();
                                } else {
                                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                                }
                            } else {
                                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait), screenWidth);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies one color swatch: stores the text color, repaints the toolbar swatch with the chosen
     * pair and redraws.
     */
    private class ClickTxtColorOptionListener implements View.OnClickListener {
        int bgColor;
        int color;
        Dialog mDialog;

        ClickTxtColorOptionListener(int bgColor, int color, Dialog dialog) {
            this.bgColor = bgColor;
            this.color = color;
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // Picking the current color again does nothing, not even a redraw.
                if (strokeColorInt != color) {
                    strokeColorInt = color;
                    strokeColor.setImageBitmap(MyBitmapUtil.getCircleBmp(bgColor, color, colorL));
                    addTxtToBmp(false, false, false, 0, 0, 1);
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Confirms the editor: closes its sheet, stores the text, draws it and updates which toolbar
     * buttons are visible.
     */
    private class EditTotalConfirmListener implements View.OnClickListener {
        EditText contentTxt;
        /**
         * The editor sheet; shadows the outer mDialog, so only the sheet closes.
         */
        Dialog mDialog;

        EditTotalConfirmListener(Dialog mDialog, EditText contentTxt) {
            this.contentTxt = contentTxt;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }

                // Stored even when empty; addTxtToBmp then shows a clean copy if text had been
                // drawn.
                txtContent = contentTxt.getEditableText().toString();

                // Later edits keep the position and size; only the first placement centres the
                // text and resets the size to 5% of the width.
                if (draw) {
                    addTxtToBmp(false, false, false, 0, 0, 1);
                } else {
                    draw = true;
                    addTxtToBmp(true, true, true, 0, 0, 1);
                }

                // Alignment matters only between lines of different width, so the button is shown
                // only for multi-line text and its icon follows txtAlign.
                if (txtContent.contains("\n")) {
                    alignmentBtn.setVisibility(View.VISIBLE);
                    switch (txtAlign) {
                        case -1:
                            alignmentBtn.setImageResource(R.drawable.align_left);
                            break;
                        case 0:
                            alignmentBtn.setImageResource(R.drawable.align_center);
                            break;
                        case 1:
                            alignmentBtn.setImageResource(R.drawable.align_right);
                            break;
                    }
                } else {
                    alignmentBtn.setVisibility(View.GONE);
                }

                // Bold/italic only for non-empty text in the system face, matching what
                // addTxtToBmp applies.
                if (txtContent.trim().isEmpty()) {
                    boldBtn.setVisibility(View.GONE);
                    italicBtn.setVisibility(View.GONE);
                } else {
                    if (typeface == 0) {
                        boldBtn.setVisibility(View.VISIBLE);
                        italicBtn.setVisibility(View.VISIBLE);
                    } else {
                        boldBtn.setVisibility(View.GONE);
                        italicBtn.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
            }
        }

    }

    /**
     * Applies one alignment code from the sheet, updates the toolbar icon and redraws; the sheet
     * stays open.
     */
    private class ClickAlignListener implements View.OnClickListener {
        int align = 0;

        ClickAlignListener(int align) {
            this.align = align;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // Choosing the current alignment again does nothing.
                if (txtAlign != align) {
                    txtAlign = align;

                    switch (txtAlign) {
                        case -1:
                            alignmentBtn.setImageResource(R.drawable.align_left);
                            break;
                        case 0:
                            alignmentBtn.setImageResource(R.drawable.align_center);
                            break;
                        case 1:
                            alignmentBtn.setImageResource(R.drawable.align_right);
                            break;
                    }

                    addTxtToBmp(false, false, false, 0, 0, 1);
                }

            } catch (Exception ex) {
            }
        }

    }

    /**
     * Forwards keyboard events to the estimate kept in keyBoardBlockH and ParamsUtil.
     */
    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

        @Override
        public void onKeyboardShow(int heightDifference) {
            //显示键盘时触发
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            // A hide event with a change over 25% of screen width (270 px at 1080) is still
            // treated as a visible keyboard; smaller changes are stored as the hide height.
            if (heightDifference > (int) (screenWidth * 0.25f)) {
                onMyKeyboardShow(heightDifference);
            } else
                onMyKeyboardHide(heightDifference);
        }
    }

    /**
     * Brackets the reset animation: locks further resets while it runs and applies the real layout
     * when it ends.
     */
    private class RefreshAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // Blocks refreshImgLayoutParams from stacking animations.
            animLock = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Layout first, then unlock, so a new reset never starts before the previous end state
            // has been applied.
            refreshImgLayoutParamsAfterAnim();
            animLock = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
