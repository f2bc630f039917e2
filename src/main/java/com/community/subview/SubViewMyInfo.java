package com.community.subview;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.AlbumDialog;
import com.community.dialog.VerifyDialog;
import com.community.other.MyCommunityItemInfo;
import com.edmodo.cropper.CropImageView;
import com.my.other.MyProgressDialog;
import com.my.other.ParamsUtil;
import com.melvitro.memory.CommunityActivity;
import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class SubViewMyInfo {


	private MyCommunityItemInfo mMyCommunityItemInfo;

	private RelativeLayout mMainLayout, mSubLayout;

	private MyProgressDialog mMyProgressDialog;

	private FilterHandler mFilterHandler;

	private FilterIconHandler mFilterIconHandler;

	private MyCmnySubViewHandler mMyCmnySubViewHandler;

	private ProgressHandler mProgressHandler;






	/**
	 * Static with a weak reference so that queued messages never keep this view alive. Once it is
	 * collected, messages are dropped.
	 */
	private static class MyCmnySubViewHandler extends Handler {

		private WeakReference<SubViewMyInfo> reference;

		public MyCmnySubViewHandler(SubViewMyInfo d) {
			reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null once the view has been collected. The message is then ignored.
			SubViewMyInfo d = reference.get();
			if (d != null) {
				d.handlerMyCmnySubView(msg);
			}
		}

	}
	private static class FilterIconHandler extends Handler {

		private WeakReference<SubViewMyInfo> reference;

		public FilterIconHandler(SubViewMyInfo d) {
			reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo d = reference.get();
			if (d != null) {
				d.handleFilterIcon(msg);
			}
		}

	}
	private static class FilterHandler extends Handler {

		private WeakReference<SubViewMyInfo> reference;

		public FilterHandler(SubViewMyInfo d) {
			reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo d = reference.get();
			if (d != null) {
				d.handleFilter(msg);
			}
		}

	}
	private static class ProgressHandler extends Handler {
		private WeakReference<SubViewMyInfo> reference;
		public ProgressHandler(SubViewMyInfo dialog) {
			reference = new WeakReference<>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo dialog = reference.get();
			if (dialog != null) {
				dialog.handleProgress(msg);
			}
		}

	}
	/**
	 * Unlike the other handlers, any exception thrown while handling a message is swallowed here
	 * and never reaches the looper.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<SubViewMyInfo> reference;

		public MyHandler(SubViewMyInfo d) {
			reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The try also covers the weak reference lookup, so a failure there is swallowed as
			// well.
			try {
				SubViewMyInfo dialog = reference.get();
				if (dialog != null) {
					dialog.hanleMy(msg);
				}
			} catch (Exception ignored) {
			}
		}

	}

	public static final int CROP_MIN_LENGTH = 400;
	public static final int ICON_MAX_LENGTH = 1600;
	private int screenWidth;
	private int statusBarHeight;//状态栏高度
	private int mLytTitleH;//首页标题栏标题高度
	private int navigationBarH; //虚拟导航键高度

	private Bitmap mBmpIcon = null;
	private Bitmap mBmpBigIcon = null;
	private Bitmap mBmpBlurBigIcon = null;
	private final String defaultIntroduce = "";
	private String editedIntroduceStr = "";
	String editedNickName = "";
	//number of filter selected
	private int selectedIconFilter = 0;
	/**
	 * Volatile because these bitmaps are shared across threads. This gives visibility only, and a
	 * read followed by a write is not atomic.
	 */
	private volatile Bitmap bmp = null;
	private volatile Bitmap iconOri = null;
	private volatile Bitmap subBmp1 = null;
	private volatile Bitmap subBmp2 = null;
	private volatile Bitmap subBmp3 = null;
	private volatile Bitmap subBmp4 = null;
	private volatile Bitmap subBmp5 = null;
	private volatile Bitmap subBmp6 = null;
	private volatile Bitmap sketchCopy = null;
	private Bitmap bmpBackup = null;
	private final float oriCropRate = 1.0f;
	int selectedColor = 0xff707070;
	int unSelectedColor = 0xff707070;
	private int filterBtnLytW = 0;
	private int bmpW;
	private int bmpH;
	private int filterEdge;

	/**
	 * Volatile so that a change made on one thread is seen on others. A test followed by a set is
	 * still two separate steps.
	 */
	private volatile boolean filterLock = false;
	int count = 0;
	private volatile boolean animLock = false;
	private volatile boolean showBigIcon = false;

	private File mFilePhoto;
	private final int MSG_TOAST = 1;
	private final int MSG_GET_IF_VERIFY = 2;
	private final int MSG_SHOW_MODIFY_SEX_DIALOG = 3;
	private View cropView;
	private TextView restoreBtn;
	private ImageView mImgVwIcon, bigIconImgVw;
	private volatile boolean getServerInfo = false;
	private TextView giveRewardTxt;
	private CropImageView mCropImageView;
	private TextView nicknameTxtVw, sexTxtVw, introduceTxtVw, addressTxtVw, moneyTxt;
	private ImageButton deleteIntroduceImgBtn;
	private boolean requestLock = false;
	private ImageView verifyImg;
	private MyHandler myHandler;
	private String customerServicePhone = "";
	private final int MSG_ICON = 1;
	private final int MSG_BIG_ICON = 2;
	private final int MSG_BLUR_BIG_ICON = 3;
	private final int MSG_WHAT_SHOW_SAVE_DIALOG = 5;
	private final int MSG_WHAT_DISMISS_DIALOG = 6;
	private final int MSG_WHAT_CLICK_ICON = 7;
	private final int PROGRESS_WAIT_VISIBLE = 1;
	private final int PROGRESS_WAIT_GONE = 2;
	private final int PUT_ICON_TO_LOCAL = 3;
	private final int UPLOAD_FAILED = 4;
	private final int UPLOAD_SUCCESSFULLY = 5;
	private final int NO_INTERNET = 6;
	private final int HIDE_CROP_LYT = 7;
	private final int SHOW_TOAST = 8;
	private final int UPDATE_SEX_SUCCESSFULLY = 10;
	private final int UPDATE_INTRODUCE_SUCCESSFULLY = 11;
	private final int SHOW_WITHDRAW_DIALOG = 13;
	private final int UPLOAD_FORBIDDEN = 14;
	private CommunityActivity mActivity;
	private String imgSaveToLocalName;

	private String encodedPhone;

	private String phoneStr;

	private JSONArray withdrawLog;
	private int mImgvwMyUserIconL;
	private  float moneyAvailable;
	private int mImgVwIconL;
	private Dialog selectSexDialog = null;
	// 编辑资料弹窗
	private Dialog editIntroduceDialog;
	private EditText editIntroduceTxt;
	private VerifyDialog mVerifyDialog;
	private AlbumDialog mAlbumDialog;
	// 键盘高出部分长度
	private int keyBoardBlockH = 0;
	// 小米软键盘多余长度
	private int softInputExtraLengthOfXiaomi = 0;
	private LinearLayout filterContainer;

	public SubViewMyInfo(CommunityActivity activity, MyCommunityItemInfo myCommunityItemInfo) {
		mActivity = activity;

		// Screen metrics and user data are copied once from the activity. Later changes on the
		// activity are not seen here.
		screenWidth = mActivity.screenWidth;
		statusBarHeight = mActivity.titleMarginTop;
		mLytTitleH = mActivity.titleH;
		phoneStr = mActivity.mUserPhone;
		encodedPhone = mActivity.encodedPhone;
		mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;
		navigationBarH = mActivity.navigationBarH;
		// The icon side is 12% of the screen width, truncated. For example, 1080 gives 129.
		mImgVwIconL = (int) (screenWidth * 0.12f);

		mMyCommunityItemInfo = myCommunityItemInfo;

		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		// 获取小米软键盘多余高度
		softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
		// 加上小米多余高度
		int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		// The visible keyboard overlap is full height minus hidden height plus the extra Xiaomi
		// length. For example, 800 - 200 + 48 = 648.
		keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;

		// Each handler uses the no-argument Handler constructor, which binds to the calling
		// thread's Looper. This constructor must run on a thread that has one, normally the main
		// thread.
		myHandler = new MyHandler(this);
		mProgressHandler = new ProgressHandler(this);
		mFilterIconHandler = new FilterIconHandler(this);
		mFilterHandler = new FilterHandler(this);
		mMyCmnySubViewHandler = new MyCmnySubViewHandler(this);
	}

}
