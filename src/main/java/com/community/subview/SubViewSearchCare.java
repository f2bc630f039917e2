/*
 * Builds and runs a search screen that filters a list of followed-user entries supplied by the
 * caller, matching as the user types. getSearchCareView inflates the layout, sizes each view from
 * screen metrics copied from the activity, wires the listeners and fades the view in. Each text
 * change calls searchInMyCareList, which refills mSearchResultData, the adapter's backing list,
 * from mListVwData2. showHomePage opens a user homepage dialog over the screen, and dismissing it
 * slides the main layout back and reruns the search. getSearchCareView must run before refreshData
 * or removeItem, because it creates editTxt, mPullLyt, mSearchResultData and the adapter they use.
 */
package com.community.subview;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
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
import com.community.dialog.UserHomepageDialog;
import com.community.other.MyCareItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SubViewSearchCare {

	/**
	 * Pixel sizes copied once from the activity in the constructor, so later changes to the
	 * activity's values are not seen here.
	 */
	private int screenWidth;
	private int screenHeight;
	private int titleMarginTop;
	private int mLytTitleH;
	private int mImgvwFilmMarginH;
	private int mImgvwFilmMarginW;

	private String myPhoneStr;
	
	/**
	 * The homepage and big-image methods act on this only when it is non-null; the end of the hide
	 * animation sets it back to null.
	 */
	private SubViewHomepage mSubViewHomepage;
	
	private CommunityActivity mCommunityActivity;

	/**
	 * mainLyt holds the search title, field and list; subviewLyt is the layer that slides out in
	 * hideHomePage and is emptied once that slide ends.
	 */
	private RelativeLayout mainLyt;
	private RelativeLayout subviewLyt;
	
	private LinearLayout mLytTitle;
	
	private EditText editTxt;
	private ImageButton deleteBtn;
	
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	
	/**
	 * Cleared and refilled on every search; the adapter reads this same list, so each change is
	 * followed by notifyDataSetChanged.
	 */
	private CopyOnWriteArrayList<MyCareItemInfo> mSearchResultData;
	/**
	 * Holds the caller's list by reference, so entries the caller adds or removes are seen by the
	 * next search; matched entries are changed in place.
	 */
	private CopyOnWriteArrayList<MyCareItemInfo> mListVwData2;
	private MyCareAdapter mLstVwAdapter;
	
	/**
	 * True while this class's subview animations run; hideHomePage does nothing while it is set,
	 * so a second slide cannot start mid-animation.
	 */
	private boolean animLock = false;

	public SubViewSearchCare(CommunityActivity communityActivity, CopyOnWriteArrayList<MyCareItemInfo> listVwData2) {
		mCommunityActivity = communityActivity;
		
		screenWidth = mCommunityActivity.screenWidth;
		screenHeight = mCommunityActivity.screenHeight;

		titleMarginTop = mCommunityActivity.titleMarginTop;
		mLytTitleH = mCommunityActivity.titleH;

		mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
		mImgvwFilmMarginW = mCommunityActivity.mImgvwFilmMarginW;
		
		myPhoneStr = mCommunityActivity.mUserPhone;
		// Only the reference is stored, not a copy of the list.
		mListVwData2 = listVwData2;
	}

	public View getSearchCareView(){
		mCommunityActivity.setDialogNavigationBarColor();
		View v = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_subview_search_care, null,true);
		// A clickable root consumes touches that would otherwise fall through to views behind this
		// screen.
		v.setClickable(true);

		// Half the film margin, later used as the exit button's left margin.
		int mMarginW = mImgvwFilmMarginW / 2;

		mainLyt  = v.findViewById(R.id.commty_subview_search_care_lyt_main);
		subviewLyt  = v.findViewById(R.id.commty_subview_search_care_lyt_subview);
		//需要空出titleH
		mLytTitle = mainLyt.findViewById(R.id.commty_subview_search_care_lyt_title);
		android.view.ViewGroup.MarginLayoutParams mLytTitleParams = (android.view.ViewGroup.MarginLayoutParams) mLytTitle.getLayoutParams();
		mLytTitleParams.height = mLytTitleH;
		mLytTitleParams.topMargin = titleMarginTop;
		mLytTitle.setLayoutParams(mLytTitleParams);
		
		//监听器
		MyListener listener = new MyListener();
		
		// The close icon gets uneven padding; at a screen width of 1080 that is 11 px on the left
		// and 37 px on the right, inside a width of 97 px.
		int closeBtnPL = (int) (screenWidth*0.011f);
		int closeBtnPR = (int) (screenWidth*0.035f);

		ImageView cancelImg = mLytTitle.findViewById(R.id.dialog_search_phone_hide_btn);
		android.view.ViewGroup.MarginLayoutParams cancelImgParams = (android.view.ViewGroup.MarginLayoutParams) cancelImg
				.getLayoutParams();
		cancelImgParams.width = (int) (screenWidth*0.09f);
		cancelImg.setLayoutParams(cancelImgParams);
		cancelImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.dark_close, mCommunityActivity) );
		cancelImg.setPadding(closeBtnPL, 0, closeBtnPR, 0);
		cancelImg.setOnClickListener(listener);
		cancelImg.setAlpha(0.66f);
		
		TextView mTxtTitle = mLytTitle.findViewById(R.id.commty_subview_search_care_title_txt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , screenWidth * 0.038f);

		// At a width of 1080 the field row is 86 px high with a 15 px top margin, and every icon
		// in the row is sized from this height.
		int editLytH = (int) (screenWidth * 0.08f);
		int editLytMT = (int) (screenWidth * 0.014f);

		//输入框容器
		RelativeLayout editLyt  = v.findViewById(R.id.commty_subview_search_care_edit_lyt);
		android.view.ViewGroup.MarginLayoutParams editLytParams = (android.view.ViewGroup.MarginLayoutParams) editLyt.getLayoutParams();
		editLytParams.height = editLytH;
		// The field row spans the screen minus the film margin.
		editLytParams.width = screenWidth-mImgvwFilmMarginW;
		editLytParams.setMargins(0, editLytMT, 0, (int) (screenWidth * 0.028f));
		editLyt.setLayoutParams(editLytParams);
		
		//edittxt
		int editTxtW = (int) (screenWidth * 0.875f);
		
		editTxt = editLyt.findViewById(R.id.commty_subview_search_care_edit_txt);
		android.view.ViewGroup.MarginLayoutParams editTxtParams = (android.view.ViewGroup.MarginLayoutParams) editTxt.getLayoutParams();
		editTxtParams.width = editTxtW;
		editTxt.setLayoutParams(editTxtParams);
		
		editTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX , screenWidth * 0.030f);
		// Left padding keeps typed text clear of the search icon at the left; right padding equal
		// to editLytH leaves room for the delete button, whose width is 0.8 times editLytH.
		editTxt.setPadding( (int) (screenWidth * 0.0735f), 0, editLytH, 0);
		editTxt.addTextChangedListener(new EditChangedListener());
		editTxt.setFocusable(true);
		editTxt.setFocusableInTouchMode(true);
		// Focus must be on the field before the keyboard call below, so typed input reaches this
		// field.
		editTxt.requestFocus();
		editTxt.setHint("");
		
		//delete Btn
		int deleteBtnP = (int) (screenWidth * 0.016f);
		deleteBtn = editLyt.findViewById(R.id.commty_subview_search_care_edit_delete_img);
		android.view.ViewGroup.MarginLayoutParams deleteBtnParams = (android.view.ViewGroup.MarginLayoutParams) deleteBtn.getLayoutParams();
		deleteBtnParams.width = (int) (editLytH * 0.8f);
		deleteBtn.setLayoutParams(deleteBtnParams);
		deleteBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.film3_listvw_delete, mCommunityActivity));
		deleteBtn.setPadding(deleteBtnP, 0, deleteBtnP, 0);
		deleteBtn.setOnClickListener(listener);
		//切换小键盘
		InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state: it appears if hidden, but would be hidden if
		// it was already showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		//search icon
		int searchIconP = (int) (editLytH*0.33f);
		ImageView searchIcon = editLyt.findViewById(R.id.commty_subview_search_care_edit_img);
		android.view.ViewGroup.MarginLayoutParams searchIconParams = (android.view.ViewGroup.MarginLayoutParams) searchIcon.getLayoutParams();
		searchIconParams.width = editLytH;
		searchIconParams.height = editLytH;
		searchIcon.setLayoutParams(searchIconParams);
		searchIcon.setPadding(searchIconP, searchIconP, searchIconP, searchIconP);
		
		//退出按钮
		int cancelBtnP = (int) (screenWidth * 0.024f);
		ImageButton cancelBtn = editLyt.findViewById(R.id.commty_subview_search_care_edit_exit_btn);
		cancelBtn.setPadding(0, cancelBtnP, cancelBtnP/4, cancelBtnP);
		android.view.ViewGroup.MarginLayoutParams cancelBtnParams = (android.view.ViewGroup.MarginLayoutParams) cancelBtn.getLayoutParams();
		cancelBtnParams.setMargins(mMarginW, 0, 0, 0);
		cancelBtn.setLayoutParams(cancelBtnParams);
		cancelBtn.setOnClickListener(listener);
		//line
		int lineMW = (int) (screenWidth * 0.0165f);
		View line = v.findViewById(R.id.commty_subview_search_care_line);
		android.view.ViewGroup.MarginLayoutParams lineParams = (android.view.ViewGroup.MarginLayoutParams) line.getLayoutParams();
		// A fixed 7 px height, unlike the other sizes, which scale with screen width.
		lineParams.height = 7;
		lineParams.setMargins(lineMW, 0, lineMW, 0);
		line.setLayoutParams(lineParams);
		
		//pull小容器，按下时隐藏小键盘
		RelativeLayout pullLytContainer = v.findViewById(R.id.commty_subview_search_care_pull_lyt_container);
		// Touching anywhere around the list hides the keyboard.
		pullLytContainer.setOnTouchListener(new MyTouchListener() );
		
		//pull-list-view
		int addHeightForLongPhone = (int) (screenWidth * 0.15f);
		// Worked example: screenHeight 2340, titleH 150, titleMarginTop 80, editLytH 86 and an
		// extra 162 give 2340 - 316 + 162 = 2186 px for the pull layout.
		int mListViewH = screenHeight - (mLytTitleH + titleMarginTop + editLytH) + addHeightForLongPhone;
		
		mPullLyt = v.findViewById(R.id.commty_subview_search_care_pull_lyt);
		mPullLyt.setHeadMode(3, screenWidth, mListViewH);
		mPullLyt.setOnRefreshListener(new MyPullToRefreshListener() );
		
		mListView = mPullLyt.findViewById(R.id.commty_subview_search_care_listvw);
		//需要时为底部导航栏留出空间
		if (PhoneSystemUtil.needFillBottomLyt(mCommunityActivity, screenWidth)) {
			android.view.ViewGroup.MarginLayoutParams mainLytParams = (android.view.ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
			mainLytParams.bottomMargin = mCommunityActivity.navigationBarH;
			mainLyt.setLayoutParams(mainLytParams);
		}
		
		// A fresh result list is made for each inflated view, and the adapter is bound to this
		// instance.
		mSearchResultData = new CopyOnWriteArrayList<>();
		mLstVwAdapter = new MyCareAdapter(mCommunityActivity, mSearchResultData, MyCareAdapter.FROM_SEARCH_CARE);
		mListView.setAdapter(mLstVwAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt) );
		
		//动画
		AlphaAnimation alphaShowAnim = new AlphaAnimation(0f, 1f);
		alphaShowAnim.setDuration(388L);
		alphaShowAnim.setAnimationListener(new ShowMainPageSubViewAnimListener(15) );
		v.startAnimation(alphaShowAnim);
		
		return v;
	}
	
	/**
	 * The keyboard is hidden first so it does not cover the dialog; the dialog is built from phone
	 * and name, its left-out callback slides the main layout away, and its dismiss callback brings
	 * it back.
	 */
	public void showHomePage(String phone, String name, long bgc, String remark, int optType, boolean fromCareList, int typeId){
		InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommunityActivity.getWindow().getDecorView().getWindowToken(), 0);
		
		MyUserInfo info = new MyUserInfo(phone, name);
		UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, info);

		mUserHomepageDialog.setImgType(0);
		mUserHomepageDialog.setDismissListener(new MyHomePageDismissListener() );
		mUserHomepageDialog.setOuterNavigationBarColor(Color.rgb(245, 245, 245));
		mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0) );
		
		mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
	}
	
	/**
	 * Calls made while animLock is set are dropped; otherwise the subview slides right while the
	 * main layout slides in from the left.
	 */
	public void hideHomePage(){
		if (!animLock) {
			ViewAnimUtil.mainShowTitleIcon(mLytTitle);
			
			//动画
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new HideSubVwAnimListener() );
			subviewLyt.startAnimation(mAnimRightOut);
			// The animation only draws the slide, so visibility is set directly to keep the
			// subview hidden once it finishes.
			subviewLyt.setVisibility(View.INVISIBLE);
			
			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
			mainLyt.startAnimation(mAnimLeftIn);
			mainLyt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * These four helpers forward to mSubViewHomepage and do nothing when it is null.
	 */
	public void showHomePageFilm(MyCommunityItemInfo itemInfo, int position, int imgtype){
		if (mSubViewHomepage != null) {
			mSubViewHomepage.showBigFilm(itemInfo, position, imgtype);
		}
	}
	
	public void hideHomePageBigIcon(){
		if (mSubViewHomepage != null) {
			mSubViewHomepage.hideBigIcon();
		}
	}
	
	public void hideHomePageBigFilm(){
		if (mSubViewHomepage != null) {
			mSubViewHomepage.hideBigFilm();
		}
	}
	
	public void showHomePageBigIcon(Bitmap bigIconBmp, String iconFileName, String url){
		if (mSubViewHomepage != null) {
			mSubViewHomepage.showBigIcon(bigIconBmp, iconFileName, url);
		}
	}
	
	/**
	 * Reruns the search with the text now in the field, so the results reflect any change to the
	 * source list or its entries.
	 */
	public void refreshData(){
		searchInMyCareList(editTxt.getText().toString() );
	}
	
	//私有函数
	private void searchInMyCareList(String inputStr){
		try {
			mSearchResultData.clear();
			
			// Lowercasing with Locale.ENGLISH gives the same case mapping on every device locale.
			String str = inputStr.trim().toLowerCase(Locale.ENGLISH);
			if (!str.isEmpty()) {
				String[] arr = str.split("\\s+");
				if (arr == null || arr.length == 0) {
					
				}else{
					for (int i = 0; i < mListVwData2.size(); i++) {
						MyCareItemInfo careInfo = mListVwData2.get(i);
						boolean isContain = false;
						
						for (String key : arr) {
							if (careInfo.getNickName().toLowerCase(Locale.ENGLISH).contains(key) || careInfo.getRemark().toLowerCase(Locale.ENGLISH).contains(key) ) {
								isContain = true;
							} else {
								isContain = false;
								break;
							}
						}
						
						if (isContain) {
							// Records the entry's index in the source list and resets its isLeft
							// state before it is listed.
							careInfo.setPositionInMain(i);
							careInfo.setIsLeft(false);
							mSearchResultData.add(careInfo);
						}
					}
				}
				
				// The list is shown only when there is at least one match; blank input always
				// hides it.
				if (mSearchResultData.size() != 0) {
					mPullLyt.setVisibility(View.VISIBLE);
				} else {
					mPullLyt.setVisibility(View.INVISIBLE);
				}
			} else {
				mPullLyt.setVisibility(View.INVISIBLE);
			}
			
			// Runs on every path, including blank input, so the adapter sees the cleared list.
			mLstVwAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Removes the entry by its position in the result list only, leaving mListVwData2 unchanged; a
	 * bad index raises an exception that is caught and ignored.
	 */
	public void removeItem(int index){
		try {
			mSearchResultData.remove(index);
			mLstVwAdapter.notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

	//私有类
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		/**
		 * Delay in ms for both the title-icon hide and the slide-out animation; showHomePage
		 * passes 0.
		 */
		int startOffset;
		
		
		MyLeftOutListener(int startOffset) {
			super();
			this.startOffset = startOffset;
		}



		@Override
		public void leftOut() {
			try {
				ViewAnimUtil.mainHideTitleIcon(mLytTitle, startOffset);
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(startOffset);
				mainLyt.startAnimation(mAnimLeftOut);
			} catch (Exception e) {

			}
		}
		
	}
	
	private class MyTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// ACTION_MASK strips the pointer index, so a first finger down matches ACTION_DOWN.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				//销毁小键盘
				try {
					InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mCommunityActivity.getWindow().getDecorView().getWindowToken(), 0);
				} catch (Exception e) {

				}
				
				break;
			}
			
			// Returning false leaves the touch unconsumed, so the list and pull layout still get
			// it.
			return false;
		}
	}
	
	private class MyListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The close icon and the exit button both ask the activity to close this screen and
			// hide the keyboard.
			switch (v.getId()) {
			case R.id.dialog_search_phone_hide_btn:
				mCommunityActivity.hideSubViewSearchCare();
				//销毁小键盘
				InputMethodManager imm1 = (InputMethodManager) mCommunityActivity.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(mCommunityActivity.getWindow().getDecorView().getWindowToken(), 0);
				break;
			case R.id.commty_subview_search_care_edit_delete_img:
				// Clearing the text fires onTextChanged, which runs a blank search and hides the
				// list.
				editTxt.setText("");
				break;
			case R.id.commty_subview_search_care_edit_exit_btn:
				mCommunityActivity.hideSubViewSearchCare();
				//销毁小键盘
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCommunityActivity.getWindow().getDecorView().getWindowToken(), 0);
				break;
			default:
				break;
			}

		}
		
	}

	private class EditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every keystroke reruns the full scan over the source list.
			searchInMyCareList(s.toString() );
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
		
	}
	
	private class HideSubVwAnimListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation) {
			// While the subview slides out, the activity's subviewFlag is set to 15, the same
			// value the show animation uses for this screen.
			animLock = true;
			mCommunityActivity.subviewFlag = 15;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animLock = false;
			// Once the slide ends, the homepage reference and the subview's children are released
			// so a later subview starts empty.
			mSubViewHomepage = null;
			subviewLyt.removeAllViews();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
	}
	
	/**
	 * Unlike the other listeners, this one sets and clears the activity's animLock rather than
	 * this class's.
	 */
	private class ShowMainPageSubViewAnimListener implements Animation.AnimationListener{
		int flag;
		
		ShowMainPageSubViewAnimListener(int flag) {
			super();
			this.flag = flag;
		}



		@Override
		public void onAnimationStart(Animation animation) {
			mCommunityActivity.animLock = true;
			mCommunityActivity.subviewFlag = flag;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mCommunityActivity.animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
	}
	
	private class ShowSubViewAnimListener implements Animation.AnimationListener{
		int flag;
		
		ShowSubViewAnimListener(int flag) {
			super();
			this.flag = flag;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
			mCommunityActivity.subviewFlag = flag;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The main layout is hidden only when the slide ends, so it stays visible for the
			// length of the animation.
			mainLyt.setVisibility(View.INVISIBLE);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		
	}
	
	private class MyHomePageDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener{

		@Override
		public void onDismiss(boolean hasChange) {
			try {
				ViewAnimUtil.mainShowTitleIcon(mLytTitle);
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				mainLyt.setVisibility(View.VISIBLE);
				refreshData();
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * Only onTouchDown does anything; the other callbacks of the pull layout are empty.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{

		@Override
		public void onRefresh() {

		}

		@Override
		public void onTouchDown() {
			// FROM_SEARCH_CARE matches the type given to MyCareAdapter. When the activity reports a
			// left-popped item for it, a redraw lets the list update that row on touch.
			if (mCommunityActivity.getIsCareItemLeftPop(MyCareAdapter.FROM_SEARCH_CARE)) {
				mLstVwAdapter.notifyDataSetChanged();
			}

			// Pressing on the list also hides the keyboard; any failure doing so is ignored.
			try {
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext().getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mCommunityActivity.getWindow().getDecorView().getWindowToken(), 0);
			} catch (Exception e) {

			}
		}

		@Override
		public void onTouchUp() {

		}

		@Override
		public void onTouchMove(MotionEvent ev) {

		}

		@Override
		public void onStop() {

		}
		
	}
}
