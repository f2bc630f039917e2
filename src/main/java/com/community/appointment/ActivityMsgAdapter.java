package com.community.appointment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyUserInfo;
import com.my.other.MyProgressDialog;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.chat.ChatInfoLocalHelper;
import com.community.dialog.MyWebDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.AudioUtils;
import com.my.other.EmojiKeyWord;
import com.my.other.IMCustomTouchListener;
import com.my.other.LinkifyTxtUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyFileUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import com.my.other.MyVwTouchListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import com.baidubce.services.bos.BosClient;
import com.community.dialog.WordDialog;
import com.community.other.BaiduBosStorageUtil;
import com.pelnoren.subtitle.MySubTitle;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import com.community.other.MD5Utils;
import com.my.other.MyNetWorkUtil;
import com.my.other.EmojiUtil;
import com.my.other.MyToastUtil;
import java.net.URLDecoder;
import com.community.chat.ShareChatListSemiDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.VideoPlayDialog;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.QrCodeUtil;
import com.tool.questions.QuestionAnswerDialog;
import org.json.JSONArray;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.chat.GifDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.chat.ProcessImgDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.TextTransDialog;
import com.pelnoren.subtitle.Save2Local;
import java.util.TimerTask;
import com.community.other.RecordAudioHelper;
import java.util.Timer;

public class ActivityMsgAdapter extends BaseAdapter {

    /**
     * Static so it holds no implicit reference to the adapter; the adapter is reached only through
     * a weak reference.
     */
    private static class MyHandler extends Handler {

        private WeakReference<ActivityMsgAdapter> reference;

        MyHandler(ActivityMsgAdapter activityMsgAdapter) {
            this.reference = new WeakReference<>(activityMsgAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter activityMsgDialog = reference.get();
            // Once the adapter has been collected, pending messages are dropped here instead of
            // being handled.
            if (activityMsgDialog == null) {
                return;
            }
            activityMsgDialog.handleMy(msg);
        }
    }

    private RefreshActivityMsgListener refreshActivityMsgListener;
    private MySocketClient mySocketClient = null;
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;

    //表情最大缩放比例
    private final float maxChatEmojiQuoteRate = 1f;
    //图片最大缩放比例
    private final float maxChatImgQuoteRate = 1f;

    //用户是否是从搜索结果进入
    private boolean searchResultMode = false;

    //从本地获得的最后一条消息的编号
    private int oriLastMsgLocalId = -1;

    //是否需要显示新消息提示
    private boolean showNewMsgFlag = false;

    private ActivityMsgDialog.QuoteListener mQuoteListener = null;

    private CommunityActivity mActivity;
    private ArrayList<ActivityMsgInfo> mData;
    private int mImgvwUserIconL;
    private final int maxChatBmpL;
    private int screenWidth;
    private int msgIconL;
    private String myPhone;
    private MyActivityInfo myActivityInfo;
    private String invitationId;

    private MyHandler myHandler;
    private int navigationBarH;

    private String nowTimeStr = "";
    private ListView mListView;
    private int waveH1, waveH2, waveMW, waveW;
    private volatile ConcurrentHashMap<String, String> voiceTxtMap = new ConcurrentHashMap<>();
    private volatile CopyOnWriteArrayList<String> showVoiceTxtList = new CopyOnWriteArrayList<>();
    private final int delayTime = 188;
    private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
    private final int maxChatEmojiL, maxChatBigEmojiL;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
    private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap = new ConcurrentHashMap<>();
    private boolean gettingEventInfo = false;
    private ChatMsgAdapter.ChatDialogListener mChatDialogListener = null;
    private final int hideInputDelayTime = 222;
    private ChatMsgAdapter.HideInputListener mHideInputListener;
    boolean openImgLock = false;
    private MyProgressDialog mMyProgressDialog;
    private float optionTxtSize, titleTxtSize, displayTxtSize, fileSizeTxtSize;
    private boolean isEnglish = false;
    private volatile boolean deleteLock = false;
    private volatile String otherPhones = "";
    private Animation animRotate;
    private boolean bigImgShowing = false;
    private boolean eventShowing = false;

