/*
 * Fetches updated chat-user data on a background thread and tells a registered listener once the
 * server reports success. getInfo joins the chat list's phone numbers and requests type 3, passing
 * the returned user list to MyImageInfoHelper; getAssistInfo requests type 2 and passes the
 * returned assist object to FirstEnterHelper. Both worker paths post MSG_GET_INFO_SUCCESSFULLY to
 * MyHandler, whose handleMy calls the listener's refresh. If no listener is set when that message
 * arrives, the success has no further effect.
 */
package com.community.other;

import android.os.Handler;
import android.os.Message;

import com.community.chat.ChatUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 刷新互相关注信息
 */
public class RefreshMutualFollowInfo {

    /**
     * Sent by both fetch paths, so the listener's refresh cannot tell a chat-list result from an
     * assist result.
     */
    private final int MSG_GET_INFO_SUCCESSFULLY = 1;

    /**
     * handleMy shows msg.obj, cast to String, as a toast for this code.
     */
    private final int MSG_TOAST = 2;

    private CommunityActivity mActivity;

    private MyHandler myHandler;

    // 当前用户手机号
    private String myPhone = "";

    /**
     * The phone is read once here, so later changes to mActivity.mUserPhone do not reach the
     * request URLs.
     */
    public RefreshMutualFollowInfo(CommunityActivity a) {
        mActivity = a;
        myPhone = mActivity.mUserPhone;
        // A no-argument Handler binds to the constructing thread's Looper, so that thread decides
        // where the listener's refresh runs.
        myHandler = new MyHandler(this);
    }

    /**
     * 获取最新的聊天列表信息
     */
    public void getInfo(CopyOnWriteArrayList<ChatUserInfo> mChatList) {
        // With no network or an empty chat list, no thread is started and no success message is
        // ever sent.
        if (!MyNetWorkUtil.isNetworkAvailable(mActivity) || mChatList.isEmpty())
            return;
        // 拼接聊天用户手机号列表，以"_"分隔
        String usrListString = "";
        for (ChatUserInfo c : mChatList) {
            String usrPhone = c.getPhone();
            // Only 11-character phones are joined; entries a and b give "a_b". If none qualify,
            // the request still goes out with an empty target.
            if (usrPhone.length() == 11) {
                usrListString += (usrListString.isEmpty() ? usrPhone : "_"
                        + usrPhone);
            }
        }
        // 获取最新信息
        new Thread(new GetInfoRunnable(this, usrListString)).start();
    }

    /**
     * Holds the instance only weakly, so a running request does not keep it reachable.
     */
    private static class GetInfoRunnable implements Runnable {

        String list;

        private WeakReference<RefreshMutualFollowInfo> reference;

        GetInfoRunnable(RefreshMutualFollowInfo r, String list) {
            reference = new WeakReference<>(r);
            this.list = list;
        }

        @Override
        public void run() {
            reference.get().runGetInfo(list);
        }

    }

    /**
     * Runs on the worker thread. It builds the type 3 URL from myPhone, a key from
     * createSecurityKey and the joined list, then reads the AES response through GetDataFromServer
     * and expects chatList.status and chatList.usrList. Any network, parse or cast error ends the
     * method without a message.
     */
    private void runGetInfo(String list) {
        try {
            new ArrayList<>();
            String strUrl = "https://memory-server.example/memory/chat_list?phone="
                    + myPhone + "&security="
                    + MyAppSecurityUtil.createSecurityKey(myPhone)
                    + "&type=3&target=" + list;
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJO = (JSONObject) new JSONObject(result).get("chatList");
            String mStatus = mJO.getString("status");
            if ("3700".equals(mStatus)) {
                JSONArray jsonArray = (JSONArray) mJO.get("usrList");
                // An empty usrList skips the store but still counts as success below.
                if (jsonArray.length() > 0) {
                    MyImageInfoHelper.setChatUsrFlag(mActivity, myPhone,
                            jsonArray);
                }
                myHandler.sendEmptyMessage(MSG_GET_INFO_SUCCESSFULLY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the handler's thread, reached only through handleMy.
     */
    private void doSthAfterGetInfo() {

        if (mRefreshMutualFollowInfoListener != null) {
            mRefreshMutualFollowInfoListener.refresh();
        }


    }

    /**
     * 获取最新的助手信息
     */
    public void getAssistInfo() {
        new Thread(new GetAssistInfoRunnable(this)).start();
    }

    private static class GetAssistInfoRunnable implements Runnable {

        private WeakReference<RefreshMutualFollowInfo> reference;

        GetAssistInfoRunnable(RefreshMutualFollowInfo r) {
            reference = new WeakReference<>(r);
        }

        @Override
        public void run() {
            reference.get().runGetAssistInfo();
        }

    }

    /**
     * Same flow as runGetInfo with type 2 and no target. On status "3700" the chatList.assist
     * object is stored before success is posted.
     */
    private void runGetAssistInfo() {
        try {
            String strUrl = "https://memory-server.example/memory/chat_list?phone="
                    + myPhone + "&security="
                    + MyAppSecurityUtil.createSecurityKey(myPhone) + "&type=2";
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            JSONObject mJO = (JSONObject) new JSONObject(result).get("chatList");
            String mStatus = mJO.getString("status");
            if ("3700".equals(mStatus)) {
                FirstEnterHelper.setAssistInfo(mActivity,
                        (JSONObject) mJO.get("assist"));
                myHandler.sendEmptyMessage(MSG_GET_INFO_SUCCESSFULLY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static with a weak reference, so messages arriving after the instance is collected are
     * ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<RefreshMutualFollowInfo> reference;

        MyHandler(RefreshMutualFollowInfo r) {
            reference = new WeakReference<>(r);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                RefreshMutualFollowInfo r = reference.get();
                if (r != null) {
                    r.handleMy(msg);
                }
            } catch (Exception e) {
            }
        }

    }

    private void handleMy(Message msg) {

        switch (msg.what) {

            case MSG_GET_INFO_SUCCESSFULLY: {
                doSthAfterGetInfo();
                break;
            }

            case MSG_TOAST: {
                MyToastUtil.showToast(mActivity, (String) msg.obj,
                        mActivity.screenWidth);
                break;
            }

            default:
                break;

        }

    }

    private RefreshMutualFollowInfoListener mRefreshMutualFollowInfoListener;

    public interface RefreshMutualFollowInfoListener {
        void refresh();
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    public void setRefreshMutualFollowInfoListener(RefreshMutualFollowInfoListener l) {
        mRefreshMutualFollowInfoListener = l;
    }


}
