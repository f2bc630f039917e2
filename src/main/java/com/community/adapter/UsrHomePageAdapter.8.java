package com.community.adapter;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.ImpressionDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.subview.SubViewHomepage;
import com.community.subview.SubViewUsrList;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsrHomePageAdapter extends BaseAdapter {

	private int screenWidth;

	private CommunityActivity mCommunityActivity;
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;

	private SubViewHomepage.RefreshHomepageListener mRefreshHomepageListener;

	private String myPhone;
	private String homepageUsrPhone;// 标记主页所属人的phone
	private String remark;
	private EditText editRemarkNameTxt;
	private int userType = 0;	// 用户类型

	private RelativeLayout mainLyt;
	private RelativeLayout mLytTitle;

	private class ViewHolderImageItem {
		public TextView mTxtSubtitleC1;		// 内容文本
		public LinearLayout mItemMainLyt;
		public LinearLayout mItemAllLyt;
		public RelativeLayout mLytDate;
		public ImageButton mImgBtnDelete;	// 图片删除
		public TextView mTxtDate;			// 图片所属时间
		public TextView mTxtTime;
		public TextView durationTxt;
		public ImageView videoFlag;
		public ImageView mImgvwFilm;
		public ImageView rewardIcon;
		public TextView rewardTxt;
		public ImageView likeListIcon;
		public TextView likeCountTxt;
		public ImageView discussIcon;
		public TextView discussCountTxt;
		public LinearLayout openCountLyt;
		public TextView openCountTxt;
		public ImageView shareImageIcon;
		public LinearLayout m3TxtLyt;
		public LinearLayout mutiImgFlag;
		public ImageView locationBtn;
		public TextView locationTxt;
		public LinearLayout locationLyt;
		public ImageView likeListFlag;
		public View commentLine;
		public int imgtype = 0;
		/** 地址是否正在显示 */
		public boolean locationLytShowing = false;
	}	// ViewHolderImageItem

	private final class ViewHolderMyList {
		int type = 0;
		View flag;
		ImageView myImgVw;
		Button myButton;
		RelativeLayout myLyt, innerLyt, innerContainer;
		TextView mTxtRight1, mTxtRight2;
		View endVw;
	}	// ViewHolderMyList

	private final class ViewHolderUsrInfo {
		public ImageView mImgVwIcon;
		public LinearLayout levelLyt;
		public TextView mTxtMutualCount1, mTxtMutualCount2, levelTxt, mTxtCare1, mTxtCare2, mTxtCare3, mTxtCare4, mTxtBeLike1, mTxtBeLike2;
		public TextView mTxtNickname, mTxtUniqueFlagIcon, mTxtIntroduce, originalNameTxt, locationTxt;
		public LinearLayout careLyt;
		public TextView careBtn;
		public ImageView chatBtn;

		public LinearLayout verifyLyt;
		public ImageView verifyImg;
		public ImageView sexImg;

		public LinearLayout groupLyt;
		public TextView groupNameTxt;
		public LinearLayout groupUsrCountLyt;
		public TextView groupUsrCountTxt;
		public LinearLayout locationLyt;
		public LinearLayout usrTagLyt;
		public TextView usrTagTxt;
		public String userName = "";

		public ImageView mImgVwEditRemark;
		public View endLayout;
	}	// ViewHolderUsrInfo

	/** 印象列表点击 */
	private class MyImpressionListener implements View.OnClickListener {
		private String sex;

		MyImpressionListener(final String sex) {
			this.sex = sex;
		}

		@Override
		public void onClick(final View view) {
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					final ImpressionDialog mImpressionDialog = new ImpressionDialog(mCommunityActivity,
						homepageUsrPhone, sex);
					mImpressionDialog.setDismissListener(new SubViewDismissListener(true));
					mImpressionDialog.setRefreshImpressionCount(new MyRefreshImpressionCountListener());
					mImpressionDialog.showDialog();

					if (mainLyt != null && mLytTitle != null) {
						final Animation animLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
						animLeftOut.setStartOffset(88);
						mainLyt.startAnimation(animLeftOut);

						final Animation animTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
						animTitleLeftOut.setStartOffset(88);
						mLytTitle.startAnimation(animTitleLeftOut);
					}
				} else {
					MyToastUtil.showToast(mCommunityActivity,
						mCommunityActivity.getString(R.string.network_unusable),
						screenWidth);
				}
			} catch (Exception e) {
			}
		}	// onClick()
	}	// MyImpressionListener

	/** 点击切换单行/多行显示 */
	private class OnCommentListener implements View.OnClickListener {
		boolean isSingleLine = true;
		TextView textView;

		OnCommentListener(final TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onClick(final View view) {
			if (isSingleLine) {
				isSingleLine = false;
			} else {
				isSingleLine = true;
			}
			textView.setSingleLine(isSingleLine);
		}	// onClick()
	}	// OnCommentListener

	private static class ProgressHandler extends Handler {
		private WeakReference<UsrHomePageAdapter> reference;

		public ProgressHandler(final UsrHomePageAdapter adapter) {
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void handleMessage(final Message message) {
			super.handleMessage(message);
			final UsrHomePageAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.handleProgress(message);
			}
		}	// handleMessage()
	}	// ProgressHandler

	/** 打赏列表点击 */
	private class RewardListener implements View.OnClickListener {
		private String imgName = "";
		private int pos;

		RewardListener(final String imgName, final int pos) {
			try {
				// 去掉首字符
				this.imgName = imgName.substring(1, imgName.length());
			} catch (Exception e) {
			}
			this.pos = pos;
		}

		@Override
		public void onClick(final View view) {
			final boolean empty = imgName.isEmpty();
			try {
				if (!empty) {
					new VibratorUtil(mCommunityActivity).startVibrator();
					if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
						final UserListDialog dialog = new UserListDialog(mCommunityActivity, 17);
						dialog.setDismissListener(new SubViewDismissListener(true));
						dialog.setOnRewardListener(new MyOnRewardListener(pos));
						dialog.setImageName(imgName);
						dialog.setOuterNavigationBarColor(0xFFE8E8E8);
						dialog.showDialog();

						if (mainLyt != null && mLytTitle != null) {
							final Animation animLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
							animLeftOut.setStartOffset(88);
							mainLyt.startAnimation(animLeftOut);

							final Animation animTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
							animTitleLeftOut.setStartOffset(88);
							mLytTitle.startAnimation(animTitleLeftOut);
						}
					} else {
						MyToastUtil.showToast(mCommunityActivity,
							mCommunityActivity.getString(R.string.network_unusable),
							screenWidth);
					}
				}
			} catch (Exception e) {
			}
		}	// onClick()
	}	// RewardListener

    private class MyOnRewardListener implements UserListDialog.OnRewardListener {

        private int pos = 0;

        MyOnRewardListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void refreshRewardCount(int allRewardCount) {
            try {
				((MyCommunityItemInfo) mData.get(pos)).setImgReward(allRewardCount);
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

	private class MyLocationClickListener implements View.OnClickListener {
		MyCommunityItemInfo info;

		MyLocationClickListener(final MyCommunityItemInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(final View view) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (info.getIfPoiRecommend() && !info.getPoiIdGaode().isEmpty()) {
					final ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mCommunityActivity);
					mShowActivityAdressDetail.setMainLyt(mainLyt);
					mShowActivityAdressDetail.setTitleLyt(mLytTitle);
					mShowActivityAdressDetail.setMySubViewDialogDismissListener(new SubViewDismissListener(true));
					mShowActivityAdressDetail.showDetail(0.0, 0.0, "", 0, info.getPoiIdGaode());
				} else {
					new SearchImgDialog(mCommunityActivity).showDialog(false, "", info.getAddress());
				}
			} catch (Exception e) {
			}
		}	// onClick()
	}	// MyLocationClickListener

	private class MyRefreshImpressionCountListener implements RefreshImpressionCountListener {
		MyRefreshImpressionCountListener() {
		}

		@Override
		public void refresh(int impressionCount) {
			try {
				MyImageInfoHelper.setImpressionCount(mCommunityActivity, myPhone, homepageUsrPhone, impressionCount);
				((MyCommunityItemInfo)mData.get(0)).setImpressionCount(impressionCount);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	private static class MyUsrIconRunnable implements Runnable {
		private WeakReference<UsrHomePageAdapter> reference;
		private MyCmnyUsrInfoHandler mHandler;
		private int position;

		MyUsrIconRunnable(final MyCmnyUsrInfoHandler handler, final int position, final UsrHomePageAdapter adapter) {
			mHandler = handler;
			this.position = position;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void run() {
			reference.get().getIcon(mHandler, position);
		}
	}	// MyUsrIconRunnable

	private static class MyCmnyUsrInfoHandler extends Handler {
		private WeakReference<UsrHomePageAdapter> reference;
		private ImageView mImgVwIcon;
		private MyCommunityItemInfo itemInfo;

		MyCmnyUsrInfoHandler(final ImageView imgVw, final MyCommunityItemInfo itemInfo, final UsrHomePageAdapter adapter) {
			mImgVwIcon = imgVw;
			this.itemInfo = itemInfo;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void handleMessage(final Message message) {
			super.handleMessage(message);
			final UsrHomePageAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.handleUserInfo(message, mImgVwIcon, itemInfo);
			}
		}	// handleMessage()
	}	// MyCmnyUsrInfoHandler

	private class MyRefreshBeLikedCountList implements SubViewUsrList.RefreshBeLikedCountList {
		@Override
		public void refresh() {
		}
	}	// MyRefreshBeLikedCountList

	/** 图片分享 */
	private class SingleImgShareLintener implements View.OnClickListener {
		private MyCommunityItemInfo info;
		SingleImgShareLintener(final MyCommunityItemInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(final View view) {
			new VibratorUtil(mCommunityActivity).startVibrator();
			shareImg(info);
		}	// onClick()
	}	// SingleImgShareLintener

	/** 关闭子界面后，回显原来界面 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

		boolean anim;

		SubViewDismissListener(boolean anim) {
			this.anim = anim;
		}

		@Override
		public void onDismiss() {
			try {
				if (anim && mainLyt != null && mLytTitle != null) {
					mainLyt.clearAnimation();
					mLytTitle.clearAnimation();

					final Animation animLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
					mainLyt.startAnimation(animLeftIn);
					mLytTitle.setVisibility(View.VISIBLE);

					final Animation animTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
					mLytTitle.startAnimation(animTitleLeftIn);
				}

				/** 刷新列表 */
				notifyDataSetChanged();

				/** 刷新主页相关数据 */
				if (mRefreshHomepageListener != null) {
					mRefreshHomepageListener.refresh();
				}
			} catch (Exception e) {
			}
		}	// onDismiss()
	}	// SubViewDismissListener

	private static class ToggleSoftInputRunnable implements Runnable {
		private WeakReference<UsrHomePageAdapter> reference;
		public ToggleSoftInputRunnable(final UsrHomePageAdapter adapter) {
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}
		@Override
		public void run() {
			reference.get().toggleSoftInput();
		}
	}	// ToggleSoftInputRunnable

	/** 长按复制文本 */
	private class TxtContentLongListener implements View.OnLongClickListener {
		private String txt;

		TxtContentLongListener(final String txt) {
			this.txt = txt;
		}

		@Override
		public boolean onLongClick(final View view) {
			try {
				if (txt.length() <= 80 && StringUtil.getLineCount(txt) <= 4) {
					new CopyTxtDialog(mCommunityActivity).showDialog(txt);
				} else {
					// 文本较长时全屏显示
					final CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
					mCopyTxtDialog.setFullScreen();
					mCopyTxtDialog.showDialog(txt);
				}
			} catch (Exception e) {
			}
			return true;
		}	// onLongClick()
	}	// TxtContentLongListener

	/** 修改备注名 */
	private class UpdateRemarkListener implements View.OnClickListener {
		private Dialog mDialog;

		UpdateRemarkListener(final Dialog mDialog) {
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(final View view) {
			final String editName = editRemarkNameTxt.getText().toString().trim();
			if (EmojiUtil.isContainEmoji(editName)) {
				MyToastUtil.showToast(mCommunityActivity, "名字中请勿包含特殊字符", screenWidth);
			} else if (StringUtil.isContainFuck(editName)) {
				MyToastUtil.showToast(mCommunityActivity, "^o^\n请文明用语", screenWidth);
			} else if (!editName.equals(remark)) {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					mDialog.dismiss();
					new Thread(new UpdateRemarkRunnable(editName, UsrHomePageAdapter.this)).start();
				} else {
					MyToastUtil.showToast(mCommunityActivity, "网络不可用", screenWidth);
				}
			} else {
				mDialog.dismiss();
			}
		}	// onClick()
	}	// UpdateRemarkListener

	private static class UpdateRemarkRunnable implements Runnable {
		String remarkStr;
		private WeakReference<UsrHomePageAdapter> reference;

		UpdateRemarkRunnable(final String remarkStr, final UsrHomePageAdapter adapter) {
			this.remarkStr = remarkStr;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void run() {
			reference.get().updateRemark(remarkStr);
		}
	}	// UpdateRemarkRunnable

	private class MyIconClickListener implements View.OnClickListener {
		ImageView imageView;
		MyCommunityItemInfo info;
		int position;

		MyIconClickListener(final ImageView imageView, final MyCommunityItemInfo info, final int position) {
			this.imageView = imageView;
			this.info = info;
			this.position = position;
		}

		@Override
		public void onClick(final View view) {
			if (imageView.getDrawable() == null) {
				if (!info.getIconUniqName().isEmpty()) {
					/* 设置图标 */
					final MyCmnyUsrInfoHandler mHandler = new MyCmnyUsrInfoHandler(imageView, info, UsrHomePageAdapter.this);
					new Thread(new MyUsrIconRunnable(mHandler, position, UsrHomePageAdapter.this)).start();
				}
			} else {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					final UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,
						homepageUsrPhone,
						10,
						info.getRemark(),
						userType);
					mUsrInfoDialog.setProvinceAndCity(info.getProvince(), info.getCity());
					mUsrInfoDialog.setFromHomePage();
					mUsrInfoDialog.setShowChatBtn();
					mUsrInfoDialog.showDialog();
				} else {
					MyToastUtil.showToast(mCommunityActivity,
						mCommunityActivity.getString(R.string.network_unusable),
						screenWidth);
				}
			}
		}	// onClick()
	}	// MyIconClickListener

	/** 设置移除监听 */
	private class RemoveListener implements View.OnClickListener {
		Dialog mDialog;
		String imgName;

		RemoveListener(final Dialog mDialog, final String imgName) {
			this.mDialog = mDialog;
			this.imgName = imgName;
		}

		@Override
		public void onClick(final View view) {
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					mDialog.dismiss();
					new Thread(new MyDeleteRunnable(imgName)).start();
				}
			} catch (Exception e) {
			}
		}
	}	// RemoveListener

	public interface RemarkRefresh {
		void refresh(final String remark);
	}	// RemarkRefresh

	public interface RefreshImpressionCountListener {
		void refresh(final int impressionCount);
	}	// RefreshImpressionCountListener

	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
		@Override
		public void onKeyboardShow(int keyboardHeight) {
			onMyKeyboardShow(keyboardHeight);
		}

		@Override
		public void onKeyboardHide(int keyboardHeight) {
			if (keyboardHeight > ((int) (screenWidth * 0.25f))) {
				onMyKeyboardShow(keyboardHeight);
			} else {
				onMyKeyboardHide(keyboardHeight);
			}
		}
	}	// MyKeyboardStateObserver

	private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
		int startOffset;

		MyLeftOutListener(final int startOffset) {
			this.startOffset = startOffset;
		}

		@Override
		public void leftOut() {
			showHomepageLeftOutAnim(startOffset);
		}	// leftOut()
	}	// MyLeftOutListener
}	// UsrHomePageAdapter
