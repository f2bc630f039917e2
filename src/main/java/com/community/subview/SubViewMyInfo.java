/*
 * Builds and runs the signed-in user's profile screen. The inflated main view has rows that open
 * editors for nickname, sex, address, introduction, avatar, money and verification. A sub layout
 * holds two overlays: a crop-and-filter editor for a new avatar and a zoomable full-size view of
 * the current one. Network calls, photo decoding and filtering run on plain threads, which post
 * their results back through weak-reference Handler subclasses so the views are changed on the
 * looper thread. Those threads share state through fields: the working bitmaps, the cached icon
 * bitmaps, and the flags filterLock, animLock, requestLock and getServerInfo that block duplicate
 * work. getCommunityMyInfoView must run before any message touches the views, showCropLyt must run
 * before the crop, filter and upload steps, and hideCropLyt and dissmissBigIconDialog tear the
 * overlays down and recycle their bitmaps.
 */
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.community.dialog.ChangeNameDialog;
import com.my.other.KeyboardStateObserver.OnKeyboardVisibilityListener;
import android.content.Intent;
import android.graphics.Matrix;
import android.widget.HorizontalScrollView;
import com.pelnoren.subtitle.DrawSubtitle;
import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.my.control.MyHorizontalScrollView;
import com.my.other.MyToastUtil;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.my.other.PhotoUtil;
import com.my.other.ShowSaveDialog;
import java.io.FileInputStream;
import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import com.community.chat.SendLocationDialog;
import com.community.other.MyImageInfoHelper;
import com.my.other.MyAppSecurityUtil;
import com.my.other.ZoomImgTouchListener;
import org.json.JSONObject;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.community.dialog.WithdrawDialog;
import com.my.other.PermissionsUtil;
import android.text.Html;
import com.my.other.KeyboardStateObserver;
import com.community.dialog.EditMyAddressDialog;
import com.community.dialog.VerifyShopDialog;
import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.PostImageToServer;
import com.my.other.PhoneSystemUtil;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import com.my.other.MyParamsUtil;

/**
 * One instance serves one profile screen. Screen metrics, the phone strings and icon sizes are
 * copied from the CommunityActivity once, in the constructor, and are never re-read, so later
 * changes on the activity do not reach this object.
 */
public class SubViewMyInfo {


	/**
	 * The profile model shown on screen. refreshIcon replaces it, and the money and introduction
	 * paths write back into it, so later comparisons such as the unchanged-introduction check read
	 * the newest values.
	 */
	private MyCommunityItemInfo mMyCommunityItemInfo;

	/**
	 * mMainLayout holds the profile rows and mSubLayout hosts whichever overlay is open, the crop
	 * editor or the big icon. Opening an overlay adds a view to mSubLayout and makes it visible,
	 * and closing one removes all its children again.
	 */
	private RelativeLayout mMainLayout, mSubLayout;

	private MyProgressDialog mMyProgressDialog;

	/**
	 * The handler fields are created in the constructor with the no-argument Handler constructor,
	 * so they bind to the Looper of the thread that constructs this object; worker threads post to
	 * them to get work back onto that thread.
	 */
	private FilterHandler mFilterHandler;

	private FilterIconHandler mFilterIconHandler;

	private MyCmnySubViewHandler mMyCmnySubViewHandler;

	private ProgressHandler mProgressHandler;






	/**
	 * Receives MSG_ICON from MyUsrIconSubViewRunnable once the small round icon has been
	 * downloaded into mBmpIcon. Like the other static handlers it holds this object only weakly,
	 * so a message still queued after the screen has been collected is dropped instead of keeping
	 * the instance alive.
	 */
	private static class MyCmnySubViewHandler extends Handler {

		private WeakReference<SubViewMyInfo> reference;

		public MyCmnySubViewHandler(SubViewMyInfo d) {
			reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo d = reference.get();
			if (d != null) {
				d.handlerMyCmnySubView(msg);
			}
		}

	}
	/**
	 * Receives one message per filter preview from FilterIconRunnable; msg.what is the filter
	 * position and msg.obj the round preview bitmap to place in that button.
	 */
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
	/**
	 * Receives one empty message per finished image piece from FilterRunnable, with the filter
	 * number as msg.what; handleFilter counts these until all six pieces are in.
	 */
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
	/**
	 * Carries progress, upload, save, toast and withdraw messages from the network and file worker
	 * threads to handleProgress.
	 */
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
	 * Unlike the other handlers it also swallows any exception thrown by hanleMy, so a bad message
	 * or a view that has gone away cannot crash the looper thread.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<SubViewMyInfo> reference;

		public MyHandler(SubViewMyInfo d) {
			reference = new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				SubViewMyInfo dialog = reference.get();
				if (dialog != null) {
					dialog.hanleMy(msg);
				}
			} catch (Exception ignored) {
			}
		}

	}

	/**
	 * Shortest side, in pixels, the source photo is allowed to have in the crop editor.
	 * showCropLyt enlarges smaller photos up to it, and the same value is passed to the crop view
	 * as its minimum length.
	 */
	public static final int CROP_MIN_LENGTH = 400;
	/**
	 * Upper bound for the side of the full-size icon requested from the server in
	 * ShowBigIconRunnable, which otherwise asks for 1.35 times the screen width.
	 */
	public static final int ICON_MAX_LENGTH = 1600;
	private int screenWidth;
	private int statusBarHeight;//状态栏高度
	private int mLytTitleH;//首页标题栏标题高度
	private int navigationBarH; //虚拟导航键高度

	/**
	 * mBmpIcon is the small avatar shown in the profile row, mBmpBigIcon the full-size one for the
	 * zoom overlay, and mBmpBlurBigIcon a square lower-quality version fetched first so the
	 * overlay has something to show quickly.
	 */
	private Bitmap mBmpIcon = null;
	private Bitmap mBmpBigIcon = null;
	private Bitmap mBmpBlurBigIcon = null;
	private final String defaultIntroduce = "";
	/**
	 * Holds the cleaned-up introduction between UpdateIntroduceListener, which writes it on the
	 * looper thread, and UpdateIntroduceRunnable, which reads it on a worker thread.
	 */
	private String editedIntroduceStr = "";
	String editedNickName = "";
	//number of filter selected
	private int selectedIconFilter = 0;
	/**
	 * The working source image of the crop editor. It is rotated and flipped in place, cut into
	 * pieces by the filter threads, and shown unfiltered when filter 0 is selected; volatile
	 * because those threads read it while the looper thread may replace it.
	 */
	private volatile Bitmap bmp = null;
	/**
	 * Square thumbnail of the current crop, scaled to mImgvwMyUserIconL, that every filter preview
	 * button is rendered from.
	 */
	private volatile Bitmap iconOri = null;
	/**
	 * The six pieces of bmp that the filter threads process in parallel; cutImg fills them and
	 * handleFilter stitches them back together and recycles them.
	 */
	private volatile Bitmap subBmp1 = null;
	private volatile Bitmap subBmp2 = null;
	private volatile Bitmap subBmp3 = null;
	private volatile Bitmap subBmp4 = null;
	private volatile Bitmap subBmp5 = null;
	private volatile Bitmap subBmp6 = null;
	/**
	 * Cached full-size result of filter 8, kept so selecting it again can reuse it instead of
	 * re-running six threads; rotate and flip transform it along with bmp, and restore drops it.
	 */
	private volatile Bitmap sketchCopy = null;
	/**
	 * Untouched copy of bmp as first shown in the editor, which the restore button copies back.
	 */
	private Bitmap bmpBackup = null;
	private final float oriCropRate = 1.0f;
	int selectedColor = 0xff707070;
	int unSelectedColor = 0xff707070;
	private int filterBtnLytW = 0;
	/**
	 * bmpW and bmpH mirror the size of bmp and must be refreshed after every rotate, flip or
	 * restore, because cutImg and FilterRunnable pick the grid layout from them. filterEdge is the
	 * overlap margin cutImg last chose, which handleFilter trims away again.
	 */
	private int bmpW;
	private int bmpH;
	private int filterEdge;

	/**
	 * True while the six filter threads of one run are working; the filter buttons, the confirm
	 * button, rotate, flip, restore and hideCropLyt all do nothing while it is set, and
	 * handleFilter clears it when the pieces are stitched or stitching fails.
	 */
	private volatile boolean filterLock = false;
	/**
	 * Number of finished filter pieces seen so far minus one; handleFilter stitches on the sixth
	 * message and resets it to zero.
	 */
	int count = 0;
	/**
	 * Set while an overlay show or hide animation runs; hideCropLyt, dissmissBigIconDialog and
	 * showBigIcon refuse to start while it is true.
	 */
	private volatile boolean animLock = false;
	/**
	 * True while the big-icon overlay is meant to be visible; handleMyBigIcon ignores late
	 * download results once dissmissBigIconDialog has cleared it.
	 */
	private volatile boolean showBigIcon = false;

	/**
	 * Camera output file, set by intentToCamera; getCameraOrAlbumBitmap returns null for the
	 * camera flag while it is still null.
	 */
	private File mFilePhoto;
	/**
	 * Codes for myHandler. Codes are only unique per handler: MSG_TOAST, MSG_ICON and
	 * PROGRESS_WAIT_VISIBLE are all 1 but go to different handlers, so a message must be sent to
	 * the handler whose switch it was written for.
	 */
	private final int MSG_TOAST = 1;
	private final int MSG_GET_IF_VERIFY = 2;
	private final int MSG_SHOW_MODIFY_SEX_DIALOG = 3;
	private View cropView;
	private TextView restoreBtn;
	private ImageView mImgVwIcon, bigIconImgVw;
	/**
	 * Set before starting IfVerifyRunnable and cleared in ifVerify's finally block, so taps on the
	 * sex or verify rows while a check is running start no second request.
	 */
	private volatile boolean getServerInfo = false;
	private TextView giveRewardTxt;
	private CropImageView mCropImageView;
	private TextView nicknameTxtVw, sexTxtVw, introduceTxtVw, addressTxtVw, moneyTxt;
	private ImageButton deleteIntroduceImgBtn;
	/**
	 * Blocks a second money request while one is in flight; GetMyMoneyInfoRunnable clears it on
	 * failure, and handleProgress clears it once the withdraw dialog has been shown.
	 */
	private boolean requestLock = false;
	private ImageView verifyImg;
	private MyHandler myHandler;
	private String customerServicePhone = "";
	/**
	 * Codes for MyCmnySubViewHandler (MSG_ICON) and MyBigIconHandler (MSG_BIG_ICON,
	 * MSG_BLUR_BIG_ICON); the remaining values are myHandler codes used by MyTouchClickListener
	 * and WaitForBlurImgRunnable.
	 */
	private final int MSG_ICON = 1;
	private final int MSG_BIG_ICON = 2;
	private final int MSG_BLUR_BIG_ICON = 3;
	private final int MSG_WHAT_SHOW_SAVE_DIALOG = 5;
	private final int MSG_WHAT_DISMISS_DIALOG = 6;
	private final int MSG_WHAT_CLICK_ICON = 7;
	/**
	 * Codes for mProgressHandler, all dispatched by handleProgress.
	 */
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
	/**
	 * Local file base name of the newly uploaded icon, set by UploadIconRunnable after the server
	 * accepts it: a dot followed by the uploaded file name. PutIcon2LocalRunnable reads it when it
	 * runs rather than when it is created.
	 */
	private String imgSaveToLocalName;

	private String encodedPhone;

	private String phoneStr;

	/**
	 * withdrawLog, moneyAvailable and customerServicePhone are filled by GetMyMoneyInfoRunnable on
	 * a worker thread and read by the SHOW_WITHDRAW_DIALOG case of handleProgress after that
	 * message arrives.
	 */
	private JSONArray withdrawLog;
	private int mImgvwMyUserIconL;
	private  float moneyAvailable;
	/**
	 * Side length, in pixels, of the avatar view on the profile row and of each filter preview
	 * button; 12 percent of the screen width.
	 */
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

	/**
	 * Reads the screen metrics once, works out how far the soft keyboard will cover a bottom
	 * dialog, and creates the handlers. It must run on the thread that will own the views, because
	 * the handlers bind to that thread's Looper here.
	 */
	public SubViewMyInfo(CommunityActivity activity, MyCommunityItemInfo myCommunityItemInfo) {
		mActivity = activity;

		screenWidth = mActivity.screenWidth;
		statusBarHeight = mActivity.titleMarginTop;
		mLytTitleH = mActivity.titleH;
		phoneStr = mActivity.mUserPhone;
		encodedPhone = mActivity.encodedPhone;
		mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;
		navigationBarH = mActivity.navigationBarH;
		// For a 1080-pixel-wide screen this gives (int) 129.6, which is 129 pixels.
		mImgVwIconL = (int) (screenWidth * 0.12f);

		mMyCommunityItemInfo = myCommunityItemInfo;

		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		// 获取小米软键盘多余高度
		softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
		// 加上小米多余高度
		int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		// Keyboard height minus the height stored as the hidden-keyboard difference, plus the
		// extra length the activity reports; showEditIntroduceDialog adds this to the confirm
		// button's bottom margin so the button sits above the keyboard.
		keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;

		myHandler = new MyHandler(this);
		mProgressHandler = new ProgressHandler(this);
		mFilterIconHandler = new FilterIconHandler(this);
		mFilterHandler = new FilterHandler(this);
		mMyCmnySubViewHandler = new MyCmnySubViewHandler(this);
	}
	
	/**
	 * Downloads a square, half-quality webp version of the icon, one screen width on a side, into
	 * mBmpBlurBigIcon on a worker thread. No message is sent: showBigIcon uses the bitmap if it is
	 * already there, and WaitForBlurImgRunnable polls for it.
	 */
	private class GetBlurImgRunnable implements Runnable {
		private String iconUrl;
		private GetBlurImgRunnable(String iconUrl){
			this.iconUrl=iconUrl;
		}
		@Override
		public void run() {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				try{
					// square, quality-reduced webp version of the icon for the blurred background
					String iconUrlBigBack=iconUrl+"?x-bce-process=image/resize,m_fill,w_"+
							screenWidth+",h_"+screenWidth+",limit_1/quality,Q_"
					    +50+"/format,f_"+"webp";
					// Any download failure leaves mBmpBlurBigIcon as it was; without a network
					// connection nothing is requested at all.
					mBmpBlurBigIcon= 
						GetDataFromServer.getImageFromServer(iconUrlBigBack, screenWidth);
				}catch(Exception e){
				}
			}
		}
	}
	/**
	 * Verification callback registered with the socket client in getCommunityMyInfoView; on
	 * success it does nothing, so the verify badge only changes through refreshIcon or hanleMy.
	 */
	private class MyVerifyListener implements VerifyDialog.VerifyListener{

		@Override
		public void verifySuccessfully() {
		}
		
	}
	
	/**
	 * Inflates and sizes the profile view and must be called before any handler message can reach
	 * the fields it assigns (mImgVwIcon, moneyTxt, nicknameTxtVw, sexTxtVw, introduceTxtVw,
	 * addressTxtVw, verifyImg, giveRewardTxt). Sizes are fractions of the screen width so the
	 * layout scales with the device. One MyListener instance serves every clickable view, and it
	 * tells them apart by view id.
	 */
	public View getCommunityMyInfoView(){
		mActivity.setDialogNavigationBarColor();
		
		int lineML=(int)(screenWidth*0.06f);
		int lineMR=(int)(screenWidth*0.06f);
		// Divider height in raw pixels, not scaled with the screen.
		int lineH=5;
		
		MyListener myListener = new MyListener();
		LayoutInflater mLayoutFlater = LayoutInflater.from(mActivity);
		View mView = mLayoutFlater.inflate(
				R.layout.community_subview_my_info, null,
				true);
		mMainLayout = (RelativeLayout) mView
				.findViewById(R.id.commty_subview_setmyinfo_lyt_title_main);
		mSubLayout = (RelativeLayout) mView
				.findViewById(R.id.commty_subview_setmyinfo_lyt_title_sub);
		
		
		RelativeLayout mLytTitle=(RelativeLayout) 
				mView.findViewById(R.id.commty_subview_setmyinfo_lyt_title);
		RelativeLayout.LayoutParams mLytTitleParams=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mLytTitleH);
		mLytTitleParams.setMargins(0, statusBarHeight, 0, 0);
		mLytTitle.setLayoutParams(mLytTitleParams);
		
		TextView mTxtTitle=(TextView) mLytTitle.findViewById(R.id.commty_subview_setmyinfo_btn_title_txt);
		float fontSize=screenWidth*0.037f;
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		// On a 1080-pixel screen the back button is 104 pixels wide with 32 pixels of left padding
		// and 16 on the right.
		int mImgBtnBackW=(int) (screenWidth*0.097f);
		int mImgBtnBkPd=(int) (screenWidth * 0.03f);
        ImageButton mImgBtnBack=(ImageButton) mView.findViewById(R.id.commty_subview_setmyinfo_btn_title_back);
        RelativeLayout.LayoutParams mImgBtnBackParams=new RelativeLayout.LayoutParams(mImgBtnBackW, ViewGroup.LayoutParams.MATCH_PARENT);
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setPadding(mImgBtnBkPd, 0, mImgBtnBkPd/2, 0);
        mImgBtnBack.setOnClickListener(myListener);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
        
        int mBtnLogoutH=(int) (screenWidth * 0.11f);
        int mBtnLogoutMW=(int) (screenWidth * 0.06f);
        int mBtnLogoutMB=(int) (screenWidth *0.1f);
        float fontSizeLogout=0;
        // Text size tiers from the app setting: 1, 2 and 3 pick growing fractions of the screen
        // width, and any other value falls through to the largest. With setting 2 on a 1080-pixel
        // screen this is 37.8 pixels, and the nickname size derived from it is 34.02.
        if(MyApplication.appTxtSize==1){
        	fontSizeLogout= screenWidth*0.033f;
		}else if(MyApplication.appTxtSize==2){
			fontSizeLogout= screenWidth*0.035f;
		}else if(MyApplication.appTxtSize==3){
			fontSizeLogout= screenWidth*0.038f;
		}else{
			fontSizeLogout= screenWidth*0.04f;
		}
        float fontSizeNickName=fontSizeLogout*0.9f;
		Button mBtnLogout=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_logout);
		ViewGroup.MarginLayoutParams mBtnLogoutParams =  (ViewGroup.MarginLayoutParams)mBtnLogout.getLayoutParams();
		mBtnLogoutParams.height = mBtnLogoutH;
		mBtnLogoutParams.width = (int) (screenWidth*0.23f);
		mBtnLogoutParams.setMargins(0, 0, 0, mBtnLogoutMB);
		mBtnLogout.setLayoutParams(mBtnLogoutParams);
		mBtnLogout.setPadding(0, 0, 4, 4);
		mBtnLogout.setText("退出登录");
		mBtnLogout.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSizeLogout);
		mBtnLogout.setOnClickListener(myListener);
        
		// The avatar row is 1.3 times the avatar side, 167 pixels for a 129-pixel avatar.
		int editIconLytH=(int) (mImgVwIconL*1.3f);
		int editIconLytT=(int) (screenWidth*0.01f);
		RelativeLayout editIconLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_lyt_content_edit_icon);
		int editIconLytMW=(int) (screenWidth*0.04f);
		ViewGroup.MarginLayoutParams editIconLytParams=(ViewGroup.MarginLayoutParams) editIconLyt.getLayoutParams();
		editIconLytParams.height=editIconLytH;
		editIconLytParams.setMargins(editIconLytMW, editIconLytT, editIconLytMW, 0);
		editIconLyt.setLayoutParams(editIconLytParams);
		
		mImgVwIcon=(ImageView) mView.findViewById(R.id.commty_subview_setmyinfo_imgvw_content_edit_icon);
		int iconL=mImgVwIconL;
		ViewGroup.MarginLayoutParams mImgVwIconParams=(ViewGroup.MarginLayoutParams) mImgVwIcon.getLayoutParams();
		mImgVwIconParams.width=iconL;
		mImgVwIconParams.height=iconL;
		mImgVwIconParams.setMargins((int) (screenWidth*0.04f), 0, 0, 0);
		mImgVwIcon.setLayoutParams(mImgVwIconParams);
		mImgVwIcon.setOnClickListener(myListener);
		// Fixed 6-pixel padding around the avatar; the filter buttons add the same 6 to their size
		// so they match this view.
		mImgVwIcon.setPadding(6, 6, 6, 6);
		
		String iconName=mMyCommunityItemInfo.getIconUniqName();
		String iconUrl=mMyCommunityItemInfo.getIconUrl();
		
		String fileNameUniq=iconName;
		// The local full-size file is named after the icon name plus an "l" suffix. If it is
		// missing, the blurred version is fetched in the background now so the zoom overlay has
		// something ready when the avatar is tapped.
		if(!HandleLocalBitmap.localIconBigImgExists(mActivity, fileNameUniq+"l")){
			 new Thread(new GetBlurImgRunnable(iconUrl)).start();
		}
		try {
			// The cached small icon is stored under ".usrIcon" followed by the icon name. A failed
			// read leaves mBmpIcon null, which starts the download below; MSG_ICON later sets the
			// same round image.
			mBmpIcon = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
		} catch (Exception e) {
		}
		if (mBmpIcon != null) {
			mImgVwIcon.setImageDrawable(
					PressedButtonUtil.grayButtonDrawableC(
							MyBitmapUtil.getRoundIcon(mBmpIcon, mImgvwMyUserIconL), mActivity));
		}else{
			 new Thread(new MyUsrIconSubViewRunnable(iconName, iconUrl)).start();
		}
		
		
		float fontSizeMyInfo=0;
		if(MyApplication.appTxtSize==1){
			fontSizeMyInfo= screenWidth*0.03f;
		}else if(MyApplication.appTxtSize==2){
			fontSizeMyInfo= screenWidth*0.033f;
		}else if(MyApplication.appTxtSize==3){
			fontSizeMyInfo= screenWidth*0.036f;
		}else{
			fontSizeMyInfo= screenWidth*0.038f;
		}
        int mImgVwRightIconH=(int) (screenWidth * 0.029f);
        int mTxtEditIconPW=(int)(screenWidth * 0.025f);
        int mTxtEditIconPH=(int)(screenWidth * 0.015f);
		TextView mTxtEditIcon=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_edit_icon);
        mTxtEditIcon.setText("修改头像");
        mTxtEditIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeMyInfo);
        mTxtEditIcon.setPadding(mTxtEditIconPW, mTxtEditIconPH, mTxtEditIconPW, mTxtEditIconPH);
        mTxtEditIcon.setOnClickListener(myListener);
        ViewGroup.MarginLayoutParams mTxtEditIconParams=(ViewGroup.MarginLayoutParams) mTxtEditIcon.getLayoutParams();
        mTxtEditIconParams.setMargins(0, 0, (int) (screenWidth*0.04f), 0);
        mTxtEditIcon.setLayoutParams(mTxtEditIconParams);
		
		int gapHeight=(int) (screenWidth*0.032f);
		int itemLytHeight=(int) (screenWidth*0.125f);
		RelativeLayout moneyLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_money_lyt);
		ViewGroup.MarginLayoutParams moneyLytParams=(ViewGroup.MarginLayoutParams) moneyLyt.getLayoutParams();
		moneyLytParams.height=itemLytHeight;
		moneyLytParams.setMargins(editIconLytMW, gapHeight, editIconLytMW, 0);
		moneyLyt.setLayoutParams(moneyLytParams);
		
        // The money icon is 55 percent of the row height with a 0.73 width-to-height ratio: a
        // 135-pixel row gives a 74-pixel-high, 54-pixel-wide icon.
        int moneyImgvwH=(int) (itemLytHeight*0.55f);
        int moneyImgvwW=(int) (moneyImgvwH*0.73f);
        Button moneyBtn=(Button) moneyLyt.findViewById(R.id.commty_subview_setmyinfo_money_btn);
        
        moneyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        // Left padding of 1.3 times the side margin plus the icon width keeps the button label to
        // the right of the icon, which sits at one side margin.
        moneyBtn.setPadding((int)(mBtnLogoutMW*1.3f)+moneyImgvwW, 0, 0, 0);
        moneyBtn.setOnClickListener(myListener);
        
        ImageView moneyImgvw=(ImageView) moneyLyt.findViewById(R.id.commty_subview_setmyinfo_money_imgvw);
        ViewGroup.MarginLayoutParams moneyImgvwParams=(ViewGroup.MarginLayoutParams) moneyImgvw.getLayoutParams();
        moneyImgvwParams.height=moneyImgvwH;
        moneyImgvwParams.width=moneyImgvwW;
        moneyImgvwParams.setMargins(mBtnLogoutMW, 0, 0, 0);
        moneyImgvw.setLayoutParams(moneyImgvwParams);
        moneyImgvw.setAlpha(0.8f);
        
        moneyTxt=(TextView) moneyLyt.findViewById(R.id.commty_subview_setmyinfo_money_txtvw);
        moneyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        moneyTxt.setPadding(0, 0, mBtnLogoutMW, 0);
        // setMoneyText rounds to cents and colours the number; the same call refreshes the value
        // after a withdrawal.
        float money=mMyCommunityItemInfo.getMoney();
        setMoneyText(money);
        
        //打赏
        RelativeLayout giveRewardLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_give_reward_lyt);
		// When the reward entrance is off the row is GONE and giveRewardTxt stays null, so
		// setGiveRewadText must only be called on this branch.
		if(MyApplication.REWARD_IMG_ENTRANCE){
        	 ViewGroup.MarginLayoutParams giveRewardLytParams=(ViewGroup.MarginLayoutParams) giveRewardLyt.getLayoutParams();
             giveRewardLytParams.height=itemLytHeight;
             giveRewardLytParams.setMargins(editIconLytMW, gapHeight, editIconLytMW, 0);
             giveRewardLyt.setLayoutParams(giveRewardLytParams);
             
             Button giveRewardBtn=(Button) giveRewardLyt.findViewById(R.id.commty_subview_setmyinfo_give_reward_btn);
             giveRewardBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
             giveRewardBtn.setPadding((int)(mBtnLogoutMW*1.3f)+moneyImgvwW, 0, 0, 0);
             giveRewardBtn.setOnClickListener(myListener);
             
             ImageView giveRewardImgVw=(ImageView) giveRewardLyt.findViewById(R.id.commty_subview_setmyinfo_give_reward_imgvw);
             ViewGroup.MarginLayoutParams giveRewardImgVwParams=(ViewGroup.MarginLayoutParams) giveRewardImgVw.getLayoutParams();
             giveRewardImgVwParams.height=moneyImgvwH;
             giveRewardImgVwParams.width=moneyImgvwW;
             giveRewardImgVwParams.setMargins(mBtnLogoutMW, 0, 0, 0);
             giveRewardImgVw.setLayoutParams(giveRewardImgVwParams);
             giveRewardImgVw.setAlpha(0.8f);
             
             giveRewardTxt=(TextView) giveRewardLyt.findViewById(R.id.commty_subview_setmyinfo_give_reward_txtvw);
             giveRewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
             giveRewardTxt.setPadding(0, 0, mBtnLogoutMW, 0);
             setGiveRewadText(mMyCommunityItemInfo.getGiveReward());
		}else{
			giveRewardLyt.setVisibility(View.GONE);
		}
        
		int editInfoLytMT=(int) (screenWidth*0.048f);
        RelativeLayout editInfoBigLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_biglyt_content_edit_info);
		ViewGroup.MarginLayoutParams editInfoBigLytParams=(ViewGroup.MarginLayoutParams) editInfoBigLyt.getLayoutParams();
		editInfoBigLytParams.setMargins(editIconLytMW, editInfoLytMT, editIconLytMW, 0);
		editInfoBigLyt.setLayoutParams(editInfoBigLytParams);
        
		int editInfoInnerLytMH=(int) (screenWidth*0.04f);
		int editInfoInnerLytMW=(int) (screenWidth*0f);
		LinearLayout editInfoInnerLyt=(LinearLayout) mView.findViewById(R.id.commty_subview_setmyinfo_inner_lyt_content_edit_info);
		ViewGroup.MarginLayoutParams editInfoInnerLytParams=(ViewGroup.MarginLayoutParams) editInfoInnerLyt.getLayoutParams();
		editInfoInnerLytParams.setMargins(editInfoInnerLytMW, editInfoInnerLytMH, editInfoInnerLytMW, editInfoInnerLytMH);
		editInfoInnerLyt.setLayoutParams(editInfoInnerLytParams);
        
        //phone
        RelativeLayout phoneLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_phone);
		LinearLayout.LayoutParams phoneLytParams=
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,itemLytHeight);
		phoneLyt.setLayoutParams(phoneLytParams);
        
        Button phoneBtn=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_content_phone);
        phoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        phoneBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
        
        TextView mPhoneTxtVw=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_phone);
        mPhoneTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        // The phone row shows the number from AuthCodeHelper split into groups by NumUtil, not
        // phoneStr; tapping it opens the copy dialog.
        String phoneStrM=AuthCodeHelper.getRealPhone(mActivity);
        mPhoneTxtVw.setText(NumUtil.seperatePhoneNum(phoneStrM));
        
        mPhoneTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
        mPhoneTxtVw.setOnClickListener(myListener);
     // nickname
        RelativeLayout nickNameLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_nickname);
		ViewGroup.MarginLayoutParams nickNameLytParams=(ViewGroup.MarginLayoutParams) nickNameLyt.getLayoutParams();
		nickNameLytParams.height=itemLytHeight;
		nickNameLyt.setLayoutParams(nickNameLytParams);
		
		Button nicknameBtn=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_content_nickname);
		nicknameBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
		nicknameBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
		nicknameBtn.setOnClickListener(myListener);
		
		View niknameLine=nickNameLyt.findViewById(R.id.commty_subview_setmyinfo_nickname_line);
		ViewGroup.MarginLayoutParams niknameLineParams=(ViewGroup.MarginLayoutParams) niknameLine
				.getLayoutParams();
		niknameLineParams.height=lineH;
		niknameLineParams.setMargins(lineML, 0, lineMR, 0);
		niknameLine.setLayoutParams(niknameLineParams);
        
        
        nicknameTxtVw=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_nickname);
        nicknameTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        // An empty or blank nickname falls back to the login phone string, so the row is never
        // empty.
        String nickNameStr=mMyCommunityItemInfo.getUserName().trim();
        if(nickNameStr.isEmpty()){
        	nicknameTxtVw.setText(phoneStr);
        }else{
        	nicknameTxtVw.setText(nickNameStr);
        }
        nicknameTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
     // sex
   		RelativeLayout sexLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_sex);
   		ViewGroup.MarginLayoutParams sexLytParams=(ViewGroup.MarginLayoutParams) sexLyt.getLayoutParams();
   		sexLytParams.height=itemLytHeight;
   		sexLyt.setLayoutParams(sexLytParams);
   		
   		Button sexBtn=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_content_sex);
   		sexBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
   		sexBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
   		sexBtn.setOnClickListener(myListener);
   		
   		View sexLine=sexLyt.findViewById(R.id.commty_subview_setmyinfo_sex_line);
   		ViewGroup.MarginLayoutParams sexLineParams=(ViewGroup.MarginLayoutParams) sexLine
   				.getLayoutParams();
   		sexLineParams.height=lineH;
   		sexLineParams.setMargins(lineML, 0, lineMR, 0);
   		sexLine.setLayoutParams(sexLineParams);
        
   		sexTxtVw=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_sex);
   		sexTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        sexTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
        // The stored sex code is turned into display text by StringUtil.getSex; MySexClickListener
        // compares against the same mapping to detect a no-op choice.
        sexTxtVw.setText(StringUtil.getSex(mMyCommunityItemInfo.getSex()));
        
