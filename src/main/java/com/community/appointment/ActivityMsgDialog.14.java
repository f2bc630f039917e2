package com.community.appointment;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.RecordAudioHelper;
import com.my.other.AudioUtils;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * Builds and holds the voice-recording panel inside voiceLyt for the community activity. All view
 * sizes are derived from the screen width or the keyboard block height.
 */
public class ActivityMsgDialog {
	
	private CommunityActivity mActivity;
	/**
	 * Both are pixel values; every view size in the panel scales from screenWidth.
	 */
	private int screenWidth,navigationBarH;
	
	private RecordAudioHelper mRecordAudioHelper = null;
	/**
	 * chatKeyBoardBlockH sizes the voice, delete and send buttons and defaults to 0. recordMode
	 * caches the last mode the panel was built for.
	 */
	private int chatKeyBoardBlockH = 0,recordMode;
	private RelativeLayout voiceLyt;
	private LinearLayout voiceTxtLyt;
	private TextView voiceTxt,voiceToTxtBtn,voiceTitleTxt,voiceDurationTxt;
	private ImageButton voiceBtn,deleteBtn,sendBtn;
	private ImageView loading;
	private View wave1,wave2,wave3,wave4,wave5;
	private ViewGroup.MarginLayoutParams wave1Params,wave2Params,wave3Params,wave4Params,wave5Params;
	private int waveH1,waveH2;
	
