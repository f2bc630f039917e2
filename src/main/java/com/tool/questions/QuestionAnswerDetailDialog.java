/*
 * Shows one question in a full-screen dialog and offers a bottom sheet to forward it to chat or to
 * add it to or remove it from a notebook. showDialog builds the dialog and wraps the given JSON
 * object in questionList, which MyItemAdapter renders as a row of web views for content,
 * knowledge, analysis and answer. Network calls run on worker threads, decrypt the server reply
 * and send messages to MyHandler, so toasts, list reloads, the options sheet and
 * QuestionRefreshListener callbacks run on the handler's thread. Downloaded images go into bmpMap,
 * lockSet stops repeat downloads of a URL already in flight, and the bitmaps are recycled when the
 * dialog is dismissed.
 */
package com.tool.questions;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.chat.ChatInfo;
import com.community.chat.ShareChatListSemiDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.TeenagerUtil;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAnswerDetailDialog {
	
	private CommunityActivity mActivity;
	
	private int screenWidth;
	private int screenHeight;
	private int titleMarginTop;
	private int titleH;
	private int navigationBarH;
	private String myPhone;
	private float optionTxtSize;
	
	private Dialog mDialog;
	private MyHandler myHandler;
	private MyItemAdapter myItemAdapter;
	private final int MSG_RELOAD = 1;
	private final int MSG_TOAST = 2;
	private final int MSG_SHOW_OPTIONS = 3;
	private final int MSG_REFRESH_NOTEBOOK = 4;
	/**
	 * Notified through MSG_REFRESH_NOTEBOOK after a successful add or remove; when null the
	 * message is simply ignored.
	 */
	private QuestionRefreshListener mQuestionRefreshListener = null;
	/**
	 * Backing data for MyItemAdapter; showDialog replaces it with a one-element array on each
	 * call, so the adapter has one row and position 0 is also the last row.
	 */
	private JSONArray questionList;
	/**
	 * Re-read on every showDialog call; when true, getView loads the answer_hint string into the
	 * answer web view instead of the answer itself.
	 */
	private boolean teenager = false;
	private boolean isVerifiedAndAdult = false;
	/**
	 * Image URL to downloaded bitmap; runGetImg fills it from worker threads, MyImageGetter reads
	 * it, and MyDismiss recycles every stored bitmap.
	 */
	private Map<String, Bitmap> bmpMap = new HashMap<String, Bitmap>();
	/**
	 * URLs whose download is in flight; a URL is added before its thread starts and removed in
	 * runGetImg's finally block, so a failed download can be started again on a later lookup.
	 */
	private CopyOnWriteArraySet<String> lockSet = new CopyOnWriteArraySet<String>();
	/**
	 * Storage credentials cached across downloads; runGetImg fetches both when either is empty,
	 * and volatile lets a value written by one download thread be seen by the next.
	 */
	private volatile String baiduKey1 = "";
	private volatile String baiduKey2 = "";
	private ZoomImgDialog.DialogDismissListener mDialogDismiss = null;

	public QuestionAnswerDetailDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleMarginTop = mActivity.titleMarginTop;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		myPhone = mActivity.mUserPhone;
		
		// Scales the option text with the app text-size setting: 1, 2 and 3 give 3.1%, 3.3% and
		// 3.6% of screen width, and any other value gives 3.8%; on a 1080 px screen, setting 2
		// gives 35.64 px.
		optionTxtSize = (MyApplication.appTxtSize == 1) ? (screenWidth*0.031f) : (MyApplication.appTxtSize == 2 ? (screenWidth*0.033f) : (MyApplication.appTxtSize == 3 ? (screenWidth*0.036f) : (screenWidth*0.038f)));
		
		// Handler() binds to the Looper of the thread running this constructor, so every message
		// below is handled on that thread.
		myHandler = new MyHandler(this);
	}
	
	public void setQuestionRefreshListener(QuestionRefreshListener mQuestionRefreshListener) {
		this.mQuestionRefreshListener = mQuestionRefreshListener;
	}
	
	/**
	 * Holds the dialog object weakly, so queued messages do not keep it alive after it is no
	 * longer referenced.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<QuestionAnswerDetailDialog> reference;
		MyHandler(QuestionAnswerDetailDialog d) {
			this.reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null once the dialog object has been collected; the message is then dropped.
			QuestionAnswerDetailDialog d = reference.get();
			if (null != d) {
				d.handleMy(msg);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void handleMy(Message msg) {
		try{
			switch (msg.what) {
			case MSG_RELOAD:
				// Sent by runGetImg after a bitmap is stored, so the rows are redrawn and can pick
				// up the new image.
				myItemAdapter.notifyDataSetChanged();
				break;
				
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
				
			case MSG_SHOW_OPTIONS:
				JSONObject answerJo = (JSONObject) msg.obj;
				// arg1 is 1 exactly when the server reply had exists true, as set in
				// GetCollectInfoCallback.
				showOptionDialog(answerJo, (msg.arg1 == 1) ? true : false);
				break;
				
			case MSG_REFRESH_NOTEBOOK:
				if (mQuestionRefreshListener != null) {
					mQuestionRefreshListener.refreshNotebook();
				}
				break;
			}
		}catch(Exception e){}
	}
	
	@TargetApi(Build.VERSION_CODES.N)
	public void showDialog(JSONObject answerJo) {
		try{
		// A call made while the flag is set does nothing at all, including not resetting
		// questionList.
		if (!MyApplication.isShowingDialog) {
			teenager = TeenagerUtil.getTeenagerMode(mActivity, myPhone);
			isVerifiedAndAdult = MyImageInfoHelper.isVerifiedAndAdult(mActivity, myPhone);
			
			// Set before any view is built, so a second call made during construction is refused.
			MyApplication.isShowingDialog = true;
			MyClickListener l = new MyClickListener();
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_answer, null, true);
			
			LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.dialog_answer_main_container);
			ImageView hideImg = (ImageView) mLayout.findViewById(R.id.dialog_answer_img_hide_btn);
			int p = (int) (screenWidth * 0.03f), ph = (int) (screenWidth * 0.025f), hideImgMT = (int) (screenWidth * 0.065f);
			ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
			params2.height = (int) (screenWidth * 0.07f);
			params2.width = (int) (screenWidth * 0.12f);
			params2.topMargin = hideImgMT;
			params2.bottomMargin = (int) (screenWidth * 0.025f);
			hideImg.setLayoutParams(params2);
			hideImg.setPadding(p, ph, p, ph);
			hideImg.setOnClickListener(l);
			
			// The width term is always zero, so the list height is the screen height minus the
			// title margin, e.g. 2340 - 80 = 2260 px.
			int mListViewH = screenHeight - titleMarginTop - (int) (screenWidth * 0.0f);
			RelativeLayout mlLayout = (RelativeLayout) mView.findViewById(R.id.dialog_answer_main_lyt);
			PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) mlLayout.findViewById(R.id.dialog_answer_scroll);
			mPullLyt.setHeadMode(5, screenWidth, mListViewH);
			
			// A fresh array per call, so the previous question does not remain as a second row.
			questionList = new JSONArray();
			questionList.put(answerJo);
			myItemAdapter = new MyItemAdapter();
			ListView mListView = (ListView) mPullLyt.findViewById(R.id.dialog_answer_listview);
			mListView.setAdapter(myItemAdapter);
			mListView.setDividerHeight(0);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();

			params.height = mListViewH;

			mListView.setLayoutParams(params);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));

			// ----- set dialog -----
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			// MyDismiss forwards to the external dismiss listener and recycles downloaded bitmaps.
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			// The dialog is shown before its window attributes are changed; width, soft-input mode
			// and flags are applied to the window that show created.
			mDialog.show();

			Window dialogWindow = mDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (1.0f * screenWidth); // 设置宽度
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialogWindow.setAttributes(lp);

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					dialogWindow.setStatusBarColor(Color.TRANSPARENT);
					// The window now draws under the status bar, so the hide button is pushed down
					// by titleMarginTop; with 80 px and 0.065 × 1080 = 70 px the top margin
					// becomes 150 px.
					params2.topMargin = titleMarginTop + hideImgMT;
					hideImg.setLayoutParams(params2);
				}
			} catch (Exception e) {
			}
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim13); // 添加窗口动画
			// The 333 ms timer task is scheduled only on the success path; isShowingDialog stays
			// true at least until it runs.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}}catch(Exception e){MyApplication.isShowingDialog = false;}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class ClickBtnListener implements View.OnClickListener {
		private JSONObject answerJo;
		
		ClickBtnListener(JSONObject answerJo) {
			this.answerJo = answerJo;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();

				switch (v.getId()) {
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Runs runGetCollectInfo on whatever thread executes it, holding the dialog weakly; the reply
	 * eventually opens the options sheet through MSG_SHOW_OPTIONS.
	 */
	private static class GetCollectInfoRunnable implements Runnable {
		private JSONObject answerJo;
		private WeakReference<QuestionAnswerDetailDialog> reference;
		
		GetCollectInfoRunnable(JSONObject answerJo, QuestionAnswerDetailDialog mQuestionAnswerDetailDialog) {
			this.answerJo = answerJo;
			this.reference = new WeakReference<QuestionAnswerDetailDialog>(mQuestionAnswerDetailDialog);
		}

		@Override
		public void run() {
			reference.get().runGetCollectInfo(answerJo);
		}
	}
	
	/**
	 * Posts the question id with flag "5", the phone and a security key derived from the phone;
	 * the callback keeps answerJo so the options sheet can act on the same question. A missing
	 * "id" throws and ends the request silently.
	 */
	private void runGetCollectInfo(JSONObject answerJo) {
		try {
			String questionId = answerJo.getString("id");
			HttpClient httpClient1 = new HttpClient();
			HttpParams param = new HttpParams();
			param.put("id", questionId);
			param.put("flag", "5");
			param.put("phone", myPhone);
			param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
			httpClient1.post("https://service.example/memory/question", param, new GetCollectInfoCallback(answerJo), null);
		} catch (Exception e) {}
	}
	
	private class GetCollectInfoCallback extends HttpStringCallback {
		JSONObject answerJo;
		
		GetCollectInfoCallback(JSONObject answerJo) {
			this.answerJo = answerJo;
		}
		
		@Override
		protected void onSuccess(String response) {
			try {
				String result = EncryptionUtil.decryptByAES(response, "AES_KEY_PLACEHOLDER");
				JSONObject mJO = (JSONObject) new JSONObject(result).get("question");
				String mStatus = mJO.getString("status");
				boolean exists = mJO.getBoolean("exists");
				if ("5200".equals(mStatus)) {
					Message msg = new Message();
					msg.what = MSG_SHOW_OPTIONS;
					msg.obj = answerJo;
					msg.arg1 = (exists) ? 1 : 0;
					myHandler.sendMessage(msg);
				}
			} catch (Exception e) {}
		}

		@Override
		protected void onFailure(Throwable error) {}
	}
	
	/**
	 * Builds a bottom sheet of option rows for answerJo; exists decides whether the add row or the
	 * remove row appears.
	 */
	private void showOptionDialog(final JSONObject answerJo, boolean exists) {
		try{
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			
			int containerMT = (int)(screenWidth*0.100f), containerMB = (int)(screenWidth*0.120f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			float txtSize = optionTxtSize;
			// This local dialog shadows the mDialog field, so dismissing the sheet leaves the main
			// question dialog open.
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			
			int p = (int) (screenWidth * 0.06f);
			// Used as the icon's left margin and the text's right padding, insetting each row by
			// 30% of width on both sides, e.g. 324 px on a 1080 px screen.
			int pW = (int)(screenWidth*0.300f);
			
			int iconImgL = (int)(screenWidth*0.055f);
			int iconImgMR = (int)(screenWidth*0.030f);
			float alpha = 0.8f;
			// Always shows row 1 plus exactly one of rows 2 and 3: exists false gives rows 1 and
			// 2, exists true gives rows 1 and 3.
			for (int i = 1; i < 4; i++) {
				if (i == 1 || (!exists && i == 2) || (exists && i == 3)) {
					LinearLayout innerLyt = new LinearLayout(mActivity);
					LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
					innerLyt.setLayoutParams(innerLytParams);
					innerLyt.setOrientation(LinearLayout.HORIZONTAL);
					
					ImageView iconImg = new ImageView(mActivity);
					LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
					iconImgParams.gravity = Gravity.CENTER_VERTICAL;
					iconImgParams.rightMargin = iconImgMR;
					iconImgParams.leftMargin = pW;
					iconImg.setLayoutParams(iconImgParams);
					iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					iconImg.setAlpha(alpha);
					
					TextView textView = new TextView(mActivity);
					textView.setTextColor(0xFF333333);
					textView.setPadding(0, p, pW, p);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
					textView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER_VERTICAL;
					textView.setLayoutParams(params);
					textView.setAlpha(0.8f);
					textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					
					switch(i) {
					case 1: 
						iconImg.setImageResource(R.drawable.question_option_icon1);
						textView.setText("转发到聊天");
						break;
						
					case 2:
						iconImg.setImageResource(R.drawable.question_option_icon2);
						textView.setText("收藏到笔记");
						break;
						
					case 3: 
						iconImg.setImageResource(R.drawable.question_option_icon3);
						textView.setText("取消此收藏");
						break;
					}
					
					// The loop index becomes the listener's flag, so case numbers in
					// OptionListener match the row numbers here.
					innerLyt.setOnClickListener(new OptionListener(i, answerJo, mDialog));
					innerLyt.setOnTouchListener(myVwTouchListener);
					
					innerLyt.addView(iconImg);
					innerLyt.addView(textView);
					container.addView(innerLyt);
				}
			}

			mView.setClickable(true);
			mView.setOnTouchListener(myVwTouchListener);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();

			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (1.0f * screenWidth);
			// Pins the sheet to the bottom of the screen at full width.
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// On API 21+ the sheet draws behind the navigation bar, so its height is added
					// to the bottom margin, e.g. 126 + 0.12 × 1080 = 126 + 129 = 255 px.
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch(Exception e){}
	}
	
	/**
	 * Handles a tap on an option row; flag 1 forwards to chat, 2 adds to the notebook and 3
	 * removes from it.
	 */
	private class OptionListener implements View.OnClickListener {
		private int flag;
		private JSONObject answerJo;
		private Dialog mDialog;
		
		OptionListener(int flag, JSONObject answerJo, Dialog mDialog) {
			this.flag = flag;
			this.answerJo = answerJo;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				
				// The sheet is closed before the action, and the reference is cleared so a second
				// tap does not dismiss it again.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				
				switch (flag) {
				// Sends only the question id as chat content, with the content type 15 set on both
				// the ChatInfo and the share dialog.
				case 1:
					String questionId = answerJo.getString("id");
					ChatInfo mChatInfo = new ChatInfo(15, "", "");
					mChatInfo.setContent(questionId);
					
					ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
					mShareChatListSemiDialog.setChatInfo(mChatInfo);
					mShareChatListSemiDialog.setContentType(15);
					mShareChatListSemiDialog.showDialog();
					break;
					
				case 2:
					// The network call runs on a new thread so the click handler returns at once.
					new Thread(new CollectRunnable(answerJo, true, QuestionAnswerDetailDialog.this)).start();
					break;
					
				case 3:
					new Thread(new CollectRunnable(answerJo, false, QuestionAnswerDetailDialog.this)).start();
					break;
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Runs runCollect with the add-or-remove choice, holding the dialog weakly.
	 */
	private static class CollectRunnable implements Runnable {
		private JSONObject answerJo;
		boolean add;
		private WeakReference<QuestionAnswerDetailDialog> reference;
		
		CollectRunnable(JSONObject answerJo, boolean add, QuestionAnswerDetailDialog mQuestionAnswerDetailDialog) {
			this.answerJo = answerJo;
			this.add = add;
			this.reference = new WeakReference<QuestionAnswerDetailDialog>(mQuestionAnswerDetailDialog);
		}

		@Override
		public void run() {
			reference.get().runCollect(answerJo, add);
		}
	}
	
	/**
	 * Adding sends the whole question JSON text with flag "3"; removing sends only its id with
	 * flag "4"; both carry the phone and its security key, and the reply goes to
	 * CollectInfoCallback.
	 */
	private void runCollect(JSONObject answerJo, boolean add) {
		try {
			HttpClient httpClient1 = new HttpClient();
			HttpParams param = new HttpParams();
			if (add) {
				param.put("question", answerJo.toString());
				param.put("flag", "3");
			} else {
				String questionId = answerJo.getString("id");
				param.put("id", questionId);
				param.put("flag", "4");
			}
			param.put("phone", myPhone);
			param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
			httpClient1.post("https://service.example/memory/question", param, new CollectInfoCallback(add), null);
		} catch (Exception e) {}
	}
	
	private class CollectInfoCallback extends HttpStringCallback {
		boolean add;
		
		CollectInfoCallback(boolean add) {
			this.add = add;
		}
		
		@Override
		protected void onSuccess(String response) {
			try {
				String result = EncryptionUtil.decryptByAES(response, "AES_KEY_PLACEHOLDER");
				String mStatus = ((JSONObject) new JSONObject(result).get("question")).getString("status");

				if ("5200".equals(mStatus)) {
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = (add) ? "收藏成功" : "取消收藏";
					myHandler.sendMessage(msg);
					
					myHandler.sendEmptyMessage(MSG_REFRESH_NOTEBOOK);
				}
			} catch (Exception e) {}
		}

		@Override
		protected void onFailure(Throwable error) {
		}
	}
	
	/**
	 * View references looked up once per inflated row and stored as the row view's tag, so reused
	 * rows skip findViewById.
	 */
	private final class MyHolder {
		ImageView btn;
		RelativeLayout container;
		LinearLayout contentContainer;
		TextView title1, title2, title3, title4;
		WebView content1, content2, content3, content4;
		
		LinearLayout answerBtnLyt;
		ImageView answerBtnIcon;
		TextView answerBtnTxt;
	}
	
	private class MyItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return (questionList.length());
		}

		@Override
		public Object getItem(int position) {
			Object jo = null;
			try {
				jo = questionList.getJSONObject(position);
			} catch (Exception e) {}
			return (jo);
		}

		@Override
		public long getItemId(int position) {
			return (position);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			try {
				JSONObject answerJo = questionList.getJSONObject(position);
				 
				MyHolder myHolder;
				if (v != null) {
					myHolder = (MyHolder) v.getTag();
				} else {
					myHolder = new MyHolder();
					v = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_question, null);
					
					int btnL = (int)(screenWidth*0.090f);
					final int p = (int)(screenWidth*0.017f);
					
					LinearLayout btnLyt = (LinearLayout) v.findViewById(R.id.listvw_item_question_btn_lyt);
					ViewGroup.MarginLayoutParams btnLytParams = (ViewGroup.MarginLayoutParams) btnLyt.getLayoutParams();
					btnLytParams.setMargins(0, (int)(screenWidth*0.025f), (int)(screenWidth*0.025f), 0);
					btnLyt.setLayoutParams(btnLytParams);
					myHolder.btn = (ImageView) btnLyt.findViewById(R.id.listvw_item_question_btn);
					ViewGroup.MarginLayoutParams btnParams = (ViewGroup.MarginLayoutParams) myHolder.btn.getLayoutParams();
					btnParams.width = btnL;
					btnParams.height = btnL;
					myHolder.btn.setLayoutParams(btnParams);
					myHolder.btn.setPadding(p, p, p, p);
					
					myHolder.container = (RelativeLayout) v.findViewById(R.id.listvw_item_question_outter_container);
					int answerLytMW = (int)(screenWidth*0.025f);
					ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) myHolder.container.getLayoutParams();
					containerParams.setMargins(answerLytMW, (int)(screenWidth*0.040f), answerLytMW, (int)(screenWidth*0.020f));
					myHolder.container.setLayoutParams(containerParams);
					myHolder.contentContainer = (LinearLayout) myHolder.container.findViewById(R.id.listvw_item_question_container);
					
					myHolder.title1 = (TextView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_title1);
					myHolder.content1 = (WebView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_content1);
					
					myHolder.title2 = (TextView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_title2);
					myHolder.content2 = (WebView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_content2);
					
					myHolder.title3 = (TextView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_title3);
					myHolder.content3 = (WebView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_content3);
					
					myHolder.title4 = (TextView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_title4);
					myHolder.content4 = (WebView) myHolder.contentContainer.findViewById(R.id.listvw_item_question_content4);
					
					// An empty tag means the first bind never matches a question id, so the web
					// views load at least once.
					myHolder.title1.setTag("");
					setWebView(myHolder.content1);
					setWebView(myHolder.content2);
					setWebView(myHolder.content3);
					setWebView(myHolder.content4);
					
					int txtPW = (int)(screenWidth*0.050f), txtPT1 = (int)(screenWidth*0.065f);
					float txtSize1 = 0.040f * screenWidth;

					myHolder.title1.setTextColor(0xFF000000);
					myHolder.title1.setPadding(txtPW, (int)(screenWidth*0.08f), txtPW, 0);
					myHolder.title1.setText("题目");
					myHolder.title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
					myHolder.title1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					
					myHolder.title2.setTextColor(0xFF000000);
					myHolder.title2.setPadding(txtPW, txtPT1, txtPW, 0);
					myHolder.title2.setText("知识点");
					myHolder.title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
					myHolder.title2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

					myHolder.title3.setTextColor(0xFF000000);
					myHolder.title3.setPadding(txtPW, txtPT1, txtPW, 0);
					myHolder.title3.setText("解析");
					myHolder.title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
					myHolder.title3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					
					myHolder.title4.setTextColor(0xFF000000);
					myHolder.title4.setPadding(txtPW, txtPT1, txtPW, 0);
					myHolder.title4.setText("参考解答");
					myHolder.title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
					myHolder.title4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					
					myHolder.answerBtnLyt = (LinearLayout) myHolder.contentContainer.findViewById(R.id.listvw_item_question_answer_btn_lyt);
					myHolder.answerBtnIcon = (ImageView) myHolder.answerBtnLyt.findViewById(R.id.listvw_item_question_answer_btn_icon);
					myHolder.answerBtnTxt = (TextView) myHolder.answerBtnLyt.findViewById(R.id.listvw_item_question_answer_btn_txt);
					
					v.setTag(myHolder);
				}
				
				// A new listener on each bind, so clicks refer to the question currently shown in
				// this row.
				ClickBtnListener mClickBtnListener = new ClickBtnListener(answerJo);
				myHolder.answerBtnLyt.setOnClickListener(mClickBtnListener);
				myHolder.btn.setOnClickListener(mClickBtnListener);
				
				// getString throws when any of these keys is missing; the catch then returns the
				// row as inflated or as previously bound.
				String content = answerJo.getString("content");
				String knowledge = answerJo.getString("knowledge");
				String analysis = answerJo.getString("analysis");
				String answer = answerJo.getString("answer");
				
				// An empty field hides both its title and its web view, and that visibility also
				// decides below whether the field is loaded.
				myHolder.title2.setVisibility((knowledge.isEmpty()) ? View.GONE : View.VISIBLE);
				myHolder.content2.setVisibility((knowledge.isEmpty()) ? View.GONE : View.VISIBLE);
				
				myHolder.title3.setVisibility((analysis.isEmpty()) ? View.GONE : View.VISIBLE);
				myHolder.content3.setVisibility((analysis.isEmpty()) ? View.GONE : View.VISIBLE);
				
				myHolder.title4.setVisibility((answer.isEmpty()) ? View.GONE : View.VISIBLE);
				myHolder.content4.setVisibility((answer.isEmpty()) ? View.GONE : View.VISIBLE);
				
				String questionId = answerJo.getString("id");
				// only reload the web views when the row shows a different question
				if (!(questionId).equals(myHolder.title1.getTag())) {
					// loadDataWithBaseURL restarts a page load each time it is called, so reloads
					// happen only when the row's question id changes.
					myHolder.title1.setTag(questionId);
					myHolder.content1.loadDataWithBaseURL("", handleHtmlStr(content), "text/html", "UTF-8", "");
					if (myHolder.title2.getVisibility() == View.VISIBLE) {
						myHolder.content2.loadDataWithBaseURL("", handleHtmlStr(knowledge), "text/html", "UTF-8", "");
					}
					if (myHolder.title3.getVisibility() == View.VISIBLE) {
						myHolder.content3.loadDataWithBaseURL("", handleHtmlStr(analysis), "text/html", "UTF-8", "");
					}
					if (myHolder.title4.getVisibility() == View.VISIBLE) {
						// In teenager mode the answer section shows the answer_hint string, though
						// it still appears only when the real answer is non-empty.
						if (teenager) {
							myHolder.content4.loadDataWithBaseURL("", handleHtmlStr(mActivity.getString(R.string.answer_hint)), "text/html", "UTF-8", "");
						} else {
							myHolder.content4.loadDataWithBaseURL("", handleHtmlStr(answer), "text/html", "UTF-8", "");
						}
					}
				}

				// The last row gets a bottom margin of half the screen width (540 px on a 1080 px
				// screen), so it can scroll well above the bottom edge; other rows keep 2%.
				if (position == questionList.length() - 1) {
					ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) myHolder.container.getLayoutParams();
					containerParams.bottomMargin = (int)(screenWidth*0.500f);
					myHolder.container.setLayoutParams(containerParams);
				} else {
					ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) myHolder.container.getLayoutParams();
					containerParams.bottomMargin = (int)(screenWidth*0.020f);
					myHolder.container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {}
			
			return (v);
		}
	}
	
	/**
	 * Sets a web view to 88% of screen width with vertical margins, and enables JavaScript because
	 * the page from handleHtmlStr loads a script.
	 */
	private void setWebView(WebView mWebView) {
		try{
			ViewGroup.MarginLayoutParams mWebViewParams = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
			mWebViewParams.width = (int)(screenWidth*0.880f);
			mWebViewParams.setMargins(0, (int)(screenWidth*0.035f), 0, (int)(screenWidth*0.035f));
			mWebView.setLayoutParams(mWebViewParams);
			
			WebSettings mWebSettings = mWebView.getSettings();
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setLoadsImagesAutomatically(true);
		}catch(Exception e){}
	}
	
	// wraps the content in a page that loads MathJax
	private String handleHtmlStr(String content) {
		// The content is placed into the div without escaping, so it is parsed as HTML; "x^2"
		// becomes the body text of div id "math" on a light grey background.
		return ("<html><head><style>*{  }</style><script src=\"https://cdn.bootcdn.net/ajax/libs/mathjax/3.2.2/es5/tex-mml-chtml.min.js\"></script></head><body style='background-color:#f0f0f0'><div id=\"math\">" + content + "</div></body><script type=\"text/javascript\"></script></html>");
	}
	
	/**
	 * Turns TeX-like text into plain display text: named commands become symbols, remaining
	 * backslashes are removed, and $$...$$ spans become bold.
	 */
	private String handleStr(String content) {
		String displayContent = content;
		try{
			// Named commands are replaced before all backslashes are stripped, so "90^{\circ}"
			// first becomes "90^{circ}" and then "90°".
			displayContent = content.trim()
					.replace("\\triangle", "△").replace("\\times", "*")
					.replace("\\angle", "∠").replace("\\sim", "∽")
					.replace("\\omega", "ω").replace("\\Omega", "Ω")
					.replace("\\alpha", "α").replace("\\beta", "β")
					.replace("\\gamma", "γ").replace("\\varphi", "φ")
					.replace("\\pi", "π").replace("\\theta", "θ")
					.replace("\\mu", "μ").replace("\\delta", "δ")
					.replace("\\Delta", "Δ").replace("\\lambda", "λ")
					.replace("\\rho", "ρ")
					
					.replace("\\lbrack", "[").replace("\\rbrack", "]")
					.replace("middle|", "|").replace("left.", " ")
					.replace("right.", " ")
					.replace("\\", "")
					
					.replace("^ { circ }", "°").replace("^{circ}", "°")
					.replace("^ { prime }", "'").replace("^{prime}", "'")
					;
			
			// The lazy group pairs each $$ with the next one, so "$$a$$ and $$b$$" becomes
			// "<strong>a</strong> and <strong>b</strong>".
			Pattern pattern = Pattern.compile("\\${2}(.+?)\\${2}");
			displayContent = pattern.matcher(displayContent).replaceAll("<strong>$1</strong>");
		}catch(Exception e){
			// On failure the error message is toasted and the input is returned unchanged.
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
		return displayContent;
	}
	
	/**
	 * Only the hide button is handled; it vibrates and dismisses the main dialog, which triggers
	 * MyDismiss.
	 */
	private class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.dialog_answer_img_hide_btn:

					new VibratorUtil(mActivity).startVibrator();

					// Cleared after dismissing so a second tap cannot dismiss again.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					
					break;
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Runs on any dismissal, whether from the hide button, the back key or a touch outside.
	 */
	private class MyDismiss implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				if (mDialogDismiss != null) {
					mDialogDismiss.dismiss();
				}

				// Recycled bitmaps are unusable afterwards, so anything still drawing them must be
				// gone by this point.
				for (Bitmap bmp : bmpMap.values()) {
					if (bmp != null) {
						bmp.recycle();
					}
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Supplies inline images for Html text: a cached bitmap when present, otherwise a transparent
	 * placeholder while the download starts.
	 */
	private class MyImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {

			Drawable drawable = null;

			if (bmpMap.containsKey(source)) {
				drawable = new BitmapDrawable(mActivity.getResources(), bmpMap.get(source));
				// Doubles the intrinsic size, caps the width at 70% of the screen and scales the
				// height to match; intrinsic 500×300 on a 1080 px screen gives 1000×600, capped to
				// 756 wide and 600 × 756 / 1000 = 453 high.
				int w = (int) (drawable.getIntrinsicWidth() * 2.0f);
				int h = (int) (drawable.getIntrinsicHeight() * 2.0f);
				w = Math.min((int) (screenWidth * 0.700f), w);
				h = h * w / (int) (drawable.getIntrinsicWidth() * 2.0f);
				drawable.setBounds(0, 0, w, h);
			} else {

				// A 30×30 transparent placeholder keeps layout going until the real image arrives
				// and MSG_RELOAD redraws the list.
				Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				canvas.drawColor(Color.TRANSPARENT);

				drawable = new BitmapDrawable(mActivity.getResources(), bmp);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

				// Starts at most one download per URL while its entry stays in lockSet.
				if (!lockSet.contains(source)) {
					lockSet.add(source);
					new Thread(new GetImgRunnable(source, QuestionAnswerDetailDialog.this)).start();
				}
			}

			return drawable;

		}
	}
	
	private static class GetImgRunnable implements Runnable {
		private String url;
		private WeakReference<QuestionAnswerDetailDialog> reference;

		GetImgRunnable(String url, QuestionAnswerDetailDialog d) {
			this.url = url;
			this.reference = new WeakReference<>(d);
		}

		@Override
		public void run() {
			reference.get().runGetImg(url);
		}
	}
	
	/**
	 * Downloads an image, caches it and triggers a reload, then uploads a PNG copy to object
	 * storage; lockSet is cleared for the URL however this ends.
	 */
	private void runGetImg(String url) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			Bitmap mBmp = GetDataFromServer.getImageFromServer(url, screenWidth);

			if (mBmp != null) {
				// Stored before the reload message is sent, so the redraw finds the bitmap.
				bmpMap.put(url, mBmp);
				myHandler.sendEmptyMessage(MSG_RELOAD);
				
				// upload a copy of the downloaded image to BOS storage
				byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				mBmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				
				BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
				// Credentials are fetched from the server only when one of them is still empty,
				// then reused by later downloads.
				if ((baiduKey1.isEmpty()) || (baiduKey2.isEmpty())) {
					String requestURL = "https://service.example/memory/baiduyunkey";
					String result = GetDataFromServer.getAesStringFromServer(requestURL);
					
					JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("baiduyun");
					baiduKey1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
					baiduKey2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
				}
				// The object name is the MD5 of the URL, so the same URL always maps to the same
				// object name.
				String imgName = MyAppSecurityUtil.getStringMD5(url) + ".jpg";
				final BosClient mBosClient = mSaveImageUtil.createBosClient("bj.bcebos.com", baiduKey1,baiduKey2);
				mSaveImageUtil.putObject(mBosClient, imgName, byteArrayOutputStream.toByteArray(), "questionimg2");
			}
		} catch (Exception e) {
		} finally {
			// Removing the URL even on failure lets a later image lookup start a new download.
			lockSet.remove(url);
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.close();
				} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Called by MyDismiss whenever the main dialog is dismissed.
	 */
	public void setDialogDismissListener(ZoomImgDialog.DialogDismissListener mDialogDismiss) {
		this.mDialogDismiss = mDialogDismiss;
	}
	
	/**
	 * Implemented by the caller to reload its notebook after a successful add or remove.
	 */
	public interface QuestionRefreshListener {
		public void refreshNotebook();
	}
	
}
