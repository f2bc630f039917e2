package com.community.adapter;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.DiscussItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DiscussAdapter extends BaseAdapter {

    private String myPhoneStr;
    private ArrayList<DiscussItemInfo> mData;
    private int screenWidth;
    /**
     * Set just before a send thread starts so further taps cannot start a second send while it is
     * set; the send listeners never clear it.
     */
    private boolean sendReplyLock;
    /**
     * Set when the large image viewer opens and cleared only by the viewer's dismiss callback, so
     * only one viewer opens at a time.
     */
    boolean openImgLock = false;

    private CommunityActivity mCommunityActivity;
    private View disscussDialogView;
    private MyCommunityItemInfo imgInfoData;

    /**
     * Static with a weak reference so a pending reply message does not keep the adapter alive; if
     * the adapter is gone, the result is dropped.
     */
    private static class MyReplyHanldler extends Handler {

        private Dialog mDialog;
        private int position;
        private WeakReference<DiscussAdapter> reference;
        private boolean showReplyListDialog;

        /**
         * Created inside click handlers on the UI thread, so with the default constructor
         * handleMessage runs on that thread's looper.
         */
        MyReplyHanldler(Dialog d, int pos, DiscussAdapter a, boolean showReplyListDialog) {
            mDialog = d;
            position = pos;
            reference = new WeakReference<>(a);
            this.showReplyListDialog = showReplyListDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter = reference.get();
            if (adapter != null) {
                // Dialog and position are the ones captured when the send started, not the current
                // ones.
                adapter.handleReply(mDialog, position, msg, showReplyListDialog);
            }
        }
    }

    /**
     * Runs the network send off the UI thread; the result comes back through mHandler. Holds the
     * adapter weakly for the same reason as the handler.
     */
    private static class SendReplyRunnable implements Runnable {

        private String replyContent;
        private Handler mHandler;
        private int discussId;
        private WeakReference<DiscussAdapter> reference;
        private String replyPhone;

        /**
         * An empty replyPhone marks a plain reply to the discussion; a non-empty one is a reply to
         * another user's reply.
         */
        SendReplyRunnable(String s, Handler h, int id, DiscussAdapter a, String replyPhone) {
            replyContent = s;
            mHandler = h;
            discussId = id;
            reference = new WeakReference<>(a);
            this.replyPhone = replyPhone;
        }

        @Override
        public void run() {
            DiscussAdapter adapter = reference.get();
            if (adapter != null) {
                adapter.runSendReply(replyContent, mHandler, discussId, replyPhone);
            }
        }
    }

    public interface RefreshDiscuss {
        void refresh();
    }

    private class ReplyDialogIconListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    private class ReplyListBtnListener implements View.OnClickListener {

        private Dialog mDialog;
        private int position;

        ReplyListBtnListener(Dialog mDialog, int position) {
            this.mDialog = mDialog;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no dialog nothing happens, so the reply dialog opens only after the current one
            // is dismissed.
            if (mDialog != null) {
                mDialog.dismiss();
                showReplyDialog(position, false);
            }
        }
    }

    private class ReplyLongListener implements View.OnLongClickListener {

        private ArrayList<DiscussItemInfo> mReplyData;
        private int position;

        ReplyLongListener(ArrayList<DiscussItemInfo> mData, int position) {
            mReplyData = mData;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            try {
                showReplyItemLongClickDialog(mReplyData, position);
            } catch (Exception e) {
            }
            // Returning true consumes the long press, so no click fires after it, even when the
            // dialog throws.
            return true;
        }
    }

    private class ReplyReplicationListener implements View.OnClickListener {

        private DiscussItemInfo mDiscussItemInfo;
        private int oriDiscussId;
        private int oriDiscussPos;
        private Dialog mDialog;

        ReplyReplicationListener(DiscussItemInfo mDiscussItemInfo, int oriDiscussId, int oriDiscussPos, Dialog mDialog) {
            this.mDiscussItemInfo = mDiscussItemInfo;
            this.oriDiscussId = oriDiscussId;
            this.oriDiscussPos = oriDiscussPos;
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                // Tapping your own reply does nothing; a null phone throws and is swallowed by the
                // catch.
                if (!mDiscussItemInfo.getPhone().equals(myPhoneStr)) {
                    mDialog.dismiss();
                    showReplyReplicationDialog(mDiscussItemInfo.getPhone(),
                            mDiscussItemInfo.getNickName(), mDiscussItemInfo.getDiscussContent(), oriDiscussId, oriDiscussPos, false);
                }
            } catch (Exception e) {
            }
        }
    }

    private class SendReplyListener implements View.OnClickListener {

        private Dialog mDialog;
        private EditText editText;
        private int discussId;
        private int position;

        SendReplyListener(Dialog mDialog, EditText editText, int discussId, int position) {
            this.mDialog = mDialog;
            this.editText = editText;
            this.discussId = discussId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mCommunityActivity).startVibrator();
            // Trimmed first, then collapsed, so input made only of spaces and line breaks counts
            // as empty.
            String reply = StringUtil.removeExtraEnterAndSpace(editText.getText().toString().trim());
            // Checks run in order: empty text, word filter, network, then the send lock; each
            // failure shows a toast except the lock.
            if (!reply.isEmpty()) {
                if (!StringUtil.isContainFuck(reply)) {
                    if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                        if (!sendReplyLock) {
                            sendReplyLock = true;
                            // Only the plain reply path resets this item's reply info before
                            // sending.
                            mData.get(position).setMyReplyInfo("");
                            MyReplyHanldler hanldler = new MyReplyHanldler(mDialog, position, DiscussAdapter.this, true);
                            // An empty replyPhone sends this as a reply to the discussion itself.
                            new Thread(new SendReplyRunnable(reply, hanldler, discussId, DiscussAdapter.this, "")).start();
                        }
                    } else {
                        MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                    }
                } else {
                    MyToastUtil.showToast(mCommunityActivity, "请文明用词", screenWidth);
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, "还什么都没写呢", screenWidth);
            }
        }
    }

    private class SendReplyReplicationListener implements View.OnClickListener {

        private Dialog mDialog;
        private EditText editText;
        private int discussId;
        private int oriDiscussPos;
        private String replyPhone;

        SendReplyReplicationListener(Dialog mDialog, EditText editText, int discussId, int oriDiscussPos, String replyPhone) {
            this.mDialog = mDialog;
            this.editText = editText;
            this.discussId = discussId;
            this.oriDiscussPos = oriDiscussPos;
            this.replyPhone = replyPhone;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(mCommunityActivity).startVibrator();
            String reply = StringUtil.removeExtraEnterAndSpace(editText.getText().toString().trim());
            if (!reply.isEmpty()) {
                if (!StringUtil.isContainFuck(reply)) {
                    if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                        if (!sendReplyLock) {
                            sendReplyLock = true;
                            // Position refers to the original discussion, so the result updates
                            // that row, not the reply being answered.
                            MyReplyHanldler hanldler = new MyReplyHanldler(mDialog, oriDiscussPos, DiscussAdapter.this, true);
                            new Thread(new SendReplyRunnable(reply, hanldler, discussId, DiscussAdapter.this, replyPhone)).start();
                        }
                    } else {
                        MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                    }
                } else {
                    MyToastUtil.showToast(mCommunityActivity, "请文明用词", screenWidth);
                }
            } else {
                MyToastUtil.showToast(mCommunityActivity, "还什么都没写呢", screenWidth);
            }
        }
    }

    private class ShowReplyListListener implements View.OnClickListener {

        private int position;

        ShowReplyListListener(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mCommunityActivity).startVibrator();
                DiscussItemInfo info = mData.get(position);
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    showReplyListDialog(position);
                } else {
                    MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener, AboutAppDialog.MySubViewDialogDismissListener {

        @Override
        public void onDismiss(boolean isInMyCareList) {
            if (disscussDialogView != null) {
                // Clearing first lets the slide-in restart even if an earlier animation is still
                // running.
                disscussDialogView.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                disscussDialogView.startAnimation(mAnimLeftIn);
            }
        }

        /**
         * Same slide-in as the homepage dismiss; both sub-dialogs restore the discussion view the
         * same way.
         */
        @Override
        public void onDismiss() {
            if (disscussDialogView != null) {
                disscussDialogView.clearAnimation();
                Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
                disscussDialogView.startAnimation(mAnimLeftIn);
            }
        }
    }

    private boolean withImage = false;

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

    private class OnDiscussImgClickListener implements View.OnClickListener {

        String imgUrl;
        ImageView mImageView;

        OnDiscussImgClickListener(String imgUrl, ImageView mImageView) {
            this.imgUrl = imgUrl;
            this.mImageView = mImageView;
        }

        @Override
        public void onClick(View v) {
            try {
                if (!openImgLock) {
                    openImgLock = true;
                    int[] outLocation = new int[2];
                    // Screen position of the thumbnail is the start point of the viewer's open
                    // animation.
                    mImageView.getLocationOnScreen(outLocation);

                    ChatInfo mChatInfo = new ChatInfo();
                    mChatInfo.setImgUrl(imgUrl);
                    ArrayList<ChatInfo> infoList = new ArrayList<>();
                    infoList.add(mChatInfo);
                    int pos = 0;
                    // The longer side of the thumbnail, e.g. 300 for a 300 by 200 view.
                    int maxQuoteImgL = Math.max(mImageView.getWidth(), mImageView.getHeight());
                    ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mCommunityActivity,
                            infoList, maxQuoteImgL, mImageView, imgUrl, null);

                    mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());

                    mChatImgBigDialog.setFlag(2);
                    // One entry maps the URL to this thumbnail, so the viewer only has this view
                    // to return to.
                    ConcurrentHashMap<String, ImageView> hashMap = new ConcurrentHashMap<>();
                    hashMap.put(imgUrl, mImageView);
                    mChatImgBigDialog.setVisibleImgVwHashMap(hashMap);
                    // For image type 31 without withImage, the saved UI flags have the light
                    // status bar bit cleared, so the status bar icons are not drawn dark when
                    // these flags are applied again.
                    if (imgInfoData.getImgType() == 31 && !withImage) {
                        mChatImgBigDialog.setOriginalSystemUiVisibility(mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility() &
                                (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                    }

                    mChatImgBigDialog.setSearchResultMode(false);
                    mChatImgBigDialog.setShowChatShareBtn(false);
                    mChatImgBigDialog.setShowChatImgListBtn(false);
                    // The last argument is true only when the soft keyboard is hidden.
                    mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1],
                            mImageView.getLayoutParams().width, mImageView.getLayoutParams().height,
                            MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()), !SoftInputUtil.isSoftShowing(mCommunityActivity));
                }
            } catch (Exception e) {
            }
        }
    }

}
