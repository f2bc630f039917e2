/*
 * Shows a full-width dialog where the user previews colour filters on a bitmap, adjusts their
 * strength with a seek bar, and confirms or cancels the result. A filter run cuts the source
 * bitmap into a 3×3 grid of tiles and filters each tile on its own worker thread. Each worker
 * posts a message to a handler bound to the thread that built this object. That handler counts the
 * messages, stitches the nine tiles back together after the ninth one, and shows the result.
 * filterLock blocks new runs, button changes and confirmation while a run is active. Pending
 * seek-bar changes are picked up again as soon as a run finishes.
 */
package com.selnerel.process;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.MyHorizontalScrollView;
import com.my.other.MyBitmapUtil;
import com.my.other.MyProgressDialog;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

public class FilterImgDialog
{
	/**
	 * Receives tile-done, progress and icon messages from worker threads, so all view and
	 * bitmap-assembly work happens on its own looper thread.
	 */
	private	MyHandler						myHandler;
	
	/**
	 * Message codes handled in handleMy; workers send MSG_FILTER and MSG_SET_ICON, and only the
	 * sketch filter sends the two progress codes.
	 */
	private final int						MSG_SET_ICON				= 1;
	private final int						MSG_SHOW_PROGRESS			= 2;
	private final int						MSG_CLOSE_PROGRESS			= 3;
	private final int						MSG_FILTER					= 4;
	
	/**
	 * Index of the sketch button in filterContainer and the filter number passed for it; button
	 * indices and filter numbers are the same values throughout.
	 */
	private final int						sketchFilterPosition		= 8;
	
	private Activity 						mContext;
	private Dialog							mDialog;
	private int								screenWidth;
	
	/**
	 * Side length of a filter preview icon, 12% of screen width, for example 129 px on a 1080 px
	 * screen.
	 */
	private int								mImgVwIconL;
	private int								bmpW;
	private int								bmpH;
	/**
	 * Overlap in pixels added around each tile when cutting: 6 for sketch, 0 otherwise. handleMy
	 * reads it back to trim sketch tiles, so it must still hold the value used for the current
	 * run.
	 */
	private int								filterEdge;
	
	/**
	 * targetRate is the strength last asked for by the seek bar, and compltedRate is the strength
	 * of the run most recently started; goFilter runs only while they differ.
	 */
	private float							targetRate;
	private float							compltedRate;
	
	/**
	 * Centre-square thumbnail of the source, scaled to mImgVwIconL, from which every button icon
	 * is rendered.
	 */
	private Bitmap							iconOri;
	/**
	 * The nine grid tiles in row-major order: bmp1 to bmp3 form the top row, bmp4 to bmp6 the
	 * middle row, and bmp7 to bmp9 the bottom row. Each worker overwrites its own tile.
	 */
	private Bitmap							bmp1;
	private Bitmap							bmp2;
	private Bitmap							bmp3;
	private Bitmap							bmp4;
	private Bitmap							bmp5;
	private Bitmap							bmp6;
	private Bitmap							bmp7;
	private Bitmap							bmp8;
	private Bitmap							bmp9;
	/**
	 * Cached sketch result. Reselecting the sketch button reuses it instead of running the filter
	 * again.
	 */
	private Bitmap							sketchCopy;
	
	/**
	 * Read by worker threads in cutImg and written on the handler thread, hence volatile.
	 */
	private volatile Bitmap					oriBmp;
	private volatile Bitmap					filterBmp;
	
	private ImageView						imageView;
	private LinearLayout					filterContainer;
	private LinearLayout					seekbarContainer;
	private SeekBar							mSeekbar;
	
	private boolean							fullMode					= false;
	/**
	 * True from the start of a nine-tile run until the handler finishes assembly or catches an
	 * exception; while set, button clicks, confirm and seek-bar runs are ignored.
	 */
	private boolean							filterLock					= false;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener		= null;
	private int								navigationBarH;
	private int								titleMarginTop;
	private int								selectedIconFilter			= 0;
	
	/**
	 * Both colours hold the same value, so a selected button is marked only by its background and
	 * the check marker, not by text colour.
	 */
	int										selectedColor				= -9408400;
	int										unSelectedColor				= -9408400;
	
	private int								filterBtnLytW				= 0;
	/**
	 * Number of MSG_FILTER messages received in the current run, minus one; it reaches 8 on the
	 * eighth and triggers assembly on the ninth.
	 */
	private int								filterCount					= 0;
	private MyProgressDialog				mMyProgressDialog;
	
	private ImgProcessBtnListener			mImgProcessBtnListener		= null;
	
