package com.community.chat;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.Save2Local;
import com.my.other.AudioUtils;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.TimerTask;

@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {

	boolean openImgLock;
	private EnterFriendsHomePage mEnterFriendsHomePage;
	private boolean searchResultMode;
	private EnshrinedDialog.EnshrineListener mEnshrineListener;

	private CommunityActivity mActivity;
	private ChatDialog mChatDialog;

	private int screenWidth, navigationBarH;
	private MyHandler myHandler;
	private String myPhone, targetUsrPhone;

	private class UsrDownloadRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;
		private String videoPath ;

		UsrDownloadRunnable(ChatMsgAdapter chatAdapter, String videoPath) {
			reference = new WeakReference<>(chatAdapter);
			this.videoPath = videoPath;
		}

		@Override
		public void run() {
			reference.get().runUsrDownload(videoPath);
		}
	}

	/**
	 * Holds the adapter weakly so a running share check does not keep it in memory.
	 */
	private static class CheckAllowShareRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;
		private String imgName;

		CheckAllowShareRunnable(String imgName, ChatMsgAdapter mChatMsgAdapter) {
			this.imgName = imgName;
			reference = new WeakReference<>(mChatMsgAdapter);
		}

		@Override
		public void run() {
			reference.get().runCheckAllowShare(imgName);
		}
	}

	private static class FileDownloadRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;
		private String fileName, fileUrl;

		FileDownloadRunnable(ChatMsgAdapter chatAdapter, String fileName, String fileUrl) {
			reference = new WeakReference<>(chatAdapter);
			this.fileName = fileName;
			this.fileUrl = fileUrl;
		}

		@Override
		public void run() {
			reference.get().runFileDownload(fileName, fileUrl);
		}
	}

	private static class ScanQrCodeRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;
		private Bitmap bmp;

		ScanQrCodeRunnable(ChatMsgAdapter chatAdapter, Bitmap bmp) {
			reference = new WeakReference<>(chatAdapter);
			this.bmp = bmp;
		}

		@Override
		public void run() {
			reference.get().runScanQrCode(bmp);
		}
	}

	private static class AddExistedEmojiRunnable implements Runnable {

		private WeakReference<ChatMsgAdapter> reference;

		private String emojiName;
		private int emojiType;

		AddExistedEmojiRunnable(ChatMsgAdapter mChatMsgAdapter, String emojiName,
                                int emojiType) {
			reference = new WeakReference<>(mChatMsgAdapter);
			this.emojiName = emojiName;
			this.emojiType = emojiType;
		}

		@Override
		public void run() {
			// If the adapter has already been collected, the emoji request is dropped.
			ChatMsgAdapter chatAdapter = reference.get();
			if (chatAdapter != null) {
				chatAdapter.runAddEmoji(emojiName, emojiType);
			}
		}
	}

	/**
	 * Caches a row's views so getView can reuse them. type records which row layout the views
	 * belong to.
	 */
	private final class MyHolder {
		// 聊天信息
		public TextView timeTxt;

		// 聊天文字
		public LinearLayout totalLyt;
		public LinearLayout contentInnerLyt;
		public TextView contentTxt;

		public RelativeLayout contentTxtLyt;

		// 引文语音框
		public LinearLayout quoteVoiceLyt;
		public View quoteWave1, quoteWave2, quoteWave3;
		public TextView quoteVoiceDurationTxt;

		// 引文框
		public RelativeLayout quoteImgLyt;
		public LinearLayout quoteLyt;
		public ImageView quoteImgVw;
		public TextView quoteName;
		public TextView quoteTxt;
		public TextView quoteVideoDuration;

		// 地址
		public LinearLayout quoteLocationLyt;
		public TextView quoteLocationDesc;
		public TextView quoteLocationAdress;

		// 语音文字
		public LinearLayout aiVoiceLyt;
		public LinearLayout aiLoadingLyt;
		public TextView aiHintText;
		public TextView aiHintRightText;
		public TextView voiceToTxtBtn;
		public RelativeLayout voiceToTxtBtnContainer;
		public TextView hintTxt;
		public LinearLayout hintLyt;
		// 音频
		public View voiceFlag1, voiceFlag2, voicePlayFlag;
		public LinearLayout waveLyt;
		public View wave1, wave2, wave3;
		public TextView voiceContentTxt;
		public TextView durationTxt1, durationTxt2;

		public ImageView burnFlag;

		// 视频
		public RelativeLayout chatImgContainer;
		public ImageView chatImgVw;
		public ImageView videoPlay;
		public TextView videoDuration;
		public ImageView deleteRecallBtn;

		// 文件
		public LinearLayout fileLyt;
		public TextView fileTxt;
		public ImageView fileImg;
		public TextView fileSizeTxt;

		// 分享App以及用户推荐
		public LinearLayout shareLyt;
		public TextView shareTxt;
		public ImageView shareImg;

		public RelativeLayout contentLyt;
		public RelativeLayout mapLyt;
		public LinearLayout locationLyt;
		public TextView locationDesc;
		public TextView locationAddr;
		public ImageView leftStatusImageVw;
		public ImageView iconImageVw;
		public TextView msgFlag;
		public int type = -1;
		public TextView reeditTxt;
	}

	private static class MyHandler extends Handler {

		private WeakReference<ChatMsgAdapter> reference;

		MyHandler(ChatMsgAdapter chatAdapter) {
			reference = new WeakReference<>(chatAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Exceptions from handleMy are swallowed, so a failing message is lost without notice.
			try {
				ChatMsgAdapter adapter = reference.get();
				if (adapter != null) {
					adapter.handleMy(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				// Posts what=1 so the work runs on the handler's thread rather than on the timer
				// thread.
				myHandler.sendEmptyMessage(1);
			} catch (Exception e) {
			}
		}
	}

	private static class MyChatImgHandler extends Handler {

		ImageView mImageView;
		ChatInfo mChatInfo;
		private WeakReference<ChatMsgAdapter> reference;

		MyChatImgHandler(ImageView mImageView, ChatMsgAdapter mChatMsgAdapter,
				ChatInfo mChatInfo) {
			this.mImageView = mImageView;
			this.mChatInfo = mChatInfo;
			reference = new WeakReference<>(mChatMsgAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ChatMsgAdapter mChatMsgAdapter = reference.get();
			if (mChatMsgAdapter != null) {
				// The image name is read when the message arrives, not when the handler was built.
				mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
			}
		}
	}

	private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {

		@Override
		public void dismiss() {
			// Clearing the lock lets another image be opened once the big-image dialog closes.
			openImgLock = false;
		}

		@Override
		public void notifyData() {
			ChatMsgAdapter.this.notifyDataSetChanged();
		}
	}

	private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener {

		@Override
		public void finish() {
			try {
				ChatMsgAdapter.this.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	private class MyFilePrevewListener implements FilePreviewDialog.FilePrevewListener {
		String fileName, fileUrl;

		MyFilePrevewListener(String fileName, String fileUrl) {
			this.fileName = fileName;
			this.fileUrl = fileUrl;
		}

		@Override
		public void download() {
			// The download runs on its own thread. A failure to start it is ignored.
			try {
				(new Thread(new FileDownloadRunnable(ChatMsgAdapter.this, fileName, fileUrl))).start();
			} catch (Exception e) {
			}
		}
	}

	private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {

		int type;

		MyEnterHomePageDialogListener(int type) {
			this.type = type;
		}

		@Override
		public void enter() {
			// Does nothing until a listener is set. The type given at construction is passed
			// through unchanged.
			if (mEnterFriendsHomePage != null) {
				mEnterFriendsHomePage.enter(type);
			}
		}
	}

	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	}

	/**
	 * Despite the name, this is a plain click listener for one option in a message's menu. flag
	 * selects the action.
	 */
	private class MsgLongClickListener implements View.OnClickListener {

		ChatInfo info;
		int flag;
		Dialog mDialog;

		MsgLongClickListener(Dialog mDialog, int flag, ChatInfo info) {
			this.mDialog = mDialog;
			this.info = info;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			try {
				// Each case handles one menu option, chosen by flag. Most cases call
				// mDialog.dismiss() directly, so they need a non-null dialog. Any exception stops
				// the action without a message.
				switch (flag) {
				// 添加表情
				case -3:
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						String emojiName = info.getImgName();
						// Drops the first character of the stored image name, so "xab12" becomes
						// "ab12". An empty name throws here and nothing else in this case runs.
						emojiName = emojiName.substring(1, emojiName.length());

						// Content type 13 maps to emoji type 2 and 14 maps to 1. Every other
						// content type sends 0.
						int emojiType = 0;
						if (info.getContentType() == 13) {
							emojiType = 2;
						} else if (info.getContentType() == 14) {
							emojiType = 1;
						}

						(new Thread(new AddExistedEmojiRunnable(ChatMsgAdapter.this, emojiName, emojiType))).start();
					} else {
						MyToastUtil.showToast(mActivity,
								mActivity.getString(R.string.network_unusable), screenWidth);
					}
					break;
				// 语音转文字
				case -2:
					mDialog.dismiss();
					clickVoiceToTxt(info);
					break;
				// 切换语音模式
				case -1:
					mDialog.dismiss();
					// Only modes 1 and 2 are swapped. Any other mode is left alone, but the list
					// is still redrawn.
					if (AudioUtils.getVoiceMode(mActivity) == 1) {
						AudioUtils.setVoiceMode(mActivity, 2, screenWidth);
						mChatDialog.refreshVoiceFlag(true);
					} else if (AudioUtils.getVoiceMode(mActivity) == 2) {
						AudioUtils.setVoiceMode(mActivity, 1, screenWidth);
						mChatDialog.refreshVoiceFlag(false);
					}
					notifyDataSetChanged();
					break;
				// 选择复制文字
				case -10:
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					new VibratorUtil(mActivity).startVibrator();

					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
					mCopyTxtDialog.setFullScreen();
					// Opens a full-screen dialog with the message text so the user can select part
					// of it.
					mCopyTxtDialog.showDialog(info.getContent());

					break;
				// 复制文字
				case 0:
					mDialog.dismiss();
					ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("Label",
							info.getContent());
					cm.setPrimaryClip(mClipData);
					MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
					break;
				// 撤回
				case 1:
					mDialog.dismiss();
					showConfirmAgainDialog(mActivity.getString(R.string.sure_to_recall_chat_msg), "撤回", info, flag);
					break;
				// 删除
				case 2:
					mDialog.dismiss();
					showConfirmAgainDialog(mActivity.getString(R.string.sure_to_delete_chat_msg), "删除", info, flag);
					break;
				// 分享
				case 3:
					mDialog.dismiss();
					// Type 10 needs the network up front. The share check then runs on a
					// background thread.
					if (info.getContentType() == 10) {
						String imgName = info.getImgName();
						imgName = imgName.substring(1, imgName.length());
						if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
							(new Thread(new CheckAllowShareRunnable(imgName, ChatMsgAdapter.this))).start();
						} else {
							MyToastUtil.showToast(mActivity,
									mActivity.getString(R.string.network_unusable), screenWidth);
						}
					} else if (info.getContentType() == 11) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setUsrPhone(info.getShareUsrPhone());
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 12) {
						String shareImgName = info.getImgName();
						shareImgName = shareImgName.substring(1, shareImgName.length());
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setImgName(shareImgName);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 13
							|| info.getContentType() == 14) {
						String shareImgName = info.getImgName();
						shareImgName = shareImgName.substring(1, shareImgName.length());
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setImgName(shareImgName);
						mShareChatListSemiDialog.setChatInfo(info);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 16) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setChatInfo(info);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					} else if (info.getContentType() == 17) {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setContentType(17);
						mShareChatListSemiDialog.setImgName(info.getImgName());
						mShareChatListSemiDialog.setWebUrl(info.getImgUrl());
						mShareChatListSemiDialog.showDialog();
					} else {
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setChatInfo(info);
						mShareChatListSemiDialog.setContentType(info.getContentType());
						mShareChatListSemiDialog.showDialog();
					}
					break;
				// 引用
				case 4:
					mDialog.dismiss();
					// The empty last argument and false are passed as given. Only the sender phone
					// and message id identify the quoted message.
					mChatDialog.showQuoteDialog(false, info.getPhone(), info.getId(), "");
					break;
				// 翻译
				case 5:
					mDialog.dismiss();
					TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
					mTextTransDialog.showDialog(info.getContent());
					break;
				// 聊天收藏
				case 6:
					mDialog.dismiss();
					// Saved state is keyed by both phones and the message number, and each press
					// flips it. When saving, the hint dialog is shown before the flag is written.
					if (ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum())) {
						ChatInfoLocalHelper.setChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum(), false);
						MyToastUtil.showToast(mActivity,"取消收藏成功", screenWidth);
					} else {
						showEnshrinedHintDialog(mActivity);
						ChatInfoLocalHelper.setChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
					}

					// The listener is told to refresh only in search-result mode, so the list
					// there reflects the change.
					if (searchResultMode && mEnshrineListener != null) {
						mEnshrineListener.refresh();
					}
					break;
				// 处理图片
				case 7:
					mDialog.dismiss();
					Bitmap mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
					ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
					mProcessImgDialog.setSimpleImgMode(true);
					mProcessImgDialog.setBitmap(mBmp);
					mProcessImgDialog.showDialog(null, 20, true);
					break;
				// 存到个性化表情
				case 8:
					mDialog.dismiss();
					mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
					mActivity.addUsrEmojiBmp(mBmp);
					break;
				// 下载图片
				case 10:
					mDialog.dismiss();
					Bitmap bmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1500);
					String imgUrl = info.getImgUrl();
					// With no remote URL the bitmap is saved directly. Otherwise the save also
					// gets the user phone, the URL and the navigation bar height.
					if (imgUrl.isEmpty()) {
						new Save2Local(screenWidth, mActivity).saveImage(bmp, screenWidth, true);
					} else {
						new Save2Local(screenWidth, mActivity).checkAndSaveImage(bmp, screenWidth, true,
								mActivity.mUserPhone, imgUrl, navigationBarH);
					}
					break;
				// 下载视频
				case 11:
					mDialog.dismiss();
					String videoUrl = info.getImgUrl();

					// Swaps the last four characters for ".mp4", so "clip.jpg" becomes "clip.mp4".
					// A URL shorter than four characters throws, and the catch at the end quietly
					// swallows it.
					videoUrl = videoUrl.substring(0, videoUrl.length() - 4) + ".mp4";
					// The download thread starts only if the video is already stored locally.
					// Otherwise the menu closes and nothing more happens.
					if (HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)) {
						String videoLocalPath = HandleLocalBitmap.getLocalVideoPath(mActivity, videoUrl);
						(new Thread(new UsrDownloadRunnable(ChatMsgAdapter.this, videoLocalPath))).start();
					}
					break;
				// 下载文件
				case 12:
					videoUrl = info.getImgUrl();
					// With an empty URL this case does nothing, and the dialog stays open. The
					// same holds for case 13.
					if (!videoUrl.isEmpty()) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}

						(new Thread(new FileDownloadRunnable(ChatMsgAdapter.this, info.getImgName(), videoUrl))).start();
					}
					break;
				// 复制下载链接
				case 13:
					videoUrl = info.getImgUrl();
					if (!videoUrl.isEmpty()) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						cm = (ClipboardManager) mActivity.getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						mClipData = ClipData.newPlainText("Label", videoUrl);
						cm.setPrimaryClip(mClipData);
						MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
					}
					break;
				// 识别二维码
				case 15:
					// This loads with 1000, while cases 7, 8 and 10 load with 1500. The QR scan
					// then runs off the UI thread.
					mDialog.dismiss();
					mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), 1000);
					(new Thread(new ScanQrCodeRunnable(ChatMsgAdapter.this, mBmp))).start();
					break;
				}
			} catch (Exception e) {
			}
		}
	}
}
