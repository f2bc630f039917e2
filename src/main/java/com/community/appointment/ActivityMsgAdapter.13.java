package com.community.appointment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import com.community.chat.ChatMsgAdapter;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.RecordAudioHelper;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter for the messages of one invitation. invitationId and myPhone key the stored played
 * state of voice messages.
 */
public class ActivityMsgAdapter extends BaseAdapter {
	private int screenWidth;
	private CommunityActivity mActivity;
	private boolean isEnglish;

	private String invitationId;
	private String myPhone;

	// 语音数字变成文字-----------------------------begin
	private volatile CopyOnWriteArrayList<String> showVoiceTxtList;

	private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener {

		// VoicePlayerListener
		@Override
		public void finish() {
			// Called when playback ends so the rows redraw with the current play state; any error
			// from the refresh is dropped.
			try{
				notifyDataSetChanged();// 刷新adapter
			}catch(Exception e){
			}
		}

	}
	// 语音数字变成文字-----------------------------end

	private static class VoiceDurationRunnable implements Runnable {
		private String voiceName;
		private WeakReference<ActivityMsgAdapter> reference;

		VoiceDurationRunnable(String voiceName, ActivityMsgAdapter mChatMsgAdapter) {
			this.voiceName = voiceName;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}

		@Override
		public void run() {
			ActivityMsgAdapter imagesNearAdapter = reference.get();
			if (imagesNearAdapter != null)
					imagesNearAdapter.runVoiceDuration(voiceName);

		}
	}

	private class UsrDownloadRunnable implements Runnable {
		private String videoPath;

		private WeakReference<ActivityMsgAdapter> reference;

		UsrDownloadRunnable(ActivityMsgAdapter adapter, String videoPath) {
			reference = new WeakReference<ActivityMsgAdapter>(adapter);
			this.videoPath = videoPath;
		}

		@Override
		public void run() {
			ActivityMsgAdapter notificationAdapter = reference.get();
			notificationAdapter.runUsrDownload(videoPath);

		}
	}

	private class VoiceToTxtBtnListener implements View.OnClickListener {
		ActivityMsgInfo info;

		VoiceToTxtBtnListener(ActivityMsgInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			new VibratorUtil(mActivity).startVibrator();
			clickVoiceToTxt(info);
		}
	}

	private class VoiceContentClickListener implements View.OnClickListener {
		String content;

