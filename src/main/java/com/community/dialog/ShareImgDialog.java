/*
 * Builds a full-screen dialog where the user captions an image, a video cover or a reorderable
 * strip of images, picks a topic, location, nearby visibility and download permission, then
 * uploads the media to Baidu object storage and posts the metadata to the app server. showDialog
 * reads the state the setters store, so they take effect only when called before it. Worker
 * threads prepare the upload name, locate the device and fetch sentences or topics, reporting back
 * through MyHandler to handleMy. Strip drags share the selection and floating-image fields across
 * touch listeners, auto-scroll and animators, and MyDismissListener returns the edited state
 * through ImgProcessBtnListener.close.
 */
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
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.other.AuthCodeHelper;
import com.community.other.FirstEnterHelper;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyBitmapUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VideoUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import android.util.TypedValue;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import com.community.other.GetDataFromServer;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView.OnEditorActionListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiSearch;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyVwTouchListener;
import android.os.Environment;
import android.text.InputFilter;
import android.view.animation.AlphaAnimation;
import com.community.other.HandleLocalBitmap;
import com.my.other.LimitedWordsUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyTopicInputFilter;
import com.my.other.SoftInputUtil;
import java.io.File;
import java.net.URLEncoder;
import org.json.JSONObject;
import android.os.Bundle;
import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.PostImageToServer;
import java.io.ByteArrayOutputStream;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatInfo;
import android.content.DialogInterface;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import android.widget.BaseAdapter;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.pelnoren.subtitle.Save2Local;

/**
 * Holds one main Dialog at a time plus the state behind it. Topic, location, privacy and nearby
 * fields survive a dismissal, so calling showDialog again on the same instance starts from their
 * last values unless setTypingContent overwrites them.
 */
public class ShareImgDialog {
	
	/**
	 * Forwards each message to handleMy through a WeakReference, so a message still queued after
	 * the dialog object is collected is dropped instead of keeping it reachable. It is built in
	 * the ShareImgDialog constructor with Handler's no-Looper constructor, which binds it to the
	 * Looper of the thread that creates the dialog.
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
	
	/**
	 * The main share dialog. showDialog creates it; dismissDialog and the close button null it,
	 * after which hideSoftInput, which reads its window, falls into its catch.
	 */
	private Dialog mDialog;
	private LinearLayout shareBtnsContainer;
	private ImageButton privateImg;
	private TextView privateTxt;
	private CommunityActivity mActivity;
	/**
	 * Video mode needs this path to be non-empty and durationUs to be positive: the cover then
	 * shows a duration badge, a tap plays the file in VideoPlayDialog, and share2Community applies
	 * the video limits and starts sendVideo2Community.
	 */
	private String videoLocalPath = "";
	/**
	 * Video length in microseconds. getImgName writes durationUs / 1000 into the cover's name, so
	 * 5,000,000 becomes 5000, and share2Community refuses values of 1000 or less.
	 */
	private int durationUs = 0;
	private int mySex = 0;
	private String contentStr = "";
	/**
	 * Sent to postImage as 1 when true and 0 when false; PrivateListener flips it and
	 * refreshAllowDownload paints the matching icon and text colour.
	 */
	private boolean allowDownload = true;
	private MyProgressDialog mMyProgressDialog;
	private MyHandler mHandler;
	private String phoneNumString = "";//撰写分享内容的用户名
	private ShareUtil mShareUtil;
	private LinearLayout bottomEmojiLyt;//发送公共表情的底部布局
	/**
	 * Screen y of the delete strip's top edge, captured on long-press right after
	 * showDeleteImgLyt. A drag is in the delete zone when the floating image's bottom, topMargin +
	 * smallImgL, lies below this value; handleMovingImg and touchUp both use that test.
	 */
	private int deleteLytTop;
	private TextView topicTxt,deleteTxt;
	private PullRefreshLinearLayout emojiPullLyt;
	/**
	 * Height of the delete strip, 38% of the screen width; the show and hide animations translate
	 * it by exactly this distance, so it moves by its own height.
	 */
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
	/**
	 * Key of the newest POI search. MyOnPoiSearchListener compares the key it was created with
	 * against this field and ignores replies for older keys.
	 */
	private String lastPoiSearchKey = "";
	private ImageView locationBtn;
	/**
	 * Animator for the placeholder swap during a reorder. While it runs, handleMovingImg still
	 * moves the floating image but skips the reorder check, and MyImgLongClickListener refuses to
	 * start a new drag.
	 */
	private ValueAnimator mChangeImgPosValueAnimator;
	/**
	 * Rows of the POI list in the address editor. showEditLocationDialog creates it and hands it
	 * to LocationPoiAdapter; MyOnPoiSearchListener clears and refills this same list, then
	 * notifies the adapter.
	 */
	private ArrayList<MyPoiItem> mData;
	private ListView mListView;
	private LocationPoiAdapter mPoiAdapter;
	private PullRefreshLinearLayout mPoiListPullLyt;
	private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
	private TopicAdapter mTopicAdapter;
	private ImageView movingImgVw;
	/**
	 * Layout params of the floating drag image. showDialog fetches them only when the strip holds
	 * more than one image, which is the only case in which long-press dragging is wired up.
	 */
	private ViewGroup.MarginLayoutParams movingImgVwParams;
	private Bitmap myBitmap;
	/**
	 * During a reorder, the strip view giving up its place: it keeps its drawable, loses its tag
	 * and shrinks to zero width before MyChangerImgPosAnimatorUpdateListener removes it.
	 */
	private ImageView oldSelecedImgVw;
	private RelativeLayout resultLyt;
	/**
	 * Strip view that currently holds the dragged image's place. It stays at alpha 0 while the
	 * floating copy is shown and is replaced by the new placeholder on each reorder.
	 */
	private ImageView selecedImgVw;
	private RelativeLayout titleLyt;
	private int titleLytH;
	/**
	 * Index in hsvLyt of selecedImgVw; handleMovingImg compares it with the computed drop index to
	 * decide when a reorder is needed.
	 */
	private int selectedPos = -1;
	/**
	 * True from a successful long-press until touchUp. It gates handleMovingImg, the auto-scroll
	 * loop in handleHsvScroll and the drop handling in touchUp.
	 */
	private volatile boolean seleced = false;
	//触摸坐标未初始化时的标记值
	private final int INITIAL_NUM = -9999999;
	/**
	 * Set when the drag first enters the delete zone so the vibrator fires once per entry; cleared
	 * as soon as the drag leaves the zone.
	 */
	private boolean vibrate = false;
	/**
	 * Time of the last auto-scroll tick, used to space the next tick about 15 ms after it; it is 0
	 * only before the first tick.
	 */
	private volatile long scrollTs = 0L;
	/**
	 * Last raw pointer position. The value -9999999 marks it as unset: recPointerInfo then also
	 * records the point as firstMovedX and firstMovedY, and initialPointerInfo restores the mark
	 * when a drag ends.
	 */
	private float movedX = -9999999f;
	private float movedY = -9999999f;
	/**
	 * Raw pointer position at the start of the gesture. Subtracting selectedImgRawLeft and
	 * selectedImgRawTop gives the finger's offset inside the thumbnail, which handleMovingImg
	 * keeps constant so the floating image stays under the finger.
	 */
	private float firstMovedX = -9999999f;
	private float firstMovedY = -9999999f;
	/**
	 * Screen position of the long-pressed thumbnail, read with getLocationOnScreen when the drag
	 * starts.
	 */
	private float selectedImgRawLeft = -9999999f;
	private float selectedImgRawTop = -9999999f;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	/**
	 * True: showDialog uses the bitmap passed to it, downscaled when it has more than
	 * MyApplication.MAX_UPLOAD_IMG_SIZE pixels. False: images come from imgPathList and bmpMap,
	 * with the first path as cover and as the size source of the upload.
	 */
	private boolean simpleImgMode = true;
	/**
	 * Location display mode: -1 lets showLocation derive one from the current fix; 0 shows no
	 * location; 1 the city; 2 city and district; 3 city and customedDescStr. The upload code maps
	 * 0 to 3 onto the address string, and -1 adds no address entry at all.
	 */
	private int locationType = -1;
	private String city = "";
	private String district = "";
	/**
	 * Text shown in the location row, built from the city with its tail word removed and
	 * optionally the district or description after a space.
	 */
	private String costumedAllAddressStr = "";
	private String customedDescStr = "";
	/**
	 * Street-level description from reverse geocoding, written by MyOnGeocodeSearchListener; it is
	 * emptied when geocoding fails or the result is longer than 20 characters.
	 */
	private volatile String locatedDescStr = "";
	private AMapLocationClient mLocationClient = null;
	private AMapLocation location = null;
	/**
	 * Set by clickLocationBtn when the fix or the description is not ready; the geocode callback
	 * then opens the location options itself, and showLocationOptionsDialog clears the flag.
	 */
	private boolean waitingForShowLocationOption = false;
	/**
	 * Id of the POI picked in the search list, sent with the upload. The choices that replace the
	 * description (city only, district, typed text, no location) clear it, so a picked id does not
	 * outlive such a switch.
	 */
	private String selectPoiIdInGaode = "";
	/**
	 * Coordinates of the last fix. A pair of exact zeros is treated as no fix: showDialog then
	 * turns nearby sharing off, and the nearby toggle starts locating instead of toggling.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * Set by setTopicFixed; while true the topic row ignores taps, so the topic cannot be changed
	 * in this dialog.
	 */
	private boolean topicFixed = false;
	private String topicContent = "";
	private ArrayList<String> topicData = new ArrayList<String>();
	/**
	 * Keeps a second upload from starting while one runs: share2Community sets it before starting
	 * the worker threads, and both send methods clear it in their finally blocks.
	 */
	private volatile boolean shareFlag = false;
	/**
	 * Storage credentials from prepare_share. sendVideo2Community and single-image send2Community
	 * use them only when both are non-empty, otherwise they create the storage client without
	 * them.
	 */
	private String baiduyunKey1 = "";
	private String baiduyunKey2 = "";
	/**
	 * Blocked and exempt word lists from prepare_share, cleared and refilled on each parsed reply;
	 * share2Community checks the caption, a non-empty topic and a non-empty location description
	 * against them with LimitedWordsUtil.wordsPass.
	 */
	private ArrayList<String> limitedWord = new ArrayList<String>();
	private ArrayList<String> allowedWord = new ArrayList<String>();
	/**
	 * Status string from prepare_share, empty until getImgName has parsed a reply. share2Community
	 * branches on it, and a successful upload sets it to the value of STATUS_EXIST.
	 */
	private String sendStatus = "";
	/**
	 * share2Community and handleMy compare or set sendStatus with string literals equal to these
	 * constants, so a changed code has to be updated in those places as well.
	 */
	private final String STATUS_SEND_TOO_MUCH = "6009";
	private final String STATUS_FORBIDDEN = "6010";
	private final String STATUS_EXIST = "6008";
	private final String STATUS_BANNED = "6007";
	private final String STATUS_OK = "6000";
	/**
	 * Server time token from prepare_share; every uploaded and locally cached file name is built
	 * from the phone number and this value.
	 */
	private String timeString = "";
	private String imageMd5 = "";
	/**
	 * Upload name of the cover or single image, set by getImgName: phone_time.jpg, or for a video
	 * phone_time_durationMs_width_height.jpg using the cover's original size.
	 */
	private String imageName = "";
	/**
	 * Message codes understood by handleMy; worker threads send them through mHandler so the UI
	 * work runs on the handler's thread.
	 */
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_CLOSE_PROGRESS = 2;
	private final int UPLOAD_FAILED = 3;
	private final int UPLOAD_SUCCESSFULLY = 4;
	private final int GET_SENTENCE = 5;
	private final int GET_TOPIC = 6;
	/**
	 * Sentence data from GET_SENTENCE, handed to EditSentenceDialog by the template button; it is
	 * still null when the fetch has not finished or failed.
	 */
	private JSONArray mSentencesJSONArray = null;
	private final int TOAST = 8;
	private final int SHOW_UPLOAD_PROGRESS = 10;
	private final int MSG_SCROLL_HSV = 11;
	/**
	 * Receives close when the dialog is dismissed and confirm from the success dialog's button;
	 * each call checks it for null.
	 */
	private ImgProcessBtnListener mImgProcessBtnListener = null;
	
	/**
	 * With all true the dialog is dismissed with its listener attached, so MyDismissListener hands
	 * the state back, notifies mDismissListener and destroys the location client. With all false
	 * the listener and mDismissListener are detached first and none of that runs. A null dialog is
	 * ignored and exceptions are swallowed.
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
	
	/**
	 * Screen size in pixels from the activity's display metrics; nearly every view size here is a
	 * fraction of screenWidth, e.g. 0.33 × 1080 = 356 px for a two-image thumbnail.
	 */
	private int screenWidth,screenHeight;
	private int shareIconL;
	private LinearLayout hsvLyt;//图片滚动容器
	private MyHorizontalScrollView hsv;
	private ListView emojiListVw;
	private int emojiListvwH;
	private int navigationBarH;
	private int titleMarginTop;
	/**
	 * Side of a strip thumbnail and of the floating drag image. The constructor sets 33% of the
	 * width; showDialog lowers it to 25% when three or more images are shown.
	 */
	private int smallImgL;
	/**
	 * Path-to-bitmap map for multi-image mode; setBmpMap replaces it with the caller's map, and a
	 * drag-delete removes the deleted path from it.
	 */
	private ConcurrentHashMap<String, Bitmap>bmpMap = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Paths of the shared images in display order; index 0 is the cover and the first upload.
	 * setImgPathList stores the caller's list itself, and touchUp clears and refills it from the
	 * strip tags, so the caller sees the new order.
	 */
	private CopyOnWriteArrayList<String> imgPathList = new CopyOnWriteArrayList<String>();
	private ConcurrentHashMap<String, Bitmap>smallImgMap = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Whether the share is listed as nearby; showDialog forces it off when there are no
	 * coordinates.
	 */
	private boolean ifShareToNearImgs = true;
	private ShareImgListener mShareImgListener;
	private ImageView ifShowInNearImg;
	private EditText editTopicTxt;

	/**
	 * Value object for the nearby settings, passed in through setTypingContent and back out
	 * through ImgProcessBtnListener.close.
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
	 * Value object for the location fields; setTypingContent copies one into the dialog and
	 * MyDismissListener builds a new one from the current fields.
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
	
	/**
	 * Callback fired by touchUp after a strip drag; it receives imgPathList itself, already
	 * rebuilt in the new order and without deleted images.
	 */
	public interface ShareImgListener{
		/**
		 * @param afterShareImgs
		 * 在分享图片后操作得到
		 */
		public void changedImgList(CopyOnWriteArrayList<String>afterShareImgs);
	}
	
	/**
	 * Measures the screen and precomputes sizes; at a width of 1080 the share icon is 97 px,
	 * thumbnails 356 px, the auto-scroll edge 54 px and the thumbnail margin 16 px. mUserPhone is
	 * read once here and prefixes every upload name.
	 */
	public ShareImgDialog(CommunityActivity mUserLookActivity,final int navigationBarH,int titleMarginTop){
		mActivity = mUserLookActivity;
		//获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		dm = mActivity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		shareIconL = (int)(0.09f*screenWidth);
		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		mHandler = new MyHandler(this);
		phoneNumString = mActivity.mUserPhone;
		mShareUtil = new ShareUtil(mActivity);
		this.navigationBarH = navigationBarH;
		this.titleMarginTop = titleMarginTop;
		smallImgL = (int) (screenWidth*0.33f);
		scrollEdge = (int)(screenWidth*0.05f);
		// One runnable instance is kept so handleHsvScroll can cancel exactly the callback it
		// posted.
		mScrollHsvRunnable = new ScrollHsvRunnable(this);
		hsvImgMargin = (int)(screenWidth*0.015f);
	}
	
	/**
	 * Width of the band at each screen edge, 5% of the width, in which a dragged image makes the
	 * strip auto-scroll.
	 */
	private int scrollEdge;
	
	private ScrollHsvRunnable mScrollHsvRunnable;
	
	/**
	 * Left and right margin of every strip thumbnail, so one thumbnail occupies smallImgL + 2 ×
	 * hsvImgMargin along the strip.
	 */
	private int hsvImgMargin;
	
	/**
	 * Auto-scroll tick posted on mHandler; it holds the dialog weakly and calls handleHsvScroll,
	 * which reposts it while a drag is active.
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
	 * topicColor0 colours the add-topic prompt, topicColor1 a chosen topic.
	 */
	private int topicColor0 = 0XFF999999,topicColor1 = 0XFF666666;

	public void setVideoLocalPath(String videoLocalPath){
		this.videoLocalPath = videoLocalPath;
	}
	
	public void setDurationUs(int durationUs){
		this.durationUs = durationUs;
	}
	
	/**
	 * Restores state from an earlier session. A null location or nearby object leaves the current
	 * values in place; the values reach the views only when showDialog runs afterwards.
	 */
	public void setTypingContent(String contentStr,String topicStr,boolean allowDownload,
			ShareLocationInfo locationInfo,
			ShareNearbyInfo mShareNearbyInfo){
		this.contentStr = contentStr;
		topicContent = topicStr;
		this.allowDownload = allowDownload;
		if(locationInfo != null){
			this.locationType = locationInfo.locationType;
			this.city = locationInfo.city;
			this.district = locationInfo.district;
			this.costumedAllAddressStr = locationInfo.costumedAllAddressStr;
			this.customedDescStr = locationInfo.customedDescStr;
			this.selectPoiIdInGaode = locationInfo.selectPoiIdInGaode;
		}
		if(mShareNearbyInfo != null){
			this.ifShareToNearImgs = mShareNearbyInfo.ifShareToNearImgs;
			this.latitude = mShareNearbyInfo.latitude;
			this.longitude = mShareNearbyInfo.longitude;
		}
		
	}

	/**
	 * Hides the emoji panel whenever the soft keyboard appears; showEmojiDialog does the reverse
	 * by hiding the keyboard, so the two are not open together.
	 */
	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {
		@Override
		public void onKeyboardShow(int keyboardSize){
			ShareImgDialog.this.hideEmojiDialog();
		}
		@Override
		public void onKeyboardHide(int keyboardSize) {

		}
	}

