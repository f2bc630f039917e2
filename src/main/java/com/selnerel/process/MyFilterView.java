/*
 * Builds and drives an image filter screen: a preview image, a title bar with close and confirm
 * buttons, a scrolling row of filter buttons and a strength seek bar, all sized as fractions of
 * the screen width. Picking a filter or moving the seek bar splits the source bitmap into a 3x3
 * grid of tiles. One thread per tile runs DrawSubtitle's filter on its tile and posts a message to
 * a Handler, and the ninth message stitches the tiles into one bitmap and shows it. filterLock
 * blocks new runs and confirm while tiles are in flight, and a seek bar value that arrives
 * meanwhile is run once the stitch finishes. setFullMode must come before getMyView, and getMyView
 * must run before any interaction.
 */
package com.selnerel.process;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.MyHorizontalScrollView;
import com.my.other.MyBitmapUtil;
import com.my.other.MyProgressDialog;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

public class MyFilterView {
	private ImageView imageView;
	private MyProgressDialog mMyProgressDialog;
	/**
	 * oriBmp is the source image that every tile is cut from; filterBmp holds the last stitched
	 * result for non-sketch filters. Both are shared between worker threads and the handler
	 * thread.
	 */
	private volatile Bitmap oriBmp, filterBmp;
	/**
	 * bmp1 to bmp9 are the grid tiles in row-major order, rebuilt on every run. sketchCopy keeps
	 * the sketch result, so selecting sketch again shows it without filtering again.
	 */
	private Bitmap iconOri, bmp1, bmp2, bmp3, bmp4, bmp5, bmp6, bmp7, bmp8, bmp9, sketchCopy;
	private Activity mContext;
	private SeekBar mSeekbar;
	/**
	 * targetRate is the latest seek bar value in 0..1; compltedRate is the rate of the run last
	 * started. goFilter starts a run only when they differ.
	 */
	private float targetRate, compltedRate;
	private boolean fullMode = false;
	/**
	 * The sketch filter differs from the others: its tiles are cut with an overlap, a progress
	 * dialog is shown while it runs, its result goes to sketchCopy, and it gets no seek bar.
	 */
	private final int sketchFilterPosition = 8;
	/**
	 * Set when a run starts and cleared after the ninth tile is stitched, or if stitching throws.
	 */
	private boolean filterLock = false;
	private int mImgVwIconL, titleMarginTop, navigationBarH, bmpW, bmpH,
			selectedIconFilter = 0, selectedColor = 0xFF707070,
			unSelectedColor = 0xFF707070;
	/**
	 * Width of one filter button cell, 17% of the screen width.
	 */
	private int filterBtnLytW = 0, screenWidth;

	private final int MSG_SET_ICON = 1, MSG_SHOW_PROGRESS = 2,
			MSG_CLOSE_PROGRESS = 3, MSG_FILTER = 4;
	/**
	 * filterEdge is the tile overlap in pixels for the current run: 6 for sketch, 0 otherwise.
	 * filterCount counts tile messages already handled in the current run and goes from 0 to 8.
	 */
	private int filterEdge, filterCount = 0;
	private MyHandler myHandler;
	private LinearLayout filterContainer, seekbarContainer;
	private ImgProcessBtnListener mImgProcessBtnListener = null;

	/**
	 * For a 1080 px wide screen the icons are 129 px and the button cells 183 px. The Handler is
	 * bound to the looper of the thread that runs this constructor.
	 */
	public MyFilterView(Activity context) {
		mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		mImgVwIconL = (int) (screenWidth * 0.12F);
		myHandler = new MyHandler(this);
		mMyProgressDialog = new MyProgressDialog(mContext, screenWidth);
		filterBtnLytW = (int) (screenWidth * 0.17F);
	}

	/**
	 * Only stores values; getMyView applies them, so this must be called first.
	 */
	public void setFullMode(int navigationBarH, int titleMarginTop) {
		this.navigationBarH = navigationBarH;
		this.titleMarginTop = titleMarginTop;
		fullMode = true;
	}

