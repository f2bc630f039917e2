/*
 * Shows a bottom-sheet dialog describing a chat group and, when its join button is tapped, sends a
 * join request to the server on a background thread. showAddGroupDialog builds the views and wires
 * AddToChatGroupListener, which dismisses the dialog and starts an ApplyRunnable. That runnable
 * calls runApply, which reads the server's status and posts either a toast or a success message to
 * MyHandler. The handler sends that message back to handleMy on the thread that built this object,
 * where the toast is shown or the group dialog opens and the group list is refreshed.
 */
package com.community.dialog;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.ActivityMsgHelper;
import com.community.appointment.MyActivityInfo;
import com.community.chat.ChatInfoLocalHelper;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AddGroupDialog {
    private CommunityActivity mActivity;
    
    /**
     * Layout metrics and the user's phone are copied from the activity once in the constructor, so
     * later changes on the activity are not seen here; every size below is a fraction of
     * screenWidth in pixels.
     */
    private int screenWidth, titleMarginTop, titleH, navigationBarH;
    
    private String myPhone;
    
    /**
     * These codes are the only values handleMy switches on; a message sent with any other what is
     * ignored.
     */
    private final int MSG_TOAST = 3;//显示toast
    private final int MSG_APPLY_SUCCESSFULLY = 4;      //申请成功
    
    
    //处理消息的handler，弱引用
    private MyHandler myHandler;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds AddGroupDialog, and handleMy runs there; because it touches views, construction
     * belongs on the UI thread.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddGroupDialog> reference;
        public MyHandler(AddGroupDialog d) {
            reference = new WeakReference<>(d);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The weak reference lets this object be collected while messages are still queued; in
            // that case the message is dropped silently.
            AddGroupDialog d = reference.get();
            if(d != null){
                d.handleMy(msg);
            }
        }
    }

    //加入聊天群申请，开启线程
    private static class ApplyRunnable implements Runnable {
        /**
         * Holds the request arguments so the worker thread needs nothing from the listener once it
         * has started.
         */
        private WeakReference<AddGroupDialog> reference;
        private String eventId;
        String groupName, groupDesc;
        ApplyRunnable(AddGroupDialog d, String eventId, String groupName, String groupDesc){
            reference = new WeakReference<>(d);
            this.eventId = eventId;
            this.groupName = groupName;
            this.groupDesc = groupDesc;
        }
        @Override
        public void run() {
            // Runs the whole network request on the worker thread.
            reference.get().runApply(eventId, groupName, groupDesc);
        }
    }

    //点击事件处理->>加入聊天群
    private class AddToChatGroupListener implements View.OnClickListener {
        Dialog mDialog;
        String eventId, groupName, groupDesc;
        AddToChatGroupListener(Dialog mDialog, String eventId, String groupName, String groupDesc) {
            this.mDialog = mDialog;
            this.eventId = eventId;
            this.groupName = groupName;
            this.groupDesc = groupDesc;
        }
        @Override
        public void onClick(View view) {
            try{
                // The dialog is dismissed before the request starts, and the field is then nulled,
                // so a second tap throws on dismiss, is caught, and never starts a second request
                // thread.
                this.mDialog.dismiss();
                this.mDialog = null;

                // The listener's eventId is the groupId passed to showAddGroupDialog.
                new Thread(new ApplyRunnable(AddGroupDialog.this,
                        this.eventId, this.groupName, this.groupDesc)).start();
            }catch (Exception ignored){}
        }
    }

    /**
     * Must be called where MyHandler can bind to a Looper, since the handler is created here.
     */
    public AddGroupDialog(CommunityActivity mActivity) {
        this.mActivity = mActivity;
        this.screenWidth = mActivity.screenWidth;
        this.titleMarginTop = mActivity.titleMarginTop;
        this.titleH = mActivity.titleH;
        this.navigationBarH = mActivity.navigationBarH;
        this.myPhone = mActivity.mUserPhone;
        
        this.myHandler = new MyHandler(AddGroupDialog.this);
    }

    /**
     * Runs on the handler's thread; any exception, such as a bad cast of msg.obj, is swallowed,
     * and the message has no visible effect.
     */
    private void handleMy(Message msg){
        try{
            switch (msg.what){
                case MSG_TOAST:
                    MyToastUtil.showToast(this.mActivity, String.valueOf(msg.obj),
                            this.screenWidth);
                    break;
                case MSG_APPLY_SUCCESSFULLY:
                    // The Bundle is the one built in runApply for a success status.
                    Bundle bundle = (Bundle) msg.obj;
                    String eventId = bundle.getString("eventId");
                    String groupName = bundle.getString("groupName");
                    String groupDesc = bundle.getString("groupDesc");
                    String nowTs = bundle.getString("now");
                    // The group dialog opens first, then the group chat list is refreshed with
                    // false.
                    showStudyGroupChatDialog(eventId, groupName, groupDesc);
                    //刷新群聊列表
                    this.mActivity.refreshGroupChatList(false);
                    break;
            }
        }catch (Exception ignored){}
    }

    //加入成功，显示群聊对话框
    private void showStudyGroupChatDialog(String eventId, String name, String desc){
        try{
            // Only one event dialog is opened at a time: if one is already showing, a short
            // success toast is shown in its place.
            if(!this.mActivity.isEventMsgDialogShowing()){
                MyActivityInfo myActivityInfo = new MyActivityInfo(eventId, MyActivityInfo.EVENT_FLAG_GROUP,
                        name, desc);
                ActivityMsgDialog activityMsgDialog = new ActivityMsgDialog(this.mActivity);
                activityMsgDialog.showDialog(myActivityInfo);
            }else{
                MyToastUtil.showToast(this.mActivity, "成功加入群聊", screenWidth);
            }
        }catch (Exception ignored){}
    }

    //显示加入群聊dialog
    public void showAddGroupDialog(String groupId, String groupName, String groupDesc) {
        try{
            View mView = LayoutInflater.from(this.mActivity).inflate(
                    R.layout.dialog_show_options, null, true);
            final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
            // This one touch listener is shared by every view in the dialog, and it receives the
            // dialog and the screen width.
            MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

            //设置背景
            mView.setBackgroundResource(R.drawable.dialog_bg12);
            //设置图标
            int iconWH = (int)(this.screenWidth * 0.085f);
            ImageView imgBtn = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
            ViewGroup.MarginLayoutParams params0 = (ViewGroup.MarginLayoutParams)imgBtn.getLayoutParams();
            params0.width = iconWH;
            params0.height = iconWH;
            params0.topMargin = (int)(this.screenWidth * 0.15f);
            imgBtn.setLayoutParams(params0);
            imgBtn.setImageResource(R.drawable.apply_study_group);
            imgBtn.setAlpha(0.7f);
            imgBtn.setVisibility(View.VISIBLE);

            //设置标题
            int topMargin = (int)(this.screenWidth * 0.035f);
            int bottomMargin = (int)(this.screenWidth * 0.000f);
            TextView text = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            // Text size is given in raw pixels, so 1080 px width gives 35.64 px regardless of the
            // font-scale setting.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth* 0.033f);
            text.setPadding(0, topMargin, 0, bottomMargin);
            text.setTextColor(0xff887755);
            text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            text.setText(this.mActivity.getString(R.string.quit_editting_img));
            text.setText(groupName);
            text.setVisibility(View.VISIBLE);

            //设置底部
            int bottomLayoutMargin = (int)(this.screenWidth * 0.12f);
            LinearLayout rLayout = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)rLayout.getLayoutParams();
            params.setMargins(0, 0, 0, bottomLayoutMargin);
            rLayout.setLayoutParams(params);

            //设置详细文字
            topMargin = (int)(this.screenWidth * 0.05f);
            bottomMargin = (int)(this.screenWidth * 0.088f);
            int  sideMargin = (int)(this.screenWidth * 0.15f);
            // The description view is made in code and appended to the container after whatever
            // the layout already holds, so it sits above the join button added next.
            TextView tDetailInfo = new TextView(this.mActivity);
            tDetailInfo.setTextColor(0xff666666);
            tDetailInfo.setPadding(sideMargin, topMargin, sideMargin, 0);
            tDetailInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth* 0.0335f);
            tDetailInfo.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tDetailInfo.setLayoutParams(params1);
            tDetailInfo.setText(groupDesc);
            tDetailInfo.setLineSpacing( this.screenWidth * 0.02f, 1.0f);
            tDetailInfo.setGravity(Gravity.LEFT);
            tDetailInfo.setOnTouchListener(myVwTouchListener);
            tDetailInfo.setClickable(true);
            rLayout.addView(tDetailInfo);
            
            //设置“加入群聊”按钮
            bottomMargin = (int)(this.screenWidth * 0.032f);
            sideMargin = (int)(this.screenWidth * 0.05f);
            TextView tJoinChat = new TextView(this.mActivity);
            tJoinChat.setTextColor(0xffffffff);
            tJoinChat.setPadding(sideMargin, bottomMargin, sideMargin, bottomMargin);
            tJoinChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth* 0.0335f);
            tJoinChat.setGravity(Gravity.CENTER);
            params1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER_HORIZONTAL;
            // The names are reused: sideMargin here becomes the button's top margin (0.095 width)
            // and bottomMargin its bottom margin (0.03 width).
            sideMargin = (int)(this.screenWidth * 0.095f);
            bottomMargin = (int)(this.screenWidth * 0.03f);
            params1.setMargins(0, sideMargin, 0, bottomMargin);
            tJoinChat.setLayoutParams(params1);
            tJoinChat.setText("加入群聊");
            tJoinChat.setAlpha(0.7f);
            tJoinChat.setBackgroundResource(R.drawable.agree_bg);
            tJoinChat.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            //监听事件
            tJoinChat.setOnClickListener(new AddToChatGroupListener(mDialog, groupId, groupName, groupDesc));
            tJoinChat.setOnTouchListener(myVwTouchListener);
            rLayout.addView(tJoinChat);
            
            //触摸态监听事件，否则onTouch不会被调用
            imgBtn.setClickable(true);
            rLayout.setClickable(true);
            text.setClickable(true);
            mView.setClickable(true);
            //触屏监听事件
            imgBtn.setOnTouchListener(myVwTouchListener);
            rLayout.setOnTouchListener(myVwTouchListener);
            text.setOnTouchListener(myVwTouchListener);
            mView.setOnTouchListener(myVwTouchListener);

            // The window attributes are read and changed only after show(), and they set the
            // dialog to full screen width, anchored at the bottom.
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();
            Window window = mDialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = (int) (screenWidth* 1.0f);
            wl.gravity = Gravity.BOTTOM;
            window.setAttributes(wl);
            // Here the dialog draws behind a translucent navigation bar, so the container's bottom
            // margin becomes navigationBarH plus the base margin, for example 126 + 129 = 255 px,
            // keeping the button above the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断Android版本是否到达Android 5.0
                try{
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // params is the same object set on rLayout earlier; setting it again applies
                    // the larger margin.
                    params.setMargins(0, 0, 0, navigationBarH + bottomLayoutMargin);
                    rLayout.setLayoutParams(params);
                }catch (Exception ignored){}
            }
            //动画
            window.setWindowAnimations(R.style.dialogWindowAnim3);
        }catch (Exception ignored){}
    }

    //申请加入群聊
    private void runApply(String eventId, String groupName, String groupDesc){
        // Runs on a worker thread. Any network, JSON or missing-key failure posts the generic
        // failure toast.
        try{
            // The request carries the user's phone, a security key derived from that phone, and
            // the group id as the event id.
            String strUrl = "https://app.example/memory/apply_activity"
                    + "?phone="        + this.myPhone
                    + "&security="     + MyAppSecurityUtil.createSecurityKey(myPhone)
                    + "&id="           + eventId;

            // The response is expected to be JSON holding an "apply" object with a "status" string
            // and, on success, a "now" value.
            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            //解析json获取状态
            JSONObject root = new JSONObject(result);
            JSONObject inputInfo= (JSONObject) root.get("apply");
            String status = inputInfo.getString("status");
            // 4600 is the only status that takes the success path: stored event messages for this
            // id are cleared, and both the latest and the read timestamps of the group are set to
            // the server's "now", so the group starts with no unread messages.
            if("4600".equals(status)){
                ActivityMsgHelper.clearEventMsg(this.mActivity, this.myPhone, eventId);
                // getString throws if "now" is absent, and the catch below then shows the failure
                // toast even though the local messages were already cleared.
                String nowTs = inputInfo.getString("now");
                ChatInfoLocalHelper.setChatGroupLatestMsgTs(this.mActivity, this.myPhone, eventId, nowTs);
                ChatInfoLocalHelper.setChatGroupResdMsgTs(this.mActivity, this.myPhone, eventId, nowTs);
                //申请成功
                Bundle bundle = new Bundle();
                bundle.putString("eventId", eventId);
                bundle.putString("groupName", groupName);
                bundle.putString("groupDesc", groupDesc);
                bundle.putString("nowTs", nowTs);
                Message m = new Message();
                m.what = MSG_APPLY_SUCCESSFULLY;
                m.obj = bundle;
                // sendMessage hands the Bundle to the handler's thread, because runApply may not
                // touch views itself.
                this.myHandler.sendMessage(m);
                
            }else if("4605".equals(status)){
                // Each recognised non-success status sends one toast with its own fixed or
                // resource text; no local data is changed on these paths.
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = this.mActivity.getString(R.string.apply_activty_limited);
                this.myHandler.sendMessage(m);
            }else if("4606".equals(status)){
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = "这个时间你好像已经有活动了呢";
                this.myHandler.sendMessage(m);
            }else if("4607".equals(status)){
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = this.mActivity.getString(R.string.activty_be_canceled);
                this.myHandler.sendMessage(m);
            }else if("4610".equals(status)) {
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = "您暂时被系统禁止加入活动";
                this.myHandler.sendMessage(m);
            }else if("4611".equals(status)) {
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = "您已拉黑了该用户";
                this.myHandler.sendMessage(m);
            }else if("4612".equals(status)) {
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = "对方拒绝了你的申请";
                this.myHandler.sendMessage(m);
            }else if("4602".equals(status)){
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = this.mActivity.getString(R.string.max_applying_usrs_limited);
                this.myHandler.sendMessage(m);
            }else if("4603".equals(status)){
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = "性别与对方要求不符";
                this.myHandler.sendMessage(m);
            }else if("4613".equals(status)) {
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = this.mActivity.getString(R.string.activity_past);
                this.myHandler.sendMessage(m);
            }else{
                //申请失败
                Message m = new Message();
                m.what = MSG_TOAST;
                m.obj = this.mActivity.getString(R.string.apply_activty_failed);
                this.myHandler.sendMessage(m);
            }
        } catch (Exception e) {
            // Failures, including a null activity reference reached through the runnable, end here
            // and still send one toast.
            Message m = new Message();
            m.what = MSG_TOAST;
            m.obj = this.mActivity.getString(R.string.apply_activty_failed);
            this.myHandler.sendMessage(m);
        }
    }
}
