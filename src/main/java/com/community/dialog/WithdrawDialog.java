/*
 * Shows a bottom-sheet dialog where the user can see their balance and pending withdrawals, and
 * ask for a payout to the account tied to their phone number. showDialog builds every view from
 * the screen width and picks a button by comparing the balance with MyApplication.MAX_WITHDRAW and
 * the 9999 cap. A withdraw click starts a background thread that calls the server. The thread
 * posts a result code to MyHandler, which closes the dialog, shows a toast and pushes the new
 * balance into the callback given by setChangeMoneyTxtInUsrInfoSubview. setCustomerServicePhone
 * must be called before the service link is clicked, or that click does nothing.
 */
package com.community.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.community.subview.SubViewMyInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawDialog{
	/**
	 * Stays null until showDialog runs; dissmissDialog checks for null so that a result message
	 * arriving first does not crash.
	 */
	private Dialog dialog;

	private CommunityActivity mActivity;
	private MyHandler myHandler;

	private String mUserPhone;
	/**
	 * Copied once in the constructor; every size below is a fraction of this width, in pixels.
	 */
	private int screenWidth;

	/**
	 * MyHandler matches on the literal values 1, 2 and 3 that these constants hold, so changing a
	 * value here alone changes nothing.
	 */
	private final int MSG_WITHDRAW_SUCCESS = 1;
	private final int MSG_WITHDRAW_NO_MONEY_LEFT = 2;
	private final int MSG_WITHDRAW_ERR = 3;

	//客服电话
	private String customerServicePhone = "";

	/**
	 * Set on the UI thread before the worker thread starts, so repeated taps start at most one
	 * request while it is held; only the catch path in the worker clears it.
	 */
	private boolean requestLock = false;

	/**
	 * Written by the worker thread just before it posts message 1 and read by MyHandler on the UI
	 * thread; the message queue orders the write before the read.
	 */
	private float moneyLeft = 0;//提现成功后应该剩下的钱

	private SubViewMyInfo.ChangeMoneyTxtInUsrInfoSubview mChangeMoneyTxtInUsrInfoSubview;

	public void setCustomerServicePhone(String phone) {
		customerServicePhone = phone;
	}
	/**
	 * The no-argument Handler attaches to the Looper of the constructing thread, so this must run
	 * on the UI thread for results to reach the views.
	 */
	public WithdrawDialog(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		this.mUserPhone = mActivity.mUserPhone;
		this.screenWidth = mActivity.screenWidth;

		myHandler = new MyHandler();
	}
	@TargetApi(Build.VERSION_CODES.N)
	public void showDialog(float moneyAvailable,JSONArray withdrawLog) {

		View mView = mActivity.getLayoutInflater().inflate(
				R.layout.dialog_withdraw, null);

		/**================================================================================================================**/
		int tmpSpace = 0;
		// Both sizes are applied in pixels (COMPLEX_UNIT_PX), so text scales with screen width
		// rather than density; at width 1080 they come to 31.32 and 29.16 px.
		final float textsize1 = screenWidth*0.029f;
		final float textsize2 = screenWidth*0.027f;

		//前言：
		tmpSpace = (int)(screenWidth*0.22f);
		int money2AlipayImgVwW = tmpSpace;
		tmpSpace = (int)(screenWidth*0.066f);
		int money2AlipayImgVwMT = tmpSpace;
		tmpSpace = (int)(screenWidth*0.03f);
		int money2AlipayImgVwMB = tmpSpace;
		ImageView money2AlipayImgVw = (ImageView) mView.findViewById(R.id.dialog_withdraw_img_money2alipay);
		MarginLayoutParams money2AlipayImgVwParams = (MarginLayoutParams) money2AlipayImgVw.getLayoutParams();
		money2AlipayImgVwParams.width = money2AlipayImgVwW;
		// Keeps a 2:1 image; at width 1080 the width is (int)237.6 = 237 and the height is 118.
		money2AlipayImgVwParams.height = money2AlipayImgVwW/2;
		money2AlipayImgVwParams.setMargins(0, money2AlipayImgVwMT, 0, money2AlipayImgVwMB);
		money2AlipayImgVw.setLayoutParams(money2AlipayImgVwParams);
		money2AlipayImgVw.setAlpha(0.8f);

		//说明
		tmpSpace = (int)(screenWidth*0.43f);
		int explainTxtVwW = tmpSpace;
		TextView explainTxtVw = (TextView) mView.findViewById(R.id.dialog_withdraw_txt_explain);
		MarginLayoutParams explainTxtVwParams = (MarginLayoutParams) explainTxtVw.getLayoutParams();
		explainTxtVwParams.width = explainTxtVwW;
		explainTxtVwParams.setMargins(0, 0, 0, 0);
		explainTxtVw.setLayoutParams(explainTxtVwParams);
		explainTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize1);
		String explainStr = "提现后1-3个工作日内余额将转入您对应手机号的支付宝账户";
		explainTxtVw.setText(explainStr);
		explainTxtVw.setLineSpacing(screenWidth*0.01f,1.0f);
		TextView view = (TextView) mView.findViewById(R.id.dialog_withdraw_txt_reward_explain);

		int lineW = (int)(screenWidth*0.55f);

		//虚线
		View mVwLine1 = mView.findViewById(R.id.dialog_withdraw_line1);
		MarginLayoutParams mVwLine1Params = (MarginLayoutParams) mVwLine1.getLayoutParams();
		// A fixed 9 px height, not scaled by screenWidth like the other sizes.
		mVwLine1Params.height = 9;
		mVwLine1Params.width = lineW;
		mVwLine1Params.setMargins(0, (int)(screenWidth*0.03f), 0, 0);
		mVwLine1.setLayoutParams(mVwLine1Params);

		//处理：提现中多笔余额的显示：
		LinearLayout withdrawLogLyt = (LinearLayout) mView.findViewById(R.id.dialog_withdraw_log_lyt);
		int withdrawingCount = withdrawLog.length();
		// With no pending entries the log block keeps the visibility the layout file gives it.
		if(withdrawingCount == 0) {//没有提现的钱
			//不展示提现log
		} else {//有多少笔提现中的钱就在下面列出多少行
			// Any JSON or cast error hides the whole log block in the catch, even if some rows
			// were already added to contentContainer.
			try {
				//margin top
				MarginLayoutParams withdrawLogLytParams = (MarginLayoutParams) withdrawLogLyt.getLayoutParams();
				withdrawLogLytParams.topMargin = (int)(screenWidth*0.035f);
				withdrawLogLyt.setLayoutParams(withdrawLogLytParams);
				withdrawLogLyt.setVisibility(View.VISIBLE);

				int logTitlePT = (int)(screenWidth*0.035f);
				int logTitlePB = (int)(screenWidth*0.01f);
				int contentContainerW = (int)(screenWidth*0.43f);
				//标题
				TextView logTitle = (TextView) withdrawLogLyt.findViewById(R.id.dialog_withdraw_log_title_txt);
				MarginLayoutParams logTitleParams = (MarginLayoutParams) logTitle.getLayoutParams();
				logTitleParams.width = contentContainerW;
				logTitle.setLayoutParams(logTitleParams);
				logTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize1);
				logTitle.setPadding(0,logTitlePT,0,logTitlePB);
				logTitle.setText("提现中");

				int contentContainerMB = (int)(screenWidth*0.03f);
				//内容
				LinearLayout contentContainer = (LinearLayout) withdrawLogLyt.findViewById(R.id.dialog_withdraw_log_content_lyt);
				MarginLayoutParams contentContainerParams = (MarginLayoutParams) contentContainer.getLayoutParams();
				contentContainerParams.width = contentContainerW;
				contentContainerParams.setMargins(0, 0, 0, contentContainerMB);
				contentContainer.setLayoutParams(contentContainerParams);

				for(int i = 0; i < withdrawingCount; i ++) {
					JSONObject jo = (JSONObject) withdrawLog.get(i);
					String timeStr = jo.getString("ts");
					float moneyFloat = (float)jo.getDouble("money");
					// Truncates toward zero and is used only to decide whether the amount has a
					// fractional part.
					int moneyInt = (int)moneyFloat;

					RelativeLayout logLyt = new RelativeLayout(mActivity);
					LinearLayout.LayoutParams logLytParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					logLyt.setLayoutParams(logLytParams);

					TextView txt1 = new TextView(mActivity);
					RelativeLayout.LayoutParams txt1Params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					txt1.setLayoutParams(txt1Params);
					txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2);
					txt1.setTextColor(0xff999999);
					txt1.setText(MyDateUtil.transferDateTimeFormat2(timeStr));

					TextView txt2 = new TextView(mActivity);
					RelativeLayout.LayoutParams txt2Params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					txt2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					txt2.setLayoutParams(txt2Params);
					txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize2);
					txt2.setTextColor(0xff999999);
					String moneyInLogStr;
					// Whole amounts drop the decimal point: 5.0 shows as "5", while 5.5 keeps its
					// fraction and shows as "5.5".
					if(moneyFloat == moneyInt) {
						moneyInLogStr = "<font color='#ff585858'>"+moneyInt+"</font>元";
					} else {
						moneyInLogStr = "<font color='#ff585858'>"+moneyFloat+"</font>元";
					}
					// FROM_HTML_MODE_LEGACY exists only from API 24, so older devices use the
					// deprecated single-argument fromHtml.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
						txt2.setText(Html.fromHtml(moneyInLogStr, Html.FROM_HTML_MODE_LEGACY));
					}else {
						txt2.setText(Html.fromHtml(moneyInLogStr));
					}

					logLyt.addView(txt1);
					logLyt.addView(txt2);
					contentContainer.addView(logLyt);
				}

				//虚线
				View mVwLine2 = withdrawLogLyt.findViewById(R.id.dialog_withdraw_line2);
				MarginLayoutParams mVwLine2Params = (MarginLayoutParams) mVwLine2.getLayoutParams();
				mVwLine2Params.height = 9;
				mVwLine2Params.width = lineW;
				mVwLine2.setLayoutParams(mVwLine2Params);

			} catch (Exception e) {
				withdrawLogLyt.setVisibility(View.GONE);
			}
		}

		//显示ui
		LinearLayout withdrawMoneyLyt = (LinearLayout) mView.findViewById(R.id.dialog_withdraw_money_lyt);
		//显示可提现金额或余额
		int moneyDescPT = (int)(screenWidth*0.05f);
		int moneyDescPB = (int)(screenWidth*0.03f);
		TextView moneyDesc = (TextView) withdrawMoneyLyt.findViewById(R.id.dialog_withdraw_money_desc_txt);
		moneyDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize1);
		moneyDesc.setPadding(0, moneyDescPT, 0, moneyDescPB);
		//控制按钮的编辑
		int withdrawBtnMB = (int)(screenWidth*0.02f);
		int withdrawBtnPW = (int)(screenWidth*0.033f);
		int withdrawBtnPH = (int)(screenWidth*0.024f);
		TextView withdrawBtn = (TextView) withdrawMoneyLyt.findViewById(R.id.dialog_withdraw_money_btn);
		withdrawBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize2);
		//给予点击的面积
		withdrawBtn.setPadding(withdrawBtnPW, withdrawBtnPH, withdrawBtnPW+4, withdrawBtnPH+4);

		//处理余额问题
		if(moneyAvailable < MyApplication.MAX_WITHDRAW){//余额小于提现门槛
			//显示余额，提示赚红包，取消提现按钮
			if(moneyAvailable == 0) {
				//显示提示信息：不要显示符号
				moneyDesc.setText("您没有可提现余额呢");
			} else {
				//显示提示信息
				String moneyDescStr = "余额<font color='#ff585858'>"
						+StringUtil.floatTrans(Math.round(moneyAvailable*100)/100.0f)
						+"</font>元<br><font color='#ffbb8877'>余额达到"+ MyApplication.MAX_WITHDRAW +"元可提现</font>";
				moneyDesc.setLineSpacing(screenWidth*0.03f,1.0f);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
					moneyDesc.setText(Html.fromHtml(moneyDescStr, Html.FROM_HTML_MODE_LEGACY));
				}else {
					moneyDesc.setText(Html.fromHtml(moneyDescStr));
				}
			}
			//需要设置热门积分才显示赚红包的按钮
			if (mActivity.getHotReward()!=0) {
				MarginLayoutParams withdrawBtnParams = (MarginLayoutParams) withdrawBtn.getLayoutParams();
				withdrawBtnParams.setMargins(0, 0, 0, withdrawBtnMB);
				withdrawBtn.setLayoutParams(withdrawBtnParams);
				withdrawBtn.setText("去赚红包");
				withdrawBtn.setOnClickListener(new EarnMoneyListener());
			} else {//没有就修改上面的边距，不用显示赚红包
				withdrawBtn.setVisibility(View.GONE);
				moneyDesc.setPadding(0, moneyDescPT, 0, (int)(screenWidth*0.01f));
			}
		} else if(moneyAvailable < 9999){ //提现门槛<=余额<9999，可提到支付宝
			//显示热钱，显示可提现，显示提现到支付宝
			MarginLayoutParams withdrawBtnParams = (MarginLayoutParams) withdrawBtn.getLayoutParams();
			withdrawBtnParams.setMargins(0, 0, 0, withdrawBtnMB);
			withdrawBtn.setLayoutParams(withdrawBtnParams);

			//显示提示信息
			String moneyDescStr = "可提现&nbsp;<font color='#ff585858'>"
					+StringUtil.floatTrans(Math.round(moneyAvailable*100)/100.0f)
					+"</font>&nbsp;元";
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				moneyDesc.setText(Html.fromHtml(moneyDescStr, Html.FROM_HTML_MODE_LEGACY));
			}else {
				moneyDesc.setText(Html.fromHtml(moneyDescStr));
			}

			//按钮文字和监听
			withdrawBtn.setText("全部提现到支付宝");
			// The pending count is captured now, so the listener refuses to withdraw while any
			// entry was listed when the dialog opened.
			withdrawBtn.setOnClickListener(new WithdrawListener(withdrawingCount));
		} else{//大于等于9999，最多提现9999
			MarginLayoutParams withdrawBtnParams = (MarginLayoutParams) withdrawBtn.getLayoutParams();
			withdrawBtnParams.setMargins(0, 0, 0, withdrawBtnMB);
			withdrawBtn.setLayoutParams(withdrawBtnParams);

			//显示提示信息
			String moneyDescStr = "余额&nbsp;<font color='#ff585858'>"
					+StringUtil.floatTrans(Math.round(moneyAvailable*100)/100.0f)
					+"</font>&nbsp;元<br>可提现&nbsp;<font color='#ff585858'>9999</font>&nbsp;元";
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
				moneyDesc.setText(Html.fromHtml(moneyDescStr, Html.FROM_HTML_MODE_LEGACY));
			}else {
				moneyDesc.setText(Html.fromHtml(moneyDescStr));
			}
			moneyDesc.setLineSpacing(screenWidth*0.01f,1.0f);

			//按钮文字和监听
			withdrawBtn.setText("提现9999元到支付宝");
			withdrawBtn.setOnClickListener(new WithdrawListener(withdrawingCount));
		}


		//客服
		int csPL = (int)(screenWidth*0.03f);
		TextView customerService = (TextView) mView.findViewById(R.id.dialog_withdraw_customer_service);
		customerService.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize1);
		MarginLayoutParams customerServiceParams = (MarginLayoutParams) customerService.getLayoutParams();
		customerServiceParams.setMargins(0, 0, 0, (int)(screenWidth*0.01f));
		customerService.setLayoutParams(customerServiceParams);
		customerService.setPadding(csPL, csPL, csPL, csPL);
		customerService.setOnClickListener(new CustomerServiceListener());

		/**================================================================================================================**/
		dialog = new Dialog(mActivity,R.style.bottom_dialog);
		dialog.setContentView(mView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		//调整弹窗宽度和动画
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// At width 1080 the window width is (int)788.4 = 788 px.
		lp.width = (int)(screenWidth*0.73f);
		w.setAttributes(lp);
		w.setWindowAnimations(R.style.dialogWindowAnim2);
	}


	//取消弹窗
	private void dissmissDialog(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}


	/**
	 * 用户点击提现
	 */
	private class WithdrawListener implements View.OnClickListener{
		/**
		 * A snapshot of the pending-withdrawal count, taken when showDialog ran.
		 */
		int withdrawingCount = 0;
		WithdrawListener(int count) {
			this.withdrawingCount = count;
		}
		@Override
		public void onClick(View v) {
			// Offline taps only show a toast and leave requestLock untouched.
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				if(withdrawingCount > 0) {
					MyToastUtil.showToast(mActivity, "您已有一笔余额正在提现中", screenWidth);
				} else {
					if(!requestLock){
						requestLock = true;
						new Thread(new WithMyMoneyRunnable()).start();
					}
				}
			}else{
				MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
			}
		}
	}

	/**
	 * 点击客服
	 */
	private class CustomerServiceListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// An empty phone makes the click do nothing, which is also the default until
			// setCustomerServicePhone is called.
			if(!customerServicePhone.isEmpty()) {
				class GoToCustomerServiceListener implements View.OnClickListener{
					@Override
					public void onClick(View v) {
						// ACTION_DIAL opens the dialer with the number filled in and needs no call
						// permission; the user still has to press call.
						Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customerServicePhone));
						mActivity.startActivity(dialIntent);
					}
				}
				SelectOptionDialog selectOptionDialog = new SelectOptionDialog(mActivity);
				// Shows the number first; the dialer opens only when the option in that second
				// dialog is chosen.
				selectOptionDialog.showDialog(customerServicePhone, new GoToCustomerServiceListener());
			}
		}
	}

	/**
	 * 点击赚钱
	 */
	private class EarnMoneyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Closes this dialog before asking the activity to show its create-work dialog, so the
			// two are not stacked.
			dissmissDialog();
			mActivity.showGoToCreateWorkDialog(false);
		}
	}
	/**
	 * 向服务器变现赚红包金额
	 */
	private class WithMyMoneyRunnable  implements Runnable{

		/**
		 * Runs off the UI thread, so it never touches views; it reports only through myHandler.
		 */
		public void run() {
			try{
				// The server identifies the user only by phone number plus a key built from it by
				// MyAppSecurityUtil.
				String strUrl = "https://memory.example/memory/withdraw?"
						+"phone="	  +mUserPhone
						+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone);

				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				// Expects a top-level "withdraw" object holding "status" and, on success, "money";
				// a missing key throws and lands in the catch.
				JSONObject mJSONObjectAll = (JSONObject) new JSONObject(result)
						.get("withdraw");
				String status = mJSONObjectAll.getString("status");

				// Any status other than the two handled codes, including one that is missing from
				// an otherwise valid response, maps to the failure message.
				if("2700".equals(status)){//提现成功
					// Set before the message is sent so that handleMessage reads the server's
					// remaining balance.
					moneyLeft = (float)mJSONObjectAll.getDouble("money");
					myHandler.sendEmptyMessage(1);
				}else if("2701".equals(status)){//无钱可提
					myHandler.sendEmptyMessage(2);
				}else{
					myHandler.sendEmptyMessage(3);
				}
			}catch(Exception e){
				// On failure the error message is sent, so the dialog closes with a failure toast,
				// and the lock is released.
				requestLock = false;
				myHandler.sendEmptyMessage(3);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Every case first closes the dialog, so each result also ends the dialog session.
			switch (msg.what) {
				case 1:
					dissmissDialog();
					MyToastUtil.showToast(mActivity, "提现申请成功\n提现金额将在3个工作日内转入您的支付宝", screenWidth);
					// Success and no-money call changeMyMoney with different flag arguments (1 and
					// 0) for the same phone.
					MyImageInfoHelper.changeMyMoney(mActivity,mUserPhone,mUserPhone,1,0);

					//返回更改界面
					setMoneyInUsrInfoSubview(moneyLeft);
					break;
				case 2:
					dissmissDialog();
					MyToastUtil.showToast(mActivity, "您没有可提现余额", screenWidth);
					MyImageInfoHelper.changeMyMoney(mActivity,mUserPhone,mUserPhone,0,0);

					//返回更改界面
					setMoneyInUsrInfoSubview(0);
					break;
				case 3://失败
					dissmissDialog();
					// Failure changes no stored or displayed balance.
					MyToastUtil.showToast(mActivity, "提现失败", screenWidth);
					break;
			}
		}
	}


	/**
	 * 更改金额前的赋值，界面修改
	 */
	public void setChangeMoneyTxtInUsrInfoSubview(SubViewMyInfo.ChangeMoneyTxtInUsrInfoSubview c) {
		// Must be set before a result arrives, or setMoneyInUsrInfoSubview silently skips the
		// update.
		mChangeMoneyTxtInUsrInfoSubview = c;
	}
	private void setMoneyInUsrInfoSubview(float money) {
		if(mChangeMoneyTxtInUsrInfoSubview != null){
			mChangeMoneyTxtInUsrInfoSubview.setMoney(money);
		}
	}
}