	/**
	 * The source bitmap and icon must be set before the buttons are built, because
	 * fillFilterButton reads iconOri. bottomH is the bottom bar height and seekbarContainerMT the
	 * seek bar's top margin.
	 */
	public View getMyView(Bitmap b, int bottomH, int seekbarContainerMT) {
		setMyBmp(b);
		setMyIconBmp();
		View mView = LayoutInflater.from(mContext).inflate(
				R.layout.subview_img_process_filter, null, true);
		imageView = (ImageView) mView.findViewById(R.id.subview_filter_imgvw);
		imageView.setImageBitmap(oriBmp);
		imageView.setOnTouchListener(new MyImgVwTouchListener());
		// Title bar height, 16% of the screen width; the close and confirm buttons use it as their
		// width too.
		int mRelativeLytH = (int) (screenWidth * 0.16F);
		RelativeLayout mRelativeLyt = (RelativeLayout) mView
				.findViewById(R.id.subview_filter_title_bar_lyt);
		MarginLayoutParams margin3 = (MarginLayoutParams) mRelativeLyt
				.getLayoutParams();
		margin3.height = mRelativeLytH;
		margin3.bottomMargin = (int) (screenWidth * 0.028F);
		mRelativeLyt.setLayoutParams(margin3);
		MyClickListener mClickListener = new MyClickListener();
		int paddingLofCloseBtn = (int) (screenWidth * 0.042F);
		int paddingRofCloseBtn = (int) (screenWidth * 0.065F);
		ImageButton closeBtn = (ImageButton) mRelativeLyt
				.findViewById(R.id.subview_filter_title_close);
		MarginLayoutParams mMarginLParams = (MarginLayoutParams) closeBtn
				.getLayoutParams();
		mMarginLParams.width = mRelativeLytH;
		closeBtn.setLayoutParams(mMarginLParams);
		closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
				R.drawable.img_process_close, mContext));
		closeBtn.setPadding(paddingLofCloseBtn, 0, paddingRofCloseBtn, 0);
		closeBtn.setOnClickListener(mClickListener);
		closeBtn.setAlpha(0.60F);
		int paddingLofOKBtn = (int) (screenWidth * 0.065F);
		int paddingRofokBtn = (int) (screenWidth * 0.037F);
		ImageButton okBtn = (ImageButton) mRelativeLyt
				.findViewById(R.id.subview_filter_title_confirm);
		MarginLayoutParams mMarginLParams2 = (MarginLayoutParams) okBtn
				.getLayoutParams();
		mMarginLParams2.width = mRelativeLytH;
		okBtn.setLayoutParams(mMarginLParams2);
		okBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
				R.drawable.img_process_confirm, mContext));
		okBtn.setPadding(paddingLofOKBtn, 0, paddingRofokBtn, 0);
		okBtn.setOnClickListener(mClickListener);
		okBtn.setAlpha(0.62F);
		RelativeLayout filterBottomBar = (RelativeLayout) mView
				.findViewById(R.id.subview_filter_bottom_lyt);
		MarginLayoutParams margin2 = (MarginLayoutParams) filterBottomBar
				.getLayoutParams();
		margin2.height = bottomH;
		filterBottomBar.setLayoutParams(margin2);
		MyHorizontalScrollView hsv = (MyHorizontalScrollView) filterBottomBar
				.findViewById(R.id.subview_filter_btns_scroll);
		int mHSVWidth = (int) (screenWidth * 0.92F);
		MarginLayoutParams margin = (MarginLayoutParams) hsv.getLayoutParams();
		margin.width = mHSVWidth;
		hsv.setLayoutParams(margin);
		filterContainer = (LinearLayout) hsv
				.findViewById(R.id.subview_filter_btns_container);
		// Nine buttons are added, but positions 0 and 8 are hidden with GONE, so the content width
		// given here covers the 7 visible cells.
		hsv.setPullAnim(filterContainer, filterBtnLytW * 7, mHSVWidth);
		MarginLayoutParams margin1 = (MarginLayoutParams) filterContainer
				.getLayoutParams();
		margin1.width = mHSVWidth;
		filterContainer.setLayoutParams(margin1);
		seekbarContainer = (LinearLayout) filterBottomBar
				.findViewById(R.id.subview_filter_seekbar_lyt);
		MarginLayoutParams margin4 = (MarginLayoutParams) seekbarContainer
				.getLayoutParams();
		margin4.width = (int) (0.7F * screenWidth);
		margin4.height = (int) (0.115F * screenWidth);
		margin4.topMargin = seekbarContainerMT;
		seekbarContainer.setLayoutParams(margin4);
		mSeekbar = (SeekBar) seekbarContainer
				.findViewById(R.id.subview_filter_seekbar);
		mSeekbar.setThumb(PressedButtonUtil.getThumbDrawble2(screenWidth,
				mContext));
		mSeekbar.setOnSeekBarChangeListener(new OnFilterSeekBarListener());
		// Needs filterContainer assigned above, since each button is added to it.
		fillFilterButtons();
		try {
			// In full mode the title bar gets the top inset and the bottom bar grows by the
			// navigation bar height, so the controls clear the system bars.
			if (fullMode) {
				margin3.height = mRelativeLytH;
				margin3.bottomMargin = (int) (screenWidth * 0.028F);
				margin3.topMargin = titleMarginTop;
				mRelativeLyt.setLayoutParams(margin3);
				margin2.height = navigationBarH + bottomH;
				filterBottomBar.setLayoutParams(margin2);
			}
		} catch (Exception e) {
		}
		return mView;
	}

	/**
	 * Pressing the image shows the original while the finger is down; releasing restores the
	 * sketch or filtered result. Returning true keeps the whole gesture, so ACTION_UP is
	 * delivered.
	 */
	private class MyImgVwTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (selectedIconFilter != 0) {
					imageView.setImageBitmap(oriBmp);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (selectedIconFilter == sketchFilterPosition) {
					if (sketchCopy != null) {
						imageView.setImageBitmap(sketchCopy);
					}
				} else {
					if (selectedIconFilter != 0) {
						if (filterBmp != null) {
							imageView.setImageBitmap(filterBmp);
						}
					}
				}
				break;
			}
			return true;
		}
	}

	private class OnFilterSeekBarListener implements
			SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps progress 0..100 to a rate, e.g. 45 becomes 0.45. When showFilterSeekbar has
			// already set both rates to the same value, goFilter returns at once.
			targetRate = progress / 100F;
			goFilter();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}

	/**
	 * While a run is locked, the new targetRate just waits; the stitch step calls goFilter again
	 * when it unlocks, and that call runs the latest value. Each run starts nine threads, one per
	 * tile, for the selected filter.
	 */
	private void goFilter() {
		if (targetRate == compltedRate) {
			return;
		}
		if (!filterLock) {
			compltedRate = targetRate;
			filterLock = true;
			for (int i = 1; i <= 9; i++) {
				new Thread(new FilterRunnable(selectedIconFilter, i,
						compltedRate, this)).start();
			}
		}
	}

	/**
	 * Taps are ignored while a run is in flight. Tapping the button that is already selected goes
	 * back to the original image.
	 */
	private class IconFilterBtnListener implements View.OnClickListener {
		int position;

		IconFilterBtnListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (!filterLock) {
				if (selectedIconFilter == position) {
					setIconFilterBtnSelected(0);
					imageView.setImageBitmap(oriBmp);
					showFilterSeekbar(false);
				} else {
					setIconFilterBtnSelected(position);
					if (position == 0) {
						imageView.setImageBitmap(oriBmp);
					} else if (position == sketchFilterPosition
							&& sketchCopy != null) {
						imageView.setImageBitmap(sketchCopy);
					} else {
						// Locks before starting the threads, so seek bar moves and other taps wait
						// for this run.
						filterLock = true;
						for (int i = 1; i <= 9; i++) {
							new Thread(new FilterRunnable(position, i,
									defaultRateOfFilter(position), MyFilterView.this))
									.start();
						}
					}
					// The original and sketch entries have no adjustable strength, so they hide
					// the seek bar.
					if (position == 0 || position == sketchFilterPosition) {
						showFilterSeekbar(false);
					} else {
						showFilterSeekbar(true);
					}
				}
			}
		}
	}

	/**
	 * Filters one tile on a worker thread and reaches the view only through a weak reference.
	 */
	private static class FilterRunnable implements Runnable {
		int filterNum, imgNum;
		float rate;
		private WeakReference<MyFilterView> reference;

		FilterRunnable(int filterNum, int imgNum, float rate,
				MyFilterView mActivity) {
			this.filterNum = filterNum;
			this.imgNum = imgNum;
			this.rate = rate;
			reference = new WeakReference<MyFilterView>(mActivity);
		}

		@Override
		public void run() {
			reference.get().filter(filterNum, imgNum, rate);
		}
	}

	/**
	 * Builds one button's filtered preview icon on a worker thread.
	 */
	private static class FilterIconRunnable implements Runnable {
		int filterNum = 0;
		private WeakReference<MyFilterView> reference;

		FilterIconRunnable(int filterNum, MyFilterView mActivity) {
			this.filterNum = filterNum;
			reference = new WeakReference<MyFilterView>(mActivity);
		}

		@Override
		public void run() {
			reference.get().filterIcon(filterNum);
		}
	}

	/**
	 * Fades the seek bar in or out over 188 ms, animating only when its visibility actually
	 * changes.
	 */
	private void showFilterSeekbar(boolean set) {
		if (set) {
			if (seekbarContainer.getVisibility() != View.VISIBLE) {
				seekbarContainer.setVisibility(View.VISIBLE);
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(188);
				seekbarContainer.startAnimation(animation);
			}
			// Sets both rates to the selected filter's default before moving the thumb, so the
			// resulting progress callback does not start another run. For example, position 6 puts
			// the thumb at 100.
			targetRate = compltedRate = defaultRateOfFilter(selectedIconFilter);
			mSeekbar.setProgress((int) (compltedRate * 100));
		} else {
			if (seekbarContainer.getVisibility() == View.VISIBLE) {
				seekbarContainer.setVisibility(View.INVISIBLE);
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(188);
				seekbarContainer.startAnimation(animation);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setIconFilterBtnSelected(int position) {
		LinearLayout lL0 = (LinearLayout) filterContainer
				.getChildAt(selectedIconFilter);
		LinearLayout lL = (LinearLayout) lL0
				.findViewById(R.id.icon_filter_container);
		ImageButton ibtn0 = (ImageButton) lL.getChildAt(0);
		TextView txt = (TextView) lL.getChildAt(1);
		ibtn0.setBackgroundResource(R.drawable.community_filter_btn);
		txt.setTextColor(unSelectedColor);
		ImageView vw = (ImageView) lL0
				.findViewById(R.id.icon_filter_selected_vw);
		vw.setVisibility(View.GONE);
		LinearLayout lL1 = (LinearLayout) filterContainer.getChildAt(position);
		LinearLayout lL2 = (LinearLayout) lL1
				.findViewById(R.id.icon_filter_container);
		ImageButton ibtn1 = (ImageButton) lL2.getChildAt(0);
		TextView txt2 = (TextView) lL2.getChildAt(1);
		ibtn1.setBackgroundResource(R.drawable.community_filter_btn_selected);
		txt2.setTextColor(selectedColor);
		ImageView vw2 = (ImageView) lL1
				.findViewById(R.id.icon_filter_selected_vw);
		vw2.setVisibility(View.VISIBLE);
		selectedIconFilter = position;
	}

	/**
	 * The call order fixes each button's child index, which setIconFilterBtnSelected and
	 * MSG_SET_ICON use as the filter position.
	 */
	private void fillFilterButtons() {
		selectedIconFilter = 0;
		fillFilterButton("原图", 0);
		fillFilterButton("文艺效果", 1);
		fillFilterButton("电影效果", 2);
		fillFilterButton("日系效果", 3);
		fillFilterButton("胶片效果", 4);
		fillFilterButton("苦涩风沙", 5);
		fillFilterButton("黑白艺术", 6);
		fillFilterButton("黑白胶片", 7);
		fillFilterButton("素描效果", 8);
	}

	/**
	 * Runs on a worker thread for one tile. The dialog is shown through the handler because it has
	 * to be touched on the handler's thread, and only tile 1 asks so that it shows once per run.
	 */
	private void filter(int filterNum, int imgNum, float rate) {
		if (filterNum == sketchFilterPosition && imgNum == 1) {
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
		// All nine threads write the same value, and the stitch step reads it after the last
		// message.
		if (filterNum == sketchFilterPosition) {
			this.filterEdge = 6;
		} else {
			this.filterEdge = 0;
		}
		// Cuts this tile from oriBmp, then filters it in place and stores the result back into the
		// same tile field.
		cutImg(imgNum, filterEdge);
		switch (imgNum) {
		case 1:
			bmp1 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp1,
					filterNum, rate, mContext, 1);
			break;
		case 2:
			bmp2 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp2,
					filterNum, rate, mContext, 2);
			break;
		case 3:
			bmp3 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp3,
					filterNum, rate, mContext, 1);
			break;
		case 4:
			bmp4 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp4,
					filterNum, rate, mContext, 3);
			break;
		case 5:
			bmp5 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp5,
					filterNum, rate, mContext, 4);
			break;
		case 6:
			bmp6 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp6,
					filterNum, rate, mContext, 3);
			break;
		case 7:
			bmp7 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp7,
					filterNum, rate, mContext, 1);
			break;
		case 8:
			bmp8 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp8,
					filterNum, rate, mContext, 2);
			break;
		case 9:
			bmp9 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp9,
					filterNum, rate, mContext, 1);
			break;
		default:
			break;
		}
		// arg1 carries the filter number so the stitch step knows whether to crop off the sketch
		// overlap.
		Message message = new Message();
		message.what = MSG_FILTER;
		message.arg1 = filterNum;
		myHandler.sendMessage(message);
	}

	/**
	 * Synchronized, so only one thread cuts at a time. Integer thirds give the cut points, and the
	 * last column and row take the remainder: with bmpW 100 the columns start at 0, 33 and 66 with
	 * widths 33, 33 and 34. With anti 6, each tile extends 6 px into its neighbours; the centre
	 * tile of a 100x100 image starts at 27,27 and is 45x45. Exceptions are swallowed, leaving that
	 * tile field unchanged.
	 */
	private synchronized void cutImg(int index, int anti) {
		try {
			switch (index) {
			case 1:
				bmp1 = Bitmap.createBitmap(oriBmp, 0, 0, bmpW / 3 + anti, bmpH
						/ 3 + anti);
				break;
			case 2:
				bmp2 = Bitmap.createBitmap(oriBmp, bmpW / 3 - anti, 0, bmpW / 3
						+ anti * 2, bmpH / 3 + anti);
				break;
			case 3:
				bmp3 = Bitmap.createBitmap(oriBmp, bmpW / 3 * 2 - anti, 0, bmpW
						- (bmpW / 3 * 2) + anti, bmpH / 3 + anti);
				break;
			case 4:
				bmp4 = Bitmap.createBitmap(oriBmp, 0, bmpH / 3 - anti, bmpW / 3
						+ anti, bmpH / 3 + anti * 2);
				break;
			case 5:
				bmp5 = Bitmap.createBitmap(oriBmp, bmpW / 3 - anti, bmpH / 3
						- anti, bmpW / 3 + anti * 2, bmpH / 3 + anti * 2);
				break;
			case 6:
				bmp6 = Bitmap.createBitmap(oriBmp, bmpW / 3 * 2 - anti, bmpH
						/ 3 - anti, bmpW - (bmpW / 3 * 2) + anti, bmpH / 3
						+ anti * 2);
				break;
			case 7:
				bmp7 = Bitmap.createBitmap(oriBmp, 0, bmpH / 3 * 2 - anti,
						bmpW / 3 + anti, bmpH - (bmpH / 3 * 2) + anti);
				break;
			case 8:
				bmp8 = Bitmap.createBitmap(oriBmp, bmpW / 3 - anti, bmpH / 3
						* 2 - anti, bmpW / 3 + anti * 2, bmpH - (bmpH / 3 * 2)
						+ anti);
				break;
			case 9:
				bmp9 = Bitmap.createBitmap(oriBmp, bmpW / 3 * 2 - anti, bmpH
						/ 3 * 2 - anti, bmpW - (bmpW / 3 * 2) + anti, bmpH
						- (bmpH / 3 * 2) + anti);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Caches the dimensions that cutImg uses for its grid.
	 */
	private void setMyBmp(Bitmap b) {
		oriBmp = b;
		bmpW = oriBmp.getWidth();
		bmpH = oriBmp.getHeight();
	}

	/**
	 * Centre-crops a square and scales it to the icon side. For 1200x800 with a 129 px icon, the
	 * scale is 129/800, the crop starts at x 200 and is 800x800, and the result is about 129 px
	 * square.
	 */
	private void setMyIconBmp() {
		Bitmap bitmap = oriBmp;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int min = Math.min(w, h);
		float rate = mImgVwIconL / (float) min;
		if (w > h) {
			Matrix matrix = new Matrix();
			matrix.setScale(rate, rate);
			iconOri = Bitmap.createBitmap(bitmap, (w - h) / 2, 0, h, h, matrix,
					true);
		} else {
			Matrix matrix = new Matrix();
			matrix.setScale(rate, rate);
			iconOri = Bitmap.createBitmap(bitmap, 0, (h - w) / 2, w, w, matrix,
					true);
		}
	}

	/**
	 * Inflates one button cell and adds it to filterContainer, so it must be called in position
	 * order.
	 */
	private void fillFilterButton(String descpt, int position) {
		float mTextSize = 0.03f * screenWidth;
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.icon_filter_lyt, null);
		RelativeLayout mRelativeLyt = (RelativeLayout) mView
				.findViewById(R.id.icon_filter_lyt);
		MarginLayoutParams margin3 = (MarginLayoutParams) mRelativeLyt
				.getLayoutParams();
		margin3.width = filterBtnLytW;
		mRelativeLyt.setLayoutParams(margin3);
		int filterSelectedVwL = (int) (0.05f * screenWidth);
		ImageView filterSelectedVw = (ImageView) mView
				.findViewById(R.id.icon_filter_selected_vw);
		MarginLayoutParams margin1 = (MarginLayoutParams) filterSelectedVw
				.getLayoutParams();
		margin1.width = filterSelectedVwL;
		margin1.height = filterSelectedVwL;
		// Centres the selection marker against the icon box, which is 6 px larger than the icon.
		// On a 1080 px screen this is (135 - 54) / 2 = 40.
		margin1.topMargin = (mImgVwIconL + 6 - filterSelectedVwL) / 2;
		filterSelectedVw.setLayoutParams(margin1);
		int mTextViewPT = (int) (0.0f * screenWidth);
		TextView mTextView = (TextView) mRelativeLyt
				.findViewById(R.id.icon_filter_descpt);
		mTextView.setText(descpt);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setPadding(0, mTextViewPT, 0, 0);
		int filterIconPadding = (int) (0.004f * screenWidth) + 6;
		ImageButton filterIcon = (ImageButton) mRelativeLyt
				.findViewById(R.id.icon_filter_img);
		MarginLayoutParams margin2 = (MarginLayoutParams) filterIcon
				.getLayoutParams();
		margin2.width = mImgVwIconL + 6;
		margin2.height = mImgVwIconL + 6;
		filterIcon.setLayoutParams(margin2);
		filterIcon.setPadding(filterIconPadding, filterIconPadding,
				filterIconPadding, filterIconPadding);
		filterIcon.setImageBitmap(MyBitmapUtil.getRoundIcon(iconOri,
				mImgVwIconL));
		// Positions 0 and 8 are hidden; every other button gets a filtered preview built off the
		// UI thread and delivered as MSG_SET_ICON.
		if (position == 0 || position == sketchFilterPosition) {
			mView.setVisibility(View.GONE);
		} else {
			new Thread(new FilterIconRunnable(position, this)).start();
			filterIcon.setBackgroundResource(R.drawable.community_filter_btn);
			mTextView.setTextColor(unSelectedColor);
		}
		// The icon and the label share one listener, so tapping either selects the filter.
		IconFilterBtnListener listener = new IconFilterBtnListener(position);
		filterIcon.setOnClickListener(listener);
		mTextView.setOnClickListener(listener);
		filterContainer.addView(mView);
	}

	/**
	 * Default strength per filter position. The stitch step's seek bar and the preview icons both
	 * start from these values, and unknown positions fall back to 0.3.
	 */
	private float defaultRateOfFilter(int filterPosition) {
		float rate;
		switch (filterPosition) {
		case 0:
			rate = 0f;
			break;
		case 1:
			rate = 0.3f;
			break;
		case 2:
			rate = 0.3f;
			break;
		case 3:
			rate = 0.3f;
			break;
		case 4:
			rate = 0.3f;
			break;
		case 5:
			rate = 0.3f;
			break;
		case 6:
			rate = 1f;
			break;
		case 7:
			rate = 0.3f;
			break;
		case 8:
			rate = 1f;
			break;
		default:
			rate = 0.3f;
			break;
		}
		return rate;
	}

	/**
	 * Runs on a worker thread. It filters iconOri at the default strength, rounds it, and posts it
	 * with the button position in arg1.
	 */
	private void filterIcon(int filterNum) {
		Message msg = new Message();
		msg.what = MSG_SET_ICON;
		msg.arg1 = filterNum;
		msg.obj = MyBitmapUtil.getRoundIcon(new DrawSubtitle(screenWidth)
				.basicImgProcessFilter(iconOri, filterNum,
						defaultRateOfFilter(filterNum), mContext, 1),
				mImgVwIconL);
		myHandler.sendMessage(msg);
	}

	private void recycleBmp(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Frees all nine tiles once the stitch has drawn them; cutImg makes new ones on the next run.
	 */
	private void recycleSubBitmap() {
		recycleBmp(bmp1);
		recycleBmp(bmp2);
		recycleBmp(bmp3);
		recycleBmp(bmp4);
		recycleBmp(bmp5);
		recycleBmp(bmp6);
		recycleBmp(bmp7);
		recycleBmp(bmp8);
		recycleBmp(bmp9);
	}

	@SuppressWarnings("deprecation")
	private void handleMy(Message msg) {
		switch (msg.what) {
		case MSG_SET_ICON:
			// arg1 is the filter position and therefore the button's child index.
			LinearLayout lL0 = (LinearLayout) filterContainer
					.getChildAt(msg.arg1);
			LinearLayout lL = (LinearLayout) lL0
					.findViewById(R.id.icon_filter_container);
			ImageButton ibtn = (ImageButton) lL.getChildAt(0);
			ibtn.setImageBitmap((Bitmap) msg.obj);
			break;
		case MSG_SHOW_PROGRESS:
			mMyProgressDialog.showProgress();
			break;
		case MSG_CLOSE_PROGRESS:
			mMyProgressDialog.closeProgressWithMinInterval();
			break;
		case MSG_FILTER:
			try {
				int filterNum = msg.arg1;
				// Eight earlier messages only counted up, so filterCount 8 means this is the ninth
				// tile and the grid is complete.
				if (filterCount == 8) {
					filterCount = 0;
					Bitmap mBitmap = oriBmp;
					int w = mBitmap.getWidth();
					int h = mBitmap.getHeight();
					int w3 = w / 3;
					int h3 = h / 3;
					Bitmap bitmap = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_8888);
					// Sketch tiles were cut with filterEdge of overlap. These crops drop the left
					// and top overlap so each tile lines up with its grid cell. With w 100 and
					// filterEdge 6, tile 2 was cut from x 27 with width 45, and cropping from x 6
					// with width 39 keeps source x 33 to 71. Tile 1 has no left or top overlap and
					// is drawn as is.
					if (filterNum == sketchFilterPosition) {
						bmp2 = Bitmap.createBitmap(bmp2, filterEdge, 0, w3
								+ filterEdge, h3 + filterEdge);
						bmp3 = Bitmap.createBitmap(bmp3, filterEdge, 0, w
								- (w3 * 2), h3 + filterEdge);
						bmp4 = Bitmap.createBitmap(bmp4, 0, filterEdge, w3
								+ filterEdge, h3 + filterEdge);
						bmp5 = Bitmap.createBitmap(bmp5, filterEdge,
								filterEdge, w3 + filterEdge, h3 + filterEdge);
						bmp6 = Bitmap.createBitmap(bmp6, filterEdge,
								filterEdge, w - (w3 * 2), h3 + filterEdge);
						bmp7 = Bitmap.createBitmap(bmp7, 0, filterEdge, w3
								+ filterEdge, h - (h3 * 2));
						bmp8 = Bitmap.createBitmap(bmp8, filterEdge,
								filterEdge, w3 + filterEdge, h - (h3 * 2));
						bmp9 = Bitmap.createBitmap(bmp9, filterEdge,
								filterEdge, w - (w3 * 2), h - (h3 * 2));
					}
					// Tiles are drawn in row-major order, so any leftover right or bottom overlap
					// is covered by the tile drawn after it.
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					Canvas canvas = new Canvas(bitmap);
					canvas.drawBitmap(bmp1, 0, 0, paint);
					canvas.drawBitmap(bmp2, w3, 0, paint);
					canvas.drawBitmap(bmp3, w3 * 2, 0, paint);
					canvas.drawBitmap(bmp4, 0, h3, paint);
					canvas.drawBitmap(bmp5, w3, h3, paint);
					canvas.drawBitmap(bmp6, w3 * 2, h3, paint);
					canvas.drawBitmap(bmp7, 0, h3 * 2, paint);
					canvas.drawBitmap(bmp8, w3, h3 * 2, paint);
					canvas.drawBitmap(bmp9, w3 * 2, h3 * 2, paint);
					// The sketch result is kept as a separate copy, the stitched bitmap is
					// recycled, and filterBmp is cleared. Other filters keep the stitched bitmap
					// as filterBmp.
					if (filterNum == sketchFilterPosition) {
						sketchCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						imageView.setImageBitmap(sketchCopy);
						recycleBmp(filterBmp);
						filterBmp = null;
						recycleBmp(bitmap);
					} else {
						filterBmp = bitmap;
						imageView.setImageBitmap(filterBmp);
					}
					// Unlocks, frees the tiles, and then calls goFilter so that a seek bar value
					// which arrived during this run starts the next one.
					filterLock = false;
					recycleSubBitmap();
					goFilter();
				} else {
					filterCount++;
				}
				// Sent only after the last sketch tile message, once the grid is stitched.
				if (filterNum == sketchFilterPosition && filterCount == 0) {
					myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
				}
			} catch (Exception e) {
				// Unlocking here keeps a failed stitch from blocking every later tap and confirm.
				filterLock = false;
			}
			break;
		}
	}

	/**
	 * Holds the view weakly and drops messages once it has been collected.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<MyFilterView> reference;

		public MyHandler(MyFilterView mActivity) {
			reference = new WeakReference<MyFilterView>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyFilterView mActivity = reference.get();
			if (mActivity != null) {
				mActivity.handleMy(msg);
			}
		}
	}

	public void setImgProcessBtnListener(
			ImgProcessBtnListener mImgProcessBtnListener) {
		this.mImgProcessBtnListener = mImgProcessBtnListener;
	}

	/**
	 * Close works whenever a listener is set. Confirm is ignored while a run is in flight, so it
	 * never hands over a half-built result.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subview_filter_title_close: // 退出按钮
				if (mImgProcessBtnListener != null) {
					new VibratorUtil(mContext).startVibrator();
					mImgProcessBtnListener.close();
				}
				break;
			case R.id.subview_filter_title_confirm: // 确定按钮
				if (mImgProcessBtnListener != null && !filterLock) {
					new VibratorUtil(mContext).startVibrator();
					// Sketch hands over sketchCopy, the original hands over null, and any other
					// filter hands over the last stitched filterBmp.
					if (selectedIconFilter == sketchFilterPosition) {
						mImgProcessBtnListener.confirm(sketchCopy);
					} else if (selectedIconFilter == 0) {
						mImgProcessBtnListener.confirm(null);
					} else {
						mImgProcessBtnListener.confirm(filterBmp);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
