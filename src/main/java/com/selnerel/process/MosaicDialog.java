/*
 * Lets the user blur chosen regions of a bitmap in a full-screen dialog, with pinch and double-tap
 * zoom, undo and redo, a hold-to-compare button and pickers for stroke shape and width. A
 * one-finger drag past a small threshold maps touch points into bitmap coordinates, fills a mask
 * of the stroke with a blur computed on a background thread, and previews the result in destBmp.
 * When the finger lifts, the stroke becomes a layer in mosaicBmpList, tempBmp takes the preview
 * and a fresh blur starts. Undo and redo rebuild from oriBmp plus the layers up to operationPos,
 * and confirm passes a copy of destBmp to the listener.
 */
package com.selnerel.process;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.my.filter.FastBlurUtil;
import com.my.other.BezierUtil;
import com.my.other.BezierUtil.MyPoint;
import com.my.other.MathUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Not a Dialog subclass: it creates and owns a Dialog in showDialog and keeps every bitmap, zoom
 * value and gesture flag as fields. One instance therefore serves one showing at a time.
 * isDialogShowing blocks a second showDialog, and MyDismissListener frees the bitmaps and resets
 * the undo state so the instance can be shown again.
 */
public class MosaicDialog {
    /**
     * Top margin given to the image layout in showDialog; set it through setTitleMarginTop before
     * showing, because later changes are not applied to a dialog already built.
     */
    private int titleMarginTop = 0;
    // 最大放大比率
    private float zoomRate = 3;
    // 双击图片放大比率
    private float doubleClickZoomRate = 2;
    // 接口

    private ImgProcessBtnListener mImgProcessBtnListener = null;

    // 顶部按钮距顶部距离
    private int titleBtnMarginTop = 0;
    // 窗口是否正在被显示
    private boolean isDialogShowing = false;
    // 背景颜色
    private int viewBgColor = 0xffe8e8e8;

    /**
     * Supplies the window, inflater and vibrator context. Its own window's status-bar flags are
     * changed while the dialog is open and set again on dismiss.
     */
    private Activity mActivity = null;
    /**
     * Theme for the main dialog, read only when showDialog creates it, so setDialogStyle must be
     * called first.
     */
    private int style = R.style.full_sereen_dialog;

    /**
     * Heights of the title and bottom bars. Every layout update of the image view adds them to its
     * top and bottom margins, so the image box stays between the two bars at any zoom.
     */
    private int mLytBottomH, mLytTitleH;
    /**
     * Screen size in pixels. screenWidth is the base unit for nearly every size here and counts as
     * zoom 1x: an image view exactly screenWidth wide is unzoomed.
     */
    private int screenWidth, screenHeight;
    /**
     * Added to the bottom margins of the button row and the picker containers on API 21 and up,
     * where the windows lay out under the navigation bar.
     */
    private int navigationBarH;
    // 描边宽度（视觉效果）
    private int visualStrokeWidth, visualStrokeWidthMax;
    // 最大图片宽度
    private int maxW;
    // 描边宽度（真实个数值）
    private int strokeWidth = 80;

    /**
     * Position codes. They are also reused as case labels for shape numbers 1 to 3 in both shape
     * pickers, next to SHRINK + n for the higher numbers.
     */
    private final int LEFT = 1, MIDDLE = 2, RIGHT = 3;
    // 1自由笔画，2直线，4椭圆，5矩形
    private int shape = 1;
    /**
     * Dot in the bottom bar that previews the chosen width; ClickStrokeWidthListener resizes it to
     * visualStrokeWidth and swaps its drawable.
     */
    private View mosaicStrokeWidth;
    /**
     * refreshBackAndForwardBtn only fades back and forward; the click handler checks operationPos
     * itself. compareBtn is also disabled, because it is driven by a touch listener.
     */
    private ImageButton forwardBtn, backBtn, compareBtn;
    /**
     * One transparent layer per finished stroke, each the size of oriBmp, holding blurred pixels
     * only inside the stroke's shape. Entries past operationPos are redo history and are recycled
     * as soon as a new stroke starts.
     */
    private ArrayList<Bitmap> mosaicBmpList = new ArrayList<Bitmap>();
    /**
     * Points of the stroke in progress, in bitmap coordinates. For shape 1 it is the whole
     * smoothed path; for the other shapes addPointToList keeps only the start point and the
     * current point.
     */
    private ArrayList<MyPoint> pointList = new ArrayList<MyPoint>();
    /**
     * Index of the last layer applied to the shown image; -1 means none, which is also the reset
     * value on dismiss. Undo and redo move it by one and drawMasaicLayar rebuilds the image from
     * it.
     */
    private int operationPos = -1;
    private ImageView imageView, shapeBtn;
    private ImageView closeUpImg;
    /**
     * oriBmp is the input, possibly downscaled, and the base for rebuilds and the compare view.
     * tempBmp is the committed image under the stroke in progress. destBmp is what the view shows
     * and what confirm copies out.
     */
    private Bitmap oriBmp = null, tempBmp = null, destBmp = null;
    /**
     * Written by runBlur on a worker thread and read on the UI thread, hence volatile. It stays
     * null until the first blur finishes, and drawMasaic draws nothing before that.
     */
    private volatile Bitmap blurBmp = null;
    /**
     * The bitmap that the most recently constructed BlurRunnable was given. runBlur compares
     * against it by identity to drop the results of older blurs.
     */
    private volatile Bitmap blurSrcBmp = null;
    /**
     * Alpha used for faded buttons in refreshBackAndForwardBtn.
     */
    private float disableAlpha = 0.35f;
    // 图片高度
    private int imgViewHeight;
    private int closeImgSide = 0;

    // 窗口过渡动画
    private int windowAnimations = R.style.dialogWindowAnim4;

    /**
     * The caller supplies the bar heights and screen metrics in pixels. showDialog later takes the
     * bitmap and the height of the image box.
     */
    public MosaicDialog(Activity mActivity, int mLytBottomH, int mLytTitleH, int screenWidth, int screenHeight, int navigationBarH) {
        this.mActivity = mActivity;
        this.mLytBottomH = mLytBottomH;
        this.mLytTitleH = mLytTitleH;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // 8% of the width, 86 px on a 1080 px screen, used as the title bar's top margin on API 21
        // and up, where the title draws under the status bar.
        this.titleBtnMarginTop = (int) (screenWidth * 0.08f);
        // Handler() binds to the Looper of the thread that runs this constructor, so messages are
        // handled on that thread.
        myHandler = new MyHandler(this);
        // Minimum spacing between freehand points in addPointToList; it is 16.2 on a 1080 px wide
        // screen and is compared directly with distances in bitmap coordinates.
        pointGap = screenWidth * 0.015f;
        // Steps from 3.3% to 3.6% to 4% of the width for appTxtSize 1, 2 and 3, and uses 4.2% for
        // any other value.
        this.titleTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f
                : MyApplication.appTxtSize == 2 ? screenWidth * 0.036f
                : MyApplication.appTxtSize == 3 ? screenWidth * 0.04f
                : screenWidth * 0.042f;
        this.navigationBarH = navigationBarH;
    }

    // 接口
    public void setImgProcessBtnListener(ImgProcessBtnListener mImgProcessBtnListener) {
        // May stay null; then confirm only closes the dialog without handing out a bitmap.
        this.mImgProcessBtnListener = mImgProcessBtnListener;
    }

    // 顶部按钮距顶部距离
    public void setTitleMarginTop(int titleMarginTop) {
        // Must be set before showDialog, which applies it once as the image layout's top margin.
        this.titleMarginTop = titleMarginTop;
    }

    // 背景色
    public void setViewBgColor(int viewBgColor) {
        // Read when showDialog builds the view, so a change applies to the next showing only.
        this.viewBgColor = viewBgColor;
    }

    // 整体主题
    public void setDialogStyle(int style) {
        // Passed to the Dialog constructor in showDialog, so it takes effect only from the next
        // showing.
        this.style = style;
    }


