/*
 * Builds and shows a full-screen "about" page as a Dialog, sizing every view in raw pixels as
 * fractions of the activity's screen width. It offers entries for an assist chat, a reward list,
 * account clearing, customer service, cooperation info and two protocol pages. Network work runs
 * on plain threads through static Runnables that hold weak references to this object, and results
 * return as Message codes through MyHandler into handleMy. Child dialogs get a
 * SubViewDismissListener so that the main layout and title slide back in when they close. The
 * constructor creates the Handler, so it must run on a thread with a Looper, normally the UI
 * thread.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ChatDialog;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.MyUserInfo;
import com.community.other.RefreshMutualFollowInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AboutAppDialog
{
	/**
	 * Source of screen metrics, the user phone, the shared chat dialog and logout. It is also the
	 * Context for every inflate, toast and intent here.
	 */
	private CommunityActivity mActivity;
	/**
	 * Outer listener that MyDismissListener calls when this dialog closes. While it stays null,
	 * closing notifies nobody.
	 */
	private MySubViewDialogDismissListener mDismissListener=null;

	/**
	 * Chooses what the back key does in MyDialogKeyListener: STATUS_MAIN dismisses the dialog, and
	 * STATUS_SUBVIEW only slides the subview out. hideSubview resets it to STATUS_MAIN.
	 */
	private int status = STATUS_MAIN;
	private static final int STATUS_MAIN = 1;
	private static final int STATUS_SUBVIEW = 2;

	/**
	 * Kept as a field so that ClearAccountListener can close the confirmation sheet once the
	 * request thread has started. Each call to showClearAccountDialog replaces it with a new
	 * Dialog.
	 */
	private Dialog mClearAccountDialog;

	/**
	 * Every size in this class is a fraction of this value, in pixels. For example, on a 1080 px
	 * wide screen, 0.03f gives 32.
	 */
	private int screenWidth;
	private int titleMarginTop;
	/**
	 * Base title bar height. On API 21 and later, titleMarginTop is added so that the bar extends
	 * under the status bar.
	 */
	private int titleH;
	private int navigationBarH;

	/**
	 * Read once in the constructor, so a later change to the activity's phone is not seen by
	 * runClearAccount.
	 */
	private String myPhone;

	/**
	 * Created in the constructor, so it binds to that thread's Looper. Worker threads post to it,
	 * and handleMy then runs on that thread.
	 */
	private MyHandler myHandler;

	/**
	 * Copies the activity's metrics and phone into fields, so the later layout code and request
	 * code do not read them from the activity again.
	 */
	public AboutAppDialog(CommunityActivity a)
	{
		this.mActivity=a;
		this.screenWidth=mActivity.screenWidth;
		this.titleMarginTop=mActivity.titleMarginTop;
		this.titleH=mActivity.titleH;
		this.navigationBarH=mActivity.navigationBarH;
		this.myPhone=mActivity.mUserPhone;

		myHandler=new MyHandler(this);
	}

	/**
	 * These three views are assigned only in showDialog. The listeners, hideSubview and
	 * showAssistChatDialog dereference them, so showDialog must have run first.
	 */
	private RelativeLayout subview;
	private RelativeLayout innerTitleLyt;
	private RelativeLayout mainLyt;
	/**
	 * Inflates the layout, sizes every view, wires the listeners and shows the dialog. It does
	 * nothing while the global MyApplication.isShowingDialog flag is set. The flag is set here,
	 * and a task is queued on the shared timer 333 ms later.
	 */
	public void showDialog()
	{
		if(!MyApplication.isShowingDialog)
		{
			MyApplication.isShowingDialog=true;

			mActivity.setNavigationBarColor(0xffe8e8e8);

			MyClickListener listener=new MyClickListener();

			//setContentView
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_about_app, null, true);
			// The subview is the panel that showSubView and hideSubview animate in and out over
			// the main content.
			subview=mView.findViewById(R.id.dialog_about_app_subview);
			LinearLayout allLyt=mView.findViewById(R.id.dialog_about_app_all_lyt);

			RelativeLayout titleLyt=mView.findViewById(R.id.dialog_about_app_title_lyt);
			ViewGroup.MarginLayoutParams titleLytParams=(ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			// Base height only. The API 21 branch below grows it once the window is known to draw
			// under the status bar.
			titleLytParams.height=titleH;
			titleLyt.setLayoutParams(titleLytParams);

			innerTitleLyt=titleLyt.findViewById(R.id.dialog_about_app_title_inner_lyt);

			// Example with screenWidth 1080: padding 32 and back button width 104. The right
			// padding is half the left padding, 16.
			int mBackPadding=(int) (0.03f*screenWidth);
			int mImgBtnBackW=(int) (0.097f*screenWidth);
			ImageButton mImgBtnBack=innerTitleLyt.findViewById(R.id.dialog_about_app_title_back);
			ViewGroup.MarginLayoutParams mImgBtnBackParams=(ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
			mImgBtnBackParams.width=mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
			mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0);

			mainLyt=allLyt.findViewById(R.id.dialog_about_app_main_lyt);

			// The logo is square. For example, 0.185f × 1080 gives 199 px for both width and
			// height.
			int logoImgL=(int) (0.185f*screenWidth);
			int logoImgMT=(int) (0.0f*screenWidth);
			ImageView logoImg=mainLyt.findViewById(R.id.dialog_about_app_logo);
			ViewGroup.MarginLayoutParams logoImgParams=(ViewGroup.MarginLayoutParams) logoImg.getLayoutParams();
			logoImgParams.width=logoImgL;
			logoImgParams.height=logoImgL;
			logoImgParams.topMargin=logoImgMT;
			logoImg.setLayoutParams(logoImgParams);
			logoImg.setAlpha(0.88f);

			TextView contentTxt=mainLyt.findViewById(R.id.dialog_about_app_content);
			// Sizes use COMPLEX_UNIT_PX so that text scales with screen width rather than with the
			// user's font scale.
			contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.033f*screenWidth));
			contentTxt.setLineSpacing(0.01f*screenWidth, 1f);
			contentTxt.setText("");

			LinearLayout protocalLyt=mainLyt.findViewById(R.id.dialog_about_app_protocol_lyt);

			float protocolTxtsize1=0.031f*screenWidth;
			float protocolTxtsize2=0.032f*screenWidth;
			int protocolTxtPT=(int) (0.065f*screenWidth);
			int protocolTxtPB=(int) (0.03f*screenWidth);
			int protocolTxtPW=(int) (0.005f*screenWidth);

			// Only txt2 and txt4 receive a click listener and bold styling. txt3 shares their
			// vertical padding but gets no side padding and is not clickable.
			TextView protocolTxt2=protocalLyt.findViewById(R.id.dialog_about_app_protocol_txt2);
			TextView protocolTxt3=protocalLyt.findViewById(R.id.dialog_about_app_protocol_txt3);
			TextView protocolTxt4=protocalLyt.findViewById(R.id.dialog_about_app_protocol_txt4);
			protocolTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, protocolTxtsize2);
			protocolTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, protocolTxtsize1);
			protocolTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, protocolTxtsize2);
			protocolTxt2.setPadding(protocolTxtPW, protocolTxtPT, protocolTxtPW, protocolTxtPB);
			protocolTxt3.setPadding(0, protocolTxtPT, 0, protocolTxtPB);
			protocolTxt4.setPadding(protocolTxtPW, protocolTxtPT, protocolTxtPW, protocolTxtPB);

			MyProtocolClickListener myProtocolClickListener=new MyProtocolClickListener();
			protocolTxt2.setOnClickListener(myProtocolClickListener);
			protocolTxt4.setOnClickListener(myProtocolClickListener);

			protocolTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			protocolTxt4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			protocolTxt2.setAlpha(0.7f);
			protocolTxt4.setAlpha(0.7f);

			int mBottomTxtColor=0xff999999;

			int i=(int) (0.00f*screenWidth),i1=(int) (0.022f*screenWidth);

			TextView companyName=mainLyt.findViewById(R.id.dialog_about_app_company);
			companyName.setTextColor(mBottomTxtColor);
			companyName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.030f*screenWidth));
			companyName.setPadding(0,(int) (0.01f*screenWidth),0,0);

			TextView mTxtCopyright=mainLyt.findViewById(R.id.dialog_about_app_icp);
			mTxtCopyright.setTextColor(mBottomTxtColor);
			mTxtCopyright.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.028f*screenWidth));
			mTxtCopyright.setPadding(0,(int) (0.05f*screenWidth),0,(int) (0.05f*screenWidth));
			ViewGroup.MarginLayoutParams mTxtCopyrightParams=(ViewGroup.MarginLayoutParams) mTxtCopyright.getLayoutParams();
			mTxtCopyrightParams.setMargins(0, 0, 0, (int) (0.1f*screenWidth));
			mTxtCopyright.setLayoutParams(mTxtCopyrightParams);

			TextView icpCheck=mainLyt.findViewById(R.id.dialog_about_app_icp_check);
			icpCheck.setTextColor(mBottomTxtColor);
			icpCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.028f*screenWidth));
			icpCheck.setPadding(0,0,0,(int) (0.11f*screenWidth));
			// icpCheck is hidden yet still gets the click listener. In MyClickListener it shares
			// one case with mTxtCopyright.
			icpCheck.setVisibility(View.GONE);

			mTxtCopyright.setOnClickListener(listener);
			icpCheck.setOnClickListener(listener);

			// Initialised to zero because their real values are assigned inside the block below
			// and reused for the second button row.
			int btnImgL = 0, btnPL = 0;
			float btnTextSize = 0;
			int mImgVwRightImgW = 0,mImgVwRightImgH = 0;

			{
				int btnsLytMW=(int) (0.03f*screenWidth);
				int btnsLytMT=(int) (0.03f*screenWidth);

				LinearLayout btnsLyt=mainLyt.findViewById(R.id.dialog_about_app_btns_lyt);
				ViewGroup.MarginLayoutParams btnsLytParams=(ViewGroup.MarginLayoutParams) btnsLyt.getLayoutParams();
				btnsLytParams.setMargins(btnsLytMW, btnsLytMT, btnsLytMW, 0);
				btnsLyt.setLayoutParams(btnsLytParams);

				int itemsInnerContainerMH=(int) (0.022f*screenWidth);
				int itemsInnerContainerMW=(int) (0.016f*screenWidth);
				LinearLayout itemsInnerContainer=btnsLyt.findViewById(R.id.dialog_about_app_btns_inner_container);
				ViewGroup.MarginLayoutParams itemsInnerContainerParams=(ViewGroup.MarginLayoutParams)itemsInnerContainer.getLayoutParams();
				itemsInnerContainerParams.setMargins(itemsInnerContainerMW, itemsInnerContainerMH, itemsInnerContainerMW, itemsInnerContainerMH);
				itemsInnerContainer.setLayoutParams(itemsInnerContainerParams);

				// Example with screenWidth 1080: btnLytH is 145, btnImgL is 0.32 × 145 = 46, and
				// btnPL is 43.
				int btnLytH = (int) (0.135f*screenWidth);

				RelativeLayout btnLyt1=btnsLyt.findViewById(R.id.dialog_about_app_btn_lyt1);
				ViewGroup.MarginLayoutParams btnLyt1Params=(ViewGroup.MarginLayoutParams)btnLyt1.getLayoutParams();
				btnLyt1Params.height = btnLytH;
				btnLyt1.setLayoutParams(btnLyt1Params);

				btnImgL = (int) (0.32f*btnLytH);
				btnTextSize = 0.03f*screenWidth;
				btnPL = (int) (0.04f*screenWidth);

				Button btn1=btnLyt1.findViewById(R.id.dialog_about_app_btn1);
				btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
				// The left padding of 2 × 43 + 46 = 132 pushes the text past the icon. The icon
				// sits at a left margin of 1.5 × 43 = 64 and ends at 110, which leaves a 22 px
				// gap.
				btn1.setPadding((int) (btnPL*2f)+btnImgL,0,0,0);
				btn1.setOnClickListener(listener);

				mImgVwRightImgH =(int) (0.029f*screenWidth);
				// Keeps the arrow at a 74:127 width-to-height ratio. For example, height 0.029 ×
				// 1080 = 31 gives width 31 × 74 / 127 = 18.
				mImgVwRightImgW =(int) (mImgVwRightImgH*74f/127f);
				ImageView mRightArrow1=btnLyt1.findViewById(R.id.dialog_about_app_btn_right_arrow1);
				ViewGroup.MarginLayoutParams mRightArrow1Params=(ViewGroup.MarginLayoutParams) mRightArrow1.getLayoutParams();
				mRightArrow1Params.width = mImgVwRightImgW;
				mRightArrow1Params.height = mImgVwRightImgH;
				mRightArrow1Params.rightMargin = btnPL;
				mRightArrow1.setLayoutParams(mRightArrow1Params);

				ImageView btnImg1=btnLyt1.findViewById(R.id.dialog_about_app_btn_img1);
				ViewGroup.MarginLayoutParams btnImg1Params=(ViewGroup.MarginLayoutParams)btnImg1.getLayoutParams();
				btnImg1Params.width = btnImgL;
				btnImg1Params.height = btnImgL;
				btnImg1Params.leftMargin = (int) (1.5f*btnPL);
				btnImg1.setLayoutParams(btnImg1Params);
				btnImg1.setPadding(0,0,0,0);
				btnImg1.setAlpha(0.66f);

				RelativeLayout btnLyt2=btnsLyt.findViewById(R.id.dialog_about_app_btn_lyt2);
				// The reward row is made visible and sized only when this application flag is
				// true. Otherwise it keeps whatever the layout file gives it.
				if(MyApplication.REWARD_APP_ENTRANCE)
				{
					btnLyt2.setVisibility(View.VISIBLE);
					ViewGroup.MarginLayoutParams btnLyt2Params=(ViewGroup.MarginLayoutParams)btnLyt2.getLayoutParams();
					btnLyt2Params.height = btnLytH;
					btnLyt2.setLayoutParams(btnLyt2Params);

					Button btn2=btnLyt2.findViewById(R.id.dialog_about_app_btn2);
					btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
					btn2.setPadding((int) (btnPL*2f)+btnImgL,0,0,0);
					btn2.setOnClickListener(listener);

					ImageView mRightArrow2=btnLyt2.findViewById(R.id.dialog_about_app_btn_right_arrow2);
					ViewGroup.MarginLayoutParams mRightArrow2Params=(ViewGroup.MarginLayoutParams) mRightArrow2.getLayoutParams();
					mRightArrow2Params.width = mImgVwRightImgW;
					mRightArrow2Params.height = mImgVwRightImgH;
					mRightArrow2Params.rightMargin = btnPL;
					mRightArrow2.setLayoutParams(mRightArrow2Params);

					ImageView btnImg2=btnLyt2.findViewById(R.id.dialog_about_app_btn_img2);
					ViewGroup.MarginLayoutParams btnImg2Params=(ViewGroup.MarginLayoutParams)btnImg2.getLayoutParams();
					btnImg2Params.width = btnImgL;
					btnImg2Params.height = btnImgL;
					btnImg2Params.leftMargin = (int) (1.5f*btnPL);
					btnImg2.setLayoutParams(btnImg2Params);
					btnImg2.setPadding(0,0,0,0);
					btnImg2.setAlpha(0.66f);
				}


				LinearLayout moreOptionLyt=mainLyt.findViewById(R.id.dialog_about_app_more_options_lyt);
				ViewGroup.MarginLayoutParams moreOptionLytParams=(ViewGroup.MarginLayoutParams) moreOptionLyt.getLayoutParams();
				moreOptionLytParams.setMargins(btnsLytMW, (int) (0.0f*screenWidth), btnsLytMW, 0);
				moreOptionLyt.setLayoutParams(moreOptionLytParams);

				// All three option rows share this height, 179 px at width 1080, and a top margin
				// of 64 px.
				int optionH=(int) (0.166f*screenWidth);

				TextView clearAccountBtn=moreOptionLyt.findViewById(R.id.dialog_about_app_clear_account);
				ViewGroup.MarginLayoutParams clearAccountBtnParams=(ViewGroup.MarginLayoutParams) clearAccountBtn.getLayoutParams();
				clearAccountBtnParams.height=optionH;
				clearAccountBtnParams.setMargins(0, (int) (0.06f*screenWidth), 0, 0);
				clearAccountBtn.setLayoutParams(clearAccountBtnParams);
				clearAccountBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.03f*screenWidth));
				clearAccountBtn.setOnClickListener(listener);

				TextView customerServiceBtn=moreOptionLyt.findViewById(R.id.dialog_about_app_customer_service);
				ViewGroup.MarginLayoutParams customerServiceBtnParams=(ViewGroup.MarginLayoutParams) customerServiceBtn.getLayoutParams();
				customerServiceBtnParams.height=optionH;
				customerServiceBtnParams.setMargins(0, (int) (0.06f*screenWidth), 0, 0);
				customerServiceBtn.setLayoutParams(customerServiceBtnParams);
				customerServiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.03f*screenWidth));
				customerServiceBtn.setOnClickListener(listener);

				TextView cooperation=moreOptionLyt.findViewById(R.id.dialog_about_app_cooperation);
				ViewGroup.MarginLayoutParams cooperationParams=(ViewGroup.MarginLayoutParams) cooperation.getLayoutParams();
				cooperationParams.height=optionH;
				cooperationParams.setMargins(0, (int) (0.06f*screenWidth), 0, 0);
				cooperation.setLayoutParams(cooperationParams);
				cooperation.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.03f*screenWidth));
				cooperation.setOnClickListener(listener);
				cooperation.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}

			//setContentView
			Dialog mDialog = new Dialog(mActivity, R.style.subview_dialog);
			// The Dialog is created only after every view is configured. The listeners are
			// attached before show so that the first back press or dismiss is already handled.
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setOnKeyListener(new MyDialogKeyListener());
			mDialog.show();

			// The window attributes are changed after show(), once the window exists, to make the
			// dialog fill the full screen width and height.
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width=screenWidth;
			lp.height= LinearLayout.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);

			//适配5.0及以上版本
			try
			{
				// From API 21 the window draws behind a transparent status bar and a translucent
				// navigation bar. The title therefore grows by titleMarginTop, and its inner row
				// is pushed down by the same amount. Any exception here is swallowed, so the
				// dialog still shows with the base layout.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					w.setStatusBarColor(Color.TRANSPARENT);

					titleLytParams.height = titleH+titleMarginTop;
					titleLyt.setLayoutParams(titleLytParams);

					ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
					innerTitleLytParams.topMargin = titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);

					mTxtCopyrightParams.setMargins(0, 0, 0, (int) (0.08f*screenWidth)+navigationBarH);
					mTxtCopyright.setLayoutParams(mTxtCopyrightParams);
				}
			}
			catch (Exception e)
			{

			}

			w.setWindowAnimations(R.style.dialogWindowAnim5);

			Animation mAnimRightIn= AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			// Slides the whole content in from the right as the window appears, in addition to the
			// window animation style set above.
			allLyt.startAnimation(mAnimRightIn);

			// Attached here because MyBackListener needs the Dialog created above. Dismissing
			// through it still runs MyDismissListener.
			mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));

			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
		}
	}

	/**
	 * Closes the given dialog on tap. This triggers the normal dismiss path, not the status-based
	 * handling of the back key.
	 */
	private class MyBackListener implements View.OnClickListener
	{
		Dialog mDialog;

		MyBackListener(Dialog d)
		{
			this.mDialog=d;
		}
		
		@Override
		public void onClick(View v)
		{
			mDialog.dismiss();
		}
	}

	/**
	 * Routes taps by view id. Any exception thrown by a branch is swallowed, so a failed action
	 * leaves the dialog open with no message.
	 */
	private class MyClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				switch(v.getId())
				{
					case R.id.dialog_about_app_btn1:
						// An empty phone in the stored assist info means it is not yet known. In
						// that case RefreshMutualFollowInfo fetches it, and
						// MyRefreshMutualFollowInfoListener checks again when it finishes.
						MyUserInfo myUserInfo=FirstEnterHelper.getAssistInfo(mActivity);
						if(!myUserInfo.getPhone().isEmpty())
						{
							showAssistChatDialog(myUserInfo);
						}
						else
						{
							RefreshMutualFollowInfo mRefreshMutualFollowInfo=new RefreshMutualFollowInfo(mActivity);
							mRefreshMutualFollowInfo.setRefreshMutualFollowInfoListener(new MyRefreshMutualFollowInfoListener());
							mRefreshMutualFollowInfo.getAssistInfo();
						}
						break;
					case R.id.dialog_about_app_btn2:
						UserListDialog mUserListDialog=new UserListDialog(mActivity,UserHomepageDialog.FLAG_USR_REWARD_APP_LIST);
						mUserListDialog.setDismissListener(new SubViewDismissListener());
						mUserListDialog.setOuterNavigationBarColor(0xffe8e8e8);
						// With an offset of 0, the main layout and title start sliding left as
						// soon as UserListDialog calls leftOut.
						mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
						mUserListDialog.showDialog();
						break;
					case R.id.dialog_about_app_clear_account:
						showClearAccountDialog();
						break;
					case R.id.dialog_about_app_customer_service:
						// The network is checked before a thread is spawned. When offline, only a
						// toast is shown and no request is made.
						if(MyNetWorkUtil.isNetworkAvailable(mActivity))
						{
							new Thread(new GetCustomerServiceRunnable(AboutAppDialog.this)).start();
						}
						else
						{
							MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
						}
						break;
					case R.id.dialog_about_app_cooperation:
						if(MyNetWorkUtil.isNetworkAvailable(mActivity))
						{
							new Thread(new GetCooperationInfoRunnable(AboutAppDialog.this)).start();
						}
						else
						{
							MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
						}
						break;
					case R.id.dialog_about_app_icp:
					case R.id.dialog_about_app_icp_check:
						// The vibration happens even when the network is down. Only opening the
						// external filing page depends on connectivity.
						new VibratorUtil(mActivity).startVibrator();
						if(MyNetWorkUtil.isNetworkAvailable(mActivity))
						{
							Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn"));
							mActivity.startActivity(intent);
						}
						else
						{
							MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
						}
						break;
				}

			}
			catch(Exception e)
			{

			}
		}
	}

	/**
	 * Confirm button of the clearing sheet. When online, it starts the request and closes the
	 * sheet; when offline, the sheet stays open and a toast is shown.
	 */
	private class ClearAccountListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				new Thread(new ClearAccountRunnable(AboutAppDialog.this)).start();

				if (mClearAccountDialog != null)
				{
					mClearAccountDialog.dismiss();
				}
			}
			else
			{
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
			}
		}
	}

	/**
	 * Holds the dialog weakly so that a pending thread does not keep it reachable. run() assumes
	 * the referent still exists.
	 */
	private static class ClearAccountRunnable implements Runnable
	{
		private WeakReference<AboutAppDialog> reference;

		ClearAccountRunnable(AboutAppDialog v)
		{
			this.reference=new WeakReference<>(v);
		}

		@Override
		public void run()
		{
			reference.get().runClearAccount();
		}
	}

	/**
	 * Runs on a worker thread. It sends the phone and a key from MyAppSecurityUtil, then reads the
	 * "clearAccount" object from the JSON reply. Only the exact status string "6400" posts the
	 * success code. Any other status, a malformed reply or a network exception posts the failure
	 * code.
	 */
	private void runClearAccount()
	{
		try
		{
			String strUrl="https://app-server.example/memory/clear_account?phone="+myPhone+"&security="+ MyAppSecurityUtil.createSecurityKey(myPhone);
			String result= GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObject=new JSONObject(result);
			// If "clearAccount" is missing or not an object, get or the cast throws. The catch
			// below then reports this as a failure.
			JSONObject mJO=(JSONObject)mJSONObject.get("clearAccount");

			if("6400".equals(mJO.getString("status")))
			{
				myHandler.sendEmptyMessage(MSG_CLEAR_ACCOUNT_SUCCESSFULLY);
			}
			else
			{
				myHandler.sendEmptyMessage(MSG_CLEAR_ACCOUNT_FAILED);
			}
		}
		catch (Exception e)
		{
			myHandler.sendEmptyMessage(MSG_CLEAR_ACCOUNT_FAILED);
		}
	}

	/**
	 * Builds a bottom sheet from the shared warning layout, with two texts and a red confirm
	 * button. The confirm button starts the clearing through ClearAccountListener.
	 */
	private void showClearAccountDialog()
	{
		View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_warning, null);

		ImageView mImgVw=mView.findViewById(R.id.film3_dialog_icon);
		// Example with screenWidth 1080: the icon is 71 px square, with a top margin of 108 and a
		// bottom margin of 54.
		int mImgVwMatginT=(int) (0.1f*screenWidth);
		int mImgVwMatginB=(int) (0.05f*screenWidth);
		int mImgVwL=(int) (0.066f*screenWidth);
		ViewGroup.MarginLayoutParams mImgVwParams = (ViewGroup.MarginLayoutParams)mImgVw.getLayoutParams();//取控件的布局参数
		mImgVwParams.width = mImgVwL;
		mImgVwParams.height = mImgVwL;
		mImgVwParams.setMargins(0,mImgVwMatginT,0,mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);
		mImgVw.setAlpha(0.95f);

		TextView mTxt1=mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText("宫崎骏曾经说过，当陪伴你的那个人要下车时，即使再不舍，也要心存感激，挥手告别。\n谢谢你的支持和陪伴，期待在不远的将来，我们能在高处再次相遇。");
		// Both texts get 172 px side padding at width 1080 and are left-aligned, overriding the
		// layout's gravity.
		int txtPW=(int) (0.16f*screenWidth);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.032f*screenWidth));
		mTxt1.setLineSpacing(0.01f*screenWidth, 1f);
		mTxt1.setPadding(txtPW,0,txtPW,0);
		mTxt1.setGravity(Gravity.LEFT);
		mTxt1.setTextColor(0xff666666);

		TextView mTxt2=mView.findViewById(R.id.film3_dialog_txt2);
		mTxt2.setText("确认注销账号后，如一个月内没有再登录，系统将清除用户数据，期间再次登录则视为取消注销。");
		mTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.032f*screenWidth));
		mTxt2.setLineSpacing(0.01f*screenWidth, 1f);
		mTxt2.setPadding(txtPW,(int) (0.06f*screenWidth),txtPW,0);
		mTxt2.setGravity(Gravity.LEFT);
		mTxt2.setTextColor(0xff999999);
		mTxt2.setVisibility(View.VISIBLE);

		mImgVw.setImageResource(R.drawable.clear_account);
		mImgVw.setAlpha(0.8f);

		View mVwLine=mView.findViewById(R.id.film3_dialog_line);
		// INVISIBLE rather than GONE, so the divider keeps its space in the layout while not being
		// drawn.
		mVwLine.setVisibility(View.INVISIBLE);

		// Button height is 203 px at width 1080. On API 21 and later, its bottom margin grows by
		// the navigation bar height.
		int mBtnH=(int) (0.188f*screenWidth);
		Button mBtn=mView.findViewById(R.id.film3_dialog_btn_positive);
		ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams)mBtn.getLayoutParams();//取控件的布局参数
		mBtnParams.height = mBtnH;
		mBtnParams.topMargin=(int) (0.012f*screenWidth);
		mBtnParams.bottomMargin=(int) (0.088f*screenWidth);
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.033f*screenWidth));
		mBtn.setTextColor(0xffd07040);
		mBtn.setText("注销");
		mBtn.setOnClickListener(new ClearAccountListener());
		mBtn.setAlpha(0.8f);
		mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		//setContentView
		mClearAccountDialog = new Dialog(mActivity, R.style.bottom_dialog);
		// Unlike showDialog, this sheet does not check or set MyApplication.isShowingDialog.
		mClearAccountDialog.setContentView(mView);
		mClearAccountDialog.setCanceledOnTouchOutside(true);
		mClearAccountDialog.setCancelable(true);
		mClearAccountDialog.show();

		Window w = mClearAccountDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = screenWidth;
		// Anchored to the bottom at full screen width, so the sheet rises from the bottom edge
		// under dialogWindowAnim3.
		lp.gravity= Gravity.BOTTOM;
		w.setAttributes(lp);

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			try
			{
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				// Needed because FLAG_TRANSLUCENT_NAVIGATION lets the sheet extend under the
				// navigation bar.
				mBtnParams.bottomMargin=(int) (0.088f*screenWidth)+navigationBarH;
				mBtn.setLayoutParams(mBtnParams);
			}
			catch (Exception e)
			{
			}
		}

		w.setWindowAnimations(R.style.dialogWindowAnim3);
	}

	/**
	 * Message codes posted by the worker threads and read by handleMy. They only need to be
	 * distinct from one another.
	 */
	private static final int MSG_CLEAR_ACCOUNT_SUCCESSFULLY=1;
	private static final int MSG_CLEAR_ACCOUNT_FAILED=2;
	private static final int MSG_GET_CUSTOMER_SERVICE=3;
	private static final int MSG_GET_COOPERATION_INFO=4;
	private static final int MSG_GET_INFO_FAILED=5;
	/**
	 * Static with a weak reference, so queued messages do not keep the dialog reachable. A message
	 * that arrives after the dialog is collected is dropped.
	 */
	private static class MyHandler extends Handler
	{
		private WeakReference<AboutAppDialog> reference;

		MyHandler(AboutAppDialog d)
		{
			this.reference=new WeakReference<>(d);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			AboutAppDialog d=reference.get();
			if(d!=null)
			{
				d.handleMy(msg);
			}
		}
	}

	/**
	 * Runs on the Handler's thread, so it is free to show toasts and dialogs. It turns each result
	 * code into a logout, a toast, or a follow-up dialog.
	 */
	private void handleMy(Message msg)
	{
		switch(msg.what)
		{
			case MSG_CLEAR_ACCOUNT_SUCCESSFULLY:
				// A successful clear logs out through the activity. This class does nothing else
				// afterwards.
				mActivity.logoutThisAccount(false);
				break;
			case MSG_CLEAR_ACCOUNT_FAILED:
				MyToastUtil.showToast(mActivity,"注销失败，请稍后重试",screenWidth);
				break;
			case MSG_GET_CUSTOMER_SERVICE:
				// msg.obj is the raw, non-empty server string. It is shown as the option text and
				// used as the dial number.
				showCustomerServiceDialog((String)msg.obj);
				break;
			case MSG_GET_COOPERATION_INFO:
				try
				{
					// Parsing happens here on the Handler thread. A missing "cooperation", "weibo"
					// or "email" field lands in the catch and shows the same failure toast as
					// MSG_GET_INFO_FAILED.
					JSONObject mJO=(JSONObject) new JSONObject((String)msg.obj).get("cooperation");
					String weibo=mJO.getString("weibo");
					String email=mJO.getString("email");
					CooperationDialog mCooperationDialog=new CooperationDialog(mActivity);
					mCooperationDialog.showDialog(weibo,email);
				}
				catch (Exception e)
				{
					MyToastUtil.showToast(mActivity,"获取信息失败，请稍后重试",screenWidth);
				}
				break;
			case MSG_GET_INFO_FAILED:
				MyToastUtil.showToast(mActivity,"获取信息失败，请稍后重试",screenWidth);
				break;
		}
	}

	/**
	 * Runs on every dismiss path: the back key, a tap outside, or the back button. It notifies the
	 * outer listener first, then runs the title animation helper on the inner title.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener
	{
		@Override
		public void onDismiss(DialogInterface dialog)
		{
			if(mDismissListener!=null)
			{
				mDismissListener.onDismiss();
			}

			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
	}

	/**
	 * Acts only on the back key's ACTION_UP. Returning true for that event stops the Dialog's own
	 * back handling from also acting on it. Exceptions leave consumed false.
	 */
	private class MyDialogKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			boolean consumed = false;
			try
			{
				if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP)
				{
					// Any unexpected status value falls back to dismissing, the same as
					// STATUS_MAIN.
					switch(status)
					{
						case STATUS_MAIN:
							dialog.dismiss();
							break;
						case STATUS_SUBVIEW:
							hideSubview();
							break;
						default:
							dialog.dismiss();
							break;
					}
					consumed=true;
				}
			}
			catch(Exception e)
			{
			}
			return consumed;
		}
	}

	/**
	 * Does nothing while subview already has an animation attached, so repeated calls do not
	 * restart the slide. Otherwise it resets status, starts the right-out slide and marks the
	 * subview INVISIBLE in the same step.
	 */
	private void hideSubview()
	{
		try
		{
			if(subview.getAnimation()==null)
			{
				status=STATUS_MAIN;

				Animation mAnimRightOut= AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_out);
				subview.startAnimation(mAnimRightOut);

				subview.setVisibility(View.INVISIBLE);
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Counterpart of hideSubview. It slides the subview in from the right and makes it visible. It
	 * does not change status.
	 */
	private void showSubView()
	{
		Animation mAnimRightIn= AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
		mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
		subview.startAnimation(mAnimRightIn);

		subview.setVisibility(View.VISIBLE);
	}

	/**
	 * Given to child dialogs. It clears any left-out animation still attached and slides the main
	 * layout and title back in from the left. It also makes the title visible again, since
	 * showAssistChatDialog hid it.
	 */
	private class SubViewDismissListener implements MySubViewDialogDismissListener
	{
		@Override
		public void onDismiss()
		{
			mainLyt.clearAnimation();
			innerTitleLyt.clearAnimation();

			Animation mAnimLeftIn= AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
			mainLyt.startAnimation(mAnimLeftIn);
			innerTitleLyt.setVisibility(View.VISIBLE);
			Animation mAnimTitleLeftIn= AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
			innerTitleLyt.startAnimation(mAnimTitleLeftIn);
		}
	}

	/**
	 * Same weak-reference pattern as ClearAccountRunnable, for the customer service request.
	 */
	private static class GetCustomerServiceRunnable implements Runnable
	{
		private WeakReference<AboutAppDialog> reference;

		GetCustomerServiceRunnable(AboutAppDialog d)
		{
			this.reference=new WeakReference<>(d);
		}

		@Override
		public void run()
		{
			reference.get().runGetCustomerService();
		}
	}

	/**
	 * Worker-thread fetch. A non-empty reply is posted whole as msg.obj. An empty reply or an
	 * exception posts MSG_GET_INFO_FAILED.
	 */
	private void runGetCustomerService()
	{
		try
		{
			String strUrl="https://app-server.example/memory/customer_service";
			String result= GetDataFromServer.getAesStringFromServer(strUrl);

			if(!result.isEmpty())
			{
				Message message = new Message();
				message.what = MSG_GET_CUSTOMER_SERVICE;
				message.obj=result;
				myHandler.sendMessage(message);
			}
			else
			{
				myHandler.sendEmptyMessage(MSG_GET_INFO_FAILED);
			}
		}
		catch (Exception e)
		{
			myHandler.sendEmptyMessage(MSG_GET_INFO_FAILED);
		}
	}

	/**
	 * Shows the received text as a single option. The local listener captures it and opens the
	 * dialer with that number prefilled; ACTION_DIAL does not place the call itself.
	 */
	private void showCustomerServiceDialog(String phone)
	{
		SelectOptionDialog mSelectOptionDialog=new SelectOptionDialog(mActivity);
		mSelectOptionDialog.setOuterNavigationBarColor(0xffe8e8e8);
		class GoToCustomerServiceListener implements View.OnClickListener
		{
			String customerServicePhone;

			GoToCustomerServiceListener(String customerServicePhone)
			{
				this.customerServicePhone=customerServicePhone;
			}

			@Override
			public void onClick(View v)
			{
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerServicePhone));
				mActivity.startActivity(dialIntent);
			}
		}
		mSelectOptionDialog.showDialog(phone, new GoToCustomerServiceListener(phone));
	}

	/**
	 * Same weak-reference pattern again, for the cooperation info request.
	 */
	private static class GetCooperationInfoRunnable implements Runnable
	{
		private WeakReference<AboutAppDialog> reference;

		GetCooperationInfoRunnable(AboutAppDialog d)
		{
			this.reference=new WeakReference<>(d);
		}

		@Override
		public void run()
		{
			reference.get().runGetCooperationInfo();
		}
	}

	/**
	 * Only checks that the reply is non-empty. JSON parsing is deferred to the
	 * MSG_GET_COOPERATION_INFO case in handleMy.
	 */
	private void runGetCooperationInfo()
	{
		try
		{
			String strUrl="https://app-server.example/memory/cooperation";
			String result= GetDataFromServer.getAesStringFromServer(strUrl);

			if(!result.isEmpty())
			{
				Message message = new Message();
				message.what = MSG_GET_COOPERATION_INFO;
				message.obj=result;
				myHandler.sendMessage(message);
			}
			else
			{
				myHandler.sendEmptyMessage(MSG_GET_INFO_FAILED);
			}
		}
		catch (Exception e)
		{
			myHandler.sendEmptyMessage(MSG_GET_INFO_FAILED);
		}
	}

	/**
	 * Must be called before the dialog is dismissed to take effect. Passing null turns the
	 * notification off.
	 */
	public void setDismissListener(MySubViewDialogDismissListener l)
	{
		this.mDismissListener=l;
	}

	/**
	 * Callback for when a dialog closes. This class both accepts one from outside and passes its
	 * own implementations to child dialogs.
	 */
	public interface MySubViewDialogDismissListener
	{
		void onDismiss();
	}

	/**
	 * Called after RefreshMutualFollowInfo finishes. If the assist phone is still empty, nothing
	 * is shown, and the tap simply has no visible effect.
	 */
	private class MyRefreshMutualFollowInfoListener implements RefreshMutualFollowInfo.RefreshMutualFollowInfoListener
	{
		@Override
		public void refresh()
		{
			try
			{
				MyUserInfo myUserInfo=FirstEnterHelper.getAssistInfo(mActivity);
				if(!myUserInfo.getPhone().isEmpty())
				{
					showAssistChatDialog(myUserInfo);
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Reuses the activity's chat dialog, with SubViewDismissListener attached to undo the slide.
	 * The title is hidden at once, while both left-out slides start after an 88 ms offset.
	 */
	private void showAssistChatDialog(MyUserInfo myUserInfo)
	{
		ChatDialog mChatDialog=mActivity.getChatDialog(true);
		mChatDialog.setDismissListener(new SubViewDismissListener());
		mChatDialog.setEnterFromUserHome(false);
		mChatDialog.setOuterNavigationBarColor(0xfff5f5f5);
		mChatDialog.showDialog(myUserInfo);

		Animation mAnimLeftOut= AnimationUtils.loadAnimation(mActivity,R.anim.subview_left_out);
		mAnimLeftOut.setStartOffset(88);
		mainLyt.startAnimation(mAnimLeftOut);

		innerTitleLyt.setVisibility(View.INVISIBLE);
		Animation mAnimTitleLeftOut= AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
		mAnimTitleLeftOut.setStartOffset(88);
		innerTitleLyt.startAnimation(mAnimTitleLeftOut);
	}

	/**
	 * txt2 opens ProtocolDialog page 1 and txt4 opens page 2. Each tap builds a new ProtocolDialog
	 * with the same screen metrics as this dialog.
	 */
	private class MyProtocolClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				switch (v.getId())
				{
					case R.id.dialog_about_app_protocol_txt2:
						ProtocolDialog mProtocolDialog2 = new ProtocolDialog(mActivity,screenWidth,titleMarginTop,titleH,navigationBarH);
						mProtocolDialog2.showDialog(1);
						break;
					case R.id.dialog_about_app_protocol_txt4:
						ProtocolDialog mProtocolDialog4 = new ProtocolDialog(mActivity,screenWidth,titleMarginTop,titleH,navigationBarH);
						mProtocolDialog4.showDialog(2);
						break;
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Slides the main layout and title out to the left after startOffset milliseconds. Unlike
	 * showAssistChatDialog, it does not make the title invisible.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener
	{
		int startOffset;

		MyLeftOutListener(int startOffset)
		{
			this.startOffset=startOffset;
		}

		@Override
		public void leftOut()
		{
			try
			{
				Animation mAnimLeftOut= AnimationUtils.loadAnimation(mActivity,R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(startOffset);
				mainLyt.startAnimation(mAnimLeftOut);

				Animation mAnimTitleLeftOut= AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
				mAnimTitleLeftOut.setStartOffset(startOffset);
				innerTitleLyt.startAnimation(mAnimTitleLeftOut);
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Routes a child dialog's dismiss to hideSubview, which slides the subview out and resets
	 * status to STATUS_MAIN.
	 */
	private class ProtocolDismissListener implements MySubViewDialogDismissListener
	{
		@Override
		public void onDismiss()
		{
			hideSubview();
		}
	}
}
