package com.community.chat;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter for one conversation. Each row is a ChatInfo drawn on the right when its type is 1
 * and on the left otherwise. Sizes, margins and paddings are fractions of screenWidth, so the
 * layout scales with the screen instead of using fixed dp values.
 */
@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter{

	private ArrayList<ChatInfo> mData;
	private CommunityActivity mActivity;
	private String myPhone;
	private String targetUsrPhone;
	private MyUserInfo targetUsrInfo;
	private String today;
	private int screenWidth;
	private int waveMW;
	private int waveW;
	private int waveH1;
	private int waveH2;
	private volatile ConcurrentHashMap<String,String> voiceTxtMap;
	private volatile CopyOnWriteArrayList<String> showVoiceTxtList;
	private volatile ConcurrentHashMap<String,MyCommunityItemInfo> shareImgMap;
	private boolean searchResultMode;
	private Animation animRotate;
	private Bitmap icon1,icon0;
	private String myNickName;

	private final int maxChatBmpL,maxChatEmojiL,maxChatBigEmojiL;
	private OnShowHintListener mOnShowHintListener;

	private ConcurrentHashMap<String,ImageView> visibleImgVwHashMap;


	private float titleTxtSize,fileSizeTxtSize;

	/**
	 * Long-press handler for image, video and emoji content. It always returns true, which
	 * consumes the press so no click fires after the long press.
	 */
	private class BmpContentLongListener implements OnLongClickListener{
		
		ChatInfo info;

		BmpContentLongListener(ChatInfo info){
			this.info=info;
		}

		@Override
		public boolean onLongClick(final View v) {
			// prepareForMsgLongClick reports whether the chat dialog needs time first. In that
			// case the menu opens 188 ms later from the pressed view's queue; otherwise it opens
			// at once.
			boolean need_delay = mChatDialog.prepareForMsgLongClick();
			if(need_delay){
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showBmpLongClickDialog(info);
					}
				}, 188L);
			}else{
				showBmpLongClickDialog(info);
			}

			return true;
		}

	}

	/**
	 * Click handler for web-link rows. The link address is kept in the ChatInfo image URL field,
	 * not in the content.
	 */
	private class ClickWebListener implements OnClickListener{

		ChatInfo info;

		ClickWebListener(ChatInfo info){
			this.info=info;
		}

		@Override
		public void onClick(View v) {
			try {
				// Any exception from vibration, keyboard hiding or the dialog is swallowed, so a
				// failed click does nothing and never crashes the list.
				new VibratorUtil(mActivity).startVibrator();
				String webUrl=info.getImgUrl();
				// The soft keyboard is hidden only when it is showing and a hide listener is set,
				// so the dialog does not open under the keyboard.
				if (SoftInputUtil.isSoftShowing(mActivity)&&mHideInputListener!=null) {
					mHideInputListener.hide();
				}
				MyWebDialog mMyWebDialog=new MyWebDialog(mActivity);
				mMyWebDialog.showDialog(webUrl);
			} catch (Exception e) {}
		}

	}

	/**
	 * Receives the result of a background emoji fetch on the thread the handler was created on.
	 * The adapter is held weakly so a pending fetch does not keep it alive. If the adapter was
	 * collected, the message is dropped.
	 */
	private static class EmojiHandler extends Handler {
		private WeakReference<ChatMsgAdapter> reference;
		private ImageView imgVw;
		private String imgName;
		private int contentType;

		/**
		 * The target view, image name and content type are stored per handler, so each fetch
		 * delivers into the view it was started for.
		 */
		EmojiHandler(ChatMsgAdapter adapter,ImageView imgVw, String imgName, int contentType) {
			reference = new WeakReference<ChatMsgAdapter>(adapter);
			this.imgVw = imgVw;
			this.imgName = imgName;
			this.contentType = contentType;
		}
		
		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
            	ChatMsgAdapter adapter = reference.get();
    			if (adapter != null) {
    				adapter.handleEmoji(msg,imgVw,imgName,contentType);
    			}
			} catch (Exception e) {}
        }
	}

	/**
	 * Long-press handler for file rows. It uses the same optional 188 ms delay as the image
	 * handler and also consumes the press.
	 */
	private class FileLongListener implements OnLongClickListener{
		
		ChatInfo info;

		FileLongListener(ChatInfo info){
			this.info=info;
		}

		@Override
		public boolean onLongClick(final View v) {
			boolean need_delay = mChatDialog.prepareForMsgLongClick();
			if(need_delay){
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						showFileLongClickDialog(info);
					}
				}, 188L);
			}else{
				showFileLongClickDialog(info);
			}

			return true;
		}

	}

	/**
	 * Background task that asks the adapter for a blurred preview. The adapter is held through a
	 * WeakReference, so the task does nothing once the adapter has been collected.
	 */
	private static class GetBlurRunnable implements Runnable{
		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		private ImageView imgVw;
		
		GetBlurRunnable(ChatMsgAdapter adapter, ChatInfo chatInfo, ImageView imgVw){
			reference = new WeakReference<ChatMsgAdapter>(adapter);
			this.mChatInfo=chatInfo;
			this.imgVw=imgVw;
		}
		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.runGetBlur(mChatInfo,imgVw);
			}
		}
		
	}

	/**
	 * Background task that loads details for one shared image. showDialog is passed through
	 * unchanged to runGetOneImgInfo.
	 */
	private static class GetOneImgInfoRunnable implements Runnable{

		private WeakReference<ChatMsgAdapter> reference;
		private ChatInfo mChatInfo;
		boolean showDialog;

		GetOneImgInfoRunnable(ChatMsgAdapter adapter, ChatInfo chatInfo,boolean show) {
			reference = new WeakReference<ChatMsgAdapter>(adapter);
			mChatInfo=chatInfo;
			showDialog=show;
		}
		
		@Override
		public void run() {
			ChatMsgAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.runGetOneImgInfo(mChatInfo,showDialog);
			}
		}
	}

	/**
	 * Builds or rebinds one row. A recycled row keeps its holder. All sizing done at inflation is
	 * not repeated, so a change to MyApplication.appTxtSize only reaches the sizes set there on
	 * newly inflated rows. A malformed video image name can throw out of this method, because that
	 * parse has no local catch.
	 */
	private View getMsgItem(ChatInfo mChatInfo,int position,View view) throws Exception{
		boolean viewAvailable=false;
		MyHolder mMyHolder;
		// A view whose tag is not a MyHolder is never reused; a fresh row is inflated instead. A
		// MyHolder row for the other side keeps its views, but its side-specific layout is redone
		// below.
		if(view!=null&&view.getTag()!=null&&view.getTag() instanceof MyHolder){
			mMyHolder=(MyHolder) view.getTag();
			// a recycled row can be reused as-is only when it was laid out for the same side
			if(mMyHolder!=null&&mChatInfo.getType()==mMyHolder.type){
				viewAvailable=true;
			}
		}else{
			mMyHolder=new MyHolder();
			// Everything from here to the end of this block runs once per inflated row: it looks
			// up child views and sets screen-relative sizes that stay the same for every message
			// the row shows later.
			view=LayoutInflater.from(mActivity).inflate(R.layout.listview_item_chat_msg, null);
			mMyHolder.totalLyt=view.findViewById(R.id.listvw_item_chat_msg_total_lyt);
			mMyHolder.contentLyt=mMyHolder.totalLyt.findViewById(R.id.listvw_item_chat_msg_lyt);


			// With screenWidth 1080 the quote text padding is 27 px horizontally and 19 px
			// vertically, since the int cast truncates 19.44.
			int quoteTxtPW=(int) (screenWidth*0.025f);
			int quoteTxtPH=(int) (screenWidth*0.018f);
			mMyHolder.quoteLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_quote_lyt);
			mMyHolder.quoteName=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_name);
			mMyHolder.quoteTxt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_txt);
			mMyHolder.quoteImgLyt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_img_lyt);
			mMyHolder.quoteImgVw=mMyHolder.quoteImgLyt.findViewById(R.id.listvw_item_chat_msg_quote_img);
			mMyHolder.quoteVideoDuration=mMyHolder.quoteImgLyt.findViewById(R.id.listvw_item_chat_msg_quote_video_flag);
			float fontSize0;
			// Text size tiers: appTxtSize 1, 2 and 3 pick growing fractions of the screen width.
			// Any other value, including 0 or an unknown level, falls to the largest size.
			if (MyApplication.appTxtSize == 1) {
				fontSize0 = screenWidth * 0.025f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize0 = screenWidth * 0.027f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize0 = screenWidth * 0.029f;
			} else {
				fontSize0 = screenWidth * 0.032f;
			}
			// The quoted video duration label has a fixed size of 2.5% of the width and does not
			// follow the text size tiers.
			mMyHolder.quoteVideoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.025f);
			mMyHolder.quoteVideoDuration.setPadding((int)(screenWidth*0.02f),(int)(screenWidth*0.007f),(int)(screenWidth*0.02f),(int)(screenWidth*0.007f));
			MarginLayoutParams params30=(MarginLayoutParams)mMyHolder.quoteVideoDuration.getLayoutParams();
			params30.setMargins(0,0,(int)(screenWidth*0.01f),(int)(screenWidth*0.013f));
			mMyHolder.quoteVideoDuration.setLayoutParams(params30);
			mMyHolder.quoteVideoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			float fontSize1;
			if (MyApplication.appTxtSize == 1) {
				fontSize1 = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize1 = screenWidth * 0.034f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize1 = screenWidth * 0.038f;
			} else {
				fontSize1 = screenWidth * 0.040f;
			}
			mMyHolder.quoteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
			mMyHolder.quoteTxt.setPadding((int)(screenWidth*0.0f),quoteTxtPH,quoteTxtPW,quoteTxtPH);
			mMyHolder.quoteName.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
			mMyHolder.quoteName.setPadding(quoteTxtPW,quoteTxtPH,quoteTxtPW/2,quoteTxtPH);
			mMyHolder.quoteName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.quoteName.setMaxWidth((int) (screenWidth*0.2f));
			mMyHolder.quoteName.setEllipsize(TextUtils.TruncateAt.END);

			float fontSize1_2;
			if (MyApplication.appTxtSize == 1) {
				fontSize1_2 = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize1_2 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize1_2 = screenWidth * 0.035f;
			} else {
				fontSize1_2 = screenWidth * 0.037f;
			}
			mMyHolder.quoteLocationLyt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_lyt);
			int quoteLocationTxtPW=(int) (screenWidth*0.028f);
			int quoteLocationTxtPH=(int) (screenWidth*0.035f);
			mMyHolder.quoteLocationDesc=mMyHolder.quoteLocationLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_desc);
			mMyHolder.quoteLocationAdress=mMyHolder.quoteLocationLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_adress);
			mMyHolder.quoteLocationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1_2);
			mMyHolder.quoteLocationAdress.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1_2);
			mMyHolder.quoteLocationDesc.setPadding(quoteLocationTxtPW,quoteLocationTxtPH,quoteLocationTxtPW,0);
			mMyHolder.quoteLocationAdress.setPadding(quoteLocationTxtPW,(int) (screenWidth*0.013f),quoteLocationTxtPW,quoteLocationTxtPH);
			MarginLayoutParams params29=(MarginLayoutParams) mMyHolder.quoteLocationLyt.getLayoutParams();
			params29.setMargins((int)(screenWidth*0.008f), (int) (screenWidth*0.025f),(int) (screenWidth*0.035f), (int) (screenWidth*0.025f));
			mMyHolder.quoteLocationLyt.setLayoutParams(params29);
			mMyHolder.quoteLocationDesc.setEllipsize(TextUtils.TruncateAt.END);
			mMyHolder.quoteLocationAdress.setEllipsize(TextUtils.TruncateAt.END);
			int quoteLocationFlagL=(int) (screenWidth*0.07f);
			ImageView quoteLocationFlag=mMyHolder.quoteLocationLyt.findViewById(R.id.listvw_item_chat_msg_quote_location_flag);
			MarginLayoutParams params31=(MarginLayoutParams) quoteLocationFlag.getLayoutParams();
			params31.width=quoteLocationFlagL;
			params31.height=quoteLocationFlagL;
			params31.setMargins((int) (screenWidth*0.03f), (int) (screenWidth*0.025f),0,(int) (screenWidth*0.025f));
			quoteLocationFlag.setLayoutParams(params31);

			mMyHolder.quoteVoiceLyt=mMyHolder.quoteLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_lyt);
			MarginLayoutParams quoteVoiceLytParams=(MarginLayoutParams) mMyHolder.quoteVoiceLyt.getLayoutParams();
			quoteVoiceLytParams.setMargins(0,0,0,0);
			mMyHolder.quoteVoiceLyt.setLayoutParams(quoteVoiceLytParams);
			mMyHolder.quoteWave1=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_wave_1);
			mMyHolder.quoteWave2=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_wave_2);
			mMyHolder.quoteWave3=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_wave_3);
			MarginLayoutParams quoteWaveParams1=(MarginLayoutParams) mMyHolder.quoteWave1.getLayoutParams();
			// The three quote wave bars use waveW and alternate waveH1, waveH2, waveH1. These
			// heights are also the rest heights restored when a wave animation is stopped.
			quoteWaveParams1.width=waveW;
			quoteWaveParams1.height=waveH1;
			quoteWaveParams1.setMargins((int)(screenWidth*0.03f),0,waveMW,0);
			mMyHolder.quoteWave1.setLayoutParams(quoteWaveParams1);
			MarginLayoutParams quoteWaveParams2=(MarginLayoutParams) mMyHolder.quoteWave2.getLayoutParams();
			quoteWaveParams2.width=waveW;
			quoteWaveParams2.height=waveH2;
			quoteWaveParams2.setMargins(waveMW,0,waveMW,0);
			mMyHolder.quoteWave2.setLayoutParams(quoteWaveParams2);
			MarginLayoutParams quoteWaveParams3=(MarginLayoutParams) mMyHolder.quoteWave3.getLayoutParams();
			quoteWaveParams3.width=waveW;
			quoteWaveParams3.height=waveH1;
			quoteWaveParams3.setMargins(waveMW,0,waveMW,0);
			mMyHolder.quoteWave3.setLayoutParams(quoteWaveParams3);
			float fontSize6;
			if (MyApplication.appTxtSize == 1) {
				fontSize6 = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize6 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize6 = screenWidth * 0.036f;
			} else {
				fontSize6 = screenWidth * 0.038f;
			}
			int quoteVoiceDurationPW=(int)(screenWidth*0.02f);
			mMyHolder.quoteVoiceDurationTxt=mMyHolder.quoteVoiceLyt.findViewById(R.id.listvw_item_chat_msg_quote_voice_duration);
			MarginLayoutParams params33=(MarginLayoutParams)mMyHolder.quoteVoiceDurationTxt.getLayoutParams();
			params33.width=(int)(screenWidth*0.1f);
			params33.setMargins(0, 0, (int)(screenWidth*0.02f),0);
			mMyHolder.quoteVoiceDurationTxt.setLayoutParams(params33);
			mMyHolder.quoteVoiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize6);
			mMyHolder.quoteVoiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));



			mMyHolder.aiVoiceLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_lyt);
			MarginLayoutParams aiVoiceLytParams=(MarginLayoutParams) mMyHolder.aiVoiceLyt.getLayoutParams();
			aiVoiceLytParams.setMargins(0,(int) (screenWidth*0.035f),0,0);
			mMyHolder.aiVoiceLyt.setLayoutParams(aiVoiceLytParams);
			View aiVoiceWave1=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_1);
			View aiVoiceWave2=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_2);
			View aiVoiceWave3=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_3);
			View aiVoiceWave4=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_4);
			View aiVoiceWave5=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_5);
			View aiVoiceWave6=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_6);
			View aiVoiceWave7=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_wave_7);
			// The seven bars alternate waveH1 and waveH2 starting with waveH1. Only the first and
			// last bars get wider outer margins, so the group is padded inside its layout.
			MarginLayoutParams aiVoiceWaveParams1=(MarginLayoutParams) aiVoiceWave1.getLayoutParams();
			aiVoiceWaveParams1.width=waveW;
			aiVoiceWaveParams1.height=waveH1;
			aiVoiceWaveParams1.setMargins((int)(screenWidth*0.04f),0,waveMW,0);
			aiVoiceWave1.setLayoutParams(aiVoiceWaveParams1);
			MarginLayoutParams aiVoiceWaveParams2=(MarginLayoutParams) aiVoiceWave2.getLayoutParams();
			aiVoiceWaveParams2.width=waveW;
			aiVoiceWaveParams2.height=waveH2;
			aiVoiceWaveParams2.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave2.setLayoutParams(aiVoiceWaveParams2);
			MarginLayoutParams aiVoiceWaveParams3=(MarginLayoutParams) aiVoiceWave3.getLayoutParams();
			aiVoiceWaveParams3.width=waveW;
			aiVoiceWaveParams3.height=waveH1;
			aiVoiceWaveParams3.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave3.setLayoutParams(aiVoiceWaveParams3);
			MarginLayoutParams aiVoiceWaveParams4=(MarginLayoutParams) aiVoiceWave4.getLayoutParams();
			aiVoiceWaveParams4.width=waveW;
			aiVoiceWaveParams4.height=waveH2;
			aiVoiceWaveParams4.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave4.setLayoutParams(aiVoiceWaveParams4);
			MarginLayoutParams aiVoiceWaveParams5=(MarginLayoutParams) aiVoiceWave5.getLayoutParams();
			aiVoiceWaveParams5.width=waveW;
			aiVoiceWaveParams5.height=waveH1;
			aiVoiceWaveParams5.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave5.setLayoutParams(aiVoiceWaveParams5);
			MarginLayoutParams aiVoiceWaveParams6=(MarginLayoutParams) aiVoiceWave6.getLayoutParams();
			aiVoiceWaveParams6.width=waveW;
			aiVoiceWaveParams6.height=waveH2;
			aiVoiceWaveParams6.setMargins(waveMW,0,waveMW,0);
			aiVoiceWave6.setLayoutParams(aiVoiceWaveParams6);
			MarginLayoutParams aiVoiceWaveParams7=(MarginLayoutParams) aiVoiceWave7.getLayoutParams();
			aiVoiceWaveParams7.width=waveW;
			aiVoiceWaveParams7.height=waveH1;
			aiVoiceWaveParams7.setMargins(waveMW,0,(int)(screenWidth*0.015f),0);
			aiVoiceWave7.setLayoutParams(aiVoiceWaveParams7);
			int aiVoicePlayWH=(int)(screenWidth*0.045f);
			int aiVoicePlayWH2=(int)(screenWidth*0.025f);
			View aiVoicePlay=mMyHolder.aiVoiceLyt.findViewById(R.id.listvw_item_chat_msg_ai_voice_play);
			MarginLayoutParams aiVoicePlayParams=(MarginLayoutParams) aiVoicePlay.getLayoutParams();
			aiVoicePlayParams.width=aiVoicePlayWH;
			aiVoicePlayParams.height=aiVoicePlayWH;
			aiVoicePlayParams.setMargins( 0,aiVoicePlayWH2,(int)(screenWidth*0.04f),aiVoicePlayWH2);
			aiVoicePlay.setLayoutParams(aiVoicePlayParams);
			// Voice transcription text has a fixed size of 3.45% of the width and ignores
			// appTxtSize.
			mMyHolder.voiceContentTxt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_voice_content_txt);
			mMyHolder.voiceContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0345f);
			mMyHolder.voiceContentTxt.setLineSpacing(screenWidth*0.013f,1);
			int voiceContentTxtPW=(int) (screenWidth*0.03f);
			int voiceContentTxtPH=(int) (screenWidth*0.025f);
			mMyHolder.voiceContentTxt.setPadding(voiceContentTxtPW, voiceContentTxtPH, voiceContentTxtPW, voiceContentTxtPH);


			MarginLayoutParams params1=(MarginLayoutParams) mMyHolder.contentLyt.getLayoutParams();
			params1.setMargins(0,(int)(screenWidth*0.035f),0,0);
			mMyHolder.contentLyt.setLayoutParams(params1);

			mMyHolder.contentInnerLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_content_lyt);

			mMyHolder.fileLyt=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_file_lyt);
			mMyHolder.fileImg=mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_msg_file_img);
			int fileImgWH=(int)(screenWidth * 0.065f);
			int iconImgPH=(int)(screenWidth * 0.05f);
			int fileTxtPH=(int)(screenWidth * 0.04f);
			MarginLayoutParams params17=(MarginLayoutParams) mMyHolder.fileImg.getLayoutParams();
			params17.width=fileImgWH;
			params17.height=fileImgWH;
			params17.setMargins((int) (screenWidth * 0.04f), iconImgPH, (int) (screenWidth * 0.025f), iconImgPH);
			mMyHolder.fileImg.setLayoutParams(params17);
			mMyHolder.fileImg.setAlpha(0.8f);
			mMyHolder.fileTxt=mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_msg_file_txt);
			mMyHolder.fileTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.fileTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
			mMyHolder.fileTxt.setPadding(0, fileTxtPH, (int) (screenWidth*0.0f), fileTxtPH);
			mMyHolder.fileTxt.setLineSpacing(screenWidth*0.013f,1);
			// File names wrap to at most three lines and end with an ellipsis. The maximum width
			// is set later, per row, depending on whether a size string is shown.
			mMyHolder.fileTxt.setMaxLines(3);
			mMyHolder.fileTxt.setEllipsize(TextUtils.TruncateAt.END);
			mMyHolder.fileSizeTxt=mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_msg_file_size_txt);
			mMyHolder.fileSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fileSizeTxtSize);
			mMyHolder.fileSizeTxt.setPadding((int) (screenWidth*0.02f),0,(int) (screenWidth*0.035f),0);

			mMyHolder.shareLyt=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_usr_share_lyt);
			mMyHolder.shareImg=mMyHolder.shareLyt.findViewById(R.id.listvw_item_chat_msg_usr_share_img);
			mMyHolder.shareTxt=mMyHolder.shareLyt.findViewById(R.id.listvw_item_chat_msg_usr_share_txt);
			int shareImgWH=(int)(screenWidth * 0.055f);
			int shareImgH=(int)(screenWidth * 0.04f);
			MarginLayoutParams params25=(MarginLayoutParams) mMyHolder.shareImg.getLayoutParams();
			params25.width=shareImgWH;
			params25.height=shareImgWH;
			params25.setMargins((int) (screenWidth*0.05f), shareImgH, (int) (screenWidth*0.018f), shareImgH);
			mMyHolder.shareImg.setLayoutParams(params25);
			float fontSize5;
			if (MyApplication.appTxtSize == 1) {
				fontSize5 = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize5 = screenWidth * 0.035f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize5 = screenWidth * 0.038f;
			} else {
				fontSize5 = screenWidth * 0.045f;
			}
			mMyHolder.shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize5);
			mMyHolder.shareTxt.setPadding(0, 0, (int) (screenWidth*0.05f), 0);

			mMyHolder.burnFlag=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_burn_flag);
			int burnMsgFlagWH=(int)(screenWidth*0.06f);
			MarginLayoutParams params12=(MarginLayoutParams) mMyHolder.burnFlag.getLayoutParams();
			params12.width=burnMsgFlagWH;
			params12.height=burnMsgFlagWH;
			params12.setMargins((int)(screenWidth*0.018f),0,0,0);
			mMyHolder.burnFlag.setLayoutParams(params12);
			mMyHolder.burnFlag.setAlpha(0.3f);

			mMyHolder.voicePlayFlag=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_voice_play_flag);
			int voiceFlagWH=(int)(screenWidth*0.011f);
			MarginLayoutParams params22=(MarginLayoutParams) mMyHolder.voicePlayFlag.getLayoutParams();
			params22.width=voiceFlagWH;
			params22.height=voiceFlagWH;
			params22.setMargins((int)(screenWidth*0.015f),0,0,0);
			mMyHolder.voicePlayFlag.setLayoutParams(params22);

			mMyHolder.voiceToTxtBtnContainer=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_voice_to_txt_container);
			mMyHolder.voiceToTxtBtn=mMyHolder.voiceToTxtBtnContainer.findViewById(R.id.listvw_item_chat_msg_voice_to_txt);
			float fontSize2;
			if (MyApplication.appTxtSize == 1) {
				fontSize2 = screenWidth * 0.029f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize2 = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize2 = screenWidth * 0.034f;
			} else {
				fontSize2 = screenWidth * 0.036f;
			}
			mMyHolder.voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize2);
			int voiceToTxtPW=(int) (screenWidth*0.021f);
			int voiceToTxtPH=(int) (screenWidth*0.014f);
			int voiceToTxtMH=(int) (screenWidth*0.01f);
			int voiceToTxtMW=(int) (screenWidth*0.022f);
			mMyHolder.voiceToTxtBtn.setPadding(voiceToTxtPW, voiceToTxtPH, voiceToTxtPW, voiceToTxtPH);
			MarginLayoutParams params23=(MarginLayoutParams) mMyHolder.voiceToTxtBtn.getLayoutParams();
			params23.setMargins(voiceToTxtMW,voiceToTxtMH,voiceToTxtMW,voiceToTxtMH);
			mMyHolder.voiceToTxtBtn.setLayoutParams(params23);


			mMyHolder.contentTxtLyt=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_content_txt_container);

			mMyHolder.aiLoadingLyt=mMyHolder.contentTxtLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading);
			int aiLoadingLytMW=(int)(screenWidth * 0.04f);
			int aiLoadingLytMH=(int)(screenWidth * 0.03f);
			MarginLayoutParams aiLoadingLytParams=(MarginLayoutParams) mMyHolder.aiLoadingLyt.getLayoutParams();
			aiLoadingLytParams.setMargins(aiLoadingLytMW,aiLoadingLytMH,aiLoadingLytMW,aiLoadingLytMH);
			mMyHolder.aiLoadingLyt.setLayoutParams(aiLoadingLytParams);
			int aiLoadingWH=(int)(screenWidth * 0.02f);
			int aiLoadingMW=(int)(screenWidth * 0.008f);
			View aiLoadingVw1=mMyHolder.aiLoadingLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading_vw1);
			View aiLoadingVw2=mMyHolder.aiLoadingLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading_vw2);
			View aiLoadingVw3=mMyHolder.aiLoadingLyt.findViewById(R.id.listvw_item_chat_msg_ai_loading_vw3);
			MarginLayoutParams aiLoadingVwParams1=(MarginLayoutParams) aiLoadingVw1.getLayoutParams();
			aiLoadingVwParams1.width=aiLoadingWH;
			aiLoadingVwParams1.height=aiLoadingWH;
			aiLoadingVwParams1.setMargins(aiLoadingMW,0,aiLoadingMW,0);
			aiLoadingVw1.setLayoutParams(aiLoadingVwParams1);
			MarginLayoutParams aiLoadingVwParams2=(MarginLayoutParams) aiLoadingVw2.getLayoutParams();
			aiLoadingVwParams2.width=aiLoadingWH;
			aiLoadingVwParams2.height=aiLoadingWH;
			aiLoadingVwParams2.setMargins(aiLoadingMW,0,aiLoadingMW,0);
			aiLoadingVw2.setLayoutParams(aiLoadingVwParams2);
			MarginLayoutParams aiLoadingVwParams3=(MarginLayoutParams) aiLoadingVw3.getLayoutParams();
			aiLoadingVwParams3.width=aiLoadingWH;
			aiLoadingVwParams3.height=aiLoadingWH;
			aiLoadingVwParams3.setMargins(aiLoadingMW,0,aiLoadingMW,0);
			aiLoadingVw3.setLayoutParams(aiLoadingVwParams3);


			int voiceFlagWH1=(int) (screenWidth*0.04f);
			int voiceFlagW=(int) (screenWidth*0.02f);
			mMyHolder.waveLyt=mMyHolder.contentTxtLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_lyt);
			int waveLytMVH=(int) (screenWidth*0.04f);
			int waveLytMW=(int) (screenWidth*0.032f);
			MarginLayoutParams waveLytParams2=(MarginLayoutParams) mMyHolder.waveLyt.getLayoutParams();
			waveLytParams2.setMargins(waveLytMVH,waveLytMW,waveLytMVH,waveLytMW);
			mMyHolder.waveLyt.setLayoutParams(waveLytParams2);
			mMyHolder.voiceFlag1=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_flag1);
			mMyHolder.voiceFlag2=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_flag2);
			MarginLayoutParams params15=(MarginLayoutParams) mMyHolder.voiceFlag1.getLayoutParams();
			params15.width=voiceFlagWH1;
			params15.height=voiceFlagWH1;
			params15.setMargins(voiceFlagW,0,0,0);
			mMyHolder.voiceFlag1.setLayoutParams(params15);
			MarginLayoutParams params16=(MarginLayoutParams) mMyHolder.voiceFlag2.getLayoutParams();
			params16.width=voiceFlagWH1;
			params16.height=voiceFlagWH1;
			params16.setMargins(0,0,voiceFlagW,0);
			mMyHolder.voiceFlag2.setLayoutParams(params16);
			mMyHolder.durationTxt1=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_duration_txt1);
			mMyHolder.durationTxt2=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_duration_txt2);
			mMyHolder.wave1=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_1);
			mMyHolder.wave2=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_2);
			mMyHolder.wave3=mMyHolder.waveLyt.findViewById(R.id.listvw_item_chat_msg_voice_wave_3);
			mMyHolder.durationTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.durationTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams waveParams1=(MarginLayoutParams) mMyHolder.wave1.getLayoutParams();
			waveParams1.width=waveW;
			waveParams1.height=waveH1;
			waveParams1.setMargins(waveMW,0,waveMW,0);
			mMyHolder.wave1.setLayoutParams(waveParams1);
			MarginLayoutParams waveParams2=(MarginLayoutParams) mMyHolder.wave2.getLayoutParams();
			waveParams2.width=waveW;
			waveParams2.height=waveH2;
			waveParams2.setMargins(waveMW,0,waveMW,0);
			mMyHolder.wave2.setLayoutParams(waveParams2);
			MarginLayoutParams waveParams3=(MarginLayoutParams) mMyHolder.wave3.getLayoutParams();
			waveParams3.width=waveW;
			waveParams3.height=waveH1;
			waveParams3.setMargins(waveMW, 0, waveMW, 0);
			mMyHolder.wave3.setLayoutParams(waveParams3);


			mMyHolder.chatImgContainer=mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_img_container);
			mMyHolder.videoDuration=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_video_duration);
			mMyHolder.videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize0);
			mMyHolder.videoDuration.setPadding((int)(screenWidth*0.02f),(int)(screenWidth*0.007f),(int)(screenWidth*0.02f),(int)(screenWidth*0.007f));
			MarginLayoutParams parMa=(MarginLayoutParams)mMyHolder.videoDuration.getLayoutParams();
			parMa.setMargins(0,0,(int)(screenWidth*0.01f),(int)(screenWidth*0.013f));
			mMyHolder.videoDuration.setLayoutParams(parMa);
			mMyHolder.videoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.chatImgVw=mMyHolder.chatImgContainer.findViewById(R.id.listvw_item_chat_msg_img);
			// Both image tags start as empty strings, so the later equality checks and
			// String.valueOf calls see "" and not null on a new row.
			mMyHolder.chatImgVw.setTag("");
			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
			// With screenWidth 1080 the play icon is 97 px square with 16 px padding.
			int videoPlayIconL = (int) (screenWidth * 0.09f);
			int videoPlayIconP = (int) (screenWidth * 0.015f);
			mMyHolder.videoPlay=mMyHolder.chatImgContainer.findViewById(R.id.listvw_item_chat_msg_video_play);
			MarginLayoutParams params14= (MarginLayoutParams) mMyHolder.videoPlay.getLayoutParams();
			params14.height=videoPlayIconL;
			params14.width=videoPlayIconL;
			mMyHolder.videoPlay.setLayoutParams(params14);
			mMyHolder.videoPlay.setPadding(videoPlayIconP,videoPlayIconP,videoPlayIconP,videoPlayIconP);

			mMyHolder.contentTxt=mMyHolder.contentTxtLyt.findViewById(R.id.listvw_item_chat_msg_content_txt);
			mMyHolder.contentTxt.setLineSpacing(screenWidth*0.013f,1);

			mMyHolder.locationLyt=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_location_lyt);
			int locationLytW=(int)(screenWidth * 0.65f);
			MarginLayoutParams params18=(MarginLayoutParams) mMyHolder.locationLyt.getLayoutParams();
			params18.width=locationLytW;
			mMyHolder.locationLyt.setLayoutParams(params18);
			int locationMPL=(int) (screenWidth*0.04f);
			int locationMPT=(int) (screenWidth*0.045f);
			int locationMPR=(int) (screenWidth*0.08f);
			mMyHolder.locationDesc=mMyHolder.locationLyt.findViewById(R.id.listvw_item_chat_msg_location_desc);
			mMyHolder.locationDesc.setPadding(locationMPL, locationMPT, locationMPR, 0);
			mMyHolder.locationAddr=mMyHolder.locationLyt.findViewById(R.id.listvw_item_chat_msg_location_addr);
			float fontSize3;
			if (MyApplication.appTxtSize == 1) {
				fontSize3 = screenWidth * 0.035f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize3 = screenWidth * 0.0375f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize3 = screenWidth * 0.040f;
			} else {
				fontSize3 = screenWidth * 0.042f;
			}
			float fontSize4;
			if (MyApplication.appTxtSize == 1) {
				fontSize4 = screenWidth * 0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize4 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize4 = screenWidth * 0.036f;
			} else {
				fontSize4 = screenWidth * 0.038f;
			}
			mMyHolder.locationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize3);
			mMyHolder.locationAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize4);
			mMyHolder.locationAddr.setLineSpacing(screenWidth*0.013f,1);
			mMyHolder.locationAddr.setPadding(locationMPL, (int) (screenWidth*0.02f), locationMPR, (int) (screenWidth*0.05f));

			mMyHolder.mapLyt=mMyHolder.locationLyt.findViewById(R.id.listvw_item_chat_msg_location_map_container);
			MarginLayoutParams params20=(MarginLayoutParams) mMyHolder.mapLyt.getLayoutParams();
			// The map strip keeps a 250:900 height to width ratio. With screenWidth 1080 the
			// location card is 702 px wide and the map is 702*250/900 = 195 px tall.
			params20.height=locationLytW*250/900;
			mMyHolder.mapLyt.setLayoutParams(params20);

			int msgVwPH=(int)(screenWidth*0.007);
			int msgVwPW=(int) (screenWidth*0.016);
			int msgVwHH=(int)(screenWidth*0.07);
			mMyHolder.timeTxt=view.findViewById(R.id.listvw_item_chat_msg_ts_txt);
			float fontSize7;
			if (MyApplication.appTxtSize == 1) {
				fontSize7 = screenWidth * 0.027f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize7 = screenWidth * 0.029f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize7 = screenWidth * 0.032f;
			} else {
				fontSize7 = screenWidth * 0.033f;
			}
			mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize7);
			mMyHolder.timeTxt.setPadding(msgVwPW,msgVwPH,msgVwPW,msgVwPH);
			MarginLayoutParams params2=(MarginLayoutParams) mMyHolder.timeTxt.getLayoutParams();
			params2.setMargins(0,msgVwHH, 0, 0);
			mMyHolder.timeTxt.setLayoutParams(params2);

			float fontSize8;
			if (MyApplication.appTxtSize == 1) {
				fontSize8 = screenWidth * 0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize8 = screenWidth * 0.033f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize8 = screenWidth * 0.036f;
			} else {
				fontSize8 = screenWidth * 0.038f;
			}
			// Levels 3 and above share the same delete button size; only levels 1 and 2 are
			// smaller.
			int deleteRecallBtnL;
			if (MyApplication.appTxtSize == 1) {
				deleteRecallBtnL = (int) (screenWidth * 0.080f);
			} else if (MyApplication.appTxtSize == 2) {
				deleteRecallBtnL = (int) (screenWidth * 0.085f);
			} else if (MyApplication.appTxtSize == 3) {
				deleteRecallBtnL = (int) (screenWidth * 0.090f);
			} else {
				deleteRecallBtnL = (int) (screenWidth * 0.090f);
			}
			mMyHolder.hintLyt=view.findViewById(R.id.listvw_item_chat_msg_hint_lyt);
			MarginLayoutParams wP=(MarginLayoutParams) mMyHolder.hintLyt.getLayoutParams();
			wP.setMargins(0,(int)(screenWidth*0.07),0,0);
			mMyHolder.hintLyt.setLayoutParams(wP);

			mMyHolder.hintTxt=view.findViewById(R.id.listvw_item_chat_msg_hint_txt);
			mMyHolder.hintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize8);
			// The hint text is indented by the delete button's size, so it starts after the button
			// whatever the text level is.
			mMyHolder.hintTxt.setPadding(deleteRecallBtnL,msgVwPH,0,msgVwPH);

			int reeditTxtPW=(int) (screenWidth*0.02f);
			int reeditTxtPH=(int) (screenWidth*0.015f);

			mMyHolder.reeditTxt=view.findViewById(R.id.listvw_item_chat_msg_hint_reedit_txt);
			mMyHolder.reeditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize8);
			mMyHolder.reeditTxt.setPadding(reeditTxtPW,reeditTxtPH,reeditTxtPW,reeditTxtPH);
			MarginLayoutParams params11=(MarginLayoutParams) mMyHolder.reeditTxt.getLayoutParams();
			params11.setMargins((int)(screenWidth*0.02f),0,0,0);
			mMyHolder.reeditTxt.setLayoutParams(params11);

			int msgHintLytP=(int)(screenWidth*0.022f);
			mMyHolder.deleteRecallBtn=view.findViewById(R.id.listvw_item_chat_msg_hint_delete_recall_msg_btn);
			MarginLayoutParams wP1=(MarginLayoutParams) mMyHolder.deleteRecallBtn.getLayoutParams();
			wP1.setMargins(0,0,0,0);
			wP1.width=deleteRecallBtnL;
			wP1.height=deleteRecallBtnL;
			mMyHolder.deleteRecallBtn.setLayoutParams(wP1);
			mMyHolder.deleteRecallBtn.setPadding(msgHintLytP,msgHintLytP,msgHintLytP,msgHintLytP);
			mMyHolder.deleteRecallBtn.setAlpha(0.4f);


			mMyHolder.iconImageVw=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_icon);
			mMyHolder.iconImageVw.setPadding(0,0,0,0);

			int statusImageVwL=(int) (screenWidth*0.08f);
			int statusImageVwP=(int) (screenWidth*0.018f);
			mMyHolder.leftStatusImageVw = mMyHolder.contentInnerLyt.findViewById(R.id.listvw_item_chat_msg_status_left);
			MarginLayoutParams params2s=(MarginLayoutParams) mMyHolder.leftStatusImageVw.getLayoutParams();
			params2s.width=statusImageVwL;
			params2s.height=statusImageVwL;
			mMyHolder.leftStatusImageVw.setLayoutParams(params2s);
			mMyHolder.leftStatusImageVw.setPadding(statusImageVwP,statusImageVwP,statusImageVwP,statusImageVwP);
			mMyHolder.leftStatusImageVw.setAlpha(0.8f);

			int msgFlagPW=(int)(screenWidth*0.018f);
			int msgFlagPH=(int)(screenWidth*0.01f);
			mMyHolder.msgFlag=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_flag_txt);
			mMyHolder.msgFlag.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028f);
			mMyHolder.msgFlag.setPadding(msgFlagPW,msgFlagPH,msgFlagPW,msgFlagPH);

			mMyHolder.aiHintText=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_ai_flag_txt);
			float fontSize9;
			if (MyApplication.appTxtSize == 1) {
				fontSize9 = screenWidth * 0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				fontSize9 = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 3) {
				fontSize9 = screenWidth * 0.034f;
			} else {
				fontSize9 = screenWidth * 0.036f;
			}
			mMyHolder.aiHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize9);
			mMyHolder.aiHintText.setPadding((int)(screenWidth*0.012f), (int) (screenWidth*0.02f),0,(int)(screenWidth*0.035f));
			mMyHolder.aiHintRightText=mMyHolder.contentLyt.findViewById(R.id.listvw_item_chat_msg_right_ai_flag_txt);
			mMyHolder.aiHintRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize9);
			mMyHolder.aiHintRightText.setPadding(0, (int) (screenWidth*0.02f),(int)(screenWidth*0.012f),(int)(screenWidth*0.035f));

		}

		// These paddings are recomputed on every bind because they are applied to contentTxt below
		// for each message, not only at inflation.
		int innerP=(int)(screenWidth*0.015f);
		int innerLytPPLR0=(int) (screenWidth * 0.038f);
		int innerLytPPLR2=(int) (screenWidth * 0.038f);
		int innerLytPPB=(int) (screenWidth * 0.029f);
		int innerLytPPT=(int) (screenWidth * 0.029f);

		// Side-specific layout is applied only to a new row or to a recycled row that showed the
		// other side. The holder type is updated first, so the next reuse check compares against
		// this side.
		if(!viewAvailable){
			mMyHolder.type=mChatInfo.getType();
			int innerLytMMT=(int) (screenWidth * 0.035f);
			// With screenWidth 1080: innerLytMML = 156, the avatar is 97 px, innerLytMML2 = 97 +
			// 27 = 124, which clears the avatar, and shareImageVwWH = 86.
			int innerLytMML=(int) (screenWidth * 0.145f);
			int innerLytMMR=(int) (screenWidth * 0.038f);
			int iconImageVwWH=(int)(screenWidth * 0.09f);
			int innerLytMML2=iconImageVwWH+(int) (screenWidth * 0.025f);
			int shareImageVwWH=(int)(screenWidth * 0.08f);
			// Right-side row (type 1). The quote, inner content and flag are aligned to the
			// parent's right edge and pushed left by innerLytMML2. The content layout's left
			// margin is innerLytMML minus 86, which is 70 px at width 1080.
			if(mChatInfo.getType()==1){
				RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params5.setMargins(shareImageVwWH, innerLytMMT, innerLytMML2, 0);
				mMyHolder.quoteLyt.setLayoutParams(params5);

				MarginLayoutParams params=(MarginLayoutParams) mMyHolder.contentLyt.getLayoutParams();
				params.leftMargin=innerLytMML-shareImageVwWH;
				params.rightMargin=innerLytMMR;
				mMyHolder.contentLyt.setLayoutParams(params);
				mMyHolder.contentTxt.setPadding(innerLytPPLR2, innerLytPPT, innerLytPPLR0, innerLytPPB);
				mMyHolder.contentTxtLyt.setBackgroundResource(R.drawable.chat_right_bg);
				mMyHolder.shareLyt.setBackgroundResource(R.drawable.chat_msg_share_bg_right);

				RelativeLayout.LayoutParams params5_1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params5_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params5_1.setMargins(0, innerLytMMT, innerLytMML2, 0);
				// The inner content is placed below the quote layout. When the quote is GONE,
				// RelativeLayout drops that gap, so the bubble moves up.
				params5_1.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_quote_lyt);
				mMyHolder.contentInnerLyt.setLayoutParams(params5_1);

				RelativeLayout.LayoutParams params13=new RelativeLayout.LayoutParams(iconImageVwWH, iconImageVwWH);
				params13.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				mMyHolder.iconImageVw.setLayoutParams(params13);

				RelativeLayout.LayoutParams params24=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params24.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params24.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				params24.setMargins(0, innerLytMMT, innerLytMML2, 0);
				mMyHolder.msgFlag.setLayoutParams(params24);

				mMyHolder.wave1.setBackgroundResource(R.drawable.wave_vw_bg_right);
				mMyHolder.wave2.setBackgroundResource(R.drawable.wave_vw_bg_right);
				mMyHolder.wave3.setBackgroundResource(R.drawable.wave_vw_bg_right);
				// Outgoing voice rows show the duration on the second label and incoming rows on
				// the first. The bind code writes to the matching label, so these two must stay in
				// step.
				mMyHolder.durationTxt1.setVisibility(View.GONE);
				mMyHolder.durationTxt2.setVisibility(View.VISIBLE);

				RelativeLayout.LayoutParams params7=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				params7.addRule(RelativeLayout.ALIGN_RIGHT, R.id.listvw_item_chat_msg_content_lyt);
				params7.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				params7.setMargins(shareImageVwWH,(int)(screenWidth*0.03f),(int)(screenWidth*0.0f),(int)(screenWidth*0.005f));
				mMyHolder.voiceContentTxt.setLayoutParams(params7);


				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.0345f);
			}else{

				// Left-side row. The content layout's right margin reserves the same 14.5% of the
				// width as the right side's left margin. For the conversation whose target number
				// equals the constant below, it reserves only 8%.
				MarginLayoutParams params=(MarginLayoutParams) mMyHolder.contentLyt.getLayoutParams();
				params.leftMargin=innerLytMMR;
				params.rightMargin=innerLytMML;
				if(targetUsrPhone.equals("00000311388")){
					params.rightMargin=(int)(screenWidth*0.080f);
				}
				mMyHolder.contentLyt.setLayoutParams(params);
				mMyHolder.contentTxtLyt.setBackgroundResource(R.drawable.chat_left_bg);
				mMyHolder.shareLyt.setBackgroundResource(R.drawable.chat_msg_share_bg_left);

				RelativeLayout.LayoutParams params3=new RelativeLayout.LayoutParams(iconImageVwWH,iconImageVwWH);
				params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				mMyHolder.iconImageVw.setLayoutParams(params3);
				
				RelativeLayout.LayoutParams params4=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
				params4.setMargins(innerLytMML2, innerLytMMT, 0, 0);
				mMyHolder.quoteLyt.setLayoutParams(params4);

				RelativeLayout.LayoutParams params5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params5.setMargins(innerLytMML2, innerLytMMT, 0, 0);
				params5.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_quote_lyt);
				mMyHolder.contentInnerLyt.setLayoutParams(params5);
				
				RelativeLayout.LayoutParams params23=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				params23.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params23.setMargins(innerLytMML2, innerLytMMT, 0, 0);
				params23.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				mMyHolder.msgFlag.setLayoutParams(params23);

				mMyHolder.wave1.setBackgroundResource(R.drawable.wave_vw_bg_left);
				mMyHolder.wave2.setBackgroundResource(R.drawable.wave_vw_bg_left);
				mMyHolder.wave3.setBackgroundResource(R.drawable.wave_vw_bg_left);
				mMyHolder.durationTxt1.setVisibility(View.VISIBLE);
				mMyHolder.durationTxt2.setVisibility(View.GONE);

				RelativeLayout.LayoutParams params6=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				params6.addRule(RelativeLayout.ALIGN_LEFT, R.id.listvw_item_chat_msg_content_lyt);
				params6.addRule(RelativeLayout.BELOW, R.id.listvw_item_chat_msg_content_lyt);
				params6.setMargins((int)(screenWidth*0.0f),(int)(screenWidth*0.03f),0,(int)(screenWidth*0.005f));
				mMyHolder.voiceContentTxt.setLayoutParams(params6);

			}
			view.setTag(mMyHolder);
		}

		// The first row gets a top margin and the last row a bottom margin. In search result mode
		// that bottom margin is 40% of the width; otherwise it is 7%. With a single row, position
		// 0 wins, so that row gets no bottom margin. All other rows reset both margins, because a
		// recycled row may carry a first-row or last-row margin.
		if(position==0){
			MarginLayoutParams params3=(MarginLayoutParams) mMyHolder.totalLyt.getLayoutParams();
			params3.topMargin=(int) (screenWidth*0.035f);
			params3.bottomMargin=0;
			mMyHolder.totalLyt.setLayoutParams(params3);
		}else if(position==mData.size()-1){
			MarginLayoutParams params4=(MarginLayoutParams) mMyHolder.totalLyt.getLayoutParams();
			params4.topMargin=0;
			params4.bottomMargin=searchResultMode?(int) (screenWidth*0.4f):(int) (screenWidth*0.07f);
			mMyHolder.totalLyt.setLayoutParams(params4);
		}else{
			MarginLayoutParams params4=(MarginLayoutParams) mMyHolder.totalLyt.getLayoutParams();
			params4.topMargin=0;
			params4.bottomMargin=0;
			mMyHolder.totalLyt.setLayoutParams(params4);
		}

		// These tiers differ from the ones used at inflation, and they are reapplied on each bind.
		// That way the voice duration labels follow the current text level even on recycled rows.
		float fontSize6;
		if (MyApplication.appTxtSize == 1) {
			fontSize6 = screenWidth * 0.032f;
		} else if (MyApplication.appTxtSize == 2) {
			fontSize6 = screenWidth * 0.034f;
		} else if (MyApplication.appTxtSize == 3) {
			fontSize6 = screenWidth * 0.036f;
		} else {
			fontSize6 = screenWidth * 0.038f;
		}
		mMyHolder.durationTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize6);
		mMyHolder.durationTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize6);

		// An empty quote phone means the message quotes nothing. Otherwise the quoted message is
		// looked up locally, and a missing record hides the quote.
		if(mChatInfo.getQuotePhone().isEmpty()){
			mMyHolder.quoteLyt.setVisibility(View.GONE);
		}else{
			try {
				// Any exception in the quote block lands in the catch at the end and hides the
				// whole quote. That includes a malformed image or voice name and a zero image
				// dimension.
				ChatInfo quoteInfo=ChatInfoLocalHelper.getQuoteInfo(mActivity,myPhone,targetUsrPhone,mChatInfo.getQuotePhone(),mChatInfo.getQuoteId());
				if(quoteInfo==null){
					mMyHolder.quoteLyt.setVisibility(View.GONE);
				}else{
					mMyHolder.quoteLyt.setVisibility(View.VISIBLE);

					// One listener is shared by every part of the quote, so a long press anywhere
					// on it opens the same menu for the quoted message.
					QuoteLongClickListener mQuoteLongClickListener=new QuoteLongClickListener(quoteInfo,position);
					mMyHolder.quoteLyt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteName.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteTxt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteVoiceLyt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteLocationLyt.setOnLongClickListener(mQuoteLongClickListener);
					mMyHolder.quoteImgLyt.setOnLongClickListener(mQuoteLongClickListener);

					// A quoted message of type 1 is labelled with the user's own nickname. Other
					// quotes use the local remark name for the target when it is non-empty, else
					// the target's nickname.
					if(quoteInfo.getType()==1){
						mMyHolder.quoteName.setText(myNickName);
					}else{
						String localRemarkName = targetUsrInfo.getNickName();
						String usrRemarkName = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,targetUsrPhone);
						mMyHolder.quoteName.setText(usrRemarkName.isEmpty()?localRemarkName:usrRemarkName);
					}
					mMyHolder.quoteName.setOnClickListener(new OnClickNameListener(quoteInfo.getType()));
					mMyHolder.quoteName.setVisibility(View.VISIBLE);
					// A recalled quoted message shows only a fixed notice with no click action,
					// whatever its content type was.
					if(quoteInfo.getIsRecall()==1){
						mMyHolder.quoteTxt.setText("引用消息已被撤回");
						mMyHolder.quoteTxt.setTextColor(0xEE887755);
						mMyHolder.quoteTxt.setOnClickListener(null);
						mMyHolder.quoteTxt.setVisibility(View.VISIBLE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
					}else if(quoteInfo.getContentType()==4||quoteInfo.getContentType()==8
							||quoteInfo.getContentType()==13||quoteInfo.getContentType()==14
							||EmojiKeyWord.getEmojiMap().containsKey(quoteInfo.getContent())){
						String imgName=quoteInfo.getImgName();
						MarginLayoutParams params=(MarginLayoutParams) mMyHolder.quoteImgVw.getLayoutParams();
						MarginLayoutParams params2=(MarginLayoutParams) mMyHolder.quoteImgLyt.getLayoutParams();
						params2.setMargins((int)(screenWidth*0.008f), (int) (screenWidth*0.024f),(int) (screenWidth*0.03f), (int) (screenWidth*0.024f));

						int vWidth=0,vHeight=0;
						if(EmojiKeyWord.getEmojiMap().containsKey(quoteInfo.getContent())){
							// Built-in emoji quotes are shown as a square of maxChatBigEmojiL on
							// each side.
							int bigEmojiL=(int) (maxChatBigEmojiL*1.0f);
							params2.width=bigEmojiL;
							params2.height=bigEmojiL;

							params.width=bigEmojiL;
							params.height=bigEmojiL;
						}else{
							// image names end with _width_height.ext
							int num = imgName.split("_").length;
							// Width and height are the last two underscore fields of the image
							// name. A non-numeric field throws, and a zero field throws when it is
							// divided by below; either way the outer catch hides the quote.
							int imgW = Integer.parseInt(imgName.split("_")[num - 2]);
							int imgH = Integer.parseInt(imgName.split("_")[num - 1].split("\\.")[0]);
							int LongEmojiL = Math.max(imgW, imgH);
							int temp = maxChatBmpL;

							if(mChatInfo.getContentType()==8){
								temp = mActivity.maxChatVideoL;
							}
							// Request size for a background load: the longer side becomes temp and
							// the other side is scaled. With temp = 500 and an 800x600 image this
							// gives 500x375. The multiply comes before the divide, so the integer
							// result is not truncated to 0.
							vWidth=imgW>=imgH?temp:(temp * imgW / imgH);
							vHeight=imgH>=imgW?temp:(temp * imgH / imgW);

							// Display size: an image whose longer side is under the limit keeps
							// its own size. Otherwise the longer side is set to the limit,
							// maxChatEmojiL for types 13 and 14 and maxChatBmpL for the rest. With
							// a limit of 200, a 300x150 image becomes 200x100.
							if(quoteInfo.getContentType()==13||quoteInfo.getContentType()==14){
								if(maxChatEmojiL>LongEmojiL){
									params2.width=(int) (imgW*1.0f);
									params2.height=(int) (imgH*1.0f);
								}else{
									params2.width=(int) ((imgW>=imgH?maxChatEmojiL:maxChatEmojiL*imgW/imgH)*1.0f);
									params2.height=(int) ((imgH>=imgW?maxChatEmojiL:maxChatEmojiL*imgH/imgW)*1.0f);
								}
							}else if(maxChatBmpL>LongEmojiL){
								params2.width=(int) (imgW*1.0f);
								params2.height=(int) (imgH*1.0f);
							}else{
								params2.width=(int) ((imgW>=imgH?maxChatBmpL:maxChatBmpL*imgW/imgH)*1.0f);
								params2.height=(int) ((imgH>=imgW?maxChatBmpL:maxChatBmpL*imgH/imgW)*1.0f);
							}
							params.width=params2.width;
							params.height=params2.height;
						}
						mMyHolder.quoteImgVw.setLayoutParams(params);
						// For video the duration is the third field from the end of the image
						// name, before width and height.
						if(quoteInfo.getContentType()==8){
							int videoDuration;
							int num2 = imgName.split("_").length;
							videoDuration = Integer.parseInt(imgName.split("_")[num2 - 3]);
							mMyHolder.quoteVideoDuration.setVisibility(View.VISIBLE);
							mMyHolder.quoteVideoDuration.setText(VideoUtil.getVideoDurationS(videoDuration));
						}else{
							mMyHolder.quoteVideoDuration.setVisibility(View.GONE);
						}

						mMyHolder.quoteImgLyt.setLayoutParams(params2);

						if (EmojiKeyWord.getEmojiMap().containsKey(quoteInfo.getContent())){
							try {
								// The tag holds the key of the picture the view currently shows,
								// so a rebind of the same quote skips decoding unless the view was
								// emptied.
								if(!quoteInfo.getContent().equals(mMyHolder.quoteImgVw.getTag())
										||mMyHolder.quoteImgVw.getDrawable()==null){
									mMyHolder.quoteImgVw.setTag(quoteInfo.getContent());
									MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
									Bitmap quoteEmojiBmp = MyBitmapUtil.getBitmap(mActivity, (Integer) EmojiKeyWord.getEmojiMap().get(quoteInfo.getContent()));
									mMyHolder.quoteImgVw.setImageBitmap(quoteEmojiBmp);
								}
							} catch (Exception e) {}
							
						}else if(quoteInfo.getContentType()!=13&&quoteInfo.getContentType()!=14){
							// This if has no braces, so it guards only the try block that follows.
							// The load runs only when the image name changed or the view has no
							// drawable.
							if(!imgName.equals(mMyHolder.quoteImgVw.getTag())
									||mMyHolder.quoteImgVw.getDrawable()==null)
							try {
								// The tag is set before any async load starts, so a load that
								// finishes after the row was rebound can be told apart from the
								// current one.
								mMyHolder.quoteImgVw.setTag(imgName);
								
								MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
								// Lookup order: memory cache, then the local file with the
								// ".chatImg" prefix, then a background download sized to vWidth by
								// vHeight.
								Bitmap quoteChatBmp0=mActivity.getMyChatImageCache().getImageFromCache(imgName);
								if(quoteChatBmp0!=null){
									quoteChatBmp0=DrawSubtitle.getRoundedRectangleWithEdge(quoteChatBmp0, false, screenWidth);
									mMyHolder.quoteImgVw.setImageBitmap(quoteChatBmp0);
								}else{
									Bitmap quoteChatBmp=HandleLocalBitmap.readImgFile(mActivity, ".chatImg"+imgName);
									if(quoteChatBmp!=null){
										quoteChatBmp=DrawSubtitle.getRoundedRectangleWithEdge(quoteChatBmp, true, screenWidth);
										mMyHolder.quoteImgVw.setImageBitmap(quoteChatBmp);
									}else{
										MyChatImgHandler mImgHandler=new MyChatImgHandler(mMyHolder.quoteImgVw,ChatMsgAdapter.this,quoteInfo);
										new Thread(new ChatImgRunnable(mImgHandler,quoteInfo,mMyHolder.quoteImgVw,ChatMsgAdapter.this,vWidth,vHeight)).start();
									}
								}
							} catch (Exception e) {}
						}else if(!imgName.equals(mMyHolder.quoteImgVw.getTag())
								||mMyHolder.quoteImgVw.getDrawable()==null){
							MyBitmapUtil.setImageViewNull(mMyHolder.quoteImgVw);
							mMyHolder.quoteImgVw.setTag(imgName);
							File gifFile=GetDataFromServer.checkEmojiFile(mActivity,imgName);
							if(gifFile.exists()){
								setEmoji(mMyHolder.quoteImgVw,imgName,quoteInfo.getContentType(),false);
							}else{
								// Without a stored image URL the emoji address is the base URL
								// plus the image name without its first character.
								String url;
								if(quoteInfo.getImgUrl().isEmpty()){
									url="https://chatemoji.example/"
											+imgName.substring(1, imgName.length());
								}else{
									url=quoteInfo.getImgUrl();
								}
								EmojiHandler mImgHandler=new EmojiHandler(ChatMsgAdapter.this,mMyHolder.quoteImgVw,imgName,quoteInfo.getContentType());
								new Thread(new GetEmojiRunnable(imgName,url,quoteInfo.getContentType(),ChatMsgAdapter.this,mImgHandler)).start();
							}
						}
						// Blur previews are fetched only when neither the blur cache nor the local
						// image or video file has the picture. Images are keyed by image URL and
						// image name; videos by image URL and video URL.
						if(quoteInfo.getContentType()==4
								&&!mActivity.getMyChatBlurImageCache().isImageExistsInCache(quoteInfo.getImgUrl())
								&&!HandleLocalBitmap.localChatImgExists(mActivity, quoteInfo.getImgName())){
							new Thread(new GetBlurRunnable(ChatMsgAdapter.this,quoteInfo,mMyHolder.quoteImgVw)).start();
						}else if(quoteInfo.getContentType()==8
								&&!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(quoteInfo.getImgUrl())
								&&!HandleLocalBitmap.localChatVideoExists(mActivity, quoteInfo.getVideoUrl())){
							new Thread(new GetBlurRunnable(ChatMsgAdapter.this,quoteInfo,mMyHolder.quoteImgVw)).start();
						}

						mMyHolder.quoteImgLyt.setOnClickListener(new QuoteImgListener(mMyHolder.quoteImgVw,quoteInfo));
						mMyHolder.quoteImgLyt.setVisibility(View.VISIBLE);
						mMyHolder.quoteTxt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);

					}else if(quoteInfo.getContentType()==5){
						mMyHolder.quoteLocationDesc.setText(quoteInfo.getLocationDesc());
						mMyHolder.quoteLocationAdress.setText(quoteInfo.getLocationAddr());
						mMyHolder.quoteLocationLyt.setVisibility(View.VISIBLE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteTxt.setVisibility(View.GONE);
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setOnClickListener(new LocationListener(quoteInfo));
					}else if(quoteInfo.getContentType()==6){
						// Voice names end with _seconds.ext; the seconds field sets both the label
						// and its indent.
						int duration;
						String file_name=quoteInfo.getImgName();
						String[] names=file_name.split("_");
						String time=names[names.length-1];
						duration=Integer.parseInt(time.split("\\.")[0]);
						// The indent grows with duration. With screenWidth 1080 and 30 s it is
						// 21.6 + 108*30/60 = 75.6, cast to 75 px.
						mMyHolder.quoteVoiceDurationTxt.setPadding((int)(screenWidth*0.02f+screenWidth*0.1f*duration/60.0f), 0, 0, 0);
						mMyHolder.quoteVoiceDurationTxt.setText(String.valueOf(duration)+"″");
						mMyHolder.quoteVoiceLyt.setVisibility(View.VISIBLE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteTxt.setVisibility(View.GONE);

						mMyHolder.quoteVoiceLyt.setOnClickListener(new VoiceContentClickListener(quoteInfo,duration));
						if(mActivity.getPlayingMsgVoiceName()==quoteInfo.getImgName()){
							// The quote voice layout's tag stores the wave animator, so the
							// animation starts once per row while playing and is not restarted on
							// every bind.
							if(mMyHolder.quoteVoiceLyt.getTag()==null){
                            	mMyHolder.quoteVoiceLyt.setTag(showWaveAnim(mMyHolder.quoteWave1,mMyHolder.quoteWave2,mMyHolder.quoteWave3,duration));
                            }
                            int posMilli=mActivity.getPlayingPosition();
                            // Remaining seconds, never below 1. With 30 s and 12400 ms played,
                            // round(17.6) = 18.
                            int curSeconds=Math.round(duration-posMilli/1000f);
                            curSeconds=Math.max(curSeconds, 1);
                            mMyHolder.quoteVoiceDurationTxt.setText(String.valueOf(curSeconds)+"″");
						}else{
                            // When this voice is not playing, a leftover animator from an earlier
                            // bind is ended. The bars are reset to their rest heights and the tag
                            // is cleared, so a later play starts a fresh animation.
                            Object tag = mMyHolder.quoteVoiceLyt.getTag();
                            if(tag!=null){
                            	ValueAnimator playAnim=(ValueAnimator) tag;
                            	if(playAnim.isRunning()) playAnim.end();
                            	MarginLayoutParams params8=(MarginLayoutParams) mMyHolder.quoteWave1.getLayoutParams();
                				params8.height=waveH1;
                				mMyHolder.quoteWave1.setLayoutParams(params8);
                				MarginLayoutParams params9=(MarginLayoutParams) mMyHolder.quoteWave2.getLayoutParams();
                				params9.height=waveH2;
                				mMyHolder.quoteWave2.setLayoutParams(params9);
                				MarginLayoutParams params10=(MarginLayoutParams) mMyHolder.quoteWave3.getLayoutParams();
                				params10.height=waveH1;
                				mMyHolder.quoteWave3.setLayoutParams(params10);
                            	mMyHolder.quoteVoiceLyt.setTag(null);
                            }

						}


					}else if(quoteInfo.getContentType()==1){
						mMyHolder.quoteVoiceLyt.setVisibility(View.GONE);
						mMyHolder.quoteLocationLyt.setVisibility(View.GONE);
						mMyHolder.quoteImgLyt.setVisibility(View.GONE);
						mMyHolder.quoteTxt.setVisibility(View.VISIBLE);
						mMyHolder.quoteTxt.setText(quoteInfo.getContent());
						mMyHolder.quoteTxt.setTextColor(0xFF888888);
						// Clicking quoted text acts on the current message's quote phone and id,
						// not on the fields of the loaded quote record.
						mMyHolder.quoteTxt.setOnClickListener(new QuoteListener(mChatInfo.getQuotePhone(),mChatInfo.getQuoteId()));
					}else{
						// Quoted content types not handled above hide the whole quote and do not
						// leave it half filled.
						mMyHolder.quoteLyt.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				mMyHolder.quoteLyt.setVisibility(View.GONE);
			}
		}

		float fontSize1;
		if (MyApplication.appTxtSize == 1) {
			fontSize1 = screenWidth * 0.035f;
		} else if (MyApplication.appTxtSize == 2) {
			fontSize1 = screenWidth * 0.04f;
		} else if (MyApplication.appTxtSize == 3) {
			fontSize1 = screenWidth * 0.045f;
		} else {
			fontSize1 = screenWidth * 0.05f;
		}
		float fontSize10;
		if (MyApplication.appTxtSize == 1) {
			fontSize10 = screenWidth * 0.031f;
		} else if (MyApplication.appTxtSize == 2) {
			fontSize10 = screenWidth * 0.034f;
		} else if (MyApplication.appTxtSize == 3) {
			fontSize10 = screenWidth * 0.038f;
		} else {
			fontSize10 = screenWidth * 0.040f;
		}

		if(mChatInfo.getType()==1){

				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
				mMyHolder.contentTxt.setTextColor(Color.BLACK);
				// The conversation's custom typeface is used when the activity has one; otherwise
				// the default normal style is set back.
				if(mActivity.getChatTypeface()!=null){
					mMyHolder.contentTxt.setTypeface(mActivity.getChatTypeface(), Typeface.NORMAL);
				}else{
					mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				mMyHolder.contentTxt.setPadding(innerLytPPLR0,innerLytPPT,innerLytPPLR2,innerLytPPB);
		}else{


			// Content types 7 and 9 show a bold placeholder in a muted color and at the smaller
			// fontSize10. Every other type resets color, size and typeface, since a recycled row
			// may still carry the placeholder style.
			if(mChatInfo.getContentType()==7||mChatInfo.getContentType()==9){
				int burnMsgPadding=(int) (screenWidth * 0.0f);
				mMyHolder.contentTxt.setTextColor(0xEE887755);
				mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize10);
				mMyHolder.contentTxt.setPadding(innerLytPPLR0, innerLytPPT+burnMsgPadding, innerLytPPLR2, innerLytPPB+burnMsgPadding);
			}else{
				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize1);
				mMyHolder.contentTxt.setTextColor(Color.BLACK);
				if(mActivity.getChatTypeface()!=null){
					mMyHolder.contentTxt.setTypeface(mActivity.getChatTypeface(), Typeface.NORMAL);
				}else{
					mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				}
				mMyHolder.contentTxt.setPadding(innerLytPPLR0, innerLytPPT, innerLytPPLR2, innerLytPPB);
			}
		}


		int type=mChatInfo.getType();

		// For the conversation whose target number equals this constant, incoming text other than
		// the "..." placeholder gets a speak button. The button appears only while the text
		// prepared for speech is at most 1000 characters.
		if(targetUsrPhone.equals("00000311388")&&type==0&&mChatInfo.getContentType()==1&&!("...").equals(mChatInfo.getContent())){
			String str=StringUtil.getStrBeforeCreateVoice(mChatInfo.getContent());
			if(str.length()<=1000){
				mMyHolder.aiVoiceLyt.setVisibility(View.VISIBLE);
				mMyHolder.aiVoiceLyt.setOnClickListener(new AiVoiceSpeakListener(mChatInfo));
			}else{
				mMyHolder.aiVoiceLyt.setVisibility(View.GONE);
			}
		}else{
			mMyHolder.aiVoiceLyt.setVisibility(View.GONE);
		}

		// Avatar listeners are rebuilt on every bind with the row's side, because a recycled row
		// may have switched sides.
		mMyHolder.iconImageVw.setOnClickListener(new OnClickIconListener(type));
		mMyHolder.iconImageVw.setOnLongClickListener(new OnLongClickIconListener(type));
		if(type==1){
			if(icon1!=null){
				// The avatar drawable is rebuilt only for a newly laid out row or an empty view. A
				// recycled row on the same side keeps the drawable it already has.
				if(!viewAvailable||mMyHolder.iconImageVw.getDrawable()==null)
					mMyHolder.iconImageVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(icon1, mActivity));
			}else{
				mMyHolder.iconImageVw.setImageDrawable(null);
			}
			// Outgoing status: 1 hides the indicator. 0 is still pending and decided by elapsed
			// time below. Any other value shows the failed icon with a retry click.
			switch(mChatInfo.getStatus()){
				case 1:
					try {
						mMyHolder.leftStatusImageVw.clearAnimation();
						setVisibility(mMyHolder.leftStatusImageVw,View.INVISIBLE);
					} catch (Exception e) {}
					break;
				case 0:
					try {
						long threshold=1000;
						// The message time is a yyyyMMddHHmmss number. If it does not parse, the
						// catch shows the sending spinner.
						Date sendDate=new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(String.valueOf(mChatInfo.getTime()));
						long sendTs=sendDate.getTime();
						long nowTs=new Date().getTime();
						// A pending message counts as failed once it is older than its gap: 60 s
						// for content types 4, 8 and 16, and 5 s for everything else.
						int sendTimeGap=5000;
						if(mChatInfo.getContentType()==5){
							sendTimeGap=5000;
						}else if(mChatInfo.getContentType()==4){
							sendTimeGap=60000;
						}else if(mChatInfo.getContentType()==1){
							sendTimeGap=5000;
						}else if(mChatInfo.getContentType()==8){
							sendTimeGap=60000;
						}else if(mChatInfo.getContentType()==16){
							sendTimeGap=60000;
						}
						// short messages stay without a status icon during their first second
						boolean short_send_type = mChatInfo.getContentType()==1||mChatInfo.getContentType()==5||mChatInfo.getContentType()==13||mChatInfo.getContentType()==14;
						// Types 1, 5, 13 and 14 that are under 1000 ms old show no indicator at
						// all. Other types, or older messages, show either the spinner or the
						// failed icon.
						if(!short_send_type||(nowTs-sendTs)>=threshold){
							if(nowTs-sendTs>sendTimeGap){
								setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
								mMyHolder.leftStatusImageVw.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_send_failded, mActivity));
								mMyHolder.leftStatusImageVw.clearAnimation();
								// Only the failed state gets a retry click; the spinner state
								// clears the listener so a recycled row cannot retry a message
								// that is still sending.
								mMyHolder.leftStatusImageVw.setOnClickListener(new SendFailedListener(position));
								mMyHolder.leftStatusImageVw.setAlpha(0.6f);
							}else{
								setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
								mMyHolder.leftStatusImageVw.setImageResource(R.drawable.chat_sending);
								mMyHolder.leftStatusImageVw.startAnimation(animRotate);
								mMyHolder.leftStatusImageVw.setOnClickListener(null);
								mMyHolder.leftStatusImageVw.setAlpha(1f);
							}
						}else{
							setVisibility(mMyHolder.leftStatusImageVw,View.INVISIBLE);
							mMyHolder.leftStatusImageVw.clearAnimation();
						}
					} catch (Exception e) {
						setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
						mMyHolder.leftStatusImageVw.setImageResource(R.drawable.chat_sending);
						mMyHolder.leftStatusImageVw.startAnimation(animRotate);
						mMyHolder.leftStatusImageVw.setOnClickListener(null);
						mMyHolder.leftStatusImageVw.setAlpha(1f);
					}

					break;
				default:
					setVisibility(mMyHolder.leftStatusImageVw,View.VISIBLE);
					mMyHolder.leftStatusImageVw.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_send_failded, mActivity));
					mMyHolder.leftStatusImageVw.clearAnimation();
					mMyHolder.leftStatusImageVw.setOnClickListener(new SendFailedListener(position));
					mMyHolder.leftStatusImageVw.setAlpha(0.6f);
			}
			// An outgoing row shows the flag for content types 2 and 3 only after the message
			// reached status 1. An incoming row shows it without a status check.
			if(mChatInfo.getContentType()==2&&mChatInfo.getStatus()==1){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪消息");
			}else if(mChatInfo.getContentType()==3&&mChatInfo.getStatus()==1){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪回复");
			}else{
				setVisibility(mMyHolder.msgFlag, View.GONE);
			}
		}else{
			mMyHolder.leftStatusImageVw.clearAnimation();
			setVisibility(mMyHolder.leftStatusImageVw,View.GONE);
			if(icon0!=null){
				if(!viewAvailable||mMyHolder.iconImageVw.getDrawable()==null)
					mMyHolder.iconImageVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(icon0, mActivity));
			}else{
				mMyHolder.iconImageVw.setImageDrawable(null);
			}
			if(mChatInfo.getContentType()==2){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪消息");
			}else if(mChatInfo.getContentType()==3){
				setVisibility(mMyHolder.msgFlag, View.VISIBLE);
				mMyHolder.msgFlag.setText("搭讪回复");
			}else{
				setVisibility(mMyHolder.msgFlag, View.GONE);
			}
		}

		// Only an incoming type 2 flag is clickable; every other row clears the listener left by a
		// previous bind.
		if(type==0&&mChatInfo.getContentType()==2){
			mMyHolder.msgFlag.setOnClickListener(mOnShowHintListener);
		}else{
			mMyHolder.msgFlag.setOnClickListener(null);
		}

        if(mChatInfo.getIsShowTime()){
        	mMyHolder.timeTxt.setText(MyDateUtil.transferTimeFormate1(String.valueOf(mChatInfo.getTime()),today,true,true));
        	if(mMyHolder.timeTxt.getVisibility()!=View.VISIBLE)
        	mMyHolder.timeTxt.setVisibility(View.VISIBLE);
        }else{
        	if(mMyHolder.timeTxt.getVisibility()!=View.GONE)
        	mMyHolder.timeTxt.setVisibility(View.GONE);
        }

        // A recalled message hides its content and shows a hint with a delete button. The image
        // tag is cleared so the next reuse of this row reloads its picture.
        if(mChatInfo.getIsRecall()==1){
        	if(mMyHolder.videoDuration.getVisibility()==View.VISIBLE)
        		mMyHolder.videoDuration.setVisibility(View.GONE);
        	if(mMyHolder.hintLyt.getVisibility()!=View.VISIBLE)
        	mMyHolder.hintLyt.setVisibility(View.VISIBLE);

        	mMyHolder.deleteRecallBtn.setOnClickListener(new DeleteRecallMsgListener(mChatInfo));
        	if(type==1){
        		mMyHolder.hintTxt.setText(R.string.you_recall_a_msg);
        		long curTime=System.currentTimeMillis();
        		long recall_bg_ts=mChatInfo.getRecallTs();
        		long diffTs=curTime-recall_bg_ts;
                // Re-edit is offered only for the sender's own recalled text-like messages,
                // content types 1, 2 and 3. The recall must have happened less than 120 s ago and
                // after the recall time, and search result mode must be off. A zero recall time
                // never qualifies.
                if(recall_bg_ts>0&&diffTs>0&&diffTs<120*1000&&!searchResultMode
                		&&(mChatInfo.getContentType()==1||mChatInfo.getContentType()==2||mChatInfo.getContentType()==3)){
                	if(mMyHolder.reeditTxt.getVisibility()!=View.VISIBLE)
                	mMyHolder.reeditTxt.setVisibility(View.VISIBLE);
                	mMyHolder.reeditTxt.setOnClickListener(new ReEditMsgListener(mChatInfo));
                }else{
                	if(mMyHolder.reeditTxt.getVisibility()!=View.GONE)
                	mMyHolder.reeditTxt.setVisibility(View.GONE);
                }
        	}else{
        		mMyHolder.hintTxt.setText(R.string.the_other_recall_a_msg);
        		if(mMyHolder.reeditTxt.getVisibility()!=View.GONE)
                mMyHolder.reeditTxt.setVisibility(View.GONE);
        	}

        	if(mMyHolder.contentLyt.getVisibility()!=View.GONE)
        	mMyHolder.contentLyt.setVisibility(View.GONE);
        	mMyHolder.chatImgContainer.setVisibility(View.GONE);
        	mMyHolder.chatImgVw.setTag("");
        }else{
        	// Image-like content uses the picture container and hides the text, location and file
        	// parts left from any earlier bind.
        	if(mChatInfo.getContentType()==4||mChatInfo.getContentType()==8
        			||mChatInfo.getContentType()==13||mChatInfo.getContentType()==14
        			||EmojiKeyWord.getEmojiMap().containsKey(mChatInfo.getContent())){
    			mMyHolder.chatImgContainer.setVisibility(View.VISIBLE);
        		String imgName = mChatInfo.getImgName();
        		// The video duration is the third field from the end of the image name. This parse
        		// is outside any try, so a malformed name throws out of getMsgItem.
        		if(mChatInfo.getContentType()==8){
                	int videoDuration;
					int num = imgName.split("_").length;
					videoDuration = Integer.parseInt(imgName.split("_")[num - 3]);
                	mMyHolder.videoDuration.setVisibility(View.VISIBLE);
                	mMyHolder.videoPlay.setVisibility(View.INVISIBLE);
                	mMyHolder.videoDuration.setText(VideoUtil.getVideoDurationS(videoDuration));
                }else{
                	mMyHolder.videoPlay.setVisibility(View.INVISIBLE);
                	mMyHolder.videoDuration.setVisibility(View.GONE);
                }

        		mMyHolder.contentTxtLyt.setVisibility(View.GONE);
        		mMyHolder.locationLyt.setVisibility(View.GONE);
        		mMyHolder.fileLyt.setVisibility(View.GONE);
        		MarginLayoutParams params=(MarginLayoutParams) mMyHolder.chatImgVw.getLayoutParams();
        		
        		if (EmojiKeyWord.getEmojiMap().containsKey(mChatInfo.getContent())){
					try {
						mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
						if (!mChatInfo.getContent().equals(mMyHolder.chatImgVw.getTag())
								||mMyHolder.chatImgVw.getDrawable()==null){
							mMyHolder.chatImgVw.setTag(mChatInfo.getContent());
							MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
							Bitmap quoteEmojiBmp = MyBitmapUtil.getBitmap(mActivity, (Integer) EmojiKeyWord.getEmojiMap().get(mChatInfo.getContent()));
							mMyHolder.chatImgVw.setImageBitmap(quoteEmojiBmp);
							// The built-in emoji is scaled so its longer side equals
							// maxChatBigEmojiL. A 120x80 bitmap with a limit of 300 becomes
							// 300x200.
							int vWidth0=quoteEmojiBmp.getWidth();
							int vHeight0=quoteEmojiBmp.getHeight();
							if(vWidth0>vHeight0){
								params.width=maxChatBigEmojiL;
								params.height=(maxChatBigEmojiL*vHeight0/vWidth0);
							}else{
								params.width=(maxChatBigEmojiL*vWidth0/vHeight0);
								params.height=maxChatBigEmojiL;
							}
							mMyHolder.chatImgVw.setLayoutParams(params);
						}
						mMyHolder.chatImgVw.setOnClickListener(null);
					} catch (Exception e) {}
    			}else if(mChatInfo.getContentType()!=13&&mChatInfo.getContentType()!=14){
    				if(mChatInfo.getContentType()==4){
    					// keep the map of visible image views keyed by image name plus message number
						String oldNumTag=String.valueOf(mMyHolder.chatImgVw.getTag(R.id.chat_img_tag));
						String oldTag=String.valueOf(mMyHolder.chatImgVw.getTag());
						// The recycled view's previous image name plus message number is removed
						// first. The map then keeps only views that currently show that image,
						// keyed by image name plus message number.
						if(!oldTag.isEmpty()&&!oldNumTag.isEmpty()) visibleImgVwHashMap.remove(oldTag+oldNumTag);
						mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,String.valueOf(mChatInfo.getNum()));
						visibleImgVwHashMap.put(imgName+String.valueOf(mChatInfo.getNum()),mMyHolder.chatImgVw);
					}else{
	    				mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
	    			}
	    			// The image is reloaded only when the name differs from the view's tag or the
	    			// view is empty. Matching rows keep their bitmap and size.
	    			if(!imgName.equals(mMyHolder.chatImgVw.getTag())
	    					||mMyHolder.chatImgVw.getDrawable()==null)
					try {
						int num = imgName.split("_").length;
						int imgW = Integer.parseInt(imgName.split("_")[num - 2]);
						int imgH = Integer.parseInt(imgName.split("_")[num - 1].split("\\.")[0]);
						int temp = maxChatBmpL;
						if(mChatInfo.getContentType()==8){
							temp = mActivity.maxChatVideoL;
						}
						// The longer side becomes maxChatBmpL, or maxChatVideoL for video, and the
						// other side is scaled. A zero dimension throws, and the catch skips the
						// load.
						int vWidth=imgW>=imgH?temp:(temp * imgW / imgH);
						int vHeight=imgH>=imgW?temp:(temp * imgH / imgW);
						params.width=vWidth;
						params.height=vHeight;
						mMyHolder.chatImgVw.setLayoutParams(params);

						MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
						mMyHolder.chatImgVw.setTag(imgName);
						Bitmap chatBmp0=mActivity.getMyChatImageCache().getImageFromCache(imgName);
						if(chatBmp0!=null){
							chatBmp0=DrawSubtitle.getRoundedRectangleWithEdge(chatBmp0, false, screenWidth);
							mMyHolder.chatImgVw.setImageBitmap(chatBmp0);
						}else{
							Bitmap chatBmp=HandleLocalBitmap.readImgFile(mActivity, ".chatImg"+imgName);
							if(chatBmp!=null){
								chatBmp=DrawSubtitle.getRoundedRectangleWithEdge(chatBmp, false, screenWidth);
								mMyHolder.chatImgVw.setImageBitmap(chatBmp);
							}else{
								MyChatImgHandler mImgHandler=new MyChatImgHandler(mMyHolder.chatImgVw,ChatMsgAdapter.this,mChatInfo);
								new Thread(new ChatImgRunnable(mImgHandler,mChatInfo,mMyHolder.chatImgVw,ChatMsgAdapter.this,vWidth,vHeight)).start();
							}
						}
					} catch (Exception e) {}
	    			// The click listener gets the layout params object, so it sees the size set
	    			// above.
	    			mMyHolder.chatImgVw.setOnClickListener(new ChatImgListener(mMyHolder.chatImgVw,mChatInfo,params));
    			}else{
        			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
        			if(!imgName.equals(mMyHolder.chatImgVw.getTag())
        					||mMyHolder.chatImgVw.getDrawable()==null){
	    				try {
	    					int num = imgName.split("_").length;
	    					int vWidth = Integer.parseInt(imgName.split("_")[num - 2]);
							int vHeight = Integer.parseInt(imgName.split("_")[num - 1].split("\\.")[0]);
	    					int LongEmojiL = Math.max(vWidth, vHeight);
	    					// Emoji under maxChatEmojiL on their longer side keep their own size;
	    					// larger ones are scaled so the longer side equals the limit.
	    					if(maxChatEmojiL>LongEmojiL){
	    						params.width=vWidth;
	    						params.height=vHeight;
	    					}else{
								params.width=vWidth>vHeight?maxChatEmojiL:(maxChatEmojiL*vWidth/vHeight);
								params.height=vWidth<vHeight?maxChatEmojiL:(maxChatEmojiL*vHeight/vWidth);
	    					}
	    					mMyHolder.chatImgVw.setLayoutParams(params);
	    				} catch (Exception e) {}
	    				MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
	    				mMyHolder.chatImgVw.setTag(imgName);
	    				File emojiFile=GetDataFromServer.checkEmojiFile(mActivity, imgName);
	    				if(emojiFile.exists()){
	    					setEmoji(mMyHolder.chatImgVw, imgName,mChatInfo.getContentType(),false);
	    				}else{
							// Without a stored image URL the emoji address is the base URL plus
							// the image name without its first character.
							String url=mChatInfo.getImgUrl().isEmpty()?
									"https://chatemoji.example/"
									+imgName.substring(1, imgName.length()):mChatInfo.getImgUrl();
	    					EmojiHandler mImgHandler=new EmojiHandler(ChatMsgAdapter.this,mMyHolder.chatImgVw,imgName,mChatInfo.getContentType());
							new Thread(new GetEmojiRunnable(imgName,url,mChatInfo.getContentType(),ChatMsgAdapter.this,mImgHandler)).start();
	    				}
        			}
	        		mMyHolder.chatImgVw.setOnClickListener(new ChatImgListener(mMyHolder.chatImgVw,mChatInfo,params));
        		}
        		mMyHolder.contentTxt.setText("");
        		mMyHolder.contentTxt.setVisibility(View.GONE);
        		// Voice label tags are cleared because they hold the voice file name of the row
        		// that shows it. A recycled row must not keep the previous voice name.
        		mMyHolder.durationTxt1.setTag("");
        		mMyHolder.durationTxt2.setTag("");
        		mMyHolder.voicePlayFlag.setVisibility(View.GONE);
        		mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
        		mMyHolder.voiceContentTxt.setVisibility(View.GONE);
        		mMyHolder.burnFlag.setVisibility(View.GONE);
        		mMyHolder.shareLyt.setVisibility(View.GONE);
        		// Blur previews are fetched only for messages with status 1 whose picture is
        		// neither cached nor stored locally.
        		if(mChatInfo.getStatus()==1){
        			if(mChatInfo.getContentType()==4
        					&&!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
        					&&!HandleLocalBitmap.localChatImgExists(mActivity, mChatInfo.getImgName())){
        				new Thread(new GetBlurRunnable(ChatMsgAdapter.this,mChatInfo,mMyHolder.chatImgVw)).start();
        			}else if(mChatInfo.getContentType()==8
        					&&!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
        					&&!HandleLocalBitmap.localChatVideoExists(mActivity, mChatInfo.getVideoUrl())){
        				new Thread(new GetBlurRunnable(ChatMsgAdapter.this,mChatInfo,mMyHolder.chatImgVw)).start();
        			}
        		}

    		}else if(mChatInfo.getContentType()==5){
    			mMyHolder.fileLyt.setVisibility(View.GONE);
    			mMyHolder.videoDuration.setVisibility(View.GONE);
    			mMyHolder.burnFlag.setVisibility(View.GONE);
    			if(mChatInfo.getType()==1){
    				mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_right);
    			}else{
    				mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_left);
    			}
    			mMyHolder.locationLyt.setVisibility(View.VISIBLE);
    			mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    			mMyHolder.chatImgContainer.setVisibility(View.GONE);
    			mMyHolder.shareLyt.setVisibility(View.GONE);
    			// Location rows empty the image view and clear both tags, so a later image bind on
    			// this row cannot match a stale name and skip its load.
    			MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    			mMyHolder.chatImgVw.setTag("");
    			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    			mMyHolder.locationDesc.setText(mChatInfo.getLocationDesc());
    			mMyHolder.locationAddr.setText(mChatInfo.getLocationAddr());
    			mMyHolder.locationLyt.setOnClickListener(new LocationListener(mChatInfo));
    			mMyHolder.contentTxt.setText("");
    			mMyHolder.contentTxt.setVisibility(View.GONE);
    			mMyHolder.durationTxt1.setTag("");
    			mMyHolder.durationTxt2.setTag("");
    			mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    			mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    			mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    		}else if(mChatInfo.getContentType()==6){
    			mMyHolder.fileLyt.setVisibility(View.GONE);
    			mMyHolder.videoDuration.setVisibility(View.GONE);
    			mMyHolder.burnFlag.setVisibility(View.GONE);
    			// A transcription is shown only when its name is both in the shown list and
    			// present in the text map.
    			if(showVoiceTxtList.contains(mChatInfo.getImgName())&&voiceTxtMap.containsKey(mChatInfo.getImgName())){
    				String voiceContent=voiceTxtMap.get(mChatInfo.getImgName());
    				mMyHolder.voiceContentTxt.setVisibility(View.VISIBLE);
    				mMyHolder.voiceContentTxt.setOnLongClickListener(new VoiceContentTxtLongListener(mChatInfo,voiceContent));
    				mMyHolder.voiceContentTxt.setText(voiceContent);
    				mMyHolder.voiceContentTxt.setOnClickListener(new TxtContentClickListener(voiceContent));
    			}else{
    				mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    			}
    			mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
    			mMyHolder.chatImgContainer.setVisibility(View.GONE);
    			mMyHolder.shareLyt.setVisibility(View.GONE);
    			MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    			mMyHolder.chatImgVw.setTag("");
    			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    			mMyHolder.locationLyt.setVisibility(View.GONE);
    			mMyHolder.contentTxt.setText("");
    			mMyHolder.contentTxt.setVisibility(View.GONE);
    			mMyHolder.waveLyt.setVisibility(View.VISIBLE);
    			try {
    				// voice file names end with _seconds.ext
    				String[] names=mChatInfo.getImgName().split("_");
    				int duration=Integer.parseInt(names[names.length-1].split("\\.")[0]);
    				// The duration label margin grows with length. With screenWidth 1080 and 30 s
    				// it is 10 + 135 = 145 px, and 60 s gives 10 + 270 = 280 px.
    				int durationPW=(int)(screenWidth*0.01f)+(int)(screenWidth*0.25f*duration/60.0f);
    				if(type==1){
    					mMyHolder.durationTxt2.setText(String.valueOf(duration)+"″");
    					MarginLayoutParams durationTxt2Params=(MarginLayoutParams) mMyHolder.durationTxt2.getLayoutParams();
    					durationTxt2Params.width=(int)(screenWidth*0.1f);
    					durationTxt2Params.setMargins(durationPW,0,0,0);
    					mMyHolder.durationTxt2.setLayoutParams(durationTxt2Params);
    					mMyHolder.durationTxt2.setTag(mChatInfo.getImgName());
    					mMyHolder.durationTxt1.setTag("");
    					VoiceContentClickListener mVoiceContentClickListener=new VoiceContentClickListener(mChatInfo,duration);
    					mMyHolder.contentTxt.setOnClickListener(mVoiceContentClickListener);
    					mMyHolder.contentTxtLyt.setOnClickListener(mVoiceContentClickListener);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					// The side voice flag is shown only when the voice mode is 2; otherwise
    					// both flags stay hidden.
    					if(AudioUtils.getVoiceMode(mActivity)==2){
    						mMyHolder.voiceFlag1.setVisibility(View.GONE);
    						mMyHolder.voiceFlag2.setVisibility(View.VISIBLE);
    					}else{
    						mMyHolder.voiceFlag1.setVisibility(View.GONE);
    						mMyHolder.voiceFlag2.setVisibility(View.GONE);
    					}
    				}else{
    					// An unplayed incoming voice shows the unplayed dot and the
    					// convert-to-text button. Once it has been played, both are hidden.
    					if(mChatInfo.getVoicePlayed()){
    						mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					}else{
    						mMyHolder.voicePlayFlag.setVisibility(View.VISIBLE);
    						mMyHolder.voiceToTxtBtnContainer.setVisibility(View.VISIBLE);
    						mMyHolder.voiceToTxtBtnContainer.setOnClickListener(new VoiceToTxtBtnListener(mChatInfo));
    					}
    					mMyHolder.durationTxt1.setText(String.valueOf(duration)+"″");
    					MarginLayoutParams durationTxt1Params=(MarginLayoutParams) mMyHolder.durationTxt1.getLayoutParams();
    					durationTxt1Params.width=(int)(screenWidth*0.1f);
    					durationTxt1Params.setMargins((int)(screenWidth*0.018f),0,durationPW,0);
    					mMyHolder.durationTxt1.setLayoutParams(durationTxt1Params);
    					mMyHolder.durationTxt1.setTag(mChatInfo.getImgName());
    					mMyHolder.durationTxt2.setTag("");
    					VoiceContentClickListener mVoiceContentClickListener=new VoiceContentClickListener(mChatInfo,duration);
    					mMyHolder.contentTxt.setOnClickListener(mVoiceContentClickListener);
    					mMyHolder.contentTxtLyt.setOnClickListener(mVoiceContentClickListener);
    					if(AudioUtils.getVoiceMode(mActivity)==2){
    						mMyHolder.voiceFlag1.setVisibility(View.VISIBLE);
    						mMyHolder.voiceFlag2.setVisibility(View.GONE);
    					}else{
    						mMyHolder.voiceFlag1.setVisibility(View.GONE);
    						mMyHolder.voiceFlag2.setVisibility(View.GONE);
    					}
    				}
    				// The wave layout's tag holds the running animator for this row. The duration
    				// label counts down from the playback position and never shows less than 1.
    				if(mActivity.getPlayingMsgVoiceName()==mChatInfo.getImgName()){
    					if(mMyHolder.waveLyt.getTag()==null){
    						mMyHolder.waveLyt.setTag(showWaveAnim(mMyHolder.wave1,mMyHolder.wave2,mMyHolder.wave3,duration));
    					}
    					int curSeconds=Math.round(duration-mActivity.getPlayingPosition()/1000f);
    					curSeconds=Math.max(curSeconds, 1);
    					if(type==1){
    						mMyHolder.durationTxt2.setText(String.valueOf(curSeconds)+"″");
    					}else{
    						mMyHolder.durationTxt1.setText(String.valueOf(curSeconds)+"″");
    					}
    				}else{
    					// A row that is not playing ends any leftover animator, restores the bar
    					// heights and clears the tag. Otherwise a recycled row would keep
    					// animating.
    					Object tag=mMyHolder.waveLyt.getTag();
    					if(tag!=null){
    						ValueAnimator playAnim=(ValueAnimator) tag;
    						if(playAnim.isRunning()) playAnim.end();
    						MarginLayoutParams params8=(MarginLayoutParams) mMyHolder.wave1.getLayoutParams();
    						params8.height=waveH1;
    						mMyHolder.wave1.setLayoutParams(params8);
    						MarginLayoutParams params9=(MarginLayoutParams) mMyHolder.wave2.getLayoutParams();
    						params9.height=waveH2;
    						mMyHolder.wave2.setLayoutParams(params9);
    						MarginLayoutParams params10=(MarginLayoutParams) mMyHolder.wave3.getLayoutParams();
    						params10.height=waveH1;
    						mMyHolder.wave3.setLayoutParams(params10);
    						mMyHolder.waveLyt.setTag(null);
    					}
    				}
    			} catch (Exception e) {}
    		}else if(mChatInfo.getContentType()!=7&&mChatInfo.getContentType()!=9){
    			// Content types 10, 11, 12 and 15 are share cards. Type 16 is a file, 17 a web
    			// link, and the remaining types are plain text.
    			if(mChatInfo.getContentType()!=10&&mChatInfo.getContentType()!=11&&mChatInfo.getContentType()!=12
    					&&mChatInfo.getContentType()!=15){
    				if(mChatInfo.getContentType()==16){
    					String fileType=MyFileUtil.getFileExtension(mChatInfo.getImgName());
    					MyFileUtil.setFileIcon(mMyHolder.fileImg, fileType);
    					mMyHolder.fileTxt.setText(mChatInfo.getImgName());
    					String sizeStr=MyFileUtil.getFileSizeStr(mChatInfo.getFileLengthByte(), true);
    					mMyHolder.fileSizeTxt.setText(sizeStr);
    					// Without a size string the file name may use 48% of the width; with one
    					// it is limited to 38%, leaving room for the size.
    					if(sizeStr.isEmpty()){
    						mMyHolder.fileTxt.setMaxWidth((int)(screenWidth*0.48f));
    					}else{
    						mMyHolder.fileTxt.setMaxWidth((int)(screenWidth*0.38f));
    					}
    					mMyHolder.fileLyt.setVisibility(View.VISIBLE);
    					mMyHolder.fileLyt.setOnLongClickListener(new FileLongListener(mChatInfo));
    					mMyHolder.fileLyt.setOnClickListener(new ClickFileListener(mChatInfo,fileType));
    					mMyHolder.videoDuration.setVisibility(View.GONE);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    					mMyHolder.chatImgContainer.setVisibility(View.GONE);
    					mMyHolder.shareLyt.setVisibility(View.GONE);
    					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    					mMyHolder.chatImgVw.setTag("");
    					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    					mMyHolder.locationLyt.setVisibility(View.GONE);
    					mMyHolder.contentTxt.setText(mChatInfo.getContent());
    					mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    					mMyHolder.waveLyt.setVisibility(View.GONE);
    					mMyHolder.durationTxt1.setTag("");
    					mMyHolder.durationTxt2.setTag("");
    					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    					mMyHolder.burnFlag.setVisibility(View.GONE);
    				}else if(mChatInfo.getContentType()==17){
    					mMyHolder.fileImg.setImageResource(R.drawable.chat_web_msg);
    					mMyHolder.fileTxt.setText(mChatInfo.getImgName());
    					mMyHolder.fileSizeTxt.setText("");
    					mMyHolder.fileTxt.setMaxWidth((int)(screenWidth*0.48f));
    					mMyHolder.fileLyt.setVisibility(View.VISIBLE);
    					mMyHolder.fileLyt.setOnLongClickListener(new WebLongListener(mChatInfo));
    					mMyHolder.fileLyt.setOnClickListener(new ClickWebListener(mChatInfo));
    					mMyHolder.videoDuration.setVisibility(View.GONE);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    					mMyHolder.chatImgContainer.setVisibility(View.GONE);
    					mMyHolder.shareLyt.setVisibility(View.GONE);
    					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    					mMyHolder.chatImgVw.setTag("");
    					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    					mMyHolder.locationLyt.setVisibility(View.GONE);
    					mMyHolder.contentTxt.setText(mChatInfo.getContent());
    					mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    					mMyHolder.waveLyt.setVisibility(View.GONE);
    					mMyHolder.durationTxt1.setTag("");
    					mMyHolder.durationTxt2.setTag("");
    					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    					mMyHolder.burnFlag.setVisibility(View.GONE);
    				}else{
    					mMyHolder.fileLyt.setVisibility(View.GONE);
    					mMyHolder.videoDuration.setVisibility(View.GONE);
    					mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    					mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    					mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
    					mMyHolder.chatImgContainer.setVisibility(View.GONE);
    					mMyHolder.shareLyt.setVisibility(View.GONE);
    					MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    					mMyHolder.chatImgVw.setTag("");
    					mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    					mMyHolder.locationLyt.setVisibility(View.GONE);
    					mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    					mMyHolder.waveLyt.setVisibility(View.GONE);
    					WordContentClickListener mWordContentClickListener=new WordContentClickListener(mChatInfo);
    					mMyHolder.contentTxt.setOnClickListener(mWordContentClickListener);
    					mMyHolder.contentTxtLyt.setOnClickListener(mWordContentClickListener);
    					mMyHolder.durationTxt1.setTag("");
    					mMyHolder.durationTxt2.setTag("");
    					mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    					mMyHolder.burnFlag.setVisibility(View.GONE);
    					// The conversation with the constant target number shows plain text;
    					// others get linkified text with a custom touch listener.
    					if(targetUsrPhone.equals("00000311388")){
    						if(type==0){
    							mMyHolder.contentTxt.setText(mChatInfo.getContent());
    						}else{
    							mMyHolder.contentTxt.setText(mChatInfo.getContent());
    						}
    					}else{
    						mMyHolder.contentTxt.setOnTouchListener(new IMCustomTouchListener());
    						LinkifyTxtUtil.setSpannableTxt(mActivity, mMyHolder.contentTxt, mChatInfo.getContent(), 0xFF5599EE, true);
    					}
    				}
    			}else{
    				mMyHolder.fileLyt.setVisibility(View.GONE);
    				mMyHolder.videoDuration.setVisibility(View.GONE);
    				mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    				mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    				mMyHolder.contentTxtLyt.setVisibility(View.GONE);
    				mMyHolder.chatImgContainer.setVisibility(View.GONE);
    				mMyHolder.shareLyt.setVisibility(View.VISIBLE);
    				MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    				mMyHolder.chatImgVw.setTag("");
    				mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    				mMyHolder.locationLyt.setVisibility(View.GONE);
    				mMyHolder.contentTxt.setText(mChatInfo.getContent());
    				mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    				mMyHolder.waveLyt.setVisibility(View.GONE);
    				mMyHolder.durationTxt1.setTag("");
    				mMyHolder.durationTxt2.setTag("");
    				mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    				mMyHolder.burnFlag.setVisibility(View.GONE);
    				if(mChatInfo.getContentType()==10){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_img);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_share_img);
    					String shareImgName=mChatInfo.getImgName();
    					// The lookup key for the share map is the image name without its first
    					// character. Details are fetched only while that key is missing.
    					shareImgName=shareImgName.substring(1, shareImgName.length());
    					if(!shareImgMap.containsKey(shareImgName)){
    						new Thread(new GetOneImgInfoRunnable(ChatMsgAdapter.this,mChatInfo,false)).start();
    					}
    				}else if(mChatInfo.getContentType()==11){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_usr);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_share_usr);
    				}else if(mChatInfo.getContentType()==12){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_event);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_share_event);
    					String shareEventName=mChatInfo.getImgName();
    					shareEventName.substring(1, shareEventName.length());
    				}else if(mChatInfo.getContentType()==15){
    					mMyHolder.shareImg.setImageResource(R.drawable.chat_share_question);
    					mMyHolder.shareTxt.setText(R.string.chat_msg_question);
    				}
    				mMyHolder.shareLyt.setOnClickListener(new ShareItemListener(mChatInfo));
    				mMyHolder.shareLyt.setOnLongClickListener(new ShareLongListener(mChatInfo));
    			}
    		}else{
    			mMyHolder.fileLyt.setVisibility(View.GONE);
    			mMyHolder.videoDuration.setVisibility(View.GONE);
    			mMyHolder.voicePlayFlag.setVisibility(View.GONE);
    			mMyHolder.voiceToTxtBtnContainer.setVisibility(View.GONE);
    			mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
    			mMyHolder.chatImgContainer.setVisibility(View.GONE);
    			mMyHolder.shareLyt.setVisibility(View.GONE);
    			MyBitmapUtil.setImageViewNull(mMyHolder.chatImgVw);
    			mMyHolder.locationLyt.setVisibility(View.GONE);
    			// Content types 7 and 9 show a fixed placeholder. The real content is reached
    			// through the click listener, which also gets the text view.
    			mMyHolder.contentTxt.setText("点击查看消息");
    			mMyHolder.contentTxt.setVisibility(View.VISIBLE);
    			mMyHolder.waveLyt.setVisibility(View.GONE);
    			BurnMsgContentClickListener mBurnMsgContentClickListener=new BurnMsgContentClickListener(mChatInfo,mMyHolder.contentTxt);
    			mMyHolder.contentTxt.setOnClickListener(mBurnMsgContentClickListener);
    			mMyHolder.contentTxtLyt.setOnClickListener(mBurnMsgContentClickListener);
    			mMyHolder.durationTxt1.setTag("");
    			mMyHolder.durationTxt2.setTag("");
    			mMyHolder.voiceContentTxt.setVisibility(View.GONE);
    			mMyHolder.burnFlag.setVisibility(View.VISIBLE);
    			mMyHolder.chatImgVw.setTag(R.id.chat_img_tag,"");
    			// A blur is fetched only when there is an image URL that is not in the blur cache.
    			// The tag is set to the image name before the fetch starts; otherwise it is
    			// cleared.
    			if(!mChatInfo.getImgUrl().isEmpty()
    					&&!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())){
    				mMyHolder.chatImgVw.setTag(mChatInfo.getImgName());
    				new Thread(new GetBlurRunnable(ChatMsgAdapter.this,mChatInfo,mMyHolder.chatImgVw)).start();
    			}else{
    				mMyHolder.chatImgVw.setTag("");
    			}
    		}
        	if(mMyHolder.hintLyt.getVisibility()!=View.GONE)
        	mMyHolder.hintLyt.setVisibility(View.GONE);
        	if(mMyHolder.contentLyt.getVisibility()!=View.VISIBLE)
        	mMyHolder.contentLyt.setVisibility(View.VISIBLE);

        	// Types 7 and 9 get no long-press menu; the listeners from any earlier bind are
        	// removed.
        	if(mChatInfo.getContentType()==7||mChatInfo.getContentType()==9){
				mMyHolder.contentTxt.setOnLongClickListener(null);
				mMyHolder.contentTxtLyt.setOnLongClickListener(null);
			}else{
				TxtContentLongListener mTxtContentLongListener=new TxtContentLongListener(mChatInfo);
				mMyHolder.contentTxt.setOnLongClickListener(mTxtContentLongListener);
				mMyHolder.contentTxtLyt.setOnLongClickListener(mTxtContentLongListener);
			}


			
        	// These long-press listeners are set on every non-recalled row, even when their views
        	// are hidden, so they always refer to the current message.
        	mMyHolder.chatImgVw.setOnLongClickListener(new BmpContentLongListener(mChatInfo));
        	mMyHolder.locationLyt.setOnLongClickListener(new LocationLongListener(mChatInfo));

        	// For the constant target number, an incoming "..." text shows the loading dots and no
        	// text in place of the literal dots.
        	if(targetUsrPhone.equals("00000311388")&&type==0&&mChatInfo.getContentType()==1&&("...").equals(mChatInfo.getContent())){
				mMyHolder.aiLoadingLyt.setVisibility(View.VISIBLE);
        		mMyHolder.contentTxt.setText("");
			}else{
				mMyHolder.aiLoadingLyt.setVisibility(View.GONE);
			}

			// The hint under incoming text or images from the constant target number takes
			// precedence over the generated-message hint. That second hint is placed on the side
			// of the message.
			if(targetUsrPhone.equals("00000311388")&&type==0&&
					(mChatInfo.getContentType()==1||mChatInfo.getContentType()==4)&&!("...").equals(mChatInfo.getContent())){
				mMyHolder.aiHintRightText.setVisibility(View.GONE);
				mMyHolder.aiHintText.setVisibility(View.VISIBLE);
				if(mChatInfo.getContentType()==1){
					mMyHolder.aiHintText.setText(mActivity.getString(R.string.ai_txt_hint));
				}else{
					mMyHolder.aiHintText.setText(mActivity.getString(R.string.ai_img_hint));
				}
			}else if(mChatInfo.getGeneratedAIMsg()){
				if(type==0){
					mMyHolder.aiHintRightText.setVisibility(View.GONE);
					mMyHolder.aiHintText.setVisibility(View.VISIBLE);
					mMyHolder.aiHintText.setText(mActivity.getString(R.string.generated_ai_msg));
				}else{
					mMyHolder.aiHintRightText.setVisibility(View.VISIBLE);
					mMyHolder.aiHintText.setVisibility(View.GONE);
					mMyHolder.aiHintRightText.setText(mActivity.getString(R.string.my_generated_ai_msg));
				}
			}else{
				mMyHolder.aiHintText.setVisibility(View.GONE);
				mMyHolder.aiHintRightText.setVisibility(View.GONE);
			}

        }
        
        
		return view;
	}

}
