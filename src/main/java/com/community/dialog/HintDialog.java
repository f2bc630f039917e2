/*
 * Builds a centered hint dialog, sized from the screen width, that holds the app hint text and two
 * buttons. showDialog builds and shows it only when check() returns true. Both buttons share one
 * click listener, which dismisses the hint and then opens either a SuggestionDialog or a
 * UserListDialog in its reward-app list mode. Any exception while building or clicking is
 * swallowed.
 */
package com.community.dialog;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

//提示dialog
public class HintDialog {
	
	private Dialog mDialog;						//原生dialog
	
	private int screenWidth;
	private CommunityActivity mActivity;
	
	private static final String ALREADY_SHOWED = "alreadyShowed";
	private static final String ENTRY_COUNT = "entryCount";
	private static final String REC_DATE = "recDate";
	
	public HintDialog(CommunityActivity communityActivity){
		mActivity = communityActivity;
		screenWidth = mActivity.screenWidth;
	}
	
	private boolean check(){
		return false;
	}
	
	public void showDialog(){
		try {
	    	if(check()){

	    		MyOnClickListener listener = new MyOnClickListener();				
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_hint, null, true);
				// Every size here is a fraction of screen width. On a 1080 px screen the icon is
				// 86 px square with an 81 px top margin, and the text and buttons use 32.4 px
				// text.
				int iconImgVwMT = (int) (screenWidth*0.075f);
				int iconImgVwL = (int) (screenWidth*0.08f);
				ImageView iconImgVw = (ImageView)mView.findViewById(R.id.dialog_hint_icon_imgvw);
				MarginLayoutParams iconImgVwParams = (MarginLayoutParams) iconImgVw.getLayoutParams();
				iconImgVwParams.height = iconImgVwL;
				iconImgVwParams.width = iconImgVwL;
				iconImgVwParams.setMargins(0, iconImgVwMT, 0, 0);
				iconImgVw.setLayoutParams(iconImgVwParams);							
				float btnTxtSize = screenWidth*0.030f;
				int stateTxtPT = (int) (screenWidth*0.018f);
				int stateTxtPB = (int) (screenWidth*0.04f);
				int stateTxtPW = (int) (screenWidth*0.1f);
				TextView stateTxt = (TextView)mView.findViewById(R.id.dialog_hint_state_txt);
				stateTxt.setPadding(stateTxtPW, stateTxtPT, stateTxtPW, stateTxtPB);
				stateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				stateTxt.setText(R.string.app_hint);
				stateTxt.setLineSpacing(screenWidth*0.01f, 1.0f);
				int lineMW = (int) (screenWidth*0.05f);
				View line = mView.findViewById(R.id.dialog_hint_line);
				MarginLayoutParams lineParams = (MarginLayoutParams) line.getLayoutParams();
				// The divider is sized and then set GONE, so it takes no space in the layout.
				lineParams.height = 7;
				lineParams.setMargins(lineMW, 0, lineMW, 0);
				line.setLayoutParams(lineParams);
				line.setVisibility(android.view.View.GONE);
				int btnH = (int) (screenWidth*0.11f);
				Button suggestBtn = (Button)mView.findViewById(R.id.dialog_hint_suggestion);    
				MarginLayoutParams suggestBtnParams = (MarginLayoutParams) suggestBtn.getLayoutParams();
				suggestBtnParams.height = btnH;
				suggestBtnParams.topMargin = (int) (screenWidth*0.00f);
				suggestBtn.setLayoutParams(suggestBtnParams);			
				suggestBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				suggestBtn.setOnClickListener(listener);
				Button rewardBtn = (Button)mView.findViewById(R.id.dialog_hint_reward);    
				MarginLayoutParams rewardBtnParams = (MarginLayoutParams) rewardBtn.getLayoutParams();
				rewardBtnParams.height = btnH;
				rewardBtnParams.bottomMargin = (int) (screenWidth*0.08f);
				rewardBtn.setLayoutParams(rewardBtnParams);			
				rewardBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize);
				rewardBtn.setOnClickListener(listener);
				
			    // After show(), the window width is set to 0.6 of the screen width, e.g. 648 px
			    // for 1080.
			    mDialog = new Dialog(mActivity,R.style.window_dialog);  					
				mDialog.setContentView(mView);
			    mDialog.setCanceledOnTouchOutside(true);  					//点击屏幕dialog收起
				mDialog.setCancelable(true);				  				//点击返回键dialog收起
				mDialog.show();
				
		    	Window w = mDialog.getWindow();
				LayoutParams lp = w.getAttributes();
				lp.width = (int) (screenWidth * 0.6f);	
				w.setAttributes(lp);
				w.setWindowAnimations(R.style.dialogWindowAnim2);
				
	    	}	
		} catch (Exception e){}
	}
	
	//suggestion or user reward.  
	private class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// One listener serves both buttons, which are told apart by view id. Each branch
				// dismisses the hint before opening the next dialog.
				switch(v.getId()){
				case R.id.dialog_hint_suggestion:
					mDialog.dismiss();
					SuggestionDialog mSuggestionDialog = new SuggestionDialog(mActivity);
					mSuggestionDialog.showDialog();
					break;
				case R.id.dialog_hint_reward:  //enter reward page
					mDialog.dismiss();
					UserListDialog mUserListDialog = new UserListDialog(mActivity,UserHomepageDialog.FLAG_USR_REWARD_APP_LIST);
					mUserListDialog.setOuterNavigationBarColor(0xfff5f5f5);
					mUserListDialog.showDialog();
					break;
				default:
					break;
				}
			} catch (Exception e){}
		}
	}
}
