/*
 * Shows a list of system messages as rows in one shared layout whose sizes scale with screen
 * width, and opens a matching dialog when a row or its image is tapped. getView passes each row to
 * getSystemMsgItemView and then getMsg1, which reuses a MsgHolder1 per row view, sets the text and
 * icon for the message type and, for types 2, 3, 4, 6 and 7, loads a square thumbnail from a local
 * file or through a MyFilmRunnable thread whose FilmHandler hands the bitmap back. The same bind
 * step starts GetBlurRunnable to prefetch a larger image into the activity's caches, with
 * runningBlurImgList keeping one fetch per URL. Before rows are bound, setNowTimeStr must be
 * called, and setMainLyt and setTitleLyt must be called for the slide animations around dialogs to
 * run.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.community.dialog.BigImageDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.SystemMsgInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemMsgAdapter extends BaseAdapter {

	private CommunityActivity mActivity;
	/**
	 * The list the caller passes in, used as is; every position handed to getView, the click
	 * listeners and the bind step indexes straight into it.
	 */
	private volatile ArrayList<SystemMsgInfo> mData;
	
	/**
	 * mainLyt and titleLyt stay null until their setters run, and every animation helper below
	 * does nothing while either one is null.
	 */
	private RelativeLayout mainLyt = null;
	private RelativeLayout titleLyt = null;
	
    /**
     * Reference time for the timestamp text; only its first 8 characters are used when a row is
     * bound.
     */
    private String nowTimeStr = "";
    
    /**
     * Both widths are copied once in the constructor, so later changes on the activity do not
     * reach this adapter.
     */
    private int screenWidth;
    private int usrImgCacheW;
    
    /**
     * Image URLs whose GetBlurRunnable is still running. It is written on the UI thread and
     * cleared from worker threads, hence the copy-on-write list.
     */
    private volatile CopyOnWriteArrayList<String> runningBlurImgList = new CopyOnWriteArrayList<>();
    
	public SystemMsgAdapter(CommunityActivity mActivity,ArrayList<SystemMsgInfo> data) {
		this.mActivity = mActivity;
		this.mData = data;
		
		screenWidth = mActivity.screenWidth;
		usrImgCacheW = mActivity.usrImgCacheW;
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
		// The id is simply the position, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		return getSystemMsgItemView(view,position);
	}

	public void setMainLyt(RelativeLayout l){
		mainLyt = l;
	}
	
	public void setTitleLyt(RelativeLayout l){
		titleLyt = l;
	}
	
	public void setNowTimeStr(String s){
		nowTimeStr = s;
	}
	
	/**
	 * All shown message types share one row layout, picked by type. Any exception, or a type
	 * with no row, gives an empty view as the result.
	 */
	private View getSystemMsgItemView(View v,int pos) {	
		// Any exception here, including an index out of range or a null field in the message,
		// yields an empty View rather than a crash.
		try {
			SystemMsgInfo info = mData.get(pos);

			switch (info.getType()) {
			case 1:
				// msg1 : 粉丝
				v = getMsg1(v,info,pos,1);
				break;
			case 2:
				// msg2 : 点赞
				v = getMsg1(v,info,pos,2);
				break;
			case 3:
				// msg3 : 评论
				v = getMsg1(v,info,pos,3);
				break;
			case 4:
				// msg4 : 赞赏
				v = getMsg1(v,info,pos,4);
				break;
			case 5:
				
				break;
			case 6:
				// msg6 : 回复评论
				v = getMsg1(v,info,pos,6);
				break;
			case 7:
				// msg7 : 被@
				v = getMsg1(v,info,pos,7);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			v = null;
		}
		return v != null ? v : new View(mActivity);
	}

	/**
	 * Builds or reuses a row for every shown type; type decides text, icon and whether the
	 * thumbnail is shown and loaded.
	 */
	private View getMsg1(View v,SystemMsgInfo info,int pos,int type){
		MsgHolder1 mMsgHolder1;
		// A recycled view is reused only if it carries a MsgHolder1 tag; any other view is thrown
		// away and a new row is inflated.
		if (v == null || !(v.getTag() instanceof MsgHolder1)) {
			mMsgHolder1 = new MsgHolder1();
			v = LayoutInflater.from(mActivity).inflate(R.layout.system_msg_item1, null);

			mMsgHolder1.layout = (RelativeLayout) v.findViewById(R.id.listvw_item_system_msg1_lyt);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mMsgHolder1.layout.getLayoutParams();
			// All sizes are fractions of screen width; at 1080 px the row is 972 px wide and the
			// icon is 54 px square with a 59 px left margin.
			layoutParams.width = (int)(screenWidth*0.9f);
			mMsgHolder1.layout.setLayoutParams(layoutParams);
			
			mMsgHolder1.iconImgVw = (ImageView) v.findViewById(R.id.listvw_item_system_msg1_icon);
			ViewGroup.MarginLayoutParams iconImgVwParams = (ViewGroup.MarginLayoutParams) mMsgHolder1.iconImgVw.getLayoutParams();
			iconImgVwParams.width = (int)(screenWidth*0.05f);
			iconImgVwParams.height = (int)(screenWidth*0.05f);
			iconImgVwParams.setMargins((int)(screenWidth*0.055f), 0, 0, 0);
			mMsgHolder1.iconImgVw.setLayoutParams(iconImgVwParams);
			mMsgHolder1.iconImgVw.setAlpha(0.3f);
			
			int contentLytML = (int)(screenWidth*0.138f);
			int contentLytMH = (int)(screenWidth*0.1f);
			LinearLayout contentLyt = (LinearLayout)mMsgHolder1.layout.findViewById(R.id.listvw_item_system_msg1_content_lyt);
			ViewGroup.MarginLayoutParams contentLytParams = (ViewGroup.MarginLayoutParams)contentLyt.getLayoutParams();
			contentLytParams.setMargins(contentLytML, contentLytMH, 0, contentLytMH);
			contentLyt.setLayoutParams(contentLytParams);
			
			mMsgHolder1.contentTxt = (TextView) contentLyt.findViewById(R.id.listvw_item_system_msg1_content_txt);
			
			float f;
	        // appTxtSize 1 to 3 pick growing sizes and anything else picks the largest; at 1080
	        // px, size 1 gives 33.48 px and the fallback gives 41.04 px.
	        if (MyApplication.appTxtSize == 1) {
	            f = screenWidth * 0.031f;
	        } else if (MyApplication.appTxtSize == 2) {
	            f = screenWidth * 0.033f;
	        } else if (MyApplication.appTxtSize == 3) {
	            f = screenWidth * 0.036f;
	        } else {
	            f = screenWidth * 0.038f;
	        }
			mMsgHolder1.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			
			
			mMsgHolder1.tsTxt = (TextView) contentLyt.findViewById(R.id.listvw_item_system_msg1_ts_txt);
			mMsgHolder1.tsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.027f);
			mMsgHolder1.tsTxt.setPadding(0, (int)(screenWidth*0.01f), 0, 0);
			
			
			int imgVwMR = (int)(screenWidth*0.04f);
			int imgVwMH = (int)(screenWidth*0.05f);
			RelativeLayout imgLyt = (RelativeLayout) mMsgHolder1.layout.findViewById(R.id.listvw_item_system_msg1_imgvw_lyt);
			ViewGroup.MarginLayoutParams imgLytParams = (ViewGroup.MarginLayoutParams)imgLyt.getLayoutParams();
			   imgLytParams.width = (int) (screenWidth*0.25f);
			imgLytParams.setMargins(0, imgVwMH, imgVwMR, imgVwMH);
			imgLyt.setLayoutParams(imgLytParams);
			
			mMsgHolder1.imageView = (ImageView) imgLyt.findViewById(R.id.listvw_item_system_msg1_imgvw);
			// A fixed 6 px padding, not scaled with the screen.
			mMsgHolder1.imageView.setPadding(6, 6, 6, 6);
			// The tag always holds the name of the image this view shows or is loading; the bind
			// step and both loaders compare against it.
			mMsgHolder1.imageView.setTag("");
			
			
			int videoFlagP = (int)(screenWidth*0.01f);
			int videoFlagL = (int)(screenWidth*0.04f);
			mMsgHolder1.videoFlag = (ImageView) imgLyt.findViewById(R.id.listvw_item_system_msg1_video_flag);
			ViewGroup.MarginLayoutParams videoFlagParams = (ViewGroup.MarginLayoutParams)mMsgHolder1.videoFlag.getLayoutParams();
			videoFlagParams.width = videoFlagL;
			videoFlagParams.height = videoFlagL;
			videoFlagParams.setMargins(0, (int)(screenWidth*0.025f), (int)(screenWidth*0.022f), (int)(screenWidth*0.018f));
			mMsgHolder1.videoFlag.setLayoutParams(videoFlagParams);
			mMsgHolder1.videoFlag.setPadding((int)(screenWidth*0.012f), videoFlagP, videoFlagP, videoFlagP);
			
			mMsgHolder1.mutiImgFlag = (LinearLayout) imgLyt.findViewById(R.id.listvw_item_system_msg1_muti_img_flag);
			ViewGroup.MarginLayoutParams mutiImgFlagParams = (ViewGroup.MarginLayoutParams)mMsgHolder1.mutiImgFlag.getLayoutParams();
			mutiImgFlagParams.height = (int)(screenWidth*0.006f);
			// The negative bottom margin pulls the dot row 0.028 of screen width below the image
			// area.
			mutiImgFlagParams.bottomMargin = -(int)(screenWidth*0.028f);
			mMsgHolder1.mutiImgFlag.setLayoutParams(mutiImgFlagParams);
			
			mMsgHolder1.end = v.findViewById(R.id.listvw_item_system_msg1_end_vw);
			ViewGroup.MarginLayoutParams endParams = (ViewGroup.MarginLayoutParams) mMsgHolder1.end.getLayoutParams();
			// The spacer shown under the last row is 0.35 of screen width tall, for example 378 px
			// at 1080 px.
			endParams.height = (int) (screenWidth*0.35f);
			mMsgHolder1.end.setLayoutParams(endParams);
			
			mMsgHolder1.line = v.findViewById(R.id.listvw_item_system_msg1_line);
			ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) mMsgHolder1.line.getLayoutParams();
			lineParams.width = (int) (screenWidth*0.75f);
			lineParams.height = 2;
			lineParams.setMargins((int)(screenWidth*0.08f), 0, 0, 0);
			mMsgHolder1.line.setLayoutParams(lineParams);
			// The divider line is set up but always hidden.
			mMsgHolder1.line.setVisibility(View.GONE);
			
			v.setTag(mMsgHolder1);
		}else{
			mMsgHolder1 = (MsgHolder1) v.getTag();
		}
		if(info.getImgType() == 31){
			mMsgHolder1.videoFlag.setVisibility(View.VISIBLE);
		}else{
			mMsgHolder1.videoFlag.setVisibility(View.INVISIBLE);
		}

		// With two or more image names, the dot row shows one dot per name; with one or none it
		// stays hidden but keeps its space.
		if(info.getImgNameList().size() > 1){
			mMsgHolder1.mutiImgFlag.setVisibility(View.VISIBLE);
			setMutiImgFlag(mMsgHolder1.mutiImgFlag,info.getImgNameList().size());
		}else{
			mMsgHolder1.mutiImgFlag.setVisibility(View.INVISIBLE);
		}
		
		// Only the last row shows the spacer; a recycled row that was last before hides it again,
		// so the gap never appears mid-list.
		if(pos == mData.size() - 1){
			if(mMsgHolder1.end.getVisibility() != View.VISIBLE){
				mMsgHolder1.end.setVisibility(View.VISIBLE);
			}
		}else{
			if(mMsgHolder1.end.getVisibility() == View.VISIBLE){
				mMsgHolder1.end.setVisibility(View.GONE);
			}
		}
		// A new listener is made on every bind, so the click uses the current position, not the
		// one the view was first made for.
		mMsgHolder1.layout.setOnClickListener(new MyClickListener(pos));
		
		int imgType = info.getImgType();
		int imgWL = (int) (screenWidth*0.25f);
		int imgHL = imgWL;
		// Only image-bearing types size the thumbnail, and only when the holder's stored imgType
		// differs, so a recycled row with the same imgType keeps its layout params.
		if(!(type == 2 || type == 3 || type == 4 || type == 6 || type == 7)){
			
		}else if(mMsgHolder1.imgType != imgType){
			mMsgHolder1.imgType = imgType;
			
			int imgMH = (int) (screenWidth*0.055f);
			
			ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) mMsgHolder1.imageView.getLayoutParams();
			imageViewParams.width = imgWL;
			imageViewParams.height = imgHL;
			imageViewParams.setMargins(0, imgMH, 0, imgMH);
			mMsgHolder1.imageView.setLayoutParams(imageViewParams);
		}
		
		switch (type) {
		case 1:
			mMsgHolder1.contentTxt.setText(mActivity.getString(R.string.system_msg1));
			
			// Type 1 rows hide the thumbnail entirely; the other shown types make it visible again
			// in case this view was used for a type 1 row.
			if(mMsgHolder1.imageView.getVisibility() != View.GONE){
				mMsgHolder1.imageView.setVisibility(View.GONE);
			}
			mMsgHolder1.iconImgVw.setImageResource(R.drawable.msg_icon1);
			break;
		case 2:
			mMsgHolder1.contentTxt.setText(mActivity.getString(R.string.system_msg2));
			
			if(mMsgHolder1.imageView.getVisibility() != View.VISIBLE){
				mMsgHolder1.imageView.setVisibility(View.VISIBLE);
			}
			mMsgHolder1.iconImgVw.setImageResource(R.drawable.msg_icon2);
			break;
		case 3:
			mMsgHolder1.contentTxt.setText(mActivity.getString(R.string.system_msg3));
			
			if(mMsgHolder1.imageView.getVisibility() != View.VISIBLE){
				mMsgHolder1.imageView.setVisibility(View.VISIBLE);
			}
			mMsgHolder1.iconImgVw.setImageResource(R.drawable.msg_icon3);
			break;
		case 4:
			mMsgHolder1.contentTxt.setText(mActivity.getString(R.string.system_msg4));
			
			if(mMsgHolder1.imageView.getVisibility() != View.VISIBLE){
				mMsgHolder1.imageView.setVisibility(View.VISIBLE);
			}
			mMsgHolder1.iconImgVw.setImageResource(R.drawable.msg_icon4);
			break;
		case 5:
			
			break;
		case 6:
			mMsgHolder1.contentTxt.setText(mActivity.getString(R.string.system_msg6));
			
			if(mMsgHolder1.imageView.getVisibility() != View.VISIBLE){
				mMsgHolder1.imageView.setVisibility(View.VISIBLE);
			}
			mMsgHolder1.iconImgVw.setImageResource(R.drawable.msg_icon6);
			break;
		case 7:
			mMsgHolder1.contentTxt.setText(mActivity.getString(R.string.system_msg7));
			
			if(mMsgHolder1.imageView.getVisibility() != View.VISIBLE){
				mMsgHolder1.imageView.setVisibility(View.VISIBLE);
			}
			mMsgHolder1.iconImgVw.setImageResource(R.drawable.msg_icon7);
			break;
		default:
			break;
		}
		
		if(type == 2 || type == 3 || type == 4 || type == 6 || type == 7){
			String imgName = info.getImgName();
			// Only a changed image name starts a new load, so rebinding the same message on scroll
			// does not restart downloads.
			if (!imgName.equals(mMsgHolder1.imageView.getTag())) {
				mMsgHolder1.imageView.setTag(imgName);

				// Clearing the old bitmap stops a recycled row from showing another message's
				// image, and lets handleImg's empty-drawable check pass later.
				MyBitmapUtil.setImageViewNull(mMsgHolder1.imageView);
				
				Bitmap imgFilmFromCache = null;
				try {
					// The ".usrImg" prefix plus the image name is the same file name
					// MyFilmRunnable writes, so a thumbnail downloaded once is read from disk
					// afterwards.
					imgFilmFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrImg" + imgName);
				} catch (Exception e) {
					
				}
				// A cached thumbnail is shown at once without a fade; a downloaded one fades in
				// through handleImg.
				if (imgFilmFromCache != null) {
					mMsgHolder1.imageView.setImageDrawable(PressedButtonUtil
							.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilmFromCache, 1f, true, screenWidth), mActivity));
				} else {
					// The handler is made here on the UI thread, so it delivers the downloaded
					// bitmap back on that thread's looper.
					FilmHandler mFilmHandler = new FilmHandler(mMsgHolder1.imageView, info, this);
					Runnable runnable = new MyFilmRunnable(mFilmHandler, info, pos, mMsgHolder1.imageView);
					(new Thread(runnable)).start();
				}
			}

			// A URL already in runningBlurImgList is skipped, so rebinding while a prefetch runs
			// does not start a second thread for it.
			if(!runningBlurImgList.contains(info.getImgUrl())){
				if (info.getImgType() == 21) {
					if (!mActivity.getMyBlurImageCache().isImageExistsInCache(info.getImgUrl())
		            		&& !HandleLocalBitmap.localBigImgExists(mActivity, info.getImgName() + "l")) {
						runningBlurImgList.add(info.getImgUrl());
						new Thread(new GetBlurRunnable(this,info,mMsgHolder1.imageView)).start();
					}
				} else if(info.getImgType() == 31){
		            String imgUrl = info.getImgUrl();
		            // The video address is the cover URL with its last 4 characters replaced, for
		            // example "clip.jpg" becomes "clip.mp4".
		            String videoUrl = imgUrl.substring(0, imgUrl.length() - 4) + ".mp4";
					if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(info.getImgUrl())
			            	&& !HandleLocalBitmap.localChatVideoExists(mActivity,videoUrl)){
						runningBlurImgList.add(info.getImgUrl());
						new Thread(new GetBlurRunnable(this,info,mMsgHolder1.imageView)).start();
					}
	            }
			}
			
			// Set on every bind so the listener holds the current message and position.
			mMsgHolder1.imageView.setOnClickListener(new MyImgeOnClickListener(info, mMsgHolder1.imageView, pos));
		}
		
		String ts = info.getResTs();
		
		// nowTimeStr must hold at least 8 characters before rows are bound. With the initial empty
		// value, substring throws, and getSystemMsgItemView returns an empty view instead.
		mMsgHolder1.tsTxt.setText(MyDateUtil.transferTimeFormate1(ts,nowTimeStr.substring(0, 8),false,false));
		return v;
	}
	/**
	 * Holds the views of one inflated row, plus the imgType its thumbnail was last sized for.
	 */
	private class MsgHolder1{
		RelativeLayout layout;
		ImageView iconImgVw;
		TextView contentTxt;
		TextView tsTxt;
		ImageView imageView;
		ImageView videoFlag;
		LinearLayout mutiImgFlag;
		View end;
		View line;
		
		int imgType = 0;
	}
	
	/**
	 * Brings the dot row to exactly targetIconCount children, adding or removing dots instead of
	 * rebuilding. For example, 5 dots and a target of 3 remove the first two, while 1 dot and a
	 * target of 4 add three 0.005-width dots with 0.008-width side margins.
	 */
	private void setMutiImgFlag(LinearLayout lyt,int targetIconCount){
		try {
			int childCount = lyt.getChildCount();
			if(childCount > targetIconCount){
				int n = childCount - targetIconCount;
				while(n > 0){
					n--;
					lyt.removeViewAt(0);
				}
			}else if(childCount < targetIconCount){
				int n = targetIconCount - childCount;
				int l = (int)(screenWidth*0.005f);
				int m = (int)(screenWidth*0.008f);
				while(n > 0){
					n--;
					View view = new View(mActivity);
					view.setBackgroundResource(R.drawable.muti_img_flag_circle);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							l, l);
					params.setMargins(m, 0, m, 0);
					view.setLayoutParams(params);
					lyt.addView(view);
				}
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Resolves the message from mData at click time, so it reflects the list's contents at the
	 * captured position.
	 */
	private class MyClickListener implements View.OnClickListener{
		int position;
		public MyClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			try {
				SystemMsgInfo mSystemMsgInfo = mData.get(position);
				String img = mSystemMsgInfo.getImgName();
				
				switch (mSystemMsgInfo.getType()) {
				case 1:
					// msg1 : 粉丝
					showFansList();
					break;
				case 2:
					// msg2 : 点赞
					if(!img.isEmpty()){
						String imgName;
						if(".".equals(img.substring(0, 1))){
							imgName = img.substring(1, img.length());
						}else{
							imgName = img;
						}
						showUsrsWhoLikeImgList(imgName);
					}
					break;
				case 3:
					// msg3 : 评论
					showDiscussList(mSystemMsgInfo, position, -1, false);
					break;
				case 4:
					// msg4 : 赞赏
					if(!img.isEmpty()){
						String imgName;
						if(".".equals(img.substring(0, 1))){
							imgName = img.substring(1, img.length());
						}else{
							imgName = img;
						}
						showRewardList(imgName);
					}
					break;
				case 5:
					
					break;
				case 6:
					// msg6 : 回复评论
					showDiscussList(mSystemMsgInfo, position, mSystemMsgInfo.getDiscussId(), true);
					break;
				case 7:
					// msg7 : 被@
					showDiscussList(mSystemMsgInfo, position, mSystemMsgInfo.getDiscussId(), false);
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * The three list helpers differ only in the mode passed to UserListDialog (4, 5 or 17) and in
	 * whether a phone or an image name is set. Each one needs a network connection, otherwise it
	 * shows a toast. The left-out listener slides the page away when the dialog opens, and
	 * SubViewDismissListener slides it back.
	 */
	private void showFansList(){
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				UserListDialog mUserListDialog = new UserListDialog(mActivity, 4);
				mUserListDialog.setDismissListener(new SubViewDismissListener());
				mUserListDialog.setTargetPhone(mActivity.mUserPhone);

				mUserListDialog.setOuterNavigationBarColor(0xFFE8E8E8);
				mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
				
				mUserListDialog.showDialog();
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
			}
		} catch (Exception e) {

		}
	}
	
	private void showUsrsWhoLikeImgList(String imgName){
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				UserListDialog mUserListDialog = new UserListDialog(mActivity, 5);
				mUserListDialog.setDismissListener(new SubViewDismissListener());
				mUserListDialog.setImageName(imgName);
				mUserListDialog.setOuterNavigationBarColor(0xFFE8E8E8);
				mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
				
				mUserListDialog.showDialog();
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
			}
		} catch (Exception e) {

		}
	}	
	
	private void showRewardList(String imgName){
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				UserListDialog mUserListDialog = new UserListDialog(mActivity, 17);
				mUserListDialog.setDismissListener(new SubViewDismissListener());
				mUserListDialog.setImageName(imgName);
				mUserListDialog.setOuterNavigationBarColor(0xFFE8E8E8);
				mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
				
				mUserListDialog.showDialog();
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * Builds a MyCommunityItemInfo from the message so DiscussDialog can show the post. The author
	 * phone is characters 1 to 11 of the image name, so a name shorter than 12 characters throws
	 * and the tap does nothing.
	 */
	private void showDiscussList(SystemMsgInfo mSystemMsgInfo,int position,int topId,boolean showReplyList){
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {

                String authorPhone = mSystemMsgInfo.getImgName().substring(1, 12);
                MyCommunityItemInfo info = new MyCommunityItemInfo(authorPhone, 1,
                		mSystemMsgInfo.getImgUrl(), mSystemMsgInfo.getImgName(),
                		"", "", "", mSystemMsgInfo.getMySubTitle(), mSystemMsgInfo.getDate());
                info.setTime(mSystemMsgInfo.getTime());
                
                info.setEdittingDiscuss(mSystemMsgInfo.getEdittingDiscuss());
                info.setEncodedComment(mSystemMsgInfo.getComment());
                info.setImgType(mSystemMsgInfo.getImgType());
            	info.setImgNameList(mSystemMsgInfo.getImgNameList());
            	info.setImgUrlList(mSystemMsgInfo.getImgUrlList());
                info.setAllowDownload(mSystemMsgInfo.getAllowDownload());
                info.setTopic0(mSystemMsgInfo.getTopic0());
                info.setAddress(mSystemMsgInfo.getAddress());
                
                DiscussDialog mDiscussDialog = new DiscussDialog(mActivity, null, new TextView(mActivity));
                mDiscussDialog.setTopDiscussionId(topId);
                mDiscussDialog.setIsWithImage(true);
                mDiscussDialog.setShowReplyList(showReplyList);
                mDiscussDialog.setBackgroundWhite(true);
                mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss(position));
                mDiscussDialog.showDialog(info,info.getEdittingDiscuss());
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
			}
		} catch (Exception e) {

		}
	}
	
	private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss{
		private int position;
		public MyDiscussDialogDismiss(int pos){
			position = pos;
		}
		
		@Override
		public void onDismiss() {
			
		}
	}



	/**
	 * Opens the full image or video for a row's thumbnail, or retries the thumbnail download if
	 * none is shown yet.
	 */
	private class MyImgeOnClickListener implements View.OnClickListener{
		SystemMsgInfo itemInfo;
		ImageView filmImgvw;
		int position;
		public MyImgeOnClickListener(SystemMsgInfo info,ImageView img,int position) {
			itemInfo = info;
			filmImgvw = img;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// With no bitmap in place, a tap starts another download instead of opening a viewer,
			// and handleImg fills the view once it arrives.
			if(filmImgvw.getDrawable() == null){
				FilmHandler mFilmHandler = new FilmHandler(filmImgvw, itemInfo, SystemMsgAdapter.this);
	            Runnable runnable = new MyFilmRunnable(mFilmHandler,itemInfo,position,filmImgvw);
	    		(new Thread(runnable)).start();
				return;
			}

			if(!MyApplication.isShowingDialog && !MyApplication.isShowingDialog){				
		            // Same author-phone rule as showDiscussList, but here a short name throws out
		            // of onClick, since nothing catches it.
		            String authorPhone = itemInfo.getImgName().substring(1, 12);
		            
		            MyCommunityItemInfo info = new MyCommunityItemInfo(authorPhone, 1,
		            		itemInfo.getImgUrl(), itemInfo.getImgName(),
		                    "", "", "", itemInfo.getMySubTitle(),itemInfo.getDate());
		            info.setTime(itemInfo.getTime());
		            info.setEdittingDiscuss(itemInfo.getEdittingDiscuss());
		            info.setEncodedComment(itemInfo.getComment());
		            info.setImgType(itemInfo.getImgType());
		        	info.setImgNameList(itemInfo.getImgNameList());
		        	info.setImgUrlList(itemInfo.getImgUrlList());
		            info.setAddress(itemInfo.getAddress());

		            info.setAllowDownload(itemInfo.getAllowDownload());
		            info.setTopic0(itemInfo.getTopic0());
		            // Unlike showDiscussList, this copy also carries the like and discussion
		            // counts for the viewer.
		            info.setLikeCount(itemInfo.getlikeCount());
		            info.setDiscussCount(itemInfo.getDiscussCount());
		            
		            // Type 21 opens BigImageDialog and slides the page out at once, while type 31
		            // plays the derived .mp4 with the cover URL. Any other imgType opens nothing.
		            if(itemInfo.getImgType() == 21){		            	
			            BigImageDialog mBigImageDialog = new BigImageDialog(mActivity, itemInfo.getImgType());
		                mBigImageDialog.setIfShowHomePageBtn(true);
		                mBigImageDialog.setDismissListener(new SubViewDismissListener());
		                mBigImageDialog.setShowRightInfo(true);
		            	mBigImageDialog.setIfShowIcon(true);
			            mBigImageDialog.showDialog(info);
			            
			            if (mainLyt != null && titleLyt != null) {
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
							mainLyt.startAnimation(mAnimLeftOut);
							Animation mAnimTitleLeftOut = AnimationUtils
									.loadAnimation(mActivity, R.anim.title_left_out);
							titleLyt.startAnimation(mAnimTitleLeftOut);
						}
		            }else if(itemInfo.getImgType() == 31){
		            	String coverUrl = itemInfo.getImgUrl();
			            String videoUrl = coverUrl.substring(0, coverUrl.length() - 4) + ".mp4";
		            	VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
			            mVideoPlayDialog.setMyCommunityItemInfo(info);
			            mVideoPlayDialog.showDialogNetPath(videoUrl, coverUrl);
		            }
			}
		}
	}

	/**
	 * Static, holding the adapter only weakly, so a running prefetch does not keep the adapter
	 * reachable; if it has been collected, the run does nothing.
	 */
	private static class GetBlurRunnable implements Runnable {
		private WeakReference<SystemMsgAdapter> reference;
		private SystemMsgInfo mSystemMsgInfo;
		private ImageView imgVw;
		
		GetBlurRunnable(SystemMsgAdapter i,SystemMsgInfo mSystemMsgInfo,ImageView imgVw) {
			reference =  new WeakReference<>(i);
			this.mSystemMsgInfo = mSystemMsgInfo;
			this.imgVw = imgVw;
		}

		@Override
		public void run() {
			SystemMsgAdapter mSystemMsgAdapter = reference.get();
			if(mSystemMsgAdapter != null){
				mSystemMsgAdapter.runGetBlur(mSystemMsgInfo, imgVw);
			}
		}
	}
	
	/**
	 * Runs on a worker thread and only fills a cache, never the view. After an 88 ms pause it
	 * checks again that the view still shows this image and that nothing is cached or stored
	 * locally, then fetches.
	 */
	private void runGetBlur(SystemMsgInfo mSystemMsgInfo,ImageView imgVw){
		try {
			Thread.sleep(88);
			Bitmap mBmpBlur;
			if(mSystemMsgInfo.getImgType() == 21){
				if (mSystemMsgInfo.getImgName().equals(imgVw.getTag())
						&& !mActivity.getMyBlurImageCache().isImageExistsInCache(mSystemMsgInfo.getImgUrl())
						&& !HandleLocalBitmap.localBigImgExists(mActivity, mSystemMsgInfo.getImgName() + "l")) {
					// The query asks the server for a webp image fitted within screen width by 1.5
					// times screen width at quality 50; the video branch uses 1.6 times and
					// quality 75. At 1080 px the first box is 1080 by 1620.
					String filmUrlBlur = mSystemMsgInfo.getImgUrl()
							+ "?x-bce-process=image/resize,m_lfit,w_"
							+ screenWidth + ",h_"
							+ (int) (screenWidth * 1.5f) + ",limit_1"
							+ "/quality,Q_50"
							+ "/format,f_"
							+ "webp";

					 mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur,
						screenWidth);
					 
					if (mBmpBlur != null) {
						// The cache key is the plain image URL, not the query URL, which matches
						// the existence checks in getMsg1 and above.
						mActivity.getMyBlurImageCache().addBitmapToCache(mSystemMsgInfo.getImgUrl(), mBmpBlur);
					}
				}
			}else if(mSystemMsgInfo.getImgType() == 31){
				String imgUrl = mSystemMsgInfo.getImgUrl();
				String videoUrl = imgUrl.substring(0, imgUrl.length() - 4) + ".mp4";
				if (mSystemMsgInfo.getImgName().equals(imgVw.getTag())
						&& !mActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl)
						&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)) {
					String filmUrlBlur = imgUrl
							+ "?x-bce-process=image/resize,m_lfit,w_"
							+ screenWidth + ",h_"
							+ (int) (screenWidth * 1.6f) + ",limit_1"
							+ "/quality,Q_75"
							+ "/format,f_"
							+ "webp";

					 mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur,
						screenWidth);
					 
					if (mBmpBlur != null) {
						mActivity.getMyVideoBlurImageCache().addBitmapToCache(imgUrl, mBmpBlur);
					}
				}
			}
		} catch (Exception e) {
			
		}finally{
			// Removed in finally, so a failed or skipped fetch still lets a later bind try again
			// for this URL.
			runningBlurImgList.remove(mSystemMsgInfo.getImgUrl());
		}
	}

	/**
	 * Slides the main and title layouts out, delayed by startOffset; every caller here passes 0.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		int startOffset;
		
		MyLeftOutListener(int offset){
			startOffset = offset;
		}
		
		@Override
		public void leftOut() {
			try {
				if (mainLyt != null && titleLyt != null) {
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
					mAnimLeftOut.setStartOffset(startOffset);
					mainLyt.startAnimation(mAnimLeftOut);
					Animation mAnimTitleLeftOut = AnimationUtils
							.loadAnimation(mActivity, R.anim.title_left_out);
					mAnimTitleLeftOut.setStartOffset(startOffset);
					titleLyt.startAnimation(mAnimTitleLeftOut);
				}
			} catch (Exception e) {

			}
		}
	}
	
	/**
	 * Shared dismiss handler for the dialogs opened here: slides the main and title layouts back,
	 * makes the title visible and calls notifyDataSetChanged so every row is bound again.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

		@Override
		public void onDismiss() {
			try {
				if (mainLyt != null && titleLyt != null) {
					mainLyt.clearAnimation();
					titleLyt.clearAnimation();
					Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainLyt.startAnimation(mAnimLeftIn);
					titleLyt.setVisibility(View.VISIBLE);
					Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					titleLyt.startAnimation(mAnimTitleLeftIn);
				}
				notifyDataSetChanged();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Static with a weak adapter reference, so a pending message does not keep the adapter
	 * reachable; if the adapter is gone, the bitmap is dropped.
	 */
	private static class FilmHandler extends Handler{
		ImageView mImgVwFilm;
		SystemMsgInfo itemInfo;
		private WeakReference<SystemMsgAdapter> reference;
		
		FilmHandler(ImageView ivFilm,SystemMsgInfo info,SystemMsgAdapter mSystemMsgAdapter){
			mImgVwFilm = ivFilm;
			itemInfo = info;
			reference =  new WeakReference<>(mSystemMsgAdapter);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SystemMsgAdapter mSystemMsgAdapter = reference.get();
			if(mSystemMsgAdapter != null){
				mSystemMsgAdapter.handleImg(msg, mImgVwFilm, itemInfo);
			}
		}
	}
	
	/**
	 * Shows the bitmap only if the view still carries this message's image name and holds no
	 * drawable yet. A view recycled for another message, or one already filled from cache, is left
	 * untouched.
	 */
	private void handleImg(Message msg,ImageView mImgVwFilm,SystemMsgInfo itemInfo){
        if (itemInfo.getImgName().equals(mImgVwFilm.getTag()) && mImgVwFilm.getDrawable() == null) {
			
			Bitmap imgFilm = (Bitmap) msg.obj;
        	int imgType = itemInfo.getImgType();
    		mImgVwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
					MyBitmapUtil.getSquareBmp(imgFilm, 1f, true, screenWidth), mActivity));		
	        // Fades the new drawable's alpha from 0 to 255 over 255 ms.
	        ObjectAnimator objectAnimator = ObjectAnimator.ofInt( mImgVwFilm.getDrawable(), "alpha", 0, 255);
	        objectAnimator.setDuration(255);
	        objectAnimator.start();
	        mImgVwFilm.setEnabled(true);
		}
	}
	
	private class MyFilmRunnable implements Runnable{
		private FilmHandler mHandler;
		private SystemMsgInfo sysMsgInfo;
		private int position;
		private ImageView mImgVwFilm;
		MyFilmRunnable(FilmHandler h,SystemMsgInfo info,int position,ImageView mImgVwFilm){
			mHandler = h;
			sysMsgInfo = info;
			this.position = position;
			this.mImgVwFilm = mImgVwFilm;
		}
		@Override
		public void run() {
			// Rows past position 5 wait 35 ms first, spreading out the threads started when many
			// rows bind at once.
			if(position > 5){
				SystemClock.sleep(35);
			}
			String filmImgName = sysMsgInfo.getImgName();
			// The download is skipped if the view has been rebound to another image by now, or if
			// there is no network.
			if (filmImgName.equals(mImgVwFilm.getTag())
					&& MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				try {
					// Asks for a webp filled to a square of usrImgCacheW at quality 100.
					String filmUrl = sysMsgInfo.getImgUrl() + "?x-bce-process=image/resize,m_fill,w_"
							+ usrImgCacheW + ",h_" + usrImgCacheW + "/quality," + "q_100" + "/format,f_"
							+ "webp";
					Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, usrImgCacheW);
					if (mBmp != null) {
						Message msg = new Message();
						// The handler gets a mutable copy while the original is written to disk,
						// so the displayed bitmap and the saved one are separate objects.
						msg.obj = mBmp.copy(mBmp.getConfig(), true);
						mHandler.sendMessage(msg);
						
						// The file is saved under the same ".usrImg" name getMsg1 reads, so later
						// binds load this image from disk instead of the network.
						HandleLocalBitmap.writeImgFile(mActivity, ".usrImg" + filmImgName, mBmp,
								Bitmap.CompressFormat.WEBP);
					}
				} catch (Exception e) {

				}
			}
		}
	}
}
