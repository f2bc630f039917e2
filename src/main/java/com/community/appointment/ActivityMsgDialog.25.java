package com.community.appointment;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.ProcessImgDialog;
import com.community.chat.UsrEmojiInfo;
import com.community.chat.UsrEmojiInfoLine;
import com.community.dialog.AlbumDialog;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;

public class ActivityMsgDialog {
private CommunityActivity mActivity;
	private final int maxChatBmpL;
	private boolean reachBottom, isEventMember = true, animDown, animUp;
	private int sendExtraContainerH, screenWidth, beforeMsgCount,
			selectorLytH = 0, oriLastMsgLocalId = -1, navigationBarH;
	int unreadMsgNum;
	private LinearLayout unreadLyt;
	private String myPhone, latestMsgTs;
	private volatile MyUserInfo myInfo;
	private MyActivityInfo myActivityInfo;
	private PullRefreshLinearLayout mPullLyt, usrEmojiPullLyt;
	private AlbumDialog mAlbumDialog;
	private volatile ArrayList<ActivityMsgInfo> msgData;
	private volatile ActivityMsgAdapter msgAdapter;
	private ListView mListView, usrEmojiListVw;
	private ArrayList<View> views;
	private volatile String otherPhones;
	private ArrayList<UsrEmojiInfoLine> usrEmojiData;
	private UsrEmojiViewAdapter myEmojiViewAdapter;
	private Lock lock;


	private class MyReachEdgeListener implements
	MyOnScrollBufferAnimListener.ReachEdgeListener {

		@Override
		public void onNextToLast() {

		}

		@Override
		public void onTop(int speedFirst) {
			if (animDown)
				mPullLyt.bufferAnimDown(speedFirst);
			// Load earlier messages when the list is scrolled to the top
			if (lock.tryLock()) {
				try {
					// Earlier history is loaded only once the list already holds at least 250
					// messages. Shorter lists are never extended from here.
					if (msgData.size() >= 250) {
						ActivityMsgInfo info = msgData.get(0);
						// Loading starts just below the oldest shown local id. A negative result
						// means nothing older exists, so no query runs.
						int fromId = info.getlocalId() - 1;
						if (fromId >= 0) {
							int size1 = msgData.size();
							msgData = ActivityMsgHelper.getActivityMsg(mActivity,
									myPhone, myActivityInfo.getInvitationId(),
									msgData, fromId);
							msgAdapter.notifyDataSetChanged();
							mPullLyt.refreshPull();
							int size2 = msgData.size();
							// Keeps the previously first message in view after older rows are
							// prepended. For example, 250 rows before and 300 after gives
							// selection 50.
							int pos = size2 - size1;
							if (pos > 0)
								mListView.setSelection(pos);
						}
					}
				} catch (Exception e) {
				} finally {
					lock.unlock();
				}
			}
		}

		@Override
		public void onBottom(int speedLast) {
			if (animUp)
				mPullLyt.bufferAnimUp(speedLast);
		}

		@Override
		public void head(AbsListView listView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			try {
				if (beforeMsgCount > 0) {
					try {
						// The "earlier messages" hint is cleared once the user scrolls up to or
						// past the last message that existed when the dialog opened.
						if (oriLastMsgLocalId > -1
								&& msgData.get(firstVisibleItem).getlocalId() <= oriLastMsgLocalId) {
							beforeMsgCount = 0;
							hideBeforeMsgLyt();
						}
					} catch (Exception e) {
					}
				}
				if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
					View lastItemView = listView
							.getChildAt(listView.getChildCount() - 1);
					// The list counts as at the bottom only when the last child sits flush with
					// the list's bottom edge. A list too short to scroll also counts as at the
					// bottom.
					if (lastItemView != null
							&& listView.getBottom() == lastItemView.getBottom()) {
						reachBottom = true;
					} else if (totalItemCount > visibleItemCount) {
						reachBottom = false;
					} else {
						reachBottom = true;
					}
					unreadMsgNum = 0;
					if (unreadLyt.getVisibility() == View.VISIBLE)
						unreadLyt.setVisibility(View.GONE);
					// An empty string means there is no new timestamp to save. Clearing it after
					// saving writes each timestamp only once.
					if (!latestMsgTs.isEmpty()) {
						ActivityInfoHelper
						.setMsgTs(
								mActivity,
								myPhone,
								myActivityInfo.getInvitationId(),
								latestMsgTs);
						latestMsgTs = "";
					}
				} else {
					reachBottom = false;
				}
				mPullLyt.refreshPull();
			} catch (Exception e) {
			}
		}

