/*
 * Shows one community post as a full-screen dialog that slides in from the right, with a paging
 * image viewer, the post's text, topic, location, like and discussion counts, and optionally the
 * author's icon. Worker threads fetch images, like state, view records and translations, and post
 * results to Handler subclasses that showDialog creates before starting the threads that use them.
 * Bitmaps are cached per dialog in bmpMap by image name and in blurBmpMap by URL, and all of them
 * are recycled on dismissal. Touch listeners turn taps, double taps, vertical swipes, long presses
 * and two-finger starts into zoom, like, discussion, dismiss and option actions.
 */
package com.community.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.adapter.UsrHomePageAdapter;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.chat.ProcessImgDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.community.subview.SubViewUsrList;
import com.pelnoren.subtitle.BaiduTranslate;
import com.pelnoren.subtitle.Save2Local;
import com.gallabex.translate.CheckPic;
import com.gallabex.translate.Config;
import com.gallabex.translate.HttpStringCallback;
import com.gallabex.translate.PicTranslate;
import com.my.control.MyViewPager;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyParamsUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

//大图弹窗
public class BigImageDialog {

	/**
	 * Request types passed from OptionListener through tansImgByBaiduApi into tranPic and
	 * MyHttpStringCallback: TYPE_TRANS_IMG ends in MSG_TRANS_RESULT carrying a translated image,
	 * TYPE_GET_IMG_TXT ends in MSG_EXTRACT_RESULT carrying only the recognised source text.
	 */
	private static final int TYPE_TRANS_IMG = 1;//翻译图片
	private static final int TYPE_GET_IMG_TXT = 2;//获取图片文本

	private CommunityActivity mActivity;
	private RelativeLayout mainContainer,imgContainer,innerTitleLyt,extraInfoAllLyt;
	private MyViewPager mViewPager;
	/**
	 * Layout metrics copied from the activity in the constructor; later changes on the activity
	 * are not picked up by an existing instance.
	 */
	private int titleH,navigationBarH,titleMarginTop,screenWidth,screenHeight
	       ,titleBottomM;

	/**
	 * The post being shown. It is replaced by each public showDialog call before the private
	 * showDialog builds the views, and it is read both on the UI thread and by the worker threads
	 * that send like, view and image requests.
	 */
	private volatile MyCommunityItemInfo mMyCommunityItemInfo;
	/**
	 * imgType comes from the constructor, and only the value 21 makes the comment text visible.
	 * outerNavigationBarColor is the colour the activity's navigation bar gets back in
	 * MyDismissListener, because showDialog overwrites it.
	 */
	private int imgType=3,outerNavigationBarColor=0xffe8e8e8;
	private Dialog totalViewDialog;
	private ArrayList<View> views;

	/**
	 * mLytBottomH is the height of the bottom info area; it is also passed to every ZoomImgDialog
	 * and used as the bottom margin of the hint overlay. iconL is the author icon's side length,
	 * set only when showIcon is true.
	 */
	private int mImgvwUserIconL,mLytBottomH,iconL;
	private boolean showRightInfo=true,recViewFinish;
	private boolean showIcon=false;
	private ImageView iconImgVw,doubleClickLikeImg,refreshFlag;
	private TextView usrNameTxt,discussCountTxt,likeCountTxt;
	private ImageButton likeThumbBtn,mImgBtnContent;
	/**
	 * Index of the enlarged, numbered dot in selecterLyt; onPageSelected swaps sizes between this
	 * dot and the newly selected one and then stores the new index.
	 */
	private int selectedPos=0;
	/**
	 * showHint becomes true once the hint decision has been made, so only the first full-size
	 * image delivered for position 0 can open a hint overlay in one dialog.
	 */
	private boolean showHint=false,isHideBlurBg=true;
	private String myPhone;
	/**
	 * Number of reusable page views. MyPagerAdapter recomputes it as the image count clamped to
	 * 1..9, and every position maps onto views by position modulo this value.
	 */
	private int viewsCount=9;//viewpager长度
	
	/**
	 * bmpMap holds full-size bitmaps keyed by image name, blurBmpMap low-quality previews keyed by
	 * URL. Concurrent maps are used because worker threads write while the UI thread reads;
	 * MyDismissListener recycles every bitmap in both and clears them.
	 */
	private volatile ConcurrentHashMap<String, Bitmap> bmpMap=new ConcurrentHashMap<>(),
			blurBmpMap=new ConcurrentHashMap<>();//存放图片bitmap和模糊bitmap
	
	private LinearLayout selecterLyt;
	private final int animDuration=222;
	/**
	 * Shared by MyCommentTouchListener and MyImgTouchListener, so the double-tap window spans
	 * both: a tap on the comment area followed within doubleClickGap by a tap on the image counts
	 * as a double tap.
	 */
	private volatile long touchUpTs=0 , touchDownTs=0;
	/**
	 * In milliseconds; used both as the double-tap window and as the delay before a single tap on
	 * an image opens the zoom dialog.
	 */
	private int doubleClickGap=200;
	/**
	 * Set by a second tap inside the window and cleared by a slower one; clickImg reads it when
	 * the delayed single-tap task fires, so a tap that became a double tap opens no zoom.
	 */
	private volatile Boolean doubleClick=false;
	/**
	 * One long-press timer shared by all pages; each ACTION_DOWN cancels the previous timer before
	 * scheduling a new one, and moving too far cancels it.
	 */
	private Timer longClickTimer=null;
	/**
	 * showZoomDialog turns true when showViewPagerZoomImgDialog opens the zoom view and makes the
	 * following ACTION_UP skip tap handling; the next ACTION_DOWN clears it. ifShowHomePageBtn
	 * only takes effect if set before showDialog.
	 */
	private Boolean showZoomDialog=false,ifShowHomePageBtn=false;
	private String nickname="";
	private ViewGroup.MarginLayoutParams mMainViewParams;
	private RelativeLayout mMainView,subview;
	/**
	 * Whether the current user has liked the post. It is set only from server replies on worker
	 * threads and decides whether runLikeOrCancel sends like=0 or like=1.
	 */
	private boolean isMyType=false;
	/**
	 * Keeps runLikeOrCancel from sending a second request while one is in flight. It is set on the
	 * worker thread and released by message 1 of GetIsMyTypeHanldler, or by runLikeOrCancel itself
	 * when the request does not succeed.
	 */
	boolean myLock=false;
	private final int countGrayColor=Color.GRAY;
	private SubViewUsrList.RefreshBeLikedCountList mRefreshBeLikedCountList=null;
	private MyHandler handler;
	private ZoomImgDialog mZoomSingleImgDialog;
	
	/**
	 * Values 1 to 4 are handled by ViewPagerImgHandler and values 3 and 5 to 10 by MyHandler.
	 * GetIsMyTypeHanldler uses its own literal codes 1 to 4 and 10; equal numbers do not clash
	 * because each handler only receives messages sent to it.
	 */
	private final int MSG_WHAT_SET_IMAGE_BMP=1,MSG_WHAT_SHOW_LOADIG_ANIM=2,MSG_WHAT_TOAST=3,
			MSG_WHAT_SHOW_LOADING_PROGRESS=4,MSG_WHAT_SHOW_ZOOM_DIALOG=5,MSG_WHAT_SHOW_OPTION_DIALOG=6,
			MSG_TRANS_SHOW_PROGRESS=7,MSG_TRANS_HIDE_PROGRESS=8,MSG_TRANS_RESULT=9,
			MSG_EXTRACT_RESULT=10;
	
	//入口
	public BigImageDialog(CommunityActivity activity,int type){
		super();

		//全局变量
		mActivity=activity;
		titleH=mActivity.titleH;
		navigationBarH=mActivity.navigationBarH;
		titleMarginTop=mActivity.titleMarginTop;
		screenWidth=mActivity.screenWidth;
		screenHeight=mActivity.screenHeight;
		imgType=type;
		myPhone=mActivity.mUserPhone;
		// Bottom area height is 38.8% of the width plus the navigation bar: with a width of 1080
		// and a bar of 126 this gives 419 + 126 = 545 px.
		mLytBottomH=((int) (screenWidth*0.388f))+navigationBarH;
		titleBottomM=(int) (screenWidth*0.015f);
		mImgvwUserIconL=mActivity.mImgvwMyUserIconL;
		
		// Zoom dialog reused for every pager image; its top offset is the title height plus the
		// title's bottom margin plus the status-bar offset, so the zoomed image lines up with the
		// pager.
		mZoomSingleImgDialog=new ZoomImgDialog(mActivity, mLytBottomH, titleH+titleBottomM+titleMarginTop, screenWidth,navigationBarH);
		mZoomSingleImgDialog.setViewBgColor(0xff111111);
		mZoomSingleImgDialog.setDialogDismissListener(new MyZoomDialogDismissListener());
		
		mMyProgressDialog=new MyProgressDialog(mActivity,screenWidth);
		
		// Text size chosen from MyApplication.appTxtSize: 1, 2 and 3 give 3.3%, 3.6% and 4.0% of
		// the width, any other value 4.2%. With a width of 1080 and size 2 this is 38.88 px; it is
		// used by the zoom long-click sheet.
		titleTxtSize=MyApplication.appTxtSize==1?screenWidth*0.033f:MyApplication.appTxtSize==2?screenWidth*0.036f:MyApplication.appTxtSize==3?screenWidth*0.040f:screenWidth*0.042f;
	}
	
	//设置是否显示右侧点赞，评论，提示等信息
	public void setShowRightInfo(boolean show){
		showRightInfo=show;
	}

	//设置是否显示用户头像信息
	public void setIfShowIcon(boolean showIcon){
		this.showIcon=showIcon;
	}
	
	/**
	 * Stores the post and builds the dialog only when the activity's clearHotJunkFlag is false and
	 * the post has as many URLs as image names, because pages index both lists with the same
	 * position. Any exception is shown as a toast.
	 */
	public void showDialog(MyCommunityItemInfo info){
		try {
			mMyCommunityItemInfo=info;
			if(!mActivity.clearHotJunkFlag&&(mMyCommunityItemInfo.getImgUrlList().size()==mMyCommunityItemInfo.getImgNameList().size())){
				showDialog();
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(),screenWidth);
		}
	}

	/**
	 * Same checks as the single-post overload, taking the post at pos; exceptions, including an
	 * index outside the list, are swallowed without a message.
	 */
	public void showDialog(CopyOnWriteArrayList<MyCommunityItemInfo> list,int pos){
		try {
			mMyCommunityItemInfo=list.get(pos);
			if(!mActivity.clearHotJunkFlag&&(mMyCommunityItemInfo.getImgUrlList().size()==mMyCommunityItemInfo.getImgNameList().size())){
				showDialog();
			}
		} catch (Exception e) {
		}
	}

	public void setOuterNavigationBarColor(int outerNavigationBarColor) {
		this.outerNavigationBarColor = outerNavigationBarColor;
	}