	/**
	 * Vibrates on every click, then acts on record status 0, 1 or 2. Any other status only
	 * vibrates, and any exception is dropped silently.
	 */
	private class VoiceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
				mVibratorUtil.startVibrator();
				if (mRecordAudioHelper.getRecordStatus() == 1) {
					clickVoiceBtn1();
				}else if (mRecordAudioHelper.getRecordStatus() == 0) {
					clickVoiceBtn0();
				}else if (mRecordAudioHelper.getRecordStatus() == 2) {
					clickVoiceBtn2();
				}
			} catch (Exception e) {
			}
		}
	}
	
	//录音
	
	// Builds the voice panel for the current record mode, sized from the screen width.
	private void addVoiceLyt(){
		try {
			voiceLyt.setVisibility(View.VISIBLE);
			int sysRecordMode = AudioUtils.getRecordMode(mActivity);
			// The panel is rebuilt only when the system record mode differs from the cached one or
			// the panel is empty. Otherwise the existing views, listeners and helper state are
			// kept untouched. recordMode starts at 0, and a mode other than 1 or 2 adds nothing,
			// so the panel stays empty and is rebuilt again on every call.
			if (sysRecordMode != recordMode || voiceLyt.getChildCount() == 0) {
				// The order matters: old views are dropped and the cached mode and helper info are
				// reset before new views are inflated. That way no stale listener or info survives
				// a mode switch.
				voiceLyt.removeAllViews();
				recordMode = sysRecordMode;
				mRecordAudioHelper.clearInfo();
				refreshVoiceLyt();
				// Mode 1: tapping the voice button drives recording through VoiceClickListener,
				// and delete, send and to-text are wired as click buttons.
				if (recordMode == 1) {//点击长按说话
					LinearLayout lyt1 = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.voice_lyt, null);
					voiceTitleTxt = (TextView) lyt1.findViewById(R.id.dialog_chat_voice_title_hint);
					// Sizes are raw pixels taken as fractions of screenWidth, so screenWidth must
					// be in pixels. At 1080: text size 33.48 px, bottom padding 54.
					voiceTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTitleTxt.setPadding(0,0, 0, (int)(screenWidth*0.05f));
					LinearLayout voiceDurationContainer1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_duration_container);
					MarginLayoutParams voiceDurationContainerParams1 = (MarginLayoutParams) voiceDurationContainer1.getLayoutParams();
					voiceDurationContainerParams1.bottomMargin = (int)(screenWidth*0.066f);
					voiceDurationContainer1.setLayoutParams(voiceDurationContainerParams1);
					int loadingL1 = (int)(screenWidth*0.07f);
					loading = (ImageView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_loading);
					MarginLayoutParams loadingParams1 = (MarginLayoutParams) loading.getLayoutParams();
					loadingParams1.width = loadingL1;
					loadingParams1.height = loadingL1;
					loadingParams1.leftMargin = (int)(screenWidth*0.085f);
					loadingParams1.rightMargin = (int)(screenWidth*0.015f);
					loading.setLayoutParams(loadingParams1);
					voiceToTxtBtn = (TextView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_to_txt);
					MarginLayoutParams voiceToTxtBtnParams1 = (MarginLayoutParams)voiceToTxtBtn.getLayoutParams();
					voiceToTxtBtnParams1.width = (int)(screenWidth*0.15f);
					voiceToTxtBtnParams1.height = (int)(screenWidth*0.09f);
					voiceToTxtBtnParams1.leftMargin = (int)(screenWidth*0.02f);
					voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams1);
					voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03f);
					voiceToTxtBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					LinearLayout voiceDurationLyt = (LinearLayout) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_duration_lyt);
					MarginLayoutParams voiceDurationLytParams = (MarginLayoutParams) voiceDurationLyt.getLayoutParams();
					voiceDurationLyt.setLayoutParams(voiceDurationLytParams);
					// The layout is inflated with a null root, so the layout_ attributes on its
					// root element are not applied. These params are what centre it inside
					// voiceLyt; -1 is RelativeLayout.TRUE.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
					lyt1.setLayoutParams(params);
					LinearLayout voiceBtnsLyt = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btns_lyt);
					MarginLayoutParams voiceBtnsLytParams = (MarginLayoutParams) voiceBtnsLyt.getLayoutParams();
					voiceBtnsLytParams.setMargins(0, 0, 0, (int)(screenWidth*0.05f));
					voiceBtnsLyt.setLayoutParams(voiceBtnsLytParams);
					int l = (int)(screenWidth*0.088f);
					int p;
					LinearLayout voiceBtnLyt1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btn_lyt);
					MarginLayoutParams voiceBtnLytParams = (MarginLayoutParams) voiceBtnLyt1.getLayoutParams();
					voiceBtnLytParams.width = (int)(screenWidth*0.38f);
					voiceBtnLyt1.setLayoutParams(voiceBtnLytParams);
					// The five bars alternate short, tall, short, tall, short heights. For a 1080
					// px width: gap 6, bar width 5, short 16, tall 28, first left margin 32. The
					// two heights are kept in fields so they outlive this method.
					int waveW = (int)(screenWidth*0.006f);
					waveH1 = (int)(screenWidth*0.015f);
					waveH2 = (int)(screenWidth*0.026f);
					int waveW1 = (int)(screenWidth*0.005f);
					wave1 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_1);
					wave2 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_2);
					wave3 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_3);
					wave4 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_4);
					wave5 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_5);
					wave1Params = (MarginLayoutParams) wave1.getLayoutParams();
					wave1Params.width = waveW1;
					wave1Params.height = waveH1;
					wave1Params.setMargins((int)(screenWidth*0.03f), 0, waveW, 0);
					wave1.setLayoutParams(wave1Params);
					wave2Params = (MarginLayoutParams) wave2.getLayoutParams();
					wave2Params.width = waveW1;
					wave2Params.height = waveH2;
					wave2Params.setMargins(waveW, 0, waveW, 0);
					wave2.setLayoutParams(wave2Params);
					wave3Params = (MarginLayoutParams) wave3.getLayoutParams();
					wave3Params.width = waveW1;
					wave3Params.height = waveH1;
					wave3Params.setMargins(waveW, 0, waveW, 0);
					wave3.setLayoutParams(wave3Params);
					wave4Params = (MarginLayoutParams) wave4.getLayoutParams();
					wave4Params.width = waveW1;
					wave4Params.height = waveH2;
					wave4Params.setMargins(waveW, 0, waveW, 0);
					wave4.setLayoutParams(wave4Params);
					wave5Params = (MarginLayoutParams) wave5.getLayoutParams();
					wave5Params.width = waveW1;
					wave5Params.height = waveH1;
					wave5Params.setMargins(waveW, 0, waveW, 0);
					wave5.setLayoutParams(wave5Params);
					int p1 = (int)(screenWidth*0.02f);
					voiceDurationTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration);
					voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
					voiceDurationTxt.setPadding((int)(screenWidth*0.015f),p1,0,p1);
					// The duration counter starts at "0". The next text view holds the seconds
					// mark.
					voiceDurationTxt.setText("0");
					voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					TextView voiceDurationSTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration_s);
					voiceDurationSTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
					voiceDurationSTxt.setPadding((int)(screenWidth*0.003f),(int)(screenWidth*0.003f),(int)(screenWidth*0.02f),0);
					voiceDurationSTxt.setText("″");
					voiceDurationSTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					// The voice button is sized from chatKeyBoardBlockH, not the screen width, so
					// it stays 0 by 0 while that field is still 0. For 800: side 200, padding 52.
					l = (int)(chatKeyBoardBlockH*0.25f);
					p = (int)(l*0.26f);
					voiceBtn = (ImageButton) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_btn);
					MarginLayoutParams voiceBtnParams = (MarginLayoutParams) voiceBtn.getLayoutParams();
					voiceBtnParams.height = l;
					voiceBtnParams.width = l;
					voiceBtn.setLayoutParams(voiceBtnParams);
					voiceBtn.setPadding(p, p, p, p);
					voiceBtn.setOnClickListener(new VoiceClickListener());
					voiceBtn.setImageResource(R.drawable.hold_and_speak);
					// l is reused as the config icon side and as the left padding of voiceTxt, so
					// the text is offset by exactly the icon width. That is 95 px at width 1080.
					l = (int)(screenWidth*0.088f);
					p = (int)(screenWidth*0.02f);
					voiceTxtLyt = (LinearLayout) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_txt_lyt);
					MarginLayoutParams voiceTxtLytParams1 = (MarginLayoutParams) voiceTxtLyt.getLayoutParams();
					// The bottom margin adds navigationBarH so the row sits above the navigation
					// bar.
					voiceTxtLytParams1.setMargins(0, p, 0, navigationBarH+p);
					voiceTxtLyt.setLayoutParams(voiceTxtLytParams1);
					voiceTxt = (TextView) voiceTxtLyt.findViewById(R.id.dialog_chat_voice_txt);
					voiceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTxt.setPadding(l,0,0,0);
					p = (int)(screenWidth*0.022f);
					ImageView voiceConfigBtn = (ImageView)voiceTxtLyt.findViewById(R.id.dialog_chat_voice_config);
					MarginLayoutParams voiceConfigBtnParams = (MarginLayoutParams) voiceConfigBtn.getLayoutParams();
					voiceConfigBtnParams.width = l;
					voiceConfigBtnParams.height = l;
					voiceConfigBtn.setLayoutParams(voiceConfigBtnParams);
					voiceConfigBtn.setPadding(p,p,p,p);
					// In mode 1 the delete and send buttons are slightly smaller and pushed down.
					// For chatKeyBoardBlockH 800: side 176, padding 58, top margin 35.
					l = (int)(chatKeyBoardBlockH*0.22f);
					p = (int)(l*0.33f);
					int m =  (int)(l*0.2f);
					deleteBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_delete);
					MarginLayoutParams deleteBtnParams = (MarginLayoutParams) deleteBtn.getLayoutParams();
					deleteBtnParams.height = l;
					deleteBtnParams.width = l;
					deleteBtnParams.topMargin = m;
					deleteBtn.setLayoutParams(deleteBtnParams);
					deleteBtn.setPadding(p, p, p, p);
					sendBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_send);
					MarginLayoutParams sendBtnParams = (MarginLayoutParams) sendBtn.getLayoutParams();
					sendBtnParams.height = l;
					sendBtnParams.width = l;
					sendBtnParams.topMargin = m;
					sendBtn.setLayoutParams(sendBtnParams);
					sendBtn.setPadding(p, p, p, p);
					// A single instance serves delete, send, to-text and config, so its onClick
					// receives all four views.
					VoiceHandleBtnListener mVoiceHandleBtnListener = new VoiceHandleBtnListener();
					deleteBtn.setOnClickListener(mVoiceHandleBtnListener);
					sendBtn.setOnClickListener(mVoiceHandleBtnListener);
					voiceToTxtBtn.setOnClickListener(mVoiceHandleBtnListener);
					voiceConfigBtn.setOnClickListener(mVoiceHandleBtnListener);
					voiceLyt.addView(lyt1);
					// Each rebuild installs a new record listener after the panel has been
					// attached.
					mRecordAudioHelper.setRecordListener(new MyRecordListener());
				}else if (recordMode == 2) {//按住说话，松开发送
					LinearLayout lyt1 = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.voice_lyt, null);
					voiceTitleTxt = (TextView) lyt1.findViewById(R.id.dialog_chat_voice_title_hint);
					voiceTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTitleTxt.setPadding(0,0, 0, (int)(screenWidth*0.05f));
					// The title is set for the hold-to-talk mode. Mode 1 keeps the title text from
					// the layout.
					voiceTitleTxt.setText("松开发送");
					LinearLayout voiceDurationContainer1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_duration_container);
					MarginLayoutParams voiceDurationContainerParams1 = (MarginLayoutParams) voiceDurationContainer1.getLayoutParams();
					voiceDurationContainerParams1.bottomMargin = (int)(screenWidth*0.066f);
					voiceDurationContainer1.setLayoutParams(voiceDurationContainerParams1);
					int loadingL1 = (int)(screenWidth*0.07f);
					loading = (ImageView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_loading);
					MarginLayoutParams loadingParams1 = (MarginLayoutParams) loading.getLayoutParams();
					loadingParams1.width = loadingL1;
					loadingParams1.height = loadingL1;
					loadingParams1.leftMargin = (int)(screenWidth*0.085f);
					loadingParams1.rightMargin = (int)(screenWidth*0.015f);
					loading.setLayoutParams(loadingParams1);
					voiceToTxtBtn = (TextView) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_to_txt);
					MarginLayoutParams voiceToTxtBtnParams1 = (MarginLayoutParams)voiceToTxtBtn.getLayoutParams();
					voiceToTxtBtnParams1.width = (int)(screenWidth*0.15f);
					voiceToTxtBtnParams1.height = (int)(screenWidth*0.09f);
					voiceToTxtBtnParams1.leftMargin = (int)(screenWidth*0.02f);
					voiceToTxtBtn.setLayoutParams(voiceToTxtBtnParams1);
					voiceToTxtBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03f);
					voiceToTxtBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					LinearLayout voiceDurationLyt = (LinearLayout) voiceDurationContainer1.findViewById(R.id.dialog_chat_voice_duration_lyt);
					MarginLayoutParams voiceDurationLytParams = (MarginLayoutParams) voiceDurationLyt.getLayoutParams();
					voiceDurationLyt.setLayoutParams(voiceDurationLytParams);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
					lyt1.setLayoutParams(params);
					LinearLayout voiceBtnsLyt = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btns_lyt);
					MarginLayoutParams voiceBtnsLytParams = (MarginLayoutParams) voiceBtnsLyt.getLayoutParams();
					voiceBtnsLytParams.setMargins(0, 0, 0, (int)(screenWidth*0.05f));
					voiceBtnsLyt.setLayoutParams(voiceBtnsLytParams);
					int l = (int)(screenWidth*0.088f);
					int p;
					LinearLayout voiceBtnLyt1 = (LinearLayout) lyt1.findViewById(R.id.dialog_chat_voice_btn_lyt);
					MarginLayoutParams voiceBtnLytParams = (MarginLayoutParams) voiceBtnLyt1.getLayoutParams();
					voiceBtnLytParams.width = (int)(screenWidth*0.38f);
					voiceBtnLyt1.setLayoutParams(voiceBtnLytParams);
					int waveW = (int)(screenWidth*0.006f);
					waveH1 = (int)(screenWidth*0.015f);
					waveH2 = (int)(screenWidth*0.026f);
					int waveW1 = (int)(screenWidth*0.005f);
					wave1 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_1);
					wave2 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_2);
					wave3 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_3);
					wave4 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_4);
					wave5 = voiceDurationLyt.findViewById(R.id.dialog_chat_voice_wave_5);
					wave1Params = (MarginLayoutParams) wave1.getLayoutParams();
					wave1Params.width = waveW1;
					wave1Params.height = waveH1;
					wave1Params.setMargins((int)(screenWidth*0.03f), 0, waveW, 0);
					wave1.setLayoutParams(wave1Params);
					wave2Params = (MarginLayoutParams) wave2.getLayoutParams();
					wave2Params.width = waveW1;
					wave2Params.height = waveH2;
					wave2Params.setMargins(waveW, 0, waveW, 0);
					wave2.setLayoutParams(wave2Params);
					wave3Params = (MarginLayoutParams) wave3.getLayoutParams();
					wave3Params.width = waveW1;
					wave3Params.height = waveH1;
					wave3Params.setMargins(waveW, 0, waveW, 0);
					wave3.setLayoutParams(wave3Params);
					wave4Params = (MarginLayoutParams) wave4.getLayoutParams();
					wave4Params.width = waveW1;
					wave4Params.height = waveH2;
					wave4Params.setMargins(waveW, 0, waveW, 0);
					wave4.setLayoutParams(wave4Params);
					wave5Params = (MarginLayoutParams) wave5.getLayoutParams();
					wave5Params.width = waveW1;
					wave5Params.height = waveH1;
					wave5Params.setMargins(waveW, 0, waveW, 0);
					wave5.setLayoutParams(wave5Params);
					int p1 = (int)(screenWidth*0.02f);
					voiceDurationTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration);
					voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
					voiceDurationTxt.setPadding((int)(screenWidth*0.015f),p1,0,p1);
					voiceDurationTxt.setText("0");
					voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					TextView voiceDurationSTxt = (TextView) voiceDurationLyt.findViewById(R.id.dialog_chat_voice_duration_s);
					voiceDurationSTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
					voiceDurationSTxt.setPadding((int)(screenWidth*0.003f),(int)(screenWidth*0.003f),(int)(screenWidth*0.02f),0);
					voiceDurationSTxt.setText("″");
					voiceDurationSTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					l = (int)(chatKeyBoardBlockH*0.25f);
					p = (int)(l*0.26f);
					voiceBtn = (ImageButton) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_btn);
					MarginLayoutParams voiceBtnParams = (MarginLayoutParams) voiceBtn.getLayoutParams();
					voiceBtnParams.height = l;
					voiceBtnParams.width = l;
					voiceBtn.setLayoutParams(voiceBtnParams);
					voiceBtn.setPadding(p, p, p, p);
					voiceBtn.setImageResource(R.drawable.press_and_speak);
					l = (int)(screenWidth*0.088f);
					p = (int)(screenWidth*0.02f);
					voiceTxtLyt = (LinearLayout) voiceBtnLyt1.findViewById(R.id.dialog_chat_voice_txt_lyt);
					MarginLayoutParams voiceTxtLytParams1 = (MarginLayoutParams) voiceTxtLyt.getLayoutParams();
					voiceTxtLytParams1.setMargins(0, p, 0, navigationBarH+p);
					voiceTxtLyt.setLayoutParams(voiceTxtLytParams1);
					voiceTxt = (TextView) voiceTxtLyt.findViewById(R.id.dialog_chat_voice_txt);
					voiceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
					voiceTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					voiceTxt.setPadding(l,0,0,0);
					voiceTxt.setText("按住说话");
					p = (int)(screenWidth*0.022f);
					ImageView voiceConfigBtn = (ImageView)voiceTxtLyt.findViewById(R.id.dialog_chat_voice_config);
					MarginLayoutParams voiceConfigBtnParams = (MarginLayoutParams) voiceConfigBtn.getLayoutParams();
					voiceConfigBtnParams.width = l;
					voiceConfigBtnParams.height = l;
					voiceConfigBtn.setLayoutParams(voiceConfigBtnParams);
					voiceConfigBtn.setPadding(p,p,p,p);
					l = (int)(chatKeyBoardBlockH*0.25f);
					p = (int)(l*0.36f);
					// In this mode the delete and send buttons match the voice button size, and a
					// negative top margin of two thirds of their side pulls them up. For
					// chatKeyBoardBlockH 800: l 200, padding 72, margin -132.
					int m =  -(int)(l*0.66f);
					deleteBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_delete);
					MarginLayoutParams deleteBtnParams = (MarginLayoutParams) deleteBtn.getLayoutParams();
					deleteBtnParams.height = l;
					deleteBtnParams.width = l;
					deleteBtnParams.topMargin = m;
					deleteBtn.setLayoutParams(deleteBtnParams);
					deleteBtn.setPadding(p, p, p, p);
					sendBtn = (ImageButton) lyt1.findViewById(R.id.dialog_chat_voice_send);
					MarginLayoutParams sendBtnParams = (MarginLayoutParams) sendBtn.getLayoutParams();
					sendBtnParams.height = l;
					sendBtnParams.width = l;
					sendBtnParams.topMargin = m;
					sendBtn.setLayoutParams(sendBtnParams);
					sendBtn.setPadding(p, p, p, p);
					// In this mode the send button shows the to-text image and background.
					sendBtn.setImageResource(R.drawable.voice_to_txt_btn);
					sendBtn.setBackgroundResource(R.drawable.voice_to_txt_bg);
					// In this mode only the config button gets the shared click listener. Delete,
					// send and to-text get no click handler here.
					VoiceHandleBtnListener mVoiceHandleBtnListener = new VoiceHandleBtnListener();
					voiceConfigBtn.setOnClickListener(mVoiceHandleBtnListener);
					// Here the voice button is driven by touch rather than click, so
					// VoiceClickListener is never attached in this mode. Both sizes passed are
					// 0.25 of chatKeyBoardBlockH, matching the delete/send side and the voice
					// button side.
					voiceBtn.setOnTouchListener(new VoicePressTouchListener(l,(int)(chatKeyBoardBlockH*0.25f)));
					voiceLyt.addView(lyt1);
					mRecordAudioHelper.setRecordListener(new MyRecordListener());
				}
			}
		} catch (Exception e) {
		}
	}
	
	 
}