		VoiceContentClickListener(String content) {
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			try {
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					if (mHideInputListener != null)
						mHideInputListener.hide();

					class MyRunnable implements Runnable {
						String content;

						MyRunnable(String content) {
							this.content = content;
						}

						@Override
						public void run() {
							clickWord(content);
						}
					}
					// The 222 ms delay gives the soft keyboard time to close before clickWord
					// runs; without the keyboard the word is handled at once.
					v.postDelayed(new MyRunnable(content), 222);
				} else {
					clickWord(content);
				}

			} catch (Exception e) {
			}
		}
	}

	private class VoiceContentLongClickListener implements View.OnClickListener {
		private Dialog mDialog;
		private int flag;
		private String voiceContent;
		private ActivityMsgInfo info;

		VoiceContentLongClickListener(Dialog mDialog, int flag, ActivityMsgInfo info, String voiceContent) {
			this.mDialog = mDialog;
			this.info = info;
			this.flag = flag;
			this.voiceContent = voiceContent;
		}

		@Override
		public void onClick(View v) {
			try {
				// The flag picks the menu action: 0 copy, 1 edit, 2 translate, 3 hide the text.
				// Any other value does nothing.
				switch (flag) {
				case 0: {
					// 0复制
					ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("Label", voiceContent);
					cm.setPrimaryClip(mClipData);
					MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					break;
				}
				case 1: {
					// 1编辑
					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
					mCopyTxtDialog.setFullScreen();
					mCopyTxtDialog.showDialog(voiceContent);
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
					break;
				}
				case 2: {
					// 2翻译
					mDialog.dismiss();
					TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
					mTextTransDialog.showDialog(voiceContent);
					break;
				}
				case 3: {
					// 3取消
					mDialog.dismiss();
					// 语音数字变成文字-----------------------------begin
					showVoiceTxtList.remove(info.getImgName());
					notifyDataSetChanged();// 刷新adapter
					// 语音数字变成文字-----------------------------end
					break;
				}
				default:
					break;
				}

			} catch (Exception e) {
			}
		}
	}

	private class TxtContentListener implements View.OnClickListener {
		String content;

		TxtContentListener(String content) {
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			try {
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					if (mHideInputListener != null)
						mHideInputListener.hide();

					class MyRunnable implements Runnable {
						String content;

						MyRunnable(String content) {
							this.content = content;
						}

						@Override
						public void run() {
							clickWord(content);
						}
					}
					v.postDelayed(new MyRunnable(content), 222);
				} else {
					clickWord(content);
				}

			} catch (Exception e) {
			}
		}
	}

	private class TxtContentClickListener implements View.OnClickListener {
		ActivityMsgInfo info;

		TxtContentClickListener(ActivityMsgInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			if (mHideInputListener != null)
				mHideInputListener.hide();

			if (info.getContentType() == 5) {
				try {
					String poiIdGaode = info.getPoiIdGaode();

					// An empty POI id never opens the recommended-place detail, even if the
					// recommended list holds an empty entry.
					if (!poiIdGaode.isEmpty() && mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
						// 当为推荐地点的时候，这里跳转到推荐地点详情dialog显示
						ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
						mShowActivityAdressDetail.showDetail(0, 0, "", 0, poiIdGaode);
					} else {
						// The map dialog slides the list and title out after 88 ms;
						// SubViewDismissListener slides them back in when the dialog closes.
						DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
						mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
						mDestinationMapDialog.showDialog(info.getLatitude(), info.getLongitude(), 6,
								info.getLocationDesc(), info.getLocationAddr());

						if (mainLyt != null && innerTitleLyt != null) {
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
							mAnimLeftOut.setStartOffset(88);
							mainLyt.startAnimation(mAnimLeftOut);
							Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
							mAnimTitleLeftOut.setStartOffset(88);
							innerTitleLyt.startAnimation(mAnimLeftOut);
						}
					}

					if (mHideInputListener != null)
						mHideInputListener.hide();

				} catch (Exception e) {
				}

			} else if (info.getContentType() == 1) {
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					if (mHideInputListener != null)
						mHideInputListener.hide();

					class MyRunnable implements Runnable {
						String content;

						MyRunnable(String content) {
							this.content = content;
						}

						@Override
						public void run() {
							clickWord(content);
						}
					}
					v.postDelayed(new MyRunnable(info.getMsg()), 222);
				} else {
					clickWord(info.getMsg());
				}

			} else if (info.getContentType() == 6) {
				new VibratorUtil(mActivity).startVibrator();

				String voiceName = info.getImgName();
				String voiceUrl = info.getImgUrl();

				String localPath = RecordAudioHelper.getEventVoicePathFile(mActivity, voiceName);

				File file = new File(localPath);
				// Playback prefers the cached local file and only streams from the URL when no
				// file exists. If neither is available, start stays false and the message is not
				// marked as played.
				boolean start = false;
				if (file.exists()) {
					start = mActivity.playEventMediaOfMsg("", localPath, voiceName, new MyVoicePlayerListener());
				} else {
					if (!voiceUrl.isEmpty()) {
						start = mActivity.playEventMediaOfMsg(voiceUrl, "", voiceName, new MyVoicePlayerListener());
					}
				}
				
				// 播放后应为已读, 然后更新adpater---------------------------------------------
				if (start) {
					ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
					info.setVoicePlayed(true);

					// 语音数字变文字-----------------------------begin
					new Thread(new VoiceDurationRunnable(voiceName, ActivityMsgAdapter.this)).start();

				}

			}

		}
	}

	private class VideoSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

		VideoSubViewDismissListener() {
		}

		@Override
		public void onDismiss() {
		}

	}

	/**
	 * Both dismiss callbacks restore the list and title after a sub-view closes, and the title is
	 * made visible again.
	 */
	private class SubViewDismissListener
			implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void onDismiss() {

			if (mainLyt != null && innerTitleLyt != null) {
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimLeftIn);
			}
		}

		@Override
		public void onDismiss(boolean isInMyCareList) {

			if (mainLyt != null && innerTitleLyt != null) {
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimLeftIn);
			}
		}

	}

	private static class TranslateRunnable implements Runnable {
		private String info;
		private String toLan;
		private WeakReference<ActivityMsgAdapter> reference;

		TranslateRunnable(String info, String toLan, ActivityMsgAdapter mChatMsgAdapter) {
			this.info = info;
			this.toLan = toLan;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}

		@Override
		public void run() {
			reference.get().translate(info, toLan);
		}
	}

	private class TranslateListener implements View.OnClickListener {
		private String toLanguage;
		private ActivityMsgInfo info;
		private Dialog dialog;

		private TranslateListener(ActivityMsgInfo info, String toLanguage, Dialog dialog) {
			this.info = info;
			this.toLanguage = toLanguage;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					// A new request needs network access and a daily word count below the limit.
					// The count is raised as soon as the thread starts, so it counts requests, not
					// finished translations.
					int hasTranslate = BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "word");
					if (hasTranslate < BaiduTranslate.WORD_MAX_EVERY_DAY) {
						// The dialog is cleared after dismissal so a repeated click does not
						// dismiss it again.
						if (dialog != null) {
							dialog.dismiss();
							dialog = null;
						}
						new Thread(new TranslateRunnable(info.getMsg(), toLanguage, ActivityMsgAdapter.this)).start();
						BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "word");
					} else {
						MyToastUtil.showToast(mActivity, "翻译次数达到每日限制", screenWidth);
					}

				} else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}

			} catch (Exception e) {
			}
		}
	}

	// 长按复制
	private class TranslateLongListener implements View.OnLongClickListener {

		String content;

		TranslateLongListener(String content) {
			this.content = content;
		}

		@Override
		public boolean onLongClick(View view) {
			ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", content);
			cm.setPrimaryClip(mClipData);
			if (isEnglish) {
				MyToastUtil.showToast(mActivity, "copy successfully", screenWidth);
			} else {
				MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
			}
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}

	}

	private class VoiceContentTxtLongListener implements View.OnLongClickListener {
		private ActivityMsgInfo mActivityMsgInfo;
		private String voiceContent;

		VoiceContentTxtLongListener(ActivityMsgInfo mActivityMsgInfo, String voiceContent) {
			this.mActivityMsgInfo = mActivityMsgInfo;
			this.voiceContent = voiceContent;
		}

		@Override
		public boolean onLongClick(View v) {
			// 当实现长按事件时，先判断输入法是否需要收起
			// 延时。
			if (SoftInputUtil.isSoftShowing(mActivity)) {
				if (mHideInputListener != null)
					mHideInputListener.hide();

				class MyRunnable implements Runnable {
					ActivityMsgInfo mActivityMsgInfo;
					private String voiceContent;

					MyRunnable(ActivityMsgInfo mActivityMsgInfo, String voiceContent) {
						this.mActivityMsgInfo = mActivityMsgInfo;
						this.voiceContent = voiceContent;
					}

					@Override
					public void run() {
						longClickVoiceContent(mActivityMsgInfo, voiceContent);
					}
				}
				// The keyboard is hidden first and the long-press menu opens 222 ms later;
				// returning true still consumes the long press at once.
				v.postDelayed(new MyRunnable(mActivityMsgInfo, voiceContent), 222);
			} else {
				longClickVoiceContent(mActivityMsgInfo, voiceContent);
			}
			return true;
		}

	}

	/**
	 * As with VoiceDurationRunnable, conversion is skipped once the adapter has been collected.
	 */
	private static class VoiceToTxtRunnable implements Runnable {
		private WeakReference<ActivityMsgAdapter> reference;
		private ActivityMsgInfo info;

		VoiceToTxtRunnable(ActivityMsgInfo info, ActivityMsgAdapter mChatMsgAdapter) {
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
			this.info = info;
		}

		@Override
		public void run() {
			ActivityMsgAdapter mChatMsgAdapter = reference.get();
			if (mChatMsgAdapter != null)
				mChatMsgAdapter.voiceToTxt(info);

		}

	}

	private class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View wave1;
		private View wave2;
		private View wave3;
		private ViewGroup.MarginLayoutParams wave1Params;
		private ViewGroup.MarginLayoutParams wave2Params;
		private ViewGroup.MarginLayoutParams wave3Params;

		WaveAnimatorUpdateListener(View wave1, View wave2, View wave3) {
			this.wave1 = wave1;
			this.wave2 = wave2;
			this.wave3 = wave3;

			wave1Params = (ViewGroup.MarginLayoutParams) wave1.getLayoutParams();
			wave2Params = (ViewGroup.MarginLayoutParams) wave2.getLayoutParams();
			wave3Params = (ViewGroup.MarginLayoutParams) wave3.getLayoutParams();
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// The animated value is split at 100: below 100 the bars move one way, from 100 up
			// they move back with num reduced by 100. With waveH1 10 and waveH2 40, num 0 gives
			// wave1 and wave3 10 and wave2 40, and num 99 gives 40 and 10. Dividing by 99 lets the
			// last step of each half reach the end height exactly.
			int num = (Integer) animation.getAnimatedValue();

			int h1;
			int h2;
			if (num < 100) {
				// Multiplying before dividing keeps integer precision; with a gap of 30, num 50
				// gives 30*50/99 = 15, so the height is 25.
				h1 = waveH1 + (waveH2 - waveH1) * num / (100 - 1);

				wave1Params.height = h1;
				wave1.setLayoutParams(wave1Params);
				wave3Params.height = h1;
				wave3.setLayoutParams(wave3Params);

				h2 = waveH2 + (waveH1 - waveH2) * num / (100 - 1);
				wave2Params.height = h2;
				wave2.setLayoutParams(wave2Params);
			} else {
				num -= 100;

				h1 = waveH2 + (waveH1 - waveH2) * num / (100 - 1);
				wave1Params.height = h1;
				wave1.setLayoutParams(wave1Params);
				wave3Params.height = h1;
				wave3.setLayoutParams(wave3Params);

				h2 = waveH1 + (waveH2 - waveH1) * num / (100 - 1);
				wave2Params.height = h2;
				wave2.setLayoutParams(wave2Params);
			}
		}
	}

	private ChatMsgAdapter.HideInputListener mHideInputListener;
	private RelativeLayout mainLyt;
	private RelativeLayout innerTitleLyt;
	/**
	 * waveH1 and waveH2 are the two heights the wave bars swing between. wave1 and wave3 always
	 * share a height, while wave2 moves in the opposite direction.
	 */
	private int waveH1;
	private int waveH2;
}
