package com.community.appointment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.RecordAudioHelper;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

/**
 * Builds the send-voice-text dialog: an edit box, a send button and, when asked for, a
 * voice-length bar whose five wave bars animate and count down during playback.
 */
public class ActivityMsgDialog {
    private CommunityActivity mActivity;
    private RecordAudioHelper mRecordAudioHelper = null;
    private Dialog mDialog;
    private int keyBoardBlockH=0;
    private int screenWidth, screenHeight, titleMarginTop, navigationBarH;
    private float editTxtSize;

    private MyHandler myHandler;

    private ValueAnimator mValueAnimatorInVoice2TxtDialog;
    private int waveH1, waveH2;
    private ViewGroup.MarginLayoutParams wave1Params, wave2Params, wave3Params, wave4Params, wave5Params;
    private LinearLayout transTxtVoiceDurationLyt;
    private TextView voiceDurationTxt;
    private ImageView hideImg;

    /**
     * Limits the number of line breaks in an edit box by refusing the enter key once the limit is
     * reached.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
        EditText mEditText;
        int maxEnterCount;

        MyOnEditorActionListener(EditText editText, int maxAllowedEnterCount){
            mEditText= editText;
            maxEnterCount= maxAllowedEnterCount;
        }


        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes the action, which stops the line break from being entered.
            boolean blockInput= false;
            String comment= mEditText.getText().toString();

            // Block the enter key once the text holds the allowed number of line breaks
            if(event != null && event.getKeyCode()== 66){
                int rNCount= StringUtil.containEnterCount(comment);
                if(rNCount>= maxEnterCount){
                    blockInput= true;
                }
            }

            return blockInput;
        }
    }

    /**
     * Every size is a fraction of screenWidth, so the layout scales with screen width. Any
     * exception, such as a missing screen field or a null mRecordAudioHelper when needOriVoiceBtn
     * is true, silently aborts before the dialog is shown.
     */
    private void showSendVoiceTxtDialog(String content, boolean needOriVoiceBtn){
        try {
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_send_voice_txt, null, true);
            mView.setBackgroundColor(0xFFF5F5F5);

            // Top bar
            RelativeLayout dialogTopLyt= mView.findViewById(R.id.dialog_send_voice_txt_top_lyt);
            ViewGroup.MarginLayoutParams dialogTopLytParams= (ViewGroup.MarginLayoutParams)dialogTopLyt.getLayoutParams();
            // For a width of 1080, this adds 95 px below titleMarginTop.
            dialogTopLytParams.topMargin= (titleMarginTop+(int)(0.088f*screenWidth));
            dialogTopLyt.setLayoutParams(dialogTopLytParams);

            int pW= (int)(0.03f*screenWidth);
            int pH= (int)(0.025f*screenWidth);
            ImageView hideImg = dialogTopLyt.findViewById(R.id.dialog_send_voice_hide);
            ViewGroup.MarginLayoutParams hideImgParams= (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
            hideImgParams.height = (int)(0.07f*screenWidth);
            hideImgParams.width = (int)(0.12f*screenWidth);
            hideImg.setLayoutParams(hideImgParams);
            hideImg.setPadding(pW, pH, pW, pH);

            TextView sendOriVoiceBtn = dialogTopLyt.findViewById(R.id.dialog_send_ori_voice_btn);

            transTxtVoiceDurationLyt = dialogTopLyt.findViewById(R.id.dialog_send_voice_txt_duration_lyt);
            if(needOriVoiceBtn){
                int myP1= (int)(0.035f*screenWidth);
                int myP2= (int)(0.025f*screenWidth);
                sendOriVoiceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
                sendOriVoiceBtn.setVisibility(View.VISIBLE);
                sendOriVoiceBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                sendOriVoiceBtn.setPadding(myP1, myP2, myP1, myP2);
                ViewGroup.MarginLayoutParams sendOriVoiceBtnParams= (ViewGroup.MarginLayoutParams)sendOriVoiceBtn.getLayoutParams();
                sendOriVoiceBtnParams.setMargins(0, 0, (int)(0.05f*screenWidth), 0);
                sendOriVoiceBtn.setLayoutParams(sendOriVoiceBtnParams);

                // The period of time of the voice message
                ViewGroup.MarginLayoutParams voiceDurationLytParams= (ViewGroup.MarginLayoutParams)transTxtVoiceDurationLyt.getLayoutParams();
                voiceDurationLytParams.leftMargin= (int)(0.07f*screenWidth);
                transTxtVoiceDurationLyt.setLayoutParams(voiceDurationLytParams);
                transTxtVoiceDurationLyt.setVisibility(View.VISIBLE);

                int vWaveMW= (int)(0.006f*screenWidth);
                int vWaveW= (int)(0.005f*screenWidth);

                View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
                View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
                View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
                View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
                View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
                ViewGroup.MarginLayoutParams VwV1ML =(ViewGroup.MarginLayoutParams)mVwV1.getLayoutParams();
                VwV1ML.width= vWaveW;
                VwV1ML.height= waveH1;
                VwV1ML.setMargins((int)(0.03f*screenWidth), 0, vWaveMW, 0);
                mVwV1.setLayoutParams(VwV1ML);
                ViewGroup.MarginLayoutParams VwV2ML =(ViewGroup.MarginLayoutParams)mVwV2.getLayoutParams();
                VwV2ML.width= vWaveW;
                VwV2ML.height= waveH2;
                VwV2ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV2.setLayoutParams(VwV2ML);
                ViewGroup.MarginLayoutParams VwV3ML =(ViewGroup.MarginLayoutParams)mVwV3.getLayoutParams();
                VwV3ML.width= vWaveW;
                VwV3ML.height= waveH1;
                VwV3ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV3.setLayoutParams(VwV3ML);
                ViewGroup.MarginLayoutParams VwV4ML =(ViewGroup.MarginLayoutParams)mVwV4.getLayoutParams();
                VwV4ML.width= vWaveW;
                VwV4ML.height= waveH2;
                VwV4ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV4.setLayoutParams(VwV4ML);
                ViewGroup.MarginLayoutParams VwV5ML =(ViewGroup.MarginLayoutParams)mVwV5.getLayoutParams();
                VwV5ML.width= vWaveW;
                VwV5ML.height= waveH1;
                VwV5ML.setMargins(vWaveMW, 0, vWaveMW, 0);
                mVwV5.setLayoutParams(VwV5ML);

                int voiceDurationTxtP= (int)(0.02f*screenWidth);
                TextView voiceDurationTxt = transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration);
                voiceDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
                voiceDurationTxt.setPadding((int)(0.015f*screenWidth), voiceDurationTxtP, 0, voiceDurationTxtP);
                // The voice length is shown as a bare number, followed by the ″ sign set below;
                // the countdown uses the same whole-second unit.
                voiceDurationTxt.setText(String.valueOf(mRecordAudioHelper.getVoiceLength()));
                voiceDurationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                TextView voiceDurationTxtS= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_voice_duration_s);
                voiceDurationTxtS.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);
                voiceDurationTxtS.setPadding((int)(0.003f*screenWidth), (int)(0.003f*screenWidth), (int)(0.02f*screenWidth), 0);
                voiceDurationTxtS.setText("″");
                voiceDurationTxtS.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }


            // Words edit
            int editTxtML= (int)(0.05f*screenWidth), editTxtMT= (int)(0.03f*screenWidth),
                    editTxtMB= (int)(0.03f*screenWidth);
            int editTxtPW= (int)(0.03f*screenWidth), editTxtPH= (int)(0.033f*screenWidth);
            EditText contentTxt= mView.findViewById(R.id.dialog_send_voice_txt_edittxt);
            ViewGroup.MarginLayoutParams contentTxtParams= (ViewGroup.MarginLayoutParams)contentTxt.getLayoutParams();
            // The edit box fills what is left of the screen. For example, with height 2340,
            // titleMarginTop 80, navigationBarH 120, keyBoardBlockH 900 and width 1080 (0.4 × 1080
            // = 432), the height is 2340 - 80 - 120 - 900 - 432 = 808.
            contentTxtParams.height = screenHeight -titleMarginTop -navigationBarH -keyBoardBlockH -
                    (int)(0.4f*screenWidth);
            contentTxtParams.setMargins(editTxtML, editTxtMT, editTxtML, editTxtMB);
            contentTxt.setLayoutParams(contentTxtParams);
            contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
            contentTxt.setLineSpacing(0.018f*screenWidth, 1);
            contentTxt.setText(content);
            // Puts the cursor after the prefilled text. A null content throws here, and the outer
            // catch then leaves the dialog unshown.
            contentTxt.setSelection(content.length());
            contentTxt.setPadding(editTxtPW, editTxtPH, editTxtPW, editTxtPH);
            // Allows at most 9 line breaks in the edit box.
            contentTxt.setOnEditorActionListener(new MyOnEditorActionListener(contentTxt, 9));


            // OK button
            int cfmBtnPW= (int)(0.045f*screenWidth), cfmBtnPH= (int)(0.03f*screenWidth);
            TextView sendTxtMsgBtn= mView.findViewById(R.id.dialog_send_voice_txt_txt_btn);
            sendTxtMsgBtn.setPadding(cfmBtnPW, cfmBtnPH, cfmBtnPW+4, cfmBtnPH+4);
            sendTxtMsgBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
            sendTxtMsgBtn.setAlpha(0.8f);
            sendTxtMsgBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            ViewGroup.MarginLayoutParams mBtnParams= (ViewGroup.MarginLayoutParams)sendTxtMsgBtn.getLayoutParams();
            mBtnParams.bottomMargin= (int)(0f*screenWidth);
            mBtnParams.topMargin= (int)(0.055f*screenWidth);
            sendTxtMsgBtn.setLayoutParams(mBtnParams);
            sendTxtMsgBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.033f*screenWidth);

            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            mDialog.setContentView(mView);

            // Only the variant with the original-voice section stops playback when the dialog is
            // dismissed, by any route.
            if(needOriVoiceBtn){
                class VoiceToTxtDismissListener implements DialogInterface.OnDismissListener {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mActivity.stopRecordPlayMedia();
                    }
                }

                VoiceToTxtDismissListener myls = new VoiceToTxtDismissListener();
                mDialog.setOnDismissListener(myls);
            }

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();


            // Window size and gravity are set after show so the dialog spans the full screen width
            // and height, anchored at the bottom.
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = screenWidth;
            lp.gravity=Gravity.BOTTOM;
            lp.height= WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);

            // Draws behind transparent system bars with dark status-bar icons. If any of these
            // calls fails, the dialog stays as it is.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }catch (Exception e){
                    // Empty
                }
            }
            // The window pans instead of resizing for the keyboard; the edit box height above
            // already leaves out keyBoardBlockH.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // One listener instance serves all four clickable views and receives the dialog, edit
            // box and window.
            SendVoiceTxtClickListener mListener= new SendVoiceTxtClickListener(mDialog, contentTxt, w);
            sendTxtMsgBtn.setOnClickListener(mListener);
            hideImg.setOnClickListener(mListener);
            sendOriVoiceBtn.setOnClickListener(mListener);

            transTxtVoiceDurationLyt.setOnClickListener(mListener);

            // Focus is taken before the delayed request, so the keyboard opens for this edit box.
            contentTxt.requestFocus();
            // Show the soft keyboard once the dialog has been laid out
            Runnable keyboardRunnable = new Runnable() {
                @Override
                public void run() {
                    try{
                        InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(contentTxt, InputMethodManager.SHOW_IMPLICIT);
                    }catch (Exception e){
                    }
                }
            };

            contentTxt.postDelayed(keyboardRunnable, 300);
        }catch (Exception e){
        }
    }

    /**
     * Index 0, 1 or 2 picks one drawable for all five bars; any other index leaves them unchanged.
     * Before the dialog has set transTxtVoiceDurationLyt, the lookup fails and the caught
     * exception makes this do nothing.
     */
    private void setWaveBgInVoice2TxtDialog(int bgIndex){
        try {
            View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
            View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
            View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
            View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
            View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
            if(bgIndex== 0) {
                mVwV1.setBackgroundResource(R.drawable.wave_vw);
                mVwV2.setBackgroundResource(R.drawable.wave_vw);
                mVwV3.setBackgroundResource(R.drawable.wave_vw);
                mVwV4.setBackgroundResource(R.drawable.wave_vw);
                mVwV5.setBackgroundResource(R.drawable.wave_vw);
            }else if(bgIndex== 1) {
                mVwV1.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV2.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV3.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV4.setBackgroundResource(R.drawable.wave_vw_recording);
                mVwV5.setBackgroundResource(R.drawable.wave_vw_recording);
            }else if(bgIndex== 2) {
                mVwV1.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV2.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV3.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV4.setBackgroundResource(R.drawable.wave_vw_with_audio);
                mVwV5.setBackgroundResource(R.drawable.wave_vw_with_audio);
            }
        }catch (Exception e){
        }
    }

    private void startWaveAnimInVoice2TxtDialog(){
        try {
            // Any earlier animator is ended first, so only one animator drives the wave bars at a
            // time.
            if (mValueAnimatorInVoice2TxtDialog != null) {
                mValueAnimatorInVoice2TxtDialog.end();
            }
        }catch (Exception e){
        }

        try {
            setWaveBgInVoice2TxtDialog(1);

            View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
            View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
            View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
            View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
            View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
            ViewGroup.MarginLayoutParams VwV1ML =(ViewGroup.MarginLayoutParams)mVwV1.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV2ML =(ViewGroup.MarginLayoutParams)mVwV2.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV3ML =(ViewGroup.MarginLayoutParams)mVwV3.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV4ML =(ViewGroup.MarginLayoutParams)mVwV4.getLayoutParams();
            ViewGroup.MarginLayoutParams VwV5ML =(ViewGroup.MarginLayoutParams)mVwV5.getLayoutParams();

            // Repeats 91 times after the first run, so the animator runs 92 cycles of 666 ms each,
            // about 61.3 s in total (92 × 666 = 61272 ms), unless it is ended earlier.
            mValueAnimatorInVoice2TxtDialog = ValueAnimator.ofInt(0, 199);
            mValueAnimatorInVoice2TxtDialog.setInterpolator(new LinearInterpolator());
            mValueAnimatorInVoice2TxtDialog.setDuration(666);
            mValueAnimatorInVoice2TxtDialog.setRepeatMode(ValueAnimator.RESTART);
            mValueAnimatorInVoice2TxtDialog.setRepeatCount(91);
            mValueAnimatorInVoice2TxtDialog.addUpdateListener(new WaveAnimatorUpdateListenerInVoice2TxtDialog(mVwV1, mVwV2, mVwV3, mVwV4, mVwV5,
                    VwV1ML, VwV2ML, VwV3ML, VwV4ML, VwV5ML));

            mValueAnimatorInVoice2TxtDialog.start();
        }catch (Exception e){
        }
    }

    private void stopWaveAnimInVoice2TxtDialog(){
        try {
            // Only a running animator is ended and cleared. Bars 1, 3 and 5 then go back to waveH1
            // and bars 2 and 4 to waveH2, the same resting pattern the dialog lays out.
            if (mValueAnimatorInVoice2TxtDialog != null && mValueAnimatorInVoice2TxtDialog.isRunning()) {
                mValueAnimatorInVoice2TxtDialog.end();
                mValueAnimatorInVoice2TxtDialog = null;

                View mVwV1= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_1);
                View mVwV2= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_2);
                View mVwV3= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_3);
                View mVwV4= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_4);
                View mVwV5= transTxtVoiceDurationLyt.findViewById(R.id.dialog_send_voice_txt_wave_5);
                ViewGroup.MarginLayoutParams VwV1ML =(ViewGroup.MarginLayoutParams)mVwV1.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV2ML =(ViewGroup.MarginLayoutParams)mVwV2.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV3ML =(ViewGroup.MarginLayoutParams)mVwV3.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV4ML =(ViewGroup.MarginLayoutParams)mVwV4.getLayoutParams();
                ViewGroup.MarginLayoutParams VwV5ML =(ViewGroup.MarginLayoutParams)mVwV5.getLayoutParams();

                VwV1ML.height= waveH1; mVwV1.setLayoutParams(VwV1ML);
                VwV3ML.height= waveH1; mVwV3.setLayoutParams(VwV3ML);
                VwV5ML.height= waveH1; mVwV5.setLayoutParams(VwV5ML);
                VwV2ML.height= waveH2; mVwV2.setLayoutParams(VwV2ML);
                VwV4ML.height= waveH2; mVwV4.setLayoutParams(VwV4ML);
            }

            // The background is set even when nothing was running: pattern 0 when there is no
            // voice, pattern 2 otherwise.
            int vduration= mRecordAudioHelper.getVoiceLength();
            if(vduration== 0){
                setWaveBgInVoice2TxtDialog(0);
            }else{
                setWaveBgInVoice2TxtDialog(2);
            }
        }catch (Exception e){
        }
    }

    /**
     * Sleeps between polls, so it blocks the calling thread for about the whole playback. The UI
     * updates go through myHandler.
     */
    private void runPlayRefreshVoiceTimeInVoice2TxtDialog(){
        try {
            int originalVoiceDuration = mRecordAudioHelper.getVoiceLength();
            int d = originalVoiceDuration;
            int playingPosition;
            // Polls every 100 ms while the status stays 2, the length is positive and the playing
            // name is still "record". With a length of 0 the loop never runs and only the
            // restoring message is sent.
            while (mRecordAudioHelper.getRecordStatus() == 2 && d > 0 && "record".equals(mActivity.getPlayingMsgVoiceName())) {
                Thread.sleep(100); // 0.1s

                // Whole seconds left, rounded. For example, a length of 8 with a playing position
                // of 2600 ms gives 8 - 2.6 = 5.4, which rounds to 5.
                playingPosition = Math.round(originalVoiceDuration - ((float) mActivity.getPlayingPosition() / 1000));
                // Posts only when the whole-second value changes and is still positive, so the
                // handler gets at most one message per second step. d never drops to 0 here.
                if (d != playingPosition && playingPosition > 0) {
                    d = playingPosition;
                    Message mMsg1 = new Message();
                    mMsg1.what = 25;
                    mMsg1.arg1 = d;
                    mMsg1.arg2 = 1;
                    myHandler.sendMessage(mMsg1);
                }

                // When one second is left, the loop waits a further second so the last value stays
                // shown, then leaves without polling again.
                if (playingPosition == 1) {
                    Thread.sleep(1000);
                    break;
                }
            }

            // After the loop, one message always restores the original length, with arg2 0 instead
            // of the 1 used while counting down. An exception, including an interrupt during
            // sleep, skips this message because the catch covers the whole method.
            Message mMsg2 = new Message();
            mMsg2.what = 25;
            mMsg2.arg1 = originalVoiceDuration;
            mMsg2.arg2 = 0;
            myHandler.sendMessage(mMsg2);
        }catch (Exception e){
        }
    }
}
