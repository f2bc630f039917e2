/*
 * Shows a bottom sheet crediting the map data source, with a logo and one fixed sentence built in
 * code and appended to a container from an inflated layout. The Dialog is a local variable in
 * showHint, so nothing outside the method keeps it. It is closed by an outside touch, the back
 * key, or whatever the MyVwTouchListener on the root view does with it. On API 21 and above, the
 * window is laid out under transparent system bars, and the container's bottom margin grows by the
 * navigation bar height.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

//高德地图数据来源提示
public class MyGaodeHintDialog {

	private CommunityActivity mActivity;
	//屏幕宽度
	private int screenWidth;
	//标题栏高度
	private int titleH;
	//标题栏MARGIN TOP
	private int titleMarginTop;
	//底部导航栏高度
	private int navigationBarH;

	/**
	 * Screen measurements are copied from the activity once, so showHint uses the values current
	 * at construction.
	 */
	public MyGaodeHintDialog(CommunityActivity mActivity){
		
		//注入
		this.mActivity = mActivity;
		//屏幕参数
		this.screenWidth = mActivity.screenWidth;
		this.titleH = mActivity.titleH;
		this.titleMarginTop = mActivity.titleMarginTop;
		this.navigationBarH = mActivity.navigationBarH;
		
	}
	
	//展示页面
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showHint() {

		// Any exception stops the remaining steps with no message.
		try{
			//菜单界面
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
			
			//图标长宽
			int iconL = (int)(0.188f * this.screenWidth);
			//整体模块
			int containerMT = (int)(0.12f * this.screenWidth);
			// At width 1080: top margin 129 px, bottom margin 203 px, and the icon is 203 px
			// square.
			int containerMB = (int)(0.188f * this.screenWidth);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0,containerMT,0,containerMB);
			container.setLayoutParams(containerParams);


			//初始化dialog信息
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

			//文字内边距
			int pH = (int)(0.05f * this.screenWidth);
			// Text padding at width 1080 is 54 px at the bottom and 194 px on each side, which
			// narrows the width the sentence wraps within.
			int pW = (int)(0.18f * this.screenWidth);

			//高德地图LOGO	
			ImageView icon = new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams( iconL,iconL);
			iconParams.gravity = Gravity.CENTER_HORIZONTAL;
			iconParams.topMargin = (int)(0.06f * this.screenWidth);
	        icon.setLayoutParams(iconParams);
	        icon.setImageResource(R.drawable.gaode);
			// The icon and text are appended, so they follow whatever the layout already places in
			// the container.
			container.addView(icon);

			//提示文字
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);

			textView.setPadding(pW,(int)(0.06f * this.screenWidth),pW,pH);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f * this.screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params);
			textView.setSingleLine(false);
			textView.setGravity(Gravity.LEFT);
			textView.setLineSpacing(this.screenWidth * 0.018f, 1f);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText("该功能由高德地图提供数据支持");
			container.addView(textView);

			

        	//设置样式 且显示
  			mDialog.setContentView(mView);
  			mDialog.setCanceledOnTouchOutside(true);  // 设置可以取消
  			mDialog.setCancelable(true);        // 设置按返回键可以取消
  			mDialog.show();

  			// 调整对话框位置及大小
  			Window w = mDialog.getWindow();
  			WindowManager.LayoutParams lp = w.getAttributes();
  			lp.width = (int)(1f * this.screenWidth);
  			lp.gravity = Gravity.BOTTOM;
  			// Full width and bottom gravity are applied to the live window after show.
  			w.setAttributes(lp);
  			//顶部状态栏透明化
  			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
  	        	
  				
  				try{  	                		
  					//透明状态栏
		        	w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        	w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
  		        	// This call needs API 21. It is reached only inside the SDK_INT >= LOLLIPOP check,
  		        	// and @TargetApi only silences lint.
  		        	w.setStatusBarColor(android.graphics.Color.TRANSPARENT );
  		        	
  					int sysOption =View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
  					//系统界面显示选项
  	            	w.getDecorView().setSystemUiVisibility(sysOption);
 		        	w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
  		           
		        	//底部留出导航栏高度
		        	containerParams.setMargins(0,containerMT,0,navigationBarH + containerMB);
		        	// The content now extends under the translucent navigation bar, so the bottom
		        	// margin becomes containerMB plus the bar height, e.g. 203 + 126 = 329 px. The
		        	// same params object is changed and applied again.
		        	container.setLayoutParams(containerParams);
                     

  				}catch(Exception ex){}
  				
  			}
  			
  			
  			// 添加动画
			w.setWindowAnimations(R.style.dialogWindowAnim3);

			// The touch listener is given the dialog itself, since no field keeps a reference to
			// it.
			MyVwTouchListener mDownDismissTouchListener = new MyVwTouchListener(mDialog,screenWidth);

			// Making the root clickable lets its own onTouchEvent consume events the listener
			// leaves, so the view keeps receiving the rest of each gesture.
			mView.setClickable(true);

			mView.setOnTouchListener(mDownDismissTouchListener);

		}catch(Exception ex){}
		
	}

}
