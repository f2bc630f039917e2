/*
 * Loads the image file named in the launching intent on a worker thread, shrinks it, shows it, and
 * lets the user crop it, filter it or open a share page before going back to CommunityActivity.
 * onCreate reads the extras and screen size first, because every later step depends on them. It
 * then builds the views and starts decoding. getImg hands the bitmap to the UI thread through
 * MyHandler, and handleMy shows it and can open the pre-crop page at once. A second thread starts
 * an AMap location fix, whose reverse-geocoded neighbourhood is later handed to the share page.
 * The status field records which page is open, and onKeyDown uses it to decide what the back key
 * does.
 */
package com.melvitro.memory;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.community.dialog.ImageWithWordsDialog;
import com.community.dialog.ShareImgDialog;
import com.community.dialog.WarningDialog;
import com.community.dialog.ZoomImgDialog;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.MyCropView;
import com.selnerel.process.MyFilterView;
import com.selnerel.process.MyShareView;
import com.my.control.BaseActivity;
import com.my.other.FullScreenUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NavigationUtil;
import com.my.other.PhotoUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StatusBarUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;

import java.io.FileInputStream;
import java.lang.ref.WeakReference;

/**
 * 图片编辑
 * 
 * 功能有：裁剪、滤镜、生成加字图片、分享
 * 
 */
public class BasicProcessActivity extends BaseActivity {

	private MyApplication myApplication = null;

	private Context mContext;

	private RelativeLayout mainContainer;// 主页

	private ImageView imgVw;

	private RelativeLayout subviewContainer;// 子页面

	private int screenWidth;
	private int screenHeight;

	private int navigationBarH = 0;// 虚拟导航栏高度

	private int titleMarginTop;
	private int titleH;
	private int titleBM;

	private int bottomH;// 底部栏高度

	// 定位
	private AMapLocationClient mLocationClient = null;
	/**
	 * Set by MyLocationListener on the first fix and passed to MyShareView each time the share
	 * page opens; stays null if no fix has arrived by then.
	 */
	private AMapLocation location = null;
	/**
	 * Neighbourhood text from the reverse geocode; the share page gets whatever value it holds
	 * when it opens, so a later geocode result does not reach an already open page.
	 */
	private String locatedDescStr = "";

	// 传值
	private String imgPath;
	/**
	 * imgW and imgH come from the intent and size the decode sample; crop and filter confirmations
	 * overwrite them with the new bitmap's size.
	 */
	private int imgW;
	private int imgH;
	private boolean preCrop = false;// 是否在进入页面默认显示预裁剪

	/**
	 * Written on the decode thread and read on the UI thread only after MSG_WHAT_SHOW_IMG arrives;
	 * crop and filter confirmations replace it.
	 */
	private Bitmap bmp = null;
	private MyHandler myHandler;
	private final int MSG_WHAT_SHOW_IMG = 1;

	/**
	 * Raw text from the words dialog; an empty value makes that dialog show the click_to_input
	 * placeholder instead.
	 */
	private String myTmpCardComment = "";
	/**
	 * Cleaned copy of the card comment used as the share text; it is cleared whenever the cleaned
	 * text has more than five lines.
	 */
	private String myTmpShardComment = "";

	/**
	 * Set to a subview constant just before that page is built, and reset to MAIN_VIEW by
	 * hideSubview and hideShareSubview; onKeyDown switches on it.
	 */
	private int status = 0;// 当前选择模式，0主视图 1裁剪 2预裁剪 3滤镜 4分享

	private final int MAIN_VIEW = 0;
	private final int SUBVIEW_CROP = 1;
	private final int SUBVIEW_PRE_CROP = 2;
	private final int SUBVIEW_FILTER = 3;
	private final int SUBVIEW_SHARE = 4;

	/**
	 * Kept after the share page opens so the back key can read its comment; the back key sets it
	 * to null again.
	 */
	private MyShareView myShareView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		mContext = BasicProcessActivity.this;

		// Must run before findView, which sizes every view from screenWidth, and before getMyBmp,
		// which needs imgPath, imgW and imgH from the intent.
		getDisplayParams();// 先获取长宽
		setStatusBar();

		setContentView(R.layout.activity_img_process);
		findView();

		getMyBmp();

		// getLocation runs off the UI thread; the location client reports back through
		// MyLocationListener.
		new Thread(new LocationRunnable(this)).start();

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setStatusBar() {
		try {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 沉浸模式21
				Window window = getWindow();
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
			FullScreenUtil.fitWidow(this);
		} catch (Exception e) {
		}

	}

