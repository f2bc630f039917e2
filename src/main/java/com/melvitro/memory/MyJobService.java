/*
 * Runs a scheduled background check that turns pending push items from the server into
 * notifications. onStartJob keeps the job parameters, builds a handler on the main thread and
 * starts a worker thread; checkMsg on that worker fetches the logged-in user's message list and
 * posts each push item to the handler, where pushNotification decides per type whether to notify,
 * asking the CommunityActivity when one is registered. myPhone is written on the worker and read
 * in handleMy, and jobFinished is posted to the same handler after the items, so it runs once they
 * are handled.
 */
package com.melvitro.memory;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyToastUtil;
import com.my.other.NotificationManagerUtils;
import com.my.other.VibratorUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJobService extends JobService {
    /**
     * Message.what codes that handleMy switches on; only MSG_HANDLE_PUSH_INFO is sent from this
     * class.
     */
    private final int MSG_TOAST = 1;
    private final int MSG_HANDLE_PUSH_INFO = 4;
    private MyHandler myHandler;
    private MyApplication myApplication;
    private JobParameters jobParams;
    /**
     * Empty until checkMsg reads the login phone; handleMy drops push items while it is empty, and
     * every type but 1 passes it to the notifier.
     */
    String myPhone = "";
    @Override
    public boolean onStartJob(JobParameters params) {
        try{
            // Kept for the jobFinished call that checkMsg posts at the end, which needs these same
            // parameters.
            jobParams = params;
            myApplication = (MyApplication)getApplicationContext();
            // Created on the main thread, where onStartJob runs, so every message it gets is
            // handled there; the worker thread only posts to it.
            myHandler = new MyHandler(this);
            new Thread(new MyJobService.CheckMsgRunnable(this)).start();
        }catch(Exception e) {
            // No worker was started, so no work goes on.
            return false;
        }
        // true tells the scheduler the work goes on after this method returns; checkMsg ends it.
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks for no reschedule when the system stops the job early; the worker thread is
        // not interrupted by this.
        return false;
    }

    private static class CheckMsgRunnable implements Runnable {
        WeakReference<MyJobService> reference;

        public CheckMsgRunnable(MyJobService myService){
            reference = new WeakReference<MyJobService>(myService);
        }
        public void run() {
            reference.get().checkMsg();
        }
    }

    /**
     * Static with a weak reference, so queued messages do not pin the service, and any that arrive
     * after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyJobService> reference;
        MyHandler(MyJobService s) {
            reference = new WeakReference(s);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyJobService s = reference.get();
            if (s != null) {
                s.handleMy(msg);
            }
        }
    }

    private void handleMy(Message msg) {
        try{
            switch (msg.what) {
                case MSG_TOAST: {
                    // Uses the registered CommunityActivity for the screen width; with none
                    // registered the call throws and the catch drops the toast.
                    MyToastUtil.showToast(myApplication, String.valueOf(msg.obj),myApplication.getCommunityActivity().screenWidth);
                }
                    break;
                case MSG_HANDLE_PUSH_INFO:
                    // myPhone was written on the worker before the message was posted, and the
                    // queue orders that write before this read.
                    if(!myPhone.isEmpty()) {
                        pushNotification((JSONObject)msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }catch(Exception e) {

        }
    }

    /**
     * Handles types 1, 2, 3, 4 to 6 and 8. Any other type does nothing, and a missing key ends
     * this item through the catch. With no CommunityActivity (the app shows no screen) every
     * type notifies.
     */
    private void pushNotification(JSONObject pushInfoObj) {
        try{
            CommunityActivity activity = myApplication.getCommunityActivity();
            int type = pushInfoObj.getInt("type");
            switch(type) {
                case 1:{
                    // Chat push: the sender's phone from objPhone, not myPhone, goes to the
                    // notifier, and the activity is asked per sender before notifying.
                    String objPhone = pushInfoObj.getString("objPhone");
                    String nickName = pushInfoObj.getString("nickname");
                    String iconUrl = pushInfoObj.getString("iconUrl");
                    String iconName = pushInfoObj.getString("iconName");
                    String title = pushInfoObj.getString("title");
                    String content = pushInfoObj.getString("content");
                    Bundle bundle = new Bundle();
                    bundle.putInt("action",type);
                    bundle.putString("objPhone",objPhone);
                    bundle.putString("nickname",nickName);
                    bundle.putString("iconUrl",iconUrl);
                    bundle.putString("iconName",iconName);
                    if(activity == null || activity.checkIfPushChatNotification(objPhone)) {
                        NotificationManagerUtils.startNotificationManager(myApplication, null, title, content,
                                R.drawable.icon_small, objPhone, type, bundle);
                    }
                }
                break;
                case 2:{
                    if(activity == null || activity.checkIfPushActivityNotification()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action",type);
                        NotificationManagerUtils.startNotificationManager(myApplication, null, "收到了新的活动消息", "",
                                R.drawable.icon_small, myPhone, type, bundle);
                    }
                }
                break;
                case 3:{
                    // The only type that notifies without asking the activity, even while one is
                    // registered.
                    Bundle bundle = new Bundle();
                    bundle.putInt("action",type);
                    NotificationManagerUtils.startNotificationManager(myApplication, null, "有人申请加入活动", "",
                            R.drawable.icon_small, myPhone, type, bundle);
                }
                break;
                case 4:
                case 5:
                case 6:{
                    // The only branch with a fallback: when the activity declines, VibratorUtil's
                    // startMsgVibrator runs instead of a notification.
                    if(activity == null || activity.checkIfPushActivityNotification()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action",type);
                        NotificationManagerUtils.startNotificationManager(myApplication, null, pushInfoObj.getString("title"),
                                pushInfoObj.getString("content"), R.drawable.icon_small, myPhone, type, bundle);
                    }else {
                        VibratorUtil mVibratorUtil = new VibratorUtil(myApplication);
                        mVibratorUtil.startMsgVibrator();
                    }
                }
                break;
                case 8:{
                    if(activity == null || activity.checkIfPushChatGroupNotification()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", type);
                        NotificationManagerUtils.startNotificationManager(myApplication, null, "收到了新的群聊消息", "",
                                R.drawable.icon_small, myPhone, type, bundle);
                    }
                }
                break;
            }

        }catch(Exception e) {

        }
    }

    /**
     * Runs on the worker thread. With no login phone nothing is fetched; each list item is posted
     * as its own message, so they are handled in list order, and the job is finished after them,
     * whatever the outcome.
     */
    private void checkMsg() {
        try {
            myPhone = AuthCodeHelper.getLoginPhone(myApplication);
            if (!myPhone.isEmpty()) {
                // The phone and a key derived from it by MyAppSecurityUtil go in the query; flag
                // and withpush are fixed values.
                String strUrl = "https://app-server.example/memory/get_msg?phone=" + myPhone + "&security="
                        + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=2&withpush=1";
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                // A missing getSystemMsg or a failed cast throws to the catch below, which posts
                // no items but still lets the job finish.
                JSONObject mJO = (JSONObject) (new JSONObject(result)).get("getSystemMsg");
                String mStatus = mJO.getString("status");
                if ("6200".equals(mStatus)) {
                    JSONArray pushInfoList = mJO.getJSONArray("pushInfoList");
                    for (int i = 0; i < pushInfoList.length(); i++) {
                        JSONObject pushInfoObj = pushInfoList.getJSONObject(i);
                        // Each item goes in its own message, so an exception while handling one is
                        // caught in pushNotification and the rest still run.
                        Message msg = new Message();
                        msg.what = MSG_HANDLE_PUSH_INFO;
                        msg.obj = pushInfoObj;
                        myHandler.sendMessage(msg);
                    }
                }
            }
        }catch (Exception e) {}
        // Outside the try so it runs on every path; posted after the items, it is handled after
        // them, and false asks for no reschedule.
        myHandler.post(() -> jobFinished(jobParams, false));
    }
}
