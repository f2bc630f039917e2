package com.community.appointment;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.AlbumDialog;
import com.community.other.RecordAudioHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AudioUtils;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

//活动消息详情页
public class ActivityMsgDialog {

	private CommunityActivity mActivity;	
	private RelativeLayout innerTitleLyt;
    private MyHandler myHandler;
	private MyActivityInfo myActivityInfo;
	private AlbumDialog mAlbumDialog;
	private volatile ArrayList<ActivityMsgInfo> msgData;
	private RecordAudioHelper mRecordAudioHelper = null;
    private int screenWidth;
	private String myPhone;
	int unreadMsgNum;
	private int beforeMsgCount;
	private int chatKeyBoardBlockH = 0;
	private int oriLastMsgLocalId = -1;
	private String latestMsgTs;
	private boolean reachBottom;
	private PullRefreshLinearLayout mPullLyt;
	private volatile ActivityMsgAdapter msgAdapter;
	private ListView mListView;
	private LinearLayout unreadLyt;
	private LinearLayout extraRightLyt;
	private EditText mEditMsgText;
    private RelativeLayout voiceLyt;
    private TextView voiceTxt;
    private ImageButton voiceBtn;
    private ImageButton deleteBtn;
    private ImageButton sendBtn;
    private TextView voiceToTxtBtn;
    private TextView voiceDurationTxt;
    private RelativeLayout sendExtraContainer;
    private ValueAnimator upExtraContainerAnim;
    private ValueAnimator downExtraContainerAnim;
    private ViewGroup.MarginLayoutParams sendExtraContainerParams;
	private int sendExtraContainerH;
	private int listvwH=0;
	private ViewGroup.MarginLayoutParams blockVwParams;
	private ImageButton deleteEmojiBtn;
	private LinearLayout transTxtVoiceDurationLyt;
	private ValueAnimator mValueAnimator;
	private int waveH1;
	private int waveH2;
	/**
	 * This field is volatile because the countdown threads read it while the UI thread writes it.
	 */
	private volatile int voiceDuration;
	private long startRecordTs;
    private View wave1;
    private ViewGroup.MarginLayoutParams wave1Params;
    private View wave2;
    private ViewGroup.MarginLayoutParams wave2Params;
    private View wave3;
    private ViewGroup.MarginLayoutParams wave3Params;
    private View wave4;
    private ViewGroup.MarginLayoutParams wave4Params;
    private View wave5;
    private ViewGroup.MarginLayoutParams wave5Params;
	private ImageView loading;

	private class UpExtraContainerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{

		private int maxValue;
		UpExtraContainerAnimatorUpdateListener(int maxValue){
			this.maxValue = maxValue;
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			try{
				int num = (Integer) animation.getAnimatedValue();
				// The margin moves from -H (fully hidden below) to 0 (fully shown). For example,
				// with H = 600 and maxValue = 200, num 100 gives -300.
				sendExtraContainerParams.bottomMargin = -sendExtraContainerH + (sendExtraContainerH*num)/this.maxValue;
				sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				if (sendExtraContainer.getVisibility() != View.VISIBLE) {
					sendExtraContainer.setVisibility(View.VISIBLE);
				}
			}
			catch(Exception e){}                        					

		}

	}

