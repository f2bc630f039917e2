/*
 * Supplies rows for a community feed list: by item type, a loading footer, a single advertisement,
 * or a post card whose buttons open dialogs. Card images and icons come first from a local file,
 * then from the activity's memory caches, then from a download on a plain thread. That thread's
 * Handler, made on the UI thread, applies the bitmap only if the ImageView's tag still names it,
 * since rows are recycled. Follow, like, blur prefetch, video and big-image work run in static
 * Runnables that hold the adapter weakly. Opening a sub-dialog slides the shared main and title
 * layouts out; dismissal refreshes the list and slides them back.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.appointment.ShowActivityAdressDetail;
import com.community.chat.ChatDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.CopyTxtDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.MyWebViewDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.Share2OtherApp;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.HotImgHelper;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ImagesNearAdapter extends BaseAdapter
{
	/**
	 * Message codes shared by MyHandler and MyRefreshLikeHandler. In handleMy, MSG_REFRESH just
	 * calls notifyDataSetChanged. In handleRefreshLike, the same code carries the like state in
	 * arg1 and the like count in arg2.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_TOAST = 2;
	
	private boolean putHotId2Local = false;//置为true，则将热门图片id存入本地
	
	/**
	 * handleRefreshLike updates the like button and count only while this is 1, its initial value.
	 */
	int flag = 1;
	 
	/**
	 * Length in milliseconds of each image or icon fade-in. getImg and getIcon also use it as the
	 * least time from request start before a download may replace a bitmap already shown. Example:
	 * a download that ends 100 ms after it started, into a view that already has a drawable,
	 * sleeps another 155 ms before posting.
	 */
	private final int animDuration = 255;
	
	/**
	 * Read at every successful icon or card image load, from a local file or from a download, to
	 * decide whether HotImgHelper records the item's hot image id.
	 */
	public void setPutHotId2Local(boolean putHotId2Local)
	 {
		 this.putHotId2Local = putHotId2Local;
	 }
	 
	 public String getToday()
	 {
		 return today;
	 }
	 
	 public void setToday(String today)
	 {
		 this.today = today;
	 }
	 private String today = "20450101";
	 
	/**
	 * Backing list, kept by reference and not copied. Listeners and handlers keep the position
	 * they were bound with and call mData.get(position) when they fire, so after the list changes
	 * they act on whatever item then sits at that index.
	 */
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
	 
	private boolean ifEmphasizeCard = false;
	private boolean searchResult = false;
	/**
	 * Added to the end spacer's height only when a card holder is first built. Set it before rows
	 * are created, or existing holders keep the old height.
	 */
	private int endLytExtraH = 0;
	/**
	 * When false, getHotImageView does not touch the sex icon at all, so a recycled card keeps
	 * whatever visibility and image it last had.
	 */
	private boolean ifShowSex = true;
	
	/**
	 * The signed-in user's phone, copied from the activity at construction. It is compared with
	 * each item's phone to treat own posts differently, and it is sent with a security key in the
	 * follow and like requests.
	 */
	String myPhone;
	private LayoutInflater inflator;
	private CommunityActivity mCommunityActivity;
	int mImgvwFilmMarginW, mImgvwFilmMarginH;
	
	private int screenWidth, screenHeight;
	/**
	 * Edge in pixels requested from the server for user icon downloads in getIcon. It is used for
	 * both width and height of the resize.
	 */
	private int mImgvwUserIconL;
	
	/**
	 * Edge in pixels requested for card image downloads in getImg. It is used for both width and
	 * height of the fill resize.
	 */
	private int usrImgCacheW;
	
	/**
	 * Displayed icon edge, 10% of screen width: 108 px on a 1080 px screen. It is also the size
	 * passed to getRoundIcon, so icons from files, the cache and downloads all come out the same
	 * size.
	 */
	private int iconL;
	private int navigationBarH;
	/**
	 * One progress dialog reused by the big-image flow. getBigImgBmp shows a fetched bitmap only
	 * while this dialog is still showing.
	 */
	private MyProgressDialog mMyProgressDialog;
	
	 /**
	  * Codes that myGetBigImgFromServer posts to GetBigImgBmpHandler and getBigImgBmp switches on:
	  * show progress, close progress, and deliver the bitmap in msg.obj.
	  */
	 private final int MSG_SHOW_PROGRESS = 1;
	 private final int MSG_CLOSE_PROGRESS = 2;
	 private final int MSG_SHOW_RESULT = 3;
	 
	 /**
	  * DISABLE_BTN and ENABLE_BTN are what likeImg sends and handleRefreshLike switches on.
	  */
	 private final int DISABLE_BTN = 0;
	 private final int REFRESH = 1;
	 private final int TOAST = 2;
	 private final int ENABLE_BTN = 3;
	 
	 /**
	  * Activity layouts that slide out when a sub-dialog opens and slide back in on dismiss. Each
	  * animation path checks that both are non-null, so leaving either unset turns the slides off
	  * without other effect.
	  */
	 private RelativeLayout mainLyt = null, titleLyt = null;
	 
	 /**
	  * Bound to the Looper of the thread that builds the adapter. runFollow posts MSG_REFRESH here
	  * from its worker thread, so notifyDataSetChanged runs on that thread and not the worker.
	  */
	 private MyHandler myHandler;
	 /**
	  * Subtitle sizes in pixels for MyApplication.appTxtSize 1, 2, 3 and any other value, computed
	  * once here instead of on every bind. On a 1080 px screen they are 35.1, 37.26, 41.04 and
	  * 45.36.
	  */
	 private float fixedTxtSize1,fixedTxtSize2,fixedTxtSize3,fixedTxtSize4;
	 /**
	  * All screen metrics and sizes are read from the activity once. The activity must have them
	  * filled in before it builds the adapter, and later changes to them are not picked up.
	  */
	 public ImagesNearAdapter(CommunityActivity activity,CopyOnWriteArrayList<MyCommunityItemInfo> data)
	 {
		 mCommunityActivity = activity;
		 myPhone = mCommunityActivity.mUserPhone;
		 inflator = LayoutInflater.from(mCommunityActivity);
		 screenWidth = mCommunityActivity.screenWidth;
		 screenHeight = mCommunityActivity.screenHeight;
		 mImgvwUserIconL = mCommunityActivity.mImgvwMyUserIconL;
		 mImgvwFilmMarginW = mCommunityActivity.mImgvwFilmMarginW;
		 mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
		 
		 iconL = (int)(screenWidth * 0.10f);
		 usrImgCacheW = activity.usrImgCacheW;
		 
		 navigationBarH = mCommunityActivity.navigationBarH;
		 
		 mData = data;
		 
		 mMyProgressDialog = new MyProgressDialog(mCommunityActivity, screenWidth);
		 
		 // The handler refers to the adapter only weakly, so messages still queued do not keep the
		 // adapter reachable.
		 myHandler = new MyHandler(this);
		 
		 fixedTxtSize1 = 0.0325f * screenWidth;
		 fixedTxtSize2 = 0.0345f * screenWidth;
		 fixedTxtSize3 = 0.038f * screenWidth;
		 fixedTxtSize4 = 0.042f * screenWidth;
	 }
	 
	 /**
	  * Replaces only the list reference; the caller must still call notifyDataSetChanged for the
	  * list to redraw. A null list is allowed and reads as empty in getCount.
	  */
	 public void setData(CopyOnWriteArrayList<MyCommunityItemInfo> data)
	 {
		 mData = data;
	}

	@Override
	public int getCount() 
	{
		// A null list counts as empty, so the adapter can be attached before data arrives. getItem
		// has no such check and expects a list.
		if(mData == null)
		{
			return 0;
		}
		return mData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	/**
	 * Chooses the row layout by item type: 0 gives the loading footer, 1 a post card and 6 an
	 * advertisement. Any other type returns convertView unchanged, which is null for a fresh row.
	 * Exceptions and OutOfMemoryError are swallowed, and the method again returns whatever
	 * convertView holds at that moment.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			MyCommunityItemInfo myCommunityItemInfo = mData.get(position);
			int type = myCommunityItemInfo.getItemType();
			
			switch (type)
			{
			case 0:
				convertView = myLoadingView(convertView);
				break;
			case 1:
				convertView = getHotImageView(position, convertView);
				break;
			case 6:
				convertView = getSingleAdView(myCommunityItemInfo, convertView);
				break;
			}
		}
		catch(Exception | OutOfMemoryError e)
		{}
		
		return convertView;
	}
	
	/**
	 * Inflates a new view on every call and ignores the recycled one, so an ad ImageView is never
	 * rebound to another item. On a 1080 px screen the image is 162 px high, with 17 px side
	 * margins, a 37 px top margin and 7 px vertical padding.
	 */
	private View getSingleAdView(MyCommunityItemInfo myCommunityItemInfo,View convertView)
	{
		convertView = inflator.inflate(R.layout.single_ad_item, null);
		
		 int mImageVwH = (int) (screenWidth*0.15f);
		 int marginW = (int) (screenWidth * 0.033f) / 2;
		 int marginTop = (int) (screenWidth * 0.035f);
		 int marginBottom = (int) (screenWidth * 0.00f);
		 int padding = (int) (screenWidth * 0.007f);
		 ImageView imgv = (ImageView) convertView.findViewById(R.id.single_ad_imgvw);
		 ViewGroup.MarginLayoutParams paramsTimeStampTxt = (ViewGroup.MarginLayoutParams)imgv.getLayoutParams();
		 paramsTimeStampTxt.height = mImageVwH;
		 paramsTimeStampTxt.setMargins(marginW, marginTop, marginW, marginBottom);
		 imgv.setLayoutParams(paramsTimeStampTxt);
		 imgv.setPadding(0, padding, 0, padding);
		 
		 // Cleared first so the view stays empty until a bitmap arrives. AdListener treats an
		 // empty view as "not loaded" and retries the load instead of opening the ad page.
		 imgv.setImageDrawable(null);
		 // The film memory cache, keyed by the ad image name, gives an instant image on rebind.
		 // singleImgRunable fills that entry after its first load.
		 Bitmap temp =  mCommunityActivity.getMyFilmImageCache().getImageFromCache(myCommunityItemInfo.getAdImgName());
		 if(temp != null)
		 {
			 imgv.setImageBitmap(temp);
		 }
		 else
		 {
			 MyAdImgHandler mMyAdImgHandler = new MyAdImgHandler(imgv);
			 new Thread(new MySingleAdImgRunnable(mMyAdImgHandler, myCommunityItemInfo,ImagesNearAdapter.this)).start();
		 }
		 imgv.setOnClickListener(new AdListener(imgv, myCommunityItemInfo));
		 
		return convertView;
	}
	
	/**
	 * Handles a tap on an ad. With no image shown it restarts the load. With an image it opens the
	 * ad URL in a web view dialog and slides the layouts out; the dialog's dismiss listener slides
	 * them back.
	 */
	private class AdListener implements View.OnClickListener
	{
		private MyCommunityItemInfo info;
		private ImageView imageView;
		
		AdListener(ImageView imgv, MyCommunityItemInfo info)
		{
			this.imageView = imgv;
			this.info = info;
		}
		
		@Override
		public void onClick(View v)
		{
			if(imageView.getDrawable() == null)
			{
				MyAdImgHandler mMyAdImgHandler = new MyAdImgHandler(imageView);
				new Thread(new MySingleAdImgRunnable(mMyAdImgHandler, info, ImagesNearAdapter.this)).start();
			}
			else
			{
				try
				{
					MyWebViewDialog mMyWebViewDialog = new MyWebViewDialog(mCommunityActivity);
					mMyWebViewDialog.setDismissListener(new SubViewDismissListener(true));
					mMyWebViewDialog.showDialog(info.getAdUrl());
		
					if(mainLyt != null && titleLyt != null)
					{
						Animation myAnimloadAnimation = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
						// Both slide-out animations get the same 88 ms start offset, so the main
						// and title layouts move together.
						myAnimloadAnimation.setStartOffset(88);
						mainLyt.startAnimation(myAnimloadAnimation);
						
						Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
						mAnimTitleLeftOut.setStartOffset(88);
						titleLyt.startAnimation(mAnimTitleLeftOut);
					}
				}catch (Exception e)
				{
				}
			}
		}
	}
	
	public void setIfEmphasizeCard(boolean ifEmphasizeCard)
	{
		this.ifEmphasizeCard = ifEmphasizeCard;
	}
	
	public void setSearchResult(boolean searchResult)
	{
		this.searchResult = searchResult;
	}
	
	public void setMainLyt(RelativeLayout l)
	{
		mainLyt = l;
	}
	
	public void setTitleLyt(RelativeLayout l)
	{
		titleLyt = l;
	}
	
	/**
	 * Builds or rebinds one post card. A new holder is inflated only when convertView carries
	 * none, and then all fixed sizes are applied once as fractions of screen width. Every call
	 * then rebinds text sizes, visibility, text and listeners, because a recycled card still
	 * carries the previous item's state. Images reload only when the view tags differ from the
	 * item's film or icon name. Any exception shows its message as a toast, and the method returns
	 * the current convertView.
	 */
	private View getHotImageView(int position, View convertView)
	{
    	try
    	{
			 MyCommunityItemInfo myCommunityItemInfo = mData.get(position);
			 // Square card image edge, 27% of screen width: 291 px on a 1080 px screen (291.6
			 // truncated). It is also the target size given to MyFilmRunnable and to the click
			 // listener.
			 int hotImgVwL = (int) (screenWidth * 0.27f);
			 int marginT = (int)(screenWidth * 0.06f);
			 int marginB = (int)(screenWidth * 0.085f);
			 int hotImgPadding = (int) (screenWidth * 0.025f);
	        ViewHolderCmntyItem mVwHolder;
	            // The holder is reused only if the tag is a ViewHolderCmntyItem. Views from the
	            // loading or ad layouts carry no such tag, so they fall through to a fresh inflate
	            // and are never bound as cards.
	            if (convertView != null && convertView.getTag() != null&& (convertView.getTag() instanceof ViewHolderCmntyItem))
	            {
	            	mVwHolder = (ViewHolderCmntyItem) convertView.getTag();
	            }
	            else
	            {
	            	mVwHolder = new ViewHolderCmntyItem();
	    	        
	                convertView = inflator.inflate(R.layout.community_item, null);
	                
	                int hotImgMarginW = (int) (screenWidth * 0.03f);
	                mVwHolder.mItemMainLyt = (LinearLayout) convertView.findViewById(R.id.commty_item_lyt);
	                
	                mVwHolder.contentLyt = (LinearLayout) convertView.findViewById(R.id.commty_item_content_lyt);
	                ViewGroup.MarginLayoutParams paramsContentLyt = (ViewGroup.MarginLayoutParams)mVwHolder.contentLyt.getLayoutParams();
	                paramsContentLyt.setMargins(hotImgMarginW, (int)(screenWidth * 0.00f), hotImgMarginW, (int)(screenWidth * 0.00f));
	                mVwHolder.contentLyt.setLayoutParams(paramsContentLyt);
	                
	                ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	                mVwHolder.mImgvwFilm = ((ImageView)mVwHolder.contentLyt.findViewById(R.id.commty_item_imgvw));
	                mVwHolder.mImgvwFilm.setPadding(0, 0, 0, 0);
	                // Fixes the card image to a hotImgVwL square with a 6% top and 8.5% bottom
	                // margin: 64 and 91 px on a 1080 px screen.
	                ViewGroup.MarginLayoutParams paramsImgvw = (ViewGroup.MarginLayoutParams)mVwHolder.mImgvwFilm.getLayoutParams();
	                paramsImgvw.width = hotImgVwL;
	                paramsImgvw.height = hotImgVwL;
	                paramsImgvw.setMargins(0, marginT, 0, marginB);
	                mVwHolder.mImgvwFilm.setLayoutParams(paramsImgvw);
	                
	                /////////////////////////////////////////////////////////////////
	                int vieoflagP = (int) (screenWidth * 0.01f);
	                // The play flag is 4% of width square (43 px at 1080). Its left padding is
	                // slightly larger than the other three sides.
	                int videoFlagW = (int) (screenWidth * 0.04f);
	                mVwHolder.videoFlag = (ImageView) mVwHolder.contentLyt.findViewById(R.id.commty_item_video_flag);
	                ViewGroup.MarginLayoutParams paramsVideoFlag = (ViewGroup.MarginLayoutParams)mVwHolder.videoFlag.getLayoutParams();
	                paramsVideoFlag.width = videoFlagW;
	                paramsVideoFlag.height = videoFlagW;
	                paramsVideoFlag.setMargins(0, (int) (screenWidth * 0.025f), (int) (screenWidth * 0.022f), (int) (screenWidth * 0.018f));
	                mVwHolder.videoFlag.setLayoutParams(paramsVideoFlag);
	                mVwHolder.videoFlag.setPadding((int) (screenWidth * 0.012f), vieoflagP, vieoflagP, vieoflagP);
	                
	                /////////////////////////////////////////////////////////////////
	                int mItemLytMarginW = (int) (screenWidth * 0.025f);
	                RelativeLayout rl = (RelativeLayout) mVwHolder.mItemMainLyt.findViewById(R.id.commty_item_lyt_user_info_container);
	                ViewGroup.MarginLayoutParams paramsContainer = (ViewGroup.MarginLayoutParams)rl.getLayoutParams();
	                // The negative bottom margin of 10% of width (-108 px at 1080) pulls the
	                // content that follows up under the user info block.
	                paramsContainer.setMargins(mItemLytMarginW, (int) (screenWidth * 0.03f),mItemLytMarginW , -(int) (screenWidth * 0.10f));
	                rl.setLayoutParams(paramsContainer);
	                
	                RelativeLayout rl2 = (RelativeLayout)rl.findViewById(R.id.commty_item_lyt_user_info);
	                ViewGroup.MarginLayoutParams paramsRl2 = (ViewGroup.MarginLayoutParams)rl2.getLayoutParams();
	                paramsRl2.setMargins(0, (int) (screenWidth * 0.02f),0 , (int) (screenWidth * 0.115f));
	                rl2.setLayoutParams(paramsRl2);
	                
	                /////////////////////////////////////////////////////////////////
	                mVwHolder.usrExtraInfoLyt = (LinearLayout)rl2.findViewById(R.id.commty_item_usr_extra_info_lyt);
	                ViewGroup.MarginLayoutParams paramsExtaInfoLyt = (ViewGroup.MarginLayoutParams)mVwHolder.usrExtraInfoLyt.getLayoutParams();
	                paramsExtaInfoLyt.setMargins(0, (int) (screenWidth * 0.00f),0 , (int) (screenWidth * 0.02f));
	                mVwHolder.usrExtraInfoLyt.setLayoutParams(paramsExtaInfoLyt);
	                
	                mVwHolder.usrExtraInfoTxt1 = (TextView)mVwHolder.usrExtraInfoLyt.findViewById(R.id.commty_item_usr_extra_info_txt1);
	                mVwHolder.usrExtraInfoTxt2 = (TextView)mVwHolder.usrExtraInfoLyt.findViewById(R.id.commty_item_usr_extra_info_txt2);
	                mVwHolder.usrExtraInfoTxt3 = (TextView)mVwHolder.usrExtraInfoLyt.findViewById(R.id.commty_item_usr_extra_info_txt3);
	                
	                mVwHolder.usrExtraInfoTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                mVwHolder.usrExtraInfoTxt1.setPadding(0, 0, (int) (screenWidth * 0.005f), 0);
	                mVwHolder.usrExtraInfoTxt2.setPadding(0, 0, (int) (screenWidth * 0.02f), 0);
	                
	                mVwHolder.onlineFlag = mVwHolder.usrExtraInfoLyt.findViewById(R.id.commty_item_usr_extra_info_vw);
	                int onlineFlagW = (int) (screenWidth * 0.012f);
	                ViewGroup.MarginLayoutParams onlineFlagLC = (ViewGroup.MarginLayoutParams)mVwHolder.onlineFlag.getLayoutParams();
	                onlineFlagLC.width = onlineFlagW;
	                onlineFlagLC.height = onlineFlagW;
	                onlineFlagLC.setMargins((int) (screenWidth * 0.005f),0, (int) (screenWidth * 0.013f), 0);
	                mVwHolder.onlineFlag.setLayoutParams(onlineFlagLC);
	                
	                /////////////////////////////////////////////////////////////////
	                mVwHolder.chatBtn = (ImageView)rl2.findViewById(R.id.commty_item_user_chat_btn);
	                // Chat button box is 9% by 12% of width: 97 by 129 px at 1080. In the padding
	                // call below, the "Virti" value pads left and right and the "Horiz" value pads
	                // top and bottom: 19 and 35 px.
	                int mVwHolderChatBtnH = (int) (screenWidth * 0.120f);
	                int mVwHolderChatBtnW = (int) (screenWidth * 0.090f);
	                int mVwHolderChatBtnPaddingHoriz = (int) (screenWidth * 0.033f);
	                int mVwHolderChatBtnPaddingVirti = (int) (screenWidth * 0.018f);
	                ViewGroup.MarginLayoutParams paramsChatBtn = (ViewGroup.MarginLayoutParams)mVwHolder.chatBtn.getLayoutParams();
	                paramsChatBtn.width = mVwHolderChatBtnW;
	                paramsChatBtn.height = mVwHolderChatBtnH;
	                paramsChatBtn.setMargins(0, 0, (int) (screenWidth * 0.025f), 0);
	                mVwHolder.chatBtn.setLayoutParams(paramsChatBtn);
	                mVwHolder.chatBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat, mCommunityActivity));
	                mVwHolder.chatBtn.setPadding(mVwHolderChatBtnPaddingVirti, mVwHolderChatBtnPaddingHoriz, mVwHolderChatBtnPaddingVirti, mVwHolderChatBtnPaddingHoriz);
	                mVwHolder.chatBtn.setAlpha(0.7f);
	                
	                /////////////////////////////////////////////////////////////////
	                mVwHolder.careBtn = (TextView)rl2.findViewById(R.id.commty_item_user_care_btn);
	                ViewGroup.MarginLayoutParams paramsCareBtn = (ViewGroup.MarginLayoutParams)mVwHolder.careBtn.getLayoutParams();
	                // The follow button's right margin is 14% of width: 151 px at 1080.
	                paramsCareBtn.setMargins(0, 0, (int) (screenWidth * 0.14f), 0);
	                mVwHolder.careBtn.setLayoutParams(paramsCareBtn);
	                int careBtnPadding1 = (int) (screenWidth * 0.013f);
	                int careBtnPadding2 = (int) (screenWidth * 0.020f);
	                mVwHolder.careBtn.setPadding(careBtnPadding2, careBtnPadding1, careBtnPadding2, careBtnPadding1);
	                mVwHolder.careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                
	                /////////////////////////////////////////////////////////////////////////
	                mVwHolder.mutiImgFlag = (LinearLayout) convertView.findViewById(R.id.commty_item_muti_img_flag);
	                // The dot row for multi-image posts is 0.6% of width high. Its negative bottom
	                // margin lets it overlap the space below; setMutiImgFlag later fills it with
	                // dots.
	                ViewGroup.MarginLayoutParams paramsMutiImgFlag =  (ViewGroup.MarginLayoutParams)mVwHolder.mutiImgFlag.getLayoutParams();
	                paramsMutiImgFlag.height = (int) (screenWidth * 0.006f);
	                paramsMutiImgFlag.bottomMargin =-(int)(screenWidth * 0.028f);
	                mVwHolder.mutiImgFlag.setLayoutParams(paramsMutiImgFlag);
	                //////////////////////////////////////////////////////////////////////////
	                int usrIconMarginR = (int) (screenWidth * 0.022f);
	                // The user icon is fixed to the iconL square with a 6% left margin, so rounded
	                // icons fill it exactly.
	                mVwHolder.mImgvwUserIcon = (ImageView)rl2.findViewById(R.id.commty_item_user_icon);
	                ViewGroup.MarginLayoutParams paramsUsrIcon = (ViewGroup.MarginLayoutParams)mVwHolder.mImgvwUserIcon.getLayoutParams();
	                paramsUsrIcon.width = iconL;
	                paramsUsrIcon.height = iconL;
	                paramsUsrIcon.setMargins((int) (screenWidth * 0.060f), 0,usrIconMarginR ,0);
	                mVwHolder.mImgvwUserIcon.setLayoutParams(paramsUsrIcon);
	                mVwHolder.mImgvwUserIcon.setPadding(0, 0, 0, 0);
	                
	                /////////////////////////////////////////////////////////////////
	                mVwHolder.verifyImg = (ImageView)rl2.findViewById(R.id.commty_item_user_verified);
	                // Verified badge is 4% of width square (43 px at 1080), inset 8.4% of width
	                // from the left.
	                int verifyImgP = (int)(screenWidth * 0.002f);
	                ViewGroup.MarginLayoutParams paramsVerifyImg = (ViewGroup.MarginLayoutParams) mVwHolder.verifyImg.getLayoutParams();
	                paramsVerifyImg.width = (int) (screenWidth * 0.040f);
	                paramsVerifyImg.height = (int) (screenWidth * 0.040f);
	                paramsVerifyImg.setMargins((int) (screenWidth * 0.084f),0 , 0, 0);
	                mVwHolder.verifyImg.setLayoutParams(paramsVerifyImg);
	                mVwHolder.verifyImg.setPadding(verifyImgP,verifyImgP, verifyImgP, verifyImgP);
	                
	                /////////////////////////////////////////////////////////////////////txtView
	                float h = screenWidth * 0.032f;
	                float m = screenWidth * 0.025f;
	                float l = screenWidth * 0.024f;
	                
	                int userNamePR = (int)(screenWidth * 0.005f);
	                int userNamePH = (int)(screenWidth * 0.018f);
	                
	                mVwHolder.mTxtUserName = (TextView) rl2.findViewById(R.id.commty_item_user_name_txt);
	                mVwHolder.mTxtUserName.setPadding(0, userNamePH, userNamePR, userNamePH);
	                mVwHolder.mTxtUserName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                mVwHolder.mTxtUserName.setAlpha(1.0f);
	                
	                int sexImgVwP = (int)(screenWidth * 0.010f);
	                int sexFlagMW = (int)(screenWidth * 0.002f);
	                int sexFlagL = (int)(screenWidth * 0.050f);
	                mVwHolder.sexFlag = (ImageView) rl2.findViewById(R.id.commty_item_user_sex_img);
	                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mVwHolder.sexFlag.getLayoutParams();
	                params.width = sexFlagL;
	                params.height = sexFlagL;
	                params.setMargins(sexFlagMW, 0,sexFlagMW,0);
	                mVwHolder.sexFlag.setLayoutParams(params);
	                mVwHolder.sexFlag.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);
	                mVwHolder.sexFlag.setAlpha(0.8f);
	                
	                mVwHolder.usrTag = (ImageView)rl2.findViewById(R.id.commty_item_user_tag_img);
	                ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) mVwHolder.usrTag.getLayoutParams();
	                params2.width = sexFlagL;
	                params2.height = sexFlagL;
	                params2.setMargins(0, 0,0,0);
	                mVwHolder.usrTag.setLayoutParams(params2);
	                mVwHolder.usrTag.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);
	                mVwHolder.usrTag.setAlpha(0.7f);
	                

	                int sameCityPW = (int)(screenWidth * 0.007f);
	                
	                mVwHolder.mTxtDistance = (TextView) rl2.findViewById(R.id.commty_item_distance);
	                mVwHolder.mTxtDistance.setTextSize(TypedValue.COMPLEX_UNIT_PX, m);
	                // Horizontal padding is 0.7% of width plus 6 px, and vertical padding is a
	                // fixed 6 px.
	                mVwHolder.mTxtDistance.setPadding(sameCityPW+6, 6, sameCityPW+6, 6);
	                
	                
	                int mTxtSubtitleMarginLeft = (int) (screenWidth * 0.020f);
	                mVwHolder.mTxtTimeStamp = (TextView) convertView.findViewById(R.id.commty_item_upload_ts_txt);
	                mVwHolder.mTxtTimeStamp.setPadding(mTxtSubtitleMarginLeft, (int)(screenWidth * 0.045f), 0, (int)(screenWidth * 0.000f));
	                
	                mVwHolder.mTxtSubtitleC1 = (TextView) convertView.findViewById(R.id.commty_item_txt_sbtt1);
	                mVwHolder.mTxtSubtitleC1.setLineSpacing(screenWidth * 0.016f, 1.0f);
	                mVwHolder.mTxtSubtitleC1.setTextColor(Color.BLACK);
	                mVwHolder.mTxtSubtitleC1.setPadding(mTxtSubtitleMarginLeft, (int)(screenWidth * 0.022f), (int)(screenWidth * 0.040f), (int)(screenWidth * 0.025f));
	                // Long post text is cut with an ellipsis at the end; the line limit is set per
	                // bind further down.
	                mVwHolder.mTxtSubtitleC1.setEllipsize(TruncateAt.END);
	                
	                int locationLytTop = (int)(screenWidth * 0.088f);
	                int marginBetweenIconAndTxt = (int)(screenWidth * 0.010f);
	                int locationLytR = (int)(screenWidth * 0.040f);
	                mVwHolder.locationLyt = (LinearLayout) convertView.findViewById(R.id.commty_hot_item_location_lyt);
	                ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) mVwHolder.locationLyt.getLayoutParams();
	                // The location row's margins are set once here. Its visibility and content are
	                // decided on each bind from the item's address.
	                params3.setMargins((int)(screenWidth * 0.009f), (int)(screenWidth * 0.000f), (int)(screenWidth * 0.035f), (int)(screenWidth * 0.010f));
	                mVwHolder.locationLyt.setLayoutParams(params3);
	                mVwHolder.locationLyt.setBackgroundColor(Color.TRANSPARENT);
	                
	                int locationBtnMarginV = (int)(screenWidth * 0.010f);
	                int locationBtnW = (int)(screenWidth * 0.045f);
	                int locationBtnPadding = (int)(screenWidth * 0.000f);
	                mVwHolder.locationBtn = (ImageView) mVwHolder.locationLyt.findViewById(R.id.commty_hot_item_location_img);
	                ViewGroup.MarginLayoutParams params4 = (ViewGroup.MarginLayoutParams) mVwHolder.locationBtn.getLayoutParams();
	                params4.height = locationBtnW;
	                params4.width = locationBtnW;
	                params4.setMargins((int)(screenWidth * 0.015f), locationBtnMarginV, 0, locationBtnMarginV);
	                mVwHolder.locationBtn.setLayoutParams(params4);
	                mVwHolder.locationBtn.setPadding(locationBtnPadding, locationBtnPadding, locationBtnPadding, locationBtnPadding);
	                mVwHolder.locationBtn.setAlpha(0.75f);
	                
	                int locationTxtPadding = (int)(screenWidth * 0.013f);
	                mVwHolder.locationTxt = (TextView) mVwHolder.locationLyt.findViewById(R.id.commty_hot_item_location_txt);
	                mVwHolder.locationTxt.setPadding((int)(screenWidth * 0.015f), locationTxtPadding, (int)(screenWidth * 0.035),locationTxtPadding);
	                
	                ///////////////////////////////////////////////////////////////
	                LinearLayout llContent = (LinearLayout) mVwHolder.contentLyt.findViewById(R.id.commty_hot_item_extra_info_lyt);
	                // Row of comment, like, reward and share controls, 1% of width in from the
	                // left.
	                int commty_item_extra_info_lyt_H = (int)(screenWidth * 0.045f);
	                int commty_item_extra_info_lyt_MarginLeft = (int)(screenWidth * 0.010f);
	                int commty_item_extra_info_lyt_MarginTop = (int)(screenWidth * 0.016f);
	                ViewGroup.MarginLayoutParams paramsContent = (ViewGroup.MarginLayoutParams)llContent.getLayoutParams();
	                paramsContent.setMargins(commty_item_extra_info_lyt_MarginLeft, commty_item_extra_info_lyt_MarginTop, (int)(screenWidth * 0.025f),(int)(screenWidth * 0.05f));
	                llContent.setLayoutParams(paramsContent);
	                
	                float discussTxtSize = screenWidth * 0.0265f;
	                int discussIconW = (int) (screenWidth * 0.09f);
	                int discussIconH = (int) (screenWidth * 0.09f);
	                mVwHolder.discussCountTxt = (TextView)llContent.findViewById(R.id.commty_hot_item_discuss_info_txt);
	                mVwHolder.discussIcon = (ImageView)llContent.findViewById(R.id.commty_hot_item_discuss_info_imgvw);
	                // Vertical paddings that shrink the 9%-of-width icon boxes: 25 px for the
	                // comment icon and 24 px for the like icon at 1080.
	                int mhis = (int) (screenWidth * 0.024f);
	                int mh = (int) (screenWidth * 0.023f);
	                int mTopTxt = (int) (screenWidth * 0.006f);
	                float alpha = 0.5f;
	                mVwHolder.discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, discussTxtSize);
	                mVwHolder.discussCountTxt.setPadding((int) (screenWidth * 0.05f), mTopTxt, 0, 0);
	                
	                
	                ViewGroup.MarginLayoutParams paramsDiscuss = (ViewGroup.MarginLayoutParams)mVwHolder.discussIcon.getLayoutParams();
	                paramsDiscuss.width = discussIconW;
	                paramsDiscuss.height = discussIconH;
	                mVwHolder.discussIcon.setLayoutParams(paramsDiscuss);
	                mVwHolder.discussIcon.setAlpha(alpha);
	                mVwHolder.discussIcon.setPadding(0, mhis, 0, mhis);
	                mVwHolder.discussIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_discuss_gray, mCommunityActivity));
	                
	                mVwHolder.likeListTxt = (TextView)llContent.findViewById(R.id.commty_hot_item_like_count_txt);
	                mVwHolder.likeListIcon = (ImageView)llContent.findViewById(R.id.commty_hot_item_like_list_imgvw);
	                mVwHolder.likeListFlag = (ImageView)llContent.findViewById(R.id.commty_hot_item_like_list_flag);
	                
	                int allBoundLeft = (int) (screenWidth * 0.020f);
	                mVwHolder.likeListTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, discussTxtSize);
	                mVwHolder.likeListTxt.setPadding(allBoundLeft, mTopTxt, 0, 0);
	                
	                int offset = (int) (screenWidth * 0.003f);
	                
	                ViewGroup.MarginLayoutParams paramslikeListIcon = (ViewGroup.MarginLayoutParams)mVwHolder.likeListIcon.getLayoutParams();
	                paramslikeListIcon.width = discussIconW;
	                paramslikeListIcon.height = discussIconH;
	                mVwHolder.likeListIcon.setLayoutParams(paramslikeListIcon);
	                mVwHolder.likeListIcon.setAlpha(alpha);
	                // Shifts the like icon up by offset: top padding mh-offset and bottom
	                // mh+offset, 21 and 27 px on a 1080 px screen.
	                mVwHolder.likeListIcon.setPadding(0, mh-offset, 0, mh+offset);
	                mVwHolder.likeListIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_like_gray_list, mCommunityActivity));
	                
	                mVwHolder.likeListFlag.setAlpha(alpha);
	                ViewGroup.MarginLayoutParams paramsFlag = (ViewGroup.MarginLayoutParams)mVwHolder.likeListFlag.getLayoutParams();
	                paramsFlag.width = (int)(screenWidth * 0.02f);
	                paramsFlag.height = (int)(screenWidth * 0.04f);
	                paramsFlag.leftMargin = -(int)(screenWidth * 0.02f);
	                mVwHolder.likeListFlag.setLayoutParams(paramsFlag);
	                
	                mVwHolder.rewardTxt = (TextView)llContent.findViewById(R.id.commty_hot_item_reward_txt);
	                mVwHolder.rewardIcon = (ImageView)llContent.findViewById(R.id.commty_hot_item_reward_imgvw);
	                
	            	int shareImgIcon1 = (int) (screenWidth * 0.017f);
	            	int shareImgIcon2 = (int) (screenWidth * 0.014f);
	            	
	            	mVwHolder.shareImageIcon = (ImageView)llContent.findViewById(R.id.commty_hot_item_share_imgvw);
	            	
	            	ViewGroup.MarginLayoutParams paramsShareImg = (ViewGroup.MarginLayoutParams)mVwHolder.shareImageIcon.getLayoutParams();
	            	paramsShareImg.width = discussIconW;
	            	paramsShareImg.height = discussIconH;
	            	// Left margin depends on whether the reward entrance is enabled: 6 px when it
	            	// is and 27 px when it is not, on a 1080 px screen.
	            	paramsShareImg.leftMargin = MyApplication.REWARD_IMG_ENTRANCE?(int)(screenWidth*0.006f):(int)(screenWidth*0.025f); 
	            	paramsShareImg.rightMargin=(int)(screenWidth * 0.03f);
	            	paramsShareImg.topMargin = shareImgIcon2; 
	            	paramsShareImg.bottomMargin = shareImgIcon2; 
	            	mVwHolder.shareImageIcon.setLayoutParams(paramsShareImg);
	            	mVwHolder.shareImageIcon.setAlpha(alpha);
	            	mVwHolder.shareImageIcon.setPadding(0, shareImgIcon1, 0, shareImgIcon1);
	            	mVwHolder.shareImageIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_card, mCommunityActivity));
	            	
	            	// The reward count and icon are set up here only when the entrance flag is on
	            	// at build time. The block in the rebind code further down covers a flag that
	            	// turns on after the holder exists.
	            	if(MyApplication.REWARD_IMG_ENTRANCE)
	            	{
	                    int reward_icon_offset = (int) (screenWidth * 0.023f);
	                    int reward_icon_offset2 = (int) (screenWidth * 0.025f);
	                    int rewardTxtMarginLeft = (int) (screenWidth * 0.032f);
	                    mVwHolder.rewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, discussTxtSize);
	                    mVwHolder.rewardTxt.setText("0");
	                    mVwHolder.rewardTxt.setPadding(rewardTxtMarginLeft, 0, 0, 0);
	                    
	                    ViewGroup.MarginLayoutParams paramsReward = (ViewGroup.MarginLayoutParams)mVwHolder.rewardIcon.getLayoutParams();
	                    paramsReward.width = discussIconW;
	                    paramsReward.height = discussIconH;
	                    paramsReward.leftMargin = (int) (-screenWidth * 0.002f);
	                    mVwHolder.rewardIcon.setLayoutParams(paramsReward);
	                    mVwHolder.rewardIcon.setAlpha(0.55f);
	                    mVwHolder.rewardIcon.setPadding(0, reward_icon_offset, 0, reward_icon_offset2);
	                    mVwHolder.rewardIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_reward, mCommunityActivity));
	                    
	                    mVwHolder.rewardTxt.setVisibility(View.VISIBLE);
	                    mVwHolder.rewardIcon.setVisibility(View.VISIBLE);
	            	}
	                
	                mVwHolder.discussCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                mVwHolder.likeListTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                mVwHolder.rewardTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                
	                // Empty tags mark both image views as not yet bound to any name, so the first
	                // bind with a real name sees a mismatch and starts loading.
	                mVwHolder.mImgvwUserIcon.setTag("");
	                mVwHolder.mImgvwFilm.setTag("");
	                
	                
	                mVwHolder.hotDiscussLyt = (RelativeLayout) convertView.findViewById(R.id.commty_hot_item_hot_discuss_lyt);
	                ViewGroup.MarginLayoutParams CommtyItemHotDiscussLytParams = (ViewGroup.MarginLayoutParams)mVwHolder.hotDiscussLyt.getLayoutParams();
	                CommtyItemHotDiscussLytParams.setMargins((int)(screenWidth * 0.036f), (int)(screenWidth * 0.008f), (int)(screenWidth * 0.080f),(int)(screenWidth * 0.045f));
	                mVwHolder.hotDiscussLyt.setLayoutParams(CommtyItemHotDiscussLytParams);
	                
	                LinearLayout ll2 = (LinearLayout) mVwHolder.hotDiscussLyt.findViewById(R.id.commty_hot_item_hot_discuss_usr_lyt);
	                ViewGroup.MarginLayoutParams CommtyItemHotDiscussUsrLytParams = (ViewGroup.MarginLayoutParams)ll2.getLayoutParams();
	                CommtyItemHotDiscussUsrLytParams.setMargins((int)(screenWidth * 0.045f), (int)(screenWidth * 0.038f), (int)(screenWidth * 0.050f),(int)(screenWidth * 0.000f));
	                ll2.setLayoutParams(CommtyItemHotDiscussUsrLytParams);
	                int img_W_h = (int)(screenWidth * 0.045f);
	                ImageView imgv = (ImageView) ll2.findViewById(R.id.commty_hot_item_hot_discuss_usr_flag);
	                ViewGroup.MarginLayoutParams CommtyItemHotDiscussUsrImgVLytParams = (ViewGroup.MarginLayoutParams)imgv.getLayoutParams();
	                CommtyItemHotDiscussUsrImgVLytParams.width = img_W_h;
	                CommtyItemHotDiscussUsrImgVLytParams.height = img_W_h;
	                CommtyItemHotDiscussUsrImgVLytParams.setMargins(0, 0,(int)(screenWidth * 0.015f),(int)(screenWidth * 0.000f));
	                imgv.setLayoutParams(CommtyItemHotDiscussUsrImgVLytParams);
	                imgv.setAlpha(0.8f);
	                
	                mVwHolder.hotDiscussUsrTxt = (TextView)ll2.findViewById(R.id.commty_hot_item_hot_discuss_usr_txt);
	                mVwHolder.hotDiscussUsrTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	                mVwHolder.hotDiscussUsrTxt.setAlpha(0.8f);
	                
	                mVwHolder.hotDiscussTxt = (TextView) (mVwHolder.hotDiscussLyt.findViewById(R.id.commty_hot_item_hot_discuss_txt));
	                mVwHolder.hotDiscussTxt.setPadding((int)(screenWidth * 0.045f), (int)(screenWidth * 0.020f), (int)(screenWidth * 0.045f),(int)(screenWidth * 0.060f));
	                mVwHolder.hotDiscussTxt.setLineSpacing(screenWidth * 0.015f, 1.0f);
	                mVwHolder.hotDiscussTxt.setMaxLines(2);
	                mVwHolder.hotDiscussTxt.setEllipsize(TruncateAt.END);
	                
	                imgv = (ImageView) mVwHolder.hotDiscussLyt.findViewById(R.id.commty_hot_item_hot_discuss_flag_img);
	                int discussFlagImgVLytWH = (int)(screenWidth * 0.055f);
	                int discussFlagP = (int)(screenWidth * 0.015f);
	                CommtyItemHotDiscussUsrImgVLytParams = (ViewGroup.MarginLayoutParams)imgv.getLayoutParams();
	                CommtyItemHotDiscussUsrImgVLytParams.width = discussFlagImgVLytWH;
	                CommtyItemHotDiscussUsrImgVLytParams.height = discussFlagImgVLytWH;
	                CommtyItemHotDiscussUsrImgVLytParams.setMargins(0, -(int)(screenWidth * 0.016f), -(int)(screenWidth * 0.030f), 0);
	                imgv.setLayoutParams(CommtyItemHotDiscussUsrImgVLytParams);
	                imgv.setPadding(discussFlagP, discussFlagP, discussFlagP, discussFlagP);
	                
	                mVwHolder.endLayout = convertView.findViewById(R.id.commty_hot_item_end);
	                ViewGroup.MarginLayoutParams CommtyItemEndLytParams = (ViewGroup.MarginLayoutParams)mVwHolder.endLayout.getLayoutParams();
	                // The end spacer is sized once, at build time: half the screen width plus
	                // endLytExtraH, e.g. 540 + 0 px on a 1080 px screen.
	                CommtyItemEndLytParams.height = (int)(screenWidth * 0.500f) + endLytExtraH;
	                mVwHolder.endLayout.setLayoutParams(CommtyItemEndLytParams);
	                
	                // Storing the holder as the tag is what lets the instanceof check above
	                // recognise this view as a card on reuse.
	                convertView.setTag(mVwHolder);
	            }
	            
	            // Runs on every bind, not only at build, because a recycled holder that last
	            // showed row 0 would otherwise keep its larger top margin.
	            if(searchResult)
	            {
	                ViewGroup.MarginLayoutParams CommtyItemTotalLytParams = (ViewGroup.MarginLayoutParams)mVwHolder.mItemMainLyt.getLayoutParams();
	                if(position == 0)
	                {
		                CommtyItemTotalLytParams.topMargin = (int) (screenWidth * 0.060f);
	                }
	                else
	                {
	                	CommtyItemTotalLytParams.topMargin = (int) (screenWidth * 0.0f);
	                }
	                
	                mVwHolder.mItemMainLyt.setLayoutParams(CommtyItemTotalLytParams);
	            }
	            
	            // The subtitle size follows the app text-size setting: 1, 2 and 3 pick the
	            // precomputed sizes, and any other value, such as 0 or 4, falls to the largest.
	            // The starting 14.0f is overwritten on every path.
	            float SubTitleTxtSize = 14.0f;
	            if(MyApplication.appTxtSize == 1)
	            {
	            	SubTitleTxtSize = fixedTxtSize1;
	            }
	            else if(MyApplication.appTxtSize == 2)
	            {
	            	SubTitleTxtSize = fixedTxtSize2;
	            }
	            else if(MyApplication.appTxtSize == 3)
	            {
	            	SubTitleTxtSize = fixedTxtSize3;
	            }
	            else
	            {
	            	SubTitleTxtSize = fixedTxtSize4;
	            }
	            mVwHolder.mTxtSubtitleC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTitleTxtSize);
	            
	            // The location text uses its own scale of 3.0%, 3.15%, 3.3% or 3.5% of width: 32.4
	            // to 37.8 px on a 1080 px screen.
	            SubTitleTxtSize = 14.0f;
	            if(MyApplication.appTxtSize == 1)
	            {
	            	SubTitleTxtSize = screenWidth * 0.030f;
	            }
	            else if(MyApplication.appTxtSize == 2)
	            {
	            	SubTitleTxtSize = screenWidth * 0.0315f;
	            }
	            else if(MyApplication.appTxtSize == 3)
	            {
	            	SubTitleTxtSize = screenWidth * 0.033f;
	            }
	            else
	            {
	            	SubTitleTxtSize = screenWidth * 0.0350f;
	            }
	            mVwHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, SubTitleTxtSize);
	            
	            // One size is shared by the timestamp, the three extra-info texts and the follow
	            // button, so they scale together with the setting.
	            float timeStampSize = 14.0f;
	            if(MyApplication.appTxtSize == 1)
	            {
		            timeStampSize = screenWidth * 0.028f;
	            }
	            else if(MyApplication.appTxtSize == 2)
	            {
	            	timeStampSize = screenWidth * 0.030f;
	            }
	            else if(MyApplication.appTxtSize == 3)
	            {
	            	timeStampSize = screenWidth * 0.032f;
	            }
	            else
	            {
	            	timeStampSize = screenWidth * 0.0350f;
	            }
	            mVwHolder.mTxtTimeStamp.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeStampSize);
	            mVwHolder.usrExtraInfoTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeStampSize);
	            mVwHolder.usrExtraInfoTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeStampSize);
	            mVwHolder.usrExtraInfoTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeStampSize);
	            mVwHolder.careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeStampSize);
	            
	            ////////////////////////////////////////////////////////////////
	            String userPhone = myCommunityItemInfo.getPhone();
            	// A negative fans count hides the whole extra-info row. Zero and above show it,
            	// with the count formatted by transferToWan.
            	int fansCount = myCommunityItemInfo.getFansCount();
            	if(fansCount >= 0)
            	{
            		mVwHolder.usrExtraInfoLyt.setVisibility(View.VISIBLE);
            		mVwHolder.usrExtraInfoTxt1.setText(NumUtil.transferToWan(fansCount, false));
            		int onlineGap = (int) myCommunityItemInfo.getOnlineGap();
            		// Online status appears only for other users and only when the gap is
            		// non-negative. isOnline then picks between the bold gray text with the dot
            		// and the plain lighter text without it.
            		if(onlineGap >= 0 && !myPhone.equals(userPhone))
            		{
            			mVwHolder.usrExtraInfoTxt3.setVisibility(View.VISIBLE);
            			mVwHolder.usrExtraInfoTxt3.setText(MyDateUtil.getOnlineGap(onlineGap));
            			if(MyDateUtil.isOnline(onlineGap))
                		{
            				mVwHolder.usrExtraInfoTxt3.setTextColor(Color.argb(204, 136, 136, 136));
            				mVwHolder.onlineFlag.setVisibility(View.VISIBLE);
                			mVwHolder.usrExtraInfoTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                		}
                		else
                		{
                			mVwHolder.usrExtraInfoTxt3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                			mVwHolder.usrExtraInfoTxt3.setTextColor(Color.rgb(160, 160, 160));
                			mVwHolder.onlineFlag.setVisibility(View.GONE);
                		}
            		}
            		else 
            		{
            			mVwHolder.usrExtraInfoTxt3.setVisibility(View.GONE);
            			mVwHolder.onlineFlag.setVisibility(View.GONE);
            		}
            	}
            	else
            	{
            		mVwHolder.usrExtraInfoLyt.setVisibility(View.GONE);
            	}
            	
            	// On the user's own posts, chat and follow become INVISIBLE rather than GONE. They
            	// keep their space, so the header does not shift between own and other cards.
            	if(myPhone.equals(userPhone))
            	{
            		mVwHolder.chatBtn.setVisibility(View.INVISIBLE);
            		mVwHolder.careBtn.setVisibility(View.INVISIBLE);
            	}
            	else
            	{
            		mVwHolder.chatBtn.setVisibility(View.VISIBLE);
            		mVwHolder.chatBtn.setOnClickListener(new MyChatClickListener(myCommunityItemInfo));
            		// Local follow status wins: 0 shows the follow button and 1 hides it. Any
            		// other value defers to the server flag in the item, where 0 shows it.
            		// runFollow writes 1 locally after a successful follow, so the next bind hides
            		// the button even before server data is refreshed.
            		int haveFollowInLocal = MyImageInfoHelper.getFollowStatus(mCommunityActivity, myPhone, userPhone);
                	int haveFollowInServerData = myCommunityItemInfo.getHaveFollow();
                	if(haveFollowInLocal == 0)
                	{
                		mVwHolder.careBtn.setVisibility(View.VISIBLE);
                	}
                	else if(haveFollowInLocal == 1)
                	{
                		mVwHolder.careBtn.setVisibility(View.INVISIBLE);
                	}
                	else
                	{
                		if(haveFollowInServerData == 0)
                    	{
                    		mVwHolder.careBtn.setVisibility(View.VISIBLE);
                    	}
                    	else
                    	{
                    		mVwHolder.careBtn.setVisibility(View.INVISIBLE);
                    	}
                	}
                	mVwHolder.careBtn.setOnClickListener(new CareLisntener(myCommunityItemInfo));
            	}
            	/////////////////////////////////////////////////////////////////////////////
                float greetingTxtSize = 14.0f;
	            // The hot-comment author and the poster name share one size, 3.0% to 3.3% of width
	            // by setting.
	            if(MyApplication.appTxtSize == 1)
	            {
		            greetingTxtSize = screenWidth * 0.030f;
	            }
	            else if(MyApplication.appTxtSize == 2)
	            {
	            	greetingTxtSize = screenWidth * 0.031f;
	            }
	            else if(MyApplication.appTxtSize == 3)
	            {
	            	greetingTxtSize = screenWidth * 0.032f;
	            }
	            else
	            {
	            	greetingTxtSize = screenWidth * 0.033f;
	            }
	            
	            mVwHolder.hotDiscussUsrTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, greetingTxtSize);
            	mVwHolder.mTxtUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, greetingTxtSize);
	            
	            // Hot-comment text scales from 3.2% to 3.8% of width: 34.56 to 41.04 px on a 1080
	            // px screen.
	            float hotDiscussTxtSize = 14.0f;
	            if(MyApplication.appTxtSize == 1)
	            {
	            	hotDiscussTxtSize = screenWidth * 0.032f;
	            }
	            else if(MyApplication.appTxtSize == 2)
	            {
	            	hotDiscussTxtSize = screenWidth * 0.034f;
	            }
	            else if(MyApplication.appTxtSize == 3)
	            {
	            	hotDiscussTxtSize = screenWidth * 0.036f;
	            }
	            else
	            {
	            	hotDiscussTxtSize = screenWidth * 0.038f;
	            }
	            mVwHolder.hotDiscussTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, hotDiscussTxtSize);
	            
	            // Image type 31 marks a video post, and only video posts show the play flag.
	            // INVISIBLE keeps the flag's space on other cards.
	            if(myCommunityItemInfo.getImgType() == 31)
	            {
	            	mVwHolder.videoFlag.setVisibility(View.VISIBLE);
	            }
	            else
	            {
	            	mVwHolder.videoFlag.setVisibility(View.INVISIBLE);
	            }
	            
	            // Posts with more than one image show the dot row, with one dot per image.
	            if(myCommunityItemInfo.getImgNameList().size() > 1)
            	{
            		mVwHolder.mutiImgFlag.setVisibility(View.VISIBLE);
            		setMutiImgFlag(mVwHolder.mutiImgFlag, myCommunityItemInfo.getImgNameList().size());
            	}
            	else 
            	{
					mVwHolder.mutiImgFlag.setVisibility(View.INVISIBLE);
				}
	            
	            if(myCommunityItemInfo.getUsrTag().isEmpty())
            	{
            		ViewAnimUtil.setVisibility(mVwHolder.usrTag, View.GONE);
            	}
            	else
            	{
            		ViewAnimUtil.setVisibility(mVwHolder.usrTag,View.VISIBLE);
            	}
            	
	            /////////////////////////////////////////////////////////////////////////////////
	            if(myCommunityItemInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG)
	            {
					// The verified badge needs both the item's verify value of 1 and the app-wide
					// SHOW_VERIFY_FLAG.
					ViewAnimUtil.setVisibility(mVwHolder.verifyImg, View.VISIBLE);
	            }
	            else 
	            {
					ViewAnimUtil.setVisibility(mVwHolder.verifyImg, View.INVISIBLE);
				}
	            
	            // A holder built while the reward entrance was off has hidden reward views. This
	            // branch configures and shows them on the first bind after the flag turns on, with
	            // a 6.8% by 9.5% icon box and alpha 0.24, unlike the build-time setup. When the
	            // flag is off, visible reward views are set GONE.
	            if(MyApplication.REWARD_IMG_ENTRANCE)
	            {
	            	 if(mVwHolder.rewardTxt.getVisibility() != View.VISIBLE)
	            	 {
	            		    float discussTxtSize = screenWidth * 0.0265f;
		                    int discussIconW = (int) (screenWidth * 0.068f);
		                    int discussIconH = (int) (screenWidth * 0.095f);
		                    int reward_icon_offset = (int) (screenWidth * 0.023f);
		                    int reward_icon_offset2 = (int) (screenWidth * 0.025f);
		                    int rewardTxtMarginLeft = (int) (screenWidth * 0.032f);
		                    mVwHolder.rewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, discussTxtSize);
		                    mVwHolder.rewardTxt.setText("0");
		                    mVwHolder.rewardTxt.setPadding(rewardTxtMarginLeft, 0, 0, 0);
		                    
		                    ViewGroup.MarginLayoutParams paramsReward = (ViewGroup.MarginLayoutParams)mVwHolder.rewardIcon.getLayoutParams();
		                    paramsReward.width = discussIconW;
		                    paramsReward.height = discussIconH;
		                    paramsReward.leftMargin = (int) (-screenWidth * 0.002f);
		                    mVwHolder.rewardIcon.setLayoutParams(paramsReward);
		                    mVwHolder.rewardIcon.setAlpha(0.24f);
		                    mVwHolder.rewardIcon.setPadding(0, reward_icon_offset, 0, reward_icon_offset2);
		                    mVwHolder.rewardIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_reward, mCommunityActivity));
		                    
		                    mVwHolder.rewardTxt.setVisibility(View.VISIBLE);
		                    mVwHolder.rewardIcon.setVisibility(View.VISIBLE);
					}
	            }
	            else 
	            {
	            	if(mVwHolder.rewardTxt.getVisibility() == View.VISIBLE)
	            	{
	            		mVwHolder.rewardTxt.setVisibility(View.GONE);
		                mVwHolder.rewardIcon.setVisibility(View.GONE);
					}
				}
	            
	            /////////////////////////////////////////////////////////////////////////////////////////
	            if(myCommunityItemInfo.getAddress().isEmpty())
	            {
	            	// locationLytShowing mirrors the row's visibility, so setVisibility is called
	            	// only when it actually changes.
	            	if(mVwHolder.locationLytShowing)
	            	{
	            		mVwHolder.locationLytShowing = false;
	            		mVwHolder.locationLyt.setVisibility(View.GONE);
					}
	            	mVwHolder.mTxtSubtitleC1.setMaxLines(2);
				}
	            else
	            {
	            	mVwHolder.mTxtSubtitleC1.setMaxLines(2);
	            	int padding = 0;
	            	// POI-recommended posts that have a POI id get the recommend icon with 0.3% of
	            	// width padding; the rest get the plain location icon with zero padding.
	            	// MyLocationClickListener applies the same test to choose what a tap opens.
	            	if(myCommunityItemInfo.getIfPoiRecommend() && !myCommunityItemInfo.getPoiIdGaode().isEmpty())
	            	{
	            		mVwHolder.locationBtn.setBackgroundColor(Color.TRANSPARENT);
	            		mVwHolder.locationBtn.setImageResource(R.drawable.location_recommend);
	            		padding = (int)(screenWidth * 0.003f);
	            	}
	            	else
	            	{
		            	mVwHolder.locationBtn.setImageResource(R.drawable.item_location);
		            	mVwHolder.locationBtn.setBackgroundColor(Color.TRANSPARENT);
	
		            	mVwHolder.locationLyt.setOnClickListener(null);
	            	}
	            	mVwHolder.locationBtn.setPadding(padding, padding, padding, padding);
	            	mVwHolder.locationLyt.setOnClickListener(new MyLocationClickListener(myCommunityItemInfo));
	            	if(!mVwHolder.locationLytShowing)
	            	{
	            		mVwHolder.locationLytShowing = true;
	            		mVwHolder.locationLyt.setVisibility(View.VISIBLE);
					}
	            	mVwHolder.locationTxt.setText(StringUtil.getAddress(myCommunityItemInfo.getAddress()));
	            	
				}

	            
	            
	            String comment = myCommunityItemInfo.getComment();
	            String iconName = myCommunityItemInfo.getIconUniqName();
	            String filmImgName = myCommunityItemInfo.getFilmUniqName();
	            
	            mVwHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
	            mVwHolder.shareImageIcon.setVisibility(View.VISIBLE);
	            mVwHolder.imgType = 21;
	            mVwHolder.mTxtSubtitleC1.setText(comment );
	            final String copyTxt = comment;
	            // One long-click listener on both the post text and the timestamp offers the post
	            // text for copying.
	            TxtContentLongListener mTxtContentLongListener = new TxtContentLongListener(copyTxt);
	            mVwHolder.mTxtSubtitleC1.setOnLongClickListener(mTxtContentLongListener);
	            mVwHolder.mTxtTimeStamp.setOnLongClickListener(mTxtContentLongListener);
	            

	            int discussCount = myCommunityItemInfo.getDiscussCount();
	        	mVwHolder.discussCountTxt.setText(NumUtil.transferToWan(discussCount, false));
	        	// The listener keeps the count TextView and passes it into DiscussDialog. The same
	        	// listener serves the count, the icon and, when shown, the hot-comment block.
	        	DiscussListener myDiscussListener = new DiscussListener(mVwHolder.discussCountTxt, position);
	        	mVwHolder.discussCountTxt.setOnClickListener(myDiscussListener);
	        	mVwHolder.discussIcon.setOnClickListener(myDiscussListener);
	        	
	        	// The hot-comment block appears only when the item has hot comment content. Its
	        	// author, text and click listener are set only in that case.
	        	if(myCommunityItemInfo.getHotDiscussContent().isEmpty())
	        	{
	        		ViewAnimUtil.setVisibility(mVwHolder.hotDiscussLyt, View.GONE);
	        	}
	        	else
	        	{
	        		ViewAnimUtil.setVisibility(mVwHolder.hotDiscussLyt, View.VISIBLE);
	        		mVwHolder.hotDiscussUsrTxt.setText(myCommunityItemInfo.getHotDiscussUsrName());
	        		mVwHolder.hotDiscussTxt.setText(myCommunityItemInfo.getHotDiscussContent());
	        		mVwHolder.hotDiscussLyt.setOnClickListener(myDiscussListener);
	        	}
	        	
            	int mLikeCount = myCommunityItemInfo.getlikeCount();
            	mVwHolder.likeListTxt.setText(NumUtil.transferToWan(mLikeCount, false));
            	
            	if(MyApplication.REWARD_IMG_ENTRANCE)
            	{
            		int rewardCount = myCommunityItemInfo.getImgReward();
	            	mVwHolder.rewardTxt.setText(NumUtil.transferToWan(rewardCount, false));
	            	// RewardListener drops the film name's first character to form the image name
	            	// it sends to the reward list.
	            	RewardListener mRewardLintener = new RewardListener(filmImgName, position);
	            	mVwHolder.rewardTxt.setOnClickListener(mRewardLintener);
	            	mVwHolder.rewardIcon.setOnClickListener(mRewardLintener);
            	}
            	
            	mVwHolder.shareImageIcon.setOnClickListener(new SingleImgShareLintener(myCommunityItemInfo));
            	
            	// The last row keeps its end spacer as INVISIBLE, so it still takes space below
            	// the final card; every other row sets it GONE. The checks skip setting a
            	// visibility that is already in place.
            	if(position == mData.size() - 1)
            	{
            		if(mVwHolder.endLayout.getVisibility() != View.INVISIBLE)
            		{
            			mVwHolder.endLayout.setVisibility(View.INVISIBLE);
            		}
            	}
            	else
            	{
            		if(mVwHolder.endLayout.getVisibility() != View.GONE)
            		{
            			mVwHolder.endLayout.setVisibility(View.GONE);
            		}
            	}
            	
	            /////////////////////////////////////////////////////////////
	            if(!filmImgName.equals(mVwHolder.mImgvwFilm.getTag()) || !iconName.equals(mVwHolder.mImgvwUserIcon.getTag()))
	            {
	            	// Reached only when at least one tag differs from this item's names. Scrolling
	            	// back to a row that is already bound therefore starts no loads.
	            	try
	            	{
			            // The icon reloads on a name change, and also when the name matches but
			            // the view is empty, for instance after an earlier download failed.
			            if(!iconName.equals(mVwHolder.mImgvwUserIcon.getTag()) || mVwHolder.mImgvwUserIcon.getDrawable() == null)
		           		{
		               		// The tag is set before any loading starts. Background results compare
		               		// against it and are dropped if the row has been rebound to another
		               		// icon in the meantime.
		               		mVwHolder.mImgvwUserIcon.setTag(iconName);
		                   MyBitmapUtil.setImageViewNull(mVwHolder.mImgvwUserIcon);
		                   
		                   // Look-up order: first the local file named ".usrIcon" plus the icon
		                   // name, then the activity's icon memory cache.
		                   Bitmap imgIconFromLocal = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrIcon"+iconName);
		       				if(imgIconFromLocal != null)
		       				{
		       					if(putHotId2Local && myCommunityItemInfo.getHotImgId() > 0)
		       					{
		       						HotImgHelper.setHotImgIdIcon(mCommunityActivity, myCommunityItemInfo.getHotImgId());
		       					}
		       					// On a local-file hit, the file bitmap is rounded to iconL,
		       					// wrapped in a gray pressed-state drawable, and then recycled. The
		       					// fade runs only the first time this item's icon is shown, because
		       					// setIconAnim(false) clears the flag.
		       					mVwHolder.mImgvwUserIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromLocal, iconL), mCommunityActivity));
		       					imgIconFromLocal.recycle();
		       					if(mData.get(position).getIconAnim())
		       					{
		       						mData.get(position).setIconAnim(false);
		       						final ObjectAnimator oa = ObjectAnimator.ofInt(mVwHolder.mImgvwUserIcon.getDrawable(),"alpha", 0, 255);
		       						oa.setInterpolator(new AccelerateInterpolator(1.5f));
		       						oa.setDuration(animDuration);
		       						oa.start();
		       					}
		       				}
		       				else
		       				{
		       					Bitmap temp = mCommunityActivity.getMyIconImageCache().getImageFromCache(iconName);
								if(temp != null)
		       					{
		       						mVwHolder.mImgvwUserIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(temp, iconL), mCommunityActivity));
		       						if(mData.get(position).getIconAnim())
		       						{
		       							mData.get(position).setIconAnim(false);
		       							final ObjectAnimator oa = ObjectAnimator.ofInt(mVwHolder.mImgvwUserIcon.getDrawable(),"alpha", 0, 255);
		       							oa.setInterpolator(new AccelerateInterpolator(1.5f));
		       							oa.setDuration(animDuration);
		       							oa.start();
		       						}
		       					}
								
								// On a local-file miss a download thread starts even after a
								// memory-cache hit. Its result replaces the cached icon if the tag
								// still matches, after the wait in getIcon.
								MyCmnyLstvwItmIconHandler mMyCmnyLstvwItmIconHandler = new MyCmnyLstvwItmIconHandler(mVwHolder.mImgvwUserIcon, myCommunityItemInfo, ImagesNearAdapter.this);
								new Thread(new UsrIconRunnable(mMyCmnyLstvwItmIconHandler, myCommunityItemInfo, position, mVwHolder.mImgvwUserIcon, ImagesNearAdapter.this)).start();
		       				}
		           		}   
	            	}
	            	catch(Exception e)
	            	{}
	            	
	            	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	            	try
	            	{
				    	// The card image reload depends on the film name alone. The tag is set
				    	// first, for the same reason as for the icon.
				    	if(!filmImgName.equals(mVwHolder.mImgvwFilm.getTag()))
				    	{
				    		mVwHolder.mImgvwFilm.setTag(filmImgName);
				    	   // On Android 10 (Q) and later, the old bitmap is released through
				    	   // recycleImageView and new images go in as gray pressed-state
				    	   // drawables. Older versions just clear the view and set the bitmap
				    	   // directly. handleImg has the same split, so both places must change
				    	   // together.
				    	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				    	   {
				    		   MyBitmapUtil.recycleImageView(mVwHolder.mImgvwFilm);
				    	   }
				    	   else
				    	   {
							   MyBitmapUtil.setImageViewNull(mVwHolder.mImgvwFilm);
				    	   }
		                   
		                   // Card image order: first the local file named ".usrImg" plus the film
		                   // name, then the film memory cache, then a download. A local hit
		                   // records the hot image id when putHotId2Local is set.
		                   Bitmap imgFilmFromLocal0 = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrImg"+filmImgName);
		    			   if(imgFilmFromLocal0 != null)
		    			   {
		    				   if(putHotId2Local && myCommunityItemInfo.getHotImgId() > 0)
			       					{
			       						HotImgHelper.setHotImgIdImg(mCommunityActivity, myCommunityItemInfo.getHotImgId());
			       					}
		    				   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		    				   {
			    				   mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilmFromLocal0, 1.0f, true, screenWidth), mCommunityActivity));
		    				   }
		    				   else 
		    				   {
			    				   mVwHolder.mImgvwFilm.setImageBitmap(MyBitmapUtil.getSquareBmp(imgFilmFromLocal0, 1.0f, true, screenWidth));
							   }
				    		   // The decoded file bitmap is recycled once getSquareBmp has used
				    		   // it. The memory-cache bitmap in the branch below is not recycled.
				    		   imgFilmFromLocal0.recycle();
				    		   if(mData.get(position).getImgAnim())
			       					{
			       						mData.get(position).setImgAnim(false);
			       						final ObjectAnimator oa = ObjectAnimator.ofInt(mVwHolder.mImgvwFilm.getDrawable(),"alpha", 0, 255);
			       						oa.setInterpolator(new AccelerateInterpolator(1.5f));
			       						oa.setDuration(animDuration);
			       						oa.start();
			       					}
		    			   }
				    	   else
		    			   {
				    		   Bitmap temp = mCommunityActivity.getMyFilmImageCache().getImageFromCache(filmImgName);
		    				   if(temp != null)
		    				   {
		    					   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		    					   {
		    						   mVwHolder.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(temp, 1.0f, true, screenWidth), mCommunityActivity));
		    					   }
		    					   else
		    					   {
			    					   mVwHolder.mImgvwFilm.setImageBitmap(MyBitmapUtil.getSquareBmp(temp, 1.0f, true, screenWidth));
								   }
		    					   if(mData.get(position).getImgAnim())
			       					{
			       						mData.get(position).setImgAnim(false);
			       						final ObjectAnimator oa = ObjectAnimator.ofInt(mVwHolder.mImgvwFilm.getDrawable(),"alpha", 0, 255);
			       						oa.setInterpolator(new AccelerateInterpolator(1.5f));
			       						oa.setDuration(animDuration);
			       						oa.start();
			       					}
		    				   }
		    				   
		    				   // As for icons, a download starts on every local-file miss, whether
		    				   // or not the memory cache supplied an image.
		    				   MyCmnyLstvwItmFilmHandler mHandler = new MyCmnyLstvwItmFilmHandler(mVwHolder.mImgvwFilm, myCommunityItemInfo,ImagesNearAdapter.this);
				    		   new Thread(new MyFilmRunnable(mHandler, myCommunityItemInfo, hotImgVwL, hotImgVwL, position, mVwHolder.mImgvwFilm,ImagesNearAdapter.this)).start();
		    			   }
				    		   
				    	}
	            	}
	            	catch(Exception e)
	            	{}
	            }
	            
	           
	            // Photo cards (type 21) prefetch a larger image into the blur cache, keyed by film
	            // URL. This is skipped when that image is already cached or when a local big image
	            // named the film name plus "l" exists. runGetBlur checks all of this again after
	            // its delay.
	            if(myCommunityItemInfo.getImgType() == 21)
	            {
	            	if(!mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(myCommunityItemInfo.getFilmUrl()))
		            {
		            	if(!HandleLocalBitmap.localBigImgExists(mCommunityActivity, myCommunityItemInfo.getFilmUniqName()+"l"))
		            	{
		            		new Thread(new GetBlurRunnable(ImagesNearAdapter.this, myCommunityItemInfo,mVwHolder.mImgvwFilm)).start();
		            	}
		    				
					}
	            }
	            else
	            {
	            	// Video cards prefetch the cover into the video blur cache unless it is cached
	            	// or the video file is already stored locally.
	            	if(myCommunityItemInfo.getImgType() == 31 )
	            	{
	            		String imgUrl = myCommunityItemInfo.getFilmUrl();
	            		if(!imgUrl.isEmpty())
		            	{
		            		// The video URL is the cover URL with its last four characters
		            		// replaced, e.g. "clip.jpg" becomes "clip.mp4". The isEmpty check
		            		// above keeps substring from getting a negative end index.
		            		String videoUrl = imgUrl.substring(0,imgUrl.length()-4) + ".mp4";
		            		if(!mCommunityActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl) && !HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl))
			            	{
								new Thread(new GetBlurRunnable(ImagesNearAdapter.this, myCommunityItemInfo,mVwHolder.mImgvwFilm)).start();
							}
		            	}
	            	}
	            }
	            /////////////////////////////
	            mVwHolder.mImgvwUserIcon.setOnClickListener(new MyIconOnClickListener(myCommunityItemInfo, mVwHolder.mImgvwUserIcon, position));
	            
	            // One listener serves the image, the post text, the timestamp and the content
	            // block, so a tap anywhere on the card body opens the image viewer or the video.
	            MyFilmImgeOnClickListener mMyFilmImgeOnClickListener = new MyFilmImgeOnClickListener(myCommunityItemInfo, position,mVwHolder.mImgvwFilm, hotImgVwL, hotImgVwL);
	            mVwHolder.mImgvwFilm.setOnClickListener(mMyFilmImgeOnClickListener);
	            mVwHolder.mImgvwFilm.setOnLongClickListener(new ImgLongClickListener(myCommunityItemInfo));
	            
	            // The comment count, like icon and like flag all open the like list for this
	            // card's image.
	            GetLikeListLintener LikeListLintener = new GetLikeListLintener(filmImgName);
            	mVwHolder.likeListTxt.setOnClickListener(LikeListLintener);
            	mVwHolder.likeListIcon.setOnClickListener(LikeListLintener);
            	mVwHolder.likeListFlag.setOnClickListener(LikeListLintener);
	            
	            mVwHolder.mTxtSubtitleC1.setOnClickListener(mMyFilmImgeOnClickListener);
	            mVwHolder.mTxtTimeStamp.setOnClickListener(mMyFilmImgeOnClickListener);
	            mVwHolder.contentLyt.setOnClickListener(mMyFilmImgeOnClickListener);
            	
            	String nickName = myCommunityItemInfo.getUserName();
            	// A non-empty local remark for this poster replaces the nickname on the card.
            	String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhone, userPhone);
	            mVwHolder.mTxtUserName.setText(remark.isEmpty() ? nickName:remark);
	            // The date and time are each formatted by MyDateUtil and joined with two spaces.
	            mVwHolder.mTxtTimeStamp.setText(MyDateUtil.transferDateFormate1(myCommunityItemInfo.getDate()) + "  " + MyDateUtil.transferTimeFormate0(myCommunityItemInfo.getTime(), true));
	            
	            // The name, the sex icon and the extra-info row all open the poster's homepage.
	            // The listener looks up the item by position at tap time.
	            OnUserNameListener mOnUserNameListener = new OnUserNameListener(position);
	            mVwHolder.mTxtUserName.setOnClickListener(mOnUserNameListener);
	            mVwHolder.sexFlag.setOnClickListener(mOnUserNameListener);
	            mVwHolder.usrExtraInfoLyt.setOnClickListener(mOnUserNameListener);
            	if(ifShowSex)
            	{
            		String sex = myCommunityItemInfo.getSex();
		            // Sex "1" shows the male icon and "2" the female icon. Any other value,
		            // including null, hides an icon that is showing.
		            if("1".equals(sex))
		            {
		            	if(mVwHolder.sexFlag.getVisibility() != View.VISIBLE)
		            	{
		            		mVwHolder.sexFlag.setVisibility(View.VISIBLE);
		            	}
		            	mVwHolder.sexFlag.setImageResource(R.drawable.usr_info_sex_male);
		            }
		            else if("2".equals(sex))
		            {
		            	if(mVwHolder.sexFlag.getVisibility() != View.VISIBLE)
		            	{
		            		mVwHolder.sexFlag.setVisibility(View.VISIBLE);
		            	}
		            	mVwHolder.sexFlag.setImageResource(R.drawable.usr_info_sex_female);
		            }
		            else 
		            {
		            	if(mVwHolder.sexFlag.getVisibility() == View.VISIBLE)
		            	{
		            		mVwHolder.sexFlag.setVisibility(View.INVISIBLE);
		            	}
		            }
            	}
            	
            	
            	/////////////////////////////////////////////////////////////////////////////////////
	            if(myCommunityItemInfo.getImgType() == 31 && !myCommunityItemInfo.getVideoDownload())
            	{
	            	// Video posts start one background download per item. The item's
	            	// getVideoDownload flag stops repeats across binds, and the two local checks
	            	// skip a video that is already stored or has a temporary file. Without network
	            	// nothing starts and the flag stays false, so a later bind tries again.
	            	String coverUrl = myCommunityItemInfo.getFilmUrl();
            		if(!coverUrl.isEmpty())
	            	{
	            		String videoUrl = coverUrl.substring(0,coverUrl.length()-4) + ".mp4";
	            		if(!HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl))
	            		{
		            		if(!HandleLocalBitmap.localChatTempVideoExists(mCommunityActivity, videoUrl))
		            		{
		            			if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
			            		{
			            			new Thread(new DownloadVideoRunnable(videoUrl, ImagesNearAdapter.this)).start();
			            			// The flag is set as soon as the thread starts, not when the
			            			// download finishes, so this item does not try again after a
			            			// failed download.
			            			myCommunityItemInfo.setVideoDownload(true);
			            		}
		            		}
	            		}
	            	}
            	}
	            
	            return convertView;
            	
        	}
        	catch(Exception e)
    		{
        		// The exception's message is shown as a toast, and the partly bound convertView is
        		// still returned below.
        		MyToastUtil.showToast(mCommunityActivity, e.getMessage(), screenWidth);
    		}
		return convertView;
	}
	
	/**
	 * Runs on a worker thread. It sends a follow request for the item's poster with the user's
	 * phone and a security key, and reads the "care" object from the response. On status 1200 it
	 * stores follow status 1 locally and posts MSG_REFRESH, so the list redraws with the follow
	 * button hidden. On any failure it does nothing and the button stays.
	 */
	private void runFollow(MyCommunityItemInfo mMyCommunityItemInfo)
	{
		try
		{
			String usrPhone = mMyCommunityItemInfo.getPhone();
			String strUrl = "https://server.example/memory/care?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&flag="+2+"&carephone="+usrPhone;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = new JSONObject(result);
			mJSONObject = (JSONObject)mJSONObject.get("care");
			String status = mJSONObject.getString("status");
			if("1200".equals(status))
			{
				MyImageInfoHelper.setFollowStatus(mCommunityActivity, myPhone, usrPhone, 1);
				myHandler.sendEmptyMessage(MSG_REFRESH);
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Vibrates, then follows on a background thread. The card changes only through the refresh
	 * message that runFollow posts on success.
	 */
	private class CareLisntener implements View.OnClickListener
    {
    	MyCommunityItemInfo info;
    	
    	CareLisntener(MyCommunityItemInfo info)
    	{
    		this.info = info;
    	}
    	
    	@Override
		public void onClick(View v)
		{
			try
			{
				new VibratorUtil(mCommunityActivity).startVibrator();
				new Thread(new FollowRunnable(ImagesNearAdapter.this, info)).start();
			}
			catch(Exception e)
			{}
		}
    }
	
	/**
	 * Holds the adapter weakly, so the thread does not by itself keep the adapter reachable.
	 */
	private static class FollowRunnable implements Runnable
    {
		private WeakReference<ImagesNearAdapter> reference;
		MyCommunityItemInfo info;
		FollowRunnable(ImagesNearAdapter adapter, MyCommunityItemInfo info)
		{
			this.info = info;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void run()
		{
			reference.get().runFollow(info);
		}
    }
	
	/**
	 * Makes the dot row's child count equal to size. It removes children from the front or appends
	 * new circle views, and keeps the dots already there. Example on a 1080 px screen: going from
	 * 2 to 4 images adds two 5 px dots with 8 px side margins; going from 5 to 3 removes the first
	 * two dots.
	 */
	private void setMutiImgFlag(LinearLayout mutiImgFlag2, int size)
	{
		try
		{
			int childrenCount = mutiImgFlag2.getChildCount();
			if(childrenCount > size)
			{
				int removedCount = childrenCount - size;
				while(removedCount>0)
				{
					mutiImgFlag2.removeViewAt(0);
					removedCount--;
				}
			}
			else if(childrenCount < size)
			{
				int addedCount = size - childrenCount;
				int edgeL = (int)(screenWidth * 0.005f);
				int margin = (int)(screenWidth * 0.008f);
				while(addedCount>0)
				{
					addedCount--;
					View vw = new View(mCommunityActivity);
					vw.setBackgroundResource(R.drawable.muti_img_flag_circle);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(edgeL, edgeL);
					params.setMargins(margin, 0, margin, 0);
					vw.setLayoutParams(params);
					mutiImgFlag2.addView(vw);
				}
			}
		}
		catch(Exception e)
		{
		}
	}



	/**
	 * Sharing is offered when the item allows download or the post is the user's own; otherwise a
	 * "not allowed" toast appears. ImgLongClickListener applies the same rule without the
	 * vibration.
	 */
	private class SingleImgShareLintener implements View.OnClickListener
    {
    	private MyCommunityItemInfo info;
    	SingleImgShareLintener(MyCommunityItemInfo info)
    	{
    		this.info = info;
    	}
    	
    	@Override
		public void onClick(View v)
		{
			try
			{
				new VibratorUtil(mCommunityActivity).startVibrator();
				if(info.getAllowDownload() || myPhone.equals(info.getPhone()))
				{
					Share2OtherApp mShare2OtherApp = new Share2OtherApp(mCommunityActivity);
					mShare2OtherApp.setImgInfo(info);
					mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_CONTENT);
					mShare2OtherApp.showDialog();
				}
				else 
				{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.hint_not_allow_download), screenWidth);
				}
				
			}
			catch(Exception e)
			{}
		}
    }


    public void setEndLytExtraH(int endLytExtraH)
    {
    	this.endLytExtraH = endLytExtraH;
    }
    
    public void setIfShowSex(boolean ifShowSex)
    {
    	this.ifShowSex = ifShowSex;
    }
    
    /**
     * Shows the fetched bitmap with the post text in a full-screen dialog, and slides the layouts
     * out with no start offset. Dismissal refreshes the list and slides them back through
     * SubViewDismissListener.
     */
    private void showImgCard(MyCommunityItemInfo info, Bitmap myBigImgBmp)
    {
    	try
    	{
    		ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(mCommunityActivity, myBigImgBmp, info.getComment(), screenWidth, mCommunityActivity.titleH, R.style.subview_dialog);
    		mImageWithWordsDialog.setOuterNavigationBarColor(Color.rgb(245, 245, 245));
    		mImageWithWordsDialog.setDismissListener(new SubViewDismissListener(true));
    		mImageWithWordsDialog.setFullMode(mCommunityActivity.navigationBarH, mCommunityActivity.titleMarginTop);
    		mImageWithWordsDialog.showDialog();
    		
    		if(mainLyt != null && titleLyt != null)
    		{
    			Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
    			mainLyt.startAnimation(mAnimLeftOut);
    			
    			Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
    			titleLyt.startAnimation(mAnimTitleLeftOut);
    		}
    	}
    	catch(Exception e)
    	{}
    }
    
    /**
     * Runs on the Looper of the GetBigImgBmpHandler. A result is shown only while the progress
     * dialog is showing; if it has already closed, the bitmap is not displayed.
     */
    private void getBigImgBmp(Message msg, MyCommunityItemInfo info)
    {
    	switch (msg.what)
    	{
    	case MSG_SHOW_PROGRESS:
    		mMyProgressDialog.showProgress(5000);
    		break;
    	case MSG_CLOSE_PROGRESS:
    		mMyProgressDialog.closeProgressWithMinInterval();
    		break;
    	case MSG_SHOW_RESULT:
    		if(mMyProgressDialog.isShowing())
    		{
    			mMyProgressDialog.closeProgressWithMinInterval();
    			showImgCard(info, (Bitmap)msg.obj);
    		}
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Fetches a larger card image on a worker thread. It appends resize parameters asking for a
     * fit within 90% by 150% of screen width at quality 75 as JPEG: 972 by 1620 on a 1080 px
     * screen. The finally block always sends MSG_CLOSE_PROGRESS, after the result when there is
     * one.
     */
    private void myGetBigImgFromServer(GetBigImgBmpHandler mMyHandler, MyCommunityItemInfo mMyCommunityItemInfo)
    {
    	try
    	{
    		mMyHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
    		String url = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_"+(int)(screenWidth * 0.9f)+",h_"+(int)(screenWidth * 1.5f)+",limit_1/quality,Q_75/format,f_"+"jpg";
    		Bitmap bigImgBmp = GetDataFromServer.getImageFromServer(url, screenWidth);
    		if(bigImgBmp != null)
    		{
    			Message msg = new Message();
    			msg.what = MSG_SHOW_RESULT;
    			msg.obj = bigImgBmp;
    			mMyHandler.sendMessage(msg);
    			
    			// A mutable copy is saved as PNG under the film name plus "card" and then
    			// recycled. The bitmap sent to the handler is not touched here.
    			Bitmap tempBmp = bigImgBmp.copy(bigImgBmp.getConfig(), true);
    			HandleLocalBitmap.putFilmBmp2Local(mCommunityActivity, tempBmp, mMyCommunityItemInfo.getFilmUniqName()+"card", Bitmap.CompressFormat.PNG, false);
    			tempBmp.recycle();
    		}
    	}
    	catch(Exception e)
    	{}
    	finally
    	{
    		mMyHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
    	}
    }
    
    /**
     * Forwards big-image messages to getBigImgBmp together with the item it was built for. Because
     * the adapter is held weakly, messages are dropped once the adapter is gone.
     */
    private static class GetBigImgBmpHandler extends Handler
    {
    	private MyCommunityItemInfo info;
    	private WeakReference<ImagesNearAdapter> reference;
    	
    	GetBigImgBmpHandler(MyCommunityItemInfo info, ImagesNearAdapter adapter)
    	{
    		this.info = info;
    		reference = new WeakReference<ImagesNearAdapter>(adapter);
    	}
    	
    	@Override
    	public void handleMessage(Message msg)
    	{
    		super.handleMessage(msg);
    		ImagesNearAdapter adapter = reference.get();
    		if(adapter != null)
    		{
    			adapter.getBigImgBmp(msg, info);
    		}
    	}
    }
    
    /**
     * Worker-thread entry point for myGetBigImgFromServer. It does nothing if the adapter has
     * already been released.
     */
    private static class MyGetBigImgFromServerRunnable implements Runnable
    {
    	private MyCommunityItemInfo mMyCommunityItemInfo;
    	private GetBigImgBmpHandler mMyHandler;
    	private WeakReference<ImagesNearAdapter> reference;
    	
    	MyGetBigImgFromServerRunnable(MyCommunityItemInfo info, GetBigImgBmpHandler handler, ImagesNearAdapter adapter)
    	{
    		mMyCommunityItemInfo = info;
    		mMyHandler = handler;
    		reference = new WeakReference<ImagesNearAdapter>(adapter);
    	}
    	
    	@Override
    	public void run()
    	{
    		ImagesNearAdapter adapter = reference.get();
    		if(adapter != null)
    		{
    			adapter.myGetBigImgFromServer(mMyHandler, mMyCommunityItemInfo);
    		}
    	}
    }
    
    /**
     * At tap time, builds the poster's user info from the item at the stored position and opens
     * their homepage.
     */
    private class OnUserNameListener implements View.OnClickListener
    {
    	private int pos;
    	
    	OnUserNameListener(int pos)
    	{
    		this.pos = pos;
    	}
    	
    	@Override
		public void onClick(View v)
		{
			new VibratorUtil(mCommunityActivity).startVibrator();
			final MyCommunityItemInfo itemInfo = mData.get(pos);
			MyUserInfo mMyUserInfo = new MyUserInfo(itemInfo.getPhone(), itemInfo.getUserName(), itemInfo.getIconUrl(), itemInfo.getIconUniqName());
			enterHomePage(mMyUserInfo);
		}
    }
    
    /**
     * Opens another user's homepage. Its left-out listener slides the layouts with no offset, and
     * its dismiss listener refreshes the list and slides them back in.
     */
    private void enterHomePage(MyUserInfo info)
    {
    	try
		{
			UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mCommunityActivity, info);
			mUserHomepageDialog.setDismissListener(new MyHomePageDismissListener());
			mUserHomepageDialog.setOuterNavigationBarColor(Color.rgb(245, 245, 245));
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
		}
		catch(Exception e)
		{}
    }
    
    private class MyHomePageDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener
    {
    	@Override
    	public void onDismiss(boolean isInMyCareList)
    	{
    		// Refreshes first, so the cards reread local follow status and remarks. clearAnimation
    		// then stops any slide-out still running before the slide-in starts.
    		notifyDataSetChanged();
    		if(mainLyt != null && titleLyt != null)
    		{
    			mainLyt.clearAnimation();
    			titleLyt.clearAnimation();
    			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
    			mainLyt.startAnimation(mAnimLeftIn);
    			titleLyt.setVisibility(View.VISIBLE);
    			Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
    			titleLyt.startAnimation(mAnimTitleLeftIn);
    		}
    	}
    }
    
    /**
     * Passed to UsrInfoDialog so its enter action opens the same homepage dialog as a tap on the
     * name.
     */
    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener
    {
    	private MyUserInfo info;
    	
    	MyEnterHomePageDialogListener(MyUserInfo info)
    	{
    		this.info = info;
    	}
    	
		@Override
		public void enter()
		{
			enterHomePage(info);
		}
    }
    
    
    /**
     * POI-recommended places open the address detail view by POI id, with zero coordinates and an
     * empty name. Other places open the search dialog with the address text.
     */
    private class MyLocationClickListener implements View.OnClickListener
    {
    	MyCommunityItemInfo info;
    	
    	MyLocationClickListener(MyCommunityItemInfo info)
    	{
    		this.info = info;
    	}
    	
    	@Override
		public void onClick(View v)
		{
			try
			{
				new VibratorUtil(mCommunityActivity).startVibrator();
				if(info.getIfPoiRecommend() && !info.getPoiIdGaode().isEmpty())
				{
					ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mCommunityActivity);
					mShowActivityAdressDetail.setMainLyt(mainLyt);
					mShowActivityAdressDetail.setTitleLyt(titleLyt);
					mShowActivityAdressDetail.setMySubViewDialogDismissListener(new SubViewDismissListener(true));
					mShowActivityAdressDetail.showDetail(0.0,0.0,"",0,info.getPoiIdGaode());
				}
				else 
				{
					SearchImgDialog mSearchImgDialog = new SearchImgDialog(mCommunityActivity);
					mSearchImgDialog.showDialog(false, "", info.getAddress());
				}
			}
			catch(Exception e)
			{}
		}
    }
    
    /**
     * Long press on the card image. It applies the same share rule as SingleImgShareLintener.
     */
    private class ImgLongClickListener implements View.OnLongClickListener
    {
    	MyCommunityItemInfo info;
    	
    	private ImgLongClickListener(MyCommunityItemInfo info)
    	{
    		this.info = info;
    	}
    	
		@Override
		public boolean onLongClick(View v)
		{
			try
			{
				if(info.getAllowDownload() || myPhone.equals(info.getPhone()))
				{
					Share2OtherApp mShare2OtherApp = new Share2OtherApp(mCommunityActivity);
					mShare2OtherApp.setImgInfo(info);
					mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_CONTENT);
					mShare2OtherApp.showDialog();
				}
				else 
				{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.hint_not_allow_download), screenWidth);
				}
			}
			catch(Exception e)
			{}
			// Returning true consumes the long press, so no click is delivered after it.
			return true;
		}
    }
    
    /**
     * With no image yet, a tap retries the download. Otherwise, unless
     * MyApplication.isShowingDialog is set, type 21 opens the big-image viewer over the whole list
     * at this position and type 31 plays the video. Other types do nothing.
     */
    private class MyFilmImgeOnClickListener implements View.OnClickListener
    {
    	MyCommunityItemInfo itemInfo;
    	int position;
    	ImageView filmImgvw;
    	int imgVwW, imgVwH;
    	MyFilmImgeOnClickListener(MyCommunityItemInfo item, int pos, ImageView fvw, int w, int h)
    	{
    		this.itemInfo = item;
    		position = pos;
    		filmImgvw = fvw;
    		imgVwW = w;
    		imgVwH = h;
    	}
    	
    	@Override
		public void onClick(View v)
		{
    		
			if(filmImgvw.getDrawable() == null)
			{
				MyCmnyLstvwItmFilmHandler mHandler = new MyCmnyLstvwItmFilmHandler(filmImgvw, itemInfo,ImagesNearAdapter.this);
				new Thread(new MyFilmRunnable(mHandler, itemInfo, imgVwW, imgVwH, position,filmImgvw,ImagesNearAdapter.this)).start();
			}
			else
			{
				if(!MyApplication.isShowingDialog)
				{
					if(itemInfo.getImgType() == 21)
					{
						BigImageDialog mBigImageDialog = new BigImageDialog(mCommunityActivity, itemInfo.getImgType());
						mBigImageDialog.setIfShowIcon(true);
						mBigImageDialog.setIfShowHomePageBtn(true);
						mBigImageDialog.setDismissListener(new SubViewDismissListener(true));
						mBigImageDialog.showDialog(mData, position);
						
						if(mainLyt != null && titleLyt != null)
						{
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
							mainLyt.startAnimation(mAnimLeftOut);
							
							Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
							titleLyt.startAnimation(mAnimTitleLeftOut);
						}
					}
					else if(itemInfo.getImgType() == 31)
					{
						String coverUrl = itemInfo.getFilmUrl();
						// The video URL comes from the cover URL the same way as in
						// getHotImageView.
						final String videoUrl = coverUrl.substring(0,coverUrl.length()-4) + ".mp4";
						VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mCommunityActivity);
						mVideoPlayDialog.setMyCommunityItemInfo(itemInfo);
						// Video playback uses no slide: the dismiss listener is built with anim
						// false, and no slide-out is started here.
						mVideoPlayDialog.setDismissListener(new SubViewDismissListener(false));
						mVideoPlayDialog.showDialogNetPath(videoUrl,coverUrl);
					}
				}
			}
		}
    }
    
    /**
     * Writes the new reward count into the item at the stored position and redraws, so the card
     * shows the updated count.
     */
    private class MyOnRewardListener implements UserListDialog.OnRewardListener
	{
    	private int pos;
    	
    	MyOnRewardListener(int pos)
    	{
    		this.pos = pos;
    	}
    	
		@Override
		public void refreshRewardCount(int c)
		{
			try
			{
				MyCommunityItemInfo itemInfo = mData.get(pos);
				itemInfo.setImgReward(c);
				notifyDataSetChanged();
			}
			catch(Exception e)
			{}
		}
	}
    
    /**
     * Needs network; without it, a toast appears. With network it opens the comment dialog for the
     * item at the stored position, passing the item's getEdittingDiscuss value and the count
     * TextView it keeps.
     */
    private class DiscussListener implements View.OnClickListener
    {
    	private TextView dicussTextView;
    	private int position;
    	
    	DiscussListener(TextView txt, int pos)
    	{
    		dicussTextView = txt;
    		position = pos;
    	}
    	
    	@Override
		public void onClick(View v)
		{
			try
			{
				new VibratorUtil(mCommunityActivity).startVibrator();
				if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
				{
					MyCommunityItemInfo itemInfo = mData.get(position);
					DiscussDialog mDiscussDialog = new DiscussDialog(mCommunityActivity, null, dicussTextView);
					mDiscussDialog.setIsWithImage(true);
					mDiscussDialog.setBackgroundWhite(true);
					mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss(position));
					mDiscussDialog.setOuterNavigationBarColor(Color.rgb(245, 245, 245));
					mDiscussDialog.showDialog(itemInfo, itemInfo.getEdittingDiscuss());
				}
				else 
				{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
			catch(Exception e)
			{}
		}
    }
    
    private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss
    {
    	private int position;
    	
    	MyDiscussDialogDismiss(int pos)
    	{
    		position = pos;
    	}

		@Override
		public void onDismiss()
		{}
    }
    
    /**
     * Shared dismiss handler for sub-dialogs. It always refreshes the list. When built with anim
     * true and both layouts are set, it also clears running animations, makes the title visible
     * and slides both layouts back in.
     */
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener
	{
		boolean anim = true;
		
		SubViewDismissListener(boolean anim)
		{
			this.anim = anim;
		}
		
		@Override
		public void onDismiss()
		{
			try
			{
				notifyDataSetChanged();
				if(anim)
				{
					if(mainLyt != null && titleLyt != null)
					{
						mainLyt.clearAnimation();
						titleLyt.clearAnimation();
						Animation mAnimLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_in);
						mainLyt.startAnimation(mAnimLeftIn);
						titleLyt.setVisibility(View.VISIBLE);
						Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_in);
						titleLyt.startAnimation(mAnimTitleLeftIn);
					}
				}
			}
			catch(Exception e)
			{}
		}
	}
	
    /**
     * The image name is the film name without its first character, e.g. ".abc" gives "abc". A
     * one-character name leaves it empty, and the tap is ignored.
     */
    private class RewardListener implements View.OnClickListener
	{
    	private String imgName = "";
    	private int pos;
    	
    	RewardListener(String imgName, int pos)
    	{
    		this.imgName = imgName.substring(1, imgName.length());
    		this.pos = pos;
    	}
    	
		@Override
		public void onClick(View v)
		{
			try
			{
				if(imgName.isEmpty())
					return;
				
				new VibratorUtil(mCommunityActivity).startVibrator();
				if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
				{
					// Opens the user list with 17, a reward callback and a shared dismiss
					// listener; MyOnRewardListener writes any new count back into the list.
					UserListDialog mUserListDialog = new UserListDialog(mCommunityActivity, 17);
					mUserListDialog.setDismissListener(new SubViewDismissListener(true));
					mUserListDialog.setOnRewardListener(new MyOnRewardListener(pos));
					mUserListDialog.setImageName(imgName);
					mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
					mUserListDialog.showDialog();
				}
				else 
				{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
			catch(Exception e)
			{}
		}
	}
    
   
    
    /**
     * Strips a leading dot only, unlike RewardListener, which always drops the first character:
     * "abc" stays "abc" and ".abc" becomes "abc".
     */
    private class GetLikeListLintener implements View.OnClickListener
    {
    	String imgName;
    	
    	GetLikeListLintener(String img)
    	{
    		imgName = img;
    		String tempstr = img.substring(0,1);
    		if(".".equals(tempstr))
    		{
    			imgName = img.substring(1, img.length());
    		}
    	}
    	
    	@Override
		public void onClick(View v)
		{
    		try
    		{
    			new VibratorUtil(mCommunityActivity).startVibrator();
    			if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
    			{
    				UserListDialog mUserListDialog = new UserListDialog(mCommunityActivity, 5);
    				mUserListDialog.setDismissListener(new SubViewDismissListener(true));
    				mUserListDialog.setImageName(imgName);
    				mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
    				mUserListDialog.showDialog();
    			}
    			else 
    			{
    				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
    			}
    		}
    		catch(Exception e)
    		{}
		}
    }
    
    /**
     * Called by dialogs as they open over the list. It slides both layouts out after startOffset
     * milliseconds; each use in this adapter passes 0.
     */
    private class MyLeftOutListener implements CommunityActivity.LeftOutListener
    {
    	int startOffset;
    	
    	MyLeftOutListener(int startOffset)
    	{
    		this.startOffset = startOffset;
    	}
		
		@Override
		public void leftOut()
		{
			try
			{
				if(mainLyt != null && titleLyt != null)
				{
					Animation myAnimloadAnimation = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
					myAnimloadAnimation.setStartOffset(startOffset);
					mainLyt.startAnimation(myAnimloadAnimation);
					
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.title_left_out);
					mAnimTitleLeftOut.setStartOffset(startOffset);
					titleLyt.startAnimation(mAnimTitleLeftOut);
				}
			}
			catch(Exception e)
			{}
		}
    }
    
    /**
     * Gets the activity's chat dialog through getChatDialog(false) and opens it for the poster.
     */
    private class MyChatClickListener implements View.OnClickListener
    {
    	MyCommunityItemInfo info;
    	
    	MyChatClickListener(MyCommunityItemInfo info)
    	{
    		this.info = info;
    	}
    	
    	@Override
		public void onClick(View v)
		{
			try
			{
				new VibratorUtil(mCommunityActivity).startVibrator();
				String usrPhone = info.getPhone();
				MyUserInfo usr = new MyUserInfo(usrPhone,info.getUserName(), info.getIconUrl(), info.getIconUniqName());
				ChatDialog mChatDialog = mCommunityActivity.getChatDialog(false);
				mChatDialog.setEnterFromUserHome(false);
				mChatDialog.setOuterNavigationBarColor(Color.rgb(232, 232, 232));
				mChatDialog.showDialog(usr);
			}
			catch(Exception e)
			{}
		}
    }
    
	/**
	 * With no icon yet, a tap retries the download. With network, it opens the user info dialog
	 * with the local remark, province, city and introduction; its enter action leads to
	 * enterHomePage. Without network it shows a toast.
	 */
	private class MyIconOnClickListener implements View.OnClickListener
	  {
		  MyCommunityItemInfo mInfo;
		  ImageView iconImgVw;
		  int position;
		  MyIconOnClickListener(MyCommunityItemInfo info, ImageView imgvw, int pos)
		  {
			  mInfo = info;
			  iconImgVw = imgvw;
			  position = pos;
		  }
		
		  @Override
		  public void onClick(View v)
		  {
			  new VibratorUtil(mCommunityActivity).startVibrator();
			  if(iconImgVw.getDrawable() == null)
	    		{
		    		MyCmnyLstvwItmIconHandler mHandler = new MyCmnyLstvwItmIconHandler(iconImgVw, mInfo, ImagesNearAdapter.this);
		    		new Thread(new UsrIconRunnable(mHandler, mInfo, position, iconImgVw,ImagesNearAdapter.this)).start();
	    		}
			  else if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
			  {
				   String userPhone = mInfo.getPhone();
					
					String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhone, userPhone);
					
					UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity, userPhone, 1, remark,mInfo.getUserType());
					MyUserInfo mMyUserInfo = new MyUserInfo(userPhone, mInfo.getUserName(), mInfo.getIconUrl(), mInfo.getIconUniqName());
					mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mMyUserInfo));
					
					
					mUsrInfoDialog.setProvinceAndCity(mInfo.getProvince(), mInfo.getCity());
					mUsrInfoDialog.setIntroduce(mInfo.getIntroduce());
					
					mUsrInfoDialog.setShowChatBtn();
					mUsrInfoDialog.setOuterNavigationBarColor(Color.rgb(245, 245, 245));
					mUsrInfoDialog.showDialog();
			 }
			  else 
			  {
				  mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.network_unusable));
			  }
		  }
	  }
	
	/**
	 * Text longer than 80 characters or with more than 4 lines opens the copy dialog full screen;
	 * shorter text uses the dialog's default size.
	 */
	private class TxtContentLongListener implements View.OnLongClickListener
	{
		private String txt;
		
		TxtContentLongListener(String txt)
		{
			this.txt = txt;
		}

		@Override
		public boolean onLongClick(View v)
		{
			try
			{
				if(txt.length() > 80 || StringUtil.getLineCount(txt)>4)
				{
					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
					mCopyTxtDialog.setFullScreen();
					mCopyTxtDialog.showDialog(txt);
				}
				else 
				{
					new CopyTxtDialog(mCommunityActivity).showDialog(txt);
				}
			}
			catch(Exception e)
			{}
			// Returning true consumes the long press, so the click listener on the same text does
			// not also fire.
			return true;
		}
		
	}
	
	/**
	 * Always inflates a fresh loading row. Its height is 15% and its bottom margin 16% of width:
	 * 162 and 172 px on a 1080 px screen.
	 */
	private View myLoadingView(View convertView)
    {
        convertView = inflator.inflate(R.layout.community_item_loading, null);
        RelativeLayout loadingRl = (RelativeLayout) convertView.findViewById(R.id.commty_item_loading_lyt);
        ViewGroup.MarginLayoutParams vgParams = (ViewGroup.MarginLayoutParams)loadingRl.getLayoutParams();
        vgParams.height = (int) (screenWidth*0.150f);
        vgParams.bottomMargin = (int) (screenWidth*0.160f);
        loadingRl.setLayoutParams(vgParams);
               
       TextView loadingTxtVw = (TextView)convertView.findViewById(R.id.commty_item_loading_txt);
       loadingTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0310f);
       
       return convertView;
    }
	
	
	/**
	 * Holds a card's child views so a rebind skips findViewById. It is stored as the row's tag,
	 * which lets getHotImageView recognise a recycled card.
	 */
	private final class ViewHolderCmntyItem
    {
		public LinearLayout usrExtraInfoLyt;
		public TextView usrExtraInfoTxt1;
		public TextView usrExtraInfoTxt2;
		public TextView usrExtraInfoTxt3;
		public ImageView chatBtn;
		public TextView careBtn;
		
		public TextView discussCountTxt;
		public ImageView discussIcon;
		public RelativeLayout hotDiscussLyt;
		public TextView hotDiscussUsrTxt;
		public TextView hotDiscussTxt;
		public View onlineFlag;
		public LinearLayout locationLyt;
		public ImageView locationBtn;
		public TextView locationTxt;
		/**
		 * Mirrors the location row's visibility, so binds set it only when it changes.
		 */
		public boolean locationLytShowing = false;
		
		public TextView likeListTxt;
		public ImageView likeListIcon;
		public ImageView likeListFlag;
		
		public TextView rewardTxt;
		public ImageView rewardIcon;
		
		public View endLayout;
		
		public ImageView shareImageIcon;//分享图片
		
		
		
        public LinearLayout mItemMainLyt;
        public LinearLayout contentLyt;
        public LinearLayout mutiImgFlag;
        
        public ImageView mImgvwFilm;
        public TextView mTxtTimeStamp;
        public TextView mTxtSubtitleC1;
        public ImageView mImgvwUserIcon;
        public TextView mTxtUserName;
        public TextView mTxtDistance;
        public ImageView sexFlag;
        public ImageView usrTag;
        public ImageView verifyImg;
        public ImageView videoFlag;
        
        public int imgType = 0;
        
    }
	
	/**
	 * Loads an ad image on a worker thread: the local ad bitmap first, else a download when
	 * network is up. Either source is put in the film memory cache under the ad image name, which
	 * getSingleAdView checks on its next call, and posted to the handler. A downloaded image is
	 * also saved locally. If the download fails, the view stays empty and AdListener retries on
	 * tap.
	 */
	private void singleImgRunable(MyAdImgHandler mHandler,MyCommunityItemInfo mMyCommunityItemInfo)
	{
		String imgName = mMyCommunityItemInfo.getAdImgName();
		Bitmap temp = HandleLocalBitmap.getLocalCommunityAdBmp(mCommunityActivity, imgName, screenWidth);
		if(temp == null)
		{
			if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
			{
				try
				{
					String url = mMyCommunityItemInfo.getAdImgUrl();
					temp = GetDataFromServer.getImageFromServer(url, screenWidth);
					if(temp != null)
					{
						mCommunityActivity.getMyFilmImageCache().addBitmapToCache(imgName, temp);
						Message msg = new Message();
						msg.obj = temp;
						mHandler.sendMessage(msg);
						
						HandleLocalBitmap.putAdImgBmp2Local(mCommunityActivity, temp, imgName, false);
						
					}
				}
				catch(Exception e)
				{}
			}
		}
		else
		{
			mCommunityActivity.getMyFilmImageCache().addBitmapToCache(imgName, temp);
			Message msg = new Message();
			msg.obj = temp;
			mHandler.sendMessage(msg);
		}
		
	}
	private static class MySingleAdImgRunnable implements Runnable
	{
		private WeakReference<ImagesNearAdapter> reference;
		private MyAdImgHandler mHandler;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		
		MySingleAdImgRunnable(MyAdImgHandler mHandler,MyCommunityItemInfo mMyCommunityItemInfo, ImagesNearAdapter adapter)
		{
			this.mHandler = mHandler;
			this.mMyCommunityItemInfo = mMyCommunityItemInfo;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void run()
		{
			ImagesNearAdapter adapter = reference.get();
			if(adapter != null)
			{
				adapter.singleImgRunable(mHandler, mMyCommunityItemInfo);
			}
		}
	}
	
	/**
	 * Sets the bitmap on the ad view and fades it in over 155 ms. No tag check is needed, because
	 * getSingleAdView inflates a new view on every call.
	 */
	private static class MyAdImgHandler extends Handler
	  {
		  ImageView mImgVwIcon;
		  MyAdImgHandler(ImageView imgvw)
		  {
			  mImgVwIcon = imgvw;
		  }
		  
		  @Override
		  public void handleMessage(Message msg)
		  {
			  super.handleMessage(msg);
			  try
			  {
				  mImgVwIcon.setImageBitmap((Bitmap)msg.obj);
				  final ObjectAnimator oa = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(),"alpha", 0, 255);
				  oa.setInterpolator(new AccelerateInterpolator(1.5f));
				  oa.setDuration(155);
				  oa.start();
			  }
			  catch(Exception e)
			  {
			  }
			  
		  }
	  }
	
	/**
	 * Applies a downloaded icon only if the view's tag still names this item's icon. An empty view
	 * gets the fade-in, once per item. A view already showing a cached icon is swapped without
	 * animation.
	 */
	private void handleIcon(ImageView imgViewFilm, MyCommunityItemInfo mMyCommunityItemInfo, Message msg)
	{
		try
		{
			if(mMyCommunityItemInfo.getIconUniqName().equals(imgViewFilm.getTag()))
			{
				if(imgViewFilm.getDrawable() == null )
				{
					imgViewFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj, mCommunityActivity));
					if(mMyCommunityItemInfo.getIconAnim())
					{
						mMyCommunityItemInfo.setIconAnim(false);
						final ObjectAnimator oa = ObjectAnimator.ofInt(imgViewFilm.getDrawable(),"alpha", 0, 255);
						oa.setInterpolator(new AccelerateInterpolator(1.5f));
						oa.setDuration(animDuration);
						oa.start();
					}
				}
				else 
				{
					imgViewFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj, mCommunityActivity));
				}
			}
		}
		catch(Exception | OutOfMemoryError e)
		{}
	}
	
	/**
	 * Uses the same tag rule for card images. Whether the view was empty is recorded before the
	 * swap; the fade runs only if it was, and only if the item's imgAnim flag is still set.
	 */
	private void handleImg(ImageView mImgVwFilm, MyCommunityItemInfo mMyCommunityItemInfo,Message msg)
	{
		try
		{
			if(mCommunityActivity !=null && mMyCommunityItemInfo.getFilmUniqName().equals(mImgVwFilm.getTag()))
			{
				boolean anim = true;
				if(mImgVwFilm.getDrawable() != null)
				{
					anim = false;
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp((Bitmap)msg.obj, 1.0f, true, screenWidth), mCommunityActivity));
				}
				else
				{
					mImgVwFilm.setImageBitmap(MyBitmapUtil.getSquareBmp((Bitmap)msg.obj, 1.0f, true, screenWidth));
				}
				
			   if(anim)
				{
					if(mMyCommunityItemInfo.getImgAnim())
					{
						mMyCommunityItemInfo.setImgAnim(false);
						final ObjectAnimator oa = ObjectAnimator.ofInt(mImgVwFilm.getDrawable(),"alpha", 0, 255);
						oa.setInterpolator(new AccelerateInterpolator(1.5f));
						oa.setDuration(animDuration);
						oa.start();
					}
				}				    			  
			}
		}
		catch(Exception | OutOfMemoryError e)
		{}
	}
	
	/**
	 * Downloads a card image on a worker thread, and only with network. It returns at once if the
	 * tag no longer names this film. It asks for a fill-resized usrImgCacheW square at quality 100
	 * in WEBP, waits out any remaining animDuration, and posts a copy to the handler. It then
	 * saves the original as ".usrImg" plus the name and records the hot id if enabled.
	 */
	private void getImg(MyCmnyLstvwItmFilmHandler mHandler,MyCommunityItemInfo mMyCommunityItemInfo, int imgVwW, int imgVwH, int position,ImageView mImgVwFilm)
	{
		String filmImgName = mMyCommunityItemInfo.getFilmUniqName();
		if(filmImgName.equals(mImgVwFilm.getTag()))
		{
			long startGetImgTs = System.currentTimeMillis();
				if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
					{
						try
						{   
							Bitmap temp;
								String url = mMyCommunityItemInfo.getFilmUrl();
								int imgVwCachedW = usrImgCacheW;
								url = url + "?x-bce-process=image/resize,m_fill,w_"+imgVwCachedW+",h_"+imgVwCachedW+"/quality,"+"q_100"+"/format,f_"+"webp";
								temp = GetDataFromServer.getImageFromServer(url, imgVwCachedW);
								
							if(temp != null)
							{
								long endTs = System.currentTimeMillis();
								// The wait applies only when the view already shows a bitmap, e.g.
								// one from the memory cache, so the replacement does not land
								// during that bitmap's fade.
								if(endTs - startGetImgTs < animDuration && mImgVwFilm.getDrawable() != null)
								{
									Thread.sleep(animDuration - (endTs - startGetImgTs));
								}
								Message msg = new Message();
								// The UI thread gets a copy, while this thread keeps the original
								// to write to disk.
								msg.obj = temp.copy(temp.getConfig(), true);
								mHandler.sendMessage(msg);
								
								HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrImg"+filmImgName, temp, Bitmap.CompressFormat.WEBP);
								
								if(putHotId2Local && mMyCommunityItemInfo.getHotImgId() > 0)
		       					{
		       						HotImgHelper.setHotImgIdImg(mCommunityActivity, mMyCommunityItemInfo.getHotImgId());
		       					}
							}
						}
						catch(Exception e)
						{}
					}
		}
	}
	
	/**
	 * Worker-thread entry point for getImg. It does nothing if the adapter has already been
	 * released.
	 */
	private static class MyFilmRunnable implements Runnable
	{
		private WeakReference<ImagesNearAdapter> reference;
		private MyCmnyLstvwItmFilmHandler mHandler;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		private int imgW, imgH, position;
		private ImageView imgVw;
		MyFilmRunnable(MyCmnyLstvwItmFilmHandler mHandler,MyCommunityItemInfo mMyCommunityItemInfo, int imgVwW, int imgVwH, int position,ImageView imgVw, ImagesNearAdapter adapter)
		{
			this.mHandler = mHandler;
			this.mMyCommunityItemInfo = mMyCommunityItemInfo;
			this.imgW = imgVwW;
			this.imgH = imgVwH;
			this.position = position;
			this.imgVw = imgVw;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void run()
		{
			ImagesNearAdapter adapter = reference.get();
			if(adapter != null)
			{
				adapter.getImg(mHandler, mMyCommunityItemInfo, imgW, imgH, position, imgVw);
			}
		}
	}
	
	/**
	 * Carries one card's ImageView and item to handleImg on the UI thread.
	 */
	private static class MyCmnyLstvwItmFilmHandler extends Handler
	{
		private WeakReference<ImagesNearAdapter> reference;
		private ImageView mImgVwFilm;
		private MyCommunityItemInfo itemInfo;
		MyCmnyLstvwItmFilmHandler(ImageView imgview, MyCommunityItemInfo itemInfo, ImagesNearAdapter adapter)
		{
			this.mImgVwFilm = imgview;
			this.itemInfo = itemInfo;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ImagesNearAdapter adapter = reference.get();
			if(adapter != null)
			{
				adapter.handleImg(mImgVwFilm, itemInfo, msg);
			}
		}
	}
	
	/**
	 * Icon version of getImg. It checks the tag, downloads a mImgvwUserIconL square, applies the
	 * same wait, posts a copy rounded to iconL, and saves the unrounded original as ".usrIcon"
	 * plus the name. It also catches OutOfMemoryError.
	 */
	private void getIcon(MyCmnyLstvwItmIconHandler mHandler, MyCommunityItemInfo mMyCommunityItemInfo, int position,ImageView imageVwIcon)
	{
		String iconName = mMyCommunityItemInfo.getIconUniqName();
		if(iconName.equals(imageVwIcon.getTag()))
		{
			long startTs = System.currentTimeMillis();
				if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
					{
						try
						{								
							Bitmap mBmp = null;
							String url = mMyCommunityItemInfo.getIconUrl();
							int imgVwCachedW = mImgvwUserIconL;
							url = url + "?x-bce-process=image/resize,m_fill,w_"+imgVwCachedW+",h_"+imgVwCachedW+"/quality,"+"q_100"+"/format,f_"+"webp";
							mBmp = GetDataFromServer.getImageFromServer(url, imgVwCachedW);
									
							if(mBmp != null)
							{
								long endTs = System.currentTimeMillis();
								if(endTs - startTs < animDuration && imageVwIcon.getDrawable() != null)
								{
									Thread.sleep(animDuration - (endTs - startTs));
								}
								Message msg = new Message();
								// Rounding happens here on the worker thread, so handleIcon only
								// wraps and sets the result.
								msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), iconL);
								mHandler.sendMessage(msg);
								
								HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrIcon"+iconName, mBmp, Bitmap.CompressFormat.WEBP);
								if(putHotId2Local && mMyCommunityItemInfo.getHotImgId() > 0)
		       					{
		       						HotImgHelper.setHotImgIdIcon(mCommunityActivity, mMyCommunityItemInfo.getHotImgId());
		       					}
							}
						}
						catch(Exception |OutOfMemoryError e)
						{}
					}
		}
		
	}
	/**
	 * Worker-thread entry point for getIcon. It does nothing if the adapter has already been
	 * released.
	 */
	private static class UsrIconRunnable implements Runnable
	{
		private WeakReference<ImagesNearAdapter> reference;
		private MyCmnyLstvwItmIconHandler mHandler;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		private ImageView imgVw;
		private int position;
		
		UsrIconRunnable(MyCmnyLstvwItmIconHandler mHandler, MyCommunityItemInfo mMyCommunityItemInfo, int position, ImageView imgvw, ImagesNearAdapter adapter)
		{
			this.mHandler = mHandler;
			this.mMyCommunityItemInfo = mMyCommunityItemInfo;
			imgVw = imgvw;
			this.position = position;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void run()
		{
			ImagesNearAdapter adapter = reference.get();
			if(adapter != null)
			{
				adapter.getIcon(mHandler, mMyCommunityItemInfo, position, imgVw);
			}
		}
	}
	
	/**
	 * Carries one card's icon view and item to handleIcon on the UI thread.
	 */
	private static class MyCmnyLstvwItmIconHandler extends Handler
	{
		ImageView mImgVwIcon;
		MyCommunityItemInfo itemInfo;
		private WeakReference<ImagesNearAdapter> reference;
		MyCmnyLstvwItmIconHandler(ImageView imgview, MyCommunityItemInfo itemInfo, ImagesNearAdapter adapter)
		{
			this.mImgVwIcon = imgview;
			this.itemInfo = itemInfo;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ImagesNearAdapter adapter = reference.get();
			if(adapter != null)
			{
				adapter.handleIcon(mImgVwIcon, itemInfo, msg);
			}
		}
	}
	
	/**
	 * Starts runGetBlur on a worker thread for one card.
	 */
	private static class GetBlurRunnable implements Runnable
	{
		private WeakReference<ImagesNearAdapter> reference;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		private ImageView imgVw;
		
		GetBlurRunnable(ImagesNearAdapter myAdapter, MyCommunityItemInfo mMyCommunityItemInfo, ImageView imgVw)
		{
			reference = new WeakReference<ImagesNearAdapter>(myAdapter);
			this.mMyCommunityItemInfo = mMyCommunityItemInfo;
			this.imgVw = imgVw;
		}
		
		@Override
		public void run()
		{
			reference.get().runGetBlur(mMyCommunityItemInfo, imgVw);
		}
	}
	
	/**
	 * Waits 88 ms, then checks the tag again, so rows rebound in the meantime skip the download.
	 * It also repeats the cache and local checks from getHotImageView. Photo cards ask for a fit
	 * within full width by 1.5 widths at quality 50; video covers ask for 1.6 widths at quality
	 * 75. Both are WEBP, stored in their blur caches keyed by film URL: 1080 by 1620 or 1728 on a
	 * 1080 px screen.
	 */
	private void runGetBlur(MyCommunityItemInfo mMyCommunityItemInfo, ImageView imgVw)
	{
		try
		{
			Thread.sleep(88);
			if(mMyCommunityItemInfo.getImgType() == 21)
			{
				if(mMyCommunityItemInfo.getFilmUniqName().equals(imgVw.getTag()))
				{
					if(!mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl()))
					{
						if(!HandleLocalBitmap.localBigImgExists(mCommunityActivity, mMyCommunityItemInfo.getFilmUniqName()+"l"))
		            	{
							String filmUrlBlur = mMyCommunityItemInfo.getFilmUrl();
							filmUrlBlur = filmUrlBlur + "?x-bce-process=image/resize,m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth * 1.5f)+",limit_1/quality,Q_50/format,f_"+"webp";
							Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
		                    if(mBmpBlur != null)
		                    {
		                    	mCommunityActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
		                    }
		            	}
					}
				}
			}
			else if(mMyCommunityItemInfo.getImgType()==31)
			{
				String imgUrl = mMyCommunityItemInfo.getFilmUrl();
				String videoUrl = imgUrl.substring(0,imgUrl.length()-4) + ".mp4";
				if(mMyCommunityItemInfo.getFilmUniqName().equals(imgVw.getTag()))
				{
					if(!mCommunityActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl))
					{
						if(!HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl))
		            	{
							String filmUrlBlur = mMyCommunityItemInfo.getFilmUrl();
							filmUrlBlur = filmUrlBlur + "?x-bce-process=image/resize,m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth * 1.6f)+",limit_1/quality,Q_75/format,f_"+"webp";
							Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
		                    if(mBmpBlur != null)
		                    {
		                    	mCommunityActivity.getMyVideoBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
		                    }
		            	}
					}
				}
			}
		}
		catch(Exception e)
		{}
	}
	
	/**
	 * Sends one row's like messages to handleRefreshLike, together with that row's button and
	 * count text.
	 */
	private static class MyRefreshLikeHandler extends Handler
	{
		private int position;
		ImageButton likeBtn;
		TextView likeTxt;
		private WeakReference<ImagesNearAdapter> reference;
		MyRefreshLikeHandler(int pos,ImageButton like, TextView likeTxt, ImagesNearAdapter adapter)
		{
			this.position = pos;
			this.likeBtn = like;
			this.likeTxt = likeTxt;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ImagesNearAdapter adapter = reference.get();
			if(adapter != null)
			{
				adapter.handleRefreshLike(likeBtn, likeTxt, position, msg);
			}
		}
	}
	
	/**
	 * When network is up, starts a like toggle on a worker thread; otherwise shows a toast.
	 */
	private class OnLikeListener implements View.OnClickListener
    {
    	MyCommunityItemInfo itemInfo;
    	MyRefreshLikeHandler mMyRefreshLikeHandler;
    	
    	OnLikeListener(MyCommunityItemInfo info, MyRefreshLikeHandler handler)
    	{
    		this.itemInfo = info;
    		mMyRefreshLikeHandler = handler;
    	}
    	@Override
		public void onClick(View v)
		{
			if(MyNetWorkUtil.isNetworkAvailable(mCommunityActivity))
			{
				new Thread(new LikeImgRunnable(itemInfo,mMyRefreshLikeHandler, ImagesNearAdapter.this)).start();
			}
			else 
			{
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
			}
		}
    }
	
	/**
	 * Worker-thread entry point for likeImg.
	 */
	private static class LikeImgRunnable implements Runnable
	{
		MyCommunityItemInfo itemInfo;
		private WeakReference<ImagesNearAdapter> reference;
		MyRefreshLikeHandler mMyRefreshLikeHandler;
		LikeImgRunnable(MyCommunityItemInfo info, MyRefreshLikeHandler handler, ImagesNearAdapter adapter)
		{
			itemInfo = info;
			mMyRefreshLikeHandler = handler;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		@Override
		public void run()
		{
			reference.get().likeImg(itemInfo,mMyRefreshLikeHandler);
		}
	}
	
	/**
	 * Used both as the request path segment and as the key of the response object, so the two must
	 * stay the same.
	 */
	public static final String likeModuleName = "like_or_cancel";
	private void likeImg(MyCommunityItemInfo itemInfo, MyRefreshLikeHandler mMyRefreshLikeHandler)
	{
		try
    	{	
    		// DISABLE_BTN disables the like button and text. The finally block sends ENABLE_BTN to
    		// re-enable them on every path, including a failed request.
    		mMyRefreshLikeHandler.sendEmptyMessage(DISABLE_BTN);
			// The image name sent is the film name without its first character. Items whose
			// getIsMyType is 1 send like=0, and all others send like=1.
			String imageName = itemInfo.getFilmUniqName();
			imageName = imageName.substring(1,imageName.length());
			int like = 0;
			if(itemInfo.getIsMyType() == 1)
    		{
        		like = 0;
    		}
	    	else 
	    	{
	    		like = 1;
			}
	    	
	    	String strUrl = "https://server.example/memory/"+likeModuleName+"?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&imgnm="+imageName+"&like="+like;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = new JSONObject(result);
			mJSONObject = (JSONObject)mJSONObject.get(likeModuleName);
			
			String status = mJSONObject.getString("status");
			// The status is matched with contains, not equals. On success arg1 carries the like
			// value that was sent and arg2 the server's new count.
			if(status.contains("9000"))
			{
				int count = mJSONObject.getInt("likeCount");
				Message msg = new Message();
				msg.what = MSG_REFRESH;
				msg.arg1 = like;
				msg.arg2 = count;
				mMyRefreshLikeHandler.sendMessage(msg);
			}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	finally
    	{
    		mMyRefreshLikeHandler.sendEmptyMessage(ENABLE_BTN);
    	}
	}
	
	/**
	 * Runs on the handler's thread. An arg1 of 1 means the request just liked the image, shown
	 * with the red icon; 0 restores the plain icon.
	 */
	private void handleRefreshLike(ImageButton likeBtn, TextView likeTxt,int position,Message msg)
	{
		switch (msg.what) 
		{
		case MSG_REFRESH:
			if(flag ==1)
        	{
	        	int isMyType = msg.arg1;
	        	int likeCount = msg.arg2;
	        	likeTxt.setText(NumUtil.transferToWan(likeCount, false));
	        	if(isMyType == 1)
	        	{
	        		likeBtn.setImageResource(R.drawable.hot_img_like_red);
	        	}
	        	else 
	        	{
					likeBtn.setImageResource(R.drawable.hot_img_like);
	        	}
        	}
			break;

		case MSG_TOAST:
			mCommunityActivity.showToast((String)msg.obj);
			break;
			
		case DISABLE_BTN:
			likeBtn.setEnabled(false);
			likeTxt.setEnabled(false);
			break;
			
		case ENABLE_BTN:
			likeBtn.setEnabled(true);
			likeTxt.setEnabled(true);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Each tap flips the text between a single line and full length. The first tap expands it,
	 * because isSingleLine starts true.
	 */
	private class OnCommentListener implements View.OnClickListener
	{
		TextView textView;
		boolean isSingleLine;
		
		OnCommentListener(TextView t)
		{
			textView = t;
			isSingleLine = true;
		}
		@Override
		public void onClick(View v)
		{
			if(isSingleLine)
			{
				isSingleLine = false;
			}
			else
			{
				isSingleLine = true;
			}
			
			
			textView.setSingleLine(isSingleLine);
		}
		
	}
	
	/**
	 * Starts downloadVideo for one video URL on a worker thread.
	 */
	private static class DownloadVideoRunnable implements Runnable
	{
		private String path;
		private WeakReference<ImagesNearAdapter> reference;
		DownloadVideoRunnable(String url, ImagesNearAdapter adapter)
		{
			path = url;
			reference = new WeakReference<ImagesNearAdapter>(adapter);
		}
		
		@Override
		public void run()
		{
			reference.get().downloadVideo(path);
		}
	}
	
	/**
	 * Downloads a video into the app's external downloads folder. The bytes go to a .tmp file,
	 * which is renamed to the final name once the stream ends, so the final name appears only
	 * after a complete read. If either file already exists, nothing is read. On any exception both
	 * files are deleted, and the finally block closes all three streams.
	 */
	private void downloadVideo(String path)
	{
		InputStream is = null;
    	FileOutputStream fos = null;
    	BufferedInputStream bis = null;
    	File tempFile=null, file = null;
    	try
    	{
			URL url = new URL(GetDataFromServer.toServerUrl(path));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Connect timeout of 5 seconds, since setConnectTimeout takes milliseconds.
			conn.setConnectTimeout(5 * 1000);
			// The name is a dot, the MD5 of the path and ".mp4". The same path always maps to the
			// same file, so the existence checks here and in getHotImageView line up.
			String fileName = "."+MyAppSecurityUtil.getStringMD5(path)+".mp4";
			String tempName = fileName + ".tmp";
			tempFile = new File(mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+tempName);
			file = new File(mCommunityActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/"+fileName);
			if(!tempFile.exists() && !file.exists())
			{
				is = conn.getInputStream();
		    	fos = new FileOutputStream(tempFile);
		    	bis = new BufferedInputStream(is);
		    	byte[] buffer = new byte[1024];
		    	int len;
		    	while ((len = bis.read(buffer)) != -1) 
		    	{
		    	    fos.write(buffer, 0, len);
		    	}
		    	
		    	tempFile.renameTo(file);
			}
	
    	}
		catch(Exception e)
		{
			// 下载失败时删除未完成的文件
    		try
    		{
    			if(tempFile != null)
    			{
    				tempFile.delete();
    			}
    		}
    		catch(Exception e1)
    		{}
    		
    		try
    		{
    			if(file != null)
    			{
    				file.delete();
    			}
    		}
    		catch(Exception e1)
    		{}
		}
    	finally
    	{
    		try
    		{
    			if(fos != null)
    			{
    				fos.close();
    			}
    		}
    		catch(Exception e)
    		{}
    		try
    		{
    			if(bis != null)
    			{
    				bis.close();
    			}
    		}
    		catch(Exception e)
    		{}
    		try
    		{
    			if(is != null)
    			{
    				is.close();
    			}
    		}
    		catch(Exception e)
    		{}
    	}
	}
	
	/**
	 * Holds the adapter weakly and passes messages to handleMy on the Looper it was created on.
	 */
	private static class MyHandler extends Handler
	{
		 private WeakReference<ImagesNearAdapter> reference;
		 MyHandler(ImagesNearAdapter adapter)
		 {
			 reference= new WeakReference<ImagesNearAdapter>(adapter);
		 }
		 
		 @Override
		 public void handleMessage(Message msg)
		 {
			 super.handleMessage(msg);
			 ImagesNearAdapter imagesNearAdapter = reference.get();
			 if(imagesNearAdapter != null)
			 {
				 imagesNearAdapter.handleMy(msg);
			 }
		 }
	}
	
	/**
	 * MSG_REFRESH redraws the list. MSG_TOAST shows String.valueOf(msg.obj), so a null object
	 * appears as the text "null".
	 */
	private void handleMy(Message msg)
	{
		switch (msg.what) {
		case MSG_REFRESH:
			try
			{
				notifyDataSetChanged();
			}
			catch(Exception e)
			{}
			break;
		case MSG_TOAST:
			MyToastUtil.showToast(mCommunityActivity, String.valueOf(msg.obj), screenWidth);
			break;
		default:
			break;
		}
	}
	
}
