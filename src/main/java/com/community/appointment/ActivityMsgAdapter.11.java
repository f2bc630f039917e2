package com.community.appointment;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.GifDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityMsgAdapter extends BaseAdapter {
    private CommunityActivity mActivity;

    private int screenWidth, navigationBarH;

    private String myPhone, invitationId;

    private RelativeLayout mainLyt, innerTitleLyt;

    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
    private ChatMsgAdapter.HideInputListener mHideInputListener;

    private MyHandler myHandler;

    private ChatMsgAdapter.ChatDialogListener mChatDialogListener;

    /**
     * Clears openImgLock when the big image viewer closes, and refreshes the list when the viewer
     * asks for it.
     */
    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {
        @Override
        public void dismiss() {
            openImgLock = false;
        }

        @Override
        public void notifyData() {
            notifyDataSetChanged();
        }
    }

    private class QuoteLongClickListener implements View.OnLongClickListener {
        private Bundle quoteInfo;
        private int msgPos;

        private QuoteLongClickListener(Bundle quoteInfo, int msgPos) {
            this.quoteInfo = quoteInfo;
            this.msgPos = msgPos;
        }

        private class JumpToQuoteListener implements View.OnClickListener {

            private Dialog mDialog;

            JumpToQuoteListener(Dialog mDialog) {
                this.mDialog = mDialog;
            }

            @Override
            public void onClick(View v) {
                // Dismisses and clears the dialog reference first, so a repeated click cannot
                // dismiss it twice.
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    // A negative position means the quoted message was not found, which shows a
                    // toast instead of scrolling.
                    int pos = getQuoteMsgPos(quoteInfo, msgPos);
                    if (pos >= 0) {
                        // Refreshes the list before asking the listener to move to the quoted
                        // item.
                        notifyDataSetChanged();
                        mChatDialogListener.setItemPosition(pos);
                    } else {
                        MyToastUtil.showToast(mActivity, "未找到引用消息", screenWidth);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Builds a bottom sheet with a single option. Any failure while building it is swallowed,
         * so the sheet may silently not appear.
         */
        private void showJumpHintDialog() {
            try {
                View mView;
                mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
                // With screenWidth 1080, each vertical margin is 108px.
                int containerMT = (int) (screenWidth * 0.1f);
                int containerMB = (int) (screenWidth * 0.1f);
                LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams mmp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                mmp.setMargins(0, containerMT, 0, containerMB);
                container.setLayoutParams(mmp);
                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
                TextView textView;
                // With screenWidth 1080, the top padding is 75px and the bottom padding is 118px.
                int p1 = (int) (screenWidth * 0.07f);
                int p2 = (int) (screenWidth * 0.11f);
                textView = new TextView(mActivity);
                textView.setTextColor(0xFF333333);
                textView.setPadding(0, p1, 0, p2);
                float txtSize;
                // Text size follows the app setting: 1, 2 and 3 give 3.3%, 3.5% and 3.7% of the
                // screen width, and any other value gives 3.8%. For example, 1080 × 0.035 =
                // 37.8px.
                if (MyApplication.appTxtSize == 1) {
                    txtSize = screenWidth * 0.033f;
                } else if (MyApplication.appTxtSize == 2) {
                    txtSize = screenWidth * 0.035f;
                } else if (MyApplication.appTxtSize == 3) {
                    txtSize = screenWidth * 0.037f;
                } else {
                    txtSize = screenWidth * 0.038f;
                }
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
                textView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setText("跳转到引用消息位置");
                textView.setAlpha(0.8f);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setOnClickListener(new JumpToQuoteListener(mDialog));
                container.addView(textView);
                mDialog.setContentView(mView);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                // Width and gravity are set on the window after show().
                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = (int) (1.0f * screenWidth);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                if (Build.VERSION.SDK_INT >= 21) {
                    try {
                        // On API 21+ the navigation bar is made translucent, so the content can
                        // sit under it. The bottom margin therefore grows by navigationBarH to
                        // keep the option above the bar.
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        mmp.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(mmp);
                    } catch (Exception e) {
                    }
                }
                w.setWindowAnimations(R.style.dialogWindowAnim3);
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // When the soft keyboard is up, it is hidden first and the sheet is shown 222 ms
            // later, once the keyboard is gone.
            if (SoftInputUtil.isSoftShowing(mActivity)) {
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                class MyRunnable implements Runnable {
                    @Override
                    public void run() {
                        showJumpHintDialog();
                    }
                }
                v.postDelayed(new MyRunnable(), 222);
            } else {
                showJumpHintDialog();
            }

            // Consumes the long press, so no click fires after it.
            return true;
        }
    }

    /**
     * Declared static and holding the adapter only through a WeakReference, so a message still
     * queued for this handler does not keep the adapter (and the activity it holds) alive. If the
     * adapter has been collected, the message is dropped.
     */
    private static class MyChatImgHandler extends Handler {
        private WeakReference<ActivityMsgAdapter> reference;
        private ImageView mImageView;
        private ActivityMsgInfo mChatInfo;

        MyChatImgHandler(ImageView mImageView, ActivityMsgAdapter mChatMsgAdapter, ActivityMsgInfo mChatInfo) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
            }
        }
    }

    /**
     * Runs off the UI thread and holds the adapter weakly. If the adapter is gone by the time it
     * runs, the upload is skipped.
     */
    private static class PutBmp2Server implements Runnable {
        private WeakReference<ActivityMsgAdapter> reference;
        private int localId;
        private Bitmap bmp;
        private String imgName, uniqueFlag;

        PutBmp2Server(int localId, Bitmap bmp, String imgName, String uniqueFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.bmp = bmp;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.put2Server(localId, bmp, imgName, uniqueFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern as PutBmp2Server; the work is dropped once the adapter has been
     * collected.
     */
    private static class PutVoice2Server implements Runnable {
        private WeakReference<ActivityMsgAdapter> reference;
        private int localId;
        private Bitmap bmp;
        private String imgName, uniqueFlag;

        PutVoice2Server(int localId, Bitmap bmp, String imgName, String uniqueFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.bmp = bmp;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVoice2Server(localId, bmp, imgName, uniqueFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern as PutBmp2Server; the work is dropped once the adapter has been
     * collected.
     */
    private static class PutVideo2Server implements Runnable {
        private WeakReference<ActivityMsgAdapter> reference;
        private int localId;
        private String videoPath, name, uniqFlag;
        private Bitmap bmp;

        PutVideo2Server(int localId, String videoPath, Bitmap bmp, String name, String uniqFlag, ActivityMsgAdapter mChatDialog) {
            this.localId = localId;
            this.videoPath = videoPath;
            this.bmp = bmp;
            this.name = name;
            this.uniqFlag = uniqFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        @Override
        public void run() {
            ActivityMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVideo2Server(localId, videoPath, bmp, name, uniqFlag);
            }
        }
    }


    /**
     * Timer threads must not touch views, so this only posts message 13 to myHandler. Any
     * exception, including a null handler, is swallowed.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                myHandler.sendEmptyMessage(13);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Decrypts the response on the callback's thread, then hands the text to myHandler as message
     * 10. A decryption error drops the response silently, and failures are ignored.
     */
    private class QuestionCallback extends HttpStringCallback {
        @Override
        protected void onSuccess(String response) {
            try {
                String result = EncryptionUtil.decryptByAES(response, "AES_KEY_PLACEHOLDER");
                Message msg = new Message();
                msg.what = 10;
                msg.obj = result;
                myHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }

        @Override
        protected void onFailure(Throwable e) {
        }
    }

    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {

        @Override
        public void refresh(String remark) {
            notifyDataSetChanged();
        }
    }

    private class QuoteImgListener implements View.OnClickListener {

        private ImageView mImageView;
        private Bundle mBundle;

        private QuoteImgListener(ImageView mImageView, Bundle mBundle) {
            this.mImageView = mImageView;
            this.mBundle = mBundle;
        }

        @Override
        public void onClick(View v) {
            try {
                int quoteContentType = mBundle.getInt("contentType");
                String quoteImgName = mBundle.getString("imgName");
                String quoteImgUrl = mBundle.getString("imgUrl");
                // A quote image with no drawable yet is only loaded in the background here, and
                // only for types 4 and 8. The viewer opens on a later tap, once the image is
                // showing.
                if (mImageView.getDrawable() == null) {
                    if (quoteContentType == 4 || quoteContentType == 8) {
                        ActivityMsgInfo quoteInfo = new ActivityMsgInfo(quoteImgName, quoteImgUrl);
                        MyChatImgHandler handler = new MyChatImgHandler(mImageView, ActivityMsgAdapter.this, quoteInfo);
                        // Passes the view's current size, so the result depends on the view having
                        // been laid out; before layout both are 0.
                        new Thread(new ChatImgRunnable(handler, quoteInfo, mImageView, ActivityMsgAdapter.this, mImageView.getWidth(), mImageView.getHeight())).start();
                    }
                } else {
                    if (quoteContentType == 4) {
                        int[] outLocation = new int[2];
                        mImageView.getLocationOnScreen(outLocation);
                        ChatInfo mChatInfo = new ChatInfo(quoteContentType, quoteImgName, quoteImgUrl);
                        ArrayList<ChatInfo> infoList = new ArrayList<>();
                        infoList.add(mChatInfo);
                        // The viewer gets a one-item list, so the start index is always 0.
                        int pos = 0;
                        int maxQuoteImgL = Math.max(mImageView.getWidth(), mImageView.getHeight());
                        final ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, infoList, maxQuoteImgL, mImageView, quoteImgName, null);
                        mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
                        ConcurrentHashMap<String, ImageView> hashMap = new ConcurrentHashMap<>();
                        hashMap.put(quoteImgName, mImageView);
                        mChatImgBigDialog.setVisibleImgVwHashMap(hashMap);
                        mChatImgBigDialog.setMutiTag(false);
                        mChatImgBigDialog.setSearchResultMode(false);
                        mChatImgBigDialog.setShowChatShareBtn(true);
                        mChatImgBigDialog.setShowChatImgListBtn(false);
                        mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1], mImageView.getLayoutParams().width, mImageView.getLayoutParams().height, MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mActivity));
                    } else if (quoteContentType == 13 || quoteContentType == 14) {
                        int emojiType = 0;
                        if (quoteContentType == 13) {
                            emojiType = 2;
                        } else if (quoteContentType == 14) {
                            emojiType = 1;
                        }
                        String emojiName = quoteImgName;
                        File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                        // If the emoji file is not on disk, the tap does nothing.
                        if (emojiFile.exists()) {
                            GifDialog mGifDialog = new GifDialog(mActivity);
                            mGifDialog.setDismissListener(new SubViewDismissListener());
                            mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                            // Drops the first character of the emoji name. An empty name throws
                            // here and is swallowed by the outer catch.
                            mGifDialog.showDialog(emojiFile, "", emojiType, 2, emojiName.substring(1, emojiName.length()));
                            if (mainLyt != null && innerTitleLyt != null) {
                                Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                                mAnimLeftOut.setStartOffset(0);
                                mainLyt.startAnimation(mAnimLeftOut);
                                innerTitleLyt.setVisibility(View.INVISIBLE);
                                Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                                mAnimTitleLeftOut.setStartOffset(0);
                                innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                            }
                        }
                    } else if (quoteContentType == 8) {
                        // the video sits next to its cover image, with the 4-character suffix swapped
                        String quoteVideoUrl = quoteImgUrl.substring(0, quoteImgUrl.length() - 4) + ".mp4";
                        VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                        mVideoPlayDialog.setLooping(false);
                        mVideoPlayDialog.showDialogNetPath(quoteVideoUrl, quoteImgUrl);
                    }
                    if (mHideInputListener != null) {
                        mHideInputListener.hide();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class QuoteListener implements View.OnClickListener {
        ActivityMsgInfo mActivityMsgInfo;

        QuoteListener(ActivityMsgInfo mActivityMsgInfo) {
            this.mActivityMsgInfo = mActivityMsgInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                // Looks up the quoted message by its id. A missing message (null bundle) or a
                // recalled one makes the tap do nothing.
                Bundle mBundle = ActivityMsgHelper.getMsgByMsgId(mActivity, myPhone, invitationId, mActivityMsgInfo.getQuoteId());
                if (mBundle != null) {
                    String msg = mBundle.getString("msg");
                    boolean isQuoteMsgRecall = mBundle.getBoolean("isRecall");
                    if (!isQuoteMsgRecall) {
                        // Same keyboard handling as the long press: hide it first and act 222 ms
                        // later.
                        if (SoftInputUtil.isSoftShowing(mActivity)) {
                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                            class MyRunnable implements Runnable {
                                String content;

                                MyRunnable(String content) {
                                    this.content = content;
                                }

                                @Override
                                public void run() {
                                    clickWord(content);
                                }
                            }
                            v.postDelayed(new MyRunnable(msg), 222);
                        } else {
                            clickWord(msg);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class QuoteLocationListener implements View.OnClickListener {

        private Bundle mBundle;

        QuoteLocationListener(Bundle mBundle) {
            this.mBundle = mBundle;
        }

        @Override
        public void onClick(View v) {
            try {
                // A null id throws and is swallowed. A non-empty id found in the activity's
                // recommended list opens the detail view; anything else opens the map dialog.
                String poiIdGaode = mBundle.getString("poiIdGaode");
                if (!poiIdGaode.isEmpty() && mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
                    ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
                    mShowActivityAdressDetail.showDetail(0, 0, "", 0, poiIdGaode);
                } else {
                    DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
                    mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
                    mDestinationMapDialog.showDialog(mBundle.getDouble("latitude"), mBundle.getDouble("longitude"), 6, mBundle.getString("locationDesc"), mBundle.getString("locationAddr"));
                    // Both layouts are optional; without them the dialog opens without the
                    // slide-out animation.
                    if (mainLyt != null && innerTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
                        // The slide-out starts after 88 ms here, while the emoji path starts at
                        // once.
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        innerTitleLyt.setVisibility(View.INVISIBLE);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                }
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Refreshes the rows when playback ends, so the playing state drawn on them is redrawn.
     */
    private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener {
        @Override
        public void finish() {
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Holds the views of one message row. Its fields are public so the adapter can fill them
     * directly.
     */
    private final class MyMsgHolder {
        public View endVw;
        public RelativeLayout usrInfoLyt, chatImgVwLyt;
        public ImageView iconImgVw, leftStatusImageVw, chatImgVw, fileImg, shareImg;
        public TextView organizerFlagTxt, timeTxt, tsTxt, recallTxt1, recallTxt2, reeditTxt,
                quoteNameTxt, quoteVoiceDurationTxt, quoteVideoDuration, quoteTxt, voiceToTxtBtn, fileTxt,
                fileSizeTxt, shareTxt, locationAddr, locationDesc, quoteLocationAdress,
                quoteLocationDesc, contentTxt, durationTxt1, durationTxt2, voiceContentTxt,
                atSomeoneTxt1, atSomeoneTxt2, userNameTxt, newMsgHintTxt, videoDuration;
        public RelativeLayout quoteImgLyt, mapLyt, contentTxtContainer, voiceToTxtBtnContainer;
        public LinearLayout fileLyt, shareLyt, allLyt, contentInnerLyt, quoteLocationLyt,
                recallLyt, quoteLyt, locationLyt, quoteVoiceLyt, waveLyt, contentLyt, atSomeoneLyt,
                userNameLyt, usrNameTsLyt;
        public View wave1, wave2, wave3, quoteWave1, quoteWave2, quoteWave3, voiceFlag1, voicePlayFlag, voiceFlag2;
        public ImageView quoteImgVw;
        /**
         * Starts at -1, which differs from any side value the adapter records.
         */
        public int leftOrRight = -1;
    }
}
