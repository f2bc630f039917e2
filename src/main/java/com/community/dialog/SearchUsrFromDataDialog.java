/*
 * Shows a full-width dialog for finding people. It filters a caller-supplied list of MyUserInfo
 * locally each time the input text changes. It also holds a server keyword search, a single-user
 * follow lookup, follow/unfollow requests and icon downloads, each run on a worker thread. Worker
 * code posts numbered messages to SearchUserHandler, and handleSearchUser applies them to the
 * result list, the single-user result row, the follow button and the empty-state hint. The fields
 * resultJson, iconUrl, iconName and userInfo are shared between those threads and the handler. The
 * listener and invite id must be set before showDialog, which hands them to the adapter.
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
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

import com.community.adapter.SearchUserAdapter;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyEmojiInputFilter;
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
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps an android Dialog rather than extending it; the Dialog and all view references are created
 * in showDialog, so every method that touches views relies on showDialog having run first.
 */
public class SearchUsrFromDataDialog {

	/**
	 * Created anew by each showDialog call and set to null after the hide button dismisses it.
	 */
	private Dialog mDialog;
	private Window dialogWindow;

	private EditText editSearchPhoneTxt;
	private ImageButton deleteImgBtn;
	private TextView mBtnSearch;

	private PullRefreshLinearLayout mPullLyt;
	private SearchUserAdapter mSearchUserAdapter;
	/**
	 * Backing list of the adapter; both the local search and the server keyword search clear and
	 * refill this same list, then notify the adapter.
	 */
	private ArrayList<MyUserInfo> mListVwData;
	private ListView mListView;
	private View touchView;

	private RelativeLayout researchResultInnerLyt;
	private LinearLayout noUserLyt;
	private TextView noUserTxtVw;
	private ImageView mResultIconImgVw;
	private ImageView verifyImg;
	private TextView mTxt1, mTxt2, mTxt3;
	private TextView mConcernBtn;
	private ImageView mLoadingImgVw;

	private CommunityActivity mActivity;
	private int screenWidth, screenHeight; // 手机屏幕的分辨率
	/**
	 * mResultIconImgVwL comes from the activity and sizes the server icon request; iconL is set in
	 * showDialog to 10% of the screen width and is the side of the round icon actually shown.
	 */
	private int mResultIconImgVwL, iconL;// Icon默认边长
	private int titleMarginTop, navigationBarH, titleH;
	/**
	 * Passed unchanged to SearchUserAdapter when the adapter is built.
	 */
	private int flag = 0;
	/**
	 * Copied into the adapter only during showDialog, so a later setInviteId call does not reach
	 * the adapter.
	 */
	private String inviteId = "";
	private MyProgressDialog myProgressDialog;
	/**
	 * myPhone is used raw in the care URLs and as the key for local remark and follow storage;
	 * myEncodedPhone is used only in the keyword search URL.
	 */
	private String myPhone, myEncodedPhone, iconUrl, iconName;
	// 被搜索的用户信息集合
	private ArrayList<MyUserInfo> dataBeSearched = null;
	/**
	 * Applied to the activity's navigation bar when the dialog is dismissed; showDialog sets a
	 * different color while the dialog is open.
	 */
	private int outerNavigationBarColor = 0xFFF5F5F5;

	/**
	 * Written by worker threads (runGetUsrInfo, getCareInfoRunnable, ConcernRunnable) and parsed
	 * by message 1 on the handler thread; message 12 takes its JSON from the message object
	 * instead.
	 */
	String resultJson;
	/**
	 * Mirrors the follow button state and is changed only by setCareBtnStatus; the follow button
	 * click reads it to choose between the follow and unfollow request.
	 */
	private boolean isCared = false;
	private UserListDialog.RefreshUserInfoListener mRefreshUserInfoListener;
	/**
	 * Built in the constructor; a Handler made without a Looper argument binds to the constructing
	 * thread's Looper, so the constructor must run on the UI thread for handler work to update
	 * views.
	 */
	private SearchUserHandler mSearchUserHandler;
	/**
	 * Set by message 1 and read by the enter-homepage button; it stays null until a single-user
	 * lookup succeeds.
	 */
	private MyUserInfo userInfo;

