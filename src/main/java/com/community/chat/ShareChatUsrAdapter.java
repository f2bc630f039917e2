/*
 * Backs a list of share targets (direct chats, chat groups and event chats) and sends the content
 * configured on it to whichever target the user confirms. getView builds or reuses rows through a
 * holder and loads round user icons from a local file cache, or from the server on a worker thread
 * whose result comes back through MyIconHandler. Tapping a row opens a bottom confirm dialog whose
 * send button dispatches on contentType and the group flag to one of the send methods; these
 * record the message locally, push it over the activity's socket client and refresh the chat
 * lists. The setters fill shared fields (imgName, webUrl, contentType, mPoiItem, mChatInfo, bmp,
 * usrPhone) that are read only at send time, so they must be called before the user confirms.
 * Network calls run on plain threads that hold the adapter weakly, and their results return to the
 * thread that created the adapter through MyHandler, where handleMy chooses the follow-up by
 * message code 1 to 5.
 */
package com.community.chat;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.baidubce.services.bos.BosClient;
import com.community.appointment.ActivityInfoHelper;
import com.community.appointment.ActivityMsgAdapter;
import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.ChatGroupExtraInfoDialog;
import com.community.appointment.MyActivityInfo;
import com.community.appointment.MyPoiItem;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareChatUsrAdapter extends BaseAdapter {
	private CommunityActivity mActivity;
	/**
	 * Rows index this list by position in getCount, getItem and getView. A CopyOnWriteArrayList
	 * lets another thread replace its contents while the list view is reading it.
	 */
	private CopyOnWriteArrayList<ChatUserInfo> mData;
	/**
	 * Every row and dialog size is a fraction of screenWidth. mImgvwUserIconL is the edge length
	 * in pixels used both to request resized icons from the server and to round them.
	 */
	private int titleH,screenWidth,mImgvwUserIconL;
	private String myPhone;
	private MyHandler myHandler;
	private int navigationBarH;
	/**
	 * usrPhone stays empty unless setUsrPhone is called; sendShareUsr then sends nothing, and type
	 * 11 group shares send an empty extra value, which is skipped.
	 */
	private String today="20450101", usrPhone="";
	/**
	 * finish() is called on this listener after a confirmed send and before the event-chat list
	 * opens, so the caller can close its own share UI.
	 */
	private ShareChatListSemiDialog.ShareChatListener myShareChatListener;
	/**
	 * Name of the shared image, event or web item. sendShareImg, sendShareEvent and sendShareWeb
	 * do nothing while it is empty.
	 */
	private String imgName="";
	private String webUrl="";
	/**
	 * Selects the send path in SendMsgListener. The default 0 matches no branch, so no message is
	 * sent for it.
	 */
	private int contentType;
	private MyPoiItem mPoiItem=null;
	private ChatInfo mChatInfo=null;
	/**
	 * Bitmap uploaded by the edited-image paths (type 50). Both upload methods return at once
	 * while it is null.
	 */
	private Bitmap bmp;
	private MyActivityInfo myActivityInfo;
	/**
	 * Both must be set for BtnListener and ChatSubViewDismissListener to animate anything; if
	 * either is null they skip the animation.
	 */
	private RelativeLayout mainLyt=null, titleLyt=null;
	/**
	 * Screen metrics, the user's phone and the navigation bar height are copied from the activity
	 * once here, so later changes on the activity are not seen by this adapter. MyHandler is
	 * created here and therefore delivers to the looper of the constructing thread.
	 */
	public ShareChatUsrAdapter(CommunityActivity activity,
			CopyOnWriteArrayList<ChatUserInfo> data) {
		myShareChatListener=null;
		imgName="";
		contentType=0;
		mPoiItem=null;
		mChatInfo=null;
		bmp=null;
		myActivityInfo=null;
		mActivity = activity;
		screenWidth=mActivity.screenWidth;
		mImgvwUserIconL=mActivity.mImgvwMyUserIconL;
		titleH=mActivity.titleH;
		mData = data;
		myPhone=mActivity.mUserPhone;
		navigationBarH=mActivity.navigationBarH;
		// Must be created on a thread with a looper, because the Handler it extends binds to the
		// current thread's looper.
		myHandler=new MyHandler(this);
		// A failure while reading the stored day is swallowed and the field keeps its initial
		// value.
		setToday();
	}

	/**
	 * Cached child views for one row, stored as the row view's tag. isEnd records whether the row
	 * currently carries the enlarged last-row bottom margin, so a recycled view can be put back to
	 * normal margins.
	 */
	private final class MyChatHolder {
		public RelativeLayout layout,innerLayout;
		public ImageView iconImgvw;
		public TextView nameTxt,mutualTxt;
		public boolean isEnd=false;
	}

	private static class MyHandler extends Handler{// holds the adapter weakly to avoid leaking it
			private WeakReference<ShareChatUsrAdapter> reference;

			MyHandler(ShareChatUsrAdapter d) {
				reference=new WeakReference<ShareChatUsrAdapter>(d);
			}
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Once the adapter has been garbage-collected, get() returns null and the message
				// is dropped.
				ShareChatUsrAdapter d=reference.get();
				if(d!=null){
					d.handleMy(msg);
				}
			}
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
		return position;
	}

	/**
	 * Any exception while binding is swallowed; the convertView that came in is then returned
	 * unchanged, because the assignment never happens.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			convertView = getMyChatView(convertView, position);
		} catch (Exception e) {
		}
		return convertView;
	}

	public void setUsrPhone(String usrPhone) {
		this.usrPhone = usrPhone;
	}

	private void setToday() {
		try {
			// Failure to read the stored day is ignored and the default value stays.
			today = ChatInfoLocalHelper.getTodayInfo(mActivity,myPhone);
		} catch (Exception e) {
		}
	}

	/**
	 * Binds one row in two phases. The first runs only for a new view and sets all fixed sizes.
	 * The second runs on every bind and sets margins by position, the icon and the listeners.
	 */
	private View getMyChatView(View convertView, int pos) {
		final ChatUserInfo info =  mData.get(pos);
		MyChatHolder myChatHolder;
		int tmp;
		// Vertical gap between rows, 1.6 % of the width; on a 1080 px screen (int)(17.28) gives 17
		// px.
		int gap=(int)(screenWidth*0.016F);
		String phone=info.getPhone();
		if (convertView != null) {
			// A recycled view already has its sizes applied, so only the per-bind part below runs
			// for it.
			myChatHolder = (MyChatHolder) convertView.getTag();
		} else {
			myChatHolder = new MyChatHolder();
			convertView=LayoutInflater.from(mActivity).inflate(R.layout.share_chat_user_item, null);
			tmp=(int)(screenWidth*0.033F);
			myChatHolder.layout=(RelativeLayout)convertView.findViewById(R.id.share_my_chat_content_lyt);
			MarginLayoutParams mlp_1=(MarginLayoutParams) myChatHolder.layout.getLayoutParams();
			mlp_1.setMargins(tmp,gap,tmp,gap);
			myChatHolder.layout.setLayoutParams(mlp_1);
			myChatHolder.layout.setBackgroundColor(Color.TRANSPARENT);
			myChatHolder.innerLayout=(RelativeLayout)convertView.findViewById(R.id.share_my_chat_content_inner_lyt);
			mlp_1=(MarginLayoutParams) myChatHolder.innerLayout.getLayoutParams();
			mlp_1.setMargins(0, (int)(screenWidth*0.015F), 0, (int)(screenWidth*0.015F));
			myChatHolder.innerLayout.setLayoutParams(mlp_1);
			// On a 1080 px screen the icon is 108 px with a 54 px left margin. The view is made
			// 114 px square with 6 px padding on each side, so the drawable keeps 108 px.
			int iconImgL=(int)(screenWidth*0.1F),iconImgML=(int)(screenWidth*0.05F);
			myChatHolder.iconImgvw = (ImageView) convertView.findViewById(R.id.share_my_chat_icon_imgvw);
			MarginLayoutParams mlp = (MarginLayoutParams) myChatHolder.iconImgvw.getLayoutParams();
			mlp.height=iconImgL+6;
			mlp.width=iconImgL+6;
			mlp.leftMargin=iconImgML;
			myChatHolder.iconImgvw.setLayoutParams(mlp);
			myChatHolder.iconImgvw.setPadding(6,6,6,6);
			// An empty tag makes the first bind treat any non-empty icon name as new and load it.
			myChatHolder.iconImgvw.setTag("");
			// Left margin that puts the name column just right of the icon: on 1080 px, 108 + 6 +
			// 54 + 30 = 198 px.
			int nameML=iconImgL+6+iconImgML+(int)(screenWidth*0.028F);
			LinearLayout lyt=(LinearLayout)convertView.findViewById(R.id.share_my_chat_name_lyt);
			MarginLayoutParams mlp2=(MarginLayoutParams)lyt.getLayoutParams();
			tmp=(int)(screenWidth*0.036F);
			mlp2.setMargins(nameML, tmp, 0, 0);
			lyt.setLayoutParams(mlp2);
			
			tmp=(int)(screenWidth*0.012F);
			// tmpMB is 0, so the follow label gets no bottom margin.
			int tmpH=(int)(screenWidth*0.05F),tmpMB=(int)(screenWidth*0.0F);
			myChatHolder.nameTxt = (TextView) lyt.findViewById(R.id.share_my_chat_name);
			myChatHolder.nameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth );
			MarginLayoutParams tmpMlpName=(MarginLayoutParams)myChatHolder.nameTxt.getLayoutParams();
			tmpMlpName.width=(int)(screenWidth*0.69F);
			myChatHolder.nameTxt.setLayoutParams(tmpMlpName);
			myChatHolder.nameTxt.setLineSpacing(screenWidth*0.016F, 1.0F);
			myChatHolder.nameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			myChatHolder.nameTxt.setPadding(0, tmpH, 0, tmpH);
			myChatHolder.mutualTxt=(TextView)lyt.findViewById(R.id.share_my_chat_mutual_follow);
			myChatHolder.mutualTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.025F);
			myChatHolder.mutualTxt.setPadding(tmp, tmpH, tmp, tmpH);
			MarginLayoutParams tmpMlp=(MarginLayoutParams)myChatHolder.mutualTxt.getLayoutParams();
			tmpMlp.setMargins((int)(screenWidth*0.015F), 0, 0, tmpMB);
			myChatHolder.mutualTxt.setLayoutParams(tmpMlp);
			myChatHolder.mutualTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			myChatHolder.mutualTxt.setAlpha(0.8F);
			// The holder is stored so later binds of this recycled view skip the setup above.
			convertView.setTag(myChatHolder);
		}
		Drawable drawable;
		// Reset on every bind, so a recycled view always shows the row background whatever the
		// previous row did.
		myChatHolder.layout.setBackgroundResource(R.drawable.share_chat_usr_bg);
		// The first row gets a 2 % top margin in place of the usual gap; on 1080 px that is 21 px
		// against 17. When the list has a single item this branch wins, so that row never gets the
		// large bottom margin.
		if(pos==0){
			tmp=(int)(screenWidth*0.03F);
			MarginLayoutParams mlp_1=(MarginLayoutParams) myChatHolder.layout.getLayoutParams();
			mlp_1.setMargins(tmp,(int)(screenWidth*0.02F),tmp,gap);
			myChatHolder.layout.setLayoutParams(mlp_1);
			myChatHolder.isEnd=false;
		}else if(pos==mData.size()-1){
			if(!myChatHolder.isEnd){
				tmp=(int)(screenWidth*0.03F);
				MarginLayoutParams mlp_1=(MarginLayoutParams) myChatHolder.layout.getLayoutParams();
				mlp_1.setMargins(tmp,gap,tmp,(int)(screenWidth*0.5F));
				myChatHolder.layout.setLayoutParams(mlp_1);
				myChatHolder.isEnd=true;
			}
		}else{
			// A middle row bound into a view that was last used as the end row must drop the large
			// bottom margin again.
			if( myChatHolder.isEnd){
				tmp=(int)(screenWidth*0.03F);
				MarginLayoutParams mlp_1=(MarginLayoutParams) myChatHolder.layout.getLayoutParams();
				mlp_1.setMargins(tmp,gap,tmp,gap);
				myChatHolder.layout.setLayoutParams(mlp_1);
				myChatHolder.isEnd=false;
			}
		}
		// The entry row for sharing into an event chat shows a fixed label and icon. Both the icon
		// and the row open the event list through ShareToEventListener.
		if(info.getShareType()==ChatUserInfo.SHARE_TYPE_EVENT_ENTRY){
			ShareToEventListener listener=new ShareToEventListener();
			myChatHolder.nameTxt.setText("分享到活动聊天");
			myChatHolder.nameTxt.setTextColor(0xff887755);
			// Clearing the tag forces a real icon load if this view is later reused for a normal
			// row.
			myChatHolder.iconImgvw.setTag("");
			myChatHolder.iconImgvw.setImageResource(R.drawable.share_msg_to_event);
			myChatHolder.iconImgvw.setOnClickListener(listener);
			myChatHolder.layout.setOnClickListener(listener);
		}else{
			myChatHolder.nameTxt.setTextColor(0xff555555);
			String tmpIconTag,iconName=info.getIconName();
			Bitmap imgIconFromCache ;
			// The tag holds the icon name currently bound to the view, so a rebind with the same
			// icon skips the reload and keeps the image already drawn.
			if (!iconName.equals(myChatHolder.iconImgvw.getTag())) {
				tmpIconTag= iconName;
				myChatHolder.iconImgvw.setTag(tmpIconTag);// tag the image to handle reused items
				// Clearing the drawable hides the previous row's icon while the new one loads.
				// handleMyIcon only applies a downloaded icon while the drawable is still null.
				myChatHolder.iconImgvw.setImageDrawable(null);
				imgIconFromCache = null;
				try {
					// Cache files are named ".usrIcon" plus the icon name, the same name
					// GetIconRunnable writes after a download.
					imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
				} catch (Exception e) {
				}
				if (imgIconFromCache != null) {
					// The cached bitmap is copied to a mutable one before rounding, then wrapped
					// in a pressed-state drawable.
					drawable = PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(
							imgIconFromCache.copy(imgIconFromCache.getConfig(), true), mImgvwUserIconL),mActivity);
					myChatHolder.iconImgvw.setImageDrawable(drawable);
				} else {
					// On a cache miss the download runs on a new thread; its handler is bound to
					// this view and to this row's data.
					MyIconHandler handler=new MyIconHandler(myChatHolder.iconImgvw,info,this);
					new Thread(new GetIconRunnable(handler,info,myChatHolder.iconImgvw,pos)).start();
				}
			}
			// Listeners are rebuilt on every bind so they capture the data of the row now shown,
			// not that of a row the view showed before.
			myChatHolder.iconImgvw.setOnClickListener(new MyIconListener(info,myChatHolder.iconImgvw,pos));
			myChatHolder.layout.setOnClickListener(new ItemClickListener(info));
			// Groups show their nickname. Direct chats prefer the locally stored remark for that
			// phone and fall back to the nickname when the remark is empty.
			if(info.getShareType()==ChatUserInfo.SHARE_TYPE_CHAT_AND_GROUP){
				if(info.getIsGroup()){
					myChatHolder.nameTxt.setText(info.getNickname());
				}else{
					String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,
							myPhone, phone);
					myChatHolder.nameTxt.setText(localRemark.isEmpty()?info.getNickname():localRemark);
				}
			}else if(info.getShareType()==ChatUserInfo.SHARE_TYPE_EVENT){
				myChatHolder.nameTxt.setText(info.getNickname());
			}else{
				myChatHolder.nameTxt.setText(info.getNickname());
			}
		}
		return convertView;
	}

	/**
	 * Called on a worker thread from GetMyActivityRunnable. It requests up to 100 of the user's
	 * events with a security key derived from the phone. Only the expected status posts message 5
	 * with the response object; any other status or any exception ends silently.
	 */
	private void getMyEvent(){
		try {
			String strUrl="",result;
			strUrl = "https://api.example/memory/my_activities?phone="+myPhone+
					"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+
					"&flag="+0+"&online="+0+"&max="+100;
			result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) jsonObject.get("myActivity");
			String status=mJSONObjectAll.getString("status");
			if("5100".equals(status)){
				Message msg=new Message();
				msg.what=5;
				msg.obj=mJSONObjectAll;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}

	public void setShareChatListener(ShareChatListSemiDialog.ShareChatListener myShareChatListener) {
		this.myShareChatListener = myShareChatListener;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setPoiInfo(MyPoiItem mPoiItem) {
		this.mPoiItem = mPoiItem;
	}

	public void setChatInfo(ChatInfo mChatInfo) {
		this.mChatInfo = mChatInfo;
	}
	
	/**
	 * Click handling for a row icon. A missing drawable means the icon has not loaded, so the tap
	 * retries the download. Otherwise it needs a network: a group fetches group info in the
	 * background, and a direct chat or event target opens the user dialog.
	 */
	private class MyIconListener implements View.OnClickListener{
		private ChatUserInfo info;
		private ImageView imageView;
		private int position;
		MyIconListener(ChatUserInfo info,ImageView imgIcon,int position){
			this.info = info;
			imageView=imgIcon;
			this.position=position;
		}
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				// Null when the earlier download failed or is still pending, so this tap starts
				// another attempt for the same view and position.
				if(imageView.getDrawable()==null){
					MyIconHandler handler=new MyIconHandler(imageView,info,ShareChatUsrAdapter.this);
					new Thread(new GetIconRunnable(handler,info,imageView,position)).start();
				}else{
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						if(info.getShareType()==ChatUserInfo.SHARE_TYPE_CHAT_AND_GROUP){
							if(info.getIsGroup()){
								new Thread(new GetGroupInfoRunnable(ShareChatUsrAdapter.this, info.getPhone())).start();
							}else{
								showUsrDialog(info);
							}
						}else if(info.getShareType()==ChatUserInfo.SHARE_TYPE_EVENT){
							showUsrDialog(info);
						}
					}else{
						// Without a network only the toast is shown, and no dialog or request
						// follows.
						mActivity.showToast(mActivity.getResources().getString(R.string.network_unusable));
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Holds the target ImageView and row data strongly but the adapter only weakly, so a pending
	 * download cannot keep the adapter alive.
	 */
	private static class MyIconHandler extends Handler{
		ImageView mIconImgVw;ChatUserInfo mChatUserInfo;
		private WeakReference<ShareChatUsrAdapter> reference;

		MyIconHandler(ImageView icon,ChatUserInfo info,ShareChatUsrAdapter mSendChatUsrAdapter) {
			mIconImgVw=icon;mChatUserInfo=info;
			reference=new WeakReference<ShareChatUsrAdapter>(mSendChatUsrAdapter);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShareChatUsrAdapter mSendChatUsrAdapter=reference.get();
			if(mSendChatUsrAdapter!=null){
				mSendChatUsrAdapter.handleMyIcon(msg,mIconImgVw,mChatUserInfo);
			}
		}
	}
	/**
	 * Applies a downloaded icon only if the view's tag still equals this row's icon name and the
	 * view shows nothing yet; a view recycled for another row, or one already filled from the
	 * cache, is left alone. The new drawable fades its alpha from 0 to 255 over 455 ms.
	 */
	private void handleMyIcon(Message msg,ImageView iconImgvw,ChatUserInfo info){
		Drawable drawable;
		switch(msg.what){
			case 1:
				try {
					if(info.getIconName().equals(iconImgvw.getTag())&&iconImgvw.getDrawable()==null){
						drawable = PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj,mActivity);
						iconImgvw.setImageDrawable(drawable);
						ObjectAnimator objectAnimator=ObjectAnimator.ofInt(iconImgvw.getDrawable(), "alpha",0,255);
						objectAnimator.setDuration(455);
						objectAnimator.start();
					}
				} catch (Exception e) {
				}
			break;
			default:
			break;
		}
	}
	/**
	 * Worker that downloads one icon. It compares the view's tag before any network use, so a view
	 * rebound to another icon before the thread runs costs no download.
	 */
	private class GetIconRunnable implements Runnable{
		private MyIconHandler mHandler;ChatUserInfo info;ImageView imgIcon;
		private int position;
		GetIconRunnable(MyIconHandler mIconImgVwHandler,ChatUserInfo info,ImageView imgIcon,int position){
			mHandler=mIconImgVwHandler;
			this.info=info;
			this.imgIcon=imgIcon;
			this.position=position;
		}
		@Override
		public void run() {
			try {
				String iconImgName=info.getIconName();
				if(iconImgName.equals(imgIcon.getTag())){
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						// Appends resize parameters to the icon URL. With an icon size of 120 the
						// suffix is "@s_2,w_120,h_120,f_webp,q_100".
						String iconUrl=info.getIconUrl()+"@s_2,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+",f_"+"webp"+",q_100";
						Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
						if(mBmp!=null){
							Message msg=new Message();
							msg.what=1;
							// The rounded copy is what the handler shows, and it is posted before
							// the file write so the icon appears without waiting for disk.
							msg.obj=MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(),true),mImgvwUserIconL);
							mHandler.sendMessage(msg);
							// The unrounded bitmap is cached; getMyChatView rounds it again when
							// it reads the cache.
							HandleLocalBitmap.writeImgFile(mActivity,".usrIcon"+iconImgName,mBmp,Bitmap.CompressFormat.WEBP);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Row tap: vibrates and opens the confirm dialog for the row's target.
	 */
	private class ItemClickListener implements View.OnClickListener{
	private ChatUserInfo mChatUserInfo;
	ItemClickListener(ChatUserInfo info){
		this.mChatUserInfo=info;
	}
	@Override
	public void onClick(View arg0) {
		new VibratorUtil(mActivity).startVibrator();
		showConfirmDialog(mChatUserInfo);
	}
	}
	
	/**
	 * Builds a bottom dialog from a template layout: a heading, the target's name, an optional
	 * text preview and a confirm button, added in that order. Any exception while building it is
	 * swallowed and no dialog appears.
	 */
	private void showConfirmDialog(ChatUserInfo info){
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,
					true);mView.setBackgroundResource(R.drawable.dialog_bg12);
			// Container margins: top 15 % and bottom 6.6 % of the width (162 and 71 px on 1080).
			// On newer systems the bottom margin grows by the navigation bar height further down.
			int tmpML2 = (int)(screenWidth*0.15F),tmpMR2=(int)(screenWidth*0.066F);
			LinearLayout mOptionContainerLyt2 = (LinearLayout) mView
					.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams mlp2 = (MarginLayoutParams) mOptionContainerLyt2.getLayoutParams();
			mlp2.setMargins(0, tmpML2, 0, tmpMR2);
			mOptionContainerLyt2.setLayoutParams(mlp2);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			// One touch-listener instance, which is given the dialog and screen width, is attached
			// to the container, the root view and each text view, so a touch on any part of the
			// dialog reaches it.
			MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog,
					screenWidth);mOptionContainerLyt2.setOnTouchListener(myVwTouchListener);
			mView.setOnTouchListener(myVwTouchListener);
			mOptionContainerLyt2.setClickable(true);mView.setClickable(true);
			int tmpPTB2=(int)(screenWidth*0.01F),tmpPTB23=(int)(screenWidth*0.03F);
			TextView mTxtVwSendTitle=new TextView(mActivity);
			mTxtVwSendTitle.setTextColor(0xffaaaaaa);
			mTxtVwSendTitle.setPadding(0,tmpPTB2,0,tmpPTB23);
			mTxtVwSendTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.028F*screenWidth );
			mTxtVwSendTitle.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams tmpMlpName=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTxtVwSendTitle.setLayoutParams(tmpMlpName);
			mTxtVwSendTitle.setText("发送给");
			mTxtVwSendTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mTxtVwSendTitle.setOnTouchListener(myVwTouchListener);
			tmpPTB2=(int)(screenWidth*0.01F);tmpPTB23=(int)(screenWidth*0.02F);
			TextView mTxtVwName=new TextView(mActivity);
			mTxtVwName.setTextColor(0xff999999);
			mTxtVwName.setPadding(0,tmpPTB2,0,tmpPTB23);
			mTxtVwName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032F*screenWidth);
			mTxtVwName.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams tmpMlpNameTxt=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mTxtVwName.setLayoutParams(tmpMlpNameTxt);
			// Name rules match the row: group nickname, or local remark else nickname for a direct
			// chat; event targets show a fixed label. Other share types leave the text empty.
			if(info.getShareType()==ChatUserInfo.SHARE_TYPE_CHAT_AND_GROUP){
				if(info.getIsGroup()){
					mTxtVwName.setText(info.getNickname());
				}else{
					String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone, info.getPhone());
					mTxtVwName.setText(localRemark.isEmpty()?info.getNickname():localRemark);
				}
			}else if(info.getShareType()==ChatUserInfo.SHARE_TYPE_EVENT){
				mTxtVwName.setText("发送到活动聊天");
			}
			mTxtVwName.setOnTouchListener(myVwTouchListener);
			mTxtVwName.setClickable(true);
			mOptionContainerLyt2.addView(mTxtVwName);
			// A text preview is shown only for plain text shares (type 1) with chat info set,
			// limited to 15 lines and ellipsized at the end.
			if(contentType==1&&mChatInfo!=null){
				String chatContent=mChatInfo.getContent();
				int pW=(int)(screenWidth*0.01F),pH=(int)(screenWidth*0.02F);
				int mW=(int)(screenWidth*0.12F);
				TextView mChatContentTxt=new TextView(mActivity);
				mChatContentTxt.setTextColor(0xff777777);
				mChatContentTxt.setPadding(pW,pH,pW,pH);
				mChatContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0335F*screenWidth );
				mChatContentTxt.setGravity(Gravity.LEFT);
				mChatContentTxt.setLineSpacing(0.02F*screenWidth, 1.0F);
				mChatContentTxt.setMaxLines(15);
				mChatContentTxt.setEllipsize(TextUtils.TruncateAt.END);
				mChatContentTxt.setOnTouchListener(myVwTouchListener);
				mChatContentTxt.setClickable(true);
				LinearLayout.LayoutParams tmpMlpName2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tmpMlpName2.gravity = Gravity.CENTER_HORIZONTAL;
				tmpMlpName2.setMargins(mW, (int)(screenWidth*0.03F), mW, (int)(screenWidth*0.0F));
				mChatContentTxt.setLayoutParams(tmpMlpName2);
				mChatContentTxt.setText(chatContent);
				mOptionContainerLyt2.addView(mChatContentTxt);
			}
			TextView tmpBtn0=new TextView(mActivity);
			tmpPTB2=(int)(screenWidth*0.07F);tmpPTB23=(int)(screenWidth*0.13F);
			tmpBtn0.setTextColor(0xff111111);
			tmpBtn0.setPadding(0,tmpPTB2,0,tmpPTB23);
			tmpBtn0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0335F*screenWidth );
			tmpBtn0.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams tmpMlpBtn0=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tmpBtn0.setLayoutParams(tmpMlpBtn0);
			tmpBtn0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tmpBtn0.setText("确认发送");
			tmpBtn0.setOnTouchListener(myVwTouchListener);
			mOptionContainerLyt2.addView(tmpBtn0);
			mDialog.setContentView(mView);
			Window mWindow = null;
			WindowManager.LayoutParams mLayoutParams;
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// Window attributes are changed after show(), when the window is in use: full screen
			// width, anchored to the bottom.
			mDialog.show();
			mWindow = mDialog.getWindow();
			mLayoutParams = mWindow.getAttributes();
			mLayoutParams.width = (int) (screenWidth * 1.0F);
			mLayoutParams.gravity = Gravity.BOTTOM;
			mWindow.setAttributes(mLayoutParams);
				try {
			        // From Lollipop on, the window draws under the system bars with a light status
			        // bar and a translucent navigation bar. The button would then sit under the
			        // navigation bar, so the container's bottom margin gains navigationBarH; on
			        // 1080 px with a 126 px bar it becomes 71 + 126 = 197.
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						  mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						  mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						  mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								  | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						  mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						  mlp2.setMargins(0, tmpML2, 0, tmpMR2+navigationBarH);
						  mOptionContainerLyt2.setLayoutParams(mlp2);
			        }
				} catch (Exception e) {
				}
			mWindow.setWindowAnimations(R.style.dialogWindowAnim3);
			// SendMsgListener receives the dialog so it can dismiss it once the send has been
			// handed off.
			tmpBtn0.setOnClickListener(new SendMsgListener(info,mDialog));
		} catch (Exception e) {
		}
	}
	/**
	 * Confirm-button handler. Group targets go through the server: types listed below are posted
	 * as extra info, and type 50 uploads the edited bitmap first. Direct targets go through the
	 * per-type send methods and get an immediate toast. Either way the share listener is finished
	 * and the dialog dismissed; with no network only a toast appears and the dialog stays open.
	 */
	private class SendMsgListener implements View.OnClickListener{
		ChatUserInfo mChatUserInfo;
		private Dialog mDialog;
		SendMsgListener(ChatUserInfo info,Dialog dial){
			mChatUserInfo=info;mDialog=dial;
		}
		@Override
		public void onClick(View v) {
			try {
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					if(mChatUserInfo.getIsGroup()){
						// Types that sendGroupShareExtraInfo can turn into an extra value; any
						// other type, except 50, sends nothing for a group.
						if(contentType==10||contentType==11||contentType==12
								||contentType==4||contentType==8||contentType==1||contentType==13||contentType==14
						||contentType==5||contentType==15||contentType==16||contentType==17){
							sendGroupShareExtraInfo(mChatUserInfo,contentType);
						}else if(contentType==50){
							sendGroupEditedImg(mChatUserInfo);
						}
					}else{
						if(contentType==5){
							sendLocation(mChatUserInfo);
						}else if(contentType==1){
							sendWord(mChatUserInfo);
						}else if(contentType==4){
							sendImg(mChatUserInfo);
						}else if(contentType==8){
							sendVideo(mChatUserInfo);
						}else if(contentType==10){
							sendShareImg(mChatUserInfo);
						}else if(contentType==11){
							sendShareUsr(mChatUserInfo);
						}else if(contentType==12){
							sendShareEvent(mChatUserInfo);
						}else if(contentType==13||contentType==14){
							sendEmoji(mChatUserInfo);
						}else if(contentType==15){
							sendShareQuestion(mChatUserInfo);
						}else if(contentType==50){
							sendEditedImg(mChatUserInfo);
						}else if(contentType==16){
							sendFile(mChatUserInfo);
						}else if(contentType==17){
							sendShareWeb(mChatUserInfo);
						}
						// For direct targets the toast appears right away whichever branch ran.
						// Group sends toast later, in handleMy case 1, after the server accepts
						// them.
						MyToastUtil.showToast(mActivity,"已发送",screenWidth);
					}
					if(myShareChatListener!=null){
						myShareChatListener.finish();
					}
					if(mDialog!=null){
						mDialog.dismiss();
						// Clearing the reference means a second tap on the same button cannot
						// dismiss again.
						mDialog=null;
					}
				}else{
					MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
				}
			} catch (Exception e) {
			}
		}
	}
	/**
	 * The POI set through setPoiInfo wins over the chat info. With neither set, empty strings and
	 * 0,0 are sent.
	 */
	private void sendLocation(ChatUserInfo mChatUserInfo){
		String desc="",adress="",poiIdGaode="";
		double lat=0,lon=0;
		if(mPoiItem!=null){
			desc=mPoiItem.getTitle();
			adress=mPoiItem.getSnippet();
			LatLonPoint mLatLonPoint=mPoiItem.getLatLonPoint();
			poiIdGaode=mPoiItem.getPoiIdGaode();
			lat=mLatLonPoint.getLatitude();
			lon=mLatLonPoint.getLongitude();
		}else if(mChatInfo!=null){
			desc=mChatInfo.getLocationDesc();
			adress=mChatInfo.getLocationAddr();
			poiIdGaode=mChatInfo.getPoiIdGaode();
			lat=mChatInfo.getLatitude();
			lon=mChatInfo.getLongitude();
		}
		String iconUrl=mChatUserInfo.getIconUrl();
		String iconName=mChatUserInfo.getIconName();
		String nickname=mChatUserInfo.getNickname();
		String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
		String targetUsrPhone=mChatUserInfo.getPhone();
		// The local record is written first; the number it returns builds the chat flag sent over
		// the socket. The time is the current time formatted as yyyyMMddHHmmss and parsed as a
		// long, 14 digits, which fits. The argument after the time-adjacent 0 is the message type,
		// 5 here, matching contentType.
		int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
				1, "",Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())),
				0, 5, 0, "", "", uniqContentFlag,
				desc, adress, lat, lon,"","",poiIdGaode,"","", 0, -1,false);
		// The chat flag is my phone, the target phone and the record number joined as text: "111",
		// "222" and 7 give "1112227".
		mActivity.mySocketClient.sendChatLocationMsg(targetUsrPhone, ""+myPhone+targetUsrPhone+num, uniqContentFlag,
				desc, adress, lat, lon,poiIdGaode);
		// A fresh ChatUserInfo with a preview text is stored to update the conversation list
		// entry; then the list reloads and an open chat dialog refreshes its messages.
		ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
		chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_location));
		ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
		mActivity.refreshData4(false,false);
		ChatDialog mChatDialog=mActivity.getChatDialog(false);
		if(mChatDialog.isShowing()){
			mChatDialog.getDetailDataAndRefresh(false,false);
			mChatDialog.checkTimeout();
		}
	}
	/**
	 * Only runs when chat info is set; the content text goes to the local record, the socket and
	 * the conversation preview unchanged.
	 */
	private void sendWord(ChatUserInfo mChatUserInfo){
		if(mChatInfo!=null){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String chatContent=mChatInfo.getContent();
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, chatContent,timeLong,
					0, 1, 0, "", "", uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			mActivity.mySocketClient.sendChatMsg(targetUsrPhone, chatContent, ""+myPhone+targetUsrPhone+num, uniqContentFlag,false);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(chatContent);
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	public void setBitmap(Bitmap bitmap) {
		bmp=bitmap;
	}
	/**
	 * The upload does network work, so it runs off the calling thread.
	 */
	private void sendGroupEditedImg(ChatUserInfo mChatUserInfo){
		new Thread(new SengImgToGounpRunnable(this,mChatUserInfo)).start();
	}
	/**
	 * Holds the adapter weakly; if it has been collected when the thread starts, nothing is sent.
	 */
	private static class SengImgToGounpRunnable implements Runnable{
		private WeakReference<ShareChatUsrAdapter> reference;
		private ChatUserInfo mChatUserInfo;
		SengImgToGounpRunnable(ShareChatUsrAdapter mShareChatUsrAdapter,ChatUserInfo mChatUserInfo) {
			reference=new WeakReference<ShareChatUsrAdapter>(mShareChatUsrAdapter);
			this.mChatUserInfo=mChatUserInfo;
		}

		@Override
		public void run() {
			ShareChatUsrAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runSendImgToGroup(mChatUserInfo);
		}	
	}
	/**
	 * Fetches the storage server time and credentials, names the image
	 * "<myPhone>_<time>_<width>_<height>.jpg" (phone 111, time 999, 800x600 gives
	 * "111_999_800_600.jpg"), caches a scaled copy, uploads the full bitmap as quality-100 JPEG,
	 * then posts "name,url" to the group as type 4. Any failure along the way ends the send
	 * silently.
	 */
	private void runSendImgToGroup(ChatUserInfo mChatUserInfo) {
		ByteArrayOutputStream output = null;
		try {
			if(bmp == null)
				return;
			String strUrl="https://api.example/memory/baiduyunkey",result="";
			result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) jsonObject.get("baiduyun");
			String time=mJSONObjectAll.getString("time");
			String key1=mJSONObjectAll.getString("ACCESS_KEY_ID");
			String key2=mJSONObjectAll.getString("SECRET_ACCESS_KEY");
			String imgName=myPhone+"_"+time+"_"+bmp.getWidth()+"_"+bmp.getHeight()
			+".jpg";
			String imgUrl="https://event2.cdn.bcebos.com/"+imgName;
			Bitmap tmpBmp=MyBitmapUtil.scaleBitmap(bmp, mActivity.maxChatBmpL);
			// The in-memory cache key is "." plus the image name.
			mActivity.getMyChatImageCache().addBitmapToCache("."+imgName, tmpBmp );
			output = new ByteArrayOutputStream();  
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
			BosClient client = mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
			mSaveImageUtil.putObject(client, imgName,output.toByteArray(),"event2");
			// The comma-joined name and URL are URL-encoded, the same shape
			// sendGroupShareExtraInfo builds for type 4, so the group request receives the same
			// format as a plain image share.
			String extraInfo=URLEncoder.encode(imgName+","+imgUrl,"UTF-8");
			// The group post runs on another thread and reports through MyHandler codes 1 and 2.
			// The local file writes below do not wait for it.
			new Thread(new GroupSendShareExtraInfoRunnable(extraInfo,mChatUserInfo,4,"","")).start();
			HandleLocalBitmap.writeImgFile(mActivity, ".chatImg."+imgName, tmpBmp, Bitmap.CompressFormat.WEBP);
			// A PNG copy of the full bitmap is kept under the name plus "l", separate from the
			// scaled WEBP copy written just before.
			HandleLocalBitmap.putChatBmp2Local(mActivity, bmp, "."+imgName+"l", Bitmap.CompressFormat.PNG, false);
		} catch (Exception e) {
		}finally{
			// The byte stream is closed whether or not the upload succeeded.
			if(output != null){
				try {
					output.close();
				} catch (Exception e2) {
				}
			}
		}
	}
	private void sendEditedImg(ChatUserInfo mChatUserInfo){
		new Thread(new SendImgToUsrRunnable(this,mChatUserInfo)).start();
	}
	/**
	 * Sending a file only writes local records and a socket message, and the whole sequence runs
	 * on a new thread.
	 */
	private void sendFile(ChatUserInfo mChatUserInfo){
		new Thread(new SendFileToUsrRunnable(this,mChatUserInfo)).start();
	}
	/**
	 * Same weak-reference pattern as the other send workers; a collected adapter means no send.
	 */
	private static class SendFileToUsrRunnable implements Runnable{
		private WeakReference<ShareChatUsrAdapter> reference;
		private ChatUserInfo mChatUserInfo;
		SendFileToUsrRunnable(ShareChatUsrAdapter mShareChatUsrAdapter,ChatUserInfo mChatUserInfo) {
			reference=new WeakReference<ShareChatUsrAdapter>(mShareChatUsrAdapter);
			this.mChatUserInfo=mChatUserInfo;}
		public void run() {
			ShareChatUsrAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runSendFileToUsr(mChatUserInfo);
		}	
	}
	/**
	 * Treats the chat info's image name and URL as the file's name and URL and passes its byte
	 * length. The local record and list refresh come before the socket send, so the message shows
	 * in the chat before it leaves.
	 */
	private void runSendFileToUsr(ChatUserInfo mChatUserInfo) {
		try {
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String imgName = mChatInfo.getImgName();
			String imgUrl = mChatInfo.getImgUrl();
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, "",timeLong,
					0, 16, 0, imgName, imgUrl, uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, mChatInfo.getFileLengthByte(),false);
			String chatFlag=""+myPhone+targetUsrPhone+num;
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_file));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			// This runs on a worker thread, so the UI refresh is posted to the handler thread and
			// done in handleMy case 4.
			myHandler.sendEmptyMessage(4);// refresh chat
			mActivity.mySocketClient.sendChatFile(targetUsrPhone, chatFlag,imgName, imgUrl,
					"", uniqContentFlag,mChatInfo.getFileLengthByte());
		} catch (Exception e) {
		}
	}
	private static class SendImgToUsrRunnable implements Runnable{
		private WeakReference<ShareChatUsrAdapter> reference;
		private ChatUserInfo mChatUserInfo;
		SendImgToUsrRunnable(ShareChatUsrAdapter mShareChatUsrAdapter,ChatUserInfo mChatUserInfo) {
			reference=new WeakReference<ShareChatUsrAdapter>(mShareChatUsrAdapter);
			this.mChatUserInfo=mChatUserInfo;}
		public void run() {
			ShareChatUsrAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runSendImgToUsr(mChatUserInfo);
		}	
	}
	/**
	 * Like the group upload, but the name also carries the target phone and the bucket differs.
	 * The local record and refresh happen before the upload, and the socket message follows only
	 * after putObject returns, with an empty URL.
	 */
	private void runSendImgToUsr(ChatUserInfo mChatUserInfo) {
		ByteArrayOutputStream output = null;  
		try {
			if(bmp==null)
				return;
			String strUrl="https://api.example/memory/baiduyunkey",result="";
			result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) jsonObject.get("baiduyun");
			String time=mJSONObjectAll.getString("time");
			String key1=mJSONObjectAll.getString("ACCESS_KEY_ID");
			String key2=mJSONObjectAll.getString("SECRET_ACCESS_KEY");
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String imgName=myPhone+"_"+targetUsrPhone+"_"+time+"_"+bmp.getWidth()+"_"+bmp.getHeight()
			+".jpg";Bitmap tmpBmp=MyBitmapUtil.scaleBitmap(bmp, mActivity.maxChatBmpL);
			mActivity.getMyChatImageCache().addBitmapToCache("."+imgName, tmpBmp );
			// The record stores "." plus the name and no URL, since at this point the upload has
			// not started.
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, "",Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())),
					0, 4, 0, "."+imgName, "", uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			String chatFlag=""+myPhone+targetUsrPhone+num;
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_img));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			myHandler.sendEmptyMessage(4);// refresh chat
			output = new ByteArrayOutputStream();  
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
			BosClient client = mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
			mSaveImageUtil.putObject(client, imgName,output.toByteArray(),"chatimgs2");
			// If the upload throws, the catch skips this socket send and the file writes below,
			// while the local record added above stays.
			mActivity.mySocketClient.sendImgBmp(targetUsrPhone, chatFlag,imgName, "",uniqContentFlag);
			HandleLocalBitmap.writeImgFile(mActivity, ".chatImg."+imgName, tmpBmp.copy(tmpBmp.getConfig(), true), Bitmap.CompressFormat.WEBP);
			HandleLocalBitmap.putChatBmp2Local(mActivity, bmp, "."+imgName+"l", Bitmap.CompressFormat.PNG, false);
		} catch (Exception e) {
		}finally{
			if(output != null){
				try {
					output.close();
				} catch (Exception e2) {
				}
			}
		}
	}
	/**
	 * Forwards an existing image. The first character of the stored name is dropped (".abc.jpg"
	 * becomes "abc.jpg"); the local record gets "." added back, while the socket and the group
	 * path receive the bare name.
	 */
	private void sendImg(ChatUserInfo mChatUserInfo){
		if(mChatInfo!=null){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String imgName=mChatInfo.getImgName().substring(1, mChatInfo.getImgName().length());
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, "",Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())),
					0, 4, 0, "."+imgName, mChatInfo.getImgUrl(), uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			String chatFlag=""+myPhone+targetUsrPhone+num;
			mActivity.mySocketClient.sendImgBmp(targetUsrPhone, chatFlag,imgName,
					mChatInfo.getImgUrl(),uniqContentFlag);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_img));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * Emoji type 2 is sent for content type 13 and 1 for type 14; the local record keeps
	 * contentType itself as its type.
	 */
	private void sendEmoji(ChatUserInfo mChatUserInfo){
		if(mChatInfo!=null){
			String imgName=mChatInfo.getImgName();
			imgName=imgName.substring(1,imgName.length());
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			int emojiType=1;
			if(contentType==13){
				emojiType=2;
			}else if(contentType==14){
				emojiType=1;
			}
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, "",Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())),
					0, contentType, 0, "."+imgName, mChatInfo.getImgUrl(), uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			String chatFlag=""+myPhone+targetUsrPhone+num;
			mActivity.mySocketClient.sendChatEmoji(targetUsrPhone, chatFlag, imgName,uniqContentFlag,emojiType);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_emoji));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * Forwards a video: the record also keeps the video's local path and URL, while the socket
	 * message carries the image name and URL with an empty last field.
	 */
	private void sendVideo(ChatUserInfo mChatUserInfo){
		if(mChatInfo!=null){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String imgName=mChatInfo.getImgName().substring(1, mChatInfo.getImgName().length());
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, "",Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())),
					0, 8, 0, "."+imgName, mChatInfo.getImgUrl(), uniqContentFlag,
					"", "", 0, 0,mChatInfo.getVideoLocalPath(),mChatInfo.getVideoUrl(),"","","", 0, -1,false);
			String chatFlag=""+myPhone+targetUsrPhone+num;
			mActivity.mySocketClient.sendVideo(targetUsrPhone, chatFlag, imgName,
					mChatInfo.getImgUrl(),uniqContentFlag,"");
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_video));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * Only stored and passed on to the event-share dialog opened in showShareToEventListDialog.
	 */
	public void setEventInfo(MyActivityInfo myActivityInfo) {
		this.myActivityInfo=myActivityInfo;
	}
	/**
	 * Sends a shared image by name only; the record stores "." plus the name with no URL, and the
	 * socket gets the bare name.
	 */
	private void sendShareImg(ChatUserInfo mChatUserInfo){
		if(!imgName.isEmpty()){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String chatContent="";
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, chatContent,timeLong,
					0, 10, 0, ".".concat(imgName), "", uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			mActivity.mySocketClient.sendShareImgMsg(targetUsrPhone, imgName,
					""+myPhone+targetUsrPhone+num, uniqContentFlag);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_img));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * Unlike the image share, the record keeps the name without a "." prefix and stores webUrl as
	 * its URL.
	 */
	private void sendShareWeb(ChatUserInfo mChatUserInfo){
		if(!imgName.isEmpty()){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String chatContent="";
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, chatContent,timeLong,
					0, 17, 0, imgName, webUrl, uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			mActivity.mySocketClient.sendWebMsg(targetUsrPhone, imgName,
					webUrl,""+myPhone+targetUsrPhone+num, uniqContentFlag);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_web));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * Closes the caller's share UI first, then loads the user's events in the background. The list
	 * dialog opens later from handleMy case 5.
	 */
	private class ShareToEventListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				if(myShareChatListener!=null){
					myShareChatListener.finish();
				}
				new Thread(new GetMyActivityRunnable(ShareChatUsrAdapter.this)).start();
			} catch (Exception e) {
			}
		}
	}
	private static class GetMyActivityRunnable implements Runnable{
		private WeakReference<ShareChatUsrAdapter> reference;
		GetMyActivityRunnable(ShareChatUsrAdapter mShareChatUsrAdapter){
			reference=new WeakReference<ShareChatUsrAdapter>(mShareChatUsrAdapter);
		}
		@Override
		public void run() {
			ShareChatUsrAdapter adapter = reference.get();
			if (adapter != null)
				adapter.getMyEvent();
		}
		
	}

	/**
	 * Builds the event-chat target list from the server response. Organizers from usrList are
	 * mapped by phone; events whose organizer is missing from the map are skipped. The events are
	 * sorted, turned into group-type share targets and shown in a new share dialog that carries
	 * every current share setting. A required key missing from any entry throws, and no dialog is
	 * shown.
	 */
	private void showShareToEventListDialog(JSONObject jsonObject){
		try {
	        ArrayList<MyActivityInfo> mListVwData = new ArrayList<MyActivityInfo>();
			JSONArray arrayList=jsonObject.getJSONArray("eventList");
			JSONArray usrList=jsonObject.getJSONArray("usrList");
			JSONObject jo;String nickname,sex,iconUrl,iconName,desc;
			String activityId,activityDate,resTs,organizerPhone;
			int otherSex,activityTime,peopleCount,payment,activityType,autoIncrementId,iCareCount,careMeCount;
			int workCount,beLikeCount,activityStatus,ifVerified;
			double latitude,longitude;
			// Keyed by phone, so a duplicate phone keeps the last entry read.
			HashMap<String,MyUserInfo> usrMap=new HashMap<String,MyUserInfo>();
			for(int i=0;i<usrList.length();i++){
				jo=(JSONObject) usrList.get(i);
				organizerPhone=jo.getString("phone");
				nickname=jo.getString("nickname");
				sex=jo.getString("sex");
				iconUrl=jo.getString("iconUrl");
				iconName=jo.getString("iconName");
				iCareCount=jo.getInt("iCareCount");
				careMeCount=jo.getInt("careMeCount");
				String province=jo.getString("province");
				String city=jo.getString("city");
				workCount=jo.getInt("workCount");
				desc=jo.getString("introduce");
				beLikeCount=jo.getInt("beLikeCount");
				ifVerified=jo.getInt("ifVerified");
				MyUserInfo organizer=new MyUserInfo(organizerPhone, nickname, iconUrl, iconName);
				organizer.setProvinceAndCity(province,city);
				organizer.setSex(sex);
				organizer.setIfVerify(ifVerified);
				usrMap.put(organizerPhone, organizer);
			}
			boolean isFull;int flag;
			boolean organizerIsOnline;int applyingCount;String latestApplyTs;String latestMsgTs;
			for(int i=0;i<arrayList.length();i++){
				jo=(JSONObject) arrayList.get(i);
				autoIncrementId=jo.getInt("autoIncrementId");
				activityId=jo.getString("id");
		        latitude=jo.getDouble("latitude");
		        longitude=jo.getDouble("longitude");
		        activityDate=jo.getString("date");
		        activityTime=jo.getInt("time");
		        peopleCount=jo.getInt("peopleCount");
		        payment=jo.getInt("payment");
		        desc=jo.getString("desc");
		        otherSex=jo.getInt("otherSex");
		        activityType=jo.getInt("type");
		        activityStatus=jo.getInt("status");
		        resTs=jo.getString("recTs");
		        organizerPhone=jo.getString("phone");
		        organizerIsOnline=jo.getBoolean("onLine");
		        isFull=(jo.getInt("isFull")==1);
		        applyingCount=jo.getInt("applyingCount");
		        latestApplyTs=jo.getString("latestApplyTs");
		        latestMsgTs=jo.getString("latestMsgTs");
		        flag=jo.getInt("eventFlag");
		        if(usrMap.containsKey(organizerPhone)){
		        	MyActivityInfo myActivityInfo=new MyActivityInfo(autoIncrementId, activityId, latitude, longitude,
			        		activityDate, activityTime, peopleCount, payment, desc, otherSex, activityType,
			        		activityStatus, resTs);
			        myActivityInfo.setOrganizer(usrMap.get(organizerPhone));
			        myActivityInfo.setIsFull(isFull);
			        myActivityInfo.setApplyingCount(applyingCount);
			        myActivityInfo.setLatestApplyTs(latestApplyTs);
			        myActivityInfo.setLatestMsgTs(latestMsgTs);
			        myActivityInfo.setOrganizerOnline(organizerIsOnline);
			        myActivityInfo.setAvailable(jo.getInt("available")==1);
			        myActivityInfo.setEventFlag(flag);
			        myActivityInfo.setIsEnglish(jo.getBoolean("isEnglish"));
			        // needAgreement is the only optional key; every other key read here must be
			        // present.
			        if(jo.has("needAgreement")){
			        	myActivityInfo.setNeedAgreement(jo.getBoolean("needAgreement"));
					}
			        mListVwData.add(myActivityInfo);
		        }
			}Collections.sort(mListVwData,new SortByTs());
			CopyOnWriteArrayList<ChatUserInfo> shareItemList=new CopyOnWriteArrayList<ChatUserInfo>();
			for(MyActivityInfo myActivityInfo:mListVwData){
				MyUserInfo mMyUserInfo=myActivityInfo.getOrganizer();
				// Each target uses the event id as its phone field and the event description as
				// its nickname, with the organizer's icon.
				ChatUserInfo chatUserInfo=new ChatUserInfo(myActivityInfo.getInvitationId(), 0, mMyUserInfo.getIconUrl(),
						mMyUserInfo.getIconName(), myActivityInfo.getDesc());
				chatUserInfo.setProvinceAndCity(mMyUserInfo.getProvince(),mMyUserInfo.getCity());
				chatUserInfo.setShareType(ChatUserInfo.SHARE_TYPE_EVENT);
				// Marking event targets as groups sends them through the group branch of
				// SendMsgListener, that is through the server, not the socket.
				chatUserInfo.setIsGroup(true);
				shareItemList.add(chatUserInfo);
			}mListVwData.clear();
			ShareChatListSemiDialog mShareChatListSemiDialog=new ShareChatListSemiDialog(mActivity);
			mShareChatListSemiDialog.setTitleStr("分享到活动聊天");
			mShareChatListSemiDialog.setEmptyDesc("还没有活动呢");
			mShareChatListSemiDialog.setEventData(shareItemList);
			// Every share setting, bmp included, is handed to the new dialog so that its send
			// produces the same content as one sent from here.
			mShareChatListSemiDialog.setContentType(contentType);
			mShareChatListSemiDialog.setImgName(imgName);
			mShareChatListSemiDialog.setWebUrl(webUrl);
			mShareChatListSemiDialog.setPoiInfo(mPoiItem);
			mShareChatListSemiDialog.setUsrPhone(usrPhone);
			mShareChatListSemiDialog.setEventInfo(myActivityInfo);
			mShareChatListSemiDialog.setChatInfo(mChatInfo);
			mShareChatListSemiDialog.setBitmap(bmp);
			mShareChatListSemiDialog.showDialog();
		} catch (Exception e) {
		}
	}
	/**
	 * Available events sort first. Among available events the earlier date comes first, among
	 * unavailable ones the later date. Same dates fall back to the smaller time, then to the
	 * larger id. Each difference is reduced to -1, 0 or 1.
	 */
	private class SortByTs implements Comparator<MyActivityInfo>{
		// available events first, then by date, time and newest id
		public int compare(MyActivityInfo t1, MyActivityInfo t2) {
			int returnFlag=0;
			int tmpFlag1=(t1.getAvailable()?1:0),tmpFlag2=(t2.getAvailable()?1:0);
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		    String invitationDate1=t1.getActivityDate(),invitationDate2=t2.getActivityDate();
		    // If parsing fails, both dates stay at the current time; dates are first compared as
		    // strings to decide whether this step applies.
		    Date d1=new Date(),d2=new Date();
			try {
				d1 = format.parse(invitationDate1);
				d2 = format.parse(invitationDate2);
			} catch (Exception e) {
			}
		    int time1=t1.getActivityTime(),time2=t2.getActivityTime();
		    int autoIncrementId1=t1.getAutoIncrementId(),autoIncrementId2=t2.getAutoIncrementId();
			if(tmpFlag1!=tmpFlag2){
				returnFlag=tmpFlag2-tmpFlag1;
				returnFlag=(returnFlag>0)?1: ((returnFlag<0)?-1:0);
			}else if(!invitationDate1.equals(invitationDate2)){
				// The direction depends on availability: two available events compare d1 against
				// d2, two unavailable ones compare d2 against d1.
				returnFlag = ((tmpFlag1==1)?d1.compareTo(d2) : d2.compareTo(d1));
			}else if(time1!=time2){
				returnFlag=time1-time2;
				returnFlag=(returnFlag>0)?1: ((returnFlag<0)?-1:0);
			}else{
				returnFlag=autoIncrementId2-autoIncrementId1;
				returnFlag=(returnFlag>0)?1: ((returnFlag<0)?-1:0);
			}
			return returnFlag;
		}	
	}

	/**
	 * Dismiss callbacks that do nothing, given to the member list dialog.
	 */
	private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener,
			AboutAppDialog.MySubViewDialogDismissListener{

		@Override
		public void onDismiss(boolean isInMyCareList) {
		}
		@Override
		public void onDismiss() {
		}
	}
	
	/**
	 * Shows the member list once it has entries. While it is empty the check is repeated every 200
	 * ms with the same list object, so entries added to it later are picked up. count stops the
	 * retries: checks run for counts 0 to 24, about 5 seconds, after which nothing is shown.
	 */
	private void showMemberDialog(ArrayList<MyUserInfo> mListVwData,int count,String groupId,int memberCount){
		if(count<25){
			if(!mListVwData.isEmpty()){
				UserListDialog mUserListDialog=new UserListDialog(mActivity,28);
				mUserListDialog.setDismissListener(new SubViewDismissListener());
				mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
				mUserListDialog.setInviteId(groupId);
				mUserListDialog.setData(mListVwData);
				// More members can be requested when the list holds fewer entries than the group's
				// member count.
				mUserListDialog.setGetMoreInfo(mListVwData.size()<memberCount?true:false);
				mUserListDialog.showDialog();
			}else{
				// list not filled yet, retry shortly
				class MyRunnable implements Runnable{
					ArrayList<MyUserInfo> mListVwData;int count;String groupId;int memberCount;
					MyRunnable(ArrayList<MyUserInfo> mListVwData,int count,String groupId,int memberCount){
						this.mListVwData=mListVwData;this.count=count;this.groupId=groupId;this.memberCount=memberCount;
					}
					@Override
					public void run() {
						showMemberDialog(mListVwData, count,groupId,memberCount);
					}
				}
				myHandler.postDelayed(new MyRunnable(mListVwData,count+1,groupId,memberCount),200);
			}
		}
	}

	/**
	 * Only showMemberList does anything here; the other callbacks are empty or return false.
	 */
	private class MyRefreshActivityMsgListener implements ActivityMsgAdapter.RefreshActivityMsgListener{
		String groupId;int memberCount;
		MyRefreshActivityMsgListener(String groupId,int memberCount){
			this.groupId=groupId;this.memberCount=memberCount;
		}
		@Override
		public void refresh(Boolean showTip) {
		}
		@Override
		public void sendMsg(String msg, int msgType, int ifBgImgUrl, String msgUUID) {
		}
		@Override
		public void reGetInfo(final int lastestIncrementId) {
		}
		@Override
		public void showMemberList(
				ArrayList<MyUserInfo> mListVwData) {
			showMemberDialog(mListVwData, 0,groupId,memberCount);
		}
		@Override
		public void reGetLocalMsg() {
		}
		@Override
		public void longClickUsrIcon(String phone) {
		}
		@Override
		public boolean showImgListView() {
			return false;
		}
		@Override
		public boolean showLocationListView() {
			return false;
		}
		@Override
		public void sendVoice(int aT, String amrName, String msgUUID) {
		}
		@Override
		public boolean showVideoListView() {
			return false;
		}
		@Override
		public boolean showFileListView() {
			return false;
		}
		@Override
		public boolean showWebListView() {
			return false;
		}
	}

	/**
	 * Leaving a group removes it locally and reloads the conversation list; failures are
	 * swallowed.
	 */
	private class MyChatGroupExtraDialogListener implements ChatGroupExtraInfoDialog.ChatGroupExtraDialogListener{
		@Override
		public void quitGroup(String eventId) {
			try {
				ChatInfoLocalHelper.quitGroup(mActivity, myPhone, eventId);
				mActivity.refreshData4(false,false);
			} catch (Exception e) {
			}
			
		}
	}
	
	private static class GetGroupInfoRunnable implements Runnable{
		private WeakReference<ShareChatUsrAdapter> reference;
		private String groupId;
		GetGroupInfoRunnable(ShareChatUsrAdapter mChatUserAdapter,String groupId) {
			reference=new WeakReference<ShareChatUsrAdapter>(mChatUserAdapter);
			this.groupId=groupId;
		}
		@Override
		public void run() {
			ShareChatUsrAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runGetGroupInfo(groupId);
		}
		
	}
	
	/**
	 * Runs on a worker thread. It requests group details with flag 3; only the expected status
	 * posts message 3 with the groupInfo object, and anything else ends silently.
	 */
	private void runGetGroupInfo(String groupId){
		try {
			String strUrl="",result;
			strUrl = "https://api.example/memory/chat_group?phone="+myPhone+
					"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)
					+"&flag="+3+"&id="+groupId;
			result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) mJSONObject.get("chatGroup");
			String status=mJSONObjectAll.getString("status");
			if(status.equals("5200")){
				JSONObject groupInfo=mJSONObjectAll.getJSONObject("groupInfo");
				Message msg=new Message();
				msg.what=3;
				msg.obj=groupInfo;
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stores a start offset but leftOut does nothing.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		int startOffset;
		MyLeftOutListener(int startOffset){
			this.startOffset=startOffset;
		}
		@Override
		public void leftOut() {
		}
	}
	
	/**
	 * Opens the chat dialog for the row's user and, when both layouts are set, slides the main
	 * layout out and hides the title. ChatSubViewDismissListener reverses this when the chat
	 * dialog closes.
	 */
	private class BtnListener implements View.OnClickListener {
		private ChatUserInfo info;

		BtnListener(ChatUserInfo info) {
			this.info = info;
		}

		@Override
		public void onClick(View v) {
			String phone = info.getPhone(),nickname=info.getNickname()
			,iconUrl=info.getIconUrl(),iconName=info.getIconName();
			MyUserInfo myUserInfo=new MyUserInfo(phone,nickname,iconUrl,iconName);
			ChatDialog mChatDialog = mActivity.getChatDialog(true);
			mChatDialog.setDismissListener(new ChatSubViewDismissListener());
			mChatDialog.setOuterNavigationBarColor(0xfff5f5f5);
			mChatDialog.showDialog(myUserInfo);
			if (mainLyt != null && titleLyt != null) {
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
						R.anim.subview_left_out);
				mainLyt.startAnimation(mAnimLeftOut);
				titleLyt.setVisibility(View.INVISIBLE);
				Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
						R.anim.title_left_out);
				titleLyt.startAnimation(mAnimTitleLeftOut);
			}
		}
	}

	public void setMainLyt(RelativeLayout l) {
		mainLyt = l;
	}

	public void setTitleLyt(RelativeLayout l) {
		titleLyt = l;
	}

	/**
	 * Restores what BtnListener hid: clears the running animations, slides the main layout back in
	 * and shows the title again.
	 */
	private class ChatSubViewDismissListener implements
			AboutAppDialog.MySubViewDialogDismissListener {
		@Override
		public void onDismiss() {
			if (mainLyt != null && titleLyt != null) {
				mainLyt.clearAnimation();
				titleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				titleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				titleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}
	}

	/**
	 * Event targets hold the event id in their phone field, and only its first 11 characters are
	 * passed on as the phone. A shorter id throws and the dialog is not shown.
	 */
	private void showUsrDialog(ChatUserInfo info){
		try {
    		String phone="";
    		if(info.getShareType()==ChatUserInfo.SHARE_TYPE_EVENT){
    			phone=info.getPhone();
    			phone=phone.substring(0,11);
    		}else{
    			phone=info.getPhone();
    		}
            UsrInfoDialog mUsrInfoDialog=new UsrInfoDialog(mActivity,phone,14,"",0);
            mUsrInfoDialog.setProvinceAndCity(info.getProvince(), info.getCity());
            mUsrInfoDialog.setOuterNavigationBarColor(0xfff5f5f5);
            mUsrInfoDialog.showDialog();
		} catch (Exception e) {
		}
		
	}
	

	/**
	 * Posts one share to a group through the server with flag 4. extraInfo and the location
	 * strings arrive already URL-encoded from the caller. The success status posts message 1 with
	 * the response; the other handled status posts message 2 with a fixed message string; other
	 * results are ignored.
	 */
	private class GroupSendShareExtraInfoRunnable implements Runnable{
		private String extraInfo,locationDesc,locationAddr;
		private ChatUserInfo mChatUserInfo;
		/**
		 * Shadows the adapter's contentType, so the type sent is the one the caller chose, type 4
		 * for uploaded edited images.
		 */
		private int contentType;
		private GroupSendShareExtraInfoRunnable(String extraInfo,ChatUserInfo info,int contentType
				,String locationDesc,String locationAddr) {
			this.extraInfo=extraInfo;
			mChatUserInfo=info;
			this.contentType=contentType;
			this.locationDesc=locationDesc;this.locationAddr=locationAddr;
		}

		@Override
		public void run() {
			try {
				String invitationId=mChatUserInfo.getPhone();
				String strUrl="",result;
				strUrl = "https://api.example/memory/activities_msg?phone="+myPhone+
						"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&id="+invitationId
						+"&flag="+4+"&extra="
						+extraInfo+"&type="+contentType+"&locationd="+locationDesc+"&locationa="+locationAddr;
				result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject = new JSONObject(result);
				JSONObject mJSONObjectAll = (JSONObject) mJSONObject.get("activityMsg");
				String status=mJSONObjectAll.getString("status");
				if("5200".equals(status)){
					Message msg=new Message();
					msg.what=1;msg.obj=mJSONObjectAll;
					myHandler.sendMessage(msg);
				}else if("5202".equals(status)){
					Message msg=new Message();
					msg.what=2;
					msg.obj=mActivity.getString(R.string.i_am_chat_black_usr);
					myHandler.sendMessage(msg);
				}	
			} catch (Exception e) {
			}
			
		}
	}
	/**
	 * Builds the encoded extra value for a group share by type. Types 10 and 12 send imgName and
	 * type 11 sends usrPhone without encoding. Image, video and emoji types send "name,url" with
	 * the first character of the name dropped; location sends "lat,lon,poiId"; file and web types
	 * send small JSON objects. An empty result posts nothing.
	 */
	private void sendGroupShareExtraInfo(ChatUserInfo mChatUserInfo,int contentType){
		try {
			String extraInfo="",locationDesc="",locationAddr="";
			if(contentType==10){//share img
				extraInfo=imgName;
			}else if(contentType==11){//share user
				extraInfo=usrPhone;
			}else if(contentType==12){//share event
				extraInfo=imgName;
			}else if(contentType==4||contentType==8){//plain img or video
				if(mChatInfo!=null){
					String imgName=mChatInfo.getImgName();
					imgName=imgName.substring(1,imgName.length());
					extraInfo=URLEncoder.encode(imgName+","+
							mChatInfo.getImgUrl(),"UTF-8");
				}
			}else if(contentType==1){//plain words
				if(mChatInfo!=null){
					extraInfo=URLEncoder.encode(mChatInfo.getContent(),"UTF-8");
				}
			}else if(contentType==13||contentType==14){//plain emoji
				if(mChatInfo!=null){
					String imgName=mChatInfo.getImgName();
					imgName=imgName.substring(1,imgName.length());
					extraInfo=URLEncoder.encode(imgName+","+
							mChatInfo.getImgUrl(),"UTF-8");
				}
			}else if(contentType==5){
				String desc="",adress="",poiIdGaode="";
				double lat=0,lon=0;
				if(mPoiItem!=null){
					desc=mPoiItem.getTitle();
					adress=mPoiItem.getSnippet();
					LatLonPoint mLatLonPoint=mPoiItem.getLatLonPoint();
					poiIdGaode=mPoiItem.getPoiIdGaode();
					lat=mLatLonPoint.getLatitude();
					lon=mLatLonPoint.getLongitude();
				}else if(mChatInfo!=null){
					desc=mChatInfo.getLocationDesc();
					adress=mChatInfo.getLocationAddr();
					poiIdGaode=mChatInfo.getPoiIdGaode();
					lat=mChatInfo.getLatitude();
					lon=mChatInfo.getLongitude();
				}
				// URLEncoder turns each comma into %2C: lat 1.5, lon 2.5 and poi "P" give
				// "1.5%2C2.5%2CP".
				extraInfo=URLEncoder.encode(lat+","+lon+","+poiIdGaode,"UTF-8");
				locationDesc=desc;locationAddr=adress;
				locationDesc=URLEncoder.encode(locationDesc,"UTF-8");
				locationAddr=URLEncoder.encode(locationAddr,"UTF-8");
			}else if(contentType==15){
				if(mChatInfo!=null){
					extraInfo=URLEncoder.encode(mChatInfo.getContent(),"UTF-8");
				}
			}else if(contentType==16){
				// Unlike the branches above, this one reads mChatInfo without a null check; an
				// exception here is swallowed and nothing is sent.
				String imgName=mChatInfo.getImgName();
				String imgUrl=mChatInfo.getImgUrl();
				long fileLength=mChatInfo.getFileLengthByte();
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("imgName", imgName);
				jsonObject.put("imgUrl", imgUrl);
				jsonObject.put("fileLength", fileLength);
				extraInfo=URLEncoder.encode(jsonObject.toString(),"UTF-8");
			}else if(contentType==17){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("imgName", imgName);
				jsonObject.put("imgUrl", webUrl);
				extraInfo=URLEncoder.encode(jsonObject.toString(),"UTF-8");
			}
			// Empty extra values, for example when chat info is missing, send nothing, although
			// SendMsgListener still closes the dialog.
			if(!extraInfo.isEmpty()){
				new Thread(new GroupSendShareExtraInfoRunnable(extraInfo,mChatUserInfo,contentType,locationDesc,locationAddr)).start();	
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as sendShareImg with message type 12 and the share-event preview text.
	 */
	private void sendShareEvent(ChatUserInfo mChatUserInfo){
		if(!imgName.isEmpty()){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String chatContent="";
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, chatContent,timeLong,
					0, 12, 0, ".".concat(imgName), "", uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			mActivity.mySocketClient.sendShareEventMsg(targetUsrPhone, imgName,
					""+myPhone+targetUsrPhone+num, uniqContentFlag);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_event));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * Sends the chat info's content as a question share, type 15; nothing happens without chat
	 * info.
	 */
	private void sendShareQuestion(ChatUserInfo mChatUserInfo){
		if(mChatInfo!=null){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String chatContent=mChatInfo.getContent();
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, chatContent,timeLong,
					0, 15, 0, "", "", uniqContentFlag,
					"", "", 0, 0,"","","","","", 0, -1,false);
			mActivity.mySocketClient.sendShareQuestionMsg(targetUsrPhone, chatContent,
					""+myPhone+targetUsrPhone+num, uniqContentFlag);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_question));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}
	/**
	 * The shared user's phone goes both into a later field of the local record and into the socket
	 * message.
	 */
	private void sendShareUsr(ChatUserInfo mChatUserInfo){
		if(!usrPhone.isEmpty()){
			String iconUrl=mChatUserInfo.getIconUrl();
			String iconName=mChatUserInfo.getIconName();
			String nickname=mChatUserInfo.getNickname();
			String uniqContentFlag=NumUtil.getChatContentUniqueFlag();
			String targetUsrPhone=mChatUserInfo.getPhone();
			String chatContent="";
			long timeLong=Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
			int num=ChatInfoLocalHelper.addChatDetialInfo(mActivity,myPhone, targetUsrPhone,
					1, chatContent,timeLong,
					0, 11, 0, "", "", uniqContentFlag,
					"", "", 0, 0,"","","",usrPhone,"", 0, -1,false);
			mActivity.mySocketClient.sendShareUsrMsg(targetUsrPhone, usrPhone,
					""+myPhone+targetUsrPhone+num, uniqContentFlag);
			ChatUserInfo chatUserInfo=new ChatUserInfo(targetUsrPhone,0,iconUrl,iconName,nickname);
			chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_usr));
			ChatInfoLocalHelper.addChatUserInfo(mActivity, myPhone,chatUserInfo, 0, 0);
			mActivity.refreshData4(false,false);
			ChatDialog mChatDialog=mActivity.getChatDialog(false);
			if(mChatDialog.isShowing()){
				mChatDialog.getDetailDataAndRefresh(false,false);
				mChatDialog.checkTimeout();
			}
		}
	}

	/**
	 * Runs on the handler thread. Code 1 follows a successful group post, 2 shows a message, 3
	 * opens group details, 4 refreshes the chat list and dialog, and 5 opens the event share list.
	 * Errors in any case are swallowed.
	 */
	private void handleMy(Message msg) {
		try {
			switch(msg.what){
			case 1:
				MyToastUtil.showToast(mActivity,"已发送",screenWidth);
				JSONObject mJSONObject=(JSONObject) msg.obj;
				String groupId=mJSONObject.getString("groupId");
				// The stored latest-message time for the group is overwritten only when none is
				// stored yet, or when the stored time shows no newer messages. That way a pending
				// unread mark is not lost.
				if(mJSONObject.has("latestMsgTs")){
					String latestMsgTs=mJSONObject.getString("latestMsgTs");
					long lastestMsgTsLong=ChatInfoLocalHelper.getChatGroupLatestMsgTs(mActivity,myPhone, groupId);
					if(lastestMsgTsLong>0){
						if(!ActivityInfoHelper.hasNewMsg(mActivity, myPhone, groupId, String.valueOf(lastestMsgTsLong))){
							ActivityInfoHelper.setMsgTs(mActivity,myPhone, groupId, latestMsgTs);
						}
					}else{
						ActivityInfoHelper.setMsgTs(mActivity,myPhone, groupId, latestMsgTs);
					}
				}
				JSONArray memberList=mJSONObject.getJSONArray("memberList");
				String usrPhone,otherPhones="";
				for(int i=0;i<memberList.length();i++){
					usrPhone=memberList.getString(i);
					if(!usrPhone.equals(myPhone)){
						// Members other than the current user are joined with ";": ["111", me,
						// "222"] gives "111;222". They are then told over the socket to fetch the
						// group's messages.
						otherPhones=otherPhones.concat((otherPhones.length()==0)?usrPhone:";"+usrPhone);
					}
				}
				mActivity.mySocketClient.notifyOthersToGetActivityMsg(otherPhones, groupId, MySocketClient.ACTIVITY_MSG_FLAG_EXTRA);
				
				mActivity.refreshGroupChatList(false);
				ActivityMsgDialog mActivityMsgDialog=mActivity.getGroupDialog();
				// An open group dialog loads the new message only when it shows the same group.
				if(mActivityMsgDialog!=null&&mActivityMsgDialog.isShowing()){	
					if(mActivityMsgDialog.getActivityInfo().getInvitationId().equals(groupId)){
						mActivityMsgDialog.getNewMsg(true);
					}
				}
			break;
			case 2:
				MyToastUtil.showToast(mActivity,String.valueOf(msg.obj),screenWidth);
			break;
			case 3://got group info
				JSONObject groupInfo=(JSONObject) msg.obj;
				int chatGroupMemberCount=groupInfo.getInt("memberCount");
				String eventId=groupInfo.getString("groupId");
				String groupName=groupInfo.getString("groupName");
				String groupDesc=groupInfo.getString("groupDesc");
				// Group details open with an empty user object and the member count from the
				// response. The listeners handle member-list display and quitting the group.
				MyActivityInfo myActivityInfo=new MyActivityInfo(eventId, MyActivityInfo.EVENT_FLAG_GROUP, groupName,groupDesc);
				MyUserInfo myInfo=new MyUserInfo();
				ChatGroupExtraInfoDialog mChatGroupExtraInfoDialog = new ChatGroupExtraInfoDialog(mActivity,myActivityInfo);
		    	mChatGroupExtraInfoDialog.setRefreshActivityMsgListener(new MyRefreshActivityMsgListener(eventId,chatGroupMemberCount));
		    	mChatGroupExtraInfoDialog.setChatGroupExtraDialogListener(new MyChatGroupExtraDialogListener());
		    	mChatGroupExtraInfoDialog.setAfterClickIcon();
		    	mChatGroupExtraInfoDialog.showDialog(chatGroupMemberCount,false,myInfo);
			break;
				
			case 4:
				// Same refresh as the direct send methods do inline, here reached from worker
				// threads through message 4.
				mActivity.refreshData4(false,false);
				ChatDialog mChatDialog = mActivity.getChatDialog(false);
				if (mChatDialog.isShowing()) {
					mChatDialog.getDetailDataAndRefresh(false,false);
					mChatDialog.checkTimeout();
				}
			break;
			case 5:
				showShareToEventListDialog((JSONObject) msg.obj);
			break;
		}
		} catch (Exception e) {
		}
		
	}
}
