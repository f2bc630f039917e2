package com.community.chat;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.TextTransDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.RecordAudioHelper;
import com.pelnoren.subtitle.BaiduTranslate;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.TxtToVoiceUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter {
    private int screenWidth;

    private int waveH1;
    private int waveH2;

    /**
     * Copy-on-write lets the list be read while other threads add or remove names, with each
     * iteration seeing a snapshot.
     */
    private volatile CopyOnWriteArrayList<String> showVoiceTxtList;
    private HideInputListener mHideInputListener;

    private String myPhone;
    private String targetUsrPhone;

    private CommunityActivity mActivity;

    private ChatDialog mChatDialog;
    private TxtToVoiceUtil mTxtToVoiceUtil;

    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;

    /**
     * When playback ends the list is redrawn so the voice bubble leaves its playing state. Any
     * failure is swallowed.
     */
    private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener{
        @Override
        public void finish() {
            try{
                notifyDataSetChanged();
            }catch (Exception e){
            }
        }
    }

    /**
     * Both dismiss callbacks slide the main layout and title back in from the left. The
     * isInMyCareList flag does not change the behaviour.
     */
    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {
        @Override
        public void onDismiss(boolean isInMyCareList) {
            // Running animations are cleared first so the new slide-in starts from a clean state.
            // Nothing happens if either layout is missing.
            if(mainLyt != null && innerTitleLyt != null){
                mainLyt.clearAnimation();
                innerTitleLyt.clearAnimation();

                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
                mainLyt.startAnimation(mAnimLeftIn);

                // The title is made visible before its slide-in starts, otherwise the animation
                // would play on a hidden view.
                innerTitleLyt.setVisibility(View.VISIBLE);
                Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
                innerTitleLyt.startAnimation(mAnimTitleLeftIn);
            }
        }

        @Override
        public void onDismiss() {
            if(mainLyt != null && innerTitleLyt != null){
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

    private class TranslateListener implements View.OnClickListener{
        private String toLanguage;
        private ChatInfo info;
        private Dialog dialog;

        private TranslateListener(ChatInfo info, String toLanguage, Dialog dialog){
            this.info = info;
            this.toLanguage = toLanguage;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            try{
                if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
                    int count = BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "word");

                    // The daily word count is checked before any work starts. It is raised right
                    // after the thread is launched, so a request counts whether or not the
                    // translation later succeeds.
                    if(count < BaiduTranslate.WORD_MAX_EVERY_DAY){
                        // The dialog is dismissed before translating and the field is cleared, so
                        // a second click on this listener will not dismiss it again.
                        if(dialog != null){
                            dialog.dismiss();
                            dialog = null;
                        }

                        new Thread(new TranslateRunnable(info, toLanguage, ChatMsgAdapter.this)).start();
                        BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "word");
                    }else{
                        MyToastUtil.showToast(mActivity, "翻译次数达到每日限制", screenWidth);
                    }
                }else{
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            }catch (Exception e){
            }
        }
    }

    private class TranslateLongListener implements View.OnLongClickListener{
        String content;

        TranslateLongListener(String content){
            this.content = content;
        }

        @Override
        public boolean onLongClick(View v) {
            // The clipboard is reached through the application context, and the copied text
            // carries a fixed label.
            ClipboardManager cm = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("Label", content);

            cm.setPrimaryClip(mClipData);
            MyToastUtil.showToast(mActivity, "复制成功", screenWidth);

            return true;
        }
    }

    /**
     * The adapter is held only weakly, so a running background thread does not keep it reachable.
     */
    private static class TranslateRunnable implements Runnable{
        private ChatInfo info;
        private String toLan;

        private WeakReference<ChatMsgAdapter> reference;

        TranslateRunnable(ChatInfo info, String toLan, ChatMsgAdapter mChatMsgAdapter){
            this.info = info;
            this.toLan = toLan;

            this.reference = new WeakReference<>(mChatMsgAdapter);
        }
        @Override
        public void run() {
            reference.get().translate(info, toLan);
        }
    }

    private class TxtContentClickListener implements View.OnClickListener{
        String content;

        TxtContentClickListener(String content){
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            try{
                // Any exception while handling the click is swallowed and the click does nothing.
                if(SoftInputUtil.isSoftShowing(mActivity)){
                    if(mHideInputListener != null){
                        mHideInputListener.hide();
                    }

                    class MyRunnable implements Runnable{
                        String content;

                        MyRunnable(String content){
                            this.content = content;
                        }
                        @Override
                        public void run() {
                            clickWord(content);
                        }
                    }

                    // Word handling waits 222 ms after the soft keyboard is asked to hide, so it
                    // runs once the input has gone away. Without the keyboard it runs at once.
                    v.postDelayed(new MyRunnable(content), 222);
                }else{
                    clickWord(content);
                }
            }catch (Exception e){
            }
        }
    }

    private class TxtContentLongListener implements View.OnLongClickListener{
        ChatInfo info;

        TxtContentLongListener(ChatInfo info){
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            // For this one target phone, an incoming text (type 0, content type 1) whose content
            // is exactly "..." ignores the long press. Returning true still consumes the event.
            if(targetUsrPhone.equals("00000311388")){
                if(info.getType() == 0 && info.getContentType() == 1){
                    if("...".equals(info.getContent())){
                        return true;
                    }
                }
            }
            // When prepareForMsgLongClick reports it needs time, the menu is shown 188 ms later.
            // Returning true stops a normal click from also firing after the long press.
            boolean delay = mChatDialog.prepareForMsgLongClick();
            if(delay){
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMsgLongClickDialog(info);
                    }
                }, 188);
            }else{
                showMsgLongClickDialog(info);
            }

            return true;
        }
    }

    private class UsrDownloadRunnable implements Runnable{
        private String videoPath;

        private WeakReference<ChatMsgAdapter> reference;

        UsrDownloadRunnable(ChatMsgAdapter mChatMsgAdapter, String videoPath){
            reference = new WeakReference<>(mChatMsgAdapter);
            this.videoPath = videoPath;
        }
        @Override
        public void run() {
            reference.get().runUsrDownload(videoPath);
        }
    }

    /**
     * Dismissing the video sub view needs no follow-up, so onDismiss is left empty.
     */
    private class VideoSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
        VideoSubViewDismissListener(){

        }
        @Override
        public void onDismiss() {
        }
    }

    private class VoiceContentClickListener implements View.OnClickListener{
        private ChatInfo mChatInfo;
        private int duration;

        VoiceContentClickListener(ChatInfo mChatInfo, int duration){
            this.mChatInfo = mChatInfo;
            this.duration = duration;
        }

        @Override
        public void onClick(View v) {
            try{
                int contentType = mChatInfo.getContentType();
                // Only content type 6 plays on click. Any other type is ignored.
                if(contentType == 6){
                    new VibratorUtil(mActivity).startVibrator();

                    // Any text-to-speech still speaking is stopped so the two do not overlap.
                    if(mTxtToVoiceUtil != null && mTxtToVoiceUtil.isSpeaking()){
                        mTxtToVoiceUtil.stop();
                    }

                    String voiceName = mChatInfo.getImgName();
                    String voiceUrl = mChatInfo.getImgUrl();

                    String localPath = RecordAudioHelper.getChatVoicePathFile(mActivity, voiceName);
                    File file = new File(localPath);

                    boolean start = false;

                    // A downloaded local file takes precedence. The URL is used only when it is
                    // non-empty, and the unused source is passed as an empty string.
                    if(file.exists()){
                        start = mActivity.playChatMediaOfMsg("", localPath, voiceName, new MyVoicePlayerListener());
                    }else{
                        if(!voiceUrl.isEmpty()){
                            start = mActivity.playChatMediaOfMsg(voiceUrl, "", voiceName, new MyVoicePlayerListener());
                        }
                    }

                    // The played flag is stored both locally and on the message, and the duration
                    // thread starts only when playback really began.
                    if(start){
                        ChatInfoLocalHelper.setVoicePlayed(mActivity, myPhone, targetUsrPhone, mChatInfo.getNum());
                        mChatInfo.setVoicePlayed(true);

                        new Thread(new VoiceDurationRunnable(mChatInfo, duration, ChatMsgAdapter.this)).start();
                    }
                }
            }catch (Exception e){
            }
        }
    }

    private class VoiceContentLongClickListener implements View.OnClickListener{
        private int flag;
        private String voiceContent;
        private Dialog mDialog;
        private ChatInfo info;

        VoiceContentLongClickListener(Dialog mDialog, int flag, ChatInfo info, String voiceContent){
            this.mDialog = mDialog;
            this.info = info;
            this.flag = flag;
            this.voiceContent = voiceContent;
        }

        @Override
        public void onClick(View v) {
            try{
                // Flags are 0 copy to clipboard, 1 show the text in a full-screen copy dialog, 2
                // open the translation dialog, 3 hide the transcript of this voice message.
                switch (flag){
                    case 0:
                        ClipboardManager cm = (ClipboardManager)mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", voiceContent);

                        cm.setPrimaryClip(mClipData);
                        MyToastUtil.showToast(mActivity, "复制成功", screenWidth);

                        if(mDialog != null){
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case 1:
                        CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mActivity);
                        mCopyTxtDialog.setFullScreen();
                        mCopyTxtDialog.showDialog(voiceContent);

                        if(mDialog != null){
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        break;
                    case 2:
                        mDialog.dismiss();

                        TextTransDialog mTextTransDialog = new TextTransDialog(mActivity);
                        mTextTransDialog.showDialog(voiceContent);
                        break;
                    case 3:
                        mDialog.dismiss();
                        // The transcript list is keyed by the voice file name, so removing it and
                        // refreshing collapses the text under that message.
                        showVoiceTxtList.remove(info.getImgName());
                        notifyDataSetChanged();
                        break;
                }
            }catch (Exception e){
            }
        }
    }

    private class VoiceContentTxtLongListener implements View.OnLongClickListener{
        private ChatInfo info;
        private String voiceContent;

        VoiceContentTxtLongListener(ChatInfo info, String voiceContent){
            this.info = info;
            this.voiceContent = voiceContent;
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the same 188 ms wait as the message long press before opening the voice-text
            // menu.
            boolean delay = mChatDialog.prepareForMsgLongClick();

            if(delay){
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        longClickVoiceContent(info, voiceContent);
                    }
                }, 188);
            }else{
                longClickVoiceContent(info, voiceContent);
            }

            return true;
        }
    }

    private static class VoiceDurationRunnable implements Runnable{
        private ChatInfo info;
        private int duration;

        private WeakReference<ChatMsgAdapter> reference;

        VoiceDurationRunnable(ChatInfo info, int duration, ChatMsgAdapter imagesNearAdapter){
            this.info = info;
            this.duration = duration;

            this.reference = new WeakReference<>(imagesNearAdapter);
        }
        /**
         * If the adapter has already been collected, the duration update is skipped.
         */
        @Override
        public void run() {
            ChatMsgAdapter imagesNearAdapter = reference.get();
            if(imagesNearAdapter != null){
                imagesNearAdapter.runVoiceDuration(info, duration);
            }
        }
    }

    private class VoiceToTxtBtnListener implements View.OnClickListener{
        ChatInfo info;
        VoiceToTxtBtnListener(ChatInfo info){
            this.info = info;
        }
        @Override
        public void onClick(View v) {
            // A short vibration confirms the tap before the voice-to-text request.
            new VibratorUtil(mActivity).startVibrator();
            clickVoiceToTxt(info);
        }
    }

    private static class VoiceToTxtRunnable implements Runnable{
        private ChatInfo info;
        private WeakReference<ChatMsgAdapter> reference;
        VoiceToTxtRunnable(final ChatInfo info, final ChatMsgAdapter mChatMsgAdapter){
            this.reference = new WeakReference<>(mChatMsgAdapter);
            this.info = info;
        }
        /**
         * If the adapter has already been collected, the conversion is skipped.
         */
        @Override
        public void run() {
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if(mChatMsgAdapter != null){
                mChatMsgAdapter.voiceToTxt(info);
            }
        }
    }

    private class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private ViewGroup.MarginLayoutParams wave1Params;
        private ViewGroup.MarginLayoutParams wave2Params;
        private ViewGroup.MarginLayoutParams wave3Params;

        private View wave1;
        private View wave2;
        private View wave3;

        WaveAnimatorUpdateListener(View wave1, View wave2, View wave3){
            this.wave1 = wave1;
            this.wave2 = wave2;
            this.wave3 = wave3;

            wave1Params = (ViewGroup.MarginLayoutParams) wave1.getLayoutParams();
            wave2Params = (ViewGroup.MarginLayoutParams) wave2.getLayoutParams();
            wave3Params = (ViewGroup.MarginLayoutParams) wave3.getLayoutParams();
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animator value is split into two halves. Below 100 the outer bars (wave1 and
            // wave3) grow from waveH1 to waveH2 while the middle bar shrinks from waveH2 to
            // waveH1. From 100 up the value is shifted down by 100 and the directions reverse.
            // Multiplying before dividing keeps the integer steps even. With waveH1=10, waveH2=40
            // and num=33, h1=10+30*33/99=20 and h2=40-30*33/99=30.
            int num = (int) animation.getAnimatedValue();
            if(num < 100){
                int h1 = waveH1 + (waveH2 - waveH1) * num / 99;
                wave1Params.height = h1;
                wave1.setLayoutParams(wave1Params);

                wave3Params.height = h1;
                wave3.setLayoutParams(wave3Params);

                int h2 = waveH2 + (waveH1 - waveH2) * num / 99;
                wave2Params.height = h2;
                wave2.setLayoutParams(wave2Params);
            }else{
                // At 99 the first half ends on waveH2 for the outer bars, and here 100 becomes 0
                // and starts from the same heights, so there is no jump between the halves.
                num -= 100;
                int h1 = waveH2 + (waveH1 - waveH2) * num / 99;
                wave1Params.height = h1;
                wave1.setLayoutParams(wave1Params);

                wave3Params.height = h1;
                wave3.setLayoutParams(wave3Params);

                int h2 = waveH1 + (waveH2 - waveH1) * num / 99;
                wave2Params.height = h2;
                wave2.setLayoutParams(wave2Params);
            }
        }
    }

    private class WebLongListener implements View.OnLongClickListener{
        ChatInfo info;

        WebLongListener(ChatInfo info){
            this.info = info;
        }

        @Override
        public boolean onLongClick(View v) {
            // Uses the same 188 ms wait before opening the web link menu.
            boolean delay = mChatDialog.prepareForMsgLongClick();

            if(delay){
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWebLongClickDialog(info);
                    }
                }, 188);
            }else{
                showWebLongClickDialog(info);
            }

            return true;
        }
    }

    private class WordContentClickListener implements View.OnClickListener{
        private ChatInfo info;

        WordContentClickListener(ChatInfo info){
            this.info = info;
        }
        @Override
        public void onClick(View v) {
            if(SoftInputUtil.isSoftShowing(mActivity)){
                if(mHideInputListener != null){
                    mHideInputListener.hide();
                }

                // Same 222 ms wait as in TxtContentClickListener, taking the content from the
                // message when the delay ends.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickWord(info.getContent());
                    }
                }, 222);
            }else{
                clickWord(info.getContent());
            }
        }
    }

    private static class YouDaoTxtToAudioRunnable implements Runnable{
        private int msgId;
        private int flag;
        private String content;
        private WeakReference<ChatMsgAdapter> reference;

        YouDaoTxtToAudioRunnable(ChatMsgAdapter mChatMsgAdapter, int msgId, String content, int flag){
            this.reference = new WeakReference<>(mChatMsgAdapter);
            this.msgId = msgId;
            this.content = content;
            this.flag = flag;
        }

        @Override
        public void run() {
            reference.get().runYouDaoTxtToAudio(content, msgId, flag);
        }
    }

}
