package com.community.appointment;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.MySocketClient;
import com.community.chat.ProcessImgDialog;
import com.community.chat.UsrEmojiInfoLine;
import com.community.dialog.TextTransDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.control.MyHorizontalScrollView;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AudioUtils;
import com.my.other.EmojiUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgDialog {
	private TextView voiceTxt, voiceToTxtBtn;
	private volatile ArrayList<ActivityMsgInfo> msgData;
	private volatile ActivityMsgAdapter msgAdapter;
	private int memberCount;
	private RecordAudioHelper mRecordAudioHelper = null;
	private Dialog editLytDialog;
	private int editDialogFlag;// 2=文字翻译
	private StudyTimeDialog mStudyTimeDialog;
	private TextView groupMemCountTxt;
	private LinearLayout groupMemCountLyt, memberContainer, smallIconLyt, onLineLyt;
	private int chatGroupMemberCount = 0;
	private boolean isEventMember = true;
	private EditText mEditDiscussText, mEditMsgText;
	private LinearLayout languageLyt, oriTxtLyt;
	private ImageButton deleteBtn, sendBtn, voiceBtn;
	private TextView voiceDurationTxt;
	private volatile int voiceDuration;
	private LinearLayout unreadLyt;
	private TextView unreadTxt;
	private TextView dateTxt;
	private Window mainDialogWindow;
	private ImageView loadingImgVw;
	private LinearLayout transTxtVoiceDurationLyt;
	private MyProgressDialog mMyProgressDialog;
	private Dialog mDialog;
	private ImageButton submitDiscussBtn;
	private volatile String otherPhones;
	private MySocketClient mySocketClient;
	private int transFlag;// 1=已填入翻译结果
	private Bitmap myIcon;
	private CommunityActivity mActivity;
	private RelativeLayout memberLyt;
	private UsrEmojiViewAdapter myEmojiViewAdapter;
	private PullRefreshLinearLayout mPullLyt, usrEmojiPullLyt;
	private ArrayList<UsrEmojiInfoLine> usrEmojiData;
	private ListView usrEmojiListVw;
	private int mImgvwUserIconL, usrInfoW, hsvW;
	private MyHorizontalScrollView memberHoriScrollView;
	private int screenWidth;	
	private MyActivityInfo myActivityInfo;
	private MyHandler myHandler;

	/**
	 * Makes the member strip scroll only when its content is wider than the visible width, where
	 * it needs a pull animation.
	 */
	private void setHsvLyt() {
		try {
			// One slot of usrInfoW per member. The organizer of an event that needs agreement gets
			// one extra slot for the button added by fillMemberInfoButton. For example, with
			// usrInfoW 120 and 5 members the width is 600, or 720 with the extra slot. Against
			// hsvW 700, only the 720 case scrolls.
			int hsvContentW = usrInfoW * memberCount;
			if (myPhone.equals(myActivityInfo.getOrganizer().getPhone())
					&& myActivityInfo.getNeedAgreement() == 1) {
				hsvContentW += usrInfoW;
			}
			if (hsvContentW > hsvW) {
				memberHoriScrollView.setPullAnim(memberContainer, hsvContentW,
						hsvW);
			} else {
				memberHoriScrollView.setPullAnim(false);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Fills the big edit field with a translation. This happens only while the edit dialog is
	 * showing in translation mode (flag 2).
	 */
	private void getTranslatedResult(String result) {
		try {
			if (editDialogFlag == 2 && editLytDialog != null
					&& editLytDialog.isShowing()) {
				// Input filters are cleared before setText, so no earlier filter applies to the
				// translated text.
				mEditDiscussText.setFilters(new InputFilter[] {});
				transFlag = 1;
				mEditDiscussText.setText(result);
				// Kept in its own try so that a failed selection still lets the layout switch
				// below run.
				try {
					mEditDiscussText.setSelection(result.length());
				} catch (Exception ignored) {
				}
				oriTxtLyt.setVisibility(View.VISIBLE);
				languageLyt.setVisibility(View.INVISIBLE);
				// Padding is 2.6% of the screen width. For example, 1080 px gives 28 px.
				int submitP = (int) (screenWidth * 0.026f);
				submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
				submitDiscussBtn
						.setBackgroundResource(R.drawable.send_circle_bg);
				submitDiscussBtn.setImageResource(R.drawable.send);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Sends a file message for event members. Other users get a toast instead, with a different
	 * text for event flags 3 and 4.
	 */
	private void sendFile(String fileName, String time, String key1, String key2, String md5,
			String fileType, boolean exists, long fileLengthKb) {
		try {
			// The server name is the md5 plus the extension, so identical content maps to the same
			// name. An empty fileType adds no dot.
			String uniqueFileName = md5 + (fileType.isEmpty() ? "" : ("." + fileType));
			String fileUrl = "http://chatfiles.example/"
					+ uniqueFileName;
			if (isEventMember) {
				showUnreadInfo();
				mySocketClient.sendActivityFileMsg(
						myActivityInfo.getInvitationId(), fileName, fileUrl,
						fileLengthKb, otherPhones, exists ? "" : md5);
			} else {
				if (myActivityInfo.getEventFlag() == 3
						|| myActivityInfo.getEventFlag() == 4) {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.not_chat_event_member),
							screenWidth);
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.not_event_member),
							screenWidth);
				}
			}
		} catch (Exception ignored) {
		}
	}

	private String myPhone;
	private volatile String nowStr;
	private volatile MyUserInfo myInfo;

	/**
	 * Handles messages from this dialog's handler by their what code. Any exception ends the
	 * handling of that message silently, so later steps in the same case are skipped.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				MyToastUtil
						.showToast(mActivity, (String) msg.obj, screenWidth);
				break;
			case 2:
				mEditMsgText.setText("");
				break;
			case 3:
				try {
					msgAdapter.setOtherPhones(otherPhones);
					if (msg.arg1 == 1) {
						// arg1 == 1 reloads the whole list and scrolls to the end. Otherwise a
						// full load happens only while the list is still empty, and later updates
						// are appended to the tail.
						msgData = ActivityMsgHelper.getActivityMsg(mActivity,
								myPhone, myActivityInfo.getInvitationId(),
								msgData, -1);
						msgAdapter.notifyDataSetChanged();
						mPullLyt.refreshPull();
						scrollToEndFuc();
					} else {
						if (msgData.isEmpty()) {
							msgData = ActivityMsgHelper.getActivityMsg(
									mActivity, myPhone,
									myActivityInfo.getInvitationId(), msgData,
									-1);
							msgAdapter.notifyDataSetChanged();
							mPullLyt.refreshPull();
						} else {
							msgData = ActivityMsgHelper
									.addActivityMsgToTail(mActivity, myPhone,
											myActivityInfo.getInvitationId(),
											msgData);
							msgAdapter.notifyDataSetChanged();
							mPullLyt.refreshPull();
						}
					}
					// The list fades in only the first time it has data. After that it is already
					// visible.
					if (!msgData.isEmpty() && mPullLyt.getVisibility() != View.VISIBLE) {
						AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
						fadeIn.setDuration(333);
						mPullLyt.startAnimation(fadeIn);
						mPullLyt.setVisibility(View.VISIBLE);
					}
					// arg2 carries the count of unread new messages. Zero or less hides the hint.
					if (msg.arg2 > 0) {
						unreadLyt.setVisibility(View.VISIBLE);
						unreadTxt.setText(msg.arg2 + "条新消息");
					} else {
						unreadLyt.setVisibility(View.INVISIBLE);
					}
					String activityDateStr = myActivityInfo.getActivityDate();
					String dateStr = ActivityAdapterHelper
							.getDayStrWithYearIfNotThisYear(nowStr,
									activityDateStr)
							+ " "
							+ ActivityAdapterHelper.getDateStr(
									activityDateStr, mActivity, "", false)
							+ " "
							+ MyDateUtil.getTimeOfActivity(myActivityInfo
									.getActivityTime());
					dateTxt.setText(dateStr);
					if (myActivityInfo.getEventFlag() == 3
							|| myActivityInfo.getEventFlag() == 4) {
						mActivity.refreshData4(
								false, false);
					}
					// The own icon is read from the local cache written by runGetMyIcon. The
					// network fetch runs only on a cache miss, and it runs on a separate thread.
					if (myIcon == null && myInfo != null) {
						Bitmap imgIconFromCache = HandleLocalBitmap
								.readImgFile(
										mActivity,
										".usrIcon"
												+ myInfo.getIconName());
						if (imgIconFromCache != null) {
							myIcon = MyBitmapUtil.getRoundIcon(
									imgIconFromCache, mActivity.chatIconL);
						} else {
							new Thread(new GetMyIconRunnable(this)).start();
						}
					}
				} catch (Exception ignored) {
				}
				break;
			case 4:
				try {
					// For event flags 1 and 2 the member strip is rebuilt. Both containers are
					// cleared first so that a repeated message does not duplicate buttons. Any
					// other flag only shows the member count.
					if (myActivityInfo.getEventFlag() == 1
							|| myActivityInfo.getEventFlag() == 2) {
						memberContainer.removeAllViews();
						smallIconLyt.removeAllViews();
						JSONArray memberList = (JSONArray) msg.obj;
						for (int i = 0; i < memberList.length(); i++) {
							JSONObject jo = memberList.getJSONObject(i);
							fillMemberButton(jo);
						}
						refreshOnlineLyt();
						// Fades in only when neither the small icons nor the full member layout is
						// already visible.
						if (smallIconLyt.getVisibility() != View.VISIBLE && memberLyt.getVisibility() != View.VISIBLE) {
							AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
							fadeIn.setDuration(333);
							smallIconLyt.startAnimation(fadeIn);
							smallIconLyt.setVisibility(View.VISIBLE);
						}
						if (myPhone.equals(myActivityInfo.getOrganizer()
								.getPhone())
								&& myActivityInfo.getNeedAgreement() == 1) {
							fillMemberInfoButton();
						}
						setHsvLyt();
					} else {
						JSONArray memberList = (JSONArray) msg.obj;
						if (memberList.length() > 0) {
							showMemCountLyt();
							groupMemCountTxt.setText(String.valueOf(memberList
									.length()));
						}
					}
					// Requested in every branch of this case, after the list is applied.
					mySocketClient.getEventChatMemberInfo();
				} catch (Exception ignored) {
				}
				break;
			case 5:
				mPullLyt.finishRefreshing();
				break;
			case 6:
				otherPhones = "";
				memberContainer.removeAllViews();
				smallIconLyt.removeAllViews();
				onLineLyt.removeAllViews();
				break;
			case 7:
				boolean isLocalNew = false;
				boolean calIsLocalNew = true;
				boolean isManageForward = false;
				// The last argument is 0 for event flags 3 and 4 and 1 for any other flag.
				new Thread(new GetMsgRunnable(0, calIsLocalNew,
						this, isLocalNew, ActivityMsgHelper.getMaxActivityMsgId(
								mActivity, myActivityInfo.getInvitationId(),
								myPhone), isManageForward,
						(myActivityInfo.getEventFlag() == 3 || myActivityInfo
								.getEventFlag() == 4) ? 0 : 1)).start();
				break;
			case 8:
				fillMemberInfoButton();
				break;
			case 9:
				upExtraContainer(msg.arg1);
				break;
			case 10:
				downExtraContainer(msg.arg1);
				break;
			case 11:
				new Thread(new GetAllChatUsrInfoRunnable(this)).start();
				break;
			case 12:
				msgAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				break;
			case 13:
				ClipboardManager cm = (ClipboardManager) mActivity
						.getApplicationContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label",
						(String) msg.obj);
				cm.setPrimaryClip(mClipData);
				break;
			case 14:
				setHsvLyt();
				break;
			case 15:
				// If the soft keyboard is open, it is hidden after 138 ms. Otherwise
				// onKeyBoardHide runs at once. Case 29 does the same through myHandler.
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					mEditMsgText.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mainDialogWindow.getDecorView()
											.getWindowToken(), 0);
						}
					}, 138);
				} else {
					onKeyBoardHide();
				}
				break;
			case 16:
				Bundle mBundle = (Bundle) msg.obj;
				String content = mBundle.getString("content");
				String result = mBundle.getString("result");
				String toLan = mBundle.getString("toLan");
				// The result is stored through TextTransDialog before it is written into the edit
				// field.
				TextTransDialog.setTransResult(mActivity, content, toLan, result);
				getTranslatedResult(result);
				break;
			case 17:
				// Searches from the newest message and stops at the first local id that matches.
				// Status -1 is set on that entry only. The list is refreshed even when nothing
				// matched.
				if (!msgData.isEmpty()) {
					for (int i = msgData.size() - 1; i >= 0; i--) {
						ActivityMsgInfo mActivityMsgInfo = msgData.get(i);
						if (mActivityMsgInfo.getlocalId() == msg.arg1) {
							mActivityMsgInfo.setStatus(-1);
							break;
						}
					}
				}
				msgAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				break;
			case 18:
				if (chatGroupMemberCount > 0
						&& (myActivityInfo.getEventFlag() == 3 || myActivityInfo
								.getEventFlag() == 4)) {
					showMemCountLyt();
					groupMemCountTxt.setText(String
							.valueOf(chatGroupMemberCount));
				}
				break;
			case 19:
				showBeforeMsgLyt();
				break;
			case 20:
				if (mStudyTimeDialog != null) {
					mStudyTimeDialog.showNewMsgHint();
				}
				break;
			case 21:
				try {
					JSONArray emojiList = (JSONArray) msg.obj;
					EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
					if (myEmojiViewAdapter != null && mDialog != null
							&& mDialog.isShowing()) {
						usrEmojiData = EmojiUtil.getUsrEmoji(mActivity,
								myPhone, usrEmojiData);
						myEmojiViewAdapter.notifyDataSetChanged();
						usrEmojiListVw.setSelection(0);
						usrEmojiPullLyt.refreshPull();
					}
				} catch (Exception ignored) {
				}
				break;
			case 22:
				hideRelativeEmojiLyt();
				break;
			case 23:
				voiceDurationTxt.setText(String.valueOf(msg.arg1));
				int countDownFlag = msg.arg2;
				break;
			case 24:
				if (mRecordAudioHelper.getRecordStatus() == 1) {
					// The duration text is updated here only while voiceDuration is still 0.
					if (voiceDuration == 0) {
						voiceDurationTxt.setText(String.valueOf(msg.arg1));
					}
					// At 60 the recording is ended. Mode 1 stops it here and shows the play,
					// delete, send and voice-to-text controls. Mode 2 ends it through the same
					// path as lifting the finger.
					if (msg.arg1 == 60) {
						stopWaveAnim();
						voiceDuration = 60;
						if (AudioUtils.getRecordMode(mActivity) == 1) {
							mRecordAudioHelper.stopRecord();
							voiceTxt.setText(mActivity
									.getString(R.string.click_to_play));
							deleteBtn.setVisibility(View.VISIBLE);
							sendBtn.setVisibility(View.VISIBLE);
							voiceToTxtBtn.setVisibility(View.VISIBLE);
							voiceBtn.setImageResource(R.drawable.start_play);
						} else if (AudioUtils.getRecordMode(mActivity) == 2) {
							touchUpToStopRecord();
						}
					}
				}
				break;
			case 25:
				TextView txt = (TextView) transTxtVoiceDurationLyt
						.findViewById(R.id.dialog_send_voice_txt_voice_duration);
				txt.setText(String.valueOf(msg.arg1));
				// arg2 == 0 stops the wave animation in the voice-to-text dialog.
				if (msg.arg2 == 0) {
					stopWaveAnimInVoice2TxtDialog();
				}
				break;
			case 26:
				mMyProgressDialog.showProgress(60000);
				break;
			case 27:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
			case 28:
				Bundle bd = (Bundle) msg.obj;
				String fileName = bd.getString("fileName");
				String result2 = bd.getString("result");
				String fileMd5Last = bd.getString("fileMd5");
				String fileTypeLast = bd.getString("fileType");
				long fileLengthKb = bd.getLong("fileLengthKb");
				// A malformed response throws here and the message is dropped without any toast.
				// Only status "3300" leads to sending the file. Every other status shows a failure
				// toast.
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result2).get("checkFileExists");
				String status = mJSONObjectAll.getString("status");
				if ("3300".equals(status)) {
					String timeStr = mJSONObjectAll.getString("time");
					String key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
					String key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
					boolean exists = mJSONObjectAll.getBoolean("exists");
					sendFile(fileName, timeStr, key1, key2, fileMd5Last, fileTypeLast, exists, fileLengthKb);
				} else {
					MyToastUtil.showToast(mActivity, "发送失败", screenWidth);
				}
				break;
			case 29:
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					myHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mainDialogWindow.getDecorView()
									.getWindowToken(), 0);
						}
					}, 138);
				} else {
					onKeyBoardHide();
				}
				break;
			case 30:
				String aiReply = String.valueOf(msg.obj);
				mEditDiscussText.setText(aiReply);
				mEditDiscussText.setSelection(aiReply.length());
				break;
			case 31:
				new Thread(new GetMsgRunnable(0,
						false, this, true,
						ActivityMsgHelper.getMaxActivityMsgId(mActivity,
								myActivityInfo.getInvitationId(), myPhone),
						false, 0)).start();
				break;
			case 32:
				ViewAnimUtil.hideLoading(loadingImgVw, 350);
				break;
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The visibility check makes the fade-in run only once, even if this method is called
	 * repeatedly.
	 */
	private void showMemCountLyt() {
		try {
			if (groupMemCountLyt.getVisibility() != View.VISIBLE) {
				groupMemCountLyt.setVisibility(View.VISIBLE);
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(222);
				groupMemCountLyt.startAnimation(fadeIn);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Runs on a background thread. Without a network, myIcon stays null and the fetch is tried
	 * again on the next list update.
	 */
	private void runGetMyIcon() {
		try {
			String iconImgName = myInfo.getIconName();
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				// Requests a square image of mImgvwUserIconL pixels per side in webp format.
				String iconUrl = myInfo.getIconUrl()
						+ "?x-bce-process=image/resize,m_fill,w_" + mImgvwUserIconL
						+ ",h_" + mImgvwUserIconL
						+ "/quality,q_100/format,f_" + "webp";
				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl,
						mImgvwUserIconL);
				if (mBmp != null) {
					myIcon = MyBitmapUtil.getRoundIcon(mBmp, mActivity.chatIconL);
					// Cached under the same ".usrIcon" name that the list update reads. This lets
					// later openings skip the network.
					HandleLocalBitmap.writeImgFile(mActivity,
							".usrIcon" + iconImgName, mBmp,
							Bitmap.CompressFormat.WEBP);
				}
			}
		} catch (Exception ignored) {
		}
	}

	private void showMsgData() {
		try {
			msgAdapter.notifyDataSetChanged();
		} catch (Exception ignored) {
		}
	}

	public interface ActivityChatListener {
		public void showProcessImgDialog(Intent data, int type);

		public ProcessImgDialog showProcessMutiImgDialog(
				ArrayList<String> photos, int photoSize,
				ConcurrentHashMap<String, Long> cacheInputMsg);
	}

	/**
	 * Mirrors every change in the big input field into the message input field and keeps the
	 * cursor at the end.
	 */
	private class BigEditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// 大输入框内容同步到消息输入框
				String content = mEditDiscussText.getEditableText().toString();
				mEditMsgText.setText(content);
				mEditMsgText.setSelection(content.length());
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * Holds only a weak reference, so a thread that is still pending does not keep the dialog
	 * alive.
	 */
	private static class GetAllChatUsrInfoRunnable implements Runnable {
		private WeakReference<ActivityMsgDialog> reference;

		GetAllChatUsrInfoRunnable(ActivityMsgDialog view) {
			reference = new WeakReference<>(view);
		}

		@Override
		public void run() {
			reference.get().runGetAllMsgUsrInfo();
		}
	}

	private static class GetMyIconRunnable implements Runnable {
		private WeakReference<ActivityMsgDialog> reference;

		public GetMyIconRunnable(ActivityMsgDialog mActivityMsgDialog) {
			reference = new WeakReference<>(mActivityMsgDialog);
		}

		@Override
		public void run() {
			reference.get().runGetMyIcon();
		}

	}

	/**
	 * Carries the file details to checkFileExits on a worker thread through a weak reference to
	 * the dialog.
	 */
	private static class CheckFileExitsRunnable implements Runnable {
		private Uri uri;
		private String fileName;
		private String fileMd5;
		private String fileType;
		private WeakReference<ActivityMsgDialog> reference;

		private CheckFileExitsRunnable(Uri uri, String fileName,
				String fileMd5, String fileType, ActivityMsgDialog d) {
			this.uri = uri;
			this.fileName = fileName;
			this.fileMd5 = fileMd5;
			this.fileType = fileType;
			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		@Override
		public void run() {
			reference.get().checkFileExits(uri, fileName, fileMd5, fileType);
		}
	}
}
