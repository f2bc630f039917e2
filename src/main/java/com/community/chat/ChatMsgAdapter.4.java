package com.community.chat;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.dialog.VideoPlayDialog;
import com.community.dialog.WordDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {
    private HideInputListener mHideInputListener;
    private ChatDialogListener mChatDialogListener;
    private EnterFriendsHomePage mEnterFriendsHomePage;
    private CommunityActivity mActivity;
    private ArrayList<ChatInfo> mData;
    private String targetUsrPhone;
    private int screenWidth;
    private int navigationBarH;
    private String myPhone;
    private MyHandler myHandler;
    private float optionTxtSize;

    // 设置编辑框内容 / 编辑框内容追加文字 / 设置点击Item的位置
    public interface ChatDialogListener{
        void setEditTxt(String str);
        void setEditTxtAddStr(String str);
        void setItemPosition(int position);
    }
    public interface EnterFriendsHomePage {
        void enter(int position);
    }
    // 隐藏输入法
    public interface HideInputListener{
        void hide();
    }

    /**
     * The adapter is held weakly, so a pending message does not keep it alive. The ImageView and
     * ChatInfo are still held strongly until the handler is released.
     */
    private static class MyChatImgHandler extends Handler{
        ImageView mImageView;
        ChatInfo mChatInfo;
        private WeakReference<ChatMsgAdapter> reference;
        MyChatImgHandler(ImageView mImgVwIcon, ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo){
            this.mImageView = mImgVwIcon;
            this.mChatInfo = mChatInfo;
            reference = new WeakReference<>(mChatMsgAdapter);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null){
                mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
            }
        }
    }

    // 下载模糊图像
    private void runGetBlur(ChatInfo mChatInfo, ImageView imgVw){
        try {
            // The 88 ms pause runs before the tag check, so a view that is rebound to another
            // message during the pause fails that check and skips the download. This blocks the
            // calling thread.
            Thread.sleep(88);
            if (mChatInfo.getContentType() == 8
                    ||mChatInfo.getContentType() == 9) {
                // Downloads only if the view still shows this message and neither the cached cover
                // nor the local video exists. Otherwise the call is a no-op.
                if (mChatInfo.getImgName().equals(imgVw.getTag())
                        && !mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
                        && !HandleLocalBitmap.localChatVideoExists(mActivity, mChatInfo.getVideoUrl())) {
                    // Video types 8 and 9 ask the server for a cover at most screenWidth wide and
                    // 1.6× as high, with no blur step. For example, 1080 gives w_1080,h_1728. The
                    // cache key is the bare image URL, without the query.
                    String filmUrlBlur = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.6f) + ",limit_1/quality,Q_75/format,f_" + "webp";
                    Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
                    if (mBmpBlur != null) {
                        mActivity.getMyVideoBlurImageCache().addBitmapToCache(mChatInfo.getImgUrl(), mBmpBlur);
                    }
                }
            }
            else if (mChatInfo.getContentType() == 4
                    ||mChatInfo.getContentType() == 7) {
                if (mChatInfo.getImgName().equals(imgVw.getTag())
                        && !mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
                        && !HandleLocalBitmap.localChatImgExists(mActivity, mChatInfo.getImgName())) {
                    // Image types 4 and 7 use a 1.5 height ratio and add blur,r_50,s_3. For
                    // example, 1080 gives h_1620.
                    String filmUrlBlur = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth + ",h_" + (int) (screenWidth * 1.5f) + ",limit_1/quality,Q_75/blur,r_50,s_3/format,f_" + "webp";
                    Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
                    if (mBmpBlur != null) {
                        mActivity.getMyChatBlurImageCache().addBitmapToCache(mChatInfo.getImgUrl(), mBmpBlur);
                    }
                }
            }
        }catch (Exception ignore){}
    }
    // 获取 ChatImg
    private void getChatImg(MyChatImgHandler mHandler, ChatInfo mChatInfo, ImageView ImgVw, int imgVwW, int imgVwH) {
        String chatImgName = mChatInfo.getImgName();
        // Skips the fetch when the view has been rebound to another message or there is no
        // network.
        if (chatImgName.equals(ImgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mActivity)) {
            if (!mChatInfo.getImgUrl().isEmpty()) {
                try {
                    String filmUrl = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + imgVwW + ",h_" + imgVwH + ",limit_1/quality,Q_100/format,f_" + "webp";
                    Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, imgVwW);
                    if (mBmp != null) {
                        // The bitmap is handed to the handler before the local file is written, so
                        // a slow or failing write does not delay the display.
                        Message msg = new Message();
                        msg.obj = mBmp;
                        mHandler.sendMessage(msg);
                        HandleLocalBitmap.writeImgFile(mActivity, ".chatImg" + chatImgName, mBmp, Bitmap.CompressFormat.WEBP);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }
    // 处理图片
    private void handleChatImg(ImageView mImgVwIcon, String imgName, Message msg){
        try {
            // The tag check drops results for recycled views. The null-drawable check keeps an
            // image that is already shown from being replaced or faded again.
            if (imgName.equals(mImgVwIcon.getTag())&&mImgVwIcon.getDrawable()==null) {
                mImgVwIcon.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge((Bitmap) msg.obj, false, screenWidth));
                // Fades the new drawable in from alpha 0 to 255 over 255 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0, 255);
                objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
                objectAnimator.setDuration(255);
                objectAnimator.start();
            }
        }catch (Exception ignore){}
    }
    public void setChatDialogListener(ChatDialogListener mChatDialogListener){
        this.mChatDialogListener = mChatDialogListener;
    }
    public void setEnterFriendsHomePage(EnterFriendsHomePage mEnterFriendsHomePage){
        this.mEnterFriendsHomePage = mEnterFriendsHomePage;
    }
    // 设置 View 的显示
    private void setVisibility(ImageView img, int visibility){
        if (img.getVisibility() != visibility){
            img.setVisibility(visibility);
        }
    }
    private void setVisibility(TextView txt, int visibility){
        if (txt.getVisibility() != visibility){
            txt.setVisibility(visibility);
        }
    }
    // 显示语音波形动画
    private ValueAnimator showWaveAnim(View wave1, View wave2, View wave3, int duration){
        // Returns null if animator setup throws, so callers must check before cancelling.
        ValueAnimator mValueAnimator = null;
        try {
            mValueAnimator = ValueAnimator.ofInt(0, 199);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setDuration(666);
            mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
            // The repeat count is the number of extra cycles, so total cycles are count + 1. For
            // example, 5 s gives 5000/666 = 7, plus 1 is 8 repeats. That is 9 cycles, about 6 s,
            // which covers the 5 s clip.
            mValueAnimator.setRepeatCount((duration*1000)/666+1); //循环次数,覆盖语音时长
            mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener(wave1, wave2, wave3));
            mValueAnimator.start();
        }catch (Exception ignore){}
        return mValueAnimator;
    }
    // 点击单词
    private void clickWord(String content){
        try {
            WordDialog mWordDialog = new WordDialog(mActivity);
            mWordDialog.setShowAnim();
            mWordDialog.showDialog(content);
        }catch (Exception ignore){}
    }
    // 点击阅后即焚
    private void clickBurnMsg(ChatInfo info){
        if (info.getContentType()== 7){
            BurnMsgDialog mBurnMsgDialog = new BurnMsgDialog(mActivity);
            mBurnMsgDialog.setBurnMode(true);
            mBurnMsgDialog.showDialog(info, R.style.dialogWindowAnim7);
        }else if (info.getContentType()== 9){
            VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
            mVideoPlayDialog.setLooping(false);
            mVideoPlayDialog.setBurn(true);
            mVideoPlayDialog.showDialogNetPath(info.getVideoUrl(), info.getImgUrl());
        }
        // The message is deleted from local storage and from the list right after its dialog
        // opens. A burn message can therefore be opened only once from this list.
        ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, info.getNum(), true);
        mData.remove(info);
    }
    // 实时显示语音时长
    private void runVoiceDuration(ChatInfo info, int duration) {
        try {
            int d = duration;
            String voiceName = info.getImgName();
            boolean start = false;
            // The loop ends once the countdown reaches 0 or another voice starts playing. It
            // sleeps in 100 ms steps, so it must not run on the main thread.
            while (d > 0 && voiceName.equals(mActivity.getPlayingMsgVoiceName())) {
                // Sends one early message as soon as playback passes 1 ms, before the first whole
                // second changes.
                if (!start && mActivity.getPlayingPosition() > 1) {
                    start = true;
                    myHandler.sendEmptyMessage(1);
                }
                Thread.sleep(100);
                // Remaining whole seconds are the duration minus the playback position in seconds,
                // rounded. For example, 10 s at 3400 ms gives 6.6, which rounds to 7. A message is
                // sent only when this number changes.
                int voicePos = Math.round(((float)duration - ((float)mActivity.getPlayingPosition()) / 1000));
                if (voicePos != d) {
                    d = voicePos;
                    myHandler.sendEmptyMessage(1);
                }
            }
        }catch (Exception ignore){}
    }
    //  显示语音弹窗
    private void longClickVoiceContent(ChatInfo info, String voiceContent){
        try {
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
            TextView titleTxt = mView.findViewById(R.id.dialog_show_options_title);
            int containerMT = (int) (0.04f* screenWidth);
            int containerMB = (int) (0.135f* screenWidth);
            // 设置标题
            int titleTxtMW = (int) (0.12f* screenWidth);
            ViewGroup.MarginLayoutParams titleTxtParams = (ViewGroup.MarginLayoutParams) titleTxt.getLayoutParams();
            titleTxtParams.setMargins(titleTxtMW, (int) (0.12f*screenWidth), titleTxtMW, (int) (0*screenWidth));
            titleTxt.setLayoutParams(titleTxtParams);
            titleTxt.setGravity(Gravity.LEFT);
            titleTxt.setBackgroundColor(Color.TRANSPARENT);
            titleTxt.setVisibility(View.VISIBLE);
            titleTxt.setText(voiceContent);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033f *screenWidth);
            titleTxt.setLineSpacing(0.013f *screenWidth, 1.0f);
            titleTxt.setTextColor(Color.GRAY);
            int titleTxtPW = (int) (0*screenWidth);
            int titleTxtPH = (int) (0.04f* screenWidth);
            titleTxt.setPadding(titleTxtPW,titleTxtPH,titleTxtPW,titleTxtPH);
            titleTxt.setMaxLines(12);
            titleTxt.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, containerMT, 0, containerMB);
            container.setLayoutParams(containerParams);
            TextView textView;
            float txtSize = optionTxtSize;
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
            mView.setClickable(true);
            mView.setOnTouchListener(myVwTouchListener);
            // The loop index is passed to the click listener as the action code. 0 copies, 1
            // edits, 2 translates and 3 closes, so reordering the labels changes which action
            // runs.
            for (int i = 0; i < 4; i++) {
                int p = (int) (0.045f * screenWidth);
                textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, p, 0, p);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                switch (i) {
                    case 0:
                        textView.setText("复制");
                        break;
                    case 1:
                        textView.setText("编辑");
                        break;
                    case 2:
                        textView.setText("翻译");
                        break;
                    case 3:
                        textView.setText("收起");
                        break;
                }
                textView.setOnClickListener(new VoiceContentLongClickListener(mDialog, i, info, voiceContent));
                textView.setOnTouchListener(myVwTouchListener);
                container.addView(textView);
            }
            container.setOnTouchListener(myVwTouchListener);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);//触摸边框关闭
            mDialog.setCancelable(true);// 返回键关闭
            // The window attributes are changed after show(), once the dialog's window is in use.
            // The dialog fills the screen width and sits at the bottom.
            mDialog.show();
            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = (int) (1.0f* screenWidth);
            lp.gravity=Gravity.BOTTOM;
            w.setAttributes(lp);
            // 导航键区域高度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    // 统一导航栏与App界面背景色
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.setStatusBarColor(Color.TRANSPARENT);
                    w.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    // With a translucent navigation bar the content can draw under it. The bottom
                    // margin therefore grows by navigationBarH so the options stay above the bar.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);
                }catch (Exception ignore){}
            }
            w.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception ignore){}
    }
    //  设置隐藏 InputMethod 的监听器
    public void setHideInputListener(HideInputListener mHideInputListener) {
        this.mHideInputListener = mHideInputListener;
    }
}
