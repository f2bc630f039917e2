/*
 * Displays nearby shop points of interest as list rows and loads each row's icon in the
 * background. getView lays out a recycled row from screen-width ratios and sizes its text from the
 * app text-size setting. It shows the distance from the activity's current position and binds the
 * icon from the activity's image cache or a local file, or starts a download thread. That thread,
 * UsrIconRunnable calling getIcon, stores the bitmap in the cache and a file, then posts
 * MSG_REFRESH to MyHandler so that notifyDataSetChanged rebinds the rows from the cache. Row
 * clicks open a detail dialog that reports back through the PoiItemListener, and long clicks on
 * recommended items open a share dialog.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.community.dialog.Share2OtherApp;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The list passed to the constructor is kept as the same object, not copied, so changes the caller
 * makes to it show up on the next notifyDataSetChanged. The item flags set here (anim, imgRunning,
 * startObtainTs) are written into those shared items.
 */
public class NearGoodShopAdapter extends BaseAdapter {
	/**
	 * Message codes handled in handleMy; getIcon sends MSG_REFRESH from its worker thread once a
	 * downloaded icon is in the cache.
	 */
	private final int MSG_REFRESH = 1,MSG_TOAST = 2;

	private CommunityActivity mActivity;
	private MyHandler myHandler;
	private ArrayList<MyPoiItem> mData;
	/**
	 * Dismissed when the detail dialog's confirm callback fires; may stay null, which is checked
	 * before use.
	 */
	private Dialog mDialog;
	/**
	 * Receives map and refresh requests from the detail dialog; every use checks it for null, so
	 * leaving it unset only drops those callbacks.
	 */
	private SubviewAppointmentMap.PoiItemListener mPoiItemListener;
	private int screenWidth;
    /**
     * Only row 0 reads this, so a change appears the next time that row is bound.
     */
    private boolean showSearchPoiLyt = false;

