/*
 * Builds the settings screen of the community activity and runs it: the layout is inflated, every
 * size is set as a fraction of the screen width, and each row is wired to a dialog or to
 * background work. Network and disk work runs on short-lived threads. Their results come back
 * through three handlers bound to the constructing thread's looper: MyHandler for account, balance
 * and invitation results, UpdateHandler for the version check and APK download, and ClearHandler
 * for measuring and clearing the cache. Fields such as moneyNumber, sizeMB, the download flag and
 * the request guards are written by workers and read on the UI thread. getCommunityConfigView has
 * to run before any cache scan because it sets tempFilePath.
 */
package com.community.subview;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.SendLocationDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BasicConfigDialog;
import com.community.dialog.CooperationDialog;
import com.community.dialog.InvitationHintDialog;
import com.community.dialog.RecommendPoiDialog;
import com.community.dialog.RedPacketDialog;
import com.community.dialog.SelectOptionDialog;
import com.community.dialog.SetPrivacyDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.WithdrawDialog;
import com.community.other.AppConfigUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HotImgHelper;
import com.community.other.LocalDataHelper;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.TeenagerUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * The owning CommunityActivity supplies the screen metrics, the user phone and the my-info list,
 * and it receives the logout, hide-subview and re-fetch calls this class makes.
 */
public class SubViewConfig {
	
	private final int titleColor = 0xff4a4a4a;
	
	private CommunityActivity mCommunityActivity;
	/**
	 * Absolute path of the .memory folder under the app's external files directory.
	 * getCommunityConfigView sets it, and the cache scan and cache clear workers read it.
	 */
	private String tempFilePath;

	private RelativeLayout mLytTitle;
	private RelativeLayout mainLyt;
	private TextView moneyNum;
	/**
	 * Current balance, where -1 means not yet known. The balance workers write it off the UI
	 * thread and setMoneyText reads it on the UI thread, which is why it is volatile.
	 */
	private volatile float moneyNumber=-1;
	private int rewardNumber=-1;
	private String myPhone;
	
	/**
	 * Set by UpdateListener before it starts a version check and cleared in the finally block of
	 * runCheckCloudVersion, so taps made while a check is running start nothing.
	 */
	private boolean checkVersionLock = false;
	
	private TextView mBtnClear,mBtnPrivacy,mBtnAboutApp,mBtnBlacklist,basicConfigTxt,teenagerTxt,txtSizeTxt,txtSizeValue;
	private ImageView teenagerImg;
	private TextView mTxtUpdate;
	private TextView mTxtClearSize;
	
	/**
	 * Copied from the activity in the constructor. Every pixel size in this class is derived from
	 * screenWidth.
	 */
	private int mLytTitleH,screenWidth,titleMarginTop,navigationBarH;
	
	/**
	 * Connect timeout in milliseconds, used by the version check and by the APK download.
	 */
	private final int timeout = 5000;

	private ClearHandler mClearHandler;
	private UpdateHandler mUpdateHandler;
	private MyHandler myHandler;
	/**
	 * Row text size in pixels, computed once in the constructor from MyApplication.appTxtSize.
	 */
	private float itemTextSize;
	private int mImgVwUpdateL;
	
	/**
	 * Total cache size in MB, written by runMyGetTrashData. CLEAR_START compares it with 100 to
	 * decide whether to show a spinner, and CHECK_END formats it for the size label.
	 */
	private float sizeMB=0;
	
	/**
	 * Used only by runClearAccount through tryLock, so a second account-clear request made while
	 * one is running returns at once.
	 */
	private final ReentrantLock lock = new ReentrantLock();
    /**
     * Message codes for MyHandler. The numbers only need to be unique within one handler, because
     * UpdateHandler and ClearHandler reuse the same values for their own codes and each message is
     * sent to exactly one handler.
     */
    private final int MSG_CLEAR_ACCOUNT_SUCCESSFULLY = 1;
    private final int MSG_CLEAR_ACCOUNT_FAILED = 2;
    private final int MSG_GET_CUSTOMER_SERVICE = 3;
	private final int SHOW_WITHDRAW_DIALOG = 13;
    private final int MSG_MY_MONEY = 6;
	private final int MSG_SHOW_RED_PACKET = 7;
	private final int MSG_SHOW_INVITATION_HINT = 8;
	private final int MSG_SHOW_PROGRESS = 9;
	private final int MSG_HIDE_PROGRESS = 10;
	private final int MSG_GET_COOPERATION_INFO = 4;
	/**
	 * Guards the withdraw-info request. clickMyMoney sets it; the worker clears it on failure, or
	 * handleMy clears it when SHOW_WITHDRAW_DIALOG arrives.
	 */
	private boolean requestLock = false;
	/**
	 * Filled by GetMyMoneyInfoRunnable just before it posts SHOW_WITHDRAW_DIALOG, which reads both
	 * this field and customerServicePhone.
	 */
	private JSONArray withdrawLog;
	private String customerServicePhone = "";
	
	/**
	 * Message codes for UpdateHandler, handled in handlerUpdate.
	 */
	private final int NO_NEW_VIRSION = 1;
	final int NEW_VIRSION_CHECKED = 2;
	private final int UPDATE_PROGRESS = 3;
	private final int CLOSE_UPDATE_PROGRESS = 4;
	private final int SET_UPDATE_PROGRESS_FAILED = 5;
	
	private final int DOWNLOAD_ERROR = 6;
	
	/**
	 * Message codes for ClearHandler, handled in handlerClear. The cache scan sends CHECK_START
	 * and CHECK_END, and the cache clear sends CLEAR_START and CLEAR_END.
	 */
	final int CHECK_START =5;
	final int CHECK_END =6;
	final int CLEAR_START =7;
	final int CLEAR_END =8;
	
	private final int textColorGray = 0xff929292;
	
	/**
	 * The progress views and dialog are created by showDownloadProgress. clearProgressUI sets them
	 * back to null.
	 */
	private TextView progressCountTxt;
	private Dialog mDialogProgress;
	private Dialog mClearAccountDialog;

	private View mVwProgress;
	
	/**
	 * The current APK download thread. It is replaced each time a download starts or restarts.
	 */
	private Thread mThreadDownload;
	/**
	 * Written on the UI thread by the cancel button and polled by the download thread after each
	 * chunk, which is why it is volatile. Setting it to false makes the download loop stop.
	 */
	private volatile boolean mBooleanDownloadFlag = true;
	/**
	 * Chooses the meaning of the progress-dialog button: PRO_DIALOG_FLAG_CANCEL stops the running
	 * download, and PRO_DIALOG_FLAG_RE_DOWNLOAD starts it again after a failure.
	 */
	int progressDialogBtnFlag = 1;
	private final int PRO_DIALOG_FLAG_CANCEL = 1;
	private final int PRO_DIALOG_FLAG_RE_DOWNLOAD = 2;
	private MyProgressDialog mMyProgressDialog;
	
	/**
	 * The three handlers are created with the no-argument Handler constructor, so they bind to the
	 * calling thread's looper. Construct this object on the main thread so that their messages can
	 * touch views.
	 */
	public SubViewConfig(CommunityActivity activity){
		mCommunityActivity = activity;
		
		navigationBarH = activity.navigationBarH;
		screenWidth = mCommunityActivity.screenWidth;
		titleMarginTop = mCommunityActivity.titleMarginTop;
		mLytTitleH = mCommunityActivity.titleH;
		
		mUpdateHandler = new UpdateHandler(this);
		mClearHandler = new ClearHandler(this);
		myHandler = new MyHandler(this);
		
		// Maps the text-size setting 1..4 to a fraction of the width. With screenWidth 1080: 1
		// gives 34.02 px, 2 gives 36.72, 3 gives 41.04, and any other value gives 43.2.
		// ChangeTxtSizeListener repeats the same mapping.
		itemTextSize =  MyApplication.appTxtSize == 1? screenWidth * 0.0315f : (
				MyApplication.appTxtSize == 2? screenWidth * 0.034f : (
						MyApplication.appTxtSize == 3? screenWidth * 0.038f : screenWidth * 0.040f));
		mMyProgressDialog = new MyProgressDialog(mCommunityActivity,screenWidth);
		myPhone = mCommunityActivity.mUserPhone;
	}
	
