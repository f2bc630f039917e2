/*
 * Runs a one-to-one conversation screen and the ways of sending into it. showDialog rebuilds the
 * views and the adapter each time it is called, loads the newest page from the local store into
 * mData (the list the adapter draws), and starts a thread that fetches both avatars. Each send
 * stores its row first, redraws through afterSend, and then sends over the socket. Images, videos
 * and files do the storing, uploading and sending on worker threads, and mark the row with status
 * 2 when a step throws. Results from other threads come back through MyHandler, whose queue
 * afterDismiss empties when the screen closes.
 */
package com.community.chat;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.SysEmojiViewAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.AlbumDialog;
import com.community.dialog.SysFileDialog;
import com.community.dialog.VideoDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.baidubce.services.bos.BosClient;
import com.gallabex.camera.MyChatTakeVideoCameraDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AudioUtils;
import com.my.other.EmojiUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyParamsUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PermissionsUtil;
import com.my.other.SelectOptionsDialog;
import com.my.other.TxtToVoiceUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.pelnoren.subtitle.BaiduTranslate;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one-to-one chat screen (layout dialog_chat), a full-screen dialog over CommunityActivity that
 * CommunityActivity.getChatDialog keeps as its only instance. It lists the conversation from
 * ChatInfoLocalHelper through ChatMsgAdapter, pages back through the history, and sends text, quotes,
 * emoji, images (ProcessImgDialog, burn-after-reading too), voice, videos, places and files over
 * MySocketClient, storing each message first so that it shows at once.
 */
public class ChatDialog {

	/** Request code of the camera photo taken for the chat. */
	public static final int REQUEST_CHAT_CAMERA = 6;

	/**
	 * Copied from the activity once, so the layout sizes and the socket client stay fixed for this
	 * object's whole life, across every conversation it shows.
	 */
	private final CommunityActivity mActivity;
	private final int screenWidth, titleH, titleMarginTop, navigationBarH;
	private final String myPhone;
	private final MySocketClient mySocketClient;
	private final MyHandler myHandler;
	private Dialog mDialog;
	private MyUserInfo targetUsrInfo, myUsrInfo;
	private String targetUsrPhone = "";
	/**
	 * The adapter is given this same list instance, so rows are changed here in place and then
	 * notifyDataSetChanged redraws them; the list is never replaced.
	 */
	private final ArrayList<ChatInfo> mData = new ArrayList<>();
	private ChatMsgAdapter msgAdapter;
	private TxtToVoiceUtil mTxtToVoiceUtil = null;
	private RecordAudioHelper mRecordAudioHelper = null;
	/**
	 * Rounded avatars written by the avatar thread (icon0 is the other user, icon1 is me); they
	 * stay null until that thread finishes and MSG_ICON hands them to the adapter.
	 */
	private Bitmap icon0 = null, icon1 = null;
	/**
	 * Where the camera app writes the photo; showProcessImgDialogByCamera reads it back after the
	 * camera returns.
	 */
	private File mFilePhoto = null;

	private RelativeLayout mainLyt, innerTitleLyt, sendExtraContainer;
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	private EditText mEditMsgText;
	private TextView titleTxt, extraInfoTxt, unreadTxt, quoteTxt, voiceBtn;
	private ImageView voiceModeImg;
	private LinearLayout unreadLyt, quoteLyt;
	private View emojiLyt, voiceLyt;
	private ViewPager emojiViewPager;

	/**
	 * needShowAnim, enterFromUserHome and startOffset are set by callers before showDialog;
	 * loadingOlder and reachFirst guard loadOlderMsgs.
	 */
	private boolean needShowAnim = true, enterFromUserHome = false, loadingOlder = false, reachFirst = false;
	/**
	 * originalSystemUiVisibility stays -1 until a caller sets it, and afterDismiss restores the
	 * activity's flags only when it is not -1.
	 */
	private int outerNavigationBarColor = 0xffffffff, originalSystemUiVisibility = -1, startOffset = 0;
	/**
	 * Holds one of the EXTRA_ values below, telling which panel under the edit box is open;
	 * showExtraLyt and the back key both read it.
	 */
	private int extraShowing = 0;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	/**
	 * The quoted message's sender and id, which go out with the next text; the empty string and 0
	 * mean no quote.
	 */
	private String quotePhone = "";
	private int quoteId = 0;
	/**
	 * The count shown in the new-message hint, reset whenever the list reaches its end.
	 */
	private int unreadCount = 0;

	private static final int EXTRA_NONE = 0, EXTRA_EMOJI = 1, EXTRA_VOICE = 2;
	/**
	 * What MyHandler runs on the UI thread: MSG_REFRESH and MSG_TIMEOUT both reload and redraw,
	 * MSG_TOAST shows msg.obj, and MSG_ICON hands the avatars to the adapter.
	 */
	private static final int MSG_REFRESH = 1, MSG_TIMEOUT = 2, MSG_TOAST = 3, MSG_ICON = 4;