	public NearGoodShopAdapter(CommunityActivity activity, ArrayList<MyPoiItem> poiItems) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		mData = poiItems;
		// Handler() with no looper argument binds to the looper of the thread running this
		// constructor, and getIcon's worker threads post back through it.
		myHandler = new MyHandler(NearGoodShopAdapter.this);
	}

	/**
	 * Holds the adapter weakly so queued messages do not keep it reachable; messages that arrive
	 * after it is collected are dropped.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<NearGoodShopAdapter> reference;
		MyHandler(NearGoodShopAdapter activity){
			reference = new WeakReference<NearGoodShopAdapter>(activity);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			final NearGoodShopAdapter activity = reference.get();
			if(activity != null){
				activity.handleMy(msg);
			}
		}
	}
	/**
	 * MSG_REFRESH rebinds all visible rows, so a row whose icon just reached the cache takes the
	 * cache branch in getView. MSG_TOAST expects a String in msg.obj.
	 */
	private void handleMy(Message msg){
		switch (msg.what){
			case MSG_REFRESH:
				try {
				notifyDataSetChanged();
				}catch (Exception e){}
				break;
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity,(String)msg.obj,screenWidth);
				break;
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
		// The position doubles as the id, so ids shift whenever items are inserted into or removed
		// from mData.
		return position;
	}
	
	/**
	 * View references gathered once per inflated row and stored as the row's tag, so recycled rows
	 * skip findViewById and the layout setup.
	 */
	private class MyHolder{
		RelativeLayout searchLyt;
		ImageView searchImg;
		TextView searchTxt;
		RelativeLayout itemLyt;
		LinearLayout txtLyt,locationLyt,locationLytR;
		ImageView poiIconImg;
		TextView titleTxt,poiTypeTxt,detailTxt,locationTxt,locationTxtR;
		LinearLayout totalTagsLyt,tagsLyt;
		View endView;
		/**
		 * The icon URL last bound to poiIconImg. getView reloads only when this differs from the
		 * item's URL, and it is reset to "url" before a load so a failed load leaves the row
		 * eligible to retry.
		 */
		String iconUrl = "url";
	}

	public void setShowSearchPoiLyt(boolean showSearchPoiLyt) {
		this.showSearchPoiLyt = showSearchPoiLyt;
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		MyHolder mHolder = null;
		if(convertView != null){
			mHolder = (MyHolder) convertView.getTag();
		}else{
			mHolder = new MyHolder();

			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_poi, null);

			// All dimensions are fractions of the screen width in pixels. For example, with
			// screenWidth 1080 the search bar height is (int)(1080 × 0.092) = 99 px and its side
			// margins are (int)89.64 = 89 px.
			int searchImgH = (int)(screenWidth * 0.092f),searchImgMW = (int)(screenWidth * 0.083f),
					searchImgML = (int)(screenWidth * 0.036f),
					searchTxtPL = (int)(screenWidth * 0.085f);
			mHolder.searchLyt = (RelativeLayout) convertView.findViewById(R.id.listvw_item_poi_search_lyt);
			ViewGroup.MarginLayoutParams rLParams = (ViewGroup.MarginLayoutParams) mHolder.searchLyt.getLayoutParams();
			rLParams.height = searchImgH;
			rLParams.setMargins(searchImgMW,(int)(screenWidth * 0.045f),searchImgMW,(int)(screenWidth * 0.0f));
			mHolder.searchLyt.setLayoutParams(rLParams);

			int searchImgL = (int)(screenWidth * 0.033f);
			mHolder.searchImg = (ImageView) mHolder.searchLyt.findViewById(R.id.listvw_item_poi_search_img);
			ViewGroup.MarginLayoutParams lLParams = (ViewGroup.MarginLayoutParams) mHolder.searchImg.getLayoutParams();
			lLParams.width = searchImgL;
			lLParams.height = searchImgL;
			lLParams.setMargins(searchImgML,0,0,0);
			mHolder.searchImg.setLayoutParams(lLParams);

			mHolder.searchTxt = (TextView) mHolder.searchLyt.findViewById(R.id.listvw_item_poi_search_txt);
			mHolder.searchTxt.setPadding(searchTxtPL,0,0,0);

			mHolder.itemLyt = (RelativeLayout) convertView.findViewById(R.id.listvw_item_poi_lyt);
			int poiLytMargin = (int)(screenWidth * 0.03f),
					layoutMW = (int)(screenWidth * 0.033f);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mHolder.itemLyt.getLayoutParams();
			layoutParams.setMargins(layoutMW,0,layoutMW,0);
			mHolder.itemLyt.setLayoutParams(layoutParams);

			// With screenWidth 1080 the icon is (int)237.6 = 237 px square, and its left margin is
			// 54 px.
			int txtLytMT = (int)(screenWidth * 0.09f),txtLytMB = (int)(screenWidth * 0.09f),txtLytMR = (int)(screenWidth * 0.05f),
					poiIconImgL = (int)(screenWidth * 0.22f);
			mHolder.poiIconImg = (ImageView) convertView.findViewById(R.id.listvw_item_poi_icon_img);
			lLParams = (ViewGroup.MarginLayoutParams) mHolder.poiIconImg.getLayoutParams();
			lLParams.width  = poiIconImgL;
			lLParams.height = poiIconImgL;
			lLParams.setMargins((int)(screenWidth * 0.05f),0,0,0);
			mHolder.poiIconImg.setLayoutParams(lLParams);

			mHolder.txtLyt = (LinearLayout) convertView.findViewById(R.id.listvw_item_poi_txt_lyt);
			rLParams = (ViewGroup.MarginLayoutParams) mHolder.txtLyt.getLayoutParams();
			// The 0.32 left margin clears the icon, which occupies 0.05 + 0.22 = 0.27 of the
			// width. getView resets this margin to 0.055 when an item has no icon.
			rLParams.setMargins((int)(screenWidth * 0.32f),txtLytMT,txtLytMR,txtLytMB);
			mHolder.txtLyt.setLayoutParams(rLParams);

			mHolder.titleTxt = (TextView) mHolder.txtLyt.findViewById(R.id.listvw_item_poi_title_txt);
			mHolder.titleTxt.setPadding((int)(screenWidth * 0.016f),0,(int)(screenWidth * 0.02f),0);
			mHolder.titleTxt.setLineSpacing(screenWidth * 0.006f,1);
			mHolder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			int poiTypeTxtPH = (int)(screenWidth * 0.012f),poiTypeTxtPW = (int)(screenWidth * 0.0f);
			mHolder.poiTypeTxt = (TextView) mHolder.txtLyt.findViewById(R.id.listvw_item_poi_type);
			mHolder.poiTypeTxt.setPadding(poiTypeTxtPW,poiTypeTxtPH,poiTypeTxtPW,poiTypeTxtPH + 2);
			mHolder.poiTypeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			mHolder.detailTxt = (TextView) mHolder.txtLyt.findViewById(R.id.listvw_item_poi_detail_txt);
			mHolder.detailTxt.setLineSpacing(screenWidth * 0.02f,1);
			mHolder.detailTxt.setPadding((int)(screenWidth * 0.02f),(int)(screenWidth * 0.023f),(int)(screenWidth * 0.03f),0);

			mHolder.totalTagsLyt = (LinearLayout) mHolder.txtLyt.findViewById(R.id.listvw_item_poi_tags_total_lyt);
			rLParams = (ViewGroup.MarginLayoutParams) mHolder.totalTagsLyt.getLayoutParams();
			rLParams.setMargins(0,(int)(screenWidth * 0.026f),0,(int)(screenWidth * 0.01f));
			mHolder.totalTagsLyt.setLayoutParams(rLParams);

			mHolder.tagsLyt = (LinearLayout) mHolder.totalTagsLyt.findViewById(R.id.listvw_item_poi_tags_lyt);

			mHolder.locationLyt = (LinearLayout) mHolder.totalTagsLyt.findViewById(R.id.listvw_item_poi_location_tag_lyt);
			rLParams = (ViewGroup.MarginLayoutParams)mHolder.locationLyt.getLayoutParams();
			rLParams.setMargins((int)(screenWidth * 0.012f),0,(int)(screenWidth * 0.0f),0);
			mHolder.locationLyt.setLayoutParams(rLParams);
			int locationImgMH = (int)(screenWidth * 0.02f),locationImgL = (int)(screenWidth * 0.045f),
					locationImgP = (int)(screenWidth * 0.008f);
			ImageView locationBtn = (ImageView)mHolder.locationLyt.findViewById(R.id.listvw_item_poi_location_tag_img);
			ViewGroup.MarginLayoutParams lP = (ViewGroup.MarginLayoutParams) locationBtn.getLayoutParams();
			lP.height = locationImgL;
			lP.width  = locationImgL;
			lP.setMargins(locationImgMH,locationImgMH,0,locationImgMH);

			locationBtn.setLayoutParams(lP);
			locationBtn.setPadding(locationImgP,locationImgP,locationImgP,locationImgP);
			locationBtn.setAlpha(0.75f);
			mHolder.locationTxt = (TextView)mHolder.locationLyt.findViewById(R.id.listvw_item_poi_location_tag_txt);
			mHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.027f);
			mHolder.locationTxt.setPadding((int)(screenWidth * 0.013f),0,(int)(screenWidth * 0.0),0);
			mHolder.locationLyt.setAlpha(0.8f);
			mHolder.locationLyt.setBackgroundColor(Color.TRANSPARENT);

			mHolder.endView = convertView.findViewById(R.id.listvw_item_poi_end);
			ViewGroup.MarginLayoutParams mlP = (ViewGroup.MarginLayoutParams) mHolder.endView.getLayoutParams();
			mlP.height = (int)(screenWidth * 0.4f);
			mHolder.endView.setLayoutParams(mlP);

			// A second distance badge beside the text block. It is shown instead of locationLyt
			// when the item has no icon, so exactly one distance view can be visible per row.
			mHolder.locationLytR = (LinearLayout)mHolder.itemLyt.findViewById(R.id.listvw_item_poi_location_lyt);
			rLParams = (ViewGroup.MarginLayoutParams)mHolder.locationLytR.getLayoutParams();
			rLParams.setMargins(0,0,(int)(screenWidth * 0.025f),0);
			mHolder.locationLytR.setLayoutParams(rLParams);
			locationImgMH = (int)(screenWidth * 0.02f);locationImgL = (int)(screenWidth * 0.045f);
			locationImgP = (int)(screenWidth * 0.008f);
			locationBtn = (ImageView)mHolder.locationLytR.findViewById(R.id.listvw_item_poi_location_img);
			lP = (ViewGroup.MarginLayoutParams) locationBtn.getLayoutParams();
			lP.height = locationImgL;
			lP.width  = locationImgL;
			lP.setMargins(locationImgMH,locationImgMH,0,locationImgMH);

			locationBtn.setLayoutParams(lP);
			locationBtn.setPadding(locationImgP,locationImgP,locationImgP,locationImgP);
			locationBtn.setAlpha(0.75f);
			mHolder.locationTxtR = (TextView)mHolder.locationLytR.findViewById(R.id.listvw_item_poi_location_txt);
			mHolder.locationTxtR.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
			mHolder.locationTxtR.setPadding((int)(screenWidth * 0.013f),0,(int)(screenWidth * 0.026),0);

			// The tag stored here is what the convertView branch casts back, so every inflated row
			// must pass through this setup.
			convertView.setTag(mHolder);
		}
		// These sizes are recomputed on every bind, so a change to MyApplication.appTxtSize shows
		// up on recycled rows too. Levels 1 to 3 step the size up and any other value uses the
		// largest; with screenWidth 1080 and level 1 the search text is 32.4 px.
		float textSize;
		if(MyApplication.appTxtSize == 1){
			textSize = screenWidth * 0.030f;
		}else if(MyApplication.appTxtSize == 2){
			textSize = screenWidth * 0.031f;
		}else if(MyApplication.appTxtSize == 3){
			textSize = screenWidth * 0.032f;
		}else{
			textSize = screenWidth * 0.033f;
		}
		mHolder.searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(MyApplication.appTxtSize == 1){
			textSize = screenWidth * 0.0285f;
		}else if(MyApplication.appTxtSize == 2){
			textSize = screenWidth * 0.030f;
		}else if(MyApplication.appTxtSize == 3){
			textSize = screenWidth * 0.033f;
		}else{
			textSize = screenWidth * 0.036f;
		}
		mHolder.detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// also used for the type label and the tag views
		float detailTxtSize = textSize;
		if(MyApplication.appTxtSize == 1){
			textSize = screenWidth * 0.0330f;
		}else if(MyApplication.appTxtSize == 2){
			textSize = screenWidth * 0.0345f;
		}else if(MyApplication.appTxtSize == 3){
			textSize = screenWidth * 0.0355f;
		}else {
			textSize = screenWidth * 0.0355f;
		}
		mHolder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mHolder.poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTxtSize);
		if(MyApplication.appTxtSize == 1){
			textSize = screenWidth * 0.027f;
		}else if(MyApplication.appTxtSize == 2){
			textSize = screenWidth * 0.028f;
		}else if(MyApplication.appTxtSize == 3){
			textSize = screenWidth * 0.030f;
		}else{
			textSize = screenWidth * 0.030f;
		}
		mHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(MyApplication.appTxtSize == 1){
			textSize = screenWidth * 0.029f;
		}else if(MyApplication.appTxtSize == 2){
			textSize = screenWidth * 0.030f;
		}else if(MyApplication.appTxtSize == 3){
			textSize = screenWidth * 0.030f;
		}else{
			textSize = screenWidth * 0.030f;
		}
		mHolder.locationTxtR.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		try {
			// Only the first row carries the search bar, and a recycled row that moves away from
			// position 0 hides it again.
			if(position == 0 && showSearchPoiLyt) {
				ViewAnimUtil.setVisibility(mHolder.searchLyt, View.VISIBLE);
				mHolder.searchLyt.setOnClickListener(new SearchListener());
			}else{
				ViewAnimUtil.setVisibility(mHolder.searchLyt, View.GONE);
			}
			MyPoiItem mPoiItem = mData.get(position);
			ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) mHolder.txtLyt.getLayoutParams();
			// Rows without an icon hide the image, widen the text block leftwards, and reserve a
			// 0.28 right margin for the right-hand distance badge.
			if (mPoiItem.getPoiIconUrl().isEmpty()) {
				if (mHolder.poiIconImg.getVisibility() == View.VISIBLE) {
					mHolder.poiIconImg.clearAnimation();
					mHolder.poiIconImg.setVisibility(View.GONE);
				}
				int left = (int) (screenWidth * 0.055f);
				// Layout params are written back only when the margin has to change, so a recycled
				// row already in the right mode is not laid out again.
				if(rlp.leftMargin != left) {
					rlp.leftMargin = left;
					rlp.rightMargin = (int) (screenWidth * 0.28f);
					mHolder.txtLyt.setLayoutParams(rlp);
				}
				if (mHolder.locationLyt.getVisibility() == View.VISIBLE)
					mHolder.locationLyt.setVisibility(View.GONE);
				// A latitude or longitude of exactly 0 is taken as having no current position, and
				// the distance badge is hidden.
				if(mActivity.getLatitude() == 0 || mActivity.getLongitude() == 0){
					if (mHolder.locationLytR.getVisibility() == View.VISIBLE)
						mHolder.locationLytR.setVisibility(View.GONE);
				}else {
					LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
					// calculateLineDistance returns the straight-line distance in metres as a
					// float, and the int cast drops the fraction before NumUtil.formatDistance
					// turns it into text.
					int distance = (int) AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(),
							mActivity.getLongitude()), new LatLng(mLatLonPoint.getLatitude(),
							mLatLonPoint.getLongitude()));
					mHolder.locationTxtR.setText(NumUtil.formatDistance(distance));
					if (mHolder.locationLytR.getVisibility() != View.VISIBLE)
						mHolder.locationLytR.setVisibility(View.VISIBLE);
				}
			} else {
				// Rows with an icon show the distance inside the tag row (locationLyt) and hide
				// the right-hand badge.
				if (mHolder.poiIconImg.getVisibility() != View.VISIBLE)
					mHolder.poiIconImg.setVisibility(View.VISIBLE);
				int left = (int)(screenWidth * 0.32f);
				if(rlp.leftMargin != left) {
					rlp.leftMargin = left;
					rlp.rightMargin = (int) (screenWidth * 0.05f);
					mHolder.txtLyt.setLayoutParams(rlp);
					}
				if (mHolder.locationLytR.getVisibility() == View.VISIBLE)
					mHolder.locationLytR.setVisibility(View.GONE);

				if(mActivity.getLatitude() == 0 || mActivity.getLongitude() == 0){
					if (mHolder.locationLyt.getVisibility() == View.VISIBLE)
						mHolder.locationLyt.setVisibility(View.GONE);
				}else {
					LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
					int distance = (int) AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(),
							mActivity.getLongitude()), new LatLng(mLatLonPoint.getLatitude(),
							mLatLonPoint.getLongitude()));
					mHolder.locationTxt.setText(NumUtil.formatDistance(distance));
					if (mHolder.locationLyt.getVisibility() != View.VISIBLE)
						mHolder.locationLyt.setVisibility(View.VISIBLE);
				}
			}
			// The icon is loaded in three tiers: memory cache, then the local file, then a
			// background download. Nothing reloads when the holder already shows this URL or the
			// item has no icon.
			if (!mHolder.iconUrl.equals(mPoiItem.getPoiIconUrl()) && !mPoiItem.getPoiIconUrl().isEmpty()) {
				MyBitmapUtil.recycleImageView(mHolder.poiIconImg);
				mHolder.iconUrl = "url";
				Bitmap imgIconFromCache = mActivity.getMyShopIconImageCache().getImageFromCache(mPoiItem.getPoiIconUrl());
				if (imgIconFromCache != null) {
					// The anim flag is set only when a download starts, so only an icon that
					// arrives through the cache after a download fades in, and only once.
					if (mData.get(position).getAnim()) {
						mData.get(position).setAnim(false);
						AlphaAnimation alphaAnim = new AlphaAnimation((float)0.0,(float)1.0);
						alphaAnim.setDuration(300);
						mHolder.poiIconImg.startAnimation(alphaAnim);
					}
					mHolder.poiIconImg.setImageBitmap(DrawSubtitle.getRoundedRectangle(imgIconFromCache,true,screenWidth * 0.024f));
					mHolder.iconUrl = mPoiItem.getPoiIconUrl();
					mData.get(position).setImgRunning(false);
				}else{
					// The file name is ".shopImg" plus a name derived from the URL, the same name
					// getIcon writes after a download, so a later bind can find it.
					Bitmap imgIconFromLocal = HandleLocalBitmap.readImgFile(mActivity,".shopImg" + HandleLocalBitmap.getImgFileName(mPoiItem.getPoiIconUrl()));
					if(imgIconFromLocal != null){
						mHolder.poiIconImg.setImageBitmap(DrawSubtitle.getRoundedRectangle(imgIconFromLocal,true,screenWidth * 0.024f));
						mHolder.iconUrl = mPoiItem.getPoiIconUrl();
						mData.get(position).setImgRunning(false);
					}
					else if(!mData.get(position).getImgRunning() || System.currentTimeMillis() - mData.get(position).getStartObtainTs() > 5000) {
						mData.get(position).setAnim(true);
						mData.get(position).setStartObtainTs(System.currentTimeMillis());
						new Thread(new UsrIconRunnable(mPoiItem.getPoiIconUrl(),NearGoodShopAdapter.this)).start();
						mData.get(position).setImgRunning(true);
					}
				}
			}
			String type = mPoiItem.getType();
			// The type label and the tags both appear only for recommended items with non-empty
			// text.
			if (mPoiItem.getRecommend() && type != null && !type.isEmpty()) {
				mHolder.poiTypeTxt.setText(type);
				mHolder.poiTypeTxt.setVisibility(View.VISIBLE);
			} else {
				mHolder.poiTypeTxt.setVisibility(View.GONE);
			}
			String tagStr =mPoiItem.getTags();
			if(mPoiItem.getRecommend() && tagStr != null && !tagStr.isEmpty()){
				try {
					// The old tag views are cleared first, because a recycled row still holds the
					// tags of its previous item.
					mHolder.tagsLyt.removeAllViews();
					// Each ";"-separated part becomes one grey tag view, so "a;b" yields two tags.
					String[] tags = mPoiItem.getTags().split(";");
					for (String tag : tags) {
						int mW = (int) (screenWidth * 0.007),mH = (int) (screenWidth * 0.009),
								pH = (int) (screenWidth * 0.018),pW = (int) (screenWidth * 0.026);
						TextView textView = new TextView(mActivity);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(0,mH,mW,mH);
						params.gravity = Gravity.CENTER_VERTICAL;
						textView.setLayoutParams(params);
						textView.setSingleLine();
						textView.setTextColor(Color.GRAY);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailTxtSize);
						textView.setText(tag);
						textView.setPadding(pW,pH,pW,pH);
						textView.setBackgroundResource(R.drawable.poi_tag_bg);
						mHolder.tagsLyt.addView(textView);
					}
					mHolder.totalTagsLyt.setVisibility(View.VISIBLE);
				}catch (Exception e) {
					mHolder.totalTagsLyt.setVisibility(View.GONE);
				}
			}else{
				mHolder.totalTagsLyt.setVisibility(View.GONE);
			}
			mHolder.titleTxt.setText(mPoiItem.getTitle());
			String snippet = mPoiItem.getSnippet();
			mHolder.detailTxt.setText(snippet);
			// Only the last row shows the trailing spacer, which is 0.4 of the screen width tall
			// and leaves room below the final item.
			if (position == mData.size() - 1 ) {
				if (mHolder.endView.getVisibility() != View.VISIBLE)
					mHolder.endView.setVisibility(View.VISIBLE);
			} else {
				if (mHolder.endView.getVisibility() != View.GONE)
					mHolder.endView.setVisibility(View.GONE);
			}
			// New listeners are attached on every bind because a recycled row must act on its
			// current item and position, not the one it was built for.
			mHolder.itemLyt.setOnClickListener(new ItemClickListener(mPoiItem,mHolder.poiIconImg,position));
			mHolder.itemLyt.setOnLongClickListener(new MyItemLongListener(mPoiItem));
		}catch(Exception e){}
		return convertView;
	}

	/**
	 * Runs getIcon off the main thread and holds the adapter weakly, so a thread that starts after
	 * the adapter is collected does nothing.
	 */
	private static class UsrIconRunnable implements Runnable{
		private String url;
		private WeakReference<NearGoodShopAdapter> reference;
		UsrIconRunnable(String url, NearGoodShopAdapter activity){
			this.url = url;
			reference = new WeakReference<NearGoodShopAdapter>(activity);
		}
		@Override
		public void run(){
			final NearGoodShopAdapter activity = reference.get();
			if(activity != null){
				activity.getIcon(url);
			}
		}
	}
	/**
	 * Runs on a worker thread and only when the network is available. Any failure is swallowed, so
	 * the row keeps retrying through getView's timeout rule.
	 */
	private void getIcon(String url){
		if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			try {
				int shopIconL = (int)(screenWidth * 0.25f);
				// The request asks the server for a square thumbnail as wide as shopIconL; with
				// screenWidth 1080 that is w_270,h_270.
				String iconUrl = url + "?x-bce-process=image/resize,m_fill,w_" + shopIconL + ",h_" + shopIconL + "/quality,"
						+ "q_" + 100 + "/format,f_" + "webp";//生成缩略图
				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, shopIconL);
				if(mBmp != null){
					// The bitmap is cached under the plain URL rather than the sized request URL,
					// because getView looks it up by getPoiIconUrl.
					mActivity.getMyShopIconImageCache().addBitmapToCache(url, mBmp);
					Message msg = new Message();
					msg.what = MSG_REFRESH;
					// The refresh is posted before the file write, so the list updates without
					// waiting for disk.
					myHandler.sendMessage(msg);

					HandleLocalBitmap.writeImgFile(mActivity,".shopImg" + HandleLocalBitmap.getImgFileName(url), mBmp, Bitmap.CompressFormat.WEBP);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the dialog that a confirm from the detail dialog dismisses.
	 */
	public void setMyDialog(Dialog dialog) {
		this.mDialog = dialog;
	}
	
	/**
	 * Captures the bound item, its icon view and its position. onClick reads mData at that
	 * position, so it relies on the list not shrinking while the row is shown.
	 */
	private class ItemClickListener implements OnClickListener{

		private MyPoiItem mPoiItem;
		private ImageView imageView;
		private int position;

		ItemClickListener(MyPoiItem poiItem,ImageView imgView,int position){
			mPoiItem = poiItem;
			imageView = imgView;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicking a row with an icon URL but no image retries the download if none is running
			// or the last attempt started more than 3000 ms ago, a shorter wait than the 5000 ms
			// used in getView.
			if(!mPoiItem.getPoiIconUrl().isEmpty() && imageView.getDrawable() == null &&
					(!mData.get(position).getImgRunning() || System.currentTimeMillis() - mData.get(position).getStartObtainTs() > 3000)) {
				mData.get(position).setStartObtainTs(System.currentTimeMillis());
				new Thread(new UsrIconRunnable(mPoiItem.getPoiIconUrl(),NearGoodShopAdapter.this)).start();
				mData.get(position).setImgRunning(true);
			}

			// The enshrine option is offered only for recommended items.
			final PoiDetailDialog mPoiDetailDialog = new PoiDetailDialog(mActivity);
			mPoiDetailDialog.setShowEnshrine(mPoiItem.getRecommend());
			mPoiDetailDialog.setBtnStr("发起活动讨论");

			// confirm dismisses the host dialog and asks the listener to move the map to the item
			// and show the invitation dialog; refresh is passed through unchanged.
			class MyPoiDetailListener implements PoiDetailDialog.PoiDetailListener{
				@Override
				public void confirm(){
					if(mDialog != null)
						mDialog.dismiss();
					if(mPoiItemListener != null) {
						LatLonPoint latLonPoint = mPoiItem.getLatLonPoint();
						mPoiItemListener.updateMapCameraAndShowInvitationDialog(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()),mPoiItem);
					}
				}
				@Override
				public void refresh(){
					if(mPoiItemListener != null) {
						mPoiItemListener.refresh();
					}
				}
			}
			mPoiDetailDialog.setPoiDetailListener(new MyPoiDetailListener());
			mPoiDetailDialog.showDialog(mPoiItem);
		}
		
	}

	/**
	 * Attached only to the search bar on row 0, and opens the activity's search dialog.
	 */
	private class SearchListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			mActivity.showSearchPoiDialog();
		}
	}
	/**
	 * Copies the item's latitude, longitude, title, snippet and id to the clipboard as one
	 * space-separated line.
	 */
	private class ItemLongClickListener implements OnLongClickListener{

		private MyPoiItem mPoiItem;
		ItemLongClickListener(MyPoiItem poiItem){
			mPoiItem = poiItem;
		}
		
		@Override
		public boolean onLongClick(View v) {
			try{
			ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", mPoiItem.getLatLonPoint().getLatitude() + " "
					+ mPoiItem.getLatLonPoint().getLongitude() + " " + mPoiItem.getTitle() + " " + mPoiItem.getSnippet() + " "
					+ mPoiItem.getPoiIdGaode());
			cm.setPrimaryClip(mClipData);
			}catch(Exception e){}
			// Returning false leaves the long press unconsumed, so the view can still report a
			// click when the press ends.
			return false;
		}
		
	}

	/**
	 * May be called after rows are bound, because dialogs read this field only when their
	 * callbacks run.
	 */
	public void setPoiItemListener(SubviewAppointmentMap.PoiItemListener poiItemListener){
		this.mPoiItemListener = poiItemListener;
	}

	/**
	 * Opens the share dialog only for recommended items.
	 */
	private class MyItemLongListener implements OnLongClickListener{
		private MyPoiItem mPoiItem;
		MyItemLongListener(MyPoiItem theMyPoiItem){
			mPoiItem = theMyPoiItem;
		}

		@Override
		public boolean onLongClick(View v) {
			try{
				if(mPoiItem.getRecommend()){
					Share2OtherApp mShare2OtherApp = new Share2OtherApp(mActivity);
					mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_SHOP);
					mShare2OtherApp.setPoiInfo(mPoiItem);
					mShare2OtherApp.showDialog();
					// Returning true consumes the long press, so the row's click does not fire as
					// well. Non-recommended items fall through to false.
					return true;
				}
			}catch(Exception e) {}
			return false;
		}
	}

	/**
	 * Opens a destination map centred on the item, titled with its title and snippet.
	 */
	private class LocationClickListener implements OnClickListener{
		private MyPoiItem mPoiItem;
		LocationClickListener(MyPoiItem theMyPoiItem){
			mPoiItem = theMyPoiItem;
		}
		@Override
		public void onClick(View v) {
			DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
			LatLonPoint latLonPoint = mPoiItem.getLatLonPoint();
			// A typePos of 0 or more is used as is; a negative one is replaced by a type derived
			// from the item's type code.
			mDestinationMapDialog.showDialog(latLonPoint.getLatitude(),latLonPoint.getLongitude(),mPoiItem.getTypePos() >= 0 ?
							mPoiItem.getTypePos() : ActivityInfoHelper.getActivityType(mPoiItem.getTypeCode()),mPoiItem.getTitle(),mPoiItem.getSnippet());
		}
	}
}
