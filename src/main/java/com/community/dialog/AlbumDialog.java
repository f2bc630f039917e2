/*
 * Shows a full-screen picker for the device's media: photos in a first tab, and either videos or
 * gifs in an optional second tab. Callers set mode, limits and listeners, then call showDialog,
 * which inflates the layout, builds two AlbumItemAdapter/ListView pairs that share
 * selectedPathList, and loads the first page through refreshData. The loaders query MediaStore,
 * skip missing or empty files, pack items three per SystemImg row, and record each entry's
 * MediaStore id in pathIdMap. The Next button sends the selection to confirmToAddImg or to a
 * follow-up dialog chosen by operationFlag. Every dismiss path empties the image cache, and only
 * some of them notify the outside dismiss listener.
 */
package com.community.dialog;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.AlbumItemAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.community.appointment.ActivityMsgDialog;
import com.community.chat.ChatDialog;
import com.community.chat.ChatInfo;
import com.community.chat.ProcessImgDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyImageCache;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.my.other.MyParamsUtil;

/**
 * One instance drives one dialog, and most view and adapter fields are filled only inside
 * showDialog. Calls such as refreshData or hideBigImgDialog made before that hit null fields, and
 * their catch blocks swallow the failure.
 */
public class AlbumDialog
{ 
	/**Activity*/
	private CommunityActivity mActivity;
	private Dialog mDialog = null;
	private RelativeLayout innerTitleLyt;
	private PullRefreshLinearLayout mPullLyt1,mPullLyt2;
	private ListView mListView1,mListView2;
	/**
	 * Index 1 belongs to the photo tab and index 2 to the second tab (videos, or gifs in emoji
	 * mode); each adapter is bound to the data list with the same index.
	 */
	private volatile AlbumItemAdapter mAlbumItemAdapter1,mAlbumItemAdapter2;
	/**
	 * Each element is one visual row of up to three items; the loaders append to these lists in
	 * place and return the same object.
	 */
	private volatile CopyOnWriteArrayList<SystemImg> mData1,mData2;
	/**
	 * simpleImgMode reaches only the photo adapter; showVedio or emojiMode makes showDialog build
	 * the two-tab title bar.
	 */
	private boolean simpleImgMode = true,showVedio = false;
	/**
	 * operationFlag picks what the Next button opens; a maxSelectedCount of 0 means unset and is
	 * filled by setOperationFlag or by showDialog's fallback of 9.
	 */
	private int operationFlag,maxSelectedCount=0;
	private View titleBtnBgVw;
	private TextView rankBtn1,rankBtn2,nextTx,dateTxt1,dateTxt2;
	private int screenWidth,screenHeight,navigationBarH,titleMarginTop,titleH;
	/**
	 * Tab button sizes computed in showDialog; rankBtnGap works out to 0, so the highlight view is
	 * exactly one button in size.
	 */
	private int rankBtnW,rankBtnH,rankBtnGap,rankBtnBgW,rankBtnBgH;
	/**
	 * Thumbnail size handed to both adapters, 30% of the screen width, e.g. a 1080 px wide screen
	 * gives 324.
	 */
	private int getImgFromLocalLegth;
	private TranslateAnimation mTranslateAnimation1,mTranslateAnimation2;
	private ObjectAnimator objectAnimator1, objectAnimator2,objectAnimator3, objectAnimator4;
	private AddImgListener mAddImgListener;
	/**
	 * For photos and gifs the entries are MediaStore ids written as strings, not file paths. The
	 * list object is handed to both adapters in showDialog, so later selection changes are made in
	 * place rather than by replacing it.
	 */
	private ArrayList<String> selectedPathList = new ArrayList<String>(),//选择的图片路径list
			preSelectedPathList = new ArrayList<String>();//预选择的图片路径list
	/**
	 * Taken when setPreSelectedPathList runs; a value above 0 switches the Next button to add
	 * mode, both for its text and for its click action.
	 */
	private int preSelectedPathListSize = 0;
	/**
	 * Maps an id string from the photo or gif loader to its MediaStore id; entries are only added,
	 * so ids from earlier pages stay available when the selection is sent.
	 */
	private volatile ConcurrentHashMap<String, Long> pathIdMap;
	private VideoDialog.VideoSendListener mVideoSendListener = null;
	private boolean topicFixed = false;//是否固定默认topic
	private String topicContent = "";//固定默认topic
	private ProcessImgDialog mProcessImgDialog;
	private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
	private ArrayList<ChatInfo> chatInfoList1,chatInfoList2;
	private VerifyShopDialog.VerifyShopListener mVerifyShopListener;
	/**
	 * Starts at -1 so that the first scroll callback always differs from it and sets the date
	 * label.
	 */
	private int globalFirstVisibleItem1 = -1;
	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList = null;
	/**
	 * Current tab: 1 for photos, 2 for the second tab; refreshData loads whichever tab this names.
	 */
	private int type = 1;
	private int globalFirstVisibleItem2 = -1,windowAnimations = 0;
	private boolean emojiMode = false;
	/**
	 * countEveryTime1 is the row limit of each query; countEveryTime2 is how many usable items one
	 * page keeps before it stops reading.
	 */
	private final int countEveryTime1 = 1000,countEveryTime2 = 600;
	/**
	 * Paging cursors holding the smallest MediaStore id read so far; 0 means the next load starts
	 * from the newest item and first clears the old rows.
	 */
	private long fromImgId = 0,fromGifId = 0;
	/**
	 * Set once a photo page yields fewer usable items than countEveryTime2; the photo list's edge
	 * callbacks then stop asking for more.
	 */
	private boolean ifGotAllContent = false;
	/**
	 * Stay 0 until the first row with a positive date sets the matching date label; the gif and
	 * video loaders share firstVideoDate.
	 */
	private long firstImgDate = 0,firstVideoDate = 0;
	long start,end;
	/**
	 * Created once per instance, handed out through getImgCache, and emptied whenever the dialog
	 * is dismissed.
	 */
	private volatile MyImageCache myImageCache;
	private ActivityMsgDialog.ActivityChatListener mActivityChatListener = null;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	private DiscussDialog.DiscussImgListener mDiscussImgListener = null;
	
	public void setSelectedPathList(ArrayList<String> selectedPathList)
	{
		this.selectedPathList = selectedPathList;
	}
	
	/**
	 * The size is captured here, so this must run before showDialog for the Next button to show
	 * the add text and run confirmToAddImg.
	 */
	public void setPreSelectedPathList(ArrayList<String> preSelectedPathList)
	{
		this.preSelectedPathList = preSelectedPathList;
		preSelectedPathListSize = preSelectedPathList.size();
	}
	
	public MyImageCache getImgCache()
	{
		return myImageCache;
	}
	
	/**
	 * Copies screen and title metrics from the activity once, so they must already be set there;
	 * later changes in the activity are not picked up.
	 */
	public AlbumDialog(CommunityActivity activity)
	{ 
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		navigationBarH = mActivity.navigationBarH;
		titleMarginTop = mActivity.titleMarginTop;
		titleH = mActivity.titleH;
		
		getImgFromLocalLegth = (int)(screenWidth*0.3f);
		myImageCache = new MyImageCache(20);
		chatInfoList1 = new ArrayList<ChatInfo>();
		chatInfoList2 = new ArrayList<ChatInfo>();
		
		pathIdMap = new ConcurrentHashMap<String, Long>();
	}
	
	public void setVideoSendListener(VideoDialog.VideoSendListener mVideoSendListener)
	{
		this.mVideoSendListener = mVideoSendListener;
	}
	
	/**
	 * The fixed topic reaches the second adapter in showDialog and the image-process dialog opened
	 * for RC_OPEN_ALBUM_FOR_IMG_PROCESS.
	 */
	public void setTopicFixed(String topic)
	{
		topicFixed = true;
		topicContent = topic;
	}
	
	public void setVerifyShopListener(VerifyShopDialog.VerifyShopListener mVerifyShopListener)
	{
		this.mVerifyShopListener = mVerifyShopListener;
	}
	
	public void setRefreshSearchImgListenr(SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr)
	{
		this.mRefreshSearchImgListenr = mRefreshSearchImgListenr;
	}
	
	public void setSimpleImgMode(boolean simpleImgMode)
	{
		this.simpleImgMode = simpleImgMode;
	}
	
