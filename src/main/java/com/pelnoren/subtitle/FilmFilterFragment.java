/*
 * Lets the user choose a filter and a strength for each of three stacked photos, previews the
 * result, and writes the choices back to the hosting FilmActivity only on confirm. onCreateView
 * copies the activity's filter settings and filtered bitmaps into fields, then sizes the three
 * image views, the bottom button panel, the seek bar and the confirm button from screen-size
 * ratios. Tapping a filled image gives it focus, rebuilds the button row from that photo and, when
 * space is short, runs animations that tighten the photo stack and slide the panel in. Choosing a
 * button or moving the seek bar splits the focused photo into ten vertical slices, filters them on
 * ten threads and stitches them back together on a handler. mLock blocks new edits while a run is
 * in flight, and animLock blocks image taps while animations play.
 */
package com.pelnoren.subtitle;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.my.other.PressedButtonUtil;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

/*
 * 
 * 需要带入的数据为：
 * 照片1的bmpFiltered1,照片2的bmpFiltered2,照片3的bmpFiltered3
 * tmpFilter1,tmpFilter2,tmpFilter3,
 * tmpFilterRate1,tmpFilterRate2,tmpFilterRate3
 * 
 */

public class FilmFilterFragment extends Fragment{

	
	/**
	 * The real width sets most sizes here (buttons, padding, text, panel height), while
	 * screenWidth sets the image view width and the DrawSubtitle canvas.
	 */
	private int screenRealWidth;
	private int screenWidth,screenHeight;
	/**
	 * Only used when isNeedShrinkAnim is false; in that case it is zero or more, because the
	 * subtracted heights fit within screenHeight.
	 */
	private int topBeltHeight;//加大间隔时，3图上边距的高度
	private int mLyt3ImgH;
	private int mLyt3ImgHInMain;//mImgVwH * 3 + mLengthBlackBeltMain * 4,加大间隔时的mLyt3ImgH高度
	private FilmActivity mFilmActivity;
	private HorizontalScrollView mFilterBtnsScrollView;
	private LinearLayout mFilterContainer;
	private RelativeLayout mLytSeekBar;
	private View backgroundOf3Img;
	private ImageButton mImgBtnConfirm;
	/**
	 * When true, the stack uses the half belts (mLyt3ImgH) while the button panel is shown and the
	 * main belts (mLyt3ImgHInMain) while it is hidden, so the stack and the panel fit on screen
	 * together.
	 */
	private boolean isNeedShrinkAnim;//判断下方手指vs底部操作条安放位置是否需要消除空隙的动画
	private ImageView mImgVw1,mImgVw2,mImgVw3;
	private SeekBar mSkbFilter;
	private TextView mTxtVwSkbFilter;
	private float mTextSize;//画图时字号
	private int mImgVwH;
	private int paddingW;
	private int mFilterBtnL;
	private int mLytFilterFragmtBottomH;//mFilterFragmt底部功能区的长度
	int mLytBottomFilterBtnsW,mImgBtnConfirmL,mImgBtnConfirmP;
	private RelativeLayout mLytBottomFilterBtns;
	private DrawSubtitle mDrawSubtitle;
	/**
	 * Preview bitmaps that filter runs replace; null for any slot whose image view is not filled.
	 * They reach mData only through ConfirmListener.
	 */
	private Bitmap mBmpFiltered1,mBmpFiltered2,mBmpFiltered3;
	private int mLengthBlackBelt;//盖着过长图vs操作条的"长边黑边”距离
	private int mLengthBlackBeltMain;//主要的“长边黑边”距离

	private final int focusEdgeColor = 0x996fb1fc;//版画边框的颜色
	private int focusEdgeL;//版画边框预计的长度
	private final int focusBtnEdgeColor = 0xff6fb1fc;//选中滤镜按钮的颜色
	private final int focusTxtColor = 0xff6fb1fc;//选中滤镜按钮的文字颜色
	private int iconP;//预计的按钮图边框的长度
	/**
	 * Every per-photo switch in the class branches on this value, so with 0 those switches do
	 * nothing.
	 */
	private int focusedNum = 0;//没有focus的时候为0
	
	/**
	 * Both durations are in milliseconds, as Animation.setDuration expects. The panel slide uses
	 * the first and the stack resize uses the second.
	 */
	private int durationAnim1 = 333;//快速动画的时长
	private int durationAnim2 = 333;//稍慢动画的时长
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast means this fragment can only be hosted by FilmActivity.
		mFilmActivity = (FilmActivity)getActivity();
		// Edits go into these provisional copies; mData changes only in ConfirmListener, so
		// leaving without confirming keeps the old filters.
		tmpFilter1 = mFilmActivity.mData.filter1;
		tmpFilter2 = mFilmActivity.mData.filter2; 
		tmpFilter3 = mFilmActivity.mData.filter3; 
		tmpFilterRate1 = mFilmActivity.mData.filterRate1; 
		tmpFilterRate2 = mFilmActivity.mData.filterRate2; 
		tmpFilterRate3 = mFilmActivity.mData.filterRate3; 
		screenRealWidth = mFilmActivity.getRealScreenWidth();
		screenWidth = mFilmActivity.getScreenWidth();
		screenHeight = mFilmActivity.getScreenHeight();
		