	/**
	 * Builds and shows the dialog. MyApplication.isShowingDialog turns a second call into a no-op
	 * while set, and the timer task at the end is queued outside the try, so it runs whether or
	 * not setup throws. mHandler and handler are created with the calling thread's Looper before
	 * GetIsMyTypeRunnable and RecOpenImgRunnable start, since both post to mHandler;
	 * GetBlurImgRunnable sends no messages and starts earlier.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showDialog(){

		if(!MyApplication.isShowingDialog){
			MyApplication.isShowingDialog=true;
			try {
				// Prefetch runs only for more than two images, and runGetBlurImg itself starts at
				// index 2.
				if(mMyCommunityItemInfo.getImgUrlList().size()>2){
					//获取图片和图片模糊的bitmap
					new Thread(new GetBlurImgRunnable(this)).start();
				}

				// Overwrites the activity's navigation bar colour; MyDismissListener restores
				// outerNavigationBarColor.
				mActivity.setNavigationBarColor(0xffe8e8e8);

				mHandler=new GetIsMyTypeHanldler(this);
				handler = new MyHandler(this);
				
				View view= LayoutInflater.from(mActivity).inflate(R.layout.dialog_bigimg, null, true);
				mMainView=(RelativeLayout) view.findViewById(R.id.commty_dialog_bigimg_lyt_all);
				mMainViewParams=(ViewGroup.MarginLayoutParams) mMainView.getLayoutParams();
				// A left margin of +width and a right margin of -width place the root one screen
				// to the right; MyViewShowUpdateListener then slides it back to 0.
				mMainViewParams.leftMargin=screenWidth;
				mMainViewParams.rightMargin=-screenWidth;
				mMainView.setLayoutParams(mMainViewParams);
				
				subview=(RelativeLayout) mMainView.findViewById(R.id.commty_dialog_bigimg_subview);
				
				mainContainer=(RelativeLayout) mMainView.findViewById(R.id.commty_dialog_bigimg_main_container);
				
				//中部--图片部分
				imgContainer=(RelativeLayout) mainContainer.findViewById(R.id.commty_dialog_bigimg_img_container);
				
				//头部--标题部分
				RelativeLayout titleLyt=(RelativeLayout) mMainView.findViewById(R.id.commty_dialog_bigimg_lyt_title_all);
				ViewGroup.MarginLayoutParams titleLytParams=(MarginLayoutParams) titleLyt.getLayoutParams();
				titleLytParams.height=titleH;
				titleLytParams.bottomMargin=titleBottomM;
				titleLyt.setLayoutParams(titleLytParams);

				innerTitleLyt=(RelativeLayout)titleLyt.findViewById(R.id.commty_dialog_bigimg_lyt_title);//标题内部所有布局,高度为原titleH
				final int mBackPadding=(int) (screenWidth*0.03f);
				int mImgBtnBackW=(int)(screenWidth*0.097f);//整个标题栏左侧返回键宽高
				//标题栏--返回键
				ImageButton mImgBtnBack=(ImageButton) innerTitleLyt.findViewById(R.id.commty_dialog_bigimg_btn_title_back);
				ViewGroup.MarginLayoutParams mImgBtnBackParams=(MarginLayoutParams) mImgBtnBack.getLayoutParams();
				mImgBtnBackParams.width=mImgBtnBackW;
				mImgBtnBack.setLayoutParams(mImgBtnBackParams);
				mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
				mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2,0);

				//标题栏--内容键
				int mImgBtnCttPdL=(int) (screenWidth*0.018f);
				mImgBtnContent=(ImageButton) innerTitleLyt.findViewById(R.id.commty_dialog_bigimg_btn_title_content);
				ViewGroup.MarginLayoutParams mImgBtnContentParams=(MarginLayoutParams) mImgBtnContent.getLayoutParams();
				mImgBtnContentParams.width=mImgBtnBackW;
				mImgBtnContentParams.rightMargin=(int) (screenWidth*0.01f);
				mImgBtnContent.setLayoutParams(mImgBtnContentParams);
				mImgBtnContent.setPadding(mImgBtnCttPdL, 0,mBackPadding, 0);
				mImgBtnContent.setOnClickListener(new MyContentListener());
				mImgBtnContent.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_subview_btn_title_content, mActivity));
				mImgBtnContent.setEnabled(false);


				//标题栏--刷新图片，便于重新加载图片
				int refreshFlagMR=(int) (screenWidth*0.12f);
				int refreshFlagL=(int) (mImgBtnBackW*0.7f);
				refreshFlag=(ImageView) innerTitleLyt.findViewById(R.id.commty_dialog_bigimg_refresh);
				ViewGroup.MarginLayoutParams refreshFlagParams=(MarginLayoutParams) refreshFlag.getLayoutParams();
				refreshFlagParams.width=refreshFlagL;
				refreshFlagParams.height=refreshFlagL;
				// The home-page button exists only when ifShowHomePageBtn was set before showing;
				// the refresh indicator's right margin then grows from 12% to 23% of the width so
				// it sits to the left of that button.
				if(ifShowHomePageBtn){
					int mImgBtnBkMR=(int) (screenWidth*0.12f);
					int titleRightBtnW=(int) (mImgBtnBackW*0.81f);
					ImageButton titleRightButton=(ImageButton) innerTitleLyt.findViewById(R.id.commty_dialog_bigimg_btn_title_homepage);
					int titleRightP=(int) (screenWidth*0.012f);
					ViewGroup.MarginLayoutParams mImgBtnCameraParams=(MarginLayoutParams) titleRightButton.getLayoutParams();
					mImgBtnCameraParams.width=(int) (screenWidth*0.08f);
					mImgBtnCameraParams.setMargins(0, 0, mImgBtnBkMR, 0);
					titleRightButton.setLayoutParams(mImgBtnCameraParams);
					titleRightButton.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_dialog_user_homepage, mActivity));
					titleRightButton.setOnClickListener(new GotoUsrHomePageListener());
					titleRightButton.setPadding(titleRightP, titleRightP, titleRightP, titleRightP);
					titleRightButton.setAlpha(0.4f);
					refreshFlagMR=(int) (screenWidth*0.23f);
				}
				refreshFlagParams.setMargins(0, 0, refreshFlagMR, 0);
				refreshFlag.setLayoutParams(refreshFlagParams);
				
				//双击点赞动画
				int doubleClickLikeImgL=(int) (screenWidth*0.13f);
				doubleClickLikeImg=(ImageView) mMainView.findViewById(R.id.commty_dialog_bigimg_double_click_like);
				ViewGroup.MarginLayoutParams doubleClickLikeImgParam=(ViewGroup.MarginLayoutParams) doubleClickLikeImg.getLayoutParams();
				doubleClickLikeImgParam.height=doubleClickLikeImgL;
				doubleClickLikeImgParam.width=doubleClickLikeImgL;
				doubleClickLikeImg.setLayoutParams(doubleClickLikeImgParam);
				
				//设置ViewPager
				mViewPager= (MyViewPager) imgContainer.findViewById(R.id.commty_dialog_viewpager);
				mViewPager.setScroll(true);
				mViewPager.setClipToPadding(false);
				mViewPager.setClipChildren(false);
				mViewPager.setPadding(0, 0, 0, 0);
				mViewPager.setPageMargin((int) (screenWidth*0.03f));
				mImgBtnContent.setEnabled(true);

				//中部--底部部分
				//---底部布局	
				RelativeLayout mLytBottom= (RelativeLayout) mMainView.findViewById(R.id.commty_dialog_lyt_bottom);
				ViewGroup.MarginLayoutParams mLytBottomParams=(MarginLayoutParams) mLytBottom.getLayoutParams();
				mLytBottomParams.height=mLytBottomH;
				mLytBottom.setLayoutParams(mLytBottomParams);

				//地址
				String address=mMyCommunityItemInfo.getAddress();

				//附加信息所有布局
				extraInfoAllLyt=(RelativeLayout) mMainView.findViewById(R.id.commty_dialog_bottom_extra_info_all_lyt);

				//view pager当前位置圆点
				selecterLyt=(LinearLayout) extraInfoAllLyt.findViewById(R.id.commty_dialog_viewpager_selecter_lyt);
				ViewGroup.MarginLayoutParams selecterLytParams=(ViewGroup.MarginLayoutParams) selecterLyt.getLayoutParams();
				selecterLytParams.topMargin=(int) (screenWidth*0.066f);
				selecterLytParams.rightMargin=(int) (screenWidth*0.035f);
				selecterLytParams.bottomMargin=(int) (screenWidth*0.316f);
				selecterLyt.setLayoutParams(selecterLytParams);
				//设置标签小点
				if(mMyCommunityItemInfo.getImgNameList().size()>1){
					// One dot per image, rebuilt from scratch. With a width of 1080 the first dot
					// is a 37 px square showing "1" and the others are 10 px dots; selectedPos
					// starts at 0 to match.
					selecterLyt.removeAllViews();
					TextView point = null;
					for (int i = 0; i < mMyCommunityItemInfo.getImgNameList().size(); i++) {
						int dotSize=(int) (screenWidth*0.01f);
						int selectedL=(int) (screenWidth*0.035f);
						int mW=(int) (screenWidth*0.01f);
						
						point = new TextView(mActivity);
						point.setTextColor(0xffe8e8e8);
						point.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.023f);
						point.setGravity(Gravity.CENTER);
						point.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						if (i == 0) {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selectedL, selectedL);
							params.gravity = Gravity.CENTER_VERTICAL;
							params.setMargins(mW, 0, mW, 0);
							point.setLayoutParams(params);
							point.setText(String.valueOf(i+1));
							point.setBackgroundResource(R.drawable.viewpager_selected_bg);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
							params.gravity = Gravity.CENTER_VERTICAL;
							params.setMargins(mW, 0, mW, 0);
							point.setLayoutParams(params);
							point.setBackgroundResource(R.drawable.viewpager_unselected);
						}
						selecterLyt.addView(point);
						selectedPos=0;
					}
					selecterLyt.setVisibility(View.VISIBLE);
				}
				mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

				//1 文本内容部分
				int commentTxtPT=(int) (screenWidth*0.028f);
				int commentTxtPB=(int) (screenWidth*0.030f);
				int commentTxtPL=(int) (screenWidth*0.043f);
				int commentTxtPR=(int) (screenWidth*0.400f);
				//照片说
				float timeTxtSize;
				LinearLayout commentLyt=(LinearLayout) mMainView.findViewById(R.id.commty_dialog_bigimg_comment_lyt);
				ViewGroup.MarginLayoutParams commentLytParams=(MarginLayoutParams) commentLyt.getLayoutParams();
				commentLytParams.bottomMargin=(int) (screenWidth*0.05f);
				commentLyt.setLayoutParams(commentLytParams);
				
				TextView timeTxt=(TextView) commentLyt.findViewById(R.id.commty_dialog_bigimg_time_txt);
				timeTxtSize=MyApplication.appTxtSize==1?screenWidth*0.028f:MyApplication.appTxtSize==2?screenWidth*0.029f:MyApplication.appTxtSize==3?screenWidth*0.030f:screenWidth*0.032f;
				timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTxtSize);
				timeTxt.setPadding(commentTxtPL, (int) (screenWidth*0.066f), 0,0);
				timeTxt.setText(MyDateUtil.transferDateFormate1(mMyCommunityItemInfo.getDate())
						+"  "+MyDateUtil.transferTimeFormate0(mMyCommunityItemInfo.getTime(), true));
				//评论--文本
				float contentTxtSize;
				TextView commentTxt=(TextView) commentLyt.findViewById(R.id.commty_dialog_bigimg_comment_txt);
				commentTxt.setText(mMyCommunityItemInfo.getComment());
				contentTxtSize=MyApplication.appTxtSize==1?screenWidth*0.0325f:MyApplication.appTxtSize==2?screenWidth*0.0345f:MyApplication.appTxtSize==3?screenWidth*0.038f:screenWidth*0.042f;
				commentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
				// Long-pressing the comment or the time opens a copy dialog for the comment text
				// captured at this point.
				MyTxtLongClickListener mMyTxtLongClickListener=new MyTxtLongClickListener(mMyCommunityItemInfo.getComment());
				commentTxt.setLineSpacing(screenWidth*0.015f, 1f);
				commentTxt.setPadding(commentTxtPL, commentTxtPT, commentTxtPR, 0);
				// Comment text is visible only for imgType 21; its listeners are attached either
				// way.
				commentTxt.setVisibility(imgType==21?View.VISIBLE:View.GONE);

				//评论--点击长按事件
				commentTxt.setOnLongClickListener(mMyTxtLongClickListener);
				timeTxt.setOnLongClickListener(mMyTxtLongClickListener);
				commentTxt.setMaxLines(MyApplication.MAX_LINE);
				commentTxt.setEllipsize(TextUtils.TruncateAt.END);
				ContentListenr mContentListenr=new ContentListenr();
				commentTxt.setOnClickListener(mContentListenr);
				timeTxt.setOnClickListener(mContentListenr);

				//话题
				LinearLayout topicLyt=(LinearLayout) commentLyt.findViewById(R.id.commty_dialog_bigimg_topic_lyt);
				LinearLayout topicInnerLyt=(LinearLayout) commentLyt.findViewById(R.id.commty_dialog_bigimg_topic_inner_lyt);
				topicInnerLyt.setOnClickListener(new TopicListener());
				View topicIcon=topicInnerLyt.findViewById(R.id.commty_dialog_bigimg_topic_icon);
				topicIcon.setAlpha(0.8f);
				TextView topicTxt=(TextView) topicInnerLyt.findViewById(R.id.commty_dialog_bigimg_topic_txt);
				String topicStr=mMyCommunityItemInfo.getTopic0();
				// An empty topic hides the topic row, and the location row below then uses a
				// larger top margin (5% instead of 3% of the width).
				if(topicStr.isEmpty()){
					topicLyt.setVisibility(View.GONE);
				}else{
					topicLyt.setVisibility(View.VISIBLE);
					int topicIconL=(int) (screenWidth*0.025f);
					ViewGroup.MarginLayoutParams topicLytParams=(MarginLayoutParams) topicLyt.getLayoutParams();
					topicLytParams.setMargins(commentTxtPL, (int) (screenWidth*0.020f), commentTxtPR, 0);
					topicLyt.setLayoutParams(topicLytParams);
					int topicIconMH=(int) (screenWidth*0.015f);
					ViewGroup.MarginLayoutParams topicIconParams=(MarginLayoutParams) topicIcon.getLayoutParams();
					topicIconParams.width=topicIconL;
					topicIconParams.height=topicIconL;
					topicIconParams.setMargins(0, topicIconMH, (int) (screenWidth*0.005f), topicIconMH);
					topicIcon.setLayoutParams(topicIconParams);
					topicTxt.setPadding(0, topicIconMH, (int) (screenWidth*0.035f), topicIconMH);
					topicTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,MyApplication.appTxtSize==1?screenWidth*0.030f:MyApplication.appTxtSize==2?screenWidth*0.032f:MyApplication.appTxtSize==3?screenWidth*0.034f:screenWidth*0.035f);
					topicTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					topicTxt.setText(topicStr);
				}

				//2 地址坐标部分
				final int mLocationLytML=(int) (screenWidth*0.035f);
				final int locationLytMT=(int) (screenWidth*0.020f);
				LinearLayout mLocationLyt=(LinearLayout) commentLyt.findViewById(R.id.commty_dialog_bigimg_bottom_location_lyt);
				ViewGroup.MarginLayoutParams mLocationLytParams=(MarginLayoutParams) mLocationLyt.getLayoutParams();
				mLocationLytParams.setMargins(mLocationLytML, topicStr.isEmpty()?(int) (screenWidth*0.05f):(int) (screenWidth*0.03f), (int) (screenWidth*0.4f), 0);
				mLocationLyt.setLayoutParams(mLocationLytParams);
				int locationImgMH=(int) (screenWidth*0.020f);
				int locationImgL=(int) (screenWidth*0.045f);
				int locationImgP=(int) (screenWidth*0.007f);

				//图标===================================
				ImageView locationImg=(ImageView) mLocationLyt.findViewById(R.id.commty_dialog_bigimg_location_btn);
				ViewGroup.MarginLayoutParams locationImgParams=(MarginLayoutParams) locationImg.getLayoutParams();
				locationImgParams.width=locationImgL;
				locationImgParams.height=locationImgL;
				locationImgParams.setMargins((int) (screenWidth*0.028f), locationImgMH, 0, locationImgMH);
				locationImg.setLayoutParams(locationImgParams);
				locationImg.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
				locationImg.setAlpha(0.75f);

				//位置描述===================================
				float locationTxtSize;
				TextView locationTxt=(TextView) mLocationLyt.findViewById(R.id.commty_dialog_bigimg_location_txt);
				locationTxtSize=MyApplication.appTxtSize==1?screenWidth*0.030f:MyApplication.appTxtSize==2?screenWidth*0.032f:MyApplication.appTxtSize==3?screenWidth*0.034f:screenWidth*0.035f;
				locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTxtSize);
				locationTxt.setPadding((int) (screenWidth*0.013f), 0, (int) (screenWidth*0.033f), 0);
				// An empty address hides the whole location row.
				if(!address.isEmpty()){
					mLocationLyt.setVisibility(View.VISIBLE);
					locationTxt.setText(StringUtil.getAddress(address));
				}else{
					mLocationLyt.setVisibility(View.GONE);
				}
				
				// The recommend icon is used only when the post is marked as a recommended place
				// and has a non-empty getPoiIdGaode value. The click listener installed below
				// replaces the null set here in either case; MyLocationClickListener repeats the
				// same test to choose between the place detail and an address search.
				if(mMyCommunityItemInfo.getIfPoiRecommend()&&!mMyCommunityItemInfo.getPoiIdGaode().isEmpty()){
					locationImg.setBackgroundColor(Color.TRANSPARENT);
					locationImg.setImageResource(R.drawable.location_recommend);
				}else{
					locationImg.setImageResource(R.drawable.location_white);
					locationImg.setBackgroundResource(R.drawable.blue_circle_bg);
					
					mLocationLyt.setOnClickListener(null);
				}

				//位置点击事件
				mLocationLyt.setOnClickListener(new MyLocationClickListener());

				//右边信息部分 --- 点赞，评论，提示信息
				LinearLayout rightInfoLyt=(LinearLayout) extraInfoAllLyt.findViewById(R.id.commty_dialog_bigimg_right_info_lyt);
				ViewGroup.MarginLayoutParams rightInfoLytParams=(MarginLayoutParams) rightInfoLyt.getLayoutParams();
				rightInfoLytParams.bottomMargin=(int) (screenWidth*0.016f);
				rightInfoLytParams.rightMargin=(int) (screenWidth*0.016f);
				rightInfoLyt.setLayoutParams(rightInfoLytParams);


				//几种信息图标和字体大小  1=小  2=正常  3=大  4=特大
				float countTxtSize;
				// Count text size by appTxtSize (1 small, 2 normal, 3 large, otherwise extra
				// large); with a width of 1080 and size 2 this is 32.4 px.
				countTxtSize=MyApplication.appTxtSize==1?screenWidth*0.027f:MyApplication.appTxtSize==2?screenWidth*0.030f:MyApplication.appTxtSize==3?screenWidth*0.033f:screenWidth*0.038f;

				final int discussCountTxtPT=(int) (screenWidth*0.005f);
				int likeThumbBtnW=(int) (screenWidth*0.085f);
				int likeThumbBtnH=(int) (screenWidth*0.090f);

				//---评论部分
				discussCountTxt=(TextView) rightInfoLyt.findViewById(R.id.commty_dialog_bigimg_discuss_count_txt);
				discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTxtSize);
				discussCountTxt.setText(NumUtil.transferToWan(mMyCommunityItemInfo.getDiscussCount(),false));
				discussCountTxt.setPadding(0, discussCountTxtPT, 0, 0);
				int likeBtnP=(int) (screenWidth*0.018f);
				int discussBtnP=(int) (screenWidth*0.019f);
				int discussBtnOffsetW=(int) (screenWidth*0.002f);
				ImageButton discussBtn=(ImageButton) rightInfoLyt.findViewById(R.id.commty_dialog_bigimg_discuss_btn);
				ViewGroup.MarginLayoutParams discussBtnParams=(MarginLayoutParams) discussBtn.getLayoutParams();
				discussBtnParams.width=likeThumbBtnW;
				discussBtnParams.height=likeThumbBtnH;
				discussBtnParams.rightMargin=(int) (screenWidth*0.01f);
				discussBtn.setLayoutParams(discussBtnParams);
				discussBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.big_img_dialog_discuss_w, mActivity));
				final OnDiscussListener mOnDiscussListener=new OnDiscussListener();
				discussCountTxt.setOnClickListener(mOnDiscussListener);
				discussBtn.setOnClickListener(mOnDiscussListener);
				discussBtn.setPadding(discussBtnP-discussBtnOffsetW, discussBtnP, discussBtnP+discussBtnOffsetW, discussBtnP);
				discussBtn.setAlpha(0.7f);
				
				//---点赞部分
				likeCountTxt=(TextView) rightInfoLyt.findViewById(R.id.commty_dialog_bigimg_like_count_txt);
				likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTxtSize);
				likeCountTxt.setText(NumUtil.transferToWan(mMyCommunityItemInfo.getlikeCount(),false));
				likeCountTxt.setPadding(0, discussCountTxtPT, 0, 0);

				//点赞
				likeThumbBtn=(ImageButton) rightInfoLyt.findViewById(R.id.commty_dialog_bigimg_like_btn);
				ViewGroup.MarginLayoutParams likeThumbBtnParams=(MarginLayoutParams) likeThumbBtn.getLayoutParams();
				likeThumbBtnParams.width=likeThumbBtnW;
				likeThumbBtnParams.height=likeThumbBtnH;
				likeThumbBtnParams.rightMargin=(int) (screenWidth*0.006f);
				likeThumbBtn.setLayoutParams(likeThumbBtnParams);
				likeThumbBtn.setAlpha(0.7f);
				final int likeThumbBtnOffsetPH=(int) (screenWidth*0.004f);
				final int likeThumbBtnOffsetPW=(int) (screenWidth*0.003f);
				likeThumbBtn.setPadding(likeBtnP-likeThumbBtnOffsetPW, likeBtnP-likeThumbBtnOffsetPH, likeBtnP+likeThumbBtnOffsetPW, likeBtnP+likeThumbBtnOffsetPH);
				LikeOrCancelListener listener=new LikeOrCancelListener();
				likeCountTxt.setOnClickListener(listener);
				likeThumbBtn.setOnClickListener(listener);

				//长按事件
				LikeLongClickListener mLikeLongClickListener=new LikeLongClickListener();
				likeCountTxt.setOnLongClickListener(mLikeLongClickListener);
				likeThumbBtn.setOnLongClickListener(mLikeLongClickListener);

				//判断自己是否点赞过
				if(mMyCommunityItemInfo.getIsMyType()==1){
					// Initial liked look comes from the cached post info; GetIsMyTypeRunnable,
					// started right after, corrects it through message 2 once the server answers.
					likeCountTxt.setTextColor(MyParamsUtil.likeRedInBigImgDialog);
					likeThumbBtn.setImageResource(R.drawable.big_img_dialog_like_r);
				}else{
					likeCountTxt.setTextColor(countGrayColor);
					likeThumbBtn.setImageResource(R.drawable.big_img_dialog_like_w);
				}
				likeCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				discussCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				//获取点赞数
				new Thread(new GetIsMyTypeRunnable(this)).start();

				//--------------------------------------------------------
				//icon用户头像
				String authorPhone=StringUtil.getPhone(mMyCommunityItemInfo.getFilmUniqName());
				// With showIcon the author row is shown: a known icon URL is applied right away
				// through setIconImg, otherwise runRecOpenImg asks the server for the author data,
				// which returns through message 3. The view record is sent in both cases here, but
				// without showIcon only when the viewer is not the author.
				if(showIcon){
					iconL=(int) (screenWidth*0.088f);
					LinearLayout iconLyt=(LinearLayout) extraInfoAllLyt.findViewById(R.id.commty_dialog_bigimg_usr_icon_lyt);
					ViewGroup.MarginLayoutParams iconLytParams=(MarginLayoutParams) iconLyt.getLayoutParams();
					iconLytParams.rightMargin=(int) (screenWidth*0.045f);
					iconLytParams.bottomMargin=(int) (screenWidth*0.106f);
					iconLyt.setLayoutParams(iconLytParams);
					iconLyt.setVisibility(View.VISIBLE);
					iconImgVw=(ImageView) iconLyt.findViewById(R.id.commty_dialog_bigimg_usr_icon);
					// An empty tag means the first setIconImg call, whatever its icon name, loads
					// the icon.
					iconImgVw.setTag("");
					ViewGroup.MarginLayoutParams iconImgVwParams=(MarginLayoutParams) iconImgVw.getLayoutParams();
					iconImgVwParams.width=iconL;
					iconImgVwParams.height=iconL;
					iconImgVw.setLayoutParams(iconImgVwParams);

					usrNameTxt=(TextView) iconLyt.findViewById(R.id.commty_dialog_bigimg_usr_name_txt);
					float f=MyApplication.appTxtSize==1?screenWidth*0.030f:MyApplication.appTxtSize==2?screenWidth*0.033f:MyApplication.appTxtSize==3?screenWidth*0.036f:screenWidth*0.038f;
					usrNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,f);
					usrNameTxt.setAlpha(0.77f);
					usrNameTxt.setPadding(0, (int) (screenWidth*0.020f), (int) (screenWidth*0.006f), (int) (screenWidth*0.020f));

					if(!mMyCommunityItemInfo.getIconUrl().isEmpty()){
						JSONObject jo=new JSONObject();
						jo.put("iconName", mMyCommunityItemInfo.getIconUniqName());
						jo.put("iconUrl", mMyCommunityItemInfo.getIconUrl());
						jo.put("phone", mMyCommunityItemInfo.getPhone());
						jo.put("nickname", mMyCommunityItemInfo.getUserName());
						jo.put("province", mMyCommunityItemInfo.getProvince());
						jo.put("city", mMyCommunityItemInfo.getCity());
						setIconImg(jo);
					}

					new Thread(new RecOpenImgRunnable(mMyCommunityItemInfo.getFilmUniqName(),this)).start();
				}else{
					//---只计算浏览量或者已读状态！--
					if(!myPhone.equals(authorPhone))
						new Thread(new RecOpenImgRunnable(mMyCommunityItemInfo.getFilmUniqName(),this)).start();
				}
				//---总viewDialog
				totalViewDialog = new Dialog(mActivity,R.style.subview_dialog);	
				// The dialog is cancellable by touching outside or by back; every dismissal path
				// ends in MyDismissListener.
				totalViewDialog.setContentView(view);
				totalViewDialog.setCanceledOnTouchOutside(true);
				totalViewDialog.setCancelable(true);

				totalViewDialog.setOnDismissListener(new MyDismissListener());

				totalViewDialog.show();

				//---总viewDialog窗口
				Window window = totalViewDialog.getWindow();
				// When downloads are not allowed and the viewer is not the poster, FLAG_SECURE
				// keeps the window out of screenshots; the same condition blocks sharing and every
				// option in OptionListener.
				if(!mMyCommunityItemInfo.getAllowDownload()&&!myPhone.equals(mMyCommunityItemInfo.getPhone())){
					window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
				}
				WindowManager.LayoutParams  params=window.getAttributes();
				params.width=screenWidth;
				params.height =  WindowManager.LayoutParams.MATCH_PARENT;
				window.setAttributes(params);
				window.setWindowAnimations(R.style.dialogWindowAnim5);
				// On Lollipop and later the window draws under a transparent status bar and a
				// translucent navigation bar, so the inner title is pushed down by titleMarginTop,
				// the title grows by the same amount and the extra-info area is lifted by
				// navigationBarH.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						window.setStatusBarColor(Color.TRANSPARENT);
						
						//进入底部兼容
						ViewGroup.MarginLayoutParams innerTitleLytParams=(MarginLayoutParams) innerTitleLyt.getLayoutParams();
						innerTitleLytParams.topMargin=titleMarginTop;
						innerTitleLyt.setLayoutParams(innerTitleLytParams);
						
						titleLytParams=(MarginLayoutParams) titleLyt.getLayoutParams();
						titleLytParams.height=titleH+titleMarginTop;//整个标题栏在原本基础上下移titleMarginTop高,高度为原titleH+titleMarginTop
						titleLyt.setLayoutParams(titleLytParams);
						
						ViewGroup.MarginLayoutParams extraInfoAllLytParams=(MarginLayoutParams) extraInfoAllLyt.getLayoutParams();
						extraInfoAllLytParams.bottomMargin=navigationBarH;
						extraInfoAllLyt.setLayoutParams(extraInfoAllLytParams);
					} catch (Exception e) {
					}
				}

				//属性动画
				ValueAnimator mValueAnimator=ValueAnimator.ofInt(0, screenWidth);
				// Slide-in: the value runs 0 to width after a 50 ms delay over 388 ms, and the
				// listener turns it into a left margin of width minus value.
				mValueAnimator.setInterpolator(new DecelerateInterpolator(1.3f));
				mValueAnimator.setStartDelay(50);
				mValueAnimator.setDuration(388);
				mValueAnimator.setRepeatCount(0);
				mValueAnimator.addUpdateListener(new MyViewShowUpdateListener());
				mValueAnimator.start();

				// The adapter is created here, after the post is set, because its constructor
				// sizes viewsCount and inflates the page views from the current post.
				mViewPager.setAdapter(new MyPagerAdapter());
				mViewPager.setCurrentItem(0);
				mImgBtnBack.setOnClickListener(new MyBackListener());
				
				// One listener on comment, time and bottom bar gives those areas the double-tap
				// like and the vertical swipe gestures.
				MyCommentTouchListener myCommentTouchListener=new MyCommentTouchListener();
				commentTxt.setOnTouchListener(myCommentTouchListener);
				timeTxt.setOnTouchListener(myCommentTouchListener);
				mLytBottom.setOnTouchListener(myCommentTouchListener);
				
			} catch (Exception e) {
				MyToastUtil.showToast(mActivity, e.getMessage(),screenWidth);
			}
			// Queued on the shared timer 333 ms later, whether or not the build above succeeded.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			
		}
	}
	
	/**
	 * True only while a built dialog exists and is still showing.
	 */
	public boolean isDialogShowing(){
		boolean showing=false;
		if(totalViewDialog!=null&&totalViewDialog.isShowing()){
			showing=true;
		}
		return showing;
	}
	
