/*
 * Shows a bottom-sheet dialog asking the user to pick one of two sex options, optionally with an
 * extra option that only closes it, and sends the pick to a server. A pick starts a background
 * thread that builds a request URL from the user's phone and a security key, calls
 * GetDataFromServer, and posts the outcome to MyHandler. On success the value is stored locally,
 * the activity is notified and the dialog is dismissed; on failure a toast is shown. Each show
 * writes false to a per-phone SharedPreferences flag. Every dismissal restores the navigation bar
 * colour and may chain into a one-time ChangeNameDialog.
 */
package com.community.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOtherUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

public class SelectSexDialog {
    /**
     * Reassigned on each showDialog and set to null when the handler dismisses it, so later
     * handler messages leave it alone.
     */
    private Dialog mDialog;
    /**
     * Key of the boolean in the per-phone preferences file, used by both setIfSelectSex and
     * getIfSelectSex.
     */
    private final String SELECT_SEX_FLAG="selectSex";
    private int screenWidth;
    private int navigationBarH;
    private CommunityActivity mActivity;
    private String myPhone;
    private int outerNavigationBarColor = 0xfff5f5f5;
    public SelectSexDialog(CommunityActivity mActivity){
        this.mActivity=mActivity;
        screenWidth=mActivity.screenWidth;
        // The phone number names the preferences file, is passed to the local info helpers and
        // goes into the update request.
        myPhone=mActivity.mUserPhone;
        navigationBarH=mActivity.navigationBarH;
        // A Handler created without a Looper binds to the looper of the thread running this
        // constructor, so this must run on a thread that has one.
        myHandler = new MyHandler(this);
    }
    public void setOuterNavigationBarColor(int outerNavigationBarColor){
        this.outerNavigationBarColor=outerNavigationBarColor;
    }
    // showNoHintBtn=true adds a "don't remind again" option
    public void showDialog(boolean showNoHintBtn){
        // Writes false on every show; nothing in this class writes true, and getIfSelectSex
        // returns true only while the flag has never been written.
        setIfSelectSex(false);
        mActivity.setNavigationBarColor(0xfff5f5f5);
        final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
        mView.setBackgroundResource(R.drawable.dialog_bg20);
        // Text size follows the app-wide size setting: 1, 2 and 3 give 3.2%, 3.4% and 3.6% of
        // screen width, and any other value keeps 4%; at 1080 px, setting 2 gives 36.7 px.
        float txtSize=screenWidth*0.04f;
        if(MyApplication.appTxtSize==1){
            txtSize=screenWidth*0.032f;
        }
        else if(MyApplication.appTxtSize==2){
            txtSize=screenWidth*0.034f;
        }
        else if(MyApplication.appTxtSize==3){
            txtSize=screenWidth*0.036f;
        }
        int titleMT=(int)(screenWidth*0.11f);
        TextView title;
        title=(TextView) mView.findViewById(R.id.dialog_show_options_title);
        title.setText(mActivity.getString(R.string.select_my_sex));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        title.setPadding(0, titleMT, 0, 0);
        // The layout's title view is made visible only here.
        title.setVisibility(View.VISIBLE);
        int containerMT=(int)(screenWidth*0.040f);
        int containerMB=(int)(screenWidth*0.12f);
        LinearLayout container;
        container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0,containerMT,0,containerMB);
        container.setLayoutParams(containerParams);
        // Each call creates a new Dialog and stores it in mDialog; the handler dismisses whichever
        // one is stored when its message arrives.
        mDialog=new Dialog(mActivity, R.style.bottom_dialog);
        int padding=(int)(screenWidth*0.040f);
        // Builds two options whose sex codes are 1 and 2 (i+1); that code is sent to the server
        // and later stored locally.
        for(int i=0; i<2; i++){
            TextView textView;
            textView=new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            switch (i)
            {
                case 0:
                    textView.setText("\u6211\u662f\u5c0f\u54e5\u54e5");
                    break;
                case 1:
                    textView.setText("\u6211\u662f\u5c0f\u59d0\u59d0");
                    break;
            }
            textView.setOnClickListener(new SelectMySexListener(i+1));
            container.addView(textView);
        }
        // The extra option uses its own colour and, unlike the sex options, only dismisses the
        // dialog and rewrites the flag.
        if(showNoHintBtn){
            TextView textView;
            textView=new TextView(mActivity);
            textView.setTextColor(0xffaf553c);
            textView.setPadding(0, padding, 0, padding);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText("\u4e0d\u518d\u63d0\u793a");
            textView.setOnClickListener(new NeverShowListener(mDialog));
            container.addView(textView);
        }
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // Fires on any close, including back press, outside tap and handler dismissal, so the
        // change-name chain can follow each of them.
        mDialog.setOnDismissListener(new OnMyDialogDissmissListener());
        mDialog.show();
        // Uses the same window setup as SelectOptionDialog: full width, anchored to the bottom,
        // and adjusted after show().
        Window w = mDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width =(int)(screenWidth*1.0f);
        lp.gravity = Gravity.BOTTOM;
        w.setAttributes(lp);
        try
        {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setStatusBarColor(0);
                // keep the options above the translucent navigation bar
                containerParams.setMargins(0,containerMT,0,navigationBarH+containerMB);
                // Here containerMT is kept and only the bottom margin grows; for example, width
                // 1080 and a 126 px bar give 129+126=255 px.
                container.setLayoutParams(containerParams);
            }
        }
        catch (Exception ignored){}
        w.setWindowAnimations(R.style.dialogWindowAnim3);
    }
    private void setIfSelectSex(boolean ifSelectSex){
        // Each phone number gets its own preferences file, so the flag is kept per account;
        // commit() writes synchronously before returning.
        SharedPreferences mySharedPreferences=mActivity.getSharedPreferences(
                "SpSetSex"+myPhone, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean(SELECT_SEX_FLAG, ifSelectSex);
        editor.commit();
    }
    public boolean getIfSelectSex(){
        SharedPreferences sp=mActivity.getSharedPreferences("SpSetSex"+myPhone,Activity.MODE_PRIVATE);
        // Defaults to true when the flag has never been written for this phone.
        return sp.getBoolean(SELECT_SEX_FLAG,true);
    }
    // after the sex dialog closes, offer renaming once on first entry
    private void showChangeNameDialog(){
        try {
            // MyOtherUtil.showChangeNameDialog is a static switch that is turned off after the
            // first pass whether or not FirstEnterHelper allowed the dialog, so later dismissals
            // skip the chain.
            if(MyOtherUtil.showChangeNameDialog){
                if(FirstEnterHelper.ifFirstEnter(mActivity, "changeName")){
                    String localName= MyImageInfoHelper.getMyNickNameInfo2Local(mActivity,myPhone,myPhone);
                    ChangeNameDialog mChangeNameDialog=new ChangeNameDialog(mActivity,screenWidth,localName,myPhone);
                    // Passes true to setIfFillRandomName when the locally stored nickname is
                    // empty.
                    mChangeNameDialog.setIfFillRandomName(localName.isEmpty());
                    mChangeNameDialog.setOnChangeName(new MyOnChangeName());
                    mChangeNameDialog.setTitle("\u4fee\u6539\u6211\u7684\u540d\u5b57");
                    mChangeNameDialog.setShowTeenagerHint();
                    mChangeNameDialog.showDialog();
                }
                MyOtherUtil.showChangeNameDialog=false;
            }
        }
        catch (Exception ignored){}
    }

    /**
     * Message codes that handleMy dispatches on.
     */
    private final int MSG_SHOW_TOAST=1;
    private final int MSG_UPDATE_SEX_SUCCESSFULLY=2;
    private final int MSG_DISSMISS=3;
    private MyHandler myHandler;
    /**
     * Made static so it holds no implicit reference to the outer object; the weak reference lets
     * messages that arrive after the object is collected be dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SelectSexDialog> reference;
        MyHandler(SelectSexDialog dialog){
            reference=new WeakReference<>(dialog);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectSexDialog dialog = reference.get();
            if(dialog != null) {
                dialog.handleMy(msg);
            }
        }
    }
    /**
     * Runs on the handler's thread, which is where the toast, the stored value and the dismissal
     * are handled.
     */
    private void handleMy(Message msg) {
        int what=msg.what;
        String tip;
        switch (what)
        {
            case MSG_SHOW_TOAST:
                tip=(String)msg.obj;
                MyToastUtil.showToast(mActivity,tip,screenWidth);
                break;
            // arg1 carries the sex code from runUpdateSex and is stored as a string (2 becomes
            // "2") before the activity is told and the dialog is closed.
            case MSG_UPDATE_SEX_SUCCESSFULLY:
                try {
                    String sex=msg.arg1+"";
                    MyImageInfoHelper.setMySexInfo2Local(mActivity,myPhone,sex,1);
                    mActivity.doAfterUpdateSex();
                    // Setting mDialog to null after dismissing makes a repeated success or dismiss
                    // message do nothing.
                    if(mDialog!=null){
                        mDialog.dismiss();
                        mDialog=null;
                    }
                }
                catch (Exception ignored){}
                break;
            case MSG_DISSMISS:
                try {
                    if(mDialog!=null){
                        mDialog.dismiss();
                        mDialog=null;
                    }
                }
                catch (Exception ignored){}
                break;
        }
    }
    private class SelectMySexListener implements View.OnClickListener{
        int sex;
        SelectMySexListener(int sex){
            this.sex=sex;
        }
        @Override
        public void onClick(View v) {
            try {
                // When offline, a tap only shows a toast and leaves the dialog open; when online,
                // each tap starts its own thread, so repeated taps send repeated requests.
                boolean isNetworkAvailable= MyNetWorkUtil.isNetworkAvailable(mActivity);
                if(isNetworkAvailable){
                    new Thread(new UpdateSexRunnable(sex,SelectSexDialog.this)).start();
                }
                else {
                    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                }
            }
            catch (Exception ignored){}
        }
    }
    /**
     * A static runnable that holds the dialog through a weak reference, so the background thread
     * does not keep it reachable.
     */
    private static class UpdateSexRunnable implements Runnable{
        private int sex;
        private WeakReference<SelectSexDialog> reference;
        UpdateSexRunnable(int sex,SelectSexDialog dialog){
            this.sex=sex;
            reference=new WeakReference<>(dialog);
        }
        @Override
        public void run() {
            reference.get().runUpdateSex(sex);
        }
    }
    /**
     * Runs on the background thread; only the exact reply 1100 counts as success, and any other
     * reply or any thrown exception becomes the modify-failed toast sent through the handler.
     */
    private void runUpdateSex(int sex){
        try {
            final String updateMyInfoSuccessfully="1100";
            // The query carries the phone, a key from MyAppSecurityUtil, flag 2 and the sex code,
            // plus an extra nogroup parameter when the PhoneSystemUtil check returns true.
            String strUrl="https://app-server.example/memory/update_my_info?"
                    +"phone"+"="+myPhone+"&"
                    +"security"+"="+ MyAppSecurityUtil.createSecurityKey(myPhone)+"&"
                    +"flag"+"="+"2"+"&"
                    +"sex"+"="+sex+(PhoneSystemUtil.isVivoOppoDefaultTrue()? "&nogroup=1":"");
            String result=GetDataFromServer.getAesStringFromServer(strUrl);
            if(result.equals(updateMyInfoSuccessfully)){
                // Results are posted rather than handled here, so that the toast, the stored value
                // and the dismissal happen on the handler's thread.
                Message msg=new Message();
                msg.what=MSG_UPDATE_SEX_SUCCESSFULLY;
                msg.arg1=sex;
                myHandler.sendMessage(msg);
            }
            else {
                Message msg=new Message();
                msg.what=MSG_SHOW_TOAST;
                String showTxt= mActivity.getString(R.string.modify_failed);
                msg.obj=showTxt;
                myHandler.sendMessage(msg);
            }
        }
        catch (Exception e)
        {
            Message msg=new Message();
            msg.what=MSG_SHOW_TOAST;
            String showTxt= mActivity.getString(R.string.modify_failed);
            msg.obj=showTxt;
            myHandler.sendMessage(msg);
        }
    }
    /**
     * Keeps the dialog passed in at creation instead of reading mDialog, so it closes the instance
     * it was built with.
     */
    private class NeverShowListener implements View.OnClickListener{
        Dialog mDialog;
        NeverShowListener(Dialog mDialog){
            this.mDialog=mDialog;
        }
        @Override
        public void onClick(View v) {
            try {

                mDialog.dismiss();
                // Writes false again; the dismissal then runs OnMyDialogDissmissListener as it
                // does for any close.
                setIfSelectSex(false);
            }
            catch (Exception ignored){}
        }
    }
    private class OnMyDialogDissmissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mActivity.setNavigationBarColor(outerNavigationBarColor);
            // Runs after every dismissal of this dialog; the static switch inside
            // showChangeNameDialog decides whether anything appears.
            showChangeNameDialog();

        }
    }

    /**
     * Given to ChangeNameDialog as its name-change callback.
     */
    private class MyOnChangeName implements ChangeNameDialog.OnChangeName{
        @Override
        public void change(String newName) {

        }
    }
}
