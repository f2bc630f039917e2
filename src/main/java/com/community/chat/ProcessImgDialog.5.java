package com.community.chat;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.ShareImgDialog;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProcessImgDialog{
	private RelativeLayout mainContainer;
	private MyHorizontalScrollView hsv;
	private LinearLayout hsvLyt;
	private ImageView selecedImgVw;
	private int selectedPos;
	private ImageView oldSelecedImgVw;
	private ImageView movingImgVw;
	private CommunityActivity mActivity;
	private int screenWidth;
	private CopyOnWriteArrayList<String> imgPathList;
	private ImageButton addImgBtn;
	private int hsvImgL, hsvTopMargin, hsvImgMW, maxHsvW;
	private int scrollEdge;
	private ScrollHsvRunnable mScrollHsvRunnable;
	private ConcurrentHashMap<String, Bitmap> bmpMap;
	private ConcurrentHashMap<String, Bitmap> smallImgMap;
	private int bottomH = 0;
	private volatile boolean seleced;
	private ShareImgDialog.ShareImgListener mShareImgListener;
	private float selectedImgRawLeft,selectedImgRawTop,movedX,movedY,firstMovedX,firstMovedY;
	private long scrollTs;
	private int deleteLytH, deleteLytBottom;
	private TextView deleteTxt;
	private LinearLayout deleteLyt;
	private MyPagerAdapter myPagerAdapter;
	private MyViewPager mViewPager;
	private MyHandler myHandler;
	private ViewGroup.MarginLayoutParams movingImgVwParams;
	private ValueAnimator mChangeImgPosValueAnimator;
	private volatile boolean deleteAnim;
	private boolean vibrate;
	private int navigationBarH;
	private int flag;
	private class SmallImgListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			clickSmallImg(v,true);
		}
	}
	/**
	 * Places the add button by image count. With flag 19 or 20, or more than 8 images, it is
	 * hidden. With 4 to 8 it sits at a fixed top margin. With 1 to 3 it is centred on the strip.
	 * With no images it is left as it was.
	 */
	private void refreshAddImgBtn(){
		try {
			if(19==flag||20==flag){
				addImgBtn.setVisibility(View.GONE);
			}else{
				if(imgPathList.size()>8){
					addImgBtn.setVisibility(View.GONE);
				}else if(imgPathList.size()>3){
					// Full size, padding and background are set only when the button first becomes
					// visible. After that only the top margin is moved.
					if(addImgBtn.getVisibility()!=View.VISIBLE){
						addImgBtn.setBackgroundResource(R.drawable.add_img_btn_bg2);
						int addImgBtnP=(int)(screenWidth*0.031);
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.height=(int)(screenWidth*0.085);
						addImgBtnParams.width=(int)(screenWidth*0.1);
						addImgBtnParams.topMargin=(int) (screenWidth*0.25);
						addImgBtnParams.rightMargin=0;
						addImgBtn.setLayoutParams(addImgBtnParams);
						addImgBtn.setPadding(addImgBtnP, addImgBtnP, addImgBtnP, addImgBtnP);
						addImgBtn.setVisibility(View.VISIBLE);
					}else{
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.topMargin=(int) (screenWidth*0.25);
						addImgBtn.setLayoutParams(addImgBtnParams);
					}
				}else if(imgPathList.size()>0){
					if(addImgBtn.getVisibility()!=View.VISIBLE){
						addImgBtn.setBackgroundResource(R.drawable.add_img_btn_bg2);
						int addImgBtnP=(int)(screenWidth*0.031);
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.height=(int)(screenWidth*0.085);
						addImgBtnParams.width=(int)(screenWidth*0.1);
						// Centres the button (85% of a tenth of the width tall) on the strip. For
						// example, width 1000, hsvImgL 200 and hsvTopMargin 50 give 50+(200-85)/2
						// = 107.
						addImgBtnParams.topMargin=hsvTopMargin+(hsvImgL-(int)(screenWidth*0.085))/2;
						addImgBtnParams.rightMargin=0;
						addImgBtn.setLayoutParams(addImgBtnParams);
						addImgBtn.setPadding(addImgBtnP, addImgBtnP, addImgBtnP, addImgBtnP);
						addImgBtn.setVisibility(View.VISIBLE);
					}else{
						ViewGroup.MarginLayoutParams addImgBtnParams=(ViewGroup.MarginLayoutParams) addImgBtn.getLayoutParams();
						addImgBtnParams.topMargin=hsvTopMargin+(hsvImgL-(int)(screenWidth*0.085))/2;
						addImgBtn.setLayoutParams(addImgBtnParams);
					}
				}
				addImgBtn.setOnClickListener(new AddImgFromAlbumListener());
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Compact layout: the bottom bar is 31% of the screen width plus the navigation bar height, so
	 * its content stays above the navigation bar, and the thumbnail strip is hidden.
	 */
	private void setSimpleModeLyt(){
		try {
			bottomH=(int) (screenWidth*0.31f);

			RelativeLayout bottomProcessLyt=(RelativeLayout) mainContainer.findViewById(R.id.chat_img_process_bottom_lyt);
			ViewGroup.MarginLayoutParams bottomProcessLytParams=(ViewGroup.MarginLayoutParams) bottomProcessLyt.getLayoutParams();
			bottomProcessLytParams.height=bottomH+navigationBarH;
			bottomProcessLyt.setLayoutParams(bottomProcessLytParams);

			int processLytMT=(int) (screenWidth*0.09f);
			LinearLayout subBottomProcessLyt=(LinearLayout) bottomProcessLyt.findViewById(R.id.chat_img_process_bottom_sublyt);
			ViewGroup.MarginLayoutParams subBottomProcessLytParams=(ViewGroup.MarginLayoutParams) subBottomProcessLyt.getLayoutParams();
			subBottomProcessLytParams.topMargin=processLytMT;
			subBottomProcessLyt.setLayoutParams(subBottomProcessLytParams);

			int processLytMW=(int) (screenWidth*0.05f);
			LinearLayout processLyt1=(LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt1);
			ViewGroup.MarginLayoutParams processLyt1Params=(ViewGroup.MarginLayoutParams) processLyt1.getLayoutParams();
			processLyt1Params.setMargins(processLytMW, 0, processLytMW, 0);
			processLyt1.setLayoutParams(processLyt1Params);

			LinearLayout processLyt2=(LinearLayout) subBottomProcessLyt.findViewById(R.id.chat_img_process_bottom_child_lyt2);
			ViewGroup.MarginLayoutParams processLyt2Params=(ViewGroup.MarginLayoutParams) processLyt2.getLayoutParams();
			processLyt2Params.setMargins(processLytMW, 0, processLytMW, 0);
			processLyt2.setLayoutParams(processLyt2Params);

			int imgBtnL=(int) (screenWidth*0.09f);
			ImageButton imgProcessBtn1=(ImageButton) processLyt1.findViewById(R.id.chat_img_process_bottom_child_imgbtn1);
			ViewGroup.MarginLayoutParams imgProcessBtn1Params=(ViewGroup.MarginLayoutParams) imgProcessBtn1.getLayoutParams();
			imgProcessBtn1Params.width=imgBtnL;imgProcessBtn1Params.height=imgBtnL;
			imgProcessBtn1.setLayoutParams(imgProcessBtn1Params);

			ImageButton imgProcessBtn2=(ImageButton) processLyt2.findViewById(R.id.chat_img_process_bottom_child_imgbtn2);
			ViewGroup.MarginLayoutParams imgProcessBtn2Params=(ViewGroup.MarginLayoutParams) imgProcessBtn2.getLayoutParams();
			imgProcessBtn2Params.width=imgBtnL;imgProcessBtn2Params.height=imgBtnL;
			imgProcessBtn2.setLayoutParams(imgProcessBtn2Params);

			TextView imgProcessTxt1=(TextView) processLyt1.findViewById(R.id.chat_img_process_bottom_child_txt1);
			TextView imgProcessTxt2=(TextView) processLyt2.findViewById(R.id.chat_img_process_bottom_child_txt2);

			imgProcessTxt1.setVisibility(View.VISIBLE);
			imgProcessTxt2.setVisibility(View.VISIBLE);

			hsv.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}
	/**
	 * Removes every strip child whose tag is empty or "null" (a null tag becomes "null" through
	 * String.valueOf). It restarts after each removal because the child indices shift.
	 */
	private void removeUselessItem(){
		try {
			for(int i=0;i<hsvLyt.getChildCount();i++){
				ImageView img=(ImageView) hsvLyt.getChildAt(i);
				String path=String.valueOf(img.getTag());
				if(path.isEmpty()||"null".equals(path)){
					hsvLyt.removeView(img);
					removeUselessItem();
					return;
				}
			}
		} catch (Exception e) {
		}
	}
	/**
	 * While dragging, this scrolls the strip 10px per tick when the moving image is within
	 * scrollEdge of either screen edge.
	 */
	private void handleHsvScroll(){
		try {
			if(seleced){
				if(movingImgVwParams.leftMargin<scrollEdge){
					hsv.scrollBy(-10, 0);
				}else if(movingImgVwParams.leftMargin+hsvImgL>screenWidth-scrollEdge){
					hsv.scrollBy(10, 0);
				}
				// Reposts itself at roughly 15ms intervals. For example, 6ms since the last tick
				// gives a 9ms delay, and the delay never drops below 1ms. The loop ends once
				// seleced is false.
				if(scrollTs==0){
					myHandler.postDelayed(mScrollHsvRunnable, 3);
				}else{
					myHandler.postDelayed(mScrollHsvRunnable, Math.max(15-(System.currentTimeMillis()-scrollTs), 1));
				}
				scrollTs=System.currentTimeMillis();
			}else{
				myHandler.removeCallbacks(mScrollHsvRunnable);
			}
		} catch (Exception e) {
		}
	}
	private void showDeleteImgLyt(){
		try {
			TranslateAnimation animation=new TranslateAnimation(0, 0, -deleteLytH, 0);
			animation.setInterpolator(new DecelerateInterpolator(1.3f));
			animation.setDuration(288);
			deleteLyt.startAnimation(animation);
			deleteLyt.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	private void hideDeleteImgLyt(){
		try {
			TranslateAnimation animation=new TranslateAnimation(0, 0, 0, -deleteLytH);
			animation.setInterpolator(new DecelerateInterpolator(1.3f));
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// The translate animation does not change the view's own state, so the layout
					// is hidden explicitly when the slide-out ends.
					deleteLyt.setVisibility(View.INVISIBLE);
				}
			});
			animation.setDuration(188);
			deleteLyt.startAnimation(animation);
		} catch (Exception e) {
		}
	}
	// -9999999 marks that no pointer position has been recorded yet
	private void recPointerInfo(MotionEvent event){
		float x=event.getRawX();
		float y=event.getRawY();
		if(-9999999==movedX||-9999999==movedY){
			firstMovedX=x;
			firstMovedY=y;
		}
		this.movedX=x;
		this.movedY=y;
	}
	private void initialPointerInfo(){
		movedX=-9999999;
		movedY=-9999999;
	}
	/**
	 * Counts only children with a real path tag, so emptied placeholders are skipped.
	 */
	private int getAvailibleCount(){
		int size=0;
		try {
			int count=hsvLyt.getChildCount();
			for(int i=0;i<count;i++){
				String tag=String.valueOf(hsvLyt.getChildAt(i).getTag());
				if(!tag.isEmpty()&&!"null".equals(tag))
					size++;
			}
			return size;
		} catch (Exception e) {
		}
		return size;
	}
	/**
	 * Gives the index among children with a real path tag. If the path is not found, it returns
	 * the number of such children.
	 */
	private int getPosOfHsv(String path){
		int pos=0;
		try {
			int count=hsvLyt.getChildCount();
			for(int i=0;i<count;i++){
				String tag=String.valueOf(hsvLyt.getChildAt(i).getTag());
				if(!tag.isEmpty()&&!"null".equals(tag)){
					if(path.equals(tag)){
						return pos;
					}else{
						pos++;
					}
				}
			}
			return pos;
		} catch (Exception e) {
		}
		return pos;
	}
	private void touchUp(){
		try {
			// Resets the sentinel so the next drag records a fresh starting point.
			initialPointerInfo();
			int[] outLocationStart=new int[2];
			movingImgVw.getLocationOnScreen(outLocationStart);
			int[] outLocationEnd=new int[2];
			selecedImgVw.getLocationOnScreen(outLocationEnd);
			if(seleced){
				hideDeleteImgLyt();
				if(movingImgVwParams.topMargin<deleteLytBottom){
					// released over the delete area
					movingImgVw.setVisibility(View.INVISIBLE);
					String path=String.valueOf(selecedImgVw.getTag());
					smallImgMap.remove(path);
					bmpMap.remove(path);
					// Clearing the tag before counting keeps the deleted image out of
					// availableCount and out of the rebuilt path list.
					selecedImgVw.setTag("");
					int availableCount=getAvailibleCount();
					ValueAnimator mDeleteImgValueAnimator=ValueAnimator.ofInt(0, 200);
					mDeleteImgValueAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
					mDeleteImgValueAnimator.setDuration(255);
					mDeleteImgValueAnimator.setRepeatCount(0);
					mDeleteImgValueAnimator.addUpdateListener(new DeleteImgAnimatorUpdateListener(200,
							Math.min((hsvImgL+hsvImgMW*2)*availableCount, maxHsvW), availableCount));
					mDeleteImgValueAnimator.start();
					deleteAnim=true;
				}else if(outLocationEnd[0]>-hsvImgL&&outLocationEnd[0]<screenWidth){
					// target still on screen: animate the image back to it
					ValueAnimator mMovingImgBackValueAnimator=ValueAnimator.ofInt(0, 200);
					mMovingImgBackValueAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
					// Longer distances animate longer, at 0.2ms per pixel with a floor of 188ms.
					// For example, a 1500px distance gives 300ms.
					int duration=(int) Math.max(188.0,
							Math.sqrt(Math.pow(outLocationStart[0]-outLocationEnd[0], 2.0)
							+Math.pow(outLocationStart[1]-outLocationEnd[1], 2.0))*0.2f);
					mMovingImgBackValueAnimator.setDuration(duration);
					mMovingImgBackValueAnimator.setRepeatCount(0);
					mMovingImgBackValueAnimator.addUpdateListener(new MovingImgAnimatorUpdateListener(outLocationStart[0],
							outLocationStart[1], 200));
					mMovingImgBackValueAnimator.start();
				}else{
					// The target is scrolled off screen, so this jumps straight to it without
					// animating.
					myPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(getPosOfHsv(String.valueOf(selecedImgVw.getTag())), false);
					movingImgVw.setVisibility(View.GONE);
					if(selecedImgVw!=null){
						selecedImgVw.setAlpha(1.0f);
					}
					hsv.setScroll(true);
				}
				// The path list is rebuilt in strip order, so both reordering and deletion reach
				// the listener.
				imgPathList.clear();
				for(int i=0;i<hsvLyt.getChildCount();i++){
					ImageView img=(ImageView) hsvLyt.getChildAt(i);
					String path=String.valueOf(img.getTag());
					if(!path.isEmpty()&&!"null".equals(path)){
						imgPathList.add(String.valueOf(img.getTag()));
					}
				}
				if(deleteAnim){
					myPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(0, false);
					setSelectedImgInHsv(0, true);
				}
				if(mShareImgListener!=null){
					mShareImgListener.changedImgList(imgPathList);
				}
			}
			// Cleared on every touch-up, even when no drag was active.
			seleced=false;
		} catch (Exception e) {
		}
	}
	// index of the first small image whose left edge lies right of movingLeft
	private int selectedItemPosShouldBe(int movingLeft){
		// Defaults to the child count, which means the slot after the last image.
		int pos=hsvLyt.getChildCount();
		try {
			for(int i=0;i<hsvLyt.getChildCount();i++){
				ImageView img=(ImageView) hsvLyt.getChildAt(i);
				int[] outLocation=new int[2];
				img.getLocationOnScreen(outLocation);
				if(movingLeft<outLocation[0]){
					pos=i;
					return pos;
				}
			}
			return pos;
		} catch (Exception e) {
		}
		return pos;
	}
	private void handleMovingImg(MotionEvent event){
		try {
			if(seleced){
				float x=event.getRawX();
				float y=event.getRawY();
				// Keeps the finger's offset inside the image, so the image does not jump to the
				// pointer.
				int left=(int) (x-(firstMovedX-selectedImgRawLeft));
				movingImgVwParams.leftMargin=left;
				movingImgVwParams.topMargin=(int) (y-(firstMovedY-selectedImgRawTop));
				movingImgVw.setLayoutParams(movingImgVwParams);
				if(movingImgVwParams.topMargin<deleteLytBottom){
					// The vibrate flag allows one vibration each time the image enters the delete
					// area.
					if(!vibrate){
						vibrate=true;
						new VibratorUtil(mActivity).startVibrator();
					}
					deleteTxt.setText(mActivity.getString(R.string.release_to_delete_img));
				}else{
					vibrate=false;
					deleteTxt.setText(mActivity.getString(R.string.delete_img));
				}
				// No new reorder starts while the previous slot animation is still running.
				if(mChangeImgPosValueAnimator==null||!mChangeImgPosValueAnimator.isRunning()){
					int selectedItemPosShouldBe=selectedItemPosShouldBe(left);
					// Slots selectedPos and selectedPos+1 both leave the image where it is, so
					// only other slots trigger a move.
					if(selectedPos>selectedItemPosShouldBe||selectedItemPosShouldBe>selectedPos+1){
						// move the dragged image to its new slot in the strip
						new VibratorUtil(mActivity).startVibrator();
						oldSelecedImgVw=(ImageView) hsvLyt.getChildAt(selectedPos);
						ImageView mImageView=new ImageView(mActivity);
						mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						mImageView.setTag(String.valueOf(oldSelecedImgVw.getTag()));
						// The old view keeps its drawable but loses its path, so counts and
						// positions skip it.
						oldSelecedImgVw.setTag("");
						LinearLayout.LayoutParams imgParams=new LinearLayout.LayoutParams(0, hsvImgL);
						imgParams.gravity=Gravity.CENTER_VERTICAL;
						mImageView.setLayoutParams(imgParams);
						mImageView.setImageDrawable(oldSelecedImgVw.getDrawable());
						mImageView.setOnLongClickListener(new MyImgLongClickListener());
						mImageView.setOnTouchListener(new MySmallImgTouchListener());
						// The new view starts at zero width and fully transparent.
						mImageView.setAlpha(0.0f);
						mImageView.setOnClickListener(new SmallImgListener());
						if(selectedPos>selectedItemPosShouldBe){
							hsvLyt.addView(mImageView, selectedItemPosShouldBe);
							selectedPos=selectedItemPosShouldBe;
						}else if(selectedItemPosShouldBe>selectedPos+1){
							hsvLyt.addView(mImageView, selectedItemPosShouldBe);
							// Moving right, the emptied view stays ahead of the inserted one. The
							// stored index is the one the inserted view takes once that view is
							// removed.
							selectedPos=selectedItemPosShouldBe-1;
						}
						selecedImgVw=mImageView;
						mChangeImgPosValueAnimator=ValueAnimator.ofInt(0, 200);
						mChangeImgPosValueAnimator.setInterpolator(new DecelerateInterpolator(1.2f));
						mChangeImgPosValueAnimator.setDuration(250);
						mChangeImgPosValueAnimator.setRepeatCount(0);
						mChangeImgPosValueAnimator.addUpdateListener(new MyChangerImgPosAnimatorUpdateListener(mImageView,
								oldSelecedImgVw, 200));
						mChangeImgPosValueAnimator.start();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	private void refreshSmallImgBmp(String path){
		try {
			int count=hsvLyt.getChildCount();
			for(int i=0;i<count;i++){
				ImageView img=(ImageView) hsvLyt.getChildAt(i);
				// Updates every strip view tagged with this path, not only the first.
				if(path.equals(img.getTag())){
					img.setImageBitmap(smallImgMap.get(path));
				}
			}
		} catch (Exception e) {
		}
	}
}