		@Override
		public void tail(AbsListView listView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {


		}

		@Override
		public void onScrollStateChanged(int scrollState) {


		}
	}

	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		@Override
		public void onTouchDown() {
			// Edge bounce animations stay off while a finger is down and are enabled again on
			// release, so only a fling can bounce at the edges.
			animDown = false;
			animUp = false;
		}

		@Override
		public void onTouchMove(MotionEvent event) {
			animDown = false;
			animUp = false;
			hideExtraContainer();
			hideSoftInput();
			hideRelativeEmojiLyt();
		}

		@Override
		public void onTouchUp() {
			hideExtraContainer();
			hideSoftInput();
			animDown = true;
			animUp = true;
		}

		@Override
		public void onStop() {


		}

		@Override
		public void onRefresh() {

		}
	}

	/**
	 * 引用消息监听器
	 */
	public static interface QuoteListener {
		public void showQuoteDialog(ActivityMsgInfo mActivityMsgInfo,
				String msg);

		public void sendQuoteMsg(String msg,
				ActivityMsgInfo mActivityMsgInfo);
	}

	/**
	 * 引用消息事件监听器
	 */
	private class MyQuoteListener implements QuoteListener {
		@Override
		public void showQuoteDialog(ActivityMsgInfo mActivityMsgInfo,
				String msg) {
			showMsgQuoteDialog(false, mActivityMsgInfo, msg);
		}

		@Override
		public void sendQuoteMsg(String msg,
				ActivityMsgInfo mActivityMsgInfo) {
			sendQuoteWords(msg, mActivityMsgInfo);
		}
	}

	private class MyProcessImgListener implements
	ProcessImgDialog.ProcessImgListener {

		@Override
		public void clearBurnImgList() {
		}

		@Override
		public void confirmImg(Bitmap bmp) {
		}

		@Override
		public void sendImg(Bitmap bmp, String time, ImageView imgVw,
				boolean changeCursor, boolean burnAfterReading,
				String mPathFileName,
				String mPathFileName4ForwardRotate) {
			try {
				if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.network_unusable),
							screenWidth);
				} else {
					if (isEventMember) {
						if (myInfo != null) {
							// For example, with time 20240101120000 and a 640x480 bitmap, the name
							// is phone_20240101120000_640_480.jpg. The dot-prefixed form is used
							// as the cache and local file key.
							String imgName = myPhone + "_" + time + "_"
									+ bmp.getWidth() + "_" + bmp.getHeight() + ".jpg";
							Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(bmp, maxChatBmpL);
							mActivity.getMyChatImageCache().addBitmapToCache("."+imgName, scaledBmp);
							String uniqContentFlag = NumUtil
									.getChatContentUniqueFlag();
							// Local id -1, type 4 and status 0 describe an unsent image message.
							// The timestamp uses a fixed locale so its format doesn't depend on
							// the device settings.
							ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(
									-1,
									myInfo,
									"",
									new SimpleDateFormat(
											"yyyyMMddHHmmss", Locale.CHINA)
									.format(new Date()),
									false,
									4,
									"."+imgName,
									"",
									"",
									"",
									0.0,
									0.0);
							mActivityMsgInfo.setIsRecall(false);
							mActivityMsgInfo
							.setUniqueFlag(uniqContentFlag);
							mActivityMsgInfo.setStatus(0);
							// The local id returned here is handed to the upload thread so that
							// thread can refer to this stored row.
							int localId = ActivityMsgHelper
									.addMyActivityMsg(mActivity,
											myPhone,
											myActivityInfo.getInvitationId(),
											mActivityMsgInfo);
							if (changeCursor) {
								// Passing -1 reloads from the newest message, so the new image
								// appears at the end before scrolling there.
								msgData = ActivityMsgHelper
										.getActivityMsg(
												mActivity,
												myPhone,
												myActivityInfo.getInvitationId(),
												msgData, -1);
								msgAdapter.notifyDataSetChanged();
								scrollToEndFuc();
								mPullLyt.refreshPull();
								msgData.isEmpty();
							}
							// Each worker thread gets its own bitmap copy. The full-size copy is
							// saved under the same key plus an "l" suffix.
							new Thread(new PutBmp2LocalRunnable(bmp.copy(
									bmp.getConfig(), true),
									"."+imgName + "l", ActivityMsgDialog.this))
							.start();
							new Thread(
									new PutSmallImgToLocalRunnable(
											scaledBmp.copy(bmp.getConfig(), true),
											"."+imgName,
											ActivityMsgDialog.this)).start();
							new Thread(new PutBmp2Server(localId, bmp
									.copy(bmp.getConfig(), true), imgName,
									mPathFileName,
									mPathFileName4ForwardRotate, myPhone,
									otherPhones, myActivityInfo
									.getInvitationId(), uniqContentFlag,
									ActivityMsgDialog.this)).start();
							if (imgVw != null)
								MyBitmapUtil.setImageViewNull(imgVw);
						}
					} else if (myActivityInfo.getEventFlag() != 3
							&& myActivityInfo.getEventFlag() != 4) {
						MyToastUtil
						.showToast(
								mActivity,
								mActivity
								.getString(R.string.not_event_member),
								screenWidth);
					} else {
						MyToastUtil
						.showToast(
								mActivity,
								mActivity
								.getString(R.string.not_chat_event_member),
								screenWidth);
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void completed() {
			if (mAlbumDialog != null)
				mAlbumDialog.dismissDialog(true, false);
		}
	}

	/**
	 * This runnable holds only a weak reference, so a queued save doesn't keep a discarded dialog
	 * alive. If the dialog is gone, nothing is saved.
	 */
	private static class PutBmp2LocalRunnable implements Runnable {
		private Bitmap bmp;
		private String name;
		private WeakReference<ActivityMsgDialog> reference;

		PutBmp2LocalRunnable(Bitmap bmp, String name,
				ActivityMsgDialog mChatDialog) {
			this.bmp = bmp;
			this.name = name;
			reference = new WeakReference<>(mChatDialog);
		}

		@Override
		public void run() {
			ActivityMsgDialog mChatDialog = reference.get();
			if (mChatDialog != null) {
				mChatDialog.put2Local(bmp, name);

			}
		}
	}

	private static class PutSmallImgToLocalRunnable implements Runnable {
		private Bitmap bmp;
		private String imgName;
		private WeakReference<ActivityMsgDialog> reference;

		PutSmallImgToLocalRunnable(Bitmap bmp, String imgName,
				ActivityMsgDialog mChatDialog) {
			this.bmp = bmp;
			this.imgName = imgName;
			reference = new WeakReference<>(mChatDialog);
		}

		@Override
		public void run() {
			ActivityMsgDialog mChatDialog = reference.get();
			if (mChatDialog != null) {
				mChatDialog.runPutSmallImgToLocal(bmp, imgName);
			}
		}
	}

	/**
	 * Both emoji pages are inflated up front and kept in views. Page 0 holds the system emoji and
	 * page 1 the user's own emoji.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		MyPagerAdapter() {
			views = new ArrayList<>();
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.emoji_view_pager_item, null, true);
			views.add(mView);
			mView = LayoutInflater.from(mActivity).inflate(
					R.layout.emoji_view_pager_item, null, true);
			views.add(mView);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the container. It stays in views and is added back by
			// instantiateItem.
			try {
				View view = views.get(position);
				container.removeView(view);
			} catch (Exception e) {
			}
		}

		@Override
		public View instantiateItem(ViewGroup container, int pos) {
			PullRefreshLinearLayout emojiPullLyt;
			ListView emojiListVw;
			ViewGroup.MarginLayoutParams emojiListVwParams, mainLytParams;
			View mView = views.get(pos);
			// The list height is the extra container height minus the selector row. It loses the
			// navigation bar height as well when the bottom must be filled. For example, 800 - 100
			// - 48 = 652.
			int emojiListVwH = sendExtraContainerH - selectorLytH;
			boolean needFillBottomLyt = PhoneSystemUtil
					.needFillBottomLyt(mActivity,
							screenWidth);
			// Page 0 holds the system emoji, page 1 the user's own emoji
			if (pos == 0) {
				emojiPullLyt = (PullRefreshLinearLayout) mView
						.findViewById(R.id.viewpager_chat_emoji_pull_lyt);
				mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt
						.getLayoutParams();
				if (needFillBottomLyt) {
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					emojiPullLyt.setLayoutParams(mainLytParams);
					emojiListVwH -= mActivity.navigationBarH;
				}
				emojiPullLyt.setHeadMode(5, screenWidth, emojiListVwH);
				emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.viewpager_chat_emoji_listview);
				emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
				emojiListVwParams.height = emojiListVwH;
				emojiListVw.setLayoutParams(emojiListVwParams);
				ArrayList<EmojiUtil.EmojiLineInfo> mData = EmojiUtil.getEmojiLineInfo(mActivity, myPhone);
				SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
				emojiListVw.setAdapter(myEmojiViewAdapter);
				emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
				emojiListVw.setDividerHeight(0);
			} else if (pos == 1) {
				// Page 1 keeps its pull layout, list and adapter in fields because
				// MyRefreshEmojiList refreshes them later.
				usrEmojiPullLyt = (PullRefreshLinearLayout) mView
						.findViewById(R.id.viewpager_chat_emoji_pull_lyt);
				mainLytParams = (ViewGroup.MarginLayoutParams) usrEmojiPullLyt
						.getLayoutParams();
				if (needFillBottomLyt) {
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					usrEmojiPullLyt.setLayoutParams(mainLytParams);
					emojiListVwH -= mActivity.navigationBarH;
				}
				usrEmojiPullLyt.setHeadMode(5, screenWidth, emojiListVwH);

				usrEmojiListVw = (ListView) mView
						.findViewById(R.id.viewpager_chat_emoji_listview);
				emojiListVwParams = (ViewGroup.MarginLayoutParams) usrEmojiListVw
						.getLayoutParams();
				emojiListVwParams.height = emojiListVwH;
				usrEmojiListVw.setLayoutParams(emojiListVwParams);
				usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
				myEmojiViewAdapter = new UsrEmojiViewAdapter(usrEmojiData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyUsrEmojiListener());
				myEmojiViewAdapter.setRefreshEmojiList(new MyRefreshEmojiList());
				usrEmojiListVw.setAdapter(myEmojiViewAdapter);
				usrEmojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(usrEmojiPullLyt));
				usrEmojiListVw.setDividerHeight(0);
			}
			container.addView(mView);
			return mView;
		}
	}

	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {
		@Override
		public void click(String emoji) {
			try {
				int selection1 = mEditMsgText.getSelectionStart();
				int selection2 = mEditMsgText.getSelectionEnd();
				Editable edit = mEditMsgText.getEditableText();
				// If the cursor is at the end or invalid, the emoji is appended. Otherwise it is
				// inserted at the cursor or replaces the selected text.
				if (selection1 >= 0 && selection1 < edit.length()) {
					if (selection1 == selection2) {
						edit.insert(selection1, emoji);
					} else {
						edit.replace(selection1, selection2, emoji);
						mEditMsgText.setSelection(selection1 + 1);
					}
				} else {
					edit.append(emoji);
				}
				// The emoji is recorded as the latest one clicked only after it has been placed in
				// the text.
				EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
			} catch (Exception e) {
			}
		}
	}

	private class MyUsrEmojiListener implements UsrEmojiViewAdapter.UsrEmojiListener {
		@Override
		public void click(UsrEmojiInfo mUsrEmojiInfo) {
			clickEmoji(mUsrEmojiInfo);
		}
	}

	private class MyRefreshEmojiList implements UsrEmojiViewAdapter.RefreshEmojiList {
		@Override
		public void refresh() {
			try {
				// Nothing is refreshed until page 1 has been built and its adapter exists. After a
				// reload the list scrolls back to its first row.
				if (myEmojiViewAdapter != null) {
					usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
					myEmojiViewAdapter.notifyDataSetChanged();
					usrEmojiListVw.setSelection(0);
					usrEmojiPullLyt.refreshPull();
				}
			} catch (Exception e) {
			}
		}
	}
}
