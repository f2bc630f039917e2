package com.community.appointment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMsgDialog {
	
	private CommunityActivity mActivity;
	private MyHandler myHandler;
	/**
	 * volatile, because this field is read from click handlers and from background tasks.
	 */
	private volatile MyUserInfo myInfo;
	private MyActivityInfo myActivityInfo;
	private String myPhone;
	private RelativeLayout mainLyt,innerTitleLyt,sendExtraContainer;
	//窗口所在总容器
	private Dialog mDialog;
	//底部录音容器参数
	private ViewGroup.MarginLayoutParams sendExtraContainerParams;
	/**
	 * This is the full height of the container. The slide animation uses -sendExtraContainerH as
	 * the hidden bottom margin.
	 */
	private int sendExtraContainerH;
	
	private RecordAudioHelper mRecordAudioHelper=null;
	private Timer sendMsgTimer=null;
	
	private class MyTimerTask extends TimerTask
	{
		@Override
		public void run() 
		{
			try
			{
				// Message 12 is handled on the handler's thread, not the Timer thread. Any failure
				// here is dropped silently.
				myHandler.sendEmptyMessage(12);
			}
			catch(Exception e)
			{
			}
		}		
	}
	
	//聊天文本框
	private EditText mEditDiscussText;
	//发送聊天文本按钮
	private ImageButton submitDiscussBtn;
	
	/**
	 * Both dismiss callbacks restore the same state. Any running animation is cleared first, and
	 * the title is made visible before its slide-in starts.
	 */
	private class SubViewDismissListener  implements UserHomepageDialog.MyHomePageDialogDismissListener,AboutAppDialog.MySubViewDialogDismissListener
	{
		@Override
		public void onDismiss(boolean isInMyCareList) 
		{
			if(mainLyt!=null&&innerTitleLyt!=null)
			{
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				
				Animation mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimLeftIn); 
			}
		}
		@Override
		public void onDismiss() 
		{
			if(mainLyt!=null&&innerTitleLyt!=null)
			{
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				
				Animation mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				mAnimLeftIn =AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimLeftIn); 
			}
		}			
	}
	
	/**
	 * The task is static and holds the dialog only weakly, so the worker thread does not keep the
	 * dialog reachable.
	 */
	private static class UsrIconRunnable implements Runnable
	{
		private IconHandler mHandler;
		private String iconName,iconUrl;
		private WeakReference<ActivityMsgDialog> reference;
		
		UsrIconRunnable(IconHandler mHandler,String iconName,String iconUrl,ActivityMsgDialog context)
		{
			this.mHandler=mHandler;
			this.iconName=iconName;
			this.iconUrl=iconUrl;
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		
		@Override
		public void run()
		{
			reference.get().runUserIcon(mHandler,iconName,iconUrl);
		} 
	}
	
	private class SelectLanDialogListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try
			{
				switch(v.getId()) {
				case R.id.dialog_select_many_items_hide_btn:
					try
					{
						if(mSelectLanDialog != null){
							(new VibratorUtil(mActivity)).startVibrator();
							mSelectLanDialog.dismiss();
							// Setting the field to null makes a second click skip the dismiss.
							// SelectLanListener clears the same field.
							mSelectLanDialog = null;
						}
					}catch (Exception e){ //"关闭语言对话框错误";
					}
					break;
				}
			}
			catch(Exception e)
			{
				//"记录选择，点击事件错误";
			}
		}
	}
	
	private class SelectLanListener implements View.OnClickListener{
		TextView txt;
		SelectLanListener(TextView txt) {
			this.txt = txt;
		}
		
		@Override
		public void onClick(View v) {
			try{
				if(mSelectLanDialog != null){
					mSelectLanDialog.dismiss();
					mSelectLanDialog = null;
				}
				// The language code comes from the tapped view's tag. It is shown and then saved
				// under "chatDefaultLanCode".
				transLanCode = String.valueOf(txt.getTag());
				lanTxt.setText(TextTransDialog.getLanTxt(transLanCode));
				TextTransDialog.setDefaultLanguage(mActivity, "chatDefaultLanCode", transLanCode);
			}catch (Exception e){
				//"记录选择，点击事件错误";
			}
		}
	}

	private Dialog mSelectLanDialog;

	private class TranslateListener implements View.OnClickListener {
		Dialog mDialog;
		EditText mEditText;
		
		TranslateListener(Dialog mDialog,EditText mEditText) {
			this.mDialog = mDialog;
			this.mEditText=mEditText;
		}
		
		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				String content = mEditText.getEditableText().toString().trim();
				if(!content.isEmpty()) {
					// transFlag 0 means the field holds source text to translate. 1 means it holds
					// a result ready to send.
					if(transFlag==0){
						transOriStr = content;
						// A non-empty cached result is used directly, with no network call and no
						// change to the daily count.
						String result = TextTransDialog.getTransResult(mActivity, content, transLanCode).trim();
						if(result.isEmpty()) {
							// The daily "event" count goes up before the thread starts, so a
							// translation that later fails still uses up one of the day's
							// allowance.
							if(BaiduTranslate.getTranslateCountToday(mActivity, myPhone,"event")< BaiduTranslate.EVENT_MAX_EVERY_DAY){
								BaiduTranslate.addTranslateCountToday(mActivity, myPhone,"event");
								new Thread(new TranslateRunnable(content,transLanCode,ActivityMsgDialog.this)).start();
							}else{
								MyToastUtil.showToast(mActivity,"翻译次数达到每日限制",screenWidth);
							}
						}else{
							getTranslatedResult(result);
						}
					}else if(transFlag ==1){
						if(SoftInputUtil.isSoftShowing(mActivity)) {//如果键盘在显示,则先隐藏键盘，再隐藏dialog
							InputMethodManager imm =(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
							//延迟的原因：由键盘高度改变所致
							myHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									//隐藏dialog
									editLytDialog.dismiss();
									// The dialog field is cleared only inside the delayed run,
									// after the keyboard has gone.
									editLytDialog =null;
								}
							}, 188);
						}else{//如果键盘没显示，则直接隐藏dialog
							//隐藏dialog
							editLytDialog.dismiss();
							editLytDialog = null;
						}
						//发送结果
						sendWordMsg(content,false);
						// After sending, the stored draft for this invitation and phone is cleared
						// to "".
						ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),"",myPhone);
					}
				}
			}catch(Exception e){
				//"翻译文本错误";
			}
		}	
	}

	/**
	 * This runs the translation off the UI thread. It holds the dialog weakly.
	 */
	private static class TranslateRunnable implements Runnable{
		private String info ;
		private String toLan ;
		private WeakReference<ActivityMsgDialog> reference;

		TranslateRunnable(String info,String toLan,ActivityMsgDialog context){
			this.info =info;
			this.toLan = toLan;
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		@Override
		public void run() {
			reference.get().translate(info, toLan);
		}
	}
	
	public class SendTranlateResultListener implements View.OnClickListener {
		Dialog mDialog;
		EditText mEditText;
		
		SendTranlateResultListener(EditText mEditText,Dialog mDialog) {
			this.mDialog = mDialog;
			this.mEditText = mEditText;
		}
		
		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				String content = mEditText.getEditableText().toString();
				// This text is not trimmed, unlike in TranslateListener, so whitespace-only text
				// is still sent.
				if(!content.isEmpty()) {
					if(mDialog != null) {
						mDialog.dismiss();
						mDialog =null;
					}
					sendWordMsg(content,false);
					ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),"",myPhone);
				}
			}catch(Exception e){
				//"获取翻译文本错误";
			}
		}	
	}
	
	private class VoiceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				// Status values other than 0, 1 and 2 do nothing.
				if(mRecordAudioHelper.getRecordStatus()==1){
					clickVoiceBtn1();
				}else if(mRecordAudioHelper.getRecordStatus()==0){
					clickVoiceBtn0();
				}else if(mRecordAudioHelper.getRecordStatus()==2){
					clickVoiceBtn2();
				}
			}catch(Exception e){
				//"点击录音错误";
			}
		}
	}
	
	private class SendVoiceTxtClickListener implements View.OnClickListener {
		Dialog mDialog;
		EditText contentTxt;
		Window w;
		SendVoiceTxtClickListener(Dialog mDialog, EditText contentTxt, Window w) {
			this.mDialog = mDialog;
			this.contentTxt = contentTxt;
			this.w = w;
		}

		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				switch(v.getId()) {
					case R.id.dialog_send_voice_txt_txt_btn://原文
						if (SoftInputUtil.isSoftShowing(mActivity)) {
							InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							// The keyboard is hidden before dismiss, while the dialog's window
							// token is still valid.
							imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
						}
						mDialog.dismiss();
						//发送消息
						sendWordMsg(contentTxt.getEditableText().toString(), false);
						//清除录音缓存
						mRecordAudioHelper.clearInfo();
						refreshVoiceLyt();
						break;
					case R.id.dialog_send_ori_voice_btn: //语音
						if ((MyNetWorkUtil.isNetworkAvailable(mActivity)) && (myInfo != null)) {
							if (SoftInputUtil.isSoftShowing(mActivity)) {
								InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
							}
							//隐藏输入框
							mDialog.dismiss();
							refreshVoiceLyt();
							//发送,根据结果判断是否启动定时器
							if (mRecordAudioHelper.sendVoice()) {
								//开启发送消息定时器
								sendMsgTimer.schedule(new MyTimerTask(), 60000L);
							}
						}
						break;
					case R.id.dialog_send_voice_txt_duration_lyt://录音文件播放
						playRecordVoiceInVoice2TxtDialog();
						break;
					case R.id.dialog_send_voice_hide://隐藏窗口
						// "input_method" is the same key as Context.INPUT_METHOD_SERVICE.
						InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService("input_method");
						imm.hideSoftInputFromWindow(w.getDecorView().getWindowToken(), 0);
						mDialog.dismiss();
						break;
				}
			}catch(Exception e){
				//"点击语音文字转换功能处，错误";
			}
		}
	}

	/**
	 * The local id and unique flag are passed through unchanged to runSendVoice.
	 */
	private static class SendVoiceRunnable implements Runnable
	{
		private int localId;
		private String imgName,uniqueFlag;
		private WeakReference<ActivityMsgDialog> reference;
		SendVoiceRunnable(int localId,String imgName,String uniqueFlag,ActivityMsgDialog context)
		{
			this.localId=localId;
			this.imgName=imgName;
			this.uniqueFlag=uniqueFlag;
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		
		@Override
		public void run()
		{
			reference.get().runSendVoice(localId,imgName,uniqueFlag);
		}
	}

	//发送聊天线程
	private static class SendMsgRunnable implements Runnable
	{
		String myMsgStr,uniqueFlag;
		int localId,quoteMsgId;
		String atPhoneNum;
		private WeakReference<ActivityMsgDialog> reference;
		
		SendMsgRunnable(String myMsgStr, int localId, int quoteMsgId,String uniqueFlag,ActivityMsgDialog context,String atPhoneNum)
		{
			this.myMsgStr=myMsgStr;
			this.localId=localId;
			this.quoteMsgId=quoteMsgId;
			this.uniqueFlag=uniqueFlag;
			this.atPhoneNum=atPhoneNum;
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
 
		@Override
		public void run()
		{
			reference.get().runSendMsg(myMsgStr, localId, quoteMsgId, uniqueFlag, atPhoneNum);
		} 
	}
	
	private class TranslateChineseEditChangedListener implements TextWatcher {		
		EditText mEditText;
		
		TranslateChineseEditChangedListener(EditText mEditText){
			this.mEditText = mEditText;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{	
		}		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) 
		{
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			try
			{
				// The draft is stored per invitation and phone only in mode 0, so translated text
				// is never saved as a draft.
				if(transFlag ==0){
					String content = mEditText.getEditableText().toString();
					ActivityInfoHelper.putEdittingTranslateMsg(mActivity, myActivityInfo.getInvitationId(),content,myPhone);
				}
			}
			catch(Exception e)
			{
				//"记录输入内容错误";
			}
		}
	}
	
	private class TransListener implements View.OnClickListener {		
		@Override
		public void onClick(View v) {
			try{
				(new VibratorUtil(mActivity)).startVibrator();
				switch (v.getId()) {
					case R.id.dialog_chat_bottom_trans_lyt1:
						transFlag =0;
						// The filter is set before setText, so the restored text is cut to 200
						// characters as well.
						mEditDiscussText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
						mEditDiscussText.setText(transOriStr);
						try{
							// If transOriStr is null, or is longer than the 200-character filter
							// lets setText keep, this index is invalid. The exception is
							// swallowed, and the text is still shown.
							mEditDiscussText.setSelection(transOriStr.length());
						}catch(Exception e){
							//"处理输入光标错误";
						}
						oriTxtLyt.setVisibility(View.INVISIBLE);
						languageLyt.setVisibility(View.VISIBLE);
						//设置按钮
						int submitP = (int) (screenWidth * 0.012f);
						submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
						submitDiscussBtn.setBackgroundColor(0);
						submitDiscussBtn.setImageResource(R.drawable.translate_to_en);
						break;
					case R.id.dialog_chat_bottom_trans_lyt2:
						if(SoftInputUtil.isSoftShowing(mActivity)) {//如果键盘在显示,则先隐藏键盘，再显示对话框
							InputMethodManager imm =(InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
							//延迟的原因：由键盘高度改变所致
							myHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showTranLanDialog();
								}
							}, 250);
						}else {//如果键盘没显示，则直接显示对话框
							showTranLanDialog();
						}
						break;
				}
			}catch(Exception e){
				// "语言转换按钮，点击事件错误";
			}
		}
	}
	
	private class UpExtraContainerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private int maxValue;
		
		UpExtraContainerAnimatorUpdateListener(int maxValue){
			this.maxValue = maxValue;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			try {
				int num =(Integer) animation.getAnimatedValue();
				// The container slides from fully hidden (margin -H) to flush (margin 0) as num
				// runs from 0 to maxValue. For example, with H=300 and maxValue=100, num=50 gives
				// -300+15000/100 = -150. The multiplication happens before the integer division,
				// so small steps are not rounded away. maxValue must not be zero.
				sendExtraContainerParams.bottomMargin = -sendExtraContainerH + sendExtraContainerH * num / maxValue;
				sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				//动画是否显示
				if(sendExtraContainer.getVisibility()!=View.VISIBLE)
					sendExtraContainer.setVisibility(View.VISIBLE);		
			} catch (Exception e) {
			}
		}	
	}

	private static class UpExtraContainerTimerTask extends TimerTask
	{
		private WeakReference<ActivityMsgDialog> reference;
		
		UpExtraContainerTimerTask(ActivityMsgDialog context)
		{
			super();
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		
		@Override
		public void run()
		{
			ActivityMsgDialog context = reference.get();
			// If the dialog has already been collected, the tick does nothing.
			if (context != null) 
			{
				context.runUpExtraContainer();
			}
		}	
	}

	private Dialog editLytDialog;
	private LinearLayout oriTxtLyt;
	private LinearLayout languageLyt;
	private TextView lanTxt;
	private String transLanCode;
	private String transOriStr;
	/**
	 * 0 is the translate-input mode, and 1 is the send-translated-text mode.
	 */
	private int transFlag;
	private class TranslateContentListener implements View.OnClickListener {
		private String info;
		private String toLanguage;
		private Dialog dialog;
		
		private TranslateContentListener(String info,String toLanguage,Dialog dialog){
			this.info = info;
			this.toLanguage = toLanguage;
			this.dialog = dialog;
		}
		@Override
		public void onClick(View v) {
			try{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					if(BaiduTranslate.getTranslateCountToday(mActivity, myPhone,"word")< BaiduTranslate.WORD_MAX_EVERY_DAY){
						if(dialog != null){
							dialog.dismiss();
							dialog = null;
						}
						new Thread(new TranslateRunnable(info,toLanguage,ActivityMsgDialog.this)).start();
						// Unlike the "event" path, the "word" count goes up only after the thread
						// has been started. It is checked only when the network is available.
						BaiduTranslate.addTranslateCountToday(mActivity, myPhone,"word");
					}else{
						MyToastUtil.showToast(mActivity,"翻译次数达到每日限制",screenWidth);
					}
				}else{
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}catch(Exception e){
				//"翻译界面点击事件错误";
			}
		}

	}

	private int screenWidth;

	/**
	 * The handler is static and holds the dialog weakly, but it keeps both views strongly until it
	 * is collected.
	 */
	private static class IconHandler extends Handler
	{
		ImageView smallImgVw;
		ImageButton mImgVwIcon;
		private WeakReference<ActivityMsgDialog> reference;
		IconHandler(ImageView smallImgVw,ImageButton mImgVwIcon,ActivityMsgDialog context)
		{
			this.smallImgVw=smallImgVw;
			this.mImgVwIcon=mImgVwIcon;
			reference = new WeakReference<ActivityMsgDialog>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgDialog context = reference.get();
			if (context != null) 
			{
				context.handleIcon(smallImgVw,mImgVwIcon,msg);
			}		
		}
	}
}
