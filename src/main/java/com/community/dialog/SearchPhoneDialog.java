/*
 * Shows a full-screen dialog where the user types a keyword, searches the server for matching
 * users, and shows the results in a pull-to-refresh list sorted by fan count. There is also a
 * single-user card with an icon, a verified badge, a remark line and a care/uncare button. Typing
 * triggers a search 250 ms after the last change, and the search button or IME search key triggers
 * one at once. Each request runs on its own thread and reports back through SearchUserHandler on
 * the main thread as numbered messages. showDialog must run first, because it binds every view
 * that the other methods and message cases touch.
 */
package com.community.dialog;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.community.adapter.SearchUserAdapter;
import com.community.dialog.UserHomepageDialog.MyHomePageDialogDismissListener;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchPhoneDialog {
	private CommunityActivity mActivity;
	/**
	 * Gets every result from the worker threads as a message code, which handleSearchUser switches
	 * on: 2 loading, 4 failure, 5 icon bitmap, 6–10 care button states, 11 no such user, 12 result
	 * list.
	 */
	private SearchUserHandler mSearchUserHandler;
	private Dialog mDialog;
	private Window dialogWindow;
	private TextView mTxt1, mTxt2, mTxt3, mBtnSearch, noUserTxtVw, mConcernBtn;
	private ImageView mResultIconImgVw, mLoadingImgVw, verifyImg;
	private RelativeLayout researchResultInnerLyt;
	private LinearLayout noUserLyt;
	private EditText editSearchPhoneTxt;
	private ImageButton deleteImgBtn;
	/**
	 * myPhone goes into the security key and the care URLs as is, while the search URL sends
	 * myEncodedPhone as the phone parameter.
	 */
	private String myPhone, myEncodedPhone;
	private int screenWidth, screenHeight, iconL, navigationBarH, titleMarginTop, mResultIconImgVwL, titleH;
	/**
	 * Restored on the activity's navigation bar when the dialog is dismissed; showDialog sets its
	 * own grey 0xffe8e8e8 while the dialog is open.
	 */
	private int outerNavigationBarColor = 0xfff5f5f5;
	/**
	 * resultJson is written by whichever request thread finished last (search, care or care-info)
	 * and read by message case 1. iconUrl and iconName are set from the case 1 result and reused
	 * by icon download retries.
	 */
	String resultJson = "", iconUrl = "", iconName = "";
	/**
	 * Chooses whether a tap on the care button sends a care request or a cancel request; only
	 * setCareBtnStatus changes it.
	 */
	private boolean isCared = false;
	/**
	 * Transparent overlay whose only job is to hide the soft keyboard when it is touched; see
	 * TouchViewListener.
	 */
	private View touchView;

	/**
	 * Set by message case 1 and opened by the enter-homepage button, so that button depends on a
	 * case 1 result having arrived.
	 */
	private MyUserInfo userInfo;
	/**
	 * Holds the pending debounce timer so that each new keystroke can cancel the previous one;
	 * dismissing the dialog cancels it too.
	 */
	private Timer searchTimer;
	private MyProgressDialog myProgressDialog;

	private ListView mListView;
	/**
	 * Backing list of SearchUserAdapter; only message case 12 clears and refills it, on the main
	 * thread.
	 */
	private ArrayList<MyUserInfo> mListVwData;
	private PullRefreshLinearLayout mPullLyt;
	private SearchUserAdapter mSearchUserAdapter;

	/**
	 * Copies the screen and bar metrics and the user's phone from the activity once, so later
	 * layout math uses these snapshots. Builds the handler here, so the constructor must run on a
	 * thread with a looper, which the UI updates in handleSearchUser need to be the main thread.
	 */
	public SearchPhoneDialog(CommunityActivity activity) {
		mActivity = activity;
		myPhone = mActivity.mUserPhone;
		myEncodedPhone = mActivity.encodedPhone;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		mResultIconImgVwL = activity.mImgvwMyUserIconL;
		navigationBarH = mActivity.navigationBarH;
		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
		myProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		mSearchUserHandler = new SearchUserHandler(this);
	}

	/**
	 * Inflates the layout and sizes every view as a fraction of screenWidth, so the layout scales
	 * with width. It then shows the dialog full-screen and opens the keyboard. It must be called
	 * before any search, click or message handling, since those use the view fields bound here.
	 */
	public void showDialog() {
		mActivity.setNavigationBarColor(0xffe8e8e8);
		MyClickListener myClickListener = new MyClickListener();

		int hideImgPW, hideImgPH;
		float mTxtSize1, mTxtSize2, mTxtSize4;
		int mConcernBtnPH, mConcernBtnPW, mConcernBtnMR, mTxtP;
		float mTxtSize;

		// Fixed text sizes in pixels; at screenWidth 1080, mTxtSize1 = 33.48, mTxtSize2 = 32.4 and
		// mTxtSize4 = 27.
		mTxtSize1 = screenWidth * 0.031f;
		mTxtSize2 = screenWidth * 0.030f;
		mTxtSize4 = screenWidth * 0.025f;
		mTxtP = (int) (screenWidth * 0.066f);

		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_phone_i_care, null, true);

		hideImgPW = (int) (screenWidth * 0.03f);
		hideImgPH = (int) (screenWidth * 0.025f);
		ImageView hideImg = (ImageView) mView.findViewById(R.id.dialog_search_phone_hide_btn);
		android.view.ViewGroup.MarginLayoutParams hideImgParams = (android.view.ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
		hideImgParams.height = (int) (screenWidth * 0.07f);
		hideImgParams.width = (int) (screenWidth * 0.12f);
		hideImgParams.topMargin = (int) (screenWidth * 0.08f);
		hideImg.setLayoutParams(hideImgParams);
		hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
		hideImg.setOnClickListener(myClickListener);

		TextView mTxt = (TextView) mView.findViewById(R.id.dialog_search_phone_i_care_head_txt);
		// Heading size follows the app text-size setting 1, 2, 3 or other; at screenWidth 1080,
		// setting 2 gives 0.035 × 1080 = 37.8 px and any other value gives 41.04 px.
		if (MyApplication.appTxtSize == 1)
			mTxtSize = screenWidth * 0.033f;
		else if (MyApplication.appTxtSize == 2)
			mTxtSize = screenWidth * 0.035f;
		else if (MyApplication.appTxtSize == 3)
			mTxtSize = screenWidth * 0.037f;
		else
			mTxtSize = screenWidth * 0.038f;
		mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt.setPadding(0, (int) (screenWidth * 0.05f), 0, mTxtP);
		mTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		int editLytMW = (int) (screenWidth * 0.075f);
		RelativeLayout exitLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_phone_i_care_edit_lyt);
		android.view.ViewGroup.MarginLayoutParams exitLytParams = (android.view.ViewGroup.MarginLayoutParams) exitLyt.getLayoutParams();
		exitLytParams.setMargins(editLytMW, 0, editLytMW, (int) (screenWidth * 0.062f));
		exitLyt.setLayoutParams(exitLytParams);

		// 图标
		int editIconL = (int) (screenWidth * 0.036f);
		int editIconML = (int) (screenWidth * 0.04f);
		ImageView searchIcon = (ImageView) exitLyt.findViewById(R.id.dialog_search_phone_i_care_phone_imgvw);
		android.view.ViewGroup.MarginLayoutParams searchIconParams = (android.view.ViewGroup.MarginLayoutParams) searchIcon.getLayoutParams();
		searchIconParams.setMargins(editIconML, 0, 0, 0);
		searchIconParams.height = editIconL;
		searchIconParams.width = editIconL;
		searchIcon.setLayoutParams(searchIconParams);
		searchIcon.setPadding(0, 0, 0, 0);
		searchIcon.setAlpha(0.2f);

		int editTxtW, editTxtH, editTxtPadding, editNicknameTxtMW;
		float editTxtSize;
		editTxtW = (int) (screenWidth * 0.677f);
		editTxtH = (int) (screenWidth * 0.09f);
		// Padding is derived from the box height; at screenWidth 1080, editTxtH = 97 and
		// editTxtPadding = (int) 36.86 = 36.
		editTxtPadding = (int) (editTxtH * 0.38f);
		editNicknameTxtMW = (int) (screenWidth * 0.015f);
		editSearchPhoneTxt = (EditText) exitLyt.findViewById(R.id.dialog_search_phone_i_care_edittxt);
		android.view.ViewGroup.MarginLayoutParams editSearchPhoneTxtParams = (android.view.ViewGroup.MarginLayoutParams) editSearchPhoneTxt.getLayoutParams();
		editSearchPhoneTxtParams.height = editTxtH;
		editSearchPhoneTxt.setLayoutParams(editSearchPhoneTxtParams);
		if (MyApplication.appTxtSize == 1)
			editTxtSize = screenWidth * 0.031f;
		else if (MyApplication.appTxtSize == 2)
			editTxtSize = screenWidth * 0.033f;
		else if (MyApplication.appTxtSize == 3)
			editTxtSize = screenWidth * 0.036f;
		else
			editTxtSize = screenWidth * 0.038f;

		editSearchPhoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
		// Right padding reserves the edit height plus a small margin; at screenWidth 1080 that is
		// 16 + 97 = 113 px, against a 75 px delete button.
		editSearchPhoneTxt.setPadding((int) (screenWidth * 0.096f), 0, editNicknameTxtMW + editTxtH, 0);

		int deleteImgBtnP, deleteImgBtnL;
		deleteImgBtnP = (int) (screenWidth * 0.018f);
		deleteImgBtnL = (int) (screenWidth * 0.07f);
		deleteImgBtn = (ImageButton) exitLyt.findViewById(R.id.dialog_search_phone_i_care_delete_btn);
		android.view.ViewGroup.MarginLayoutParams deleteImgBtnParams = (android.view.ViewGroup.MarginLayoutParams) deleteImgBtn.getLayoutParams();
		deleteImgBtnParams.width = deleteImgBtnL;
		deleteImgBtnParams.height = deleteImgBtnL;
		deleteImgBtnParams.rightMargin = (int) (screenWidth * 0.008f);
		deleteImgBtn.setLayoutParams(deleteImgBtnParams);
		deleteImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
		deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
		// Clearing the text fires afterTextChanged, which hides the delete button and, through
		// autoGetUsrInfo, hides the list, card and hint.
		deleteImgBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editSearchPhoneTxt.setText("");
			}
		});
		// Every text change goes through the debounce path, and the IME search action goes through
		// the immediate search path.
		editSearchPhoneTxt.addTextChangedListener(new EditChangedListener());
		editSearchPhoneTxt.setOnEditorActionListener(new MyOnEditorActionListener());

		int searchBtnPH, searchBtnPW;
		searchBtnPH = (int) (screenWidth * 0.02f);
		searchBtnPW = (int) (screenWidth * 0.026f);
		mBtnSearch = (TextView) exitLyt.findViewById(R.id.dialog_search_phone_i_care_search_btn);
		mBtnSearch.setPadding(searchBtnPW, searchBtnPH, searchBtnPW, searchBtnPH);
		mBtnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
		android.view.ViewGroup.MarginLayoutParams searchBtnParams = (android.view.ViewGroup.MarginLayoutParams) mBtnSearch.getLayoutParams();
		searchBtnParams.leftMargin = (int) (screenWidth * 0.022f);
		searchBtnParams.rightMargin = (int) (screenWidth * 0.015f);
		mBtnSearch.setLayoutParams(searchBtnParams);
		mBtnSearch.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mBtnSearch.setAlpha(0.8f);
		mBtnSearch.setOnClickListener(myClickListener);

		// 找到好友
		RelativeLayout researchResultLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_phone_i_care_result_lyt);
		// When PhoneSystemUtil.needFillBottomLyt returns true, the results area gets a bottom
		// margin equal to the navigation bar height.
		if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
			android.view.ViewGroup.MarginLayoutParams mainLytParams = (android.view.ViewGroup.MarginLayoutParams) researchResultLyt.getLayoutParams();
			mainLytParams.bottomMargin = navigationBarH;
			researchResultLyt.setLayoutParams(mainLytParams);
		}
		researchResultInnerLyt = (RelativeLayout) researchResultLyt.findViewById(R.id.dialog_search_phone_i_care_result_inner_lyt);
		android.view.ViewGroup.MarginLayoutParams researchResultInnerLytParams = (android.view.ViewGroup.MarginLayoutParams) researchResultInnerLyt.getLayoutParams();
		researchResultInnerLytParams.height = (int) (screenWidth * 0.21f);
		researchResultInnerLytParams.width = (int) (screenWidth * 0.88f);
		researchResultInnerLytParams.setMargins(0, (int) (screenWidth * 0.025f), 0, 0);
		researchResultInnerLyt.setLayoutParams(researchResultInnerLytParams);

		// 未找到相关用户
		noUserLyt = (LinearLayout) mView.findViewById(R.id.dialog_search_phone_i_care_result_no_user_lyt);
		android.view.ViewGroup.MarginLayoutParams noUserLytParams = (android.view.ViewGroup.MarginLayoutParams) noUserLyt.getLayoutParams();
		noUserLytParams.setMargins(0, (int) (screenWidth * 0.11f), 0, 0);
		noUserLyt.setLayoutParams(noUserLytParams);

		int noUserImgVwL, noUserTxtVwP;
		ImageView noUserImgVw = (ImageView) mView.findViewById(R.id.dialog_search_phone_i_care_result_no_user_img);
		noUserImgVw.setAlpha(0.6f);
		noUserTxtVw = (TextView) mView.findViewById(R.id.dialog_search_phone_i_care_result_no_user_txt);
		noUserImgVwL = (int) (screenWidth * 0.047f);
		noUserTxtVwP = (int) (screenWidth * 0.014f);

		android.view.ViewGroup.MarginLayoutParams noUserImgVwParams = (android.view.ViewGroup.MarginLayoutParams) noUserImgVw.getLayoutParams();
		noUserImgVwParams.width = noUserImgVwL;
		noUserImgVwParams.height = noUserImgVwL;
		noUserImgVw.setLayoutParams(noUserImgVwParams);
		noUserTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize1);
		noUserTxtVw.setPadding(noUserTxtVwP, 0, 0, 0);

		// 搜索到的用户
		Button enterHomePageBtn = (Button) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_enter_homepage_btn);
		enterHomePageBtn.setOnClickListener(myClickListener);
		int mResultIconImgVwML;
		int mResultIconImgVwMR;
		// iconL is both the icon view's side and the size the downloaded bitmap is rounded to in
		// runGetUsrIcon and message case 1; at screenWidth 1080 it is 108 px.
		iconL = (int) (screenWidth * 0.1f);
		mResultIconImgVwML = (int) (screenWidth * 0.04f);
		mResultIconImgVwMR = (int) (screenWidth * 0.015f);
		mResultIconImgVw = (ImageView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_icon);
		android.view.ViewGroup.MarginLayoutParams mResultIconImgVwParams = (android.view.ViewGroup.MarginLayoutParams) mResultIconImgVw.getLayoutParams();
		mResultIconImgVwParams.width = iconL;
		mResultIconImgVwParams.height = iconL;
		mResultIconImgVwParams.setMargins(mResultIconImgVwML, 0, mResultIconImgVwMR, 0);
		mResultIconImgVw.setLayoutParams(mResultIconImgVwParams);
		// This listener only serves until the first case 1 result, which replaces it with a
		// MyIconOnClickListener bound to that user.
		mResultIconImgVw.setOnClickListener(myClickListener);
		mResultIconImgVw.setPadding(6, 6, 6, 6);

		// 验证
		verifyImg = (ImageView) researchResultLyt.findViewById(R.id.dialog_search_phone_i_care_result_verified);
		int verifyImgP = (int) (screenWidth * 0.002f);
		android.view.ViewGroup.MarginLayoutParams verifyImgParams = (android.view.ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
		verifyImgParams.width = (int) (screenWidth * 0.04f);
		verifyImgParams.height = (int) (screenWidth * 0.04f);
		// The badge's left margin is measured from the icon's left margin; at screenWidth 1080 it
		// is 79 + 43 = 122 px, inside the icon's span of 43 to 151 px.
		verifyImgParams.setMargins((int) (screenWidth * 0.074f) + mResultIconImgVwML, (int) (screenWidth * 0.055f), 0, 0);
		verifyImg.setLayoutParams(verifyImgParams);
		verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);

		int mTxt1PB;
		mTxt1 = (TextView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_txt1);
		mTxt1PB = (int) (screenWidth * 0.003f);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize2);
		mTxt1.setPadding(0, 0, 0, mTxt1PB);

		mTxt2 = (TextView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_txt2);
		mTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);

		mTxt3 = (TextView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_txt3);
		mTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
		// Hidden until setRemak receives a non-empty remark.
		mTxt3.setVisibility(View.GONE);
		
		View line = researchResultLyt.findViewById(R.id.dialog_search_phone_i_care_result_line);
		ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
		// A one-pixel separator as wide as the result card.
		lineParams.height = 1;
		lineParams.width = (int)(screenWidth*0.88f);
		line.setLayoutParams(lineParams);

		mConcernBtn = (TextView) mView.findViewById(R.id.dialog_search_phone_i_care_result_concern_txt);
		mConcernBtnPH = (int) (screenWidth * 0.018f);
		mConcernBtnPW = (int) (screenWidth * 0.028f);
		mConcernBtnMR = (int) (screenWidth * 0.045f);
		android.view.ViewGroup.MarginLayoutParams mConcernBtnParams = (android.view.ViewGroup.MarginLayoutParams) mConcernBtn.getLayoutParams();
		mConcernBtnParams.setMargins(0, 0, mConcernBtnMR, 0);
		mConcernBtn.setLayoutParams(mConcernBtnParams);
		mConcernBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize4);
		mConcernBtn.setOnClickListener(myClickListener);
		// Right and bottom padding are 4 px larger than left and top, which makes the button
		// asymmetric.
		mConcernBtn.setPadding(mConcernBtnPW, mConcernBtnPH, mConcernBtnPW + 4, mConcernBtnPH + 4);
		mConcernBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


		int mLoadingImgVwL = (int)(screenWidth*0.055f);
		mLoadingImgVw = (ImageView) mView.findViewById(R.id.dialog_search_phone_i_care_result_loading);
		android.view.ViewGroup.MarginLayoutParams mLoadingImgVwParams = (android.view.ViewGroup.MarginLayoutParams) mLoadingImgVw.getLayoutParams();
		mLoadingImgVwParams.width = mLoadingImgVwL;
		mLoadingImgVwParams.height = mLoadingImgVwL;
		mLoadingImgVwParams.setMargins(0, (int)(screenWidth*0.12f), 0, 0);
		mLoadingImgVw.setLayoutParams(mLoadingImgVwParams);
		
		

		mListVwData = new ArrayList<MyUserInfo>();
		mSearchUserAdapter = new SearchUserAdapter(mActivity, mListVwData, 0);
		mPullLyt = (PullRefreshLinearLayout) researchResultLyt.findViewById(R.id.dialog_search_result_container);
		// List height is the screen height less a width-based header; for 1080 × 1920 that gives
		// 1920 − 378 = 1542 px, passed to both the pull layout and the list.
		int mListViewH = screenHeight - (int) (screenWidth * 0.350f);
		mPullLyt.setHeadMode(5, screenWidth, mListViewH);
		mListView = (ListView) mPullLyt.findViewById(R.id.dialog_search_result_listview);
		mListView.setAdapter(mSearchUserAdapter); // 设置适配器
		mListView.setDividerHeight(0);
		// The scroll listener is given the pull layout so that scrolling can drive its buffer
		// animation.
		mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));

		android.view.ViewGroup.MarginLayoutParams mListViewParams = (android.view.ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
		mListViewParams.height = mListViewH;
		mListView.setLayoutParams(mListViewParams);
		touchView = researchResultLyt.findViewById(R.id.dialog_search_phone_touch_view);
		// Registered on the overlay, so any touch there hides the keyboard.
		touchView.setOnTouchListener(new TouchViewListener());

		mDialog = new Dialog(mActivity, R.style.subview_dialog);
		mDialog.setContentView(mView);
		// Runs on every kind of close (hide button, back key or outside tap), so the restore and
		// the timer cancel live here rather than in the hide button's handler.
		class MyDismiss implements DialogInterface.OnDismissListener {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mActivity.setNavigationBarColor(outerNavigationBarColor);
				if (searchTimer != null) {
					searchTimer.cancel();
					searchTimer = null;
				}
			}
		}
		mDialog.setOnDismissListener(new MyDismiss());
		// Tapping outside or pressing back closes the dialog, which also triggers MyDismiss.
		mDialog.setCanceledOnTouchOutside(true); // 点击对话框外部时关闭
		mDialog.setCancelable(true);
		mDialog.show();

		dialogWindow = mDialog.getWindow();

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = screenWidth;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The window starts with the keyboard hidden, and the delayed runnable at the end of
		// showDialog shows it explicitly once the window is up.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialogWindow.setAttributes(lp);
		try {
			// From Lollipop on, the window draws under a transparent status bar with dark status
			// icons, so the hide button's top margin adds titleMarginTop to stay below the status
			// bar. Any exception here is swallowed, leaving the default bars.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;// 设置状态栏文字效果
				dialogWindow.getDecorView().setSystemUiVisibility(option);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				dialogWindow.setStatusBarColor(Color.TRANSPARENT);
				hideImgParams.topMargin = (int) (screenWidth * 0.080f) + titleMarginTop;
				hideImg.setLayoutParams(hideImgParams);
			}
		} catch (Exception e) {
		}

		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim13);
		// Focus is taken now, and the keyboard request waits 300 ms so the window is shown before
		// the input method is asked.
		editSearchPhoneTxt.requestFocus();
		editSearchPhoneTxt.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE); // 显示软键盘提示用户输入
				imm.showSoftInput(editSearchPhoneTxt, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/**
	 * Must be called before the dialog is dismissed to have any effect, since MyDismiss reads the
	 * field at dismiss time.
	 */
	public void setOuterNavigationBarColor(int outerNavigationBarColor) {
		this.outerNavigationBarColor = outerNavigationBarColor;
	}

	/**
	 * Debounced search: each change cancels the pending timer and schedules a new one 250 ms
	 * later, so only a pause in typing fires a request. Offline, it does nothing and shows no
	 * toast. Empty or blank text clears the results instead of searching.
	 */
	private void autoGetUsrInfo() {
		if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			String content = editSearchPhoneTxt.getText().toString().trim();
			if (!content.isEmpty()) {
				if (searchTimer != null) {
					searchTimer.cancel();
					searchTimer = null;
				}
				searchTimer = new Timer();
				// The snapshot is the untrimmed text; AutoSearhTask compares it with the field
				// before trimming it for the request.
				searchTimer.schedule(new AutoSearhTask(editSearchPhoneTxt.getText().toString()), 250);
			} else {
				mPullLyt.setVisibility(View.INVISIBLE);
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(false, 0, false);
			}
		}
	}

	/**
	 * Runs on the Timer's own thread, so it posts back to the handler before reading the EditText.
	 * For example, text "138" snapshotted and then changed to "1380" fails the equality check, and
	 * no request is sent.
	 */
	private class AutoSearhTask extends TimerTask {
		private String keyWord = "";

		AutoSearhTask(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			// Hops to the main thread, because view state may only be read there.
			mSearchUserHandler.post(new Runnable() {
				@Override
				public void run() {
					if (editSearchPhoneTxt.getText().toString().equals(keyWord)) { // 判断输入框的内容是否被改变了
						new Thread(new getUserRunnable(keyWord.trim(), SearchPhoneDialog.this)).start();
					}
				}
			});
		}
	}

	/**
	 * Immediate search for the button and the IME search key, with no debounce. Unlike
	 * autoGetUsrInfo it shows a network-unusable toast when offline, and it swallows any
	 * exception.
	 */
	private void searchUser() {
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				String content = editSearchPhoneTxt.getText().toString().trim();
				if (!content.isEmpty()) {
					new Thread(new getUserRunnable(content, SearchPhoneDialog.this)).start();
				} else {
					mPullLyt.setVisibility(View.INVISIBLE);
					researchResultInnerLyt.setVisibility(View.INVISIBLE);
					setNoUserHint(false, 0, false);
				}
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.network_unusable), screenWidth);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * One listener for the hide, search, enter-homepage, icon and care views, dispatched on view
	 * id; any exception is swallowed so a failed click does nothing.
	 */
	private class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.dialog_search_phone_hide_btn:
					// After this, mDialog is null; MyDismiss still runs through the dismiss
					// callback.
					mDialog.dismiss();
					mDialog = null;
					break;
				case R.id.dialog_search_phone_i_care_search_btn:
					searchUser();
					break;
				case R.id.dialog_search_phone_i_care_result_enter_homepage_btn:
					hideSoftInput();
					// Uses userInfo from the last case 1 result; when the homepage closes,
					// SubViewDismissListener syncs the remark and care state back here.
					UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mActivity, userInfo);
					mUserHomepageDialog.setDismissListener(new SubViewDismissListener(userInfo.getPhone()));
					mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_SEARCH_PHONE);
					break;
				case R.id.dialog_search_phone_i_care_result_icon:
					// A null drawable means the icon never arrived, so a tap retries the download
					// with the stored iconUrl and iconName.
					if (mResultIconImgVw.getDrawable() == null) {
						new Thread(new getUsrIconRunnable(iconUrl, iconName, SearchPhoneDialog.this)).start();
					}
					break;
				case R.id.dialog_search_phone_i_care_result_concern_txt:
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						// isCared decides the direction: cared sends a cancel request, not cared
						// sends a care request.
						if (isCared) {
							new Thread(new ConcernRunnable(false)).start();
						} else {
							new Thread(new ConcernRunnable(true)).start();
						}
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.network_unusable), screenWidth);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so views under the overlay still receive it.
	 */
	private class TouchViewListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				hideSoftInput();
				break;
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Consumes only the IME search action by returning true; every other action falls through to
	 * the default handling.
	 */
	private class MyOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchUser();
				return true;
			}
			return false;
		}
	}

	/**
	 * Uses dialogWindow's token, so it works only after showDialog has run.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(), 0);
	}

	/**
	 * Static with a weak reference, so a pending network thread does not keep the dialog alive.
	 */
	private static class getUserRunnable implements Runnable {
		String keyword;
		
		private WeakReference<SearchPhoneDialog> reference;
		getUserRunnable(String keyword, SearchPhoneDialog dialog) {
			this.keyword = keyword;
			reference = new WeakReference(dialog);
		}

		@Override
		public void run() {
			reference.get().runGetUsrInfo(keyword);
		}
	}

	/**
	 * Worker-thread search. Message 2 first hides the list, card and hint; the reply is then
	 * posted to the main thread as message 12, message 4 reports an exception, and message 3
	 * always follows from finally. Message 3 has no case in handleSearchUser, so it reaches
	 * default.
	 */
	private void runGetUsrInfo(final String keyword) {
		// Sent before the network call, so old results disappear while the request is in flight.
		mSearchUserHandler.sendEmptyMessage(2);
		try {
			// The keyword is URL-encoded as UTF-8; the phone and security key are appended without
			// encoding.
			String strUrl = "https://memory-server.example/memory/search_user?phone=" + myEncodedPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&from=" + 2;
			// Stored in the shared field as well as copied to a final local, so the posted
			// runnable uses this reply even if another thread overwrites resultJson.
			resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
			final String result = resultJson;
			// The result is shown only if the trimmed field still equals the keyword, so a slow
			// reply for old input never replaces the list. The field is read on the main thread.
			// Either way, message 3 follows from finally.
			mSearchUserHandler.post(new Runnable() {
				@Override
				public void run() {
					if (editSearchPhoneTxt.getText().toString().trim().equals(keyword)) {// 判断输入框的内容是否被改变了
						Message message = new Message();
						message.what = 12;
						message.obj = result;
						handleSearchUser(message);
					}
				}
			});
		} catch (Exception e) {
			// Any failure in building the URL, fetching or posting shows the search-failed hint.
			mSearchUserHandler.sendEmptyMessage(4);
		} finally {
			mSearchUserHandler.sendEmptyMessage(3);
		}
	}

	private static class getUsrIconRunnable implements Runnable {
		String iconUrl, iconName;
		
		private WeakReference<SearchPhoneDialog> reference;

		getUsrIconRunnable(String iconUrl, String iconName,SearchPhoneDialog dialog) {
			this.iconUrl = iconUrl;
			this.iconName = iconName;
			reference = new WeakReference(dialog);
		}

		@Override
		public void run() {
			reference.get().runGetUsrIcon(iconUrl, iconName);
		}
	}

	/**
	 * Worker-thread icon fetch. It requests the image sized to mResultIconImgVwL and sends a round
	 * copy as message 5, then writes the downloaded bitmap to the local file that message case 1
	 * tries before downloading. Null bitmaps and exceptions are dropped silently.
	 */
	private void runGetUsrIcon(String iconUrl, String iconName) {
		try {
			// Image size parameters appended to the URL, with width and height both set to
			// mResultIconImgVwL.
			String filmUrl = iconUrl + "@s_2,w_" + mResultIconImgVwL + ",h_" + mResultIconImgVwL + ",f_" + "webp" + ",q_100";
			Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, mResultIconImgVwL);
			if (mBmp != null) {
				Message msg = new Message();
				msg.what = 5;
				// A mutable copy is rounded for display, leaving mBmp itself to be written to the
				// file below.
				msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), iconL);
				mSearchUserHandler.sendMessage(msg);
				// The file name ".usrIcon" + iconName matches the key read in message case 1, so
				// the next search for this user finds the icon locally.
				HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmp, Bitmap.CompressFormat.WEBP);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Static with a weak reference, so queued messages do not keep the dialog alive; once the
	 * dialog is collected, messages are ignored.
	 */
	private static class SearchUserHandler extends Handler {
		private WeakReference<SearchPhoneDialog> reference;

		SearchUserHandler(SearchPhoneDialog dialog) {
			reference = new WeakReference(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchPhoneDialog dialog = reference.get();
			if (dialog != null) {
				dialog.handleSearchUser(msg);
			}
		}
	}

	/**
	 * Main-thread state machine for every message code. Case 1 parses the shared resultJson "care"
	 * object into the single-user card, and case 12 parses the "searchUser" list passed in
	 * msg.obj. Any exception is swallowed, so malformed JSON leaves the views as they were.
	 */
	private void handleSearchUser(Message msg) {
		try {
			switch (msg.what) {
			case 1:// 正常
				try {
					// Reads the shared field rather than msg.obj, so it shows whichever care reply
					// was stored last.
					JSONObject mJSONObjectAll = (JSONObject) new JSONObject(resultJson).get("care");
					String status = mJSONObjectAll.getString("status");
					if ("1200".equals(status)) {
						int isUserExisted = mJSONObjectAll.getInt("isUserExisted");
						if (isUserExisted == 1) {
							// 显示用户信息
							setNoUserHint(false, 0, false);
							String userName = mJSONObjectAll.getString("nickname");
							String phone = mJSONObjectAll.getString("phone");
							int isInMyCareList = mJSONObjectAll.getInt("isInMyCareList");
							String remark = mJSONObjectAll.getString("remark");
							iconUrl = mJSONObjectAll.getString("iconUrl");
							iconName = mJSONObjectAll.getString("iconName");
							String province = mJSONObjectAll.getString("province");
							String city = mJSONObjectAll.getString("city");
							int careMeCount = mJSONObjectAll.getInt("careMeCount");
							int totallyBeLikeCount = mJSONObjectAll.getInt("beLikeCount");
							int ifVerified = mJSONObjectAll.getInt("ifVerified");
							// The badge shows only when the server marks the user verified and the
							// app flag enables badges.
							if (ifVerified == 1 && MyApplication.SHOW_VERIFY_FLAG) {
								verifyImg.setVisibility(View.VISIBLE);
							} else {
								verifyImg.setVisibility(View.INVISIBLE);
							}
							userInfo = new MyUserInfo(phone, userName, remark, iconUrl, iconName, false, "");
							userInfo.setProvinceAndCity(province, city);
							userInfo.setCareMeCount(careMeCount);
							userInfo.setTotallyBeLikeCount(totallyBeLikeCount);
							
							// Cleared first, so a stale icon from the previous user never shows
							// and the icon click handlers see null until the new icon arrives.
							mResultIconImgVw.setImageDrawable(null);
							mResultIconImgVw.setOnClickListener(new MyIconOnClickListener(userInfo));
							Bitmap imgIconFromCache = null;
							try {
								imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconName);
							} catch (Exception e1) {

							}
							// A cached file is used directly; otherwise a download thread is
							// started, which reports back as message 5.
							if (imgIconFromCache != null) {
								mResultIconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, iconL), mActivity));
							} else {
								new Thread(new getUsrIconRunnable(iconUrl, iconName, SearchPhoneDialog.this)).start();
							}

							if (!userName.isEmpty()) {
								mTxt1.setVisibility(View.VISIBLE);
								mTxt1.setText(userName);
							} else {
								mTxt1.setVisibility(View.GONE);
							}
							mTxt2.setText(phone);

							// Hides the care button when the found user is the current user; an
							// isInMyCareList value other than 0 or 1 leaves the button as it was.
							if (phone.equals(myPhone)) {
								mConcernBtn.setVisibility(View.INVISIBLE);
							} else {
								mConcernBtn.setVisibility(View.VISIBLE);
								if (isInMyCareList == 1) {
									setCareBtnStatus(1);
								} else if (isInMyCareList == 0) {
									setCareBtnStatus(0);
								}
							}
							setRemak(remark);
							// Fades the card in with the same 358 ms timing that setNoUserHint
							// uses for the hint.
							ViewAnimUtil.showAfterLoadingHide(researchResultInnerLyt, 358, 0);
						} else if (isUserExisted == 0) {
							researchResultInnerLyt.setVisibility(View.INVISIBLE);
							setNoUserHint(true, 1, false);
							mTxt2.setText("");
						}
					} else {
						researchResultInnerLyt.setVisibility(View.INVISIBLE);
						setNoUserHint(true, 2, false);
						mTxt2.setText("");
					}
				} catch (Exception e) {
					mTxt2.setText("");
				}
				break;
			// Loading state: hides the list, card and hint without animation until a reply
			// arrives.
			case 2:// 加载中
				mPullLyt.setVisibility(View.INVISIBLE);
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(false, 0, false);
				break;
			case 4:// 搜索失败
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(true, 2, false);
				break;
			// Displays the rounded icon from runGetUsrIcon and fades its alpha from 0 to 255 over
			// 255 ms.
			case 5:
				mResultIconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mResultIconImgVw.getDrawable(), "alpha", 0, 0xff);
				objectAnimator.setDuration(255);
				objectAnimator.start();
				break;
			// Sent first by ConcernRunnable, so the button cannot be tapped again while a request
			// is in flight; cases 7 to 10 re-enable it.
			case 6:
				mConcernBtn.setEnabled(false);
				break;
			case 7:
				mConcernBtn.setEnabled(true);
				break;
			// Care succeeded: the button switches to the cancel look and the activity reloads its
			// data.
			case 8:
				setCareBtnStatus(1);
				mConcernBtn.setEnabled(true);
				mActivity.refreshData2(true,0);
				break;
			// Cancel succeeded: besides resetting the button, it stores an empty local remark for
			// the user whose phone is in mTxt2.
			case 9:
				setCareBtnStatus(0);
				mConcernBtn.setEnabled(true);
				MyImageInfoHelper.setMyRemarkInfo2Local(mActivity,myPhone,mTxt2.getText().toString(),"");
				mActivity.refreshData2(true,0);
				break;
			// Status 1210 from the care request: the button is re-enabled and a toast says the
			// followed-users limit has been reached.
			case 10:
				mConcernBtn.setEnabled(true);
				MyToastUtil.showToast(mActivity, "您的关注用户已达到上限", screenWidth); // 关注失败
				break;
			case 11://用户不存在
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(true, 1, false);
				mTxt2.setText("");
				break;
			// Result list. Status 6300 clears and refills mListVwData; any other status leaves the
			// views as message 2 left them. An empty user list shows the "no related users" hint.
			case 12:
				String result12 = (String) msg.obj;
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result12).get("searchUser");
				String status = mJSONObjectAll.getString("status");
				if ("6300".equals(status)) {
					mListVwData.clear();
					JSONArray usrList = (JSONArray) mJSONObjectAll.get("userList");
					if (usrList.length() > 0) {
						for (int i = 0; i < usrList.length(); i++) {
							JSONObject jObject = usrList.getJSONObject(i);
							String enPhone = jObject.getString("phone");
							// The list replies carry encoded phones, which are decoded before
							// display.
							String phone = MyAppSecurityUtil.decodePhone(enPhone);
							String name = jObject.getString("nickName");
							// Each icon name and URL has the encoded phone replaced with the
							// decoded one.
							String iconName = jObject.getString("iconName").replace(enPhone, phone);
							String iconUrl = jObject.getString("iconUrl").replace(enPhone, phone);
							String province = jObject.getString("province");
							String city = jObject.getString("city");
							int fansCount = jObject.getInt("fansCount");
							int ifVerified = jObject.getInt("ifVerified");

							MyUserInfo info = new MyUserInfo(phone, name, iconUrl, iconName);
							info.setProvinceAndCity(province, city);
							info.setCareMeCount(fansCount);
							info.setIfVerify(ifVerified);

							mListVwData.add(info);
						}
						// Sorted before notifying, so the adapter never shows unsorted rows;
						// setSelection(0) then scrolls back to the top for each new result.
						Collections.sort(mListVwData, new SortSearchedUsr());
						mSearchUserAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
						mPullLyt.setVisibility(View.VISIBLE);
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(300);
						mPullLyt.startAnimation(animation);
						mPullLyt.refreshPull();
					} else {
						setNoUserHint(true, 3, false);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Bound to one found user. A tap before that user's icon has loaded retries the download;
	 * after it has loaded, a tap opens the user info dialog if the network is up, or shows a toast
	 * if not.
	 */
	private class MyIconOnClickListener implements OnClickListener {
		MyUserInfo mInfo;

		MyIconOnClickListener(MyUserInfo info) {
			mInfo = info;
		}

		@Override
		public void onClick(View v) {
			try {
				if (mResultIconImgVw.getDrawable() == null) {
					new Thread(new getUsrIconRunnable(iconUrl, iconName, SearchPhoneDialog.this)).start();
				} else {
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						String userPhone = mInfo.getPhone();
						String remark = mInfo.getRemark();
						UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, userPhone, 23, remark, 0);
						mUsrInfoDialog.setProvinceAndCity(mInfo.getProvince(), mInfo.getCity());
						mUsrInfoDialog.showDialog();
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Worker-thread care or cancel request for the phone shown in mTxt2. It disables the button,
	 * sends the request, and reports 8 or 9 on success, 10 when the limit is reached, and 7 on any
	 * other status or exception.
	 */
	private class ConcernRunnable implements Runnable {
		boolean careOrCancel;

		ConcernRunnable(boolean careOrCancel) {
			this.careOrCancel = careOrCancel;
		}

		@Override
		public void run() {
			mSearchUserHandler.sendEmptyMessage(6);
			try {
				String strUrl;
				// The two URLs differ only in flag, 2 for care and 3 for cancel; mTxt2's text is
				// appended as carephone.
				if (careOrCancel) {
					strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=2&carephone="
							+ mTxt2.getText().toString();
				} else {
					strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=3&carephone="
							+ mTxt2.getText().toString();
				}
				// Overwrites the shared resultJson, so a later message case 1 would parse this
				// care reply.
				resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(resultJson).get("care");
				String status = mJSONObjectAll.getString("status");
				// On status 1200 the local follow status is also saved, 1 for care and 0 for
				// cancel, after the UI message is queued.
				if ("1200".equals(status)) {
					if (careOrCancel) {
						mSearchUserHandler.sendEmptyMessage(8);
						MyImageInfoHelper.setFollowStatus(mActivity, myPhone, mTxt2.getText().toString(), 1);
					} else {
						mSearchUserHandler.sendEmptyMessage(9);
						MyImageInfoHelper.setFollowStatus(mActivity, myPhone, mTxt2.getText().toString(), 0);
					}
				} else if ("1210".equals(status)) {
					mSearchUserHandler.sendEmptyMessage(10);
				} else {
					mSearchUserHandler.sendEmptyMessage(7);
				}
			} catch (Exception e) {
				mSearchUserHandler.sendEmptyMessage(7);
			}
		}
	}

	/**
	 * Shows the hint with animation, its text chosen by flag: 1 "user not found", 2 "search
	 * failed", 3 "no related users", and anything else "search failed". When visible is false,
	 * flag is ignored and the hint is hidden either with a 200 ms animation or at once, as
	 * needHideAnim says.
	 */
	private void setNoUserHint(boolean visible, int flag, boolean needHideAnim) {
		if (visible) {
			ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
			switch (flag) {
			case 1:
				noUserTxtVw.setText("搜不到该用户");
				break;
			case 2:
				noUserTxtVw.setText("搜索失败");
				break;
			case 3:
				noUserTxtVw.setText("没有搜到相关用户呢");
				break;
			default:
				noUserTxtVw.setText("搜索失败");
				break;
			}
		} else {
			if (needHideAnim) {
				ViewAnimUtil.hide(noUserLyt, 200);
			} else {
				noUserLyt.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sets the button's look and isCared together, so the next click sends the opposite request.
	 * Flag 1 gives the grey "cancel care" look; flag 0 gives the blue "care" look and also hides
	 * the remark line. Any other flag changes nothing.
	 */
	private void setCareBtnStatus(int flag) {
		if (flag == 1) {
			mConcernBtn.setText("取消关注");
			isCared = true;
			mConcernBtn.setEnabled(true);
			mConcernBtn.setTextColor(Color.GRAY);
			mConcernBtn.setBackgroundResource(R.drawable.dark_gray_ellipse_btn);
		} else if (flag == 0) {
			mConcernBtn.setTextColor(0xeeffffff);
			isCared = false;
			mConcernBtn.setBackgroundResource(R.drawable.blue_ellipse_btn);
			mConcernBtn.setText("关注");
			mTxt3.setVisibility(View.GONE);
		}
	}

	/**
	 * Suppresses the lint warning for the N-only Html.fromHtml overload, which is guarded by the
	 * runtime check below.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void setRemak(String remark) {
		if (!remark.isEmpty()) {
			mTxt3.setVisibility(View.VISIBLE);
			// The label is followed by the remark text wrapped in a grey font tag, and the remark
			// is placed inside the HTML as is; an empty remark hides the line instead.
			String colorfulRemark = "备注&nbsp;<font color='#ffa8a8a8'>" + remark + "</font>";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mTxt3.setText(Html.fromHtml(colorfulRemark, Html.FROM_HTML_MODE_LEGACY));
			} else {
				mTxt3.setText(Html.fromHtml(colorfulRemark));
			}

		} else {
			mTxt3.setVisibility(View.GONE);
		}
	}

	/**
	 * After each edit, the delete button appears when the field has text and disappears when it is
	 * empty, and a debounced search is scheduled.
	 */
	private class EditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int phoneLength = editSearchPhoneTxt.getText().toString().length();
			if (phoneLength > 0) {
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 1);
			} else {
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 0);
			}
			// Runs on every change, including setText("") from the delete button, which takes the
			// empty-text path in autoGetUsrInfo.
			autoGetUsrInfo();
		}
	}

	/**
	 * Bound to the phone of the user whose homepage was opened.
	 */
	private class SubViewDismissListener implements MyHomePageDialogDismissListener {
		String phone;

		SubViewDismissListener(String phone) {
			this.phone = phone;
		}

		@Override
		public void onDismiss(boolean isInMyCareList) {
			// When the homepage closes, the remark is reloaded from local storage and the care
			// button is set from the state the homepage reports, since either may have changed
			// there.
			String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			setRemak(localRemark);
			if (isInMyCareList) {
				setCareBtnStatus(1);
			} else {
				setCareBtnStatus(0);
			}
		}
	}

	/**
	 * Orders users by fan count, largest first; on a tie, users whose icon URL contains "default"
	 * go after those without it.
	 */
	private class SortSearchedUsr implements Comparator<MyUserInfo> {
		@Override
		public int compare(MyUserInfo info1, MyUserInfo info2) {
			int result = 1;
			float tempResult;
			float fansCount1 = info1.getCareMeCount();
			float fansCount2 = info2.getCareMeCount();
			// For example, counts 5 and 9 give 9 − 5 = 4 > 0, so the result is 1 and the user with
			// 5 fans sorts after the one with 9.
			tempResult = fansCount2 - fansCount1;
			if (tempResult > 0) {
				result = 1;
			} else if (tempResult < 0) {
				result = -1;
			} else if (info1.getIconUrl().contains("default") && !info2.getIconUrl().contains("default")) {
				result = 1;
			} else if (info2.getIconUrl().contains("default") && !info1.getIconUrl().contains("default")) {
				result = -1;
			} else {
				result = 0;
			}
			return result;
		}
	}

	/**
	 * Worker-thread lookup of one user's care info by phone. An empty reply gives message 4.
	 * Otherwise a posted main-thread check sends message 1 only if the trimmed text still equals
	 * the phone, and 4 if it does not; message 3 always follows from finally.
	 */
	private class getCareInfoRunnable implements Runnable {
		String phone;

		getCareInfoRunnable(String phone) {
			this.phone = phone;
		}

		@Override
		public void run() {
			mSearchUserHandler.sendEmptyMessage(2);
			try {
				String strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=1&carephone="
						+ phone;
				resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
				// An empty reply counts as a failure without any parsing.
				if ("".equals(resultJson)) {
					mSearchUserHandler.sendEmptyMessage(4);
				} else {
					// The field is read on the main thread.
					mSearchUserHandler.post(new Runnable() {
						@Override
						public void run() {
							// Compared on the main thread against the trimmed field, so a reply
							// for a phone the user has since edited away shows the failure hint
							// rather than a stale card.
							if (editSearchPhoneTxt.getText().toString().trim().equals(phone)) {// 判断输入框的内容是否被改变了
								mSearchUserHandler.sendEmptyMessage(1);
							} else {
								mSearchUserHandler.sendEmptyMessage(4);
							}
						}
					});
				}
			} catch (Exception e) {
				mSearchUserHandler.sendEmptyMessage(4);
			} finally {
				// Sent whether the request succeeded or failed, matching runGetUsrInfo.
				mSearchUserHandler.sendEmptyMessage(3);
			}
		}
	}

}
