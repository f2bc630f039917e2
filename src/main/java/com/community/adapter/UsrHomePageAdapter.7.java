package com.community.adapter;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.community.subview.SubViewUsrList;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import com.tool.questions.QuestionCollectionDialog;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsrHomePageAdapter extends BaseAdapter {

	private ImageButton deleteImgBtn;
	private EditText editRemarkNameTxt;
	private CommunityActivity mCommunityActivity;
	private String myPhone;
	private String homepageUsrPhone;
	private int fromWhere = 2;
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
	private UserHomepageDialog.FollowListener myFollowListener = null;
	private int screenWidth;

	private ProgressHandler mProgressHandler;

	private RelativeLayout mLytTitle, mainLyt;
	private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList;

	/**
	 * Static, holding the adapter only weakly, so a pending message does not keep the adapter
	 * alive. If the adapter has been collected, the message is dropped.
	 */
	private static class MyCmnyLstvwItmHandler extends Handler {
		ImageView mImgVwFilm;
		MyCommunityItemInfo itemInfo;
		int position;
		int imgtype;
		private WeakReference<UsrHomePageAdapter> reference;

		MyCmnyLstvwItmHandler(ImageView imgVwFilm,
				MyCommunityItemInfo itemInfo, int position, int imgtype,
				UsrHomePageAdapter activity) {
			this.mImgVwFilm = imgVwFilm;
			this.itemInfo = itemInfo;
			this.position = position;
			this.imgtype = imgtype;
			reference = new WeakReference<UsrHomePageAdapter>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter activity = reference.get();
			if (activity != null)
				activity.handleItem(msg, mImgVwFilm, itemInfo, position,
						imgtype);
		}
	}

	private static class MyCmnyUsrInfoHandler extends Handler {
		private ImageView mImgVwIcon;
		private MyCommunityItemInfo itemInfo;
		private WeakReference<UsrHomePageAdapter> reference;

		MyCmnyUsrInfoHandler(ImageView imgVwIcon, MyCommunityItemInfo itemInfo,
				UsrHomePageAdapter activity) {
			this.mImgVwIcon = imgVwIcon;
			this.itemInfo = itemInfo;
			reference = new WeakReference<UsrHomePageAdapter>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter activity = reference.get();
			if (activity != null)
				activity.handleUserInfo(msg, mImgVwIcon, itemInfo);
		}
	}

	private class MyFilmImgeOnClickListener implements View.OnClickListener {
		MyCommunityItemInfo itemInfo;
		int position;
		int imgtype;
		int imgVwW;
		int imgVwH;
		ImageView imgVw;

		MyFilmImgeOnClickListener(MyCommunityItemInfo itemInfo, int position,
				int imgtype, ImageView imgVw, int imgVwW, int imgVwH) {
			this.itemInfo = itemInfo;
			this.position = position;
			this.imgtype = imgtype;
			this.imgVw = imgVw;
			this.imgVwW = imgVwW;
			this.imgVwH = imgVwH;
		}

		public void onClick(View v) {
			// With no thumbnail yet, a click loads it on a worker thread instead of opening a
			// viewer. The handler is built here on the calling thread, so its result is handled on
			// that thread's looper.
			if (imgVw.getDrawable() == null) {
				MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(
						imgVw, itemInfo, position, imgtype, UsrHomePageAdapter.this);
				new Thread(new MyFilmRunnable(mHandler, position, imgVwW,
						imgVwH, itemInfo, UsrHomePageAdapter.this, imgVw)).start();
			} else if (fromWhere == 5 && !MyApplication.isShowingDialog) {
				if (imgtype == 21) {
					BigImageDialog mBigImageDialog = new BigImageDialog(
							mCommunityActivity, imgtype);
					mBigImageDialog
							.setRefreshBeLikedCountList(mRefreshBeLikedCountList);
					mBigImageDialog
							.setDismissListener(new SubViewDismissListener(
									true));
					mBigImageDialog.setIfShowIcon(true);
					mBigImageDialog.showDialog(mData, position);

					// The page slides out left while the dialog shows.
					// SubViewDismissListener(true) is passed along with the image dialog, and its
					// counterpart HomepageDialogDismissListener slides the page back in.
					if (mainLyt != null && mLytTitle != null) {
						Animation mAnimLeftOut = AnimationUtils
								.loadAnimation(mCommunityActivity,
										R.anim.subview_left_out);
						mainLyt.startAnimation(mAnimLeftOut);
						Animation mAnimTitleLeftOut = AnimationUtils
								.loadAnimation(mCommunityActivity,
										R.anim.title_left_out);
						mLytTitle.startAnimation(mAnimTitleLeftOut);
					}

				} else if (imgtype == 31) {//看视频
					// The film URL must end in a 4-char extension, which is swapped for ".mp4".
					// For example "v/a.jpg" becomes "v/a.mp4". A URL shorter than 4 chars throws
					// here.
					String imgUrl = mData.get(position).getFilmUrl();
					imgUrl = imgUrl
							.substring(0, imgUrl.length() - 4);
					imgUrl += ".mp4";
					VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(
							mCommunityActivity);
					mVideoPlayDialog
							.setMyCommunityItemInfo(itemInfo);
					mVideoPlayDialog
							.setDismissListener(new SubViewDismissListener(
									false));
					mVideoPlayDialog.showDialogNetPath(imgUrl,mData.get(position).getFilmUrl());
				}
			}
		}
	}

	private class GetFansListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.fans_only_visible_to_auther),
						screenWidth);
			} catch (Exception e) {
			}

		}
	}

	private class GetWhoIFollowListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.follow_only_visible_to_auther),
						screenWidth);
			} catch (Exception e) {
			}
		}
	}

	private class MutualListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.only_visible_to_author),
						screenWidth);
			} catch (Exception e) {
			}
		}
	}

	private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss{
		private int position;
		MyDiscussDialogDismiss(int position){
			this.position=position;
		}
		@Override
		public void onDismiss() {

		}
	}

	private static class MyFilmRunnable implements Runnable { // 获取缩略图
		private MyCmnyLstvwItmHandler mHandler;
		private int position;
		private int mImgVwW;
		private int mImgVwH;
		private MyCommunityItemInfo info;
		private WeakReference<UsrHomePageAdapter> reference;
		private ImageView imgVw;

		MyFilmRunnable(MyCmnyLstvwItmHandler handler, int position, int imgVwW,
				int imgVwH, MyCommunityItemInfo info,
				UsrHomePageAdapter activity, ImageView imgVw) {
			this.mHandler = handler;
			this.position = position;
			this.mImgVwW = imgVwW;
			this.mImgVwH = imgVwH;
			this.info = info;
			this.imgVw = imgVw;
			reference = new WeakReference<UsrHomePageAdapter>(activity);
		}

		@Override
		public void run() {
			reference.get().getImg(mHandler, position, mImgVwW, mImgVwH, info,
					imgVw);
		}
	}

	private class LikeInfoListener implements View.OnClickListener {
		String imgName;

		LikeInfoListener(String imgName) {
			// imgName is set only when the name starts with a dot, and the dot is dropped:
			// ".abc.jpg" becomes "abc.jpg". Otherwise imgName stays null. An empty name throws.
			if (".".equals(imgName.substring(0, 1))) { // 去掉图片名前面的.
				this.imgName = imgName.substring(1, imgName.length());
			}
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) { // 网络可用
					// 打开点赞用户列表
					UserListDialog mUserListDialog = new UserListDialog(
							mCommunityActivity, 5);
					mUserListDialog
							.setDismissListener(new SubViewDismissListener(true));
					mUserListDialog.setImageName(imgName);
					// The colour is ARGB with full alpha.
					mUserListDialog.setOuterNavigationBarColor(0xffe8e8e8);
					mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
					mUserListDialog.showDialog();
				} else {
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
							.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyChatListener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (myFollowListener != null) {
					myFollowListener.chat();
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyCareListener implements View.OnClickListener {
		int beFollowStatus = -1;

		MyCareListener(int beFollowStatus) {
			this.beFollowStatus = beFollowStatus;
		}
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (myFollowListener != null) {
					// 1 means already followed and 0 means not followed. Any other value,
					// including the default -1, does nothing.
					if (beFollowStatus == 1) {
						myFollowListener.unfollow();
					} else if (beFollowStatus == 0) {
						myFollowListener.follow();
					}
				}
			} catch (Exception e) {
			}

		}
	}

	private class ModifyRemark implements View.OnClickListener {
		String name;

		ModifyRemark(String name) {
			this.name = name;
		}

		public void onClick(View v) {
			new VibratorUtil(mCommunityActivity).startVibrator();
			showEditRemarkDialog(name);
		}
	}

	private class MyContentItemListener implements View.OnClickListener {
		int type;
		String sex;

		MyContentItemListener(int type, String sex) {
			this.type = type;
			this.sex = sex;
		}

		public void onClick(View v) {
			// Types 4 and 5 map to image dialog kinds 1 and 2. Types not listed are ignored.
			switch (type) {
			case 4:
				showImgDialog(1);
				break;
			case 5:
				showImgDialog(2);
				break;
			case 6: // 行程
				showActivityDialog();
				break;
			case 8: // 心愿单
				showWishListDialog(sex);
				break;
			case 9:
				QuestionCollectionDialog dialog = new QuestionCollectionDialog(
						mCommunityActivity,
						homepageUsrPhone);
				dialog.setDismissListener(new HomepageDialogDismissListener());
				dialog.showDialog();
				// The page slides out after the dialog is shown, with no start offset.
				// HomepageDialogDismissListener slides it back on dismiss.
				showHomepageLeftOutAnim(0);
				break;
			}
		}
	}
	private static class GetBigImgBmpHandler extends Handler {
		private MyCommunityItemInfo info;
		private WeakReference<UsrHomePageAdapter> reference;

		GetBigImgBmpHandler(MyCommunityItemInfo info, UsrHomePageAdapter activity) {
			this.info = info;
			reference = new WeakReference<UsrHomePageAdapter>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter activity = reference.get();
			if (activity != null)
				activity.handleBigImg(msg, info);
		}

	}

	private static class MyGetBigImgFromServerRunnable implements Runnable {

		private MyCommunityItemInfo mMyCommunityItemInfo;
		private GetBigImgBmpHandler mMyHandler;
		private WeakReference<UsrHomePageAdapter> reference;

		MyGetBigImgFromServerRunnable(MyCommunityItemInfo info, GetBigImgBmpHandler myHandler, UsrHomePageAdapter activity) {
			this.mMyCommunityItemInfo = info;
			this.mMyHandler = myHandler;
			reference = new WeakReference<UsrHomePageAdapter>(activity);
		}

		public void run() {
			reference.get().getBigImg(mMyCommunityItemInfo, mMyHandler);
		}
	}

	private class ImgLongListener implements View.OnLongClickListener {
		private MyCommunityItemInfo info;

		ImgLongListener(MyCommunityItemInfo info) {
			this.info = info;
		}

		@Override
		public boolean onLongClick(View v) {
			shareImg(info);
			return true;
		}
	}
	private static class GetBlurRunnable implements Runnable {
		private WeakReference<UsrHomePageAdapter> reference;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		private ImageView imgVw;

		GetBlurRunnable(UsrHomePageAdapter activity, MyCommunityItemInfo mMyCommunityItemInfo, ImageView imgVw) {
			reference = new WeakReference<UsrHomePageAdapter>(activity);
			this.mMyCommunityItemInfo = mMyCommunityItemInfo;
			this.imgVw = imgVw;
		}

		public void run() {
			reference.get().runGetBlur(mMyCommunityItemInfo, imgVw);
		}
	}
	private class EditChangedListener implements TextWatcher {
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
			// Calling setText below fires this watcher again, so each fix is applied one pass at a
			// time. Pasting text that is too long removes one trailing character per nested pass
			// until it fits.
			String content = editRemarkNameTxt.getText().toString().trim();
			if (!content.isEmpty()) {	
				try {
					Editable editable1 = editRemarkNameTxt.getText();
					int selEndIndex1 = Selection.getSelectionEnd(editable1);
					String oriString = editable1.toString();
					if(EmojiUtil.isContainEmoji(oriString)){
						String noEmojiString=EmojiUtil.filterEmoji1(oriString);
						// diff is the number of chars the filter removed, so the cursor moves back
						// by that much. With the cursor at 10 and 2 chars removed, it lands at 9 -
						// 1 = 8.
						int diff = oriString.length() - noEmojiString.length();
						editRemarkNameTxt.setText(noEmojiString);
	                    Selection.setSelection(editRemarkNameTxt.getText(), selEndIndex1 - diff);
					}else{
						ViewAnimUtil.animAppearOrHide(mCommunityActivity,
								deleteImgBtn, 1); 
					}
					TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
					// Width is measured at a fixed 30 px text size, not the EditText's own size,
					// so the 240 limit is independent of the field's font.
					mTextPaint.setTextSize(30);
					float mTextWidth=mTextPaint.measureText(editRemarkNameTxt.getText().toString());
					// Content over 20 chars after trim, or wider than 240 px at size 30, is cut.
					// Only the last character is dropped, wherever the cursor is.
					if (mTextWidth>240|| content.length() > 20) {
						Editable editable = editRemarkNameTxt.getText();
						int selEndIndex = Selection.getSelectionEnd(editable);
						String fullText = editable.toString();
						String newStr = fullText.substring(0,editRemarkNameTxt.getText().length()-1);
						editRemarkNameTxt.setText(newStr);
						editable = editRemarkNameTxt.getText();
						int newLen = editable.length();
						// The selection is clamped because the old end can be one past the
						// shortened text.
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
					}
				} catch (Exception e) {
				}
			} else {
				ViewAnimUtil.animAppearOrHide(mCommunityActivity, deleteImgBtn,
						0); 
			}
		}
	}

	private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
		int startOffset;

		MyLeftOutListener(int startOffset) {
			this.startOffset = startOffset;
		}

		@Override
		public void leftOut() {
			showHomepageLeftOutAnim(startOffset);
		}
	}

	private class HomepageDialogDismissListener implements
			UserHomepageDialog.MyHomePageDialogDismissListener,
			AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void onDismiss(boolean isAttArr) {
			if (mainLyt != null && mLytTitle != null) {
				// Clearing first lets the slide-in replace a slide-out that may still be running.
				// The title is made visible again before it animates in.
				mainLyt.clearAnimation();
				mLytTitle.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				mLytTitle.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.title_left_in);
				mLytTitle.startAnimation(mAnimTitleLeftIn);
			}
		}

		@Override
		public void onDismiss() {
			if (mainLyt != null && mLytTitle != null) {
				mainLyt.clearAnimation();
				mLytTitle.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				mLytTitle.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(
						mCommunityActivity, R.anim.title_left_in);
				mLytTitle.startAnimation(mAnimTitleLeftIn);
			}

		}
	}

	private static class GetGroupInfoRunnable implements Runnable {

		private WeakReference<UsrHomePageAdapter> reference;
		private String eventId;

		GetGroupInfoRunnable(UsrHomePageAdapter activity, String eventId) {
			reference = new WeakReference<UsrHomePageAdapter>(activity);
			this.eventId = eventId;
		}

		public void run() {
			reference.get().runGetGroupInfo(eventId);
		}

	}

	private class GroupClickListener implements View.OnClickListener {
		String eventId;

		GroupClickListener(String eventId) {
			this.eventId = eventId;
		}

		public void onClick(View v) {
			new Thread(new GetGroupInfoRunnable(UsrHomePageAdapter.this, eventId)).start();
		}
	}

	private class HandleChatGroupListener implements View.OnClickListener {
		Dialog mDialog;
		String eventId;
		String groupName;
		String groupDesc;

		int operation;

		HandleChatGroupListener(Dialog mDialog, String eventId,
				String groupName, String groupDesc, int operation) {
			this.mDialog = mDialog;
			this.eventId = eventId;
			this.groupName = groupName;
			this.groupDesc = groupDesc;
			this.operation = operation;
		}

		public void onClick(View v) {
			try {
				// The dialog reference is cleared after the first dismiss. A second click throws,
				// and the exception is swallowed.
				mDialog.dismiss();
				mDialog = null;
			} catch (Exception e) {
			}
		}
	}

	private class MyDeleteRunnable implements Runnable {
		String imageName;

		MyDeleteRunnable(String imageName) {
			this.imageName = imageName;
		}

		public void run() {
			try {
				String urlStr = "https://memory-server.example/memory/delete_my_work?phone="
						+ myPhone + "&security="
						+ MyAppSecurityUtil.createSecurityKey(myPhone) + "&img="
						+ imageName.substring(1, imageName.length());
				String ret = GetDataFromServer.getAesStringFromServer(urlStr)
						.trim();
				// Only the reply "5000" counts as success and sends what=10 with the original
				// name. Any other reply sends what=8. An exception sends nothing.
				if (ret.equals("5000")) {
					Message msg = new Message();
					msg.what = 10;
					msg.obj = imageName;
					mProgressHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 8;
					msg.obj = "删除不成功";
					mProgressHandler.sendMessage(msg);
				}
			} catch (Exception e) {
			}
		}
	}

}
