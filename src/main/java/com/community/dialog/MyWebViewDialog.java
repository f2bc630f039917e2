/*
 * Shows a full-width dialog with a WebView that loads the given URL under a title bar. The title's
 * back button and the hardware back key both go to goBack. goBack steps back through the WebView's
 * page history first. Only when there is no earlier page does it notify the dismiss listener, hide
 * the title icon, close the dialog and tear down the WebView. The static
 * MyApplication.isShowingDialog flag gates showDialog: it does nothing while the flag is set, and
 * it sets the flag itself.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.Timer;

public class MyWebViewDialog {
	
	/**
	 * Optional callback installed through setDismissListener; while it is null, goBack closes the
	 * dialog without notifying anyone.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;

	private CommunityActivity mActivity;
	
	private Dialog mDialog;
	
	/**
	 * titleH is the base title bar height, and titleMarginTop is the extra height added on
	 * Lollipop and later so the title content sits below the transparent status bar.
	 */
	private int screenWidth,titleH,titleMarginTop;//顶部titleLyt高

    /**
     * Kept as fields because goBack needs mainLyt to detach the WebView and innerTitleLyt for the
     * hide animation after showDialog has returned.
     */
    private RelativeLayout mainLyt,innerTitleLyt;
    
    private WebView webView;
	
	/**
	 * Sizes are copied once here, so later changes to the activity's fields do not reach this
	 * dialog.
	 */
	public MyWebViewDialog(CommunityActivity activity){
		this.mActivity=activity;
		screenWidth=mActivity.screenWidth;
		titleH=mActivity.titleH;
		titleMarginTop=mActivity.titleMarginTop;
	}
	
	/**
	 * Each successful call inflates a fresh layout and WebView, so the dialog can be shown again
	 * after goBack has destroyed the previous WebView.
	 */
	public void showDialog(String url){
        if(!MyApplication.isShowingDialog){
            MyApplication.isShowingDialog=true;

            MyClickListener listener=new MyClickListener();
            View mView= LayoutInflater.from(mActivity).inflate(R.layout.dialog_webview, null, true);

            //title
            RelativeLayout titleLyt=(RelativeLayout)mView.findViewById(R.id.dialog_webview_title_lyt);
            ViewGroup.MarginLayoutParams titleLytParams=(ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
            titleLytParams.height=titleH;
            titleLyt.setLayoutParams(titleLytParams);

            innerTitleLyt=(RelativeLayout)titleLyt.findViewById(R.id.dialog_webview_title_inner_lyt);

            // With screenWidth 1080 the padding is (int)32.4 = 32 and the button width is
            // (int)104.76 = 104, with 16 px of right padding.
            int mBackPadding=(int) (screenWidth*0.03f);
            int mImgBtnBackW = (int) (screenWidth * 0.097f);

            ImageButton mImgBtnBack=(ImageButton)innerTitleLyt.findViewById(R.id.dialog_webview_title_back);
            ViewGroup.MarginLayoutParams mImgBtnBackParams=(ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
            mImgBtnBackParams.width=mImgBtnBackW;
            mImgBtnBack.setLayoutParams(mImgBtnBackParams);
            mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
            mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
            mImgBtnBack.setOnClickListener(listener);

            //main
            mainLyt=(RelativeLayout)mView.findViewById(R.id.dialog_webview_main_lyt);
            webView=(WebView)mainLyt.findViewById(R.id.dialog_webview_container);

            //load url
            webView.loadUrl(url);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);     //设置适应Html5的一些方法
            webSettings.setJavaScriptEnabled(true);     //支持js
            // LOAD_NO_CACHE makes every page load go to the network instead of the WebView cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient());//打开新网页时不调用系统浏览器, 而是在当前WebView中显示

            Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
            // The content slides in from the right after an 88 ms delay.
            mAnimRightIn.setStartOffset(88);
            mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
            mView.startAnimation(mAnimRightIn);

            ViewAnimUtil.subShowTitleAnim(innerTitleLyt);

            mDialog = new Dialog(mActivity, R.style.subview_dialog);
            mDialog.setContentView(mView);
            mDialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
            // Because the dialog is not cancelable, the back key does not close it directly;
            // DialogOnKeyListener routes it to goBack instead.
            mDialog.setCancelable(false);
            mDialog.setOnKeyListener(new DialogOnKeyListener());//返回键由goBack处理
            mDialog.show();//一定要放在设置属性的前面，否则属性虽然保存在lp里了但是实际并没有设置成功

            Window w = mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=screenWidth;
            lp.height=WindowManager.LayoutParams.MATCH_PARENT;
            w.setAttributes(lp);
            //沉浸式状态栏时，标题栏向下扩展titleMarginTop
            try {
                // Example: titleH 120 and titleMarginTop 60 give a 180 px title layout whose inner
                // part is pushed down 60 px, so the button row keeps its 120 px height below the
                // status bar. If any of these window calls throws, the title keeps its base
                // height.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 透明状态栏
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    //透明导航栏
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    w.setStatusBarColor(Color.TRANSPARENT);

                    titleLytParams.height=titleH+titleMarginTop;
                    titleLyt.setLayoutParams(titleLytParams);
                    ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
                    innerTitleLytParams.topMargin=titleMarginTop;
                    innerTitleLyt.setLayoutParams(innerTitleLytParams);

                }
            }catch (Exception e){

            }
            w.setWindowAnimations(R.style.dialogWindowAnim5);
            // A MyApplication.SetShowDialogFlagTimeTask is scheduled 333 ms after the dialog is
            // shown.
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
	}

	/**
	 * Does the same notification and title hide as goBack's closing branch, but only when it is
	 * registered as a dialog dismiss listener.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener {//调用时能保证dismiss()执行已完毕
        @Override
        public void onDismiss(DialogInterface dialog) {
        	if(mDismissListener != null){
        		mDismissListener.onDismiss();
        	}
        	ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
        }
    }
	
	private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	switch(v.getId()){
				case R.id.dialog_webview_title_back:
					goBack();
					break;
			}
        }
    }
	
	/**
	 * The order matters: the dialog is dismissed first, then loading stops, and the WebView is
	 * detached from mainLyt before destroy() so it is out of the view tree when destroyed. Any
	 * exception along the way is swallowed.
	 */
	private void goBack(){
		try{
            if(webView.canGoBack()){
                webView.goBack();//返回上一页面
                return;//直接返回
            }else {
				// mDialog stays null when showDialog has never passed its guard, and then back
				// does nothing.
				if (mDialog != null) {
					if (mDismissListener != null) {
						mDismissListener.onDismiss();
					}
					ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
					mDialog.dismiss();
					webView.stopLoading();
					mainLyt.removeView(webView);
					webView.destroy();
				}
			}

		}catch (Exception e){
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null turns off notification.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		mDismissListener = l;
	}
	
	private class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        	boolean result=false;
            // Only the up event is consumed. The down event returns false, but since the dialog is
            // not cancelable it does not close on it.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {//只在抬起时处理，避免重复触发
            	goBack();
            	result=true;
            }
            return result;
        }
    }
}
