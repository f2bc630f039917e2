/*
 * Shows the user's saved web float windows as a bottom-sheet list and lets them open or remove
 * entries. showDialog loads the list through WebHelper into mListVwData. When the list comes back
 * empty it calls the activity's setFloatWindowFlag instead of showing anything; otherwise
 * showFloatWindowListDialog builds the sheet, and its FloatWindowAdapter reads mListVwData for
 * every row. Tapping a row opens its URL in a MyWebDialog and closes the sheet. Tapping a row's
 * delete text opens a confirmation sheet whose confirm action deletes the entry, reloads
 * mListVwData, refreshes the adapter and closes the sheet once the list is empty; pulling the list
 * down far enough also closes it.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Typeface;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.control.PullRefreshLinearLayout;
import com.my.control.PullRefreshLinearLayout.PullToRefreshListener;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.WebHelper;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class FloatWindowListDialog {
	
	private Dialog mDialog;						//原生dialog
	private int screenWidth;
	private int screenHeight;
	/**
	 * Replaced as a whole by the list that WebHelper.getFloatWindowWeb returns. The adapter reads
	 * this field on every call, so a replacement shows up after notifyDataSetChanged. The delete
	 * path treats row i as stored entry size-1-i.
	 */
	private CopyOnWriteArrayList<Bundle> mListVwData = new CopyOnWriteArrayList<Bundle>();
    private FloatWindowAdapter mLstVwAdapter;
    private int titleH;							//标题栏高度
	private int titleMarginTop;					//标题栏距离顶部边距
    private String myPhone;
    private int navigationBarH;
    private float titleTxtSize;
    private float deleteTxtSize;
	private CommunityActivity mActivity;
    
    public FloatWindowListDialog(CommunityActivity communityActivity){
    	mActivity = communityActivity;
    	screenWidth = mActivity.screenWidth;
    	titleH = mActivity.titleH;
    	screenHeight = mActivity.screenHeight;
    	titleMarginTop = mActivity.titleMarginTop; 
    	myPhone = mActivity.mUserPhone;
    	navigationBarH = mActivity.navigationBarH;
    	// Screen metrics and the user's phone are copied from the activity once. Text sizes scale
    	// with screen width by the app text-size setting: setting 2 on a 1080 px wide screen gives
    	// a 39.96 px title and 36.72 px delete text, and any value other than 1 to 3 uses the
    	// largest pair.
    	if(MyApplication.appTxtSize == 1){
	    	titleTxtSize = screenWidth*0.034f;
	    	deleteTxtSize = screenWidth*0.032f;
	    } else if(MyApplication.appTxtSize == 2){
	    	titleTxtSize = screenWidth*0.037f;
	    	deleteTxtSize = screenWidth*0.034f;
	    } else if(MyApplication.appTxtSize == 3){
	    	titleTxtSize = screenWidth*0.039f;
	    	deleteTxtSize = screenWidth*0.036f;
	    } else {
	    	titleTxtSize = screenWidth*0.042f;
	    	deleteTxtSize = screenWidth*0.04f;
	    }
    }
    
    public void showDialog(){
    	try {
    		// The current list is passed in and the returned list replaces the field. An empty
    		// result means there is nothing to list, so the activity's float-window flag handler
    		// runs instead; any exception is swallowed and nothing is shown.
    		mListVwData = WebHelper.getFloatWindowWeb(mActivity, myPhone, mListVwData); //获取用户收藏的列表
    		if(mListVwData.isEmpty()){
    			mActivity.setFloatWindowFlag();
    		}else{
    			showFloatWindowListDialog();
    		}
    	} catch (Exception e){}
    }
    
    public void showFloatWindowListDialog(){
    	try {
	    	// The shared MyApplication.isShowingDialog flag stops a second dialog from opening
	    	// while it is set. This method clears it only on the exception path; a task is also
	    	// scheduled on the shared timer 333 ms after show.
	    	if(!MyApplication.isShowingDialog){
	    		MyApplication.isShowingDialog = true;
	    	
				int dialogH = 0;
				// Height is the screen height minus 0.3 of the width, capped by the next line.
				// With width 1080, height 2340 and navigation bar 130: 2340-324=2016, cap
				// 130+1792=1922, so the result is 1922.
				dialogH = screenHeight - (int) (screenWidth * 0.3f);
				//最大高度不超过navigationBarH + screenWidth*1.66f
		    	dialogH = Math.min(dialogH, navigationBarH + (int) (screenWidth * 1.66f));
	
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_float_window_list, null, true);
				
				TextView mTxtTitle = (TextView)mView.findViewById(R.id.float_window_list_dialog_title_txt);
				mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTxtTitle.setPadding(0, (int)(screenWidth * 0.088f), 0, 0);
				mTxtTitle.setTextColor(0xff666666);
				mTxtTitle.setText("网页浮窗");
				
				RelativeLayout mainLyt = (RelativeLayout)mView.findViewById(R.id.float_window_list_dialog_main_lyt);
				MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
				mainLytParams.topMargin = (int)(screenWidth * 0.066f);
				mainLyt.setLayoutParams(mainLytParams);
				PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.float_window_list_dialog_scroll);
				//设置下拉刷新监听
				mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
				
			    int addHeightForLongPhone = (int)(screenWidth * 0.15f);
				// The pull layout is given a height 0.15 of the width taller than the dialog,
				// which is 1922+162=2084 in the case above.
				int mListViewH = dialogH + addHeightForLongPhone;
				mPullLyt.setHideHeaderHeight((int) (screenWidth * 0.02f));
				mPullLyt.setOptimizePullFeel(false);
				mPullLyt.setLoadingIconResource(R.drawable.empty);
				mPullLyt.setHeadMode(5, screenWidth, mListViewH);
				mPullLyt.setIfPopBack(false);
	
				// A new adapter is created on each show, bound to the mListVwData field.
				mLstVwAdapter = new FloatWindowAdapter();	
				final ListView mListView = (ListView)mPullLyt.findViewById(R.id.float_window_list_dialog_listview);
				mListView.setAdapter(mLstVwAdapter);
				mListView.setDividerHeight(0);
	            mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
			    
			    mDialog = new Dialog(mActivity,R.style.bottom_dialog);
				mDialog.setContentView(mView);
				mDialog.setOnDismissListener(new MyDismiss());
			    mDialog.setCanceledOnTouchOutside(true); // 设置点击屏幕dialog收起
				mDialog.setCancelable(true);			 // 点击返回键dialog收起
			    mDialog.show();
			    
		    	// Window size and placement are applied after show(): full screen width, height
		    	// dialogH, anchored to the bottom.
		    	Window w = mDialog.getWindow();
				LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.height = dialogH;		    
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				
			    // On Lollipop and later the window draws behind translucent system bars. A failure
			    // here is ignored, so the dialog stays shown.
			    try {
				    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(0x2500);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				    } 
			    } catch (Exception e){}
			    
			    w.setWindowAnimations(R.style.dialogWindowAnim3);
		
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
	    	}
    	} catch (Exception e){MyApplication.isShowingDialog = false;}
    }

	/**
	 * Each row is the Bundle at the same index in mListVwData, and the item id is simply the
	 * position.
	 */
	public class FloatWindowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListVwData.size();
		}       
		@Override
		public Object getItem(int i) {
			return mListVwData.get(i);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final MyHolder myHolder;
			final Bundle bundle = mListVwData.get(position);
			// Sizes, margins and fonts are set only when a row view is first inflated. A recycled
			// view keeps them, and only its title text and click listeners are rebound below.
			if (view != null) {
				myHolder = (MyHolder)view.getTag(); //object -> holder -> view
			} else { //重复利用view,每个view的holder不同
				myHolder = new MyHolder();
				view = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_float_window, null);
							
				myHolder.lyt = (RelativeLayout)view.findViewById(R.id.listvw_item_float_window_lyt);
				MarginLayoutParams lytParams = (MarginLayoutParams) myHolder.lyt.getLayoutParams();
				lytParams.width = (int) (screenWidth * 0.9f);
				lytParams.setMargins(0, (int)(screenWidth * 0.01f), 0, (int)(screenWidth * 0.025f));
				myHolder.lyt.setLayoutParams(lytParams);
				
				final int titlePH = (int) (screenWidth * 0.066f);
				final ImageView icon = (ImageView)myHolder.lyt.findViewById(R.id.listvw_item_float_window_web_icon);
				final int iconL = (int)(screenWidth * 0.065f);
				final MarginLayoutParams iconParams = (MarginLayoutParams) icon.getLayoutParams();
				iconParams.width = iconL;
				iconParams.height = iconL;
				iconParams.setMargins((int) (screenWidth * 0.035f), titlePH, 0, titlePH);	
				icon.setLayoutParams(iconParams);
				icon.setAlpha((float) 0.66);
				
				final int titlePW = (int) (screenWidth*0.035f);
				myHolder.webTitleTxt = (TextView)myHolder.lyt.findViewById(R.id.listvw_item_float_window_web_title);
				myHolder.webTitleTxt.setLineSpacing(screenWidth*0.012f, 1.0f);
				myHolder.webTitleTxt.setMaxLines(3);
				myHolder.webTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myHolder.webTitleTxt.setPadding(titlePW, titlePH, titlePW, titlePH);
				myHolder.webTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				myHolder.webTitleTxt.setMaxWidth((int) (screenWidth * 0.65f));
				
				final int removePW = (int) (screenWidth*0.035f);
				final int removePH = (int) (screenWidth*0.035f);
				myHolder.removeTxt = (TextView)myHolder.lyt.findViewById(R.id.listvw_item_float_window_web_delete);
				myHolder.removeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myHolder.removeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, deleteTxtSize);
				myHolder.removeTxt.setPadding(removePW, removePH, removePW, removePH);
				
				view.setTag(myHolder);				
			}			
			//设置数据
			String webTitle = bundle.getString("webFloatWindowTitleKey");
			// The title comes from the row bundle's webFloatWindowTitleKey entry.
			myHolder.webTitleTxt.setText(webTitle);		
			
			//删除button点击事件监听
			myHolder.removeTxt.setOnClickListener(new OnDeleteClickListener(bundle, position));			
			//点击lyt进入网页监听
			myHolder.lyt.setOnClickListener(new EnterWebClickListener(bundle));  

			return view;
		}
		private final class MyHolder {
			public RelativeLayout lyt;
			public TextView webTitleTxt;
			public TextView removeTxt;
		}
	}
	
	/*下拉足够量时触发onRefresh(),关闭dialog*/
	private class MyPullToRefreshListener implements PullToRefreshListener {
		@Override
		public void onTouchDown() {
		}
		@Override
		public void onTouchUp() {
		}
		@Override
		public void onTouchMove(MotionEvent event) {
		}
		@Override
		public void onRefresh() {
			// A pull past the refresh threshold simply closes the list sheet; the other callbacks
			// do nothing.
			try {
				if(mDialog != null)
					mDialog.dismiss();
			} catch(Exception e){}
		}
		@Override
		public void onStop() {  
		}
	}
	
	private class MyDismiss implements OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	}
		
	/*enter the chosen web*/
	private class EnterWebClickListener implements OnClickListener {

		/**
		 * Bundle of the tapped row, read for its webFloatWindowUrlKey entry.
		 */
		Bundle bundle;
		
		EnterWebClickListener(Bundle bundle){
			this.bundle = bundle;
		}
		
		@Override
		public void onClick(View v) {
			try {
				String webUrl = bundle.getString("webFloatWindowUrlKey");
				// An empty URL opens nothing, but the list sheet is still dismissed and its field
				// cleared.
				if(!webUrl.isEmpty()){  
					//进入网页
					MyWebDialog mWebDialog = new MyWebDialog(mActivity);
					mWebDialog.showDialog(webUrl);
				}
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}				
			} catch (Exception e) {}
		}
	}
	
	/*click delete button && confirm dialog*/
	private class OnDeleteClickListener implements OnClickListener {
		
		/**
		 * The row's bundle and its position at bind time; pos is turned into the stored index on
		 * confirm.
		 */
		Bundle bundle; 
		int pos;
		
		OnDeleteClickListener(Bundle bundle, int pos){
			this.bundle = bundle;
			this.pos = pos;
		}
		@Override
		public void onClick(View v) {
			try {	
				// Builds a bottom confirmation sheet from dialog_show_options holding a single
				// "移除浮窗" text option.
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
				mView.setBackgroundResource(R.drawable.dialog_bg20);
				int containerMT = (int) (screenWidth*0.11f);
				int containerMB = (int) (screenWidth*0.14f);
				LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
				MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
				containerParams.setMargins(0, containerMT, 0, containerMB);
				container.setLayoutParams(containerParams);
				
				// This local mDialog shadows the list-dialog field, so ConfirmListener reaches the
				// list sheet through FloatWindowListDialog.this.mDialog.
				final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
				int p = (int) (screenWidth*0.05f);
				TextView textView = new TextView(mActivity);
				textView.setTextColor(0xff111111);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText("移除浮窗"); 
				textView.setAlpha((float)0.8);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				container.addView(textView);
				
				mDialog.setContentView(mView);
			    mDialog.setCanceledOnTouchOutside(true); //点击屏幕dialog收起
				mDialog.setCancelable(true);			 //点击返回键dialog收起
			    mDialog.show();
			    
			    //拿到当前dialog具体属性后修改必要内容
		    	Window w = mDialog.getWindow();
				LayoutParams lp = w.getAttributes();
				lp.width = (int) (screenWidth * 1.0f);
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
			    if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
			    	try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(0x2500);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						// With translucent navigation the window extends under the navigation bar,
						// so the bar's height is added to the bottom margin. For example,
						// 130+151=281 px on a 1080 px screen.
						containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
						container.setLayoutParams(containerParams);
			    	} catch (Exception e){}
			    }
			    w.setWindowAnimations(R.style.dialogWindowAnim3);
							    
			    class ConfirmListener implements OnClickListener {
			    	Dialog mOptionDialog;
					Bundle bundle; 
					int pos;
					  ConfirmListener(Dialog mOptionDialog, Bundle bundle, int pos) {
					    	this.mOptionDialog = mOptionDialog;
							this.bundle = bundle;
							this.pos = pos;
					}
					@Override
					public void onClick(View v) {
						try {
							if(mOptionDialog != null){
								mOptionDialog.dismiss();
								mOptionDialog = null;
							}
							
							//查数据库，删除
							int positionAscOrder = mListVwData.size() -1 - pos;  //数据库是按照time升序
							WebHelper.deleteFloatWindowWeb(mActivity, myPhone, positionAscOrder);

							//间接删除临时列表, 更新【window浮窗】列表
							mListVwData = WebHelper.getFloatWindowWeb(mActivity, myPhone, mListVwData); 
							mLstVwAdapter.notifyDataSetChanged();
	
							// When the last entry is removed, the list sheet is closed and the
							// activity's flag handler is called, matching the empty case in
							// showDialog.
							if(mListVwData.isEmpty()){
								if(FloatWindowListDialog.this.mDialog != null){
									FloatWindowListDialog.this.mDialog.dismiss();
									FloatWindowListDialog.this.mDialog = null;
								}
								mActivity.setFloatWindowFlag();
							}								
						} catch(Exception e){}
					}
				}
			    textView.setOnClickListener(new ConfirmListener(mDialog, bundle, pos));
			} catch (Exception e) {}
		}
   }

	
}
