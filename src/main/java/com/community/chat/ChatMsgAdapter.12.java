package com.community.chat;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.appointment.DestinationMapDialog;
import com.community.appointment.ShowActivityAdressDetail;
import com.my.other.EmojiUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter {
	public interface HideInputListener {
		void hide();
	}
	private HideInputListener mHideInputListener;

	public interface EnterFriendsHomePage {
		void enter(int position);
	}


	//子视图显示相关
	private RelativeLayout mainLyt;
	private RelativeLayout innerTitleLyt;
	private float titleTxtSize;


	private CommunityActivity mActivity;
	private ChatDialog mChatDialog;
	private int screenWidth;
	private int navigationBarH;
	private String myPhone;


	//删除撤回记录的底部弹框
	private class DeleteRecallMsgListener implements View.OnClickListener {
		ChatInfo info;
		DeleteRecallMsgListener(ChatInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
				// The icon is a square 8% of screen width, truncated to int. For example, 1080
				// gives 86 px.
				int iconL = (int) (screenWidth * 0.08F);
				View icon = mView.findViewById(R.id.dialog_show_options_icon);
				ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
				iconParams.width = iconL;
				iconParams.height = iconL;
				iconParams.topMargin = (int) (screenWidth * 0.12F);
				icon.setLayoutParams(iconParams);
				icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
				icon.setVisibility(View.VISIBLE);
				int titleMT = (int) (screenWidth * 0.06F);
				int titleMB = (int) (screenWidth * 0.0F);
				TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
				float titleTxtSize;
				// Sizes are raw pixels scaled by screen width. appTxtSize 1 to 3 pick a step, and
				// any other value uses the largest. For example, screenWidth 1080 at level 2 gives
				// 1080 * 0.0335 = 36.18 px.
				if (MyApplication.appTxtSize == 1) {
					titleTxtSize = screenWidth * 0.032F;
				} else if (MyApplication.appTxtSize == 2) {
					titleTxtSize = screenWidth * 0.0335F;
				} else if (MyApplication.appTxtSize == 3) {
					titleTxtSize = screenWidth * 0.036F;
				} else {
					titleTxtSize = screenWidth * 0.037F;
				}
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				title.setPadding(0, titleMT, 0, titleMB);
				title.setVisibility(View.VISIBLE);
				title.setTextColor(-7829368);
				title.setText("\u5220\u9664\u64a4\u56de\u8bb0\u5f55");
				title.setVisibility(View.VISIBLE);
				int containerMB = (int) (screenWidth * 0.04F);
				LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
				ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
				containerParams.setMargins(0, 0, 0, containerMB);
				container.setLayoutParams(containerParams);
				Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
				int p1 = (int) (screenWidth * 0.07F);
				int p2 = (int) (screenWidth * 0.11F);
				TextView textView = new TextView(mActivity);
				textView.setTextColor(-13421773);
				textView.setPadding(0, p1, 0, p2);
				float txtSize;
				// This uses a separate size ladder from the title, slightly larger at each level.
				if (MyApplication.appTxtSize == 1) {
					txtSize = screenWidth * 0.033F;
				} else if (MyApplication.appTxtSize == 2) {
					txtSize = screenWidth * 0.035F;
				} else if (MyApplication.appTxtSize == 3) {
					txtSize = screenWidth * 0.037F;
				} else {
					txtSize = screenWidth * 0.038F;
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText("\u5220\u9664");
				textView.setAlpha(0.8F);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				container.addView(textView);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				// The dialog spans the full screen width and is pinned to the bottom edge.
				lp.width = (int) (screenWidth * 1.0F);
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// If any flag call throws, the dialog keeps the plain containerMB margin set
					// before show().
					try {
						//沉浸式导航栏，内容底部留出导航栏高度
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						// Translucent navigation lets the dialog draw under the navigation bar.
						// This replaces the earlier bottom margin with navigationBarH plus
						// containerMB so the button sits above the bar.
						containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
						container.setLayoutParams(containerParams);
					} catch (Exception e) {
					}
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				// The dialog is passed along with the record, so the confirm handler works on the
				// same dialog instance that was just shown.
				textView.setOnClickListener(new ConfirmDeleteRecallMsgListener(info, mDialog));
				if (mHideInputListener != null) {
					mHideInputListener.hide();
				}
			} catch (Exception e) {
			}
		}
	}

	//快捷表情回复
	private class FastReplyEmojiListener implements View.OnClickListener {
		String emoji;
		ChatInfo quoteInfo;
		Dialog mDialog;
		FastReplyEmojiListener(String emoji, ChatInfo quoteInfo, Dialog mDialog) {
			this.emoji = emoji;
			this.quoteInfo = quoteInfo;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					// The options dialog closes before any other check. The field is cleared so a
					// repeated tap does not dismiss it again.
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					// A quote is sent only while the chat dialog is open with the same user the
					// quoted message came from. Otherwise the tap just closes the options dialog.
					if (mChatDialog != null && mChatDialog.isShowing()
							&& mChatDialog.getTargetUsrPhone().equals(quoteInfo.getPhone())) {
						EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
						mChatDialog.sendQuoteMsg(emoji, quoteInfo.getPhone(), quoteInfo.getId(), false);
					}
				} else {
					// When offline, the options dialog stays open and only a toast is shown.
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception e) {
			}
		}
	}


	private class FileLongListener implements View.OnLongClickListener {
		ChatInfo info;
		FileLongListener(ChatInfo info) {
			this.info = info;
		}

		@Override
		public boolean onLongClick(View v) {
			//先做好屏幕长按消息的准备工作
			final boolean delay = mChatDialog.prepareForMsgLongClick();
			if (delay) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showFileLongClickDialog(info);
					}
				}, 188);
				return true;
			}
			showFileLongClickDialog(info);
			return true;
		}
	}

	//用以获取网络表情
	private static class EmojiHandler extends Handler {
		/**
		 * The handler is static and holds only a weak reference, so pending messages do not keep
		 * the adapter alive. If the adapter is gone, the message is dropped.
		 */
		private WeakReference<ChatMsgAdapter> reference;
		private ImageView imgVw;
		private String imgName;
		private int contentType;

		EmojiHandler(ChatMsgAdapter adapter, ImageView imgVw, String imgName, int contentType) {
			reference = new WeakReference<>(adapter);
			// The target view and name are fixed when the handler is built, so each result goes to
			// the view it was requested for.
			this.imgVw = imgVw;
			this.imgName = imgName;
			this.contentType = contentType;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				ChatMsgAdapter adapter = reference.get();
				if (adapter != null) {
					adapter.handleEmoji(msg, imgVw, imgName, contentType);
				}
			} catch (Exception e) {
			}
		}
	}
	private static class GetEmojiRunnable implements Runnable {
		private String emojiName;
		private String emojiUrl;
		private int contentType;
		private WeakReference<ChatMsgAdapter> reference;
		private EmojiHandler mImgHandler;

		GetEmojiRunnable(String emojiName, String emojiUrl, int contentType, ChatMsgAdapter mChatMsgAdapter, EmojiHandler mImgHandler) {
			this.emojiName = emojiName;
			this.emojiUrl = emojiUrl;
			this.contentType = contentType;
			reference = new WeakReference<>(mChatMsgAdapter);
			this.mImgHandler = mImgHandler;
		}
		@Override
		public void run() {
			// If the adapter has been collected, the fetch is skipped.
			ChatMsgAdapter mChatMsgAdapter = reference.get();
			if (mChatMsgAdapter != null) {
				mChatMsgAdapter.runGetEmoji(emojiName, emojiUrl, contentType, mImgHandler);
			}
		}
	}

	//获取问答的详细信息
	private static class GetQuestionInfoRunnable implements Runnable {
		private WeakReference<ChatMsgAdapter> reference;
		private String questionId;

		GetQuestionInfoRunnable(ChatMsgAdapter mChatMsgAdapter, String questionId) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.questionId = questionId;
		}

		@Override
		public void run() {
			reference.get().runGetQuestionInfo(questionId);
		}
	}
	//获取活动的具体信息
	private static class GetEventInfoRunnable implements Runnable {
		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		boolean showDialog;

		GetEventInfoRunnable(ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo, boolean showDialog) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.mChatInfo = mChatInfo;
			this.showDialog = showDialog;
		}

		@Override
		public void run() {
			reference.get().runGetEventInfo(mChatInfo, showDialog);
		}
	}
	//获取单图消息的原图
	private static class GetOneImgInfoRunnable implements Runnable {
		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		boolean showDialog;

		GetOneImgInfoRunnable(ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo, boolean showDialog) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.mChatInfo = mChatInfo;
			this.showDialog = showDialog;
		}

		@Override
		public void run() {
			reference.get().runGetOneImgInfo(mChatInfo, showDialog);
		}
	}
	//获取单图消息的模糊图地址
	private static class GetBlurRunnable implements Runnable {
		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		private ImageView imgVw;

		GetBlurRunnable(ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo, ImageView imgVw) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.mChatInfo = mChatInfo;
			this.imgVw = imgVw;
		}

		@Override
		public void run() {
			reference.get().runGetBlur(mChatInfo, imgVw);
		}
	}



	//文件下载
	private static class FileDownloadRunnable implements Runnable {
		private String fileName;
		private String fileUrl;
		private WeakReference<ChatMsgAdapter> reference;

		FileDownloadRunnable(ChatMsgAdapter chatMsgAdapter, String fileName, String fileUrl) {
			reference = new WeakReference<>(chatMsgAdapter);
			this.fileName = fileName;
			this.fileUrl = fileUrl;
		}

		@Override
		public void run() {
			reference.get().runFileDownload(fileName, fileUrl);
		}
	}

	//位置消息的点击与长按设置
	private class LocationLongListener implements View.OnLongClickListener {
		ChatInfo info;
		LocationLongListener(ChatInfo info) {
			this.info = info;
		}

		@Override
		public boolean onLongClick(View v) {
			//先做好屏幕长按消息的准备工作
			final boolean delay = mChatDialog.prepareForMsgLongClick();
			if (delay) {
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showLocationLongClickDialog(info);
					}
				}, 188);
				return true;
			}
			showLocationLongClickDialog(info);
			return true;
		}
	}

	private class LocationListener implements View.OnClickListener {
		private ChatInfo mChatInfo;
		LocationListener(ChatInfo mChatInfo) {
			this.mChatInfo = mChatInfo;
		}

		@Override
		public void onClick(View v) {
			try {
				String poiIdGaode = mChatInfo.getPoiIdGaode();
				// poiIdGaode must be non-null here. An empty id, or one not in the recommended
				// list, opens the map dialog instead of the address detail.
				if (!poiIdGaode.isEmpty() && mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
					ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
					mShowActivityAdressDetail.showDetail(0, 0, "", 0, poiIdGaode);
				} else {
					DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
					mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
					mDestinationMapDialog.showDialog(mChatInfo.getLatitude(), mChatInfo.getLongitude(), 6, mChatInfo.getLocationDesc(), mChatInfo.getLocationAddr());
					if (mainLyt != null && innerTitleLyt != null) {
						Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
						// Both the body and the title start their exit after the same 88 ms
						// offset, so they leave together.
						mAnimLeftOut.setStartOffset(88);
						mainLyt.startAnimation(mAnimLeftOut);
						//title框从右往左走出去
						innerTitleLyt.setVisibility(View.INVISIBLE);
						Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
						mAnimTitleLeftOut.setStartOffset(88);
						innerTitleLyt.startAnimation(mAnimTitleLeftOut);
					}
				}
				// Input is hidden after either branch opens its view.
				if (mHideInputListener != null) {
					mHideInputListener.hide();
				}
			} catch (Exception e) {
			}
		}
	}
}