	/**
	 * Dismissing triggers MyDismissListener, which recycles the cached bitmaps; the reference is
	 * dropped so later calls do nothing.
	 */
	public void dismissDialog(){
		try {
			if(totalViewDialog!=null){
				totalViewDialog.dismiss();
				totalViewDialog=null;
			}
		} catch (Exception e) {
		}
	}

	//view pager获取图片bmp
	private void getViewPagerImg(ViewPagerImgHandler mHandler,String imgName,String imgUrl,int pos,boolean blurExists){
		// Runs on a worker thread for one page and reports through that page's
		// ViewPagerImgHandler: arg1 1 means a low-quality preview, arg1 2 a full image whose arg2
		// tells local from network. A locally cached full image ends the lookup; otherwise a
		// preview is fetched only if none was shown yet, then the full image.
		try {
			final int LOCAL_BMP=1,NET_BMP=2;
			// Longest allowed side for full images: 1.35 times the width, 1458 px for a width of
			// 1080.
			final int maxShortL=(int) (screenWidth*1.35f);

			//--1 本地是否存放有原图
			Bitmap bmp=HandleLocalBitmap.getLocalBigImg(mActivity, imgName+"l",maxShortL);
			// The local full-size copy is stored under the image name plus "l", the same name
			// written after a network fetch below and read by runGetBlurImg.
			if(bmp!=null){
				bmpMap.put(imgName, bmp);
				Message msg = new Message();
				msg.what = MSG_WHAT_SET_IMAGE_BMP;
				msg.obj = bmp;
				msg.arg1=2;
				msg.arg2=LOCAL_BMP;
				mHandler.sendMessage(msg);
			}else{
				//----1.1 没有则获取云端低质图取代
				if(!blurExists){
					String urlBlur=imgUrl+"?x-bce-process=image/resize,m_lfit,w_"+
							screenWidth+",h_"+(int) (screenWidth*1.5f)+",limit_1/quality,Q_"+50+"/format,f_"+"webp";
					// The preview query asks for an image fitted within width by 1.5 times width
					// at quality 50 in webp; it is skipped when the adapter already showed a
					// preview.
					Bitmap bmpBlur=GetDataFromServer.getImageFromServer(urlBlur,screenWidth);
					if(bmpBlur!=null){
						Message msg = new Message();
						msg.what = MSG_WHAT_SET_IMAGE_BMP;
						msg.obj = bmpBlur;
						msg.arg1=1;
						mHandler.sendMessage(msg);
					}
				}
				//----1.2 获取云端原图
				String url=imgUrl+"?x-bce-process=image/resize,m_mfit,w_"+
						maxShortL+",h_"+maxShortL+",limit_1/quality,Q_"+85+"/format,f_"+"jpg";
				// The full image is fitted within maxShortL square at quality 85; it is cached in
				// bmpMap, posted, and then saved locally as PNG so the next opening reads it from
				// disk.
				Bitmap bmp1=GetDataFromServer.getImageFromServer(url,maxShortL);
				if(bmp1!=null){
					bmpMap.put(imgName, bmp1);
					Message msg = new Message();
					msg.what = MSG_WHAT_SET_IMAGE_BMP;
					msg.obj = bmp1;
					msg.arg1=2;
					msg.arg2=NET_BMP;
					mHandler.sendMessage(msg);
					HandleLocalBitmap.putFilmBmp2Local(mActivity, bmp1, imgName+"l", Bitmap.CompressFormat.PNG,false);
				}
			}

		} catch (Exception e) {
		}
	}
	
	//处理viewpager图片加载handler
	private void handleViewPagerImg(ImageView imgVw,RelativeLayout loadingLyt,ImageView mImgVwLoading,TextView loadingTxt,Message msg,int pos){
		// Runs on the UI thread for one page's views. Previews always fade in; a full image for
		// position 0 goes through showHintView, other positions replace the drawable directly, and
		// the loading indicator and text fade out after a full image.
		try {
			final int LOCAL_BMP=1,NET_BMP=2;
			switch (msg.what) {
			case MSG_WHAT_SET_IMAGE_BMP : 
				Bitmap bmp=(Bitmap) msg.obj;
				if(msg.arg1==1){//低质图
					imgVw.setImageBitmap(bmp);
					// Fades the new drawable's alpha from 0 to 255 over animDuration (222 ms).
					ObjectAnimator objectAnimator=ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);
					objectAnimator.setDuration(animDuration);  
					objectAnimator.start(); 
				}else if(msg.arg1==2){
					int from=msg.arg2;//本地还是网站
					if(from==LOCAL_BMP){
					}else if(from==NET_BMP){
					}
					if(pos==0){
						showHintView(imgVw,bmp);
					}else{
						// Only an empty view fades in; replacing a preview with the full image
						// swaps without a fade, so the picture does not blink.
						if(imgVw.getDrawable()!=null){
							imgVw.setImageBitmap(bmp);
						}else{
							imgVw.setImageBitmap(bmp);
							
							ObjectAnimator objectAnimator=ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);
							objectAnimator.setDuration(animDuration);  
							objectAnimator.start();
						}
					}
					ViewAnimUtil.hideLoading(mImgVwLoading,200);
					ViewAnimUtil.hide(loadingTxt,200);
				}
				break;
			case MSG_WHAT_SHOW_LOADIG_ANIM:
				loadingLyt.setVisibility(View.VISIBLE);
				loadingTxt.setVisibility(View.INVISIBLE);

				ViewAnimUtil.startLoading(mActivity,mImgVwLoading);
				break;
			case MSG_WHAT_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
			case MSG_WHAT_SHOW_LOADING_PROGRESS:
				loadingTxt.setText(String.valueOf(msg.arg1));
			break;
			default:
				break;
			}			

		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Plays 18 particle images from the centre of the image area. Each goes to a random point on a
	 * circle of radius 38.8% of the width, upward for even indexes and downward for odd ones,
	 * while scaling 0 to 1 and fading in and out over 888 ms after a random delay below 188 ms.
	 */
	private void showBlastAnim(){
		try {
			int blastCount=18;
			List<Animator> animators=new ArrayList<>();
			int blastSize=(int) (screenWidth*0.09f);
			int radius=(int) (screenWidth*0.388f);
			int cir2=radius*radius;
			int duration=888;
			for (int i = 0; i < blastCount; i++) {
				Random random=new Random();
				ImageView imageView=new ImageView(mActivity);
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(blastSize,blastSize);
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				params.setMargins(0, 0, 0, 0);
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setAlpha(0f);
				switch (i%5) {
				case 0:
					imageView.setImageResource(R.drawable.blast0);
					break;
				case 1:
					imageView.setImageResource(R.drawable.blast1);
					break;
				case 2:
					imageView.setImageResource(R.drawable.blast2);
					break;
				case 3:
					imageView.setImageResource(R.drawable.blast3);
					break;
				case 4:
					imageView.setImageResource(R.drawable.blast4);
					break;
				default:
					break;
				}
				// With a width of 1080 the radius is 419 and cir2 175561; x is drawn from
				// -419..419, and x = 200 gives y = sqrt(175561 - 40000) = 368, negated for even i.
				int delay=random.nextInt(188);
				int x=random.nextInt(radius*2+1)-radius;
				int y=(int) Math.sqrt(Math.abs(cir2-x*x))*(i%2==0?-1:1);

				//透明变化
				imgContainer.addView(imageView);
				// Alpha keyframes rise to 0.8 and 0.9 and fall back to 0, so each particle ends
				// invisible; the ImageViews are added to imgContainer here and are not removed
				// afterwards in this method.
				ObjectAnimator alphaAnimator=ObjectAnimator.ofFloat(imageView, "alpha", 0f, 0.8f,0.9f, 0.8f, 0f);
				alphaAnimator.setDuration(duration);
				alphaAnimator.setStartDelay(delay);
				alphaAnimator.start();
				animators.add(alphaAnimator);
				ObjectAnimator scaleXAnimator=ObjectAnimator.ofFloat(imageView, "scaleX", 0f, 1f);
				scaleXAnimator.setDuration(duration);
				scaleXAnimator.setStartDelay(delay);
				scaleXAnimator.start();
				animators.add(scaleXAnimator);
				ObjectAnimator scaleYAnimator=ObjectAnimator.ofFloat(imageView, "scaleY", 0f, 1f);
				scaleYAnimator.setDuration(duration);
				scaleYAnimator.setStartDelay(delay);
				scaleYAnimator.start();
				animators.add(scaleYAnimator);
				ObjectAnimator translationXAnimator=ObjectAnimator.ofFloat(imageView, "translationX", 0f, x);
				translationXAnimator.setDuration(duration);
				translationXAnimator.setStartDelay(delay);
				translationXAnimator.start();
				animators.add(translationXAnimator);
				ObjectAnimator translationYAnimator=ObjectAnimator.ofFloat(imageView, "translationY", 0f, y);
				translationYAnimator.setDuration(duration);
				translationYAnimator.setStartDelay(delay);
				translationYAnimator.start();
				animators.add(translationYAnimator);
			}
			AnimatorSet animatorSet=new AnimatorSet();
			animatorSet.playTogether(animators);
			animatorSet.setStartDelay(0);
			animatorSet.start();
		} catch (Exception e) {
		}
	}
	
	//浏览图片数
	private void runRecOpenImg(String imgName){
		// Worker-thread view record for the post. The flag=1 form is used only when the author row
		// is shown but no icon URL is known; a "6300" status with authorInfo is then forwarded as
		// message 3 to set the icon. Other replies are ignored.
		try {
			String strUrl = "https://memory.example/memory/rec_open_img"+"?phone="+myPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&img="+imgName;
			String result;
			if(showIcon&&mMyCommunityItemInfo.getIconUrl().isEmpty()){
				result = GetDataFromServer.getAesStringFromServer(strUrl+"&flag=1");
				JSONObject mJSONObjectAll=(JSONObject) new JSONObject(result).get("recOpenImg");
				String status=mJSONObjectAll.getString("status");
				if("6300".equals(status)&&mJSONObjectAll.has("authorInfo")){
					JSONObject authorInfo=mJSONObjectAll.getJSONObject("authorInfo");
					//设置作者头像信息
					Message message = new Message();
				    message.what =3;
				    message.obj=authorInfo;
				    mHandler.sendMessage(message);
				    return;
				}
			}else{
				result = GetDataFromServer.getAesStringFromServer(strUrl);
			}
		} catch (Exception e) {
		}
	}
	
