/*
 * Renders a list of impressions: each row shows the author's round icon, the author's local remark
 * or nickname, a relative time and the text, and lets the viewer open the author's homepage or
 * info dialog, copy the text, or edit and delete their own entry. getView binds ImpressionInfo
 * items to recycled rows whose sizes are all fractions of the activity's screen width. Icons come
 * from the activity's image cache or from a worker thread that reads local storage or the server,
 * then posts the bitmap to a per-row Handler. Deleting runs a server request on a worker thread,
 * and its reply replaces mData through MyHandler. The activity layouts handed in through
 * setMainLyt and setTitleLyt slide out and back in around the homepage dialog.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrHomePageAdapter.RemarkRefresh;
import com.community.dialog.ImpressionDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserHomepageDialog.MyHomePageDialogDismissListener;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.ImpressionInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.CommunityActivity.LeftOutListener;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImpressionAdapter extends BaseAdapter {
	/**
	 * Message codes read by MyHandler: MSG_REFRESH_DATA carries a replacement list in obj, and
	 * MSG_SHOW_TOAST carries a String.
	 */
	private final int MSG_SHOW_TOAST=2, MSG_REFRESH_DATA=3;
	/**
	 * Activity layouts supplied by setMainLyt and setTitleLyt; while either is still null, every
	 * slide animation is skipped.
	 */
	private RelativeLayout mainLyt=null, innerTitleLyt=null;
	private CommunityActivity mActivity;
	private ArrayList<ImpressionInfo> mData;
	/**
	 * myPhone is the viewer, and targetPhone is sent as obphone in the delete request. nowTimeStr
	 * is the reference time for relative timestamps and stays empty until setNowTimeStr is called.
	 */
	private String myPhone, targetPhone, nowTimeStr="";
	/**
	 * impressionIconL is the icon side drawn in rows, while mImgvwUserIconL is the side used to
	 * load, cache and store icon bitmaps.
	 */
	private int screenWidth, impressionIconL, mImgvwUserIconL, navigationBarH;
	private MyHandler myHandler;
	private ImpressionDialog.MyImpressionListener myImpressionListener=null;
	
	public ImpressionAdapter(CommunityActivity mActivity, ArrayList<ImpressionInfo> mData, String targetPhone){
		super();
		this.mActivity=mActivity;
		screenWidth=mActivity.screenWidth;
		this.mData=mData;
		// Here 8.5% of the screen width is truncated to an int, so a 1080 px screen gives 91 px.
		impressionIconL=(int) (0.085f*screenWidth);
		mImgvwUserIconL=mActivity.mImgvwUserIconL;
		myPhone=mActivity.mUserPhone;
		this.targetPhone=targetPhone;
		navigationBarH=mActivity.navigationBarH;
		// The handler binds to the looper of the thread that builds the adapter; worker threads
		// post refresh results through it.
		myHandler=new MyHandler();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}
	
	public void setMyImpressionListener(ImpressionDialog.MyImpressionListener myImpressionListener){
		this.myImpressionListener=myImpressionListener;
	}
	
	/**
	 * Every row formats its time against this value. DeleteImpressionRunnable also sets it from
	 * the reply's "now" field before it posts the new list.
	 */
	public void setNowTimeStr(String nowTimeStr){
		this.nowTimeStr=nowTimeStr;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// The item is read from mData, so the list must not shrink between getCount and this call.
		ImpressionInfo impressionInfo=mData.get(pos);
		MyImpressionHolder myHolder=null;
		// A recycled row already carries its holder in the tag, so the sizing below runs once for
		// each inflated row, not on every bind.
		if (convertView!=null) {
			myHolder=(MyImpressionHolder) convertView.getTag();
		} else {
			myHolder=new MyImpressionHolder();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.listview_item_impression, null);
			
			// With a 1080 px screen, the card gets 64 px side margins and a 35 px top margin.
			int allLytMW=(int) (0.06f*screenWidth), allLytMT=(int) (0.033f*screenWidth);
			myHolder.allLyt=(LinearLayout) convertView.findViewById(R.id.commty_impression_item_all_lyt);
			MarginLayoutParams allLytParams=(MarginLayoutParams) myHolder.allLyt.getLayoutParams();
			allLytParams.setMargins(allLytMW, allLytMT, allLytMW, 0);
			myHolder.allLyt.setLayoutParams(allLytParams);
			
			RelativeLayout usrInfoLyt=(RelativeLayout) myHolder.allLyt.findViewById(R.id.commty_impression_item_user_info_lyt);
			int iconImgVwMW=(int) (0.03f*screenWidth), iconImgVwML=(int) (0.04f*screenWidth), iconImgVwMT=(int) (0.048f*screenWidth);
			myHolder.iconImgVw=(ImageView) usrInfoLyt.findViewById(R.id.commty_impression_item_icon_img);
			MarginLayoutParams iconImgVwParams=(MarginLayoutParams) myHolder.iconImgVw.getLayoutParams();
			iconImgVwParams.width=impressionIconL;
			iconImgVwParams.height=impressionIconL;
			iconImgVwParams.setMargins(iconImgVwML, iconImgVwMT, (int) (0.02f*screenWidth), 0);
			myHolder.iconImgVw.setLayoutParams(iconImgVwParams);
			myHolder.iconImgVw.setPadding(6, 6, 6, 6);
			
			myHolder.verifyImg=(ImageView) convertView.findViewById(R.id.commty_impression_item_verified);
			int verifyImgP=(int) (0.002f*screenWidth);
			MarginLayoutParams verifyImgParams=(MarginLayoutParams) myHolder.verifyImg.getLayoutParams();
			verifyImgParams.width=(int) (0.04f*screenWidth);
			verifyImgParams.height=(int) (0.04f*screenWidth);
			// The badge uses the icon's top margin and sits 6% of the width to the right of the
			// icon's left margin, which at 1080 px is 43 + 64 = 107 px.
			verifyImgParams.setMargins((int) (0.06f*screenWidth)+iconImgVwML, iconImgVwMT, 0, 0);
			myHolder.verifyImg.setLayoutParams(verifyImgParams);
			myHolder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
			
			// Holds the icon name currently shown, to detect recycled views
			myHolder.iconFlag=(TextView) usrInfoLyt.findViewById(R.id.commty_impression_item_icon_flag);
			myHolder.iconFlag.setText("");
			
			int userNameLytPT=(int) (0.053f*screenWidth), userNameTxtPR=(int) (0.015f*screenWidth);
			float userNameTxtSize=0.028f*screenWidth;
			myHolder.userNameTxt=(TextView) usrInfoLyt.findViewById(R.id.commty_impression_item_usrname_txt);
			myHolder.userNameTxt.setPadding(0, userNameLytPT, userNameTxtPR, 0);
			myHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameTxtSize);
			myHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			myHolder.userNameTxt.setAlpha(0.77f);
			
			myHolder.timeTxt=(TextView) usrInfoLyt.findViewById(R.id.commty_impression_item_rects_txt);
			myHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.024f*screenWidth);
			myHolder.timeTxt.setPadding(0, (int) (0.004f*screenWidth), 0, 0);
			
			// The left padding clears the icon plus twice the icon gap: 91 + 2 × 32 = 155 px on a
			// 1080 px screen.
			int contentTxtPT=(int) (0.013f*screenWidth), contentTxtPR=(int) (0.12f*screenWidth), contentTxtPB=(int) (0.065f*screenWidth), contentTxtPW=impressionIconL+iconImgVwMW*2;
			myHolder.impressionTxt=(TextView) myHolder.allLyt.findViewById(R.id.commty_impression_item_content_txt);
			myHolder.impressionTxt.setPadding(contentTxtPW, contentTxtPT, contentTxtPR, contentTxtPB);
			myHolder.impressionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f*screenWidth);
			myHolder.impressionTxt.setLineSpacing(0.008f*screenWidth, 1.0f);
			
			myHolder.endView=convertView.findViewById(R.id.commty_impression_item_end_vw);
			MarginLayoutParams endParams=(MarginLayoutParams) myHolder.endView.getLayoutParams();
			// The spacer is 35% of the width tall, 378 px at 1080, and only the last row shows it.
			endParams.height=(int) (0.35f*screenWidth);
			myHolder.endView.setLayoutParams(endParams);
			
			convertView.setTag(myHolder);
		}
		// The background is reset on every bind, whether the row is new or recycled.
		myHolder.allLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_c);
		MyUserInfo userInfo=impressionInfo.getUser();
		String phone=userInfo.getPhone(), nickName=userInfo.getNickName();
		// A remark stored locally by this viewer for the author wins over the nickname, and an
		// empty remark falls back to the nickname.
		String remark=MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, phone);
		// The badge needs both the verified value 1 and the global switch. INVISIBLE keeps its
		// space, so the layout does not shift between rows.
		if (userInfo.getIfVerify()==1&&MyApplication.SHOW_VERIFY_FLAG) {
			myHolder.verifyImg.setVisibility(View.VISIBLE);
		} else {
			myHolder.verifyImg.setVisibility(View.INVISIBLE);
		}
		if (remark.isEmpty()) {
			myHolder.userNameTxt.setText(nickName);
		} else {
			myHolder.userNameTxt.setText(remark);
		}
		// The record time is formatted relative to nowTimeStr.
		myHolder.timeTxt.setText(MyDateUtil.transferDateTimeFormat(nowTimeStr,impressionInfo.getRecTs()));
		String iconName=userInfo.getIconName();
		// The icon reloads only when this row last showed a different icon name. The drawable is
		// cleared first, so the previous user's icon never lingers and MyIconHandler's
		// null-drawable check can pass.
		if (!iconName.equals(myHolder.iconFlag.getText().toString())) {
			myHolder.iconFlag.setText(iconName);
			myHolder.iconImgVw.setImageDrawable(null);
			// A cache hit is rounded and set at once. A miss starts one thread per bind, with a
			// handler tied to this row's views and icon name.
			Bitmap imgIconFromCache=mActivity.getMyIconImageCache().getImageFromCache(iconName);
			if (imgIconFromCache!=null) {
				myHolder.iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, impressionIconL), mActivity));
			} else {
				MyIconHandler handler=new MyIconHandler(myHolder.iconFlag,myHolder.iconImgVw,iconName);
				new Thread(new GetIconImageRunnable(handler, userInfo)).start();
			}
		}
		// Listeners are recreated on each bind, so they always refer to the user of the item now
		// shown.
		myHolder.iconImgVw.setOnClickListener(new IconClickListener(myHolder.iconImgVw, myHolder.iconFlag, userInfo));
		EnterHomePageListener mEnterHomePageListener=new EnterHomePageListener(userInfo);
		myHolder.userNameTxt.setOnClickListener(mEnterHomePageListener);
		myHolder.timeTxt.setOnClickListener(mEnterHomePageListener);
		myHolder.impressionTxt.setText(impressionInfo.getImpression());
		// Only the last item shows the bottom spacer
		if (pos ==mData.size()-1) {
			if (myHolder.endView.getVisibility()!=View.VISIBLE) {
				myHolder.endView.setVisibility(View.VISIBLE);
			}
		} else {
			if (myHolder.endView.getVisibility()!=View.GONE) {
				myHolder.endView.setVisibility(View.GONE);
			}
		}
		// A long press anywhere on the card opens the options sheet for this item.
		myHolder.allLyt.setOnLongClickListener(new MyItemLongListener(impressionInfo));
		return convertView;
	}
	
	/**
	 * Opens the author's homepage dialog and wires a remark refresh, a slide-in on dismiss and a
	 * slide-out with no delay. Any exception is swallowed, so a failed open leaves the list
	 * unchanged.
	 */
	private class EnterHomePageListener implements OnClickListener {
		private MyUserInfo user;
		
		EnterHomePageListener(MyUserInfo user){
			this.user=user;
		}

		@Override
		public void onClick(View v) {
			try {
				UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity,user);
				mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
				mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
				mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
				mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * A changed remark reruns getView for visible rows, and each row rereads its remark from local
	 * storage.
	 */
	private class MyRemarkRefresh implements RemarkRefresh {

		@Override
		public void refresh(String remarkInfo) {
			ImpressionAdapter.this.notifyDataSetChanged();
		}
	}
	
	private class SubViewDismissListener implements MyHomePageDialogDismissListener {

		@Override
		public void onDismiss(boolean enterHomePage) {
			// This runs only when both layouts are set: the main layout slides back in and the
			// title is made visible with its own slide-in. The enterHomePage argument is not read.
			if (mainLyt!=null&&innerTitleLyt!=null) {
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity,
						R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(
						mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}
	}
	
	private class MyLeftOutListener implements LeftOutListener {
		/**
		 * This is the delay, in milliseconds, applied to both slide-out animations; the homepage
		 * listener passes 0.
		 */
		int startOffset;
		
		MyLeftOutListener(int startOffset){
			this.startOffset=startOffset;
		}

		@Override
		public void leftOut() {
			try {
				if (mainLyt!=null&&innerTitleLyt!=null) {
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,R.anim.subview_left_out);
					mAnimLeftOut.setStartOffset(startOffset);
					mainLyt.startAnimation(mAnimLeftOut);
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,R.anim.title_left_out);
					mAnimTitleLeftOut.setStartOffset(startOffset);
					innerTitleLyt.startAnimation(mAnimTitleLeftOut);
				}
			} catch (Exception e) {

			}
		}
		
	}
	
	public void setMainLyt(RelativeLayout mainLyt){
		this.mainLyt=mainLyt;
	}

	public void setTitleLyt(RelativeLayout innerTitleLyt) {
		this.innerTitleLyt = innerTitleLyt;
	}
	
	/**
	 * Loads one icon off the UI thread: local storage first, then the server, with the result
	 * handed to the row's MyIconHandler.
	 */
	private class GetIconImageRunnable implements Runnable {
		private MyIconHandler mMyIconHandler;
		private MyUserInfo userInfo;
		
		GetIconImageRunnable(MyIconHandler handler,MyUserInfo userInfo){
			mMyIconHandler=handler;
			this.userInfo=userInfo;
		}

		@Override
		public void run() {
			String iconImgName=userInfo.getIconName();
			try {
				// The local bitmap is read at the load size, mImgvwUserIconL, not at the drawn
				// size.
				Bitmap mBmp=HandleLocalBitmap.getLocalIconBmp(mActivity, iconImgName, mImgvwUserIconL);
				if (mBmp==null) {
					// When no local file exists and the network is unavailable, nothing is posted,
					// so the row stays empty until a tap on the icon retries.
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						// The request suffix is built from mImgvwUserIconL and the webp format.
						String iconUrl=userInfo.getIconUrl()
								+ "@s_2,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL
								+ ",f_"+"webp"
								+ ",q_100";
						mBmp=GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
						if (mBmp!=null) {
							// The bitmap is cached before the message is posted, so later binds of
							// the same icon name hit the cache.
							mActivity.getMyIconImageCache().addBitmapToCache(iconImgName, mBmp);
							Message msg=new Message();
							// The round icon is made from a mutable copy, while the original
							// bitmap goes to the cache and to local storage.
							msg.obj=MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), impressionIconL);
							mMyIconHandler.sendMessage(msg);
							// The icon is saved locally after the message is posted, so the disk
							// write does not delay the display.
							HandleLocalBitmap.putIconBmp2Local(mActivity, mBmp, iconImgName, 1, CompressFormat.WEBP, false);
						}
					}
				} else{
					// A local hit is also put in the memory cache, so it is not read from disk
					// again.
					mActivity.getMyIconImageCache().addBitmapToCache(iconImgName, mBmp);
					Message msg=new Message();
					msg.obj=MyBitmapUtil.getRoundIcon(mBmp, impressionIconL);
					mMyIconHandler.sendMessage(msg);
				}
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * One handler is created per load. It remembers the row views and the icon name requested,
	 * because the row may be rebound before the bitmap arrives.
	 */
	@SuppressLint("HandlerLeak")
	private class MyIconHandler extends Handler{
		private ImageView iconImg;
		private TextView flagTxt;
		private String iconName;
		
		MyIconHandler(TextView flagTxt,ImageView iconImg,String iconName){
			this.flagTxt=flagTxt;
			this.iconImg=iconImg;
			this.iconName=iconName;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Skip if the view has been recycled for another icon meanwhile
				if (iconName.equals(flagTxt.getText().toString())&&iconImg.getDrawable()==null) {
					iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj, mActivity));
					// The new drawable fades in from alpha 0 to 255 over 255 ms.
					ObjectAnimator objectAnimator=ObjectAnimator.ofInt(iconImg.getDrawable(),"alpha", 0,255);
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * A tap with no icon shown, for example after a failed load, restarts the load. Once an icon
	 * is present, the tap opens the user's info dialog with province and city.
	 */
	private class IconClickListener implements OnClickListener {
		private ImageView iconImgVw;
		private TextView iconFlagTxt;
		private MyUserInfo user;
		
		IconClickListener(ImageView imgVw,TextView txt,MyUserInfo user){
			iconImgVw=imgVw;
			iconFlagTxt=txt;
			this.user=user;
		}

		@Override
		public void onClick(View v) {
			if (iconImgVw.getDrawable()==null) {
				MyIconHandler handler=new MyIconHandler(iconFlagTxt,iconImgVw,user.getIconName());
				new Thread(new GetIconImageRunnable(handler, user)).start();
			} else {
				UsrInfoDialog mUsrInfoDialog=new UsrInfoDialog(mActivity,user.getPhone(),21,"",0);
				mUsrInfoDialog.setProvinceAndCity(user.getProvince(), user.getCity());
				mUsrInfoDialog.showDialog();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_TOAST:
				MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
				break;
			case MSG_REFRESH_DATA:
				if (msg.obj!=null) {
					// Clear plus addAll keeps the same list object that the constructor received,
					// so holders of that reference see the new contents.
					mData.clear();
					mData.addAll(castImpressionList(msg.obj));
					notifyDataSetChanged();
				}
				// The listener is notified even when obj is null.
				if (myImpressionListener!=null) {
					myImpressionListener.refresh();
				}
				break;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<ImpressionInfo> castImpressionList(Object obj) {
		return (ArrayList<ImpressionInfo>) obj;
	}
	
	/**
	 * flag is the option index from MyItemLongListener: 0 copies the text, 1 asks the listener to
	 * edit, and 2 deletes.
	 */
	private class ItemLongDialogBtnlistener implements OnClickListener {
		private Dialog mDialog;
		private int flag;
		private ImpressionInfo impressionInfo;
		
		ItemLongDialogBtnlistener(Dialog mDialog,ImpressionInfo impressionInfo,int flag){
			this.mDialog=mDialog;
			this.impressionInfo=impressionInfo;
			this.flag=flag;
		}

		@Override
		public void onClick(View v) {
			try {
				switch (flag) {
				case 0:
					ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("Label", impressionInfo.getImpression());
					cm.setPrimaryClip(mClipData);
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.copy_successfully), screenWidth);
					mDialog.dismiss();
					break;
				case 1:
					// With no listener set, the edit option does nothing and the dialog stays
					// open.
					if (myImpressionListener!=null) {
						myImpressionListener.showEditDialog(impressionInfo.getImpression());
						mDialog.dismiss();
					}
					break;
				case 2:
					// When offline, a toast is shown and the dialog stays open; otherwise the
					// delete runs on a new thread and the dialog closes right away.
					if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread = new Thread(new DeleteImpressionRunnable());
						mThread.start();
						mDialog.dismiss();
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
					}
					break;
				}
			} catch (Exception e) {

			}
		}
		
	}
	
	/**
	 * Sends the delete request with the viewer's phone, a key from createSecurityKey, flag 3 and
	 * the target phone, then rebuilds the list from the reply.
	 */
	private class DeleteImpressionRunnable implements Runnable {

		@Override
		public void run() {
			try {
				String strUrl="https://api.example/memory/impression?phone="+ myPhone
						+ "&security="+ MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&flag=3"
						+ "&obphone="+targetPhone;
				String objStr=GetDataFromServer.getAesStringFromServer(strUrl);
				// The reply is read with getAesStringFromServer, and its "impression" object holds
				// the status, "now" and the remaining list.
				JSONObject mJSONObject=(JSONObject) new JSONObject(objStr).get("impression");
				String status=mJSONObject.getString("status");
				// Only a status containing "5300" changes anything. Any other status, or any
				// exception, leaves the list and UI as they are, with no message.
				if (status.contains("5300")) {
					// The server answers with the remaining impression list
					JSONArray array=mJSONObject.getJSONArray("impressionList");
					// A new list is built on this worker thread from the server's reply.
					// MSG_REFRESH_DATA then replaces the shared list and refreshes on the UI thread.
					ArrayList<ImpressionInfo> newData=new ArrayList<ImpressionInfo>();
					setNowTimeStr(mJSONObject.getString("now"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo=array.getJSONObject(i);
						int impressionId=jo.getInt("id");
						// Only the impression text is URL-decoded as UTF-8; the other fields are
						// used as received.
						String impression=URLDecoder.decode(jo.getString("impression"),"UTF-8");
						String recTs=jo.getString("recTs");
						String phone=jo.getString("phone");
						String nickname=jo.getString("nickname");
						String sex=jo.getString("sex");
						String iconUrl=jo.getString("iconUrl");
						String iconName=jo.getString("iconName");
						String province=jo.getString("province");
						String city=jo.getString("city");
						// The rebuilt user gets sex, province and city but no verified value, so
						// the badge depends on MyUserInfo's default.
						MyUserInfo user=new MyUserInfo(phone,nickname, iconUrl, iconName);
						user.setSex(sex);
						user.setProvinceAndCity(province, city);
						ImpressionInfo info=new ImpressionInfo(impressionId, user, impression, recTs);
						newData.add(info);
					}
					Message message=new Message();
					message.what=MSG_REFRESH_DATA;
					message.obj=newData;
					myHandler.sendMessage(message);
				}
			} catch (Exception e) {
				
			}
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class MyItemLongListener implements OnLongClickListener {
		private ImpressionInfo impressionInfo;
		
		MyItemLongListener(ImpressionInfo impressionInfo){
			this.impressionInfo=impressionInfo;
		}

		@Override
		public boolean onLongClick(View v) {
			MyUserInfo userInfo=impressionInfo.getUser();
			String phone=userInfo.getPhone();
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_show_options, null, true);
			int dividerMW=(int) (0.05f*screenWidth);
			View divider=mView.findViewById(R.id.dialog_show_options_divider);
			// The divider is hidden but still sized: 7 px tall, with 5% side margins.
			divider.setVisibility(View.GONE);
			MarginLayoutParams dividerParams=(MarginLayoutParams) divider.getLayoutParams();
			dividerParams.height=7;
			dividerParams.setMargins(dividerMW, 0, dividerMW, 0);
			divider.setLayoutParams(dividerParams);
			
			int containerMT=(int) (0.05f*screenWidth),containerMB=(int) (0.06f*screenWidth);
			final LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			final Dialog mDialog= new Dialog(mActivity, R.style.bottom_dialog);
			boolean show;
			// Copy is always offered; edit and delete only for the own impression
			for (int i = 0; i < 3; i++) {
				if (i>0) {
					// For another user's impression only i = 0 passes, so the sheet holds one
					// option; your own gets all three.
					if (myPhone.equals(phone)) {
						show=true;
					} else {
						show=false;
					}
				} else {
					show=true;
				}
				if (show) {
					int p=(int) (screenWidth*0.036f);
					TextView textView=new TextView(mActivity);
					textView.setPadding(0, p, 0, p);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
					textView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(params);
					switch (i) {
					case 0:
						ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
						textView.setTextColor(csl);
						textView.setText("复制");
						break;
					case 1:
						ColorStateList csl2 = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
						textView.setTextColor(csl2);
						textView.setText("修改");
						break;
					case 2:
						ColorStateList csl3 = mActivity.getResources().getColorStateList(R.drawable.dialog_discuss_delete_txt);
						textView.setTextColor(csl3);
						textView.setText("删除");
						break;
					}
					// The loop index is passed as the flag, which is how ItemLongDialogBtnlistener
					// picks the action.
					textView.setOnClickListener(new ItemLongDialogBtnlistener(mDialog, impressionInfo,i));
					container.addView(textView);
				}
			}
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// Window attributes are changed after show(), and the sheet takes the full screen
			// width at the bottom.
			mDialog.show();
			Window w = mDialog.getWindow();
			LayoutParams lp = w.getAttributes();
			lp.width=(int) (screenWidth*1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// On API 21 and newer the window draws behind the system bars, so the bottom margin
			// grows by navigationBarH; at 1080 px with a 126 px bar, it becomes 64 + 126 = 190 px.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
				    w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				    w.setStatusBarColor(Color.TRANSPARENT);
				    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				    w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				    containerParams.setMargins(0, containerMT, 0,navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
					
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
		
	}

	/**
	 * Caches a row's views in its tag; iconFlag holds the icon name last bound, which
	 * MyIconHandler compares before setting a loaded bitmap.
	 */
	private final class MyImpressionHolder{
		public LinearLayout allLyt;
		public ImageView iconImgVw;
		public ImageView verifyImg;
		public TextView userNameTxt;
		public TextView timeTxt;
		public TextView impressionTxt;
		public TextView iconFlag;
		public View endView;
	}
}
