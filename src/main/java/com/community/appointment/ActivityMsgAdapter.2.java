package com.community.appointment;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.chat.ChatInfoLocalHelper;
import com.community.dialog.MyWebDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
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
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityMsgAdapter extends BaseAdapter {

	private CommunityActivity mActivity;
	private ArrayList<ActivityMsgInfo> mData;
	
	private final int maxChatEmojiL;
	private final int maxChatBigEmojiL;
	private final int maxChatBmpL;
	
	private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
	
	private volatile ConcurrentHashMap<String, MyCommunityItemInfo> shareImgMap;
	
	private volatile CopyOnWriteArrayList<String> showVoiceTxtList;
	private volatile ConcurrentHashMap<String, String> voiceTxtMap;
	
	private int screenWidth;
	private int waveW;
	private int waveH1;
	private int waveH2;
	private int waveMW;
	private int msgIconL;
	
	private float titleTxtSize;
	private float fileSizeTxtSize;
	
	private String myPhone;
	
	private String invitationId;
	
	private MyActivityInfo myActivityInfo;
	private boolean showNewMsgFlag;
	
	private String nowTimeStr;
	
	private boolean searchResultMode;
	
	private boolean isEnglish;

	private Animation animRotate;
	
	private int oriLastMsgLocalId;
	
	private int navigationBarH;
	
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
	 * Loads info for one shared image on a worker thread, holding the adapter weakly.
	 */
	private static class GetOneImgInfoRunnable implements Runnable{
		
		private WeakReference<ActivityMsgAdapter> reference;
		
		private String imgName;
		boolean showDialog;
		
		GetOneImgInfoRunnable(ActivityMsgAdapter adapter, String imgName,
				boolean showDialog){
			reference = new WeakReference<ActivityMsgAdapter>(adapter); 
			this.imgName = imgName;
			this.showDialog = showDialog;
		}

		@Override
		public void run() {
			reference.get().runGetOneImgInfo(imgName, showDialog);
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
			int allLytMW = (int) (screenWidth * (0));
			int allLytMT = searchResultMode ? (int) (screenWidth * 0.05F) : (int) (screenWidth * (0));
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
			mMyHolder.quoteNameTxt.setPadding(quoteTxtPW, quoteTxtPH, (int) (quoteTxtPW/2), quoteTxtPH);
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
			quoteVoiceLytParams.setMargins((int) (0), (int) (0), (int) (0), (int) (0));
			mMyHolder.quoteVoiceLyt.setLayoutParams(quoteVoiceLytParams);
			mMyHolder.quoteWave1 = (View) mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_wave_1);
			mMyHolder.quoteWave2 = (View) mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_wave_2);
			mMyHolder.quoteWave3 = (View) mMyHolder.quoteVoiceLyt.findViewById(R.id.activity_msg_item_quote_voice_wave_3);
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
				contentTxtSize2 = (float) (screenWidth * 0.035F);
			}else if(MyApplication.appTxtSize == 2){
				contentTxtSize2 = screenWidth * 0.04F;
			}else if(MyApplication.appTxtSize == 3){
				contentTxtSize2 = screenWidth * (float) 0.045F;
			}else{
				contentTxtSize2 = screenWidth * (float) 0.055F;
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
			mMyHolder.voiceFlag1 = (View) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_flag1);
			mMyHolder.voiceFlag2 = (View) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_flag2);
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
			mMyHolder.wave1 = (View) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_wave_1);//content
			mMyHolder.wave2 = (View) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_wave_2);//content
			mMyHolder.wave3 = (View) mMyHolder.waveLyt.findViewById(R.id.activity_msg_item_voice_wave_3);//content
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
			mMyHolder.voicePlayFlag = (View) mMyHolder.contentInnerLyt.findViewById(R.id.activity_msg_item_voice_play_flag);//content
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
		if(user.getPhone().equals(invitationId.substring(0, 11)) && myActivityInfo.getEventFlag() == 3){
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
				
				if(mActivityMsgInfo.getStatus() == 1){

				    // INVISIBLE, not GONE, keeps the status icon's width in the layout. The bubble
				    // then does not shift when a sent message loses its spinner. Other users' rows
				    // use GONE because their margins do not reserve that space.
				    setVisibility(mMyHolder.leftStatusImageVw, View.INVISIBLE);
				    mMyHolder.leftStatusImageVw.clearAnimation();
				}else if(mActivityMsgInfo.getStatus() == 0){
					
					// recTs must be in yyyyMMddHHmmss form. A ParseException here escapes
					// getMsgView, which declares throws Exception.
					Date dtObject = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(mActivityMsgInfo.getRecTs());
					long nowTime = System.currentTimeMillis();
					long msgTime = dtObject.getTime();
					
					// Types 1, 13 and 14 are judged failed after 5 s, everything else after 60 s.
					// For example, status 0 with recTs 70 s old shows the failed icon for any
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
							if(AudioUtils.getVoiceMode(mActivity) == 2){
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
							if(AudioUtils.getVoiceMode(mActivity) == 2){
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
						if(mActivity.getPlayingMsgVoiceName() == imgName){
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
							int imgId = (Integer) EmojiKeyWord.getEmojiMap().get(mActivityMsgInfo.getMsg());
							Bitmap emojiBmp = MyBitmapUtil.getBitmap(mActivity, imgId);
							mMyHolder.chatImgVw.setImageBitmap(emojiBmp);
							
							int emojiW = emojiBmp.getWidth();//原图宽度
							int emojiH = emojiBmp.getHeight();//原图高度
							if(emojiW > emojiH){
								chatImgVwParams.width = maxChatBigEmojiL;
								chatImgVwParams.height = maxChatBigEmojiL*emojiH/emojiW;
							}else{
								chatImgVwParams.width = (int) (maxChatBigEmojiL*emojiW/emojiH);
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
									    // their preview only once status is 1.
									    if(mActivityMsgInfo.getContentType() == 4){
									    	MyChatImgHandler imgHandler = new MyChatImgHandler(mMyHolder.chatImgVw, this, mActivityMsgInfo);
									    	new Thread(new ChatImgRunnable(imgHandler, 
									    			mActivityMsgInfo, mMyHolder.chatImgVw, this, imgW, imgH)).start();
								    	}else if(mActivityMsgInfo.getContentType() == 8 && mActivityMsgInfo.getStatus() == 1){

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
						    
						    // The blur fetch runs only for status 1 messages whose blurred image
						    // is neither in the blur cache nor replaced by a full local copy. Each
						    // bind that meets this starts a new thread.
						    if(mActivityMsgInfo.getStatus() == 1){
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
            							int imgId = (Integer) EmojiKeyWord.getEmojiMap().get(msg);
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
                				if(mActivity.getPlayingMsgVoiceName() == imgName){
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

}
