/*
 * Shows a full-screen dialog listing agreement text of the given type, fetched from the server on
 * a background thread and drawn as TextViews on the main thread. showDialog builds the layout and
 * starts GetProtocolRunnable, which calls runGetProtocol. That posts the "protocol" JSONArray to
 * MyHandler, which hands it to handleMy to fill txtContainer. The runnable and the handler hold
 * the dialog only through a WeakReference, so a collected dialog receives no callback. The 333 ms
 * flag timer task is scheduled in finally, so it runs on every call, even when the isShowingDialog
 * guard skips the body.
 */
package com.community.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProtocolDialog {
	
	private Activity mActivity;
	
	private Dialog mDialog;
	
	private int screenWidth,titleHeight,titleMarginTop,navigationBarH;

    private LinearLayout txtContainer;

    /**
     * The only message code that handleMy reacts to; any other what value is ignored.
     */
    private static final int MSG_SHOW_PROTOCOL = 1;// 显示协议内容

    /**
     * Created in the constructor with the no-argument Handler constructor, which binds it to the
     * constructing thread's Looper, so the constructor must run on the main thread for handleMy to
     * touch views.
     */
    private MyHandler myHandler = null;// 更新主界面
	
	public ProtocolDialog(Activity activity,int screenWidth, int titleMarginTop, int titleHeight,int navigationBarH){
		this.mActivity=activity;
		this.screenWidth=screenWidth;
        this.titleMarginTop = titleMarginTop;
		this.titleHeight=titleHeight;
		this.navigationBarH=navigationBarH;
        myHandler=new MyHandler(this);
	}
	
	/**
	 * type 1 and type 2 pick the title string; any other value keeps the layout's title text but
	 * is still sent to the server as the type.
	 */
	public void showDialog(int type){
        try {
            if(!MyApplication.isShowingDialog) {
                MyApplication.isShowingDialog = true;

                View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_protocol, null, true);

                LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_protocol_all_lyt);

                //title
                RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_protocol_title_lyt);
                ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
                titleLytParams.height = titleHeight;
                titleLyt.setLayoutParams(titleLytParams);

                RelativeLayout innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.dialog_protocol_title_inner_lyt);
                ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();

                int mBackPadding = (int) (screenWidth * 0.03f);
                int mImgBtnBackW = (int) (screenWidth * 0.097f);
                ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.dialog_protocol_title_back);
                ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
                mImgBtnBackParams.width = mImgBtnBackW;
                mImgBtnBack.setLayoutParams(mImgBtnBackParams);
                mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
                mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);

                TextView mTxtTitle = (TextView) innerTitleLyt.findViewById(R.id.dialog_protocol_title_txt);
                // With screenWidth 1080 the title text is 1080 * 0.037 = 39.96 px.
                mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);
                if (type == 1) {
                    mTxtTitle.setText(R.string.protocol2);
                } else if (type == 2) {
                    mTxtTitle.setText(R.string.protocol4);
                }

                //main
                RelativeLayout mainLyt = (RelativeLayout) allLyt.findViewById(R.id.dialog_protocol_main_lyt);
                // When this check passes, the main area gets a bottom margin of navigationBarH so
                // its content ends above the navigation bar.
                if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
                    ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
                    mainLytParams.bottomMargin = navigationBarH;
                    mainLyt.setLayoutParams(mainLytParams);
                }

                // Stored in a field because handleMy appends to it later, after the fetch returns.
                txtContainer = (LinearLayout)mainLyt.findViewById(R.id.dialog_protocol_txt_container);

                mImgBtnBack.setOnClickListener(new MyBackListener());

                // When offline, only a toast is shown and no fetch starts, so the dialog opens
                // with an empty text area.
                if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                    new Thread(new GetProtocolRunnable(type, ProtocolDialog.this)).start();
                } else {
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                }

                mDialog = new Dialog(mActivity, R.style.subview_dialog);
                mDialog.setContentView(mView);

                // Unlike the web view dialog, tapping outside or pressing back closes this one.
                mDialog.setCanceledOnTouchOutside(true);//设置点击Dialog外部任意区域关闭Dialog
                mDialog.setCancelable(true);
                mDialog.show();//一定要放在设置属性的前面，否则属性虽然保存在lp里了但是实际并没有设置成功

                Window w = mDialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                lp.width = screenWidth;
                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                w.setAttributes(lp);

                //沉浸式状态栏时，标题栏向下扩展titleMarginTop
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 透明状态栏
                        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        //透明导航栏
                        w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                        w.setStatusBarColor(Color.TRANSPARENT);

                        titleLytParams.height = titleHeight + titleMarginTop;
                        titleLyt.setLayoutParams(titleLytParams);

                        innerTitleLytParams.topMargin = titleMarginTop;
                        innerTitleLyt.setLayoutParams(innerTitleLytParams);

                    }
                } catch (Exception e) {

                }
                w.setWindowAnimations(R.style.dialogWindowAnim5);
                Animation mAnim;
                mAnim = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
                mAnim.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
                mView.startAnimation(mAnim);
            }
        }catch (Exception e){

        }finally {
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
	}
	
	/**
	 * Only dismisses the dialog; a failing dismiss is swallowed.
	 */
	private class MyBackListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
            try{
                mDialog.dismiss();
            }catch (Exception e){

            }

		}
	}

    /**
     * A static class holding a WeakReference, so the running thread does not keep the dialog or
     * its activity reachable.
     */
    private static class GetProtocolRunnable implements Runnable {
        private int type;
        private WeakReference<ProtocolDialog> reference;

        GetProtocolRunnable(int type,ProtocolDialog view) {
            this.type=type;
            reference = new WeakReference<ProtocolDialog>(view);
        }
        @Override
        public void run() {
            ProtocolDialog view = reference.get();
            if (view != null) {
                view.runGetProtocol(type);
            }
        }
    }

	/**
	 * Runs on the worker thread. The request carries the type and from=3. The response must be a
	 * JSON object whose "protocol" key holds an array. Any failure in the fetch, the parse, a
	 * missing key or the cast is swallowed, so no message is sent and the container stays empty.
	 */
	private void runGetProtocol(int type) {
        try{
            String strUrl = "https://app-server.example/memory/protocol?type=" + type + "&from=3";

            String result = GetDataFromServer.getAesStringFromServer(strUrl);
            org.json.JSONObject myjson = new org.json.JSONObject(result);
            JSONArray mJSONObject = (JSONArray) myjson.get("protocol");

            Message message = new Message();
            message.what = MSG_SHOW_PROTOCOL;
            message.obj = mJSONObject;
            myHandler.sendMessage(message);

        }catch (Exception e){

        }
    }

    /**
     * Static for the same reason as GetProtocolRunnable; messages that arrive after the dialog is
     * collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ProtocolDialog> reference;

        public MyHandler(ProtocolDialog view) {
            reference = new WeakReference<ProtocolDialog>(view);
        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ProtocolDialog view = reference.get();
            if (view != null) {
                view.handleMy(msg);
            }
        }
    }

    /**
     * Each array element becomes an optional title view plus a content view, appended in array
     * order. Because views are only appended, a second delivered message would add a second copy
     * of the text.
     */
    private void handleMy(Message msg) {
        switch (msg.what) {
            case MSG_SHOW_PROTOCOL:
                try{
                    JSONArray mJSONObject = (JSONArray) msg.obj;
                    // With screenWidth 1080 this gives side padding 64, top padding 10 and title
                    // bottom padding 32; the content bottom padding is also 64.
                    int marginW = (int) (screenWidth * 0.06f);
                    int marginT = (int) (screenWidth * 0.01f);
                    int marginB = (int) (screenWidth * 0.03f);
                    for (int i = 0; i < mJSONObject.length(); i++) {
                        // getJSONObject or getString throws on a bad element, which ends the loop
                        // but keeps the views already added.
                        JSONObject jObject = mJSONObject.getJSONObject(i);
                        String title = jObject.getString("title");

                        // An empty title adds no title view; the content view is added either way.
                        if(!title.isEmpty()){
                            TextView titleTV=new TextView(mActivity);
                            titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.038f);
                            titleTV.setTextColor(0xff111111);
                            titleTV.setPadding(marginW,marginT,marginW,marginB);
                            titleTV.setText(title);
                            txtContainer.addView(titleTV);
                        }

                        String content = jObject.getString("content");

                        TextView contentTV=new TextView(mActivity);
                        contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.035f);
                        contentTV.setLineSpacing(screenWidth*0.009f, 1f);
                        contentTV.setTextColor(0xff666666);
                        contentTV.setPadding(marginW,marginT,marginW,(int) (screenWidth*0.06f));
                        contentTV.setText(content);
                        txtContainer.addView(contentTV);
                    }
                }catch (Exception e){
                }
                break;
        }
    }
}
