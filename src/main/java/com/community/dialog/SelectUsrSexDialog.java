/*
 * Builds a bottom-anchored dialog of sex filter choices and can add a search row above them. The
 * constructor copies screen metrics from the CommunityActivity, and every size is then scaled from
 * the screen width. setShowSearchUsrBtn must be called before showSelectSexDialog for the search
 * row to appear. Tapping a choice vibrates, dismisses the dialog and passes the row's code to the
 * listener set through setSelectUsrSexLintener. Tapping the search row checks the network first
 * and then opens SearchPhoneDialog.
 */
package com.community.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class SelectUsrSexDialog
{
	
	/**
	 * Width in pixels from which every margin, padding and text size here is derived; for example,
	 * a width of 1080 gives option text of 0.031 * 1080, about 33 px.
	 */
	private int screenWidth;
	private CommunityActivity mActivity;
	private int titleH;
	private int screenHeight;
	private int titleMarginTop;
	private String myPhone;
	private String encodedMyPhone;
	private SelectNearUsrSexLintener mSelectUsrSexLintener;
	private int navigationBarH;
	/**
	 * Read only while the dialog is being built, so setting it after showSelectSexDialog has no
	 * effect on a dialog already shown.
	 */
	private boolean showSearchUsrBtn = false;
	
	/**
	 * Takes a snapshot of the activity's values, so later changes on the activity are not seen by
	 * this object.
	 */
	public SelectUsrSexDialog(
		CommunityActivity act)
	{
		mActivity = act;
		
		screenWidth = mActivity.screenWidth;
		titleH = mActivity.titleH;
		screenHeight = mActivity.screenHeight;
		titleMarginTop = mActivity.titleMarginTop;
		myPhone = mActivity.mUserPhone;
		encodedMyPhone = mActivity.encodedPhone;
		navigationBarH  = mActivity.navigationBarH;
	}
	
	public void setShowSearchUsrBtn()
	{
		showSearchUsrBtn = true;
	}
	
	public void showSelectSexDialog()
	{
		try
		{
			// With a null root, the attach flag has no effect and the inflated layout's own root
			// view is returned.
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			mView.setClickable(true);
			
			// With a 1080 px width, the top margin is 86 px and the bottom margin is 162 px.
			int containerMT = (int)(screenWidth * 0.08f);
			int containerMB = (int)(screenWidth * 0.15f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			// This cast needs the container's layout params to be margin params; if they are not,
			// the outer catch swallows the failure and no dialog appears.
			android.view.ViewGroup.MarginLayoutParams containerParams = (android.view.ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			container.setClickable(true);
			
			
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			// One listener instance, bound to this dialog, is attached to the root, the container
			// and every row.
			MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setOnTouchListener(mMyVwTouchListener);
			container.setOnTouchListener(mMyVwTouchListener);
			
			// Padding shared by all three option rows: 54 by 32 px at a 1080 px width.
			int pW = (int)(screenWidth * 0.05f);
			int pH = (int)(screenWidth * 0.03f);
			
			// Added to the container before the options so that it sits at the top.
			if(showSearchUsrBtn)
			{
				LinearLayout searchLyt = new LinearLayout(mActivity);
				searchLyt.setOrientation(LinearLayout.HORIZONTAL);
				searchLyt.setBackgroundResource(R.drawable.search_bg_in_dialog);
				LinearLayout.LayoutParams searchLytParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, 
									(int)(screenWidth * 0.10f)
								);
				searchLytParams.gravity = Gravity.CENTER_HORIZONTAL;
				searchLytParams.setMargins(0, (int)(screenWidth * 0.08f), 0, (int)(screenWidth * 0.066f));
				searchLyt.setLayoutParams(searchLytParams);
				
				int searchImgL = (int)(screenWidth * 0.030f);
				ImageView searchImg = new ImageView(mActivity);
				searchImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				LinearLayout.LayoutParams searchImgParams = new LinearLayout.LayoutParams(
									searchImgL,
									searchImgL
								);
				searchImgParams.gravity = Gravity.CENTER_VERTICAL;
				searchImgParams.leftMargin = (int)(screenWidth * 0.043f);
				searchImg.setLayoutParams(searchImgParams);
				searchImg.setImageResource(R.drawable.search_usr_in_dialog);
				searchImg.setAlpha(0.15f);
				searchLyt.addView(searchImg);
				
				TextView searchTxt = new TextView(mActivity);
				searchTxt.setText("搜索用户");
				LinearLayout.LayoutParams searchTxtParams = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT
								);
				searchTxtParams.gravity = Gravity.CENTER_VERTICAL;
				searchTxtParams.leftMargin = (int)(screenWidth * 0.015f);
				searchTxtParams.rightMargin = (int)(screenWidth * 0.05f);
				searchTxt.setLayoutParams(searchTxtParams);
				// The size is given in raw pixels, so it follows the screen width rather than the
				// user's font scale.
				searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.029f * screenWidth);
				searchTxt.setTextColor(0xffa9a9a9);
				searchLyt.addView(searchTxt);
				
				// The listener gets the dialog so it can close it before opening the search
				// dialog.
				searchLyt.setOnClickListener(new SearchClickListner(mDialog));
				searchLyt.setOnTouchListener(mMyVwTouchListener);
				container.addView(searchLyt);
			}
			
			// Sex types: 0 = all, 1 = male, 2 = female
			TextView textView = new TextView(mActivity);
			// The three option rows are built identically except for their text and code, so any
			// style change must be repeated in all three.
			textView.setTextColor(0xff333333);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT
								);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0, 
			(int)(screenWidth * 0.02f), 
			0, 
			(int)(screenWidth * 0.02f));
			textView.setLayoutParams(params);
			textView.setText("全部");
			textView.setPadding(pW,pH,pW,pH);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Code 0 is what the selection listener receives for this row.
			textView.setOnClickListener(new MyClickListner(0, mDialog));
			textView.setOnTouchListener(mMyVwTouchListener);
			
			container.addView(textView);
			
			
			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xff333333);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT
								);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			params1.setMargins(0, 
			(int)(screenWidth * 0.02f), 
			0, 
			(int)(screenWidth * 0.02f));
			textView1.setLayoutParams(params1);
			textView1.setText("小哥哥");
			textView1.setPadding(pW,pH,pW,pH);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Code 1 is sent for this row.
			textView1.setOnClickListener(new MyClickListner(1, mDialog));
			textView1.setOnTouchListener(mMyVwTouchListener);
			
			container.addView(textView1);
			
			
			TextView textView2 = new TextView(mActivity);
			textView2.setTextColor(0xff333333);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			textView2.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, 
									LinearLayout.LayoutParams.WRAP_CONTENT
								);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			params2.setMargins(0, 
			(int)(screenWidth * 0.02f), 
			0, 
			(int)(screenWidth * 0.02f));
			textView2.setLayoutParams(params2);
			textView2.setText("小姐姐");
			textView2.setPadding(pW,pH,pW,pH);
			textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Code 2 is sent for this row.
			textView2.setOnClickListener(new MyClickListner(2, mDialog));
			textView2.setOnTouchListener(mMyVwTouchListener);
			
			container.addView(textView2);
			
			
			// Content is set before show, but window attributes are changed after show, once the
			// dialog's window exists.
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			// Full screen width, pinned to the bottom edge.
			lp.width = (int)(screenWidth * 1f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// On Lollipop and later, the status bar is made transparent and the navigation bar
			// translucent, so content can draw under the navigation bar. The bottom margin
			// therefore grows by navigationBarH; for example, 162 + 126 = 288 px. If any of these
			// calls throws, the earlier margins stay in place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				try
				{
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
					w.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
					);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					w.setStatusBarColor(0);
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				}
				catch(Exception e)
				{}
			}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Carries the option code and the dialog that this row closes.
	 */
	private class MyClickListner implements OnClickListener
	{
		private int sex = 0;
		private Dialog mDialog;
		
		private MyClickListner(int sex, Dialog mDialog)
		{
			this.sex = sex;
			this.mDialog = mDialog;
		}
		
		@Override
		public void onClick(View p1)
		{
			try
			{
				new VibratorUtil(mActivity).startVibrator();
				
				// Clearing the reference makes later clicks on this row skip the dismiss.
				if(mDialog != null)
				{
					mDialog.dismiss();
					mDialog = null;
				}
				
				// With no listener set, a tap only vibrates and closes the dialog.
				if(mSelectUsrSexLintener != null)
				{
					mSelectUsrSexLintener.selected(sex);
				}
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * Opens the phone search dialog in place of this one.
	 */
	private class SearchClickListner implements OnClickListener
	{
		private Dialog mDialog;
		
		private SearchClickListner(Dialog mDialog)
		{
			this.mDialog = mDialog;
		}
		
		@Override
		public void onClick(View p1)
		{
			try
			{
				// When the network is unavailable, only a toast is shown: there is no vibration
				// and the dialog stays open.
				if(!MyNetWorkUtil.isNetworkAvailable(mActivity))
				{
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
					return;
				}
				new VibratorUtil(mActivity).startVibrator();
				if(mDialog != null)
				{
					mDialog.dismiss();
					mDialog = null;
				}
				
				// Created only after this dialog has been dismissed, so the two dialogs are never
				// shown together.
				new SearchPhoneDialog(mActivity).showDialog();
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * The listener is read at click time, so it can be set before or after the dialog is shown, as
	 * long as that happens before a tap.
	 */
	public void setSelectUsrSexLintener(SelectNearUsrSexLintener l)
	{
		mSelectUsrSexLintener = l;
	}
	
	/**
	 * selected receives 0, 1 or 2, the codes bound to the three option rows.
	 */
	public interface SelectNearUsrSexLintener
	{
		public void selected(int sex);
	}
	
}
