package com.community.appointment;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.other.MyNetWorkUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMsgDialog{

	private int waveH1;
	private int waveH2;

	private RecordAudioHelper mRecordAudioHelper=null;

	private Timer sendMsgTimer=null;

	// Posts message 12 to the handler once the voice message send has timed out
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			try{
				myHandler.sendEmptyMessage(12);
			}catch (Exception e){}
		}
	}

	private class VoiceHandleBtnListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				switch (v.getId()) {
				case R.id.dialog_chat_voice_to_txt:
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						// The loading spinner appears only when the conversion request was
						// started.
						if(mRecordAudioHelper.runGetVoiceTxt()){
							loading.setVisibility(View.VISIBLE);
							ViewAnimUtil.startLoading(mActivity, loading);
						}
					}
					break;
				case R.id.dialog_chat_voice_delete:
					mRecordAudioHelper.clearInfo();
					refreshVoiceLyt();
					break;
				case R.id.dialog_chat_voice_config:
					showSelectVoicePlayModeDialog();
					break;
				case R.id.dialog_chat_voice_send:
					if(MyNetWorkUtil.isNetworkAvailable(mActivity) && myInfo!=null){
						refreshVoiceLyt();
						if(mRecordAudioHelper.sendVoice()){
							// The timeout task is scheduled only when sendVoice reports success,
							// and after 60 seconds it posts message 12.
							sendMsgTimer.schedule(new MyTimerTask(),60000);
						}
					}
					break;
				default:
					break;
				}
			}catch (Exception e){}
		}

	}

	private class VoicePressTouchListener implements View.OnTouchListener{

		int deleteLocation[]=new int[2];
		int voice2txtLocation[]=new int[2];
		int voiceLocation[]=new int[2];

		final float disAlpha=0.6f;
		final float alpha=1.0f;

		/**
		 * These are the side lengths of the square hit areas: btnL for delete and send, voiceBtnL
		 * for the voice button.
		 */
		int btnL;
		int voiceBtnL;
		
		VoicePressTouchListener(int btnL,int voiceBtnL){
			this.btnL=btnL;
			this.voiceBtnL=voiceBtnL;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{

				switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					new VibratorUtil(mActivity).startVibrator();
					moveOutAndStopRecord=false;
					voiceTitleTxt.setVisibility(View.VISIBLE);
					voiceTitleTxt.setText("松开发送");
					voiceStatus=0;
					voiceTxtLyt.setVisibility(View.INVISIBLE);
					deleteBtn.setVisibility(View.VISIBLE);
					sendBtn.setVisibility(View.VISIBLE);

					// Positions are captured once per press, after the buttons were made visible,
					// and every later move is compared against these values.
					sendBtn.getLocationOnScreen(voice2txtLocation);
					deleteBtn.getLocationOnScreen(deleteLocation);
					voiceBtn.getLocationOnScreen(voiceLocation);
					voiceBtn.setAlpha(0.6f);
					deleteBtn.setAlpha(0.6f);
					sendBtn.setAlpha(0.6f);

					pressToRecord();
					break;
				case MotionEvent.ACTION_UP:
					voiceTitleTxt.setVisibility(View.INVISIBLE);
					voiceTxtLyt.setVisibility(View.VISIBLE);
					deleteBtn.setVisibility(View.INVISIBLE);
					sendBtn.setVisibility(View.INVISIBLE);

					voiceBtn.setAlpha(alpha);
					// Status 0 stops recording before sending. Statuses -1 and 1 act on a
					// recording already stopped during ACTION_MOVE.
					if(voiceStatus==0){
						touchUpToStopRecord();
						touchUpToSend();
					}else if(voiceStatus==-1){
						touchUpDeleteRecord();
					}else if(voiceStatus==1){
						touchUpToVoiceToText();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if(voiceStatus>=-1){
						float x = event.getRawX();
						float y = event.getRawY();

						// Hit boxes compare raw screen coordinates with the locations taken at
						// ACTION_DOWN, so each is a square of side voiceBtnL or btnL, and its
						// edges count as outside.
						if(x>voiceLocation[0] && x<voiceLocation[0]+voiceBtnL && y>voiceLocation[1] && y<voiceLocation[1]+voiceBtnL){
							// Alpha doubles as the current-zone flag, so this branch runs once per
							// entry and the vibration does not repeat on every move event.
							if(voiceBtn.getAlpha()!=disAlpha){
								new VibratorUtil(mActivity).startVibrator();
								voiceBtn.setAlpha(disAlpha);
								deleteBtn.setAlpha(disAlpha);
								sendBtn.setAlpha(disAlpha);
								voiceTitleTxt.setVisibility(View.VISIBLE);
								voiceTitleTxt.setText("松开发送");
								voiceStatus=0;
							}
						}else{
							// Any move outside the voice button stops recording, even before it
							// reaches a target zone.
							touchUpToStopRecord();

							// voice2txtLocation holds sendBtn's position, and hovering there
							// selects status 1, convert to text.
							if(x>voice2txtLocation[0] && x<voice2txtLocation[0]+btnL && y>voice2txtLocation[1] && y<voice2txtLocation[1]+btnL){
								if(sendBtn.getAlpha()!=alpha){
									new VibratorUtil(mActivity).startVibrator();
									sendBtn.setAlpha(alpha);
									deleteBtn.setAlpha(disAlpha);
									voiceBtn.setAlpha(alpha);
									voiceTitleTxt.setVisibility(View.VISIBLE);
									voiceTitleTxt.setText("转成文字");
									voiceStatus=1;
								}

							}else if(x>deleteLocation[0] && x<deleteLocation[0]+btnL && y>deleteLocation[1] && y<deleteLocation[1]+btnL){
								if(deleteBtn.getAlpha()!=alpha){
									new VibratorUtil(mActivity).startVibrator();
									voiceBtn.setAlpha(alpha);
									deleteBtn.setAlpha(alpha);
									sendBtn.setAlpha(disAlpha);
									voiceTitleTxt.setVisibility(View.VISIBLE);
									voiceTitleTxt.setText("取消发送");
									voiceStatus=-1;
								}
							}
						}
						
					}
					break;
				}

			}catch (Exception e){}
			// Consuming every event keeps MOVE and UP coming to this listener for the whole press,
			// even when a step above threw.
			return true;
		}

	}

	private volatile MyUserInfo myInfo;

	// 0: release to send, 1: convert to text, -1: cancel sending
	private int voiceStatus;
	private boolean moveOutAndStopRecord;
	private CommunityActivity mActivity;

	private TextView voiceTitleTxt;
	private LinearLayout voiceTxtLyt;
	private ImageView loading;
	private ImageButton deleteBtn;
	private ImageButton voiceBtn;
	private ImageButton sendBtn;
	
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


	private class WaveAnimatorUpdateListenerInVoice2TxtDialog implements ValueAnimator.AnimatorUpdateListener{

		View txtWave1;
		View txtWave2;
		View txtWave3;
		View txtWave4;
		View txtWave5;

		ViewGroup.MarginLayoutParams txtWave1Params;
		ViewGroup.MarginLayoutParams txtWave2Params;
		ViewGroup.MarginLayoutParams txtWave3Params;
		ViewGroup.MarginLayoutParams txtWave4Params;
		ViewGroup.MarginLayoutParams txtWave5Params;
		
		WaveAnimatorUpdateListenerInVoice2TxtDialog(View txtWave1,View txtWave2,View txtWave3,View txtWave4,View txtWave5,
				ViewGroup.MarginLayoutParams txtWave1Params,ViewGroup.MarginLayoutParams txtWave2Params,ViewGroup.MarginLayoutParams txtWave3Params,ViewGroup.MarginLayoutParams txtWave4Params,ViewGroup.MarginLayoutParams txtWave5Params){
			this.txtWave1=txtWave1;
			this.txtWave2=txtWave2;
			this.txtWave3=txtWave3;
			this.txtWave4=txtWave4;
			this.txtWave5=txtWave5;
			
			this.txtWave1Params=txtWave1Params;
			this.txtWave2Params=txtWave2Params;
			this.txtWave3Params=txtWave3Params;
			this.txtWave4Params=txtWave4Params;
			this.txtWave5Params=txtWave5Params;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			int num=(Integer) animation.getAnimatedValue();
			// num runs over 0..199 in two halves. In 0..99 the odd waves grow from waveH1 to
			// waveH2 while the even waves shrink, and dividing by 99 makes num=99 land exactly on
			// waveH2. For example, waveH1=10, waveH2=40 and num=33 give val1=10+30*33/99=20 and
			// val2=30, with integer math truncating.
			if(num<100){
				int val1=waveH1+(waveH2-waveH1)*num/(100-1);
				int val2=waveH2+(waveH1-waveH2)*num/(100-1);

				txtWave1Params.height=val1;
				txtWave1.setLayoutParams(txtWave1Params);
				txtWave2Params.height=val2;
				txtWave2.setLayoutParams(txtWave2Params);

				txtWave3Params.height=val1;
				txtWave3.setLayoutParams(txtWave3Params);
				txtWave4Params.height=val2;
				txtWave4.setLayoutParams(txtWave4Params);

				txtWave5Params.height=val1;
				txtWave5.setLayoutParams(txtWave5Params);
			}else if(num<200){
				int val2=waveH2+(waveH1-waveH2)*(num-100)/(100-1);
				int val1=waveH1+(waveH2-waveH1)*(num-100)/(100-1);

				txtWave1Params.height=val2;
				txtWave1.setLayoutParams(txtWave1Params);
				txtWave2Params.height=val1;
				txtWave2.setLayoutParams(txtWave2Params);

				txtWave3Params.height=val2;
				txtWave3.setLayoutParams(txtWave3Params);
				txtWave4Params.height=val1;
				txtWave4.setLayoutParams(txtWave4Params);

				txtWave5Params.height=val2;
				txtWave5.setLayoutParams(txtWave5Params);
			}
		}

	}

	private class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			int num=(Integer) animation.getAnimatedValue();
			// This is the same interpolation as the Voice2Txt listener, applied to this dialog's
			// own wave views.
			if(num<100){
				int val1=waveH1+(waveH2-waveH1)*num/(100-1);
				int val2=waveH2+(waveH1-waveH2)*num/(100-1);

				wave1Params.height=val1;
				wave1.setLayoutParams(wave1Params);
				wave2Params.height=val2;
				wave2.setLayoutParams(wave2Params);

				wave3Params.height=val1;
				wave3.setLayoutParams(wave3Params);
				wave4Params.height=val2;
				wave4.setLayoutParams(wave4Params);

				wave5Params.height=val1;
				wave5.setLayoutParams(wave5Params);
			}else if(num<200){
				int val2=waveH2+(waveH1-waveH2)*(num-100)/(100-1);
				int val1=waveH1+(waveH2-waveH1)*(num-100)/(100-1);

				wave1Params.height=val2;
				wave1.setLayoutParams(wave1Params);
				wave2Params.height=val1;
				wave2.setLayoutParams(wave2Params);

				wave3Params.height=val2;
				wave3.setLayoutParams(wave3Params);
				wave4Params.height=val1;
				wave4.setLayoutParams(wave4Params);

				wave5Params.height=val2;
				wave5.setLayoutParams(wave5Params);
			}
		}

	}

	private static class VoiceTimeRunnable implements Runnable{

		/**
		 * The weak reference lets a posted runnable outlive the dialog without keeping it in
		 * memory, and once the dialog is collected, run does nothing.
		 */
		private WeakReference<ActivityMsgDialog> reference;

		VoiceTimeRunnable(ActivityMsgDialog mActivityDialog){
			reference=new WeakReference<ActivityMsgDialog>(mActivityDialog);
		}

		@Override
		public void run() {
			ActivityMsgDialog dialog=reference.get();
			if(dialog!=null){
				dialog.runRefreshVoiceTime();
			}
		}
		
	}

}