	private void getLocation() {
		try {
			// Nothing happens without a network, so location and locatedDescStr then stay unset.
			if (MyNetWorkUtil.isNetworkAvailable(mContext)) {

				// The client is built once with its listener; later calls only restart it.
				if (mLocationClient == null) {
					MyLocationListener myListener = new MyLocationListener();
					MyLocation mLocation = new MyLocation(mContext);
					mLocationClient = mLocation.getGaodeLocationClient(myListener);
				}
				mLocationClient.startLocation();

			}
		} catch (Exception e) {

		}
	}

	private void getMyBmp() {
		try {
			// The handler is created here, on the UI thread inside onCreate, so its messages run
			// on the main looper; it must exist before the thread starts because getImg sends to
			// it.
			myHandler = new MyHandler(this);
			new Thread(new GetImgRunnable(imgPath, imgW, imgH, this)).start();
		} catch (Exception e) {

		}
	}

	private void getImg(String path, int w, int h) {

		FileInputStream fis = null;

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();

			options.inJustDecodeBounds = false;

			// Sample factor from the reported size: a 4000x3000 image gives 12000000 / 2250000 = 5
			// by integer division, sqrt 2.23, so scale 2. An image under 1500x1500 pixels, or
			// missing imgW/imgH extras, gives 0, which BitmapFactory treats as 1 (full size). The
			// decoder also rounds other values down to a power of two.
			int totalPicSize = w * h;
			int maxSize = 1500 * 1500;
			int scale = (int) Math.sqrt(totalPicSize / maxSize);

			options.inSampleSize = scale;// 设置缩放比例

			fis = new FileInputStream(path);

			bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);

			// The rotation is read from the same open descriptor after decoding, and the bitmap is
			// turned only when it is non-zero.
			int degree = PhotoUtil.readPictureDegree(fis.getFD());
			if (degree != 0) {
				bmp = PhotoUtil.rotaingImageView(degree, bmp);
			}

			// A failed decode leaves this page at once with no transition. Exceptions above leave
			// it the same way.
			if (bmp != null) {

				int bmpW = bmp.getWidth();
				int bmpH = bmp.getHeight();

				// Shrinks so the shorter side equals a target of max(screenWidth, 1500) capped at
				// 1800. A 1080-wide screen gives 1500, and a 3000x2250 bitmap gets ratio 1500/2250
				// = 0.667, becoming 2000x1500. A ratio of 1 or more leaves the bitmap unchanged,
				// so it is never enlarged.
				int minWAndH = Math.min(bmpW, bmpH);

				int resize = Math.max(screenWidth, 1500);// 最短边调整的目标值
				resize = Math.min(resize, 1800);

				float resizeRatio = (float) resize / (float) minWAndH;
				if (resizeRatio < 1f) {

					Matrix matrix = new Matrix();
					matrix.setScale(resizeRatio, resizeRatio);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmpW, bmpH, matrix, true);

				}

