/*
 * Builds and shows a bottom-anchored protocol-consent dialog that cannot be cancelled, with a
 * summary block filled from a server response. showDialog inflates the layout, sizes everything
 * from the activity's screen width, then calls showProtocolAbstractTxt. That method shows cached
 * summary strings, or, when the cache is empty, starts a worker thread that fetches and parses
 * them and posts MSG_REFRESH_ABSTRACT to a handler, which fills the text views on the handler's
 * thread. Tapping either bold protocol link dismisses the dialog and slides a SubViewProtocol page
 * into subviewLyt; when that page is dismissed, hideSubview slides it out and calls showDialog
 * again, building a new dialog. Agree stores newProtocolVersion through FirstEnterHelper, while
 * reject logs out only when a network is available.
 */
package com.community.dialog;

import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.subview.SubViewProtocol;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AgreeProtocolDialog {

    /**
     * The default of 1 is always replaced by the constructor argument, which the agree button
     * stores.
     */
    private int newProtocolVersion = 1;
    private CommunityActivity mActivity;
    /**
     * The worker thread writes this map and the handler's thread reads it, so it is concurrent. It
     * lives as long as this object, so dialogs rebuilt after a subview reuse the text without
     * fetching again. An empty map is the signal that a fetch is needed.
     */
    private ConcurrentHashMap<String, String> protocolAbstractMap = new ConcurrentHashMap<>();
    private RelativeLayout subviewLyt;
    /**
     * These are copied from the activity once, at construction, so later changes on the activity
     * are not seen here.
     */
    private int screenWidth, navigationBarH,titleMarginTop;
    /**
     * showDialog assigns these on each call, and the handler path writes into whichever views were
     * assigned last.
     */
    private TextView abstractTitleTxt,abstractTxt1,abstractTxt2,abstractTxt3;

    public AgreeProtocolDialog(CommunityActivity activity,RelativeLayout subviewLyt,int newProtocolVersion) {
        this.mActivity=activity;
        this.screenWidth=mActivity.screenWidth;
        this.navigationBarH=mActivity.navigationBarH;
        this.titleMarginTop=mActivity.titleMarginTop;
        this.subviewLyt=subviewLyt;
        this.newProtocolVersion=newProtocolVersion;

        // The no-argument Handler constructor binds to the looper of the thread that runs this
        // constructor, and that is where handleMy runs.
        this.myHandler=new MyHandler(this);
    }

    /**
     * On a cache hit this sets all four texts. On a miss it starts a fetch thread and returns, and
     * the views are filled later through the handler. Exceptions are swallowed, so any failure
     * leaves the views as inflated.
     */
    private void showProtocolAbstractTxt(){
        try {
            if (!protocolAbstractMap.isEmpty()){
                String title=protocolAbstractMap.get("title");
                String abstractStr1=protocolAbstractMap.get("abstrast1");
                String abstractStr2=protocolAbstractMap.get("abstrast2");
                String abstractStr3=protocolAbstractMap.get("abstrast3");

                abstractTxt1.setText(abstractStr1);
                abstractTxt2.setText(abstractStr2);
                abstractTxt3.setText(abstractStr3);

                abstractTitleTxt.setText(title);
            }else {
                // Each call made while the map is empty starts its own thread. A failed fetch
                // leaves the map empty, so the next showDialog tries again.
                new Thread(new GetProtocolAbstractRunnable(this)).start();
            }
        }catch (Exception e){}
    }

    /**
     * This runs on the worker thread. The response must hold a "protocolAbstract" object with all
     * four string keys. getString throws on a missing key before any put, so the map gets either
     * all four values or none.
     */
    private void runGetProtocolAbstract(){
        try{
            String strUrl = "https://memory-app.example/memory/protocol_abstract";
            String resultJson=GetDataFromServer.getAesStringFromServer(strUrl);

            // get returns Object, so a non-object value fails this cast and ends in the catch with
            // nothing stored.
            JSONObject mJSONObjectAll=(JSONObject)new JSONObject(resultJson).get("protocolAbstract");

            String title=mJSONObjectAll.getString("title");
            String abstractStr1=mJSONObjectAll.getString("abstrast1");
            String abstractStr2=mJSONObjectAll.getString("abstrast2");
            String abstractStr3=mJSONObjectAll.getString("abstrast3");
            protocolAbstractMap.put("title",title);
            protocolAbstractMap.put("abstrast1",abstractStr1);
            protocolAbstractMap.put("abstrast2",abstractStr2);
            protocolAbstractMap.put("abstrast3",abstractStr3);

            // The message is sent only after all four puts. When showProtocolAbstractTxt runs
            // again it then sees a non-empty map and fills the views instead of fetching.
            myHandler.sendEmptyMessage(MSG_REFRESH_ABSTRACT);
        }catch (Exception e){}
    }

    private AgreeProtocolDialog.MyHandler myHandler;
    private final int MSG_REFRESH_ABSTRACT =0;
    /**
     * The class is static and keeps only a weak reference, so queued messages do not keep the
     * dialog object reachable. If that object has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AgreeProtocolDialog> reference;
        public MyHandler(AgreeProtocolDialog mAgreeProtocolDialog) {
            reference = new WeakReference<AgreeProtocolDialog>(mAgreeProtocolDialog);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AgreeProtocolDialog mAgreeProtocolDialog=reference.get();
            if (mAgreeProtocolDialog!=null){
                mAgreeProtocolDialog.handleMy(msg);
            }
        }
    }
    /**
     * The runnable holds a weak reference to the outer object, as the handler does, and calls back
     * into runGetProtocolAbstract on the new thread.
     */
    private static class GetProtocolAbstractRunnable implements Runnable {
        private WeakReference<AgreeProtocolDialog> reference;

        public GetProtocolAbstractRunnable(AgreeProtocolDialog mAgreeProtocolDialog) {
            reference = new WeakReference<AgreeProtocolDialog>(mAgreeProtocolDialog);
        }

        @Override
        public void run() {
            reference.get().runGetProtocolAbstract();
        }
    }
    /**
     * Only MSG_REFRESH_ABSTRACT is handled, and any other what value is ignored.
     */
    private void handleMy(Message msg){
        switch (msg.what){
            case MSG_REFRESH_ABSTRACT:
                showProtocolAbstractTxt();
                break;
        }
    }

    /**
     * Each call inflates a fresh view tree and creates a new Dialog. This is how the dialog comes
     * back after hideSubview.
     */
    public void showDialog(){
        try {
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.agree_protocol_dialog,null,true);

            LinearLayout myLayout=(LinearLayout)mView.findViewById(R.id.agree_dialog_protocol_lyt);
            ViewGroup.MarginLayoutParams myLayoutMargin=(ViewGroup.MarginLayoutParams)myLayout.getLayoutParams();
            // Every size is a fraction of screenWidth. For example, with a width of 1080 the top
            // margin is (int)(1080*0.066) = 71 px.
            myLayoutMargin.setMargins(0, (int)(screenWidth*0.066f), 0, (int)(screenWidth*0.0f));
            myLayout.setLayoutParams(myLayoutMargin);


            RelativeLayout abstractContainer=(RelativeLayout)myLayout.findViewById(R.id.agree_dialog_abstract_container);
            ViewGroup.MarginLayoutParams abstractContainerMargin=(ViewGroup.MarginLayoutParams)abstractContainer.getLayoutParams();
            // For a width of 1080, the summary box is (int)(1080*1.05) = 1134 px high and
            // (int)(1080*0.8f) = 864 px wide.
            abstractContainerMargin.height=(int)(screenWidth*1.05);
            abstractContainerMargin.width=(int)(screenWidth*0.8f);
            abstractContainer.setLayoutParams(abstractContainerMargin);

            LinearLayout abstractLyt=(LinearLayout)abstractContainer.findViewById(R.id.agree_dialog_abstract_lyt);
            // Text sizes use COMPLEX_UNIT_PX, so they scale with screen width rather than density.
            // For example, 1080*0.033 is about 35.6 px.
            float abstractTxtSize=screenWidth*0.033f;
            abstractTitleTxt=(TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_title);
            abstractTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
            abstractTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            float abstractLineSpacing=screenWidth*0.018f;
            int abstractTxtPTop=(int)(screenWidth*0.06f);
            abstractTxt1=(TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_txt1);
            abstractTxt2=(TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_txt2);
            abstractTxt3=(TextView)abstractLyt.findViewById(R.id.agree_dialog_abstract_txt3);
            abstractTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,abstractTxtSize);
            abstractTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,abstractTxtSize);
            abstractTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX,abstractTxtSize);
            abstractTxt1.setLineSpacing(abstractLineSpacing,1.0f);
            abstractTxt2.setLineSpacing(abstractLineSpacing,1.0f);
            abstractTxt3.setLineSpacing(abstractLineSpacing,1.0f);

            abstractTxt1.setPadding(0,(int)(screenWidth*0.05f),0,0);
            abstractTxt2.setPadding(0,abstractTxtPTop,0,0);
            abstractTxt3.setPadding(0,0,0,0);

            // This must come after the four text views are assigned, because both the cached path
            // and the later handler path write into them.
            showProtocolAbstractTxt();

            float protocolTxtsize1=screenWidth*0.032f;
            float protocolTxtsize2=screenWidth*0.032f;
            int protocolTxtPH=(int)(screenWidth*0.0f);
            int protocolTxtPW=(int)(screenWidth*0.005f);
            TextView protocolTxt1=(TextView)myLayout.findViewById(R.id.agree_dialog_protocol_txt1);
            TextView protocolTxt2=(TextView)myLayout.findViewById(R.id.agree_dialog_protocol_txt2);
            TextView protocolTxt3=(TextView)myLayout.findViewById(R.id.agree_dialog_protocol_txt3);
            TextView protocolTxt4=(TextView)myLayout.findViewById(R.id.agree_dialog_protocol_txt4);
            protocolTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,protocolTxtsize1);
            protocolTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX,protocolTxtsize2);
            protocolTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX,protocolTxtsize1);
            protocolTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX,protocolTxtsize2);
            protocolTxt1.setPadding(0,0,0,protocolTxtPH);
            protocolTxt2.setPadding(protocolTxtPW,0,protocolTxtPW,protocolTxtPH);
            protocolTxt3.setPadding(0,0,0,protocolTxtPH);
            protocolTxt4.setPadding(protocolTxtPW,0,protocolTxtPW,protocolTxtPH);
            // Only the second and fourth protocol texts are bold and get click listeners, so they
            // act as the links to the two protocol pages.
            protocolTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            protocolTxt4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            protocolTxt2.setAlpha(0.7f);
            protocolTxt4.setAlpha(0.7f);

            LinearLayout btnLyt=(LinearLayout)mView.findViewById(R.id.agree_dialog_confirm_lyt);
            ViewGroup.MarginLayoutParams btnLytParams=(ViewGroup.MarginLayoutParams)btnLyt.getLayoutParams();
            // For a width of 1080 the bottom margin starts at (int)(1080*0.13) = 140. The Lollipop
            // branch below adds navigationBarH to it.
            btnLytParams.setMargins(0, (int)(screenWidth*0.08f), 0, (int)(screenWidth*0.13f));
            TextView rejectTxt=(TextView)btnLyt.findViewById(R.id.agree_dialog_reject);
            TextView agreeTxt=(TextView)btnLyt.findViewById(R.id.agree_dialog_agree);
            float btnTxtSize=screenWidth*0.033f;
            int btnM1=(int)(screenWidth*0.03f);
            int btnM2=(int)(screenWidth*0.03f);
            int btnPW=(int)(screenWidth*0.07f);
            int btnPH=(int)(screenWidth*0.04f);
            rejectTxt.setPadding(btnPW,btnPH,btnPW,btnPH);
            agreeTxt.setPadding(btnPW,btnPH,btnPW,btnPH);
            rejectTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTxtSize);
            agreeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnTxtSize);
            rejectTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            agreeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            rejectTxt.setAlpha(0.7f);
            agreeTxt.setAlpha(0.7f);
            ViewGroup.MarginLayoutParams agreeTxtParams=(ViewGroup.MarginLayoutParams)agreeTxt.getLayoutParams();
            // The agree and reject margins are mirrored. Both values are 0.03 of the width, which
            // is 32 px at 1080.
            agreeTxtParams.setMargins(btnM1, 0, btnM2, 0);
            agreeTxt.setLayoutParams(agreeTxtParams);
            ViewGroup.MarginLayoutParams rejectTxtParams=(ViewGroup.MarginLayoutParams)rejectTxt.getLayoutParams();
            rejectTxtParams.setMargins(btnM2, 0, btnM1, 0);
            rejectTxt.setLayoutParams(rejectTxtParams);

            Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
            mDialog.setContentView(mView);
            // With both outside-touch and back cancellation disabled, only the click handlers
            // below can close the dialog.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.show();

            // The window attributes are changed after show(), making the dialog the full screen
            // width and pinned to the bottom.
            Window window=mDialog.getWindow();
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            layoutParams.width=screenWidth;
            layoutParams.gravity=Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            window.setWindowAnimations(R.style.dialogWindowAnim3);

            try{
                // On Lollipop and later the window draws under a light status bar and a
                // translucent navigation bar. The button row's bottom margin grows by
                // navigationBarH so the buttons stay above the navigation bar.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    window.getDecorView().setSystemUiVisibility(option);

                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                    btnLytParams.bottomMargin+=navigationBarH;
                    btnLyt.setLayoutParams(btnLytParams);
                }
            }catch(Exception e){

            }

            // One listener serves all four views and chooses the action by view id.
            AgreeDialogListener listener=new AgreeDialogListener(mDialog);
            protocolTxt2.setOnClickListener(listener);
            protocolTxt4.setOnClickListener(listener);
            rejectTxt.setOnClickListener(listener);
            agreeTxt.setOnClickListener(listener);
        }catch (Exception e){

        }
    }
    private class AgreeDialogListener implements View.OnClickListener{
        Dialog mDialog;
        AgreeDialogListener(Dialog dialog){
            this.mDialog=dialog;
        }
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.agree_dialog_protocol_txt2:
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }

                    // The flag is set to 21 here, and hideSubview resets it to 0.
                    mActivity.subviewFlag=21;
                    SubViewProtocol mProtocolDialog=new SubViewProtocol(mActivity,screenWidth,titleMarginTop,navigationBarH);
                    mProtocolDialog.setDismissListener(new SubViewDismissListener());
                    // The slide-in starts before the old children are removed and the new page is
                    // added. Page 1 belongs to the second protocol text, page 2 to the fourth.
                    showSubView();
                    subviewLyt.removeAllViews();
                    subviewLyt.addView(mProtocolDialog.getView(1));
                    break;
                case R.id.agree_dialog_protocol_txt4:
                    if (mDialog!=null){
                        mDialog.dismiss();
                    }

                    mActivity.subviewFlag=21;
                    SubViewProtocol mProtocolDialog2=new SubViewProtocol(mActivity,screenWidth,titleMarginTop,navigationBarH);
                    mProtocolDialog2.setDismissListener(new SubViewDismissListener());
                    showSubView();
                    subviewLyt.removeAllViews();
                    subviewLyt.addView(mProtocolDialog2.getView(2));
                    break;
                // Reject leaves the dialog showing. It calls logoutThisAccount(false) only when a
                // network is available; otherwise it shows a toast.
                case R.id.agree_dialog_reject:
                    try {
                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            mActivity.logoutThisAccount(false);
                        }else{
                            MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
                        }
                    }catch (Exception e){}
                    break;
                // Agree clears any subview, dismisses this dialog and stores newProtocolVersion.
                case R.id.agree_dialog_agree:
                    try {
                        subviewLyt.removeAllViews();
                        if (mDialog!=null){
                            mDialog.dismiss();
                        }
                        FirstEnterHelper.setProtocolVersion(mActivity,newProtocolVersion);
                    }catch (Exception e){}
                    break;
            }
        }
    }

    //隐藏subview动画
    private void hideSubview() {
        // The slide-out and the flag reset happen only when subviewLyt has no animation attached.
        // showDialog runs in either case, so the consent dialog always reappears.
        try {
            if(subviewLyt.getAnimation()==null) {
                mActivity.subviewFlag = 0;
                Animation mAnimRightOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_out);
                subviewLyt.startAnimation(mAnimRightOut);
                subviewLyt.setVisibility(View.INVISIBLE);
            }

            showDialog();
        }catch (Exception e){}
    }
    //显示subview动画
    private void showSubView() {
        // The slide-in uses a decelerate interpolator with ViewAnimUtil.ANIM_FACTOR, and the
        // layout becomes visible as the animation starts.
        Animation mAnimRightIn=AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
        mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
        subviewLyt.startAnimation(mAnimRightIn);
        subviewLyt.setVisibility(View.VISIBLE);
    }
    //从subview返回
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        /**
         * Each SubViewProtocol created by the link handlers gets one of these listeners, so
         * closing a protocol page returns the user to a freshly built consent dialog.
         */
        @Override
        public void onDismiss() {
            hideSubview();
        }
    }
}