	/**
	 * Must be called before showDialog, because showDialog reads these values only when applying
	 * margins on Lollipop and later; without this call both margins stay 0.
	 */
	public void setFullMode(int navigationBarH, int titleMarginTop)
	{
		this.navigationBarH = navigationBarH;
		this.titleMarginTop = titleMarginTop;
		this.fullMode 		= true;
	}
	
	/**
	 * All sizes derive from screen width; for example, at 1080 px the icon is 129 px and each
	 * filter button is 183 px wide.
	 */
	public FilterImgDialog(Activity mContext)
	{
		this.mContext = mContext;
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		mImgVwIconL = (int)(screenWidth*0.12f);
		
		myHandler 			= new MyHandler(this);
		mMyProgressDialog 	= new MyProgressDialog(mContext, screenWidth);
		filterBtnLytW 		= (int)(screenWidth*0.17f);
	}
	
	/**
	 * bottomH sets the bottom panel height, and seekbarContainerMT sets the seek bar's top margin.
	 */
	public void showDialog(Bitmap bitmap, int bottomH, int seekbarContainerMT)
	{
		// Calling this while MyApplication.isShowingDialog is true does nothing; the flag is set
		// before any setup.
		if(MyApplication.isShowingDialog == false) 
		{
			MyApplication.isShowingDialog = true;
			
			// These two must run before fillFilterButtons, because every button icon is drawn from
			// iconOri, and iconOri is cut from oriBmp.
			setMyBmp(bitmap);
			setMyIconBmp();
			
			LayoutInflater 		mLayoutInflater = LayoutInflater.from(mContext);
			View 				mView 			= mLayoutInflater.inflate(R.layout.subview_img_process_filter, null, true);
			
			imageView = (ImageView)mView.findViewById(R.id.subview_filter_imgvw);
			imageView.setImageBitmap(oriBmp);
			imageView.setOnTouchListener(new MyImgVwTouchListener());
			
			///////////////////////////////////// TitleBar
			int titleH =  (int)(screenWidth*0.16f);
			int margin;
			RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.subview_filter_title_bar_lyt);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
			titleLytParams.height 		= titleH; 
			titleLytParams.bottomMargin = (int)(screenWidth*0.028f);
			titleLyt.setLayoutParams(titleLytParams);
			
			MyClickListener myClickListener = new MyClickListener();
			/////////////////////// CloseBtn
			int closeBtnPL = (int)(screenWidth*0.042f);
			int closeBtnPR = (int)(screenWidth*0.065f);
			
			ImageButton closeBtn = (ImageButton)titleLyt.findViewById(R.id.subview_filter_title_close);
			ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams)closeBtn.getLayoutParams();
			closeBtnParams.width = titleH;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_close, mContext));
			closeBtn.setPadding(closeBtnPL, 0, closeBtnPR, 0);
			closeBtn.setOnClickListener(myClickListener);
			closeBtn.setAlpha(0.6f);
			
			/////////////////////// ConfirmBtn
			int confirmBtnPL = (int)(screenWidth*0.065f);
			int confirmBtnPR = (int)(screenWidth*0.037f);
			
			ImageButton confirmBtn = (ImageButton)titleLyt.findViewById(R.id.subview_filter_title_confirm);
			ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams)confirmBtn.getLayoutParams();
			confirmBtnParams.width = titleH;
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_confirm, mContext));
			confirmBtn.setPadding(confirmBtnPL, 0, confirmBtnPR, 0);
			confirmBtn.setOnClickListener(myClickListener);
			confirmBtn.setAlpha(0.62f);
			
			///////////////////////////////////// bottomLyt
			RelativeLayout bottomLyt = (RelativeLayout)mView.findViewById(R.id.subview_filter_bottom_lyt);
			ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams)bottomLyt.getLayoutParams();
			bottomLytParams.height = bottomH; 
			bottomLyt.setLayoutParams(bottomLytParams);
			
			///////////////////////// HorizontalScrollView
			MyHorizontalScrollView hsv = (MyHorizontalScrollView)bottomLyt.findViewById(R.id.subview_filter_btns_scroll);
			int hsvW = (int)(screenWidth*0.92f );
			ViewGroup.MarginLayoutParams hsvParams = (ViewGroup.MarginLayoutParams)hsv.getLayoutParams();
			hsvParams.width = hsvW; 
			hsv.setLayoutParams(hsvParams);
			
			///////////////////////// filterContainer
			filterContainer = (LinearLayout)hsv.findViewById(R.id.subview_filter_btns_container);
			
			// Seven buttons are visible, because the original (0) and sketch (8) buttons are
			// hidden in fillFilterButton, so content width is 7 × filterBtnLytW.
			hsv.setPullAnim(filterContainer, (7*filterBtnLytW), hsvW);
			
			ViewGroup.MarginLayoutParams filterContainerParams = (ViewGroup.MarginLayoutParams)filterContainer.getLayoutParams();
			filterContainerParams.width = hsvW; 
			filterContainer.setLayoutParams(filterContainerParams);
			
			seekbarContainer = (LinearLayout)bottomLyt.findViewById(R.id.subview_filter_seekbar_lyt);
			ViewGroup.MarginLayoutParams seekbarContainerParams = (ViewGroup.MarginLayoutParams)seekbarContainer.getLayoutParams();
			seekbarContainerParams.width 		= (int)(screenWidth*0.7f); 
			seekbarContainerParams.height 		= (int)(screenWidth*0.115f); 
			seekbarContainerParams.topMargin 	= seekbarContainerMT; 
			seekbarContainer.setLayoutParams(seekbarContainerParams);
			
			mSeekbar = (SeekBar)seekbarContainer.findViewById(R.id.subview_filter_seekbar);
			mSeekbar.setThumb(PressedButtonUtil.getThumbDrawble2(screenWidth, mContext));
			mSeekbar.setOnSeekBarChangeListener(new OnFilterSeekBarListener());
			
			fillFilterButtons();
			
			mDialog = new Dialog(mContext, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setOnKeyListener(new MyDialogKeyListener());
			mDialog.show();
			
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			
			try 
			{
				// Only here do the status and navigation bars become translucent, so the title is
				// pushed below the status bar and the bottom panel above the navigation bar; older
				// versions keep zero margins.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
				{
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	 
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	 
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	 
					w.setStatusBarColor(0);
					
					margin = titleMarginTop;
					titleLytParams.topMargin = margin; 
					titleLyt.setLayoutParams(titleLytParams);
					
					bottomLytParams.bottomMargin = navigationBarH; 
					bottomLyt.setLayoutParams(bottomLytParams);
				}
			} 
			catch (Exception ex) 
			{
			}
			
			w.setWindowAnimations(R.style.dialogWindowAnim15); 
			// The 333 ms task is scheduled at the end of every successful show.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			
		}
	}
	
	private class MyClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.subview_filter_title_close:
				{
					new VibratorUtil(mContext).startVibrator();
					if(mDialog != null) {mDialog.dismiss(); mDialog = null;}
				}
				break;
				
				case R.id.subview_filter_title_confirm:
				{
					// Ignored while a run is in progress, so a half-assembled result can never be
					// confirmed.
					if(mImgProcessBtnListener != null && filterLock == false)
					{
						if(mDialog != null) {mDialog.dismiss(); mDialog = null;}
						new VibratorUtil(mContext).startVibrator();
						
						// Sketch sends its cached copy, the original sends null, and any other
						// filter sends the last assembled filterBmp.
						if(selectedIconFilter == sketchFilterPosition)
						{
							mImgProcessBtnListener.confirm(sketchCopy);
						}
						else if(selectedIconFilter == 0)
						{
							mImgProcessBtnListener.confirm(null);
						}
						else
						{
							mImgProcessBtnListener.confirm(filterBmp);
						}
					}
				}
				break;
			}
		}
	}
	
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener mListener) 
	{	
		mDismissListener = mListener;
	}
	
	/**
	 * Starts one run at compltedRate with the current filter, using nine threads for tiles 1 to 9.
	 * When called while locked it does nothing, but handleMy calls it again after assembly, so the
	 * latest slider value is still applied. Values passed through in between are skipped.
	 */
	private void goFilter()
	{
		if(targetRate != compltedRate && filterLock == false)
		{
			compltedRate = targetRate;
			filterLock = true;
			
			for(int i=1; i<=9; i++)
			{
				new Thread(new FilterRunnable(selectedIconFilter, i, compltedRate, this)).start();
			}
		}
	}
	
	/**
	 * @ Full Name 	: OnFilterSeekBarListener
	 * @ Details 	: 滤镜-SeekBar Listener
	 */
	private class OnFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener 
	{
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// Maps progress 0–100 to strength 0–1; for example, progress 45 gives 0.45.
			targetRate = progress/100f;
			goFilter();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	}
	
	/**
	 * @ Full Name 	: showFilterSeekbar
	 * @ Details 	: 显示滤镜强度的调节滚动条
	 */
	private void showFilterSeekbar(boolean show)
	{
		if(show)
		{
			if(seekbarContainer.getVisibility() != View.VISIBLE)
			{
				seekbarContainer.setVisibility(View.VISIBLE);
				
				AlphaAnimation animation = new AlphaAnimation(0, 1);
				animation.setDuration(188);
				seekbarContainer.startAnimation(animation);
			}
			
			// Both rates are set equal first, so the setProgress callback below finds no
			// difference and starts no extra run.
			targetRate = compltedRate = defaultRateOfFilter(selectedIconFilter);
			mSeekbar.setProgress((int)(compltedRate*100));
		}
		else
		{
			if(seekbarContainer.getVisibility() == View.VISIBLE)
			{
				seekbarContainer.setVisibility(View.INVISIBLE);
				
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(188);
				seekbarContainer.startAnimation(animation);
			}
		}
	}
	
	/**
	 * @ Full Name 	: setIconFilterBtnSelected
	 * @ Details 	: 设置滤镜按钮是否被选中
	 */
	private void setIconFilterBtnSelected(int position)
	{
		// Relies on child index in filterContainer equalling the filter position, and on
		// icon_filter_container holding the ImageButton as child 0 and the TextView as child 1.
		LinearLayout iconLyt0 = (LinearLayout)(filterContainer.getChildAt(selectedIconFilter));
		LinearLayout subLyt0 = (LinearLayout)(iconLyt0.findViewById(R.id.icon_filter_container));
		ImageButton icon0 = (ImageButton)(subLyt0.getChildAt(0));
		TextView txt0 = (TextView)(subLyt0.getChildAt(1));
		
		icon0.setBackgroundResource(R.drawable.community_filter_btn);
		txt0.setTextColor(unSelectedColor);
		
		ImageView selectedVw0 = (ImageView)(iconLyt0.findViewById(R.id.icon_filter_selected_vw));
		selectedVw0.setVisibility(View.GONE);
		
		//////////////////////////////
		LinearLayout iconLyt1 = (LinearLayout)(filterContainer.getChildAt(position));
		LinearLayout subLyt1 = (LinearLayout)(iconLyt1.findViewById(R.id.icon_filter_container));
		ImageButton icon1 = (ImageButton)(subLyt1.getChildAt(0));
		TextView txt1 = (TextView)(subLyt1.getChildAt(1));
		
		icon1.setBackgroundResource(R.drawable.community_filter_btn_selected);
		txt1.setTextColor(selectedColor);
		
		ImageView selectedVw1 = (ImageView)(iconLyt1.findViewById(R.id.icon_filter_selected_vw));
		selectedVw1.setVisibility(View.VISIBLE);
		
		selectedIconFilter = position;
	}
	/**
	 * @ Full Name 	: fillFilterButtons
	 * @ Details 	: 填充滤镜位图类型到具体的按钮上
	 */
	private void fillFilterButtons()
	{
		// Buttons must be added in this order, because their child index is used as the filter
		// number everywhere.
		selectedIconFilter = 0;
		
		fillFilterButton("原图", 0);//0
		fillFilterButton("文艺效果", 1);//1
		fillFilterButton("电影效果", 2);//2
		fillFilterButton("日系效果", 3);//3
		fillFilterButton("胶片效果", 4);//4
		fillFilterButton("苦涩风沙", 5);//5
		fillFilterButton("黑白艺术", 6);//6
		fillFilterButton("黑白胶片", 7);//7
		fillFilterButton("素描效果", 8);//8
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void filter(int filterNum, int imgNum, float rate)
	{
		// Runs on a worker thread; only tile 1 of a sketch run opens the progress dialog, so it
		// opens once per run.
		if(filterNum == sketchFilterPosition && imgNum == 1)
		{
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
		}
		
		if(filterNum == sketchFilterPosition)
		{
			filterEdge = 6;
		}
		else
		{
			filterEdge = 0;
		}
		
		// cutImg refreshes this tile from oriBmp first, so each run filters the untouched source
		// rather than an earlier result.
		cutImg(imgNum, filterEdge);
		
		switch(imgNum)
		{
		case 1:
		{
			// The last argument varies by tile; keep each case's value when editing this switch.
			bmp1 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp1, filterNum, rate, mContext, 1);
		}
		break;
		
		case 2:
		{
			bmp2 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp2, filterNum, rate, mContext, 2);
		}
		break;
		
		case 3:
		{
			bmp3 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp3, filterNum, rate, mContext, 1);
		}
		break;
		
		case 4:
		{
			bmp4 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp4, filterNum, rate, mContext, 3);
		}
		break;
		
		case 5:
		{
			bmp5 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp5, filterNum, rate, mContext, 4);
		}
		break;
		
		case 6:
		{
			bmp6 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp6, filterNum, rate, mContext, 3);
		}
		break;
		
		case 7:
		{
			bmp7 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp7, filterNum, rate, mContext, 1);
		}
		break;
		
		case 8:
		{
			bmp8 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp8, filterNum, rate, mContext, 2);
		}
		break;
		
		case 9:
		{
			bmp9 = new DrawSubtitle(screenWidth).basicImgProcessFilter(bmp9, filterNum, rate, mContext, 1);
		}
		break;
		}
		
		////////////////////////////////////////////////////////////////////////////
		Message message = new Message();
		message.what = MSG_FILTER;
		message.arg1 = filterNum;
		myHandler.sendMessage(message);
	}
	
	/**
	 * Cuts tile num from oriBmp, widened by edge on each inner side. For example, with bmpW = 100
	 * and edge = 0, w3 is 33 and the columns start at 0, 33 and 66 with widths 33, 33 and 34, so
	 * the last column absorbs the remainder. Synchronized so the nine workers cut one at a time.
	 * Any exception is swallowed, and the tile keeps its previous bitmap.
	 */
	private synchronized void cutImg(int num, int edge)
	{
		try
		{
			int w3 = bmpW/3;
			int h3 = bmpH/3;
			
			switch(num)
			{
			case 1:
			{
				bmp1 = Bitmap.createBitmap(oriBmp, 0, 0, w3+edge, h3+edge);
			}
			break;
			
			case 2:
			{
				bmp2 = Bitmap.createBitmap(oriBmp, w3-edge, 0, w3+edge*2, h3+edge);
			}
			break;
			
			case 3:
			{
				bmp3 = Bitmap.createBitmap(oriBmp, w3*2-edge, 0, bmpW-w3*2+edge, h3+edge);
			}
			break;
			
			case 4:
			{
				bmp4 = Bitmap.createBitmap(oriBmp, 0, h3-edge, w3+edge, h3+edge*2);
			}
			break;
			
			case 5:
			{
				bmp5 = Bitmap.createBitmap(oriBmp, w3-edge, h3-edge, w3+edge*2, h3+edge*2);
			}
			break;
			
			case 6:
			{
				bmp6 = Bitmap.createBitmap(oriBmp, w3*2-edge, h3-edge, bmpW-w3*2+edge, h3+edge*2);
			}
			break;
			
			case 7:
			{
				bmp7 = Bitmap.createBitmap(oriBmp, 0, h3*2-edge, w3+edge, bmpH-h3*2+edge);
			}
			break;
			
			case 8:
			{
				bmp8 = Bitmap.createBitmap(oriBmp, w3-edge, h3*2-edge, w3+edge*2, bmpH-h3*2+edge);
			}
			break;
			
			case 9:
			{
				bmp9 = Bitmap.createBitmap(oriBmp, w3*2-edge, h3*2-edge, bmpW-w3*2+edge, bmpH-h3*2+edge);
			}
			break;
			
			default:
				break;
			}
		}
		catch(Exception ex)
		{
			
		}
		
	}
	
	private void setMyBmp(Bitmap bmp)
	{
		oriBmp = bmp;
		bmpW = oriBmp.getWidth();
		bmpH = oriBmp.getHeight();
	}
	
	/**
	 * Crops the centred square of the shorter side and scales it to the icon size. For example, a
	 * 400×300 source with an icon size of 129 gives a rate of 0.43 and crops 300×300 at x = 50.
	 */
	private void setMyIconBmp()
	{
		int w 				= oriBmp.getWidth();
		int h 				= oriBmp.getHeight();
		int l 				= Math.min(w, h);
		float rate 			= ((float)mImgVwIconL)/l;
		
		if(w > h)
		{
			Matrix m = new Matrix();
			m.setScale(rate, rate);
			iconOri = Bitmap.createBitmap(oriBmp, (w-h)/2, 0, h, h, m, true);
		}
		else
		{
			Matrix m = new Matrix();
			m.setScale(rate, rate);
			iconOri = Bitmap.createBitmap(oriBmp, 0, (h-w)/2, w, w, m, true);
		}
	}
	
	private void fillFilterButton(String descpt, int position)
	{
		float mTextSize 	= (0.03f)*screenWidth;
		
		LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
		LinearLayout mView = (LinearLayout)(mLayoutInflater.inflate(R.layout.icon_filter_lyt, null));
		
		//////////////////////////////////////////////////防止不能改变
		
		RelativeLayout containerLyt = (RelativeLayout)(mView.findViewById(R.id.icon_filter_lyt));
		ViewGroup.MarginLayoutParams containerLytParams = (ViewGroup.MarginLayoutParams)(containerLyt.getLayoutParams());
		containerLytParams.width 	= filterBtnLytW;
		containerLyt.setLayoutParams(containerLytParams);
		
		/////////////////////////////////////////////////
		
		int selectedVwL = (int)(0.05f*screenWidth);
		ImageView selectedVw = (ImageView)(mView.findViewById(R.id.icon_filter_selected_vw));
		ViewGroup.MarginLayoutParams selectedVwParams = (ViewGroup.MarginLayoutParams)(selectedVw.getLayoutParams());
		selectedVwParams.width 		= selectedVwL;
		selectedVwParams.height 	= selectedVwL;
		// Centres the marker on the icon, which is mImgVwIconL + 6 tall; for example, (129 + 6 −
		// 54) / 2 = 40 at 1080 px.
		selectedVwParams.topMargin 	= (mImgVwIconL+6-selectedVwL)/2;
		selectedVw.setLayoutParams(selectedVwParams);
		
		/////////////////////////////////////////////////
		int mTextViewPT = (int)(0.00f*screenWidth);
		TextView mTextView 	= (TextView)(containerLyt.findViewById(R.id.icon_filter_descpt));
		mTextView.setText(descpt);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize );
		mTextView.setPadding(0, mTextViewPT, 0, 0);
		
		/////////////////////////////////////////////////
		int filterIconP = (int)(0.004f*screenWidth)+6;
		ImageButton filterIcon = (ImageButton)(containerLyt.findViewById(R.id.icon_filter_img));
		ViewGroup.MarginLayoutParams filterIconParams = (ViewGroup.MarginLayoutParams)(filterIcon.getLayoutParams());
		filterIconParams.width 	= mImgVwIconL+6;
		filterIconParams.height = mImgVwIconL+6;
		filterIcon.setLayoutParams(filterIconParams);
		
		filterIcon.setPadding(filterIconP,filterIconP,filterIconP,filterIconP);
		
		filterIcon.setImageBitmap(MyBitmapUtil.getRoundIcon(iconOri, mImgVwIconL));
		
		// Icons for filters 1–7 are rendered in the background and delivered by MSG_SET_ICON;
		// buttons 0 and 8 are hidden, but they are still added so that indices stay aligned.
		if(position != 0 && position != sketchFilterPosition)
		{
			new Thread(new FilterIconRunnable(position, this)).start();
			
			filterIcon.setBackgroundResource(R.drawable.community_filter_btn);
			mTextView.setTextColor(unSelectedColor);
		}
		else
		{
			mView.setVisibility(View.GONE);
		}
		
		IconFilterBtnListener myIconFilterBtnListener = new IconFilterBtnListener(position);
		filterIcon.setOnClickListener(myIconFilterBtnListener);
		mTextView.setOnClickListener(myIconFilterBtnListener);
		
		filterContainer.addView(mView);
	}
	
	/**
	 * @ Full Name 	: defaultRateOfFilter
	 * @ Details 	: 滤镜强度的默认参数
	 * 				
	 * @ Parameters	: int filterPosition - 滤镜类型的参数
	 */
	private float defaultRateOfFilter(int filterPosition)
	{
		float rate;
		// Default strength when a filter is picked: 0 for the original, 1 for filters 6 and 8, and
		// 0.3 for the rest, which shows as seek-bar progress 30.
		switch(filterPosition)
		{
			case 0:rate = 0;break;//原图
			case 1:rate = 0.3f;break;
			case 2:rate = 0.3f;break;
			case 3:rate = 0.3f;break;
			case 4:rate = 0.3f;break;
			case 5:rate = 0.3f;break;
			case 6:rate = 1f;break;
			case 7:rate = 0.3f;break;
			case 8:rate = 1f;break;//素描
			default:rate = 0.3f;break;
		}
		
		return rate;
	}
	
	private void filterIcon(int filterNum)
	{
		// Runs on a worker thread; arg1 carries the position so the handler can find the matching
		// button.
		Message msg = new Message();
		msg.what = MSG_SET_ICON;
		msg.arg1 = filterNum;
		msg.obj = MyBitmapUtil.getRoundIcon(new DrawSubtitle(screenWidth).basicImgProcessFilter(iconOri, filterNum, defaultRateOfFilter(filterNum), mContext, 1),
				mImgVwIconL);
		myHandler.sendMessage(msg);
	}
	
	/**
	 * Holds the dialog weakly and renders one button icon off the UI thread.
	 */
	private static class FilterIconRunnable implements Runnable 
	{
		int filterNum = 0;
		private WeakReference<FilterImgDialog> reference;
		
		FilterIconRunnable(int pos, FilterImgDialog mActivity) 
		{
			this.filterNum = pos;
			reference = new WeakReference<FilterImgDialog>(mActivity);
		}
		
		@Override
		public void run() 
		{
			reference.get().filterIcon(this.filterNum);
		}
	}
	
	/**
	 * Holds the dialog weakly and filters one tile off the UI thread with values fixed at
	 * creation, so later slider moves do not change a running tile.
	 */
	private static class FilterRunnable implements Runnable 
	{
		int filterNum;
		int imgNum;
		float rate;
		private WeakReference<FilterImgDialog> reference;
		
		FilterRunnable(int filterNum, int imgNum, float rate, FilterImgDialog mActivity) 
		{
			this.filterNum = filterNum;
			this.imgNum = imgNum;
			this.rate = rate;
			reference = new WeakReference<FilterImgDialog>(mActivity);
		}
		
		@Override
		public void run() 
		{
			reference.get().filter(filterNum, imgNum, rate);
		}
	}
	
	private void recycleBmp(Bitmap b)
	{
		if(b != null) {b.recycle();}
	}
	
	/**
	 * Called after the tiles have been drawn into the assembled bitmap, so they are no longer
	 * needed.
	 */
	private void recycleSubBitmap()
	{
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
	
	private void handleMy(Message msg)
	{
		switch(msg.what)
		{
			case MSG_FILTER:
			{
				try
				{
					int filterNum = msg.arg1;
					
					// The ninth message of a run lands here; the previous eight only incremented
					// the counter.
					if(filterCount == 8)
					{
						filterCount = 0;
						
						int w = oriBmp.getWidth();
						int h = oriBmp.getHeight();
						int w3 = w/3;
						int h3 = h/3;
						
						Bitmap r = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
						
						// Sketch tiles were cut with a 6 px overlap; this trims the leading
						// overlap so each tile's top-left corner sits on its grid cell. Any
						// trailing overlap is painted over by tiles drawn later.
						if(filterNum == sketchFilterPosition) 
						{
							bmp2 = Bitmap.createBitmap(bmp2, filterEdge,0, filterEdge+w3, filterEdge+h3);
							bmp3 = Bitmap.createBitmap(bmp3, filterEdge,0, w-w3*2, filterEdge+h3);
							bmp4 = Bitmap.createBitmap(bmp4, 0,filterEdge, filterEdge+w3, filterEdge+h3);
							
							bmp5 = Bitmap.createBitmap(bmp5, filterEdge,filterEdge, filterEdge+w3, filterEdge+h3);
							bmp6 = Bitmap.createBitmap(bmp6, filterEdge,filterEdge, w-w3*2, filterEdge+h3);
							
							bmp7 = Bitmap.createBitmap(bmp7, 0,filterEdge, filterEdge+w3, h-h3*2);
							bmp8 = Bitmap.createBitmap(bmp8, filterEdge,filterEdge, filterEdge+w3, h-h3*2);
							bmp9 = Bitmap.createBitmap(bmp9, filterEdge,filterEdge, w-w3*2, h-h3*2);
						}
						
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						
						Canvas c = new Canvas(r);
						// Drawn in row-major order, so each tile's right and bottom excess, such
						// as bmp1's sketch overlap, is covered by the tiles that follow.
						c.drawBitmap(bmp1, 0f, 0f, paint);
						c.drawBitmap(bmp2, w3, 0f, paint);
						c.drawBitmap(bmp3, w3*2, 0f, paint);
						
						c.drawBitmap(bmp4, 0f, h3, paint);
						c.drawBitmap(bmp5, w3, h3, paint);
						c.drawBitmap(bmp6, w3*2, h3, paint);
						
						c.drawBitmap(bmp7, 0f, h3*2, paint);
						c.drawBitmap(bmp8, w3, h3*2, paint);
						c.drawBitmap(bmp9, w3*2, h3*2, paint);
						
						///////////////////////////////////////////////////////////////////////
						if(filterNum == sketchFilterPosition)
						{
							// The sketch result is kept as a separate copy, and filterBmp is
							// cleared so the touch preview shows only sketchCopy.
							sketchCopy = r.copy(Bitmap.Config.ARGB_8888, true);
							imageView.setImageBitmap(sketchCopy);
							
							recycleBmp(filterBmp);
							filterBmp = null;
							recycleBmp(r);
						}
						else
						{
							filterBmp = r;
							imageView.setImageBitmap(filterBmp);
						}
						
						// Unlocks before goFilter, otherwise a slider change made during this run
						// would be blocked.
						filterLock = false;
						
						recycleSubBitmap();
						goFilter();
					}
					else
					{
						filterCount++;
					}
					
					// Sent only after the last sketch message, once the picture is assembled. The
					// progress dialog is shown only once, by tile 1.
					if(filterNum == sketchFilterPosition && filterCount == 0)
					{
						myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
					}
				}
				catch (Exception e) 
				{
					// Unlocking on failure keeps the dialog usable, although filterCount may stay
					// unreset.
					filterLock = false;
				}
			}
			break;
			
			case MSG_SHOW_PROGRESS:
			{
				mMyProgressDialog.showProgress();
			}
			break;
			
			case MSG_CLOSE_PROGRESS:
			{
				mMyProgressDialog.closeProgressWithMinInterval();
			}
			break;
			
			case MSG_SET_ICON:
			{
				// Finds the icon through the same container/child-0 structure that
				// setIconFilterBtnSelected relies on.
				ImageButton icon = (ImageButton)(((LinearLayout)(((LinearLayout)(filterContainer.getChildAt(msg.arg1))).findViewById(R.id.icon_filter_container))).getChildAt(0));
				icon.setImageBitmap((Bitmap)(msg.obj));
			}
			break;
		}
	}
	
	/**
	 * @ Full Name 	: MyHandler
	 * @ Details 	: 当前类的Hander
	 */
	private static class MyHandler extends Handler 
	{
		private WeakReference<FilterImgDialog> reference;
		
		public MyHandler(FilterImgDialog mActivity) 
		{
			reference = new WeakReference<FilterImgDialog>(mActivity);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// Messages arriving after the dialog object has been collected are dropped.
			FilterImgDialog theActicity = reference.get();
			
			if (theActicity != null) 
			{
				theActicity.handleMy(msg);
			}
		}
	}
	
	/**
	 * @ Full Name 	: IconFilterBtnListener
	 * @ Details 	: 滤镜按钮的监听器
	 */
	private class IconFilterBtnListener implements View.OnClickListener 
	{
		int position 	= 0;
		
		IconFilterBtnListener(int pos)
		{
			position = pos;
		}
		
		@Override
		public void onClick(View v)
		{
			// Clicking the already selected filter reverts to the original; otherwise the new
			// filter is shown from cache or rendered.
			if(filterLock == false)
			{
				if(selectedIconFilter != position)
				{
					//旧的按钮设置为unSelect;
					setIconFilterBtnSelected(position);
					////////////////////////////////////////////
					if(position == 0)
					{
						imageView.setImageBitmap(oriBmp);
					}
					else if(position == sketchFilterPosition && sketchCopy != null)
					{
						imageView.setImageBitmap(sketchCopy);
					}
					else
					{
						// Locked before showFilterSeekbar, so the progress callback it triggers
						// cannot start a second run.
						filterLock = true;
						for(int i=1; i<=9; i++)
						{
							new Thread(new FilterRunnable(position, i, defaultRateOfFilter(position), FilterImgDialog.this)).start();
						}
					}
					
					////////////////////////////////////////
					if(position == 0 || position == sketchFilterPosition) showFilterSeekbar(false);
					else showFilterSeekbar(true);
				}
				else
				{
					//defaultItem selected;
					setIconFilterBtnSelected(0);
					imageView.setImageBitmap(oriBmp);
					
					//////////////////////////////////
					showFilterSeekbar(false);
				}
			}
		}
	}
	
	/**
	 * @ Full Name 	: MyImgVwTouchListener
	 * @ Details 	: imageView 触摸事件监听
	 */
	private class MyImgVwTouchListener implements View.OnTouchListener 
	{
		@Override
		public boolean onTouch(View v, MotionEvent e) 
		{
			switch (e.getAction() & MotionEvent.ACTION_MASK) 
			{
				// 主点按下
				case MotionEvent.ACTION_DOWN:
				{
					// Holding a finger on the image shows the original for comparison, and lifting
					// it restores the filtered view.
					if(selectedIconFilter != 0) imageView.setImageBitmap(oriBmp);
				}
				break;

				// 主点抬起
				case MotionEvent.ACTION_UP:
				{
					if(selectedIconFilter == sketchFilterPosition)
					{
						if(sketchCopy != null) imageView.setImageBitmap(sketchCopy);
					}
					else
					{
						if(selectedIconFilter != 0 && filterBmp != null) imageView.setImageBitmap(filterBmp);
					}
				}
				break;
			}
            // Consuming every event, including ACTION_DOWN, is what lets this listener receive the
            // matching ACTION_UP.
            return true;
		}
	}
	
	/**
	 * @ Full Name 	: MyDialogKeyListener
	 * @ Details 	: Dialog的KeyListener
	 */
	private class  MyDialogKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,      
                KeyEvent event) 
		{
			try
	            {
	                if (keyCode == KeyEvent.KEYCODE_BACK )
	                {
	                   // Only the key release dismisses and consumes Back; the press falls through
	                   // and returns false.
	                   if (event.getAction() == KeyEvent.ACTION_UP)
	                   {
		                   	if(mDialog != null) {mDialog.dismiss(); mDialog = null;}
		                   	return true;       
	                   }
	                }
	            }
	            catch(Exception e)
	            {
	            	return false;
	            }
	        return false;
		}
	}
	
	/**
	 * @ Full Name 	: MyDismissListener
	 * @ Details 	: Dialog的DismissListener
	 */
	private class  MyDismissListener implements DialogInterface.OnDismissListener 
	{
		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// Runs on every dismissal path: the close button, confirm, Back, or a touch outside
			// the dialog.
			if(mDismissListener != null)
			{
				mDismissListener.onDismiss();
			}
		}
	}
	
	/**
	 * Without a listener, the confirm button does nothing.
	 */
	public void setImgProcessBtnListener(ImgProcessBtnListener l)
	{
		mImgProcessBtnListener = l;
	}
}
