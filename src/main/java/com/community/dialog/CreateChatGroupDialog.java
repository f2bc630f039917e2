/*
 * Creates a chat group for the activity's user by calling a server on a background thread, then
 * reports the outcome back on the thread that built the handler. createGroup starts a thread
 * running CreateGroupRunnable, which calls runCreateGroup. That method builds the request URL,
 * parses the JSON reply and posts a message to MyHandler. MyHandler forwards each message to
 * hanleMy, which shows a toast, controls the progress dialog or asks the activity to refresh its
 * group chat list. The runnable and the handler both reach the dialog only through weak
 * references.
 */
package com.community.dialog;

import android.os.Handler;
import android.os.Message;

import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Screen and user values are copied from the activity once, in the constructor, and are not
 * re-read later.
 */
public class CreateChatGroupDialog {
    private CommunityActivity mActivity;

    private int screenWidth;
    private int titleMarginTop;
    private int titleH;
    private int navigationBarH;

    private String myPhone;

    /**
     * hanleMy switches on these codes; any other value matches no case and does nothing.
     */
    private final int MSG_TOAST = 1;
    private final int MSG_SHOW_PROGRESS = 2;
    private final int MSG_CLOSE_PROGRESS = 3;
    private final int MSG_CREATE_SUCCESSFULLY = 4;
    private MyHandler myHandler;
    private MyProgressDialog mMyProgressDialog;

    /**
     * Static, holding only a weak reference, so a queued message does not keep the dialog alive;
     * once it is collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<CreateChatGroupDialog> reference;

        public MyHandler(CreateChatGroupDialog createChatGroupDialog) {
            reference = new WeakReference<>(createChatGroupDialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Exceptions thrown while handling a message are swallowed here.
            try {
                final CreateChatGroupDialog createChatGroupDialog = reference.get();
                if (createChatGroupDialog != null) {
                    createChatGroupDialog.hanleMy(msg);
                }
            } catch (Exception e) {

            }
        }
    }

    private void hanleMy(Message msg) {
        switch (msg.what) {
            case MSG_TOAST:
                MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                break;
            case MSG_SHOW_PROGRESS:
                mMyProgressDialog.showProgress(10000);
                break;
            case MSG_CLOSE_PROGRESS:
                mMyProgressDialog.closeProgressWithMinInterval();
                break;
            case MSG_CREATE_SUCCESSFULLY:
                mActivity.refreshGroupChatList(true);
                break;
        }
    }

    public CreateChatGroupDialog(CommunityActivity activity) {
        mActivity = activity;

        screenWidth = mActivity.screenWidth;
        titleMarginTop = mActivity.titleMarginTop;
        titleH = mActivity.titleH;
        navigationBarH = mActivity.navigationBarH;

        myPhone = mActivity.mUserPhone;

        mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);

        myHandler = new MyHandler(this);
    }

    public void showDialog() {

    }

    /**
     * Returns at once; each call starts a new thread and sends its own request, with no guard
     * against duplicates.
     */
    public void createGroup(String groupName, String groupDesc) {
        Thread runnable = new Thread(new CreateGroupRunnable(this, groupName, groupDesc));
        runnable.start();
    }

    private void runCreateGroup(String groupName, String groupDesc) {
        try {
            // Name and description are UTF-8 URL-encoded, so a name "a b" is sent as "a+b"; the
            // phone is appended as given.
            String strUrl = "https://app.example/memory/create_group?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
                    + "&flag=" + 2 + "&name=" + URLEncoder.encode(groupName, "UTF-8") + "&desc=" + URLEncoder.encode(groupDesc, "UTF-8");
            String returnJson = GetDataFromServer.getAesStringFromServer(strUrl);

            // Any network, parse or cast failure jumps to the catch, which sends a toast message.
            JSONObject jsonObject = new JSONObject(returnJson);
            // If "createGroup" is missing or is not an object, the exception goes to the catch
            // below.
            JSONObject jsonObject1 = (JSONObject) jsonObject.get("createGroup");
            String status = jsonObject1.getString("status");

            // "4300" marks a successfully created group
            if ("4300".equals(status)) {
                myHandler.sendEmptyMessage(MSG_CREATE_SUCCESSFULLY);
            }
        } catch (Exception e) {
            // obtainMessage binds the message to myHandler, so sendToTarget delivers it to hanleMy
            // on the handler's thread.
            myHandler.obtainMessage(MSG_TOAST, "创建群聊失败").sendToTarget();
        }
    }

    private static class CreateGroupRunnable implements Runnable {
        private WeakReference<CreateChatGroupDialog> reference;
        private String groupName, groupDesc;

        private CreateGroupRunnable(CreateChatGroupDialog createChatGroupDialog, String groupName, String groupDesc) {
            reference = new WeakReference<>(createChatGroupDialog);
            this.groupName = groupName;
            this.groupDesc = groupDesc;
        }

        @Override
        public void run() {
            // If the dialog was already collected when the thread runs, no request is sent.
            final CreateChatGroupDialog createChatGroupDialog = reference.get();
            if (createChatGroupDialog != null) {
                createChatGroupDialog.runCreateGroup(groupName, groupDesc);
            }
        }
    }
}