	/**
	 * Copies screen metrics and user identifiers from the activity; no views exist until
	 * showDialog.
	 */
	public SearchUsrFromDataDialog(CommunityActivity activity, int flag) {
		resultJson = "";
		iconUrl = "";
		iconName = "";
		mActivity = activity;
		myPhone = mActivity.mUserPhone;
		myEncodedPhone = mActivity.encodedPhone;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		mResultIconImgVwL = activity.mImgvwMyUserIconL;
		this.navigationBarH = mActivity.navigationBarH;
		this.titleH = mActivity.titleH;
		this.titleMarginTop = mActivity.titleMarginTop;
		this.flag = flag;

		myProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		mSearchUserHandler = new SearchUserHandler(this);
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	/**
	 * Inflates the layout and sizes each view as a fraction of the screen width, then wires
	 * listeners, builds the adapter, shows the dialog and adjusts its window. Example at 1080 px
	 * width: the hide button is 129 x 75 px (0.12 and 0.07 of the width, truncated).
	 */
	public void showDialog() {
		mActivity.setNavigationBarColor(0xFFE8E8E8);
		MyClickListener myClickListener = new MyClickListener();
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_search_phone_i_care, null, true);

		int hideImgPW = (int) (screenWidth * 0.03f);
		int hideImgPH = (int) (screenWidth * 0.025f);
		ImageView hideImg = (ImageView) mView.findViewById(R.id.dialog_search_phone_hide_btn);
		MarginLayoutParams hideImgParams = (MarginLayoutParams) hideImg.getLayoutParams();
		hideImgParams.height = (int) (screenWidth * 0.07f);
		hideImgParams.width = (int) (screenWidth * 0.12f);
		hideImgParams.topMargin = (int) (screenWidth * 0.08f);
		hideImg.setLayoutParams(hideImgParams);
		hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
		hideImg.setOnClickListener(myClickListener);

		float mTxtSize1 = screenWidth * 0.031f;
		float mTxtSize2 = screenWidth * 0.030f;
		float mTxtSize4 = screenWidth * 0.025f;
		int mTxtP = (int) (screenWidth * 0.066f);

		TextView mTxt = (TextView) mView.findViewById(R.id.dialog_search_phone_i_care_head_txt);
		float mTxtSize;
		// appTxtSize 1, 2 and 3 give 3.3%, 3.5% and 3.7% of the width, and any other value 3.8%;
		// at 1080 px with size 2 that is 37.8 px. COMPLEX_UNIT_PX makes these raw pixels, not
		// scaled sp.
		if (MyApplication.appTxtSize == 1) {
			mTxtSize = screenWidth * 0.033f;
		} else if (MyApplication.appTxtSize == 2) {
			mTxtSize = screenWidth * 0.035f;
		} else if (MyApplication.appTxtSize == 3) {
			mTxtSize = screenWidth * 0.037f;
		} else {
			mTxtSize = screenWidth * 0.038f;
		}
		mTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt.setPadding(0, (int) (screenWidth * 0.05f), 0, mTxtP);
		mTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		int editLytMW = (int) (screenWidth * 0.075f);
		RelativeLayout exitLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_phone_i_care_edit_lyt);
		MarginLayoutParams exitLytParams = (MarginLayoutParams) exitLyt.getLayoutParams();
		exitLytParams.setMargins(editLytMW, 0, editLytMW, (int) (screenWidth * 0.062f));
		exitLyt.setLayoutParams(exitLytParams);

		int editIconL = (int) (screenWidth * 0.036f);
		int editIconML = (int) (screenWidth * 0.04f);
		ImageView searchIcon = (ImageView) exitLyt.findViewById(R.id.dialog_search_phone_i_care_phone_imgvw);
		MarginLayoutParams searchIconParams = (MarginLayoutParams) searchIcon.getLayoutParams();
		searchIconParams.setMargins(editIconML, 0, 0, 0);
		searchIconParams.height = editIconL;
		searchIconParams.width = editIconL;
		searchIcon.setLayoutParams(searchIconParams);
		searchIcon.setPadding(0, 0, 0, 0);
		searchIcon.setAlpha(0.2f);

		int editSearchPhoneMaxW = (int) (screenWidth * 0.677f);
		int editTxtH = (int) (screenWidth * 0.09f);
		int editTxtPadding = (int) (editTxtH * 0.38f);
		int editNicknameTxtMW = (int) (screenWidth * 0.015f);
		editSearchPhoneTxt = (EditText) exitLyt.findViewById(R.id.dialog_search_phone_i_care_edittxt);
		MarginLayoutParams editSearchPhoneTxtParams = (MarginLayoutParams) editSearchPhoneTxt.getLayoutParams();
		editSearchPhoneTxtParams.height = editTxtH;
		editSearchPhoneTxt.setLayoutParams(editSearchPhoneTxtParams);
		float editTxtSize;
		// Same tiering as the title text, slightly smaller: size 2 at 1080 px gives 35.64 px.
		if (MyApplication.appTxtSize == 1) {
			editTxtSize = screenWidth * 0.031f;
		} else if (MyApplication.appTxtSize == 2) {
			editTxtSize = screenWidth * 0.033f;
		} else if (MyApplication.appTxtSize == 3) {
			editTxtSize = screenWidth * 0.036f;
		} else {
			editTxtSize = screenWidth * 0.038f;
		}
		editSearchPhoneTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
		// Right padding is the edit height plus 1.5% of the width; at 1080 px that is 97 + 16 =
		// 113 px.
		editSearchPhoneTxt.setPadding((int) (screenWidth * 0.096f), 0, editNicknameTxtMW + editTxtH, 0);
		// setFilters replaces any filters the layout declared, so this filter is the only one on
		// the field.
		InputFilter[] filters = { new MyEmojiInputFilter() };
		editSearchPhoneTxt.setFilters(filters);

