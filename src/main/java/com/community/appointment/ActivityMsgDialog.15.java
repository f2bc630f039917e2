package com.community.appointment;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.other.RecordAudioHelper;
import com.my.other.AudioUtils;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bottom-sheet style voice message panel for an activity chat: press-to-record with a 60 second
 * cap, stop, delete, send, voice-to-text, and a dialog for switching playback and record modes.
 */
public class ActivityMsgDialog{

    private RecordAudioHelper mRecordAudioHelper=null;
    private Timer sendMsgTimer=null;
    private int voiceStatus;//当前语音状态
    private long startRecordTs;
    private boolean moveOutAndStopRecord;
    private volatile int voiceDuration;//录音时长
    private ImageButton deleteBtn,voiceBtn,sendBtn;
    private TextView voiceTitleTxt,voiceDurationTxt;
    private LinearLayout voiceTxtLyt;
    private MyProgressDialog mMyProgressDialog;
    private CommunityActivity mActivity;
    private Dialog mDialog;
    private volatile ActivityMsgAdapter msgAdapter;
    private int screenWidth;
    private int navigationBarH;
    private float optionTxtSize;

    private static class VoiceTimeRunnable implements Runnable {
        /**
         * A weak reference, so the counting thread started per recording does not keep this dialog
         * reachable after it is closed.
         */
        private WeakReference<ActivityMsgDialog> reference;
        VoiceTimeRunnable(ActivityMsgDialog dlg) {
            reference = new WeakReference<>(dlg);
        }
        @Override
        public void run() {
            reference.get().runRefreshVoiceTime();
        }
    }

    private class MyTimerTask extends TimerTask {
        public void run() {
            try {
                // Exceptions from posting are swallowed so the Timer thread is not killed.
                myHandler.sendEmptyMessage(12);
            } catch (Exception ignored) {}
        }
    }

    /*
     * 松开语音转文本
     */
    private void touchUpToVoiceToText() {
        try {
            voiceDuration=0;
            voiceDurationTxt.setText("0");
            stopWaveAnim();
            // The progress dialog with 10000 is shown only when the conversion was started.
            if (mRecordAudioHelper.runGetVoiceTxt()) {
                mMyProgressDialog.showProgress(10000);
            }
        } catch (Exception ignored) {}
    }

    /*
     * 松开删除录音
     */
    private void touchUpDeleteRecord() {
        try {
            mRecordAudioHelper.clearInfo();
            voiceDuration=0;
            voiceDurationTxt.setText("0");
            mActivity.stopRecordPlayMedia();
            stopWaveAnim();
        } catch (Exception ignored) {}
    }


    /*
     * 按下按钮录音
     */
    private void pressToRecord() {
        // The 60 second hint is shown only while AudioUtils reports it has not been shown yet.
        if (!AudioUtils.recordMaxDurationHintShowed(mActivity)) {
            MyToastUtil.showToast(mActivity, "最大录制时间为60秒",screenWidth);
        }
        // Playback is stopped and the list refreshed before recording so no item still appears to
        // be playing.
        mActivity.stopPlayMedia();
        msgAdapter.notifyDataSetChanged();
        voiceDuration=0;
        AudioUtils.changeToNomal(mActivity);
        // The limit passed here matches the 60 second hint above; timing and wave animation start
        // only if recording actually began.
        if (mRecordAudioHelper.startRecord(60)) {
            startRecordTs=System.currentTimeMillis();
            new Thread(new ActivityMsgDialog.VoiceTimeRunnable(this)).start();
            startWaveAnim();
        }
    }

