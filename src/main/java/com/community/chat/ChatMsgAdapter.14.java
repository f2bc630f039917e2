package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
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
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

@TargetApi(Build.VERSION_CODES.P)
public class ChatMsgAdapter extends BaseAdapter {
    private CommunityActivity mActivity;
    private EnterFriendsHomePage mEnterFriendsHomePage;
    private String myPhone, targetUsrPhone;
    private MyUserInfo targetUsrInfo;
    private RelativeLayout mainLyt;
    private RelativeLayout innerTitleLyt;
    private EnshrinedDialog.EnshrineListener mEnshrineListener;
    private ChatDialog mChatDialog;
    private ChatDialogListener mChatDialogListener;
    private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList;
    private MyHandler myHandler;
    private boolean searchResultMode = false;
    private HideInputListener mHideInputListener;
    private int screenWidth, navigationBarH;

    /**
     * Upload task for a chat image. The adapter is held weakly so a pending upload does not keep
     * it alive. If the adapter has been collected, run() does nothing and the upload is skipped.
     */
    private static class PutBmp2Server implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private Bitmap bmp;
        private String chatFlag, imgName, uniqContentFlag;

        PutBmp2Server(int num, Bitmap bmp, String chatFlag, String imgName, String uniqContentFlag, ChatMsgAdapter mChatDialog) {
            this.num = num;
            this.bmp = bmp;
            this.chatFlag = chatFlag;
            this.imgName = imgName;
            this.uniqContentFlag = uniqContentFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        public void run() {
            ChatMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.put2Server(num, bmp, chatFlag, imgName, uniqContentFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern for a voice message. Nothing is sent once the adapter is gone.
     */
    private static class PutVoice2Server implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private String chatFlag, imgName, uniqContentFlag;

        PutVoice2Server(int num, String chatFlag, String imgName, String uniqContentFlag, ChatMsgAdapter mChatDialog) {
            this.num = num;
            this.chatFlag = chatFlag;
            this.imgName = imgName;
            this.uniqContentFlag = uniqContentFlag;
            reference = new WeakReference<>(mChatDialog);
        }

        public void run() {
            ChatMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVoice2Server(num, chatFlag, imgName, uniqContentFlag);
            }
        }
    }

    /**
     * Same weak-reference pattern for a video. The path and bmp are handed to putVideo2Server
     * unchanged.
     */
    private static class PutVideo2Server implements Runnable {
        private WeakReference<ChatMsgAdapter> reference;
        private int num;
        private String path, chatFlag, fileName, uniqContentFlag;
        private Bitmap bmp;

        PutVideo2Server(int num, String path, String chatFlag, String fileName, String uniqContentFlag, Bitmap bmp, ChatMsgAdapter mChatMsgAdapter) {
            this.num = num;
            this.path = path;
            this.chatFlag = chatFlag;
            this.fileName = fileName;
            this.uniqContentFlag = uniqContentFlag;
            this.bmp = bmp;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        public void run() {
            ChatMsgAdapter mChatDialog = reference.get();
            if (mChatDialog != null) {
                mChatDialog.putVideo2Server(num, path, chatFlag, fileName, uniqContentFlag, bmp);
            }
        }
    }

    /**
     * Puts an earlier message back into the input. A message without a quote fills the edit text
     * directly. A quoting message reopens the quote dialog if the quoted message can still be
     * shown.
     */
    private class ReEditMsgListener implements View.OnClickListener {
        private ChatInfo info;

        ReEditMsgListener(ChatInfo info) {
            this.info = info;
        }

        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();

                // An empty quote phone marks a message that quotes nothing. A null here throws,
                // and the catch below turns the click into a no-op.
                if (info.getQuotePhone().isEmpty()) {
                    if (mChatDialogListener != null) {
                        mChatDialogListener.setEditTxt(info.getContent());
                    }
                } else {
                    ChatInfo quoteInfo = ChatInfoLocalHelper.getQuoteInfo(mActivity, myPhone, targetUsrPhone,
                            info.getQuotePhone(), info.getQuoteId());
                    // 被引用消息不存在或已撤回，只显示该消息的内容
                    if (quoteInfo == null || quoteInfo.getIsRecall() == 1) {
                        if (mChatDialogListener != null) {
                            mChatDialogListener.setEditTxt(info.getContent());
                        }
                    } else {
                        mChatDialog.showQuoteDialog(false, info.getQuotePhone(), info.getQuoteId(), info.getContent());
                    }
                }
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closing the big-image dialog clears openImgLock so another image can be opened. notifyData
     * lets the dialog request a list redraw.
     */
    private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {
        public void dismiss() {
            openImgLock = false;
        }

        @Override
        public void notifyData() {
            notifyDataSetChanged();
        }
    }

    /**
     * Tied to one image view and one message. The adapter is held weakly, so a load result that
     * arrives after the adapter is gone is dropped. It is created inside a click handler, so it
     * binds to the main looper and handleChatImg runs on the UI thread.
     */
    private static class MyChatImgHandler extends Handler {
        private WeakReference<ChatMsgAdapter> reference;
        ImageView mImageView;
        ChatInfo mChatInfo;

        MyChatImgHandler(ImageView mImageView, ChatMsgAdapter mChatMsgAdapter, ChatInfo mChatInfo) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
            reference = new WeakReference<>(mChatMsgAdapter);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatMsgAdapter mChatMsgAdapter = reference.get();
            if (mChatMsgAdapter != null) {
                mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
            }
        }
    }

    /**
     * Type 1 opens my own profile; every other value opens the chat partner's.
     */
    private class OnClickIconListener implements View.OnClickListener {
        int type;

        OnClickIconListener(int type) {
            this.type = type;
        }

        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();

            UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, type == 1 ? myPhone : targetUsrPhone, 1, "", 0);
            mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(type));
            mUsrInfoDialog.setShowChatBtn();
            mUsrInfoDialog.showDialog();

            if (mHideInputListener != null) {
                mHideInputListener.hide();
            }
        }
    }

    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {
        int type;

        MyEnterHomePageDialogListener(int type) {
            this.type = type;
        }

        public void enter() {
            if (mEnterFriendsHomePage != null) {
                mEnterFriendsHomePage.enter(type);
            }
        }
    }

    /**
     * Long-pressing an avatar appends that user's nickname to the input. Type 1 reads my nickname
     * from local storage. Other types need targetUsrInfo to be set, or the exception is swallowed
     * and nothing is added.
     */
    private class OnLongClickIconListener implements View.OnLongClickListener {
        int type;

        OnLongClickIconListener(int type) {
            this.type = type;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                if (mChatDialogListener != null) {
                    mChatDialogListener.setEditTxtAddStr(type == 1 ? MyImageInfoHelper.getMyNickNameInfo2Local(mActivity, myPhone, myPhone)
                            : targetUsrInfo.getNickName());
                }
            } catch (Exception e) {
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    private class OnShowHintListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                new ReplyPaidMsgHint(mActivity).showDialog();
            } catch (Exception e) {
            }
        }
    }

    private class OnClickNameListener implements View.OnClickListener {
        int type;

        OnClickNameListener(int type) {
            this.type = type;
        }

        public void onClick(View v) {
            new VibratorUtil(mActivity).startVibrator();

            if (mEnterFriendsHomePage != null) {
                mEnterFriendsHomePage.enter(type);
            }

            if (mHideInputListener != null) {
                mHideInputListener.hide();
            }
        }
    }

    /**
     * The reply is AES-decrypted and handed to myHandler with what = 10. A decrypt error or a
     * failed request leaves the UI unchanged.
     */
    private class QuestionCallback extends HttpStringCallback {
        protected void onSuccess(String result) {
            try {
                result = EncryptionUtil.decryptByAES(result, "YOUR_AES_KEY");
                Message msg = new Message();
                msg.what = 10;
                msg.obj = result;
                myHandler.sendMessage(msg);
            } catch (Exception e) {
            }
        }

        protected void onFailure(Throwable t) {
        }
    }

    private class QuoteImgListener implements View.OnClickListener {
        private ImageView mImageView;
        private ChatInfo mChatInfo;

        private QuoteImgListener(ImageView mImageView, ChatInfo mChatInfo) {
            this.mImageView = mImageView;
            this.mChatInfo = mChatInfo;
        }

        public void onClick(View v) {
            // Nothing is drawn yet, so this click only starts loading for content types 4 and 8.
            // Opening the viewer takes another click after the image appears.
            if (mImageView.getDrawable() == null) {
                if (mChatInfo.getContentType() == 4 || mChatInfo.getContentType() == 8) {
                    MyChatImgHandler handler = new MyChatImgHandler(mImageView, ChatMsgAdapter.this, mChatInfo);
                    (new Thread(new ChatImgRunnable(handler, mChatInfo, mImageView, ChatMsgAdapter.this,
                            mImageView.getWidth(), mImageView.getHeight()))).start();
                }
            } else {
                // Only messages of type 0, or of type 1 with status 1, open a viewer. Any other
                // message ignores the click once its thumbnail is drawn.
                if (mChatInfo.getType() == 0 || (mChatInfo.getType() == 1 && mChatInfo.getStatus() == 1)) {
                    try {
                        if (mChatInfo.getContentType() == 4) {
                            int[] outLocation = new int[2];
                            mImageView.getLocationOnScreen(outLocation);
                            // The big-image dialog gets a single-item list, so the start position
                            // is always 0.
                            int pos = 0;

                            ArrayList<ChatInfo> infoList = new ArrayList<>();
                            infoList.add(mChatInfo);

                            // Longer side of the thumbnail: a 240x180 view gives 240.
                            int maxQuoteImgL = Math.max(mImageView.getWidth(), mImageView.getHeight());

                            ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, infoList, maxQuoteImgL,
                                    mImageView, mChatInfo.getImgName(), targetUsrInfo);
                            mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
                            ConcurrentHashMap<String, ImageView> hashMap = new ConcurrentHashMap<>();
                            hashMap.put(mChatInfo.getImgName(), mImageView);
                            mChatImgBigDialog.setVisibleImgVwHashMap(hashMap);
                            mChatImgBigDialog.setEnshrineListener(mEnshrineListener);
                            mChatImgBigDialog.setMutiTag(false);
                            mChatImgBigDialog.setSearchResultMode(searchResultMode);
                            mChatImgBigDialog.setShowChatShareBtn(true);
                            mChatImgBigDialog.setShowChatImgListBtn(false);
                            // Passes the thumbnail's screen position, layout size and bitmap. The
                            // last argument is true only while the soft keyboard is hidden.
                            mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1],
                                    mImageView.getLayoutParams().width, mImageView.getLayoutParams().height,
                                    MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mActivity));

                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        } else if (mChatInfo.getContentType() == 8) {
                            VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
                            mVideoPlayDialog.setLooping(false);
                            mVideoPlayDialog.showDialogNetPath(mChatInfo.getVideoUrl(), mChatInfo.getImgUrl());

                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        } else if (mChatInfo.getContentType() == 13 || mChatInfo.getContentType() == 14) {
                            // Content type 13 maps to emoji type 2 and 14 maps to 1. The initial 0
                            // is never passed, because this branch runs only for 13 or 14.
                            int emojiType = 0;
                            if (mChatInfo.getContentType() == 13) {
                                emojiType = 2;
                            } else if (mChatInfo.getContentType() == 14) {
                                emojiType = 1;
                            }

                            String emojiName = mChatInfo.getImgName();
                            File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
                            // If the emoji file is absent, no dialog opens, but the input is still
                            // hidden below.
                            if (emojiFile.exists()) {
                                GifDialog mGifDialog = new GifDialog(mActivity);
                                mGifDialog.setDismissListener(new SubViewDismissListener());
                                mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
                                // The name is passed without its first character, so "xabc"
                                // becomes "abc". An empty name throws here and the click is
                                // ignored.
                                mGifDialog.showDialog(emojiFile, "", emojiType, 2, emojiName.substring(1, emojiName.length()));

                                // Slides the main layout and inner title out to the left while the
                                // gif is shown. This is skipped if either layout is unset.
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

                            if (mHideInputListener != null) {
                                mHideInputListener.hide();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Tapping a quote sends the quoted text to clickWord. A missing or recalled quote does
     * nothing.
     */
    private class QuoteListener implements View.OnClickListener {
        private String quotePhone;
        private int quoteId;

        QuoteListener(String quotePhone, int quoteId) {
            this.quotePhone = quotePhone;
            this.quoteId = quoteId;
        }

        public void onClick(View v) {
            try {
                ChatInfo quoteInfo = ChatInfoLocalHelper.getQuoteInfo(mActivity, myPhone, targetUsrPhone,
                        quotePhone, quoteId);

                if (quoteInfo == null || quoteInfo.getIsRecall() == 1) {
                } else {
                    if (SoftInputUtil.isSoftShowing(mActivity)) {
                        if (mHideInputListener != null) {
                            mHideInputListener.hide();
                        }
                        // The local class captures the quoteInfo fetched for this click, for the
                        // delayed run.
                        class MyRunnable implements Runnable {
                            ChatInfo quoteInfo;

                            MyRunnable(ChatInfo quoteInfo) {
                                this.quoteInfo = quoteInfo;
                            }

                            public void run() {
                                clickWord(quoteInfo.getContent());
                            }
                        }
                        // 等待软键盘收起后再处理
                        v.postDelayed(new MyRunnable(quoteInfo), 222L);
                    } else {
                        clickWord(quoteInfo.getContent());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Long-pressing a quote offers a jump to the quoted message. msgPos is the position of the
     * quoting message and is passed to getQuoteMsgPos.
     */
    private class QuoteLongClickListener implements View.OnLongClickListener {
        private ChatInfo quoteInfo;
        private int msgPos;

        private QuoteLongClickListener(ChatInfo quoteInfo, int msgPos) {
            this.quoteInfo = quoteInfo;
            this.msgPos = msgPos;
        }

        private class JumpToQuoteListener implements View.OnClickListener {
            private Dialog mDialog;

            JumpToQuoteListener(Dialog mDialog) {
                this.mDialog = mDialog;
            }

            public void onClick(View v) {
                try {
                    // The option dialog is dismissed before the list is refreshed and scrolled.
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }

                    int pos = getQuoteMsgPos(quoteInfo, msgPos);
                    // A negative position means the quoted message was not found, and only a toast
                    // is shown. Otherwise the list is refreshed and redrawn before it is scrolled
                    // to pos.
                    if (pos >= 0) {
                        refreshTodayInfo();
                        notifyDataSetChanged();
                        mChatDialogListener.setItemPosition(pos);
                    } else {
                        MyToastUtil.showToast(mActivity, "未找到引用消息", screenWidth);
                    }
                } catch (Exception e) {
                }
            }
        }

        private void showJumpHintDialog() {
            try {
                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

                // Top and bottom margins are 10% of screen width, so 1080 px gives 108 px each.
                int containerMT = (int) (screenWidth * 0.1f);
                int containerMB = (int) (screenWidth * 0.1f);
                LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
                ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                containerParams.setMargins(0, containerMT, 0, containerMB);
                container.setLayoutParams(containerParams);

                Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

                // Padding is 7% of width above and 11% below: 1080 px gives 75 and 118 px.
                int p1 = (int) (screenWidth * 0.07f);
                int p2 = (int) (screenWidth * 0.11f);
                TextView textView = new TextView(mActivity);
                textView.setTextColor(0xff333333);
                textView.setPadding(0, p1, 0, p2);
                float txtSize;
                // Text size in pixels scales with screen width and the app text setting. At 1080
                // px, setting 2 gives 37.8 px. Values other than 1 to 3 use the largest factor,
                // 0.038.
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

                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                // The dialog spans the full screen width and sits at the bottom.
                lp.width = (int) (screenWidth * 1.0f);
                lp.gravity = Gravity.BOTTOM;
                w.setAttributes(lp);
                // Lets the dialog draw under a translucent navigation bar with a light status bar.
                // The bottom margin grows by navigationBarH so the option stays above the bar. If
                // any call here throws, the margins set earlier stay in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                        container.setLayoutParams(containerParams);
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

        /**
         * Always consumes the long press. With the keyboard hidden, the dialog opens at once.
         */
        public boolean onLongClick(View v) {

            if (SoftInputUtil.isSoftShowing(mActivity)) {
                if (mHideInputListener != null) {
                    mHideInputListener.hide();
                }
                class MyRunnable implements Runnable {
                    public void run() {
                        showJumpHintDialog();
                    }
                }
                // 等待软键盘收起后再弹出对话框
                v.postDelayed(new MyRunnable(), 222L);
            } else {
                showJumpHintDialog();
            }

            return true;
        }
    }

}
