package com.community.appointment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UsrInfoDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgDialog {
	private CommunityActivity mActivity;
	private MyActivityInfo myActivityInfo;
	private Dialog mDialog, editLytDialog;	// editLytDialog 是底部编辑布局对应的dialog
	private StudyTimeDialog mStudyTimeDialog;	// 学习时长的一些相关操作
	private EditText mEditMsgText;
	
	private RelativeLayout innerTitleLyt;
	
	private LinearLayout onlineCountLyt, studyLyt;	// (1)在线人数，有值(大于0)的时候才显示，(2)学习时长
	private TextView onlineCountTxt, durationTxt;	// (1)在线人数，(2)学习时长
	private LinearLayout quoteEmojiLyt, editLyt, sendExtraBtnsLyt;
	
	private String durationMinString = "";
	
	private PullRefreshLinearLayout mPullLyt;
	private ListView mListView;
	private volatile ActivityMsgAdapter msgAdapter;
	
	// group
	private RelativeLayout memberLyt;
	private LinearLayout memberContainer;
	private TextView groupNameTxt, groupMemCountTxt;	// 群聊组名称，(会议)群成员的人数
	private EditText mEditDiscussText;
	boolean showNotMemberDialog = false;
	// online mode
	private ArrayList<String> onLinePhonesList = new ArrayList<String> ();	// 在线的
	private int memberCount;

	// group
	private int chatGroupMemberCount = 0;
	private boolean isEventMember = true;	// 我是某活动的成员
	
	/**
	 * The dialog is held weakly, so a thread still waiting to run does not keep the dialog
	 * reachable.
	 */
	private static class FreshAndGetMsgRunnable implements Runnable {
		private int minDuration = 0;
		private WeakReference<ActivityMsgDialog> reference;
		private boolean scrollToEnd;
		private int msgIdStart;
		private boolean reGetAllChatUsrInfo;
		private JSONArray memberList;

		FreshAndGetMsgRunnable(int minDuration, ActivityMsgDialog activityMsgDialog, boolean scrollToEnd, int msgIdStart,
				boolean reGetAllChatUsrInfo, JSONArray memberList) {
			this.minDuration = minDuration;
			this.reference = new WeakReference<>(activityMsgDialog);
			this.scrollToEnd = scrollToEnd;
			this.msgIdStart = msgIdStart;
			this.reGetAllChatUsrInfo = reGetAllChatUsrInfo;
			this.memberList = memberList;
		}
		
		@Override
		public void run() {
			reference.get().runFreshAndGetMsg(minDuration, scrollToEnd, msgIdStart, reGetAllChatUsrInfo, memberList);
		}
	}
	
	private int studyDuratuionMin = 0;	// 学习的分钟数(默认值为 0)
	
	private Timer sendMsgTimer = null;
	private HashMap<String, Integer> phoneDurationMap;

	private int editDialogFlag;
	private volatile String nowStr;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;
	private String myPhone;
	private Bitmap myIcon;
	private MyHandler myHandler;
	private MySocketClient mySocketClient;
	
	private class MyBottomLytListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
                    case R.id.dialog_chat_bottom_hide_btn:
                    case R.id.dialog_chat_bottom_emoji_hide_btn:
                    case R.id.dialog_translate_bottom_hide_btn:
                    case R.id.dialog_translate_bottom_emoji_hide_btn: {
                        new VibratorUtil(mActivity).startVibrator();
                        // 隐藏
                        if (editLytDialog != null && editLytDialog.isShowing()) {
                            // If the soft keyboard is up, it is hidden first and the dialog is
                            // dismissed 188 ms later. Otherwise the dialog is dismissed at once;
                            // both paths null the field.
                            if (SoftInputUtil.isSoftShowing(mActivity)) {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                                myHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        editLytDialog.dismiss();
                                        editLytDialog = null;
                                    }
                                }, 188);
                            } else {
                                editLytDialog.dismiss();
                                editLytDialog = null;
                            }
                        }
                        break;
                    }
                    case R.id.dialog_chat_bottom_emoji_btn:
                    case R.id.dialog_translate_bottom_emoji_btn: {
                        new VibratorUtil(mActivity).startVibrator();
                        // 点击表情按钮
                        if (editDialogFlag == 1) {
                            showMsgQuoteDialog(true, null, "");
                        } else if (editDialogFlag == 2) {
                            showTranslateDialog(true);
                        } else if (editDialogFlag == 3) {
                            showTranslateResultDialog(true, "");
                        }
                        break;
                    }
                    case R.id.dialog_chat_bottom_edittxt: // edittext
                    case R.id.dialog_translate_bottom_edittxt: {
                        quoteEmojiLyt.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case R.id.dialog_chat_bottom_soft_input_btn:
                    case R.id.dialog_translate_bottom_soft_input_btn: {
                        quoteEmojiLyt.setVisibility(View.INVISIBLE);
                        // The toggle is posted to the edit view's queue, so it runs after this
                        // click has been handled. It flips the keyboard between shown and hidden.
                        mEditDiscussText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                        break;
                    }
                    case R.id.dialog_chat_bottom_delete_word_btn:
                    case R.id.dialog_translate_bottom_delete_word_btn: {
                        deleteBurnMsgEdittingChar();
                        break;
                    }
                }
			} catch (Exception ignored) {}
		}
	}
	
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener{
		@Override
		public void click(String emoji) {
			try {
				int selection1 = mEditMsgText.getSelectionStart();
				int selection2 = mEditMsgText.getSelectionEnd();
				// EditText按钮中的内容 
				Editable edit = mEditMsgText.getEditableText();
				// A selection inside the text inserts at the cursor or replaces the selected
				// range. A cursor at the end or no selection (-1) appends. For example, replacing
				// 2..5 with a two-char emoji leaves the cursor at 4.
				if (selection1 >= 0 && selection1 < edit.length()) {
					if (selection1 == selection2) {
						// 光标在文字中间
						edit.insert(selection1, emoji);
					} else {
						// 将光标选择中的内容改为表情
						edit.replace(selection1, selection2, emoji);
						mEditMsgText.setSelection(selection1 + emoji.length());
					}
				} else {
					edit.append(emoji);
				}
				// The clicked emoji is stored as the latest one for this phone.
				EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
			} catch (Exception ignored) {}
		}
	}
	
	private class MyBurnMsgEmojiListener implements SysEmojiViewAdapter.EmojiListener {
		@Override
		public void click(String emoji) {
			try {
				int selection1 = mEditDiscussText.getSelectionStart();
				int selection2 = mEditDiscussText.getSelectionEnd();
				// EditText按钮中的内容 
				Editable edit = mEditDiscussText.getEditableText();
				// Same insert, replace and append rules as the message box, applied to the
				// discussion box.
				if (selection1 >= 0 && selection1 < edit.length()) {
					if (selection1 == selection2) {
						// 光标在文字中间
						edit.insert(selection1, emoji);
					} else {
						// 将光标选择中的内容改为表情
						edit.replace(selection1, selection2, emoji);
						mEditDiscussText.setSelection(selection1 + emoji.length());
					}
				} else {
					edit.append(emoji);
				}
				EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
			} catch (Exception ignored) {}
		}
	}
	
	private class MyEventChatListener implements MySocketClient.EventChatListener{
		@Override
		public void refreshMyDuration(String invitationId, JSONArray onLineInfoList, boolean isMember, JSONArray memberList,
				String nowStr, int chatGroupMemberCount, JSONArray nameInGroupList, int chatGroupOnlineCount) {
			try {
				// Socket updates for other invitations are ignored, so only the event shown in
				// this dialog refreshes the views.
				if (!invitationId.equals(myActivityInfo.getInvitationId())) {
                    return;
                }
				ActivityMsgHelper.putUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), nameInGroupList);
				// Only a positive count overwrites the stored member count; a zero or negative
				// value keeps the last known one.
				if (chatGroupMemberCount > 0) {
                    ActivityMsgDialog.this.chatGroupMemberCount = chatGroupMemberCount;
                }
				// The full check applies only to flags other than 3 and 4. The event is full once
				// the member list length reaches the people count, so equal also counts as full.
				if (myActivityInfo.getEventFlag() != 3 && myActivityInfo.getEventFlag() != 4) {
					// 聊天群不需要人数校验
					if (memberList.length() >= myActivityInfo.getPeopleCount()) {
                        myActivityInfo.setIsFull(true);
                    } else {
                        myActivityInfo.setIsFull(false);
                    }
				}
				
				// 聊天群的在线人数
				if (chatGroupOnlineCount > 0 && (myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4)) {
					onlineCountTxt.setText(chatGroupOnlineCount + "人在线");
					if (onlineCountLyt.getVisibility() != View.VISIBLE) {
						onlineCountLyt.setVisibility(View.VISIBLE);
						AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
						animation.setDuration(333);
						onlineCountLyt.startAnimation(animation);
					}
				} else {
					onlineCountLyt.setVisibility(View.GONE);
				}
				// 聊天群成员的数量
				if (chatGroupMemberCount > 0 && (myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4)) {
					showMemCountLyt();
					groupMemCountTxt.setText(String.valueOf(chatGroupMemberCount));
				}
				if (!nowStr.isEmpty()) {	// 刷新时间
					msgAdapter.setNowTimeStr(nowStr);
					msgAdapter.notifyDataSetChanged();
				}
				// Once a refresh reports non-membership, the input area is hidden and
				// isEventMember becomes false. Nothing here sets it back to true.
				if (!isMember) {
					// 不是成员，隐藏输入区域
					isEventMember = isMember;
					editLyt.setVisibility(View.GONE);
					sendExtraBtnsLyt.setVisibility(View.GONE);
					// The flag makes the not-member reminder appear at most once for this dialog.
					if (!showNotMemberDialog) {
						showNotMemberDialog = true;
						showNotMemberRemind();
					}

					if (myActivityInfo.getEventFlag() != 3) {
						myActivityInfo.getEventFlag();
					}
				}

                if (myActivityInfo.getEventFlag() == 1 || myActivityInfo.getEventFlag() == 2) {
					// The online list is rebuilt on every update, but phoneDurationMap is never
					// cleared. A phone missing from a later list keeps its last heartbeat count.
					onLinePhonesList.clear();	// 每次清空一次
					for(int i=0; i<onLineInfoList.length(); i++) {
						JSONObject jo = onLineInfoList.getJSONObject(i);
						String phone = jo.getString("phone");
						int heartBeatCount = jo.getInt("heartBeatCount");
						phoneDurationMap.put(phone, heartBeatCount);
						if (jo.getBoolean("onLine")) {
							onLinePhonesList.add(phone);
						}
						if (phone.equals(myPhone) && myActivityInfo.getEventFlag() == 2) {
							// 更新自己的学习时长
							if (memberLyt.getVisibility() != View.VISIBLE && studyLyt.getVisibility() != View.VISIBLE) {
								studyLyt.setVisibility(View.VISIBLE);
							}
							// Study minutes come from the heartbeat count as count*5/60 with
							// integer division, so partial minutes are dropped. For example, 25
							// heartbeats give 125/60 = 2 minutes and 11 heartbeats give 0.
							studyDuratuionMin = (heartBeatCount*5) / 60;
							if (myActivityInfo.getIsEnglish()) {
								durationTxt.setText("duration "+studyDuratuionMin+" min");
							} else {
								durationTxt.setText("自习时长"+studyDuratuionMin+"分钟");
								if (mStudyTimeDialog != null) {
									mStudyTimeDialog.setDuration(studyDuratuionMin);
								}
							}
						}
					}

					if (myActivityInfo.getEventFlag() == 2) {
						int memberCount = memberContainer.getChildCount();
						if (memberCount > 0) {
							for (int j = 0; j < memberCount; j++) {
								View childAt = memberContainer.getChildAt(j);
								// Each row is wrapped on its own, so a row without a duration view
								// or tag is skipped without stopping the rest.
								try {// 转换可能出现的异常
									TextView usrDurationTxt = (TextView) childAt.findViewById(R.id.member_study_duration);
									String usrPhone = String.valueOf(usrDurationTxt.getTag());
									if (phoneDurationMap.containsKey(usrPhone)) {
										usrDurationTxt.setVisibility(View.VISIBLE);
										int heartBeatCount = phoneDurationMap.get(usrPhone);
										// Same formula as the own-duration line: heartbeat count *
										// 5 / 60, truncated. The view's tag must hold the member's
										// phone for the map lookup to match.
										usrDurationTxt.setText(heartBeatCount * 5 / 60 + durationMinString);
									}
								} catch (Exception ignored) {}
							}
						}
					}
					refreshOnlineLyt();
				}
				// After every update, messages above the largest locally stored message id are
				// fetched on a new thread, keeping socket handling off that work.
				new Thread(new FreshAndGetMsgRunnable(0, ActivityMsgDialog.this, false, ActivityMsgHelper
						.getMaxActivityMsgId(mActivity, myActivityInfo.getInvitationId(), myPhone), false, memberList)).start();
			} catch (Exception ignored) {}
		}
	}
	
	private class MyDialogKeyListener implements DialogInterface.OnKeyListener{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only ACTION_UP is handled, so one back press acts once. The order is: close the
			// member panel first, ask for confirmation when flag is 2, otherwise dismiss.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (memberLyt.getVisibility() == View.VISIBLE) {
                    hideMemberScollLyt();
                } else {
                    if (myActivityInfo.getEventFlag() == 2) {
                        showDismissRemindDialog();
                    } else {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }
				return true;
			}
			return false;
		}
	}
	
	private class MyDismissListener implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				mActivity.stopPlayMedia();
				mActivity.setEventRecordAudioHelper(null);
				mySocketClient.setEventChatListener(null);
				MySocketClient.eventId = "";
				MySocketClient.eventType = 1;
				mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(null);
                mySocketClient.setRefreshActivityMsg(null);
				if (mDismissListener != null) {
                    mDismissListener.onDismiss();
                }
				ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
				mStudyTimeDialog = null;
				
				mActivity.getMyChatBlurImageCache().clearAllCache();
				
				mActivity.setMyEventMsgListener(null);
				if (sendMsgTimer != null) {
					sendMsgTimer.cancel();
					sendMsgTimer = null;
				}
				if (myIcon != null) {
					myIcon.recycle();
					myIcon = null;
				}
			} catch (Exception ignored) {}
		}
	}
	
	private class MyChatDialogListener implements ChatMsgAdapter.ChatDialogListener{
		@Override
		public void setEditTxt(String editString) {
			try {
				if(!editString.isEmpty()){
					mEditMsgText.setText(editString);
					mEditMsgText.setSelection(editString.length());
				}
			} catch (Exception ignored) {}
		}
		
		@Override
		public void setItemPosition(int position) {
			try {
				// The selection is posted so it is applied after the list has handled the current
				// update.
				myHandler.post(new MyRunnable(position));
				mPullLyt.refreshPull();
			} catch (Exception ignored) {}
		}

		class MyRunnable implements Runnable {
			int position;
			
			MyRunnable(int position){
				this.position = position;
			}

			@Override
			public void run() {
				mListView.setSelection(position);
			}
		}
		
		@Override
		public void setEditTxtAddStr(String str) {
		}
		
	}
	
	private class MyChatGroupExtraDialogListener implements ChatGroupExtraInfoDialog.ChatGroupExtraDialogListener{
		@Override
		public void quitGroup(String invitationId) {
			try {
				// Setting the flag first keeps the not-member reminder from appearing while the
				// group is being left. The dismiss follows 100 ms later.
				showNotMemberDialog = true;
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				}, 100);
				ChatInfoLocalHelper.quitGroup(mActivity, myPhone, invitationId);

				mActivity.refreshData4(false, false);
			} catch (Exception ignored) {}
		}
	}
	
	private class MyEditGroupInfoListener implements EditGroupInfoDialog.EditGroupInfoListener {
		@Override
		public void editGroupInfo(String groupName, String groupDesc) {
			try {
				groupNameTxt.setText(groupName);
			} catch (Exception ignored) {}
		}

		@Override
		public void editNeedAgreement(boolean needAgreement) {
		}
	}
	
	private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
		
		private JSONObject jo;
		private TextView nameTxt;
		
		MyEnterHomePageDialogListener(JSONObject jo, TextView nameTxt){
			this.jo = jo;
			this.nameTxt = nameTxt;
		}
		
		@Override
		public void enter() {
			enterHomePage(jo, nameTxt);
		}
	}

}
