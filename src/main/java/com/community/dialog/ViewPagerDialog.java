/*
 * Shows a set of images from a JSON array of URLs in a full-screen dialog whose pager loops left
 * and right, with a row of dots marking the current image and optional description text per image.
 * The caller sets the URL and description arrays, then calls showDialog, which builds the dots and
 * the adapter. The adapter inflates one reusable page per image and, the first time a page is
 * instantiated, fills it from the local bitmap store or starts a background thread to download it.
 * Downloads come in two stages, a low-quality image first and then the full image, each handed
 * back as a Message through a per-page handler that updates that page's views. Once a full image
 * is shown, a ViewPagerImgTouchListener is attached to the page, and its single-click callback can
 * close the dialog.
 */
package com.community.dialog;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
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

import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.control.MyViewPager;
import com.my.other.MyBitmapUtil;
import com.my.other.MyImageCache;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.ViewAnimUtil;
import com.my.other.ViewPagerImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;

public class ViewPagerDialog {
	
	private CommunityActivity mActivity;
	
	/**
	 * Screen metrics are copied from the activity once in the constructor; posLytBM is the dots
	 * row's bottom margin, set in showDialog to 8.8% of the width (95 px at width 1080) and reused
	 * to size each page's image area.
	 */
	private int screenWidth, screenHeight, navigationBarH, imgH, posLytBM;

	/**
	 * Both start empty so length() works before the setters run; set them before showDialog, since
	 * the dots and pages are built from their lengths there, and the description array is read at
	 * the same index as the URL array.
	 */
	private JSONArray imgUrlJsonArray = new JSONArray(), imgDetailDesc = new JSONArray();
	
	private MyViewPager mViewPager;
	/**
	 * Pages are faked as a loop: the adapter reports views.size() * loopCount pages (one page for
	 * one image) and maps each page back with position % views.size(). loopCount must stay even
	 * so the middle start page in showDialog is a multiple of the image count.
	 */
	private final int loopCount = 100;
	/**
	 * Fade-in length in milliseconds for both download stages, and also the delay before the
	 * low-quality view is cleared and the touch listener attached.
	 */
	private final int animDuration = 222;
	private MyImageCache mBlurImgCache = null;
	/**
	 * One inflated page per image, created by the MyPagerAdapter constructor; every virtual page
	 * number is mapped into it with % views.size(), so code using it must run after the adapter is
	 * built.
	 */
	private ArrayList<View> views;
	private LinearLayout posLyt;
	/**
	 * Real index (0 to image count - 1) of the highlighted dot, not a virtual page number.
	 */
	private int selected = 0;
	
	/**
	 * What-codes shared by both handlers with different payloads: MyViewPagerHandler's refresh
	 * message carries a Bitmap with arg1 1 (low-quality) or 2 (full), while MyHandler's carries a
	 * URL String with the virtual page in arg1.
	 */
	private final int MSG_WHAT_SHOW_LOADING_PROGRESS = 4;
	private final int MSG_REFRESH_IMG_DETAIL =1,
			MSG_SHOW_LOADING = 2;
	
	private MyHandler myHandler;
	private Dialog mDialog;
	
	
	/**
	 * Only captures screen metrics and creates the handler; no views exist until showDialog. imgH
	 * is 1.65 times the width, e.g. 1782 for a width of 1080.
	 */
	public ViewPagerDialog(CommunityActivity activity){
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		navigationBarH = mActivity.navigationBarH;
		imgH = (int)(screenWidth*1.65f);
		myHandler = new MyHandler(this);
	}
	
	public void setImgUrlJsonArray(JSONArray imgUrlJsonArray){
		this.imgUrlJsonArray = imgUrlJsonArray;
	}
	
	public void setImgDetailDescJsonArray(JSONArray imgDetailDesc){
		this.imgDetailDesc = imgDetailDesc;
	}
	
	public void setMyImageCache(MyImageCache mBlurImgCache){
		this.mBlurImgCache = mBlurImgCache;
	}
	