	private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {

			try{
		        stopWaveAnim();
                
                mActivity.setPlayingMsgVoiceName("");
                
                voiceDurationTxt.setText(String.valueOf(voiceDuration));
                
                // status 2: the recorded voice is available for playing
                if (mRecordAudioHelper.getRecordStatus() == 2) {
                        voiceTxt.setText(mActivity.getString(R.string.click_to_play));  
                }                   
			}
			catch(Exception e)
			{}

		}

	}

	private void playRecordVoiceInVoice2TxtDialog() {

		int dura = mRecordAudioHelper.getVoiceLength();		

		String path = mRecordAudioHelper.getFilePath();

		// An empty path means there is no recording, so nothing plays.
		if (!path.isEmpty()) {

			class CompletionListenerInVoice2TxtDialog implements MediaPlayer.OnCompletionListener {

				@Override
				public void onCompletion(MediaPlayer mp) {

					try{									
						mActivity.setPlayingMsgVoiceName("");

						TextView txt = transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration);
						txt.setText(String.valueOf(mRecordAudioHelper.getVoiceLength()));                    
					}
					catch(Exception e)
					{}

				}

			}

			boolean played = mActivity.playRecordMedia(path, new CompletionListenerInVoice2TxtDialog());

			if (played) {

				startWaveAnimInVoice2TxtDialog();

				// The countdown runs only for a positive length. Otherwise the label just shows
				// the stored length when playback fails.
				if (dura > 0) {

					new Thread(new PlayTimeRunnableInVoice2TxtDialog(this)).start();
				}
			}
			else {

				stopWaveAnimInVoice2TxtDialog();

				TextView txt = transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration);

				txt.setText(String.valueOf(dura));
			}
		}
	}

	private static class PlayTimeRunnableInVoice2TxtDialog implements Runnable {   

		/**
		 * The counting threads hold the dialog only weakly, so a running thread does not keep it
		 * alive.
		 */
		private WeakReference <ActivityMsgDialog> reference;

		PlayTimeRunnableInVoice2TxtDialog(ActivityMsgDialog d) {

			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		public void run() {

			reference.get().runPlayRefreshVoiceTimeInVoice2TxtDialog();       
		} 

	}

	private void refreshVoiceLyt() {

		try{			
			if (AudioUtils.getRecordMode(mActivity) == 1) {

				voiceDuration = 0;

				voiceTxt.setText(mActivity.getString(R.string.click_to_record));

				deleteBtn.setVisibility(View.INVISIBLE);
				sendBtn.setVisibility(View.INVISIBLE);
				voiceToTxtBtn.setVisibility(View.INVISIBLE);

				voiceDurationTxt.setText("0");

				voiceBtn.setImageResource(R.drawable.hold_and_speak);

				mActivity.stopRecordPlayMedia();

				stopWaveAnim();

				ViewAnimUtil.hideLoading(loading, 188);
			}
			else {
				AudioUtils.getRecordMode(mActivity);
			}
		}
		catch(Exception e){}

	}

	//按钮1
	private void clickVoiceBtn1() {

		// status 2: recording finished successfully
		if (mRecordAudioHelper.stopRecord() == 2) {			

			voiceDuration = mRecordAudioHelper.getVoiceLength();	

			//修改录制时长
			voiceDurationTxt.setText(String.valueOf(voiceDuration));
			
			//描述
			voiceTxt.setText(mActivity.getString(R.string.click_to_play));

			//显示操作按钮
			deleteBtn.setVisibility(View.VISIBLE);
			sendBtn.setVisibility(View.VISIBLE);

			// The voice-to-text button is offered only for recordings of 60 s or less.
			if (voiceDuration <= 60) {
				voiceToTxtBtn.setVisibility(View.VISIBLE);
			}
			else {
				voiceToTxtBtn.setVisibility(View.INVISIBLE);
			}

			//修改图标
			voiceBtn.setImageResource(R.drawable.start_play);  

			stopWaveAnim();
		}
		else {

			// Any stop status other than 2 discards the recording. The toast text names a
			// one-second minimum.
			voiceDuration = 0;
			
			stopWaveAnim();

			voiceDurationTxt.setText("0");

			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.more_than_one_second), screenWidth);

			//描述
			voiceTxt.setText(mActivity.getString(R.string.click_to_record));

			//修改图标
			voiceBtn.setImageResource(R.drawable.hold_and_speak);
		}

	}

	//按钮0
	private void clickVoiceBtn0() {

		boolean created = AudioUtils.recordMaxDurationHintShowed(mActivity);

		// The maximum-duration hint is shown until recordMaxDurationHintShowed reports it as
		// shown.
		if (!created) {

			MyToastUtil.showToast(mActivity, "\u6700\u5927\u5f55\u5236\u65f6\u95f4\u4e3a60\u79d2", screenWidth);
		}

		mActivity.stopPlayMedia();
		
		// List rows are redrawn after message playback is stopped.
		msgAdapter.notifyDataSetChanged();
		
		voiceDuration = 0;
		
		AudioUtils.changeToNomal(mActivity);

		if (mRecordAudioHelper.startRecord(60)) {

			startRecordTs = System.currentTimeMillis();
			
			// counts the recorded seconds off the UI thread
			new Thread(new VoiceTimeRunnable(this)).start();     

			//描述
			voiceTxt.setText(mActivity.getString(R.string.click_to_finish_record));

			//修改图标
			voiceBtn.setImageResource(R.drawable.stop_record);

			startWaveAnim();
		}
	}

	//按钮2
	private void clickVoiceBtn2() {

		//播放
		String path = mRecordAudioHelper.getFilePath();		

		if (!path.isEmpty()) {
			boolean played = mActivity.playRecordMedia(path, new MyOnCompletionListener());

			if (played) {

				startWaveAnim();	
				
				// The countdown thread starts only when a recorded length is known.
				if (voiceDuration > 0) {
					
					new Thread(new PlayTimeRunnable(this)).start();
				}
				
				//描述
				voiceTxt.setText(mActivity.getString(R.string.click_to_stop_play));                        
			}
			else {

				//描述
				voiceTxt.setText(mActivity.getString(R.string.click_to_play));	
				
				stopWaveAnim();
				
				//修改录制时长
				voiceDurationTxt.setText(String.valueOf(voiceDuration));
			}
		}
	}

	private static class VoiceTimeRunnable implements Runnable {   

		private WeakReference <ActivityMsgDialog> reference;

		VoiceTimeRunnable(ActivityMsgDialog d) {
			
			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		public void run() {
			
			reference.get().runRefreshVoiceTime();       
		} 

	}

	private void runRefreshVoiceTime() {

		try{
			int ms = 100;

			int showTime =0;
			
			int count = 0;
			
			long nowTs = System.currentTimeMillis();
			
			// This is the delay between recording start and this thread starting. The first ticks
			// skip or shorten their sleep to absorb it. For example, a 250 ms gap skips two sleeps
			// (250, then 150, then 50 left) and the third sleeps 50 ms, keeping ticks aligned with
			// the recording start.
			int threadGap = (int)(nowTs - startRecordTs);

			// status 1: recording; ticks every 100 ms, reports once per second, 60 s at most
			while (mRecordAudioHelper.getRecordStatus() == 1 && 
					showTime < 60) {

				if (threadGap < ms) {
				    Thread.sleep(ms - threadGap);
				    
				    threadGap = 0;
				}
				else {
					threadGap = threadGap - ms;
				}
				
				// Ten ticks of 100 ms make one second, so message 24 carries the elapsed whole
				// seconds. The loop stops at 60, the same limit given to startRecord.
				if (count == 9) {
					count = 0;
					
				    showTime++;
				    
				    Message msg = new Message();
                    msg.what = 24;
                    msg.arg1 = showTime;
                    
                    myHandler.sendMessage(msg);
				}
				else {
					count++;
				}
			}
		}
		catch (Exception e) {}

	}

	private static class PlayTimeRunnable implements Runnable {   

		private WeakReference <ActivityMsgDialog> reference;

		PlayTimeRunnable(ActivityMsgDialog d) {

			reference = new WeakReference<ActivityMsgDialog>(d);
		}

		public void run() {

			reference.get().runPlayRefreshVoiceTime();       
		} 

	}

	private void runPlayRefreshVoiceTime() {

		try{

			int d = voiceDuration;
			int playingPosition;
            
			// status 2: the recorded voice is playing
            while (mRecordAudioHelper.getRecordStatus() == 2 && 
                d > 0 && "record".equals(mActivity.getPlayingMsgVoiceName())) {

                Thread.sleep(100);

                // This is the remaining whole seconds, rounded. For example, a 10 s voice at
                // position 3400 ms gives 10 - 3.4 = 6.6, which rounds to 7.
                playingPosition = Math.round(voiceDuration - (float)mActivity.getPlayingPosition()/1000);

                // A message is sent only when the shown second changes and is still positive, so
                // the handler gets at most one update per second.
                if (d != playingPosition && playingPosition > 0) {                    
                    d = playingPosition;

                    Message msg = new Message();
                    msg.what = 23;
                    msg.arg1 = d;
                    msg.arg2 = 1;

                    myHandler.sendMessage(msg);
                }

                //display once again
                if (playingPosition == 1) {
                        Thread.sleep(1000);                        
                        break;
                }
            }

			// The final message always restores the full duration. arg2 is 0 here and 1 for
			// in-progress countdown updates.
			Message msg = new Message();
            msg.what = 23;
            msg.arg1 = voiceDuration;
            msg.arg2 = 0;

            myHandler.sendMessage(msg);
		}
		catch(Exception e){}

	}
	
	private void setWaveBg(int waveFlag) {
		
		if (waveFlag == 0) {
			wave1.setBackgroundResource(R.drawable.wave_vw);
			wave2.setBackgroundResource(R.drawable.wave_vw);
			wave3.setBackgroundResource(R.drawable.wave_vw);
			wave4.setBackgroundResource(R.drawable.wave_vw);
			wave5.setBackgroundResource(R.drawable.wave_vw);
		}
		else if (waveFlag == 1) {
			wave1.setBackgroundResource(R.drawable.wave_vw_recording);
			wave2.setBackgroundResource(R.drawable.wave_vw_recording);
			wave3.setBackgroundResource(R.drawable.wave_vw_recording);
			wave4.setBackgroundResource(R.drawable.wave_vw_recording);
			wave5.setBackgroundResource(R.drawable.wave_vw_recording);
		}
		else if (waveFlag == 2) {
			wave1.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave2.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave3.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave4.setBackgroundResource(R.drawable.wave_vw_with_audio);
			wave5.setBackgroundResource(R.drawable.wave_vw_with_audio);
		}
	}
	
	private void startWaveAnim() {
		
        try{
            // Any previous animator is ended before a new one is made, so two listeners never
            // resize the waves at once.
            if (mValueAnimator != null) {
		        mValueAnimator.end();
            }
		}
		catch(Exception e){}
        
        try{
    		wave1.setBackgroundResource(R.drawable.wave_vw_recording);
            wave2.setBackgroundResource(R.drawable.wave_vw_recording);
            wave3.setBackgroundResource(R.drawable.wave_vw_recording);
            wave4.setBackgroundResource(R.drawable.wave_vw_recording);
            wave5.setBackgroundResource(R.drawable.wave_vw_recording);
		    
		    // The wave animation runs 92 times (91 repeats) at 666 ms each, about 61.3 s, so it
		    // outlasts the 60 s recording limit passed to startRecord.
		    mValueAnimator = ValueAnimator.ofInt(0, 199);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(666);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimator.setRepeatCount(91);
		    
		    mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener());
		    
		    mValueAnimator.start();
		}
		catch(Exception e){}
		
	}
	
	private void stopWaveAnim() {
		
        try{
            // Heights are reset only for a running animation. The background always follows
            // voiceDuration: the plain background when nothing is recorded, the audio background
            // otherwise.
            if (mValueAnimator != null && mValueAnimator.isRunning()) {
                mValueAnimator.end();
			
			    // The animator is cleared so the next start builds a new one.
			    mValueAnimator = null;
            
                wave1Params.height = waveH1;
                wave1.setLayoutParams(wave1Params);
            
                wave3Params.height = waveH1;
                wave3.setLayoutParams(wave3Params);
            
                wave5Params.height = waveH1;
                wave5.setLayoutParams(wave5Params); 
            
                wave2Params.height = waveH2;
                wave2.setLayoutParams(wave2Params);
        
                wave4Params.height = waveH2;
                wave4.setLayoutParams(wave4Params);
			}
		    
            if (voiceDuration == 0) {
            	setWaveBg(0);
            }
            else {
            	setWaveBg(2);
            }
		}
		catch(Exception e){}
		
	}
	
	private void clearVoiceLyt() {

		try{			
			voiceDuration = 0;
			
		    mRecordAudioHelper.clearInfo();			
            
			// The voice views are removed here; flag 2 adds them back through addVoiceLyt.
			voiceLyt.removeAllViews();
            mActivity.stopRecordPlayMedia();
			
			stopWaveAnim();
		}
		catch(Exception e){}

	}

	private void showExtraLyt(int flag) {

		try{
			if (flag == 1) {
				voiceLyt.setVisibility(View.INVISIBLE);
				deleteEmojiBtn.setVisibility(View.VISIBLE);
				// Switching to the emoji panel discards any recording and playback.
				clearVoiceLyt();
			}
			else if (flag == 2) {			
				addVoiceLyt();
				deleteEmojiBtn.setVisibility(View.INVISIBLE);
			}

			setListviewMatchParent();
			// The panel takes the keyboard block height, so switching between keyboard and panel
			// keeps the list area the same size.
			sendExtraContainerH = chatKeyBoardBlockH;
			sendExtraContainerParams.height = sendExtraContainerH;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);
			extraRightLyt.setVisibility(View.VISIBLE);

			// When the keyboard is open, it is hidden first and the layout is adjusted afterwards.
			// Otherwise the container is raised only if it is not already at margin 0.
			if (SoftInputUtil.isSoftShowing(mActivity)) {
				hideSoftInput();

				modifyAfterHideKeyboard();
			}
			else {
				int y = sendExtraContainerParams.bottomMargin;

				if (sendExtraContainerParams.bottomMargin != 0) {
					showExtraContainer();
				}
			}
		}
		catch(Exception e){}


	}

	private void showExtraContainer() {
		
		try{
			msgAdapter.notifyDataSetChanged();
			scrollToEndFuc();
			
			// This check avoids restarting a slide-up that is already in progress.
			if (upExtraContainerAnim == null || !upExtraContainerAnim.isRunning()) {

				// The slide-up animation runs only from the fully hidden position. Any partial
				// position snaps straight to 0.
				if (sendExtraContainerParams.bottomMargin == -sendExtraContainerH) {
					upExtraContainerAnim = ValueAnimator.ofInt(0, 200);
					upExtraContainerAnim.setInterpolator(new DecelerateInterpolator());
					upExtraContainerAnim.setDuration(250);
					upExtraContainerAnim.setRepeatCount(0);							
					upExtraContainerAnim.addUpdateListener(new UpExtraContainerAnimatorUpdateListener(200));

					upExtraContainerAnim.start();
				}
				else {

					sendExtraContainer.setVisibility(View.VISIBLE);
					sendExtraContainerParams.bottomMargin = 0;

					sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				}
			}
		}
		catch(Exception e){}
	}

	// asks the handler to raise the extra container
	private void runUpExtraContainer() {
		
        Message msg = new Message();
		// Message 9 raises the container; arg1 is 3 for both raise and lower requests.
		msg.what = 9;
		msg.arg1 = 3;

		myHandler.sendMessage(msg);
	}

	private void deleteEdittingChar() {
		
		try {
			// A full down/up key pair is sent so the edit text handles one complete delete
			// keystroke at the cursor.
			int keyCode = KeyEvent.KEYCODE_DEL;
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			KeyEvent keyEventUp   = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			
			mEditMsgText.onKeyDown(keyCode, keyEventDown);
			mEditMsgText.onKeyUp(keyCode, keyEventUp);		
		}
		catch(Exception e){}

	}

	private void hideExtraContainer() {
		
		try{
			extraRightLyt.setVisibility(View.INVISIBLE);
			
			showBtnsLyt();
			
			// Mode 0 covers a down animation already running or a container already fully hidden,
			// and does nothing. Mode 1 means the container is fully shown and slides down. Mode 2
			// means it is partly shown and snaps hidden.
			int caseMode = 0;
            
            if (downExtraContainerAnim != null && downExtraContainerAnim.isRunning()) {
                caseMode = 0;
            }
            else if (sendExtraContainerParams.bottomMargin == 0) {
            	caseMode = 1;
            }
            else if (sendExtraContainerParams.bottomMargin != -sendExtraContainerH) {
                caseMode = 2;
            }
            
            if (caseMode == 1) {
            	downExtraContainerAnim = ValueAnimator.ofInt(0, 200);
				downExtraContainerAnim.setInterpolator(new DecelerateInterpolator());
				downExtraContainerAnim.setDuration(222);
				downExtraContainerAnim.setRepeatCount(0);							
				downExtraContainerAnim.addUpdateListener(new DownExtraContainerAnimatorUpdateListener(200));

				downExtraContainerAnim.start();
            }
            else if (caseMode == 2) { 
                
                sendExtraContainerParams.bottomMargin = -sendExtraContainerH;
				sendExtraContainer.setLayoutParams(sendExtraContainerParams);
				sendExtraContainer.setVisibility(View.INVISIBLE);
                
                // The list height is measured 50 ms later, after layout. A non-positive height
                // keeps the previous listvwH.
                if (blockVwParams.height == 0) {					
                    mPullLyt.postDelayed(new Runnable(){
				        @Override
				        public void run() {
					       int h = mPullLyt.getHeight();
					
					       if (h > 0) {
					       	   listvwH = h;
					       }
					
					       setListviewFixed();
				        }
				    }, 50);
                }
                
                clearVoiceLyt();
            }
		}
		catch(Exception e){}

	}

	// asks the handler to lower the extra container
	private void runDownExtraContainer() {

		Message msg = new Message();
		msg.what = 10;
		msg.arg1 = 3;

		myHandler.sendMessage(msg);
	}

	private void showUnreadInfo() {
		
		try{
			msgAdapter.notifyDataSetChanged();
			
		    scrollToEndFuc();
			
			unreadLyt.setVisibility(View.GONE);

			reachBottom = true;
			unreadMsgNum = 0;

			// The newest timestamp is stored as the read marker, then cleared so it is written
			// only once.
			if (!latestMsgTs.isEmpty()) {
				ActivityInfoHelper.setMsgTs(mActivity, myPhone, myActivityInfo.getInvitationId(), latestMsgTs);    
				latestMsgTs = "";					
			}
		}
		catch (Exception e) {}

	}

	private void jumpToMsg(final int gap) {

		class MyRunnable implements Runnable {

			int gapCount;
			MyRunnable(int gap) {
				gapCount = gap;
			}
			public void run() {

				try{
					// The target row is counted back from the end and clamped at 0. For example,
					// 50 messages with gap 12 selects row 38.
					mListView.setSelection(Math.max(msgData.size()-gapCount, 0));
				}
				catch(Exception e)
				{}

			}

		}

		// The selection is posted to the handler so it runs after the adapter refresh already
		// queued.
		myHandler.post(new MyRunnable(gap));

	}

	private void jumpToBeforeMsg() {


		try{

			if (beforeMsgCount > 0) {


				int jumpCount = ActivityMsgHelper.getNewMsgCount(mActivity, myPhone, myActivityInfo.getInvitationId(), oriLastMsgLocalId);

				// load older messages until the list holds more than the jump target
				while (msgData.size() <= jumpCount) {

					ActivityMsgInfo info = msgData.get(0);
					
					int fromId = info.getlocalId() - 1;
					
					if (fromId < 0) {
						break;
					}
					
					int size1 = msgData.size();

					msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, fromId);

					int size2 = msgData.size();

					if (size1 >= size2) {
						break;
					}

				}

				msgAdapter.notifyDataSetChanged();

				jumpToMsg(jumpCount);

				mPullLyt.refreshPull();

				// The count is cleared so the jump to earlier messages happens only once.
				beforeMsgCount = 0;

				hideBeforeMsgLyt();

			}

		}
		catch(Exception e)
		{}

	}

	private void clickAlbumBtn() {

		mAlbumDialog = mActivity.createAlbumDialog();
		mAlbumDialog.setActivityChatListener(new MyActivityChatListener());
		mAlbumDialog.setDismissListener(new SubViewDismissListener());	
		mAlbumDialog.setSimpleImgMode(false);
		mAlbumDialog.setOperationFlag(7);
		mAlbumDialog.setMaxSelectedCount(15);
		mAlbumDialog.setVideoSendListener(new MyVideoSendListener());
		mAlbumDialog.showDialog();

		if (mainLyt != null && innerTitleLyt != null) {
			Animation mAnimLeftOut =  AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
			// Page and title share the same 88 ms offset so they slide out together.
			mAnimLeftOut.setStartOffset(88);
			mainLyt.startAnimation(mAnimLeftOut);

			Animation mAnimTitleLeftOut =  AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
			mAnimTitleLeftOut.setStartOffset(88);
			innerTitleLyt.startAnimation(mAnimTitleLeftOut);
		}

	}

}
