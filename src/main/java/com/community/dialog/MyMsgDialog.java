/*
 * Shows a full-screen dialog that lists the user's system messages, fetched from the server on a
 * worker thread and drawn by SystemMsgAdapter. showDialog builds and sizes the views, starts
 * GetMsgRunnable and creates the Dialog, but the dialog appears only once a result arrives. The
 * worker posts to MyHandler, handleMy fills the shared mListVwData on the handler's thread, and
 * showDialogAnim shows the dialog only while dialogShowed is false. A failed fetch shows a toast
 * instead, so the dialog stays hidden. The clear link opens a bottom confirmation dialog whose
 * option runs ClearRunnable; a successful clear posts WHAT_REFRESH_DATA, which reruns the fetch
 * and replaces the list in place.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.SystemMsgAdapter;
import com.community.other.GetDataFromServer;
import com.community.other.SystemMsgInfo;
import com.pelnoren.subtitle.MySubTitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SelectOptionsDialog;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyMsgDialog{
    private CommunityActivity mActivity;
    private View mView;
    private Dialog mDialog;
    /**
     * Pixel sizes copied from the activity once, in the constructor; every width, padding and text
     * size below is a fraction of screenWidth, so later changes on the activity are not seen.
     */
    private int screenWidth,screenHeight;
    private int titleH;
    private RelativeLayout innerTitleLyt;

    private PullRefreshLinearLayout mPullLyt;
    private RelativeLayout mainLyt;
    private String myPhone;
    /**
     * Backing list handed to the adapter by reference; it is only cleared and refilled inside
     * handleMy, so adapter updates happen on the handler's thread.
     */
    private ArrayList<SystemMsgInfo> mListVwData;
    private SystemMsgAdapter mLstVwAdapter;
    private CommunityActivity.LeftOutListener mLeftOutListener=null;
    private LinearLayout noMsgLyt;
    /**
     * Set by showDialogAnim on the first show so that later results, such as the refetch after a
     * clear, update the list without showing the dialog again; setDialogShowed lets a caller reset
     * it.
     */
    private boolean dialogShowed =false;
    private int navigationBarH;
    private int titleMarginTop;

    /**
     * Message codes shared by the worker runnables and handleMy; each value must stay distinct,
     * because handleMy switches on them.
     */
    private final int WHAT_SHOW_MSG =1;
    private final int WHAT_NO_MSG=2;
    private final int WHAT_EXCEPTION=3;
    private final int WHAT_TOAST=4;
    private final int WHAT_REFRESH_DATA =5;
    private MyHandler myHandler;
    /**
     * Holds the outer dialog only weakly, so a queued message does not keep the dialog object
     * alive; messages that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MyMsgDialog> reference;

        MyHandler(MyMsgDialog dialog) {
            this.reference = new WeakReference<MyMsgDialog>(dialog);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Null once the outer object has been garbage-collected; in that case the message is
            // ignored.
            MyMsgDialog mMyMsgDialog = reference.get();
            if (mMyMsgDialog != null) {
                mMyMsgDialog.handleMy(msg);
            }
        }
    }
    private TextView clearTxt;
    private ImageView loadingImgVw;
    private  AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;

    /**
     * Copies layout metrics and the user's phone from the activity. The handler is built here with
     * no explicit Looper, so it binds to the constructing thread's looper, and every result is
     * later handled on that thread.
     */
    public MyMsgDialog(CommunityActivity activity){
        mActivity=activity;
        screenWidth =mActivity.screenWidth;
        screenHeight =mActivity.screenHeight;
        titleH=mActivity.titleH;
        myPhone=mActivity.mUserPhone;

        navigationBarH =mActivity.navigationBarH;
        titleMarginTop=mActivity.titleMarginTop;

        myHandler=new MyHandler(this);
    }

    /**
     * Builds the dialog and starts the first fetch but does not show anything; the dialog is shown
     * from handleMy when messages or an empty result arrive. A second call while the global flag
     * is set does nothing.
     */
    public void showDialog() {
        // MyApplication.isShowingDialog is a static flag shared across the app; this method sets
        // it and returns early if it is already set, so two dialogs opened in quick succession
        // cannot both build.
        if (MyApplication.isShowingDialog){
            return;
        }
        else {
            MyApplication.isShowingDialog=true;
        }

        // With a null root the attach flag has no effect, so the inflated layout is returned
        // unattached and is later set as the dialog's content.
        mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_msg_list, null, true);

        //Title lyt


        RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_my_msg_title_lyt);
        ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
        // Base title height; on Lollipop and above it is enlarged again below to make room for the
        // status bar.
        titleLytParams.height = titleH;
        titleLyt.setLayoutParams(titleLytParams);

        innerTitleLyt=(RelativeLayout) titleLyt.findViewById(R.id.dialog_my_msg_title_inner_lyt);

        // Example with screenWidth 1080: padding is 32 px (32.4 truncated), so the back button
        // gets 32 px on the left and 16 px on the right, and its width is 104 px (104.76
        // truncated).
        int mBackPadding=(int)(screenWidth *0.03f);
        int mImgBtnBackW=(int)(screenWidth *0.097f);

        ImageButton mImgBtnBack=(ImageButton) innerTitleLyt.findViewById(R.id.dialog_my_msg_title_back);
        ViewGroup.MarginLayoutParams mImgBtnBackParams=(ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
        mImgBtnBackParams.width=mImgBtnBackW;
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
        mImgBtnBack.setPadding(mBackPadding,0,mBackPadding/2,0);

        TextView mTxtTitle=(TextView) innerTitleLyt.findViewById(R.id.dialog_my_msg_title_txt);
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);
        // The title text is laid out but hidden, so the title bar shows only the back button, the
        // clear link and the loading image.
        mTxtTitle.setVisibility(View.INVISIBLE);

        int clearTxtPW=(int)(screenWidth *0.04f);
        clearTxt=(TextView) innerTitleLyt.findViewById(R.id.dialog_my_msg_title_txt_clear);
        clearTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
        clearTxt.setPadding(clearTxtPW,0,clearTxtPW,0);
        clearTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        int mImgBtnBkMR=(int)(screenWidth *0.02f);
        // The loading image is a square 70% of the back button's width; for a 104 px button that
        // is 72 px, with a 21 px right margin at screenWidth 1080.
        int titleRightButtonL=(int)(mImgBtnBackW*0.7f);
        loadingImgVw=(ImageView)innerTitleLyt.findViewById(R.id.dialog_my_msg_title_right);
        ViewGroup.MarginLayoutParams titleRightButtonParams=(ViewGroup.MarginLayoutParams) loadingImgVw.getLayoutParams();
        titleRightButtonParams.width=titleRightButtonL;
        titleRightButtonParams.height=titleRightButtonL;
        titleRightButtonParams.setMargins(0,0,mImgBtnBkMR,0);
        loadingImgVw.setLayoutParams(titleRightButtonParams);

        //Content lyt

        mainLyt=(RelativeLayout)mView.findViewById(R.id.dialog_my_msg_main_lyt);

        // When the utility reports it is needed, the main layout ends a navigation-bar height
        // above the bottom, so the list is not drawn under the translucent navigation bar set up
        // later.
        if (PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)) {
            ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
            mainLytParams.bottomMargin = navigationBarH;
            mainLyt.setLayoutParams(mainLytParams);
        }



        // Starts empty; the adapter below wraps this same instance, so later clear and addAll
        // calls are what the list shows.
        mListVwData=new ArrayList<SystemMsgInfo>();


        mPullLyt=(PullRefreshLinearLayout)mainLyt.findViewById(R.id.dialog_my_msg_list_scroll);
        int addHeightForLongPhone =(int)(screenWidth *0.15f);
        // The list height is the screen minus the title plus 15% of the width. Example: height
        // 2340, titleH 160, width 1080 gives 2340 - 160 + 162 = 2342 px.
        int mListViewH=screenHeight-titleH+addHeightForLongPhone;
        mPullLyt.setHeadMode(3, screenWidth, mListViewH);

        // The adapter also receives the main and title layouts, so it can work with views outside
        // the list rows.
        mLstVwAdapter=new SystemMsgAdapter(mActivity,mListVwData);
        mLstVwAdapter.setMainLyt(mainLyt);
        mLstVwAdapter.setTitleLyt(innerTitleLyt);
        ListView mListView=(ListView)mPullLyt.findViewById(R.id.dialog_my_msg_list_listview);
        mListView.setAdapter(mLstVwAdapter);
        mListView.setDividerHeight(0);
        mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));


        noMsgLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_my_msg_hint_lyt);
        int noActivityImgL=(int)(screenWidth*0.45f);
        int noActivityImgMB=(int)(screenWidth*0.02f);
        ImageView noMsgImg=(ImageView)noMsgLyt.findViewById(R.id.dialog_my_msg_hint_imgvw);
        ViewGroup.MarginLayoutParams noMsgImgParams=(ViewGroup.MarginLayoutParams) noMsgImg.getLayoutParams();
        noMsgImgParams.width=noActivityImgL;
        noMsgImgParams.height=noActivityImgL;
        noMsgImgParams.setMargins(0,0,0,noActivityImgMB);
        noMsgImg.setLayoutParams(noMsgImgParams);
        noMsgImg.setAlpha(0.7f);

        float noMsgTxSize=screenWidth *0.033f;
        TextView noMsgTx=(TextView)noMsgLyt.findViewById(R.id.dialog_my_msg_hint_txt);
        noMsgTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,noMsgTxSize);
        noMsgTx.setPaddingRelative(0,0,0,(int)(screenWidth *0.1f));

        // Results reach handleMy through the handler's queue on the thread that built this object,
        // so when showDialog runs on that thread the Dialog created below already exists before
        // any result is handled.
        new Thread(new GetMsgRunnable()).start();

        // The dialog is configured here but not shown; showDialogAnim calls show once data has
        // arrived.
        mDialog=new Dialog(mActivity,R.style.subview_dialog);
        mDialog.setContentView(mView);
        // Cancelling by touching outside or pressing back also dismisses, so both paths reach
        // MyDismissListener just like the back button.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new MyDismissListener());
        MyOnClickListener listener=new MyOnClickListener(mDialog);
        mImgBtnBack.setOnClickListener(listener);
        clearTxt.setOnClickListener(listener);

        Window w = mDialog.getWindow();

        WindowManager.LayoutParams lp = w.getAttributes();

        // Full screen width and full window height, so the dialog covers the activity behind it.
        lp.width = screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        w.setAttributes(lp);

        try {
            // Makes the status bar transparent and lets the layout extend under it. To compensate,
            // the title bar grows by titleMarginTop and its inner row moves down by the same
            // amount, so the buttons sit below the status bar. If any call throws, the rest of
            // this block is skipped and the title keeps its base height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                w.setStatusBarColor(Color.TRANSPARENT);

                //content
                titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                // The params are fetched again because the earlier object was already applied;
                // height becomes titleH plus the status-bar margin.
                titleLytParams.height = titleH + titleMarginTop;
                titleLyt.setLayoutParams(titleLytParams);

                ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
                innerTitleLytParams.topMargin = titleMarginTop;
                innerTitleLyt.setLayoutParams(innerTitleLytParams);
            }
        }catch(Exception e){

        }//try

        // Applies the window enter and exit animation style; showDialogAnim adds a separate
        // slide-in on the content view.
        w.setWindowAnimations(R.style.dialogWindowAnim5);//设置窗口弹出动画


        MyApplication.SetShowDialogFlagTimeTask task = new MyApplication.SetShowDialogFlagTimeTask();
        // Runs the task once, 333 ms from now, on the app's shared timer thread.
        MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(task,333);

    }//showDialog()

    /**
     * Lets a caller clear the once-only guard used by showDialogAnim, so the same object can show
     * its dialog again.
     */
    public void setDialogShowed(boolean dialogShowed){
        this.dialogShowed =dialogShowed;
    }

    /**
     * Called once right after the dialog first appears.
     */
    public void setLeftOutListener(CommunityActivity.LeftOutListener leftOut){
        mLeftOutListener=leftOut;
    }

    /**
     * Shows the dialog with a slide-in content animation and a title animation, then notifies the
     * left-out listener. Reached from both the has-messages and no-messages branches of handleMy.
     */
    private void showDialogAnim() {
        try {
            // The dialog must exist, be hidden and not have been shown before; after a refresh,
            // the dialog is already showing and dialogShowed is true, so only the list changes.
            if (mDialog != null && !mDialog.isShowing() && !dialogShowed) {
                dialogShowed = true;
                mDialog.show();

                Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                mView.startAnimation(mAnimRightIn);

                //scale in anim
                ViewAnimUtil.subShowTitleAnim(innerTitleLyt);

                //callback
                if (mLeftOutListener != null) {
                    // Runs only on the first actual show, never on later refreshes.
                    mLeftOutListener.leftOut();
                }
            }
        }catch (Exception e){

        }
    }//showDialogAnim

    /**
     * Runs on the handler's thread. Message kinds are list data, empty result, failure, a toast
     * text and a refetch request. Each branch catches its own exceptions, so a failure in one
     * update leaves the others working.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {

            case WHAT_SHOW_MSG:
                try {
                    // Replaces the whole list with the worker's new list; msg.obj is always the
                    // ArrayList built in GetMsgRunnable.
                    mListVwData.clear();
                    mListVwData.addAll((ArrayList<SystemMsgInfo>) msg.obj);
                    mLstVwAdapter.notifyDataSetChanged();

                    // With messages, the list and clear link are visible and the empty-state hint
                    // is hidden; the no-messages branch reverses all three.
                    noMsgLyt.setVisibility(View.INVISIBLE);
                    mPullLyt.setVisibility(View.VISIBLE);
                    clearTxt.setVisibility(View.VISIBLE);

                    mActivity.endMsgAnimation();
                    showDialogAnim();
                }catch(Exception e){

                }
                break;

            // Reached when the response array is empty, including after a successful clear; the
            // dialog still opens and shows the empty-state hint.
            case WHAT_NO_MSG:
                try {
                    mListVwData.clear();
                    mLstVwAdapter.notifyDataSetChanged();
                    mPullLyt.setVisibility(View.INVISIBLE);
                    noMsgLyt.setVisibility(View.VISIBLE);
                    clearTxt.setVisibility(View.INVISIBLE);

                    mActivity.endMsgAnimation();
                    showDialogAnim();
                }catch(Exception e){

                }
                break;

            // A failed fetch shows a toast and hides the loading image but never shows the dialog,
            // so on a first open nothing appears on screen.
            case WHAT_EXCEPTION:
                try {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.get_data_failed), screenWidth);
                    ViewAnimUtil.hideLoading(loadingImgVw,350);
                }catch(Exception e){

                }
                break;

            case WHAT_TOAST:
                try {
                    MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
                }catch(Exception e){

                }
                break;

            // Posted by ClearRunnable after a successful clear; it reruns the fetch, whose result
            // then replaces the list through the branches above.
            case WHAT_REFRESH_DATA:
                new Thread(new GetMsgRunnable()).start();
                break;

            default:
                break;
        }//switch
    }//handleMy

    /**
     * Runs on any dismissal, whether by the back button, back press or a touch outside. It first
     * notifies the outer listener, then animates the activity's title icons.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mDismissListener!=null){
                mDismissListener.onDismiss();
            }

            // Passes innerTitleLyt to the title-icon hide animation.
            ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);

        }//onDismiss()
    }//MyDismissListener

    /**
     * Optional; when left null, dismissal only runs the title animation.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener dismissListener){
        mDismissListener=dismissListener;
    }

    /**
     * The annotation only silences API-level lint; the Lollipop-only window calls are still
     * guarded by the runtime version check inside.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showClearDialog() {
        try {

            // The local mView and mDialog shadow the fields of the same name, so this confirmation
            // dialog is separate from the message list dialog.
            View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

            int iconL = (int) (screenWidth * 0.08f);
            View icon = mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
            iconParams.width = iconL;
            iconParams.height = iconL;
            iconParams.topMargin = (int) (screenWidth * 0.12f);
            icon.setLayoutParams(iconParams);
            icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
            icon.setVisibility(View.VISIBLE);

            int titleMT = (int) (screenWidth * 0.06f);
            int titleMB = (int) (screenWidth * 0.00f);
            TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
            title.setPadding(0, titleMT, 0, titleMB);
            title.setVisibility(View.VISIBLE);
            title.setTextColor(Color.GRAY);
            title.setText(mActivity.getString(R.string.clear_msg_dialog_txt1));
            title.setVisibility(View.VISIBLE);

            //container
            int containerMB = (int) (screenWidth * 0.04f);
            // containerParams is kept and updated again below to add the navigation-bar height
            // once the window flags are set.
            LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
            ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            containerParams.setMargins(0, 0, 0, containerMB);
            container.setLayoutParams(containerParams);

            // A bottom-sheet style dialog holding a fixed title and one tappable option row built
            // in code.
            Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

            int p1=(int)(screenWidth*0.07f);
            int p2=(int)(screenWidth*0.11f);
            // The only option row. It is added to the inflated container at runtime, and tapping
            // it triggers the clear through SelectOptionListener.
            TextView textView=new TextView(mActivity);
            textView.setTextColor(0xff333333);
            textView.setPadding(0,p1,0,p2);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
            textView.setGravity(Gravity.CENTER);
            //params
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText(mActivity.getString(R.string.clear_msg_dialog_txt2));
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            container.addView(textView);

            // The dialog is shown before its window attributes are adjusted; width and bottom
            // gravity are then applied to the live window.
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.setCancelable(true);
            mDialog.show();

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();

            // Full screen width and anchored to the bottom edge.
            lp.width = (int) (screenWidth * 1.00f);

            lp.gravity = Gravity.BOTTOM;
            w.setAttributes(lp);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
                try {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // Because the navigation bar becomes translucent, the option container's
                    // bottom margin grows by the bar height. Example: bar 126 px and margin 43 px
                    // at width 1080 gives 169 px.
                    containerParams.setMargins(0, 0, 0, navigationBarH+containerMB);
                    container.setLayoutParams(containerParams);
                }catch(Exception e){

                }
            }//if


            w.setWindowAnimations(R.style.dialogWindowAnim3);

            // The listener gets this confirmation dialog, not the list dialog, so a tap closes
            // only the confirmation.
            textView.setOnClickListener(new SelectOptionListener(mDialog));

        } catch (Exception e) {

        }
    }//showClearDialog

    /**
     * Starts the clear only when the network is reachable; otherwise it shows a toast and leaves
     * the confirmation open so the user can retry.
     */
    private class SelectOptionListener implements View.OnClickListener{
        private Dialog mDialog;

        SelectOptionListener(Dialog mDialog){
            this.mDialog = mDialog;
        }

        @Override
        public void onClick(View v) {
            try {
                // The confirmation is dismissed before the worker starts, so a second tap cannot
                // start a second clear through it.
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    mDialog.dismiss();
                    new Thread(new ClearRunnable()).start();

                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }
            }catch(Exception e){

            }
        }
    }


    /**
     * Fetches and parses the message list on a worker thread and reports only through myHandler,
     * because views must not be touched here. Any exception, including a missing JSON key in any
     * single entry, ends the whole fetch with WHAT_EXCEPTION.
     */
    private class GetMsgRunnable implements Runnable{
        @Override
        public void run() {
            try {
                // The query carries the phone, a key derived from that phone, and fixed flag
                // values; ClearRunnable uses the same endpoint with a different flag.
                String strUrl = "https://app.example/memory/get_msg?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&flag=1&decode=1";


                String result = GetDataFromServer.getAesStringFromServer(strUrl);


                // Expects a top-level getSystemMsg object holding status, now and msgList; if any
                // of these is absent, the code jumps to the catch below.
                JSONObject resultJsonObject = new JSONObject(result);
                JSONObject mJO = (JSONObject) resultJsonObject.get("getSystemMsg");
                String mStatus = mJO.getString("status");


                // Only this exact status string counts as success; any other value is reported as
                // a failure.
                if ("6200".equals(mStatus)) {

                    // The server's current time string goes to the adapter before the list is
                    // handed over.
                    mLstVwAdapter.setNowTimeStr(mJO.getString("now"));


                    // The list is rebuilt from scratch on each fetch and handed to the adapter on
                    // the main thread, so a refresh after clearing replaces the old entries.
                    ArrayList<SystemMsgInfo> newList = new ArrayList<SystemMsgInfo>();
                    JSONArray jsonArray = (JSONArray) mJO.get("msgList");


                    // Each entry is filtered in two steps: by type, then by image type.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = (JSONObject) jsonArray.get(i);

                        int type = jo.getInt("type");

                        // Only these six type values are kept; an entry with type 5 or any value
                        // outside the set is skipped without error.
                        if (type == 1 || type == 2 ||
                                type == 3 || type == 4 ||
                                type == 6 || type == 7) {

                            // getInt("imgType") runs before the type == 1 test, so even type 1
                            // entries must carry imgType or the fetch fails. Example: type 3 with
                            // imgType 21 is kept, type 3 with imgType 11 is dropped, and type 1
                            // with imgType 11 is kept.
                            if (jo.getInt("imgType") == 21 || jo.getInt("imgType") == 31 || type == 1) {

                                String imgNameStr = jo.getString("imageName");
                                String urlStr = jo.getString("imgUrl");
                                boolean allowDownload = jo.getBoolean("allowDownload");

                                // Every one of the sixteen extra keys is read with getString, so
                                // each must be present even when empty.
                                String extraImgName0 = jo.getString("extraImgName0");
                                String extraImgName1 = jo.getString("extraImgName1");
                                String extraImgName2 = jo.getString("extraImgName2");
                                String extraImgName3 = jo.getString("extraImgName3");
                                String extraImgName4 = jo.getString("extraImgName4");
                                String extraImgName5 = jo.getString("extraImgName5");
                                String extraImgName6 = jo.getString("extraImgName6");
                                String extraImgName7 = jo.getString("extraImgName7");

                                String extraImgUrl0 = jo.getString("extraImgUrl0");
                                String extraImgUrl1 = jo.getString("extraImgUrl1");
                                String extraImgUrl2 = jo.getString("extraImgUrl2");
                                String extraImgUrl3 = jo.getString("extraImgUrl3");
                                String extraImgUrl4 = jo.getString("extraImgUrl4");
                                String extraImgUrl5 = jo.getString("extraImgUrl5");
                                String extraImgUrl6 = jo.getString("extraImgUrl6");
                                String extraImgUrl7 = jo.getString("extraImgUrl7");

                                String topic0 = jo.getString("topic0");

                                ArrayList<String> imgNameList = new ArrayList<String>();
                                ArrayList<String> imgUrlList = new ArrayList<String>();

                                // The main image always comes first; the non-empty extras follow
                                // in index order. Example: only extraImgName0 and extraImgUrl0 set
                                // gives two-element lists.
                                imgNameList.add(imgNameStr);
                                imgUrlList.add(urlStr);

                                // Names and URLs are filtered separately, each keeping only its
                                // non-empty values.
                                if (!extraImgName0.isEmpty()) imgNameList.add(extraImgName0);
                                if (!extraImgName1.isEmpty()) imgNameList.add(extraImgName1);
                                if (!extraImgName2.isEmpty()) imgNameList.add(extraImgName2);
                                if (!extraImgName3.isEmpty()) imgNameList.add(extraImgName3);
                                if (!extraImgName4.isEmpty()) imgNameList.add(extraImgName4);
                                if (!extraImgName5.isEmpty()) imgNameList.add(extraImgName5);
                                if (!extraImgName6.isEmpty()) imgNameList.add(extraImgName6);
                                if (!extraImgName7.isEmpty()) imgNameList.add(extraImgName7);

                                if (!extraImgUrl0.isEmpty()) imgUrlList.add(extraImgUrl0);
                                if (!extraImgUrl1.isEmpty()) imgUrlList.add(extraImgUrl1);
                                if (!extraImgUrl2.isEmpty()) imgUrlList.add(extraImgUrl2);
                                if (!extraImgUrl3.isEmpty()) imgUrlList.add(extraImgUrl3);
                                if (!extraImgUrl4.isEmpty()) imgUrlList.add(extraImgUrl4);
                                if (!extraImgUrl5.isEmpty()) imgUrlList.add(extraImgUrl5);
                                if (!extraImgUrl6.isEmpty()) imgUrlList.add(extraImgUrl6);
                                if (!extraImgUrl7.isEmpty()) imgUrlList.add(extraImgUrl7);


                                // Built from the entry's type and its recTs string; the remaining
                                // fields are copied one by one from the same JSON object.
                                SystemMsgInfo info = new SystemMsgInfo(type, jo.getString("recTs"));
                                info.setImgType(jo.getInt("imgType"));
                                info.setMySubTitle(new MySubTitle(0, 0, 0, "", "", "", "", "", "", ""));
                                info.setImgInfo(imgNameStr, urlStr);
                                info.setComment(jo.getString("comment"));
                                info.setAddress(jo.getString("address"));
                                info.setMyDate(jo.getInt("recUploadImgDate"));
                                info.setTime(jo.getString("recUploadImgTime"));

                                info.setDiscussId(jo.getInt("discussId"));
                                info.setImgNameList(imgNameList);
                                info.setImgUrlList(imgUrlList);
                                info.setAllowDownload(allowDownload);
                                info.setTopic0(topic0);
                                info.setLikeCount(jo.getInt("likeCount"));
                                info.setDiscussCount(jo.getInt("discussCount"));

                                newList.add(info);
                            }//if

                        }//if


                    }//for

                    // Chooses on the raw array length, not on the kept entries. A response whose
                    // entries are all filtered out still takes the show-list branch with an empty
                    // list.
                    if (jsonArray.length() != 0) {
                        //有消息，继续操作
                        myHandler.sendMessage(myHandler.obtainMessage(WHAT_SHOW_MSG, newList));
                    } else {
                        //无消息
                        myHandler.sendEmptyMessage(WHAT_NO_MSG);
                    }

                } else {
                    // A non-matching status from the server is shown to the user the same way as a
                    // parse or network failure.
                    myHandler.sendEmptyMessage(WHAT_EXCEPTION);
                }

            } catch (Exception e) {
                // Covers network errors, malformed JSON and missing keys alike.
                myHandler.sendEmptyMessage(WHAT_EXCEPTION);
            }
        }
    }

    /**
     * Asks the server to clear the messages; on success it triggers a refetch on the handler's
     * thread. Any other status or any exception ends silently, with no toast, so the list stays
     * unchanged.
     */
    private class ClearRunnable implements Runnable{
        @Override
        public void run() {
            try{
                // Same endpoint and key as GetMsgRunnable, with a different flag value.
                String strUrl = "https://app.example/memory/get_msg?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)+"&flag=3";
                String result = GetDataFromServer.getAesStringFromServer(strUrl);

                JSONObject resultJsonObject = new JSONObject(result);
                JSONObject mJO = (JSONObject) resultJsonObject.get("getSystemMsg");
                String mStatus = mJO.getString("status");


                // Only the same success status as the fetch triggers the refresh.
                if ("6200".equals(mStatus)) {
                    myHandler.sendEmptyMessage(WHAT_REFRESH_DATA);
                }//if

            }catch(Exception e){

            }//try
        }//run()
    }

    private class MyOptionListener implements SelectOptionsDialog.OptionListener {//实现接口

        @Override
        public void click() {


        }

    }

    /**
     * Shared by the back button and the clear link, telling them apart by view id; it holds the
     * list dialog passed in showDialog.
     */
    private class MyOnClickListener implements View.OnClickListener{
        Dialog mDialog;

        MyOnClickListener(Dialog dialog){
            mDialog=dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Dismissing runs MyDismissListener like any other dismissal.
                case R.id.dialog_my_msg_title_back:
                    mDialog.dismiss();
                    break;

                // Opens the confirmation; nothing is cleared until its option is tapped.
                case R.id.dialog_my_msg_title_txt_clear:
                    showClearDialog();
                    break;

                default:
                    break;
            }
        }
    }



}// main class
