/*
 * Backs the comment list for one community post. A BaseAdapter draws comment rows, an image row
 * and a loading row from a shared list of DiscussItemInfo, and handles each action a row offers.
 * Bitmap loads, likes, deletes, reply lists and reply sends run on plain threads that call private
 * run* methods. Results return through small Handler subclasses that hold the adapter weakly and
 * call handle* methods on the thread that created them. The flags isGettingInfoFromServer,
 * sendReplyLock and openImgLock limit each kind of request or dialog to one at a time.
 */
package com.community.adapter;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.DiscussDialog;
import com.community.dialog.WordDialog;
import com.community.other.DiscussItemInfo;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import android.animation.ObjectAnimator;
import com.community.other.GetDataFromServer;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyParamsUtil;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;
import com.community.other.FirstEnterHelper;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.NumUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyToastUtil;
import org.json.JSONObject;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import com.my.other.ParamsUtil;
import org.json.JSONArray;
import android.text.Editable;
import android.text.TextWatcher;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.PhoneSystemUtil;
import com.my.other.StringUtil;
import java.net.URLEncoder;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.widget.Button;
import com.community.chat.ChatDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.MyUserInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.community.appointment.DestinationMapDialog;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.chat.ChatImgBigDialog;
import com.community.dialog.UsrInfoDialog;
import com.my.other.MyVwTouchListener;
import com.community.dialog.BigImageDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.chat.ChatInfo;
import com.community.dialog.AboutAppDialog;
import java.util.concurrent.ConcurrentHashMap;

