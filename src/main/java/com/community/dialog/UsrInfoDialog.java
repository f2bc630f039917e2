/*
 * Builds and runs a bottom-sheet profile card for another user. showDialog inflates the layout,
 * sizes each view from screenWidth and the app text-size setting, and hides buttons using locally
 * cached flags. It then shows the Dialog and starts GetInfoRunnable on a worker thread. The worker
 * runnables (profile fetch, small and big icon download, follow toggle, blur wait) write into
 * shared fields and post numbered messages to MyCmnyMyInfoHandler, which runs handleMyInfo on the
 * main thread to fill the views. Message 1 installs the follow, chat, home-page and icon click
 * handlers, so these buttons do nothing until the profile arrives. Dismissing the card recycles
 * all three bitmaps and then notifies the UsrDialogListener.
 */
package com.community.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatDialog;
import com.community.chat.ShareChatListSemiDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewUsrList;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ShowSaveDialog;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

//用户信息对话框
public class UsrInfoDialog {

	//当前页面，Activity
	private CommunityActivity mActivity;
	/**
	 * The bottom sheet itself. It is null until showDialog runs, which is why dissmissDialog and
	 * the 1404 retry check it before use.
	 */
	private Dialog mDialog;
	//屏幕宽度，用于设定对话框中view的宽高
	private int screenWidth;
	/**
	 * Caller code passed to the constructor. Values 10 and 19 hide the follow and home-page
	 * buttons. After a follow change, 3 refreshes the contact list and 7 removes an entry from the
	 * search care list.
	 */
	private int fromWhere;
	/**
	 * Called from the dismiss listener, after the icon view is cleared and the bitmaps are
	 * recycled.
	 */
	private UsrDialogListener mUsrDialogListener=null;
	//数据
	private int userType=0;        //用户类型
	private String myPhone;	       //自己的电话号码
	/**
	 * Encoded own phone taken from the activity. The profile request sends it as its phone
	 * parameter, while the follow request sends the raw myPhone.
	 */
	private String myEncodedPhone;
	/**
	 * Profile strings filled by GetInfoRunnable. joRemark starts as the constructor's remark and
	 * is then overwritten by the server value. The empty defaults let isEmpty and equals run
	 * safely before any data arrives.
	 */
	private String joName="",joSex="0",joPhone="",joIconName="",joRemark="",joProvince="",joCity="",introduce="";
	/**
	 * Written on the fetch thread and read on the main thread and by the icon download threads,
	 * hence volatile.
	 */
	private volatile String joIconUrl="";
	/**
	 * Integer flags and counters from the profile response; a value of 1 means yes. isInMyList is
	 * also flipped locally by message 3 after a successful follow toggle.
	 */
	private int withIntroduce,isInMyList,icare,careMe,workCount,beLikedCount,showInMap,giveReward;
	/**
	 * IamInBlacklist stays -1 until the server answers, so the distance check treats it as not
	 * blacklisted.
	 */
	private int onlineTsGap,IamInBlacklist=-1,mutuallyFollow,ifVerify,beClear;
	private boolean blackUsr,teenagerMode,isBigIcon;
	/**
	 * Target user's coordinates. A value of 0 on either axis is treated as unknown and hides the
	 * distance.
	 */
	private double latitude,longitude;
	private String usrTag="",usrPhone;
	/**
	 * Created at the start of showDialog on the main thread, before any worker thread starts,
	 * because every runnable posts to it.
	 */
	private MyCmnyMyInfoHandler mHandler;
	private Button mCareBtn,mHomePageBtn;
	private ImageView mLoadingImgVw,iconImgVw,verifyImg,tagImg,sexImgVw,teenagerImg;
	private TextView locationTxt,distanceTxt,txt1,txt2,txt4,levelTxt,mutualFollow,onlineStatusTxt;
	private TextView mTxtCare1,mTxtCare3,mTxtBeLikedCount1,mTxtBeLikedCount2;
	private ImageView shareimg,chatBtn;
	private View onlineFlag;
	private LinearLayout remarkLyt,careLyt,withoutIconLyt,levelLyt,verifyLyt,onlineLyt;
	
	/**
	 * Bitmaps owned by this card. recycleBmp recycles and nulls them on dismiss.
	 */
	private Bitmap bigIconBmp,smallIconBmp;
	/**
	 * Written by GetInfoRunnable on its thread and polled by WaitForBlurImgRunnable on another,
	 * hence volatile.
	 */
	private volatile Bitmap blurIconBmp=null;
	/**
	 * Called with an empty string after an unfollow clears the locally stored remark.
	 */
	private UsrHomePageAdapter.RemarkRefresh mRemarkRefresh;
	/**
	 * Kept so that a second tap on the icon does not open another big-icon dialog while one is
	 * still showing.
	 */
	private BigIconImgDialog mBigIconImgDialog;
	/**
	 * Icon sizes and gaps computed in showDialog. handleMyInfo reuses them to pad the nickname so
	 * that it stays centered.
	 */
	private int sexImgVwL,sexImgVwML,usrTagML,usrTagMR;
	private int navigationBarH;
	/**
	 * Forwarded to the home page and the chat dialog opened from this card.
	 */
	private int originalSystemUiVisibility=View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
	
	//动画锁，界面参数
	private boolean animLock,lock;
	/**
	 * Pixel size copied from the activity. It is used as the download size and rounding size of
	 * the small icon.
	 */
	private int mImgvwMyUserIconL;
	/**
	 * Small icon side, 12% of screen width; for example, a 1080 px screen gives 129 px.
	 */
	private int iconImgVwL;
	public static final int DOUBLE_SHADOW_LINE_H=9;
	/**
	 * Message codes start at 8 so they do not clash with the literal codes 1 to 7 that
	 * handleMyInfo also switches on.
	 */
	private final int MSG_WHAT_CARE_LIMITED=8;
	private final int MSG_WHAT_CARE_FAILED=9;
	private final int MSG_WHAT_TOAST=10;
	private final int MSG_WHAT_CLICK_ICON=11;
	
	/**
	 * showChatBtn starts true. forceShowChatBtn lets the chat button appear while a chat dialog is
	 * open with someone else. fromHomePage is passed on to the chat dialog.
	 */
	private boolean showChatBtn=true,forceShowChatBtn=false,fromHomePage=false;

	/**
	 * Navigation bar color handed to the chat dialog when it opens from this card.
	 */
	private int outerNavigationBarColor=0xffe8e8e8;

	/**
	 * When set, a chat tap calls this instead of opening the activity's chat dialog.
	 */
	private ChatBtnListener mChatBtnListener=null;

	private EnterHomePageDialogListener mEnterHomePageDialogListener=null;

	//关注状态变化后需刷新的列表
	private SubViewUsrList.RefreshMutualFansList mRefreshMutualFansList=null;
	/**
	 * A value of -1 means no position. It is used only when fromWhere is 7 and the user has just
	 * been unfollowed.
	 */
	private int positionInSearchCareList=-1;
	/**
	 * Refreshed after a successful follow change, but only while the network is available.
	 */
	private SubViewUsrList.RefreshFansRanking mRefreshFansRanking=null;

	/**
	 * Copies the activity's own phone, encoded phone, screen width and bar sizes. It builds no
	 * views, so showDialog must be called to display anything.
	 */
	public UsrInfoDialog(CommunityActivity activity, String usrPStr, int from, String rmStr, int usertype){
		this.mActivity=activity;
		this.myPhone=activity.mUserPhone;
		this.myEncodedPhone=activity.encodedPhone;
		this.usrPhone=usrPStr;	
		this.screenWidth=this.mActivity.screenWidth;
		this.mImgvwMyUserIconL=this.mActivity.mImgvwMyUserIconL;
		// Computed once here, because both the layout and the grow and shrink animations use the
		// same small side.
		this.iconImgVwL=(int) (this.screenWidth*0.12f);
		this.fromWhere=from;		//来源
		this.joRemark=rmStr;
		this.userType=usertype;
		this.navigationBarH= this.mActivity.navigationBarH;
	}
	
	public void setUserType(int type){
		this.userType=type;
	}
	
	public void setRemarkRefresh(UsrHomePageAdapter.RemarkRefresh remarkRefresh){
		this.mRemarkRefresh=remarkRefresh;
	}
	
	/**
	 * Lays out every view in pixels derived from screenWidth, applies visibility from the local
	 * cache, shows the dialog, adjusts the window and then starts the profile fetch.
	 */
	public void showDialog(){
		// Must come before the fetch thread is started below, because GetInfoRunnable posts to
		// this handler.
		this.mHandler=new MyCmnyMyInfoHandler(this);
		// Shared vertical margin, used later for the remark row.
		int careLytM=(int) (this.screenWidth*0.03f);
		int remarkPH;
		int remarkPW;
		int loadingImgVwL;
		View mView=this.mActivity.getLayoutInflater().inflate(R.layout.dialog_cmnty_my_info, null);
		
		//在线状态
		int shareimgH=(int) (this.screenWidth*0.09f);
		this.onlineLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_online_lyt);
		ViewGroup.MarginLayoutParams onlineLytParams=(ViewGroup.MarginLayoutParams) this.onlineLyt.getLayoutParams();
		onlineLytParams.height=shareimgH;
		onlineLytParams.setMargins(0, (int)(screenWidth*0.12f), 0, 0);
		this.onlineLyt.setLayoutParams(onlineLytParams);
		
		this.onlineFlag=this.onlineLyt.findViewById(R.id.dialog_usr_info_online_flag);
		int onlineFlagL=(int) (screenWidth*0.015f);
		ViewGroup.MarginLayoutParams onlineFlagParams=(ViewGroup.MarginLayoutParams) this.onlineFlag.getLayoutParams();
		onlineFlagParams.width=onlineFlagL;
		onlineFlagParams.height=onlineFlagL;
		// The negative right margin pulls the status text back over the dot's trailing space.
		onlineFlagParams.setMargins((int)(screenWidth*0.028f), 0, -(int)(screenWidth*0.015f), 0);
		this.onlineFlag.setLayoutParams(onlineFlagParams);
		
