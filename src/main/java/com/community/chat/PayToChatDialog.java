/*
 * Shows a full-width bottom dialog that lets the user pay to send a chat message that could not be
 * delivered normally; the dialog text says the other side requires mutual following. The
 * constructor copies shared state from the activity. showDialog loads the pending message for
 * chatFlag, sizes every view from screenWidth and starts a worker thread that fetches the price,
 * balance and invite data. Results come back through MyHandler to showPayDetail, which splits the
 * price between account balance and Alipay. A successful payment, by either route, ends in
 * resendMsg, which rewrites the local chat record and sends the message over the socket.
 */
package com.community.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.InvitationHintDialog;
import com.community.dialog.RedPacketDialog;
import com.community.other.GetDataFromServer;
import com.my.other.AlipayUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PayToChatDialog {
	
	private CommunityActivity mActivity;
	private Dialog mDialog;
	private int screenWidth;
	/**
	 * Key for the pending message: used to load its stored content and parsed again in resendMsg
	 * and in the Alipay order name.
	 */
	String chatFlag="";
	/**
	 * Decoded message text, set in showDialog and sent again by resendMsg after payment.
	 */
	String content="";
	private ChatDialog mChatDialog;
	private String mUserPhone;
	private int navigationBarH;
	private RelativeLayout paymentLyt;
	
	/**
	 * Navigation bar color restored when the dialog is dismissed or skipped;
	 * setOuterNavigationBarColor can override it before showing.
	 */
	private int outerNavigationBarColor=0xffe8e8e8;
	
	/**
	 * Message codes that worker threads post to myHandler; hanleMy decides which of them cause UI
	 * work.
	 */
	private final int MSG_MY_MONEY=1;
	private final int MSG_DISABLE_BTN=3;
	private final int MSG_ENABLE_BTN=4;
	private final int MSG_PAY_FINISH=5;
	
	private MySocketClient mySocketClient;
	
	private MyHandler myHandler;
	/**
	 * Captures the activity's screen width, phone, socket client, chat dialog and navigation bar
	 * height once, so later changes on the activity are not seen here. myHandler binds to the
	 * looper of the thread running this constructor, so that thread must have one; in practice it
	 * is the UI thread.
	 */
	public PayToChatDialog(CommunityActivity activity,String flag) {
		mActivity=activity;
		screenWidth=mActivity.screenWidth;
		mUserPhone=mActivity.mUserPhone;
		myHandler=new MyHandler(this);
		mySocketClient=mActivity.mySocketClient;
		mChatDialog=mActivity.getChatDialog(false);
		navigationBarH=mActivity.navigationBarH;
		
		chatFlag=flag;
	}

	/**
	 * Builds and shows the dialog; any exception while building is swallowed, so a failure simply
	 * leaves no dialog.
	 */
	@SuppressLint("DefaultLocale")
	public void showDialog(){
		try{
			// Lightens the navigation bar to match the dialog; the dismiss listener and the
			// empty-content return both put back outerNavigationBarColor.
			mActivity.setNavigationBarColor(0xfff5f5f5);
			
			content= URLDecoder.decode(ChatInfoLocalHelper.getSendMsgContent(mActivity, chatFlag),"UTF-8");
			// Nothing to send, so no dialog is built at all.
			if(content.isEmpty()){
				mActivity.setNavigationBarColor(outerNavigationBarColor);
				return;
			}
			
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_pay_to_chat, null,true);
			MyOnClickListener mOnClickListener=new MyOnClickListener();
			
			LinearLayout displayLyt=(LinearLayout)mView.findViewById(R.id.dialog_pay_to_chat_lyt);
			ViewGroup.MarginLayoutParams displayLytParams=(MarginLayoutParams) displayLyt.getLayoutParams();
			// All sizes are fractions of screenWidth so the layout scales with the device; for
			// example, with screenWidth 1080 this top margin is (int)(138.24) = 138 px.
			displayLytParams.setMargins(0, (int)(screenWidth*0.128F), 0, 0);
			displayLyt.setLayoutParams(displayLytParams);
			
			int titleTxtPW=(int) (screenWidth*0.04F);
			int titleTxtPH=(int) (screenWidth*0.033F);
			int titleTxtMW=(int) (screenWidth*0.2F);
			TextView titleTxt=(TextView)displayLyt.findViewById(R.id.dialog_pay_to_chat_content);
			titleTxt.setGravity(Gravity.LEFT);
			ViewGroup.MarginLayoutParams titleTxtParams=(MarginLayoutParams) titleTxt.getLayoutParams();
			titleTxtParams.setMargins(titleTxtMW, 0, titleTxtMW, (int) (screenWidth*0.06F));
			titleTxt.setLayoutParams(titleTxtParams);
			titleTxt.setBackgroundResource(R.drawable.pay_to_chat_msg_bg);
			titleTxt.setVisibility(View.VISIBLE);
			titleTxt.setPadding(titleTxtPW, titleTxtPH, titleTxtPW, titleTxtPH);
			titleTxt.setText(content);
			// Text sizes are given in raw pixels (COMPLEX_UNIT_PX) so they follow screenWidth
			// rather than the user's font scale.
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03F);
			titleTxt.setLineSpacing(screenWidth*0.01F, 1f);
			titleTxt.setTextColor(0xf8ffffff);
			
			int descTxtPB=(int) (screenWidth*0.09F);
			int descTxtPW=(int) (screenWidth*0.06F);
			TextView descTxt=(TextView)displayLyt.findViewById(R.id.dialog_pay_to_chat_desc);
			descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031F);
			descTxt.setPadding(descTxtPW, 0, descTxtPW, descTxtPB);
			descTxt.setLineSpacing(screenWidth*0.018F, 1f);
			String descStr="对方开启了互粉聊天模式，你们还没有互粉呢\n只能通过搭讪方式发送消息哦";
			descTxt.setText(descStr);
			
			int produceDisplyLytMW=(int) (screenWidth*0.03F);
			RelativeLayout descLyt=(RelativeLayout)displayLyt.findViewById(R.id.dialog_pay_to_chat_price_lyt);
			ViewGroup.MarginLayoutParams produceDisplyLytParams=(MarginLayoutParams) descLyt.getLayoutParams();
			produceDisplyLytParams.height=(int) (screenWidth*0.18F);
			produceDisplyLytParams.setMargins(produceDisplyLytMW, 0, produceDisplyLytMW, 0);
			descLyt.setLayoutParams(produceDisplyLytParams);

			int myLytML=(int) (screenWidth*0.06F);
			LinearLayout leftLyt=(LinearLayout)descLyt.findViewById(R.id.dialog_pay_to_chat_price_left_lyt);
			ViewGroup.MarginLayoutParams leftLytParams=(MarginLayoutParams) leftLyt.getLayoutParams();
			leftLytParams.setMargins(myLytML, 0, 0, 0);
			leftLyt.setLayoutParams(leftLytParams);
			
			int starImgVwL=(int) (screenWidth*0.055F);
			ImageView payToChatImgVw = (ImageView)leftLyt.findViewById(R.id.dialog_pay_to_chat_img);
			ViewGroup.MarginLayoutParams payToChatImgVwParams=(MarginLayoutParams) payToChatImgVw.getLayoutParams();
			payToChatImgVwParams.width=starImgVwL;
			payToChatImgVwParams.height=starImgVwL;
			payToChatImgVwParams.setMargins(0, 0, 0, 0);
			payToChatImgVw.setLayoutParams(payToChatImgVwParams);
			payToChatImgVw.setAlpha(0.6F);
			
			TextView payToChatDescTxt=(TextView)leftLyt.findViewById(R.id.dialog_pay_to_chat_desc_txt);
			payToChatDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03F);
			payToChatDescTxt.setPadding((int) (screenWidth*0.022F), 0, 0, 0);
			
			int countLytMR=(int) (screenWidth*0.03F);
			LinearLayout rightLyt=(LinearLayout)descLyt.findViewById(R.id.dialog_pay_to_chat_price_right_lyt);
			ViewGroup.MarginLayoutParams rightLytParams=(MarginLayoutParams) rightLyt.getLayoutParams();
			rightLytParams.setMargins(0, 0, countLytMR, 0);
			rightLyt.setLayoutParams(rightLytParams);
			
			int rbmImgVwL=(int) (screenWidth*0.033F);
			int rbmImgVwWT=(int) (screenWidth*0.0F);
			ImageView rbmImgVw = (ImageView)rightLyt.findViewById(R.id.dialog_pay_to_chat_rmb_img);
			ViewGroup.MarginLayoutParams rbmImgVwParams=(MarginLayoutParams) rbmImgVw.getLayoutParams();
			rbmImgVwParams.width=rbmImgVwL;
			rbmImgVwParams.height=rbmImgVwL;
			rbmImgVwParams.setMargins(0, rbmImgVwWT, 0, 0);
			rbmImgVw.setLayoutParams(rbmImgVwParams);
			rbmImgVw.setPadding(0, 0, 0, 0);
			
			int priceImgH=(int) (screenWidth*0.035F);
			int priceImgW=(int) (priceImgH*0.72F);
			// onePriceImg, priceNumTxt, priceDescTxt, paymentLyt and confirmBtn are kept in fields
			// because showPayDetail updates them later from the handler.
			onePriceImg= (ImageView)rightLyt.findViewById(R.id.dialog_pay_to_chat_price_img);
			ViewGroup.MarginLayoutParams priceTxtParams=(MarginLayoutParams) onePriceImg.getLayoutParams();
			priceTxtParams.width=priceImgW;
			priceTxtParams.height=priceImgH;
			priceTxtParams.setMargins(0, 0, 0, 0);
			onePriceImg.setLayoutParams(priceTxtParams);
			onePriceImg.setAlpha(0.8F);
			
			priceNumTxt=(TextView)rightLyt.findViewById(R.id.dialog_pay_to_chat_price_txt);
			priceNumTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033F);
			priceNumTxt.setPadding((int) (screenWidth*0.01F), 0, (int) (screenWidth*0.00F), (int) (screenWidth*0.00F));
			
			TextView priceTxt=(TextView)rightLyt.findViewById(R.id.dialog_pay_to_chat_price_desc);
			priceTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03F);
			priceTxt.setPadding((int) (screenWidth*0.012F), rbmImgVwWT, (int) (screenWidth*0.03F), 0);

			TextView extraTxt=(TextView)displayLyt.findViewById(R.id.dialog_pay_to_chat_extra_info_txt);
			extraTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03F);
			extraTxt.setPadding(0, (int) (screenWidth*0.035F), (int) (screenWidth*0.09F), 0);
			
			priceDescTxt=(TextView)displayLyt.findViewById(R.id.dialog_pay_to_chat_price_desc_txt);
			priceDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03F);
			priceDescTxt.setPadding(0, (int) (screenWidth*0.05F), (int) (screenWidth*0.08F), 0);
			
			LinearLayout inviteHintLyt=(LinearLayout)displayLyt.findViewById(R.id.dialog_pay_to_chat_invite_lyt);
			ViewGroup.MarginLayoutParams inviteHintLytParams=(MarginLayoutParams) inviteHintLyt.getLayoutParams();
			inviteHintLytParams.setMargins(0, (int)(screenWidth*0.066F), (int)(screenWidth*0.07F), (int)(screenWidth*0.04F));
			inviteHintLyt.setLayoutParams(inviteHintLytParams);
			
			TextView inviteTxt=(TextView)inviteHintLyt.findViewById(R.id.dialog_pay_to_chat_invite_txt);
			inviteTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.03F);
			inviteTxt.setPadding((int)(screenWidth*0.03F), (int)(screenWidth*0.022F), 0, (int)(screenWidth*0.022F));
			inviteTxt.setVisibility(View.GONE);
			
			int inviteRedPacketL=(int)(screenWidth*0.071F);
			int inviteRedPacketP=(int)(screenWidth*0.013F);
			int inviteRedPacketM=(int)(screenWidth*0.01F);
			ImageView inviteRedPacket=(ImageView)inviteHintLyt.findViewById(R.id.dialog_pay_to_chat_invite_red_packet);
			inviteRedPacket.setPadding(inviteRedPacketP, inviteRedPacketP, inviteRedPacketP, inviteRedPacketP);
			inviteRedPacket.setAlpha(0.7f);
			ViewGroup.MarginLayoutParams inviteRedPacketParams = (ViewGroup.MarginLayoutParams)inviteRedPacket.getLayoutParams();
			inviteRedPacketParams.setMargins(inviteRedPacketM, inviteRedPacketM, inviteRedPacketM, inviteRedPacketM);
			inviteRedPacketParams.width=inviteRedPacketL;
			inviteRedPacketParams.height=inviteRedPacketL;
			inviteRedPacket.setLayoutParams(inviteRedPacketParams);
			
			int paymentLytH=(int) (screenWidth*0.158F);
			int paymentLytMT=(int) (screenWidth*0.05F);
			paymentLyt=(RelativeLayout) displayLyt.findViewById(R.id.dialog_pay_to_chat_pay_method_lyt);
			ViewGroup.MarginLayoutParams paymentLytParams=(MarginLayoutParams) paymentLyt.getLayoutParams();
			paymentLytParams.setMargins(produceDisplyLytMW, paymentLytMT, produceDisplyLytMW, 0);
			paymentLytParams.height=paymentLytH;
			paymentLyt.setLayoutParams(paymentLytParams);
			
			int alipayImgML=(int) (screenWidth*0.06F);
			int alipayImgL=(int) (screenWidth*0.08F);
			ImageView alipayImg=(ImageView) paymentLyt.findViewById(R.id.dialog_pay_to_chat_alipay_logo);
			ViewGroup.MarginLayoutParams alipayImgParams = (ViewGroup.MarginLayoutParams) alipayImg.getLayoutParams();
			alipayImgParams.setMargins(alipayImgML, 0, 0, 0);
			alipayImgParams.width=alipayImgL;
			alipayImgParams.height=alipayImgL;
			alipayImg.setLayoutParams(alipayImgParams);
			alipayImg.setAlpha(0.7f);

			int paymentConfirmMR=(int) (screenWidth*0.06F);
			int paymentConfirmL=(int) (screenWidth*0.045F);
			ImageView paymentConfirm=(ImageView) paymentLyt.findViewById(R.id.dialog_pay_to_chat_alipay_selected);
			ViewGroup.MarginLayoutParams paymentConfirmParams = (ViewGroup.MarginLayoutParams)paymentConfirm.getLayoutParams();
			paymentConfirmParams.setMargins(0, 0, paymentConfirmMR, 0);
			paymentConfirmParams.width=paymentConfirmL;
			paymentConfirmParams.height=paymentConfirmL;
			paymentConfirm.setLayoutParams(paymentConfirmParams);
			paymentConfirm.setAlpha(0.55f);
			
			int confirmBtnPW=(int) (screenWidth*0.05F);
			int confirmBtnPH=(int) (screenWidth*0.040F);
			confirmBtn=(TextView) displayLyt.findViewById(R.id.dialog_pay_to_chat_confirm);
			ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams)confirmBtn.getLayoutParams();
			confirmBtnParams.topMargin=(int)(screenWidth*0.1F);
			confirmBtnParams.bottomMargin=(int)(screenWidth*0.11F);
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033F);
			confirmBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW+4, confirmBtnPH+4);
			confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			confirmBtn.setAlpha(0.9F);
			
			// The same listener serves all three views and branches on the view id.
			confirmBtn.setOnClickListener(mOnClickListener);
			inviteRedPacket.setOnClickListener(mOnClickListener);
			inviteTxt.setOnClickListener(mOnClickListener);
			
			// Started only after every view field above is assigned, because the reply reaches
			// showPayDetail, which dereferences them.
			Thread myMoneyInfoThread=new Thread(new GetMyMoneyInfoRunnable(this));
			myMoneyInfoThread.start();
			
			mDialog=new Dialog(mActivity,R.style.bottom_dialog);
			mDialog.setContentView(mView);
			// Restores the outer navigation bar color however the dialog closes (back key, outside
			// touch or dismiss()).
			class MyDismiss implements DialogInterface.OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mActivity.setNavigationBarColor(outerNavigationBarColor);
				}
	        }
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// Window attributes are changed after show() so they apply to the window the dialog
			// has created.
			mDialog.show();
			
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			// Full screen width and bottom gravity turn the dialog into a bottom sheet.
			lp.width = screenWidth; 
			lp.gravity=Gravity.BOTTOM;
			w.setAttributes(lp);
			try{
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					// The flag is read by reflection; any exception skips the whole block, leaving
					// default bars and the original button margin.
					final int flagTranslucentStatus = (WindowManager.LayoutParams.class).getField("FLAG_TRANSLUCENT_STATUS").getInt(null);
					Window window = w;
					window.clearFlags(flagTranslucentStatus);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					View vw = window.getDecorView();
					vw.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					
					// With a translucent navigation bar the content extends beneath it, so the
					// bottom margin is increased by navigationBarH to keep the button above the
					// bar.
					confirmBtnParams.bottomMargin=(int)(screenWidth*0.11F)+navigationBarH;
					confirmBtn.setLayoutParams(confirmBtnParams);
				}
			}catch(Exception e){}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch(Exception e){
		}
	}
	
	public void setOuterNavigationBarColor(int outerNavigationBarColor) {
		this.outerNavigationBarColor = outerNavigationBarColor;
	}

	/**
	 * Invite data written on the money-info worker thread and read by click handlers on the UI
	 * thread; volatile makes the writes visible there.
	 */
	private volatile double minInviteReward=0;
	private volatile double maxInviteReward=0;
	private volatile String appUrl="";
	private volatile String appIconUrl="";
	private volatile int inviteReward=0;
	private volatile String inviteCode="";
	
	/**
	 * Payment state: payCount is the whole-number price, myAccountPay the part covered by balance,
	 * and aliPay the remainder charged through Alipay. These are written by the worker thread and
	 * by showPayDetail.
	 */
	private float myAccountMoney=0;
	private int payCount=0;
	private float myAccountPay=0;
	private float aliPay=0;
	
	/**
	 * Runs on a worker thread. Only status "2800" fills the fields and posts MSG_MY_MONEY; any
	 * other status leaves the dialog unchanged. A network or parse error posts a toast through
	 * myHandler, because a toast must be shown from the handler's thread.
	 */
	private void runGetMyMoneyInfo(){
		try{
			String strUrl = "https://chatserver.example/memory/show_my_money?phone="+mUserPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone);
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject serverJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) serverJSONObjectAll.get("showMyMoney");
			if("2800".equals(mJSONObjectAll.getString("status"))){
				payCount=mJSONObjectAll.getInt("payToChatPrice");
				myAccountMoney=(float)mJSONObjectAll.getDouble("moneyAvailable");
				// Rounds to two decimals: 12.345 becomes 1234.5, which rounds to 1235 and divides
				// back to 12.35.
				myAccountMoney = Math.round(myAccountMoney*100)/100f;
				minInviteReward=mJSONObjectAll.getDouble("minInviteReward");
				maxInviteReward=mJSONObjectAll.getDouble("maxInviteReward");
				appUrl=mJSONObjectAll.getString("appUrl");
				appIconUrl=mJSONObjectAll.getString("appIconUrl");
				inviteReward=mJSONObjectAll.getInt("inviteReward");
				inviteCode=mJSONObjectAll.getString("inviteCode");
				myHandler.sendEmptyMessage(MSG_MY_MONEY);
			}
		}catch(Exception e){
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			});
		}
	}
	
	/**
	 * Runs on a worker thread and asks the server to charge payCount to the account balance.
	 * Status "6600" queues MSG_PAY_FINISH before the finally block queues MSG_ENABLE_BTN, so
	 * resendMsg runs before the button is re-enabled. The button is re-enabled on success, failure
	 * or exception.
	 */
	private void runPayByMyAccount(){
		try{
			myHandler.sendEmptyMessage(MSG_DISABLE_BTN);
			String strUrl = "https://chatserver.example/memory/pay_to_chat_by_my_account?phone="+mUserPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&account="+payCount;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject serverJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) serverJSONObjectAll.get("payToChat");
			if("6600".equals(mJSONObjectAll.getString("status"))){
				myHandler.sendEmptyMessage(MSG_PAY_FINISH);
			}
		}catch(Exception e){}finally{
			myHandler.sendEmptyMessage(MSG_ENABLE_BTN);
		}
	}

	/**
	 * The worker thread holds only a weak reference to the dialog object and calls
	 * runGetMyMoneyInfo on it.
	 */
	private static class GetMyMoneyInfoRunnable implements Runnable {

		private WeakReference<PayToChatDialog> reference;
		
		public GetMyMoneyInfoRunnable(PayToChatDialog dialog) {
			reference = new WeakReference<PayToChatDialog>(dialog);
		}

		@Override
		public void run() {
			reference.get().runGetMyMoneyInfo();
		}
	}
	
	/**
	 * Same pattern as GetMyMoneyInfoRunnable, running the balance-only payment.
	 */
	private static class PayByMyAccountRunnable implements Runnable {

		private WeakReference<PayToChatDialog> reference;
		
		public PayByMyAccountRunnable(PayToChatDialog dialog) {
			reference = new WeakReference<PayToChatDialog>(dialog);
		}

		@Override
		public void run() {
			reference.get().runPayByMyAccount();
		}
	}
	
	/**
	 * Delivers worker-thread messages on the looper it was created on, forwards them to hanleMy
	 * while the dialog object is still reachable, and swallows any exception.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<PayToChatDialog> reference;
		
		public MyHandler(PayToChatDialog dialog) {
			reference = new WeakReference<PayToChatDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				PayToChatDialog dialog = reference.get();
				if (dialog != null) {
					dialog.hanleMy(msg);
				}
			}catch(Exception e){}
		}
	}
	
	/**
	 * Routes money info to showPayDetail, payment success to resendMsg and re-enabling to the
	 * confirm button; codes without a case are ignored.
	 */
	private void hanleMy(Message msg) {
		try{
			switch (msg.what) {
		        case MSG_MY_MONEY:
		        	showPayDetail();
		            break;
		        case MSG_PAY_FINISH:
		        	resendMsg();
		            break;
		        case MSG_ENABLE_BTN:
		        	confirmBtn.setEnabled(true);
		            break;
		    }
		}catch(Exception e){
		}
	}
	
	private TextView confirmBtn;
	private ImageView onePriceImg;
	/**
	 * Chooses one of four states from payCount and myAccountMoney. For example, with price 5: a
	 * balance of 8 pays all 5 from balance (aliPay 0, payment row hidden, button "send"). A
	 * balance of 3.2 uses 3.2 and leaves aliPay 1.8 (row shown, "pay and send"). A balance of 0
	 * sets aliPay to 5. A price of 0 or less clears everything and hides the row.
	 */
	@SuppressLint("UseValueOf") 
	@TargetApi(Build.VERSION_CODES.N)
	private void showPayDetail() {
		if(payCount>0){
			priceNumTxt.setText(String.valueOf(payCount));
			if(myAccountMoney>0){
				String detailStr="可用余额"+StringUtil.floatTrans(myAccountMoney)+"元";
				if(myAccountMoney>=payCount){
					myAccountPay=(float) payCount;
					aliPay=0.0f;
					
					detailStr+="，余额抵扣"+StringUtil.floatTrans(myAccountPay)+"元";
					
					hidePaymentLyt();
					confirmBtn.setText(mActivity.getString(R.string.confirm_to_send));
					showConfirmBtn();
				}else{
					myAccountPay=myAccountMoney;
					aliPay=payCount-myAccountMoney;
					// Float subtraction such as 5 - 3.2 yields 1.8000002, so the result is rounded
					// back to two decimals (1.8).
					aliPay = Math.round(aliPay*100)/100f;
					
					detailStr+="，余额抵扣"+StringUtil.floatTrans(myAccountPay)+"元，";
					detailStr+= "待支付<font color='#ff666666'>"+StringUtil.floatTrans(aliPay)+"</font>元";
					
					showPaymentLyt();
					confirmBtn.setText(mActivity.getString(R.string.confirm_to_pay_and_send));
					showConfirmBtn();
				}
				// The detail text holds a font tag, so it goes through Html.fromHtml; API N and
				// later need the flags overload. If parsing throws, the same sentence is rebuilt
				// as plain text without the colored amount.
				try{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						priceDescTxt.setText(Html.fromHtml(detailStr,0));
					}else{
						priceDescTxt.setText(Html.fromHtml(detailStr));
					}
				}catch(Exception e){
					detailStr="可用余额"+StringUtil.floatTrans(myAccountMoney)+"元";
					if(payCount>0){
						if(myAccountMoney>=payCount){
							detailStr+="，余额抵扣"+StringUtil.floatTrans(myAccountPay)+"元";
						}else{
							detailStr+="，余额抵扣"+StringUtil.floatTrans(myAccountPay)+"元，";
							detailStr+= "待支付"+StringUtil.floatTrans(aliPay)+"元";
						}
					}
					priceDescTxt.setText(detailStr);
				}
				
			}else{
				try{
					String detailStr="支付金额"+"<font color='#ff666666'>"+payCount+"</font>元";
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
						priceDescTxt.setText(Html.fromHtml(detailStr,0));
					}else{
						priceDescTxt.setText(Html.fromHtml(detailStr));
					}
				}catch(Exception e){
					priceDescTxt.setText("支付金额"+payCount+"元");
				}
				confirmBtn.setText(mActivity.getString(R.string.confirm_to_pay_and_send));
				showConfirmBtn();
				showPaymentLyt();
				// No balance, so the full price goes through Alipay.
				myAccountPay=0f;
				aliPay=(float) payCount;
			}
		}else{
			// A non-positive price clears the split, so a confirm click does nothing in either
			// branch.
			payCount=0;
			myAccountPay=0f;
			aliPay=0f;
			hidePaymentLyt();
		}
	}

	/**
	 * Fades the payment-method row in over 188 ms, and only when it is not already visible, so
	 * repeated calls don't restart the animation.
	 */
	private void showPaymentLyt(){
		if(paymentLyt.getVisibility()!=View.VISIBLE){
			paymentLyt.setVisibility(View.VISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f); 
			alphaAnimation.setDuration(188);
			paymentLyt.startAnimation(alphaAnimation);
		}
	}
	
	/**
	 * Fades out and uses INVISIBLE rather than GONE, so the row keeps its space and the layout
	 * below does not jump.
	 */
	private void hidePaymentLyt(){
		if(paymentLyt.getVisibility()==View.VISIBLE){
			paymentLyt.setVisibility(View.INVISIBLE);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f); 
			alphaAnimation.setDuration(188);
			paymentLyt.startAnimation(alphaAnimation);
		}
	}
	
	/**
	 * Unlike the payment row, this animates on every call, even when the button is already
	 * visible.
	 */
	private void showConfirmBtn(){
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f); 
		alphaAnimation.setDuration(188);
		confirmBtn.startAnimation(alphaAnimation);
		confirmBtn.setVisibility(View.VISIBLE);
	}

	private TextView priceNumTxt;
	private TextView priceDescTxt;
	/**
	 * Handles the invite text, the red packet icon and the confirm button, all reading state
	 * loaded by runGetMyMoneyInfo.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.dialog_pay_to_chat_invite_txt:
					// An empty inviteCode means the invite data has not arrived yet, so the click
					// does nothing.
					if(!inviteCode.isEmpty()){
						InvitationHintDialog mInvitationHintDialog=new InvitationHintDialog(mActivity);
						mInvitationHintDialog.showDialog(minInviteReward,maxInviteReward,inviteCode,appUrl,appIconUrl);
					}
					break;
				case R.id.dialog_pay_to_chat_invite_red_packet:
					// An unclaimed reward opens a red packet whose listener fetches the money info
					// again; without a reward, it falls back to the invitation hint like the
					// invite text.
					if(inviteReward>0){
						RedPacketDialog mRedPacketDialog=new RedPacketDialog(mActivity);
						mRedPacketDialog.setShowPath(false);
						mRedPacketDialog.setRedPacketListener(new MyRedPacketListener());
						mRedPacketDialog.show(3);
						break;
					}else{
						if(!inviteCode.isEmpty()){
							InvitationHintDialog mInvitationHintDialog=new InvitationHintDialog(mActivity);
							mInvitationHintDialog.showDialog(minInviteReward,maxInviteReward,inviteCode,appUrl,appIconUrl);
						}
					}
					break;
				case R.id.dialog_pay_to_chat_confirm:
					// Any Alipay remainder goes through AlipayUtil with both shares, the full
					// price and type 2. The order name is the target phone (characters 11 to 22 of
					// chatFlag), then "_", then a yyyyMMddHHmmss timestamp. Otherwise a positive
					// price is paid from balance on a worker thread, with the button disabled so
					// it cannot be tapped twice meanwhile.
					if(aliPay>0){
						try{
							String userPhone=chatFlag.substring(11, 22);
							Date curDate =  new Date(System.currentTimeMillis());
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
							String objName=userPhone+"_"+formatter.format(curDate);
							AlipayUtil mAlipayUtil=new AlipayUtil(mActivity,mUserPhone,objName,aliPay,myAccountPay,payCount,2,screenWidth);
							MyAliPayListener mListener=new MyAliPayListener();
							mAlipayUtil.setAliPayListener(mListener);
							mAlipayUtil.setSubject("搭讪");
							mAlipayUtil.alipay();
						}catch(Exception e){}
					}else{
						if(payCount>0){
							confirmBtn.setEnabled(false);
							Thread mThread=new Thread(new PayByMyAccountRunnable(PayToChatDialog.this));
							mThread.start();
						}
					}
					break;
			}
		}
	}

	/**
	 * Only status "9000" is treated as success: it closes the dialog, shows a toast and waits for
	 * the socket before resending; other statuses leave the dialog open.
	 */
	private class MyAliPayListener implements AlipayUtil.AliPayListener{
		@Override
		public void onPay(String status) {
			if("9000".equals(status)){
				if(mDialog!=null){
					mDialog.dismiss();
				}
				MyToastUtil.showToast(mActivity, "支付成功", screenWidth);
				Thread mThread=new Thread(new CheckSocketRunnable(PayToChatDialog.this));
				mThread.start();
			}
		}
	}

	/**
	 * Same weak-reference pattern, running runCheckSocket on a worker thread.
	 */
	private static class CheckSocketRunnable implements Runnable {

		private WeakReference<PayToChatDialog> reference;
		
		public CheckSocketRunnable(PayToChatDialog dialog) {
			reference = new WeakReference<PayToChatDialog>(dialog);
		}

		@Override
		public void run() {
			reference.get().runCheckSocket();
		}
	}
	
	/**
	 * Polls once per second, asking the activity to reconnect each time, until the socket is
	 * available; only then does it queue MSG_PAY_FINISH, so the resend is not sent over a dead
	 * connection.
	 */
	private void runCheckSocket(){
		while(!mActivity.isSocketAvailable()){
			mActivity.setSocketStatus(true);
			SystemClock.sleep(1000L);
		}
		myHandler.sendEmptyMessage(MSG_PAY_FINISH);
	}
	
	/**
	 * Runs on the handler's thread after either payment route succeeds. It drops the old local
	 * record, stores the message again as a new record with the current time, sends it over the
	 * socket and updates the conversation's latest-message entry. It then refreshes the chat view
	 * now and again five seconds later. Without network it only shows a toast and the dialog stays
	 * open.
	 */
	private void resendMsg(){
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// chatFlag: my phone (11 chars), target phone (11 chars), then the local message number
				String myPhone=chatFlag.substring(0, 11);
				String targetUsrPhone=chatFlag.substring(11, 22);
				// Everything after the two phone numbers is the local message number, so a
				// non-numeric tail throws and the whole resend is skipped.
				int num=Integer.parseInt(chatFlag.substring(22, chatFlag.length()));
				
				String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
				
				ChatInfoLocalHelper.removeChatDetial(mActivity, myPhone, targetUsrPhone, num, false);

				// The time is stored as the 14-digit yyyyMMddHHmmss string parsed to a long, which
				// fits easily in a long.
				long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date()));
				int newNum=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone,targetUsrPhone,
					1,content,timeLong,0,
					2,0,
					"","",
					uniqContentFlag,"","",
					0.0,0.0,
					"","","",
					"","",
					0,-1L,false);
				// The message id repeats the chatFlag layout: both phones followed by the new
				// local number returned by addChatDetialInfo.
				mySocketClient.sendChatMsg(targetUsrPhone, content, myPhone+targetUsrPhone+newNum, uniqContentFlag,false);
				
				ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0L,"","","");
				chatUserInfo.setOriLatestChat(content);
				ChatInfoLocalHelper.addChatUserInfo(mActivity,myPhone,chatUserInfo,0,0);

				mChatDialog.getDetailDataAndRefresh(false,true);
				// The delayed refresh runs on the Timer's own thread, not on the handler's thread.
				Timer timer = new Timer();
				timer.schedule(new MyTimerTask(), 5000);
				
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		}catch(Exception e){
		}
	}

	/**
	 * Catches any exception so a failed late refresh does not kill the Timer thread.
	 */
	private class MyTimerTask extends TimerTask{

		@Override
		public void run() {
			try{
				mChatDialog.refreshByHandlerData();
			}catch(Exception e){}
		}
	}
	
	/**
	 * After a red packet is opened, the money info is fetched again, so showPayDetail recomputes
	 * the split with the updated balance and reward.
	 */
	private class MyRedPacketListener implements RedPacketDialog.RedPacketListener{

		@Override
		public void openRedPacket(int amountVal, boolean needToChangePic) {
			try{
				Thread myMoneyInfoThread=new Thread(new GetMyMoneyInfoRunnable(PayToChatDialog.this));
				myMoneyInfoThread.start();
			}catch(Exception e){}
		}
	}
}