		mLengthBlackBeltMain = mFilmActivity.mLengthBlackBelt;
		mLengthBlackBelt = mLengthBlackBeltMain/2;
		mImgVwH =  mFilmActivity.mImgVwH;
		// Edge, icon padding, button padding and text size are fixed fractions of the width, so at
		// a real width of 1080 the padding is (int)(14.04) = 14 px and the text is 33.48 px.
		focusEdgeL = (int) (screenWidth*0.012f);
		iconP = (int)(screenRealWidth*0.008f);
		paddingW =  (int) (screenRealWidth*0.013f); 
		mTextSize = screenRealWidth*0.031f;
		// Three image rows plus four belts: with mImgVwH 450 and a main belt of 40, the half belt
		// is 20, so mLyt3ImgH = 1350 + 80 = 1430 and mLyt3ImgHInMain = 1350 + 160 = 1510.
		mLyt3ImgH =  mImgVwH * 3 + mLengthBlackBelt * 4;
		mLyt3ImgHInMain =  mImgVwH * 3 + mLengthBlackBeltMain * 4;
		// At a real width of 1080 the panel is 399 px high, so mFilterBtnL = (int)(399 * 0.35) =
		// 139.
		mLytFilterFragmtBottomH = screenRealWidth * 399/1080;
		mFilterBtnL = (int) (mLytFilterFragmtBottomH*0.35f);
		// With the numbers above and screenHeight 1800, 1800 - 1510 = 290 is under 399, so the
		// shrink animations are needed; with 1920 the gap is 410 and they are not.
		isNeedShrinkAnim = (screenHeight - mLyt3ImgHInMain) < mLytFilterFragmtBottomH;
		// For screenHeight 1920 this is (1920 - 1510 - 399) / 2 = 5, the spare height split above
		// and below.
		topBeltHeight = (screenHeight - mLyt3ImgHInMain - mLytFilterFragmtBottomH)/2;
		mLytBottomFilterBtnsW = (int)(screenRealWidth*0.84f);
		mImgBtnConfirmL = (int)(screenRealWidth*0.13f);
		mImgBtnConfirmP = (int)(mImgBtnConfirmL*0.20f);
		// At width 1080 the panel is 907 and the button 140, so MR1 = (int)((1080 - 907 - 140) *
		// 0.5) = 16 keeps the button in the strip right of the panel, and MR2 = (int)((1080 - 140)
		// * 0.5) = 470 centres it.
		mImgBtnConfirmMR1 = (int)((screenRealWidth-mLytBottomFilterBtnsW-mImgBtnConfirmL)*0.5f);
		mImgBtnConfirmMR2 = (int)((screenRealWidth-mImgBtnConfirmL)*0.5f);//ImgBtnConfirm右边离屏幕右侧的距离
		mImgBtnConfirmMT =  (int)(mLytFilterFragmtBottomH*0.42f);
		mDrawSubtitle = new DrawSubtitle(screenWidth);
		View view =inflater.inflate(R.layout.fragment_film_filters, container, false);
		// Order matters: fill3Bmp must run before findViews draws the image views, and
		// findHandlers must run before findViews, because focusing by tag creates the filter
		// buttons whose threads post results to mHandlerRefreshFilterBtns.
		fill3Bmp();
		findHandlers();
		findViews(view);
		return view;
	}
	
	private void findViews(View v){
		v.setClickable(true);//禁止点到后面的3图
		backgroundOf3Img = v.findViewById(R.id.lyt_3img_frgmt_film3_filter);
		MarginLayoutParams backgroundOf3ImgParams = (MarginLayoutParams)backgroundOf3Img.getLayoutParams();
		// Shrink case: the background takes the half-belt height with no top margin. Otherwise a
		// spare gap under 0.033 of the width (35.64 px at 1080) is folded into the background
		// height (1510 + 5 = 1515) instead of being used as a top margin.
		backgroundOf3ImgParams.height = isNeedShrinkAnim ? mLyt3ImgH : ((topBeltHeight < 0.033f * screenRealWidth) ? (mLyt3ImgHInMain + topBeltHeight) : mLyt3ImgHInMain );
		backgroundOf3ImgParams.topMargin = isNeedShrinkAnim ? 0 : ((topBeltHeight < 0.033f * screenRealWidth) ? 0 : topBeltHeight );
		backgroundOf3Img.setLayoutParams(backgroundOf3ImgParams);
		
		mImgVw1 = (ImageView)v.findViewById(R.id.imgvw1_frgmt_film3_filter);
		mImgVw2 = (ImageView)v.findViewById(R.id.imgvw2_frgmt_film3_filter);
		mImgVw3 = (ImageView)v.findViewById(R.id.imgvw3_frgmt_film3_filter);
		MarginLayoutParams mImgVw1Params = (MarginLayoutParams)mImgVw1.getLayoutParams();
		mImgVw1Params.width = screenWidth;
		mImgVw1Params.height = mImgVwH;
		// Image k sits below k belts and k-1 images, plus topBeltHeight when the main spacing is
		// used; with belt 40, image 450 and gap 5, images 1 to 3 start at 45, 535 and 1025.
		mImgVw1Params.topMargin = isNeedShrinkAnim ? mLengthBlackBelt : mLengthBlackBeltMain + topBeltHeight;
		MarginLayoutParams mImgVw2Params = (MarginLayoutParams)mImgVw2.getLayoutParams();
		mImgVw2Params.width = screenWidth;
		mImgVw2Params.height = mImgVwH;
		mImgVw2Params.topMargin = isNeedShrinkAnim ? (mLengthBlackBelt * 2 + mImgVwH) : (mLengthBlackBeltMain * 2 + mImgVwH + topBeltHeight);
		MarginLayoutParams mImgVw3Params = (MarginLayoutParams)mImgVw3.getLayoutParams();
		mImgVw3Params.width = screenWidth;
		mImgVw3Params.height = mImgVwH;
		mImgVw3Params.topMargin = isNeedShrinkAnim ? (mLengthBlackBelt * 3 + mImgVwH * 2) : (mLengthBlackBeltMain * 3 + mImgVwH * 2 + topBeltHeight);
		mImgVw1.setLayoutParams(mImgVw1Params);
		mImgVw2.setLayoutParams(mImgVw2Params);
		mImgVw3.setLayoutParams(mImgVw3Params);
		// All three views share one listener class, which tells them apart by view id.
		mImgVw1.setOnClickListener(new ImgVwListener());
		mImgVw2.setOnClickListener(new ImgVwListener());
		mImgVw3.setOnClickListener(new ImgVwListener());
		// Draws all three images without a focus edge; a focused image is redrawn later by
		// fillFocusedImgVw.
		fill3ImgVw();
		
		RelativeLayout mLytBottom = (RelativeLayout)v.findViewById(R.id.lyt_frgmt_film3_bottom);
		MarginLayoutParams mLytBottomParams = (MarginLayoutParams)mLytBottom.getLayoutParams();
		mLytBottomParams.height = mLytFilterFragmtBottomH;
		// Places the bottom panel directly under the stack using the same spacing choice as the
		// stack height.
		mLytBottomParams.topMargin = isNeedShrinkAnim ? mLyt3ImgH : mLyt3ImgHInMain + topBeltHeight;
		mLytBottom.setLayoutParams(mLytBottomParams);
		
		mLytBottomFilterBtns = (RelativeLayout) mLytBottom.findViewById(R.id.lyt_frgmt_film3_filter_btns);
		// The height -1 is MATCH_PARENT, so the button panel fills the bottom panel's height at a
		// fixed width of 0.84 of the real width.
		RelativeLayout.LayoutParams mLytBottomFilterBtnsParams = new RelativeLayout.LayoutParams(mLytBottomFilterBtnsW, -1);
		mLytBottomFilterBtns.setLayoutParams(mLytBottomFilterBtnsParams);
		
		mImgBtnConfirm = (ImageButton) mLytBottom.findViewById(R.id.btn_frgmt_film3_confirm);
		RelativeLayout.LayoutParams mImgBtnConfirmParams = new RelativeLayout.LayoutParams(mImgBtnConfirmL,mImgBtnConfirmL );
		mImgBtnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Right margin MR1 puts the confirm button in the strip beside the button panel; the hide
		// and show animations swap this for MR2 and back.
		mImgBtnConfirmParams.setMargins(0,mImgBtnConfirmMT,mImgBtnConfirmMR1, 0);
		mImgBtnConfirm.setLayoutParams(mImgBtnConfirmParams);
		mImgBtnConfirm.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.imgbtn_yes, 1));
		mImgBtnConfirm.setOnClickListener(new ConfirmListener());
		mImgBtnConfirm.setPadding(mImgBtnConfirmP,  mImgBtnConfirmP,  mImgBtnConfirmP,  mImgBtnConfirmP);
		//行内设置
		mFilterBtnsScrollView = (HorizontalScrollView)mLytBottomFilterBtns.findViewById(R.id.scroll_frgmt_film3_filter_btns);
		// The scroll row takes the lower 68% of the panel height, aligned to the bottom.
		RelativeLayout.LayoutParams mScrollFilterBtnsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mLytFilterFragmtBottomH*0.68f));
		mScrollFilterBtnsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mFilterBtnsScrollView.setLayoutParams(mScrollFilterBtnsParams);
		
		mFilterContainer = (LinearLayout)mLytBottomFilterBtns.findViewById(R.id.frgmt_film3_filter_btnscontainer);
		
		//设置滤镜seekBar的位置和大小
		int mTxtVwSkbFilterW = (int) (mLytBottomFilterBtnsW*0.14f);
		// At a panel width of 907 the label is 126, the bar 562, and each side edge (907 - 126 -
		// 562) / 2 = 109; the bar's left margin skips the edge plus the label.
		int mSkbFilterW = (int) (mLytBottomFilterBtnsW*0.62f);
		int mSkbEdge = ( mLytBottomFilterBtnsW -  mTxtVwSkbFilterW - mSkbFilterW)/2;
		
		mLytSeekBar = (RelativeLayout) mLytBottomFilterBtns.findViewById(R.id.lyt_frgmt_film3_filter_seekbar);
		// Starts hidden; showSeekBar animates it in once a filter other than position 0 is shown.
		mLytSeekBar.setVisibility(View.INVISIBLE);
		
		mTxtVwSkbFilter = (TextView)mLytSeekBar.findViewById(R.id.txt_seekbar_frgmt_film3_filter);
		MarginLayoutParams mTxtVwSkbFilterParams = (MarginLayoutParams)mTxtVwSkbFilter.getLayoutParams();
		mTxtVwSkbFilterParams.width = mTxtVwSkbFilterW;
		mTxtVwSkbFilterParams.setMargins(mSkbEdge, 0, 0, 0);
		mTxtVwSkbFilter.setLayoutParams(mTxtVwSkbFilterParams);
		mTxtVwSkbFilter.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		
		mSkbFilter = (SeekBar)mLytSeekBar.findViewById(R.id.seekbar_frgmt_film3_filter);
		MarginLayoutParams mSkbFilterParams = (MarginLayoutParams)mSkbFilter.getLayoutParams();
		mSkbFilterParams.width = mSkbFilterW;
		mSkbFilterParams.setMargins(mSkbEdge +  mTxtVwSkbFilterW, 0, 0, 0);
		mSkbFilter.setLayoutParams(mSkbFilterParams);
		mSkbFilter.setOnSeekBarChangeListener(new OnFilterSeekBarListener());
		mSkbFilter.setThumb(PressedButtonUtil.getThumbDrawble(screenRealWidth,mFilmActivity));
		
		//设置竖线的位置
		View mVwRightLine = mLytBottomFilterBtns.findViewById(R.id.right_line_frgmt_film3_filter);
		MarginLayoutParams mVwRightLineParams = (MarginLayoutParams)mVwRightLine.getLayoutParams();
		// A fixed 7 px width, not scaled with the screen; the line's top and bottom margins are
		// 33% and 10% of the panel height.
		mVwRightLineParams.width = 7;
		int lineMarginB = (int)(mLytFilterFragmtBottomH*0.10);
		int lineMarginT = (int)(mLytFilterFragmtBottomH*0.33);
		mVwRightLineParams.setMargins(0, lineMarginT, 0, lineMarginB);
		mVwRightLine.setLayoutParams(mVwRightLineParams);
		mVwRightLine.setVisibility(View.INVISIBLE);
		
		// The tag the fragment was added with picks the photo that starts with focus, and getTag()
		// must not be null here. Any other tag leaves focusedNum at 0 and builds no buttons.
		if(getTag().equals("filter1")){
			fillFocusedImgVw(1);
		}else if(getTag().equals("filter2")){
			fillFocusedImgVw(2);
		}else if(getTag().equals("filter3")){
			fillFocusedImgVw(3);
		}
	}
	/**
	 * Set while panel or stack animations run and cleared in the last animation's end callback;
	 * ImgVwListener ignores taps while it is set.
	 */
	private boolean animLock = false;
	/**
	 * Slides the button panel out to the left and moves the confirm button to the centre; if the
	 * stack must grow back, magnify3Image runs when the button animation ends. Does nothing if the
	 * panel is already hidden.
	 */
	private void hideFilterBtnsView(){
		if(mLytBottomFilterBtns.getVisibility()==View.VISIBLE){
			animLock = true;
			mLytBottomFilterBtns.setVisibility(View.INVISIBLE);
			// Moves the panel left by its full width, from 0 to -mLytBottomFilterBtnsW.
			TranslateAnimation mTranslateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -mLytBottomFilterBtnsW, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
			mTranslateAnimation1.setDuration(durationAnim1);
	        mLytBottomFilterBtns.startAnimation(mTranslateAnimation1);
	        RelativeLayout.LayoutParams mImgBtnConfirmParams = new RelativeLayout.LayoutParams(mImgBtnConfirmL,mImgBtnConfirmL );
			mImgBtnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			mImgBtnConfirmParams.setMargins(0,mImgBtnConfirmMT,mImgBtnConfirmMR2, 0);
			mImgBtnConfirm.setLayoutParams(mImgBtnConfirmParams);
			// The new layout already has the button centred (MR2); starting the animation shifted
			// right by MR2 - MR1 (470 - 16 = 454 at width 1080) draws it at its old place before
			// it glides to the centre.
			TranslateAnimation mTranslateAnimation2 = new TranslateAnimation(mImgBtnConfirmMR2-mImgBtnConfirmMR1, 0f, 0f, 0f);
			mTranslateAnimation2.setDuration(durationAnim1);
			mTranslateAnimation2.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Chains the stack enlargement; animLock stays set until magnify3Image's final
					// animation ends.
					if(isNeedShrinkAnim){
						magnify3Image();
					}else{
						animLock = false;
					}
				}
			});
			mImgBtnConfirm.startAnimation(mTranslateAnimation2);
		}
	}
	/**
	 * Right margins in both button states and the top margin shared by them, all set in
	 * onCreateView.
	 */
	int mImgBtnConfirmMR1,mImgBtnConfirmMR2,mImgBtnConfirmMT;//ImgBtnConfirm右边离屏幕右侧的距离
	/**
	 * Runs only when the panel is not visible. It tightens the stack to half belts with animations
	 * and shows the panel when the scale ends; if no shrink is needed it shows the panel at once.
	 */
	private void shrink3Image(){//底部控制模块正在消失或已经消失
		if(mLytBottomFilterBtns.getVisibility()!=View.VISIBLE){
			if(isNeedShrinkAnim){
				animLock = true;
				MarginLayoutParams backgroundOf3ImgParams = (MarginLayoutParams)backgroundOf3Img.getLayoutParams();
				backgroundOf3ImgParams.height = mLyt3ImgH;
				backgroundOf3Img.setLayoutParams(backgroundOf3ImgParams);
				// The background is already resized to the smaller height, so it starts scaled up
				// by the old height over the new: 1510 / 1430 is about 1.056.
				float fromY = (float)(mLengthBlackBeltMain*4 + mImgVwH*3)/mLyt3ImgH;
				// The pivot y of 0 relative to self anchors the top edge, so only the bottom edge
				// moves.
				ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 1f, fromY, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
				mScaleAnimation.setDuration(durationAnim2);
				mScaleAnimation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						showFilterBtnsView();
					}
				});
				backgroundOf3Img.startAnimation(mScaleAnimation);
				
				//ImageView间的位移
				MarginLayoutParams mImgVw1Params = (MarginLayoutParams)mImgVw1.getLayoutParams();
				mImgVw1Params.width = screenWidth;
				mImgVw1Params.height = mImgVwH;
				// The images get their half-belt positions at once and the translations below
				// start them at their old offsets.
				mImgVw1Params.topMargin = mLengthBlackBelt;
				MarginLayoutParams mImgVw2Params = (MarginLayoutParams)mImgVw2.getLayoutParams();
				mImgVw2Params.width = screenWidth;
				mImgVw2Params.height = mImgVwH;
				mImgVw2Params.topMargin = mLengthBlackBelt * 2 + mImgVwH;
				MarginLayoutParams mImgVw3Params = (MarginLayoutParams)mImgVw3.getLayoutParams();
				mImgVw3Params.width = screenWidth;
				mImgVw3Params.height = mImgVwH;
				mImgVw3Params.topMargin = mLengthBlackBelt * 3 + mImgVwH *2;
				mImgVw1.setLayoutParams(mImgVw1Params);
				mImgVw2.setLayoutParams(mImgVw2Params);
				mImgVw3.setLayoutParams(mImgVw3Params);
				
				// Each image moves up by its number of belts times the belt difference: with belts
				// 40 and 20 the images start 20, 40 and 60 px lower than their new places.
				TranslateAnimation mTranslateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, mLengthBlackBeltMain-mLengthBlackBelt, Animation.ABSOLUTE, 0f);
				mTranslateAnimation1.setDuration(durationAnim2);
				TranslateAnimation mTranslateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (mLengthBlackBeltMain-mLengthBlackBelt)*2, Animation.ABSOLUTE, 0f);
		        mTranslateAnimation2.setDuration(durationAnim2);
		        TranslateAnimation mTranslateAnimation3 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (mLengthBlackBeltMain-mLengthBlackBelt)*3, Animation.ABSOLUTE, 0f);
		        mTranslateAnimation3.setDuration(durationAnim2);
		        mImgVw1.startAnimation(mTranslateAnimation1);
		        mImgVw2.startAnimation(mTranslateAnimation2);
		        mImgVw3.startAnimation(mTranslateAnimation3);
		        
		        RelativeLayout.LayoutParams mImgBtnConfirmParams = new RelativeLayout.LayoutParams(mImgBtnConfirmL,mImgBtnConfirmL );
				mImgBtnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				// The top margin that magnify3Image gives the button: (399 + 20 * 4 - 140) / 2 =
				// 169 with the example numbers.
				int confirmBtnTop = (mLytFilterFragmtBottomH+(mLengthBlackBeltMain-mLengthBlackBelt)*4-mImgBtnConfirmL)/2;
				// The final top margin is mImgBtnConfirmMT with the centred right margin;
				// mTranslateAnimation4 starts the button at confirmBtnTop, where magnify3Image
				// left it, and moves it to the new place.
				mImgBtnConfirmParams.setMargins(0,mImgBtnConfirmMT,mImgBtnConfirmMR2, 0);
				mImgBtnConfirm.setLayoutParams(mImgBtnConfirmParams);
				
				TranslateAnimation mTranslateAnimation4 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, confirmBtnTop-mImgBtnConfirmMT, Animation.ABSOLUTE, 0f);
				mTranslateAnimation4.setDuration(durationAnim2);
				mImgBtnConfirm.startAnimation(mTranslateAnimation4);
				
			}else{
				// The screen fits both stack and panel, so only the panel slide is needed.
				showFilterBtnsView();
			}
		}
	}
	/**
	 * Reverses shrink3Image: restores main belts and moves the centred confirm button down into
	 * the taller bottom panel. It runs only from hideFilterBtnsView's callback when
	 * isNeedShrinkAnim is set.
	 */
	private void magnify3Image(){//正常模块
		MarginLayoutParams backgroundOf3ImgParams = (MarginLayoutParams)backgroundOf3Img.getLayoutParams();
		backgroundOf3ImgParams.height = mLyt3ImgHInMain;
		backgroundOf3Img.setLayoutParams(backgroundOf3ImgParams);
		
		// The inverse of shrink3Image's ratio: 1430 / 1510 is about 0.947, so the taller
		// background starts drawn at the short height.
		float fromY = (float)mLyt3ImgH/(mLengthBlackBeltMain*4 + mImgVwH*3);
       	ScaleAnimation mScaleAnimation = new ScaleAnimation(1f, 1f, fromY, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
       	mScaleAnimation.setDuration(durationAnim2);
       	backgroundOf3Img.startAnimation(mScaleAnimation);
       	
       	MarginLayoutParams mImgVw1Params = (MarginLayoutParams)mImgVw1.getLayoutParams();
		mImgVw1Params.width = screenWidth;
		mImgVw1Params.height = mImgVwH;
		mImgVw1Params.topMargin = mLengthBlackBeltMain;
		MarginLayoutParams mImgVw2Params = (MarginLayoutParams)mImgVw2.getLayoutParams();
		mImgVw2Params.width = screenWidth;
		mImgVw2Params.height = mImgVwH;
		mImgVw2Params.topMargin = mLengthBlackBeltMain * 2 + mImgVwH;
		MarginLayoutParams mImgVw3Params = (MarginLayoutParams)mImgVw3.getLayoutParams();
		mImgVw3Params.width = screenWidth;
		mImgVw3Params.height = mImgVwH;
		mImgVw3Params.topMargin = mLengthBlackBeltMain * 3 + mImgVwH *2;
		mImgVw1.setLayoutParams(mImgVw1Params);
		mImgVw2.setLayoutParams(mImgVw2Params);
		mImgVw3.setLayoutParams(mImgVw3Params);
		
		// Negative offsets start each image higher by one to three belt differences, then settle
		// at the main-belt positions.
		TranslateAnimation mTranslateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, mLengthBlackBelt-mLengthBlackBeltMain, Animation.ABSOLUTE, 0f);
		mTranslateAnimation1.setDuration(durationAnim2);
		TranslateAnimation mTranslateAnimation2 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (mLengthBlackBelt-mLengthBlackBeltMain)*2, Animation.ABSOLUTE, 0f);
        mTranslateAnimation2.setDuration(durationAnim2);
        TranslateAnimation mTranslateAnimation3 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (mLengthBlackBelt-mLengthBlackBeltMain)*3, Animation.ABSOLUTE, 0f);
        mTranslateAnimation3.setDuration(durationAnim2);
        mImgVw1.startAnimation(mTranslateAnimation1);
        mImgVw2.startAnimation(mTranslateAnimation2);
        mImgVw3.startAnimation(mTranslateAnimation3);
        
        RelativeLayout.LayoutParams mImgBtnConfirmParams = new RelativeLayout.LayoutParams(mImgBtnConfirmL,mImgBtnConfirmL );
		mImgBtnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// With the example numbers this is 169, so the button moves from top margin 167 to 169 and
		// the animation starts it -2 px off.
		int confirmBtnTop = (mLytFilterFragmtBottomH+(mLengthBlackBeltMain-mLengthBlackBelt)*4-mImgBtnConfirmL)/2;
		mImgBtnConfirmParams.setMargins(0,confirmBtnTop,mImgBtnConfirmMR2, 0);
		mImgBtnConfirm.setLayoutParams(mImgBtnConfirmParams);
		
		TranslateAnimation mTranslateAnimation4 = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (mImgBtnConfirmMT-confirmBtnTop), Animation.ABSOLUTE, 0f);
		mTranslateAnimation4.setDuration(durationAnim2);
		mTranslateAnimation4.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Releases image taps only after this last animation of the collapse.
				animLock = false;
			}
		});
		mImgBtnConfirm.startAnimation(mTranslateAnimation4);
	}
	/**
	 * Slides the panel in from the left and moves the confirm button from the centre back beside
	 * the panel, then clears animLock.
	 */
	private void showFilterBtnsView(){
		mLytBottomFilterBtns.setVisibility(View.VISIBLE);
		TranslateAnimation mTranslateAnimation1 = new TranslateAnimation(Animation.ABSOLUTE, -mLytBottomFilterBtnsW, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		mTranslateAnimation1.setDuration(durationAnim1);
        mLytBottomFilterBtns.startAnimation(mTranslateAnimation1);
        RelativeLayout.LayoutParams mImgBtnConfirmParams = new RelativeLayout.LayoutParams(mImgBtnConfirmL,mImgBtnConfirmL );
		mImgBtnConfirmParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mImgBtnConfirmParams.setMargins(0,mImgBtnConfirmMT,mImgBtnConfirmMR1, 0);
		mImgBtnConfirm.setLayoutParams(mImgBtnConfirmParams);
		// Starts the button at its centred place, MR1 - MR2 = -454 px to the left at width 1080,
		// then moves it to its beside-panel place.
		TranslateAnimation mTranslateAnimation2 = new TranslateAnimation(mImgBtnConfirmMR1-mImgBtnConfirmMR2, 0f, 0f, 0f);
		mTranslateAnimation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animLock = false;
			}
		});
		mTranslateAnimation2.setDuration(durationAnim1);
		mImgBtnConfirm.startAnimation(mTranslateAnimation2);   
	}
	
	/*
	 * 
	 * 需要操作的数据为：
	 * 照片1的bmpFiltered1,照片2的bmpFiltered2,照片3的bmpFiltered3
	 * tmpFilter1,tmpFilter2,tmpFilter3
	 * tmpFilterRate1,tmpFilterRate2,tmpFilterRate3
	 * 
	 */
	
	private void fill3Bmp(){
		// Takes references to mData's bitmaps, not copies; filter runs assign a new bitmap to
		// these fields instead of drawing into them.
		if(mFilmActivity.ifImgVwFilled1){	
			mBmpFiltered1 =  mFilmActivity.mData.mBmpCroppedFiltered1;
		}else{
			mBmpFiltered1 = null;
		}
		if(mFilmActivity.ifImgVwFilled2){
			mBmpFiltered2 =  mFilmActivity.mData.mBmpCroppedFiltered2;
		}else{
			mBmpFiltered2 = null;
		}
		if(mFilmActivity.ifImgVwFilled3){
			mBmpFiltered3 =  mFilmActivity.mData.mBmpCroppedFiltered3;
		}else{
			mBmpFiltered3 = null;
		}
	}
	/**
	 * Rebuilds the eight filter buttons for photo num. All of them share one square thumbnail of
	 * that photo, and each filtered icon is filled in by a background thread.
	 */
	private void refreshFilterBtns(int num){
		
		// Clears the previous photo's buttons so that child index i is again filter position i.
		mFilterContainer.removeAllViews();
		
		switch(num){
		case 1:
			int w1=mFilmActivity.mData.mBmpCropped1.getWidth();
			int h1=mFilmActivity.mData.mBmpCropped1.getHeight();
			float rate1 = (float)mFilterBtnL/h1;//按钮与图长宽比例
			Matrix m1 = new Matrix();
			m1.setScale(rate1, rate1);
			// Takes a centred square from the cropped photo and scales it to the button size: for
			// 1600x900 the crop starts at x = 350, is 900x900, and scales by 139/900. The crop
			// assumes the photo is at least as wide as it is high.
			mBmpFilterBtn = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, (w1-h1)/2, 0, h1, h1, m1, true);
			break;
		case 2:
			int w2=mFilmActivity.mData.mBmpCropped2.getWidth();
			int h2=mFilmActivity.mData.mBmpCropped2.getHeight();
			float rate2 = (float)mFilterBtnL/h2;//按钮与图长宽比例
			Matrix m2 = new Matrix();
			m2.setScale(rate2, rate2);
			mBmpFilterBtn = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, (w2-h2)/2, 0, h2, h2, m2, true);
			break;
		case 3:
			int w3=mFilmActivity.mData.mBmpCropped3.getWidth();
			int h3=mFilmActivity.mData.mBmpCropped3.getHeight();
			float rate3 = (float)mFilterBtnL/h3;//按钮与图长宽比例
			Matrix m3 = new Matrix();
			m3.setScale(rate3, rate3);
			mBmpFilterBtn = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, (w3-h3)/2, 0, h3, h3, m3, true);
			break;
		}
		// The positions 0 to 7 are filter ids passed to filmFilter and defaultRateOfFilter, and
		// also the child indices used to find each button later.
		addFilterButton("原图",0);
		addFilterButton("文艺效果",1);
		addFilterButton("电影效果",2);
		addFilterButton("日系效果",3);
		addFilterButton("胶片效果",4);
		addFilterButton("苦涩风沙",5);
		addFilterButton("黑白艺术",6);
		addFilterButton("黑白胶片",7);
		
		// Highlights the focused photo's current filter and shows or hides the seek bar to match.
		showOrHideSelectedBtn(1);
		scrollFilterBtnsToFocusedPosition(true);
	}
	//scrollToPosition
	private void scrollFilterBtnsToFocusedPosition(boolean ifSmooth){
		int pos = 0;
		switch(focusedNum){
		case 1:pos = tmpFilter1;break;
		case 2:pos = tmpFilter2;break;
		case 3:pos = tmpFilter3;break;
		}
		class MyRunnable implements Runnable{
			int position;
			boolean ifSmoothScroll;
			MyRunnable(int position,boolean ifSmoothScroll){
				this.position = position;
				this.ifSmoothScroll = ifSmoothScroll;
			}
			
			@Override
			public void run() {
				// A button slot counts its icon plus padding on each side: 139 + 2 * 14 = 167.
				// With a panel of 907 the offset is (907 - 167) / 2 = 370, so position 3 scrolls
				// to 3 * 167 - 370 = 131.
				int btnW = mFilterBtnL+paddingW*2;
				int offsetX = (mLytBottomFilterBtnsW-btnW)/2;
				int x = position*btnW-offsetX;
				
				if(ifSmoothScroll){
					mFilterBtnsScrollView.smoothScrollTo(x, 0);
				}else{
					mFilterBtnsScrollView.scrollTo(x, 0);
				}
			}
		}
		// Posting lets the buttons just added by refreshFilterBtns be laid out before the scroll
		// runs.
		mFilterBtnsScrollView.post(new MyRunnable(pos, ifSmooth));
	}
	
	
	private Handler mHandlerRefreshFilterBtns;
	/**
	 * Creates the handler that puts each filtered icon into its button; it is created during
	 * onCreateView, so it handles messages on the UI thread.
	 */
	private void findHandlers(){
		mHandlerRefreshFilterBtns = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Goes from the row item at index arg1 to its inner layout and then to the icon
				// button, following the child order of the filter_text_icon layout.
				LinearLayout mLyt = (LinearLayout)mFilterContainer.getChildAt(msg.arg1);//msg.arg1的值代表FilterBtn的position
				LinearLayout subLyt = (LinearLayout)mLyt.getChildAt(0);
				ImageButton mImgBtn = (ImageButton) subLyt.getChildAt(0);
				mImgBtn.setImageBitmap((Bitmap)msg.obj);
			}
			
		};
	}
	
	/**
	 * Starts one filter run on the focused photo: sets mLock and launches ten threads, one per
	 * vertical slice. The handler stitches the slices together when all ten have reported.
	 */
	private void subThreadFilter(){
		mLock = true;
		
		int msgArg1 = 0;
		int msgArg2 = 0;
		switch(focusedNum){
		// The chosen filter and its rate times 100 are captured at launch and travel in every
		// message, so the handler can tell whether the settings changed during the run.
		case 1:msgArg1 = tmpFilter1;msgArg2 = (int) (tmpFilterRate1*100);break;
		case 2:msgArg1 = tmpFilter2;msgArg2 = (int) (tmpFilterRate2*100);break;
		case 3:msgArg1 = tmpFilter3;msgArg2 = (int) (tmpFilterRate3*100);break;
		}
		
		// The focused photo is also captured, so each slice is cut from the photo chosen at
		// launch.
		final int focus = focusedNum;
		
		for(int i = 1;i<=10;i++)
		new Thread(new MySubRunnable(i, msgArg1, msgArg2, focus)).start();
	}
	
	/**
	 * Work for one slice: cut slice runnableId from the focused photo, filter it, and store it in
	 * the matching mBmpSection field before messaging the handler.
	 */
	private class MySubRunnable implements Runnable{

		int runnableId;
		int arg1,arg2,focusId;
		MySubRunnable(int runnableId,int arg1,int arg2,int focusId){
			this.runnableId = runnableId;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.focusId = focusId;
		}
		
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = runnableId;
			msg.arg1 = arg1;//滤镜种类
			msg.arg2 = arg2;//滤镜强度*100
			// Writes the raw slice into mBmpSectionN; the filter result below then replaces that
			// field.
			initialBmpSection(focusId, runnableId);
			switch(runnableId){
			case 1:
				// The rate is rebuilt from the integer percent, so 0.6 travels as 60 and comes
				// back as 0.6.
				mBmpSection1 = mDrawSubtitle.filmFilter(mBmpSection1, msg.arg1, msg.arg2/100.0f);
				break;
			case 2:
				mBmpSection2 = mDrawSubtitle.filmFilter(mBmpSection2, msg.arg1, msg.arg2/100.0f);
				break;
			case 3:
				mBmpSection3 = mDrawSubtitle.filmFilter(mBmpSection3, msg.arg1, msg.arg2/100.0f);
				break;
			case 4:
				mBmpSection4 = mDrawSubtitle.filmFilter(mBmpSection4, msg.arg1, msg.arg2/100.0f);
				break;
			case 5:
				mBmpSection5 = mDrawSubtitle.filmFilter(mBmpSection5, msg.arg1, msg.arg2/100.0f);
				break;
			case 6:
				mBmpSection6 = mDrawSubtitle.filmFilter(mBmpSection6, msg.arg1, msg.arg2/100.0f);
				break;
			case 7:
				mBmpSection7 = mDrawSubtitle.filmFilter(mBmpSection7, msg.arg1, msg.arg2/100.0f);
				break;
			case 8:
				mBmpSection8 = mDrawSubtitle.filmFilter(mBmpSection8, msg.arg1, msg.arg2/100.0f);
				break;
			case 9:
				mBmpSection9 = mDrawSubtitle.filmFilter(mBmpSection9, msg.arg1, msg.arg2/100.0f);
				break;
			case 10:
				mBmpSection10 = mDrawSubtitle.filmFilter(mBmpSection10, msg.arg1, msg.arg2/100.0f);
				break;
			}
			// Each thread sends one message; the handler counts them to know when all slices are
			// ready.
			mHandler10Thread.sendMessage(msg);
		}
		
	}
	
	/**
	 * Collects the ten slice messages for a run. The tenth one stitches the slices into a new
	 * preview bitmap, redraws the focused image with its edge, and either starts a new run or ends
	 * the current one.
	 */
	private Handler mHandler10Thread = new Handler(){

		// Counts finished slices across runs; it resets to 0 when a run completes, so it is ready
		// for the next.
		int subThreadReadyNum = 0;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(focusedNum){
			case 1:
				// The first nine messages raise the count from 0 to 9, and the tenth finds 9 and
				// does the stitching.
				if(subThreadReadyNum<9){
					subThreadReadyNum++;
				}else{
					subThreadReadyNum = 0;//重置数据
					int h=mBmpSection1.getHeight();
					// Slices 1 to 9 share a width and slice 10 takes the remainder: for a width of
					// 1001 this is 100 * 9 + 101 = 1001.
					int w=mBmpSection1.getWidth()*9+mBmpSection10.getWidth();
					mBmpFiltered1 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
					Paint p=new Paint (Paint.ANTI_ALIAS_FLAG);
					Canvas c= new Canvas(mBmpFiltered1);
					c.drawBitmap(mBmpSection1, 0,0,p);
					c.drawBitmap(mBmpSection2, mBmpSection1.getWidth(),0,p);
					c.drawBitmap(mBmpSection3, mBmpSection1.getWidth()*2,0,p);
					c.drawBitmap(mBmpSection4, mBmpSection1.getWidth()*3,0,p);
					c.drawBitmap(mBmpSection5, mBmpSection1.getWidth()*4,0,p);
					c.drawBitmap(mBmpSection6, mBmpSection1.getWidth()*5,0,p);
					c.drawBitmap(mBmpSection7, mBmpSection1.getWidth()*6,0,p);
					c.drawBitmap(mBmpSection8, mBmpSection1.getWidth()*7,0,p);
					c.drawBitmap(mBmpSection9, mBmpSection1.getWidth()*8,0,p);
					c.drawBitmap(mBmpSection10,mBmpSection1.getWidth()*9,0,p);
					// Redraws with the focus edge, since the photo being edited stays focused.
					mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered1, mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1, focusEdgeColor, focusEdgeL, mFilmActivity.mTypeface));
					// If the settings moved during the run, for example the rate went from 60 to
					// 75 while the slices were filtered, another run starts with mLock still set;
					// only a run that matches the current settings unlocks and frees the slices.
					if(!(msg.arg1==tmpFilter1&&msg.arg2==(int)(tmpFilterRate1*100))){//尚未处理到最新滤镜状态
						subThreadFilter();
					}else{
						mLock=false;
						recycleSectionBmp();
					}
				}
				break;
			case 2:
				if(subThreadReadyNum<9){
					subThreadReadyNum++;
				}else{
					subThreadReadyNum = 0;//重置数据
					int h=mBmpSection1.getHeight();
					int w=mBmpSection1.getWidth()*9+mBmpSection10.getWidth();
					mBmpFiltered2 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
					Paint p=new Paint (Paint.ANTI_ALIAS_FLAG);
					Canvas c= new Canvas(mBmpFiltered2);
					c.drawBitmap(mBmpSection1, 0,0,p);
					c.drawBitmap(mBmpSection2, mBmpSection1.getWidth(),0,p);
					c.drawBitmap(mBmpSection3, mBmpSection1.getWidth()*2,0,p);
					c.drawBitmap(mBmpSection4, mBmpSection1.getWidth()*3,0,p);
					c.drawBitmap(mBmpSection5, mBmpSection1.getWidth()*4,0,p);
					c.drawBitmap(mBmpSection6, mBmpSection1.getWidth()*5,0,p);
					c.drawBitmap(mBmpSection7, mBmpSection1.getWidth()*6,0,p);
					c.drawBitmap(mBmpSection8, mBmpSection1.getWidth()*7,0,p);
					c.drawBitmap(mBmpSection9, mBmpSection1.getWidth()*8,0,p);
					c.drawBitmap(mBmpSection10,mBmpSection1.getWidth()*9,0,p);
					mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered2, mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2, focusEdgeColor, focusEdgeL, mFilmActivity.mTypeface));
					if(!(msg.arg1==tmpFilter2&&msg.arg2==(int)(tmpFilterRate2*100))){//尚未处理到最新滤镜状态
						subThreadFilter();
					}else{
						mLock=false;
						recycleSectionBmp();
					}
				}
				break;
			case 3:
				if(subThreadReadyNum<9){
					subThreadReadyNum++;
				}else{
					subThreadReadyNum = 0;//重置数据
					int h=mBmpSection1.getHeight();
					int w=mBmpSection1.getWidth()*9+mBmpSection10.getWidth();
					mBmpFiltered3 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
					Paint p=new Paint (Paint.ANTI_ALIAS_FLAG);
					Canvas c= new Canvas(mBmpFiltered3);
					c.drawBitmap(mBmpSection1, 0,0,p);
					c.drawBitmap(mBmpSection2, mBmpSection1.getWidth(),0,p);
					c.drawBitmap(mBmpSection3, mBmpSection1.getWidth()*2,0,p);
					c.drawBitmap(mBmpSection4, mBmpSection1.getWidth()*3,0,p);
					c.drawBitmap(mBmpSection5, mBmpSection1.getWidth()*4,0,p);
					c.drawBitmap(mBmpSection6, mBmpSection1.getWidth()*5,0,p);
					c.drawBitmap(mBmpSection7, mBmpSection1.getWidth()*6,0,p);
					c.drawBitmap(mBmpSection8, mBmpSection1.getWidth()*7,0,p);
					c.drawBitmap(mBmpSection9, mBmpSection1.getWidth()*8,0,p);
					c.drawBitmap(mBmpSection10,mBmpSection1.getWidth()*9,0,p);
					mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered3, mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3, focusEdgeColor, focusEdgeL, mFilmActivity.mTypeface));
					if(!(msg.arg1==tmpFilter3&&msg.arg2==(int)(tmpFilterRate3*100))){//尚未处理到最新滤镜状态
						subThreadFilter();
					}else{
						mLock=false;
						recycleSectionBmp();
					}
				}
				break;
			}
		}
		
	};
	
	
	/**
	 * True from subThreadFilter until a run that matches the current settings finishes; while set,
	 * taps on images, on buttons and on confirm are ignored, and seek bar moves change the rate
	 * without starting a run.
	 */
	private boolean mLock=false;
	/**
	 * Slice bitmaps written by the worker threads and read by the handler after all ten messages
	 * arrive.
	 */
	private Bitmap mBmpSection1 = null,mBmpSection2 = null,mBmpSection3 = null,mBmpSection4 = null,
					mBmpSection5 = null,mBmpSection6 = null,mBmpSection7 = null,mBmpSection8 = null,
					mBmpSection9 = null,mBmpSection10 = null;
	/**
	 * Cuts one vertical slice from the cropped photo chosen by focus. The method is synchronized
	 * on the fragment, so the ten threads take turns cutting their slices.
	 */
	private synchronized void initialBmpSection(int focus,int section){
		switch(focus){
		case 1:
		int w=mFilmActivity.mData.mBmpCropped1.getWidth();
		int h=mFilmActivity.mData.mBmpCropped1.getHeight();
		// Slices 1 to 9 are w/10 wide and slice 10 covers the rest: for w 1001, slice 10 starts at
		// 900 and is 101 wide, so no column is lost.
		int w10 = w/10;
		switch(section){
		case 1:mBmpSection1 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, 0, 0, w10, h);break;
		case 2:mBmpSection2 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10, 0, w10, h);break;
		case 3:mBmpSection3 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*2, 0, w10, h);break;
		case 4:mBmpSection4 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*3, 0, w10, h);break;
		case 5:mBmpSection5 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*4, 0, w10, h);break;
		case 6:mBmpSection6 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*5, 0, w10, h);break;
		case 7:mBmpSection7 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*6, 0, w10, h);break;
		case 8:mBmpSection8 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*7, 0, w10, h);break;
		case 9:mBmpSection9 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*8, 0, w10, h);break;
		case 10:mBmpSection10 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped1, w10*9, 0, w-w10*9, h);break;
		}
		break;
		case 2:
			w=mFilmActivity.mData.mBmpCropped2.getWidth();
			h=mFilmActivity.mData.mBmpCropped2.getHeight();
			w10 = w/10;
			switch(section){
			case 1:mBmpSection1 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, 0, 0, w10, h);break;
			case 2:mBmpSection2 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10, 0, w10, h);break;
			case 3:mBmpSection3 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*2, 0, w10, h);break;
			case 4:mBmpSection4 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*3, 0, w10, h);break;
			case 5:mBmpSection5 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*4, 0, w10, h);break;
			case 6:mBmpSection6 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*5, 0, w10, h);break;
			case 7:mBmpSection7 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*6, 0, w10, h);break;
			case 8:mBmpSection8 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*7, 0, w10, h);break;
			case 9:mBmpSection9 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*8, 0, w10, h);break;
			case 10:mBmpSection10 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped2, w10*9, 0, w-w10*9, h);break;
			}
			break;
		case 3:
			w=mFilmActivity.mData.mBmpCropped3.getWidth();
			h=mFilmActivity.mData.mBmpCropped3.getHeight();
			w10 = w/10;
			switch(section){
			case 1:mBmpSection1 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, 0, 0, w10, h);break;
			case 2:mBmpSection2 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10, 0, w10, h);break;
			case 3:mBmpSection3 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*2, 0, w10, h);break;
			case 4:mBmpSection4 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*3, 0, w10, h);break;
			case 5:mBmpSection5 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*4, 0, w10, h);break;
			case 6:mBmpSection6 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*5, 0, w10, h);break;
			case 7:mBmpSection7 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*6, 0, w10, h);break;
			case 8:mBmpSection8 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*7, 0, w10, h);break;
			case 9:mBmpSection9 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*8, 0, w10, h);break;
			case 10:mBmpSection10 = Bitmap.createBitmap(mFilmActivity.mData.mBmpCropped3, w10*9, 0, w-w10*9, h);break;
			}
			break;
		}
		
	}
	/**
	 * Frees the ten slices after the final stitch and nulls them, since the stitched preview has
	 * its own pixels.
	 */
	private void recycleSectionBmp(){
		if(mBmpSection1!=null){
			mBmpSection1.recycle();
			mBmpSection1 = null;
		}
		if(mBmpSection2!=null){
			mBmpSection2.recycle();
			mBmpSection2 = null;
		}
		if(mBmpSection3!=null){
			mBmpSection3.recycle();
			mBmpSection3 = null;
		}
		if(mBmpSection4!=null){
			mBmpSection4.recycle();
			mBmpSection4 = null;
		}
		if(mBmpSection5!=null){
			mBmpSection5.recycle();
			mBmpSection5 = null;
		}
		if(mBmpSection6!=null){
			mBmpSection6.recycle();
			mBmpSection6 = null;
		}
		if(mBmpSection7!=null){
			mBmpSection7.recycle();
			mBmpSection7 = null;
		}
		if(mBmpSection8!=null){
			mBmpSection8.recycle();
			mBmpSection8 = null;
		}
		if(mBmpSection9!=null){
			mBmpSection9.recycle();
			mBmpSection9 = null;
		}
		if(mBmpSection10!=null){
			mBmpSection10.recycle();
			mBmpSection10 = null;
		}
	}
	
	/**
	 * The square thumbnail shared by all buttons of the current photo; each FilterBtnRefreshThread
	 * filters it into a new icon.
	 */
	private Bitmap mBmpFilterBtn;
	
	/**
	 * Starting strength when a filter is chosen: 0 for position 0, 1.0 for 6, 0.45 for 7 and 0.60
	 * for the rest and any other position.
	 */
	private float defaultRateOfFilter(int filterPosition){
		float rate;
		switch(filterPosition){
		default:rate = 0.60f;break;
		case 0:rate = 0.0f;break;
		case 1:rate = 0.60f;break;
		case 2:rate = 0.60f;break;
		case 3:rate = 0.60f;break;
		case 4:rate = 0.60f;break;
		case 5:rate = 0.60f;break;
		case 6:rate = 1.00f;break;
		case 7:rate = 0.45f;break;
		}
		return rate;
	}
	
	/**
	 * Inflates one labelled icon button, appends it to the row and, for any position except 0,
	 * starts a thread to draw the filtered icon.
	 */
	private void addFilterButton(String descpt, int position){//position从0到length-1
		
		// Inflated with no parent, so the row's LinearLayout gives it params when it is added
		// below.
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mFilmActivity).inflate(R.layout.filter_text_icon, null);
		LinearLayout containerLyt = (LinearLayout) mView.findViewById(R.id.filter_icon_container);
		int containerLytMW =(int) (screenRealWidth*0.016f);
		int containerLytMT =(int) (screenRealWidth*0.027f);
		MarginLayoutParams containerLytParams = (MarginLayoutParams)containerLyt.getLayoutParams();
		containerLytParams.setMargins(containerLytMW, containerLytMT, containerLytMW, 0);
		containerLyt.setLayoutParams(containerLytParams);
		
		
		TextView mTextView = (TextView)containerLyt.findViewById(R.id.filter_descpt);
		mTextView.setText(descpt);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setTextColor(getResources().getColor(R.color.film3_filter_txt_color));
		
		ImageButton filterIconBtn = (ImageButton)containerLyt.findViewById(R.id.filter_icon);
		filterIconBtn.setScaleType(ScaleType.CENTER_INSIDE);
		MarginLayoutParams filterIconImgBtnParams = (MarginLayoutParams)filterIconBtn.getLayoutParams();
		filterIconImgBtnParams.width = mFilterBtnL;
		filterIconImgBtnParams.height = mFilterBtnL;
		filterIconBtn.setLayoutParams(filterIconImgBtnParams);

		filterIconBtn.setPadding(iconP, iconP, iconP, iconP);
		
		
		// Every button first shows the unfiltered thumbnail; position 0 keeps it.
		filterIconBtn.setImageBitmap(mBmpFilterBtn);
		FilterBtnListener mFilterBtnListener = new FilterBtnListener(position);
		filterIconBtn.setOnClickListener(mFilterBtnListener);
		// Added before the icon thread starts, so the handler's lookup by index finds this child.
		mFilterContainer.addView(mView);
		//异步增加滤镜图片
		if(position!=0)
		new FilterBtnRefreshThread(position).start();
	}
	/**
	 * Filters the shared thumbnail with this button's filter at its default rate and posts the
	 * result, with the position in arg1, to mHandlerRefreshFilterBtns.
	 */
	private class FilterBtnRefreshThread extends Thread{
		int position;
		public FilterBtnRefreshThread(int position){
			this.position = position;
		}
		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = position;
			msg.obj = mDrawSubtitle.filmFilter(mBmpFilterBtn,position,defaultRateOfFilter(position));
			mHandlerRefreshFilterBtns.sendMessage(msg);//msg的arg1值为position
		}
		
	}
	
	/**
	 * Switches the focused photo to this button's filter at its default rate and starts a filter
	 * run. Taps on the filter already chosen, or during a run, only re-centre the row.
	 */
	private class FilterBtnListener implements View.OnClickListener{
		int position;
		public FilterBtnListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (focusedNum) {
			case 1:
				if (tmpFilter1!=position&&!mLock) {
					// The old highlight is cleared before tmpFilter changes, because
					// showOrHideSelectedBtn finds the button by the current tmpFilter.
					showOrHideSelectedBtn(0);
					tmpFilter1 = position;
					tmpFilterRate1 = defaultRateOfFilter(position);
					showOrHideSelectedBtn(1);
					// Highlighting can move the seek bar, and setProgress can fire
					// onProgressChanged, which may already start a run; this check keeps a second
					// run from starting.
					if (!mLock) {
						subThreadFilter();
					}
				}
				break;
			case 2:
				if (tmpFilter2!=position&&!mLock) {
					showOrHideSelectedBtn(0);
					tmpFilter2 = position;
					tmpFilterRate2 = defaultRateOfFilter(position);
					showOrHideSelectedBtn(1);
					if (!mLock) {
						subThreadFilter();
					}
				}
				break;
			case 3:
				if (tmpFilter3!=position&&!mLock) {
					showOrHideSelectedBtn(0);
					tmpFilter3 = position;
					tmpFilterRate3 = defaultRateOfFilter(position);
					showOrHideSelectedBtn(1);
					if (!mLock) {
						subThreadFilter();
					}
				}
				break;
			}
			// Re-centres the row on the focused filter after every tap, even an ignored one.
			scrollFilterBtnsToFocusedPosition(true);
		}
		
	}

	/**
	 * Provisional filter index (0 to 7) and rate (0 to 1) for each photo; they are read by the
	 * buttons, seek bar and handler and written back by ConfirmListener.
	 */
	int tmpFilter1,tmpFilter2,tmpFilter3;
	float tmpFilterRate1,tmpFilterRate2,tmpFilterRate3;

	
	/**
	 * For the focused photo, sets (1) or clears (0) the highlight on its current filter button,
	 * then shows the seek bar at that filter's rate or hides it for position 0.
	 */
	private void showOrHideSelectedBtn(int showOrHide){
		switch (focusedNum) {
		case 1:
			// The button is found by using the filter index as the child index, which
			// refreshFilterBtns keeps equal.
			LinearLayout mLyt1 = (LinearLayout)mFilterContainer.getChildAt(tmpFilter1);//通过position从mFilterContainer中获取当前按钮
			LinearLayout subLyt1 = (LinearLayout)mLyt1.getChildAt(0);
			ImageButton mImgBtn1 = (ImageButton) subLyt1.getChildAt(0);
			TextView mTxtVw1 = (TextView) subLyt1.getChildAt(1);
			if(showOrHide==1){
				mImgBtn1.setBackgroundColor(focusBtnEdgeColor);
				mTxtVw1.setTextColor(focusTxtColor);
			} else if (showOrHide==0){
				mImgBtn1.setBackgroundColor(Color.TRANSPARENT);
				mTxtVw1.setTextColor(getResources().getColor(R.color.film3_filter_txt_color));
			}
			// Position 0 has no strength to set, so the seek bar is hidden.
			if(tmpFilter1==0){
				hideSeekBar();
			}else{
				showSeekBar((int)(tmpFilterRate1*100));
			}
			break;
		case 2:
			LinearLayout mLyt2 = (LinearLayout)mFilterContainer.getChildAt(tmpFilter2);//通过position从mFilterContainer中获取当前按钮
			LinearLayout subLyt2 = (LinearLayout)mLyt2.getChildAt(0);
			ImageButton mImgBtn2 = (ImageButton) subLyt2.getChildAt(0);
			TextView mTxtVw2 = (TextView) subLyt2.getChildAt(1);
			if(showOrHide==1){
				mImgBtn2.setBackgroundColor(focusBtnEdgeColor);
				mTxtVw2.setTextColor(focusTxtColor);
			} else if (showOrHide==0){
				mImgBtn2.setBackgroundColor(Color.TRANSPARENT);
				mTxtVw2.setTextColor(getResources().getColor(R.color.film3_filter_txt_color));
			}
			if(tmpFilter2==0){
				hideSeekBar();
			}else{
				showSeekBar((int)(tmpFilterRate2*100));
			}
			break;
		case 3:
			LinearLayout mLyt3 = (LinearLayout)mFilterContainer.getChildAt(tmpFilter3);//通过position从mFilterContainer中获取当前按钮
			LinearLayout subLyt3 = (LinearLayout)mLyt3.getChildAt(0);
			ImageButton mImgBtn3 = (ImageButton) subLyt3.getChildAt(0);
			TextView mTxtVw3 = (TextView) subLyt3.getChildAt(1);
			if(showOrHide==1){
				mImgBtn3.setBackgroundColor(focusBtnEdgeColor);
				mTxtVw3.setTextColor(focusTxtColor);
			} else if (showOrHide==0){
				mImgBtn3.setBackgroundColor(Color.TRANSPARENT);
				mTxtVw3.setTextColor(getResources().getColor(R.color.film3_filter_txt_color));
			}
			if(tmpFilter3==0){
				hideSeekBar();
			}else{
				showSeekBar((int)(tmpFilterRate3*100));
			}
			break;
		}
	}
	
	/**
	 * Animates the seek bar in only if it is hidden, then shows the percent and sets the progress.
	 */
	private void showSeekBar(int progress){
		if(mLytSeekBar.getVisibility()==View.INVISIBLE){
			Animation mAnimTopIn = AnimationUtils.loadAnimation(mFilmActivity, R.anim.anim_top_in);
			mLytSeekBar.startAnimation(mAnimTopIn);
			mLytSeekBar.setVisibility(View.VISIBLE);
		}
		mTxtVwSkbFilter.setText(""+progress);
		// SeekBar calls onProgressChanged when setProgress changes the value, so this can also
		// update the rate and start a filter run.
		mSkbFilter.setProgress(progress);
	}
	/**
	 * Animates the seek bar out only if it is visible, so repeated calls do not restart the
	 * animation.
	 */
	private void hideSeekBar(){
		if(mLytSeekBar.getVisibility()==View.VISIBLE){
			Animation mAnimTopOut = AnimationUtils.loadAnimation(mFilmActivity, R.anim.anim_top_out);
			mLytSeekBar.startAnimation(mAnimTopOut);
			mLytSeekBar.setVisibility(View.INVISIBLE);
		}
	}
	
	//给3个ImgVw填图
	private void fill3ImgVw(){
		// Filled slots show their preview with a subtitle and no edge; empty slots get
		// drawSubtitleEmptyImage with the subtitle strings only.
		if(mFilmActivity.ifImgVwFilled1){
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered1, mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1,0,0, mFilmActivity.mTypeface));
		}else{
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1,0,0, mFilmActivity.mTypeface));
		}
		if(mFilmActivity.ifImgVwFilled2){
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered2, mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2,0,0, mFilmActivity.mTypeface));
		}else{
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2,0,0, mFilmActivity.mTypeface));
		}	
		if(mFilmActivity.ifImgVwFilled3){
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered3, mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3,0,0, mFilmActivity.mTypeface));
		}else{
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3,0,0, mFilmActivity.mTypeface));
		}
	}
	/**
	 * Makes photo pos the focused one, redraws it with the focus edge and rebuilds the button row
	 * from it.
	 */
	private void fillFocusedImgVw(int pos){
		switch(pos){
		case 1:
			focusedNum = 1;
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered1, mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1,focusEdgeColor,focusEdgeL, mFilmActivity.mTypeface));
			refreshFilterBtns(1);
			break;
		case 2:
			focusedNum = 2;
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered2, mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2,focusEdgeColor,focusEdgeL, mFilmActivity.mTypeface));
			refreshFilterBtns(2);
			break;
		case 3:
			focusedNum = 3;
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered3, mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3,focusEdgeColor,focusEdgeL, mFilmActivity.mTypeface));
			refreshFilterBtns(3);
			break;
		}
	}
	/**
	 * Clears focus and redraws photo pos without the edge; the button row is left as it is.
	 */
	private void cancelFocusedImgVw(int pos){
		focusedNum = 0;
		switch(pos){
		case 1:
			mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered1, mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1,0,0, mFilmActivity.mTypeface));
			break;
		case 2:
			mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered2, mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2,0,0, mFilmActivity.mTypeface));
			break;
		case 3:
			mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mBmpFiltered3, mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3,0,0, mFilmActivity.mTypeface));
			break;
		}
	}
	/**
	 * Image taps are ignored while animLock is set, while a filter run holds mLock, and for slots
	 * without a photo.
	 */
	private class ImgVwListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!animLock){
				switch(v.getId()){
				case R.id.imgvw1_frgmt_film3_filter:
					if(mFilmActivity.ifImgVwFilled1&&!mLock){//已经填充，且非mLock时
						if(focusedNum!=1){
							// shrink3Image acts only while the panel is hidden, so moving focus
							// between images with the panel open skips the animations and only
							// redraws and rebuilds.
							shrink3Image();
							fill3ImgVw();
							fillFocusedImgVw(1);
						}else{
							// Tapping the focused image again collapses the panel only when space
							// is short; otherwise the tap does nothing.
							if(isNeedShrinkAnim){
								cancelFocusedImgVw(1);
								hideFilterBtnsView();
							}
						}
					}	
					break;
				case R.id.imgvw2_frgmt_film3_filter:
					if(mFilmActivity.ifImgVwFilled2&&!mLock){
						if(focusedNum!=2){
							shrink3Image();
							fill3ImgVw();
							fillFocusedImgVw(2);
						}else{
							if(isNeedShrinkAnim){
								cancelFocusedImgVw(2);
								hideFilterBtnsView();
							}
						}
					}
					break;
				case R.id.imgvw3_frgmt_film3_filter:
					if(mFilmActivity.ifImgVwFilled3&&!mLock){
						if(focusedNum!=3){
							shrink3Image();
							fill3ImgVw();
							fillFocusedImgVw(3);
						}else{
							if(isNeedShrinkAnim){
								cancelFocusedImgVw(3);
								hideFilterBtnsView();
							}
						}
					}
					break;
				}
			}
		}
		
	}
	/**
	 * Writes the provisional filter, rate and preview for each filled slot into mData, asks the
	 * activity to redraw, and removes the fragment. It is ignored during a filter run.
	 */
	private class ConfirmListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(!mLock){
				if(mFilmActivity.ifImgVwFilled1){
					mFilmActivity.mData.filter1 = tmpFilter1;
					mFilmActivity.mData.filterRate1 = tmpFilterRate1;
					// Stores a mutable ARGB_8888 copy, so mData's bitmap is separate from this
					// fragment's preview.
					mFilmActivity.mData.mBmpCroppedFiltered1 = mBmpFiltered1.copy(Config.ARGB_8888,true);
				}
				if(mFilmActivity.ifImgVwFilled2){
					mFilmActivity.mData.filter2 = tmpFilter2;
					mFilmActivity.mData.filterRate2 = tmpFilterRate2; 
					mFilmActivity.mData.mBmpCroppedFiltered2 = mBmpFiltered2.copy(Config.ARGB_8888,true);
				}
				if(mFilmActivity.ifImgVwFilled3){
					mFilmActivity.mData.filter3 = tmpFilter3; 
					mFilmActivity.mData.filterRate3 = tmpFilterRate3; 
					mFilmActivity.mData.mBmpCroppedFiltered3 = mBmpFiltered3.copy(Config.ARGB_8888,true);
				}
				mFilmActivity.refresh3Image();
				mFilmActivity.removeFilterFragment();
			}
		}
		
	}
	/**
	 * Maps the progress (0 to 100 as the file's code sets it) to the focused photo's rate and
	 * starts a filter run when none is in flight.
	 */
	private class OnFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Updates the label on every change, including changes made by setProgress from
			// showSeekBar.
			mTxtVwSkbFilter.setText(""+progress);
			switch(focusedNum){
			case 1:tmpFilterRate1 = progress/100.0f;break;
			case 2:tmpFilterRate2 = progress/100.0f;break;
			case 3:tmpFilterRate3 = progress/100.0f;break;
			}
			// A move made during a run still updates the rate; the handler sees the mismatch when
			// the run ends and starts a new one.
			if(!mLock)subThreadFilter();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	}
}