	//提示动画
	private void showHintView(ImageView imgVw,Bitmap bmp){
		// Shows the full image of position 0, possibly with a one-time hint overlay. The decision
		// is made once per dialog (showHint) and only while MyApplication.BIG_IMG_HINT is true; if
		// anything throws, the catch still shows the plain image.
		try {
			LinearLayout linearLayout;
			Boolean ifFirst=false,ifSecond=false,ifThird=false;
			if((!showHint)&&MyApplication.BIG_IMG_HINT){
				showHint=true;
				// Hints are checked in order: the second key is read only if the first hint was
				// already seen, and the third only if the second was too, so at most one hint
				// shows per dialog.
				ifFirst=FirstEnterHelper.ifFirstEnter(mActivity, "bigImgView");
				if(!ifFirst){
					ifSecond=FirstEnterHelper.ifFirstEnter(mActivity, "bigImgView2");
					if(!ifSecond){
						ifThird=FirstEnterHelper.ifFirstEnter(mActivity, "bigImgView3");
					}
				}
				// While a hint shows, the page displays a grayed copy of the image (factor 0.45);
				// HintClickListener puts the original back.
				if(ifFirst||ifSecond||ifThird){
					if(imgVw.getDrawable()!=null){
						imgVw.setImageBitmap(MyBitmapUtil.getGrayBmp(bmp,0.45f, false));
					}else{
						imgVw.setImageBitmap(MyBitmapUtil.getGrayBmp(bmp,0.45f, false));
						
						ObjectAnimator objectAnimator=ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);
						objectAnimator.setDuration(animDuration);  
						objectAnimator.start();
					}
					subview.setBackgroundColor(0x1b1b1b);
					RelativeLayout layout=new RelativeLayout(mActivity);
					RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// The overlay spans the area between the title (top margin titleH) and the
					// bottom info area (bottom margin mLytBottomH).
					layoutParams.setMargins(0, titleH, 0, mLytBottomH);
					layout.setLayoutParams(layoutParams);
				
					linearLayout=new LinearLayout(mActivity);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					RelativeLayout.LayoutParams linearLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					linearLayout.setLayoutParams(linearLayoutParams);
					layout.addView(linearLayout);
				
					int imageViewL=(int) (screenWidth*0.110f);
					ImageView imageView; TextView textView; TextView iknowBtn;
					//插入图片
					imageView=new ImageView(mActivity);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					LinearLayout.LayoutParams imageViewParams=new  LinearLayout.LayoutParams(imageViewL,imageViewL);
					imageViewParams.gravity=Gravity.CENTER_HORIZONTAL;
					imageViewParams.setMargins(0, (int) (screenWidth*0.060f), 0, 0);
					imageView.setLayoutParams(imageViewParams);
					linearLayout.addView(imageView);
	
					//插入图片底部文字
					textView = new TextView(mActivity);
					LinearLayout.LayoutParams textViewParams=new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					textViewParams.gravity=Gravity.CENTER_HORIZONTAL;
					textView.setLayoutParams(textViewParams);
					textView.setTextColor(0xffc8c8c8);
					// First hint is double tap, second swipe up, third swipe down;
					// HintClickListener marks the same key as seen using the same two flags.
					if(ifFirst){
						textView.setText(mActivity.getString(R.string.double_tap_hint));
						imageView.setImageResource(R.drawable.hint_double_tap);
						ViewAnimUtil.startLightAndDarkDoubleTap(imageView);
					}else if(ifSecond){
						textView.setText(mActivity.getString(R.string.upward));
						imageView.setImageResource(R.drawable.hint_upward);
						ViewAnimUtil.startLightAndDark(imageView,0.6f,1f);
					}else{
						textView.setText(mActivity.getString(R.string.downward));
						imageView.setImageResource(R.drawable.hint_downward);
						ViewAnimUtil.startLightAndDark(imageView,0.6f,1f);
					}
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031f);
					textView.setPadding(0, (int) (screenWidth*0.020f), 0, 0);
					linearLayout.addView(textView);
					
					int iknowBtnPW=(int) (screenWidth*0.025f);
					int iknowBtnPH=(int) (screenWidth*0.018f);
					iknowBtn=new TextView(mActivity);
					LinearLayout.LayoutParams iknowBtnParams=new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					iknowBtnParams.gravity=Gravity.CENTER_HORIZONTAL;
					iknowBtnParams.setMargins(0, (int) (screenWidth*0.025f), 0, 0);
					iknowBtn.setLayoutParams(iknowBtnParams);
					iknowBtn.setTextColor(0xffcccccc);
					iknowBtn.setText(mActivity.getString(R.string.i_have_known));
					iknowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.030f);
					iknowBtn.setOnClickListener(new HintClickListener(ifFirst,ifSecond,imgVw,bmp));
					iknowBtn.setBackgroundResource(R.drawable.white_line_ellipse_bg);
					iknowBtn.setPadding(iknowBtnPW, iknowBtnPH, iknowBtnPW, iknowBtnPH);
					iknowBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					linearLayout.addView(iknowBtn);
					
					subview.addView(layout);
					subview.setVisibility(View.VISIBLE);
				
					AlphaAnimation alphaAnim=new AlphaAnimation(0f, 1f);       
					alphaAnim.setDuration(380);
					subview.startAnimation(alphaAnim);
				}else{
					if(imgVw.getDrawable()!=null){
						imgVw.setImageBitmap(bmp);
					}else{
						imgVw.setImageBitmap(bmp);
						ObjectAnimator objectAnimator=ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);
						objectAnimator.setDuration(animDuration);  
						objectAnimator.start();
					}
					// With all three hints seen, the global flag is cleared so later dialogs skip
					// the preference reads.
					MyApplication.BIG_IMG_HINT=false;
					showHint=true;
				}
			}else{
				if(imgVw.getDrawable()!=null){
					imgVw.setImageBitmap(bmp);
				}else{
					imgVw.setImageBitmap(bmp);
					ObjectAnimator objectAnimator=ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);
					objectAnimator.setDuration(animDuration);  
					objectAnimator.start();
				}
			}
		} catch (Exception e) {
			// Fallback after any failure above: show the plain bitmap with the usual fade-in.
			try {
				imgVw.setImageBitmap(bmp);
				ObjectAnimator objectAnimator=ObjectAnimator.ofInt(imgVw.getDrawable(), "alpha", 0,255);
				objectAnimator.setDuration(animDuration);  
				objectAnimator.start();
			} catch (Exception e1) {
			}
		}
	}
	
	//隐藏提示动画
	private void hideHintView(){
		// Fades the overlay out over 300 ms, and only when the fade ends hides subview, clears its
		// background and removes the hint views, so the fade is visible.
		try {
			AlphaAnimation alphaAnim=new AlphaAnimation(1f, 0f);  
			class MyHintAnimListener implements Animation.AnimationListener{

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					subview.setVisibility(View.INVISIBLE);
					subview.setBackgroundColor(0x00000000);
					subview.removeAllViews();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			}
			alphaAnim.setAnimationListener(new MyHintAnimListener());
			alphaAnim.setDuration(300);
			subview.startAnimation(alphaAnim);
		} catch (Exception e1) {
		}
	}
	//content dialog打开弹窗==========================================
	private void showContentDialog(){
		// Bottom sheet for the title's content button. It uses the same global isShowingDialog
		// guard as showDialog, dims the page through showDarkBg, and undims in its dismiss
		// listener; a failure clears the guard directly.
		try {
			if(!MyApplication.isShowingDialog){
				MyApplication.isShowingDialog=true;
				showDarkBg();
				
				View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
				mView.setBackgroundResource(R.drawable.dialog_bg18);
				mView.setClickable(true);
				
				final int containerMT,containerMB;
				containerMT=(int) (screenWidth*0.1f);
				containerMB=(int) (screenWidth*0.12f);
				LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
				ViewGroup.MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
				containerParams.setMargins(0, containerMT, 0,containerMB);
				container.setLayoutParams(containerParams);
				container.setClickable(true);
				
				float txtSize=0.032f*screenWidth;
				
				final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

				final MyVwTouchListener touchListener=new MyVwTouchListener(mDialog, screenWidth);
				mView.setOnTouchListener(touchListener);
				container.setOnTouchListener(touchListener);

				//====================================
				int p=(int) (screenWidth*0.05f);
				TextView textView=new TextView(mActivity);
				textView.setTextColor(0xff333333);
				textView.setPadding(0, p, 0,p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setAlpha(0.8f);
				textView.setText("分享");
				textView.setOnClickListener(new ContentBtnListener(mDialog,1));
				textView.setOnTouchListener(touchListener);
				container.addView(textView);
				
				// Report is offered only when the viewer is not the poster.
				if(!mMyCommunityItemInfo.getPhone().equals(myPhone)){
					TextView textView1=new TextView(mActivity);
					textView1.setTextColor(0xff333333);
					textView1.setPadding(0, p, 0,p);
					textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
					textView1.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textView1.setLayoutParams(params1);
					textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					textView1.setAlpha(0.8f);
					textView1.setText("举报");
					textView1.setOnClickListener(new ContentBtnListener(mDialog,2));
					textView1.setOnTouchListener(touchListener);
					container.addView(textView1);
				}
				
				//====================================
				
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);

				//显示
				class ContentDismissListener implements DialogInterface.OnDismissListener{

					@Override
					public void onDismiss(DialogInterface dialog) {
						hideDarkBg();
					}
				}
				mDialog.setOnDismissListener(new ContentDismissListener());
				mDialog.show();
				
				//截取框大小以及动画
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams  params1=window.getAttributes();  
				params1.width=(int) (screenWidth*1.0f);

				params1.gravity=Gravity.BOTTOM;
				window.setAttributes(params1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try {
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						// The window draws behind the navigation bar, so the bottom margin grows
						// by navigationBarH to keep the rows above it.
						containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
						container.setLayoutParams(containerParams);
					} catch (Exception e) {
					}
				}
				window.setWindowAnimations(R.style.dialogWindowAnim3);
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			}
		} catch (Exception e1) {
			// Clears the guard so a failed attempt does not block later dialogs.
			MyApplication.isShowingDialog = false;
		}
	}
	//content btn listener=======================
	private class ContentBtnListener implements View.OnClickListener{
		Dialog mDialog;
		int flag;
		ContentBtnListener(Dialog mDialog,int flag){
			this.mDialog=mDialog;
			this.flag=flag;
		}
		/**
		 * Flag 1 shares the post, flag 2 reports it; the sheet is dismissed first in both cases.
		 */
		@Override
		public void onClick(View v) {
			try {
				if(mDialog!=null){
					mDialog.dismiss();
					mDialog=null;
				}
				switch (flag) {
				case 1:
					//是否允许分享
					if(!mMyCommunityItemInfo.getAllowDownload()&&!myPhone.equals(mMyCommunityItemInfo.getPhone())){
						// Sharing is refused with a toast when downloads are not allowed and the
						// viewer is not the poster, the same condition that sets FLAG_SECURE.
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.hint_not_allow_download), screenWidth);
						return;
					}
					Share2OtherApp mShare2OtherApp=new Share2OtherApp(mActivity);
					mShare2OtherApp.setImgInfo(mMyCommunityItemInfo);
					mShare2OtherApp.setShareType(Share2OtherApp.SHARE_TYPE_CONTENT);
					mShare2OtherApp.showDialog();
					break;
				case 2:
					// The report target is the second dot-separated part of the file name, e.g.
					// "a.b.jpg" gives "b"; a name without a dot throws and is swallowed.
					String imgName=mMyCommunityItemInfo.getFilmUniqName().split("\\.")[1];
					ReportDialog mReportDialog=new ReportDialog(mActivity,imgName,ReportDialog.OBJECT_TYPE_IMG);
					mReportDialog.setDismissListener(new ReportDismissListener());
					mReportDialog.showReportDialog();
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
		
	}

	//点赞取消点赞====================================
	private class LikeOrCancelListener implements View.OnClickListener{
		/**
		 * Vibrates, then toggles the like on a worker thread when the network is up; whether that
		 * means like or unlike is decided in runLikeOrCancel from isMyType.
		 */
		@Override
		public void onClick(View v) {
			new VibratorUtil(mActivity).startVibrator();
			//网络可用
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				Thread t = new Thread(new LikeOrCancelRunnable(BigImageDialog.this));
				t.start();	
			}else{
				MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
			}
		}
	}

	/**
	 * Worker-thread wrapper that reaches the dialog through a weak reference.
	 */
	private static class LikeOrCancelRunnable implements Runnable{
		private WeakReference<BigImageDialog> reference;
		LikeOrCancelRunnable(BigImageDialog dialog){
			reference=new WeakReference<>(dialog);
		}
		@Override
		public void run() {
			reference.get().runLikeOrCancel();
		}
	}

	//长按点赞查看点赞用户列表
	private class LikeLongClickListener implements View.OnLongClickListener{
		/**
		 * Long press on the like count or button opens the list of users who liked the post, after
		 * stripping one leading dot from the file name. MyLeftOutListener slides this dialog out
		 * as the list opens and SubViewDismissListener slides it back.
		 */
		@Override
		public boolean onLongClick(View v) {
			try {
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					String imgName=mMyCommunityItemInfo.getFilmUniqName();
					if(".".equals(imgName.substring(0, 1))){
						imgName=imgName.substring(1, imgName.length());
					}
					UserListDialog mUserListDialog=new UserListDialog(mActivity, 5);
					mUserListDialog.setDismissListener(new SubViewDismissListener());
					mUserListDialog.setImageName(imgName);
					mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
					mUserListDialog.showDialog();
				}
			} catch (Exception e) {
			}
			return true;
		}
	}
	
	/**
	 * subview doubles as a dim layer behind sheets; this sets a semi-transparent black background
	 * and fades it in over 333 ms.
	 */
	private void showDarkBg(){
		try {
			subview.setBackgroundColor(0x66000000);
			AlphaAnimation alphaAnim=new AlphaAnimation(0f, 1f);       
			alphaAnim.setDuration(333);
			subview.startAnimation(alphaAnim);
			subview.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Counterpart of showDarkBg: starts a 222 ms fade-out and marks subview invisible.
	 */
	private void hideDarkBg(){
		try {
			subview.setBackgroundColor(0x66000000);
			AlphaAnimation alphaAnim=new AlphaAnimation(1f, 0f);
			alphaAnim.setDuration(222);
			subview.startAnimation(alphaAnim);
			subview.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}
	
	//打开评论窗口活动==================================
	private void showDiscussDialog(Boolean ifVibrator){
		// Opens the discussion dialog only while this dialog is showing and the network is up. The
		// count TextView is handed over so that dialog can update it, and the page is dimmed only
		// when DiscussDialog reports it actually showed; MyDiscussDialogDismiss undims.
		try {
			if(totalViewDialog!=null&&totalViewDialog.isShowing()){
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					if(ifVibrator)
						new VibratorUtil(mActivity).startVibrator();
					// The post and its unsent discussion text are passed to showDialog below.
					DiscussDialog mDiscussDialog=new DiscussDialog(mActivity, null, discussCountTxt);
					mDiscussDialog.setIsWithImage(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth));
					mDiscussDialog.setBackgroundWhite(true);
					mDiscussDialog.setDiscussDialogDissmiss(new MyDiscussDialogDismiss());

					boolean show=mDiscussDialog.showDialog(mMyCommunityItemInfo,mMyCommunityItemInfo.getEdittingDiscuss());
					if(show){
						showDarkBg();
					}
				}	
				else
					MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
			}
		} catch (Exception e) {
		}
	}
	
	//设置头像
	private void setIconImg(JSONObject mJOinfo){
		// Fills the author row from JSON with iconName, iconUrl, phone, nickname, province and
		// city. A locally stored remark replaces the nickname. The icon tag holds the last
		// requested icon name, so the same name is not loaded twice; a cached file is shown
		// directly, otherwise UsrIconRunnable downloads it.
		try {
			boolean anim=false;
			String iconName=mJOinfo.getString("iconName");
			String iconUrl=mJOinfo.getString("iconUrl");
			String authorPhone=mJOinfo.getString("phone");
			nickname=mJOinfo.getString("nickname");
			String remark=MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, authorPhone);
			usrNameTxt.setText(remark.isEmpty()?nickname:remark);
			if(!iconName.equals(iconImgVw.getTag())){
				iconImgVw.setTag(iconName);
				Bitmap imgIconFromCache=HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
				if(imgIconFromCache!=null){
					if(iconImgVw.getDrawable()==null){
						anim=true;
					}
					iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, iconL), mActivity));
					iconImgVw.setVisibility(View.VISIBLE);
					if(anim){
						ObjectAnimator objectAnimator=ObjectAnimator.ofInt(iconImgVw.getDrawable(), "alpha", 0,255);
						objectAnimator.setDuration((int) (animDuration*1.15f));  
						objectAnimator.start();
					}
				}else{
					// The download result returns as message 4 on mHandler.
					new Thread(new UsrIconRunnable(mJOinfo,this)).start();
				}
			}
			usrNameTxt.setOnClickListener(new UsrNameListener(new MyUserInfo(authorPhone, nickname, iconUrl, iconName)));
			iconImgVw.setOnClickListener(new IconListener(mJOinfo));
		} catch (Exception e) {
		}
	}
	
	
	//进入用户详情弹窗
	private void enterHomePage(MyUserInfo info){
		// Opens the author's home page; this dialog slides out through MyLeftOutListener and back
		// through MyHomePageDismissListener, and remark changes come back through MyRemarkRefresh.
		try {
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity, info);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			mUserHomepageDialog.setDismissListener(new MyHomePageDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Worker thread: downloads the icon as a mImgvwUserIconL square at quality 100 in webp.
	 */
	private void runUsrIconRunnable(JSONObject mJOinfo){
		try {
			String iconName=mJOinfo.getString("iconName");
			//网络可用
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				String iconUrl=mJOinfo.getString("iconUrl")+
						"?x-bce-process=image/resize,m_fill,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+
						"/quality,q_"+100+"/format,f_"+"webp";
				Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
				if(mBmp!=null){
					Message msg=new Message();
					msg.what = 4;
					// The UI gets a rounded copy sized to iconL, while the unmodified download is
					// written to ".usrIcon" plus the icon name, the file setIconImg looks for next
					// time.
					msg.obj=MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true),iconL);
					mHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon"+iconName, mBmp, Bitmap.CompressFormat.WEBP);
				}
			}
		} catch (Exception e) {
		}
	}
	
	//处理handle
	private void handleGetIsMyType(Message msg){
		// Runs on the UI thread for GetIsMyTypeHanldler messages: 1 after a like toggle, 2 after
		// the initial query, 3 author info, 4 icon bitmap, 10 a toast text.
		switch (msg.what) {
		// After a toggle: show the new count, switch the liked look, play the heart animation when
		// now liked, store the new state in the post, notify the outside list, and release myLock
		// last so no second toggle starts before the UI is updated.
		case 1:
			likeCountTxt.setText(NumUtil.transferToWan(msg.arg1,false));
			if(isMyType){
				likeCountTxt.setTextColor(MyParamsUtil.likeRedInBigImgDialog);
				likeThumbBtn.setImageResource(R.drawable.big_img_dialog_like_r);
				showDoubleClickLikeAnim();
			}else{
				likeCountTxt.setTextColor(countGrayColor);
				likeThumbBtn.setImageResource(R.drawable.big_img_dialog_like_w);
				createBlurBmp(0);
			}
			mMyCommunityItemInfo.setLikeInfo(isMyType?1:0, msg.arg1, false);
			refreshBeLikedCountList();
			myLock=false;
			break;

		// Initial query result: like count in arg1, discussion count in arg2 and the liked look;
		// the post object is not updated here.
		case 2:
			likeCountTxt.setText(NumUtil.transferToWan(msg.arg1,false));
			if(isMyType){
				likeCountTxt.setTextColor(MyParamsUtil.likeRedInBigImgDialog);
				likeThumbBtn.setImageResource(R.drawable.big_img_dialog_like_r);
			}else{
				likeCountTxt.setTextColor(countGrayColor);
				likeThumbBtn.setImageResource(R.drawable.big_img_dialog_like_w);
			}
			discussCountTxt.setText(NumUtil.transferToWan(msg.arg2,false));
			break;
		case 3:
			setIconImg((JSONObject) msg.obj);
			break;
		case 4:try {
			boolean anim=false;
			if(iconImgVw.getDrawable()==null){
				anim=true;
			}
			iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj, mActivity));
			iconImgVw.setVisibility(View.VISIBLE);
			if(anim){
				ObjectAnimator objectAnimator=ObjectAnimator.ofInt(iconImgVw.getDrawable(), "alpha", 0,255);
				objectAnimator.setDuration((int) (animDuration*1.15f));  
				objectAnimator.start();
			}
		} catch (Exception e) {
		}
			break;
		case 10:
			String str=(String) msg.obj;
			MyToastUtil.showToast(mActivity, str, screenWidth);
			break;
		default:
			break;
		}
	}
	
	//显示选项弹窗
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showOptionDialog(){
		// Long-press sheet for the current image, with six rows built in a loop whose index
		// doubles as the OptionListener flag: 2 emoji, 3 extract text, 4 translate, 5 image with
		// text, 6 edit, 7 save. handleMy dims the page before calling this and
		// OptionDialogDismissListener undims.
		try {
			final View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg13);

			int containerMT,containerMB;
			containerMT=(int) (screenWidth*0.12f);
			containerMB=(int) (screenWidth*0.15f);
			LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0,containerMB);
			container.setLayoutParams(containerParams);
			
			float txtSize=0.032f*screenWidth;
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

			int p=(int) (screenWidth*0.055f);

			LinearLayout innerLyt;
			ImageView iconImg;
			TextView textView;
			LinearLayout.LayoutParams iconImgParams;
			LinearLayout.LayoutParams innerLytParams;
			int iconImgL=(int) (screenWidth*0.050f);
			int iconImgMR=(int) (screenWidth*0.030f);
			float alpha=0.7f;
			final MyVwTouchListener myVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(myVwTouchListener);
			int pW=(int) (screenWidth*0.300f);
			for (int i = 2; i < 8; i++) {
				innerLyt=new LinearLayout(mActivity);
				innerLytParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				innerLytParams.gravity=Gravity.CENTER_HORIZONTAL;
				innerLyt.setLayoutParams(innerLytParams);
				innerLyt.setOrientation(LinearLayout.HORIZONTAL);
				
				iconImg=new ImageView(mActivity);
				iconImgParams=new LinearLayout.LayoutParams(iconImgL, iconImgL);
				iconImgParams.gravity=Gravity.CENTER_VERTICAL;
				iconImgParams.rightMargin=iconImgMR;
				iconImgParams.leftMargin=pW;
				iconImg.setLayoutParams(iconImgParams);
				iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				iconImg.setAlpha(alpha);
				
				textView=new TextView(mActivity);
				textView.setTextColor(0xff333333);
				textView.setPadding(0, p, pW,p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(params);
				textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				
				switch (i) {
				case 2:
					iconImg.setImageResource(R.drawable.img_oper_0);
					textView.setText(mActivity.getString(R.string.add_emoji_btn_txt));
					break;
				case 3:
					iconImg.setImageResource(R.drawable.img_oper_3);
					textView.setText("提取文字");
					break;
				case 4:
					iconImg.setImageResource(R.drawable.img_oper_4);
					textView.setText("翻译图片");
					break;
				case 5:
					iconImg.setImageResource(R.drawable.img_oper_6);
					textView.setText("生成图文");
					break;
				case 6:
					iconImg.setImageResource(R.drawable.img_oper_7);
					textView.setText("编辑图片");
					break;
				case 7:
					iconImg.setImageResource(R.drawable.img_oper_1);
					textView.setText("保存本地");
					break;
				default:
					break;
				}
				innerLyt.addView(iconImg);
				innerLyt.addView(textView);

				// The image-with-text row is added only when the comment is shorter than 100
				// characters.
				if(i==5){
					if(mMyCommunityItemInfo.getComment().length()<100){
						container.addView(innerLyt);
					}
				}else{
					container.addView(innerLyt);
				}
				
				innerLyt.setOnClickListener(new OptionListener(mDialog, i));
				innerLyt.setOnTouchListener(myVwTouchListener);
			}
			mDialog.setContentView(mView);
			//显示
			mDialog.setOnDismissListener(new OptionDialogDismissListener());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();

			Window window = mDialog.getWindow();
			WindowManager.LayoutParams  params=window.getAttributes();  
			params.width=(int) (screenWidth*1.0f);
			params.gravity=Gravity.BOTTOM;
			window.setAttributes(params);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
					window.setStatusBarColor(Color.TRANSPARENT);
				} catch (Exception e) {
				}
			}
			window.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}
	
	//图片翻译
	private void tansImgByBaiduApi(String url,int type,Dialog dialog){
		// Starts a translation or text extraction of the picture currently shown. The page view is
		// found by current item modulo viewsCount, the same mapping the adapter uses; nothing
		// happens until that view has a drawable, and the option sheet is dismissed only once work
		// actually starts.
		try {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// Converts the displayed drawable into the bitmap that tranPic may upload if no
				// server result exists.
				ImageView imageView=(ImageView)views.get(mViewPager.getCurrentItem()%viewsCount).findViewById(R.id.view_pager_item_img);
				if(imageView.getDrawable()!=null){
					if(dialog!=null){
						dialog.dismiss();
					}
					Bitmap tranBitmap=MyBitmapUtil.drawableToBitamp(imageView.getDrawable());
					new Thread(new TransPicRunnable(this, tranBitmap, url, type)).start();
				}
			}else
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
		} catch (Exception e) {
		}
	}
	/**
	 * Worker thread. The progress dialog is shown first, then the server is asked for a stored
	 * result for this URL (flag=2); without one, the local daily limit is checked and the image
	 * goes to PicTranslate, whose reply reaches MyHttpStringCallback. Every path that ends here
	 * without a result hides the progress.
	 */
	private void tranPic(Bitmap tranBitmap,String url,int type){
		handler.sendEmptyMessage(MSG_TRANS_SHOW_PROGRESS);
		try {
			//servlet请求翻译结果
			String requestURL = "https://memory.example/memory/trans_img"+"?phone="+myPhone
					+ "&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&flag=2&imgurl="+URLEncoder.encode(url, "UTF-8");
			// A "5200" status means the server already has a translation for this URL.
			String result = GetDataFromServer.getAesStringFromServer(requestURL);
			JSONObject mJSONObject=(JSONObject) new JSONObject(result).get("transImg");
			String status = mJSONObject.getString("status");

			//获取到翻译结果,直接处理
			if ("5200".equals(status)) {
				JSONObject dataJsonObject=mJSONObject.getJSONObject("data");
				String transImgName=dataJsonObject.getString("transImgName");
				String transImgUrl=dataJsonObject.getString("transImgUrl");
				String imgTxt=dataJsonObject.getString("imgTxt");
				String transTxt=dataJsonObject.getString("transTxt");

				// Stores the texts locally under the URL so OptionListener can answer later
				// requests without a network call.
				BaiduTranslate.setImgTransInfo(mActivity, url, imgTxt, transTxt);        
				if(type==TYPE_TRANS_IMG){
					// The translated image is downloaded at up to 1.3 times the width, turned into
					// a string for the message, and saved locally under the server's name.
					Bitmap resultBmp=GetDataFromServer.getImageFromServer(transImgUrl,(int) (screenWidth*1.3f));

					JSONObject dataJo=new JSONObject();
					dataJo.put("sumSrc", imgTxt);//原文本
					dataJo.put("sumDst", transTxt);//译文本
					dataJo.put("pasteImg", MyBitmapUtil.bmpToString(resultBmp,false));//字符串
					//显示结果
					handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
					Message msg = new Message();
					msg.what = MSG_TRANS_RESULT;
					msg.obj=dataJo;
					handler.sendMessage(msg);

					HandleLocalBitmap.putTransResultBmp2Local(mActivity,resultBmp,transImgName, true);
				}else if(type==TYPE_GET_IMG_TXT){
					//往handler发送识别结果
					Message msg=new Message();
					msg.what=MSG_EXTRACT_RESULT;
					msg.obj=imgTxt;
					handler.sendMessage(msg);
					handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
				}

			} else {
				//判断是否到达次数限制
				if(BaiduTranslate.getTranslateCountToday(mActivity, myPhone,"img")>=BaiduTranslate.IMG_MAX_EVERY_DAY){
					// At or above BaiduTranslate.IMG_MAX_EVERY_DAY requests today the user only
					// gets a toast.
					Message msg = new Message();
					msg.what = MSG_WHAT_TOAST;
					msg.obj ="翻译次数达到每日限制";
					handler.sendMessage(msg);
					handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
				}else{
					// CheckPic.check returning null ends the attempt with the progress hidden;
					// otherwise the bitmap is written to a temporary file that
					// MyHttpStringCallback deletes in both of its outcomes.
					Bitmap bitmap=CheckPic.check(tranBitmap, true);
					if(bitmap!=null){
						String filePath=HandleLocalBitmap.putTransBmp2Local(mActivity,bitmap, true,100);
						//没有结果则开始百度API的翻译
						Config mConfig = new Config();
						mConfig.pic(filePath);//输入图片文件路径
						mConfig.erase(0);
						mConfig.paste(1);

						PicTranslate mPicTranslate=new PicTranslate();
						mPicTranslate.setConfig(mConfig);
						mPicTranslate.trans(new MyHttpStringCallback(url,type));

						// The daily count grows once per request sent, whatever the reply.
						BaiduTranslate.addTranslateCountToday(mActivity, myPhone,"img");
					}else{
						handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
					}
				}
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
		}
	}

	
	/**
	 * Notifies the list set through setRefreshBeLikedCountList, if any.
	 */
	private void refreshBeLikedCountList(){
		if(mRefreshBeLikedCountList!=null){
			mRefreshBeLikedCountList.refresh();
		}
	}
	
	public void setRefreshBeLikedCountList(SubViewUsrList.RefreshBeLikedCountList l){
		mRefreshBeLikedCountList=l;
	}
	
	/**
	 * Runs on the UI thread for MyHandler messages: toasts, opening the pager zoom, the long-press
	 * option sheet, the translation progress, and translation or extraction results.
	 */
	private void handleMy(Message msg){
		try {
			switch (msg.what) {
			case MSG_WHAT_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
			case MSG_WHAT_SHOW_ZOOM_DIALOG:
				showViewPagerZoomImgDialog();
				break;
			case MSG_WHAT_SHOW_OPTION_DIALOG:
				new VibratorUtil(mActivity).startVibrator();
				showDarkBg();
				showOptionDialog();
				break;
			case MSG_TRANS_SHOW_PROGRESS:
				// 30000 is the value handed to MyProgressDialog with the show request.
				mMyProgressDialog.showProgress(30000);
				break;
			case MSG_TRANS_HIDE_PROGRESS:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
			case MSG_TRANS_RESULT:
				// The translation result holds the source text, the translated text and the
				// translated image as a string; a new ZoomImgDialog shows the image, and its long
				// press offers the translated text.
				JSONObject dataJo=(JSONObject) msg.obj;
				dataJo.getString("sumSrc");//原文本
				String sumDst=dataJo.getString("sumDst");//译文本
				String pasteImgString=dataJo.getString("pasteImg");//字符串
				Bitmap imgBmp=MyBitmapUtil.stringToBmp(pasteImgString);
				//--打开图片弹窗
				ZoomImgDialog mZoomSingleImgDialog;
				// A local ZoomImgDialog, separate from the pager's field, so the pager zoom's
				// dismiss listener is not touched.
				mZoomSingleImgDialog=new ZoomImgDialog(mActivity, mLytBottomH, titleH+titleBottomM+titleMarginTop, screenWidth,navigationBarH);
				mZoomSingleImgDialog.setZoomLongClickListener(new MyZoomLongClickListener(sumDst));
				mZoomSingleImgDialog.setViewBgColor(0xff111111);
				mZoomSingleImgDialog.showDialog(imgBmp,mViewPager.getHeight());
				break;
			case MSG_EXTRACT_RESULT:
				String extractTxtContent=String.valueOf(msg.obj);
				// Whitespace-only extracted text gives a toast instead of the text dialog.
				if(extractTxtContent.trim().isEmpty()){
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.extract_txt_empty), screenWidth);
					return;
				}
				TranslatedWordDialog mTranslatedWordDialog=new TranslatedWordDialog(mActivity);
				mTranslatedWordDialog.showDialog(StringUtil.getLines(String.valueOf(msg.obj)));
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Handler holding the dialog weakly; messages arriving after the dialog was collected are
	 * dropped.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<BigImageDialog> reference;
		MyHandler(BigImageDialog dialog){
			reference=new WeakReference<>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BigImageDialog dialog=reference.get();
			if(dialog!=null)
				dialog.handleMy(msg);
		}
	}
	
	//显示viewpager内的图片弹窗
	private void showViewPagerZoomImgDialog(){
		// Opens the zoom view for the current page. It needs the full bitmap in bmpMap and a
		// measured pager height; it passes a copy, so recycling on dismissal does not touch what
		// the zoom view shows, and it hides the bottom info area, which
		// MyZoomDialogDismissListener shows again.
		try {
			// The item is wrapped by the image count, e.g. item 5 with 4 images gives index 1.
			int viewPagerPos=mViewPager.getCurrentItem()%mMyCommunityItemInfo.getImgNameList().size();
			String imgNameString=mMyCommunityItemInfo.getImgNameList().get(viewPagerPos);
			Bitmap bmp=bmpMap.get(imgNameString);
			if(bmp!=null&&mViewPager.getHeight()>0){
				mZoomSingleImgDialog.showDialog(bmp.copy(bmp.getConfig(), true),mViewPager.getHeight());
				hideLyt();
				showZoomDialog=true;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Brings the bottom info area back, sliding up from its own height while fading from 0.5 to 1.
	 */
	private void showLyt(){
		try {
			AnimationSet mAnimation=new AnimationSet(true);
			mAnimation.setInterpolator(new DecelerateInterpolator());

			AlphaAnimation mAlphaAnimation=new AlphaAnimation(0.5f, 1);  
			mAlphaAnimation.setDuration(188);

			TranslateAnimation mTranslateAnimation=new TranslateAnimation(0,0,extraInfoAllLyt.getHeight(),0);
			mTranslateAnimation.setDuration(200);

			mAnimation.addAnimation(mAlphaAnimation);
			mAnimation.addAnimation(mTranslateAnimation);

			extraInfoAllLyt.startAnimation(mAnimation);
		} catch (Exception e) {
		}
	}
	private void hideLyt(){
		try {
			AnimationSet mAnimation=new AnimationSet(true);
			// fillAfter keeps the area shifted down and transparent after the animation until
			// showLyt starts a new one.
			mAnimation.setFillAfter(true);
			mAnimation.setInterpolator(new AccelerateInterpolator());

			AlphaAnimation mAlphaAnimation=new AlphaAnimation(1.0f, 0f);
			mAlphaAnimation.setDuration(188);

			TranslateAnimation mTranslateAnimation=new TranslateAnimation(0,0,0,extraInfoAllLyt.getHeight());
			mTranslateAnimation.setDuration(266);

			mAnimation.addAnimation(mAlphaAnimation);
			mAnimation.addAnimation(mTranslateAnimation);

			extraInfoAllLyt.startAnimation(mAnimation);
		} catch (Exception e) {
		}
	}

	private void createBlurBmp(int showNum){
	}
	
	/**
	 * Runs on the UI thread doubleClickGap after a single tap, posted to the tapped view; clickImg
	 * posts the zoom to the handler.
	 */
	public static class ClickImgTimeTask implements Runnable{
		private WeakReference<BigImageDialog> reference;
		ClickImgTimeTask(BigImageDialog dialog){
			reference=new WeakReference<>(dialog);
		}
		@Override
		public void run() {
			reference.get().clickImg();
		}
	}
	
	private void clickImg(){
		// Runs doubleClickGap after a single tap; if a second tap came in meanwhile doubleClick is
		// true and no zoom opens.
		if(!doubleClick){
			
			handler.sendEmptyMessage(MSG_WHAT_SHOW_ZOOM_DIALOG);
		}
	}

	public void setIfShowHomePageBtn(Boolean b){
		ifShowHomePageBtn=b;
	}
	
	//点赞，取消点赞
	private void runLikeOrCancel(){
		// Worker thread; myLock makes a request sent while another is in flight return at once.
		// The request asks for the opposite of isMyType, the reply's isMyType and likeCount become
		// the new state, and message 1 updates the UI and releases the lock.
		if(myLock){
			return;
		}
		try {
			myLock=true;
			String imageName=mMyCommunityItemInfo.getFilmUniqName();
			// Drops the first character of the stored file name before sending it.
			imageName=imageName.substring(1, imageName.length());
			int dateKey=mMyCommunityItemInfo.getDate()/100;
			String strUrl;
			// like=0 cancels an existing like, like=1 adds one; runGetIsMyType uses like=2 to only
			// read the state.
			if(isMyType){
				strUrl = "https://memory.example/memory/like_or_cancel"+"?phone="+myPhone
						+ "&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&imgnm="+imageName+"&like=0";

			}else{
				strUrl = "https://memory.example/memory/like_or_cancel"+"?phone="+myPhone
						+ "&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&imgnm="+imageName+"&like=1";

			}
			String result;
			result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject=(JSONObject) new JSONObject(result).get("like_or_cancel");
			String status=mJSONObject.getString("status");
			// Success is any status containing "9000"; any other reply or an exception releases
			// the lock here, since no message 1 will follow.
			if(status.contains("9000")){
				//更新点赞数信息
				int likeCount=mJSONObject.getInt("likeCount");
				int imt=mJSONObject.getInt("isMyType");
				if(imt==1){
					isMyType=true;
				}else{
					isMyType=false;
				}
				Message msg=new Message();
				msg.arg1=likeCount;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}else{
				myLock=false;
			}
		} catch (Exception e) {
			myLock=false;
		}
	}
	
	//记录浏览到最后一张图片
	private void runRecVideoPlay(String imgName){
		// Worker-thread record that the last image was reached; onPageSelected sends it at most
		// once per dialog.
		try {
			String strUrl = "https://memory.example/memory/rec_video_play"+"?phone="+myPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&img="+imgName;
			GetDataFromServer.getAesStringFromServer(strUrl);
		} catch (Exception e) {
		}
	}
	
	
	//获取是否点赞，点赞数，评论数
	private void runGetIsMyType(){
		// Worker thread: reads like state, like count and discussion count (like=2) and posts them
		// as message 2. Without network, or on a failed reply, nothing is sent and the cached look
		// from showDialog stays.
		boolean networkAvailable=MyNetWorkUtil.isNetworkAvailable(mActivity);
		try {
			//网络可用
			if(networkAvailable){
				String imageName=mMyCommunityItemInfo.getFilmUniqName();
				imageName=imageName.substring(1, imageName.length());
				int dateKey=mMyCommunityItemInfo.getDate()/100;
				String strUrl = "https://memory.example/memory/like_or_cancel"+"?phone="+myPhone
						+ "&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&imgnm="+imageName+"&like=2";
				
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObject=(JSONObject) new JSONObject(result).get("like_or_cancel");
				String status=mJSONObject.getString("status");
				if(status.contains("9000")){
					//更新点赞数信息
					int likeCount=mJSONObject.getInt("likeCount");
					int discussCount=mJSONObject.getInt("discussCount");
					int imt=mJSONObject.getInt("isMyType");
					if(imt==1){
						isMyType=true;
					}else{
						isMyType=false;
					}
					Message msg=new Message();
					msg.arg1=likeCount;
					msg.arg2=discussCount;
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Handler for like, count and author messages; holds the dialog weakly and drops messages once
	 * it is gone.
	 */
	private static class GetIsMyTypeHanldler extends Handler{
		private WeakReference<BigImageDialog> reference;
		GetIsMyTypeHanldler(BigImageDialog dialog){
			reference=new WeakReference<>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BigImageDialog dialog=reference.get();
			if(dialog!=null)
				dialog.handleGetIsMyType(msg);
		}
	}
	private GetIsMyTypeHanldler mHandler;
	
	//获取是否点赞，点赞数，评论数
		private static class GetIsMyTypeRunnable implements Runnable{

			private WeakReference<BigImageDialog> reference;
			GetIsMyTypeRunnable(BigImageDialog dialog){
				reference=new WeakReference<>(dialog);
			}
			@Override 
			public void run() {
				reference.get().runGetIsMyType();
			}
			
		}
	
	//截取背景模糊图片
	private void runGetBlurImg(){
		// Worker thread that prefetches images from index 2 on. A locally stored full image goes
		// into bmpMap; otherwise a low-quality preview goes into blurBmpMap keyed by URL, where
		// instantiateItem looks for it. For the last image the full version is also downloaded if
		// not cached yet.
		try {
			ArrayList<String> imgUrlList=mMyCommunityItemInfo.getImgUrlList();
			ArrayList<String> imgNameList=mMyCommunityItemInfo.getImgNameList();
			for (int i = 2; i < imgUrlList.size(); i++) {
				String imgName=imgNameList.get(i);
				String imgUrl=imgUrlList.get(i);
				if(HandleLocalBitmap.localBigImgExists(mActivity, imgName+"l")){
					//本地存放有原图bitmap--直接获取并设置
					Bitmap bmp=HandleLocalBitmap.getLocalBigImg(mActivity, imgName+"l",(int) (screenWidth*1.35f));
					if(bmp!=null){
						bmpMap.put(imgName, bmp);
					}
				}else{
					//获取模糊低质图
					String urlBlur=imgUrl+"?x-bce-process=image/resize,m_lfit,w_"+
							screenWidth+",h_"+(int) (screenWidth*1.5f)+",limit_1/quality,Q_"+50+"/format,f_"+"webp";
					Bitmap bmpBlur=GetDataFromServer.getImageFromServer(urlBlur,screenWidth);
					if(bmpBlur!=null){
						blurBmpMap.put(imgUrl, bmpBlur);
					}
				}
				if(i==imgUrlList.size()-1&&(!bmpMap.containsKey(imgName))){
					//获取原图
					int maxShortL=(int) (screenWidth*1.35f);
					String url=imgUrl+"?x-bce-process=image/resize,m_mfit,w_"+
							maxShortL+",h_"+maxShortL+",limit_1/quality,Q_"+85+"/format,f_"+"jpg";
					Bitmap bmp=GetDataFromServer.getImageFromServer(url,maxShortL);
					if(bmp!=null){
						// Checked again after the download because a page loader may have stored
						// the same name meanwhile; the second check keeps the first bitmap and
						// avoids saving twice.
						if (!bmpMap.containsKey(imgName)) {
							bmpMap.put(imgName, bmp);
							HandleLocalBitmap.putFilmBmp2Local(mActivity, bmp, imgName+"l", Bitmap.CompressFormat.PNG,false);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	//获取viewpager图片模糊cache线程
		private static class GetBlurImgRunnable implements Runnable{
			private WeakReference<BigImageDialog> reference;
			GetBlurImgRunnable(BigImageDialog dialog){
				reference=new WeakReference<>(dialog);
			}
			@Override
			public void run() {
				reference.get().runGetBlurImg();
			}
			
		}

	
	private class MyDiscussDialogDismiss implements DiscussDialog.DiscussDialogDissmiss{
		@Override
		public void onDismiss() {
			hideDarkBg();
		}
	}
	
	//返回键关闭图片弹窗
	private class MyBackListener implements View.OnClickListener{
		/**
		 * Back button dismisses the dialog, which runs MyDismissListener.
		 */
		@Override
		public void onClick(View v) {
			if(totalViewDialog!=null)totalViewDialog.dismiss();
		}
	}

	//标题栏内容键
	private class MyContentListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				showContentDialog();
			} catch (Exception e) {
			}
		}
	}

	//标题栏进入作者主页
	private class GotoUsrHomePageListener implements View.OnClickListener{
		/**
		 * Opens the poster's home page from the post's phone and user name only;
		 * SubViewDismissListener slides this dialog back when it closes.
		 */
		@Override
		public void onClick(View v) {
			MyUserInfo info=new MyUserInfo(mMyCommunityItemInfo.getPhone(),mMyCommunityItemInfo.getUserName());
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity, info);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(UserHomepageDialog.FLAG_OTHER);
		}
	}

	private MyProgressDialog mMyProgressDialog;
	private float titleTxtSize;
	/**
	 * Runs on every dismissal: tells the outside listener, resets GetDataFromServer.getingImg,
	 * restores the activity's navigation bar colour and recycles all cached bitmaps.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
			try {
				if(mDismissListener!=null){
					mDismissListener.onDismiss();
				}
				GetDataFromServer.getingImg=false;
				mActivity.setNavigationBarColor(outerNavigationBarColor);
				
				// Recycled bitmaps must not be drawn again, which is why the zoom, emoji, image
				// editor and other hand-offs receive copies.
				for(Bitmap bmp:bmpMap.values()){
					bmp.recycle();
				}
				for(Bitmap bmp:blurBmpMap.values()){
					bmp.recycle();
				}
				bmpMap.clear();
				blurBmpMap.clear();
			} catch (Exception e) {
			}
			
		}
	}
	
	//MyPagerAdapter===================================
		private class MyPagerAdapter extends PagerAdapter{
			/**
			 * Pages are built from at most nine reused views; getCount reports the full image
			 * count, so positions beyond nine share views by modulo.
			 */
			private MyPagerAdapter(){
				super();

				// viewsCount is the image count clamped to 1..9: 12 images give 9 views and
				// position 10 uses view 1, while 0 images still build one view.
				try {
					//构造views
					viewsCount=Math.max(Math.min(9, mMyCommunityItemInfo.getImgNameList().size()),1);
					views=new ArrayList<>();
					for(int i = 0; i < viewsCount; i++){
						View mView= LayoutInflater.from(mActivity).inflate(R.layout.view_pager_item, null, true);
						mView.setBackgroundColor(0xffe8e8e8);

						//--loading 动画
						RelativeLayout loadingLyt=(RelativeLayout) mView.findViewById(R.id.view_pager_item_loading_lyt);
						int mImgVwLoadingW=(int) (screenWidth*0.088f);
						ImageView mImgVwLoading=(ImageView) loadingLyt.findViewById(R.id.view_pager_item_imgvw_loading);
						ViewGroup.MarginLayoutParams mImgVwLoadingParams=(MarginLayoutParams) mImgVwLoading.getLayoutParams();
						mImgVwLoadingParams.width=mImgVwLoadingW;
						mImgVwLoadingParams.height=mImgVwLoadingW;
						mImgVwLoading.setLayoutParams(mImgVwLoadingParams);
						mImgVwLoading.setAlpha(0.5f);
						mImgVwLoading.setVisibility(View.VISIBLE);
						
						//--loading进度
						TextView loadingProgressTxt=(TextView) loadingLyt.findViewById(R.id.view_pager_item_progress_loading_txt);
						loadingProgressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.024f);
						loadingProgressTxt.setText("0");
						loadingProgressTxt.setVisibility(View.VISIBLE);
						loadingProgressTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

						ImageView imageView= (ImageView) mView.findViewById(R.id.view_pager_item_img);
						ImageView imgBlur=(ImageView) mView.findViewById(R.id.view_pager_item_img_blur);
						imgBlur.setVisibility(View.INVISIBLE);
						imageView.setVisibility(View.VISIBLE);
						imageView.setClickable(true);

						views.add(mView);
					}
				} catch (Exception e) {
				}

			}
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				try {
					// Removes the view that position maps to; with more than nine images that view
					// may already be reused by another position.
					View view=views.get(position%viewsCount);
					container.removeView(view);
				} catch (Exception e) {
				}

			}
			@Override
			public View instantiateItem(ViewGroup container, int position) {
				// Looks up name and URL for this position; an empty name leaves the view
				// unattached.
				String imgName=mMyCommunityItemInfo.getImgNameList().get(position);
				String imgUrl=mMyCommunityItemInfo.getImgUrlList().get(position);
				View view=views.get(position%viewsCount);
				try {
					RelativeLayout loadingLyt=(RelativeLayout) view.findViewById(R.id.view_pager_item_loading_lyt);
					ImageView mImgVwLoading=(ImageView) loadingLyt.findViewById(R.id.view_pager_item_imgvw_loading);
					TextView loadingProgressTxt=(TextView) loadingLyt.findViewById(R.id.view_pager_item_progress_loading_txt);
					if(!imgName.isEmpty()){
						container.addView(view);

						// A view already showing this image name is kept as it is; otherwise it is
						// cleared, tagged with the new name and given a touch listener bound to
						// this position.
						ImageView imageView= (ImageView) view.findViewById(R.id.view_pager_item_img);
						
						//显示高质图
						if(imageView.getDrawable()!=null&&imgName.equals(imageView.getTag())){
							//do nothing
						}else{
							imageView.setImageDrawable(null);
							imageView.setTag(imgName);
							imageView.setOnTouchListener(new MyImgTouchListener(imageView,position,false));
							
							// A cached full image is shown at once and needs no loader. Otherwise
							// a preview is taken first from the activity's blur cache and then
							// from blurBmpMap, and the loader is told whether one was found so it
							// can skip fetching its own.
							if(bmpMap.containsKey(imgName)){
								imageView.setImageBitmap(bmpMap.get(imgName));
							}else{
								Bitmap bmpBlur=mActivity.getMyBlurImageCache().getImageFromCache(imgUrl);
								if(bmpBlur==null){
									bmpBlur=blurBmpMap.get(imgUrl);
								}
								if(bmpBlur!=null){
									imageView.setImageBitmap(bmpBlur);
								}
								
								ViewPagerImgHandler mViewPagerImgHandler=new ViewPagerImgHandler(BigImageDialog.this,imageView, loadingLyt, mImgVwLoading,loadingProgressTxt,position);
								new Thread(new ViewPagerImgRunnable(mViewPagerImgHandler, imgName, imgUrl, position,bmpBlur!=null,BigImageDialog.this)).start();
							}
						}
					}
				} catch (Exception e) {
					MyToastUtil.showToast(mActivity, e.getMessage(),screenWidth);
				}
				return view;
			}
			@Override
			public int getCount() {
				// The full image count, not viewsCount.
				return mMyCommunityItemInfo.getImgNameList().size();
			}
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0==arg1;
			}
		}
		
		//处理图片请求Handler
		private static class ViewPagerImgHandler extends Handler{
			/**
			 * Binds one page's views and its position for handleViewPagerImg; the dialog is held
			 * weakly and messages arriving after it is gone are dropped.
			 */
			private WeakReference<BigImageDialog> reference;
			private ImageView imgVw;
			private RelativeLayout loadingLyt;
			private ImageView mImgVwLoading;
			private TextView loadingTxt;
			private int pos;
			ViewPagerImgHandler(BigImageDialog mBigImageDialog,ImageView imgVw,RelativeLayout loadingLyt,ImageView mImgVwLoading,TextView loadingTxt,int pos){
				reference=new WeakReference<>(mBigImageDialog);
				this.imgVw=imgVw;
				this.loadingLyt=loadingLyt;
				this.mImgVwLoading=mImgVwLoading;
				this.loadingTxt=loadingTxt;
				this.pos=pos;
			}
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				BigImageDialog mBigImageDialog = reference.get();
				if(mBigImageDialog!=null)
					mBigImageDialog.handleViewPagerImg(imgVw,loadingLyt,mImgVwLoading,loadingTxt,msg,pos);
			}
		}
		
		/**
		 * Worker-thread wrapper around getViewPagerImg for one page.
		 */
		private static class ViewPagerImgRunnable implements Runnable{
			private ViewPagerImgHandler mHandler;
			private String imgName,imgUrl;
			private int pos;
			private boolean blurExists;
			private WeakReference<BigImageDialog> reference;
			ViewPagerImgRunnable(ViewPagerImgHandler mHandler,String imgName,String imgUrl,int pos,boolean blurExists,BigImageDialog mBigImageDialog){
				this.mHandler=mHandler;
				this.imgName=imgName;
				this.imgUrl=imgUrl;
				this.pos=pos;
				this.blurExists=blurExists;
				reference=new WeakReference<>(mBigImageDialog);
			}
			@Override
			public void run() {
				reference.get().getViewPagerImg(mHandler, imgName,imgUrl,pos, blurExists);
			}
		}
		
		/**
		 * Vibrates and opens the home page when the user info dialog asks for it.
		 */
		private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
			private MyUserInfo info;
			MyEnterHomePageDialogListener(MyUserInfo info){
				this.info=info;
			}
			@Override
			public void enter() {
				new VibratorUtil(mActivity).startVibrator();
				enterHomePage(info);
			}
		}

		//用户主页关闭
		private class MyHomePageDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener{
			/**
			 * Slides the main container and the title back in when the home page closes, undoing
			 * MyLeftOutListener.
			 */
			@Override
			public void onDismiss(boolean isInMyCareList) {
				if(mainContainer!=null&&innerTitleLyt!=null){
					mainContainer.clearAnimation();
					innerTitleLyt.clearAnimation();
					//--------主界面动画
					Animation mAnimLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);
					//标题栏可见
					innerTitleLyt.setVisibility(View.VISIBLE);
					Animation mAnimTitleLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					innerTitleLyt.startAnimation(mAnimTitleLeftIn);
				}
			}
		}
		
		/**
		 * An empty remark shows the nickname stored by setIconImg again.
		 */
		private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{
			@Override
			public void refresh(String remark) {
				if(remark.isEmpty()){
					usrNameTxt.setText(nickname);
				}else{
					usrNameTxt.setText(remark);
				}
			}
		}

		//评论文本单击，长按事件---复制
		private class MyTxtLongClickListener implements View.OnLongClickListener{
			/**
			 * Texts longer than 80 characters or with more than 4 lines open the copy dialog full
			 * screen, shorter ones in its default size.
			 */
			private String txt;
			MyTxtLongClickListener(String txt){
				this.txt=txt;
			}
			@Override
			public boolean onLongClick(View v) {
				try {
					if(txt.length()>80||StringUtil.getLineCount(txt)>4){
						CopyTxtDialog mCopyTxtDialog=new CopyTxtDialog(mActivity);
						mCopyTxtDialog.setFullScreen();
						mCopyTxtDialog.showDialog(txt);
					}else{
						CopyTxtDialog mCopyTxtDialog=new CopyTxtDialog(mActivity);
						mCopyTxtDialog.showDialog(txt);
					}
				} catch (Exception e) {
				}
				return true;
			}
		}
		
		//view pager onPageChangeListener===========================================
		private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
			public void onPageScrollStateChanged(int arg0) {

			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			/**
			 * Only posts with more than one image have dots and a last-page record.
			 */
			public void onPageSelected(int position) {
				//小圆点所在位置改变
				try {
					if(mMyCommunityItemInfo.getImgNameList().size()>1){
						// The last-page record is sent once per dialog (recViewFinish) and only
						// with network.
						if(!recViewFinish&&(position==mMyCommunityItemInfo.getImgNameList().size()-1)
								&&MyNetWorkUtil.isNetworkAvailable(mActivity)){
							recViewFinish=true;
							new Thread(new RecVedioPlayRunnable(mMyCommunityItemInfo.getFilmUniqName(),BigImageDialog.this)).start();
						}

						// The new dot gets the large numbered look showing position + 1, the old
						// one shrinks back to a plain dot.
						if(selectedPos!=position){
							TextView v1=(TextView) selecterLyt.getChildAt(selectedPos);
							TextView v2=(TextView) selecterLyt.getChildAt(position);
							int dotSize=(int) (screenWidth*0.01f);
							int selectedL=(int) (screenWidth*0.035f);
							int mW=(int) (screenWidth*0.01f);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(selectedL, selectedL);
							params.gravity = Gravity.CENTER_VERTICAL;
							params.setMargins(mW, 0, mW, 0);
							v2.setLayoutParams(params);
							v2.setText(String.valueOf(position+1));
							v2.setBackgroundResource(R.drawable.viewpager_selected_bg);
							LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(dotSize, dotSize);
							params1.gravity = Gravity.CENTER_VERTICAL;
							params1.setMargins(mW, 0, mW, 0);
							v1.setLayoutParams(params1);
							v1.setBackgroundResource(R.drawable.viewpager_unselected);
							selectedPos=position;
						}
					}
				} catch (Exception e) {
				}
			}
		}
		
		//评论点击事件
		private class OnDiscussListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				showDiscussDialog(true);
			}
		}

		//评论布局点击事件监听===========================
		private class ContentListenr implements View.OnClickListener{
			/**
			 * A tap on the comment or time opens the full comment in a WordDialog.
			 */
			@Override
			public void onClick(View v) {
				try {
					WordDialog mWordDialog=new WordDialog(mActivity);
					mWordDialog.setShowAnim();
					mWordDialog.showDialog(mMyCommunityItemInfo.getComment());
				} catch (Exception e) {
				}
			}
		}
		
		//textView触摸事件
		private class MyCommentTouchListener implements View.OnTouchListener{
			/**
			 * Touch handling for comment, time and bottom bar: double tap to like, quick vertical
			 * swipes to open the discussion or dismiss.
			 */
			private float downX = 0 , upX = 0;
			private float downY = 0 , upY = 0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()&MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_DOWN:
						touchDownTs=System.currentTimeMillis();
						
						downX = event.getRawX();
						downY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						try {
							upX = event.getRawX();
							upY=event.getRawY();
							long nowTs=System.currentTimeMillis();
							// Second tap within doubleClickGap: a like request is sent only when
							// not yet liked, so a double tap never removes a like, while vibration
							// and the heart animation always play.
							if(nowTs-touchUpTs<doubleClickGap){
								doubleClick=true;
								if(!isMyType){
									if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
										Thread t = new Thread(new LikeOrCancelRunnable(BigImageDialog.this));
										t.start();	
					        		 }else{
					        			 MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
					        		 }
								}
								new VibratorUtil(mActivity).startVibrator();
								
								showDoubleClickLikeAnim();
							}else{
								// Quick swipe: more than 12% of the width vertically, vertical
								// distance above horizontal plus 5% of the width, within 488 ms.
								// With a width of 1080, 200 px up and 50 px across opens the
								// discussion; the same downward dismisses the dialog.
								if(downY-upY>screenWidth*0.12f&&Math.abs(downY-upY)>Math.abs(downX-upX)+screenWidth*0.05f&&nowTs-touchDownTs<488){
									showDiscussDialog(false);
								}else if(upY-downY>screenWidth*0.12f&&Math.abs(downY-upY)>Math.abs(downX-upX)+screenWidth*0.05f&&nowTs-touchDownTs<488){
									if(totalViewDialog!=null)totalViewDialog.dismiss();
								}
								doubleClick=false;
							}
							touchUpTs=nowTs;
						} catch (Exception e) {
						}
						break;
				}
				// Returning false leaves the click and long-click listeners of these views
				// working.
				return false;
			}
		}
	
		private class MyUsrDialogListener implements com.community.dialog.UsrInfoDialog.UsrDialogListener{
			@Override
			public void dismiss() {
				hideDarkBg();
			}
		}
		
		/**
		 * Slide-in update: the left margin is width minus the animated value, e.g. width 1080 and
		 * value 540 give 540, and value 1080 gives 0.
		 */
		private class MyViewShowUpdateListener implements ValueAnimator.AnimatorUpdateListener {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int num = (Integer) animation.getAnimatedValue();
				int leftM=screenWidth-screenWidth*num/screenWidth;

				mMainViewParams.leftMargin = leftM;
				mMainViewParams.rightMargin = -leftM;
				mMainView.setLayoutParams(mMainViewParams);
			}
		}
		
		
		/**
		 * Slide-out update: the left margin equals the animated value, and the dialog is dismissed
		 * when the value reaches the full width.
		 */
		private class MyViewDismissUpdateListener implements ValueAnimator.AnimatorUpdateListener {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int num = (Integer) animation.getAnimatedValue();
				int leftM=screenWidth*num/screenWidth;

				mMainViewParams.leftMargin = leftM;
				mMainViewParams.rightMargin = -leftM;
				mMainView.setLayoutParams(mMainViewParams);
				if(num==screenWidth){
					//dismiss
					totalViewDialog.dismiss();
					totalViewDialog=null;
				}
			}
		}
		
		/**
		 * Outside listener set through setDismissListener; MyDismissListener calls it first.
		 */
		private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
		
		private class DialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
			@Override
			public void onDismiss() {
				
			}	
		}

		public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
			mDismissListener = l;
		}
		
		//重写onTouch、实现双击事件的监听==========================
		private class MyImgTouchListener implements View.OnTouchListener{
			/**
			 * Per-page touch handling: taps, double taps, swipes, long press, two-finger start and
			 * edge dragging. At the first or last page, dragging past the end moves the image
			 * itself with resistance instead of paging, and it snaps back on release.
			 */
			private float downX = 0 , upX = 0;
			private float downY = 0 , upY = 0;
			private float centerOf2PointX = 0,centerOf2PointY = 0;
			private volatile int downCount=0;
			private final float step=1f;
			private ImageView imgVw;
			private ViewGroup.MarginLayoutParams imgParams;
			private int position,size;
			boolean neverTwoFinger=true;
			/**
			 * With a width of 1080 a press that moves more than 64.8 px is no longer a long press.
			 */
			private final float longClickMaxDistance=screenWidth*0.06f;
			private boolean startRecLongClick=false;
			private float startRecLongClickX=0,startRecLongClickY=0;
			private boolean isReGetPointsInfoBeforeMove=false;
			/**
			 * True while the snap-back animation runs; handleTouchMove and the two-finger zoom
			 * wait until it ends.
			 */
			private volatile boolean animLock=false;
			/**
			 * Accumulated sideways offset of the image while dragging past the first or last page;
			 * refreshImgLyt resets it to 0.
			 */
			private float centerOfImgOffsetX=0;
			boolean blur;
			
			MyImgTouchListener(ImageView imgVw,int position,boolean blur){
				super();
				this.imgVw=imgVw;
				imgParams= (MarginLayoutParams) this.imgVw.getLayoutParams();
				this.position=position;
				size=mMyCommunityItemInfo.getImgNameList().size();
				this.blur=blur;
			}
			
			/**
			 * Direction since the previous event, whose centre is still stored: 1 for right, 0 for
			 * left, -1 within 1 px either way.
			 */
			private int moveToleftOrRight(MotionEvent event){
				int d=-1;//不移动
				float eventX,offsetX;
				eventX=event.getX();
				offsetX=eventX-centerOf2PointX;//此时上一次还没更新，centerOf2PointX为上个event
				if(offsetX>1){
					d=1;//右移动
				}else if(offsetX<-1){
					d=0;//左移动
				}
				return d;
			}
			
			//获取两根手指中心位置centerOf2PointX
			private void setCenterOf2Points(MotionEvent event){
				// Stores the finger position, or the midpoint of the first two fingers when more
				// than one is down, as the reference for the next move.
				try {
					if(downCount>1){
						centerOf2PointX = (event.getX(0) + event.getX(1))/2;
						centerOf2PointY = (event.getY(0) + event.getY(1))/2;
					}else if(downCount==1){
						centerOf2PointX = event.getX();
						centerOf2PointY = event.getY();
					}
				} catch (Exception e) {
				}
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				switch (event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					startRecLongClick=true;
					startRecLongClickX=event.getRawX();
					startRecLongClickY=event.getRawY();
					downCount=1;
					
					touchDownTs=System.currentTimeMillis();
					downX = event.getRawX();
					downY = event.getRawY();
					
					showZoomDialog=false;
					neverTwoFinger=true;
					setCenterOf2Points(event);
						
					//点击图片开始计时
					if(longClickTimer!=null){
						// A new press cancels the previous long-press timer before scheduling a
						// new one.
						longClickTimer.cancel();
						longClickTimer=null;
					}
					// No long press is scheduled for views marked blur; instantiateItem always
					// passes false.
					if(!blur){
						longClickTimer=new Timer();
						longClickTimer.schedule(new LongClickTimeTask(event), MyApplication.LONG_CLICK_DURATION);
					}
					
					break;
				case MotionEvent.ACTION_UP: 
					
					//点击图片判定
					if(!showZoomDialog){
						// Tap handling is skipped when the zoom view opened during this gesture.
						try {
							upY=event.getRawY();
							upX = event.getRawX();
							long nowTs=System.currentTimeMillis();
							// Same double-tap rule as MyCommentTouchListener: only a like, never
							// an unlike.
							if(nowTs-touchUpTs<doubleClickGap){
								doubleClick=true;
								if(!isMyType){
									if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
										Thread t = new Thread(new LikeOrCancelRunnable(BigImageDialog.this));
										t.start();	
									}else{
										MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
									}
								}
								new VibratorUtil(mActivity).startVibrator();
								
								showDoubleClickLikeAnim();
							}else{
								// Single-tap and swipe decisions apply only to gestures that never
								// had a second finger.
								if(neverTwoFinger){
									if(downY-upY>screenWidth*0.12f&&Math.abs(downY-upY)>Math.abs(downX-upX)+screenWidth*0.05f&&nowTs-touchDownTs<488){
										showDiscussDialog(false);
									}else if(upY-downY>screenWidth*0.12f&&Math.abs(downY-upY)>Math.abs(downX-upX)+screenWidth*0.05f&&nowTs-touchDownTs<488){
										if(totalViewDialog!=null)totalViewDialog.dismiss();
									}else if(Math.sqrt(Math.pow(upY-downY, 2)+Math.pow(upX-downX, 2))<screenWidth*0.05f&&nowTs-touchDownTs<288&&!blur){
										v.postDelayed(new ClickImgTimeTask(BigImageDialog.this), doubleClickGap);
									}
									doubleClick=false;
								}
							}
							touchUpTs=nowTs;
						} catch (Exception e) {
						}
					}
					// On release: stop the long press, snap the image back, clear the finger count
					// and allow paging again.
					startRecLongClick=false;
					refreshImgLyt();
					setCenterOf2Points(event);
					downCount=0;
					mViewPager.setScroll(true);
					break;
				case MotionEvent.ACTION_MOVE:
					// Paging stays on for a single finger on a middle page, or at the first page
					// moving left and the last page moving right while the image is not shifted;
					// everything else locks the pager.
					int d=moveToleftOrRight(event);
					if(neverTwoFinger&&downCount==1&&size>1&&((position!=0&&position!=size-1)||
							(position==0&&d==0&&imgParams.leftMargin==0)||
							(position==size-1&&d==1&&imgParams.rightMargin==0))){
						mViewPager.setScroll(true);
					}else{
						mViewPager.setScroll(false);
					}
					// 用于处理图片滑动事件，参数：当前view对象，当前view下标
					if(!mViewPager.getScroll()&&(position==0||position==size-1))
					handleTouchMove(event,position);
					//移动超过一定距离则取消长按计时
					try {
						// Moving beyond longClickMaxDistance from the press point cancels the
						// long-press timer.
						if(downCount==1&&longClickTimer!=null){
							float moveDistance=(float) Math.sqrt(Math.pow((event.getRawX()-startRecLongClickX),2)+Math.pow((event.getRawY()-startRecLongClickY), 2));
							if(moveDistance>longClickMaxDistance){
								longClickTimer.cancel();
								longClickTimer=null;
							}
						}
					} catch (Exception e) {
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					neverTwoFinger=false;
					downCount++;
					startRecLongClick=false;
					long nowTs1=System.currentTimeMillis();
					// A second finger within 188 ms of the first opens the zoom view, but only
					// when the image is not shifted or snapping back.
					if(!animLock&&imgParams.leftMargin==0&&imgParams.rightMargin==0&&(nowTs1-touchDownTs<188)&&!blur){
						showViewPagerZoomImgDialog();
						refreshImgLyt();
					}
					setCenterOf2Points(event);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					startRecLongClick=false;
					setCenterOf2Points(event);
					downCount--;
					// Makes the next edge drag re-read the finger reference so the remaining
					// finger does not jump.
					isReGetPointsInfoBeforeMove=true;
					break;
				}
				// Consumes every event so the pager only scrolls as setScroll allows.
				return true;
			}
			
			/**
			 * Runs on the Timer thread after MyApplication.LONG_CLICK_DURATION. It checks one
			 * finger is still down and the press is still marked active, then asks the UI-thread
			 * handler to open the option sheet.
			 */
			private class LongClickTimeTask extends TimerTask{
				MotionEvent event;
				LongClickTimeTask(MotionEvent event){
					// A copy of the down event is kept because the event passed to onTouch can be
					// recycled after dispatch.
					this.event=MotionEvent.obtain(event);
				}
				
				@Override
				public void run() {
					try {
						float moveDistance=(float) Math.sqrt(Math.pow((event.getRawX()-startRecLongClickX),2)+Math.pow((event.getRawY()-startRecLongClickY), 2));
						if(downCount==1&&startRecLongClick&&moveDistance<longClickMaxDistance){
							handler.sendEmptyMessage(MSG_WHAT_SHOW_OPTION_DIALOG);
						}
					} catch (Exception e) {
					}
				}
				
			}
			
			/**
			 * Resets the margins at once and plays a 350 ms translation from the old offset to 0,
			 * so the image appears to glide back; animLock stays set until the animation ends.
			 */
			private void refreshImgLyt(){
				try {
					if(imgParams.leftMargin!=0){
						int leftMargin=imgParams.leftMargin;
						imgParams.leftMargin=0;
						imgParams.rightMargin=0;
						imgVw.setLayoutParams(imgParams);
						centerOfImgOffsetX=0;
						//缓慢动画，
						animLock=true;
						TranslateAnimation mTranslateAnimation=new TranslateAnimation(leftMargin, 0, 0, 0);
						mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
						mTranslateAnimation.setDuration(350);
						mTranslateAnimation.setAnimationListener(new RefreshAnimListener());
						imgVw.startAnimation(mTranslateAnimation);
					}
				} catch (Exception e) {
				}
			}
			
			private class RefreshAnimListener implements Animation.AnimationListener{
				@Override
				public void onAnimationStart(Animation animation) {
					animLock=true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animLock=false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			}
			
			/**
			 * Drags the image sideways at the first or last page with growing resistance: rate =
			 * 0.6 * (1 - |offset| / width). From 0 a 10 px move adds 6 px; at an offset of 540
			 * with width 1080 the rate is 0.3 and 10 px add 3.
			 */
			private void handleTouchMove(MotionEvent event,int pos){
				try {
					float eventX;
					if(!animLock){
						if(isReGetPointsInfoBeforeMove){
							setCenterOf2Points(event);
							isReGetPointsInfoBeforeMove=false;
						}
						eventX=event.getX();
						if(downCount==1){
							eventX=event.getX();
						}else{
							eventX=(event.getX(0)+event.getX(1))/2;
						}
						float offsetX=eventX-centerOf2PointX;
						if(Math.abs(offsetX)>1){
							//偏移越大，跟随移动的比例越小
							float rate=0.6f*(1-Math.abs(centerOfImgOffsetX)/screenWidth);
							centerOfImgOffsetX+=offsetX*rate;
							// At the first page the image can only move right (offset at least 0),
							// at the last page only left; a single-image post is not clamped.
							if(size!=1){
								if(pos==0){
									centerOfImgOffsetX=Math.max(0, centerOfImgOffsetX);
								}else if(pos==size-1){
									centerOfImgOffsetX=Math.min(0, centerOfImgOffsetX);
								}
							}
						}
						if(imgParams.leftMargin!=(int) centerOfImgOffsetX){
							imgParams.leftMargin=(int) centerOfImgOffsetX;
							imgParams.rightMargin=-(int) centerOfImgOffsetX;

							imgVw.setLayoutParams(imgParams);
						}
						setCenterOf2Points(event);
					}else{
						setCenterOf2Points(event);
					}
				} catch (Exception e) {
				}
			}
		}
		
		private void showDoubleClickLikeAnim(){
			try {
				// Does nothing while the heart view still has an animation attached; otherwise the
				// heart scales and fades in over 250 ms, fades out after 400 ms, and the particle
				// burst plays.
				if(doubleClickLikeImg.getAnimation()==null){
					AnimationSet anim = new AnimationSet(true);
					ScaleAnimation scaleAnim=new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					scaleAnim.setDuration(250);
					scaleAnim.setFillAfter(true);

					AlphaAnimation alphaInAnim=new AlphaAnimation(0, 1);
					alphaInAnim.setDuration(250);
					alphaInAnim.setFillAfter(true);

					AlphaAnimation alphaOutAnim=new AlphaAnimation(1f, 0);
					alphaOutAnim.setStartOffset(400);
					alphaOutAnim.setDuration(250);

					anim.setInterpolator(new DecelerateInterpolator());
					anim.addAnimation(scaleAnim);
					anim.addAnimation(alphaInAnim);
					anim.addAnimation(alphaOutAnim);

					doubleClickLikeImg.startAnimation(anim);
					
					//火花背景
					showBlastAnim();
				}
			} catch (Exception e) {
			}
		}
		
		//浏览记录
		private static class RecOpenImgRunnable implements Runnable{
			/**
			 * Worker wrapper for the view record; one leading dot is stripped from the file name
			 * when present.
			 */
			private String imgName;
			private WeakReference<BigImageDialog> reference;
			private RecOpenImgRunnable(String imgName,BigImageDialog dialog){
				if(".".equals(imgName.substring(0, 1))){
					this.imgName=imgName.substring(1, imgName.length());
				}else{
					this.imgName=imgName;
				}
				reference=new WeakReference<>(dialog);
			}
			@Override
			public void run() {
				reference.get().runRecOpenImg(imgName);
			}
		}

		//浏览到最后一张的记录
		private static class RecVedioPlayRunnable implements Runnable{
			/**
			 * Worker wrapper for the last-image record, with the same leading-dot handling.
			 */
			private String imgName;
			private WeakReference<BigImageDialog> reference;
			private RecVedioPlayRunnable(String imgName,BigImageDialog dialog){
				if(".".equals(imgName.substring(0, 1))){
					this.imgName=imgName.substring(1, imgName.length());
				}else{
					this.imgName=imgName;
				}
				reference=new WeakReference<>(dialog);
			}
			@Override
			public void run() {
				reference.get().runRecVideoPlay(imgName);
			}
		}
		
		//标签dialog
		private class TopicListener implements View.OnClickListener{
			/**
			 * Opens an image search for the post's first topic.
			 */
			@Override
			public void onClick(View v) {
				try {
					new VibratorUtil(mActivity).startVibrator();
					String topicString=mMyCommunityItemInfo.getTopic0();
					SearchImgDialog mSearchImgDialog=new SearchImgDialog(mActivity);
					mSearchImgDialog.showDialog(false, topicString, "");
				} catch (Exception e) {
				}
			}
		}
		
		//监听加载弹窗位置
		private class MyLocationClickListener implements View.OnClickListener{
			/**
			 * A recommended place with a place id opens its detail view, sliding this dialog out;
			 * otherwise a search by the post's address opens.
			 */
			@Override
			public void onClick(View v) {
				try {
					Boolean ifSucess=false;
					new VibratorUtil(mActivity).startVibrator();
					if(mMyCommunityItemInfo.getIfPoiRecommend()&&!mMyCommunityItemInfo.getPoiIdGaode().isEmpty()){
						ShowActivityAdressDetail mShowActivityAdressDetail=new ShowActivityAdressDetail(mActivity);
						mShowActivityAdressDetail.setMainLyt(mainContainer);
						mShowActivityAdressDetail.setTitleLyt(innerTitleLyt);
						mShowActivityAdressDetail.setMySubViewDialogDismissListener(new PoiDialogDismissListener());
						mShowActivityAdressDetail.showDetail(0, 0, "", 0,mMyCommunityItemInfo.getPoiIdGaode());
						ifSucess=true;
					}
					
					if(!ifSucess)
						new SearchImgDialog(mActivity).showDialog(false, "", mMyCommunityItemInfo.getAddress());
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Slides the main container and title back in when the place detail closes.
		 */
		private class PoiDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
			@Override
			public void onDismiss() {
				if(mainContainer!=null&&innerTitleLyt!=null){
					mainContainer.clearAnimation();
					innerTitleLyt.clearAnimation();
					//--------主界面动画
					Animation mAnimLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);

					//标题栏可见
					innerTitleLyt.setVisibility(View.VISIBLE);
					Animation mAnimTitleLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					innerTitleLyt.startAnimation(mAnimTitleLeftIn);
				}
			}
		}
		
		/**
		 * Shared slide-back for dialogs that report dismissal with or without a care-list flag;
		 * both methods do the same.
		 */
		private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener,AboutAppDialog.MySubViewDialogDismissListener{

			@Override
			public void onDismiss(boolean isInMyCareList) {
				if(mainContainer!=null&&innerTitleLyt!=null){
					mainContainer.clearAnimation();
					innerTitleLyt.clearAnimation();
					//--------主界面动画
					Animation mAnimLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);
					//标题栏可见
					innerTitleLyt.setVisibility(View.VISIBLE);
					Animation mAnimTitleLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					innerTitleLyt.startAnimation(mAnimTitleLeftIn);
				}

			}

			@Override
			public void onDismiss() {
				if(mainContainer!=null&&innerTitleLyt!=null){
					mainContainer.clearAnimation();
					innerTitleLyt.clearAnimation();
					//--------主界面动画
					Animation mAnimLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);
					//标题栏可见
					innerTitleLyt.setVisibility(View.VISIBLE);
					Animation mAnimTitleLeftIn=AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					innerTitleLyt.startAnimation(mAnimTitleLeftIn);
				}
			}
		}
		
		//进入individual调用
		private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
			 /**
			  * Slides the main container and the title out to the left, after startOffset ms, as
			  * another dialog opens over this one.
			  */
			 int startOffset;
			 MyLeftOutListener(int startOffset){
				 this.startOffset=startOffset;
			 }
			@Override
			public void leftOut() {
				try {
					if(mainContainer!=null&&innerTitleLyt!=null){
						Animation mAnimLeftOut=AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
						mAnimLeftOut.setStartOffset(startOffset);
						mainContainer.startAnimation(mAnimLeftOut);
						//标题栏不可见
						innerTitleLyt.setVisibility(View.INVISIBLE);

						Animation mAnimTitleLeftOut=AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
						mAnimTitleLeftOut.setStartOffset(startOffset);
						innerTitleLyt.startAnimation(mAnimTitleLeftOut);
					}
				} catch (Exception e) {
				}
			}	
		}

		//提示"我知道了"点击
		private class HintClickListener implements View.OnClickListener{
			Boolean ifFirst;
			Boolean ifSecond;
			ImageView imgVw;
			Bitmap bmp;
			HintClickListener(Boolean ifFirst,Boolean ifSecond,ImageView imgVw,Bitmap bmp){
				this.ifFirst=ifFirst;
				this.ifSecond=ifSecond;
				this.imgVw=imgVw;
				this.bmp=bmp;
			}
			@Override
			public void onClick(View v) {
				try {
					// Shows the original image again in place of the grayed copy, then records the
					// hint as seen and fades the overlay out.
					imgVw.setImageBitmap(bmp);
					if(ifFirst){
						FirstEnterHelper.setNotFirstEnter(mActivity, "bigImgView");
					}else if(ifSecond){
						FirstEnterHelper.setNotFirstEnter(mActivity, "bigImgView2");
					}else{
						FirstEnterHelper.setNotFirstEnter(mActivity, "bigImgView3");
					}
					hideHintView();
				} catch (Exception e) {
				}
			}
		}
		
		//用户头像点击
		private class IconListener implements View.OnClickListener{
			/**
			 * Opens the author info dialog with remark, province and city, dimming the page;
			 * MyUsrDialogListener undims on close and MyEnterHomePageDialogListener continues to
			 * the home page.
			 */
			JSONObject mJOinfo;
			public IconListener(JSONObject mJOinfo){
				this.mJOinfo=mJOinfo;
			}
			
			@Override
			public void onClick(View v) {
				try {
					new VibratorUtil(mActivity).startVibrator();
					showDarkBg();
					String remark=MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, mJOinfo.getString("phone"));
					UsrInfoDialog mUsrInfoDialog=new UsrInfoDialog(mActivity,mJOinfo.getString("phone"),1,remark,0);
					MyUserInfo info=new MyUserInfo(mJOinfo.getString("phone"),mJOinfo.getString("nickname"),mJOinfo.getString("iconUrl"),mJOinfo.getString("iconName"));
					mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(info));
					mUsrInfoDialog.setProvinceAndCity(mJOinfo.getString("province"), mJOinfo.getString("city"));
					mUsrInfoDialog.setForceShowChatBtn();
					mUsrInfoDialog.setShowChatBtn();
					mUsrInfoDialog.setUsrDialogListener(new MyUsrDialogListener());
					mUsrInfoDialog.showDialog();
				} catch (Exception e) {
				}
			}	
		}

		//用户名点击进入主页
		private class UsrNameListener implements View.OnClickListener{
			/**
			 * Tapping the name opens the author's home page directly.
			 */
			private MyUserInfo info;
			UsrNameListener(MyUserInfo info){
				this.info=info;
			}
			@Override
			public void onClick(View v) {
				enterHomePage(info);
			}
		}

		//获取用户头像线程
		private static class UsrIconRunnable implements Runnable{
			/**
			 * Worker wrapper for runUsrIconRunnable.
			 */
			private JSONObject mJOinfo;
			private WeakReference<BigImageDialog> reference;
			UsrIconRunnable(JSONObject mJOinfo,BigImageDialog dialog){
				this.mJOinfo=mJOinfo;
				reference=new WeakReference<>(dialog);
			}
			@Override
			public void run() {
				reference.get().runUsrIconRunnable(mJOinfo);
			}
		}

		//图片翻译线程
		private static class TransPicRunnable implements Runnable{
			/**
			 * Worker wrapper for tranPic with the bitmap, URL and request type.
			 */
			private WeakReference<BigImageDialog> reference;
			Bitmap tranBitmap;
			String url;
			int type;
			TransPicRunnable(BigImageDialog dialog,Bitmap tranBitmap,String url,int type){
				reference=new WeakReference<>(dialog);
				this.tranBitmap=tranBitmap;
				this.url=url;
				this.type=type;
			}
			@Override
			public void run() {
				reference.get().tranPic(tranBitmap, url, type);
			}
		}

		//百度图片翻译回调
		private class MyHttpStringCallback extends HttpStringCallback{
			/**
			 * Reply handler for PicTranslate. On success the result goes to the UI, the progress
			 * is hidden, the texts are stored locally, and the translated image is uploaded,
			 * recorded on the server and cached locally. The temporary source file is deleted
			 * whatever happens.
			 */
			String url;
			int type;
			MyHttpStringCallback(String url,int type){
				this.url=url;
				this.type=type;
			}

			@Override
			protected void onSuccess(String response) {
				Message msg;
				try {
					super.onSuccess(response);
					JSONObject mJSONObject=new JSONObject(response);
					String status=mJSONObject.getString("error_msg");
					String errorCode=mJSONObject.getString("error_code");
					// Success is recognised by the error_msg field reading "success".
					if("success".equals(status)){
						JSONObject dataJo=mJSONObject.getJSONObject("data");
						// Local and uploaded name of the result: MD5 of the URL plus ".jpg", the
						// same name OptionListener case 4 looks for in the local cache.
						String imgName=MyAppSecurityUtil.getStringMD5(url)+".jpg";
						String pasteImg=dataJo.getString("pasteImg");
						String sumSrc=dataJo.getString("sumSrc");
						String sumDst=dataJo.getString("sumDst");
						if(type==TYPE_TRANS_IMG){
							Message msg1=new Message();
							msg1.what=MSG_TRANS_RESULT;
							msg1.obj=dataJo;
							handler.sendMessage(msg1);
						}else if(type==TYPE_GET_IMG_TXT){
							Message msg1=new Message();
							msg1.what=MSG_EXTRACT_RESULT;
							msg1.obj=sumSrc;
							handler.sendMessage(msg1);
						}
						handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
						BaiduTranslate.setImgTransInfo(mActivity, url, sumSrc, sumDst);
						Bitmap imgBmp=MyBitmapUtil.stringToBmp(pasteImg);
						//上传翻译结果图片并记录到服务器
						ByteArrayOutputStream output=null;
						try {
							output=new ByteArrayOutputStream();
							imgBmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
							BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
							// Uploads the JPEG result, then records URL, source text and
							// translation on the server (flag=1) so tranPic's flag=2 query can
							// return it next time.
							BosClient c=mSaveImageUtil.createBosClient("bj.bcebos.com");
							mSaveImageUtil.putObject(c, imgName, output.toByteArray(), "transimg");
							String requestURL="https://memory.example/memory/trans_img"+"?phone="+myPhone
									+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&flag=1&imgurl="
									+URLEncoder.encode(url, "UTF-8")+"&imgtxt="+URLEncoder.encode(sumSrc, "UTF-8")
									+"&transtxt="+URLEncoder.encode(sumDst, "UTF-8");
							GetDataFromServer.getAesStringFromServer(requestURL);
							HandleLocalBitmap.putTransResultBmp2Local(mActivity, imgBmp, imgName, true);
						} catch (Exception e) {
						} finally {
							if(output!=null){
								output.close();
							}
						}
					}else{
						handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
						msg=new Message();
						msg.what=MSG_WHAT_TOAST;
						// Error code 69004 means no text was found; the URL is then marked empty
						// so OptionListener answers later requests with a toast instead of a new
						// call.
						if("69004".equals(errorCode)){
							msg.obj=mActivity.getString(R.string.translate_content_empty);
							BaiduTranslate.setImgEmpty(mActivity, url);
						}else if(type==TYPE_TRANS_IMG){
							msg.obj="翻译失败";
						}else if(type==TYPE_GET_IMG_TXT){
							msg.obj="提取失败";
						}
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
					msg=new Message();
					msg.what=MSG_WHAT_TOAST;
					if(type==TYPE_TRANS_IMG){
						msg.obj="翻译失败";
					}else if(type==TYPE_GET_IMG_TXT){
						msg.obj="提取失败";
					}
					handler.sendMessage(msg);
				} finally {
					// Deletes the temporary file tranPic wrote for the request.
					HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
				}
			}

			@Override
			protected void onFailure(Throwable e) {
				try {
					// On failure only the progress is hidden and the temporary file removed; no
					// toast is shown.
					handler.sendEmptyMessage(MSG_TRANS_HIDE_PROGRESS);
					HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
				} catch (Exception e1) {
				}
			}
		}
		
		/**
		 * Brings the bottom info area back when the pager zoom view closes.
		 */
		private class MyZoomDialogDismissListener implements ZoomImgDialog.DialogDismissListener{
			@Override
			public void dismiss() {
				showLyt();
			}		
		}
		
		//视图长按事件listener监听=================================================
		private class MyZoomLongClickListener implements ZoomImgDialog.ZoomLongClickListener{
			/**
			 * Long press on a translated image opens a one-row sheet that shows the given text
			 * line by line.
			 */
			String extractedTxt="";
			MyZoomLongClickListener(String extractedTxt){
				this.extractedTxt=extractedTxt;
			}
			
			@Override
			public void longClick() {
				try {
					new VibratorUtil(mActivity).startVibrator();

					int containerMB;
					View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
					containerMB=(int) (screenWidth*0.14f);
					LinearLayout container=(LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
					ViewGroup.MarginLayoutParams containerParams=(MarginLayoutParams) container.getLayoutParams();
					containerParams.setMargins(0, (int) (screenWidth*0.12f), 0,containerMB);
					container.setLayoutParams(containerParams);
					
					final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

					//====================================
					int p1=(int) (screenWidth*0.05f);
					int p2=(int) (screenWidth*0.05f);
					TextView textView=new TextView(mActivity);
					textView.setTextColor(0xff333333);
					textView.setPadding(0, p1, 0,p2);
					// Text size picked in the constructor from appTxtSize.
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
					textView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(params);
					textView.setText("提取文字");
					textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					textView.setAlpha(0.8f);
					textView.setOnClickListener(new MyZoomLongBtnListener(mDialog, extractedTxt));
					container.addView(textView);

					mDialog.setContentView(mView);
					mDialog.setCanceledOnTouchOutside(true);
					mDialog.setCancelable(true);

					mDialog.show();

					//截取框大小以及动画
					Window window = mDialog.getWindow();
					WindowManager.LayoutParams  params1=window.getAttributes();  
					params1.width=(int) (screenWidth*1.0f);

					params1.gravity=Gravity.BOTTOM;
					window.setAttributes(params1);
					try {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
							window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
							window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
							window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

							// Raises the row above the navigation bar the window now draws behind.
							containerParams.bottomMargin = navigationBarH+containerMB;
							container.setLayoutParams(containerParams);
						}
					} catch (Exception e) {
					}

					window.setWindowAnimations(R.style.dialogWindowAnim3);
				} catch (Exception e) {
				}
			}
		}
		
		/**
		 * Closes the sheet and shows the stored text split into lines.
		 */
		private class MyZoomLongBtnListener implements View.OnClickListener{
			Dialog mDialog;
			String content;
			MyZoomLongBtnListener(Dialog mDialog,String content){
				this.mDialog=mDialog;
				this.content=content;
			}
			@Override
			public void onClick(View v) {
				try {
					if(mDialog!=null){
						mDialog.dismiss();
						mDialog=null;
					}
					TranslatedWordDialog mTranslatedWordDialog=new TranslatedWordDialog(mActivity);
					mTranslatedWordDialog.showDialog(StringUtil.getLines(content));
				} catch (Exception e) {
				}
			}
		}
		
		//对结果进行操作
		private class OptionListener implements View.OnClickListener{
			/**
			 * Acts on the current image according to the row index set in showOptionDialog.
			 */
			int flag=1;
			Dialog mDialog;
			OptionListener(Dialog mDialog,int flag){
				this.mDialog=mDialog;
				this.flag=flag;
			}
			
			@Override
			public void onClick(View v) {
				try {
					//自身不允许
					if(!mMyCommunityItemInfo.getAllowDownload()&&!myPhone.equals(mMyCommunityItemInfo.getPhone())){
						// Applies to every option: when downloads are not allowed and the viewer
						// is not the poster, only a toast is shown.
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.hint_not_allow_download), screenWidth);
						return;
					}
						
					// The current item indexes the name and URL lists directly, so it must stay
					// below their size.
					int pos=mViewPager.getCurrentItem();
						
					String imgName=mMyCommunityItemInfo.getImgNameList().get(pos);
					String imgUrl=mMyCommunityItemInfo.getImgUrlList().get(pos);
					Bitmap bmp=bmpMap.get(imgName);
					// Without a full bitmap in bmpMap no option acts and the sheet stays open.
					if(bmp!=null)
						switch (flag) {
						// Adds a copy of the image as an emoji, so recycling on dismissal does not
						// affect it.
						case 2:
							if(mDialog!=null){
								mDialog.dismiss();
								mDialog=null; 
							}
							//添加为表情
							mActivity.addUsrEmojiBmp(bmp.copy(bmp.getConfig(),true));
							break;
						case 3:
							//转换过了-或者未转换==========================
							if(!BaiduTranslate.getImgEmpty(mActivity, imgUrl)){
								// Uses locally stored text when present; an image already marked
								// as having no text gets a toast instead.
								String imgTransTxt=BaiduTranslate.getImgWords(mActivity, imgUrl);
								// An empty string means the text was never extracted, so a request
								// is started; whitespace-only text means it was extracted but is
								// blank.
								if(imgTransTxt.isEmpty()){//未提取过-提取
									tansImgByBaiduApi(imgUrl,TYPE_GET_IMG_TXT,mDialog);
								}else{
									if(imgTransTxt.trim().isEmpty()){
										MyToastUtil.showToast(mActivity, mActivity.getString(R.string.extract_txt_empty), screenWidth);
										return;
									}									
									if(mDialog!=null){
										mDialog.dismiss();
										mDialog=null;
									}
									TranslatedWordDialog mTranslatedWordDialog=new TranslatedWordDialog(mActivity);
									mTranslatedWordDialog.showDialog(StringUtil.getLines(imgTransTxt));
								}
							}else{
								MyToastUtil.showToast(mActivity, mActivity.getString(R.string.translate_content_empty), screenWidth);
							}
							break;
						case 4:
							//是否转换过了-或者未转换==========================
							if(!BaiduTranslate.getImgEmpty(mActivity, imgUrl)){
								// A local result needs both the translated image under MD5(url) +
								// ".jpg" and the translated text; if either is missing a new
								// translation starts.
								String transImgName=MyAppSecurityUtil.getStringMD5(imgUrl)+".jpg";
								Bitmap transBmpCacheLocal=HandleLocalBitmap.getTransBmpFromLocal(mActivity, transImgName,(int) (screenWidth*1.3f));
								String transtaledTxt=BaiduTranslate.getImgTransWords(mActivity, imgUrl);
								if(transBmpCacheLocal==null||transtaledTxt.isEmpty()){
									tansImgByBaiduApi(imgUrl,TYPE_TRANS_IMG,mDialog);
								}else{
									if(mDialog!=null){
										mDialog.dismiss();
										mDialog=null;
									}
									//-1-展示结果
									//-1.0- 打开图片弹窗
									ZoomImgDialog mZoomSingleImgDialog=new ZoomImgDialog(mActivity, mLytBottomH, titleH+titleBottomM+titleMarginTop, screenWidth,navigationBarH);
									// Shows the cached result in a new zoom view whose long press
									// offers the translated text.
									mZoomSingleImgDialog.setViewBgColor(0xff111111);
									mZoomSingleImgDialog.setZoomLongClickListener(new MyZoomLongClickListener(transtaledTxt));
									mZoomSingleImgDialog.showDialog(transBmpCacheLocal,mViewPager.getHeight());
								}
							}else{
								MyToastUtil.showToast(mActivity, mActivity.getString(R.string.translate_content_empty), screenWidth);
							}
							break;
						case 5:
							if(mDialog!=null){
								mDialog.dismiss();
								mDialog=null;
							}
							
							//图文展示
							if(bmp!=null){
								// Opens the image-with-text view using the cached bitmap itself,
								// not a copy.
								ImageWithWordsDialog mImageWithWordsDialog=new ImageWithWordsDialog(mActivity, bmp, mMyCommunityItemInfo.getComment(), screenWidth, titleH,R.style.subview_dialog);
								mImageWithWordsDialog.setDismissListener(new DialogDismissListener());
								mImageWithWordsDialog.setFullMode(mActivity.navigationBarH,mActivity.titleMarginTop);
								mImageWithWordsDialog.showDialog();
							}
							break;
						case 6:
							if(mDialog!=null){
								mDialog.dismiss();
								mDialog=null;
							}
							ProcessImgDialog mProcessImgDialog=new ProcessImgDialog(mActivity);
							mProcessImgDialog.setSimpleImgMode(true);
							// Opens the image editor with a copy of the bitmap.
							mProcessImgDialog.setBitmap(bmp.copy(bmp.getConfig(), true));
							mProcessImgDialog.showDialog(null, MyParamsUtil.RC_LONG_CLICK_FOR_IMG_PROCESS, true);
							break;
						case 7:
							if(mDialog!=null){
								mDialog.dismiss();
								mDialog=null;	
							}
							// Saves the bitmap as PNG through Save2Local.
							Save2Local mSave2Local=new Save2Local(screenWidth, mActivity);
							mSave2Local.saveMyImageWork(bmp,Save2Local.PNG,screenWidth);
						default:
							break;
						}
					
				} catch (Exception e) {
				}
			}	
		}
		
		/**
		 * Undims the page when the option sheet closes.
		 */
		private class OptionDialogDismissListener implements DialogInterface.OnDismissListener{
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideDarkBg();
			}
		}
		
		private class ReportDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
			@Override
			public void onDismiss() {
			}	
		}
		
	
}