		int deleteImgBtnP = (int) (screenWidth * 0.018f);
		int deleteImgBtnL = (int) (screenWidth * 0.07f);
		deleteImgBtn = (ImageButton) exitLyt.findViewById(R.id.dialog_search_phone_i_care_delete_btn);
		MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteImgBtn.getLayoutParams();
		deleteImgBtnParams.width = deleteImgBtnL;
		deleteImgBtnParams.height = deleteImgBtnL;
		deleteImgBtnParams.rightMargin = (int) (screenWidth * 0.008f);
		deleteImgBtn.setLayoutParams(deleteImgBtnParams);
		deleteImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
		deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
		// Clearing the text fires afterTextChanged, which runs searchUser on empty input and so
		// hides the list and the result row.
		deleteImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editSearchPhoneTxt.setText("");
			}
		});
		// Every edit reruns the local search immediately; there is no delay between keystrokes and
		// filtering.
		editSearchPhoneTxt.addTextChangedListener(new EditChangedListener());
		editSearchPhoneTxt.setOnEditorActionListener(new MyOnEditorActionListener());

		int searchBtnPH = (int) (screenWidth * 0.020f);
		int searchBtnPW = (int) (screenWidth * 0.026f);
		mBtnSearch = (TextView) exitLyt.findViewById(R.id.dialog_search_phone_i_care_search_btn);
		mBtnSearch.setPadding(searchBtnPW, searchBtnPH, searchBtnPW, searchBtnPH);
		mBtnSearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
		MarginLayoutParams searchBtnParams = (MarginLayoutParams) mBtnSearch.getLayoutParams();
		searchBtnParams.leftMargin = (int) (screenWidth * 0.022f);
		searchBtnParams.rightMargin = (int) (screenWidth * 0.015f);
		mBtnSearch.setLayoutParams(searchBtnParams);
		mBtnSearch.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mBtnSearch.setAlpha(0.8f);
		mBtnSearch.setOnClickListener(myClickListener);

		RelativeLayout researchResultLyt = (RelativeLayout) mView.findViewById(R.id.dialog_search_phone_i_care_result_lyt);
		// On devices where needFillBottomLyt is true, the result area gets a bottom margin equal
		// to the navigation bar height.
		final boolean isFullScreen = PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth);
		if (isFullScreen) {// 全面屏
			MarginLayoutParams mainLytParams = (MarginLayoutParams) researchResultLyt.getLayoutParams();
			mainLytParams.bottomMargin = navigationBarH;
			researchResultLyt.setLayoutParams(mainLytParams);
		}

		researchResultInnerLyt = (RelativeLayout) researchResultLyt.findViewById(R.id.dialog_search_phone_i_care_result_inner_lyt);
		MarginLayoutParams resultLytParams = (MarginLayoutParams) researchResultInnerLyt.getLayoutParams();
		resultLytParams.height = (int) (screenWidth * 0.210f);
		resultLytParams.width = (int) (screenWidth * 0.880f);
		resultLytParams.setMargins(0, (int) (screenWidth * 0.025f), 0, 0);
		researchResultInnerLyt.setLayoutParams(resultLytParams);

		noUserLyt = (LinearLayout) mView.findViewById(R.id.dialog_search_phone_i_care_result_no_user_lyt);
		MarginLayoutParams noUserLytParams = (MarginLayoutParams) noUserLyt.getLayoutParams();
		noUserLytParams.setMargins(0, (int) (screenWidth * 0.110f), 0, 0);
		noUserLyt.setLayoutParams(noUserLytParams);

		ImageView noUserImgVw = (ImageView) mView.findViewById(R.id.dialog_search_phone_i_care_result_no_user_img);
		noUserImgVw.setAlpha(0.6f);
		noUserTxtVw = (TextView) mView.findViewById(R.id.dialog_search_phone_i_care_result_no_user_txt);

		int noUserImgVwL = (int) (screenWidth * 0.047f);
		int noUserTxtVwP = (int) (screenWidth * 0.014f);
		MarginLayoutParams noUserImgVwParams = (MarginLayoutParams) noUserImgVw.getLayoutParams();
		noUserImgVwParams.width = noUserImgVwL;
		noUserImgVwParams.height = noUserImgVwL;
		noUserImgVw.setLayoutParams(noUserImgVwParams);
		noUserTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize1);
		noUserTxtVw.setPadding(noUserTxtVwP, 0, 0, 0);

		Button enterHomePageBtn = (Button) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_enter_homepage_btn);
		enterHomePageBtn.setOnClickListener(myClickListener);

		iconL = (int) (screenWidth * 0.100f);
		int mResultIconImgVwML = (int) (screenWidth * 0.04f);
		int mResultIconImgVwMR = (int) (screenWidth * 0.015f);
		mResultIconImgVw = (ImageView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_icon);
		MarginLayoutParams mResultIconImgVwParams = (MarginLayoutParams) mResultIconImgVw.getLayoutParams();
		mResultIconImgVwParams.width = iconL;
		mResultIconImgVwParams.height = iconL;
		mResultIconImgVwParams.setMargins(mResultIconImgVwML, 0, mResultIconImgVwMR, 0);
		mResultIconImgVw.setLayoutParams(mResultIconImgVwParams);
		mResultIconImgVw.setOnClickListener(myClickListener);
		mResultIconImgVw.setPadding(6, 6, 6, 6);

		verifyImg = (ImageView) researchResultLyt.findViewById(R.id.dialog_search_phone_i_care_result_verified);
		int verifyImgP = (int) (screenWidth * 0.002f);
		MarginLayoutParams verifyImgParams = (MarginLayoutParams) verifyImg.getLayoutParams();
		verifyImgParams.width = (int) (screenWidth * 0.04f);
		verifyImgParams.height = (int) (screenWidth * 0.04f);
		// The badge's left margin adds the icon's own left margin, so it sits 0.074 of the width
		// past the icon's start edge.
		verifyImgParams.setMargins((int) (screenWidth * 0.074f) + mResultIconImgVwML, (int) (screenWidth * 0.055f), 0, 0);
		verifyImg.setLayoutParams(verifyImgParams);
		verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);

		int mTxt1PB = (int) (screenWidth * 0.003f);
		mTxt1 = (TextView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_txt1);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize2);
		mTxt1.setPadding(0, 0, 0, mTxt1PB);

		mTxt2 = (TextView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_txt2);
		mTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);
		mTxt3 = (TextView) researchResultInnerLyt.findViewById(R.id.dialog_search_phone_i_care_result_txt3);
		mTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
		// Stays hidden until setRemak receives a non-empty remark.
		mTxt3.setVisibility(View.GONE);

		View line = researchResultLyt.findViewById(R.id.dialog_search_phone_i_care_result_line);
		MarginLayoutParams lineParams = (MarginLayoutParams) line.getLayoutParams();
		lineParams.height = 1;
		lineParams.width = (int) (screenWidth * 0.880f);
		line.setLayoutParams(lineParams);

		mConcernBtn = (TextView) mView.findViewById(R.id.dialog_search_phone_i_care_result_concern_txt);
		int mConcernBtnPH = (int) (screenWidth * 0.018f);
		int mConcernBtnPW = (int) (screenWidth * 0.028f);
		int mConcernBtnMR = (int) (screenWidth * 0.045f);
		MarginLayoutParams mConcernBtnParams = (MarginLayoutParams) mConcernBtn.getLayoutParams();
		mConcernBtnParams.setMargins(0, 0, mConcernBtnMR, 0);
		mConcernBtn.setLayoutParams(mConcernBtnParams);
		mConcernBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize4);
		mConcernBtn.setOnClickListener(myClickListener);
		// The extra 4 px on the right and bottom make the padding slightly uneven on purpose of
		// the layout values given.
		mConcernBtn.setPadding(mConcernBtnPW, mConcernBtnPH, mConcernBtnPW + 4, mConcernBtnPH + 4);
		mConcernBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		int mLoadingImgVwL = (int) (screenWidth * 0.055f);
		mLoadingImgVw = (ImageView) mView.findViewById(R.id.dialog_search_phone_i_care_result_loading);
		MarginLayoutParams mLoadingImgVwParams = (MarginLayoutParams) mLoadingImgVw.getLayoutParams();
		mLoadingImgVwParams.width = mLoadingImgVwL;
		mLoadingImgVwParams.height = mLoadingImgVwL;
		mLoadingImgVwParams.setMargins(0, (int) (screenWidth * 0.120f), 0, 0);
		mLoadingImgVw.setLayoutParams(mLoadingImgVwParams);

		// 设置listview适配器
		mListVwData = new ArrayList<MyUserInfo>();
		// The adapter receives the listener and invite id values current at this moment.
		mSearchUserAdapter = new SearchUserAdapter(mActivity, mListVwData, flag);
		mSearchUserAdapter.setShowChat(true);
		mSearchUserAdapter.setRefreshUserInfoListener(mRefreshUserInfoListener);
		mSearchUserAdapter.setInviteId(inviteId);

		// 下拉刷新控件
		mPullLyt = (PullRefreshLinearLayout) researchResultLyt.findViewById(R.id.dialog_search_result_container);
		// List height is the screen height minus 35% of the width; at 1080 x 2340 that is 2340 -
		// 378 = 1962 px. The same value is passed to the pull layout.
		final int mListViewH = (screenHeight - (int) (screenWidth * 0.350f));
		mPullLyt.setHeadMode(5, screenWidth, mListViewH); // 设置刷新头的效果
		mListView = (ListView) mPullLyt.findViewById(R.id.dialog_search_result_listview);
		mListView.setAdapter(mSearchUserAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
		MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
		mListViewParams.height = mListViewH;
		mListView.setLayoutParams(mListViewParams);

		touchView = researchResultLyt.findViewById(R.id.dialog_search_phone_touch_view);
		// Touches on this view hide the keyboard but pass through, see TouchViewListener.
		touchView.setOnTouchListener(new TouchViewListener());

		mDialog = new Dialog(mActivity, R.style.subview_dialog);
		mDialog.setContentView(mView);
		// Runs on every dismissal, including back press and outside touch since the dialog is
		// cancelable, so the activity's navigation bar color is always restored.
		class MyDismiss implements DialogInterface.OnDismissListener {
			public void onDismiss(DialogInterface dialog) {
				mActivity.setNavigationBarColor(outerNavigationBarColor);
			}
		}
		mDialog.setOnDismissListener(new MyDismiss());
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width equals the screen width and height fills the parent.
		lp.width = screenWidth;
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// The keyboard starts hidden and the window pans instead of resizing when it appears.
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		dialogWindow.setAttributes(lp);

		// From Lollipop on the content is laid out under a transparent status bar, so the hide
		// button is pushed down by titleMarginTop; any exception here is dropped and the dialog
		// stays shown.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				dialogWindow.setStatusBarColor(Color.TRANSPARENT);// 设置透明

				hideImgParams.topMargin = (int) (screenWidth * 0.080f) + titleMarginTop;
				hideImg.setLayoutParams(hideImgParams);
			}
		} catch (Exception e) {
		}
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim13);
		editSearchPhoneTxt.requestFocus();
		// Focus is requested first, then the keyboard is asked for 300 ms later.
		editSearchPhoneTxt.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = ((InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.showSoftInput(editSearchPhoneTxt, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 300);
	}

	/**
	 * Must be called before showDialog, which copies the listener into the adapter.
	 */
	public void setRefreshUserInfoListener(UserListDialog.RefreshUserInfoListener mRefreshUserInfoListener) {
		this.mRefreshUserInfoListener = mRefreshUserInfoListener;
	}

	/**
	 * Held by reference, not copied; it must be set before any non-empty input, since searchUser
	 * iterates it directly.
	 */
	public void setDataBeSearched(ArrayList<MyUserInfo> dataBeSearched) {
		this.dataBeSearched = dataBeSearched;
	}

	public void setOuterNavigationBarColor(int outerNavigationBarColor) {
		this.outerNavigationBarColor = outerNavigationBarColor;
	}
	
	/**
	 * 此方法用于搜索记录中搜索用户
	 * */
	private void searchUser() {
		try {
			// Matching is case-insensitive in the default locale: the input is trimmed and
			// lowercased, then tested as a substring of the lowercased nickname, locally stored
			// remark and group name. Example: input " Ann " becomes "ann" and matches nickname
			// "Joanna".
			String content = editSearchPhoneTxt.getText().toString().trim().toLowerCase(Locale.getDefault());
			if (!content.isEmpty()) {
				// Cleared first, so each search replaces the previous results rather than adding
				// to them.
				mListVwData.clear();
				
				for (MyUserInfo myUserInfo : dataBeSearched) {
					String phone = myUserInfo.getPhone();
					String nickname = myUserInfo.getNickName().toLowerCase(Locale.getDefault());
					// The remark is read from local storage for each user on every pass, so it
					// reflects edits made elsewhere.
					String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone).toLowerCase(Locale.getDefault());
					String nameInGroup = myUserInfo.getNameInGroup().toLowerCase(Locale.getDefault());
					
					if (nickname.contains(content) || remark.contains(content) || nameInGroup.contains(content)) {
						mListVwData.add(myUserInfo);
					}
				}
				
				// No matches hides the list and the single-user row without showing the no-user
				// hint.
				if (mListVwData.isEmpty()) {
					mPullLyt.setVisibility(View.INVISIBLE);
					researchResultInnerLyt.setVisibility(View.INVISIBLE);
				} else {
					// Sorted by follower count, highest first; see SortSearchedUsr.
					Collections.sort(mListVwData, new SortSearchedUsr());
					mSearchUserAdapter.notifyDataSetChanged();
					mListView.setSelection(0);

					mPullLyt.setVisibility(View.VISIBLE);
					AlphaAnimation animation = new AlphaAnimation(0, 1);
					animation.setDuration(300);
					mPullLyt.startAnimation(animation);
					mPullLyt.refreshPull();
				}
				// The no-user hint is hidden in both branches; only server results show it.
				setNoUserHint(false, 0, false);
				
			} else {
				// Empty or all-space input hides all results.
				mPullLyt.setVisibility(View.INVISIBLE);
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(false, 0, false);
			}
		} catch (Exception e) {
		}
	}	
	
	/**
	 * Uses the dialog window's token, so it depends on showDialog having set dialogWindow.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dialogWindow.getDecorView().getWindowToken(), 0);
	}

	/** 按关键字从服务器搜索用户 */
	private void runGetUsrInfo(String keyword) {
		// Message 2 hides old results before the request starts.
		mSearchUserHandler.sendEmptyMessage(2);
		try {
			String strUrl = "https://memory-server.example/memory/search_user?phone=" + myEncodedPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&keyword="
					+ URLEncoder.encode(keyword, "UTF-8") + "&from=2";
			resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
			// Message 12 shows the results only if the field still holds this keyword, so a slow
			// reply for an older query cannot overwrite the list for newer input. The field is
			// read there, on the main thread.
			Message message = new Message();
			message.what = 12;
			message.obj = resultJson;
			message.getData().putString("keyword", keyword);
			mSearchUserHandler.sendMessage(message);
		} catch (Exception e) {
			// Any failure shows the failure hint through message 4; message 3 from finally is
			// always sent and falls to the default case of handleSearchUser.
			mSearchUserHandler.sendEmptyMessage(4);
		} finally {
			mSearchUserHandler.sendEmptyMessage(3);
		}
	}

	/** 获取用户的头像 */
	private void runGetUsrIcon(String iconUrl, String iconName) {
		try {
			/* 更改图片的URL */
			String filmUrl = iconUrl + "@s_2,w_" + mResultIconImgVwL + ",h_" + mResultIconImgVwL + ",f_" + "webp" + ",q_100";
			Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, mResultIconImgVwL);
			if (mBmp != null) {
				Message msg = new Message();
				msg.what = 5;
				// A mutable copy is rounded to iconL and sent to the handler, while the downloaded
				// bitmap is written to ".usrIcon" plus iconName, the same name message 1 reads, so
				// a later lookup of that icon skips the download. A null bitmap sends nothing and
				// leaves the icon empty, so tapping it retries.
				msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), iconL);
				mSearchUserHandler.sendMessage(msg);
				HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmp, Bitmap.CompressFormat.WEBP);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * visible shows the hint with text chosen by flag; otherwise it hides the hint, animated over
	 * 200 ms only when needHideAnim is true.
	 */
	private void setNoUserHint(boolean visible, int flag, boolean needHideAnim) {
		if (visible) {
			ViewAnimUtil.showAfterLoadingHide(noUserLyt, 358, 0);
			// Flag 1 gives the not-found text, 3 the no-matching-users text, and 2 or any other
			// value the failure text.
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
	 * Orders users by care-me count, highest first; on a tie, users whose icon URL contains
	 * "default" go after those with other icons. Example: counts 5 and 12 give temp = 12 - 5 = 7 >
	 * 0, so the result is 1 and the 12-count user comes first.
	 */
	private class SortSearchedUsr implements Comparator<MyUserInfo> {
		@Override
		public int compare(MyUserInfo object1, MyUserInfo object2) {
			int ret = 0;
			float f1 = object1.getCareMeCount();
			float f2 = object2.getCareMeCount();
			float temp = f2 - f1;

			if (temp > 0) {
				ret = 1;
			} else if (temp < 0) {
				ret = -1;
			} else if (temp == 0) {
				if (object1.getIconUrl().contains("default") && !object2.getIconUrl().contains("default")) {
					ret = 1;
				} else if (!object1.getIconUrl().contains("default") && object2.getIconUrl().contains("default")) {
					ret = -1;
				} else {
					ret = 0;
				}
			}

			return ret;
		}
	}

	/**
	 * Flag 1 shows the unfollow look and sets isCared; flag 0 shows the follow look, clears
	 * isCared and also hides the remark line. Any other flag changes nothing.
	 */
	private void setCareBtnStatus(int flag) {
		if (flag == 1) {
			mConcernBtn.setText("取消关注");
			isCared = true;
			mConcernBtn.setEnabled(true);
			mConcernBtn.setTextColor(Color.GRAY);
			mConcernBtn.setBackgroundResource(R.drawable.dark_gray_ellipse_btn);
		} else if (flag == 0) {
			mConcernBtn.setTextColor(0XEEFFFFFF);
			isCared = false;
			mConcernBtn.setBackgroundResource(R.drawable.blue_ellipse_btn);
			mConcernBtn.setText("关注");
			mTxt3.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty remark hides the line; otherwise the remark is placed in a gray font tag after a
	 * label and a non-breaking space and rendered as HTML, with the legacy mode argument on API 24
	 * and later.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void setRemak(String remark) {
		if (!remark.isEmpty()) {
			mTxt3.setVisibility(View.VISIBLE);
			String colorfulRemark = "备注&nbsp;<font color='#ffa8a8a8'>" + remark + "</font>";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				mTxt3.setText(Html.fromHtml(colorfulRemark, Html.FROM_HTML_MODE_LEGACY));// API24//android7.0以上
			} else {
				mTxt3.setText(Html.fromHtml(colorfulRemark));
			}
		} else {
			mTxt3.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the handler's thread and applies each numbered message to the views; any exception
	 * is dropped, leaving the views as they were.
	 */
	private void handleSearchUser(Message msg) {
		try {
			switch (msg.what) {
			// Unfollow succeeded: resets the button, clears the locally stored remark for the
			// phone shown in mTxt2 and asks the activity to refresh.
			case 9:
				setCareBtnStatus(0);
				mConcernBtn.setEnabled(true);
				MyImageInfoHelper.setMyRemarkInfo2Local(mActivity, myPhone, mTxt2.getText().toString(), "");
				mActivity.refreshData2(true,0);
				break;

			// Follow succeeded: shows the unfollow state and asks the activity to refresh.
			case 8:
				setCareBtnStatus(1);
				mConcernBtn.setEnabled(true);
				mActivity.refreshData2(true,0);
				break;

			// Messages 6 and 7 bracket a follow request: 6 disables the button while it runs, 7
			// re-enables it after a failed or unknown reply.
			case 7:
				mConcernBtn.setEnabled(true);
				break;

			case 6:
				mConcernBtn.setEnabled(false);
				break;

			// Fades the new icon in by animating drawable alpha from 0 to 255 over 255 ms.
			case 5:
				mResultIconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mResultIconImgVw.getDrawable(), "alpha", 0, 255);
				objectAnimator.setDuration(255);
				objectAnimator.start();
				break;

			// Failure: hides the result row and shows the failure hint.
			case 4:
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(true, 2, false);
				break;

			// Sent at the start of each server request to hide the list, row and hint.
			case 2:
				mPullLyt.setVisibility(View.INVISIBLE);
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(false, 0, false);
				break;

			// Follow limit reached, sent for status "1210" from ConcernRunnable.
			case 10:
				mConcernBtn.setEnabled(true);
				MyToastUtil.showToast(mActivity, "您的关注用户已达到上限", screenWidth);
				break;

			// Not-found state; clearing mTxt2 leaves follow requests without a phone.
			case 11:
				researchResultInnerLyt.setVisibility(View.INVISIBLE);
				setNoUserHint(true, 1, false);
				mTxt2.setText("");
				break;

			// A mismatch between the looked-up phone and the current trimmed input turns the reply
			// into the failure hint.
			case 1:
				if (!editSearchPhoneTxt.getText().toString().trim().equals(msg.getData().getString("phone"))) {
					mSearchUserHandler.sendEmptyMessage(4);
					break;
				}
				JSONObject mJSONObjectAll;
				try {
					mJSONObjectAll = new JSONObject(resultJson);
					JSONObject care = (JSONObject) mJSONObjectAll.get("care");
					String status = care.getString("status");
					// Status "1200" with isUserExisted 1 fills the row and 0 shows the not-found
					// hint; other isUserExisted values change nothing, and any other status shows
					// the failure hint.
					if ("1200".equals(status)) {
						int isUserExisted = care.getInt("isUserExisted");
						if (isUserExisted == 1) {
							setNoUserHint(false, 0, false);
							String userName = care.getString("nickname");
							String phone = care.getString("phone");
							int isInMyCareList = care.getInt("isInMyCareList");
							String remark = care.getString("remark");
							iconUrl = care.getString("iconUrl");
							iconName = care.getString("iconName");
							String province = care.getString("province");
							String city = care.getString("city");
							int careMeCount = care.getInt("careMeCount");
							int totallyBeLikeCount = care.getInt("beLikeCount");
							int ifVerified = care.getInt("ifVerified");

							if (ifVerified == 1 && MyApplication.SHOW_VERIFY_FLAG) {
								verifyImg.setVisibility(View.VISIBLE);
							} else {
								verifyImg.setVisibility(View.INVISIBLE);
							}
							// The icon's click listener is replaced here, so after a lookup taps
							// open the user info dialog instead of only retrying the download.
							userInfo = new MyUserInfo(phone, userName, remark, iconUrl, iconName, false, "");
							userInfo.setProvinceAndCity(province, city);
							userInfo.setCareMeCount(careMeCount);
							userInfo.setTotallyBeLikeCount(totallyBeLikeCount);

							// The drawable is cleared so that, until message 5 or the cache fills
							// it, icon taps start a download.
							mResultIconImgVw.setImageDrawable(null);
							mResultIconImgVw.setOnClickListener(new MyIconOnClickListener(userInfo));

							Bitmap imgIconFromCache = null;
							try {
								imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconName);
							} catch (Exception e) {
							}
							if (imgIconFromCache != null) {
								mResultIconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, iconL), mActivity));
							} else {
								new Thread(new getUsrIconRunnable(iconUrl, iconName, SearchUsrFromDataDialog.this)).start();
							}

							if (!userName.isEmpty()) {
								mTxt1.setVisibility(View.VISIBLE);
								mTxt1.setText(userName);
							} else {
								mTxt1.setVisibility(View.GONE);
							}
							// mTxt2 holds the phone that ConcernRunnable and message 9 read later.
							mTxt2.setText(phone);

							// Looking up one's own phone hides the follow button.
							if (phone.equals(myPhone)) {
								mConcernBtn.setVisibility(View.INVISIBLE);
							} else {
								mConcernBtn.setVisibility(View.VISIBLE);
								// Any isInMyCareList value other than 0 or 1 leaves the button as
								// it was.
								if (isInMyCareList == 1) {
									setCareBtnStatus(1);
								} else if (isInMyCareList == 0) {
									setCareBtnStatus(0);
								}
							}

							setRemak(remark);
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
					// A parse failure only clears mTxt2; the row and hint stay as message 2 left
					// them.
					mTxt2.setText("");
				}
				break;

				case 12:
					// Stale replies are dropped without any hint, unlike message 1.
					if (!editSearchPhoneTxt.getText().toString().trim().equals(msg.getData().getString("keyword"))) {
						break;
					}
					String result = (String) msg.obj;
					mJSONObjectAll = new JSONObject(result);
					JSONObject searchUser = (JSONObject) mJSONObjectAll.get("searchUser");
					String status = searchUser.getString("status");
					// Only status "6300" changes the list; any other status leaves everything
					// hidden as message 2 left it.
					if ("6300".equals(status)) {
						mListVwData.clear();
						JSONArray usrList = (JSONArray) searchUser.get("userList");
						int count = usrList.length();
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								JSONObject jObject = usrList.getJSONObject(i);
								String enPhone = jObject.getString("phone");
								// Phones arrive encoded and are decoded here; the encoded phone
								// inside the icon name and URL is swapped for the decoded one.
								String phone = MyAppSecurityUtil.decodePhone(enPhone);
								String name = jObject.getString("nickName");

								String iconName = jObject.getString("iconName").replace(enPhone, phone);
								String iconUrl = jObject.getString("iconUrl").replace(enPhone, phone);

								String province = jObject.getString("province");
								String city = jObject.getString("city");

								int fansCount = jObject.getInt("fansCount");
								int ifVerified = jObject.getInt("ifVerified");

								MyUserInfo info = new MyUserInfo(phone, name, iconUrl, iconName);
								info.setProvinceAndCity(province, city);
								// fansCount is stored as the care-me count so SortSearchedUsr
								// orders by it.
								info.setCareMeCount(fansCount);
								info.setIfVerify(ifVerified);

								mListVwData.add(info);
							}

							// 按关注用户的粉丝数排序
							Collections.sort(mListVwData, new SortSearchedUsr());
							mSearchUserAdapter.notifyDataSetChanged();
							mListView.setSelection(0);

							// 显示动效
							mPullLyt.setVisibility(View.VISIBLE);
							AlphaAnimation animation = new AlphaAnimation(0, 1);
							animation.setDuration(300);
							mPullLyt.startAnimation(animation);
							mPullLyt.refreshPull();

						} else {
							// Zero users shows the no-matching hint; the list stays hidden since
							// message 2 made it invisible.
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
	 * Only the keyboard's search action runs the local search and consumes the event; other
	 * actions return false for default handling.
	 */
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean r = false;

			// 搜索记录
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				searchUser();
				r = true;
			}

			return r;
		}
	}

	/**
	 * Looks up a single user by phone with flag=1 on a worker thread, hiding old results first
	 * through message 2.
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
				String strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=1&carephone=" + phone;
				resultJson = GetDataFromServer.getAesStringFromServer(strUrl);

				// Message 1 is sent only for a non-empty reply, and it checks on the main thread that
				// the phone still matches the trimmed input. Any other outcome shows the failure hint
				// through message 4.
				if (!"".equals(resultJson)) {
					Message message = new Message();
					message.what = 1;
					message.getData().putString("phone", phone);
					mSearchUserHandler.sendMessage(message);
				} else {
					mSearchUserHandler.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				mSearchUserHandler.sendEmptyMessage(4);
			} finally {
				mSearchUserHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Holds the dialog weakly and runs runGetUsrInfo on the thread that executes it.
	 */
	private static class getUserRunnable implements Runnable {
		String keyword;
		private WeakReference<SearchUsrFromDataDialog> reference;

		getUserRunnable(String keyword, SearchUsrFromDataDialog dialog) {
			this.keyword = keyword;
			reference = new WeakReference<SearchUsrFromDataDialog>(dialog);
		}

		@Override
		public void run() {
			reference.get().runGetUsrInfo(keyword);
		}
	}

	/**
	 * Holds the dialog weakly and runs runGetUsrIcon on the thread that executes it.
	 */
	private static class getUsrIconRunnable implements Runnable {
		String iconUrl;
		String iconName;
		private WeakReference<SearchUsrFromDataDialog> reference;

		getUsrIconRunnable(String iconUrl, String iconName, SearchUsrFromDataDialog dialog) {
			this.iconUrl = iconUrl;
			this.iconName = iconName;
			reference = new WeakReference<SearchUsrFromDataDialog>(dialog);
		}

		@Override
		public void run() {
			reference.get().runGetUsrIcon(iconUrl, iconName);
		}
	}

	/**
	 * careOrCancel true sends flag=2 to follow, false sends flag=3 to unfollow the phone shown in
	 * mTxt2. Status "1200" sends 8 or 9 and stores the new follow status locally, "1210" sends 10,
	 * and any other status or exception sends 7.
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
				if (careOrCancel) {// 关注
					strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=2&carephone="
							+ mTxt2.getText().toString();
				} else {// 取消关注
					strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=3&carephone="
							+ mTxt2.getText().toString();
				}

				resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll = new JSONObject(resultJson);
				JSONObject care = (JSONObject) mJSONObjectAll.get("care");
				String status = care.getString("status");
				if ("1200".equals(status)) {
					if (careOrCancel) {
						// The handler message is posted before the local follow status is written.
						mSearchUserHandler.sendEmptyMessage(8);
						MyImageInfoHelper.setFollowStatus(mActivity, myPhone, mTxt2.getText().toString(), 1);
					} else {
						mSearchUserHandler.sendEmptyMessage(9);
						MyImageInfoHelper.setFollowStatus(mActivity, myPhone, mTxt2.getText().toString(), 0);
					}
				} else if ("1210".equals(status)) {
					mSearchUserHandler.sendEmptyMessage(10);
				} else {
					//result错误
					mSearchUserHandler.sendEmptyMessage(7);
				}

			} catch (Exception e) {
				mSearchUserHandler.sendEmptyMessage(7);
			}
		}
	}

	/**
	 * Captures the looked-up user so taps open the info dialog for that user with its remark and
	 * location.
	 */
	private class MyIconOnClickListener implements View.OnClickListener {

		MyUserInfo mInfo;

		MyIconOnClickListener(MyUserInfo info) {
			mInfo = info;
		}

		@Override
		public void onClick(View v) {
			try {
				// With no icon shown the tap retries the download instead of opening the dialog.
				if (mResultIconImgVw.getDrawable() == null) {
					new Thread(new getUsrIconRunnable(iconUrl, iconName, SearchUsrFromDataDialog.this)).start();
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
	 * Runs the server keyword search only if the input still equals the text captured when the
	 * task was made; the comparison uses untrimmed text, the request the trimmed keyword. Example:
	 * made with "ann", then the user types "anna", so no request is sent.
	 */
	private class AutoSearhTask extends TimerTask {
		private String keyWord = "";

		AutoSearhTask(String keyWord) {
			this.keyWord = keyWord;
		}

		@Override
		public void run() {
			if (editSearchPhoneTxt.getText().toString().equals(keyWord)) {
				new Thread(new getUserRunnable(keyWord.trim(), SearchUsrFromDataDialog.this)).start();
			}
		}
	}

	/** 刷新用户资料数据 */
	private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener {
		String phone;

		SubViewDismissListener(String phone) {
			this.phone = phone;
		}

		/**
		 * Re-reads the locally stored remark and resets the button from isInMyCareList so the row
		 * matches what the homepage dialog left behind.
		 */
		@Override
		public void onDismiss(boolean isInMyCareList) {
			String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			setRemak(localRemark);
			if (isInMyCareList) {
				setCareBtnStatus(1);
			} else {
				setCareBtnStatus(0);
			}
		}
	}

	private class EditChangedListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Length is untrimmed, so all-space input shows the delete button while searchUser
			// treats it as empty.
			int phoneLength = editSearchPhoneTxt.getText().toString().length();
			if (phoneLength > 0) {
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 1);
			} else {
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 0);
			}
			searchUser();
		}
	}

	/**
	 * Holds the dialog weakly; messages arriving after the dialog object is collected are dropped.
	 */
	private static class SearchUserHandler extends Handler {
		private WeakReference<SearchUsrFromDataDialog> reference;

		SearchUserHandler(SearchUsrFromDataDialog dialog) {
			reference = new WeakReference<SearchUsrFromDataDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchUsrFromDataDialog dialog = reference.get();
			if (dialog != null) {
				dialog.handleSearchUser(msg);
			}
		}
	}

	/**
	 * Dispatches by view id for the hide, search, homepage, icon and follow controls.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {

				case R.id.dialog_search_phone_hide_btn:
					// Dismissing triggers MyDismiss, which restores the navigation bar color.
					mDialog.dismiss();
					mDialog = null;
					break;

				case R.id.dialog_search_phone_i_care_search_btn:
					// The search button runs the same local filter as typing.
					searchUser();
					break;

				case R.id.dialog_search_phone_i_care_result_enter_homepage_btn:
					hideSoftInput();
					// Relies on userInfo set by message 1; the keyboard is hidden first.
					UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mActivity, userInfo);
					mUserHomepageDialog.setDismissListener(new SubViewDismissListener(userInfo.getPhone()));
					mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_SEARCH_PHONE);
					break;

				case R.id.dialog_search_phone_i_care_result_icon:
					// Only retries the download when nothing is shown yet.
					if (mResultIconImgVw.getDrawable() == null) {
						new Thread(new getUsrIconRunnable(iconUrl, iconName, SearchUsrFromDataDialog.this)).start();
					}
					break;

				case R.id.dialog_search_phone_i_care_result_concern_txt:
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						// isCared picks the request; the button is disabled by message 6 until the
						// reply arrives.
						if (isCared) { // 已关注-调用取消关注接口
							new Thread(new ConcernRunnable(false)).start();
						} else {// +关注-调用关注接口
							new Thread(new ConcernRunnable(true)).start();
						}
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.network_unusable), screenWidth);
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	private class TouchViewListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				hideSoftInput();
				break;
			default:
				break;
			}

			// Returning false leaves the touch unconsumed, so views beneath still receive it.
			return false;
		}
	}
}