	public ChatDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = activity.screenWidth;
		titleH = activity.titleH;
		titleMarginTop = activity.titleMarginTop;
		navigationBarH = activity.navigationBarH;
		myPhone = activity.mUserPhone;
		mySocketClient = activity.mySocketClient;
		myHandler = new MyHandler(this);
	}

	/** Whether the next showDialog slides the screen in (CommunityActivity.getChatDialog sets it). */
	public void setNeedShowAnim(boolean needShowAnim) {
		this.needShowAnim = needShowAnim;
	}

	public void setEnterFromUserHome(boolean b) {
		enterFromUserHome = b;
	}

	public void setOuterNavigationBarColor(int color) {
		outerNavigationBarColor = color;
	}

	public void setOriginalSystemUiVisibility(int visibility) {
		originalSystemUiVisibility = visibility;
	}

	public void setStartOffset(int ms) {
		startOffset = ms;
	}

	/** Called when the screen closes; null for none. */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
		mDismissListener = listener;
	}

	public boolean isShowing() {
		return mDialog != null && mDialog.isShowing();
	}

	public String getTargetUsrPhone() {
		return targetUsrPhone;
	}

	public TxtToVoiceUtil getTxtToVoiceUtil() {
		if (mTxtToVoiceUtil == null) {
			mTxtToVoiceUtil = new TxtToVoiceUtil(mActivity);
		}
		return mTxtToVoiceUtil;
	}

	/** The other user's avatar. */
	public Bitmap getIcon0() {
		return icon0;
	}

	/** My avatar. */
	public Bitmap getIcon1() {
		return icon1;
	}

	public MyUserInfo getUsr0() {
		return targetUsrInfo;
	}

	public MyUserInfo getUsr1() {
		return myUsrInfo;
	}

	/** Opens the conversation with targetUsr; a conversation already open is closed first. */
	@SuppressLint("ClickableViewAccessibility")
	public void showDialog(MyUserInfo targetUsr) {
		try {
			// Switching to another user while a chat is open goes through closeWindow, which does
			// the closing work without calling the outer dismiss listener.
			if (isShowing()) {
				closeWindow();
			}
			targetUsrInfo = targetUsr;
			targetUsrPhone = targetUsr.getPhone();
			// My own profile comes from the chat store, or else from the locally saved user info
			// when the chat store has no row for me.
			myUsrInfo = ChatInfoLocalHelper.getMyInfo(mActivity, myPhone);
			if (myUsrInfo == null) {
				Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, myPhone, myPhone);
				myUsrInfo = new MyUserInfo(myPhone, b.getString(MyImageInfoHelper.MY_INFO_NICKNAME, ""),
						b.getString(MyImageInfoHelper.MY_INFO_ICON_URL, ""), b.getString(MyImageInfoHelper.MY_INFO_ICON_NAME, ""));
			}
			mActivity.stopPlayMedia();
			// The quote, unread count, end-of-history flag and open panel all belong to the
			// previous conversation, so they are reset before the new views are built.
			quotePhone = "";
			quoteId = 0;
			unreadCount = 0;
			reachFirst = false;
			extraShowing = EXTRA_NONE;

			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat, null, true);
			mainLyt = (RelativeLayout) mView.findViewById(R.id.dialog_chat_main_lyt);
			// The init steps read targetUsrInfo and targetUsrPhone, which are set above, and
			// initList creates msgAdapter, which loadMsgs then fills.
			initTitle(mView);
			initList();
			initEditLyt();
			initExtraLyt();

			mRecordAudioHelper = new RecordAudioHelper(mActivity, RecordAudioHelper.FLAG_CHAT, myPhone, mySocketClient);
			mRecordAudioHelper.setTargetUsr(targetUsrInfo);
			mRecordAudioHelper.setRecordListener(new MyRecordListener());

			// The messages are loaded before the unread count is cleared; the avatars come later
			// from their own thread, and the list draws without them until then.
			loadMsgs();
			ChatInfoLocalHelper.clearUnreadNum(mActivity, myPhone, targetUsrPhone);
			new Thread(new GetIconRunnable(this)).start();

			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setOnKeyListener(new MyOnKeyListener());
			Window window = mDialog.getWindow();
			// SOFT_INPUT_ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the
			// edit row above the keyboard.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// With LAYOUT_FULLSCREEN the content is drawn under the transparent status bar;
				// initTitle moves the title down by titleMarginTop to make up for it.
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				window.setStatusBarColor(Color.TRANSPARENT);
				window.setNavigationBarColor(0xfff5f5f5);
			}
			// Either the window animation plays, or, when a caller turned it off, the content view
			// slides in after startOffset ms.
			if (needShowAnim) {
				window.setWindowAnimations(R.style.dialogWindowAnim5);
			} else {
				Animation in = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				in.setStartOffset(startOffset);
				in.setInterpolator(new DecelerateInterpolator());
				mView.startAnimation(in);
			}
			mDialog.show();
			// These are put back to their defaults so a caller's choice applies to one opening
			// only.
			needShowAnim = true;
			startOffset = 0;
			mActivity.refreshData4(false, false);
		} catch (Exception e) {
		}
	}

	private void initTitle(View mView) {
		RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_chat_title_lyt);
		innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_chat_title_inner_lyt);
		ViewGroup.MarginLayoutParams innerParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
		innerParams.height = titleH;
		innerParams.topMargin = titleMarginTop;
		innerTitleLyt.setLayoutParams(innerParams);
		MyOnClickListener listener = new MyOnClickListener();
		ImageButton back = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_chat_title_back);
		back.setOnClickListener(listener);
		ImageView right = (ImageView) innerTitleLyt.findViewById(R.id.dialog_chat_title_right);
		right.setOnClickListener(listener);
		titleTxt = (TextView) innerTitleLyt.findViewById(R.id.dialog_chat_title_txt);
		titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.042f);
		String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, targetUsrPhone);
		// A saved remark for this user takes the place of their nickname when it is not null or
		// empty.
		titleTxt.setText(remark == null || remark.isEmpty() ? targetUsrInfo.getNickName() : remark);
		titleTxt.setOnClickListener(listener);
		extraInfoTxt = (TextView) innerTitleLyt.findViewById(R.id.dialog_chat_title_extra_info);
		extraInfoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
		String province = targetUsrInfo.getProvince();
		// The literal string "null" is treated as no province, the same as null or empty, so no
		// place line is shown for it.
		boolean hasPlace = province != null && !province.isEmpty() && !"null".equals(province);
		extraInfoTxt.setText(hasPlace ? province + " " + targetUsrInfo.getCity() : "");
		voiceModeImg = (ImageView) innerTitleLyt.findViewById(R.id.dialog_chat_title_voice_mode);
		refreshVoiceFlag(AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_CALL);
	}

	private void initList() {
		mPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.dialog_chat_pull_lyt);
		mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(), PullRefreshLinearLayout.PULL_REFRESH_ID_CHAT_MSG);
		// setHeadMode, together with the pull listener, makes pulling down at the top load older
		// messages (MyPullToRefreshListener.onRefresh).
		mPullLyt.setHeadMode(1, screenWidth);
		mListView = (ListView) mPullLyt.findViewById(R.id.dialog_chat_listview);
		// The list is emptied before the new adapter takes it, so no rows from the previous
		// conversation are drawn.
		mData.clear();
		msgAdapter = new ChatMsgAdapter(mActivity, mData, this, targetUsrInfo, mActivity.maxChatBmpL);
		msgAdapter.setMainLyt(mainLyt);
		msgAdapter.setTitleLyt(innerTitleLyt);
		msgAdapter.setChatDialogListener(new MyChatDialogListener());
		msgAdapter.setHideInputListener(new MyHideInputListener());
		msgAdapter.setEnterFriendsHomePage(new MyEnterFriendsHomePage());
		msgAdapter.setRefreshEmojiList(new MyRefreshEmojiList());
		msgAdapter.setEnshrineListener(new MyEnshrineListener());
		// Lets the adapter tell today's messages apart when it shows their times;
		// getDetailDataAndRefresh calls it again on each redraw.
		msgAdapter.refreshTodayInfo();
		mListView.setAdapter(msgAdapter);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(new MyOnScrollListener());
		unreadLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_chat_unread_lyt);
		unreadTxt = (TextView) unreadLyt.findViewById(R.id.dialog_chat_unread_txt);
		unreadTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
		unreadLyt.setOnClickListener(new MyOnClickListener());
		unreadLyt.setVisibility(View.GONE);
	}

	private void initEditLyt() {
		MyOnClickListener listener = new MyOnClickListener();
		LinearLayout editLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_chat_edittxt_lyt);
		// Bottom padding of navigationBarH keeps the edit row clear of the navigation bar.
		editLyt.setPadding(0, 0, 0, navigationBarH);
		quoteLyt = (LinearLayout) editLyt.findViewById(R.id.dialog_chat_quote_lyt);
		quoteTxt = (TextView) quoteLyt.findViewById(R.id.dialog_chat_quote_txt);
		quoteLyt.findViewById(R.id.dialog_chat_quote_close).setOnClickListener(listener);
		quoteLyt.setVisibility(View.GONE);
		LinearLayout editContainer = (LinearLayout) editLyt.findViewById(R.id.dialog_chat_edit_container);
		mEditMsgText = (EditText) editContainer.findViewById(R.id.dialog_chat_edittxt);
		mEditMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.04f);
		mEditMsgText.setOnClickListener(listener);
		mEditMsgText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action sends the text, whatever actionId the keyboard reports;
				// returning true marks the action as handled.
				sendEditTxt();
				return true;
			}
		});
		editContainer.findViewById(R.id.dialog_chat_submit_btn).setOnClickListener(listener);
		editContainer.findViewById(R.id.dialog_chat_translate_btn).setOnClickListener(listener);
		int[] btnIds = {R.id.dialog_chat_send_extra_btn0, R.id.dialog_chat_send_extra_btn1,
				R.id.dialog_chat_send_extra_btn2, R.id.dialog_chat_send_extra_btn3, R.id.dialog_chat_send_extra_btn4,
				R.id.dialog_chat_send_extra_btn5};
		for (int id : btnIds) {
			editLyt.findViewById(id).setOnClickListener(listener);
		}
		// The camera button takes a photo on a tap (showCamera) and records a video on a long
		// press.
		editLyt.findViewById(R.id.dialog_chat_send_extra_btn2).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showVideoCamera();
				return true;
			}
		});
	}

	private void initExtraLyt() {
		MyOnClickListener listener = new MyOnClickListener();
		sendExtraContainer = (RelativeLayout) mainLyt.findViewById(R.id.dialog_chat_send_extra_container);
		ViewGroup.LayoutParams params = sendExtraContainer.getLayoutParams();
		// The panel height follows the screen width: 1080 px wide gives (int)(1080 * 0.72) = 777
		// px.
		params.height = (int) (screenWidth * 0.72f);
		sendExtraContainer.setLayoutParams(params);
		sendExtraContainer.setVisibility(View.GONE);
		emojiLyt = sendExtraContainer.findViewById(R.id.dialog_chat_emoji_lyt);
		emojiViewPager = (ViewPager) emojiLyt.findViewById(R.id.dialog_chat_emoji_viewpager);
		emojiViewPager.setAdapter(new EmojiPagerAdapter());
		emojiLyt.findViewById(R.id.dialog_chat_emoji_selector_btn0).setOnClickListener(listener);
		emojiLyt.findViewById(R.id.dialog_chat_emoji_selector_btn1).setOnClickListener(listener);
		emojiLyt.findViewById(R.id.dialog_chat_delete_emoji_btn).setOnClickListener(listener);
		emojiLyt.findViewById(R.id.dialog_chat_hide_emoji_lyt_btn).setOnClickListener(listener);
		voiceLyt = sendExtraContainer.findViewById(R.id.dialog_chat_voice_lyt);
		voiceBtn = (TextView) voiceLyt.findViewById(R.id.dialog_chat_voice_btn);
		voiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.04f);
		voiceBtn.setOnTouchListener(new VoiceTouchListener());
	}

	/** Loads the newest page of the conversation. */
	private void loadMsgs() {
		mData.clear();
		// Integer.MAX_VALUE as the starting num asks for the newest page, as opposed to
		// loadOlderMsgs, which passes the num just before the first shown row.
		ChatInfoLocalHelper.getChatDetialInfo(mData, mActivity, myPhone, targetUsrPhone, Integer.MAX_VALUE);
		msgAdapter.notifyDataSetChanged();
		scrollToEnd();
	}

	/** Puts the page of messages before the first shown one in front, keeping the shown one in place. */
	private void loadOlderMsgs() {
		// Guarded so that a pull and an idle scroll at the top cannot both load, and so that once
		// a load added nothing the store is not queried again until showDialog resets reachFirst.
		if (loadingOlder || reachFirst || mData.isEmpty()) {
			return;
		}
		loadingOlder = true;
		try {
			int oldSize = mData.size();
			// For example, if the first shown row is num 41, the page ending at num 40 is put in
			// front of it; with 20 rows added, setSelection(20) keeps row 41 on screen where it
			// was.
			ChatInfoLocalHelper.getChatDetialInfo(mData, mActivity, myPhone, targetUsrPhone, mData.get(0).getNum() - 1);
			int added = mData.size() - oldSize;
			reachFirst = added == 0;
			msgAdapter.notifyDataSetChanged();
			mListView.setSelection(added);
		} catch (Exception e) {
		} finally {
			loadingOlder = false;
		}
	}

	private void scrollToEnd() {
		if (mListView != null && !mData.isEmpty()) {
			mListView.setSelection(mData.size() - 1);
		}
	}

	private boolean isAtEnd() {
		// A list of 30 rows counts as at the end when position 28 or 29 is the last visible one,
		// so a row partly under the edit box still counts.
		return mListView == null || mListView.getLastVisiblePosition() >= mData.size() - 2;
	}

	/**
	 * Reloads the shown messages (and any newer ones) from the local store and redraws them; with
	 * scrollToEnd, or when the end was shown, the list goes to the newest message, else new messages
	 * (newMsgs) are counted in the unread hint.
	 */
	public void getDetailDataAndRefresh(boolean newMsgs, boolean scrollToEnd) {
		try {
			if (msgAdapter == null || targetUsrPhone.isEmpty()) {
				return;
			}
			// Taken before the reload, because after new rows are added the last visible position
			// falls behind and the check would fail.
			boolean atEnd = isAtEnd();
			int oldSize = mData.size();
			// Reloading from the first shown num keeps the older pages that were already loaded.
			int firstNum = mData.isEmpty() ? 1 : mData.get(0).getNum();
			if (mData.isEmpty()) {
				ChatInfoLocalHelper.getChatDetialInfo(mData, mActivity, myPhone, targetUsrPhone, Integer.MAX_VALUE);
			} else {
				ChatInfoLocalHelper.getChatDetialInfoFrom(mData, mActivity, myPhone, targetUsrPhone, firstNum);
			}
			msgAdapter.refreshTodayInfo();
			msgAdapter.notifyDataSetChanged();
			// Messages that come in while the chat is open are read at once, so their unread
			// number is cleared here.
			if (isShowing()) {
				ChatInfoLocalHelper.clearUnreadNum(mActivity, myPhone, targetUsrPhone);
			}
			if (scrollToEnd || atEnd) {
				scrollToEnd();
				unreadCount = 0;
				unreadLyt.setVisibility(View.GONE);
			} else if (newMsgs && mData.size() > oldSize) {
				unreadCount += mData.size() - oldSize;
				unreadTxt.setText(mActivity.getString(R.string.chat_new_msg_count, unreadCount));
				unreadLyt.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}
	}

	/** Reloads and redraws, e.g. after a burn-after-reading message was opened and removed. */
	public void refreshData() {
		getDetailDataAndRefresh(false, false);
	}

	/** The same as refreshData, from any thread. */
	public void refreshByHandlerData() {
		myHandler.sendEmptyMessage(MSG_REFRESH);
	}

	/** Redraws after the sending time of the newest messages ran out, so that the unsent show as failed. */
	public void checkTimeout() {
		myHandler.removeMessages(MSG_TIMEOUT);
		// Both timers are removed first, so repeated sends leave at most one redraw at 6 s and one
		// at 61 s.
		myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 6000);
		myHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 61000);
	}

	/** Drops a deleted message from the shown list. */
	public void removeMsgItemInData(int num, String targetPhone) {
		// Deletions for another conversation are ignored, since mData holds only the open one.
		if (!targetUsrPhone.equals(targetPhone)) {
			return;
		}
		// The loop walks backwards so that removing a row does not skip the one after it; every
		// row with that num is removed.
		for (int i = mData.size() - 1; i >= 0; i--) {
			if (mData.get(i).getNum() == num) {
				mData.remove(i);
			}
		}
		if (msgAdapter != null) {
			msgAdapter.notifyDataSetChanged();
		}
	}

	/** Hides the keyboard and the emoji and voice panels before a message's menu; true when one was up. */
	public boolean prepareForMsgLongClick() {
		// The bitwise | still calls hideSoftInput when a panel is open, and wasUp is taken before
		// hideExtraLyt resets extraShowing.
		boolean wasUp = hideSoftInput() | extraShowing != EXTRA_NONE;
		hideExtraLyt();
		return wasUp;
	}

	/** Shows the earpiece sign in the title while voice plays through the earpiece. */
	public void refreshVoiceFlag(boolean earpieceMode) {
		if (voiceModeImg != null) {
			voiceModeImg.setVisibility(earpieceMode ? View.VISIBLE : View.GONE);
		}
	}

	/** Quotes the message (quotePhone, quoteId) in the next text; content goes into the edit box. */
	public void showQuoteDialog(boolean showEmoji, String quotePhone, int quoteId, String content) {
		try {
			ChatInfo info = ChatInfoLocalHelper.getQuoteInfo(mActivity, myPhone, targetUsrPhone, quotePhone, quoteId);
			// A missing or recalled message cannot be quoted, and the state is left as it was.
			if (info == null || info.getIsRecall() == 1) {
				return;
			}
			this.quotePhone = quotePhone;
			this.quoteId = quoteId;
			String name = quotePhone.equals(myPhone) ? myUsrInfo.getNickName() : targetUsrInfo.getNickName();
			// The preview is the sender's nickname, a full-width colon and quotePreview's short
			// text for the message.
			quoteTxt.setText(name + "：" + quotePreview(info));
			quoteLyt.setVisibility(View.VISIBLE);
			if (content != null && !content.isEmpty()) {
				mEditMsgText.setText(content);
				mEditMsgText.setSelection(content.length());
			}
			if (showEmoji) {
				showExtraLyt(EXTRA_EMOJI);
			} else {
				showSoftInput();
			}
		} catch (Exception e) {
		}
	}

	private String quotePreview(ChatInfo info) {
		// Text types (1 to 3) show their content, and media types show a fixed label. Any other
		// type shows its place description, or its stored name when it has none: a file row (type
		// 16) keeps the file name there, as set in runSendFile.
		switch (info.getContentType()) {
			case 1:
			case 2:
			case 3:
				return info.getContent();
			case 4:
			case 7:
				return mActivity.getString(R.string.latest_chat_img);
			case 6:
				return mActivity.getString(R.string.latest_chat_voice);
			case 8:
			case 9:
				return mActivity.getString(R.string.latest_chat_video);
			case 13:
			case 14:
				return mActivity.getString(R.string.latest_chat_emoji);
			default:
				return info.getLocationDesc().isEmpty() ? info.getImgName() : info.getLocationDesc();
		}
	}

	private void clearQuote() {
		quotePhone = "";
		quoteId = 0;
		if (quoteLyt != null) {
			quoteLyt.setVisibility(View.GONE);
		}
	}

	/** Sends text that quotes the message (quotePhone, quoteId). */
	public void sendQuoteMsg(String text, String quotePhone, int quoteId, boolean genAi) {
		sendTxt(text, quotePhone, quoteId, genAi);
	}

	private void sendEditTxt() {
		String text = mEditMsgText.getText().toString();
		if (text.trim().isEmpty()) {
			return;
		}
		// The text and the quote are kept when sending fails, for example with no network, so the
		// user can try again.
		if (sendTxt(text, quotePhone, quoteId, false)) {
			mEditMsgText.setText("");
			clearQuote();
		}
	}

	private String nowTimeStr() {
		// The 14 digits of yyyyMMddHHmmss fit a long, which the send methods pass to the store via
		// Long.parseLong.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	/** Records the message in the conversation row, refreshes the lists and arms the failure timer. */
	private void afterSend(String latestChat) {
		ChatUserInfo chatUserInfo = new ChatUserInfo(targetUsrPhone, 0, targetUsrInfo.getIconUrl(),
				targetUsrInfo.getIconName(), targetUsrInfo.getNickName());
		chatUserInfo.setOriLatestChat(latestChat);
		// Updates my conversation list row with the last message text; the refresh further down
		// redraws that list.
		ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone, chatUserInfo, 0, 0);
		// The refresh message is queued ahead of the runnable below, and the handler runs them in
		// order, so the new row is in mData before scrollToEnd runs.
		myHandler.sendEmptyMessage(MSG_REFRESH);
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				scrollToEnd();
				checkTimeout();
				mActivity.refreshData4(false, false);
			}
		});
	}

	private boolean checkNetwork() {
		if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			return false;
		}
		return true;
	}

	private boolean sendTxt(String text, String quotePhone, int quoteId, boolean genAi) {
		try {
			if (!checkNetwork()) {
				return false;
			}
			// The unique flag goes both into the stored row and out on the socket, which ties the
			// server's reply to this row.
			String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
			// The row is stored as mine with content type 1, and the store's new num is returned;
			// the chat flag below is my phone, the target phone and that num joined as text.
			int num = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetUsrPhone, 1, text,
					Long.parseLong(nowTimeStr()), 0, 1, 0, "", "", uniqContentFlag, "", "", 0, 0, "", "", "", "",
					quotePhone, quoteId, -1, genAi);
			String chatFlag = myPhone + targetUsrPhone + num;
			if (quotePhone == null || quotePhone.isEmpty()) {
				mySocketClient.sendChatMsg(targetUsrPhone, text, chatFlag, uniqContentFlag, genAi);
			} else {
				mySocketClient.sendQuoteChatMsg(targetUsrPhone, text, chatFlag, uniqContentFlag, quotePhone, quoteId, genAi);
			}
			afterSend(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Sends one of my own emoji (an image, or a GIF). */
	private void sendUsrEmoji(UsrEmojiInfo info) {
		try {
			if (!checkNetwork()) {
				return;
			}
			// My own emoji are stored with a leading dot in their name, while the socket gets the
			// name without it; content type 13 is a GIF and 14 any other image.
			String name = info.getEmojiName().startsWith(".") ? info.getEmojiName().substring(1) : info.getEmojiName();
			int contentType = info.getEmojiType() == UsrEmojiInfo.EMOJI_TYPE_GIF ? 13 : 14;
			String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
			int num = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetUsrPhone, 1, "",
					Long.parseLong(nowTimeStr()), 0, contentType, 0, "." + name, info.getEmojiUrl(), uniqContentFlag,
					"", "", 0, 0, "", "", "", "", "", 0, -1, false);
			mySocketClient.sendChatEmoji(targetUsrPhone, myPhone + targetUsrPhone + num, name, uniqContentFlag,
					info.getEmojiType());
			afterSend(mActivity.getString(R.string.latest_chat_emoji));
		} catch (Exception e) {
		}
	}

	/** Sends a place picked in SendLocationDialog. */
	private void sendLocation(double lat, double lon, String title, String desc, String poiId) {
		try {
			if (!checkNetwork()) {
				return;
			}
			String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
			// Content type 5 stores the title and description in the place fields along with lat,
			// lon and poiId; quotePreview shows that description for such a row.
			int num = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetUsrPhone, 1, "",
					Long.parseLong(nowTimeStr()), 0, 5, 0, "", "", uniqContentFlag, title, desc, lat, lon, "", "", poiId,
					"", "", 0, -1, false);
			mySocketClient.sendChatLocationMsg(targetUsrPhone, myPhone + targetUsrPhone + num, uniqContentFlag, title,
					desc, lat, lon, poiId);
			afterSend(mActivity.getString(R.string.latest_chat_location));
		} catch (Exception e) {
		}
	}

	/**
	 * Stores an image (contentType 4, or 7 burn-after-reading) under the server's time, uploads it to
	 * the chat image bucket and sends its name; runs off the UI thread.
	 */
	private void runSendImg(Bitmap bmp, String time, boolean burn, String key1, String key2) {
		// The target is copied at the start, so a switch to another chat during the upload still
		// stores and sends to the first one.
		String targetUsrPhone = this.targetUsrPhone;
		int num = 0;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			// For example, a 1200x900 burn-after-reading image is named
			// "<me>_<them>_<time>_1200_900_b.jpg".
			String imgName = myPhone + "_" + targetUsrPhone + "_" + time + "_" + bmp.getWidth() + "_" + bmp.getHeight()
					+ (burn ? "_b" : "") + ".jpg";
			Bitmap small = MyBitmapUtil.scaleBitmap(bmp, mActivity.maxChatBmpL);
			// A scaled copy goes to the memory cache and to a WEBP file for the list, and the full
			// image goes to a PNG (name ending in "l"); each is keyed by "." + imgName, the name
			// stored in the row.
			mActivity.getMyChatImageCache().addBitmapToCache("." + imgName, small);
			HandleLocalBitmap.writeImgFile(mActivity, ".chatImg." + imgName, small, Bitmap.CompressFormat.WEBP);
			HandleLocalBitmap.putChatBmp2Local(mActivity, bmp, "." + imgName + "l", Bitmap.CompressFormat.PNG, false);
			String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
			num = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetUsrPhone, 1, "",
					Long.parseLong(nowTimeStr()), 0, burn ? 7 : 4, 0, "." + imgName, "", uniqContentFlag, "", "", 0, 0,
					"", "", "", "", "", 0, -1, false);
			// The row is stored and shown before the upload, so the image shows at once; if
			// anything below throws, the catch marks the row with status 2.
			afterSend(mActivity.getString(burn ? R.string.latest_chat_burn_msg : R.string.latest_chat_img));
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
			BaiduBosStorageUtil bos = new BaiduBosStorageUtil();
			BosClient client = bos.createBosClient(BaiduBosStorageUtil.ENDPOINT0, key1, key2);
			bos.putObject(client, imgName, output.toByteArray(), BaiduBosStorageUtil.BUCKET_IMG_CHAT);
			String chatFlag = myPhone + targetUsrPhone + num;
			if (burn) {
				// The server gets only the image name; the receiver finds the image in the chat
				// bucket, where it was uploaded just above.
				mySocketClient.sendChatBurnMsg(targetUsrPhone, "", chatFlag, uniqContentFlag, imgName);
			} else {
				mySocketClient.sendImgBmp(targetUsrPhone, chatFlag, imgName, "", uniqContentFlag);
			}
		} catch (Exception e) {
			// num stays 0 until the row is stored, so a failure before that step leaves nothing to
			// mark.
			if (num > 0) {
				ChatInfoLocalHelper.setChatMsgStatus(mActivity, myPhone, targetUsrPhone, num, 2);
				myHandler.sendEmptyMessage(MSG_REFRESH);
			}
		}
	}

	/** A burn-after-reading image reached the server: its row shows as sent. */
	public void sendBurnMsgSuccessfully(String imgName) {
		for (ChatInfo info : mData) {
			// Stored names carry a leading dot, so both forms are compared.
			if (info.getImgName().equals("." + imgName) || info.getImgName().equals(imgName)) {
				ChatInfoLocalHelper.setChatMsgStatus(mActivity, myPhone, targetUsrPhone, info.getNum(), 1, mData);
			}
		}
		if (msgAdapter != null) {
			msgAdapter.notifyDataSetChanged();
		}
	}

	/** Opens the image editor on the album's picks; its images are sent into this chat. */
	public ProcessImgDialog showProcessMutiImgDialog(ArrayList<String> paths, ConcurrentHashMap<String, Long> pathIdMap) {
		ProcessImgDialog dialog = null;
		try {
			dialog = new ProcessImgDialog(mActivity);
			dialog.setImgPathList(paths);
			dialog.setSelectedPathIdMap(pathIdMap);
			dialog.setSimpleImgMode(false);
			dialog.setShowBurnLyt(true);
			dialog.setProcessImgListener(new MyProcessImgListener());
			dialog.showDialog(null, MyParamsUtil.RC_OPEN_ALBUM_FOR_CHAT, true);
		} catch (Exception e) {
		}
		return dialog;
	}

	/** The camera photo taken for this chat (request REQUEST_CHAT_CAMERA) goes to the image editor. */
	public void showProcessImgDialogByCamera(Intent data) {
		try {
			// The photo file only exists if the camera wrote it, because showCamera deletes any
			// old one before starting the camera.
			if (mFilePhoto != null && mFilePhoto.exists()) {
				ProcessImgDialog dialog = new ProcessImgDialog(mActivity);
				dialog.setProcessImgListener(new MyProcessImgListener());
				dialog.setShowBurnLyt(true);
				dialog.setFilePhoto(mFilePhoto);
				dialog.showDialog(data, REQUEST_CHAT_CAMERA, false);
			}
		} catch (Exception e) {
		}
	}

	/** Sends a video (contentType 8, or 9 burn-after-reading): uploads it and its cover unless the server has it. */
	private void runSendVideo(String path, String time, String key1, String key2, int w, int h, int duration,
			boolean burn, boolean exists, String existsImgName, String existsImgUrl, String md5) {
		String targetUsrPhone = this.targetUsrPhone;
		int num = 0;
		try {
			// A video the server already has reuses its cover name with the 4-character ".jpg"
			// taken off, and its URL with ".jpg" turned into ".mp4"; a new video is named from my
			// phone, the time, the duration and its size.
			String name = exists ? existsImgName.substring(0, existsImgName.length() - 4)
					: myPhone + "_" + time + "_" + duration + "_" + w + "_" + h;
			String imgName = name + ".jpg";
			String videoUrl = exists ? existsImgUrl.substring(0, existsImgUrl.length() - 4) + ".mp4" : "";
			Bitmap cover = VideoUtil.getVideoCoverPhoto(path);
			// The cover is taken from the local file and cached under the stored name, so the row
			// can draw it before anything is uploaded.
			mActivity.getMyChatImageCache().addBitmapToCache("." + imgName, MyBitmapUtil.scaleBitmap(cover, mActivity.maxChatBmpL));
			String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
			num = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetUsrPhone, 1, "",
					Long.parseLong(nowTimeStr()), 0, burn ? 9 : 8, 0, "." + imgName, exists ? existsImgUrl : "",
					uniqContentFlag, "", "", 0, 0, path, videoUrl, "", "", "", 0, -1, false);
			afterSend(mActivity.getString(burn ? R.string.latest_chat_burn_msg : R.string.latest_chat_video));
			String chatFlag = myPhone + targetUsrPhone + num;
			String imgUrl = exists ? existsImgUrl : "";
			// The video and its cover are uploaded only when new; otherwise the socket message
			// carries the existing cover URL, and imgUrl is empty for a new one.
			if (!exists) {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				cover.compress(Bitmap.CompressFormat.JPEG, 90, output);
				BaiduBosStorageUtil bos = new BaiduBosStorageUtil();
				BosClient client = bos.createBosClient(BaiduBosStorageUtil.ENDPOINT0, key1, key2);
				bos.putFile(client, name + ".mp4", new File(path), BaiduBosStorageUtil.BUCKET_IMG_CHAT_VIDEO);
				bos.putObject(client, imgName, output.toByteArray(), BaiduBosStorageUtil.BUCKET_IMG_CHAT_VIDEO);
			}
			if (burn) {
				mySocketClient.sendChatBurnVideoMsg(targetUsrPhone, "", chatFlag, uniqContentFlag, imgName, imgUrl, md5);
			} else {
				mySocketClient.sendVideo(targetUsrPhone, chatFlag, imgName, imgUrl, uniqContentFlag, md5);
			}
		} catch (Exception e) {
			if (num > 0) {
				ChatInfoLocalHelper.setChatMsgStatus(mActivity, myPhone, targetUsrPhone, num, 2);
				myHandler.sendEmptyMessage(MSG_REFRESH);
			}
		}
	}

	/** Sends a file picked in SysFileDialog; it is uploaded under its md5 unless the server has it. */
	private void runSendFile(String filePath, String key1, String key2, String md5, String type, boolean exists) {
		String targetUsrPhone = this.targetUsrPhone;
		int num = 0;
		try {
			File file = new File(filePath);
			// The storage key is the md5, plus "." and the extension when type is not empty, such
			// as "<md5>.pdf"; the same key forms the CDN URL stored in the row and sent to the
			// receiver.
			String key = type.isEmpty() ? md5 : md5 + "." + type;
			String fileUrl = "https://" + BaiduBosStorageUtil.BUCKET_CHAT_FILES + ".cdn.bcebos.com/" + key;
			String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
			// Content type 16 keeps the file name in the image-name field, the URL in the
			// image-url field, and the md5 and file.length() in later fields.
			num = ChatInfoLocalHelper.addChatDetialInfo(mActivity, myPhone, targetUsrPhone, 1, "",
					Long.parseLong(nowTimeStr()), 0, 16, 0, file.getName(), fileUrl, uniqContentFlag, "", "", 0, 0, md5,
					"", "", "", "", 0, file.length(), false);
			afterSend(mActivity.getString(R.string.latest_chat_file));
			// The upload is skipped when exists is true, which reuses the stored object under the
			// same key.
			if (!exists) {
				BaiduBosStorageUtil bos = new BaiduBosStorageUtil();
				bos.putFile(bos.createBosClient(BaiduBosStorageUtil.ENDPOINT0, key1, key2), key, file,
						BaiduBosStorageUtil.BUCKET_CHAT_FILES);
			}
			mySocketClient.sendChatFile(targetUsrPhone, myPhone + targetUsrPhone + num, file.getName(), fileUrl, md5,
					uniqContentFlag, file.length());
		} catch (Exception e) {
			if (num > 0) {
				ChatInfoLocalHelper.setChatMsgStatus(mActivity, myPhone, targetUsrPhone, num, 2);
				myHandler.sendEmptyMessage(MSG_REFRESH);
			}
		}
	}

	private void showAlbum() {
		// Without storage permission this only asks for it; the user taps again after granting it.
		if (!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
			PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
			return;
		}
		AlbumDialog album = mActivity.createAlbumDialog();
		album.setSimpleImgMode(false);
		album.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_CHAT);
		// At most 9 pictures per pick; the picked images come back through
		// showProcessMutiImgDialog, and videos through MyVideoSendListener.
		album.setMaxSelectedCount(9);
		album.setVideoSendListener(new MyVideoSendListener());
		album.showDialog();
	}

	private void showCamera() {
		try {
			if (!PermissionsUtil.ifCameraPermissionGranted(mActivity)) {
				PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// One fixed temp file in the app's pictures folder; it is deleted first so a leftover
			// photo is never shown when the camera is cancelled.
			mFilePhoto = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".chatTemp.png");
			if (mFilePhoto.exists()) {
				mFilePhoto.delete();
			}
			// The camera app writes through a FileProvider URI with read permission granted; the
			// result arrives in the activity under REQUEST_CHAT_CAMERA.
			Uri uri = FileProvider.getUriForFile(mActivity, "com.melvitro.memory.fileprovider", mFilePhoto);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			mActivity.startActivityForResult(intent, REQUEST_CHAT_CAMERA);
		} catch (Exception e) {
		}
	}

	private void showVideoCamera() {
		// Camera permission is asked for first and microphone permission on the next try; the
		// camera opens only when both are held.
		if (!PermissionsUtil.ifCameraPermissionGranted(mActivity)) {
			PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
		} else if (!PermissionsUtil.ifRecordAudioPermissionGranted(mActivity)) {
			PermissionsUtil.requestRecordAudioPermission(mActivity, PermissionsUtil.RC_REQUEST_RECORD_AUDIO_PERMISSIONS, screenWidth);
		} else {
			MyChatTakeVideoCameraDialog camera = new MyChatTakeVideoCameraDialog(mActivity);
			camera.setFlag(MyChatTakeVideoCameraDialog.FLAG_CHAT);
			camera.setVideoSendListener(new MyVideoSendListener());
			camera.showdialog();
		}
	}

	private void showLocationDialog() {
		if (!PermissionsUtil.ifLocationPermissionGranted(mActivity)) {
			PermissionsUtil.requestLocationPermission(mActivity, PermissionsUtil.RC_REQUEST_LOCATION_PERMISSIONS, screenWidth);
			return;
		}
		SendLocationDialog dialog = new SendLocationDialog(mActivity);
		dialog.setSendLocationListener(new SendLocationDialog.SendLocationListener() {
			@Override
			public void sendLocation(double lat, double lon, String title, String desc, String poiId, String province,
					String city) {
				ChatDialog.this.sendLocation(lat, lon, title, desc, poiId);
			}
		});
		dialog.showDialog();
	}

	private void showFileDialog() {
		SysFileDialog dialog = new SysFileDialog(mActivity);
		dialog.setFileSendListener(new SysFileDialog.FileSendListener() {
			@Override
			public void sendFile(final String filePath, String time, final String key1, final String key2,
					final String md5, final String type, final boolean exists) {
				// The upload runs on its own thread, since runSendFile does network work; it
				// stores the row itself and redraws through the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						runSendFile(filePath, key1, key2, md5, type, exists);
					}
				}).start();
			}
		});
		dialog.showDialog();
	}

	/** The title's menu: search the history, the kept messages, the chat's images. */
	private void showMenu() {
		// The two lists are matched by index, so each label must be added together with its
		// listener, in the same order.
		ArrayList<String> items = new ArrayList<>();
		ArrayList<SelectOptionsDialog.OptionListener> listeners = new ArrayList<>();
		items.add(mActivity.getString(R.string.chat_menu_search));
		listeners.add(new SelectOptionsDialog.OptionListener() {
			@Override
			public void click() {
				SearchMsgDialog dialog = new SearchMsgDialog(mActivity, targetUsrInfo, ChatDialog.this);
				dialog.setIcon(icon0, icon1);
				dialog.setUsrInfo(targetUsrInfo, myUsrInfo);
				dialog.setRefreshEmojiList(new MyRefreshEmojiList());
				dialog.setSearchMsgDialogListener(new SearchMsgDialog.SearchMsgDialogListener() {
					@Override
					public void dismiss() {
						getDetailDataAndRefresh(false, false);
					}
				});
				dialog.showDialog();
			}
		});
		items.add(mActivity.getString(R.string.chat_menu_enshrined));
		listeners.add(new SelectOptionsDialog.OptionListener() {
			@Override
			public void click() {
				EnshrinedDialog dialog = new EnshrinedDialog(mActivity, targetUsrInfo, ChatDialog.this, null);
				dialog.setIcon(icon0, icon1);
				dialog.setUsrInfo(targetUsrInfo, myUsrInfo);
				dialog.setRefreshEmojiList(new MyRefreshEmojiList());
				dialog.setEnshrinedDialogDismissListener(new EnshrinedDialog.EnshrinedDialogDismissListener() {
					@Override
					public void dismiss() {
						getDetailDataAndRefresh(false, false);
					}
				});
				dialog.showDialog();
			}
		});
		items.add(mActivity.getString(R.string.chat_menu_imgs));
		listeners.add(new SelectOptionsDialog.OptionListener() {
			@Override
			public void click() {
				// Fetches the chat's image rows from the result's "list" entry, and opens the
				// viewer on the last one.
				ArrayList<ChatInfo> imgs = (ArrayList<ChatInfo>) ChatInfoLocalHelper.getChatImgDetialInfo(mActivity, myPhone,
						targetUsrPhone, "", 0).get("list");
				if (imgs.isEmpty()) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.chat_no_imgs), screenWidth);
					return;
				}
				ChatImgListDialog dialog = new ChatImgListDialog(mActivity, imgs, mActivity.maxChatBmpL);
				dialog.setShare2OtherUsr(true);
				dialog.showDialog(imgs.size() - 1, targetUsrInfo);
			}
		});
		SelectOptionsDialog dialog = new SelectOptionsDialog(mActivity, screenWidth, navigationBarH);
		dialog.showDialog(items, listeners);
	}

	private boolean hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The result is true only when the keyboard was really open and got hidden;
			// prepareForMsgLongClick relies on it.
			return mEditMsgText != null && imm.hideSoftInputFromWindow(mEditMsgText.getWindowToken(), 0);
		} catch (Exception e) {
			return false;
		}
	}

	private void showSoftInput() {
		try {
			// The panel is closed first, so the keyboard and a panel are never shown together.
			hideExtraLyt();
			mEditMsgText.requestFocus();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditMsgText, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e) {
		}
	}

	/** Shows the emoji or the voice panel under the edit box, or hides the shown one when asked again. */
	private void showExtraLyt(int which) {
		// Asking for the panel that is already open closes it, so the emoji button toggles.
		if (extraShowing == which) {
			hideExtraLyt();
			return;
		}
		// The keyboard is hidden before the panel opens, and the list goes to its end so the
		// newest message stays in view above the panel.
		hideSoftInput();
		extraShowing = which;
		sendExtraContainer.setVisibility(View.VISIBLE);
		emojiLyt.setVisibility(which == EXTRA_EMOJI ? View.VISIBLE : View.GONE);
		voiceLyt.setVisibility(which == EXTRA_VOICE ? View.VISIBLE : View.GONE);
		scrollToEnd();
	}

	private void hideExtraLyt() {
		extraShowing = EXTRA_NONE;
		if (sendExtraContainer != null) {
			sendExtraContainer.setVisibility(View.GONE);
		}
	}

	private void insertIntoEditTxt(String s) {
		Editable edit = mEditMsgText.getEditableText();
		int start = mEditMsgText.getSelectionStart();
		int end = mEditMsgText.getSelectionEnd();
		// With a selection or cursor inside the text, the selected part is replaced: "abcd" with
		// 1..3 selected and "X" inserted gives "aXd" with the cursor at 2. A cursor at the end, or
		// no cursor (-1), appends instead.
		if (start >= 0 && start < edit.length()) {
			edit.replace(Math.min(start, end), Math.max(start, end), s);
			mEditMsgText.setSelection(Math.min(start, end) + s.length());
		} else {
			edit.append(s);
		}
	}

	private void deleteEdittingChar() {
		Editable edit = mEditMsgText.getEditableText();
		int end = mEditMsgText.getSelectionEnd();
		// With a cursor after the first character, a DEL key event deletes one whole character or
		// emoji, just as the keyboard would; with no cursor (-1), only the last character is cut,
		// and a cursor at 0 deletes nothing.
		if (end > 0) {
			mEditMsgText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		} else if (edit.length() > 0 && end < 0) {
			edit.delete(edit.length() - 1, edit.length());
		}
	}

	private void closeWindow() {
		try {
			if (mDialog != null) {
				// The dismiss listener is removed first, so the outer listener and the
				// enterFromUserHome reset in MyDismissListener do not run when one chat replaces
				// another; afterDismiss is then called directly.
				mDialog.setOnDismissListener(null);
				mDialog.dismiss();
			}
			afterDismiss();
		} catch (Exception e) {
		}
	}

	public void dismissDialog() {
		try {
			hideSoftInput();
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public void dismissDialogWithOutAnim() {
		try {
			if (mDialog != null && mDialog.isShowing()) {
				// Animations 0 turns off the window's exit animation for this dismiss only,
				// because showDialog sets the animation again on each opening.
				mDialog.getWindow().setWindowAnimations(0);
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private void afterDismiss() {
		try {
			// Removes pending refreshes, timeouts and posted runnables, so none of them work on
			// views that are closed.
			myHandler.removeCallbacksAndMessages(null);
			// A recording still running (status 1) is stopped, so the microphone is not left on
			// after the screen closes.
			if (mRecordAudioHelper != null && mRecordAudioHelper.getRecordStatus() == 1) {
				mRecordAudioHelper.stopRecord();
			}
			if (mTxtToVoiceUtil != null) {
				mTxtToVoiceUtil.stop();
			}
			mActivity.stopPlayMedia();
			mActivity.setNavigationBarColor(outerNavigationBarColor);
			if (originalSystemUiVisibility != -1) {
				mActivity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
			}
			// Cleared once more on close, so a message read during the last refresh does not stay
			// counted as unread.
			ChatInfoLocalHelper.clearUnreadNum(mActivity, myPhone, targetUsrPhone);
			mActivity.refreshData4(false, false);
		} catch (Exception e) {
		}
	}

	private void handleMy(Message msg) {
		switch (msg.what) {
			case MSG_REFRESH:
			case MSG_TIMEOUT:
				getDetailDataAndRefresh(false, false);
				break;
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
			case MSG_ICON:
				if (msgAdapter != null) {
					msgAdapter.setIcon(icon0, 0);
					msgAdapter.setIcon(icon1, 1);
					msgAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	/** Reads both avatars (cache, local file, server) off the UI thread. */
	private void runGetIcon() {
		// Both calls may go to the server, which is why runGetIcon runs on a worker thread and
		// hands the result over with MSG_ICON.
		icon0 = getIcon(targetUsrInfo);
		icon1 = getIcon(myUsrInfo);
		myHandler.sendEmptyMessage(MSG_ICON);
	}

	private Bitmap getIcon(MyUserInfo usr) {
		try {
			int l = mActivity.chatIconL;
			// The memory cache is tried first, then the local file, then the server; whatever is
			// found is rounded and cached under the icon name for the next time.
			Bitmap bmp = mActivity.getMyIconImageCache().getImageFromCache(usr.getIconName());
			if (bmp == null && !usr.getIconName().isEmpty()) {
				bmp = HandleLocalBitmap.getLocalIconBmp(mActivity, usr.getIconName(), l);
			}
			if (bmp == null && !usr.getIconUrl().isEmpty()) {
				bmp = GetDataFromServer.getImageFromServer(usr.getIconUrl(), l);
			}
			if (bmp != null) {
				bmp = MyBitmapUtil.getRoundIcon(bmp, l);
				mActivity.getMyIconImageCache().addBitmapToCache(usr.getIconName(), bmp);
			}
			return bmp;
		} catch (Exception e) {
			return null;
		}
	}

	private static class GetIconRunnable implements Runnable {
		/**
		 * A weak reference lets the dialog object be collected while the thread is still fetching;
		 * the work is skipped once it is gone.
		 */
		private final WeakReference<ChatDialog> reference;

		GetIconRunnable(ChatDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			ChatDialog dialog = reference.get();
			if (dialog != null) {
				dialog.runGetIcon();
			}
		}
	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the dialog alive; every
	 * exception from the handling is caught here.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChatDialog> reference;

		MyHandler(ChatDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				ChatDialog dialog = reference.get();
				if (dialog != null) {
					dialog.handleMy(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.dialog_chat_title_back:
						dismissDialog();
						break;
					case R.id.dialog_chat_title_right:
						new VibratorUtil(mActivity).startVibrator();
						showMenu();
						break;
					case R.id.dialog_chat_title_txt:
						// A tap on the title does the same as a tap on the other user's avatar,
						// with argument 0.
						new MyEnterFriendsHomePage().enter(0);
						break;
					case R.id.dialog_chat_unread_lyt:
						scrollToEnd();
						unreadCount = 0;
						unreadLyt.setVisibility(View.GONE);
						break;
					case R.id.dialog_chat_edittxt:
						// A tap on the edit box closes the emoji or voice panel, so the keyboard
						// can take its place.
						hideExtraLyt();
						break;
					case R.id.dialog_chat_submit_btn:
						sendEditTxt();
						break;
					case R.id.dialog_chat_translate_btn:
						translateEditTxt();
						break;
					case R.id.dialog_chat_quote_close:
						clearQuote();
						break;
					case R.id.dialog_chat_send_extra_btn0:
						showExtraLyt(EXTRA_EMOJI);
						break;
					case R.id.dialog_chat_send_extra_btn1:
						showAlbum();
						break;
					case R.id.dialog_chat_send_extra_btn2:
						showCamera();
						break;
					case R.id.dialog_chat_send_extra_btn3:
						showLocationDialog();
						break;
					case R.id.dialog_chat_send_extra_btn4:
						showFileDialog();
						break;
					case R.id.dialog_chat_send_extra_btn5:
						// Without microphone permission, only the request is made; the voice panel
						// opens on the next tap once it is granted.
						if (PermissionsUtil.ifRecordAudioPermissionGranted(mActivity)) {
							showExtraLyt(EXTRA_VOICE);
						} else {
							PermissionsUtil.requestRecordAudioPermission(mActivity,
									PermissionsUtil.RC_REQUEST_RECORD_AUDIO_PERMISSIONS, screenWidth);
						}
						break;
					case R.id.dialog_chat_emoji_selector_btn0:
						emojiViewPager.setCurrentItem(0);
						break;
					case R.id.dialog_chat_emoji_selector_btn1:
						emojiViewPager.setCurrentItem(1);
						break;
					case R.id.dialog_chat_delete_emoji_btn:
						deleteEdittingChar();
						break;
					case R.id.dialog_chat_hide_emoji_lyt_btn:
						hideExtraLyt();
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	/** Translates the text in the edit box (to English, or to Chinese when it holds no Chinese) in place. */
	private void translateEditTxt() {
		final String text = mEditMsgText.getText().toString();
		if (text.trim().isEmpty() || !checkNetwork()) {
			return;
		}
		// (?s) lets the dot match line breaks, so one Chinese character anywhere in multi-line
		// text sends it to English; text with none goes to Chinese, from an auto-detected
		// language.
		final String to = text.matches("(?s).*[\\u4e00-\\u9fa5].*") ? "en" : "zh";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String translated = "";
				try {
					translated = new BaiduTranslate().translateHttpClientGet(text, "auto", to);
				} catch (Exception e) {
				}
				final String result = translated;
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// The result is applied only when it is not empty and the box still holds
						// the text that was sent, so typing during the request is never
						// overwritten.
						if (result != null && !result.isEmpty() && mEditMsgText.getText().toString().equals(text)) {
							mEditMsgText.setText(result);
							mEditMsgText.setSelection(result.length());
						}
					}
				});
			}
		}).start();
	}

	private class MyChatDialogListener implements ChatMsgAdapter.ChatDialogListener {
		@Override
		public void setEditTxt(String string) {
			mEditMsgText.setText(string);
			mEditMsgText.setSelection(string.length());
			showSoftInput();
		}

		@Override
		public void setEditTxtAddStr(String string) {
			insertIntoEditTxt(string);
		}

		@Override
		public void setItemPosition(int n) {
			// Positions outside mData are ignored.
			if (n >= 0 && n < mData.size()) {
				mListView.setSelection(n);
			}
		}
	}

	private class MyHideInputListener implements ChatMsgAdapter.HideInputListener {
		@Override
		public void hide() {
			hideSoftInput();
			hideExtraLyt();
		}
	}

	/** A tap on the other user: back to their homepage when the chat came from it, else open it. */
	private class MyEnterFriendsHomePage implements ChatMsgAdapter.EnterFriendsHomePage {
		@Override
		public void enter(int n) {
			if (enterFromUserHome) {
				dismissDialog();
			} else if (!targetUsrPhone.equals(com.my.other.AiAssistantUtil.AI_PHONE)) {
				com.community.dialog.UserHomepageDialog dialog = new com.community.dialog.UserHomepageDialog(mActivity,
						targetUsrInfo);
				dialog.showDialog(23);
			}
		}
	}

	private class MyRefreshEmojiList implements UsrEmojiViewAdapter.RefreshEmojiList {
		@Override
		public void refresh() {
			if (emojiViewPager != null && emojiViewPager.getAdapter() != null) {
				// A new pager adapter rebuilds both pages, so emoji added or removed elsewhere
				// show up; this is skipped before initExtraLyt has set the pager up.
				emojiViewPager.setAdapter(new EmojiPagerAdapter());
			}
		}
	}

	private class MyEnshrineListener implements EnshrinedDialog.EnshrineListener {
		@Override
		public void refresh() {
			getDetailDataAndRefresh(false, false);
		}
	}

	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		@Override
		public void onRefresh() {
			// Posted to the UI thread, since loadOlderMsgs changes mData and the list; the header
			// is hidden after the load, even when nothing was added.
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					loadOlderMsgs();
					mPullLyt.hideHeader();
				}
			});
		}

		@Override
		public void onTouchDown() {
		}

		@Override
		public void onTouchMove(MotionEvent mMotionEvent) {
			hideSoftInput();
			hideExtraLyt();
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onStop() {
		}
	}

	/** Reaching the first shown message loads the page before it. */
	private class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// An idle list with row 0 visible loads the page before it, the same as a pull;
			// loadOlderMsgs stops repeated loads.
			if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && !mData.isEmpty()) {
				loadOlderMsgs();
			}
			// Coming to rest at the end counts as reading the new messages, so the hint goes away.
			if (scrollState == SCROLL_STATE_IDLE && isAtEnd()) {
				unreadCount = 0;
				unreadLyt.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** Press to record, release to send; sliding off the button cancels. */
	private class VoiceTouchListener implements View.OnTouchListener {
		private boolean cancelled = false;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					cancelled = false;
					mActivity.stopPlayMedia();
					// The button text changes only if recording really started; returning true
					// from DOWN gets the MOVE and UP events of the gesture.
					if (mRecordAudioHelper.startRecord(60)) {
						voiceBtn.setText(R.string.chat_voice_recording);
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					// getY is measured from the button's top, so the finger has to go more than
					// one button height above it: for a 120 px button, y = -130 cancels and y =
					// -100 does not.
					cancelled = event.getY() < -v.getHeight();
					voiceBtn.setText(cancelled ? R.string.chat_voice_cancel : R.string.chat_voice_recording);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					voiceBtn.setText(R.string.chat_voice_press);
					int status = mRecordAudioHelper.stopRecord();
					// Status 2 from stopRecord is the only case that sends; any other status
					// counts as too short, unless the user cancelled, in which case nothing is
					// shown.
					if (status == 2 && !cancelled && checkNetwork()) {
						mRecordAudioHelper.sendVoice();
					} else if (status != 2 && !cancelled) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.chat_voice_too_short), screenWidth);
					}
					return true;
				default:
					return false;
			}
		}
	}

	private class MyRecordListener implements RecordAudioHelper.RecordListener {
		@Override
		public void sendVoice2Server(int chatFlag, String voiceName, String uniqFlag) {
		}

		@Override
		public void reresh() {
			// After a voice message is stored, the list goes to its end and the failure timers are
			// armed, as afterSend does for the other kinds.
			getDetailDataAndRefresh(false, true);
			checkTimeout();
			mActivity.refreshData4(false, false);
		}

		@Override
		public void rereshAdapterNow(String uniqFlag) {
			getDetailDataAndRefresh(false, false);
		}

		@Override
		public void showVoiceTxtDialog(String voiceTxt, boolean cached) {
		}
	}

	/** Images from the editor: each is stored, uploaded and sent (burn-after-reading when chosen). */
	private class MyProcessImgListener implements ProcessImgDialog.ProcessImgListener {
		@Override
		public void completed() {
		}

		@Override
		public void sendImg(final Bitmap bmp, final String time, ImageView imgVw, boolean last, final boolean burn,
				final String key1, final String key2) {
			if (!checkNetwork()) {
				return;
			}
			// The editor recycles its bitmap when it closes, while the copy is still being sent.
			final Bitmap copy = bmp.copy(bmp.getConfig(), false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each image gets its own thread; runSendImg stores, uploads and sends it, and
					// marks the row with status 2 on failure.
					runSendImg(copy, time, burn, key1, key2);
				}
			}).start();
		}

		@Override
		public void clearBurnImgList() {
		}

		@Override
		public void confirmImg(Bitmap bmp) {
		}
	}

	private class MyVideoSendListener implements VideoDialog.VideoSendListener {
		@Override
		public void sendVideo(final String path, final String time, final String key1, final String key2, final int w,
				final int h, final int duration, final boolean burn, VideoDialog videoDialog, boolean needCheck,
				final boolean exists, final String imgName, final String imgUrl, final String md5) {
			File file = new File(path);
			// A missing file or a duration of 0 or less is refused before anything is stored.
			if (!file.exists() || duration <= 0) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.chat_video_unusable), screenWidth);
				return;
			}
			// When needCheck is set, files above 35 * 1024 * 1024 = 36,700,160 bytes are refused.
			if (needCheck && file.length() > 35L * 1024 * 1024) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.chat_video_too_big), screenWidth);
				return;
			}
			// The album and the video dialog close before the upload thread starts, so the chat is
			// seen again while the row appears.
			dismissAlbumDialog();
			if (videoDialog != null) {
				videoDialog.dismissDialog();
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					runSendVideo(path, time, key1, key2, w, h, duration, burn, exists, imgName, imgUrl, md5);
				}
			}).start();
		}

		@Override
		public void dismissAlbumDialog() {
			try {
				if (mActivity.getAlbumDialog() != null) {
					mActivity.getAlbumDialog().dismissDialog(true, false);
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyDismissListener implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			afterDismiss();
			if (mDismissListener != null) {
				// The outer listener runs once only, because it is cleared after the call; a
				// caller sets it again before the next showDialog.
				mDismissListener.onDismiss();
				mDismissListener = null;
			}
			// A later opening from anywhere else does not inherit the homepage behaviour of
			// MyEnterFriendsHomePage.
			enterFromUserHome = false;
		}
	}

	/** Back closes the open panel first, then the chat. */
	private class MyOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acts only on the key's release; the press is also consumed (true below), so the
			// dialog's own cancel on back never runs.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				if (extraShowing != EXTRA_NONE) {
					hideExtraLyt();
				} else {
					dismissDialog();
				}
				return true;
			}
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	}

	/** Page 0: the system emoji, which go into the text; page 1: my own emoji, each sent at once. */
	private class EmojiPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Exactly two pages, which match the two selector buttons (setCurrentItem 0 and 1).
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page's view itself, so identity is the test.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView listView = new ListView(mActivity);
			listView.setDividerHeight(0);
			if (position == 0) {
				// System emoji go into the text at the cursor, and the emoji picked is saved as
				// the latest one used.
				SysEmojiViewAdapter adapter = new SysEmojiViewAdapter(EmojiUtil.getEmojiLineInfo(mActivity, myPhone), mActivity);
				adapter.setEmojiListener(new SysEmojiViewAdapter.EmojiListener() {
					@Override
					public void click(String s) {
						insertIntoEditTxt(s);
						EmojiUtil.setLatestClickEmoji(mActivity, myPhone, s);
					}
				});
				listView.setAdapter(adapter);
			} else {
				// My own emoji are read anew each time this page is built, and a tap sends one at
				// once through sendUsrEmoji.
				ArrayList<UsrEmojiInfoLine> lines = EmojiUtil.getUsrEmoji(mActivity, myPhone, new ArrayList<UsrEmojiInfoLine>());
				UsrEmojiViewAdapter adapter = new UsrEmojiViewAdapter(lines, mActivity);
				adapter.setEmojiListener(new UsrEmojiViewAdapter.UsrEmojiListener() {
					@Override
					public void click(UsrEmojiInfo info) {
						sendUsrEmoji(info);
					}
				});
				adapter.setRefreshEmojiList(new MyRefreshEmojiList());
				listView.setAdapter(adapter);
			}
			container.addView(listView);
			return listView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
