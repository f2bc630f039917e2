/*
 * Shows a bottom-anchored hint dialog that tells the user how much reward replying to a message
 * earns, with every size derived from the activity's screen width. showDialog returns at once
 * unless the reward value is positive. Otherwise it tints the activity's navigation bar, inflates
 * and scales the layout, and wires the button and a dismiss listener before showing the dialog.
 * The dismiss listener restores the navigation bar to outerNavigationBarColor, which
 * setOuterNavigationBarColor can change any time before the dialog closes. Window width, gravity
 * and system-bar flags are applied to the dialog's window after show().
 */
package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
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

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

public class ReplyPaidMsgHint {
	private CommunityActivity mActivity;
	
	/**
	 * Copied from the activity once in the constructor, so later changes there are not seen here.
	 */
	private int screenWidth;
	private int navigationBarH;
	private Dialog mDialog;
	private String mUserPhone;
	/**
	 * Colour put back on the navigation bar when the dialog is dismissed, unless a caller
	 * overrides it.
	 */
	private int outerNavigationBarColor = Color.rgb(232, 232, 232);
	
	
	public ReplyPaidMsgHint(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		screenWidth = mActivity.screenWidth;
		mUserPhone = mActivity.mUserPhone;
		navigationBarH = mActivity.navigationBarH;
	}


	public void showDialog() {

		// Zero or negative rewards show nothing, and the navigation bar is left untouched because
		// the tint below comes after this check.
		if (!(MyApplication.REPLY_PAY_TO_CHAT_REWAOD > 0)) { //0和负数都不显示引导
			return;
		}
		// Tinted before the dialog appears; MyDismiss puts back outerNavigationBarColor
		// afterwards.
		mActivity.setNavigationBarColor(Color.rgb(245, 245, 245));
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_reply_paid_msg_hint, null, true);  
		MyClickListener mMyClickListener = new MyClickListener();
		
