/*
 * Shows a full-screen dialog where the user draws pen strokes, lines, arrows, ovals or rectangles
 * over a picture, with pinch zoom, panning, double-tap zoom, undo and redo. showDialog scales the
 * input into oriBmp, builds the views and resets gesture state. MyTouchListener then turns touches
 * into bitmap-space points in pointList, drawSignStroke previews the stroke over tempBmp into
 * destBmp on every move, and finger-up stores the stroke as a transparent layer in mosaicBmpList
 * with operationPos pointing at it. Back and forward move operationPos and drawMasaicLayar
 * rebuilds the picture from oriBmp plus layers 0..operationPos. Confirm hands a copy of destBmp to
 * the listener, and dismissal recycles every bitmap, so showDialog must run before any touch or
 * drawing method.
 */
package com.selnerel.process;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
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
import android.widget.RelativeLayout.LayoutParams;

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
import java.util.TimerTask;

/**
 * 签名画板，每次手指抬起时都获得一张笔迹图和生成一张展示图(笔迹mask叠加到原始图上)
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SignDialog {

	private static final int MAGNIFY = 1;

	private static final int SHRINK = 2;

	// 标题栏高度
	private int mLytTitleH;

	/**
	 * Height kept free below the picture; it is added to the image view's bottom margin every time
	 * zoom or pan recomputes the layout.
	 */
	private int mLytBottomH;

	/**
	 * Top margin of the image container; it is read only inside showDialog, so setTitleMarginTop
	 * must be called before it.
	 */
	private int titleMarginTop = 0;

	/**
	 * Set to 8% of the screen width and used as the title bar's top margin on API 21+, where the
	 * window draws under a transparent status bar.
	 */
	private int titleBtnMarginTop = 0;

	// 最大放大系数
	private float zoomRate = 3f;

	// 双击放大系数
	private float doubleClickZoomRate = 2f;

	// 回调接口
	private ImgProcessBtnListener mImgProcessBtnListener = null;

	// 对话框是否显示
	private boolean isDialogShowing = false;

	/**
	 * ARGB background of the dialog's root view; read only in showDialog.
	 */
	private int viewBgColor = 0xffe8e8e8;

	/**
	 * Theme passed to the main Dialog when showDialog creates it.
	 */
	private int style = R.style.full_sereen_dialog;

	// 窗口切入切出动画
	private int windowAnimations = R.style.dialogWindowAnim4;

	// 传递过来的图片
	private Bitmap oriBmp = null;

	// 绘制当前笔迹前的底图
	private Bitmap tempBmp = null;

	// 当前的展示图
	private Bitmap destBmp = null;

	// 笔触宽度
	private int strokeWidth = 80;

	// 展示用的笔迹图层列表
	private ArrayList<Bitmap> mosaicBmpList = new ArrayList<Bitmap>();

	// operationPos小于等于此位置，则为要显示的马赛克图像
	private int operationPos = -1;

	/**
	 * Main dialog; null before showDialog and after close or confirm, which is what isShowing
	 * checks.
	 */
	private Dialog mDialog;

	/**
	 * Source of the window, the layout inflater and the context for vibration, toasts and the
	 * picker sheets.
	 */
	private Activity mActivity;

	// 屏幕图片控件
	private ImageView imageView;

	/**
	 * Runs the double-tap timeout and delivers messages to handlerMy on the thread that created
	 * it.
	 */
	private MyHandler myHandler;

	// 标题字体大小
	private float titleTxtSize;

	/**
	 * Base unit for almost every size in this class, so layouts scale with the device width.
	 */
	private int screenWidth;

	/**
	 * Used only by the touch handler to decide which screen third a finger is in when placing the
	 * magnifier.
	 */
	private int screenHeight;

	// 可视化笔触的宽度
	private int visualStrokeWidth;

	// 可视化笔触宽度按钮的最大宽度
	private int visualStrokeWidthMax;

	/**
	 * Its alpha reflects whether undo is possible; it is never disabled, the click handler simply
	 * ignores it when operationPos is below 0.
	 */
	private ImageButton backBtn;

	/**
	 * Same as the back button: dimmed when no layer lies after operationPos, and the click handler
	 * then ignores it.
	 */
	private ImageButton forwardBtn;

	/**
	 * While held it shows oriBmp and on release destBmp; it is disabled whenever no stroke is
	 * visible.
	 */
	private ImageButton compareBtn;

	/**
	 * Shows the icon of the current shape and opens the shape sheet when clicked.
	 */
	private ImageView shapeBtn;

	/**
	 * Circle showing the current stroke colour, redrawn when a colour is picked.
	 */
	private ImageView strokeColor;

	/**
	 * Layout params of the picture; zoom and pan work by changing its width, height and margins,
	 * not by a matrix.
	 */
	private ViewGroup.MarginLayoutParams imageViewParam;

	// 临时的一些点
	private ArrayList<MyPoint> pointList = new ArrayList<MyPoint>();

	// 图片显示区域的高度
	private int imgViewHeight;

	// 图片放大时的最大宽度
	private int maxW;

	// 笔触背景的颜色
	private int strokeBgColorInt = 0x50EDB047;

	// 笔触颜色
	private int strokeColorInt = 0xffedb047;

	// 笔触颜色按钮的宽度
	private int colorL;

	/**
	 * Minimum distance, compared in bitmap pixels, between stored freehand points; with a 1080
	 * screen width it is 16.2.
	 */
	private float pointGap;

	// 笔触形状，1为曲线，2为直线，3为箭头，4为椭圆，5为矩形
	private int shape = 1;

	/**
	 * Magnifier positions for showCloseUpImg; MIDDLE matches none of its layout branches, so
	 * passing it keeps the magnifier where it is.
	 */
	private final int LEFT_TOP = 1;

	private final int MIDDLE = 2;

	private final int RIGHT = 3;

	private final int LEFT_BOTTOM = 4;

	// 当前放大镜显示在哪个方向
	private int closeImgSide = 0;

	// 放大镜图
	private ImageView closeUpImg;

	// 按钮禁用状态
	private float disableAlpha = 0.35f;

	/**
	 * True while a zoom animation runs; moves then only refresh finger distance and centre, double
	 * taps are ignored and snapping back is skipped.
	 */
	private boolean animLock;

	/**
	 * Message codes handled by handlerMy.
	 */
	private final int MSG_HANDLE_LONG_CLICK = 0;

	private final int MSG_HANDLE_TOAST = 1;

	/**
	 * Called when handlerMy receives MSG_HANDLE_LONG_CLICK.
	 */
	private ZoomLongClickListener mZoomLongClickListener = null;

	/**
	 * Fingers down as counted by the touch listener: 1 on the first down, plus one per extra
	 * pointer, minus one per pointer lift, 0 on the last lift; handleTouchMove uses it to choose
	 * drawing or pinch zoom.
	 */
	private volatile int downCount = 0;

	/**
	 * Runs for every way the main dialog closes: it notifies the outside listener, lets showDialog
	 * run again, restores the light status bar on API 23+, recycles all bitmaps and resets undo
	 * history so the next showing starts clean.
	 */
	private final class MyDismissListener implements OnDismissListener {

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				if (mDialogDismissListener != null) {
					mDialogDismissListener.dismiss();
				}
				isDialogShowing = false;
				// The image view is emptied before the bitmaps are recycled so it no longer holds
				// any of them.
				MyBitmapUtil.setImageViewNull(imageView);
				try {
					// Android 6.0 开始 设置状态栏为浅色模式
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						Window window = mActivity.getWindow();
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
				} catch (Exception e1) {
				}
				// 释放内存
				if (oriBmp != null) {
					// oriBmp may be the very bitmap the caller passed to showDialog, so the
					// caller's bitmap is recycled here as well.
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
				for (Bitmap b : mosaicBmpList) {
					if (b != null) {
						b.recycle();
					}
				}
				mosaicBmpList.clear();
				// With the list empty, -1 means no layer is shown, matching the state showDialog
				// expects.
				operationPos = -1;
				MyBitmapUtil.recycleImageView(closeUpImg);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 构造函数
	 */
	public SignDialog(Activity activity, int mLytBottomH, int mLytTitleH, int screenWidth, int screenHeight,
			int navigationBarH) {
		this.mActivity = activity;
		this.mLytBottomH = mLytBottomH;
		this.mLytTitleH = mLytTitleH;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// Derived sizes are all fractions of the width; e.g. a 1080 width gives pointGap 16.2 and
		// titleBtnMarginTop 86.
		pointGap = screenWidth * 0.015f;
		titleBtnMarginTop = (int) (screenWidth * 0.08f);
		myHandler = new MyHandler(this);
		// Text size grows with the app setting: level 1 is 3.3% of the width, 2 is 3.6%, 3 is 4.0%
		// and anything else 4.2%; for 1080 at level 2 that is 38.88.
		titleTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f
				: MyApplication.appTxtSize == 2 ? screenWidth * 0.036f
						: MyApplication.appTxtSize == 3 ? screenWidth * 0.040f : screenWidth * 0.042f;
		this.navigationBarH = navigationBarH;
	}

	/**
	 * 对外提供按钮的监听
	 * 
	 * @param imgProcessBtnListener
	 *            ImgProcessBtnListener
	 */
	public void setImgProcessBtnListener(ImgProcessBtnListener imgProcessBtnListener) {
		mImgProcessBtnListener = imgProcessBtnListener;
	}

	/**
	 * 设置标题的顶部边距
	 * 
	 * @param titleMarginTop
	 */
	public void setTitleMarginTop(int titleMarginTop) {
		// Stored only; showDialog applies it, so later calls do not affect an open dialog.
		this.titleMarginTop = titleMarginTop;
	}

	public void setViewBgColor(int viewBgColor) {
		this.viewBgColor = viewBgColor;
	}

	/**
	 * 对话框加载属性
	 * 
	 * @param s
	 */
	public void setDialogStyle(int s) {
		style = s;
	}

	// 将当前笔迹绘制成图层并存于mosaicBmpList中
	private void addMasaicBmpToList() {
		// Renders the finished stroke into a new transparent layer the size of oriBmp with the
		// current shape, colour and width, appends it to mosaicBmpList and empties pointList. With
		// fewer than two points nothing is added, so a tap leaves no layer; the caller moves
		// operationPos afterwards.
		try {
			// 至少两个点
			if (pointList.size() > 1) {
				int w = oriBmp.getWidth();
				int h = oriBmp.getHeight();
				Bitmap mosaicBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				Canvas canvas = new Canvas(mosaicBmp);
				// A fully transparent fill means only stroke pixels cover the picture when layers
				// are composited.
				canvas.drawARGB(0, 0, 0, 0);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Style.STROKE);
				p.setColor(strokeColorInt);
				p.setStrokeWidth(strokeWidth);
				p.setStrokeCap(Paint.Cap.ROUND);
				p.setStrokeJoin(Paint.Join.ROUND);
				// Freehand draws a polyline through every point; the round caps and joins set
				// above hide its corners. Other shapes use only the first two points, which is all
				// addPointToList keeps for them.
				if (shape == 1) {
					Path path = new Path();
					path.moveTo(pointList.get(0).x, pointList.get(0).y);
					for (int i = 1; i < pointList.size(); i++) {
						path.lineTo(pointList.get(i).x, pointList.get(i).y);
					}
					canvas.drawPath(path, p);
				} else if (shape == 2) {
					canvas.drawLine(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
				} else if (shape == 3) {
					final Paint mTranglePaint = new Paint();
					mTranglePaint.setAntiAlias(true);
					mTranglePaint.setColor(strokeColorInt);
					drawArrow(canvas, mTranglePaint, p, pointList.get(0).x, pointList.get(0).y, pointList.get(1).x,
							pointList.get(1).y);
				} else if (shape == 4) {
					// drawOval with four floats needs API 21, which is why the shape sheet offers
					// the oval only from API 21.
					canvas.drawOval(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
				} else if (shape == 5) {
					// Miter joins give the rectangle square corners instead of the rounded ones
					// used for strokes.
					p.setStrokeJoin(Paint.Join.MITER);
					canvas.drawRect(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
				}
				mosaicBmpList.add(mosaicBmp);
				pointList.clear();
			}
		} catch (Exception e) {
		}
	}

	// 绘制马赛克层
	private void drawMasaicLayar() {
		// Rebuilds the shown picture as oriBmp plus layers 0..operationPos; e.g. with three layers
		// and operationPos 1, layers 0 and 1 are drawn and layer 2 waits for redo. At -1 the plain
		// original is shown; any other position changes nothing.
		try {
			if (operationPos >= 0 && operationPos < mosaicBmpList.size()) {
				Bitmap posBitmap = oriBmp.copy(oriBmp.getConfig(), true);
				Canvas canvas = new Canvas(posBitmap);
				Paint p = new Paint();
				for (int i = 0; i <= operationPos; i++) {
					Bitmap mosaicBmp = mosaicBmpList.get(i);
					if (mosaicBmp != null) {
						// Layers are created at oriBmp size, so the source and destination
						// rectangles match and nothing is scaled.
						canvas.drawBitmap(mosaicBmp,
								new Rect(0, 0, mosaicBmp.getWidth(), mosaicBmp.getHeight()),
								new RectF(0, 0, posBitmap.getWidth(), posBitmap.getHeight()), p);
					}
				}
				// Two copies are needed: destBmp is shown and handed out on confirm, while tempBmp
				// is the base every live preview of the next stroke starts from.
				destBmp = posBitmap.copy(Bitmap.Config.ARGB_8888, true);
				tempBmp = posBitmap.copy(Bitmap.Config.ARGB_8888, true);
				imageView.setImageBitmap(destBmp);
				posBitmap.recycle();
				return;
			} else if (operationPos == -1) {
				destBmp = oriBmp.copy(oriBmp.getConfig(), true);
				tempBmp = oriBmp.copy(oriBmp.getConfig(), true);
				imageView.setImageBitmap(destBmp);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Live preview called on each drawing move: the whole pointList is drawn into a fresh
	 * transparent layer and composited over a fresh copy of tempBmp into destBmp. Starting from
	 * tempBmp each time drops earlier frames of the same stroke, which lets a line, arrow, oval or
	 * rectangle follow the finger instead of smearing.
	 */
	private void drawSignStroke() {
		try {
			if (pointList.size() > 1) {
				int w = tempBmp.getWidth();
				int h = tempBmp.getHeight();
				Bitmap mosaicBmp = Bitmap.createBitmap(w, h, Config.ARGB_8888);
				Canvas canvas = new Canvas(mosaicBmp);
				canvas.drawColor(Color.TRANSPARENT);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setStyle(Style.STROKE);
				p.setColor(strokeColorInt);
				p.setStrokeWidth(strokeWidth);
				p.setStrokeCap(Paint.Cap.ROUND);
				p.setStrokeJoin(Paint.Join.ROUND);
				if (shape == 1) {
					Path path = new Path();
					path.moveTo(pointList.get(0).x, pointList.get(0).y);
					for (int i = 1; i < pointList.size(); i++) {
						path.lineTo(pointList.get(i).x, pointList.get(i).y);
					}
					canvas.drawPath(path, p);
				} else if (shape == 2) {
					canvas.drawLine(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
				} else if (shape == 3) {
					final Paint mTranglePaint = new Paint();
					mTranglePaint.setAntiAlias(true);
					mTranglePaint.setColor(strokeColorInt);
					drawArrow(canvas, mTranglePaint, p, pointList.get(0).x, pointList.get(0).y, pointList.get(1).x,
							pointList.get(1).y);
				} else if (shape == 4) {
					canvas.drawOval(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
				} else if (shape == 5) {
					p.setStrokeJoin(Paint.Join.MITER);
					canvas.drawRect(pointList.get(0).x, pointList.get(0).y, pointList.get(1).x, pointList.get(1).y, p);
				}
				destBmp = tempBmp.copy(tempBmp.getConfig(), true);
				Canvas canvas1 = new Canvas(destBmp);
				Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
				canvas1.drawBitmap(mosaicBmp, new Rect(0, 0, mosaicBmp.getWidth(), mosaicBmp.getHeight()),
						new RectF(0, 0, destBmp.getWidth(), destBmp.getHeight()), p1);
				// The preview layer is temporary; only destBmp keeps the result until finger-up
				// stores a layer of its own.
				mosaicBmp.recycle();
				imageView.setImageBitmap(destBmp);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws a filled triangular head with its tip at the end point and a shaft that stops inside
	 * the head. With strokeWidth 10 from (0,0) to (100,0): juli is 100, the base centre is (72,0)
	 * and the base corners are (72,-16) and (72,16).
	 */
	private void drawArrow(Canvas canvas, Paint paintTriangle, Paint paintLine, float fromX, float fromY, float toX,
			float toY) {
		try {
			float height = strokeWidth * 2.8f;
			float bottom = strokeWidth * 1.6f;
			float juli = (float) Math.sqrt((toX - fromX) * (toX - fromX) + (toY - fromY) * (toY - fromY));// 获取两点之间距离
			float juliX = toX - fromX;
			float juliY = toY - fromY;
			float dianX = toX - (height / juli * juliX);
			float dianY = toY - (height / juli * juliY);
			Path path = new Path();
			path.moveTo(toX, toY);// 此点为多边形的起点
			path.lineTo((bottom / juli * juliY) + dianX, dianY - (bottom / juli * juliX));
			path.lineTo(dianX - (bottom / juli * juliY), (bottom / juli * juliX) + dianY);
			path.close(); // 使这些点构成封闭的多边形
			canvas.drawPath(path, paintTriangle);
			// The shaft ends 1.4 stroke widths before the tip so its round cap stays inside the
			// head; e.g. width 10 and length 100 give rate 0.14 and an end at (86,0). The rate is
			// capped at 1, so a very short arrow's shaft shrinks to its start point.
			float gapLength = strokeWidth * 1.4f;
			float rate = Math.min(gapLength / juli, 1);
			float lineEndX = toX - juliX * rate;
			float lineEndY = toY - juliY * rate;
			// This changes the caller's paint, but both callers build a new one per draw.
			paintLine.setStrokeWidth(strokeWidth * 0.9f);
			canvas.drawLine(fromX, fromY, lineEndX, lineEndY, paintLine);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Forward is bright while a layer exists after operationPos; back and compare are bright while
	 * operationPos is above -1. E.g. three layers at position 2 dim forward only, and position -1
	 * dims back and compare but not forward.
	 */
	private void refreshBackAndForwardBtn() {
		try {
			if (mosaicBmpList.isEmpty()) {
				backBtn.setAlpha(disableAlpha);
				forwardBtn.setAlpha(disableAlpha);
				compareBtn.setAlpha(disableAlpha);
				compareBtn.setEnabled(false);
			} else {
				// 前进\后退按钮的禁用和启用
				if (operationPos < mosaicBmpList.size() - 1) {
					// 前进启用
					forwardBtn.setAlpha(1f);
				} else {
					// 前进禁用
					forwardBtn.setAlpha(disableAlpha);
				}
				if (operationPos > -1) {
					// 后退启用
					backBtn.setAlpha(1f);
					compareBtn.setAlpha(1f);
					compareBtn.setEnabled(true);
				} else {
					// 后退禁用
					backBtn.setAlpha(disableAlpha);
					compareBtn.setAlpha(disableAlpha);
					compareBtn.setEnabled(false);
				}
			}
		} catch (Exception e) {
		}
	}

	// 显示放大镜
	private void showCloseUpImg(int side, MyPoint p, boolean bool) {
		// Magnifier that shows a square of destBmp around the finger, acting only while the arrow
		// shape (3) is selected. Its layout changes only when a new LEFT_TOP, RIGHT or LEFT_BOTTOM
		// side differs from the current one; bool true fades it in if hidden, and its image is
		// redrawn only while visible.
		try {
			if (shape != 3) {
				return;
			}
			// Magnifier side is a third of the screen width, 356 for a 1080 width.
			int sideLen = (int) (screenWidth * 0.33f);
			// 放大镜位置变化了
			if ((side == LEFT_TOP || side == RIGHT || side == LEFT_BOTTOM) && closeImgSide != side) {
				int mW = (int) (screenWidth * 0f);
				LayoutParams params = new LayoutParams(sideLen, sideLen);
				if (side == RIGHT) {
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					params.setMargins(mW, -(int) (screenWidth * 0.05f) + mLytTitleH, mW, 0);
				} else if (side == LEFT_TOP) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.setMargins(mW, -(int) (screenWidth * 0.035f) + mLytTitleH, mW, 0);
				} else if (side == LEFT_BOTTOM) {
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					params.setMargins(mW, (int) (screenWidth * 0.1f) + mLytTitleH + imgViewHeight - sideLen, mW, 0);
				}
				closeUpImg.setLayoutParams(params);
				closeImgSide = side;
			}
			if (bool && closeUpImg.getVisibility() != View.VISIBLE) {
				closeUpImg.setVisibility(View.VISIBLE);
				closeUpImg.clearAnimation();
				AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
				alphaAnim.setDuration(150);
				closeUpImg.startAnimation(alphaAnim);
			}
			if (closeUpImg.getVisibility() == View.VISIBLE) {
				// 绘制closeUpImg图像
				int closeL = (int) (sideLen * 0.35f);
				if (rateOfImgHW >= rateOfBmpHW) {
					closeL = closeL * oriBmp.getWidth() / screenWidth;
				} else {
					closeL = closeL * oriBmp.getHeight() / imgViewHeight;
				}
				Bitmap bmp = Bitmap.createBitmap(sideLen, sideLen, Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawColor(Color.BLACK);
				canvas.drawBitmap(destBmp, new Rect((int) (p.x - closeL), (int) (p.y - closeL), (int) (p.x + closeL),
						(int) (p.y + closeL)), new Rect(0, 0, sideLen, sideLen), new Paint(Paint.ANTI_ALIAS_FLAG));
				// The previous magnifier bitmap is recycled before the new one replaces it, since
				// a new one is made on every move.
				MyBitmapUtil.recycleImageView(closeUpImg);
				closeUpImg.setImageBitmap(bmp);
			}
		} catch (Exception e) {
		}
	}

	// 隐藏放大镜
	private void hideCloseUpImg() {
		// Shares the arrow-only rule with showCloseUpImg; the view is set GONE at once and the
		// fade-out animation runs on it.
		try {
			if (shape != 3) {
				return;
			}
			// 隐藏放大镜
			if (closeUpImg.getVisibility() == View.VISIBLE) {
				closeUpImg.setVisibility(View.GONE);
				closeUpImg.clearAnimation();
				AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
				alphaAnim.setDuration(100);
				closeUpImg.startAnimation(alphaAnim);
			}
		} catch (Exception e) {
		}
	}

	// 显示对话框
	@TargetApi(Build.VERSION_CODES.M)
	public void showDialog(Bitmap bitmap, int imgViewHeight) {
		// Ignores calls while a showing is already open. The input bitmap is either scaled down
		// and recycled here or kept as oriBmp and recycled on dismiss, so the caller must not use
		// it afterwards.
		try {
			if (isDialogShowing) {
				return;
			}
			isDialogShowing = true;
			final MyClickListener mClickListener = new MyClickListener();
			int oriBmpW = bitmap.getWidth();
			int oriBmpH = bitmap.getHeight();
			// 创建oriBmp
			if (oriBmpW * oriBmpH > MyApplication.MAX_BLUR_IMG__MAX_SIZE) {
				// Both sides are scaled by the same rate so the pixel count lands at the limit and
				// the aspect ratio holds; e.g. with a limit of 3,000,000, a 4000x3000 image gets
				// rate 0.5 and becomes 2000x1500.
				float rate = (float) Math
						.sqrt((float) MyApplication.MAX_BLUR_IMG__MAX_SIZE / oriBmpW / oriBmpH);
				oriBmp = Bitmap.createScaledBitmap(bitmap, (int) (oriBmpW * rate), (int) (oriBmpH * rate), true);
				bitmap.recycle();
			} else {
				oriBmp = bitmap;
			}
			tempBmp = oriBmp.copy(oriBmp.getConfig(), true);
			// On-screen stroke width is 1.25% of the width (13 for 1080); the 10% maximum (108)
			// sizes the colour and compare buttons.
			visualStrokeWidth = (int) (0.0125f * screenWidth);
			visualStrokeWidthMax = (int) (0.10f * screenWidth);
			maxW = (int) (screenWidth * zoomRate);
			try {
				// Android 6.0 开始 清除状态栏浅色模式
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					Window window = mActivity.getWindow();
					View decorView = window.getDecorView();
					int visibility = decorView.getSystemUiVisibility();
					// Only the light-status-bar bit is cleared, leaving the activity's other
					// flags; the dismiss listener sets it again.
					visibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
					decorView.setSystemUiVisibility(visibility);// 设置或清除View系统UI的显示模式
				}
			} catch (Exception e1) {
			}
			this.imgViewHeight = imgViewHeight;
			// Must follow the imgViewHeight assignment, because the view's aspect ratio is derived
			// from it there.
			initialParams(oriBmp);
			final LayoutInflater mInflater = mActivity.getLayoutInflater();
			View mView = mInflater.inflate(R.layout.img_sign_dialog, null);
			// 放大镜
			closeUpImg = (ImageView) mView.findViewById(R.id.img_sign_close_up);
			// Resetting the side makes the first magnifier call apply layout params to the newly
			// inflated view.
			closeImgSide = 0;
			// The root view receives every touch on the dialog, so drawing and zooming work
			// anywhere on screen, not only over the picture.
			mView.setOnTouchListener(new MyTouchListener());
			mView.setClickable(true);
			// 标题bar容器
			int titleH = (int) (screenWidth * 0.16f);
			int closeBtnPL, closeBtnPR;
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.img_sign_title_bar_lyt);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.height = titleH;
			titleLyt.setLayoutParams(titleLytParams);
			// 关闭按钮
			closeBtnPL = (int) (screenWidth * 0.042f);
			closeBtnPR = (int) (screenWidth * 0.065f);
			ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.img_sign_title_close);
			ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
			closeBtnParams.width = titleH;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_close_light, mActivity));
			closeBtn.setPadding(closeBtnPL, 0, closeBtnPR, 0);
			closeBtn.setOnClickListener(mClickListener);
			closeBtn.setAlpha(0.88f);
			// 确认按钮
			int confirmBtnPL, confirmBtnPR;
			confirmBtnPL = (int) (screenWidth * 0.065f);
			confirmBtnPR = (int) (screenWidth * 0.037f);
			ImageButton confirmBtn = (ImageButton) titleLyt.findViewById(R.id.img_sign_title_confirm);
			ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
			confirmBtnParams.width = titleH;
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm_light, mActivity));
			confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
			confirmBtn.setOnClickListener(mClickListener);
			confirmBtn.setAlpha(0.90f);
			LinearLayout backForwardLyt = (LinearLayout) titleLyt.findViewById(R.id.img_sign_back_forward_btn_lyt);
			ViewGroup.MarginLayoutParams backForwardLytParams = (ViewGroup.MarginLayoutParams) backForwardLyt
					.getLayoutParams();
			backForwardLytParams.topMargin = (int) (screenWidth * 0.030f);
			backForwardLyt.setLayoutParams(backForwardLytParams);
			backForwardLyt.setClickable(true);
			int btnHM = (int) (screenWidth * 0.03f);
			int btnL = (int) (screenWidth * 0.095f);
			int btnP = (int) (screenWidth * 0.022f);
			// 后退按钮
			backBtn = (ImageButton) backForwardLyt.findViewById(R.id.img_sign_back);
			// 前进按钮
			forwardBtn = (ImageButton) backForwardLyt.findViewById(R.id.img_sign_forward);
			backBtn.setOnClickListener(mClickListener);
			forwardBtn.setOnClickListener(mClickListener);
			ViewGroup.MarginLayoutParams backBtnParams = (ViewGroup.MarginLayoutParams) backBtn.getLayoutParams();
			backBtnParams.width = btnL;
			backBtnParams.width = btnL;
			backBtnParams.setMargins(btnHM, 0, (int) (screenWidth * 0.03f), 0);
			backBtn.setLayoutParams(backBtnParams);
			backBtn.setPadding(btnP, btnP, btnP, btnP);
			ViewGroup.MarginLayoutParams forwardBtnParams = (ViewGroup.MarginLayoutParams) forwardBtn.getLayoutParams();
			forwardBtnParams.width = btnL;
			forwardBtnParams.width = btnL;
			forwardBtnParams.setMargins(0, 0, btnHM, 0);
			forwardBtn.setLayoutParams(forwardBtnParams);
			forwardBtn.setPadding(btnP, btnP, btnP, btnP);
			// 图片容器
			RelativeLayout imgLyt = (RelativeLayout) mView.findViewById(R.id.img_sign_img_lyt);
			ViewGroup.MarginLayoutParams imMarginLayoutParams = (ViewGroup.MarginLayoutParams) imgLyt
					.getLayoutParams();
			imMarginLayoutParams.setMargins(0, titleMarginTop, 0, 0);
			imgLyt.setLayoutParams(imMarginLayoutParams);
			// 签名视图
			mView.setBackgroundColor(viewBgColor);
			imageView = (ImageView) imgLyt.findViewById(R.id.img_sign_img);
			imageView.setImageBitmap(oriBmp);
			imageViewParam = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
			// imageViewW equal to the screen width is zoom level 1; all zoom and snap logic
			// compares against it.
			imageViewW = screenWidth;
			imageViewParam.width = imageViewW;
			imageViewParam.height = imgViewHeight;
			imageViewParam.setMargins(0, mLytTitleH, 0, mLytBottomH);
			imageView.setLayoutParams(imageViewParam);

			// 底部按钮容器
			int bottomLytBM = (int) (screenWidth * 0.088f);
			LinearLayout mLinearLayout = (LinearLayout) mView.findViewById(R.id.img_sign_bottom_btn_outter_lyt);
			ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams) mLinearLayout
					.getLayoutParams();
			bottomLytParams.setMargins(0, 0, 0, bottomLytBM);
			mLinearLayout.setLayoutParams(bottomLytParams);
			// 笔迹样式按钮
			int shapeBtnL, shapeBtnP;
			shapeBtnL = (int) (screenWidth * 0.09f);
			shapeBtnP = (int) (screenWidth * 0.007f);
			shapeBtn = (ImageView) mLinearLayout.findViewById(R.id.img_sign_stroke_shape);
			ViewGroup.MarginLayoutParams shapeBtnParams = (ViewGroup.MarginLayoutParams) shapeBtn.getLayoutParams();
			shapeBtnParams.width = shapeBtnL;
			shapeBtnParams.height = shapeBtnL;
			shapeBtnParams.setMargins(0, 0, (int) (screenWidth * 0.08f), 0);
			shapeBtn.setLayoutParams(shapeBtnParams);
			shapeBtn.setPadding(shapeBtnP, shapeBtnP, shapeBtnP, shapeBtnP);
			shapeBtn.setAlpha(0.80f);
			shapeBtn.setOnClickListener(mClickListener);
			// 笔迹颜色
			colorL = (int) (screenWidth * 0.06f);
			RelativeLayout mosaicLytColor = (RelativeLayout) mLinearLayout
					.findViewById(R.id.img_sign_stroke_color_container);
			ViewGroup.MarginLayoutParams mosaicStrokeWidthLytParams = (ViewGroup.MarginLayoutParams) mosaicLytColor
					.getLayoutParams();
			mosaicStrokeWidthLytParams.width = visualStrokeWidthMax;
			mosaicStrokeWidthLytParams.height = visualStrokeWidthMax;
			mosaicStrokeWidthLytParams.setMargins(0, 0, (int) (screenWidth * 0.08f), 0);
			mosaicLytColor.setLayoutParams(mosaicStrokeWidthLytParams);
			mosaicLytColor.setOnClickListener(mClickListener);
			strokeColor = (ImageView) mosaicLytColor.findViewById(R.id.img_sign_stroke_color);
			ViewGroup.MarginLayoutParams mosaicStrokeWidthParams = (ViewGroup.MarginLayoutParams) strokeColor
					.getLayoutParams();
			mosaicStrokeWidthParams.width = colorL;
			mosaicStrokeWidthParams.height = colorL;
			strokeColor.setLayoutParams(mosaicStrokeWidthParams);
			strokeColor.setImageBitmap(MyBitmapUtil.getCircleBmp(strokeBgColorInt, strokeColorInt, colorL));

			// 比较按钮
			int compareBtnP = (int) (screenWidth * 0.005f);
			compareBtn = (ImageButton) mLinearLayout.findViewById(R.id.img_sign_compare_btn);
			ViewGroup.MarginLayoutParams compareBtnParams = (ViewGroup.MarginLayoutParams) compareBtn.getLayoutParams();
			compareBtnParams.width = visualStrokeWidthMax;
			compareBtnParams.height = visualStrokeWidthMax;
			compareBtnParams.setMargins((int) (screenWidth * 0.0f), 0, 0, 0);
			compareBtn.setLayoutParams(compareBtnParams);
			compareBtn.setPadding(compareBtnP, compareBtnP, compareBtnP, compareBtnP);
			// Compare uses a touch listener rather than a click listener so the original shows
			// only while the button is held.
			compareBtn.setOnTouchListener(new CompareTouchListener());
			// 刷新后退和前进按钮
			refreshBackAndForwardBtn();
			mDialog = new Dialog(mActivity, style);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.show();
			Window w = mDialog.getWindow();
			// The window is made edge-to-edge with a transparent status bar after show, so the
			// title bar is pushed down by titleBtnMarginTop and the bottom bar up by the
			// navigation bar height.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					titleLytParams.topMargin = titleBtnMarginTop;
					titleLyt.setLayoutParams(titleLytParams);
					bottomLytParams.bottomMargin = navigationBarH + bottomLytBM;
					mLinearLayout.setLayoutParams(bottomLytParams);
				} catch (Exception e) {
				}
			}
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.height = LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			w.setWindowAnimations(windowAnimations);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void showSelectStrokeShapeDialog() {
		// Bottom sheet with one button per shape number 1 to 5, each bound to a
		// MySelectShapeListener for that number. The oval button is placed only on API 21+, though
		// its listener is still attached when it is not.
		try {
			// 实例化Dialog
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_horizontal_option, null, true);
			mView.setBackgroundResource(R.drawable.dialog_dark_bg1);
			// 水平布局容器
			int containerMB = (int) (screenWidth * 0.200f);
			int containerMT = (int) (screenWidth * 0.150f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_horizontal_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			container.setClickable(true);
			mView.setClickable(true);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			// The same MyVwTouchListener instance, built with the sheet dialog, is set on every
			// button, the row and the root.
			MyVwTouchListener touochListener = new MyVwTouchListener(mDialog, screenWidth);
			// 5个笔迹样式
			for (int i = 1; i < 6; i++) {
				int lytMW = (int) (screenWidth * 0.03f);
				int btnL = (int) (screenWidth * 0.09f);
				int btnP = (int) (screenWidth * 0.007f);
				// 样式按钮
				ImageView btn = new ImageView(mActivity);
				btn.setScaleType(ScaleType.CENTER_INSIDE);
				btn.setBackgroundColor(0);
				switch (i) {
				case 1:
					btn.setImageResource(R.drawable.shape1);
					break;
				case 2:
					btn.setImageResource(R.drawable.shape2);
					break;
				case 3:
					btn.setImageResource(R.drawable.shape3);
					break;
				case 4:
					btn.setImageResource(R.drawable.shape4);
					break;
				case 5:
					btn.setImageResource(R.drawable.shape5);
					break;
				default:
					break;
				}
				btn.setClickable(true);
				btn.setPadding(btnP, btnP, btnP, btnP);
				btn.setAlpha(0.85f);
				LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(btnL, btnL);
				btnParams.setMargins(lytMW, 0, lytMW, 0);
				btn.setLayoutParams(btnParams);
				// 椭圆需要API 21及以上
				if (i != 4) {
					container.addView(btn);
				} else {
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (i == 4) {
							container.addView(btn);
						}
					}
				}
				btn.setOnTouchListener(touochListener);
				btn.setOnClickListener(new MySelectShapeListener(i, mDialog));
			}
			container.setOnTouchListener(touochListener);
			mView.setOnTouchListener(touochListener);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.bottomMargin = navigationBarH + containerMB;
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	private void showSelectStrokeWidthDialog() {
		// Bottom sheet of seven colour swatches; bgColorList and colorList are paired by index and
		// both must hold at least seven entries because the loop runs i from 0 to 6. A swatch
		// click sets the stroke colour through ClickStrokeWidthListener.
		try {
			// 实例化Dialog
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_horizontal_option, null, true);
			mView.setBackgroundResource(R.drawable.dialog_dark_bg1);
			// 水平布局容器
			int containerMB = (int) (screenWidth * 0.200f);
			int containerMT = (int) (screenWidth * 0.150f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_horizontal_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			container.setClickable(true);
			mView.setClickable(true);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener touochListener = new MyVwTouchListener(mDialog, screenWidth);
			// 配置的笔迹颜色
			ArrayList<Integer> bgColorList = new ArrayList<Integer>();
			bgColorList.add(0xff333333);
			bgColorList.add(0x50EEEAE7);
			bgColorList.add(0x507B886F);
			bgColorList.add(0x50955256);
			bgColorList.add(0x503B5074);
			bgColorList.add(0x50867297);
			bgColorList.add(0x50EDB047);
			ArrayList<Integer> colorList = new ArrayList<Integer>();
			colorList.add(0xff111111);
			colorList.add(0xffeeeae7);
			colorList.add(0xff7b886f);
			colorList.add(0xff955256);
			colorList.add(0xff3b5074);
			colorList.add(0xff867297);
			colorList.add(0xffedb047);
			for (int i = 0; i <= 6; i++) {
				int btnContainerL = (int) (screenWidth * 0.085f);
				int lytMW = (int) (screenWidth * 0.019f);
				int btnL = (int) (screenWidth * 0.060f);
				// 颜色按钮
				RelativeLayout btnContainer = new RelativeLayout(mActivity);
				LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(btnContainerL, btnContainerL);
				lytParams.setMargins(lytMW, 0, lytMW, 0);
				btnContainer.setLayoutParams(lytParams);
				// 颜色按钮
				ImageView btn = new ImageView(mActivity);
				btn.setScaleType(ScaleType.CENTER_INSIDE);
				btn.setBackgroundColor(0);
				// Each swatch is a circle built from the pair's background and stroke colours, the
				// same style as the colour button in the bottom bar.
				btn.setImageBitmap(MyBitmapUtil.getCircleBmp(bgColorList.get(i), colorList.get(i), btnL));
				btn.setClickable(false);
				RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(btnL, btnL);
				btnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				btn.setLayoutParams(btnParams);
				btnContainer.addView(btn);
				container.addView(btnContainer);
				btnContainer.setOnTouchListener(touochListener);
				btnContainer.setOnClickListener(
						new ClickStrokeWidthListener(bgColorList.get(i), colorList.get(i), mDialog));
			}
			container.setOnTouchListener(touochListener);
			mView.setOnTouchListener(touochListener);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.bottomMargin = navigationBarH + containerMB;
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	// 是否正在显示
	public boolean isShowing() {
		// Reflects the Dialog itself, while isDialogShowing tracks whether showDialog's state is
		// live.
		return mDialog != null && mDialog.isShowing();
	}

	// 对外提供设置动画函数
	public void setWindowAnimations(int a) {
		windowAnimations = a;
	}

	public interface DialogDismissListener {
		public void dismiss();
	}

	private DialogDismissListener mDialogDismissListener;

	public void setDialogDismissListener(DialogDismissListener d) {
		mDialogDismissListener = d;
	}

	/**
	 * Holds only a weak reference so queued messages do not keep the dialog object alive; messages
	 * arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<SignDialog> reference;

		MyHandler(SignDialog signDialog) {
			reference = new WeakReference<SignDialog>(signDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SignDialog signDialog = reference.get();
			if (signDialog != null) {
				signDialog.handlerMy(msg);
			}
		}

	}

	/**
	 * Dispatches posted messages on the handler's thread: long-click to the zoom listener and a
	 * toast of msg.obj's text.
	 */
	private void handlerMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_HANDLE_LONG_CLICK:
				// 长按
				if (mZoomLongClickListener != null) {
					mZoomLongClickListener.longClick();
				}
				break;
			case MSG_HANDLE_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	// 1点击时，一段时间内，是否有第2次点击
	private int clickFlag = 0;

	/**
	 * Clears the first-tap mark after gapOf2Click. It is posted to myHandler and runs on the UI
	 * thread. The WeakReference stops a pending task from holding the dialog.
	 */
	private static class OneClickTimeTask extends TimerTask {

		private WeakReference<SignDialog> reference;

		OneClickTimeTask(SignDialog signDialog) {
			reference = new WeakReference<SignDialog>(signDialog);
		}

		@Override
		public void run() {
			SignDialog signDialog = reference.get();
			if (signDialog != null) {
				signDialog.oneClickTimeTask();
			}
		}

	}

	/**
	 * Ends the double-tap window: a down within gapOf2Click of the previous one still sees
	 * clickFlag 1 and triggers clickTwice, e.g. downs at 0 ms and 180 ms count as a double tap,
	 * but 0 ms and 300 ms do not.
	 */
	private void oneClickTimeTask() {
		if (clickFlag == 1) {
			clickFlag = 0;
		}
	}

	// 两次点击的间隔小于该值，将被识别为双击
	private final int gapOf2Click = 250;

	/**
	 * Clearing the field afterwards makes isShowing report false.
	 */
	private void dialogDismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public interface ZoomLongClickListener {
		public void longClick();
	}

	public void setZoomLongClickListener(ZoomLongClickListener zoomLongClickListener) {
		this.mZoomLongClickListener = zoomLongClickListener;
	}

	/**
	 * Adds a touch point in bitmap pixels. The first point is always kept. For shapes 2 to 5 the
	 * list becomes just the start plus the latest point. For freehand a point is kept only if
	 * farther than pointGap from the last one (with 16.2, a 10-pixel step is dropped and a
	 * 20-pixel one kept), after which the list is replaced by BezierUtil.calculatePoint's result,
	 * so pointList must never be cached elsewhere.
	 */
	private void addPointToList(MyPoint p) {
		if (pointList.isEmpty()) {
			pointList.add(p);
		} else if (shape != 1) {
			while (pointList.size() > 1) {
				pointList.remove(pointList.size() - 1);
			}
			pointList.add(p);
		} else {
			// 点按照间距拉开
			int size = pointList.size();
			MyPoint lastPoint = pointList.get(size - 1);
			double distance = Math.sqrt(Math.pow((lastPoint.x - p.x), 2) + Math.pow((lastPoint.y - p.y), 2));
			if (distance > pointGap) {
				pointList.add(p);
				pointList = BezierUtil.calculatePoint(pointList, pointGap * 2.5f);
			}
		}
	}

	/**
	 * Sets the shape for the following strokes and swaps the bottom-bar icon; pointList is cleared
	 * on every touch-down, so the new shape applies from the next stroke.
	 */
	private class MySelectShapeListener implements View.OnClickListener {

		private int shapeNum;

		private Dialog mDialog;

		MySelectShapeListener(int shapeNum, Dialog d) {
			this.shapeNum = shapeNum;
			mDialog = d;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				shape = shapeNum;
				switch (shape) {
				case 1:
					shapeBtn.setImageResource(R.drawable.shape1);
					break;
				case 2:
					shapeBtn.setImageResource(R.drawable.shape2);
					break;
				case 3:
					shapeBtn.setImageResource(R.drawable.shape3);
					break;
				case 4:
					shapeBtn.setImageResource(R.drawable.shape4);
					break;
				case 5:
					shapeBtn.setImageResource(R.drawable.shape5);
					break;
				default:
					break;
				}
				// This is the listener's own sheet dialog, not the main dialog field of the outer
				// class.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Shows oriBmp while pressed and destBmp again on release; only the release is reported as
	 * consumed.
	 */
	private class CompareTouchListener implements View.OnTouchListener {

		public CompareTouchListener() {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 第一点点下
				case MotionEvent.ACTION_DOWN:
					new VibratorUtil(mActivity).startVibrator();
					// 显示原图
					imageView.setImageBitmap(oriBmp);
					break;
				// 第一点抬起
				case MotionEvent.ACTION_UP:
					imageView.setImageBitmap(destBmp);
					return true;
				default:
					break;
				}
			} catch (Exception e) {
			}
			return false;
		}

	}

	// 长按检测所需变量
	// 长按
	private boolean startRecLongClick = false;
	// 长按检测初落点X坐标
	private float startRecLongClickX = 0;
	// 长按检测初落点Y坐标
	private float startRecLongClickY = 0;
	// 是否允许绘制笔迹
	private boolean allowDraw = false;

	/**
	 * Handles all touches on the root view. A down records the start point and double-tap state;
	 * movement beyond a small threshold starts a stroke and discards redo layers; moves go to
	 * handleTouchMove; a second finger stops drawing for the rest of the gesture and switches to
	 * pinch zoom; the last lift stores the stroke and snaps zoom back into range.
	 */
	private class MyTouchListener implements View.OnTouchListener {

		public MyTouchListener() {
		}

		private float downY = 0;

		private float upY = 0;

		private float downX = 0;

		private float upX = 0;

		private long touchDownTs = 0;

		/**
		 * Becomes false once a second finger touches; drawing then stays off until the next
		 * first-finger down.
		 */
		private Boolean onlyOneDown = true;

		/**
		 * Raw movement needed before a stroke starts, 6.48 pixels for a 1080 width, so taps and
		 * double taps leave no marks.
		 */
		private final float checkMoveDistance = screenWidth * 0.006f;

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try {
				MyPoint p;
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				// 第一点点下
				case MotionEvent.ACTION_DOWN:
					// 初始化临时变量
					p = getPointOfBmp(event);
					// 放大镜
					int side = event.getRawY() < screenHeight / 3 ? LEFT_BOTTOM : LEFT_TOP;
					// A down in the top third of the screen places the magnifier at the
					// bottom-left, otherwise top-left; false only repositions it and redraws it if
					// already visible.
					showCloseUpImg(side, p, false);
					allowDraw = false;
					// 添加起点
					pointList.clear();
					// Points keep collecting before the threshold is passed, so a stroke begins at
					// the touch-down point rather than where drawing was unlocked.
					addPointToList(p);
					// 加入长按检测
					startRecLongClickX = event.getRawX();
					startRecLongClickY = event.getRawY();
					startRecLongClick = true;
					downY = event.getRawY();
					downX = event.getRawX();
					touchDownTs = System.currentTimeMillis();
					// 开始统计1个还是2个点
					onlyOneDown = true;
					// 双击
					if (clickFlag == 1) {
						clickFlag = 0;
						clickTwice();
						// A second tap zooms instead of drawing; returning here also skips setting
						// downCount and posting a new timeout for this down.
						return false;
					} else if (clickFlag == 0) {
						clickFlag = 1;
					}
					// 统计落点数
					downCount = 1;
					// 获取落点坐标
					setCenterOf2Points(event);
					// 启动计时器
					myHandler.postDelayed(new OneClickTimeTask(SignDialog.this), gapOf2Click);
					break;
				// 最后一点抬起
				case MotionEvent.ACTION_UP:
					// 停止长按检测
					startRecLongClick = false;
					downCount = 0;
					// Snaps width and pan back into range with an animation; the call returns at
					// once while another zoom animation runs.
					refreshImgLayoutParams(event);
					if (onlyOneDown) {
						long nowTs = System.currentTimeMillis();
						upY = event.getRawY();
						upX = event.getRawX();
						if (upY - downY > screenWidth * 0.12f && nowTs - touchDownTs < 480
								&& Math.abs(upY - downY) > Math.abs(upX - downX) + screenWidth * 0.08f
								&& imageViewParam.width <= screenWidth) {
							int dialogH = imageViewParam.height;
						}
					}
					// 有笔迹
					if (allowDraw && destBmp != null) {
						// The finished preview becomes the base for the next stroke's preview, so
						// the stroke stays on screen.
						tempBmp = destBmp.copy(destBmp.getConfig(), true);
						if (pointList.size() > 1) {
							// The stored layer becomes the newest and is made current; redo layers
							// were already removed when this stroke started.
							addMasaicBmpToList();
							operationPos = mosaicBmpList.size() - 1;
						}
						refreshBackAndForwardBtn();
					}
					hideCloseUpImg();
					break;
				// 任意点移动
				case MotionEvent.ACTION_MOVE:
					try {
						// 单指移动超过一定距离后开始绘制
						if (downCount == 1) {
							if (!allowDraw && onlyOneDown) {
								float moveDistance = (float) Math
										.sqrt(Math.pow(event.getRawX() - startRecLongClickX, 2)
												+ Math.pow(event.getRawY() - startRecLongClickY, 2));
								// The first move past the threshold starts a stroke: layers after
								// operationPos are recycled, so drawing after an undo discards
								// redo history, and the stroke width is fixed for this stroke.
								if (moveDistance > checkMoveDistance) {
									// 清除后面的展示图
									while (operationPos < mosaicBmpList.size() - 1) {
										Bitmap b = mosaicBmpList.remove(mosaicBmpList.size() - 1);
										if (b != null) {
											b.recycle();
										}
									}
									// 刷新后退和前进按钮
									refreshBackAndForwardBtn();
									// 画上笔触
									allowDraw = true;
									// 笔触粗细随缩放调整
									strokeWidth = Math.min(
											visualStrokeWidth * screenWidth
													/ Math.min(maxW, imageViewW),
											visualStrokeWidth);
									// The width keeps a constant on-screen thickness when zoomed
									// in and is capped when zoomed out, then converted to bitmap
									// pixels. E.g. width 1080, visual 13, imageViewW 2160:
									// 13*1080/2160 is 6 in integer maths, and a 2160-wide bitmap
									// filling the width makes it 12.
									if (rateOfImgHW >= rateOfBmpHW) {
										strokeWidth = strokeWidth * oriBmp.getWidth() / screenWidth;
									} else {
										strokeWidth = strokeWidth * oriBmp.getHeight() / imgViewHeight;
									}
								}
							}
						}
						p = getPointOfBmp(event);
						if (allowDraw && onlyOneDown && downCount == 1) {
							// Freehand first adds the samples batched into this move event, taken
							// for pointer 0, so fast moves keep intermediate positions.
							if (shape == 1 && !pointList.isEmpty()) {
								// 加入历史点，使曲线更平滑
								for (int j = 0, historySize = event.getHistorySize(); j < historySize; j++) {
									float historicalX = event.getHistoricalX(0, j);
									float historicalY = event.getHistoricalY(0, j);
									addPointToList(getPointOfBmp(historicalX, historicalY));
								}
							}
							// The magnifier moves away from the finger: a touch in the top-left
							// third sends it to LEFT_BOTTOM, one in the bottom-left third to
							// LEFT_TOP, and anything else passes MIDDLE, which leaves it in place.
							int closeUpSide = event.getRawX() < screenWidth / 3 && event.getRawY() < screenHeight / 3
									? LEFT_BOTTOM
									: (event.getRawX() < screenWidth / 3 && event.getRawY() > screenHeight * 2 / 3)
											? LEFT_TOP : MIDDLE;
							showCloseUpImg(closeUpSide, p, true);
						} else {
							hideCloseUpImg();
						}
						// Added on every move, even before drawing starts; for shapes 2 to 5 this
						// replaces the end point.
						addPointToList(p);
					} catch (Exception e) {
					}
					// Runs outside the inner try so a failure in point handling still lets drawing
					// and zooming proceed.
					handleTouchMove(event);
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					allowDraw = false;
					startRecLongClick = false;
					onlyOneDown = false;
					// Resetting the tap mark keeps a two-finger touch from counting as the first
					// tap of a double tap.
					clickFlag = 0;
					downCount++;
					// A fresh baseline gives the first two-finger move zero offset, so the picture
					// does not jump.
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// 一点不在了
					startRecLongClick = false;
					downCount--;
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					refreshImgLayoutParams(event);
					// Forces the next move to re-read distance and centre, since the remaining
					// finger becomes the reference.
					isReGetPointsInfoBeforeMove = true;
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
			// Returning false lets the root view's own touch handling run; it was made clickable
			// in showDialog, which keeps the rest of the gesture arriving here.
			return false;
		}

	}

	/**
	 * Applies one step of pinch zoom and pan, measured against the distance and centre stored at
	 * the previous event. Shrinking by offsetD changes the width by width*offsetD/screenWidth/2,
	 * floored at a third of the screen (1080 at zoom 1 pinched 100 closer gives 1030). Growing
	 * adds (1 + (width/screenWidth - 1)/4)*offsetD, a factor of 1 at 1080 and 1.25 at 2160, capped
	 * at twice maxW.
	 */
	private void onTouch2Fingers(MotionEvent event) {
		try {
			float d = MathUtil.calculateDistanceOf2Point(downCount, event);
			float offsetD = d - distanceOf2Point;
			float centerX = (event.getX(0) + event.getX(1)) / 2;
			float centerY = (event.getY(0) + event.getY(1)) / 2;
			float offsetX = centerX - centerOf2PointX;
			float offsetY = centerY - centerOf2PointY;
			// 双指尺寸变化
			// 距离缩小
			if (offsetD < 0) {
				imageViewW = (int) (imageViewW + (imageViewW * offsetD / screenWidth / 2));
				int min = screenWidth / 3;
				imageViewW = imageViewW >= min ? imageViewW : min;
			} else {
				// 放大
				// 越大放大系数越小
				imageViewW = (int) (imageViewW
						+ (1 + ((float) imageViewW / screenWidth - 1) / 4) * offsetD);
				int max = (int) (screenWidth * zoomRate * 2);
				imageViewW = imageViewW <= max ? imageViewW : max;
			}
			imageViewParam.width = imageViewW;
			int imageViewH = (int) (imageViewW * rateOfImgHW);
			int imageViewMW = (screenWidth - imageViewW) / 2;
			// 平移
			if (Math.abs(offsetX) > 1f) {
				// Horizontal pan follows 80% of the finger, reduced as the offset grows; at an
				// offset of 540 on a 1080 screen it follows 40%.
				centerOfImgOffsetX += offsetX * 0.8f * (1 - Math.abs(centerOfImgOffsetX) / screenWidth);
			}
			// Margins centre the view and add the pan; negative values let a zoomed view extend
			// past both screen edges.
			imageViewParam.leftMargin = (int) centerOfImgOffsetX + imageViewMW;
			imageViewParam.rightMargin = imageViewMW - (int) (centerOfImgOffsetX);
			// The vertical limit depends on the width just set, so it is refreshed before the Y
			// offset is applied and clamped.
			setMaxCenterOfImgOffsetY();
			if (Math.abs(offsetY) > 1f) {
				// Vertical damping never drops below 0.8, so the picture follows at least 64% of
				// the finger.
				centerOfImgOffsetY += offsetY * 0.8f * Math.max(0.8f, (1 - Math.abs(centerOfImgOffsetY) / screenWidth));
			}
			if (centerOfImgOffsetY > maxCenterOfImgOffsetY) {
				centerOfImgOffsetY = maxCenterOfImgOffsetY;
			} else if (-centerOfImgOffsetY > maxCenterOfImgOffsetY) {
				centerOfImgOffsetY = -maxCenterOfImgOffsetY;
			}
			imageViewParam.height = imageViewH;
			// marginH is negative when the zoomed view is taller than the area, centring it
			// vertically.
			int marginH = (imgViewHeight - imageViewH) / 2;
			imageViewParam.topMargin = mLytTitleH + marginH + (int) centerOfImgOffsetY;
			imageViewParam.bottomMargin = mLytBottomH + marginH - (int) centerOfImgOffsetY;
			imageView.setLayoutParams(imageViewParam);
			// The baseline is replaced every event, so offsets are incremental rather than total.
			distanceOf2Point = d;
			centerOf2PointX = centerX;
			centerOf2PointY = centerY;
		} catch (Exception e) {
		}
	}

	/**
	 * One finger only redraws the live preview, and only after the movement threshold has set
	 * allowDraw.
	 */
	private void onTouch1Fingers(MotionEvent event) {
		try {
			if (allowDraw) {
				drawSignStroke();
			}
		} catch (Exception e) {
		}
	}

	// 手指抬起后，下次移动前是否需要重新获取两点信息
	private boolean isReGetPointsInfoBeforeMove = false;

	/**
	 * Moves go to drawing or zoom by finger count, except while animLock is set, when only the
	 * distance and centre baseline is kept current so the first move after the animation has no
	 * jump.
	 */
	private void handleTouchMove(MotionEvent event) {
		try {
			// 非动画中才处理移动
			if (!animLock) {
				if (isReGetPointsInfoBeforeMove) {
					distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
					setCenterOf2Points(event);
					isReGetPointsInfoBeforeMove = false;
				}
				if (downCount == 1) {
					onTouch1Fingers(event);
				} else if (downCount == 2) {
					onTouch2Fingers(event);
				}
			} else {
				// 动画中继续更新两点间距离和中点坐标
				distanceOf2Point = MathUtil.calculateDistanceOf2Point(downCount, event);
				setCenterOf2Points(event);
			}
		} catch (Exception e) {
		}
	}

	// 图片区域高宽比
	private float rateOfImgHW;

	/**
	 * Picture height over width, compared with rateOfImgHW to tell which dimension fills the view;
	 * e.g. an area of 1080x1620 gives 1.5, a 2000x1500 bitmap gives 0.75, so the width fills.
	 */
	private float rateOfBmpHW;

	// 双指放大事件开始前，两指之间的距离
	private float distanceOf2Point = 0;

	// imgView两手指的中心坐标
	private float centerOf2PointX = 0;

	private float centerOf2PointY = 0;

	/**
	 * Horizontal pan in screen pixels from the centred position; 0 means centred.
	 */
	private float centerOfImgOffsetX = 0;

	/**
	 * Vertical pan in screen pixels, kept within plus or minus maxCenterOfImgOffsetY.
	 */
	private float centerOfImgOffsetY = 0;

	// 当前图片的宽度
	private int imageViewW = 0;

	/**
	 * Vertical pan is allowed only by half of the amount the visible picture, at a width capped to
	 * maxW, is taller than the area. E.g. area 1080x1620, picture ratio 0.75, width 3240: visible
	 * height 2430, excess 810, limit 405; at width 1080 the picture is 810 high and the limit is
	 * 0.
	 */
	private void setMaxCenterOfImgOffsetY() {
		// y方向最大偏移量
		int w = imageViewW > maxW ? maxW : imageViewW;
		int imageViewH = (int) (w * rateOfImgHW);
		int visualBitmapH;
		if (rateOfBmpHW > rateOfImgHW) {
			visualBitmapH = imageViewH;
		} else {
			visualBitmapH = (int) (w * rateOfBmpHW);
		}
		if (visualBitmapH - imgViewHeight > 0) {
			maxCenterOfImgOffsetY = Math.abs((visualBitmapH - imgViewHeight) / 2);
		} else {
			maxCenterOfImgOffsetY = 0;
		}
	}

	int maxCenterOfImgOffsetY;

	/**
	 * 当前两个点的中心点
	 * 
	 * @param event
	 */
	private void setCenterOf2Points(MotionEvent event) {
		// Uses coordinates relative to the root view: the midpoint of the first two pointers, or
		// the single finger's position; the vertical pan limit is refreshed with it.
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

	// 双击动画结束后调用，根据flag重置控件
	private void handleClickTwiceAnimEnd(int flag) {
		// Replaces the finished double-tap animation with real layout. Flag 1 sets width
		// screenWidth*doubleClickZoomRate centred (1080 gives 2160 with side margins -540); flag 2
		// restores zoom level 1 and clears the horizontal pan. Vertical pan is reset either way,
		// and clearing the fill-after animation first stops it stacking on the new layout.
		try {
			centerOfImgOffsetY = 0;
			if (flag == 1) {
				// flag为1时，双击后图片为双击放大到双击放大率的状态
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
			} else if (flag == 2) {
				// flag为2时，双击后图片为原尺寸的状态
				imageViewW = screenWidth;
				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgHW);
				imageViewParam.height = imageViewH;
				imageViewParam.leftMargin = 0;
				imageViewParam.rightMargin = 0;
				imageViewParam.topMargin = mLytTitleH;
				imageViewParam.bottomMargin = mLytBottomH;
				imageView.clearAnimation();
				imageView.setLayoutParams(imageViewParam);
				centerOfImgOffsetX = 0;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Locks gestures while the snap-back animation runs and applies the final layout when it ends.
	 */
	private class RefreshAnimListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			refreshImgLayoutParamsAfterAnim();
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * After fingers lift, animates the picture back into range: wider than maxW scales down about
	 * its centre and closes any gap at a side edge, narrower than the screen scales up and
	 * recentres, otherwise only a side gap is closed. The matching layout is applied when the
	 * animation ends; nothing happens with two or more fingers down or during another animation.
	 */
	private void refreshImgLayoutParams(MotionEvent event) {
		try {
			if (downCount >= 2 || animLock) {
				return;
			}
			AnimationSet mAnimation = new AnimationSet(true);
			mAnimation.setInterpolator(new DecelerateInterpolator());
			mAnimation.setFillAfter(true);
			mAnimation.setAnimationListener(new RefreshAnimListener());
			mAnimation.setDuration(350);
			// E.g. maxW 3240 and width 4000 scale by 0.81.
			if (imageViewW > maxW) {
				float toScaleRate = (float) maxW / imageViewW;
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1, toScaleRate, 1, toScaleRate,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mAnimation.addAnimation(mScaleAnimation);
				int imageViewMW = (screenWidth - maxW) / 2;
				int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
				int rightMargin = imageViewMW - (int) (centerOfImgOffsetX);
				// A positive left margin means the picture's left edge sits inside the screen, so
				// it is shifted left by that gap; a positive right margin is closed the same way.
				if (leftMargin > 0) {
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
					mAnimation.addAnimation(mTranslateAnimation);
				} else if (rightMargin > 0) {
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
					mAnimation.addAnimation(mTranslateAnimation);
				}
			} else if (imageViewW < screenWidth) {
				// E.g. a 540-wide view scales by 2 to fill a 1080 screen.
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
				int rightMargin = imageViewMW - (int) (centerOfImgOffsetX);
				if (leftMargin > 0) {
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -leftMargin, 0, 0);
					mAnimation.addAnimation(mTranslateAnimation);
				} else if (rightMargin > 0) {
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, rightMargin, 0, 0);
					mAnimation.addAnimation(mTranslateAnimation);
				}
			}
			imageView.startAnimation(mAnimation);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the layout that matches where refreshImgLayoutParams' animation ended. Closing an edge
	 * gap moves the pan to the edge: width 2160 on a 1080 screen with offset 600 has left margin
	 * 60, so the left margin becomes 0, the right -1080 and the offset 540.
	 */
	private void refreshImgLayoutParamsAfterAnim() {
		try {
			if (imageViewW > maxW) {
				imageViewW = maxW;
				int imageViewMW = (screenWidth - imageViewW) / 2;
				int leftMargin = imageViewMW + (int) centerOfImgOffsetX;
				int rightMargin = imageViewMW - (int) (centerOfImgOffsetX);
				imageViewParam.width = imageViewW;
				int imageViewH = (int) (imageViewW * rateOfImgHW);
				imageViewParam.height = imageViewH;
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
				int rightMargin = imageViewMW - (int) (centerOfImgOffsetX);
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
			// The fill-after transform is cleared first so it does not add to the new margins.
			imageView.clearAnimation();
			imageView.setLayoutParams(imageViewParam);
		} catch (Exception e) {
		}
	}

	/**
	 * Locks gestures during a double-tap animation and hands its flag to handleClickTwiceAnimEnd
	 * when it ends.
	 */
	private class ClickTwiceAnimListener implements AnimationListener {
		// 1表示放大动画，2表示缩小动画
		int flag;

		ClickTwiceAnimListener(int i) {
			flag = i;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			// 动画开始
			animLock = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// 动画结束
			handleClickTwiceAnimEnd(flag);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Sets the stroke colour for following strokes and redraws the colour button with the chosen
	 * pair.
	 */
	private class ClickStrokeWidthListener implements View.OnClickListener {
		int color;
		int bgColor;
		Dialog mDialog;

		ClickStrokeWidthListener(int bg, int c, Dialog d) {
			bgColor = bg;
			color = c;
			mDialog = d;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				strokeColorInt = color;
				strokeColor.setImageBitmap(MyBitmapUtil.getCircleBmp(bgColor, color, colorL));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Double tap toggles zoom: a zoomed-in picture animates back to screen width, also undoing the
	 * horizontal pan measured from the centred margin and the vertical pan; a picture at exactly
	 * screen width scales by doubleClickZoomRate; a narrower one is left alone. E.g. width 2160
	 * scales by 0.5.
	 */
	private void clickTwice() {
		// 如果是图片放大缩小动画中，则双击无效
		if (animLock) {
			return;
		}
		try {
			if (imageViewW > screenWidth) {
				AnimationSet mAnimation = new AnimationSet(true);
				mAnimation.setInterpolator(new DecelerateInterpolator());
				mAnimation.setFillAfter(true);
				// ClickTwiceAnimListener然后传递flag改变ImageView
				mAnimation.setAnimationListener(new ClickTwiceAnimListener(2));
				mAnimation.setDuration(350);
				mAnimation.setStartOffset(0);
				float scaleR = (float) screenWidth / imageViewW;
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1, scaleR, 1, scaleR, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mAnimation.addAnimation(mScaleAnimation);
				int d = imageViewParam.leftMargin - (screenWidth - imageViewW) / 2;
				if (d != 0 || centerOfImgOffsetY != 0) {
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, -d, 0, -centerOfImgOffsetY);
					mAnimation.addAnimation(mTranslateAnimation);
				}
				imageView.clearAnimation();
				imageView.startAnimation(mAnimation);
			} else if (imageViewW == screenWidth) {
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1, doubleClickZoomRate, 1, doubleClickZoomRate,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mScaleAnimation.setInterpolator(new DecelerateInterpolator());
				mScaleAnimation.setFillAfter(true);
				mScaleAnimation.setAnimationListener(new ClickTwiceAnimListener(1));
				mScaleAnimation.setDuration(350);
				mScaleAnimation.setStartOffset(0);
				imageView.clearAnimation();
				imageView.startAnimation(mScaleAnimation);
			}
		} catch (Exception e) {
		}
	}

	private final int duration = 350;

	private final float step = 1f;

	/**
	 * Dispatches by view id for the title and bottom-bar buttons.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.img_sign_title_close:
					if (mDialog != null) {
						new VibratorUtil(mActivity).startVibrator();
						mDialog.dismiss();
						mDialog = null;
					}
					break;
				case R.id.img_sign_back:
					// Undo can reach -1, which shows the untouched original.
					if (operationPos >= 0) {
						new VibratorUtil(mActivity).startVibrator();
						operationPos--;
						// 绘制展示图
						drawMasaicLayar();
						// 刷新后退和前进按钮
						refreshBackAndForwardBtn();
					}
					break;
				case R.id.img_sign_forward:
					if (operationPos < mosaicBmpList.size() - 1) {
						new VibratorUtil(mActivity).startVibrator();
						operationPos++;
						// 绘制展示图
						drawMasaicLayar();
						// 刷新后退和前进按钮
						refreshBackAndForwardBtn();
					}
					break;
				case R.id.img_sign_title_confirm:
					new VibratorUtil(mActivity).startVibrator();
					if (mImgProcessBtnListener != null && destBmp != null) {
						// A copy is handed out because the dismiss listener recycles destBmp right
						// after.
						mImgProcessBtnListener.confirm(destBmp.copy(destBmp.getConfig(), true));
					}
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					break;
				case R.id.img_sign_stroke_shape:
					new VibratorUtil(mActivity).startVibrator();
					showSelectStrokeShapeDialog();
					break;
				case R.id.img_sign_stroke_color_container:
					new VibratorUtil(mActivity).startVibrator();
					showSelectStrokeWidthDialog();
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	// 初始化控制参数
	private void initialParams(Bitmap bmp) {
		// Resets gesture and zoom state for a new showing; imageViewW is set to the screen width
		// by showDialog straight after.
		animLock = false;
		rateOfImgHW = (float) imgViewHeight / screenWidth;
		rateOfBmpHW = (float) bmp.getHeight() / bmp.getWidth();
		downCount = 0;
		clickFlag = 0;
		isReGetPointsInfoBeforeMove = false;
		distanceOf2Point = 0;
		centerOf2PointX = 0;
		centerOf2PointY = 0;
		centerOfImgOffsetX = 0;
		centerOfImgOffsetY = 0;
		imageViewW = 0;
	}

	/**
	 * Touch positions are relative to the root view.
	 */
	private MyPoint getPointOfBmp(MotionEvent event) {
		float pointX = event.getX();
		float pointY = event.getY();
		return getPointOfBmp(pointX, pointY);
	}

	/**
	 * Converts a root-view position to bitmap pixels by removing the image view's screen position,
	 * undoing zoom and removing the band beside the picture at zoom 1; it matches only while the
	 * root view starts at the screen's origin. E.g. width fills, area 1620 high, 2000x1500 bitmap
	 * at zoom 1: the picture is 810 high, the band 405, and a touch 705 below the view's top maps
	 * to 300*2000/1080, about 555.6.
	 */
	private MyPoint getPointOfBmp(float pointX, float pointY) {
		int[] outLocation = new int[2];
		imageView.getLocationOnScreen(outLocation);
		int w = oriBmp.getWidth();
		int h = oriBmp.getHeight();
		MyPoint point;
		if (rateOfImgHW >= rateOfBmpHW) {
			float bmpX = (pointX - outLocation[0]) * oriBmp.getWidth() / imageViewW;
			float bmpY = ((pointY - outLocation[1]) * screenWidth / imageViewW - (imgViewHeight - screenWidth * h / w) / 2);
			bmpY = w * bmpY / screenWidth;
			point = new MyPoint(bmpX, bmpY);
		} else {
			// When the height fills, the same steps run with a horizontal band and the height as
			// the scale.
			float bmpX = ((pointX - outLocation[0]) * screenWidth / imageViewW - (screenWidth - imgViewHeight * w / h) / 2);
			bmpX = h * bmpX / imgViewHeight;
			float bmpY = (pointY - outLocation[1]) * screenWidth / imageViewW;
			bmpY = h * bmpY / imgViewHeight;
			point = new MyPoint(bmpX, bmpY);
		}
		return point;
	}

	// 导航栏高度
	private int navigationBarH;

}