// address
   		RelativeLayout addressLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_address);
   		ViewGroup.MarginLayoutParams addressLytParams=(ViewGroup.MarginLayoutParams) addressLyt.getLayoutParams();
   		addressLytParams.height=itemLytHeight;
   		addressLyt.setLayoutParams(addressLytParams);
   		
   		View addressLine=addressLyt.findViewById(R.id.commty_subview_setmyinfo_address_line);
   		ViewGroup.MarginLayoutParams addressLineParams=(ViewGroup.MarginLayoutParams) addressLine
   				.getLayoutParams();
   		addressLineParams.height=lineH;
   		addressLineParams.setMargins(lineML, 0, lineMR, 0);
   		addressLine.setLayoutParams(addressLineParams);
   		
   		Button addressBtn=(Button) addressLyt.findViewById(R.id.commty_subview_setmyinfo_btn_content_address);
   		addressBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
   		addressBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
   		addressBtn.setOnClickListener(myListener);
   		
   		addressTxtVw=(TextView) addressLyt.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_address);
   		addressTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        addressTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
        
        String provinceStr=mMyCommunityItemInfo.getProvince();
		String cityStr=mMyCommunityItemInfo.getCity();
		String secretStr=mActivity.getString(R.string.secret);
		// An empty province shows nothing, the localized secret string is shown alone, and
		// anything else is shown as province and city separated by a space.
		if("".equals(provinceStr)){
			addressTxtVw.setText("");
		}else if(secretStr.equals(provinceStr)){
			addressTxtVw.setText(secretStr);
		}else{
			addressTxtVw.setText(provinceStr+" "+cityStr);
		}
	
		
	//introduce
		RelativeLayout introduceLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_introduce);
		
		// The introduction label gets extra top padding and its text extra bottom padding so a
		// two-line introduction still fits inside the row.
		int introduceBtnPT=(int) (screenWidth*0.039f);
		int introduceBtnPB=(int) (screenWidth*0.085f);
		Button introduceBtn=(Button) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_btn_content_introduce);
		introduceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        introduceBtn.setPadding(mBtnLogoutMW, introduceBtnPT, 0, 0);
        introduceBtn.setOnClickListener(myListener);
        
        ImageView introduceEditImg=(ImageView) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_right_arrow_introduce);
        ViewGroup.MarginLayoutParams introduceEditImgParams=(ViewGroup.MarginLayoutParams) introduceEditImg.getLayoutParams();
        introduceEditImgParams.width=mImgVwRightIconH;
        introduceEditImgParams.height=mImgVwRightIconH;
        introduceEditImgParams.setMargins(0, 0, mBtnLogoutMW, 0);
		introduceEditImg.setLayoutParams(introduceEditImgParams);
		
		introduceTxtVw=(TextView) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_introduce);
		ViewGroup.MarginLayoutParams introduceTxtVwParams=(ViewGroup.MarginLayoutParams) introduceTxtVw.getLayoutParams();
		introduceTxtVwParams.topMargin=(int) (screenWidth*0.045f);
		introduceTxtVwParams.rightMargin=mBtnLogoutMW;
		introduceTxtVwParams.width=(int) (screenWidth*0.4f);
		introduceTxtVw.setLayoutParams(introduceTxtVwParams);
		introduceTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        introduceTxtVw.setPadding(0, 0, 0, introduceBtnPB);
        introduceTxtVw.setLineSpacing(screenWidth*0.022f, 1f);
        // At most two lines with an ending ellipsis; the full text is only visible in the edit
        // dialog.
        introduceTxtVw.setMaxLines(2);
        introduceTxtVw.setEllipsize(TextUtils.TruncateAt.END);
        String introduceStr=mMyCommunityItemInfo.getIntroduce();
        if(introduceStr.trim().isEmpty()){
        	introduceTxtVw.setText("");
        }else{
        	introduceTxtVw.setText(introduceStr);
        }
        
   		View introduceLine=introduceLyt.findViewById(R.id.commty_subview_setmyinfo_introduce_line);
   		ViewGroup.MarginLayoutParams introduceLineParams=(ViewGroup.MarginLayoutParams) introduceLine
   				.getLayoutParams();
   		introduceLineParams.height=lineH;
   		introduceLineParams.setMargins(lineML, 0, lineMR, 0);
   		introduceLine.setLayoutParams(introduceLineParams);
		
		
		RelativeLayout verifyLyt=(RelativeLayout) mMainLayout.findViewById(R.id.commty_subview_setmyinfo_verify_lyt);
		// INVISIBLE rather than GONE keeps the verify row's space, so the rows below do not move
		// when verification is switched off.
		if(!MyApplication.VERIFY){
			verifyLyt.setVisibility(View.INVISIBLE);
		}
		ViewGroup.MarginLayoutParams verifyLytParams=(ViewGroup.MarginLayoutParams) verifyLyt.getLayoutParams();
		verifyLytParams.height=(int) (screenWidth*0.166f);
		verifyLytParams.setMargins(editIconLytMW, (int) (screenWidth*0.06f), editIconLytMW, 0);
		verifyLyt.setLayoutParams(verifyLytParams);
		int verifyImgL=(int) (screenWidth*0.04f);
		verifyImg=(ImageView) verifyLyt.findViewById(R.id.commty_subview_setmyinfo_verify_img);
		ViewGroup.MarginLayoutParams verifyImgParams=(ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
		verifyImgParams.width=verifyImgL;
		verifyImgParams.height=verifyImgL;
		verifyImgParams.setMargins(0, 0, (int) (screenWidth*0.055f), 0);
		verifyImg.setLayoutParams(verifyImgParams);
		verifyImg.setAlpha(0.88f);
		
		// Only a value of 1 counts as verified; any other value shows the unverified badge.
		boolean ifVerify=mMyCommunityItemInfo.getIfVerify()==1;
        if(ifVerify){
        	verifyImg.setImageResource(R.drawable.verify1);
        }else{
        	verifyImg.setImageResource(R.drawable.verify2);
        }
        TextView verifyTxt=(TextView) verifyLyt.findViewById(R.id.commty_subview_setmyinfo_verify_txt);
        verifyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        verifyTxt.setText("实名认证");
        verifyTxt.setPadding(mBtnLogoutMW, 0, 0, 0);
        verifyLyt.setOnClickListener(myListener);
        
        //商家认证
		RelativeLayout verifyShopLyt=(RelativeLayout) mMainLayout.findViewById(R.id.commty_subview_setmyinfo_verify_shop_lyt);
		// The shop row listens on both the row and its label, and both open showVerifyShopOption.
		verifyShopLyt.setOnClickListener(myListener);
		ViewGroup.MarginLayoutParams verifyShopLytParams=(ViewGroup.MarginLayoutParams) verifyShopLyt.getLayoutParams();
		verifyShopLytParams.height=(int) (screenWidth*0.166f);
		verifyShopLytParams.setMargins(editIconLytMW, (int) (screenWidth*0.045f), editIconLytMW, 0);
		verifyShopLyt.setLayoutParams(verifyShopLytParams);
		int verifyShopImgL=(int) (screenWidth*0.043f);
		ImageView verifyShopImg=(ImageView) verifyShopLyt.findViewById(R.id.commty_subview_setmyinfo_verify_shop_img);
		ViewGroup.MarginLayoutParams verifyShopImgParams=(ViewGroup.MarginLayoutParams) verifyShopImg.getLayoutParams();
		verifyShopImgParams.width=verifyShopImgL;
		verifyShopImgParams.height=verifyShopImgL;
		verifyShopImgParams.setMargins(0, 0, (int) (screenWidth*0.053f), 0);
		verifyShopImg.setLayoutParams(verifyShopImgParams);
		verifyShopImg.setAlpha(0.88f);
		TextView verifyShopTxt=(TextView) verifyShopLyt.findViewById(R.id.commty_subview_setmyinfo_verify_shop_txt);
		verifyShopTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
		verifyShopTxt.setText("我是商家");
		verifyShopTxt.setPadding(mBtnLogoutMW, 0, 0, 0);
		verifyShopTxt.setOnClickListener(myListener);
		
		String shopLocalInfoId=mMyCommunityItemInfo.getPoiIdGaode();
		// An empty POI id from the model means no shop is linked yet and shows the unverified shop
		// badge.
		if(shopLocalInfoId.isEmpty()){
			verifyShopImg.setImageResource(R.drawable.verify_shop);
		}else{
			verifyShopImg.setImageResource(R.drawable.verified_shop);
		}
		
		// Replaces the socket client's verify listener with this screen's callback.
		mActivity.mySocketClient.setVerifyListener(new MyVerifyListener());
		
		 ViewAnimUtil.subShowTitleAnim(mLytTitle);
		return mView;
	}

	/**
	 * Reloads the avatar only when the new icon URL contains "default" and differs from the
	 * current one. A custom icon URL does not trigger a reload here, because the upload path
	 * already updates the icon itself. The model is replaced in every case, the sex text
	 * refreshed, and the verify badge switched to verified when the flag is 1. A 0 leaves the
	 * badge as it is. Exceptions are swallowed.
	 */
	public void refreshIcon(MyCommunityItemInfo itemInfo) {

		try {
			if (itemInfo.getIconUrl().contains("default")) {
				if (!itemInfo.getIconUrl().equals(
						mMyCommunityItemInfo.getIconUrl())) {

					mMyCommunityItemInfo = itemInfo;
					String iconName = mMyCommunityItemInfo.getIconUniqName();
					String iconUrl = mMyCommunityItemInfo.getIconUrl();
					mBmpIcon = HandleLocalBitmap.readImgFile(mActivity,
							".usrIcon" + iconName);
					if (mBmpIcon != null) {
						mImgVwIcon.setImageDrawable(PressedButtonUtil
								.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(
										mBmpIcon, mImgvwMyUserIconL), mActivity));
					} else {
						// The cached small icon is missing, so the round icon arrives later
						// through MSG_ICON.
						new Thread(new MyUsrIconSubViewRunnable(iconName,
								iconUrl)).start();
					}
					if (!HandleLocalBitmap.localIconBigImgExists(mActivity,
							iconName + "l")) {
						new Thread(new GetBlurImgRunnable(iconUrl)).start();
					}
				}
			}

			mMyCommunityItemInfo = itemInfo;
			sexTxtVw.setText(StringUtil.getSex(mMyCommunityItemInfo.getSex()));
			if (mMyCommunityItemInfo.getIfVerify() == 1) {
				verifyImg.setImageResource(R.drawable.verify1);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Opens a bottom dialog for editing the introduction, with the confirm button raised above the
	 * expected keyboard height. The global isShowingDialog flag blocks a second dialog while the
	 * first is opening. The flag is not cleared here; a SetShowDialogFlagTimeTask is scheduled for
	 * that at the end of the method.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showEditIntroduceDialog() {
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			// The keyboard observer keeps keyBoardBlockH up to date from measured keyboard
			// heights; the new value takes effect the next time this dialog is built.
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(
					new MyKeyboardStateObserver());

			int mVwLineMarginW = (int) (screenWidth * 0.045f);
			int mVwLineMarginT = (int) (screenWidth * 0.035f);

			View mView = mActivity.getLayoutInflater().inflate(
					R.layout.dialog_edit_introduce, null);

			float mTxtSize;
			if (MyApplication.appTxtSize == 1) {
				mTxtSize = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 2) {
				mTxtSize = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				mTxtSize = screenWidth * 0.036f;
			} else {
				mTxtSize = screenWidth * 0.038f;
			}

			TextView mTxt1;
			mTxt1 = (TextView) mView.findViewById(R.id.dialog_edit_introduce_txt0);
			mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
			mTxt1.setPadding(0, (int) (screenWidth * 0.115f), 0,
					(int) (screenWidth * 0.06f));
			mTxt1.setText("修改我的介绍");

			int editNicknameTxtW = (int) (screenWidth * 0.8f);
			int i1 = (int) (screenWidth * 0.1f);
			int editNicknameTxtMW = (int) (screenWidth * 0.035f);
			int editTxtPH = (int) (screenWidth * 0.035f);
			int deleteImgBtnL = (int) (screenWidth * 0.07f);

			editIntroduceTxt = (EditText) mView
					.findViewById(R.id.dialog_edit_introduce_edittxt);
			MarginLayoutParams editIntroduceTxtParams = (MarginLayoutParams) editIntroduceTxt
					.getLayoutParams();
			editIntroduceTxtParams.width = editNicknameTxtW;
			editIntroduceTxt.setLayoutParams(editIntroduceTxtParams);
			editIntroduceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
			editIntroduceTxt.setPadding(editNicknameTxtMW, editTxtPH,
					editNicknameTxtMW + deleteImgBtnL, editTxtPH);
			String contentStr = mMyCommunityItemInfo.getIntroduce();
			editIntroduceTxt.setText(contentStr);
			// Places the cursor at the end of the existing text.
			editIntroduceTxt.setSelection(contentStr.length());
			editIntroduceTxt.setMinLines(4);
			// See MyOnEditorActionListener for which Enter presses are consumed.
			editIntroduceTxt.setOnEditorActionListener(new MyOnEditorActionListener());

			int deleteImgBtnP = (int) (screenWidth * 0.018f);
			deleteIntroduceImgBtn = (ImageButton) mView
					.findViewById(R.id.dialog_edit_introduce_delete_btn);
			MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteIntroduceImgBtn
					.getLayoutParams();
			deleteImgBtnParams.width = deleteImgBtnL;
			deleteImgBtnParams.height = deleteImgBtnL;
			deleteIntroduceImgBtn.setLayoutParams(deleteImgBtnParams);
			deleteIntroduceImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP,
					deleteImgBtnP, deleteImgBtnP);
			deleteIntroduceImgBtn.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawable2(mActivity,
							R.drawable.film3_listvw_delete, 1));
			deleteIntroduceImgBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					editIntroduceTxt.setText("");
				}
			});
			// The clear button starts visible only when there is text;
			// IntroduceEditChangedListener keeps it in sync afterwards.
			if (editIntroduceTxt.getText().length() > 0) {
				deleteIntroduceImgBtn.setVisibility(View.VISIBLE);
			} else {
				deleteIntroduceImgBtn.setVisibility(View.INVISIBLE);
			}
			editIntroduceTxt.addTextChangedListener(new IntroduceEditChangedListener());
			editIntroduceTxt.setLineSpacing(screenWidth * 0.015f, (float) 1.000);

			View mVwLine = mView.findViewById(R.id.dialog_edit_introduce_line);
			MarginLayoutParams mVwLineParams = (MarginLayoutParams) mVwLine
					.getLayoutParams();
			mVwLineParams.height = 7;
			mVwLineParams.setMargins(mVwLineMarginW, mVwLineMarginT,
					mVwLineMarginW, 0);
			mVwLine.setLayoutParams(mVwLineParams);

			int confirmBtnPW = (int) (screenWidth * 0.045f);
			int confirmBtnPH = (int) (screenWidth * 0.03f);
			TextView mBtn = (TextView) mView
					.findViewById(R.id.dialog_edit_introduce_btn_positive);
			mBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW + 4,
					confirmBtnPH + 4);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			mBtn.setAlpha((float) 0.8);
			mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// On a 1080-pixel screen with keyBoardBlockH of 300 the margin is 300 + 37 = 337
			// pixels; on Lollipop and later the navigation bar height is added further down.
			int bottomL = keyBoardBlockH
					+ (int) (screenWidth * 0.035f);
			MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn
					.getLayoutParams();
			mBtnParams.bottomMargin = bottomL;
			mBtnParams.topMargin = (int) (screenWidth * 0.02f);
			mBtn.setLayoutParams(mBtnParams);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);

			editIntroduceDialog = new Dialog(mActivity, R.style.bottom_dialog);

			editIntroduceDialog.setContentView(mView);

			editIntroduceDialog.setCanceledOnTouchOutside(true); // 外部点击取消
			editIntroduceDialog.setCancelable(true);

			editIntroduceDialog.show();
			final Window w = editIntroduceDialog.getWindow();

			class MyOnDismissListener implements
					DialogInterface.OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			}
			editIntroduceDialog.setOnDismissListener(new MyOnDismissListener());

			// The window attributes can only be changed after show(), because the dialog's window
			// is set up when it is shown.
			final WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;

			lp.gravity = Gravity.BOTTOM; // 此处可以设置dialog显示的位置
			w.setAttributes(lp);
			// Pan mode moves the window instead of resizing it when the keyboard opens, so the
			// margin computed above decides where the button ends up.
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// With a translucent navigation bar the content draws behind it, so the bar height is
			// added to the bottom margin; any failure keeps the margin without it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView()
							.setSystemUiVisibility(
									View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					mBtnParams.bottomMargin = navigationBarH+bottomL;
					mBtn.setLayoutParams(mBtnParams);

				} catch (Exception e) {

				}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画

			mBtn.setOnClickListener(new UpdateIntroduceListener());
			// The keyboard is requested 300 ms later, after the dialog window has had time to gain
			// focus, through the application InputMethodManager.
			editIntroduceTxt.requestFocus();
			// 显示软键盘
			editIntroduceTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editIntroduceTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
			// Resets the global dialog flag after 333 ms through the application's timer task,
			// which limits how fast dialogs can be reopened.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333); // 毫秒
		}

	}

	/**
	 * Forwards keyboard events. A hide event whose height difference is still over a quarter of
	 * the screen width is treated as a show, so a keyboard that changes size without closing
	 * updates the show height: on a 1080-pixel screen, a hide reporting 400 pixels counts as a
	 * show, while one reporting 100 pixels is stored as the hidden height.
	 */
	private class MyKeyboardStateObserver implements OnKeyboardVisibilityListener {
		@Override
		public void onKeyboardShow(int heightDifference) {
			onMyKeyboardShow(heightDifference);
		}

		@Override
		public void onKeyboardHide(int heightDifference) {
			if (heightDifference > (int) (screenWidth * 0.25f)) {
				onMyKeyboardShow(heightDifference);
			} else {
				onMyKeyboardHide(heightDifference);
			}
		}
	}

	/**
	 * Stores the hidden-keyboard height difference, which later show events and the constructor
	 * subtract from the keyboard height.
	 */
	private void onMyKeyboardHide(int heightDifference) {
		try {
			ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
		} catch (Exception e) {
		}

	}

	private void onMyKeyboardShow(int heightDifference) {
		try {
			// A keyboard is assumed to be at least 40 percent of the screen width: on a 1080-pixel
			// screen a reported 300 becomes 432. That value, minus the stored hidden height plus
			// the extra length, becomes keyBoardBlockH, and it is also saved as the keyboard
			// height.
			int hd = Math.max(heightDifference, (int) (0.40f * screenWidth));
			int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity,
					screenWidth);

			keyBoardBlockH = hd - keyBoardHideH
					+ softInputExtraLengthOfXiaomi;
			ParamsUtil.setKeyBoardHeight(mActivity, hd);
		} catch (Exception e) {
		}

	}

	/**
	 * Returns true, so the action is consumed, only when a key event is present, it is Enter, and
	 * the text already contains a line break. In every other case the default handling of the
	 * action goes ahead.
	 */
	private class MyOnEditorActionListener implements
			TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return v.getText().toString().contains("\n")
					&& event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		}
	}

	/**
	 * Shows the clear button while the field has any text and hides it when the field is empty,
	 * including after the clear button itself empties it.
	 */
	private class IntroduceEditChangedListener implements TextWatcher {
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
			if (!s.toString().isEmpty()) {
				deleteIntroduceImgBtn.setVisibility(View.VISIBLE);
			} else {
				deleteIntroduceImgBtn.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Callback from ChangeNameDialog: the new name replaces the row text directly, with no phone
	 * fallback for an empty name.
	 */
	private class MyOnChangeName implements
			ChangeNameDialog.OnChangeName {
		@Override
		public void change(String name) {
			if (name.isEmpty()) {
				nicknameTxtVw.setText("");
			} else {
				nicknameTxtVw.setText(name);
			}

		}
	}

	/**
	 * The dialog starts from the name currently shown, which may be the phone fallback; random
	 * name filling is turned off.
	 */
	private void showEditNickNameDialog() {
		String currentName = nicknameTxtVw.getText().toString();
		final ChangeNameDialog mChangeNameDialog = new ChangeNameDialog(
				mActivity, screenWidth, currentName, phoneStr);

		mChangeNameDialog.setOnChangeName(new MyOnChangeName());
		mChangeNameDialog.setIfFillRandomName(false);
		mChangeNameDialog.showDialog();
	}
	
	/**
	 * Opens the crop-and-filter editor over the profile. sourceBmp, when given, is used as is;
	 * otherwise the photo is decoded from the camera file (flag 1) or the album result in data
	 * (flag 2). A null bitmap returns with nothing shown. The photo is enlarged when needed, a
	 * backup is kept for restore, and the thumbnail and filter previews are built. Then the editor
	 * is swapped in for the main layout. Any exception leaves the profile as it was.
	 */
	public void showCropLyt(int flag, Intent data, Bitmap sourceBmp) {
		try {
			if(sourceBmp != null) {
				this.bmp = sourceBmp;
			} else {
				this.bmp = this.getCameraOrAlbumBitmap(flag, data);
			}
			if(bmp == null) return;
			bmpW = bmp.getWidth();
			bmpH = bmp.getHeight();
			int t = Math.min(bmpW, bmpH);
			// The image is enlarged by whichever factor is larger: the one that makes it a full
			// screen wide, or the one that brings its short side to CROP_MIN_LENGTH. With a
			// 1080-pixel screen an 800x600 photo gets rateW 1.35 and rateH 0.667, so it becomes
			// 1080x810. Images already wide and large enough are left untouched.
			if(bmpW < screenWidth || t < CROP_MIN_LENGTH) {
				float rateW = (float)screenWidth / bmpW;
				float rateH = (float) CROP_MIN_LENGTH / t;
				float rate = Math.max(rateW, rateH);
				Matrix m = new Matrix();
				m.setScale(rate, rate);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, m, true);
			} 
			bmpW = bmp.getWidth();  
			bmpH = bmp.getHeight();
			// The backup is taken after the enlargement, so restore returns to the enlarged image
			// and not to the decoded one.
			bmpBackup = bmp.copy(bmp.getConfig(), true);
			MyListener listener = new MyListener();
			
			cropView = LayoutInflater.from(mActivity).inflate(R.layout.community_subview_crop, null, true);
			RelativeLayout mLytTitle = (RelativeLayout) cropView.findViewById(R.id.commty_subview_crop_lyt_title);
			RelativeLayout.LayoutParams mLytTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLytTitleH);
			mLytTitleParams.setMargins(0, statusBarHeight, 0, 0);
			mLytTitle.setLayoutParams(mLytTitleParams);
			
			int mImgBtnBackW = (int) (screenWidth * 0.097f);
            int mImgBtnBkPd = (int) (screenWidth * 0.03f);
            ImageButton mImgBtnBack = (ImageButton) cropView.findViewById(R.id.commty_subview_crop_btn_title_back);
            RelativeLayout.LayoutParams mImgBtnBackParams = new RelativeLayout.LayoutParams(mImgBtnBackW, RelativeLayout.LayoutParams.MATCH_PARENT);
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setPadding(mImgBtnBkPd, 0, mImgBtnBkPd / 2, 0);
            mImgBtnBack.setOnClickListener(listener);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            
            int mImgBtnCttPdL = (int) (screenWidth * 0.013f);
            ImageButton mImgBtnCropOk = (ImageButton) cropView.findViewById(R.id.commty_subview_crop_btn_title_confirm);
            RelativeLayout.LayoutParams mImgBtnContentParams = new RelativeLayout.LayoutParams(mImgBtnBackW, RelativeLayout.LayoutParams.MATCH_PARENT);
            mImgBtnContentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            mImgBtnCropOk.setLayoutParams(mImgBtnContentParams);
            mImgBtnCropOk.setPadding(mImgBtnCttPdL, 0, mImgBtnBkPd, 0);
            mImgBtnCropOk.setOnClickListener(listener);
            mImgBtnCropOk.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
            		R.drawable.community_subview_btn_title_ok, mActivity));
            mImgBtnCropOk.setAlpha(0.6f);
            
            int rotateBtnMT = (int) (screenWidth * 0.005f);
            int rotateBtnL = (int) (screenWidth * 0.1f);
            int mBottomLayoutH = (int) (mImgVwIconL * 1.7f);
            RelativeLayout mBottomLayout = (RelativeLayout) cropView.findViewById(R.id.commty_subview_crop_lyt_bottom);
            ViewGroup.MarginLayoutParams mBottomLayoutParams = (ViewGroup.MarginLayoutParams) mBottomLayout.getLayoutParams();
            // The bottom bar holds the filter strip plus the rotate and flip row, and it is lifted
            // by the navigation bar height because the editor draws behind that bar.
            mBottomLayoutParams.height = mBottomLayoutH + rotateBtnL + rotateBtnMT * 2; 
            mBottomLayoutParams.bottomMargin = this.navigationBarH;
            mBottomLayout.setLayoutParams(mBottomLayoutParams);
            
            HorizontalScrollView filterBtnsScrollVw = (HorizontalScrollView) mBottomLayout.findViewById(R.id.commty_subview_crop_filter_scroll);
            ViewGroup.MarginLayoutParams filterBtnsScrollVwParams = (ViewGroup.MarginLayoutParams) filterBtnsScrollVw.getLayoutParams();
            filterBtnsScrollVwParams.height = mBottomLayoutH;
            filterBtnsScrollVw.setLayoutParams(filterBtnsScrollVwParams);
            
            int btnMW = (int) (screenWidth * 0.035f);
            int p = (int) (screenWidth * 0.022f);
            ImageView rotateBtn = (ImageView) mBottomLayout.findViewById(R.id.commty_subview_crop_rotate_btn);
            ViewGroup.MarginLayoutParams rotateBtnParams = (ViewGroup.MarginLayoutParams) rotateBtn.getLayoutParams();
            rotateBtnParams.height = rotateBtnL;
            rotateBtnParams.width = rotateBtnL;
            rotateBtnParams.setMargins(0, rotateBtnMT, btnMW, 0);
            rotateBtn.setLayoutParams(rotateBtnParams);
            rotateBtn.setOnClickListener(listener);
            rotateBtn.setPadding(p, p, p, p);
            rotateBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_rotate, mActivity));
            rotateBtn.setAlpha(0.4f);
    		
            int p1 = (int) (screenWidth * 0.022f);
            ImageView flipBtn = (ImageView) mBottomLayout.findViewById(R.id.commty_subview_crop_flip_btn);
            ViewGroup.MarginLayoutParams flipBtnParams = (ViewGroup.MarginLayoutParams) flipBtn.getLayoutParams();
            flipBtnParams.height = rotateBtnL;
            flipBtnParams.width = rotateBtnL;
            flipBtnParams.setMargins(btnMW, rotateBtnMT, 0, 0);
            flipBtn.setLayoutParams(flipBtnParams);
            flipBtn.setOnClickListener(listener);
            flipBtn.setPadding(p1, p1, p1, p1);
            flipBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.img_process_flip, mActivity));
            flipBtn.setAlpha(0.4f);
            
            int restoreBtnPW = (int) (screenWidth * 0.02f);
            int restoreBtnPH = (int) (screenWidth * 0.01f);
            int i = (int) (screenWidth * 0.15f);
            restoreBtn = (TextView) mBottomLayout.findViewById(R.id.commty_subview_crop_restore_btn);
            ViewGroup.MarginLayoutParams restoreBtnParams = (ViewGroup.MarginLayoutParams) restoreBtn.getLayoutParams();
            restoreBtnParams.setMargins(0, (int) (screenWidth * 0.02f), 0, 0);
            restoreBtn.setLayoutParams(restoreBtnParams);
            restoreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
            restoreBtn.setOnClickListener(listener);
            restoreBtn.setPadding(restoreBtnPW, restoreBtnPH, restoreBtnPW, restoreBtnPH);
            
            mCropImageView = (CropImageView) cropView.findViewById(R.id.commty_subview_crop_imgvw);
            mCropImageView.setScreenWidth(this.screenWidth);
            // Fixed 1:1 ratio with the same minimum side the image was enlarged to, so the crop
            // square always fits inside the image.
            mCropImageView.setMinlen(CROP_MIN_LENGTH);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setAspectRatio(1, 1);
            mCropImageView.setGuidelines(1);
            // Each time the user lets go of the crop frame, the filter previews are rebuilt from
            // the new crop.
            mCropImageView.setMyTouchActionUp(new CropViewTouchActionUp());
            mCropImageView.setCropRectRate(1.0f);
            mCropImageView.setImageBitmap(bmp);
            
            int imageViewMW = (int) (screenWidth * 0.05f);
            ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) mCropImageView.getLayoutParams();
            imageViewParams.setMargins(imageViewMW, 0, imageViewMW, 0);
            mCropImageView.setLayoutParams(imageViewParams);
            
            // Must run before fillFilterButtons, which reads iconOri for every preview button.
            this.setOriIcon();
            
            this.filterBtnLytW = (int) (screenWidth * 0.17f);
            MyHorizontalScrollView hsv = (MyHorizontalScrollView) cropView.findViewById(R.id.commty_subview_crop_filter_scroll);
            int hsvW = (int) (screenWidth * 0.92f);
            ViewGroup.MarginLayoutParams hsvParams = (ViewGroup.MarginLayoutParams) hsv.getLayoutParams();
            hsvParams.width = hsvW;
            hsv.setLayoutParams(hsvParams);
            
            this.filterContainer = (LinearLayout) cropView.findViewById(R.id.commty_subview_crop_filter_container);
            ViewGroup.MarginLayoutParams filterContainerParams = (ViewGroup.MarginLayoutParams) filterContainer.getLayoutParams();
            filterContainerParams.width = hsvW;
            filterContainer.setLayoutParams(filterContainerParams);
            // Width of seven buttons is passed as the strip content: positions 1 to 7 are visible,
            // while 0 and 8 are added but GONE.
            hsv.setPullAnim(filterContainer, this.filterBtnLytW * 7, hsvW);
            
            this.fillFilterButtons();
			 
			// The main layout becomes INVISIBLE rather than GONE, and hideCropLyt makes it visible
			// again.
			if(mMainLayout != null && mSubLayout != null) {
				mMainLayout.setVisibility(View.INVISIBLE);
				mSubLayout.setVisibility(View.VISIBLE);
				mSubLayout.addView(cropView);
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Cuts the centred square of bmp and scales it so its side becomes mImgvwMyUserIconL. For a
	 * 1080x810 image the square starts at x (1080 - 810) / 2 = 135, is 810 on a side, and is
	 * scaled by mImgvwMyUserIconL / 810. The gap term works out to zero, so the crop starts
	 * exactly at the centred offset.
	 */
	private void setOriIcon() {
		try {
			int w = bmp.getWidth(), h = bmp.getHeight();
			int l = (int) (Math.min(w, h) * 1.0f);
			float rate = (float) mImgvwMyUserIconL / l;
			if(w > h) {
				Matrix m = new Matrix();
				m.setScale(rate, rate); 
				int gap = (h - (int) (h * 1.0f)) / 2;
				iconOri = Bitmap.createBitmap(bmp, (w - h) / 2 + gap, gap, (int) (h * 1.0f), (int) (h * 1.0f), m, true);
			} else {
				Matrix m = new Matrix();
				m.setScale(rate, rate); 
				int gap = (w - (int) (w * 1.0f)) / 2;
				iconOri = Bitmap.createBitmap(bmp, gap, gap + (h - w) / 2, (int) (w * 1.0f), (int) (w * 1.0f), m, true);
			}
		} catch(Exception e) {
			
		}
	}
	
	/**
	 * Rebuilds the filter previews from the crop frame as it is now, keeping the frame in place.
	 * getCroppedImageData supplies the left, top, width and height passed to createBitmap, and the
	 * result is scaled to mImgvwMyUserIconL on both axes. Filters 1 to 8 are then re-rendered on
	 * eight threads, and each result arrives through mFilterIconHandler. A failure is shown as a
	 * toast, and the re-render still goes ahead with the old iconOri.
	 */
	private void resetFilterIconBmpWithoutResetingCrop() {
		try {
			int[] data = mCropImageView.getCroppedImageData();
			iconOri = Bitmap.createBitmap(bmp, data[0], data[1], data[2], data[3]);
			int w = iconOri.getWidth(), h = iconOri.getHeight();
			float rateX = (float)mImgvwMyUserIconL / w, rateY = (float)mImgvwMyUserIconL / h;
			Matrix m = new Matrix();
			m.setScale(rateX, rateY);
			iconOri = Bitmap.createBitmap(iconOri, 0, 0, w, h, m, true); 
		}catch(Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
		for(int i = 1; i <= 8; i++) {
			new Thread(new FilterIconRunnable(i)).start();
		}
	}
	 
	/**
	 * Used after the crop frame has been reset (rotate, restore): the previews come from the
	 * centred square again instead of from a frame.
	 */
	private void resetFilterIconBmpAfterResetingCrop() { 
		this.setOriIcon();
		for(int i = 1; i <= 8; i++) {
			new Thread(new FilterIconRunnable(i)).start();
		}
	}
	/**
	 * Adds the nine buttons in position order, which matters because setIconFilterBtnSelected and
	 * handleFilterIcon find a button by using its position as the child index in filterContainer.
	 */
	private void fillFilterButtons() {
		this.selectedIconFilter = 0;
		this.fillFilterButton("原图", 0);
		this.fillFilterButton("文艺效果", 1);
		this.fillFilterButton("电影效果", 2);
		this.fillFilterButton("日系效果", 3);
		this.fillFilterButton("胶片效果", 4); 
		this.fillFilterButton("苦涩风沙", 5);
		this.fillFilterButton("黑白艺术", 6);
		this.fillFilterButton("黑白胶片", 7);
		this.fillFilterButton("素描效果", 8);
	} 
	
	/**
	 * Inflates one preview button, sized from mImgVwIconL plus the 6-pixel padding, and appends it
	 * to filterContainer. The selection marker starts fully transparent and selection is shown by
	 * its alpha. Positions 0 and 8 are added but hidden. Every other position starts its own
	 * preview thread and starts out in the unselected colour.
	 */
	private void fillFilterButton(String descpt, int position) {   
		float mTextSize = screenWidth * 0.03f; 
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.icon_filter_lyt, null);
		
		RelativeLayout containerLyt = (RelativeLayout) mView.findViewById(R.id.icon_filter_lyt);
		ViewGroup.MarginLayoutParams containerLytParams = (ViewGroup.MarginLayoutParams) containerLyt.getLayoutParams();
		containerLytParams.width = this.filterBtnLytW;
		containerLyt.setLayoutParams(containerLytParams);
		
		int selectedVwL = (int) (screenWidth * 0.05f);
		ImageView selectedVw = (ImageView) mView.findViewById(R.id.icon_filter_selected_vw);
		ViewGroup.MarginLayoutParams selectedVwParams = (ViewGroup.MarginLayoutParams) selectedVw.getLayoutParams();
		selectedVwParams.width = selectedVwL;
		selectedVwParams.height = selectedVwL;
		// Centres the marker over the icon: on a 1080-pixel screen (129 + 6 - 54) / 2 = 40 pixels
		// from the top.
		selectedVwParams.topMargin = (this.mImgVwIconL + 6 - selectedVwL) / 2;
		selectedVw.setLayoutParams(selectedVwParams);
		selectedVw.setVisibility(View.VISIBLE);
		selectedVw.setAlpha(0f);
		
		int mTextViewPT = (int) (screenWidth * 0.005f);
		TextView mTextView = (TextView) containerLyt.findViewById(R.id.icon_filter_descpt);
		mTextView.setText(descpt);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setPadding(0, mTextViewPT, 0, 0);
		
		int filterIconP = (int) (screenWidth * 0.004f) + 6;
		ImageButton filterIcon = (ImageButton) containerLyt.findViewById(R.id.icon_filter_img);
	    ViewGroup.MarginLayoutParams filterIconParams = (ViewGroup.MarginLayoutParams) filterIcon.getLayoutParams();
	    filterIconParams.width = this.mImgVwIconL + 6;
	    filterIconParams.height = this.mImgVwIconL + 6;
	    filterIcon.setLayoutParams(filterIconParams);
	    filterIcon.setPadding(filterIconP, filterIconP, filterIconP, filterIconP);
	    // Each button first shows the unfiltered round thumbnail until its FilterIconRunnable
	    // result replaces it.
	    filterIcon.setImageBitmap(MyBitmapUtil.getRoundIcon(iconOri, mImgvwMyUserIconL));
	    // the first and last filters are kept in the container but hidden
	    if(position == 0 || position == 8) {
	    	mView.setVisibility(View.GONE);
	    } else {   
	    	new Thread(new FilterIconRunnable(position)).start(); 
	    	filterIcon.setBackgroundResource(R.drawable.community_filter_btn);   
	    	mTextView.setTextColor(this.unSelectedColor);
	    } 
	    // The icon and its label share one listener, so a tap on either selects the same filter.
	    IconFilterBtnListener mIconFilterBtnListener = new IconFilterBtnListener(position);
		filterIcon.setOnClickListener(mIconFilterBtnListener); 
		mTextView.setOnClickListener(mIconFilterBtnListener);
		this.filterContainer.addView(mView);
	}
	
	/**
	 * Moves the marker by alpha only. The old position is read from selectedIconFilter before that
	 * field is overwritten, so callers that need the previous filter must read it first. Selecting
	 * the current position again simply keeps its marker on.
	 */
	private void setIconFilterBtnSelected(int position) {
		if(position != this.selectedIconFilter) {
			LinearLayout iconLyt = (LinearLayout) this.filterContainer.getChildAt(this.selectedIconFilter);
			ImageView selectedVw = (ImageView) iconLyt.findViewById(R.id.icon_filter_selected_vw);
			selectedVw.setAlpha(0f);
			iconLyt = (LinearLayout) this.filterContainer.getChildAt(position);
			selectedVw = (ImageView) iconLyt.findViewById(R.id.icon_filter_selected_vw);
			selectedVw.setAlpha(1.0f);
			this.selectedIconFilter = position;
		} else {
			LinearLayout iconLyt = (LinearLayout) this.filterContainer.getChildAt(position);
			ImageView selectedVw = (ImageView) iconLyt.findViewById(R.id.icon_filter_selected_vw);
			selectedVw.setAlpha(1.0f);
		}
	}
	 
	/**
	 * Renders one filter preview from iconOri on a worker thread, rounds it to mImgvwMyUserIconL
	 * and posts it with msg.what set to the filter number, which handleFilterIcon uses as the
	 * button index.
	 */
	private class FilterIconRunnable implements Runnable {
		int filterNum = 0;
		FilterIconRunnable(int param) {
			this.filterNum = param;
		}
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = this.filterNum;
			Bitmap resultBitmap = new DrawSubtitle(screenWidth).communityIconFilter(iconOri, this.filterNum,
					SubViewMyInfo.this.defaultRateOfFilter(this.filterNum), mActivity, 1);
			msg.obj = MyBitmapUtil.getRoundIcon(resultBitmap, mImgvwMyUserIconL);
			mFilterIconHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Called by the crop overlay when a drag ends: the previews follow the new frame and the
	 * restore button appears.
	 */
	private class CropViewTouchActionUp implements CropOverlayView.MyCropViewTouchActionUp {

		@Override
		public void myActionUp() {
			SubViewMyInfo.this.resetFilterIconBmpWithoutResetingCrop();
			SubViewMyInfo.this.showRestoreBtn(true);
		}
		
	}

	/**
	 * Cuts piece num (1 to 6) out of bmp into its subBmp field. Wide images use 3 columns by 2
	 * rows and the rest 2 columns by 3 rows, numbered left to right and top to bottom. The six
	 * filter threads call this at the same time; synchronized makes them take turns, including the
	 * shared write to filterEdge.
	 */
	private synchronized void cutImg(int num, int filterNum) {
		try {
			// Filter 8 gets a 6-pixel overlap on each inner side, which handleFilter trims off
			// again; every other filter cuts exactly on the grid.
			if (filterNum == 8)
				filterEdge = 6;
			else
				filterEdge = 0;
			// For a 1200x900 image: w3 = 400 and h2 = 450. With filterEdge 6, piece 2 starts at x
			// 394 and is 412 wide by 456 high, and piece 6 starts at (794, 444) and is 406x456.
			// The last column and row take the remainder, so widths that do not divide by 3 lose
			// no pixels.
			if (bmpW > bmpH) {
				// 横图分成3列2行
				int w3 = bmpW / 3;
				int h2 = bmpH / 2;
				switch (num) {
				case 1:
					subBmp1 = Bitmap.createBitmap(bmp, 0, 0, filterEdge + w3,
							filterEdge + h2);
					break;
				case 2:
					subBmp2 = Bitmap.createBitmap(bmp, w3 - filterEdge, 0,
							filterEdge * 2 + w3, filterEdge + h2);
					break;
				case 3:
					subBmp3 = Bitmap.createBitmap(bmp, w3 * 2 - filterEdge, 0,
							bmpW - w3 * 2 + filterEdge, filterEdge + h2);
					break;
				case 4:
					subBmp4 = Bitmap.createBitmap(bmp, 0, h2 - filterEdge,
							filterEdge + w3, bmpH - h2 + filterEdge);
					break;
				case 5:
					subBmp5 = Bitmap.createBitmap(bmp, w3 - filterEdge, h2
							- filterEdge, filterEdge * 2 + w3, bmpH - h2
							+ filterEdge);
					break;
				case 6:
					subBmp6 = Bitmap.createBitmap(bmp, w3 * 2 - filterEdge, h2
							- filterEdge, bmpW - w3 * 2 + filterEdge, bmpH - h2
							+ filterEdge);
					break;
				}
			} else {
				// 竖图分成2列3行
				int w2 = bmpW / 2;
				int h3 = bmpH / 3;
				// For an 800x1200 image: w2 = 400 and h3 = 400, and piece 5 starts at y 800 -
				// filterEdge and runs to the bottom edge.
				switch (num) {
				case 1:
					subBmp1 = Bitmap.createBitmap(bmp, 0, 0, filterEdge + w2,
							filterEdge + h3);
					break;
				case 2:
					subBmp2 = Bitmap.createBitmap(bmp, w2 - filterEdge, 0, bmpW
							- w2 + filterEdge, filterEdge + h3);
					break;
				case 3:
					subBmp3 = Bitmap.createBitmap(bmp, 0, h3 - filterEdge,
							filterEdge + w2, filterEdge * 2 + h3);
					break;
				case 4:
					subBmp4 = Bitmap.createBitmap(bmp, w2 - filterEdge, h3
							- filterEdge, bmpW - w2 + filterEdge, filterEdge
							* 2 + h3);
					break;
				case 5:
					subBmp5 = Bitmap.createBitmap(bmp, 0, h3 * 2 - filterEdge,
							filterEdge + w2, bmpH - h3 * 2 + filterEdge);
					break;
				case 6:
					subBmp6 = Bitmap.createBitmap(bmp, w2 - filterEdge, h3 * 2
							- filterEdge, bmpW - w2 + filterEdge, bmpH - h3 * 2
							+ filterEdge);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Group 1 is the editor's source and sketch images, the preview thumbnail and both big icons;
	 * group 2 is the six pieces. Each non-null bitmap is recycled and its field nulled, so calling
	 * it twice is harmless.
	 */
	private void recycleBmp(boolean bmpGroup1, boolean bmpGroup2) {
		if (bmpGroup1) {
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
			if (sketchCopy != null) {
				sketchCopy.recycle();
				sketchCopy = null;
			}
			if (iconOri != null) {
				iconOri.recycle();
				iconOri = null;
			}
			if (mBmpBigIcon != null) {
				mBmpBigIcon.recycle();
				mBmpBigIcon = null;
			}
			if (mBmpBlurBigIcon != null) {
				mBmpBlurBigIcon.recycle();
				mBmpBlurBigIcon = null;
			}
		}
		if (bmpGroup2) {
			if (subBmp1 != null) {
				subBmp1.recycle();
				subBmp1 = null;
			}
			if (subBmp2 != null) {
				subBmp2.recycle();
				subBmp2 = null;
			}
			if (subBmp3 != null) {
				subBmp3.recycle();
				subBmp3 = null;
			}
			if (subBmp4 != null) {
				subBmp4.recycle();
				subBmp4 = null;
			}
			if (subBmp5 != null) {
				subBmp5.recycle();
				subBmp5 = null;
			}
			if (subBmp6 != null) {
				subBmp6.recycle();
				subBmp6 = null;
			}
		}
	}

	// 六块子图都处理完后拼接成完整的图
	private void handleFilter(Message msg) {
		try {
			// The first five messages only count up; the sixth, arriving when count is already 5,
			// stitches. Messages are counted regardless of msg.what, so the six threads of one run
			// must all report before another run starts, which filterLock ensures.
			if (count == 5) {
				count = 0;
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				if (w > h) {
					int w3 = w / 3;
					int h2 = h / 2;
					Bitmap r = Bitmap.createBitmap(w, h, bmp.getConfig());
					// Filter 8 pieces were cut with overlap. Cutting off the leading filterEdge
					// pixels makes each piece start at its grid origin. Piece 1 keeps its extra
					// right and bottom margin, and pieces drawn after it cover that margin.
					if (msg.what == 8) {// 去掉滤镜边缘
						subBmp2 = Bitmap.createBitmap(subBmp2, filterEdge, 0,
								filterEdge + w3, filterEdge + h2);
						subBmp3 = Bitmap.createBitmap(subBmp3, filterEdge, 0,
								w - w3 * 2, filterEdge + h2);
						subBmp4 = Bitmap.createBitmap(subBmp4, 0, filterEdge,
								filterEdge + w3, h - h2);
						subBmp5 = Bitmap.createBitmap(subBmp5, filterEdge,
								filterEdge, filterEdge + w3, h - h2);
						subBmp6 = Bitmap.createBitmap(subBmp6, filterEdge,
								filterEdge, w - w3 * 2, h - h2);
					}
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					Canvas c = new Canvas(r);
					c.drawBitmap(subBmp1, 0, 0, paint);
					c.drawBitmap(subBmp2, w3, 0, paint);
					c.drawBitmap(subBmp3, w3 * 2, 0, paint);
					c.drawBitmap(subBmp4, 0, h2, paint);
					c.drawBitmap(subBmp5, w3, h2, paint);
					c.drawBitmap(subBmp6, w3 * 2, h2, paint);
					if (msg.what == 8) {
						// The sketch result is copied into sketchCopy for reuse, and the copy is
						// what the crop view shows, so r itself can be recycled.
						sketchCopy = r.copy(Bitmap.Config.ARGB_8888, true);
						mCropImageView
								.setImageBitmapWithoutResetingCrop(sketchCopy);
						r.recycle();
					} else {
						mCropImageView.setImageBitmapWithoutResetingCrop(r);
					}
					// The pieces are no longer needed once drawn into r.
					recycleBmp(false, true);
				} else {
					int w2 = w / 2;
					int h3 = h / 3;
					Bitmap r = Bitmap.createBitmap(w, h, bmp.getConfig());
					if (msg.what == 8) {// 去掉滤镜边缘
						subBmp2 = Bitmap.createBitmap(subBmp2, filterEdge, 0,
								w - w2, filterEdge + h3);
						subBmp3 = Bitmap.createBitmap(subBmp3, 0, filterEdge,
								filterEdge + w2, filterEdge + h3);
						subBmp4 = Bitmap.createBitmap(subBmp4, filterEdge,
								filterEdge, w - w2, filterEdge + h3);
						subBmp5 = Bitmap.createBitmap(subBmp5, 0, filterEdge,
								filterEdge + w2, h - h3 * 2);
						subBmp6 = Bitmap.createBitmap(subBmp6, filterEdge,
								filterEdge, w - w2, h - h3 * 2);
					}
					Canvas c = new Canvas(r);
					c.drawBitmap(subBmp1, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp2, w2, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp3, 0, h3, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp4, w2, h3, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp5, 0, h3 * 2, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp6, w2, h3 * 2, new Paint(Paint.ANTI_ALIAS_FLAG));
					if (msg.what == 8) {
						sketchCopy = r.copy(Bitmap.Config.ARGB_8888, true);
						mCropImageView
								.setImageBitmapWithoutResetingCrop(sketchCopy);
						r.recycle();
					} else {
						mCropImageView.setImageBitmapWithoutResetingCrop(r);
					}
					recycleBmp(false, true);
				}
				// Releases the buttons; filter 8 also closes the progress dialog its first piece
				// opened.
				filterLock = false;
				if (msg.what == 8) {
					mProgressHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
				}
			} else {
				count++;
			}
		} catch (Exception | OutOfMemoryError e) {
			// On an exception or out-of-memory the lock is still released so the editor does not
			// stay frozen. count is not reset here.
			filterLock = false;
			if (msg.what == 8) {
				mProgressHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
			}
		}
	}

	/**
	 * Finds the preview button at child index msg.what and sets the rendered bitmap. The path
	 * through icon_filter_container to its first child depends on the icon_filter_lyt layout. Any
	 * lookup failure is ignored, so a result that arrives after the editor is gone does nothing.
	 */
	private void handleFilterIcon(Message msg) {
		try {
			ImageButton icon = (ImageButton) ((LinearLayout) ((LinearLayout) filterContainer
					.getChildAt(msg.what))
					.findViewById(R.id.icon_filter_container)).getChildAt(0);
			icon.setImageBitmap((Bitmap) msg.obj);
		} catch (Exception e) {

		}
	}

	/**
	 * Strength handed to the filter routine: 0 for the original, 1 for positions 6 and 8, and 0.3
	 * for every other position.
	 */
	private float defaultRateOfFilter(int filterPosition) {
		float rate;
		switch (filterPosition) {
		case 0:
			rate = 0f;
			break;
		case 6:
		case 8:
			rate = 1f;
			break;
		default:
			rate = 0.3f;
			break;
		}
		return rate;
	}

	// flag为1时读取相机拍的照片,为2时读取相册选中的照片
	private Bitmap getCameraOrAlbumBitmap(int flag, Intent data) {
		// For the camera flag, mFilePhoto must have been set by intentToCamera; the album flag
		// needs an Intent whose data URI the content resolver can query for a _data path. Any
		// failure, including a missing path, returns null.
		if (mFilePhoto == null && flag != 2)
			return null;
		Cursor cursor = null;
		FileInputStream fis = null;
		try {
			String mStrPhotoPath = "";
			if (flag == 1) {
				mStrPhotoPath = mActivity
						.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
						+ "/.memoryCamera.png";
			} else if (flag == 2) {
				cursor = mActivity.getContentResolver().query(data.getData(),
						null, null, null, null);
				cursor.moveToFirst();
				mStrPhotoPath = cursor.getString(cursor.getColumnIndex("_data"));
			}
			if (mStrPhotoPath.isEmpty())
				return null;
			fis = new FileInputStream(mStrPhotoPath);
			BitmapFactory.Options optionsGetWH = new BitmapFactory.Options();
			optionsGetWH.inJustDecodeBounds = true;
			// The first pass only reads the dimensions; the second decodes with a sample size
			// chosen from them.
			BitmapFactory.decodeFileDescriptor(fis.getFD(), null, optionsGetWH);
			int mFileW = optionsGetWH.outWidth;
			int mFileH = optionsGetWH.outHeight;
			BitmapFactory.Options shrink = new BitmapFactory.Options();
			shrink.inJustDecodeBounds = false;
			// Aims at about 2,250,000 pixels per sampled image: a 4000x3000 photo gives 12,000,000
			// / 2,250,000 = 5 (integer division), square root 2.23, so a sample size of 2.
			// Anything under 4,500,000 pixels keeps a sample size of 1.
			int inSampleSize = Math.max(1,
					(int) Math.sqrt(mFileW * mFileH / 2250000));
			shrink.inSampleSize = inSampleSize;
			// Density scaling then brings the short side to 1500: for 6000x4000 the sample size is
			// 3, the sampled short side 1333, and scaling 1333 to 1500 gives a short side of about
			// 1500.
			if (Math.min(mFileW, mFileH) > 1500) {// 短边缩放到1500
				shrink.inScaled = true;
				shrink.inDensity = Math.min(mFileW, mFileH) / inSampleSize;
				shrink.inTargetDensity = 1500;
			}
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(),
					null, shrink);
			// The EXIF rotation is read from the same descriptor and applied, so the editor shows
			// the photo upright.
			int degree = PhotoUtil.readPictureDegree(fis.getFD());
			if (degree != 0) {
				bitmap = PhotoUtil.rotaingImageView(degree, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Sets animLock for the length of a hide animation and makes the sub layout invisible when it
	 * ends.
	 */
	private class HideSubVwAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mSubLayout.setVisibility(View.INVISIBLE);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Final cleanup after an overlay closes. It marks the activity as showing subview 2, empties
	 * the sub layout, detaches the bitmaps from the crop and big-icon views, and recycles group 1.
	 * The big icons are recycled too, so the next big-icon view loads them again from disk or the
	 * network.
	 */
	private void onHideSubVwAnimationEnd() {// 隐藏子窗口后的收尾工作，恢复很多变量
		try {
			animLock = false;
			mActivity.subviewFlag = 2;
			mSubLayout.setVisibility(View.INVISIBLE);
			mSubLayout.removeAllViews();
			if (mCropImageView != null) {
				mCropImageView.setImageBitmap(null);
				mCropImageView = null;
			}
			if (bigIconImgVw != null) {
				bigIconImgVw.setImageBitmap(null);
				bigIconImgVw = null;
			}
			recycleBmp(true, false);
		} catch (Exception e) {

		}
	}

	/**
	 * Refuses while an animation runs or a filter is in progress. The sub layout slides out while
	 * the main layout slides in, and the cleanup is posted 288 ms later from the main layout
	 * rather than from the animation listener.
	 */
	@SuppressWarnings("deprecation")
	public void hideCropLyt() {
		if (mMainLayout != null && mSubLayout != null && !animLock
				&& !filterLock) {// 隐藏
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mActivity,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new HideSubVwAnimListener());
			mSubLayout.startAnimation(mAnimRightOut);
			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity,
					R.anim.subview_left_in);
			mMainLayout.startAnimation(mAnimLeftIn);
			mMainLayout.setVisibility(View.VISIBLE);
			mMainLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					onHideSubVwAnimationEnd();
				}
			}, 288);
		}
	}

	/**
	 * Fades the overlay background to transparent and plays the exit animation on the icon;
	 * cleanup follows 288 ms later. The background view is made unclickable first so a second tap
	 * cannot start the dismissal again.
	 */
	public void dissmissBigIconDialog() {
		if (mMainLayout != null && mSubLayout != null && !animLock) {
			showBigIcon = false;
			mMainLayout.setVisibility(View.VISIBLE);
			try {
				RelativeLayout mView = (RelativeLayout) mSubLayout.getChildAt(0);
				mView.setClickable(false);//防止两次点击
				// Animates from opaque grey to the same grey with zero alpha.
				ObjectAnimator objectAnimator =ObjectAnimator.ofInt(mView.getBackground(), "Color", 0xffe8e8e8,0xe8e8e8);
		        objectAnimator.setDuration(222);
		        objectAnimator.setEvaluator(new ArgbEvaluator());
		        objectAnimator.start();
			} catch (Exception e) {

			}
			if (bigIconImgVw.getDrawable() != null) {
				// A view still exactly one screen wide uses the big_icon_hide animation; after a
				// zoom has changed its width, or when no image is shown, a 222 ms fade is used
				// instead.
				if (bigIconImgVw.getWidth() == screenWidth) {
					Animation mAnimExit = AnimationUtils.loadAnimation(mActivity, R.anim.big_icon_hide);
					mAnimExit.setAnimationListener(new HideSubVwAnimListener());
					bigIconImgVw.startAnimation(mAnimExit);
				} else {
					AlphaAnimation mAnimExit = new AlphaAnimation(1, 0);
					mAnimExit.setDuration(222);
					mAnimExit.setAnimationListener(new HideSubVwAnimListener());
					bigIconImgVw.startAnimation(mAnimExit);
				}
			} else {
				AlphaAnimation mAnimExit = new AlphaAnimation(1, 0);
				mAnimExit.setDuration(222);
				mAnimExit.setAnimationListener(new HideSubVwAnimListener());
				bigIconImgVw.startAnimation(mAnimExit);
			}

			mMainLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					onHideSubVwAnimationEnd();
				}
			}, 288);
		}//if
	}

	/**
	 * Fades the restore button in over 288 ms or out over 188 ms, only when its visibility
	 * actually changes, so repeated calls do not restart the animation.
	 */
	private void showRestoreBtn(boolean show) {// 显示或隐藏还原按钮
		try {
			if (show) {
				if (restoreBtn.getVisibility() != View.VISIBLE) {
					restoreBtn.setVisibility(View.VISIBLE);
					AlphaAnimation alphaHideAnim = new AlphaAnimation(0, 1);
					alphaHideAnim.setDuration(288);
					restoreBtn.startAnimation(alphaHideAnim);
				}
			} else {
				if (restoreBtn.getVisibility() == View.VISIBLE) {
					restoreBtn.setVisibility(View.INVISIBLE);
					AlphaAnimation alphaHideAnim = new AlphaAnimation(1, 0);
					alphaHideAnim.setDuration(188);
					restoreBtn.startAnimation(alphaHideAnim);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * MSG_TOAST shows msg.obj as a toast, MSG_GET_IF_VERIFY handles real-name verification status,
	 * MSG_SHOW_MODIFY_SEX_DIALOG handles a sex change, MSG_WHAT_SHOW_SAVE_DIALOG offers to save the
	 * big icon, MSG_WHAT_DISMISS_DIALOG dismisses it and MSG_WHAT_CLICK_ICON shows it. arg1 == 1
	 * means verified.
	 */
	private void hanleMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity,
						(String) msg.obj, screenWidth);
				break;
			case MSG_GET_IF_VERIFY:
				int ifVerified = msg.arg1;
				if (ifVerified == 1) {
					MyToastUtil.showToast(mActivity, "已经通过验证啦",
							screenWidth);
					verifyImg.setImageResource(R.drawable.verify1);
				} else {
					// A new VerifyDialog is built only when none exists or the last one is no
					// longer showing, so repeated taps cannot stack dialogs.
					if (mVerifyDialog == null
							|| (mVerifyDialog != null && !mVerifyDialog
									.isDialogShowing())) {
						mVerifyDialog = new VerifyDialog(mActivity);
						mVerifyDialog.showDialog();
					}
				}
				break;
			case MSG_SHOW_MODIFY_SEX_DIALOG:
				// For a verified user the real-name record decides the sex: the user is told so,
				// and the profile is fetched again only when the stored sex differs from the
				// record. An unverified user gets the selection dialog.
				ifVerified = msg.arg1;
				if (ifVerified == 1) {
					MyToastUtil.showToast(mActivity, "性别以实名认证为准哦",
							screenWidth);
					String realSex = (String) msg.obj;
					if (!mMyCommunityItemInfo.getSex().equals(realSex))
						mActivity.reGetMyInfo(true, false);
				} else {
					showSelectSexDialog();
				}
				break;
			case MSG_WHAT_SHOW_SAVE_DIALOG:
				if (mBmpBigIcon != null) {
					new ShowSaveDialog(mActivity, screenWidth, mBmpBigIcon,
							navigationBarH).showSaveDialog(true);
				}
				break;
			case MSG_WHAT_DISMISS_DIALOG:
				dissmissBigIconDialog();
				break;
			case MSG_WHAT_CLICK_ICON:
				showBigIcon();
				break;
			}
		} catch (Exception e) {

		}
	}
	
	//大图标显示处理
	private static class MyBigIconHandler extends Handler 
	{   
		private WeakReference<SubViewMyInfo> reference;
		private ImageView mImgVwIcon=null;
		private RelativeLayout mView=null;
		private int imgVwMT=0;
		/**
		 * Keeps strong references to the overlay's image view and container plus the image top
		 * margin, so handleMyBigIcon can rebuild the zoom listener for whichever bitmap arrives.
		 */
		public MyBigIconHandler(ImageView imgVw,RelativeLayout mView,int imgVwMT,SubViewMyInfo activity) 
		{
			this.mImgVwIcon=imgVw;
			this.mView=mView;
			this.imgVwMT=imgVwMT;
			reference=new WeakReference<SubViewMyInfo>(activity);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SubViewMyInfo cmnySubView=reference.get();
			if(cmnySubView!=null)
			{
				cmnySubView.handleMyBigIcon(msg, mImgVwIcon, mView, imgVwMT);
			}
		}
	}
	
	//判断实名信息
	//flag==1发送认证状态和性别(MSG_SHOW_MODIFY_SEX_DIALOG)，flag==2仅发送认证状态(MSG_GET_IF_VERIFY)
	private void ifVerify(int flag)
	{	
		try
		{
			// Builds the verification query from the encoded phone, a security key made from the
			// raw phone, and type 0. It runs on the IfVerifyRunnable worker thread.
			String strUrl = "https://app-server.example/memory/verify_real_name?phone="+encodedPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(phoneStr)
					+"&type=0";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject=new JSONObject(result);
			JSONObject mJSONObjectAll=(JSONObject) mJSONObject.get("verify");
			// Only the status "7000" leads to a message. Any other status, a parse error or a
			// network error sends nothing, so the tap has no visible effect.
			if("7000".equals(mJSONObjectAll.getString("status")))
			{
				int ifVerified=mJSONObjectAll.getInt("ifVerified");
				String realSex=mJSONObjectAll.getString("realSex");
			    if(flag==1)
			    {
			    	Message message=new Message();
					message.what=MSG_SHOW_MODIFY_SEX_DIALOG;
					message.arg1=ifVerified;
					message.obj=realSex;
					myHandler.sendMessage(message);
			    }
			    else if(flag==2) 
			    {
			    	Message message=new Message();
					message.what=MSG_GET_IF_VERIFY;
					message.arg1=ifVerified;
					myHandler.sendMessage(message);
			    }
			}
		}
		catch (Exception e)
		{
			
		}
		finally
		{
		    // Always cleared, so the next tap can start a new check even after a failure.
		    getServerInfo=false;
		}
	}
	
	//显示复制手机号选项
    @TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	private void showCopyPhoneDialog()
	{  
    	// Bottom dialog with a single option that copies the real phone number from AuthCodeHelper
    	// to the clipboard and confirms with a toast.
    	try
    	{
    		//获取选项菜单以及相关的选项
		    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		    View line=mView.findViewById(R.id.dialog_show_options_divider);
		    // The options layout's divider is hidden because there is only one entry.
		    line.setVisibility(View.GONE);
			int containerMT=(int) (screenWidth*0.1f);
			int containerMB=(int) (screenWidth*0.1f);
			LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			LinearLayout.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			//字体大小
			float txtSize=0;
			if(MyApplication.appTxtSize==1)
			{
		    	txtSize=screenWidth*0.032f;
			}
			else if(MyApplication.appTxtSize==2)
			{
			    txtSize=screenWidth*0.034f;
			}
			else if(MyApplication.appTxtSize==3)
			{
			    txtSize=screenWidth*0.036f;
			}
			else
			{
			    txtSize=screenWidth*0.038f;
			}
			//初始化底部呼出对话框
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			int p=(int) (screenWidth*0.04f);
			TextView textView = new TextView(mActivity);  
			textView.setTextColor(mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt));
			textView.setPadding(0, p, 0, p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    textView.setLayoutParams(params);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText("复制手机号");
			
			class CopyListener implements View.OnClickListener
			{
			    private Dialog mDialog=null;
			    CopyListener(Dialog dialog)
			    {
					mDialog=dialog;
				}
				
				@Override
				public void onClick(View v)
				{
					try
					{
						mDialog.dismiss();
						
						@SuppressWarnings("deprecation")
						ClipboardManager cm = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
						ClipData mClipData = ClipData.newPlainText("Label",AuthCodeHelper.getRealPhone(mActivity)); 
						cm.setPrimaryClip(mClipData);
						
						MyToastUtil.showToast(mActivity,"复制成功",screenWidth);
					}
				    catch (Exception e)
					{
						
					}	
				}
			}
			container.addView(textView);
			textView.setOnClickListener(new CopyListener(mDialog));
		    
		    mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			//设置对话框的宽
			Window w = mDialog.getWindow();
		    WindowManager.LayoutParams lp = w.getAttributes();
		    lp.width = (int) (screenWidth*1.0f);
		    lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			//5.0及以上设置透明状态栏和导航栏
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				try
				{
				    //5.0支持
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							                               | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							                               | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// The translucent navigation bar lets content draw behind it, so its height is
					// added to the bottom margin to keep the option above it.
					containerParams.setMargins(0, containerMT, 0, (navigationBarH+containerMB));
					container.setLayoutParams(containerParams);
				}
				catch(Exception e)
				{
				    
				}  
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
    	}
    	catch(Exception e)
    	{
    		
    	}
	}
    
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showVerifyShopOption()
	{  
		// Bottom dialog with one merchant verification option. Choosing it closes this dialog and
		// opens a SendLocationDialog whose result goes to MySendLocationListener.
		try
		{
			//获取选项菜单以及相关的选项
		    View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		    mView.setBackgroundResource(R.drawable.dialog_bg5);
			int containerMT=(int) (screenWidth*0.12f);
			int containerMB=(int) (screenWidth*0.15f);
			LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			LinearLayout.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			//字体大小
			float txtSize=0;
			if(MyApplication.appTxtSize==1)
			{
		    	txtSize=screenWidth*0.03f;
			}
			else if(MyApplication.appTxtSize==2)
			{
			    txtSize=screenWidth*0.033f;
			}
			else if(MyApplication.appTxtSize==3)
			{
			    txtSize=screenWidth*0.036f;
			}
			else
			{
			    txtSize=screenWidth*0.04f;
			}

			//初始化底部呼出对话框
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			int p=(int) (screenWidth*0.04f);
			TextView textView = new TextView(mActivity);  
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(0, p, 0, p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		    textView.setLayoutParams(params);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText(mActivity.getString(R.string.merchant_verify));
			
			class OptionListener implements View.OnClickListener
			{
			    private Dialog mDialog=null;
			    OptionListener(Dialog dialog)
			    {
					mDialog=dialog;
				}
				
				@Override
				public void onClick(View v)
				{
					try
					{
						mDialog.dismiss();

						//显示发送地理位置信息的对话框
						SendLocationDialog mSendLocationDialog=new SendLocationDialog(mActivity);
						mSendLocationDialog.setConfirmWordString("确定");
						//设置发送地理位置信息的监听器
						mSendLocationDialog.setSendLocationListener(new MySendLocationListener());
						//显示
						mSendLocationDialog.showDialog();
					}
				    catch (Exception e)
					{
						
					}	
				}
			}
			container.addView(textView);
			textView.setOnClickListener(new OptionListener(mDialog));
		    
		    mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			//设置对话框的宽
			Window w = mDialog.getWindow();
		    WindowManager.LayoutParams lp = w.getAttributes();
		    lp.width = (int) (screenWidth*1.0f);
		    lp.gravity = Gravity.BOTTOM; 
			w.setAttributes(lp);
			//5.0及以上设置透明状态栏和导航栏
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
				try
				{
				    //5.0支持
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(android.graphics.Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							                               | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							                               | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, (navigationBarH+containerMB));
					container.setLayoutParams(containerParams);
				}
				catch(Exception e)
				{
				    
				}  
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}
		catch(Exception e)
		{
			
		}
	}
	
	//请求我的资金信息
	private void clickMyMoney()
	{
		// Without a network connection only a toast is shown; with one, requestLock lets a single
		// GetMyMoneyInfoRunnable run at a time.
		if(MyNetWorkUtil.isNetworkAvailable(mActivity))
		{
			if(!requestLock)
			{
				requestLock=true;
				new Thread(new GetMyMoneyInfoRunnable()).start();
			}
		}
		else
		{
            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
		}
	}
	
	/**
	 * Only MSG_ICON, the small round icon from mBmpIcon, is handled. Other codes are ignored.
	 */
	private void handlerMyCmnySubView(Message msg)
	{
		switch (msg.what)
		{
		   //处理用户自身头像
		   case MSG_ICON:
			 try
			 {
				//设置圆角位图
				Bitmap roundIcon=MyBitmapUtil.getRoundIcon(mBmpIcon,mImgvwMyUserIconL);
				// mBmpIcon is read when the message is handled, so whatever the worker stored last
				// is what gets shown.
				mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(roundIcon, mActivity));
			 }
			 catch(Exception e)
			 {
				 
			 }
			 break;
		   default:
		       break;
		}
	}
	
	/**
	 * Holds animLock for the 222 ms background fade when the big icon opens.
	 */
	private class ShowBigIconAnimatorListener implements Animator.AnimatorListener
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
			animLock=true;
		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			animLock=false;
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
			
		}

		@Override
		public void onAnimationRepeat(Animator animation)
		{
			
		}
	}
	
	//按宽度缩小位图，不放大
	private Bitmap scaleIconBitmap(Bitmap b,int width)
    {
    	// Only ever shrinks: a 1080-wide bitmap asked for 540 gets scale 0.5, while a target wider
    	// than the bitmap returns a mutable copy at its original size.
    	float scaleWidth=((float)width) / (b.getWidth());
		Bitmap bb;
		if(scaleWidth<1)
		{
			Matrix m = new Matrix();
			m.setScale(scaleWidth,scaleWidth);
			bb=Bitmap.createBitmap(b,0,0,b.getWidth(),b.getHeight(),m,true);
		}
		else
		{
			bb=b.copy(b.getConfig(), true);
		}
		return bb; 
    }
	
	/**
	 * Applies icon results from the loader thread: MSG_BIG_ICON is the full icon, MSG_BLUR_BIG_ICON
	 * the blurred one. Nothing happens once the overlay is closed.
	 */
	private void handleMyBigIcon(Message msg,ImageView mIconBigImg,RelativeLayout mView,int imgVwMT)
	{
		try
		{	
			// Results that arrive after the overlay has been closed are dropped. The zoom touch
			// listener is rebuilt with the height-to-width ratio of whichever bitmap is now shown,
			// so gestures match that image's shape.
			if(showBigIcon)
			{
				switch (msg.what)
				{
				   case MSG_BIG_ICON:
					   // The fade-in plays only if nothing was showing yet; when the blurred image
					   // is already on screen the sharp one replaces it without a fade.
					   boolean imgAnim=mIconBigImg.getDrawable()==null;
					   mIconBigImg.setImageBitmap(mBmpBigIcon);
					   //图标动画
					   if(imgAnim)
					   {
						   ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mIconBigImg.getDrawable(), "alpha", 0,255);
						   objectAnimator.setDuration(222);
						   objectAnimator.start();
					   }
					   //触摸事件
					   ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener((float) mBmpBigIcon.getHeight()/mBmpBigIcon.getWidth(),mIconBigImg,
							   (ViewGroup.MarginLayoutParams) mIconBigImg.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
					   mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
					   mView.setOnTouchListener(mZoomImgTouchListener);
					   break;
				   case MSG_BLUR_BIG_ICON:
					   // The blurred image replaces whatever is shown, and it is only posted by
					   // ShowBigIconRunnable when its download succeeded.
					   if(mBmpBlurBigIcon!=null)
					   {
						   boolean imgAnim_1 = mIconBigImg.getDrawable() == null;
						   mIconBigImg.setImageBitmap(mBmpBlurBigIcon);
						   ZoomImgTouchListener mZoomImgTouchListener_1=new ZoomImgTouchListener((float) mBmpBlurBigIcon.getHeight()/mBmpBlurBigIcon.getWidth(),mIconBigImg,
								   (ViewGroup.MarginLayoutParams) mIconBigImg.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
						   mZoomImgTouchListener_1.setClickListener(new MyTouchClickListener());
						   mView.setOnTouchListener(mZoomImgTouchListener_1);
						   //如果当前没有显示图标
						   if(imgAnim_1)
						   {
							   ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mIconBigImg.getDrawable(), "alpha", 0,255);
							   objectAnimator.setDuration(222);
							   objectAnimator.start();
						   }
					   }
					   break;
				   default:
				       break;
				}
			}
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Long press offers to save the full icon, while a tap or a downward slide closes the overlay;
	 * all three post to myHandler.
	 */
	private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener
	{
		@Override
		public void longClick()
		{
			myHandler.sendEmptyMessage(MSG_WHAT_SHOW_SAVE_DIALOG);
		}

		@Override
		public void click(float scaleRate,float offsetX,float offsetY)
		{
			myHandler.sendEmptyMessage(MSG_WHAT_DISMISS_DIALOG);
		}

		@Override
		public void downSlide(float offsetX,float offsetY)
		{
			myHandler.sendEmptyMessage(MSG_WHAT_DISMISS_DIALOG);
		}
	}
		
	/**
	 * Opens the zoomable overlay unless subview 4 is already active. The icon shows at once from
	 * memory or from the local full-size file, or else from the blurred bitmap, and a background
	 * download is started when no full-size icon is in memory yet. Nothing is added while animLock
	 * is set.
	 */
	private void showBigIcon()
	{
		if(mActivity.subviewFlag!=4)
		{
			showBigIcon=true;
			//初始化一个view，用于容纳大图标
			RelativeLayout mView = new RelativeLayout(mActivity);
			mView.setClickable(true);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			mView.setLayoutParams(params1);
			
			mView.setBackgroundColor(Color.parseColor("#E8E8E8"));
			//bigIconImgVw容器以及图标
			int imgVwMT=(int) (screenWidth*0.488f);
			// A square view one screen wide, placed 48.8 percent of the screen width from the top.
			bigIconImgVw = new ImageView(mActivity);
			RelativeLayout.LayoutParams bigIconImgVwParams=new RelativeLayout.LayoutParams(screenWidth,screenWidth);
			bigIconImgVwParams.setMargins(0,imgVwMT, 0, 0);
			bigIconImgVw.setLayoutParams(bigIconImgVwParams);
			bigIconImgVw.setScaleType(ImageView.ScaleType.FIT_CENTER);
			bigIconImgVw.setClickable(false);
			bigIconImgVw.setBackgroundColor(Color.TRANSPARENT);
			
			// The icon name and URL come from the locally stored user info rather than from the
			// model, so they follow the last successful upload.
			Bundle b=MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, phoneStr, phoneStr);
			final String iconUrl=b.getString("iconUrl");
			final String iconName=b.getString("iconName");
					
			mView.addView(bigIconImgVw);

			if((mMainLayout!=null)&&(mSubLayout!=null))
			{
				if(!animLock)
				{
					// Marking subview 4 here is what stops a second showBigIcon from adding
					// another overlay.
					mActivity.subviewFlag=4;

					mSubLayout.addView(mView);

					// The full-size icon is looked up on disk under the icon name plus "l" before
					// any network use.
					if(mBmpBigIcon==null)
					{
						mBmpBigIcon=HandleLocalBitmap.getLocalIconBmp(mActivity, iconName+"l", screenWidth);
					}
					if(mBmpBigIcon!=null)
					{
						bigIconImgVw.setImageBitmap(mBmpBigIcon);
						bigIconImgVw.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.big_icon_show));
						ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener((float) mBmpBigIcon.getHeight()/mBmpBigIcon.getWidth(),bigIconImgVw,
								(ViewGroup.MarginLayoutParams) bigIconImgVw.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
						mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
						mView.setOnTouchListener(mZoomImgTouchListener);
					}
					else
					{
						if(mBmpBlurBigIcon!=null)
						{
							bigIconImgVw.setImageBitmap(mBmpBlurBigIcon);
							bigIconImgVw.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.big_icon_show));
							ZoomImgTouchListener mZoomImgTouchListener=new ZoomImgTouchListener((float) mBmpBlurBigIcon.getHeight()/mBmpBlurBigIcon.getWidth(),bigIconImgVw,
									(ViewGroup.MarginLayoutParams) bigIconImgVw.getLayoutParams(),imgVwMT,0,screenWidth,screenWidth,screenWidth,mActivity);
							mZoomImgTouchListener.setClickListener(new MyTouchClickListener());
							mView.setOnTouchListener(mZoomImgTouchListener);
						}
						
						// The handler carries this overlay's views, so late download results
						// update the right image view.
						MyBigIconHandler bigIconHandler=new MyBigIconHandler(bigIconImgVw,mView,imgVwMT,this);
             			new Thread(new ShowBigIconRunnable(bigIconHandler,iconName,iconUrl)).start();
					}
					
					//背景色动画
					ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mView.getBackground(), "Color",Color.parseColor("#00E8E8E8"), Color.parseColor("#E8E8E8"));
					// The grey background fades in over 222 ms while animLock blocks a dismissal.
					objectAnimator.addListener(new ShowBigIconAnimatorListener());
					objectAnimator.setDuration(222);
					objectAnimator.setEvaluator(new ArgbEvaluator());
					objectAnimator.start();
					
					mSubLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	/*
	 * set money
	 */
	private class MyChangeMoneyTxtInUsrInfoSubview implements ChangeMoneyTxtInUsrInfoSubview{
		/**
		 * Keeps the on-screen amount and the model in step after the withdraw dialog reports a new
		 * balance.
		 */
		@Override
		public void setMoney(float m){
			setMoneyText(m);
			mMyCommunityItemInfo.setMoney(m);
		}
	}
	
	
	/**
	 * Option 0 opens the album and option 1 the camera; both only dismiss the option dialog once
	 * the needed permission is already granted.
	 */
	private class SelectImageSourceListener implements View.OnClickListener{
		int pos;
		Dialog mDialog;
		SelectImageSourceListener(int pos,Dialog d){
			this.pos = pos;
			this.mDialog = d;
		}
		
		@Override
		public void onClick(View arg0) {
			try {
				switch (pos) {
				case 0:
					intentToAlbum(mDialog);
					break;
				case 1:
					intentToCamera(mDialog);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	
	/*
	 * camera
	 */
	private void intentToCamera(final Dialog mDialog){
		try {
			if(!PermissionsUtil.ifCameraPermissionGranted(mActivity)){
				// Without camera permission this only asks for it, under its request code, and
				// leaves the option dialog open. The user has to tap again once permission is
				// granted.
				PermissionsUtil.requestCameraPermission(mActivity, PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS, screenWidth);
			}else{
				if(mDialog!=null){
					mDialog.dismiss();
				}
				// The photo is written to a fixed file in the app's pictures directory, the same
				// path getCameraOrAlbumBitmap reads for flag 1.
				Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				mFilePhoto = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/.memoryCamera.png");
				Uri uri;
				// From Android N on, a file URI cannot be handed to another app, so a FileProvider
				// content URI is used and read permission granted.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(mActivity, "com.melvitro.memory.fileprovider", mFilePhoto);
				} else {
					uri = Uri.fromFile(mFilePhoto);
				}
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				mActivity.startActivityForResult(imageCaptureIntent, 1);
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * Dismisses the album dialog with the given animation style after a 10 ms delay. If no album
	 * dialog has been created yet, the resulting exception is swallowed.
	 */
	public void dismissAlbumDialog(boolean clearDismissListener,boolean anim) {
		try {
			mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7,10);
		} catch (Exception e) {
		}
	}
	
	
	
	/*
	 * album
	 */
	private void intentToAlbum(final Dialog mDialog) {
		try {
			if(!PermissionsUtil.ifStoragePermissionGranted(mActivity)){
				// Same pattern as the camera path, with storage permission and its request code.
				PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
			}else{
				 if(mDialog!=null){
					mDialog.dismiss();
				 }
				 // The album dialog comes from the activity in single-image mode, tagged with the
				 // icon request code.
				 mAlbumDialog = mActivity.createAlbumDialog();
				 mAlbumDialog.setSimpleImgMode(true);
				 mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_ICON);
				 mAlbumDialog.showDialog();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Two-option bottom dialog for the avatar source. It shares the global isShowingDialog guard
	 * and its 333 ms reset with the introduction dialog, and it sets the navigation bar colour on
	 * open and back again on dismiss.
	 */
	private void showCameraAlbumDialog(){
		if(!MyApplication.isShowingDialog){
			MyApplication.isShowingDialog = true;
			mActivity.setNavigationBarColor(0xFFF5F5F5);
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			int containerMT = (int)(screenWidth * 0.10F);
			int containerMB = (int)(screenWidth * 0.12F);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			float txtSize = 0;
			if(MyApplication.appTxtSize == 1){
				txtSize = screenWidth*0.032F;	
			}else if(MyApplication.appTxtSize == 2){
				txtSize = screenWidth*0.034F;	
			}else if(MyApplication.appTxtSize == 3){
				txtSize = screenWidth*0.036F;	
			}else{
				txtSize = screenWidth*0.038F;	
			}
			
			
			
			// Option order matters: index 0 is the album and 1 the camera, matching
			// SelectImageSourceListener.
			for(int i=0;i<2;i++){
				int p = (int)(screenWidth*0.045F);
				TextView textView = new TextView(mActivity);
				ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
				textView.setTextColor(csl);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				switch (i) {
				case 0:
					textView.setText("相册");
					break;
				case 1:
					textView.setText("拍照");
					break;

				default:
					break;
				}
				
				textView.setOnClickListener(new SelectImageSourceListener(i,mDialog));
				container.addView(textView);
			}
			
			mDialog.setContentView(mView);
			
			class MyDismiss implements DialogInterface.OnDismissListener{
				@Override
				public void onDismiss(DialogInterface arg0) {
					mActivity.setNavigationBarColor(0xFFE8E8E8);
				}
			}
			mDialog.setOnDismissListener(new MyDismiss());
			
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (1.0F * screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			/* Timing is used to control the frequency of pop-up boxes*/
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
			 
			
		}
	}
	
	
	
	
	/*Selection of male or female*/
	private void showSelectSexDialog(){
		// Three-option bottom sheet for sex; a new dialog is built only when none exists or the
		// previous one is closed. The dividers sit 4 pixels above each row boundary, at lytH - 4
		// and 2 * lytH - 4, so the 9-pixel lines straddle the boundaries.
		if(selectSexDialog == null  || ( selectSexDialog!=null && !selectSexDialog.isShowing() )){
			mActivity.setNavigationBarColor(0xFFF5F5F5);
			int lytH = (int)(screenWidth*0.13F);
			View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_select_sex, null);
			
			
			RelativeLayout lyt1 = (RelativeLayout) mView.findViewById(R.id.dialog_select_sex_lyt1);
			RelativeLayout lyt2 = (RelativeLayout) mView.findViewById(R.id.dialog_select_sex_lyt2);
			RelativeLayout lyt3 = (RelativeLayout) mView.findViewById(R.id.dialog_select_sex_lyt3);
			
			ViewGroup.MarginLayoutParams lytParams1 = (ViewGroup.MarginLayoutParams) lyt1.getLayoutParams();
			lytParams1.height = lytH;
			lytParams1.topMargin = (int)(screenWidth*0.1F);
			
			ViewGroup.MarginLayoutParams lytParams2 = (ViewGroup.MarginLayoutParams) lyt2.getLayoutParams();
			lytParams2.height = lytH;

			ViewGroup.MarginLayoutParams lytParams3 = (ViewGroup.MarginLayoutParams) lyt3.getLayoutParams();
			lytParams3.height = lytH;
			lytParams3.bottomMargin = (int)(screenWidth*0.13F);
		
			lyt1.setLayoutParams(lytParams1);
			lyt2.setLayoutParams(lytParams2);
			lyt3.setLayoutParams(lytParams3);

			
			View mVwLine1 = mView.findViewById(R.id.dialog_select_sex_line1);
			View mVwLine2 = mView.findViewById(R.id.dialog_select_sex_line2);
			
			
			int lineMW = (int)(screenWidth*0.042F);

			ViewGroup.MarginLayoutParams mVwLineParams1 = (ViewGroup.MarginLayoutParams) mVwLine1.getLayoutParams();
			mVwLineParams1.height = 9;
			mVwLineParams1.setMargins(lineMW, lytH-4, lineMW, 0);
			mVwLine1.setLayoutParams(mVwLineParams1);
			
			ViewGroup.MarginLayoutParams mVwLineParams2 = (ViewGroup.MarginLayoutParams) mVwLine2.getLayoutParams();
			mVwLineParams2.height = 9;
			mVwLineParams2.setMargins(lineMW, lytH*2-4, lineMW, 0);
			mVwLine2.setLayoutParams(mVwLineParams2);
			
			
			Button btn1 = (Button) mView.findViewById(R.id.dialog_select_sex_btn1);
			Button btn2 = (Button) mView.findViewById(R.id.dialog_select_sex_btn2);
			Button btn3 = (Button) mView.findViewById(R.id.dialog_select_sex_btn3);
			
			
			float textSize = 0;
			if(MyApplication.appTxtSize == 1){
				textSize = screenWidth*0.031F;	
			}else if(MyApplication.appTxtSize == 2){
				textSize = screenWidth*0.033F;	
			}else if(MyApplication.appTxtSize == 3){
				textSize = screenWidth*0.036F;	
			}else{
				textSize = screenWidth*0.038F;	
			}
			
			int mDialogImgVwL1 = (int)(screenWidth*0.050F);
			int mDialogImgVwML = (int)(screenWidth*0.35F);
			int i1 = (int) (mDialogImgVwL1*1.75F+mDialogImgVwML);

			btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			btn3.setGravity(Gravity.CENTER);
			
			
			ImageView mImgVw1 = (ImageView) mView.findViewById(R.id.dialog_select_sex_imgvw1);
			ImageView mImgVw2 = (ImageView) mView.findViewById(R.id.dialog_select_sex_imgvw2);
			

			ViewGroup.MarginLayoutParams mImgVwParams1 = (ViewGroup.MarginLayoutParams) mImgVw1.getLayoutParams();
			mImgVwParams1.width = mDialogImgVwL1;
			mImgVwParams1.height = mDialogImgVwL1;
			mImgVwParams1.setMargins(mDialogImgVwML, 0, 0, 0);
			
			ViewGroup.MarginLayoutParams mImgVwParams2 = (ViewGroup.MarginLayoutParams) mImgVw2.getLayoutParams();
			mImgVwParams2.width = mDialogImgVwL1;
			mImgVwParams2.height = mDialogImgVwL1;
			mImgVwParams2.setMargins(mDialogImgVwML, 0, 0, 0);
			
			mImgVw1.setLayoutParams(mImgVwParams1);
			mImgVw2.setLayoutParams(mImgVwParams2);
			
			
			selectSexDialog = new Dialog(mActivity,R.style.bottom_dialog);
			selectSexDialog.setContentView(mView);
			class MyDismiss implements DialogInterface.OnDismissListener{
				@Override
				public void onDismiss(DialogInterface arg0) {
					mActivity.setNavigationBarColor(0xFFE8E8E8);
				}
			}
			selectSexDialog.setOnDismissListener(new MyDismiss());
			selectSexDialog.setCanceledOnTouchOutside(true);
			selectSexDialog.setCancelable(true);
			selectSexDialog.show();
			Window w = selectSexDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try{
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					lytParams3.bottomMargin = (int)(screenWidth*0.13F)+navigationBarH;
					lyt3.setLayoutParams(lytParams3);
				}
			}
			catch(Exception e){
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			
			// One listener serves all three buttons and tells them apart by id.
			MySexClickListener mySexClickListener = new MySexClickListener(selectSexDialog);
			btn1.setOnClickListener(mySexClickListener);
			btn2.setOnClickListener(mySexClickListener);
			btn3.setOnClickListener(mySexClickListener);

			
		}
	}
	
	
	
	private void dismisAlterDialog(Dialog a){
		if(a!=null){
			a.dismiss();
		}
	}
	
	
	
	/**
	 * Writes a given bitmap to disk twice: scaled to the avatar size as webp under ".usrIcon" plus
	 * imgSaveToLocalName, and at full size as PNG under the same name plus "l". The name is read
	 * when the thread runs.
	 */
	private class PutIcon2LocalRunnable implements Runnable{
		Bitmap bmp;
		PutIcon2LocalRunnable(Bitmap b){
			bmp = b;
		}
		@Override
		public void run() {
			try{
				Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(bmp, mActivity.mImgvwMyUserIconL);
				HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon"+imgSaveToLocalName, scaledBmp, Bitmap.CompressFormat.WEBP);
			
				HandleLocalBitmap.putIconBmp2Local(mActivity, bmp, imgSaveToLocalName+"l", 2, Bitmap.CompressFormat.PNG, false);
			}
			catch(Exception e){
			}
		}
	}
	
	
	/*
	 * Handles progress and result messages
	 */
	private void handleProgress(Message msg){
		try{
			// Any exception is swallowed, so a bad msg.obj type fails silently.
			switch (msg.what) {
			case PROGRESS_WAIT_VISIBLE:
				mMyProgressDialog.showProgress();
				break;

			case PROGRESS_WAIT_GONE:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
				
			case PUT_ICON_TO_LOCAL:
				// msg.obj must be the bitmap to store.
				Thread t = new Thread(new PutIcon2LocalRunnable((Bitmap) msg.obj));
				t.start();
				break;
				
			case UPLOAD_FAILED:
				mMyProgressDialog.closeProgressWithMinInterval();
				MyToastUtil.showToast(mActivity, "上传头像失败", screenWidth);
				break;
				
				
			case UPLOAD_SUCCESSFULLY:
				try{
					String iconName = (String) msg.obj;
					// The stored icon URL is built from the phone string, not from the uploaded
					// file name in msg.obj; the file name is saved as the icon name.
					String iconUrl = "https://usericons.example/"+phoneStr+"_icon.jpg";
					
					MyImageInfoHelper.setMyUserIconInfo2Local(mActivity, phoneStr, phoneStr, iconUrl, iconName);
					MyToastUtil.showToast(mActivity, "上传头像成功",screenWidth);
				
					// mBmpIcon was set by UploadIconRunnable before this message was sent; the new
					// icon then fades in over 455 ms.
					mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(mBmpIcon, mImgvwMyUserIconL),mActivity));
					ObjectAnimator objectAnimator= ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0,255);
					objectAnimator.setDuration(455);
					objectAnimator.start();
				}
				catch (Exception e) {
				}
				break;
				
			case NO_INTERNET:
				try{
					MyToastUtil.showToast(mActivity, "网络不可用",screenWidth);
					int retryCount = msg.arg1;
				}
				catch(Exception e){
				}
				break;
				
			// Closes the progress dialog, then the crop editor; hideCropLyt still does nothing if
			// an animation or filter lock is active.
			case HIDE_CROP_LYT:
				mMyProgressDialog.closeProgressWithMinInterval();
				hideCropLyt();
				break;
				
			case SHOW_TOAST:
				MyToastUtil.showToast(mActivity, (String)msg.obj,screenWidth);
				break;
				
			case UPDATE_SEX_SUCCESSFULLY:
				try{
					// When the stored icon is a default one, both big icons are recycled so the
					// next zoom view fetches them again.
					if(MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, phoneStr, phoneStr).getString("iconUrl").contains("default")){
						if(mBmpBlurBigIcon!=null){
							 mBmpBlurBigIcon.recycle();
							 mBmpBlurBigIcon = null;
						}
						if(mBmpBigIcon!=null){
							 mBmpBigIcon.recycle();
							 mBmpBigIcon = null;
						}
					}

					MyToastUtil.showToast(mActivity, "修改成功", screenWidth);
					String sexN = (String)msg.obj;
					String sexC = StringUtil.getSex(sexN);
					sexTxtVw.setText(sexC);
					MyImageInfoHelper.setMySexInfo2Local(mActivity, phoneStr, sexN, 1);
					
					mActivity.doAfterUpdateSex();
				}
				catch(Exception e){
				}
				break;
				
			case UPDATE_INTRODUCE_SUCCESSFULLY:
				try{
					MyToastUtil.showToast(mActivity, "修改成功", screenWidth);
					String i = (String)msg.obj;
					// The model, the label and the local store all receive the server-accepted
					// text, and then the edit dialog closes.
					mMyCommunityItemInfo.setIntroduce(i);
					if(i.trim().isEmpty()){
						introduceTxtVw.setText("");
					}
					else{
						introduceTxtVw.setText(i);
					}
					MyImageInfoHelper.setMyIntroduce2Local(mActivity, phoneStr, phoneStr, i);
					if(editIntroduceDialog!=null){
						editIntroduceDialog.dismiss();
					}
				}
				catch(Exception e){
				}
				break;
				
		
			case UPLOAD_FORBIDDEN:
				mMyProgressDialog.closeProgressWithMinInterval();
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.forbidden), screenWidth);
				break;
				
			case SHOW_WITHDRAW_DIALOG:
				
				// Fields filled by GetMyMoneyInfoRunnable feed the dialog. The lock is released
				// here, and the fresh balance is saved locally and shown.
				WithdrawDialog mWithdrawDialog = new WithdrawDialog(mActivity);
				mWithdrawDialog.setChangeMoneyTxtInUsrInfoSubview(new MyChangeMoneyTxtInUsrInfoSubview());
				mWithdrawDialog.setCustomerServicePhone(customerServicePhone);
				mWithdrawDialog.showDialog(moneyAvailable,withdrawLog);
				requestLock = false;
				MyImageInfoHelper.changeMyMoney(mActivity, phoneStr, phoneStr, 0, moneyAvailable);
				setMoneyText(moneyAvailable);
				break;
				
			}
		}
		catch(Exception e){
		}
	}

	/**
	 * 
	 * @param 设置钱显示
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void setMoneyText(float f) {
		try {
			// Rounds to cents before formatting: 12.345 becomes Math.round(1234.5) = 1235, which
			// is 12.35. The amount is coloured by an HTML font tag, and fromHtml with flags 0 is
			// used on N and later.
			f = Math.round(f*100)/100f;
			String moneyStr = "<font color='#ff485898'>" + StringUtil.floatTrans(f)//
					+ "</font>&nbsp;元";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					moneyTxt.setText(Html.fromHtml(moneyStr, 0));
				} else {
					moneyTxt.setText(Html.fromHtml(moneyStr));
				}
		} catch (Exception e) {
			
		}
	}
/**
 * 
 * @param 给用户的奖励
 */
	@TargetApi(Build.VERSION_CODES.N)
	private void setGiveRewadText(int f) {
		// Same coloured format as setMoneyText for a whole number; giveRewardTxt exists only when
		// the reward entrance is on.
		String moneyStr = "<font color='#ff485898'>" + f
				+ "</font>&nbsp;元";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			giveRewardTxt.setText(Html.fromHtml(moneyStr, 0));
		}else{
			giveRewardTxt.setText(Html.fromHtml(moneyStr));
		}
	}
	/**
	 * Lets WithdrawDialog push a new balance back into this screen.
	 */
	public interface ChangeMoneyTxtInUsrInfoSubview {
		void setMoney(float money);
	}
/**请求钱的信息
 * 
 */
	private class GetMyMoneyInfoRunnable implements Runnable {
		@Override
		public void run() {
			// Worker that fetches the balance, withdraw history, service phone and withdraw limit.
			// Status "2800" is the only one that opens the dialog, and every other outcome just
			// releases requestLock. MAX_WITHDRAW is written to the application-wide field before
			// the dialog is shown.
			try {
				String strUrl = "https://api.example/memory/show_my_money?"
						+ "phone=" + phoneStr + "&security="
						+ MyAppSecurityUtil.createSecurityKey(phoneStr);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll = new JSONObject(result);
				mJSONObjectAll = (JSONObject) mJSONObjectAll.get("showMyMoney");
				if ("2800".equals(mJSONObjectAll.getString("status"))) {

					moneyAvailable = (float) mJSONObjectAll
							.getDouble("moneyAvailable");
					withdrawLog = mJSONObjectAll.getJSONArray("withdrawLog");
					customerServicePhone = mJSONObjectAll
							.getString("servicePhone");
					MyApplication.MAX_WITHDRAW = mJSONObjectAll
							.getInt("maxWithdraw");
					mProgressHandler.sendEmptyMessage(SHOW_WITHDRAW_DIALOG);
				} else {
					requestLock=false;
				}
			} catch (Exception e) {
				requestLock=false;
			}
		}

	}

	/**
	 * Runs ifVerify on a worker thread for the given flag, holding this object only weakly.
	 */
	private static class IfVerifyRunnable implements Runnable {
		private WeakReference<SubViewMyInfo> reference;
		private int flag;

		public IfVerifyRunnable(SubViewMyInfo d, int flag) {
			reference=new WeakReference<SubViewMyInfo>(d);
			this.flag = flag;
		}

		@Override
		public void run() {
			reference.get().ifVerify(flag);
		}

	}
	
/**
 * 处理头像对应的模糊背景图片
 * 
 */
	private class BlurImgListener implements
			android.view.View.OnClickListener {
		/**
		 * Closes the big-icon overlay when the blurred background is tapped.
		 */
		@Override
		public void onClick(View v) {
			dissmissBigIconDialog();

		}
	}
/**
 * 
 * @param 照片部分监听
 * 
 */
	private class IconFilterBtnListener implements
			android.view.View.OnClickListener {
		/**
		 * Handles a tap on filter button position. While a filter runs, taps are ignored. Tapping
		 * the selected filter again returns to the original. Tapping another one moves the marker
		 * and then shows the original, reuses the cached sketch, or starts six piece threads; the
		 * restore button appears in every case.
		 */
		int position;

		IconFilterBtnListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			try {
				if (!filterLock) {
					if (selectedIconFilter != position) {
						setIconFilterBtnSelected(position);
						if (position == 0) {
							mCropImageView
									.setImageBitmapWithoutResetingCrop(bmp);
						} else {
							// setIconFilterBtnSelected has already stored position, so this checks
							// the newly chosen filter: filter 8 with a cached sketch skips the
							// threads.
							if (selectedIconFilter == 8
									&& sketchCopy != null) {
								mCropImageView
										.setImageBitmapWithoutResetingCrop(sketchCopy);
							} else {
								// The lock is taken before the threads start and handleFilter
								// releases it after the sixth piece.
								filterLock = true;
								for (int ii = 1; ii <= 6; ii++) {
									new Thread(new FilterRunnable(
											selectedIconFilter, ii)).start();
								}
							}
						}
					} else {
						// Same filter tapped twice: the marker returns to position 0 and the
						// unfiltered image is shown.
						setIconFilterBtnSelected(0);
						mCropImageView.setImageBitmapWithoutResetingCrop(bmp);
					}
					
					showRestoreBtn(true);
				}
			} catch (Exception e) {

			}

		}
	}