    /**
     * Runs on a BlurRunnable thread. It blurs a copy shrunk to 85% and scales the result back to
     * the source size, so blurBmp always matches the bitmap it came from. For example, 2000x1500
     * is blurred at 1700x1275 and returned at 2000x1500. A failure leaves the previous blurBmp in
     * place. When several blur threads run, only the one started last sets blurBmp.
     */
    private void runBlur(Bitmap bitmap) {
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // 0.85 on each side blurs about 72% of the pixels, since 0.85 × 0.85 = 0.7225.
            int sw = (int) (bitmap.getWidth() * 0.85f);
            int sh = (int) (bitmap.getHeight() * 0.85f);
            Bitmap t = Bitmap.createScaledBitmap(bitmap, sw, sh, true);
            t = FastBlurUtil.doBlur(t, 35, true);
            // Scaling back to w × h keeps blurBmp the same size as its source, which lets the
            // SRC_IN draws map it one-to-one.
            Bitmap result = Bitmap.createScaledBitmap(t, w, h, true);
            t.recycle();
            // The identity check and the write run under the instance lock. A result whose source
            // has since been replaced is recycled instead of published, so no other code ever
            // holds it.
            synchronized (this) {
                if (bitmap == blurSrcBmp) {
                    blurBmp = result;
                } else {
                    result.recycle();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * API 21 is targeted because the float overload of Canvas.drawOval used for shape 4 needs it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addMasaicBmpToList() {
        // Builds the undo layer for the finished stroke at oriBmp size, with the same mask steps
        // as drawMasaic, then appends it and clears pointList. With fewer than two points nothing
        // happens. If blurBmp is still null, the drawBitmap call throws and the exception is
        // swallowed, so no layer is added and the points stay.
        try {
            int pointSize = pointList.size();
            if (pointSize > 1) {
                int w = oriBmp.getWidth();
                int h = oriBmp.getHeight();
                Bitmap mosaicBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mosaicBmp);
                // Starts fully transparent, so only the stroke's pixels can receive blur in the
                // SRC_IN step.
                canvas.drawARGB(0, 0, 0, 0);
                Paint p = new Paint();
                p.setAntiAlias(true);// 设置画笔的锯齿效果。
                // The green only supplies alpha for the mask; SRC_IN below replaces it with blur
                // pixels, so the color itself never shows.
                p.setColor(Color.GREEN);
                p.setStrokeCap(Cap.ROUND);
                p.setStrokeJoin(Join.ROUND);

                // Shapes 1 and 2 stroke a path or line with strokeWidth and round caps. Shape 4
                // fills an oval and shape 5 fills and strokes a rectangle. For shapes 2, 4 and 5
                // the first two points are the endpoints or opposite corners.
                if (shape == 1) {
                    p.setStrokeWidth(strokeWidth);
                    p.setStyle(Style.STROKE);
                    Path path = new Path();// 创建路径
                    path.moveTo(pointList.get(0).x, pointList.get(0).y);
                    for (int i = 1; i < pointList.size(); i++) {
                        path.lineTo(pointList.get(i).x, pointList.get(i).y);
                    }
                    canvas.drawPath(path, p);
                } else if (shape == 2) {
                    p.setStrokeWidth(strokeWidth);
                    p.setStyle(Style.STROKE);
                    canvas.drawLine(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
                } else if (shape == 4) {
                    // The oval is filled, so strokeWidth does not matter for it; the bounding box
                    // from the two points alone sets its size.
                    p.setStrokeWidth(1);
                    p.setStyle(Style.FILL);
                    canvas.drawOval(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
                } else if (shape == 5) {
                    // MITER keeps the rectangle's stroked corners square, and FILL_AND_STROKE
                    // grows the rectangle by half of strokeWidth on every side.
                    p.setStrokeJoin(Join.MITER);
                    p.setStrokeWidth(strokeWidth);
                    p.setStyle(Style.FILL_AND_STROKE);
                    canvas.drawRect(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
                }
                // SRC_IN keeps each blur pixel only where the mask has alpha, so the layer ends up
                // blurred inside the shape and transparent outside it.
                p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                // blurBmp is stretched to oriBmp's size. Blurs are made from tempBmp or oriBmp
                // copies, which share that size, so the scale is normally 1.
                canvas.drawBitmap(blurBmp, new Rect(0, 0, blurBmp.getWidth(), blurBmp.getHeight()),
                        new RectF(0, 0, w, h), p);

                // Appended at the end; the ACTION_UP caller then sets operationPos to the new last
                // index.
                mosaicBmpList.add(mosaicBmp);
                pointList.clear();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the shown image after undo or redo. It copies oriBmp and draws layers 0 through
     * operationPos in order, so the result equals replaying those strokes. With operationPos -1 it
     * shows a copy of the original. Any other value outside the list leaves everything as it was.
     */
    private void drawMasaicLayar() {
        try {
            // The layer branch also requires blurBmp to be non-null, so a rebuild is skipped while
            // the first blur is still running.
            if (blurBmp != null && operationPos >= 0 && operationPos < mosaicBmpList.size()) {
                int w = tempBmp.getWidth();
                int h = tempBmp.getHeight();
                Bitmap posBitmap = oriBmp.copy(oriBmp.getConfig(), true);
                Canvas canvas = new Canvas(posBitmap);
                Paint p = new Paint();
                // Layers are drawn oldest first. With operationPos 1 and three layers, layers 0
                // and 1 appear and layer 2 stays as redo history.
                for (int i = 0; i <= operationPos; i++) {
                    Bitmap mosaicBmp = mosaicBmpList.get(i);
                    if (mosaicBmp != null) {
                        canvas.drawBitmap(mosaicBmp, new Rect(0, 0, mosaicBmp.getWidth(), mosaicBmp.getHeight()),
                                new RectF(0, 0, posBitmap.getWidth(), posBitmap.getHeight()), p);
                    }
                }
                // destBmp and tempBmp get separate copies so that the next preview, drawn into
                // destBmp, never alters the committed tempBmp.
                destBmp = posBitmap.copy(Bitmap.Config.ARGB_8888, true);
                tempBmp = posBitmap.copy(Bitmap.Config.ARGB_8888, true);
                imageView.setImageBitmap(destBmp);
                // posBitmap is no longer referenced after both copies, so it can be recycled here.
                posBitmap.recycle();
                // Starting a new blur of the rebuilt tempBmp means the next stroke blurs what is
                // now shown, not the image from before the undo.
                Runnable blurRunnable = new BlurRunnable(this, tempBmp);
                new Thread(blurRunnable).start();
            } else if (operationPos == -1) {
                // Back to the original: both working bitmaps are fresh copies of oriBmp, so oriBmp
                // itself is never drawn on.
                destBmp = oriBmp.copy(oriBmp.getConfig(), true);
                tempBmp = oriBmp.copy(oriBmp.getConfig(), true);
                imageView.setImageBitmap(destBmp);
                Runnable blurRunnable = new BlurRunnable(this, tempBmp);
                new Thread(blurRunnable).start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * API 21 is targeted for the float Canvas.drawOval overload used by shape 4.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void drawMasaic() {
        // Live preview, run on every single-finger move while allowDraw is set. It masks the whole
        // current stroke, fills the mask with blur, and draws that over a fresh copy of tempBmp
        // into destBmp. Because tempBmp does not change until the finger lifts, each call redraws
        // the stroke from scratch instead of stacking onto earlier previews.
        try {
            // 绘制
            if (blurBmp != null && pointList.size() > 1) {
                int w = tempBmp.getWidth();
                int h = tempBmp.getHeight();
                // The mask has tempBmp's size, and blurBmp is mapped into that same rectangle
                // below.
                Bitmap mosaicBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(mosaicBmp);
                Paint p = new Paint();
                p.setAntiAlias(true);// 设置画笔的锯齿效果。
                p.setColor(Color.GREEN);
                p.setStrokeCap(Cap.ROUND);
                p.setStrokeJoin(Join.ROUND);

                if (shape == 1) {
                    p.setStrokeWidth(strokeWidth);
                    p.setStyle(Style.STROKE);
                    Path path = new Path();// 创建路径
                    path.moveTo(pointList.get(0).x, pointList.get(0).y);
                    for (int i = 1; i < pointList.size(); i++) {
                        path.lineTo(pointList.get(i).x, pointList.get(i).y);
                    }
                    canvas.drawPath(path, p);
                } else if (shape == 2) {
                    p.setStrokeWidth(strokeWidth);
                    p.setStyle(Style.STROKE);
                    canvas.drawLine(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
                } else if (shape == 4) {
                    p.setStrokeWidth(1);
                    p.setStyle(Style.FILL);
                    canvas.drawOval(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
                } else if (shape == 5) {
                    p.setStrokeJoin(Join.MITER);
                    p.setStrokeWidth(strokeWidth);
                    p.setStyle(Style.FILL_AND_STROKE);
                    canvas.drawRect(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
                }
                p.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
                canvas.drawBitmap(blurBmp, new Rect(0, 0, blurBmp.getWidth(), blurBmp.getHeight()),
                        new Rect(0, 0, w, h), p);

                // A new destBmp is taken from tempBmp on every move. Drawing into the old destBmp
                // would accumulate every intermediate shape of a line, oval or rectangle.
                destBmp = tempBmp.copy(tempBmp.getConfig(), true);
                canvas = new Canvas(destBmp);
                p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
                canvas.drawBitmap(mosaicBmp, new Rect(0, 0, mosaicBmp.getWidth(), mosaicBmp.getHeight()),
                        new RectF(0, 0, destBmp.getWidth(), destBmp.getHeight()), p);
                // The mask is only needed for this frame. The stored undo layer is built again in
                // addMasaicBmpToList when the finger lifts.
                mosaicBmp.recycle();
                imageView.setImageBitmap(destBmp);
            }
        } catch (Exception e) {

        }
    }

    /**
     * With an empty list all three buttons are faded. Otherwise forward lights up while a redo
     * layer exists past operationPos, and back and compare light up once at least one layer is
     * applied.
     */
    private void refreshBackAndForwardBtn() {
        try {
            int listSize = mosaicBmpList.size();
            if (listSize == 0) {
                backBtn.setAlpha(disableAlpha);
                forwardBtn.setAlpha(disableAlpha);
                compareBtn.setAlpha(disableAlpha);
                compareBtn.setEnabled(false);
            } else {
                // With three layers, operationPos 1 leaves forward active (1 < 2) and operationPos
                // 2 fades it.
                if (operationPos < listSize - 1) {
                    forwardBtn.setAlpha(1f);
                } else {
                    forwardBtn.setAlpha(disableAlpha);
                }
                // At -1 the shown image equals the original, so back has nothing to undo and
                // compare would show no difference.
                if (operationPos > -1) {
                    backBtn.setAlpha(1f);
                    compareBtn.setAlpha(1f);
                    compareBtn.setEnabled(true);
                } else {
                    backBtn.setAlpha(disableAlpha);
                    compareBtn.setAlpha(disableAlpha);
                    compareBtn.setEnabled(false);
                }
            }
        } catch (Exception e) {

        }
    }


    private void showCloseUpImg(int pos, MyPoint downPostion, boolean isMove) {


    }


    private void hideCloseUpImg() {

    }

    /**
     * Entry point. It takes ownership of bitmap: the bitmap is recycled here when downscaled, and
     * otherwise it becomes oriBmp, which is recycled on dismiss, so the caller must not use it
     * afterwards. imgHeight is the height of the image box between the bars. A call while a dialog
     * is showing does nothing.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void showDialog(Bitmap bitmap, int imgHeight) {
        try {
            if (isDialogShowing) {

            } else {
                isDialogShowing = true;
                MyClickListener listener = new MyClickListener();

                // 像素数超过上限时，缩放图片
                int oriBmpW = bitmap.getWidth();
                int oriBmpH = bitmap.getHeight();
                // When the pixel count exceeds MyApplication.MAX_BLUR_IMG__MAX_SIZE, both sides
                // scale by sqrt(limit / pixels), so the area lands near the limit. With a limit of
                // 2,000,000 a 4000 × 2000 image gets rate 0.5 and becomes 2000 × 1000.
                if (oriBmpW * oriBmpH > MyApplication.MAX_BLUR_IMG__MAX_SIZE) {
                    float rate = (float) Math.sqrt(((float) MyApplication.MAX_BLUR_IMG__MAX_SIZE / oriBmpW / oriBmpH));
                    oriBmp = Bitmap.createScaledBitmap(bitmap, (int) (oriBmpW * rate), (int) (oriBmpH * rate), true);
                    bitmap.recycle();
                } else {
                    oriBmp = bitmap;
                }

                // tempBmp starts as a separate copy, so previews and commits never write into
                // oriBmp.
                tempBmp = oriBmp.copy(oriBmp.getConfig(), true);
                // The stroke dot starts at 6% of the width and its box and the picker cells are
                // 10%, which is 64 and 108 px at 1080. maxW, 3x the screen width, is the largest
                // zoom kept after the fingers lift.
                visualStrokeWidth = (int) (screenWidth * 0.06f);
                visualStrokeWidthMax = (int) (screenWidth * 0.1f);
                maxW = (int) (screenWidth * zoomRate);
                try {// 清除状态栏浅色模式
                    // Clears the light-status-bar flag on the activity's window while the dialog
                    // is up; MyDismissListener sets that flag again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        int flag = window.getDecorView().getSystemUiVisibility();
                        flag &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        window.getDecorView().setSystemUiVisibility(flag);
                    }
                } catch (Exception e) {

                }

                // imgViewHeight must be set before initialParams, which divides it by screenWidth
                // to get rateOfImgHW.
                imgViewHeight = imgHeight;
                // initialParams resets imageViewW to 0; the layout code further down then sets it
                // to screenWidth. No gesture can run between the two calls because the view is not
                // shown yet.
                initialParams(oriBmp);

                // 1、Dialog内根布局
                View mView = mActivity.getLayoutInflater().inflate(R.layout.mosaic_dialog, null);
                closeUpImg = (ImageView) mView.findViewById(R.id.mosaic_close_up);

                // The listener returns false, but the root view is clickable, so its own
                // onTouchEvent consumes ACTION_DOWN and the root keeps receiving the move and up
                // events.
                mView.setOnTouchListener(new MyTouchListener());
                mView.setClickable(true);


                // 顶部标题栏
                final int titleH = (int) (screenWidth * 0.16f);
                RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.mosaic_title_bar_lyt);
                ViewGroup.MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
                titleLytParams.height = titleH;
                titleLyt.setLayoutParams(titleLytParams);

                LinearLayout backForwardLyt = (LinearLayout) titleLyt.findViewById(R.id.mosaic_back_forward_btn_lyt);
                MarginLayoutParams backForwardLytParams = (MarginLayoutParams) backForwardLyt.getLayoutParams();
                // 3% of the width lowers the undo and redo buttons inside the title bar.
                backForwardLytParams.topMargin = (int) (screenWidth * 0.03f);
                backForwardLyt.setLayoutParams(backForwardLytParams);
                backForwardLyt.setClickable(true);

                // 撤销、重做按钮
                final int btnHM = (int) (screenWidth * 0.03f), btnL = (int) (screenWidth * 0.095f),
                        btnP = (int) (screenWidth * 0.022f);
                backBtn = (ImageButton) backForwardLyt.findViewById(R.id.mosaic_back);
                forwardBtn = (ImageButton) backForwardLyt.findViewById(R.id.mosaic_forward);
                backBtn.setOnClickListener(listener);
                forwardBtn.setOnClickListener(listener);
                MarginLayoutParams backBtnParams = (MarginLayoutParams) backBtn.getLayoutParams();
                backBtnParams.width = btnL;
                backBtnParams.width = btnL;
                backBtnParams.setMargins(btnHM, 0, (int) (screenWidth * 0.03f), 0);
                backBtn.setLayoutParams(backBtnParams);
                backBtn.setPadding(btnP, btnP, btnP, btnP);

                MarginLayoutParams forwardBtnParams = (MarginLayoutParams) forwardBtn.getLayoutParams();
                forwardBtnParams.width = btnL;
                forwardBtnParams.width = btnL;
                forwardBtnParams.setMargins(0, 0, btnHM, 0);
                forwardBtn.setLayoutParams(forwardBtnParams);
                forwardBtn.setPadding(btnP, btnP, btnP, btnP);

                // 关闭按钮
                final int closeBtnPL = (int) (screenWidth * 0.042f), closeBtnPR = (int) (screenWidth * 0.065f);
                ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.mosaic_title_close);
                MarginLayoutParams closeBtnParams = (MarginLayoutParams) closeBtn.getLayoutParams();
                closeBtnParams.width = titleH;
                closeBtn.setLayoutParams(closeBtnParams);
                closeBtn.setImageDrawable(
                        PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_close_light, mActivity));
                closeBtn.setPadding(closeBtnPL, 0, closeBtnPR, 0);
                closeBtn.setOnClickListener(listener);
                closeBtn.setAlpha(0.88f);

                // 完成按钮
                final int confirmBtnPL = (int) (screenWidth * 0.065f), confirmBtnPR = (int) (screenWidth * 0.037f);
                ImageButton confirmBtn = (ImageButton) titleLyt.findViewById(R.id.mosaic_title_confirm);
                MarginLayoutParams confirmBtnParams = (MarginLayoutParams) confirmBtn.getLayoutParams();
                confirmBtnParams.width = titleH;
                confirmBtn.setLayoutParams(confirmBtnParams);
                confirmBtn.setImageDrawable(
                        PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm_light, mActivity));
                confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
                confirmBtn.setOnClickListener(listener);
                confirmBtn.setAlpha(0.9f);

                // 图片布局
                RelativeLayout imgLyt = (RelativeLayout) mView.findViewById(R.id.mosaic_img_lyt);
                MarginLayoutParams imMarginLayoutParams = (MarginLayoutParams) imgLyt.getLayoutParams();
                // Applied once here; zooming changes only the image view's own margins.
                imMarginLayoutParams.setMargins(0, titleMarginTop, 0, 0);
                imgLyt.setLayoutParams(imMarginLayoutParams);

                mView.setBackgroundColor(viewBgColor);
                imageView = (ImageView) imgLyt.findViewById(R.id.mosaic_img);
                // The original shows at once, while the first blur runs on its own thread. Until
                // it finishes blurBmp is null and strokes preview nothing.
                imageView.setImageBitmap(oriBmp);
                Runnable blurRunnable = new BlurRunnable(this, oriBmp);
                new Thread(blurRunnable).start();

                // 设置imageView尺寸
                imageViewParam = (MarginLayoutParams) imageView.getLayoutParams();
                // imageViewW equal to screenWidth is the unzoomed state that clickTwice tests for
                // exactly; pinching and the snap-back animations change it.
                imageViewW = screenWidth;
                imageViewParam.width = imageViewW;
                imageViewParam.height = imgViewHeight;

                // These margins are the zero-offset baseline. Later layouts use title height plus
                // half the height difference plus centerOfImgOffsetY.
                imageViewParam.setMargins(0, mLytTitleH, 0, mLytBottomH);
                imageView.setLayoutParams(imageViewParam);

                // 底部操作按钮
                final int bottomLytBM = (int) (screenWidth * 0.088f);
                LinearLayout bottomOutterLyt = (LinearLayout) mView.findViewById(R.id.mosaic_bottom_btn_outter_lyt);
                MarginLayoutParams bottomLytParams = (MarginLayoutParams) bottomOutterLyt.getLayoutParams();
                bottomLytParams.setMargins(0, 0, 0, bottomLytBM);
                bottomOutterLyt.setLayoutParams(bottomLytParams);

                // 笔画形状按钮
                final int shapeBtnL = (int) (screenWidth * 0.09f), shapeBtnP = (int) (screenWidth * 0.007f);
                shapeBtn = (ImageView) bottomOutterLyt.findViewById(R.id.mosaic_shape);
                MarginLayoutParams shapeBtnParams = (MarginLayoutParams) shapeBtn.getLayoutParams();
                shapeBtnParams.width = shapeBtnL;
                shapeBtnParams.height = shapeBtnL;
                shapeBtnParams.setMargins(0, 0, (int) (screenWidth * 0.08f), 0);
                shapeBtn.setLayoutParams(shapeBtnParams);
                shapeBtn.setPadding(shapeBtnP, shapeBtnP, shapeBtnP, shapeBtnP);
                shapeBtn.setAlpha(0.8f);
                shapeBtn.setOnClickListener(listener);

                // 笔画宽度按钮
                RelativeLayout mosaicStrokeWidthLyt = (RelativeLayout) bottomOutterLyt
                        .findViewById(R.id.mosaic_stroke_width_container);
                MarginLayoutParams mosaicStrokeWidthLytParams = (MarginLayoutParams) mosaicStrokeWidthLyt
                        .getLayoutParams();
                // The stroke-width box is visualStrokeWidthMax square, so the preview dot fits at
                // every size the picker offers, up to 10% of the width.
                mosaicStrokeWidthLytParams.width = visualStrokeWidthMax;
                mosaicStrokeWidthLytParams.height = visualStrokeWidthMax;
                mosaicStrokeWidthLytParams.setMargins(0, 0, (int) (screenWidth * 0.08f), 0);
                mosaicStrokeWidthLyt.setLayoutParams(mosaicStrokeWidthLytParams);
                mosaicStrokeWidthLyt.setOnClickListener(listener);

                // The dot starts at visualStrokeWidth and is resized only by
                // ClickStrokeWidthListener.
                mosaicStrokeWidth = mosaicStrokeWidthLyt.findViewById(R.id.mosaic_stroke_width);
                MarginLayoutParams mosaicStrokeWidthParams = (MarginLayoutParams) mosaicStrokeWidth.getLayoutParams();
                mosaicStrokeWidthParams.width = visualStrokeWidth;
                mosaicStrokeWidthParams.height = visualStrokeWidth;
                mosaicStrokeWidth.setLayoutParams(mosaicStrokeWidthParams);

                final int compareBtnP = (int) (screenWidth * 0.005f);
                compareBtn = (ImageButton) bottomOutterLyt.findViewById(R.id.mosaic_compare_btn);
                MarginLayoutParams compareBtnParams = (MarginLayoutParams) compareBtn.getLayoutParams();
                compareBtnParams.width = visualStrokeWidthMax;
                compareBtnParams.height = visualStrokeWidthMax;
                compareBtnParams.setMargins(0, 0, 0, 0);
                compareBtn.setLayoutParams(compareBtnParams);
                compareBtn.setPadding(compareBtnP, compareBtnP, compareBtnP, compareBtnP);
                // A touch listener rather than a click listener, because the original must show
                // while pressed and the edit must come back on release.
                compareBtn.setOnTouchListener(new CompareTouchListener());
                // The list is empty at this point, so back, forward and compare all start faded,
                // and compare is also disabled.
                refreshBackAndForwardBtn();


                // 创建Dialog并设置样式主题
                mDialog = new Dialog(mActivity, style);
                // 设置内容
                mDialog.setContentView(mView);
                // 设置点击外围可消失
                mDialog.setCanceledOnTouchOutside(true);
                // 设置可以取消（该属性默认为true）
                mDialog.setCancelable(true);
                // 设置dialog消失监听
                mDialog.setOnDismissListener(new MyDismissListener());

                // 显示对话框
                mDialog.show();
                // The window is fetched after show(); the size set below takes effect only after
                // show, as the existing note on setAttributes says.
                final Window w = mDialog.getWindow();

                // On API 21 and up the window draws its own transparent status bar and lays out
                // under both system bars. The title bar is therefore moved down by
                // titleBtnMarginTop and the bottom row up by the navigation bar height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.setStatusBarColor(Color.TRANSPARENT); // 设置透明

                        // 沉浸式状态栏，状态栏图标为深色
                        View decorView = w.getDecorView();
                        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        decorView.setSystemUiVisibility(option);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                        // 根据底部导航高度调整
                        titleLytParams.topMargin = titleBtnMarginTop;
                        titleLyt.setLayoutParams(titleLytParams);

                        // Adds the navigation bar height to the base 8.8% margin, so the bottom
                        // buttons stay above the translucent navigation bar.
                        bottomLytParams.bottomMargin = navigationBarH + bottomLytBM;
                        bottomOutterLyt.setLayoutParams(bottomLytParams);
                    } catch (Exception e) {

                    }
                }

                WindowManager.LayoutParams lp = w.getAttributes();
                // The width is fixed to the screen width and the height fills the parent, giving a
                // full-screen editor.
                lp.width = screenWidth;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;

                w.setAttributes(lp);// 设置显示大小 必须在在show（）之后才会生效
                w.setWindowAnimations(windowAnimations);// 设置窗口进出过渡效果
            }
        } catch (Exception e) {

        }
    }

    // 选择笔画形状
    private void showSelectStrokeShapeDialog() {
        // Bottom sheet offering stroke shapes. Each button carries its own shape number into
        // MySelectShapeListener, which sets shape for the next stroke and closes this sheet.
        try {
            final Dialog mDialog;
            // 1.1、Dialog内根布局
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_horizontal_option, null, true);
            // 背景
            mView.setBackgroundResource(R.drawable.dialog_dark_bg1);
            // 3.3、操作按钮容器

            final int containerMB = (int) (screenWidth * 0.2f), containerMT = (int) (screenWidth * 0.15f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_horizontal_options_container);
            MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setClickable(true);
            mView.setClickable(true);

            // 创建Dialog并设置样式主题
            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // One MyVwTouchListener, built with this sheet's Dialog, is attached to every button,
            // to the container and to the root view.
            MyVwTouchListener touochListener = new MyVwTouchListener(mDialog, screenWidth);
            // Buttons are numbered 1 to 5 with the shape numbers they select. With SHRINK equal to
            // 2, SHRINK + 2 is 4 and SHRINK + 3 is 5.
            for (int i = 1; i < 6; i++) {
                // shape1自由笔画，shape2直线，shape3不显示，shape4椭圆（API 21及以上），shape5矩形
                final int lytMW = (int) (screenWidth * 0.03f),
                        btnL = (int) (screenWidth * 0.09f),
                        btnP = (int) (screenWidth * 0.007f);
                ImageView btn = new ImageView(mActivity);
                btn.setScaleType(ScaleType.CENTER_INSIDE);// 居中显示，图片过大时等比缩小
                btn.setBackgroundColor(Color.TRANSPARENT);
                switch (i) {
                    case LEFT:
                        btn.setImageResource(R.drawable.shape1);
                        break;
                    case MIDDLE:
                        btn.setImageResource(R.drawable.shape2);
                        break;
                    case RIGHT:
                        btn.setImageResource(R.drawable.shape3);
                        break;
                    case SHRINK + 2:
                        btn.setImageResource(R.drawable.shape4);
                        break;
                    case SHRINK + 3:
                        btn.setImageResource(R.drawable.shape5);
                        break;
                }
                btn.setClickable(true);
                btn.setPadding(btnP, btnP, btnP, btnP);
                btn.setAlpha(0.85f);
                LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(btnL, btnL);
                lytParams.setMargins(lytMW, 0, lytMW, 0);

                btn.setLayoutParams(lytParams);
                // Shape 4 (oval) is added only on API 21 and up, where Canvas.drawOval with floats
                // exists. Shape 3 (RIGHT) is never added, so shapes 1, 2, 5 and, on API 21 and up,
                // 4 are offered.
                if (i == SHRINK + 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (i == 4) {
                            container.addView(btn);
                        }
                    }
                } else if (i != RIGHT) {
                    container.addView(btn);
                }
                btn.setOnTouchListener(touochListener);
                // Listeners are also set on the buttons left out of the container, which are never
                // displayed.
                btn.setOnClickListener(new MySelectShapeListener(i, mDialog));
            }
            container.setOnTouchListener(touochListener);
            mView.setOnTouchListener(touochListener);

            // 设置内容
            mDialog.setContentView(mView);
            // 设置点击外围可消失
            mDialog.setCanceledOnTouchOutside(true);
            // 设置可以取消（该属性默认为true）
            mDialog.setCancelable(true);
            // 显示对话框
            mDialog.show();

            final Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Full-width sheet anchored to the bottom; the attributes are set after show() for the
            // same reason as in showDialog.
            lp.width = (int) (screenWidth * 1f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);// 设置显示大小 必须在在show（）之后才会生效


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // 沉浸式状态栏，状态栏图标为深色
                    View decorView = w.getDecorView();
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(option);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // 根据底部导航高度调整
                    containerParams.bottomMargin = navigationBarH + containerMB;
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {

                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);// 设置窗口进出过渡效果

        } catch (Exception e) {

        }
    }

    // 选择笔画宽度
    private void showSelectStrokeWidthDialog() {
        // Bottom sheet offering five stroke widths. Each cell is a visualStrokeWidthMax square
        // with a centered dot; tapping a cell makes that dot's side the new visualStrokeWidth.
        try {
            final Dialog mDialog;
            // 1.1、Dialog内根布局
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_horizontal_option, null, true);
            // 背景
            mView.setBackgroundResource(R.drawable.dialog_dark_bg1);
            // 3.3、操作按钮容器

            final int containerMB = (int) (screenWidth * 0.2f), containerMT = (int) (screenWidth * 0.15f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_horizontal_options_container);
            MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setClickable(true);
            mView.setClickable(true);

            // 创建Dialog并设置样式主题
            mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener touochListener = new MyVwTouchListener(mDialog, screenWidth);
            // Dots grow with i in steps of 2% of the width. At 1080 px the steps are 21, 42, 63,
            // 84 and 105, with side margins of 10 × i.
            for (int i = 1; i < 6; i++) {
                final int lytMW = (int) (screenWidth * 0.01f) * i,
                        btnL = (int) (screenWidth * 0.02f) * i;

                RelativeLayout btnContainer = new RelativeLayout(mActivity);
                LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(visualStrokeWidthMax,
                        visualStrokeWidthMax);
                lytParams.setMargins(lytMW, 0, lytMW, 0);
                btnContainer.setLayoutParams(lytParams);

                View btn = new View(mActivity);
                // Only the smallest option uses the filled drawable; the others use the ring. The
                // chosen drawable is passed on so the bottom-bar dot can take the same look.
                int res = i == 1 ? R.drawable.mosaic_oral : R.drawable.mosaic_ring;
                btn.setBackgroundResource(res);
                // The dot is not clickable, so taps reach its container, which holds the click
                // listener.
                btn.setClickable(false);
                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnL, btnL);
                btnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                btn.setLayoutParams(btnParams);
                btnContainer.addView(btn);

                container.addView(btnContainer);

                btnContainer.setOnTouchListener(touochListener);
                // The width takes effect on the next stroke, because strokeWidth is derived from
                // visualStrokeWidth only when a drag first passes the move threshold.
                btnContainer.setOnClickListener(new ClickStrokeWidthListener(btnL, res, mDialog));
            }
            container.setOnTouchListener(touochListener);
            mView.setOnTouchListener(touochListener);

            mDialog.setContentView(mView);
            // 设置点击外围可消失
            mDialog.setCanceledOnTouchOutside(true);
            // 设置可以取消（该属性默认为true）
            mDialog.setCancelable(true);

            // 显示对话框
            mDialog.show();

            final Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (screenWidth * 1f);
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);// 设置显示大小 必须在在show（）之后才会生效


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    // 沉浸式状态栏，状态栏图标为深色
                    View decorView = w.getDecorView();
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(option);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    // 根据底部导航高度调整
                    containerParams.bottomMargin = navigationBarH + containerMB;
                    container.setLayoutParams(containerParams);
                } catch (Exception e) {

                }
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);// 设置窗口进出过渡效果

        } catch (Exception e) {

        }
    }

    // 对话框消失回调
    public interface DialogDismissListener {
        void dismiss();
    }

    public boolean isShowing() {
        // Based on the Dialog's own state rather than isDialogShowing. It also returns false after
        // close, where mDialog is set to null.
        if (mDialog != null && mDialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    // 接口
    public interface ZoomLongClickListener {
        void longClick();
    }

    // 回调接口
    private DialogDismissListener mDialogDismissListener;

    public void setWindowAnimations(int styleD) {
        // Read by showDialog after show(), so it affects only later showings.
        this.windowAnimations = styleD;
    }

    public void setDialogDismissListener(DialogDismissListener mDialogDismissListener) {
        // Called first thing in MyDismissListener, before the bitmaps are recycled.
        this.mDialogDismissListener = mDialogDismissListener;
    }

    /**
     * Carries one blur job to a new thread. It holds the dialog only weakly, so a pending blur
     * does not keep a closed dialog reachable.
     */
    private static class BlurRunnable implements Runnable {
        private WeakReference<MosaicDialog> reference;
        private Bitmap bitmap;

        BlurRunnable(MosaicDialog mMosaicDialog, Bitmap bitmap) {
            this.reference = new WeakReference<MosaicDialog>(mMosaicDialog);
            this.bitmap = bitmap;
            // blurSrcBmp is set on the thread that creates the runnable, before the thread starts.
            // The most recently created job is therefore the only one whose result runBlur
            // accepts.
            mMosaicDialog.blurSrcBmp = bitmap;
        }

        @Override
        public void run() {
            MosaicDialog mMosaicDialog = reference.get();
            // If the dialog has been collected, the job does nothing.
            if (mMosaicDialog != null) {
                mMosaicDialog.runBlur(bitmap);
            }
        }
    }

    // handler
    private final int MSG_HANDLE_LONG_CLICK = 0, MSG_HANDLE_TOAST = 1;
    /**
     * Called on the handler's thread when a MSG_HANDLE_LONG_CLICK message arrives.
     */
    private ZoomLongClickListener mZoomLongClickListener = null;
    private MyHandler myHandler = null;

    /**
     * Weak reference so messages still queued do not keep the dialog alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MosaicDialog> reference;

        MyHandler(MosaicDialog mosaicDialog) {
            this.reference = new WeakReference<MosaicDialog>(mosaicDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MosaicDialog mosaicDialog = reference.get();
            if (mosaicDialog != null) {
                mosaicDialog.handlerMy(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread. MSG_HANDLE_LONG_CLICK calls the long-click listener if one is
     * set, and MSG_HANDLE_TOAST shows msg.obj as text. Other message codes are ignored.
     */
    private void handlerMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_HANDLE_LONG_CLICK:
                    if (mZoomLongClickListener != null) {
                        mZoomLongClickListener.longClick();
                    }
                    break;
                case MSG_HANDLE_TOAST:
                    // String.valueOf turns a null obj into the text "null" instead of throwing.
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
            }
        } catch (Exception e) {

        }
    }

    private float pointGap;
    /**
     * 1 while the first tap's double-tap window is open; ACTION_DOWN resets it to 0, and a second
     * tap that arrives while it is 1 becomes a double tap. A second finger also resets it.
     */
    private volatile int clickFlag = 0;
    /**
     * One Timer thread is shared by all taps of a showing; dismiss cancels it and sets it to null,
     * so the next tap creates a new one.
     */
    private Timer clickTimer = null;
    private float titleTxtSize;

    /**
     * Scheduled gapOf2Click milliseconds after a first tap to close the double-tap window; weak,
     * like the other helpers.
     */
    private static class OneClickTimeTask extends TimerTask {
        private WeakReference<MosaicDialog> reference;

        OneClickTimeTask(MosaicDialog mosaicDialog) {
            this.reference = new WeakReference<MosaicDialog>(mosaicDialog);
        }

        @Override
        public void run() {
            MosaicDialog mosaicDialog = reference.get();
            if (mosaicDialog != null) {
                mosaicDialog.oneClickTimeTask();
            }
        }
    }

    /**
     * Runs on the Timer thread. It clears the flag only if it is still 1, so a window already used
     * or cancelled is left alone.
     */
    private void oneClickTimeTask() {
        if (clickFlag == 1) {
            clickFlag = 0;
        }
    }

    // 私有方法
    private void dialogDismiss() {
        // Dismissing triggers MyDismissListener, which frees the bitmaps; the reference is then
        // dropped so isShowing returns false.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    // 长按回调
    public void setZoomLongClickListener(ZoomLongClickListener mZoomLongClickListener) {
        // Invoked through MyHandler when a MSG_HANDLE_LONG_CLICK message is handled.
        this.mZoomLongClickListener = mZoomLongClickListener;
    }

    /**
     * The first point of a stroke is always stored. For shapes other than 1 the list is cut back
     * to that start point and the new point is appended, so it holds start and current: the line
     * ends or the box corners. For freehand, a point closer than pointGap to the last one is
     * dropped. Otherwise the list is replaced by what BezierUtil.calculatePoint returns for it
     * with spacing pointGap × 2.5.
     */
    private void addPointToList(MyPoint p) {
        if (pointList.isEmpty()) {
            pointList.add(p);
        } else {
            if (shape != 1) {
                while (pointList.size() > 1) {
                    pointList.remove(pointList.size() - 1);
                }
                pointList.add(p);
            } else {
                int size = pointList.size();
                MyPoint lastPoint = pointList.get(size - 1);
                // Euclidean distance in bitmap coordinates. With pointGap 16.2, a move of (10, 10)
                // is about 14.1 and is skipped, while (12, 12) is about 17 and is kept.
                double distance = Math.sqrt(Math.pow(lastPoint.x - p.x, 2) + Math.pow(lastPoint.y - p.y, 2));
                if (distance > pointGap) {
                    pointList.add(p);
                    pointList = BezierUtil.calculatePoint(pointList, pointGap * 2.5f);
                }
            }
        }
    }

    // 动画进行中的状态锁
    private boolean animLock = false;
    /**
     * startRecLongClickX/Y hold the down position on the raw screen, the origin for the move
     * threshold that enables drawing.
     */
    private boolean startRecLongClick = false;
    private float startRecLongClickX = 0, startRecLongClickY = 0;
    // 单指移动超过阈值后才开始绘制
    private boolean allowDraw = false;

    // 动画参数
    private final int duration = 350;
    /**
     * Layout params of the image view, shared by every zoom and pan method, which edit and
     * re-apply them.
     */
    private MarginLayoutParams imageViewParam;

    // 初始化数据
    private boolean isReGetPointsInfoBeforeMove = false;
    // 双指距离
    private float distanceOf2Point = 0;
    private float centerOf2PointX = 0;
    private float centerOf2PointY = 0;
    // 缩放后距居中位置的偏移
    private float centerOfImgOffsetX = 0;
    private float centerOfImgOffsetY = 0;
    // 缩放后图片宽度
    private int imageViewW = 0;
    // 图片纵向最大偏移
    int maxCenterOfImgOffsetY = 0;
    // 图片和ImageView的高宽比
    private float rateOfBmpHW = 1.0f;
    private float rateOfImgHW = 1.0f;

    /**
     * Number of fingers down as counted by the touch listener. A double-tap's second down does not
     * set it, so it stays at 0 from the previous lift and that tap's moves neither draw nor pan.
     */
    private volatile int downCount = 0;
    private final float step = 1.0f;

    /**
     * Attached to the dialog's root view. A single finger draws once it has moved past
     * checkMoveDistance, two fingers pinch and pan, and two quick taps toggle zoom. The first
     * pointer that joins a gesture switches drawing off until every finger has lifted.
     */
    private class MyTouchListener implements OnTouchListener {
        private float downY = 0, upY = 0, downX = 0, upX = 0;
        private long touchDownTs = 0;
        // 是否始终只有单指按下
        private Boolean onlyOneDown = true;
        /**
         * 0.6% of the width, about 6.5 px at 1080, of raw movement before a touch counts as a
         * drag.
         */
        private final float checkMoveDistance = screenWidth * 0.006f;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        // The down point is converted even when drawing does not follow, so
                        // pointList always starts at the touch origin.
                        MyPoint p = getPointOfBmp(event);
                        showCloseUpImg(event.getRawX() < screenWidth / 2 ? RIGHT : LEFT, p, false);// 不能有阻塞线程和处理，否则影响事件响应

                        allowDraw = false;
                        // Clearing here drops points left by a gesture that was never committed,
                        // such as one ended by a second finger.
                        pointList.clear();
                        addPointToList(p);
                        startRecLongClickX = event.getRawX();
                        startRecLongClickY = event.getRawY();
                        startRecLongClick = true;

                        downY = event.getRawY();
                        downX = event.getRawX();
                        touchDownTs = System.currentTimeMillis();
                        onlyOneDown = true;

                        if (clickFlag == 1) {
                            clickFlag = 0;
                            clickTwice();
                        } else {
                            if (clickFlag == 0) {
                                clickFlag = 1;
                            }
                            // Only a first tap marks one finger down and records the touch origin
                            // for moves.
                            downCount = 1;
                            setCenterOf2Points(event);

                            // Each tap schedules a task on one shared Timer. The task runs on that
                            // Timer's thread and holds the dialog only weakly.
                            if (clickTimer == null) {
                                clickTimer = new Timer();
                            }
                            TimerTask task = new OneClickTimeTask(MosaicDialog.this);
                            clickTimer.schedule(task, gapOf2Click);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                        startRecLongClick = false;
                        downCount = 0;

                        // Snaps the zoom back into range with an animation. It does nothing while
                        // an animation runs or when downCount is 2 or more, and downCount has just
                        // been set to 0.
                        refreshImgLayoutParams(event);
                        if (onlyOneDown) {
                            long nowTs = System.currentTimeMillis();
                            upY = event.getRawY();
                            upX = event.getRawX();

                            if (upY - downY > screenWidth * 0.12f && nowTs - touchDownTs < 480
                                    && Math.abs(upY - downY) > Math.abs(upX - downX) + screenWidth * 0.08f
                                    && imageViewParam.width <= screenWidth) {
                            }
                        }
                        // A stroke is committed only if the drag passed the threshold. The preview
                        // becomes the new base tempBmp, a layer is stored if there were at least
                        // two points, and a new blur of that base starts so the next stroke blurs
                        // over this one.
                        if (allowDraw && destBmp != null) {
                            tempBmp = destBmp.copy(destBmp.getConfig(), true);
                            if (pointList.size() > 1) {
                                addMasaicBmpToList();
                                // The new layer is the last entry, because redo entries were
                                // removed when this stroke started.
                                operationPos = mosaicBmpList.size() - 1;
                            }
                            refreshBackAndForwardBtn();
                            Runnable blurRunnable = new BlurRunnable(MosaicDialog.this, tempBmp);
                            new Thread(blurRunnable).start();
                        }
                        hideCloseUpImg();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        try {
                            // The threshold is checked once per gesture, until the first move that
                            // passes it; a second finger sets onlyOneDown false and stops the
                            // check.
                            if (downCount == 1) {
                                if (!allowDraw && onlyOneDown) {
                                    float moveDistance = (float) Math
                                            .sqrt(Math.pow((event.getRawX() - startRecLongClickX), 2)
                                                    + Math.pow((event.getRawY() - startRecLongClickY), 2));
                                    if (moveDistance > checkMoveDistance) {
                                        // Starting a new stroke drops the redo history. With four
                                        // layers and operationPos 1, layers 3 and 2 are removed
                                        // and recycled.
                                        while (operationPos < mosaicBmpList.size() - 1) {
                                            Bitmap bmp = mosaicBmpList
                                                    .remove(mosaicBmpList.size() - 1);
                                            if (bmp != null) {
                                                bmp.recycle();
                                            }
                                        }
                                        refreshBackAndForwardBtn();
                                        allowDraw = true;
                                        // Keeps the stroke the same size on screen at any zoom,
                                        // with a cap for zoom below 1x. At 1080 px with
                                        // visualStrokeWidth 64 and imageViewW 2160, 64 × 1080 /
                                        // 2160 = 32.
                                        strokeWidth = Math.min(
                                                visualStrokeWidth * screenWidth
                                                        / Math.min(maxW, imageViewW),
                                                visualStrokeWidth);
                                        // Converts screen pixels to bitmap pixels with the same
                                        // fit rule as getPointOfBmp. In the fit-to-width case a
                                        // 2000 px wide bitmap turns 32 into 32 × 2000 / 1080 = 59
                                        // in integer math; at zoom 2x that shows as about 64 px.
                                        if (rateOfImgHW >= rateOfBmpHW) {
                                            strokeWidth = strokeWidth * oriBmp.getWidth() / screenWidth;
                                        } else {
                                            strokeWidth = strokeWidth * oriBmp.getHeight() / imgViewHeight;
                                        }
                                    }
                                }
                            }
                            MyPoint p = getPointOfBmp(event);
                            // For freehand, the intermediate positions batched into this move
                            // event are added first, in time order, so fast strokes keep their
                            // curve; the current point follows at the end.
                            if (allowDraw && onlyOneDown && downCount == 1) {
                                if (shape == 1) {
                                    if (!pointList.isEmpty()) {
                                        int historySize = event.getHistorySize();
                                        for (int historyPos = 0; historyPos < historySize; historyPos++) {
                                            float historicalX = event.getHistoricalX(0, historyPos);
                                            float historicalY = event.getHistoricalY(0, historyPos);
                                            addPointToList(getPointOfBmp(historicalX, historicalY));
                                        }
                                    }
                                }
                                showCloseUpImg(event.getRawX() < screenWidth / 3 && event.getRawY() < screenHeight / 3 ? RIGHT : event.getRawX() > screenWidth * 2 / 3 && event.getRawY() < screenHeight / 3 ? LEFT : MIDDLE, p, true);
                            } else {
                                hideCloseUpImg();
                            }
                            // Runs even before drawing is allowed. For freehand, points closer
                            // than pointGap are dropped, and the list was started by ACTION_DOWN.
                            addPointToList(p);
                        } catch (Exception e) {

                        }
                        // The preview or the pinch is applied after the points are updated, so
                        // drawMasaic sees the newest point.
                        handleTouchMove(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger turns the gesture into zoom and pan. allowDraw and
                        // onlyOneDown stay false until the next ACTION_DOWN, so going back to one
                        // finger does not resume drawing.
                        allowDraw = false;
                        startRecLongClick = false;
                        onlyOneDown = false;
                        clickFlag = 0;
                        downCount++;
                        // The pinch baseline is taken now, so the first two-finger move compares
                        // against this distance and midpoint.
                        distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
                        setCenterOf2Points(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        startRecLongClick = false;
                        downCount--;
                        distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
                        setCenterOf2Points(event);

                        refreshImgLayoutParams(event);
                        // The next move re-reads distance and midpoint from the remaining pointers
                        // before computing offsets, so the lift does not read as a jump.
                        isReGetPointsInfoBeforeMove = true;
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
            // The root view's own onTouchEvent still runs; the view is clickable, so it keeps the
            // gesture.
            return false;
        }
    }

    /**
     * Handles the title and bottom-bar buttons. Most actions vibrate first. Back and forward move
     * operationPos by one within -1 to the last index and rebuild the image.
     */
    private class MyClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.mosaic_title_close:
                        if (mDialog != null) {
                            new VibratorUtil(mActivity).startVibrator();
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case R.id.mosaic_back:
                        // From 0, undo goes to -1 and drawMasaicLayar shows a copy of the
                        // original; at -1 the tap does nothing.
                        if (operationPos >= 0) {
                            new VibratorUtil(mActivity).startVibrator();
                            operationPos--;
                            drawMasaicLayar();
                            refreshBackAndForwardBtn();
                        }
                        break;
                    case R.id.mosaic_forward:
                        if (operationPos < mosaicBmpList.size() - 1) {
                            new VibratorUtil(mActivity).startVibrator();
                            operationPos++;
                            drawMasaicLayar();
                            refreshBackAndForwardBtn();
                        }
                        break;
                    case R.id.mosaic_title_confirm:
                        new VibratorUtil(mActivity).startVibrator();
                        // A copy is handed out because destBmp is recycled in MyDismissListener,
                        // which runs when dismiss is called just below.
                        if (mImgProcessBtnListener != null && destBmp != null) {
                            mImgProcessBtnListener.confirm(destBmp.copy(destBmp.getConfig(), true));
                        }
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case R.id.mosaic_shape:
                        new VibratorUtil(mActivity).startVibrator();
                        // The picked shape applies from the next stroke, since the stroke in
                        // progress was started with the old value.
                        showSelectStrokeShapeDialog();
                        break;
                    case R.id.mosaic_stroke_width_container:
                        new VibratorUtil(mActivity).startVibrator();

                        showSelectStrokeWidthDialog();
                        break;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows the original while the button is held and the edited image once it is released.
     */
    private class CompareTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        new VibratorUtil(mActivity).startVibrator();
                        // oriBmp is only displayed, never drawn into, so the original stays
                        // untouched.
                        imageView.setImageBitmap(oriBmp);
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.setImageBitmap(destBmp);
                        // Consuming the up event keeps the button's own click handling from
                        // running.
                        return true;
                }
            } catch (Exception e) {

            }
            return false;
        }
    }

    /**
     * Runs on every way the dialog closes: close, confirm, back key or a tap outside. It tells the
     * outside listener, restores the status bar and frees every bitmap, so nothing from this
     * showing may be used afterwards.
     */
    private class MyDismissListener implements OnDismissListener {
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onDismiss(DialogInterface dialog) {
            try {
                if (mDialogDismissListener != null) {
                    mDialogDismissListener.dismiss();
                }

                // Cleared early so showDialog can run again even if the cleanup below throws.
                isDialogShowing = false;
                MyBitmapUtil.setImageViewNull(imageView);

                try {// 回复原样
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Window window = mActivity.getWindow();
                        // Sets the light-status-bar flag again; this replaces all of the activity
                        // window's visibility flags with that single flag.
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } catch (Exception e) {

                }

                if (oriBmp != null) {
                    oriBmp.recycle();
                    oriBmp = null;
                }

                if (tempBmp != null) {
                    tempBmp.recycle();
                    tempBmp = null;
                }

                if (destBmp != null) {
                    destBmp.recycle();
                    destBmp = null;
                }

                if (blurBmp != null) {
                    blurBmp.recycle();
                    blurBmp = null;
                }
                // Layers, including redo history, are recycled and the list is emptied, and
                // operationPos returns to -1 for the next showing.
                for (Bitmap bitmap : mosaicBmpList) {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                mosaicBmpList.clear();
                operationPos = -1;
                if (clickTimer != null) {
                    // Cancelling drops any pending double-tap window; the next tap then creates a
                    // new Timer.
                    clickTimer.cancel();
                    clickTimer = null;
                }
            } catch (Exception e) {

            }
        }
    }

    // 主对话框
    private Dialog mDialog;

    /**
     * Locks gestures during the snap-back animation. When it ends, the animation is replaced by
     * equal layout params.
     */
    private class RefreshAnimListener implements AnimationListener {
        @Override
        public void onAnimationStart(Animation arg0) {
            animLock = true;
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // The animation only moved pixels; here the view's real width and margins are set to
            // the end state and the animation is cleared.
            refreshImgLayoutParamsAfterAnim();
            animLock = false;
        }
    }

    // 初始化缩放相关参数
    private void initialParams(Bitmap bmp) {

        // Resets zoom and gesture state for a new showing. The two ratios decide how the bitmap
        // fits the image box and how touches map to it.
        animLock = false;
        // The image box's height over width. A 1080 px wide screen with a 1620 px box gives 1.5.
        rateOfImgHW = (float) imgViewHeight / screenWidth;
        // The bitmap's height over width; 2000 × 1000 gives 0.5. If it is not above rateOfImgHW,
        // the image fits the width and is centered vertically.
        rateOfBmpHW = (float) bmp.getHeight() / bmp.getWidth();

        downCount = 0;
        clickFlag = 0;

        isReGetPointsInfoBeforeMove = false;
        // 双指距离
        distanceOf2Point = 0;
        centerOf2PointX = 0;
        centerOf2PointY = 0;
        // 缩放后距居中位置的偏移
        centerOfImgOffsetX = 0;
        centerOfImgOffsetY = 0;
        // 缩放后图片宽度
        imageViewW = 0;

    }

    // 触摸点转换为图片坐标
    private MyPoint getPointOfBmp(MotionEvent event) {
        // Coordinates come from the root view's event; the overload below subtracts the image
        // view's on-screen position from them.
        float pointX = event.getX();
        float pointY = event.getY();
        return getPointOfBmp(pointX, pointY);
    }

    /**
     * Maps a touch to bitmap pixels under the current zoom and pan. The position is scaled by
     * screenWidth / imageViewW to undo the zoom, the centering bars are removed, and the result is
     * scaled to the bitmap.
     */
    private MyPoint getPointOfBmp(float pointX, float pointY) {

        int[] outLocation = new int[2];
        imageView.getLocationOnScreen(outLocation);
        MyPoint point;
        int w = oriBmp.getWidth();
        int h = oriBmp.getHeight();
        // Fit to width, with bars above and below. At width 1080, box height 1620 and a 2000 ×
        // 1000 bitmap, the bars are (1620 − 540) / 2 = 540. A touch 540, 810 into the view maps to
        // x = 540 × 2000 / 1080 = 1000 and y = (810 − 540) × 2000 / 1080 = 500, the center.
        if (rateOfImgHW >= rateOfBmpHW) {
            float bmpX = (pointX - outLocation[0]) * oriBmp.getWidth() / imageViewW;
            float bmpY = ((pointY - outLocation[1]) * screenWidth / imageViewW)
                    - ((imgViewHeight - screenWidth * h / w) / 2);
            bmpY = w * bmpY / screenWidth;
            point = new MyPoint(bmpX, bmpY);
        } else {
            // Fit to height, with bars left and right. Width 1080, height 1620 and a 1000 × 2000
            // bitmap give a bar of (1080 − 810) / 2 = 135. A touch at x 540 maps to (540 − 135) ×
            // 2000 / 1620 = 500.
            float bmpX = ((pointX - outLocation[0]) * screenWidth / imageViewW)
                    - ((screenWidth - imgViewHeight * w / h) / 2);
            bmpX = h * bmpX / imgViewHeight;
            float bmpY = (pointY - outLocation[1]) * screenWidth / imageViewW;
            bmpY = h * bmpY / imgViewHeight;
            point = new MyPoint(bmpX, bmpY);
        }
        return point;
    }

    /**
     * Single-finger moves only draw; panning is done with two fingers.
     */
    private void onTouch1Fingers(MotionEvent event) {
        try {
            if (allowDraw) {
                drawMasaic();
            }
        } catch (Exception e) {

        }
    }

    // 双指缩放和移动图片
    private void onTouch2Fingers(MotionEvent event) {
        // Pinch zoom and pan. Changes of finger distance resize imageViewW and midpoint moves
        // shift the offsets, both damped. The baseline is then moved to the current values, so
        // each event applies only its own change.
        try {
            float d = MathUtil.calculateDistanceOf2Point(downCount, event);
            float offsetD = d - distanceOf2Point;
            float centerX = (event.getX(0) + event.getX(1)) / 2;
            float centerY = (event.getY(0) + event.getY(1)) / 2;
            float offsetX = centerX - centerOf2PointX;
            float offsetY = centerY - centerOf2PointY;
            if (offsetD < 0) {
                // 缩小，最小为屏幕宽度的三分之一
                imageViewW = (int) (imageViewW + imageViewW * offsetD / screenWidth / 2);
                imageViewW = Math.max(imageViewW, screenWidth / 3);
            } else {
                // 放大，最大为最大放大比率的两倍
                imageViewW = (int) (imageViewW + (1 + ((float) imageViewW / screenWidth - 1) / 4) * offsetD);
                imageViewW = Math.min(imageViewW, (int) (screenWidth * zoomRate * 2));
            }
            imageViewParam.width = imageViewW;
            int imageViewH = (int) (imageViewW * rateOfImgHW);
            int imageViewMW = (screenWidth - imageViewW) / 2;
            if (Math.abs(offsetX) > 1) {
                // The pan is damped to 0.8 and shrinks further as the offset nears a screen width,
                // so the image resists being dragged far off center.
                centerOfImgOffsetX += (1 - Math.abs(centerOfImgOffsetX) / screenWidth) * offsetX * 0.8f;
            }
            imageViewParam.leftMargin = (int) centerOfImgOffsetX + imageViewMW;
            imageViewParam.rightMargin = imageViewMW - (int) centerOfImgOffsetX;
            // Run after imageViewW changes, because the vertical limit depends on the new width.
            setMaxCenterOfImgOffsetY();
            if (Math.abs(offsetY) > 1) {
                // Vertical pan keeps at least 0.8 × 0.8 of the finger movement, then is clamped to
                // ±maxCenterOfImgOffsetY.
                centerOfImgOffsetY += 0.8f * offsetY * Math.max(0.8f, 1 - Math.abs(centerOfImgOffsetY) / screenWidth);
            }
            if (centerOfImgOffsetY > maxCenterOfImgOffsetY) {
                centerOfImgOffsetY = maxCenterOfImgOffsetY;
            } else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY) {
                centerOfImgOffsetY = -maxCenterOfImgOffsetY;
            }
            imageViewParam.height = imageViewH;
            // The height difference is split evenly above and below, then shifted by the vertical
            // offset.
            int marginH = (imgViewHeight - imageViewH) / 2;
            imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
            imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
            imageView.setLayoutParams(imageViewParam);
            distanceOf2Point = d;
            centerOf2PointX = centerX;
            centerOf2PointY = centerY;
        } catch (Exception e) {

        }
    }

    // 获取双指中点或单指触摸点
    private void setCenterOf2Points(MotionEvent event) {
        // Stores the pinch baseline: the midpoint of pointers 0 and 1 with two or more fingers, or
        // the finger itself with one. With 0 the old values stay.
        try {
            if (downCount > 1) {
                centerOf2PointX = (event.getX(0) + event.getX(1)) / 2;
                centerOf2PointY = (event.getY(0) + event.getY(1)) / 2;
            } else if (downCount == 1) {
                centerOf2PointX = event.getX();
                centerOf2PointY = event.getY();
            }
            setMaxCenterOfImgOffsetY();
        } catch (Exception e) {

        }
    }

    /**
     * Routes moves. While an animation runs, moves only update the baseline, so the image does not
     * jump when the animation ends. After a finger lift, the baseline is read once before any
     * offset is applied.
     */
    private void handleTouchMove(MotionEvent event) {
        try {
            if (!animLock) {
                if (isReGetPointsInfoBeforeMove) {// 位移前先获取触屏距离
                    distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
                    setCenterOf2Points(event);
                    isReGetPointsInfoBeforeMove = false;
                }
                // Three or more fingers neither draw nor zoom.
                if (downCount == 1) {
                    onTouch1Fingers(event);
                } else if (downCount == 2) {
                    onTouch2Fingers(event);
                }
            } else {
                // Tracking continues during the lock so the first move after unlocking compares
                // against a fresh baseline.
                distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
                setCenterOf2Points(event);
            }
        } catch (Exception e) {

        }
    }

    // 复位动画结束后更新图片布局参数
    private void refreshImgLayoutParamsAfterAnim() {
        // Writes the end state of the snap-back animation as real layout params, with the same
        // three cases as refreshImgLayoutParams: clamp to maxW, widen to screenWidth, or keep the
        // width and close horizontal gaps.
        try {
            if (imageViewW > maxW) {
                imageViewW = maxW;
                int imageViewMW = (screenWidth - imageViewW) / 2;
                int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
                imageViewParam.width = imageViewW;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                imageViewParam.height = imageViewH;
                // A positive leftMargin means the image's left edge is inside the screen. The
                // image is then pushed flush left and the offset is set to −imageViewMW so later
                // layouts agree. For example, width 2160 gives imageViewMW −540, and offset 700
                // gives leftMargin 160, which is closed to 0 with the offset becoming 540.
                if (leftMargin > 0) {
                    imageViewParam.leftMargin = 0;
                    imageViewParam.rightMargin = rightMargin + leftMargin;
                    centerOfImgOffsetX = -imageViewMW;
                } else if (rightMargin > 0) {
                    imageViewParam.leftMargin = leftMargin + rightMargin;
                    imageViewParam.rightMargin = 0;
                    centerOfImgOffsetX = imageViewMW;
                } else {
                    imageViewParam.leftMargin = leftMargin;
                    imageViewParam.rightMargin = rightMargin;
                }
                int marginH = (imgViewHeight - imageViewH) / 2;
                imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
                imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
            } else if (imageViewW < screenWidth) {
                // Below 1x the view returns to exactly screen width and is centered, and both
                // offsets are cleared.
                imageViewW = screenWidth;
                centerOfImgOffsetX = 0;
                imageViewParam.width = imageViewW;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                imageViewParam.height = imageViewH;
                int marginH = (imgViewHeight - imageViewH) / 2;
                imageViewParam.topMargin = mLytTitleH + marginH;
                imageViewParam.bottomMargin = mLytBottomH + marginH;

                imageViewParam.leftMargin = 0;
                imageViewParam.rightMargin = 0;
            } else {
                int imageViewMW = (screenWidth - imageViewW) / 2;
                int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                int marginH = (imgViewHeight - imageViewH) / 2;
                if (leftMargin > 0) {
                    imageViewParam.leftMargin = 0;
                    imageViewParam.rightMargin = rightMargin + leftMargin;
                    centerOfImgOffsetX = -imageViewMW;
                } else if (rightMargin > 0) {
                    imageViewParam.leftMargin = leftMargin + rightMargin;
                    imageViewParam.rightMargin = 0;
                    centerOfImgOffsetX = imageViewMW;
                }
                imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
                imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
            }
            imageView.clearAnimation();
            imageView.setLayoutParams(imageViewParam);
        } catch (Exception e) {

        }
    }

    // 手指抬起后的复位动画
    private void refreshImgLayoutParams(MotionEvent event) {
        // Starts the snap-back after fingers lift. Zoom above maxW scales back to maxW, zoom below
        // 1x scales up to the screen width and removes the pan, and in between only a gap at a
        // horizontal edge is slid shut. Fill-after holds the final frame until RefreshAnimListener
        // applies it as layout.
        try {
            if (downCount < 2 && !animLock) {
                AnimationSet mAnimation = new AnimationSet(true);
                mAnimation.setInterpolator(new DecelerateInterpolator());
                mAnimation.setFillAfter(true);
                mAnimation.setAnimationListener(new RefreshAnimListener());
                mAnimation.setDuration(duration);

                if (imageViewW > (maxW)) {
                    // For example, 4000 at maxW 3240 scales by 0.81 around the view's center.
                    float toScaleRate = (float) maxW / imageViewW;
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mAnimation.addAnimation(mScaleAnimation);
                    // The edge check uses the width the image will have after scaling, maxW, so
                    // the translation closes the gap that would remain at that size.
                    int imageViewMW = (screenWidth - maxW) / 2;
                    int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                    int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
                    if (leftMargin > 0) {
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);
                    } else if (rightMargin > 0) {
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);
                    }
                } else if (imageViewW < screenWidth) {// 缩小到屏幕宽度以下
                    // 清除中心移动后的偏移
                    float toScaleRate = (float) screenWidth / imageViewW;
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mAnimation.addAnimation(mScaleAnimation);
                    TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -centerOfImgOffsetX, 0,
                            -centerOfImgOffsetY);
                    mAnimation.addAnimation(mTranslateAnimation);
                } else {
                    int imageViewMW = (screenWidth - imageViewW) / 2;
                    int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
                    int rightMargin = imageViewMW - (int) centerOfImgOffsetX;
                    if (leftMargin > 0) {
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);
                    } else if (rightMargin > 0) {
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
                        mAnimation.addAnimation(mTranslateAnimation);
                    }
                }
                imageView.startAnimation(mAnimation);
            }
        } catch (Exception e) {

        }

    }

    // 计算图片纵向最大偏移
    private void setMaxCenterOfImgOffsetY() {
        // Vertical pan limit: half of how far the visible bitmap is taller than the box. The width
        // counts at most maxW, since larger zoom is temporary. A 2000 × 1000 bitmap in a 1620 box
        // at width 3240 is only 1620 tall, so the limit is 0. A bitmap twice as tall as wide fills
        // 4860 and gets 1620.
        int w = imageViewW > maxW ? maxW : imageViewW;
        int imageViewH = (int) (w * rateOfImgHW);
        // When the bitmap is relatively taller than the box it fills the view height. Otherwise
        // its height follows from the width.
        int visualBitmapH = rateOfBmpHW > rateOfImgHW ? imageViewH : (int) (w * rateOfBmpHW);
        if (visualBitmapH - imgViewHeight > 0) {
            maxCenterOfImgOffsetY = Math.abs((visualBitmapH - imgViewHeight) / 2);
        } else {
            maxCenterOfImgOffsetY = 0;
        }
    }

    /**
     * Double-tap window in milliseconds, measured from the first tap's down event.
     */
    private final int gapOf2Click = 250;

    /**
     * flag 1 means the zoom-in to doubleClickZoomRate has finished and flag 2 means the return to
     * 1x has finished. Either way the lock is released after the layout is applied.
     */
    private class ClickTwiceAnimListener implements AnimationListener {
        int flag;

        ClickTwiceAnimListener(int flag) {
            this.flag = flag;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // 1=放大，2=恢复原始大小
            animLock = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            handleClickTwiceAnimEnd(flag);
            animLock = false;
        }
    }

    /**
     * Replaces the finished double-tap animation with matching layout params. The vertical pan is
     * cleared in both cases, and the horizontal pan is cleared only for the return to 1x.
     */
    private void handleClickTwiceAnimEnd(int flag) {
        try {
            centerOfImgOffsetY = 0;
            if (flag == 1) {// 放大
                // 2x on a 1080 px screen gives 2160 wide with margins of −540 on both sides,
                // centered.
                imageViewW = (int) (screenWidth * doubleClickZoomRate);
                int imageViewMW = (screenWidth - imageViewW) / 2;
                imageViewParam.width = imageViewW;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                imageViewParam.height = imageViewH;
                imageViewParam.leftMargin = imageViewMW;
                imageViewParam.rightMargin = imageViewMW;
                int marginH = (imgViewHeight - imageViewH) / 2;
                imageViewParam.topMargin = mLytTitleH + marginH;
                imageViewParam.bottomMargin = mLytBottomH + marginH;

                imageView.clearAnimation();
                imageView.setLayoutParams(imageViewParam);
            } else if (flag == 2) {// 恢复原始大小
                imageViewW = screenWidth;
                imageViewParam.width = imageViewW;
                int imageViewH = (int) (imageViewW * rateOfImgHW);
                imageViewParam.height = imageViewH;
                imageViewParam.leftMargin = 0;
                imageViewParam.rightMargin = 0;
                // At 1x the view height is screenWidth × rateOfImgHW, which equals imgViewHeight,
                // so the margins are the bar heights alone.
                imageViewParam.topMargin = mLytTitleH;
                imageViewParam.bottomMargin = mLytBottomH;

                imageView.clearAnimation();
                imageView.setLayoutParams(imageViewParam);
                centerOfImgOffsetX = 0;
            }
        } catch (Exception e) {

        }
    }

    //双击缩放动画
    private void clickTwice() {

        // The local copy lets the method test the lock state once, at the moment it is called.
        boolean animLock = this.animLock;
        try {
            if (!animLock) {
                // Zoomed in: scale back to 1x and undo the pan at the same time. The listener gets
                // flag 2, the value of CLICY_TWICE_FULL_SCREEN_TO_ZOOM.
                if (imageViewW > screenWidth) {

                    AnimationSet mAnimation = new AnimationSet(true);
                    mAnimation.setInterpolator(new DecelerateInterpolator());
                    mAnimation.setFillAfter(true);
                    mAnimation.setAnimationListener(new ClickTwiceAnimListener(CLICY_TWICE_FULL_SCREEN_TO_ZOOM));
                    mAnimation.setDuration(duration);
                    mAnimation.setStartOffset(0);
                    float scaleR = (float) screenWidth / imageViewW;
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1, scaleR, 1, scaleR, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mAnimation.addAnimation(mScaleAnimation);
                    // The current horizontal offset in pixels: the actual left margin minus the
                    // centered one. At width 2160 with leftMargin −300 it is −300 − (−540) = 240.
                    int d = imageViewParam.leftMargin - (screenWidth - imageViewW) / 2;
                    if (d != 0 || centerOfImgOffsetY != 0) {
                        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -d, 0, -centerOfImgOffsetY);
                        mAnimation.addAnimation(mTranslateAnimation);
                    }
                    imageView.clearAnimation();
                    imageView.startAnimation(mAnimation);

                } else if (imageViewW == screenWidth) {// 未缩放时放大
                    ScaleAnimation mScaleAnimation = new ScaleAnimation(1, doubleClickZoomRate, 1, doubleClickZoomRate,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    mScaleAnimation.setInterpolator(new DecelerateInterpolator());
                    mScaleAnimation.setFillAfter(true);
                    mScaleAnimation.setAnimationListener(new ClickTwiceAnimListener(CLICK_TWICE_ZOOM_TO_FULL_SCREEN));
                    mScaleAnimation.setDuration(duration);
                    mScaleAnimation.setStartOffset(0);
                    imageView.clearAnimation();
                    imageView.startAnimation(mScaleAnimation);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * SHRINK is 2 and serves as a base in the shape switches: SHRINK + 1, + 2 and + 3 stand for
     * shapes 3, 4 and 5.
     */
    private final static int CLICY_TWICE_FULL_SCREEN_TO_ZOOM = 2, CLICK_TWICE_ZOOM_TO_FULL_SCREEN = 1,
            SHRINK = 2;

    /**
     * Applies the picked shape number to shape, updates the bottom-bar icon and closes the picker.
     */
    private class MySelectShapeListener implements OnClickListener {
        private Dialog mDialog;
        private int shapeNum;

        MySelectShapeListener(int shapeNum, Dialog mDialog) {
            this.shapeNum = shapeNum;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // Changing shape here does not change pointList; the next ACTION_DOWN clears it.
                shape = shapeNum;
                switch (shape) {
                    case LEFT:
                        shapeBtn.setImageResource(R.drawable.shape1);
                        break;
                    case SHRINK:
                        shapeBtn.setImageResource(R.drawable.shape2);
                        break;
                    case SHRINK + 1:
                        shapeBtn.setImageResource(R.drawable.shape3);
                        break;
                    case SHRINK + 2:
                        shapeBtn.setImageResource(R.drawable.shape4);
                        break;
                    case SHRINK + 3:
                        shapeBtn.setImageResource(R.drawable.shape5);
                        break;
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Applies a picked width to visualStrokeWidth and to the preview dot's size and drawable, then
     * closes the picker.
     */
    private class ClickStrokeWidthListener implements OnClickListener {
        int length, res;
        Dialog mDialog;

        ClickStrokeWidthListener(int len, int res, Dialog mDialog) {
            this.length = len;
            this.res = res;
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
                // Only the visual size changes here. strokeWidth in bitmap pixels is derived from
                // it when the next drag passes the move threshold.
                visualStrokeWidth = length;
                MarginLayoutParams mosaicStrokeWidthParams = (MarginLayoutParams) mosaicStrokeWidth.getLayoutParams();
                mosaicStrokeWidthParams.width = visualStrokeWidth;
                mosaicStrokeWidthParams.height = visualStrokeWidth;
                mosaicStrokeWidth.setLayoutParams(mosaicStrokeWidthParams);
                mosaicStrokeWidth.setBackgroundResource(res);
            } catch (Exception e) {

            }
        }
    }
}
