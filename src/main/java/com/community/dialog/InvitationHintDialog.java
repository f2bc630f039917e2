/*
 * Shows a bottom sheet with the user's invitation code, a reward-range sentence and three share
 * buttons. showDialog inflates the layout and sizes every view as a fraction of screenWidth. It
 * stores the code and URLs in fields, then builds and shows a new Dialog. MyClickListener reads
 * those fields when the copy or share buttons are tapped. The activity's navigation bar color
 * changes when the sheet opens and is set to outerNavigationBarColor on dismiss, so setLight must
 * be called before showDialog and setOuterNavigationBarColor before the dismiss.
 */
package com.community.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ShareUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class InvitationHintDialog{

    // Activity
    private CommunityActivity mActivity;
    // Dialog
    private Dialog mDialog;
    /**
     * Created once with the activity and used by every share-button tap of every sheet this object
     * shows.
     */
    private ShareUtil mShareUtil;
	//屏幕宽度
    private int screenWidth;
	//底部导航栏高度
	private int navigationBarH;

	//邀请码
	private String myCode;
	//app url地址
	private String appUrl;
	//app icon地址
	private String appIconUrl;

    //整体颜色配置
	private boolean lightMode = true;
	/**
	 * Applied to the navigation bar on dismiss and read at that moment, not when showDialog runs;
	 * it defaults to the same gray used in dark mode.
	 */
	private int outerNavigationBarColor = 0xfff5f5f5;


    public InvitationHintDialog(CommunityActivity activity){
		
		//获取screenWidth
		this.mActivity = activity;
		
		// Screen width and navigation bar height are copied once here. Every size below is a
		// fraction of this width, so a later change on the activity is not seen.
		this.screenWidth = mActivity.screenWidth;
		
		//获取底部导航栏高度
		this.navigationBarH = mActivity.navigationBarH;

        this.mShareUtil = new ShareUtil(mActivity);

    }

    //设置整体颜色配置
    public void setLight(boolean lightMode){

		// Read only inside showDialog, so a change affects the next sheet, not one already
		// showing.
		this.lightMode = lightMode;

	}

	//展示界面
	public void showDialog(double min,double max,String myCode,String appUrl,String appIconUrl){

		// Any exception while building or showing ends this method with no message, and the sheet
		// stays in whatever state it reached.
		try{
			
			//记录数据
			this.myCode = myCode;
			// The code and URLs are kept in fields because MyClickListener reads them at tap time;
			// a second showDialog call overwrites them.
			this.appUrl = appUrl;
			this.appIconUrl = appIconUrl;

			//加载布局
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_invite_usr_hint,null,true);

			// Light mode paints the navigation bar white and keeps the layout's own background;
			// dark mode uses gray and swaps in a different root background drawable.
			if(lightMode){
				
				//底部导航栏颜色
				mActivity.setNavigationBarColor(0xffffffff);
				
			}else{
				
				//底部导航栏颜色
				mActivity.setNavigationBarColor(0xfff5f5f5);
				
				//设置背景
				mView.setBackgroundResource(R.drawable.dialog_bg11);
				
			}

			//监听函数
			MyClickListener listener = new MyClickListener();

			//--------顶部背景--------
			LinearLayout codeBgLyt = (LinearLayout) mView.findViewById(R.id.dialog_invite_usr_hint_my_code_bg);
			MarginLayoutParams codeBgLytParams = (MarginLayoutParams) codeBgLyt.getLayoutParams();
			// Example with screenWidth 1080: top margin (int)(0.166*1080) = 179 px and bottom
			// margin 54 px. The int cast truncates, so every scaled size rounds down.
			codeBgLytParams.topMargin = (int)(0.166f * this.screenWidth);
			codeBgLytParams.bottomMargin = (int)(0.05f * this.screenWidth);
			codeBgLyt.setLayoutParams(codeBgLytParams);

			//--------我的邀请码--------
			//文本信息
			int myInvitationCodeNumTxtP = (int)(0.1f * this.screenWidth);
			//我的邀请码文本信息
			TextView myInvitationCodeTxt = (TextView) mView.findViewById(R.id.dialog_invite_usr_hint_my_code);
			myInvitationCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.035f);
			myInvitationCodeTxt.setPadding(
					myInvitationCodeNumTxtP,
					(int)(0.066f * this.screenWidth),
					myInvitationCodeNumTxtP,
					(int)(0.012f * this.screenWidth)
			);
			//我的邀请码号码文本信息
			TextView myInvitationCodeNumTxt = (TextView) mView.findViewById(R.id.dialog_invite_usr_hint_my_code_num);
			// myCode is shown exactly as passed; the copy button puts the same string on the
			// clipboard.
			myInvitationCodeNumTxt.setText(myCode);
			myInvitationCodeNumTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.08f);
			myInvitationCodeNumTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			myInvitationCodeNumTxt.setPadding(
					myInvitationCodeNumTxtP,
					0,
					myInvitationCodeNumTxtP,
					0
			);
			//邀请码拷贝按钮
			int copyP = (int)(0.025f * this.screenWidth);
			// The copy button is a square 0.115 of the width with 0.025 padding on each side, e.g.
			// 124 px with 27 px padding at width 1080, leaving 70 px for the icon.
			int copyBtnL = (int)(0.115f * this.screenWidth);
			ImageView copyBtn = (ImageView) mView.findViewById(R.id.dialog_invite_usr_hint_my_code_copy);
			MarginLayoutParams copyBtnParams = (MarginLayoutParams) copyBtn.getLayoutParams();
			copyBtnParams.width = copyBtnL;
			copyBtnParams.height = copyBtnL;
			copyBtnParams.topMargin = (int)(0.0f * this.screenWidth);
			copyBtnParams.bottomMargin = (int)(0.04f * this.screenWidth);
			copyBtn.setLayoutParams(copyBtnParams);
			copyBtn.setPadding(copyP,copyP,copyP,copyP);
			copyBtn.setOnClickListener(listener);

			//--------分享信息--------//
			//目标描述背景
			LinearLayout descTxtBgLyt = (LinearLayout) mView.findViewById(R.id.dialog_invite_usr_hint_desc_bg_lyt);
			MarginLayoutParams descTxtBgLytParams = (MarginLayoutParams) descTxtBgLyt.getLayoutParams();
			descTxtBgLytParams.width = (int)(0.6f * this.screenWidth);
			descTxtBgLytParams.topMargin = (int)(0.016f * this.screenWidth);
			descTxtBgLytParams.bottomMargin = (int)(0.08f * this.screenWidth);
			descTxtBgLyt.setLayoutParams(descTxtBgLytParams);

			//邀请描述
			float descTxtSize = this.screenWidth * 0.033f;
			TextView descTxt = (TextView) mView.findViewById(R.id.dialog_invite_usr_hint_desc);
			descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
			descTxt.setPadding(0,(int)(0.033f * this.screenWidth),0,(int)(0.02f * this.screenWidth));
			descTxt.setText("通过邀请码每邀请一位新用户");
			//邀请描述
			LinearLayout descTxtLyt = (LinearLayout) mView.findViewById(R.id.dialog_invite_usr_hint_desc_lyt);
			MarginLayoutParams descTxtLytParams = (MarginLayoutParams) descTxtLyt.getLayoutParams();
			descTxtLytParams.bottomMargin = (int)(0.05f * this.screenWidth);
			descTxtLyt.setLayoutParams(descTxtLytParams);
			TextView descTxt1 = (TextView)descTxtLyt.findViewById(R.id.dialog_invite_usr_hint_desc_1);
			TextView descTxt2 = (TextView)descTxtLyt.findViewById(R.id.dialog_invite_usr_hint_desc_2);
			TextView descTxt3 = (TextView)descTxtLyt.findViewById(R.id.dialog_invite_usr_hint_desc_3);
			TextView descTxt4 = (TextView)descTxtLyt.findViewById(R.id.dialog_invite_usr_hint_desc_4);
			TextView descTxt5 = (TextView)descTxtLyt.findViewById(R.id.dialog_invite_usr_hint_desc_5);

			// The amount texts (2 and 4) use a slightly larger size than the connecting words and
			// get a 0.01-width gap on both sides, e.g. 10 px at width 1080.
			int descTxtPW = (int)(0.01f * this.screenWidth);
			descTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
			descTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.035f);
			descTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
			descTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.screenWidth * 0.035f);
			descTxt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, descTxtSize);
			descTxt1.setPadding((int)(0.03f * this.screenWidth),0,0,0);
			descTxt2.setPadding(descTxtPW,0,descTxtPW,0);
			descTxt4.setPadding(descTxtPW,0,descTxtPW,0);
			descTxt1.setText("可领取一个");
			// min and max are doubles joined to the unit by string concatenation with no
			// formatting, so a value of 5 shows as "5.0元".
			descTxt2.setText(min + "元");
			descTxt3.setText("至");
			descTxt4.setText(max + "元");
			descTxt5.setText("红包");

			ImageView redPacket = (ImageView)descTxtLyt.findViewById(R.id.dialog_invite_usr_hint_red_packet);
			MarginLayoutParams redpacketTxtParams = (MarginLayoutParams) redPacket.getLayoutParams();
			redpacketTxtParams.width = (int)(0.05f * this.screenWidth);
			redpacketTxtParams.height = (int)(0.05f * this.screenWidth);
			redpacketTxtParams.setMargins((int)(0.016f * this.screenWidth),0,0,0);
			redPacket.setLayoutParams(redpacketTxtParams);
			redPacket.setAlpha(0.7f);

			//分享布局
			LinearLayout shareLyt = (LinearLayout) mView.findViewById(R.id.dialog_invite_usr_hint_share_lyt);
			MarginLayoutParams shareLytParams = (MarginLayoutParams) shareLyt.getLayoutParams();
			// Base bottom margin; on API 21 and above it is raised by the navigation bar height
			// once the window draws behind that bar.
			shareLytParams.bottomMargin = (int)(0.16f * this.screenWidth);
			shareLyt.setLayoutParams(shareLytParams);
			// All three share buttons get one size and margin: at width 1080 each is 97 px square
			// with 32 px on both sides.
			int shareBtnL = (int)(0.09f * this.screenWidth);
			int shareBtnMW = (int)(0.03f * this.screenWidth);
			ImageView shareBtn1 = (ImageView)shareLyt.findViewById(R.id.dialog_invite_usr_hint_share_btn1);
			ImageView shareBtn2 = (ImageView)shareLyt.findViewById(R.id.dialog_invite_usr_hint_share_btn2);
			ImageView shareBtn3 = (ImageView)shareLyt.findViewById(R.id.dialog_invite_usr_hint_share_btn3);
			shareBtn1.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.img_process_share_wechat,mActivity,0.9f));
			shareBtn2.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.img_process_share_moment,mActivity,0.9f));
			shareBtn3.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.img_process_share_qq,mActivity,0.9f));
			shareBtn1.setAlpha(0.75f);
			shareBtn2.setAlpha(0.75f);
			shareBtn3.setAlpha(0.75f);
			MarginLayoutParams shareBtn1Params = (MarginLayoutParams) shareBtn1.getLayoutParams();
			shareBtn1Params.width = shareBtnL;
			shareBtn1Params.height = shareBtnL;
			shareBtn1Params.setMargins(shareBtnMW,0,shareBtnMW,0);
			shareBtn1.setLayoutParams(shareBtn1Params);
			MarginLayoutParams shareBtn2Params = (MarginLayoutParams) shareBtn2.getLayoutParams();
			shareBtn2Params.width = shareBtnL;
			shareBtn2Params.height = shareBtnL;
			shareBtn2Params.setMargins(shareBtnMW,0,shareBtnMW,0);
			shareBtn2.setLayoutParams(shareBtn2Params);
			MarginLayoutParams shareBtn3Params = (MarginLayoutParams) shareBtn3.getLayoutParams();
			shareBtn3Params.width = shareBtnL;
			shareBtn3Params.height = shareBtnL;
			shareBtn3Params.setMargins(shareBtnMW,0,shareBtnMW,0);
			shareBtn3.setLayoutParams(shareBtn3Params);
			// One listener serves all four clickable views and tells them apart by view id.
			shareBtn1.setOnClickListener(listener);
			shareBtn2.setOnClickListener(listener);
			shareBtn3.setOnClickListener(listener);

			//设置dialog
			mDialog = new Dialog(mActivity,R.style.bottom_dialog);  // 创建自定义样式dialog
			// Each call creates a new Dialog and stores it in mDialog, replacing any earlier
			// reference.
			mDialog.setContentView(mView);

			//恢复导航栏颜色
			class MyDismiss implements DialogInterface.OnDismissListener{
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismiss, whether the sheet is closed by an outside touch or
					// the back key, and applies the outer color current at that moment.
					mActivity.setNavigationBarColor( outerNavigationBarColor);
				}
			}
			mDialog.setOnDismissListener( new MyDismiss() );

			mDialog.setCanceledOnTouchOutside(true);  // 设置可以取消
			mDialog.setCancelable(true);        // 设置按返回键可以取消
			mDialog.show();

			// 调整对话框位置及大小
			Window w = mDialog.getWindow();
			// Width and gravity are set on the shown window so the sheet spans the full screen
			// width and sits on the bottom edge.
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = this.screenWidth ;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// Failures in this system-bar block are caught separately, so the window animation
			// below is still set.
			try{
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){

                    // The layout flags let the content extend under the system bars, and
                    // LIGHT_STATUS_BAR asks for dark status icons.
                    int sysOption = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                    //顶部
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    //底部
                    w.getDecorView().setSystemUiVisibility(sysOption);
                    // With a translucent navigation bar, the bottom of the sheet lies under the
                    // bar, so the share row's margin grows by the bar height: at width 1080 with a
                    // 126 px bar, 172 + 126 = 298 px. The same params object set earlier is
                    // changed and applied again.
                    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    shareLytParams.bottomMargin = (int)(0.16f * this.screenWidth) + this.navigationBarH;
                    shareLyt.setLayoutParams(shareLytParams);

	            }
	        }catch(Exception ex){}

			// 添加动画
			w.setWindowAnimations(R.style.dialogWindowAnim3);


		}catch(Exception ex){}

	}

    //外部导航栏颜色
	public void setOuterNavigationBarColor(int outerNavigationBarColor){
		
		// Read only when the dialog is dismissed, so it can be set even while a sheet is showing.
		this.outerNavigationBarColor = outerNavigationBarColor;
		
	}
	
    //控件监听
    private class MyClickListener implements View.OnClickListener {


        //监听
        @Override
        public void onClick(View v) {
        	
        	// Exceptions from the clipboard or sharing are caught here, so a failed tap shows
        	// nothing.
        	try{

	            // Any id other than the four below falls through with no action.
	            switch (v.getId()) {
	
					case R.id.dialog_invite_usr_hint_my_code_copy:

						//获取剪贴板管理者对象
						ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						// The clip holds myCode as plain text under the fixed label "Label"; the
						// confirmation toast is sized from screenWidth.
						ClipData mClipData = ClipData.newPlainText("Label", myCode );
						cm.setPrimaryClip(mClipData);
						MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
						break;

					case R.id.dialog_invite_usr_hint_share_btn1:

						// Buttons 1 and 2 both share appUrl through shareWebToWechat and differ
						// only in the target constant; button 3 also passes appIconUrl to
						// shareWebToQQ.
						mShareUtil.shareWebToWechat(appUrl, ShareUtil.WECHAT_FRIEND);
						break;

					case R.id.dialog_invite_usr_hint_share_btn2:

						mShareUtil.shareWebToWechat(appUrl, ShareUtil.WECHAT_MOMENT);
						break;

					case R.id.dialog_invite_usr_hint_share_btn3:

						mShareUtil.shareWebToQQ(appUrl,appIconUrl);
						break;
						
	            }
	            
        	}catch(Exception ex){}


        }

    }
	

}
