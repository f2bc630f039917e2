/*
 * Builds and drives a share screen for one edited image, where the user writes a caption, picks a
 * location and a nearby-visibility flag, saves or shares the image externally, or publishes it to
 * the community server. getMyView downscales the bitmap, sizes every view from the screen width,
 * and starts a background check whose answer in sendStatus decides what share2Community does
 * later. Location comes from setMyLocation or an AMap fix, is reverse-geocoded, and is refined
 * through an option dialog and a POI search dialog; all of these write locationType, city,
 * district and customedDescStr, which send2Community turns into the address it posts. Worker
 * threads hold the object through weak references and report back through MyHandler, which runs on
 * the thread that constructed the object. A caller constructs it, calls setMyLocation if a fix is
 * already known, then getMyView, and receives close and confirm events through
 * setImgProcessBtnListener.
 */
package com.selnerel.process;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.baidubce.services.bos.BosClient;
import com.community.appointment.MyPoiItem;
import com.community.dialog.EditSentenceDialog;
import com.community.dialog.EditSentenceDialog.EditSentenceDialogListener;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.WarningDialog;
import com.community.dialog.WarningDialog.MyWarningDialogBtnListener;
import com.community.other.AuthCodeHelper;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.PostImageToServer;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.Save2Local;
import com.my.control.PullRefreshLinearLayout;
import com.my.control.PullRefreshLinearLayout.PullToRefreshListener;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ShareUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state of one share screen; getMyView must run before any listener, dialog or worker
 * below, because they all read views and myBitmap that it assigns.
 */
public class MyShareView {
	//定义全局变量
	private int screenWidth;
	/**
	 * Sex code of the logged-in user, read in getMyView; 0 is both the default and the value used
	 * when parsing fails, and it selects which fetched sentences qualify.
	 */
	private int mySex = 0;
	/**
	 * Side of each share icon in pixels, set in the constructor to 9% of the screen width.
	 */
	private int shareIconL;
	private Activity mActivity;
	/**
	 * Bitmap that is uploaded, saved and shared; it can be a scaled copy of the bitmap given to
	 * getMyView, which is still what the preview shows.
	 */
	private Bitmap myBitmap;
	/**
	 * Sent to the server as the nearby-visibility flag; getMyView sets it from whether a location
	 * exists, and after that only the toggle button changes it.
	 */
	private boolean ifShareToNearImgs = true ;
	private LinearLayout shareBtnsContainer;
	private TextView dialogLocationTxt;
	private ImageButton editLocationBtn;
	private RelativeLayout editTxtLyt;
	private EditText editMyComment;
	private ImageView ifShowInNearImg;
	private AnimatorSet commentTemplateAnim;
	private int screenHeight;
	//把定位到的地址或自定义的地址都先存在这里，等待用户选择
	private String locatedAllAddressStr = "",
				   costumedAllAddressStr = "",
				   city = "",
				   district = "";
	//定位到的地址里面的XX商圈
	private volatile String locatedDescStr = ""; 
	//用户确认的地址里面的XX公司附近【自定义内容】
	private String customedDescStr = "";

	//定义高德地图需要的变量
	private AMapLocationClient mLocationClient = null;
	/**
	 * Latest AMap fix, set by setMyLocation or MyLocationListener; null means no location is
	 * known, which hides the nearby option and makes the location button start a fix first.
	 */
	private AMapLocation location = null;
	/**
	 * Set when the location button is pressed before a description is known, so the
	 * reverse-geocode callback opens the option dialog once; showLocationOptionsDialog clears it.
	 */
	private boolean waitingForShowLocationOption = false;
	/**
	 * AMap POI id of a place picked from the search list; every other way of choosing an address
	 * resets it to empty before the upload sends it.
	 */
	private String selectPoiIdInGaode = "";
	//定义地址类型   0无地址   1仅城市   2城市+区   3城市+自己定义的
	private int locationType = 2;
	/**
	 * Coordinates copied from the fix; they are the centre of the POI search, the origin for list
	 * distances and the position that is posted, and stay 0 until a fix arrives.
	 */
	private double latitude = 0 , longitude = 0 ;
	private int navigationBarH ;
	
	/**
	 * Result of the image-name check: empty until the check gets a recognised reply, then one of
	 * the STATUS_ constants; share2Community branches on it.
	 */
	private String sendStatus = "";
	/**
	 * Reply codes compared against the string returned by checkIfImageExisted; STATUS_BANNED is
	 * matched there but never stored.
	 */
	private final String STATUS_SEND_TOO_MUCH = "6009";
	private final String STATUS_FORBIDDEN = "6010";
	private final String STATUS_EXIST = "6008";
	private final String STATUS_BANNED = "6007";
	private final String STATUS_OK = "6000";
	
	/**
	 * timeString is the reply of the image check, used in the image name and posted with the
	 * upload; phoneNumString is the login phone from AuthCodeHelper.
	 */
	private String timeString="",phoneNumString="";
	private int titleLytH;
	/**
	 * MD5 of myBitmap, computed once by getImgName and reused when the check is repeated.
	 */
	private String imageMd5="";
	/**
	 * Object name for the upload and local cache, set only when the image check succeeds.
	 */
	private String imageName = "";
	
	/**
	 * what codes of messages that handleMy dispatches on the handler thread.
	 */
	private final int MSG_SHOW_PROGRESS = 1;
	private final int MSG_CLOSE_PROGRESS = 2;
	private final int UPLOAD_FAILED = 3;
	private final int UPLOAD_SUCCESSFULLY = 4;
	private final int GET_SENTENCE = 5;
	/**
	 * Sentence catalogue from the last GET_SENTENCE message; stays null until a fetch succeeds and
	 * is handed to EditSentenceDialog as it stands.
	 */
	private JSONArray mSentencesJSONArray = null;
	private final int TOAST = 8;
	
	private final int SHOW_UPLOAD_PROGRESS = 10;
	
	private MyProgressDialog mMyProgressDialog;  //定义进度框
	private MyHandler mHandler;      //定义handler对象
	/**
	 * Receives close from the title close button and confirm from the success dialog; both calls
	 * are skipped while it is null.
	 */
	private ImgProcessBtnListener mImgProcessBtnListener = null;
	private int titleMarginTop;
	
	/**
	 * Reads the screen size once; every later size is a fraction of screenWidth, so a width of
	 * 1080 gives the sizes used in the examples below. The handler is created here, so its
	 * messages run on this constructor's thread.
	 */
	public MyShareView(Activity activity , int navigationBarH , int titleMarginTop) {
		this.mActivity = activity ;
		//适配各种手机屏幕
		DisplayMetrics dm = new DisplayMetrics();  
        dm = mActivity.getResources().getDisplayMetrics();  
        screenWidth = dm.widthPixels; 
        screenHeight = dm.heightPixels ;
		
		// With a width of 1080, 1080 × 0.09 = 97.2, truncated to 97 pixels.
		shareIconL = (int)( screenWidth *0.09f );
		//初始化定义进度框，不传入文字
		mMyProgressDialog = new MyProgressDialog(mActivity,screenWidth); 
		//初始化handler
		mHandler = new MyHandler(this);
		
		// Login phone, which serves as the user id in the image check, the image name and the
		// upload.
		phoneNumString = AuthCodeHelper.getLoginPhone(mActivity);
		mShareUtil = new ShareUtil(mActivity);  //初始化分享页面的工具类
		this.navigationBarH = navigationBarH;
		this.titleMarginTop = titleMarginTop;
	}
    private ShareUtil mShareUtil;  //分享页面的工具类

	/**
	 * Inflates and sizes the share layout, fills the caption from commentStr, and starts the
	 * background image check and, when needed, the sentence fetch; it returns the root view for
	 * the caller to attach.
	 */
	public View getMyView(Bitmap bmp , String commentStr , boolean isOptionalWords) {
		//对图像大小进行判断
		if( bmp.getWidth()*bmp.getHeight() > MyApplication.MAX_UPLOAD_IMG_SIZE ){
			// Scales by the square root of the limit over the pixel count so the area lands at the
			// limit while the aspect ratio holds. With a limit of 1,000,000 and a 2000×2000 image,
			// the ratio is sqrt(1,000,000 / 4,000,000) = 0.5, giving 1000×1000.
			float ratio = (float)Math.sqrt( (double) MyApplication.MAX_UPLOAD_IMG_SIZE/( bmp.getWidth()*bmp.getHeight() ) );
			Matrix matrix = new Matrix();
		    matrix.setScale( ratio , ratio );
			myBitmap = Bitmap.createBitmap(bmp , 0 , 0 , bmp.getWidth() , bmp.getHeight() , matrix, true);
		}else{
			myBitmap = bmp;
		}
		
		try{
			// A missing or non-numeric value throws, and the catch falls back to 0.
			mySex = Integer.parseInt( MyImageInfoHelper.getMySexInfoFromLocal(mActivity , AuthCodeHelper.getLoginPhone(mActivity)) );
		}catch(Exception e ){
			mySex = 0;
		}
		//异步检查图片是否可以发送，并获取图片名
		new Thread(new GetImageNameRunnable(this)).start();
		
		// The image check was started just above, after myBitmap was assigned, because getImgName
		// hashes myBitmap.
		View mView = null;
		MyClickListener listener = new MyClickListener();  //按钮的点击监听
		HideInputTouchListener touchListener = new HideInputTouchListener();  //非EditText区域点击隐藏键盘
				
		// Title bar height is 16% of the width, 172 pixels at 1080; it is also passed to
		// EditSentenceDialog.
		titleLytH = (int)( screenWidth* 0.16f ) ;

		mView = LayoutInflater.from(mActivity).inflate(R.layout.subview_img_process_share, null, true );
		// Touches on empty areas of the root hide the soft keyboard; the listener returns false,
		// so the touch still reaches the views.
		mView.setOnTouchListener(touchListener); 
		
		{
			RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.subview_share_title_bar_lyt); 
			MarginLayoutParams titleLytParams = (MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.topMargin = titleMarginTop ;
			titleLytParams.height = titleLytH ;
			titleLyt.setLayoutParams(titleLytParams);

			//设置关闭按钮
			int closeBtnPL = (int)( screenWidth* 0.037f ) ;
			int closeBtnPR = (int)( screenWidth* 0.05f ) ;

			int titleH = (int)( screenWidth* 0.14f ) ;
			ImageButton closeBtn = (ImageButton)titleLyt.findViewById(R.id.subview_share_title_close); 
			MarginLayoutParams closeBtnParams = (MarginLayoutParams) closeBtn.getLayoutParams();
			closeBtnParams.width = titleH ;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back , mActivity));
			closeBtn.setPadding(closeBtnPL, 0 , closeBtnPR , 0 );
			closeBtn.setOnClickListener(listener);
			
