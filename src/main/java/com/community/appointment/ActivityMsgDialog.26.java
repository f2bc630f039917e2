package com.community.appointment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.adapter.UsrHomePageAdapter;
import com.community.chat.ChatImgListDialog;
import com.community.chat.ChatInfo;
import com.community.chat.UsrEmojiInfoLine;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.AudioUtils;
import com.my.other.EmojiUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActivityMsgDialog {

    public interface RefreshActivityMsg {
        void refresh(String invitationId, int flag);
        void notifyAdpter();
    }

    private CommunityActivity mActivity;
    private int screenWidth;
    private final int maxChatBmpL;

    private ImageView loading;

    /**
     * Volatile because the list and adapter are replaced from listener callbacks and may be read
     * from the worker threads started here; this only makes a new reference visible, not the list
     * contents.
     */
    private volatile ArrayList<ActivityMsgInfo> msgData;
    private volatile ActivityMsgAdapter msgAdapter;

    private String myPhone;

    private ListView mListView;
    private PullRefreshLinearLayout mPullLyt;
    private LinearLayout unreadLyt;
    private RelativeLayout innerTitleLyt;
    private RelativeLayout mainLyt;

    private ListView usrEmojiListVw;
    private PullRefreshLinearLayout usrEmojiPullLyt;
    private ArrayList<UsrEmojiInfoLine> usrEmojiData;
    private UsrEmojiViewAdapter myEmojiViewAdapter;

    private MyActivityInfo myActivityInfo;

    /**
     * An empty string means no timestamp is waiting to be saved; reresh writes it once and then
     * clears it.
     */
    private String latestMsgTs;
    int unreadMsgNum;
    private boolean reachBottom;
    private boolean animUp;
    private boolean animDown;

    private MyProgressDialog mMyProgressDialog;

    /**
     * Carries everything needed to send one text message off the UI thread, then hands it to
     * runSendMsg on the dialog.
     */
    private static class SendMsgRunnable implements Runnable {
        String myMsgStr;
        int localId;
        int quoteMsgId;
        String uniqueFlag;
        private WeakReference<ActivityMsgDialog> reference;
        String atPhoneNum;

        SendMsgRunnable(String myMsgStr, int localId, int quoteMsgId, String uniqueFlag, ActivityMsgDialog dialog, String atPhoneNum) {
            this.myMsgStr = myMsgStr;
            this.localId = localId;
            this.quoteMsgId = quoteMsgId;
            this.uniqueFlag = uniqueFlag;
            this.atPhoneNum = atPhoneNum;
            reference = new WeakReference<ActivityMsgDialog>(dialog);
        }

        @Override
        public void run() {
            // The weak reference lets the dialog be collected while this thread waits, so the
            // runnable never keeps it reachable on its own.
            reference.get().runSendMsg(myMsgStr, localId, quoteMsgId, uniqueFlag, atPhoneNum);
        }
    }

    /**
     * Same pattern as SendMsgRunnable, for a recorded voice clip passed to runSendVoice.
     */
    private static class SendVoiceRunnable implements Runnable {
        private int localId;
        private String imgName;
        private String uniqueFlag;
        private WeakReference<ActivityMsgDialog> reference;

        SendVoiceRunnable(int localId, String imgName, String uniqueFlag, ActivityMsgDialog dialog) {
            this.localId = localId;
            this.imgName = imgName;
            this.uniqueFlag = uniqueFlag;
            reference = new WeakReference<ActivityMsgDialog>(dialog);
        }

        @Override
        public void run() {
            reference.get().runSendVoice(localId, imgName, uniqueFlag);
        }
    }


    private class MyRecordListener implements RecordAudioHelper.RecordListener {
        @Override
        public void reresh() {
            // Any exception ends the refresh silently at the step that failed; earlier steps stay
            // applied.
            try {
                animUp = false;
                animDown = false;
                mPullLyt.refreshPull();
                msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
                msgAdapter.notifyDataSetChanged();
                mListView.setSelection(msgData.size() - 1);
                unreadLyt.setVisibility(View.GONE);
                unreadMsgNum = 0;
                // The stored timestamp is persisted only when one is pending, then cleared so the
                // next refresh does not write it again.
                if (!latestMsgTs.isEmpty()) {
                    ActivityInfoHelper.setMsgTs(mActivity, myPhone, myActivityInfo.getInvitationId(), latestMsgTs);
                    latestMsgTs = "";
                }
            } catch (Exception ex) {}
        }

        @Override
        public void showVoiceTxtDialog(String content, boolean fromServer) {
            try {
                // Only record modes 1 and 2 are handled; in any other mode the converted text is
                // dropped.
                if (AudioUtils.getRecordMode(mActivity) == 1) {
                    // In mode 1 a server result is shown only while the loading view is still
                    // visible; once it is hidden, a late server result just hides it again and is
                    // discarded. Local results (fromServer false) are always shown.
                    if (loading.getVisibility() == View.VISIBLE || !fromServer) {
                        ViewAnimUtil.hideLoading(loading, 188);
                        if (!content.isEmpty()) {
                            // Converted text is capped at 150 characters, so a 200-character
                            // result keeps its first 150.
                            if (content.length() > 150) {
                                content = content.substring(0, 150);
                            }
                            showSendVoiceTxtDialog(content, false);
                        } else {
                            // An empty conversion result shows this toast instead of the send
                            // dialog.
                            MyToastUtil.showToast(mActivity, "\u8f6c\u6362\u4e0d\u6210\u529f",
                                    screenWidth);
                        }
                    } else {
                        ViewAnimUtil.hideLoading(loading, 188);
                    }
                } else if (AudioUtils.getRecordMode(mActivity) == 2) {
                    // Mode 2 uses the progress dialog rather than the loading view, and opens the
                    // send dialog with true instead of false.
                    mMyProgressDialog.closeProgressWithMinInterval();
                    if (!content.isEmpty()) {
                        if (content.length() > 150) {
                            content = content.substring(0, 150);
                        }
                        showSendVoiceTxtDialog(content, true);
                    } else {
                        MyToastUtil.showToast(mActivity, "\u8f6c\u6362\u4e0d\u6210\u529f",
                                screenWidth);
                    }
                }
            } catch (Exception ex) {}
        }

        @Override
        public void rereshAdapterNow(String now) {
            msgAdapter.setNowTimeStr(now);
        }

        @Override
        public void sendVoice2Server(int localId, String imgName, String uniqueFlag) {
            // Each send starts its own thread; the dialog is held only weakly by the runnable.
            new Thread(new SendVoiceRunnable(localId, imgName, uniqueFlag, ActivityMsgDialog.this)).start();
        }
    }
    private class MyRefreshActivityMsg implements RefreshActivityMsg {
        @Override
        public void refresh(String invitationId, int flag) {
            try {
                // Refresh requests for any other invitation are ignored, so one dialog only
                // reloads its own messages.
                if (myActivityInfo.getInvitationId().equals(invitationId)) {
                    // Event flags 3 and 4 fetch with withChatUsr 0; every other flag uses 1.
                    int withChatUsr = (myActivityInfo.getEventFlag() == 3 ||
                            myActivityInfo.getEventFlag() == 4) ? 0 : 1;
                    // With flag 0 the fetch starts from the highest message id stored locally for
                    // this invitation; any other flag passes -1 instead.
                    if (flag == 0) {
                        new Thread(new GetMsgRunnable(0, false,
                                ActivityMsgDialog.this, reachBottom,
                                ActivityMsgHelper.getMaxActivityMsgId(mActivity, myActivityInfo.getInvitationId(), myPhone), false, withChatUsr)).start();
                    } else {
                        new Thread(new GetMsgRunnable(0, false,
                                ActivityMsgDialog.this, reachBottom,
                                -1, false, withChatUsr)).start();
                    }
                }
            } catch (Exception ex) {}
        }

        @Override
        public void notifyAdpter() {
            try {
                msgAdapter.notifyDataSetChanged();
            } catch (Exception e) {}
        }
    }

    private class MyRefreshActivityMsgListener implements ActivityMsgAdapter.RefreshActivityMsgListener {
        @Override
        public void refresh(Boolean scrollToEnd) {
            try {
                msgAdapter.notifyDataSetChanged();
                if (scrollToEnd) {
                    scrollToEndFuc();
                }
                mPullLyt.refreshPull();
            } catch (Exception ex) {}
        }

        @Override
        public void reGetInfo(int flag) {
            int withChatUsr = (myActivityInfo.getEventFlag() == 3 ||
                    myActivityInfo.getEventFlag() == 4) ? 0 : 1;
            if (flag == 0) {
                // Unlike MyRefreshActivityMsg.refresh, this passes true as the second argument;
                // the id choice by flag is otherwise the same.
                new Thread(new GetMsgRunnable(0, true, ActivityMsgDialog.this,
                        reachBottom, ActivityMsgHelper.getMaxActivityMsgId(mActivity,
                        myActivityInfo.getInvitationId(), myPhone), false, withChatUsr)).start();
            } else {
                new Thread(new GetMsgRunnable(0, true,
                        ActivityMsgDialog.this, reachBottom, -1, false, withChatUsr)).start();
            }
        }

        @Override
        public void sendMsg(String msg, int localPicId, int quoteId, String uniqueFlag) {
            // Text sent from the adapter never carries an at-phone value; it is always the empty
            // string.
            new Thread(new SendMsgRunnable(msg, localPicId, quoteId, uniqueFlag, ActivityMsgDialog.this, "")).start();
        }

        @Override
        public boolean showImgListView() {
            boolean showLyt = true;
            ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                    myPhone, myActivityInfo.getInvitationId(), 4);
            // The same type code goes to both the query and the conversion; a mismatch would list
            // entries of one type as another.
            ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 4);
            if (imgList.size() > 0) {
                ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                mChatImgListDialog.setShowUsr(true);
                mChatImgListDialog.setShare2OtherUsr(true);
                // Opens on the last entry of the list, so at least one entry must exist, which the
                // size check ensures.
                mChatImgListDialog.showDialog(imgList.size() - 1, null);

                // The slide-out animations run only when both layouts exist; each starts 88 ms
                // after being triggered.
                if (mainLyt != null && innerTitleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(88);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(88);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } else {
                // With no matching messages nothing opens and false is returned, so the caller can
                // keep its own layout hidden.
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_img_info),
                        screenWidth);
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public boolean showLocationListView() {
            boolean showLyt = true;
            ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                    myPhone, myActivityInfo.getInvitationId(), 5);
            ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 5);
            if (imgList.size() > 0) {
                ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                mChatImgListDialog.setShowUsr(true);
                mChatImgListDialog.setShare2OtherUsr(true);
                mChatImgListDialog.showDialog(imgList.size() - 1, null);

                if (mainLyt != null && innerTitleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(88);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(88);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_location_info),
                        screenWidth);
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public void showMemberList(ArrayList<MyUserInfo> mListVwData) {
            showMemberDialog(mListVwData, 0);
        }

        @Override
        public void sendVoice(int localId, String imgName, String uniqueFlag) {
            new Thread(new SendVoiceRunnable(localId, imgName, uniqueFlag, ActivityMsgDialog.this)).start();
        }

        @Override
        public void longClickUsrIcon(String phone) {
            addAtInfoLyt(phone);
        }

        @Override
        public boolean showVideoListView() {
            boolean showLyt = true;
            ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                    myPhone, myActivityInfo.getInvitationId(), 8);
            ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 8);
            if (imgList.size() > 0) {
                ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                mChatImgListDialog.setShowUsr(true);
                mChatImgListDialog.setShare2OtherUsr(true);
                mChatImgListDialog.showDialog(imgList.size() - 1, null);

                if (mainLyt != null && innerTitleLyt != null) {
                    Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.subview_left_out);
                    mAnimLeftOut.setStartOffset(88);
                    mainLyt.startAnimation(mAnimLeftOut);
                    Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                            R.anim.title_left_out);
                    mAnimTitleLeftOut.setStartOffset(88);
                    innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                }
            } else {
                MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_video_info),
                        screenWidth);
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public boolean showFileListView() {
            boolean showLyt = true;
            // Here any exception while querying or opening the list also reports false, unlike the
            // image, location and video variants.
            try {
                ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                        myPhone, myActivityInfo.getInvitationId(), 16);
                ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 16);
                if (imgList.size() > 0) {
                    ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                    mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                    mChatImgListDialog.setShowUsr(true);
                    mChatImgListDialog.setShare2OtherUsr(true);
                    mChatImgListDialog.showDialog(imgList.size() - 1, null);

                    if (mainLyt != null && innerTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_file_info),
                            screenWidth);
                    showLyt = false;
                }
            } catch (Exception ex) {
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public boolean showWebListView() {
            boolean showLyt = true;
            try {
                ArrayList<ActivityMsgInfo> mData = ActivityMsgHelper.getActivityMsgByType(mActivity,
                        myPhone, myActivityInfo.getInvitationId(), 17);
                ArrayList<ChatInfo> imgList = getChatInfoListByEventInfoList(mData, 17);
                if (imgList.size() > 0) {
                    ChatImgListDialog mChatImgListDialog = new ChatImgListDialog(mActivity, imgList, maxChatBmpL);
                    mChatImgListDialog.setDismissListener(new SubViewDismissListener());
                    mChatImgListDialog.setShowUsr(true);
                    mChatImgListDialog.setShare2OtherUsr(true);
                    mChatImgListDialog.showDialog(imgList.size() - 1, null);

                    if (mainLyt != null && innerTitleLyt != null) {
                        Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.subview_left_out);
                        mAnimLeftOut.setStartOffset(88);
                        mainLyt.startAnimation(mAnimLeftOut);
                        Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
                                R.anim.title_left_out);
                        mAnimTitleLeftOut.setStartOffset(88);
                        innerTitleLyt.startAnimation(mAnimTitleLeftOut);
                    }
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_event_chat_file_info),
                            screenWidth);
                    showLyt = false;
                }
            } catch (Exception ex) {
                showLyt = false;
            }
            return showLyt;
        }

        @Override
        public void reGetLocalMsg() {
            try {
                // Reloads from local storage only; unlike reresh it keeps the current scroll
                // position.
                msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData, -1);
                msgAdapter.notifyDataSetChanged();
                mPullLyt.refreshPull();
            } catch (Exception e) {}
        }
    }

    private class MyRefreshEmojiList implements UsrEmojiViewAdapter.RefreshEmojiList {
        @Override
        public void refresh() {
            try {
                // Does nothing until the emoji adapter exists; after reloading, the list jumps
                // back to the first row.
                if (myEmojiViewAdapter != null) {
                    usrEmojiData = EmojiUtil.getUsrEmoji(mActivity, myPhone, usrEmojiData);
                    myEmojiViewAdapter.notifyDataSetChanged();
                    usrEmojiListVw.setSelection(0);
                    usrEmojiPullLyt.refreshPull();
                }
            } catch (Exception ex) {}
        }
    }

    private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {
        private TextView nameTxt;
        private String nickName;

        MyRemarkRefresh(TextView nameTxt, String nickName) {
            this.nameTxt = nameTxt;
            this.nickName = nickName;
        }

        @Override
        public void refresh(String remarkName) {
            try {
                // An empty remark falls back to the nickname; a null remark throws and is
                // swallowed, leaving the name text unchanged.
                if (remarkName.isEmpty()) {
                    nameTxt.setText(nickName);
                } else {
                    nameTxt.setText(remarkName);
                }
            } catch (Exception e) {}
        }
    }
}
