package com.community.appointment;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.UsrHomePageAdapter;
import com.community.dialog.UserHomepageDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Builds the member list of an activity. Each member gets a small round icon in smallIconLyt and a
 * card in memberContainer.
 */
public class ActivityMsgDialog {
	private int navigationBarH;
	private MyActivityInfo myActivityInfo;
	private CommunityActivity mActivity;
	private int screenWidth;
	private LinearLayout smallIconLyt;
	private LinearLayout memberContainer;
	private String myPhone;
	private String durationMinString = "";
	private MyHandler myHandler;
	private int mImgvwUserIconL;
	private HashMap<String, Integer> phoneDurationMap;
	private class NameListener implements View.OnClickListener{
		private TextView nameTxt;
		private JSONObject jo;
		NameListener(JSONObject jo,TextView nameTxt){
			this.jo=jo;
			this.nameTxt=nameTxt;
		}
		@Override
		public void onClick(View v) {
			enterHomePage(jo, nameTxt);
		}
	}
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{
		private TextView nameTxt;
		private String nickName;
		MyRemarkRefresh(TextView nameTxt,String nickName){
			this.nameTxt=nameTxt;
			this.nickName=nickName;
		}
		@Override
		public void refresh(String remarkName) {
			try{
				// A null remarkName throws here and is swallowed, leaving the shown name
				// unchanged.
				if(remarkName.isEmpty())nameTxt.setText(nickName);
				else nameTxt.setText(remarkName);
			}catch(Exception e){};
		}
	}
	private class MyIconLongListener implements View.OnLongClickListener{
		private JSONObject jo;
		MyIconLongListener(JSONObject jo){this.jo=jo;}
		@Override
		public boolean onLongClick(View v) {
			try{
				// the organizer's phone is the first 11 characters of the invitation id
				String ognizerPhone=myActivityInfo.getInvitationId().substring(0, 11);
				String phone=jo.getString("phone");
				if(myPhone.equals(ognizerPhone)&&!myPhone.equals(phone)){
					showRemoveMemberDialog(phone);
				}
			}catch(Exception e){};
			return false;
		}
	}
	private int smallImgVwL,smallImgVwMW,smallImgVwMH,usrInfoW,memberIconL;
	/**
	 * Adds one member from its JSON. The fields phone, ifVerified, nickname, iconUrl and iconName
	 * are required. Any exception aborts the rest of this member and shows its message as a toast.
	 */
	private void fillMemberButton(JSONObject jo){
		try{
			String phone=jo.getString("phone");
			ImageView smallImgVw=new ImageView(mActivity);
			smallImgVw.setClickable(false);
			LinearLayout.LayoutParams params;
			params=new LinearLayout.LayoutParams(smallImgVwL, smallImgVwL);
			params.setMargins(smallImgVwMW, smallImgVwMH, smallImgVwMW, smallImgVwMH);
			params.gravity= Gravity.CENTER_VERTICAL;
			smallImgVw.setLayoutParams(params);
			// The small icon, online flag and duration view are all tagged with the member's
			// phone.
			smallImgVw.setTag(phone);
			smallIconLyt.addView(smallImgVw);
			int ifVerified=jo.getInt("ifVerified");
			String nickName=jo.getString("nickname");
			String remark=MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			String iconUrl=jo.getString("iconUrl"),iconName=jo.getString("iconName");
			ViewGroup.MarginLayoutParams Parmas;
			ViewGroup.MarginLayoutParams lp_rl;
			LinearLayout mView=(LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.activity_member,null);
			int containerLytMT=0,containerLytMB=(int)(screenWidth*0.09f),containerLytML=0,containerLytMR=0;
			RelativeLayout containerLyt=(RelativeLayout)mView.findViewById(R.id.member_container);
			Parmas=(ViewGroup.MarginLayoutParams)containerLyt.getLayoutParams();
			Parmas.width= usrInfoW;
			Parmas.setMargins(containerLytML, containerLytMT, containerLytMR, containerLytMB);
			containerLyt.setLayoutParams(Parmas);
			ImageView verifyImg=(ImageView)containerLyt.findViewById(R.id.member_verified);
			int verifyImgP=(int)(screenWidth*0.002f);
			lp_rl=(ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
			lp_rl.width=(int)(screenWidth*0.040f);
			lp_rl.height=(int)(screenWidth*0.040f);
			lp_rl.setMargins((int)(screenWidth*0.151f), 0, 0, 0);
			verifyImg.setLayoutParams(lp_rl);
			verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
			// The badge shows only when the member is verified and the app-wide flag is on.
			// INVISIBLE keeps its space in the layout.
			if(ifVerified==1&&MyApplication.SHOW_VERIFY_FLAG)verifyImg.setVisibility(View.VISIBLE);
			else verifyImg.setVisibility(View.INVISIBLE);
			int mTextViewPT=(int)(0.010f*screenWidth),mTextViewPW=(int)(0.015f*screenWidth),mTextViewPB=(int)(0.038f*screenWidth);
			TextView mTextView=(TextView)containerLyt.findViewById(R.id.member_name_txt);
			mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mTextView.setAlpha(0.77f);
			// A local remark name takes precedence over the nickname. An empty remark falls back
			// to the nickname.
			if(remark.isEmpty())mTextView.setText(nickName);
			else mTextView.setText(remark);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.029f*screenWidth);
			mTextView.setPadding(0, mTextViewPT, 0, mTextViewPB);
			ImageButton filterIcon=(ImageButton)containerLyt.findViewById(R.id.member_icon_imgbtn);
			Parmas=(ViewGroup.MarginLayoutParams) filterIcon.getLayoutParams();
			Parmas.width=memberIconL;
			Parmas.height=memberIconL;
			filterIcon.setLayoutParams(Parmas);
			filterIcon.setPadding(6, 6, 6, 6);
			filterIcon.setBackgroundResource(R.drawable.community_icon_shadow_circle);
			filterIcon.setImageDrawable(null);
			ColorStateList csl=mActivity.getResources().getColorStateList(R.drawable.community_usr_name_txt);
			mTextView.setTextColor(csl);
			filterIcon.setOnClickListener(new IconListener(jo, smallImgVw,filterIcon,mTextView));
			mTextView.setOnClickListener(new NameListener(jo, mTextView));
			MyIconLongListener longListener=new MyIconLongListener(jo);
			filterIcon.setOnLongClickListener(longListener);
			mTextView.setOnLongClickListener(longListener);
			// Icons are looked up in the memory cache first, then in the local file, which is
			// promoted to the cache on a hit, and only then fetched over the network.
			Bitmap imgIconFromCache=mActivity.getMyIconImageCache().getImageFromCache(iconName);
			if(imgIconFromCache!=null){
				filterIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, memberIconL),mActivity));
				smallImgVw.setImageBitmap(MyBitmapUtil.getRoundIcon(MyBitmapUtil.scaleBitmap(imgIconFromCache, smallImgVwL),smallImgVwL));
			}else{
				imgIconFromCache=HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
				if(imgIconFromCache!=null){
					mActivity.getMyIconImageCache().addBitmapToCache(iconName, imgIconFromCache);
					filterIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, memberIconL),mActivity));
					smallImgVw.setImageBitmap(MyBitmapUtil.getRoundIcon(MyBitmapUtil.scaleBitmap(imgIconFromCache, smallImgVwL),smallImgVwL));
				}else{
					IconHandler handler=new IconHandler(smallImgVw,filterIcon, this);
					new Thread(new UsrIconRunnable(handler, iconName, iconUrl,this)).start();
				}
			}
			// The first member added gets the organizer-flag styling, so the organizer must be
			// passed to fillMemberButton before anyone else.
			if(memberContainer.getChildCount()==0){
				int authorTxtPW=(int)(screenWidth*0.008f)+6;
				int authorTxtPH=(int)(screenWidth*0.002f)+6;
				TextView organizerFlagTxt=(TextView)containerLyt.findViewById(R.id.member_flag_txt);
				organizerFlagTxt.setPadding(authorTxtPW, authorTxtPH, authorTxtPW, authorTxtPH);
				organizerFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.024f);
				organizerFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				lp_rl=(ViewGroup.MarginLayoutParams) organizerFlagTxt.getLayoutParams();
				lp_rl.setMargins(0,(int)(screenWidth*0.050f), (int)(screenWidth*0.020f), 0);
				organizerFlagTxt.setLayoutParams(lp_rl);
			}
			// The online flag is shown for event flags 1 and 2. The study duration is shown only
			// for 2.
			if(myActivityInfo.getEventFlag()==1||myActivityInfo.getEventFlag()==2){
				int onlineFlagImgVwL=(int)(screenWidth*0.04f);
				ImageView onlineFlagImgVw=(ImageView)containerLyt.findViewById(R.id.member_online_flag_imgvw);
				onlineFlagImgVw.setTag(phone);
				lp_rl=(ViewGroup.MarginLayoutParams) onlineFlagImgVw.getLayoutParams();
				lp_rl.width=onlineFlagImgVwL;
				lp_rl.height=onlineFlagImgVwL;
				lp_rl.setMargins(0, 0, 0, mTextViewPB);
				onlineFlagImgVw.setLayoutParams(lp_rl);
				onlineFlagImgVw.setVisibility(View.VISIBLE);
			}
			if(myActivityInfo.getEventFlag()==2){
				int studyDurationPW=(int)(screenWidth*0.03f);
				int studyDurationPH=(int)(screenWidth*0.02f);
				TextView studyDuration=(TextView)containerLyt.findViewById(R.id.member_study_duration);
				studyDuration.setTag(phone);
				// Members with no recorded heartbeats get an invisible duration, which keeps the
				// card height the same as the others.
				if(phoneDurationMap.containsKey(phone)){
					// one heartbeat every 5 seconds, shown in minutes
					int heartBeatCount=phoneDurationMap.get(phone);
					// Integer division truncates. For example, 180 heartbeats is 900 s, shown as
					// 15, while 11 heartbeats (55 s) shows 0.
					studyDuration.setText(heartBeatCount*5/60+durationMinString);
					studyDuration.setVisibility(View.VISIBLE);
				}else{
					studyDuration.setVisibility(View.INVISIBLE);
				}
				studyDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.029f*screenWidth);
				studyDuration.setPadding(studyDurationPW, studyDurationPH, studyDurationPW, studyDurationPH);
				lp_rl=(ViewGroup.MarginLayoutParams) studyDuration.getLayoutParams();
				lp_rl.setMargins(0, 0, 0, mTextViewPB);
				studyDuration.setLayoutParams(lp_rl);
			}
			memberContainer.addView(mView);
		}catch(Exception e){
			MyToastUtil.showToast(mActivity, e.getMessage(),screenWidth);
		}
	}
	/**
	 * Static, holding the dialog only weakly, so a pending icon message does not keep the dialog
	 * alive. If the dialog has been collected, the message is dropped.
	 */
	private static class IconHandler extends Handler{
		private WeakReference<ActivityMsgDialog> reference;
		ImageView smallImgVw;
		ImageButton mImgVwIcon;
		IconHandler(ImageView smallImgVw,ImageButton mImgVwIcon,ActivityMsgDialog cta){
			this.smallImgVw=smallImgVw;
			this.mImgVwIcon=mImgVwIcon;
			reference=new WeakReference<ActivityMsgDialog>(cta);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgDialog cta=reference.get();
			if(cta!=null)cta.handleIcon(smallImgVw, mImgVwIcon, msg);
		}
	}
	private void showRemoveMemberDialog(String obPhone){
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
		int mAppIconWH=(int)(screenWidth*0.080f);
		View icon=mView.findViewById(R.id.dialog_show_options_icon);
		ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)icon.getLayoutParams();
		mlp.width=mAppIconWH;mlp.height=mAppIconWH;
		mlp.topMargin=(int)(screenWidth*0.12f);
		icon.setLayoutParams(mlp);
		icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
		icon.setVisibility(View.VISIBLE);
		int mPadding=(int)(screenWidth*0.060f);
		TextView title=(TextView)mView.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
		title.setPadding(0, mPadding, 0, 0);
		title.setVisibility(View.VISIBLE);
		title.setText(mActivity.getString(R.string.sure_remove_from_activity));
		title.setTextColor(Color.GRAY);
		int containerMB=(int)(screenWidth*0.04f);
		LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
		ViewGroup.MarginLayoutParams myParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
		myParams.setMargins(0, 0, 0, containerMB);
		container.setLayoutParams(myParams);
		Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		int p1=(int)(screenWidth*0.07f),p2=(int)(screenWidth*0.11f);
		TextView textView=new TextView(mActivity);
		textView.setTextColor(0xFF333333);
		textView.setPadding(0, p1, 0, p2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText("\u786e\u8ba4");
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setAlpha(0.8f);
		// The listener keeps the dialog so it can dismiss it before starting the removal.
		textView.setOnClickListener(new RemoveMemberListener(mDialog,obPhone));
		container.addView(textView);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
	    mDialog.show();
	    Window w = mDialog.getWindow();
	    WindowManager.LayoutParams lp=w.getAttributes();
	    // The dialog spans the full screen width and is pinned to the bottom. The window
	    // attributes are changed after show().
	    lp.width = (int)(screenWidth*1f);
	    lp.gravity=Gravity.BOTTOM;
        w.setAttributes(lp);
        try{
        	if (Build.VERSION.SDK_INT >= 21) {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // With a translucent navigation bar the dialog draws behind it. The bar height is
                // added to the bottom margin so the confirm button stays above it.
                myParams.setMargins(0, 0, 0, navigationBarH+containerMB);
                container.setLayoutParams(myParams);
            }
        }catch(Exception e){}
        w.setWindowAnimations(R.style.dialogWindowAnim3);
	}
	private class RemoveMemberListener implements View.OnClickListener{
		private Dialog mDialog;
		private String obPhone;
		RemoveMemberListener(Dialog mDialog,String obPhone){
			this.mDialog=mDialog;
			this.obPhone=obPhone;
		}
		@Override
		public void onClick(View v) {
			// While a removal request is running, a confirm only shows the wait toast.
			if(myLock)MyToastUtil.showToast(mActivity, mActivity.getString(R.string.wait),screenWidth);
			else{
				if(mDialog!=null){
					// The dialog is dismissed on the main thread before the network work starts on
					// its own thread.
					mDialog.dismiss();
					new Thread(new RemoveMemberRunnable(obPhone, ActivityMsgDialog.this)).start();
				}
			}
		}
	}
	private volatile boolean myLock;
	/**
	 * Runs on a worker thread. myLock is volatile so the click handler on the main thread sees the
	 * change.
	 */
	private void runRemoveMember(String usrPhone){
		try{
			myLock=true;
			String security=MyAppSecurityUtil.createSecurityKey(myPhone);
			String strUrl="https://service.example/memory/agree?phone="+myPhone+"&security="+security
					+"&id="+myActivityInfo.getInvitationId()+"&obphone="+usrPhone+"&flag=2";
			String resultJson=GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObject=new JSONObject(resultJson);
			String status=((JSONObject)jsonObject.get("agreeToJoinActivity")).getString("status");
			// Only status 5000 counts as a removal and goes on to notify the socket. 5005 posts
			// the activity-past text as message 1, and any other status returns without feedback.
			if("5000".equals(status))myHandler.sendEmptyMessage(7);
			else if("5005".equals(status)){
				Message msg=new Message();
				msg.what=1;
				msg.obj=mActivity.getString(R.string.activity_past);
				myHandler.sendMessage(msg);
				return;
			}else return;
			// The socket notification is sent only after a successful removal, and its failure is
			// ignored.
			try {
				mActivity.mySocketClient.notifyOthersBeRemovedFromActivity(usrPhone);
			} catch(Exception e){
			}
		}catch(Exception e){
		}finally{
			// Runs on every exit path, including the early returns and swallowed exceptions, so
			// later confirms are not blocked for good.
			myLock=false;
		}
	}
	/**
	 * Holds the dialog weakly for the same reason. If it is collected before the thread runs,
	 * nothing is fetched.
	 */
	private static class UsrIconRunnable implements Runnable {
		private WeakReference<ActivityMsgDialog> reference;
		private IconHandler mHandler;
		private String iconName,iconUrl;
		UsrIconRunnable(IconHandler mHandler,String iconName,String iconUrl,ActivityMsgDialog cta){
			this.mHandler=mHandler;
			this.iconName=iconName;
			this.iconUrl=iconUrl;
			reference=new WeakReference<ActivityMsgDialog>(cta);
		}
		@Override
		public void run() {
			ActivityMsgDialog cta=reference.get();
			if(cta!=null)cta.runUserIcon(mHandler,iconName,iconUrl);
		}
	}
	private void runUserIcon(IconHandler mHandler,String iconName,String iconUrl){
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// Appends the resize and format options to the URL. With mImgvwUserIconL = 120 the
				// suffix is "@s_2,w_120,h_120,f_webp,q_100".
				iconUrl+="@s_2,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+",f_"+"webp"+",q_100";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
				if(mBmp!=null){
					mActivity.getMyIconImageCache().addBitmapToCache(iconName, mBmp);
					Message msg=new Message();
					msg.what=1;
					// The handler gets its own mutable copy. That way the bitmap shown in the
					// views is a separate instance from the one stored in the cache and written to
					// disk.
					msg.obj=mBmp.copy(mBmp.getConfig(), true);
					// The copy is posted before the file write, so the icon appears without
					// waiting for the disk.
					mHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity,".usrIcon"+iconName,mBmp,Bitmap.CompressFormat.WEBP);
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * Runs on the main thread through IconHandler. Message 1 carries a Bitmap for both icon views,
	 * and message 2 carries a String for a toast.
	 */
	private void handleIcon(ImageView smallImgVw,ImageButton mImgVwIcon,Message msg){
		try{
			if(msg.what==1){
				Bitmap bitmap=(Bitmap)msg.obj;
				mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(bitmap, memberIconL),mActivity));
				smallImgVw.setImageBitmap(MyBitmapUtil.getRoundIcon(MyBitmapUtil.scaleBitmap(bitmap, smallImgVwL),smallImgVwL));
			}else if(msg.what==2){
				MyToastUtil.showToast(mActivity,(String)msg.obj,screenWidth);
			}
		}catch(Exception e){}
	}
	private void enterHomePage(JSONObject jo,TextView nameTxt){
		try{
			String phone=jo.getString("phone");
			String nickName=jo.getString("nickname");
			MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
			String iconUrl=jo.getString("iconUrl"),iconName=jo.getString("iconName");
			String province=jo.getString("province"),city=jo.getString("city");
			MyUserInfo info=new MyUserInfo(phone, nickName, iconUrl, iconName);
			info.setProvinceAndCity(province, city);
			// The remark refresh callback updates this member's name text when a remark is changed
			// from the homepage dialog.
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity,info);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh(nameTxt, nickName));
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(23);
		}catch(Exception e){}
	}
}
