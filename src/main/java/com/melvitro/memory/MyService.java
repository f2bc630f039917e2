/*
 * Keeps a background poll of the server for system-message counts and push entries, and hands the
 * results to a Handler on the main thread, which updates the community screen and raises
 * notifications. onCreate takes the socket client from the application and builds the binder and
 * handler. onStartCommand and onBind read the screen width, phone and origin from the intent.
 * MyBinder.startGetMsg starts a CheckMsgRunnable thread. Each loop runs only while its id equals
 * the static checkMsgThreadId, so starting a new loop or destroying the service stops the old one.
 */
package com.melvitro.memory;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.community.chat.MySocketClient;
import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NotificationManagerUtils;
import com.my.other.VibratorUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyService extends Service {
    /**
     * Holds the application's own client instance, copied in onCreate rather than created here.
     */
    public MySocketClient mySocketClient = null;
    /**
     * Read from the intent extras, defaulting to 1080 when absent, and passed to every toast this
     * service shows.
     */
    private int screenWidth;
    /**
     * Starts empty, so the poll loop skips every round until an intent supplies a phone that
     * matches the logged-in one.
     */
    private String myPhone="";
    private MyServiceListener myServiceListener;
    private MyHandler myHandler;
    private MyApplication myApplication;
    private MyBinder mBinder;
    private int fromWhere;
    // Incrementing this stops any running check-message loop
    private static volatile int checkMsgThreadId=1;
    public interface MyServiceListener {
        void handleSysMsg(int ourMsgNum);

        void getChatMsg();

        Boolean getActivityPausedStatus();

        Boolean checkIfPushChatNotification(String objPhone);

        CommunityActivity getCommunityActivity();

    }

    private class AssistServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    private AssistServiceConnection mServiceConnection= null;
    /**
     * The process id serves as the notification id, so it stays fixed for the life of the process.
     */
    private static final int FORE_GROUND_NOTIFICATION_ID = android.os.Process.myPid();

    public void setMyServiceListener(MyServiceListener myServiceListener) {
        this.myServiceListener = myServiceListener;
    }

    public MyService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication=(MyApplication) getApplicationContext();
        mySocketClient=myApplication.getMySocketClient();
        mBinder=new MyBinder();
        // onCreate runs on the main thread, so this handler is bound to the main looper and every
        // message the poll thread sends is handled there.
        myHandler = new MyHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // A null intent throws on the first read, and the catch then keeps the values from the
            // previous start.
            screenWidth=intent.getIntExtra("screenWidth",1080);
            myPhone=intent.getStringExtra("myPhone");
            fromWhere=intent.getIntExtra("fromWhere",0);
        }
        catch (Exception ee){}

        // Returns the base class's default start mode unchanged.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        try{
            super.onDestroy();
            // A running checkMsg loop sees its id no longer matches after its current sleeps and
            // exits.
            checkMsgThreadId++;
        }
        catch (Exception ee){}



    }
    public class MyBinder extends Binder{

        /**
         * Incrementing before starting stops any earlier loop. For example, the counter goes from
         * 1 to 2, the new thread gets id 2, and the thread holding id 1 exits at its next loop
         * check, up to about 10 s later.
         */
        public void startGetMsg(){
            checkMsgThreadId++;
            Thread t = new Thread(new CheckMsgRunnable(MyService.this, checkMsgThreadId));
            t.start();
        }

        public MyService getMyService(){
            return MyService.this;
        }

        /**
         * Runs pushNotification on the caller's thread, not through the handler.
         */
        public void push(JSONObject pushInfoObj){
            pushNotification(pushInfoObj);
        }
    }

    /**
     * Holds the service only weakly and carries the loop id it was started with, which checkMsg
     * compares against the shared counter.
     */
    private static class CheckMsgRunnable implements Runnable {
        WeakReference<MyService> reference;
        int threadId;
        public CheckMsgRunnable(MyService myService,int threadId) {
            reference = new WeakReference<MyService>(myService);
            this.threadId=threadId;
        }

        @Override
        public void run() {
            // The whole polling loop runs inside this call, on the new thread.
            reference.get().checkMsg(threadId);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Reads the same extras as onStartCommand, then returns the binder built in onCreate, or
        // null if reading the intent throws.
        try{
            screenWidth=intent.getIntExtra("screenWidth",1080);
            myPhone=intent.getStringExtra("myPhone");
            fromWhere=intent.getIntExtra("fromWhere",0);
            if(mBinder !=null){
                return mBinder;
            }
            else{
                return null;
            }
        }
        catch (Exception ee){
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private Notification getForegroundNotification() {
        Notification notification=null;
        try{
            Intent intent = new Intent(this, CommunityActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Notification.Builder mBuilder = new Notification.Builder(this).setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId(myApplication.getPackageName()).setTicker("\u901a\u77e5")
                    .setContentTitle("\u642d\u5b50")
                    .setContentText("\u70b9\u51fb\u67e5\u770b\u8be6\u60c5");
            notification = mBuilder.build();
        }
        catch (Exception ee){}
        return notification;
    }

    /**
     * Holds the service weakly and drops messages once the service has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyService> reference;

        MyHandler(MyService s) {
            reference = new WeakReference<MyService>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyService s = reference.get();
            if (s != null) {
                s.handleMy(msg);
            }
        }
    }

    private final int MSG_HANDLE_SYS_MSG=2;
    private final int MSG_HANDLE_PUSH_INFO=4;
    private final int MSG_HANDLE_TOAST=0;

    /**
     * Dispatches on msg.what: a toast of the string in obj, the count in arg1 sent to the
     * community activity's view, or a push object sent to pushNotification. Any failure, such as a
     * missing activity, is shown as a toast.
     */
    private void handleMy(Message msg){
        try{
            switch (msg.what) {
                case MSG_HANDLE_TOAST:
                    MyToastUtil.showToast(myApplication, (String) msg.obj,screenWidth);
                    break;
                case MSG_HANDLE_SYS_MSG:
                    myApplication.getCommunityActivity().handleSysMsgView(msg.arg1);
                    break;
                case MSG_HANDLE_PUSH_INFO:
                    pushNotification((JSONObject) msg.obj);
                    break;
            }
        }
        catch (Exception ee){
            MyToastUtil.showToast(myApplication, ee.getMessage(),screenWidth);
        }
    }

    /**
     * The JSON "type" field picks the case. Types 1, 2 and 8 notify only when their
     * community-activity check allows it. Types 4 to 6 notify when allowed and vibrate otherwise,
     * and type 3 always notifies. Unlisted types do nothing, and a missing key throws and surfaces
     * as a toast.
     */
    private void pushNotification(JSONObject pushInfoObj){
        try{
            int type=pushInfoObj.getInt("type");
            switch (type){
                case 1:
                    String objPhone=pushInfoObj.getString("objPhone");
                    String nickName=pushInfoObj.getString("nickname");
                    String iconUrl=pushInfoObj.getString("iconUrl");
                    String iconName=pushInfoObj.getString("iconName");
                    String title=pushInfoObj.getString("title");
                    String content=pushInfoObj.getString("content");
                    // The bundle carries the sender fields and the type as "action", so the
                    // notification can reopen that chat.
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", type);
                    bundle.putString("objPhone", objPhone);
                    bundle.putString("nickname", nickName);
                    bundle.putString("iconUrl", iconUrl);
                    bundle.putString("iconName", iconName);
                    // The check is made per sender phone, and objPhone is also passed as the
                    // notification's phone argument instead of myPhone.
                    if (myApplication.getCommunityActivity().checkIfPushChatNotification(objPhone)) {
                        NotificationManagerUtils.startNotificationManager(myApplication, null, title,
                                content, R.drawable.icon_small, objPhone, type, bundle);
                    }
                    break;
                case 2:
                    if (myApplication.getCommunityActivity().checkIfPushActivityNotification()) {
                        bundle = new Bundle();
                        bundle.putInt("action", type);
                        NotificationManagerUtils.startNotificationManager(myApplication, null, "\u6536\u5230\u4e86\u65b0\u7684\u6d3b\u52a8\u6d88\u606f", "",
                                R.drawable.icon_small, myPhone, type, bundle);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                    // Types 4, 5 and 6 share one check, and only they fall back to a vibration
                    // when notifications are not allowed.
                    if (myApplication.getCommunityActivity().checkIfPushActivityNotification()) {
                        bundle = new Bundle();
                        bundle.putInt("action", type);
                        NotificationManagerUtils.startNotificationManager(myApplication, null, pushInfoObj.getString("title"), pushInfoObj.getString("content"),
                                R.drawable.icon_small, myPhone, type, bundle);
                    } else {

                        VibratorUtil myVibratorUtil = new VibratorUtil(myApplication);
                        myVibratorUtil.startMsgVibrator();
                    }

                    break;
                case 3:
                    // Unlike the other types, this one is posted with no activity check.
                    bundle = new Bundle();
                    bundle.putInt("action", type);
                    NotificationManagerUtils.startNotificationManager(myApplication, null, "\u6709\u4eba\u7533\u8bf7\u52a0\u5165\u6d3b\u52a8", "",
                            R.drawable.icon_small, myPhone, type, bundle);
                    break;
                case 8:
                    if (myApplication.getCommunityActivity().checkIfPushChatGroupNotification()) {
                        bundle = new Bundle();
                        bundle.putInt("action", type);
                        NotificationManagerUtils.startNotificationManager(myApplication, null, "\u6536\u5230\u4e86\u65b0\u7684\u7fa4\u804a\u6d88\u606f", "",
                                R.drawable.icon_small, myPhone, type, bundle);
                    }
                    break;
            }
        }
        catch (Exception ee){
            MyToastUtil.showToast(myApplication, ee.getMessage(),screenWidth);
        }
    }

    /**
     * Each round sleeps 2 s, polls once, then sleeps 8 s, so polls come roughly every 10 s plus
     * request time. The id is checked only at the top of the loop, after both sleeps of the
     * previous round.
     */
    private void checkMsg(int threadId) {
        try{
            int id=threadId;
            while (id==checkMsgThreadId) {
                Thread.sleep(2000);
                // do/while(false) lets each precondition break out and skip this poll without
                // ending the loop; a failed request or a reply that does not parse skips it too.
                try{
                do {
                    // Skips this round while no phone is set, while the logged-in phone differs,
                    // or while the network is down. The loop keeps running and retries on the next
                    // round.
                    if (myPhone.isEmpty()) {
                        break;
                    }
                    if (!AuthCodeHelper.getLoginPhone(myApplication).equals(myPhone)) {
                        break;
                    }

                    if (!MyNetWorkUtil.isNetworkAvailable(myApplication)) {
                        break;
                    }
                    // The query carries the phone, a security key generated from it, and fixed
                    // flag and withpush values.
                    String strUrl = "https://api.example/memory/get_msg?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=2&withpush=1";

                    String result = GetDataFromServer.getAesStringFromServer(strUrl);
                    // The reply must hold a "getSystemMsg" object, and only status "6200" leads to
                    // any action.
                    JSONObject mJO = (JSONObject) (new JSONObject(result).get("getSystemMsg"));
                    String mStatus = mJO.getString("status");
                    if ("6200".equals(mStatus)) {
                        int newMsg = mJO.getInt("msg");
                        Message msg = new Message();
                        msg.what = MSG_HANDLE_SYS_MSG;
                        msg.arg1 = newMsg;
                        // The count is posted first, then each push entry in list order, so the
                        // main thread handles them in that same order.
                        myHandler.sendMessage(msg);

                        JSONArray pushInfoList = mJO.getJSONArray("pushInfoList");
                        for (int i = 0; i < pushInfoList.length(); i++) {
                            JSONObject pushInfoObj = pushInfoList.getJSONObject(i);
                            msg = new Message();
                            msg.what = MSG_HANDLE_PUSH_INFO;
                            msg.obj = pushInfoObj;
                            myHandler.sendMessage(msg);
                        }
                    }
                }
                while (false);
                }
                catch (Exception ee){}
                Thread.sleep(8000);
            }
        }
        catch (Exception ee){
            // Only errors outside the inner try reach here, such as an interrupted sleep. They end
            // the loop for good and post the message as a toast.
            Message msg = new Message();
            msg.what = MSG_HANDLE_TOAST;
            msg.obj = ee.getMessage();
            myHandler.sendMessage(msg);
        }
    }


}
