package com.melvitro.memory;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelnoren.subtitle.MyAlbum;
import com.pelnoren.subtitle.MyAlbumAdapter;
import com.my.control.BaseActivity;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.PressedButtonUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * FilmActivity活动
 */
public class FilmActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {

	private Context mContext;
	private RelativeLayout mLytFilmAll, mLytFragment, innerTitleLyt;

	public int mImgVwH;
	private int mLayout3ImgVwMT;
	public int mLengthBlackBelt;

	RelativeLayout.LayoutParams mImgVwMovingParams;

	private LinearLayout mLytBottom;
	private RelativeLayout mReltvLytBottomDustbin;
	public ImageButton mImgBtnCamera1, mImgBtnCamera2, mImgBtnCamera3;
	private ImageButton mImgBtnDustbin;
	public ImageView mImgVw1, mImgVw2, mImgVw3;
	private ImageView imgFlag1, imgFlag2, imgFlag3;
	private LinearLayout albumLyt;
	private ArrayList<MyAlbum.ImgInfo> albumData;
	private FillImgHandler mFillImgHandler;

	private PullRefreshLinearLayout mAlbumPullLyt;

	private MyAlbumAdapter mMyAlbumAdapter;

	private int screenWidth, screenHeight;
	public int screenRealWidth;

	private int mImgVwMovingW, mImgVwMovingH, mLytBottomH, albumLytW;

	private int focusEdgeL, thresholdOfTitleHeight;
	private float movingImgVwScaleRate;
	private ImageButton backImgBtn;

	private void findView() {

		// 整个活动的容器
		mLytFilmAll = ((RelativeLayout) findViewById(R.id.film3_lyt_all));
		ViewGroup.MarginLayoutParams mLytAllParams = (ViewGroup.MarginLayoutParams) mLytFilmAll
				.getLayoutParams();
		mLytAllParams.width = screenWidth;
		mLytFilmAll.setLayoutParams(mLytAllParams);

		// 标题和合成条幅等
		mLytFragment = ((RelativeLayout) findViewById(R.id.film3_relativelyt_fragment));
		mLytFragment.setVisibility(View.INVISIBLE);

		// Belt and slot heights scale with screenWidth and round down. At width 1080 the belt is
		// 111240/1504 = 73 and a slot is 21600/47 = 459, a 47:20 width-to-height ratio.
		mLengthBlackBelt = screenWidth * 103 / 1504;// 103条幅长度
		mImgVwH = (20 * screenWidth) / 47;// 3个单张图片 高

		// Four belts for three slots: one above each slot (the top margin set below) plus one
		// after the last. At width 1080 this is 4*73 + 3*459 = 1669.
		int mLayout3ImgVwH = mLengthBlackBelt * 4 + mImgVwH * 3;// 3张合成图片的总高度

		// 标题布局所占的高度 = 屏幕高度 - 屏幕实际宽度 * 1920 / 1080

		LinearLayout mLayout3ImgVw = (LinearLayout) findViewById(R.id.lyt_3_imgvw);
		// Title height is whatever screen height is left after a 1080:1920 area at the real width,
		// clamped at 0. Above thresholdOfTitleHeight only half the excess is kept. For example,
		// height 2160 at real width 1080 leaves 240; with a threshold of 150 that becomes 150 +
		// 90/2 = 195.
		mLayout3ImgVwMT = screenHeight - screenRealWidth * 1920 / 1080;
		mLayout3ImgVwMT = mLayout3ImgVwMT > 0 ? mLayout3ImgVwMT : 0;
		if (mLayout3ImgVwMT > thresholdOfTitleHeight)
			mLayout3ImgVwMT = thresholdOfTitleHeight + (mLayout3ImgVwMT - thresholdOfTitleHeight) / 2;

		ViewGroup.MarginLayoutParams mLayout3ImgVwParams = (ViewGroup.MarginLayoutParams) mLayout3ImgVw.getLayoutParams();
		mLayout3ImgVwParams.width = screenWidth;
		mLayout3ImgVwParams.height = mLayout3ImgVwH;
		// The black background below gets the same height and top margin so it lies exactly behind
		// the three slots.
		mLayout3ImgVwParams.topMargin = mLayout3ImgVwMT;
		mLayout3ImgVw.setLayoutParams(mLayout3ImgVwParams);

		View black_bg_view = findViewById(R.id.film3_black_bg);
		ViewGroup.MarginLayoutParams black_bg_viewParams = (ViewGroup.MarginLayoutParams) black_bg_view.getLayoutParams();
		black_bg_viewParams.height = mLayout3ImgVwH;
		black_bg_viewParams.topMargin = mLayout3ImgVwMT;
		black_bg_view.setLayoutParams(black_bg_viewParams);

		RelativeLayout mLytImgVw1 = (RelativeLayout) findViewById(R.id.lyt_imgvw1);
		RelativeLayout mLytImgVw2 = (RelativeLayout) findViewById(R.id.lyt_imgvw2);
		RelativeLayout mLytImgVw3 = (RelativeLayout) findViewById(R.id.lyt_imgvw3);

		// One LayoutParams object is shared by all three slot layouts, so changing it later
		// changes every slot at once.
		LinearLayout.LayoutParams mLytImgVwParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mImgVwH);