			TextView sendTxt = (TextView) titleLyt.findViewById(R.id.subview_share_title_confirm);
			sendTxt.setOnClickListener(listener);
			
			MarginLayoutParams sendTxtParams = (MarginLayoutParams) sendTxt.getLayoutParams();
			sendTxtParams.setMargins(0 , (int)( screenWidth* 0.038f ) , (int)( screenWidth* 0.036f ) , 0 );

			sendTxt.setLayoutParams( sendTxtParams );
			
			int confirmBtnPW = (int)( screenWidth* 0.03f ) ;
			int confirmBtnPH = (int)( screenWidth* 0.02f ) ;

			sendTxt.setPadding( confirmBtnPW , confirmBtnPH , confirmBtnPW , confirmBtnPH  ) ;
			sendTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f);
			sendTxt.setAlpha(0.8f);
			sendTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}
				
		//设置输入区域大小
		int imageViewML = (int)( screenWidth* 0.08f ) - 6 ;
		// imageViewML, computed above, is 8% of the width minus 6 pixels; the 6 pixels cancel the
		// padding set on the image view, so the image content starts at 8% of the width.
		int commentTemplateML = (int)( screenWidth* 0.015f ) ; 
		int commentTemplateL = (int)( screenWidth* 0.08f ) ;

		editTxtLyt = (RelativeLayout)mView.findViewById(R.id.subview_share_edit_txt_lyt);
		MarginLayoutParams editTxtLytParams = (MarginLayoutParams) editTxtLyt.getLayoutParams();
		// Room for the input plus the template button and its margin: at 1080, 756 + 86 + 16 = 858
		// pixels.
		editTxtLytParams.width = ((int) (screenWidth * 0.7f ) ) + commentTemplateL + commentTemplateML ;
		editTxtLytParams.setMargins( imageViewML , (int) (screenWidth * 0.045f ) , 0 , 0 );
		editTxtLyt.setLayoutParams(editTxtLytParams);
		
		//设置输入框
		int editMyCommentPT = (int) (screenWidth * 0.025f );
		int editMyCommentPB = (int) (screenWidth * 0.025f );
		int editMyCommentPL = (int) (screenWidth * 0.025f );
		int editMyCommentPR = (int) (screenWidth * 0.075f );
		int editMyCommentMH = (int) (screenWidth * 0f );
		
		editMyComment = (EditText)editTxtLyt.findViewById(R.id.subview_share_edit_my_comment);
		MarginLayoutParams editMyCommentParams = (MarginLayoutParams) editMyComment.getLayoutParams();
		editMyCommentParams.setMargins(0 , editMyCommentMH , 0 , editMyCommentMH);

		editMyComment.setLayoutParams( editMyCommentParams ) ;
		
		editMyComment.setPadding( editMyCommentPL , editMyCommentPT , editMyCommentPR , editMyCommentPB )  ;
		editMyComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
		editMyComment.setOnEditorActionListener(new MyOnEditorActionListener()); 
		editMyComment.setLineSpacing(  screenWidth*0.008f ,  1  );
		// Any exception here, including a null commentStr, is swallowed, and the field keeps the
		// text the layout gives it.
		try{
			if( !commentStr.isEmpty() ){
				// Captions of up to five lines are restored with the cursor at the end; longer
				// ones are dropped, so a six-line caption opens empty. Only an empty caption with
				// isOptionalWords set fetches a random sentence, on a worker thread.
				if( commentStr.split("\n").length <= 5 ){
					editMyComment.setText( commentStr );  
					editMyComment.setSelection( commentStr.length() );
				}else{
					editMyComment.setText( "" );
				}
			}else if( isOptionalWords ){
				//开启网络获取一句话
				new Thread(new GetSentencesRunnable(this)).start();
			}
		}catch(Exception e){
			
		}
		
				
		//设置CommentTemplate按钮		
		int commentTemplateP = (int)( screenWidth* 0.006f ) ;

		ImageView commentTemplate = (ImageView)editTxtLyt.findViewById(R.id.subview_share_comment_template_btn);
		MarginLayoutParams commentTemplateParams = (MarginLayoutParams) commentTemplate.getLayoutParams();
		commentTemplateParams.width = commentTemplateL ;
		commentTemplateParams.height = commentTemplateL ;
		commentTemplateParams.setMargins(commentTemplateML , 0 , 0 , 0);

		commentTemplate.setLayoutParams(commentTemplateParams);
		commentTemplate.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.comment_template , mActivity));
		commentTemplate.setPadding(commentTemplateP , commentTemplateP , commentTemplateP , commentTemplateP);
		commentTemplate.setAlpha(0.66f);
		commentTemplate.setOnClickListener(listener);
		
		// Only on the first visit for the "optionalWords" key does the template button pulse; the
		// animator is kept so clearcommentTemplateAnim can cancel it.
		if( FirstEnterHelper.ifFirstEnter( mActivity , "optionalWords" ) ){
			commentTemplateAnim = ViewAnimUtil.startLightAndDark( commentTemplate , 0.15f , 0.5f ) ;
		}
		
		//设置删除按钮
		int deleteBtnL = (int)( screenWidth* 0.066f ) ;
		int deleteBtnP = (int)( screenWidth* 0.016f ) ;

		ImageView deleteBtn = (ImageView)editTxtLyt.findViewById(R.id.subview_share_comment_delete_btn);
		MarginLayoutParams deleteBtnParams = (MarginLayoutParams) deleteBtn.getLayoutParams();
		deleteBtnParams.width = deleteBtnL ;
		deleteBtnParams.height = deleteBtnL ;
		deleteBtnParams.setMargins(0 , 0 , 0 , 0);

		deleteBtn.setLayoutParams(deleteBtnParams);
		deleteBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.edit_delete , mActivity));
		deleteBtn.setPadding(deleteBtnP , deleteBtnP , deleteBtnP , deleteBtnP);
		deleteBtn.setOnClickListener(listener);
		
		
		//显示作品图片
		{
			// The preview uses the bitmap as passed in, not myBitmap, scaled against 70% of the
			// width, and the view is sized to the scaled bitmap.
			Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(bmp, (int)( screenWidth* 0.7f ) );

			ImageView imageView = (ImageView) mView.findViewById(R.id.subview_share_my_img) ;
			MarginLayoutParams imageViewParams = (MarginLayoutParams) imageView.getLayoutParams();
			imageViewParams.width = scaledBmp.getWidth();
			imageViewParams.height = scaledBmp.getHeight();
			imageViewParams.setMargins( imageViewML , ( int )(  screenWidth*0.05f  ) , 0 , 0 );
			imageView.setLayoutParams(imageViewParams);
			imageView.setPadding(6, 6, 6, 6);
			imageView.setImageDrawable( PressedButtonUtil.grayButtonDrawableC(DrawSubtitle.getRoundedRectangle( scaledBmp , true , 20 ), mActivity ) );
			imageView.setOnClickListener(listener);
			imageView.setOnTouchListener(touchListener);  //点击图片时隐藏键盘
		}
		
				
		//设置地址区domain
		int locationLytMT = (int)( screenWidth* 0.05f ) ;
		int locationLytML = imageViewML ;
		int locationLytMB = (int)( screenWidth* 0.04f ) ;
		
		LinearLayout locationLyt = (LinearLayout) mView.findViewById(R.id.subview_share_location_lyt); 
		MarginLayoutParams locationLytParams = (MarginLayoutParams) locationLyt.getLayoutParams();
		locationLytParams.setMargins(locationLytML, locationLytMT, 0, locationLytMB);
		locationLyt.setLayoutParams(locationLytParams);

		
		{
			int locationImgMH = (int)( screenWidth* 0.02f ) ;
			int locationImgL = (int)( screenWidth* 0.045f ) ;
			int locationImgP = (int)( screenWidth* 0.007f ) ;

			ImageView locationBtn = (ImageView) locationLyt.findViewById(R.id.subview_share_location_btn);   
			MarginLayoutParams locationBtnParams = (MarginLayoutParams) locationBtn.getLayoutParams();
			locationBtnParams.height = locationImgL ;
			locationBtnParams.width = locationImgL ;
			locationBtnParams.setMargins(locationImgMH, locationImgMH, 0, locationImgMH);
			locationBtn.setLayoutParams(locationBtnParams);
			
			locationBtn.setOnClickListener(listener);
			locationBtn.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
			locationBtn.setAlpha(0.75f);
		}
		
		{
			int dialogLocationTxtPH = (int)( screenWidth* 0.02f ) ;
			int dialogLocationTxtMaxW =(int)( screenWidth* 0.75f ) ;

			dialogLocationTxt = (TextView) locationLyt.findViewById(R.id.subview_share_location_txt) ;  
			dialogLocationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.029f);
			dialogLocationTxt.setPadding( (int) (screenWidth * 0.013f ) , dialogLocationTxtPH , (int) (screenWidth * 0.033) , dialogLocationTxtPH ); 
			dialogLocationTxt.setMaxWidth(dialogLocationTxtMaxW);
			dialogLocationTxt.setOnClickListener(listener);
		}
		
		{
			int editLocationBtnL = (int)( screenWidth* 0.065f ) ;
			int editLocationBtnP = (int)( screenWidth* 0.016 ) ;
			
			editLocationBtn = (ImageButton)locationLyt.findViewById(R.id.subview_share_location_edit_btn);
			MarginLayoutParams editLocationBtnParams = (MarginLayoutParams) editLocationBtn.getLayoutParams();
			editLocationBtnParams.height = editLocationBtnL ;
			editLocationBtnParams.width = editLocationBtnL ;
			editLocationBtnParams.rightMargin = (int)( screenWidth* 0.015 ) ;
			editLocationBtnParams.leftMargin = (int)( screenWidth* 0f) ;
			editLocationBtn.setLayoutParams(editLocationBtnParams);
			editLocationBtn.setPadding(editLocationBtnP, editLocationBtnP, editLocationBtnP, editLocationBtnP);
			editLocationBtn.setImageDrawable( PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_edit , mActivity ) );
			editLocationBtn.setOnClickListener(listener);
			editLocationBtn.setAlpha(0.9f);
		}
		
		//设置定位信息，以及状态是否是true
		showLocation() ;
		
		// showLocation, called just above, needs dialogLocationTxt and editLocationBtn, so it has
		// to follow their setup.
		LinearLayout ifShowInNearLyt = (LinearLayout)mView.findViewById(R.id.subview_share_if_show_in_near_lyt); 
		MarginLayoutParams ifShowInNearLytParams = (MarginLayoutParams) ifShowInNearLyt.getLayoutParams();
		ifShowInNearLytParams.setMargins(imageViewML, 0, 0, 0);
		ifShowInNearLyt.setLayoutParams(ifShowInNearLytParams); 

		ifShowInNearImg = (ImageView)ifShowInNearLyt.findViewById(R.id.subview_share_if_show_in_near_img); 
		TextView ifShowInNearTxt = (TextView)ifShowInNearLyt.findViewById(R.id.subview_share_if_show_in_near_txt); 
		
		{
			// At 1080, L = 91 and P = 21; the view is 70 wide and 91 high, and with padding of 21
			// on the left, top and bottom the drawable area is 49 × 49.
			int ifShowInNearImgL = (int)( screenWidth* 0.085f ) ;
			int ifShowInNearImgP = (int)( screenWidth* 0.02f ) ;
			int ifShowInNearImgML = (int)( screenWidth* 0.0f ) ;
			int ifShowInNearImgMR = (int)( screenWidth* 0.0f ) ;

			MarginLayoutParams ifShowInNearImgParams = (MarginLayoutParams) ifShowInNearImg.getLayoutParams();
			ifShowInNearImgParams.height = ifShowInNearImgL ;
			ifShowInNearImgParams.width = ifShowInNearImgL-ifShowInNearImgP ;
			ifShowInNearImgParams.setMargins(ifShowInNearImgML, 0, ifShowInNearImgMR, 0);
			ifShowInNearImg.setLayoutParams(ifShowInNearImgParams);
						
			ifShowInNearImg.setPadding( ifShowInNearImgP  , ifShowInNearImgP , 0 , ifShowInNearImgP );
			ifShowInNearImg.setAlpha(0.66f);
			
			ifShowInNearTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.029f);
			ifShowInNearTxt.setPadding( (int) (screenWidth * 0.013f ) , ifShowInNearImgP , (int) (screenWidth * 0.033) , ifShowInNearImgP );
			ifShowInNearTxt.setOnClickListener(listener);
			ifShowInNearImg.setOnClickListener(listener);
		}
		
		//根据是否已有定位数据，设置附近可见的状态
		if( location == null ){
			// The nearby icon and flag follow whether a location was known at build time; a fix
			// that arrives later does not change them.
			ifShareToNearImgs = false ;
			ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
		}else{
			ifShareToNearImgs = true ;
			ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_1);
		}

		
		RelativeLayout bottomLyt = (RelativeLayout)mView.findViewById(R.id.subview_share_bottom_lyt); 
		MarginLayoutParams bottomLytParams = (MarginLayoutParams) bottomLyt.getLayoutParams();
		// The bottom bar adds the navigation bar height to 19% of the width, so the share buttons
		// stay above the navigation bar.
		bottomLytParams.height = (int)( screenWidth* 0.19f ) + navigationBarH;
		bottomLyt.setLayoutParams( bottomLytParams  );
				
		shareBtnsContainer = (LinearLayout) mView.findViewById(R.id.subview_share_btns_container );
		
		// Must run after shareBtnsContainer is found, because addShareButton adds each button to
		// it.
		addShareBtns(); 
		
		return mView ;
	}
	
	/**
	 * Runs getSentence on a worker thread; the view is held weakly and the result comes back
	 * through mHandler.
	 */
	private static class GetSentencesRunnable implements Runnable{
		private  WeakReference<MyShareView> reference  = null; 
		public GetSentencesRunnable(MyShareView activity) {  
			reference = new WeakReference<MyShareView>( activity )  ;  
		} 
		@Override
		public void run() {
			reference.get().getSentence();
		}	
	}
	
	/**
	 * Downloads the sentence JSON from the sentences_url resource and hands the raw string to the
	 * handler as GET_SENTENCE; any failure sends nothing, so the caption stays empty.
	 */
	private void getSentence(){
		try{
			String strUrl = mActivity.getString(R.string.sentences_url);	
			String result = GetDataFromServer.getStringFromServer( strUrl ) ; 
			Message message = new Message() ;
			message.what = GET_SENTENCE ; 
			message.obj = result ;
			mHandler.sendMessage(message); 
		}catch(Exception e ){ 
			
		}
	}
	
	
	/**
	 * Sets the initial address to city plus district when the fix has both, and to no location
	 * otherwise; the POI id is cleared and the edit button hidden because no custom place is
	 * chosen yet.
	 */
	private void showLocation(){
		if( location!= null ){
			city = location.getCity() ;
			district = location.getDistrict() ;
			//避免某些被压根没有被定位的
			if( city != null && district != null && !city.isEmpty() && !district.isEmpty() ){
				locationType = 2 ;
				// The city is shortened by StringUtil.removeCityTailWord and joined to the
				// district with a space.
				costumedAllAddressStr = StringUtil.removeCityTailWord( city ) + " "+ district ;
				dialogLocationTxt.setText( costumedAllAddressStr );
			}else{
				locationType = 0 ;	
				dialogLocationTxt.setText( mActivity.getString(R.string.no_location ) );
			}

		}else{
			locationType = 0 ;	
			dialogLocationTxt.setText( mActivity.getString(R.string.no_location ) );
		}
		
		selectPoiIdInGaode = "" ;
		editLocationBtn.setVisibility(View.GONE);  //编辑按钮隐藏了
	}
		
	/**
	 * Creates the save, card and QQ buttons in that order; the third argument is the case key that
	 * ShareBtnListener switches on.
	 */
	private void addShareBtns(){
		addShareButton(  R.drawable.img_process_save , R.string.save_to_local ,  0)   ; 
		addShareButton(  R.drawable.img_process_card , R.string.share_img_card ,  1)   ;  
		addShareButton(  R.drawable.img_process_share_qq , R.string.qqfriend ,  4 )   ;  
	}
		
	/**
	 * Inflates one icon-and-label cell, sizes it from the width, wires icon and label to the same
	 * listener and appends it to shareBtnsContainer.
	 */
	private void addShareButton(int iconId , int descpt , int position ){
		float mTextSize = screenWidth*0.026f;
		int mTextViewPT = (int)( screenWidth* 0.008f ) ;

		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.filter_text_icon , null) ;
		
		LinearLayout containerLyt = (LinearLayout) mView.findViewById( R.id.filter_icon_container ) ;
		int containerLytML ;
		// The first cell gets a 6% left margin as the row's inset; later cells get 2.5% as
		// spacing.
		if( position == 0 ) { 
			containerLytML = (int)( screenWidth* 0.06f ) ;
		}else{
			containerLytML = (int)( screenWidth* 0.025f ) ;
		}
		MarginLayoutParams containerLytParams = (MarginLayoutParams) containerLyt.getLayoutParams();
		containerLytParams.setMargins(containerLytML , 0 , 0, 0);
		containerLyt.setLayoutParams(containerLytParams);
		
		TextView mTextView = (TextView)containerLyt.findViewById(R.id.filter_descpt)  ;
		mTextView.setText( mActivity.getString( descpt )  ); 
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize ); 
		mTextView.setPadding( 0 , mTextViewPT , 0, 0);
		
		ImageButton shareIcon = (ImageButton)containerLyt.findViewById( R.id.filter_icon ) ; 
		shareIcon.setAlpha(0.75f);
		int shareIconMW = (int)( screenWidth* 0.035f ) ;
		
		MarginLayoutParams shareIconParams = (MarginLayoutParams) shareIcon.getLayoutParams();
		shareIconParams.width = shareIconL ;
		shareIconParams.height = shareIconL ;
		shareIconParams.setMargins(shareIconMW, 0, shareIconMW, 0);
		shareIcon.setLayoutParams(shareIconParams);
		
		// Padding shrinks as the screen widens: 7 − 5 = 2 pixels at 1080, 7 − 7 = 0 at 1440, and 7
		// − 8 = −1 at 1600, which is clamped to 0.
		int shareIconP = 7 - (int)( screenWidth* 0.005f ) ;
		if( shareIconP <= 0 ){
			shareIconP = 0 ;
		}
		shareIcon.setPadding( shareIconP , shareIconP , shareIconP , shareIconP );
		shareIcon.setImageDrawable( PressedButtonUtil.grayButtonDrawableC( iconId , mActivity , 0.9f ) ); 
		shareIcon.setBackgroundResource(R.drawable.community_icon_shadow_circle);
		
		mTextView.setTextColor( 0xFF808080 ); 
		
		ShareBtnListener listener = new ShareBtnListener( position );
		shareIcon.setOnClickListener( listener );
		mTextView.setOnClickListener( listener );
		
		shareBtnsContainer.addView(mView);
	}
	
	/**
	 * Runs the action for the position it was built with, using myBitmap; any exception from an
	 * action is swallowed.
	 */
	private class ShareBtnListener implements OnClickListener{
		int position ;
		ShareBtnListener( int p ){ 
			position = p ;
		}
		@Override
		public void onClick(View v) {
			try{ 
	        	switch( position ){
				case 0://保存到本地 
					new Save2Local( screenWidth , mActivity).saveMyImageWork(myBitmap, Save2Local.PNG , screenWidth);
					break ;
				case 1://分享照片带文字
					showImgWithWordView();
					break;
				case 2://分享到微信
					mShareUtil.shareImgToWechat( myBitmap , ShareUtil.WECHAT_FRIEND);
					break;
				case 3://分享到朋友圈
					mShareUtil.shareImgToWechat( myBitmap , ShareUtil.WECHAT_MOMENT );
					break; 
				case 4://分享到QQ
					mShareUtil.shareToQQ( myBitmap );
					break;
				}
			}catch(Exception e ){ 
			}
		}
	}
	
	/**
	 * Opens the picture-with-words dialog for myBitmap and the raw caption, after a vibration; a
	 * blank caption only shows a toast.
	 */
	private void showImgWithWordView() {
		try {
			// Whitespace-only captions count as empty because of the trim.
			if (!editMyComment.getText().toString().trim().isEmpty()) {
				MyApplication application = (MyApplication) mActivity.getApplication();
				// 开始震动
				VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
				mVibratorUtil.startVibrator();

				ImageWithWordsDialog mImageWithWordsDialog = null;
				// 如果底片不是空的话
				if (myBitmap != null) {
					// The dialog gets the screen width, a title height of 16% of the width and the
					// bar offsets, and is set so the image can be neither changed nor clicked.
					mImageWithWordsDialog = new ImageWithWordsDialog(mActivity, myBitmap, editMyComment.getText().toString(),
							screenWidth, (int) (screenWidth * 0.16f), R.style.subview_dialog);
					mImageWithWordsDialog.setFullMode(navigationBarH , titleMarginTop ); 
					mImageWithWordsDialog.setIsCommentEmpty(false);

					mImageWithWordsDialog.setImgChangeable(false);
					mImageWithWordsDialog.setImgClickable(false);
					mImageWithWordsDialog.showDialog();
				}
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.input_sth_before_create_card), screenWidth);
			}
		} catch (Exception e) {
		
		}
	}
	
	//获取内容
	public String getCommentStr(){
		// Returns the trimmed caption with extra line breaks and spaces removed by StringUtil; it
		// returns an empty string if the field is unavailable, for example before getMyView.
		String s = "" ;
		try{
			s = StringUtil.removeExtraEnterAndSpace( editMyComment.getText().toString().trim() );
		}catch(Exception e){
			
		}
		return s ;
	}
	
	/**
	 * Stores an already known fix and its description before getMyView, so showLocation and the
	 * nearby flag can use them; a null loc leaves everything unchanged.
	 */
	public void setMyLocation( AMapLocation loc , String str ){
		if( loc != null ){
			location = loc ;
			latitude = location.getLatitude() ;
			longitude = location.getLongitude() ;
			locatedDescStr = str ;
		}
	}
	
	/**
	 * Starts or restarts the AMap fix on a worker thread; the answer arrives later in
	 * MyLocationListener.
	 */
	private static class LocationRunnable implements Runnable{
		private  WeakReference<MyShareView> reference  = null; 
		public LocationRunnable(MyShareView activity) {  
			reference = new WeakReference<MyShareView>( activity )  ;  
		} 
		@Override
		public void run() {
			reference.get().getLocation();
		}	
	}
	
	/**
	 * Posted to the description field so the keyboard toggle runs after the edit-location dialog
	 * is shown.
	 */
	private static class ToggleSoftInputRunnable implements Runnable{
		private  WeakReference<MyShareView> reference  = null; 
		public ToggleSoftInputRunnable(MyShareView activity) {  
			reference = new WeakReference<MyShareView>( activity )  ;  
		} 
		@Override
		public void run() {
			reference.get().toggleSoftInput();
		}	
	}
	
	/**
	 * Shows the bottom sheet with four choices: city only, city with district, city with the
	 * geocoded description (which opens the editor), and no location. It reads location, so it
	 * runs only once a fix exists.
	 */
	private void showLocationOptionsDialog(){
		try{
			// Cleared first, so a later geocode result cannot open the dialog a second time.
			waitingForShowLocationOption = false; 

			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_locations, null  , true);
			

			
			LinearLayout totalLyt = (LinearLayout) mView.findViewById( R.id.dialog_select_location_total_lyt );
			MarginLayoutParams totalLytParam = (MarginLayoutParams) totalLyt.getLayoutParams();
			totalLytParam.setMargins(0, (int)( screenWidth* 0.08f ) , 0, (int)( screenWidth* 0.11f ) );
			totalLyt.setLayoutParams(totalLytParam);

			RelativeLayout lyt1 = (RelativeLayout) mView.findViewById( R.id.dialog_select_location_lyt1 );
			RelativeLayout lyt2 = (RelativeLayout) mView.findViewById( R.id.dialog_select_location_lyt2 );
			RelativeLayout lyt3 = (RelativeLayout) mView.findViewById( R.id.dialog_select_location_lyt3 );
			RelativeLayout lyt4 = (RelativeLayout) mView.findViewById( R.id.dialog_select_location_lyt4 );
			
			int c3ml = (int)( screenWidth* 0.1f ) ; 
			LinearLayout container3 = (LinearLayout) lyt3.findViewById( R.id.dialog_select_location_contianer3 );
			MarginLayoutParams container3Params = (MarginLayoutParams) container3.getLayoutParams();
			container3Params.setMargins(c3ml , 0, c3ml, 0);
			container3.setLayoutParams(container3Params);
			{
				float txtSize1 = screenWidth*0.03f; 
				float txtSize2 = screenWidth*0.033f; 

				int bottonP = (int)( screenWidth* 0.04f ) ;
				int bottonP2 = (int)( screenWidth* 0.045f ) ;

				TextView button1 = (TextView) lyt1.findViewById(R.id.dialog_select_location_btn1);
				TextView button2 = (TextView) lyt2.findViewById(R.id.dialog_select_location_btn2);
				
				TextView button3 = (TextView) container3.findViewById(R.id.dialog_select_location_btn3);
				TextView button4 = (TextView) lyt4.findViewById(R.id.dialog_select_location_btn4);

				button1.setPadding( 0 , bottonP , 0 , bottonP );
				button2.setPadding( 0 , bottonP , 0 , bottonP );
				button3.setPadding( (int)( screenWidth* 0.055f ) , bottonP , (int)( screenWidth* 0.02f ) , bottonP );
				button4.setPadding( 0 , (int)( screenWidth* 0.066f ) , 0 , bottonP2 );
				
				button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
				button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
				button3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
				button3.setLineSpacing( screenWidth*0.008f ,  1  );
				button4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);
				
				int editLocationBtnL = (int)( screenWidth* 0.035f ) ;  
				ImageView editLocationBtn = (ImageView)container3.findViewById(R.id.dialog_select_location_img3);
				MarginLayoutParams editLocationBtnParams = (MarginLayoutParams) editLocationBtn.getLayoutParams();
				editLocationBtnParams.height = editLocationBtnL ;
				editLocationBtnParams.width = editLocationBtnL ;
				editLocationBtn.setLayoutParams(editLocationBtnParams);
				editLocationBtn.setAlpha(0.9f);
				
				// city and district are refreshed from the current fix, so later choices and the
				// upload use this fix's values.
				city = location.getCity();
				district = location.getDistrict();
				
				// Without both a city and a district, only the no-location row stays visible.
				if( city == null || city.isEmpty() || district == null || district.isEmpty() ){
					locatedAllAddressStr = "" ;	
					lyt1.setVisibility( View.GONE );	
					lyt2.setVisibility( View.GONE );	
					lyt3.setVisibility( View.GONE );	
					
				}else{
					
					// An empty or null description hides the third row and is normalised to an
					// empty string, so button3 below never shows the text null.
					if( locatedDescStr != null && !locatedDescStr.isEmpty() ){
						locatedAllAddressStr = StringUtil.removeCityTailWord( city ) + " "+ locatedDescStr ;
					}else{
						locatedDescStr = "" ;
						locatedAllAddressStr = StringUtil.removeCityTailWord( city ) ;
						lyt3.setVisibility( View.GONE );
					}
					
					
				}
				
				button1.setText(StringUtil.removeCityTailWord( city ) );
				button2.setText(StringUtil.removeCityTailWord( city ) + " " + district );
				button3.setText(StringUtil.removeCityTailWord( city ) + " " + locatedDescStr );
				

			}
			

			
			// Both of the main dialogs use this bottom-docked style: full screen width and
			// Gravity.BOTTOM.
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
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
				// From Lollipop on, the window draws under a translucent navigation bar, so the
				// bottom margin grows by navigationBarH to keep the last row above the bar.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

					//这个是对导航栏上方进行了留白
					{
						totalLytParam = (MarginLayoutParams) totalLyt.getLayoutParams();
						totalLytParam.setMargins(0, (int)( screenWidth* 0.08f ) , 0, (int)( screenWidth* 0.11f ) + navigationBarH );
						totalLyt.setLayoutParams(totalLytParam);
					}
					
				}
			} catch (Exception e) {
			}
			

			w.setWindowAnimations(R.style.dialogWindowAnim3);

			// One listener serves all four rows and tells them apart by view id.
			LocationDialogListener l = new LocationDialogListener(mDialog);
			
			lyt1.setOnClickListener( l );
			lyt2.setOnClickListener( l );
			lyt3.setOnClickListener( l );
			lyt4.setOnClickListener( l );

		}catch(Exception e ){
			
		}
	}
	

	/**
	 * Dismisses the option sheet, then applies the chosen row to locationType, the address text
	 * and the edit button.
	 */
	private class LocationDialogListener implements OnClickListener{
		Dialog dialog ;
		LocationDialogListener( Dialog d ){
			dialog= d ;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss(); 
			// Rows 1, 2 and 4 each clear customedDescStr and the POI id, because only a custom
			// place keeps those values.
			switch( v.getId() ){
			case R.id.dialog_select_location_lyt1:
				try{
					locationType = 1 ;
					costumedAllAddressStr = StringUtil.removeCityTailWord( city );
					dialogLocationTxt.setText( costumedAllAddressStr ); 
					customedDescStr = "" ;
					editLocationBtn.setVisibility(View.GONE);
					
					selectPoiIdInGaode = "" ;
				}catch(Exception e){
					
				}
				break ;
			case R.id.dialog_select_location_lyt2:
				try{
					locationType = 2 ;
					costumedAllAddressStr = StringUtil.removeCityTailWord( city ) + " "+ district  ;
					dialogLocationTxt.setText( costumedAllAddressStr ); 
					customedDescStr = "" ;
					editLocationBtn.setVisibility(View.GONE);
					
					selectPoiIdInGaode = "" ;
				}catch(Exception e){
					
				}
				break ;
			case R.id.dialog_select_location_lyt3:
				try{
					// The third row does not set an address itself; it opens the editor prefilled
					// with the geocoded description, and the address changes only when the user
					// confirms there.
					showEditLocationDialog( locatedDescStr );
				}catch(Exception e){
					
				}
				break ;
			case R.id.dialog_select_location_lyt4: 
				try{
					// Type 0 makes send2Community post an empty address.
					locationType = 0 ;
					costumedAllAddressStr = "";
					customedDescStr = "" ;
					dialogLocationTxt.setText( mActivity.getString(R.string.no_location) ); 
					editLocationBtn.setVisibility(View.GONE);
					
					selectPoiIdInGaode = "" ;
				}catch(Exception e){
					
				}
				break ;
			}
		}
		
	}
	
	/**
	 * Only onRefresh does anything: pulling the POI list down closes the edit dialog.
	 */
	private class MyPullToRefreshListener implements PullToRefreshListener {
		Dialog mDialog = null ;
		public MyPullToRefreshListener( Dialog dialog ) {
			mDialog = dialog ;
		}

		@Override
		public void onTouchMove(MotionEvent ev) {
		}

		@Override
		public void onTouchDown() {
		}
		@Override
		public void onTouchUp() {
		}
		@Override
		public void onStop() {
		}

		@Override
		public void onRefresh() { 
			try{ 
				if( mDialog != null ){
					mDialog.dismiss(); 
				}
			}catch(Exception e){ 
			}
		}
	}
	
	/**
	 * Builds the place-description dialog: a text field whose every change runs a POI search near
	 * the fix, a result list that sets a place when an item is tapped, and a confirm button that
	 * takes the typed text as the place.
	 */
	private void showEditLocationDialog( String editStr ){
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_my_location, null, true);
		
		{
			int layoutMT = (int)( screenWidth* 0.13f ) ;
			int layoutMB = (int)( screenWidth* 0.088f ) ;
			int layoutMW = (int)( screenWidth* 0.037f ) ;

			LinearLayout layout = (LinearLayout)mView.findViewById(R.id.dialog_edit_my_location_lyt);
			MarginLayoutParams layoutParams = (MarginLayoutParams) layout.getLayoutParams();
			layoutParams.setMargins(layoutMW, layoutMT, layoutMW , layoutMB);
			layout.setLayoutParams(layoutParams);

			int wideL = (int)( screenWidth* 0.55f ) ;
			int smallP = (int)( screenWidth* 0.02f ) ;

			//城市区域
			TextView cityAndDistrictTxt = (TextView) layout.findViewById(R.id.dialog_edit_my_location_city_district);
			cityAndDistrictTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.03f);
			cityAndDistrictTxt.setText( StringUtil.removeCityTailWord( city ) );
			cityAndDistrictTxt.setPadding( 0 , 0 , 0 , 0 ); 
			
			int commentEditTxtPH = (int)( screenWidth* 0.033f ) ;
			int commentEditTxtPW = (int)( screenWidth* 0.04f ) ;
			int deleteImgBtnL = (int)( screenWidth* 0.07f ) ;
			int addrBtnL = (int)( screenWidth* 0.12f ) ;

			EditText editAddrDesc = (EditText) layout.findViewById(R.id.dialog_edit_my_location_desc);
			editAddrDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.028f);
			// Right padding reserves the delete button's width plus 1.5% of the width.
			editAddrDesc.setPadding( commentEditTxtPW , commentEditTxtPH , (int)( screenWidth* 0.015f )+ deleteImgBtnL , commentEditTxtPH ); 
			editAddrDesc.setLineSpacing( screenWidth*0.008f ,  1  );
			MarginLayoutParams editAddrDescParams = (MarginLayoutParams) editAddrDesc.getLayoutParams();
			editAddrDescParams.width = (int)( screenWidth* 0.5f ) ;
			editAddrDescParams.setMargins( (int)( screenWidth* 0.03f ) , 0, 0, 0);
			editAddrDesc.setLayoutParams(editAddrDescParams);
			
			editAddrDesc.setOnEditorActionListener(new MyOnLocationEditorActionListener()); 
			
			int deleteImgBtnP = (int)( screenWidth* 0.018f ) ;  
			
			ImageView deleteImgBtn = (ImageView) layout.findViewById( R.id.dialog_edit_my_location_delete_btn );
			MarginLayoutParams deleteImgBtnParams = (MarginLayoutParams) deleteImgBtn.getLayoutParams();
			deleteImgBtnParams.width = deleteImgBtnL ;
			deleteImgBtnParams.height = deleteImgBtnL ;
			deleteImgBtnParams.rightMargin = (int)( screenWidth* 0.008f ) ;
			deleteImgBtn.setLayoutParams(deleteImgBtnParams);
			deleteImgBtn.setPadding(deleteImgBtnP, deleteImgBtnP, deleteImgBtnP, deleteImgBtnP);
			deleteImgBtn.setImageDrawable( PressedButtonUtil.pressedButtonDrawable2(mActivity, R.drawable.film3_listvw_delete, 1 ) );
			class DeleteListener implements OnClickListener {
				EditText editAddrDesc = null;
				public DeleteListener(EditText editAddrDesc) {
					this.editAddrDesc = editAddrDesc;
				}
				@Override
				public void onClick(View v) {
					this.editAddrDesc.setText("");
				}
			}
			deleteImgBtn.setOnClickListener(new DeleteListener( editAddrDesc ));
			
			int confirmBtnPW = (int)( screenWidth* 0.045f ) ;
			int confirmBtnPH = (int)( screenWidth* 0.03f ) ;

			TextView mBtn = (TextView)layout.findViewById( R.id.dialog_edit_my_location_confirm );
			mBtn.setPadding( confirmBtnPW , confirmBtnPH , confirmBtnPW , confirmBtnPH ) ;
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f); 
			mBtn.setAlpha(0.8f);
			mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
			mBtnParams.leftMargin = (int) ( screenWidth* 0.03f ) ;
			mBtn.setLayoutParams(mBtnParams);
			
			// This size replaces the 0.032 set a few lines above, because the later setTextSize
			// call is the one that applies.
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
			
			//设置地址列表
			{
				RelativeLayout mainLyt = (RelativeLayout)mView.findViewById(R.id.dialog_edit_my_location_scroll_lyt ); 
				//需要填充底部时，为导航栏留出空间
				if( PhoneSystemUtil.needFillBottomLyt( mActivity,  screenWidth ) ){
					MarginLayoutParams mainLytParams = (MarginLayoutParams) mainLyt.getLayoutParams();
					mainLytParams.bottomMargin = navigationBarH ;
					mainLyt.setLayoutParams( mainLytParams  );
				}
				
				
				// List fields are reassigned each time the dialog opens; search callbacks write
				// into these fields, so results always go to the newest dialog.
				mPoiListPullLyt = (PullRefreshLinearLayout)mainLyt.findViewById( R.id.dialog_edit_my_location_scroll );
				//设置下拉刷新样式 
				mPoiListPullLyt.setHeadMode(2, screenWidth);
				mListView = (ListView) mPoiListPullLyt.findViewById( R.id.dialog_edit_my_location_listview  );

				MarginLayoutParams mListViewParams = (MarginLayoutParams) mListView.getLayoutParams();
				// The list height matches the window height set below: screen height minus 18% of
				// the width.
				mListViewParams.height = screenHeight - (int)( screenWidth* 0.18f )  ;  
				mListView.setLayoutParams(mListViewParams); 
				// The list and adapter must exist before the text watcher is attached and text is
				// set, because setText already fires a search whose callback fills mData.
				mData = new ArrayList<MyPoiItem>();
				mPoiAdapter = new LocationPoiAdapter( mActivity , screenWidth , mData );
				mPoiAdapter.setLocation( latitude , longitude  );  //为地址列表设置距离的原点
				mListView.setAdapter(mPoiAdapter);
				mListView.setDividerHeight(0);
				
				View touchVw = mainLyt.findViewById(R.id.dialog_edit_my_location_touch_vw); 
				
				editAddrDesc.addTextChangedListener(new EditChangedListener(deleteImgBtn));
				
				// Setting the initial text fires EditChangedListener, which shows or hides the
				// delete button and starts a search for this text.
				editAddrDesc.setText(editStr);  
				editAddrDesc.setSelection( editStr.length() );
				
				final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog); 
				mDialog.setContentView(mView); 

				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();
				
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.height = screenHeight - (int)( screenWidth* 0.18f )  ; 
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				
				// The POI click and pull-down listeners need the dialog to dismiss, so they are
				// attached after it is created.
				mPoiAdapter.setClickLocationPoiListener(new MyClickLocationPoiListener( mDialog ));
				mPoiListPullLyt.setOnRefreshListener(new MyPullToRefreshListener( mDialog ));
				
				// A touch on the area behind the list hides the keyboard for this dialog's window.
				touchVw.setOnTouchListener(new MyPoiTouchListener( w ));
				
				//设置沉浸式状态栏
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					} catch (Exception e) {
					}
				}

				//键盘弹出时平移窗口
				w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				
				// The same window animation style is used as for the option dialog.
				w.setWindowAnimations(R.style.dialogWindowAnim3);

				// Confirm validates the typed text and, when it is accepted, makes it the custom
				// place.
				mBtn.setOnClickListener(new EditAddrDescListener(mDialog , editAddrDesc));
				
				//弹出输入法
				editAddrDesc.post( new ToggleSoftInputRunnable( this ) );
				

				//开始搜索周边所有地名
				searchPoi( editStr  );
			}
		}
	}
	

	
	
	//搜索的监听
	private class MyOnPoiSearchListener implements OnPoiSearchListener {
		/**
		 * The text this search was made for, compared with lastPoiSearchKey when the reply
		 * arrives.
		 */
		private String searchKey ;
		MyOnPoiSearchListener( String searchKey ){
			this.searchKey = searchKey ;
		}
		@Override
		public void onPoiItemSearched(PoiItem arg0, int arg1) {
			
		}
 
		@Override
		public void onPoiSearched(PoiResult poiResult, int r) {
			try{  
					// Replies arrive asynchronously and can come out of order while the user
					// types; a reply for any text other than the latest search is dropped.
					if( !lastPoiSearchKey.equals( searchKey ) ){
						return ;
					}
					// The callback for the newest search replaces the whole list. An item is kept
					// only with a title, a snippet and the same city name as the current city.
					mData.clear() ;
					ArrayList<PoiItem> list = poiResult.getPois();
					for(PoiItem poiItem:list){ 
						String snippet = poiItem.getSnippet() ;
						String title = poiItem.getTitle() ;
						String poiCity = poiItem.getCityName();
						//注意，经常过得不是被选中的city，所以这里做判断
						if(	snippet!= null && !snippet.isEmpty() && title!= null && !title.isEmpty() && city.equals(poiCity) ){
							MyPoiItem myPoiItem = new MyPoiItem();
							myPoiItem.setPoiIdGaode( poiItem.getPoiId() );
							myPoiItem.setSnippet( snippet);
							myPoiItem.setTitle( title );
							myPoiItem.setLatLonPoint(poiItem.getLatLonPoint());
							myPoiItem.setDistance(poiItem.getDistance());
							myPoiItem.setTypeCode( poiItem.getTypeCode() );
					        mData.add(myPoiItem);
						}
					}
					
		        // The adapter shares mData, so notifying it is enough to redraw the list.
		        mPoiAdapter.notifyDataSetChanged();
		        
		        // With no matches the list is made invisible; otherwise it scrolls back to the
		        // first item.
		        if( mData.size() == 0 ){
		        	mPoiListPullLyt.setVisibility( View.INVISIBLE ); 
		        }else{
		        	mPoiListPullLyt.setVisibility( View.VISIBLE );
		        	mListView.setSelection(0);
		        }
		        
			}catch(Exception e){
				
			}
		}
 
	}
	
	/**
	 * Turns a tapped POI into the custom place (type 3) and closes the dialog.
	 */
	private class MyClickLocationPoiListener implements LocationPoiAdapter.ClickLocationPoiListener{
		Dialog dialog ;
		MyClickLocationPoiListener( Dialog dialog ){
			this.dialog = dialog ;
		}
		@Override
		public void click(MyPoiItem mPoiItem ) {
			try{
				// The title is cut at the first full-width or ASCII opening parenthesis, so
				// "Central Park (North Gate)" becomes "Central Park " with its trailing space.
				String title = mPoiItem.getTitle().split("（")[0].split("\\(")[0];
				// Titles of 20 characters or more are ignored; the dialog stays open and nothing
				// changes.
				if( title.length() < 20 ){
					selectPoiIdInGaode = mPoiItem.getPoiIdGaode();
					
					locationType = 3 ;
					customedDescStr = title ;
					costumedAllAddressStr = StringUtil.removeCityTailWord( city ) + " "+ customedDescStr  ;
					editLocationBtn.setVisibility(View.VISIBLE);
					dialogLocationTxt.setText( costumedAllAddressStr ); 
					dialog.dismiss(); 
				}
			}catch(Exception e){
				
			}
		}
		
	}
	
	
	//逆地理编码的监听
	private class MyOnGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {
	    /**  
	     * 地理编码查询回调
	     */
	    @Override
	    public void onGeocodeSearched(GeocodeResult result, int rCode) {
	    }
	    /**
	     * 逆地理编码查询回调
	     */ 
	    //定位功能监听     locatedDescStr 已经改变了
	    @Override
	    public void onRegeocodeSearched(RegeocodeResult result, int rCode) { 
	        try{ 
				try {
		        	RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();  
		        	// The formatted address is shortened by stripping, in order, the province,
		        	// city, district and township names when each is a prefix of what remains.
		        	// With province P and city C, "PC Road 5" becomes "C Road 5" and then " Road
		        	// 5".
		        	locatedDescStr = regeocodeAddress.getFormatAddress();

					if (!locatedDescStr.isEmpty()) {
						// Each prefix is stripped only when the text is strictly longer than it,
						// so an address equal to that name is kept.
						if( locatedDescStr.length() > regeocodeAddress.getProvince().length() && 
								regeocodeAddress.getProvince().equals( locatedDescStr.subSequence(0, regeocodeAddress.getProvince().length() ) ) ){
							locatedDescStr = locatedDescStr.substring( regeocodeAddress.getProvince().length() , locatedDescStr.length() );
						}

						if( locatedDescStr.length() > regeocodeAddress.getCity().length() && 
								regeocodeAddress.getCity().equals( locatedDescStr.subSequence(0, regeocodeAddress.getCity().length() ) ) ){
							locatedDescStr = locatedDescStr.substring( regeocodeAddress.getCity().length() , locatedDescStr.length() );
						}

						if( locatedDescStr.length() > regeocodeAddress.getDistrict().length() && 
								regeocodeAddress.getDistrict().equals( locatedDescStr.subSequence(0, regeocodeAddress.getDistrict().length() ) ) ){
							locatedDescStr = locatedDescStr.substring( regeocodeAddress.getDistrict().length() , locatedDescStr.length() );
						}

						if( locatedDescStr.length() > regeocodeAddress.getTownship().length() && 
								regeocodeAddress.getTownship().equals( locatedDescStr.subSequence(0, regeocodeAddress.getTownship().length() ) ) ){
							locatedDescStr = locatedDescStr.substring( regeocodeAddress.getTownship().length() , locatedDescStr.length() );
						}
					}
				} catch (Exception e) {
					locatedDescStr = "" ;
				}
				
				// Descriptions longer than 20 characters are dropped, which hides the third row of
				// the option dialog.
				if( locatedDescStr.length() > 20 ){
					locatedDescStr = "" ;
				}
	            
	            // Opens the option dialog only when the location button asked for it while no
	            // description was known.
	            if( waitingForShowLocationOption ){ 
	            	showLocationOptionsDialog();
	            } 
	            
	        }catch(Exception e){
	        	
	        } 
	    } 
	}
	
	/**
	 * Hides the keyboard of the given dialog window on touch-down; it returns false, so the touch
	 * still reaches the list.
	 */
	private class MyPoiTouchListener implements View.OnTouchListener {
		Window window ;
		MyPoiTouchListener( Window w ){
			window = w ;
		}
	    public boolean onTouch(View v, MotionEvent event) {
	    	// Masking the action keeps pointer-index bits from hiding ACTION_DOWN in multi-touch
	    	// events.
	    	switch (event.getAction() & MotionEvent.ACTION_MASK ) {
	    	case MotionEvent.ACTION_DOWN:
	    		try{
	    			InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    			imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);
	    		}catch(Exception e ){
	    			
	    		}
	    		break;
	    	}
	    	return false;
	    }
	}
	
	//输入框的编辑发生变化的监听
	private class EditChangedListener implements TextWatcher {
		/**
		 * Delete button that fades in while the field has text and out when it is empty.
		 */
		ImageView deleteImgBtn;

		public EditChangedListener(ImageView deleteImgBtn) {
			this.deleteImgBtn = deleteImgBtn;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			int phoneLength = s.toString().length(); 
			if (phoneLength > 0) {
				 ViewAnimUtil.animAppearOrHide( mActivity , deleteImgBtn, 1);
			} else {
				ViewAnimUtil.animAppearOrHide( mActivity , deleteImgBtn, 0);
			}
			
			// Every edit, including clearing the field, starts a new search for the full current
			// text.
			searchPoi( s.toString()  );
		}
	}
	
	/**
	 * Hides the activity window's keyboard on touch-down without consuming the event.
	 */
	private class HideInputTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				try{
					InputMethodManager imm = (InputMethodManager) (mActivity.getApplicationContext())
		            .getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( mActivity.getWindow().getDecorView().getWindowToken(), 0);  
				}catch(Exception e){
					
				}
				break;
			}
			return false;
		}
	}
	
	/**
	 * Consumes an Enter key event once the cleaned caption already has four or more line breaks,
	 * as StringUtil.containEnterCount counts them, which keeps captions to about five lines; with
	 * a null event nothing is consumed.
	 */
	private class MyOnEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			String comment = StringUtil.removeExtraEnterAndSpace( editMyComment.getText().toString().trim() );
							 
			if( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
				if(  StringUtil.containEnterCount( comment ) >= 4 ){
					handled = true ; 
				} 
			} 
			return handled;
		}
	}
	
	/**
	 * Consumes every Enter key event, so the place description cannot be split with Enter.
	 */
	private class MyOnLocationEditorActionListener implements OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false; 
							 
			if( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
					handled = true ; 
			} 
			return handled;
		}
	}
	
	//定义高德地图的监听
	private class MyLocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation loc) {
			try{ 
				// Stores the fix and starts a reverse geocode within 10 metres in AMap
				// coordinates; the result goes to MyOnGeocodeSearchListener.
				if( loc!=null  ){
					location = loc ;
					latitude = location.getLatitude() ;
					longitude = location.getLongitude() ;	

					GeocodeSearch geocoderSearch = new GeocodeSearch(mActivity);
					geocoderSearch.setOnGeocodeSearchListener(new MyOnGeocodeSearchListener());

					LatLonPoint latLonPoint = new LatLonPoint( latitude , longitude );
					RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);
					geocoderSearch.getFromLocationAsyn(query); 
				}
				
				// Location stops after each callback, so every startLocation yields a single
				// update.
				if( mLocationClient != null ){
					mLocationClient.stopLocation();
				}
			}catch(Exception e){ 
			}
		}
	} 
	
	/**
	 * Toggles the keyboard; it is used to bring it up for the description field once the dialog is
	 * on screen.
	 */
	private void toggleSoftInput(){
		//同样是弹出键盘 
		InputMethodManager m = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
		
	//获取定位
	private void getLocation(){
		// Without network no fix is requested, and a pending waitingForShowLocationOption stays
		// set.
		try{
			if( MyNetWorkUtil.isNetworkAvailable(mActivity) ){
				// The client is created once with MyLocationListener and reused by later requests.
				if( mLocationClient == null ){
					//初始化定位
					MyLocationListener myListener = new MyLocationListener(); 
					MyLocation myLocation = new MyLocation(mActivity);
					mLocationClient = myLocation.getGaodeLocationClient( myListener ); 
				}
				mLocationClient.startLocation();
			}
		}catch(Exception e ) {	
		}
	}
	
	/**
	 * Scales so the longer side is at most 70% of the screen width, for example 2000×1000 to
	 * 756×378 at 1080; smaller bitmaps come back as a mutable copy.
	 */
	private Bitmap scaleBitmap(Bitmap bmp ){
		Bitmap bitmap = null;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int l = Math.max(w, h);
		int limitedLength = (int)( screenWidth*0.7f );
		if( l > limitedLength ){
			float ratio = (float) limitedLength /  l ;
			Matrix matrix = new Matrix();
		    matrix.setScale(ratio, ratio);
			bitmap = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true); 
		}else{
			bitmap =   bmp.copy(bmp.getConfig() , true);
		}		
		return bitmap ;
	}
	
	/**
	 * Shows the option dialog at once when a fix and description exist; otherwise it requests a
	 * fix and lets the geocode callback open the dialog.
	 */
	private void clickLocationBtn() {
		//如果此时定位信息还没有获得，就先发起定位，定位完成后再弹出选项
		if( location == null || locatedDescStr.isEmpty()  ) {
			waitingForShowLocationOption = true ;
			//开启定位线程
			new Thread(new LocationRunnable( this )).start(); 
		} else {
			showLocationOptionsDialog(); 
		}
	}
	
	/**
	 * Stops and forgets the template-button pulse; calling it again does nothing.
	 */
	public void clearcommentTemplateAnim(){
		if( commentTemplateAnim != null ){
			commentTemplateAnim.cancel();
			commentTemplateAnim =  null ;
		}
	}
	
	/**
	 * One click handler for the title buttons, caption buttons, location controls and nearby
	 * toggle, selected by view id.
	 */
	private class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.subview_share_title_close:
				if( mImgProcessBtnListener != null ){
					// Passes the cleaned caption to the owner's close callback.
					mImgProcessBtnListener.close ( StringUtil.removeExtraEnterAndSpace( editMyComment.getText().toString().trim() ) , "" , true , null , null );
				}
				break ;
			case R.id.subview_share_title_confirm://点击发送到社区按钮
                share2Community();
				break ;
				
			case R.id.subview_share_comment_delete_btn://点击删除键
				try{
					//开始震动
					VibratorUtil mVibratorUtil = new VibratorUtil(mActivity) ;
					mVibratorUtil.startVibrator(); 
			        editMyComment.setText(""); //清空评论
				}catch(Exception e ){ 
					
				}
				break;
				
			case R.id.subview_share_comment_template_btn: //点击一言按钮
				try{
					//开始震动
					VibratorUtil mVibratorUtil = new VibratorUtil(mActivity) ;   
					mVibratorUtil.startVibrator(); 
					
					// The first press ends the first-visit pulse and records the visit, so the
					// pulse does not return.
					if( FirstEnterHelper.ifFirstEnter( mActivity, "optionalWords" ) ){
						clearcommentTemplateAnim();

						FirstEnterHelper .setNotFirstEnter( mActivity, "optionalWords" );
					}
					
					// The sentence editor receives the cached catalogue, which can still be null
					// if the fetch has not finished, and starts from the current caption.
					EditSentenceDialog mEditSentenceDialog = new EditSentenceDialog( mActivity , screenWidth, titleLytH, R.style.subview_dialog  ,
							5 , navigationBarH  ,  phoneNumString  );
					
					mEditSentenceDialog.setSentencesJSONArray( mSentencesJSONArray );
					
					EditSentenceDialogListener lis = new MyEditSentenceDialogListener();
					mEditSentenceDialog.setEditSentenceDialogListener( lis ) ;
					mEditSentenceDialog.showEditDialog( 0,  editMyComment.getText().toString() , false   ); 

				}catch(Exception e ){ 
				} 
				
				break;
			case R.id.subview_share_location_btn://点击地址按钮
				clickLocationBtn();
				break;
			case R.id.subview_share_location_txt://点击地址区域
				clickLocationBtn();
				break;
			case R.id.subview_share_location_edit_btn://编辑地址
				showEditLocationDialog( customedDescStr );
				break ;
			case R.id.subview_share_if_show_in_near_img: //点击是否公开位置图片
			case R.id.subview_share_if_show_in_near_txt: //点击是否公开位置文字 
				//如果此时定位数据都还没有的话，就再次发起定位
				if( location == null ){
					// Without a fix, the toggle only requests one; the flag and icon change only
					// on a press after a fix exists.
					new Thread(new LocationRunnable( MyShareView.this )).start();
				}else{
					//开始震动
					VibratorUtil mVibratorUtil = new VibratorUtil(mActivity) ;    
					mVibratorUtil.startVibrator();
					
					// Flips the flag that is posted with the upload and swaps the icon to match.
					if( ifShareToNearImgs ){
						ifShareToNearImgs = false ;  //给远程服务器使用的  
						ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_2);
					}else{
						ifShareToNearImgs = true ;
						ifShowInNearImg.setImageResource(R.drawable.if_share_to_near_1);
					}
				}
				
				break;
	        }
		}
	}
	
	/**
	 * Replaces the caption with the sentence confirmed in the editor and moves the cursor to the
	 * end.
	 */
	private class MyEditSentenceDialogListener implements EditSentenceDialogListener{
		@Override
		public void confirm(String className) {
			try{
				String comment = className ;
				editMyComment.setText( comment ); 
				editMyComment.setSelection( comment.length() ); 
			}catch(Exception e ){ 
			} 
		}
	}
	
	/**
	 * Writes the local cache copies on a worker thread while the upload runs on another.
	 */
	private static class PutImage2LocalRunnable implements Runnable{
		private  WeakReference<MyShareView> reference  = null; 
		public PutImage2LocalRunnable(MyShareView activity) {  
			reference = new WeakReference<MyShareView>( activity )  ;  
		} 
		@Override
		public void run() {
			reference.get().putImg2Local();
		}	
	}
	
	/**
	 * Publishes only when the background check left STATUS_OK and the caption passes validation;
	 * known refusal codes show their own toast, and an empty status repeats the check. Any other
	 * status, including one that stays empty, gives no visible response.
	 */
	private void share2Community() {
		VibratorUtil mVibratorUtil = new VibratorUtil(mActivity);
		mVibratorUtil.startVibrator();

		// 如果在发图状态良好的情况下
		if (STATUS_OK.equals(sendStatus)) {
			// Publishes the cleaned caption, not the raw field text.
			String comment = StringUtil.removeExtraEnterAndSpace(editMyComment.getText().toString().trim());

			// The checks run in order: empty caption, then StringUtil.isContainFuck, then network
			// availability.
			if (comment.isEmpty()) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.say_sth_pls), screenWidth);

			} else if (StringUtil.isContainFuck(comment)) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
			} else {
				// 查看网络是否畅通
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					// 开启线程往本地缓存放入图片
					new Thread(new PutImage2LocalRunnable(this)).start();

					// 开启线程把图片上传到服务器
					new Thread(new Send2CmntyRunnable(comment, this)).start();
				} else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			}

		} else if (STATUS_SEND_TOO_MUCH.equals(sendStatus)) {
			// STATUS_EXIST is also what a successful upload leaves behind, so a second tap after
			// success shows the already-shared toast.
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.share_too_much), screenWidth);
		} else if (STATUS_FORBIDDEN.equals(sendStatus)) {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.forbidden_to_share), screenWidth);
		} else if (STATUS_EXIST.equals(sendStatus)) {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.shared_img_existed), screenWidth);
		} else if (sendStatus.isEmpty()) {
			// 再次执行获取图像名的线程
			new Thread(new GetImageNameRunnable(this)).start();
		}
	}
	
	/**
	 * Caches two copies under names derived from imageName: the full bitmap as PNG with "l"
	 * appended, and a scaled copy as WEBP. Failures are ignored.
	 */
	private void putImg2Local(){
		try {
			int w = myBitmap.getWidth();
			int h = myBitmap.getHeight(); 
			int l = Math.max(w, h);
			int s = Math.min(w, h);
		
			// The target grows with the aspect ratio: at 1080 with a 1000×500 image, 291.6 × 1000
			// / 500 = 583 pixels, passed to MyBitmapUtil.scaleBitmap.
			int scaledW = (int) ((screenWidth * 0.27f) * l / s);
			Bitmap scaledBmp = MyBitmapUtil.scaleBitmap( myBitmap , scaledW ) ; 

			HandleLocalBitmap.putFilmBmp2Local(mActivity, myBitmap, "." + imageName + "l", Bitmap.CompressFormat.PNG, false);
			HandleLocalBitmap.putFilmBmp2Local(mActivity, scaledBmp, "." + imageName, Bitmap.CompressFormat.WEBP, false);
	
		} catch (Exception e) {

		}
	}
	
	/**
	 * Carries the already validated caption to send2Community on a worker thread.
	 */
	private static class Send2CmntyRunnable implements Runnable {
		String comment ;
		private WeakReference<MyShareView> reference;

		Send2CmntyRunnable(String c , MyShareView activity) {
			this.comment = c;
			reference = new WeakReference<MyShareView>(activity);
		}

		@Override
		public void run() {
			reference.get().send2Community( comment);
		}
	}

	/**
	 * Uploads myBitmap as quality-100 JPEG to object storage under imageName, then posts its
	 * metadata, address and flags to the server and reports the result through mHandler. The
	 * progress dialog is opened first and always closed in finally.
	 */
	private void send2Community( String comment) {
		ByteArrayOutputStream output = null ;
		try {

			//开启进度对话框
			mHandler.sendEmptyMessage(MSG_SHOW_PROGRESS); 
			//开启输出流
			output = new ByteArrayOutputStream();
			// Quality 100 keeps the largest JPEG; the bytes go into memory before the upload.
			myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);

			//往百度云中放一张图片
			BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
			BosClient c = mSaveImageUtil.createBosClient( "gz.bcebos.com" );
			//注意，bucket的名字要跟秘钥对应的哦
			mSaveImageUtil.putObject( c , imageName, output.toByteArray(),"mmtdata");
	        
			// The bundle carries the caption and an address string built from locationType.
			Bundle subtitleBundle = new Bundle() ;
			subtitleBundle.putString("comment", comment);
			
			// The parts are joined with "-": type 1 sends the city, type 2 city-district, type 3
			// city-description and type 0 an empty string; EditAddrDescListener rejects "-" in
			// descriptions for this reason.
			if( locationType == 0 ){
				subtitleBundle.putString("address", "");
			}else if( locationType == 1 ){
				subtitleBundle.putString("address", city );
			}else if( locationType == 2 ){
				subtitleBundle.putString("address", city + "-" + district );
			}else if( locationType == 3 ){
				subtitleBundle.putString("address", city + "-" + customedDescStr );
			}

			ArrayList<String> imgList = new ArrayList<String>();  
			imgList.add(imageName);  

			//把图片信息提交到服务器
			String resultStr = new PostImageToServer().postImage(myBitmap.getWidth(), myBitmap.getHeight(), phoneNumString, imgList,
					subtitleBundle, timeString, imageMd5,"21", 
					latitude , longitude , phoneNumString , ifShareToNearImgs , 
					mHandler , selectPoiIdInGaode , 0 ,"" );
			// Only the exact reply "3000" counts as success; any other reply is passed along in
			// the failure message.
			if ("3000".equals(resultStr)) {
				//发送图片上传成功的通知
				mHandler.sendEmptyMessage(UPLOAD_SUCCESSFULLY);
			} else {
				Message message = new Message() ;
				message.what = UPLOAD_FAILED ;
				message.obj = resultStr ; 
				mHandler.sendMessage( message ) ;
			}

		}catch (Exception e) {
			Message message = new Message() ;
			message.what = UPLOAD_FAILED ;
			message.obj = "" ; 
			mHandler.sendMessage( message ) ;
		}catch (OutOfMemoryError e) {
			
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to report
			// failure.
			Message message = new Message() ;
			message.what = UPLOAD_FAILED ;
			message.obj = "" ;
			mHandler.sendMessage( message ) ;
		}finally {
			// The stream is closed and the progress dialog closed on every path, including
			// failures.
			try {
				if ( output != null ) {
					output.close();
				}
			} catch (Exception e) { 
			}
			//关闭进度对话框
			mHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS); 
		}
	}
	
	/**
	 * Runs getImgName on a worker thread; it is started from getMyView and again from
	 * share2Community while the status is empty.
	 */
	private static class GetImageNameRunnable implements Runnable {
		private WeakReference<MyShareView> reference;
		public GetImageNameRunnable( MyShareView activity) {
			reference = new WeakReference<MyShareView>(activity);
		}
		@Override
		public void run() {
			reference.get().getImgName();
		}
	}
	
	/**
	 * Asks the server whether this user can post this image, using phone and MD5, and maps the
	 * reply to sendStatus. A 14-character reply counts as success and forms the name
	 * phone_reply.jpg; without network nothing changes.
	 */
	private void getImgName() {
		// The hash is computed only the first time, so repeated checks skip the work.
		if (imageMd5.isEmpty()) {
			imageMd5 = MyAppSecurityUtil.getBmpMD5(myBitmap);
		}

		if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			timeString = new PostImageToServer().checkIfImageExisted(phoneNumString, imageMd5);
			// A success reply is recognised only by its length; the refusal codes are matched as
			// exact strings.
			if (timeString.length() == 14) {
				sendStatus = STATUS_OK;
				imageName = phoneNumString + "_" + timeString + ".jpg";
			} else if (STATUS_SEND_TOO_MUCH.equals(timeString)) {
				sendStatus = STATUS_SEND_TOO_MUCH;
			} else if (STATUS_FORBIDDEN.equals(timeString)) {
				sendStatus = STATUS_FORBIDDEN;
			} else if (STATUS_EXIST.equals(timeString)) {
				sendStatus = STATUS_EXIST;
			} else if (STATUS_BANNED.equals(timeString)) {
				// 被封禁时保持发送状态不变
			}
		}
	}
	
	/**
	 * Runs on the handler thread and applies worker results to the UI: progress open and close,
	 * upload toasts and dialogs, sentence insertion and plain toasts.
	 */
	private void handleMy(Message msg ){
		switch (msg.what) {
		case MSG_SHOW_PROGRESS: //展示进度框
			mMyProgressDialog.showProgress(); 
			break;
		case MSG_CLOSE_PROGRESS: //关闭进度框
			// Closes through closeProgressWithMinInterval rather than at once.
			mMyProgressDialog.closeProgressWithMinInterval(); 
			break;
		case UPLOAD_FAILED: //照片上传失败 
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.share_cmnty_failed), screenWidth);
			break;
		case UPLOAD_SUCCESSFULLY: //照片上传成功
			// Marks the image as sent before the dialog, so a further send tap shows the
			// already-shared toast instead of uploading again.
			sendStatus = STATUS_EXIST;

			WarningDialog mWarningDialog = new WarningDialog(mActivity, screenWidth);
			mWarningDialog.setContentTxt(mActivity.getString(R.string.share_to_cmnty_successfully));
			mWarningDialog.setBtnTxt(mActivity.getString(R.string.go_to_cmnty));

			mWarningDialog.setImgRes(R.drawable.share_to_cmnty_successfully);

			// The dialog's button calls the owner's confirm callback through
			// BackToCommunityListener.
			MyWarningDialogBtnListener listener = new BackToCommunityListener();
			mWarningDialog.setMyWarningDialogBtnListener(listener);
			mWarningDialog.showDialog(navigationBarH);
			break;
		case GET_SENTENCE:
			try{
				// Expects an object whose "sentences" array holds catalogues, each with a "list"
				// of entries carrying an int "sex" and a string "c"; malformed JSON, or an empty
				// array that makes the modulo divide by zero, ends in the catch and leaves the
				// caption unchanged.
				mSentencesJSONArray = (JSONArray) new JSONObject( (String) msg.obj ).get("sentences");
				Random mRandom = new Random();

				// Picks a random catalogue and a random entry. In a list of 5 starting at entry 3,
				// the scan tries entries 4, 0, 1 and 2 in that order; with mySex 0 only sex 0
				// entries qualify.
				int catalog1 = Math.abs(mRandom.nextInt()) % mSentencesJSONArray.length();
				JSONArray sentenceList = mSentencesJSONArray.getJSONObject(catalog1).getJSONArray("list");
				int catalog2 = Math.abs(mRandom.nextInt()) % sentenceList.length();
				JSONObject s = sentenceList.getJSONObject(catalog2);
				int sex = s.getInt("sex");

				// An entry with sex 0 suits everyone. Otherwise the rest of the same list is
				// scanned for one with sex 0 or mySex; with none, the field is left as it is.
				if (sex != 0 && sex != mySex) {
					for (int i = 1; i < sentenceList.length(); i++) {
						int catalog21 = (catalog2 + i) % sentenceList.length();
						s = sentenceList.getJSONObject(catalog21);
						sex = s.getInt("sex");
						if (sex == 0 || sex == mySex) {
							break;
						}
					}
					if (sex != 0 && sex != mySex) {
						break;
					}
				}

				// Reached only with a qualifying entry, because otherwise the break above leaves
				// the switch.
				String c = s.getString("c");

				// The sentence is used only if the caption is still empty, so text typed during
				// the fetch is kept.
				if (editMyComment.getText().toString().isEmpty()) {
					editMyComment.setText(c);
					editMyComment.setSelection(c.length());
				}
			}catch(Exception e ){
				
			}
			break;
		case TOAST:
			MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
			break;
		}
	}
	
	
	
	
	/**
	 * Forwards the success dialog's button press to the owner's confirm callback with null.
	 */
	private class BackToCommunityListener implements MyWarningDialogBtnListener {
		public BackToCommunityListener() {
		}
		
		@Override
		public void onClick() {
			if (mImgProcessBtnListener != null) {
				mImgProcessBtnListener.confirm(null);
			}
		}
	}
	
	//注意要把handler放置在静态内部类中，避免内存泄漏
	private static class MyHandler extends Handler {
		/**
		 * Holds the view weakly so queued messages do not keep it alive, and drops messages once
		 * it has been collected.
		 */
		private WeakReference<MyShareView> reference;
		public MyHandler(MyShareView xwalkWebView) {
			reference = new WeakReference<MyShareView>(xwalkWebView);
		}
		@Override
		public void handleMessage(Message msg) { // 此方法在ui线程运行
			super.handleMessage(msg);

			// Messages for a collected view are ignored.
			MyShareView cropImageView = reference.get();
			if (cropImageView != null) {
				cropImageView.handleMy(msg);
			}
		}
	};

	/**
	 * Validates the typed place description and, when it passes, applies it and closes the edit
	 * dialog; a rejected entry shows a toast and leaves the dialog open.
	 */
	private class EditAddrDescListener implements OnClickListener {
		Dialog dialog ;
		EditText editAddrDesc ;
		
		EditAddrDescListener( Dialog dlg , EditText editText ){
			dialog = dlg ;
			editAddrDesc = editText ;
		}
		@Override
		public void onClick(View v) {
			// The text is trimmed, and spaces are reduced by StringUtil.removeExtraSpace with mode
			// 1, before any check.
			String add = StringUtil.removeExtraSpace( editAddrDesc.getText().toString().trim() , 1 ) ; 
			
			if (EmojiUtil.isContainEmoji(add)) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_special_letter_in_str), screenWidth);
				
			}else if (StringUtil.isContainFuck( add )) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
				
			}else if ( add.contains("-") ) {
				// "-" separates the address parts in send2Community, so it is refused here.
				MyToastUtil.showToast(mActivity, "请不要包含“-”字符哦", screenWidth);
				
			}else{
				dialog.dismiss(); 
				customedDescStr = add ;
				
				// An empty description falls back to city only (type 1) and hides the edit button
				// while keeping its space; text makes it type 3 with the button visible.
				if( customedDescStr.isEmpty() ){
					locationType = 1 ;
					costumedAllAddressStr = StringUtil.removeCityTailWord( city ) ;
					editLocationBtn.setVisibility(View.INVISIBLE);
					
				}else{
					locationType = 3 ;
					costumedAllAddressStr = StringUtil.removeCityTailWord( city ) + " "+ customedDescStr  ;
					editLocationBtn.setVisibility(View.VISIBLE);
				}
				
				// A typed description replaces any POI picked from the list, so the POI id is
				// cleared.
				selectPoiIdInGaode = "" ;
				dialogLocationTxt.setText( costumedAllAddressStr );
			} 
		}
	}
	
	//搜索细节
	private ArrayList<MyPoiItem> mData;
	/**
	 * Text of the newest search; MyOnPoiSearchListener drops any reply for a different text.
	 */
	private String lastPoiSearchKey = "";
	/**
	 * Starts an asynchronous POI search for the text within 50 × 1000 = 50,000 metres of the
	 * stored coordinates, first page of up to 100 items; without network it shows a toast and
	 * keeps the old search key.
	 */
	private void searchPoi( String s ){
		try{   
			if( MyNetWorkUtil.isNetworkAvailable(mActivity)  ){ 
				// The key is recorded before the search starts, so only this search's reply is
				// accepted.
				lastPoiSearchKey = s ;
				//keyWord表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示搜索区域，空字符串代表在全国范围内进行搜索
				PoiSearch.Query query = new PoiSearch.Query( s , "", "" );
				query.setPageSize(100);// 设置每页最多返回多少条poiitem
				query.setPageNum(1);//设置查询页码
				PoiSearch poiSearch = new PoiSearch(mActivity, query);
				poiSearch.setOnPoiSearchListener(new MyOnPoiSearchListener( s ));
				//设置搜索附近的poi的范围
				poiSearch.setBound( new PoiSearch.SearchBound( new LatLonPoint( latitude , longitude ) ,50*1000)  );
				// The reply arrives in MyOnPoiSearchListener.onPoiSearched.
				poiSearch.searchPOIAsyn();//异步搜索 
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		}catch(Exception e ){
			
		}
	}
	
	/**
	 * Views of the most recent edit-location dialog, written when it opens and read by search
	 * callbacks.
	 */
	private PullRefreshLinearLayout mPoiListPullLyt;
	private ListView mListView;
	private LocationPoiAdapter mPoiAdapter;
	
	/**
	 * Can be set at any time; until it is set, close and confirm events are ignored.
	 */
	public void setImgProcessBtnListener( ImgProcessBtnListener l ){
		mImgProcessBtnListener = l ;
	}

}
