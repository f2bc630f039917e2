/*
 * Shows local images, videos or GIFs in a list of rows, each holding up to three square cells, and
 * lets the user pick items by tapping a badge or by dragging sideways across cells. getView binds
 * each row at once with a thumbnail read from a small-file cache. It then starts a worker thread
 * (GetImageRunnable calling runGetImg) that loads the full bitmap, posts it to a MyImgHandler
 * built on the main thread, and writes any missing cache files afterwards. The selection lives in
 * selectedPathList and preSelectedPathList, which are shared by reference with the caller and with
 * ChatImgBigDialog. visibleImgVwHashMap and visibleSelectorHashMap map each path to the views
 * currently showing it, so the dialog can update them. Tapping a loaded cell opens a large-image
 * dialog, a video dialog or a GIF dialog, depending on the type fixed at construction.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrEmojiViewAdapter.RefreshEmojiList;
import com.community.chat.ChatImgBigDialog;
import com.community.chat.ChatImgBigDialog.ChatBigImgListener;
import com.community.chat.ChatImgBigDialog.ChatImgDialogDissmissListener;
import com.community.chat.ChatInfo;
import com.community.chat.GifDialog;
import com.community.dialog.AboutAppDialog.MySubViewDialogDismissListener;
import com.community.dialog.AlbumDialog.SystemImg;
import com.community.dialog.DiscussDialog.DiscussImgListener;
import com.community.dialog.SearchImgDialog.RefreshSearchImgListenr;
import com.community.dialog.VerifyShopDialog.VerifyShopListener;
import com.community.dialog.VideoDialog;
import com.community.dialog.VideoDialog.VideoSendListener;
import com.community.other.HandleLocalBitmap;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyBitmapUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlbumItemAdapter extends BaseAdapter {
	/**
	 * The content type is fixed in the constructor. It picks the cache-file prefixes, how
	 * runGetImg builds a full bitmap on a cache miss, and which dialog a tap opens.
	 */
	public static final int TYPE_IMG=0;
	public static final int TYPE_VIDEO=1;
	public static final int TYPE_GIF=2;

	private CommunityActivity mActivity;
	/**
	 * Each element is one list row with up to three items (path0..path2, id0..id2,
	 * duration0..duration2). An empty path marks a blank cell, which getView hides.
	 */
	private CopyOnWriteArrayList<SystemImg> mData;
	private ArrayList<ChatInfo> chatInfoList;
	private int screenWidth;
	/**
	 * imgVwL is the side of every square cell in pixels and takes the same value as
	 * getImgFromLocalLegth. imgVw1MW is the left and right margin of the middle cell, 2.5% of the
	 * screen width: for a 1080 px screen that is 27 px.
	 */
	private int imgVwL,imgVw1MW;
	private int  type=TYPE_IMG;
	/**
	 * Each prefix is joined with an item id to name a cache file: the SMALL prefix for thumbnails
	 * written at quality 10, the other for full bitmaps written at quality 100. For a type other
	 * than the three constants both stay empty.
	 */
	private String FILE_NAME_HEAD_SMALL="",
			FILE_NAME_HEAD="";
	private int scrollDirection=0;
	private int visibleItemCount=0;
	/**
	 * When true, getView neither sizes nor refreshes the selection badges and hides the overlay
	 * views, and ImgTouchListener ignores every event, so drag selection is off.
	 */
	private boolean simpleImgMode=true;
	private ChatImgBigDialog mChatImgBigDialog;
	/**
	 * Maps a path to the ImageView currently bound to it. getView removes the old path whenever a
	 * recycled cell changes path or goes blank, so the map only holds paths that are on screen.
	 */
	private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
	private ConcurrentHashMap<String, TextView> visibleSelectorHashMap;
	private VerifyShopListener mVerifyShopListener;
	/**
	 * Paths already selected when the screen opened. They are drawn with the "pre" circle at half
	 * alpha. A drag never removes them, and a badge tap on one only opens a confirm dialog.
	 */
	private volatile ArrayList<String> preSelectedPathList=new ArrayList<String>();
	/**
	 * Size of the pre-selected list as it was passed in. SelecterListener compares it with the
	 * current sizes when deciding whether to show the next button.
	 */
	private int preSelectedPathListSize=0;
	/**
	 * A single pending long-press timer shared by every touch listener. It is replaced on each
	 * ACTION_DOWN and cancelled on ACTION_UP, or once a drag leaves its start cell.
	 */
	private Timer imgLongClickTimer=null;
	/**
	 * Default limit of 9 selected paths. Once it is reached, unselected cells are dimmed to alpha
	 * 0.5 and their rings are hidden.
	 */
	private int operationFlag,maxSelectedCount=9;
	/**
	 * Insertion order is the selection order: a badge shows indexOf(path) + 1, so the third path
	 * added shows "3".
	 */
	private ArrayList<String> selectedPathList=new ArrayList<String>();
	private RefreshSearchImgListenr mRefreshSearchImgListenr;
	private RefreshEmojiList mRefreshEmojiList=null;
	private int getImgFromLocalLegth;
	private TextView nextTx;
	/**
	 * Set when the large-image dialog opens and cleared by
	 * MyChatImgDialogDissmissListener.dismiss, so a second tap before the dismiss cannot open
	 * another dialog.
	 */
	private volatile boolean openImgLock=false;
	private String topicContent="";
	private boolean topicFixed=false;
	private RelativeLayout mainLyt=null,innerTitleLyt=null;

	private VideoSendListener mVideoSendListener = null;
	private int navigationBarH;
	private MyProgressDialog mMyProgressDialog;
	private DiscussImgListener mDiscussImgListener=null;

	/**
	 * what-codes handled by handleMy. They are posted from worker threads and the long-press timer
	 * so that the work runs on myHandler's thread.
	 */
	private final int
			MSG_REFRESH=1,MSG_LONG_CLICK_ITEM=2,
			MSG_HIDE_PROGRESS=3,MSG_SHOW_PROGRESS=4,
			MSG_TOAST=5,MSG_SHOW_VIDEO_DIALOG =6;
	private MyHandler myHandler;
	private PullRefreshLinearLayout mPullLyt1;
	private ListView mListView1;
	/**
	 * Side of a selection badge, 9% of the screen width: 97 px on a 1080 px screen after
	 * truncation.
	 */
	private int selecterL;

	/**
	 * Both imgVwL and getImgFromLocalLegth come from the same argument, so the cell size and the
	 * decode size always match. myHandler uses the Looper of the constructing thread, so the
	 * adapter must be built on the main thread for handleMy to touch views.
	 */
	public AlbumItemAdapter(CommunityActivity mActivity, CopyOnWriteArrayList<SystemImg> mData,
							int getImgFromLocalLegth, ArrayList<ChatInfo> chatInfoList, int type, PullRefreshLinearLayout mPullLyt, ListView mListView) {
		super();
		this.mActivity=mActivity;
		screenWidth=mActivity.screenWidth;
		imgVw1MW=(int)(screenWidth*0.025f);
		this.mData=mData;
		this.imgVwL=getImgFromLocalLegth;
		this.getImgFromLocalLegth=getImgFromLocalLegth;
		navigationBarH=mActivity.navigationBarH;
		this.chatInfoList=chatInfoList;
		visibleImgVwHashMap=new ConcurrentHashMap<String, ImageView>();
		visibleSelectorHashMap=new ConcurrentHashMap<String, TextView>();
		this.mPullLyt1=mPullLyt;
		this.mListView1=mListView;
		selecterL=(int)(screenWidth*0.09f);
		this.type=type;
		// TYPE_IMG and TYPE_GIF share the image cache prefixes. The id, not the path, keeps their
		// files apart.
		if (type == TYPE_IMG||type==TYPE_GIF) {
			FILE_NAME_HEAD_SMALL=".albumImgSmall";
			FILE_NAME_HEAD=".sysImg";
		}else if (type==TYPE_VIDEO) {
			FILE_NAME_HEAD_SMALL=".albumVideoSmall";
			FILE_NAME_HEAD=".sysVideo";
		}

		// The progress dialog is created once here and shown or closed only through
		// MSG_SHOW_PROGRESS and MSG_HIDE_PROGRESS.
		myHandler=new MyHandler(this);
		mMyProgressDialog=new MyProgressDialog(mActivity, screenWidth);
	}

	public void setRefreshSearchImgListenr(RefreshSearchImgListenr mRefreshSearchImgListenr) {
		this.mRefreshSearchImgListenr = mRefreshSearchImgListenr;
	}

	@Override
	public int getCount() {
		
		return mData.size();
	}

	@Override
	public Object getItem(int position) {

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	/**
	 * 设置滑动信息
	 * @param scrollDirection
	 * @param visibleItemCount
	 */
	public void setScrollExtraInfo(int scrollDirection,int visibleItemCount) {
		this.scrollDirection=scrollDirection;
		this.visibleItemCount=visibleItemCount;
	}
	
	
	public void setVerifyShopListener(VerifyShopListener mVerifyShopListener) {
		this.mVerifyShopListener = mVerifyShopListener;
	}
	
	public void setSimpleImgMode(boolean simpleImgMode) {
		this.simpleImgMode = simpleImgMode;
	}
	
	public void setNextTx(TextView nextTx) {
		this.nextTx = nextTx;
	}
	
	
	public void setOperationFlag(int operationFlag) {
		this.operationFlag = operationFlag;
	}
	
	/**
	 * Keeps the caller's list object rather than a copy, so removals made here are seen by the
	 * caller. Its size is recorded at this moment for the next-button rule in SelecterListener.
	 */
	public void setPreSelectedPathList(ArrayList<String> preSelectedPathList) {
		this.preSelectedPathList = preSelectedPathList;
		this.preSelectedPathListSize=preSelectedPathList.size();
	}

	/**
	 * Binds one row of up to three cells. Views are built only for a new convertView, and each
	 * cell is then rebound only when its path changed or it has no drawable. Full bitmaps are
	 * loaded off the main thread and applied later by handleMyimg.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder myViewHolder=null;
		SystemImg mSystemImg=mData.get(position);
		try {
			// A recycled view carries its MyViewHolder as its tag, so its sizes and visibilities
			// stay as they were set for the type and simpleImgMode in force when it was inflated.
			if (convertView != null) {
				myViewHolder = (MyViewHolder) convertView.getTag();
			} else {
				myViewHolder = new MyViewHolder();
				// Cell and badge sizes are derived from the screen width. Changing simpleImgMode
				// later does not resize rows that are already inflated.
				try {
					convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_album, null);
					myViewHolder.allLyt = (LinearLayout) convertView.findViewById(R.id.item_album_lyt);
					ViewGroup.MarginLayoutParams alllayoutParams = (MarginLayoutParams) myViewHolder.allLyt.getLayoutParams();
					alllayoutParams.topMargin = (int) (screenWidth * 0.025f);
					myViewHolder.allLyt.setLayoutParams(alllayoutParams);

					myViewHolder.lyt0 = (RelativeLayout) myViewHolder.allLyt.findViewById(R.id.item_album_lyt0);
					myViewHolder.lyt1 = (RelativeLayout) myViewHolder.allLyt.findViewById(R.id.item_album_lyt1);
					myViewHolder.lyt2 = (RelativeLayout) myViewHolder.allLyt.findViewById(R.id.item_album_lyt2);
					ViewGroup.MarginLayoutParams imgvw0layoutParams = (MarginLayoutParams) myViewHolder.lyt0.getLayoutParams();
					imgvw0layoutParams.width = imgVwL;
					imgvw0layoutParams.height = imgVwL;
					myViewHolder.lyt0.setLayoutParams(imgvw0layoutParams);

					// 设置imageview宽度
					ViewGroup.MarginLayoutParams imgvw1layoutParams = (MarginLayoutParams) myViewHolder.lyt1.getLayoutParams();
					imgvw1layoutParams.width = imgVwL;
					imgvw1layoutParams.height = imgVwL;
					imgvw1layoutParams.setMargins(imgVw1MW, 0, imgVw1MW, 0);
					myViewHolder.lyt1.setLayoutParams(imgvw1layoutParams);

					ViewGroup.MarginLayoutParams imgvw2layoutParams = (MarginLayoutParams) myViewHolder.lyt2.getLayoutParams();
					imgvw2layoutParams.width = imgVwL;
					imgvw2layoutParams.height = imgVwL;
					myViewHolder.lyt2.setLayoutParams(imgvw2layoutParams);

					myViewHolder.imgVw0 = (ImageView) myViewHolder.lyt0.findViewById(R.id.item_album_img0);
					myViewHolder.imgVw1 = (ImageView) myViewHolder.lyt1.findViewById(R.id.item_album_img1);
					myViewHolder.imgVw2 = (ImageView) myViewHolder.lyt2.findViewById(R.id.item_album_img2);
					myViewHolder.preView0 = myViewHolder.lyt0.findViewById(R.id.item_album_pre_img0);
					myViewHolder.preView1 = myViewHolder.lyt1.findViewById(R.id.item_album_pre_img1);
					myViewHolder.preView2 = myViewHolder.lyt2.findViewById(R.id.item_album_pre_img2);
					myViewHolder.imgVw0.setTag("");
					myViewHolder.imgVw1.setTag("");
					myViewHolder.imgVw2.setTag("");
					myViewHolder.selecter0 = (TextView) myViewHolder.lyt0.findViewById(R.id.item_album_selecter0);
					myViewHolder.selecter1 = (TextView) myViewHolder.lyt1.findViewById(R.id.item_album_selecter1);
					myViewHolder.selecter2 = (TextView) myViewHolder.lyt2.findViewById(R.id.item_album_selecter2);
					myViewHolder.duration0 = (TextView) myViewHolder.lyt0.findViewById(R.id.item_video_duration0);
					myViewHolder.duration1 = (TextView) myViewHolder.lyt1.findViewById(R.id.item_video_duration1);
					myViewHolder.duration2 = (TextView) myViewHolder.lyt2.findViewById(R.id.item_video_duration2);

					int selecterMT = (int) (screenWidth * 0.0f);
					int selecterMR = (int) (screenWidth * 0.0f);
					float selectTxtSize = screenWidth * 0.035f;

					int durationPW = (int) (screenWidth * 0.02f);
					int durationPH = (int) (screenWidth * 0.01f);
					int durationMR = (int) (screenWidth * 0.02f);
					int durationMB = (int) (screenWidth * 0.02f);

					// Only video rows show duration labels, in bold, sized at 2.6% of the screen
					// width, with the overlay views hidden.
					if (type == TYPE_VIDEO) {
						myViewHolder.preView0.setVisibility(View.INVISIBLE);
						myViewHolder.preView1.setVisibility(View.INVISIBLE);
						myViewHolder.preView2.setVisibility(View.INVISIBLE);

						float durationTextsize = screenWidth * 0.026f;
						myViewHolder.duration0.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextsize);
						myViewHolder.duration1.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextsize);
						myViewHolder.duration2.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTextsize);

						myViewHolder.duration0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						myViewHolder.duration1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						myViewHolder.duration2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

						myViewHolder.duration0.setVisibility(View.VISIBLE);
						myViewHolder.duration1.setVisibility(View.VISIBLE);
						myViewHolder.duration2.setVisibility(View.VISIBLE);

						myViewHolder.duration0.setPadding(durationPW, durationPH, durationPW, durationPH);
						myViewHolder.duration1.setPadding(durationPW, durationPH, durationPW, durationPH);
						myViewHolder.duration2.setPadding(durationPW, durationPH, durationPW, durationPH);

						ViewGroup.MarginLayoutParams duration0Params = (MarginLayoutParams) myViewHolder.duration0.getLayoutParams();
						duration0Params.setMargins(0, 0, durationMR, durationMB);
						myViewHolder.duration0.setLayoutParams(duration0Params);
						ViewGroup.MarginLayoutParams duration1Params = (MarginLayoutParams) myViewHolder.duration1.getLayoutParams();
						duration1Params.setMargins(0, 0, durationMR, durationMB);
						myViewHolder.duration1.setLayoutParams(duration1Params);
						ViewGroup.MarginLayoutParams duration2Params = (MarginLayoutParams) myViewHolder.duration2.getLayoutParams();
						duration2Params.setMargins(0, 0, durationMR, durationMB);
						myViewHolder.duration2.setLayoutParams(duration2Params);

					}
					// In selection mode each badge starts empty and visible; getView then fills it
					// from selectedPathList.
					if (!simpleImgMode) {

						ViewGroup.MarginLayoutParams selecter0Params = (MarginLayoutParams) myViewHolder.selecter0.getLayoutParams();
						selecter0Params.width = selecterL;
						selecter0Params.height = selecterL;
						selecter0Params.setMargins(0, selecterMT, selecterMR, 0);
						myViewHolder.selecter0.setLayoutParams(selecter0Params);
						ViewGroup.MarginLayoutParams selecter1Params = (MarginLayoutParams) myViewHolder.selecter1.getLayoutParams();
						selecter1Params.width = selecterL;
						selecter1Params.height = selecterL;
						selecter1Params.setMargins(0, selecterMT, selecterMR, 0);
						myViewHolder.selecter1.setLayoutParams(selecter1Params);
						ViewGroup.MarginLayoutParams selecter2Params = (MarginLayoutParams) myViewHolder.selecter2.getLayoutParams();
						selecter2Params.width = selecterL;
						selecter2Params.height = selecterL;
						selecter2Params.setMargins(0, selecterMT, selecterMR, 0);
						myViewHolder.selecter2.setLayoutParams(selecter2Params);

						myViewHolder.selecter0.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTxtSize);
						myViewHolder.selecter1.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTxtSize);
						myViewHolder.selecter2.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectTxtSize);
						myViewHolder.selecter0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						myViewHolder.selecter1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						myViewHolder.selecter2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						myViewHolder.selecter0.setText("");
						myViewHolder.selecter1.setText("");
						myViewHolder.selecter2.setText("");

						myViewHolder.selecter0.setVisibility(View.VISIBLE);
						myViewHolder.selecter1.setVisibility(View.VISIBLE);
						myViewHolder.selecter2.setVisibility(View.VISIBLE);
						myViewHolder.preView0.setVisibility(View.VISIBLE);
						myViewHolder.preView1.setVisibility(View.VISIBLE);
						myViewHolder.preView2.setVisibility(View.VISIBLE);
					} else {
						myViewHolder.preView0.setVisibility(View.INVISIBLE);
						myViewHolder.preView1.setVisibility(View.INVISIBLE);
						myViewHolder.preView2.setVisibility(View.INVISIBLE);
					}
					myViewHolder.end = convertView.findViewById(R.id.item_album_end);
					ViewGroup.MarginLayoutParams avengroclayoutParams = (MarginLayoutParams) myViewHolder.end.getLayoutParams();
					// The bottom spacer is 30% of the screen width plus the navigation bar height:
					// on a 1080 px screen with a 126 px bar that is 324 + 126 = 450 px.
					avengroclayoutParams.height = (int) (screenWidth * 0.3f) + navigationBarH;
					myViewHolder.end.setLayoutParams(avengroclayoutParams);


					convertView.setTag(myViewHolder);
				} catch (Exception | OutOfMemoryError e) {
					return convertView;
				}
			}
			// Only the last row shows the spacer; every other row collapses it with GONE.
			if (position == mData.size() - 1) {
				myViewHolder.end.setVisibility(View.VISIBLE);
			} else {
				myViewHolder.end.setVisibility(View.GONE);
			}
			// A cell's pathN stays empty unless it is rebound below. GetImageRunnable skips empty
			// paths, so a cell that already shows its image is not loaded again.
			String path0 = "", path1 = "", path2 = "";
			long id0, id1, id2;
			id0 = mSystemImg.getId0();
			id1 = mSystemImg.getId1();
			id2 = mSystemImg.getId2();

			// These flags record thumbnail cache hits, so runGetImg only writes a thumbnail file
			// when none was read here.
			boolean small0Exists = false, small1Exists = false, small2Exists = false;
			String path = mSystemImg.getPath0();
			if (!path.isEmpty()) {
				if (type == TYPE_VIDEO) {
					myViewHolder.duration0.setText(VideoUtil.getVideoDurationUs(mSystemImg.getDuration0()));
				}
				// Rebind when the cell now shows another path, or when it has the right path but
				// no drawable, for example after a failed load.
				if (!path.equals(myViewHolder.imgVw0.getTag()) || myViewHolder.imgVw0.getDrawable() == null) {
					// The recycled cell's previous path is dropped from both maps before the new
					// path is registered, so a path never points at a view that now shows
					// something else.
					String oldpath = String.valueOf(myViewHolder.imgVw0.getTag());
					if (!oldpath.isEmpty()) {
						visibleImgVwHashMap.remove(oldpath);
						visibleSelectorHashMap.remove(oldpath);
					}
					visibleImgVwHashMap.put(path, myViewHolder.imgVw0);
					visibleSelectorHashMap.put(path, myViewHolder.selecter0);

					myViewHolder.imgVw0.setTag(path);
					path0 = path;
					MyBitmapUtil.recycleImageView(myViewHolder.imgVw0);
					// The thumbnail is read on the main thread. On a hit it is shown and the click
					// enabled at once; on a miss the click stays off until handleMyimg installs
					// one with the full bitmap.
					Bitmap imgBitmap = HandleLocalBitmap.readImgFile(mActivity, FILE_NAME_HEAD_SMALL + id0);
					if (imgBitmap != null) {
						small0Exists = true;
						myViewHolder.imgVw0.setImageBitmap(imgBitmap);
						myViewHolder.imgVw0.setOnClickListener(new ImgClickListener(position, 0, myViewHolder.imgVw0, imgBitmap, mSystemImg.getDuration0(), myViewHolder.selecter0, id0));
					} else {
						myViewHolder.imgVw0.setOnClickListener(null);
					}
					myViewHolder.selecter0.setOnClickListener(new SelecterListener(myViewHolder.imgVw0, path));
				}
				// Badge states: a selected path shows its order number, with the pre circle and
				// half alpha if it was pre-selected. An unselected path shows an empty ring, or is
				// dimmed with no ring once the limit is reached, e.g. with a limit of 9 and 9
				// selected.
				if (!simpleImgMode) {
					if (selectedPathList.contains(path)) {
						myViewHolder.selecter0.setText(String.valueOf(selectedPathList.indexOf(path) + 1));
						if (preSelectedPathList.contains(path)) {
							myViewHolder.selecter0.setBackgroundResource(R.drawable.album_selecter_circle_pre);
						} else {
							myViewHolder.selecter0.setBackgroundResource(R.drawable.album_selecter_circle);
						}
						myViewHolder.selecter0.setVisibility(View.VISIBLE);
						if (preSelectedPathList.contains(path)) {
							myViewHolder.imgVw0.setAlpha(0.5f);
						} else {
							myViewHolder.imgVw0.setAlpha(1.0f);
						}
					} else {
						myViewHolder.selecter0.setText("");
						myViewHolder.selecter0.setBackgroundResource(R.drawable.album_selecter_ring);
						if (selectedPathList.size() < maxSelectedCount) {
							myViewHolder.selecter0.setVisibility(View.VISIBLE);
							myViewHolder.imgVw0.setAlpha(1.0f);
						} else {
							myViewHolder.selecter0.setVisibility(View.INVISIBLE);
							myViewHolder.imgVw0.setAlpha(0.5f);
						}
					}
				}
				myViewHolder.lyt0.setVisibility(View.VISIBLE);
				// Every non-empty cell gets the long-click listener, whose onLongClick returns
				// true, so a long press does not also fire a click.
				myViewHolder.imgVw0.setOnLongClickListener(new ImgLongClickListener(myViewHolder.imgVw0, path));
			} else {
				myViewHolder.lyt0.setVisibility(View.INVISIBLE);
				String oldpath = String.valueOf(myViewHolder.imgVw0.getTag());
				if (!oldpath.isEmpty()) {
					visibleImgVwHashMap.remove(oldpath);
					visibleSelectorHashMap.remove(oldpath);
				}
				myViewHolder.imgVw0.setOnClickListener(null);
				myViewHolder.imgVw0.setOnLongClickListener(null);
				myViewHolder.imgVw0.setTag("");
				MyBitmapUtil.recycleImageView(myViewHolder.imgVw0);
			}

			// The middle cell follows the same steps as the first, using index 1 and the duration1
			// label.
			path = mSystemImg.getPath1();
			if (!path.isEmpty()) {
				if (type == TYPE_VIDEO) {
					myViewHolder.duration1.setText(VideoUtil.getVideoDurationUs(mSystemImg.getDuration1()));
				}
				if (!path.equals(myViewHolder.imgVw1.getTag()) || myViewHolder.imgVw1.getDrawable() == null) {
					String oldpath = String.valueOf(myViewHolder.imgVw1.getTag());
					if (!oldpath.isEmpty()) {
						visibleImgVwHashMap.remove(oldpath);
						visibleSelectorHashMap.remove(oldpath);
					}
					visibleImgVwHashMap.put(path, myViewHolder.imgVw1);
					visibleSelectorHashMap.put(path, myViewHolder.selecter1);

					myViewHolder.imgVw1.setTag(path);
					path1 = path;
					MyBitmapUtil.recycleImageView(myViewHolder.imgVw1);
					Bitmap imgBitmap = HandleLocalBitmap.readImgFile(mActivity, FILE_NAME_HEAD_SMALL + id1);
					if (imgBitmap != null) {
						small1Exists = true;
						myViewHolder.imgVw1.setImageBitmap(imgBitmap);
						myViewHolder.imgVw1.setOnClickListener(new ImgClickListener(position, 1, myViewHolder.imgVw1, imgBitmap, mSystemImg.getDuration1(), myViewHolder.selecter1, id1));
					} else {
						myViewHolder.imgVw1.setOnClickListener(null);
					}
					myViewHolder.selecter1.setOnClickListener(new SelecterListener(myViewHolder.imgVw1, path));
				}
				if (!simpleImgMode) {
					if (selectedPathList.contains(path)) {
						myViewHolder.selecter1.setText(String.valueOf(selectedPathList.indexOf(path) + 1));
						if (preSelectedPathList.contains(path)) {
							myViewHolder.selecter1.setBackgroundResource(R.drawable.album_selecter_circle_pre);
						} else {
							myViewHolder.selecter1.setBackgroundResource(R.drawable.album_selecter_circle);
						}
						myViewHolder.selecter1.setVisibility(View.VISIBLE);
						if (preSelectedPathList.contains(path)) {
							myViewHolder.imgVw1.setAlpha(0.5f);
						} else {
							myViewHolder.imgVw1.setAlpha(1.0f);
						}
					} else {
						myViewHolder.selecter1.setText("");
						myViewHolder.selecter1.setBackgroundResource(R.drawable.album_selecter_ring);
						if (selectedPathList.size() < maxSelectedCount) {
							myViewHolder.selecter1.setVisibility(View.VISIBLE);
							myViewHolder.imgVw1.setAlpha(1.0f);
						} else {
							myViewHolder.selecter1.setVisibility(View.INVISIBLE);
							myViewHolder.imgVw1.setAlpha(0.5f);
						}
					}
				}

				myViewHolder.lyt1.setVisibility(View.VISIBLE);
				myViewHolder.imgVw1.setOnLongClickListener(new ImgLongClickListener(myViewHolder.imgVw1, path));
			} else {
				myViewHolder.lyt1.setVisibility(View.INVISIBLE);
				String oldpath = String.valueOf(myViewHolder.imgVw1.getTag());
				if (!oldpath.isEmpty()) {
					visibleImgVwHashMap.remove(oldpath);
					visibleSelectorHashMap.remove(oldpath);
				}
				myViewHolder.imgVw1.setOnClickListener(null);
				myViewHolder.imgVw1.setOnLongClickListener(null);
				myViewHolder.imgVw1.setTag("");
				MyBitmapUtil.recycleImageView(myViewHolder.imgVw1);
			}
			// The third cell follows the same steps, using index 2.
			path = mSystemImg.getPath2();
			if (!path.isEmpty()) {
				if (type == TYPE_VIDEO) {
					myViewHolder.duration2.setText(VideoUtil.getVideoDurationUs(mSystemImg.getDuration2()));
				}
				if (!path.equals(myViewHolder.imgVw2.getTag()) || myViewHolder.imgVw2.getDrawable() == null) {
					String oldpath = String.valueOf(myViewHolder.imgVw2.getTag());
					if (!oldpath.isEmpty()) {
						visibleImgVwHashMap.remove(oldpath);
						visibleSelectorHashMap.remove(oldpath);
					}
					visibleImgVwHashMap.put(path, myViewHolder.imgVw2);
					visibleSelectorHashMap.put(path, myViewHolder.selecter2);

					myViewHolder.imgVw2.setTag(path);
					path2 = path;
					MyBitmapUtil.recycleImageView(myViewHolder.imgVw2);
					Bitmap imgBitmap = HandleLocalBitmap.readImgFile(mActivity, FILE_NAME_HEAD_SMALL + id2);
					if (imgBitmap != null) {
						small2Exists = true;
						myViewHolder.imgVw2.setImageBitmap(imgBitmap);
						// 设置图片监听事件
						myViewHolder.imgVw2.setOnClickListener(new ImgClickListener(position, 2, myViewHolder.imgVw2, imgBitmap, mSystemImg.getDuration2(), myViewHolder.selecter2, id2));
					} else {
						myViewHolder.imgVw2.setOnClickListener(null);
					}
					myViewHolder.selecter2.setOnClickListener(new SelecterListener(myViewHolder.imgVw2, path));
				}
				if (!simpleImgMode) {
					if (selectedPathList.contains(path)) {
						myViewHolder.selecter2.setText(String.valueOf(selectedPathList.indexOf(path) + 1));
						if (preSelectedPathList.contains(path)) {
							myViewHolder.selecter2.setBackgroundResource(R.drawable.album_selecter_circle_pre);
						} else {
							myViewHolder.selecter2.setBackgroundResource(R.drawable.album_selecter_circle);
						}
						myViewHolder.selecter2.setVisibility(View.VISIBLE);
						if (preSelectedPathList.contains(path)) {
							myViewHolder.imgVw2.setAlpha(0.5f);
						} else {
							myViewHolder.imgVw2.setAlpha(1.0f);
						}
					} else {
						myViewHolder.selecter2.setText("");
						myViewHolder.selecter2.setBackgroundResource(R.drawable.album_selecter_ring);
						if (selectedPathList.size() < maxSelectedCount) {
							myViewHolder.selecter2.setVisibility(View.VISIBLE);
							myViewHolder.imgVw2.setAlpha(1.0f);
						} else {
							myViewHolder.selecter2.setVisibility(View.INVISIBLE);
							myViewHolder.imgVw2.setAlpha(0.5f);
						}
					}
				}

				myViewHolder.lyt2.setVisibility(View.VISIBLE);
				myViewHolder.imgVw2.setOnLongClickListener(new ImgLongClickListener(myViewHolder.imgVw2, path));
			} else {
				String oldpath = String.valueOf(myViewHolder.imgVw2.getTag());
				if (!oldpath.isEmpty()) {
					visibleImgVwHashMap.remove(oldpath);
					visibleSelectorHashMap.remove(oldpath);
				}
				myViewHolder.imgVw2.setOnClickListener(null);
				myViewHolder.imgVw2.setOnLongClickListener(null);
				myViewHolder.imgVw2.setTag("");
				MyBitmapUtil.recycleImageView(myViewHolder.imgVw2);

				myViewHolder.lyt2.setVisibility(View.INVISIBLE);
			}
			// A handler is created for each bind and captures this bind's views, paths and ids. It
			// is created on the main thread, so its messages run there.
			MyImgHandler myHandler = new MyImgHandler(myViewHolder.imgVw0, myViewHolder.imgVw1, myViewHolder.imgVw2, path0, path1, path2, position, this,
					myViewHolder.selecter0, myViewHolder.selecter1, myViewHolder.selecter2,
					mSystemImg.getDuration0(), mSystemImg.getDuration1(), mSystemImg.getDuration2(), id0, id1, id2);
			// A new thread is started on every getView call. When all three pathN are empty,
			// runGetImg finds nothing to load and posts nothing.
			new Thread(new GetImageRunnable(myHandler, path0, path1, path2, myViewHolder.imgVw0, myViewHolder.imgVw1, myViewHolder.imgVw2, id0, id1, id2, small0Exists, small1Exists, small2Exists, this)).start();

			// One touch listener instance is shared by the row's three images and three badges, so
			// drag state is kept per row binding.
			ImgTouchListener mImgTouchListener = new ImgTouchListener();
			myViewHolder.imgVw0.setOnTouchListener(mImgTouchListener);
			myViewHolder.imgVw1.setOnTouchListener(mImgTouchListener);
			myViewHolder.imgVw2.setOnTouchListener(mImgTouchListener);
			myViewHolder.selecter0.setOnTouchListener(mImgTouchListener);
			myViewHolder.selecter1.setOnTouchListener(mImgTouchListener);
			myViewHolder.selecter2.setOnTouchListener(mImgTouchListener);
		}catch (Exception | OutOfMemoryError ignored){}
		return convertView;
	}

	/**
	 * Carries one row's bind values to a worker thread and holds the adapter only through a
	 * WeakReference.
	 */
	private static class GetImageRunnable implements Runnable {
		boolean small0Exists = false;
		boolean small1Exists = false;
		boolean small2Exists = false;
		private MyImgHandler mMyHandler;
		private String path0, path1, path2;
		private ImageView imgVw0, imgVw1, imgVw2;
		private long id0, id1, id2;
		private WeakReference<AlbumItemAdapter> reference;

		GetImageRunnable(MyImgHandler myHandler, String path0, String path1, String path2, ImageView imgVw0, ImageView imgVw1, ImageView imgVw2, long id0, long id1, long id2, boolean small0Exists, boolean small1Exists, boolean small2Exists, AlbumItemAdapter adapter) {
			mMyHandler = myHandler;
			this.path0 = path0;
			this.path1 = path1;
			this.path2 = path2;
			this.imgVw0 = imgVw0;
			this.imgVw1 = imgVw1;
			this.imgVw2 = imgVw2;
			this.id0 = id0;
			this.id1 = id1;
			this.id2 = id2;
			this.small0Exists = small0Exists;
			this.small1Exists = small1Exists;
			this.small2Exists = small2Exists;
			reference = new WeakReference<>(adapter);
		}

		@Override
		public void run() {
			reference.get().runGetImg(mMyHandler, path0, path1, path2, imgVw0, imgVw1, imgVw2, id0, id1, id2, small0Exists, small1Exists, small2Exists);
		}
	}

	/**
	 * Carries a video path and duration to runTranscodeVideo on a worker thread, holding the
	 * adapter weakly.
	 */
	private static class TranscodeVideoRunnable implements Runnable{
		private WeakReference<AlbumItemAdapter> reference;
		String path;
		int durationUs;

		TranscodeVideoRunnable(AlbumItemAdapter adapter,String p,int d){
			reference = new WeakReference<>(adapter);
			path=p;
			durationUs=d;
		}
		@Override
		public void run() {
			reference.get().runTranscodeVideo(path,durationUs);
		}
	}

	/**
	 * Receives a map from cell index (0 to 2) to bitmap on the thread it was built on and forwards
	 * it with the captured bind values to handleMyimg. It drops the message if the adapter has
	 * been collected.
	 */
	private static class MyImgHandler extends Handler {
		private int posRow = 0;
		private ImageView imgVw0, imgVw1, imgVw2;
		private String path0, path1, path2;
		private TextView selectedImg0, selectedImg1, selectedImg2;
		private int durationUs0, durationUs1, durationUs2;
		private long id0, id1, id2;
		private WeakReference<AlbumItemAdapter> reference;

		MyImgHandler(ImageView imgVw0, ImageView imgVw1, ImageView imgVw2, String path0, String path1, String path2, int posRow, AlbumItemAdapter adapter,
					 TextView selectedImg0, TextView selectedImg1, TextView selectedImg2,
					 int durationUs0, int durationUs1, int durationUs2, long id0, long id1, long id2) {
			this.imgVw0 = imgVw0;
			this.imgVw1 = imgVw1;
			this.imgVw2 = imgVw2;
			this.path0 = path0;
			this.path1 = path1;
			this.path2 = path2;
			this.posRow = posRow;
			this.selectedImg0 = selectedImg0;
			this.selectedImg1 = selectedImg1;
			this.selectedImg2 = selectedImg2;
			this.durationUs0 = durationUs0;
			this.durationUs1 = durationUs1;
			this.durationUs2 = durationUs2;
			this.id0 = id0;
			this.id1 = id1;
			this.id2 = id2;
			reference = new WeakReference<>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlbumItemAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.handleMyimg(imgVw0, imgVw1, imgVw2, path0, path1, path2, posRow, msg, selectedImg0, selectedImg1, selectedImg2, durationUs0, durationUs1, durationUs2, id0, id1, id2);
			}
		}
	}

	/**
	 * Forwards adapter-level messages to handleMy, and does nothing once the adapter has been
	 * collected.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<AlbumItemAdapter> reference;

		MyHandler(AlbumItemAdapter adapter){
			reference=new WeakReference<>(adapter);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AlbumItemAdapter adapter = reference.get();
			if (adapter != null) {
				adapter.handleMy(msg);
			}
		}
	}

	/**
	 * Runs on a worker thread. Each cell is handled only if its path is non-empty and the view's
	 * tag still equals it, meaning the view has not been rebound since getView. It reads the
	 * full-size cache first and on a miss builds the bitmap from the source for the current type.
	 * The results are sent as one message, and cache files are written only after that message is
	 * posted.
	 */
	private void runGetImg(MyImgHandler mMyHandler, String path0, String path1, String path2, ImageView imgVw0, ImageView imgVw1, ImageView imgVw2, long id0, long id1, long id2, boolean small0Exists, boolean small1Exists, boolean small2Exists) {
		try {
			Bitmap bmp;
			boolean put2Local0 = false, put2Local1 = false, put2Local2 = false;
			Map<Integer, Bitmap> obj = new HashMap<Integer, Bitmap>();
			if (!path0.isEmpty()&&path0.equals(imgVw0.getTag())) {
				bmp = HandleLocalBitmap.readImgFile(mActivity, FILE_NAME_HEAD + id0);
				// On a miss the bitmap comes from getSystemImg by path for images, from a video
				// frame for videos, or from getSystemImg with the id as a string for GIFs.
				// putLocal0 marks that the full-size file must be written afterwards.
				if (bmp == null) {
					put2Local0 = true;
					if (type == TYPE_IMG) {
						bmp = HandleLocalBitmap.getSystemImg(mActivity, path0, getImgFromLocalLegth, true, true);
					} else if (type == TYPE_VIDEO) {
						bmp = VideoUtil.getVideoPhoto(path0, getImgFromLocalLegth, true);
					} else if (type == TYPE_GIF) {
						bmp = HandleLocalBitmap.getSystemImg(mActivity, String.valueOf(id0), getImgFromLocalLegth, true, true);
					}
				}
				// The tag is checked again after the slow decode, so a cell that scrolled to
				// another path meanwhile is left out of the message.
				if (bmp != null&&path0.equals(imgVw0.getTag())) {
					obj.put(0, bmp);
				}
			}
			if (!path1.isEmpty()&&path1.equals(imgVw1.getTag())) {
				bmp = HandleLocalBitmap.readImgFile(mActivity, FILE_NAME_HEAD + id1);
				if (bmp == null) {
					put2Local1 = true;
					if (type == TYPE_IMG) {
						bmp = HandleLocalBitmap.getSystemImg(mActivity, path1, getImgFromLocalLegth, true, true);
					} else if (type == TYPE_VIDEO) {
						bmp = VideoUtil.getVideoPhoto(path1, getImgFromLocalLegth, true);
					} else if (type == TYPE_GIF) {
						bmp = HandleLocalBitmap.getSystemImg(mActivity, String.valueOf(id1), getImgFromLocalLegth, true, true);
					}
				}
				if (bmp != null&&path1.equals(imgVw1.getTag())) {
					obj.put(1, bmp);
				}
			}
			if (!path2.isEmpty()&&path2.equals(imgVw2.getTag())) {
				bmp = HandleLocalBitmap.readImgFile(mActivity, FILE_NAME_HEAD + id2);
				if (bmp == null) {
					put2Local2 = true;
					if (type == TYPE_IMG) {
						bmp = HandleLocalBitmap.getSystemImg(mActivity, path2, getImgFromLocalLegth, true, true);
					} else if (type == TYPE_VIDEO) {
						bmp = VideoUtil.getVideoPhoto(path2, getImgFromLocalLegth, true);
					} else if (type == TYPE_GIF) {
						bmp = HandleLocalBitmap.getSystemImg(mActivity, String.valueOf(id2), getImgFromLocalLegth, true, true);
					}
				}
				if (bmp != null&&path2.equals(imgVw2.getTag())) {
					obj.put(2, bmp);
				}
			}
			// Nothing is posted when no cell produced a bitmap, so handleMyimg always receives a
			// non-empty map.
			if (!obj.isEmpty()) {
				Message msg = new Message();
				msg.obj = obj;
				mMyHandler.sendMessage(msg);
			}
			// Writing only follows a posted bitmap. The full file is written only if it was
			// missing, and the thumbnail only if getView found none: both files for a cold item,
			// at most the thumbnail otherwise.
			if (obj.containsKey(0)) {
				if (put2Local0) {
					HandleLocalBitmap.writeImgFileWithQuality(mActivity, FILE_NAME_HEAD + id0, obj.get(0), Bitmap.CompressFormat.WEBP, 100);
				}
				if (!small0Exists) {
					HandleLocalBitmap.writeImgFileWithQuality(mActivity, FILE_NAME_HEAD_SMALL + id0, obj.get(0), Bitmap.CompressFormat.WEBP, 10);
				}
			}
			if (obj.containsKey(1)) {
				if (put2Local1) {
					HandleLocalBitmap.writeImgFileWithQuality(mActivity, FILE_NAME_HEAD + id1, obj.get(1), Bitmap.CompressFormat.WEBP, 100);
				}
				if (!small1Exists) {
					HandleLocalBitmap.writeImgFileWithQuality(mActivity, FILE_NAME_HEAD_SMALL + id1, obj.get(1), Bitmap.CompressFormat.WEBP, 10);
				}
			}
			if (obj.containsKey(2)) {
				if (put2Local2) {
					HandleLocalBitmap.writeImgFileWithQuality(mActivity, FILE_NAME_HEAD + id2, obj.get(2), Bitmap.CompressFormat.WEBP, 100);
				}
				if (!small2Exists) {
					HandleLocalBitmap.writeImgFileWithQuality(mActivity, FILE_NAME_HEAD_SMALL + id2, obj.get(2), Bitmap.CompressFormat.WEBP, 10);
				}
			}
		}catch (Exception | OutOfMemoryError ignored){}
	}

	/**
	 * Runs on a worker thread. The finally block always posts the toast and then the hide message,
	 * so the progress dialog is closed even if transcoding throws; in that case the toast shows
	 * errMsg's initial value.
	 */
	private void runTranscodeVideo(String path,int durationUs) {
		String errMsg="222";
		try{
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			errMsg=VideoUtil.transcodeVideo(mActivity,path);
		} catch (Exception ignored) {
		}finally {
			Message msg1 = new Message();
			msg1.what = MSG_TOAST;
			msg1.obj = errMsg;
			myHandler.sendMessage(msg1);
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}

	/**
	 * Runs on myHandler's thread. MSG_LONG_CLICK_ITEM carries a float[2] of raw down coordinates;
	 * MSG_SHOW_VIDEO_DIALOG carries the path in obj and the duration in arg1. A bad payload is
	 * swallowed.
	 */
	private void handleMy(Message msg){
		try{
		switch (msg.what) {
		case MSG_REFRESH:
			notifyDataSetChanged();
			break;
		case MSG_LONG_CLICK_ITEM:
			float[] downXY=(float[])msg.obj;
			float downX=downXY[0],  downY=downXY[1];
			longClickImgItem(downX, downY);
			break;
		case MSG_HIDE_PROGRESS:
			mMyProgressDialog.closeProgressWithMinInterval();
			break;
		case MSG_SHOW_PROGRESS:
			mMyProgressDialog.showProgress(30000);
			break;
		case MSG_SHOW_VIDEO_DIALOG:
			showVideoDialog(String.valueOf(msg.obj), msg.arg1);
			break;
		case MSG_TOAST:
			String hint=String.valueOf(msg.obj);
			MyToastUtil.showToast(mActivity, hint, screenWidth);
			break;
		} }catch (Exception ignored){ }
	}

	/**
	 * The topic and search listener are passed only after setTopicFixed has been called. The send
	 * listener and operationFlag are always passed, even when null or 0.
	 */
	private void showVideoDialog(String vedioPath, int durationUs) {
		try {
			VideoDialog mVideoDialog = new VideoDialog(mActivity);
			if (topicFixed) {
				mVideoDialog.setTopicFixed(topicContent);
				mVideoDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
			}
			mVideoDialog.setVideoSendListener(mVideoSendListener);
			mVideoDialog.setDurationUs(durationUs);
			mVideoDialog.setOperationFlag(operationFlag);
			mVideoDialog.showPlayDialog(vedioPath);
		}catch (Exception ignored){}
	}
	
	/**
	 * Runs on the main thread. A bitmap is applied only if the cell still carries the path
	 * captured at bind time. The click listener is replaced so the dialog opens with this bitmap
	 * rather than the thumbnail.
	 */
	private void handleMyimg(ImageView imgVw0, ImageView imgVw1, ImageView imgVw2, String path0, String path1, String path2, int posRow, Message msg, TextView selectedImg0, TextView selectedImg1, TextView selectedImg2, int durationUs0, int durationUs1, int durationUs2, long id0, long id1, long id2) {
		try{
		@SuppressWarnings("unchecked")
		Map<Integer, Bitmap> obj = (HashMap<Integer, Bitmap>) msg.obj;
		if (path0.equals(imgVw0.getTag())&&obj.containsKey(0)) {
			boolean needAnim=false;
			// The fade from alpha 0 to 255 over 255 ms runs only when the cell was empty, so
			// replacing a visible thumbnail does not blink.
			if (imgVw0.getDrawable() == null) {
				needAnim=true;
			}
			Bitmap bmp = obj.get(0);
			imgVw0.setImageBitmap(bmp);
			if (needAnim) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw0.getDrawable(), "alpha",  0, 255);
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
			imgVw0.setOnClickListener(new ImgClickListener(posRow, 0, imgVw0, bmp, durationUs0, selectedImg0, id0));

		}
		if (path1.equals(imgVw1.getTag())&&obj.containsKey(1)) {
			boolean needAnim=false;
			if (imgVw1.getDrawable() == null) {
				needAnim=true;
			}
			Bitmap bmp = obj.get(1);
			imgVw1.setImageBitmap(bmp);
			if (needAnim) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw1.getDrawable(), "alpha",  0, 255);
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
			imgVw1.setOnClickListener(new ImgClickListener(posRow, 1, imgVw1, bmp, durationUs1, selectedImg1, id1));
		}
		if (path2.equals(imgVw2.getTag())&&obj.containsKey(2)) {
			boolean needAnim=false;
			if (imgVw2.getDrawable() == null) {
				needAnim=true;
			}
			Bitmap bmp = obj.get(2);
			imgVw2.setImageBitmap(bmp);
			if (needAnim) {
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw2.getDrawable(), "alpha",  0, 255);
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
			imgVw2.setOnClickListener(new ImgClickListener(posRow, 2, imgVw2, bmp, durationUs2, selectedImg2, id2));
		}
		} catch (Exception ignored) {
		}
	}
	
	
	private void longClickImgItem(float x, float y) {
	}
	
	
	public void setMaxSelectedCount(int maxSelectedCount) {
		this.maxSelectedCount = maxSelectedCount;
	}
	
	/**
	 * Builds a bottom-anchored dialog asking to deselect a pre-selected path. All sizes are
	 * fractions of the screen width, and tapping the added text line runs
	 * RemoveSelectedImgListener for that path.
	 */
	private void showRemoveSelectedImgHintDialog(String path) {
		try{
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		int iconL = (int) (screenWidth * 0.08f);
		View icon = mView.findViewById(R.id.dialog_show_options_icon);
		LayoutParams iconParams = icon.getLayoutParams();
		iconParams.width = iconL;
		iconParams.height = iconL;
		((MarginLayoutParams) iconParams).topMargin = (int) (screenWidth * 0.12f);
		icon.setLayoutParams(iconParams);
		icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
		icon.setVisibility(View.VISIBLE);
		
		int titleMT = (int) (screenWidth * 0.06f);
		int titleMB = (int) (screenWidth * 0.0f);
		TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (0.032f * screenWidth));
		title.setPadding(0, titleMT, 0, titleMB);
		title.setVisibility(View.VISIBLE);
		title.setTextColor(Color.GRAY);
		title.setText(mActivity.getString(R.string.quit_editting_img));
		title.setText("取消选择并放弃该图已有编辑");
		title.setVisibility(View.VISIBLE);
		
		int containerMB = (int) (screenWidth * 0.04f);
		LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
		LayoutParams containerParams = container.getLayoutParams();
		((MarginLayoutParams) containerParams).setMargins(0, 0, 0, containerMB);
		container.setLayoutParams(containerParams);
		
		Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

		int p1 = (int) (screenWidth * 0.07f);
		int p2 = (int) (screenWidth * 0.11f);
		
		TextView textView = new TextView(mActivity);
		textView.setTextColor(0xff333333);
		textView.setPadding(0, p1, 0, p2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText(mActivity.getString(R.string.confirm_to_quit_editting_img));
		textView.setAlpha(0.8f);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		container.addView(textView);

		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The window is as wide as the screen and sits at the bottom; setAttributes must follow
		// show for getWindow's attributes to apply to the visible window.
		lp.width = (int) (screenWidth * 1f);
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		// From API 21 the window draws behind translucent system bars, so the container's bottom
		// margin grows by the navigation bar height to keep the confirm text above the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try{
			// drop the translucent status bar and let the window draw the system bar backgrounds
			w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			w.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			((MarginLayoutParams) containerParams).setMargins(0, 0, 0, navigationBarH + containerMB);
			container.setLayoutParams(containerParams); 
			}catch (Exception ignored){}
		}
		w.setWindowAnimations(R.style.dialogWindowAnim3);

		textView.setOnClickListener(new RemoveSelectedImgListener(mDialog, path));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Stores the caller's list itself. Adds and removes made by taps, drags and ChatImgBigDialog
	 * all act on this one object.
	 */
	public void setSelectedPathList(ArrayList<String> selectedPathList) {
		this.selectedPathList = selectedPathList;
	}

	public void hideBigImgDialog() {
		try {
			if (mChatImgBigDialog != null) {
				mChatImgBigDialog.dismissDialog();
			}
		} catch (Exception ignored) {
		}
	}
	
	
	/**
	 * Confirms removal of a pre-selected path. It drops the path from both lists and rebinds. The
	 * next button is hidden when the selection is empty; when operationFlag is 14 it needs two or
	 * more selections; otherwise it is shown.
	 */
	private class RemoveSelectedImgListener implements OnClickListener {
		private Dialog mDialog;
		private String path;

		RemoveSelectedImgListener(Dialog mDialog, String p) {
			this.mDialog = mDialog;
			this.path = p;
		}

		@Override
		public void onClick(View v) {
			try{
			mDialog.dismiss();
			selectedPathList.remove(path);
			preSelectedPathList.remove(path);
			notifyDataSetChanged();
			if (selectedPathList.size() > 0) {
				if (14 == operationFlag) {
					if (selectedPathList.size() > 1) {
						nextTx.setVisibility(View.VISIBLE);
					} else {
						nextTx.setVisibility(View.INVISIBLE);
					}
				} else {
					nextTx.setVisibility(View.VISIBLE);
				}
			} else {
				nextTx.setVisibility(View.INVISIBLE);
			}
			} catch (Exception ignored) {
			}

		}
	}
	
	/**
	 * Returning true consumes the long press, so no click follows it. The stored view and path are
	 * not read.
	 */
	private class ImgLongClickListener implements OnLongClickListener {
		private ImageView img;
		private String path;

		ImgLongClickListener(ImageView img, String p) {
			this.img = img;
			this.path = p;
		}

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	}
	
	/**
	 * Badge tap handler. It acts only while the cell still shows this path and has a drawable. A
	 * pre-selected path opens the confirm dialog, any other selected path is removed, and an
	 * unselected path is appended only while below maxSelectedCount.
	 */
	private class SelecterListener implements OnClickListener {
		private ImageView img;
		private String path;

		SelecterListener(ImageView img, String p) {
			this.img = img;
			this.path = p;
		}

		@Override
		public void onClick(View v) {
			try{
			if (path.equals(img.getTag()) && img.getDrawable() != null) {
				new VibratorUtil(mActivity).startVibrator();
				if (selectedPathList.contains(path)) {
					if (preSelectedPathList.contains(path)) {
						showRemoveSelectedImgHintDialog(path);
					} else {
						selectedPathList.remove(path);
						notifyDataSetChanged();
						if (nextTx != null) {
							if (selectedPathList.isEmpty()) {
								nextTx.setVisibility(View.INVISIBLE);
							} else if (preSelectedPathList.size() == preSelectedPathListSize && preSelectedPathList.size() == selectedPathList.size()) {
								nextTx.setVisibility(View.INVISIBLE);
							} else {
								if (14 == operationFlag) {
									if (selectedPathList.size() > 1) {
										nextTx.setVisibility(View.VISIBLE);
									} else {
										nextTx.setVisibility(View.INVISIBLE);
									}
								} else {
									nextTx.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} else {
					// At the limit a tap on an unselected badge does nothing beyond the vibration.
					if (selectedPathList.size() < maxSelectedCount) {
						selectedPathList.add(path);
						notifyDataSetChanged();
						if (nextTx != null) {
							if (14 == operationFlag) {
								if (selectedPathList.size() > 1) {
									nextTx.setVisibility(View.VISIBLE);
								} else {
									nextTx.setVisibility(View.INVISIBLE);
								}
							} else {
								nextTx.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
			} catch (Exception ignored) {
			}
		}
	}
	
	/**
	 * true means process event,otherwise pass by
	 */
	private class ImgTouchListener implements OnTouchListener {
		float downX = 0, downY = 0;
		int startRow = 0, startColumn = 0, endRow = 0, endColumn = 0, status = 0;
		boolean hit2 = false, hit1 = false,imgTouch=false;
		boolean firstClickImgSelected=false;
		/**
		 * lastAddImgPathList is the range applied on the previous move. changeImgPathList holds
		 * every path this drag has toggled, so cells that leave the range can be put back.
		 */
		ArrayList<String> lastAddImgPathList=new ArrayList<String>(),changeImgPathList=new ArrayList<String>();

		ImgTouchListener() {
		}

		/**
		 * Seeded copy installed on the ListView once the start cell is found. It shares the same
		 * changeImgPathList, and its start cell and mode are already set. Its downX and downY
		 * begin at 0, so its first move takes them from that event.
		 */
		ImgTouchListener(boolean firstClickImgSelected, int status, boolean hit1, int visiRow, int column, ArrayList<String> changeImgPathList) {
			this.firstClickImgSelected = firstClickImgSelected;
			this.status = status;
			this.hit1 = hit1;
			this.startRow = visiRow;
			this.startColumn = column;
			this.imgTouch=true;
			this.changeImgPathList = changeImgPathList;
		}

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			try{
			if (!simpleImgMode) {
			// In simpleImgMode the switch is skipped and false is returned, so every touch reaches
			// the views' own click handling.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				changeImgPathList = new ArrayList<String>();
				downX = event.getRawX();
				downY = event.getRawY();
				status = 0;
				hit2 = false;
				hit1 = false;
				if (imgLongClickTimer != null) {
					imgLongClickTimer.cancel();
					imgLongClickTimer = null;
				}
				imgLongClickTimer = new Timer();
				imgLongClickTimer.schedule(new MyLongClickTimeTask(downX, downY), MyApplication.LONG_CLICK_DURATION);
				break;
			case MotionEvent.ACTION_UP:
				
				if (imgLongClickTimer != null) {
					imgLongClickTimer.cancel();
					imgLongClickTimer = null;
				}
				downX = 0;
				downY = 0;
				mPullLyt1.refreshListViewListener();
				return status == 1;
			case MotionEvent.ACTION_MOVE:
				float nowX = event.getRawX();
				float nowY = event.getRawY();
				
				if (downX == 0 && downY == 0) {
					downX = nowX;
					downY = nowY;
				}
				if (status == 0) {
					// The mode is only chosen while status is 0. A move that is larger sideways
					// than vertically and over 10 px becomes 1, and the opposite becomes -1; once
					// set it is not changed again during this gesture.
					if (Math.abs(nowY - downY) < Math.abs(nowX - downX)  && Math.abs(nowX - downX) > 10) {
						status=1;
					} else if (Math.abs(nowY - downY) > Math.abs(nowX - downX)  && Math.abs(nowY - downY) > 10) {
						status=-1;
					}
				}
				if (status == 1) {
					hit2 = false;
					int firstVisiblePos = mListView1.getFirstVisiblePosition();
					int lastVisiblePos = mListView1.getLastVisiblePosition();
					int visibleCount = (lastVisiblePos - firstVisiblePos + 1);
					// Scans the visible children to find the row under the down point (only until
					// hit1 is set) and the row under the current point. A row matches when y lies
					// between its top and top plus the cell size.
					for (int i = 0; i < visibleCount; i++) {
						View view = mListView1.getChildAt(i);
						LinearLayout container = (LinearLayout) view.findViewById(R.id.item_album_lyt);
						int[] outLocation = new int[2];
						container.getLocationOnScreen(outLocation);	
							final int score = getImgFromLocalLegth;
							if (!hit1 && downY > outLocation[1] && downY < outLocation[1] + score) {
								// The column comes from x in thirds of the screen: on a 1080 px
								// screen, x below 360 is column 0, below 720 column 1, otherwise
								// column 2.
								if (downX < screenWidth / 3) {
									startColumn = 0;
								} else {
									if (downX < screenWidth * 2 / 3) {
										startColumn = 1;
									} else {
										startColumn = 2;
									}
								}
								startRow = firstVisiblePos + i;
								String path = "";
								SystemImg mSystemImg = mData.get(startRow);
								if (startColumn == 0) {
									path = mSystemImg.getPath0();
								} else if (startColumn == 1) {
									path = mSystemImg.getPath1();
								} else if (startColumn == 2) {
									path = mSystemImg.getPath2();
								}
								
								// Only a non-empty start cell starts a range. Its current
								// selection decides the drag's direction of change: a selected
								// start makes the drag deselect, an unselected start makes it
								// select.
								if (!path.isEmpty()) {
									if (selectedPathList.contains(path)) {
										firstClickImgSelected=true;
									} else {
										firstClickImgSelected=false;
									}
									hit1 = true;
									mListView1.setOnTouchListener(new ImgTouchListener(firstClickImgSelected, status, hit1, startRow, startColumn,changeImgPathList));
								}						
							}
							if (nowY > outLocation[1] && nowY < outLocation[1] + score ) {
								if (nowX < screenWidth / 3) {
									endColumn = 0;
								} else {
									if (nowX < screenWidth * 2 / 3) {
										endColumn = 1;
									} else {
										endColumn = 2;
									}
								}
								endRow = firstVisiblePos + i;
								hit2 = true;
							}
							if (hit2 && hit1) {
								break;
							}
					}
					// Moving off the start cell cancels the pending long press.
					if (endRow != startRow || startColumn != endColumn) {
						if (imgLongClickTimer != null) {
							imgLongClickTimer.cancel();
							imgLongClickTimer = null;
						}
					}
				
					// Paths are gathered in drag order, so selection numbers follow the finger.
					// Start row 4 column 1 to row 6 column 0 gives row 4 paths 1,2, row 5 paths
					// 0,1,2, then row 6 path 0. Dragging from row 6 column 0 back to row 4 column
					// 1 gives row 6 path 0, row 5 paths 2,1,0, then row 4 paths 2,1. Empty paths
					// are collected too but skipped later.
					ArrayList<String> addImgPathList=new ArrayList<String>();
					if (endRow == startRow) {
						SystemImg mSystemImg = mData.get(endRow);
						if (startColumn == 0) {
							if (endColumn == 0) {
								addImgPathList.add(mSystemImg.getPath0());
							} else if (endColumn == 1) {
								addImgPathList.add(mSystemImg.getPath0());
								addImgPathList.add(mSystemImg.getPath1());
							} else if (endColumn == 2) {
								addImgPathList.add(mSystemImg.getPath0());
								addImgPathList.add(mSystemImg.getPath1());
								addImgPathList.add(mSystemImg.getPath2());
							}
						} else if (startColumn == 1) {
							if (endColumn == 0) {
								addImgPathList.add(mSystemImg.getPath1());
								addImgPathList.add(mSystemImg.getPath0());
							} else if (endColumn == 1) {
								addImgPathList.add(mSystemImg.getPath1());
							} else if (endColumn == 2) {
								addImgPathList.add(mSystemImg.getPath1());
								addImgPathList.add(mSystemImg.getPath2());
							}
						} else if (startColumn == 2) {
							if (endColumn == 0) {
								addImgPathList.add(mSystemImg.getPath2());
								addImgPathList.add(mSystemImg.getPath1());
								addImgPathList.add(mSystemImg.getPath0());
							} else if (endColumn == 1) {
								addImgPathList.add(mSystemImg.getPath2());
								addImgPathList.add(mSystemImg.getPath1());
							} else if (endColumn == 2) {
								addImgPathList.add(mSystemImg.getPath2());
							}
						}
					} else if (endRow > startRow) {
						for (int i = startRow; i <= endRow; i++) {
							SystemImg mSystemImg = mData.get(i);
							if (i == startRow) {
								if (startColumn == 0) {
									addImgPathList.add(mSystemImg.getPath0());
									addImgPathList.add(mSystemImg.getPath1());
									addImgPathList.add(mSystemImg.getPath2());
								}
								if (startColumn == 1) {
									addImgPathList.add(mSystemImg.getPath1());
									addImgPathList.add(mSystemImg.getPath2());
								}
								if (startColumn == 2) {
									addImgPathList.add(mSystemImg.getPath2());
								}
							} else if (i == endRow) {
								if (endColumn == 0) {
									addImgPathList.add(mSystemImg.getPath0());
								}
								if (endColumn == 1) {
									addImgPathList.add(mSystemImg.getPath0());
									addImgPathList.add(mSystemImg.getPath1());
								}
								if (endColumn == 2) {
									addImgPathList.add(mSystemImg.getPath0());
									addImgPathList.add(mSystemImg.getPath1());
									addImgPathList.add(mSystemImg.getPath2());
								}
							} else {
								addImgPathList.add(mSystemImg.getPath0());
								addImgPathList.add(mSystemImg.getPath1());
								addImgPathList.add(mSystemImg.getPath2());
							}
						}
					} else if (endRow < startRow) {
						for (int i = startRow; i >= endRow; i--) {
							SystemImg mSystemImg = mData.get(i);
							if (i == startRow) {
								if (startColumn == 0) {
									addImgPathList.add(mSystemImg.getPath0());
								}
								if (startColumn == 1) {
									addImgPathList.add(mSystemImg.getPath1());
									addImgPathList.add(mSystemImg.getPath0());
								}
								if (startColumn == 2) {
									addImgPathList.add(mSystemImg.getPath2());
									addImgPathList.add(mSystemImg.getPath1());
									addImgPathList.add(mSystemImg.getPath0());
								}
							} else if (i == endRow) {
								if (endColumn == 0) {
									addImgPathList.add(mSystemImg.getPath2());
									addImgPathList.add(mSystemImg.getPath1());
									addImgPathList.add(mSystemImg.getPath0());
								}
								if (endColumn == 1) {
									addImgPathList.add(mSystemImg.getPath2());
									addImgPathList.add(mSystemImg.getPath1());
								}
								if (endColumn == 2) {
									addImgPathList.add(mSystemImg.getPath2());
								}
							} else {
								addImgPathList.add(mSystemImg.getPath2());
								addImgPathList.add(mSystemImg.getPath1());
								addImgPathList.add(mSystemImg.getPath0());
							}
						}
					}
					
					// The selection is reapplied only when the ordered range differs from the
					// previous move's, so small moves inside one cell cost nothing.
					boolean same=true;
					if (lastAddImgPathList.size()==addImgPathList.size()) {
						for (int i = 0; i < addImgPathList.size(); i++) {
							String p=addImgPathList.get(i);
							if (!lastAddImgPathList.get(i).equals(p)) {
								same=false;
								break;
							}
						}
					}else {
						same=false;
					}
					if (!same) {
						lastAddImgPathList.clear();
						for (String string : addImgPathList) {
							lastAddImgPathList.add(string);
						}
					}
					
					if (!same) {
						for (String path : addImgPathList) {							
							if (!path.isEmpty()) {
								// A deselecting drag removes every path in range except
								// pre-selected ones. A selecting drag appends missing paths until
								// the limit, vibrating on the move that reaches it.
								if (firstClickImgSelected) {
									if (!preSelectedPathList.contains(path)) {
										selectedPathList.remove(path);
										if (!changeImgPathList.contains(path)) {
											changeImgPathList.add(path);
										}
									}
								} else {
									if (selectedPathList.size() < maxSelectedCount
											&& !selectedPathList.contains(path)) {
										selectedPathList.add(path);
										if (!changeImgPathList.contains(path)) {
											changeImgPathList.add(path);
										}
										if (selectedPathList.size() == maxSelectedCount) {
											new VibratorUtil(mActivity).startVibrator();
										}
									}
								}
							}
						}
						// Paths this drag toggled earlier that are no longer in range are
						// reverted, walking the list from its end. Re-adding still respects the
						// limit, and pre-selected paths are never removed.
						if (!changeImgPathList.isEmpty()) {
							for (int i = changeImgPathList.size() - 1; i >= 0; i--) {
								String path = changeImgPathList.get(i);
								if (!addImgPathList.contains(path)) {
									if (firstClickImgSelected) {
										if (selectedPathList.size() < maxSelectedCount && !selectedPathList.contains(path)) {
											selectedPathList.add(path);
										}
									} else {
										if (!preSelectedPathList.contains(path)) {
											selectedPathList.remove(path);
										}
									}
								}
							}
						
						}
						
				// Badges and alpha of the visible rows are repainted straight from the views'
				// tags, using the same rules as getView, instead of calling notifyDataSetChanged
				// during the drag.
				for (int i = 0; i < visibleCount; i++) {
							View view = mListView1.getChildAt(i);
							LinearLayout container = (LinearLayout) view.findViewById(R.id.item_album_lyt);
							final ImageView imgVw0 = (ImageView) container.findViewById(R.id.item_album_img0), imgVw1 = (ImageView) container.findViewById(R.id.item_album_img1),imgVw2 = (ImageView) container.findViewById(R.id.item_album_img2);
							final TextView selecter0 = (TextView) container.findViewById(R.id.item_album_selecter0),
									selecter1 = (TextView) container.findViewById(R.id.item_album_selecter1),
									selecter2 = (TextView) container.findViewById(R.id.item_album_selecter2);
							
							
							String path0 = String.valueOf(imgVw0.getTag()), path1 = String.valueOf(imgVw1.getTag()), path2 = String.valueOf(imgVw2.getTag());
							if (!path0.isEmpty()) {
								if (selectedPathList.contains(path0)) {
									selecter0.setText(String.valueOf(selectedPathList.indexOf(path0) + 1));
									if (preSelectedPathList.contains(path0)) {
										selecter0.setBackgroundResource(R.drawable.album_selecter_circle_pre);
									} else {
										selecter0.setBackgroundResource(R.drawable.album_selecter_circle);
									}
									selecter0.setVisibility(View.VISIBLE);
									if (preSelectedPathList.contains(path0)) {
										imgVw0.setAlpha(0.5f);
									} else {
										imgVw0.setAlpha(1f);
									}
								} else {
									
									selecter0.setText("");
									selecter0.setBackgroundResource(R.drawable.album_selecter_ring);
									if (selectedPathList.size() < maxSelectedCount) {
										imgVw0.setAlpha(1f);
										selecter0.setVisibility(View.VISIBLE);
									} else {
										selecter0.setVisibility(View.INVISIBLE);
										imgVw0.setAlpha(0.5f);
									}
								}
							} else {
								selecter0.setVisibility(View.INVISIBLE);
							}
							if (!path1.isEmpty()) {									
								if (selectedPathList.contains(path1)) {
									selecter1.setText(String.valueOf(selectedPathList.indexOf(path1) + 1));
									if (preSelectedPathList.contains(path1)) {
										selecter1.setBackgroundResource(R.drawable.album_selecter_circle_pre);
									} else {
										selecter1.setBackgroundResource(R.drawable.album_selecter_circle);
									}
									selecter1.setVisibility(View.VISIBLE);
									if (preSelectedPathList.contains(path1)) {
										imgVw1.setAlpha(0.5f);
									} else {
										imgVw1.setAlpha(1f);
									}
								} else {
									
									selecter1.setText("");
									selecter1.setBackgroundResource(R.drawable.album_selecter_ring);

									if (selectedPathList.size() < maxSelectedCount) {
										imgVw1.setAlpha(1f);
										selecter1.setVisibility(View.VISIBLE);
									} else {
										imgVw1.setAlpha(0.5f);
										selecter1.setVisibility(View.INVISIBLE);
									}
								}
							} else {
								selecter1.setVisibility(View.INVISIBLE);
							}
							if (!path2.isEmpty()) {
								if (selectedPathList.contains(path2)) {
									selecter2.setText(String.valueOf(selectedPathList.indexOf(path2) + 1));
									if (preSelectedPathList.contains(path2)) {
										selecter2.setBackgroundResource(R.drawable.album_selecter_circle_pre);
									} else {
										selecter2.setBackgroundResource(R.drawable.album_selecter_circle);
									}
									selecter2.setVisibility(View.VISIBLE);
									if (preSelectedPathList.contains(path2)) {
										imgVw2.setAlpha(0.5f);
									} else {
										imgVw2.setAlpha(1f);
									}
								} else {
									
									selecter2.setText("");
									selecter2.setBackgroundResource(R.drawable.album_selecter_ring);

									if (selectedPathList.size() < maxSelectedCount) {
										selecter2.setVisibility(View.VISIBLE);
										imgVw2.setAlpha(1f);
									} else {
										selecter2.setVisibility(View.INVISIBLE);
										imgVw2.setAlpha(0.5f);
									}
								}
							} else {
								selecter2.setVisibility(View.INVISIBLE);
							}
						}
						// Next-button rule: hidden when nothing is selected; when operationFlag is
						// 14 shown only for more than one selection; otherwise shown.
						if (selectedPathList.isEmpty()) {
							nextTx.setVisibility(View.INVISIBLE);
						}else{
							if (14 == operationFlag) {
								if (selectedPathList.size() > 1) {
									nextTx.setVisibility(View.VISIBLE);
								} else {
									nextTx.setVisibility(View.INVISIBLE);
								}
							} else {
								nextTx.setVisibility(View.VISIBLE);
							}
						
						}
						
					}
					// A horizontal drag consumes every move, so the list does not scroll while a
					// range is being selected.
					return true;
				}
				// For undecided or vertical moves, refreshListViewListener is called and false is
				// returned, so the touch passes on.
				mPullLyt1.refreshListViewListener();
				break;
			default:
				break;
			}}
			} catch (Exception ignored) {
			}
			return false;
		}
	}
	
	/**
	 * Holds the views of one row (three cells, each with an image, a badge, an overlay and a
	 * duration label, plus the bottom spacer) and is stored as the row view's tag.
	 */
	private final class MyViewHolder {
		public LinearLayout allLyt;
		public RelativeLayout lyt0,lyt1,lyt2;
		public TextView selecter0,selecter1,selecter2;
		public volatile ImageView imgVw0,imgVw1,imgVw2;
		public View preView0,preView1,preView2;
		public TextView duration0,duration1,duration2;
		public View end;
	}
	
	/**
	 * Called by the large-image dialog when it changes the selection; rebinding redraws every
	 * badge from the shared list.
	 */
	private class SelectedChatBigImgListener implements ChatBigImgListener {

		@Override
		public void selectedChanged() {
			notifyDataSetChanged();	
		}
		
	}


	/**
	 * Per-cell tap handler built in getView or handleMyimg with the bitmap available at that
	 * moment. posRow and posColumn give the item's flat index, three per row.
	 */
	private class ImgClickListener implements View.OnClickListener {
		private int posRow, posColumn, durationUs = 0;
		private ImageView mImageView;
		private Bitmap bmp;
		private TextView selector;
		private long id;

		private ImgClickListener(int posRow, int posColumn, ImageView imgVw, Bitmap bitmap, int durationUs, TextView selector, long id) {
			this.posRow = posRow;
			this.posColumn = posColumn;
			this.mImageView = imgVw;
			this.bmp = bitmap;
			this.durationUs = durationUs;
			this.selector = selector;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			try {
				if (type == TYPE_IMG) {
					if (mImageView.getDrawable() != null) {
						if (!openImgLock) {
							openImgLock = true;
							int[] outLocation = new int[2];
							v.getLocationOnScreen(outLocation);
							// Flat index of the tapped item: row 5, column 2 gives 5 * 3 + 2 = 17.
							// It is passed with the cell's screen position and size to showDialog.
							int pos = posRow * 3 + posColumn;
							// The dialog receives the same selection lists and view maps this
							// adapter uses, so selections made inside it change this grid
							// directly.
							mChatImgBigDialog = new ChatImgBigDialog(mActivity, chatInfoList, imgVwL, mImageView, (String) mImageView.getTag(), null);
							mChatImgBigDialog.setSelector(selector);
							mChatImgBigDialog.setNextTx(nextTx);
							mChatImgBigDialog.setFlag(1);
							mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
							mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
							mChatImgBigDialog.setVisibleSelectorHashMap(visibleSelectorHashMap);
							mChatImgBigDialog.setOperationFlag(operationFlag);
							mChatImgBigDialog.setSimpleImgMode(simpleImgMode);
							mChatImgBigDialog.setSelectedPathList(selectedPathList);
							mChatImgBigDialog.setPreSelectedPathList(preSelectedPathList);
							mChatImgBigDialog.setMaxSelectedCount(maxSelectedCount);
							mChatImgBigDialog.setChatBigImgListener(new SelectedChatBigImgListener());
							mChatImgBigDialog.setDiscussImgListener(mDiscussImgListener);
							mChatImgBigDialog.setVerifyShopListener(mVerifyShopListener);
							mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1], imgVwL, imgVwL, bmp, true);
						}
					} else {
						// A tap on a cell whose bitmap has been cleared triggers a rebind instead
						// of opening anything.
						notifyDataSetChanged();
					}
				} else if (type == TYPE_VIDEO) {
					new VibratorUtil(mActivity).startVibrator();
					String path0 = String.valueOf(mImageView.getTag());
					if (5 == operationFlag) {
					}
					// Video taps always open the player with the tag's path and the duration
					// captured at bind time, even before any frame has loaded.
					VideoDialog mVideoDialog = new VideoDialog(mActivity);
					if (topicFixed) {
						mVideoDialog.setTopicFixed(topicContent);
						mVideoDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
					}
					mVideoDialog.setVideoSendListener(mVideoSendListener);
					mVideoDialog.setDurationUs(durationUs);
					mVideoDialog.setOperationFlag(operationFlag);
					mVideoDialog.showPlayDialog(path0);
				} else if (type == TYPE_GIF) {
					if (mImageView.getDrawable() != null) {
						String gifPath = String.valueOf(mImageView.getTag());
						GifDialog mGifDialog = new GifDialog(mActivity);
						mGifDialog.setRefreshEmojiList(mRefreshEmojiList);
						mGifDialog.setDismissListener(new SubViewDismissListener());
						// The GIF dialog gets a File for the tag's path. When both layouts were
						// set, the main layout and title slide out, and SubViewDismissListener
						// slides them back.
						mGifDialog.showDialog(new File(gifPath), gifPath, 2, 1, "");
						if (mainLyt != null && innerTitleLyt != null) {
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
							mAnimLeftOut.setStartOffset(0);
							mainLyt.startAnimation(mAnimLeftOut);
							innerTitleLyt.setVisibility(View.INVISIBLE);
							Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
							mAnimTitleLeftOut.setStartOffset(0);
							innerTitleLyt.startAnimation(mAnimTitleLeftOut);
						}
					}
				}
			} catch (Exception e) {
				// Any failure while opening a dialog is shown to the user as a toast of the
				// exception message.
				MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
			}
		}
	}
	
	
	/**
	 * Reverses the GIF slide-out: it clears the running animations, then plays the slide-in
	 * animations and makes the title visible again.
	 */
	private class SubViewDismissListener implements MySubViewDialogDismissListener{

		@Override
		public void onDismiss() {
			if (mainLyt != null && innerTitleLyt != null) {
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}	
		}
	
	}
	
	/**
	 * dismiss releases openImgLock so the next tap can open a dialog; notifyData rebinds the list
	 * after the dialog's own changes.
	 */
	private class MyChatImgDialogDissmissListener implements ChatImgDialogDissmissListener{

		@Override
		public void dismiss() {
			openImgLock=false;
		}

		@Override
		public void notifyData() {
			notifyDataSetChanged();
		}		
	}
	
	/**
	 * Runs on the Timer's thread. It only posts the down coordinates as a float[2] to myHandler,
	 * so MSG_LONG_CLICK_ITEM is handled on the handler's thread.
	 */
	private class MyLongClickTimeTask extends TimerTask {
		float downX = 0, downY = 0;

		MyLongClickTimeTask(float x, float y) {
			this.downX = x;
			this.downY = y;
		}

		@Override
		public void run() {

			try {
					Message msg = new Message();
					msg.what=MSG_LONG_CLICK_ITEM;
					float[] xy={downX, downY};
					msg.obj=xy;
					myHandler.sendMessage(msg);
				}catch (Exception ignored){}

			}
	}
	
	
	public void setRefreshEmojiList(RefreshEmojiList mRefreshEmojiList) {
		this.mRefreshEmojiList = mRefreshEmojiList;
	}
	
	/**
	 * Once set, the topic stays fixed for this adapter; nothing here clears topicFixed. It is
	 * handed to every VideoDialog opened afterwards.
	 */
	public void setTopicFixed(String topic) {
		this.topicFixed=true;
		this.topicContent = topic;
	}

	public void setVideoSendListener(VideoSendListener l){
		mVideoSendListener=l;
	}
	/**
	 * The GIF slide animations run only when both this and setTitleLyt have been given non-null
	 * layouts.
	 */
	public void setMainLyt(RelativeLayout l) {
		mainLyt=l;
	}
	public void setTitleLyt(RelativeLayout l) {
		innerTitleLyt=l;
	}
	public void setDiscussImgListener(DiscussImgListener l) {
		this.mDiscussImgListener=l;
	}
}