    /*
     * 松开停止录音
     */
    private void touchUpToStopRecord() {
        try {
            // Once a stop has been handled this flag is set, so a second touch-up does not stop
            // the helper again.
            if (!moveOutAndStopRecord){
                int recordStatus=mRecordAudioHelper.stopRecord();
                stopWaveAnim();
                // Status 2 is the only state that keeps the recording; touchUpToSend also requires
                // it before sending.
                if ( recordStatus == 2) {
                    voiceDuration=mRecordAudioHelper.getVoiceLength();
                    voiceDurationTxt.setText(String.valueOf(voiceDuration));
                    moveOutAndStopRecord=true;
                } else {
                    voiceDuration=0;
                    voiceDurationTxt.setText("0");
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.more_than_one_second),screenWidth);
                    // Any other status discards the clip, shows the string resource hint and
                    // resets the panel to its idle look with voiceStatus -2.
                    voiceStatus=-2;
                    voiceTitleTxt.setVisibility(View.INVISIBLE);
                    voiceTxtLyt.setVisibility(View.VISIBLE);
                    deleteBtn.setVisibility(View.INVISIBLE);
                    sendBtn.setVisibility(View.INVISIBLE);
                    voiceBtn.setAlpha(1.0f);
                }
            }
        } catch (Exception ignored) {}
    }

    /*
     * 语音录音发送
     */
    private void touchUpToSend(){
        try{
            // Sending is ignored unless the helper still holds a finished recording (status 2).
            if (mRecordAudioHelper.getRecordStatus() == 2){
                voiceDuration=0;
                voiceDurationTxt.setText("0");
                if (mRecordAudioHelper.sendVoice()){
                    // Only a successful send arms the one-shot task, which posts message 12 to
                    // myHandler 60000 ms later.
                    sendMsgTimer.schedule(new ActivityMsgDialog.MyTimerTask(),60000);
                }
            }
        }catch(Exception ignored){}
    }


    private void showSelectVoicePlayModeDialog(){
        try{
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
            // This local dialog shadows the mDialog field; the row listeners dismiss this one, not
            // the panel.
            Dialog mDialog= new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener mMyVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
            mView.setOnTouchListener(mMyVwTouchListener);
            mView.setClickable(true);

            // All sizes scale with screen width; at 1080 px: top margin 108, bottom 145, row
            // padding 64, side inset 324, icon 54, icon gap 32.
            final int containerMT=(int)(screenWidth*0.1f);
            final int containerMB=(int)(screenWidth*0.135f);
            final LinearLayout container= (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams= (ViewGroup.MarginLayoutParams)container.getLayoutParams();
            containerParams.setMargins(0,containerMT,0,containerMB);
            container.setLayoutParams(containerParams);
            container.setOnTouchListener(mMyVwTouchListener);
            container.setClickable(true);
            final int p=(int)(screenWidth*0.06f);
            final int pW=(int)(screenWidth*0.3f);
            final int iconImgL=(int)(screenWidth*0.05f);
            final int iconImgMR=(int)(screenWidth*0.03f);

            float alpha=0.8f;
            // Row 0 toggles the voice playback mode, row 1 toggles the record mode; both modes use
            // values 1 and 2, and any other value leaves the row without icon or text.
            for (int ii=0;ii<2;ii++){
                LinearLayout innerLyt=new LinearLayout(mActivity);
                LinearLayout.LayoutParams innerLytParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                innerLytParams.gravity= Gravity.CENTER_HORIZONTAL;
                innerLyt.setLayoutParams(innerLytParams);
                innerLyt.setOrientation(LinearLayout.HORIZONTAL);
                ImageView iconImg=new ImageView(mActivity);
                LinearLayout.LayoutParams iconImgParams=new LinearLayout.LayoutParams(iconImgL,iconImgL);
                iconImgParams.gravity=Gravity.CENTER_VERTICAL;
                iconImgParams.rightMargin=iconImgMR;
                iconImgParams.leftMargin=pW;
                iconImg.setLayoutParams(iconImgParams);
                iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iconImg.setAlpha(alpha);
                TextView textView=new TextView(mActivity);
                textView.setPadding(0,p,pW,p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity=Gravity.CENTER_VERTICAL;
                textView.setLayoutParams(params);
                textView.setTextColor(0xFF333333);
                switch (ii){
                    case 0:
                        if (AudioUtils.getVoiceMode(mActivity)==1){
                            iconImg.setImageResource(R.drawable.chat_oper_8);
                            textView.setText("换成听筒模式");
                        }else if (AudioUtils.getVoiceMode(mActivity)==2){
                            iconImg.setImageResource(R.drawable.chat_oper_9);
                            textView.setText("换成扬声器模式");
                        }
                        break;
                    case 1:
                        if (AudioUtils.getRecordMode(mActivity)==1){
                            iconImg.setImageResource(R.drawable.record_mode_2);
                            textView.setText("换成按住松开模式");
                        }else if (AudioUtils.getRecordMode(mActivity)==2){
                            iconImg.setImageResource(R.drawable.record_mode_1);
                            textView.setText("换成点击录音模式");
                        }
                        break;
                    default:
                        break;
                }
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                innerLyt.addView(iconImg);
                innerLyt.addView(textView);
                class MyItemListener implements View.OnClickListener{
                    Dialog mDialog;int flag;
                    MyItemListener(Dialog d, int t){
                        mDialog=d;
                        flag=t;
                    }
                    @Override
                    public void onClick(View v) {
                        try{
                            switch (flag){
                                case 0:
                                    // The listener's reference is cleared after dismissing so a
                                    // repeated click does not dismiss again.
                                    if (mDialog!=null){
                                        mDialog.dismiss();
                                        mDialog=null;
                                    }
                                    if (AudioUtils.getVoiceMode(mActivity)==1){
                                        AudioUtils.setVoiceMode(mActivity,2,screenWidth);
                                    }else if (AudioUtils.getVoiceMode(mActivity)==2){
                                        AudioUtils.setVoiceMode(mActivity,1,screenWidth);
                                    }
                                    // The list is refreshed so items pick up the new playback
                                    // mode.
                                    msgAdapter.notifyDataSetChanged();
                                    break;
                                case 1:
                                    // The record mode cannot change while the helper reports
                                    // status 1; a toast is shown instead.
                                    if (mRecordAudioHelper.getRecordStatus() != 1){
                                        if (mDialog!=null){
                                            mDialog.dismiss();
                                            mDialog=null;
                                        }
                                        if (AudioUtils.getRecordMode(mActivity)==1){
                                            AudioUtils.setRecordMode(mActivity,2);
                                            // The voice layout is rebuilt so the panel matches the
                                            // new record mode.
                                            addVoiceLyt();
                                        }else if (AudioUtils.getRecordMode(mActivity)==2){
                                            AudioUtils.setRecordMode(mActivity,1);
                                            addVoiceLyt();
                                        }
                                    }else{
                                        MyToastUtil.showToast(mActivity,mActivity.getString(R.string.stop_record_before_play),screenWidth);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }catch (Exception ignored){}
                    }
                }
                innerLyt.setOnClickListener(new MyItemListener(mDialog,ii));
                innerLyt.setOnTouchListener(mMyVwTouchListener);
                container.addView(innerLyt);
            }

            if (container.getChildCount()>0){
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // The window spans the full screen width and sits at the bottom.
                lp.width = (int)(screenWidth * 1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                try{
                    // Window flags are adjusted after show(), when getWindow() has its attributes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        // With a translucent navigation bar the content draws beneath it, so the
                        // bottom margin grows by navigationBarH to keep the last row above the
                        // bar.
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                        container.setLayoutParams(containerParams);
                    }
                }catch(Exception ignored){}
                w.setWindowAnimations(R.style.dialogWindowAnim3);
            }
        }catch(Exception ignored){}
    }
}