		//图片
		ImageView img = (ImageView)mView.findViewById(R.id.dialog_reply_paid_msg_hint_img);
		// Square icon side, e.g. screenWidth 1080 gives (int)118.8 = 118 px.
		int imgL = (int)(0.11f*screenWidth);
		ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams)img.getLayoutParams();
		imgParams.height = imgL;
		imgParams.width = imgL;
		imgParams.setMargins(0, (int)(0.15f*screenWidth), 0, (int)(0.08f*screenWidth));
		img.setLayoutParams(imgParams);
		img.setAlpha(0.6f);
		
		//描述
		TextView descTxt = (TextView)mView.findViewById(R.id.dialog_reply_paid_msg_hint_desc);
		// Sizes use raw pixels, so text scales with screen width rather than with the user's
		// font-scale setting.
		descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
		descTxt.setPadding(0, 0, 0, (int)(0.05f*screenWidth));
		descTxt.setLineSpacing(0.033f*screenWidth, 1.0f);
		
		LinearLayout descTxtLyt1 = (LinearLayout)mView.findViewById(R.id.dialog_reply_paid_msg_hint_desc_lyt1);
		LinearLayout descTxtLyt2 = (LinearLayout)mView.findViewById(R.id.dialog_reply_paid_msg_hint_desc_lyt2);
		ViewGroup.MarginLayoutParams descTxtLyt2Params = (ViewGroup.MarginLayoutParams)descTxtLyt2.getLayoutParams();
		descTxtLyt2Params.setMargins(0, (int)(0.033f*screenWidth), 0, (int)(0.05f*screenWidth));
		descTxtLyt2.setLayoutParams(descTxtLyt2Params);
		
		// Padding around the highlighted label, e.g. 1080 wide gives 19 px horizontally and 10 px
		// vertically.
		int flagPW = (int)(screenWidth*0.018f);
		int flagPH = (int)(screenWidth*0.01f);
		float descTxtSize = 0.032f*screenWidth;
		
		TextView descTxt11 = (TextView)descTxtLyt1.findViewById(R.id.dialog_reply_paid_msg_hint_desc1_1);
		TextView descTxt12 = (TextView)descTxtLyt1.findViewById(R.id.dialog_reply_paid_msg_hint_desc1_2);
		TextView descTxt13 = (TextView)descTxtLyt1.findViewById(R.id.dialog_reply_paid_msg_hint_desc1_3);
		TextView descTxt14 = (TextView)descTxtLyt1.findViewById(R.id.dialog_reply_paid_msg_hint_desc1_4);
		TextView descTxt15 = (TextView)descTxtLyt1.findViewById(R.id.dialog_reply_paid_msg_hint_desc1_5);
		
		TextView descTxt21 = (TextView)descTxtLyt2.findViewById(R.id.dialog_reply_paid_msg_hint_desc2_1);
		TextView descTxt22 = (TextView)descTxtLyt2.findViewById(R.id.dialog_reply_paid_msg_hint_desc2_2);
		TextView descTxt23 = (TextView)descTxtLyt2.findViewById(R.id.dialog_reply_paid_msg_hint_desc2_3);
		
		int descTxt12MW = (int)(screenWidth*0.01f);
		ViewGroup.MarginLayoutParams descTxt12Params =  (ViewGroup.MarginLayoutParams)descTxt12.getLayoutParams();
		descTxt12Params.setMargins(descTxt12MW, 0, descTxt12MW, 0);
		descTxt12.setLayoutParams(descTxt12Params);
		
		descTxt11.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		descTxt12.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.03f*screenWidth);
		descTxt13.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		descTxt14.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		descTxt15.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		descTxt21.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		descTxt22.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		descTxt23.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
		
		descTxt11.setText("每回复一条");
		
		descTxt12.setText("搭讪消息");
		descTxt12.setPadding(flagPW, flagPH, flagPW, flagPH);
		
		descTxt13.setText("自动获得");
		
		// The reward value itself is the only number shown, placed between the fixed text pieces.
		descTxt14.setText(String.valueOf(MyApplication.REPLY_PAY_TO_CHAT_REWAOD));
		int descTxt14MP = (int)(screenWidth*0.006f);
		descTxt14.setPadding(descTxt14MP, 0, descTxt14MP, 0);
		
		descTxt15.setText("元奖励哦");
		
		descTxt21.setText("可在");

		descTxt22.setText("我的>设置>余额");
		int descTxt22MP = (int)(screenWidth*0.012f);
		descTxt22.setPadding(descTxt22MP, 0, descTxt22MP, 0);
	
		descTxt23.setText("查看");
		
		//取消
		int confirmBtnPW =  (int)(screenWidth*0.03f);
		TextView confirmBtn = (TextView)mView.findViewById(R.id.dialog_reply_paid_msg_hint_btn);
		confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.035f*screenWidth);
		confirmBtn.setPadding(confirmBtnPW, (int)(0.035f*screenWidth), confirmBtnPW, (int)(0.04f*screenWidth));
		confirmBtn.setAlpha(0.6f);
		confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗字体
		ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams)confirmBtn.getLayoutParams();
		confirmBtnParams.topMargin = (int)(0.022f*screenWidth);
		confirmBtnParams.bottomMargin = (int)(0.13f*screenWidth);
		confirmBtn.setLayoutParams(confirmBtnParams);
		confirmBtn.setOnClickListener(mMyClickListener);
		
		// A new Dialog is built on every call and overwrites mDialog, so the button listener
		// dismisses only the most recent one.
		mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		mDialog.setContentView(mView);
		class MyDismiss implements DialogInterface.OnDismissListener{

			@Override
			public void onDismiss(DialogInterface dialog) {
				mActivity.setNavigationBarColor(outerNavigationBarColor);
			}
			
		}
		mDialog.setOnDismissListener(new MyDismiss());
		// Touching outside or pressing back also dismisses, which still runs MyDismiss and
		// restores the bar colour.
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		
		mDialog.show();
		
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = screenWidth;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		
		try{
	    	// On API 21 and up the window draws behind the system bars, so the button's bottom
	    	// margin grows by navigationBarH to stay clear of the navigation bar; any exception
	    	// here is swallowed and the plain margin stays.
	    	if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.LOLLIPOP){
	    		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	    		w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	    		w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	    		// E.g. screenWidth 1080 and navigationBarH 126 give 140 + 126 = 266 px.
	    		confirmBtnParams.bottomMargin = (int)(0.13f*screenWidth)+navigationBarH;
	    		confirmBtn.setLayoutParams(confirmBtnParams);
	    	}
    	}
    	catch(Exception e){}
		
		w.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画，这里有从底部弹起的动画
	}
	
	/**
	 * Only affects the colour applied in onDismiss, so it must be set before the dialog closes to
	 * take effect.
	 */
	public void setOuterNavigationBarColor(int outerNavigationBarColor){
		this.outerNavigationBarColor = outerNavigationBarColor;
	}
	
	/**
	 * Builds the whole hint as one HTML string with grey font tags, parsing it with
	 * FROM_HTML_MODE_LEGACY on API 24 and up and with the one-argument fromHtml below that. If
	 * parsing throws, it sets the same sentence as plain text with a newline.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private void setDesc(TextView descTxt){
		try{
			String content = "每回复一条<font color='#ff707070'>搭讪消息</font>自动获得<font color='#ff707070'>"+MyApplication.REPLY_PAY_TO_CHAT_REWAOD+"</font>元奖励哦"
					+"<br/>可在<font color='#ff707070'>我的>设置>余额</font>查看";
			if (android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.N){
				descTxt.setText(Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY));
			}
			else{
				descTxt.setText(Html.fromHtml(content));
			}
		}
		catch(Exception e){
			descTxt.setText("每回复一条搭讪消息"
					+"自动获得"+MyApplication.REPLY_PAY_TO_CHAT_REWAOD+"元奖励哦"
					+"\n可在“我的>设置>余额”查看");
		}
	}
	
	private class MyClickListener implements View.OnClickListener {  
		@Override  
	    public void onClick(View v) {  
			try{
				// Only the confirm button's id dismisses; any other view id is ignored.
				switch (v.getId()) {  
					case R.id.dialog_reply_paid_msg_hint_btn:  
						mDialog.dismiss();  
						break; 
					default:  
						break;  
				} 
			}catch (Exception e) {}
		}
	} 
}
