package com.community.appointment;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgDialog {

	private MyActivityInfo myActivityInfo;
	private LinearLayout atSomeoneLyt;
	private TextView atSomeoneTxt2;

	/**
	 * A value of 0 means no fixed list height is known yet.
	 */
	private int listvwH = 0;
	private int keyBoardBlockH = 0;

	private int screenWidth;
	private String myPhone;

	private CommunityActivity mActivity;
	private int navigationBarH;

	private LinearLayout quoteEmojiLyt;
	private ImageView emojiBtn0;
	private ImageView emojiBtn1;

	private String atPhone = "";

	private ListView mListView;
	private Dialog mDialog;
	private MyHandler myHandler;

	/**
	 * Click handler for a confirm button: closes the dialog it was given, then the chat dialog
	 * held in mDialog. Both references are nulled, so a repeated click does nothing, and
	 * isShowing() reports false afterwards.
	 */
	private class DismissDialogListener implements View.OnClickListener
	{
		private Dialog hintDialog;
		DismissDialogListener(Dialog hintDialog)
		{
			this.hintDialog = hintDialog;
		}
		@Override
		public void onClick(View v) {
			try {
				if(hintDialog != null)
				{
					hintDialog.dismiss();
					hintDialog = null;
				}
				if(mDialog != null)
				{
					mDialog.dismiss();
					mDialog = null;
				}
			}catch (Exception e) {}
		}
	}

	/**
	 * Restores the stored @ target for this invitation. The name comes from the local remark
	 * first, then the group name, then the nickname. If none resolves, the stored phone is cleared
	 * so the target is not restored again.
	 */
	private void refreshAtInfoLyt()
	{
		try {
			atPhone = ActivityInfoHelper.getAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone);
			if(atPhone.isEmpty())
			{
				atSomeoneLyt.setVisibility(View.GONE);
			}else
			{
				String nickName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, atPhone);
				if(nickName.isEmpty())
				{
					nickName = ActivityMsgHelper.getUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), atPhone);
					if(nickName.isEmpty())
					{
						nickName = ActivityMsgHelper.getUsrNickname(mActivity, atPhone);
					}
				}

				if(nickName.isEmpty())
				{
					atSomeoneLyt.setVisibility(View.GONE);
					ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, "");
					atPhone = "";
				}else
				{
					atSomeoneTxt2.setText(nickName);
					atSomeoneLyt.setVisibility(View.VISIBLE);
				}
			}

		}catch (Exception e) {}
	}

	private void clearAtInfoLyt()
	{
		try {
			atPhone = "";
			ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, "");
			atSomeoneLyt.setVisibility(View.GONE);
		}catch (Exception e) {}
	}

	/**
	 * Uses the same name lookup as refreshAtInfoLyt, but persists the phone only when a name is
	 * found. Otherwise it clears both the stored value and the label.
	 */
	private void addAtInfoLyt(String phone)
	{
		try {
			String nickName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			if(nickName.isEmpty())
			{
				nickName = ActivityMsgHelper.getUsrNameInGroup(mActivity, myActivityInfo.getInvitationId(), phone);
				if(nickName.isEmpty())
				{
					nickName = ActivityMsgHelper.getUsrNickname(mActivity, phone);
				}
			}

			if(nickName.isEmpty())
			{
				atSomeoneLyt.setVisibility(View.GONE);
				atSomeoneTxt2.setText("");
				ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, "");
				atPhone = "";
			}else
			{
				atPhone = phone;
				atSomeoneTxt2.setText(nickName);
				ActivityInfoHelper.putAtSomeonePhone(mActivity, myActivityInfo.getInvitationId(), myPhone, phone);
				atSomeoneLyt.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {}
	}
	/**
	 * Blocks the calling thread for the request and any padding sleep. Any failure is swallowed,
	 * and no message is sent.
	 */
	private void runGetUsrEmoji(int minDuration) {
		try {
			long startTs = System.currentTimeMillis();

			String strUrl = "https://appserver.example/memory/usr_emoji" + "?phone=" + myPhone +
					"&" + "security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=1";
			String strUrlResult = GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObjectAll = (JSONObject) new JSONObject(strUrlResult).get("usrEmoji");
			String addEmojiStatus = mJSONObjectAll.getString("status");

			// wait so the request takes at least minDuration
			long endTs = System.currentTimeMillis();
			long gap = endTs - startTs;
			if(minDuration > gap)
			{
				try {
					Thread.sleep(minDuration - gap);
				}catch (Exception e) {}
			}
			// Only status "1400" stores the emoji list and posts message 21.
			if("1400".equals(addEmojiStatus))
			{
				JSONArray emojiJA = mJSONObjectAll.getJSONArray("emojiList");
				EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiJA);
				myHandler.sendEmptyMessage(21);
			}

		}catch (Exception e) {}

	}

	/**
	 * Dims the unselected emoji tab. Positions other than 0 and 1 leave both alphas unchanged.
	 */
	private void showEmojiBtn(int pos)
	{
		if(pos == 0)
		{
			emojiBtn0.setAlpha(1f);
			emojiBtn1.setAlpha(0.3f);
		}else if(pos == 1)
		{
			emojiBtn0.setAlpha(0.3f);
			emojiBtn1.setAlpha(1f);
		}
	}

	/**
	 * Runs the server check and upload synchronously. Messages reach myHandler in this order: 26
	 * only when an upload is about to start, 28 with the Bundle only when status is "3300", and 27
	 * always, from the finally block, even when an exception is swallowed.
	 */
	private void checkFileExits(Uri uri, String fileName, String fileMd5, String fileType)
	{
		try {
			String strUrl = "https://appserver.example/memory/check_file_exists" + "?phone=" + myPhone +
					"&" + "security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&md5=" + fileMd5.toLowerCase(Locale.getDefault()) +
					"&type=" + fileType.toLowerCase(Locale.getDefault());

			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			// An empty reply skips straight to the 27 message from finally.
			if(!result.isEmpty())
			{
				Bundle bd = new Bundle();
				bd.putString("fileName", fileName);
				bd.putString("fileMd5", fileMd5);
				bd.putString("fileType", fileType);
				bd.putString("result", result);

				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result).get("checkFileExists");
				String status = mJSONObjectAll.getString("status");
				if("3300".equals(status))
				{
					String key1 = mJSONObjectAll.getString("ACCESS_KEY_ID");
					String key2 = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
					boolean exists = mJSONObjectAll.getBoolean("exists");

					// The object key is the MD5 plus an optional extension: md5 "abc" with type
					// "png" gives "abc.png", and an empty type gives "abc".
					String uniqueFileName = fileMd5 + (fileType.isEmpty() ? "" : "." + fileType);

					// The upload happens only when the server reports the file missing. Otherwise
					// the size in the Bundle comes from the server instead of the local Uri.
					if(!exists)
					{
						myHandler.sendEmptyMessage(26);

						BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
						BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com", key1, key2);
						mSaveImageUtil.putObject(c, uniqueFileName, MyFileUtil.uriToByteArray(mActivity, uri), "chatfiles2");

						long fileLengthKb = MyFileUtil.getFileSizeMbFromUri(mActivity, uri);
						bd.putLong("fileLengthKb", fileLengthKb);
					}else
					{
						long fileLengthKb = mJSONObjectAll.getLong("fileLengthKb");
						bd.putLong("fileLengthKb", fileLengthKb);
					}

					Message message = new Message();
					message.what = 28;
					message.obj = bd;
					myHandler.sendMessage(message);
				}
			}
		}catch (Exception e) {
		}finally {
			myHandler.sendEmptyMessage(27);
		}
	}

	private void showDismissRemindDialog()
	{
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

			// All sizes scale with screenWidth. At 1080 px the icon is 86 px square with a 129 px
			// top margin.
			int iconL = (int)(screenWidth * 0.08f);
			int icon_mT = (int)(screenWidth * 0.12f);
			View icon = mView.findViewById(R.id.dialog_show_options_icon);
			MarginLayoutParams params = (MarginLayoutParams) icon.getLayoutParams();
			params.width = iconL;
			params.height = iconL;
			params.topMargin = icon_mT;
			icon.setLayoutParams(params);
			icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
			icon.setVisibility(View.VISIBLE);

			int titleMT = (int)(screenWidth * 0.06f);
			int titleMB = (int)(screenWidth * 0.0f);
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			title.setPadding(0, titleMT, 0, titleMB);
			title.setVisibility(View.VISIBLE);
			title.setTextColor(Color.GRAY);
			title.setText("停止计时并离开自习室");
			title.setVisibility(View.VISIBLE);

			int containerMB = (int)(screenWidth * 0.04f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);

			// This local dialog hides the mDialog field. The listener below dismisses it and the
			// chat dialog together.
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			int p1 = (int)(screenWidth * 0.07f);
			int p2 = (int)(screenWidth * 0.11f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xFF333333);
			textView.setPadding(0, p1, 0, p2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params2);
			textView.setText("确定");
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			container.addView(textView);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// The window is laid out at full screen width and anchored to the bottom, with the
			// size set after show().
			lp.width = (int)(screenWidth * 1f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);

			if (Build.VERSION.SDK_INT >= 21) {
				try {
					//底部虚拟键盘
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

					// The translucent navigation bar lets the window draw under the bar, so the
					// bottom margin grows by navigationBarH to keep the button above it.
					containerParams.setMargins(0, 0, 0, containerMB + navigationBarH);
					container.setLayoutParams(containerParams);
				}catch (Exception e) {}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3); //添加动画
			textView.setOnClickListener(new DismissDialogListener(mDialog));
		}catch (Exception e) {}
	}

	public boolean isShowing()
	{
		return mDialog != null && mDialog.isShowing();
	}

	private void setListviewMatchParent()
	{
		try {
			MarginLayoutParams listvwParams = (MarginLayoutParams) mListView.getLayoutParams();
			listvwParams.height = LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(listvwParams);
		}catch (Exception e) {}
	}

	/**
	 * Does nothing until listvwH has been set to a positive height.
	 */
	private void setListviewFixed()
	{
		try {
			if (listvwH > 0) {
				MarginLayoutParams listvwParams = (MarginLayoutParams) mListView.getLayoutParams();
				listvwParams.height = listvwH;
				mListView.setLayoutParams(listvwParams);
			}
		}catch (Exception e) {}
	}

	private void refreshEmojiLyt() {
		try {
			MarginLayoutParams emojiLytParams = (MarginLayoutParams) quoteEmojiLyt.getLayoutParams();
			emojiLytParams.height = keyBoardBlockH;
			quoteEmojiLyt.setLayoutParams(emojiLytParams);

			// The pull area is the keyboard block minus 16.6% of the width. With a block of 800
			// and a width of 1080, this gives 800 - 179 = 621 px.
			int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.166f);
			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);

			ListView emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_chat_bottom_emoji_listview);
			MarginLayoutParams emojiListVwParams = (MarginLayoutParams) emojiListVw.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
		}catch (Exception e) {}
	}
}
