/*
 * Shows a red-packet dialog and opens the packet through the server. show() inflates the layout,
 * sizes every element as a fraction of the activity's screen width, fills the texts for the packet
 * type and opens a full-width dialog. Tapping the seal vibrates and, when a network is available,
 * starts a worker thread that calls the server and turns the returned status into a handler
 * message. On the main thread, the handler notifies the listener, shows the amount and plays the
 * opening animations, or shows a toast. show() must run before any tap, because the thread and the
 * handler read the views and the type that it sets.
 */
package com.community.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

//红包弹窗
public class RedPacketDialog{

	private CommunityActivity mActivity;
	private Dialog mDialog;
	/**
	 * Copied from the activity once; all sizes below derive from it. For example, a width of 1080
	 * gives a card of 604 x 810 px.
	 */
	private int screenWidth;
	private RelativeLayout layout;
	private LinearLayout infoLyt;
	private ImageView topView;
	private TextView titleTxt;
	private TextView detailTxt;
	private ImageView sealView;
	private LinearLayout resultLyt;
	private TextView moneyTxt;
	
	/**
	 * Copied at construction, so a later change to the activity's field is not seen here. It is
	 * used for the request's phone and its security key.
	 */
	private String mUserPhone;
	/**
	 * Set by each show() call; it chooses the texts in setContent, is sent as the request's type
	 * and is passed back to the listener.
	 */
	private int redPacketType;
	/**
	 * Type codes handled by setContent. Any other value leaves the title and detail texts as the
	 * layout defines them.
	 */
	public static final int RED_PACKET_TYPE_NEW_USER_REWARD=1;
	public static final int RED_PACKET_TYPE_SIGN_IN_REWARD=2;
	public static final int RED_PACKET_TYPE_INVITATION=3;
	
	/**
	 * Read only inside show(), so setShowPath must be called before show() to have any effect.
	 */
	private boolean showPath=true;
	
	public RedPacketDialog(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		this.screenWidth=mActivity.screenWidth;
		this.mUserPhone=mActivity.mUserPhone;
		
		// A no-argument Handler binds to the looper of the constructing thread, so the dialog
		// should be built on the main thread for the handler's view updates to be valid.
		myHandler=new MyHandler();
	}

	/**
	 * Every step is inside a try with an empty catch, so any exception before mDialog.show()
	 * leaves nothing on screen and reports nothing.
	 */
	public void show(int redPacketType) {
		try {
			this.redPacketType=redPacketType;
			MyClickListener mMyClickListener=new MyClickListener();
			View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_red_packet, null);
			// Clicks that reach the inflated root, and no child, close the dialog.
			mView.setOnClickListener(new DissmissListener());
			
			layout=(RelativeLayout)mView.findViewById(R.id.dialog_red_packet_lyt);
			MarginLayoutParams layoutLP=(MarginLayoutParams)layout.getLayoutParams();
			layoutLP.width=(int)(screenWidth*0.56f);
			layoutLP.height=(int)(screenWidth*0.75f);
			layout.setLayoutParams(layoutLP);
		
			
			//顶部图片
			int topViewHeight=(int)(screenWidth*0.555f);
			topView=(ImageView)layout.findViewById(R.id.dialog_red_packet_top_element);
			MarginLayoutParams topViewLP=(MarginLayoutParams)topView.getLayoutParams();
			topViewLP.height=topViewHeight;
			topView.setLayoutParams(topViewLP);
			
			//顶部信息布局
			int infoLytMarginTop=(int)(screenWidth*0.1f);
			infoLyt=(LinearLayout)layout.findViewById(R.id.dialog_red_packet_info_lyt);
			MarginLayoutParams infoLytLP=(MarginLayoutParams)infoLyt.getLayoutParams();
			infoLytLP.setMargins(0, infoLytMarginTop, 0, 0);
			infoLyt.setLayoutParams(infoLytLP);
			
			//左侧图标
			int leftViewL=(int)(screenWidth*0.12f);
			int leftViewP=(int)(screenWidth*0.01f);
			ImageView iconView=(ImageView)infoLyt.findViewById(R.id.dialog_red_packet_icon);
			MarginLayoutParams iconViewLP=(MarginLayoutParams)iconView.getLayoutParams();
			iconViewLP.width=leftViewL;
			iconViewLP.height=leftViewL;
			iconView.setLayoutParams(iconViewLP);
			iconView.setImageResource(R.drawable.red_packet_icon);
			iconView.setPadding(leftViewP, leftViewP, leftViewP, leftViewP);
			iconView.setAlpha(0.5f);
			
			//标题
			titleTxt=(TextView)infoLyt.findViewById(R.id.dialog_red_packet_title_txt);
			// Text sizes are given in pixels, so they scale with the screen width instead of
			// following the user's font-scale setting.
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.042f);
			titleTxt.setPadding(0, (int)(screenWidth*0.013f), 0, 0);
			