	/**
	 * tempFilePath must be set before findView, because findView starts the cache scan thread and
	 * that thread reads the path.
	 */
	public View getCommunityConfigView() {
		File mFileDir = new File(mCommunityActivity.getExternalFilesDir(null), "/.memory/");
		tempFilePath = mFileDir.getAbsolutePath();
		
		View allView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.fragment_config, null, true);
		return findView(allView);
	}

	/**
	 * Looks up and sizes every row of the inflated layout, attaches one shared MyOnClickListener,
	 * and at the end starts the cache scan and balance fetch threads. It returns the same view it
	 * was given.
	 */
	private View findView(View v) {
		
		mCommunityActivity.setDialogNavigationBarColor();

		MyOnClickListener myOnClickListener = new MyOnClickListener();
		mLytTitle = (RelativeLayout) v.findViewById(R.id.config_frgmt_title);
		// The title bar height and top margin come from the activity, so this title lines up with
		// the other subviews.
		MarginLayoutParams mLytTitleParams = (MarginLayoutParams) mLytTitle.getLayoutParams();
		mLytTitleParams.height = mLytTitleH;
		mLytTitleParams.setMargins(0, titleMarginTop, 0, 0);
		mLytTitle.setLayoutParams(mLytTitleParams);
		
		float textSize2 = screenWidth * 0.028f;
		int mBackPadding = (int) (screenWidth * 0.030f);
		int mImgBtnBackW = (int) (screenWidth * 0.097f);
		ImageButton mImgBtnBack = (ImageButton) mLytTitle.findViewById(R.id.config_frgmt_title_btn_back);
		MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams) mImgBtnBack.getLayoutParams();
		mImgBtnBackParams.width = mImgBtnBackW;
		mImgBtnBack.setLayoutParams(mImgBtnBackParams);
		mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mCommunityActivity));
		mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
		mImgBtnBack.setOnClickListener(new BackListener());

		TextView mTxtTitle = (TextView) mLytTitle.findViewById(R.id.config_frgmt_title_txt);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);

		mainLyt = (RelativeLayout) v.findViewById(R.id.config_frgmt_main_lyt);

		//新版本检查模块
		int mLytUpdateH = (int) (screenWidth * 0.15f);
		// Horizontal margin for the row icons and right-hand text, about 23% of the row height.
		// With width 1080 the row is 162 px high and the margin is 37 px.
		int mLytUpdateMarginW = (int) (mLytUpdateH * 0.23f);
		int mLytUpdatePad = (int) (screenWidth * 0.03f);
		int mLytUpdateMW = (int) (screenWidth * 0.03f);
		
		RelativeLayout mLytUpdate = (RelativeLayout) mainLyt.findViewById(R.id.config_frgmt_lyt_update);
		MarginLayoutParams mLytUpdateParams = (MarginLayoutParams) mLytUpdate.getLayoutParams();
		mLytUpdateParams.height = mLytUpdateH;
		// A small negative top margin pulls the update row up by 1% of the width.
		mLytUpdateParams.setMargins(0, -(int) (screenWidth * 0.01f), 0, 0);
		mLytUpdate.setLayoutParams(mLytUpdateParams);

		mImgVwUpdateL = (int) (mLytUpdateH * 1.0f);
		ImageView mImgVwUpdate = (ImageView) mLytUpdate
				.findViewById(R.id.config_frgmt_imgvw_update);
		MarginLayoutParams mImgVwUpdateParams = (MarginLayoutParams) mImgVwUpdate.getLayoutParams();
		mImgVwUpdateParams.width = mImgVwUpdateL;
		mImgVwUpdateParams.height = mImgVwUpdateL;
		mImgVwUpdateParams.setMargins((int) (screenWidth * 0.066f), 0, 0, 0);
		mImgVwUpdate.setLayoutParams(mImgVwUpdateParams);
		mImgVwUpdate.setImageResource(R.drawable.about_app_logo);
		mImgVwUpdate.setPadding((int) (screenWidth * 0f), (int) (screenWidth * 0.01f), 0, 0);
		mImgVwUpdate.setAlpha(0.88f);

		mTxtUpdate = (TextView) mLytUpdate.findViewById(R.id.config_frgmt_txt_update);
		mTxtUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mTxtUpdate.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);

		TextView mBtnUpdate = (TextView) mLytUpdate
				.findViewById(R.id.config_frgmt_imgbtn_update);
		int mBtnUpdatePW = (int) (screenWidth * 0.025f);
		int mBtnUpdatePH = (int) (screenWidth * 0.018f);
		MarginLayoutParams mBtnUpdateParams = (MarginLayoutParams) mBtnUpdate.getLayoutParams();
		mBtnUpdateParams.setMargins(0, 0, (int)(screenWidth*0.06f), 0);
		mBtnUpdate.setLayoutParams(mBtnUpdateParams);
		mBtnUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
		mBtnUpdate.setOnClickListener(new UpdateListener());
		
		int pushFlagVwL = (int)(screenWidth * 0.026f);
		int pushFlagVwMR = (int)(screenWidth * 0.074f);
		int pushFlagVwMT = (int)(screenWidth * 0.072f);
		View updateFlag = mLytUpdate.findViewById(R.id.config_frgmt_update_push_flag);
		MarginLayoutParams flagParams = (MarginLayoutParams) updateFlag.getLayoutParams();
		flagParams.width = pushFlagVwL;
		flagParams.height = pushFlagVwL;
		flagParams.setMargins(0, 0, pushFlagVwMR, 0);
		updateFlag.setLayoutParams(flagParams);
		// Compares the latest version stored locally with the running VERSION_CODE. When a newer
		// version is known, the button gets extra right padding so that the flag dot does not
		// cover its text.
		int latestVersion = LocalDataHelper.getLatestVersion(mCommunityActivity);
		if(latestVersion > MyApplication.VERSION_CODE){
			updateFlag.setVisibility(View.VISIBLE);
			mBtnUpdate.setPadding(mBtnUpdatePW, mBtnUpdatePH, (int)(screenWidth*0.046f), mBtnUpdatePH);
		}else{
			updateFlag.setVisibility(View.INVISIBLE);
			mBtnUpdate.setPadding(mBtnUpdatePW, mBtnUpdatePH, mBtnUpdatePW, mBtnUpdatePH);
		}
		
		// Both views are hidden whatever the comparison above decided, so the update row shows
		// neither the button nor the dot. The padding chosen above stays applied.
		mBtnUpdate.setVisibility(View.INVISIBLE);
		updateFlag.setVisibility(View.INVISIBLE);
		
		//我的金币余额模块
		RelativeLayout moneyContainer = (RelativeLayout) v.findViewById(R.id.commty_config_money_lyt);
		MarginLayoutParams moneyContainerParams = (MarginLayoutParams) moneyContainer.getLayoutParams();
		moneyContainerParams.setMargins(mLytUpdateMW, (int)(screenWidth*0.028f), mLytUpdateMW, 0);
		moneyContainer.setLayoutParams(moneyContainerParams);
		
		int moneyInnerContainerMH = (int) (screenWidth * 0.022f);
		LinearLayout moneyInnerContainer = (LinearLayout) moneyContainer.findViewById(R.id.commty_config_money_inner_lyt);
		// moneyNum is bound only inside this branch. When REWARD_IMG_ENTRANCE is false the
		// container is removed, and later setMoneyText calls end in its catch block.
		if (MyApplication.REWARD_IMG_ENTRANCE) {
			MarginLayoutParams moneyInnerContainerParams = (MarginLayoutParams) moneyInnerContainer.getLayoutParams();
			moneyInnerContainerParams.setMargins(0, moneyInnerContainerMH, 0, moneyInnerContainerMH);
			moneyInnerContainer.setLayoutParams(moneyInnerContainerParams);

			int mBtnLogoutMW = (int) (screenWidth * 0.07f);
			int itemLytHeight = (int) (screenWidth * 0.115f);
			int moneyNumMR = (int) (screenWidth * 0.106f);
			int moneyTxtMR = (int) (screenWidth * 0.066f);

			RelativeLayout moneyLyt = (RelativeLayout) moneyContainer.findViewById(R.id.commty_config_my_money_lyt);
			MarginLayoutParams moneyLytParams = (MarginLayoutParams) moneyLyt.getLayoutParams();
			moneyLytParams.height = itemLytHeight;
			moneyLyt.setLayoutParams(moneyLytParams);

			int moneyImgvwH = (int) (itemLytHeight * 0.55f);
			int moneyImgvwW = (int) (moneyImgvwH * 0.73f);
			TextView moneyBtn = (TextView) moneyLyt.findViewById(R.id.commty_config_my_money_btn);
			moneyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
			// The left padding covers the icon margin plus the icon width, so the button text
			// starts to the right of the coin image.
			moneyBtn.setPadding((int) (screenWidth * 0.095f) + moneyImgvwW, 0, 0, 0);
			moneyBtn.setOnClickListener(myOnClickListener);

			ImageView moneyImgvw = (ImageView) moneyLyt.findViewById(R.id.commty_config_my_money_imgvw);
			MarginLayoutParams moneyImgvwParams = (MarginLayoutParams) moneyImgvw.getLayoutParams();
			moneyImgvwParams.height = moneyImgvwH;
			moneyImgvwParams.width = moneyImgvwW;
			moneyImgvwParams.setMargins(mBtnLogoutMW, 0, 0, 0);
			moneyImgvw.setLayoutParams(moneyImgvwParams);
			moneyImgvw.setAlpha(0.7f);

			moneyNum = (TextView) moneyLyt.findViewById(R.id.commty_config_my_money_num);
			moneyNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
			moneyNum.setPadding(0, 0, moneyNumMR, 0);
			moneyNum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			TextView moneyTxt = (TextView) moneyLyt.findViewById(R.id.commty_config_my_money_txtvw);
			moneyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
			moneyTxt.setPadding(0, 0, moneyTxtMR, 0);
		}else{
			moneyInnerContainer.setVisibility(View.GONE);
		}
		
		RelativeLayout giveRewardLyt = (RelativeLayout) moneyContainer.findViewById(R.id.commty_config_give_reward_lyt);
		// The reward row is always hidden, and this method attaches no listener to it.
		giveRewardLyt.setVisibility(View.GONE);
		
		RelativeLayout invitationCodeLyt = (RelativeLayout) v.findViewById(R.id.config_items_invitation_code_lyt);
		// The invitation row is hidden but still sized and wired. A tap on the row asks
		// runGetMyInvitationInfo for flag 1, and a tap on the red packet image asks for flag 2.
		invitationCodeLyt.setVisibility(View.GONE);
		MarginLayoutParams invitationCodeLytParams = (MarginLayoutParams) invitationCodeLyt.getLayoutParams();
		invitationCodeLytParams.height = (int) (screenWidth * 0.15f);
		invitationCodeLytParams.setMargins(mLytUpdateMW,(int)(screenWidth*0.04f), mLytUpdateMW, 0);
		invitationCodeLyt.setLayoutParams(invitationCodeLytParams);
		invitationCodeLyt.setOnClickListener(myOnClickListener);
		
		TextView invitationCodeDesc = (TextView) invitationCodeLyt.findViewById(R.id.config_items_invitation_code_desc);
		invitationCodeDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		invitationCodeDesc.setPadding((int)(screenWidth*0.08f), 0, 0, 0);
		
		TextView invitationCodeTxt = (TextView) invitationCodeLyt.findViewById(R.id.config_items_invitation_code_txt);
		invitationCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
		invitationCodeTxt.setPadding(0, 0, (int)(screenWidth*0.07f), 0);
		invitationCodeTxt.setText(MyImageInfoHelper.getMyInvitationCode(mCommunityActivity, myPhone));
		
		int redpacketTxtP = (int)(screenWidth*0.05f);
		ImageView redpacketTxt = (ImageView) invitationCodeLyt.findViewById(R.id.config_items_invitation_red_packet);
		MarginLayoutParams redpacketTxtParams = (MarginLayoutParams)redpacketTxt.getLayoutParams();
		redpacketTxtParams.width = (int)(screenWidth*0.15f);
		redpacketTxtParams.height = (int)(screenWidth*0.15f);
		redpacketTxtParams.setMargins(0, 0, (int)(screenWidth*0.02f), 0);
		redpacketTxt.setLayoutParams(redpacketTxtParams);
		redpacketTxt.setPadding(redpacketTxtP, redpacketTxtP, redpacketTxtP, redpacketTxtP);
		redpacketTxt.setAlpha(0.7f);
		redpacketTxt.setOnClickListener(myOnClickListener);
		
		//清除模块
		LinearLayout itemsLyt = (LinearLayout) v.findViewById(R.id.config_items_lyt);
		MarginLayoutParams itemsLytParams = (MarginLayoutParams) itemsLyt.getLayoutParams();
		// The margins of the items block are horizontal only; its top margin is zero.
		itemsLytParams.setMargins(mLytUpdateMW, screenWidth*0, mLytUpdateMW, 0);
		itemsLyt.setLayoutParams(itemsLytParams);
		
		int itemsInnerContainerMH = (int) (screenWidth * 0.046f);
		int itemsInnerContainerMW = (int) (screenWidth * 0.016f);
		LinearLayout itemsInnerContainer = (LinearLayout)itemsLyt.findViewById(R.id.config_items_inner_container);
		MarginLayoutParams itemsInnerContainerParams = (MarginLayoutParams)itemsInnerContainer.getLayoutParams();
		itemsInnerContainerParams.setMargins(itemsInnerContainerMW, itemsInnerContainerMH, itemsInnerContainerMW, itemsInnerContainerMH);
		itemsInnerContainer.setLayoutParams(itemsInnerContainerParams);
		
		// One row height is shared by the clear, privacy, about and blacklist rows.
		int mLytClearH = (int) (screenWidth * 0.125f);

		RelativeLayout mLytClear = (RelativeLayout) v.findViewById(R.id.config_frgmt_lyt_clear);
		MarginLayoutParams mLytClearParams = (MarginLayoutParams) mLytClear.getLayoutParams();
		mLytClearParams.height = mLytClearH;
		mLytClear.setLayoutParams(mLytClearParams);

		int mBtnClearIconL = (int) (screenWidth * 0.046f);
		ImageView mBtnClearIcon = (ImageView) mLytClear.findViewById(R.id.config_frgmt_btn_clear_icon);
		MarginLayoutParams mBtnClearIconParams = (MarginLayoutParams) mBtnClearIcon.getLayoutParams();
		mBtnClearIconParams.setMargins(mLytUpdateMarginW, 0, 0, 0);
		mBtnClearIconParams.width = mBtnClearIconL;
		mBtnClearIconParams.height = mBtnClearIconL;
		mBtnClearIcon.setLayoutParams(mBtnClearIconParams);
		// The clear icon is fully transparent, so it is invisible while it still takes space and
		// keeps the row text aligned. The privacy, about and blacklist icons are treated the same
		// way.
		mBtnClearIcon.setAlpha(0.00f);
		
		int mBtnClearLP = (int) (screenWidth * 0.064f);
		mBtnClear = (TextView) mLytClear.findViewById(R.id.config_frgmt_btn_clear);
		mBtnClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mBtnClear.setPadding(mBtnClearLP, 0, 0, 0);
		mBtnClear.setOnClickListener(myOnClickListener);

		mTxtClearSize = (TextView) mLytClear.findViewById(R.id.config_frgmt_txt_clear_size);
		mTxtClearSize.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
		mTxtClearSize.setPadding(0, 0, mLytUpdateMarginW, 0);
		
		int mImgVwRightImgH = (int) (screenWidth * 0.029f);
		// Keeps the 74:127 aspect ratio of the arrow image. With width 1080 the height is 31 px
		// and the width is (int)(31*74/127) = 18 px.
		int mImgVwRightImgW = (int) (mImgVwRightImgH* 74.0f/127.0f);
		
		int mLytPrivacyMT = (int) (screenWidth * 0.04f);
		
		RelativeLayout mLytPrivacy = (RelativeLayout) v.findViewById(R.id.config_lyt_privacy);
		MarginLayoutParams mLytPrivacyParams = (MarginLayoutParams) mLytPrivacy.getLayoutParams();
		mLytPrivacyParams.height=mLytClearH;
		mLytPrivacy.setLayoutParams(mLytPrivacyParams);
		
		mBtnPrivacy = (TextView) mLytPrivacy.findViewById(R.id.config_btn_privacy);
		mBtnPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mBtnPrivacy.setPadding(mBtnClearLP, 0, 0, 0);
		mBtnPrivacy.setOnClickListener(myOnClickListener);
		
		ImageView mPrivacyIcon = (ImageView) mLytPrivacy.findViewById(R.id.config_img_privacy_icon);
		MarginLayoutParams mPrivacyIconParams = (MarginLayoutParams) mPrivacyIcon.getLayoutParams();
		mPrivacyIconParams.setMargins(mLytUpdateMarginW, 0, 0, 0);
		mPrivacyIconParams.width = mBtnClearIconL;
		mPrivacyIconParams.height = mBtnClearIconL;
		mPrivacyIcon.setLayoutParams(mPrivacyIconParams);
		mPrivacyIcon.setAlpha(0.00f);
		
		ImageView mPrivacyArrow = (ImageView) mLytPrivacy.findViewById(R.id.config_privacy_right_arrow);
		MarginLayoutParams mPrivacyArrowParams = (MarginLayoutParams) mPrivacyArrow.getLayoutParams();
		mPrivacyArrowParams.width = mImgVwRightImgW;
		mPrivacyArrowParams.height = mImgVwRightImgH;
		mPrivacyArrowParams.rightMargin = mLytUpdateMarginW;
		mPrivacyArrow.setLayoutParams(mPrivacyArrowParams);
		
		RelativeLayout mLytAboutApp = (RelativeLayout) v.findViewById(R.id.config_frgmt_lyt_about_app);
		MarginLayoutParams mLytAboutAppParams = (MarginLayoutParams) mLytAboutApp.getLayoutParams();
		mLytAboutAppParams.height=mLytClearH;
		mLytAboutApp.setLayoutParams(mLytAboutAppParams);
		
		mBtnAboutApp = (TextView) mLytAboutApp.findViewById(R.id.config_frgmt_btn_about_app);
		mBtnAboutApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mBtnAboutApp.setPadding(mBtnClearLP, 0, 0, 0);
		mBtnAboutApp.setOnClickListener(myOnClickListener);

		ImageView mAboutAppIcon = (ImageView) mLytAboutApp.findViewById(R.id.config_frgmt_about_app_icon);
		MarginLayoutParams mAboutAppIconParams = (MarginLayoutParams) mAboutAppIcon.getLayoutParams();
		mAboutAppIconParams.setMargins(mLytUpdateMarginW, 0, 0, 0);
		mAboutAppIconParams.width = mBtnClearIconL;
		mAboutAppIconParams.height = mBtnClearIconL;
		mAboutAppIcon.setLayoutParams(mAboutAppIconParams);
		mAboutAppIcon.setAlpha(0.00f);
		
		ImageView mAboutAppRightArrow = (ImageView) mLytAboutApp.findViewById(R.id.config_frgmt_about_app_right_arrow);
		MarginLayoutParams mAboutAppRightArrowParams = (MarginLayoutParams) mAboutAppRightArrow.getLayoutParams();
		mAboutAppRightArrowParams.width = mImgVwRightImgW;
		mAboutAppRightArrowParams.height = mImgVwRightImgH;
		mAboutAppRightArrowParams.rightMargin = mLytUpdateMarginW;
		mAboutAppRightArrow.setLayoutParams(mAboutAppRightArrowParams);
		
		RelativeLayout mLytBlacklist = (RelativeLayout) v.findViewById(R.id.config_frgmt_lyt_blacklist);
		MarginLayoutParams mLytBlacklistParams = (MarginLayoutParams) mLytBlacklist.getLayoutParams();
		mLytBlacklistParams.height=mLytClearH;
		mLytBlacklist.setLayoutParams(mLytBlacklistParams);
		
		mBtnBlacklist = (TextView) mLytBlacklist.findViewById(R.id.config_frgmt_btn_blacklist);
		mBtnBlacklist.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mBtnBlacklist.setPadding(mBtnClearLP, 0, 0, 0);
		mBtnBlacklist.setOnClickListener(myOnClickListener);

		ImageView mBlacklistIcon = (ImageView) mLytBlacklist.findViewById(R.id.config_frgmt_blacklist_icon);
		MarginLayoutParams mBlacklistIconParams = (MarginLayoutParams) mBlacklistIcon.getLayoutParams();
		mBlacklistIconParams.setMargins(mLytUpdateMarginW, 0, 0, 0);
		mBlacklistIconParams.width = mBtnClearIconL;
		mBlacklistIconParams.height = mBtnClearIconL;
		mBlacklistIcon.setLayoutParams(mBlacklistIconParams);
		mBlacklistIcon.setAlpha(0.00f);
		
		ImageView mBlacklistRightArrow = (ImageView) mLytBlacklist.findViewById(R.id.config_frgmt_blacklist_right_arrow);
		MarginLayoutParams mBlacklistRightArrowParams = (MarginLayoutParams) mBlacklistRightArrow.getLayoutParams();
		mBlacklistRightArrowParams.width = mImgVwRightImgW;
		mBlacklistRightArrowParams.height = mImgVwRightImgH;
		mBlacklistRightArrowParams.rightMargin = mLytUpdateMarginW;
		mBlacklistRightArrow.setLayoutParams(mBlacklistRightArrowParams);
		
		//推广
		TextView recommendShop = (TextView) v.findViewById(R.id.config_frgmt_btn_recommend_shop);
		MarginLayoutParams recommendShopParams = (MarginLayoutParams) recommendShop.getLayoutParams();
		recommendShopParams.height = (int)(screenWidth*0.166f);
		recommendShopParams.setMargins(mLytUpdateMW,(int)(screenWidth*0.04f),mLytUpdateMW,0);
		recommendShop.setLayoutParams(recommendShopParams);
		recommendShop.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		recommendShop.setOnClickListener(myOnClickListener);
		recommendShop.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		recommendShop.setVisibility(View.GONE);
		
		//基本设置
		RelativeLayout txtSizeLyt = (RelativeLayout) v.findViewById(R.id.config_frgmt_textsize_lyt);
		// Despite its name, this params object belongs to the text-size row.
		MarginLayoutParams teenagerLytParams = (MarginLayoutParams) txtSizeLyt.getLayoutParams();
		teenagerLytParams.setMargins(mLytUpdateMW,(int)(screenWidth*0.04f),mLytUpdateMW,0);
		teenagerLytParams.height = (int)(screenWidth*0.166f);
		txtSizeLyt.setLayoutParams(teenagerLytParams);
		txtSizeLyt.setOnClickListener(myOnClickListener);
		
		txtSizeTxt = (TextView) txtSizeLyt.findViewById(R.id.config_frgmt_textsize_txt);
		txtSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		// The left padding adds the inner container margin so that these rows line up with the
		// rows inside the inner items container.
		txtSizeTxt.setPadding(mBtnClearLP + itemsInnerContainerMW, 0, 0, 0);
		
		txtSizeValue = (TextView) txtSizeLyt.findViewById(R.id.config_frgmt_textsize_value);
		txtSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		txtSizeValue.setPadding(0, 0, (int)(screenWidth*0.065f), 0);
		String textsizeStr = AppConfigUtil.getTextSizeStr(mCommunityActivity, myPhone);
		txtSizeValue.setText(textsizeStr);
		
		RelativeLayout basicConfigLyt = (RelativeLayout) v.findViewById(R.id.config_frgmt_basic_lyt);
		MarginLayoutParams basicConfigLytParams = (MarginLayoutParams) basicConfigLyt.getLayoutParams();
		basicConfigLytParams.setMargins(mLytUpdateMW,(int)(screenWidth*0.04f),mLytUpdateMW,0);
		basicConfigLytParams.height = (int)(screenWidth*0.166f);
		basicConfigLyt.setLayoutParams(basicConfigLytParams);
		basicConfigLyt.setOnClickListener(myOnClickListener);
		
		basicConfigTxt = (TextView) basicConfigLyt.findViewById(R.id.config_frgmt_basic_txt);
		basicConfigTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		basicConfigTxt.setPadding(mBtnClearLP + itemsInnerContainerMW, 0, 0, 0);
		
		int basicConfigImgL = (int) (screenWidth * 0.048f);
		ImageView basicConfigImg = (ImageView) basicConfigLyt.findViewById(R.id.config_frgmt_basic_arrow);
		MarginLayoutParams basicConfigArrowParams = (MarginLayoutParams) basicConfigImg.getLayoutParams();
		basicConfigArrowParams.width = basicConfigImgL;
		basicConfigArrowParams.height = basicConfigImgL;
		basicConfigArrowParams.rightMargin = (int)(screenWidth*0.06f);
		basicConfigImg.setLayoutParams(basicConfigArrowParams);
		
		RelativeLayout teenagerLyt = (RelativeLayout) v.findViewById(R.id.config_frgmt_teenager_lyt);
		MarginLayoutParams teenagerLytParams1 = (MarginLayoutParams) teenagerLyt.getLayoutParams();
		teenagerLytParams1.setMargins(mLytUpdateMW,(int)(screenWidth*0.04f),mLytUpdateMW,0);
		teenagerLytParams1.height = (int)(screenWidth*0.166f);
		teenagerLyt.setLayoutParams(teenagerLytParams1);
		teenagerLyt.setOnClickListener(myOnClickListener);
		
		teenagerTxt = (TextView) teenagerLyt.findViewById(R.id.config_frgmt_teenager_txt);
		teenagerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		teenagerTxt.setPadding(mBtnClearLP + itemsInnerContainerMW, 0, 0, 0);
		
		int teenagerImgL = (int) (screenWidth * 0.04f);
		teenagerImg = (ImageView) teenagerLyt.findViewById(R.id.config_frgmt_teenager_img);
		MarginLayoutParams teenagerImgParams = (MarginLayoutParams) teenagerImg.getLayoutParams();
		teenagerImgParams.width = teenagerImgL;
		teenagerImgParams.height = teenagerImgL;
		teenagerImgParams.rightMargin = (int)(screenWidth*0.06f);
		teenagerImg.setLayoutParams(teenagerImgParams);
		
		// The teenager-mode image shows the state stored for this phone. MyTeenagerListener swaps
		// it when the mode changes.
		boolean teenagerMode = TeenagerUtil.getTeenagerMode(mCommunityActivity, myPhone);
		if(teenagerMode){
			teenagerImg.setImageResource(R.drawable.config_teenager_1);
		}else{
			teenagerImg.setImageResource(R.drawable.config_teenager_0);
		}
		
		int pW = (int) (screenWidth * 0.03f);
		int pH = (int) (screenWidth * 0.02f);
		
		TextView clearAccount = (TextView) v.findViewById(R.id.config_frgmt_btn_clear_account);
		clearAccount.setPadding(pW, pH, pW, pH);
		MarginLayoutParams clearAccountParams = (MarginLayoutParams) clearAccount.getLayoutParams();
		clearAccountParams.setMargins(mLytUpdateMW, (int)(screenWidth*0.066f), mLytUpdateMW, 0);
		clearAccount.setLayoutParams(clearAccountParams);
		clearAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0315f);
		clearAccount.setOnClickListener(myOnClickListener);
		clearAccount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		pW = (int) (screenWidth * 0.04f);
		pH = (int) (screenWidth * 0.03f);
		// The bottom margin of the logout button adds the navigation bar height, so the button
		// stays above the system bar.
		int mBtnLogoutMB = (int)(screenWidth*0.12f) + navigationBarH;
		TextView mBtnLogout = (TextView) mainLyt.findViewById(R.id.config_subview_btn_logout);
		mBtnLogout.setPadding(pW, pH, pW, pH);
		MarginLayoutParams mBtnLogoutParams = (MarginLayoutParams) mBtnLogout.getLayoutParams();
		mBtnLogoutParams.setMargins(0, 0, 0, mBtnLogoutMB);
		mBtnLogout.setLayoutParams(mBtnLogoutParams);
		mBtnLogout.setText("退出登录");
		mBtnLogout.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0315f);
		mBtnLogout.setOnClickListener(myOnClickListener);
		mBtnLogout.setAlpha(0.88f);
		mBtnLogout.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		// Two independent workers start here. The cache scan reports through ClearHandler and the
		// balance fetch reports through MyHandler.
		new Thread(new MyGetTrashDataRunnable(this)).start();
		
		new Thread(new GetMyMoneyCountRunnable(this)).start();
		return v;
	}
	
	/**
	 * Holds the instance through a weak reference so that a pending thread does not keep the
	 * settings screen reachable.
	 */
	private static class GetMyMoneyCountRunnable implements Runnable{
		private WeakReference<SubViewConfig> reference;
		private GetMyMoneyCountRunnable(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().runGetMyMoneyInfo();
		}
	}
	
	/**
	 * Fetches only the balance. A non-matching status or any exception leaves moneyNumber and the
	 * label unchanged, with no message to the user.
	 */
	private void runGetMyMoneyInfo(){
		try {
			String strUrl = "https://api.example/memory/show_my_money?phone="
					+ myPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhone);
			String result = GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObjectAll2 = (JSONObject) mJSONObjectAll
					.get("showMyMoney");
			String status1 = mJSONObjectAll2.getString("status");
			// The balance is taken only when the status string equals "2800". Any other status
			// sends no message.
			if ("2800".equals(status1)) {
				moneyNumber = (float)mJSONObjectAll2.getDouble("moneyAvailable");
				
				// Rounds to two decimals: 12.345 becomes 1234.5, which rounds to 1235, giving
				// 12.35. The value 12.344 becomes 1234.4, rounds to 1234 and gives 12.34.
				moneyNumber = Math.round(moneyNumber*100)/100f;
				myHandler.sendEmptyMessage(MSG_MY_MONEY);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Updates the balance label. A negative argument means no new value: the cached moneyNumber is
	 * used, or, if that is still -1, the money of the first my-info item. A non-negative argument
	 * replaces the cache and is written back to that first item.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void setMoneyText(float money){
		try {
			CopyOnWriteArrayList<MyCommunityItemInfo> myInfoData = mCommunityActivity.getMyInfoData();
			// Example: with money -1, moneyNumber -1 and a non-empty list, the first item's money
			// is used. With an empty list nothing is shown, because moneyNumber stays -1.
			if (money < 0) {
				if (moneyNumber < 0 && myInfoData.size() > 0) {
					moneyNumber = myInfoData.get(0).getMoney();
				}
			} else {
				moneyNumber = money;
				if (myInfoData.size() > 0) {
					myInfoData.get(0).setMoney(moneyNumber);
				}
			}
			// The label is only touched once the balance is known (not negative), and it is
			// rounded to two decimals again before StringUtil formats it.
			if (moneyNumber >= 0) {
				moneyNum.setText(StringUtil.floatTrans(Math.round(moneyNumber * 100) / 100f));
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * Runs runCheckCloudVersion on a worker thread. UpdateListener starts it only while
	 * checkVersionLock is clear.
	 */
	public static class CheckCloudVersionRunnable implements Runnable{
		private WeakReference<SubViewConfig> reference;
		CheckCloudVersionRunnable(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().runCheckCloudVersion();
		}
	}
	
	/**
	 * Downloads the version XML, parses it into an UpdateInfo and tells UpdateHandler whether the
	 * server version is newer than the running VERSION_CODE. A failure at any point sends no
	 * message, so the user sees no reply.
	 */
	private void runCheckCloudVersion(){
		HttpURLConnection conn = null;
		try {
			String path = mCommunityActivity.getResources().getString(R.string.sever_url_apkinfo);
			URL url = new URL(GetDataFromServer.toServerUrl(path));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(timeout);
			conn.connect();
			InputStream is = conn.getInputStream();
			UpdateInfo info = getUpdateInfo(is);
			
			Message msg = new Message();
			// A missing or non-numeric v_code makes parseInt throw. The catch block then drops the
			// result without any toast.
			int versionCode = Integer.parseInt(info.getVersionCode());
			if (MyApplication.VERSION_CODE < versionCode) {
				msg.what = NEW_VIRSION_CHECKED;
				msg.obj = info;
				mUpdateHandler.sendMessage(msg);
			} else {
				msg.what = NO_NEW_VIRSION;
				mUpdateHandler.sendMessage(msg);
			}
		} catch (Exception e) {
		}finally{
			// Resetting the lock in finally lets the button work again after a success, a parse
			// error or a network error.
			checkVersionLock = false;
			if(conn != null)conn.disconnect();
		}
	}
	
	/**
	 * Walks the XML events and reacts only to start tags with the seven known names; other tags
	 * are skipped. If a tag repeats, the later value overwrites the earlier one. Fields whose tags
	 * are absent stay null.
	 */
	private UpdateInfo getUpdateInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdateInfo info = new UpdateInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if("v_code".equals(parser.getName())){
					info.setVersionCode(safeNextText(parser));
				}else if("v_name".equals(parser.getName())){
					info.setVersionName(safeNextText(parser));
				}else if("size".equals(parser.getName())){
					info.setSize(safeNextText(parser));
				}else if("icon_flag".equals(parser.getName())){
					info.setIconFlag(safeNextText(parser));
				}else if("apk_url".equals(parser.getName())){
					info.setApkUrl(safeNextText(parser));
				}else if("icon_url".equals(parser.getName())){
					info.setIconUrl(safeNextText(parser));
				}else if("description".equals(parser.getName())){
					info.setDescription(safeNextText(parser));
				}
				break;

			default:
				break;
			}
			type = parser.next();
		}
		return info;
	}
	
	/**
	 * nextText moves the parser to the closing tag. If it ends anywhere else, nextTag moves on to
	 * the next tag, so the outer loop's next() continues from a known position.
	 */
	private String safeNextText(XmlPullParser parser) throws Exception{  
	    String result = parser.nextText();  
	    if(parser.getEventType() != XmlPullParser.END_TAG){  
	        parser.nextTag();  
	    }  
	    return result;  
	}
	
	/**
	 * First step of account removal. It shows a bottom sheet with a farewell text, and its button
	 * leads to the second confirmation dialog through ClearAccountListener.
	 */
	private void showClearAccountDialog(){
		View mView = mCommunityActivity.getLayoutInflater().inflate(
				R.layout.dialog_warning, null);
		
		int mImgVwMatginT = (int) (screenWidth * 0.150f);
		int mImgVwMatginB = (int) (screenWidth * 0.050f);
		int mImgVwL = (int) (screenWidth * 0.066f);
		ImageView mImgVw = (ImageView) mView.findViewById(R.id.film3_dialog_icon);
		MarginLayoutParams mImgVwParams = (MarginLayoutParams)mImgVw.getLayoutParams();
		mImgVwParams.width = mImgVwL;
		mImgVwParams.height = mImgVwL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);
		mImgVw.setAlpha(0.95f);
		
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText("有人说，当陪伴你的那个人要下车时，即使再不舍，也要心存感激，挥手告别。\n\n谢谢你的支持和陪伴，期待在不远的将来，我们能再次相遇。");

		int txtPW = (int) (screenWidth * 0.16f);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
		mTxt1.setLineSpacing(screenWidth * 0.016f, 1.0f);
		mTxt1.setPadding(txtPW, 0, txtPW, 0);
		mTxt1.setGravity(Gravity.LEFT);
		mTxt1.setTextColor(0xff666666);
		
		TextView mTxt2 = (TextView) mView.findViewById(R.id.film3_dialog_txt2);
		mTxt2.setText("确认注销账号后，如一个月内没有再登录，系统将清除用户数据，期间再次登录则视为取消注销。");
		mTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
		mTxt2.setLineSpacing(screenWidth * 0.015f, 1.0f);
		mTxt2.setPadding(txtPW, (int) (screenWidth * 0.060f), txtPW, 0);
		mTxt2.setGravity(Gravity.LEFT);
		mTxt2.setTextColor(0xff999999);
		// The second text is filled and styled but then hidden, so the sheet shows only the icon,
		// the first text and the button.
		mTxt2.setVisibility(View.GONE);
		mImgVw.setImageResource(R.drawable.clear_account);
		mImgVw.setAlpha(0.80f);
		View mVwLine = mView.findViewById(R.id.film3_dialog_line);
		mVwLine.setVisibility(View.INVISIBLE);

		int mBtnH = (int)(screenWidth*0.188f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
		mBtnParams.height = mBtnH;
		mBtnParams.topMargin = (int)(screenWidth*0.015f);
		mBtnParams.bottomMargin = (int)(screenWidth*0.088f);
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
		mBtn.setTextColor(0xffd07040);
		mBtn.setText("注销");
		mBtn.setOnClickListener(new ClearAccountListener());
		mBtn.setAlpha(0.80f);
		mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		// The dialog is kept in a field so that ClearAccountListener can dismiss it.
		mClearAccountDialog = new Dialog(mCommunityActivity,
				R.style.bottom_dialog);
		mClearAccountDialog.setContentView(mView);
		mClearAccountDialog.setCanceledOnTouchOutside(true);
		mClearAccountDialog.setCancelable(true);
		mClearAccountDialog.show();
		Window w = mClearAccountDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = screenWidth;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		
		// On Lollipop and later the dialog window is drawn behind the system bars with a
		// translucent navigation bar. Because of that, the bottom margin of the button grows by
		// navigationBarH. If any of these calls throws, the plain layout is kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				mBtnParams.bottomMargin = (int)(screenWidth*0.088f) + navigationBarH;
				mBtn.setLayoutParams(mBtnParams);
			}catch (Exception e){
			}
		}
		
		w.setWindowAnimations(R.style.dialogWindowAnim3);
	}
	
	/**
	 * Closes the first sheet, vibrates, and opens the final confirmation. The account is not
	 * removed until ConfirmClearAccountListener runs.
	 */
	private class ClearAccountListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				if(mClearAccountDialog != null){
					mClearAccountDialog.dismiss();
				}
				
				new VibratorUtil(mCommunityActivity).startMsgVibrator();
                
				showConfirmClearAccountDialog();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Second confirmation sheet. It reuses the options layout with a bold warning title and adds
	 * one confirm row whose listener holds this dialog. Any error while building it is swallowed
	 * and no dialog appears.
	 */
	private void showConfirmClearAccountDialog(){
		try{
			
			View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
			
			mView.setBackgroundResource(R.drawable.dialog_bg13);
			
			int iconL = (int)(screenWidth*0.08f);
			View icon = mView.findViewById(R.id.dialog_show_options_icon);
			MarginLayoutParams iconParams = (MarginLayoutParams)icon.getLayoutParams();
			iconParams.width = iconL;
			iconParams.height = iconL;
			iconParams.topMargin = (int)(screenWidth*0.135f);
			icon.setLayoutParams(iconParams);
			icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
			icon.setVisibility(View.VISIBLE);
			
			int titleMT = (int)(screenWidth*0.08f);
			int titleMW = (int)(screenWidth*0.165f);
			int titleMB = (int)(screenWidth*0.030f);
			
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			title.setGravity(Gravity.LEFT);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.038f*screenWidth);
			title.setPadding(titleMW, titleMT, titleMW, titleMB);
			title.setVisibility(View.VISIBLE);
			title.setLineSpacing(screenWidth*0.020f,1.0f);
			title.setTextColor(0xff000000);
			title.setText("确认注销后，该账号的所有相关数据记录（如动态、关注、粉丝、活动、评论、点赞、聊天记录等）都将被即时清除且无法恢复。");
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			int lineW = (int)(screenWidth*0.05f);
			View line = mView.findViewById(R.id.dialog_show_options_divider);
			MarginLayoutParams lineParams = (MarginLayoutParams) line.getLayoutParams();
			// A 7 px divider is sized and then hidden, so the title sits directly above the
			// confirm row.
			lineParams.height=7;
			lineParams.setMargins(lineW, 0, lineW, 0);
			line.setLayoutParams(lineParams);
			line.setVisibility(View.GONE);
			
			int containerMB = (int)(screenWidth*0.05f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
			float dialogTxtSize = 0.033f * screenWidth;
			
			int p1 = (int)(screenWidth*0.08f);
			int p2 = (int)(screenWidth*0.11f);
			
			TextView textView = new TextView(mCommunityActivity);
			// A colour state list is used, so the confirm text changes colour with its pressed
			// state.
			ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_discuss_delete_txt);
			textView.setTextColor(csl);
			textView.setPadding(0, p1, 0, p2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setText("确认注销");
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setAlpha(0.80f);
			// The listener receives this dialog so it can dismiss it once the request starts.
			textView.setOnClickListener(new ConfirmClearAccountListener(mDialog));
			container.addView(textView);
			
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				}catch (Exception e){
				}
			}
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
		}catch (Exception e){
		}
	}
	
	/**
	 * Starts the account removal only when the network is available. Otherwise it shows a toast
	 * and leaves the sheet open so the user can try again.
	 */
	private class ConfirmClearAccountListener implements OnClickListener{
		private Dialog mDialog;
		ConfirmClearAccountListener(Dialog mDialog){
			this.mDialog = mDialog;
		}
		
		@Override
		public void onClick(View v) {
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					mDialog.dismiss();
					new Thread(new ClearAccountRunnable(SubViewConfig.this)).start();
				}else{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable),screenWidth);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs runClearAccount on a worker thread and holds the instance weakly.
	 */
	private static class ClearAccountRunnable implements Runnable{
		private WeakReference<SubViewConfig> reference;
		ClearAccountRunnable(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().runClearAccount();
		}
	}
	
	/**
	 * tryLock makes an overlapping call return at once without any request. The progress spinner
	 * is shown before the request, and the finally block always posts MSG_HIDE_PROGRESS after the
	 * result message and releases the lock.
	 */
	private void runClearAccount(){
		if (lock.tryLock()) {
			try {
				Message msg1 = new Message();
				msg1.what = MSG_SHOW_PROGRESS;
				// arg1 is passed to showProgress. handleMy raises anything below 3000 to 3000, so
				// this 30000 is passed unchanged.
				msg1.arg1 = 30000;
				myHandler.sendMessage(msg1);
				
				String strUrl = "https://api.example/memory/clear_account?phone="
						+ myPhone + "&security="
						+ MyAppSecurityUtil.createSecurityKey(myPhone);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
	
				JSONObject mJSONObjectAll = new JSONObject(result);
				JSONObject mJSONObjectAll2 = (JSONObject) mJSONObjectAll
						.get("clearAccount");
				String status1 = mJSONObjectAll2.getString("status");
				// Only the status "6400" leads to logoutThisAccount. Any other status, or any
				// exception, leads to a failure toast.
				if ("6400".equals(status1)) {
					myHandler.sendEmptyMessage(MSG_CLEAR_ACCOUNT_SUCCESSFULLY);
				}else{
					// The server's content string travels in obj, but handleMy shows a fixed toast
					// for this code and does not read it.
					String msString = mJSONObjectAll2.getString("content");
					Message message = new Message();
					message.what = MSG_CLEAR_ACCOUNT_FAILED;
					message.obj = msString;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				myHandler.sendEmptyMessage(MSG_CLEAR_ACCOUNT_FAILED);
			}finally{
				myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				lock.unlock();
			}
		}
	}
	
	/**
	 * Expects the keys min, max, inviteCode, appUrl and appIconUrl in the invitation JSON. If any
	 * of them is missing, the exception is caught and no dialog is shown.
	 */
	private void showInvitationHintDialog(JSONObject jo){
		try {
			InvitationHintDialog mInvitationHintDialog = new InvitationHintDialog(mCommunityActivity);
			mInvitationHintDialog.setOuterNavigationBarColor(0xffe8e8e8);
			mInvitationHintDialog.setLight(false);
			mInvitationHintDialog.showDialog(jo.getDouble("min"), jo.getDouble("max"),
					jo.getString("inviteCode"), jo.getString("appUrl"), jo.getString("appIconUrl"));
		}catch (Exception e){
		}
	}
	
	/**
	 * Looks up the instance through a weak reference on every message and drops the message once
	 * the instance has been collected.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<SubViewConfig> reference;
		MyHandler(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewConfig v = reference.get();
			if(v != null){
				v.handleMy(msg);
			}
		}
	}
	
	/**
	 * Runs on the UI thread and handles the results of the account, balance, invitation and
	 * cooperation workers.
	 */
	private void handleMy(Message msg){
		switch (msg.what) {
		case MSG_CLEAR_ACCOUNT_SUCCESSFULLY:
			mCommunityActivity.logoutThisAccount(true);
			break;
		case MSG_CLEAR_ACCOUNT_FAILED:
			MyToastUtil.showToast(mCommunityActivity, "注销异常",screenWidth);
			break;
		case MSG_GET_CUSTOMER_SERVICE:
			showCustomerServiceDialog((String)msg.obj);
			break;
		case SHOW_WITHDRAW_DIALOG:
			// The guard is cleared before the dialog opens, so the balance button works again once
			// the withdraw data has arrived.
			requestLock = false;
			
			WithdrawDialog mWithdrawDialog = new WithdrawDialog(mCommunityActivity);
			mWithdrawDialog.setChangeMoneyTxtInUsrInfoSubview(new MyChangeMoneyTxtInUsrInfoSubview());
			mWithdrawDialog.setCustomerServicePhone(customerServicePhone);
			mWithdrawDialog.showDialog(moneyNumber, withdrawLog);
			// Passes the freshly fetched balance to MyImageInfoHelper.changeMyMoney, then
			// refreshes the label from the cached moneyNumber by calling setMoneyText with -1.
			MyImageInfoHelper.changeMyMoney(mCommunityActivity, myPhone, myPhone, 0, moneyNumber);
			setMoneyText(-1);
			break;
		case MSG_MY_MONEY:
			setMoneyText(-1);
			break;
		case MSG_SHOW_RED_PACKET:
			RedPacketDialog mRedPacketDialog = new RedPacketDialog(mCommunityActivity);
			mRedPacketDialog.setShowPath(false);
			mRedPacketDialog.setRedPacketListener(new MyRedPacketListener());
			mRedPacketDialog.show(3);
			break;
		case MSG_SHOW_INVITATION_HINT:
			showInvitationHintDialog((JSONObject)msg.obj);
			break;
		case MSG_SHOW_PROGRESS:
			// The duration argument is raised to at least 3000.
			mMyProgressDialog.showProgress(Math.max(msg.arg1,3000));
			break;
		case MSG_HIDE_PROGRESS:
			mMyProgressDialog.closeProgressWithMinInterval();
			break;
		case MSG_GET_COOPERATION_INFO:
			try {
				// obj must be a JSON string with a cooperation object holding weibo and email. If
				// it does not, the catch block silently skips the dialog.
				JSONObject mJO = (JSONObject)new JSONObject((String)msg.obj).get("cooperation");
				String weibo = mJO.getString("weibo");
				String email = mJO.getString("email");
				new CooperationDialog(mCommunityActivity).showDialog(weibo, email);
			}catch (Exception e){
			}
			break;
		}
	}
	
	/**
	 * Lets WithdrawDialog push a new balance into this screen's label and cache through
	 * setMoneyText.
	 */
	private class MyChangeMoneyTxtInUsrInfoSubview implements SubViewMyInfo.ChangeMoneyTxtInUsrInfoSubview{
		@Override
		public void setMoney(float m) {
			setMoneyText(m);
		}
	}
	
	/**
	 * Shows the phone number as a single option. Choosing it opens the dialer through
	 * GoToCustomerServiceListener.
	 */
	private void showCustomerServiceDialog(String phone){
		new SelectOptionDialog(mCommunityActivity).showDialog(phone, new GoToCustomerServiceListener(phone));
	}
	
	class GoToCustomerServiceListener implements View.OnClickListener{
		String customerServicePhone;
		GoToCustomerServiceListener(String customerServicePhone){
			this.customerServicePhone = customerServicePhone;
		}

		@Override
		public void onClick(View v) {
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent dialIntent =  new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + customerServicePhone));
			mCommunityActivity.startActivity(dialIntent);
		}
	}
	
	/**
	 * Any opened red packet triggers a fresh balance fetch, whatever the type and refresh
	 * arguments are.
	 */
	private class MyRedPacketListener implements RedPacketDialog.RedPacketListener{
		@Override
		public void openRedPacket(int type, boolean refreshMyInfo) {
			try {
				new Thread(new GetMyMoneyCountRunnable(SubViewConfig.this)).start();
			}catch (Exception e){}
		}
	}
	
	/**
	 * Starts at most one withdraw-info request at a time. requestLock stays set until the worker
	 * fails or until handleMy receives SHOW_WITHDRAW_DIALOG.
	 */
	private void clickMyMoney(){
		if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)){
			if(!requestLock){
				requestLock = true;
				new Thread(new GetMyMoneyInfoRunnable()).start();
			}
		}else{
			MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable),screenWidth);
		}
	}
	
	/**
	 * Fetches the balance together with the withdraw log, the service phone and the withdraw
	 * limit. Every non-success path clears requestLock so that the button can be used again.
	 */
	private class GetMyMoneyInfoRunnable implements Runnable{
		@Override
		public void run() {
			try {
				String strUrl = "https://api.example/memory/show_my_money?phone="
						+ myPhone + "&security="
						+ MyAppSecurityUtil.createSecurityKey(myPhone);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);

				JSONObject mJSONObjectAll = new JSONObject(result);
				JSONObject mJSONObjectAll2 = (JSONObject) mJSONObjectAll
						.get("showMyMoney");
				String status1 = mJSONObjectAll2.getString("status");
				if ("2800".equals(status1)) {
					moneyNumber = (float)mJSONObjectAll2.getDouble("moneyAvailable");
					withdrawLog = mJSONObjectAll2.getJSONArray("withdrawLog");
					customerServicePhone = mJSONObjectAll2.getString("servicePhone");
					// The withdraw limit is stored in a global on MyApplication, not on this
					// instance.
					MyApplication.MAX_WITHDRAW = mJSONObjectAll2.getInt("maxWithdraw");
					myHandler.sendEmptyMessage(SHOW_WITHDRAW_DIALOG);
				}else{
					requestLock = false;
				}
			} catch (Exception e) {
				requestLock = false;
			}
		}
	}
	
	/**
	 * Asks the server for invitation data. With status "6700" the flag picks the dialog. Example:
	 * tapping the code row sends flag 1 and always shows the hint. Tapping the red packet sends
	 * flag 2, which shows the red packet only when inviteReward is not 0.
	 */
	private void runGetMyInvitationInfo(int flag){
		try {
			String strUrl = "https://api.example/memory/invite_reward?phone=" + myPhone + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhone);
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObjectAll2 = (JSONObject) mJSONObjectAll.get("myInvitationInfo");
			String status1 = mJSONObjectAll2.getString("status");
			if ("6700".equals(status1)) {
				int inviteReward = mJSONObjectAll2.getInt("inviteReward");
				if(flag == 1 || inviteReward == 0){
					Message message = new Message();
					message.what = MSG_SHOW_INVITATION_HINT;
					message.obj = mJSONObjectAll2;
					myHandler.sendMessage(message);
				}else{
					Message message = new Message();
					message.what = MSG_SHOW_RED_PACKET;
					message.obj = mJSONObjectAll2;
					myHandler.sendMessage(message);
				}
			}
		}catch (Exception e){
		}
	}
	
	private static class GetMyInvitationInfoRunnable implements Runnable{
		private WeakReference<SubViewConfig> reference;
		int flag;
		private GetMyInvitationInfoRunnable(SubViewConfig v, int flag){
			this.reference = new WeakReference<>(v);
			this.flag = flag;
		}
		
		@Override
		public void run() {
			reference.get().runGetMyInvitationInfo(flag);
		}
	}
	
	/**
	 * One listener for every settings row, dispatched by view id. Rows that open full dialogs also
	 * start the slide-out animation through showDialogAnim.
	 */
	private class MyOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.commty_config_my_money_btn:
				clickMyMoney();
				break;
			case R.id.commty_config_give_reward_btn://用户奖励
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.level_explaination), screenWidth);
				break;
			case R.id.config_items_invitation_code_lyt:
				new Thread(new GetMyInvitationInfoRunnable(SubViewConfig.this, 1)).start();
				break;
			case R.id.config_items_invitation_red_packet:
				new Thread(new GetMyInvitationInfoRunnable(SubViewConfig.this, 2)).start();
				break;
			case R.id.config_frgmt_btn_clear:
				
				// The clear button stays disabled until the rescan started by CLEAR_END sends
				// CHECK_END. This stops a second clear from starting while one is running.
				mBtnClear.setClickable(false);
				
				Thread t = new Thread(new ClearDataRunnable(SubViewConfig.this));
				t.start();
				break;
			case R.id.config_btn_privacy://个人隐私政策
				SetPrivacyDialog privacyDialog = new SetPrivacyDialog(mCommunityActivity);
				privacyDialog.setDismissListener(new SubViewDismissListener());
				privacyDialog.showDialog();
				// Slides the settings out as the dialog opens. The SubViewDismissListener attached
				// to the dialog slides them back in when it closes.
				showDialogAnim(0);
				break;
			case R.id.config_frgmt_btn_about_app:
				AboutAppDialog mAboutAppDialog = new AboutAppDialog(mCommunityActivity);
				mAboutAppDialog.setDismissListener(new SubViewDismissListener());
				mAboutAppDialog.showDialog();
				showDialogAnim(0);
				break;
			case R.id.config_frgmt_btn_blacklist:
				// The blacklist dialog starts the slide-out itself through MyLeftOutListener, not
				// here.
				showBlackListDialog();
				break;
			case R.id.config_frgmt_basic_lyt:
				BasicConfigDialog mBasicConfigDialog = new BasicConfigDialog(mCommunityActivity);
				mBasicConfigDialog.setBasicConfigListener(new MyBasicConfigListener());
				mBasicConfigDialog.setDismissListener(new SubViewDismissListener());
				mBasicConfigDialog.showDialog();
				showDialogAnim(0);
				break;
			case R.id.config_frgmt_teenager_lyt:
				TeenagerUtil mTeenagerUtil = new TeenagerUtil(mCommunityActivity);
				mTeenagerUtil.setTeenagerListener(new MyTeenagerListener());
				mTeenagerUtil.showTeenageModeDescDialog();
				break;
			case R.id.config_frgmt_textsize_lyt:
				showChangeTextSizeDialog();
				break;
			case R.id.config_frgmt_btn_recommend_shop:
				try{
					SendLocationDialog mSendLocationDialog = new SendLocationDialog(mCommunityActivity);
					mSendLocationDialog.setConfirmWordString("确定");
					mSendLocationDialog.setSendLocationListener(new MySendLocationListener());
					mSendLocationDialog.showDialog();
				}catch (Exception e){

				}
				break;
				case R.id.config_frgmt_btn_clear_account:
					new VibratorUtil(mCommunityActivity).startMsgVibrator();
					// Starts the two-step account removal, beginning with the farewell sheet.
					showClearAccountDialog();
					break;
			case R.id.config_subview_btn_logout:
				mCommunityActivity.showExitDialog();
				break;
				default:
					break;
			}
		}
	}

	/**
	 * Hands navigation back to the activity, which hides this subview.
	 */
	private class BackListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			mCommunityActivity.hideSubView();
		}
	}

	/**
	 * Carries the target ImageView. refreshDialogIcon creates it on the UI thread, so its
	 * handleMessage runs there.
	 */
	class RefreshIconHandler extends Handler {
		ImageView imgvw;
		RefreshIconHandler(ImageView imageView){
			this.imgvw = imageView;
		}
	}

	/**
	 * Downloads an icon off the UI thread and hands the bitmap to the given handler.
	 */
	private static class RefreshIconRunnable implements Runnable{
		RefreshIconHandler mHandler;
		String strIconUrl;
		private WeakReference<SubViewConfig> reference;

		RefreshIconRunnable(RefreshIconHandler handler, String iconUrl, SubViewConfig v){
			this.mHandler = handler;
			this.strIconUrl = iconUrl;
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().runRefreshIcon(mHandler, strIconUrl);
		}
	}

	/**
	 * Reads the whole response into memory in 1 KB chunks and decodes it as one bitmap. Any
	 * network or decode exception is swallowed, and the view keeps whatever image it had.
	 */
	private void runRefreshIcon(RefreshIconHandler mHandler, String strIconUrl){
		try{
			URL url = new URL(GetDataFromServer.toServerUrl(strIconUrl));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.connect();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			try{
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				byte[] dataImage = bos.toByteArray();
				// decodeByteArray returns null for data it cannot decode. setImageBitmap then
				// receives null and the view shows no image.
				Bitmap bitmap = BitmapFactory.decodeByteArray(dataImage, 0, dataImage.length);

				Message msg =new Message();
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}finally {
				if(bos!=null) bos.close();
				if(in != null) in.close();
			}
		}catch(Exception e){
		}
	}

	/**
	 * Builds an anonymous handler that sets the bitmap on the given view, then starts the download
	 * thread that sends to that handler.
	 */
	private void refreshDialogIcon(ImageView imgvw, String iconUrl){
		RefreshIconHandler mRefreshIconHandler = new RefreshIconHandler(imgvw){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				this.imgvw.setImageBitmap((Bitmap)msg.obj);
			}
		};

		Thread t = new Thread(new RefreshIconRunnable(mRefreshIconHandler, iconUrl, SubViewConfig.this));
		t.start();
	}
	
	/**
	 * Reverses showDialogAnim: the content and the title slide back in from the left, and the
	 * title is made visible again.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
		@Override
		public void onDismiss() {
			// Clearing the running animations first lets the slide-in start cleanly even if the
			// slide-out has not finished.
			mainLyt.clearAnimation();
			mLytTitle.clearAnimation();
			Animation mAnimLeftIn = AnimationUtils.loadAnimation(
					mCommunityActivity, R.anim.subview_left_in);
			mainLyt.startAnimation(mAnimLeftIn);
			mLytTitle.setVisibility(View.VISIBLE);
			Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
			mLytTitle.startAnimation(mAnimTitleLeftIn);
		}
	}
	
	/**
	 * Applies a new text size to the nine row labels. ChangeTxtSizeListener updates the same list
	 * of views.
	 */
	private class MyBasicConfigListener implements BasicConfigDialog.BasicConfigListener{
		@Override
		public void refreshTxtsize(float txtSize) {
			mBtnClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			mBtnPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			mBtnAboutApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			mBtnBlacklist.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			teenagerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			txtSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			txtSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			mTxtUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			basicConfigTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		}
	}
	
	/**
	 * Opens the blacklist only when a network is available. The dialog triggers the slide-out
	 * through MyLeftOutListener and the slide-in through SubViewDismissListener.
	 */
	private void showBlackListDialog(){
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)){
	        	UserListDialog mUserListDialog = new UserListDialog(mCommunityActivity, UserHomepageDialog.FLAG_BLACKLIST);
	        	mUserListDialog.setDismissListener(new SubViewConfig.SubViewDismissListener());
	    		mUserListDialog.setLeftOutListener(new SubViewConfig.MyLeftOutListener(0));
	        	mUserListDialog.showDialog();
	        }else{
	        	MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable),screenWidth);
	        }
		}catch (Exception e){

		}
	}

	/**
	 * Carries the start offset that showDialogAnim uses when the dialog asks the settings to slide
	 * out.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		int startOffset;
		MyLeftOutListener(int startOffset){
			this.startOffset = startOffset;
		}

		@Override
		public void leftOut() {
			showDialogAnim(startOffset);
		}
	}

	/**
	 * Slides the content and the title out together, both delayed by the same start offset in
	 * milliseconds.
	 */
	private void showDialogAnim(int startOffset){
		Animation mAnimLeftOut = AnimationUtils.loadAnimation(
				mCommunityActivity, R.anim.subview_left_out);
		mAnimLeftOut.setStartOffset(startOffset);
		mainLyt.startAnimation(mAnimLeftOut);
		
		Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
		mAnimTitleLeftOut.setStartOffset(startOffset);
		mLytTitle.startAnimation(mAnimTitleLeftOut);
	}
	
	/**
	 * Swaps the teenager-mode image and asks the activity to re-fetch the user's info after the
	 * mode is turned on or off.
	 */
	private class MyTeenagerListener implements TeenagerUtil.TeenagerListener{
		@Override
		public void open() {
			try{
				teenagerImg.setImageResource(R.drawable.config_teenager_1);
				mCommunityActivity.reGetMyInfo(true, false);
			}catch (Exception e){}
		}

		@Override
		public void close() {
			try{
				teenagerImg.setImageResource(R.drawable.config_teenager_0);
				mCommunityActivity.reGetMyInfo(true, false);
			}catch (Exception e){}
		}
	}
	
	/**
	 * Applies one of the four size choices. It persists the choice, updates the global setting,
	 * refreshes the value label, notifies the activity's adapters and resizes the row labels.
	 */
	private class ChangeTxtSizeListener implements View.OnClickListener{
		private Dialog mDialog;
		private int textsize = 1;
		ChangeTxtSizeListener(Dialog mDialog, int textsize){
			this.mDialog = mDialog;
			this.textsize = textsize;
		}
		
		@Override
		public void onClick(View v) {
			try{
				if(mDialog != null){
					mDialog.dismiss();
					// The dialog reference is set to null after dismissing it, so later clicks on
					// other options do not dismiss it again.
					mDialog = null;
				}
				AppConfigUtil.setTextSize(mCommunityActivity, myPhone, textsize);
				String textsizeStr = AppConfigUtil.getTextSizeStr(mCommunityActivity, myPhone);
				MyApplication.appTxtSize = textsize;
				txtSizeValue.setText(textsizeStr);
				mCommunityActivity.notifyChangeTextSizeAdapter();
				
				// The same mapping as in the constructor. Example: choosing 3 on a 1080 px screen
				// gives 41.04 px.
				float txtSize = MyApplication.appTxtSize == 1? screenWidth * 0.0315f : (
						MyApplication.appTxtSize == 2? screenWidth * 0.034f : (
								MyApplication.appTxtSize == 3? screenWidth * 0.038f : screenWidth * 0.040f));
				mBtnClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				mBtnPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				mBtnAboutApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				mBtnBlacklist.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				teenagerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				txtSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				txtSizeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				mTxtUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				basicConfigTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			}catch (Exception e){}
		}
	}
	
	/**
	 * Bottom sheet with four options, 小, 中, 大 and 特大. Each option previews its size at 3.3%, 4.0%,
	 * 4.5% and 5.0% of the width and passes the setting 1 to 4 to ChangeTxtSizeListener.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showChangeTextSizeDialog(){
		try{
			View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
			
			TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031f*screenWidth);
			
			int titleMarginT = (int)(screenWidth*0.04f);
			int titleMarginB = (int)(screenWidth*0.033f);
			int titleTxtMW = (int)(screenWidth*0.18f);
			MarginLayoutParams titleTxtParams = (MarginLayoutParams) title.getLayoutParams();
			titleTxtParams.setMargins(titleTxtMW, (int)(screenWidth*0.12f), titleTxtMW, (int)(screenWidth*0.015f));
			title.setLayoutParams(titleTxtParams);
			
			title.setGravity(Gravity.LEFT);
			title.setVisibility(View.VISIBLE);
			title.setText("选择字体大小");
			title.setTextColor(0xff888888);
			
			int containerMT = (int)(screenWidth*0.035f);
			int containerMB = (int)(screenWidth*0.12f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			Dialog mDialog = new Dialog(mCommunityActivity,R.style.bottom_dialog);
			
			int p = (int)(screenWidth*0.04f);
			TextView textView = new TextView(mCommunityActivity);
			textView.setTextColor(0xff333333);
			textView.setPadding(0, p, 0, p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setText("小");
			container.addView(textView);
			// All four option listeners share the one dialog instance, so any choice closes the
			// sheet.
			textView.setOnClickListener(new ChangeTxtSizeListener(mDialog, 1));
			textView.setAlpha(0.80f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView1 = new TextView(mCommunityActivity);
			textView1.setTextColor(0xff333333);
			textView1.setPadding(0, p, 0, p);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.040f*screenWidth);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			textView1.setLayoutParams(params1);
			textView1.setText("中");
			container.addView(textView1);
			textView1.setOnClickListener(new ChangeTxtSizeListener(mDialog, 2));
			textView1.setAlpha(0.80f);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView2 = new TextView(mCommunityActivity);
			textView2.setTextColor(0xff333333);
			textView2.setPadding(0, p, 0, p);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.045f*screenWidth);
			textView2.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			textView2.setLayoutParams(params2);
			textView2.setText("大");
			container.addView(textView2);
			textView2.setOnClickListener(new ChangeTxtSizeListener(mDialog, 3));
			textView2.setAlpha(0.80f);
			textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			TextView textView3 = new TextView(mCommunityActivity);
			textView3.setTextColor(0xff333333);
			textView3.setPadding(0, p, 0, p);
			textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.050f*screenWidth);
			textView3.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			textView3.setLayoutParams(params3);
			textView3.setText("特大");
			container.addView(textView3);
			textView3.setOnClickListener(new ChangeTxtSizeListener(mDialog, 4));
			textView3.setAlpha(0.80f);
			textView3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			        // A status bar colour of 0 makes the bar fully transparent over the sheet's
			        // full-screen layout.
			        w.setStatusBarColor(0);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// The bottom margin of the option list grows by the navigation bar height,
					// because the window now draws under the translucent navigation bar.
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				}catch (Exception e){
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch (Exception e){}
	}
	
	/**
	 * When the location picker returns a place with a non-empty identifier, the recommend dialog
	 * for that place is opened. An empty identifier does nothing.
	 */
	private class MySendLocationListener implements SendLocationDialog.SendLocationListener{
		@Override
		public void sendLocation(double lat, double lon, String title, String adress, String poiIdGaode, String province, String city) {
			if (!poiIdGaode.isEmpty()) {
				class MyRunnable implements Runnable {
					private double lat;
					private double lon;
					private String title;
					private String adress;
					private String poiIdGaode;
					MyRunnable(double lat,double lon,String title,String adress,String poiIdGaode){
						this.lat = lat;
						this.lon = lon;
						this.title = title;
						this.adress = adress;
						this.poiIdGaode = poiIdGaode;
					}
					
					@Override
					public void run() {
						RecommendPoiDialog mRecommendPoiDialog = new RecommendPoiDialog(mCommunityActivity);
						mRecommendPoiDialog.setParams(lat,lon,title,adress,poiIdGaode);
						mRecommendPoiDialog.showDialog();
					}
				}
				
				// Posting through a view runs the dialog on the UI thread 188 ms after the picker
				// returns.
				mLytTitle.postDelayed(new MyRunnable(lat, lon, title, adress, poiIdGaode), 188);
			}
		}
	}
	
	/**
	 * Plain holder for the strings parsed from the version XML. Every field is a string, so
	 * callers convert numbers themselves.
	 */
	private class UpdateInfo {
		private String v_code;
		private String v_name;
		private String size;
		private String iconFlag;
		private String apkUrl;
		private String iconUrl;
		private String description;

		public void setVersionCode(String s) {
			v_code = s;
		}

		public void setVersionName(String s) {
			v_name = s;
		}
		
		public void setIconFlag(String s) {
			iconFlag = s;
		}

		public void setSize(String s) {
			size = s;
		}

		public void setApkUrl(String s) {
			apkUrl = s;
		}
		
		public void setIconUrl(String s) {
			iconUrl = s;
		}

		public void setDescription(String s) {
			description = s;
		}
		
		public String getVersionCode() {
			return v_code;
		}

		public String getVersionName() {
			return v_name;
		}

		public String getSize() {
			return size;
		}

		public String getIconFlag() {
			return iconFlag;
		}
		
		public String getApkUrl() {
			return apkUrl;
		}

		public String getIconUrl() {
			return iconUrl;
		}
		
		public String getDescription() {
			return description;
		}
	}
	
	/**
	 * Starts a version check only when a network is available and no check is already running.
	 * Otherwise it does nothing or shows a toast.
	 */
	private class UpdateListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
				if(!checkVersionLock){
					checkVersionLock = true;
					Thread t = new Thread(new CheckCloudVersionRunnable(SubViewConfig.this));
					t.start();
				}
			}else{
				mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.network_unusable));
			}
		}
	}
	
	/**
	 * Looks up the instance through a weak reference and hands each message to handlerUpdate,
	 * dropping messages once the instance is gone.
	 */
	private static class UpdateHandler extends Handler{
		private WeakReference<SubViewConfig> reference;
		UpdateHandler(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewConfig v = reference.get();
			if(v != null){
				v.handlerUpdate(msg);
			}
		}
	}
	
	/**
	 * Handles the version check and download messages on the UI thread: it shows the up-to-date
	 * toast, opens the download dialog, updates the percent, closes the progress dialog, or
	 * switches the dialog to its failed state.
	 */
	private void handlerUpdate(Message msg){
		switch (msg.what) {
		case NO_NEW_VIRSION:
			MyToastUtil.showToast(mCommunityActivity, "当前已是最新版本",screenWidth);
			break;
		case NEW_VIRSION_CHECKED:
			UpdateInfo info = (UpdateInfo) msg.obj;
			showDownloadDialog(info);
			break;
		case UPDATE_PROGRESS:
			try{
				if (progressCountTxt != null){
					// Only percentages below 100 are written. Reaching the end is shown by
					// CLOSE_UPDATE_PROGRESS closing the dialog.
					if(msg.arg1 < 100){
						progressCountTxt.setText(new StringBuilder().append(msg.arg1).toString());
					}
				}
			}catch (Exception e){
			}
			break;
		case CLOSE_UPDATE_PROGRESS:
			clearProgressUI();
			break;
		case SET_UPDATE_PROGRESS_FAILED:
			setDownloadProgressDialogFailed();
			break;
		}
	}
	
	/**
	 * Shows the new version's name, size and icon together with the network state. Its button
	 * hands the APK URL and this dialog to getFileFromServer.
	 */
	private void showDownloadDialog(UpdateInfo info) {
		View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_update, null);
		
		int mTxtTitleP = (int) (screenWidth * 0.045f);
		int mTxtTitleP2 = (int) (screenWidth * 0.055f);

		TextView mTxtTitle = (TextView) mView.findViewById(R.id.dialog_update_title);
		mTxtTitle.setPadding(0, (int) (screenWidth * 0.075f), 0, 0);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mTxtTitle.setTextColor(0xff4a4a4a);

		int mImgNetStateL = (int) (screenWidth * 0.07f);
		ImageView mImgNetState = (ImageView) mView.findViewById(R.id.dialog_update_imgvw_netstate);
		LinearLayout.LayoutParams mImgNetStateParams = new LinearLayout.LayoutParams(mImgNetStateL, mImgNetStateL);
		mImgNetStateParams.gravity = Gravity.CENTER_VERTICAL;
		mImgNetState.setLayoutParams(mImgNetStateParams);
		
		TextView mTxtNetState = (TextView) mView.findViewById(R.id.dialog_update_txt_netstate);
		mTxtNetState.setPadding((int) (mTxtTitleP * 0.40f), mTxtTitleP, 0, mTxtTitleP);
		mTxtNetState.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		// network type 2 is Wi-Fi
		if (MyNetWorkUtil.getNetWorkType(mCommunityActivity) == 2) {
			mTxtNetState.setText(mCommunityActivity.getResources().getString(R.string.wifi_state));
			mImgNetState.setImageResource(R.drawable.wifi_state);
			mTxtNetState.setTextColor(mCommunityActivity.getResources().getColor(R.color.dialog_txt_color));
		} else {
			mTxtNetState.setText(mCommunityActivity.getResources().getString(R.string.not_wifi_state));
			mImgNetState.setImageResource(R.drawable.wifi_state_not);
			mTxtNetState.setTextColor(mCommunityActivity.getResources().getColor(R.color.focus_red));
		}

		View mLine1 = mView.findViewById(R.id.dialog_update_line1);
		MarginLayoutParams mLine1Params = (MarginLayoutParams) mLine1.getLayoutParams();
		mLine1Params.height = 7;
		mLine1Params.setMargins(mTxtTitleP2, 0, mTxtTitleP2, 0);
		mLine1.setLayoutParams(mLine1Params);

		int mLytUpdateInfoL = (int) (screenWidth * 0.17f);
		ImageView mLytUpdateInfo = (ImageView) mView.findViewById(R.id.dialog_update_img_info);
		MarginLayoutParams mLytUpdateInfoParams = (MarginLayoutParams) mLytUpdateInfo
				.getLayoutParams();
		mLytUpdateInfoParams.width = mLytUpdateInfoL;
		mLytUpdateInfoParams.height = mLytUpdateInfoL;
		mLytUpdateInfoParams.setMargins(0, mTxtTitleP / 2, 0, mTxtTitleP / 2);
		mLytUpdateInfo.setLayoutParams(mLytUpdateInfoParams);
		mLytUpdateInfo.setPadding(7, 7, 7, 7);
		
		// The icon flag defaults to 1. Only a parsed value above 1 loads the remote icon, so a
		// missing or non-numeric flag keeps the built-in app icon.
		int newIconFlag = 1;
		try{
			newIconFlag = Integer.parseInt(info.getIconFlag());
		}catch (Exception e){
		}
		if(1 < newIconFlag){
			refreshDialogIcon(mLytUpdateInfo, info.getIconUrl());
		}else{
			mLytUpdateInfo.setImageResource(R.drawable.icon);
		}
		
		TextView mTxtInfo1 = (TextView) mView.findViewById(R.id.dialog_update_txt_info1);
		mTxtInfo1.setText(info.getVersionName());
		mTxtInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mTxtInfo1.setTextColor(0xff4a4a4a);
		mTxtInfo1.setPadding(mTxtTitleP2 / 2, 0, 7, 0);

		TextView mTxtInfo2 = (TextView) mView.findViewById(R.id.dialog_update_txt_info2);
		mTxtInfo2.setText(info.getSize());
		mTxtInfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
		mTxtInfo2.setPadding(mTxtTitleP2 / 2, 0, 7, 0);

		int mBtnPT = (int) (screenWidth * 0.060f);
		int mBtnPB = (int) (screenWidth * 0.100f);
		int mBtnPW = (int) (screenWidth * 0.09f);
		TextView mBtn2 = (TextView) mView.findViewById(R.id.dialog_update_btn);
		mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
		mBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		mBtn2.setPadding(mBtnPW, mBtnPT, mBtnPW, mBtnPB);
		mBtn2.setAlpha(0.80f);

		Dialog mDialog = new Dialog(mCommunityActivity, R.style.window_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The window is 66% of the screen width, centred by the window_dialog style.
		lp.width = (int) (screenWidth * 0.66f);
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim2);
		DialogBtnListener listener = new DialogBtnListener(mDialog, info.getApkUrl());
		mBtn2.setOnClickListener(listener);
	}

	/**
	 * Starts the APK download from the version dialog's button. The dialog passed in is dismissed
	 * once the download actually starts.
	 */
	private class DialogBtnListener implements OnClickListener {
		Dialog mAlertDialog;
		String mStrApkUrl;

		DialogBtnListener(Dialog mAlertDialog, String apkUrl){
			this.mAlertDialog = mAlertDialog;
			this.mStrApkUrl = apkUrl;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.dialog_update_btn:
				try {
					getFileFromServer(mStrApkUrl, mAlertDialog);
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Checks the network and the external storage first. It then dismisses the version dialog,
	 * shows the progress dialog, sets the download flag to true, interrupts any previous download
	 * thread, and starts a new one.
	 */
	private void getFileFromServer(String path, Dialog mAlertDialog) throws Exception {
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mAlertDialog.dismiss();
					showDownloadProgress(path);
					// The flag must be true before the new thread starts, because the loop checks
					// it after every chunk.
					mBooleanDownloadFlag = true;
					if(mThreadDownload != null){
						mThreadDownload.interrupt();
						mThreadDownload = null;
					}
					
					mThreadDownload = new Thread(new DownloadRunnable(path));
					mThreadDownload.start();
				} else {
					mCommunityActivity.showToast(mCommunityActivity.getString(R.string.sdcard_unusable));
				}
			}else{
				mCommunityActivity.showToast(mCommunityActivity.getString(R.string.network_unusable));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Streams the APK to the app's external Downloads folder and reports each chunk as a
	 * percentage to UpdateHandler. Afterwards it either installs the file or switches the dialog
	 * to its failed state.
	 */
	public class DownloadRunnable implements Runnable{
		String path;
		DownloadRunnable(String url){
			this.path = url;
		}
		@Override
		public void run() {
			try {
				URL url = new URL(GetDataFromServer.toServerUrl(path));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(timeout);
				// getContentLength returns -1 when the server sends no length, and the percentages
				// below are computed from it.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The fixed file juju.apk is deleted first, so each download starts from an empty
				// file.
				File file = new File(mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "/juju.apk");
				try{
					if(file.exists())file.delete();
				}catch (Exception e){
				}
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len, count = 0;
				try{
					// stops early when the user cancels the download
					while ((len = bis.read(buffer)) != -1 && mBooleanDownloadFlag) {
						fos.write(buffer, 0, len);
						count += len; 
						// Example: 512000 bytes received out of 1024000 gives (int)(0.5*100) = 50.
						int percent = (int) (((float)count / length) * 100);
						Message msg = new Message();
						msg.what = UPDATE_PROGRESS;
						msg.arg1 = percent;
						mUpdateHandler.sendMessage(msg);
					}
				    // The loop also stops when the flag turns false. The read comes before the
				    // flag check in the condition, so one chunk already read is discarded. A
				    // cleared flag therefore means the user cancelled, and the failed state offers
				    // a re-download.
				    if(mBooleanDownloadFlag){
				    	Message msg = new Message();
						msg.what = CLOSE_UPDATE_PROGRESS;
						mUpdateHandler.sendMessage(msg);
						MyFileUtil.installApkFile(file);
				    }else{
				    	Message msg = new Message();
						msg.what = SET_UPDATE_PROGRESS_FAILED;
						mUpdateHandler.sendMessage(msg);
				    }
				}catch(Exception e){
					Message msg = new Message();
					msg.what = SET_UPDATE_PROGRESS_FAILED;
					mUpdateHandler.sendMessage(msg);
				}finally{
					// The streams are closed in finally so that a partial file is not left open
					// after a cancel or an error.
					if(fos!=null)fos.close();
					if(bis!=null)bis.close();
					if(is!=null)is.close();
				}
				
			} catch (Exception e) {
				if(mUpdateHandler!=null){
					Message msg0 = new Message();
					msg0.what = SET_UPDATE_PROGRESS_FAILED;
					mUpdateHandler.sendMessage(msg0);
				}
			}
		}
	}

	/**
	 * Builds the non-cancelable progress dialog with a spinner, a percent label starting at "0"
	 * and a cancel button. Its views are kept in fields for the handler and the reset methods.
	 */
	private void showDownloadProgress(String downloadUrl) {
		
		try {
			int mTxtTitleP2 = (int) (screenWidth * 0.055f);
			mVwProgress = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_progress, null);
			
			int mTxtpadding = (int) (screenWidth * 0.050f);
			TextView mTxtProgress = (TextView) mVwProgress.findViewById(R.id.dialog_progress_txt);
			mTxtProgress.setPadding(0, mTxtpadding, 0, mTxtpadding/2);
			mTxtProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
			mTxtProgress.setText(mCommunityActivity.getResources().getString(R.string.downloading));
			mTxtProgress.setTextColor(textColorGray);
			
			RelativeLayout mLytProgress = (RelativeLayout) mVwProgress.findViewById(R.id.dialog_progress_lyt);
			MarginLayoutParams mLytProgressParams = (MarginLayoutParams) mLytProgress.getLayoutParams();
			mLytProgressParams.setMargins(mTxtTitleP2, mTxtTitleP2/3, mTxtTitleP2, (int) (screenWidth * 0.000f));
			mLytProgress.setLayoutParams(mLytProgressParams);

			progressCountTxt = (TextView) mLytProgress.findViewById(R.id.dialog_progress_lyt_txt);
			progressCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
			progressCountTxt.setTextColor(titleColor);
			progressCountTxt.setText("0");

			int progressImgL = (int) (screenWidth * 0.085f);
			ImageView progressImg = (ImageView) mLytProgress.findViewById(R.id.dialog_progress_img_icon);
			MarginLayoutParams progressImgParams = (MarginLayoutParams) progressImg.getLayoutParams();
			progressImgParams.width = progressImgL;
			progressImgParams.height = progressImgL;
			progressImg.setLayoutParams(progressImgParams);
			ViewAnimUtil.startLoading(mCommunityActivity, progressImg);
			
			Button mBtn = (Button) mVwProgress.findViewById(R.id.dialog_progress_btn);
			mBtn.setText(mCommunityActivity.getResources().getString(R.string.cancel_download));
			int mBtnH = (int) (screenWidth * 0.17f);
			MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
			mBtnParams.height = mBtnH;
			mBtn.setLayoutParams(mBtnParams);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize);
			mBtn.setOnClickListener(new OnProgressBtnClick(downloadUrl));
			
			// The button starts in cancel mode. setDownloadProgressDialogFailed switches it to
			// re-download mode.
			progressDialogBtnFlag = PRO_DIALOG_FLAG_CANCEL;
			
			
			mDialogProgress = new Dialog(mCommunityActivity, R.style.window_dialog);
			mDialogProgress.setContentView(mVwProgress);
			// While a download runs the dialog cannot be closed by touch or back, so only the
			// button can stop it.
			mDialogProgress.setCanceledOnTouchOutside(false);
			mDialogProgress.setCancelable(false);
			mDialogProgress.show();
			Window w = mDialogProgress.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 0.44f);
			w.setAttributes(lp);
			// Every dismissal, however it happens, clears the progress fields through
			// clearProgressUI.
			mDialogProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					clearProgressUI();
				}
			});
			w.setWindowAnimations(R.style.dialogWindowAnim2);
			
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Puts the failed dialog back into the downloading state. It relies on the root of
	 * dialog_progress being a LinearLayout whose children are, in order, the failure image, the
	 * status text, the progress row and the button.
	 */
	private void resetDownloadProgressDialog(){
		try {
			int mTxtpadding = (int) (screenWidth * 0.050f);
			LinearLayout mLyt = (LinearLayout) mVwProgress;
			ImageView mImgVwFailed = (ImageView) mLyt.getChildAt(0);
			mImgVwFailed.setVisibility(View.GONE);
			TextView mTxtProgress = (TextView) mLyt.getChildAt(1);
			mTxtProgress.setPadding(0, mTxtpadding, 0, mTxtpadding/2);
			mTxtProgress.setText(mCommunityActivity.getResources().getString(R.string.downloading));
			mTxtProgress.setTextColor(textColorGray);
			RelativeLayout mLytProgress = (RelativeLayout) mLyt.getChildAt(2);
			mLytProgress.setVisibility(View.VISIBLE);
			progressCountTxt.setText("0");
			Button mBtn = (Button) mLyt.getChildAt(3);
			mBtn.setText(mCommunityActivity.getResources().getString(R.string.cancel_download));
			
			progressDialogBtnFlag = PRO_DIALOG_FLAG_CANCEL;
			mDialogProgress.setCanceledOnTouchOutside(false);
			mDialogProgress.setCancelable(false);
		}catch (Exception e){
		}
	}
	
	/**
	 * Switches the progress dialog to its failed state. It uses the same child order as
	 * resetDownloadProgressDialog, and it does nothing visible once clearProgressUI has set
	 * mVwProgress to null.
	 */
	private void setDownloadProgressDialogFailed(){
		try {
			int mTxtTitleP2 = (int) (screenWidth * 0.055f);
			int mTxtpadding = (int) (screenWidth * 0.050f);
			int mImgVwL = (int) (screenWidth * 0.07f);
			LinearLayout mLyt = (LinearLayout) mVwProgress;
			ImageView mImgVwFailed = (ImageView) mLyt.getChildAt(0);
			MarginLayoutParams mImgVwFailedParams = (MarginLayoutParams) mImgVwFailed.getLayoutParams();
			mImgVwFailedParams.width = mImgVwL;
			mImgVwFailedParams.height = mImgVwL;
			mImgVwFailedParams.setMargins(0, mTxtTitleP2, 0, (int)(screenWidth*0.01f));
			mImgVwFailed.setLayoutParams(mImgVwFailedParams);
			mImgVwFailed.setImageResource(R.drawable.film3_dialog_icon1);
			mImgVwFailed.setVisibility(View.VISIBLE);
			int p = (int)(screenWidth * 0.007f);
			mImgVwFailed.setPadding(0, p, 0, p);
			TextView mTxtProgress = (TextView) mLyt.getChildAt(1);
			mTxtProgress.setPadding(0, mTxtpadding/4, 0, 0);
			mTxtProgress.setText(mCommunityActivity.getString(R.string.download_failed));
			mTxtProgress.setTextColor(mCommunityActivity.getResources().getColor(R.color.dialog_txt_color));
			RelativeLayout mLytProgress = (RelativeLayout) mLyt.getChildAt(2);
			mLytProgress.setVisibility(View.GONE);
			Button mBtn = (Button) mLyt.getChildAt(3);
			mBtn.setText(mCommunityActivity.getResources().getString(R.string.redownload));
			
			progressDialogBtnFlag = PRO_DIALOG_FLAG_RE_DOWNLOAD;
			// After a failure the dialog can be dismissed by touch or back, which also clears the
			// progress fields.
			mDialogProgress.setCanceledOnTouchOutside(true);
			mDialogProgress.setCancelable(true);
		}catch (Exception e){
		}
	}
	
	/**
	 * Uses the one button for both actions: in cancel mode it clears the download flag, and in
	 * re-download mode it resets the dialog and starts a new download thread for the same URL.
	 */
	private class OnProgressBtnClick implements OnClickListener {
		String StrApkUrl;
		OnProgressBtnClick(String strApkUrl){
			this.StrApkUrl = strApkUrl;
		}
		
		@Override
		public void onClick(View v) {
			switch (progressDialogBtnFlag) {
			case PRO_DIALOG_FLAG_CANCEL:
				// Only the flag is cleared here. The running thread notices it after its next read
				// and posts SET_UPDATE_PROGRESS_FAILED.
				mBooleanDownloadFlag = false;
				break;
			case PRO_DIALOG_FLAG_RE_DOWNLOAD:
				try {
					if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							// The reset happens before the new thread starts, so the first
							// progress message finds the percent label already showing "0".
							resetDownloadProgressDialog();
							mBooleanDownloadFlag = true;
							if(mThreadDownload != null){
								mThreadDownload.interrupt();
								mThreadDownload = null;
							}
							mThreadDownload = new Thread(new DownloadRunnable(StrApkUrl));
							mThreadDownload.start();
						} else {
							mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.sdcard_unusable));
						}
					}else{
						mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.network_unusable));
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Dismisses the progress dialog if there is one and sets its views to null, so later progress
	 * messages find progressCountTxt null and skip the update.
	 */
	private void clearProgressUI(){
		if(mDialogProgress != null) mDialogProgress.dismiss();
		mDialogProgress = null;
		progressCountTxt = null;
		mVwProgress = null;
	}

	/**
	 * Looks up the instance through a weak reference and hands each message to handlerClear,
	 * dropping messages once the instance is gone.
	 */
	private static class ClearHandler extends Handler {
		private WeakReference<SubViewConfig> reference;
		ClearHandler(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewConfig v = reference.get();
			if(v != null) {
				v.handlerClear(msg);
			}
		}
	}
	
	/**
	 * Handles the scan and clear messages on the UI thread. The button is disabled from the start
	 * of a clear or scan until CHECK_END, and a clear always ends with a fresh scan.
	 */
	private void handlerClear(Message msg){
		switch (msg.what) {
		case CLEAR_START:
			// The spinner appears only when the last measured cache was larger than 100 MB, so
			// small clears run without it.
			if(sizeMB > 100)mMyProgressDialog.showProgress();
			mBtnClear.setClickable(false);
			break;
		case CLEAR_END:
			mMyProgressDialog.closeProgressWithMinInterval();
			// A rescan after clearing measures what is left and sets the size label again.
			new Thread(new MyGetTrashDataRunnable(this)).start();
			break;
		case CHECK_START:
			mBtnClear.setClickable(false);
			break;
		case CHECK_END:
			mBtnClear.setClickable(true);
			if (sizeMB != 0) {
				// Example: 1536 MB shows as "1.50 GB", 12.34 MB as "12.3 MB", and exactly 0 as "0
				// MB".
				if(sizeMB > 1024) mTxtClearSize.setText(new StringBuilder().append(String.format("%.2f", sizeMB/1024)).append(" GB").toString());
				else mTxtClearSize.setText(new StringBuilder().append(String.format("%.1f", sizeMB)).append(" MB").toString());
			} else {
				mTxtClearSize.setText(new StringBuilder().append("0").append(" MB").toString());
			}
			break;
		}
	}

	/**
	 * Runs runMyGetTrashData on a worker thread and holds the instance weakly.
	 */
	private static class MyGetTrashDataRunnable implements Runnable{
		private WeakReference<SubViewConfig> reference;
		MyGetTrashDataRunnable(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().runMyGetTrashData();
		}
	}

	/**
	 * Measures the cache as the sum of three folders: internal files, the .memory folder and the
	 * external Downloads folder. CHECK_START and CHECK_END bracket the work whatever happens.
	 */
	private void runMyGetTrashData(){
		Message msg = new Message();
		msg.what = CHECK_START;
		mClearHandler.sendMessage(msg);
		try {
			// If measuring throws, or runs out of memory, sizeMB keeps its previous value and
			// CHECK_END still reports it.
			sizeMB = MyFileUtil.showDirectorySizeMB(mCommunityActivity.getFilesDir().getPath())
					+ MyFileUtil.showDirectorySizeMB(tempFilePath)
					+ MyFileUtil.showDirectorySizeMB(mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
		} catch (Exception|OutOfMemoryError e) {
		}
		Message msg1 = new Message();
		msg1.what = CHECK_END;
		mClearHandler.sendMessage(msg1);
	}
	
	/**
	 * Runs runClearData on a worker thread and holds the instance weakly.
	 */
	private static class ClearDataRunnable implements Runnable{
		private WeakReference<SubViewConfig> reference;
		ClearDataRunnable(SubViewConfig v){
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().runClearData();
		}
	}
	
	/**
	 * Clears the same three folders that the scan measures, plus the hot-image records and the
	 * saved translation results. If one step throws, the steps after it are skipped.
	 */
	private void runClearData(){
		try {
			Message msg = new Message();
			msg.what = CLEAR_START;
			mClearHandler.sendMessage(msg);
			
			MyFileUtil.clearJunkDataSize(tempFilePath, 0L);
			MyFileUtil.clearDownloadJunkData(mCommunityActivity, 0L);
			MyFileUtil.clearJunkDataSize(mCommunityActivity.getFilesDir().getPath(), 0L);
			HotImgHelper.clearHotLocalRec(mCommunityActivity);
			TextTransDialog.cleartTransResult(mCommunityActivity);
		} catch (Exception e) {
		} finally {
			// CLEAR_END is posted in finally, so the progress dialog closes and the rescan runs
			// even after a failed clear.
			new Message();
			Message msg = new Message();
			msg.what = CLEAR_END;
			mClearHandler.sendMessage(msg);
		}
	}
	
}