	/**
	 * Flags 3, 5 and 7 turn the video tab on and flag 10 turns on the gif tab; neither mode is
	 * turned off here. An explicit setMaxSelectedCount wins whichever order it is called in: if it
	 * ran earlier, the non-zero value blocks the defaults here, and if it runs later it overwrites
	 * them. Flag 13 defaults to 99 and all other flags default to 9.
	 */
	public void setOperationFlag(int operationFlag)
	{
		this.operationFlag = operationFlag;
		if(5 == operationFlag || 3 == operationFlag || 7 == operationFlag)
		{
			showVedio = true;
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				
			}
		}
		if(10 == operationFlag)
		{
			emojiMode = true;
		}
		
		if(0 == maxSelectedCount)
		{
			if(13 == operationFlag)
			{
				maxSelectedCount = 99;
			}
			else
			{
				maxSelectedCount = 9;
			}
		}
	}
	
	/**
	 * Lets a caller override the video tab choice made by setOperationFlag; it must be called
	 * before showDialog to affect the title bar.
	 */
	public void setShowVideo(boolean showVedio)
	{
		this.showVedio = showVedio;
	}
	
	public void setMaxSelectedCount(int maxSelectedCount)
	{
		this.maxSelectedCount = maxSelectedCount;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	public void showDialog()
	{
		try
		{
			// A process-wide guard against opening two dialogs at once; it is reset 333 ms after a
			// successful show, or at once if this method throws.
			if(MyApplication.isShowingDialog)
			{
				return;
			}
			MyApplication.isShowingDialog = true;
			
			// Fallback when neither setOperationFlag nor setMaxSelectedCount supplied a limit.
			if(0 == maxSelectedCount)
			{
				maxSelectedCount = 9;
			}
			
			try
			{
				// Asks for dark status bar icons on the activity window from Android M on; both
				// version branches set the same flag.
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					Window window = mActivity.getWindow();
					View decorView = window.getDecorView();
					if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						//textColor
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
					else
					{
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					}
				}
			}
			catch (Exception e) 
			{}
			
			MyClickListener listener = new MyClickListener();
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_album,null, true);
			
			RelativeLayout titleLyt = (RelativeLayout)mView.findViewById(R.id.dialog_album_title_lyt);

			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
			titleLytParams.height = titleH;
			titleLyt.setLayoutParams(titleLytParams);
			
			innerTitleLyt = (RelativeLayout)titleLyt.findViewById(R.id.dialog_album_title_inner_lyt);
			
			// The tab bar is built only when a second tab exists; otherwise rankBtn1, rankBtn2 and
			// titleBtnBgVw stay null and the photo tab is the only list shown. Example: a 1080 px
			// screen gives buttons 162 by 86 px and a bar 324 px wide.
			if(showVedio || emojiMode)
			{
				rankBtnW = (int)((float)screenWidth*0.15f);
				rankBtnH = (int)((float)screenWidth*0.08f);
				rankBtnGap = (int)((float)screenWidth*0f);
				rankBtnBgW = rankBtnW - rankBtnGap*2;
				rankBtnBgH = rankBtnH - rankBtnGap*2;
				
				RelativeLayout rankLyt = (RelativeLayout)innerTitleLyt.findViewById(R.id.dialog_album_title_top_lyt);
				rankLyt.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams rankLytParam = (ViewGroup.MarginLayoutParams)rankLyt.getLayoutParams();
				rankLytParam.width = rankBtnW*2;
				rankLytParam.height = rankBtnH;
				rankLyt.setLayoutParams(rankLytParam);
			    
			    titleBtnBgVw = rankLyt.findViewById(R.id.dialog_album_title_top_bg_vw);
				rankBtn1 = (TextView)rankLyt.findViewById(R.id.dialog_album_title_top_btn1);
				rankBtn2 = (TextView)rankLyt.findViewById(R.id.dialog_album_title_top_btn2);
			    
				float rankBtnTxtSize = (float)screenWidth*0.028f;
			    rankBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankBtnTxtSize);
			    rankBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, rankBtnTxtSize);
			    
			    ViewGroup.MarginLayoutParams rankBtn1Param = (ViewGroup.MarginLayoutParams)rankBtn1.getLayoutParams();
			    rankBtn1Param.width = rankBtnW;
			    rankBtn1Param.height = rankBtnH;
			    rankBtn1.setLayoutParams(rankBtn1Param);
			    
			    ViewGroup.MarginLayoutParams rankBtn2Param = (ViewGroup.MarginLayoutParams)rankBtn2.getLayoutParams();
			    rankBtn2Param.width = rankBtnW;
			    rankBtn2Param.height = rankBtnH;
			    rankBtn2.setLayoutParams(rankBtn2Param);
			    
			    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(rankBtnBgW, rankBtnBgH);
			    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		    	params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		    	params.setMargins(rankBtnGap,0, 0, 0);
			    titleBtnBgVw.setLayoutParams(params);
	
			    // Places the highlight under the first tab without animating it, and creates the
			    // reusable animators now that rankBtnW is known.
			    setRankBtn(1,false);
			    
			    TopBtnListener mTopBtnListener = new TopBtnListener();
			    rankBtn1.setOnClickListener(mTopBtnListener);
			    rankBtn2.setOnClickListener(mTopBtnListener);
			    
		        // TextView设置字体
		        Typeface fontFace = Typeface.defaultFromStyle(Typeface.BOLD);
		        rankBtn1.setTypeface(fontFace);
		        // TextView设置字体
		        rankBtn2.setTypeface(fontFace);
		        
		        if(emojiMode)
		        {
		        	// In emoji mode the second tab lists gifs, so its label is replaced.
		        	rankBtn2.setText((CharSequence) "gif");
		        }
			}
			
			int mBackPadding = (int)((float)screenWidth*0.03f);
			
			int mImgBtnBackW = (int)((float)screenWidth*0.097f);
			ImageButton mImgBtnBack = (ImageButton)innerTitleLyt.findViewById(R.id.dialog_album_title_back);
			ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
			mImgBtnBackParams.width = mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
			mImgBtnBack.setOnClickListener(listener);

			int nextTxPW = (int)((float)screenWidth*0.03f);
			int nextTxPH = (int)((float)screenWidth*0.017f);
			nextTx = (TextView)innerTitleLyt.findViewById(R.id.dialog_album_title_next);
			nextTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.032f);
	        Typeface fontFace = Typeface.defaultFromStyle(Typeface.BOLD);
	        nextTx.setTypeface(fontFace);
			nextTx.setPadding(nextTxPW, nextTxPH, nextTxPW, nextTxPH);
			nextTx.setOnClickListener(listener);
			// In add mode the Next button gets the confirm text; its click is routed to
			// confirmToAddImg in MyClickListener.
			if(preSelectedPathListSize > 0)
			{
				nextTx.setText((CharSequence)mActivity.getString(R.string.confirm_to_add_img));
			}
			
			ViewGroup.MarginLayoutParams nextTxParams = (ViewGroup.MarginLayoutParams)nextTx.getLayoutParams();
			nextTxParams.rightMargin = (int)(screenWidth*0.035f);
			nextTx.setLayoutParams(nextTxParams);
			
			RelativeLayout mainLyt = (RelativeLayout)mView.findViewById(R.id.dialog_album_main_lyt);
			//比较高宽比例
			if(PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth))
			{
				ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
				mainLytParams.bottomMargin = mActivity.navigationBarH;
				mainLyt.setLayoutParams(mainLytParams);
			}
			
			dateTxt1 = (TextView)mainLyt.findViewById(R.id.dialog_album_date_text1);
			dateTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.026f);
			ViewGroup.MarginLayoutParams dateTxt1Params = (ViewGroup.MarginLayoutParams)dateTxt1.getLayoutParams();
			dateTxt1Params.height = (int)(screenWidth*0.06f);
			dateTxt1Params.width = (int)(screenWidth*0.17f);
			dateTxt1Params.setMargins(0, 0, 0, (int)(screenWidth*0.008f));
			dateTxt1.setLayoutParams(dateTxt1Params);
			dateTxt1.setPadding((int)(screenWidth*0.035f), 0, 0, 0);
			
			dateTxt2 = (TextView)mainLyt.findViewById(R.id.dialog_album_date_text2);
			dateTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.026f);
			ViewGroup.MarginLayoutParams dateTxt2Params = (ViewGroup.MarginLayoutParams)dateTxt2.getLayoutParams();
			dateTxt2Params.height = (int)(screenWidth*0.06f);
			dateTxt2Params.width = (int)(screenWidth*0.17f);
			dateTxt2Params.setMargins(0, 0, 0, (int)(screenWidth*0.008f));
			dateTxt2.setLayoutParams(dateTxt2Params);
			dateTxt2.setPadding((int)(screenWidth*0.035f), 0, 0, 0);
			
			// Example: screenHeight 2340, titleH 150, titleMarginTop 80, navigationBarH 130 and
			// screenWidth 1080 give 2340 - 150 - 80 + 130 + 108 = 2348 px for each list.
			int listviewH = screenHeight-titleH-titleMarginTop+navigationBarH+(int)(screenWidth*0.1f);
			mPullLyt1 = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.dialog_album_pull_lyt);
			ViewGroup.MarginLayoutParams mPullLyt1Params = (ViewGroup.MarginLayoutParams)mPullLyt1.getLayoutParams();
			mPullLyt1Params.topMargin = (int)(screenWidth*0.015f);
			mPullLyt1.setLayoutParams(mPullLyt1Params);
			mPullLyt1.setHeadMode(5, screenWidth, listviewH);
			// The pull listeners attached here react to no gesture; loading more items is driven
			// by the edge listeners set on the lists below.
			mPullLyt1.setOnRefreshListener(new MyPullToRefreshListener1(),0);
			mPullLyt1.setClickable(true);
			
			mPullLyt2 = (PullRefreshLinearLayout)mainLyt.findViewById(R.id.dialog_video_pull_lyt);
			ViewGroup.MarginLayoutParams mPullLyt2Params = (ViewGroup.MarginLayoutParams)mPullLyt2.getLayoutParams();
			mPullLyt2Params.topMargin = (int)(screenWidth*0.015f);
			mPullLyt2.setLayoutParams(mPullLyt2Params);
			mPullLyt2.setHeadMode(5, screenWidth, listviewH);
			mPullLyt2.setOnRefreshListener(new MyPullToRefreshListener2(),0);
			
			mListView1 = (ListView)mPullLyt1.findViewById(R.id.dialog_album_listview);
			ViewGroup.MarginLayoutParams mListView1Params = (ViewGroup.MarginLayoutParams)mListView1.getLayoutParams();
			mListView1Params.height = listviewH;
			mListView1.setLayoutParams(mListView1Params);
			
			mData1 = new CopyOnWriteArrayList<SystemImg>();
			// The photo adapter gets the shared selection lists and nextTx, so it can change the
			// Next button as items are picked, and it enforces maxSelectedCount.
			mAlbumItemAdapter1 = new AlbumItemAdapter(mActivity, mData1, getImgFromLocalLegth,chatInfoList1,AlbumItemAdapter.TYPE_IMG,mPullLyt1,mListView1);
			mAlbumItemAdapter1.setSelectedPathList(selectedPathList);
			mAlbumItemAdapter1.setPreSelectedPathList(preSelectedPathList);
			mAlbumItemAdapter1.setSimpleImgMode(simpleImgMode);
			mAlbumItemAdapter1.setOperationFlag(operationFlag);
			mAlbumItemAdapter1.setVerifyShopListener(mVerifyShopListener);
			mAlbumItemAdapter1.setNextTx(nextTx);
			mAlbumItemAdapter1.setMaxSelectedCount(maxSelectedCount);
			mAlbumItemAdapter1.setDiscussImgListener(mDiscussImgListener);
			
	        mListView1.setDividerHeight(0);
			mListView1.setAdapter(mAlbumItemAdapter1);
			
			// The scroll listener bounces the pull layout at the ends and reports list edges to
			// MyReachEdgeListener1, which loads further pages; MyAlbumScrollListener1 keeps the
			// date label in step with the first visible row.
			MyOnScrollBufferAnimListener myOnScrollBuffer1AnimListener = new MyOnScrollBufferAnimListener(mPullLyt1);
			myOnScrollBuffer1AnimListener.setReachEdgeListener(new MyReachEdgeListener1());
			myOnScrollBuffer1AnimListener.setMyScrollListener(new MyAlbumScrollListener1());
			mListView1.setOnScrollListener(myOnScrollBuffer1AnimListener);
			
			mListView2 = (ListView)mPullLyt2.findViewById(R.id.dialog_video_listview);
			ViewGroup.MarginLayoutParams mListView2Params = (ViewGroup.MarginLayoutParams)mListView2.getLayoutParams();
			mListView2Params.height = listviewH;
			mListView2.setLayoutParams(mListView2Params);
			
			mData2 = new CopyOnWriteArrayList<SystemImg>();
			// The second adapter's type is TYPE_GIF for gifs and TYPE_VIDEO for videos. It always
			// uses simple image mode, whatever setSimpleImgMode was given.
			mAlbumItemAdapter2 = new AlbumItemAdapter(mActivity, mData2, getImgFromLocalLegth,chatInfoList2,emojiMode?AlbumItemAdapter.TYPE_GIF:AlbumItemAdapter.TYPE_VIDEO,mPullLyt2,mListView2);
			// The fixed topic and its refresh listener go only to the second adapter.
			if(topicFixed)
			{
				mAlbumItemAdapter2.setTopicFixed(topicContent);
				mAlbumItemAdapter2.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
			}
			mAlbumItemAdapter2.setSelectedPathList(selectedPathList);
			mAlbumItemAdapter2.setPreSelectedPathList(preSelectedPathList);
			mAlbumItemAdapter2.setSimpleImgMode(true);
			mAlbumItemAdapter2.setVideoSendListener(mVideoSendListener);
			mAlbumItemAdapter2.setTitleLyt(innerTitleLyt);
			mAlbumItemAdapter2.setMainLyt(mainLyt);
			mAlbumItemAdapter2.setOperationFlag(operationFlag);
			mAlbumItemAdapter2.setNextTx(nextTx);
			mAlbumItemAdapter2.setRefreshEmojiList(mRefreshEmojiList);
	        
			mListView2.setDividerHeight(0);
			mListView2.setAdapter(mAlbumItemAdapter2);
			
			MyOnScrollBufferAnimListener myOnScrollBuffer2AnimListener = new MyOnScrollBufferAnimListener(mPullLyt2);
			myOnScrollBuffer2AnimListener.setReachEdgeListener(new MyReachEdgeListener2());
			myOnScrollBuffer2AnimListener.setMyScrollListener(new MyAlbumScrollListener2());
			mListView2.setOnScrollListener(myOnScrollBuffer2AnimListener);
			
			// Loads the tab named by type: 1 on a fresh instance, but the value left by an earlier
			// show if this instance is shown again.
			refreshData(false,true);
			
			mDialog = new Dialog(mActivity, R.style.subview_dialog);// 创建自定义样式dialog
			mDialog.setContentView(mView);// 设置布局
			mDialog.setCanceledOnTouchOutside(true);
	        mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.show();
			
			// Width and height are set after show(), once the dialog window exists, so it spans
			// the full screen width.
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
	        lp.width = screenWidth;
	        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	        w.setAttributes(lp);
	        
	        try
	        {
		        // From Lollipop on, the window draws under a transparent status bar. The title
		        // then grows by titleMarginTop and its inner part is pushed down by the same
		        // amount so it clears the bar, e.g. 150 + 80 = 230 px.
		        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
		        	w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  //系统栏透明
		            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR白底浅色字   SYSTEM_UI_FLAG_LAYOUT_STABLE底部栏不消失
		            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN); //布局位于状态栏下方
		            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); //底部导航透明
		            w.setStatusBarColor(Color.TRANSPARENT);
		            
		            titleLytParams.height = titleH+titleMarginTop;
		        	titleLyt.setLayoutParams(titleLytParams);
		        	
		        	ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
		        	innerTitleLytParams.topMargin = titleMarginTop;
		        	innerTitleLyt.setLayoutParams(innerTitleLytParams);
		        }
	        }
	        catch (Exception e) 
		    {}
	        
	        // A windowAnimations value of 0 means no caller set one, so the default style is used.
	        w.setWindowAnimations(windowAnimations==0?R.style.dialogWindowAnim5:windowAnimations);//设置窗口弹出动画
	        Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
	        mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			// The content slides in from the right 88 ms after it starts, so it follows the window
			// animation.
			mAnimRightIn.setStartOffset(88);
			mView.startAnimation(mAnimRightIn);
			
			/**处理标题字符动画效果*/
			ViewAnimUtil.subShowTitleAnim(innerTitleLyt);
			
			// Clears MyApplication.isShowingDialog after 333 ms so that other dialogs may open
			// again.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
		}
		catch (Exception e) 
		{
			// Clears the guard at once so that a failed show does not block later dialogs.
			MyApplication.isShowingDialog = false;
		}
	}

	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList)
	{
		this.mRefreshEmojiList = mRefreshEmojiList;
	}
	
	private void setRankBtn(int type,boolean anim)
	{
		// The active tab text is 0xff666666 and bold; the inactive tab text is 0xffa6a6a6 and
		// normal.
		int txtColor1 = 0xff666666;
		int txtColor2 = 0xffa6a6a6;
		int duration = 188;
		
		// The animators are created on the first call and reused afterwards; they capture
		// rankBtnW, so the first call must come after showDialog has sized the buttons.
		if(null == objectAnimator1 || null == objectAnimator2 || null == mTranslateAnimation1 
				|| null == objectAnimator3 || null == objectAnimator4 || null == mTranslateAnimation2)
		{
			/**颜色渐变*/
			objectAnimator1 = ObjectAnimator.ofInt(rankBtn1, "TextColor", txtColor2,txtColor1);
			objectAnimator1.setDuration(duration);
			objectAnimator1.setEvaluator(new ArgbEvaluator());
			objectAnimator2 = ObjectAnimator.ofInt(rankBtn2, "TextColor", txtColor1,txtColor2);
			objectAnimator2.setDuration(duration);
			objectAnimator2.setEvaluator(new ArgbEvaluator());
			
			mTranslateAnimation1 = new TranslateAnimation(rankBtnW, 0, 0, 0);
			mTranslateAnimation1.setDuration(duration);

			/**颜色渐变*/
			objectAnimator3 = ObjectAnimator.ofInt(rankBtn1, "TextColor", txtColor1,txtColor2);
			objectAnimator3.setDuration(duration);
			objectAnimator3.setEvaluator(new ArgbEvaluator());
			objectAnimator4 = ObjectAnimator.ofInt(rankBtn2, "TextColor",txtColor2, txtColor1);
			objectAnimator4.setDuration(duration);
			objectAnimator4.setEvaluator(new ArgbEvaluator());
			
			mTranslateAnimation2 = new TranslateAnimation(-rankBtnW, 0, 0, 0);
			mTranslateAnimation2.setDuration(duration);
		}
		
		RelativeLayout.LayoutParams params;
		// The new layout params move the highlight at once; the translate animation then slides it
		// in from one button width away, from the right for tab 1 and from the left for tab 2. Any
		// type other than 1 or 2 changes nothing.
		switch (type) 
		{
		case 1:
			params = new RelativeLayout.LayoutParams(rankBtnBgW, rankBtnBgH);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    	params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    	params.setMargins(rankBtnGap,0, 0, 0);
		    titleBtnBgVw.setLayoutParams(params);
		    
		    rankBtn1.setTextColor(txtColor1);
	        rankBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		    rankBtn2.setTextColor(txtColor2);
		    rankBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		    
			if(anim)
			{
				objectAnimator1.start();
				objectAnimator2.start();
				titleBtnBgVw.startAnimation(mTranslateAnimation1);
			}
			break;
		case 2:
			params = new RelativeLayout.LayoutParams(rankBtnBgW, rankBtnBgH);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	    	params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    	params.setMargins(0, 0, rankBtnGap, 0);
		    titleBtnBgVw.setLayoutParams(params);
		    
		    rankBtn1.setTextColor(txtColor2);
		    rankBtn1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		    rankBtn2.setTextColor(txtColor1);
	        rankBtn2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		    
			if(anim)
			{
				objectAnimator3.start();
				objectAnimator4.start();
				titleBtnBgVw.startAnimation(mTranslateAnimation2);
			}
			break;
		default:
			break;
		}
	}
	
	public void setWindowAnimations(int windowAnimations)
	{
		this.windowAnimations = windowAnimations;
	}
	
	/**
	 * When the first visible row changes, it shows that row's date as year and unpadded month
	 * (pattern yyyy-M). A row whose time is 0 leaves the label unchanged.
	 */
	private class MyAlbumScrollListener1 implements MyOnScrollBufferAnimListener.MyScrollListener 
	{
		@Override
		public void onMyScroll(int firstVisibleItem) 
		{
			try 
			{
				if(globalFirstVisibleItem1 != firstVisibleItem)
				{
					globalFirstVisibleItem1 = firstVisibleItem;
					// An index past the end of mData1 throws; the catch leaves the label as it
					// was, but the new index is already stored, so the same position will not be
					// tried again until scrolling moves on.
					SystemImg systemImg = mData1.get(globalFirstVisibleItem1);
					if(systemImg.getTime() > 0)
					{
						dateTxt1.setText(new SimpleDateFormat("yyyy-M", Locale.getDefault()).format(new Date(systemImg.getTime())));
					}
				}
			} catch (Exception e) 
			{
			}
		}
		
	}
	
	/**
	 * Same date-label logic as the photo tab, applied to the second list and dateTxt2.
	 */
	private class MyAlbumScrollListener2 implements MyOnScrollBufferAnimListener.MyScrollListener 
	{
		@Override
		public void onMyScroll(int firstVisibleItem) 
		{
			try 
			{
				if(globalFirstVisibleItem2 != firstVisibleItem)
				{
					globalFirstVisibleItem2 = firstVisibleItem;
					
					SystemImg systemImg = mData2.get(globalFirstVisibleItem2);
					if(systemImg.getTime() > 0)
					{
						dateTxt2.setText(new SimpleDateFormat("yyyy-M", Locale.getDefault()).format(new Date(systemImg.getTime())));
					}
				}
			} catch (Exception e) 
			{
			}
		}
		
	}
	
	/**
	 * Every callback is empty: pulling the photo list starts no reload.
	 */
	private class MyPullToRefreshListener1 implements PullRefreshLinearLayout.PullToRefreshListener
	{
		@Override
		public void onRefresh() 
		{
		}

		@Override
		public void onStop() 
		{
		}

		@Override
		public void onTouchDown() 
		{
		}

		@Override
		public void onTouchMove(MotionEvent event) 
		{
		}

		@Override
		public void onTouchUp() 
		{
		}
	}
	
	/**
	 * Every callback is empty, as for the photo list.
	 */
	private class MyPullToRefreshListener2 implements PullRefreshLinearLayout.PullToRefreshListener
	{
		@Override
		public void onRefresh() 
		{
		}

		@Override
		public void onStop() 
		{
		}

		@Override
		public void onTouchDown() 
		{
		}

		@Override
		public void onTouchMove(MotionEvent event) 
		{
		}

		@Override
		public void onTouchUp() 
		{
		}
	}
	
	/**
	 * Bounces the photo list at either end and drives paging: reaching the bottom, or the row
	 * before the last, loads the next page until ifGotAllContent is set.
	 */
	private class MyReachEdgeListener1 implements MyOnScrollBufferAnimListener.ReachEdgeListener
	{
		@Override
		public void onTop(int speedFirst) 
		{
			mPullLyt1.bufferAnimDown(speedFirst);
		}

		@Override
		public void onBottom(int speedLast) 
		{
			mPullLyt1.bufferAnimUp(speedLast);
			if(!ifGotAllContent)
			{
				// refreshData loads by type; this list is visible only when type is 1, so the call
				// normally extends the photo list.
				refreshData(false,true);
			}
		}

		@Override
		public void head(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
			// Stores the first visible row in the activity's albumSelection field, which
			// refreshData reads back.
			mActivity.albumSelection = firstVisibleItem;
		}

		@Override
		public void tail(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
		}
		
		@Override
		public void onScrollStateChanged(int scrollState) 
		{
		}
		
		@Override
		public void onNextToLast() 
		{
			if(!ifGotAllContent)
			{
				refreshData(false,true);
			}
		}
	}
	
	/**
	 * Bounce only: no edge of the second list asks for more items, so the video and gif tabs keep
	 * whatever their loaders returned.
	 */
	private class MyReachEdgeListener2 implements MyOnScrollBufferAnimListener.ReachEdgeListener
	{
		@Override
		public void onTop(int speedFirst) 
		{
			mPullLyt2.bufferAnimDown(speedFirst);
		}

		@Override
		public void onBottom(int speedLast) 
		{
			mPullLyt2.bufferAnimUp(speedLast);
		}

		@Override
		public void head(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
		}

		@Override
		public void tail(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) 
		{
		}
		
		@Override
		public void onScrollStateChanged(int scrollState) 
		{
		}
		
		@Override
		public void onNextToLast() 
		{
		}
	}
	
	/**
	 * Hides the photo adapter's enlarged view; before showDialog the adapter is null and the catch
	 * ignores it.
	 */
	public void hideBigImgDialog()
	{
		try 
		{
			mAlbumItemAdapter1.hideBigImgDialog();
		} catch (Exception e) 
		{
		}
	}
		
	/**
	 * Tapping the other tab vibrates, moves the highlight, swaps the visible list and date label,
	 * and sets the Next button. Tapping the current tab scrolls its list back to the top.
	 */
	private class TopBtnListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.dialog_album_title_top_btn1:
				if(type != 1)
				{
					type = 1;
					new VibratorUtil(mActivity).startVibrator();
					setRankBtn(1,true);
					mPullLyt1.setVisibility(View.VISIBLE);
					mPullLyt2.setVisibility(View.GONE);
					// On the photo tab the Next button is shown only while something is selected.
					if(selectedPathList.isEmpty())
					{
						nextTx.setVisibility(View.INVISIBLE);
					}
					else
					{
						nextTx.setVisibility(View.VISIBLE);
					}
					dateTxt1.setVisibility(mData1.isEmpty()?View.INVISIBLE:View.VISIBLE);
					dateTxt2.setVisibility(View.INVISIBLE);
				}
				else
				{
					// The tab is already active: jump to the first row and refresh the pull
					// layout, if the list has rows.
					new VibratorUtil(mActivity).startVibrator();
					if(!mData1.isEmpty())
					{
						mListView1.setSelection(0);
						mPullLyt1.refreshPull();
					}
				}
				break;
			case R.id.dialog_album_title_top_btn2:
				if(type != 2)
				{
					// type must change before refreshData runs, because refreshData loads
					// whichever tab type names.
					type = 2;
					new VibratorUtil(mActivity).startVibrator();
					// The second tab loads the first time it is opened, or again while it is
					// empty.
					if(mData2.isEmpty())
					{
						refreshData(false,true);
					}
					// The Next button is hidden on the second tab; the second adapter received
					// nextTx and setVideoSendListener and handles its own sending.
					nextTx.setVisibility(View.INVISIBLE);
					setRankBtn(2,true);
					mPullLyt1.setVisibility(View.GONE);
					mPullLyt2.setVisibility(View.VISIBLE);
					dateTxt1.setVisibility(View.INVISIBLE);
					dateTxt2.setVisibility(mData2.isEmpty()?View.INVISIBLE:View.VISIBLE);
				}
				else
				{
					new VibratorUtil(mActivity).startVibrator();
					if(!mData2.isEmpty())
					{
						mListView2.setSelection(0);
						mPullLyt2.refreshPull();
					}
				}
				break;
			default:
				break;
			}
		}	
	}
	
	/**
	 * Resets photo and gif paging and the photo date label, then reloads the current tab with selection
	 * pruning on. Selected photos not present in the first page are dropped from the selection.
	 */
	public void refreshDataOnActivityResume()
	{
		// With fromImgId at 0, getSystemPhoto clears mData1 and chatInfoList1 before reloading;
		// resetting ifGotAllContent lets bottom-edge paging run again.
		fromImgId = 0;
		fromGifId = 0;
		ifGotAllContent = false;
		firstImgDate = 0;
		
		refreshData(true,false);
	}
	
	public void setEmojiMode(boolean emojiMode)
	{
		this.emojiMode = emojiMode;
	}
	
	/**
	 * Dispatches to one loader by type and emojiMode. Each loader fills and returns the list it
	 * was given, so the adapters stay bound to the same list objects. Failures are swallowed,
	 * which leaves the list as far as it was built.
	 */
	private void refreshData(Boolean refreshSelectedList,boolean refreshPos)
	{
		try 
		{
			if(type == 1)
			{
				// The enlarged view is closed before the rows under it change.
				mAlbumItemAdapter1.hideBigImgDialog();
				
				mData1 = getSystemPhoto(mData1,refreshSelectedList);
				mAlbumItemAdapter1.notifyDataSetChanged();
				mPullLyt1.refreshPull();
				
				if(refreshPos && !mData1.isEmpty())
				{
					int albumSelection = mActivity.albumSelection;
					int dataSize = mData1.size();
				}
			}
			else if(type == 2)
			{
				if(emojiMode)
				{
					mData2 = getSystemGif(mData2);
					mAlbumItemAdapter2.notifyDataSetChanged();
					mPullLyt2.refreshPull();
				}
				else
				{
					mData2 = getSystemVedio(mData2,refreshSelectedList);
					mAlbumItemAdapter2.notifyDataSetChanged();
					mPullLyt2.refreshPull();
				}
			}
		} catch (Exception e) 
		{
		}
		
	}
	
	/**
	 * One list row holding up to three items. Unused slots have path "" and id 0. time is the
	 * first item's date. Durations are non-zero only for videos.
	 */
	public class SystemImg 
	{
		private volatile String path0="",path1="",path2="";
		private volatile long id0 = 0,id1 =0,id2=0,time=0;
		private volatile int duration0 = 0,duration1 = 0,duration2 = 0;
		
		public SystemImg(String path0,String path1,String path2,long id0,long id1,long id2,int duration0,int duration1,int duration2,long time)
		{
			this.path0 = path0;
			this.path1 = path1;
			this.path2 = path2;
			this.id0 = id0;
			this.id1 = id1;
			this.id2 = id2;
			this.duration0 = duration0;
			this.duration1 = duration1;
			this.duration2 = duration2;
			this.time = time;
		}
		
		public long getTime()
		{
			return time;
		}
		
		public String getPath0()
		{
			return path0;
		}

		public String getPath1()
		{
			return path1;
		}
		
		public String getPath2()
		{
			return path2;
		}
		
		public long getId0()
		{
			return id0;
		}
		
		public long getId1()
		{
			return id1;
		}
		
		public long getId2()
		{
			return id2;
		}
		
		public int getDuration0()
		{
			return duration0;
		}
		
		public int getDuration1()
		{
			return duration1;
		}
		
		public int getDuration2()
		{
			return duration2;
		}
	}
	
	/**
	 * 获取本地图片
	 * @param refreshSelectedPathList 是否要重新选择已选图片
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public CopyOnWriteArrayList<SystemImg> getSystemPhoto(CopyOnWriteArrayList<SystemImg> imgInfoList,boolean refreshSelectedPathList)
	{    	
        // Loads one page of photos, newest MediaStore id first. Each query asks for at most 1000
        // rows with ids below fromImgId and keeps the first 600 usable ones, packed three to a
        // row. It returns the list it was given.
        Cursor cursor = null;
        try 
        {
            String[] projection = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.DATA };
            // From Android O the sort order and limit go through query-argument bundles; older
            // versions append LIMIT to the sort-order string instead.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        { 
            	Bundle mBundle = new Bundle();
            	mBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            	mBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media._ID});
            	mBundle.putInt(ContentResolver.QUERY_ARG_LIMIT,countEveryTime1);
                // Four MIME types are matched through bound arguments. After the first page an id
                // bound is added, e.g. with fromImgId 5230 only ids below 5230 come back.
                mBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "("+MediaStore.Images.Media.MIME_TYPE+"=?"+" or "+MediaStore.Images.Media.MIME_TYPE+"=?"+" or "+MediaStore.Images.Media.MIME_TYPE+"=?"+" or "+MediaStore.Images.Media.MIME_TYPE+"=?)"+(fromImgId>0?(" and "+MediaStore.Images.Media._ID+"<"+fromImgId):""));
                mBundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,new String[]{"image/jpeg","image/png","image/jpg","image/heic"});

                cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,mBundle,null);
            }
            else
            {
            	cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, "("+MediaStore.Images.Media.MIME_TYPE+"=?"+" or "+MediaStore.Images.Media.MIME_TYPE+"=?"+" or "+MediaStore.Images.Media.MIME_TYPE+"=?"+" or "+MediaStore.Images.Media.MIME_TYPE+"=?)"+(fromImgId>0?(" and "+MediaStore.Images.Media._ID+"<"+fromImgId):""),new String[]{"image/jpeg","image/png","image/jpg","image/heic"},MediaStore.Images.Media._ID+" DESC LIMIT "+countEveryTime1);
            }
            
            // Only the first page clears the rows and chat infos; later pages append to them.
            if(0 == fromImgId)
            {
            	chatInfoList1.clear();
            	imgInfoList.clear();
            }

            // tempArrayListList collects the selected ids seen in this page, which the pruning
            // step at the end uses.
            ArrayList<String> tempArrayListList = new ArrayList<String>(),
            		imgList = new ArrayList<String>();
            ArrayList<Long> idList = new ArrayList<Long>(),
            		timeList = new ArrayList<Long>();
            int avalibleCount = 0;
            
            if(cursor != null && cursor.moveToFirst()) 
            {
            	// Declared outside the loop, so a failed date read keeps the previous row's value
            	// instead of 0.
            	long time = 0;
            	do 
	        	{
            		String imagePath;
					long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					try 
					{
						time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
						// Only the first positive date seen since the last reset sets the photo
						// date label.
						if(0 == firstImgDate && time > 0)
						{
							firstImgDate = time;
							try 
							{
								dateTxt1.setText(new SimpleDateFormat("yyyy-M", Locale.getDefault()).format(new Date(firstImgDate)));
							} catch (Exception e) 
							{
							}
						}
					} catch (Exception e) 
					{
					}
            		
		             // Advances for every row read, usable or not, so the next page begins below
		             // the last row examined; after stopping at 600 usable items that is the 600th
		             // one.
		             fromImgId = _id;
		
		 			// Photo entries are identified by their id as a string, not by file path;
		 			// selection, ChatInfo and pathIdMap all use this key.
		 			imagePath = String.valueOf(_id);
		 			
		 			// Starts true, so rows with no DATA path, or whose file check throws, are
		 			// kept; only files that are missing or zero-length are skipped.
		 			boolean pass = true;
	             	try 
					{
		             	String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
	             		if(null != path && !path.isEmpty())
	             		{
	             			File file = new File(path);
		             		if(file.exists())
			             	{
		             			if(0 == file.length())
		             			{
		             				pass = false;
		             			}
			             	}
		             		else
		             		{
	             				pass = false;
		             		}
	             		}
					} catch (Exception e) 
					{
					}
	             	
	             	if(pass)
	             	{
	             		avalibleCount++;
	             		
						// Only used when pruning: records selected ids that still exist in this
						// page.
						if(refreshSelectedPathList && selectedPathList.contains(imagePath))//刷新过并且与已选图片list重复
						{
							tempArrayListList.add(imagePath);
						}

						ChatInfo info = new ChatInfo(imagePath);
						chatInfoList1.add(info);
						
						imgList.add(imagePath);
						idList.add(_id);
						timeList.add(time);
		             	
		             	pathIdMap.put(imagePath, _id);
		             	
			             // Rows fill three at a time; e.g. seven usable photos give two full rows
			             // here and one leftover handled after the loop.
			             if(imgList.size() == 3)
			             {
			            	 SystemImg systemImg = new SystemImg(imgList.get(0),imgList.get(1),imgList.get(2),idList.get(0),idList.get(1),idList.get(2),0,0,0,timeList.get(0));
			            	 imgInfoList.add(systemImg);
			            	 imgList.clear();
			            	 idList.clear();
			            	 timeList.clear();
			             }

			             // Stops reading once the page holds countEveryTime2 usable items, even if
			             // the cursor has more rows.
			             if(avalibleCount == countEveryTime2)
			             {
			            	 break;
			             }
	             	}
	            } while (cursor.moveToNext());
            	// A leftover one or two items form a final short row, with blank slots.
            	if(imgList.size() == 1)
        		{
        			SystemImg systemImg = new SystemImg(imgList.get(0),"","",idList.get(0),0,0,0,0,0,timeList.get(0));
	            	imgInfoList.add(systemImg);
	            	imgList.clear();
        		}
        		else if(imgList.size() == 2)
        		{
        			SystemImg systemImg = new SystemImg(imgList.get(0),imgList.get(1),"",idList.get(0),idList.get(1),0,0,0,0,timeList.get(0));
	            	imgInfoList.add(systemImg);
	            	imgList.clear();
        		}
             }

            // A short page means the end was reached. A page of exactly 600 leaves the flag clear;
            // the following load then finds nothing and sets it.
            if(avalibleCount < countEveryTime2)
            {
            	ifGotAllContent = true;
            }
            
            // When pruning, the selection keeps only ids found in this page, in their original
            // order, so items selected further down or deleted are dropped. The list is rebuilt in
            // place because the adapters hold the same object.
            ArrayList<String> newSelectedList = new ArrayList<String>();
            if(refreshSelectedPathList)
            {
            	for(String s : selectedPathList)
            	{
            		if(tempArrayListList.contains(s))
            		{
            			newSelectedList.add(s);
            		}
            	}
            	
            	selectedPathList.clear();
            	for(String s : newSelectedList)
            	{
            		selectedPathList.add(s);
            	}
            }
        }
        catch (Exception e) 
        {
		} 
        finally 
        {
            // The cursor is closed on every path, including when an exception was swallowed above.
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return imgInfoList;
	}
	
	@TargetApi(Build.VERSION_CODES.O)
	public CopyOnWriteArrayList<SystemImg> getSystemGif(CopyOnWriteArrayList<SystemImg> imgInfoList)
	{    	
        // Loads one page of gifs with the same paging scheme as photos, using fromGifId. It does
        // no selection pruning and does not touch ifGotAllContent.
        Cursor cursor = null;
        try 
        {
            String[] projection = { MediaStore.Images.Media._ID,MediaStore.Images.Media.DATE_TAKEN,MediaStore.Images.Media.DATA };
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        { 
            	Bundle mBundle = new Bundle();
            	mBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            	mBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media._ID});
            	mBundle.putInt(ContentResolver.QUERY_ARG_LIMIT,countEveryTime1);
                mBundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "("+MediaStore.Images.Media.MIME_TYPE+"=?)"+(fromGifId>0?(" and "+MediaStore.Images.Media._ID+"<"+fromGifId):""));
                mBundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,new String[]{"image/gif"});

                cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,mBundle,null);
            }
            else
            {
            	cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection, "("+MediaStore.Images.Media.MIME_TYPE+"=?)"+(fromGifId>0?(" and "+MediaStore.Images.Media._ID+"<"+fromGifId):""),new String[]{"image/gif"},MediaStore.Images.Media._ID+" DESC LIMIT "+countEveryTime1);
            }
            // Only the first page clears the gif rows and chat infos.
            if(0 == fromGifId)
            {
            	chatInfoList2.clear();
            	imgInfoList.clear();
            }

            ArrayList<String> imgList = new ArrayList<String>();
            ArrayList<Long> idList = new ArrayList<Long>(),
            		timeList = new ArrayList<Long>();
            int avalibleCount = 0;
            
            if(cursor != null && cursor.moveToFirst()) 
            {
            	long time = 0;
            	do 
	        	{
					long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					// Here the row stores the real file path, while ChatInfo and pathIdMap use the
					// id string as photos do.
					String actualImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					try 
					{
						time = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
						// firstVideoDate is shared with the video loader, so whichever of the two
						// first finds a date sets dateTxt2.
						if(0 == firstVideoDate && time > 0)
						{
							firstVideoDate = time;
							try 
							{
								dateTxt2.setText(new SimpleDateFormat("yyyy-M", Locale.getDefault()).format(new Date(firstVideoDate)));
							} catch (Exception e) 
							{
							}
						}
					} catch (Exception e) 
					{
					}
            		
		             fromGifId = _id;
		
		 			String imagePath = String.valueOf(_id);
		 			// Starts false, unlike the photo loader, so a row with no DATA path is skipped
		 			// as well as missing or zero-length files.
		 			boolean pass = false;

	             	try 
					{
	             		if(null != actualImagePath && !actualImagePath.isEmpty())
	             		{
	             			File file = new File(actualImagePath);
		             		if(file.exists())
			             	{
		             			if(0 == file.length())
		             			{
		             				pass = false;
		             			}
		             			else
		             			{
		             				pass = true;
		             			}
			             	}
		             		else
		             		{
		             			pass = false;
		             		}
	             		}
					} catch (Exception e) 
					{
					}
	             	
	             	if(pass)
	             	{
	             		avalibleCount++;
	             		
	             		ChatInfo info = new ChatInfo(imagePath);
						chatInfoList2.add(info);
						
						imgList.add(actualImagePath);
						idList.add(_id);
						timeList.add(time);
		             	
		             	pathIdMap.put(imagePath, _id);
		             	
			             if(imgList.size() == 3)
			             {
			            	 SystemImg systemImg = new SystemImg(imgList.get(0),imgList.get(1),imgList.get(2),idList.get(0),idList.get(1),idList.get(2),0,0,0,timeList.get(0));
			            	 imgInfoList.add(systemImg);
			            	 imgList.clear();
			            	 idList.clear();
			            	 timeList.clear();
			             }

			             // Same cap of countEveryTime2 usable items per page as for photos.
			             if(avalibleCount == countEveryTime2)
			             {
			            	 break;
			             }
	             	}
	            } while (cursor.moveToNext());
            	if(imgList.size() == 1)
        		{
        			SystemImg systemImg = new SystemImg(imgList.get(0),"","",idList.get(0),0,0,0,0,0,timeList.get(0));
	            	imgInfoList.add(systemImg);
	            	imgList.clear();
        		}
        		else if(imgList.size() == 2)
        		{
        			SystemImg systemImg = new SystemImg(imgList.get(0),imgList.get(1),"",idList.get(0),idList.get(1),0,0,0,0,timeList.get(0));
	            	imgInfoList.add(systemImg);
	            	imgList.clear();
        		}
             }
        }
        catch (Exception e) 
        {
		} 
        finally 
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return imgInfoList;
	}
	
	@TargetApi(Build.VERSION_CODES.Q)
	public CopyOnWriteArrayList<SystemImg> getSystemVedio(CopyOnWriteArrayList<SystemImg> imgInfoList,boolean refreshSelectedPathList)
	{
        // Loads up to 999 of the newest videos in one query, with no paging and no MIME filter. It
        // rebuilds the rows from scratch on each call.
        Cursor cursor = null;
        try {
            String mediaPath = MediaStore.Video.Media.DATA;
            String[] projection = { MediaStore.Video.Media._ID,mediaPath,MediaStore.Video.Media.DURATION,MediaStore.Video.Media.DATE_TAKEN };

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
	        { 
            	Bundle mBundle = new Bundle();
            	mBundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            	mBundle.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Video.Media._ID});
            	mBundle.putInt(ContentResolver.QUERY_ARG_LIMIT,999);
                
                cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection,mBundle,null);
            }
            else
            {
            	cursor = mActivity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,projection, null,null,MediaStore.Video.Media._ID+" DESC LIMIT 999");
            }
            
            // Cleared on every call, because each call reloads the whole video list.
            chatInfoList2.clear();
            imgInfoList.clear();
            
            ArrayList<String> imgList = new ArrayList<String>();
            ArrayList<Long> idList = new ArrayList<Long>(),
            		timeList = new ArrayList<Long>();
            ArrayList<Integer> durationList = new ArrayList<Integer>();
            long time = 0;
            
            // If the query returns no cursor, this call throws and the catch below leaves both
            // lists empty.
            if(cursor.moveToFirst()) 
            {
            	do 
	        	{
	        		long _id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
	        		String imagePath = cursor.getString(cursor.getColumnIndex(mediaPath));
	        		int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
					try 
					{
						time = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN));
						if(0 == firstVideoDate && time > 0)
						{
							firstVideoDate = time;
							try 
							{
								dateTxt2.setText(new SimpleDateFormat("yyyy-M", Locale.getDefault()).format(new Date(firstVideoDate)));
							} catch (Exception e) 
							{
							}
						}
					} catch (Exception e) 
					{
					}
		             
	        		// A video is kept only if its file exists and its duration in milliseconds is
	        		// above 0 and below 1800000, i.e. under 30 minutes; a video of exactly 30
	        		// minutes is left out.
	        		if(imagePath != null && !imagePath.isEmpty())
	        		{
	        			if(new File(imagePath).exists())
	        			{
	        				if(duration > 0 && duration < 1800000)
			        		{
			        			ChatInfo info = new ChatInfo(imagePath);
			        			chatInfoList2.add(info);
			        			
			        			imgList.add(imagePath);
			        			idList.add(_id);
			        			durationList.add(duration);
			        			timeList.add(time);
			        			
			        			if(imgList.size() == 3)
								{
									// Each slot keeps its own duration; time comes from the row's
									// first video.
									SystemImg systemImg = new SystemImg(imgList.get(0),imgList.get(1),imgList.get(2),idList.get(0),idList.get(1),idList.get(2),durationList.get(0),durationList.get(1),durationList.get(2),timeList.get(0));
									imgInfoList.add(systemImg);
									imgList.clear();
									idList.clear();
									durationList.clear();
									timeList.clear();
								}
			        		}
			        
	        			}
	        		}
	             }while(cursor.moveToNext());
            	
	            if(imgList.size() == 1)
	    		{
	            	SystemImg systemImg = new SystemImg(imgList.get(0),"","",idList.get(0),0,0,durationList.get(0),0,0,timeList.get(0));
					imgInfoList.add(systemImg);
					imgList.clear();
	    		}
	    		else if(imgList.size() == 2)
	    		{
	    			SystemImg systemImg = new SystemImg(imgList.get(0),imgList.get(1),"",idList.get(0),idList.get(1),0,durationList.get(0),durationList.get(1),0,timeList.get(0));
					imgInfoList.add(systemImg);
					imgList.clear();
	    		}
            }
        } catch (Exception e) 
        {
        	// On any failure both lists are emptied, so the tab shows nothing rather than a
        	// partial set.
        	imgInfoList.clear();
        	chatInfoList2.clear();
		} 
        finally 
        {
            if(cursor != null) 
            {
                cursor.close();
            }
        }
        return imgInfoList;
    }
	
	public void setActivityChatListener(ActivityMsgDialog.ActivityChatListener mActivityChatListener)
	{
		this.mActivityChatListener = mActivityChatListener;
	}
	
	/**发送*/
	private void showMutiImgsProcessDialog()
	{
		// Runs only while the album is showing. It hands the selection to a follow-up dialog
		// picked by operationFlag; a flag with no matching branch does nothing.
		try 
		{
			if(mDialog != null && mDialog.isShowing())
			{
				// Only selected entries with a recorded id are copied; ConcurrentHashMap rejects
				// null values, so the containsKey check keeps unknown paths out.
				ConcurrentHashMap<String, Long> selectedImgpathIdMap = new ConcurrentHashMap<String, Long>();
				for(String path : selectedPathList)
				{
					if(pathIdMap.containsKey(path))
					{
						selectedImgpathIdMap.put(path, pathIdMap.get(path));
					}
				}
				
				if(operationFlag == MyParamsUtil.RC_OPEN_ALBUM_FOR_CHAT)
				{
					// The chat branch acts only while the chat dialog is showing; otherwise
					// nothing opens.
					ChatDialog mChatDialog = mActivity.getChatDialog(false);
					if(mChatDialog != null && mChatDialog.isShowing())
					{
						mProcessImgDialog= mChatDialog.showProcessMutiImgDialog(selectedPathList,selectedImgpathIdMap);
						mProcessImgDialog.setShareImgListener(new MyShareImgListener());
					}
				}
				else if(operationFlag == MyParamsUtil.RC_OPEN_ALBUM_FOR_ACTIVITY_CHAT)
				{
					if(mActivityChatListener != null)
					{
						mProcessImgDialog= mActivityChatListener.showProcessMutiImgDialog(selectedPathList,7,selectedImgpathIdMap);
						mProcessImgDialog.setShowBurnLyt(false);
						mProcessImgDialog.setShareImgListener(new MyShareImgListener());
					}
				}
				else if(operationFlag == MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS)
				{
					// For image processing the fixed topic, if any, is passed on; this album stays
					// open under the new dialog.
					mProcessImgDialog = new ProcessImgDialog(mActivity);
					if(topicFixed)
					{
						mProcessImgDialog.setTopicFixed(topicContent);
						mProcessImgDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
					}
					mProcessImgDialog.setShowBurnLyt(false);
					mProcessImgDialog.setSimpleImgMode(false);
					mProcessImgDialog.setImgPathList(selectedPathList);
					mProcessImgDialog.setSelectedPathIdMap(selectedImgpathIdMap);
					mProcessImgDialog.setShareImgListener(new MyShareImgListener());
					mProcessImgDialog.showDialog(null,MyParamsUtil.RC_OPEN_ALBUM_FOR_IMG_PROCESS,true);
				}
				else if(operationFlag == MyParamsUtil.RC_OPEN_ALBUM_FOR_PDF)
				{
					// For PDF output the album closes once MyPdfListener reports that the PDF was
					// created.
					PdfImgsDialog mPdfImgsDialog = new PdfImgsDialog(mActivity);
					mPdfImgsDialog.setPdfListener(new MyPdfListener());
					mPdfImgsDialog.showDialog(selectedPathList);
				}
				else if(operationFlag == MyParamsUtil.RC_OPEN_ALBUM_FOR_LONG_IMG)
				{
					// For long images the album closes when MyProcessImgListener.completed fires.
					mProcessImgDialog = new ProcessImgDialog(mActivity);
					mProcessImgDialog.setShowBurnLyt(false);
					mProcessImgDialog.setSimpleImgMode(false);
					mProcessImgDialog.setImgPathList(selectedPathList);
					mProcessImgDialog.setSelectedPathIdMap(selectedImgpathIdMap);
					mProcessImgDialog.setProcessImgListener(new MyProcessImgListener());
					mProcessImgDialog.setShareImgListener(new MyShareImgListener());
					mProcessImgDialog.showDialog(null,MyParamsUtil.RC_OPEN_ALBUM_FOR_LONG_IMG,true);
				}
				else if(operationFlag == MyParamsUtil.RC_OPEN_ALBUM_FOR_EDIT)
				{
					mProcessImgDialog = new ProcessImgDialog(mActivity);
					mProcessImgDialog.setShowBurnLyt(false);
					mProcessImgDialog.setSimpleImgMode(false);
					mProcessImgDialog.setImgPathList(selectedPathList);
					mProcessImgDialog.setSelectedPathIdMap(selectedImgpathIdMap);
					mProcessImgDialog.showDialog(null,MyParamsUtil.RC_OPEN_ALBUM_FOR_EDIT,true);
					// For editing the album closes itself 650 ms after opening the editor, using
					// the dialogWindowAnim15 exit animation.
					dismissDialogDelay(R.style.dialogWindowAnim15,650);
				}
			}
		} catch (Exception e) 
		{
		}
	}
	
	/**
	 * Only completed acts: it closes the album 10 ms later with the dialogWindowAnim7 style.
	 */
	private class MyProcessImgListener implements ProcessImgDialog.ProcessImgListener
	{

		@Override
		public void sendImg(Bitmap bmp,String newImgPath,ImageView thumbImgVw,boolean isLocalImg,boolean isCompressed,String sizeLevelRate,String newPath)
		{
			//do nothing
		}

		@Override
		public void confirmImg(Bitmap bmp) 
		{
			//do nothing
		}

		@Override
		public void clearBurnImgList() 
		{
			//do nothing
		}

		@Override
		public void completed() 
		{
			try 
			{
				dismissDialogDelay(R.style.dialogWindowAnim7,10);
			} catch (Exception e) 
			{
			}
		}
		
	}
	
	/**
	 * When the PDF is created, closes the album 10 ms later with the dialogWindowAnim7 style.
	 */
	public class MyPdfListener implements PdfImgsDialog.PdfListener
	{
		
		@Override
		public void createComplete() 
		{
			try 
			{
				dismissDialogDelay(R.style.dialogWindowAnim7,10);
			} catch (Exception e) 
			{
			}
		}
		
	}
	
	/**添加*/
	private void confirmToAddImg()
	{
		// Returns the preselected list unchanged, plus every selected path not already preselected
		// along with its id, and then closes the album. The dialog closes even when no listener is
		// set.
		try 
		{
			if(mAddImgListener != null)
			{
				ArrayList<String> addImgList = new ArrayList<String>();
				HashMap<String, Long> selectedPathIdMap = new HashMap<String, Long>();
				for(String path : selectedPathList)
				{
					if(!preSelectedPathList.contains(path))
					{
						addImgList.add(path);
						// A path with no recorded id gets a null value, which HashMap accepts.
						selectedPathIdMap.put(path, pathIdMap.get(path));
					}
				}
				mAddImgListener.addImgToProcess(preSelectedPathList, addImgList, selectedPathIdMap);
			}
			if(mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception e) 
		{
		}
	}
	
	/**
	 * Receives the follow-up dialog's edited list and copies it into selectedPathList in place, so
	 * both adapters, which hold that object, see the change.
	 */
	private class MyShareImgListener implements ShareImgDialog.ShareImgListener
	{

		@Override
		public void changedImgList(CopyOnWriteArrayList<String> imgList) 
		{
			try 
			{
				selectedPathList.clear();
				for(String path : imgList)
				{
					selectedPathList.add(path);
				}
				
				// Hands the same list object back and redraws the photo rows so their check marks
				// match.
				mAlbumItemAdapter1.setSelectedPathList(selectedPathList);
				mAlbumItemAdapter1.notifyDataSetChanged();
			} catch (Exception e) 
			{
			}
		}
		
		
	}
	
	public void setAddImgListener(AddImgListener mAddImgListener)
	{
		this.mAddImgListener = mAddImgListener;
	}
	
	/**
	 * preSelectedList is the list given to setPreSelectedPathList; addImgList holds only new
	 * picks, and the map holds their ids.
	 */
	public interface AddImgListener
	{
		public void addImgToProcess(ArrayList<String> preSelectedList,ArrayList<String> addImgList,HashMap<String, Long> selectedPathIdMap);
	}
	
	/**时间计时器代码*/
	private void runDismiss()
	{
		// Called from the timer thread; Dialog.dismiss posts the work to the dialog's own thread
		// when called off it.
		try 
		{
			if(mDialog != null && mDialog.isShowing())
			{
				mDialog.dismiss();	
				mDialog = null;
			}
		} catch (Exception e) 
		{
		}
	}	
	
	/**
	 * Holds the album weakly so that a pending timer does not keep it reachable.
	 */
	private static class DismissTimeTask extends TimerTask
    {
		private WeakReference<AlbumDialog> reference;
		DismissTimeTask(AlbumDialog mAlbumDialog)
        { 
			reference = new WeakReference<AlbumDialog>(mAlbumDialog);
        } 
        
        @Override  
        public void run() 
        {  
        	reference.get().runDismiss();  
        } 
    }
	
	/**
	 * True only between showDialog and the next dismiss through this class, since every dismiss
	 * path here sets mDialog to null.
	 */
	public boolean isShowing()
	{
		return (mDialog != null && mDialog.isShowing());
	}
	
    private class MyClickListener implements View.OnClickListener
    {
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.dialog_album_title_back:
				// Back closes with the normal exit animation and keeps the dismiss listener, so
				// MyDismissListener runs.
				dismissDialog(false,true);
				break;
			case R.id.dialog_album_title_next:
				// Add mode returns the picks to the caller; otherwise a follow-up dialog opens
				// according to operationFlag.
				if(preSelectedPathListSize > 0)
				{
					confirmToAddImg();
				}
				else
				{
					showMutiImgsProcessDialog();
				}
				break;
			default:
				break;
			}
		}
    	
    }
    
    /**
     * Sets the exit animation at once and dismisses after delay milliseconds on a new Timer. It
     * does nothing if the dialog is not showing.
     */
    public void dismissDialogDelay(int sindowAnimations,int delay)
    {
    	try 
    	{
    		if(mDialog != null && mDialog.isShowing())
    		{
    			mDialog.getWindow().setWindowAnimations(sindowAnimations);
    	    	new Timer().schedule(new DismissTimeTask(this),delay);
    		}
		} catch (Exception e) 
		{
		}
    }
    
    /**
     * clearDismissListener true detaches MyDismissListener, so the outside listener is not told
     * and the title animation does not run; the cache is emptied here instead. anim false swaps in
     * the dialogWindowAnim7 style before dismissing.
     */
    public void dismissDialog(boolean clearDismissListener,boolean anim)
    {
    	try 
    	{
    		if(mDialog != null && mDialog.isShowing())
    		{
    			if(clearDismissListener)
    			{
    				mDialog.setOnDismissListener(null);
    			}
    			
    			if(!anim)
    			{
    				mDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim7);
    			}
    			
    			mDialog.dismiss();
    			
    			if(clearDismissListener)
    			{
    				myImageCache.clearAllCache();//清空缓存
    			}
    			mDialog = null;
    		}
		} catch (Exception e) 
		{
		}
    }
    
    /**
     * Runs on every dismiss that keeps the listener, including back, cancel-outside and the timed
     * dismisses: it empties the image cache, tells the outside listener, and hides the title
     * icons.
     */
    private class MyDismissListener implements DialogInterface.OnDismissListener
    {
		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			myImageCache.clearAllCache();//清空缓存
			
			if(mDismissListener != null)
			{
				mDismissListener.onDismiss();
			}
			
			/**处理标题字符动画效果*/
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
		}
    }
    
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener)
    {
    	mDismissListener = listener;
    }
    
    public void setDiscussImgListener(DiscussDialog.DiscussImgListener listener)
    {
    	mDiscussImgListener = listener;
    }
}