	/**
	 * Runs on the background thread started by instantiateItem and posts each result to the page's
	 * handler, which applies it on the main thread. With no network nothing is sent, and an
	 * exception ends the download silently, leaving the page in its loading state.
	 */
	private void getImgDetail(String url, int pos, MyViewPagerHandler myViewPagerHandler){
		try{
			// 是否有网络
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// 图片要先下载到本地缓存才和显示出来
				String urlBlur = url + "?x-bce-process=image/resize,m_lfit,w_" 
						+ screenWidth + ",h_"
						+ ((int)(screenWidth*1.3f)) 
						+ ",limit_1/quality,Q_50/format,f_"+"webp"; 
				// 先加载模糊图
				Bitmap bmpBlur = GetDataFromServer.getImageFromServer(urlBlur, screenWidth);

				// Stage 1: the low-quality request is bounded by the width and 1.3 times the width
				// (w_1080,h_1404 at width 1080); arg1 = 1 tells handleMyViewPager to fade it into
				// the blur view.
				if(bmpBlur!=null){
					Message msg = new Message();
					msg.what = MSG_REFRESH_IMG_DETAIL;
					msg.obj = bmpBlur;
					msg.arg1 = 1;
					myViewPagerHandler.sendMessage(msg);
				}
				// Stage 2 bound is 1.35 times the width on both sides, e.g. 1458 at width 1080,
				// with a higher quality setting than stage 1.
				int maxShortL = (int)(screenWidth*1.35f);
				String filmUrl = url + "?x-bce-process=image/resize,m_mfit,w_" + maxShortL 
						+ ",h_" + maxShortL
						+ ",limit_1/quality,Q_75/format,f_"+"jpg"; 
				// 加载完整图
				Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, screenWidth);
				if(mBmp!=null){
					// The handler gets a copy while the original is written to local storage under
					// getImgFileName(url), the same name instantiateItem and handleMy look up, so
					// later openings of this image skip the network.
					Message msg = new Message();
					msg.what = MSG_REFRESH_IMG_DETAIL;
					msg.obj = mBmp.copy(mBmp.getConfig(), true);
					msg.arg1 = 2;
					myViewPagerHandler.sendMessage(msg);
					HandleLocalBitmap.putShopBmp2Local(mActivity, mBmp, HandleLocalBitmap.getImgFileName(url), Bitmap.CompressFormat.JPEG, true);
				}
			}
		}catch(Exception e){
		}
	}
	
	// 关闭dialog
	private void dissmissDialog(){
		// Closing does nothing before showDialog has created the dialog, and failures from dismiss
		// are ignored.
		try{
			if (mDialog != null){
				mDialog.dismiss();
			}
		}catch(Exception e){}
	}

	// 设置当前选择的图片圆点图标
	private void setPosImg(int selectedPos){
		try{
			// selectedPos is a virtual page number, so it is reduced with % image count: with 3
			// images, moving from dot 0 to page 151 clears dot 0, highlights dot 151 % 3 = 1 and
			// stores 1 in selected.
			if(selected!=selectedPos){
				posLyt.getChildAt(selected).setBackgroundResource(R.drawable.pos_circle_bg);
				posLyt.getChildAt(selectedPos%imgUrlJsonArray.length()).setBackgroundResource(R.drawable.pos_circle_selected_bg);
				selected = selectedPos%imgUrlJsonArray.length();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Builds the whole dialog for the image at 0-based index pos and shows it; call it after the
	 * setters. Every step sits in one try, so a failure part-way leaves the dialog unshown or
	 * partly set up with no error reported.
	 */
	public void showDialog(int pos){
		try {
			// 底部圆点位置距离底部
			posLytBM = (int)(screenWidth*0.088);
			
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.view_pager_dialog, null, true);
			
			mViewPager = (MyViewPager) mView.findViewById(R.id.view_pager_dialog_viewpager);
			ViewGroup.MarginLayoutParams mViewPagerParams = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
			mViewPager.setLayoutParams(mViewPagerParams);
			// Gap between neighbouring pages is 3% of the width, 32 px at width 1080.
			mViewPager.setPageMargin((int)(screenWidth*0.03f));
			// 滑动翻页
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			
			// 图片位置指示器
			posLyt = (LinearLayout) mView.findViewById(R.id.view_pager_dialog_pos_lyt);
			ViewGroup.MarginLayoutParams posLytParams = (ViewGroup.MarginLayoutParams) posLyt.getLayoutParams();
			posLytParams.bottomMargin = posLytBM;
			posLyt.setLayoutParams(posLytParams);
			
			// selected starts at the real index pos, matching the dot the loop below highlights.
			selected = pos ;
			for (int i=0; i<imgUrlJsonArray.length(); i++){
				// At width 1080 each dot is a 10 px square with 12 px side margins and 19 px above
				// and below; the first dot's left margin and the last dot's right margin are
				// tripled to 36 px, and a single dot gets both.
				int circleL = (int)(screenWidth*0.01);
				int circleMW = (int)(screenWidth*0.012);
				int circleMH = (int)(screenWidth*0.018);
				View circle = new View(mActivity);
				if (i == pos){
					circle.setBackgroundResource(R.drawable.pos_circle_selected_bg);
				} else {
					circle.setBackgroundResource(R.drawable.pos_circle_bg);
				}
				LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(circleL, circleL);
				int i1 = i==0?circleMW*3:circleMW;
				if(i == imgUrlJsonArray.length()-1)circleMW *= 3;
				circleParams.setMargins(i1, circleMH, circleMW, circleMH);
				circle.setLayoutParams(circleParams);
				posLyt.addView(circle);
			}

			// The adapter constructor fills views, so it must run before setCurrentItem; the start
			// page is then count × loopCount / 2 + pos, e.g. 5 × 100 / 2 + 2 = 252, and 252 % 5 =
			// 2 lands on the chosen image.
			mViewPager.setAdapter(new MyPagerAdapter());
			// 从循环页数的中间开始，保证可以流畅左右循环滑动
			mViewPager.setCurrentItem(imgUrlJsonArray.length()*loopCount/2+pos);
			// Besides the single click reported through MyOneClickListener, the dialog also closes
			// on back or a touch outside its content.
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			// The window is resized after show() to the screen width and full height, so page
			// sizes computed from the screen metrics fit it.
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			
			try{
				// setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21; a failure
				// here has its own catch, so the dialog stays shown and the window animation is
				// still set.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
					// 取消半透明状态栏
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					// 由窗口绘制系统栏背景
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					// 代表View扩展到StatusBar区域，也就是View会全屏显示，但是会被StatusBar遮挡一部分；状态栏使用浅色模式
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					// 透明导航栏
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// 设置状态栏的颜色 
					w.setStatusBarColor(Color.TRANSPARENT);
					// The content now lies behind the translucent navigation bar, so the dots row
					// is lifted by the bar's height to stay visible.
					posLytParams.bottomMargin = posLytBM + navigationBarH;
					posLyt.setLayoutParams(posLytParams);
				}
			}catch(Exception e){
			}
			// 设置dialog动画
	   	 	w.setWindowAnimations(R.style.dialogWindowAnim4);
		} catch (Exception e){
		}
	}
	
	/**
	 * Pages are built once in the constructor and shared by every virtual page number; image
	 * content is loaded lazily in instantiateItem.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		
		public MyPagerAdapter(){
			views = new ArrayList<View>();
			// 把viewPager的元素放入views  
			for (int i=0; i<imgUrlJsonArray.length(); i++){
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.view_pager_item, null, true);
				// 触摸监听
				mView.setOnTouchListener(new MyVwTouchListener());
				// 正在加载界面
				RelativeLayout loadingLyt = (RelativeLayout) mView.findViewById(R.id.view_pager_item_loading_lyt);
				
				// Spinner size at width 1080 is 95 px square at half opacity, and the progress
				// text starts hidden at 0.
				int mImgVwLoadingW = (int)(screenWidth*0.088f);
				
				ImageView mImgVwLoading = (ImageView) loadingLyt.findViewById(R.id.view_pager_item_imgvw_loading);
				ViewGroup.MarginLayoutParams mImgVwLoadingParams = (ViewGroup.MarginLayoutParams) mImgVwLoading.getLayoutParams();
				mImgVwLoadingParams.width = mImgVwLoadingW;
				mImgVwLoadingParams.height = mImgVwLoadingW;
				mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
				mImgVwLoading.setAlpha(0.5f);
				mImgVwLoading.setVisibility(View.VISIBLE);
				
				// 正在加载进度条数字显示
				TextView loadingProgressTxt = (TextView) loadingLyt.findViewById(R.id.view_pager_item_progress_loading_txt);
				loadingProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenWidth*0.024f);
				loadingProgressTxt.setText("0");
				loadingProgressTxt.setVisibility(View.INVISIBLE);
				loadingProgressTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				
				// 真图
				ImageView imageView = (ImageView) mView.findViewById(R.id.view_pager_item_img);
				// 模糊图
				ImageView imageViewBlur = (ImageView) mView.findViewById(R.id.view_pager_item_img_blur);
				
				// 隐藏真图显示模糊图
				imageView.setVisibility(View.INVISIBLE);
				// The full image stays hidden behind the visible blur view; instantiateItem swaps
				// them when a stored bitmap exists, and handleMyViewPager does so after a
				// download.
				imageViewBlur.setVisibility(View.VISIBLE);
				
				// 描述显示
				if(imgDetailDesc.length()>0){
					// 描述 内边距
					int textViewPW = (int)(screenWidth*0.045f);
					int textViewPH = (int)(screenWidth*0.033f);
					
					TextView textView = (TextView) mView.findViewById(R.id.view_pager_item_txt);
					textView.setVisibility(View.VISIBLE);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenWidth*0.03f);
					textView.setPadding(textViewPW, textViewPH, textViewPW, textViewPH);
					
					ViewGroup.MarginLayoutParams textViewParams = 
							(ViewGroup.MarginLayoutParams)textView.getLayoutParams();
					// Description text uses a font of 3% of the width and sits above a bottom
					// margin of 16.6% of the width plus the navigation bar (179 px plus the bar at
					// width 1080).
					textViewParams.setMargins(0, 0, 0, (int)(screenWidth*0.166f) + navigationBarH);
					textView.setLayoutParams(textViewParams);
				}
				views.add(mView);
			}
		}
		
		@Override
		public int getCount() {
			// One image has no neighbour to loop to: it is one page, or its View would be laid
			// out at a neighbour's place.
			return views.size() > 1 ? views.size()*loopCount : views.size();
		}
		
		//判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page View itself as the key, so an identity check
			// matches it.
			return arg0 == arg1;
		}
		
		@Override
		//销毁Item
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each image has one View shared by every virtual page that maps to it, so removal
			// goes through the same modulo as instantiateItem, and the View of the current page
			// stays attached.
			if (position%views.size() != mViewPager.getCurrentItem()%views.size()) {
				container.removeView(views.get(position%views.size()));
			}
		}
		
		@Override
		//实例化Item
		public View instantiateItem(ViewGroup container, int pos) {
			// Reduces the virtual page to a real image index, e.g. page 252 with 5 images is image
			// 2.
			int position = pos%views.size();
			try {
				View v = views.get(position);
				// With few images, neighbouring virtual pages can share a View that is still
				// attached (pages 100 and 102 with 2 images both use View 0); adding a View that
				// has a parent throws, so it is added only when unattached.
				if (v.getParent() == null) {
					container.addView(v);
				}
				
				ImageView imageView = (ImageView) v.findViewById(R.id.view_pager_item_img);
				ImageView imageViewBlur = (ImageView) v.findViewById(R.id.view_pager_item_img_blur);
				
				// An ImageView with no drawable marks an image not yet loaded; once a bitmap is
				// set, later instantiations of any page for this image skip all loading.
				if(imageView.getDrawable()==null) {
					// The page's touch handling is removed until an image is shown, then replaced
					// by the image listener.
					v.setOnTouchListener(null);
					// 如果图片Drawable没找过，说明图片在这之前都没有被加载到过
					// 查找本地是否存有大图，有就直接显示
					Bitmap detailFromCache = HandleLocalBitmap.getLocalCommunityShopBmp(mActivity, 
							HandleLocalBitmap.getImgFileName(imgUrlJsonArray.getString(position)), 
							(int)(screenWidth*1.3f));
					
					// 动态调整
					int imageViewMT = (int)(screenWidth * 0.08f);
					// Image area at width 1080, height 2160 and no navigation bar: top margin 86,
					// bottom 95 + 86 + 0 = 181, height 2160 - 86 - 181 = 1893, and the loading
					// layout's top margin 1893 / 2 + 86 = 1032 centres it in that area.
					int imageViewMB = posLytBM + imageViewMT + navigationBarH;
					int imageViewH = screenHeight - imageViewMT - imageViewMB;
					RelativeLayout loadingLyt = (RelativeLayout) v.findViewById(R.id.view_pager_item_loading_lyt);
					RelativeLayout.LayoutParams loadingLytParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					loadingLytParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					loadingLytParams.setMargins(0, imageViewH/2+imageViewMT, 0, 0);
					loadingLyt.setLayoutParams(loadingLytParams);
					
					ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
					imageViewParams.width = screenWidth;
					imageViewParams.height = imageViewH;
					imageViewParams.setMargins(0, imageViewMT, 0, imageViewMB);
					imageView.setLayoutParams(imageViewParams);
							
					ViewGroup.MarginLayoutParams imageViewBlurParams = (ViewGroup.MarginLayoutParams) imageViewBlur.getLayoutParams();
					imageViewBlurParams.width = screenWidth;
					imageViewBlurParams.height = imageViewH;
					imageViewBlurParams.setMargins(0, imageViewMT, 0, imageViewMB);
					imageViewBlur.setLayoutParams(imageViewBlurParams);
					
					// A stored full image is shown at once with no fade; the listener gets its
					// height/width ratio (1.5 for a 1000×1500 bitmap) and the total virtual page
					// count.
					if (detailFromCache != null){
						imageView.setVisibility(View.VISIBLE);
						imageViewBlur.setVisibility(View.INVISIBLE);
						
						imageView.setImageBitmap(detailFromCache);
						
						// 页面长按监听 或 下滑监听
						ViewPagerImgTouchListener listener 
							= new ViewPagerImgTouchListener(
								(float) detailFromCache.getHeight() / detailFromCache.getWidth(),
								imageView, imageViewParams, imageViewMT, imageViewMB, screenWidth, imageViewH,
								pos, screenWidth, mViewPager, views.size()*loopCount);
						listener.setOneClickListener(new MyOneClickListener());
						v.setOnTouchListener(listener);
					} else {
						//不存在需要从网络先获取模糊图 并存储到文件
						imageView.setVisibility(View.INVISIBLE);
						imageViewBlur.setVisibility(View.VISIBLE);
						
						ImageView mImgVwLoading = (ImageView) loadingLyt.findViewById(R.id.view_pager_item_imgvw_loading);
						TextView loadingProgressTxt = (TextView) loadingLyt.findViewById(R.id.view_pager_item_progress_loading_txt);
						
						// The handler is created here on the main thread, so the download thread's
						// messages are applied there; it captures this page's views, so replies
						// update this page even after the pager has moved on.
						MyViewPagerHandler mViewPagerImgHandler = new MyViewPagerHandler(ViewPagerDialog.this,
								imageView, imageViewBlur, loadingLyt,
								mImgVwLoading, loadingProgressTxt,
								pos, v, imageViewParams);
						new Thread(new GetImgDetailRunnable(ViewPagerDialog.this, imgUrlJsonArray.getString(position),
								pos, mViewPagerImgHandler)).start();
					}
					// 描述内容
					if(imgDetailDesc.length()>0){
						// The description at the same index as the URL is set only on this first
						// load, alongside the image.
						TextView textView = (TextView) 
								views.get(position).findViewById(R.id.view_pager_item_txt);  
						textView.setText(imgDetailDesc.getString(position)); 
					}
				}
			}catch(Exception e){
			}
			
			// The View is returned even when loading failed, since it is the key isViewFromObject
			// compares against.
			return views.get(position);
		}
	}// private class MyPagerAdapter end
	
	private class MyListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					break;
			}
		}
	}
	
	/**
	 * Keeps the dots in step with the pager, passing the virtual page number to setPosImg.
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			setPosImg(arg0);
		}
		
	}
	
	/**
	 * Given to each ViewPagerImgTouchListener; the dialog closes only when it reports
	 * dismissDialog as true.
	 */
	private class MyOneClickListener implements ViewPagerImgTouchListener.OneClickListener{
		// 手指抬起时
		@Override
		public void oneClick(boolean dismissDialog) {
			// 单击
			if(dismissDialog) dissmissDialog();
		}
		
	}
	
	/**
	 * Classifies a finished touch on a page: a tap moves under 2% of the width on both axes (21.6
	 * px at width 1080) within 188 ms, and a downward swipe goes more than 25% of the width down
	 * (270 px) with under 30% sideways (324 px).
	 */
	private class MyVwTouchListener implements View.OnTouchListener{
		private long touchDownTs;
		private float downX=0, downY=0, upX=0, upY=0;
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					touchDownTs = System.currentTimeMillis();
					downY = event.getRawY();
					downX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					long nowTs = System.currentTimeMillis();
					upY = event.getRawY();
					upX = event.getRawX();
					boolean smallMoveVertical = Math.abs(upY-downY)<screenWidth*0.02f;
					boolean smallMoveHorizontal = Math.abs(upX-downX)<screenWidth*0.02f;
					if(smallMoveVertical && smallMoveHorizontal && (nowTs-touchDownTs)<188){
					}
					else if((upY-downY)>screenWidth*0.25f && Math.abs(upX-downX)<screenWidth*0.3f) {
					}
					break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	}// private class MyVwTouchListener end
	
	/**
	 * Refers to the dialog only through a WeakReference; if the dialog has been collected by the
	 * time the thread runs, nothing is downloaded.
	 */
	private static class GetImgDetailRunnable implements Runnable {
		private WeakReference<ViewPagerDialog> reference;
		private String url;
		private int pos;
		private MyViewPagerHandler myViewPagerHandler;
		
		GetImgDetailRunnable(ViewPagerDialog mPoiDetailDialog, 
				String url, int pos, MyViewPagerHandler myViewPagerHandler) {
			reference = new WeakReference<ViewPagerDialog>(mPoiDetailDialog);
			this.url = url;
			this.pos = pos;
			this.myViewPagerHandler = myViewPagerHandler;
		}

	    @Override 
	    public void run() {
        	ViewPagerDialog mPoiDetailDialog = reference.get();
	    	if (mPoiDetailDialog != null){
	    		mPoiDetailDialog.getImgDetail(url, pos, myViewPagerHandler);
	    	}
	    }  
	}
	
	/**
	 * Static handler that refers to the dialog weakly and passes messages to handleMy while the
	 * dialog is still reachable.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<ViewPagerDialog> reference;
		
		MyHandler(ViewPagerDialog dialog){
			reference = new WeakReference<ViewPagerDialog>(dialog);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ViewPagerDialog dialog = reference.get();
			if (dialog != null){
				dialog.handleMy(msg);
			}
		}
	}
	
	/**
	 * Created once per page load and bound to that page's views, so handleMyViewPager knows which
	 * views to update; the dialog itself is held weakly.
	 */
	private static class MyViewPagerHandler extends Handler {
        private WeakReference<ViewPagerDialog> reference;
        private ImageView imgVw, imageViewBlur;
		private RelativeLayout loadingLyt;
		private ImageView mImgVwLoading;
		private TextView loadingTxt;
		private ViewGroup.MarginLayoutParams imageViewParams;
        private int pos;
        private View v;
        
        MyViewPagerHandler(ViewPagerDialog dialog, ImageView imgVw,
        		ImageView imageViewBlur, RelativeLayout loadingLyt,
        		ImageView mImgVwLoading, TextView loadingTxt,
        		int pos, View v,
        		ViewGroup.MarginLayoutParams imageViewParams){
            reference = new WeakReference<ViewPagerDialog>(dialog);
            this.imgVw = imgVw;
            this.imageViewBlur = imageViewBlur;
            this.loadingLyt = loadingLyt;
            this.mImgVwLoading = mImgVwLoading;
            this.loadingTxt = loadingTxt;
            this.pos = pos;
            this.v = v;
            this.imageViewParams = imageViewParams;
        }

        @Override 
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);
            
            ViewPagerDialog dialog = reference.get();
           
            if (dialog != null){
            	dialog.handleMyViewPager(this.imgVw, 
			        	this.imageViewBlur,
			        	this.loadingLyt,
			        	this.mImgVwLoading,
			        	this.loadingTxt,
			            msg, pos, this.v,
			            imageViewParams);
            }
        }  
	}
	
	/**
	 * Applies one download result to the page views carried by the handler, on the handler's
	 * thread.
	 */
	@SuppressWarnings("deprecation")
	private void handleMyViewPager(ImageView imgVw, ImageView imageViewBlur,
    		RelativeLayout loadingLyt, ImageView mImgVwLoading, TextView loadingTxt,
    		Message msg, int pos, View v, ViewGroup.MarginLayoutParams imageViewParams){
		
		switch (msg.what) {
    		case MSG_WHAT_SHOW_LOADING_PROGRESS:
				// arg1 holds the progress number shown as text.
				loadingTxt.setText(String.valueOf(msg.arg1));
    			break;
    		case MSG_SHOW_LOADING:
    			try{
    				loadingLyt.setVisibility(View.VISIBLE);
    				ViewAnimUtil.startLoading(mActivity, mImgVwLoading);
    			}catch(Exception e){
    			}
    			break;
    		case MSG_REFRESH_IMG_DETAIL:
    			try {
    				Bitmap bmp = (Bitmap) msg.obj;
					// 渐变色模糊背景
					if(msg.arg1 == 1){
						// Stage 1: the low-quality image's drawable fades from alpha 0 to 255 over
						// animDuration (222 ms).
						imageViewBlur.setImageBitmap(bmp);
						
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imageViewBlur.getDrawable(), "alpha", new int[]{0,255});
						objectAnimator.setDuration(animDuration);
						objectAnimator.start();
					}
					// 重设图片尺寸并渐变色显示
					else if(msg.arg1 == 2) {
						// 选中的图片高宽比
						float mImgAspect = (float)bmp.getHeight() / bmp.getWidth();
						
						// 选中图片放大效果
						ViewPagerImgTouchListener listener = 
								new ViewPagerImgTouchListener(
									mImgAspect,
									imgVw, imageViewParams, imageViewParams.topMargin, imageViewParams.bottomMargin, screenWidth, imageViewParams.height,
									pos, screenWidth, mViewPager, views.size()*loopCount);
						// The listener is built from the full bitmap's height/width ratio and the
						// image area size set in instantiateItem, but is attached to the page only
						// after the fade.
						listener.setOneClickListener(new MyOneClickListener());
						// If a drawable is already present the new bitmap replaces it without a
						// fade; a first bitmap fades in over the blur view.
						imgVw.setVisibility(View.VISIBLE);
						
						// 没有渐变色显示
						if(imgVw.getDrawable()!=null) imgVw.setImageBitmap(bmp);
						// 有渐变色显示
						else {
							// 放在设置背景色之后
							imgVw.setImageBitmap(bmp);
							ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", new int[]{0,255});
							objectAnimator.setDuration(animDuration);
							objectAnimator.start();
						}
						
						// 隐藏进度条
						ViewAnimUtil.hideLoading(mImgVwLoading, 200);
						ViewAnimUtil.hide(loadingTxt, 200);
						
						// 动画结束，切换背景（渐变色延长），显示要放在所有图片设置之前
						class MyRunnable implements Runnable {
							/**
							 * Posted with a delay of animDuration, when the full image's fade
							 * ends: only then is the blur view hidden and cleared and the touch
							 * listener attached, so touches reach the image listener after the
							 * fade.
							 */
							ImageView imageViewBlur;
							View v;
							ViewPagerImgTouchListener listener;
						     MyRunnable(ImageView imageViewBlur, View v, ViewPagerImgTouchListener listener){
						        this.imageViewBlur = imageViewBlur;
						        this.v = v;
						        this.listener = listener;
						     }
						     @Override 
						     public void run(){
						    	 imageViewBlur.setVisibility(View.INVISIBLE);
						    	 // 释放背景图
						    	 MyBitmapUtil.setImageViewNull(imageViewBlur);
						    	 v.setOnTouchListener(this.listener);
						     }
						} 
						// 动画时间后执行
						imgVw.postDelayed(new MyRunnable(imageViewBlur, v, listener), animDuration);
					}
				}catch(Exception e){
					// A failure here is shown as a toast with the exception message, while the
					// other branches ignore errors.
					MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
				}
    			break;
		}
    }
	
    /**
     * Handles messages sent to MyHandler; arg1 is a virtual page number, reduced with %
     * views.size() to find the page.
     */
    @SuppressWarnings("deprecation")
	private void handleMy(Message msg){
    	switch (msg.what) {
    		case MSG_SHOW_LOADING:
	    		try{
	    			int pos = msg.arg1;
	    	    	int position = pos%views.size();
	    	    	View v = views.get(position);
	    	    	RelativeLayout loadingLyt = (RelativeLayout) v.findViewById(R.id.view_pager_item_loading_lyt);
	    	    	RelativeLayout.LayoutParams loadingLytParam = new RelativeLayout.LayoutParams(
	    	    			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	    	loadingLytParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
	    	    	// Centres the spinner in the space above the dots: (2160 - 95 - 0) / 2 = 1032
	    	    	// at width 1080, height 2160 and no navigation bar; it is drawn smaller than
	    	    	// in the adapter (81 px against 95) at alpha 0.8.
	    	    	loadingLytParam.topMargin = (screenHeight-posLytBM-navigationBarH)/2;
	    	    	loadingLyt.setLayoutParams(loadingLytParam);
	    	    	
	    	    	ImageView mImgVwLoading = (ImageView) loadingLyt.findViewById(R.id.view_pager_item_imgvw_loading);
	    	    	mImgVwLoading.setImageResource(R.drawable.refresh);
	    	    	int mImgVwLoadingW = (int)(screenWidth*0.075f);
	    			ViewGroup.MarginLayoutParams mImgVwLoadingParams = (ViewGroup.MarginLayoutParams) mImgVwLoading.getLayoutParams();
	    			mImgVwLoadingParams.width = mImgVwLoadingW;
	    			mImgVwLoadingParams.height = mImgVwLoadingW;
	    			mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
	    			mImgVwLoading.setAlpha(0.8f);
	    			// 正在加载进度条数字显示
	    			TextView loadingProgressTxt = (TextView) loadingLyt.findViewById(R.id.view_pager_item_progress_loading_txt);
	    			loadingProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) screenWidth*0.024f);
	    			loadingProgressTxt.setText("0");
	    			loadingProgressTxt.setVisibility(View.INVISIBLE);
	    	    	loadingLyt.setVisibility(View.VISIBLE);
	    	    	ViewAnimUtil.startLoading(mActivity, mImgVwLoading);
	
	    		}catch(Exception e){
	    		}
	    		break;
			case MSG_REFRESH_IMG_DETAIL:
				
				try {
					// obj is the image URL, used only to find its locally stored bitmap.
					String url = (String)msg.obj;
					int pos = msg.arg1;
					
					int position = pos%views.size();
			    	View v = views.get(position);
			    	RelativeLayout loadingLyt = (RelativeLayout) v.findViewById(R.id.view_pager_item_loading_lyt);
			    	ImageView mImgVwLoading = (ImageView) loadingLyt.findViewById(R.id.view_pager_item_imgvw_loading);
			    	// The loading view is hidden and its animation stopped before the lookup, so
			    	// it disappears even when nothing is stored.
			    	loadingLyt.setVisibility(View.GONE);
			    	mImgVwLoading.clearAnimation();
			    	
			    	ImageView imageView = (ImageView) v.findViewById(R.id.view_pager_item_img);
					
					// 动态调整图片过小
					ViewGroup.MarginLayoutParams imageViewParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
					// Same image area sizing as instantiateItem, so both paths give the touch
					// listener matching margins and height.
					imageViewParams.width = screenWidth;
					// 动态调整
					int imageViewMT = (int)(screenWidth * 0.08f);
					int imageViewMB = posLytBM + imageViewMT + navigationBarH;
					int imageViewH = screenHeight - imageViewMT - imageViewMB;
					imageViewParams.height = imageViewH;
					imageViewParams.setMargins(0, imageViewMT, 0, imageViewMB);
					imageView.setLayoutParams(imageViewParams);
					
			    	// 查找本地是否存有大图，有就直接显示
					Bitmap detailFromCache = HandleLocalBitmap.getLocalCommunityShopBmp(mActivity, 
							HandleLocalBitmap.getImgFileName(url), (int)(screenWidth*1.3f));
					
					if (detailFromCache!=null) {
						// 本地图片显示
						imageView.setImageBitmap(detailFromCache);
						
						ViewPagerImgTouchListener listener = 
								new ViewPagerImgTouchListener(
									(float) detailFromCache.getHeight() / detailFromCache.getWidth(),
									imageView, imageViewParams, imageViewMT, imageViewMB, screenWidth, imageViewH,
									pos, screenWidth, mViewPager, views.size()*loopCount);
						listener.setOneClickListener(new MyOneClickListener());
						v.setOnTouchListener(listener);
						
						// A stored image found here fades in over 300 ms with a view animation,
						// rather than the drawable-alpha fade used for downloads.
						AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
						alphaAnimation.setDuration(300);
						imageView.startAnimation(alphaAnimation);
					}
					
				}catch(Exception e){
				}
				break;
		}
    }

}