    /**
     * The message codes are not in numeric order, so a new one must be checked against all of
     * these to stay distinct.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_SHOW_TRANSLATE_RESULT = 6;
    private final int MSG_TOAST = 2;
    private final int MSG_OPEN_EVENT = 4;
    private final int MSG_GET_EVENT_FINISH = 3;
    private final int MSG_OPEN_IMG = 5;
    private final int MSG_REFRESH_EMOJI = 7;
    private final int MSG_SHARE_IMG = 8;
    private final int MSG_DELETE_MSG = 9;
    private final int MSG_SHOW_ANSWER = 10;
    private final int MSG_SHOW_PROGRESS = 11;
    private final int MSG_CLOSE_PROGRESS = 12;
    private final int MSG_NOTIFY = 13;
    private final int MSG_QRCODE_RESULT = 14;

    public void setOriLastMsgLocalId(int oriLastMsgLocalId) {
        this.oriLastMsgLocalId = oriLastMsgLocalId;
    }

    public void setShowNewMsgFlag(boolean showNewMsgFlag) {
        this.showNewMsgFlag = showNewMsgFlag;
    }

    public void setSearchResultMode(boolean searchResultMode) {
        this.searchResultMode = searchResultMode;
    }

    public void setQuoteListener(ActivityMsgDialog.QuoteListener quoteListener) {
        this.mQuoteListener = quoteListener;
    }

    /**
     * myActivityInfo must not be null, since its invitation id is read at once. Sizes scale with
     * the screen width; at a width of 1080 the message icon is 97 px.
     */
    public ActivityMsgAdapter(CommunityActivity activity, ArrayList<ActivityMsgInfo> data, MyActivityInfo myActivityInfo, int chatBmpL, ListView listView) {
        this.mActivity = activity;
        this.mData = data;
        this.myActivityInfo = myActivityInfo;
        this.invitationId = myActivityInfo.getInvitationId();
        this.mImgvwUserIconL = activity.mImgvwUserIconL;   //用户头像的长度
        //手机屏幕长度
        this.screenWidth = activity.screenWidth;
        //消息区域用户头像的长度
        this.msgIconL = (int) (screenWidth * 0.09f);
        this.myPhone = activity.mUserPhone;
        this.myHandler = new MyHandler(this);
        this.navigationBarH = activity.navigationBarH;
        this.maxChatBmpL = chatBmpL;
        this.mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
        this.mySocketClient = activity.mySocketClient;
        this.mListView = listView;
        this.visibleImgVwHashMap = new ConcurrentHashMap<>();
        // With chatBmpL of 500, a normal emoji may reach 440 px and a big emoji only 350 px.
        this.maxChatEmojiL = (int) (chatBmpL * 0.88f);
        this.maxChatBigEmojiL = (int) (chatBmpL * 0.7f);

        // appTxtSize 1 to 3 select a factor and any other value falls to the last one. Option text
        // uses 0.036 for both 3 and other values. At width 1080 and size 2 this gives 35.64.
        this.optionTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.031f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.033f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.036f) : (screenWidth * 0.036f);
        // At width 1080 the wave sizes come to 15, 27, 7 and 4 px after truncation.
        this.waveH1 = (int) (screenWidth * 0.014f);
        this.waveH2 = (int) (screenWidth * 0.025f);
        this.waveMW = (int) (screenWidth * 0.007f);
        this.waveW = (int) (screenWidth * 0.004f);
        this.titleTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.033f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.036f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.04f) : (screenWidth * 0.042f);
        this.displayTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.035f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.038f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.041f) : (screenWidth * 0.045f);
        this.fileSizeTxtSize = MyApplication.appTxtSize == 1 ? (screenWidth * 0.027f) : MyApplication.appTxtSize == 2 ? (screenWidth * 0.029f) : MyApplication.appTxtSize == 3 ? (screenWidth * 0.031f) : (screenWidth * 0.034f);

        //初始化动画
        initialAnim();
    }

    //初始化动画
    private void initialAnim() {
        animRotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
        // The duration set here replaces whatever the animation resource declares.
        animRotate.setDuration(1200);
        // 添加匀速转动速度
        LinearInterpolator interpolator = new LinearInterpolator();
        // Linear, so the rotation keeps a constant speed with no easing at the ends.
        animRotate.setInterpolator(interpolator);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for positions outside mData. The list is shared with the caller, so changes to it
        // must be followed by a notify before the list view asks again.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Any exception while building a row is swallowed, and a blank view is returned in its
            // place.
            convertView = getMsgView(position, convertView);
        } catch (Exception e) {
            convertView = new View(mActivity);
        }
        return convertView;
    }

    public void setNowTimeStr(String nowTimeStr) {
        //设置此刻的时间
        this.nowTimeStr = nowTimeStr;
    }

    private void setVisibility(ImageView imgVw, int visibility) {
        // Skips the call when the view already has the requested visibility.
        if (imgVw.getVisibility() != visibility) {
            imgVw.setVisibility(visibility);
        }
    }
	
	/**
	 * Fetches the blurred preview on a worker thread. It holds the adapter weakly so a pending
	 * thread does not keep the adapter reachable.
	 */
	private static class GetBlurRunnable implements Runnable{
		
		private WeakReference<ActivityMsgAdapter> reference;
		
		private ActivityMsgInfo mMyCommunityItemInfo;
		private ImageView imgVw;
		
		GetBlurRunnable(ActivityMsgAdapter adapter,
				ActivityMsgInfo mMyCommunityItemInfo,
				ImageView imgVw){
			reference = new WeakReference<ActivityMsgAdapter>(adapter); 
			this.mMyCommunityItemInfo = mMyCommunityItemInfo;
			this.imgVw = imgVw;
		}

		@Override
		public void run() {
			reference.get().runGetBlur(mMyCommunityItemInfo, imgVw);
		}
		
	}
	
	/**
	 * Opens the message's URL in an in-app web dialog after a vibration. An empty URL does
	 * nothing, and any exception is swallowed.
	 */
	private class ClickWebListener implements OnClickListener{

		ActivityMsgInfo info;
		
		ClickWebListener(ActivityMsgInfo info){
			this.info = info;
		}
		
		@Override
		public void onClick(View v) {
			
			try {
				new VibratorUtil(mActivity).startVibrator();
				
				String webUrl = info.getImgUrl();
				if(webUrl.isEmpty()){
					return;
				}
				
				// An open soft keyboard is hidden first, but only when a hide listener is set.
				if(SoftInputUtil.isSoftShowing(mActivity) && mHideInputListener != null){
					mHideInputListener.hide();
				}
				
				MyWebDialog mMyWebDialog = new MyWebDialog(mActivity);
		    	mMyWebDialog.showDialog(webUrl);
			} catch (Exception e) {
			}

		}
	
	}
	
	/**
	 * Deletes a recalled message's local image on a worker thread. If the adapter has been
	 * collected, the delete is skipped.
	 */
	private static class DeleteLocalImgRunnable implements Runnable{
	
		private WeakReference<ActivityMsgAdapter> reference;
		
		private ActivityMsgInfo mActivityMsgInfo;
		DeleteLocalImgRunnable(ActivityMsgAdapter mChatMsgAdapter,
				ActivityMsgInfo mActivityMsgInfo) {
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
			this.mActivityMsgInfo = mActivityMsgInfo;
		}
		
		@Override
		public void run() {
			ActivityMsgAdapter imagesNearAdapter = reference.get();
			if(imagesNearAdapter != null){
				imagesNearAdapter.deleteLocalImg(mActivityMsgInfo);
			}
		}
		
    }
	
	/**
	 * Receives a sticker download result and hands it to the adapter with the target view, name
	 * and type. It is created in getMsgView, so it runs on the looper of the thread that binds
	 * rows. A collected adapter or any exception drops the message.
	 */
	private static class EmojiHandler extends Handler {
		private WeakReference<ActivityMsgAdapter> reference;
		
		private ImageView imgVw;
		private String imgName;
		private int contentType;
		
		EmojiHandler(ActivityMsgAdapter adapter, ImageView imgVw, String imgName, int contentType){
			reference = new WeakReference<ActivityMsgAdapter>(adapter);
			this.imgVw = imgVw;
			this.imgName = imgName;
			this.contentType = contentType;
		}
		
	    @Override
		public void handleMessage(Message msg) {
	    	super.handleMessage(msg);
	    	try {
				ActivityMsgAdapter adapter = reference.get();
				if(adapter != null){
					adapter.handleEmoji(msg, imgVw, imgName, contentType);
				}
			} catch (Exception e) {
			}
	    }
	}
	
	/**
	 * Vibrates and opens the given user's home page. The user is fixed when the listener is made,
	 * at bind time.
	 */
	private class EnterHomePageListener implements OnClickListener{

		private MyUserInfo user;
		EnterHomePageListener(MyUserInfo user){
			this.user = user;
		}
		
		@Override
		public void onClick(View v) {
			new VibratorUtil(mActivity).startVibrator();
			enterHomePage(user);
		}
		
	}
	
	/**
	 * Builds or reuses one message row and binds it. Every state that depends on the message is
	 * set on each call, because the holder may have shown a different message or type before.
	 */
	private View getMsgView(int position, View convertView) throws Exception{
		
		ActivityMsgInfo mActivityMsgInfo = mData.get(position);
		
		MyUserInfo user = mActivityMsgInfo.getUser();
		
		MyMsgHolder mMyHolder = null;

        // A convertView is reused only if its tag is a MyMsgHolder. Anything else is inflated
        // fresh and gets all the fixed sizing below once, so later binds only set content.
        if (convertView != null && convertView.getTag() != null 
        		&& convertView.getTag() instanceof MyMsgHolder) {  
        	mMyHolder = (MyMsgHolder) convertView.getTag();        
        }else {  
        	
        	mMyHolder = new MyMsgHolder();
        	
        	// All sizes in this block are pixel fractions of screenWidth, set with
        	// COMPLEX_UNIT_PX, so rows scale with screen width rather than density. For example,
        	// content text at appTxtSize 2 on a 1080 px screen is 43.2 px.
        	convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_activity_msg, null, true);
			
			//allLyt
			int allLytMW = screenWidth * (0);
			int allLytMT = searchResultMode ? (int) (screenWidth * 0.05F) : (screenWidth * (0));
			mMyHolder.allLyt = (LinearLayout) convertView.findViewById(R.id.activity_msg_item_all_lyt);
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt.getLayoutParams();
			allLytParams.setMargins(allLytMW, allLytMT, allLytMW, (int) (screenWidth * 0.01F));
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			//allLyt
			
			//recall lyt
			int recallLytMT = (int) (screenWidth * 0.05F);
			int allLytMB = (int) (screenWidth * 0.01F);
			float recallTxtSize;
			mMyHolder.recallLyt = (LinearLayout) mMyHolder.allLyt.findViewById(R.id.activity_msg_item_recall_lyt);
			MarginLayoutParams recallLytParams = (MarginLayoutParams) mMyHolder.recallLyt.getLayoutParams();
			recallLytParams.setMargins(0, (int) (screenWidth * 0.05F), 0, (int)(screenWidth * 0.035F));
			mMyHolder.recallLyt.setLayoutParams(recallLytParams);
			// appTxtSize picks one of three sizes. Any value outside 1 to 3 falls to the last
			// branch, which here equals size 3.
			if(MyApplication.appTxtSize == 1){
				recallTxtSize = screenWidth * 0.03F;
			}else if(MyApplication.appTxtSize == 2){
				recallTxtSize = screenWidth * 0.033F;
			}else if(MyApplication.appTxtSize == 3){
				recallTxtSize = screenWidth * 0.036F;
			}else{
				recallTxtSize = screenWidth * 0.036F;
			}
			mMyHolder.recallTxt1 = (TextView) mMyHolder.recallLyt.findViewById(R.id.activity_msg_item_recall_txt1);
			mMyHolder.recallTxt2 = (TextView) mMyHolder.recallLyt.findViewById(R.id.activity_msg_item_recall_txt2);
			mMyHolder.recallTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, recallTxtSize);
			mMyHolder.recallTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, recallTxtSize);
			mMyHolder.recallTxt1.setPadding(0, 0, (int) (screenWidth * 0.02F), 0);
			mMyHolder.recallTxt2.setPadding(0, 0, 0, 0);
			//recall lyt
			
			//edit
			int reeditTxtPW = (int) (screenWidth * 0.02F);
			int reeditTxtPH = (int) (screenWidth * 0.015F);
			mMyHolder.reeditTxt = (TextView) mMyHolder.recallLyt.findViewById(R.id.activity_msg_item_recall_reedit_txt);
			MarginLayoutParams reeditTxtParams;
			mMyHolder.reeditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, recallTxtSize);
			mMyHolder.reeditTxt.setPadding(reeditTxtPW, reeditTxtPH, reeditTxtPW, reeditTxtPH);
			reeditTxtParams = (MarginLayoutParams) mMyHolder.reeditTxt.getLayoutParams();
			reeditTxtParams.setMargins((int) (screenWidth * 0.02F), 0, 0, 0);
			mMyHolder.reeditTxt.setLayoutParams(reeditTxtParams);
			//edit
			
			//usrNameTsLyt
			mMyHolder.usrNameTsLyt = (LinearLayout) mMyHolder.allLyt.findViewById(R.id.activity_msg_item_user_name_ts_lyt);
			
			//ts txt
			int timeTxtPH = (int) (screenWidth * 0.007);
			int timeTxtPW = (int) (screenWidth * 0.016);
			int timeTxtMH = (int) (screenWidth * 0.065);
			float tsTxtSize;
			if(MyApplication.appTxtSize == 1){
				tsTxtSize = screenWidth * 0.027F;
			}else if(MyApplication.appTxtSize == 2){
				tsTxtSize = screenWidth * 0.029F;
			}else if(MyApplication.appTxtSize == 3){
				tsTxtSize = screenWidth * 0.032F;
			}else{
				tsTxtSize = screenWidth * 0.032F;
			}
			mMyHolder.newMsgHintTxt = (TextView) mMyHolder.allLyt.findViewById(R.id.activity_msg_item_new_msg_hint_txt);
			mMyHolder.newMsgHintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1F * tsTxtSize);
			mMyHolder.newMsgHintTxt.setPadding(0, timeTxtMH, 0, (int) (screenWidth * 0.02));
			
			mMyHolder.tsTxt = (TextView) mMyHolder.allLyt.findViewById(R.id.activity_msg_item_ts_txt);
			mMyHolder.tsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsTxtSize);
			mMyHolder.tsTxt.setPadding(timeTxtPW, timeTxtPH, timeTxtPW, timeTxtPH);
			MarginLayoutParams timeTxtParams = (MarginLayoutParams) mMyHolder.tsTxt.getLayoutParams();
			timeTxtParams.setMargins(0, timeTxtMH, 0, (int) (screenWidth * 0.02));
			mMyHolder.tsTxt.setLayoutParams(timeTxtParams);
			//ts txt
			
			//usrNameTsLyt
			
			//userName,org,time txt
			mMyHolder.usrInfoLyt = (RelativeLayout) mMyHolder.allLyt.findViewById(R.id.activity_msg_item_user_info_lyt);
			
			//icon
			mMyHolder.iconImgVw =  (ImageView) mMyHolder.usrInfoLyt.findViewById(R.id.activity_msg_item_icon_img);
			mMyHolder.iconImgVw.setPadding(0, 0, 0, 0);
			mMyHolder.iconImgVw.setTag("");
			//icon
			
			int userNameLytPT = (int) (screenWidth * 0.025F);
			int userNameLytPL = (int) (screenWidth * 0.002F);
			float userNameTxtSize;
			// Unlike the recall and time sizes, names get a fourth, larger size for any appTxtSize
			// outside 1 to 3.
			if(MyApplication.appTxtSize == 1){
				userNameTxtSize = screenWidth * 0.03F;
			}else if(MyApplication.appTxtSize == 2){
				userNameTxtSize = screenWidth * 0.032F;
			}else if(MyApplication.appTxtSize == 3){
				userNameTxtSize = screenWidth * 0.035F;
			}else{
				userNameTxtSize = screenWidth * 0.039F;
			}
			mMyHolder.userNameLyt = (LinearLayout) mMyHolder.usrInfoLyt.findViewById(R.id.activity_msg_item_usrname_lyt);
			MarginLayoutParams userNameLytParams = (MarginLayoutParams) mMyHolder.userNameLyt.getLayoutParams();
			userNameLytParams.setMargins(0, userNameLytPT, 0, 0);
			mMyHolder.userNameLyt.setLayoutParams(userNameLytParams);
			int authorTxtPW = (int) (screenWidth * 0.004F);
			int authorTxtPH = (int) (screenWidth * 0.02F);
			mMyHolder.userNameTxt = (TextView) mMyHolder.userNameLyt.findViewById(R.id.activity_msg_item_usrname_txt);
			mMyHolder.userNameTxt.setPadding(authorTxtPW, authorTxtPH, authorTxtPW, authorTxtPH);
			mMyHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameTxtSize);
			mMyHolder.userNameTxt.setTextColor(0xFF999999);
			mMyHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			float authorTxtSize;
			if(MyApplication.appTxtSize == 1){
				authorTxtSize = screenWidth * 0.028F;
			}else if(MyApplication.appTxtSize == 2){
				authorTxtSize = screenWidth * 0.029F;
			}else if(MyApplication.appTxtSize == 3){
				authorTxtSize = screenWidth * 0.03F;
			}else{
				authorTxtSize = screenWidth * 0.032F;
			}
			int flagPW = (int) (screenWidth * 0.013F);
			int flagPH = (int) (screenWidth * 0.005F);
			mMyHolder.organizerFlagTxt = (TextView) mMyHolder.userNameLyt.findViewById(R.id.activity_msg_item_flag_txt);
			mMyHolder.organizerFlagTxt.setPadding(flagPW, flagPH, flagPW, flagPH);
			mMyHolder.organizerFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTxtSize);
			mMyHolder.organizerFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams organizerFlagTxtParams = (MarginLayoutParams) mMyHolder.organizerFlagTxt.getLayoutParams();
			organizerFlagTxtParams.setMargins((int) (screenWidth * 0.007F), 0, 0, 0);
			mMyHolder.organizerFlagTxt.setLayoutParams(organizerFlagTxtParams);
			mMyHolder.organizerFlagTxt.setTextColor(0xFFFFFFFF);
			mMyHolder.organizerFlagTxt.setBackgroundResource(R.drawable.group_owner_bg);
			
			mMyHolder.timeTxt = (TextView) mMyHolder.usrInfoLyt.findViewById(R.id.activity_msg_item_rects_txt);
			mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.024F);
			mMyHolder.timeTxt.setPadding(0, 0, 0, 0);
			//userName,org,time txt
			
			int contentTxtPW = (int) (screenWidth * 0.039F);
			int contentTxtPH = (int) (screenWidth * 0.029F);
			float quoteTxtSize;
			mMyHolder.contentLyt = (LinearLayout) mMyHolder.allLyt.findViewById(R.id.activity_msg_item_content_lyt);
			
			//quote
			if(MyApplication.appTxtSize == 1){
				quoteTxtSize = screenWidth * 0.031F;
			}else if(MyApplication.appTxtSize == 2){
				quoteTxtSize = screenWidth * 0.034F;
			}else if(MyApplication.appTxtSize == 3){
				quoteTxtSize = screenWidth * 0.038F;
			}else{
				quoteTxtSize = screenWidth * 0.04F;
			}
			int quoteTxtPW = (int) (screenWidth * 0.025F);
			int quoteTxtPH = (int) (screenWidth * 0.018F);
			
			//@
			mMyHolder.atSomeoneLyt = (LinearLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_at_someone_txt_container);
			int atSomeoneTxtPH = (int) (screenWidth * 0.015F);
			mMyHolder.atSomeoneTxt1 = (TextView) mMyHolder.atSomeoneLyt.findViewById(R.id.activity_msg_item_at_someone_txt1);
			mMyHolder.atSomeoneTxt2 = (TextView) mMyHolder.atSomeoneLyt.findViewById(R.id.activity_msg_item_at_someone_txt2);
			mMyHolder.atSomeoneTxt1.setText("@");
			mMyHolder.atSomeoneTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTxtSize);
			mMyHolder.atSomeoneTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTxtSize);
			mMyHolder.atSomeoneTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.atSomeoneTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.atSomeoneTxt1.setPadding((int) (screenWidth * 0.025F), atSomeoneTxtPH, 0, atSomeoneTxtPH);
			mMyHolder.atSomeoneTxt2.setPadding((int) (screenWidth * 0.006F), atSomeoneTxtPH, 
					(int) (screenWidth * 0.03F), atSomeoneTxtPH);
			
			mMyHolder.voiceContentTxt = (TextView) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_voice_content_txt);
			mMyHolder.voiceContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0345F);
			mMyHolder.voiceContentTxt.setLineSpacing(screenWidth * 0.013F, 1.0F);
			int voiceContentTxtW = (int) (screenWidth * 0.03F);
			int voiceContentTxtH = (int) (screenWidth * 0.025F);
			mMyHolder.voiceContentTxt.setPadding(voiceContentTxtW, voiceContentTxtH, voiceContentTxtW, voiceContentTxtH);
			
			mMyHolder.contentInnerLyt = (LinearLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_content_inner_lyt);
			
			mMyHolder.quoteLyt = (LinearLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_quote_lyt);
			mMyHolder.quoteTxt = (TextView) mMyHolder.quoteLyt.findViewById(R.id.activity_msg_item_quote_txt);
			mMyHolder.quoteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTxtSize);
			mMyHolder.quoteTxt.setPadding((int) (screenWidth * 0.000F), quoteTxtPH, quoteTxtPW, quoteTxtPH);
			mMyHolder.quoteNameTxt = (TextView) mMyHolder.quoteLyt.findViewById(R.id.activity_msg_item_quote_name_txt);
			mMyHolder.quoteNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTxtSize);
			mMyHolder.quoteNameTxt.setPadding(quoteTxtPW, quoteTxtPH, quoteTxtPW/2, quoteTxtPH);
			mMyHolder.quoteNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.quoteImgLyt = (RelativeLayout) mMyHolder.quoteLyt.findViewById(R.id.activity_msg_item_chat_msg_quote_img_lyt);
			mMyHolder.quoteImgVw = (ImageView) mMyHolder.quoteImgLyt.findViewById(R.id.activity_msg_item_chat_msg_quote_img);
			float videoDurationTxtSize;
			if(MyApplication.appTxtSize == 1){
				videoDurationTxtSize = screenWidth * 0.025F;
			}else if(MyApplication.appTxtSize == 2){
				videoDurationTxtSize = screenWidth * 0.027F;
			}else if(MyApplication.appTxtSize == 3){
				videoDurationTxtSize = screenWidth * 0.029F;
			}else{
				videoDurationTxtSize = screenWidth * 0.032F;
			}
			mMyHolder.quoteVideoDuration = (TextView) mMyHolder.quoteImgLyt.findViewById(R.id.activity_msg_item_quote_video_flag);
			mMyHolder.quoteVideoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025F);
			mMyHolder.quoteVideoDuration.setPadding((int) (screenWidth * 0.02F), (int) (screenWidth * 0.007F), 
					(int) (screenWidth * 0.02F), (int) (screenWidth * 0.007F));
			MarginLayoutParams quoteVideoDurationParams = (MarginLayoutParams) mMyHolder.quoteVideoDuration.getLayoutParams();
			quoteVideoDurationParams.setMargins(0, 0, (int) (screenWidth * 0.01F), (int) (screenWidth * 0.013F));
			mMyHolder.quoteVideoDuration.setLayoutParams(quoteVideoDurationParams);
			mMyHolder.quoteVideoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			float quoteLocationTxtSize;
			if(MyApplication.appTxtSize == 1){
				quoteLocationTxtSize = screenWidth * 0.031F;
			}else if(MyApplication.appTxtSize == 2){
				quoteLocationTxtSize = screenWidth * 0.033F;
			}else if(MyApplication.appTxtSize == 3){
				quoteLocationTxtSize = screenWidth * 0.035F;
			}else{
				quoteLocationTxtSize = screenWidth * 0.037F;
			}

			mMyHolder.quoteLocationLyt = (LinearLayout) mMyHolder.quoteLyt.findViewById(R.id.activity_msg_item_chat_msg_quote_location_lyt);
			int quoteLocationTxtPW = (int) (screenWidth * 0.028F);
			int quoteLocationTxtPH = (int) (screenWidth * 0.035F);
			mMyHolder.quoteLocationDesc = (TextView) mMyHolder.quoteLocationLyt.findViewById(R.id.activity_msg_item_chat_msg_quote_location_desc);
			mMyHolder.quoteLocationAdress = (TextView) mMyHolder.quoteLocationLyt.findViewById(R.id.activity_msg_item_chat_msg_quote_location_adress);
			mMyHolder.quoteLocationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteLocationTxtSize);
			mMyHolder.quoteLocationAdress.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteLocationTxtSize);
			mMyHolder.quoteLocationDesc.setPadding(quoteLocationTxtPW, quoteLocationTxtPH, quoteLocationTxtPW, 0);
			mMyHolder.quoteLocationAdress.setPadding(quoteLocationTxtPW, (int) (screenWidth * 0.013F), quoteLocationTxtPW, quoteLocationTxtPH);
			MarginLayoutParams quoteLocationLytParams = (MarginLayoutParams) mMyHolder.quoteLocationLyt.getLayoutParams();
			quoteLocationLytParams.setMargins((int) (screenWidth * 0.008F), (int) (screenWidth * 0.025F), 
					(int) (screenWidth * 0.035F), (int) (screenWidth * 0.025F));
			mMyHolder.quoteLocationLyt.setLayoutParams(quoteLocationLytParams);
			mMyHolder.quoteLocationDesc.setEllipsize(TextUtils.TruncateAt.END);
			mMyHolder.quoteLocationAdress.setEllipsize(TextUtils.TruncateAt.END);
			int quoteLocationFlagL = (int) (screenWidth * 0.07F);
			ImageView quoteLocationFlag = (ImageView) mMyHolder.quoteLocationLyt.findViewById(R.id.activity_msg_item_chat_msg_quote_location_flag);
			MarginLayoutParams quoteLocationFlagParams = (MarginLayoutParams) quoteLocationFlag.getLayoutParams();
			quoteLocationFlagParams.width = quoteLocationFlagL;
			quoteLocationFlagParams.height = quoteLocationFlagL;
			quoteLocationFlagParams.setMargins((int) (screenWidth * 0.03F), (int) (screenWidth * 0.025F), 0, (int) (screenWidth * 0.025F));
			quoteLocationFlag.setLayoutParams(quoteLocationFlagParams);
			
			mMyHolder.quoteVoiceLyt = (LinearLayout) mMyHolder.quoteLyt.findViewById(R.id.activity_msg_item_quote_voice_lyt);
			MarginLayoutParams quoteVoiceLytParams = (MarginLayoutParams) mMyHolder.quoteVoiceLyt.getLayoutParams();
			quoteVoiceLytParams.setMargins(0, 0, 0, 0);
			mMyHolder.quoteVoiceLyt.setLayoutParams(quoteVoiceLytParams);
			mMyHolder.quoteWave1 = mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_wave_1);
			mMyHolder.quoteWave2 = mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_wave_2);
			mMyHolder.quoteWave3 = mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_wave_3);
			MarginLayoutParams wave1Params = (MarginLayoutParams) mMyHolder.quoteWave1.getLayoutParams();
			wave1Params.width = waveW;
			wave1Params.height = waveH1;
			wave1Params.setMargins((int) (screenWidth * 0.03F), 0, waveMW, 0);
			mMyHolder.quoteWave1.setLayoutParams(wave1Params);
			MarginLayoutParams wave2Params = (MarginLayoutParams) mMyHolder.quoteWave2.getLayoutParams();
			wave2Params.width = waveW;
			wave2Params.height = waveH2;
			wave2Params.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.quoteWave2.setLayoutParams(wave2Params);
			MarginLayoutParams wave3Params = (MarginLayoutParams) mMyHolder.quoteWave3.getLayoutParams();
			wave3Params.width = waveW;
			wave3Params.height = waveH1;
			wave3Params.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.quoteWave3.setLayoutParams(wave3Params);
			float durationTxtSize;
			if(MyApplication.appTxtSize == 1){
				durationTxtSize = screenWidth * 0.031F;
			}else if(MyApplication.appTxtSize == 2){
				durationTxtSize = screenWidth * 0.033F;
			}else if(MyApplication.appTxtSize == 3){
				durationTxtSize = screenWidth * 0.036F;
			}else{
				durationTxtSize = screenWidth * 0.038F;
			}
			int quoteVoiceDurationTxtMW = (int) (screenWidth * 0.02F);
			mMyHolder.quoteVoiceDurationTxt = (TextView) mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_duration);
			mMyHolder.quoteVoiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTxtSize);
			MarginLayoutParams quoteVoiceDurationTxtParams = (MarginLayoutParams) mMyHolder.quoteVoiceDurationTxt.getLayoutParams();
			quoteVoiceDurationTxtParams.width = (int) (screenWidth * 0.1F);
			quoteVoiceDurationTxtParams.setMargins(0, 0, (int) (screenWidth * 0.02F), 0);	
			mMyHolder.quoteVoiceDurationTxt.setLayoutParams(quoteVoiceDurationTxtParams);
			mMyHolder.quoteVoiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//quote
			
			int voiceFlagL = (int) (screenWidth * 0.04F);
			int voiceFlagM = (int) (screenWidth * 0.02F);
			//status
			mMyHolder.leftStatusImageVw = (ImageView) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_status_left);
			MarginLayoutParams leftStatusImageVwParams; 
			int statusImageVwL = (int) (screenWidth * 0.08F);
			int statusImageVwP = (int) (screenWidth * 0.018F);
			leftStatusImageVwParams = (MarginLayoutParams) mMyHolder.leftStatusImageVw.getLayoutParams();
			leftStatusImageVwParams.width = statusImageVwL;
			leftStatusImageVwParams.height = statusImageVwL;
			mMyHolder.leftStatusImageVw.setLayoutParams(leftStatusImageVwParams);
			mMyHolder.leftStatusImageVw.setPadding(statusImageVwP, statusImageVwP, statusImageVwP, statusImageVwP);
			mMyHolder.leftStatusImageVw.setAlpha(0.8F);
			//status
			
			float contentTxtSize2;
			if(MyApplication.appTxtSize == 1){
				contentTxtSize2 = screenWidth * 0.035F;
			}else if(MyApplication.appTxtSize == 2){
				contentTxtSize2 = screenWidth * 0.04F;
			}else if(MyApplication.appTxtSize == 3){
				contentTxtSize2 = screenWidth * 0.045F;
			}else{
				contentTxtSize2 = screenWidth * 0.055F;
			}
			mMyHolder.contentTxtContainer = (RelativeLayout) mMyHolder.contentInnerLyt.findViewById(R.id.activity_msg_item_content_txt_container);
			mMyHolder.contentTxt = (TextView)  mMyHolder.contentTxtContainer.findViewById(R.id.activity_msg_item_content_txt);//content
			mMyHolder.contentTxt.setPadding(contentTxtPW, contentTxtPH, contentTxtPW, contentTxtPH);
			mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize2);
			
		    mMyHolder.contentTxt.setLineSpacing(screenWidth * 0.013F, 1.0F);
		    
		    // A chat typeface from the activity overrides the default for message text only.
		    if(mActivity.getChatTypeface() != null){
		    	mMyHolder.contentTxt.setTypeface(mActivity.getChatTypeface(),Typeface.NORMAL);//设置个性字体
		    }
		    else{
		    	mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		    }
		    
		    
			int waveLytMW = (int) (screenWidth * 0.04F);
			int waveLytMH = (int) (screenWidth * 0.032F);
			mMyHolder.waveLyt = (LinearLayout) mMyHolder.contentTxtContainer.findViewById(R.id.activity_msg_item_voice_wave_lyt);//content
			mMyHolder.voiceFlag1 = mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_flag1);
			mMyHolder.voiceFlag2 = mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_flag2);
			MarginLayoutParams voiceFlag1Params = (MarginLayoutParams) mMyHolder.voiceFlag1.getLayoutParams();
			voiceFlag1Params.width = voiceFlagL;
			voiceFlag1Params.height = voiceFlagL;
			voiceFlag1Params.setMargins(voiceFlagM, 0, 0, 0);
			mMyHolder.voiceFlag1.setLayoutParams(voiceFlag1Params);
			MarginLayoutParams voiceFlag2Params = (MarginLayoutParams) mMyHolder.voiceFlag2.getLayoutParams();
			voiceFlag2Params.width = voiceFlagL;
			voiceFlag2Params.height = voiceFlagL;
			voiceFlag2Params.setMargins(0, 0, voiceFlagM, 0);
			mMyHolder.voiceFlag2.setLayoutParams(voiceFlag2Params);
			MarginLayoutParams waveLytParams = (MarginLayoutParams) mMyHolder.waveLyt.getLayoutParams();
			waveLytParams.setMargins(waveLytMW, waveLytMH, waveLytMW, waveLytMH);
			mMyHolder.waveLyt.setLayoutParams(waveLytParams);
			mMyHolder.durationTxt1 = (TextView) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_duration_txt1);//content
			mMyHolder.durationTxt2 = (TextView) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_duration_txt2);//content
			mMyHolder.wave1 = mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_wave_1);//content
			mMyHolder.wave2 = mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_wave_2);//content
			mMyHolder.wave3 = mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_wave_3);//content
			mMyHolder.durationTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.durationTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams wave1Params1 = (MarginLayoutParams) mMyHolder.wave1.getLayoutParams();
			wave1Params1.width = waveW;
			wave1Params1.height = waveH1;
			wave1Params1.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.wave1.setLayoutParams(wave1Params1);
			MarginLayoutParams wave2Params1 = (MarginLayoutParams) mMyHolder.wave2.getLayoutParams();
			wave2Params1.width = waveW;
			wave2Params1.height = waveH2;
			wave2Params1.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.wave2.setLayoutParams(wave2Params1);
			MarginLayoutParams wave3Params1 = (MarginLayoutParams) mMyHolder.wave3.getLayoutParams();
			wave3Params1.width = waveW;
			wave3Params1.height = waveH1;
			wave3Params1.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.wave3.setLayoutParams(wave3Params1);
			
			//voice play flag
			int flagL = (int) (screenWidth * 0.011F);
			mMyHolder.voicePlayFlag = mMyHolder.contentInnerLyt.findViewById(R.id.activity_msg_item_voice_play_flag);//content
			MarginLayoutParams voicePlayFlagParams = (MarginLayoutParams) mMyHolder.voicePlayFlag.getLayoutParams();
			voicePlayFlagParams.width = flagL;
			voicePlayFlagParams.height = flagL;
			voicePlayFlagParams.setMargins((int) (screenWidth * 0.015F), 0, 0, 0);
			mMyHolder.voicePlayFlag.setLayoutParams(voicePlayFlagParams);
			//voice play flag
			
			//voice to txt btn
			mMyHolder.voiceToTxtBtnContainer = (RelativeLayout) mMyHolder.contentInnerLyt.findViewById(R.id.activity_msg_item_voice_to_txt_container);//content
			mMyHolder.voiceToTxtBtn = (TextView) mMyHolder.voiceToTxtBtnContainer.findViewById(R.id.activity_msg_item_voice_to_txt);//content
			float voiceToTxtBtnSize;
			if(MyApplication.appTxtSize == 1){
				voiceToTxtBtnSize = screenWidth * 0.029F;
			}else if(MyApplication.appTxtSize == 2){
				voiceToTxtBtnSize = screenWidth * 0.031F;
			}else if(MyApplication.appTxtSize == 3){
				voiceToTxtBtnSize = screenWidth * 0.034F;
			}else{
				voiceToTxtBtnSize = screenWidth * 0.036F;
			}
			mMyHolder.voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, voiceToTxtBtnSize);
			int voiceToTxtBtnPW = (int) (screenWidth * 0.021F);
			int voiceToTxtBtnPH = (int) (screenWidth * 0.014F);
			int voiceToTxtBtnMH = (int) (screenWidth * 0.01F);
			int voiceToTxtBtnMW = (int) (screenWidth * 0.022F);
			mMyHolder.voiceToTxtBtn.setPadding(voiceToTxtBtnPW, voiceToTxtBtnPH, voiceToTxtBtnPW, voiceToTxtBtnPH);
			MarginLayoutParams voiceToTxtBtnParams = (MarginLayoutParams) mMyHolder.voiceToTxtBtn.getLayoutParams();
			voiceToTxtBtnParams.setMargins(voiceToTxtBtnMW, voiceToTxtBtnMH, voiceToTxtBtnMW, voiceToTxtBtnMH);
			mMyHolder.voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams);
			//voice to txt btn
			
			//chat img
			mMyHolder.chatImgVwLyt = (RelativeLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_img_lyt);
			mMyHolder.chatImgVw = (ImageView) mMyHolder.chatImgVwLyt.findViewById(R.id.activity_msg_item_img);//content
			mMyHolder.chatImgVw.setTag("");
			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
	        mMyHolder.videoDuration = (TextView) mMyHolder.chatImgVwLyt.findViewById(R.id.activity_msg_item_video_duration);
	        mMyHolder.videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, videoDurationTxtSize);
	        mMyHolder.videoDuration.setPadding((int) (screenWidth * 0.02F), (int) (screenWidth * 0.007F), 
					(int) (screenWidth * 0.02F), (int) (screenWidth * 0.007F));
	        MarginLayoutParams videoDurationParams = (MarginLayoutParams) mMyHolder.videoDuration.getLayoutParams();
	        videoDurationParams.setMargins(0, 0, (int) (screenWidth * 0.01F), (int) (screenWidth * 0.013F));
	        mMyHolder.videoDuration.setLayoutParams(videoDurationParams);
	        mMyHolder.videoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			//chat img
			
	      //file lyt
	        mMyHolder.fileLyt = (LinearLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_file_lyt);
	        mMyHolder.fileImg = (ImageView) mMyHolder.fileLyt.findViewById(R.id.activity_msg_item_file_img);
	        
	        int iconVwL = (int) (screenWidth * 0.065F);
	        int iconVwMH = (int) (screenWidth * 0.05F);
	        int fileTxtPH = (int) (screenWidth * 0.04F);
			MarginLayoutParams iconVwParams = (MarginLayoutParams) mMyHolder.fileImg.getLayoutParams();
			iconVwParams.width = iconVwL;
			iconVwParams.height = iconVwL;
			iconVwParams.setMargins((int) (screenWidth * 0.04F), iconVwMH, (int) (screenWidth * 0.025F), iconVwMH);
			mMyHolder.fileImg.setLayoutParams(iconVwParams);
			mMyHolder.fileImg.setAlpha(0.8F);
			
			mMyHolder.fileTxt = (TextView) mMyHolder.fileLyt.findViewById(R.id.activity_msg_item_file_txt);
			mMyHolder.fileTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.fileTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
			mMyHolder.fileTxt.setPadding(0, fileTxtPH, (int) (screenWidth * (0.00F)), fileTxtPH);
			mMyHolder.fileTxt.setLineSpacing(screenWidth * 0.013F, 1.0F);
			mMyHolder.fileTxt.setMaxLines(3);
			mMyHolder.fileTxt.setEllipsize(TextUtils.TruncateAt.END);
			
	        mMyHolder.fileSizeTxt = (TextView) mMyHolder.fileLyt.findViewById(R.id.activity_msg_item_file_size_txt);//content
	        mMyHolder.fileSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fileSizeTxtSize);
	        mMyHolder.fileSizeTxt.setPadding((int) (screenWidth * 0.02F), 0, (int) (screenWidth * 0.04F), 0);
	        //file lyt
				
			//share item
			mMyHolder.shareLyt = (LinearLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_share_lyt);
			mMyHolder.shareImg = (ImageView) mMyHolder.shareLyt.findViewById(R.id.activity_msg_item_share_img);
			mMyHolder.shareTxt = (TextView) mMyHolder.shareLyt.findViewById(R.id.activity_msg_item_share_txt);
			
			int shareImgL = (int) (screenWidth * 0.055F);
			int shareImgMH = (int) (screenWidth * 0.04F);
			MarginLayoutParams shareImgParams = (MarginLayoutParams) mMyHolder.shareImg.getLayoutParams();
			shareImgParams.width = shareImgL;
			shareImgParams.height = shareImgL;
			shareImgParams.setMargins((int) (screenWidth * 0.05F), shareImgMH, (int) (screenWidth * 0.018F), shareImgMH);
			mMyHolder.shareImg.setLayoutParams(shareImgParams);
			float shareTxtSize;
			if(MyApplication.appTxtSize == 1){
				shareTxtSize = screenWidth * 0.032F;
			}else if(MyApplication.appTxtSize == 2){
				shareTxtSize = screenWidth * 0.035F;
			}else if(MyApplication.appTxtSize == 3){
				shareTxtSize = screenWidth * 0.038F;
			}else{
				shareTxtSize = screenWidth * 0.045F;
			}
			mMyHolder.shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareTxtSize);
			mMyHolder.shareTxt.setPadding(0, 0, (int) (screenWidth * 0.05F), 0);
			//share item
			
			//location
			mMyHolder.locationLyt = (LinearLayout) mMyHolder.contentLyt.findViewById(R.id.activity_msg_item_location_lyt);//content
			int locationLytW = (int) (screenWidth * 0.65F);
			MarginLayoutParams locationLytParams = (MarginLayoutParams) mMyHolder.locationLyt.getLayoutParams();
			locationLytParams.width = locationLytW;
			mMyHolder.locationLyt.setLayoutParams(locationLytParams);
			
			int locationPL = (int) (screenWidth * 0.04F);
			int locationPT = (int) (screenWidth * 0.045F);
			int locationPR = (int) (screenWidth * 0.08F);
			mMyHolder.locationDesc = (TextView) mMyHolder.locationLyt.findViewById(R.id.activity_msg_item_location_desc);
			mMyHolder.locationAddr = (TextView) mMyHolder.locationLyt.findViewById(R.id.activity_msg_item_location_addr);
			float locationDescSize;
			if(MyApplication.appTxtSize == 1){
				locationDescSize = screenWidth * 0.035F;
			}else if(MyApplication.appTxtSize == 2){
				locationDescSize = screenWidth * 0.0375F;
			}else if(MyApplication.appTxtSize == 3){
				locationDescSize = screenWidth * 0.04F;
			}else{
				locationDescSize = screenWidth * 0.042F;
			}
			float locationAddrSize;
			if(MyApplication.appTxtSize == 1){
				locationAddrSize = screenWidth * 0.03F;
			}else if(MyApplication.appTxtSize == 2){
				locationAddrSize = screenWidth * 0.033F;
			}else if(MyApplication.appTxtSize == 3){
				locationAddrSize = screenWidth * 0.036F;
			}else{
				locationAddrSize = screenWidth * 0.038F;
			}
			mMyHolder.locationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationDescSize);
			mMyHolder.locationAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationAddrSize);
			mMyHolder.locationAddr.setLineSpacing(screenWidth * 0.013F, 1.0F);
			
			mMyHolder.locationDesc.setPadding(locationPL, locationPT, locationPR, 0);
			mMyHolder.locationAddr.setPadding(locationPL, (int) (screenWidth * 0.02F), locationPR, (int) (screenWidth * 0.05F));
			// The map strip keeps a 250:900 ratio to the card width. With screenWidth 1080 the
			// card is 702 px and the map 702*250/900 = 195 px.
			int locationMapH = locationLytW*(250)/(900);
			mMyHolder.mapLyt = (RelativeLayout) mMyHolder.locationLyt.findViewById(R.id.activity_msg_item_location_map_container);
	        MarginLayoutParams mapLytParams = (MarginLayoutParams) mMyHolder.mapLyt.getLayoutParams();
	        mapLytParams.height = locationMapH;
	        mMyHolder.mapLyt.setLayoutParams(mapLytParams);
			//location
        	
        	mMyHolder.endVw = convertView.findViewById(R.id.activity_msg_item_end_vw);
			MarginLayoutParams endParams = (MarginLayoutParams) mMyHolder.endVw.getLayoutParams();
			// The spacer under the last row is 40% of width plus the navigation bar in search
			// mode, else 10%. With screenWidth 1080 that is 432 + nav or 108 px.
			endParams.height = searchResultMode ? (int) (screenWidth * 0.40F) + navigationBarH : (int) (screenWidth * 0.10F);
			mMyHolder.endVw.setLayoutParams(endParams);
			
			convertView.setTag(mMyHolder);  
        }
			
		if(isEnglish){
			mMyHolder.reeditTxt.setText("edit");
		}

		String nickName = user.getNickName();
		String usrPhone = user.getPhone();
		String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, usrPhone);
		String nameInGroup = ActivityMsgHelper.getUsrNameInGroup(mActivity, invitationId, usrPhone);
		
		//flag
		if(user.getPhone().equals(invitationId.substring(0, 11)) && myActivityInfo.getEventFlag() == MyActivityInfo.EVENT_FLAG_GROUP){
			mMyHolder.organizerFlagTxt.setVisibility(View.VISIBLE);
		}else{
			mMyHolder.organizerFlagTxt.setVisibility(View.GONE);
		}
		
		// Your own messages hide the name line, since the side already shows who sent them.
		if(myPhone.equals(user.getPhone())){
			mMyHolder.userNameLyt.setVisibility(View.GONE);
		}else{
			mMyHolder.userNameLyt.setVisibility(View.VISIBLE);
		}
		
	
		//@
		String atPhone = mActivityMsgInfo.getAtPhoneNum();
		// The @ line is hidden when there is no @ phone or the @ user has no nickname. Its name
		// uses remark, then group name, then nickname.
		if(atPhone.isEmpty()){
			mMyHolder.atSomeoneLyt.setVisibility(View.GONE);
		}else{
			MyUserInfo myUserInfo = ActivityMsgHelper.getUsrInfo(mActivity, atPhone);
			String atUsrNickName = myUserInfo.getNickName();
			if(atUsrNickName.isEmpty()){
				mMyHolder.atSomeoneLyt.setVisibility(View.GONE);
			}else{

				String atUsrRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, atPhone);
				String atUsrNameInGroup = ActivityMsgHelper.getUsrNameInGroup(mActivity, invitationId, atPhone);
				mMyHolder.atSomeoneTxt2.setText(atUsrRemark.isEmpty() ? (atUsrNameInGroup.isEmpty() ? atUsrNickName : atUsrNameInGroup) : atUsrRemark);
				mMyHolder.atSomeoneLyt.setVisibility(View.VISIBLE);
				mMyHolder.atSomeoneLyt.setOnClickListener(new EnterHomePageListener(myUserInfo));
				
				// Mentions of yourself are drawn in red. Others are grey.
				if(atPhone.equals(myPhone)){
					mMyHolder.atSomeoneTxt2.setTextColor(0xFFDA5442);
					mMyHolder.atSomeoneTxt1.setTextColor(0xFFDA5442);
				}else{
					mMyHolder.atSomeoneTxt2.setTextColor(0xFF555555);
					mMyHolder.atSomeoneTxt1.setTextColor(0xFF666666);
				}
			}
		}
		//@
	
		if(isEnglish){
			// Non-English times are formatted relative to nowTimeStr, a fixed value held by the
			// adapter rather than read on each bind.
			mMyHolder.tsTxt.setText(MyDateUtil.transferDateTimeFormatEnglish(mActivityMsgInfo.getRecTs()));	
		}else{
			String tsStr = MyDateUtil.transferDateTimeFormatInChat(mActivityMsgInfo.getRecTs(), nowTimeStr);
			mMyHolder.tsTxt.setText(tsStr);	
		}
		
		// The time header shows only when the message asks for it, so consecutive messages can
		// share one header.
		if(mActivityMsgInfo.getShowTime()){
			mMyHolder.tsTxt.setVisibility(View.VISIBLE);
		}else{
			mMyHolder.tsTxt.setVisibility(View.GONE);
		}
		
		// Recalled messages replace the whole bubble with one line. Your own read "you recalled",
		// and others start with the sender's display name, which opens their home page.
		if(mActivityMsgInfo.getIsRecall()){//isRecall true
			mMyHolder.recallLyt.setVisibility(View.VISIBLE);
			mMyHolder.usrInfoLyt.setVisibility(View.GONE);
			mMyHolder.contentLyt.setVisibility(View.GONE);
			
			if(usrPhone.equals(myPhone)){
				mMyHolder.recallTxt1.setVisibility(View.GONE);
				if(isEnglish){
					mMyHolder.recallTxt2.setText("You recalled a message.");
				}else{
					mMyHolder.recallTxt2.setText("你撤回了一条消息");
				}
				
				long recallTsGap = System.currentTimeMillis() - mActivityMsgInfo.getRecallTs();
				// Re-edit is offered only for your own recalled type 1 message, outside search
				// mode, when recallTs is positive and the recall is under 2*60*1000 = 120000 ms
				// old. The check runs only at bind time, so the button stays until the row is
				// rebound after two minutes.
				if(searchResultMode == false &&
						mActivityMsgInfo.getRecallTs() > 0 && recallTsGap > 0 && recallTsGap < (2*60*1000) 
						&& mActivityMsgInfo.getContentType() == 1){
					if(mMyHolder.reeditTxt.getVisibility() != View.VISIBLE){
						mMyHolder.reeditTxt.setVisibility(View.VISIBLE);
					}
					mMyHolder.reeditTxt.setOnClickListener(new ReEditMsgListener(mActivityMsgInfo));
				}else{
					if(mMyHolder.reeditTxt.getVisibility() != View.GONE){
						mMyHolder.reeditTxt.setVisibility(View.GONE);
					}
				}
				
			}else{
				
				if(mMyHolder.reeditTxt.getVisibility() != View.GONE){
					mMyHolder.reeditTxt.setVisibility(View.GONE);
				}
				
				mMyHolder.recallTxt1.setVisibility(View.VISIBLE);
				mMyHolder.recallTxt1.setText(remark.isEmpty() ? (nameInGroup.isEmpty() ? nickName : nameInGroup) : remark);
				EnterHomePageListener mEnterHomePageListener = new EnterHomePageListener(user);
				mMyHolder.recallTxt1.setOnClickListener(mEnterHomePageListener);
				
				if(isEnglish){
					mMyHolder.recallTxt2.setText("recalled a message.");	
				}else{
					mMyHolder.recallTxt2.setText("撤回了一条消息");	
				}
			}
			
			// A recalled type 4 message has its local image deleted on a background thread. Until
			// ChatInfoLocalHelper reports it deleted, every bind of this row starts another delete
			// thread.
			if(mActivityMsgInfo.getContentType() == 4){
				boolean isBeDeleted = ChatInfoLocalHelper.getLocalImgBeDeleted(mActivity, 
						invitationId, mActivityMsgInfo.getImgName());
				if(isBeDeleted == false){
					new Thread(new DeleteLocalImgRunnable(this, mActivityMsgInfo)).start();
				}
			}
			
			// Recalled rows never show a send status, whatever getStatus returns.
			setVisibility(mMyHolder.leftStatusImageVw, View.GONE);
			mMyHolder.leftStatusImageVw.clearAnimation();	
		}else{//isRecall false
			mMyHolder.usrInfoLyt.setVisibility(View.VISIBLE);
			mMyHolder.contentLyt.setVisibility(View.VISIBLE);
			mMyHolder.recallLyt.setVisibility(View.GONE);
			
			int quoteTxtMT = (int) (screenWidth * 0.01F);
			int quoteTxtMB = (int) (screenWidth * 0.025F);
			
			if(myPhone.equals(usrPhone)){
				
				// Side-specific layout params are rebuilt only when the cached side changes, not
				// on every bind. Anything set inside the two side blocks therefore stays on a
				// recycled row until it flips side. Per-message state must not be set here.
				if(mMyHolder.leftOrRight != 1){
					mMyHolder.leftOrRight = 1;
					//icon
					int iconImgVwMW = (int) (screenWidth * 0.04F);
					int iconImgVwMH = (int) (screenWidth * 0.02F);
					RelativeLayout.LayoutParams iconImgVwParams = new RelativeLayout.LayoutParams(msgIconL,msgIconL);  
					iconImgVwParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);	
					iconImgVwParams.setMargins(iconImgVwMW/2, iconImgVwMH, iconImgVwMW, (0));
					mMyHolder.iconImgVw.setLayoutParams(iconImgVwParams);
					//icon
					
					int statusImageVwL = (int) (screenWidth * 0.08F);
					
					//contentLyt
					LinearLayout.LayoutParams contentTxtLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentTxtLytParams.gravity = Gravity.RIGHT;
					// The negative top margin pulls the bubble up by 5% of screen width. Own
					// messages hide userNameLyt, so the bubble sits close to the icon row.
					contentTxtLytParams.topMargin = -(int) (screenWidth * 0.05F);
					contentTxtLytParams.rightMargin = msgIconL + (int) (screenWidth * 0.06F);
					// Left margin is 14.5% of width minus the status icon width. With screenWidth
					// 1080 that is 156 - 86 = 70 px. The status icon inside contentLyt fills the
					// rest, so the bubble's left edge stays put whether or not the icon shows.
					contentTxtLytParams.leftMargin = (int)(screenWidth * 0.145F) - statusImageVwL;
					contentTxtLytParams.bottomMargin = (int) (screenWidth * 0.015F);
					mMyHolder.contentLyt.setLayoutParams(contentTxtLytParams);
					//contentLyt
					
					LinearLayout.LayoutParams contentInnerLytParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentInnerLytParams.gravity = Gravity.RIGHT;
					mMyHolder.contentInnerLyt.setLayoutParams(contentInnerLytParams);
					
					//usr name time txt
					RelativeLayout.LayoutParams usrNameTsLytParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
					usrNameTsLytParams.addRule(RelativeLayout.LEFT_OF, R.id.activity_msg_item_icon_img);
					usrNameTsLytParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);	
					mMyHolder.usrNameTsLyt.setLayoutParams(usrNameTsLytParams);
					mMyHolder.usrNameTsLyt.setVisibility(View.VISIBLE);
					//usr name time txt
					
					//time
					LinearLayout.LayoutParams timeTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					timeTxtParams.gravity = Gravity.RIGHT;
					mMyHolder.timeTxt.setLayoutParams(timeTxtParams);
					//time
					
					//content
					mMyHolder.contentTxtContainer.setBackgroundResource(R.drawable.chat_right_bg);
					mMyHolder.shareLyt.setBackgroundResource(R.drawable.chat_msg_share_bg_right);
					
					mMyHolder.contentTxt.setTextColor(0xFF000000);
		            LinearLayout.LayoutParams contentTxtParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            contentTxtParams.gravity = Gravity.RIGHT;
		            mMyHolder.contentTxtContainer.setLayoutParams(contentTxtParams);
		            //content
		            
		            mMyHolder.wave1.setBackgroundResource(R.drawable.wave_vw_bg_right);//content
			        mMyHolder.wave2.setBackgroundResource(R.drawable.wave_vw_bg_right);//content
			        mMyHolder.wave3.setBackgroundResource(R.drawable.wave_vw_bg_right);//content
			        mMyHolder.durationTxt1.setVisibility(View.GONE);//content
			        mMyHolder.durationTxt2.setVisibility(View.VISIBLE);//content
		            
					//quote
		            LinearLayout.LayoutParams quoteTxtParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            quoteTxtParams.gravity = Gravity.RIGHT;
		            quoteTxtParams.setMargins(statusImageVwL, quoteTxtMT, 0, quoteTxtMB);
		            mMyHolder.quoteLyt.setLayoutParams(quoteTxtParams);
		            
		            LinearLayout.LayoutParams atSomeoneLytParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            atSomeoneLytParams.gravity = Gravity.RIGHT;
		            atSomeoneLytParams.setMargins(statusImageVwL, quoteTxtMT, 0, quoteTxtMB);
		            mMyHolder.atSomeoneLyt.setLayoutParams(atSomeoneLytParams);
		            
		            LinearLayout.LayoutParams voiceContentTxtParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            voiceContentTxtParams.gravity = Gravity.RIGHT;
		            voiceContentTxtParams.setMargins(statusImageVwL, (int) (screenWidth * 0.03F), (0), (int) (screenWidth * 0.005F));
		            mMyHolder.voiceContentTxt.setLayoutParams(voiceContentTxtParams);
				}
				
				if(mActivityMsgInfo.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS){

				    // INVISIBLE, not GONE, keeps the status icon's width in the layout. The bubble
				    // then does not shift when a sent message loses its spinner. Other users' rows
				    // use GONE because their margins do not reserve that space.
				    setVisibility(mMyHolder.leftStatusImageVw, View.INVISIBLE);
				    mMyHolder.leftStatusImageVw.clearAnimation();
				}else if(mActivityMsgInfo.getStatus() == ActivityMsgInfo.MSM_STATUS_SENDING){
					
					// recTs must be in yyyyMMddHHmmss form. A ParseException here escapes
					// getMsgView, which declares throws Exception.
					Date dtObject = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(mActivityMsgInfo.getRecTs());
					long nowTime = System.currentTimeMillis();
					long msgTime = dtObject.getTime();
					
					// Types 1, 13 and 14 are judged failed after 5 s, everything else after 60 s.
					// For example, MSM_STATUS_SENDING with recTs 70 s old shows the failed icon for any
					// type. At 3 s old, a type 1 message shows the spinner.
					int delay;
					if(mActivityMsgInfo.getContentType() == 1 || mActivityMsgInfo.getContentType() == 13
							|| mActivityMsgInfo.getContentType() == 14){
						delay = 5*(1000);//sending txt,emoji
					}else{
						delay = 60*(1000);
					}
					
					// In the first second of a 5 s message, nothing is shown, so a fast send never
					// flashes the spinner.
					if(delay == 5*(1000) && nowTime - msgTime < (1000)){
						setVisibility(mMyHolder.leftStatusImageVw, View.INVISIBLE);
					    mMyHolder.leftStatusImageVw.clearAnimation();
					}else{
						// The sending/failed choice is made only when the row binds. A spinner row
						// turns into the failed icon only after the list rebinds it past the
						// delay.
						if(nowTime - msgTime > delay){
		    				setVisibility(mMyHolder.leftStatusImageVw, View.VISIBLE);
		    				mMyHolder.leftStatusImageVw.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_send_failded, mActivity));
		    				mMyHolder.leftStatusImageVw.clearAnimation();
		    				// The failed icon carries the row position. SendFailedListener acts on
		    				// whatever message sits at that position when clicked.
		    				mMyHolder.leftStatusImageVw.setOnClickListener(new SendFailedListener(position));
		    				mMyHolder.leftStatusImageVw.setAlpha(0.6F);
		    			}else{
		    				setVisibility(mMyHolder.leftStatusImageVw, View.VISIBLE);
		    				mMyHolder.leftStatusImageVw.setImageResource(R.drawable.chat_sending);
		    				mMyHolder.leftStatusImageVw.startAnimation(animRotate);
		    				mMyHolder.leftStatusImageVw.setOnClickListener(null);
		    				mMyHolder.leftStatusImageVw.setAlpha(1F);
		    			}
					}
				}else{
					setVisibility(mMyHolder.leftStatusImageVw, View.VISIBLE);
					mMyHolder.leftStatusImageVw.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_send_failded, mActivity));
    				mMyHolder.leftStatusImageVw.clearAnimation();
    				mMyHolder.leftStatusImageVw.setOnClickListener(new SendFailedListener(position));
    				mMyHolder.leftStatusImageVw.setAlpha(0.6F);
				}
				
			}else{
				if(mMyHolder.leftOrRight != 0){
					mMyHolder.leftOrRight = 0;
			        
					int iconImgVwMW = (int) (screenWidth * 0.035F);
					int iconImgVwMH = (int) (screenWidth * 0.02F);
					RelativeLayout.LayoutParams iconImgVwParams = new RelativeLayout.LayoutParams(msgIconL,msgIconL);  
					iconImgVwParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);	
					iconImgVwParams.setMargins(iconImgVwMW, iconImgVwMH, iconImgVwMW/2, (0));
					mMyHolder.iconImgVw.setLayoutParams(iconImgVwParams);
					
					//contentLyt
					LinearLayout.LayoutParams contentTxtLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					contentTxtLytParams.gravity = Gravity.LEFT;
					contentTxtLytParams.topMargin = (int) (screenWidth * 0.012F);
					contentTxtLytParams.leftMargin = msgIconL + (int)(screenWidth * 0.05F);
					contentTxtLytParams.rightMargin =(int)(screenWidth * 0.145F);
					contentTxtLytParams.bottomMargin = (int) (screenWidth * 0.03F);
					mMyHolder.contentLyt.setLayoutParams(contentTxtLytParams);
					//contentLyt
					
					
					
					mMyHolder.wave1.setBackgroundResource(R.drawable.wave_vw_bg_left);//content
			        mMyHolder.wave2.setBackgroundResource(R.drawable.wave_vw_bg_left);//content
			        mMyHolder.wave3.setBackgroundResource(R.drawable.wave_vw_bg_left);//content
			        mMyHolder.durationTxt1.setVisibility(View.VISIBLE);//content
			        mMyHolder.durationTxt2.setVisibility(View.GONE);//content

					LinearLayout.LayoutParams contentInnerLytParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					contentInnerLytParams.gravity = Gravity.LEFT;
					mMyHolder.contentInnerLyt.setLayoutParams(contentInnerLytParams);
					
					//usr name time txt
					RelativeLayout.LayoutParams usrNameTsLytParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
					usrNameTsLytParams.addRule(RelativeLayout.RIGHT_OF, R.id.activity_msg_item_icon_img);
					usrNameTsLytParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);	
					mMyHolder.usrNameTsLyt.setLayoutParams(usrNameTsLytParams);
					mMyHolder.usrNameTsLyt.setVisibility(View.VISIBLE);
					//usr name time txt
					
					//time
		            LinearLayout.LayoutParams timeTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
		            		LinearLayout.LayoutParams.WRAP_CONTENT);
		            timeTxtParams.gravity = Gravity.LEFT;
					mMyHolder.timeTxt.setLayoutParams(timeTxtParams);
					//time
					
					//content
					mMyHolder.contentTxtContainer.setBackgroundResource(R.drawable.chat_left_bg);
					mMyHolder.shareLyt.setBackgroundResource(R.drawable.chat_msg_share_bg_left);
					mMyHolder.contentTxt.setTextColor(0xFF000000);
					
		            LinearLayout.LayoutParams contentTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            contentTxtParams.gravity = Gravity.LEFT;
		            contentTxtParams.setMargins(0, 0, 0, 0);
		            mMyHolder.contentTxtContainer.setLayoutParams(contentTxtParams);

					//quote
		            LinearLayout.LayoutParams quoteTxtParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            quoteTxtParams.gravity = Gravity.LEFT;
		            quoteTxtParams.setMargins(0, quoteTxtMT, 0, quoteTxtMB);
		            mMyHolder.quoteLyt.setLayoutParams(quoteTxtParams);
		            
		            LinearLayout.LayoutParams atSomeoneLytParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            atSomeoneLytParams.gravity = Gravity.LEFT;
		            atSomeoneLytParams.setMargins(0, quoteTxtMT, 0, quoteTxtMB);
		            mMyHolder.atSomeoneLyt.setLayoutParams(atSomeoneLytParams);
					
		            LinearLayout.LayoutParams voiceContentTxtParams = 
		            		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		            voiceContentTxtParams.gravity = Gravity.LEFT;
		            voiceContentTxtParams.setMargins(0, (int) (screenWidth * 0.03F), (int) (screenWidth * 0.0F), (int) (screenWidth * 0.005F));
		            mMyHolder.voiceContentTxt.setLayoutParams(voiceContentTxtParams);
				}
				
			    setVisibility(mMyHolder.leftStatusImageVw, View.GONE);
			    mMyHolder.leftStatusImageVw.clearAnimation();
			}
			
			
			// Types 4, 8, 13 and 14, and any message whose whole text is a key of the emoji map,
			// go to the image branch below. Every other type is handled by this chain. The
			// emoji-map check wins over the content type, so a type 1 message whose text is
			// exactly an emoji keyword renders as a big emoji, not as text.
			if(mActivityMsgInfo.getContentType() != 4 && mActivityMsgInfo.getContentType() != 8
					&& mActivityMsgInfo.getContentType() != 13 && mActivityMsgInfo.getContentType() != 14
					&& EmojiKeyWord.getEmojiMap().containsKey(mActivityMsgInfo.getMsg()) == false){
				
				// Rows are recycled across content types, so every branch of this chain must set
				// the visibility of every content pane itself. It must also reset both chatImgVw
				// tags to "" and null its bitmap, or a recycled row keeps the previous message's
				// image, wave or card. A new type needs the same full reset.
				if(mActivityMsgInfo.getContentType() == 5){
					
					if(myPhone.equals(usrPhone)){
						mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_right);
					}else{
						mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_left);
					}
					
					if(mMyHolder.fileLyt.getVisibility() != View.GONE){
						mMyHolder.fileLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
					}
					// Type 5 shows only the location card, with a map background that mirrors the
					// sender's side.
					if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
						mMyHolder.voiceContentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.locationLyt.getVisibility() != View.VISIBLE){
						mMyHolder.locationLyt.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.GONE){
						mMyHolder.contentTxtContainer.setVisibility(View.GONE);
					}
					mMyHolder.contentTxt.setText("");
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.GONE){
						mMyHolder.shareLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					
					mMyHolder.locationDesc.setText(mActivityMsgInfo.getLocationDesc());
					mMyHolder.locationAddr.setText(mActivityMsgInfo.getLocationAddr());
					
				}else if(mActivityMsgInfo.getContentType() == 1){
					// Type 1 shows plain text with links highlighted in 0xFF5599EE. The custom
					// touch listener lets link spans take taps inside the text view.
					if(mMyHolder.fileLyt.getVisibility() != View.GONE){
						mMyHolder.fileLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
						mMyHolder.voiceContentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.VISIBLE){
						mMyHolder.contentTxtContainer.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.contentTxt.getVisibility() != View.VISIBLE){
						mMyHolder.contentTxt.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.waveLyt.getVisibility() != View.GONE){
						mMyHolder.waveLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					if(mMyHolder.locationLyt.getVisibility() != View.GONE){
						mMyHolder.locationLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.GONE){
						mMyHolder.shareLyt.setVisibility(View.GONE);
					}
					
					mMyHolder.contentTxt.setOnTouchListener(new IMCustomTouchListener());
					LinkifyTxtUtil.setSpannableTxt(mActivity, 
							mMyHolder.contentTxt,
							mActivityMsgInfo.getMsg(),
							0xFF5599EE, true);
					
				}else if(mActivityMsgInfo.getContentType() == 10 || mActivityMsgInfo.getContentType() == 11
						|| mActivityMsgInfo.getContentType() == 12 || mActivityMsgInfo.getContentType() == 15){
					
					// Types 10, 11, 12 and 15 share one card and differ only in icon and label.
					// The card click goes to ShareItemListener for all four.
					if(mMyHolder.fileLyt.getVisibility() != View.GONE){
						mMyHolder.fileLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.VISIBLE){
						mMyHolder.shareLyt.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
						mMyHolder.voiceContentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.GONE){
						mMyHolder.contentTxtContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					if(mMyHolder.locationLyt.getVisibility() != View.GONE){
						mMyHolder.locationLyt.setVisibility(View.GONE);
					}
					mMyHolder.contentTxt.setText("");		
					if(mActivityMsgInfo.getContentType() == 10){
						mMyHolder.shareImg.setImageResource(R.drawable.chat_share_img);
						mMyHolder.shareTxt.setText(R.string.chat_msg_share_img);
						
						// For type 10, the image info is fetched in the background until
						// shareImgMap holds the key. Every bind before then starts another thread.
						String shareExtraInfo = mActivityMsgInfo.getShareExtraInfo();
						if(!shareImgMap.containsKey(shareExtraInfo)){
							new Thread(new GetOneImgInfoRunnable(this, shareExtraInfo, false)).start();
						}
						
					}else if(mActivityMsgInfo.getContentType() == 11){
						mMyHolder.shareImg.setImageResource(R.drawable.chat_share_usr);
						mMyHolder.shareTxt.setText(R.string.chat_msg_share_usr);
						
					}else if(mActivityMsgInfo.getContentType() == 12){
						mMyHolder.shareImg.setImageResource(R.drawable.chat_share_event);
						mMyHolder.shareTxt.setText(R.string.chat_msg_share_event);
						
					}else if(mActivityMsgInfo.getContentType() == 15){
						mMyHolder.shareImg.setImageResource(R.drawable.chat_share_question);
						mMyHolder.shareTxt.setText(R.string.chat_msg_question);
					}
					
					ShareItemListener mShareItemListener = new ShareItemListener(mActivityMsgInfo);
					mMyHolder.shareLyt.setOnClickListener(mShareItemListener);
					
				}else if(mActivityMsgInfo.getContentType() == 6){
					// Type 6 shows the wave bubble inside contentTxtContainer, with the text view
					// hidden.
					if(mMyHolder.fileLyt.getVisibility() != View.GONE){
						mMyHolder.fileLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.VISIBLE){
						mMyHolder.contentTxtContainer.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.contentTxt.getVisibility() != View.GONE){
						mMyHolder.contentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.waveLyt.getVisibility() != View.VISIBLE){
						mMyHolder.waveLyt.setVisibility(View.VISIBLE);
					}
					mMyHolder.contentTxt.setText("");	
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					if(mMyHolder.locationLyt.getVisibility() != View.GONE){
						mMyHolder.locationLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.GONE){
						mMyHolder.shareLyt.setVisibility(View.GONE);
					}
					
					// The duration must be the number after the last "_" and before the first ".",
					// for example 12 from "v_12.amr". If parsing fails, the rest of this try,
					// including the play dot and durations, is skipped, and the exception is
					// swallowed.
					try {
						String imgName = mActivityMsgInfo.getImgName();
						// the voice duration in seconds is the last "_" part of the file name
						int duration = Integer.parseInt(imgName.split("_")[imgName.split("_").length-1].split("\\.")[0]);
						
						// The voice bubble grows with duration: 1% of width plus a quarter of
						// width per 60 s. With screenWidth 1080 and 30 s, that is 10 + 135 = 145
						// px. At 60 s it is 10 + 270 = 280 px. Longer clips keep growing past
						// that.
						int  durationPW = (int) (screenWidth * 0.01F) + (int) (screenWidth * 0.25F * duration / 60F);
						
						// Own voices put the duration in durationTxt2 and the other side in
						// durationTxt1. The unused one gets tag "" so only the visible duration
						// view carries the file name.
						if(myPhone.equals(usrPhone)){
							if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
								mMyHolder.voicePlayFlag.setVisibility(View.GONE);
							}
							if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
								mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
							}
							mMyHolder.durationTxt2.setText(duration + "″");
							MarginLayoutParams durationTxt2Params = (MarginLayoutParams) mMyHolder.durationTxt2.getLayoutParams();
							durationTxt2Params.width = (int) (screenWidth * 0.1F);
							durationTxt2Params.setMargins(durationPW, 0, 0, 0);
							mMyHolder.durationTxt2.setLayoutParams(durationTxt2Params);
							mMyHolder.durationTxt2.setTag(imgName);
							mMyHolder.durationTxt1.setTag("");
							// The voice flag icon is shown only when getVoiceMode returns 2. It
							// sits on the left of incoming voices and the right of own voices.
							if(AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_CALL){
								mMyHolder.voiceFlag1.setVisibility(View.GONE);
								mMyHolder.voiceFlag2.setVisibility(View.VISIBLE);
							}else{
								mMyHolder.voiceFlag1.setVisibility(View.GONE);
								mMyHolder.voiceFlag2.setVisibility(View.GONE);
							}
						}else{
							// Unplayed incoming voices show the play dot and the voice-to-text
							// button. Played ones and own voices show neither.
							if(mActivityMsgInfo.getVoicePlayed()){
								if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
									mMyHolder.voicePlayFlag.setVisibility(View.GONE);
								}
								if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
									mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
								}
							}else{
								if(mMyHolder.voicePlayFlag.getVisibility() != View.VISIBLE){
									mMyHolder.voicePlayFlag.setVisibility(View.VISIBLE);
								}
								if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.VISIBLE){
									mMyHolder.voiceToTxtBtnContainer.setVisibility(View.VISIBLE);
								}
								
								mMyHolder.voiceToTxtBtnContainer.setOnClickListener(new VoiceToTxtBtnListener(mActivityMsgInfo));
							}
							
							mMyHolder.durationTxt1.setText(duration + "″");
							MarginLayoutParams durationTxt1Params = (MarginLayoutParams) mMyHolder.durationTxt1.getLayoutParams();
							durationTxt1Params.width = (int) (screenWidth * 0.1F);
							durationTxt1Params.setMargins((int)(screenWidth * 0.018F), 0, durationPW, 0);
							mMyHolder.durationTxt1.setLayoutParams(durationTxt1Params);
							mMyHolder.durationTxt1.setTag(imgName);
							mMyHolder.durationTxt2.setTag("");
							if(AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_CALL){
								mMyHolder.voiceFlag1.setVisibility(View.VISIBLE);
								mMyHolder.voiceFlag2.setVisibility(View.GONE);
							}else{
								mMyHolder.voiceFlag1.setVisibility(View.GONE);
								mMyHolder.voiceFlag2.setVisibility(View.GONE);
							}
						}
						
						// This is the row of the voice now playing. The wave animator is kept as
						// the waveLyt tag so a later bind can end it. A non-null tag means an
						// animator is already attached, so none is started twice.
						if(imgName.equals(mActivity.getPlayingMsgVoiceName())){
							if(mMyHolder.waveLyt.getTag() == null){
								mMyHolder.waveLyt.setTag(showWaveAnim(mMyHolder.wave1, mMyHolder.wave2, mMyHolder.wave3, duration));
							}
							// Shows the remaining seconds, never below 1. For example, a 12 s clip
							// at playing position 4300 ms gives round(12 - 4.3) = 8.
							int voicePos = Math.round(duration - mActivity.getPlayingPosition()/1000F);
							voicePos = Math.max(voicePos,1);
							
							if(myPhone.equals(usrPhone)){
								mMyHolder.durationTxt2.setText(voicePos + "″");
							}else{
								mMyHolder.durationTxt1.setText(voicePos + "″");
							}
						}else{
							try {
								// On a row no longer playing, any leftover animator is ended. The
								// three bars go back to their rest heights (outer waveH1, middle
								// waveH2), and the tag is cleared so the next playback can attach
								// a new animator.
								Object tagObject = mMyHolder.waveLyt.getTag();
								if(tagObject != null){
									ValueAnimator waveAnimator = (ValueAnimator) tagObject;
									if(waveAnimator.isRunning()){
										waveAnimator.end();
									}
									
									MarginLayoutParams wave1Params = (MarginLayoutParams) mMyHolder.wave1.getLayoutParams();
									wave1Params.height = waveH1;
									mMyHolder.wave1.setLayoutParams(wave1Params);
									MarginLayoutParams wave2Params = (MarginLayoutParams) mMyHolder.wave2.getLayoutParams();
									wave2Params.height = waveH2;
									mMyHolder.wave2.setLayoutParams(wave2Params);
									MarginLayoutParams wave3Params = (MarginLayoutParams) mMyHolder.wave3.getLayoutParams();
									wave3Params.height = waveH1;
									mMyHolder.wave3.setLayoutParams(wave3Params);

									
									mMyHolder.waveLyt.setTag(null);
								}
							} catch (Exception e) {
							}
						}
						
						// Transcribed text shows only when the file name is in showVoiceTxtList
						// and voiceTxtMap already holds text for it. Being listed without text
						// keeps it hidden.
						if(showVoiceTxtList.contains(mActivityMsgInfo.getImgName())){
							if(voiceTxtMap.containsKey(mActivityMsgInfo.getImgName())){
								String voiceContent = voiceTxtMap.get(mActivityMsgInfo.getImgName());
								mMyHolder.voiceContentTxt.setVisibility(View.VISIBLE);
								mMyHolder.voiceContentTxt.setOnLongClickListener(new VoiceContentTxtLongListener(mActivityMsgInfo, voiceContent));
								mMyHolder.voiceContentTxt.setText(voiceContent);
								mMyHolder.voiceContentTxt.setOnClickListener(new VoiceContentClickListener(voiceContent));
							}else{
								mMyHolder.voiceContentTxt.setVisibility(View.GONE);
							}
						}else{
							mMyHolder.voiceContentTxt.setVisibility(View.GONE);
						}
		            } catch (Exception e) {
		            	
		            }
					
				}else if(mActivityMsgInfo.getContentType() == 16){
					
					// Type 16 shows a file card. The icon comes from the file-name extension, and
					// the size string is from getFileLengthByte.
					String fileType = MyFileUtil.getFileExtension(mActivityMsgInfo.getImgName());
					MyFileUtil.setFileIcon(mMyHolder.fileImg, fileType);
					
					mMyHolder.fileTxt.setText(mActivityMsgInfo.getImgName());
					
					String sizeStr = MyFileUtil.getFileSizeStr(mActivityMsgInfo.getFileLengthByte(), true);
					mMyHolder.fileSizeTxt.setText(sizeStr);
					// Without a size string the name gets 48% of width, otherwise 38%. With
					// screenWidth 1080 that is 518 px or 410 px. Names over three lines are
					// ellipsized.
					if(sizeStr.isEmpty()){
						mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.48F));
					}else{
						mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.38F));
					}
					
					if(mMyHolder.fileLyt.getVisibility() != View.VISIBLE){
						mMyHolder.fileLyt.setVisibility(View.VISIBLE);
					}
					mMyHolder.fileLyt.setOnClickListener(new ClickFileListener(mActivityMsgInfo, fileType));
					
					if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
						mMyHolder.voiceContentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.GONE){
						mMyHolder.contentTxtContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.waveLyt.getVisibility() != View.GONE){
						mMyHolder.waveLyt.setVisibility(View.GONE);
					}
					mMyHolder.contentTxt.setText("");	
					
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					
					if(mMyHolder.locationLyt.getVisibility() != View.GONE){
						mMyHolder.locationLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.GONE){
						mMyHolder.shareLyt.setVisibility(View.GONE);
					}
					
				}else if(mActivityMsgInfo.getContentType() == 17){
					
					// Type 17 reuses the file card with the web icon, the imgName as title and no
					// size text. A click opens getImgUrl in MyWebDialog.
					mMyHolder.fileImg.setImageResource(R.drawable.chat_web_msg);
					
					mMyHolder.fileTxt.setText(mActivityMsgInfo.getImgName());
					
					mMyHolder.fileSizeTxt.setText("");
					
					if(mMyHolder.fileLyt.getVisibility() != View.VISIBLE){
						mMyHolder.fileLyt.setVisibility(View.VISIBLE);
					}
					mMyHolder.fileLyt.setOnClickListener(new ClickWebListener(mActivityMsgInfo));
					
					mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.48F));
					
					if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
						mMyHolder.voiceContentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.GONE){
						mMyHolder.contentTxtContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.waveLyt.getVisibility() != View.GONE){
						mMyHolder.waveLyt.setVisibility(View.GONE);
					}
					mMyHolder.contentTxt.setText("");	
					
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					
					if(mMyHolder.locationLyt.getVisibility() != View.GONE){
						mMyHolder.locationLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.GONE){
						mMyHolder.shareLyt.setVisibility(View.GONE);
					}
					
				}else{
					// Any other type in this chain shows an empty text bubble.
					if(mMyHolder.fileLyt.getVisibility() != View.GONE){
						mMyHolder.fileLyt.setVisibility(View.GONE);
					}
					
					if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
					}
					if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
						mMyHolder.voiceContentTxt.setVisibility(View.GONE);
					}
					if(mMyHolder.contentTxtContainer.getVisibility() != View.VISIBLE){
						mMyHolder.contentTxtContainer.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.contentTxt.getVisibility() != View.VISIBLE){
						mMyHolder.contentTxt.setVisibility(View.VISIBLE);
					}
					if(mMyHolder.waveLyt.getVisibility() != View.GONE){
						mMyHolder.waveLyt.setVisibility(View.GONE);
					}
					mMyHolder.contentTxt.setText("");	
					
					if(mMyHolder.chatImgVwLyt.getVisibility() != View.GONE){
						mMyHolder.chatImgVwLyt.setVisibility(View.GONE);
					}
					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					mMyHolder.chatImgVw.setTag("");	
					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					
					if(mMyHolder.locationLyt.getVisibility() != View.GONE){
						mMyHolder.locationLyt.setVisibility(View.GONE);
					}
					if(mMyHolder.shareLyt.getVisibility() != View.GONE){
						mMyHolder.shareLyt.setVisibility(View.GONE);
					}
				}
				
			}else{				
				// Only type 8 shows the video duration overlay. All image-like types hide the
				// other panes and show chatImgVwLyt.
				if(mActivityMsgInfo.getContentType() == 8){
					if(mMyHolder.videoDuration.getVisibility() != View.VISIBLE){
						mMyHolder.videoDuration.setVisibility(View.VISIBLE);
					}
				}else{
					if(mMyHolder.videoDuration.getVisibility() != View.GONE){
						mMyHolder.videoDuration.setVisibility(View.GONE);
					}
				}
				if(mMyHolder.fileLyt.getVisibility() != View.GONE){
					mMyHolder.fileLyt.setVisibility(View.GONE);
				}
				
				if(mMyHolder.voicePlayFlag.getVisibility() != View.GONE){
					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
				}
				if(mMyHolder.voiceToTxtBtnContainer.getVisibility() != View.GONE){
					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
				}
				if(mMyHolder.voiceContentTxt.getVisibility() != View.GONE){
					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
				}
				if(mMyHolder.chatImgVwLyt.getVisibility() != View.VISIBLE){
					mMyHolder.chatImgVwLyt.setVisibility(View.VISIBLE);
				}
				if(mMyHolder.contentTxtContainer.getVisibility() != View.GONE){
					mMyHolder.contentTxtContainer.setVisibility(View.GONE);
				}
				mMyHolder.contentTxt.setText("");	
				if(mMyHolder.locationLyt.getVisibility() != View.GONE){
					mMyHolder.locationLyt.setVisibility(View.GONE);
				}
				if(mMyHolder.shareLyt.getVisibility() != View.GONE){
					mMyHolder.shareLyt.setVisibility(View.GONE);
				}
				
				MarginLayoutParams chatImgVwParams = (MarginLayoutParams) mMyHolder.chatImgVw.getLayoutParams();
				
				// Built-in emoji are sized from the bitmap itself. The longer side becomes
				// maxChatBigEmojiL, and a square bitmap takes the else branch at full size both
				// ways.
				if(EmojiKeyWord.getEmojiMap().containsKey(mActivityMsgInfo.getMsg())){
					
					try {
						// The default tag holds the emoji keyword, so the same emoji is not
						// decoded again on rebind. chat_img_tag is cleared because built-in emoji
						// never go into visibleImgVwHashMap.
						if(!mActivityMsgInfo.getMsg().equals(mMyHolder.chatImgVw.getTag()) ||
								mMyHolder.chatImgVw.getDrawable() == null){
							mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
							mMyHolder.chatImgVw.setTag(mActivityMsgInfo.getMsg());
							MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
							int imgId = EmojiKeyWord.getEmojiMap().get(mActivityMsgInfo.getMsg());
							Bitmap emojiBmp = MyBitmapUtil.getBitmap(mActivity, imgId);
							mMyHolder.chatImgVw.setImageBitmap(emojiBmp);
							
							int emojiW = emojiBmp.getWidth();//原图宽度
							int emojiH = emojiBmp.getHeight();//原图高度
							if(emojiW > emojiH){
								chatImgVwParams.width = maxChatBigEmojiL;
								chatImgVwParams.height = maxChatBigEmojiL*emojiH/emojiW;
							}else{
								chatImgVwParams.width = maxChatBigEmojiL*emojiW/emojiH;
								chatImgVwParams.height = maxChatBigEmojiL;
							}
							mMyHolder.chatImgVw.setLayoutParams(chatImgVwParams);
						}
						
						// Built-in emoji have no click action, so a listener left by an earlier
						// message on this recycled row is removed.
						mMyHolder.chatImgVwLyt.setOnClickListener(null);
					} catch (Exception e) {
					}
					
				}else{
					
					// Sticker names end in _width_height.ext. Stickers smaller than maxChatEmojiL
					// keep their own size. Larger ones are scaled so the longer side is
					// maxChatEmojiL. For example, with maxChatEmojiL 300, 600 x 200 gives 300 x
					// 100 and 120 x 80 stays 120 x 80. A bad name keeps the previous layout size,
					// because the exception is swallowed.
					if(mActivityMsgInfo.getContentType() == 13 || mActivityMsgInfo.getContentType() == 14){
						
						String oriImgName = mActivityMsgInfo.getImgName();
					    if(!oriImgName.equals(mMyHolder.chatImgVw.getTag()) ||
						    	mMyHolder.chatImgVw.getDrawable() == null){
					    	try {
					    		int length = oriImgName.split("_").length;
						    	int emojiW = Integer.parseInt(oriImgName.split("_")[length -2]);
						    	int emojiH = Integer.parseInt(oriImgName.split("_")[length-1].split("\\.")[0]);

						    	int LongEmojiL = Math.max(emojiW, emojiH);
						    	
						    	if(maxChatEmojiL > LongEmojiL){
						    		chatImgVwParams.width = emojiW;
						    		chatImgVwParams.height = emojiH;
						    	}else{
						    		chatImgVwParams.width = emojiW > emojiH ? maxChatEmojiL : (maxChatEmojiL*emojiW/emojiH);
						    		chatImgVwParams.height = emojiW < emojiH ? maxChatEmojiL : (maxChatEmojiL*emojiH/emojiW);
						    	}
						    	mMyHolder.chatImgVw.setLayoutParams(chatImgVwParams);
					    	} catch (Exception e) {
					    	}
					    	// The tag is set before loading starts, so an async result can check
					    	// it still matches the view.
					    	MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
					    	mMyHolder.chatImgVw.setTag(oriImgName);	
					    	mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
					    	// A sticker file already on disk is shown directly. Otherwise it is
					    	// fetched on a thread, and EmojiHandler applies the result.
					    	if(GetDataFromServer.checkEmojiFile(mActivity,oriImgName).exists()){
					    		setEmoji(mMyHolder.chatImgVw, oriImgName, 
						    			mActivityMsgInfo.getContentType(), false);
							}else{
								// If the message has no URL, one is built from the CDN base and
								// the name minus its first character.
								String emojiUrl = mActivityMsgInfo.getImgUrl();
								if(emojiUrl.isEmpty()){
									emojiUrl = "https://emoji-cdn.example/" + oriImgName.substring(1,oriImgName.length());
								}
								EmojiHandler mImgHandler = new EmojiHandler(this,  
										mMyHolder.chatImgVw, oriImgName, mActivityMsgInfo.getContentType());
								new Thread(new GetEmojiRunnable(oriImgName, emojiUrl, mActivityMsgInfo.getContentType(), 
										this, mImgHandler)).start();
							}
					    }
					    
					    mMyHolder.chatImgVwLyt.setOnClickListener(new EmojiListener(mActivityMsgInfo));
					    
					}else{
						
						// Image and video names must end in _width_height.ext, and video names
						// also have the duration just before them. For example, "v_15_640_360.jpg"
						// gives 15 s, 640 x 360. A name that does not match throws out of
						// getMsgView, because this parse has no try.
						if(mActivityMsgInfo.getContentType() == 4 || mActivityMsgInfo.getContentType() == 8){
							String imgName = mActivityMsgInfo.getImgName();
							// image names end with _width_height.ext
							String imgNameInfo[] = imgName.split("_");
							int length = imgNameInfo.length;
							int imgTmpW = Integer.parseInt(imgNameInfo[length-2]);
							int imgTmpH = Integer.parseInt(imgNameInfo[length-1].split("\\.")[0]);
							
							// The longer side always becomes maxChatBmpL and the other scales by
							// integer division, so small images are enlarged too. For example,
							// with maxChatBmpL 400, 800 x 600 gives 400 x 300 and 200 x 100 gives
							// 400 x 200. A zero dimension throws ArithmeticException.
							int imgW = imgTmpW >= imgTmpH ? maxChatBmpL : (maxChatBmpL*imgTmpW/imgTmpH);
							int imgH = imgTmpH >= imgTmpW ? maxChatBmpL : (maxChatBmpL*imgTmpH/imgTmpW);
							
							if(mActivityMsgInfo.getContentType() == 4){
								
								// Both old tags are read before chat_img_tag is overwritten. The
								// map key is image name + msgId, and removing the old key first
								// stops visibleImgVwHashMap from keeping this recycled view under
								// a message it no longer shows.
								String oldTag = String.valueOf(mMyHolder.chatImgVw.getTag());
								String oldNumTag = String.valueOf(mMyHolder.chatImgVw.getTag(R.id.chat_img_tag));
								// Rows last bound to a non-image type have "" tags, so there is no
								// stale entry to remove.
								if(oldTag.isEmpty() == false && oldNumTag.isEmpty() == false){
									visibleImgVwHashMap.remove(oldTag + oldNumTag);
								}
								
								// Only type 4 registers in visibleImgVwHashMap. Videos get an
								// empty chat_img_tag so the check above skips them on their next
								// reuse.
								visibleImgVwHashMap.put(imgName + String.valueOf(mActivityMsgInfo.getMsgId()), mMyHolder.chatImgVw);
								mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, String.valueOf(mActivityMsgInfo.getMsgId()));
							}else{
								mMyHolder.chatImgVw.setTag(R.id.chat_img_tag, "");
							}
						    
						    // The default tag holds the name of the image shown. Reloading happens
						    // only when the name differs or the view has no drawable, so rebinding
						    // the same message does not decode again.
						    if(!imgName.equals(mMyHolder.chatImgVw.getTag()) ||
						    	mMyHolder.chatImgVw.getDrawable() == null){
						    	
						    	if(mActivityMsgInfo.getContentType() == 8){
						    		// Video duration is the third part from the end of the name.
						    		// It is set only when the image is reloaded, so it relies on
						    		// the tag check to stay in step with the picture.
						    		int videoDuration = Integer.parseInt(imgNameInfo[length-3]);
						    		mMyHolder.videoDuration.setText(VideoUtil.getVideoDurationS(videoDuration));
						    	}
							    
							    mMyHolder.chatImgVw.setTag(imgName);
							    chatImgVwParams.width = imgW;
							    chatImgVwParams.height = imgH;
							    mMyHolder.chatImgVw.setLayoutParams(chatImgVwParams);
						    	
						    	MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
						    	// Loading order is memory cache, then the ".chatImg" local file,
						    	// then a download thread. Unlike the icon path below, a local file
						    	// hit is not added to the memory cache here.
						    	Bitmap imgFromCache = mActivity.getMyChatImageCache().getImageFromCache(imgName);
						    	if(imgFromCache != null){
						    		mMyHolder.chatImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth));
						    	}else{
						    		
						    		Bitmap bitmap2 = HandleLocalBitmap.readImgFile(mActivity, ".chatImg" + imgName);
									
									if(bitmap2 != null){
										mMyHolder.chatImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(bitmap2, false, screenWidth));
									}else{
									    // Images always download when missing. Videos download
									    // their preview only once status is MSM_STATUS_SUCCESS.
									    if(mActivityMsgInfo.getContentType() == 4){
									    	MyChatImgHandler imgHandler = new MyChatImgHandler(mMyHolder.chatImgVw, this, mActivityMsgInfo);
									    	new Thread(new ChatImgRunnable(imgHandler, 
									    			mActivityMsgInfo, mMyHolder.chatImgVw, this, imgW, imgH)).start();
								    	}else if(mActivityMsgInfo.getContentType() == 8 && mActivityMsgInfo.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS){

							    			MyChatImgHandler imgHandler = new MyChatImgHandler(mMyHolder.chatImgVw, this, mActivityMsgInfo);
									    	new Thread(new ChatImgRunnable(imgHandler, 
									    			mActivityMsgInfo, mMyHolder.chatImgVw, this, imgW, imgH)).start();
									    }
									}
						    	}
						    }
						    
						    // Image taps get the computed display size, so the listener does not
						    // parse the name again.
						    mMyHolder.chatImgVwLyt.setOnClickListener(new ChatImgListener(mMyHolder.chatImgVw, 
						    		mActivityMsgInfo, chatImgVwParams, imgW, imgH));
						    
						    // The blur fetch runs only for MSM_STATUS_SUCCESS messages whose blurred image
						    // is neither in the blur cache nor replaced by a full local copy. Each
						    // bind that meets this starts a new thread.
						    if(mActivityMsgInfo.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS){
						    	if((mActivityMsgInfo.getContentType() == 4 && !mActivity.getMyChatBlurImageCache().isImageExistsInCache(mActivityMsgInfo.getImgUrl()) 
						    			&& !HandleLocalBitmap.localChatImgExists(mActivity, mActivityMsgInfo.getImgName()))){
						    		new Thread(new GetBlurRunnable(this, mActivityMsgInfo, mMyHolder.chatImgVw)).start();
						    	}else if(mActivityMsgInfo.getContentType() == 8){
						    		String videoUrl = mActivityMsgInfo.getImgUrl();
						    		if(videoUrl.isEmpty() == false){
						    			// The last four characters of the URL are replaced with
						    			// ".mp4" to name the local video file. For example,
						    			// "clip.abc" becomes "clip.mp4". A URL shorter than four
						    			// characters throws.
						    			String videoFormatModifyUrl = videoUrl.substring(0, videoUrl.length()-4) + ".mp4";
						    			if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mActivityMsgInfo.getImgUrl())
						    					&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoFormatModifyUrl)){
						    				new Thread(new GetBlurRunnable(this, mActivityMsgInfo, mMyHolder.chatImgVw)).start();
						    			}
						    		}
						    	}
						    }
						}
					}
				}
			}
			
            // username
            mMyHolder.userNameTxt.setText(remark.isEmpty() ? (nameInGroup.isEmpty() ? nickName : nameInGroup) : remark);
            
            //quote
            if(mActivityMsgInfo.getQuoteId() == 0){
                // A quote id of 0 means the message quotes nothing.
                if(mMyHolder.quoteLyt.getVisibility() != View.GONE){
        			mMyHolder.quoteLyt.setVisibility(View.GONE);
    			}
            }else{
            	
            	try {
            		// If the quoted message is not found locally, the quote area is hidden. Any
            		// exception in this block also hides it (see the catch).
            		Bundle mBundle = ActivityMsgHelper.getMsgByMsgId(mActivity, myPhone, invitationId, mActivityMsgInfo.getQuoteId());
                	if(mBundle == null){
                		if(mMyHolder.quoteLyt.getVisibility() != View.GONE){
                			mMyHolder.quoteLyt.setVisibility(View.GONE);
                		}
                	}else{
                		
                		// One long-click listener is shared by every quote subview, so the long
                		// press works wherever it lands. It receives the row position.
                		QuoteLongClickListener mQuoteLongClickListener = new QuoteLongClickListener(mBundle, position);
            			mMyHolder.quoteLyt.setOnLongClickListener(mQuoteLongClickListener);
            			mMyHolder.quoteNameTxt.setOnLongClickListener(mQuoteLongClickListener);
            			mMyHolder.quoteTxt.setOnLongClickListener(mQuoteLongClickListener);
            			mMyHolder.quoteVoiceLyt.setOnLongClickListener(mQuoteLongClickListener);
            			mMyHolder.quoteLocationLyt.setOnLongClickListener(mQuoteLongClickListener);
            			mMyHolder.quoteImgLyt.setOnLongClickListener(mQuoteLongClickListener);
                		
                		if(mMyHolder.quoteLyt.getVisibility() != View.VISIBLE){
                			mMyHolder.quoteLyt.setVisibility(View.VISIBLE);
                		}
                		String msg = mBundle.getString("msg");
                		boolean isQuoteMsgRecall = mBundle.getBoolean("isRecall");
                		String quoteUsrPhone = mBundle.getString("phone");
                		String quoteUsrName = mBundle.getString("nickName");
                		
                		// For your own quoted messages, no remark is looked up. The name falls
                		// from group name to nickname. For others it goes remark, then group name,
                		// then nickname.
                		if(quoteUsrPhone.equals(myPhone)){
                			String quoteUsrNameInGroup = ActivityMsgHelper.getUsrNameInGroup(mActivity, invitationId, quoteUsrPhone);
                			mMyHolder.quoteNameTxt.setText(quoteUsrNameInGroup.isEmpty() ? quoteUsrName : quoteUsrNameInGroup);
    					}else{
    						String quoteUsrRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, quoteUsrPhone);
    						if(quoteUsrRemark.isEmpty()){
    							String quoteUsrNameInGroup = ActivityMsgHelper.getUsrNameInGroup(mActivity, invitationId, quoteUsrPhone);
    							mMyHolder.quoteNameTxt.setText(quoteUsrNameInGroup.isEmpty() ? quoteUsrName : quoteUsrNameInGroup);
    						}else{
    							mMyHolder.quoteNameTxt.setText(quoteUsrRemark);
    						}
    					}
                		
                		//home page
                		String quoteUsrIconImgName = mBundle.getString("iconImgName");
                		String quoteUsrIconImgUrl = mBundle.getString("iconImgUrl");
                		String quoteUsrSex = mBundle.getString("sex");
    					String quoteUsrProvince = mBundle.getString("province");
    					String quoteUsrCity = mBundle.getString("city");
                		// A user object is built from the quoted bundle, so tapping the quoted
                		// name opens that user's home page without another lookup.
                		MyUserInfo quoteUsrInfo = new MyUserInfo(quoteUsrPhone, quoteUsrName, quoteUsrIconImgUrl, quoteUsrIconImgName);
                		quoteUsrInfo.setSex(quoteUsrSex);
                		quoteUsrInfo.setProvinceAndCity(quoteUsrProvince, quoteUsrCity);
                		EnterHomePageListener mEnterQuoteUsrHomePageListener = new EnterHomePageListener(quoteUsrInfo);
                		mMyHolder.quoteNameTxt.setOnClickListener(mEnterQuoteUsrHomePageListener);
                		//home page
                		
                		//quote
                		if(isQuoteMsgRecall){
                			// A recalled quote keeps the quote frame but shows fixed text and
                			// drops the text click.
                			mMyHolder.quoteTxt.setText("引用消息已被撤回");
                			mMyHolder.quoteTxt.setTextColor(0xEE887755);
                			mMyHolder.quoteTxt.setOnClickListener(null);
                			if(mMyHolder.quoteTxt.getVisibility() != View.VISIBLE){
                				mMyHolder.quoteTxt.setVisibility(View.VISIBLE);
                			}
                			if(mMyHolder.quoteImgLyt.getVisibility() != View.GONE){
                				mMyHolder.quoteImgLyt.setVisibility(View.GONE);
                			}
                			if(mMyHolder.quoteLocationLyt.getVisibility() != View.GONE){
                				mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
                			}
                			if(mMyHolder.quoteVoiceLyt.getVisibility() != View.GONE){
                				mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
                			}
                		}else{
                			// Types 4, 8, 13 and 14 and built-in emoji share the quote image box.
                			// Type 5 uses the location card, type 1 text, and type 6 the voice
                			// bar. Any other quoted type hides the whole quote area.
                			int quoteContentType = mBundle.getInt("contentType");
                			if(quoteContentType == 4 || quoteContentType == 8 
                					|| quoteContentType == 13 || quoteContentType == 14
                					|| EmojiKeyWord.getEmojiMap().containsKey(msg)){
                				
                				if(quoteContentType == 8){
        							if(mMyHolder.quoteVideoDuration.getVisibility() != View.VISIBLE){
        								mMyHolder.quoteVideoDuration.setVisibility(View.VISIBLE);
        							}
        						}else{
        							if(mMyHolder.quoteVideoDuration.getVisibility() != View.GONE){
        								mMyHolder.quoteVideoDuration.setVisibility(View.GONE);
        							}
        						}
                				
                				String quoteImgName = mBundle.getString("imgName");
        						String quoteImgUrl = mBundle.getString("imgUrl");

        						MarginLayoutParams quoteImgVwParams = (MarginLayoutParams) mMyHolder.quoteImgVw.getLayoutParams();
        						MarginLayoutParams quoteLytParams = (MarginLayoutParams) mMyHolder.quoteImgLyt.getLayoutParams();
        						quoteLytParams.setMargins((int) (screenWidth * 0.008F), (int) (screenWidth * 0.024F), 
        								(int) (screenWidth * 0.03F), (int) (screenWidth * 0.024F));
        						
        						int imgVwW = 0, imgVwH = 0, LongEmojiL;
        						
        						if(EmojiKeyWord.getEmojiMap().containsKey(msg)){
        							
        							// Quoted built-in emoji always get a square of
        							// maxChatBigEmojiL, whatever the bitmap's shape.
        							int maxQuoteEmojiL = (int) (maxChatBigEmojiL * 1.0F);
        							quoteLytParams.width = maxQuoteEmojiL;
        							quoteLytParams.height = maxQuoteEmojiL;
        							
        							quoteImgVwParams.width = maxQuoteEmojiL;
        							quoteImgVwParams.height = maxQuoteEmojiL;
        							
        						}else{
        						    // Quoted names must end in _width_height.ext. Failure here is
        						    // caught below and hides the quote.
        						    String quoteImgNameInfo[] = quoteImgName.split("_");
        					    	int length = quoteImgNameInfo.length;
        					    	int imgTmpW = Integer.parseInt(quoteImgNameInfo[length-2]);
        					    	int imgTmpH = Integer.parseInt(quoteImgNameInfo[length-1].split("\\.")[0]);
        					    	
        					    	LongEmojiL = Math.max(imgTmpW, imgTmpH);
        					    	
        					    	// imgVwW and imgVwH are the full-size targets passed to the
        					    	// download thread. They stay 0 on the emoji path, which never
        					    	// downloads.
        					    	imgVwW = imgTmpW >= imgTmpH ? maxChatBmpL : (maxChatBmpL*imgTmpW/imgTmpH);
        					    	imgVwH = imgTmpH >= imgTmpW ? maxChatBmpL : (maxChatBmpL*imgTmpH/imgTmpW);
        						    
        						    // Unlike the main image, a quoted picture or sticker smaller
        						    // than its maximum keeps its own size. Only larger ones are
        						    // scaled so the longer side hits maxChatEmojiL or maxChatBmpL.
        						    // For example, with maxChatBmpL 400, 300 x 200 stays 300 x 200
        						    // and 1000 x 500 becomes 400 x 200.
        						    if(quoteContentType == 13 || quoteContentType == 14){
        						    	if(maxChatEmojiL > LongEmojiL){
        									quoteLytParams.width = (int) (imgTmpW * 1.0F);
        						    		quoteLytParams.height = (int) (imgTmpH * 1.0F);
                    					}else{
                    						quoteLytParams.width = (int) ((imgTmpW >= imgTmpH ? maxChatEmojiL : (maxChatEmojiL*imgTmpW/imgTmpH)) * 1.0F);
                    						quoteLytParams.height = (int) ((imgTmpH >= imgTmpW ? maxChatEmojiL : (maxChatEmojiL*imgTmpH/imgTmpW)) * 1.0F);
                    					}
    						    	}else{
    						    		if(maxChatBmpL > LongEmojiL){
    						    			quoteLytParams.width = (int) (imgTmpW * 1.0F);
        						    		quoteLytParams.height = (int) (imgTmpH * 1.0F);
                    					}else{
                    						quoteLytParams.width = (int) ((imgTmpW >= imgTmpH ? maxChatBmpL : (maxChatBmpL*imgTmpW/imgTmpH)) * 1.0F);
                    						quoteLytParams.height = (int) ((imgTmpH >= imgTmpW ? maxChatBmpL : (maxChatBmpL*imgTmpH/imgTmpW)) * 1.0F);
                    					}
    						    	}
        						    quoteImgVwParams.width = quoteLytParams.width;
        						    quoteImgVwParams.height = quoteLytParams.height;
        						    
        						    if(quoteContentType == 8){
        						    	int videoDuration = Integer.parseInt(quoteImgNameInfo[length-3]);
        						    	mMyHolder.quoteVideoDuration.setText(VideoUtil.getVideoDurationS(videoDuration));
        						    }
        						}
        						
        						mMyHolder.quoteImgVw.setLayoutParams(quoteImgVwParams);
        						mMyHolder.quoteImgLyt.setLayoutParams(quoteLytParams);
        						
        						// Quote image views use the same tag rule as the main image: the
        						// tag is the name shown, and reloading happens only when it
        						// changes or the drawable is gone.
        						if(EmojiKeyWord.getEmojiMap().containsKey(msg)){
        							
        							if(!msg.equals(mMyHolder.quoteImgVw.getTag()) ||
            								mMyHolder.quoteImgVw.getDrawable() == null){
        								mMyHolder.quoteImgVw.setTag(msg);
            							MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
            							int imgId = EmojiKeyWord.getEmojiMap().get(msg);
            							Bitmap emojiBmp = MyBitmapUtil.getBitmap(mActivity, imgId);
            							mMyHolder.quoteImgVw.setImageBitmap(emojiBmp);
            						}
        							
        						}else{
        							if(quoteContentType == 13 || quoteContentType == 14){
        								
        								if(!quoteImgName.equals(mMyHolder.quoteImgVw.getTag()) ||
                								mMyHolder.quoteImgVw.getDrawable() == null){
        									MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
                							mMyHolder.quoteImgVw.setTag(quoteImgName);
                    						if(GetDataFromServer.checkEmojiFile(mActivity,quoteImgName).exists()){
                    							setEmoji(mMyHolder.quoteImgVw, quoteImgName, quoteContentType, false);
                    						}else{
                    							String emojiUrl = quoteImgUrl.isEmpty() ? "https://emoji-cdn.example/" 
                    									+ quoteImgName.substring(1,quoteImgName.length()) : quoteImgUrl;
                    							EmojiHandler mImgHandler = new EmojiHandler(this,  
                    									mMyHolder.quoteImgVw, quoteImgName, quoteContentType);
                    							new Thread(new GetEmojiRunnable(quoteImgName, emojiUrl, quoteContentType, 
                    									this, mImgHandler)).start();
                    						}
                    					}
        								
        							}else if(quoteContentType == 4 || quoteContentType == 8){
        								if(!quoteImgName.equals(mMyHolder.quoteImgVw.getTag()) ||
                								mMyHolder.quoteImgVw.getDrawable() == null){
        									
        									mMyHolder.quoteImgVw.setTag(quoteImgName);
        									MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
        									
        									// Quoted pictures follow memory cache, then the
        									// ".chatImg" file, then a download with a stand-alone
        									// info built from the bundle's name and URL.
        									Bitmap imgFromCache = mActivity.getMyChatImageCache().getImageFromCache(quoteImgName);
        									if(imgFromCache != null){
        										mMyHolder.quoteImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth));
        									}else{
        										Bitmap bitmap2 = HandleLocalBitmap.readImgFile(mActivity, ".chatImg" + quoteImgName);
        										if(bitmap2 != null){
        											mMyHolder.quoteImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(bitmap2, false, screenWidth));
        										}else{
        									    	ActivityMsgInfo quoteInfo = new ActivityMsgInfo(quoteImgName, quoteImgUrl);
        									    	MyChatImgHandler imgHandler = new MyChatImgHandler(mMyHolder.quoteImgVw, this, quoteInfo);
        									    	new Thread(new ChatImgRunnable(imgHandler, 
        									    			quoteInfo, mMyHolder.quoteImgVw, this, imgVwW, imgVwH)).start();
        										}
        							    	}
        								}
        							}
        						}
        						
        						// Blur fetches for quotes do not check the quoted message's
        						// status, unlike the main image.
        						if(quoteContentType == 4 && !mActivity.getMyChatBlurImageCache().isImageExistsInCache(quoteImgUrl) 
        								&& !HandleLocalBitmap.localChatImgExists(mActivity, quoteImgName)){
        							ActivityMsgInfo quoteInfo = new ActivityMsgInfo(quoteImgName, quoteImgUrl);
                			    	quoteInfo.setContentType(4);
                			    	new Thread(new GetBlurRunnable(this, quoteInfo, mMyHolder.quoteImgVw)).start();
        						}else if(quoteContentType == 8 && quoteImgUrl.isEmpty() == false){
        							// The last four characters of the URL are replaced with ".mp4"
        							// to find the local video, as for the main video.
        							String videoFormatModifyUrl = quoteImgUrl.substring(0, quoteImgUrl.length()-4) + ".mp4";
        							if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(quoteImgUrl) 
        									&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoFormatModifyUrl)){
        								ActivityMsgInfo quoteInfo = new ActivityMsgInfo(quoteImgName, quoteImgUrl);
                    			    	quoteInfo.setContentType(8);
                    			    	new Thread(new GetBlurRunnable(this, quoteInfo, mMyHolder.quoteImgVw)).start();
        							}
        						}
        						
        						 mMyHolder.quoteImgLyt.setOnClickListener(new QuoteImgListener(mMyHolder.quoteImgVw, mBundle));	
        						 
        						if(mMyHolder.quoteTxt.getVisibility() != View.GONE){
        							mMyHolder.quoteTxt.setVisibility(View.GONE);
        						}
        						if(mMyHolder.quoteImgLyt.getVisibility() != View.VISIBLE){
        							mMyHolder.quoteImgLyt.setVisibility(View.VISIBLE);
        						}
        						if(mMyHolder.quoteLocationLyt.getVisibility() != View.GONE){
        							mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
        						}
        						if(mMyHolder.quoteVoiceLyt.getVisibility() != View.GONE){
        							mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
        						}
                			}else if(quoteContentType == 5){
                				mMyHolder.quoteLocationDesc.setText(mBundle.getString("locationDesc"));
                				mMyHolder.quoteLocationAdress.setText(mBundle.getString("locationAddr"));
                				
                				QuoteLocationListener mQuoteLocationListener = new QuoteLocationListener(mBundle);
                				mMyHolder.quoteLocationLyt.setOnClickListener(mQuoteLocationListener);

                				if(mMyHolder.quoteTxt.getVisibility() != View.GONE){
                					mMyHolder.quoteTxt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteImgLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteImgLyt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteVoiceLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteLocationLyt.getVisibility() != View.VISIBLE){
                					mMyHolder.quoteLocationLyt.setVisibility(View.VISIBLE);
                				}
                			}else if(quoteContentType == 1){
                				mMyHolder.quoteTxt.setText(msg);
                				mMyHolder.quoteTxt.setTextColor(0xFF888888);
                				// The text quote's click listener gets the current message, not
                				// the quoted bundle.
                				mMyHolder.quoteTxt.setOnClickListener(new QuoteListener(mActivityMsgInfo));
                				if(mMyHolder.quoteTxt.getVisibility() != View.VISIBLE){
                					mMyHolder.quoteTxt.setVisibility(View.VISIBLE);
                				}
                				if(mMyHolder.quoteImgLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteImgLyt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteVoiceLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteLocationLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
                				}
                			}else if(quoteContentType == 6){
                				
                				String imgName = mBundle.getString("imgName");
                				String imgUrl = mBundle.getString("imgUrl");
                						
                				String[] nameStr = imgName.split("_");
                				// Quoted voice names end in _seconds.ext. For example, "v_12.amr"
                				// gives 12.
                				int duration = Integer.parseInt(nameStr[nameStr.length-1].split("\\.")[0]);

                				// The quoted voice bar pads by 2% of width plus a tenth of width
                				// per 60 s. With screenWidth 1080 and 30 s, that is 21.6 + 54 = 75
                				// px.
                				mMyHolder.quoteVoiceDurationTxt.setPadding((int) (screenWidth * 0.02F + screenWidth * 0.10F * duration/60F), 0, 0, 0);
                				mMyHolder.quoteVoiceDurationTxt.setText(String.valueOf(duration) + "″");
                				if(mMyHolder.quoteVoiceLyt.getVisibility() != View.VISIBLE){
            						mMyHolder.quoteVoiceLyt.setVisibility(View.VISIBLE);
            					}
                				if(mMyHolder.quoteLocationLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteImgLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteImgLyt.setVisibility(View.GONE);
                				}
                				if(mMyHolder.quoteTxt.getVisibility() != View.GONE){
                					mMyHolder.quoteTxt.setVisibility(View.GONE);
                				}
                				mMyHolder.quoteVoiceLyt.setOnClickListener(new QuoteVoiceClickListener(imgName, imgUrl));
                				
                				// Same wave handling as the main voice: the animator lives in the
                				// quoteVoiceLyt tag, and a row that is no longer playing ends it
                				// and restores bar heights.
                				if(imgName.equals(mActivity.getPlayingMsgVoiceName())){
            						if(mMyHolder.quoteVoiceLyt.getTag() == null){
            							mMyHolder.quoteVoiceLyt.setTag(showWaveAnim(mMyHolder.quoteWave1, 
            									mMyHolder.quoteWave2, mMyHolder.quoteWave3, duration));
            						}
                					// Remaining seconds, never below 1. For example, 12 s at 4300
                					// ms shows 8.
                					int voicePos = Math.round(duration - mActivity.getPlayingPosition()/1000F);
                					voicePos = Math.max(voicePos,1);
                					mMyHolder.quoteVoiceDurationTxt.setText(String.valueOf(voicePos) + "″");
                				}else{
                					Object tagObject = mMyHolder.quoteVoiceLyt.getTag();
                					if(tagObject != null){
                						ValueAnimator waveAnimator = (ValueAnimator) tagObject;
                						if(waveAnimator.isRunning()){
                							waveAnimator.end();
                						}
                						
                						MarginLayoutParams wave1Params = (MarginLayoutParams) mMyHolder.quoteWave1.getLayoutParams();
										wave1Params.height = waveH1;
										mMyHolder.quoteWave1.setLayoutParams(wave1Params);
										MarginLayoutParams wave2Params = (MarginLayoutParams) mMyHolder.quoteWave2.getLayoutParams();
										wave2Params.height = waveH2;
										mMyHolder.quoteWave2.setLayoutParams(wave2Params);
										MarginLayoutParams wave3Params = (MarginLayoutParams) mMyHolder.quoteWave3.getLayoutParams();
										wave3Params.height = waveH1;
										mMyHolder.quoteWave3.setLayoutParams(wave3Params);

										mMyHolder.quoteVoiceLyt.setTag(null);
                					}
                				}
                			}else{
                				if(mMyHolder.quoteLyt.getVisibility() != View.GONE){
                					mMyHolder.quoteLyt.setVisibility(View.GONE);
                				}
                			}
                		}
                		
                	}
				} catch (Exception e) {
					if(mMyHolder.quoteLyt.getVisibility() != View.GONE){
            			mMyHolder.quoteLyt.setVisibility(View.GONE);
            		}
				}
            	
            }
            //quote
            
			String iconName = user.getIconName();
            // The icon tag holds the icon name, so the round icon is rebuilt only when the sender
            // changes or the drawable is missing.
            if(!iconName.equals(mMyHolder.iconImgVw.getTag()) ||
					mMyHolder.iconImgVw.getDrawable() == null){
            	
            	mMyHolder.iconImgVw.setTag(iconName);
				MyBitmapUtil.setImageViewNull(mMyHolder.iconImgVw);
				Bitmap imgIconFromCache = mActivity.getMyIconImageCache().getImageFromCache(iconName);
				if(imgIconFromCache != null){
					mMyHolder.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, msgIconL), mActivity));
				}else{
					
					// An icon read from the ".usrIcon" file is put into the memory cache, so the
					// next bind skips disk. If it is missing, a thread downloads it.
					Bitmap bitmap2 = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconName);
					
					if(bitmap2 != null){
						mActivity.getMyIconImageCache().addBitmapToCache(iconName, bitmap2);
						mMyHolder.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(bitmap2, msgIconL), mActivity));
					}else{
			    		MyIconHandler iconHandler = new MyIconHandler(mMyHolder.iconImgVw, iconName, this);
				    	new Thread(new GetIconImageRunnable(iconHandler, user, this)).start();
				    }
					
				}
			}
            IconClickListener mIconClickListener = new IconClickListener(mMyHolder.iconImgVw, user);
            EnterHomePageListener mEnterHomePageListener = new EnterHomePageListener(user);
            mMyHolder.userNameLyt.setOnClickListener(mEnterHomePageListener);
            mMyHolder.iconImgVw.setOnClickListener(mIconClickListener);
            
            // Content listeners are created fresh on every bind so they always hold this row's
            // message, not the one a recycled row last showed.
            MyLongClickListener mLongClickListener = new MyLongClickListener(mActivityMsgInfo);
            TxtContentClickListener mTxtContentClickListener = new TxtContentClickListener(mActivityMsgInfo);
            mMyHolder.chatImgVwLyt.setOnLongClickListener(mLongClickListener);
			mMyHolder.contentTxtContainer.setOnClickListener(mTxtContentClickListener);
			mMyHolder.contentTxt.setOnClickListener(mTxtContentClickListener);
			mMyHolder.locationLyt.setOnClickListener(mTxtContentClickListener);
			mMyHolder.contentTxtContainer.setOnLongClickListener(mLongClickListener);
			mMyHolder.contentTxt.setOnLongClickListener(mLongClickListener);
			mMyHolder.locationLyt.setOnLongClickListener(mLongClickListener);
			mMyHolder.shareLyt.setOnLongClickListener(mLongClickListener);
			mMyHolder.fileLyt.setOnLongClickListener(mLongClickListener);
		}
		
		// Icon and name long-press are attached even on recalled rows, since this sits outside the
		// recall branch.
		IconLongClickListener mIconLongClickListener = new IconLongClickListener(user.getPhone());
		mMyHolder.iconImgVw.setOnLongClickListener(mIconLongClickListener);
		mMyHolder.userNameLyt.setOnLongClickListener(mIconLongClickListener);
		
		 // Only the last row shows the bottom spacer, so the list can scroll its final message
		 // clear of the screen edge.
		 if(position == mData.size()-1){
			if(mMyHolder.endVw.getVisibility() != View.VISIBLE){
				mMyHolder.endVw.setVisibility(View.VISIBLE);
			}
		}else{
			 if(mMyHolder.endVw.getVisibility() != View.GONE){
				 mMyHolder.endVw.setVisibility(View.GONE);
			}
		}
		 
		// The new-message hint marks the first row whose localId is above oriLastMsgLocalId while
		// the row before it is at or below it. Row 0 never shows it, and neither does a list
		// without that boundary.
		if(showNewMsgFlag && oriLastMsgLocalId > -1 && position > 0){
			if(mData.get(position-1).getlocalId() <= oriLastMsgLocalId &&
					mActivityMsgInfo.getlocalId() > oriLastMsgLocalId){
				if(mMyHolder.newMsgHintTxt.getVisibility() != View.VISIBLE){
					 mMyHolder.newMsgHintTxt.setVisibility(View.VISIBLE);
				}
			}else{
				if(mMyHolder.newMsgHintTxt.getVisibility() != View.GONE){
					 mMyHolder.newMsgHintTxt.setVisibility(View.GONE);
				}
			}
		}else{
			if(mMyHolder.newMsgHintTxt.getVisibility() != View.GONE){
				 mMyHolder.newMsgHintTxt.setVisibility(View.GONE);
			}
		}
		
		return convertView;
		
	}
	
	@TargetApi(Build.VERSION_CODES.Q)
    private void runFileDownload(String fileName,final String fileUrl){
	    try{
	    	InputStream is=null;
            FileOutputStream fos=null;
            BufferedInputStream bis=null;
            HttpURLConnection connection=null;
            // These are declared outside the inner try so the catch block can delete whichever
            // files were already created.
            final File[] mTempFile={null},mFile={null};
            try {
            	// MSG_SHOW_PROGRESS opens the progress state. The finally block always sends MSG_CLOSE_PROGRESS, whether
            	// the download succeeds or fails.
            	myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
                URL url = new URL(fileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                
                fileName=new File(fileName).getName();
                String tempFileName=fileName+".tmp";
                mTempFile[0]=new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+tempFileName);
        		mFile[0]=new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+fileName);
        		// Leftovers from an earlier attempt are removed first, so the rename below does
        		// not meet an existing target.
        		mTempFile[0].delete();
        		mFile[0].delete();
        		
        		is= connection.getInputStream();
        		// Data goes to the .tmp file first and is renamed only after the stream ends. The
        		// final name therefore never holds a partial download.
        		fos =new FileOutputStream(mTempFile[0]);
        		bis=new BufferedInputStream(is);
        		int len;
                byte[]buffer=new byte[1024];
                while ((len=bis.read(buffer))!=-1){
                	fos.write(buffer,0,len);
                }
	    		mTempFile[0].renameTo(mFile[0]);	
	    		// Below Android Q the file is copied into a folder under shared storage. From Q on
	    		// it is published through MediaStore Downloads instead.
	    		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
	    			File newDir=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"/naiyouxiaopan/");
		    		File newFile=new File(newDir,fileName);
		    		MyFileUtil.copyfile(mFile[0], newFile);
		    		Message msg=new Message();
      			    msg.what=MSG_TOAST;
      			    msg.obj="文件路径为：naiyouxiaopan/"+fileName;
			    	myHandler.sendMessage(msg);
	    		}else{
		    		ContentValues values=new ContentValues();
		    		values.put(MediaStore.Downloads.DISPLAY_NAME,fileName);
		    		values.put(MediaStore.Downloads.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS);
		    		ContentResolver contentResolver= mActivity.getContentResolver();
		    		Uri uri=contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI,values);
		    		MyFileUtil.copyfile(mActivity, mFile[0], uri);
		    		Message msg=new Message();
    			    msg.what=MSG_TOAST;
    			    msg.obj="文件路径为：Download/"+fileName;
			    	myHandler.sendMessage(msg);
	    		}
	    		// The app-private copies are removed once the public copy exists.
	    		mTempFile[0].delete();
	    		mFile[0].delete();
            }catch (Exception e) {
            	//下载失败时清理临时文件
        		if(mTempFile[0]!=null){
        			try {
        				mTempFile[0].delete();
        			} catch (Exception e1) {
        			}
             	}
             	if(mFile[0]!=null){
             		try {
            		 mFile[0].delete();
            	    } catch (Exception e1) {}
        		}
            }finally {
                if (fos != null) {
                    try {fos.close();} catch (Exception e) {}
                }
                if (bis != null) {
                    try {bis.close();} catch (Exception e) {}
                }
                if (is != null) {
                    try {is.close();} catch (Exception e) {}
                }
             	myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
            }
	    }catch(Throwable thrown){
	    	throw rethrow$(thrown);
	    }
	}
	
	/**
	 * Searches backwards from startP for the message whose localId matches the quote. Returns -1
	 * if none is found or on any error.
	 */
	private int getQuoteMsgPos(Bundle quoteBundle,int startP){
		int pos=-1;
		try{
			ActivityMsgInfo thisMsg=null;
			for(int i=startP;i>=0;i--){
				thisMsg=mData.get(i);
				if(thisMsg.getlocalId()==quoteBundle.getInt("localId",-1)){
					pos=i;
					break;
				}
			}
			// If there is no match, older messages are loaded, starting one localId below the
			// oldest one shown. This stops once that id is not above 0 or the list no longer
			// grows.
			if(pos==-1){
				thisMsg=mData.get(0);
				int lockId=thisMsg.getlocalId()-1;
				if(lockId>0){
					int oldSize=mData.size();
					mData=ActivityMsgHelper.getActivityMsg(mActivity,myPhone,myActivityInfo.getInvitationId(),mData,lockId);
					int newSize=mData.size();
					if(newSize>oldSize){
						// The newly loaded messages sit at the front of the list, so only they are
						// searched. For example, growing from 20 to 35 items searches indices 14
						// down to 0.
						startP=newSize-oldSize-1;
						pos=getQuoteMsgPos(quoteBundle,startP);
					}
				}
			}
		}catch(Exception e){}
		return pos;
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void longClickVoiceContent(ActivityMsgInfo mInfo,String voiceContent){
    	try{
    		View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null ,true);
			TextView titleTxt=(TextView) mView.findViewById(R.id.dialog_show_options_title);
			int optionContainer_MT=(int)(screenWidth*0.04F);
			int optionContainer_MB=(int)(screenWidth*0.135F);
			int apkDesc_MW=(int)(screenWidth*0.12F);
			ViewGroup.MarginLayoutParams thisParam=(ViewGroup.MarginLayoutParams)titleTxt.getLayoutParams();
			thisParam.setMargins(apkDesc_MW,(int)(screenWidth*0.12F), apkDesc_MW,(int)(screenWidth*0.0F));
			titleTxt.setLayoutParams(thisParam);
			titleTxt.setGravity(Gravity.LEFT);
			titleTxt.setBackgroundColor(Color.TRANSPARENT);
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setText(voiceContent);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033F*screenWidth);
			titleTxt.setLineSpacing(screenWidth*0.013F, 1);
			titleTxt.setTextColor(Color.GRAY);
			int desPad=(int)(screenWidth*0.0F);
			int desPad2=(int)(screenWidth*0.04F);
			titleTxt.setPadding(desPad,desPad2,desPad,desPad2);
			titleTxt.setMaxLines(12);
			titleTxt.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout optionContainer=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			// thisParam now refers to the option container. It is reused for the navigation bar
			// margin further down.
			thisParam=(ViewGroup.MarginLayoutParams)optionContainer.getLayoutParams();
			thisParam.setMargins(0,optionContainer_MT,0,optionContainer_MB);
		    optionContainer.setLayoutParams(thisParam);
		    final int TitleSpace_height=(int)(screenWidth*0.045F);
		    float optionTxt_textSize=optionTxtSize;
		    final Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
		    MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
		    mView.setClickable(true);
		    mView.setOnTouchListener(myVwTouchListener);
		    TextView txtView;
		    // Index j (0 to 3) tells VoiceContentLongClickListener which of the four options was
		    // tapped.
		    for(int j=0;j<4;j++){
		    	txtView=new TextView(mActivity);
		    	txtView.setTextColor(Color.rgb(51,51,51));
		    	txtView.setPadding(0, TitleSpace_height, 0, TitleSpace_height);
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,optionTxt_textSize);
		     	txtView.setGravity(Gravity.CENTER);
		     	LinearLayout.LayoutParams TxtViewParams1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		     	txtView.setLayoutParams(TxtViewParams1);
		        txtView.setAlpha(0.80f);
		        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		        switch(j){
		            case 0:
		        		txtView.setText("复制");
		        		break;
		            case 1:
		        		txtView.setText("编辑");
		        		break;
		            case 2:
		        		txtView.setText("翻译");
		        		break;
		            case 3:
		        		txtView.setText("收起");
		        		break;
		    	}
		    	txtView.setOnClickListener(new VoiceContentLongClickListener(mDialog, j,mInfo,voiceContent));
		    	txtView.setOnTouchListener(myVwTouchListener);
		    	optionContainer.addView(txtView);
		    }
		    optionContainer.setOnTouchListener(myVwTouchListener);
		    mDialog.setContentView(mView);
		    mDialog.setCanceledOnTouchOutside(true);
		    mDialog.setCancelable(true);
		    mDialog.show();
		    Window window=mDialog.getWindow();
		    WindowManager.LayoutParams params = window.getAttributes();
		    params.width =(int) (screenWidth*1.0);
		    params.gravity = Gravity.BOTTOM;
		    window.setAttributes(params);
		    //android 5.0以上，透明状态栏与半透明导航栏，并为导航栏留出底部边距
		    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
	    		try{
		    	 window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		  		 window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				 window.setStatusBarColor(Color.TRANSPARENT);
		  		 int option=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;		 
		  		 View decorView=window.getDecorView();
		  		 decorView.setSystemUiVisibility(option);
		  		 window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				 // The navigation bar is translucent and draws over the dialog, so its height is
				 // added to the bottom margin.
				 thisParam.setMargins(0,optionContainer_MT,0,navigationBarH+optionContainer_MB);
			     optionContainer.setLayoutParams(thisParam);
	    		}catch(Exception e){}
		    }
		    window.setWindowAnimations(R.style.dialogWindowAnim3);
    	}catch(Exception e){}
    }
	
    //循环播放语音波形动画，重复次数由语音时长决定
	private ValueAnimator showWaveAnim(final View mTopView1,final View mTopView2,final View mTopView3,int voiceTimeLength){
		ValueAnimator mValueAnimator=null;
		try{
			// Each cycle runs 0 to 199 over 666 ms. WaveAnimatorUpdateListener maps these values
			// onto the three bars.
			mValueAnimator=ValueAnimator.ofInt(0,199);
			mValueAnimator.setInterpolator(new LinearInterpolator());
			mValueAnimator.setDuration(666);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			// The animation has to outlast the voice clip. For example, 5 s gives 5000/666+1 = 8
			// repeats, which is 9 cycles or about 6 s.
			int repeatCount=voiceTimeLength*1000/666+1;
			mValueAnimator.setRepeatCount(repeatCount);
			mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener(mTopView1,mTopView2,mTopView3));
			mValueAnimator.start();
		}catch(Exception e){}
		return mValueAnimator;
	}
	
	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList){
		this.mRefreshEmojiList=mRefreshEmojiList;
	}
	
	private void runGetEmoji(String imgName,String imgUrl,int contentType,EmojiHandler mImgHandler){
		try{
			// For type 13, a resized webp preview bounded by maxChatEmojiL is shown first (message
			// 2). The full file is fetched afterwards.
			if(contentType==13){
				String suffix="?x-bce-process=image/resize,m_lfit,w_"+maxChatEmojiL+",h_"+maxChatEmojiL+",limit_1"+"/quality,Q_70"+"/format,f_webp";
				String newImgUrl=imgUrl+suffix;
				Bitmap mBmpBlur= GetDataFromServer.getImageFromServer(newImgUrl,screenWidth);
				Message msg=new Message();
				msg.what=2;
				msg.obj=mBmpBlur;
				mImgHandler.sendMessage(msg);
		    }	
			GetDataFromServer.getEmojiFileFromServer(mActivity,imgUrl,imgName);
			int i=0;
		    // Polls every 50 ms, giving up after about 101 tries (roughly 5 s). Message 1 is sent
		    // whether or not the file appeared.
		    while (true){
	        	File imgFile= GetDataFromServer.checkEmojiFile(mActivity, imgName);
	        	if(imgFile.exists())break;
	        	i++;
	        	Thread.sleep(50);
	        	if(i>100)break;
			}
			mImgHandler.sendEmptyMessage(1);
		}catch(Exception e){}
	}
	
	private void handleEmoji(Message msg,ImageView imgVw,String imgName,int contentType){
		try{
			switch (msg.what) {
				case 1:
					// The tag check skips results for a row that has since been reused for another
					// image.
					if(imgName.equals(imgVw.getTag())){
						setEmoji(imgVw,imgName,contentType,true);
					}
					break;
				case 2:
					if(imgName.equals(imgVw.getTag())){
						boolean isNull=imgVw.getDrawable()!=null?false:true;
						imgVw.setImageBitmap((Bitmap) msg.obj);
						// The fade-in runs only when the view was empty, so replacing an image
						// already shown does not flicker.
						if(isNull){
							ObjectAnimator animator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);	
						    animator.setInterpolator(new AccelerateInterpolator(1.5f));
						    animator.setDuration(255);
						    animator.start();
						}
					}
					break;
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Blocking network call, so it runs off the main thread, and results reach the UI only through
	 * myHandler. A name already in shareImgMap is not fetched again and posts nothing, even when
	 * isShowDialog is true.
	 */
	private void runGetOneImgInfo(String imgName,boolean isShowDialog){
		
		try{
			// The check and the later put are separate steps, so two threads asking for the same
			// name can both fetch it. The later put replaces the earlier one.
			if(!shareImgMap.containsKey(imgName)){
				
   				String getImgUrl="https://memory-app.example/memory/get_img_by_name?phone="+myPhone
    					+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)
    					+"&img="+imgName;
    				
    			String getImgResult=GetDataFromServer.getAesStringFromServer(getImgUrl);
    			
    			// getString/getInt throw when a key is absent, so one missing field drops the
    			// whole item. The outer catch then leaves the map unchanged.
    			JSONObject mJO=(JSONObject) new JSONObject(getImgResult).get("imgInfo");
    			String mStatus=mJO.getString("status");
    			
    			if("3300".equals(mStatus)){
    				JSONObject jo=mJO.getJSONObject("imgInfo");
    				
    				String phone=jo.getString("phone");
    				String nickName=jo.getString("nickname");
    				MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone, phone);
    				
    				String iconName=jo.getString("iconName");
    				String iconUrl=jo.getString("iconUrl");
    				String imgNameStr=jo.getString("imageName");
    				String urlStr=jo.getString("imageUrl");
    				int date=jo.getInt("recUploadImgDate");
    				String time=jo.getString("recUploadImgTime");
    				String provinceStr=jo.getString("province");
    				String cityStr=jo.getString("city");
    				String sex=jo.getString("sex");
    				String address=jo.getString("address");
    				String comment=jo.getString("comment");
    				int imgReward=jo.getInt("reward");
    				
    				String introduce=jo.getString("introduce");
    				
    				String hotDiscussContent=jo.getString("hotDiscussContent");
    				String hotDiscussUsrName=jo.getString("hotDiscussUsrName");
    				
    				int ifVerified=jo.getInt("ifVerified");
    				String usrTag=jo.getString("usrTag");
    				
    				int hotImgId=jo.getInt("hotImgId");
    				
    				String poiIdGaode=jo.getString("poiGaode");
    				
    				jo.getString("imgContent");
    				jo.getString("usrImgContent");
    				
    				boolean allowDownload=jo.getBoolean("allowDownload");
    				int imgType=jo.getInt("type");
    				
    				
    				String extraImgName0=jo.getString("extraImgName0");
    				String extraImgName1=jo.getString("extraImgName1");
    				
    				String extraImgName2=jo.getString("extraImgName2");
    				String extraImgName3=jo.getString("extraImgName3");
    				String extraImgName4=jo.getString("extraImgName4");
    				String extraImgName5=jo.getString("extraImgName5");
    				String extraImgName6=jo.getString("extraImgName6");
    				String extraImgName7=jo.getString("extraImgName7");
    				
    				String extraImgUrl0=jo.getString("extraImgUrl0");
    				String extraImgUrl1=jo.getString("extraImgUrl1");
    				
    				String extraImgUrl2=jo.getString("extraImgUrl2");
    				String extraImgUrl3=jo.getString("extraImgUrl3");
    				String extraImgUrl4=jo.getString("extraImgUrl4");
    				String extraImgUrl5=jo.getString("extraImgUrl5");
    				String extraImgUrl6=jo.getString("extraImgUrl6");
    				String extraImgUrl7=jo.getString("extraImgUrl7");
    				
    				String topic0=jo.getString("topic0");
    				
    				// The main image is always at index 0. Names and urls are filtered separately,
    				// so the two lists stay index-aligned only if the server leaves the same extra
    				// slots empty in both.
    				ArrayList<String> imgNameList=new ArrayList<>();
    				ArrayList<String> imgUrlList=new ArrayList<>();
    				
    				imgNameList.add(imgNameStr);
    				imgUrlList.add(urlStr);
    				
    				if(!extraImgName0.isEmpty()){imgNameList.add(extraImgName0);}
    				if(!extraImgName1.isEmpty()){imgNameList.add(extraImgName1);}
    				if(!extraImgName2.isEmpty()){imgNameList.add(extraImgName2);}
    				if(!extraImgName3.isEmpty()){imgNameList.add(extraImgName3);}
    				if(!extraImgName4.isEmpty()){imgNameList.add(extraImgName4);}
    				if(!extraImgName5.isEmpty()){imgNameList.add(extraImgName5);}
    				if(!extraImgName6.isEmpty()){imgNameList.add(extraImgName6);}
    				if(!extraImgName7.isEmpty()){imgNameList.add(extraImgName7);}
    				
    				if(!extraImgUrl0.isEmpty()){imgUrlList.add(extraImgUrl0);}
    				if(!extraImgUrl1.isEmpty()){imgUrlList.add(extraImgUrl1);}
    				if(!extraImgUrl2.isEmpty()){imgUrlList.add(extraImgUrl2);}
    				if(!extraImgUrl3.isEmpty()){imgUrlList.add(extraImgUrl3);}
    				if(!extraImgUrl4.isEmpty()){imgUrlList.add(extraImgUrl4);}
    				if(!extraImgUrl5.isEmpty()){imgUrlList.add(extraImgUrl5);}
    				if(!extraImgUrl6.isEmpty()){imgUrlList.add(extraImgUrl6);}
    				if(!extraImgUrl7.isEmpty()){imgUrlList.add(extraImgUrl7);}
    				
    				MySubTitle mMySubTitle=new MySubTitle(0, 0, 0, "","", "", "", "", "","");
    				
    				MyCommunityItemInfo mMyCommunityItemInfo=new MyCommunityItemInfo(phone, 1, urlStr,
    						imgNameStr, iconUrl, iconName,nickName, mMySubTitle, date);
    				
    	    		mMyCommunityItemInfo.setLikeInfo(0, jo.getInt("likeCount"), false);
    	    		mMyCommunityItemInfo.setDiscussCount(jo.getInt("discussCount"));
    	    		mMyCommunityItemInfo.setTime(time);
    	    		mMyCommunityItemInfo.setProvinceAndCity(provinceStr, cityStr);
    	    		mMyCommunityItemInfo.setEncodedComment(comment);
    	    		mMyCommunityItemInfo.setFirstAuthor(phone);
    	    		mMyCommunityItemInfo.setImgType(imgType);
    	    		mMyCommunityItemInfo.setAddress(address);
    	    		mMyCommunityItemInfo.setImgReward(imgReward);
    	    		mMyCommunityItemInfo.setSex(sex);
    	    		mMyCommunityItemInfo.setIntroduce(introduce);
    	    		mMyCommunityItemInfo.setHotDiscussContent(hotDiscussContent);
    	    		mMyCommunityItemInfo.setHotDiscussUsrName(hotDiscussUsrName);
    	    		mMyCommunityItemInfo.setIfVerify(ifVerified);
    	    		mMyCommunityItemInfo.setUsrTag(usrTag);
    	    		mMyCommunityItemInfo.setImgNameList(imgNameList);
    	    		mMyCommunityItemInfo.setImgUrlList(imgUrlList);
    	    		
    	    		mMyCommunityItemInfo.setHotImgId(hotImgId);
    	    		mMyCommunityItemInfo.setAllowDownload(allowDownload);
    	    		
    	    		mMyCommunityItemInfo.setTopic0(topic0);
    	    		
    	    		mMyCommunityItemInfo.setPoiIdGaode(poiIdGaode);
    				if(mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)){
    					mMyCommunityItemInfo.setIfPoiRecommend(true);
    				}
    	    		
    	    		// The entry is keyed by the requested imgName, not by the returned imageName.
    	    		shareImgMap.put(imgName, mMyCommunityItemInfo);
    	    		
    	    		// The item is cached first, so a dialog opened from MSG_OPEN_IMG and later
    	    		// lookups see the same object.
    	    		if(isShowDialog){
    					Message msg=new Message();
    					msg.what=MSG_OPEN_IMG;
    					msg.obj=mMyCommunityItemInfo;
    					
    					myHandler.sendMessage(msg);
    	    		}
    	    		
    	    		// prefetch a reduced preview into the matching cache
    	    		if(imgType==21){
    	    			// The preview is fetched only when neither the cache nor the local full
    	    			// file has it. The local name carries an "l" suffix.
    	    			if(!mActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
    	    					&& !HandleLocalBitmap.localBigImgExists(mActivity, mMyCommunityItemInfo.getFilmUniqName()+"l")){
    	        			// For example, screenWidth 1080 asks for at most 1080x1620 at quality
    	        			// 50. limit_1 stops smaller originals from being enlarged.
    	        			String filmUrlBlur=mMyCommunityItemInfo.getFilmUrl()+
    	        					"?x-bce-process=image/resize"+",m_lfit,w_"+screenWidth
    	        					+",h_"+(int)(screenWidth*1.5f)+",limit_1/quality,Q_50/format,f_"+"webp";
    	        			
    	        			Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
    	        			if(mBmpBlur!=null){
    	        				mActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
    	        			}
    	    			}        					
    	    		}else if(imgType==31){
    					
    					String imgUrl=mMyCommunityItemInfo.getFilmUrl();
    					// Replaces the last four characters, so "a/b.jpg" becomes "a/b.mp4". A url
    					// shorter than four characters throws and ends the method.
    					String videoUrl=imgUrl.substring(0,imgUrl.length()-4)+".mp4";
    					
    					if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl) 
    							&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)){
    						// Taller box than type 21: width 1080 gives a 1728 height limit, at
    						// quality 75.
    						String filmUrlBlur=imgUrl+"?x-bce-process=image/resize"
    								+",m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth*1.6f)+",limit_1/quality,Q_75/format,f_"
    								+"webp";
    						
    						Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
    						if(mBmpBlur!=null){
    							mActivity.getMyVideoBlurImageCache().addBitmapToCache(imgUrl,mBmpBlur);
    						}
    					}
    				}
    				
    			}else if("3305".equals(mStatus)){
    				// With isShowDialog false, nothing is shown for this status and nothing is
    				// cached.
    				if(isShowDialog){
        				Message msg=new Message();
        				msg.what=MSG_TOAST;
        				msg.obj="该动态已被删除";
        				
        				myHandler.sendMessage(msg);
    				}
    			}
			}
			
		}catch(Exception e){}
		
	}
	
	
    /**
     * Decrypts the reply and posts it as MSG_SHOW_ANSWER. If decryption fails or the request fails,
     * nothing is posted.
     */
    private class QuestionCallback extends HttpStringCallback {

 		@Override
  		protected void onSuccess(String response) {
 			try{
 				String result=EncryptionUtil.decryptByAES(response,"AES_KEY_PLACEHOLDER");
 				
 				Message msg=new Message();
 				msg.what=MSG_SHOW_ANSWER;
 				msg.obj=result;
 				
 				myHandler.sendMessage(msg);
 			}catch(Exception e){}
 			
 		}

 		@Override
 		protected void onFailure(Throwable t) {
 		}
 		
 	}
	
	/**
	 * Returns at once; the answer arrives later through QuestionCallback.
	 */
	private void runGetQuestionInfo(String qId){
		try{
			
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json;charset=UTF-8");
			HttpClient httpClient = new HttpClient();
			HttpParams param = new HttpParams();
			
			param.put("flag", "2");
			param.put("phone",myPhone);
			param.put("id", qId);
			param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
			
			httpClient.post("https://memory-app.example/memory/question",param, new QuestionCallback(), null);
		}catch(Exception e){}
	}
	
	
	/**
	 * Blocking call. MSG_GET_EVENT_FINISH is always sent last, after any MSG_OPEN_EVENT or MSG_TOAST, even on exception or with
	 * isShowDialog false, so the receiver can rely on it to end its waiting state.
	 */
	private void runGetEventInfo(String event_id,boolean isShowDialog){
		
		try{
			String getImgUrl="https://memory-app.example/memory/get_event_by_id?phone="+myPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)
					+"&id="+event_id+"&flag=0";
			
			String getImgResult=GetDataFromServer.getAesStringFromServer(getImgUrl);
			
			JSONObject mJO=(JSONObject) new JSONObject(getImgResult).get("eventInfo");
			String mStatus=mJO.getString("status");
			
			if("3300".equals(mStatus)){
				
				// nowTimeStr is updated on this status even when the reply carries no eventInfo.
				nowTimeStr=mJO.getString("now");
				if(mJO.has("eventInfo")){
					JSONObject jo=mJO.getJSONObject("eventInfo");
						
					if(isShowDialog){
						Message msg=new Message();
						msg.what=MSG_OPEN_EVENT;
						msg.obj=jo;
						
						myHandler.sendMessage(msg);
					}
					
				}
			}else if("3305".equals(mStatus)){
				if(isShowDialog){
    				Message msg=new Message();
    				msg.what=MSG_TOAST;
    				msg.obj="活动已取消";
    				
    				myHandler.sendMessage(msg);
    			}
			}else if("3307".equals(mStatus)){
				if(isShowDialog){
    				Message msg=new Message();
    				msg.what=MSG_TOAST;
    				msg.obj="活动状态异常";
    				
    				myHandler.sendMessage(msg);
    			}
			}
		
			
		}catch(Exception e){
			
		}finally{
			myHandler.sendEmptyMessage(MSG_GET_EVENT_FINISH);
		}
		
	}
	
	
	/**
	 * ImageDecoder and AnimatedImageDrawable are reached only behind the SDK_INT >= Build.VERSION_CODES.P check
	 * below.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	private void setEmoji(ImageView imgVw,String imgName,int contentType,boolean isShowAnim){
		try{
			// Read before the new image is set, so the fade plays only when the view was empty. A
			// rebind over an existing image does not flash.
			boolean isVisibleEmpty=false;
			if(imgVw.getDrawable()==null){
				isVisibleEmpty=true;
			}
			
			File emojiFile=GetDataFromServer.checkEmojiFile(mActivity, imgName);
			
			// Only contentType 13 is decoded as possibly animated. Every other type, and every
			// device below API 28, gets a static bitmap capped at maxChatEmojiL.
			if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.P && contentType==13){
				ImageDecoder.Source source = 
						ImageDecoder.createSource(emojiFile);
				Drawable drawable = ImageDecoder.decodeDrawable(source);
				
				imgVw.setImageDrawable(drawable);
				
				if(drawable instanceof AnimatedImageDrawable){
					AnimatedImageDrawable mAnimatedImageDrawable=(AnimatedImageDrawable)drawable;
					
					mAnimatedImageDrawable.start();
					
					if(isShowAnim && isVisibleEmpty){
						// The int "alpha" property calls the drawable's setAlpha(int), fading from
						// 0 to 255 over 255 ms.
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mAnimatedImageDrawable,"alpha",
								new int[]{0, 255});
						objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
						objectAnimator.setDuration(255);
						objectAnimator.start();
					}
				}
			}else{
				Bitmap emojiBmp=HandleLocalBitmap.getLocalEmojiBmp(mActivity,emojiFile,maxChatEmojiL);
				imgVw.setImageBitmap(emojiBmp);
				if(isShowAnim && isVisibleEmpty){
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(),"alpha",
							new int[]{0, 255});
					objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			}
		}catch(Exception e){}
	}
	
	
	public void setChatDialogListener(
			ChatMsgAdapter.ChatDialogListener mChatDialogListener) {
		this.mChatDialogListener=mChatDialogListener;
	}
	

	private void clickWord(String c){
		try{
			WordDialog mWordDialog=new WordDialog(mActivity);
			mWordDialog.setShowAnim();
    			mWordDialog.showDialog(c);
			
		}catch(Exception e){}

	}
    

	/**
	 * Sleeps, so it must run on a worker thread.
	 */
	private void runGetBlur(ActivityMsgInfo mActivityMsgInfo,ImageView imgVw){
		try{
			Thread.sleep(88);
			// After the delay the view may have been recycled for another row. The tag check then
			// skips work for a row no longer shown.
			if(mActivityMsgInfo.getImgName().equals(imgVw.getTag())){
				if(mActivityMsgInfo.getContentType()==4){
					if(!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mActivityMsgInfo.getImgUrl()) 
							&& !HandleLocalBitmap.localChatImgExists(mActivity,mActivityMsgInfo.getImgName())){
						// Chat images (type 4) get a server-side blur. Videos (type 8) below get a
						// plain resized frame.
						String filmUrlBlur=mActivityMsgInfo.getImgUrl()+"?x-bce-process=image/resize"
								+",m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth*1.5f)+",limit_1/quality,Q_75/blur,r_50,s_3/format,f_"
								+"webp";
						
						Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
						if(mBmpBlur!=null){
							mActivity.getMyChatBlurImageCache().addBitmapToCache(mActivityMsgInfo.getImgUrl(),mBmpBlur);
						}
					}
				}else if(mActivityMsgInfo.getContentType()==8){
					String imgUrl=mActivityMsgInfo.getImgUrl();
					// Same four-character swap as in runGetOneImgInfo, giving the video's local
					// name.
					String videoUrl=imgUrl.substring(0,imgUrl.length()-4)+".mp4";
					
					if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mActivityMsgInfo.getImgUrl()) 
							&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)){
						String filmUrlBlur=mActivityMsgInfo.getImgUrl()+"?x-bce-process=image/resize"
								+",m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth*1.6f)+",limit_1/quality,Q_75/format,f_"
								+"webp";
						
						Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
						if(mBmpBlur!=null){
							mActivity.getMyVideoBlurImageCache().addBitmapToCache(mActivityMsgInfo.getImgUrl(),mBmpBlur);
						}
					}
				}
			}
		}catch(Exception e){}
	}
	
	
	
	/**
	 * The object is uploaded before the socket message, so receivers are only told about a name
	 * that already exists in storage.
	 */
	private void put2Server(final int localId, final Bitmap bmp,final String imgName,final String uniqueFlag){
		
		ByteArrayOutputStream byteArrayOutputStream=null;
		try{
			byteArrayOutputStream=new ByteArrayOutputStream();
			// JPEG at quality 100; any transparency in bmp is lost.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream); 

			BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
			BosClient bosClient = mSaveImageUtil.createBosClient("bj.bcebos.com");

			mSaveImageUtil.putObject(bosClient, imgName, byteArrayOutputStream.toByteArray(),"event2");
			
			mySocketClient.sendActivityImgBmp(myPhone, otherPhones, invitationId,imgName,uniqueFlag,localId);
		}catch(Exception e){
			// mark the message as failed
			mData=ActivityMsgHelper.setChatMsgStatus(mActivity,myPhone,invitationId,localId,ActivityMsgInfo.MSM_STATUS_FAILED, mData);
			myHandler.sendEmptyMessage(MSG_NOTIFY);			
		}finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (Exception e) {}
		}
		
	}
	
	
	private void putVoice2Server(final int localId, final Bitmap bmp,final String imgName,final String uniqueFlag){
		
	}

	public void setHideInputListener(ChatMsgAdapter.HideInputListener mHideInputListener) {
		this.mHideInputListener = mHideInputListener;
	}


	public void setIsEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}

	private void longClickItem(ActivityMsgInfo mActivityMsgInfo) {
		// && binds tighter than ||, so your own messages always qualify whatever their type, while
		// other people's qualify only for the listed content types.
		if ((mActivityMsgInfo.getContentType() == 1
				|| mActivityMsgInfo.getContentType() == 4
				|| mActivityMsgInfo.getContentType() == 5
				|| mActivityMsgInfo.getContentType() == 14
				|| mActivityMsgInfo.getContentType() == 13
				|| mActivityMsgInfo.getContentType() == 12
				|| mActivityMsgInfo.getContentType() == 11
				|| mActivityMsgInfo.getContentType() == 10
				|| mActivityMsgInfo.getContentType() == 8
				|| mActivityMsgInfo.getContentType() == 15
				|| mActivityMsgInfo.getContentType() == 6
				|| mActivityMsgInfo.getContentType() == 16
				|| mActivityMsgInfo.getContentType() == 17)
				// 别人发的这些类型的消息可以长按
				&& !myPhone.equals(mActivityMsgInfo.getUser().getPhone())
				// 自己发的消息都可以长按
				|| myPhone.equals(mActivityMsgInfo.getUser().getPhone())
		){
					showMsgLongClickDialog(mActivityMsgInfo);
		}
	}
	
	/**
	 * 上传视频过程
	 * 
	 * @param localId
	 * @param finalVideoPath
	 * @param bmp
	 * @param uuid
	 * @param uniqFlag
	 */
	private void putVideo2Server(int localId, String finalVideoPath, Bitmap bmp, String uuid, String uniqFlag) {
		ByteArrayOutputStream baos = null;
		try {
			String md5 = MD5Utils.calculateMD5(finalVideoPath);
			String strUrl = "https://memory-app.example/memory/check_video_exists?phone=" + myPhone
					+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&md5=" + md5;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObjFather = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) jsonObjFather.get("checkVideoExists");
			String status = mJSONObjectAll.getString("status");
			// Only "3300" means the check succeeded. Any other status marks the local message as
			// failed (-1) and asks for a redraw.
			if (!"3300".equals(status)) {//出现其它状态
				//上传新视频失败
				mData = ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, invitationId, localId, ActivityMsgInfo.MSM_STATUS_FAILED,mData);
				myHandler.sendEmptyMessage(MSG_NOTIFY);
				return;
			}
			// 值不使用，仅要求字段存在
			mJSONObjectAll.getString("time");
			String accessKeyId = mJSONObjectAll.getString("ACCESS_KEY_ID");
			String secretKey = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
			boolean exists = mJSONObjectAll.getBoolean("exists");
			String imgName = mJSONObjectAll.getString("imgName");
			// As with time, the value is unused. A missing field throws into the failure path
			// below.
			mJSONObjectAll.getString("imgUrl");
			// The server already has a video with this MD5, so only the message is sent, using the
			// server's image name.
			if (exists) {//已存在，不用上传视频文件
				mySocketClient.sendActivityVideo(otherPhones,invitationId, imgName, md5, uniqFlag, localId);
				return;
			}
			final String finalImgName = uuid + ".jpg";
			final String finalVideoName = uuid + ".mp4";
			baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
			BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com", accessKeyId, secretKey);
			// 先上传图片，再上传视频文件
			mSaveImageUtil.putObject(c, finalImgName, baos.toByteArray(),"event2");
			mSaveImageUtil.putFile(c, finalVideoName, new File(finalVideoPath),"event2");
			mySocketClient.sendActivityVideo(otherPhones,invitationId, finalImgName, md5, uniqFlag, localId);
		} catch (Exception e) {
			//上传新视频失败
			mData = ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, invitationId, localId, ActivityMsgInfo.MSM_STATUS_FAILED,mData);
			myHandler.sendEmptyMessage(MSG_NOTIFY);
		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (Exception e) {
				}
		}
	}

	
	private Map<String, Object> getImgInfoList(ActivityMsgInfo mActivityMsgInfo) {
		return ActivityMsgHelper.getActivityImgMsg(mActivity, invitationId,myPhone,mActivityMsgInfo.getMsgId());

	}

	
	private void deleteLocalImg(ActivityMsgInfo mActivityMsgInfo) {
	//删除本地图片
		ChatInfoLocalHelper.setLocalImgBeDeleted(mActivity,invitationId,mActivityMsgInfo.getImgName());
		HandleLocalBitmap.deleteChatBmpFromLocal(mActivity,
				mActivityMsgInfo.getImgName());
		// Both the plain copy and the "l"-suffixed copy of the image are removed.
		HandleLocalBitmap.deleteChatBmpFromLocal(mActivity,
				mActivityMsgInfo.getImgName() + "l");
	}


	private static class MyChatImgHandler extends Handler {
		/**
		 * This is a weak reference so a pending message does not keep the adapter alive. If the
		 * adapter has been collected, the bitmap is dropped.
		 */
		private WeakReference<ActivityMsgAdapter> reference;
		private ImageView mImageView;
		private ActivityMsgInfo mChatInfo;

		MyChatImgHandler(ImageView ImageView, ActivityMsgAdapter mChatMsgAdapter, ActivityMsgInfo mChatInfo) {
			this.mImageView = ImageView;
			this.mChatInfo = mChatInfo;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgAdapter mChatMsgAdapter = reference.get();
			if (mChatMsgAdapter != null) {
				mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
			}
		}
	}

	private void getChatImg(MyChatImgHandler mHandler, ActivityMsgInfo mChatInfo, ImageView ImageVw, int imgVwW,
			int imgVwH) {
		String imgName = mChatInfo.getImgName();
		// The tag check skips the download when the view has already been reused for another
		// image.
		if (imgName.equals(ImageVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mActivity)) {// 注意，如果没有联网图片不会保存在本地
			if (!mChatInfo.getImgUrl().isEmpty()) {
				Bitmap mBmp;
				try {
					String filmUrl = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + imgVwW + ",h_" + imgVwH + ",limit_1/quality,Q_100/format,f_" + "webp";
					mBmp = GetDataFromServer.getImageFromServer(filmUrl,imgVwW);
					if (mBmp != null) {
						Message msg = new Message();
						msg.obj = mBmp;
						// The bitmap goes to the view first. The local .chatImg copy is written
						// afterwards.
						mHandler.sendMessage(msg);
						HandleLocalBitmap.writeImgFile(mActivity, ".chatImg" + imgName, mBmp,Bitmap.CompressFormat.WEBP);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void handleChatImg(ImageView mImgVwIcon, String pIconName, Message msg) {
		try {
			// This checks the tag again because the view may have been recycled during the
			// download. An image already shown is not replaced.
			if (pIconName.equals(mImgVwIcon.getTag()) && mImgVwIcon.getDrawable() == null) {
				mImgVwIcon.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge((Bitmap) msg.obj,false,screenWidth));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha",
						new int[] { 0, 255 });
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
		} catch (Exception e) {
		}
	}
	

	private void runVoiceDuration(String voiceName) {
		try {
			String[] voiceArr = voiceName.split("_");
			// The duration in seconds is the text between the last "_" and the first "." after it,
			// so "x_12.amr" gives 12. A name that does not parse ends the method silently.
			int duration = Integer.parseInt(voiceArr[voiceArr.length - 1].split("\\.")[0]);
			int dur = duration;
			boolean isReDraw = false;
			// This polls every 100 ms and blocks the calling thread until the countdown reaches 0
			// or another voice starts playing.
			while (dur > 0 && voiceName.equals(mActivity.getPlayingMsgVoiceName())) {
				// This redraws once as soon as playback has moved past the start, even before the
				// shown seconds change.
				if (!isReDraw && mActivity.getPlayingPosition() > 1) {
					isReDraw = true;
					myHandler.sendEmptyMessage(MSG_NOTIFY);
				}
				Thread.sleep(100L);
				// Whole seconds left, rounded. For example, a duration of 12 and a position of
				// 3400 ms give round(8.6) = 9.
				int seconds = Math.round(duration - ((float) mActivity.getPlayingPosition()) / 1000);
				if (seconds != dur) {
					dur = seconds;
					myHandler.sendEmptyMessage(MSG_NOTIFY);
				}
			}
		} catch (Exception e) {

		}
	}

    /**
     * Builds and shows the bottom options dialog for a long-pressed message. Which rows appear
     * depends on content type, status, whether the sender's phone equals myPhone, and files on
     * disk. Each row passes its own option code to MsgLongClickListener. Rows go top to bottom in
     * code order: quick reply, add, image edit and save, video save, type 16 save, the indexed
     * options, the type 6 rows, download link, QR code. Any exception is caught and shown as a
     * toast.
     */
    private void showMsgLongClickDialog(final ActivityMsgInfo info) {
        try {
            int englishTxtW;
            // Only type 6 adds the "convert to text" and speaker or earpiece rows, so English
            // labels get a fixed width of 0.285 of the screen instead of 0.175: 307 px instead of
            // 189 px at a width of 1080.
            if (info.getContentType() == 6) {
                englishTxtW = (int) (screenWidth * 0.285f);
            } else {
                englishTxtW = (int) (screenWidth * 0.175f);
            }
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // One touch listener, built with the dialog and the screen width, is shared by the
            // root view, the container, the title row, every emoji and every option row.
            MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setOnTouchListener(mMyVwTouchListener);
            mView.setClickable(true);
            int dialogPadH = (int) (screenWidth * 0.015f);
            int containerMT = (int) (screenWidth * 0.05f);
            // Type 1 gets a title row showing the message text on one ellipsized line, and tapping
            // it sends -10. Other types have no title row, so the container's top margin rises
            // from 0.05 to 0.10 of the screen width, 54 to 108 px at a width of 1080.
            if (info.getContentType() == 1) {
                RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_show_options_edit_title_lyt);
                int titleLytMT = (int) (screenWidth * 0.0f);
                ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                titleLytParams.setMargins(0, (int) (screenWidth * 0.1f), 0, (int) (screenWidth * 0.0f));
                titleLyt.setLayoutParams(titleLytParams);
                titleLyt.setVisibility(View.VISIBLE);
                TextView titleTxt = (TextView) titleLyt.findViewById(R.id.dialog_show_options_edit_title);
                titleTxt.setMaxWidth((int) (screenWidth * 0.65f));
                int titleTxtMW = (int) (screenWidth * 0.0f);
                int titleTxtPH = (int) (screenWidth * 0.02f);
                titleTxt.setPadding(0, titleTxtPH, 0, titleTxtPH);
                titleTxt.setText(info.getMsg());
                titleTxt.setTextColor(Color.GRAY);
                titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
                titleTxt.setSingleLine();
                titleTxt.setEllipsize(TextUtils.TruncateAt.END);
                titleTxt.setGravity(Gravity.LEFT);
                titleTxt.setBackgroundColor(Color.TRANSPARENT);
                int titleIconL = (int) (screenWidth * 0.080f);
                int titleIconP = (int) (screenWidth * 0.017f);
                ImageView titleIcon = (ImageView) titleLyt.findViewById(R.id.dialog_show_options_edit_title_icon);
                ViewGroup.MarginLayoutParams titleIconParams = (ViewGroup.MarginLayoutParams) titleIcon.getLayoutParams();
                titleIconParams.width = titleIconL;
                titleIconParams.height = titleIconL;
                titleIconParams.leftMargin = (int) (screenWidth * 0.008f);
                titleIcon.setLayoutParams(titleIconParams);
                titleIcon.setImageResource(R.drawable.edit_chat_msg);
                titleIcon.setPadding(titleIconP, titleIconP, titleIconP, titleIconP);
                titleIcon.setAlpha(0.5f);
                titleLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, -10, isEnglish));
                titleLyt.setOnTouchListener(mMyVwTouchListener);
                titleLyt.setClickable(true);
            } else {
                containerMT = (int) (screenWidth * 0.100f);
            }
            // The bottom margin is 0.135 of the screen width, 145 px at 1080. On API 21 and up it
            // is raised by navigationBarH once the dialog is shown.
            int containerMB = (int) (screenWidth * 0.135f);
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            container.setOnTouchListener(mMyVwTouchListener);
            container.setClickable(true);
            float txtSize = optionTxtSize;
            // Quick reply emojis are offered only on someone else's type 1 message. Nothing is
            // added when getFastReplyEmoji returns null.
            if (!info.getUser().getPhone().equals(myPhone) && info.getContentType() == 1) {
                final EmojiUtil.EmojiLineInfo mEmojiLineInfo = EmojiUtil.getFastReplyEmoji(mActivity, myPhone);
                if (mEmojiLineInfo != null) {
                    LinearLayout replyLyt = new LinearLayout(mActivity);
                    replyLyt.setBackgroundResource(R.drawable.fast_reply_emoji_bg);
                    replyLyt.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams replyLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    replyLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    replyLytParams.bottomMargin = (int) (screenWidth * 0.05f);
                    replyLyt.setLayoutParams(replyLytParams);
                    container.addView(replyLyt);
                    TextView titleTxt = new TextView(mActivity);
                    LinearLayout.LayoutParams titleTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    titleTxtParams.gravity = Gravity.CENTER_HORIZONTAL;
                    titleTxt.setLayoutParams(titleTxtParams);
                    titleTxt.setText("快速回复");
                    titleTxt.setTextColor(0xFF999999);
                    titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    titleTxt.setPadding(0, (int) (screenWidth * 0.05f), 0, 0);
                    replyLyt.addView(titleTxt);
                    int replyEmojiLytMW = (int) (screenWidth * 0.035f);
                    LinearLayout replyEmojiLyt = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams replyEmojiLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    replyEmojiLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    replyEmojiLytParams.setMargins(replyEmojiLytMW, (int) (screenWidth * 0.0f), replyEmojiLytMW, (int) (screenWidth * 0.0f));
                    replyEmojiLyt.setLayoutParams(replyEmojiLytParams);
                    String[] emojis = mEmojiLineInfo.getEmoji();
                    replyLyt.addView(replyEmojiLyt);
                    for (int k = 0; k < emojis.length; k++) {
                        // Each emoji has its own try, so a malformed escape or other failure drops
                        // that emoji only and the rest still appear.
                        try {
                            int emojiPW = (int) (screenWidth * 0.029f);
                            int emojiPT = (int) (screenWidth * 0.040f);
                            int emojiPB = (int) (screenWidth * 0.060f);
                            String emoji = emojis[k];
                            // Entries are decoded as URL-encoded UTF-8, so percent escapes become
                            // characters and "+" becomes a space.
                            String decodedEmoji = URLDecoder.decode(emoji, "UTF-8");
                            TextView emojiTxt = new TextView(mActivity);
                            emojiTxt.setPadding(emojiPW, emojiPT, emojiPW, emojiPB);
                            // Emoji text size is 0.046 of the screen width in raw pixels, 49.68 px
                            // at a width of 1080.
                            emojiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.046f);
                            emojiTxt.setText(decodedEmoji);
                            // The listener gets the decoded text together with the message and the
                            // dialog.
                            emojiTxt.setOnClickListener(new FastReplyEmojiListener(decodedEmoji, info, mDialog));
                            emojiTxt.setOnTouchListener(mMyVwTouchListener);
                            replyEmojiLyt.addView(emojiTxt);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // Vertical label padding of 0.05 of the screen width, 54 px at 1080, sets each row's
            // height together with the text size.
            int txtPadV = (int) (screenWidth * 0.05f);
            int sidePadW;
            // Side spacing is 0.20 of the screen width in English and 0.30 otherwise, 216 or 324
            // px at a width of 1080. English labels keep a fixed width and use this as a right
            // margin. Other labels fill the row, centred, and use it as right padding.
            if (isEnglish) {
                sidePadW = (int) (screenWidth * 0.20f);
            } else {
                sidePadW = (int) (screenWidth * 0.30f);
            }
            // Icons are square at 0.05 of the screen width, with 0.03 between icon and label: 54
            // px and 32 px at a width of 1080.
            int iconImgL = (int) (screenWidth * 0.05f);
            int iconImgMR = (int) (screenWidth * 0.03f);
            float alpha = 0.80f;
            // Read once and reused by the three type 4 checks (add, edit and save, QR code), so
            // all of them agree on whether the image is on disk.
            boolean localImgExists = HandleLocalBitmap.localChatImgExists(mActivity, info.getImgName());
            if (info.getContentType() == 13 || info.getContentType() == 14 || (info.getContentType() == 4 && localImgExists)) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.chat_oper_n3);
                iconImg.setAlpha(alpha);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                if (isEnglish) {
                    textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView.setLayoutParams(params);
                    textView.setText("add");
                } else {
                    textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                    textView.setText("添加");
                }
                textView.setAlpha(0.80f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                container.addView(innerLyt);
                int option = -3;
                // A type 4 image with a local copy sends option 8 instead of -3. This lets one row
                // serve both the image add and the type 13 and 14 add.
                if (info.getContentType() == 4 && localImgExists)
                    option = 8;
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, option, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // A type 4 image with a local copy also gets edit (7) and save (10) rows, placed right
            // after its add row.
            if (info.getContentType() == 4 && localImgExists) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.img_oper_7);
                iconImg.setAlpha(0.75f);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView.setLayoutParams(params);
                    textView.setText("edit");
                } else {
                    textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                    textView.setText("编辑");
                }
                textView.setAlpha(0.80f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 7, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
                LinearLayout innerLyt1 = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt1.setLayoutParams(innerLytParams1);
                innerLyt1.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg1 = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams1 = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams1.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams1.rightMargin = iconImgMR;
                iconImgParams1.leftMargin = sidePadW;
                iconImg1.setLayoutParams(iconImgParams1);
                iconImg1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg1.setImageResource(R.drawable.img_oper_1);
                iconImg1.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("save");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("保存");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt1.addView(iconImg1);
                innerLyt1.addView(textView1);
                container.addView(innerLyt1);
                innerLyt1.setOnClickListener(new MsgLongClickListener(mDialog, info, 10, isEnglish));
                innerLyt1.setOnTouchListener(mMyVwTouchListener);
            }
            // Type 8 gets a save row (11) only when the URL is non-empty and the matching video
            // exists locally.
            if (info.getContentType() == 8) {
                String fileNameFull = info.getImgUrl();
                if (!fileNameFull.isEmpty()) {
                    // Swaps the last four characters of the image URL for ".mp4", so
                    // "chat/clip.jpg" becomes "chat/clip.mp4". This expects a three-letter
                    // extension with its dot. A URL of one to three characters throws and lands in
                    // the outer catch, as does a null URL at isEmpty.
                    String videoFullUrl = fileNameFull.substring(0, fileNameFull.length() - 4) + ".mp4";
                    if( HandleLocalBitmap.localChatVideoExists(mActivity, videoFullUrl)) {
                        LinearLayout innerLyt = new LinearLayout(mActivity);
                        LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                        innerLyt.setLayoutParams(innerLytParams);
                        innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                        ImageView iconImg = new ImageView(mActivity);
                        LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                        iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                        iconImgParams.rightMargin = iconImgMR;
                        iconImgParams.leftMargin = sidePadW;
                        iconImg.setLayoutParams(iconImgParams);
                        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iconImg.setImageResource(R.drawable.img_oper_1);
                        iconImg.setAlpha(0.75f);
                        TextView textView = new TextView(mActivity);
                        textView.setTextColor(0xFF333333);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView.setGravity(Gravity.CENTER);
                        if (isEnglish) {
                            textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            params.rightMargin = sidePadW;
                            textView.setLayoutParams(params);
                            textView.setText("save");
                        } else {
                            textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                            textView.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_VERTICAL;
                            textView.setLayoutParams(params);
                            textView.setText("保存");
                        }
                        textView.setAlpha(0.80f);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        innerLyt.addView(iconImg);
                        innerLyt.addView(textView);
                        container.addView(innerLyt);
                        innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 11, isEnglish));
                        innerLyt.setOnTouchListener(mMyVwTouchListener);
                    }
                }
            }
            // Type 16 gets save (12) before the indexed options, and a download link row (13)
            // after the type 6 rows.
            if(info.getContentType() == 16){
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.img_oper_1);
                iconImg.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("save");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("保存");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView1);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 12, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // Options by index: 0 copy, 1 recall, 2 delete, 3 forward, 4 quote, 5 translate
            for (int k = 0; k < 6; k++) {
                // The first 11 characters of invitationId are taken on every pass, so invitationId
                // must hold at least 11 characters. A shorter or null value throws here, the outer
                // catch shows a toast, and no dialog appears.
                String ownId = invitationId.substring(0, 11);
                // Copy shows only for content type 1. Recall shows only for my own message with
                // MSM_STATUS_SUCCESS, and delete only for my own message with MSM_STATUS_FAILED. Quote covers types
                // 1, 4, 5, 6, 8, 13 and 14 when the message is mine with MSM_STATUS_SUCCESS, or is someone
                // else's whatever its status. Translate covers type 1 text that is not exactly a
                // key of the emoji keyword map. Forward covers MSM_STATUS_SUCCESS with the listed types. A
                // null phone on either side throws and ends in the outer catch.
                if ((info.getContentType() == 1 && k == 0)
                        || (k == 1 && info.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS && myPhone.equals(info.getUser().getPhone()))
                        || ((k == 4) && (info.getContentType() == 1 || info.getContentType() == 4 || info.getContentType() == 5 ||info.getContentType() == 14 || info.getContentType() == 13 || info.getContentType() == 8 || info.getContentType() == 6) && ((info.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS && myPhone.equals(info.getUser().getPhone())) || (!myPhone.equals(info.getUser().getPhone()))))
                        || (info.getContentType() == 1 && k == 5 && !EmojiKeyWord.getEmojiMap().containsKey(info.getMsg()))
                        || (myPhone.equals(info.getUser().getPhone()) && info.getStatus() == ActivityMsgInfo.MSM_STATUS_FAILED && k == 2)
                        || (k == 3 && info.getStatus() == ActivityMsgInfo.MSM_STATUS_SUCCESS && (info.getContentType() == 4 || info.getContentType() == 1 || info.getContentType() == 5 || info.getContentType() == 13 || info.getContentType() == 14|| info.getContentType() == 11|| info.getContentType() == 12|| info.getContentType() == 10|| info.getContentType() == 8|| info.getContentType() == 15|| info.getContentType() == 16|| info.getContentType() == 17))) {
                    LinearLayout innerLyt = new LinearLayout(mActivity);
                    LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                    innerLyt.setLayoutParams(innerLytParams);
                    innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                    ImageView iconImg = new ImageView(mActivity);
                    LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                    iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                    iconImgParams.rightMargin = iconImgMR;
                    iconImgParams.leftMargin = sidePadW;
                    iconImg.setLayoutParams(iconImgParams);
                    iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    // Placeholder icon only; every index that reaches here is 0 to 5, and the
                    // switch replaces it.
                    iconImg.setImageResource(R.drawable.chat_oper_6);
                    iconImg.setAlpha(alpha);
                    TextView textView1 = new TextView(mActivity);
                    if (isEnglish) {
                        textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView1.setGravity(Gravity.CENTER_VERTICAL);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        params.rightMargin = sidePadW;
                        textView1.setLayoutParams(params);
                    } else {
                        textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                        textView1.setGravity(Gravity.CENTER);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_VERTICAL;
                        textView1.setLayoutParams(params);
                    }
                    textView1.setTextColor(0xFF333333);
                    textView1.setAlpha(0.80f);
                    textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    switch (k) {
                        case 0:
                            if (isEnglish) {
                                textView1.setText("copy");
                            } else {
                                textView1.setText("复制");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_0);
                            break;
                        case 1:
                            if (isEnglish) {
                                textView1.setText("recall");
                            } else {
                                textView1.setText("撤回");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_1);
                            break;
                        case 2:
                            if (isEnglish) {
                                textView1.setText("delete");
                            } else {
                                textView1.setText("删除");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_2);
                            break;
                        case 3:
                            if (isEnglish) {
                                textView1.setText("forward");
                            } else {
                                textView1.setText("转发");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_3);
                            break;
                        case 4:
                            if (isEnglish) {
                                textView1.setText("quote");
                            } else {
                                textView1.setText("引用");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_4);
                            break;
                        case 5:
                            if (isEnglish) {
                                textView1.setText("translate");
                            } else {
                                textView1.setText("翻译");
                            }
                            iconImg.setImageResource(R.drawable.chat_oper_5);
                            break;
                        default:
                            break;
                    }
                    innerLyt.addView(iconImg);
                    innerLyt.addView(textView1);
                    innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, k, isEnglish));
                    innerLyt.setOnTouchListener(mMyVwTouchListener);
                    container.addView(innerLyt);
                }
            }
            // Type 6 gets two rows after the indexed options: convert to text (-2), then the
            // speaker or earpiece switch (-1).
            if (info.getContentType() == 6) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg1 = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg1.setLayoutParams(iconImgParams);
                iconImg1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg1.setImageResource(R.drawable.chat_oper_7);
                iconImg1.setAlpha(alpha);
                TextView textView = new TextView(mActivity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                if (isEnglish) {
                    textView.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView.setLayoutParams(params);
                } else {
                    textView.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView.setLayoutParams(params);
                }
                textView.setTextColor(0xFF333333);
                if (isEnglish) {
                    textView.setText("convert to text");
                } else {
                    textView.setText("转文字");
                }
                textView.setAlpha(0.80f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg1);
                innerLyt.addView(textView);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, -2, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
                container.addView(innerLyt);
                LinearLayout innerLyt1 = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt1.setLayoutParams(innerLytParams1);
                innerLyt1.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams1 = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams1.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams1.rightMargin = iconImgMR;
                iconImgParams1.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams1);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setAlpha(alpha);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                }
                textView1.setTextColor(0xFF333333);
                // VOICE_MODE_NOMAL offers the earpiece and VOICE_MODE_CALL the speaker, each with its own icon.
                // The mode is read once per check, so both reads run on every build of this row.
                if (AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_NOMAL) {
                    iconImg.setImageResource(R.drawable.chat_oper_8);
                    if (isEnglish) {
                        textView1.setText("play on ear");
                    } else {
                        textView1.setText("换成听筒模式");
                    }
                } else if (AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_CALL) {
                    iconImg.setImageResource(R.drawable.chat_oper_9);
                    if (isEnglish) {
                        textView1.setText("turn on speaker");
                    } else {
                        textView1.setText("换成扬声器模式");
                    }
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt1.addView(iconImg);
                innerLyt1.addView(textView1);
                innerLyt1.setOnClickListener(new MsgLongClickListener(mDialog, info, -1, isEnglish));
                innerLyt1.setOnTouchListener(mMyVwTouchListener);
                container.addView(innerLyt1);
            }
            if(info.getContentType() == 16){
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.chat_oper_10);
                iconImg.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("download link");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("复制下载链接");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView1);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 13, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // The QR code row (15) for a locally stored type 4 image is always the last row.
            if (info.getContentType() == 4 && localImgExists) {
                LinearLayout innerLyt = new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg = new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
                iconImgParams.gravity = Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin = iconImgMR;
                iconImgParams.leftMargin = sidePadW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setImageResource(R.drawable.chat_oper_15);
                iconImg.setAlpha(0.75f);
                TextView textView1 = new TextView(mActivity);
                textView1.setTextColor(0xFF333333);
                textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView1.setGravity(Gravity.CENTER);
                if (isEnglish) {
                    textView1.setPadding((int) (screenWidth * 0.01f), txtPadV, 0, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER_VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(englishTxtW, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    params.rightMargin = sidePadW;
                    textView1.setLayoutParams(params);
                    textView1.setText("QR code");
                } else {
                    textView1.setPadding(0, txtPadV, sidePadW, txtPadV);
                    textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                    textView1.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL;
                    textView1.setLayoutParams(params);
                    textView1.setText("识别二维码");
                }
                textView1.setAlpha(0.80f);
                textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView1);
                container.addView(innerLyt);
                innerLyt.setOnClickListener(new MsgLongClickListener(mDialog, info, 15, isEnglish));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
            }
            // The dialog is shown only when at least one row, or the quick reply block, went into
            // the container; otherwise the inflated view and the Dialog are dropped unshown. The
            // type 1 title row sits outside the container and does not count, but type 1 always
            // gets the copy row.
            if (container.getChildCount() > 0) {
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                // Back and a tap outside both close the dialog.
                mDialog.setCancelable(true);
                mDialog.show();
                // Window attributes are set after show(): the window spans the full screen width
                // and is pinned to the bottom.
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int) (screenWidth * 1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Draw behind the system bars and keep the options above the navigation bar
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR only takes effect from API 23; on 21 and
                        // 22 the system ignores it.
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        // With FLAG_TRANSLUCENT_NAVIGATION the content reaches under the
                        // navigation bar, so the bottom margin grows by navigationBarH to keep the
                        // last row above it. At a width of 1080, containerMB is 145, and with a
                        // 126 px bar the margin becomes 271. If any call in this block throws, the
                        // dialog stays up with the margins set earlier.
                        containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
                    }
                } catch (Exception e) {
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            }
        } catch (Exception e) {
            // The exception message goes straight into the toast and can be null for some
            // exceptions. A failure before show() means no dialog at all.
            MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
        }
    }

    // 语音转文字
    private static class VoiceToTxtRunnable implements Runnable{
        private ActivityMsgInfo info;
        private WeakReference<ActivityMsgAdapter> reference;

        VoiceToTxtRunnable(ActivityMsgInfo mActivityMsgInfo, ActivityMsgAdapter mChatMsgAdapter){
            reference = new WeakReference<>(mChatMsgAdapter);
            info = mActivityMsgInfo;
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if(mChatMsgAdapter != null){
                mChatMsgAdapter.voiceToTxt(info);
            }
        }
    }

    /**
     * This runs on a worker thread. The request uses the image name without its first character,
     * e.g. "a12.amr" is sent as "12.amr". The result is stored under the full name, because
     * clickVoiceToTxt looks entries up by the full name. An empty result or any exception leaves
     * the map unchanged, and only a non-empty result triggers the list refresh (MSG_NOTIFY).
     */
    private void voiceToTxt(ActivityMsgInfo info){
        try {
            String fileName = info.getImgName();
            // 去掉首字符
            fileName = fileName.substring(1, fileName.length());
            String strUrl = "https://memory-server.example/memory/voice?voice=" + fileName + "&flag=event";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            if(result.length() > 0) {
                voiceTxtMap.put(info.getImgName(), result);
                myHandler.sendEmptyMessage(MSG_NOTIFY);
            }
        }catch(Exception ignored){}
    }

    public void setOtherPhones(String string){
        otherPhones = string;
    }

    public void setRefreshActivityMsgListener(RefreshActivityMsgListener l) {
        refreshActivityMsgListener = l;
    }

    /**
     * On status "1400" the new list is stored first and the emoji view is refreshed (MSG_REFRESH_EMOJI)
     * before the success toast. "1405" shows the limit toast. Other statuses, and any parse or
     * network error, are silent.
     */
    private void runAddEmoji(String emojiName, int emojiType){
        try{
            String addEmojiUrl = "https://memory-server.example/memory/usr_emoji?phone="+myPhone+"&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=2&emojitype="+emojiType+"&name="+emojiName;
            String addEmojiResult = GetDataFromServer.getAesStringFromServer(addEmojiUrl);
            JSONObject usrEmojiJo = (JSONObject) new JSONObject(addEmojiResult).get("usrEmoji");
            String addEmojiStatus = usrEmojiJo.getString("status");

            if("1400".equals(addEmojiStatus)){
                JSONArray emojiList = usrEmojiJo.getJSONArray("emojiList");
                EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
                myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);

                Message mMessage = new Message();
                mMessage.what = MSG_TOAST;
                mMessage.obj = mActivity.getString(R.string.add_emoji_successfully);
                myHandler.sendMessage(mMessage);
            }else if("1405".equals(addEmojiStatus)){
                Message mMessage = new Message();
                mMessage.what = MSG_TOAST;
                mMessage.obj = mActivity.getString(R.string.emoji_count_limited);
                myHandler.sendMessage(mMessage);
            }
        }catch(Exception ignored){}
    }

    /**
     * A tap has three outcomes. If the text is cached and shown, it only marks the voice played.
     * If it is cached but hidden, it shows the text. Otherwise, with network, it shows a
     * placeholder and fetches the text on a new thread. Without network only a toast appears and
     * nothing is marked played.
     */
    private void clickVoiceToTxt(ActivityMsgInfo info) {
        try {
            if(showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())){
                ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            }else if (!showVoiceTxtList.contains(info.getImgName()) && voiceTxtMap.containsKey(info.getImgName())) {
                showVoiceTxtList.add(info.getImgName());
                ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
                info.setVoicePlayed(true);
                notifyDataSetChanged();
            }else if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                if(!showVoiceTxtList.contains(info.getImgName())){
                    showVoiceTxtList.add(info.getImgName());
                }
                // The placeholder goes into the map before the thread starts, so a second tap
                // meets containsKey as true and takes one of the first two branches instead of
                // starting another request. The placeholder stays if the request fails or returns
                // nothing.
                voiceTxtMap.put(info.getImgName(), "···");

                ActivityMsgHelper.setVoicePlayed(mActivity, myPhone, invitationId, info.getlocalId());
                info.setVoicePlayed(true);
                notifyDataSetChanged();

                new Thread(new VoiceToTxtRunnable(info, ActivityMsgAdapter.this)).start();
            }else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
            }
        }catch(Exception ignored){}
    }

    /**
     * MSG_SHOW_PROGRESS opens the progress dialog before decoding. The finally block sends MSG_CLOSE_PROGRESS, so the
     * dialog closes even when decoding throws. In that case MSG_QRCODE_RESULT is never sent.
     */
    private void runScanQrCode(Bitmap bmp){
        try{
            myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            Message mMessage = new Message();
            mMessage.what = MSG_QRCODE_RESULT;
            mMessage.obj = QrCodeUtil.syncDecodeQRCode(bmp);
            myHandler.sendMessage(mMessage);
        }catch(Exception ignored){
        }finally {
            // 关闭弹框
            myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
        }
    }

    /**
     * Only status "3300" is handled. Flag -1 means deleted and 0 means sharing is not allowed;
     * both show a toast. Flag 1 passes the name to MSG_SHARE_IMG, which opens the share dialog. Any
     * other status or flag does nothing.
     */
    private void runCheckAllowShare(String imgName){
        try{
            String getImgUrl = "https://memory-server.example/memory/check_allow_share?phone="+myPhone+"&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&img="+imgName;
            String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
            JSONObject imgInfoJo = (JSONObject) new JSONObject(getImgResult).get("imgInfo");
            String mStatus = imgInfoJo.getString("status");

            if("3300".equals(mStatus)){
                int flag = imgInfoJo.getInt("flag");
                if(flag == -1){
                    Message mMessage = new Message();
                    mMessage.what = MSG_TOAST;
                    mMessage.obj = mActivity.getString(R.string.img_be_deleted);
                    myHandler.sendMessage(mMessage);
                }else if(flag == 0){
                    Message mMessage = new Message();
                    mMessage.what = MSG_TOAST;
                    mMessage.obj = mActivity.getString(R.string.hint_not_allow_share);
                    myHandler.sendMessage(mMessage);
                }else if(flag == 1){// 运行 8 代码块代码
                    Message mMessage = new Message();
                    mMessage.what = MSG_SHARE_IMG;
                    mMessage.obj = imgName;
                    myHandler.sendMessage(mMessage);
                }
            }
        }catch(Exception ignored){}
    }

    /**
     * Both branches report through MSG_TOAST. An exception from either save call shows no toast.
     */
    private void runUsrDownload(String videoPath){
        try{
            boolean saveResult = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){// Android 10及以后
                saveResult = VideoUtil.saveVideoAfterQ(mActivity, videoPath);
            }else{// Android 10以前
                saveResult = VideoUtil.saveVideoToAlbumBeforeQ(mActivity, videoPath);
            }
            Message msg1 = new Message();
            msg1.what = MSG_TOAST;
            if(saveResult){
                msg1.obj = "保存成功";
            }else{
                msg1.obj = "保存失败";
            }
            myHandler.sendMessage(msg1);
        }catch (Exception ignored){}
    }

    /**
     * bigImgShowing turns repeated taps into one. It is cleared 588 ms later by the handler, not
     * when the dialog closes, so a tap after that can open a second dialog. Types other than 21
     * and 31 open nothing but still set and clear the flag.
     */
    private void showImgDialog(MyCommunityItemInfo itemInfo) {
        if (!bigImgShowing) {
            bigImgShowing = true;

            if (itemInfo.getImgType() == 21) {
                BigImageDialog mBigImageDialog = new BigImageDialog(mActivity, itemInfo.getImgType());
                mBigImageDialog.setIfShowIcon(true);
                mBigImageDialog.setIfShowHomePageBtn(true);
                mBigImageDialog.showDialog(itemInfo);
            } else if (itemInfo.getImgType() == 31) {
                String coverUrl = itemInfo.getFilmUrl();
                // The video URL is the cover URL with its last four characters replaced, e.g.
                // ".../v1.jpg" becomes ".../v1.mp4". This assumes a three-letter extension after
                // the dot.
                String videoUrl = coverUrl.substring(0, coverUrl.length() - 4) + ".mp4";

                VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                mVideoPlayDialog.setMyCommunityItemInfo(itemInfo);
                VideoSubViewDismissListener subViewDismissListener = new VideoSubViewDismissListener();
                mVideoPlayDialog.setDismissListener(subViewDismissListener);
                mVideoPlayDialog.setPlayImmediately(false);
                mVideoPlayDialog.showDialogNetPath(videoUrl, coverUrl);
            }

            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bigImgShowing = false;
                }
            }, 588);
        }
    }

    /**
     * The title is shown only when the message has text. Otherwise the options move down, because
     * their top margin goes from 4% to 10% of the width, e.g. 43 px to 108 px at 1080 px. Each
     * option passes its target language, "en" or "zh", to its TranslateListener.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showTranslateOptionDialog(ActivityMsgInfo mActivityMsgInfo){
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        int margin = (int)(screenWidth * 0.04f);
        int bottomMargin = (int)(screenWidth * 0.15f);
        TextView titleTxt = mView.findViewById(R.id.dialog_show_options_title);
        if(!mActivityMsgInfo.getMsg().isEmpty()){
            int margin1 = (int)(screenWidth * 0.15f);
            int margin2 = (int)(screenWidth * 0.16f);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            layoutParams.setMargins(margin1, margin2, margin1, (int) (screenWidth * 0.015f));
            int margin3 = (int) (screenWidth * 0.045f);
            int padding = (int) (screenWidth * 0.04f);
            titleTxt.setPadding(0, 0, 0, 0);
            titleTxt.setLayoutParams(layoutParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(mActivityMsgInfo.getMsg());
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
            titleTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
            titleTxt.setTextColor(0xff887755);
            titleTxt.setMaxLines(12);
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
        }else{
            titleTxt.setVisibility(View.GONE);
            margin = (int)(screenWidth * 0.10f);
        }
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        // These are the container's own params. The API 21+ block below changes them again to add
        // the navigation bar height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        layoutParams.setMargins(0, margin, 0, bottomMargin);
        container.setLayoutParams(layoutParams);

        final Dialog mDialog;
        final float txtSize = optionTxtSize;

        mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        MyVwTouchListener mVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
        int padding = (int) (screenWidth * 0.05f);
        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setText("翻译成英文");
        textView.setOnClickListener(new TranslateListener(mActivityMsgInfo, "en", mDialog));
        textView.setOnTouchListener(mVwTouchListener);
        container.addView(textView);

        TextView textView2 = new TextView(mActivity);
        textView2.setTextColor(0xff333333);
        textView2.setPadding(0, padding, 0, padding);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView2.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView2.setLayoutParams(params2);
        textView2.setAlpha(0.8f);
        textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView2.setText("翻译成中文");
        textView2.setOnClickListener(new TranslateListener(mActivityMsgInfo, "zh", mDialog));
        textView2.setOnTouchListener(mVwTouchListener);
        container.addView(textView2);

        mView.setClickable(true);
        mView.setOnTouchListener(mVwTouchListener);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.setStatusBarColor(Color.TRANSPARENT);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // With a translucent navigation bar the content can sit under it, so its height is
                // added to the bottom margin. Example at 1080 px width with a 126 px bar: 162 +
                // 126 = 288 px.
                layoutParams.setMargins(0, margin, 0, navigationBarH + bottomMargin);
                container.setLayoutParams(layoutParams);
            } catch (Exception ignored) {
            }
        }

        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    /**
     * This runs on a worker thread with the source language set to auto. The original text and the
     * result travel to MSG_SHOW_TRANSLATE_RESULT in a Bundle under "content" and "result". On failure nothing is
     * sent.
     */
    private void translate(String info, String toLan) {
        try {
            BaiduTranslate mBaiduTranslate = new BaiduTranslate();
            String strType = "auto";
            String resultString = mBaiduTranslate.translateHttpClientGet(info, strType, toLan);

            Bundle mBundle = new Bundle();
            mBundle.putString("content", info);
            mBundle.putString("result", resultString);
            Message m = new Message();
            m.obj = mBundle;
            m.what = MSG_SHOW_TRANSLATE_RESULT;
            myHandler.sendMessage(m);
        } catch (Exception ignored) {
        }
    }

    /**
     * The search runs from the end and removes only the last item with a matching localId. It does
     * not call notifyDataSetChanged; the caller has to.
     */
    public void removeItem(ActivityMsgInfo mActivityMsgInfo) {
        try {
            for (int i = mData.size() - 1; i >= 0; --i) {
                ActivityMsgInfo info = mData.get(i);
                if (mActivityMsgInfo.getlocalId() == info.getlocalId()) {
                    mData.remove(i);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * flag 1 means recall and flag 2 means delete. Any other value leaves the title and the button
     * without text. The texts are English or Chinese depending on isEnglish.
     */
    private void showDeleteDialog(ActivityMsgInfo mActivityMsgInfo, int flag) {
        View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
        int iconL = (int) (screenWidth * 0.08f);
        View icon = mView.findViewById(R.id.dialog_show_options_icon);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        layoutParams.width = iconL;
        layoutParams.height = iconL;
        layoutParams.topMargin = (int) (screenWidth * 0.12f);
        icon.setLayoutParams(layoutParams);
        icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
        icon.setVisibility(View.VISIBLE);
        int margin = (int) (screenWidth * 0.06f);
        TextView title = mView.findViewById(R.id.dialog_show_options_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        title.setPadding(0, margin, 0, 0);
        title.setVisibility(View.VISIBLE);
        title.setTextColor(Color.GRAY);
        title.setLineSpacing(screenWidth * 0.013f, 1.0f);
        int margin1 = (int) (screenWidth * 0.05f);
        View divider = mView.findViewById(R.id.dialog_show_options_divider);
        divider.setVisibility(View.VISIBLE);
        layoutParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
        layoutParams.height = 7;
        layoutParams.setMargins(margin1, 0, margin1, 0);
        divider.setLayoutParams(layoutParams);
        divider.setVisibility(View.GONE);

        margin = (int) (screenWidth * 0.04f);
        LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
        layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, margin);
        container.setLayoutParams(layoutParams);

        final Dialog mDialog;
        mDialog = new Dialog(mActivity, R.style.bottom_dialog);
        int paddingTop = (int) (screenWidth * 0.065f);
        int paddingBottom = (int) (screenWidth * 0.10f);

        TextView textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        textView.setPadding(0, paddingTop, 0, paddingBottom);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);

        if (flag == 1) { // 撤回
            if (isEnglish) {
                title.setText("recall this message");
                textView.setText("recall");
            } else {
                textView.setText("撤回");
                title.setText(mActivity.getString(R.string.sure_to_recall_event_msg));
            }
        } else if (flag == 2) { // 删除
            if (isEnglish) {
                title.setText("delete this message");
                textView.setText("delete");
            } else {
                textView.setText("删除");
                title.setText(mActivity.getString(R.string.sure_to_delete_chat_msg));
            }
        }

        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setAlpha(0.8f);
        textView.setOnClickListener(new DeleteDialogListener(mDialog, mActivityMsgInfo, flag));
        container.addView(textView);

        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (screenWidth * 1.0f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Same reason as in the translate dialog: the bottom margin must clear the
                // translucent navigation bar.
                layoutParams.setMargins(0, 0, 0, navigationBarH + margin);
                container.setLayoutParams(layoutParams);
            }
        } catch (Exception ignored) {
        }

        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
    }

    private class VideoSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss() {

        }
    } // 正在获取活动信息

    /**
     * Every message is handled on myHandler's thread, and any exception, such as a bad cast of
     * msg.obj, is swallowed.
     */
    private void handleMy(Message msg) {
        try {
            switch (msg.what) {
                case MSG_REFRESH: // 刷新
                    if (refreshActivityMsgListener != null) {
                        refreshActivityMsgListener.refresh(false);
                    }
                    break;
                case MSG_TOAST: // 提示
                    MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
                    break;
                case MSG_GET_EVENT_FINISH:
                    gettingEventInfo = false;
                    break;
                case MSG_OPEN_EVENT: // 显示活动信息的 dialog
                    JSONObject eventJo = (JSONObject) msg.obj;
                    showEventDialog(eventJo);
                    break;
                case MSG_OPEN_IMG: // 查看图片和视频
                    MyCommunityItemInfo info = (MyCommunityItemInfo) msg.obj;
                    showImgDialog(info);
                    break;
                case MSG_SHOW_TRANSLATE_RESULT:// 翻译
                    showTranslateResultDialog((Bundle) msg.obj);
                    break;
                case MSG_REFRESH_EMOJI:// 更新表情包列表
                    if(mRefreshEmojiList != null){
                        mRefreshEmojiList.refresh();
                    }
                    break;
                case MSG_SHARE_IMG: // 分享图片
                    ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                    mShareChatListSemiDialog.setImgName(String.valueOf(msg.obj));
                    mShareChatListSemiDialog.setContentType(10);
                    mShareChatListSemiDialog.showDialog();
                    break;
                case MSG_DELETE_MSG://撤回
                    // The recall is written locally first and the list is then reloaded from local
                    // storage. In search mode the listener reloads too, so both views show the
                    // recall.
                    int msgId = msg.arg1;
                    ActivityMsgHelper.setActivityMsgRecall(mActivity, myPhone, invitationId, msgId);
                    // 重新获取数据
                    mData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, invitationId, mData, -1);
                    notifyDataSetChanged();
                    if (searchResultMode && refreshActivityMsgListener != null) {
                        refreshActivityMsgListener.reGetLocalMsg();
                    }
                    break;
                case MSG_SHOW_ANSWER://显示问答
                    String result = String.valueOf(msg.obj);
                    QuestionAnswerDialog mQuestionAnswerDialog = new QuestionAnswerDialog(mActivity);
                    // The message must carry JSON with data.questions as an array. Otherwise the
                    // dialog is not shown.
                    mQuestionAnswerDialog.showDialog(new JSONObject(result).getJSONObject("data").getJSONArray("questions"));
                    break;
                case MSG_SHOW_PROGRESS: // 显示弹框
                    mMyProgressDialog.showProgress(60000);
                    break;
                case MSG_CLOSE_PROGRESS: // 关闭弹框
                    mMyProgressDialog.closeProgressWithMinInterval();
                    break;
                case MSG_NOTIFY: // 更新列表
                    notifyDataSetChanged();
                    break;
                case MSG_QRCODE_RESULT: // 处理二维码识别结果
                    QrCodeUtil.handleQrCodeResult(mActivity,  String.valueOf(msg.obj));
                    break;
            }
        } catch (Exception ignored) {
        }
    }
	
	/**
	 * Closing the big-image dialog clears openImgLock so another image can be opened.
	 */
	private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener{
		@Override
		public void dismiss() {
			openImgLock=false;
		}
		@Override
		public void notifyData() {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Static with a weak reference, so a pending message does not keep the adapter alive. If the
	 * adapter has been collected, the message is dropped.
	 */
	private static class MyIconHandler extends Handler{
		private String iconName;
		private ImageView iconImg;
		private WeakReference<ActivityMsgAdapter> reference;
		MyIconHandler(ImageView i,String n,ActivityMsgAdapter mActivityMsgAdapter){
			iconImg=i;
			iconName=n;
			reference=new WeakReference<ActivityMsgAdapter>(mActivityMsgAdapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgAdapter mActivityMsgAdapter=reference.get();
			if(mActivityMsgAdapter!=null)
				mActivityMsgAdapter.handleMyIcon(iconImg, iconName, msg);
		}
	}
	
	/**
	 * A changed remark only triggers a list redraw.
	 */
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{
		@Override
		public void refresh(String remark) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Long press copies the given text to the clipboard and confirms in the current language.
	 */
	private class TranslateLongListener implements View.OnLongClickListener{
		String content;
		TranslateLongListener(String content){
			this.content=content;
		}
		@Override
		public boolean onLongClick(View v) {
			ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label",content);
			cm.setPrimaryClip(mClipData);
			if(isEnglish)
				MyToastUtil.showToast(mActivity,"copy successfully",screenWidth);
			else
				MyToastUtil.showToast(mActivity,"复制成功",screenWidth);		
			return true;
		}	
	}
	
	
	private void showEventDialog(final JSONObject eventJo){
		if(!eventShowing){
			eventShowing=true;
			ActivityInfoDialog dialog=new ActivityInfoDialog(mActivity,eventJo,nowTimeStr);
			dialog.setForceShowChatBtn();
			dialog.setEnableDescClickable(true);
			dialog.showDialog();
			// eventShowing ignores repeated taps for 588 ms after a dialog opens. A tap after that
			// opens another dialog.
			myHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					eventShowing=false;
				}	
			}, 588);
		}
	}
	
	/**
	 * The bundle supplies "content" and "result". "content" is shown in the top box, capped at 7
	 * lines. "result" is shown in bold, capped at 15 lines, and long press copies it. Any failure
	 * while building the dialog is swallowed, and then no dialog appears.
	 */
	private void showTranslateResultDialog(final Bundle bundle){
		try{
			final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			int mTxtPading=0;

			//style
			int containerMT=(int)(screenWidth*0.12f);
			int containerMB=(int)(screenWidth*0.15f);
			
			//title
			TextView titleTxt = (TextView) mView.findViewById(R.id.dialog_show_options_title);
			titleTxt.setVisibility(View.GONE);
			int titleTxtMW=(int)(screenWidth*0.1f);
			ViewGroup.MarginLayoutParams titleTxtParams=(ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
			titleTxtParams.setMargins(titleTxtMW, (int)(screenWidth*0.12f), titleTxtMW,  (int)(screenWidth*0.015f));
			mTxtPading=(int)(screenWidth*0.045f);
			int titleTxtPH=(int)(screenWidth*0.040f);
			titleTxt.setPadding(mTxtPading, titleTxtPH, mTxtPading, titleTxtPH);
			titleTxt.setLayoutParams(titleTxtParams);
			titleTxt.setGravity(Gravity.LEFT);
			titleTxt.setBackgroundResource(R.drawable.chat_msg_bg);
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setText(bundle.getString("content"));
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
			titleTxt.setLineSpacing(screenWidth*0.013f, 1);
			titleTxt.setTextColor(0xff887755);
			titleTxt.setMaxLines(7);
			titleTxt.setEllipsize(TextUtils.TruncateAt.END);
			
			//container
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			//myTxt
			mTxtPading = (int) (screenWidth * 0.05f);
			int mTxtPd_LR = (int) (screenWidth * 0.10f);
			TextView myTxt = new TextView(mActivity);
			myTxt.setText(bundle.getString("result"));
			myTxt.setTextColor(0xff666666);
			myTxt.setPadding(mTxtPd_LR, mTxtPading, mTxtPd_LR, mTxtPading);
			myTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,displayTxtSize);
			myTxt.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lParams2.gravity = Gravity.CENTER_HORIZONTAL;
			myTxt.setLayoutParams(lParams2);
			myTxt.setGravity(Gravity.LEFT);
			myTxt.setLineSpacing(screenWidth*0.013f, 1);
			myTxt.setAlpha(0.8f);
			myTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			myTxt.setOnLongClickListener(new TranslateLongListener(bundle.getString("result")));
			myTxt.setMaxLines(15);
			myTxt.setEllipsize(TextUtils.TruncateAt.END);
			container.addView(myTxt);
			
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			//OnTouchListener
			MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(myVwTouchListener);
			// The same listener is set on the text, so touches that begin on the text also reach
			// it.
			myTxt.setOnTouchListener(myVwTouchListener);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			// On API 21 and above the window draws under the system bars with a translucent
			// navigation bar. The bottom margin therefore grows by navigationBarH to keep the text
			// above that bar.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            // 5.0以上 全透状态栏
				try{
					//沉浸式代码
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					
					//底部控制
					containerParams.setMargins(0, containerMT, 0,  navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				}catch(Exception e){}
	        }
			
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch(Exception e){}
	}
	
	private void enterHomePage(MyUserInfo user){
		try{
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity, user);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_MY_ACTIVITY_LIST);
			// The soft input is hidden after the homepage dialog is shown.
			if(mHideInputListener!=null)
				mHideInputListener.hide();
		}catch(Exception e){}
	}
	
	/**
	 * This makes a blocking network call and hands the result to the view through the handler.
	 * When there is no network or no bitmap comes back, no message is sent and the view keeps its
	 * current state.
	 */
	private void runGetIcon(MyUserInfo userInfo,MyIconHandler mMyIconHandler){
		String iconImgName=userInfo.getIconName();
		try{
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// The suffix asks for width and height equal to mImgvwUserIconL, in webp format at
				// q_100. For example, a length of 120 gives "@s_2,w_120,h_120,f_webp,q_100".
				String iconUrl=userInfo.getIconUrl()+"@s_2,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+",f_"+"webp"+",q_100";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
				if(mBmp!=null){
					mActivity.getMyIconImageCache().addBitmapToCache(iconImgName, mBmp);
					Message msg=new Message();
					// The rounded icon is built from a mutable copy. The bitmap placed in the
					// cache and written to file is the one fetched from the server.
					msg.obj=MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true),msgIconL);
					mMyIconHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity,".usrIcon"+iconImgName,mBmp,Bitmap.CompressFormat.WEBP);
				}	
			}
		}catch(Exception e){}
	}
	
	private void handleMyIcon(ImageView iconImg,String iconName,Message msg){
		try {
			// List rows are recycled, so the icon is applied only if the view is still tagged with
			// this icon name. It is also skipped once the view already has a drawable, so a late
			// result never replaces a newer image.
			if (iconName.equals(iconImg.getTag())){
				if(iconImg.getDrawable()==null){
					iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj,mActivity));
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 255);
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			}
		} catch (Exception e) {}
	}
	
	private class ClickFileListener implements View.OnClickListener{ 
		ActivityMsgInfo info;
		String fileType;
		ClickFileListener(ActivityMsgInfo info,String fileType){
			this.info=info;
			this.fileType=fileType;
			
		}
		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				// Unsupported file types show a toast instead of a preview.
				if(MyFileUtil.checkFileType(fileType)){
					String fileUrl=info.getImgUrl();
					if(!fileUrl.isEmpty()){
						if(SoftInputUtil.isSoftShowing(mActivity)){
							if(mHideInputListener!=null)
								mHideInputListener.hide();
						}
						FilePreviewDialog mFilePreviewDialog=new FilePreviewDialog(mActivity);
						mFilePreviewDialog.showDialog(info.getImgName(),info.getImgUrl(),fileType);
					}
					
				}else
					MyToastUtil.showToast(mActivity, "暂不支持预览该类型文件", screenWidth);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Weak reference so a queued runnable does not hold the adapter. The work is skipped once the
	 * adapter is gone.
	 */
	private static class AddExistedEmojiRunnable implements Runnable{
		private String emojiName;
		private int emojiType;
		private WeakReference<ActivityMsgAdapter> reference;
		AddExistedEmojiRunnable(ActivityMsgAdapter mChatMsgAdapter,String emojiName,int emojiType){
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
			this.emojiName=emojiName;
			this.emojiType=emojiType;
		}
		@Override
		public void run() {
			ActivityMsgAdapter mGifDialog=reference.get();
			if(mGifDialog!=null)
				mGifDialog.runAddEmoji(emojiName,emojiType);
		}	
	}
	
	private static class CheckAllowShareRunnable implements Runnable{
		private String imgName;
		private WeakReference<ActivityMsgAdapter> reference;
		CheckAllowShareRunnable(String imgName,ActivityMsgAdapter mChatMsgAdapter){
			this.imgName=imgName;
			reference=new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}
		@Override
		public void run() {
			reference.get().runCheckAllowShare(imgName);	
		}	
	}
	
	private class DeleteDialogListener implements View.OnClickListener{
		private Dialog mDialog;
		private ActivityMsgInfo mActivityMsgInfo;
		private int flag;
		DeleteDialogListener(Dialog mDialog,ActivityMsgInfo mActivityMsgInfo,int flag){
			this.mDialog=mDialog;
			this.mActivityMsgInfo=mActivityMsgInfo;
			this.flag=flag;
		}
		@Override
		public void onClick(View v) {
			// Flag 1 deletes on a new thread and is refused with a wait toast while deleteLock is
			// set. Flag 2 deletes the local record immediately, removes the row and refreshes the
			// list.
			if(flag==1){
				if(deleteLock)
					MyToastUtil.showToast(mActivity,mActivity.getString(R.string.wait), screenWidth);
		   		else{
		   			if(mDialog!=null){
						mDialog.dismiss();
				   		new Thread(new DeteteMsgRunnable(mActivityMsgInfo)).start();
		   			}
		   		}	
			}else if(flag==2){
				if(mDialog!=null){
					mDialog.dismiss();
					// The stored message is removed before the row leaves the adapter, so the
					// refresh does not show it again.
					ActivityMsgHelper.deleteMsg(mActivity,myPhone,invitationId,mActivityMsgInfo.getlocalId());
					removeItem(mActivityMsgInfo);
					refreshActivityMsgListener.refresh(false);
				}
			}
		}
	}
	
	public void setMainLyt(RelativeLayout l){
		mainLyt=l;
	}
	
	public void setTitleLyt(RelativeLayout l){
		innerTitleLyt=l;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * Chat img
	 */
	private class ChatImgListener implements View.OnClickListener{
		private ImageView mImageView;
		private ActivityMsgInfo mActivityMsgInfo;
		private int imgVwW,imgVwH;
		private ViewGroup.MarginLayoutParams chatImgVwParams;
		private ChatImgListener(ImageView mImageView, ActivityMsgInfo mActivityMsgInfo, ViewGroup.MarginLayoutParams chatImgVwParams,
				int imgVwW,int imgVwH) {
			super();
			this.mImageView = mImageView;
			this.mActivityMsgInfo=mActivityMsgInfo;
			this.chatImgVwParams=chatImgVwParams;
			this.imgVwW=imgVwW;
			this.imgVwH=imgVwH;
		}

		@Override
		public void onClick(View v) {
			// With no drawable the image has not loaded yet, so a click starts loading it instead
			// of opening a viewer.
			if(mImageView.getDrawable()==null){
				MyChatImgHandler handler = new MyChatImgHandler(mImageView, ActivityMsgAdapter.this,mActivityMsgInfo);
				new Thread(new ChatImgRunnable(handler,
						mActivityMsgInfo, mImageView,ActivityMsgAdapter.this
						,imgVwW,imgVwH)).start();
			}else{
				try{
					// Only items with MSM_STATUS_SUCCESS open anything. Content type 4 opens the image
					// viewer at the item's position in the list, and type 8 plays a video.
					if(mActivityMsgInfo.getStatus()==ActivityMsgInfo.MSM_STATUS_SUCCESS){
						if(mActivityMsgInfo.getContentType()==4){
							// openImgLock allows only one big-image dialog at a time. It is
							// cleared only by MyChatImgDialogDissmissListener.dismiss.
							if(!openImgLock){
								openImgLock=true;
								
								final int[] outLocation=new int[2];  
								v.getLocationOnScreen(outLocation);
								Map<String,Object> map=getImgInfoList(mActivityMsgInfo);
								final ArrayList<ChatInfo> infoList=(ArrayList<ChatInfo>) map.get("list");
								if(!infoList.isEmpty()){
									// pos is the index of the tapped image within infoList. The
									// screen location and size of the thumbnail are passed so the
									// dialog can open from that spot.
									final int pos=(Integer) map.get("pos");
									final ChatImgBigDialog mChatImgBigDialog=new ChatImgBigDialog(mActivity,infoList,
											maxChatBmpL,mImageView, mActivityMsgInfo.getImgName(), null);
									mChatImgBigDialog.setShowChatImgListBtn(true);
									mChatImgBigDialog.setShowChatShareBtn(true);
									mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
									mChatImgBigDialog.setShowUsr(true);
									mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
									mChatImgBigDialog.setMutiTag(true);
									mChatImgBigDialog.showDialog(pos,
											outLocation[0], outLocation[1],chatImgVwParams.width,chatImgVwParams.height,
											MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()),
											!SoftInputUtil.isSoftShowing(mActivity));
									if(mHideInputListener!=null)
										mHideInputListener.hide();
								}
							}
						}else if(mActivityMsgInfo.getContentType()==8){
							String imgUrl=mActivityMsgInfo.getImgUrl();
							// The video address is the image address with its last four characters
							// replaced by ".mp4". For example, "a/clip.jpg" becomes "a/clip.mp4".
							// This assumes a four-character suffix. A shorter address throws, the
							// catch swallows it, and nothing plays.
							String videoUrl=imgUrl.substring(0, imgUrl.length()-4)+".mp4";
							VideoPlayDialog mVideoPlayDialog=new VideoPlayDialog(mActivity);
							mVideoPlayDialog.setLooping(false);
							mVideoPlayDialog.showDialogNetPath(videoUrl, mActivityMsgInfo.getImgUrl());
							if(mHideInputListener!=null)
								mHideInputListener.hide();
						}
					}else{
						mActivityMsgInfo.getContentType();
					}
				}catch(Exception e){}
			}
		}
	}
	
	/**
	 * Loads the chat image off the UI thread. It does nothing if the adapter has already been
	 * collected.
	 */
	private static class ChatImgRunnable implements Runnable{
		private MyChatImgHandler mHandler;
		private ActivityMsgInfo mChatInfo;
		private ImageView ImageVw;
		private WeakReference<ActivityMsgAdapter> reference; 
		int imgVwW=0,imgVwH=0;
		ChatImgRunnable(MyChatImgHandler mHandler,ActivityMsgInfo mChatInfo,ImageView ImageVw,ActivityMsgAdapter mChatMsgAdapter,
				int imgVwW,int imgVwH){
			this.mHandler=mHandler;
			this.mChatInfo=mChatInfo;
			this.ImageVw=ImageVw;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);	
			this.imgVwW=imgVwW;
			this.imgVwH=imgVwH;
		}
		@Override
		public void run() {
			ActivityMsgAdapter imagesNearAdapter=reference.get(); 
			if(imagesNearAdapter!=null)
				imagesNearAdapter.getChatImg(mHandler, mChatInfo, ImageVw, imgVwW, imgVwH);
		}	
	}

    /**
     * Non-static inner class, so it also holds the enclosing adapter directly; the weak reference
     * alone does not let the adapter be collected while this runs.
     */
    private class FileDownloadRunnable implements Runnable {

        private String fileName;
        private String fileUrl;

        private WeakReference<ActivityMsgAdapter> reference;

        FileDownloadRunnable(ActivityMsgAdapter mChatMsgAdapter, String name, String url) {
            reference = new WeakReference<>(mChatMsgAdapter);
            fileName = name;
            fileUrl = url;
        }

        @Override
        public void run() {
            reference.get().runFileDownload(fileName, fileUrl);
        }
    }

    /**
     * Runs the emoji fetch off the UI thread and does nothing once the adapter is gone; the result
     * comes back through the given EmojiHandler.
     */
    private static class GetEmojiRunnable implements Runnable {

        private String emojiName;
        private String emojiUrl;
        private int contentType;
        private EmojiHandler mImgHandler;

        private WeakReference<ActivityMsgAdapter> reference;

        GetEmojiRunnable(String name, String url, int contentType, ActivityMsgAdapter mChatMsgAdapter, EmojiHandler handler) {
            emojiName = name;
            emojiUrl = url;
            this.contentType = contentType;
            reference = new WeakReference<>(mChatMsgAdapter);
            mImgHandler = handler;
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.runGetEmoji(emojiName, emojiUrl, contentType, mImgHandler);
            }
        }
    }

    private static class GetIconImageRunnable implements Runnable {

        private MyIconHandler mMyIconHandler;

        private MyUserInfo userInfo;

        private WeakReference<ActivityMsgAdapter> reference;

        GetIconImageRunnable(MyIconHandler h, MyUserInfo item, ActivityMsgAdapter mChatMsgAdapter) {
            mMyIconHandler = h;
            userInfo = item;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        @Override
        public void run() {
            reference.get().runGetIcon(userInfo, mMyIconHandler);
        }
    }

    /**
     * Long-pressing another user's icon reports that phone to the listener; it is ignored for the
     * user's own icon and in search-result mode.
     */
    private class IconLongClickListener implements View.OnLongClickListener {
        String phone;
        IconLongClickListener(String phone) {
            this.phone = phone;
        }
        @Override
        public boolean onLongClick(View v) {
            if (!phone.equals(myPhone)) {
                if (!searchResultMode && refreshActivityMsgListener != null) {
                    refreshActivityMsgListener.longClickUsrIcon(phone);
                }
            }
            // Returning true consumes the long press, so the icon's click listener does not also
            // fire.
            return true;
        }
    }

    private class IconClickListener implements View.OnClickListener {

        private ImageView iconImgVw;
        private MyUserInfo user;

        IconClickListener(ImageView iv, MyUserInfo item) {
            iconImgVw = iv;
            user = item;
        }

        @Override
        public void onClick(View v) {
            // With no icon loaded yet, a tap fetches it on a background thread instead of opening
            // the user dialog.
            if (iconImgVw.getDrawable() == null) {
                // 获取头像
                MyIconHandler mMyIconHandler = new MyIconHandler(iconImgVw, user.getIconName(), ActivityMsgAdapter.this);
                new Thread(new GetIconImageRunnable(mMyIconHandler, user, ActivityMsgAdapter.this)).start();
            } else {
                // Only a loaded icon opens the info dialog, with a chat button and a way into that
                // user's home page.
                new VibratorUtil(mActivity).startVibrator();
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, user.getPhone(), 1, "", 0);
                mUsrInfoDialog.setProvinceAndCity(user.getProvince(), user.getCity());
                mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(user));
                mUsrInfoDialog.setShowChatBtn();
                mUsrInfoDialog.showDialog();
            }
        }
    }

    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {

        private MyUserInfo user;

        MyEnterHomePageDialogListener(MyUserInfo item) {
            user = item;
        }

        @Override
        public void enter() {
            ActivityMsgAdapter.this.enterHomePage(user);
        }
    }

    private class EmojiListener implements View.OnClickListener {

        private ActivityMsgInfo mActivityMsgInfo;

        private EmojiListener(ActivityMsgInfo info) {
            mActivityMsgInfo = info;
        }

        @Override
        public void onClick(View v) {
            try {
                // Only content types 13 and 14 open the GIF dialog, mapped to emoji types 2 and 1;
                // other types just hide the input.
                if (mActivityMsgInfo.getContentType() == 13 || mActivityMsgInfo.getContentType() == 14) {
                    int emojiType = 0;
                    if (mActivityMsgInfo.getContentType() == 13) {
                        emojiType = 2;
                    } else if (mActivityMsgInfo.getContentType() == 14) {
                        emojiType = 1;
                    }
                    String emojiName = mActivityMsgInfo.getImgName();
                    File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                    // Nothing is shown if the emoji file is not present locally.
                    if (emojiFile.exists()) {
                        GifDialog mGifDialog = new GifDialog(mActivity);
                        mGifDialog.setDismissListener(new SubViewDismissListener());
                        mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                        // The first character of the emoji name is dropped: a 5-character name
                        // passes the last 4.
                        mGifDialog.showDialog(emojiFile, "", emojiType, 2, emojiName.substring(1, emojiName.length()));
                        // The slide-out animations run only when both layouts were supplied. The
                        // title is made invisible and animated out together with the main layout.
                        if (mainLyt != null && innerTitleLyt !=null) {
                            Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                            mAnimLeftOut.setStartOffset(0);
                            mainLyt.startAnimation(mAnimLeftOut);
                            innerTitleLyt.setVisibility(View.INVISIBLE);
                            Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                            mAnimTitleLeftOut.setStartOffset(0);
                            innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                        }
                    }
                }
                // Runs for every content type, even when no dialog was shown.
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the chosen emoji as a quoted reply to the given message.
     */
    private class FastReplyEmojiListener implements View.OnClickListener {

        String emoji;
        ActivityMsgInfo quoteInfo;
        Dialog mDialog;

        FastReplyEmojiListener(String emoji, ActivityMsgInfo info, Dialog dialog) {
            this.emoji = emoji;
            quoteInfo = info;
            this.mDialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                // When offline, only a toast is shown. The dialog stays open and the emoji is not
                // recorded.
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        // Cleared after dismissing, so a repeated tap does not dismiss it again.
                        mDialog = null;
                    }
                    if (mQuoteListener != null) {
                        // The emoji is recorded as the latest used only when a quote listener will
                        // actually send it.
                        EmojiUtil.setLatestClickEmoji(mActivity, myPhone, emoji);
                        mQuoteListener.sendQuoteMsg(emoji, quoteInfo);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes one message on the server from a worker thread. The result goes to the UI through
     * myHandler.
     */
    private class DeteteMsgRunnable implements Runnable {

        private ActivityMsgInfo mActivityMsgInfo;

        DeteteMsgRunnable(ActivityMsgInfo info) {
            mActivityMsgInfo = info;
        }

        @Override
        public void run() {
            try {
                // Held for the whole request; the finally block always clears it, including on
                // parse errors and the early return.
                deleteLock = true;
                String strUrl = "https://memory-service.example/memory/"
                        + "activities_msg?phone=" + myPhone
                        + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
                        + "&id=" + invitationId + "&msgid=" + mActivityMsgInfo.getMsgId()
                        + "&flag=" + 0;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                JSONObject mJSONObject = new JSONObject(result);
                JSONObject my = (JSONObject) mJSONObject.get("activityMsg");
                // Local state is updated only when the status contains the 5200 code. Any other
                // response leaves everything unchanged.
                if (my.getString("status").contains("5200")) {
                    // notify others to get latest msg
                    if (otherPhones.length() > 0) {
                        try {
                            mActivity.mySocketClient.notifyOthersToGetActivityMsg(otherPhones, invitationId, MySocketClient.ACTIVITY_MSG_FLAG_EXTRA);
                        } catch (Exception e) {
                        }
                    }
                    // The server's latest message timestamp and current time are stored before the
                    // UI is told.
                    ActivityInfoHelper.setMsgTs(mActivity, myPhone, invitationId, my.getString("latestMsgTs"));
                    setNowTimeStr(my.getString("now"));
                    Message msg = new Message();
                    // The handler gets MSG_DELETE_MSG with the deleted message's id in arg1.
                    msg.what = MSG_DELETE_MSG;
                    msg.arg1 = mActivityMsgInfo.getMsgId();
                    myHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                return;
            } finally {
                deleteLock = false;
            }
        }
    }
    /**
     * Started from menu action 11 with a local video path. That path exists only if the local copy
     * was found first.
     */
    private class UsrDownloadRunnable implements Runnable{
        private WeakReference<ActivityMsgAdapter> reference;
        private String videoPath;
        UsrDownloadRunnable(ActivityMsgAdapter mAdapter, String videoPath){
            reference = new WeakReference<ActivityMsgAdapter>(mAdapter);
            this.videoPath = videoPath;
        }
        @Override
        public void run() {
            reference.get().runUsrDownload(videoPath);
        }
    }
    private class MyLongClickListener implements View.OnLongClickListener{
        private ActivityMsgInfo mActivityMsgInfo;
        MyLongClickListener(ActivityMsgInfo mActivityMsgInfo){
            this.mActivityMsgInfo = mActivityMsgInfo;
        }
        @Override
        public boolean onLongClick(View v) {
            // The menu is delayed only when the keyboard is up. With no keyboard showing, it opens
            // at once.
            if(SoftInputUtil.isSoftShowing(mActivity)){
                if(mHideInputListener != null){
                    mHideInputListener.hide();
                }
                // Captures the message at click time. The delayed run then shows the menu for the
                // row that was long-pressed, even if the list changes in the meantime.
                class MyRunnable implements Runnable{
                    ActivityMsgInfo info;
                    MyRunnable(ActivityMsgInfo info){
                        this.info = info;
                    }
                    @Override
                    public void run() {
                        longClickItem(info);
                    }
                }
                // Wait for the soft keyboard to hide before showing the menu
                MyRunnable mMyRunnable = new MyRunnable(mActivityMsgInfo);
                v.postDelayed(mMyRunnable, 222);
            }else{
                longClickItem(mActivityMsgInfo);
            }
            // Returning true consumes the long press, so no ordinary click fires after the menu
            // opens.
            return true;
        }
    }
    /**
     * One listener per menu entry; flag selects the action. Most actions dismiss the menu and null
     * mDialog, so a repeated click doesn't dismiss it twice.
     */
    private class MsgLongClickListener implements View.OnClickListener{
        Dialog mDialog;
        ActivityMsgInfo info;
        int flag;
        boolean isEnglish;
        MsgLongClickListener(Dialog mDialog, ActivityMsgInfo info, int flag, boolean isEnglish){
            this.mDialog = mDialog;
            this.info = info;
            this.flag = flag;
            this.isEnglish = isEnglish;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (flag) {
                    case 0:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The clipboard is fetched through the application context, not the
                        // activity.
                        ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        //将文本传入到ClipData中，且为纯文本格式
                        ClipData mClipData = ClipData.newPlainText("Label", info.getMsg());
                        cm.setPrimaryClip(mClipData);
                        // The toast language follows the isEnglish flag given when the listener
                        // was built.
                        if(isEnglish){
                            MyToastUtil.showToast(mActivity, "copy successfully", screenWidth);
                        }else{
                            MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        }
                        break;
                    case 1:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        showDeleteDialog(info, 1);
                        break;
                    case 2:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        showDeleteDialog(info, 2);
                        break;
                    case 3:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                            // Sharing runs only while mDialog is still set. After the first click
                            // nulls it, further clicks on this entry do nothing.
                            if (info.getContentType() == 4 || info.getContentType() == 1 ||
                                    info.getContentType() == 5 || info.getContentType() == 13 ||
                                    info.getContentType() == 14 || info.getContentType() == 8) {
                                ChatInfo mChatInfo = ChatInfo.getChatInfo(info);
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setChatInfo(mChatInfo);
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 11) {
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setUsrPhone(info.getShareExtraInfo());
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 12) {
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                // Type 12 passes the share extra info as an image name. Type 17
                                // further down uses the message's own image name and URL instead.
                                mShareChatListSemiDialog.setImgName(info.getShareExtraInfo());
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 10) {
                                // Without a network connection only a toast is shown, and no
                                // thread is started.
                                if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                                    new Thread(new CheckAllowShareRunnable(info.getShareExtraInfo(), ActivityMsgAdapter.this)).start();
                                }else{
                                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                                }
                            } else if (info.getContentType() == 15) {
                                // Type 15 builds its ChatInfo through getQuestionChatInfo. The
                                // other ChatInfo types use getChatInfo.
                                ChatInfo mChatInfo = ChatInfo.getQuestionChatInfo(info);
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setChatInfo(mChatInfo);
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 16) {
                                ChatInfo mChatInfo = ChatInfo.getChatInfo(info);
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setChatInfo(mChatInfo);
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            } else if (info.getContentType() == 17) {
                                ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
                                mShareChatListSemiDialog.setImgName(info.getImgName());
                                mShareChatListSemiDialog.setWebUrl(info.getImgUrl());
                                mShareChatListSemiDialog.setContentType(info.getContentType());
                                mShareChatListSemiDialog.showDialog();
                            }
                        }
                        break;
                    case 4:
                        // With no quote listener set, the menu stays open and nothing happens.
                        if(mQuoteListener != null){
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            mQuoteListener.showQuoteDialog(info, "");
                        }
                        break;
                    case 5:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
                        mTextTransDialog.showDialog(info.getMsg());
                        break;
                    case 7:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // The bitmap is loaded synchronously on the UI thread before the dialog is
                        // built.
                        Bitmap mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1500);
                        ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                        mProcessImgDialog.setSimpleImgMode(true);
                        mProcessImgDialog.setBitmap(mBmp);
                        mProcessImgDialog.showDialog(null, 20, true);
                        break;
                    case 8:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1500);
                        mActivity.addUsrEmojiBmp(mBmp);
                        break;
                    case 10:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1500);
                        String imgUrl = info.getImgUrl();
                        // A message with no image URL is saved directly. Otherwise the save goes
                        // through the check path, which receives the user phone, the URL and the
                        // navigation bar height.
                        if(imgUrl.isEmpty()){
                            new Save2Local(screenWidth, mActivity).saveImage(mBmp, screenWidth, true);
                        }else{
                            new Save2Local(screenWidth, mActivity).
                                checkAndSaveImage(mBmp, screenWidth, true,
                                        mActivity.mUserPhone, imgUrl, navigationBarH);
                        }
                        break;
                    case 13:
                        imgUrl = info.getImgUrl();
                        // An empty URL leaves the menu open and the clipboard unchanged.
                        if(!imgUrl.isEmpty()){
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            cm = (ClipboardManager) mActivity.getApplicationContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            //将文本传入到ClipData中，且为纯文本格式
                            mClipData = ClipData.newPlainText("Label", imgUrl);
                            cm.setPrimaryClip(mClipData);
                            MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
                        }
                        break;
                    case 12:
                        imgUrl = info.getImgUrl();
                        // The download runs on its own thread, only when a URL exists. Otherwise
                        // the menu stays open.
                        if(!imgUrl.isEmpty()){
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                            new Thread(new FileDownloadRunnable(ActivityMsgAdapter.this, info.getImgName(), imgUrl)).start();
                        }
                        break;
                    case 11:
                        mDialog.dismiss();
                        imgUrl = info.getImgUrl();
                        // Replaces the last four characters with ".mp4", for example "a/clip.jpg"
                        // becomes "a/clip.mp4". A URL shorter than four characters throws, and the
                        // catch below ends the action.
                        imgUrl = imgUrl.substring(0, imgUrl.length()-4) + ".mp4";
                        // A download thread starts only when the video already exists locally
                        // under the derived name.
                        if(HandleLocalBitmap.localChatVideoExists(mActivity, imgUrl)){
                            String videoLocalPath = HandleLocalBitmap.getLocalVideoPath(mActivity, imgUrl);
                            new Thread(new UsrDownloadRunnable(ActivityMsgAdapter.this, videoLocalPath)).start();
                        }
                        break;
                    case 15:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,
                                info.getImgName(), 1000);
                        new Thread(new ScanQrCodeRunnable(ActivityMsgAdapter.this, mBmp)).start();
                        break;
                    case -3:
                        if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                            mDialog.dismiss();
                            mDialog = null;
                            String emojiName = info.getImgName();
                            // Drops the first character of the image name, for example "xsmile"
                            // becomes "smile". An empty name throws and is caught below.
                            emojiName = emojiName.substring(1, emojiName.length());
                            // Type 13 maps to emoji type 2 and type 14 to 1. Any other content
                            // type sends 0.
                            int emojiType = 0;
                            if(info.getContentType() == 13){
                                emojiType = 2;
                            }else if(info.getContentType() == 14){
                                emojiType = 1;
                            }
                            new Thread(new AddExistedEmojiRunnable(ActivityMsgAdapter.this, emojiName, emojiType)).start();
                        }else{
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                        }
                        break;
                    case -1:
                        mDialog.dismiss();
                        // Toggles the voice mode between 1 and 2. Any other mode is left
                        // unchanged, but the list is still refreshed.
                        if(AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_NOMAL){
                            AudioUtils.setVoiceMode(mActivity, 2, screenWidth);
                        }else if(AudioUtils.getVoiceMode(mActivity) == AudioUtils.VOICE_MODE_CALL){
                            AudioUtils.setVoiceMode(mActivity, 1, screenWidth);
                        }
                        notifyDataSetChanged();
                        break;
                    case -2:
                        mDialog.dismiss();
                        clickVoiceToTxt(info);
                        break;
                    case -10:
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Vibrates first, then opens the copy dialog full screen with the message
                        // text.
                        VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                        mVibratorUtil.startVibrator();
                        CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
                        mCopyTxtDialog.setFullScreen();
                        mCopyTxtDialog.showDialog(info.getMsg());
                        break;
                }
            }catch(Exception e){
                
            }
        }
    }
    private class MyFilePrevewListener implements FilePreviewDialog.FilePrevewListener{
        String fileName;
        String fileUrl;
        MyFilePrevewListener(String fileName, String fileUrl){
            this.fileName = fileName;
            this.fileUrl = fileUrl;
        }
        @Override
        public void download() {
            // Exceptions from creating or starting the thread are caught here, so the preview
            // dialog is not affected.
            try{
                new Thread(new FileDownloadRunnable(ActivityMsgAdapter.this, fileName, fileUrl)).start();
            }catch(Exception e){

            }
        }
    }
    /**
     * Slides the main and title layouts out together, using the same start offset for both
     * animations. It does nothing if either layout is still null.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
        int startOffset;
        
        MyLeftOutListener(int startOffset){
            this.startOffset = startOffset;
        }
        @Override
        public void leftOut() {
            try{
                if(mainLyt != null && innerTitleLyt != null){
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(startOffset);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R
                            .anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(startOffset);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            }catch(Exception e){}
        }
    }

    private class QuoteLongClickListener implements View.OnLongClickListener {
        private Bundle quoteInfo;
        private int msgPos;

        private QuoteLongClickListener(Bundle quoteInfo, int msgPos) {
            this.quoteInfo = quoteInfo;
            this.msgPos = msgPos;
        }

        private class JumpToQuoteListener implements View.OnClickListener {

            private Dialog mDialog;

            JumpToQuoteListener(Dialog mDialog) {
                this.mDialog = mDialog;
            }

            @Override
            public void onClick(View v) {
                // Dismisses and clears the dialog reference first, so a repeated click cannot
                // dismiss it twice.
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // A negative position means the quoted message was not found, which shows a
                    // toast instead of scrolling.
                    int pos = getQuoteMsgPos(quoteInfo, msgPos);
                    if (pos >= 0) {
                        // Refreshes the list before asking the listener to move to the quoted
                        // item.
                        notifyDataSetChanged();
                        mChatDialogListener.setItemPosition(pos);
                    } else {
                        MyToastUtil.showToast(mActivity, "未找到引用消息", screenWidth);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Builds a bottom sheet with a single option. Any failure while building it is swallowed,
         * so the sheet may silently not appear.
         */
        private void showJumpHintDialog() {
            try {
                View mView;
                mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                // With screenWidth 1080, each vertical margin is 108px.
                int containerMT = (int) (screenWidth * 0.1f);
                int containerMB = (int) (screenWidth * 0.1f);
                LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams mmp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                mmp.setMargins(0, containerMT, 0, containerMB);
                container.setLayoutParams(mmp);
                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
                TextView textView;
                // With screenWidth 1080, the top padding is 75px and the bottom padding is 118px.
                int p1 = (int) (screenWidth * 0.07f);
                int p2 = (int) (screenWidth * 0.11f);
                textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, p1, 0, p2);
                float txtSize;
                // Text size follows the app setting: 1, 2 and 3 give 3.3%, 3.5% and 3.7% of the
                // screen width, and any other value gives 3.8%. For example, 1080 × 0.035 =
                // 37.8px.
                if (MyApplication.appTxtSize == 1) {
                    txtSize = screenWidth * 0.033f;
                } else if (MyApplication.appTxtSize == 2) {
                    txtSize = screenWidth * 0.035f;
                } else if (MyApplication.appTxtSize == 3) {
                    txtSize = screenWidth * 0.037f;
                } else {
                    txtSize = screenWidth * 0.038f;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("跳转到引用消息位置");
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setOnClickListener(new JumpToQuoteListener(mDialog));
                container.addView(textView);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                // Width and gravity are set on the window after show().
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int) (1.0f * screenWidth);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // On API 21+ the navigation bar is made translucent, so the content can
                        // sit under it. The bottom margin therefore grows by navigationBarH to
                        // keep the option above the bar.
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        mmp.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(mmp);
                    } catch (Exception e) {
                    }
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // When the soft keyboard is up, it is hidden first and the sheet is shown 222 ms
            // later, once the keyboard is gone.
            if (SoftInputUtil.isSoftShowing(mActivity)) {
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                class MyRunnable implements Runnable {
                    @Override
                    public void run() {
                        showJumpHintDialog();
                    }
                }
                v.postDelayed(new MyRunnable(), 222);
            } else {
                showJumpHintDialog();
            }

            // Consumes the long press, so no click fires after it.
            return true;
        }
    }

    /**
     * Runs off the UI thread and holds the adapter weakly. If the adapter is gone by the time it
     * runs, the upload is skipped.
     */
    private static class PutBmp2Server implements Runnable {
        private WeakReference<ActivityMsgAdapter> reference;
        private int localId;
        private Bitmap bmp;
        private String imgName, uniqueFlag;

        PutBmp2Server(int localId, Bitmap bmp, String imgName, String uniqueFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.bmp = bmp;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.put2Server(localId, bmp, imgName, uniqueFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern as PutBmp2Server; the work is dropped once the adapter has been
     * collected.
     */
    private static class PutVoice2Server implements Runnable {
        private WeakReference<ActivityMsgAdapter> reference;
        private int localId;
        private Bitmap bmp;
        private String imgName, uniqueFlag;

        PutVoice2Server(int localId, Bitmap bmp, String imgName, String uniqueFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.bmp = bmp;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVoice2Server(localId, bmp, imgName, uniqueFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern as PutBmp2Server; the work is dropped once the adapter has been
     * collected.
     */
    private static class PutVideo2Server implements Runnable {
        private WeakReference<ActivityMsgAdapter> reference;
        private int localId;
        private String videoPath, name, uniqFlag;
        private Bitmap bmp;

        PutVideo2Server(int localId, String videoPath, Bitmap bmp, String name, String uniqFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.videoPath = videoPath;
            this.bmp = bmp;
            this.name = name;
            this.uniqFlag = uniqFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVideo2Server(localId, videoPath, bmp, name, uniqFlag);
            }
        }
    }


    /**
     * Timer threads must not touch views, so this only posts MSG_NOTIFY to myHandler. Any
     * exception, including a null handler, is swallowed.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                myHandler.sendEmptyMessage(MSG_NOTIFY);
            } catch (Exception e) {
            }
        }
    }

    private class QuoteImgListener implements View.OnClickListener {

        private ImageView mImageView;
        private Bundle mBundle;

        private QuoteImgListener(ImageView mImageView, Bundle mBundle) {
            this.mImageView = mImageView;
            this.mBundle = mBundle;
        }

        @Override
        public void onClick(View v) {
            try {
                int quoteContentType = mBundle.getInt("contentType");
                String quoteImgName = mBundle.getString("imgName");
                String quoteImgUrl = mBundle.getString("imgUrl");
                // A quote image with no drawable yet is only loaded in the background here, and
                // only for types 4 and 8. The viewer opens on a later tap, once the image is
                // showing.
                if (mImageView.getDrawable() == null) {
                    if (quoteContentType == 4 || quoteContentType == 8) {
                        ActivityMsgInfo quoteInfo = new ActivityMsgInfo(quoteImgName, quoteImgUrl);
                        MyChatImgHandler handler = new MyChatImgHandler(mImageView, ActivityMsgAdapter.this, quoteInfo);
                        // Passes the view's current size, so the result depends on the view having
                        // been laid out; before layout both are 0.
                        new Thread(new ChatImgRunnable(handler, quoteInfo, mImageView, ActivityMsgAdapter.this, mImageView.getWidth(), mImageView.getHeight())).start();
                    }
                } else {
                    if (quoteContentType == 4) {
                        int[] outLocation = new int[2];
                        mImageView.getLocationOnScreen(outLocation);
                        ChatInfo mChatInfo = new ChatInfo(quoteContentType, quoteImgName, quoteImgUrl);
                        ArrayList<ChatInfo> infoList = new ArrayList<>();
                        infoList.add(mChatInfo);
                        // The viewer gets a one-item list, so the start index is always 0.
                        int pos = 0;
                        int maxQuoteImgL = Math.max(mImageView.getWidth(), mImageView.getHeight());
                        final ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, infoList, maxQuoteImgL, mImageView, quoteImgName, null);
                        mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
                        ConcurrentHashMap<String, ImageView> hashMap = new ConcurrentHashMap<>();
                        hashMap.put(quoteImgName, mImageView);
                        mChatImgBigDialog.setVisibleImgVwHashMap(hashMap);
                        mChatImgBigDialog.setMutiTag(false);
                        mChatImgBigDialog.setSearchResultMode(false);
                        mChatImgBigDialog.setShowChatShareBtn(true);
                        mChatImgBigDialog.setShowChatImgListBtn(false);
                        mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1], mImageView.getLayoutParams().width, mImageView.getLayoutParams().height, MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mActivity));
                    } else if (quoteContentType == 13 || quoteContentType == 14) {
                        int emojiType = 0;
                        if (quoteContentType == 13) {
                            emojiType = 2;
                        } else if (quoteContentType == 14) {
                            emojiType = 1;
                        }
                        String emojiName = quoteImgName;
                        File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                        // If the emoji file is not on disk, the tap does nothing.
                        if (emojiFile.exists()) {
                            GifDialog mGifDialog = new GifDialog(mActivity);
                            mGifDialog.setDismissListener(new SubViewDismissListener());
                            mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                            // Drops the first character of the emoji name. An empty name throws
                            // here and is swallowed by the outer catch.
                            mGifDialog.showDialog(emojiFile, "", emojiType, 2, emojiName.substring(1, emojiName.length()));
                            if (mainLyt != null && innerTitleLyt != null) {
                                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                                mAnimLeftOut.setStartOffset(0);
                                mainLyt.startAnimation(mAnimLeftOut);
                                innerTitleLyt.setVisibility(View.INVISIBLE);
                                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                                mAnimTitleLeftOut.setStartOffset(0);
                                innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                            }
                        }
                    } else if (quoteContentType == 8) {
                        // the video sits next to its cover image, with the 4-character suffix swapped
                        String quoteVideoUrl = quoteImgUrl.substring(0, quoteImgUrl.length() - 4) + ".mp4";
                        VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                        mVideoPlayDialog.setLooping(false);
                        mVideoPlayDialog.showDialogNetPath(quoteVideoUrl, quoteImgUrl);
                    }
                    if (mHideInputListener != null) {
                        mHideInputListener.hide();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class QuoteListener implements View.OnClickListener {
        ActivityMsgInfo mActivityMsgInfo;

        QuoteListener(ActivityMsgInfo mActivityMsgInfo) {
            this.mActivityMsgInfo = mActivityMsgInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                // Looks up the quoted message by its id. A missing message (null bundle) or a
                // recalled one makes the tap do nothing.
                Bundle mBundle = ActivityMsgHelper.getMsgByMsgId(mActivity, myPhone, invitationId, mActivityMsgInfo.getQuoteId());
                if (mBundle != null) {
                    String msg = mBundle.getString("msg");
                    boolean isQuoteMsgRecall = mBundle.getBoolean("isRecall");
                    if (!isQuoteMsgRecall) {
                        // Same keyboard handling as the long press: hide it first and act 222 ms
                        // later.
                        if (SoftInputUtil.isSoftShowing(mActivity)) {
                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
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
                            v.postDelayed(new MyRunnable(msg), 222);
                        } else {
                            clickWord(msg);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class QuoteLocationListener implements View.OnClickListener {

        private Bundle mBundle;

        QuoteLocationListener(Bundle mBundle) {
            this.mBundle = mBundle;
        }

        @Override
        public void onClick(View v) {
            try {
                // A null id throws and is swallowed. A non-empty id found in the activity's
                // recommended list opens the detail view; anything else opens the map dialog.
                String poiIdGaode = mBundle.getString("poiIdGaode");
                if (!poiIdGaode.isEmpty() && mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                    ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
                    mShowActivityAdressDetail.showDetail(0, 0, "", 0, poiIdGaode);
                } else {
                    DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
                    mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
                    mDestinationMapDialog.showDialog(mBundle.getDouble("latitude"), mBundle.getDouble("longitude"), 6, mBundle.getString("locationDesc"), mBundle.getString("locationAddr"));
                    // Both layouts are optional; without them the dialog opens without the
                    // slide-out animation.
                    if (mainLyt != null && innerTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                        // The slide-out starts after 88 ms here, while the emoji path starts at
                        // once.
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        innerTitleLyt.setVisibility(View.INVISIBLE);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                }
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Refreshes the rows when playback ends, so the playing state drawn on them is redrawn.
     */
    private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener {
        @Override
        public void finish() {
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the views of one message row. Its fields are public so the adapter can fill them
     * directly.
     */
    private final class MyMsgHolder {
        public View endVw;
        public RelativeLayout usrInfoLyt, chatImgVwLyt;
        public ImageView iconImgVw, leftStatusImageVw, chatImgVw, fileImg, shareImg;
        public TextView organizerFlagTxt, timeTxt, tsTxt, recallTxt1, recallTxt2, reeditTxt,
                quoteNameTxt, quoteVoiceDurationTxt, quoteVideoDuration, quoteTxt, voiceToTxtBtn, fileTxt,
                fileSizeTxt, shareTxt, locationAddr, locationDesc, quoteLocationAdress,
                quoteLocationDesc, contentTxt, durationTxt1, durationTxt2, voiceContentTxt,
                atSomeoneTxt1, atSomeoneTxt2, userNameTxt, newMsgHintTxt, videoDuration;
        public RelativeLayout quoteImgLyt, mapLyt, contentTxtContainer, voiceToTxtBtnContainer;
        public LinearLayout fileLyt, shareLyt, allLyt, contentInnerLyt, quoteLocationLyt,
                recallLyt, quoteLyt, locationLyt, quoteVoiceLyt, waveLyt, contentLyt, atSomeoneLyt,
                userNameLyt, usrNameTsLyt;
        public View wave1, wave2, wave3, quoteWave1, quoteWave2, quoteWave3, voiceFlag1, voicePlayFlag, voiceFlag2;
        public ImageView quoteImgVw;
        /**
         * Starts at -1, which differs from any side value the adapter records.
         */
        public int leftOrRight = -1;
    }


    /**
     * These are callbacks into the host. sendMsg and sendVoice are used by resend, and
     * longClickUsrIcon is used by re-edit of @ messages.
     */
    public interface RefreshActivityMsgListener {
        void longClickUsrIcon(String phoneNumber);
        boolean showImgListView();
        boolean showLocationListView();
        boolean showFileListView();
        boolean showWebListView();
        boolean showVideoListView();

        void sendMsg(String msg, int localId, int quoteId,String uniqueFlag);
        void sendVoice(int localId,String voiceName,String uniqueFlag);

        void reGetInfo(int localId);
        void reGetLocalMsg();

        void showMemberList(ArrayList<MyUserInfo> mData);

        void refresh(Boolean refreshMemberList);
    }


    // Re-edit a message: restores its text, or opens the quote dialog when the quoted message still exists
    private class ReEditMsgListener implements View.OnClickListener{
        private ActivityMsgInfo mActivityMsgInfo;

        ReEditMsgListener(ActivityMsgInfo mActivityMsgInfo) {
            this.mActivityMsgInfo = mActivityMsgInfo;
        }

        @Override
        public void onClick(View v) {
            try {

                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();


                // A quoteId of 0 means the message quotes nothing.
                if (mActivityMsgInfo.getQuoteId()!=0){
                    ActivityMsgInfo quoteActivityMsgInfo = ActivityMsgHelper.getActivityMsgByMsgId(mActivity,myPhone,invitationId,
                            mActivityMsgInfo.getQuoteId());
                    if (quoteActivityMsgInfo!=null){
                        boolean isQuoteMsgRecall = quoteActivityMsgInfo.getIsRecall();
                        // A quote that was recalled, or that is no longer found locally, falls
                        // back to restoring plain text. Only a live quote opens the quote dialog.
                        if (isQuoteMsgRecall){
                            if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                                ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                            }
                        } else {
                            if (ActivityMsgAdapter.this.mQuoteListener!=null){
                                ActivityMsgAdapter.this.mQuoteListener.showQuoteDialog(quoteActivityMsgInfo,mActivityMsgInfo.getMsg());
                            }
                        }

                    } else {
                        if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                            ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                        }
                    }
                } else if (!mActivityMsgInfo.getAtPhoneNum().isEmpty()){
                    String atPhone = mActivityMsgInfo.getAtPhoneNum();
                    if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                        ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                    }
                    if (!atPhone.equals(myPhone)){
                        if (ActivityMsgAdapter.this.refreshActivityMsgListener!=null){
                            ActivityMsgAdapter.this.refreshActivityMsgListener.longClickUsrIcon(atPhone);
                        }
                    }
                } else {
                    if (ActivityMsgAdapter.this.mChatDialogListener!=null){
                        ActivityMsgAdapter.this.mChatDialogListener.setEditTxt(mActivityMsgInfo.getMsg());
                    }
                }

                // The list is refreshed after every branch, even one where no listener was set.
                notifyDataSetChanged();

            } catch (Exception e){}

        }
    }


    private class SendFailedListener implements View.OnClickListener{
        private int pos;

        SendFailedListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // The field is read once so that the null check and the rest of the click see the same
            // client. With no client, a click does nothing at all.
            MySocketClient client = mySocketClient;
            try {
                if (client!=null){
                    // pos was captured when the row was bound, but mData is read at click time. If
                    // the list has been reloaded since then, pos can point at a different message.
                    ActivityMsgInfo mActivityMsgInfo = mData.get(pos);
                    int oldLocalId = mActivityMsgInfo.getlocalId();

                    if (MyNetWorkUtil.isNetworkAvailable(mActivity)){
                        int contentType = mActivityMsgInfo.getContentType();
                        // video
                        if (contentType==8){
                            String filePath = mActivityMsgInfo.getVideoOriLocalPath();
                            File videoFile = new File(filePath);
                            if (videoFile.exists()){

                                    Bitmap bmpBitmap = VideoUtil.getVideoCoverPhoto(filePath);
                                    int localId = ActivityMsgHelper.reSendVideo(mActivity,invitationId,mActivityMsgInfo.getImgName(),
                                            myPhone,filePath,mActivityMsgInfo.getUniqueFlag());

                                    // The list is reloaded from ActivityMsgHelper before the local
                                    // id is checked, so the row stays in step with stored messages
                                    // even when the resend yields a negative id.
                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();

                                    // The upload thread and the timer start only for a
                                    // non-negative local id. Otherwise the reloaded row is all
                                    // that changes.
                                    if (localId>=0){
                                        mListView.setSelection(mData.size()-1);

                                        String imgNameString = mActivityMsgInfo.getImgName();
                                        // An empty image name makes substring(0,1) throw, and that
                                        // ends the resend with a toast. A leading "." is removed
                                        // before the name is sent.
                                        if (".".equals(imgNameString.substring(0,1))){
                                            imgNameString = imgNameString.substring(1,imgNameString.length());
                                        }

                                        // The upload name drops the last four characters as well
                                        // as any leading dot, so ".clip.mp4" becomes "clip.mp4"
                                        // and then "clip". This assumes a three-letter extension;
                                        // a name shorter than four characters throws, and the
                                        // outer catch shows the exception message as a toast.
                                        new Thread(new PutVideo2Server(localId,filePath,bmpBitmap,imgNameString.substring(0,imgNameString.length() - 4)
                                                ,mActivityMsgInfo.getUniqueFlag(),ActivityMsgAdapter.this)).start();
                                        // Each resend creates its own Timer, and so its own
                                        // thread. After 60 seconds it posts MSG_NOTIFY to
                                        // myHandler whether or not the upload has finished.
                                        new Timer().schedule(new MyTimerTask(),60*1000);


                                    }


                            } else {
                                MyToastUtil.showToast(mActivity,"本地视频已不存在",screenWidth);

                                ActivityMsgHelper.deleteVideoMsg(mActivity,myPhone,invitationId,mActivityMsgInfo.getUniqueFlag());
                                mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                notifyDataSetChanged();
                            }
                            // image; if it can no longer be loaded, the message is deleted
                        } else if (contentType==4){
                            // When the stored image can no longer be loaded, its row is deleted
                            // and a failure toast is shown. No upload is tried.
                            Bitmap mBmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity,mActivityMsgInfo.getImgName(),1500);
                                if (mBmp!=null){
                                    int localId = ActivityMsgHelper.reSendImg(mActivity,invitationId,mActivityMsgInfo.getImgName(),
                                            myPhone);

                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();

                                    if (localId>=0){
                                        mListView.setSelection(mData.size()-1);

                                        String imgNameString = mActivityMsgInfo.getImgName();
                                        if (".".equals(imgNameString.substring(0,1))){
                                            imgNameString = imgNameString.substring(1,imgNameString.length());
                                        }
                                        new Thread(new PutBmp2Server(localId,mBmp,imgNameString,mActivityMsgInfo.getUniqueFlag(),
                                                ActivityMsgAdapter.this)).start();
                                        new Timer().schedule(new MyTimerTask(),60*1000);
                                    }
                                } else {
                                    ActivityMsgHelper.deleteImgMsg(mActivity,myPhone,invitationId,mActivityMsgInfo.getImgName());
                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();

                                    MyToastUtil.showToast(mActivity,"发送失败",screenWidth);
                                }
                            // text
                        } else if (contentType==1){
                            // A text message is resent only when it already has a non-negative
                            // local id.
                            if (oldLocalId>=0){
                                int localId = ActivityMsgHelper.reSendWord(mActivity,invitationId,oldLocalId,myPhone,
                                        mActivityMsgInfo.getMsg(),mActivityMsgInfo.getQuoteId(),
                                        mActivityMsgInfo.getAtPhoneNum());

                                mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                notifyDataSetChanged();

                                // Only a local id that differs from the old one counts as a new
                                // attempt. An equal id means nothing is sent and no timer is
                                // started.
                                if (localId!=oldLocalId){
                                    mListView.setSelection(mData.size()-1);
                                    refreshActivityMsgListener.sendMsg(mActivityMsgInfo.getMsg(),localId,
                                            mActivityMsgInfo.getQuoteId(),mActivityMsgInfo.getUniqueFlag());


                                    // Text and emoji use a 5 second timer, while image, video and
                                    // voice uploads use 60 seconds.
                                    new Timer().schedule(new MyTimerTask(),5*1000);
                                }
                            }
                            //表情
                        } else if (contentType==14||contentType==13){
                            int localId = ActivityMsgHelper.reSendEmoji(mActivity,invitationId,oldLocalId,myPhone,contentType);

                            mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                            notifyDataSetChanged();
                            if (localId!=oldLocalId){
                                mListView.setSelection(mData.size()-1);

                                String imgNamt = mActivityMsgInfo.getImgName();

                                if (".".equals(imgNamt.substring(0,1))){
                                    imgNamt = imgNamt.substring(1,imgNamt.length());
                                }

                                // Content type 14 is sent as emoji type 1 and 13 as type 2. The
                                // value 0 cannot be sent from here, because only 13 and 14 reach
                                // this branch.
                                int emojiType = 0;
                                if (contentType==14){
                                    emojiType = 1;
                                } else if (contentType==13){
                                    emojiType = 2;
                                }

                                mySocketClient.sendActivityEmoji(myPhone,otherPhones,invitationId,imgNamt,
                                        emojiType,localId,mActivityMsgInfo.getUniqueFlag());


                                new Timer().schedule(new MyTimerTask(),5*1000);

                            }
                            //语音
                        } else if (contentType==6){
                            String voiceFilePath = RecordAudioHelper.getEventVoicePathFile(mActivity,mActivityMsgInfo.getImgName());
                            File voiceFile = new File(voiceFilePath);
                            // If the voice file is gone, the click does nothing and shows no
                            // toast, unlike the video branch.
                            if (voiceFile.exists()){
                                int localId = ActivityMsgHelper.reSendVoice(mActivity,invitationId,oldLocalId,myPhone);
                                // Voice checks for a non-negative id first and then for a changed
                                // id. Only when both pass is the row reloaded and the voice handed
                                // to the listener.
                                if (localId>=0){

                                    mData = ActivityMsgHelper.getActivityMsg(mActivity,myPhone,invitationId,mData,-1);
                                    notifyDataSetChanged();
                                    if (localId!=oldLocalId){
                                        mListView.setSelection(mData.size()-1);

                                        String imgNamt = mActivityMsgInfo.getImgName();

                                        if (".".equals(imgNamt.substring(0,1))){
                                            imgNamt = imgNamt.substring(1,imgNamt.length());
                                        }

                                        refreshActivityMsgListener.sendVoice(localId,imgNamt,mActivityMsgInfo.getUniqueFlag());

                                        new Timer().schedule(new MyTimerTask(),60*1000);
                                    }
                                }
                            }

                        }
                    } else {
                        // With no network, only a toast is shown and the stored message stays
                        // unchanged.
                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                    }
                }
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
            }

        }
    }


    private class ShareItemListener implements View.OnClickListener{
        ActivityMsgInfo mActivityMsgInfo;

        ShareItemListener(ActivityMsgInfo mActivityMsgInfo) {
            this.mActivityMsgInfo = mActivityMsgInfo;
        }

        @Override
        public void onClick(View v) {
            String shareExtraInfo = mActivityMsgInfo.getShareExtraInfo();
            if (mActivityMsgInfo.getContentType()==10){
                // shareImgMap is a ConcurrentHashMap, which rejects null keys. A null
                // shareExtraInfo makes this lookup throw, and this listener has no catch.
                if (!shareImgMap.containsKey(shareExtraInfo)){
                    // On a cache miss, the image info is fetched on a background thread with
                    // showDialog true. On a hit, the dialog opens directly from the cached entry.
                    new Thread(new GetOneImgInfoRunnable(ActivityMsgAdapter.this,shareExtraInfo,true)).start();
                } else {
                    showImgDialog(shareImgMap.get(shareExtraInfo));
                }
            } else if (mActivityMsgInfo.getContentType()==11){
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,shareExtraInfo);
                UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity,shareExtraInfo,1,remark,0);
                mUsrInfoDialog.setForceShowChatBtn();
                mUsrInfoDialog.showDialog();
            } else if (mActivityMsgInfo.getContentType()==12){
                // avoid starting a second request while one is running
                if (!gettingEventInfo){
                    // The flag is set on the click thread before the thread starts, so a second
                    // quick click sees it already set.
                    gettingEventInfo = true;
                    new Thread(new GetEventInfoRunnable(ActivityMsgAdapter.this,shareExtraInfo,true)).start();
                }
            } else if (mActivityMsgInfo.getContentType()==15){
                new Thread(new GetQuestionInfoRunnable(ActivityMsgAdapter.this,shareExtraInfo)).start();
            }

            // The input is hidden after every share click, including content types not handled
            // above.
            if (mHideInputListener!=null){
                mHideInputListener.hide();
            }
        }
    }


    private class QuoteVoiceClickListener implements View.OnClickListener{
        String voiceName;
        String voiceUrl;

        QuoteVoiceClickListener(String voiceName,String voiceUrl) {
            this.voiceName = voiceName;
            this.voiceUrl = voiceUrl;
        }

        @Override
        public void onClick(View v) {
            try {

                VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
                mVibratorUtil.startVibrator();

                String voiceFileLocalPath = RecordAudioHelper.getEventVoicePathFile(mActivity,voiceName);

                boolean canPlay = false;

                File voiceFile = new File(voiceFileLocalPath);
                if (voiceFile.exists()){
                    // Playback prefers the local file and passes "" for the URL. The URL is used
                    // only when the file is missing and the URL is not empty, and the local path
                    // is then "".
                    canPlay = mActivity.playEventMediaOfMsg("",voiceFileLocalPath,voiceName,new MyVoicePlayerListener());
                } else {
                    if (!voiceUrl.isEmpty()){
                        canPlay = mActivity.playEventMediaOfMsg(voiceUrl,"",voiceName,new MyVoicePlayerListener());
                    }
                }

                // The duration thread starts only when playback actually began.
                if (canPlay){
                    new Thread(new VoiceDurationRunnable(voiceName,ActivityMsgAdapter.this)).start();
                }

            } catch (Exception e){}
        }
    }


    /**
     * The weak reference lets the adapter be collected while the duration thread runs, and the
     * work is then skipped.
     */
    private static class VoiceDurationRunnable implements Runnable{

        private String voiceName;
        private WeakReference<ActivityMsgAdapter> reference;

        VoiceDurationRunnable(String voiceName, ActivityMsgAdapter mChatMsgAdapter) {
            this.voiceName = voiceName;
            this.reference = new WeakReference<>(mChatMsgAdapter);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mImagesNearAdapter = reference.get();
            if (mImagesNearAdapter!=null){
                mImagesNearAdapter.runVoiceDuration(voiceName);
            }
        }
    }


    /**
     * The bitmap is held strongly, and only the adapter is held weakly.
     */
    private static class ScanQrCodeRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private Bitmap bmp;

        ScanQrCodeRunnable(ActivityMsgAdapter mActivityMsgAdapter, Bitmap bmp) {
            this.reference = new WeakReference<ActivityMsgAdapter>(mActivityMsgAdapter);
            this.bmp = bmp;
        }

        @Override
        public void run() {
            ActivityMsgAdapter mActivityMsgAdapter = reference.get();
            if (mActivityMsgAdapter!=null){
                mActivityMsgAdapter.runScanQrCode(bmp);
            }
        }
    }


    /**
     * showDialog is passed through unchanged to runGetOneImgInfo.
     */
    private static class GetOneImgInfoRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private String imgName;
        boolean showDialog;

        GetOneImgInfoRunnable(ActivityMsgAdapter imagesAdapter, String imgName, boolean showDialog) {
            this.reference = new WeakReference<ActivityMsgAdapter>(imagesAdapter);
            this.imgName = imgName;
            this.showDialog = showDialog;
        }

        @Override
        public void run() {
            ActivityMsgAdapter imagesAdapter = reference.get();
            if (imagesAdapter!=null){
                imagesAdapter.runGetOneImgInfo(imgName,showDialog);
            }

        }
    }

    private static class GetQuestionInfoRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private String questionId;

        GetQuestionInfoRunnable(ActivityMsgAdapter imagesAdapter, String questionId) {
            this.reference = new WeakReference<ActivityMsgAdapter>(imagesAdapter);
            this.questionId = questionId;

        }

        @Override
        public void run() {
            ActivityMsgAdapter imagesAdapter = reference.get();
            if (imagesAdapter!=null){
                imagesAdapter.runGetQuestionInfo(questionId);
            }

        }
    }

    private static class GetEventInfoRunnable implements Runnable{

        private WeakReference<ActivityMsgAdapter> reference;
        private String eventName;
        boolean showDialog;

        GetEventInfoRunnable(ActivityMsgAdapter imagesAdapter, String eventName, boolean showDialog) {
            this.reference = new WeakReference<ActivityMsgAdapter>(imagesAdapter);
            this.eventName = eventName;
            this.showDialog = showDialog;
        }

        @Override
        public void run() {
            ActivityMsgAdapter imagesAdapter = reference.get();
            if (imagesAdapter!=null){
                imagesAdapter.runGetEventInfo(eventName,showDialog);
            }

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
							innerTitleLyt.startAnimation(mAnimTitleLeftOut);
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
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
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
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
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
	}}