	/**
	 * Does nothing while MyApplication.isShowingDialog is set; otherwise sets it, starts locating
	 * and the prepare_share request on worker threads, picks the cover bitmap and builds the whole
	 * view tree before showing the dialog. A failure anywhere clears the flag and toasts the
	 * exception message.
	 */
	public void showDialog(final Bitmap bitmap, final boolean random) {
		try {
			if(!MyApplication.isShowingDialog) {
				MyApplication.isShowingDialog = true;
				// Locating runs in parallel with the view setup, so showLocation below works only
				// with what is already known: a fix given through setMyLocation or a stored
				// locationType.
				new Thread(new LocationRunnable(this)).start();
				if(simpleImgMode) {
					if((bitmap.getWidth()*bitmap.getHeight())>MyApplication.MAX_UPLOAD_IMG_SIZE){
						// The factor is the square root of the area ratio so that width × height
						// after scaling comes out near the limit; an image with four times the
						// allowed pixel count is halved on each side.
						float scaleValue = (float) Math.sqrt((double)MyApplication.MAX_UPLOAD_IMG_SIZE/(double)(bitmap.getWidth()*bitmap.getHeight()));
						Matrix matrix = new Matrix();
						matrix.setScale(scaleValue,scaleValue);
						myBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
					}else{
						myBitmap = bitmap;
					}
				}else{
					String path = imgPathList.get(0);
					myBitmap = bmpMap.get(path);
				}
				//----
				try{
					mySex = Integer.parseInt(MyImageInfoHelper.getMySexInfoFromLocal(mActivity, AuthCodeHelper.getLoginPhone(mActivity)));
				}catch(Exception e1){
					mySex = 0;
				}
				// Fills sendStatus, timeString, imageName and the word lists before the user taps
				// share; if it has not finished, share2Community sees an empty status and starts
				// it again.
				new Thread(new GetImageNameRunnable(this)).start();
				//标题
				final MyClickListener listener = new MyClickListener();
				final HideInputTouchListener touchListener = new HideInputTouchListener();
				titleLytH = (int) (screenWidth * 0.16f);
				//初始化
				LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
				View mView = mLayoutInflater.inflate(R.layout.subview_img_process_share, null, true);
				mView.setOnTouchListener(touchListener);
				titleLyt = (RelativeLayout) mView.findViewById(R.id.subview_share_title_bar_lyt);
				ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
				titleLytParams.height = titleLytH;
				titleLyt.setLayoutParams(titleLytParams);
				//左侧的x键
				int closeBtnPL = (int)(screenWidth * 0.037f);
				int closeBtnPR = (int)(screenWidth * 0.05f);
				int titleH = (int)(screenWidth * 0.14f);
				ImageButton closeBtn = (ImageButton)titleLyt.findViewById(R.id.subview_share_title_close);
				ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams)closeBtn.getLayoutParams();
				closeBtnParams.width = titleH;
				closeBtn.setLayoutParams(closeBtnParams);
				closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
				closeBtn.setPadding(closeBtnPL,0,closeBtnPR,0);
				closeBtn.setOnClickListener(listener);
				//右侧的分享
				LinearLayout shareLyt = (LinearLayout)titleLyt.findViewById(R.id.subview_share_title_confirm_lyt);
				ViewGroup.MarginLayoutParams shareLytParams = (ViewGroup.MarginLayoutParams)shareLyt.getLayoutParams();
				int shareLytR = (int)(screenWidth * 0.035f);
				shareLytParams.setMargins(0,0,shareLytR,0);
				shareLyt.setLayoutParams(shareLytParams);
				shareLyt.setOnClickListener(listener);
				//分享布局的图标
				int shareBtnML = (int)(screenWidth * 0.028f);
				int shareBtnL = (int)(screenWidth * 0.02f);
				ImageView shareBtn = (ImageView)shareLyt.findViewById(R.id.subview_share_title_confirm_flag);
				ViewGroup.MarginLayoutParams shareBtnParams = (ViewGroup.MarginLayoutParams)shareBtn.getLayoutParams();
				shareBtnParams.width = shareBtnL;
				shareBtnParams.height = shareBtnL;
				shareBtnParams.setMargins(shareBtnML,0,0,0);
				shareBtn.setLayoutParams(shareBtnParams);
				//分享布局的文字
				float shareBtnTxtSize;
				// appTxtSize 1 to 3 select growing sizes and any other value the largest; at 1080
				// px the share text ranges from 34.6 to 41 px.
				if(MyApplication.appTxtSize == 1){
					shareBtnTxtSize = screenWidth * 0.032f;
				}else if(MyApplication.appTxtSize == 2){
					shareBtnTxtSize = screenWidth * 0.034f;
				}else if(MyApplication.appTxtSize == 3){
					shareBtnTxtSize = screenWidth * 0.036f;
				}else{
					shareBtnTxtSize = screenWidth * 0.038f;
				}
				int shareBtnTxtPH = (int)(screenWidth * 0.022f);
				int shareBtnTxtPL = (int)(screenWidth * 0.011f);
				int shareBtnTxtPR = (int)(screenWidth * 0.035f);
				TextView basicShareTxt = (TextView)shareLyt.findViewById(R.id.subview_share_title_confirm);
				basicShareTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, shareBtnTxtSize);
				basicShareTxt.setPadding(shareBtnTxtPL, shareBtnTxtPH, shareBtnTxtPR, shareBtnTxtPH);
				basicShareTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				basicShareTxt.setAlpha(0.88f);
				//----
				int bigEditImgML = 0;
				int bigEditImgL = (int)(screenWidth * 0.08f);
				int bigEditImgP = (int)(screenWidth * 0.016f);
				//----
				int editMyCommentML = 0,editMyCommentMT = 0;
				int editMyCommentPT = (int)(screenWidth * 0.038f);
				int editMyCommentPB = (int)(screenWidth * 0.038f);
				int editMyCommentPL = (int)(screenWidth * 0.033f);
				int editMyCommentPR = (int)(screenWidth * 0.033f);
				//----
				int commentTemplateMT = 0;
				int commentTemplateML = (int)(screenWidth * 0.0f);
				int commentTemplateP = (int)(screenWidth * 0.013f);
				int commentTemplateL = (int)(screenWidth * 0.08f);
				//----
				int editImgML = (int)(screenWidth * 0.08f) - 6;
				int editTxtLytMT = (int)(screenWidth * 0.07f);
				//----
				int emojiBtnML = (int)(screenWidth * 0.02f);
				int emojiBtnMT = 0;
				int emojiBtnL = (int)(screenWidth * 0.088f);
				int emojiBtnP = (int)(screenWidth * 0.02f);
				//----
				int deleteBtnM = 0;
				int deleteBtnL = (int)(screenWidth * 0.066f);
				int deleteBtnP = (int)(screenWidth * 0.016f);
				//----
				editTxtLyt = (RelativeLayout)mView.findViewById(R.id.subview_share_edit_txt_lyt);
				ViewGroup.MarginLayoutParams editTxtLytParams = (ViewGroup.MarginLayoutParams)editTxtLyt.getLayoutParams();
				editTxtLytParams.setMargins(editImgML,editTxtLytMT,0,0);
				editTxtLyt.setLayoutParams(editTxtLytParams);
				//编辑框
				editMyComment = (EditText)editTxtLyt.findViewById(R.id.subview_share_edit_my_comment);
				ViewGroup.MarginLayoutParams editMyCommentParams = (ViewGroup.MarginLayoutParams)editMyComment.getLayoutParams();
				editMyCommentParams.width = (int)(screenWidth * 0.68f);
				editMyCommentParams.setMargins(editMyCommentML,editMyCommentMT,0,0);
				editMyComment.setLayoutParams(editMyCommentParams);
				editMyComment.setPadding(editMyCommentPL,editMyCommentPT,editMyCommentPR,editMyCommentPB);
				editMyComment.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,shareBtnTxtSize);
				// Blocks Enter once the caption already holds 9 line breaks.
				editMyComment.setOnEditorActionListener(new MyOnEditorActionListener(editMyComment,9));
				editMyComment.setLineSpacing(screenWidth * 0.015f,1);
				// Focus goes to the caption, but the window's SOFT_INPUT_STATE_ALWAYS_HIDDEN mode
				// set below keeps the keyboard from opening with the dialog.
				editMyComment.requestFocus();
				//编辑提示
				ImageView commentTemplate = (ImageView)editTxtLyt.findViewById(R.id.subview_share_comment_template_btn);
				ViewGroup.MarginLayoutParams  commentTemplateParams = (ViewGroup.MarginLayoutParams) commentTemplate.getLayoutParams();
				commentTemplateParams.width = commentTemplateL;
				commentTemplateParams.height = commentTemplateL;
				commentTemplateParams.setMargins(commentTemplateML,commentTemplateMT,0,0);
				commentTemplate.setLayoutParams(commentTemplateParams);
				commentTemplate.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.comment_template, mActivity));
				commentTemplate.setPadding(commentTemplateP,commentTemplateP,commentTemplateP,commentTemplateP);
				commentTemplate.setAlpha(0.8f);
				commentTemplate.setOnClickListener(listener);
				// The pulsing hint runs only until the template button is first tapped; that tap
				// cancels it and records the key so later dialogs skip it.
				if(FirstEnterHelper.ifFirstEnter(mActivity, "optionalWords")) {
					this.commentTemplateAnim = ViewAnimUtil.startLightAndDark(commentTemplate, 0.15f, 0.50f);
				}
				//删除它
				ImageView deleteBtn = (ImageView)editTxtLyt.findViewById(R.id.subview_share_comment_delete_btn);
				ViewGroup.MarginLayoutParams deleteBtnParams = (ViewGroup.MarginLayoutParams) deleteBtn.getLayoutParams();
				deleteBtnParams.width = deleteBtnL;
				deleteBtnParams.height = deleteBtnL;
				deleteBtnParams.setMargins(deleteBtnM, 0, 0, 0);
				deleteBtn.setLayoutParams(deleteBtnParams);
				deleteBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.edit_delete, mActivity));
				deleteBtn.setPadding(deleteBtnP, deleteBtnP, deleteBtnP, deleteBtnP);
				deleteBtn.setOnClickListener(listener);
				//加表情
				RelativeLayout emojiLyt = (RelativeLayout)editTxtLyt.findViewById(R.id.subview_share_comment_emoji_lyt);
				ImageView emojiBtn = (ImageView)emojiLyt.findViewById(R.id.subview_share_comment_emoji_btn);
				ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn.getLayoutParams();
				emojiBtnParams.width = emojiBtnL;
				emojiBtnParams.height = emojiBtnL;
				emojiBtnParams.setMargins(emojiBtnML, emojiBtnMT, 0, 0);
				emojiBtn.setLayoutParams(emojiBtnParams);
				emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
				emojiBtn.setOnClickListener(listener);
				//编辑大图按钮
				bigEditImg = (ImageView)emojiLyt.findViewById(R.id.subview_share_big_edit);
				ViewGroup.MarginLayoutParams  bigEditImgParams = (ViewGroup.MarginLayoutParams) bigEditImg.getLayoutParams();
				bigEditImgParams.width = bigEditImgL;
				bigEditImgParams.height = bigEditImgL;
				bigEditImgParams.setMargins(bigEditImgML, 0, 0, 0);
				bigEditImg.setLayoutParams(bigEditImgParams);
				bigEditImg.setPadding(bigEditImgP, bigEditImgP, bigEditImgP, bigEditImgP);
				bigEditImg.setOnClickListener(listener);

				//编辑框的监听闪动处理
				editMyComment.addTextChangedListener(new EditShareContentChangedListener());
				try {
					// A restored caption is used only if it splits into at most 5 lines, e.g.
					// "a\nb" gives 2; longer text is dropped. With no caption and random set,
					// sentences are fetched for the template dialog instead.
					if(!contentStr.isEmpty()) {
						if(contentStr.split("\n").length <= 5){
							editMyComment.setText(contentStr);
							editMyComment.setSelection(contentStr.length());
						}else{
							editMyComment.setText("");
						}
					}else if(random){
						new Thread(new GetSentencesRunnable(this)).start();
					}
				} catch (Exception e) {
				}
				//单张图片，如果有视频显示时长
				final ImageView imageView = (ImageView) mView.findViewById(R.id.subview_share_my_img);
				// The large single preview is used for one path or for simple mode; with several
				// paths the strip below is used instead.
				if (imgPathList.size() == 1 || simpleImgMode) {
					imageView.setTag("singleImgPath");
					imageView.setVisibility(View.VISIBLE);
					//-----
					Bitmap scaleBitmap;
					// scaleBitmap receives half the screen width whichever side is longer, and the
					// view takes the scaled bitmap's exact size.
					if (myBitmap.getWidth() <= myBitmap.getHeight()) {
						scaleBitmap = MyBitmapUtil.scaleBitmap(myBitmap, (int) (screenWidth * 0.5f));
					} else {
						scaleBitmap = MyBitmapUtil.scaleBitmap(myBitmap, (int) (screenWidth * 0.5f));
					}
					//----
					int editImgMT = (int) (screenWidth * 0.06f);
					ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
					imageViewParams.width = scaleBitmap.getWidth();
					imageViewParams.height = scaleBitmap.getHeight();
					imageViewParams.setMargins(editImgML, editImgMT, 0, 0);
					imageView.setLayoutParams(imageViewParams);
					imageView.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(scaleBitmap, true, screenWidth));
					// A click opens the full myBitmap, not the scaled copy shown here.
					imageView.setOnClickListener(new ImgClickListener(imageView, myBitmap, true));
					imageView.setOnTouchListener(touchListener);
					//----
					if (!videoLocalPath.isEmpty() && (durationUs > 0)) {
						int durationPW = (int) (screenWidth * 0.02f);
						int durationPH = (int) (screenWidth * 0.01f);
						int durationMR = (int) (screenWidth * 0.02f);
						int durationMB = (int) (screenWidth * 0.02f);
						TextView durationTxt = (TextView) mView.findViewById(R.id.subview_share_video_duration);
						durationTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
						durationTxt.setVisibility(View.VISIBLE);
						durationTxt.setPadding(durationPW, durationPH, durationPW, durationPH);
						ViewGroup.MarginLayoutParams durationParams = (ViewGroup.MarginLayoutParams) durationTxt.getLayoutParams();
						durationParams.setMargins(0, 0, durationMR, durationMB);
						durationTxt.setLayoutParams(durationParams);
						durationTxt.setText(VideoUtil.getVideoDurationUs(durationUs));
						durationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}
				}
				//删除布局
				deleteLytH = (int)(screenWidth * 0.38f);
				deleteLyt = (LinearLayout) mView.findViewById(R.id.subview_share_delete_lyt);
				ViewGroup.MarginLayoutParams deleteLytParams = (ViewGroup.MarginLayoutParams) deleteLyt.getLayoutParams();
				deleteLytParams.height = deleteLytH;
				deleteLyt.setLayoutParams(deleteLytParams);
				int deleteVwL = (int)(screenWidth * 0.05f);
				int deleteVwMT = (int)(screenWidth * 0.113f);
				int deleteVwMB = (int)(screenWidth * 0.022f);
				View deleteVw = deleteLyt.findViewById(R.id.subview_share_delete_img);
				ViewGroup.MarginLayoutParams deleteVwParams = (ViewGroup.MarginLayoutParams)deleteVw.getLayoutParams();
				deleteVwParams.topMargin = deleteVwMT;
				deleteVwParams.bottomMargin = deleteVwMB;
				deleteVwParams.width = deleteVwL;
				deleteVwParams.height = deleteVwL;
				deleteVw.setLayoutParams(deleteVwParams);
				//文字
				float deleteTxtTxtSize;
				if(MyApplication.appTxtSize == 1){
					deleteTxtTxtSize = screenWidth * 0.031f;
				}else if(MyApplication.appTxtSize == 2){
					deleteTxtTxtSize = screenWidth * 0.033f;
				}else if(MyApplication.appTxtSize == 3){
					deleteTxtTxtSize = screenWidth * 0.035f;
				}else{
					deleteTxtTxtSize = screenWidth * 0.037f;
				}
				deleteTxt = (TextView)deleteLyt.findViewById(R.id.subview_share_delete_txt);
				deleteTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, deleteTxtTxtSize);
				deleteTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				//主题
				int topicLytH = (int) (screenWidth * 0.1f);
				int topicLytMT = (int) (screenWidth * 0.066f);
				int topicLytMB = (int) (screenWidth * 0.02f);
				int topicLytML = editImgML;
				LinearLayout topicLyt = (LinearLayout) mView.findViewById(R.id.subview_share_topic_lyt);
				topicLyt.setOnClickListener(listener);
				ViewGroup.MarginLayoutParams topicLytParams = (ViewGroup.MarginLayoutParams) topicLyt.getLayoutParams();
				topicLytParams.height = topicLytH;
				topicLytParams.leftMargin = topicLytML;
				topicLytParams.topMargin = topicLytMT;
				topicLytParams.bottomMargin = topicLytMB;
				topicLyt.setLayoutParams(topicLytParams);
				View topicIcon = topicLyt.findViewById(R.id.subview_share_topic_icon);
				int topicIconL = (int) (screenWidth * 0.025f);
				int topicIconML = (int) (screenWidth * 0.033f);
				int topicIconMR = (int) (screenWidth * 0.007f);
				ViewGroup.MarginLayoutParams topicIconParams = (ViewGroup.MarginLayoutParams) topicIcon.getLayoutParams();
				topicIconParams.width = topicIconL;
				topicIconParams.height = topicIconL;
				topicIconParams.leftMargin = topicIconML;
				topicIconParams.rightMargin = topicIconMR;
				topicIcon.setLayoutParams(topicIconParams);
				float topicTxtTxtSize;
				int topicTxtPR = (int) (screenWidth * 0.038f);
				if (MyApplication.appTxtSize == 1) {
					topicTxtTxtSize = screenWidth * 0.029f;
				} else if (MyApplication.appTxtSize == 2) {
					topicTxtTxtSize = screenWidth * 0.031f;
				} else if (MyApplication.appTxtSize == 3) {
					topicTxtTxtSize = screenWidth * 0.033f;
				} else {
					topicTxtTxtSize = screenWidth * 0.035f;
				}
				topicTxt = (TextView) topicLyt.findViewById(R.id.subview_share_topic_txt);
				topicTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				topicTxt.setPadding(0, 0, topicTxtPR, 0);
				// An empty topic shows the add-topic prompt in the lighter colour.
				if (!topicContent.isEmpty()) {
					topicTxt.setText(topicContent);
					topicTxt.setTextColor(topicColor1);
				} else {
					topicTxt.setText(mActivity.getString(R.string.click_and_add_topic));
					topicTxt.setTextColor(topicColor0);
				}
				//装在移动图片的布局
				if (imgPathList.size() != 1) {
					if (imgPathList.size() == 2) {
						smallImgL = (int) (screenWidth * 0.33f);
					} else if (imgPathList.size() == 3) {
						smallImgL = (int) (screenWidth * 0.25f);
					} else {
						smallImgL = (int) (screenWidth * 0.25f);
					}
				}
				movingImgVw = (ImageView) mView.findViewById(R.id.subview_share_moving_img);
				// The floating drag image takes the thumbnail size and negative bottom and right
				// margins of that same size until a long-press places it.
				if (imgPathList.size() > 1) {
					movingImgVwParams = (ViewGroup.MarginLayoutParams) movingImgVw.getLayoutParams();
					movingImgVwParams.width = smallImgL;
					movingImgVwParams.height = smallImgL;
					movingImgVwParams.bottomMargin = -smallImgL;
					movingImgVwParams.rightMargin = -smallImgL;
					movingImgVw.setLayoutParams(movingImgVwParams);
					movingImgVw.setAlpha(0.8f);
				}
				//滚动图片展示的
				int i;
				hsvW = (int) (screenWidth * 0.88f);
				hsv = (MyHorizontalScrollView) mView.findViewById(R.id.subview_share_my_img_hsv);
				if (imgPathList.size() > 1) {
					int hsvMT = (int) (screenWidth * 0.09f);
					ViewGroup.MarginLayoutParams hsvParams = (ViewGroup.MarginLayoutParams) hsv.getLayoutParams();
					hsvParams.topMargin = hsvMT;
					hsvParams.height = smallImgL;
					hsvParams.width = hsvW;
					hsv.setLayoutParams(hsvParams);
					hsv.setVisibility(View.VISIBLE);
					hsvLyt = (LinearLayout) hsv.findViewById(R.id.subview_share_my_img_hsv_lyt);
					//布局
					ViewGroup.MarginLayoutParams hsvLytParams = (ViewGroup.MarginLayoutParams) hsvLyt.getLayoutParams();
					hsvLytParams.width = hsvW;
					hsvLyt.setLayoutParams(hsvLytParams);
					//装载图片
					int hsvLength = 0;
					for (i = 0; i < imgPathList.size(); i++) {
						String path = imgPathList.get(i);
						Bitmap bmp = bmpMap.get(path);
						//装载到布局上
						ImageView mImageView = new ImageView(mActivity);
						mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The tag is the image path: the key into bmpMap and the source for
						// rebuilding imgPathList. Views that give up their place get an empty tag,
						// and empty or "null" tags are skipped by touchUp and removed by
						// removeUselessItem.
						mImageView.setTag(path);
						//参数
						LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(smallImgL, smallImgL);
						imgParams.leftMargin = hsvImgMargin;
						imgParams.rightMargin = hsvImgMargin;
						imgParams.gravity = Gravity.CENTER_VERTICAL;
						mImageView.setLayoutParams(imgParams);
						mImageView.setImageBitmap(MyBitmapUtil.getMySquareBmpWithEdge(bmp, smallImgL, true, screenWidth * 0.006f));
						hsvLyt.addView(mImageView);
						//长度
						hsvLength = hsvLength + smallImgL + hsvImgMargin * 2;
						//添加长按事件
						mImageView.setOnLongClickListener(new MyImgLongClickListener(hsv));
						mImageView.setOnTouchListener(new MyImgTouchListener(hsv));
						mImageView.setOnClickListener(new ImgClickListener(mImageView, bmp, false));
					}
					if (imgPathList.size() > 3) {
						hsv.setPullAnim(hsvLyt, hsvLength, hsvW);
					}
					// The scroll view's own touch events go to the same pointer, move and drop
					// handling, so a drag is followed whichever of the two views receives the
					// events.
					hsv.setHsvScrollViewListener(new MyHsvScrollViewListener(hsv));
				}
				//----
				int locationLytMT = (int) (screenWidth * 0.07f);
				int locationLytML = editImgML;
				int locationLytMB = (int) (screenWidth * 0.0f);
				LinearLayout locationLyt = (LinearLayout) mView.findViewById(R.id.subview_share_location_lyt);
				ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
				locationLytParams.setMargins(locationLytML, locationLytMT, 0, locationLytMB);
				locationLyt.setLayoutParams(locationLytParams);
				//位置内层布局
				LinearLayout locationInnerLyt = (LinearLayout) mView.findViewById(R.id.subview_share_location_inner_lyt);
				ViewGroup.MarginLayoutParams locationInnerLytParams = (ViewGroup.MarginLayoutParams) locationInnerLyt.getLayoutParams();
				locationInnerLytParams.height = topicLytH;
				locationInnerLyt.setLayoutParams(locationInnerLytParams);
				//地址
				int locationLytPad = (int) (screenWidth * 0.02f);
				int locationImgL = (int) (screenWidth * 0.085f);
				int locationImgML = (int) (screenWidth * 0.01f);
				int locationImgMR = (int) (screenWidth * 0.005f);
				int locationImgP = (int) (screenWidth * 0.022f);
				locationBtn = (ImageView) locationLyt.findViewById(R.id.subview_share_location_btn);
				ViewGroup.MarginLayoutParams locationBtnParams = (ViewGroup.MarginLayoutParams) locationBtn.getLayoutParams();
				locationBtnParams.height = locationImgL;
				locationBtnParams.width = locationImgL - locationImgP;
				locationBtnParams.setMargins(locationImgML, 0, locationImgMR, 0);
				locationBtn.setLayoutParams(locationBtnParams);
				locationBtn.setPadding(locationImgP, locationImgP, 0, locationImgP);
				int dialogLocationTxtPH = (int) (screenWidth * 0.025f);
				int dialogLocationTxtPR = (int) (screenWidth * 0.038);
				int dialogLocationTxtPL = (int) (screenWidth * 0.010f);
				int dialogLocationTxtMaxW = (int) (screenWidth * 0.75f);
				dialogLocationTxt = (TextView) locationLyt.findViewById(R.id.subview_share_location_txt);
				dialogLocationTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				dialogLocationTxt.setPadding(dialogLocationTxtPL, dialogLocationTxtPH, dialogLocationTxtPR, dialogLocationTxtPH);
				dialogLocationTxt.setMaxWidth(dialogLocationTxtMaxW);
				locationLyt.setOnClickListener(listener);
				//编辑按钮
				int editLocationBtnL = (int) (screenWidth * 0.065f);
				int editLocationBtnP = (int) (screenWidth * 0.016);
				editLocationBtn = (ImageButton) locationLyt.findViewById(R.id.subview_share_location_edit_btn);
				ViewGroup.MarginLayoutParams editLocationBtnParams = (ViewGroup.MarginLayoutParams) editLocationBtn.getLayoutParams();
				editLocationBtnParams.height = editLocationBtnL;
				editLocationBtnParams.width = editLocationBtnL;
				editLocationBtnParams.rightMargin = (int) (screenWidth * 0.015);
				editLocationBtnParams.leftMargin = (int) (screenWidth * 0.0);
				editLocationBtn.setLayoutParams(editLocationBtnParams);
				editLocationBtn.setPadding(editLocationBtnP, editLocationBtnP, editLocationBtnP, editLocationBtnP);
				editLocationBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_edit, mActivity));
				editLocationBtn.setOnClickListener(listener);
				// Applies locationType to the location row; it needs dialogLocationTxt,
				// locationBtn and editLocationBtn assigned above.
				this.showLocation();
				//是否在附近显示
				int ifShowInNearLytML = editImgML;
				int ifShowInNearLytMT = (int) (screenWidth * 0.07f);
				int ifShowInNearLytMB = (int) (screenWidth * 0.0f);
				LinearLayout ifShowInNearLyt = (LinearLayout) mView.findViewById(R.id.subview_share_if_show_in_near_lyt);
				ViewGroup.MarginLayoutParams ifShowInNearLytParams = (ViewGroup.MarginLayoutParams) ifShowInNearLyt.getLayoutParams();
				ifShowInNearLytParams.height = topicLytH;
				ifShowInNearLytParams.setMargins(ifShowInNearLytML, ifShowInNearLytMT, 0, ifShowInNearLytMB);
				ifShowInNearLyt.setLayoutParams(ifShowInNearLytParams);
				//左侧的图标
				ifShowInNearImg = (ImageView) ifShowInNearLyt.findViewById(R.id.subview_share_if_show_in_near_img);
				TextView ifShowInNearTxt = (TextView) ifShowInNearLyt.findViewById(R.id.subview_share_if_show_in_near_txt);
				int ifShowInNearImgL = (int) (screenWidth * 0.085f);
				int ifShowInNearImgP = (int) (screenWidth * 0.022f);
				int ifShowInNearTxtPH = (int) (screenWidth * 0.025f);
				int ifShowInNearTxtPL = (int) (screenWidth * 0.01f);
				int ifShowInNearTxtPR = (int) (screenWidth * 0.038);
				int ifShowInNearImgML = locationImgML;
				int ifShowInNearImgMR = locationImgMR;
				int ifShowInNearImgMB = (int) (screenWidth * 0.0f);
				ViewGroup.MarginLayoutParams ifShowInNearImgParams = (ViewGroup.MarginLayoutParams) ifShowInNearImg.getLayoutParams();
				ifShowInNearImgParams.height = ifShowInNearImgL;
				ifShowInNearImgParams.width = ifShowInNearImgL - ifShowInNearImgP;
				ifShowInNearImgParams.setMargins(ifShowInNearImgML, 0, ifShowInNearImgMR, 0);
				ifShowInNearImg.setLayoutParams(ifShowInNearImgParams);
				ifShowInNearImg.setPadding(ifShowInNearImgP, ifShowInNearImgP, 0, ifShowInNearImgP);
				ifShowInNearTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				ifShowInNearTxt.setPadding(ifShowInNearTxtPL, ifShowInNearTxtPH, ifShowInNearTxtPR, ifShowInNearTxtPH);
				ifShowInNearLyt.setOnClickListener(listener);
				// With no coordinates nearby sharing is forced off, whatever value was restored.
				if ((latitude == 0) && (longitude == 0)) {
					ifShareToNearImgs = false;
					ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
				} else {
					if (ifShareToNearImgs) {
						ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_1);
					} else {
						ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
					}
				}
				//私密分享
				int privateLytMB = (int) (screenWidth * 0.18f);
				LinearLayout privateLyt = (LinearLayout) mView.findViewById(R.id.subview_share_private_lyt);
				privateLyt.setOnClickListener(new PrivateListener());
				ViewGroup.MarginLayoutParams burnLytParams = (ViewGroup.MarginLayoutParams) privateLyt.getLayoutParams();
				burnLytParams.bottomMargin = privateLytMB;
				privateLyt.setLayoutParams(burnLytParams);
				privateImg = (ImageButton) privateLyt.findViewById(R.id.subview_share_private_icon);
				int burnImgL = (int) (screenWidth * 0.033f);
				int burnImgMH = (int) (screenWidth * 0.045f);
				int burnImgML = (int) (screenWidth * 0.038f);
				int burnImgMR = (int) (screenWidth * 0.01f);
				ViewGroup.MarginLayoutParams burnImgParams = (ViewGroup.MarginLayoutParams) privateImg.getLayoutParams();
				burnImgParams.height = burnImgL;
				burnImgParams.width = burnImgL;
				burnImgParams.setMargins(burnImgML, burnImgMH, burnImgMR, burnImgMH);
				privateImg.setLayoutParams(burnImgParams);
				privateTxt = (TextView) privateLyt.findViewById(R.id.subview_share_private_txt);
				int privateTxtPR = (int) (screenWidth * 0.05f);
				privateTxt.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, topicTxtTxtSize);
				privateTxt.setPadding(0, 0, privateTxtPR, 0);
				// Paints the privacy row from allowDownload; it needs privateImg and privateTxt
				// assigned just above.
				this.refreshAllowDownload();
				//底部布局
				int bottomLytMB = (int) (screenWidth * 0.19f);
				RelativeLayout bottomLyt = (RelativeLayout) mView.findViewById(R.id.subview_share_bottom_lyt);
				ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams) bottomLyt.getLayoutParams();
				bottomLytParams.height = bottomLytMB;
				bottomLyt.setLayoutParams(bottomLytParams);
				//底部的分享布局
				shareBtnsContainer = (LinearLayout) mView.findViewById(R.id.subview_share_btns_container);
				//表情包
				int emojiLytMT = (int) (screenWidth * 0.03f);
				bottomEmojiLyt = (LinearLayout) mView.findViewById(R.id.subview_emoji_bottom_lyt);
				bottomEmojiLyt.setClickable(true);
				ViewGroup.MarginLayoutParams bottomEmojiLytParams = (ViewGroup.MarginLayoutParams) bottomEmojiLyt.getLayoutParams();
				bottomEmojiLytParams.topMargin = emojiLytMT;
				bottomEmojiLyt.setLayoutParams(bottomEmojiLytParams);
				//顶部按钮
				int hideImgPW = (int) (screenWidth * 0.03f);
				int hideImgPH = (int) (screenWidth * 0.025f);
				int emojiTopLytMT = (int) (screenWidth * 0.08f);
				int emojiTopLytMB = (int) (screenWidth * 0.08f);
				RelativeLayout emojkiTopLyt = (RelativeLayout) bottomEmojiLyt.findViewById(R.id.subview_emoji_top_lyt);
				ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
				emojkiTopLytParams.topMargin = emojiTopLytMT;
				emojkiTopLytParams.bottomMargin = emojiTopLytMB;
				emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
				ImageView hideImg = (ImageView) emojkiTopLyt.findViewById(R.id.subview_emoji_hide_btn);
				int hideImgH = (int) (screenWidth * 0.07f);
				int hideImgW = (int) (screenWidth * 0.12f);
				ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg.getLayoutParams();
				hideImgParams.height = hideImgH;
				hideImgParams.width = hideImgW;
				hideImg.setLayoutParams(hideImgParams);
				hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
				hideImg.setOnClickListener(listener);
				//输入法和删除文字
				int topBtnL = (int) (screenWidth * 0.1f);
				int topBtnM = (int) (screenWidth * 0.06f);
				int topBtnP = (int) (screenWidth * 0.02f);
				ImageButton softInputBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_share_soft_input_btn);
				ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt.findViewById(R.id.dialog_share_delete_word_btn);
				softInputBtn.setOnClickListener(listener);
				deleteEmojiBtn.setClickable(true);
				deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(editMyComment, mActivity));
				//参数
				ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
				deleteEmojiBtnParams.width = topBtnL;
				deleteEmojiBtnParams.height = topBtnL;
				deleteEmojiBtnParams.rightMargin = topBtnM;
				deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
				ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
				softInputBtnParams.width = topBtnL;
				softInputBtnParams.height = topBtnL;
				softInputBtnParams.leftMargin = topBtnM;
				softInputBtn.setLayoutParams(softInputBtnParams);
				//软键盘图片
				softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mActivity));
				deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
				softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
				deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
				//透明度
				softInputBtn.setAlpha(0.62f);
				deleteEmojiBtn.setAlpha(0.5f);
				//listview----
				emojiPullLyt = (PullRefreshLinearLayout) bottomEmojiLyt.findViewById(R.id.dialog_share_emoji_pull_lyt);
				// On devices that need it, the emoji panel is lifted by the activity's navigation
				// bar height.
				if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
					ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					emojiPullLyt.setLayoutParams(mainLytParams);
				}
				emojiPullLyt.setHeadMode(2, screenWidth);
				//listview
				emojiListVw = (ListView) emojiPullLyt.findViewById(R.id.dialog_share_chat_emoji_listview);
				// The panel's height is only known after layout, so it is read in a posted
				// runnable; the list is then given that height, and a zero height leaves the
				// defaults.
				emojiPullLyt.post(new Runnable() {
					@Override
					public void run() {
						int emojiPullLytH = emojiPullLyt.getHeight();
						if (emojiPullLytH > 0) {
							emojiListvwH = emojiPullLytH;
							emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
							//修改高度
							ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
							emojiListVwParams.height = emojiPullLytH;
							emojiListVw.setLayoutParams(emojiListVwParams);
						}
					}
				});
				// Emoji rows are built for this phone number; MyEmojiListener records each
				// inserted emoji through EmojiUtil.setLatestClickEmoji under the same number.
				ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mActivity,phoneNumString);
				SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
				emojiListVw.setAdapter(myEmojiViewAdapter);
				emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
				emojiListVw.setDividerHeight(0);
				//键盘显示监听
				mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
				//弹出窗口
				mDialog = new Dialog(mActivity, R.style.subview_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDismissListener());
				mDialog.show();
				//设置dialog的宽度
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams params = window.getAttributes();
				params.width = screenWidth;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;// 设置为全屏
				window.setAttributes(params);
				//设置沉浸状态
				try {
					// From Lollipop on, the window draws behind the status bar with dark icons and
					// a transparent colour, so the title is pushed down by titleMarginTop and the
					// bottom block and privacy row are raised by navigationBarH.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						window.setStatusBarColor(0);
						titleLytParams.topMargin = titleMarginTop;
						titleLyt.setLayoutParams(titleLytParams);
						//设置高度
						bottomLytParams.height = navigationBarH + bottomLytMB;
						bottomLyt.setLayoutParams(bottomLytParams);
						//设置高度
						burnLytParams.bottomMargin = navigationBarH + privateLytMB;
						privateLyt.setLayoutParams(burnLytParams);
					}
					// The keyboard stays hidden when the window opens, and the window pans rather
					// than resizes when it does appear.
					window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				} catch (Exception e1) {
				}
				//动画
				window.setWindowAnimations(R.style.dialogWindowAnim5);
				final Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mView.startAnimation(mAnimRightIn);
				//启动计时器
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			}
		} catch (Exception e) {
			MyApplication.isShowingDialog = false;
			MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
		}
	}
	/**
	 * Shows the big-edit button once the caption wraps to more than 3 lines and hides it
	 * otherwise; the count is read in a posted runnable so it reflects the text after layout.
	 */
	private class EditShareContentChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			try {
				ShareImgDialog.this.editMyComment.getEditableText().toString();
				ShareImgDialog.this.editMyComment.post(new Runnable() {
					@Override
					public void run() {
						if(editMyComment.getLineCount() > 3){
							bigEditImg.setVisibility(View.VISIBLE);
						}else{
							bigEditImg.setVisibility(View.INVISIBLE);
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs getImgName on a worker thread, reaching the dialog through a WeakReference.
	 */
	private static class GetImageNameRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public GetImageNameRunnable(ShareImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			(reference.get()).getImgName();
		}
	}

	/**
	 * Runs getSentence on a worker thread through a WeakReference.
	 */
	private static class GetSentencesRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public GetSentencesRunnable(ShareImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			(reference.get()).getSentence();
		}
	}

	/**
	 * Runs getLocation on a worker thread; it is started on show, by clickLocationBtn and by the
	 * nearby toggle when there is no fix.
	 */
	private static class LocationRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public LocationRunnable(ShareImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void run() {
			(reference.get()).getLocation();
		}
	}

	/**
	 * Inserts the tapped emoji at the cursor. A cursor inside the text inserts there, a selection
	 * is replaced and the cursor moved after the emoji, and a cursor at the end or an invalid
	 * position appends; with "abc" and the cursor at 3 the emoji is appended.
	 */
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {
		@Override
		public void click(String word) {
			try{
				int cursorPosition1 = editMyComment.getSelectionStart();
				int cursorPosition2 = editMyComment.getSelectionEnd();
				//----
				Editable mEditable = editMyComment.getEditableText();
				if (cursorPosition1 >= 0 && cursorPosition1 < mEditable.length()) {
					if(cursorPosition1 == cursorPosition2){
						mEditable.insert(cursorPosition1, word);
					}else{
						mEditable.replace(cursorPosition1, cursorPosition2, word);
						//光标移到插入的表情之后
						editMyComment.setSelection(cursorPosition1 + word.length());
					}
				}else{
					mEditable.append(word);
				}
				EmojiUtil.setLatestClickEmoji(mActivity, phoneNumString, word);
			}catch(Exception e1){

			}
		}
	}

	/*****************************************************************************************************
	 触发事件
	 ******************************************************************************************************/
	private class HideInputTouchListener implements View.OnTouchListener {
		/**
		 * Hides the keyboard on any touch-down on the main view or the preview and returns false
		 * so the touch still reaches clicks and scrolling.
		 */
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideSoftInput();
			}
			return false;
		}
	}

	/**
	 * Uses the ring icon and one text colour when downloads are allowed and the not-allowed flag
	 * with another colour otherwise; PrivateListener applies the same pairs when toggling.
	 */
	private void refreshAllowDownload() {
		try {
			if (allowDownload) {
				privateImg
						.setBackgroundResource(R.drawable.select_ring);
				privateTxt.setTextColor(0xffa8a8a8);
			} else {
				privateImg
						.setBackgroundResource(R.drawable.not_allow_download_flag);
				privateTxt.setTextColor(0xdd887755);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Slides the delete strip up from deleteLytH below its place over 288 ms; visibility is set
	 * right after starting so the strip is drawn during the slide.
	 */
	private void showDeleteImgLyt() {
		try {
			TranslateAnimation mShowAction = new TranslateAnimation(0.0f, 0.0f,
					deleteLytH, 0.0f);
			Interpolator ipr = new DecelerateInterpolator(1.3f);
			mShowAction.setInterpolator(ipr);
			mShowAction.setDuration(288);
			deleteLyt.startAnimation(mShowAction);
			deleteLyt.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * Slides the strip down by deleteLytH over 188 ms and makes it invisible only when the
	 * animation ends, so the slide stays visible.
	 */
	private void hideDeleteImgLyt() {
		try {
			TranslateAnimation mShowAction = new TranslateAnimation(0.0f, 0.0f,
					0.0f, deleteLytH);
			Interpolator ipr = new DecelerateInterpolator(1.3f);
			mShowAction.setInterpolator(ipr);
			mShowAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					deleteLyt.setVisibility(View.INVISIBLE);
				}
			});
			mShowAction.setDuration(188);
			deleteLyt.startAnimation(mShowAction);
		} catch (Exception e) {
		}
	}

	/**
	 * Ends a drag. Outside a drag it only resets the pointer state and seleced. During one it
	 * hides the delete strip and picks an ending: delete when the floating image's bottom is past
	 * deleteLytTop, animate back when the placeholder is horizontally on screen, or drop in place
	 * otherwise. It then rebuilds imgPathList from the strip tags and reports it to
	 * mShareImgListener.
	 */
	private void touchUp() {
		initialPointerInfo();

		int[] outLocationStart = new int[2];
		movingImgVw.getLocationOnScreen(outLocationStart);
		int[] outLocationEnd = new int[2];
		selecedImgVw.getLocationOnScreen(outLocationEnd);
		if (seleced) {
			hideDeleteImgLyt();
			// E.g. with 270 px thumbnails and the strip top at 1900, a topMargin of 1650 puts the
			// bottom at 1920 and deletes.
			if (movingImgVwParams.topMargin + smallImgL > deleteLytTop) {
				// delete selected bitmap
				movingImgVw.setVisibility(View.GONE);
				String path = String.valueOf(selecedImgVw.getTag());
				// The path leaves both bitmap maps and the view's tag is cleared, so the rebuild
				// below skips the view while it shrinks away.
				smallImgMap.remove(path);
				bmpMap.remove(path);
				selecedImgVw.setTag("");
				ValueAnimator mChangeImgPosValueAnimator = ValueAnimator
						.ofInt(0, 200);
				mChangeImgPosValueAnimator
						.setInterpolator(new DecelerateInterpolator(1.3f));
				mChangeImgPosValueAnimator.setDuration(255);
				mChangeImgPosValueAnimator.setRepeatCount(0);
				mChangeImgPosValueAnimator
						.addUpdateListener(new DeleteImgAnimatorUpdateListener(
								200));
				mChangeImgPosValueAnimator.start();

				// The pull length is recomputed for one image fewer, e.g. 5 images leave 4 × 302
				// px at 1080 width; with 4 or fewer images the pull animation is turned off.
				if (imgPathList.size() > 4) {
					hsv.setPullAnim(hsvLyt, (smallImgL
							+ hsvImgMargin * 2)
							* (imgPathList.size() - 1), hsvW);
				} else {
					hsv.setPullAnim(false);
				}
			} else if (outLocationEnd[0] > -smallImgL
					&& outLocationEnd[0] < screenWidth) {
				// back to the selected place of hsv
				ValueAnimator mChangeImgPosValueAnimator = ValueAnimator
						.ofInt(0, 200);
				mChangeImgPosValueAnimator
						.setInterpolator(new DecelerateInterpolator(1.3f));
				// Duration grows with the distance to travel, 0.2 ms per pixel with a 188 ms
				// floor: 1500 px takes 300 ms, 500 px takes 188 ms.
				int duration = (int) Math.max(
						188,
						Math.sqrt(Math.pow(outLocationStart[0]
								- outLocationEnd[0], 2)
								+ Math.pow(outLocationStart[1]
										- outLocationEnd[1], 2)) * 0.2f);
				mChangeImgPosValueAnimator.setDuration(duration);
				mChangeImgPosValueAnimator.setRepeatCount(0);
				mChangeImgPosValueAnimator
						.addUpdateListener(new MovingImgAnimatorUpdateListener(
								outLocationStart[0], outLocationStart[1], 200));
				mChangeImgPosValueAnimator.start();
			} else {
				// The placeholder is scrolled off screen, so the floating image is hidden without
				// animation and the placeholder made opaque again.
				hsv.setScroll(true);
				movingImgVw.setVisibility(View.GONE);
				if (selecedImgVw != null) {
					selecedImgVw.setAlpha(1f);
				}
			}

			// The strip order becomes the new list; views whose tag was emptied by deletion or
			// reordering are left out, so a strip tagged A, "", B, C gives A, B, C.
			imgPathList.clear();
			for (int i = 0; i < hsvLyt.getChildCount(); i++) {
				ImageView img = (ImageView) hsvLyt.getChildAt(i);
				String path = String.valueOf(img.getTag());
				if (!path.isEmpty() && !"null".equals(path)) {
					imgPathList.add(String.valueOf(img.getTag()));
				}
			}
			if (mShareImgListener != null) {
				mShareImgListener.changedImgList(imgPathList);
			}
		}

		seleced = false;

	}

	/**
	 * Removes strip views whose tag is empty or "null", restarting the scan by recursion after
	 * each removal because removing a child shifts the later indices. Called when a drag starts so
	 * selectedPos is taken from a strip without leftovers.
	 */
	private void removeUselessItem() {
		try {
			for (int i = 0; i < hsvLyt.getChildCount(); i++) {
				ImageView img = (ImageView) hsvLyt.getChildAt(i);
				String path = String.valueOf(img.getTag());
				if (path.isEmpty() || "null".equals(path)) {
					hsvLyt.removeView(img);
					removeUselessItem();
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Moves the floating image with the finger, keeping the offset recorded at the start: a
	 * thumbnail whose left is 100 px, first touched at 160, sits at 340 when the finger reaches
	 * 400. It then updates the delete-zone text and vibration and, unless a swap animation runs,
	 * checks whether the placeholder must move.
	 */
	private void handleMovingImg(MotionEvent event) {
		try {
			if (seleced) {
				float x = event.getRawX();
				float y = event.getRawY();
				int left = (int) (x - (firstMovedX - selectedImgRawLeft));
				movingImgVwParams.leftMargin = left;
				movingImgVwParams.topMargin = (int) (y - (firstMovedY - selectedImgRawTop));
				movingImgVw.setLayoutParams(movingImgVwParams);
				if (movingImgVwParams.topMargin + smallImgL > deleteLytTop) {
					// delete selected bitmap
					if (!vibrate) {
						vibrate = true;
						new VibratorUtil(mActivity).startVibrator();
					}
					deleteTxt.setText(mActivity
							.getString(R.string.release_to_delete_img));
				} else {
					vibrate = false;
					deleteTxt.setText(mActivity
							.getString(R.string.delete_img));
				}
				if (mChangeImgPosValueAnimator != null
						&& mChangeImgPosValueAnimator.isRunning()) {// animating
					return;
				}
				// The placeholder stays while the drop index is selectedPos or selectedPos + 1,
				// the slots on either side of it. Otherwise a zero-width placeholder is inserted
				// at the drop index; when inserted after the old one, the old view's later removal
				// shifts it left, so selectedPos is set to index − 1, e.g. 5 becomes 4 with the
				// old view at 2.
				int selectedItemPosShouldBe = selectedItemPosShouldBe(left);
				if (selectedPos > selectedItemPosShouldBe
						|| selectedItemPosShouldBe > selectedPos + 1) {// need
																		// change
					// brand new ImageView with the same bitmap move to
					// the left side of selected ImageView
					new VibratorUtil(mActivity).startVibrator();
					// The old placeholder's path moves to the new view and its own tag is emptied,
					// so only one view holds the path.
					oldSelecedImgVw = (ImageView) hsvLyt
							.getChildAt(selectedPos);
					ImageView mImageView = new ImageView(mActivity);
					mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					String path = String.valueOf(oldSelecedImgVw.getTag());
					mImageView.setTag(path);
					oldSelecedImgVw.setTag("");
					LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(0,
							smallImgL);
					imgParams.gravity = Gravity.CENTER_VERTICAL;
					mImageView.setLayoutParams(imgParams);
					mImageView.setImageDrawable(oldSelecedImgVw.getDrawable());
					mImageView
							.setOnLongClickListener(new MyImgLongClickListener(
									hsv));
					mImageView.setOnTouchListener(new MyImgTouchListener(hsv));
					mImageView
							.setOnClickListener(new ImgClickListener(mImageView,
									bmpMap.get(path), false));
					// The new view starts invisible because the floating image stands in for it.
					mImageView.setAlpha(0.0f);
					if (selectedPos > selectedItemPosShouldBe) {
						hsvLyt.addView(mImageView, selectedItemPosShouldBe);
						selectedPos = selectedItemPosShouldBe;

					} else if (selectedItemPosShouldBe > selectedPos + 1) {
						hsvLyt.addView(mImageView, selectedItemPosShouldBe);
						selectedPos = selectedItemPosShouldBe - 1;
					}
					// shift old select Picture to right
					selecedImgVw = mImageView;
					// Setting the field animator blocks further reorders until this 250 ms swap
					// ends.
					mChangeImgPosValueAnimator = ValueAnimator
							.ofInt(0, 200);
					mChangeImgPosValueAnimator
							.setInterpolator(new DecelerateInterpolator(1.2f));
					mChangeImgPosValueAnimator.setDuration(250);
					mChangeImgPosValueAnimator.setRepeatCount(0);
					mChangeImgPosValueAnimator
							.addUpdateListener(new MyChangerImgPosAnimatorUpdateListener(
									mImageView, oldSelecedImgVw, 200));
					mChangeImgPosValueAnimator.start();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the index of the first strip child whose screen left lies right of movingLeft, or
	 * the child count when none does, meaning the end of the strip; lefts 16, 318, 620 with
	 * movingLeft 400 give 2.
	 */
	private int selectedItemPosShouldBe(int movingLeft) {
		int r = hsvLyt.getChildCount();
		try {
			for (int i = 0; i < hsvLyt.getChildCount(); i++) {
				ImageView img = (ImageView) hsvLyt.getChildAt(i);
				int[] outLocation = new int[2];
				img.getLocationOnScreen(outLocation);
				if (movingLeft < outLocation[0]) {
					r = i;
					break;
				}
			}
		} catch (Exception e) {
		}
		return r;
	}

	/**
	 * Auto-scroll loop while a drag is active: a floating image within scrollEdge of the left edge
	 * scrolls the strip 10 px left, one near the right edge 10 px right. It reposts itself aiming
	 * at 15 ms between ticks, max(15 − elapsed, 1): 6 ms since the last tick gives 9 ms, 14 ms or
	 * more gives 1 ms. Once seleced is false it removes its pending callback.
	 */
	private void handleHsvScroll() {
		try {
			if (seleced) {
				if (movingImgVwParams.leftMargin < scrollEdge) {
					hsv.scrollBy(-10, 0);
				} else if (movingImgVwParams.leftMargin + smallImgL > screenWidth
						- scrollEdge) {
					hsv.scrollBy(10, 0);
				}
				if (scrollTs == 0) {
					mHandler.postDelayed(mScrollHsvRunnable, 3);
				} else {
					mHandler.postDelayed(mScrollHsvRunnable, Math.max(15
							- (System.currentTimeMillis() - scrollTs), 1));
				}
				scrollTs = System.currentTimeMillis();
			} else {
				mHandler.removeCallbacks(mScrollHsvRunnable);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Records the raw pointer; the first call after a reset also stores it as the gesture's start
	 * point.
	 */
	private void recPointerInfo(MotionEvent event) {
		float x = event.getRawX();
		float y = event.getRawY();
		if (movedX == -9999999 || movedY == -9999999) {
			firstMovedX = x;
			firstMovedY = y;
		}
		movedX = x;
		movedY = y;
	}

	/**
	 * Marks the pointer as unset so the next gesture records a fresh start point.
	 */
	private void initialPointerInfo() {
		movedX = -9999999;
		movedY = -9999999;
	}

	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		mDismissListener = l;
	}

	public void setSimpleImgMode(boolean simpleImgMode) {
		this.simpleImgMode = simpleImgMode;
	}

	public void setShareImgListener(ShareImgListener mShareImgListener) {
		this.mShareImgListener = mShareImgListener;
	}

	/**
	 * Stores the caller's map itself; drag-deletes remove entries from it.
	 */
	public void setBmpMap(ConcurrentHashMap<String, Bitmap> bmpMap) {
		this.bmpMap = bmpMap;
	}

	public void setSmallImgMap(ConcurrentHashMap<String, Bitmap> smallImgMap) {
		this.smallImgMap = smallImgMap;
	}

	/**
	 * Stores the caller's list itself, which touchUp later clears and refills.
	 */
	public void setImgPathList(
			CopyOnWriteArrayList<String> imgPathList) {
		this.imgPathList = imgPathList;
	}

	/**
	 * Fetches the sentence list on a worker thread; if the request throws, nothing is sent and
	 * mSentencesJSONArray keeps its value.
	 */
	private void getSentence() {
		try {
			String strUrl = mActivity.getString(R.string.sentences_url);
			String result = GetDataFromServer.getStringFromServer(strUrl);
			Message message = new Message();
			// The reply goes through mHandler as GET_SENTENCE, so the handler's thread does the UI
			// work.
			message.what = GET_SENTENCE;
			message.obj = result;
			mHandler.sendMessage(message);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the location row from locationType. With -1 it derives a mode from the fix: 2 when city
	 * and district are both known, else 0. Stored modes 1 to 3 hold only while their strings
	 * exist, e.g. mode 3 with an empty description or mode 2 without a district falls back to 0.
	 * Every mode but 3 clears the POI id and hides the edit button.
	 */
	private void showLocation() {
		if (locationType == -1) {
			if (location != null) {
				city = location.getCity();
				district = location.getDistrict();
				if (city != null && district != null && !city.isEmpty()
						&& !district.isEmpty()) {// show district
					locationType = 2;
					costumedAllAddressStr = StringUtil
							.removeCityTailWord(city) + " " + district;
					dialogLocationTxt.setText(costumedAllAddressStr);
					locationBtn.setImageResource(R.drawable.share_location1);
				} else {// off location
					locationType = 0;
					dialogLocationTxt.setText(mActivity
							.getString(R.string.no_location));
					locationBtn.setImageResource(R.drawable.share_location2);
				}
			} else {// off location
				locationType = 0;
				dialogLocationTxt.setText(mActivity
						.getString(R.string.no_location));
				locationBtn.setImageResource(R.drawable.share_location2);

			}
			selectPoiIdInGaode = "";
			editLocationBtn.setVisibility(View.GONE);
		} else if (locationType == 0) {// off
			dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
			locationBtn.setImageResource(R.drawable.share_location2);
			selectPoiIdInGaode = "";
			editLocationBtn.setVisibility(View.GONE);
		} else if (locationType == 1 && !city.isEmpty()) {// set city only
			costumedAllAddressStr = StringUtil.removeCityTailWord(city);
			dialogLocationTxt.setText(costumedAllAddressStr);
			locationBtn.setImageResource(R.drawable.share_location1);
			customedDescStr = "";
			editLocationBtn.setVisibility(View.GONE);
			selectPoiIdInGaode = "";
		} else if (locationType == 2 && !city.isEmpty() && !district.isEmpty()) {// city and district
			costumedAllAddressStr = StringUtil.removeCityTailWord(city) + " "
					+ district;
			dialogLocationTxt.setText(costumedAllAddressStr);
			locationBtn.setImageResource(R.drawable.share_location1);
			customedDescStr = "";
			editLocationBtn.setVisibility(View.GONE);
			selectPoiIdInGaode = "";
		} else if (locationType == 3 && !city.isEmpty()
				&& !customedDescStr.isEmpty()) {// city and custom description
			costumedAllAddressStr = StringUtil.removeCityTailWord(city) + " "
					+ customedDescStr;
			editLocationBtn.setVisibility(View.VISIBLE);
			dialogLocationTxt.setText(costumedAllAddressStr);
			locationBtn.setImageResource(R.drawable.share_location1);
		} else {// off location
			locationType = 0;
			dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
			locationBtn.setImageResource(R.drawable.share_location2);
			selectPoiIdInGaode = "";
			editLocationBtn.setVisibility(View.GONE);

		}
	}

	/**
	 * Adds three share buttons with ShareBtnListener positions 0, 1 and 4; positions 2 and 3 are
	 * not added here.
	 */
	private void addShareBtns() {
		addShareButton(R.drawable.img_process_save, R.string.save_to_local, 0);
		addShareButton(R.drawable.img_process_card, R.string.share_img_card, 1);
		addShareButton(R.drawable.img_process_share_qq, R.string.qqfriend, 4);
	}

	/**
	 * Inflates one icon-with-label button into shareBtnsContainer. Position 0 gets a wider left
	 * margin than the rest, and icon and label share one listener.
	 */
	private void addShareButton(int imgRes, int descpt, int pos) {

		float mTextSize = 0.026f * screenWidth;
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.filter_text_icon, null);
		LinearLayout containerLyt = (LinearLayout) mView
				.findViewById(R.id.filter_icon_container);
		int containerLytML;
		if (pos == 0) {
			containerLytML = (int) (screenWidth * 0.06f);
		} else {
			containerLytML = (int) (screenWidth * 0.025f);
		}

		ViewGroup.MarginLayoutParams containerLytParams = (ViewGroup.MarginLayoutParams) containerLyt
				.getLayoutParams();
		containerLytParams.setMargins(containerLytML, 0, 0, 0);
		containerLyt.setLayoutParams(containerLytParams);
		int mTextViewPT = (int) (0.008f * screenWidth);
		TextView mTextView = (TextView) containerLyt
				.findViewById(R.id.filter_descpt);
		mTextView.setText(mActivity.getString(descpt));
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setPadding(0, mTextViewPT, 0, 0);
		ImageButton shareIcon = (ImageButton) containerLyt
				.findViewById(R.id.filter_icon);
		shareIcon.setAlpha(0.75f);

		int shareIconMW = (int) (screenWidth * 0.035f);
		ViewGroup.MarginLayoutParams shareIconParams = (ViewGroup.MarginLayoutParams) shareIcon
				.getLayoutParams();
		shareIconParams.width = shareIconL;
		shareIconParams.height = shareIconL;
		shareIconParams.setMargins(shareIconMW, 0, shareIconMW, 0);
		shareIcon.setLayoutParams(shareIconParams);
		// Padding shrinks as screens widen and is clamped at 0: 1080 px gives 7 − 5 = 2, and 1440
		// px or wider gives 0.
		int shareIconP = 7 - (int) (screenWidth * 0.005f);
		if (shareIconP <= 0) {
			shareIconP = 0;
		}
		shareIcon.setPadding(shareIconP, shareIconP, shareIconP, shareIconP);
		shareIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				imgRes, mActivity, 0.9f));
		shareIcon.setBackgroundResource(R.drawable.community_icon_shadow_circle);

		mTextView.setTextColor(0xff808080);
		ShareBtnListener listener = new ShareBtnListener(pos);
		shareIcon.setOnClickListener(listener);
		mTextView.setOnClickListener(listener);

		shareBtnsContainer.addView(mView);
	}

	/**
	 * Opens ImageWithWordsDialog on myBitmap with the caption; a blank caption only toasts and a
	 * null bitmap does nothing.
	 */
	private void showImgWithWordView() {
		try {
			if (!editMyComment.getText().toString().trim().isEmpty()) {
				MyApplication application = (MyApplication) mActivity
						.getApplication();
				new VibratorUtil(mActivity).startVibrator();
				if (myBitmap != null) {
					ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(
							mActivity, myBitmap,
							editMyComment.getText().toString(), screenWidth,
							(int) (screenWidth * 0.16f),
							R.style.subview_dialog);
					mImageWithWordsDialog.setFullMode(navigationBarH,titleMarginTop);
					mImageWithWordsDialog.setIsCommentEmpty(false);
					mImageWithWordsDialog.setImgChangeable(false);
					mImageWithWordsDialog.setImgClickable(false);
					mImageWithWordsDialog.showDialog();
				}
			} else {
				MyToastUtil.showToast(
						mActivity,
						mActivity
								.getString(R.string.input_sth_before_create_card),
						screenWidth);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the trimmed caption with extra line breaks and spaces removed by StringUtil, or an
	 * empty string when the field is not built.
	 */
	public String getCommentStr() {
		String s = "";
		try {
			return StringUtil.removeExtraEnterAndSpace(editMyComment.getText()
					.toString().trim());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * Takes a fix obtained elsewhere; a null fix leaves location, coordinates and description
	 * unchanged.
	 */
	public void setMyLocation(AMapLocation l, String locatedDescStr) {
		if (l != null) {
			location = l;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			this.locatedDescStr = locatedDescStr;
		}
	}

	/**
	 * Shows the bottom sheet of location choices: city only, city and district, city and located
	 * description (which opens the editor), and no location. It needs location to be non-null,
	 * which clickLocationBtn and the geocode path ensure. City and district are refreshed from the
	 * fix; without both only the no-location row stays, and without a description that row is
	 * hidden.
	 */
	@SuppressWarnings("deprecation")
	private void showLocationOptionsDialog() {
		try {
			waitingForShowLocationOption = false;
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_locations, null, true);
			LinearLayout totalLyt = (LinearLayout) mView.findViewById(R.id.dialog_select_location_total_lyt);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setOnTouchListener(mMyVwTouchListener);
			
			MarginLayoutParams totalLytParam = (MarginLayoutParams) totalLyt.getLayoutParams();
			totalLytParam.setMargins(0, (int)(screenWidth*0.08f), 0, (int)(screenWidth*0.11f));
			totalLyt.setLayoutParams(totalLytParam);
			
			RelativeLayout lyt1 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt1);
			RelativeLayout lyt2 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt2);
			RelativeLayout lyt3 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt3);
			RelativeLayout lyt4 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt4);
			
			int container3MW = (int) (screenWidth*0.1f);
			LinearLayout container3 = (LinearLayout) lyt3.findViewById(R.id.dialog_select_location_contianer3);
			MarginLayoutParams container3Params = (MarginLayoutParams) container3.getLayoutParams();
			container3Params.setMargins(container3MW, 0, container3MW, 0);
			container3.setLayoutParams(container3Params);
			
			float txtSize1 = screenWidth*0.03f;
			float txtSize2 = screenWidth*0.033f;
			int bottonP = (int)(screenWidth*0.04f);
			int bottonP2 = (int)(screenWidth*0.045f);
			TextView button1 = (TextView) lyt1.findViewById(R.id.dialog_select_location_btn1);
			TextView button2 = (TextView) lyt2.findViewById(R.id.dialog_select_location_btn2);
			TextView button3 = (TextView) container3.findViewById(R.id.dialog_select_location_btn3);
			TextView button4 = (TextView) lyt4.findViewById(R.id.dialog_select_location_btn4);
			button1.setPadding(0, bottonP, 0, bottonP);
			button2.setPadding(0, bottonP, 0, bottonP);
			button3.setPadding((int)(screenWidth*0.055f), bottonP, (int)(screenWidth*0.02f), bottonP);
			button4.setPadding(0, (int)(screenWidth*0.066f), 0, bottonP2);
			
			button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button3.setLineSpacing(screenWidth*0.008f, (float)1.0);
			button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
			
			int editLocationBtnL = (int) (screenWidth*0.036f);
			ImageView editLocationBtn = (ImageView) container3.findViewById(R.id.dialog_select_location_img3);
			MarginLayoutParams editLocationBtnParams = (MarginLayoutParams) editLocationBtn.getLayoutParams();
			editLocationBtnParams.height = editLocationBtnL;
			editLocationBtnParams.width = editLocationBtnL;
			editLocationBtn.setLayoutParams(editLocationBtnParams);
			editLocationBtn.setAlpha(0.5f);
			
			city = location.getCity();
			district = location.getDistrict();
			if(city == null || city.isEmpty() || district == null || district.isEmpty()){// 如果没有城市或区县
				lyt1.setVisibility(View.GONE);
				lyt2.setVisibility(View.GONE);
				lyt3.setVisibility(View.GONE);
			}else if(locatedDescStr == null || locatedDescStr.isEmpty()){
				locatedDescStr = "";
				lyt3.setVisibility(View.GONE);
			}
			lyt1.setOnTouchListener(mMyVwTouchListener);
			lyt2.setOnTouchListener(mMyVwTouchListener);
			lyt3.setOnTouchListener(mMyVwTouchListener);
			lyt4.setOnTouchListener(mMyVwTouchListener);
			
			button1.setText(StringUtil.removeCityTailWord(city));
			button2.setText(StringUtil.removeCityTailWord(city)+" "+district);
			button3.setText(StringUtil.removeCityTailWord(city)+" "+locatedDescStr);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			
			try {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					totalLytParam = (MarginLayoutParams) totalLyt.getLayoutParams();
					// On Lollipop and later the sheet reaches under the navigation bar, so its
					// bottom margin grows by navigationBarH.
					totalLytParam.setMargins(0, (int)(screenWidth*0.08f), 0, (int)(screenWidth*0.11f)+navigationBarH);
					totalLyt.setLayoutParams(totalLytParam);
				}
			} catch (Exception e) {}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			LocationDialogListener l = new LocationDialogListener(mDialog);
			lyt1.setOnClickListener(l);
			lyt2.setOnClickListener(l);
			lyt3.setOnClickListener(l);
			lyt4.setOnClickListener(l);
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the address editor: a text field whose every change re-runs searchPoi, and a POI list
	 * below it. A tapped POI, the confirm button or a pull on the list closes it; the keyboard is
	 * requested 300 ms after showing, and a search for the initial text starts at once.
	 */
	private void showEditLocationDialog(String editStr) {
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_my_location, null, true);
		
		int layoutMT = (int)(screenWidth*0.13f);
		int layoutMB = (int)(screenWidth*0.088f);
		int layoutMW = (int)(screenWidth*0.037f);
		LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialog_edit_my_location_lyt);
		MarginLayoutParams layoutParams = (MarginLayoutParams) layout.getLayoutParams();
		layoutParams.setMargins(layoutMW, layoutMT, layoutMW, layoutMB);
		layout.setLayoutParams(layoutParams);
		
		int descWidthRatio = (int)(screenWidth*0.55f);
		int descGapRatio = (int)(screenWidth*0.02f);
		TextView cityAndDistrictTxt = (TextView) layout.findViewById(R.id.dialog_edit_my_location_city_district);
		cityAndDistrictTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.03f);
		cityAndDistrictTxt.setText(StringUtil.removeCityTailWord(city));
		cityAndDistrictTxt.setPadding(0, 0, 0, 0);
		
		int commentEditTxtPH = (int) (screenWidth*0.033f);
		int commentEditTxtPW = (int) (screenWidth*0.04f);
		int deleteImgBtnL = (int) (screenWidth*0.07f);
		EditText editAddrDesc = (EditText) layout.findViewById(R.id.dialog_edit_my_location_desc);
		editAddrDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.028f);
		editAddrDesc.setPadding(commentEditTxtPW, commentEditTxtPH, (int)(screenWidth*0.015f)+deleteImgBtnL, commentEditTxtPH);
		editAddrDesc.setLineSpacing(screenWidth*0.008f, (float)1.0);
		MarginLayoutParams editAddrDescParams = (MarginLayoutParams) editAddrDesc.getLayoutParams();
		editAddrDescParams.width = (int) (screenWidth*0.58f);
		editAddrDescParams.setMargins((int)(screenWidth*0.03f), 0, 0, 0);
		editAddrDesc.setLayoutParams(editAddrDescParams);
		editAddrDesc.setOnEditorActionListener(new MyOnLocationEditorActionListener());
		
		int deleteImgBtnP = (int)(screenWidth*0.018f);
		class DeleteListener implements OnClickListener{
			EditText editAddrDesc;
			
			DeleteListener(EditText editAddrDesc) {
				this.editAddrDesc = editAddrDesc;
			}
			
			@Override
			public void onClick(View v) {
				editAddrDesc.setText("");
			}
			
		}
		ImageView deleteImgBtn = (ImageView) layout.findViewById(R.id.dialog_edit_my_location_delete_btn);
		MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteImgBtn.getLayoutParams();
		deleteImgBtnParams.width = deleteImgBtnL;
		deleteImgBtnParams.height = deleteImgBtnL;
		deleteImgBtnParams.rightMargin = (int) (screenWidth*0.008f);
		deleteImgBtn.setLayoutParams(deleteImgBtnParams);
		deleteImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
		deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1));
		deleteImgBtn.setOnClickListener(new DeleteListener(editAddrDesc));

		int commentConfirmBtnWH = (int) (screenWidth*0.045f);
		int confirmBtnP = (int)(screenWidth*0.013f);
		int confirmLytL = (int)(screenWidth*0.1f);
		RelativeLayout confirmLyt = (RelativeLayout) layout.findViewById(R.id.dialog_edit_my_location_confirm_lyt);
		MarginLayoutParams confirmLytParams = (MarginLayoutParams) confirmLyt.getLayoutParams();
		confirmLytParams.width = confirmLytL;
		confirmLytParams.height = confirmLytL;
		confirmLytParams.leftMargin = (int) (screenWidth*0.012f);
		confirmLyt.setLayoutParams(confirmLytParams);
		
		ImageView mBtn = (ImageView) confirmLyt.findViewById(R.id.dialog_edit_my_location_confirm);
		mBtn.setPadding(confirmBtnP, confirmBtnP, confirmBtnP, confirmBtnP);
		
		int confirmBtnL = (int) (screenWidth*0.06f);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
		mBtnParams.width = confirmBtnL;
		mBtnParams.height = confirmBtnL;
		mBtn.setLayoutParams(mBtnParams);
		
		RelativeLayout mainLyt = (RelativeLayout) mView.findViewById(R.id.dialog_edit_my_location_scroll_lyt);
		if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)){
			MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
			mainLytParams.bottomMargin = navigationBarH;
			mainLyt.setLayoutParams(mainLytParams);
		}
		
		mPoiListPullLyt = (PullRefreshLinearLayout) mainLyt.findViewById(R.id.dialog_edit_my_location_scroll);
		mPoiListPullLyt.setHeadMode(2, screenWidth);
		mListView = (ListView) mPoiListPullLyt.findViewById(R.id.dialog_edit_my_location_listview);
		MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
		// List and window share one height: the screen height less 18% of the width.
		mListViewParams.height = screenHeight-(int)(screenWidth*0.18f);
		mListView.setLayoutParams(mListViewParams);
		
		mData = new ArrayList<MyPoiItem>();
		mPoiAdapter = new LocationPoiAdapter(mActivity, screenWidth, mData);
		mPoiAdapter.setLocation(latitude, longitude);
		mListView.setAdapter(mPoiAdapter);
		mListView.setDividerHeight(0);
		
		View touchVw = mainLyt.findViewById(R.id.dialog_edit_my_location_touch_vw);
		
		editAddrDesc.addTextChangedListener(new EditChangedListener(deleteImgBtn));
		editAddrDesc.setText(editStr);
		editAddrDesc.setSelection(editStr.length());
		Dialog dialog = new Dialog(mActivity, R.style.bottom_dialog);
		dialog.setContentView(mView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = screenWidth;
		lp.height = screenHeight-(int)(screenWidth*0.18f);
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		mPoiAdapter.setClickLocationPoiListener(new MyClickLocationPoiListener(dialog));
		mPoiListPullLyt.setOnRefreshListener(new MyPullToRefreshListener(dialog));
		touchVw.setOnTouchListener(new MyPoiTouchListener(w));
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){  
			try {
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			} catch (Exception e) {}
		}
		
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		w.setWindowAnimations(R.style.dialogWindowAnim3);
		confirmLyt.setOnClickListener(new EditAddrDescListener(dialog, editAddrDesc));
		
		editAddrDesc.requestFocus();
		//延缓弹出输入法
		editAddrDesc.postDelayed(new ToggleSoftInputRunnable(this, editAddrDesc), 300);
		searchPoi(editStr);
	}
	
	/**
	 * Searches POIs by keyword within 50 km of the current coordinates, asking for up to 100
	 * results of page 1; without network it only toasts. The key is stored before the asynchronous
	 * call so the reply can be matched to the newest search.
	 */
	private void searchPoi(String poi){
		try {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){// 网络连接可用
				lastPoiSearchKey = poi;
				PoiSearch.Query query = new PoiSearch.Query(poi, "", "");
				query.setPageSize(100);// 设置每页最多返回多少条poiitem
				query.setPageNum(1);// 设置查第一页
				PoiSearch poiSearch = new PoiSearch(mActivity, query);
				poiSearch.setOnPoiSearchListener(new MyOnPoiSearchListener(poi));
				poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 50000));// 设置搜索区域为以当前坐标为圆心，其周围50km范围
				poiSearch.searchPOIAsyn();// 异步搜索
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Shows the keyboard for the given field with SHOW_IMPLICIT; it does not hide it.
	 */
	private void toggleSoftInput(EditText mEditText){
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Pulling the POI list closes the address editor without changing the location.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		Dialog mDialog;
		
		MyPullToRefreshListener(Dialog mDialog) {
			this.mDialog = mDialog;
		}
		
		@Override
		public void onTouchUp() {}
		
		@Override
		public void onTouchMove(MotionEvent event) {}
		
		@Override
		public void onTouchDown() {}
		
		@Override
		public void onStop() {}
		
		@Override
		public void onRefresh() {
			try {
				if(mDialog != null)
					mDialog.dismiss();
			} catch (Exception e) {}
		}
		
	}
	
	/**
	 * Hides the keyboard when a touch starts on the list's touch area and returns false so the
	 * list still scrolls.
	 */
	private class MyPoiTouchListener implements OnTouchListener {
		Window window;
		
		MyPoiTouchListener(Window window) {
			this.window = window;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				try {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getApplicationContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(window.getDecorView()
							.getWindowToken(), 0);
				} catch (Exception e) {
				}
				break;
			}
			return false;
		}
	}

	/**
	 * Fades the clear button in when the field has text and out when empty, and searches for the
	 * new text on every change.
	 */
	private class EditChangedListener implements TextWatcher {
		ImageView deleteImgBtn;
		
		EditChangedListener(ImageView deleteImgBtn) {
			this.deleteImgBtn = deleteImgBtn;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			int phoneLength = s.toString().length();
			if(phoneLength > 0){// 如果有内容
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 1);
			}else{// 如果没有内容
				ViewAnimUtil.animAppearOrHide(mActivity, deleteImgBtn, 0);
			}
			
			searchPoi(s.toString());
		}
		
	}

	/**
	 * Consumes Enter so the address description stays on one line.
	 */
	private class MyOnLocationEditorActionListener implements
			OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){// 不让按回车换行
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * Hides the keyboard with the main dialog's window token; with no dialog the exception is
	 * swallowed.
	 */
	private void hideSoftInput(){
		try {
			InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);
		} catch (Exception e) {}
	}
	
	/**
	 * Opens the options at once when a fix and a located description both exist. Otherwise it
	 * starts locating and sets waitingForShowLocationOption, so the reverse-geocode callback opens
	 * them once the description arrives.
	 */
	private void clickLocationBtn(){
		if(location != null && !locatedDescStr.isEmpty()){
			showLocationOptionsDialog();
		}else{
			waitingForShowLocationOption = true;
			Thread addThread = new Thread(new LocationRunnable(this));  
	        addThread.start(); 
		}
	}
	
	/**
	 * Starts one location request when the network is up, creating the client on first use and
	 * reusing it; MyLocationListener stops it after its callback, and MyDismissListener destroys
	 * it.
	 */
	private void getLocation() {
		try {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				if(mLocationClient == null){
					MyLocationListener myListener = new MyLocationListener();
					mLocationClient = new MyLocation(mActivity).getGaodeLocationClient(myListener);
				}
				mLocationClient.startLocation();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Shrinks a bitmap so its long side is at most 70% of the screen width, else returns a mutable
	 * copy; at 1080 px a 3000 × 2000 bitmap is scaled by 0.252 to 756 × 504.
	 */
	private Bitmap getScaledBmp(Bitmap b){
		int bmpW = b.getWidth();
		int bmpH = b.getHeight();
		int longL = Math.max(bmpW, bmpH);
		int shrinkedLongL = (int) (screenWidth*0.7f);
		Bitmap bitmap;
		if(longL > shrinkedLongL){//如果太大了
			float shrinkRate = (float)shrinkedLongL/longL;
			Matrix matrix = new Matrix();
			matrix.setScale(shrinkRate, shrinkRate);
			bitmap = Bitmap.createBitmap(b, 0, 0, bmpW, bmpH, matrix, true);
		}else{
			bitmap = b.copy(b.getConfig(), true);
		}
		return bitmap;
	}
	
	/**
	 * Slides the emoji panel in when it is hidden and hides the keyboard in either case.
	 */
	private void showEmojiDialog(){
		try {
			if(bottomEmojiLyt.getVisibility() != View.VISIBLE){
				Animation enterAnim = AnimationUtils.loadAnimation(mActivity, R.anim.dialog_enter_anim3);
				bottomEmojiLyt.startAnimation(enterAnim);
				bottomEmojiLyt.setVisibility(View.VISIBLE);
			}
			hideSoftInput();
		} catch (Exception e) {}
	}
	
	/**
	 * Delayed keyboard request for a field, posted by showEditLocationDialog; it reaches the
	 * dialog through a WeakReference.
	 */
	private static class ToggleSoftInputRunnable implements Runnable {
        private WeakReference<ShareImgDialog> reference;
        EditText mEditText;
        
        public ToggleSoftInputRunnable(ShareImgDialog showImgActivity, EditText mEditText){
        	this.reference = new WeakReference<ShareImgDialog>(showImgActivity);
        	this.mEditText = mEditText;
        }

		@Override
		public void run() {
			reference.get().toggleSoftInput(mEditText);
		}
    }

	/**
	 * Runs send2Community with the caption on a worker thread.
	 */
	private static class Send2CmntyRunnable implements Runnable {

		String comment;
		private WeakReference<ShareImgDialog> reference;

		Send2CmntyRunnable(String c, ShareImgDialog v) {
			comment = c;
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().send2Community(comment);
		}
	}

	/**
	 * Runs putImg2Local on a worker thread alongside the upload.
	 */
	private static class PutImage2LocalRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public PutImage2LocalRunnable(ShareImgDialog v) {
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().putImg2Local();
		}
	}

	/**
	 * Runs putVideo2Local on a worker thread alongside the video upload.
	 */
	private static class PutVideo2LocalRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;

		public PutVideo2LocalRunnable(ShareImgDialog v) {
			this.reference = new WeakReference<>(v);
		}

		@Override
		public void run() {
			reference.get().putVideo2Local();
		}
	}

	/**
	 * Caches a video share locally: a WEBP thumbnail of the cover under .usrImg. plus imageName,
	 * and a copy of the video file in the external downloads directory. The thumbnail target is
	 * usrImgCacheW × long side / short side, e.g. 300 with a 1200 × 900 cover gives 400. Errors
	 * are swallowed.
	 */
	private void putVideo2Local() {
		try {
			int w = myBitmap.getWidth();
			int h = myBitmap.getHeight();
			int l = Math.max(w, h);
			int s = Math.min(w, h);
			Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(myBitmap,
					(mActivity.usrImgCacheW * l) / s);
			HandleLocalBitmap.writeImgFile(mActivity,
					".usrImg." + imageName, scaledBmp,
					Bitmap.CompressFormat.WEBP);

			// The video name is imageName with its last four characters, ".jpg", replaced by
			// ".mp4"; sendVideo2Community builds the uploaded video name the same way.
			String videoUrl = "https://video-cdn.example/"
					+ imageName.substring(0, imageName.length() - 4) + ".mp4";

			// cached copy is named after the MD5 of the remote video URL
			String localFileName = "."
					+ MyAppSecurityUtil.getStringMD5(videoUrl) + ".mp4";
			String localFileNameTmp = localFileName + ".tmp";

			// copyfile receives the source, a .tmp target and the final target, both in the
			// external downloads directory.
			MyFileUtil.copyfile(
					new File(videoLocalPath),
					new File(mActivity.getExternalFilesDir(
							Environment.DIRECTORY_DOWNLOADS), "/"
							+ localFileNameTmp), new File(
							mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
							"/" + localFileName));
		} catch (Exception e) {

		}
	}

	/**
	 * Slides the emoji panel out when it is visible.
	 */
	private void hideEmojiDialog() {
		try {
			if (bottomEmojiLyt.getVisibility() == View.VISIBLE) {
				Animation a = AnimationUtils.loadAnimation(mActivity,
						R.anim.dialog_exit_anim3);
				bottomEmojiLyt.startAnimation(a);
				bottomEmojiLyt.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Sends a DEL key down and up to the caption so deletion follows the field's own backspace
	 * handling.
	 */
	private void deleteEdittingChar() {
		try {
			int keyCode = KeyEvent.KEYCODE_DEL;
			KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
			KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
			editMyComment.onKeyDown(keyCode, keyEventDown);
			editMyComment.onKeyUp(keyCode, keyEventUp);
		} catch (Exception e) {

		}
	}

	/**
	 * Runs runGetTopic for one keyword on a worker thread; each edit of the topic field starts
	 * one.
	 */
	private static class GetTopicRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		private String keyword;

		public GetTopicRunnable(ShareImgDialog v, String keyword) {
			this.reference = new WeakReference<>(v);
			this.keyword = keyword;
		}

		@Override
		public void run() {
			reference.get().runGetTopic(keyword);
		}
	}

	/**
	 * Locks the topic so the topic row ignores taps; call it before showDialog for the text to
	 * appear.
	 */
	public void setTopicFixed(String topic) {
		topicFixed = true;
		topicContent = topic;
	}

	/**
	 * Fades the topic results in over 333 ms only when they are not already visible, so repeated
	 * results do not restart the fade.
	 */
	private void showTopicResult() {
		if (resultLyt.getVisibility() != View.VISIBLE) {
			resultLyt.setVisibility(View.VISIBLE);
			AlphaAnimation a = new AlphaAnimation(0.0f, 1.0f);
			a.setDuration(333);
			resultLyt.startAnimation(a);
		}
	}

	/**
	 * Fades the topic results out over 333 ms only when they are visible.
	 */
	private void hideTopicResult() {
		if (resultLyt.getVisibility() == View.VISIBLE) {
			resultLyt.setVisibility(View.INVISIBLE);
			AlphaAnimation a = new AlphaAnimation(1.0f, 0.0f);
			a.setDuration(333);
			resultLyt.startAnimation(a);
		}
	}

	/**
	 * Requests topics, adding the URL-encoded keyword as a query parameter when it is not empty.
	 * The reply is parsed on the worker thread and only the array reaches handleMy as GET_TOPIC.
	 */
	private void runGetTopic(String keyword) {
		try {
			String requestURL = "https://topic-server.example/memory/topic"
					+ (keyword.isEmpty() ? "" : ("?keyword=" + URLEncoder
							.encode(keyword, "UTF-8")));
			String result = GetDataFromServer.getAesStringFromServer(requestURL);
			JSONObject mJO = (JSONObject) new JSONObject(result).get("topicList");
			// Only a reply whose nested topicList object has status 1600 updates the list; any
			// other reply or a parse error leaves the current list as it is.
			if ("1600".equals(mJO.getString("status"))) {
				JSONArray topicList = mJO.getJSONArray("topicList");
				Message msg = new Message();
				msg.obj = topicList;
				msg.what = GET_TOPIC;
				mHandler.sendMessage(msg);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the topic editor sheet: a filtered field, a clear button, a confirm button and a
	 * result list backed by topicData. It fetches the unfiltered list at once, refetches on each
	 * edit and requests the keyboard 300 ms after showing. resultLyt, editTopicTxt, deleteTopicBtn
	 * and mTopicAdapter are fields because handleMy and the listeners reach them.
	 */
	private void showEditTopicDialog() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			View mView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_edit_my_topic, null, true);

			int hideImgPW = (int) (0.03f * screenWidth);
			int hideImgPH = (int) (0.025f * screenWidth);
			ImageView hideImg = (ImageView) mView
					.findViewById(R.id.dialog_edit_my_topic_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg
					.getLayoutParams();
			hideImgParams.height = (int) (0.07f * screenWidth);
			hideImgParams.width = (int) (0.12f * screenWidth);
			hideImgParams.topMargin = (int) (0.08f * screenWidth);
			hideImgParams.bottomMargin = (int) (0.066f * screenWidth);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);

			int topicIconL = (int) (0.03f * screenWidth);
			View topicIcon = mView
					.findViewById(R.id.dialog_edit_my_topic_icon);
			ViewGroup.MarginLayoutParams topicIconParams = (ViewGroup.MarginLayoutParams) topicIcon
					.getLayoutParams();
			topicIconParams.width = topicIconL;
			topicIconParams.height = topicIconL;
			topicIconParams.leftMargin = (int) (0.05f * screenWidth);
			topicIcon.setLayoutParams(topicIconParams);

			int editTxtH = (int) (0.12f * screenWidth);
			int editNicknameTxtMW = (int) (0.015f * screenWidth);
			editTopicTxt = (EditText) mView
					.findViewById(R.id.dialog_edit_my_topic_edittxt);
			ViewGroup.MarginLayoutParams editTopicTxtParams = (ViewGroup.MarginLayoutParams) editTopicTxt
					.getLayoutParams();
			editTopicTxtParams.width = (int) (0.75f * screenWidth);
			editTopicTxtParams.height = editTxtH;
			editTopicTxt.setLayoutParams(editTopicTxtParams);
			editTopicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(0.031f * screenWidth));
			// Right padding leaves room for the clear button over the field: the field's height
			// plus 1.5% of the width.
			editTopicTxt.setPadding((int) (0.1f * screenWidth), 0, editNicknameTxtMW
					+ editTxtH, 0);
			editTopicTxt.setText(topicContent);
			editTopicTxt.setSelection(topicContent.length());
			editTopicTxt
					.setFilters(new InputFilter[] { new MyTopicInputFilter() });

			int deleteImgBtnP = (int) (0.018f * screenWidth);
			int deleteImgBtnL = (int) (0.07f * screenWidth);
			deleteTopicBtn = (ImageView) mView
					.findViewById(R.id.dialog_edit_my_topic_delete_btn);
			ViewGroup.MarginLayoutParams deleteImgBtnParams = (ViewGroup.MarginLayoutParams) deleteTopicBtn
					.getLayoutParams();
			deleteImgBtnParams.width = deleteImgBtnL;
			deleteImgBtnParams.height = deleteImgBtnL;
			deleteImgBtnParams.rightMargin = (int) (0.015f * screenWidth);
			deleteTopicBtn.setLayoutParams(deleteImgBtnParams);
			deleteTopicBtn.setPadding(deleteImgBtnP, deleteImgBtnP,
					deleteImgBtnP, deleteImgBtnP);
			deleteTopicBtn.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawable2(mActivity, R.drawable.edit_delete,
							1));
			if (topicContent.isEmpty())
				deleteTopicBtn.setVisibility(View.INVISIBLE);
			else
				deleteTopicBtn.setVisibility(View.VISIBLE);
			// Clearing also empties topicContent at once, even if the sheet is then closed with
			// the hide button.
			deleteTopicBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new VibratorUtil(mActivity).startVibrator();
					editTopicTxt.setText("");
					topicContent = "";
				}
			});

			ImageView confirmBtn = (ImageView) mView
					.findViewById(R.id.dialog_edit_my_topic_confirm_btn);
			int submitL = (int) (0.068f * screenWidth) + 20;
			int submitP = (int) (0.026f * screenWidth);
			ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn
					.getLayoutParams();
			confirmBtnParams.width = submitL;
			confirmBtnParams.height = submitL;
			confirmBtnParams.setMargins((int) (0.02f * screenWidth), 0, 0, 0);
			confirmBtn.setLayoutParams(confirmBtnParams);
			confirmBtn.setPadding(submitP, submitP, submitP, submitP);
			confirmBtn.setAlpha(0.7f);

			resultLyt = (RelativeLayout) mView
					.findViewById(R.id.dialog_edit_my_topic_scroll_lyt);
			ViewGroup.MarginLayoutParams resultLytParams = (ViewGroup.MarginLayoutParams) resultLyt
					.getLayoutParams();
			resultLytParams.setMargins(0, (int) (0.058f * screenWidth), 0, 0);
			resultLyt.setLayoutParams(resultLytParams);
			PullRefreshLinearLayout mTopicPullLyt = (PullRefreshLinearLayout) resultLyt
					.findViewById(R.id.dialog_edit_my_topic_scroll);
			// List height is the screen height less 35% of the width; at 1080 × 2340 that is 1962
			// px.
			int mListViewH = screenHeight - ((int) (0.35f * screenWidth));
			mTopicPullLyt.setHeadMode(5, screenWidth, mListViewH);
			mTopicAdapter = new TopicAdapter();
			ListView mListView = (ListView) mTopicPullLyt
					.findViewById(R.id.dialog_edit_my_topic_listview);
			mListView.setAdapter(mTopicAdapter);
			mListView.setDividerHeight(0);
			mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(
					mTopicPullLyt));
			ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams) mListView
					.getLayoutParams();
			mListViewParams.height = mListViewH;
			mListView.setLayoutParams(mListViewParams);
			editTopicTxt.addTextChangedListener(new TopicEditChangedListener());
			new Thread(new GetTopicRunnable(this, "")).start();

			final Dialog dialog = new Dialog(mActivity, R.style.bottom_dialog);
			mTopicPullLyt
					.setOnRefreshListener(new MyTopicPullToRefreshListener(
							dialog));
			MyTopicListener myTopicListener = new MyTopicListener(dialog);
			hideImg.setOnClickListener(myTopicListener);
			confirmBtn.setOnClickListener(myTopicListener);
			dialog.setContentView(mView);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			Window w = dialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.height = screenHeight - (int) (0.195f * screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				} catch (Exception e) {}
			}
			w.setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			w.setWindowAnimations(R.style.dialogWindowAnim3);

			editTopicTxt.requestFocus();
			mView.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editTopicTxt,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);

		} catch (Exception e) {

		}
	}

	/**
	 * Opens BigEditDialog with the caption and its selection; MyModifyEditTxtListener writes the
	 * edited text and selection back.
	 */
	private void showBigEditDialog() {
		try {
			BigEditDialog mBigEditDialog = new BigEditDialog(mActivity);
			mBigEditDialog
					.setModifyEditTxtListener(new MyModifyEditTxtListener());
			mBigEditDialog
					.showBottomDialog(false, editMyComment.getEditableText()
									.toString(), editMyComment.getSelectionStart(),
							editMyComment.getSelectionEnd(), 9);

		} catch (Exception e) {

		}
	}

	/**
	 * Cancels the first-use pulse on the template button; a second call does nothing.
	 */
	public void clearcommentTemplateAnim() {
		if (commentTemplateAnim != null) {
			commentTemplateAnim.cancel();
			commentTemplateAnim = null;
		}
	}

	private class MyModifyEditTxtListener implements
			BigEditDialog.ModifyEditTxtListener {
		@Override
		public void modify(String content, int selection1, int selection2) {
			try {
				editMyComment.setText(content);
				editMyComment.setSelection(selection1, selection2);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Validates and starts the upload. Only a status equal to STATUS_OK proceeds; then the caption
	 * must be non-blank and pass the word lists, as must a non-empty topic and location
	 * description, and the network must be up. While shareFlag is set the tap does nothing. Video
	 * mode adds limits on duration, whole megabytes and aspect ratio; images start local caching
	 * and upload together.
	 */
	private void share2Community() {
		new VibratorUtil(mActivity).startVibrator();
		if ("6000".equals(sendStatus)) {
			String comment = StringUtil.removeExtraEnterAndSpace(
					editMyComment.getText().toString().trim());
			if (comment.isEmpty()) {
				MyToastUtil.showToast(mActivity,
						mActivity.getString(R.string.say_sth_pls), screenWidth);
			} else if (!LimitedWordsUtil.wordsPass(comment, limitedWord, allowedWord)) {
				MyToastUtil.showToast(mActivity,
						mActivity.getString(R.string.limited_words), screenWidth);
			} else if (!topicContent.isEmpty() && !LimitedWordsUtil.wordsPass(topicContent, limitedWord, allowedWord)) {
				MyToastUtil.showToast(mActivity,
						"请勿在话题中涉及敏感词汇", screenWidth);
			} else if (!customedDescStr.isEmpty() && !LimitedWordsUtil.wordsPass(customedDescStr, limitedWord, allowedWord)) {
				MyToastUtil.showToast(mActivity,
						"请勿在位置中涉及敏感词汇", screenWidth);
			} else {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					if (!shareFlag) {
						if (!videoLocalPath.isEmpty() && durationUs > 0) {
							int w = myBitmap.getWidth();
							int h = myBitmap.getHeight();
							File file = new File(videoLocalPath);
							// Size in whole megabytes by integer division, so a 35.9 MB file
							// counts as 35.
							long fileSize = file.length() / 1024 / 1024;
							if (durationUs > 1000) {
								if (fileSize <= MyApplication.SHARE_VIDEO_SIZE_MB_LIMIT) {
									// The long side may be at most SHARE_VIDEO_SIZE_WH_RATE_LIMIT
									// times the short side.
									if (Math.max(w, h) <= (MyApplication.SHARE_VIDEO_SIZE_WH_RATE_LIMIT * Math.min(w, h))) {
										shareFlag = true;
										new Thread(new PutVideo2LocalRunnable(ShareImgDialog.this)).start();
										new Thread(new SendVideo2CmntyRunnable(comment, ShareImgDialog.this)).start();
									} else {
										MyToastUtil.showToast(mActivity, "暂不支持该长宽比的视频", screenWidth);
									}
								} else {
									MyToastUtil.showToast(mActivity, "仅支持35M以下视频", screenWidth);
								}
							} else {
								MyToastUtil.showToast(mActivity, "请选择时长1s以上视频", screenWidth);
							}
						} else {
							// Local caching and upload run on separate threads at the same time;
							// both read myBitmap and imageName.
							shareFlag = true;
							new Thread(new PutImage2LocalRunnable(ShareImgDialog.this)).start();
							new Thread(new Send2CmntyRunnable(comment, ShareImgDialog.this)).start();
						}
					}
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		} else if ("6009".equals(sendStatus)) {
			MyToastUtil.showToast(mActivity,
					mActivity.getString(R.string.share_too_much), screenWidth);
		} else if ("6010".equals(sendStatus)) {
			MyToastUtil.showToast(mActivity,
					mActivity.getString(R.string.forbidden_to_share), screenWidth);
		} else if ("6008".equals(sendStatus)) {
			MyToastUtil.showToast(mActivity,
					mActivity.getString(R.string.shared_img_existed), screenWidth);
		} else if (sendStatus.isEmpty()) {
			// An empty status means prepare_share has not been parsed, so it is requested again
			// and a toast is shown. Any other status, such as the value of STATUS_BANNED, gets
			// only the vibration.
			new Thread(new GetImageNameRunnable(this)).start();
			MyToastUtil.showToast(mActivity, "网络不稳定", screenWidth);
		}
	}

	/**
	 * The topic list's pull callbacks only hide the keyboard on touch-down and move; refresh and
	 * stop do nothing.
	 */
	private class MyTopicPullToRefreshListener implements
			PullRefreshLinearLayout.PullToRefreshListener {

		private Dialog dialog;

		MyTopicPullToRefreshListener(Dialog dialog) {
			this.dialog = dialog;
		}

		private void hideInput() {
			try {
				if (SoftInputUtil.isSoftShowing(mActivity)) {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(dialog.getWindow()
							.getDecorView().getWindowToken(), 0);
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onRefresh() {
			//	do nothing
		}

		@Override
		public void onTouchDown() {
			hideInput();
		}

		@Override
		public void onTouchMove(MotionEvent event) {
			hideInput();
		}

		@Override
		public void onStop() {
			//	do nothing
		}

		@Override
		public void onTouchUp() {
		}
	}

	/**
	 * Starts a topic fetch for every change, unfiltered when the field is empty, and fades the
	 * clear button to match. Each reply replaces topicData when it arrives, so the list shows the
	 * last reply handled.
	 */
	private class TopicEditChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = editTopicTxt.getEditableText().toString();
			if (content.isEmpty()) {
				new Thread(new GetTopicRunnable(ShareImgDialog.this, "")).start();
				ViewAnimUtil.animAppearOrHide(mActivity, deleteTopicBtn, 0);
			} else {
				new Thread(new GetTopicRunnable(ShareImgDialog.this, content)).start();
				ViewAnimUtil.animAppearOrHide(mActivity, deleteTopicBtn, 1);
			}
		}
	}

	/**
	 * Button of the success dialog; it calls confirm(null) on the image-process listener when one
	 * is set.
	 */
	private class BackToCommunityListener implements WarningDialog.MyWarningDialogBtnListener {
		@Override
		public void onClick() {
			if (mImgProcessBtnListener!=null) {
				mImgProcessBtnListener.confirm(null);
			}
		}
	}

	/**
	 * Writes local copies of the shared images. Simple mode stores the full bitmap as PNG under a
	 * dot, imageName and a trailing l, plus a WEBP copy under .usrImg. and imageName. Multi-image
	 * mode stores each bitmap the same PNG way under the names send2Community uploads, and only
	 * the first also as a square WEBP thumbnail.
	 */
	private void putImg2Local() {
		try {
			if (simpleImgMode) {
				int w = myBitmap.getWidth();
				int h = myBitmap.getHeight();
				int l = Math.max(w, h);
				int s = Math.min(w, h);
				Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(myBitmap, ((mActivity.usrImgCacheW * l) / s));
				HandleLocalBitmap.putFilmBmp2Local(mActivity, myBitmap, "." + imageName + "l", Bitmap.CompressFormat.PNG, false);
				HandleLocalBitmap.writeImgFile(mActivity, ".usrImg." + imageName, scaledBmp, Bitmap.CompressFormat.WEBP);
			}else{
				Bitmap bitmap,scaledBmp;
				String imgNameMuti,path;
				int w,h,l,s;
				for (int i = 0; i < imgPathList.size(); i++) {
					path=imgPathList.get(i);
					bitmap=bmpMap.get(path);
					w=bitmap.getWidth();
					h=bitmap.getHeight();
					l = Math.max(w, h);
					s = Math.min(w, h);
					// Names match send2Community: the first is phone_time.jpg, later ones add
					// index − 1 and the size, so the third image at 800 × 600 is
					// phone_time_1_800_600.jpg.
					if(i==0){
						imgNameMuti=phoneNumString + "_" + timeString + ".jpg";
					} else {
						imgNameMuti=phoneNumString + "_" + timeString + "_" + (i-1) + "_" + w + "_" + h + ".jpg";
					}
					if(i==0){
						// The factor passed is usrImgCacheW over the short side, e.g. 300 / 900
						// for a 1200 × 900 image.
						scaledBmp= MyBitmapUtil.getSquareBmp(bitmap,(float)mActivity.usrImgCacheW/(float)s,false,screenWidth);
						HandleLocalBitmap.writeImgFile(mActivity, ".usrImg." + imgNameMuti, scaledBmp, Bitmap.CompressFormat.WEBP);
					}
					HandleLocalBitmap.putFilmBmp2Local(mActivity, bitmap, "." + imgNameMuti + "l", Bitmap.CompressFormat.PNG,false);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Uploads a video share on a worker thread: the cover as a quality-100 JPEG under imageName
	 * and the video file under the same name ending in .mp4, then posts the metadata. A missing
	 * file only toasts. Any exception or out-of-memory error reports UPLOAD_FAILED, and finally
	 * closes the progress and clears shareFlag.
	 */
	private void sendVideo2Community(String contentEditText) {
		BaiduBosStorageUtil mSaveImageUtil;
		ByteArrayOutputStream output = null;
		try {
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			File videoFile=new File(videoLocalPath);
			// A missing file is reported through TOAST, and nothing is uploaded.
			if(!videoFile.exists()){
				Message message=new Message();
				message.what=TOAST;
				message.obj="本地文件不存在";
				mHandler.sendMessage(message);
			}else{
				ArrayList<String> imgNameList = new ArrayList<>();
				imgNameList.add(imageName);
				String videoNameString=imageName.substring(0,imageName.length()-4) + ".mp4";
				output = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				mSaveImageUtil=new BaiduBosStorageUtil();
				BosClient c;
				// This endpoint and bucket differ from those in send2Community; the prepare_share
				// keys are used only when both are present.
				if(!baiduyunKey1.isEmpty()&&!baiduyunKey2.isEmpty()){//使用服务器下发的密钥
					c=mSaveImageUtil.createBosClient("bj.bcebos.com",baiduyunKey1,baiduyunKey2);
				}else{
					c=mSaveImageUtil.createBosClient("bj.bcebos.com");
				}
				mSaveImageUtil.putObject(c,imageName,output.toByteArray(),"sharevideo2");
				mSaveImageUtil.putFile(c,videoNameString,videoFile,"sharevideo2");
				Bundle subtitleBundle = new Bundle();
				subtitleBundle.putString("comment", contentEditText);
				// Address parts are joined with "-", and EditAddrDescListener refuses descriptions
				// containing "-". locationType -1 puts no address entry in the bundle.
				if (locationType == 0) {
					subtitleBundle.putString("address", "");
				} else if (locationType == 1) {
					subtitleBundle.putString("address", city);
				} else if (locationType == 2) {
					subtitleBundle.putString("address", city + "-" + district);
				} else if (locationType == 3) {
					subtitleBundle.putString("address", city + "-" + customedDescStr);
				}
				PostImageToServer mIcalParse=new PostImageToServer();
				String resultStr=mIcalParse.postImage(myBitmap.getWidth(),myBitmap.getHeight(),phoneNumString, imgNameList, subtitleBundle, timeString,imageMd5,"31",latitude, longitude, phoneNumString, ifShareToNearImgs,mHandler,selectPoiIdInGaode,allowDownload?1:0,topicContent);
				// The share counts as done only when postImage returns the string 3000; any other
				// reply, null included, sends UPLOAD_FAILED with empty text and so the generic
				// failure toast.
				if ("3000".equals(resultStr)) {
					mHandler.sendEmptyMessage(UPLOAD_SUCCESSFULLY);
				} else {
					Message message=new Message();
					message.what=UPLOAD_FAILED;
					message.obj="";
					mHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			Message message=new Message();
			message.what=UPLOAD_FAILED;
			message.obj="";
			mHandler.sendMessage(message);
		} catch (OutOfMemoryError e) {
			Message message=new Message();
			message.what=UPLOAD_FAILED;
			message.obj="";
			mHandler.sendMessage(message);
		} finally {
			mHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
			shareFlag=false;
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Uploads an image share on a worker thread. Simple mode sends myBitmap as a quality-100 JPEG
	 * under imageName, using the prepare_share keys when present. Multi-image mode sends each
	 * bitmap in imgPathList order under the names putImg2Local uses, with a client built without
	 * those keys, and makes the first bitmap myBitmap so its size goes to postImage. Failures
	 * report UPLOAD_FAILED; finally closes the progress and clears shareFlag.
	 */
	private void send2Community(String contentEditText) {
		BosClient c;
		BaiduBosStorageUtil mSaveImageUtil;
		ByteArrayOutputStream output = null;
		try {
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			ArrayList<String> imgNameList = new ArrayList<String>();
			if (simpleImgMode) {
				imgNameList.add(imageName);
				output = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				mSaveImageUtil=new BaiduBosStorageUtil();
				if(!baiduyunKey1.isEmpty()&&!baiduyunKey2.isEmpty()){//使用服务器下发的密钥
					c=mSaveImageUtil.createBosClient("gz.bcebos.com",baiduyunKey1,baiduyunKey2);
				}else{
					c=mSaveImageUtil.createBosClient("gz.bcebos.com");
				}
				mSaveImageUtil.putObject(c,imageName,output.toByteArray(),"mmtdata");
			}else{
				mSaveImageUtil=new BaiduBosStorageUtil();
				c=mSaveImageUtil.createBosClient("gz.bcebos.com");
				// In this branch imageName is a local holding the path and shadows the field,
				// which stays unchanged.
				String imgNameMuti,imageName;
				Bitmap bitmap;
				for (int i = 0; i < imgPathList.size(); i++) {
					imageName=imgPathList.get(i);
					bitmap=bmpMap.get(imageName);
					int w=bitmap.getWidth();
					int h=bitmap.getHeight();
					if(i==0){
						myBitmap=bitmap;
						imgNameMuti=phoneNumString + "_" + timeString + ".jpg";
					} else {
						imgNameMuti=phoneNumString + "_" + timeString + "_" + (i-1) + "_" + w + "_" + h + ".jpg";
					}
					imgNameList.add(imgNameMuti);
					// Each image gets a fresh stream, and the previous one is closed first.
					if (output != null) {
						try {
							output.close();
							output = null;
						} catch (Exception e) {}
					}
					output = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
					mSaveImageUtil.putObject(c,imgNameMuti,output.toByteArray(),"mmtdata");
				}
			}
			Bundle subtitleBundle = new Bundle();
			subtitleBundle.putString("comment", contentEditText);
			if (locationType == 0) {
				subtitleBundle.putString("address", "");
			} else if (locationType == 1) {
				subtitleBundle.putString("address", city);
			} else if (locationType == 2) {
				subtitleBundle.putString("address", city + "-" + district);
			} else if (locationType == 3) {
				subtitleBundle.putString("address", city + "-" + customedDescStr);
			}
			PostImageToServer mIcalParse=new PostImageToServer();
			String resultStr=mIcalParse.postImage(myBitmap.getWidth(),myBitmap.getHeight(),phoneNumString, imgNameList, subtitleBundle, timeString,imageMd5,"21",latitude, longitude, phoneNumString, ifShareToNearImgs,mHandler,selectPoiIdInGaode,allowDownload?1:0,topicContent);
			if ("3000".equals(resultStr)) {
				mHandler.sendEmptyMessage(UPLOAD_SUCCESSFULLY);
			} else {
				Message message=new Message();
				message.what=UPLOAD_FAILED;
				message.obj="";
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			Message message=new Message();
			message.what=UPLOAD_FAILED;
			message.obj="";
			mHandler.sendMessage(message);
		} catch (OutOfMemoryError e) {
			Message message=new Message();
			message.what=UPLOAD_FAILED;
			message.obj="";
			mHandler.sendMessage(message);
		} finally {
			mHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
			shareFlag=false;
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Calls prepare_share with the phone number and a security key derived from it, then stores
	 * status, time token, storage keys, imageName and word lists. A video name carries the
	 * duration in ms and the cover's original size, so 5 s at 1920 × 1080 gives
	 * phone_time_5000_1920_1080.jpg; a null cover leaves imageName as it was. Without network
	 * nothing changes, and a parse error stops at that point, keeping what was set before.
	 */
	private void getImgName(){
		if (imageMd5.isEmpty()) {
			imageMd5 = "";
		}
		boolean tag = MyNetWorkUtil.isNetworkAvailable(mActivity);
		try {
			if (tag) {
				String requestURL = "https://app-server.example/memory/prepare_share?phone=" + phoneNumString
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(phoneNumString);
				String result = GetDataFromServer.getAesStringFromServer(requestURL);
				JSONObject jsonO = new JSONObject(result);
				JSONObject mJO = (JSONObject) jsonO.get("prepareShare");
				sendStatus = mJO.getString("status");
				timeString = mJO.getString("time");
				baiduyunKey1=mJO.getString("ACCESS_KEY_ID");
				baiduyunKey2=mJO.getString("SECRET_ACCESS_KEY");
				if(!videoLocalPath.isEmpty()&&durationUs>0){
					Bitmap bitmap=VideoUtil.getVideoCoverOriginalPhoto(videoLocalPath);
					if(bitmap!=null) {
						imageName = phoneNumString + "_" + timeString + "_" + (durationUs / 1000) + "_" + bitmap.getWidth() + "_" + bitmap.getHeight() + ".jpg";
						// The cover is needed only for its size and is recycled right after.
						bitmap.recycle();
					}
				}else{
					imageName = phoneNumString + "_" + timeString + ".jpg";
				}
				limitedWord.clear();
				allowedWord.clear();
				JSONArray limitedWordsList = mJO.getJSONArray("limitedWords");
				for (int i = 0; i < limitedWordsList.length(); i++) {
					String word = limitedWordsList.getString(i);
					limitedWord.add(word);
				}
				JSONArray passWordsList = mJO.getJSONArray("passWords");
				for (int i = 0; i < passWordsList.length(); i++) {
					String word = passWordsList.getString(i);
					allowedWord.add(word);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Runs worker results on the handler's thread. Failure shows the message text or a generic
	 * text, the progress codes open and close MyProgressDialog, success refreshes the user's info
	 * and shows the success dialog, and the data codes store sentences or refill the topic list.
	 */
	private void handleMy(Message msg){
		try {
			String resultStr;
			switch (msg.what) {
				case UPLOAD_FAILED:
					// String.valueOf turns a null object into "null", so both null and empty text
					// fall back to the generic failure message.
					resultStr = String.valueOf(msg.obj);
					if (!"null".equals(resultStr) && !resultStr.isEmpty()) {
						MyToastUtil.showToast(mActivity, resultStr, screenWidth);
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.share_cmnty_failed), screenWidth);
					}
					break;
				case MSG_SHOW_PROGRESS:
					mMyProgressDialog.showProgress();
					break;
				case MSG_CLOSE_PROGRESS:
					mMyProgressDialog.closeProgressWithMinInterval();
					break;
				case UPLOAD_SUCCESSFULLY:
					mActivity.reGetMyInfo(false,true);
					// The status becomes the STATUS_EXIST value, so a second tap on share shows
					// the already-shared toast instead of uploading again.
					sendStatus="6008";
					WarningDialog mWarningDialog = new WarningDialog(mActivity, screenWidth);
					mWarningDialog.setContentTxt(mActivity.getString(R.string.share_to_cmnty_successfully));
					mWarningDialog.setBtnTxt(mActivity.getString(R.string.go_to_cmnty));
					mWarningDialog.setImgRes(R.drawable.share_to_cmnty_successfully);
					mWarningDialog.setMyWarningDialogBtnListener(new BackToCommunityListener());
					mWarningDialog.showDialog(navigationBarH);
					if(mRefreshSearchImgListenr!=null){
						mRefreshSearchImgListenr.refresh();
					}
					break;
				case GET_SENTENCE:
					try {
						JSONObject sentencesJson = new JSONObject((String) msg.obj);
						mSentencesJSONArray = (JSONArray) sentencesJson.get("sentences");
					} catch (Exception e) {}
					break;
				case GET_TOPIC:
					try {
						JSONArray topics = (JSONArray) msg.obj;
						topicData.clear();
						for (int i = 0; i < topics.length(); i++) {
							topicData.add(topics.getString(i));
						}
						// The adapter is notified before the fade; an empty result hides the list.
						mTopicAdapter.notifyDataSetChanged();
						if (topicData.isEmpty()) {
							hideTopicResult();
						} else {
							showTopicResult();
						}
					} catch (Exception e) {}
					break;
				case TOAST:
					MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
					break;
				case MSG_SCROLL_HSV:
					handleHsvScroll();
					break;
			}
		} catch (Exception e) {}
	}

    public void setImgProcessBtnListener(ImgProcessBtnListener mImgProcessBtnListener){
        this.mImgProcessBtnListener=mImgProcessBtnListener;
    }
    /**
     * Handles the four rows of the location options sheet. The sheet is dismissed first; rows 1, 2
     * and 4 set locationType 1, 2 and 0 and clear the description and POI id, while row 3 opens
     * the address editor prefilled with the located description.
     */
    private class LocationDialogListener implements View.OnClickListener{
        Dialog dialog;
        LocationDialogListener(Dialog dialog) {
            this.dialog=dialog;
        }
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            switch (v.getId()){
                case R.id.dialog_select_location_lyt1:
                    try{
                        locationType=1;
                        costumedAllAddressStr=StringUtil.removeCityTailWord(city);
                        dialogLocationTxt.setText(costumedAllAddressStr);
                        locationBtn.setImageResource(R.drawable.share_location1);
                        customedDescStr="";
                        editLocationBtn.setVisibility(View.GONE);
                        selectPoiIdInGaode="";
                    }catch (Exception e){
                    }
                    break;
                case R.id.dialog_select_location_lyt2:
                    try{
                        locationType=2;
                        costumedAllAddressStr=StringUtil.removeCityTailWord(city)+" "+district;
                        dialogLocationTxt.setText(costumedAllAddressStr);
                        locationBtn.setImageResource(R.drawable.share_location1);
                        customedDescStr="";
                        editLocationBtn.setVisibility(View.GONE);
                        selectPoiIdInGaode="";
                    }catch (Exception e){
                    }
                    break;
                case R.id.dialog_select_location_lyt3:
                    try{
                        showEditLocationDialog(locatedDescStr);
                    }catch (Exception e){
                    }
                    break;
                case R.id.dialog_select_location_lyt4://不显示地址哦
                    try{
                        locationType=0;
                        costumedAllAddressStr="";
                        customedDescStr="";
                        dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
                        locationBtn.setImageResource(R.drawable.share_location2);
                        editLocationBtn.setVisibility(View.GONE);
                        selectPoiIdInGaode="";
                    }catch (Exception e){
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private class EditAddrDescListener implements View.OnClickListener{
        Dialog dialog;
        EditText editAddrDesc;
        EditAddrDescListener(Dialog dialog,EditText editAddrDesc) {
            this.dialog=dialog;
            this.editAddrDesc=editAddrDesc;
        }
        @Override
        public void onClick(View v) {
            //震动
            new VibratorUtil(mActivity).startVibrator();
            // The text is trimmed and repeated spaces collapsed before checking; a rejected text
            // leaves the editor open.
            String add=StringUtil.removeExtraSpace(editAddrDesc.getText().toString().trim(),1);
            if(EmojiUtil.isContainEmoji(add)){
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_special_letter_in_str),screenWidth);
            }else if(StringUtil.isContainFuck(add)){
                MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_4_letters_word),screenWidth);
            }else if(add.contains("-")){
                MyToastUtil.showToast(mActivity,"请不要包含“-”字符哦",screenWidth);
            }else {
                dialog.dismiss();
                customedDescStr=add;
                // An accepted empty text means city only (mode 1), any other text city and
                // description (mode 3); the POI id is cleared in both cases.
                if(customedDescStr.isEmpty()){
                    locationType=1;
                    costumedAllAddressStr=StringUtil.removeCityTailWord(city);
                    editLocationBtn.setVisibility(View.INVISIBLE);
                }else {
                    locationType=3;
                    costumedAllAddressStr=StringUtil.removeCityTailWord(city)+" "+customedDescStr;
                    editLocationBtn.setVisibility(View.VISIBLE);
                }
                selectPoiIdInGaode="";
                dialogLocationTxt.setText(costumedAllAddressStr);
                locationBtn.setImageResource(R.drawable.share_location1);
            }
        }
    }
    /**
     * Shrinks the deleted view's width and margins linearly from full to zero over the animator's
     * 0 to 200 range, so at 100 a 270 px thumbnail is 135 px wide; at 200 it removes the view and,
     * if more than 3 images remain, lets the strip scroll again.
     */
    private class DeleteImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private int maxValue;
        private ViewGroup.MarginLayoutParams selecedImgVwParams;

        DeleteImgAnimatorUpdateListener(int maxValue) {
            this.maxValue=maxValue;
            selecedImgVwParams=(ViewGroup.MarginLayoutParams)selecedImgVw.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try{
                int num=(Integer) animation.getAnimatedValue();
                selecedImgVwParams.leftMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                selecedImgVwParams.rightMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                selecedImgVwParams.width=smallImgL-smallImgL*num/maxValue;
                selecedImgVw.setLayoutParams(selecedImgVwParams);
                if(num==maxValue){
                    if(imgPathList.size()>3){
                        hsv.setScroll(true);
                    }
                    hsvLyt.removeView(selecedImgVw);
                }
            }catch (Exception e){}
        }
    }
    /**
     * Opens the tapped image. In image mode the single preview shows just itself, while a strip
     * thumbnail opens a viewer over all strip children starting at the tapped index, passing each
     * view for the zoom animation. In video mode it plays the local file sized by the cover
     * bitmap.
     */
    private class ImgClickListener implements View.OnClickListener{
        private boolean single=true;//是否是单张图片的查看
        private ImageView imgVw;
        private Bitmap bmp;
        private ImgClickListener(ImageView imgVw, Bitmap bmp,boolean single) {
            this.imgVw=imgVw;
            this.bmp=bmp;
            this.single=single;
        }
        @Override
        public void onClick(View v) {
            if(videoLocalPath.isEmpty()){
                try {
                    ArrayList<ChatInfo> chatInfoList= new ArrayList<>();
                    ConcurrentHashMap<String, ImageView> visibleImgVwHashMap= new ConcurrentHashMap<>();
                    int[]outLocation=new int[2];
                    imgVw.getLocationOnScreen(outLocation);
                    String path= String.valueOf(imgVw.getTag());
                    int pos=0;
                    if(single){
                        chatInfoList.add(new ChatInfo(path,bmp));
                        visibleImgVwHashMap.put(path,imgVw);
                    }else {
                        int imgCount=hsvLyt.getChildCount();

                        for(int i=0;i<imgCount;i++){
                            ImageView imgViewInHsv=(ImageView) hsvLyt.getChildAt(i);
                            String p= String.valueOf(imgViewInHsv.getTag());
                            Bitmap b=bmpMap.get(p);
                            chatInfoList.add(new ChatInfo(p, b));
                            visibleImgVwHashMap.put(p,imgViewInHsv);
                            if(path.equals(p))pos=i;
                        }
                    }
                    ChatImgBigDialog mChatImgBigDialog=new ChatImgBigDialog(mActivity,chatInfoList,(int)(screenWidth*0.3f),imgVw,path,null);
                    mChatImgBigDialog.setFlag(1);
                    mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
                    mChatImgBigDialog.setShowConfirmBtn(false);
                    mChatImgBigDialog.setSimpleImgMode(true);
                    mChatImgBigDialog.setZoomAnimDuration(255);
                    mChatImgBigDialog.setRecycleImageViewWhenDestroyed(false);
                    mChatImgBigDialog.setShowAnimDuration(222);
                    mChatImgBigDialog.showDialog(pos,outLocation[0],outLocation[1],imgVw.getWidth(),imgVw.getHeight(), MyBitmapUtil.drawableToBitamp(imgVw.getDrawable()),true);
                }catch (Exception e){
                    MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
                }
            }else {
                VideoPlayDialog mVideoPlayDialog=new VideoPlayDialog(mActivity);
                mVideoPlayDialog.setLooping(false);
                mVideoPlayDialog.setShowDownloadBtn(false);
                mVideoPlayDialog.showDialogLocalPath(videoLocalPath,bmp.getWidth(),bmp.getHeight());
            }

        }
    }
    /**
     * Swaps placeholders: the new view grows as the old one shrinks by the same amounts, so their
     * combined width and margins stay constant and the strip length does not change; at 50 of 200
     * with 270 px thumbnails the widths are 67 and 203. The old view is removed at the end.
     */
    private class MyChangerImgPosAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private ImageView newImgVw,oldImgVw;
        private int maxValue;
        private ViewGroup.MarginLayoutParams newImgVwParams;
        private ViewGroup.MarginLayoutParams oldImgVwParams;

        MyChangerImgPosAnimatorUpdateListener(ImageView newImgVw, ImageView oldImgVw, int maxValue) {
            this.newImgVw=newImgVw;
            this.oldImgVw=oldImgVw;
            this.maxValue=maxValue;
            newImgVwParams=(ViewGroup.MarginLayoutParams)newImgVw.getLayoutParams();
            oldImgVwParams=(ViewGroup.MarginLayoutParams)oldImgVw.getLayoutParams();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            try{
                int num=(Integer) animation.getAnimatedValue();
                newImgVwParams.leftMargin=hsvImgMargin*num/maxValue;
                newImgVwParams.rightMargin=hsvImgMargin*num/maxValue;
                newImgVwParams.width=smallImgL*num/maxValue;
                newImgVw.setLayoutParams(newImgVwParams);

                oldImgVwParams.width=smallImgL-smallImgL*num/maxValue;
                oldImgVwParams.leftMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                oldImgVwParams.rightMargin=hsvImgMargin-hsvImgMargin*num/maxValue;
                oldImgVw.setLayoutParams(oldImgVwParams);

                if(num==maxValue){
                    hsvLyt.removeView(oldImgVw);
                }
            }catch (Exception e){}
        }
    }
    /**
     * Flies the floating image back to its placeholder. The target is read again each frame
     * because the placeholder may still be moving, and alpha rises from 0.8 to 1.0. At the end the
     * strip may scroll again, the floating image is hidden and reset, and the placeholder made
     * opaque.
     */
    private class MovingImgAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener{
        private int leftEnd,topEnd;
        private int leftStart,topStart;//点击的那个图片的位置
        private int maxValue;

        MovingImgAnimatorUpdateListener(int leftStart, int topStart, int maxValue) {
            this.leftStart=leftStart;
            this.topStart=topStart;
            this.maxValue=maxValue;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int num=(Integer) animation.getAnimatedValue();

            int[]outLocationEnd=new int[2];
            selecedImgVw.getLocationOnScreen(outLocationEnd);
            leftEnd=outLocationEnd[0];
            topEnd=outLocationEnd[1];

            movingImgVwParams.leftMargin=leftStart+(leftEnd-leftStart)*num/maxValue;
            movingImgVwParams.topMargin=topStart+(topEnd-topStart)*num/maxValue;
            movingImgVw.setLayoutParams(movingImgVwParams);
            movingImgVw.setAlpha(0.2f*num/maxValue+0.8f);

            if(num==maxValue){
                hsv.setScroll(true);
                movingImgVw.setVisibility(View.GONE);
                movingImgVw.setAlpha(0.8f);
                if(selecedImgVw!=null)selecedImgVw.setAlpha(1.0f);
            }
        }
    }

    /**
     * Stores a fix and starts reverse geocoding within 10 m, then stops the client after each
     * callback, so one getLocation call yields one fix at most.
     */
    private class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            try {
                if (aMapLocation != null) {
                    location = aMapLocation;
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // 根据经纬度逆地理编码
                    GeocodeSearch geocoderSearch = new GeocodeSearch(mActivity);
                    geocoderSearch.setOnGeocodeSearchListener(new MyOnGeocodeSearchListener());
                    LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10f, "autonavi");
                    geocoderSearch.getFromLocationAsyn(query);
                }
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Accepts a POI as the location: the title is cut at the first full-width or ASCII opening
     * parenthesis and must then be under 20 characters, so "Library (East)" becomes "Library ". An
     * accepted title sets mode 3 with the POI id and closes the editor; a longer one only toasts.
     */
    private class MyClickLocationPoiListener implements LocationPoiAdapter.ClickLocationPoiListener {
        Dialog dialog;

        MyClickLocationPoiListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void click(MyPoiItem mPoiItem) {
            try {
                String descStr = mPoiItem.getTitle().split("（")[0].split("\\(")[0];
                if (descStr.length() < 20) {
                    selectPoiIdInGaode = mPoiItem.getPoiIdGaode();
                    locationType = 3;
                    customedDescStr = descStr;
                    costumedAllAddressStr = StringUtil.removeCityTailWord(city) + " " + customedDescStr;
                    editLocationBtn.setVisibility(View.VISIBLE);
                    dialogLocationTxt.setText(costumedAllAddressStr);
                    locationBtn.setImageResource(R.drawable.share_location1);
                    dialog.dismiss();
                } else {
                    MyToastUtil.showToast(mActivity, "字数太多啦", screenWidth);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the caption with the chosen sentence and puts the cursor at its end.
     */
    private class MyEditSentenceDialogListener implements EditSentenceDialog.EditSentenceDialogListener {
        @Override
        public void confirm(String sentenceStr) {
            try {
                editMyComment.setText(sentenceStr);
                editMyComment.setSelection(sentenceStr.length());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Consumes Enter once the text holds maxEnterCount or more line breaks; other keys and actions
     * pass through.
     */
    private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
        private EditText mEditText;
        private int maxEnterCount;

        MyOnEditorActionListener(EditText editText, int maxEnterCount) {
            this.mEditText = editText;
            this.maxEnterCount = maxEnterCount;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            String contentStr = mEditText.getText().toString();
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && StringUtil.containEnterCount(contentStr) >= maxEnterCount) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Routes the main view's button clicks by view id; exceptions are swallowed.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.dialog_share_soft_input_btn:
                        toggleSoftInput(editMyComment);
                        hideEmojiDialog();
                        break;
                    case R.id.dialog_share_delete_word_btn:
                        deleteEdittingChar();
                        break;
                    case R.id.subview_share_topic_lyt:
                        if (topicFixed == false) {
                            showEditTopicDialog();
                        }
                        break;
                    case R.id.subview_share_comment_delete_btn:
                        try {
                            VibratorUtil mVibrator = new VibratorUtil(mActivity);
                            mVibrator.startVibrator();
                            editMyComment.setText("");
                        } catch (Exception e) {
                        }
                        break;
                    // Dismissing here keeps the dismiss listener, so the state is handed back just
                    // as on any other close.
                    case R.id.subview_share_title_close:
                        mDialog.dismiss();
                        mDialog = null;
                        break;
                    case R.id.subview_share_title_confirm_lyt:
                        share2Community();
                        break;
                    case R.id.subview_share_comment_emoji_btn:
                        // 显示表情
                        VibratorUtil mVibratorUtil3 = new VibratorUtil(mActivity);
                        mVibratorUtil3.startVibrator();
                        showEmojiDialog();
                        break;
                    case R.id.subview_emoji_hide_btn:
                        hideEmojiDialog();
                        break;
                    case R.id.subview_share_comment_template_btn:
                        try {
                            hideEmojiDialog();
                            VibratorUtil mVibratorUtil4 = new VibratorUtil(mActivity);
                            mVibratorUtil4.startVibrator();
                            if (FirstEnterHelper.ifFirstEnter(mActivity, "optionalWords")) {
                                clearcommentTemplateAnim();
                                FirstEnterHelper.setNotFirstEnter(mActivity, "optionalWords");
                            }
                            EditSentenceDialog mEditSentenceDialog = new EditSentenceDialog(mActivity, screenWidth, titleLytH, R.style.subview_dialog,
                                    10, navigationBarH, phoneNumString);
                            mEditSentenceDialog.setSentencesJSONArray(mSentencesJSONArray);
                            mEditSentenceDialog.setEditSentenceDialogListener(new MyEditSentenceDialogListener());
                            mEditSentenceDialog.showEditDialog(0, editMyComment.getText().toString(), false);
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.subview_share_big_edit:
                        try {
                            VibratorUtil mVibratorUtil2 = new VibratorUtil(mActivity);
                            mVibratorUtil2.startVibrator();
                            // With the keyboard up it is hidden first and the editor opens 138 ms
                            // later.
                            if (SoftInputUtil.isSoftShowing(mActivity)) {
                                hideSoftInput();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBigEditDialog();
                                    }
                                }, 138);
                            } else {
                                showBigEditDialog();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case R.id.subview_share_if_show_in_near_lyt:
                        // Without a fix the tap starts locating instead of toggling.
                        if (location == null || latitude == 0 && longitude == 0) {
                            new Thread(new LocationRunnable(ShareImgDialog.this)).start();
                        } else {
                            VibratorUtil mVibrator = new VibratorUtil(mActivity);
                            mVibrator.startVibrator();
                            if (ifShareToNearImgs) {
                                ifShareToNearImgs = false;
                                ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
                            } else {
                                ifShareToNearImgs = true;
                                ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_1);
                            }
                        }
                        break;
                    case R.id.subview_share_location_lyt:
                        VibratorUtil mVibrator2 = new VibratorUtil(mActivity);
                        mVibrator2.startVibrator();
                        clickLocationBtn();
                        break;
                    case R.id.subview_share_location_edit_btn:
                        VibratorUtil mVibrator3 = new VibratorUtil(mActivity);
                        mVibrator3.startVibrator();
                        showEditLocationDialog(customedDescStr);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Feeds thumbnail touches into the drag: down records the start and lets the strip scroll,
     * moves call handleMovingImg, and up ends the drag. Returns false so long-press and click are
     * still detected.
     */
    private class MyImgTouchListener implements View.OnTouchListener {
        private MyHorizontalScrollView hsv;

        private MyImgTouchListener(MyHorizontalScrollView hsv) {
            this.hsv = hsv;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        recPointerInfo(event); //每次触碰横向滚动条开始滑动前，都记录触点位置
                        hsv.setScroll(true);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (movedX == -9999999 || movedY == -9999999) {
                            recPointerInfo(event); //起点尚未记录时补记触点位置
                        }
                        handleMovingImg(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Scroll-state changes are ignored; touch events on the strip itself go through the same drag
     * handling as MyImgTouchListener.
     */
    private class MyHsvScrollViewListener implements MyHorizontalScrollView.HsvScrollViewListener {
        private MyHorizontalScrollView hsv;

        private MyHsvScrollViewListener(MyHorizontalScrollView hsv) {
            this.hsv = hsv;
        }

        @Override
        public void onScrollChanged(MyHorizontalScrollView.ScrollType scrollType) {
            if (scrollType == MyHorizontalScrollView.ScrollType.FLING || scrollType == MyHorizontalScrollView.ScrollType.TOUCH_SCROLL) {
            } else if (scrollType == MyHorizontalScrollView.ScrollType.IDLE) {
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hsv.setScroll(true);
                        recPointerInfo(event); //每次触碰横向滚动条开始滑动前，都记录触点位置
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        recPointerInfo(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (movedX == -9999999 || movedY == -9999999) {
                            recPointerInfo(event); //起点尚未记录时补记触点位置
                        }
                        handleMovingImg(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUp();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    // 长按图片开始拖动
    private class MyImgLongClickListener implements View.OnLongClickListener {
        private MyHorizontalScrollView hsv;

        MyImgLongClickListener(MyHorizontalScrollView hsv) {
            this.hsv = hsv;
        }

        /**
         * Starts a drag when no swap animation runs and the strip holds more than one child.
         * Leftover views are removed first so selectedPos is a current index; the floating copy is
         * placed over the thumbnail, which turns invisible, and auto-scroll starts after 50 ms.
         * Returns true so the click does not also fire.
         */
        @Override
        public boolean onLongClick(View v) {
            try {
                if ((mChangeImgPosValueAnimator == null || !mChangeImgPosValueAnimator.isRunning()) && hsvLyt.getChildCount() > 1) {
                    hideSoftInput();
                    hideEmojiDialog();

                    hsv.setScroll(false);
                    showDeleteImgLyt();
                    int[] deleteLytoutLocation = new int[2];
                    deleteLyt.getLocationOnScreen(deleteLytoutLocation);
                    deleteLytTop = deleteLytoutLocation[1];

                    movingImgVw.setAlpha(0.8f);
                    removeUselessItem();
                    seleced = true;
                    selectedPos = hsvLyt.indexOfChild(v);
                    selecedImgVw = (ImageView) v;
                    ImageView selecedImgVw = (ImageView) v;
                    selecedImgVw.setAlpha(0.0f);
                    int[] location1 = new int[2];
                    selecedImgVw.getLocationOnScreen(location1);
                    selectedImgRawLeft = location1[0];
                    selectedImgRawTop = location1[1];

                    movingImgVwParams.leftMargin = location1[0];
                    movingImgVwParams.topMargin = location1[1];
                    movingImgVw.setLayoutParams(movingImgVwParams);
                    movingImgVw.setVisibility(View.VISIBLE);
                    movingImgVw.setImageDrawable(selecedImgVw.getDrawable());
                    selecedImgVw.setAlpha(0.0f);
                    mHandler.postDelayed(mScrollHsvRunnable, 50);
                }
            } catch (Exception e) {
            }
            return true;
        }
    }

    /**
     * Hands caption, topic, privacy, location and nearby state back through close, notifies
     * mDismissListener, destroys the location client and hides the title icon.
     * dismissDialog(false) detaches this listener first, so none of it runs then.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (mImgProcessBtnListener != null) {
                ShareLocationInfo mShareLocationInfo = new ShareLocationInfo(locationType,
                        city, district, costumedAllAddressStr, customedDescStr, selectPoiIdInGaode);
                ShareNearbyInfo mShareNearbyInfo = new ShareNearbyInfo(ifShareToNearImgs, latitude, longitude);
                mImgProcessBtnListener.close(StringUtil.removeExtraEnterAndSpace(editMyComment.getText().toString().trim()),
                        topicContent, allowDownload, mShareLocationInfo, mShareNearbyInfo);
            }
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
            ViewAnimUtil.mainHideTitleIcon(titleLyt);
        }
    }
	
	/**
	 * Runs sendVideo2Community with the caption on a worker thread.
	 */
	private static class SendVideo2CmntyRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		String comment;
		SendVideo2CmntyRunnable(String content, ShareImgDialog mActivity){
			comment = content;
			reference = new WeakReference<ShareImgDialog>(mActivity);
		}
		@Override
		public void run() {
			reference.get().sendVideo2Community(comment);
		}
	}
	
	/**
	 * Turns the reverse-geocode address into a short description: leading province, city, district
	 * and township names are stripped in that order, each only when the remaining text is longer
	 * than that name, so province, city, district, township followed by Road 5 leaves Road 5.
	 * Results over 20 characters or failures give an empty description, and a waiting location tap
	 * then opens the options.
	 */
	private class MyOnGeocodeSearchListener implements
			GeocodeSearch.OnGeocodeSearchListener {

		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
			try {						
				try {
					// strip the province, city, district and township prefixes from the formatted address
					RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
					locatedDescStr = regeocodeAddress.getFormatAddress();
					if(!locatedDescStr.isEmpty()){
						if(locatedDescStr.length() > regeocodeAddress.getProvince().length() 
								&& regeocodeAddress.getProvince().equals(locatedDescStr.subSequence(0, regeocodeAddress.getProvince().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getProvince().length(), locatedDescStr.length());
						}
						
						if(locatedDescStr.length() > regeocodeAddress.getCity().length() 
								&& regeocodeAddress.getCity().equals(locatedDescStr.subSequence(0, regeocodeAddress.getCity().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getCity().length(), locatedDescStr.length());					
						}
						
						if(locatedDescStr.length() > regeocodeAddress.getDistrict().length() 
								&& regeocodeAddress.getDistrict().equals(locatedDescStr.subSequence(0, regeocodeAddress.getDistrict().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getDistrict().length(), locatedDescStr.length());					
						}
						
						if(locatedDescStr.length() > regeocodeAddress.getTownship().length() 
								&& regeocodeAddress.getTownship().equals(locatedDescStr.subSequence(0, regeocodeAddress.getTownship().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getTownship().length(), locatedDescStr.length());					
						}			
					}
				} catch (Exception e) {
					locatedDescStr = "";
				}	
				
				try {
					if(locatedDescStr.length() > 20)locatedDescStr = "";
				} catch (Exception e) {
					
				}			
				
				if(waitingForShowLocationOption){
					showLocationOptionsDialog();		
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Keeps only POIs with a snippet and a title that lie in the current city, then refreshes the
	 * list and hides it when nothing remains.
	 */
	private class MyOnPoiSearchListener implements PoiSearch.OnPoiSearchListener {
		private String searchKey;
		
		MyOnPoiSearchListener(String key){
			searchKey = key;
		}
		
		@Override
		public void onPoiItemSearched(PoiItem poiItem, int rCode) {
		}
		
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			try {						
				// Only the newest search's answer is taken. It clears the old results first, so
				// a search with no usable POIs leaves the list empty.
				if(!lastPoiSearchKey.equals(searchKey)){
					return;
				}
				mData.clear();		
				ArrayList<PoiItem> tempPoiResults = result.getPois();
				for (PoiItem poiItem : tempPoiResults) {
					String keyWord = poiItem.getSnippet();
					String title = poiItem.getTitle();
					String cityName = poiItem.getCityName();
					if (keyWord != null && !keyWord.isEmpty()
							&& title != null && !title.isEmpty()
							&& city.equals(cityName)) {
				
						MyPoiItem myPoiItem = new MyPoiItem();						
						myPoiItem.setPoiIdGaode(poiItem.getPoiId());
						myPoiItem.setSnippet(keyWord);
						myPoiItem.setTitle(title);
						myPoiItem.setLatLonPoint(poiItem.getLatLonPoint());
						myPoiItem.setDistance(poiItem.getDistance());
						myPoiItem.setTypeCode(poiItem.getTypeCode());
						
						mData.add(myPoiItem);		
					}
				}	
				mPoiAdapter.notifyDataSetChanged();
				
				if(mData.size() == 0){
					mPoiListPullLyt.setVisibility(View.INVISIBLE);
				}else{
					mPoiListPullLyt.setVisibility(View.VISIBLE);
					mListView.setSelection(0);
				}
			} catch (Exception e2) {
			}	
		}	
	}
	
	
	/**
	 * Cached views of one topic row.
	 */
	private final class MyTopicViewHolder{
		LinearLayout lyt;	
		TextView txtVw;
		View end;
	}
	
	/**
	 * Lists topicData with view holders. A spacer under the last row appears only when there are
	 * at least two rows, e.g. under row 4 of 5; a tapped row fills the topic field.
	 */
	private class TopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topicData.size();
		}

		@Override
		public Object getItem(int position) {
			return topicData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				String s = topicData.get(position);

				MyTopicViewHolder holder;
				if (convertView != null){
					holder = (MyTopicViewHolder) convertView.getTag();
				}else{
					holder = new MyTopicViewHolder();
					try {
						convertView = (LayoutInflater.from(mActivity)).inflate(R.layout.listview_item_topic, null);
						
						holder.lyt = (LinearLayout)convertView.findViewById(R.id.listvw_item_topic_lyt);						
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.lyt.getLayoutParams();
						lp.setMargins(0, (int)(0.08f*screenWidth), 0, (int)(0.02f*screenWidth));
						holder.lyt.setLayoutParams(lp);	
						
						int iSize = (int)(0.026f*screenWidth);
						View imgVw = holder.lyt.findViewById(R.id.listvw_item_topic_icon);						
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)imgVw.getLayoutParams();
				        p.width = iSize;
				        p.height = iSize;
						p.setMargins((int)(0.045f*screenWidth), 0, 0, 0);
						imgVw.setLayoutParams(p);
						imgVw.setAlpha(0.8f);	
						imgVw.setVisibility(View.GONE);
												
						int txtPadding = (int)(0.04f*screenWidth);
						holder.txtVw = (TextView)holder.lyt.findViewById(R.id.listvw_item_topic_txt);
						float txtSize;
						if(MyApplication.appTxtSize == 1){
							txtSize = 0.03f*screenWidth;
						}else if(MyApplication.appTxtSize == 2){
							txtSize = 0.032f*screenWidth;
						}else if(MyApplication.appTxtSize == 3){
							txtSize = 0.034f*screenWidth;
						}else{
							txtSize = 0.037f*screenWidth;
						}
						holder.txtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
						holder.txtVw.setPadding((int)(0.05f*screenWidth), txtPadding, 
								(int)(0.05f*screenWidth), txtPadding);
						holder.txtVw.setTextColor(-10066330);
						
		        		holder.end = convertView.findViewById(R.id.listvw_item_topic_end);
						p = (ViewGroup.MarginLayoutParams) holder.end.getLayoutParams();
				        p.height = (int)(0.5f*screenWidth);
				        holder.end.setLayoutParams(p);
				        
						convertView.setTag(holder);
					} catch (Exception e) {
						return convertView;
					}	
				}
				
				if(position == (topicData.size() - 1) && (position > 0)){
					holder.end.setVisibility(View.VISIBLE);
				}else{
					holder.end.setVisibility(View.GONE);
				}
				
				holder.txtVw.setText(s);	
		
				holder.txtVw.setOnClickListener(new TopicItemClickListener(s));
				
				return convertView;
			} catch (Exception e) {
				return convertView;
			}
		}
	}
	
	/**
	 * Puts the tapped topic into the field; that text change starts a new topic fetch through
	 * TopicEditChangedListener.
	 */
	private class TopicItemClickListener implements View.OnClickListener{
		String topic;

		TopicItemClickListener(String t){
			topic = t;
		}
		
		@Override
		public void onClick(View v) {
			try {
				editTopicTxt.setText(topic);
				editTopicTxt.setSelection(topic.length());
			} catch (Exception e) {
			}
		}	
	}
	
	/**
	 * Confirm stores the trimmed topic, or clears it when empty, and closes the sheet; text with
	 * emoji only toasts and keeps it open. The hide button closes the sheet without storing.
	 */
	private class MyTopicListener implements View.OnClickListener{
		Dialog dialog;

		MyTopicListener(Dialog d){
			dialog = d;
		}
		
		@Override
		public void onClick(View v) {
			try {
				String edittingContent;
				switch (v.getId()) {
				case R.id.dialog_edit_my_topic_confirm_btn: {
					new VibratorUtil(mActivity).startVibrator();
					edittingContent = editTopicTxt.getEditableText()
							.toString().trim();
					if (edittingContent.isEmpty()) {
						topicContent = "";
						topicTxt.setText(mActivity.getString(R.string.click_and_add_topic));
						topicTxt.setTextColor(topicColor0);
						dialog.dismiss();
						dialog = null;
					} else if (EmojiUtil.isContainEmoji(edittingContent)) {
						MyToastUtil.showToast(mActivity,
								"\u8bf7\u52ff\u5305\u542b\u7279\u6b8a\u5b57\u7b26",
								screenWidth);
					} else {
						topicContent = edittingContent;
						topicTxt.setText(topicContent);
						topicTxt.setTextColor(topicColor1);
						dialog.dismiss();
						dialog = null;
					}
				}
					break;
				case R.id.dialog_edit_my_topic_hide_btn: {
					new VibratorUtil(mActivity).startVibrator();
					dialog.dismiss();
					dialog = null;
				}
				}
			} catch (Exception e) {
			}	
		}	
	}
	
	/**
	 * Toggles downloads and repaints the row with the same icons refreshAllowDownload uses.
	 */
	private class PrivateListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// toggles whether others may download the shared image
				if(allowDownload){
					allowDownload = false;
					privateImg.setBackgroundResource(R.drawable.not_allow_download_flag);
					privateTxt.setTextColor(-578259115);
				}else{
					allowDownload = true;
					privateImg.setBackgroundResource(R.drawable.select_ring);
					privateTxt.setTextColor(-5723992);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Each action uses myBitmap, the single image or the first strip image.
	 */
	private class ShareBtnListener implements View.OnClickListener{
		int position;
		
		ShareBtnListener(int p){
			position = p;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// 0 saves the bitmap locally and 1 opens the image with words view. 2 and 3 share to
				// a WeChat friend and to WeChat moments, and 4 shares to QQ. Other positions do nothing.
				switch (position) {
				case 0:
					new Save2Local(screenWidth, mActivity).saveMyImageWork(myBitmap, Save2Local.PNG, screenWidth);
					break;
				case 1:
					showImgWithWordView();
					break;
				case 2:
					mShareUtil.shareImgToWechat(myBitmap, ShareUtil.WECHAT_FRIEND);
					break;
				case 3:
					mShareUtil.shareImgToWechat(myBitmap, ShareUtil.WECHAT_MOMENT);
					break;
				case 4:
					mShareUtil.shareToQQ(myBitmap);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}}