				// Views may only be touched on the UI thread, so the display is handed to
				// MyHandler instead of being done here.
				myHandler.sendEmptyMessage(MSG_WHAT_SHOW_IMG);

			} else {
				backToCommunity(false);
			}

		} catch (Exception e) {
			backToCommunity(false);
		} finally {

			// Runs on success and failure alike, so the file descriptor is closed even after
			// backToCommunity.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {

				}
			}

		}

	}

	/**
	 * Carries the intent values into the worker thread and reaches the activity through a weak
	 * reference.
	 */
	private static class GetImgRunnable implements Runnable {

		String path;
		int w;
		int h;

		private WeakReference<BasicProcessActivity> reference;

		GetImgRunnable(String path, int w, int h, BasicProcessActivity activity) {
			this.path = path;
			this.w = w;
			this.h = h;

			reference = new WeakReference<BasicProcessActivity>(activity);

		}

		@Override
		public void run() {
			reference.get().getImg(path, w, h);
		}
	}

	/**
	 * Holds the activity weakly so a queued message does not keep it alive; a message that arrives
	 * after the activity is gone is dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<BasicProcessActivity> reference;

		public MyHandler(BasicProcessActivity activity) {
			reference = new WeakReference<BasicProcessActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BasicProcessActivity activity = reference.get();
			if (activity != null) {
				activity.handleMy(msg);
			}
		}
	}

	/**
	 * Pre-crop opens only here, after the bitmap exists, because showPreCropView does nothing
	 * while bmp is null.
	 */
	private void handleMy(Message msg) {
		switch (msg.what) {

		case MSG_WHAT_SHOW_IMG:
			imgVw.setImageBitmap(bmp);

			if (preCrop) {
				showPreCropView();
			}
			break;

		default:
			break;
		}
	}

	private void getDisplayParams() {
		Intent intent = getIntent();

		// Missing extras give null path, zero sizes and no pre-crop.
		imgPath = intent.getStringExtra("imgPath");
		imgW = intent.getIntExtra("imgW", 0);
		imgH = intent.getIntExtra("imgH", 0);
		preCrop = intent.getBooleanExtra("preCrop", false);

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		navigationBarH = NavigationUtil.getNavigationBarSize(this, screenWidth);// 虚拟导航栏高度

		titleMarginTop = StatusBarUtil.getStatusBarHeight(this, screenWidth);// 状态栏高度，以px为单位

		// Bottom tool bar height, 31% of the width: 1080 px gives 334. The navigation bar height
		// is added to it in findView.
		bottomH = (int) (screenWidth * 0.31f);

	}

	/**
	 * Opens only once the bitmap exists and imgVw has been laid out (height above 0). The dialog
	 * gets the space left between the title area and the bottom bar. At width 1080 that is
	 * topMargin = status bar + 172 + 30, and removeH = 334 + navigation bar. It gets a mutable
	 * copy of bmp, so zooming cannot change the edited bitmap.
	 */
	private void showZoomDialog() {

		try {

			if (bmp != null && imgVw.getHeight() > 0) {

				int removeH = bottomH + navigationBarH;
				int topMargin = titleMarginTop + titleBM + titleH;

				int dialogW = screenWidth;

				ZoomImgDialog mZoomImgDialog = new ZoomImgDialog(this, removeH,
						topMargin, dialogW, navigationBarH);
				mZoomImgDialog.setViewBgColor(0xffe8e8e8);
				mZoomImgDialog
						.setDialogDismissListener(new ZoomDialodDismissListener());

				Bitmap showBmp = bmp.copy(bmp.getConfig(), true);
				int showImgHeight = imgVw.getHeight();
				mZoomImgDialog.showDialog(showBmp, showImgHeight);

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Dismissing the zoom dialog needs no action here.
	 */
	private class ZoomDialodDismissListener implements
			ZoomImgDialog.DialogDismissListener {

		@Override
		public void dismiss() {

		}

	}

	/**
	 * Sizes every bar, button, margin and text from screenWidth so the layout keeps its
	 * proportions on any screen. At 1080 px the title is 172 tall with a bottom margin of 30, and
	 * the icons are 97 square.
	 */
	private void findView() {
		mainContainer = (RelativeLayout) findViewById(R.id.basic_img_process_mainview_container);

		MyOnClickListener listener = new MyOnClickListener();

		imgVw = (ImageView) findViewById(R.id.basic_img_process_imgvw);
		imgVw.setOnTouchListener(new MyImgTouchListener());
		imgVw.setOnClickListener(new MyImgClickListener());

		// 顶部标题栏
		titleH = (int) (screenWidth * 0.16f);
		titleBM = (int) (screenWidth * 0.028f);
		RelativeLayout titleBarLyt = (RelativeLayout) findViewById(R.id.basic_img_process_title_bar_lyt);
		ViewGroup.MarginLayoutParams mtitleBarLytParams = (ViewGroup.MarginLayoutParams) titleBarLyt
				.getLayoutParams();
		mtitleBarLytParams.height = titleH;
		mtitleBarLytParams.bottomMargin = titleBM;
		// Pushes the title bar below the status bar, which setStatusBar lets content draw under.
		mtitleBarLytParams.topMargin = titleMarginTop;// 顶部
		titleBarLyt.setLayoutParams(mtitleBarLytParams);

		// 返回
		int mBackPaddingL = (int) (screenWidth * 0.037f);
		int mBackPaddingR = (int) (screenWidth * 0.07f);
		ImageButton backBtn = (ImageButton) titleBarLyt
				.findViewById(R.id.basic_img_process_title_bar_back_imgbtn);
		ViewGroup.MarginLayoutParams mbackBtnParams = (ViewGroup.MarginLayoutParams) backBtn
				.getLayoutParams();
		mbackBtnParams.width = titleH;
		backBtn.setLayoutParams(mbackBtnParams);
		backBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
				R.drawable.community_back, mContext));// 按钮
		backBtn.setPadding(mBackPaddingL, 0, mBackPaddingR, 0);
		backBtn.setOnClickListener(listener);

		// 分享按钮，图标+文字
		int shareLytH = (int) (screenWidth * 0.08f);// 高度
		LinearLayout shareLyt = (LinearLayout) titleBarLyt
				.findViewById(R.id.basic_img_process_title_bar_share_lyt);
		ViewGroup.MarginLayoutParams mshareLytParams = (ViewGroup.MarginLayoutParams) shareLyt
				.getLayoutParams();
		mshareLytParams.height = shareLytH;
		mshareLytParams.setMargins(0, 0,
				(int) (screenWidth * 0.036f), 0);
		shareLyt.setLayoutParams(mshareLytParams);
		shareLyt.setOnClickListener(listener);

		int shareBtnML = (int) (screenWidth * 0.02f);

		int shareBtnL = (int) (screenWidth * 0.04f);
		ImageView shareBtn = (ImageView) shareLyt
				.findViewById(R.id.basic_img_process_title_bar_share_imgbtn);
		ViewGroup.MarginLayoutParams mshareBtnParams = (ViewGroup.MarginLayoutParams) shareBtn
				.getLayoutParams();
		mshareBtnParams.width = shareBtnL;
		mshareBtnParams.height = shareBtnL;
		mshareBtnParams.setMargins(shareBtnML, 0, 0, 0);
		shareBtn.setLayoutParams(mshareBtnParams);
		shareBtn.setAlpha(0.66f);

		TextView shareTxt = (TextView) shareLyt
				.findViewById(R.id.basic_img_process_title_bar_share_txt);
		shareTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);// 文字大小
		shareTxt.setPadding((int) (screenWidth * 0.005f), 0,
				(int) (screenWidth * 0.028f), 0);

		// 底部
		RelativeLayout bottomProcessLyt = (RelativeLayout) findViewById(R.id.basic_img_process_bottom_lyt);
		ViewGroup.MarginLayoutParams mbottomProcessLytParams = (ViewGroup.MarginLayoutParams) bottomProcessLyt
				.getLayoutParams();
		// The bottom layout reaches under the navigation bar, so its height adds that bar to keep
		// the visible part at bottomH.
		mbottomProcessLytParams.height = bottomH + navigationBarH;// 高度,要加上导航栏高度
		bottomProcessLyt.setLayoutParams(mbottomProcessLytParams);

		int processLytMT = (int) (screenWidth * 0.10f);
		LinearLayout subBottomProcessLyt = (LinearLayout) bottomProcessLyt
				.findViewById(R.id.basic_img_process_bottom_sublyt);
		ViewGroup.MarginLayoutParams msubBottomProcessLytParams = (ViewGroup.MarginLayoutParams) subBottomProcessLyt
				.getLayoutParams();
		msubBottomProcessLytParams.topMargin = processLytMT;
		subBottomProcessLyt.setLayoutParams(msubBottomProcessLytParams);

		int processLytMW = (int) (screenWidth * 0.05f);
		LinearLayout processLyt1 = (LinearLayout) subBottomProcessLyt
				.findViewById(R.id.basic_img_process_bottom_child_lyt1);
		ViewGroup.MarginLayoutParams mprocessLyt1Params = (ViewGroup.MarginLayoutParams) processLyt1
				.getLayoutParams();
		mprocessLyt1Params.setMargins(processLytMW, 0, processLytMW, 0);
		processLyt1.setLayoutParams(mprocessLyt1Params);
		LinearLayout processLyt2 = (LinearLayout) subBottomProcessLyt
				.findViewById(R.id.basic_img_process_bottom_child_lyt2);
		ViewGroup.MarginLayoutParams mprocessLyt2Params = (ViewGroup.MarginLayoutParams) processLyt2
				.getLayoutParams();
		mprocessLyt2Params.setMargins(processLytMW, 0, processLytMW, 0);
		processLyt2.setLayoutParams(mprocessLyt2Params);
		LinearLayout processLyt3 = (LinearLayout) subBottomProcessLyt
				.findViewById(R.id.basic_img_process_bottom_child_lyt3);
		ViewGroup.MarginLayoutParams mprocessLyt3Params = (ViewGroup.MarginLayoutParams) processLyt3
				.getLayoutParams();
		mprocessLyt3Params.setMargins(processLytMW, 0, processLytMW, 0);
		processLyt3.setLayoutParams(mprocessLyt3Params);
		processLyt3.setVisibility(View.GONE);// 去掉加字功能

		// 等比例布局
		int imtBtnP1 = (int) (screenWidth * 0.015f);
		int imtBtnP2 = (int) (screenWidth * 0.015f);

		int imgBtnL = (int) (screenWidth * 0.09f);

		ImageButton imgProcessBtn1 = (ImageButton) processLyt1
				.findViewById(R.id.basic_img_process_bottom_child_imgbtn1);
		ViewGroup.MarginLayoutParams mimgProcessBtn1Params = (ViewGroup.MarginLayoutParams) imgProcessBtn1
				.getLayoutParams();
		mimgProcessBtn1Params.width = imgBtnL;
		mimgProcessBtn1Params.height = imgBtnL;
		imgProcessBtn1.setLayoutParams(mimgProcessBtn1Params);
		imgProcessBtn1.setPadding(imtBtnP1, imtBtnP1, imtBtnP1, imtBtnP1);
		imgProcessBtn1.setImageDrawable(PressedButtonUtil
				.pressedButtonDrawableC(R.drawable.basic_img_process_crop,
						mContext));
		imgProcessBtn1.setOnClickListener(listener);
		float txtSize = screenWidth * 0.03f;
		TextView imgProcessTxt1 = (TextView) processLyt1
				.findViewById(R.id.basic_img_process_bottom_child_txt1);
		imgProcessTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
		ImageButton imgProcessBtn2 = (ImageButton) processLyt2
				.findViewById(R.id.basic_img_process_bottom_child_imgbtn2);
		ViewGroup.MarginLayoutParams mimgProcessBtn2Params = (ViewGroup.MarginLayoutParams) imgProcessBtn2
				.getLayoutParams();
		mimgProcessBtn2Params.width = imgBtnL;
		mimgProcessBtn2Params.height = imgBtnL;
		imgProcessBtn2.setLayoutParams(mimgProcessBtn2Params);
		imgProcessBtn2.setPadding(imtBtnP2, imtBtnP2, imtBtnP2, imtBtnP2);
		imgProcessBtn2.setImageDrawable(PressedButtonUtil
				.pressedButtonDrawableC(R.drawable.basic_img_process_filter,
						mContext));
		imgProcessBtn2.setOnClickListener(listener);

		TextView imgProcessTxt2 = (TextView) processLyt2
				.findViewById(R.id.basic_img_process_bottom_child_txt2);
		imgProcessTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		ImageButton imgProcessBtn3 = (ImageButton) processLyt3
				.findViewById(R.id.basic_img_process_bottom_child_imgbtn3);
		ViewGroup.MarginLayoutParams mimgProcessBtn3Params = (ViewGroup.MarginLayoutParams) imgProcessBtn3
				.getLayoutParams();
		mimgProcessBtn3Params.width = imgBtnL;
		mimgProcessBtn3Params.height = imgBtnL;
		imgProcessBtn3.setLayoutParams(mimgProcessBtn3Params);
		imgProcessBtn3.setPadding(imtBtnP2, imtBtnP2, imtBtnP2, imtBtnP2);
		imgProcessBtn3
				.setImageDrawable(PressedButtonUtil
						.pressedButtonDrawableC(
								R.drawable.basic_img_process_img_with_words,
								mContext));
		imgProcessBtn3.setOnClickListener(listener);

		TextView imgProcessTxt3 = (TextView) processLyt3
				.findViewById(R.id.basic_img_process_bottom_child_txt3);
		imgProcessTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

		// All three buttons start dimmed to 40% opacity.
		imgProcessBtn1.setAlpha(0.4f);
		imgProcessBtn2.setAlpha(0.4f);
		imgProcessBtn3.setAlpha(0.4f);
		// The labels share the listener, and MyOnClickListener maps each label id to the same
		// action as its button.
		imgProcessTxt1.setOnClickListener(listener);
		imgProcessTxt2.setOnClickListener(listener);
		imgProcessTxt3.setOnClickListener(listener);

		// 子页面
		subviewContainer = (RelativeLayout) findViewById(R.id.basic_img_process_subview_container);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 返回结果监听
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Only reachable from the third button and label, which findView hides. The dialog gets the
	 * current card comment, or the placeholder with setIsCommentEmpty(true), and reports edits
	 * back through MyChangeWordListener.
	 */
	private void showImgWithWordView() {

		try {
			(new VibratorUtil(this)).startVibrator();
			if (bmp != null) {

				ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(
						this, bmp, myTmpCardComment.length() == 0 ? getString(R.string.click_to_input) : myTmpCardComment,
						screenWidth, titleH, R.style.subview_dialog);// 长宽限制

				mImageWithWordsDialog
						.setIsCommentEmpty(myTmpCardComment.length() == 0);

				mImageWithWordsDialog.setFullMode(navigationBarH,
						titleMarginTop);
				mImageWithWordsDialog.setImgChangeable(false);

				mImageWithWordsDialog
						.setChangeWordListener(new MyChangeWordListener());

				mImageWithWordsDialog.showDialog();

			}
		} catch (Exception e) {

		}

	}

	private class MyChangeWordListener implements ImageWithWordsDialog.ChangeWordListener {

		@Override
		public void onChange(String str) {
			if (str != null) {
				myTmpCardComment = str.toString();
				String tmpStr = StringUtil
						.removeExtraEnterAndSpace(myTmpCardComment.trim());
				if (!tmpStr.isEmpty()) {
					if (tmpStr.split("\n").length <= 5) {
						myTmpShardComment = tmpStr;
					} else {
						myTmpShardComment = "";
					}
				} else {
					myTmpShardComment = "";
				}
			}
		}

	}

	/**
	 * Builds a fresh MyShareView each time with the location data and cleaned comment as they are
	 * now. The page slides in from the right while the main page slides out to the left. Nothing
	 * opens while bmp is null.
	 */
	private void showShareView() {
		try {
			(new VibratorUtil(this)).startVibrator();
			if (bmp != null) {
				status = SUBVIEW_SHARE;
				myShareView = new MyShareView(this, navigationBarH,
						titleMarginTop);
				myShareView.setMyLocation(location, locatedDescStr);
				myShareView.setImgProcessBtnListener(new MyShareViewListener());
				View view = myShareView.getMyView(bmp,
						StringUtil.removeExtraEnterAndSpace(myTmpShardComment
								.trim()), myTmpCardComment.isEmpty());
				subviewContainer.removeAllViews();
				subviewContainer.addView(view);

				Animation mAnimRightIn = AnimationUtils.loadAnimation(this,
						R.anim.subview_right_in);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(
						ViewAnimUtil.ANIM_FACTOR));
				subviewContainer.startAnimation(mAnimRightIn);
				subviewContainer.setVisibility(View.VISIBLE);

				Animation mAnimLeftOut = AnimationUtils.loadAnimation(this,
						R.anim.subview_left_out);
				mainContainer.startAnimation(mAnimLeftOut);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * confirm leaves for CommunityActivity with the slide transition. The argument-taking close
	 * closes the page and takes back its comment: a non-empty comment also replaces the card
	 * comment, and an empty one leaves the card comment as it was. The plain close does nothing.
	 */
	private class MyShareViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {

		}

		@Override
		public void confirm(Bitmap b) {
			backToCommunity(true);
		}

		@Override
		public void close(String comment, String topic, boolean allowDownload,
				ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

			try {

				hideShareSubview();

				myTmpShardComment = comment;
				if (!myTmpShardComment.isEmpty()) {
					myTmpCardComment = myTmpShardComment;
				}

				if (myShareView != null) {
					myShareView.clearcommentTemplateAnim();
				}

			} catch (Exception e) {

			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {// onResume之前
		super.onNewIntent(intent);

	}

	/**
	 * Reverses showShareView's animations. The page's views are removed only when the slide-out
	 * ends (ShareAnimListener), so the outgoing page stays drawn while it moves; hideSubview
	 * instead clears at once with no animation.
	 */
	private void hideShareSubview() {

		try {

			status = MAIN_VIEW;

			Animation mAnimRightOut = AnimationUtils.loadAnimation(this,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new ShareAnimListener());
			subviewContainer.startAnimation(mAnimRightOut);
			subviewContainer.setVisibility(View.INVISIBLE);

			Animation mAnimLeftIn = AnimationUtils.loadAnimation(this,
					R.anim.subview_left_in);
			mainContainer.startAnimation(mAnimLeftIn);

		} catch (Exception e) {

		}
	}

	private class ShareAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

			try {
				subviewContainer.removeAllViews();
			} catch (Exception e) {

			}

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * The mask strips the pointer index, so a second finger touching down opens the zoom dialog.
	 * Returning false lets the click listener still see the gesture, so a single tap also opens
	 * it.
	 */
	private class MyImgTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_POINTER_DOWN:
				showZoomDialog();
				break;

			default:
				break;
			}

			return false;
		}
	}

	private class MyImgClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			showZoomDialog();
		}

	}

	// 裁剪
	private void showCropView() {

		try {
			(new VibratorUtil(this)).startVibrator();
			if (bmp != null) {
				int w = bmp.getWidth();
				int h = bmp.getHeight();

				if (Math.min(w, h) < 350) {
					MyToastUtil.showToast(mContext,
							getString(R.string.too_small_to_crop), screenWidth);
				} else {
					status = SUBVIEW_CROP;
					MyCropView myCropView = new MyCropView(this);
					myCropView.setImgProcessBtnListener(new MyCropViewListener());
					myCropView.setFullMode(navigationBarH, titleMarginTop);
					View view = myCropView.getMyView(bmp, bottomH);
					subviewContainer.removeAllViews();
					subviewContainer.addView(view);
					subviewContainer.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Cancel returns to the main page, and confirm sends the cropped bitmap through cropConfirm's
	 * size checks.
	 */
	private class MyCropViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {
			hideSubview();
		}

		@Override
		public void confirm(Bitmap b) {
			cropConfirm(b);
		}

		@Override
		public void close(String comment, String topic, boolean allowDownload,
				ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

		}

	}

	// 预裁剪
	private void showPreCropView() {
		try {
			if (bmp != null) {
				status = SUBVIEW_PRE_CROP;
				MyCropView myCropView = new MyCropView(this);
				myCropView
						.setImgProcessBtnListener(new MyPreCropViewListener());

				myCropView.setFullMode(navigationBarH, titleMarginTop);
				View view = myCropView.getMyView(bmp, bottomH);
				subviewContainer.removeAllViews();
				subviewContainer.addView(view);
				subviewContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

	}

	private class MyPreCropViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {
			backToCommunity(true);
		}

		@Override
		public void confirm(Bitmap b) {
			cropConfirm(b);
		}

		@Override
		public void close(String comment, String topic, boolean allowDownload,
				ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

		}

	}

	// 滤镜
	private void showFilterView() {

		// The filter page works on the current bmp. Its confirm replaces the image, and its close
		// returns to the main page.
		try {
			(new VibratorUtil(this)).startVibrator();
			if (bmp != null) {
				status = SUBVIEW_FILTER;
				MyFilterView myFilterView = new MyFilterView(this);
				myFilterView.setImgProcessBtnListener(new MyFilterViewListener());

				myFilterView.setFullMode(navigationBarH, titleMarginTop);
				View view = myFilterView.getMyView(bmp, bottomH, 0);
				subviewContainer.removeAllViews();
				subviewContainer.addView(view);
				subviewContainer.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Crop results from both crop pages pass two checks, and on rejection a toast shows while the
	 * crop page stays open with status unchanged. First, the long side may be at most 16/9 of the
	 * short side: 1920x1080 gives 17280 against 17280 and passes, while 2000x1080 gives 18000 and
	 * fails. Second, the short side must be at least 350. Accepted results replace bmp, close the
	 * page and update imgW/imgH.
	 */
	private void cropConfirm(Bitmap b) {
		try {
			int bmpW = b.getWidth();
			int bmpH = b.getHeight();
			int mShortL = Math.min(bmpW, bmpH);
			int mLongL = Math.max(bmpW, bmpH);

			if (mLongL * 9 > mShortL * 16) {// 长度超太长，不能上传
				MyToastUtil.showToast(mContext,
						getString(R.string.img_too_long), screenWidth);
			} else {

				if (mShortL < 350) {
					MyToastUtil.showToast(mContext,
							getString(R.string.img_crop_too_small),
							screenWidth);
				} else {// 裁剪的图片最短边正常
					bmp = b;
					imgVw.setImageBitmap(bmp);// 显示
					hideSubview();
					imgW = bmpW;
					imgH = bmpH;
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Hides and empties the page at once with no animation; used for crop, pre-crop confirm and
	 * filter.
	 */
	private void hideSubview() {
		try {
			status = MAIN_VIEW;
			subviewContainer.setVisibility(View.INVISIBLE);
			subviewContainer.removeAllViews();
		} catch (Exception e) {

		}
	}

	private class MyFilterViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {
			hideSubview();
		}

		@Override
		public void confirm(Bitmap b) {

			// A null result leaves the current image, but the page still closes.
			if (b != null) {
				imgW = b.getWidth();
				imgH = b.getHeight();
				bmp = b;
				imgVw.setImageBitmap(bmp);
			}
			hideSubview();
		}

		@Override
		public void close(String comment, String topic, boolean allowDownload,
				ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {// home键，关闭屏幕再打开，可见
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {// home键，关闭屏幕
		super.onStop();

	}

	@Override
	protected void onDestroy() {

		// The content view is swapped for an empty layout before teardown.
		setContentView(R.layout.view_null);
		super.onDestroy();

		if (myHandler != null) {
			// Drops a queued MSG_WHAT_SHOW_IMG so handleMy cannot run after destroy.
			myHandler.removeCallbacksAndMessages(null);
		}

		// Stops and releases the location client and clears it, so a later callback cannot reuse
		// it.
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}

		MyBitmapUtil.setImageViewNull(imgVw);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	/**
	 * NEW_TASK with CLEAR_TASK removes this page and everything else in the task, leaving
	 * CommunityActivity as its only page; fromWhere 4 tells it where the user came from. The
	 * transition set after finish is the slide for user exits and no animation after a failed
	 * load.
	 */
	private void backToCommunity(boolean anim) {

		Intent intent = new Intent(this, CommunityActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);// 清空原任务栈
		intent.putExtra("fromWhere", 4);// 来自编辑页面
		startActivity(intent);
		finish();
		if (anim) {
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
		} else {
			overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		}

	}

	/**
	 * Confirming the warning dialog leaves through backToCommunity(true).
	 */
	private void showBackToCommunityDialog() {

		WarningDialog mWarningDialog = new WarningDialog(mContext, screenWidth);
		mWarningDialog.setContentTxt(getString(R.string.sure_to_exit_editing));
		mWarningDialog.setBtnTxt(getString(R.string.confirm));
		mWarningDialog.setImgRes(R.drawable.film3_dialog_icon3);
		mWarningDialog
				.setMyWarningDialogBtnListener(new BackToCommunityListener());
		mWarningDialog.showDialog(navigationBarH);

	}

	private class BackToCommunityListener implements WarningDialog.MyWarningDialogBtnListener {

		@Override
		public void onClick() {
			backToCommunity(true);
		}

	}

	/**
	 * Lets getLocation's network check and client setup run off the UI thread.
	 */
	private static class LocationRunnable implements Runnable {

		private WeakReference<BasicProcessActivity> reference;

		public LocationRunnable(BasicProcessActivity activity) {
			reference = new WeakReference<BasicProcessActivity>(activity);
		}

		@Override
		public void run() {
			reference.get().getLocation();
		}
	}

	private class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(final AMapLocation location) {

			try {
				if (location != null) {

					BasicProcessActivity.this.location = location;

					GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
					geocoderSearch
							.setOnGeocodeSearchListener(new MyOnGeocodeSearchListener());
					LatLonPoint latLonPoint = new LatLonPoint(
							BasicProcessActivity.this.location.getLatitude(),
							BasicProcessActivity.this.location.getLongitude());
					// This starts a reverse geocode of the fix, with radius 10 and AMap's coordinate
					// type. The result arrives in MyOnGeocodeSearchListener.
					RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10,
							GeocodeSearch.AMAP);
					geocoderSearch.getFromLocationAsyn(query);

				}
				if (mLocationClient != null) {
					mLocationClient.stopLocation();
				}
			} catch (Exception e) {

			}

		}

	}

	private class MyOnGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener {

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			try {

				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();

				String neighborhoodStr = regeocodeAddress.getNeighborhood();

				locatedDescStr = neighborhoodStr;

			} catch (Exception e) {

			}

		}

		/**
		 * Forward geocoding is never requested, so this does nothing.
		 */
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Each bottom button and its label share one case, so tapping either starts the same
			// action.
			switch (v.getId()) {

			case R.id.basic_img_process_title_bar_back_imgbtn:// 返回
				showBackToCommunityDialog();
				break;

			case R.id.basic_img_process_title_bar_share_lyt:
				showShareView();
				break;

			case R.id.basic_img_process_bottom_child_imgbtn1:
			case R.id.basic_img_process_bottom_child_txt1:
				showCropView();
				break;
			case R.id.basic_img_process_bottom_child_imgbtn2:
			case R.id.basic_img_process_bottom_child_txt2:
				showFilterView();
				break;
			case R.id.basic_img_process_bottom_child_imgbtn3:
			case R.id.basic_img_process_bottom_child_txt3:
				showImgWithWordView();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, whatever page is open; other keys go to the
		// default handling.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			switch (status) {
			case MAIN_VIEW:
				showBackToCommunityDialog();
				break;

			case SUBVIEW_CROP:
				hideSubview();
				break;

			case SUBVIEW_PRE_CROP:
				backToCommunity(true);
				break;

			case SUBVIEW_FILTER:
				hideSubview();
				break;

			// Same comment rule as the share page's close callback. The page starts closing first,
			// then its comment is read, and myShareView is cleared so the next visit builds a new
			// one. If myShareView is already null, the exception is caught after the page has
			// begun closing.
			case SUBVIEW_SHARE:

				try {
					hideShareSubview();
					myTmpShardComment = myShareView.getCommentStr();
					if (!myTmpShardComment.isEmpty()) {
						myTmpCardComment = myTmpShardComment;
					}
					myShareView = null;
				} catch (Exception e) {

				}
				break;

			default:
				break;
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
