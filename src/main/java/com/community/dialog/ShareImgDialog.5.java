package com.community.dialog;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.LimitedWordsUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.MyTopicInputFilter;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareImgDialog {

	private CommunityActivity mActivity;
	private MyHandler mHandler;
	private Bitmap myBitmap;
	private String videoLocalPath = "";
	private int durationUs = 0;
	private String imageName;
	private String sendStatus, topicContent, customedDescStr;
	private ArrayList<String> limitedWord, allowedWord;

	private volatile boolean shareFlag;

	private ImageView deleteTopicBtn;
	private ListView mListView;
	private EditText editTopicTxt, editMyComment;
	private TopicAdapter mTopicAdapter;
	private AnimatorSet commentTemplateAnim;
	private RelativeLayout resultLyt;
	private LinearLayout bottomEmojiLyt;
	private int screenWidth, screenHeight;

	private boolean topicFixed;

	/**
	 * Every worker holds the dialog weakly, so a running background thread does not by itself keep
	 * the dialog reachable.
	 */
	private static class GetImageNameRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public GetImageNameRunnable(ShareImgDialog v) {
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().getImgName();
		}
	}

	private static class Send2CmntyRunnable implements Runnable {

		String comment;
		private WeakReference<ShareImgDialog> reference;

		Send2CmntyRunnable(String c, ShareImgDialog v) {
			comment = c;
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().send2Community(comment);
		}
	}

	private static class PutImage2LocalRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public PutImage2LocalRunnable(ShareImgDialog v) {
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().putImg2Local();
		}
	}

	private static class PutVideo2LocalRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public PutVideo2LocalRunnable(ShareImgDialog v) {
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().putVideo2Local();
		}
	}

	private void putVideo2Local() {
		try {
			int w = myBitmap.getWidth();
			int h = myBitmap.getHeight();
			int l = Math.max(w, h);
			int s = Math.min(w, h);
			// The target length is the longer side scaled by usrImgCacheW over the shorter side.
			// For example, 1080x1920 with usrImgCacheW 360 gives 360*1920/1080 = 640.
			Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(myBitmap,
					(mActivity.usrImgCacheW * l) / s);
			// Upload branches by whether a video path was set: with a video, the cover is cached
			// locally and posted alongside the video. Any failure here, such as a zero-sized
			// bitmap or a name shorter than four characters, is swallowed and nothing is cached.
			HandleLocalBitmap.writeImgFile(mActivity,
					".usrImg." + imageName, scaledBmp,
					Bitmap.CompressFormat.WEBP);

			// Drops the last four characters of imageName, a dot plus three-letter extension, and
			// appends ".mp4".
			String videoUrl = "https://video-cdn.example/"
					+ imageName.substring(0, imageName.length() - 4) + ".mp4";

			// cached copy is named after the MD5 of the remote video URL
			String localFileName = "."
					+ MyAppSecurityUtil.getStringMD5(videoUrl) + ".mp4";
			String localFileNameTmp = localFileName + ".tmp";

			// The copy is given both a ".tmp" name and the final name in the downloads directory.
			MyFileUtil.copyfile(
					new File(videoLocalPath),
					new File(mActivity.getExternalFilesDir(
							Environment.DIRECTORY_DOWNLOADS), "/"
							+ localFileNameTmp), new File(
							mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
							"/" + localFileName));
		} catch (Exception e) {

		}
	}

	private void hideEmojiDialog() {
		try {
			if (bottomEmojiLyt.getVisibility() == View.VISIBLE) {
				Animation a = AnimationUtils.loadAnimation(mActivity,
						R.anim.dialog_exit_anim3);
				bottomEmojiLyt.startAnimation(a);
				// Hiding right after startAnimation still lets the exit animation play, because
				// views with a running animation are drawn even when invisible.
				bottomEmojiLyt.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sends a synthetic DEL press and release, so the field deletes the selection or the character
	 * before the cursor, exactly as a backspace key would.
	 */
	private void deleteEdittingChar() {
		try {
			int keyCode = KeyEvent.KEYCODE_DEL;
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			editMyComment.onKeyDown(keyCode, keyEventDown);
			editMyComment.onKeyUp(keyCode, keyEventUp);
		} catch (Exception e) {

		}
	}

	private static class GetTopicRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		private String keyword;

		public GetTopicRunnable(ShareImgDialog v, String keyword) {
			this.reference = new WeakReference<>(v);
			this.keyword = keyword;
		}

		@Override
		public void run() {
			reference.get().runGetTopic(keyword);
		}
	}

	public void setTopicFixed(String topic) {
		topicFixed = true;
		topicContent = topic;
	}

	private void showTopicResult() {
		if (resultLyt.getVisibility() != View.VISIBLE) {
			resultLyt.setVisibility(View.VISIBLE);
			AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(333);
			resultLyt.startAnimation(a);
		}
	}

	private void hideTopicResult() {
		if (resultLyt.getVisibility() == View.VISIBLE) {
			// Same order as the emoji panel: hide first, and the fade-out still draws while it
			// runs.
			resultLyt.setVisibility(View.INVISIBLE);
			AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(333);
			resultLyt.startAnimation(a);
		}
	}

	/**
	 * An empty keyword sends no query string, so the server returns its default list. Other
	 * keywords are URL-encoded as UTF-8. Only status "1600" posts the array to the handler as what
	 * 6. Any error leaves the current list as it is.
	 */
	private void runGetTopic(String keyword) {
		try {
			String requestURL = "https://topic-server.example/memory/topic"
					+ (keyword.isEmpty() ? "" : ("?keyword=" + URLEncoder
							.encode(keyword, "UTF-8")));
			String result = GetDataFromServer.getAesStringFromServer(requestURL);
			JSONObject mJO = (JSONObject) new JSONObject(result).get("topicList");
			if ("1600".equals(mJO.getString("status"))) {
				JSONArray topicList = mJO.getJSONArray("topicList");
				Message msg = new Message();
				msg.obj = topicList;
				msg.what = 6;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the topic picker. All sizes are fractions of screenWidth; at 1080 wide the edit field
	 * is 810x129 and the confirm button 73+20 = 93 square. topicContent must be non-null here, or
	 * setSelection throws and the outer catch drops the dialog without showing it.
	 */
	private void showEditTopicDialog() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_edit_my_topic, null, true);

			int hideImgPW = (int) (0.03f * screenWidth);
			int hideImgPH = (int) (0.025f * screenWidth);
			ImageView hideImg = (ImageView) mView
					.findViewById(R.id.dialog_edit_my_topic_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg
					.getLayoutParams();
			hideImgParams.height = (int) (0.07f * screenWidth);
			hideImgParams.width = (int) (0.12f * screenWidth);
			hideImgParams.topMargin = (int) (0.08f * screenWidth);
			hideImgParams.bottomMargin = (int) (0.066f * screenWidth);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);

			int topicIconL = (int) (0.03f * screenWidth);
			View topicIcon = (View) mView
					.findViewById(R.id.dialog_edit_my_topic_icon);
			ViewGroup.MarginLayoutParams topicIconParams = (ViewGroup.MarginLayoutParams) topicIcon
					.getLayoutParams();
			topicIconParams.width = topicIconL;
			topicIconParams.height = topicIconL;
			topicIconParams.leftMargin = (int) (0.05f * screenWidth);
			topicIcon.setLayoutParams(topicIconParams);

			int editTxtH = (int) (0.12f * screenWidth);
			int editNicknameTxtMW = (int) (0.015f * screenWidth);
			editTopicTxt = (EditText) mView
					.findViewById(R.id.dialog_edit_my_topic_edittxt);
			ViewGroup.MarginLayoutParams editTopicTxtParams = (ViewGroup.MarginLayoutParams) editTopicTxt
					.getLayoutParams();
			editTopicTxtParams.width = (int) (0.75f * screenWidth);
			editTopicTxtParams.height = editTxtH;
			editTopicTxt.setLayoutParams(editTopicTxtParams);
			editTopicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(0.031f * screenWidth));
			editTopicTxt.setPadding((int) (0.1f * screenWidth), 0, editNicknameTxtMW
					+ editTxtH, 0);
			editTopicTxt.setText(topicContent);
			editTopicTxt.setSelection(topicContent.length());
			editTopicTxt
					.setFilters(new InputFilter[] { new MyTopicInputFilter() });

			int deleteImgBtnP = (int) (0.018f * screenWidth);
			int deleteImgBtnL = (int) (0.07f * screenWidth);
			deleteTopicBtn = (ImageView) mView
					.findViewById(R.id.dialog_edit_my_topic_delete_btn);
			ViewGroup.MarginLayoutParams deleteImgBtnParams = (ViewGroup.MarginLayoutParams) deleteTopicBtn
					.getLayoutParams();
			deleteImgBtnParams.width = deleteImgBtnL;
			deleteImgBtnParams.height = deleteImgBtnL;
			deleteImgBtnParams.rightMargin = (int) (0.015f * screenWidth);
			deleteTopicBtn.setLayoutParams(deleteImgBtnParams);
			deleteTopicBtn.setPadding(deleteImgBtnP, deleteImgBtnP,
					deleteImgBtnP, deleteImgBtnP);
			deleteTopicBtn.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawable2(mActivity, R.drawable.edit_delete,
							1));
			if (topicContent.isEmpty())
				deleteTopicBtn.setVisibility(View.INVISIBLE);
			else
				deleteTopicBtn.setVisibility(View.VISIBLE);
			deleteTopicBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new VibratorUtil(mActivity).startVibrator();
					// Clearing the text also fires afterTextChanged, which reloads the default
					// topic list and hides this button.
					editTopicTxt.setText("");
					topicContent = "";
				}
			});

			ImageView confirmBtn = (ImageView) mView
					.findViewById(R.id.dialog_edit_my_topic_confirm_btn);
			int submitL = (int) (0.068f * screenWidth) + 20;
			int submitP = (int) (0.026f * screenWidth);
			ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn
					.getLayoutParams();
			confirmBtnParams.width = submitL;
			confirmBtnParams.height = submitL;
			confirmBtnParams.setMargins((int) (0.02f * screenWidth), 0, 0, 0);
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setPadding(submitP, submitP, submitP, submitP);
			confirmBtn.setAlpha(0.7f);

			resultLyt = (RelativeLayout) mView
					.findViewById(R.id.dialog_edit_my_topic_scroll_lyt);
			ViewGroup.MarginLayoutParams resultLytParams = (ViewGroup.MarginLayoutParams) resultLyt
					.getLayoutParams();
			resultLytParams.setMargins(0, (int) (0.058f * screenWidth), 0, 0);
			resultLyt.setLayoutParams(resultLytParams);
			PullRefreshLinearLayout mTopicPullLyt = (PullRefreshLinearLayout) resultLyt
					.findViewById(R.id.dialog_edit_my_topic_scroll);
			// The list fills the screen minus 0.35 of the width; for example, 1920 - 378 = 1542 on
			// a 1080x1920 screen.
			int mListViewH = screenHeight - ((int) (0.35f * screenWidth));
			mTopicPullLyt.setHeadMode(5, screenWidth, mListViewH);
			mTopicAdapter = new TopicAdapter();
			ListView mListView = (ListView) mTopicPullLyt
					.findViewById(R.id.dialog_edit_my_topic_listview);
			mListView.setAdapter(mTopicAdapter);
			mListView.setDividerHeight(0);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(
					mTopicPullLyt));
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView
					.getLayoutParams();
			mListViewParams.height = mListViewH;
			mListView.setLayoutParams(mListViewParams);
			editTopicTxt.addTextChangedListener(new TopicEditChangedListener());
			// The default list is requested before the dialog appears, so results can arrive while
			// it opens.
			new Thread(new GetTopicRunnable(this, "")).start();

			final Dialog dialog = new Dialog(mActivity, R.style.bottom_dialog);
			mTopicPullLyt
					.setOnRefreshListener(new MyTopicPullToRefreshListener(
							dialog));
			MyTopicListener myTopicListener = new MyTopicListener(dialog);
			hideImg.setOnClickListener(myTopicListener);
			confirmBtn.setOnClickListener(myTopicListener);
			dialog.setContentView(mView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			Window w = dialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			// The dialog sits at the bottom and leaves 0.195 of the width uncovered at the top;
			// for example, 1920 - 210 = 1710.
			lp.height = screenHeight - (int) (0.195f * screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= 21) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				} catch (Exception e) {}
			}
			w.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			w.setWindowAnimations(R.style.dialogWindowAnim3);

			editTopicTxt.requestFocus();
			// The keyboard request is delayed so the dialog window has been attached and focused.
			// A showSoftInput call on an unfocused view has no effect.
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editTopicTxt,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);

		} catch (Exception e) {

		}
	}

	private void showBigEditDialog() {
		try {
			BigEditDialog mBigEditDialog = new BigEditDialog(mActivity);
			mBigEditDialog
					.setModifyEditTxtListener(new MyModifyEditTxtListener());
			mBigEditDialog
					.showBottomDialog(false, editMyComment.getEditableText()
									.toString(), editMyComment.getSelectionStart(),
							editMyComment.getSelectionEnd(), 9);

		} catch (Exception e) {

		}
	}

	/**
	 * Cancels and drops the animator, so repeated calls do nothing.
	 */
	public void clearcommentTemplateAnim() {
		if (commentTemplateAnim != null) {
			commentTemplateAnim.cancel();
			commentTemplateAnim = null;
		}
	}

	/**
	 * The selection indices must lie within content. Otherwise setSelection throws after the text
	 * was already replaced, and the cursor is left where setText put it.
	 */
	private class MyModifyEditTxtListener implements
			BigEditDialog.ModifyEditTxtListener {
		@Override
		public void modify(String content, int selection1, int selection2) {
			try {
				editMyComment.setText(content);
				editMyComment.setSelection(selection1, selection2);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Only sendStatus "6000" allows sending; the other codes just show a toast. sendStatus,
	 * topicContent and customedDescStr must be non-null. Checks run in order: empty comment,
	 * blocked words in the comment, in the topic, then in the custom description, and the first
	 * failure stops the send.
	 */
	private void share2Community() {
		new VibratorUtil(mActivity).startVibrator();
		if ("6000".equals(sendStatus)) {
			String comment = StringUtil.removeExtraEnterAndSpace(
					editMyComment.getText().toString().trim());
			if (comment.isEmpty()) {
				MyToastUtil.showToast(mActivity,
						mActivity.getString(R.string.say_sth_pls), screenWidth);
			} else if (!LimitedWordsUtil.wordsPass(comment, limitedWord, allowedWord)) {
				MyToastUtil.showToast(mActivity,
						mActivity.getString(R.string.limited_words), screenWidth);
			} else if (!topicContent.isEmpty() && !LimitedWordsUtil.wordsPass(topicContent, limitedWord, allowedWord)) {
				MyToastUtil.showToast(mActivity,
						"请勿在话题中涉及敏感词汇", screenWidth);
			} else if (!customedDescStr.isEmpty() && !LimitedWordsUtil.wordsPass(customedDescStr, limitedWord, allowedWord)) {
				MyToastUtil.showToast(mActivity,
						"请勿在位置中涉及敏感词汇", screenWidth);
			} else {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					// shareFlag is read and written across threads. While it is true, further taps
					// start no new upload.
					if (!shareFlag) {
						if (!videoLocalPath.isEmpty() && durationUs > 0) {
							shareFlag = true;
							int w = myBitmap.getWidth();
							int h = myBitmap.getHeight();
							File file = new File(videoLocalPath);
							// Whole megabytes, truncated: a 35.9 MB file counts as 35 and passes
							// the limit.
							long fileSize = file.length() / 1024 / 1024;
							if (durationUs > 1000) {
								if (fileSize <= 35) {
									// The longer side may be at most twice the shorter: 1080x2160
									// passes, while 1080x2400 is rejected.
									if (Math.max(w, h) <= (2.0f * Math.min(w, h))) {
										// Local caching and the upload run on separate threads at
										// the same time, so neither waits for the other.
										new Thread(new PutVideo2LocalRunnable(ShareImgDialog.this)).start();
										new Thread(new SendVideo2CmntyRunnable(comment, ShareImgDialog.this)).start();
									} else {
										MyToastUtil.showToast(mActivity, "暂不支持该长宽比的视频", screenWidth);
									}
								} else {
									MyToastUtil.showToast(mActivity, "仅支持35M以下视频", screenWidth);
								}
							} else {
								MyToastUtil.showToast(mActivity, "请选择时长1s以上视频", screenWidth);
							}
						} else {
							shareFlag = true;
							new Thread(new PutImage2LocalRunnable(ShareImgDialog.this)).start();
							new Thread(new Send2CmntyRunnable(comment, ShareImgDialog.this)).start();
						}
					}
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		} else if ("6009".equals(sendStatus)) {
			MyToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_too_much), screenWidth);
		} else if ("6010".equals(sendStatus)) {
			MyToastUtil.showToast(mActivity,
					mActivity.getString(R.string.forbidden_to_share), screenWidth);
		} else if ("6008".equals(sendStatus)) {
			MyToastUtil.showToast(mActivity,
					mActivity.getString(R.string.shared_img_existed), screenWidth);
		} else if (sendStatus.isEmpty()) {
			new Thread(new GetImageNameRunnable(this)).start();
			MyToastUtil.showToast(mActivity, "网络不稳定", screenWidth);
		}
	}

	/**
	 * Touching or dragging the topic list hides the keyboard so it does not cover the results.
	 */
	private class MyTopicPullToRefreshListener implements
			PullRefreshLinearLayout.PullToRefreshListener {

		private Dialog dialog;

		MyTopicPullToRefreshListener(Dialog dialog) {
			this.dialog = dialog;
		}

		private void hideInput() {
			try {
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(dialog.getWindow()
							.getDecorView().getWindowToken(), 0);
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onRefresh() {
			//	do nothing
		}

		@Override
		public void onTouchDown() {
			hideInput();
		}

		@Override
		public void onTouchMove(MotionEvent event) {
			hideInput();
		}

		@Override
		public void onStop() {
			//	do nothing
		}

		@Override
		public void onTouchUp() {
		}
	}

	private class TopicEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Each edit starts a new fetch thread with the full current text. The delete button is
		 * animated with 0 when empty and 1 otherwise, matching the visibility chosen when the
		 * dialog opens.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String content = editTopicTxt.getEditableText().toString();
			if (content.isEmpty()) {
				new Thread(new GetTopicRunnable(ShareImgDialog.this, "")).start();
				ViewAnimUtil.animAppearOrHide(mActivity, deleteTopicBtn, 0);
			} else {
				new Thread(new GetTopicRunnable(ShareImgDialog.this, content)).start();
				ViewAnimUtil.animAppearOrHide(mActivity, deleteTopicBtn, 1);
			}
		}
	}

}