		mLytImgVwParams.setMargins(0, mLengthBlackBelt, 0, 0);
		mLytImgVw1.setLayoutParams(mLytImgVwParams);
		mLytImgVw2.setLayoutParams(mLytImgVwParams);
		mLytImgVw3.setLayoutParams(mLytImgVwParams);

		RelativeLayout titleLyt = (RelativeLayout) findViewById(R.id.film3_title_lyt);
		ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
		titleLytParams.height = mLayout3ImgVwMT;
		titleLyt.setLayoutParams(titleLytParams);

		innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.film3_title_inner_lyt);

		backImgBtn = (ImageButton) findViewById(R.id.film3_title_back_imgbtn);
		// This is true only when the unclamped excess over the threshold was at least 2 px,
		// because an excess of 1 halves to 0. A title exactly at the threshold therefore gets no
		// back button.
		if (mLayout3ImgVwMT > thresholdOfTitleHeight) {
			titleLyt.setBackgroundColor(0xFFF6F6F6);
			// Inside this branch the min always yields thresholdOfTitleHeight, so the button is a
			// square of the threshold size.
			int backImgBtnL = Math.min(mLayout3ImgVwMT, thresholdOfTitleHeight);
			// Padding of 28% per side leaves the icon 44% of the button side.
			int backImgBtnP = (int)(backImgBtnL * 0.28f);
			backImgBtn.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams backImgBtnParams = (ViewGroup.MarginLayoutParams) backImgBtn.getLayoutParams();
			backImgBtnParams.width = backImgBtnL;
			backImgBtnParams.height = backImgBtnL;
			backImgBtn.setLayoutParams(backImgBtnParams);
			backImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mContext));
			backImgBtn.setPadding(backImgBtnP, backImgBtnP, backImgBtnP, backImgBtnP);
			backImgBtn.setOnClickListener(new OnBackListener());
		}
		else {
			titleLyt.setBackgroundColor(0xFFF6F6F6);
		}

		mImgVw1.setOnLongClickListener(this);
		mImgVw2.setOnLongClickListener(this);
		mImgVw3.setOnLongClickListener(this);

		mImgVw1.setOnClickListener(this);
		mImgVw2.setOnClickListener(this);
		mImgVw3.setOnClickListener(this);

		// Each image gets its own touch listener instance, while click and long click go to this
		// activity.
		mImgVw1.setOnTouchListener(new ImgVwTouchListener());
		mImgVw2.setOnTouchListener(new ImgVwTouchListener());
		mImgVw3.setOnTouchListener(new ImgVwTouchListener());

		// 相机
		int mCameraL = (int) (0.12222232f * screenWidth);
		ViewGroup.MarginLayoutParams caremaParam1 = (ViewGroup.MarginLayoutParams) mImgBtnCamera1.getLayoutParams();
		caremaParam1.width = mCameraL;
		caremaParam1.height = mCameraL;
		caremaParam1.setMargins(0, (int)(mImgVwH * 0.29f), 0, 0);
		mImgBtnCamera1.setLayoutParams(caremaParam1);
		ViewGroup.MarginLayoutParams caremaParam2 = (ViewGroup.MarginLayoutParams) mImgBtnCamera2.getLayoutParams();
		caremaParam2.width = mCameraL;
		caremaParam2.height = mCameraL;
		caremaParam2.setMargins(0, (int)(mImgVwH * 0.29f), 0, 0);
		mImgBtnCamera2.setLayoutParams(caremaParam2);
		ViewGroup.MarginLayoutParams caremaParam3 = (ViewGroup.MarginLayoutParams) mImgBtnCamera3.getLayoutParams();
		caremaParam3.width = mCameraL;
		caremaParam3.height = mCameraL;
		caremaParam3.setMargins(0, (int)(mImgVwH * 0.29f), 0, 0);
		mImgBtnCamera3.setLayoutParams(caremaParam3);
		int cameraButtonP = 6;
		mImgBtnCamera1.setPadding(cameraButtonP, cameraButtonP, cameraButtonP, cameraButtonP);
		mImgBtnCamera2.setPadding(cameraButtonP, cameraButtonP, cameraButtonP, cameraButtonP);
		mImgBtnCamera3.setPadding(cameraButtonP, cameraButtonP, cameraButtonP, cameraButtonP);
		mImgBtnCamera1.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.camera_film, mContext, 0.80f));
		mImgBtnCamera2.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.camera_film, mContext, 0.80f));
		mImgBtnCamera3.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.camera_film, mContext, 0.80f));
		mImgBtnCamera1.setOnClickListener(new CameraListener(1));
		mImgBtnCamera2.setOnClickListener(new CameraListener(2));
		mImgBtnCamera3.setOnClickListener(new CameraListener(3));

		// 长按时的移动显示的图片宽和高
		mImgVwMovingW = (int) (screenWidth * movingImgVwScaleRate);
		mImgVwMovingH = (int) ((float) mImgVwMovingW * 20 / 47);
		mImgVwMovingParams = new RelativeLayout.LayoutParams(mImgVwMovingW,
				mImgVwMovingH);

		int mBottomImgBtnP = 5;
		// The bottom bar is 251 px on a 1080 px-wide screen and scales linearly with width.
		mLytBottomH = 251 * screenWidth / 1080;

		mLytBottom = (LinearLayout) findViewById(R.id.film3_lyt_bottom);
		LinearLayout totalBtnsContainer = (LinearLayout)mLytBottom.findViewById(R.id.film3_bottom_btns_total_container);
		ViewGroup.MarginLayoutParams totalBtnsContainerParams = (ViewGroup.MarginLayoutParams)totalBtnsContainer.getLayoutParams();
		totalBtnsContainerParams.height = mLytBottomH;
		totalBtnsContainer.setLayoutParams(totalBtnsContainerParams);

		View bottomLine = mLytBottom.findViewById(R.id.film3_bottom_line);
		ViewGroup.MarginLayoutParams bottomLineParams = (ViewGroup.MarginLayoutParams)bottomLine.getLayoutParams();
		bottomLineParams.height = 7;
		bottomLine.setLayoutParams(bottomLineParams);
		bottomLine.setVisibility(View.GONE);

		ImageButton mImgBtnOpenAlbum = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_open_album);
		ImageButton mImgBtnSubtitle = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_subtitle);
		ImageButton mImgBtnEditAll = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_edit_all);
		ImageButton mImgBtnEnshrine = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_enshrin);
		ImageButton mImgBtnShare = (ImageButton)totalBtnsContainer.findViewById(R.id.film3_bottom_btn_share);

		mImgBtnOpenAlbum.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnSubtitle.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnEditAll.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnEnshrine.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);
		mImgBtnShare.setPadding(mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP, mBottomImgBtnP);

		// 为底部的每个按钮添加监听事件
		BottomBtnsListener mBottomBtnsListener = new BottomBtnsListener();
		mImgBtnOpenAlbum.setOnClickListener(mBottomBtnsListener);
		mImgBtnSubtitle.setOnClickListener(mBottomBtnsListener);
		mImgBtnEditAll.setOnClickListener(mBottomBtnsListener);
		mImgBtnEnshrine.setOnClickListener(mBottomBtnsListener);
		mImgBtnShare.setOnClickListener(mBottomBtnsListener);

		// At a 251 px bar each button is 122 px square with a 46 px top margin, leaving room for
		// the label underneath.
		int bottomBtnL = (int) (mLytBottomH * 0.49f);
		ViewGroup.MarginLayoutParams bottomBtnParams1 = (ViewGroup.MarginLayoutParams)mImgBtnOpenAlbum.getLayoutParams();
		bottomBtnParams1.width = bottomBtnL;
		bottomBtnParams1.height = bottomBtnL;
		bottomBtnParams1.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnOpenAlbum.setLayoutParams(bottomBtnParams1);
		ViewGroup.MarginLayoutParams bottomBtnParams2 = (ViewGroup.MarginLayoutParams)mImgBtnSubtitle.getLayoutParams();
		bottomBtnParams2.width = bottomBtnL;
		bottomBtnParams2.height = bottomBtnL;
		bottomBtnParams2.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnSubtitle.setLayoutParams(bottomBtnParams2);
		ViewGroup.MarginLayoutParams bottomBtnParams3 = (ViewGroup.MarginLayoutParams)mImgBtnEditAll.getLayoutParams();
		bottomBtnParams3.width = bottomBtnL;
		bottomBtnParams3.height = bottomBtnL;
		bottomBtnParams3.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnEditAll.setLayoutParams(bottomBtnParams3);
		ViewGroup.MarginLayoutParams bottomBtnParams4 = (ViewGroup.MarginLayoutParams)mImgBtnEnshrine.getLayoutParams();
		bottomBtnParams4.width = bottomBtnL;
		bottomBtnParams4.height = bottomBtnL;
		bottomBtnParams4.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnEnshrine.setLayoutParams(bottomBtnParams4);
		ViewGroup.MarginLayoutParams bottomBtnParams5 = (ViewGroup.MarginLayoutParams)mImgBtnShare.getLayoutParams();
		bottomBtnParams5.width = bottomBtnL;
		bottomBtnParams5.height = bottomBtnL;
		bottomBtnParams5.setMargins(0, (int)(mLytBottomH * 0.185f), 0, 0);
		mImgBtnShare.setLayoutParams(bottomBtnParams5);

		mImgBtnOpenAlbum.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_open_album, mContext, 0.80f));
		mImgBtnSubtitle.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_subtitle, mContext, 0.80f));
		mImgBtnEditAll.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_editall, mContext, 0.80f));
		mImgBtnEnshrine.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_enshrine, mContext, 0.80f));
		mImgBtnShare.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.film3_share, mContext, 0.80f));

		// Label size is given in raw pixels from the real width, 32.4 px at 1080, so it does not
		// follow the user's font scale.
		float textSize = 0.03f * screenRealWidth;
		int paddingTop = (int)(mLytBottomH * 0.03f);
		TextView mTxtSubtitle = (TextView) mLytBottom.findViewById(R.id.film3_bottom_txt_subtitle);
		TextView mTxtEditAll = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_edit_all);
		TextView mTxtEnshrine = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_enshrin);
		TextView mTxtSaveLocal = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_open_album);
		TextView mTxtShare = (TextView) mLytBottom
				.findViewById(R.id.film3_bottom_txt_share);
		mTxtSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtEditAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtEnshrine.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtSaveLocal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mTxtSubtitle.setPadding(0, paddingTop, 0, 0);
		mTxtEditAll.setPadding(0, paddingTop, 0, 0);
		mTxtEnshrine.setPadding(0, paddingTop, 0, 0);
		mTxtSaveLocal.setPadding(0, paddingTop, 0, 0);
		mTxtShare.setPadding(0, paddingTop, 0, 0);

		LinearLayout bottomLytEmpty = (LinearLayout) findViewById(R.id.film3_lyt_bottom_empty);
		bottomLytEmpty.setOnClickListener(new BottomEmptyListener());

		mReltvLytBottomDustbin = (RelativeLayout) findViewById(R.id.film3_lyt_bottom_dustbin);
		ViewGroup.MarginLayoutParams mReltvLytBottomDustbinParams = (ViewGroup.MarginLayoutParams)mReltvLytBottomDustbin.getLayoutParams();
		mReltvLytBottomDustbinParams.height = mLytBottomH;
		mReltvLytBottomDustbin.setLayoutParams(mReltvLytBottomDustbinParams);

		View mViewWhite = mReltvLytBottomDustbin.findViewById(R.id.film3_white_view_dustbin);
		RelativeLayout.LayoutParams mViewWhiteParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The white area is inset by focusEdgeL on every side of the dustbin bar.
		mViewWhiteParams.setMargins(focusEdgeL, focusEdgeL, focusEdgeL, focusEdgeL);
		mViewWhite.setLayoutParams(mViewWhiteParams);
		mImgBtnDustbin = (ImageButton) mReltvLytBottomDustbin
				.findViewById(R.id.film3_btn_dustbin);
		// The dustbin icon is 26% of the bar height, 65 px at 251.
		int dustbinL = (int) (mLytBottomH * 0.26f);
		ViewGroup.MarginLayoutParams mImgBtnDustbinParams = (ViewGroup.MarginLayoutParams)mImgBtnDustbin.getLayoutParams();
		mImgBtnDustbinParams.width = dustbinL;
		mImgBtnDustbinParams.height = dustbinL;
		mImgBtnDustbin.setLayoutParams(mImgBtnDustbinParams);
		mImgBtnDustbin.setAlpha(0.65f);
		// The dustbin bar starts hidden and shares the bottom bar's height so the two can replace
		// each other in place.
		mReltvLytBottomDustbin.setVisibility(View.INVISIBLE);

		// 初始化专辑图片填充的处理器
		mFillImgHandler = new FillImgHandler(this);

		// 我的专辑界面
		albumLytW = (int) (0.33f * screenRealWidth);

		albumLyt = (LinearLayout) findViewById(R.id.film3_my_album_lyt);
		ViewGroup.MarginLayoutParams albumLytParams = (ViewGroup.MarginLayoutParams) albumLyt.getLayoutParams();
		albumLytParams.width = albumLytW;
		albumLytParams.leftMargin = 0;
		albumLyt.setLayoutParams(albumLytParams);

		mAlbumPullLyt = (PullRefreshLinearLayout) albumLyt.findViewById(R.id.film3_my_album_pull_lyt);
		ViewGroup.MarginLayoutParams mAlbumPullLytParams = (ViewGroup.MarginLayoutParams) mAlbumPullLyt.getLayoutParams();
		mAlbumPullLytParams.width = albumLytW;
		mAlbumPullLyt.setLayoutParams(mAlbumPullLytParams);
		mAlbumPullLyt.setLoadingIconResource(R.drawable.pull_refresh1);
		mAlbumPullLyt.setHeadMode(1, screenRealWidth);
		mAlbumPullLyt.setOnRefreshListener(new MyPullToRefreshListener());

		ListView mAlbumListView = (ListView) mAlbumPullLyt
				.findViewById(R.id.film3_my_album_listvw);
		// The list and adapter are created before the loading thread starts, so the thread never
		// sees them null. The adapter is attached to the ListView only after start.
		albumData = new ArrayList<MyAlbum.ImgInfo>();
		mMyAlbumAdapter = new MyAlbumAdapter(this, albumData, mAlbumPullLyt);

		Thread getSysImgsThread = new Thread(new GetSysImgsRunnable(this));
		getSysImgsThread.start();
		mAlbumListView.setAdapter(mMyAlbumAdapter);
		mAlbumListView.setDividerHeight(0);
		ViewGroup.MarginLayoutParams mListViewParams = (ViewGroup.MarginLayoutParams)mAlbumListView.getLayoutParams();
		// The list is made taller than the screen by 20% of the width.
		mListViewParams.height = screenHeight + (int) (0.2f * screenWidth);
		mAlbumListView.setLayoutParams(mListViewParams);

		float imgFlagAlpha = 1.0f;
		int imgFlagL = (int) (0.055f * screenRealWidth);
		int imgFlagM = (int) (0.022f * screenRealWidth);
		// Flag padding shrinks as the real width grows: 4 px at 1080, and 0 at 3000.
		int imgFlagP = 6- (int) (0.002f * screenRealWidth);
		imgFlag1 = (ImageView) mLytImgVw1.findViewById(R.id.select_img_flag1);
		imgFlag2 = (ImageView) mLytImgVw2.findViewById(R.id.select_img_flag2);
		imgFlag3 = (ImageView) mLytImgVw3.findViewById(R.id.select_img_flag3);
		ViewGroup.MarginLayoutParams imgFlag1Params = (ViewGroup.MarginLayoutParams) imgFlag1.getLayoutParams();
		imgFlag1Params.width = imgFlagL;
		imgFlag1Params.height = imgFlagL;
		imgFlag1Params.setMargins(0, imgFlagM, imgFlagM, 0);
		imgFlag1.setLayoutParams(imgFlag1Params);
		imgFlag1.setAlpha(imgFlagAlpha);
		imgFlag1.setPadding(imgFlagP, imgFlagP, imgFlagP, imgFlagP);
		ViewGroup.MarginLayoutParams imgFlag2Params = (ViewGroup.MarginLayoutParams) imgFlag2.getLayoutParams();
		imgFlag2Params.width = imgFlagL;
		imgFlag2Params.height = imgFlagL;
		imgFlag2Params.setMargins(0, imgFlagM, imgFlagM, 0);
		imgFlag2.setLayoutParams(imgFlag2Params);
		imgFlag2.setAlpha(imgFlagAlpha);
		imgFlag2.setPadding(imgFlagP, imgFlagP, imgFlagP, imgFlagP);
		ViewGroup.MarginLayoutParams imgFlag3Params = (ViewGroup.MarginLayoutParams) imgFlag3.getLayoutParams();
		imgFlag3Params.width = imgFlagL;
		imgFlag3Params.height = imgFlagL;
		imgFlag3Params.setMargins(0, imgFlagM, imgFlagM, 0);
		imgFlag3.setLayoutParams(imgFlag3Params);
		imgFlag3.setAlpha(imgFlagAlpha);
		imgFlag3.setPadding(imgFlagP, imgFlagP, imgFlagP, imgFlagP);
	}

	/**
	 * Holds the activity only weakly, so a running load does not keep a finished activity alive.
	 * If the activity has been collected, the load is skipped. runGetSysImgs runs on the
	 * background thread, not the UI thread.
	 */
	private static class GetSysImgsRunnable implements Runnable {
		private WeakReference<FilmActivity> reference;

		GetSysImgsRunnable(FilmActivity filmActivity) {
			reference = new WeakReference<FilmActivity>(filmActivity);
		}

		@Override
		public void run() {
			FilmActivity activity = reference.get();
			if (activity != null)
				activity.runGetSysImgs();
		}
	}
	
	/**
	 * Static with a weak reference so queued messages do not keep the activity reachable. Messages
	 * arriving after the activity is collected are dropped.
	 */
	private static class FillImgHandler extends Handler{
		private WeakReference<FilmActivity> reference;
		
		private FillImgHandler(FilmActivity filmActivity){
			reference = new WeakReference<FilmActivity>(filmActivity);
		}

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			FilmActivity activity = reference.get();
			if(activity != null)
				activity.handleFillImg(msg);
		}
	}
	
	private class OnBackListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Back is acted on only in state 1, where it asks for confirmation before leaving
			// editing. Other states ignore it.
			if(stateOfFilmActivity == 1){
				showWarnDialog(getString(R.string.sure_to_exit_editing), 2);
			}
		}
	}

	private class MyPullToRefreshListener implements
			PullRefreshLinearLayout.PullToRefreshListener {

		@Override
		public void onRefresh() {

			try {
				// refreshFlag keeps pull-to-refresh from starting a second load while one is
				// flagged as running. Here it is cleared only when creating or starting the thread
				// throws.
				if (!refreshFlag) {
					refreshFlag = true;
					Thread getSysImgsThread = new Thread(new GetSysImgsRunnable(FilmActivity.this));
					getSysImgsThread.start();
				}
			} catch (Exception e) {
				refreshFlag = false;
			}
		}

		@Override
		public void onTouchDown() {
		}

		@Override
		public void onStop() {
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onTouchMove(MotionEvent ev) {
		}
	}

	private class BottomEmptyListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tap on the empty bottom area closes the album only in state 9.
			if (stateOfFilmActivity == 9)
				hideMyAlbum();
		}
	}

	private class CameraListener implements View.OnClickListener {

		/**
		 * Slot number 1 to 3 of the camera button that was tapped. It is acted on only in state 1.
		 */
		int num;

		CameraListener(int num_) {
			num = num_;
		}

		@Override
		public void onClick(View v) {
			if (stateOfFilmActivity == 1)
				showCameraAlbumBtns(num);
		}

	}

}