/**
 * 对切分后的各块图片应用滤镜
 * 
 */
	private class FilterRunnable implements Runnable {
		/**
		 * Filters one piece of bmp: cuts it with cutImg, runs the filter on it with a per-piece
		 * final argument that follows a different pattern for wide and tall images, stores the
		 * result back in the same subBmp field, and reports with msg.what set to the filter
		 * number.
		 */
		int filterNum = 0;
		int imgNum = 0;

		FilterRunnable(int filterNum, int imgNum) {
			super();
			this.filterNum = filterNum;
			this.imgNum = imgNum;
		}

		@Override
		public void run() {
			// Only piece 1 sends this, so filter 8 posts PROGRESS_WAIT_VISIBLE once per set of six threads.
			if (filterNum == 8 && imgNum == 1) {
				mProgressHandler.sendEmptyMessage(PROGRESS_WAIT_VISIBLE);
			}
			// bmpW and bmpH decide the layout here and in cutImg, so they must match bmp before
			// the threads start.
			cutImg(imgNum, filterNum);
			if (bmpW > bmpH) {
				switch (imgNum) {
				case 1:
					subBmp1 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp1, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 2:
					subBmp2 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp2, filterNum,
									defaultRateOfFilter(filterNum), mActivity,2);
					break;
				case 3:
					subBmp3 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp3, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 4:
					subBmp4 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp4, filterNum,
									defaultRateOfFilter(filterNum), mActivity,3);
					break;
				case 5:
					subBmp5 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp5, filterNum,
									defaultRateOfFilter(filterNum), mActivity,4);
					break;
				case 6:
					subBmp6 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp6, filterNum,
									defaultRateOfFilter(filterNum), mActivity,3);
					break;
				}
			} else {
				switch (imgNum) {
				case 1:
					subBmp1 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp1, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 2:
					subBmp2 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp2, filterNum,
									defaultRateOfFilter(filterNum), mActivity,2);
					break;
				case 3:
					subBmp3 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp3, filterNum,
									defaultRateOfFilter(filterNum), mActivity,3);
					break;
				case 4:
					subBmp4 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp4, filterNum,
									defaultRateOfFilter(filterNum), mActivity,4);
					break;
				case 5:
					subBmp5 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp5, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 6:
					subBmp6 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp6, filterNum,
									defaultRateOfFilter(filterNum), mActivity,2);
					break;
				}

			}
			// Sent even if cutting or filtering failed, so handleFilter still counts six messages.
			mFilterHandler.sendEmptyMessage(filterNum);
			
		}
	}

	/**
	 * A location with an empty POI id is ignored; otherwise the shop verification dialog opens
	 * after 188 ms, posted through myHandler so it runs on the looper thread once the location
	 * dialog has closed.
	 */
	private class MySendLocationListener implements SendLocationDialog.SendLocationListener {
		@Override
		public void sendLocation(final double lat, final double lon, final String title, final String adress, final String poiIdGaode, final String province, final String city) {
			if(!poiIdGaode.isEmpty()) {
				myHandler.postDelayed(new MyRunnable(lat, lon, title, adress, poiIdGaode, province, city), 188);
			}
		}
		
		class MyRunnable implements Runnable {
			private double lat, lon;
			private String title, adress, poiIdGaode, province, city;

			MyRunnable(double lat, double lon, String title, String adress, String poiIdGaode, String province, String city) {
				this.lat = lat; 
				this.lon = lon; 
				this.title = title; 
				this.adress = adress; 
				this.poiIdGaode = poiIdGaode; 
				this.province = province; 
				this.city = city;
			}
			
			@Override
			public void run() {
				VerifyShopDialog mRecommendPoiDialog = new VerifyShopDialog(mActivity);
				mRecommendPoiDialog.setParams(lat, lon, title, adress, poiIdGaode, province, city);
				mRecommendPoiDialog.showDialog();
			}
		}
	}

	private class WaitForBlurImgRunnable implements Runnable {
		@Override
		public void run() {
			// Waits up to about one second for the blurred icon
			for(int i = 0; i < 20; ++i) {
				if(mBmpBlurBigIcon != null) {
					break;
				}
				try {
					Thread.sleep(50);
				} catch (Exception e) {}
			}
			// MSG_WHAT_CLICK_ICON is sent only if the blurred icon arrived within the wait. Otherwise the
			// tap has no effect.
			if(mBmpBlurBigIcon != null) {
				myHandler.sendEmptyMessage(MSG_WHAT_CLICK_ICON);
			}
		}
	}
	
	/**
	 * Routes every click on the profile and crop editor by view id. Editor actions check
	 * filterLock first so the bitmaps are not changed while filter threads read them.
	 */
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.commty_subview_setmyinfo_btn_logout:
				mActivity.showExitDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_title_back:
				mActivity.hideSubView();
				mActivity.updateListViewData5InUIThread(true, false);
				break;
				
			case R.id.commty_subview_setmyinfo_imgvw_content_edit_icon:
				// The avatar tap works only once the small icon is loaded. A local full-size file
				// opens the overlay at once. With neither big bitmap in memory, up to one second
				// is spent waiting for the blurred one. Otherwise the overlay opens with what is
				// in memory.
				if(mBmpIcon != null) {
					Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, phoneStr, phoneStr);
					String iconName = b.getString("iconName");
					
					if(HandleLocalBitmap.localIconBigImgExists(mActivity, iconName + "l")) {
						showBigIcon();
					} else if(mBmpBlurBigIcon == null && mBmpBigIcon == null) {
						Thread mThread = new Thread(new WaitForBlurImgRunnable());
						mThread.start();
					} else {
						showBigIcon();
					}
				}
				break;
				
			case R.id.commty_subview_setmyinfo_txtvw_content_edit_icon:
				showCameraAlbumDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_give_reward_btn:
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.level_explaination), screenWidth);
				break;
				
			case R.id.commty_subview_setmyinfo_txtvw_content_phone:
				showCopyPhoneDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_sex:
				// Sex changes go through the verification check first, with flag 1; the dialog
				// appears only from hanleMy's MSG_SHOW_MODIFY_SEX_DIALOG case.
				if(!getServerInfo) {
					getServerInfo = true;
					Thread mThread = new Thread(new IfVerifyRunnable(SubViewMyInfo.this, 1));
					mThread.start();
				}
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_nickname:
				showEditNickNameDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_address:
				// The address dialog starts from the text shown, and MyUpdateAddressListener
				// writes the result back.
				EditMyAddressDialog mEditMyAddress = new EditMyAddressDialog(mActivity, screenWidth, addressTxtVw.getText().toString());
				mEditMyAddress.setUpdateListener(new MyUpdateAddressListener());
				mEditMyAddress.showEditLocationDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_introduce:
				showEditIntroduceDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_verify_lyt:
				if(!getServerInfo) {
					getServerInfo = true;
					Thread mThread = new Thread(new IfVerifyRunnable(SubViewMyInfo.this, 2));
					mThread.start();
				}
				break;
				

			case R.id.commty_subview_setmyinfo_verify_shop_lyt:
				showVerifyShopOption();
				break;
			
			case R.id.commty_subview_setmyinfo_money_btn:
				clickMyMoney();
				break;
				
			case R.id.commty_subview_crop_btn_title_back:
				hideCropLyt();
				break;
				
			case R.id.commty_subview_crop_btn_title_confirm:
				try {
					// Upload needs a network connection and no filter in progress; the rest
					// happens in UploadIconRunnable and handleProgress.
					if(!filterLock) {
						if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
							Thread mThread = new Thread(new UploadIconRunnable());
							mThread.start();
						} else {
							MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
						}
					}
				} catch (Exception e) {
				}
				break;
				
			case R.id.commty_subview_crop_rotate_btn:
				try {
					if(!filterLock) {
						// Rotates both the image on screen (which may be filtered) and the source
						// bmp by -90 degrees, then enlarges either one to a full screen width if
						// needed. For example, a 1080x1440 image turns into 1440x1080 and needs no
						// enlargement. setImageBitmap resets the crop frame, so the previews are
						// rebuilt from the centred square.
						Bitmap filteredBmp = mCropImageView.getBitmap();
						filteredBmp = MyBitmapUtil.adjustPhotoRotation(filteredBmp, -90);
						bmp = MyBitmapUtil.adjustPhotoRotation(bmp, -90);
						if(filteredBmp.getWidth() < screenWidth) {
							float rate = (float) screenWidth / filteredBmp.getWidth();
							Matrix m = new Matrix();
							m.setScale(rate, rate);
							filteredBmp = Bitmap.createBitmap(filteredBmp, 0, 0, filteredBmp.getWidth(), filteredBmp.getHeight(), m, true);
						}
						
						if(bmp.getWidth() < screenWidth) {
							float rate = (float) screenWidth / bmp.getWidth();
							Matrix m = new Matrix();
							m.setScale(rate, rate);
							bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
						}
						
						mCropImageView.setImageBitmap(filteredBmp);
						bmpW = bmp.getWidth();
						bmpH = bmp.getHeight();
						if(sketchCopy != null) {
							sketchCopy = MyBitmapUtil.adjustPhotoRotation(sketchCopy, -90);
						}
						resetFilterIconBmpAfterResetingCrop();
						showRestoreBtn(true);
					}
				} catch (Exception e) {
				}
				break;
				
			case R.id.commty_subview_crop_flip_btn:
				try {
					if(!filterLock) {
						Bitmap filteredBmp = mCropImageView.getBitmap();
						// Flipping keeps the crop frame, so the previews are rebuilt from the
						// current frame instead.
						filteredBmp = MyBitmapUtil.flip1(filteredBmp);
						mCropImageView.setImageBitmapWithoutResetingCrop(filteredBmp);
						bmp = MyBitmapUtil.flip1(bmp);
						bmpW = bmp.getWidth();
						bmpH = bmp.getHeight();
						if(sketchCopy != null) {
							sketchCopy = MyBitmapUtil.flip1(sketchCopy);
						}
						resetFilterIconBmpWithoutResetingCrop();
						showRestoreBtn(true);
					}
				} catch (Exception e) {
				}
				
				break;

			case R.id.commty_subview_crop_restore_btn:
				try {
					if(!filterLock) {
						// A fresh copy of the backup becomes bmp so the backup itself stays
						// untouched for later restores; the sketch cache is dropped because it no
						// longer matches.
						bmp = bmpBackup.copy(bmpBackup.getConfig(), true);
						bmpW = bmp.getWidth();
						bmpH = bmp.getHeight();
						if(sketchCopy != null) {
							sketchCopy.recycle();
							sketchCopy = null;
						}
						mCropImageView.setImageBitmap(bmp);
						resetFilterIconBmpAfterResetingCrop();
						setIconFilterBtnSelected(0);
						showRestoreBtn(false);
					}
				} catch (Exception e) {
				}
				
				break;
			}
		}
	}
	
	/**
	 * Downloads the small avatar at mImgvwMyUserIconL square as webp. On success it posts MSG_ICON
	 * before writing the file, so the icon appears without waiting for the disk; only that fetched
	 * icon is cached. If the download fails, a default icon is fetched and shown but not cached.
	 */
	private class MyUsrIconSubViewRunnable implements Runnable {
		MyUsrIconSubViewRunnable(String in, String url) {
			iconName = in;
			newIconUrl = url;
		}
		
		String iconName, newIconUrl;
		@Override
		public void run() {
			try {
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					String iconUrl = (newIconUrl + "@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100");
					mBmpIcon = GetDataFromServer.getImageFromServer(iconUrl, mImgvwMyUserIconL);
					if(mBmpIcon != null) {	
						Message msg = new Message();
						msg.what = MSG_ICON;
						mMyCmnySubViewHandler.sendMessage(msg);
						// MSG_ICON is posted before the file write, so the icon can show without
						// waiting for disk. Only a fetched user icon is cached under ".usrIcon"
						// plus its name.
						HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmpIcon, Bitmap.CompressFormat.WEBP);
					} else {
						String defaultIconUrl = "http://cdn.app.example/default_icons/default_1.jpg" + "@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100";
						mBmpIcon = GetDataFromServer.getImageFromServer(defaultIconUrl, mImgvwMyUserIconL);
						if(mBmpIcon != null) {	
							Message msg = new Message();
							msg.what = MSG_ICON;
							mMyCmnySubViewHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Shows the new address text, confirms with a toast and stores province and city locally.
	 */
	private class MyUpdateAddressListener implements EditMyAddressDialog.UpdateListener {
		@Override
		public void finish(String address, String province, String city) {
			addressTxtVw.setText(address);
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.update_successfully), screenWidth);
			MyImageInfoHelper.setMyProAndCity2Local(mActivity, phoneStr, phoneStr, province, city);
		}
	}
	
	/**
	 * Each button compares the shown sex text with its own code's text. The same choice just
	 * closes the dialog. A different one starts UpdateSexRunnable and closes the dialog at once.
	 * Without a network connection only a toast appears and the dialog stays open.
	 */
	private class MySexClickListener implements android.view.View.OnClickListener {
		Dialog mAlertDialog;
		MySexClickListener(Dialog dialog) {
			mAlertDialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_select_sex_btn1:
				if(StringUtil.getSex("1").equals(sexTxtVw.getText().toString())) {
					dismisAlterDialog(mAlertDialog);
				} else {
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread2 = new Thread(new UpdateSexRunnable("1"));
						mThread2.start();
						dismisAlterDialog(mAlertDialog);
					} else {
						MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
					}
				}
				break;
			case R.id.dialog_select_sex_btn2:
				if(StringUtil.getSex("2").equals(sexTxtVw.getText().toString())) {
					dismisAlterDialog(mAlertDialog);
				} else {
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread2 = new Thread(new UpdateSexRunnable("2"));
						mThread2.start();
						dismisAlterDialog(mAlertDialog);
					} else {
						MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
					}
				}
				break;
			case R.id.dialog_select_sex_btn3:
				if(StringUtil.getSex("3").equals(sexTxtVw.getText().toString())) {
					dismisAlterDialog(mAlertDialog);
				} else {
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread2 = new Thread(new UpdateSexRunnable("3"));
						mThread2.start();
						dismisAlterDialog(mAlertDialog);
					} else {
						MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Downloads the overlay images on a worker thread. The blurred one is fetched only if missing,
	 * then the full-size one, each posted to the overlay's handler. The full-size one is also
	 * saved to disk under the icon name plus "l". Without a network connection only the
	 * NO_INTERNET toast is posted, with arg1 set to 1.
	 */
	private class ShowBigIconRunnable implements Runnable {
		private MyBigIconHandler mHandler;
		private String iconName;
		private String iconUrl;
		
		ShowBigIconRunnable(MyBigIconHandler h, String n, String url) {
			mHandler = h;
			iconName = n;
			iconUrl = url;
		}
		
		public void run() {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				try {
					String urlPng = iconUrl;
					int maxLen;
					if (mBmpBlurBigIcon == null) {
						String urlBlur = iconUrl 
								+ "?x-bce-process=image/resize,m_fill,w_" + screenWidth + ",h_" + screenWidth 
								+ ",limit_1/quality,Q_50/format,f_" + "webp";
						
						mBmpBlurBigIcon = GetDataFromServer.getImageFromServer(urlBlur, screenWidth);
						urlBlur = null;
						if (mBmpBlurBigIcon != null) {
			    			Message message = new Message();
			    			message.what = MSG_BLUR_BIG_ICON; 
			    			mHandler.sendMessage(message);
			    		}
					}
					// The full-size request is 1.35 screen widths on a side, capped at
					// ICON_MAX_LENGTH: 1080 gives 1458, while 1440 gives 1944, which is capped to
					// 1600.
					maxLen = Math.min((int)((float)screenWidth * 1.35f), ICON_MAX_LENGTH);  
					urlPng = iconUrl 
							+ "?x-bce-process=image/resize,m_fill,w_" + maxLen + ",h_" + maxLen 
							+ ",limit_1/quality,Q_85/format,f_" + "jpg";
					
					mBmpBigIcon = GetDataFromServer.getImageFromServer(urlPng, maxLen);
					urlPng = null;
					if (mBmpBigIcon != null) {
						Message msg = new Message();
						msg.what = MSG_BIG_ICON; 
						mHandler.sendMessage(msg);
						HandleLocalBitmap.putIconBmp2Local(mActivity, 
				    			mBmpBigIcon, 
				    			iconName + "l", 
								2, 
								Bitmap.CompressFormat.PNG,
								false);
					}
				} catch(Exception e) {}
			} else { 
				Message msg = new Message();   
            	msg.what = NO_INTERNET;  
            	msg.arg1 = 1;
                mProgressHandler.sendMessage(msg);  
			}
		}
	}
	
	/**
	 * Sets animLock and subview 4 while a show animation runs, and hides the main layout once it
	 * ends.
	 */
	private class ShowBigIconAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
            mActivity.subviewFlag = 4;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mMainLayout.setVisibility(View.INVISIBLE);	
            animLock = false;
		}
		
	}
	
	/**
	 * Uploads the cropped avatar on a worker thread and reports through mProgressHandler. It shows
	 * progress and drops both cached big icons. Then it fetches storage credentials and a time
	 * string, shrinks the crop to the pixel limit, and puts it in the bucket as JPEG. Finally it
	 * registers the new file with the app server and, on success, caches it locally.
	 */
	private class UploadIconRunnable implements Runnable {
		
		public void run() {
			ByteArrayOutputStream output = null;
			try {
				mProgressHandler.sendEmptyMessage(PROGRESS_WAIT_VISIBLE);
				
				if (mBmpBlurBigIcon != null) {
					mBmpBlurBigIcon.recycle();
					mBmpBlurBigIcon = null;
				}
				
				if (mBmpBigIcon != null) {
					mBmpBigIcon.recycle();
					mBmpBigIcon = null;
				}
				
				String time = null;
				String ACCESS_KEY_ID = "";
		        String SECRET_ACCESS_KEY = "";   
		        
				// An empty time string, a missing field or a network error counts as a credentials
				// failure: the upload stops with a failure toast and the editor closes.
				try {
					String requestURL = "https://memoryapp.example/memory/baiduyunkey";
					String result = GetDataFromServer.getAesStringFromServer(requestURL);
					requestURL = null;
					
					JSONObject mJSONObject = new JSONObject(result);
					result = null;
					JSONObject mJSONObjectAll = (JSONObject)mJSONObject.get("baiduyun");
					mJSONObject = null;
					
					ACCESS_KEY_ID = mJSONObjectAll.getString("ACCESS_KEY_ID");
			        SECRET_ACCESS_KEY = mJSONObjectAll.getString("SECRET_ACCESS_KEY"); 
			        time = mJSONObjectAll.getString("time");
					if (time.isEmpty()) {
						throw new Exception();
					}
					mJSONObjectAll = null;
				} catch(Exception e) {
					mProgressHandler.sendEmptyMessage(UPLOAD_FAILED);
					mProgressHandler.sendEmptyMessage(HIDE_CROP_LYT);
					return;
				}
				
				Bitmap b = mCropImageView.getCroppedImage();
				String fileName = null;
				Bitmap myBitmap;
				
				// shrink the cropped image if it has more pixels than the upload limit
				if (b.getWidth() * b.getHeight() > MyApplication.MAX_UPLOAD_IMG_SIZE) {
					// The scale is the square root of the pixel ratio so both sides shrink
					// equally: with a limit of 1,000,000 pixels a 2000x2000 crop gets rate 0.5 and
					// becomes 1000x1000.
					float rate = (float)Math.sqrt((double)MyApplication.MAX_UPLOAD_IMG_SIZE/(b.getWidth() * b.getHeight()));
					Matrix matrix = new Matrix();
					matrix.setScale(rate, rate);
					myBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					b.recycle();
					b = null;
				} else {
					myBitmap = b;
				} 
				
				// The object name combines the phone, "_icon_" and the server time string, so each
				// upload gets a new name.
				fileName = phoneStr 
						+ "_icon_" 
						+ time
						+ ".jpg";
				time = null;
				
				output = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
				BosClient bosClient =  mSaveImageUtil.createBosClient("gz.bcebos.com",
		        		ACCESS_KEY_ID,
		                SECRET_ACCESS_KEY);
				mSaveImageUtil.putObject(bosClient, fileName, output.toByteArray(), "mmticon");
				bosClient = null;
				mSaveImageUtil = null;
				ACCESS_KEY_ID = null;
				SECRET_ACCESS_KEY = null;
				
				String resultStr = new PostImageToServer().postMyIcon(phoneStr, fileName, "https://mmticon.cdn.bcebos.com/" + fileName, mActivity.getLatitude(), mActivity.getLongitude());
	            // "7000" is the only status that updates the local icon. mBmpIcon is set before
	            // UPLOAD_SUCCESSFULLY is sent because that handler draws it, and the files are
	            // written after the messages.
	            if ("7000".equals(resultStr)) {
	            	imgSaveToLocalName = "." + fileName;
	            	fileName = null;
	            	mBmpIcon = MyBitmapUtil.scaleBitmap(myBitmap, mImgvwMyUserIconL);
	            	
	            	Message msg4 = new Message();
    		        msg4.what = UPLOAD_SUCCESSFULLY;  
    		        msg4.obj = imgSaveToLocalName;  
    		    	mProgressHandler.sendMessage(msg4);
    		    	mProgressHandler.sendEmptyMessage(HIDE_CROP_LYT);  
    		    	
    		    	HandleLocalBitmap.writeImgFile(mActivity, 
    	            		".usrIcon" + imgSaveToLocalName,
    	            		mBmpIcon,
    	            		Bitmap.CompressFormat.WEBP);
    	            
    	            HandleLocalBitmap.putIconBmp2Local(mActivity, 
    	            		myBitmap, 
    	            		imgSaveToLocalName + "l", 
    	            		2, 
    	            		Bitmap.CompressFormat.PNG,
    	            		false);
    	            // The uploaded bitmap becomes the in-memory full-size icon for the next zoom
    	            // view.
    	            mBmpBigIcon = myBitmap;
    	            myBitmap = null;
					
	            } else if ("7010".equals(resultStr)) {
	            	// This branch and the generic failure below keep the editor open; only a
	            	// thrown exception closes it.
	            	mProgressHandler.sendEmptyMessage(UPLOAD_FORBIDDEN);
	            } else {
	            	mProgressHandler.sendEmptyMessage(UPLOAD_FAILED);
	            }
			} catch (Exception e) {
				mProgressHandler.sendEmptyMessage(UPLOAD_FAILED);
				mProgressHandler.sendEmptyMessage(HIDE_CROP_LYT);
			} finally {
				if(output != null) {
					try {
						output.close();
						output = null;
					} catch (Exception e2) {}
				}
			}
        }
    }
	
	/**
	 * Long-press handler that offers to save mBmpBigIcon and returns false, leaving the event
	 * unconsumed, when there is no full-size icon.
	 */
	private class SaveBigIconLongListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (mBmpBigIcon != null) {
				int mCurrentHeight = (int)((float)screenWidth * 0.823f) - statusBarHeight;
				ShowSaveDialog showSaveDialog = new ShowSaveDialog(
						mActivity, 
						screenWidth, 
						mBmpBigIcon,
						navigationBarH);
				showSaveDialog.showSaveDialog(false);
				showSaveDialog = null;
				return true;
			} else {
				return false;
			}
		}
		
	}
	
	/**
	 * Sends the sex code with flag 2 on a worker thread. The reply "1100" is the only success and
	 * carries the code back in UPDATE_SEX_SUCCESSFULLY; any other reply or exception shows the
	 * modify-failed toast. An extra nogroup parameter is added when the PhoneSystemUtil check
	 * returns true.
	 */
	private class UpdateSexRunnable implements Runnable {
		String sexString;
		
		UpdateSexRunnable(String s) {
			sexString = s;
		}
		
		public void run() {
			try {
				String updateMyInfoSuccessfully = "1100";
		        String strUrl = "https://memoryapp.example/memory/update_my_info?phone="
						+ phoneStr
						+ "&" + "security" + "="
						+ MyAppSecurityUtil.createSecurityKey(phoneStr)
						+ "&" + "flag" + "="
						+ 2
						+ "&" + "sex" + "="
						+ sexString
						+ ((PhoneSystemUtil.isVivoOppoDefaultTrue()) ? "&nogroup=1" : "");
		        
		        String result = GetDataFromServer.getAesStringFromServer(strUrl);
		        strUrl = null;
				if (result.equals(updateMyInfoSuccessfully)) {
		        	Message msg = new Message();
					msg.what = UPDATE_SEX_SUCCESSFULLY; 
					msg.obj = sexString;
		        	mProgressHandler.sendMessage(msg);  
				} else {
					Message msg= new Message();
				    msg.what = SHOW_TOAST;
					msg.obj = mActivity.getString(R.string.modify_failed);
				    mProgressHandler.sendMessage(msg);
				}
			} catch(Exception e) {
				Message msg= new Message();
			    msg.what = SHOW_TOAST;
				msg.obj = mActivity.getString(R.string.modify_failed);
			    mProgressHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Cleans up the entered introduction before comparing or sending it. Text caught by the word
	 * check is rejected with a toast and the dialog stays open. Unchanged text just closes the
	 * dialog, and changed text is sent on a worker thread that closes the dialog only after the
	 * server accepts it.
	 */
	private class UpdateIntroduceListener implements View.OnClickListener {
		
		@Override
		public void onClick(View vv) {
			try {
				editedIntroduceStr = StringUtil.removeExtraEnterAndSpace(editIntroduceTxt.getText().toString().trim());
				
				// The word check runs on a copy without spaces, so spacing letters apart does not
				// get past it; the text sent keeps its spaces.
				String editIntroduceCompact = editedIntroduceStr.trim().replace(" ", "");
	        	if (StringUtil.isContainFuck(editIntroduceCompact)) {
	        		MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
	        	} else {
	        		if (!editedIntroduceStr.equals(mMyCommunityItemInfo.getIntroduce())) {
	        			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
	        				new Thread(new UpdateIntroduceRunnable()).start();	        				
	        			} else {
	        		        MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
	        		        return;
	        			}
	        		} else { //the introduce words are not changed
	        			if (editIntroduceDialog != null) {
	        				editIntroduceDialog.dismiss();
	        			}
	        		}
	        	}
			} catch(Exception e) {}
		}
	}
	
	/**
	 * Sends editedIntroduceStr, URL-encoded as UTF-8, with flag 4 and decode 1. "1100" is success,
	 * "1105" shows the word-limit toast, and every other reply or exception shows a failure toast.
	 */
	private class UpdateIntroduceRunnable implements Runnable {
		
		public void run() {
			try {
				String strUrl = "https://memoryapp.example/memory/update_my_info?phone="
						+ phoneStr
						+ "&" + "security" + "="
						+ MyAppSecurityUtil.createSecurityKey(phoneStr)
						+ "&" + "flag" + "="
						+ 4
						+ "&" + "intro" + "="
						+ URLEncoder.encode(editedIntroduceStr, "UTF-8")
						+ "&" + "decode" + "="
						+ 1;
		        
		        String result = GetDataFromServer.getAesStringFromServer(strUrl);
		        strUrl = null;
				if (result.equals("1100")) {
		        	Message msg = new Message();
					msg.what = UPDATE_INTRODUCE_SUCCESSFULLY; 
					msg.obj = editedIntroduceStr;
		        	mProgressHandler.sendMessage(msg);  
				} else if (result.equals("1105")) {
					Message msg= new Message();
				    msg.what = SHOW_TOAST;  
					msg.obj = mActivity.getString(R.string.limited_words);
				    mProgressHandler.sendMessage(msg);
				} else {
					Message msg= new Message();
				    msg.what = SHOW_TOAST;  
					msg.obj = "修改失败";
				    mProgressHandler.sendMessage(msg);
				}
			} catch(Exception e) {
				Message msg= new Message();
			    msg.what = SHOW_TOAST;  
				msg.obj = "修改失败";
			    mProgressHandler.sendMessage(msg);
			}
		}
	}}