public class DiscussAdapter extends BaseAdapter {
	/**
	 * Callback the owner can register so it reloads after a reply is sent or deleted; handleReply
	 * and handleDeleteReply call it only when one has been set, so leaving it null is allowed.
	 */
	public static interface RefreshDiscuss{
		public void refresh();
	}
	private RefreshDiscuss mRefreshDiscuss;
	public void setRefreshDiscuss(RefreshDiscuss mRefreshDiscuss){
		this.mRefreshDiscuss = mRefreshDiscuss;
	}
	private Window window;
	/**
	 * This window's decor view supplies the token for hiding the keyboard in HIDE_SOFT_INPUT and
	 * MyTouchListener; until it is set those paths throw inside their try blocks and do nothing.
	 */
	public void setMyWidow(Window window){
		this.window = window;
	}
	/**
	 * Holds the single bottom edit dialog. showReplyDialog and showReplyReplicationDialog return
	 * early while it is showing, and the keyboard callbacks only resize or dismiss it while it is
	 * showing.
	 */
	private Dialog editLytDialog;
	/**
	 * Window of the current edit dialog; hideSoftInput takes its token, so it is meaningful only
	 * after an edit dialog has been shown.
	 */
	private Window editWindow;
	/**
	 * Emoji panel of the current edit dialog, replaced each time a new edit dialog is built; its
	 * height tracks keyBoardBlockH so it sits where the keyboard was.
	 */
	private LinearLayout emojiLyt;
	/**
	 * EditText of the current edit dialog, shared by the emoji insert, delete key and delayed
	 * keyboard runnables.
	 */
	private EditText mEditDiscussText;
	/**
	 * Recreated on every showReplyListDialog call and read by runDeleteReply, so a reply delete
	 * reports to the reply adapter of the latest list dialog and must not start before such a
	 * dialog exists.
	 */
	private MyDeleteReplyHanldler mMyDeleteReplyHanldler;
	private ImageButton submitDiscussBtn;
	private CommunityActivity mCommunityActivity;
	private ArrayList<DiscussItemInfo> mData;
	/**
	 * These sizes are copied from the activity once in the constructor, so later changes on the
	 * activity are not seen here.
	 */
	private int mImgvwFilmMarginH,screenWidth;
	private int screenHeight,navigationBarH;
	/**
	 * Pixel height given to the emoji panel so it fills the space the keyboard took; written by
	 * the constructor, refreshKeyBoardBlockH and onMyKeyboardShow, and read when an edit dialog
	 * builds its panel.
	 */
	private int keyBoardBlockH;
	/**
	 * Longest side in pixels for an attached comment image; getDiscussView scales the row image to
	 * it and getDiscussImg asks the server for that size.
	 */
	private int discussImgMaxL;
	/**
	 * Text size in pixels for edit dialog titles, location text and the edit box, chosen in the
	 * constructor from the app text size setting.
	 */
	private float contentTxtSize;
	private int mImgvwUserIconL,discussIconL;
	/**
	 * The viewer's account phone. Rows compare it with item phones to show the itsme flag, hide
	 * the chat button on own comments and offer delete; requests send it with a security key.
	 */
	private String myPhoneStr;
	private MyHanldler myHanldler;
	/**
	 * Identifier of the post under discussion, sent as the img parameter of every request built
	 * here.
	 */
	private String imgName;
	/**
	 * Square edge requested for the post thumbnail download in runGetImg.
	 */
	private int usrImgCacheW;
	private int softInputExtraLengthOfXiaomi;
	/**
	 * Counter view that shows imgInfoData's discuss count; updated after sends and deletes
	 * succeed.
	 */
	private TextView discussCountTxt;
	private ListView mListView;
	/**
	 * The post itself: its phone marks the author flag and allows deletes, its imgType chooses
	 * status bar handling for child dialogs, and its discuss count is kept in step with server
	 * replies.
	 */
	private MyCommunityItemInfo imgInfoData;
	private int userType = 0;
	private int timeTxtColor = 0xFF9C9C9C;
	/**
	 * Server time string used as the reference for every relative time label; runGetReply
	 * overwrites it with the server's now value, which also affects main list rows bound
	 * afterwards.
	 */
	private String nowTimeStr = "";
	/**
	 * Whether the list shows the post image row; when false the first comment row gets a larger
	 * top margin and type 31 posts clear the light status bar flag for child dialogs.
	 */
	private boolean withImage = false;
	private boolean bgWhite = false;
	/**
	 * Set when OnDiscussImgClickListener opens the big image viewer and cleared by
	 * MyChatImgDialogDissmissListener, so repeated taps cannot stack viewers.
	 */
	boolean openImgLock = false;
	private final String likeDiscussModule = "likeDiscuss";
	/**
	 * Busy flag shared by like, unlike and comment delete. It is set on the UI thread before a
	 * worker starts and cleared in the worker's finally block, so taps during a request are
	 * ignored or answered with a wait toast.
	 */
	private boolean isGettingInfoFromServer = false;
	/**
	 * Message codes are numbered per handler, so equal values such as this one,
	 * MSG_GET_REPLY_SUCCESS, MSG_REPLY_SUCCESS and REFRESH_LISTVIEW, all 1, never reach the same
	 * handleMessage; a new code only has to differ from the others of its own handler.
	 */
	private final int MSG_DETELE_REPLY_SUCCESSFULLY = 1;
	private final int MSG_DETELE_REPLY_FAILED = 0;
	/**
	 * Position of the comment whose reply list dialog was opened last, written by
	 * showReplyListDialog.
	 */
	private int positionOfDiscussOfReply = 0;
	private final int MSG_GET_REPLY_SUCCESS = 1;
	private final int MSG_GET_REPLY_FAILED = 2;
	/**
	 * Set to 1 by showReplyDialog and 2 by showReplyReplicationDialog, recording which kind of
	 * edit dialog was built last.
	 */
	private int editFlag = 0;
	/**
	 * Time the keyboard was last reported shown; onMyKeyboardHide ignores hide reports within 500
	 * ms of it.
	 */
	private long onKeyboardShowTs = 0;
	/**
	 * Set by the two send listeners before a send thread starts and cleared in runSendReply's
	 * finally block, so only one reply is in flight; taps while it is set do nothing.
	 */
	private boolean sendReplyLock = false;
	private final int MSG_REPLY_SUCCESS = 1;
	private final int MSG_REPLY_TOO_FAST = 2;
	private final int MSG_REPLY_FORBIDDEN = 3;
	private final int MSG_REPLY_FAILED = 4;
	private final int MSG_REPLY_DUPLICATE = 5;
	private final int MSG_SEND_LIMITED_WORDS = 6;
	private final String sendDiscussModule = "discuss";
	/**
	 * Root view of the surrounding comment dialog; when set, it slides out as a map, big image or
	 * homepage opens and SubViewDismissListener slides it back in.
	 */
	private View disscussDialogView = null;
	private final int REFRESH_LISTVIEW = 1;
	private final int REFRESH_LISTVIEW_DISCUSS_NOT_EXIST = 2;
	private final int DELETE_DISCUSS_FAILED = 3;
	private final int DELETE_DISCUSS_SUCCESSFULLY = 4;
	private final int HIDE_SOFT_INPUT = 5;
	/**
	 * Paused by enterHomepage before the homepage dialog opens; may stay null.
	 */
	private DiscussDialog.VideoListener mVideoListener = null;
	/**
	 * Up-and-down animation of the first-use hint; only one exists at a time and clearAnimator
	 * cancels it.
	 */
	private AnimatorSet mAnimatorSet = null;
	/**
	 * Sizes come from the activity, so it must have measured the screen first. Content text size
	 * follows MyApplication.appTxtSize: 1, 2 and 3 give 3.2, 3.5 and 4.0 percent of screen width,
	 * anything else 4.5 percent; setting 2 on a 1080 px screen gives 37.8 px.
	 */
	public DiscussAdapter(CommunityActivity activity,ArrayList<DiscussItemInfo> mData,String imgName,TextView disCountTxt,
			ListView mListView,MyCommunityItemInfo imgInfoData,int userType,int keyBoardBlockH,int discussImgMaxL){
		this.mCommunityActivity = activity;
		mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
		myPhoneStr = mCommunityActivity.mUserPhone;
		this.mData = mData;
		screenWidth = mCommunityActivity.screenWidth;
		screenHeight = mCommunityActivity.screenHeight;
		mImgvwUserIconL = mCommunityActivity.mImgvwMyUserIconL;
		this.imgName = imgName;
		usrImgCacheW = activity.usrImgCacheW;
		// The extra keyboard length taken from the activity is added to the keyboard block height
		// in onMyKeyboardShow.
		softInputExtraLengthOfXiaomi = mCommunityActivity.
				softInputExtraLengthOfTarget30;
		// Created on the constructing thread, so REFRESH_LISTVIEW and the other codes sent from
		// workers are handled on that thread.
		myHanldler = new MyHanldler(this);
		discussCountTxt = disCountTxt;
		this.mListView = mListView;
		this.imgInfoData = imgInfoData;
		// Comment avatar edge is 8.5 percent of screen width, 91 px on a 1080 px screen; reply
		// rows and the bottom view align to it.
		discussIconL = (int)(screenWidth*0.085f);
		this.userType = userType;
		navigationBarH = mCommunityActivity.navigationBarH;
		this.discussImgMaxL = discussImgMaxL;
		contentTxtSize = MyApplication.appTxtSize==1?screenWidth * 0.032f:
			(MyApplication.appTxtSize==2?screenWidth * 0.035f:
			 (MyApplication.appTxtSize==3?screenWidth * 0.040f:
				 screenWidth*0.045f));
		this.keyBoardBlockH = keyBoardBlockH;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows nothing instead of failing.
		return mData==null?0:mData.size();
	}
	@Override
	public Object getItem(int position) {
		// Unlike getCount this does not guard against a null list.
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Types 1 and 2 become comment rows, 4 the post image row and 3 the loading row. Any other
		// type, or any exception while binding, returns convertView exactly as it was passed in.
		try{
			DiscussItemInfo mDiscussItemInfo = mData.get(position);
			int type = mDiscussItemInfo.getType();
			if(type==1||type==2){
				convertView = getDiscussView(position, convertView, type, mDiscussItemInfo);
			}else if(type==4){
				convertView = getImageView(position, convertView);
			}else if(type==3){
				convertView = myLoadingView(convertView, "加载中");
			}
		}catch(Exception e){
		}
		return convertView;
	}
	/**
	 * Builds or reuses the post image row: a square thumbnail 27 percent of screen width, 291 px
	 * at 1080, a video mark, dots for multi-image posts, two lines of text and a date and time. A
	 * recycled view whose tag is not an ImageInfoHolder is replaced by a fresh inflation.
	 */
	private View getImageView(int position, View view){
		DiscussItemInfo discussItemInfo = mData.get(position);
		int imgVwW = (int) (screenWidth*0.27f);
		ImageInfoHolder myHolder;
		// The layout work inside this branch runs once per inflated view; the code after the else
		// rebinds data on every call.
		if(view==null||view.getTag()==null
				||!(view.getTag() instanceof ImageInfoHolder)){
			myHolder = new ImageInfoHolder();
			view = LayoutInflater.from(mCommunityActivity).inflate(
				    R.layout.community_homepage_item, null);
			int mItemAllLytML = (int) (screenWidth*0.033f);
			float usrMsgSize = screenWidth * 0.032f;
			myHolder.mItemAllLyt = (LinearLayout) view
		    		.findViewById(R.id.commty_homepage_item_all_lyt);
		    MarginLayoutParams mItemAllLytParams = (MarginLayoutParams)myHolder
		    		.mItemAllLyt.getLayoutParams();
		    mItemAllLytParams.setMargins(mItemAllLytML, (int)(mImgvwFilmMarginH*0.6f)
		    		, mItemAllLytML, (int)(screenWidth*0.045f));
		    myHolder.mItemAllLyt.setLayoutParams(mItemAllLytParams);
			myHolder.mItemAllLyt.setBackgroundResource(R.drawable.discuss_img_bg);
			myHolder.mImgvwFilm = (ImageView)myHolder.mItemAllLyt.findViewById(R.id.commty_homepage_item_imgvw);
			myHolder.mImgvwFilm.setPadding(0, 0, 0, 0);
			MarginLayoutParams mImgvwParams = (MarginLayoutParams)myHolder
					.mImgvwFilm.getLayoutParams();
			mImgvwParams.width = imgVwW;
			mImgvwParams.height = imgVwW;
			mImgvwParams.setMargins(0, (int)(screenWidth*0.05f), 0,(int)(screenWidth*0.065f));
			myHolder.mImgvwFilm.setLayoutParams(mImgvwParams);
			int videoFlagMRB = (int)(screenWidth*0.01f);
			int videoFlagL = (int)(screenWidth*0.040f);
			myHolder.videoFlag = (ImageView)myHolder.mItemAllLyt
					.findViewById(R.id.commty_homepage_item_video_flag);
			MarginLayoutParams videoFlagParams = (MarginLayoutParams)myHolder
					.videoFlag.getLayoutParams();
			videoFlagParams.width = videoFlagL;
			videoFlagParams.height = videoFlagL;
			videoFlagParams.setMargins(0, (int)(screenWidth*0.025f), (int)(screenWidth*0.022f),
					(int)(screenWidth*0.018f));
			myHolder.videoFlag.setLayoutParams(videoFlagParams);
			myHolder.videoFlag.setPadding((int)(screenWidth*0.012f), videoFlagMRB,
					videoFlagMRB,videoFlagMRB);
			/**
			 * 初始化多图标识
			 */
			myHolder.mutiImgFlag = (LinearLayout)view
					.findViewById(R.id.commty_homepage_item_muti_img_flag);
			myHolder.mutiImgFlag.setAlpha(0.8f);
			MarginLayoutParams mutiImgFlagParams = (MarginLayoutParams)myHolder
					.mutiImgFlag.getLayoutParams();
			mutiImgFlagParams.height = (int)(screenWidth*0.006f);
			// A negative bottom margin lets the dots overlap the area below the thumbnail by 2.8
			// percent of screen width.
			mutiImgFlagParams.bottomMargin = -(int)(screenWidth*0.028f);
			myHolder.mutiImgFlag.setLayoutParams(mutiImgFlagParams);
			int myLytML = (int) (screenWidth*0.015f);
			int myLytMR = (int) (screenWidth*0.055f);
			myHolder.m3TxtLyt = (LinearLayout) view
		    		.findViewById(R.id.commty_homepage_item_3txtlyt);
		    MarginLayoutParams m3TxtLytParams 
		    	= (MarginLayoutParams)myHolder.m3TxtLyt.getLayoutParams();
		    m3TxtLytParams.setMargins(myLytML, (int)(screenWidth*0.090f),
		    		myLytMR, (int)(screenWidth*0.060f));
		    myHolder.m3TxtLyt.setLayoutParams(m3TxtLytParams);
		    myHolder.mTxtSubtitleC1 = (TextView)view.findViewById(R.id.commty_homepage_item_txt_sbtt1);
		    myHolder.mTxtSubtitleC1.setLineSpacing(screenWidth*0.018f, 1);
		    // Local size ladder that shadows the field of the same name: 3.25, 3.45, 3.8 or 3.9
		    // percent of screen width by setting.
		    float contentTxtSize = MyApplication.appTxtSize==1?screenWidth * 0.0325f:
    			(MyApplication.appTxtSize==2?screenWidth * 0.0345f:
    				(MyApplication.appTxtSize==3?screenWidth * 0.038f:screenWidth * 0.039f));
	    	myHolder.mTxtSubtitleC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
		    myHolder.mTxtSubtitleC1.setSingleLine(false);
		    myHolder.mTxtSubtitleC1.setMaxLines(2);
		    // Text is capped at two lines with an ellipsis; ClickWordListener shows the whole
		    // text.
		    myHolder.mTxtSubtitleC1.setEllipsize(TruncateAt.END);
		    myHolder.mTxtSubtitleC1.setTextColor(0xFF333333);
		    int sbttPH = (int) (screenWidth*0.006f);
		    myHolder.mTxtSubtitleC1.setPadding(0,sbttPH,0,(int) (screenWidth*0.015f)+sbttPH);
		    //**日期布局..
		    RelativeLayout mLytDate = (RelativeLayout)myHolder.m3TxtLyt.findViewById(R.id.commty_homepage_item_lyt_date);
		    MarginLayoutParams mLytDateParams = (MarginLayoutParams)mLytDate.getLayoutParams();
		    mLytDateParams.setMargins(0, 0, 0, (int)(screenWidth*0.019f));
		    mLytDate.setLayoutParams(mLytDateParams);
			myHolder.mTxtDate = (TextView)mLytDate.findViewById(R.id.commty_homepage_item_date);
			myHolder.mTxtTime = (TextView)mLytDate.findViewById(R.id.commty_homepage_item_time);
		    float dateTimeSize = MyApplication.appTxtSize==1?screenWidth * 0.028f:
		    	(MyApplication.appTxtSize==2?screenWidth * 0.030f:
		    		(MyApplication.appTxtSize==3?screenWidth * 0.032f:screenWidth * 0.035f));
		    myHolder.mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTimeSize);
		    myHolder.mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTimeSize);
			view.setTag(myHolder);
		}else{
			myHolder = (ImageInfoHolder) view.getTag();
		}
		// Only imgType 31 shows the video mark; INVISIBLE keeps its space so the layout does not
		// shift between rows.
		if(discussItemInfo.getImgType() == 31){
			myHolder.videoFlag.setVisibility(View.VISIBLE);
		}else{
			myHolder.videoFlag.setVisibility(View.INVISIBLE);
		}
		/**
		 * 处理多图标识
		 */
		if(discussItemInfo.getMultiImgSize()>1){
			myHolder.mutiImgFlag.setVisibility(View.VISIBLE);
			setMutiImgFlag(myHolder.mutiImgFlag,discussItemInfo.getMultiImgSize());
		}else{
			myHolder.mutiImgFlag.setVisibility(View.INVISIBLE);
		}
		discussItemInfo.getMySubTitle();
		// Date and time come from the item, not from nowTimeStr, so this row shows absolute
		// values.
		myHolder.mTxtDate.setText(MyDateUtil.transferDateFormate1(discussItemInfo.getDate()));
		myHolder.mTxtTime.setText("  "+MyDateUtil.
				transferTimeFormate0(discussItemInfo.getTime(),true));
		String comment = discussItemInfo.getComment();
		String filmName = discussItemInfo.getFilmUniqName();
		discussItemInfo.getImgType();
		/**
		 * 显示评论..
		 */
		{ 
			myHolder.mTxtSubtitleC1.setText(comment);
			myHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
			myHolder.mTxtSubtitleC1.setOnClickListener(
					new ClickWordListener(comment));
		}
		Bitmap imgFilm = null;
		try{
			// The cache file name is ".usrImg" plus the film name, the same name runGetImg writes
			// after a download.
			String fileName = ".usrImg"+filmName;
			imgFilm = HandleLocalBitmap.readImgFile(mCommunityActivity
					, fileName);
		}catch(Exception e){
			imgFilm = null;
		}
		if(imgFilm!=null){
			// The cached bitmap is squared and wrapped in a drawable with a pressed state before
			// display.
			imgFilm = MyBitmapUtil.getSquareBmp(imgFilm, 1.0f,true,screenWidth);
			myHolder.mImgvwFilm.setImageDrawable(
					PressedButtonUtil.grayButtonDrawableC(imgFilm,mCommunityActivity));
		}else{
			// not cached locally: load it on a worker thread
			myHolder.mImgvwFilm.setImageDrawable(null);
			MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(myHolder.
					mImgvwFilm,discussItemInfo,this);
			new Thread(new MyFilmRunnable(mHandler, discussItemInfo, imgVwW, imgVwW,this)).start();
		}
		// One listener covers every part of the row, so a tap anywhere opens the image or video.
		MyImageClickListener mImageClickListener = new MyImageClickListener(discussItemInfo);
		myHolder.mImgvwFilm.setOnClickListener(mImageClickListener);
		myHolder.m3TxtLyt.setOnClickListener(mImageClickListener);
		myHolder.mItemAllLyt.setOnClickListener(mImageClickListener);
		myHolder.mTxtDate.setOnClickListener(mImageClickListener);
		myHolder.mTxtTime.setOnClickListener(mImageClickListener);
		return view;
	}
	// keeps the number of dot views in the layout equal to the image count
	private void setMutiImgFlag(LinearLayout lyt,int size){
		try{
			int count2del = 0;
			int count2add = 0;
			int childCount = lyt.getChildCount();
			if(childCount>size){
				count2del = childCount-size;
			}else if(childCount<size){
				count2add = size-childCount;
			}
			if(!(count2del==0&&count2add==0)){
				for(int i=0;i<count2del;i++){
					lyt.removeViewAt(0);
				}
				for(int i=0;i<count2add;i++){
					// Each new dot is a 5 px circle with 8 px side margins on a 1080 px screen.
					View flagView = new View(mCommunityActivity);
					flagView.setBackgroundResource(R.drawable.muti_img_flag_circle);
					int flagViewL = (int)(screenWidth*0.005f);
					int flagViewMLR = (int)(screenWidth*0.008f);
					android.widget.LinearLayout.LayoutParams params = new 
							android.widget.LinearLayout.LayoutParams(flagViewL,
									flagViewL);
					params.setMargins(flagViewMLR, 0, flagViewMLR, 0);
					flagView.setLayoutParams(params);
					lyt.addView(flagView);
				}
			}
		}catch(Exception e){
		}
	}	
	/**
	 * Carries a downloaded thumbnail back to the thread that built the row. It keeps the target
	 * view and item and holds the adapter weakly, so a pending message does not keep the adapter
	 * alive; once the adapter is collected the message is dropped.
	 */
	private static class MyCmnyLstvwItmHandler extends Handler{
		ImageView mImgVwFilm;
		DiscussItemInfo itemInfo;
		private WeakReference<DiscussAdapter> reference;
		MyCmnyLstvwItmHandler(final ImageView img,DiscussItemInfo discussItemInfo,
				DiscussAdapter adapter){
			mImgVwFilm = img;
			itemInfo = discussItemInfo;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			if(adapter!=null){
				adapter.handleMyCmnyLstvwItm(mImgVwFilm, itemInfo, msg);
			}
		}
	};
	/**
	 * Receives reply delete results for the reply list dialog. reference is only assigned in
	 * setMyReplyAdapter, so that call must happen before any message arrives.
	 */
	private static class MyDeleteReplyHanldler extends Handler{
		private WeakReference<DiscussAdapter> reference;
		private MyReplyAdapter myReplyAdapter = null;
		public void setMyReplyAdapter(MyReplyAdapter myReplyAdapter,DiscussAdapter adapter){
			this.myReplyAdapter = myReplyAdapter;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			if(adapter!=null){
				adapter.handleDeleteReply(myReplyAdapter, msg);
			}
		}
	}
	/**
	 * View cache for the post image row, stored in the row's tag and recognized there by type.
	 */
	private class ImageInfoHolder{
		public LinearLayout mutiImgFlag;
		public ImageView videoFlag;
		public ImageView mImgvwFilm;
		public LinearLayout m3TxtLyt;
		public TextView mTxtTime;
		public TextView mTxtDate;
		public TextView mTxtSubtitleC1;
		public LinearLayout mItemAllLyt;
	} 
	/**
	 * Opens WordDialog with the full text, since the row itself shows at most two lines.
	 */
	private class ClickWordListener implements View.OnClickListener{
		String content;
		ClickWordListener(String content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			try {
				WordDialog mWordDialog = new WordDialog(mCommunityActivity);
				mWordDialog.showDialog(content);
			} catch (Exception e) {		
			}
		}
	}
	/**
	 * Worker body for one thumbnail download. It passes height before width to match runGetImg's
	 * parameter order; getImageView passes the same square size for both.
	 */
	private static class MyFilmRunnable implements Runnable{		
		private MyCmnyLstvwItmHandler mHandler;
		DiscussItemInfo discussItemInfo;
		int mImgVwW;
		int mImgVwH;
		private WeakReference<DiscussAdapter> reference;
		MyFilmRunnable(final MyCmnyLstvwItmHandler mHandler,
				DiscussItemInfo discussItemInfo,int mImgVwW,int mImgVwH,DiscussAdapter adapter){
			this.mHandler = mHandler;
			this.discussItemInfo = discussItemInfo;
			this.mImgVwW = mImgVwW;
			this.mImgVwH = mImgVwH;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void run() {
			reference.get().runGetImg(mHandler, discussItemInfo, mImgVwH, mImgVwW);
		}		
	} 
   
    /**
     * Adapter-wide handler for list refreshes, comment delete results and keyboard hiding; every
     * message goes to handleMy while the adapter is still reachable.
     */
    private static class MyHanldler extends Handler{
    	private WeakReference<DiscussAdapter> reference;
    	MyHanldler(DiscussAdapter adapter){
			reference = new WeakReference<DiscussAdapter>(adapter);
    	}
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			if(adapter!=null){
				adapter.handleMy(msg);
			}
		}
    }
	/**
	 * Runs on a worker thread. With no network it returns silently and the view stays empty. The
	 * URL gets a query asking the image service for a usrImgCacheW square in webp. Any exception
	 * ends the attempt without a message, so a failed download leaves the thumbnail blank until
	 * the row is bound again.
	 */
	private void runGetImg(final MyCmnyLstvwItmHandler mHandler,
			final DiscussItemInfo discussItemInfo,
			final int mImgVwH,final int mImgVwW) {
		final String filmImgName=discussItemInfo.getFilmUniqName();
		if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)){
			try {
				String filmUrl=discussItemInfo.getFilmUrl()+"?x-bce-process=image/resize,m_fill,w_"+usrImgCacheW+",h_"+usrImgCacheW+"/format,f_"+"webp";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(filmUrl,mImgVwW);
				if(mBmp!=null){
					Message mMsg=new Message();
					// A mutable copy goes to the handler while the original is written to disk;
					// the message is sent first so the row fills without waiting for the file
					// write.
					mMsg.obj=mBmp.copy(mBmp.getConfig(), true);
					mHandler.sendMessage(mMsg);
					// Later binds of this row find the file under the same name and skip the
					// download.
					HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrImg"+filmImgName, mBmp, Bitmap.CompressFormat.WEBP);
				}
			} catch (Exception e) {
				return;
			}
		}
	}
	//处理函数
	private void handleMyCmnyLstvwItm(final ImageView mImgVwFilm,
			final DiscussItemInfo discussItemInfo,Message msg) {
		try {
			if(mImgVwFilm.getDrawable()==null){
				Bitmap imgFilm=(Bitmap) msg.obj;
				mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilm, 1.0f, true, screenWidth),mCommunityActivity));
				ObjectAnimator objectAnimator=ObjectAnimator.ofInt(mImgVwFilm.getDrawable(), "alpha",new int[]{0,255});
				objectAnimator.setDuration(255);
				objectAnimator.start();
				mImgVwFilm.setEnabled(true);
			}
		} catch (Exception e) {
			return;
		}
	}
	//设置当前时间
	public void setNowTimeStr(String timeStr){
		this.nowTimeStr=timeStr;
	}
	//是否带图
	public void setIsWithImage(boolean BOOL){
		this.withImage=BOOL;
	}
	//设置背景色
	public void setBackgroundWhite(boolean BOOL){
		this.bgWhite=BOOL;
	}
	//我的加载中
	private View myLoadingView(View convertView, String value) {
		View mMyView=LayoutInflater.from(mCommunityActivity).inflate(R.layout.listview_item_discuss_loading, null);
		RelativeLayout mAllLinyLyt=(RelativeLayout)mMyView.findViewById(R.id.commty_discuss_item_loading_all_lyt);
		int allLytMH=(int) (screenWidth*0.01f);
		int allLytMW=(int) (screenWidth*0.04f);
		ViewGroup.MarginLayoutParams mRlp=(ViewGroup.MarginLayoutParams)mAllLinyLyt.getLayoutParams();
		mRlp.height=(int) (screenWidth*0.12f);
		mRlp.setMargins(allLytMW, allLytMH, allLytMW, allLytMH*40);
		mAllLinyLyt.setLayoutParams(mRlp);
		TextView loadingMyTxtVw=(TextView)mMyView.findViewById(R.id.commty_discuss_item_loading_txt);
		loadingMyTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.029f);
		loadingMyTxtVw.setText(value);
		return mMyView;
	}

	/**
	 * Opens the user homepage for the captured phone and name; the third value is passed through
	 * to enterHomepage.
	 */
	private class EnterHomePageListener implements OnClickListener {
		private String phone, name;
		private boolean leftout;

		EnterHomePageListener(String phone, String name, boolean leftout) {
			this.phone = phone;
			this.name = name;
			this.leftout = leftout;
		}

		@Override
		public void onClick(View v) {
			enterHomepage(this.phone, this.name, this.leftout);
		}
	}

	/**
	 * Delivers an attached comment image to its view on the creating thread. The URL is kept so
	 * handleDiscussImg can check the view still belongs to that image.
	 */
	@SuppressLint("HandlerLeak")
	private static class MyDiscussImgHandler extends Handler {
		private String imgUrl;
		ImageView mImageView;
		private WeakReference<DiscussAdapter> reference;

		MyDiscussImgHandler(ImageView imgView, DiscussAdapter adapter,
				String url) {
			this.mImageView = imgView;
			this.imgUrl = url;
			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter mDiscussAdapter = reference.get();

			if (mDiscussAdapter == null) {
				return;
			}

			mDiscussAdapter.handleDiscussImg(mImageView, imgUrl, msg);
		}
	}

	/**
	 * Worker body for an attached image download; returns silently if the adapter has been
	 * collected.
	 */
	private static class DiscussImgRunnable implements Runnable {
		private MyDiscussImgHandler mHandler;
		private String imgUrl;
		private String imgName;
		private ImageView ImgVw;
		private WeakReference<DiscussAdapter> reference;

		DiscussImgRunnable(MyDiscussImgHandler mHandler, String imgUrl,
				String imgName, ImageView ImgVw, DiscussAdapter adapter) {
			this.mHandler = mHandler;
			this.imgUrl = imgUrl;
			this.imgName = imgName;
			this.ImgVw = ImgVw;

			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void run() {
			DiscussAdapter mDiscussAdapter = reference.get();

			if (mDiscussAdapter == null) {
				return;
			}

			mDiscussAdapter
					.getDiscussImg(mHandler, imgUrl, imgName, ImgVw);
		}
	}

	/**
	 * Delivers a downloaded avatar, keeping the icon name so handleMyIcon can confirm the view
	 * still shows that user.
	 */
	@SuppressLint("HandlerLeak")
	private static class MyIconHandler extends Handler {

		private String iconName;
		private ImageView iconImg;
		private WeakReference<DiscussAdapter> reference;

		MyIconHandler(ImageView imgView, String name, DiscussAdapter adapter) {
			this.iconImg = imgView;
			this.iconName = name;
			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter mDiscussAdapter = reference.get();

			if (mDiscussAdapter == null) {
				return;
			}

			mDiscussAdapter.handleMyIcon(iconImg, iconName, msg);
		}
	}

	/**
	 * Takes a plain Handler so both MyIconHandler for list rows and MyIconDialogHandler for the
	 * reply list header can receive the result.
	 */
	private static class GetIconImageRunnable implements Runnable {
		private ImageView imgVw;
		private Handler mMyIconHandler;
		private DiscussItemInfo mDiscussItemInfo;
		private WeakReference<DiscussAdapter> reference;

		GetIconImageRunnable(ImageView imgView, Handler handler,
				DiscussItemInfo info, DiscussAdapter adapter) {
			this.imgVw = imgView;
			this.mMyIconHandler = handler;
			this.mDiscussItemInfo = info;
			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void run() {
			reference.get().runGetIcon(imgVw, mMyIconHandler, mDiscussItemInfo);
		}
	}

	/**
	 * Worker body that only fills the activity's blur cache for an attached image; the view is
	 * passed so runGetBlur can check its tag.
	 */
	private static class GetBlurRunnable implements Runnable {
		private WeakReference<DiscussAdapter> reference;
		private String imgUrl;
		private ImageView imgVw;

		GetBlurRunnable(DiscussAdapter adapter, String imgUrl, ImageView imgVw) {
			this.reference = new WeakReference<DiscussAdapter>(adapter);
			this.imgUrl = imgUrl;
			this.imgVw = imgVw;
		}

		@Override
		public void run() {
			reference.get().runGetBlur(imgUrl, imgVw);
		}
	}

	/**
	 * Opens the reply edit dialog for the row's captured position.
	 */
	private class MyReplyListener implements OnClickListener {

		private int position;

		MyReplyListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			try {
				// if softinput is showing, then click nothing
				if (SoftInputUtil.isSoftShowing(mCommunityActivity)) {
					// While the keyboard is up a tap does nothing, so the first tap only lets
					// MyTouchListener hide the keyboard.
					return;
				}

				// On the first tap ever, the first-use record is written and the list redrawn so
				// the hint row stops showing.
				if (FirstEnterHelper.ifFirstClickDiscuss) {
					notifyDataSetChanged();
					FirstEnterHelper.setNotFirstEnter(mCommunityActivity,
							"clickDiscussContent");
					FirstEnterHelper.ifFirstClickDiscuss = false;
				}

				// vibrate
				new VibratorUtil(mCommunityActivity)
						.startVibrator();

				// false opens the dialog with the keyboard instead of the emoji panel.
				showReplyDialog(this.position, false);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Builds or reuses a comment row. One-time layout work runs inside the holder branch; later
	 * steps rebind the avatar, names, flags, latest reply, attached image, like state and margins.
	 * Holder fields cache discussID, likeCount, ifILike and the icon tag, so unchanged parts skip
	 * work on rebind.
	 */
	@SuppressWarnings("deprecation")
	private View getDiscussView(final int position, View convertView,
			int discussType, DiscussItemInfo mDiscussItemInfo) {
		MyDiscussHolder mMyHolder = null;
		int marginW = (int) (screenWidth * 0.033f);

		// A recycled view from another row type fails the instanceof check and a fresh layout is
		// inflated.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof MyDiscussHolder)) {
			mMyHolder = new MyDiscussHolder();
			convertView = LayoutInflater.from(mCommunityActivity).inflate(
					R.layout.listview_item_discuss, null);

			// One touch listener is shared by all touchable parts of the row; it only acts while
			// the keyboard is showing.
			MyTouchListener myTouchListener = new MyTouchListener();

			// allLyt: top margin
			mMyHolder.allLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_item_all_lyt);
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.000f),
					marginW, 0);
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			mMyHolder.allLyt.setOnTouchListener(myTouchListener);
			// allLyt: top margin

			int iconImgVwML = (int) (screenWidth * 0.04f);
			int iconImgVwMR = (int) (screenWidth * 0.03f);
			// Average of the avatar's left and right margins; on a 1080 px screen (43 + 32) / 2
			// gives 37, and twice it plus the avatar edge sets the content indent.
			int iconImgVwMW = (iconImgVwML + iconImgVwMR) / 2;
			// icon
			// widthHeight, iconPadding, leftRightMargin
			mMyHolder.iconImgVw = (ImageView) convertView
					.findViewById(R.id.commty_discuss_item_icon_img);
			MarginLayoutParams iconImgVwParams = (MarginLayoutParams) mMyHolder.iconImgVw
					.getLayoutParams();
			iconImgVwParams.width = discussIconL;
			iconImgVwParams.height = discussIconL;
			iconImgVwParams.setMargins(iconImgVwML,
					(int) (screenWidth * 0.035f), iconImgVwMR, 0);
			mMyHolder.iconImgVw.setLayoutParams(iconImgVwParams);
			mMyHolder.iconImgVw.setPadding(0, 0, 0, 0);
			mMyHolder.iconImgVw.setOnTouchListener(myTouchListener);
			// An empty tag never equals a real icon name, so the first bind always loads the
			// avatar.
			mMyHolder.iconImgVw.setTag("");
			// icon

			// verify widthHeight, margin, padding
			mMyHolder.verifyImg = (ImageView) convertView
					.findViewById(R.id.commty_discuss_item_verified);
			int verifyImgP = (int) (screenWidth * 0.002f);
			MarginLayoutParams verifyImgParams = (MarginLayoutParams) mMyHolder.verifyImg
					.getLayoutParams();
			verifyImgParams.width = (int) (screenWidth * 0.04f);
			verifyImgParams.height = (int) (screenWidth * 0.04f);
			// The verify badge's left margin is the avatar's left margin plus 6 percent of width,
			// placing it over the avatar's right side.
			verifyImgParams.setMargins(
					(int) (screenWidth * 0.06f) + iconImgVwML,
					(int) (screenWidth * 0.035f), 0, 0);
			mMyHolder.verifyImg.setLayoutParams(verifyImgParams);
			mMyHolder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP,
					verifyImgP);
			// verify

			float userNameTxtSize = screenWidth * 0.029f;
			// usrName
			// TextSize,
			LinearLayout userNameLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_item_usrname_lyt);
			MarginLayoutParams userNameLytParams = (MarginLayoutParams) userNameLyt
					.getLayoutParams();
			userNameLytParams.setMargins(0, (int) (screenWidth * 0.025f), 0, 0);
			userNameLyt.setLayoutParams(userNameLytParams);

			// author flag
			int authorTxtPW = (int) (screenWidth * 0.012f);
			int authorTxtPH = (int) (screenWidth * 0.006f);
			mMyHolder.userNameTxt = (TextView) userNameLyt
					.findViewById(R.id.commty_discuss_item_usrname_txt);
			mMyHolder.userNameTxt.setPadding(0, authorTxtPH, 0, authorTxtPH);
			mMyHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					userNameTxtSize);
			mMyHolder.userNameTxt.setOnTouchListener(myTouchListener);
			mMyHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.userNameTxt.setAlpha(0.77f);

			// author Txt size
			float authorTxtSize = 0, authorLikeFlagTxtSize = 0, likeCountTxtSize = 0;
			// Three ladders keyed on the same setting choose sizes for the author flag, the
			// author-like flag and the like count.
			if (MyApplication.appTxtSize == 1) {
				authorTxtSize = screenWidth * 0.025f;
			} else if (MyApplication.appTxtSize == 2) {
				authorTxtSize = screenWidth * 0.027f;
			} else if (MyApplication.appTxtSize == 3) {
				authorTxtSize = screenWidth * 0.029f;
			} else {
				authorTxtSize = screenWidth * 0.030f;
			}

			if (MyApplication.appTxtSize == 1) {
				authorLikeFlagTxtSize = screenWidth * 0.026f;
			} else if (MyApplication.appTxtSize == 2) {
				authorLikeFlagTxtSize = screenWidth * 0.028f;
			} else if (MyApplication.appTxtSize == 3) {
				authorLikeFlagTxtSize = screenWidth * 0.029f;
			} else {
				authorLikeFlagTxtSize = screenWidth * 0.030f;
			}

			if (MyApplication.appTxtSize == 1) {
				likeCountTxtSize = screenWidth * 0.029f;
			} else if (MyApplication.appTxtSize == 2) {
				likeCountTxtSize = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 3) {
				likeCountTxtSize = screenWidth * 0.033f;
			} else {
				likeCountTxtSize = screenWidth * 0.035f;
			}

			mMyHolder.authorFlagTxt = (TextView) userNameLyt
					.findViewById(R.id.commty_discuss_item_author_flag_txt);
			mMyHolder.authorFlagTxt.setPadding(authorTxtPW, authorTxtPH,
					authorTxtPW, authorTxtPH);
			mMyHolder.authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					authorTxtSize);
			int flagMarginL = (int) (screenWidth * 0.006f);
			MarginLayoutParams authorFlagTxtParams = (MarginLayoutParams) mMyHolder.authorFlagTxt
					.getLayoutParams();
			authorFlagTxtParams.setMargins(flagMarginL, 0, 0, 0);
			mMyHolder.authorFlagTxt.setLayoutParams(authorFlagTxtParams);

			mMyHolder.authorLikeFlagTxt = (TextView) userNameLyt
					.findViewById(R.id.commty_discuss_item_author_like_flag_txt);
			MarginLayoutParams authorLikeFlagTxtParams = (MarginLayoutParams) mMyHolder.authorLikeFlagTxt
					.getLayoutParams();
			authorLikeFlagTxtParams.setMargins((int) (screenWidth * 0.012f), 0,
					0, 0);
			mMyHolder.authorLikeFlagTxt.setLayoutParams(authorLikeFlagTxtParams);
			mMyHolder.authorLikeFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					authorLikeFlagTxtSize);
			mMyHolder.authorLikeFlagTxt.setPadding(
					(int) (screenWidth * 0.005f), 0, 0, 0);
			// author flag

			// usrName

			// timeTxt
			// ContentTxt
			int contentTxtPT = (int) (screenWidth * 0.030f);
			mMyHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_rects_txt);
			mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					screenWidth * 0.025f);
			mMyHolder.timeTxt.setPadding(0, (int) (screenWidth * 0.013f), 0,
					contentTxtPT);
			// timeTxt

			// like
			int likeCountTxtBP = (int) (screenWidth * 0.003f);
			mMyHolder.likeCountTxt = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_like_count_txt);
			mMyHolder.likeBtn = (ImageButton) convertView
					.findViewById(R.id.commty_discuss_item_like_btn);
			mMyHolder.likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					likeCountTxtSize);
			mMyHolder.likeCountTxt.setPadding(0, 0, 0, likeCountTxtBP);
			mMyHolder.likeCountTxt.setOnTouchListener(myTouchListener);
			mMyHolder.likeCountTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));

			// reply discuss
			mMyHolder.replyDiscussBtn = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_reply_btn);
			mMyHolder.chatUsrBtn = (ImageButton) convertView
					.findViewById(R.id.commty_discuss_item_chat_btn);
			mMyHolder.replyDiscussBtn.setPadding(
					(int) (screenWidth * 0.003f), 0,
					(int) (screenWidth * 0.035f),
					(int) (screenWidth * 0.012f));
			mMyHolder.replyDiscussBtn.setOnTouchListener(myTouchListener);
			float interval;
			if (MyApplication.appTxtSize == 1) {
				interval = screenWidth * 0.028f;
				
			} else if (MyApplication.appTxtSize == 2) {
				interval = screenWidth * 0.029f;
				
			} else if (MyApplication.appTxtSize == 3) {
				interval = screenWidth * 0.032f;
				
			} else {
				interval = screenWidth * 0.034f;
			}
			mMyHolder.replyDiscussBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					likeCountTxtSize);
			int iconImgVwL = (int) (screenWidth * 0.085f);
			int likeBtnPL = (int) (screenWidth * 0.011f);
			int likeBtnPR = (int) (screenWidth * 0.032f);
			int likeBtnPT = (int) (screenWidth * 0.014f);
			int likeBtnPB = (int) (screenWidth * 0.029f);

			MarginLayoutParams likeBtnParams = (MarginLayoutParams) mMyHolder.likeBtn
					.getLayoutParams();
			likeBtnParams.width = iconImgVwL;
			likeBtnParams.height = iconImgVwL;
			likeBtnParams.rightMargin = 0;
			mMyHolder.likeBtn.setLayoutParams(likeBtnParams);
			mMyHolder.likeBtn.setPadding(likeBtnPL, likeBtnPT, likeBtnPR,
					likeBtnPB);
			mMyHolder.likeBtn.setOnTouchListener(myTouchListener);

			int replyBtnMR = (int) (screenWidth * 0.025f);
			int replyBtnP = (int) (screenWidth * 0.016f);
			int replyTxtMarginL = (int) (screenWidth * 0.025f);
			int replyTxtPadT = (int) (screenWidth * 0.013f);
			int replyTxtPadB = (int) (screenWidth * 0.029f);

			MarginLayoutParams replyBtnParams = (MarginLayoutParams) mMyHolder.chatUsrBtn
					.getLayoutParams();
			replyBtnParams.width = iconImgVwL;
			replyBtnParams.height = iconImgVwL;
			replyBtnParams.rightMargin = replyBtnMR;
			mMyHolder.chatUsrBtn.setLayoutParams(replyBtnParams);
			mMyHolder.chatUsrBtn.setPadding(replyBtnP, replyBtnP, replyBtnP,
					replyBtnP);
			mMyHolder.chatUsrBtn.setOnTouchListener(myTouchListener);
			mMyHolder.chatUsrBtn.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat,
							mCommunityActivity));
			
			mMyHolder.likeBtn.setAlpha(0.8f);
			mMyHolder.chatUsrBtn.setAlpha(0.7f);

			// Content indent: on a 1080 px screen 91 + 2 × 37 gives 165 px, lining text up with
			// the name after the avatar.
			int contentTxtPL = iconImgVwL + iconImgVwMW * 2;
			int contentTxtPB = (int) (screenWidth * 0.030f);

			mMyHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_content_txt);
			mMyHolder.contentTxt.setPadding(contentTxtPL, 0,
					(int) (screenWidth * 0.1f), contentTxtPB);
			float contentTxtSize = 0;
			if (MyApplication.appTxtSize == 1) {
				contentTxtSize = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 2) {
				contentTxtSize = screenWidth * 0.034f;
			} else if (MyApplication.appTxtSize == 3) {
				contentTxtSize = screenWidth * 0.037f;
			} else {
				contentTxtSize = screenWidth * 0.040f;
			}
			mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTxtSize);
			mMyHolder.contentTxt.setLineSpacing(screenWidth * 0.018f, 1.0f);

			// hint
			mMyHolder.hintLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_hint_lyt);
			MarginLayoutParams hintLytParams = (MarginLayoutParams) mMyHolder.hintLyt
					.getLayoutParams();
			hintLytParams.setMargins(iconImgVwMW * 2 + iconImgVwL, 0, 0,
					(int) (screenWidth * 0.050f));
			mMyHolder.hintLyt.setLayoutParams(hintLytParams);

			int hintImgL = (int) (screenWidth * 0.055f);
			int hintImgMH = (int) (screenWidth * 0.015f);
			int hintImgMW = (int) (screenWidth * 0.012f);

			mMyHolder.hintImg = mMyHolder.hintLyt
					.findViewById(R.id.commty_discuss_hint_img);
			MarginLayoutParams hintImgParms = (MarginLayoutParams) mMyHolder.hintImg
					.getLayoutParams();
			hintImgParms.width = hintImgL;
			hintImgParms.height = hintImgL;
			hintImgParms.setMargins(0, hintImgMH, hintImgMW, hintImgMH);
			mMyHolder.hintImg.setLayoutParams(hintImgParms);

			TextView txt = (TextView) mMyHolder.hintLyt
					.findViewById(R.id.commty_discuss_hint_txt);
			txt.setPadding(0, (int) (screenWidth * 0.008f), 0, 0);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);

			mMyHolder.hintLyt.setAlpha(0.95f);
			// hint

			// discuss img
			mMyHolder.discussImgLyt = (LinearLayout) mMyHolder.allLyt
					.findViewById(R.id.commty_discuss_img_lyt);
			mMyHolder.discussImg = (ImageView) mMyHolder.discussImgLyt
					.findViewById(R.id.commty_discuss_imgvw);
			// Empty tag means no image requested yet; the bind sets the tag to the URL before any
			// load starts.
			mMyHolder.discussImg.setTag("");

			int discussImgLytMH = (int) (screenWidth * 0.030f);

			MarginLayoutParams discussImgLytParams = (MarginLayoutParams) mMyHolder.discussImgLyt
					.getLayoutParams();
			discussImgLytParams.setMargins(contentTxtPL, 0, 0, discussImgLytMH);
			mMyHolder.discussImgLyt.setLayoutParams(discussImgLytParams);
			// discuss img

			// view MORE
			mMyHolder.replyDiscussImgBtn = (TextView) mMyHolder.discussImgLyt
					.findViewById(R.id.commty_discuss_reply_img_txt);
			mMyHolder.replyDiscussImgBtn.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
			mMyHolder.replyDiscussImgBtn.setPadding(
					(int) (screenWidth * 0.025f),
					(int) (screenWidth * 0.035f),
					(int) (screenWidth * 0.035f),
					(int) (screenWidth * 0.0000f));
			// view MORE

			// location
			mMyHolder.locationLyt = (LinearLayout) mMyHolder.allLyt
					.findViewById(R.id.commty_discuss_location_lyt);
			mMyHolder.locationIcon = (ImageView) mMyHolder.locationLyt
					.findViewById(R.id.commty_discuss_location_icon);
			mMyHolder.locationTxt = (TextView) mMyHolder.locationLyt
					.findViewById(R.id.commty_discuss_location_txt);

			MarginLayoutParams locationLytParams = (MarginLayoutParams) mMyHolder.locationLyt
					.getLayoutParams();
			// The location row starts 2.5 percent of width left of the content indent, which its
			// icon's own left margin offsets.
			locationLytParams.setMargins(contentTxtPL
					- (int) (screenWidth * 0.025f), 0, 0, discussImgLytMH);
			mMyHolder.locationLyt.setLayoutParams(locationLytParams);

			int locationInfoIconL = (int) (screenWidth * 0.040f);
			int locationInfotxtPH = (int) (screenWidth * 0.005f);

			MarginLayoutParams locationInfoIconParams = (MarginLayoutParams) mMyHolder.locationIcon
					.getLayoutParams();
			locationInfoIconParams.width = locationInfoIconL;
			locationInfoIconParams.height = locationInfoIconL;
			locationInfoIconParams.setMargins(
					(int) (screenWidth * 0.025f),
					locationInfotxtPH,
					(int) (screenWidth * 0.015f),
					locationInfotxtPH);
			mMyHolder.locationIcon.setLayoutParams(locationInfoIconParams);
			mMyHolder.locationIcon.setAlpha(0.8f);

			mMyHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTxtSize);
			mMyHolder.locationTxt.setPadding(0, 0,
					(int) (screenWidth * 0.035f), 0);
			mMyHolder.locationTxt.setMaxWidth((int) (screenWidth * 0.600f));
			mMyHolder.locationTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
			// location

			// reply lyt
			mMyHolder.replyLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_item_reply_lyt);
			MarginLayoutParams replyLytParams = (MarginLayoutParams) mMyHolder.replyLyt
					.getLayoutParams();
			replyLytParams.setMargins(0, (int) (screenWidth * 0.01f),
					(int) (screenWidth * 0.08f), (int) (screenWidth * 0.028f));
			mMyHolder.replyLyt.setLayoutParams(replyLytParams);

			LinearLayout replyItemLyt = (LinearLayout) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_reply_item_lyt);
			MarginLayoutParams replyItemLytParams = (MarginLayoutParams) replyItemLyt
					.getLayoutParams();
			replyItemLytParams.setMargins(iconImgVwMW * 2 + discussIconL, 0,
					(int) (screenWidth * 0.05f), (int) (screenWidth * 0.006f));
			replyItemLyt.setLayoutParams(replyItemLytParams);

			View vw = replyItemLyt
					.findViewById(R.id.commty_discuss_item_reply_item_lyt_vw);
			MarginLayoutParams vwParams = (MarginLayoutParams) vw
					.getLayoutParams();
			vwParams.width = (int) (screenWidth * 0.188f);
			vw.setLayoutParams(vwParams);

			LinearLayout nameLyt = (LinearLayout) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_reply_user_name_lyt);
			MarginLayoutParams nameLytParams = (MarginLayoutParams) nameLyt
					.getLayoutParams();
			nameLytParams.setMargins(0, (int) (screenWidth * 0.028f),
					(int) (screenWidth * 0.044f), 0);
			nameLyt.setLayoutParams(nameLytParams);

			int leftmargin = (int) (screenWidth * 0.044f);
			mMyHolder.replyUsrNameTxt = (TextView) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_user_name_txt);
			mMyHolder.replyUsrNameTxt.setPadding(leftmargin, authorTxtPH, 0,
					authorTxtPH);
			mMyHolder.replyUsrNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					userNameTxtSize);
			mMyHolder.replyUsrNameTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.replyUsrNameTxt.setAlpha(0.77f);

			mMyHolder.replyTimeTxt = (TextView) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_ts_txt);
			mMyHolder.replyTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					screenWidth * 0.025f);
			mMyHolder.replyTimeTxt.setPadding(leftmargin, replyTxtPadT, 0, 0);

			mMyHolder.replyAuthorFlagTxt = (TextView) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_author_flag_txt);
			mMyHolder.replyAuthorFlagTxt.setPadding(authorTxtPW, authorTxtPH,
					authorTxtPW, authorTxtPH);
			mMyHolder.replyAuthorFlagTxt.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, authorTxtSize);
			MarginLayoutParams replyAuthorFlagTxtParams = (MarginLayoutParams) mMyHolder.replyAuthorFlagTxt
					.getLayoutParams();
			replyAuthorFlagTxtParams.setMargins(flagMarginL, 0, 0, 0);
			mMyHolder.replyAuthorFlagTxt
					.setLayoutParams(replyAuthorFlagTxtParams);

			View block = nameLyt
					.findViewById(R.id.commty_discuss_item_reply_usr_name_right_block);
			MarginLayoutParams blockParams = (MarginLayoutParams) block
					.getLayoutParams();
			// The spacer to the right of the reply name gets zero width.
			blockParams.width = (int) (screenWidth * 0.0f);
			block.setLayoutParams(blockParams);

			mMyHolder.replyContentTxt = (TextView) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_reply_content_txt);
			mMyHolder.replyContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTxtSize);
			mMyHolder.replyContentTxt.setLineSpacing(screenWidth * 0.018f,
					1.0f);
			mMyHolder.replyContentTxt.setPadding(leftmargin, contentTxtPT,
					(int) (screenWidth * 0.055f),
					(int) (screenWidth * 0.050f));
			mMyHolder.replyContentTxt.setAlpha(0.88f);

			mMyHolder.showMoreReplyTxt = (TextView) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_show_more_reply_txt);
			mMyHolder.showMoreReplyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					screenWidth * 0.030f);
			mMyHolder.showMoreReplyTxt.setPadding(leftmargin,
					(int) (screenWidth * 0.029f),
					(int) (screenWidth * 0.020f),
					(int) (screenWidth * 0.0000f));

			MarginLayoutParams showMoreReplyTxtParams = (MarginLayoutParams) mMyHolder.showMoreReplyTxt
					.getLayoutParams();
			showMoreReplyTxtParams.setMargins(
					iconImgVwMW * 2 + discussIconL, 0, 0, 0);
			mMyHolder.showMoreReplyTxt.setLayoutParams(showMoreReplyTxtParams);
			
			mMyHolder.showMoreReplyTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.showMoreReplyTxt.setAlpha(0.75f);

			mMyHolder.authorFlagTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.authorFlagTxt.setAlpha(0.9f);
			mMyHolder.authorFlagTxt.setTextColor(0xff887755);
			mMyHolder.authorFlagTxt.setBackgroundColor(Color.TRANSPARENT);

			mMyHolder.authorLikeFlagTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.authorLikeFlagTxt.setAlpha(0.9f);

			mMyHolder.replyAuthorFlagTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.replyAuthorFlagTxt.setAlpha(0.9f);
			mMyHolder.replyAuthorFlagTxt.setTextColor(0xff887755);
			mMyHolder.replyAuthorFlagTxt.setBackgroundColor(Color.TRANSPARENT);
			// reply lyt

			mMyHolder.bottomView = convertView
					.findViewById(R.id.commty_discuss_item_bottom_view);
			MarginLayoutParams bottomParams = (MarginLayoutParams) mMyHolder.bottomView
					.getLayoutParams();
			bottomParams.height = (int) (screenWidth * 0.03f);
			bottomParams.width = (int) (screenWidth * 0.22f);
			bottomParams.setMargins(iconImgVwMW * 2 + discussIconL, 0, 0, 0);
			mMyHolder.bottomView.setLayoutParams(bottomParams);

			convertView.setTag(mMyHolder);
		} else {
			mMyHolder = (MyDiscussHolder) convertView.getTag();
		}

		// chat button
		if (!myPhoneStr.equals(mDiscussItemInfo.getPhone())) {
			mMyHolder.chatUsrBtn.setVisibility(View.VISIBLE);
			mMyHolder.chatUsrBtn.setOnClickListener(new ChatListener(
					mDiscussItemInfo));
		} else {
			mMyHolder.chatUsrBtn.setVisibility(View.INVISIBLE);
		}

		// The first-use hint can appear only on position 1 and only for a comment with text; every
		// other bind hides it and cancels the shared animation.
		if (position == 1) {
			if (FirstEnterHelper.ifFirstClickDiscuss
					&& !mDiscussItemInfo.getDiscussContent().isEmpty()) {
				if (FirstEnterHelper.ifFirstEnter(mCommunityActivity,
						"clickDiscussContent")) {
					mMyHolder.hintLyt.setVisibility(View.VISIBLE);
					// Each hint bind replaces the stored animator, so clearAnimator cancels only
					// the latest one.
					mAnimatorSet = ViewAnimUtil.startUpAndDown(mMyHolder.hintImg,
							screenWidth * 0.008f);
				} else {
					// Once the stored record says the hint was used, the static flag is cleared
					// and later binds skip the lookup.
					FirstEnterHelper.ifFirstClickDiscuss = false;
					mMyHolder.hintLyt.setVisibility(View.GONE);
					clearAnimator();
				}
			} else {
				mMyHolder.hintLyt.setVisibility(View.GONE);
				clearAnimator();
			}
		} else {
			mMyHolder.hintLyt.setVisibility(View.GONE);
			clearAnimator();
		}

		// The verify badge needs both the item flag and the global SHOW_VERIFY_FLAG.
		if (mDiscussItemInfo.getIfVerify() == 1
				&& MyApplication.SHOW_VERIFY_FLAG) {
			mMyHolder.verifyImg.setVisibility(View.VISIBLE);
		} else {
			mMyHolder.verifyImg.setVisibility(View.INVISIBLE);
		}

		// latest reply
		try {
			int replyCount = mDiscussItemInfo.getReplyCount();
			if (replyCount > 0) {
				ViewAnimUtil.setVisibility(mMyHolder.replyLyt, View.VISIBLE);
				DiscussItemInfo reply = mDiscussItemInfo.getReplyInfo();

				mMyHolder.replyContentTxt.setText(reply.getDiscussContent());

				// A locally saved remark name replaces the nickname when it is not empty; the same
				// rule applies to the comment author's name below.
				String localRemark = MyImageInfoHelper
						.getMyRemarkInfoFromLocal(mCommunityActivity,
								myPhoneStr, reply.getPhone());
				if (localRemark.isEmpty()) {
					mMyHolder.replyUsrNameTxt.setText(reply.getNickName());
				} else {
					mMyHolder.replyUsrNameTxt.setText(localRemark);
				}
				mMyHolder.replyTimeTxt.setText(MyDateUtil.transferDateTimeFormat(
						nowTimeStr, reply.getRecUpdateTs()));

				// The viewer's own reply gets itsme; otherwise a reply by the post's owner gets
				// author; all others hide the flag.
				if (myPhoneStr.equals(reply.getPhone())) {
					mMyHolder.replyAuthorFlagTxt
							.setText(mCommunityActivity.getString(R.string.itsme));
					mMyHolder.replyAuthorFlagTxt.setVisibility(View.VISIBLE);
				} else if (reply.getPhone().equals(imgInfoData.getPhone())) {
					mMyHolder.replyAuthorFlagTxt
							.setText(mCommunityActivity.getString(R.string.author));
					ViewAnimUtil.setVisibility(mMyHolder.replyAuthorFlagTxt,
							View.VISIBLE);
				} else {
					ViewAnimUtil.setVisibility(mMyHolder.replyAuthorFlagTxt,
							View.GONE);
				}

				// add listener
				EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
						reply.getPhone(), reply.getNickName(), true);
				mMyHolder.replyUsrNameTxt
						.setOnClickListener(enterHomePageListener);
				mMyHolder.replyTimeTxt.setOnClickListener(enterHomePageListener);
				mMyHolder.replyAuthorFlagTxt
						.setOnClickListener(enterHomePageListener);

				// Taps on the preview, the show-more text or the bottom view open the full reply
				// list for this position.
				ShowReplyListListener mShowReplyListListener = new ShowReplyListListener(
						position);
				mMyHolder.showMoreReplyTxt
						.setOnClickListener(mShowReplyListListener);
				mMyHolder.replyLyt.setOnClickListener(mShowReplyListListener);
				mMyHolder.bottomView.setOnClickListener(mShowReplyListListener);
			} else {
				ViewAnimUtil.setVisibility(mMyHolder.replyLyt, View.GONE);
			}

			if (replyCount > 1) {
				// "Show all N replies" appears only with two or more replies; for a single reply
				// the bottom view loses its listener.
				mMyHolder.showMoreReplyTxt.setText("全部" + replyCount + "条回复");
				ViewAnimUtil.setVisibility(mMyHolder.showMoreReplyTxt,
						View.VISIBLE);
			} else {
				ViewAnimUtil.setVisibility(mMyHolder.showMoreReplyTxt,
						View.GONE);
				mMyHolder.bottomView.setOnClickListener(null);
			}
		} catch (Exception e) {
		}

		// INVISIBLE keeps the author-like flag's space, so names do not shift between rows.
		if (mDiscussItemInfo.getIfAuthorLike()) {
			ViewAnimUtil.setVisibility(mMyHolder.authorLikeFlagTxt,
					View.VISIBLE);
		} else {
			ViewAnimUtil.setVisibility(mMyHolder.authorLikeFlagTxt,
					View.INVISIBLE);
		}

		int discussID = mDiscussItemInfo.getDiscussId();
		if (myPhoneStr.equals(mDiscussItemInfo.getPhone())) {
			mMyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.itsme));
			ViewAnimUtil.setVisibility(mMyHolder.authorFlagTxt,
					View.VISIBLE);
		} else if (mDiscussItemInfo.getPhone().equals(imgInfoData.getPhone())) {
			mMyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.author));
			ViewAnimUtil.setVisibility(mMyHolder.authorFlagTxt,
					View.VISIBLE);
		} else {
			ViewAnimUtil.setVisibility(mMyHolder.authorFlagTxt,
					View.GONE);
		}

		// The image URL is read before the cached-id check because the click listener below
		// depends on it even when the image block is skipped.
		String imgUrl = mDiscussItemInfo.getDiscussImgUrl();
		// Text, location and image are rebound only when the holder switches to a different
		// discussID. A rebind of the same discuss skips this block, so anything set here must not
		// need refreshing for that id. The listeners below capture the position, so they are
		// rebound on every bind.
		if (discussID != mMyHolder.discussID) {
			mMyHolder.discussID = discussID;
			mMyHolder.timeTxt.setText(MyDateUtil.transferDateTimeFormat(
					nowTimeStr, mDiscussItemInfo.getRecUpdateTs()));

			mMyHolder.contentTxt.setText(mDiscussItemInfo.getDiscussContent());
			if (!mDiscussItemInfo.getDiscussContent().isEmpty()) {
				mMyHolder.contentTxt.setVisibility(View.VISIBLE);
			} else {
				mMyHolder.contentTxt.setVisibility(View.GONE);
			}

			if (mDiscussItemInfo.getLocationDesc().isEmpty()) {
				mMyHolder.locationLyt.setVisibility(View.GONE);
			} else {
				mMyHolder.locationLyt.setVisibility(View.VISIBLE);
				mMyHolder.locationTxt.setText(mDiscussItemInfo.getLocationDesc());
				mMyHolder.locationLyt
						.setOnClickListener(new LocationClickListener(
								mDiscussItemInfo));
			}

			if (imgUrl.isEmpty()) {
				mMyHolder.discussImgLyt.setVisibility(View.GONE);
			} else {
				try {
					// The tag is set before any load so workers and handlers can compare it with
					// their URL and drop results for a view that has since been rebound.
					mMyHolder.discussImg.setTag(imgUrl);
					MyBitmapUtil.setImageViewNull(mMyHolder.discussImg);
					
					mMyHolder.discussImgLyt.setVisibility(View.VISIBLE);
					// The last path segment is the file name; its last two "_" parts give width
					// and height.
					String[] imgUrlSplit = imgUrl.split("/");
					String imgName = imgUrlSplit[imgUrlSplit.length - 1];

					// the image width and height are the last two "_" parts of the file name
					String[] imgNameSplit = imgName.split("_");
					int l = imgNameSplit.length;

					// Example: a name ending in "_640_480.jpg" splits into parts ending "640" and
					// "480.jpg", giving imgW 640 and imgH 480 after cutting at the dot.
					int imgW = Integer.parseInt(imgNameSplit[l - 2]);
					String[] HSplit = imgNameSplit[l - 1].split("\\.");
					int imgH = Integer.parseInt(HSplit[0]);
					
					int longL = Math.max(imgW, imgH);
					// The longer side is scaled to discussImgMaxL; with 400 and a 640 × 480 image
					// the rate is 0.625 and the view becomes 400 × 300.
					float rate = (float) discussImgMaxL / longL;

					MarginLayoutParams discussImgParams = (MarginLayoutParams) mMyHolder.discussImg
							.getLayoutParams();
					int wD = (int) (imgW * rate);
					int HD = (int) (imgH * rate);
					discussImgParams.width = wD;
					discussImgParams.height = HD;
					mMyHolder.discussImg.setLayoutParams(discussImgParams);

					// The local cache is keyed by ".discussImg" plus the file name, the name
					// getDiscussImg writes.
					Bitmap imgFromCache = HandleLocalBitmap.readImgFile(
							mCommunityActivity, ".discussImg" + imgName);

					if (null != imgFromCache) {
						// handle discuss img
						mMyHolder.discussImg
								.setImageBitmap(DrawSubtitle
										.getRoundedRectangleWithEdge(imgFromCache,
												false, screenWidth));
					} else {
						// get discuss img
						MyDiscussImgHandler myDiscussImgHandler = new MyDiscussImgHandler(
								mMyHolder.discussImg, DiscussAdapter.this, imgUrl);
						Thread thread = new Thread(new DiscussImgRunnable(
								myDiscussImgHandler, imgUrl, imgName,
								mMyHolder.discussImg, DiscussAdapter.this));
						thread.start();
					}

					// get blurred discuss img
					if (!mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(
							imgUrl)
							&& !HandleLocalBitmap.localDiscussBigImgExists(
									mCommunityActivity, imgUrl)) {
						Runnable runnable = new GetBlurRunnable(DiscussAdapter.this,
								imgUrl, mMyHolder.discussImg);
						Thread thread_ = new Thread(runnable);
						thread_.start();
					}
				} catch (Exception e) {
					// A URL whose file name lacks numeric size parts throws while parsing, and the
					// image area is hidden.
					mMyHolder.discussImgLyt.setVisibility(View.GONE);
				}
			}

		}
		{
			// like listener
			MyLikeListener mMyLikeListener = new MyLikeListener(discussID, position);
			mMyHolder.likeBtn.setOnClickListener(mMyLikeListener);
			mMyHolder.likeCountTxt.setOnClickListener(mMyLikeListener);

			// reply listener
			MyReplyListener mMyReplyListener = new MyReplyListener(position);
			mMyHolder.contentTxt.setOnClickListener(mMyReplyListener);
			mMyHolder.allLyt.setOnClickListener(mMyReplyListener);
			mMyHolder.hintLyt.setOnClickListener(mMyReplyListener);

			String phoneWhoDiscuss = mDiscussItemInfo.getPhone();
			EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
					mDiscussItemInfo.getPhone(), mDiscussItemInfo.getNickName(),
					true);
			mMyHolder.userNameTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.timeTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.authorFlagTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.authorLikeFlagTxt.setOnClickListener(enterHomePageListener);

			// long click listener
			ItemLongListener mItemLongListener = new ItemLongListener(discussID,
					phoneWhoDiscuss, position);
			mMyHolder.contentTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.userNameTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.timeTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.authorFlagTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.authorLikeFlagTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.allLyt.setOnLongClickListener(mItemLongListener);
			mMyHolder.discussImg.setOnLongClickListener(mItemLongListener);
			mMyHolder.locationLyt.setOnLongClickListener(mItemLongListener);
			
		}

		// discussImg set OnClickListener
		if (imgUrl.isEmpty()) {
			// Without an image the click listener is removed, so a recycled view cannot open the
			// previous row's image.
			mMyHolder.discussImg.setOnClickListener(null);
		} else {
			mMyHolder.discussImg
					.setOnClickListener(new OnDiscussImgClickListener(imgUrl,
							mMyHolder.discussImg));
		}

		// The holder's cached count starts at -1, so the first bind always sets the text; later
		// binds skip setText when the count is unchanged.
		int likeCount = mDiscussItemInfo.getLikeCount();
		if (likeCount != mMyHolder.likeCount) {
			mMyHolder.likeCount = likeCount;
			mMyHolder.likeCountTxt
					.setText(NumUtil.transferToWan(likeCount, false));
		}

		String iconName = mDiscussItemInfo.getIconName();
		// The avatar reloads when the icon name changed or the view lost its drawable; otherwise
		// the shown avatar stays.
		if (!iconName.equals(mMyHolder.iconImgVw.getTag())
				|| mMyHolder.iconImgVw.getDrawable() == null) {
			mMyHolder.iconImgVw.setTag(iconName);

			// The view is cleared before loading so handleMyIcon, which fills only empty views,
			// can place the new avatar.
			MyBitmapUtil.setImageViewNull(mMyHolder.iconImgVw);
			Bitmap imgIconFromCache = null;
			try {
				imgIconFromCache = HandleLocalBitmap.readImgFile(
						mCommunityActivity, ".usrIcon" + iconName);
			} catch (Exception e) {
			}
			if (imgIconFromCache != null) {
				Drawable icon = PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil
						.getRoundIcon(imgIconFromCache, discussIconL),
						mCommunityActivity);
				mMyHolder.iconImgVw.setImageDrawable(icon);
			} else {
				// On a cache miss the download starts on a new thread; handleMyIcon drops the
				// result if the view's tag has changed meanwhile.
				MyIconHandler handler = new MyIconHandler(mMyHolder.iconImgVw,
						iconName, DiscussAdapter.this);
				Thread thread = new Thread(new GetIconImageRunnable(
						mMyHolder.iconImgVw, handler, mDiscussItemInfo,
						DiscussAdapter.this));
				thread.start();
			}
		}
		// Each bind rebinds the icon click so it refers to this row's item.
		mMyHolder.iconImgVw.setOnClickListener(new MyIconOnClickListener(
				mMyHolder.iconImgVw, mDiscussItemInfo));

		// The remark lookup runs on every bind, so a remark saved elsewhere shows after the next
		// redraw.
		String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(
				mCommunityActivity, myPhoneStr, mDiscussItemInfo.getPhone());
		if (!localRemark.isEmpty()) {
			mMyHolder.userNameTxt.setText(localRemark);
		} else {
			mMyHolder.userNameTxt.setText(mDiscussItemInfo.getNickName());
		}

		// ifILike starts at -1 so the first bind always sets the heart icon and count color;
		// afterwards they change only when the state flips.
		if (mDiscussItemInfo.getIfILike()) {
			if (mMyHolder.ifILike != 1) {
				mMyHolder.ifILike = 1;
				mMyHolder.likeBtn.setImageResource(R.drawable.discuss_like_r);
				mMyHolder.likeCountTxt.setTextColor(MyParamsUtil.likeRedInDiscuss);
				mDiscussItemInfo.getIsNeedAnim();
			}
		} else {
			if (mMyHolder.ifILike != 0) {
				mMyHolder.ifILike = 0;
				mMyHolder.likeBtn.setImageResource(R.drawable.discuss_like_g);
				mMyHolder.likeCountTxt.setTextColor(mCommunityActivity.getResources()
						.getColor(R.color.commty_discuss_like_count));
			}
		}

		int topMarginUnit = (int) (screenWidth * 0.023f);
		if (!withImage && position == 0) {
			topMarginUnit = (int) (screenWidth * 0.08f);
		}

		// The first row gets a 102 px top margin on a 1080 px screen when no image row precedes
		// it; the last row gets a 669 px bottom margin; others get neither. The first-row check
		// runs first, so a one-row list without the image row gets only the top margin.
		if (!withImage && position == 0) {
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.095f),
					marginW, (int) (screenWidth * 0.0000f));
			mMyHolder.allLyt.setLayoutParams(allLytParams);
		} else if (position == mData.size() - 1) {
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.023f),
					marginW, (int) (screenWidth * 0.620f));
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			mMyHolder.isEnd = true;
		} else {
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.023f),
					marginW, 0);
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			mMyHolder.isEnd = false;
		}

		return convertView;
	}

    /**
     * Confirms a reply delete from the reply options sheet; unlike comment deletes it does not use
     * isGettingInfoFromServer.
     */
    private class DeleteReplyListener implements View.OnClickListener {
        private Dialog mDialog;
        private ArrayList<DiscussItemInfo> mReplyData;
        private int pos;

        DeleteReplyListener(Dialog mDialog, ArrayList<DiscussItemInfo> mData, int pos) {
            this.mDialog = mDialog;
            this.mReplyData = mData;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                // The delete starts before the sheet closes; the sheet reference is cleared so a
                // second tap cannot dismiss it again.
                new Thread(new DeleteReplyRunnable(mReplyData, pos, DiscussAdapter.this)).start();
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
            }
        }
    }

    /**
     * Runs on a worker thread and only fills the activity's blur cache, keyed by the plain URL;
     * the view is never changed.
     */
    private void runGetBlur(String url, ImageView ImgVw) {
        try {
            // The checks repeat here because the row may have been rebound, or the image cached by
            // another path, between thread start and run.
            if (url.equals(ImgVw.getTag()) && !mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(url) && !HandleLocalBitmap.localDiscussBigImgExists(mCommunityActivity, url)) {
                //模糊图片从网络获得，尺寸屏幕宽度1.5，质量50（最高100）
                String filmUrlBlur = url + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + ((int) (screenWidth * 1.5f)) + ",limit_1/quality,Q_50/format,f_" + "webp";
                Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
                if (mBmpBlur != null)
                    mCommunityActivity.getMyBlurImageCache().addBitmapToCache(url, mBmpBlur);
            }
        } catch (Exception ignored) {
        }
    }

    private void getDiscussImg(MyDiscussImgHandler mHandler, String url, String imgName, ImageView ImgVw) {
        //讨论图片
        if (url.equals(ImgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
            try {
                // The image service is asked for a copy whose longer side fits discussImgMaxL, at
                // full quality, in webp.
                String myUrl = url + "?x-bce-process=image/resize,m_lfit,w_" + discussImgMaxL + ",h_" + discussImgMaxL + ",limit_1/quality,Q_100/format,f_" + "webp";
                Bitmap mBmp = GetDataFromServer.getImageFromServer(myUrl, discussImgMaxL);
                if (mBmp != null) {
                    Message msg = new Message();
                    // The bitmap goes to the handler first and is then saved under ".discussImg"
                    // plus its file name, where the row and the edit dialogs look for it.
                    msg.obj = mBmp;
                    mHandler.sendMessage(msg);
                    HandleLocalBitmap.writeImgFile(mCommunityActivity, ".discussImg" + imgName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows the image only if the view still belongs to this URL and is empty, so a late download
     * cannot land on a recycled row. It is drawn with rounded edges and fades in over 255 ms with
     * an accelerating curve.
     */
    private void handleDiscussImg(ImageView imgVw, String url, Message msg) {
        try {
            if (url.equals(imgVw.getTag()) && imgVw.getDrawable() == null) {
                imgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge((Bitmap) msg.obj, false, screenWidth));
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0, 255);
                objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On API 23 and above, for an imgType 31 post with no image row, the light status bar flag is
     * cleared from the activity's decor view so status icons draw light.
     */
    private void setStatusBarDark() {
        try {
            if (imgInfoData.getImgType() == 31 && !withImage) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Window window = mCommunityActivity.getWindow();
                    int flag = window.getDecorView().getSystemUiVisibility();
                    flag = flag & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.getDecorView().setSystemUiVisibility(flag);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the hint animation if one was started; safe to call repeatedly because errors are
     * swallowed.
     */
    public void clearAnimator() {
        try {
            if (mAnimatorSet != null) mAnimatorSet.cancel();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on a worker thread. The icon is requested at mImgvwUserIconL square in webp; the
     * message carries a round copy sized to discussIconL while the file cache keeps the unrounded
     * download under ".usrIcon" plus the icon name.
     */
    private void runGetIcon(ImageView imgVw, Handler mMyIconHandler, DiscussItemInfo mDiscussItemInfo) {
        String iconImgName = mDiscussItemInfo.getIconName();
        try {
            // The tag check skips the download when the view was rebound to another user before
            // this thread ran.
            if (iconImgName.equals(imgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                String iconUrl = mDiscussItemInfo.getIconUrl() + "?x-bce-process=image/resize,m_fill,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + "/quality,q_100/format,f_" + "webp";
                Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
                if (mBmp != null) {
                    Message msg = new Message();
                    msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), discussIconL);
                    mMyIconHandler.sendMessage(msg);
                    HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrIcon" + iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void handleMyIcon(ImageView iconImg, String iconName, Message msg) {
        //头像处理
        try {
            // Same guard as handleDiscussImg: only a view still tagged with this icon name and
            // still empty receives the avatar.
            if (iconName.equals(iconImg.getTag()) && iconImg.getDrawable() == null) {
                iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mCommunityActivity));
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 255);
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the reply list header avatar with no tag check, because that view belongs to one
     * dialog and is never recycled.
     */
    private void handleIconDialog(ImageView iconImg, Message msg) {
        try {
            iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mCommunityActivity));
            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 255);
            objectAnimator.setDuration(255);
            objectAnimator.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs on a worker thread and sends like=1. The reply must be a likeDiscuss object whose
     * status is exactly "2300"; any other status sends no message, and the finally block always
     * releases the shared busy flag.
     */
    private void runLikeDiscuss(final int discussID, final int position) {
        //点赞
        try {
            String strUrl = "https://memory-app.example/memory/like_discuss?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + discussID + "&like=1";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject2 = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObject2.get("likeDiscuss");
            String status = mJSONObject.getString("status");
            if ("2300".equals(status)) {
                int isLike = mJSONObject.getInt("isLike");
                int likeCount = mJSONObject.getInt("likeCount");
                // A likeCount of -1 means the comment is gone; the handler then removes the row at
                // position and says so.
                if (likeCount != -1) {
                    if (isLike == 1) {
                        // The item is changed here on the worker thread, and the list redraws only
                        // when REFRESH_LISTVIEW arrives. The position was captured at bind time,
                        // so it must still point at the same comment.
                        mData.get(position).setIfILike(1);
                        mData.get(position).setLikeCount(likeCount);
                        mData.get(position).setIsNeedAnim(true);
                        // If imgName has fewer than 11 characters subSequence throws; the catch
                        // swallows it and no refresh is sent although the fields above were
                        // already changed.
                        if (myPhoneStr.equals(imgName.subSequence(0, 11))) {
                            mData.get(position).setIfAuthorLike(1);
                        }
                        myHanldler.sendEmptyMessage(REFRESH_LISTVIEW);
                    }
                } else {
                    //被点赞内容已被删除
                    // REFRESH_LISTVIEW_DISCUSS_NOT_EXIST tells the handler to remove the row at arg1.
                    // REFRESH_LISTVIEW means a row changed in place.
                    myHanldler.sendMessage(myHanldler.obtainMessage(REFRESH_LISTVIEW_DISCUSS_NOT_EXIST, position, 0));
                }
            }
        } catch (Exception ignored) {
        } finally {
            isGettingInfoFromServer = false;
        }

    }

    /**
     * Mirror of runLikeDiscuss with like=0; the item changes only when the server answers isLike
     * 0.
     */
    private void runCancelLike(final int discussID, final int position) {
        //取消
        try {
            String strUrl = "https://memory-app.example/memory/like_discuss?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + discussID + "&like=0";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject2 = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObject2.get("likeDiscuss");
            String status = mJSONObject.getString("status");
            if ("2300".equals(status)) {
                int isLike = mJSONObject.getInt("isLike");
                int likeCount = mJSONObject.getInt("likeCount");
                if (likeCount != -1) {
                    if (isLike == 0) {
                        mData.get(position).setIfILike(0);
                        mData.get(position).setLikeCount(likeCount);
                        mData.get(position).setIsNeedAnim(false);
                        if (myPhoneStr.equals(imgName.subSequence(0, 11))) {
                            mData.get(position).setIfAuthorLike(0);
                        }
                        myHanldler.sendEmptyMessage(REFRESH_LISTVIEW);
                    }
                } else {
                    //被点赞内容已被删除
                    myHanldler.sendMessage(myHanldler.obtainMessage(REFRESH_LISTVIEW_DISCUSS_NOT_EXIST, position, 0));
                }
            }
        } catch (Exception ignored) {
        } finally {
            isGettingInfoFromServer = false;
        }
    }

    /**
     * Sends like=2 to delete the discussion. On success the new discussCount travels in arg1 and
     * the row position in arg2 of DELETE_DISCUSS_SUCCESSFULLY, and the handler removes the row. Any
     * other status sends DELETE_DISCUSS_FAILED.
     */
    private void runDeleteDiscuss(final int discussID, final int position) {
        //删除讨论
        try {
            String strUrl = "https://memory-app.example/memory/like_discuss?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + discussID + "&like=2";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject2 = new JSONObject(result);
            JSONObject mJSONObject = (JSONObject) mJSONObject2.get("likeDiscuss");
            String status = mJSONObject.getString("status");
            // A thrown exception posts nothing, so the user sees no toast; the finally block still
            // releases the busy flag.
            if ("2300".equals(status)) {
                Message msg = new Message();
                msg.what = DELETE_DISCUSS_SUCCESSFULLY;
                msg.arg2 = position;
                msg.arg1 = mJSONObject.getInt("discussCount");
                myHanldler.sendMessage(msg);
            } else {
                //删除错误
                myHanldler.sendEmptyMessage(DELETE_DISCUSS_FAILED);
            }
        } catch (Exception ignored) {
        } finally {
            isGettingInfoFromServer = false;
        }
    }

    /**
     * Bottom sheet opened by a long press on a reply. It shows the reply text and a copy option,
     * plus a delete option when the viewer wrote the reply or owns the post. The navigation bar
     * turns white while it is shown and is restored on dismiss.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showReplyItemLongClickDialog(ArrayList<DiscussItemInfo> mReplyData, int pos) {//长按回复时的选项弹窗
        final DiscussItemInfo mDiscussItemInfo = mReplyData.get(pos);

        mCommunityActivity.setNavigationBarColor(Color.WHITE);

        View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
        mView.setBackgroundResource(R.drawable.dialog_bg12);

        float titleTxtSize;
        TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
        if (MyApplication.appTxtSize == 2)
            titleTxtSize = screenWidth * 0.0335f;
        else if (MyApplication.appTxtSize == 3)
            titleTxtSize = screenWidth * 0.0360f;
        else titleTxtSize = screenWidth * 0.0310f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        int titleMarginTop = (int) (screenWidth * 0.040f);
        int titleMarginBottom = (int) (screenWidth * 0.033f);
        int titleTxtMW = (int) (screenWidth * 0.18f);
        MarginLayoutParams titleTxtParams = (MarginLayoutParams) title.getLayoutParams();
        titleTxtParams.setMargins(titleTxtMW, (int) (screenWidth * 0.088f), titleTxtMW, (int) (screenWidth * 0.015f));
        title.setLayoutParams(titleTxtParams);
        title.setGravity(Gravity.LEFT);
        title.setVisibility(View.VISIBLE);
        title.setText(mDiscussItemInfo.getDiscussContent());
        title.setTextColor(Color.GRAY);
        title.setLineSpacing(screenWidth * 0.018f, 1f/*行间距Multiplier*/);

        int lineW = (int) (screenWidth * 0.05f);
        View line = mView.findViewById(R.id.dialog_show_options_divider);
        MarginLayoutParams lineParams = (MarginLayoutParams) line.getLayoutParams();
        // The divider is sized to 7 px and then hidden, so only the options container separates
        // from the title.
        lineParams.height = 7;
        lineParams.setMargins(lineW, 0, lineW, 0);
        line.setLayoutParams(lineParams);
        line.setVisibility(View.GONE);

        int containerMT = (int) (screenWidth * 0.035f);
        int containerMB = (int) (screenWidth * 0.088f);
        LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        LinearLayout.MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

        final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);

        float txtSize;
        if (MyApplication.appTxtSize == 2)
            txtSize = screenWidth * 0.035f;
        else if (MyApplication.appTxtSize == 3)
            txtSize = screenWidth * 0.037f;
        else txtSize = screenWidth * 0.033f;
        int padding = (int) (screenWidth * 0.040f);
        TextView textView = new TextView(mCommunityActivity);
        ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
        textView.setTextColor(csl);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textView.setLayoutParams(params);
        textView.setText(mCommunityActivity.getString(R.string.copy_discuss));
        container.addView(textView);

        textView.setOnClickListener(new CopyListener(mDialog, mDiscussItemInfo.getDiscussContent()));

        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // Delete is offered to the reply's writer and to the post's owner; others can only copy.
        if (myPhoneStr.equals(mDiscussItemInfo.getPhone()) || myPhoneStr.equals(imgInfoData.getPhone())) {
            TextView textView1 = new TextView(mCommunityActivity);
            csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_discuss_delete_txt);
            textView1.setTextColor(csl);
            textView1.setPadding(0, padding, 0, padding);
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView1.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textView1.setLayoutParams(params1);
            textView1.setText(mCommunityActivity.getString(R.string.delete_discuss));
            container.addView(textView1);
            textView1.setOnClickListener(new DeleteReplyListener(mDialog, mReplyData, pos));

            textView1.setAlpha(0.8f);
            textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }

        mDialog.setContentView(mView);

        // Dismissing by any route, including a tap outside, restores the light gray navigation
        // bar.
        class MyDismiss implements DialogInterface.OnDismissListener {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCommunityActivity.setNavigationBarColor(Color.rgb(245, 245, 245));
            }
        }
        mDialog.setOnDismissListener(new MyDismiss());

        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Window width and gravity are applied after show, so the sheet is laid out full width at
        // the bottom.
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
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                // With a translucent navigation bar the sheet extends under it, so the bottom
                // margin grows by navigationBarH to keep options above it.
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception ignored) {
            }
        }
        w.setWindowAnimations(R.style.dialogWindowAnim3);//设置窗口弹出动画

    }

    /**
     * Sends flag=1 to delete one reply. Only a status containing "3600" removes the reply locally
     * and posts MSG_DETELE_REPLY_SUCCESSFULLY with replyCount in arg1 and discussCount in arg2.
     */
    private void runDeleteReply(final ArrayList<DiscussItemInfo> mReplyData, final int pos) {
        //删除评论
        try {
            DiscussItemInfo mDiscussItemInfo = mReplyData.get(pos);
            // original is the parent comment id that runGetReply stored on each reply.
            String strUrl = "https://memory-app.example/memory/reply?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img=" + imgName + "&id=" + mDiscussItemInfo.getDiscussId() + "&original=" + mDiscussItemInfo.getOriginalId() + "&flag=1";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJSONObject = new JSONObject(result);
            mJSONObject = (JSONObject) mJSONObject.get("reply");
            String status = mJSONObject.getString("status");
            if (status.contains("3600")) {
                int replyCount = mJSONObject.getInt("replyCount");
                int discussCount = mJSONObject.getInt("discussCount");
                // Removed only after the server confirms, so a failed request keeps the list
                // unchanged; on the UI thread, before MSG_DETELE_REPLY_SUCCESSFULLY redraws the lists.
                mMyDeleteReplyHanldler.post(new Runnable() {
                    @Override
                    public void run() {
                        mReplyData.remove(pos);
                    }
                });
                Message msg = new Message();
                msg.what = MSG_DETELE_REPLY_SUCCESSFULLY;
                msg.arg1 = replyCount;
                msg.arg2 = discussCount;
                mMyDeleteReplyHanldler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any failure is only printed: no message is sent and the reply list stays unchanged.
            e.printStackTrace();
        }
    }

    /**
     * Only MSG_DETELE_REPLY_SUCCESSFULLY is handled. Any other what value does nothing.
     */
    private void handleDeleteReply(MyReplyAdapter myReplyAdapter, Message msg) {
        switch (msg.what) {
            case MSG_DETELE_REPLY_SUCCESSFULLY:
                //删除成功
                try {
                    int discussCount = msg.arg2;
                    // Both the model and the counter view take the new discuss count from arg2.
                    imgInfoData.setDiscussCount(discussCount);
                    discussCountTxt.setText(NumUtil.transferToWan(discussCount, false));
                    MyToastUtil.showToast(mCommunityActivity, "评论删除成功", screenWidth);
                    if (myReplyAdapter != null)
                        myReplyAdapter.notifyDataSetChanged();
                    // The owner's refresh runs after the dialog list has been redrawn.
                    if (mRefreshDiscuss != null) mRefreshDiscuss.refresh();
                } catch (Exception ignored) {
                }
                break;
        }
    } //click which title's reply btn

    /**
     * Carries reply load results to handleGetReply together with the dialog adapter to redraw.
     */
    private static class MyGetReplyHanldler extends Handler
    {
        private MyReplyAdapter myReplyAdapter = null; //the adapter of reply in reply dialog
        private WeakReference<DiscussAdapter> reference;

        MyGetReplyHanldler(MyReplyAdapter myReplyAdapter, DiscussAdapter adapter)
        {
            this.myReplyAdapter = myReplyAdapter;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            final DiscussAdapter adapter = reference.get();
            if(adapter != null)
                adapter.handleGetReply(myReplyAdapter, msg);
        }
    }

    /**
     * Worker body that loads all replies of one comment into the dialog's shared list.
     */
    private static class GerReplyRunnable implements Runnable
    {
        private ArrayList<DiscussItemInfo> mReplyListData;
        private MyGetReplyHanldler myGetReplyHanldler;
        private int discussId;
        private WeakReference<DiscussAdapter> reference;

        GerReplyRunnable(ArrayList<DiscussItemInfo> mReplyListData, MyGetReplyHanldler myGetReplyHanldler, int discussId, DiscussAdapter adapter)
        {
            this.mReplyListData = mReplyListData;
            this.myGetReplyHanldler = myGetReplyHanldler;
            this.discussId = discussId;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void run()
        {
            reference.get().runGetReply(myGetReplyHanldler, mReplyListData, discussId);
        }
    }

    /**
     * Delivers the reply list header avatar; unlike MyIconHandler it needs no icon name because
     * handleIconDialog does no tag check.
     */
    private static class MyIconDialogHandler extends Handler
    {
        private ImageView iconImg;
        private WeakReference<DiscussAdapter> reference;

        MyIconDialogHandler(ImageView icon, DiscussAdapter adapter)
        {
            super();
            iconImg = icon;
            reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            final DiscussAdapter adapter = reference.get();
            if(adapter != null)
                adapter.handleIconDialog(iconImg, msg);
        }
    }

    private class ReplyDialogIconListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {}
    }

    //related to reply btn listener
    private class ReplyListBtnListener implements View.OnClickListener
    {
        private Dialog mDialog;
        private int position;

        ReplyListBtnListener(Dialog mDialog, int position)
        {
            this.mDialog = mDialog;
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // Closes the list dialog and opens the reply edit dialog for the same comment; nothing
            // happens once mDialog is null.
            if(mDialog != null)
            {
                mDialog.dismiss();
                showReplyDialog(position, false);
            }
        }
    }

    //show a reply list dialog with original title item
    public void showReplyListDialog(int position)
    {
        // Opens a bottom dialog with the original comment on top and its replies below. The dialog
        // shows at once with an empty list; a worker then fills the list, and MyGetReplyHandler
        // redraws it. A new delete handler bound to this dialog's adapter replaces the field, and
        // any failure abandons the dialog silently.
        try
        {
            positionOfDiscussOfReply = position; //notify this activity that this dialog is for this position data delete discuss
            final DiscussItemInfo mDiscussItemInfo = mData.get(position); //this is default original title information
            //1. inflate the dialog layout view
            View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_reply_list, null);

            //  ┎ ── ──      ──┒
            //【0】Discuss lyt 
            //  ┖ ── ──      ──┚
            final LinearLayout originalDiscussLyt = mView.findViewById(R.id.reply_list_original_discuss_lyt);
            //discuss lyt layout
            ViewGroup.MarginLayoutParams originalDiscussLytParams = (ViewGroup.MarginLayoutParams) originalDiscussLyt.getLayoutParams();
            originalDiscussLytParams.setMargins(0, 0, 0, (int)(screenWidth * 0.05f)); //MB
            originalDiscussLyt.setLayoutParams(originalDiscussLytParams);

            //user info lyt topMargin
            int userInfoLytMT = (int)(screenWidth * 0.08f); //info lyt Margin Top
            RelativeLayout userInfoLyt = (RelativeLayout) mView.findViewById(R.id.reply_list_original_discuss_user_info_lyt);
            ViewGroup.MarginLayoutParams userInfoLytParams = (ViewGroup.MarginLayoutParams) userInfoLyt.getLayoutParams();
            userInfoLytParams.topMargin = userInfoLytMT;
            userInfoLyt.setLayoutParams(userInfoLytParams);
            //**************** view in user info lyt  *******************
            //user icon
            int iconImgVwL = (int)(screenWidth * 0.085f); //L
            int iconImgVwML = (int)(screenWidth * 0.06f); //ML
            int iconImgVwMR = (int)(screenWidth * 0.03f); //MR
            int iconImgVwMH = (int)(screenWidth * 0.02f); //Margin Top
            ImageView iconImgVw = (ImageView) userInfoLyt.findViewById(R.id.reply_list_original_discuss_user_icon);
            ViewGroup.MarginLayoutParams iconImgVwParams = (ViewGroup.MarginLayoutParams) iconImgVw.getLayoutParams();
            iconImgVwParams.width = iconImgVwL;
            iconImgVwParams.height = iconImgVwL;
            iconImgVwParams.setMargins(iconImgVwML, iconImgVwMH, iconImgVwMR, 0);
            iconImgVw.setLayoutParams(iconImgVwParams);
            iconImgVw.setPadding(6, 6, 6, 6);
            iconImgVw.setOnClickListener(new ReplyDialogIconListener());

            //verify logo
            ImageView verifyImg = (ImageView) userInfoLyt.findViewById(R.id.reply_list_original_discuss_verified);
            int verifyImgP = (int)(screenWidth * 0.002f);
            ViewGroup.MarginLayoutParams verifyImgParams = (ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
            verifyImgParams.width = (int)(screenWidth * 0.04f);
            verifyImgParams.height = (int)(screenWidth * 0.04f);
            verifyImgParams.setMargins((int)(screenWidth * 0.06f) + iconImgVwML, iconImgVwMH, 0, 0);
            verifyImg.setLayoutParams(verifyImgParams);
            verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
            // INVISIBLE is used so the badge keeps its space in the header layout.
            if(mDiscussItemInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG)
                verifyImg.setVisibility(View.VISIBLE);
            else
                verifyImg.setVisibility(View.INVISIBLE);//INVISIBLE and GONE, INVISIBLE means not show but occupy the layout position, GONE means not show and hide the layout position

            //user name and author lyt
            int userNameLytPT = (int)(screenWidth * 0.025f); //big margintop to make integral body looks like in the middle
            LinearLayout userNameLyt = (LinearLayout) userInfoLyt.findViewById(R.id.reply_list_original_discuss_usrname_lyt);
            ViewGroup.MarginLayoutParams userNameLytParams = (ViewGroup.MarginLayoutParams) userNameLyt.getLayoutParams();
            userNameLytParams.setMargins(0, userNameLytPT, 0, 0);
            userNameLyt.setLayoutParams(userNameLytParams);
            //******************** view in usrname lyt  ********************
            //user name and author text view
            int authorTxtPW = (int)(screenWidth * 0.012f); //PW
            int authorTxtPH = (int)(screenWidth * 0.006f); //PH
            int userNameTxtPR = (int)(screenWidth * 0.006f); //PR
            TextView userNameTxt = (TextView) userNameLyt.findViewById(R.id.reply_list_original_discuss_user_name);
            userNameTxt.setPadding(0, authorTxtPH, userNameTxtPR, authorTxtPH);
            userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
            userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            userNameTxt.setAlpha(1.0f);
            //show local remark name or the cloud nickname
            String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, mDiscussItemInfo.getPhone());
            if(!localRemark.isEmpty())
                userNameTxt.setText(localRemark);
            else
                userNameTxt.setText(mDiscussItemInfo.getNickName());
            //"you" or "author " txt
            TextView authorFlagTxt = (TextView) userNameLyt.findViewById(R.id.reply_list_original_discuss_author_flag_txt);
            float authorTxtSize = 0.0f;
            if(MyApplication.appTxtSize == 1)
                authorTxtSize = screenWidth * 0.025f; //TS
            else if(MyApplication.appTxtSize == 2)
                authorTxtSize = screenWidth * 0.027f; //TS
            else if(MyApplication.appTxtSize == 3)
                authorTxtSize = screenWidth * 0.029f; //TS
            else //MyApplication.appTxtSize = 0
                authorTxtSize = screenWidth * 0.030f; //TS

            authorFlagTxt.setPadding(authorTxtPW, authorTxtPH, authorTxtPW, authorTxtPH);
            authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTxtSize);
            authorFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            authorFlagTxt.setAlpha(0.9f);
            authorFlagTxt.setBackgroundColor(0x00000000);
            authorFlagTxt.setTextColor(0xFF887755);
            // The viewer gets itsme and the post owner gets author; the flag is hidden for
            // everyone else.
            if(myPhoneStr.equals(mDiscussItemInfo.getPhone())) //it's me
            {
                authorFlagTxt.setVisibility(View.VISIBLE);
                authorFlagTxt.setText(mCommunityActivity.getString(R.string.itsme));
            }
            else if(mDiscussItemInfo.getPhone().equals(imgInfoData.getPhone())) //it's author of this topic
            {
                authorFlagTxt.setText(mCommunityActivity.getString(R.string.author));
                authorFlagTxt.setVisibility(View.VISIBLE);
            }
            else
                authorFlagTxt.setVisibility(View.INVISIBLE);

            //time stamp
            int timeTxtPT = (int)(screenWidth * 0.001f);
            TextView timeTxt = (TextView) userInfoLyt.findViewById(R.id.reply_list_original_discuss_ts);
            timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f); //TS
            timeTxt.setText(MyDateUtil.transferDateTimeFormat(nowTimeStr, mDiscussItemInfo.getRecUpdateTs()));
            timeTxt.setPadding(0, timeTxtPT, 0, 0);

            //***************** view in user usr info lyt and discuss lyt of below layout ***************
            //content txt
            int contentLytW = (int)(screenWidth * 0.14f); //LW discuss lyt has already had margin
            int contentTxtPT = (int)(screenWidth * 0.022f); //PT
            int contentLytMargin = (int)(screenWidth * 0.05f);
            float contentTxtSize;
            if(MyApplication.appTxtSize == 1)
                contentTxtSize = screenWidth * 0.0315f; //TS
            else if(MyApplication.appTxtSize == 2)
                contentTxtSize = screenWidth * 0.0335f; //TS
            else if(MyApplication.appTxtSize == 3)
                contentTxtSize = screenWidth * 0.0365f; //TS
            else //MyApplication.appTxtSize = 0
                contentTxtSize = screenWidth * 0.0380f; //TS

            String content = mDiscussItemInfo.getDiscussContent();
            TextView contentTxt = (TextView) mView.findViewById(R.id.reply_list_original_discuss_content);
            // Text is indented past the avatar: on a 1080 px screen 91 + 64 + 32 gives 187 px.
            contentTxt.setPadding(iconImgVwL + iconImgVwML + iconImgVwMR, contentTxtPT, (int)(screenWidth * 0.133f), 0);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
            contentTxt.setLineSpacing(screenWidth * 0.018f, 1); //set line spacing
            contentTxt.setText(content);
            // The header keeps the comment to one line with an ellipsis, leaving space for the
            // reply list.
            contentTxt.setSingleLine(true);
            contentTxt.setEllipsize(TextUtils.TruncateAt.END);
            contentTxt.setTextColor(0xFF333333);
            if(content.isEmpty())
                contentTxt.setVisibility(View.GONE);
            else
                contentTxt.setVisibility(View.VISIBLE);

            //location info
            String locationDesc = mDiscussItemInfo.getLocationDesc();
            LinearLayout locationLyt = (LinearLayout) originalDiscussLyt.findViewById(R.id.reply_list_location_lyt);
            if(!locationDesc.isEmpty())
            {
                ImageView locationIcon = (ImageView) locationLyt.findViewById(R.id.reply_list_location_icon);
                TextView locationTxt = (TextView) locationLyt.findViewById(R.id.reply_list_location_txt);
                ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
                locationLytParams.setMargins(iconImgVwL + iconImgVwML + iconImgVwMR, contentTxtPT, 0, 0);
                locationLyt.setLayoutParams(locationLytParams);

                int locationInfoIconL = (int)(screenWidth * 0.04f);
                ViewGroup.MarginLayoutParams locationInfoIconParams = (ViewGroup.MarginLayoutParams) locationIcon.getLayoutParams();
                locationInfoIconParams.width = locationInfoIconL;
                locationInfoIconParams.height = locationInfoIconL;
                locationInfoIconParams.setMargins(0, 0, (int)(screenWidth * 0.01f), 0);
                locationIcon.setLayoutParams(locationInfoIconParams);
                locationIcon.setAlpha(0.8f);

                int locationInfotxtPH = (int)(screenWidth * 0.01f); //txt padding height
                locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
                locationTxt.setEllipsize(TextUtils.TruncateAt.END);
                locationTxt.setPadding(0, locationInfotxtPH, 0, locationInfotxtPH);
                locationTxt.setMaxWidth((int)(screenWidth * 0.6f)); //location text view's max width
                locationTxt.setText(locationDesc);
                locationLyt.setVisibility(View.VISIBLE);
            }
            else
            {
                locationLyt.setVisibility(View.GONE);
            }

            /**************** get title's img information ***************/
            String imgUrl = mDiscussItemInfo.getDiscussImgUrl();
            String[] imgUrlSplit;
            final ImageView titleImgVw = (ImageView) originalDiscussLyt.findViewById(R.id.reply_list_original_discuss_img);
            // The header image is sized from the file name like list rows, with the longer side
            // set to a quarter of screen width; it becomes visible only when the local cache holds
            // it, and nothing is downloaded here.
            if(!imgUrl.isEmpty())
            {
                imgUrlSplit = imgUrl.split("/");
                String imgName = imgUrlSplit[imgUrlSplit.length - 1];
                int imgW, imgH;
                String[] imgNameSplit = imgName.split("_");
                int partCount = imgNameSplit.length;
                imgW = Integer.parseInt(imgNameSplit[partCount - 2]);
                imgH = Integer.parseInt(imgNameSplit[partCount - 1].split("\\.")[0]);
                int longL = Math.max(imgW, imgH);
                float rate = screenWidth * 0.25f / longL;
                ViewGroup.MarginLayoutParams discussImgParams = (ViewGroup.MarginLayoutParams) titleImgVw.getLayoutParams();
                discussImgParams.width = (int)(imgW * rate);
                discussImgParams.height = (int)(imgH * rate);
                discussImgParams.setMargins(iconImgVwL + iconImgVwML + iconImgVwMR, (int)(screenWidth * 0.03f), 0, 0);
                titleImgVw.setLayoutParams(discussImgParams);
                // read image from local cache
                Bitmap imgFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".discussImg" + imgName);
                if(imgFromCache != null)
                {
                    imgFromCache = DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth);
                    titleImgVw.setImageBitmap(imgFromCache);
                    titleImgVw.setVisibility(View.VISIBLE);
                }
            }

            //Calculate max pull lyt height
            int mMaxPullLytH = (int)(screenHeight * 0.7f);
            if(titleImgVw.getVisibility() == View.VISIBLE)
            {
                //the view has a img, reduce pull lyt height
                mMaxPullLytH = (int)(screenHeight * 0.55f);
            }

            //reply data listView layout
            PullRefreshLinearLayout mPullLyt = (PullRefreshLinearLayout) mView.findViewById(R.id.reply_list_pull_lyt);
            mPullLyt.setHideHeaderHeight((int)(screenWidth * 0.02f));
            mPullLyt.setOptimizePullFeel(false);
            mPullLyt.setLoadingIconResource(R.drawable.empty);
            mPullLyt.setHeadMode(5, screenWidth, mMaxPullLytH); //head信息和一个可滚动的listview

            //forbid popping back to show that title has a layout up the discuss list layout
            mPullLyt.setIfPopBack(false);

            ViewGroup.MarginLayoutParams mPullLytParams = (ViewGroup.MarginLayoutParams) mPullLyt.getLayoutParams();
            mPullLytParams.height = mMaxPullLytH;
            mPullLyt.setLayoutParams(mPullLytParams);

            /****************************** set up List view *********************************/
            ListView mReplyListView = (ListView) mPullLyt.findViewById(R.id.reply_list_listview);
            ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mReplyListView.getLayoutParams();
            mListViewParams.height = mMaxPullLytH; //等于pull lyt的高
            mReplyListView.setLayoutParams(mListViewParams);

            final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);

            // This list is shared by the adapter and the loader thread; runGetReply clears and
            // refills it, and the adapter reads it only after the success message.
            final ArrayList<DiscussItemInfo> mReplyListData = new ArrayList<>();
            final MyReplyAdapter mMyReplyAdapter = new MyReplyAdapter(mReplyListData, mDiscussItemInfo.getDiscussId(), position, mDialog);
            mReplyListView.setDividerHeight(0);
            mReplyListView.setAdapter(mMyReplyAdapter);
            mReplyListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));

            //handler for deleting replies in this dialog
            mMyDeleteReplyHanldler = new MyDeleteReplyHanldler();
            mMyDeleteReplyHanldler.setMyReplyAdapter(mMyReplyAdapter, this);

            //get title user icon
            String iconName = mDiscussItemInfo.getIconName();
            Bitmap imgIconFromCache = null;
            try
            {
                imgIconFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrIcon" + iconName);
            }
            catch(Exception e){}

            // A cached avatar is rounded to mImgvwUserIconL and shown at once; otherwise the tag
            // is set for runGetIcon's check and a worker fetches it.
            if(imgIconFromCache != null)
                iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, mImgvwUserIconL), mCommunityActivity));
            else
            {
                //if icon image is null find it
                iconImgVw.setTag(mDiscussItemInfo.getIconName());
                MyIconDialogHandler handler = new MyIconDialogHandler(iconImgVw, this);
                new Thread(new GetIconImageRunnable(iconImgVw, handler, mDiscussItemInfo, this)).start(); //start thread to get user icons
            }

            //button
            int btnLytW = (int)(screenWidth * 0.15f);
            int mBtnPH = (int)(screenWidth * 0.02f);
            int mBtnPW = (int)(screenWidth * 0.03f);
            TextView button = (TextView) mView.findViewById(R.id.reply_list_go_to_reply_btn);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.030f);
            button.setPadding(mBtnPW, mBtnPH, mBtnPW, mBtnPH);
            ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            mBtnParams.rightMargin = (int)(screenWidth * 0.066f); //User big R margin to make contents be together
            button.setLayoutParams(mBtnParams);

            button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            button.setAlpha(0.8f);

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true); //set cancel on touch
            mDialog.setCancelable(true); //set what ever a cancelable

            // Here width and gravity are set before show, unlike the options sheets.
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth; //set layout's width
            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);
            mDialog.show();
            //transparent status bar and translucent navigation bar
            try
            {
                // On API 21 and above the status bar becomes transparent with dark icons, and the
                // navigation bar translucent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    View decorView = w.getDecorView();
                    int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    decorView.setSystemUiVisibility(option);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
            }catch (Exception e){}

            w.setWindowAnimations(R.style.dialogWindowAnim3);//show the animation
            //related to button click listener
            button.setOnClickListener(new ReplyListBtnListener(mDialog, position));

            //LISTVIEW DATA
            MyGetReplyHanldler myGetReplyHanldler = new MyGetReplyHanldler(mMyReplyAdapter, this);
            // Loading starts after the dialog is shown, so the list appears empty until the
            // success message arrives.
            new Thread(new GerReplyRunnable(mReplyListData, myGetReplyHanldler, mDiscussItemInfo.getDiscussId(),this)).start(); //start thread to get reply data

            // A pull on the list closes the dialog instead of refreshing it.
            mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(mDialog));
        }catch(Exception e){}
    }

    private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener
    {
        private Dialog mDialog; //reference of dialog

        MyPullToRefreshListener(Dialog mDialog)
        {
            this.mDialog = mDialog;
        }

        @Override
        public void onRefresh()
        {
            try
            {
                // Errors while dismissing, for example on a dialog already gone, are swallowed.
                mDialog.dismiss();
            }catch(Exception e){}
        }

        @Override
        public void onStop() {}

        @Override
        public void onTouchDown() {}

        @Override
        public void onTouchMove(MotionEvent event) {}

        @Override
        public void onTouchUp() {}
    }

	/**
	 * Runs on a worker thread. It requests replies from offset 0 for one comment, asking the
	 * server for decoded text. Only a status containing "3500" fills the list; any other status or
	 * any exception sends MSG_GET_REPLY_FAILED.
	 */
	private void runGetReply(MyGetReplyHanldler myGetReplyHanldler,
			ArrayList<DiscussItemInfo> mReplyListData, int discussId) {

		try {

			String strUrl = "https://memory-server.example/memory/"
					+ "get_reply?phone=" + myPhoneStr + "&security="
					+ MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&img="
					+ imgName + "&from=" + 0 + "&id=" + discussId + "&decode="
					+ 1;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObject = new JSONObject(result);
			mJSONObject = (JSONObject) mJSONObject.get("getReply");

			String status = mJSONObject.getString("status");
			if (status.contains("3500")) {

				// The list is cleared and refilled on this worker thread, and the adapter is told
				// only after the loop ends.
				mReplyListData.clear();

				JSONArray replyArray = mJSONObject.getJSONArray("reply");

				// The shared nowTimeStr takes the server's time, so reply times and later main
				// list binds use it.
				nowTimeStr = mJSONObject.getString("now");

				int replyCount = replyArray.length();

				for (int i = 0; i < replyCount; i++) {

					JSONObject jo = (JSONObject) replyArray.get(i);

					int id = jo.getInt("id");
					String userPhone = jo.getString("phone");
					String discussContent = jo.getString("discuss");

					String recTs = jo.getString("ts");
					String userNickName = jo.getString("nickname");

					String iconUrl = jo.getString("iconUrl");
					String iconName = jo.getString("iconName");

					String province = jo.getString("prov");
					String city = jo.getString("city");

					// A reply without "whoReplyTo" or any other read field throws here. Entries
					// added before it stay in the list, and MSG_GET_REPLY_FAILED is sent instead of
					// MSG_GET_REPLY_SUCCESS.
					JSONObject whoReplyTo = jo.getJSONObject("whoReplyTo");

					DiscussItemInfo mDiscussItemInfo = new DiscussItemInfo(id,
							userPhone, userNickName, iconUrl, iconName, recTs,
							0, province, city, 1);
					// 这个时候decode过了
					mDiscussItemInfo.setDecodedDiscussContent(discussContent);
					// Each reply records its parent comment id, which runDeleteReply sends as the
					// original parameter.
					mDiscussItemInfo.setOriginalId(discussId);
					mDiscussItemInfo.setNameWhoReplyTo(whoReplyTo
							.getString("nickname"));
					mDiscussItemInfo.setPhoneWhoReplyTo(whoReplyTo
							.getString("phone"));

					mReplyListData.add(mDiscussItemInfo);

				}

				// Success is sent only after every entry has been parsed and added.
				myGetReplyHanldler.sendEmptyMessage(MSG_GET_REPLY_SUCCESS);

			} else {
				myGetReplyHanldler.sendEmptyMessage(MSG_GET_REPLY_FAILED);
			}
		} catch (Exception e) {
			myGetReplyHanldler.sendEmptyMessage(MSG_GET_REPLY_FAILED);
		}
	}

	/**
	 * 获取回复的结果
	 * 
	 * @param myReplyAdapter
	 * @param msg
	 */
	private void handleGetReply(MyReplyAdapter myReplyAdapter, Message msg) {

		switch (msg.what) {

		case MSG_GET_REPLY_SUCCESS:
			try {
				// The data was filled by the worker; this redraw on the handler's thread makes it
				// visible.
				myReplyAdapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			break;

		case MSG_GET_REPLY_FAILED:
			MyToastUtil
					.showToast(mCommunityActivity, "获取回复失败", screenWidth);
			break;

		default:
			break;

		}
	}

	/**
	 * 设置表情界面高度，总高度减去功能部分的高度
	 */
	private void refreshEmojiLyt() {

		// Sizes the emoji list to the keyboard block minus the panel's top controls: on a 1080 px
		// screen with a 600 px block, 600 - 145 leaves 455 px.
		try {

			int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.135F);

			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) emojiLyt
					.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);

			ListView emojiListVw = (ListView) emojiPullLyt
					.findViewById(R.id.dialog_bottom_emoji_listview);

			ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw
					.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);

		} catch (Exception e) {
		}

	}

	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput() {
		// Uses the edit dialog's window token, so it only works after an edit dialog has been
		// shown; failures are swallowed.
		try {
			InputMethodManager imm = (InputMethodManager) mCommunityActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editWindow.getDecorView()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	/**
	 * 刷新需要挡住键盘部分的布局
	 */
	public void refreshKeyBoardBlockH(int keyBoardBlockHeight) {
		// The height is always stored so the next edit dialog uses it; the open panel is resized
		// only while the edit dialog shows.
		try {

			keyBoardBlockH = keyBoardBlockHeight;

			if (editLytDialog != null && editLytDialog.isShowing()) {

				ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt
						.getLayoutParams();
				emojiLytParams.height = keyBoardBlockHeight;
				emojiLyt.setLayoutParams(emojiLytParams);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * 删除编辑的内容
	 */
	private void deleteEdittingChar() {
		// Sends a DEL key down and up to the EditText, so deletion follows the normal key path and
		// removes the character before the cursor or the selected text.
		try {

			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_DEL);
			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_DEL);
			mEditDiscussText.onKeyDown(KeyEvent.KEYCODE_DEL, keyEventDown);
			mEditDiscussText.onKeyUp(KeyEvent.KEYCODE_DEL, keyEventUp);

		} catch (Exception e) {
		}
	}

	/**
	 * 强制显示表情部分
	 */
	public void showEmojiLyt() {

		// Shows the emoji panel only while the edit dialog is open, resizing it first from the
		// current block height.
		try {

			if (editLytDialog != null && editLytDialog.isShowing()) {

				refreshEmojiLyt();
				emojiLyt.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}

	private void onMyKeyboardShow(int heightDifference) {

		try {

			// The reported height is raised to at least 40 percent of screen width, 432 px on a
			// 1080 px screen, before it is saved or used.
			heightDifference = Math.max(heightDifference,
					(int) (0.40f * screenWidth));

			// The keyboard height is saved so later dialogs can size their panel before a keyboard
			// report arrives.
			ParamsUtil.setKeyBoardHeight(mCommunityActivity, heightDifference);
			int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(
					mCommunityActivity, screenWidth);
			// Example: a 700 px keyboard with 100 px stored as the hidden height and no extra
			// length gives a 600 px block; a 300 px report is first raised to 432, giving 332.
			keyBoardBlockH = heightDifference - keyBoardHideH
					+ softInputExtraLengthOfXiaomi;

			if (editLytDialog != null && editLytDialog.isShowing()) {

				// 刷新需要挡住键盘部分的布局
				ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt
						.getLayoutParams();
				emojiLytParams.height = keyBoardBlockH;
				emojiLyt.setLayoutParams(emojiLytParams);
			}
		} catch (Exception e) {

		}
	}

	private void onMyKeyboardHide(int heightDifference) {

		// The reported difference is saved as the height that remains when the keyboard is hidden;
		// onMyKeyboardShow subtracts it later.
		try {
			// 高度差等于键盘隐藏后无功能部分高度值
			ParamsUtil.setKeyBoardHideHeight(mCommunityActivity,
					heightDifference);

			if (editLytDialog != null && editLytDialog.isShowing()) {

				// A visible emoji panel means the keyboard closed because the panel was chosen, so
				// the dialog stays open.
				if (emojiLyt.getVisibility() == View.VISIBLE) {
					// 表情（或更多）布局存在，说明是从点+，点表情导致键盘隐藏
				} else {

					// 键盘弹起马上又要消失，不允许
					if (System.currentTimeMillis() - onKeyboardShowTs <= 500) {
						// A hide report within 500 ms of the last show report is ignored, so the
						// dialog does not close as the keyboard settles.
						return;
					}
					// Otherwise a hidden keyboard closes the whole edit dialog.
					editLytDialog.dismiss();
				}
			}
		} catch (Exception e) {

		}
	}  //正文字体大小
	

	/**
	 * Installed by showReplyDialog on the activity's keyboard observer; it routes both reports to
	 * onMyKeyboardShow or onMyKeyboardHide.
	 */
	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

		@Override
		public void onKeyboardShow(int h) {
			// The show time is recorded before handling, so onMyKeyboardHide can ignore a hide
			// that follows right after.
			onKeyboardShowTs = System.currentTimeMillis();
			onMyKeyboardShow(h);
		}

		@Override
		public void onKeyboardHide(int h) {
			// A hide report larger than a quarter of screen width, 270 px at 1080, is still
			// treated as a visible keyboard.
			if(h > (int)(screenWidth*0.25f)) {
				onMyKeyboardShow(h);  //高度差仍较大时按键盘弹起处理
			} else {
				onMyKeyboardHide(h);
			}
		}

	}
	
	//换行数达到上限时拦截回车
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		/**
		 * Maximum number of line breaks allowed; showReplyDialog passes 4.
		 */
		private int maxEnterCount;
		private EditText mEditText;
		
		MyOnEditorActionListener(EditText mEditText,int maxEnterCount) {
			this.mEditText = mEditText;
			this.maxEnterCount = maxEnterCount;
		}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean consumed = false;
			
			String noteStr = mEditText.getText().toString();
			
			// Only a hardware-style Enter event is checked; a null event, as some editor actions
			// send, is never consumed.
			if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				int enterCount = StringUtil.containEnterCount(noteStr);
				// Returning true swallows the Enter once the text already holds maxEnterCount
				// breaks, so a fifth line cannot start.
				if(enterCount >= maxEnterCount) {
					consumed = true;
				}
			}
			return consumed;
		}
	}
	
	/**
	 * Keeps the typed reply as a draft on the comment at pos, so reopening the edit dialog for
	 * that comment restores the text.
	 */
	private class EditChangedListener implements TextWatcher {
		int pos;
		
		private EditChangedListener(int pos) {
			this.pos = pos;
		}
			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

			// The equals check skips writing when the draft is unchanged.
			if(!mData.get(pos).getMyReplyInfo().equals(s.toString())) {
				mData.get(pos).setMyReplyInfo(s.toString());
			}
		}
	}
	
	/**
	 * Inserts a picked emoji at the cursor of the current edit box and records it as the latest
	 * choice for this account.
	 */
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {

		@Override
		public void click(String info) {
			
			int start =0,end=0;
			try {
				start = mEditDiscussText.getSelectionStart();
				end = mEditDiscussText.getSelectionEnd();
				Editable edit = mEditDiscussText.getEditableText();
				// A cursor before 0 or at the end appends; with no selection the emoji goes in at
				// the cursor.
				if(start < 0 || start >= edit.length()){
					edit.append(info);
				}else{
					if(start == end){
						edit.insert(start, info);
					}else{
						edit.replace(start, end, info);
						// A selection is replaced and the cursor moved past the inserted emoji.
						mEditDiscussText.setSelection(start+info.length());
					}
				}
				// The latest emoji is saved only after a successful insert, because an exception
				// skips this line.
				EmojiUtil.setLatestClickEmoji(mCommunityActivity, myPhoneStr, info);
			}catch (Exception e) {

			}
		}	
	}
	
		
	/**弹起评论*/
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showReplyDialog(int position, boolean showEmoji) {
		
		// Opens the bottom edit dialog for replying to the comment at position. If an edit dialog
		// already shows, it only switches to the emoji panel when asked and returns without
		// reading position. Otherwise it builds the layout, restores the draft, shows the dialog
		// and opens the keyboard 300 ms later unless the emoji panel comes first.
		try {
			
			// The keyboard listener is installed on every call, even when the method returns
			// early.
			mCommunityActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
			if(editLytDialog != null && editLytDialog.isShowing()) {
				if(showEmoji) {
					refreshEmojiLyt();
					emojiLyt.setVisibility(View.VISIBLE);
					hideSoftInput();
				}
				return;
			}
			editFlag = 1;
			DiscussItemInfo mDiscussItemInfo = mData.get(position);
			View mView = null;
			MyBottomLytListener listener = new MyBottomLytListener();
			int submitL,submitP,topBtnL,topBtnM,topBtnP,submitTopInset,submitBottomInset,
							emojiBtnL,emojiBtnP,btnMB,hideImgPW,hideImgPH;
			mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.edit_bottom_dialog, null); //获得自定义布局
			LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_bottom_edit_lyt);
			String content = mDiscussItemInfo.getDiscussContent();
			String imgUrl = mDiscussItemInfo.getDiscussImgUrl();
			TextView title = (TextView)editLyt.findViewById(R.id.dialog_bottom_title_txt);
			ImageView titleImgVw = (ImageView)editLyt.findViewById(R.id.dialog_bottom_title_imgvw);
			if(!imgUrl.isEmpty()){
				// 图片文件名以 _宽_高.扩展名 结尾
				String imgUrlSplit[] = imgUrl.split("/");
				String imgName = imgUrlSplit[imgUrlSplit.length-1];
				String[] imgNameSplit = imgName.split("_");
				int l = imgNameSplit.length;
				// Sized like the reply list header: on a 1080 px screen a 640 × 480 image scales
				// by 270 / 640 to 270 × 202.
				int imgW = Integer.parseInt(imgNameSplit[l-2]);
				int imgH = Integer.parseInt(imgNameSplit[l-1].split("\\.")[0]);
				int longL = Math.max(imgW, imgH);			//图片长边
				float rate = screenWidth * 0.25f / longL;	//长边缩放到画面宽度的1/4
				ViewGroup.MarginLayoutParams discussImgParams = (ViewGroup.MarginLayoutParams) titleImgVw.getLayoutParams();

				discussImgParams.width = (int)(imgW * rate);
				discussImgParams.height = (int)(imgH * rate);
				
				discussImgParams.setMargins(0, (int) (screenWidth * 0.06f), 0, 0);
				titleImgVw.setLayoutParams(discussImgParams);
				Bitmap imgFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".discussImg" + imgName);	
				if(imgFromCache != null){
					
					titleImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth));
					titleImgVw.setVisibility(ImageView.VISIBLE);
				}
			}
			if(!content.isEmpty()){
				int titlePW = (int)(screenWidth * 0.15f);
				title.setTextColor(0xff333333);
				title.setGravity(Gravity.LEFT);
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.END);
				// The title sits 3 percent of width below a visible image, or 6 percent below the
				// top when no image shows.
				title.setPadding(
						titlePW, 
						titleImgVw.getVisibility() == View.VISIBLE ? (int)(screenWidth * 0.03f) : (int)(screenWidth * 0.06f),
						titlePW, 0);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
				title.setVisibility(TextView.VISIBLE);
				title.setText(mDiscussItemInfo.getDiscussContent());
			}else {
				title.setVisibility(TextView.GONE);
			}
			String locationDesc = mDiscussItemInfo.getLocationDesc();
			LinearLayout locationLyt = (LinearLayout)editLyt.findViewById(R.id.dialog_bottom_title_location_lyt);
			if(!locationDesc.isEmpty()){
				ImageView locationIcon = (ImageView)locationLyt.findViewById(R.id.dialog_bottom_title_location_icon);
				TextView locationTxt = (TextView)locationLyt.findViewById(R.id.dialog_bottom_title_location_txt);
				ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
				// The location row sits closer to a comment title than to the top when no title
				// shows.
				locationLytParams.setMargins(0, content.isEmpty()? (int)(screenWidth * 0.06f) : (int) (screenWidth * 0.03f), 0, 0);
				locationLyt.setLayoutParams(locationLytParams);
				int locationInfoIconL = (int) (screenWidth * 0.04f);
				ViewGroup.MarginLayoutParams locationInfoIconParams = (ViewGroup.MarginLayoutParams) locationIcon.getLayoutParams();
				locationInfoIconParams.width = locationInfoIconL;
				locationInfoIconParams.height = locationInfoIconL;
				locationInfoIconParams.setMargins(0, 0, (int) (screenWidth * 0.01f), 0);
				locationIcon.setLayoutParams(locationInfoIconParams);
				locationIcon.setAlpha(0.8f);
				int locationInfotxtPH = (int) (screenWidth * 0.005f);
				locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);	//设置大小
				locationTxt.setEllipsize(TextUtils.TruncateAt.END);
				locationTxt.setPadding(0, locationInfotxtPH, 0, locationInfotxtPH);
				locationTxt.setMaxWidth((int)(screenWidth * 0.6f));
				locationTxt.setText(locationDesc);
				locationLyt.setVisibility(LinearLayout.VISIBLE);
			}else {
				locationLyt.setVisibility(LinearLayout.GONE);
			}
			LinearLayout editContainer = (LinearLayout)editLyt.findViewById(R.id.dialog_bottom_edit_container);
			ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams)editContainer.getLayoutParams();
			editContainerParams.setMargins((int)(screenWidth * 0.02f), (int)(screenWidth * 0.04f), 0, (int) (screenWidth * 0.05f));  //调整输入层位置
			editContainer.setLayoutParams(editContainerParams);
			emojiBtnL = (int)(screenWidth * 0.09f);
			emojiBtnP = (int) (screenWidth * 0.022f);
			btnMB = (int) (screenWidth * 0.05f);
			ImageButton emojiBtn = (ImageButton)editContainer.findViewById(R.id.dialog_bottom_emoji_btn);
			ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams)emojiBtn.getLayoutParams();
			emojiBtnParams.width = emojiBtnL;
			emojiBtnParams.height = emojiBtnL;
			emojiBtnParams.setMargins(
					(int)(screenWidth * 0.015f), 
					0,
					(int)(screenWidth * 0.015f),
					btnMB);
			emojiBtn.setLayoutParams(emojiBtnParams);
			emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
			emojiBtn.setOnClickListener(listener);
			mEditDiscussText = (EditText)editContainer.findViewById(R.id.dialog_bottom_edittxt);
			int mEditTextP = (int)(screenWidth*0.03f);
			ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
			mEditDiscussTextParams.width = (int)(screenWidth * 0.72f);
			mEditDiscussTextParams.height = (int)(screenWidth * 0.30f);
			mEditDiscussTextParams.setMargins(0, 0, 0, 0);
			mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
			mEditDiscussText.setPadding((int)(screenWidth*0.033f), mEditTextP, (int)(screenWidth*0.05f), mEditTextP);
			mEditDiscussText.setLineSpacing(screenWidth * 0.01f, 1.0f);
			mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
			submitDiscussBtn = (ImageButton)editContainer.findViewById(R.id.dialog_bottom_edittxt_send);
			// The send button is 7.3 percent of width plus 20 px, 93 px on a 1080 px screen.
			submitL = (int) (screenWidth * 0.068f) + 20;
			submitP = (int) (screenWidth * 0.026f);
			ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
			submitDiscussBtnParams.width = submitL;
			submitDiscussBtnParams.height = submitL;
			submitDiscussBtnParams.setMargins((int)(screenWidth * 0.023f),
					0, 
					0,
					btnMB);
			
			submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
			submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
			submitTopInset = (int) (screenWidth * 0.045f);
			submitBottomInset = (int) (screenWidth * 0.03f);
			submitDiscussBtn.setAlpha(0.9f);
			// The saved draft is restored and the cursor placed at its end.
			mEditDiscussText.setText(mDiscussItemInfo.getMyReplyInfo());
			mEditDiscussText.setSelection(mDiscussItemInfo.getMyReplyInfo().length());
			String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, mDiscussItemInfo.getPhone());
			if(localRemark.isEmpty()) {
				localRemark = mDiscussItemInfo.getNickName();
			}
			// The hint names the comment's writer, preferring the viewer's local remark.
			mEditDiscussText.setHint("回复 " + localRemark);
			// Each call inflates a new EditText, so these listeners never stack on one view.
			mEditDiscussText.addTextChangedListener(new EditChangedListener(position));
			mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,4));
			mEditDiscussText.setOnClickListener(listener);
			
			mView.setBackgroundResource(R.drawable.discuss_bottom_bg);
			emojiLyt = (LinearLayout)mView.findViewById(R.id.dialog_bottom_emoji_lyt);
			ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
			// The panel takes the current keyboard block height; keyboard reports later resize it
			// while the dialog shows.
			emojiLytParams.height = keyBoardBlockH;
			emojiLyt.setLayoutParams(emojiLytParams);
			hideImgPW = (int) (screenWidth * 0.03f);
			hideImgPH = (int) (screenWidth * 0.025f);
			RelativeLayout emojkiTopLyt = (RelativeLayout) emojiLyt.findViewById(R.id.dialog_bottom_emoji_top_lyt);
			ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
			emojkiTopLytParams.topMargin = (int) (screenWidth * 0.00f);
			emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.035f);
			emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
			ImageView hideImg = (ImageView)emojkiTopLyt.findViewById(R.id.dialog_bottom_emoji_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
			hideImgParams.height = (int) (screenWidth * 0.07f);
			hideImgParams.width = (int) (screenWidth * 0.12f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			hideImg.setOnClickListener(listener);
			topBtnL = (int) (screenWidth * 0.10f);
			topBtnM = (int) (screenWidth * 0.30f);
			topBtnP = (int) (screenWidth * 0.02f);
			ImageButton softInputBtn = (ImageButton)emojkiTopLyt.findViewById(R.id.dialog_bottom_soft_input_btn);
			ImageButton deleteEmojiBtn = (ImageButton)emojkiTopLyt.findViewById(R.id.dialog_bottom_delete_word_btn);
			softInputBtn.setOnClickListener(listener);
			deleteEmojiBtn.setOnClickListener(listener);
			ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
			deleteEmojiBtnParams.width = topBtnL;
			deleteEmojiBtnParams.height = topBtnL;
			deleteEmojiBtnParams.rightMargin = topBtnM;
			deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
			ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
			softInputBtnParams.width = topBtnL;
			softInputBtnParams.height = topBtnL;
			softInputBtnParams.leftMargin = topBtnM;
			softInputBtn.setLayoutParams(softInputBtnParams);
			softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mCommunityActivity));
			deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mCommunityActivity));
			softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
			deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
			softInputBtn.setAlpha(0.62f);
			deleteEmojiBtn.setAlpha(0.5f);
			int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.135f);
			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout)emojiLyt.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
			// On devices where PhoneSystemUtil says the bottom must be filled, the emoji list
			// moves up by the navigation bar height.
			if(PhoneSystemUtil.needFillBottomLyt(mCommunityActivity, screenWidth)) {
				ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
				mainLytParams.bottomMargin = mCommunityActivity.navigationBarH;
				emojiPullLyt.setLayoutParams(mainLytParams);
			}
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
			ListView emojiListVw = (ListView)emojiPullLyt.findViewById(R.id.dialog_bottom_emoji_listview);
			ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
			// Emoji rows are built for this account, so its recent choices come first.
			ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mCommunityActivity, myPhoneStr);
			SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData,mCommunityActivity);
			myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
			emojiListVw.setAdapter(myEmojiViewAdapter);
			emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
			emojiListVw.setDividerHeight(0);
			
			// Asked to open on emojis, the panel shows before the dialog does and the keyboard
			// stays closed.
			if(showEmoji){
				emojiLyt.setVisibility(View.VISIBLE);
			}
			editLytDialog = new Dialog(mCommunityActivity,R.style.bottom_dialog);					//创建对话框				
			
			editLytDialog.setContentView(mView);							//为对话框设置内容
			editLytDialog.setCanceledOnTouchOutside(true);
			editLytDialog.setCancelable(true);
			editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
			editLytDialog.show();	

			// The window is saved so hideSoftInput can take its token later.
			editWindow = editLytDialog.getWindow();
			WindowManager.LayoutParams lp = editWindow.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
			editWindow.setAttributes(lp);
			// The send listener gets the live dialog, so a successful send can close it.
			submitDiscussBtn.setOnClickListener(new SendReplyListener(editLytDialog,mEditDiscussText,mDiscussItemInfo.getDiscussId(),position));
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				try {
					editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					editWindow.setStatusBarColor(Color.TRANSPARENT);
					editWindow.getDecorView().setSystemUiVisibility(
			                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
			                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
			                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			                   );
					editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
				} catch (Exception e) {
				}
			}
			// ADJUST_PAN moves the window up with the keyboard instead of resizing it.
			editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			editWindow.setWindowAnimations(R.style.dialogWindowAnim3);//设置窗口弹出动画
			// Focus is requested at once; the keyboard opens after a delay.
			mEditDiscussText.requestFocus();
			
			class MyRunnable implements Runnable {
				boolean showEmoji = false;
				
				MyRunnable(boolean showEmoji) {
					this.showEmoji = showEmoji;
				}
				
				@Override
				public void run() {
					if(!showEmoji) {
						InputMethodManager inputManager = (InputMethodManager)mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			};
			
			// The 300 ms delay gives the dialog time to attach before showSoftInput is called.
			mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);
			
		} catch (Exception e) {
		}
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showReplyReplicationDialog(String replyPhone,String replyName,String replyContent,int originalDiscussId,int originalDiscussPos,boolean showEmojiFirst) {

        try {

            if (editLytDialog!=null&&editLytDialog.isShowing()) {

                if (showEmojiFirst) {

                    refreshEmojiLyt();

                    emojiLyt.setVisibility(View.VISIBLE);

                    hideSoftInput();

                }

                return;

            }

            // Marks this dialog as the reply-to-reply kind.
            editFlag = 2;

            MyBottomLytListener listener = new MyBottomLytListener();

            View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.edit_bottom_dialog,null);
            LinearLayout editLyt = mView.findViewById(R.id.dialog_bottom_edit_lyt);

            int titlePW = (int) (screenWidth*0.12f);
            TextView title = editLyt.findViewById(R.id.dialog_bottom_title_txt);
            title.setTextColor(0xFF333333);
            title.setGravity(Gravity.LEFT);
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setPadding(titlePW, (int) (screenWidth*0.10f), titlePW, (int) (screenWidth*0.06f));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);
            title.setVisibility(View.VISIBLE);
            title.setText(replyContent);

            LinearLayout editContainer = editLyt.findViewById(R.id.dialog_bottom_edit_container);
            ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer.getLayoutParams();
            // The top margin is zero because the title here carries its own 6 percent bottom
            // padding.
            editContainerParams.setMargins((int) (screenWidth*0.02f), (int) (screenWidth*0.0f), 0, (int) (screenWidth*0.05f));
            editContainer.setLayoutParams(editContainerParams);

            int emojiBtnL = (int) (screenWidth*0.09f);
            int emojiBtnP = (int) (screenWidth*0.022f);
            int btnMB = (int) (screenWidth*0.05f);
            ImageButton emojiBtn = editContainer.findViewById(R.id.dialog_bottom_emoji_btn);
            ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
            emojiBtnParams.width = emojiBtnL;
            emojiBtnParams.height = emojiBtnL;
            emojiBtnParams.setMargins((int) (screenWidth*0.015f), 0, (int) (screenWidth*0.015f), btnMB);
            emojiBtn.setLayoutParams(emojiBtnParams);
            emojiBtn.setPadding(emojiBtnP,emojiBtnP,emojiBtnP,emojiBtnP);
            emojiBtn.setOnClickListener(listener);

            mEditDiscussText =  editContainer.findViewById(R.id.dialog_bottom_edittxt);
            int mEditTextP = (int) (screenWidth*0.03f);
            ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
            mEditDiscussTextParams.width = (int) (screenWidth*0.72f);
            mEditDiscussTextParams.height = (int) (screenWidth*0.30f);
            mEditDiscussTextParams.setMargins(0, 0, 0, 0);
            mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
            mEditDiscussText.setPadding((int) (screenWidth*0.033f),mEditTextP,(int) (screenWidth*0.05f),mEditTextP);
            mEditDiscussText.setLineSpacing(screenWidth*0.01f, 1.0f);
            mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);


            submitDiscussBtn =  editContainer.findViewById(R.id.dialog_bottom_edittxt_send);
            int submitL = (int) (screenWidth*0.068f)+20;
            int submitP = (int) (screenWidth*0.026f);
            ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
            submitDiscussBtnParams.width = submitL;
            submitDiscussBtnParams.height = submitL;
            submitDiscussBtnParams.setMargins((int) (screenWidth*0.023f), 0, 0, btnMB);
            submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
            submitDiscussBtn.setPadding(submitP,submitP,submitP,submitP);
            submitDiscussBtn.setAlpha(0.9f);


            // The hint prefers the viewer's local remark for the replied user and falls back to
            // the name given.
            String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,myPhoneStr,replyPhone);

            if (localRemark.isEmpty()) {

                localRemark = replyName;

            }

            mEditDiscussText.setHint("回复 "+localRemark);
            mEditDiscussText.setOnClickListener(listener);


            mView.setBackgroundResource(R.drawable.discuss_bottom_bg);

            emojiLyt = mView.findViewById(R.id.dialog_bottom_emoji_lyt);
            ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
            emojiLytParams.height = keyBoardBlockH;
            emojiLyt.setLayoutParams(emojiLytParams);

            int hideImgPW = (int) (screenWidth*0.03f);
            int hideImgPH = (int) (screenWidth*0.025f);
            RelativeLayout emojkiTopLyt = emojiLyt.findViewById(R.id.dialog_bottom_emoji_top_lyt);
            ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
            emojkiTopLytParams.topMargin = (int) (screenWidth*0.0f);
            emojkiTopLytParams.bottomMargin = (int) (screenWidth*0.035f);
            emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
            ImageView hideImg = emojkiTopLyt.findViewById(R.id.dialog_bottom_emoji_hide_btn);
            ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
            hideImgParams.height = (int) (screenWidth*0.07f);
            hideImgParams.width = (int) (screenWidth*0.12f);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(hideImgPW,hideImgPH,hideImgPW,hideImgPH);
            hideImg.setOnClickListener(listener);


            int topBtnL = (int) (screenWidth*0.1f);
            int topBtnM = (int) (screenWidth*0.3f);
            int topBtnP = (int) (screenWidth*0.02f);
            ImageButton softInputBtn = emojkiTopLyt.findViewById(R.id.dialog_bottom_soft_input_btn);
            ImageButton deleteEmojiBtn = emojkiTopLyt.findViewById(R.id.dialog_bottom_delete_word_btn);
            softInputBtn.setOnClickListener(listener);
            deleteEmojiBtn.setOnClickListener(listener);
            ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
            deleteEmojiBtnParams.width = topBtnL;
            deleteEmojiBtnParams.height = topBtnL;
            deleteEmojiBtnParams.rightMargin = topBtnM;
            deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
            ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
            softInputBtnParams.width = topBtnL;
            softInputBtnParams.height = topBtnL;
            softInputBtnParams.leftMargin = topBtnM;
            softInputBtn.setLayoutParams(softInputBtnParams);
            softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mCommunityActivity));
            deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mCommunityActivity));
            softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
            softInputBtn.setAlpha(0.62f);
            deleteEmojiBtn.setAlpha(0.5f);


            int emojiPullLytH = keyBoardBlockH-(int)(screenWidth*0.135f);

            PullRefreshLinearLayout emojiPullLyt = emojiLyt.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
            if (PhoneSystemUtil.needFillBottomLyt(mCommunityActivity,screenWidth)) {

                ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
                mainLytParams.bottomMargin = mCommunityActivity.navigationBarH;
                emojiPullLyt.setLayoutParams(mainLytParams);

            }

            emojiPullLyt.setHeadMode(5,screenWidth,emojiPullLytH);


            ListView emojiListVw = emojiPullLyt.findViewById(R.id.dialog_bottom_emoji_listview);
            ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
            emojiListVwParams.height = emojiPullLytH;
            emojiListVw.setLayoutParams(emojiListVwParams);

            ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mCommunityActivity,myPhoneStr);

            SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData,mCommunityActivity);

            myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());

            emojiListVw.setAdapter(myEmojiViewAdapter);
            emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
            emojiListVw.setDividerHeight(0);

            if (showEmojiFirst) {

                emojiLyt.setVisibility(View.VISIBLE);

            }

            editLytDialog = new Dialog(mCommunityActivity,R.style.bottom_dialog);

            editLytDialog.setContentView(mView);
            editLytDialog.setCanceledOnTouchOutside(true);
            editLytDialog.setCancelable(true);

            editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

            editLytDialog.show();

            editWindow = editLytDialog.getWindow();

            WindowManager.LayoutParams lp = editWindow.getAttributes();
            lp.width = screenWidth;
            lp.gravity = Gravity.BOTTOM;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            editWindow.setAttributes(lp);



            // The parent comment's id and position go with the send, so success reopens that
            // comment's reply list.
            submitDiscussBtn.setOnClickListener(new SendReplyReplicationListener(editLytDialog,mEditDiscussText,originalDiscussId,originalDiscussPos,replyPhone));



            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {

                try {
                    editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    editWindow.setStatusBarColor(Color.TRANSPARENT);
                    editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                    editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                } catch (Exception e) {

                }

            }


            editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);



            editWindow.setWindowAnimations(R.style.dialogWindowAnim3);

            mEditDiscussText.requestFocus();


            // Opens the soft keyboard after the dialog has settled, unless the emoji panel is shown first
            class MyRunnable implements Runnable {

                boolean showEmoji;

                MyRunnable (boolean showEmoji1) {

                    showEmoji = showEmoji1;

                }

                public void run() {

                    if (!showEmoji) {

                        InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEditDiscussText, InputMethodManager.SHOW_IMPLICIT);

                    }

                }

            };

            // Same delayed keyboard opening as showReplyDialog, skipped when the emoji panel opens
            // first.
            mEditDiscussText.postDelayed(new MyRunnable(showEmojiFirst),300);



        } catch (Exception e) {


        }

    }

    /**
     * Maps the codes from runSendReply to UI: success, wait and retry, forbidden, failure,
     * duplicate content, word limit. Only MSG_REPLY_SUCCESS changes data or closes the dialog.
     */
    private void handleReply(Dialog mDialog,int pos,Message msg,boolean changeData) {

        switch (msg.what) {

            case MSG_REPLY_SUCCESS:

                try {

                    // arg1 carries the post's new comment count from the server.
                    int count = msg.arg1;

                    imgInfoData.setDiscussCount(count);

                    discussCountTxt.setText(NumUtil.transferToWan(count,false));

                    MyToastUtil.showToast(mCommunityActivity,"发送成功",screenWidth);


                    // The edit dialog closes only on success; every failure below leaves it open
                    // with the text intact.
                    mDialog.dismiss();

                    // Both send paths pass true, reopening the reply list for the parent comment
                    // so the new reply is visible.
                    if (changeData) {

                        showReplyListDialog(pos);

                    }

                    if (mRefreshDiscuss!=null) {

                        mRefreshDiscuss.refresh();

                    }

                } catch (Exception e) {

                }

            break;

            case MSG_REPLY_TOO_FAST:

                MyToastUtil.showToast(mCommunityActivity,"请您稍后再回复",screenWidth);

            break;

            case MSG_REPLY_FORBIDDEN:

                MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.forbidden),screenWidth);

            break;

            case MSG_REPLY_FAILED:

                MyToastUtil.showToast(mCommunityActivity,"回复发送失败",screenWidth);

            break;

            case MSG_REPLY_DUPLICATE:

                MyToastUtil.showToast(mCommunityActivity,"不要重复评论相同内容哦",screenWidth);

            break;

            case MSG_SEND_LIMITED_WORDS:

                MyToastUtil.showToast(mCommunityActivity,mCommunityActivity.getString(R.string.limited_words),screenWidth);

            break;

        }

    }

    /**
     * Sends one reply and reports the outcome only through mHandler, as the MSG_REPLY_* codes with
     * the new count in arg1 for MSG_REPLY_SUCCESS. No views are touched here.
     */
    private void runSendReply(String replyContent,Handler mHandler,int originalImgId,String replyPhone) {

        String str = null;

        try {

            // The content is URL-encoded twice; for example "a b" becomes "a+b" and then "a%2Bb".
            // obphone is added only for a reply to a reply.
            String strUrl = "https://community-server.example/memory/discuss?phone="+myPhoneStr+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(myPhoneStr)+"&"+"img"+"="+imgName+"&"+"discuss"+"="+ URLEncoder.encode(URLEncoder.encode(replyContent,"UTF-8"),"UTF-8")+"&"+"flag"+"="+1+"&"+"id"+"="+originalImgId+(replyPhone.isEmpty()?"":"&obphone="+replyPhone);

            str = GetDataFromServer.getAesStringFromServer(strUrl);

            JSONObject mJSONObject = new JSONObject(str);

            mJSONObject = (JSONObject) mJSONObject.get("discuss");

            String status = mJSONObject.getString("status");

            // Success is matched with contains(), so any status holding "2100" counts. The other
            // codes are compared exactly, and anything unmatched falls through to MSG_REPLY_FAILED, the
            // generic failure toast.
            if (status.contains("2100")) {

                int count = mJSONObject.getInt("count");

                Message msg = new Message();
                msg.what = MSG_REPLY_SUCCESS;
                msg.arg1 = count;

                mHandler.sendMessage(msg);

            } else {

                if ("2104".equals(status)) {

                    mHandler.sendEmptyMessage(MSG_REPLY_TOO_FAST);

                } else if ("2110".equals(status)) {

                    mHandler.sendEmptyMessage(MSG_REPLY_FORBIDDEN);

                } else if ("2101".equals(status)) {

                    mHandler.sendEmptyMessage(MSG_REPLY_DUPLICATE);

                } else if ("2108".equals(status)) {

                    mHandler.sendEmptyMessage(MSG_SEND_LIMITED_WORDS);

                } else {

                    mHandler.sendEmptyMessage(MSG_REPLY_FAILED);

                }

            }

        } catch (Exception e) {

            mHandler.sendEmptyMessage(MSG_REPLY_FAILED);

        } finally {

            // The lock is cleared whether the request succeeds, is rejected or throws. A thrown
            // exception posts MSG_REPLY_FAILED, the generic failure toast.
            sendReplyLock = false;

        }

    }
	
	/**
	 * Lets location, big image and homepage actions slide the surrounding dialog out and back in;
	 * without it those animations are skipped.
	 */
	public void setDiscussDialogView(View mDiscussDialogView){
		disscussDialogView = mDiscussDialogView;
	}
	
	public void setVideoListener(DiscussDialog.VideoListener mVideoListener) {
		this.mVideoListener = mVideoListener;
	}
	
	/**
	 * Small confirmation dialog for deleting a comment, 60 percent of screen width. The confirm
	 * button starts DeleteDiscussRunnable only when the network is up and no other like or delete
	 * request holds isGettingInfoFromServer.
	 */
	private void showDeleteDialog(int discussID, int pos) {//删除评论的确认对话框
		View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_warning, null);
		int mImgVwMatginT = (int) (screenWidth * 0.045f);
		int mImgVwMatginB = (int) (screenWidth * 0.016f);
		int mImgVwL = (int) (screenWidth * 0.07f);
		ImageView mImgVw = (ImageView) mView.findViewById(R.id.film3_dialog_icon);
		ViewGroup.MarginLayoutParams mImgVwParams = (ViewGroup.MarginLayoutParams) mImgVw.getLayoutParams();
		mImgVwParams.width = mImgVwL;
		mImgVwParams.height = mImgVwL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);
		mImgVw.setImageResource(R.drawable.film3_dialog_icon3);
		
		float mTxtSize = screenWidth * 0.032f;
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText("删除这条评论吗");
		// In pixels, so the size is not scaled again by display density.
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		LinearLayout mTxt2 = (LinearLayout) mView.findViewById(R.id.film3_dialog_txtcontainer2);
		mTxt2.setVisibility(View.GONE);
		
		View mVwLine = mView.findViewById(R.id.film3_dialog_line);
		ViewGroup.MarginLayoutParams mVwLineParams = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();
		// A fixed 7 px line height, independent of screen width.
		mVwLineParams.height = 7;
		int mVwLineMarginT = (int) (screenWidth * 0.035f);
		mVwLineParams.setMargins(mImgVwMatginT, mVwLineMarginT, mImgVwMatginT, 0);
		mVwLine.setLayoutParams(mVwLineParams);
		
		int mBtnH = (int) (screenWidth * 0.1175f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		// The button spans the dialog width.
		LinearLayout.LayoutParams mBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mBtnH);
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
		mBtn.setTextColor(csl);
		mBtn.setText("删除");
		
		AlertDialog mDialog = new AlertDialog.Builder(mCommunityActivity).setView(mView).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (screenWidth * 0.6f);
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim2);
		
		class MyListener implements View.OnClickListener {
			AlertDialog mAD;
			int discussID;
			int position;
			
			MyListener(AlertDialog dialog, int id, int pos) {
				mAD = dialog;
				this.discussID = id;
				position = pos;
			}
			
			@Override
			public void onClick(View arg0) {
				if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					if (!isGettingInfoFromServer) {
						// The busy flag is set before the dialog closes and the worker starts;
						// runDeleteDiscuss clears it when done.
						isGettingInfoFromServer = true;
						mAD.dismiss();
						new Thread(new DeleteDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					}else {
						MyToastUtil.showToast(mCommunityActivity, "请稍等", screenWidth);
					}
				}else {
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		}
		mBtn.setOnClickListener(new MyListener(mDialog, discussID, pos));
	}
 	
	/**
	 * Opens the homepage dialog for an account. Video playback is paused first, and a remark
	 * change on the homepage redraws this list so remark names update.
	 */
	private void enterHomepage(String accountname, String nickname,boolean isPrivateFilm) {//进入个人主页
		try {
			if (mVideoListener!=null) {
				mVideoListener.pausePlaying();
			}
			// The third argument is not passed on, so both callers open the same dialog.
			MyUserInfo mMyUserInfo = new MyUserInfo(accountname, nickname);// 传递基本信息
			UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, mMyUserInfo);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			
			mUserHomepageDialog.setOuterNavigationBarColor(0xfff5f5f5);
			// Same rule as the chat dialog: for image type 31 the homepage dialog gets the current
			// flags minus SYSTEM_UI_FLAG_LIGHT_STATUS_BAR. Here it applies whether or not withImage is set.
			if (imgInfoData.getImgType()==31) {
				int statusBarColorSig = mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility();//检测沉浸式状态
				statusBarColorSig &= (~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//取反
				mUserHomepageDialog.setOriginalSystemUiVisibility(statusBarColorSig);
			}
			
			if(disscussDialogView!=null){
			}
			
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_DISCUSS_DIALOG);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Message codes: REFRESH_LISTVIEW redraws the list. REFRESH_LISTVIEW_DISCUSS_NOT_EXIST removes the
	 * row at arg1, reports the comment as already deleted and redraws. DELETE_DISCUSS_FAILED reports a
	 * failed delete. DELETE_DISCUSS_SUCCESSFULLY removes the row at arg2, takes the new comment count
	 * in arg1, updates the model and counter text, then redraws. HIDE_SOFT_INPUT hides the soft keyboard. Any exception is swallowed so a stale
	 * view cannot crash the handler.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {
		case REFRESH_LISTVIEW:
			try {
				notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case REFRESH_LISTVIEW_DISCUSS_NOT_EXIST:
			try {
				// arg1 is an int, so remove takes it as an index; the row must still be at the
				// position captured when the like started.
				mData.remove(msg.arg1);
				MyToastUtil.showToast(mCommunityActivity, "该评论已被删除", screenWidth);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case DELETE_DISCUSS_FAILED:
			MyToastUtil.showToast(mCommunityActivity, "删除评论失败", screenWidth);
			break;
		case DELETE_DISCUSS_SUCCESSFULLY:
			try {
				// As above, arg2 is removed by index and must still point at the deleted comment.
				mData.remove(msg.arg2);
				int count = msg.arg1;
				imgInfoData.setDiscussCount(count);
				discussCountTxt.setText(NumUtil.transferToWan(count, false));
				MyToastUtil.showToast(mCommunityActivity, "评论删除成功", screenWidth);
				notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		case HIDE_SOFT_INPUT://隐藏软键盘
			try {
				InputMethodManager imm = (InputMethodManager) mCommunityActivity.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the window passed to setMyWidow; without it the lookup throws and is
				// swallowed.
				imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
 	
	/**
	 * Redraws the list when a remark changes on a homepage, since rows read remarks on every bind.
	 */
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{

		@Override
		public void refresh(String remark) {
			notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Delete option of the comment long-click sheet; same network and busy-flag checks as the
	 * confirmation dialog, and the sheet closes only after the request starts.
	 */
	private class DeleteListener implements View.OnClickListener {
		private Dialog mDialog;
		private int discussID,position;

		DeleteListener(Dialog dialog, int discussID,int pos) {
			mDialog = dialog;
			this.discussID = discussID;
			position = pos;
		}

		@Override
		public void onClick(View arg0) {
			if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
				if (!isGettingInfoFromServer) {
					isGettingInfoFromServer = true;
					new Thread(new DeleteDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}else {
					MyToastUtil.showToast(mCommunityActivity, "请稍等", screenWidth);
				}
			}else {
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
			}
		}
	}
	
	/**
	 * Worker body for a comment delete; it assumes the adapter is still reachable when the thread
	 * runs.
	 */
	private static class DeleteDiscussRunnable implements Runnable{
		int discussID;int position;
		private WeakReference<DiscussAdapter> reference;
		
		DeleteDiscussRunnable(int id,int pos,DiscussAdapter mDiscussAdapter){
			this.discussID = id;this.position = pos;
			reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runDeleteDiscuss(discussID,position);
		}
	}
	
	/**
	 * Opens a chat with the comment's writer after a short vibration. If a chat dialog already
	 * shows, it is dismissed and the new one opens 288 ms later on myHanldler, so the two dialogs
	 * do not overlap.
	 */
	private class ChatListener implements View.OnClickListener{
		private DiscussItemInfo mDiscussItemInfo;
		ChatListener(DiscussItemInfo discussItemInfo){
			mDiscussItemInfo = discussItemInfo;
		}
		@Override
		public void onClick(View arg0) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if(mCommunityActivity.isChatDialogShowing()){
					ChatDialog mChatDialog = mCommunityActivity.getChatDialog(false);
					mChatDialog.dismissDialog();
					myHanldler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showChatDialog();
						}
					},288);
				}else {
					showChatDialog();
				}
				
			} catch (Exception e) {
			}
		}
		private void showChatDialog() {
			try {
				// The activity creates or reuses the chat dialog when asked with true.
				ChatDialog mChatDialog = mCommunityActivity.getChatDialog(true);
				MyUserInfo mMyUserInfo = new MyUserInfo(mDiscussItemInfo.getPhone(),
						mDiscussItemInfo.getNickName(), mDiscussItemInfo.getIconUrl(),mDiscussItemInfo.getIconName());
				// Only for image type 31 without an attached image, the chat dialog receives the
				// activity's current system UI flags with SYSTEM_UI_FLAG_LIGHT_STATUS_BAR cleared.
				if (imgInfoData.getImgType()==31 && !withImage) {
					int statusBarColorSig;
					statusBarColorSig = mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility();//检测沉浸式状态
					statusBarColorSig &= (~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//取反
					mChatDialog.setOriginalSystemUiVisibility(statusBarColorSig);
				}
				mChatDialog.showDialog(mMyUserInfo);
			} catch (Exception e) {
			}
		}
		
	}
	
	/**
	 * Copies comment text to the clipboard and closes the sheet; a failure shows a copy-failed
	 * toast and leaves the sheet open.
	 */
	private class CopyListener implements View.OnClickListener {
		private Dialog mDialog;
		private String discussContent;

		CopyListener(Dialog dialog, String discussContent) {
			mDialog = dialog;
			this.discussContent = discussContent;
		}

		@Override
		public void onClick(View arg0) {
			try {
				ClipboardManager cm = (ClipboardManager) mCommunityActivity.getApplicationContext()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData = ClipData.newPlainText("Label", discussContent);
				cm.setPrimaryClip(mClipData);
				MyToastUtil.showToast(mCommunityActivity, "评论复制成功", screenWidth);
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
			} catch (Exception e) {
				MyToastUtil.showToast(mCommunityActivity, "评论复制失败", screenWidth);
			}
		}
	}
	
	/**
	 * Worker body for removing a like; dispatches to runCancelLike.
	 */
	private static class CancelLikeDiscussRunnable implements Runnable{
		private int discussID,position;
		private WeakReference<DiscussAdapter> reference;
		
		CancelLikeDiscussRunnable(int id,int pos,DiscussAdapter mDiscussAdapter){
			this.discussID = id;
			this.position = pos;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runCancelLike(discussID,position);
		}
	}
	
	/**
	 * Worker body for deleting one reply; the list and index go to runDeleteReply unchanged.
	 */
	private static class DeleteReplyRunnable implements Runnable{
		private ArrayList<DiscussItemInfo> mReplyData;
		private int pos;
		private WeakReference<DiscussAdapter> reference;
		
		DeleteReplyRunnable(ArrayList<DiscussItemInfo> mData,int pos,DiscussAdapter mDiscussAdapter){
			mReplyData = mData;
			this.pos = pos;
			this.reference = new WeakReference<DiscussAdapter>(mDiscussAdapter);
		}
		
		@Override
		public void run() {
			reference.get().runDeleteReply(mReplyData,pos);
		}
	}

    /**
     * 定义控件集合，用来缓存控件
     */
    private final class MyDiscussHolder {
        //头像
        public ImageView iconImgVw;
        /**
         * Holder for a comment row, stored in the row's tag; getDiscussView recognizes reused
         * views by this type.
         */
        public TextView userNameTxt;
        public TextView timeTxt;
        public TextView contentTxt;
        public TextView authorFlagTxt;
        public TextView authorLikeFlagTxt;
        public LinearLayout discussImgLyt;
        public LinearLayout hintLyt;
        public ImageView discussImg;
        public View hintImg;
        public LinearLayout replyLyt;
        //为该帖子回复的btn
        public TextView replyDiscussBtn;
        //为该帖子上传图片的btn
        public TextView replyDiscussImgBtn;

        public ImageButton chatUsrBtn;
        public ImageButton likeBtn;
        public TextView likeCountTxt;
        public ImageView verifyImg;

        public LinearLayout locationLyt;
        public TextView locationTxt;
        public ImageView locationIcon;

        public LinearLayout allLyt;
        public View bottomView;
        /**
         * 回复评论
         */
        //回复文本以及相关
        public TextView replyUsrNameTxt;
        public TextView replyAuthorFlagTxt;
        public TextView replyContentTxt;
        public TextView replyTimeTxt;
        public TextView showMoreReplyTxt;

        /**
         * Set when the row is bound as the last position and cleared for middle rows; the
         * first-row branch leaves it unchanged.
         */
        public boolean isEnd=false;

        public int type=-1;
        /**
         * Cached like state: -1 unknown, 0 not liked, 1 liked; the sentinel forces the first bind
         * to set the icon.
         */
        public int ifILike=-1;
        /**
         * Id of the comment last bound into this holder; text, location and image are rebound only
         * when it changes.
         */
        public int discussID=-1;
        /**
         * Count last written to the like text; -1 forces the first write.
         */
        public int likeCount=-1;
        public int replyCount=-1;
    }

    /**
     * Long-press menu for a comment: up to five lines of its text, a copy option when it has text,
     * and delete for its writer or the post owner. It returns true so the press is not also
     * handled as a click.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class ItemLongListener implements View.OnLongClickListener{
        private int discussID;
        private String phoneWhoDiscuss;
        private int position;

        ItemLongListener(int dID,String phone,int pos){
            discussID=dID;
            phoneWhoDiscuss=phone;
            position=pos;
        }

        @Override
        public boolean onLongClick(View v) {
            // The item is read again at the captured position, so the menu shows its current text.
            DiscussItemInfo mDiscussItemInfo=mData.get(position);
            String discussContent=mDiscussItemInfo.getDiscussContent();
            LayoutInflater inflater = LayoutInflater.from(mCommunityActivity);
            View mView = inflater.inflate(R.layout.dialog_show_options,null, true);
            int containerMT=(int)(screenWidth*0.088f);
            int containerMB=(int)(screenWidth*0.1f);
            LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerMP = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerMP.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerMP);
            Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
            // One touch listener built for this sheet's dialog is attached to the root, container,
            // title and options.
            MyVwTouchListener touchListener=new MyVwTouchListener(mDialog, screenWidth);
            mView.setOnTouchListener(touchListener);
            container.setOnTouchListener(touchListener);
            container.setClickable(true);
            mView.setClickable(true);

            float txtSize;
            if(MyApplication.appTxtSize==1){
                txtSize=screenWidth*0.033f;
            }
            else if(MyApplication.appTxtSize==2){
                txtSize=screenWidth*0.035f;
            }
            else if(MyApplication.appTxtSize==3){
                txtSize=screenWidth*0.037f;
            }
            else{
                txtSize=screenWidth*0.038f;
            }
            int pad=(int)(screenWidth*0.045f);
            if(!discussContent.isEmpty()) {
                TextView title = new TextView(mCommunityActivity);
                float subTxtSize;
                if (MyApplication.appTxtSize == 1) {
                    subTxtSize = screenWidth * 0.031f;
                } else if (MyApplication.appTxtSize == 2) {
                    subTxtSize = screenWidth * 0.0335f;
                } else if (MyApplication.appTxtSize == 3) {
                    subTxtSize = screenWidth * 0.036f;
                } else {
                    subTxtSize = screenWidth * 0.038f;
                }
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTxtSize);

                int i = (int) (screenWidth * 0.04f);
                int i1 = (int) (screenWidth * 0.033f);
                int titleTxtMW = (int) (screenWidth * 0.18f);
                LinearLayout.LayoutParams titleTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                titleTxtParams.gravity = Gravity.CENTER_HORIZONTAL;
                titleTxtParams.setMargins(titleTxtMW, pad, titleTxtMW, (int) (screenWidth * 0.05f));
                title.setLayoutParams(titleTxtParams);
                title.setMaxLines(5);
                title.setEllipsize(TextUtils.TruncateAt.END);

                title.setGravity(Gravity.LEFT);
                title.setText(discussContent);
                title.setTextColor(Color.GRAY);
                title.setLineSpacing(screenWidth * 0.018f, 1.0f);
                title.setOnTouchListener(touchListener);
                title.setClickable(true);
                container.addView(title);
            }

            // Copy is offered only for comments with text, since an image-only comment has nothing
            // to copy.
            if(!discussContent.isEmpty()) {
                //添加复制评论文本
                TextView deleteTxt = new TextView(mCommunityActivity);
                deleteTxt.setTextColor(Color.parseColor("#333333"));
                deleteTxt.setPadding(0, pad, 0, pad);
                deleteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                deleteTxt.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                deleteTxt.setLayoutParams(deleteParams);
                deleteTxt.setText(mCommunityActivity.getString(R.string.copy_discuss));
                container.addView(deleteTxt);
                deleteTxt.setOnClickListener(new CopyListener(mDialog, mDiscussItemInfo.getDiscussContent()));
                deleteTxt.setAlpha(0.8f);
                deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                deleteTxt.setOnTouchListener(touchListener);
            }

            // The check uses the phone captured at bind time together with the post owner's phone.
            if(myPhoneStr.equals(phoneWhoDiscuss) || myPhoneStr.equals(imgInfoData.getPhone())) {
                //添加删除发帖文本
                TextView deleteTxt = new TextView(mCommunityActivity);
                ColorStateList csl = mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_discuss_delete_txt);
                deleteTxt.setTextColor(csl);
                deleteTxt.setPadding(0, pad, 0, pad);
                deleteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                deleteTxt.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                deleteTxt.setLayoutParams(deleteParams);
                deleteTxt.setText(mCommunityActivity.getString(R.string.delete_discuss));
                container.addView(deleteTxt);
                deleteTxt.setOnClickListener(new DeleteListener(mDialog, discussID, position));
                deleteTxt.setAlpha(0.8f);
                deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                deleteTxt.setOnTouchListener(touchListener);
            }

            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window w =mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width=(int)(screenWidth*1.0f);
            lp.gravity=Gravity.BOTTOM;
            w.setAttributes(lp);

            // setStatusBarColor needs API 21, which this check and @TargetApi guard.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // With the translucent navigation bar the container's bottom margin grows by
                    // the bar height so the options are not covered.
                    containerMP.setMargins(0,containerMT,0,navigationBarH+containerMB);
                    container.setLayoutParams(containerMP);
                }catch(Exception e){
                }
            }

            w.setWindowAnimations(R.style.dialogWindowAnim3);
            return true;
        }
    }

    /**
     * Opens a location after a short vibration. A POI id that the activity lists as recommended
     * opens its detail view with zero coordinates, an empty name and the id; anything else opens
     * the map dialog with the stored coordinates, name and address and slides the surrounding
     * dialog out.
     */
    private class LocationClickListener implements View.OnClickListener{
        DiscussItemInfo mDiscussItemInfo;

        LocationClickListener(DiscussItemInfo discussItemInfo){
            mDiscussItemInfo=discussItemInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mCommunityActivity).startVibrator();
                String poiIdGaode = mDiscussItemInfo.getPoiIdGaode();
                // An empty POI id always takes the map path.
                if(!poiIdGaode.isEmpty() && mCommunityActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                    ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mCommunityActivity);
                    mShowActivityAdressDetail.showDetail(0.0d, 0.0d, "", 0, poiIdGaode);
                }else {
                    DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mCommunityActivity);
                    SubViewDismissListener subViewDismissListener = new SubViewDismissListener();
                    // Dismissing the map slides the surrounding dialog back in.
                    mDestinationMapDialog.setDismissListener(subViewDismissListener);
                    mDestinationMapDialog.showDialog(mDiscussItemInfo.getLatitude(), mDiscussItemInfo.getLongitude(), 6, mDiscussItemInfo.getLocationDesc(), mDiscussItemInfo.getLocationAddr());

                    if (disscussDialogView != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(0);
                        disscussDialogView.startAnimation(mAnimLeftOut);
                    }
                }
            }catch(Exception e){

            }
        }
    }

    /**
     * 显示用户信息的dialog监听器
     */
    private class MyDialogIconOnClickListener implements View.OnClickListener{
        /**
         * Builds UsrInfoDialog for the stored user with province and city; entering the homepage
         * from it passes false as the third value.
         */
        private DiscussItemInfo mDiscussItemInfo;

        MyDialogIconOnClickListener(DiscussItemInfo imgViewInfo) {
            mDiscussItemInfo = imgViewInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity, mDiscussItemInfo.getPhone(), 8, "", 0);
                mUsrInfoDialog.setProvinceAndCity(mDiscussItemInfo.getProvince(), mDiscussItemInfo.getCity());
                mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mDiscussItemInfo, false));
                mUsrInfoDialog.setOuterNavigationBarColor(0xfff5f5f5);
                mUsrInfoDialog.showDialog();
            }catch(Exception e){}
        }
    }

    /**
     * Worker body for adding a like; dispatches to runLikeDiscuss.
     */
    private static class LikeDiscussRunnable implements Runnable{
        private int discussID;
        private int position;
        private WeakReference<DiscussAdapter> reference;

        LikeDiscussRunnable(int discussId,int pos,DiscussAdapter adapter){
            discussID=discussId;
            position=pos;
            reference=new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runLikeDiscuss(discussID,position);
        }
    }

    /**
     * Handles the edit dialog's bottom controls by view id; errors are swallowed so a tap after
     * the dialog changes does nothing.
     */
    private class MyBottomLytListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    //打开表情编辑
                    case R.id.dialog_bottom_emoji_btn:
                        // With the edit dialog showing this only switches to the emoji panel and
                        // hides the keyboard; the -1 position is not read because showReplyDialog
                        // returns before using it.
                        showReplyDialog(-1,true);
                        break;

                    case R.id.dialog_bottom_edittxt:
                        // Tapping the text box hides the emoji panel and lets the keyboard take
                        // its place; INVISIBLE keeps the panel's height.
                        emojiLyt.setVisibility(View.INVISIBLE);
                        break;
                    //隐藏表情并切换软键盘
                    case R.id.dialog_bottom_soft_input_btn:
                        emojiLyt.setVisibility(View.INVISIBLE);
                        // The keyboard toggle is posted so it runs after the panel change has been
                        // applied.
                        mEditDiscussText.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager mInputMethodManager = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        });
                        break;

                    //隐藏表情编辑
                    case R.id.dialog_bottom_emoji_hide_btn:
                        // The hide button closes the whole edit dialog, not just the emoji panel.
                        if (editLytDialog != null) {
                            if (editLytDialog.isShowing()) {
                                editLytDialog.dismiss();
                            }
                        }
                        break;

                    case R.id.dialog_bottom_delete_word_btn:
                        // Deletes one character as a DEL key press would.
                        deleteEdittingChar();
                        break;

                    default:
                        break;
                }
            }catch(Exception e){}
        }
    }

    /**
     * Passed to UsrInfoDialog so its homepage button calls enterHomepage with the stored user and
     * flag.
     */
    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
        DiscussItemInfo discussInfo;
        boolean leftout;

        MyEnterHomePageDialogListener(DiscussItemInfo discussItemInfo,boolean flag){
            discussInfo=discussItemInfo;
            leftout=flag;
        }

        @Override
        public void enter() {
            enterHomepage(discussInfo.getPhone(), discussInfo.getNickName(),leftout);
        }
    }

    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener{
        @Override
        public void dismiss() {
            // Releases the lock so the next image tap can open a viewer.
            openImgLock=false;
        }

        @Override
        public void notifyData() {
            // Redraws the list when the viewer reports a data change.
            notifyDataSetChanged();
        }
    }

	/**
	 * Likes or unlikes a comment. The choice follows the item's current state in mData, not the
	 * state at bind time.
	 */
	private class MyLikeListener implements View.OnClickListener{
		
		private int discussID;
		private int position;
		
		MyLikeListener(int discussID, int position){
			this.discussID=discussID;
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			/*同步锁，防止连续点击点赞键抢资源*/
			if(!isGettingInfoFromServer){
                // The busy flag is taken before the network check and released at once when the
                // network is down, so only a started request holds it.
                isGettingInfoFromServer = true;
                new VibratorUtil(mCommunityActivity).startVibrator();
               boolean isNetworkAvailable = MyNetWorkUtil.isNetworkAvailable(mCommunityActivity);
				if(isNetworkAvailable){
					// Already liked starts an unlike; otherwise a like.
					if(mData.get(position).getIfILike()){
                        new Thread(new CancelLikeDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					}else{
                        new Thread(new LikeDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					}
				}else{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
					isGettingInfoFromServer = false;
				}
			}
		}
		
	}

    private class MyIconOnClickListener implements View.OnClickListener{

        private ImageView iconImg;

        private DiscussItemInfo mDiscussItemInfo;

        MyIconOnClickListener(ImageView iconImg, DiscussItemInfo mDiscussItemInfo){
            this.iconImg=iconImg;
            this.mDiscussItemInfo = mDiscussItemInfo;
        }

        @Override
        public void onClick(View v) {
            try{
                //如果头像图片未加载则加载，否则则弹出信息框
                if(iconImg.getDrawable()==null){
                    // An avatar that has not loaded is fetched again on tap; otherwise the tap
                    // opens the user info dialog.
                    MyIconHandler handler = new MyIconHandler(iconImg,mDiscussItemInfo.getIconName(),DiscussAdapter.this);
                    new Thread(new GetIconImageRunnable(iconImg,handler,mDiscussItemInfo,DiscussAdapter.this)).start();
                }else{
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,mDiscussItemInfo.getPhone(),8,"",0);
                    mUsrInfoDialog.setProvinceAndCity(mDiscussItemInfo.getProvince(),mDiscussItemInfo.getCity());
                    mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mDiscussItemInfo,true));
                    mUsrInfoDialog.setForceShowChatBtn();
                    // -657931 is the same ARGB value as 0xFFF5F5F5 used in enterHomepage.
                    mUsrInfoDialog.setOuterNavigationBarColor(-657931);
                    // For imgType 31 posts the info dialog gets the activity's current system UI
                    // flags with the light status bar flag cleared.
                    if(imgInfoData.getImgType()==31){
                        mUsrInfoDialog.setOriginalSystemUiVisibility(mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility()&(~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                    }
                    mUsrInfoDialog.showDialog();
                }
            }catch (Exception e){

            }
        }
    }

	private class MyImageClickListener implements View.OnClickListener{
		
		private DiscussItemInfo discussItemInfo;
		
		MyImageClickListener(DiscussItemInfo discussItemInfo){
			this.discussItemInfo=discussItemInfo;
		}

		@Override
		public void onClick(View v) {
				try{
					// Nothing opens while another dialog reports itself showing through
					// MyApplication.isShowingDialog.
					if(!MyApplication.isShowingDialog){
						// imgType 21 opens the big image viewer on the post and slides the
						// surrounding dialog out; its dismiss slides it back.
						if(discussItemInfo.getImgType()==21){
							BigImageDialog mBigImageDialog=new BigImageDialog(mCommunityActivity,discussItemInfo.getImgType());
							mBigImageDialog.setIfShowHomePageBtn(true);
							mBigImageDialog.setDismissListener(new SubViewDismissListener());
							mBigImageDialog.setOuterNavigationBarColor(-657931);
                            mBigImageDialog.showDialog(imgInfoData);
							/*加载动画并允许 视图切回时进行动画播放*/
							if(disscussDialogView!=null){
								int startOffset = 0;
								Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
								mAnimLeftOut.setStartOffset(startOffset);
								disscussDialogView.startAnimation(mAnimLeftOut);
							}
						}else if(discussItemInfo.getImgType()==31){
							String videoCover = discussItemInfo.getFilmUrl();
							// The video path replaces the cover URL's last four characters with
							// ".mp4": a cover ending in "clip.jpg" becomes "clip.mp4".
							String videoName = videoCover.substring(0,videoCover.length()-4);
							String videoPath = videoName+".mp4";
							VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mCommunityActivity);
							mVideoPlayDialog.setMyCommunityItemInfo(imgInfoData);
							mVideoPlayDialog.showDialogNetPath(videoPath,videoCover);
						}
					}
				}catch(Exception e){
					
				}
		}
		
	}
	
	/**
	 * Slides the surrounding dialog out after the given offset; without the dialog view the call
	 * throws and is swallowed.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{

        int startOffset;

        MyLeftOutListener(int startOffset){
            this.startOffset=startOffset;
        }

		@Override
		public void leftOut() {
			try {
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(startOffset);
				disscussDialogView.startAnimation(mAnimLeftOut);
			} catch (Exception e1) {
				
			}
		}
	}       //我的手机号，当前时间

	/**
	 * Carries a send result to handleReply with the dialog to close, the parent comment position
	 * and whether to reopen its reply list.
	 */
	private static class MyReplyHanldler extends Handler {

		private Dialog mDialog;
		private int position;
		private boolean showReplyListDialog;
		private WeakReference<DiscussAdapter> reference;

		MyReplyHanldler(Dialog d, int pos, DiscussAdapter a, boolean showReplyListDialog) {
			mDialog = d;
			position = pos;
			reference = new WeakReference<>(a);
			this.showReplyListDialog = showReplyListDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter adapter = reference.get();
			if (adapter != null) {

				adapter.handleReply(mDialog, position, msg, showReplyListDialog);
			}
		}

	}

	// 回复列表项的控件持有者
	private final class MyReplyHolder {

		/**
		 * Holder for one row of the reply list dialog, stored in the row's tag.
		 */
		public LinearLayout allLyt;
		public TextView userNameTxt;
		public TextView authorFlagTxt;
		public ImageView whoReplyToFlag;
		public TextView userNameTxtReplyTo;
		public TextView authorFlagTxtReplyTo;
		public TextView timeTxt;
		public TextView contentTxt;
		public View line;

	}

	// 回复列表项长按监听器
	private class ReplyLongListener implements View.OnLongClickListener {

		/**
		 * Long-press on a reply opens its options sheet; returning true stops a click from also
		 * opening the reply-to-reply dialog.
		 */
		private ArrayList<DiscussItemInfo> mReplyData;
		private int position;

		ReplyLongListener(ArrayList<DiscussItemInfo> mData, int position) {
			mReplyData = mData;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {

			try {
				showReplyItemLongClickDialog(mReplyData, position);
			} catch (Exception ignored) {
			}

			//消耗长按事件
			return true;
		}
	}

	// 点击切换单行/多行显示
	private class OnCommentListener implements View.OnClickListener {

		/**
		 * Toggles the given TextView between one line and all lines on each tap, starting from one
		 * line.
		 */
		TextView textView;
		boolean isSingleLine = true;

		OnCommentListener(TextView t) {
			textView = t;
		}

		@Override
		public void onClick(View v) {

			if (isSingleLine) {

				isSingleLine = false;

			} else {

				isSingleLine = true;
			}

			textView.setSingleLine(isSingleLine);
		}
	}

	// 回复列表Adapter
	private class MyReplyAdapter extends BaseAdapter {

		/**
		 * Reply list adapter inside the list dialog. It reads the list runGetReply fills, and each
		 * row remembers the parent comment id and position plus the dialog, so a tap can open a
		 * reply-to-reply.
		 */
		private ArrayList<DiscussItemInfo> mReplyData;
		private int oriDiscussId, oriDiscussPos;		//原微贴id和位置
		private Dialog mDialog;

		MyReplyAdapter(ArrayList<DiscussItemInfo> mData, int oriDiscussId,
		               int oriDiscussPos, Dialog mDialog) {
			mReplyData = mData;
			this.oriDiscussId = oriDiscussId;
			this.oriDiscussPos = oriDiscussPos;
			this.mDialog = mDialog;
		}

		@Override
		public int getCount() {
			// No null check: the list is always created by showReplyListDialog before this
			// adapter.
			return mReplyData.size();
		}

		@Override
		public Object getItem(int position) {
			return mReplyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyReplyHolder myReplyHolder;
			final DiscussItemInfo mDiscussItemInfo = mReplyData.get(position);

			// Reuse assumes every recycled view came from this adapter and carries a
			// MyReplyHolder.
			if (convertView != null) {

				myReplyHolder = (MyReplyHolder) convertView.getTag();

			} else {

				myReplyHolder = new MyReplyHolder();
				convertView = LayoutInflater.from(mCommunityActivity).inflate(
						R.layout.listview_item_reply, null);

				myReplyHolder.allLyt = convertView.findViewById(R.id.reply_item_all_lyt);

				LinearLayout topLyt = myReplyHolder.allLyt.findViewById(R.id.reply_item_top_lyt);
				RelativeLayout usrNameOuterLyt = topLyt.findViewById(
						R.id.reply_item_user_name_outer_lyt);		//回复消息的所有者名称及标记

				int userNameLytMT = (int) (screenWidth * 0.066F);
				LinearLayout userNameLyt = usrNameOuterLyt.findViewById(R.id.reply_item_user_name_lyt);
				ViewGroup.MarginLayoutParams userNameLytParams = (ViewGroup.MarginLayoutParams)
				userNameLyt.getLayoutParams();
				userNameLytParams.topMargin = userNameLytMT;
				userNameLytParams.rightMargin = (int) (screenWidth * 0.1F);
				userNameLyt.setLayoutParams(userNameLytParams);

				int userNameTxtPL = (int) (screenWidth * 0.12F);
				int authorTxtML = (int) (screenWidth * 0.009F);
				int authorTxtPH = (int) (screenWidth * 0.006F);

				myReplyHolder.userNameTxt = userNameLyt.findViewById(R.id.reply_item_user_name_txt);
				myReplyHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				screenWidth * 0.029F);
				myReplyHolder.userNameTxt.setPadding(userNameTxtPL, authorTxtPH, 0, authorTxtPH);

				myReplyHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myReplyHolder.userNameTxt.setAlpha(0.9F);

				myReplyHolder.authorFlagTxt = userNameLyt.findViewById(R.id.reply_item_author_flag_txt);
				int authorTxtPW = (int) (screenWidth * 0.012F);
				myReplyHolder.authorFlagTxt.setPadding(authorTxtPW, authorTxtPH,
				authorTxtPW, authorTxtPH);

				float authorTxtSize;
				if (MyApplication.appTxtSize == 1) {
					authorTxtSize = screenWidth * 0.025F;
				} else if (MyApplication.appTxtSize == 2) {
					authorTxtSize = screenWidth * 0.027F;
				} else if (MyApplication.appTxtSize == 3) {
					authorTxtSize = screenWidth * 0.029F;
				} else {
					authorTxtSize = screenWidth * 0.031F;
				}

				myReplyHolder.authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTxtSize);

				myReplyHolder.authorFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				myReplyHolder.authorFlagTxt.setAlpha(0.9F);

				myReplyHolder.authorFlagTxt.setBackgroundColor(Color.TRANSPARENT);

				// The background resource replaces the transparent color set just before it.
				myReplyHolder.authorFlagTxt.setBackgroundResource(R.drawable.gray_flag_bg);
				myReplyHolder.authorFlagTxt.setTextColor(Color.parseColor("#887755"));

				ViewGroup.MarginLayoutParams authorFlagTxtParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.authorFlagTxt.getLayoutParams();
				authorFlagTxtParams.leftMargin = (int) (screenWidth * 0.006F);
				myReplyHolder.authorFlagTxt.setLayoutParams(authorFlagTxtParams);

				int whoReplyToFlagL = (int) (screenWidth * 0.022F);
				int whoReplyToFlagMW = (int) (screenWidth * 0.022F);

				myReplyHolder.whoReplyToFlag = userNameLyt.findViewById(R.id.who_reply_to_flag);
				ViewGroup.MarginLayoutParams whoReplyToFlagParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.whoReplyToFlag.getLayoutParams();
				whoReplyToFlagParams.width = whoReplyToFlagL;
				whoReplyToFlagParams.height = whoReplyToFlagL;
				whoReplyToFlagParams.setMargins(whoReplyToFlagMW, 0, whoReplyToFlagMW, 0);
				myReplyHolder.whoReplyToFlag.setLayoutParams(whoReplyToFlagParams);

				myReplyHolder.userNameTxtReplyTo = userNameLyt.findViewById(
						R.id.reply_item_user_name_reply_to_txt);
				myReplyHolder.userNameTxtReplyTo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				screenWidth * 0.029F);
				myReplyHolder.userNameTxtReplyTo.setPadding(0, authorTxtPH, 0, authorTxtPH);

				myReplyHolder.userNameTxtReplyTo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myReplyHolder.userNameTxtReplyTo.setAlpha(0.55F);

				myReplyHolder.authorFlagTxtReplyTo = userNameLyt.findViewById(
						R.id.reply_item_author_flag_reply_to_txt);

				myReplyHolder.authorFlagTxtReplyTo.setPadding(authorTxtPW, authorTxtPH,
				authorTxtPW, authorTxtPH);

				myReplyHolder.authorFlagTxtReplyTo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				authorTxtSize);
				myReplyHolder.authorFlagTxtReplyTo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				ViewGroup.MarginLayoutParams authorFlagTxtReplyToParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.authorFlagTxtReplyTo.getLayoutParams();
				authorFlagTxtReplyToParams.leftMargin = (int) (screenWidth * 0.009F);
				myReplyHolder.authorFlagTxtReplyTo.setLayoutParams(authorFlagTxtReplyToParams);

				myReplyHolder.authorFlagTxtReplyTo.setBackgroundColor(Color.TRANSPARENT);

				myReplyHolder.authorFlagTxtReplyTo.setBackgroundResource(R.drawable.gray_flag_bg);
				myReplyHolder.authorFlagTxtReplyTo.setTextColor(Color.parseColor("#887755"));
				myReplyHolder.authorFlagTxtReplyTo.setAlpha(0.65F);

				TextView replyTxt = usrNameOuterLyt.findViewById(R.id.reply_item_reply_btn);
				replyTxt.setPadding(0, 0, (int) (screenWidth * 0.094F), 0);

				float timeTxtSize;
				if (MyApplication.appTxtSize == 1) {
					timeTxtSize = screenWidth * 0.025F;
				} else if (MyApplication.appTxtSize == 2) {
					timeTxtSize = screenWidth * 0.027F;
				} else if (MyApplication.appTxtSize == 3) {
					timeTxtSize = screenWidth * 0.029F;
				} else {
					timeTxtSize = screenWidth * 0.031F;
				}

				int userNameTxtMT = (int) (screenWidth * 0.025F);
				// timeTxtMT is not applied; the time's top margin is set directly to minus 1
				// percent of width below.
				int timeTxtMT = -(int) (screenWidth * 0.002F);

				myReplyHolder.timeTxt = topLyt.findViewById(R.id.reply_item_ts_txt);
				myReplyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						timeTxtSize);

				myReplyHolder.timeTxt.setPadding(userNameTxtPL, 0, 0, 0);
				myReplyHolder.timeTxt.setAlpha(0.75F);
				ViewGroup.MarginLayoutParams timeTxtParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.timeTxt.getLayoutParams();
				timeTxtParams.topMargin = -(int) (screenWidth * 0.01F);
				myReplyHolder.timeTxt.setLayoutParams(timeTxtParams);

				int contentTxtPT = (int) (screenWidth * 0.04F);
				int contentTxtPL = (int) (screenWidth * 0.175F);
				int contentTxtPB = (int) (screenWidth * 0.03F);
				int contentTxtPR = (int) (screenWidth * 0.125F);

				myReplyHolder.contentTxt = (TextView) convertView.findViewById(
						R.id.reply_item_content_txt); 

				myReplyHolder.contentTxt.setTextColor(Color.DKGRAY);

				float contentTxtSize;
				if (MyApplication.appTxtSize == 1) {
					contentTxtSize = screenWidth * 0.0315F;
				} else if (MyApplication.appTxtSize == 2) {
					contentTxtSize = screenWidth * 0.0335F;
				} else if (MyApplication.appTxtSize == 3) {
					contentTxtSize = screenWidth * 0.0365F;
				} else {
					contentTxtSize = screenWidth * 0.038F;
				}

				myReplyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
				replyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize * 0.92F);

				myReplyHolder.contentTxt.setLineSpacing(screenWidth * 0.018F, 1.0F);

				myReplyHolder.contentTxt.setPadding(userNameTxtPL, contentTxtPT,
				contentTxtPR, (int) (screenWidth * 0.065F));

				myReplyHolder.line = convertView.findViewById(R.id.reply_item_line);

				ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.line.getLayoutParams();
				// The line's height is fixed at 35 percent of width; only its visibility changes
				// per row.
				lineParams.height = (int) (screenWidth * 0.35F);
				myReplyHolder.line.setLayoutParams(lineParams);

				convertView.setTag(myReplyHolder);
			}

			// A reply to another reply shows an arrow and the target's name, preferring the
			// viewer's remark, with itsme or author flags; a direct reply hides all three.
			if (!mDiscussItemInfo.getPhoneWhoReplyTo().isEmpty()) {

				// 显示回复给某人的标题箭头
				myReplyHolder.whoReplyToFlag.setVisibility(View.VISIBLE);

				String localRemarkReplyTo = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,
						myPhoneStr, mDiscussItemInfo.getPhoneWhoReplyTo());

				if (localRemarkReplyTo.isEmpty()) {
					localRemarkReplyTo = mDiscussItemInfo.getNameWhoReplyTo();
				}

				myReplyHolder.userNameTxtReplyTo.setVisibility(View.VISIBLE);
				myReplyHolder.userNameTxtReplyTo.setText(localRemarkReplyTo);
				
				// 设置用户名后面的标识名
				if (myPhoneStr.equals( mDiscussItemInfo.getPhoneWhoReplyTo())) {

					myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.VISIBLE);
					myReplyHolder.authorFlagTxtReplyTo.setText(
							mCommunityActivity.getString(R.string.itsme));

				} else if (mDiscussItemInfo.getPhoneWhoReplyTo().equals(imgInfoData.getPhone())) {

					myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.VISIBLE);
					myReplyHolder.authorFlagTxtReplyTo.setText(
							mCommunityActivity.getString(R.string.author));

				} else {

					myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.GONE);
				}

				EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
						mDiscussItemInfo.getPhoneWhoReplyTo(), mDiscussItemInfo.getNameWhoReplyTo(), false);

				// Tapping the target's name or flag opens that user's homepage.
				myReplyHolder.userNameTxtReplyTo.setOnClickListener(enterHomePageListener);
				myReplyHolder.authorFlagTxtReplyTo.setOnClickListener(enterHomePageListener);

			} else {

				myReplyHolder.whoReplyToFlag.setVisibility(View.GONE);
				myReplyHolder.userNameTxtReplyTo.setVisibility(View.GONE);
				myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.GONE);
			}

			// 设置用户名后面的标识名
			if (myPhoneStr.equals( mDiscussItemInfo.getPhone())) {

				// The reply's writer gets itsme for the viewer or author for the post owner;
				// others hide the flag.
				myReplyHolder.authorFlagTxt.setVisibility(View.VISIBLE);
				myReplyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.itsme));

			} else if (mDiscussItemInfo.getPhone().equals(imgInfoData.getPhone())) {

				myReplyHolder.authorFlagTxt.setVisibility(View.VISIBLE);
				myReplyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.author));

			} else {

				myReplyHolder.authorFlagTxt.setVisibility(View.GONE);
			}

			String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,
			myPhoneStr,  mDiscussItemInfo.getPhone());

			if (!localRemark.isEmpty()) {

				myReplyHolder.userNameTxt.setText(localRemark);

			} else {

				myReplyHolder.userNameTxt.setText(mDiscussItemInfo.getNickName());
			}

			myReplyHolder.timeTxt.setText(MyDateUtil.transferDateTimeFormat(
			nowTimeStr, mDiscussItemInfo.getRecUpdateTs()));

			myReplyHolder.contentTxt.setText(mDiscussItemInfo.getDiscussContent());

			// The last row keeps the line's space with INVISIBLE; other rows drop it with GONE.
			if (position == mReplyData.size()-1)  {

				myReplyHolder.line.setVisibility(View.INVISIBLE);
			} else {

				myReplyHolder.line.setVisibility(View.GONE);
			}

			EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
					mDiscussItemInfo.getPhone(), mDiscussItemInfo.getNickName(),false);

			myReplyHolder.userNameTxt.setOnClickListener(enterHomePageListener);
			myReplyHolder.authorFlagTxt.setOnClickListener(enterHomePageListener);

			// Long press opens copy or delete; a tap starts a reply to this reply.
			myReplyHolder.allLyt.setOnLongClickListener(new ReplyLongListener(mReplyData, position));
			myReplyHolder.allLyt.setOnClickListener(new ReplyReplicationListener(mDiscussItemInfo,
					oriDiscussId, oriDiscussPos, mDialog));

			return convertView;
		}
	}

	/**
	 * While the keyboard shows, a touch down on a row hides it and is consumed so the row does not
	 * react; otherwise the touch passes through.
	 */
	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();
			boolean touchDoneFlag = false;

			if (action == MotionEvent.ACTION_DOWN) {

				if (SoftInputUtil.isSoftShowing(mCommunityActivity)) {

					try {

						InputMethodManager imm = (InputMethodManager)
						mCommunityActivity.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

						// The token comes from the window given to setMyWidow; without it only the
						// consume still happens.
						imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);

					} catch (Exception ignored) {
					}

					touchDoneFlag = true;
				}
			}
			return touchDoneFlag;
		}
	}

    /**
     * Worker body for sending a reply; skips the send when the adapter has been collected.
     */
    private static class SendReplyRunnable implements Runnable {

        private String replyContent;
        private Handler mHandler;
        private int discussId;
        private WeakReference<DiscussAdapter> reference;
        private String replyPhone;

        SendReplyRunnable(String s, Handler h, int id, DiscussAdapter a, String replyPhone) {
            replyContent = s;
            mHandler = h;
            discussId = id;
            reference = new WeakReference<>(a);
            this.replyPhone = replyPhone;
        }

        @Override
        public void run() {
            DiscussAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.runSendReply(replyContent, mHandler, discussId, replyPhone);
            }
        }
    }

    /**
     * Taps on another user's reply close the list dialog and open the reply-to-reply edit dialog;
     * taps on the viewer's own replies do nothing.
     */
    private class ReplyReplicationListener implements View.OnClickListener {

        private DiscussItemInfo mDiscussItemInfo;
        private int oriDiscussId;
        private int oriDiscussPos;
        private Dialog mDialog;

        ReplyReplicationListener(DiscussItemInfo mDiscussItemInfo, int oriDiscussId, int oriDiscussPos, Dialog mDialog) {
            this.mDiscussItemInfo = mDiscussItemInfo;
            this.oriDiscussId = oriDiscussId;
            this.oriDiscussPos = oriDiscussPos;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                if (!mDiscussItemInfo.getPhone().equals(myPhoneStr)) {
                    mDialog.dismiss();
                    showReplyReplicationDialog(mDiscussItemInfo.getPhone(),
                            mDiscussItemInfo.getNickName(), mDiscussItemInfo.getDiscussContent(), oriDiscussId, oriDiscussPos, false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Send button of the comment reply dialog. Checks run in order: non-empty after trimming and
     * compacting, word filter, network, then the send lock; each failure shows its own toast
     * except a held lock, which does nothing.
     */
    private class SendReplyListener implements View.OnClickListener {

        private Dialog mDialog;
        private EditText editText;
        private int discussId;
        private int position;

        SendReplyListener(Dialog mDialog, EditText editText, int discussId, int position) {
            this.mDialog = mDialog;
            this.editText = editText;
            this.discussId = discussId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mCommunityActivity).startVibrator();
            // Trimmed text with extra line breaks and spaces removed; whitespace-only input ends
            // up empty and is refused.
            String reply = StringUtil.removeExtraEnterAndSpace(editText.getText().toString().trim());
            if (!reply.isEmpty()) {
                if (!StringUtil.isContainFuck(reply)) {
                    if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                        if (!sendReplyLock) {
                            sendReplyLock = true;
                            // The draft is cleared before the send, so a failed send does not
                            // restore the text when the dialog reopens.
                            mData.get(position).setMyReplyInfo("");
                            // The handler is created here on the UI thread, so handleReply runs
                            // there.
                            MyReplyHanldler hanldler = new MyReplyHanldler(mDialog, position, DiscussAdapter.this, true);
                            new Thread(new SendReplyRunnable(reply, hanldler, discussId, DiscussAdapter.this, "")).start();
                        }
                    } else {
                        MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                    }
                } else {
                    MyToastUtil.showToast(mCommunityActivity, "请文明用词", screenWidth);
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, "还什么都没写呢", screenWidth);
            }
        }
    }

    /**
     * Send button of the reply-to-reply dialog; same checks as SendReplyListener, but there is no
     * draft to clear and replyPhone goes with the request.
     */
    private class SendReplyReplicationListener implements View.OnClickListener {

        private Dialog mDialog;
        private EditText editText;
        private int discussId;
        private int oriDiscussPos;
        private String replyPhone;

        SendReplyReplicationListener(Dialog mDialog, EditText editText, int discussId, int oriDiscussPos, String replyPhone) {
            this.mDialog = mDialog;
            this.editText = editText;
            this.discussId = discussId;
            this.oriDiscussPos = oriDiscussPos;
            this.replyPhone = replyPhone;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mCommunityActivity).startVibrator();
            String reply = StringUtil.removeExtraEnterAndSpace(editText.getText().toString().trim());
            if (!reply.isEmpty()) {
                if (!StringUtil.isContainFuck(reply)) {
                    if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                        if (!sendReplyLock) {
                            sendReplyLock = true;
                            MyReplyHanldler hanldler = new MyReplyHanldler(mDialog, oriDiscussPos, DiscussAdapter.this, true);
                            new Thread(new SendReplyRunnable(reply, hanldler, discussId, DiscussAdapter.this, replyPhone)).start();
                        }
                    } else {
                        MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                    }
                } else {
                    MyToastUtil.showToast(mCommunityActivity, "请文明用词", screenWidth);
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, "还什么都没写呢", screenWidth);
            }
        }
    }

    /**
     * Opens the reply list for the captured position after a short vibration, or shows a
     * no-network toast instead.
     */
    private class ShowReplyListListener implements View.OnClickListener {

        private int position;

        ShowReplyListListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mCommunityActivity).startVibrator();
                DiscussItemInfo info = mData.get(position);
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    showReplyListDialog(position);
                } else {
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Slides the surrounding dialog back in when a homepage, map or big image view closes; both
     * callbacks do the same.
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss(boolean isInMyCareList) {
            if (disscussDialogView != null) {
                // Clearing the old slide-out first lets the slide-in start from the view's normal
                // position.
                disscussDialogView.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                disscussDialogView.startAnimation(mAnimLeftIn);
            }
        }

        @Override
        public void onDismiss() {
            if (disscussDialogView != null) {
                disscussDialogView.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                disscussDialogView.startAnimation(mAnimLeftIn);
            }
        }
    }

    /**
     * Opens the attached image in ChatImgBigDialog as a one-item list, starting from the view's
     * screen position, size and current bitmap. openImgLock blocks a second viewer until the
     * dismiss listener clears it.
     */
    private class OnDiscussImgClickListener implements View.OnClickListener {

        String imgUrl;
        ImageView mImageView;

        OnDiscussImgClickListener(String imgUrl, ImageView mImageView) {
            this.imgUrl = imgUrl;
            this.mImageView = mImageView;
        }

        @Override
        public void onClick(View v) {
            try {
                if (!openImgLock) {
                    openImgLock = true;
                    int[] outLocation = new int[2];
                    mImageView.getLocationOnScreen(outLocation);

                    ChatInfo mChatInfo = new ChatInfo();
                    mChatInfo.setImgUrl(imgUrl);
                    ArrayList<ChatInfo> infoList = new ArrayList<>();
                    infoList.add(mChatInfo);
                    int pos = 0;
                    // The longer side of the on-screen view is passed as the viewer's quote size.
                    int maxQuoteImgL = Math.max(mImageView.getWidth(), mImageView.getHeight());
                    ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mCommunityActivity,
                            infoList, maxQuoteImgL, mImageView, imgUrl, null);

                    mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());

                    mChatImgBigDialog.setFlag(2);
                    ConcurrentHashMap<String, ImageView> hashMap = new ConcurrentHashMap<>();
                    hashMap.put(imgUrl, mImageView);
                    // The map lets the viewer find the on-screen view for this URL.
                    mChatImgBigDialog.setVisibleImgVwHashMap(hashMap);
                    // Same status bar rule as the chat dialog: for imgType 31 posts without the
                    // image row, the viewer gets the current flags minus the light status bar
                    // flag.
                    if (imgInfoData.getImgType() == 31 && !withImage) {
                        mChatImgBigDialog.setOriginalSystemUiVisibility(mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility() &
                                (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                    }

                    mChatImgBigDialog.setSearchResultMode(false);
                    mChatImgBigDialog.setShowChatShareBtn(false);
                    mChatImgBigDialog.setShowChatImgListBtn(false);
                    // The last argument is true only when the keyboard is hidden.
                    mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1],
                            mImageView.getLayoutParams().width, mImageView.getLayoutParams().height,
                            MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mCommunityActivity));
                }
            } catch (Exception e) {
            }
        }
    }}
