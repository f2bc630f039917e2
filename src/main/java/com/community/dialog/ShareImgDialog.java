package com.community.dialog;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.community.appointment.MyPoiItem;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.LocationPoiAdapter;
import com.my.control.MyHorizontalScrollView;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyProgressDialog;
import com.my.other.ShareUtil;
import com.melvitro.memory.CommunityActivity;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class ShareImgDialog {
	
	/**
	 * Static, and holds the dialog only through a WeakReference, so queued messages do not keep
	 * the dialog alive; once it is collected, later messages are dropped.
	 */
	private static class MyHandler extends Handler{

		private WeakReference<ShareImgDialog>reference;
		public MyHandler(ShareImgDialog v){
			reference = new WeakReference<ShareImgDialog>(v);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShareImgDialog view = reference.get();
			if(view != null)
				view.handleMy(msg);
		}
		
	}
	
	private Dialog mDialog;
	private LinearLayout shareBtnsContainer;
	private ImageButton privateImg;
	private TextView privateTxt;
	private CommunityActivity mActivity;
	private String videoLocalPath = "";
	private int durationUs = 0;
	private int mySex = 0;
	private String contentStr = "";
	private boolean allowDownload = true;
	private MyProgressDialog mMyProgressDialog;
	private MyHandler mHandler;
	private String phoneNumString = "";//撰写分享内容的用户名
	private ShareUtil mShareUtil;
	private LinearLayout bottomEmojiLyt;//发送公共表情的底部布局
	private int deleteLytTop;
	private TextView topicTxt,deleteTxt;
	private PullRefreshLinearLayout emojiPullLyt;
	private int deleteLytH;
	private ImageView bigEditImg;
	private AnimatorSet commentTemplateAnim;
	private LinearLayout deleteLyt;
	private ImageView deleteTopicBtn;
	private TextView dialogLocationTxt;
	private ImageButton editLocationBtn;
	private EditText editMyComment;
	private RelativeLayout editTxtLyt;
	private int hsvW;
	private ImageView locationBtn;
	private ValueAnimator mChangeImgPosValueAnimator;
	private ArrayList<MyPoiItem> mData;
	private ListView mListView;
	private LocationPoiAdapter mPoiAdapter;
	private PullRefreshLinearLayout mPoiListPullLyt;
	private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
	private TopicAdapter mTopicAdapter;
	private ImageView movingImgVw;
	private ViewGroup.MarginLayoutParams movingImgVwParams;
	private Bitmap myBitmap;
	private ImageView oldSelecedImgVw;
	private RelativeLayout resultLyt;
	private ImageView selecedImgVw;
	private RelativeLayout titleLyt;
	private int titleLytH;
	private int selectedPos = -1;
	/**
	 * Volatile so a write on one thread is seen by reads on another; the same applies to scrollTs,
	 * locatedDescStr and shareFlag.
	 */
	private volatile boolean seleced = false;
	//触摸坐标未初始化时的标记值
	private final int INITIAL_NUM = -9999999;
	private boolean vibrate = false;
	private volatile long scrollTs = 0L;
	/**
	 * Touch and position fields start at the same value as INITIAL_NUM, so they can be checked
	 * against it to tell whether they have been set.
	 */
	private float movedX = -9999999f;
	private float movedY = -9999999f;
	private float firstMovedX = -9999999f;
	private float firstMovedY = -9999999f;
	private float selectedImgRawLeft = -9999999f;
	private float selectedImgRawTop = -9999999f;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	private boolean simpleImgMode = true;
	private int locationType = -1;
	private String city = "";
	private String district = "";
	private String costumedAllAddressStr = "";
	private String customedDescStr = "";
	private volatile String locatedDescStr = "";
	private AMapLocationClient mLocationClient = null;
	private AMapLocation location = null;
	private boolean waitingForShowLocationOption = false;
	private String selectPoiIdInGaode = "";
	private double latitude = 0.0;
	private double longitude = 0.0;
	private boolean topicFixed = false;
	private String topicContent = "";
	private ArrayList<String> topicData = new ArrayList<String>();
	private volatile boolean shareFlag = false;
	private String baiduyunKey1 = "";
	private String baiduyunKey2 = "";
	private ArrayList<String> limitedWord = new ArrayList<String>();
	private ArrayList<String> allowedWord = new ArrayList<String>();
	private String sendStatus = "";
	private final String STATUS_SEND_TOO_MUCH = "6009";
	private final String STATUS_FORBIDDEN = "6010";
	private final String STATUS_EXIST = "6008";
	private final String STATUS_BANNED = "6007";
	private final String STATUS_OK = "6000";
	private String timeString = "";
	private String imageMd5 = "";
	private String imageName = "";
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_CLOSE_PROGRESS = 2;
	private final int UPLOAD_FAILED = 3;
	private final int UPLOAD_SUCCESSFULLY = 4;
	private final int GET_SENTENCE = 5;
	private final int GET_TOPIC = 6;
	private JSONArray mSentencesJSONArray = null;
	private final int TOAST = 8;
	private final int SHOW_UPLOAD_PROGRESS = 10;
	private final int MSG_SCROLL_HSV = 11;
	private ImgProcessBtnListener mImgProcessBtnListener = null;
	
	/**
	 * With all true, the dialog's dismiss listener still runs. With all false, the listener is
	 * detached and mDismissListener cleared first, so dismissing runs no listener. Any exception
	 * is swallowed, and mDialog is nulled, so repeated calls do nothing.
	 */
	public void dismissDialog(boolean all){
		try {
			if(all){
				if(mDialog!=null){
					mDialog.dismiss();
					mDialog = null;
				}
			}else{
				if(mDialog!=null){
					mDialog.setOnDismissListener(null);
					mDismissListener = null;
					mDialog.dismiss();
					mDialog = null;
				}
			}
		} catch (Exception e) {
		}
		
	}
	
	public void setRefreshSearchImgListenr(SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr){
		this.mRefreshSearchImgListenr = mRefreshSearchImgListenr;
	}
	
	private int screenWidth,screenHeight;
	private int shareIconL;
	private LinearLayout hsvLyt;//图片滚动容器
	private MyHorizontalScrollView hsv;
	private ListView emojiListVw;
	private int emojiListvwH;
	private int navigationBarH;
	private int titleMarginTop;
	private int smallImgL;
	/**
	 * ConcurrentHashMap accepts no null key or value, so only non-null paths and bitmaps can be
	 * put here or in smallImgMap.
	 */
	private ConcurrentHashMap<String, Bitmap>bmpMap = new ConcurrentHashMap<String, Bitmap>();
	private CopyOnWriteArrayList<String> imgPathList = new CopyOnWriteArrayList<String>();
	private ConcurrentHashMap<String, Bitmap>smallImgMap = new ConcurrentHashMap<String, Bitmap>();
	private boolean ifShareToNearImgs = true;
	private ShareImgListener mShareImgListener;
	private ImageView ifShowInNearImg;
	private EditText editTopicTxt;

	/**
	 * Inner, not static, so an instance can only be built through an existing ShareImgDialog.
	 */
	public class ShareNearbyInfo{
		public boolean ifShareToNearImgs = true;
		public double latitude = 0;
		public double longitude = 0;
		
		public ShareNearbyInfo(boolean ifShareToNearImgs,double latitude,double longitude){
			this.ifShareToNearImgs = ifShareToNearImgs;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
	
	/**
	 * Inner, not static, like ShareNearbyInfo; it carries the location fields that
	 * setTypingContent copies.
	 */
	public class ShareLocationInfo{
		public int locationType = -1;
		public String city = "";
		public String district = "";
		public String costumedAllAddressStr = "";
		public String customedDescStr = "";
		public String selectPoiIdInGaode = "";
		
		public ShareLocationInfo(int locationType,String city,String district,String costumedAllAddressStr,String customedDescStr,String selectPoiIdInGaode){
			this.locationType = locationType;
			this.city = city;
			this.district = district;
			this.costumedAllAddressStr = costumedAllAddressStr;
			this.customedDescStr = customedDescStr;
			this.selectPoiIdInGaode = selectPoiIdInGaode;
		}
	}
	
	public interface ShareImgListener{
		/**
		 * @param afterShareImgs
		 * 在分享图片后操作得到
		 */
		public void changedImgList(CopyOnWriteArrayList<String>afterShareImgs);
	}
	
	public ShareImgDialog(CommunityActivity mUserLookActivity,final int navigationBarH,int titleMarginTop){
		mActivity = mUserLookActivity;
		//获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		dm = mActivity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Sizes scale with screen width. At 1080 px: share icon 97, thumbnail 356, scroll edge 54,
		// image margin 16 (casts truncate).
		shareIconL = (int)(0.09f*screenWidth);
		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		// The handler and the scroll runnable are built here, so any code that posts to them must
		// run after construction.
		mHandler = new MyHandler(this);
		phoneNumString = mActivity.mUserPhone;
		mShareUtil = new ShareUtil(mActivity);
		this.navigationBarH = navigationBarH;
		this.titleMarginTop = titleMarginTop;
		smallImgL = (int) (screenWidth*0.33f);
		scrollEdge = (int)(screenWidth*0.05f);
		mScrollHsvRunnable = new ScrollHsvRunnable(this);
		hsvImgMargin = (int)(screenWidth*0.015f);
	}
	
	private int scrollEdge;
	
	private ScrollHsvRunnable mScrollHsvRunnable;
	
	private int hsvImgMargin;
	
	/**
	 * Static and weakly referenced for the same reason as MyHandler; a run after collection does
	 * nothing.
	 */
	private static class ScrollHsvRunnable implements Runnable{

		private WeakReference<ShareImgDialog>reference;
		public ScrollHsvRunnable(ShareImgDialog v){
			reference = new WeakReference<ShareImgDialog>(v);
		}
		@Override
		public void run() {
			ShareImgDialog v = reference.get();
			if(v != null)
				v.handleHsvScroll();
		}
		
	}
	
	/**
	 * Opaque ARGB grays; the second is darker.
	 */
	private int topicColor0 = 0XFF999999,topicColor1 = 0XFF666666;

	public void setVideoLocalPath(String videoLocalPath){
		this.videoLocalPath = videoLocalPath;
	}
	
	public void setDurationUs(int durationUs){
		this.durationUs = durationUs;
	}
	
	public void setTypingContent(String contentStr,String topicStr,boolean allowDownload,
			ShareLocationInfo locationInfo,
			ShareNearbyInfo mShareNearbyInfo){
		this.contentStr = contentStr;
		topicContent = topicStr;
		this.allowDownload = allowDownload;
		// A null locationInfo keeps the current location fields; non-null overwrites all six,
		// empty strings included.
		if(locationInfo != null){
			this.locationType = locationInfo.locationType;
			this.city = locationInfo.city;
			this.district = locationInfo.district;
			this.costumedAllAddressStr = locationInfo.costumedAllAddressStr;
			this.customedDescStr = locationInfo.customedDescStr;
			this.selectPoiIdInGaode = locationInfo.selectPoiIdInGaode;
		}
		// A null mShareNearbyInfo keeps the current flag and coordinates.
		if(mShareNearbyInfo != null){
			this.ifShareToNearImgs = mShareNearbyInfo.ifShareToNearImgs;
			this.latitude = mShareNearbyInfo.latitude;
			this.longitude = mShareNearbyInfo.longitude;
		}
		
	}
}
