package com.community.adapter;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.community.other.DiscussItemInfo;
import com.community.other.GetDataFromServer;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussAdapter extends BaseAdapter {

	private int screenWidth;// 屏幕横向像素

	private String myPhoneStr;// 我的手机号
	private String imgName;// 当前memory名字
	private String nowTimeStr = "";

	private int softInputExtraLengthOfXiaomi;// 小米机型键盘额外出现的

	private long onKeyboardShowTs;// 当键盘显示的时间戳

	private Dialog editLytDialog;
	private LinearLayout emojiLyt;
	private EditText mEditDiscussText;
	private Window editWindow;

	private int keyBoardBlockH;// 键盘即下面表情部分高度

	private CommunityActivity mCommunityActivity;

	/**
	 * Static handler holding the adapter only weakly, so a pending message does not keep the
	 * adapter alive; if the adapter is gone, the message is dropped.
	 */
	private static class MyGetReplyHanldler extends Handler {

		// 定义一个成员变量用来保存该外部类调用者的引用
		private WeakReference<DiscussAdapter> reference;
		private MyReplyAdapter myReplyAdapter;

		MyGetReplyHanldler(MyReplyAdapter myReplyAdapter,
				DiscussAdapter myBaseAdapter) {
			this.myReplyAdapter = myReplyAdapter;
			reference = new WeakReference<DiscussAdapter>(myBaseAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter myBaseAdapter = reference.get();
			if (myBaseAdapter != null) {
				myBaseAdapter.handleGetReply(myReplyAdapter, msg);
			}
		}
	}

	/**
	 * Posts 1 after filling mReplyListData. Posts 2 when the status lacks "3500" or when anything
	 * throws, including a missing JSON field.
	 */
	private void runGetReply(MyGetReplyHanldler myGetReplyHanldler,
			ArrayList<DiscussItemInfo> mReplyListData, int discussId) {

		try {

			String strUrl = "https://memory-server.example/memory/"
					+ "get_reply?phone=" + myPhoneStr + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img="
					+ imgName + "&from=" + 0 + "&id=" + discussId + "&decode="
					+ 1;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObject = new JSONObject(result);
			mJSONObject = (JSONObject) mJSONObject.get("getReply");

			String status = mJSONObject.getString("status");
			if (status.contains("3500")) {

				// The list is cleared only on success, so a failed status keeps the previous
				// replies.
				mReplyListData.clear();

				JSONArray replyArray = mJSONObject.getJSONArray("reply");

				nowTimeStr = mJSONObject.getString("now");

				int replyCount = replyArray.length();

				for (int i = 0; i < replyCount; i++) {

					JSONObject jo = (JSONObject) replyArray.get(i);

					int id = jo.getInt("id");
					String userPhone = jo.getString("phone");
					String discussContent = jo.getString("discuss");

					String recTs = jo.getString("ts");
					String userNickName = jo.getString("nickname");

					String iconUrl = jo.getString("iconUrl");
					String iconName = jo.getString("iconName");

					String province = jo.getString("prov");
					String city = jo.getString("city");

					// A reply without "whoReplyTo" or any other read field throws here. Entries
					// added before it stay in the list, and message 2 is sent instead of 1.
					JSONObject whoReplyTo = jo.getJSONObject("whoReplyTo");

					DiscussItemInfo mDiscussItemInfo = new DiscussItemInfo(id,
							userPhone, userNickName, iconUrl, iconName, recTs,
							0, province, city, 1);
					// 这个时候decode过了
					mDiscussItemInfo.setDecodedDiscussContent(discussContent);
					mDiscussItemInfo.setOriginalId(discussId);
					mDiscussItemInfo.setNameWhoReplyTo(whoReplyTo
							.getString("nickname"));
					mDiscussItemInfo.setPhoneWhoReplyTo(whoReplyTo
							.getString("phone"));

					mReplyListData.add(mDiscussItemInfo);

				}

				myGetReplyHanldler.sendEmptyMessage(1);

			} else {
				myGetReplyHanldler.sendEmptyMessage(2);
			}
		} catch (Exception e) {
			myGetReplyHanldler.sendEmptyMessage(2);
		}
	}

	/**
	 * 获取回复的结果
	 * 
	 * @param myReplyAdapter
	 * @param msg
	 */
	private void handleGetReply(MyReplyAdapter myReplyAdapter, Message msg) {

		switch (msg.what) {

		case 1:
			try {
				myReplyAdapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			break;

		case 2:
			MyToastUtil
					.showToast(mCommunityActivity, "获取回复失败", screenWidth);
			break;

		default:
			break;

		}
	}

	/**
	 * 设置表情界面高度，总高度减去功能部分的高度
	 */
	private void refreshEmojiLyt() {

		try {

			// The list height is the block height minus a bar of 13.5% of the screen width. For
			// example, width 1080 gives a bar of 145 (145.8 truncated), so a block of 800 gives
			// 655.
			int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.135F);

			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) emojiLyt
					.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);

			ListView emojiListVw = (ListView) emojiPullLyt
					.findViewById(R.id.dialog_bottom_emoji_listview);

			ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw
					.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);

		} catch (Exception e) {
		}

	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) mCommunityActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editWindow.getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * 刷新需要挡住键盘部分的布局
	 */
	public void refreshKeyBoardBlockH(int keyBoardBlockHeight) {
		try {

			// The height is stored even when the dialog is closed; it is applied the next time the
			// emoji layout is refreshed.
			keyBoardBlockH = keyBoardBlockHeight;

			if (editLytDialog != null && editLytDialog.isShowing()) {

				ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt
						.getLayoutParams();
				emojiLytParams.height = keyBoardBlockHeight;
				emojiLyt.setLayoutParams(emojiLytParams);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 删除编辑的内容
	 */
	private void deleteEdittingChar() {
		try {

			// Sends a down/up DEL pair, so the text is removed the same way as a key press at the
			// cursor.
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL);
			mEditDiscussText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			mEditDiscussText.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);

		} catch (Exception e) {
		}
	}

	/**
	 * 强制显示表情部分
	 */
	public void showEmojiLyt() {

		try {

			if (editLytDialog != null && editLytDialog.isShowing()) {

				refreshEmojiLyt();
				// The list height is refreshed before the panel becomes visible, so it matches the
				// current keyBoardBlockH.
				emojiLyt.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}

	private void onMyKeyboardShow(int heightDifference) {

		try {

			// Never less than 40% of the screen width. For example, width 1080 gives at least 432.
			heightDifference = Math.max(heightDifference,
					(int) (0.40f * screenWidth));

			ParamsUtil.setKeyBoardHeight(mCommunityActivity, heightDifference);
			int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(
					mCommunityActivity, screenWidth);
			// Only the part of the keyboard above the hidden-state height is covered, plus the
			// Xiaomi extra. For example, 900 - 120 + 0 gives 780.
			keyBoardBlockH = heightDifference - keyBoardHideH
					+ softInputExtraLengthOfXiaomi;

			if (editLytDialog != null && editLytDialog.isShowing()) {

				// 刷新需要挡住键盘部分的布局
				ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt
						.getLayoutParams();
				emojiLytParams.height = keyBoardBlockH;
				emojiLyt.setLayoutParams(emojiLytParams);
			}
		} catch (Exception e) {

		}
	}

	private void onMyKeyboardHide(int heightDifference) {

		try {
			// 高度差等于键盘隐藏后无功能部分高度值
			ParamsUtil.setKeyBoardHideHeight(mCommunityActivity,
					heightDifference);

			if (editLytDialog != null && editLytDialog.isShowing()) {

				// When the emoji panel is visible, the keyboard was hidden by switching to it, so
				// the dialog is kept.
				if (emojiLyt.getVisibility() == View.VISIBLE) {
					// 表情（或更多）布局存在，说明是从点+，点表情导致键盘隐藏
				} else {

					// 键盘弹起马上又要消失，不允许
					if (System.currentTimeMillis() - onKeyboardShowTs <= 500) {
						return;
					}
					editLytDialog.dismiss();
				}
			}
		} catch (Exception e) {

		}
	}

}