		this.onlineStatusTxt=(TextView) this.onlineLyt.findViewById(R.id.dialog_usr_info_online_txt);
		float onlineStatusTxtSize;
		// Text size ladder for settings 1 to 3; any other value falls to the largest size. For
		// example, setting 2 on a 1080 px screen gives 34.56 px.
		if(MyApplication.appTxtSize==1){
			onlineStatusTxtSize=screenWidth*0.0300f;
		}else if(MyApplication.appTxtSize==2){
			onlineStatusTxtSize=screenWidth*0.0320f;
		}else if(MyApplication.appTxtSize==3){
			onlineStatusTxtSize=screenWidth*0.0340f;
		}else{
			onlineStatusTxtSize=screenWidth*0.0360f;
		}
		this.onlineStatusTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, onlineStatusTxtSize);
		this.onlineStatusTxt.setPadding((int)(screenWidth*0.028f),0,(int)(screenWidth*0.038f),0);
		
		//更多选项按钮
		this.shareimg=(ImageView) mView.findViewById(R.id.dialog_usr_info_share);
		this.shareimg.setBackgroundColor(0);
		this.shareimg.setImageResource(R.drawable.usr_info_extra);
		int shareimgL=(int) (this.screenWidth*0.1f);
		int shareimgP=(int) (this.screenWidth*0.025f);
		int shareimgGap=(int) (this.screenWidth*0.029f);
		ViewGroup.MarginLayoutParams shareimgParams=(ViewGroup.MarginLayoutParams) this.shareimg.getLayoutParams();
		shareimgParams.width=shareimgL;
		shareimgParams.height=shareimgL;
		shareimgParams.setMargins(0, (int)(this.screenWidth*0.08f), (int)(this.screenWidth*0.0f), 0);
		this.shareimg.setLayoutParams(shareimgParams);
		this.shareimg.setPadding(shareimgP, shareimgP, shareimgP, shareimgP);
		// Opens the share and report sheet. This listener is attached at once, so it works before
		// the profile loads.
		this.shareimg.setOnClickListener(new ShareListener());
		this.shareimg.setAlpha(0.4f);
		
		int subLytW=(int) (this.screenWidth*0.12f);
		LinearLayout subLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_sub_lyt);
		ViewGroup.MarginLayoutParams subLytParams=(ViewGroup.MarginLayoutParams) subLyt.getLayoutParams();
		subLytParams.setMargins(subLytW,0,subLytW,(int)(this.screenWidth*0.02f));
		subLyt.setLayoutParams(subLytParams);
		
		//头像
		int iconImgVwMT=(int) (this.screenWidth*0.09f);
		this.iconImgVw=(ImageView) mView.findViewById(R.id.dialog_usr_info_cmnty_icon_imgvw);
		ViewGroup.MarginLayoutParams iconImgVwParams=(ViewGroup.MarginLayoutParams) this.iconImgVw.getLayoutParams();
		iconImgVwParams.width=this.iconImgVwL;
		iconImgVwParams.height=this.iconImgVwL;
		iconImgVwParams.setMargins(0, iconImgVwMT, 0, 0);
		this.iconImgVw.setLayoutParams(iconImgVwParams);
		
		// Holds the name, counts and buttons. It is hidden while the big icon is shown and faded
		// back in when the icon shrinks.
		int withoutIconLytMT=(int) (this.screenWidth*0.135f);
		this.withoutIconLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_without_icon_lyt);
		ViewGroup.MarginLayoutParams withoutIconLytParams=(ViewGroup.MarginLayoutParams) this.withoutIconLyt.getLayoutParams();
		withoutIconLytParams.setMargins(0, withoutIconLytMT, 0, 0);
		this.withoutIconLyt.setLayoutParams(withoutIconLytParams);
		
		//性别、标签图标尺寸
		this.sexImgVwL=(int) (this.screenWidth*0.031f);
		this.sexImgVwML=(int) (this.screenWidth*0.008f);
		this.usrTagML=(int) (this.screenWidth*0.013f);
		this.usrTagMR=(int) (this.screenWidth*0.002f);
		
		int txt2PT=(int) (this.screenWidth*0.012f);
		int txt2PB=(int) (this.screenWidth*0.015f);
		
		float txt1TextSize,txt2TextSize,onlineStatusTxt2TextSize,mutualTextSize;
		// The four sizes move together with the setting. For example, setting 3 on a 1080 px
		// screen gives 39.42 px for the name and 33.48 px for secondary text.
		if(MyApplication.appTxtSize==1){
			txt1TextSize=screenWidth*0.0325f;txt2TextSize=screenWidth*0.027f;
			onlineStatusTxt2TextSize=screenWidth*0.025f;mutualTextSize=screenWidth*0.026f;
		}else if(MyApplication.appTxtSize==2){
			txt1TextSize=screenWidth*0.0345f;txt2TextSize=screenWidth*0.029f;
			onlineStatusTxt2TextSize=screenWidth*0.027f;mutualTextSize=screenWidth*0.027f;
		}else if(MyApplication.appTxtSize==3){
			txt1TextSize=screenWidth*0.0365f;txt2TextSize=screenWidth*0.031f;
			onlineStatusTxt2TextSize=screenWidth*0.029f;mutualTextSize=screenWidth*0.029f;
		}else{
			txt1TextSize=screenWidth*0.0385f;txt2TextSize=screenWidth*0.033f;
			onlineStatusTxt2TextSize=screenWidth*0.031f;mutualTextSize=screenWidth*0.030f;
		}
		int nameGap=(int)(screenWidth*0.012f);
		int mutualFollowPH=(int)(screenWidth*0.008f);
		LinearLayout nameLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_name_lyt);
		ViewGroup.MarginLayoutParams nameLytParams=(ViewGroup.MarginLayoutParams) nameLyt.getLayoutParams();
		nameLytParams.setMargins(0, (int)(screenWidth*0.05f), 0, (int)(screenWidth*0.010f));
		nameLyt.setLayoutParams(nameLytParams);
		
		//青少年标识、昵称、AI标识
		int teenagerImgL=(int) (this.screenWidth*0.031f);
		this.teenagerImg=(ImageView) nameLyt.findViewById(R.id.dialog_usr_info_cmnty_teenager_img);
		int teenagerImgGap=(int) (this.screenWidth*0.028f);
		ViewGroup.MarginLayoutParams teenagerImgParams=(ViewGroup.MarginLayoutParams) this.teenagerImg.getLayoutParams();
		teenagerImgParams.width=teenagerImgL;
		teenagerImgParams.height=teenagerImgL;
		teenagerImgParams.setMargins(0, 0, (int)(this.screenWidth*0.02f), 0);
		this.teenagerImg.setLayoutParams(teenagerImgParams);
		// Tapping the teenager badge only shows an explanatory toast.
		this.teenagerImg.setOnClickListener(new TeenagerListener());
		
		this.txt1=(TextView) nameLyt.findViewById(R.id.dialog_usr_info_cmnty_txt1);
		this.txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt1TextSize);
		this.txt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		// Only vertical padding is set here; handleMyInfo may later add a left padding to keep the
		// name centered.
		this.txt1.setPadding(0, mutualFollowPH, 0, mutualFollowPH);
		this.txt1.setTextColor(0xff505050);
		TextView aiFlag=(TextView) nameLyt.findViewById(R.id.dialog_usr_info_cmnty_ai_flag);
		aiFlag.setPadding((int)(screenWidth*0.01f), 0 , 0, 0);
		aiFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2TextSize);
		//AI账号显示AI标识
		if(this.usrPhone.equals("00000311388")){
			aiFlag.setVisibility(View.VISIBLE);
		}
		
		//与我的距离
		int distanceTxtML=(int) (this.screenWidth*0.01f);
		this.distanceTxt=(TextView) mView.findViewById(R.id.dialog_usr_info_cmnty_distance_txt);
		this.distanceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, onlineStatusTxt2TextSize);
		this.distanceTxt.setPadding(distanceTxtML, 0, 0, 0);
		
		int levelLytML=(int) (this.screenWidth*0.008f);
		this.levelLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_cmnty_level_lyt);
		ViewGroup.MarginLayoutParams levelLytParams=(ViewGroup.MarginLayoutParams) this.levelLyt.getLayoutParams();
		levelLytParams.setMargins(levelLytML, 0, 0, 0);
		this.levelLyt.setLayoutParams(levelLytParams);
		
		// The +4 pixel constant is added after scaling. For example, a 1080 px screen gives 14 + 4
		// = 18 px.
		int levelTxtP=(int) (this.screenWidth*0.013f)+4;
		ImageView levelImg=(ImageView) this.levelLyt.findViewById(R.id.dialog_usr_info_cmnty_level_img);
		this.levelTxt=(TextView) this.levelLyt.findViewById(R.id.dialog_usr_info_cmnty_level_txt);
		this.levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.0270f);
		this.levelTxt.setPadding(0, 0, levelTxtP, 0);
		this.levelTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		int levelImgL=(int) (this.screenWidth*0.02f);
		int levelImgMH=(int) (this.screenWidth*0.011f)+4;
		int levelImgML=(int) (this.screenWidth*0.01f)+4;
		int levelImgMR=(int) (this.screenWidth*0.006f);
		ViewGroup.MarginLayoutParams levelImgParams=(ViewGroup.MarginLayoutParams) levelImg.getLayoutParams();
		levelImgParams.width=levelImgL;
		levelImgParams.height=levelImgL;
		levelImgParams.setMargins(levelImgML, levelImgMH, levelImgMR, levelImgMH);
		levelImg.setLayoutParams(levelImgParams);
		
		int verifyImgP=(int) (this.screenWidth*0.002f);
		this.verifyImg=(ImageView) mView.findViewById(R.id.dialog_usr_info_verified);
		ViewGroup.MarginLayoutParams verifyImgParams=(ViewGroup.MarginLayoutParams) this.verifyImg.getLayoutParams();
		verifyImgParams.width=(int) (this.screenWidth*0.04f);
		verifyImgParams.height=(int) (this.screenWidth*0.04f);
		// Absolute placement over the icon: 52.8% of screen width from the left and 15% down.
		verifyImgParams.setMargins((int) (this.screenWidth*0.528f), (int) (this.screenWidth*0.150f), 0, 0);
		this.verifyImg.setLayoutParams(verifyImgParams);
		this.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
		
		this.tagImg=(ImageView) mView.findViewById(R.id.dialog_usr_info_cmnty_tag_img);
		ViewGroup.MarginLayoutParams tagImgParams=(ViewGroup.MarginLayoutParams) this.tagImg.getLayoutParams();
		tagImgParams.width=this.sexImgVwL;
		tagImgParams.height=this.sexImgVwL;
		tagImgParams.setMargins(this.usrTagML, 0, this.usrTagMR, 0);
		this.tagImg.setLayoutParams(tagImgParams);
		this.tagImg.setAlpha(0.7f);
		
		this.sexImgVw=(ImageView) mView.findViewById(R.id.dialog_usr_info_cmnty_sex_img);
		ViewGroup.MarginLayoutParams sexImgVwParams=(ViewGroup.MarginLayoutParams) this.sexImgVw.getLayoutParams();
		sexImgVwParams.width=this.sexImgVwL;
		sexImgVwParams.height=this.sexImgVwL;
		sexImgVwParams.setMargins(this.sexImgVwML, 0, 0, 0);
		this.sexImgVw.setLayoutParams(sexImgVwParams);
		this.sexImgVw.setAlpha(0.8f);

		//认证标识
		this.verifyLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_verify_lyt);
		ViewGroup.MarginLayoutParams verifyLytParams=(ViewGroup.MarginLayoutParams) this.verifyLyt.getLayoutParams();
		verifyLytParams.setMargins((int)(screenWidth*0.016f), 0, 0, 0);
		this.verifyLyt.setLayoutParams(verifyLytParams);
		
		int verifyImgMH=(int) (this.screenWidth*0.008f);
		int verifyImageP=(int) (this.screenWidth*0.006f);
		// This local verifyImg shadows the field of the same name. It is the small badge inside
		// verifyLyt, while the field is the overlay near the icon.
		ImageView verifyImg=(ImageView) this.verifyLyt.findViewById(R.id.dialog_usr_info_verify_img);
		ViewGroup.MarginLayoutParams verifyFlagImgParams=(ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
		verifyFlagImgParams.width=this.sexImgVwL;
		verifyFlagImgParams.height=this.sexImgVwL;
		verifyFlagImgParams.setMargins(0, 0, 0, 0);
		verifyImg.setLayoutParams(verifyFlagImgParams);
		verifyImg.setPadding(verifyImageP, verifyImageP, verifyImageP, verifyImageP);
		
		TextView verifyTxt=(TextView) this.verifyLyt.findViewById(R.id.dialog_usr_info_verify_txt);
		verifyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.0270f);
		verifyTxt.setPadding((int)(screenWidth*0.005f), verifyImgMH, (int)(screenWidth*0.015f), verifyImgMH);
		verifyTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		this.mutualFollow=(TextView) mView.findViewById(R.id.dialog_usr_info_cmnty_mutual_follow);
		this.mutualFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, mutualTextSize);
		this.mutualFollow.setPadding(0, 0, 0, 0);
		ViewGroup.MarginLayoutParams mutualFollowParams=(ViewGroup.MarginLayoutParams) this.mutualFollow.getLayoutParams();
		mutualFollowParams.setMargins((int)(screenWidth*0.012f), 0, (int)(screenWidth*0.006f), 0);
		this.mutualFollow.setLayoutParams(mutualFollowParams);
		this.mutualFollow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.mutualFollow.setTextColor(0xff887755);
		this.mutualFollow.setBackgroundColor(0);
		
		this.txt2=(TextView) mView.findViewById(R.id.dialog_usr_info_cmnty_txt2);
		ViewGroup.MarginLayoutParams txt2Params=(ViewGroup.MarginLayoutParams) this.txt2.getLayoutParams();
		txt2Params.width=(int) (this.screenWidth*0.39f);
		this.txt2.setLayoutParams(txt2Params);
		this.txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2TextSize);
		this.txt2.setLineSpacing(screenWidth*0.005f, 1.0f);
		this.txt2.setPadding(0, txt2PT, 0, txt2PB);
		this.txt2.setVisibility(View.GONE);
		// The listener starts in single-line mode, so the first tap switches the text to multiple
		// lines and the next tap switches it back.
		this.txt2.setOnClickListener(new SingleLineListener(this.txt2,true));
		
		this.remarkLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_cmnty_lyt_remark);
		ViewGroup.MarginLayoutParams remarkLytParams=(ViewGroup.MarginLayoutParams) this.remarkLyt.getLayoutParams();
		remarkLytParams.setMargins(0, careLytM, 0, careLytM);
		this.remarkLyt.setLayoutParams(remarkLytParams);
		
		remarkPH=(int) (this.screenWidth*0.025f);
		remarkPW=(int) (this.screenWidth*0.03f);
		
		TextView txt3=(TextView) this.remarkLyt.findViewById(R.id.dialog_usr_info_cmnty_txt3);
		txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2TextSize);
		txt3.setText("备注");
		txt3.setPadding(remarkPW, remarkPH, 0, remarkPH);
		
		int remarkGap=(int) (this.screenWidth*0.007f);
		this.txt4=(TextView) this.remarkLyt.findViewById(R.id.dialog_usr_info_cmnty_txt4);
		// The remark value is drawn 10% larger than its label.
		this.txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2TextSize*1.1f);
		this.txt4.setPadding(remarkGap, remarkPH, remarkPW, remarkPH);
		
		LinearLayout locationLyt=(LinearLayout) mView.findViewById(R.id.dialog_usr_info_cmnty_location_lyt);
		ImageView locationImg=(ImageView) locationLyt.findViewById(R.id.dialog_usr_info_cmnty_location_img);
		this.locationTxt=(TextView) locationLyt.findViewById(R.id.dialog_usr_info_cmnty_location_txt);
		// At this point only values passed through setProvinceAndCity before showDialog exist,
		// because the fetch has not run yet. Location styling is applied only when that province
		// is non-empty and not the secret marker.
		if(!"".equals(this.joProvince) && !this.joProvince.equals(this.mActivity.getString(R.string.secret))){
			int locationImgL=(int) (this.screenWidth*0.036f);
			int locationIconGap=(int) (this.screenWidth*0.003f);
			
			ViewGroup.MarginLayoutParams locationLytParams=(ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
			locationLytParams.setMargins(0, (int)(this.screenWidth*0.040f), 0, (int)(this.screenWidth*0.035f));
			locationLyt.setLayoutParams(locationLytParams);
			
			int locationImgP=(int) (this.screenWidth*0.005f);
			ViewGroup.MarginLayoutParams locationImgParams=(ViewGroup.MarginLayoutParams) locationImg.getLayoutParams();
			locationImgParams.width=locationImgL;
			locationImgParams.height=locationImgL;
			locationImgParams.setMargins(remarkPW, remarkPH, 0, remarkPH);
			locationImg.setLayoutParams(locationImgParams);
			locationImg.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
			locationImg.setAlpha(0.5f);
			
			this.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txt2TextSize);
			this.locationTxt.setPadding((int)(this.screenWidth*0.012f), remarkPH, (int)(this.screenWidth*0.033f), remarkPH);
			this.locationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
		
		//关注数、粉丝数、获赞数
		this.careLyt=(LinearLayout) mView.findViewById(R.id.cmnty_usr_info_careinfo_lyt);
		// Replaces the layout's params with fresh wrap-content ones centered horizontally.
		LinearLayout.LayoutParams careLytParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		careLytParams.gravity=Gravity.CENTER_HORIZONTAL;
		careLytParams.setMargins(0,(int)(screenWidth*0.04f),0, (int)(screenWidth*0.066f));
		this.careLyt.setLayoutParams(careLytParams);
		
		float careTxtSize1,careTxtSize2;
		if(MyApplication.appTxtSize==1){
			careTxtSize1=screenWidth*0.032f;careTxtSize2=screenWidth*0.0285f;
		}else if(MyApplication.appTxtSize==2){
			careTxtSize1=screenWidth*0.034f;careTxtSize2=screenWidth*0.0305f;
		}else if(MyApplication.appTxtSize==3){
			careTxtSize1=screenWidth*0.036f;careTxtSize2=screenWidth*0.0325f;
		}else{
			careTxtSize1=screenWidth*0.038f;careTxtSize2=screenWidth*0.0345f;
		}
		
		int mTxtCareP1=(int) (screenWidth*0.020f);
		int mTxtCareP2=(int) (screenWidth*0.006f);
		this.mTxtCare1=(TextView) mView.findViewById(R.id.cmnty_usr_info_careinfo_txt1);
		TextView mTxtCare2=(TextView) mView.findViewById(R.id.cmnty_usr_info_careinfo_txt2);
		this.mTxtCare3=(TextView) mView.findViewById(R.id.cmnty_usr_info_careinfo_txt3);
		TextView mTxtCare4=(TextView) mView.findViewById(R.id.cmnty_usr_info_careinfo_txt4);
		this.mTxtCare1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
		mTxtCare2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
		this.mTxtCare3.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
		mTxtCare4.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
		// Twice the gap on the right separates the following count from the followers count.
		mTxtCare2.setPadding(mTxtCareP2, 0, mTxtCareP1*2, 0);
		this.mTxtCare3.setPadding(0, 0, mTxtCareP2, 0);
		
		//获赞总数
		this.mTxtBeLikedCount1=(TextView) mView.findViewById(R.id.cmnty_usr_info_be_like_count_txt1);
		this.mTxtBeLikedCount1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
		this.mTxtBeLikedCount1.setPadding(mTxtCareP1*2, 0, mTxtCareP2, 0);
		this.mTxtBeLikedCount2=(TextView) mView.findViewById(R.id.cmnty_usr_info_be_like_count_txt2);
		this.mTxtBeLikedCount2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
		this.mTxtBeLikedCount1.setVisibility(View.VISIBLE);
		this.mTxtBeLikedCount2.setVisibility(View.VISIBLE);

		this.mTxtCare1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.mTxtCare3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.mTxtBeLikedCount1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		// Shared size for the three buttons. For example, a 1080 px screen gives 194 by 95 px.
		int mHomePageBtnW=(int) (this.screenWidth*0.18f);
		int mHomePageBtnH=(int) (this.screenWidth*0.088f);
		this.mHomePageBtn=(Button) mView.findViewById(R.id.dialog_usr_info_cmnty_homepage_btn);
		this.mCareBtn=(Button) mView.findViewById(R.id.dialog_usr_info_cmnty_concern_btn);
		this.mHomePageBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.mCareBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		int btnMT=(int) (this.screenWidth*0.053f);
		int chatBtnPH=(int) (this.screenWidth*0.021f);
		this.chatBtn=(ImageView) mView.findViewById(R.id.dialog_usr_info_cmnty_chat_btn);
		ViewGroup.MarginLayoutParams chatBtnParams=(ViewGroup.MarginLayoutParams) this.chatBtn.getLayoutParams();
		chatBtnParams.height=mHomePageBtnH;
		chatBtnParams.width=mHomePageBtnW;
		chatBtnParams.setMargins(0, btnMT, 0, 0);
		this.chatBtn.setLayoutParams(chatBtnParams);
		this.chatBtn.setPadding(0,chatBtnPH,0,chatBtnPH);

		float btnTxtSize;
		if(MyApplication.appTxtSize==1){
			btnTxtSize=screenWidth*0.0285f;
		}else if(MyApplication.appTxtSize==2){
			btnTxtSize=screenWidth*0.0305f;
		}else if(MyApplication.appTxtSize==3){
			btnTxtSize=screenWidth*0.0325f;
		}else{
			btnTxtSize=screenWidth*0.0345f;
		}
		ViewGroup.MarginLayoutParams mConcernBtnParams=(ViewGroup.MarginLayoutParams) this.mCareBtn.getLayoutParams();
		mConcernBtnParams.height=mHomePageBtnH;
		mConcernBtnParams.width=mHomePageBtnW;
		mConcernBtnParams.setMargins(0, btnMT, 0, 0);
		this.mCareBtn.setLayoutParams(mConcernBtnParams);
		this.mCareBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
		ViewGroup.MarginLayoutParams mHomePageBtnParams=(ViewGroup.MarginLayoutParams) this.mHomePageBtn.getLayoutParams();
		mHomePageBtnParams.width=mHomePageBtnW;
		mHomePageBtnParams.height=mHomePageBtnH;
		mHomePageBtnParams.setMargins(0, btnMT, 0, 0);
		this.mHomePageBtn.setLayoutParams(mHomePageBtnParams);
		this.mHomePageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
		this.mHomePageBtn.setText("主页");
		
		// For any other source the follow button keeps the visibility set in the layout.
		if(this.fromWhere==10 || this.fromWhere==19){
			this.mCareBtn.setVisibility(View.GONE);
			this.mHomePageBtn.setVisibility(View.GONE);
		}else{
			this.mHomePageBtn.setVisibility(View.VISIBLE);
		}

		// On the user's own card there is nothing to chat with or follow.
		if(this.myPhone.equals(this.usrPhone)){
			this.chatBtn.setVisibility(View.GONE);
			this.mCareBtn.setVisibility(View.GONE);
		}else{
			//正在与该用户私信时不显示聊天按钮
			if(this.showChatBtn && this.mActivity.isChatDialogShowing()==false){
				this.chatBtn.setVisibility(View.VISIBLE);
			}else if(this.forceShowChatBtn){
				ChatDialog chatDialog=this.mActivity.getChatDialog(false);
				if(chatDialog.isShowing()){
					if(this.usrPhone.equals(chatDialog.getTargetUsrPhone())){

					}else{
						this.chatBtn.setVisibility(View.VISIBLE);
					}
				}else{
					this.chatBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		// Uses the blacklist value cached by an earlier fetch, so the button is hidden before this
		// fetch returns.
		if(MyImageInfoHelper.getIfIamInBlacklist(this.mActivity, this.myPhone, this.usrPhone)==1){
			this.chatBtn.setVisibility(View.GONE);
			this.distanceTxt.setVisibility(View.GONE);
		}

		// The cleared flag is also cached by GetInfoRunnable. A cleared account loses chat,
		// follow, distance and the count row.
		if(MyImageInfoHelper.getIfClear(this.mActivity, this.usrPhone)){
			this.chatBtn.setVisibility(View.GONE);
			this.mCareBtn.setVisibility(View.GONE);
			this.distanceTxt.setVisibility(View.GONE);
			this.careLyt.setVisibility(View.GONE);
		}
		
		// Bottom spacer of 20% of screen width. On Lollipop and later it grows by the navigation
		// bar height below.
		int bottomVwH=(int) (this.screenWidth*0.20f);
		View bottomVw=mView.findViewById(R.id.dialog_usr_info_cmnty_bottom_vw);
		ViewGroup.MarginLayoutParams bottomVwParams=(ViewGroup.MarginLayoutParams) bottomVw.getLayoutParams();
		bottomVwParams.height=bottomVwH;
		bottomVw.setLayoutParams(bottomVwParams);

		// A locally saved remark hides the remark row; handleMyInfo hides it in every case anyway.
		String remarkStr=MyImageInfoHelper.getMyRemarkInfoFromLocal(this.mActivity, this.myPhone, this.usrPhone);
		if(!remarkStr.isEmpty()){
			this.remarkLyt.setVisibility(View.GONE);
		}

		loadingImgVwL=(int) (this.screenWidth*0.07f);
		this.mLoadingImgVw=(ImageView) mView.findViewById(R.id.dialog_usr_info_cmnty_loading);
		ViewGroup.MarginLayoutParams mLoadingImgVwParams=(ViewGroup.MarginLayoutParams) this.mLoadingImgVw.getLayoutParams();
		mLoadingImgVwParams.width=loadingImgVwL;
		mLoadingImgVwParams.height=loadingImgVwL;
		this.mLoadingImgVw.setLayoutParams(mLoadingImgVwParams);
		
		//底部弹出的对话框
		this.mDialog=new Dialog(this.mActivity, R.style.bottom_dialog); 
		this.mDialog.setContentView(mView);
		this.mDialog.setCanceledOnTouchOutside(true);
		this.mDialog.setOnDismissListener(new MyOnDismissListener());
		this.mDialog.setCancelable(true);
		this.mDialog.show();
		
		Window w=this.mDialog.getWindow();
		WindowManager.LayoutParams lp=w.getAttributes();   //获取窗口的属性
		lp.width=this.screenWidth;/**设置窗口宽度为充满全屏*/
		lp.height=WindowManager.LayoutParams.WRAP_CONTENT;/**设置窗口高度为包裹内容*/
		lp.gravity=Gravity.BOTTOM;
		// Window flag changes are wrapped in a try, so a failure leaves the default window but
		// still applies the size, gravity and animation below.
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		         | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		        w.getDecorView().setSystemUiVisibility(uiOptions);//通过uiOptions设置状态栏和底部栏
		        
		        w.addFlags (WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		        
		        // With a translucent navigation bar the content draws under it, so the spacer adds
		        // the bar height to keep the buttons clear.
		        bottomVwParams.height=this.navigationBarH+bottomVwH;
		        bottomVw.setLayoutParams(bottomVwParams);
		    }
		} catch (Exception e) {
		    e.getMessage();
		}
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim3);  //添加动画
		
		// Started after show, so the handler and all views exist when message 1 arrives.
		new Thread(new GetInfoRunnable()).start();
		
		// One listener is shared by the root and the tappable views, so a quick downward swipe
		// that starts on any of them closes the card.
		MyVwTouchListener myVwTouchListener=new MyVwTouchListener();
		mView.setOnTouchListener(myVwTouchListener);
		this.mCareBtn.setOnTouchListener(myVwTouchListener);
		this.chatBtn.setOnTouchListener(myVwTouchListener);
		this.mHomePageBtn.setOnTouchListener(myVwTouchListener);
		this.iconImgVw.setOnTouchListener(myVwTouchListener);
	}
	
	//更多选项：分享、举报
	private void showUsrOptionDialog(){
		try{
			LinearLayout mLytContainer;
			Dialog mDialog;
			View mView;
			LayoutInflater minflater;
			int flag;
			LinearLayout.LayoutParams params;
			TextView textView;
			float txtSize;
			int optionPadding;
			LinearLayout innerLyt;
			int innerLytMT;
			int innerLytMB;
			// When this is true, the container's bottom margin takes the navigation bar height.
			// When it is false, the inner layout's bottom margin is enlarged instead, on Lollipop
			// and later.
			boolean oldNavigationMode=PhoneSystemUtil.needFillBottomLyt(this.mActivity, this.screenWidth);
			
			minflater = LayoutInflater.from(this.mActivity);
			mView=minflater.inflate(R.layout.dialog_show_options,null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg5);
			mView.setBackgroundColor(0);
			int optionsGap=(int) (this.screenWidth*0.12f);
			
			int containerMB=0;
			if(oldNavigationMode){
				containerMB=this.navigationBarH;
			}

			mLytContainer=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			mLytContainer.setBackgroundResource(R.drawable.dialog_bg21);
			ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams) mLytContainer.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			mLytContainer.setLayoutParams(containerParams);
			
			innerLytMT=(int) (this.screenWidth*0.1f);
			innerLytMB=(int) (this.screenWidth*0.15f);
			innerLyt=new LinearLayout(this.mActivity);
			innerLyt.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams innerLytParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			innerLytParams.setMargins(0, innerLytMT, 0,innerLytMB);
			innerLyt.setLayoutParams(innerLytParams);
			mLytContainer.addView(innerLyt);
			
			if(MyApplication.appTxtSize==1){
				txtSize=screenWidth*0.033f;
			}else if(MyApplication.appTxtSize==2){
				txtSize=screenWidth*0.035f;
			}else if(MyApplication.appTxtSize==3){
				txtSize=screenWidth*0.037f;
			}else{
				txtSize=screenWidth*0.040f;
			}
			
			// This local mDialog shadows the card's field. Each OptionListener gets this sheet, so
			// a tap closes only the sheet and leaves the card open.
			mDialog = new Dialog(this.mActivity, R.style.bottom_dim_dialog); 
			optionPadding=(int) (this.screenWidth*0.06f);
			int optionIndex;
			// Index 0 is share and index 1 is report; the color and text switches below use the
			// same index.
			for(optionIndex=0;optionIndex<2;optionIndex++){
				textView=new TextView(this.mActivity);
				
				switch (optionIndex) {
				case 0:
					textView.setTextColor(0xff111111);
					break;
				case 1:
					textView.setTextColor(this.mActivity.getColor(R.color.report));
					break;
				default:
					break;
				}
				
				textView.setPadding(0, optionPadding, 0, optionPadding);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
				params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				
				switch (optionIndex) {
				case 0:
					textView.setText(this.mActivity.getString(R.string.usr_dialog_option_share));
					break;
				case 1:
					textView.setText(this.mActivity.getString(R.string.usr_dialog_option_report));
					break;
				default:
					break;
				}
				// Copied into the listener so each row keeps its own index.
				flag=optionIndex;
				
				// Dismisses the sheet first and then starts the chosen action. Nulling its
				// reference makes a repeated tap throw into the empty catch, so the action does
				// not run again.
				class OptionListener implements View.OnClickListener{
					Dialog mDialog;
					int flag;
					
					OptionListener(Dialog mDialog,int flag){
						this.mDialog=mDialog;
						this.flag=flag;
					}
					
					@Override
					public void onClick(View v) {
						try{
							this.mDialog.dismiss();
							this.mDialog=null;
							switch(this.flag){
								case 0:						//分享用户名片
									ShareChatListSemiDialog mShareChatListSemiDialog=new ShareChatListSemiDialog(UsrInfoDialog.this.mActivity);
									mShareChatListSemiDialog.setUsrPhone(UsrInfoDialog.this.usrPhone);
									// Content type 11 is passed to the share picker together with
									// the target phone.
									mShareChatListSemiDialog.setContentType(11);
									mShareChatListSemiDialog.showDialog();
									break;
								case 1:						//举报用户
									// The report id is usrPhone, an underscore and the current
									// time formatted to the second with the China locale.
									ReportDialog mReportDialog=new ReportDialog(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.usrPhone+"_"+new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()),2);
									mReportDialog.showReportDialog();
									break;
								default:
									break;
							}
						}catch(Exception e){
							
						}
					}
					
				}
				textView.setOnClickListener(new OptionListener(mDialog,flag));
				//系统账号不显示举报选项
				if(optionIndex==1){
					if(this.usrPhone.equals("10000000000") || this.usrPhone.equals("00000311388")){

					}else{
						innerLyt.addView(textView);
					}
				}else{
					innerLyt.addView(textView);
				}
			}
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			// Attributes are set after show: full screen width, anchored to the bottom.
			Window w=mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width=(int) (this.screenWidth*1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
		        try{
	 		        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	 		        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			        w.setStatusBarColor(Color.TRANSPARENT);

			        int uiOptions=View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					          View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
			                  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			        w.getDecorView().setSystemUiVisibility(uiOptions);//通过uiOptions设置状态栏和底部栏
			        
			        /**使非全面屏手机，在显示Dialog时，下方导航栏能够镂空*/
			        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			        // For example, on a 1080 px screen the bottom margin becomes 162 px plus the
			        // navigation bar height, so the rows clear the translucent bar.
			        if(!oldNavigationMode){
				        innerLytParams.setMargins(0, innerLytMT, 0, (innerLytMB+this.navigationBarH));
			        }
			        // Runs in both modes; in old mode the margins are unchanged from the initial
			        // setup.
			        innerLyt.setLayoutParams(innerLytParams);
		        }catch (Exception e) {
		            e.getMessage();
		        }
	        }
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch(Exception e){
			
		}
	}
	
	public void setOriginalSystemUiVisibility(int originalSystemUiVisibility){
		this.originalSystemUiVisibility=originalSystemUiVisibility;
	}
	
	public void setUsrDialogListener(UsrDialogListener mUsrDialogListener){
		this.mUsrDialogListener=mUsrDialogListener;
	}
	
	/**
	 * Notified once the card has been dismissed and its bitmaps released.
	 */
	public interface UsrDialogListener{
		public void dismiss();
	}
	
	//关闭对话框
	private void dissmissDialog(){
		try{
			if(this.mDialog!=null){
				this.mDialog.dismiss();
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Holds the dialog weakly and calls getBlurIconImg on whatever thread runs it.
	 */
	private static class GetBlurIconRunnable implements Runnable{  
		private WeakReference<UsrInfoDialog> reference;
		private String iconUrl;
		GetBlurIconRunnable(UsrInfoDialog dialog, String iconUrl){
			this.reference=new WeakReference<UsrInfoDialog>(dialog);
			this.iconUrl=iconUrl;
		}
		public void run(){
			this.reference.get().getBlurIconImg(iconUrl);
		}
    }	
	
	/**
	 * Builds an image URL whose query asks for a square fill resize to screenWidth, quality 50 and
	 * WebP output. It stores the decoded bitmap in blurIconBmp; on any failure the field is left
	 * unchanged.
	 */
	private void getBlurIconImg(String iconUrl){
		try{
			String urlBlur=iconUrl+"?x-bce-process=image/resize,m_fill,w_"+this.screenWidth+",h_"+this.screenWidth+",limit_1/quality,Q_50/format,f_webp";
			this.blurIconBmp=GetDataFromServer.getImageFromServer(urlBlur,this.screenWidth);
		}catch(Exception e){
			
		}
	}
	
	//用户其它相关信息
	public void setProvinceAndCity(String province,String city){
		this.joProvince=province;
		this.joCity=city;
	}
	
	public void setIntroduce(String introduce){
		this.introduce=introduce;
	}
	
	/**
	 * Each bitmap is recycled and nulled, so later null checks in setIconImg and clickIcon treat
	 * it as absent. The dismiss listener clears the image view first, so the view never draws a
	 * recycled bitmap.
	 */
	private void recycleBmp(){
    	if(this.smallIconBmp!=null){
    		this.smallIconBmp.recycle();
    		this.smallIconBmp=null;
    	}
		if(this.bigIconBmp!=null){
			this.bigIconBmp.recycle();
			this.bigIconBmp=null;
		}
		if(this.blurIconBmp!=null){
			this.blurIconBmp.recycle();
			this.blurIconBmp=null;
		}
	}
	
	//显示“聊天”按钮
	public void setShowChatBtn(){
		this.showChatBtn=true;
	}

	//强制显示“聊天”按钮，默认不强制
	public void setForceShowChatBtn(){
		this.forceShowChatBtn=true;
	}
	
	/**
	 * Passed to ChatDialog.setEnterFromUserHome when the chat button opens a conversation.
	 */
	public void setFromHomePage(){
		this.fromHomePage=true;
	}
	
	public interface ChatBtnListener{
		public void chat();
	}
	
	public void setOuterNavigationBarColor(int color){
		this.outerNavigationBarColor=color;
	}
	
	/**
	 * Holds the card weakly, so queued messages do not keep it alive; messages that arrive after
	 * it is collected are dropped. It is built on the main thread in showDialog, so it handles
	 * messages on the main looper.
	 */
	private static class MyCmnyMyInfoHandler extends Handler {
		private WeakReference<UsrInfoDialog> reference;

		public MyCmnyMyInfoHandler(UsrInfoDialog usrInfoDialog) {
			this.reference = new WeakReference<UsrInfoDialog>(usrInfoDialog);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrInfoDialog d = this.reference.get();
			if (d != null) {
				d.handleMyInfo(msg);
			}
		}
	}
	
	//手指快速下滑时关闭对话框
	private class MyVwTouchListener implements View.OnTouchListener{
		/**
		 * The press time and Y position from ACTION_DOWN are compared on ACTION_UP.
		 */
		private long touchDownTs;
		private float downY=0;
		private float upY=0;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	    	switch (event.getAction()&MotionEvent.ACTION_MASK){
	    		case MotionEvent.ACTION_DOWN:
	    			this.touchDownTs=System.currentTimeMillis();
	    			this.downY=event.getRawY();
	    			break;
	    		case MotionEvent.ACTION_UP:
	    			long nowTs=System.currentTimeMillis();
	    			this.upY=event.getRawY();
	    			// The finger must move down by more than 12% of screen width in under 480 ms.
	    			// For example, on a 1080 px screen that is more than 129.6 px.
	    			if((this.upY-this.downY)>screenWidth*0.12f && nowTs-this.touchDownTs<480){
	    				dissmissDialog();
    				}
	    			break;
	    	}
	        // Returning false lets the same touches still reach the click listeners on the buttons
	        // and icon.
	        return false;
	    }
	}
	
	//点击头像显示大图
	private void clickIcon(){
		try{
			int startY=0;
			int[] location=new int[2];
			this.iconImgVw.getLocationOnScreen(location);
			// If the icon is not laid out on screen, startY stays 0.
			if(location.length>1 && location[1]>0){
				startY=location[1]+this.iconImgVwL/2;
			}
			if(this.mBigIconImgDialog==null || (this.mBigIconImgDialog!=null && this.mBigIconImgDialog.isShowingDialog()==false)){
				this.mBigIconImgDialog=new BigIconImgDialog(this.mActivity);
				if(this.blurIconBmp!=null){
					this.mBigIconImgDialog.setBlurBigIconBmp(this.blurIconBmp);
				}
				this.mBigIconImgDialog.showDialog(this.joIconUrl, this.joIconName, startY);
			}
		}catch(Exception e){
			
		}
	}

	public interface EnterHomePageDialogListener{
		public void enter();
	}
	
	public void setEnterHomePageDialogListener(EnterHomePageDialogListener enterHomePageDialogListener){
		this.mEnterHomePageDialogListener=enterHomePageDialogListener;
	}

	//对话框关闭时释放头像图片并回调
	private class MyOnDismissListener implements DialogInterface.OnDismissListener {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			try{
				MyBitmapUtil.setImageViewNull(UsrInfoDialog.this.iconImgVw);
				recycleBmp();
				if(UsrInfoDialog.this.mUsrDialogListener!=null){
					UsrInfoDialog.this.mUsrDialogListener.dismiss();
				}
			}catch(Exception e){
				
			}
		}
	}
	
	//最多等待1秒模糊背景图，加载完成后显示大图
	private class WaitForBlurImgRunnable implements Runnable{
		@Override
		public void run() {
			int i;
			for(i=0;i<20 && blurIconBmp==null;i++){
				try {
					Thread.sleep(50);
				} catch (Exception e) {
					
				}
			}
			if(blurIconBmp!=null){
				mHandler.sendEmptyMessage(MSG_WHAT_CLICK_ICON);
			}
		}
	}
	
	//点击
	private class MyOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.dialog_usr_info_cmnty_icon_imgvw:                 //显示大图，模糊背景未就绪时先等待
					new VibratorUtil(UsrInfoDialog.this.mActivity).startVibrator();
					// The local big-icon file name is joIconName with "l" appended. When that file
					// exists the big view opens at once, without waiting for the blur image.
					if(HandleLocalBitmap.localIconBigImgExists(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.joIconName+"l")){
						clickIcon();
					}else{
						if(UsrInfoDialog.this.blurIconBmp!=null){
							clickIcon();
						}else{
							new Thread(new WaitForBlurImgRunnable()).start();
						}
					}
					break;
				case R.id.dialog_usr_info_cmnty_concern_btn:           //关注/取消关注
					if(MyNetWorkUtil.isNetworkAvailable(UsrInfoDialog.this.mActivity)){
						// While the activity's refreshFlag2 is true, follow taps are ignored.
						if(UsrInfoDialog.this.mActivity.refreshFlag2==false){
							new Thread(new CareOrCancelRunnable()).start();
						}
					}else{
						UsrInfoDialog.this.mActivity.showToast(UsrInfoDialog.this.mActivity.getResources().getString(R.string.network_unusable));
					}
					break;
				case R.id.dialog_usr_info_cmnty_homepage_btn:			//进入主页
					try{
						// The card is closed before the home page opens, so the two do not stack.
						UsrInfoDialog.this.mDialog.dismiss();
						UsrInfoDialog.this.mActivity.showSubViewHomePageWithoutAnim(UsrInfoDialog.this.usrPhone, UsrInfoDialog.this.joName, 0, false, originalSystemUiVisibility);
					}catch(Exception e){
						
					}	
					break;
				case R.id.dialog_usr_info_cmnty_chat_btn:                 //私信
					try {
						UsrInfoDialog.this.mDialog.dismiss();
						if(UsrInfoDialog.this.mChatBtnListener!=null){
							UsrInfoDialog.this.mChatBtnListener.chat();
						}else{
							ChatDialog mChatDialog=UsrInfoDialog.this.mActivity.getChatDialog(false);
							if(mChatDialog.isShowing()){
								//先关闭正在显示的私信对话框，再延迟打开
								mChatDialog.dismissDialog();
								// Waits 288 ms so the old chat dialog finishes closing before the
								// same dialog object is shown again for this user.
								UsrInfoDialog.this.mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											ChatDialog mChatDialog=UsrInfoDialog.this.mActivity.getChatDialog(false);
											MyUserInfo userInfo=new MyUserInfo(UsrInfoDialog.this.joPhone,UsrInfoDialog.this.joName,UsrInfoDialog.this.joIconUrl,UsrInfoDialog.this.joIconName);
											mChatDialog.setEnterFromUserHome(UsrInfoDialog.this.fromHomePage);
											mChatDialog.setOuterNavigationBarColor(UsrInfoDialog.this.outerNavigationBarColor);
											mChatDialog.setOriginalSystemUiVisibility(originalSystemUiVisibility);
											mChatDialog.showDialog(userInfo);
										}catch(Exception e){

										}
									}
								},288);
							}else{
								MyUserInfo userInfo=new MyUserInfo(UsrInfoDialog.this.joPhone,UsrInfoDialog.this.joName,UsrInfoDialog.this.joIconUrl,UsrInfoDialog.this.joIconName);
								mChatDialog.setEnterFromUserHome(UsrInfoDialog.this.fromHomePage);
								mChatDialog.setOuterNavigationBarColor(UsrInfoDialog.this.outerNavigationBarColor);
								mChatDialog.setOriginalSystemUiVisibility(originalSystemUiVisibility);
								mChatDialog.showDialog(userInfo);
							}
						}
					}catch(Exception e) {

					}
					break;
			}
		}
	}

	//青少年模式提示
	private class TeenagerListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			MyToastUtil.showToast(UsrInfoDialog.this.mActivity, "该用户开启了青少年模式", UsrInfoDialog.this.screenWidth);
		}
	}
	
	//获取用户信息
	private class GetInfoRunnable implements Runnable{ 
		/**
		 * Fetches the profile and stores each field. It caches the cleared, blacklist, nickname
		 * and remark values, posts message 1, and then prefetches the blur image. The fields are
		 * written before the message is sent, so handleMyInfo reads complete data.
		 */
		public void run(){
			try{
				String strUrl;
				String result;
				JSONObject mJSONObjectAll,mJOinfo;
				boolean clearFlag=true;
				
				// The query carries the encoded own phone, a security key built from the raw own
				// phone, and the encoded target phone.
				strUrl="https://memory-app.example/memory/get_usr_info?phone="+UsrInfoDialog.this.myEncodedPhone+"&security="+MyAppSecurityUtil.createSecurityKey(UsrInfoDialog.this.myPhone)+"&carephone="+MyAppSecurityUtil.encodePhone(UsrInfoDialog.this.usrPhone);
				result=GetDataFromServer.getAesStringFromServer(strUrl);
				
				mJSONObjectAll = new JSONObject(result);
				mJSONObjectAll = (JSONObject) mJSONObjectAll.get("get_usr_info");
				String status=(String)mJSONObjectAll.get("status");
				// Only status "1400" fills the card. "1404" retries, and any other status or parse
				// error leaves the card without data.
				if("1400".equals(status)){
					mJOinfo = (JSONObject) mJSONObjectAll.get("usrInfo");
					
					joName=mJOinfo.getString("nickname");
					String enUsrPhone=mJOinfo.getString("phone");
					joPhone=MyAppSecurityUtil.decodePhone(enUsrPhone);
					// The server embeds the encoded phone in the icon name and URL. Replacing it
					// with the decoded phone keeps local cache names and URLs in plain form.
					joIconName=mJOinfo.getString("iconName").replace(enUsrPhone, UsrInfoDialog.this.joPhone);
					joIconUrl=mJOinfo.getString("iconUrl").replace(enUsrPhone, UsrInfoDialog.this.joPhone);
					joSex=mJOinfo.getString("sex");
					joRemark=mJOinfo.getString("remark");
					joProvince=mJOinfo.getString("province");
					joCity=mJOinfo.getString("city");
					
					isInMyList=mJOinfo.getInt("isInMyCareList");
					icare=mJOinfo.getInt("iCareCount");
					careMe=mJOinfo.getInt("careMeCount");
					workCount=mJOinfo.getInt("workCount");
					// The introduction arrives URL-encoded and is decoded as UTF-8.
					introduce=URLDecoder.decode(mJOinfo.getString("introduce"),"UTF-8");
					withIntroduce=mJOinfo.getInt("withIntroduce");
					beLikedCount=mJOinfo.getInt("beLikeCount");
					onlineTsGap=mJOinfo.getInt("onlineTsGap");
					showInMap=mJOinfo.getInt("showInMap");
					latitude=mJOinfo.getDouble("latitude");
					longitude=mJOinfo.getDouble("longitude");
					giveReward=mJOinfo.getInt("giveReward");
					usrTag=mJOinfo.getString("usrTag");
					mutuallyFollow=mJOinfo.getInt("mutualFollow");
					ifVerify=mJOinfo.getInt("ifVerify");
					IamInBlacklist=mJOinfo.getInt("IamInBlacklist");
					beClear=mJOinfo.getInt("beCleared");
					blackUsr=mJOinfo.getBoolean("blackUsr");
					teenagerMode=mJOinfo.getBoolean("teenagerMode");
					
					if(UsrInfoDialog.this.beClear==1){
						clearFlag=true;
					}else{
						clearFlag=false;
					}

					// These local writes let the next showDialog hide buttons for cleared or
					// blacklisting users before its own fetch returns.
					MyImageInfoHelper.setClearFlag(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.usrPhone, clearFlag);
					// -1 is passed for the other blacklist direction, and only IamInBlacklist is
					// supplied.
					MyImageInfoHelper.setBlacklistInfo2Local(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.myPhone, UsrInfoDialog.this.usrPhone, -1, UsrInfoDialog.this.IamInBlacklist);
					MyImageInfoHelper.setNicknameAndRemarkInfo2Local(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.myPhone, UsrInfoDialog.this.usrPhone, UsrInfoDialog.this.joName, UsrInfoDialog.this.joRemark);
					// Posted before the blur download, so the card fills without waiting for that
					// image.
					mHandler.sendEmptyMessage(1);
					
					//本地没有大头像时，预先下载模糊背景图
					if(HandleLocalBitmap.localIconBigImgExists(UsrInfoDialog.this.mActivity,UsrInfoDialog.this.joIconName+"l")==false){
						String urlBlur=UsrInfoDialog.this.joIconUrl+"?x-bce-process=image/resize,m_fill,w_"+screenWidth+",h_"+screenWidth+",limit_1/quality,Q_50/format,f_webp";
						UsrInfoDialog.this.blurIconBmp=GetDataFromServer.getImageFromServer(urlBlur,screenWidth);
					}
				}else if("1404".equals(status)){
					// A 1404 status repeats the whole request on a new thread a second later, while
					// the dialog is showing.
					Thread.sleep(1000);
					if(UsrInfoDialog.this.mDialog!=null && UsrInfoDialog.this.mDialog.isShowing()){
						new Thread(new GetInfoRunnable()).start();
					}
				}
			}catch(Exception e){
			}
		}  
    }
	
	//获得用户小头像
	private class GetIconRunnable implements Runnable{
		@Override
		public void run() {
			try{
				Message msg;

				if(MyNetWorkUtil.isNetworkAvailable(UsrInfoDialog.this.mActivity)){
					String iconUrl;
					iconUrl=UsrInfoDialog.this.joIconUrl+"?x-bce-process=image/resize,m_fill,w_"+UsrInfoDialog.this.mImgvwMyUserIconL+",h_"+UsrInfoDialog.this.mImgvwMyUserIconL+"/quality,q_100/format,f_webp";
					UsrInfoDialog.this.smallIconBmp=GetDataFromServer.getImageFromServer(iconUrl,UsrInfoDialog.this.mImgvwMyUserIconL);
					if(UsrInfoDialog.this.smallIconBmp!=null){
						msg=new Message();
						msg.what=2;
						// Rounding a copy leaves smallIconBmp square for later reuse and for the
						// cache write below.
						msg.obj=MyBitmapUtil.getRoundIcon(UsrInfoDialog.this.smallIconBmp.copy(UsrInfoDialog.this.smallIconBmp.getConfig(),
				     			 true), UsrInfoDialog.this.mImgvwMyUserIconL);
						mHandler.sendMessage(msg);
						HandleLocalBitmap.writeImgFile(UsrInfoDialog.this.mActivity, ".usrIcon"+UsrInfoDialog.this.joIconName, UsrInfoDialog.this.smallIconBmp, Bitmap.CompressFormat.WEBP);
					}
				}
			}catch(Exception e){
				
			}
		}
	}
	
	//关注/取消关注
	private class CareOrCancelRunnable implements Runnable{ 
		/**
		 * A followed user (isInMyList 1) gets flag 3 and anyone else gets flag 2. Status "1200"
		 * caches the new follow state and posts message 3, "1210" posts the limit toast, and any
		 * other status posts the failure toast.
		 */
		public void run(){
			try {
				// If a request is already in progress, this tap does nothing.
				if(UsrInfoDialog.this.lock==false){
					UsrInfoDialog.this.lock=true;
					String strUrl;
					String result,flag;
					if(UsrInfoDialog.this.isInMyList==1){
						strUrl="https://memory-app.example/memory/care?phone="+UsrInfoDialog.this.myPhone+
								"&security="+MyAppSecurityUtil.createSecurityKey(UsrInfoDialog.this.myPhone)+"&flag=3&carephone="+UsrInfoDialog.this.usrPhone;
					}else{
						strUrl="https://memory-app.example/memory/care?phone="+UsrInfoDialog.this.myPhone+
								"&security="+MyAppSecurityUtil.createSecurityKey(UsrInfoDialog.this.myPhone)+"&flag=2&carephone="+UsrInfoDialog.this.usrPhone;
					}
					result=GetDataFromServer.getAesStringFromServer(strUrl);
					JSONObject mJSONObjectAll = new JSONObject(result);
					mJSONObjectAll = (JSONObject) mJSONObjectAll.get("care");
					flag=mJSONObjectAll.getString("status");
					
					if("1200".equals(flag)){
						if(UsrInfoDialog.this.isInMyList==1){
			         		MyImageInfoHelper.setFollowStatus(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.myPhone, UsrInfoDialog.this.usrPhone, 0);
			         	}else{
			         		MyImageInfoHelper.setFollowStatus(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.myPhone, UsrInfoDialog.this.usrPhone, 1);
			         	}
						// isInMyList is flipped later by message 3 on the main thread. Until then
						// it still holds the old state, which the failure toast relies on.
						mHandler.sendEmptyMessage(3);
					}else if("1210".equals(flag)){
						mHandler.sendEmptyMessage(MSG_WHAT_CARE_LIMITED);
					}else{
						mHandler.sendEmptyMessage(MSG_WHAT_CARE_FAILED);
					}
					// Reset on both the normal and the exception path, so a failed request does
					// not block later taps.
					UsrInfoDialog.this.lock=false;
				}
			}catch(Exception e){
				UsrInfoDialog.this.lock=false;
			}
		}
	}

	//打开与该用户的私信对话框
	private class ChatRunnable implements Runnable{ 
		/**
		 * Builds the chat target from the fetched profile and opens the activity's chat dialog
		 * with it.
		 */
		public void run(){
			try {
				ChatDialog mChatDialog=UsrInfoDialog.this.mActivity.getChatDialog(false);
				MyUserInfo userInfo=new MyUserInfo(UsrInfoDialog.this.joPhone,UsrInfoDialog.this.joName,UsrInfoDialog.this.joIconUrl,UsrInfoDialog.this.joIconName);
				mChatDialog.setEnterFromUserHome(UsrInfoDialog.this.fromHomePage);
				mChatDialog.setOuterNavigationBarColor(UsrInfoDialog.this.outerNavigationBarColor);
				mChatDialog.showDialog(userInfo);
			}catch(Exception e){

			}
		}
	}
	
	//获得大头像
	private class GetBigIconRunnable implements Runnable{  
		public void run(){
			try {
				UsrInfoDialog.this.bigIconBmp=GetDataFromServer.getImageFromServer(UsrInfoDialog.this.joIconUrl+
						"@f_png",Math.min((int) (screenWidth*1.0f), 1600));
				if(UsrInfoDialog.this.bigIconBmp!=null){
					mHandler.sendEmptyMessage(4);
					HandleLocalBitmap.putIconBmp2Local(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.bigIconBmp, UsrInfoDialog.this.joIconName,
		     			1, Bitmap.CompressFormat.PNG,false);
				}
			}catch(Exception e){
				
			}
		}
    }

	//启动放大头像相应的动画
	private void startMagnifyIconAnim(int imgVwBigLength){
		AnimationSet mAnimation;
		float scaleFrom;
		ScaleAnimation mScaleAnimation;
		TranslateAnimation mTranslateAnimation;
		DecelerateInterpolator interpolator;
		this.isBigIcon=true;
		setIconImg();
		int iconImgVwMT=(int) (this.screenWidth*0.04f);
		ViewGroup.MarginLayoutParams iconImgVwParams=(ViewGroup.MarginLayoutParams) this.iconImgVw.getLayoutParams();
		iconImgVwParams.width=imgVwBigLength;
		iconImgVwParams.height=imgVwBigLength;
		iconImgVwParams.setMargins(0, iconImgVwMT, 0, iconImgVwMT);
		this.iconImgVw.setLayoutParams(iconImgVwParams);
		this.withoutIconLyt.setVisibility(View.GONE);
		this.iconImgVw.setBackgroundColor(0);
		
		mAnimation=new AnimationSet(true);
		// For example, on a 1080 px screen with a 604 px big side and a 129 px small side, the
		// animation scales from about 0.214 to 1.
		scaleFrom=(float) (this.iconImgVwL)/(float) (imgVwBigLength);
		mScaleAnimation=new ScaleAnimation(scaleFrom, 1.0f, scaleFrom, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The animation starts shifted by half the size difference; in the example, (129 − 604) /
		// 2 = −237 px, moving down to 0.
		mTranslateAnimation=new TranslateAnimation(0, 0, (iconImgVwL-imgVwBigLength)/2, 0);
		mAnimation.addAnimation(mScaleAnimation);
		mAnimation.addAnimation(mTranslateAnimation);
		// fillAfter holds the final frame until the end callback clears the animation.
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(420);
		interpolator=new DecelerateInterpolator(1.8f);
		mAnimation.setInterpolator(interpolator);
		mAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				UsrInfoDialog.this.animLock=true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iconImgVw.clearAnimation();
				UsrInfoDialog.this.animLock=false;
			}
		});
		this.iconImgVw.startAnimation(mAnimation);
	}
    
    /**
     * Prefers the big bitmap and falls back to the small one. With neither present, the image is
     * left as it is.
     */
    private void setIconImg(){
    	if(this.bigIconBmp==null){
			if(this.smallIconBmp!=null){
				this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(this.smallIconBmp, this.mActivity));
			}
		}else{
			this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(this.bigIconBmp, this.mActivity));
		}
    }
    
    private class SaveBigIconLongListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// Saving is offered only in big mode, and only when the bitmap's shorter side is over
			// 390 px. Returning false otherwise lets the long press fall through.
			if(UsrInfoDialog.this.bigIconBmp!=null && UsrInfoDialog.this.isBigIcon){
				int min=Math.min(UsrInfoDialog.this.bigIconBmp.getWidth(), UsrInfoDialog.this.bigIconBmp.getHeight());
				if(min>390){
					ShowSaveDialog mShowSaveDialog=new ShowSaveDialog(UsrInfoDialog.this.mActivity,UsrInfoDialog.this.screenWidth,UsrInfoDialog.this.bigIconBmp,UsrInfoDialog.this.navigationBarH);
					mShowSaveDialog.showSaveDialog(false);
					return true;
				}else{
					return false;
				}					
			}else{
				return false;
			}
		}
    }
    
    //点击头像时在大小头像之间切换
    private void clickIconImgVw(){
    	try{
	    	Bitmap bmp;
			float scaleFrom;
			ScaleAnimation mScaleAnimation;
			TranslateAnimation mTranslateAnimation;
			AnimationSet mAnimation;
			// For example, 56% of a 1080 px screen gives a 604 px big side.
			int imgVwBigLength=(int) (this.screenWidth*0.56f);
			DecelerateInterpolator interpolator;
			
			if(UsrInfoDialog.this.isBigIcon){
				UsrInfoDialog.this.isBigIcon=false;
				if(UsrInfoDialog.this.bigIconBmp==null){
					if(UsrInfoDialog.this.smallIconBmp!=null){
						bmp=MyBitmapUtil.getRoundIcon(UsrInfoDialog.this.smallIconBmp, imgVwBigLength);
						UsrInfoDialog.this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, UsrInfoDialog.this.mActivity));
					}
				}else{
					bmp=MyBitmapUtil.getRoundIcon(UsrInfoDialog.this.bigIconBmp, imgVwBigLength);
					UsrInfoDialog.this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, UsrInfoDialog.this.mActivity));
				}
				ViewAnimUtil.hideLoading(UsrInfoDialog.this.mLoadingImgVw, 250);
				mAnimation=new AnimationSet(true);
				// The reverse of the grow animation: scale 1 down to small over 300 ms while
				// shifting up by half the size difference.
				scaleFrom=(float) UsrInfoDialog.this.iconImgVwL/(float) imgVwBigLength;
				mScaleAnimation=new ScaleAnimation(1.0f, scaleFrom, 1.0f, scaleFrom, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mTranslateAnimation=new TranslateAnimation(0, 0, 0, (iconImgVwL-imgVwBigLength)/2);
				mAnimation.addAnimation(mScaleAnimation);
				mAnimation.addAnimation(mTranslateAnimation);
				mAnimation.setDuration(300);
				interpolator=new DecelerateInterpolator(1.8f);
				mAnimation.setInterpolator(interpolator);
				mAnimation.setFillAfter(true);
				mAnimation.setAnimationListener(new Animation.AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						UsrInfoDialog.this.animLock=true;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The hidden info block fades back in, and animLock is released only when
						// that fade ends.
						ViewAnimUtil.show(UsrInfoDialog.this.withoutIconLyt, 400, new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								UsrInfoDialog.this.animLock=false;
							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}
						});
						// The view is set back to the small size only after the animation, so the
						// shrink runs on the big view.
						int iconImgVwMT=(int) (screenWidth*0.04f);
						ViewGroup.MarginLayoutParams iconImgVwParams=(ViewGroup.MarginLayoutParams) UsrInfoDialog.this.iconImgVw.getLayoutParams();
						iconImgVwParams.width=iconImgVwL;
						iconImgVwParams.height=iconImgVwL;
						iconImgVwParams.setMargins(0, iconImgVwMT, 0, iconImgVwMT);
						iconImgVw.setLayoutParams(iconImgVwParams);
						UsrInfoDialog.this.iconImgVw.clearAnimation();
						UsrInfoDialog.this.iconImgVw.setBackgroundResource(R.drawable.community_icon_shadow_circle);
						iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(UsrInfoDialog.this.smallIconBmp, UsrInfoDialog.this.mImgvwMyUserIconL), UsrInfoDialog.this.mActivity));
					}
				});
				UsrInfoDialog.this.iconImgVw.startAnimation(mAnimation);
			}else{
				if(UsrInfoDialog.this.bigIconBmp==null){
					// The local file is tried before the network whenever no big bitmap is in
					// memory.
					UsrInfoDialog.this.bigIconBmp=HandleLocalBitmap.getLocalIconBmp(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.joIconName, Math.min((int) (screenWidth*1.0f),
                            1600));
				}
				int length=0;
				if(UsrInfoDialog.this.bigIconBmp!=null){
					length=Math.min(bigIconBmp.getWidth(), bigIconBmp.getHeight());
				}
				// A bitmap whose shorter side is 390 px or less counts as too small and is
				// downloaded again.
				if(bigIconBmp!=null && length>390){
					bmp=MyBitmapUtil.getRoundIcon(UsrInfoDialog.this.bigIconBmp, UsrInfoDialog.this.bigIconBmp.getWidth());
					UsrInfoDialog.this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, UsrInfoDialog.this.mActivity));
					ViewAnimUtil.hideLoading(UsrInfoDialog.this.mLoadingImgVw, 250);
					startMagnifyIconAnim(imgVwBigLength);
				}else{
					// Offline, the icon stays small and a toast explains why.
					if(MyNetWorkUtil.isNetworkAvailable(UsrInfoDialog.this.mActivity)){
						startMagnifyIconAnim(imgVwBigLength);
						ViewAnimUtil.startLoading(UsrInfoDialog.this.mActivity, UsrInfoDialog.this.mLoadingImgVw);
						new Thread(new GetBigIconRunnable()).start();
					}else{
						UsrInfoDialog.this.mActivity.showToast(UsrInfoDialog.this.mActivity.getResources().getString(R.string.network_unusable));
					}
				}
			}
    	}catch(Exception e){
    		
    	}
    }
    
    //设置关注按钮样式
    private void setCareBtnStyle(boolean ifFollow){
    	if(ifFollow){
    		this.mCareBtn.setTextColor(0xffffffff);
    		this.mCareBtn.setBackgroundResource(R.drawable.blue_ellipse_btn);
    		this.mCareBtn.setText("关注");
    	}else{
    		ViewAnimUtil.setCareBtnBg(UsrInfoDialog.this.mActivity,UsrInfoDialog.this.mCareBtn);
    		this.mCareBtn.setText("取消关注");
    	}
    }

	public void setRefreshMutualFansList(SubViewUsrList.RefreshMutualFansList refreshListener){
		this.mRefreshMutualFansList=refreshListener;
	}

	public void setPositionInSearchCareList(int position){
		this.positionInSearchCareList=position;
	}

	public void setRefreshFansRanking(SubViewUsrList.RefreshFansRanking refreshListener){
		this.mRefreshFansRanking=refreshListener;
	}
    
    //Handler处理
    private void handleMyInfo(Message msg){
    	switch(msg.what){
    		case 1:
    			try{
					// A black-listed user only makes the status row visible; its text is not set.
					if(this.blackUsr){
						this.onlineLyt.setVisibility(View.VISIBLE);
					}else if(!this.myPhone.equals(this.usrPhone)){
						// The online text appears only when the gap is positive. The dot shows
						// only when MyDateUtil counts the gap as online.
						if (this.onlineTsGap > 0) {
							this.onlineStatusTxt.setText(MyDateUtil.getOnlineGap(this.onlineTsGap));
							this.onlineLyt.setVisibility(View.VISIBLE);
							if (MyDateUtil.isOnline(this.onlineTsGap)) {
								this.onlineStatusTxt.setTextColor(0xff808080);
								this.onlineFlag.setVisibility(View.VISIBLE);
							} else {
								this.onlineStatusTxt.setTextColor(0xffa0a0a0);
								this.onlineFlag.setVisibility(View.GONE);
							}
						}
					}

    				int mutualFollowPH=(int) (this.screenWidth*0.008f);
    				this.withoutIconLyt.setVisibility(View.VISIBLE);

					if(teenagerMode){
						this.teenagerImg.setVisibility(View.VISIBLE);
					}

    				// A remark, when present, replaces the nickname as the displayed name.
    				if(this.joRemark.isEmpty()){
    					this.txt1.setText(this.joName);
    				}else{
    					this.txt1.setText(this.joRemark);
    				}
    				//与我的距离，超过30公里不显示
    				if(this.showInMap==1 && !this.myPhone.equals(this.usrPhone) && this.beClear!=1 && this.IamInBlacklist!=1
    						 && !"111000".equals(this.usrPhone.substring(0, 6))) {
    					double mlatitude = this.mActivity.getLatitude();              //我的经纬度
    					double mlongitude = this.mActivity.getLongitude();
    					if (this.latitude != 0 && this.longitude != 0 && mlatitude != 0 && mlongitude != 0) {
    						LatLng userHomeLatLntHeng = new LatLng(this.latitude, this.longitude);
    						LatLng usrLatLng = new LatLng(mlatitude, mlongitude);
    						float distance = AMapUtils.calculateLineDistance(userHomeLatLntHeng, usrLatLng);
    						// Users more than 30,000 m away get no distance. For example, 12,345.6
    						// m is shown through NumUtil.userDistance(12345).
    						if(distance>30000){
    							this.distanceTxt.setVisibility(View.GONE);
    						}else{
    							this.distanceTxt.setText(NumUtil.userDistance((int) distance));
    							this.distanceTxt.setVisibility(View.VISIBLE);
    						}
    					}else{
    						this.distanceTxt.setVisibility(View.GONE);
    					}
    				}else{
    					this.distanceTxt.setVisibility(View.GONE);
    				}

					// The level is derived from the reward value and shown only when it is above 0
					// and the reward feature is enabled.
					int level=NumUtil.getLevel(this.giveReward);
					if(level>0 && MyApplication.REWARD_IMG_ENTRANCE){
						this.levelLyt.setVisibility(View.VISIBLE);
						this.levelTxt.setText(String.valueOf(level));
					}

					// INVISIBLE keeps the layout space for the buttons, while views already GONE
					// stay gone.
					if(this.beClear==1){
						if(this.chatBtn.getVisibility()!=View.GONE){
							this.chatBtn.setVisibility(View.INVISIBLE);
						}
						if(this.mCareBtn.getVisibility()!=View.GONE){
							this.mCareBtn.setVisibility(View.INVISIBLE);
						}
						MyToastUtil.showToast(this.mActivity, this.mActivity.getString(R.string.target_account_be_cleared),this.screenWidth);
					}

					if(this.mutuallyFollow==1){
						this.mutualFollow.setVisibility(View.VISIBLE);
					}

					if(this.ifVerify==1 && MyApplication.SHOW_VERIFY_FLAG){
						this.verifyImg.setVisibility(View.VISIBLE);
					}

					if(this.ifVerify==1){
						this.verifyLyt.setVisibility(View.VISIBLE);
					}
					
					this.mTxtCare1.setText(NumUtil.transferToWan(this.icare,false));
					this.mTxtCare3.setText(NumUtil.transferToWan(this.careMe,false));

					this.mTxtBeLikedCount1.setText(NumUtil.transferToWan(this.beLikedCount,false));
					// Sex value "1" and "2" pick the two icons; any other value hides it.
					if("1".equals(this.joSex)){
						this.sexImgVw.setVisibility(View.VISIBLE);
						this.sexImgVw.setImageResource(R.drawable.usr_info_sex_male);
					}else if("2".equals(this.joSex)){
						this.sexImgVw.setVisibility(View.VISIBLE);
						this.sexImgVw.setImageResource(R.drawable.usr_info_sex_female);
					}else{
						this.sexImgVw.setVisibility(View.GONE);
					}

					if(this.usrTag.isEmpty()){
						
					}
					
					//昵称左侧留出与右侧图标等宽的空白，使昵称居中
					int namePaddingLeft=0;
					
					// For example, on a 1080 px screen the sex icon adds 33 + 8 = 41 px. A tag
					// counts only when there is no sex icon, adding 14 + 2 = 16 px.
					if(this.sexImgVw.getVisibility()==View.VISIBLE){
						namePaddingLeft+=this.sexImgVwL+this.sexImgVwML;
					}
					if((!this.usrTag.isEmpty()) && (namePaddingLeft==0)){
						namePaddingLeft+=this.usrTagML+this.usrTagMR;
					}
					
					if(namePaddingLeft>0){
						// With the teenager badge on the left the name is already offset, so only
						// the badge margin is set and the name keeps its zero left padding.
						if(teenagerMode){
							int teenagerImgGap=(int) (this.screenWidth*0.02f);
							ViewGroup.MarginLayoutParams teenagerImgParams=(ViewGroup.MarginLayoutParams) this.teenagerImg.getLayoutParams();
							teenagerImgParams.setMargins(0, 0, teenagerImgGap, 0);
							this.teenagerImg.setLayoutParams(teenagerImgParams);
						}else{
							this.txt1.setPadding(namePaddingLeft, mutualFollowPH, 0, mutualFollowPH);
						}
					}
					Bitmap imgIconFromCache=null;
					try{
						imgIconFromCache=HandleLocalBitmap.readImgFile(this.mActivity, ".usrIcon"+this.joIconName);
					}catch(Exception e){
						
					}
					
					if(imgIconFromCache!=null){
						// The cached file is copied as mutable, so recycling smallIconBmp later
						// does not touch the decoded cache bitmap.
						this.smallIconBmp=imgIconFromCache.copy(imgIconFromCache.getConfig(),
					      			true);
						this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(this.smallIconBmp, mImgvwMyUserIconL), this.mActivity));
						// The icon becomes tappable only once a small image exists, either here or
						// when message 2 arrives.
						this.iconImgVw.setOnClickListener(new MyOnClickListener());
					}else{
						new Thread(new GetIconRunnable()).start();
					}
					
					if(!this.myPhone.equals(this.usrPhone)){
						if(this.isInMyList==1){
							setCareBtnStyle(false);
						}else{
							setCareBtnStyle(true);
						}
						MyOnClickListener listenr=new MyOnClickListener();
						this.mCareBtn.setOnClickListener(listenr);
						// Without either chat flag the chat button stays visible but gets no click
						// handler.
						if(this.showChatBtn || this.forceShowChatBtn){
							this.chatBtn.setOnClickListener(listenr);
						}
					}
					
					if(!(this.fromWhere==1 || this.fromWhere==6 || this.fromWhere==14 || this.fromWhere==8 ||
							this.fromWhere==3 || this.fromWhere==4 || this.fromWhere==5 || this.fromWhere==2 ||
							this.fromWhere==7 || this.fromWhere==9 || this.fromWhere==10 || this.fromWhere==13 ||
							this.fromWhere==16 || this.fromWhere==17 || this.fromWhere==18 || this.fromWhere==19 ||
							this.fromWhere==20 || this.fromWhere==21 || this.fromWhere==22 || this.fromWhere==23 ||
							this.fromWhere==24 || this.fromWhere==25) ){

					}
					
					this.mHomePageBtn.setOnClickListener(new MyOnClickListener());
	    			if(!this.joRemark.isEmpty()){						//备注栏始终隐藏
	    				this.txt4.setText(this.joRemark);	    				
	    				this.remarkLyt.setVisibility(View.GONE);
	    			}else{
	    				this.remarkLyt.setVisibility(View.GONE);
	    			}

					// The province decides among three texts: the secret marker itself, an
					// unknown-address string when it is empty, or the province and city joined by
					// a space.
					String secretStr= this.mActivity.getString(R.string.secret);
	    			if(secretStr.equals(this.joProvince)){
						this.locationTxt.setText(secretStr);
					}else if("".equals(this.joProvince)){
						this.locationTxt.setText(UsrInfoDialog.this.mActivity.getString(R.string.unknown_address));
					}else{
						this.locationTxt.setText(this.joProvince+" "+this.joCity);
					}

					// The options button shows only after the profile has loaded.
					this.shareimg.setVisibility(View.VISIBLE);
    			}catch(Exception e){
    				// Any failure while filling the card is shown to the user as the exception
    				// message.
    				MyToastUtil.showToast(this.mActivity, e.getMessage(), this.screenWidth);
    			}
    			break;
    		case 2:
				// Message 2 carries the rounded small icon in obj. Its drawable fades from alpha 0
				// to 255 over 455 ms.
				Bitmap bmp=(Bitmap) msg.obj;
				this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, this.mActivity));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(this.iconImgVw.getDrawable(), "alpha", 0x00, 0xFF);
				objectAnimator.setDuration(455);
				objectAnimator.start();

				this.iconImgVw.setOnClickListener(new MyOnClickListener());
    			break;
    		case 3:							//关注状态设置
				try {
					// An unfollow also clears the local remark, refreshes the activity list and
					// the remark callback, and lowers the follower count without going below 0.
					if (this.isInMyList == 1) {
						this.remarkLyt.setVisibility(View.GONE);
						this.isInMyList = 0;
						setCareBtnStyle(true);
						this.careMe = Math.max(0, this.careMe - 1);
						MyImageInfoHelper.setMyRemarkInfo2Local(this.mActivity, this.myPhone, this.usrPhone, "");
						this.mActivity.refreshList1DataInfo();
						if (this.mRemarkRefresh != null) {
							this.mRemarkRefresh.refresh("");
						}
					} else {
						this.isInMyList = 1;
						setCareBtnStyle(false);
						this.careMe++;
					}
					this.mTxtCare3.setText(NumUtil.transferToWan(this.careMe,false));
					// List refreshes run only while the network is available; the button and count
					// above update regardless.
					if (MyNetWorkUtil.isNetworkAvailable(this.mActivity)) {
						if(this.mRefreshFansRanking!=null){
							this.mRefreshFansRanking.refresh();
						}
						if(this.mRefreshMutualFansList !=null){
							this.mRefreshMutualFansList.refresh();
						}
						if (this.fromWhere == 3) {
							this.mActivity.refreshContactUsrList();
						}else if(this.fromWhere==7 && this.isInMyList==0 && this.positionInSearchCareList>=0){
							this.mActivity.removeItemInSearchCareUsrList(this.positionInSearchCareList);
						}
						this.mActivity.refreshData2(false,0);
					}
				}catch(Exception e){

				}
    			break;
    		case 4:                                             //大头像下载完成
    			try {
	    			// If the user shrank the icon before the download finished, the bitmap is kept
	    			// and shown on the next grow.
	    			if(this.isBigIcon){
	    				this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(this.bigIconBmp, this.mActivity));
	    				ViewAnimUtil.hideLoading(this.mLoadingImgVw, 250);
	    			}
    			}catch(Exception e) {
    				
    			}
    			break;
    		case 5:
    			this.mActivity.showToast(this.mActivity.getResources().getString(R.string.network_unusable));
    			break;
    		case 6:                                            //显示小头像并开始加载动画
    			try {
	    			this.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(this.smallIconBmp, this.mActivity));
	    			ViewAnimUtil.startLoading(this.mActivity, this.mLoadingImgVw);
    			}catch(Exception e) {
    				
    			}
    			break;
    		case 7:                                             //刷新头像
    			setIconImg();
    			break;
    		case MSG_WHAT_CARE_LIMITED:
				MyToastUtil.showToast(this.mActivity, this.mActivity.getString(R.string.care_limited),this.screenWidth);
				break;
    		case MSG_WHAT_CARE_FAILED:
    			// isInMyList is unchanged after a failed request, so 1 means the attempted action
    			// was an unfollow.
    			if(this.isInMyList==1){
    				MyToastUtil.showToast(this.mActivity, "取消关注失败",this.screenWidth);
    			}else{
    				MyToastUtil.showToast(this.mActivity, "关注失败",this.screenWidth);
    			}
    			break;
    		case MSG_WHAT_TOAST:
    			// Message obj must be a String here.
    			MyToastUtil.showToast(this.mActivity, (String)msg.obj, this.screenWidth);
    			break;
			case MSG_WHAT_CLICK_ICON:
				clickIcon();
			break;
    		default:
    			break;
    	}
    }

	private class ShareListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Vibrates and then opens the share and report sheet.
			new VibratorUtil(UsrInfoDialog.this.mActivity).startVibrator();
			showUsrOptionDialog();
		}
	}

	//点击切换单行/多行显示
	private class SingleLineListener implements View.OnClickListener{
		boolean singleLine;
		TextView textView;

		SingleLineListener(TextView txt,boolean isSingle){
			this.textView=txt;
			this.singleLine=isSingle;
		}

		@Override
		public void onClick(View v) {
			// Each tap flips the stored mode and applies it to the same TextView.
			if(this.singleLine){
				this.singleLine=false;
			}else{
				this.singleLine=true;
			}
			this.textView.setSingleLine(this.singleLine);
		}
	}
}
