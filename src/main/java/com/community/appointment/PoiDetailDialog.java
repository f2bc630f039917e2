/*
 * Shows a bottom-sheet dialog for one MyPoiItem with its banner, icon, title, tags, price,
 * distance, discounts, a scrollable strip of detail images, a wish-list counter and a confirm
 * button. showDialog inflates the layout and sizes every view as a fraction of screenWidth. It
 * then starts worker threads for images found neither on disk nor in the activity's shop icon
 * cache, and for the wish-list state. Those threads reach the dialog through WeakReferences, fill
 * the shared cache and post Message codes to MyHandler, whose handleMy redraws the views on the
 * handler's thread. setBtnStr and setShowEnshrine are read only inside showDialog, so they must be
 * called before it.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.Share2OtherApp;
import com.community.dialog.UsrListSemiDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.VerifyDialog;
import com.community.dialog.ViewPagerDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.MyHorizontalScrollView;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyFitSysUtil;
import com.my.other.MyImageCache;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoiDetailDialog {
	/**
	 * Source of the screen metrics, the user's phone values, the shop icon cache and the current
	 * location; the cache is shared between the worker threads that fill it and handleMy, which
	 * reads it.
	 */
	private CommunityActivity mActivity;
	private int screenWidth;
    private int screenHeight;
    /**
     * Copied from the activity in the constructor and put as-is into the query string of every
     * server request built here.
     */
    public String encodedPhone;
    private int navigationBarH;
	private String mUserPhone;
	private int bannerW;
	private int bannerH;
	private int imgDetailH;
	private int imgDetailW;
	private int iconL;
	private Dialog mDialog;
	private ImageView bannerVw;
	/**
	 * Local mirror of the wish-list state, written only by setEnshineLyt; a tap on the counter
	 * sends the opposite of this value, so it decides whether the tap adds or removes.
	 */
	private boolean inMyWishList=false;
	private ImageView enshrineImg;
	private TextView enshrineTxt;
	/**
	 * Passed to DiscountDialog and ViewPagerDialog so that child dialogs use one cache, and
	 * emptied when this dialog is dismissed or on MSG_CLEAR_IMG_CACHE.
	 */
	private MyImageCache mBlurImgCache;
	private LinearLayout enshrineLyt;
	private LinearLayout imgDetailInnerLyt;
	private ImageView iconImgVw;
	/**
	 * Values for Message.what; workers set them and handleMy switches on them, so every new code
	 * needs a case there.
	 */
	private final int MSG_REFRESH_CILCK=1;
    private final int MSG_REFRESH_GET=2;
    private final int MSG_REFRESH_BANNER=3;
    private final int MSG_REFRESH_IMG_DETAIL=4;
    private final int MSG_REFRESH_ICON=5;
    private final int MSG_CLEAR_IMG_CACHE=6;
    private final int MSG_TOAST=10;
    private final int MSG_GET_IF_VERIFY=7;
    private MyHandler myHandler;
    /**
     * Text for the confirm button, applied in showDialog; changing it after the dialog is shown
     * has no visible effect.
     */
    private String btnStr="选定活动地点";
    /**
     * When false, showDialog starts no wish-list query, so the counter keeps its initial "0" and
     * the enshrine layout is never made visible by setEnshineLyt.
     */
    private boolean showEnshrine=false;
    /**
     * Optional callback; both calls below are skipped when it is null.
     */
    private PoiDetailListener mPoiDetailListener;
    
	/**
	 * Derives all base sizes from screenWidth. For a 1080 px width: bannerW 918, bannerH 395,
	 * imgDetailH 237, imgDetailW 324 and iconL 138, each truncated by the int cast. The handler is
	 * built here, so Handler() binds to the looper of the constructing thread, and every view
	 * update from the workers runs on that thread.
	 */
	public PoiDetailDialog(CommunityActivity activity) {
		super();
		mActivity=activity;
		screenWidth=mActivity.screenWidth;
		screenHeight=mActivity.screenHeight;
		mUserPhone=mActivity.mUserPhone;
		encodedPhone=mActivity.encodedPhone;
		navigationBarH=mActivity.navigationBarH;
		// bannerH and the two image-detail sizes are fields that showDialog overwrites, so a
		// second showDialog on the same instance starts from the changed values.
		bannerW=(int)(screenWidth*0.85F);
		bannerH=(int)(screenWidth*0.366F);
		imgDetailH=(int)(screenWidth*0.22F);
		imgDetailW=(int)(screenWidth*0.30F);
		iconL=(int)(screenWidth*0.128F);
        myHandler=new MyHandler(this);
		// The argument 15 is handed straight to MyImageCache; its meaning lives in that class.
		mBlurImgCache=new MyImageCache(15);
	}
	
	/**
	 * Applies one posted result to the views. Each image case re-reads the bitmap from the shop
	 * icon cache under the plain URL carried in msg.obj and does nothing when it is absent. The
	 * try blocks swallow failures, so a message that arrives before showDialog built its views, or
	 * after a view was left null, is simply dropped.
	 */
	private void handleMy(Message msg){
		switch (msg.what) {
        // Sent after a successful add or remove: arg1 is 1 for "in list" and arg2 is the guest
        // count. Only this case, and not MSG_REFRESH_GET, notifies the listener through refresh.
        case MSG_REFRESH_CILCK:
        	try {
				setEnshineLyt((msg.arg1==1)?true:false,msg.arg2);
				if(mPoiDetailListener!=null)mPoiDetailListener.refresh();
			} catch (Exception e) {;}
        	break;
        case MSG_REFRESH_GET:
        	try {
				setEnshineLyt((msg.arg1==1)?true:false,msg.arg2);
			} catch (Exception e) {;}
        	break;
        // The banner bitmap is rounded with a corner radius of 1.6% of the width, about 17 px at
        // 1080, and faded in over 333 ms.
        case MSG_REFRESH_BANNER:
        	try {
				String bannerUrl=(String)msg.obj;
				Bitmap mBmp2=mActivity.getMyShopIconImageCache().getImageFromCache(bannerUrl);
				if(mBmp2!=null){
					AlphaAnimation animation=new AlphaAnimation(0f,1f);
    	            animation.setDuration(333);
    				bannerVw.startAnimation(animation);
    				bannerVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle(mBmp2, true, screenWidth*0.016F), mActivity));
				}
			} catch (Exception e) {;}
        	break;
        case MSG_REFRESH_IMG_DETAIL:
        	try {
				String url=(String)msg.obj;
				Bitmap mBmp2=mActivity.getMyShopIconImageCache().getImageFromCache(url);
				// pos is the loop index i from showDialog, which is also the child index in
				// imgDetailInnerLyt, and child 0 of each item is its ImageView; the item-building
				// order must keep both facts true.
				int pos=msg.arg1;
				if(mBmp2!=null){
					LinearLayout itemLyt=(LinearLayout)imgDetailInnerLyt.getChildAt(pos);
					ImageView imgW=(ImageView)itemLyt.getChildAt(0);
			    			imgW.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle(mBmp2, true, screenWidth*0.016F), mActivity));	
				    	AlphaAnimation animation=new AlphaAnimation(0f,1f);
			    	    animation.setDuration(333);
			    		imgW.startAnimation(animation);
				}
			} catch (Exception e) {;}
        	break;
        // iconImgVw is assigned only when the item has a circle icon URL, and that is also the
        // only case in which the icon thread starts, so the view exists whenever this message is
        // sent.
        case MSG_REFRESH_ICON:
        	try {
				String url=(String)msg.obj;
				Bitmap mBmp2=mActivity.getMyShopIconImageCache().getImageFromCache(url);
				if(mBmp2!=null){
			    	iconImgVw.setImageBitmap(mBmp2);
			    	AlphaAnimation animation=new AlphaAnimation(0f,1f);
			    	animation.setDuration(333);
			    	iconImgVw.startAnimation(animation);
				}
			} catch (Exception e) {;}
        	break;
        case MSG_CLEAR_IMG_CACHE:
        	mBlurImgCache.clearAllCache();
        	break;
        // Posted only by ifVerify. An arg1 of 1 confirms and closes this dialog; any other value
        // opens VerifyDialog and leaves this one open.
        case MSG_GET_IF_VERIFY:
        	int ifVerify=msg.arg1;
        	if(ifVerify==1){
        		if(mPoiDetailListener!=null){
        			mPoiDetailListener.confirm();
        		}
	    		mDialog.dismiss();
        	}else{
        		new VerifyDialog(mActivity).showDialog();
        	}
        	break;
        // msg.obj must be the String to display.
        case MSG_TOAST: 
        	MyToastUtil.showToast(mActivity, (String)msg.obj, screenWidth);
        	break;
		} 
	}
	
	/**
	 * Static, so a queued Message holds no strong link to the dialog; once the dialog is
	 * collected, reference.get() returns null and the message is ignored.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<PoiDetailDialog> reference;

		MyHandler(PoiDetailDialog f) {
			reference = new WeakReference<PoiDetailDialog>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PoiDetailDialog poiDetailDialog = reference.get();
			if (poiDetailDialog != null) {
				poiDetailDialog.handleMy(msg);
			}
		}
	};
	
	/**
	 * Takes effect on the next showDialog call.
	 */
	public void setBtnStr(String str){
		btnStr=str;
	}
	
	public void setShowEnshrine(boolean show){
		showEnshrine=show;
	}
    
    /**
     * Redraws the counter from a server answer. For example, ifInList true with guestCount 12
     * shows icon poi_enshrine_1 with the text "12". The layout fades in over 388 ms only the first
     * time it is not yet VISIBLE; later updates change it in place without an animation.
     */
    private void setEnshineLyt(boolean ifInList,int guestCount){
    	inMyWishList=ifInList;
    	if(ifInList){
    		enshrineTxt.setTextColor(0xfff2c66a);
            enshrineImg.setImageResource(R.drawable.poi_enshrine_1);
    	}else{
    		enshrineTxt.setTextColor(0xffcccccc);
            enshrineImg.setImageResource(R.drawable.poi_enshrine_0);
    	}
        enshrineTxt.setText(String.valueOf(guestCount));
        if(enshrineLyt.getVisibility()!=View.VISIBLE){
            enshrineLyt.setVisibility(View.VISIBLE);	  
            AlphaAnimation animation=new AlphaAnimation(0,1);
            animation.setDuration(388);
            enshrineLyt.startAnimation(animation);
        }
    }
    
    /**
     * Builds the whole dialog from mPoiItem and then shows it. Everything runs inside one try, so
     * an exception at any step, such as a missing view or a JSON error, leaves the dialog unshown
     * without notice. It writes the fields bannerVw, iconImgVw, imgDetailInnerLyt, enshrineLyt,
     * enshrineTxt, enshrineImg and mDialog, and handleMy and the click listeners depend on them.
     */
    public void showDialog(MyPoiItem mPoiItem){
    	try {
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.poi_detail_dialog, null,true);
			// One listener instance serves the banner, share, who-enshrined, location, discount
			// and confirm views; it tells them apart by view id.
			MyClickListener l=new MyClickListener(mPoiItem);
			View topVw=mView.findViewById(R.id.dialog_poi_detail_poi_top_vw);
            ViewGroup.MarginLayoutParams topVwP=(ViewGroup.MarginLayoutParams)topVw.getLayoutParams();
            topVwP.height=(int)(screenWidth*0.135F);
            topVw.setLayoutParams(topVwP);
			// The banner is shown only when its URL is non-empty and either the item has no detail
			// images or the screen is taller than 1.95 times its width. For example, 1080x2340
			// gives 2.17, so the banner shows at a height of 324, or 291 with a second discount;
			// 1080x1920 gives 1.78, so it is hidden whenever detail images exist.
			boolean ifShowBanner=false;
			JSONArray imgDetailUrl=mPoiItem.getImgsDetailUrlList();
			if((!mPoiItem.getBannerUrl().isEmpty())){	//若banner不为空
				ifShowBanner=false;
				if(imgDetailUrl.length()>0){
					if((float)screenHeight/screenWidth>1.95F){
						ifShowBanner=true;
						bannerH=(int)(screenWidth*0.3F);
						if(!mPoiItem.getDiscountDesc2().isEmpty()){
							bannerH=(int)(screenWidth*0.27F);
						}
					}
				}else{
					// With no detail images, the banner always shows and keeps the height from the
					// constructor.
					ifShowBanner=true;
				}
				if(ifShowBanner){
				    RelativeLayout bannerLyt=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_banner_lyt);
				    ViewGroup.MarginLayoutParams bannerVwP=(ViewGroup.MarginLayoutParams)bannerLyt.getLayoutParams();
                        bannerVwP.width=bannerW;
                        bannerVwP.height=bannerH;
                        // When the detail strip is also on screen the banner gets zero vertical
                        // margins; alone, it gets 2% of the width above and 3% below.
                        if(imgDetailUrl.length()>0){
    				        bannerVwP.setMargins(0, (int)(screenWidth*0.000F), 0, (int)(screenWidth*0.00F));
                        }else{
                        	  bannerVwP.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.03F));
                        }
                    bannerLyt.setLayoutParams(bannerVwP);	
                        bannerLyt.setVisibility(View.VISIBLE);
                    bannerVw=(ImageView)bannerLyt.findViewById(R.id.dialog_poi_detail_banner_img);
                    // Looks first for a file saved by an earlier getBanner under ".shopImg" plus
                    // the name derived from the URL; the in-memory cache is not checked here,
                    // unlike for the icon.
                    Bitmap bmp= HandleLocalBitmap.readImgFile(mActivity, ".shopImg"+HandleLocalBitmap.getImgFileName(mPoiItem.getBannerUrl()));
                    if(bmp==null){	
                    	new Thread(new GetBannerRunnable(this,mPoiItem)).start();	
                    }else{
                    	bannerVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle(bmp, true, screenWidth*0.016F), mActivity));
                    }
                    bannerVw.setOnClickListener(l);
                    // A semi-transparent corner badge appears only when extra images exist, which
                    // is also the only case in which a banner click opens anything.
                    if(mPoiItem.getMoreImgUrlList().length()>0){
                    	int moreImgsL=(int)(screenWidth*0.05F);
                    	int moreImgsP=(int)(screenWidth*0.007F);
                        ImageView moreImgs=(ImageView)bannerLyt.findViewById(R.id.dialog_poi_detail_banner_more_img);
                        ViewGroup.MarginLayoutParams moreImgsP1=(ViewGroup.MarginLayoutParams)moreImgs.getLayoutParams();
                            moreImgsP1.width=moreImgsL;
                            moreImgsP1.height=moreImgsL;
                            moreImgsP1.setMargins(0, 0, (int)(screenWidth*0.018F), (int)(screenWidth*0.018F));
                        moreImgs.setLayoutParams(moreImgsP1);
                            moreImgs.setPadding(moreImgsP, moreImgsP, moreImgsP, moreImgsP);
                            moreImgs.setAlpha(0.66F);
                            moreImgs.setVisibility(View.VISIBLE);
                    }
				}
			}
			RelativeLayout upTotalLyt=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_content_lyt);
			ViewGroup.MarginLayoutParams upTotalLytP=(ViewGroup.MarginLayoutParams)upTotalLyt.getLayoutParams();
			upTotalLytP.setMargins((int)(screenWidth*0.099F), (int)(screenWidth*0.08F), (int)(screenWidth*0.045F), 0);
			upTotalLyt.setLayoutParams(upTotalLytP);
			// A tap here toggles the wish-list entry through EnshringListener; the layout gets its
			// visibility later from setEnshineLyt.
			enshrineLyt=(LinearLayout)upTotalLyt.findViewById(R.id.dialog_poi_detail_enshrine_lyt);
		    enshrineLyt.setOnClickListener(new EnshringListener(mPoiItem));
		    ViewGroup.MarginLayoutParams enshrineLytP=(ViewGroup.MarginLayoutParams)enshrineLyt.getLayoutParams();
		    enshrineLyt.setLayoutParams(enshrineLytP);
			    enshrineTxt=(TextView)enshrineLyt.findViewById(R.id.dialog_poi_detail_enshrine_txt);
			    enshrineTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.030F);
			    enshrineTxt.setPadding(0, (int)(screenWidth*0.006F), (int)(screenWidth*0.012F), 0);
			    // A placeholder until the wish-list query answers, and it stays when showEnshrine
			    // is false.
			    enshrineTxt.setText("0");
			    enshrineImg=(ImageView)enshrineLyt.findViewById(R.id.dialog_poi_detail_enshrine_img);
                int enshrineImgL=(int)(screenWidth*0.035F);
                int enshrineImgMH=(int)(screenWidth*0.040F);
                ViewGroup.MarginLayoutParams enshrineImgP=(ViewGroup.MarginLayoutParams)enshrineImg.getLayoutParams();
                    enshrineImgP.width=enshrineImgL;
                    enshrineImgP.height=enshrineImgL;
                    enshrineImgP.setMargins(0, enshrineImgMH, 0, enshrineImgMH);
                enshrineImg.setLayoutParams(enshrineImgP);            
			// Opens the option menu built in showChangeOptionDialog through the shared
			// MyClickListener.
			ImageView whoEnshrineImg=(ImageView)enshrineLyt.findViewById(R.id.dialog_poi_detail_enshrine_more_info_img);
		    int whoEnshrineImgP=(int)(screenWidth*0.016F);
			int whoEnshrineImgL=(int)(screenWidth*0.090F);
			ViewGroup.MarginLayoutParams whoEnshrineImgP1=(ViewGroup.MarginLayoutParams)whoEnshrineImg.getLayoutParams();
			    whoEnshrineImgP1.width=whoEnshrineImgL;
				whoEnshrineImgP1.height=whoEnshrineImgL;
				whoEnshrineImgP1.setMargins(0, 0, 0, 0);
		    whoEnshrineImg.setLayoutParams(whoEnshrineImgP1);
		    	whoEnshrineImg.setPadding(whoEnshrineImgP, (int)(screenWidth*0.017F), whoEnshrineImgP, (int)(screenWidth*0.015F));
		    	whoEnshrineImg.setAlpha(0.750F);
		    	whoEnshrineImg.setOnClickListener(l);
		    	whoEnshrineImg.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.who_enshrine_this_shop, mActivity));
		    ImageView shareBtn=(ImageView)enshrineLyt.findViewById(R.id.dialog_poi_detail_share);
		    int shareBtnL=(int)(screenWidth*0.053F);
		    int shareBtnPadL=(int)(screenWidth*0.009F);
		    ViewGroup.MarginLayoutParams shareBtnLP=(ViewGroup.MarginLayoutParams)shareBtn.getLayoutParams();
		    shareBtnLP.leftMargin=(int)(screenWidth*0.02F);
		    shareBtnLP.width=shareBtnL;
		    shareBtnLP.height=shareBtnL;
		    shareBtn.setLayoutParams(shareBtnLP);
		    shareBtn.setPadding((int)(screenWidth*0.009F), (int)(screenWidth*0.010F), (int)(screenWidth*0.009F), (int)(screenWidth*0.008F));
		    	shareBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.event_share, mActivity));
		    	shareBtn.setAlpha(0.38F);
		    	shareBtn.setOnClickListener(l);
			LinearLayout titleLyt=(LinearLayout)upTotalLyt.findViewById(R.id.dialog_poi_detail_poi_title_lyt);
			ViewGroup.MarginLayoutParams titleLytP=(ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
			titleLytP.setMargins(0, 0, 0, 0);
			titleLyt.setLayoutParams(titleLytP);
			// Without a circle icon URL the icon view stays hidden and iconImgVw keeps its earlier
			// value, which is null on a first call.
			if(!mPoiItem.getCircleIconUrl().isEmpty()){
				iconImgVw=(ImageView)upTotalLyt.findViewById(R.id.dialog_poi_detail_poi_title_icon); 
			    ViewGroup.MarginLayoutParams iconImgVwP=(ViewGroup.MarginLayoutParams)iconImgVw.getLayoutParams();
			        iconImgVwP.width=iconL;
			        iconImgVwP.height=iconL;
			        iconImgVwP.setMargins(-(int)(screenWidth*0.02F), 0, (int)(screenWidth*0.036F), 0);
			    iconImgVw.setLayoutParams(iconImgVwP);
			    iconImgVw.setVisibility(View.VISIBLE);
			    
                // The icon is looked up only in the in-memory cache, because getIcon never writes
                // it to disk.
                Bitmap bmp= mActivity.getMyShopIconImageCache().getImageFromCache(mPoiItem.getCircleIconUrl());
                if(bmp==null){	
                	new Thread(new GetIconRunnable(this,mPoiItem)).start();
                }else{
                	iconImgVw.setImageBitmap(bmp);
                }
			}
			TextView titleTxt=(TextView)mView.findViewById(R.id.dialog_poi_detail_poi_title_txt);
			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033F);
			titleTxt.setPadding(0, 0, 0, 0);
			titleTxt.setText(mPoiItem.getTitle());
			int poiTypeTxtPH=(int)(screenWidth*0.012F);
			int poiTypeTxtPW=(int)(screenWidth*0.000F);
			TextView poiTypeTxt=(TextView)mView.findViewById(R.id.dialog_poi_detail_poi_type);
			poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028F);
			poiTypeTxt.setPadding(poiTypeTxtPW, poiTypeTxtPH, poiTypeTxtPW, poiTypeTxtPH+2);
			poiTypeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			ViewGroup.MarginLayoutParams poiTypeTxtP=(ViewGroup.MarginLayoutParams)poiTypeTxt.getLayoutParams();
			poiTypeTxtP.setMargins((int)(screenWidth*0.020F), 0, 0, 0);
			poiTypeTxt.setLayoutParams(poiTypeTxtP);
			// The type label is shown only for a non-empty type; otherwise it keeps the visibility
			// it has in the layout.
			String type=mPoiItem.getType();
			if(!type.isEmpty()){
				poiTypeTxt.setText(type);
				poiTypeTxt.setVisibility(View.VISIBLE);
			}
			// The hot badge appears only for items flagged hot; its margins, padding and text size
			// scale with screenWidth like the rest.
			if(mPoiItem.getHot()){
				LinearLayout hotLyt=(LinearLayout)mView.findViewById(R.id.dialog_poi_detail_hot_lyt);
				ViewGroup.MarginLayoutParams hotLytP=(ViewGroup.MarginLayoutParams)hotLyt.getLayoutParams();
				hotLytP.setMargins((int)(screenWidth*0.020F), 0, 0, 0);
				hotLyt.setLayoutParams(hotLytP);
				int hotImgL=(int)(screenWidth*0.038F);
				int hotTxtPH=(int)(screenWidth*0.007F);
					ImageView hotImg=(ImageView)hotLyt.findViewById(R.id.dialog_poi_detail_hot_img);
					ViewGroup.MarginLayoutParams hotImgP=(ViewGroup.MarginLayoutParams)hotImg.getLayoutParams();
					hotImgP.width=hotImgL;
					hotImgP.height=hotImgL;
					hotImgP.setMargins((int)(screenWidth*0.013F), 0, (int)(screenWidth*0.000F), 0);
					hotImg.setLayoutParams(hotImgP);
					TextView hotTxt=(TextView)hotLyt.findViewById(R.id.dialog_poi_detail_hot_txt);
					hotTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028F);
					hotTxt.setPadding(0, hotTxtPH, (int)(screenWidth*0.020F), hotTxtPH);
					hotTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					hotLyt.setVisibility(View.VISIBLE);
					hotLyt.setAlpha(0.88F);
			}	
			LinearLayout tagsOuterLyt=(LinearLayout)upTotalLyt.findViewById(R.id.dialog_poi_detail_poi_tags_outer_lyt);
			ViewGroup.MarginLayoutParams tagsOuterLytP=(ViewGroup.MarginLayoutParams)tagsOuterLyt.getLayoutParams();
			tagsOuterLytP.setMargins(0-(int)(screenWidth*0.012), (int)(screenWidth*0.033F), 0, 0);
			tagsOuterLyt.setLayoutParams(tagsOuterLytP);
			LinearLayout tagsLyt=(LinearLayout)tagsOuterLyt.findViewById(R.id.dialog_poi_detail_poi_tags_lyt);
			// Tags come as one string split on ';'. For example, "quiet;wifi;cheap" gives three
			// bold pill TextViews. String.split drops trailing empty parts but keeps inner ones,
			// so "a;;b" gives an empty middle pill.
			String tagsStr=mPoiItem.getTags();
			if(!tagsStr.isEmpty()){
				try {
					String[] tags=tagsStr.split(";");
					for(String tagStr:tags){
						int mW=(int)(screenWidth*0.007);
						int mT=(int)(screenWidth*0.009);
						int pH=(int)(screenWidth*0.018);
						int pW=(int)(screenWidth*0.026);
						TextView textView=new TextView(mActivity);
						LinearLayout.LayoutParams textViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						textViewParams.setMargins(0, mT, mW, 0);
						textView.setLayoutParams(textViewParams);
						textView.setSingleLine();
						textView.setTextColor(0xff999999);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028F);
						textView.setText(tagStr);
						textView.setPadding(pW, pH, pW, pH);
						textView.setBackgroundResource(R.drawable.poi_tag_bg);
						textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						tagsLyt.addView(textView);
					}                                        
					tagsLyt.setVisibility(View.VISIBLE);
				} catch (Exception e) {;}
			}
			// The price line appears only when the consumption is above 0; for 80 it reads
			// "￥80/人".
			TextView consumption=(TextView)tagsOuterLyt.findViewById(R.id.dialog_poi_detail_poi_consumption);
			consumption.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.030F);
			consumption.setPadding((int)(screenWidth*0.020F), 0, 0, 0);
			if(mPoiItem.getConsumption()>0){
				consumption.setText("￥"+mPoiItem.getConsumption()+"/人");
				consumption.setVisibility(View.VISIBLE);
			}
			// Default spacing around the description block is 6.6% of the width at the sides, 9%
			// above and 8% below; the tighter values below apply only when the banner and the
			// image strip are both present.
			int poiDetailLytMW=(int)(screenWidth*0.066F);
			int poiDetailLytMT=(int)(screenWidth*0.09F);
			int poiDetailLytMB=(int)(screenWidth*0.08F);
			if(ifShowBanner&&imgDetailUrl.length()>0){
				poiDetailLytMT=(int)(screenWidth*0.063F);
				poiDetailLytMB=(int)(screenWidth*0.060F);
			}
			RelativeLayout poiDetailLyt=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_poi_detail_lyt);
			ViewGroup.MarginLayoutParams poiDetailLytP=(ViewGroup.MarginLayoutParams)poiDetailLyt.getLayoutParams();
			poiDetailLytP.setMargins(poiDetailLytMW, poiDetailLytMT, poiDetailLytMW, poiDetailLytMB);
			poiDetailLyt.setLayoutParams(poiDetailLytP);
			int descTxtPH=(int)(screenWidth*0.05F);
			TextView descTxt=(TextView)poiDetailLyt.findViewById(R.id.dialog_poi_detail_poi_detail_txt);
			descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.030F);
			descTxt.setLineSpacing(screenWidth*0.015F, 1);
			descTxt.setPadding((int)(screenWidth*0.038F), descTxtPH, (int)(screenWidth*0.3F), descTxtPH);
			descTxt.setText(mPoiItem.getSnippet());
			// The distance row and the tap-to-map action exist only when the activity reports a
			// non-zero latitude and longitude; otherwise poiDetailLyt gets no click listener.
			if(mActivity.getLatitude()!=0&&mActivity.getLongitude()!=0){
			    LinearLayout locationLyt=(LinearLayout)poiDetailLyt.findViewById(R.id.dialog_poi_detail_poi_location_lyt);
			    ViewGroup.MarginLayoutParams locationLytP=(ViewGroup.MarginLayoutParams)locationLyt.getLayoutParams();
			    locationLytP.setMargins(0, 0, (int)(screenWidth*0.016F), 0);
			    locationLyt.setLayoutParams(locationLytP);
			    int locationImgMH=(int)(screenWidth*0.020F);
			    int locationImgL=(int)(screenWidth*0.045F);
			    int locationImgP=(int)(screenWidth*0.008F);
			    ImageView locationBtn=(ImageView)locationLyt.findViewById(R.id.dialog_poi_detail_poi_location_img);
				ViewGroup.MarginLayoutParams locationBtnP=(ViewGroup.MarginLayoutParams)locationBtn.getLayoutParams();
				    locationBtnP.height=locationImgL;
				    locationBtnP.width=locationImgL;
				    locationBtnP.setMargins(locationImgMH, locationImgMH, 0, locationImgMH);
				locationBtn.setLayoutParams(locationBtnP);
				    locationBtn.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
				    locationBtn.setAlpha(0.75F);
				TextView locationTxt=(TextView)locationLyt.findViewById(R.id.dialog_poi_detail_poi_location_txt);
				locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.029F);
				locationTxt.setPadding((int)(screenWidth*0.013F), 0, (int)(screenWidth*0.026), 0);
				
				LatLonPoint  mLatLonPoint=mPoiItem.getLatLonPoint();
				// AMapUtils.calculateLineDistance returns a straight-line distance in meters, and
				// the int cast truncates it (1234.9 becomes 1234) before NumUtil formats it.
				int distance=(int) AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(),mActivity.getLongitude()), new LatLng(mLatLonPoint.getLatitude(),mLatLonPoint.getLongitude()));
				locationTxt.setText(NumUtil.formatDistance(distance));
				locationLyt.setVisibility(View.VISIBLE);
				poiDetailLyt.setOnClickListener(l);
			}
			// Looked up outside the if because the touch listener is attached to it at the end
			// whether or not it is visible.
			RelativeLayout discountLyt1=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_discount_lyt);
			if(!mPoiItem.getDiscountDesc().isEmpty()){
				int bottomMH=(int)(screenWidth*0.066F);
				ViewGroup.MarginLayoutParams discountLytP=(ViewGroup.MarginLayoutParams)discountLyt1.getLayoutParams();
				discountLytP.setMargins((int)(screenWidth*0.08F), 0, poiDetailLytMW, bottomMH);
				discountLyt1.setLayoutParams(discountLytP);
					int discountFlagL=(int)(screenWidth*0.026F);
					View discountFlag=discountLyt1.findViewById(R.id.dialog_poi_detail_discount_flag);
					ViewGroup.MarginLayoutParams discountFlagP=(ViewGroup.MarginLayoutParams)discountFlag.getLayoutParams();
						discountFlagP.width=discountFlagL;
						discountFlagP.height=discountFlagL;
					discountFlag.setLayoutParams(discountFlagP);
					TextView discountDesc=(TextView)discountLyt1.findViewById(R.id.dialog_poi_detail_discount_desc);
					discountDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.029F);
					discountDesc.setLineSpacing(screenWidth*0.012F, 1);
					discountDesc.setText(mPoiItem.getDiscountDesc());
					discountDesc.setPadding((int)(screenWidth*0.025F), 0, 0, 0);
				discountLyt1.setVisibility(View.VISIBLE);
				discountLyt1.setOnClickListener(l);
			}
			RelativeLayout discountLyt2=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_discount_lyt2);
			// A second discount row shrinks both detail-image sizes by 4%, for example 237x324 to
			// 227x311 at a width of 1080. This happens before the strip is built and before any
			// download, so the views and the requested image size agree; the fields keep the
			// smaller values afterwards.
			if(!mPoiItem.getDiscountDesc2().isEmpty()){
				imgDetailH=(int)(imgDetailH*0.96F);
				imgDetailW=(int)(imgDetailW*0.96F);
				int bottomMH=(int)(screenWidth*0.066F);
				ViewGroup.MarginLayoutParams discountLytP=(ViewGroup.MarginLayoutParams)discountLyt2.getLayoutParams();
				discountLytP.setMargins((int)(screenWidth*0.08F), 0, poiDetailLytMW, bottomMH);
				discountLyt2.setLayoutParams(discountLytP);
					int discountFlagL=(int)(screenWidth*0.026F);
					View discountFlag=discountLyt2.findViewById(R.id.dialog_poi_detail_discount_flag2);
					ViewGroup.MarginLayoutParams discountFlagP=(ViewGroup.MarginLayoutParams)discountFlag.getLayoutParams();
						discountFlagP.width=discountFlagL;
						discountFlagP.height=discountFlagL;
					discountFlag.setLayoutParams(discountFlagP);
					TextView discountDesc=(TextView)discountLyt2.findViewById(R.id.dialog_poi_detail_discount_desc2);
					discountDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.029F);
					discountDesc.setLineSpacing(screenWidth*0.012F, 1);
					discountDesc.setText(mPoiItem.getDiscountDesc2());
					discountDesc.setPadding((int)(screenWidth*0.025F), 0, 0, 0);
				discountLyt2.setVisibility(View.VISIBLE);
				discountLyt2.setOnClickListener(l);
			}
			
			JSONArray imgDetailDesc=mPoiItem.getImgsDetailDescList();
			if(imgDetailUrl.length()>0){
			    // Captions are shown only when the description array has exactly as many entries
			    // as the URL array; otherwise txtH is 0 and no caption views are added, which
			    // keeps getString(i) in range.
			    boolean showDesc=(imgDetailDesc.length()==imgDetailUrl.length())?true:false;
			    int txtH=(showDesc)?(int)(screenWidth*0.0660F):0;
			    RelativeLayout imgDetailLyt=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_imgs_detail_container);
			    ViewGroup.MarginLayoutParams imgDetailLytP=(ViewGroup.MarginLayoutParams)imgDetailLyt.getLayoutParams();
			        imgDetailLytP.height=imgDetailH+txtH;
			         if(ifShowBanner){
			        	imgDetailLytP.setMargins(0, (int)(screenWidth*0.030F), 0, (int)(screenWidth*0.040F));
			         }else{
			        	imgDetailLytP.setMargins(0, (int)(screenWidth*0.040F), 0, (int)(screenWidth*0.066F));
			         }
			    imgDetailLyt.setLayoutParams(imgDetailLytP);
			        imgDetailLyt.setVisibility(View.VISIBLE);
			        // The scroll view and its inner row are both fixed at 91.8% of the width, 991
			        // px at 1080, and the real content width goes to setPullAnim.
			        int hsvW=(int)(screenWidth*0.918F);
			    MyHorizontalScrollView  hsv=(MyHorizontalScrollView)imgDetailLyt.findViewById(R.id.dialog_poi_detail_imgs_detail_scroll);
			    ViewGroup.MarginLayoutParams hsvP=(ViewGroup.MarginLayoutParams)hsv.getLayoutParams();
			        hsvP.width=hsvW;
			    hsv.setLayoutParams(hsvP);
			    imgDetailInnerLyt=(LinearLayout)hsv.findViewById(R.id.dialog_poi_detail_imgs_detail_lyt);
			    ViewGroup.MarginLayoutParams imgDetailInnerLytP=(ViewGroup.MarginLayoutParams)imgDetailInnerLyt.getLayoutParams();
			        imgDetailInnerLytP.width=hsvW;
			    imgDetailInnerLyt.setLayoutParams(imgDetailInnerLytP);
			    String url="";
			    int imgMarginW=(int)(screenWidth*0.025F);
			        // Each item is a vertical LinearLayout whose first child is the image and
			        // whose optional second child is the caption; items are added in URL order, so
			        // child index equals i.
			        for(int i=0;i<imgDetailUrl.length();i++){
				    	url=imgDetailUrl.getString(i);
				    	LinearLayout imgLyt=new LinearLayout(mActivity);
				    	     imgLyt.setOrientation(LinearLayout.VERTICAL);
				    	LinearLayout.LayoutParams imgLytP=new LinearLayout.LayoutParams(imgDetailW, imgDetailH+txtH);
				    	     imgLytP.gravity = Gravity.CENTER_VERTICAL;
				    	     imgLytP.setMargins(imgMarginW, 0, imgMarginW, 0);
				    	imgLyt.setLayoutParams(imgLytP);
				    	    ImageView imgW=new ImageView(mActivity);
					    	      imgW.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					    	LinearLayout.LayoutParams imgWP=new LinearLayout.LayoutParams(imgDetailW, imgDetailH);
					    	      imgW.setLayoutParams(imgWP);
			    	      // Each image opens the full-screen pager at its own index.
			    	      imgW.setOnClickListener(new ImgDetailListener(mPoiItem, i));
			    	  imgLyt.addView(imgW);
			    	    if(showDesc){
			    	    	TextView imgDescTxt=new TextView(mActivity);
			    	    	imgDescTxt.setText(imgDetailDesc.getString(i));
			    	    	imgDescTxt.setTextColor(0xff888888);
			    	    	imgDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.028F);
			    	    	imgDescTxt.setGravity(Gravity.CENTER);	//水平+垂直方向居中
			    	    	LinearLayout.LayoutParams imgDescTxtP=new LinearLayout.LayoutParams(imgDetailW, txtH);
			    	    	imgDescTxt.setLayoutParams(imgDescTxtP);
			    	    	imgLyt.addView(imgDescTxt);
			    	    }    
				    imgDetailInnerLyt.addView(imgLyt);
				    
				    // A bitmap saved by an earlier getImgDetail is used at once; otherwise one
				    // download thread per missing image is started, and it carries i so that
				    // handleMy can find the right view.
				    Bitmap bmp= HandleLocalBitmap.readImgFile(mActivity, ".shopImg"+HandleLocalBitmap.getImgFileName(url));
				      if(bmp==null){	
				    	  new Thread(new GetImgDetailRunnable(this,url, i)).start();
				      }else{
				    	  imgW.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle(bmp, true, screenWidth*0.016F), mActivity));
				      }		      
			    }
			    // The content width is the sum of the item widths with their side margins. At 1080
			    // with three images and no second discount, that is (324 + 2*27) * 3 = 1134
			    // against a viewport of 991.
			    hsv.setPullAnim(imgDetailInnerLyt, (imgDetailW+imgMarginW*2)*imgDetailUrl.length(), hsvW);
			}
		    // The button's bottom margin is 12% of the width by default, 11% when the banner and
		    // the strip are both shown, and a first discount overrides both to 2% above and 8.8%
		    // below.
		    int confirmBtnMT=(int)(screenWidth*0.050F);
			int confirmBtnMB=(int)(screenWidth*0.120F);
			if(ifShowBanner&&imgDetailUrl.length()>0){
				confirmBtnMB=(int)(screenWidth*0.110F);
			}
			if(!mPoiItem.getDiscountDesc().isEmpty()){
				confirmBtnMT=(int)(screenWidth*0.020F);
				confirmBtnMB=(int)(screenWidth*0.088F);
			}
			RelativeLayout confirmLyt=(RelativeLayout)mView.findViewById(R.id.dialog_poi_detail_confirm_lyt);
			ViewGroup.MarginLayoutParams confirmLytP=(ViewGroup.MarginLayoutParams)confirmLyt.getLayoutParams();
			    confirmLytP.height=(int)(screenWidth*0.120F);
		        confirmLytP.setMargins(0, confirmBtnMT, 0, confirmBtnMB);
		    confirmLyt.setLayoutParams(confirmLytP);
			    TextView confirmBtn=(TextView)confirmLyt.findViewById(R.id.dialog_poi_detail_confirm_btn);
			    confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
			    confirmBtn.setOnClickListener(l);
			    confirmBtn.setAlpha(0.950F);
			    confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			    confirmBtn.setText(btnStr);
			    confirmBtn.setPadding((int)(screenWidth*0.082F), 0, (int)(screenWidth*0.050F), 0);
			    int comfirmFlagVwL=(int)(screenWidth*0.026F);
			    View comfirmFlagVw=confirmLyt.findViewById(R.id.dialog_poi_detail_confirm_flag);
			    ViewGroup.MarginLayoutParams comfirmFlagVwP=(ViewGroup.MarginLayoutParams)comfirmFlagVw.getLayoutParams();
			    	comfirmFlagVwP.width=comfirmFlagVwL;
			    	comfirmFlagVwP.height=comfirmFlagVwL;
			    	comfirmFlagVwP.setMargins((int)(screenWidth*0.04F), 0, 0, 0);
			    comfirmFlagVw.setLayoutParams(comfirmFlagVwP);
			    
			// The window size and gravity are set after show(), and the bottom_dialog style and
			// animation come from resources.
			mDialog=new Dialog(mActivity,R.style.bottom_dialog);
			mDialog.setContentView(mView);
            // Closing by an outside touch or the back key also runs MyDismissListener, which
            // clears mBlurImgCache.
            mDialog.setCanceledOnTouchOutside(true); 
            mDialog.setCancelable(true);//按返回键消失
            mDialog.setOnDismissListener(new MyDismissListener());
            mDialog.show();
            Window w=mDialog.getWindow();
            WindowManager.LayoutParams lp=w.getAttributes();
            lp.width=screenWidth;
            lp.gravity=Gravity.BOTTOM;	
            w.setAttributes(lp);
            // On Lollipop and later the window draws behind the system bars with a translucent
            // navigation bar, so navigationBarH is added to the button's bottom margin to keep it
            // above the bar; any failure here leaves the margins set earlier.
            try {
	        	  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
	        	  {
                      w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
                      w.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            	      w.getDecorView().setSystemUiVisibility(  
                    		  View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
                			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
                			| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
            	      w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
            	      confirmLytP.setMargins(0, confirmBtnMT, 0, navigationBarH+confirmBtnMB);
                      confirmLyt.setLayoutParams(confirmLytP);
	        	  }
            }catch (Exception e) { }
            w.setWindowAnimations(R.style.dialogWindowAnim3) ;
            // The wish-list query starts only after the views it updates have been assigned.
            if(showEnshrine){
                new Thread(new IfInMyWishListRunnable(this,mPoiItem)).start();
            }
            // One listener instance is shared by several views so that a swipe down anywhere on
            // the sheet can close it; it returns false, so clicks on those views still fire.
            MyTouchListener myVwTouchListener=new MyTouchListener(mDialog);
            mView.setOnTouchListener(myVwTouchListener);
            poiDetailLyt.setOnTouchListener(myVwTouchListener);
            enshrineLyt.setOnTouchListener(myVwTouchListener);
            whoEnshrineImg.setOnTouchListener(myVwTouchListener);
            if(bannerVw!=null){
                bannerVw.setOnTouchListener(myVwTouchListener);
            }
            discountLyt1.setOnTouchListener(myVwTouchListener);
            discountLyt2.setOnTouchListener(myVwTouchListener);
		} catch (Exception e) {;}     
    }
    
    /**
     * Emptying the shared blur cache on dismiss frees the bitmaps that child dialogs stored in it.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener{
        
        @Override
        public void onDismiss(DialogInterface dialog) {
        	try {
        		// Failures while clearing are ignored so that dismissal always completes.
        		mBlurImgCache.clearAllCache();
			} catch (Exception e) {}
        }
    }
    
    /**
     * Closes the dialog on a quick downward swipe. It keeps the coordinates and time of the last
     * ACTION_DOWN and compares them with ACTION_UP in raw screen coordinates, so it works the same
     * on whichever of its views the touch lands.
     */
    private class MyTouchListener implements View.OnTouchListener{
    	Dialog mDialog;
    	/**
    	 * Set on ACTION_DOWN in milliseconds; the gesture must end less than 480 ms later.
    	 */
    	long touchDownTs;
        float downX = 0f;                
        float upX = 0f;
        float downY = 0f;                
        float upY = 0f;
    	public MyTouchListener(Dialog d){
    		mDialog=d;
    	}
    	@Override
        public boolean onTouch(View v, MotionEvent event) { 
            // Masking with ACTION_MASK strips the pointer index bits, so multi-touch down and up
            // events fall into the default branch and are ignored.
            switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:// 手指按下  
            	   touchDownTs=System.currentTimeMillis();
                   downY = event.getRawY();
                   downX = event.getRawX();
                break;

            case MotionEvent.ACTION_UP:// 手指离开  
            	try {
            	    long nowTs=System.currentTimeMillis();
                    upY = event.getRawY();
                    upX = event.getRawX();
                    //快速向下滑动时关闭对话框
                    if((Math.abs(upY - downY) > Math.abs(upX - downX)+screenWidth*0.050F)){
                        // At a width of 1080 the vertical drop must exceed the horizontal drift
                        // plus 54 px, and the finger must move down by more than 129.6 px within
                        // 480 ms. For example, dy 200 and dx 30 in 300 ms closes the dialog, while
                        // dy 200 and dx 160 does not.
                        if(((upY - downY) >screenWidth*0.12F)&&(nowTs-touchDownTs)<480){
                        	if(mDialog!=null){
     		               mDialog.dismiss();
     		               // Clearing the reference makes later swipes on the same listener do
     		               // nothing, so dismiss runs at most once per listener.
     		               mDialog=null;
                        	}
                       }
                    }
				} catch (Exception e) {}
                
            	break;        
            }  
            // Returning false leaves the event unconsumed, so the views still receive their
            // clicks.
            return false;  
        } 
    	
    }
    
    /**
     * Handles clicks for every view wired to the shared listener; each case opens a child dialog
     * or finishes the selection, and an id not listed here is ignored.
     */
    private class MyClickListener implements View.OnClickListener{
    	private MyPoiItem mPoiItem;
    	public MyClickListener(MyPoiItem myPoiItem){
    		mPoiItem=myPoiItem;
    	}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A banner click opens the pager at index 0 with an empty description array, and only
			// when extra images exist.
			case R.id.dialog_poi_detail_banner_img:
				JSONArray moreImgsUrlList=mPoiItem.getMoreImgUrlList();
				if(moreImgsUrlList.length()>0){
					ViewPagerDialog mViewPagerDialog=new ViewPagerDialog(mActivity);
					mViewPagerDialog.setImgUrlJsonArray(moreImgsUrlList);
					mViewPagerDialog.setImgDetailDescJsonArray(new JSONArray());
					mViewPagerDialog.showDialog(0);
				}
				break;
			// The share button and option 2 of the menu build the same Share2OtherApp setup.
			case R.id.dialog_poi_detail_share:
				new VibratorUtil(mActivity).startVibrator();
				Share2OtherApp mShare2OtherApp=new Share2OtherApp(mActivity);
				mShare2OtherApp.setLight(true);
				mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_SHOP);
				mShare2OtherApp.setPoiInfo(mPoiItem);
				mShare2OtherApp.showDialog();
				break;
			case R.id.dialog_poi_detail_enshrine_more_info_img:
				try {
					new VibratorUtil(mActivity).startVibrator();	
					showChangeOptionDialog(mPoiItem);
				} catch (Exception e) {;}
				break;
			// The map gets the item's type position when it is 0 or more, and otherwise the type
			// that ActivityInfoHelper derives from the type code.
			case R.id.dialog_poi_detail_poi_detail_lyt:
				try {
				  DestinationMapDialog mDestinationMapDialog=new DestinationMapDialog(mActivity);
				       LatLonPoint point=mPoiItem.getLatLonPoint();
				  mDestinationMapDialog.showDialog(point.getLatitude(), point.getLongitude(),(mPoiItem.getTypePos()>=0)?mPoiItem.getTypePos():ActivityInfoHelper.getActivityType(mPoiItem.getTypeCode()),mPoiItem.getTitle(),mPoiItem.getSnippet());
				} catch (Exception e) {;}
				break;
			case R.id.dialog_poi_detail_discount_lyt:
				if(!mPoiItem.getDiscountImg().isEmpty()){
					DiscountDialog mDiscountDialog=new DiscountDialog(mActivity);
					// Each discount dialog reuses mBlurImgCache, and that cache is cleared when
					// this dialog closes.
					mDiscountDialog.setMyImageCache(mBlurImgCache);
					mDiscountDialog.showDialog(mPoiItem.getPoiId(), mPoiItem.getDiscountId(), mPoiItem.getDiscountImg(), mPoiItem.getDiscountDetail());
				}
				break;
			case R.id.dialog_poi_detail_discount_lyt2:
				if(!mPoiItem.getDiscountImg2().isEmpty()){
					DiscountDialog mDiscountDialog=new DiscountDialog(mActivity);
					mDiscountDialog.setMyImageCache(mBlurImgCache);
					mDiscountDialog.showDialog(mPoiItem.getPoiId(), mPoiItem.getDiscountId2(), mPoiItem.getDiscountImg2(), mPoiItem.getDiscountDetail2());
				}
				break;
			// The listener's confirm runs before dismiss, so it can still read the state of this
			// dialog.
			case R.id.dialog_poi_detail_confirm_btn:
			    if(mPoiDetailListener!=null){
			    	mPoiDetailListener.confirm();
			    }
			    mDialog.dismiss();
				break;
			}
			
		} 
    }
    
    /**
     * Builds a separate bottom menu with three options whose positions 0, 1 and 2 are what
     * SelectChangeOptionListener switches on. It follows the same order as showDialog: content
     * first, then show(), then window size, gravity, system-bar flags and animation.
     */
    private void showChangeOptionDialog(MyPoiItem mPoiItem){
    	View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
    	mView.setBackgroundResource(R.drawable.dialog_bg12);
    	Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
		// A swipe-dismiss listener from MyVwTouchListener, shared by the container and the root
		// view.
		MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog,screenWidth);
		    int containerMT=(int)(screenWidth*0.100F);
			int containerMB=(int)(screenWidth*0.120F);
			LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerP=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerP.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerP);
			// The position argument, not the label, decides the action, so labels and case numbers
			// in SelectChangeOptionListener must change together.
			addOption(0, "在这种草的人", container, mDialog,mPoiItem);	
			addOption(1, "在这里的活动", container, mDialog,mPoiItem);
			addOption(2, "分享", container, mDialog,mPoiItem);
			// A 10 px spacer added after the last option.
			View line=new View(mActivity);
		    LinearLayout.LayoutParams bottomHiddenVwP=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,10);
			line.setLayoutParams(bottomHiddenVwP);
			container.addView(line);
	    	container.setOnTouchListener(myVwTouchListener);
	    	mView.setOnTouchListener(myVwTouchListener);
	    	container.setClickable(true);
	    	mView.setClickable(true);
	    	mDialog.setContentView(mView);
	    	// When the menu closes, the navigation bar color is set back through MyFitSysUtil.
	    	class MyDismiss implements DialogInterface.OnDismissListener{
				@Override
				public void onDismiss(DialogInterface dialog) {
					MyFitSysUtil.setNavigationBarColor(mActivity, 0xffe8e8e8);
				}   	
			}
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true); 
	    	mDialog.setCancelable(true);//按返回键消失
	    	mDialog.show();
	    	Window w=mDialog.getWindow();
	        WindowManager.LayoutParams lp=w.getAttributes();
	        lp.width=(int)(screenWidth*1.0F);            
	        lp.gravity=Gravity.BOTTOM;	
	        w.setAttributes(lp);
	        try {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			{
              w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
              w.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
    		  w.getDecorView().setSystemUiVisibility(  
    				  View.SYSTEM_UI_FLAG_LAYOUT_STABLE  
        		    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
        		    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
    		  w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    		  
    		  // On Lollipop and later, navigationBarH is added to the bottom margin so the last
    		  // option stays above the translucent navigation bar.
    		  containerP.setMargins(0, containerMT, 0, navigationBarH+containerMB);
    		  container.setLayoutParams(containerP);
			}
	        }catch (Exception e) {}
	        w.setWindowAnimations(R.style.dialogWindowAnim3) ;
    }
    
    /**
     * Given to child dialogs opened from the menu; when one of them closes, it runs the wish-list
     * query again so that the counter and icon are redrawn from the server's current answer.
     */
    private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
    	MyPoiItem mPoiItem;
    	public SubViewDismissListener(MyPoiItem mPoiItem){
    		this.mPoiItem=mPoiItem;
    	}
    	@Override
		public void onDismiss() {
    		try {
    		    new Thread(new IfInMyWishListRunnable(PoiDetailDialog.this,mPoiItem)).start();
    		} catch (Exception e) {;}  
		}
    	
    }
    /**
     * Runs one menu option; the menu is dismissed first, so the chosen child dialog opens without
     * the menu behind it.
     */
    private class SelectChangeOptionListener implements View.OnClickListener{
    	private int pos;
    	private Dialog mDialog;
    	private MyPoiItem mPoiItem;
    	public SelectChangeOptionListener(int pos,Dialog mDialog,MyPoiItem mPoiItem){
    		this.pos=pos;
    		this.mDialog=mDialog;
    		this.mPoiItem=mPoiItem;
    	}
    	
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			switch (pos) {
			case 0:
				UsrListSemiDialog mUsrListSemiDialog=new UsrListSemiDialog(mActivity,UserHomepageDialog.FLAG_WHO_ENSHRINE_LIST);
				mUsrListSemiDialog.setDismissListener(new SubViewDismissListener(mPoiItem));
				mUsrListSemiDialog.setMyPoiItem(mPoiItem);
				mUsrListSemiDialog.showDialog();
				break;
			case 1:
				ActivityOfShopDialog mActivityOfShopDialog=new ActivityOfShopDialog(mActivity);				
				mActivityOfShopDialog.setDismissListener(new SubViewDismissListener(mPoiItem));
				mActivityOfShopDialog.setMyPoiItem(mPoiItem);
				mActivityOfShopDialog.showDialog();
				break;
			case 2:
				Share2OtherApp mShare2OtherApp=new Share2OtherApp(mActivity);
				mShare2OtherApp.setLight(true);
				mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_SHOP);
				mShare2OtherApp.setPoiInfo(mPoiItem);
				mShare2OtherApp.showDialog();
				break;
			}
			
		}   	
    }
    
	/**
	 * Adds one full-width, bold, centered option row to container; its text colors come from the
	 * state list community_option_btn_txt, so they follow the pressed state.
	 */
	private void addOption(int pos,String optionStr,LinearLayout container,Dialog mDialog,MyPoiItem mPoiItem){
		int p=(int)(screenWidth*0.05F);
		TextView textView = new TextView(mActivity);
        // getColorStateList(int) without a theme is the older Resources call; it still returns the
        // state list from this resource.
        ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
        textView.setTextColor(csl);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.030F*screenWidth);
        textView.setPadding(0, p, 0, p);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setText(optionStr);
	    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));  
	    textView.setAlpha(0.880F);
        textView.setOnClickListener(new SelectChangeOptionListener(pos, mDialog,mPoiItem));
        container.addView(textView);
        // Each row gets its own swipe listener, so a swipe that starts on an option can also close
        // the menu.
        MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
        textView.setOnTouchListener(myVwTouchListener);
	}

	/**
	 * Runs on a worker thread and does nothing when no network is available. It requests a version
	 * scaled to bannerW by bannerH. The bitmap is cached under the plain banner URL, not the sized
	 * one, because handleMy and later lookups use that key.
	 */
	private void getBanner(MyPoiItem mPoiItem){
        try {
    	if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
    	        // bannerW and bannerH are read when the thread runs, so they are the values
    	        // showDialog set, including the tall-screen heights.
    	        String filmUrl=mPoiItem.getBannerUrl()+"@s_2,w_"+bannerW+",h_"+bannerH+",f_"+"jpg"+",q_100";
                Bitmap mBmp=GetDataFromServer.getImageFromServer(filmUrl, bannerW);
                if(mBmp!=null){
                	// The bitmap goes into the cache before the message is posted, so handleMy
                	// finds it when it runs.
                	mActivity.getMyShopIconImageCache().addBitmapToCache(mPoiItem.getBannerUrl(), mBmp);
                    Message msg=new Message();
                    msg.what=MSG_REFRESH_BANNER;
                    msg.obj=mPoiItem.getBannerUrl();
                    myHandler.sendMessage(msg);
                    // Saved as WEBP under the same ".shopImg" name that showDialog reads, so the
                    // next opening loads it without a download.
                    HandleLocalBitmap.writeImgFile(mActivity, ".shopImg"+HandleLocalBitmap.getImgFileName(mPoiItem.getBannerUrl()), mBmp, Bitmap.CompressFormat.WEBP);
                }
    	        } 
        } catch (Exception e) {;}
	}

	/**
	 * Holds the dialog weakly; if it has been collected before the thread runs, no request is
	 * made.
	 */
	private static class GetBannerRunnable implements Runnable {
		private WeakReference<PoiDetailDialog> reference;
		private MyPoiItem mPoiItem;

		GetBannerRunnable(PoiDetailDialog f,MyPoiItem mPoiItem) {
			reference = new WeakReference<PoiDetailDialog>(f);
			this.mPoiItem=mPoiItem;
		}

		@Override
		public void run() {
			PoiDetailDialog poiDetailDialog = reference.get();
			if (poiDetailDialog != null) {
				poiDetailDialog.getBanner(mPoiItem);
			}
		}
	};
    
	/**
	 * Same flow as getBanner for one strip image, but it requests WEBP at the current imgDetailW
	 * by imgDetailH and passes pos on so that handleMy updates the matching child.
	 */
	private void getImgDetail(String url,int pos){
        try {
    	if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
    	        String filmUrl=url+"@s_2,w_"+imgDetailW+",h_"+imgDetailH+",f_"+"webp"+",q_100";         
                Bitmap mBmp=GetDataFromServer.getImageFromServer(filmUrl, imgDetailW);
                if(mBmp!=null){
                	mActivity.getMyShopIconImageCache().addBitmapToCache(url, mBmp);
                    Message msg=new Message();
                    msg.what=MSG_REFRESH_IMG_DETAIL;
                    msg.obj=url;
                    // pos equals the child index of the item in imgDetailInnerLyt.
                    msg.arg1=pos; 
                    myHandler.sendMessage(msg);
                    HandleLocalBitmap.writeImgFile(mActivity, ".shopImg"+HandleLocalBitmap.getImgFileName(url), mBmp, Bitmap.CompressFormat.WEBP);
                }
    	        } 
        } catch (Exception e) {;}
	}
	
	/**
	 * Captures url and pos when created, so each thread fetches one fixed image.
	 */
	private static class GetImgDetailRunnable implements Runnable {
		private WeakReference<PoiDetailDialog> reference;
		private String url;
		private int pos;

		GetImgDetailRunnable(PoiDetailDialog f,String url,int pos) {
			reference = new WeakReference<PoiDetailDialog>(f);
			this.url=url;
			this.pos=pos;
		}

		@Override
		public void run() {
			PoiDetailDialog poiDetailDialog = reference.get();
			if (poiDetailDialog != null) {
				poiDetailDialog.getImgDetail(url,pos);
			}
		}
	};
	
	/**
	 * Fetches the circle icon at iconL square, crops it round with MyBitmapUtil and caches it
	 * under the plain icon URL. Unlike the other images it is kept only in memory, so every new
	 * session downloads it again.
	 */
	private void getIcon(MyPoiItem mPoiItem){
        try {
    	if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
             String filmUrl=mPoiItem.getCircleIconUrl()+"@s_2,w_"+iconL+",h_"+iconL+",f_"+"webp"+",q_100";        
            Bitmap mBmp=GetDataFromServer.getImageFromServer(filmUrl, iconL);
            mBmp=MyBitmapUtil.getRoundIcon(mBmp, iconL);
            // Any exception from the fetch, the rounding or the cache is swallowed, and then no
            // message is posted.
            mActivity.getMyShopIconImageCache().addBitmapToCache(mPoiItem.getCircleIconUrl(), mBmp);
            Message msg=new Message();
            msg.what=MSG_REFRESH_ICON;
            msg.obj=mPoiItem.getCircleIconUrl();
            myHandler.sendMessage(msg);
    	        } 
        } catch (Exception e) {;}
	}
	
	/**
	 * Holds the dialog weakly; the icon request is skipped if the dialog is gone.
	 */
	private static class GetIconRunnable implements Runnable {
		private WeakReference<PoiDetailDialog> reference;
		private MyPoiItem mPoiItem;

		GetIconRunnable(PoiDetailDialog f,MyPoiItem mPoiItem) {
			reference = new WeakReference<PoiDetailDialog>(f);
			this.mPoiItem=mPoiItem;
		}

		@Override
		public void run() {
			PoiDetailDialog poiDetailDialog = reference.get();
			if (poiDetailDialog != null) {
				poiDetailDialog.getIcon(mPoiItem);
			}
		}
	};
	
	/**
	 * Opens the full-screen pager at the tapped index with every detail URL and caption, and
	 * shares mBlurImgCache with it.
	 */
	private class ImgDetailListener implements View.OnClickListener{
		private MyPoiItem mPoiItem;
		private int pos;
		ImgDetailListener(MyPoiItem mPoiItem,int pos){
			this.mPoiItem=mPoiItem;
    		this.pos=pos;
    	}
		
		@Override
		public void onClick(View v) {
			try {
		    	ViewPagerDialog mViewPagerDialog=new ViewPagerDialog(mActivity);
			    mViewPagerDialog.setImgUrlJsonArray(mPoiItem.getImgsDetailUrlList());
			    mViewPagerDialog.setImgDetailDescJsonArray(mPoiItem.getImgsDetailDescList());
			    mViewPagerDialog.setMyImageCache(mBlurImgCache);
		        mViewPagerDialog.showDialog(pos);
			} catch (Exception e) {;}
	    	
		}   	
    }
	
	/**
	 * Can be set before or after showDialog, because confirm and refresh read the field at call
	 * time.
	 */
	public void setPoiDetailListener(PoiDetailListener mPoiDetailListener){
		this.mPoiDetailListener=mPoiDetailListener;
	}
	
	/**
	 * confirm runs when the selection is accepted, from the confirm button or after a positive
	 * verification, and refresh runs after a wish-list change succeeds.
	 */
	public  interface PoiDetailListener{
		public void refresh();
		public void confirm();
	}
	
    /**
     * Asks the server whether the user's real name is verified. It runs off the main thread
     * through IfVerifyRunnable. The decrypted reply from getAesStringFromServer must hold a
     * "verify" object; only a status of "7000" posts ifVerified to the handler, and an empty reply
     * or any JSON error posts nothing.
     */
    private void ifVerify(){
        try {
	    	// The query carries encodedPhone, a security key created from mUserPhone, and type 0.
	    	String strUrl="https://memory-server.example/memory/verify_real_name?phone="+encodedPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&type="+0;String result=GetDataFromServer.getAesStringFromServer(strUrl); 
	        if(!result.isEmpty()) {
	   	    JSONObject mJSONObjectAll = new JSONObject(result);    
		    JSONObject mJSONObject=(JSONObject) mJSONObjectAll.get("verify");
		    String status=mJSONObject.getString("status");
		    if("7000".equals(status)){
			    int ifVerified=mJSONObject.getInt("ifVerified");
			    Message message=new Message();
	            message.what=MSG_GET_IF_VERIFY;
	            message.arg1=ifVerified;
	      	    myHandler.sendMessage(message);
		    }
	      }
        }catch (Exception e) {;}	
     }
   
   /**
    * Runs ifVerify on its worker thread through the weak reference.
    */
   private static class IfVerifyRunnable implements Runnable {
	private WeakReference<PoiDetailDialog> reference;
	
     public IfVerifyRunnable(PoiDetailDialog poiDetailDialog){
          reference=new WeakReference<PoiDetailDialog>(poiDetailDialog);
        }
	
	 @Override
     public void run() {		 
		 reference.get().ifVerify();
	 }	
   };
   
   /**
    * Reads the wish-list state of this place with request type 3. A reply whose "wishList" status
    * is "6800" posts whether the user has the place in the list and the total count; any other
    * reply leaves the counter at its current value.
    */
   private void runGetWishListInfo(MyPoiItem mPoiItem){
	   try {
	    	String strUrl="https://memory-server.example/memory/wish_list?phone="+encodedPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&type="+3+"&poi="+mPoiItem.getPoiId();
	    	String result=GetDataFromServer.getAesStringFromServer(strUrl); 
	        if(!result.isEmpty()) {
		   	    JSONObject mJSONObjectAll = new JSONObject(result);    
			    JSONObject mJSONObject=(JSONObject) mJSONObjectAll.get("wishList");
			    String status=mJSONObject.getString("status");
			    if("6800".equals(status)){
			    	Message msg=new Message();
		            msg.what=MSG_REFRESH_GET;
		            // arg1 is passed on as-is; setEnshineLyt treats only 1 as "in list".
		            msg.arg1=mJSONObject.getInt("inMyWishList");
			        msg.arg2=mJSONObject.getInt("count");//guestCount
	                myHandler.sendMessage(msg);
			    }
		      } 
	   } catch (Exception e) {;}
   }
   
   /**
    * Started from showDialog when showEnshrine is set, and again from SubViewDismissListener after
    * a child dialog closes.
    */
   private static class IfInMyWishListRunnable implements Runnable {
		private WeakReference<PoiDetailDialog> reference;
		private MyPoiItem mPoiItem;

		IfInMyWishListRunnable(PoiDetailDialog f,MyPoiItem mPoiItem) {
			reference = new WeakReference<PoiDetailDialog>(f);
			this.mPoiItem=mPoiItem;
		}

		@Override
		public void run() {
			PoiDetailDialog poiDetailDialog=reference.get();
			if(poiDetailDialog!=null){
			    poiDetailDialog.runGetWishListInfo(mPoiItem);
			}
		    
		}
    };
    
    /**
     * Adds or removes the place and, on status "6800", posts MSG_REFRESH_CILCK. arg1 is the
     * requested state rather than a value read from the reply, and only the count comes from the
     * server.
     */
    private void enshine(MyPoiItem mPoiItem,boolean enshrine){//type=0解除，type=1加入心愿单
	   try {
	    	// The request type is built from the boolean: 1 when enshrine is true, 0 otherwise.
	    	String strUrl="https://memory-server.example/memory/wish_list?phone="+encodedPhone+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(mUserPhone)
	    			                                               +"&"+"type"+"="+((enshrine)?1:0)+"&"+"poi"+"="+mPoiItem.getPoiId();
	        String result=GetDataFromServer.getAesStringFromServer(strUrl); 
	        if(!result.isEmpty()) {
		   	    JSONObject mJSONObjectAll = new JSONObject(result);    
			    JSONObject mJSONObject=(JSONObject) mJSONObjectAll.get("wishList");
			    String status=mJSONObject.getString("status");
			    if("6800".equals(status)){
			    	Message msg=new Message();
		            msg.what=MSG_REFRESH_CILCK;
		            // inMyWishList changes only when this message is handled, so taps made before
		            // the reply arrives all send the same request.
		            msg.arg1=(enshrine)?1:0;
			        msg.arg2=mJSONObject.getInt("count");//guestCount
	                myHandler.sendMessage(msg);
			    }
		      }
	    } catch (Exception e) {;}
   }
    
   /**
    * Captures the target state when the tap happens; the request is skipped if the dialog has been
    * collected.
    */
   private static class EnshrineRunnable implements Runnable {
		private WeakReference<PoiDetailDialog> reference;
		private MyPoiItem mPoiItem;
		private boolean enshrine;

		EnshrineRunnable(PoiDetailDialog f,MyPoiItem mPoiItem,boolean enshrine) {
			reference = new WeakReference<PoiDetailDialog>(f);
			this.mPoiItem=mPoiItem;
			this.enshrine=enshrine;
		}

		@Override
		public void run() {
			PoiDetailDialog poiDetailDialog=reference.get();
			if(poiDetailDialog!=null){
				poiDetailDialog.enshine(mPoiItem,enshrine);
			}	    
		}
    };
    
    /**
     * Each tap vibrates and starts one thread that requests the opposite of inMyWishList. For
     * example, when the current state is false the thread asks to add the place.
     */
    private class EnshringListener implements View.OnClickListener{
    	private MyPoiItem mPoiItem;
    	public EnshringListener(MyPoiItem myPoiItem){
    		mPoiItem=myPoiItem;
    	}
		@Override
		public void onClick(View v) {
			new VibratorUtil(mActivity).startVibrator();
		    // The flip reads inMyWishList at tap time; the field itself is updated only later, by
		    // setEnshineLyt.
		    new Thread(new EnshrineRunnable(PoiDetailDialog.this,mPoiItem,inMyWishList?false:true)).start();
		}
    }
   
}
