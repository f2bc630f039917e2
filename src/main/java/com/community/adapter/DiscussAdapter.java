package com.community.adapter;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.DiscussDialog;
import com.community.dialog.WordDialog;
import com.community.other.DiscussItemInfo;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscussAdapter extends BaseAdapter {
	/**
	 * Callback the owner supplies to reload the discussion list.
	 */
	public static interface RefreshDiscuss{
		public void refresh();
	}
	private RefreshDiscuss mRefreshDiscuss;
	public void setRefreshDiscuss(RefreshDiscuss mRefreshDiscuss){
		this.mRefreshDiscuss = mRefreshDiscuss;
	}
	private Window window;
	public void setMyWidow(Window window){
		this.window = window;
	}
	private Dialog editLytDialog;
	private Window editWindow;
	private LinearLayout emojiLyt;
	private EditText mEditDiscussText;
	private MyDeleteReplyHanldler mMyDeleteReplyHanldler;
	private ImageButton submitDiscussBtn;
	private CommunityActivity mCommunityActivity;
	private ArrayList<DiscussItemInfo> mData;
	private int mImgvwFilmMarginH,screenWidth;
	private int screenHeight,navigationBarH;
	private int keyBoardBlockH;
	private int discussImgMaxL;
	private float contentTxtSize;
	private int mImgvwUserIconL,discussIconL;
	private String myPhoneStr;
	private MyHanldler myHanldler;
	private String imgName;
	private int usrImgCacheW;
	private int softInputExtraLengthOfXiaomi;
	private TextView discussCountTxt;
	private ListView mListView;
	private MyCommunityItemInfo imgInfoData;
	private int userType = 0;
	private int timeTxtColor = 0xFF9C9C9C;
	private String nowTimeStr = "";
	private boolean withImage = false;
	private boolean bgWhite = false;
	boolean openImgLock = false;
	private final String likeDiscussModule = "likeDiscuss";
	private boolean isGettingInfoFromServer = false;
	/**
	 * Message codes reuse the same numbers across groups (1 means delete success, get-reply
	 * success or reply success); each value is only meaningful to the handler that receives it.
	 */
	private final int MSG_DETELE_REPLY_SUCCESSFULLY = 1;
	private final int MSG_DETELE_REPLY_FAILED = 0;
	private int positionOfDiscussOfReply = 0;
	private final int MSG_GET_REPLY_SUCCESS = 1;
	private final int MSG_GET_REPLY_FAILED = 2;
	private int editFlag = 0;
	private long onKeyboardShowTs = 0;
	private boolean sendReplyLock = false;
	private final int MSG_REPLY_SUCCESS = 1;
	private final int MSG_REPLY_TOO_FAST = 2;
	private final int MSG_REPLY_FORBIDDEN = 3;
	private final int MSG_REPLY_FAILED = 4;
	private final int MSG_REPLY_DUPLICATE = 5;
	private final int MSG_SEND_LIMITED_WORDS = 6;
	private final String sendDiscussModule = "discuss";
	private View disscussDialogView = null;
	private final int REFRESH_LISTVIEW = 1;
	private final int REFRESH_LISTVIEW_DISCUSS_NOT_EXIST = 2;
	private final int DELETE_DISCUSS_FAILED = 3;
	private final int DELETE_DISCUSS_SUCCESSFULLY = 4;
	private final int HIDE_SOFT_INPUT = 5;
	private DiscussDialog.VideoListener mVideoListener = null;
	private AnimatorSet mAnimatorSet = null;
	/**
	 * Screen metrics and user values are copied once from the activity; later changes there are
	 * not seen by this adapter.
	 */
	public DiscussAdapter(CommunityActivity activity,ArrayList<DiscussItemInfo> mData,String imgName,TextView disCountTxt,
			ListView mListView,MyCommunityItemInfo imgInfoData,int userType,int keyBoardBlockH,int discussImgMaxL){
		this.mCommunityActivity = activity;
		mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
		myPhoneStr = mCommunityActivity.mUserPhone;
		this.mData = mData;
		screenWidth = mCommunityActivity.screenWidth;
		screenHeight = mCommunityActivity.screenHeight;
		mImgvwUserIconL = mCommunityActivity.mImgvwMyUserIconL;
		this.imgName = imgName;
		usrImgCacheW = activity.usrImgCacheW;
		softInputExtraLengthOfXiaomi = mCommunityActivity.
				softInputExtraLengthOfTarget30;
		myHanldler = new MyHanldler(this);
		discussCountTxt = disCountTxt;
		this.mListView = mListView;
		this.imgInfoData = imgInfoData;
		// Discussion icon side is 8.5% of screen width, e.g. 91 px at 1080 px.
		discussIconL = (int)(screenWidth*0.085f);
		this.userType = userType;
		navigationBarH = mCommunityActivity.navigationBarH;
		this.discussImgMaxL = discussImgMaxL;
		// appTxtSize 1, 2 and 3 map to 3.2%, 3.5% and 4.0% of screen width; any other value uses
		// 4.5%. At 1080 px that is 34.56, 37.8, 43.2 or 48.6 px.
		contentTxtSize = MyApplication.appTxtSize==1?screenWidth * 0.032f:
			(MyApplication.appTxtSize==2?screenWidth * 0.035f:
			 (MyApplication.appTxtSize==3?screenWidth * 0.040f:
				 screenWidth*0.045f));
		this.keyBoardBlockH = keyBoardBlockH;
	}
	@Override
	public int getCount() {
		// A null list counts as empty; getItem does not make the same check.
		return mData==null?0:mData.size();
	}
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items are inserted or removed.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while binding is swallowed and the row keeps the view passed in, so one
		// bad item cannot abort the list's layout pass.
		try{
			DiscussItemInfo mDiscussItemInfo = mData.get(position);
			int type = mDiscussItemInfo.getType();
			// Types 1 and 2 share one discussion layout, 4 is an image row and 3 is the loading
			// row; any other type returns convertView as passed in, which may be null.
			if(type==1||type==2){
				convertView = getDiscussView(position, convertView, type, mDiscussItemInfo);
			}else if(type==4){
				convertView = getImageView(position, convertView);
			}else if(type==3){
				convertView = myLoadingView(convertView, "加载中");
			}
		}catch(Exception e){
		}
		return convertView;
	}
	private View getImageView(int position, View view){
		DiscussItemInfo discussItemInfo = mData.get(position);
		// Square thumbnail side is 27% of the screen width, e.g. 1080 px wide gives 291 px for
		// both width and height.
		int imgVwW = (int) (screenWidth*0.27f);
		ImageInfoHolder myHolder;
		// Rows of different types can be recycled into each other, so the holder is rebuilt unless
		// the tag really is an ImageInfoHolder.
		if(view==null||view.getTag()==null
				||!(view.getTag() instanceof ImageInfoHolder)){
			myHolder = new ImageInfoHolder();
			view = LayoutInflater.from(mCommunityActivity).inflate(
				    R.layout.community_homepage_item, null);
			int mItemAllLytML = (int) (screenWidth*0.033f);
			float usrMsgSize = screenWidth * 0.032f;
			myHolder.mItemAllLyt = (LinearLayout) view
		    		.findViewById(R.id.commty_homepage_item_all_lyt);
		    MarginLayoutParams mItemAllLytParams = (MarginLayoutParams)myHolder
		    		.mItemAllLyt.getLayoutParams();
		    mItemAllLytParams.setMargins(mItemAllLytML, (int)(mImgvwFilmMarginH*0.6f)
		    		, mItemAllLytML, (int)(screenWidth*0.045f));
		    myHolder.mItemAllLyt.setLayoutParams(mItemAllLytParams);
			myHolder.mItemAllLyt.setBackgroundResource(R.drawable.discuss_img_bg);
			myHolder.mImgvwFilm = (ImageView)myHolder.mItemAllLyt.findViewById(R.id.commty_homepage_item_imgvw);
			myHolder.mImgvwFilm.setPadding(0, 0, 0, 0);
			MarginLayoutParams mImgvwParams = (MarginLayoutParams)myHolder
					.mImgvwFilm.getLayoutParams();
			mImgvwParams.width = imgVwW;
			mImgvwParams.height = imgVwW;
			mImgvwParams.setMargins(0, (int)(screenWidth*0.05f), 0,(int)(screenWidth*0.065f));
			myHolder.mImgvwFilm.setLayoutParams(mImgvwParams);
			int videoFlagMRB = (int)(screenWidth*0.01f);
			int videoFlagL = (int)(screenWidth*0.040f);
			myHolder.videoFlag = (ImageView)myHolder.mItemAllLyt
					.findViewById(R.id.commty_homepage_item_video_flag);
			MarginLayoutParams videoFlagParams = (MarginLayoutParams)myHolder
					.videoFlag.getLayoutParams();
			videoFlagParams.width = videoFlagL;
			videoFlagParams.height = videoFlagL;
			videoFlagParams.setMargins(0, (int)(screenWidth*0.025f), (int)(screenWidth*0.022f),
					(int)(screenWidth*0.018f));
			myHolder.videoFlag.setLayoutParams(videoFlagParams);
			myHolder.videoFlag.setPadding((int)(screenWidth*0.012f), videoFlagMRB,
					videoFlagMRB,videoFlagMRB);
			/**
			 * 初始化多图标识
			 */
			myHolder.mutiImgFlag = (LinearLayout)view
					.findViewById(R.id.commty_homepage_item_muti_img_flag);
			myHolder.mutiImgFlag.setAlpha(0.8f);
			MarginLayoutParams mutiImgFlagParams = (MarginLayoutParams)myHolder
					.mutiImgFlag.getLayoutParams();
			mutiImgFlagParams.height = (int)(screenWidth*0.006f);
			// The negative bottom margin pulls the dot row down over the space below the image,
			// e.g. -30 px at 1080 px wide.
			mutiImgFlagParams.bottomMargin = -(int)(screenWidth*0.028f);
			myHolder.mutiImgFlag.setLayoutParams(mutiImgFlagParams);
			int myLytML = (int) (screenWidth*0.015f);
			int myLytMR = (int) (screenWidth*0.055f);
			myHolder.m3TxtLyt = (LinearLayout) view
		    		.findViewById(R.id.commty_homepage_item_3txtlyt);
		    MarginLayoutParams m3TxtLytParams 
		    	= (MarginLayoutParams)myHolder.m3TxtLyt.getLayoutParams();
		    m3TxtLytParams.setMargins(myLytML, (int)(screenWidth*0.090f),
		    		myLytMR, (int)(screenWidth*0.060f));
		    myHolder.m3TxtLyt.setLayoutParams(m3TxtLytParams);
		    myHolder.mTxtSubtitleC1 = (TextView)view.findViewById(R.id.commty_homepage_item_txt_sbtt1);
		    myHolder.mTxtSubtitleC1.setLineSpacing(screenWidth*0.018f, 1);
		    // This local shadows the field of the same name and uses smaller ratios, so subtitle
		    // text here is sized independently of contentTxtSize.
		    float contentTxtSize = MyApplication.appTxtSize==1?screenWidth * 0.0325f:
    			(MyApplication.appTxtSize==2?screenWidth * 0.0345f:
    				(MyApplication.appTxtSize==3?screenWidth * 0.038f:screenWidth * 0.039f));
	    	myHolder.mTxtSubtitleC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
		    myHolder.mTxtSubtitleC1.setSingleLine(false);
		    // Comments are capped at two lines with an ellipsis; the full text is reached through
		    // ClickWordListener.
		    myHolder.mTxtSubtitleC1.setMaxLines(2);
		    myHolder.mTxtSubtitleC1.setEllipsize(TruncateAt.END);
		    myHolder.mTxtSubtitleC1.setTextColor(0xFF333333);
		    int sbttPH = (int) (screenWidth*0.006f);
		    // Bottom padding adds 1.5% of width to the shared 0.6%, e.g. 16 + 6 = 22 px at 1080
		    // px.
		    myHolder.mTxtSubtitleC1.setPadding(0,sbttPH,0,(int) (screenWidth*0.015f)+sbttPH);
		    //**日期布局..
		    RelativeLayout mLytDate = (RelativeLayout)myHolder.m3TxtLyt.findViewById(R.id.commty_homepage_item_lyt_date);
		    MarginLayoutParams mLytDateParams = (MarginLayoutParams)mLytDate.getLayoutParams();
		    mLytDateParams.setMargins(0, 0, 0, (int)(screenWidth*0.019f));
		    mLytDate.setLayoutParams(mLytDateParams);
			myHolder.mTxtDate = (TextView)mLytDate.findViewById(R.id.commty_homepage_item_date);
			myHolder.mTxtTime = (TextView)mLytDate.findViewById(R.id.commty_homepage_item_time);
		    float dateTimeSize = MyApplication.appTxtSize==1?screenWidth * 0.028f:
		    	(MyApplication.appTxtSize==2?screenWidth * 0.030f:
		    		(MyApplication.appTxtSize==3?screenWidth * 0.032f:screenWidth * 0.035f));
		    myHolder.mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTimeSize);
		    myHolder.mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateTimeSize);
			view.setTag(myHolder);
		}else{
			myHolder = (ImageInfoHolder) view.getTag();
		}
		if(discussItemInfo.getImgType() == 31){
			myHolder.videoFlag.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the flag's space, so recycled rows keep the same
			// layout whether or not the item is a video (imgType 31).
			myHolder.videoFlag.setVisibility(View.INVISIBLE);
		}
		/**
		 * 处理多图标识
		 */
		if(discussItemInfo.getMultiImgSize()>1){
			myHolder.mutiImgFlag.setVisibility(View.VISIBLE);
			setMutiImgFlag(myHolder.mutiImgFlag,discussItemInfo.getMultiImgSize());
		}else{
			myHolder.mutiImgFlag.setVisibility(View.INVISIBLE);
		}
		discussItemInfo.getMySubTitle();
		myHolder.mTxtDate.setText(MyDateUtil.transferDateFormate1(discussItemInfo.getDate()));
		myHolder.mTxtTime.setText("  "+MyDateUtil.
				transferTimeFormate0(discussItemInfo.getTime(),true));
		String comment = discussItemInfo.getComment();
		String filmName = discussItemInfo.getFilmUniqName();
		discussItemInfo.getImgType();
		/**
		 * 显示评论..
		 */
		{ 
			myHolder.mTxtSubtitleC1.setText(comment);
			myHolder.mTxtSubtitleC1.setVisibility(View.VISIBLE);
			myHolder.mTxtSubtitleC1.setOnClickListener(
					new ClickWordListener(comment));
		}
		Bitmap imgFilm = null;
		// A read failure is treated the same as a cache miss and falls through to the background
		// load.
		try{
			String fileName = ".usrImg"+filmName;
			imgFilm = HandleLocalBitmap.readImgFile(mCommunityActivity
					, fileName);
		}catch(Exception e){
			imgFilm = null;
		}
		if(imgFilm!=null){
			imgFilm = MyBitmapUtil.getSquareBmp(imgFilm, 1.0f,true,screenWidth);
			myHolder.mImgvwFilm.setImageDrawable(
					PressedButtonUtil.grayButtonDrawableC(imgFilm,mCommunityActivity));
		}else{
			// not cached locally: load it on a worker thread
			MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(myHolder.
					mImgvwFilm,discussItemInfo,this);
			// A new thread is started on every bind that misses the cache; the handler, created
			// here on the UI thread, carries the ImageView and item so the result is applied on
			// that thread.
			new Thread(new MyFilmRunnable(mHandler, discussItemInfo, imgVwW, imgVwW,this)).start();
		}
		// One listener is shared by the image, text block, row and date fields so a tap anywhere
		// on the row opens the same item.
		MyImageClickListener mImageClickListener = new MyImageClickListener(discussItemInfo);
		myHolder.mImgvwFilm.setOnClickListener(mImageClickListener);
		myHolder.m3TxtLyt.setOnClickListener(mImageClickListener);
		myHolder.mItemAllLyt.setOnClickListener(mImageClickListener);
		myHolder.mTxtDate.setOnClickListener(mImageClickListener);
		myHolder.mTxtTime.setOnClickListener(mImageClickListener);
		return view;
	}
	// keeps the number of dot views in the layout equal to the image count
	private void setMutiImgFlag(LinearLayout lyt,int size){
		try{
			int count2del = 0;
			int count2add = 0;
			int childCount = lyt.getChildCount();
			if(childCount>size){
				count2del = childCount-size;
			}else if(childCount<size){
				count2add = size-childCount;
			}
			if(!(count2del==0&&count2add==0)){
				for(int i=0;i<count2del;i++){
					// Recycled layouts already hold dots from an earlier item, so surplus ones are
					// removed from the front and missing ones appended until the count equals
					// size.
					lyt.removeViewAt(0);
				}
				for(int i=0;i<count2add;i++){
					View flagView = new View(mCommunityActivity);
					flagView.setBackgroundResource(R.drawable.muti_img_flag_circle);
					// Each dot is 0.5% of screen width square with 0.8% side margins, e.g. 5 px
					// dots 8 px apart on each side at 1080 px.
					int flagViewL = (int)(screenWidth*0.005f);
					int flagViewMLR = (int)(screenWidth*0.008f);
					android.widget.LinearLayout.LayoutParams params = new 
							android.widget.LinearLayout.LayoutParams(flagViewL,
									flagViewL);
					params.setMargins(flagViewMLR, 0, flagViewMLR, 0);
					flagView.setLayoutParams(params);
					lyt.addView(flagView);
				}
			}
		}catch(Exception e){
		}
	}	
	/**
	 * Static with a weak reference so a queued message does not keep the adapter, and through it
	 * the activity, alive; if the adapter is gone the message is dropped.
	 */
	private static class MyCmnyLstvwItmHandler extends Handler{
		ImageView mImgVwFilm;
		DiscussItemInfo itemInfo;
		private WeakReference<DiscussAdapter> reference;
		MyCmnyLstvwItmHandler(final ImageView img,DiscussItemInfo discussItemInfo,
				DiscussAdapter adapter){
			mImgVwFilm = img;
			itemInfo = discussItemInfo;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			if(adapter!=null){
				adapter.handleMyCmnyLstvwItm(mImgVwFilm, itemInfo, msg);
			}
		}
	};
	private static class MyDeleteReplyHanldler extends Handler{
		private WeakReference<DiscussAdapter> reference;
		private MyReplyAdapter myReplyAdapter = null;
		/**
		 * The weak reference is only created here, so this must be called before any message
		 * reaches this handler.
		 */
		public void setMyReplyAdapter(MyReplyAdapter myReplyAdapter,DiscussAdapter adapter){
			this.myReplyAdapter = myReplyAdapter;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			if(adapter!=null){
				adapter.handleDeleteReply(myReplyAdapter, msg);
			}
		}
	}
	private class ImageInfoHolder{
		public LinearLayout mutiImgFlag;
		public ImageView videoFlag;
		public ImageView mImgvwFilm;
		public LinearLayout m3TxtLyt;
		public TextView mTxtTime;
		public TextView mTxtDate;
		public TextView mTxtSubtitleC1;
		public LinearLayout mItemAllLyt;
	} 
	/**
	 * Opens a dialog with the full comment text; failures to show it are ignored.
	 */
	private class ClickWordListener implements View.OnClickListener{
		String content;
		ClickWordListener(String content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			try {
				WordDialog mWordDialog = new WordDialog(mCommunityActivity);
				mWordDialog.showDialog(content);
			} catch (Exception e) {		
			}
		}
	}
	/**
	 * Runs off the UI thread; width and height are equal here because the thumbnail is square.
	 */
	private static class MyFilmRunnable implements Runnable{		
		private MyCmnyLstvwItmHandler mHandler;
		DiscussItemInfo discussItemInfo;
		int mImgVwW;
		int mImgVwH;
		private WeakReference<DiscussAdapter> reference;
		MyFilmRunnable(final MyCmnyLstvwItmHandler mHandler,
				DiscussItemInfo discussItemInfo,int mImgVwW,int mImgVwH,DiscussAdapter adapter){
			this.mHandler = mHandler;
			this.discussItemInfo = discussItemInfo;
			this.mImgVwW = mImgVwW;
			this.mImgVwH = mImgVwH;
			reference = new WeakReference<DiscussAdapter>(adapter);
		}
		@Override
		public void run() {
			reference.get().runGetImg(mHandler, discussItemInfo, mImgVwH, mImgVwW);
		}		
	} 
   
    /**
     * General handler for this adapter, held weakly for the same reason as the other handlers.
     */
    private static class MyHanldler extends Handler{
    	private WeakReference<DiscussAdapter> reference;
    	MyHanldler(DiscussAdapter adapter){
			reference = new WeakReference<DiscussAdapter>(adapter);
    	}
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			DiscussAdapter adapter = reference.get();
			if(adapter!=null){
				adapter.handleMy(msg);
			}
		}
    }
}
