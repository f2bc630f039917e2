package com.community.appointment;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.community.chat.ChatDialog;
import com.community.chat.ChatInfoLocalHelper;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.control.MyViewPager;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityMsgDialog {
    private CommunityActivity mActivity;
    private int screenWidth;
    private final int maxChatBmpL;
    private MyActivityInfo myActivityInfo;
    private int chatGroupMemberCount = 0;
    private StudyTimeDialog mStudyTimeDialog;
    private MyViewPager mViewPager;
    private boolean isEventMember = true;
    private TextView voiceDurationTxt,voiceTxt;
    private RecordAudioHelper mRecordAudioHelper = null;
    private int studyDuratuionMin = 0;
    /**
     * volatile makes a write from any thread visible to the next read in these listeners.
     */
    private volatile String nowStr;
    private volatile MyUserInfo myInfo;
    private volatile int voiceDuration;
    private boolean allowChat;
    private String rejectChatReason;


    /**
     * Every branch runs inside one catch-all, so any exception, such as a null myActivityInfo,
     * nowStr or rejectChatReason, ends the click without any visible effect.
     */
    private class MyOnClickListener implements View.OnClickListener {
        Dialog mDialog;

        MyOnClickListener(Dialog d) {
            mDialog = d;
        }

        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_activity_msg_main_lyt_top:
                    case R.id.dialog_activity_msg_member_hide_btn:
                        hideMemberScollLyt();
                        break;
                    case R.id.dialog_activity_msg_title_back:
                        // An event flag of 2 asks for confirmation instead of closing. Any other
                        // flag dismisses at once, and clearing mDialog makes a repeated back tap
                        // do nothing.
                        if (myActivityInfo.getEventFlag() == 2) {
                            showDismissRemindDialog();
                            hideSoftInput();
                        } else {
                            if (mDialog != null) {
                                mDialog.dismiss();
                                mDialog = null;
                            }
                        }
                        break;
                    case R.id.dialog_activity_msg_title_address_txt:
                    case R.id.dialog_activity_msg_title_info:
                        if (myActivityInfo.getEventFlag() == 3
                            || myActivityInfo.getEventFlag() == 4) {
                            // Flags 3 and 4 open the group-detail dialog with the member count and
                            // membership state. Every other flag opens the simpler info dialog.
                            ChatGroupExtraInfoDialog mChatGroupExtraInfoDialog =
                                new ChatGroupExtraInfoDialog(mActivity, myActivityInfo);
                            mChatGroupExtraInfoDialog.setRefreshActivityMsgListener(
                                new MyRefreshActivityMsgListener());
                            mChatGroupExtraInfoDialog.setChatGroupExtraDialogListener(
                                new MyChatGroupExtraDialogListener());
                            mChatGroupExtraInfoDialog.setQuoteListener(new MyQuoteListener());
                            mChatGroupExtraInfoDialog.setEditGroupInfoListener(
                                new MyEditGroupInfoListener());
                            mChatGroupExtraInfoDialog.showDialog(
                                chatGroupMemberCount, isEventMember, myInfo);
                        }
                        else {
                            // An empty nowStr falls back to the current time in the same 14-digit
                            // yyyyMMddHHmmss form: four digits of year, then two each for month,
                            // day, hour, minute and second. A null nowStr throws here and ends the
                            // click in the outer catch.
                            ActivitySimpleInfoDialog mActivitySimpleInfoDialog =
                                new ActivitySimpleInfoDialog(mActivity, myActivityInfo,
                                    (nowStr.isEmpty()
                                        ?new SimpleDateFormat("yyyyMMddHHmmss",
                                        Locale.CHINA).format(new Date())
                                        :nowStr), maxChatBmpL);
                            mActivitySimpleInfoDialog.setRefreshActivityMsgListener(
                                new MyRefreshActivityMsgListener());
                            mActivitySimpleInfoDialog.setQuoteListener(new MyQuoteListener());
                            mActivitySimpleInfoDialog.showDialog();
                        }
                        hideSoftInput();
                        break;
                    case R.id.dialog_activity_msg_title_usr_info:
                    case R.id.dialog_activity_msg_title_icon_lyt:
                        showMemberScollLyt();
                        hideSoftInput();
                        break;
                    case R.id.dialog_activity_msg_title_study_duration_lyt:
                        mStudyTimeDialog = new StudyTimeDialog(mActivity);
                        mStudyTimeDialog.showDialog(studyDuratuionMin);
                        hideSoftInput();
                        break;
                    case R.id.dialog_activity_msg_emoji:
                        new VibratorUtil(mActivity).startVibrator();
                        // The keyboard listener is installed before the panel is shown, so later
                        // keyboard changes move the emoji layout.
                        mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(
                            new MyKeyboardStateObserver());
                        showExtraLyt(1);
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn0:
                        new VibratorUtil(mActivity).startVibrator();
                        if (allowChat) {
                            showExtraFuncDialog();
                        } else if (!rejectChatReason.isEmpty()) {
                            MyToastUtil.showToast(
                                mActivity, rejectChatReason, screenWidth);
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn1:
                        new VibratorUtil(mActivity).startVibrator();
                        // The permission check comes before allowChat. A tap without storage
                        // permission only issues the request, and the album opens on a later tap
                        // once it is granted.
                        if (!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
                            PermissionsUtil.requestStoragePermission(mActivity,
                                7, screenWidth);
                        } else {
                            if (allowChat) {
                                clickAlbumBtn();
                            } else if (!rejectChatReason.isEmpty()) {
                                MyToastUtil.showToast(
                                    mActivity, rejectChatReason, screenWidth);
                            }
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn2:
                        new VibratorUtil(mActivity).startVibrator();
                        // The chat listener is registered before allowChat is checked, so it is
                        // set even when the camera is not opened.
                        mActivity.setActivityChatListener(new MyActivityChatListener());
                        if (allowChat) {
                            intentToCamera();
                        } else if (!rejectChatReason.isEmpty()) {
                            MyToastUtil.showToast(
                                mActivity, rejectChatReason, screenWidth);
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn3:
                        new VibratorUtil(mActivity).startVibrator();
                        if (!PermissionsUtil.ifLocationPermissionGranted(mActivity)) {
                            PermissionsUtil.requestLocationPermission(mActivity,
                                5, screenWidth);
                        } else {
                            if (allowChat) {
                                showLocationDialog();
                            } else if (!rejectChatReason.isEmpty()) {
                                MyToastUtil.showToast(
                                    mActivity, rejectChatReason, screenWidth);
                            }
                        }
                        break;
                    case R.id.dialog_activity_msg_send_extra_btn5:
                        try {
                            new VibratorUtil(mActivity).startVibrator();
                            if (!PermissionsUtil.ifRecordAudioPermissionGranted(mActivity)) {
                                PermissionsUtil.requestRecordAudioPermission(mActivity,
                                    11, screenWidth);
                            } else {
                                if (allowChat) {
                                    // Recording needs both the audio permission and allowChat. The
                                    // listener is set only when the voice panel will actually
                                    // open.
                                    mActivity.getKeyboardStateObserver()
                                        .setKeyboardVisibilityListener(
                                            new MyKeyboardStateObserver());
                                    showExtraLyt(2);
                                } else if (!rejectChatReason.isEmpty()) {
                                    MyToastUtil.showToast(
                                        mActivity, rejectChatReason, screenWidth);
                                }
                            }
                        } catch (Exception e) {}
                        break;
                    case R.id.dialog_activity_msg_delete_emoji_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        deleteEdittingChar();
                        break;
                    case R.id.dialog_activity_msg_hide_emoji_lyt_btn:
                        new VibratorUtil(mActivity).startVibrator();
                        hideExtraContainer();
                        break;
                    case R.id.dialog_activity_msg_emoji_selector_btn0:
                        new VibratorUtil(mActivity).startVibrator();
                        // The page is set before the highlight. onPageSelected also calls
                        // showEmojiBtn, so the same index may be applied twice.
                        mViewPager.setCurrentItem(0);
                        showEmojiBtn(0);
                        break;
                    case R.id.dialog_activity_msg_emoji_selector_btn1:
                        new VibratorUtil(mActivity).startVibrator();
                        mViewPager.setCurrentItem(1);
                        showEmojiBtn(1);
                        break;
                    case R.id.dialog_activity_msg_unread_lyt:
                        showUnreadInfo();
                        break;
                    case R.id.dialog_activity_msg_before_lyt:
                        jumpToBeforeMsg();
                        break;
                    case R.id.dialog_activity_msg_at_someone_delete:
                        new VibratorUtil(mActivity).startVibrator();
                        clearAtInfoLyt();
                        break;
                    case R.id.dialog_activity_msg_big_edit:
                        new VibratorUtil(mActivity).startVibrator();
                        showBigEditDialog(false);
                        break;
                    case R.id.dialog_activity_msg_title_ai:
                        new VibratorUtil(mActivity).startVibrator();
                        // This opens a one-to-one chat with a fixed user built here, not taken
                        // from myInfo.
                        MyUserInfo usrTmp = new MyUserInfo("00000311388", "小搭",
                            "https://icons.example/00000311388_icon_20240313131944.jpg",
                            ".00000311388_icon_20240313131944.jpg");
                        // The passed true is handed to getChatDialog, and the bar colour is set
                        // before showDialog so the dialog opens with that colour already applied.
                        ChatDialog mChatDialog = mActivity.getChatDialog(true);
                        mChatDialog.setOuterNavigationBarColor(0xfff5f5f5);
                        mChatDialog.showDialog(usrTmp);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {}
        }

    }

    /**
     * When playback ends, the wave animation stops and the playing name is cleared. The shown
     * duration is restored from voiceDuration, and the label goes back to "click to play" only for
     * record status 2.
     */
    private class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            try {
                stopWaveAnim();
                mActivity.setPlayingMsgVoiceName("");
                voiceDurationTxt.setText(
                    String.valueOf(voiceDuration));
                if (mRecordAudioHelper.getRecordStatus() == 2) {
                    voiceTxt.setText(mActivity.getString(R.string.click_to_play));
                }
            } catch (Exception e) {}
        }

    }

    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

        @Override
        public void onKeyboardShow(int heightDifference) {
            onMyKeyboardShow(heightDifference);
        }

        @Override
        public void onKeyboardHide(int heightDifference) {
            // A hide report whose height difference is still above a quarter of the screen width
            // is handled as the keyboard showing. With screenWidth 1080 the limit is 270, so a
            // hide reported with 300 keeps the shown layout, and only 270 or less takes the hide
            // path.
            if (heightDifference > (int) (screenWidth * 0.25f)) {
                onMyKeyboardShow(heightDifference);
            } else {
                onMyKeyboardHide(heightDifference);
            }
        }

    }

    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
        EditText mEditText;
        int maxEnterCount;
        MyOnEditorActionListener(EditText e, int maxEnterCount) {
            mEditText = e;
            this.maxEnterCount = maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true swallows the Enter key, so a line break is blocked only once the text
            // already holds maxEnterCount or more of them. With maxEnterCount 5 and five breaks
            // typed, the sixth Enter is dropped, while a fifth is still let through to the field.
            String comment = mEditText.getText().toString();
            // IME action buttons deliver no key event
            return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && StringUtil.containEnterCount(comment) >= maxEnterCount;
        }

    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
            try {
                // The position is read back from the pager instead of using the callback argument,
                // so the highlight follows the pager's current item.
                int pos = mViewPager.getCurrentItem();
                showEmojiBtn(pos);
            } catch (Exception e) {}
        }

    }

    private class MyQuoteListener implements QuoteListener {

        @Override
        public void showQuoteDialog(ActivityMsgInfo info, String activityKey) {
            showMsgQuoteDialog(false, info, activityKey);
        }

        @Override
        public void sendQuoteMsg(String msg, ActivityMsgInfo info) {
            sendQuoteWords(msg, info);
        }
    }

    private class MyChatGroupExtraDialogListener implements ChatGroupExtraInfoDialog.ChatGroupExtraDialogListener {

        @Override
        // click quit group
        public void quitGroup(String eventId) {
            try {
                // The flag is set before anything closes, so code that checks it sees the user as
                // no longer a member.
                showNotMemberDialog = true;
                // The dismiss runs 100 ms later on the handler, so the local quit and the data
                // refresh below complete before the dialog closes.
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                }, 100);
                ChatInfoLocalHelper.quitGroup(mActivity, myPhone, eventId);
                mActivity.refreshData4(false, false);
            } catch (Exception e) {}
        }
    }

    private class MyEditGroupInfoListener implements EditGroupInfoDialog.EditGroupInfoListener{

        @Override
        public void editGroupInfo(String groupName, String groupDesc) {
            try {
                groupNameTxt.setText(groupName);
            } catch (Exception e) {}
        }

        @Override
        public void editNeedAgreement(boolean newNeedAgreement) {}

    }

}
