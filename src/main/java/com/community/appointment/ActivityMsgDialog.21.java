package com.community.appointment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.chat.ProcessImgDialog;
import com.community.chat.UsrEmojiInfo;
import com.community.dialog.UsrInfoDialog;
import com.community.other.MD5Utils;
import com.community.other.MyImageInfoHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgDialog {

    private ViewGroup.MarginLayoutParams sendExtraContainerParams;
    private RelativeLayout sendExtraContainer;
    private ViewGroup.MarginLayoutParams blockVwParams;

    private Dialog mDialog, editLytDialog;
    private EditText mEditMsgText;
    private ImageView bigEditImg;
    private PullRefreshLinearLayout mPullLyt;
    private CommunityActivity mActivity;
    private File mFilePhoto;
    private int sendExtraContainerH, screenWidth;
    private MyHandler myHandler;
    private MyActivityInfo myActivityInfo;
    private String myPhone;

    /**
     * This holds the last positive measured height of mPullLyt and stays 0 until a layout has
     * produced one.
     */
    private int listvwH = 0;

    public interface ActivityChatListener {
        void showProcessImgDialog(Intent data, int flag);

        ProcessImgDialog showProcessMutiImgDialog(ArrayList<String> selectedPathList, int flag,
                ConcurrentHashMap<String, Long> selectedImgpathIdMap);
    }

    /**
     * This is static and holds the dialog only weakly, so the worker thread does not keep the
     * dialog reachable.
     */
    private static class CheckFileExitsRunnable implements Runnable {

        private Uri uri;
        private String fileName;
        private String fileMd5;
        private String fileType;
        private WeakReference<ActivityMsgDialog> reference;

        private CheckFileExitsRunnable(Uri uri, String fileName, String fileMd5, String fileType, ActivityMsgDialog d) {
            this.uri = uri;
            this.fileName = fileName;
            this.fileMd5 = fileMd5;
            this.fileType = fileType;
            reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            reference.get().checkFileExits(uri, fileName, fileMd5, fileType);
        }
    }

    private static class GetMyIconRunnable implements Runnable {

        private WeakReference<ActivityMsgDialog> reference;

        public GetMyIconRunnable(ActivityMsgDialog mActivityMsgDialog) {
            reference = new WeakReference<>(mActivityMsgDialog);
        }

        @Override
        public void run() {
            reference.get().runGetMyIcon();
        }
    }

    private class IconListener implements View.OnClickListener {

        private JSONObject jo;

        private ImageButton filterIcon;
        private ImageView smallImgVw;

        private TextView nameTxt;

        IconListener(JSONObject jo, ImageView smallImgVw, ImageButton filterIcon, TextView nameTxt) {
            this.jo = jo;
            this.smallImgVw = smallImgVw;
            this.filterIcon = filterIcon;
            this.nameTxt = nameTxt;
        }

        @Override
        public void onClick(View v) {
            try {
                String phone = jo.getString("phone");
                // The value is discarded, but getString throws when "nickname" is absent. That
                // ends the click through the empty catch, as any other missing key above or below
                // does.
                jo.getString("nickname");
                String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
                String iconUrl = jo.getString("iconUrl");
                String iconName = jo.getString("iconName");
                String province = jo.getString("province");
                String city = jo.getString("city");
                // A null drawable sends the first click into loading the icon. Only a click after
                // the icon is set opens the user info dialog.
                if (this.filterIcon.getDrawable() == null) {
                    // icon not loaded yet: load it first
                    IconHandler handler = new IconHandler(this.smallImgVw, this.filterIcon, ActivityMsgDialog.this);
                    // A new thread is started per click on an unloaded icon. Repeated clicks
                    // before it finishes start more loads.
                    new Thread(new UsrIconRunnable(handler, iconName, iconUrl, ActivityMsgDialog.this)).start();
                } else {
                    // The user's local remark is passed along with the phone, and 1 and 0 are
                    // passed unchanged as given.
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, phone, 1, remark, 0);
                    mUsrInfoDialog.setProvinceAndCity(province, city);
                    // The listener keeps the same JSON object and name view, so entering the home
                    // page uses the data of the clicked row.
                    mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(jo, nameTxt));
                    mUsrInfoDialog.setShowChatBtn();
                    mUsrInfoDialog.showDialog();
                }
            } catch (Exception e) {
            }
        }
    }

    private static class UsrIconRunnable implements Runnable {

        private IconHandler mHandler;

        private String iconUrl;
        private String iconName;

        private WeakReference<ActivityMsgDialog> reference;

        UsrIconRunnable(IconHandler mHandler, String iconName, String iconUrl, ActivityMsgDialog d) {
            this.mHandler = mHandler;
            this.iconName = iconName;
            this.iconUrl = iconUrl;
            reference = new WeakReference<>(d);
        }

        @Override
        public void run() {
            reference.get().runUserIcon(mHandler, iconName, iconUrl);
        }
    }

    /**
     * Messages arrive on this handler's thread. Once the dialog has been collected, they are
     * dropped.
     */
    private static class IconHandler extends Handler {

        private WeakReference<ActivityMsgDialog> reference;

        ImageView smallImgVw;
        ImageButton mImgVwIcon;

        IconHandler(ImageView smallImgVw, ImageButton mImgVwIcon, ActivityMsgDialog a) {
            this.smallImgVw = smallImgVw;
            this.mImgVwIcon = mImgVwIcon;
            reference = new WeakReference<>(a);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActivityMsgDialog dialog = reference.get();
            // This null check lets icon results that arrive after the dialog is gone be ignored.
            if (dialog != null) {
                dialog.handleIcon(smallImgVw, mImgVwIcon, msg);
            }
        }
    }

    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {

        private JSONObject jo;
        private TextView nameTxt;

        MyEnterHomePageDialogListener(JSONObject jo, TextView nameTxt) {
            this.jo = jo;
            this.nameTxt = nameTxt;
        }

        @Override
        public void enter() {
            ActivityMsgDialog.this.enterHomePage(jo, nameTxt);
        }
    }

    private class ClickRelativeEmojiListener implements View.OnClickListener {

        UsrEmojiInfo usrEmojiInfo;

        ClickRelativeEmojiListener(UsrEmojiInfo mUsrEmojiInfo) {
            this.usrEmojiInfo = mUsrEmojiInfo;
        }

        @Override
        public void onClick(View v) {
            try {
                //1、震动
                new VibratorUtil(ActivityMsgDialog.this.mActivity).startVibrator();
                //2、隐藏relative表情布局
                hideRelativeEmojiLytImmediately();
                //3、删除eidttext中hint提示字符
                mEditMsgText.setText("");
                // The emoji is applied only after the input has been cleared. Any exception in the
                // steps above skips it.
                clickEmoji(usrEmojiInfo);
            } catch (Exception e) {
            }
        }
    }

    private class ConfirmSendFileListener implements View.OnClickListener {

        Dialog mConfirmDialog;
        Uri uri;
        String fileName;
        String fileType;

        ConfirmSendFileListener(Dialog mConfirmDialog, Uri uri, String fileName, String fileType) {
            this.mConfirmDialog = mConfirmDialog;
            this.uri = uri;
            this.fileName = fileName;
            this.fileType = fileType;
        }

        @Override
        public void onClick(View v) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                long fileSize = MyFileUtil.getFileSizeMbFromUri(mActivity, uri);
                // The size is read before the existence check, so both run even when the file is
                // missing. Any exception ends the click silently.
                if (!MyFileUtil.doesFileExist(mActivity, uri)) {
                    MyToastUtil.showToast(mActivity, "\u6587\u4ef6\u4e0d\u5b58\u5728", screenWidth);
                } else if (fileSize > 52428800L) {
                    // 50MB limit
                    MyToastUtil.showToast(mActivity, "\u4ec5\u652f\u6301\u53d1\u900150MB\u4ee5\u4e0b\u6587\u4ef6", screenWidth);
                } else if (fileName.length() > 99) {
                    MyToastUtil.showToast(mActivity, "\u6587\u4ef6\u540d\u8fc7\u957f", screenWidth);
                } else {
                    String md5String = MD5Utils.calculateMD5(mActivity, uri);
                    // A hex MD5 digest is 32 characters. Any other length is treated as a failed
                    // hash and nothing is sent.
                    if (md5String.length() == 32) {
                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            // The check runs off the UI thread. The confirm dialog closes only
                            // after the thread starts, so on a network failure it stays open and
                            // the user can retry.
                            new Thread(new CheckFileExitsRunnable(uri, fileName, md5String, fileType, ActivityMsgDialog.this)).start();
                            if (mConfirmDialog != null) {
                                mConfirmDialog.dismiss();
                                // This is nulled after dismissing so a repeated click does not
                                // dismiss it again.
                                mConfirmDialog = null;
                            }
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                        }
                    } else {
                        MyToastUtil.showToast(mActivity, "\u6587\u4ef6\u5f02\u5e38", screenWidth);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private class DownExtraContainerAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private int maxValue;

        DownExtraContainerAnimatorUpdateListener(int maxValue) {
            this.maxValue = maxValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try {
                // slides the extra container down; hides it when the animation reaches its end
                int num = (Integer) animation.getAnimatedValue();
                // On the last frame the container is made invisible before its final margin is
                // applied, so it never shows in the fully lowered spot.
                if (num == maxValue) {
                    sendExtraContainer.setVisibility(View.INVISIBLE);
                }
                // Integer math gives a margin from 0 at the start down to -sendExtraContainerH at
                // the end. For example, with a height of 600 and maxValue 100, num 50 gives -300
                // and num 100 gives -600, which puts the container fully below its parent.
                // Multiplying before dividing keeps precision, and maxValue must not be zero.
                sendExtraContainerParams.bottomMargin = -sendExtraContainerH * num / maxValue;
                sendExtraContainer.setLayoutParams(sendExtraContainerParams);
                // The end-of-animation work runs once, on the frame where num reaches maxValue
                // exactly.
                if (num == maxValue) {
                    if (blockVwParams.height == 0) {
                        // The height is read in a posted task, after the margin change has been
                        // laid out. A height of 0 keeps the previous listvwH rather than
                        // overwriting it.
                        mPullLyt.post(() -> {
                            int h = mPullLyt.getHeight();
                            if (h > 0) {
                                listvwH = h;
                            }
                            setListviewFixed();
                        });
                    }
                    // Voice layout state is cleared only after the container has finished sliding
                    // out.
                    clearVoiceLyt();
                }
            } catch (Exception e) {
            }
        }
    }

    private static class DownExtraContainerTimerTask extends TimerTask {

        private WeakReference<ActivityMsgDialog> reference;

        DownExtraContainerTimerTask(ActivityMsgDialog a) {
            reference = new WeakReference<>(a);
        }

        @Override
        public void run() {
            // The task does nothing if the dialog has already been collected.
            ActivityMsgDialog d = reference.get();
            if (d != null) {
                d.runDownExtraContainer();
            }
        }
    }

    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String content = mEditMsgText.getEditableText().toString();
                checkEmojiNote(content.trim());
                // The untrimmed text is saved as the draft for this invitation and phone on every
                // change. Only the emoji check sees the trimmed text.
                ActivityInfoHelper.putEdittingMsg(ActivityMsgDialog.this.mActivity, myActivityInfo.getInvitationId(), content, ActivityMsgDialog.this.myPhone);
                // A block view height of 0 is the only case that triggers re-fixing the list
                // height.
                if (blockVwParams.height == 0) {
                    mPullLyt.post(() -> {
                        // This is checked inside the posted task because the container may still
                        // be sliding when the text changes. The list is fixed only once the margin
                        // equals the end value set by the slide-down animation.
                        if (sendExtraContainerParams.bottomMargin == -sendExtraContainerH) {
                            int h = mPullLyt.getHeight();
                            if (h > 0) {
                                listvwH = h;
                            }
                            setListviewFixed();
                        }
                    });
                }
                // This is posted so getLineCount reflects the new text after layout. More than two
                // lines shows bigEditImg, and two or fewer hides it.
                myHandler.post(() -> {
                    try {
                        if (mEditMsgText.getLineCount() > 2) {
                            bigEditImg.setVisibility(View.VISIBLE);
                        } else {
                            bigEditImg.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                    }
                });
            } catch (Exception e) {
            }
        }

    }

    private static class FreshAndGetMsgRunnable implements Runnable {

        private int minDuration = 0;
        private WeakReference<ActivityMsgDialog> reference;
        private boolean scrollToEnd;
        private int msgIdStart;
        private boolean reGetAllChatUsrInfo;
        private JSONArray memberList;

        FreshAndGetMsgRunnable(int minDuration, ActivityMsgDialog d, boolean scrollToEnd, int msgIdStart,
                boolean reGetAllChatUsrInfo, JSONArray memberList) {
            this.minDuration = minDuration;
            reference = new WeakReference<>(d);
            this.scrollToEnd = scrollToEnd;
            this.msgIdStart = msgIdStart;
            this.reGetAllChatUsrInfo = reGetAllChatUsrInfo;
            this.memberList = memberList;
        }

        @Override
        public void run() {
            reference.get().runFreshAndGetMsg(minDuration, scrollToEnd, msgIdStart, reGetAllChatUsrInfo, memberList);
        }
    }

    private static class GerUsrEmojiRunnable implements Runnable {

        private WeakReference<ActivityMsgDialog> reference;
        int minDuration;

        GerUsrEmojiRunnable(ActivityMsgDialog d, int minDuration) {
            reference = new WeakReference<>(d);
            this.minDuration = minDuration;
        }

        @Override
        public void run() {
            reference.get().runGetUsrEmoji(minDuration);
        }
    }

    private static class GetAllChatUsrInfoRunnable implements Runnable {

        private WeakReference<ActivityMsgDialog> reference;

        GetAllChatUsrInfoRunnable(ActivityMsgDialog dialog) {
            reference = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            reference.get().runGetAllMsgUsrInfo();
        }
    }

    private static class GetMsgRunnable implements Runnable {

        private int minDuration = 0;
        private boolean ifRefreshMember;
        private WeakReference<ActivityMsgDialog> reference;
        private boolean scrollToEnd;
        private int msgIdStart;
        private boolean reGetAllChatUsrInfo;
        private int withChatUsr;

        GetMsgRunnable(int minDuration, boolean ifRefreshMember, ActivityMsgDialog d, boolean scrollToEnd,
                int msgIdStart, boolean reGetAllChatUsrInfo, int withChatUsr) {
            this.minDuration = minDuration;
            this.ifRefreshMember = ifRefreshMember;
            reference = new WeakReference<>(d);
            this.scrollToEnd = scrollToEnd;
            this.msgIdStart = msgIdStart;
            this.reGetAllChatUsrInfo = reGetAllChatUsrInfo;
            this.withChatUsr = withChatUsr;
        }

        @Override
        public void run() {
            reference.get().runGetMsg(minDuration, ifRefreshMember, scrollToEnd, msgIdStart, reGetAllChatUsrInfo, withChatUsr);
        }
    }

    class MyActivityChatListener implements ActivityChatListener {

        @Override
        public void showProcessImgDialog(Intent data, int flag) {
            try {
                // Only flag 8 with an existing photo file opens the processing dialog. Every other
                // call does nothing.
                if (flag == 8 && mFilePhoto != null) {
                    ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
                    mProcessImgDialog.setDismissListener(new SubViewDismissListener());
                    mProcessImgDialog.setProcessImgListener(new MyProcessImgListener());
                    mProcessImgDialog.setFilePhoto(mFilePhoto);
                    mProcessImgDialog.showDialog(data, flag, false);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public ProcessImgDialog showProcessMutiImgDialog(ArrayList<String> selectedPathList, int flag, ConcurrentHashMap<String, Long> selectedImgpathIdMap) {
            ProcessImgDialog mProcessImgDialog = null;
            // Only flag 7 builds a dialog. Callers get null for any other flag, or when
            // construction throws.
            if (flag == 7) {
                try {
                    mProcessImgDialog = new ProcessImgDialog(mActivity);
                    mProcessImgDialog.setImgPathList(selectedPathList);
                    mProcessImgDialog.setSelectedPathIdMap(selectedImgpathIdMap);
                    mProcessImgDialog.setSimpleImgMode(false);
                    mProcessImgDialog.setDismissListener(new SubViewDismissListener());
                    mProcessImgDialog.setProcessImgListener(new MyProcessImgListener());
                    mProcessImgDialog.showDialog(null, flag, true);
                } catch (Exception ignored) {
                }
            }
            return mProcessImgDialog;
        }
    }

    private class DeleteEmojiLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // A long press clears the whole input. Returning true consumes the event, so no click
            // follows it.
            mEditMsgText.setText("");
            return true;
        }
    }

    private class GetAIReplyClickListener implements View.OnClickListener {

        String content;

        GetAIReplyClickListener(String content) {
            this.content = content;
        }

        @Override
        public void onClick(View v) {
            new VibratorUtil(ActivityMsgDialog.this.mActivity).startVibrator();
            // The keyboard is hidden first, and the request starts 300 ms later, after it has had
            // time to close. Without a visible keyboard the request starts at once.
            if (SoftInputUtil.isSoftShowing(ActivityMsgDialog.this.mActivity)) {
                InputMethodManager imm = (InputMethodManager) ActivityMsgDialog.this.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This needs editLytDialog to have a window. A failure here throws out of onClick,
                // since there is no catch.
                imm.hideSoftInputFromWindow(ActivityMsgDialog.this.editLytDialog.getWindow().getDecorView().getWindowToken(), 0);
                ActivityMsgDialog.this.myHandler.postDelayed(() -> new Thread(new GetAiReplyRunnable(ActivityMsgDialog.this, content)).start(), 300);
            } else {
                new Thread(new GetAiReplyRunnable(ActivityMsgDialog.this, content)).start();
            }
        }
    }

    private class ManagerUserListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                showApplyUsrs();
            } catch (Exception ignored) {
            }
        }
    }

    private static class GetAiReplyRunnable implements Runnable {

        private WeakReference<ActivityMsgDialog> reference;

        private String content;

        GetAiReplyRunnable(ActivityMsgDialog d, String content) {
            reference = new WeakReference<>(d);
            this.content = content;
        }

        @Override
        public void run() {
            reference.get().runAiReply(this.content);
        }
    }

    private class DismissDialogListener implements View.OnClickListener {

        private Dialog hintDialog;

        DismissDialogListener(Dialog hintDialog) {
            this.hintDialog = hintDialog;
        }

        @Override
        public void onClick(View v) {
            // This closes the hint dialog and the main dialog together. Both fields are nulled so
            // a second click is a no-op.
            try {
                if (hintDialog != null) {
                    hintDialog.dismiss();
                    hintDialog = null;
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            } catch (Exception e) {
            }
        }
    }

}
