/*
 * Builds a subtitle picker screen with five bottom tabs, a horizontal strip of sub-category
 * buttons, a list of entries for the chosen sub-category and a search box that slides a results
 * list over everything. Every size is computed once in onCreateView as a fraction of the real
 * screen width. The current tab and sub-category live in catalog1_g and catalog2_g, and the click
 * listeners compare against them so a repeated tap reloads nothing. Search starts four background
 * threads, one per data source for tabs 1 to 4, and a main-thread Handler merges their results
 * after all four report, rerunning the query if the text changed meanwhile. A delete animation
 * needs recordPositionBeforeDeleteItem before the row is removed and showAnimOfDeleteItemThread
 * after.
 */
package com.pelnoren.subtitle;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilmSubtitleFragment extends Fragment {
	
	/* layout animation */
	private final int animDuration = 242;
	
	private final int btnBgColor = 0xFF7E7E7E;
	private final int btnBgFocusColor = 0xFF456FA2;
	/**
	 * Grey marks an unselected bottom label or strip button, and the blue focus colour marks the
	 * selected one; switching tabs or sub-categories swaps a view between the two.
	 */
	private final int horiTextColor = 0xFF7E7E7E;
	private final int horiTextFocusColor = 0xFF456FA2;
	/**
	 * Read from a colour resource in onCreateView.
	 */
	int btnColor;
	
	/**
	 * Set from getActivity() in onCreateView, so it is null until the view has been created.
	 */
	private FilmActivity mFilmActivity; 

	/**
	 * screenRealWidth is the base for nearly every pixel size below; screenHeight is used only for
	 * list heights and passed to the adapters.
	 */
	private int screenRealWidth, screenHeight;	

	private LinearLayout mLytBottom;
	/**
	 * Bottom bar height, 16% of screen width, which also sizes the tab icons, their spacing and
	 * the sub-category strip. On a 1080 px wide screen it is 172 px.
	 */
	private int mLytBottomHmini;
	/**
	 * Five labels and five icons, index N belonging to tab N; setBottomTxtColor and
	 * setBottomBtnColor pick one by that number.
	 */
	private TextView mTxtBottom1, mTxtBottom2, mTxtBottom3, mTxtBottom4, mTxtBottom5;
	private ImageButton  mImgBtn1, mImgBtn2, mImgBtn3, mImgBtn4, mImgBtn5;
	
	private ImageButton mSearchDeleteImgBtn;
	private EditText mSearchEdtTxt;
	/**
	 * Side of the search icon and delete button, 75% of the search bar height. At 1080 px wide the
	 * bar is 97 and this is 72.
	 */
	private int mSearchEdtTxtH;
	/**
	 * Horizontal margin of the search box, 4.5% of width (48 px at 1080); also the icon's left
	 * margin while the user is typing.
	 */
	private int mSearchEdtTxtWM;
	/**
	 * Left text padding of the idle search box, which places the hint and text near the middle;
	 * swapped with mSearchEdtTxtH by searchEdtTxtMove.
	 */
	private int mSearchEdtTxtHintStart;
	private ImageView mSearchIconImgVw;
	/**
	 * Left margin that centres the search icon while idle; searchIconMove switches between this
	 * and mSearchEdtTxtWM.
	 */
	private int mSearchIconImgVwLM;
	private PullRefreshLinearLayout mSearchResultLyt;
	private SubtitleAdapterSearch mSearchAdapter;
	/**
	 * The one list owned by mSearchAdapter. It is only cleared and refilled in place, followed by
	 * notifyDataSetChanged, so the adapter keeps seeing the same object; assigning a new list here
	 * would leave the adapter showing the old one.
	 */
	ArrayList<MySubTitle> searchResultData;
	
	private RelativeLayout listVwLayout;
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	
	/**
	 * Empty-state view for tab 5, shown instead of the list when there are no saved entries.
	 */
	public LinearLayout mLytEnshrineEmpty;
	
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mHorizontalSclVwContainer;
	
	private View mViewLine;
	
	
	/**
	 * Pixel text sizes, 3% of screen width (32.4 px at 1080), for bottom labels and strip buttons.
	 */
	private float textSize;
	private float textSizeCatalog;
	/**
	 * Left and right padding of each strip button, 5% of width (54 px at 1080).
	 */
	private int padding;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		btnColor = getResources().getColor(R.color.fiml3_btn_color);
		
		// The cast needs the host activity to be a FilmActivity; any other host throws
		// ClassCastException here.
		mFilmActivity = (FilmActivity)getActivity();
		screenRealWidth = mFilmActivity.getRealScreenWidth();
		screenHeight = mFilmActivity.getScreenHeight();
		// Example at 1080 px wide: bar height (int)172.8 = 172, textSize 32.4, padding 54.
		mLytBottomHmini = (int)(screenRealWidth*0.16f);
		textSize = screenRealWidth*0.03f;
		textSizeCatalog = screenRealWidth*0.03f;
		padding = (int)(screenRealWidth*0.05f);

		/* Inflate the layout for this fragment */
		View v = inflater.inflate(R.layout.fragment_film_select_subtitle, container,
				false);
		
		// Created on the thread running onCreateView, so the Handler binds to that thread's
		// looper, and messages posted by the search threads are handled on the UI thread.
		findHandler();
		
		findView(v);
		return v;
	}
	
	MySearchHandler mMySearchHandler;
	/**
	 * Must run before a search can start, because MySearchRunnable sends every result message to
	 * mMySearchHandler.
	 */
	private void findHandler(){
		mMySearchHandler = new MySearchHandler();
	}
	
	private void findView(View mView) {
		// A clickable root consumes taps on empty areas, so they do not reach views behind the
		// fragment.
		mView.setClickable(true);
		int mSearchLytH = (int)(screenRealWidth*0.09f);
		
		mLytEnshrineEmpty = (LinearLayout)mView.findViewById(R.id.film3_select_sbtt_ehshrn_empty_lyt);
		ImageView mImgVwEnshrineEmpty = (ImageView)mLytEnshrineEmpty.findViewById(R.id.film3_select_sbtt_ehshrn_empty_iv);
		int mImgVwEnshrineEmptyW = (int)(screenRealWidth*0.15f);
		// Keeps the empty-state image at a 207:150 width to height ratio. At 1080 px: width 162,
		// height 162*150/207 = 117.
		int mImgVwEnshrineEmptyH = mImgVwEnshrineEmptyW*150/207;
		int mImgVwEnshrineEmptyMB = (int)(screenRealWidth*0.01f);
		MarginLayoutParams mImgVwEnshrineEmptyParams = (MarginLayoutParams)mImgVwEnshrineEmpty.getLayoutParams();
		mImgVwEnshrineEmptyParams.width = mImgVwEnshrineEmptyW;
		mImgVwEnshrineEmptyParams.height = mImgVwEnshrineEmptyH;
		mImgVwEnshrineEmptyParams.setMargins(0, 0, 0, mImgVwEnshrineEmptyMB);
		mImgVwEnshrineEmpty.setLayoutParams(mImgVwEnshrineEmptyParams);
		TextView mTxtVwEnshrineEmpty = (TextView)mLytEnshrineEmpty.findViewById(R.id.film3_select_sbtt_ehshrn_empty_tv);
		mTxtVwEnshrineEmpty.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenRealWidth*0.033f);
		mLytEnshrineEmpty.setVisibility(View.GONE);
		
		listVwLayout = (RelativeLayout)mView.findViewById(R.id.film3_select_sbtt_listvw_lyt);
		
		mLytBottom = (LinearLayout)mView.findViewById(R.id.film3_select_sbtt_bottom_lyt);
		// Replaces the XML layout params with full width and the computed height, pinned to the
		// bottom and centred, so the bar's parent must be a RelativeLayout.
		RelativeLayout.LayoutParams mLytBottomParams = new RelativeLayout.LayoutParams(screenRealWidth,mLytBottomHmini);
		mLytBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		mLytBottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		mLytBottom.setLayoutParams(mLytBottomParams);
		
		mImgBtn1 = (ImageButton)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_btn1);
		mImgBtn2 = (ImageButton)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_btn2);
		mImgBtn3 = (ImageButton)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_btn3);
		mImgBtn4 = (ImageButton)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_btn4);
		mImgBtn5 = (ImageButton)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_btn5);
		// A fixed 6 px on every side, not scaled with the screen like the other sizes.
		int imgBtnP = 6;
		mImgBtn1.setPadding(imgBtnP, imgBtnP, imgBtnP, imgBtnP);
		mImgBtn2.setPadding(imgBtnP, imgBtnP, imgBtnP, imgBtnP);
		mImgBtn3.setPadding(imgBtnP, imgBtnP, imgBtnP, imgBtnP);
		mImgBtn4.setPadding(imgBtnP, imgBtnP, imgBtnP, imgBtnP);
		mImgBtn5.setPadding(imgBtnP, imgBtnP, imgBtnP, imgBtnP);
		// Icons are square at 49% of the bar height, with a 14% top margin. With a 172 px bar that
		// is 84 px and 24 px.
		int mImgBtnL = (int)(mLytBottomHmini*0.49f);
		int mImgBtnMT = (int)(mLytBottomHmini*0.14f);
		MarginLayoutParams mImgBtn1Param = (MarginLayoutParams)mImgBtn1.getLayoutParams();
		mImgBtn1Param.height = mImgBtnL;
		mImgBtn1Param.width = mImgBtnL;
		mImgBtn1Param.setMargins(0, mImgBtnMT, 0, 0);
		MarginLayoutParams mImgBtn2Param = (MarginLayoutParams)mImgBtn2.getLayoutParams();
		mImgBtn2Param.height = mImgBtnL;
		mImgBtn2Param.width = mImgBtnL;
		mImgBtn2Param.setMargins(0, mImgBtnMT, 0, 0);
		MarginLayoutParams mImgBtn3Param = (MarginLayoutParams)mImgBtn3.getLayoutParams();
		mImgBtn3Param.height = mImgBtnL;
		mImgBtn3Param.width = mImgBtnL;
		mImgBtn3Param.setMargins(0, mImgBtnMT, 0, 0);
		MarginLayoutParams mImgBtn4Param = (MarginLayoutParams)mImgBtn4.getLayoutParams();
		mImgBtn4Param.height = mImgBtnL;
		mImgBtn4Param.width = mImgBtnL;
		mImgBtn4Param.setMargins(0, mImgBtnMT, 0, 0);
		MarginLayoutParams mImgBtn5Param = (MarginLayoutParams)mImgBtn5.getLayoutParams();
		mImgBtn5Param.height = mImgBtnL;
		mImgBtn5Param.width = mImgBtnL;
		mImgBtn5Param.setMargins(0, mImgBtnMT, 0, 0);
		mImgBtn1.setLayoutParams(mImgBtn1Param);
		mImgBtn2.setLayoutParams(mImgBtn2Param);
		mImgBtn3.setLayoutParams(mImgBtn3Param);
		mImgBtn4.setLayoutParams(mImgBtn4Param);
		mImgBtn5.setLayoutParams(mImgBtn5Param);
		// Icon and label of each tab get their own listener instance, but BottomBtnListener keeps
		// no state and switches on the view id, so tapping either one selects the same tab.
		mImgBtn1.setOnClickListener(new BottomBtnListener());
		mImgBtn2.setOnClickListener(new BottomBtnListener());
		mImgBtn3.setOnClickListener(new BottomBtnListener());
		mImgBtn4.setOnClickListener(new BottomBtnListener());
		mImgBtn5.setOnClickListener(new BottomBtnListener());
		// Initial look has tab 1 focused, matching catalog1_g = 1 set at the end of findView and
		// the tab-1 content loaded there.
		mImgBtn1.setImageResource(R.drawable.film3_select_sbtt_bottom_btn1_f);
		mImgBtn2.setImageResource(R.drawable.film3_select_sbtt_bottom_btn2_n);
		mImgBtn3.setImageResource(R.drawable.film3_select_sbtt_bottom_btn3_n);
		mImgBtn4.setImageResource(R.drawable.film3_select_sbtt_bottom_btn4_n);
		mImgBtn5.setImageResource(R.drawable.film3_select_sbtt_bottom_btn5_n);
		
		// Gap above each label, 3% of the bar height (5 px for a 172 px bar).
		int paddingTop = (int)(mLytBottomHmini*0.03f);
		mTxtBottom1 = (TextView)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_txt1);
		mTxtBottom2 = (TextView)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_txt2);
		mTxtBottom3 = (TextView)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_txt3);
		mTxtBottom4 = (TextView)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_txt4);
		mTxtBottom5 = (TextView)mLytBottom.findViewById(R.id.film3_select_sbtt_bottom_txt5);
		mTxtBottom1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtBottom2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtBottom3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtBottom4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtBottom5.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtBottom1.setPadding(0, paddingTop, 0, 0);
		mTxtBottom2.setPadding(0, paddingTop, 0, 0);
		mTxtBottom3.setPadding(0, paddingTop, 0, 0);
		mTxtBottom4.setPadding(0, paddingTop, 0, 0);
		mTxtBottom5.setPadding(0, paddingTop, 0, 0);
		mTxtBottom1.setOnClickListener(new BottomBtnListener());
		mTxtBottom2.setOnClickListener(new BottomBtnListener());
		mTxtBottom3.setOnClickListener(new BottomBtnListener());
		mTxtBottom4.setOnClickListener(new BottomBtnListener());
		mTxtBottom5.setOnClickListener(new BottomBtnListener());
		mTxtBottom2.setTextColor(horiTextColor);
		mTxtBottom3.setTextColor(horiTextColor);
		mTxtBottom4.setTextColor(horiTextColor);
		mTxtBottom5.setTextColor(horiTextColor);
		mTxtBottom1.setTextColor(horiTextFocusColor);
		
		int mSearchIconImgVwP = (int)(screenRealWidth*0.017f);
		mSearchEdtTxtH = (int)(mSearchLytH*0.75f);
		mSearchEdtTxtWM = (int)(screenRealWidth*0.045f);
		int btnW = (int)(screenRealWidth*0.095f);
		int mSearchEdtTxtW = screenRealWidth-mSearchEdtTxtWM*2;
		// Hint start while idle. At 1080 px: btnW 102, so (1080-102-96)*0.49 = 432.18 gives 432 px
		// of left padding.
		mSearchEdtTxtHintStart = (int)((screenRealWidth-btnW-mSearchEdtTxtWM*2)*0.49f);
		// Centres the icon in the width left after the icon and the delete button: (1080-72-102)/2
		// = 453 px at 1080.
		mSearchIconImgVwLM = (screenRealWidth-mSearchEdtTxtH-btnW)/2;
		RelativeLayout mSearchLyt = (RelativeLayout)mView.findViewById(R.id.film3_select_sbtt_search_lyt);
		MarginLayoutParams mSearchLytParams = (MarginLayoutParams)mSearchLyt.getLayoutParams();
		mSearchLytParams.height = mSearchLytH;
		mSearchLyt.setLayoutParams(mSearchLytParams);
		mSearchIconImgVw =  (ImageView)mSearchLyt.findViewById(R.id.film3_select_sbtt_search_icon);
		MarginLayoutParams mSearchIconImgVwParams = (MarginLayoutParams)mSearchIconImgVw.getLayoutParams();
		mSearchIconImgVwParams.width = mSearchEdtTxtH;
		mSearchIconImgVwParams.height = mSearchEdtTxtH;
		// Idle position; SearchEdtTxtListener later moves the icon to the left margin via
		// searchEdtTxtMove(0).
		mSearchIconImgVwParams.setMargins(mSearchIconImgVwLM, 0, 0, 0);
		mSearchIconImgVw.setLayoutParams(mSearchIconImgVwParams);
		mSearchIconImgVw.setPadding(mSearchIconImgVwP,mSearchIconImgVwP,mSearchIconImgVwP,mSearchIconImgVwP);
		
		int mDeleteBtnP = (int)(screenRealWidth*0.02f);
		mSearchDeleteImgBtn =  (ImageButton)mSearchLyt.findViewById(R.id.film3_select_sbtt_search_delete);
		MarginLayoutParams mSearchDeleteImgBtnParams = (MarginLayoutParams)mSearchDeleteImgBtn.getLayoutParams();
		mSearchDeleteImgBtnParams.width = mSearchEdtTxtH;
		mSearchDeleteImgBtnParams.height = mSearchEdtTxtH;
		mSearchDeleteImgBtnParams.rightMargin = mSearchEdtTxtWM;
		mSearchDeleteImgBtn.setLayoutParams(mSearchDeleteImgBtnParams);
		// Pressed-state drawable built by PressedButtonUtil. The padding is larger on the left
		// than on the right, which shifts the glyph rightwards inside its square.
		mSearchDeleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete, 1));
		mSearchDeleteImgBtn.setPadding(mDeleteBtnP,0,mDeleteBtnP/2,0);
		// Clearing the text fires onTextChanged with an empty string, and searchSubtitle then
		// empties the result list.
		mSearchDeleteImgBtn.setOnClickListener(new DeleteListener());
		
		
		int mLineVwM = (int)(screenRealWidth*0.04f);
		View mLineVw = mView.findViewById(R.id.film3_select_sbtt_search_line);
		MarginLayoutParams mLineVwParams = (MarginLayoutParams)mLineVw.getLayoutParams();
		// Fixed 7 px height with 4% side margins.
		mLineVwParams.height = 7;
		mLineVwParams.setMargins(mLineVwM, 0, mLineVwM, 0);	// int left, int top, int right, int bottom
		mLineVw.setLayoutParams(mLineVwParams);
		
		View mLineVwBottom = mView.findViewById(R.id.film3_select_sbtt_bottom_line);
		MarginLayoutParams mLineVwBottomParams = (MarginLayoutParams)mLineVwBottom.getLayoutParams();
		mLineVwBottomParams.height = 7;
		mLineVwBottom.setLayoutParams(mLineVwBottomParams);
		
		// Both list heights get an extra 15% of screen width added. Example 1080x1920: 162 extra,
		// so 1920-172-97+162 = 1813 px for the main list.
		int addHeightForLongPhone = (int)(screenRealWidth*0.15f);
		int mListViewH = screenHeight-mLytBottomHmini-mSearchLytH+addHeightForLongPhone;
		
		mPullLyt = (PullRefreshLinearLayout)mView.findViewById(R.id.film3_select_sbtt_pull_listview_lyt);
		// Gives the pull layout the screen width and the list height computed above.
		mPullLyt.setHeadMode(3, screenRealWidth, mListViewH);
		mListView = (ListView)mView.findViewById(R.id.film3_select_sbtt_listvw);
		int dividerMW = (int)(screenRealWidth*0.045f);
		@SuppressWarnings("deprecation")
		Drawable mDrawable  = new InsetDrawable(getResources().getDrawable(R.color.film3_listview_divider), dividerMW, 0, dividerMW, 0);
		mListView.setDivider(mDrawable);
		mListView.setDividerHeight(0);
		
		// The search list's height leaves out the bottom bar, since the bar is hidden while the
		// results panel is shown.
		int mSearchListViewH = screenHeight-mSearchLytH+addHeightForLongPhone;
		mSearchResultLyt = (PullRefreshLinearLayout)mView.findViewById(R.id.film3_select_sbtt_search_result_lyt);
		mSearchResultLyt.setHeadMode(3, screenRealWidth, mSearchListViewH);
		// Only onTouchDown does anything in this listener: it hides the keyboard when the results
		// list is touched.
		mSearchResultLyt.setOnRefreshListener(new MyPullToRefreshListener());
		searchResultData = new ArrayList<MySubTitle>();
		// The adapter gets searchResultData itself, so the handler's in-place refills show up
		// after notifyDataSetChanged.
		mSearchAdapter = new SubtitleAdapterSearch(mFilmActivity,screenHeight,screenRealWidth,searchResultData,mSearchResultLyt);
		ListView mSearchListView = (ListView)mSearchResultLyt.findViewById(R.id.film3_select_sbtt_search_listvw);
		mSearchListView.setDivider(mDrawable);
		mSearchListView.setDividerHeight(0);
		mSearchListView.setAdapter(mSearchAdapter);
		

		mSearchEdtTxt = (EditText)mSearchLyt.findViewById(R.id.film3_select_sbtt_search_edt);
		MarginLayoutParams mSearchEdtTxtParams = (MarginLayoutParams)mSearchEdtTxt.getLayoutParams();
		mSearchEdtTxtParams.width = mSearchEdtTxtW;
		mSearchEdtTxtParams.setMargins(mSearchEdtTxtWM, 0, 0, 0);
		mSearchEdtTxt.setLayoutParams(mSearchEdtTxtParams);
		
		mSearchEdtTxt.setPadding(mSearchEdtTxtHintStart, 0, 0, 0);
		mSearchEdtTxt.setOnClickListener(new SearchEdtTxtListener());
		// Not focusable at first, so no keyboard opens when the screen appears;
		// SearchEdtTxtListener turns focus on at the first tap and hideSearchResult turns it off
		// again.
		mSearchEdtTxt.setFocusable(false);
		mSearchEdtTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenRealWidth*0.03f);
		// The watcher is added before setText(""), so that call already runs searchSubtitle(""),
		// which takes the empty branch and clears searchResultData (created earlier, at
		// searchResultData = new ArrayList).
		mSearchEdtTxt.addTextChangedListener(new SearchEditChangedListener());
		mSearchEdtTxt.setText("");
		mSearchEdtTxt.setHint("");
		
		/* set catalog listview */
		int mHorizontalSclVwH = (int)(mLytBottomHmini*0.63f);
		
		mHorizontalScrollView = (HorizontalScrollView)mView.findViewById(R.id.film3_select_sbtt_hztlvw);
		MarginLayoutParams mHorizontalSclVwParams = (MarginLayoutParams)mHorizontalScrollView.getLayoutParams();
		mHorizontalSclVwParams.height = mHorizontalSclVwH;
		mHorizontalScrollView.setLayoutParams(mHorizontalSclVwParams);
		// 设置水平视图内里的layout
		mHorizontalSclVwContainer = (LinearLayout)mView.findViewById(R.id.film3_select_sbtt_hztlvw_container);
		
		mViewLine = mView.findViewById(R.id.film3_select_sbtt_line);
		MarginLayoutParams viewLineParams = (MarginLayoutParams)mViewLine.getLayoutParams();
		// A fixed 1 px line.
		viewLineParams.height = 1;
		mViewLine.setLayoutParams(viewLineParams);
		
		// Opens on tab 1, sub-category 1. The globals are set afterwards because these two calls
		// do not read them.
		addItems2HorizontalVw_1();
		addItems2ListVw_1(1);
		
		catalog1_g = 1;
		catalog2_g = 1;
	}
	
	/**
	 * Example: "  Rain  City " becomes "rain city" and is split into ["rain","city"]; each term
	 * must match some field of an entry, as checked in getSearchResult.
	 */
	private void searchSubtitle(String s) {
		/* 过滤 */
		String strS = s.trim().toLowerCase(Locale.ENGLISH);
		// Updated on every call, even while a round is locked, so the handler can tell whether the
		// round it is finishing still matches the box.
		searchLatest = strS;
		// An empty query clears the results at once, even during a round. That round then finds
		// searchLatest "" unlike searchRunning and reruns searchSubtitle(""), which clears again,
		// so stale hits never reappear.
		if (!strS.isEmpty()) {
			String[] arrStr = strS.split("\\s+");
			// While a search holds searchLock, further edits start no new threads, and the latest
			// query is run again once the current round reports. arrStr is never
			// empty here, because strS is trimmed and non-empty before the split on whitespace.
			if (arrStr != null && arrStr.length != 0 && !searchLock) {
				searchLock = true;
				searchRunning = strS;
				// Exactly four threads, one per catalog from 1 to 4. MySearchHandler counts to
				// four to close a round, so this count and that one must change together.
				for (int i = 1; i <= 4; i++) {
					MySearchRunnable myRun = new MySearchRunnable(i, arrStr);
					Thread t = new Thread(myRun); 
					t.start();
				}
			}
		} else {
			searchResultData.clear();
			mSearchAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Runs on a worker thread. It loads every sub-category of one catalog, filters each with
	 * getSearchResult and stores the joined list in that catalog's searchResultCatalogN field.
	 * Then it sends one message to the UI-thread handler.
	 */
	private class MySearchRunnable implements Runnable {
		String[] arrStr;
		int catalog1;
		int catalog2Max;
		
		MySearchRunnable(int catalog, String[] arr){
			catalog1 = catalog;
			arrStr = arr;
		}
		
		@Override
		public void run() {
			// The upper bounds 12, 14, 10 and 9 equal the number of strip buttons built for tabs 1
			// to 4 in addItems2HorizontalVw_1 to _4.
			switch (catalog1) {
				case 1:
					catalog2Max = 12;
					ArrayList<MySubTitle> searchResult1 = new ArrayList<MySubTitle>();
					for(int i=1; i<=catalog2Max; i++) {
						ArrayList<MySubTitle> list1 = new Film3Subtitle1().getSubtitle(i);
						ArrayList<MySubTitle> mArrayList =  getSearchResult(list1, arrStr);
						searchResult1.addAll(mArrayList);
					}
					searchResultCatalog1 = searchResult1;
					break;
				case 2:
					catalog2Max = 14;
					ArrayList<MySubTitle> searchResult2 = new ArrayList<MySubTitle>();
					for(int i=1; i<=catalog2Max; i++) {
						ArrayList<MySubTitle> list2 = new Film3Subtitle2().getSubtitle(i);
						ArrayList<MySubTitle> mArrayList =  getSearchResult(list2, arrStr);
						searchResult2.addAll(mArrayList);
					}
					searchResultCatalog2 = searchResult2;
					break;
				case 3:
					catalog2Max = 10;
					ArrayList<MySubTitle> searchResult3 = new ArrayList<MySubTitle>();
					for(int i=1; i<=catalog2Max; i++) {
						ArrayList<MySubTitle> list3 = new Film3Subtitle3().getSubtitle(i);
						ArrayList<MySubTitle> mArrayList =  getSearchResult(list3, arrStr);
						searchResult3.addAll(mArrayList);
					}
					searchResultCatalog3 = searchResult3;
					break;
				case 4:
					catalog2Max = 9;
					ArrayList<MySubTitle> searchResult4 = new ArrayList<MySubTitle>();
					for(int i=1; i<=catalog2Max; i++) {
						ArrayList<MySubTitle> list4 = new Film3Subtitle4().getSubtitle(i);
						ArrayList<MySubTitle> mArrayList =  getSearchResult(list4, arrStr);
						searchResult4.addAll(mArrayList);
					}
					searchResultCatalog4 = searchResult4;
					break;
			}
			
			// Sent after the result field is assigned, so by the time the handler counts this
			// message that catalog's list is in place. The handler counts messages and does not
			// read what.
			Message msg = new Message();
			msg.what = catalog1;
			mMySearchHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Written by the four worker threads, read only by MySearchHandler after the fourth message of
	 * a round.
	 */
	ArrayList<MySubTitle> searchResultCatalog1;
	ArrayList<MySubTitle> searchResultCatalog2;
	ArrayList<MySubTitle> searchResultCatalog3;
	ArrayList<MySubTitle> searchResultCatalog4;
	/**
	 * Merges a search round on the UI thread. count lives across rounds and goes back to 0 at
	 * four, which holds only because searchSubtitle never starts a round while searchLock is set.
	 */
	private class MySearchHandler extends Handler{
		int count = 0;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			count++;
			// merge results once all four search threads have reported
			if (count == 4) {
				count = 0;
				// If the box changed while the threads ran, this round's results are dropped and
				// the newest query starts a fresh round. The lock is released first so that call
				// is not blocked.
				if (!searchLatest.equals(searchRunning)) {
					searchLock = false;
					searchSubtitle(searchLatest);
					return;
				}
				
				// Results are joined in catalog order 1 to 4.
				searchResultData.clear();
				searchResultData.addAll(searchResultCatalog1);
				searchResultData.addAll(searchResultCatalog2);
				searchResultData.addAll(searchResultCatalog3);
				searchResultData.addAll(searchResultCatalog4);
				// A blank trailing MySubTitle is appended only when there are hits. The item click
				// listeners treat the last position (size-1) as this tail and ignore it.
				if (searchResultData.size()!=0) {
					MySubTitle s = new MySubTitle();
					searchResultData.add(s);
				}
				
				mSearchAdapter.notifyDataSetChanged();
				
				// Released only after the adapter has the new data, ending the round.
				searchLock = false;
			}
		}
	}
	
	private boolean searchLock = false;
	private String searchLatest = "";
	private String searchRunning;
	/**
	 * Keeps an entry only if every term occurs in at least one of seven fields. The three C fields
	 * are compared as stored, while the E fields and strReference are lowercased first. The loop
	 * runs from the last entry to the first, so hits come out in reverse source order. An empty
	 * list gives an empty result.
	 */
	private ArrayList<MySubTitle> getSearchResult(ArrayList<MySubTitle> list, String[] arrStr) {
		ArrayList<MySubTitle> resultList = new ArrayList<MySubTitle>();
		if (!list.isEmpty()) {
			for (int i=list.size()-1; i>=0 ; i--) {
				MySubTitle mSbtt = list.get(i);
				boolean isHit = false;
				// Example with terms ["rain","city"]: an entry with "rain" in strE1 and "City" in
				// strReference hits. One with no "city" anywhere sets isHit false and breaks at
				// once.
				for (String ss : arrStr) {
					if (mSbtt.strC1.indexOf(ss)>=0 ||
							mSbtt.strC2.indexOf(ss)>=0 ||
							mSbtt.strC3.indexOf(ss)>=0 ||
							mSbtt.strE1.toLowerCase(Locale.ENGLISH).indexOf(ss)>=0 ||
							mSbtt.strE2.toLowerCase(Locale.ENGLISH).indexOf(ss)>=0 ||
							mSbtt.strE3.toLowerCase(Locale.ENGLISH).indexOf(ss)>=0 ||
							mSbtt.strReference.toLowerCase(Locale.ENGLISH).indexOf(ss)>=0) {
						isHit = true;
					} else {
						isHit = false;
						break;
					}
				}
				if (isHit) {
					resultList.add(mSbtt);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Undoes what SearchEdtTxtListener set up. The results panel is hidden with the out animation
	 * or, when isListVwAnim is false, immediately. The box returns to its idle layout and loses
	 * focusability, the activity is told search is off, and the list and bottom bar are shown and
	 * enabled again.
	 */
	public void hideSearchResult(boolean isListVwAnim) {

		if (isListVwAnim) {
			ViewAnimUtil.hideAnimation(mSearchResultLyt, mFilmActivity, R.anim.anim_show_out, animDuration,null);
		} else 
			mSearchResultLyt.setVisibility(View.INVISIBLE);
		searchEdtTxtMove(1);
		mSearchDeleteImgBtn.setVisibility(View.INVISIBLE);
		// Clearing the text also runs searchSubtitle(""), which empties the results before the
		// explicit clear below.
		mSearchEdtTxt.setText("");
		
		mSearchEdtTxt.setFocusable(false);
		mFilmActivity.setSelectSubtitleFragmentSearch(false);
		
		searchResultData.clear();
		mSearchAdapter.notifyDataSetChanged();
		listVwLayout.setVisibility(View.VISIBLE);
		listVwLayout.setEnabled(true);
		mLytBottom.setVisibility(View.VISIBLE);
		mLytBottom.setEnabled(true);
	}
	
	/**
	 * Enters search mode on a tap. Focus is switched on at this point because findView left the
	 * box unfocusable, and the keyboard is then forced open.
	 */
	private class SearchEdtTxtListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			v.setFocusable(true);
			v.setFocusableInTouchMode(true);
			v.requestFocus();
			v.findFocus();
			InputMethodManager imm = (InputMethodManager) mFilmActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
			
			searchEdtTxtMove(0);
			mSearchDeleteImgBtn.setVisibility(View.VISIBLE);
			// The main list and bottom bar are hidden only when the fade-in ends, so they remain
			// behind the panel while it animates; they are disabled straight away below.
			ViewAnimUtil.showAnimation(mSearchResultLyt, mFilmActivity, R.anim.anim_show_in, animDuration, new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					listVwLayout.setVisibility(View.INVISIBLE);
					mLytBottom.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
			});
			mFilmActivity.setSelectSubtitleFragmentSearch(true);
			listVwLayout.setEnabled(false);
			mLytBottom.setEnabled(false);
		}
	}
	
	/**
	 * Direction 0 is the editing layout: text starts just right of the icon, at 72 px of padding
	 * for a 1080 px screen. Any other value restores the idle, centred start of 432 px. The icon
	 * is moved to match.
	 */
	private void searchEdtTxtMove(int direction) {
		if (direction == 0) {
			mSearchEdtTxt.setPadding(mSearchEdtTxtH, 0, 0, 0);
			searchIconMove(0);
		} else {
			mSearchEdtTxt.setPadding(mSearchEdtTxtHintStart, 0, 0, 0);
			searchIconMove(1);
		}
	}
	
	/**
	 * Direction 0 puts the icon at the left margin (48 px at 1080); any other value centres it
	 * again (453 px).
	 */
	private void searchIconMove(int direction) {
		MarginLayoutParams layoutParams = (MarginLayoutParams)mSearchIconImgVw.getLayoutParams();
		if (direction == 0) {
			layoutParams.setMargins(mSearchEdtTxtWM, 0, 0, 0);
			mSearchIconImgVw.setLayoutParams(layoutParams);
		} else {
			layoutParams.setMargins(mSearchIconImgVwLM, 0, 0, 0);
			mSearchIconImgVw.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Every text change, typed or set in code, runs searchSubtitle with the full current text.
	 */
	private class SearchEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// 开始搜索
			searchSubtitle(s.toString());
		}
		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	/**
	 * Clearing the text is enough: the watcher's empty-string search clears the results.
	 */
	private class DeleteListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			mSearchEdtTxt.setText("");
		}
	}
	
	/**
	 * The scroll is posted so it runs after the pending layout pass, when the button's getLeft and
	 * getWidth are set; run directly after rebuilding the strip, the new buttons would still be
	 * unmeasured.
	 */
	private void setHorizontalScrollVwPosition(final int pos) {
		class MyRunnable implements Runnable {
			int position;
			MyRunnable(int pos) {
				position = pos;
			}
			
			@Override
			public void run() {
				Button button = (Button) mHorizontalSclVwContainer.getChildAt(position);
				// Scroll offset that centres the button. Example: left 600, width 150, screen 1080
				// gives 600-540+75 = 135. The first buttons yield a negative x.
				int x = button.getLeft() - screenRealWidth/2 + button.getWidth()/2;
				mHorizontalScrollView.smoothScrollTo(x, 0);
			}
		}
		
		mHorizontalScrollView.post(new MyRunnable(pos));
	}
	
	
	
	/**
	 * Rebuilds the strip for tab 1 with twelve buttons. Each button's sub-category number is its
	 * child index plus one, which CatalogListener relies on to find buttons; the first button is
	 * then highlighted and scrolled into place.
	 */
	private void addItems2HorizontalVw_1(){
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		// 先删除原有水平列表
		mHorizontalSclVwContainer.removeAllViews();
		addItem2HorizontalVw("幽默", new CatalogListener(1,1));	
		addItem2HorizontalVw("感伤", new CatalogListener(1,2));
		addItem2HorizontalVw("爱情", new CatalogListener(1,3));	
		addItem2HorizontalVw("人生", new CatalogListener(1,4));
		addItem2HorizontalVw("哲理", new CatalogListener(1,5));
		addItem2HorizontalVw("无奈", new CatalogListener(1,6));
		addItem2HorizontalVw("唯美", new CatalogListener(1,7));
		addItem2HorizontalVw("荒诞", new CatalogListener(1,8));
		addItem2HorizontalVw("青春", new CatalogListener(1,9));
		addItem2HorizontalVw("风景", new CatalogListener(1,10));
		addItem2HorizontalVw("离别", new CatalogListener(1,11));
		addItem2HorizontalVw("治愈", new CatalogListener(1,12));
		setHorizontalScrollVwPosition(0);
		// current catalog2
		Button button = (Button)mHorizontalSclVwContainer.getChildAt(0);
		button.setTextColor(horiTextFocusColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog*1.0f);
		button.setBackgroundColor(0);
	}
	
	/**
	 * Same pattern as addItems2HorizontalVw_1, for tab 2 with fourteen buttons.
	 */
	private void addItems2HorizontalVw_2(){
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		// 先删除原有水平列表
		mHorizontalSclVwContainer.removeAllViews();
		
		addItem2HorizontalVw("精选", new CatalogListener(2,1));
		addItem2HorizontalVw("莫文蔚", new CatalogListener(2,2));
		addItem2HorizontalVw("陈奕迅", new CatalogListener(2,3));
		addItem2HorizontalVw("周杰伦", new CatalogListener(2,4));
		addItem2HorizontalVw("薛之谦", new CatalogListener(2,5));
		addItem2HorizontalVw("五月天", new CatalogListener(2,6));
		addItem2HorizontalVw("张靓颖", new CatalogListener(2,7));
		addItem2HorizontalVw("S.H.E", new CatalogListener(2,8));
		addItem2HorizontalVw("王菲", new CatalogListener(2,9));
		addItem2HorizontalVw("张学友", new CatalogListener(2,10));
		addItem2HorizontalVw("汪峰", new CatalogListener(2,11));
		addItem2HorizontalVw("刘若英", new CatalogListener(2,12));
		addItem2HorizontalVw("梁静茹", new CatalogListener(2,13));
		addItem2HorizontalVw("林宥嘉", new CatalogListener(2,14));
		setHorizontalScrollVwPosition(0);
		// current catalog2
		Button button = (Button)mHorizontalSclVwContainer.getChildAt(0);
		button.setTextColor(horiTextFocusColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog*1.0f);
		button.setBackgroundColor(0);
	}
	
	/**
	 * Same pattern for tab 3 with ten buttons.
	 */
	private void addItems2HorizontalVw_3(){
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		// 先删除原有水平列表
		mHorizontalSclVwContainer.removeAllViews();
		
		addItem2HorizontalVw("精选", new CatalogListener(3,1));
		addItem2HorizontalVw("诗歌", new CatalogListener(3,2));
		addItem2HorizontalVw("张爱玲", new CatalogListener(3,3));
		addItem2HorizontalVw("席慕蓉", new CatalogListener(3,4));
		addItem2HorizontalVw("韩寒", new CatalogListener(3,5));
		addItem2HorizontalVw("三毛", new CatalogListener(3,6));
		addItem2HorizontalVw("村上春树", new CatalogListener(3,7));
		addItem2HorizontalVw("王小波", new CatalogListener(3,8));
		addItem2HorizontalVw("顾漫", new CatalogListener(3,9));
		addItem2HorizontalVw("张小娴", new CatalogListener(3,10));
		setHorizontalScrollVwPosition(0);
		// current catalog2
		Button button = (Button)mHorizontalSclVwContainer.getChildAt(0);
		button.setTextColor(horiTextFocusColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog*1.0f);
		button.setBackgroundColor(0);
	}
	
	/**
	 * Same pattern for tab 4 with nine buttons.
	 */
	private void addItems2HorizontalVw_4(){
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		// 先删除原有水平列表
		mHorizontalSclVwContainer.removeAllViews();
		
		addItem2HorizontalVw("段子", new CatalogListener(4,1));
		addItem2HorizontalVw("人生", new CatalogListener(4,2));
		addItem2HorizontalVw("文艺", new CatalogListener(4,3));
		addItem2HorizontalVw("毕业季", new CatalogListener(4,4));
		addItem2HorizontalVw("相声", new CatalogListener(4,5));
		addItem2HorizontalVw("节日", new CatalogListener(4,6));
		addItem2HorizontalVw("广告", new CatalogListener(4,7));
		addItem2HorizontalVw("极品", new CatalogListener(4,8));
		addItem2HorizontalVw("剧集", new CatalogListener(4,9));
		setHorizontalScrollVwPosition(0);
		// current catalog2
		Button button = (Button)mHorizontalSclVwContainer.getChildAt(0);
		button.setTextColor(horiTextFocusColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog*1.0f);
		button.setBackgroundColor(0);
	}
	
	/**
	 * Tab 5 has no sub-categories, so the strip is hidden rather than rebuilt; its old buttons
	 * stay in the container.
	 */
	private void addItems2HorizontalVw_5(){
		mHorizontalScrollView.setVisibility(View.GONE);
		return;
	}
	
	
	/**
	 * Row bounds saved before a delete, in list coordinates: nextItemTop1 is the deleted row's
	 * bottom and preItemBottom1 its top.
	 */
	private int nextItemTop1;
	private int preItemBottom1;
	/**
	 * Must be called while the row to be deleted is still in the list. The adapter position is
	 * turned into a child index by subtracting the first visible position. If the row is off
	 * screen, the previous values are kept.
	 */
	public void recordPositionBeforeDeleteItem(int position) {
		View v = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		if (v != null) {
			nextItemTop1 = v.getHeight()+v.getTop();
			preItemBottom1 = v.getTop();
		}
	}
	
	/**
	 * The worker thread only sends message 2 to mHandler. The slide therefore runs on the UI
	 * thread in a later message, after the caller's current work, including the adapter change,
	 * has returned.
	 */
	public void showAnimOfDeleteItemThread(int position) {	
		class MyRunnable implements Runnable {
			int pos;
			MyRunnable(int position) {
				pos = position;
			}
			@Override
			public void run() {
				Message msg = new Message();
				msg.what =2;
				msg.arg1 = pos;
				mHandler.sendMessage(msg);
			}
		}
		
		MyRunnable myRun = new MyRunnable(position);
		Thread t = new Thread(myRun); 
		t.start();
	}
	
	/* 删除item时的扯动效果 */
	public void showAnimOfDeleteItem(int position) {	
		// Does nothing for position 0 or when position equals the adapter's count, which means the
		// removed row was the last one.
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		
		if(position == 0 || mListView.getAdapter().getCount() == position ) {
			return;
		} else {
			/* 删除的item的下一个item的位置 */
			int nextVisiblePos = position - firstVisiblePosition ;
			/* 删除的item的上一个item的位置 */
			int preVisiblePos = position -firstVisiblePosition -1;
			/* 删除item后屏幕最后一个页面的位置 */
			int lastVisiblePos= mListView.getLastVisiblePosition()-firstVisiblePosition;
			
			int distance;
			
			// After the removal, this child is the row that took the deleted row's place.
			View view = mListView.getChildAt(nextVisiblePos);
			if (view != null) {
				int nextItemTop2 = view.getTop();
				// Example: the deleted row had top 300 and height 200, so nextItemTop1 is 500. The
				// row now in its slot has top 300, so the distance is 200. Every row from there to
				// the last visible one starts 200 px lower and slides up to 0.
				distance = nextItemTop1- nextItemTop2;
				
				List<Animator> animators  = new ArrayList<Animator>();
				for(int i = nextVisiblePos; i <= lastVisiblePos; i++) {
					View v = mListView.getChildAt(i);
					if (v != null) {
						ObjectAnimator animator = ObjectAnimator.ofFloat(
								v, "translationY", distance,0);
						animator.setDuration(animDuration);
						animator.setInterpolator(new AccelerateDecelerateInterpolator());
						animators.add(animator);
					}
				}
				AnimatorSet aSet = new AnimatorSet();
				aSet.playTogether(animators);
				aSet.start();
			}
			
			// The row just above the deleted one. Its old bottom equals preItemBottom1, so the
			// distance is non-zero only if the list shifted during the removal.
			view = mListView.getChildAt(preVisiblePos);  
			if (view != null) {
				int preItemBottom2 = view.getTop()+view.getHeight();
				distance = preItemBottom1 - preItemBottom2;
				
				List<Animator> animators2  = new ArrayList<Animator>();
				// All visible rows from the top through the previous row move together by that
				// distance.
				for(int i = 0; i <= preVisiblePos; i++) {
					View v = mListView.getChildAt(i);
					if (v != null) {
						ObjectAnimator animator2 = ObjectAnimator.ofFloat(
								v, "translationY", distance,0);
						animator2.setDuration(animDuration);
						animator2.setInterpolator(new AccelerateDecelerateInterpolator());
						animators2.add(animator2);
					}
				}
				AnimatorSet aSet2 = new AnimatorSet();
				aSet2.playTogether(animators2);
				aSet2.start();
			}
		}
	}
		

	
	
	/**
	 * Tabs 1 to 4 refresh the current adapter in place, which must be a SubtitleAdapter3Image. Tab
	 * 5 rebuilds its list only when the activity's isListView5Changed flag is set, and this method
	 * does not reset that flag.
	 */
	public void refreshView() {
		if (catalog1_g <=4 ) {
			SubtitleAdapter3Image adapter = (SubtitleAdapter3Image)mListView.getAdapter();
			adapter.notifyDataSetChanged();
		} else if (catalog1_g == 5) {
			if (mFilmActivity.isListView5Changed)
				addItems2ListVw_5();
		}
	}
	
	/**
	 * Each call creates a new adapter over a freshly loaded list with a blank MySubTitle appended
	 * as the tail row the click listeners skip. If getSubtitle returns null, the previous adapter
	 * and visibility stay as they were.
	 */
	private void addItems2ListVw_1(int catalog2){
		ArrayList<MySubTitle> list = new Film3Subtitle1().getSubtitle(catalog2);
		if (list != null) {
			list.add(new MySubTitle());
			SubtitleAdapter3Image mAdapter = new SubtitleAdapter3Image(mFilmActivity,screenHeight,screenRealWidth,list,this,mPullLyt);
			mListView.setAdapter(mAdapter);
			mPullLyt.setVisibility(View.VISIBLE);
		}
	}
	
	private void addItems2ListVw_2(int catalog2){
		ArrayList<MySubTitle> list = new Film3Subtitle2().getSubtitle(catalog2);
		if (list!=null) {
			list.add(new MySubTitle());
			SubtitleAdapter3Image mAdapter = new SubtitleAdapter3Image(mFilmActivity,screenHeight,screenRealWidth,list,this,mPullLyt);
			mListView.setAdapter(mAdapter);
			mPullLyt.setVisibility(View.VISIBLE);
		}
	}
	
	private void addItems2ListVw_3(int catalog2){
		ArrayList<MySubTitle> list = new Film3Subtitle3().getSubtitle(catalog2);
		if (list!=null) {
			list.add(new MySubTitle());
			SubtitleAdapter3Image mAdapter = new SubtitleAdapter3Image(mFilmActivity,screenHeight,screenRealWidth,list,this,mPullLyt);
			mListView.setAdapter(mAdapter);
			mPullLyt.setVisibility(View.VISIBLE);
		}
	}
	
	private void addItems2ListVw_4(int catalog2){
		ArrayList<MySubTitle> list = new Film3Subtitle4().getSubtitle(catalog2);
		if (list!=null) {
			list.add(new MySubTitle());
			SubtitleAdapter3Image mAdapter = new SubtitleAdapter3Image(mFilmActivity,screenHeight,screenRealWidth,list,this,mPullLyt);
			mListView.setAdapter(mAdapter);
			mPullLyt.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Loads the saved entries for the logged-in phone number. The blank tail is appended only when
	 * the list has entries; otherwise the empty-state layout replaces the list. The adapter is set
	 * in both cases so the previous tab's rows do not linger.
	 */
	private void addItems2ListVw_5(){
		EnshrinedSbttAdmin enshrinedAdmin = new EnshrinedSbttAdmin(mFilmActivity,AuthCodeHelper.getLoginPhone(mFilmActivity));
		ArrayList<MySubTitle> list = enshrinedAdmin.getDataOfMyEnshrine();
		if (!list.isEmpty()) {
			list.add(new MySubTitle());
			mLytEnshrineEmpty.setVisibility(View.GONE);
			mPullLyt.setVisibility(View.VISIBLE);
		} else {
			mLytEnshrineEmpty.setVisibility(View.VISIBLE);
			mPullLyt.setVisibility(View.INVISIBLE);
		}
		SubtitleAdapter3ImageEnshrine mAdapter_2 = new SubtitleAdapter3ImageEnshrine(mFilmActivity, screenHeight, screenRealWidth, list,this);
		mListView.setAdapter(mAdapter_2);
	}
	
	/**
	 * Flag 0 shows the list, 1 shows the empty-state layout, and any other value changes nothing.
	 */
	public void setLytEnshrineEmptyVisibility(int flag) {
		if (flag == 0) {
			mLytEnshrineEmpty.setVisibility(View.GONE);
			mPullLyt.setVisibility(View.VISIBLE);
		} else if (flag == 1) {
			mLytEnshrineEmpty.setVisibility(View.VISIBLE);
			mPullLyt.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Flag 1 fades the empty-state layout in over 250 ms; any other value does nothing.
	 */
	public void setLytEnshrineEmptyAnim(int flag) {
		if (flag == 1) {
			final AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(250);
			mLytEnshrineEmpty.startAnimation(a);
		}
	}
	
	/**
	 * catalog1_g is the current tab, 1 to 5. catalog2_g is the 1-based current sub-category, which
	 * is also one more than its button's index in the strip.
	 */
	int catalog1_g;
	int catalog2_g;
	/**
	 * Buttons are appended in call order, so the nth call creates child n-1. Each has a
	 * transparent background, wraps its text in width and fills the strip's height.
	 */
	private void addItem2HorizontalVw(String text, OnClickListener mOnClickListener) {
		Button mButton = new Button(mFilmActivity);
		LinearLayout.LayoutParams mImgBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		mButton.setLayoutParams(mImgBtnParams);
		mButton.setBackgroundColor(0);
		mButton.setTextColor(horiTextColor);
		mButton.setText(text);
		mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog*1.0f);
		mButton.setGravity(Gravity.CENTER);
		mButton.setPadding(padding, 0, padding, 0);
		mButton.setOnClickListener(mOnClickListener);
	    mHorizontalSclVwContainer.addView(mButton);
	}
	
	
	/**
	 * num is a tab number from 1 to 5; other values are ignored.
	 */
	private void setBottomTxtColor(int num,int color) {
		switch (num) {
			case 1:
				mTxtBottom1.setTextColor(color);
				break;
			case 2:
				mTxtBottom2.setTextColor(color);
				break;
			case 3:
				mTxtBottom3.setTextColor(color);
				break;
			case 4:
				mTxtBottom4.setTextColor(color);
				break;
			case 5:
				mTxtBottom5.setTextColor(color);
				break;
		}
 	}
	
	/**
	 * Shows the _f drawable when focused and the _n drawable otherwise; numbers outside 1 to 5 are
	 * ignored.
	 */
	private void setBottomBtnColor(int num, boolean ifFocus) {
		switch (num) {
			case 1:
				if (ifFocus)
					mImgBtn1.setImageResource(R.drawable.film3_select_sbtt_bottom_btn1_f);
				else
					mImgBtn1.setImageResource(R.drawable.film3_select_sbtt_bottom_btn1_n);
				break;
			case 2:
				if (ifFocus)
					mImgBtn2.setImageResource(R.drawable.film3_select_sbtt_bottom_btn2_f);
				else
					mImgBtn2.setImageResource(R.drawable.film3_select_sbtt_bottom_btn2_n);
				break;
			case 3:
				if (ifFocus)
					mImgBtn3.setImageResource(R.drawable.film3_select_sbtt_bottom_btn3_f);
				else
					mImgBtn3.setImageResource(R.drawable.film3_select_sbtt_bottom_btn3_n);
				break;
			case 4:
				if (ifFocus)
					mImgBtn4.setImageResource(R.drawable.film3_select_sbtt_bottom_btn4_f);
				else
					mImgBtn4.setImageResource(R.drawable.film3_select_sbtt_bottom_btn4_n);
				break;
			case 5:
				if (ifFocus)
					mImgBtn5.setImageResource(R.drawable.film3_select_sbtt_bottom_btn5_f);
				else
					mImgBtn5.setImageResource(R.drawable.film3_select_sbtt_bottom_btn5_n);
				break;
		}
		
	}
	
	/**
	 * Each clickN acts only when the tab actually changes. It unhighlights the old tab, highlights
	 * the new one, hides the empty state, rebuilds the strip and list at sub-category 1, and only
	 * then updates the globals, since the unhighlight step needs the old catalog1_g.
	 */
	private class BottomBtnListener implements OnClickListener {
		private void click1(){
			if(catalog1_g != 1){
				setBottomTxtColor(catalog1_g,horiTextColor);
				setBottomBtnColor(catalog1_g,false);
				
				setBottomTxtColor(1,horiTextFocusColor);
				setBottomBtnColor(1,true);
				
				mLytEnshrineEmpty.setVisibility(View.GONE);
				addItems2HorizontalVw_1();
				addItems2ListVw_1(1);
				catalog1_g = 1;
				catalog2_g = 1;
			}
		}
		
		private void click2(){
			if(catalog1_g != 2){
				setBottomTxtColor(catalog1_g,horiTextColor);
				setBottomBtnColor(catalog1_g,false);
				
				setBottomTxtColor(2,horiTextFocusColor);
				setBottomBtnColor(2,true);
				
				mLytEnshrineEmpty.setVisibility(View.GONE);
				addItems2HorizontalVw_2();
				addItems2ListVw_2(1);
				catalog1_g = 2;
				catalog2_g = 1;
			}
		}
		
		private void click3(){
			if(catalog1_g != 3){
				setBottomTxtColor(catalog1_g,horiTextColor);
				setBottomBtnColor(catalog1_g,false);
				
				setBottomTxtColor(3,horiTextFocusColor);
				setBottomBtnColor(3,true);
				
				mLytEnshrineEmpty.setVisibility(View.GONE);
				addItems2HorizontalVw_3();
				addItems2ListVw_3(1);
				catalog1_g = 3;
				catalog2_g = 1;
			}
		}
		
		private void click4(){
			if(catalog1_g != 4){
				setBottomTxtColor(catalog1_g,horiTextColor);
				setBottomBtnColor(catalog1_g,false);
				
				setBottomTxtColor(4,horiTextFocusColor);
				setBottomBtnColor(4,true);
				
				mLytEnshrineEmpty.setVisibility(View.GONE);
				addItems2HorizontalVw_4();
				addItems2ListVw_4(1);
				catalog1_g = 4;
				catalog2_g = 1;
			}
		}
		
		/**
		 * For tab 5 the empty state is hidden first and addItems2ListVw_5 may show it again when
		 * there are no saved entries.
		 */
		private void click5(){
			if(catalog1_g != 5){
				setBottomTxtColor(catalog1_g,horiTextColor);
				setBottomBtnColor(catalog1_g,false);

				setBottomTxtColor(5,horiTextFocusColor);
				setBottomBtnColor(5,true);
				
				mLytEnshrineEmpty.setVisibility(View.GONE);
				addItems2HorizontalVw_5();
				addItems2ListVw_5();
				catalog1_g = 5;
				catalog2_g = 1;
			}
		}
		
		
		@Override
		public void onClick(View v) {
			// Icon and label ids of the same tab lead to the same clickN.
			switch (v.getId()) {
				case R.id.film3_select_sbtt_bottom_btn1:
					click1();
					break;
				case R.id.film3_select_sbtt_bottom_txt1:
					click1();
					break;
					
				case R.id.film3_select_sbtt_bottom_btn2:
					click2();
					break;
				case R.id.film3_select_sbtt_bottom_txt2:
					click2();
					break;
					
				case R.id.film3_select_sbtt_bottom_btn3:
					click3();
					break;
				case R.id.film3_select_sbtt_bottom_txt3:
					click3();
					break;
					
				case R.id.film3_select_sbtt_bottom_btn4:
					click4();
					break;
				case R.id.film3_select_sbtt_bottom_txt4:
					click4();
					break;
					
				case R.id.film3_select_sbtt_bottom_btn5:
					click5();
					break;
				case R.id.film3_select_sbtt_bottom_txt5:
					click5();
					break;
			}
		}
	}
	
	/**
	 * Bound to one strip button. Only catalog1 values 1 to 4 load a list, and catalog2 doubles as
	 * the button's index plus one.
	 */
	class CatalogListener implements OnClickListener{
		int catalog1;
		int catalog2;
		
		CatalogListener(int catalog1, int catalog2) {
			this.catalog1 = catalog1;
			this.catalog2 = catalog2;
		}
		
		@Override
		public void onClick(View v) {
			// Only catalog2 is compared. This works because every tab switch resets catalog2_g to
			// 1 together with rebuilding the strip.
			if (catalog2 != catalog2_g) {
				switch (catalog1) {
					case 1:
						addItems2ListVw_1(catalog2);
						break;
					case 2:
						addItems2ListVw_2(catalog2);
						break;
					case 3:
						addItems2ListVw_3(catalog2);
						break;
					case 4:
						addItems2ListVw_4(catalog2);
						break;
				}
					
					// The new button is highlighted and the old one reset. Only the colour differs
					// between them, since both receive the same text size.
					Button button = (Button)mHorizontalSclVwContainer.getChildAt(catalog2-1);
					button.setTextColor(horiTextFocusColor);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog*1.0f);
					button.setBackgroundColor(0);
					
					button = (Button)mHorizontalSclVwContainer.getChildAt(catalog2_g-1);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeCatalog);
					button.setTextColor(horiTextColor);
					button.setBackgroundColor(0);
				}	
			// Updated after the reset above, which needed the previous index. A tap on the current
			// sub-category skips the reload and only re-centres its button.
			catalog2_g = catalog2;
			setHorizontalScrollVwPosition(catalog2-1);
		}
	}
	
    
    /**
     * Created with the looper of the thread that constructs the fragment, so it handles messages
     * from showAnimOfDeleteItemThread on that thread.
     */
    private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    			case 1:
    				// Message 1 refreshes the saved-entries adapter. The cast holds only while tab
    				// 5's SubtitleAdapter3ImageEnshrine is the list's adapter.
    				SubtitleAdapter3ImageEnshrine adpter2 = (SubtitleAdapter3ImageEnshrine)mListView.getAdapter();
    				adpter2.notifyDataSetChanged();
    				break;
    				
    			// Message 2 carries the deleted row's adapter position in arg1.
    			case 2:
    				showAnimOfDeleteItem(msg.arg1);
    				break;
    		}
    	}
    };
	
	/**
	 * Handles a tap on a search result. The last position is the blank tail row and is ignored. A
	 * real entry's six text fields are copied into the activity's mData, then the activity
	 * refreshes its images, hides this fragment and hides the keyboard.
	 */
	class SubtitleOnSearchItemClickListener implements OnItemClickListener {

		private  ArrayList<MySubTitle> mArrayList;
		
		public SubtitleOnSearchItemClickListener(ArrayList<MySubTitle> list) {
			mArrayList = list;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if (position<mArrayList.size()-1) {
				MySubTitle mMySubTitle = mArrayList.get(position);
				mFilmActivity.mData.stringC1 = mMySubTitle.strC1;
				mFilmActivity.mData.stringC2 = mMySubTitle.strC2;
				mFilmActivity.mData.stringC3 = mMySubTitle.strC3;
				mFilmActivity.mData.stringE1 = mMySubTitle.strE1;
				mFilmActivity.mData.stringE2 = mMySubTitle.strE2;
				mFilmActivity.mData.stringE3 = mMySubTitle.strE3;
	
				mFilmActivity.refresh3Image();
				mFilmActivity.hideSelectSubtitleFragment();
				mFilmActivity.hideSoftInput();
			}
		}
		
	}
	
	
	/**
	 * Same copy-and-close step as the search listener, except that the keyboard is left alone and
	 * rows may be shown in reverse order.
	 */
	class mSubtitleOnItemClickListener implements OnItemClickListener {

		boolean ordered;
		private  ArrayList<MySubTitle> mArrayList;

		public mSubtitleOnItemClickListener(ArrayList<MySubTitle> list, boolean isOrdered) {
			ordered = isOrdered;
			mArrayList = list;
	    }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			if (position!=mArrayList.size()-1) {
				MySubTitle mMySubTitle;

				// When not ordered, row positions count from the end, skipping the tail. With six
				// items (five entries plus the tail), position 0 maps to index 4 and position 4 to
				// index 0. Math.max keeps the index from going below 0.
				if (ordered)
					mMySubTitle = mArrayList.get(position);
				else
					mMySubTitle = mArrayList.get(Math.max(mArrayList.size()-2-position,0));

				mFilmActivity.mData.stringC1 = mMySubTitle.strC1;
				mFilmActivity.mData.stringC2 = mMySubTitle.strC2;
				mFilmActivity.mData.stringC3 = mMySubTitle.strC3;
				mFilmActivity.mData.stringE1 = mMySubTitle.strE1;
				mFilmActivity.mData.stringE2 = mMySubTitle.strE2;
				mFilmActivity.mData.stringE3 = mMySubTitle.strE3;

				mFilmActivity.refresh3Image();
				mFilmActivity.hideSelectSubtitleFragment();
			}
	    }
	}
	
	
	/**
	 * Attached to the search results layout. Pulling to refresh does nothing; touching the list
	 * only hides the keyboard.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onTouchUp() {}
		
		@Override
		public void onTouchMove(MotionEvent event) {}
		
		@Override
		public void onTouchDown() {
			// Any exception from the service lookup or the hide call is caught and ignored, so a
			// failed hide leaves the keyboard as it was.
			try {
		        InputMethodManager imm = (InputMethodManager)mFilmActivity.getApplicationContext().
		        									getSystemService(Context.INPUT_METHOD_SERVICE);
	            //隐藏软键盘 
		        imm.hideSoftInputFromWindow(mFilmActivity.getWindow().getDecorView().getWindowToken(), 0);
			} catch (Exception e) {}
			
		}

		@Override
		public void onStop() {}
	}
	
}