			//内容
			int detailTxtPaddingHor=(int)(screenWidth*0.08f);
			detailTxt=(TextView)infoLyt.findViewById(R.id.dialog_red_packet_detail_txt);
			detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.036f);
			detailTxt.setPadding(detailTxtPaddingHor, (int)(screenWidth*0.013f), detailTxtPaddingHor, 0);
			
			//开包按钮
			int sealViewLayoutHW=(int)(screenWidth*0.16f);
			int sealViewPadding=(int)(screenWidth*0.037f);
			sealView=(ImageView)layout.findViewById(R.id.dialog_red_packet_seal_element);
			MarginLayoutParams sealViewLP=(MarginLayoutParams)sealView.getLayoutParams();
			sealViewLP.height=sealViewLayoutHW;
			sealViewLP.width=sealViewLayoutHW;
			sealViewLP.setMargins(0, topViewHeight-sealViewLayoutHW/2, 0, 0);
			sealView.setLayoutParams(sealViewLP);
			sealView.setOnClickListener(mMyClickListener);
			sealView.setPadding(sealViewPadding, sealViewPadding, sealViewPadding, sealViewPadding);
		
			//开包结果布局
			resultLyt=(LinearLayout)mView.findViewById(R.id.dialog_red_packet_result_lyt);
			MarginLayoutParams resultLytLP=(MarginLayoutParams)resultLyt.getLayoutParams();
			resultLytLP.setMargins(0, 0, 0, (int)(screenWidth*0.14f));
			resultLyt.setLayoutParams(resultLytLP);
			
			//金额
			int moneyTxtPaddingHor=(int)(screenWidth*0.007f);
			moneyTxt=(TextView)resultLyt.findViewById(R.id.dialog_red_packet_money_txt);
			moneyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.065f);
			moneyTxt.setPadding(moneyTxtPaddingHor, 0, moneyTxtPaddingHor, 0);
			moneyTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			TextView moneyRMB=(TextView)resultLyt.findViewById(R.id.dialog_red_packet_money_rmb);
			moneyRMB.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.038f);
			moneyRMB.setPadding(0, 0, 0, 0);		
			TextView moneyYuan=(TextView)resultLyt.findViewById(R.id.dialog_red_packet_money_yuan);
			moneyYuan.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.038f);
			moneyYuan.setPadding(0, 0, 0, 0);
			
			//提示文字
			TextView pathTxt=(TextView)resultLyt.findViewById(R.id.dialog_red_packet_money_path);
			pathTxt.setPadding(0, (int)(screenWidth*0.03f), 0, 0);
			pathTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.027f);
			pathTxt.setText("我的 > 设置 > 余额");
			// INVISIBLE rather than GONE keeps the hint's space, so the amount's position is the
			// same either way.
			if(!showPath)
				pathTxt.setVisibility(View.INVISIBLE);
			
			// This must come after the findViewById calls above, since it writes to titleTxt and
			// detailTxt.
			setContent();
			
			mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();

			// The window is changed after show(): it becomes full width and match-parent height,
			// so the root view covers the screen and taps outside the card reach DissmissListener.
			Window dlgwin = mDialog.getWindow();
			LayoutParams lp = dlgwin.getAttributes();
			lp.width=screenWidth;
			lp.height=LayoutParams.MATCH_PARENT;
			dlgwin.setAttributes(lp);
			dlgwin.setWindowAnimations(R.style.dialogWindowAnim2);
		} catch (Exception e) {
		}
	}	
	
	
	public void setShowPath(boolean showPath) {
		this.showPath = showPath;
	}
	
	private void setContent() {
		switch (redPacketType) {
		case RED_PACKET_TYPE_NEW_USER_REWARD:
			titleTxt.setText("新用户红包");
			detailTxt.setText("很高兴在这里遇见你");
			break;
		case RED_PACKET_TYPE_SIGN_IN_REWARD:
			titleTxt.setText("签到红包");
			detailTxt.setText("每天都要开心哦");
			break;
		case RED_PACKET_TYPE_INVITATION:
			titleTxt.setText("一起赚红包");
			detailTxt.setText("邀请新用户");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called on the main thread from MyHandler. success is true for status 6100 and false for
	 * 6105; the other statuses never call it.
	 */
	public interface RedPacketListener{
		void openRedPacket(int type,boolean success);
	}
	
	private RedPacketListener mRedPacketListener=null;
	public void setRedPacketListener(RedPacketListener mRedPacketListener) {
		this.mRedPacketListener = mRedPacketListener;
	}
	
	//开红包
	private void openRedPacket(){
		try {
			showBlastAnim();//红包爆炸动画
			
			///////红色头部消失动画
			AlphaAnimation topAlphaAnim=new AlphaAnimation(1.0f, 0.0f);
			topAlphaAnim.setDuration(300);
			topView.startAnimation(topAlphaAnim);
			
			///////红色火漆印消失动画
			AnimationSet sealAnimSet=new AnimationSet(true);
			ScaleAnimation sealScaleAnim=new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
			sealScaleAnim.setDuration(300);
			AlphaAnimation sealAlphaAnim=new AlphaAnimation(1.0f, 0.0f);
			sealAlphaAnim.setDuration(300);
			sealAnimSet.addAnimation(sealScaleAnim);
			sealAnimSet.addAnimation(sealAlphaAnim);
			sealView.startAnimation(sealAnimSet);
			
			// View animations do not change a view's real alpha, so the views are hidden
			// explicitly to keep them from reappearing when the fade ends.
			sealView.setVisibility(View.INVISIBLE);
			topView.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Bursts 18 particles from one point, each flying to a random point on a circle. Its 90
	 * animators (five per particle) are played together.
	 */
	private void showBlastAnim(){
		try {
			int size=18;
			List<Animator> animators = new ArrayList<Animator>();
			
			int imageViewL=(int)(screenWidth*0.09f);
			int topMargin=(int)(screenWidth*0.475f);
			// The radius is the distance from the start point to every end point. With a width of
			// 1080: radius 419, rr 175561.
			int maxRadius=(int)(screenWidth*0.388f);
			int rr=maxRadius*maxRadius;
			int duration=888;
			
			for (int i = 0; i < size; i++) {
				Random ran = new Random();
				ImageView imageView = new ImageView(mActivity);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewL, imageViewL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
				params.setMargins(0, topMargin, 0, 0);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setAlpha(0.0f);
				
				// Since i runs from 0 to 17, blast0 to blast2 are each used four times and blast3
				// and blast4 three times.
				switch (i % 5) {
				case 0:
					imageView.setImageResource(R.drawable.blast0);
					break;
				case 1:
					imageView.setImageResource(R.drawable.blast1);
					break;
				case 2:
					imageView.setImageResource(R.drawable.blast2);
					break;
				case 3:
					imageView.setImageResource(R.drawable.blast3);
					break;
				case 4:
					imageView.setImageResource(R.drawable.blast4);
					break;
				default:
					break;
				}
				
				// Each particle gets its own 0–187 ms delay, and all five of its animators share
				// it, so particles leave staggered but each one moves as a unit.
				int startDelay=ran.nextInt(188);
				
				//在圆周上随机取终点，奇偶交替上下半圆
				int x=ran.nextInt(maxRadius*2+1)-maxRadius;
				int y=(int) Math.sqrt(Math.abs(rr-x*x));
				y*=i%2==0?-1:1;
				// Added to the card layout, so translationX and translationY are offsets from the
				// centred start position inside it.
				layout.addView(imageView);
				
				// Fades in to a peak of 0.9 and back to 0 over 888 ms, so each particle is
				// invisible again at the end.
				ObjectAnimator alphaAnim=ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0.0f,0.8f,0.9f,0.8f,0.0f});
				alphaAnim.setDuration(duration);
				alphaAnim.setStartDelay(startDelay);
				alphaAnim.start();
				animators.add(alphaAnim);
				
				ObjectAnimator scaleXAnim=ObjectAnimator.ofFloat(imageView, "scaleX", new float[] { 0.0f, 1.0f });
				scaleXAnim.setDuration(duration);
				scaleXAnim.setStartDelay(startDelay);
				scaleXAnim.start();
				animators.add(scaleXAnim);
				
				ObjectAnimator scaleYAnim=ObjectAnimator.ofFloat(imageView, "scaleY", new float[] { 0.0f, 1.0f });
				scaleYAnim.setDuration(duration);
				scaleYAnim.setStartDelay(startDelay);
				scaleYAnim.start();
				animators.add(scaleYAnim);
				
				ObjectAnimator transXAnim=ObjectAnimator.ofFloat(imageView, "translationX",new float[] { 0.0f, x });
				transXAnim.setDuration(duration);
				transXAnim.setStartDelay(startDelay);
				transXAnim.start();
				animators.add(transXAnim);
				
				ObjectAnimator transYAnim=ObjectAnimator.ofFloat(imageView, "translationY",new float[] { 0.0f, y });
				transYAnim.setDuration(duration);
				transYAnim.setStartDelay(startDelay);
				transYAnim.start();
				animators.add(transYAnim);
				
			}
			AnimatorSet set = new AnimatorSet();
			set.playTogether(animators);
			set.setStartDelay(0);
			set.start();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * money is in yuan. For sign-in packets, a streak longer than one day adds a toast; a streak
	 * of 1 or less gives none.
	 */
	private void showResultLyt(float money,int continuousDays){
		try {
			switch (redPacketType) {
			case RED_PACKET_TYPE_SIGN_IN_REWARD:
				if(continuousDays==1){
				}else if(continuousDays>1){
					MyToastUtil.showToast(mActivity, "连续签到"+continuousDays+"天啦", screenWidth);
				}
				break;
			default:
				break;
			}
			// Formats to exactly two decimals, e.g. 1.5 becomes "1.50".
			moneyTxt.setText(new DecimalFormat("0.00").format(money));
			AlphaAnimation resultAlphaAnim=new AlphaAnimation(0.0f, 1.0f);
			resultAlphaAnim.setDuration(500);
			// The 388 ms offset lets the blast and the fades run before the amount appears over
			// 500 ms.
			resultAlphaAnim.setStartOffset(388);
			resultLyt.startAnimation(resultAlphaAnim);
			resultLyt.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		
	}
	
	
	//DissmissListener
	private class DissmissListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// Setting mDialog to null means a second click throws inside the try, and the
				// empty catch swallows it.
				mDialog.dismiss();
				mDialog=null;
			} catch (Exception e) {
			}
		}
	}
	
	//MyClickListener
	private class MyClickListener implements OnClickListener{
		@Override
		public void onClick(View mView) {
			switch (mView.getId()) {
			case R.id.dialog_red_packet_seal_element:
				new VibratorUtil(mActivity).startVibrator();
				// Each tap that passes this check starts its own request thread.
				if(MyNetWorkUtil.isNetworkAvailable(mActivity))
					new Thread(new OpenRedPacketRunnable()).start();
				else{
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
				break;
			default:
				break;
			}
		}
	}
	
	//OpenRedPacketRunnable
	private class OpenRedPacketRunnable implements Runnable{

		@Override
		public void run() {
			try {
				
				// Runs on the worker thread. The security key is derived from the same phone value
				// sent in the query.
				String strUrl="https://app-server.example/memory/open_red_packet?phone="+mUserPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&type="+redPacketType;
				
		        // The network call must stay off the main thread, and views cannot be touched
		        // here, so every outcome goes through myHandler.
		        String result=GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll = new JSONObject(result);
        		JSONObject mJSONObjectInfo=(JSONObject)mJSONObjectAll.get("openRedPacket");
        		
        		String errorCode=mJSONObjectInfo.getString("status");
        		if("6100".equals(errorCode)){//红包领取成功
        			Message message=new Message();
        			message.what=1;
        			// Message args are ints, so the amount travels as whole cents. For example,
        			// 1.234 rounds to 123, and the handler divides it back to 1.23.
        			message.arg1=(int)Math.round(mJSONObjectInfo.getDouble("money")*100);
        			message.arg2=mJSONObjectInfo.getInt("continuousDays");
        			myHandler.sendMessage(message);
        		}else if("6105".equals(errorCode)){//没有红包
        			myHandler.sendEmptyMessage(2);
        		}else if("6106".equals(errorCode)){//请完善个人信息
        			myHandler.sendEmptyMessage(3);
        		}else if("6107".equals(errorCode)){//每天只能开启一次
        			myHandler.sendEmptyMessage(4);
        		}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * These values match the literals 1–4 sent by OpenRedPacketRunnable.
	 */
	private final int MSG_OPEN_RED_PACKET_SUCCESSFULLY=1;
	private final int MSG_OPEN_NO_RED_PACKET=2;
	private final int MSG_OPEN_PLEASE_CHANGE_INFO=3;
	private final int MSG_OPEN_ONCE_PER_DAY=4;
	private MyHandler myHandler;
	//MyHandler
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_OPEN_RED_PACKET_SUCCESSFULLY:
				try {
					if(mRedPacketListener!=null)
						mRedPacketListener.openRedPacket(redPacketType,true);
					// Dividing by 100.0f turns the cents from arg1 back into yuan.
					showResultLyt(msg.arg1/100.0f,msg.arg2);
					openRedPacket();
					
				} catch (Exception e) {
				}
				
				break;
			case MSG_OPEN_NO_RED_PACKET:
				try {
					if(mRedPacketListener!=null)
						mRedPacketListener.openRedPacket(redPacketType,false);
				} catch (Exception e) {
				}
				break;
			case MSG_OPEN_PLEASE_CHANGE_INFO:
				// Statuses 6106 and 6107 only show a toast; the listener is not called for them.
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.please_change_info), screenWidth);
				break;
			case MSG_OPEN_ONCE_PER_DAY:
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.once_per_day), screenWidth);
				break;
			default:
				break;
			}
		}
	}

}
