/*
 * Shows a bottom-anchored dialog that filters the caller's follow list as the user types and lists
 * the matches in a pull-to-refresh list. The constructor copies screen and title sizes from the
 * activity, and showDialog then builds the layout, sizes each view from those numbers, wires the
 * listeners, shows the dialog and only then sets the window size and system bar flags. Each text
 * change runs searchInMyCareList, which refills mSearchResultData, the list the adapter shows,
 * from mListVwData2; refreshData and the homepage dismiss listener run it again on the current
 * text. Most methods need showDialog to have run first, because the views, adapter and window are
 * only assigned there.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.MyCareAdapter;
import com.community.other.MyCareItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewHomepage;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchFollowDialog {

	/**
	 * Null until showDialog creates it; the hide button sets it back to null after dismissing.
	 */
	private Dialog mDialog = null;
	private CommunityActivity mCommunityActivity;
	/**
	 * Taken from mDialog only after show(); the keyboard helpers read its decor view's window
	 * token.
	 */
	private Window dialogWindow;

	private RelativeLayout mainLyt,subviewLyt;
	private LinearLayout mLytTitle;
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;

	private ImageButton deleteBtn=null;
	private EditText editTxt=null;
	
	private int titleMarginTop,mLytTitleH,screenHeight,screenWidth,navigationBarH;
	private int mImgvwFilmMarginW,mImgvwFilmMarginH,titleH;
	
	private String myPhoneStr;

	/**
	 * mListVwData2 holds the reference passed to the constructor, so the search sees later changes
	 * to that list. mSearchResultData holds the same item objects, not copies.
	 */
	private CopyOnWriteArrayList<MyCareItemInfo> mListVwData2,mSearchResultData;
	private MyCareAdapter mLstVwAdapter;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;//dismiss监听器
	private SubViewHomepage mSubViewHomepage;//主页view

	/**
	 * True from the start of the hide-homepage animation until it ends; hideHomePage does nothing
	 * while it is set.
	 */
	private boolean animLock=false;//副view动画锁

	/**
	 * Dimensions are read once here, so later changes to the activity's fields are not picked up
	 * by this dialog.
	 */
	public SearchFollowDialog(CommunityActivity communityActivity,CopyOnWriteArrayList<MyCareItemInfo> listViewData) {
		mCommunityActivity=communityActivity;
		screenWidth=mCommunityActivity.screenWidth;
		screenHeight=mCommunityActivity.screenHeight;
		titleMarginTop=mCommunityActivity.titleMarginTop;
		mLytTitleH=mCommunityActivity.titleH;
		mImgvwFilmMarginH=mCommunityActivity.mImgvwFilmMarginH;
		mImgvwFilmMarginW=mCommunityActivity.mImgvwFilmMarginW;
		myPhoneStr=mCommunityActivity.mUserPhone;

		mListVwData2=listViewData;
		navigationBarH=mCommunityActivity.navigationBarH;
		titleH=mCommunityActivity.titleH;
	}

	//显示dialog
	public void showDialog(){
		mCommunityActivity.setDialogNavigationBarColor();
		//获取view
		View v= LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_subview_search_care, null,true);
		v.setClickable(true);

		// Half the film margin width, used below as the cancel button's left margin.
		int mMarginW=mImgvwFilmMarginW/2;

		mainLyt=(RelativeLayout)v.findViewById(R.id.commty_subview_search_care_lyt_main);
		subviewLyt=(RelativeLayout)v.findViewById(R.id.commty_subview_search_care_lyt_subview);
		//标题栏
		mLytTitle=(LinearLayout)mainLyt.findViewById(R.id.commty_subview_search_care_lyt_title);
		ViewGroup.MarginLayoutParams mLytTitleParams=(ViewGroup.MarginLayoutParams)mLytTitle.getLayoutParams();
		mLytTitleParams.topMargin=titleMarginTop;
		mLytTitle.setLayoutParams(mLytTitleParams);
		MyListener listener=new MyListener();

		//隐藏按钮
		int hideImgPW=(int)(screenWidth*0.03F);
		// With screenWidth 1080 the hide icon gets 32 px side and 27 px top/bottom padding inside
		// a 129 x 75 px box with a 54 px bottom margin.
		int hideImgPH=(int)(screenWidth*0.025F);
		ImageView hideImg=(ImageView)mLytTitle.findViewById(R.id.commty_subview_search_care_hide_btn);
		ViewGroup.MarginLayoutParams hideImgParams=(ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
		hideImgParams.height=(int)(screenWidth*0.07F);
		hideImgParams.width=(int)(screenWidth*0.12F);
		hideImgParams.bottomMargin=(int)(screenWidth*0.05F);
		hideImg.setLayoutParams(hideImgParams);
		hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
		hideImg.setOnClickListener(listener);
		TextView mTxtTitle=(TextView)mLytTitle.findViewById(R.id.commty_subview_search_care_title_txt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033F);//标题的字体大小

		//搜索 editView
		int editLytH=(int)(screenWidth*0.09F);
		// With screenWidth 1080 the search row is 97 px high and 918 px wide, with 71 px above and
		// below it.
		int editLytMT=(int)(screenWidth*0.066F);
		RelativeLayout editLyt=(RelativeLayout)v.findViewById(R.id.commty_subview_search_care_edit_lyt);
		ViewGroup.MarginLayoutParams editLytParams=(ViewGroup.MarginLayoutParams)editLyt.getLayoutParams();
		editLytParams.height=editLytH;
		editLytParams.width=(int)(screenWidth*0.85F);
		editLytParams.setMargins(0, editLytMT, 0, (int)(screenWidth*0.066F));
		editLyt.setLayoutParams(editLytParams);
		int editTxtW=(int)(screenWidth*0.85F);
		editTxt=(EditText) editLyt.findViewById(R.id.commty_subview_search_care_edit_txt);
		ViewGroup.MarginLayoutParams editTxtParams=(ViewGroup.MarginLayoutParams) editTxt.getLayoutParams();
		editTxtParams.width=editTxtW;
		editTxt.setLayoutParams(editTxtParams);
		editTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031F);
		// The right padding equals the row height, keeping the typed text clear of that many
		// pixels at the end of the field.
		editTxt.setPadding((int) (screenWidth*0.08F), 0, editLytH, 0);
		editTxt.addTextChangedListener(new EditChangedListener());
		editTxt.setFocusable(true);
		editTxt.setFocusableInTouchMode(true);
		// Focus is requested again after the dialog is shown, just before the keyboard is posted.
		editTxt.requestFocus();//打开页面时，获取焦点
		editTxt.setHint("");
		int deleteBtnP=(int)(screenWidth*0.016F);
		deleteBtn=(ImageButton) editLyt.findViewById(R.id.commty_subview_search_care_edit_delete_img);
		ViewGroup.MarginLayoutParams deleteBtnParams=(ViewGroup.MarginLayoutParams) deleteBtn.getLayoutParams();
		// The delete button is 80% of the row height wide, so about 77 px when the row is 97 px.
		deleteBtnParams.width=(int) (editLytH*0.8F);
		deleteBtn.setLayoutParams(deleteBtnParams);
		deleteBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.film3_listvw_delete, mCommunityActivity));
		deleteBtn.setPadding(deleteBtnP, 0, deleteBtnP, 0);
		deleteBtn.setOnClickListener(listener);
		// The search icon is a square the size of the row, with a third of that as padding on each
		// side: 97 px gives 32 px padding and about 33 px left for the image.
		int searchIconP=(int)(editLytH*0.33F);
		ImageView searchIcon=(ImageView)editLyt.findViewById(R.id.commty_subview_search_care_edit_img);
		ViewGroup.MarginLayoutParams searchIconParams=(ViewGroup.MarginLayoutParams) searchIcon.getLayoutParams();
		searchIconParams.width=editLytH;
		searchIconParams.height=editLytH;
		searchIcon.setLayoutParams(searchIconParams);
		searchIcon.setPadding(searchIconP, searchIconP, searchIconP, searchIconP);
		int cancelBtnP=(int)(screenWidth*0.024F);
		ImageButton cancelBtn=(ImageButton) editLyt.findViewById(R.id.commty_subview_search_care_edit_exit_btn);
		cancelBtn.setPadding(0, cancelBtnP, cancelBtnP/4, cancelBtnP);
		ViewGroup.MarginLayoutParams cancelBtnParams=(ViewGroup.MarginLayoutParams) cancelBtn.getLayoutParams();
		cancelBtnParams.setMargins(mMarginW, 0, 0, 0);
		cancelBtn.setLayoutParams(cancelBtnParams);
		cancelBtn.setOnClickListener(listener);

		int lineMW=(int)(screenWidth*0.0165F);
		View line=v.findViewById(R.id.commty_subview_search_care_line);
		ViewGroup.MarginLayoutParams lineParams=(ViewGroup.MarginLayoutParams)line.getLayoutParams();
		// The divider is a fixed 7 px high and is not scaled with the screen width.
		lineParams.height=7;
		lineParams.setMargins(lineMW, 0, lineMW, 0);
		line.setLayoutParams(lineParams);

		//pull lyt
		RelativeLayout	pullLytContainer=(RelativeLayout)v.findViewById(R.id.commty_subview_search_care_pull_lyt_container);
		// Touching the list area hides the keyboard; MyTouchListener returns false, so the touch
		// still reaches the list.
		pullLytContainer.setOnTouchListener(new MyTouchListener());
		// Example: screenHeight 2340 and screenWidth 1080 give 2340 - 486 = 1854 px.
		int mListViewH=screenHeight-(int)(screenWidth*0.45F);//list view的高度
		mPullLyt=(PullRefreshLinearLayout)v.findViewById(R.id.commty_subview_search_care_pull_lyt);
		mPullLyt.setHeadMode(5,screenWidth,mListViewH);
		mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
		mListView=(ListView)mPullLyt.findViewById(R.id.commty_subview_search_care_listvw);
		//list view params;
		ViewGroup.MarginLayoutParams mListViewParams=(ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
		mListViewParams.height=mListViewH;
		mListView.setLayoutParams(mListViewParams);

		//底部栏
		if(PhoneSystemUtil.needFillBottomLyt(mCommunityActivity, screenWidth)){
			ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
			mainLytParams.bottomMargin=mCommunityActivity.navigationBarH;
			mainLyt.setLayoutParams(mainLytParams);
		}
		// listView 适配器
		mSearchResultData=new CopyOnWriteArrayList<MyCareItemInfo>();
		mLstVwAdapter=new MyCareAdapter(mCommunityActivity, mSearchResultData,MyCareAdapter.FROM_SEARCH_CARE);
		mListView.setAdapter(mLstVwAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
		// Gives the adapter a reference back to this dialog object.
		mLstVwAdapter.setSearchFollowDialog(this);
		//创建外部的dialog
		mDialog = new Dialog(mCommunityActivity,R.style.bottom_dialog);
		mDialog.setContentView(v);
		mDialog.setOnDismissListener(new MyDismiss());
		// Both a touch outside and the back key dismiss the dialog, and either way MyDismiss runs.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();//显示

		// Window attributes are set after show(). Example: navigation bar 126, screenHeight 2340,
		// titleH 150, titleMarginTop 80 give a height of 2236 px, anchored to the bottom.
		dialogWindow=mDialog.getWindow();
		WindowManager.LayoutParams lp=dialogWindow.getAttributes();
		lp.width = screenWidth;
		lp.height=navigationBarH+screenHeight-titleH-titleMarginTop;
		lp.gravity=Gravity.BOTTOM;//设置底部显示
		dialogWindow.setAttributes(lp);//应用窗口参数

		try{//底部导航栏变色
			// On API 21 and later the window draws its own system bar backgrounds, lays out full
			// screen with light status bar icons and uses a translucent navigation bar; any
			// exception here is ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){// 21表示5.0
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}catch(Exception e){}
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
		editTxt.requestFocus();//打开页面时，获取焦点
		// The keyboard request runs on the field's handler 300 ms later, after showDialog has
		// returned.
		editTxt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.showSoftInput(editTxt, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}
	
	//dialog dismiss 监听
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener myDismiss){
		mDismissListener=myDismiss;
	}
	//隐藏软键盘
	public void hideSoftInput(){
		try{
			InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    
		}catch(Exception e){}
	}
	//显示用户主页
	public void showHomePage(String messageTo,String nickName,long setType,String headImageFileName,int position,boolean outerOrInner,int headType){
		// Hides the keyboard, then opens a UserHomepageDialog built from messageTo and nickName
		// only. When that dialog closes, the search runs again so edited remarks show up in the
		// results.
		try{
			InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    

			MyUserInfo userInfo=new MyUserInfo(messageTo, nickName);
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(
					mCommunityActivity, userInfo);
			mUserHomepageDialog.setImgType(0);
			mUserHomepageDialog.setDismissListener(new MyHomePageDismissListener());
			mUserHomepageDialog.setOuterNavigationBarColor(0XFFF5F5F5);
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
		}catch(Exception e){}
	}
	//在外面 隐藏主页
	public void hideHomePage(){
		// Slides the sub view out to the right and the main layout in from the left. Visibility
		// changes right away while the animations play, and HideSubVwAnimListener clears the sub
		// view when they end.
		if(!animLock){//如果animLock没有锁上
			ViewAnimUtil.mainShowTitleIcon(mLytTitle);
			Animation mAnimRightOut=AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new HideSubVwAnimListener());
			subviewLyt.startAnimation(mAnimRightOut);
			subviewLyt.setVisibility(View.INVISIBLE);
			Animation mAnimLeftIn=AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
			mainLyt.startAnimation(mAnimLeftIn);
			mainLyt.setVisibility(View.VISIBLE);
		}
	}
	//主页 显示大的长胶卷
	public void showHomePageFilm(MyCommunityItemInfo itemInfo,int holderNum,int positionInList){
		// This and the three methods below do nothing while mSubViewHomepage is null; the hide
		// animation's end sets it back to null.
		if(mSubViewHomepage!=null){
			mSubViewHomepage.showBigFilm(itemInfo,holderNum,positionInList);
		}
	}
	//主页 隐藏大的图标
	public void hideHomePageBigIcon(){
		if(mSubViewHomepage!=null){
			mSubViewHomepage.hideBigIcon();
		}
	}
	public void hideHomePageBigFilm(){
		if(mSubViewHomepage!=null){
			mSubViewHomepage.hideBigFilm();
		}
	}
	//主页 显示大的图标
	public void showHomePageBigIcon(Bitmap bitmap,String objectKey,String localFilePath){
		if(mSubViewHomepage!=null){
			mSubViewHomepage.showBigIcon(bitmap, objectKey, localFilePath);
		}
	}

	/**
	 * Runs the filter again on whatever text is in the box now.
	 */
	public void refreshData(){
		searchInMyCareList(editTxt.getText().toString());
	}
	
	//search查找
	private void searchInMyCareList(String string) {
		// The query is trimmed, lowercased and split on runs of whitespace. An item matches only
		// if every token is found in its nickname or its remark. Example: "an li" matches nickname
		// "Anna" with remark "Lily", because "an" is in "anna" and "li" is in "lily". Any
		// exception ends the scan at once and skips the adapter notify.
		try{
			mSearchResultData.clear();
			String str=string.trim().toLowerCase(Locale.ENGLISH);//搜索框中的文字
			if(!str.isEmpty()){
				String[] arr=str.split("\\s+");
				if(arr!=null&&arr.length!=0){
					// i is the item's index in the full list and is stored on the item through
					// setPositionInMain.
					for(int i=0;i<mListVwData2.size();i++){
						MyCareItemInfo info=mListVwData2.get(i);
						// The flag starts false for each item, and the loop breaks at the first
						// token that matches neither field.
						boolean flag=false;
						for(String strr:arr){
							if(info.getNickName().toLowerCase(Locale.ENGLISH).contains(strr)||
									info.getRemark().toLowerCase(Locale.ENGLISH).contains(strr)
									){
								flag=true;
							}else{
								flag=false;
								break;
							}
						}
						if(flag){
							info.setPositionInMain(i);
							info.setIsLeft(false);
							mSearchResultData.add(info);
						}
					}
				}
				// The list is shown only when there is at least one match; empty or all-space text
				// hides it.
				if(mSearchResultData.size()!=0){
					mPullLyt.setVisibility(View.VISIBLE);
				}else{
					mPullLyt.setVisibility(View.INVISIBLE);
				}
			}else{//如果str 为空
				mPullLyt.setVisibility(View.INVISIBLE);
			}
			mLstVwAdapter.notifyDataSetChanged();
		}catch(Exception e){}
	}
	
	//删除搜索结果中的一项
	public void removeItem(int position){
		// Removes by position in the result list only, so mListVwData2 is left as it is; an index
		// out of range is ignored.
		try{
			mSearchResultData.remove(position);
			mLstVwAdapter.notifyDataSetChanged();
		}catch(Exception e){}
	}

	///////////////////////内部类开始 //////////////////////////////////////////////
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Hide dismisses the dialog and clears mDialog, then hides the keyboard with the
			// dialogWindow it still holds.
			case R.id.commty_subview_search_care_hide_btn:
				mDialog.dismiss();
				mDialog=null;
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    
				break;
			// Clearing the text fires onTextChanged, which runs an empty search and hides the
			// list.
			case R.id.commty_subview_search_care_edit_delete_img://点 删除 按钮
				editTxt.setText("");
				break;
			// Cancel asks the activity to hide the search sub view and does not dismiss this
			// dialog itself.
			case R.id.commty_subview_search_care_edit_exit_btn://点 取消 按钮
				mCommunityActivity.hideSubViewSearchCare();
				InputMethodManager imm1 = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm1.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    
				break;
			}
		}
	}

	/**
	 * While the hide animation runs it holds animLock and sets the activity's subviewFlag to 15.
	 * At the end it drops the homepage reference and removes the sub view's children.
	 */
	private class HideSubVwAnimListener implements Animation.AnimationListener{
		@Override
		public void onAnimationEnd(Animation arg0) {
			animLock=false;
			mSubViewHomepage=null;
			subviewLyt.removeAllViews();//删除其子view
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
		@Override
		public void onAnimationStart(Animation arg0) {
			animLock=true;
			mCommunityActivity.subviewFlag=15;
		}
	}
	//点击主页的 返回键时 监听
	private class MyHomePageDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener{
		@Override
		public void onDismiss(boolean haveRemarkName) {
			try{
				refreshData();
			}catch(Exception e){}
		}
	}
	
	//编辑框文字改变监听
	private class EditChangedListener implements TextWatcher{
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			searchInMyCareList(s.toString());
		}
	}
	//下拉刷新监听
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
		@Override
		public void onRefresh() {
		}
		@Override
		public void onStop() {}
		@Override
		public void onTouchDown() {
			try{
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    
			}catch(Exception e){}
		}
		@Override
		public void onTouchMove(MotionEvent event) {
			try{
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    
			}catch(Exception e){}
		}
		@Override
		public void onTouchUp() {

		}
	}
	
	/**
	 * Only ACTION_DOWN is handled, and the touch is never consumed.
	 */
	private class MyTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				//收起软键盘
				try{
					InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(),0);    
				}catch(Exception e){}
				break;
			}
			return false;
		}
	}


	/**
	 * Forwards each dismissal to the listener set through setDismissListener, if one is set.
	 */
	private class MyDismiss implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface arg0) {
			try{
				if(mDismissListener!=null){
					mDismissListener.onDismiss();
				}
			}catch(Exception e){}
		}
	}


	/**
	 * Locks the activity's own animLock rather than this dialog's, and sets subviewFlag to the
	 * value given to the constructor.
	 */
	private class ShowMainPageSubViewAnimListener implements Animation.AnimationListener{
		int flag;
		ShowMainPageSubViewAnimListener(int i){
			flag=i;
		}
		@Override
		public void onAnimationEnd(Animation arg0) {
			mCommunityActivity.animLock=false;
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
		@Override
		public void onAnimationStart(Animation arg0) {
			mCommunityActivity.animLock=true;//锁主view
			mCommunityActivity.subviewFlag=flag;
		}
	}

	/**
	 * Locks this dialog's animLock for the length of the animation, and hides the main layout once
	 * it ends.
	 */
	private class ShowSubViewAnimListener implements Animation.AnimationListener{
		int flag;
		ShowSubViewAnimListener(int i){
			flag=i;
		}
		@Override
		public void onAnimationEnd(Animation arg0) {
			mainLyt.setVisibility(View.INVISIBLE);//隐藏main lyt
			animLock=false;
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
		@Override
		public void onAnimationStart(Animation arg0) {
			animLock=true;//锁副view动画
			mCommunityActivity.subviewFlag=flag;
		}
	}

	//副view监听：快速下滑时关闭dialog
	private class MyVwTouchListener implements View.OnTouchListener{
		Dialog mDialog;
		private float downY=0,upY=0;
		private long touchDownTs;

		MyVwTouchListener(Dialog dialog){
			mDialog=dialog;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction() & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				touchDownTs=System.currentTimeMillis();
				downY=event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				try{
					long nowTs=System.currentTimeMillis();
					upY=event.getRawY();
					if(upY-downY>screenWidth*0.12F &&
							nowTs-touchDownTs<480&&mDialog!=null){
						mDialog.dismiss();
					}
				}catch(Exception e){}
				break;
			}
			return false;
		}
	}
	///////////////////////内部类结束 /////////////////////////////////////////////

}
