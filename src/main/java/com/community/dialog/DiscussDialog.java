/*
 * Shows a bottom-anchored comment sheet for one community post and lets the user write, attach and
 * send a comment to it. showDialog builds the list sheet, starts a background fetch of the first
 * page of comments and wires scrolling so that reaching the end fetches older pages. A second
 * bottom dialog, built by showBottomDialog, holds the real EditText, the emoji panel and the
 * attachment buttons, while the sheet itself only shows a preview of the typed text. Network work
 * runs on plain threads through static runnables and comes back to the main thread as Message
 * codes handled in handleMy, with volatile flags keeping fetches and sends from overlapping. The
 * attachment state is a bitmap plus location fields shared by the editor, the send thread and the
 * dismiss listeners; it is cleared after a successful send or on removal, and the bitmap is also
 * recycled when the sheet is dismissed.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidubce.services.bos.BosClient;
import com.community.adapter.DiscussAdapter;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.chat.ProcessImgDialog;
import com.community.chat.SendLocationDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.DiscussItemInfo;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyParamsUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.ParamsUtil;
import com.my.other.PermissionsUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not a View or Dialog subclass itself: it owns two Dialog instances, mDialog for the list and
 * editLytDialog for the editor. Views looked up in showDialog and showBottomDialog are kept in
 * fields and read by the listeners below, so most callbacks assume those methods have already run,
 * and their catch blocks absorb the failures when they have not.
 */
public class DiscussDialog {
	private Window editWindow;
	private LinearLayout extraInfoLyt,emojiLyt,extraBtnsLyt;
	private TextView locationInfotxt;
	private ImageView extraImg,locationInfoIcon;
	private LinearLayout locationInfoLyt;
	private Dialog mDialog;
	private Dialog editLytDialog;
	private ImageButton discussButton,submitDiscussBtn;
	private int navigationBarH;
	private AlbumDialog mAlbumDialog;
	private PullRefreshLinearLayout mPullLyt;
	/**
	 * keyBoardBlockH is the height given to the emoji panel so that switching between the soft
	 * keyboard and the panel keeps the input row in the same place; it is recomputed from each
	 * measured keyboard height in onMyKeyboardShow.
	 */
	private int screenWidth,screenHeight,keyBoardBlockH=0,softInputExtraLengthOfXiaomi=0,editTxtExtraLengthOfTarget30=0;
	private MyCommunityItemInfo mMyCommunityItemInfo;
	private CommunityActivity mActivity;
	private EditText mEditDiscussText;
	private ArrayList<DiscussItemInfo> mListVwData;
	private DiscussAdapter mDiscussAdapter;
	private View mView;
	private ListView mListView;
	/**
	 * withImage adds a header entry for the post at list index 0 and makes the sheet full height;
	 * bgWhite only swaps backgrounds; showReplyList asks handleMy to open the reply list of
	 * topDiscussionId once, after the first page has loaded.
	 */
	private boolean withImage=false,bgWhite=false,showReplyList=false;
	/**
	 * Time of the last keyboard-show callback; onMyKeyboardHide ignores hide events that arrive
	 * within 500 ms of it, so a quick relayout right after the keyboard opens does not close the
	 * editor.
	 */
	private long onKeyboardShowTs=0;
	private TextView countText;
	/**
	 * Set just before the editor opens a sub-dialog (album, camera, location or delete
	 * confirmation) so that hiding the keyboard for that sub-dialog does not dismiss
	 * editLytDialog; set back to false by the sub-dialog dismiss listeners and in
	 * confirmToDeleteExtraInfo.
	 */
	private boolean notHideDialog=false;
	private File mFilePhoto;
	private int oldDiff=0,titleMarginTop,userType=0;
	/**
	 * edittingStr mirrors the editor text through EditChangedListener and is also written back to
	 * the post item, so an unsent draft survives closing and reopening the sheet; imgName is the
	 * post key sent with every request.
	 */
	private String edittingStr="",imgName,mUserPhone="";
	private TextView myEditTxtView;
	private RelativeLayout txtExtraLyt;
	/**
	 * Pixel sizes for the editor's attachment strip, filled in showBottomDialog from screenWidth
	 * and reused by addImg, setDiscussSmallImg and ConfirmListener; they stay 0 until the editor
	 * has been built once.
	 */
	private int extraImgH=0,extraImgMH=0,extraMarginR=0,extraInitialLytH=0,extraImgLytH=0,extraImgMaxW=0;
	/**
	 * A location attachment counts as present when locationTitle is non-empty; coordinates of
	 * exactly 0 are treated as absent, both when a location is accepted and when the send request
	 * is built.
	 */
	private double locationLatitude=0,locationLongitude=0;
	private String locationTitle="",locationDetail="",locationPoiIdGaode="";
	/**
	 * Full-size image attachment, null when there is none. It is recycled and set to null after a
	 * successful send, on removal and when the sheet is dismissed, so any code that reads it must
	 * check for null first.
	 */
	private Bitmap discussBmp=null;
	/**
	 * Longest side of the locally cached thumbnail of a sent image: 0.3 of the screen width, e.g.
	 * 324 px on a 1080 px screen.
	 */
	private int discussImgMaxL;
	private int outerNavigationBarColor=-1513240;
	private DiscussDialogDissmiss mDiscussDialogDissmiss=null;
	private String encodedPhone="",hotStr="";
	/**
	 * what-codes for messages posted from worker threads to MyHanldler, each handled by one case
	 * in handleMy. For MSG_REFRESH_DISCUSS, arg2 selects first page (0) or older page (1), and
	 * arg1 set to 1 asks for a scroll to the hot section after the refresh.
	 */
	private final int MSG_SEND_DISCUSS_SUCCESSFULLY=1,MSG_SEND_DISCUSS_TOO_FAST=2,MSG_SEND_DISCUSS_FAILED=3,MSG_REFRESH_DISCUSS=4;
	private final int MSG_GET_DISCUSS_FAILED=5,MSG_NO_MORE_DISCUSS=6,MSG_SEND_DISCUSS_FORBIDDEN=7,MSG_TOAST=8,MSG_INITIAL_PULL_CONTROLLER=9;
	private final int MSG_SEND_DISCUSS_DUPLICATE=10,MSG_SEND_LIMITED_WORDS=11,MSG_SHOW_PROGRESS=12,MSG_HIDE_PROGRESS=13;
	/**
	 * Flags shared between the main thread and worker threads, hence volatile. sendDiscuss refuses
	 * to start a send while any of the three locks is set, and ifGotAllDiscuss stops further page
	 * requests once the server reports no older comments.
	 */
	private volatile boolean ifGotAllDiscuss=false,getExtraDiscussLock=false,sendDiscussLock=false,getDiscussLock=false;
	private final String noMoreDiscuss="没有更多评论了";
	/**
	 * -1 means no pinned comment; a positive id is sent as the top parameter of the first-page
	 * request, and any value other than -1 lets showReplyList open that comment's replies.
	 */
	private int topDiscussionId=-1;
	/**
	 * hotDiscussCount is the size of the last hot array and decides both the scroll target and
	 * whether the hot parameter is sent; smallestDiscussId is the server's paging cursor for older
	 * comments, where 0 marks the end and, before the first page arrives, keeps
	 * acquireExtraDiscussLock from admitting a request.
	 */
	private int hotDiscussCount=0,smallestDiscussId=0;
	/**
	 * Set to false after each list refresh so that the next onBottom skips one bufferAnimUp call;
	 * that call then sets it back to true.
	 */
	private boolean animUp=true;
	/**
	 * Maps each hot comment id to its decoded user phone; older pages skip ids present here so a
	 * hot comment is not listed twice. A new map is built on each first-page load.
	 */
	private HashMap<Integer,String> hotDiscussID=null;
	private MyHanldler myHanldler;
	private ImageView blurBgImgvw;
	private MyProgressDialog mMyProgressDialog;
	private float contentTxtSize;
	/**
	 * Copies screen metrics and user identity from the activity, registers this object for camera
	 * results through setDiscussListener and precomputes sizes; no views exist until showDialog
	 * runs.
	 */
	public DiscussDialog(CommunityActivity context,ImageView blurImgVw,TextView countView) {
		mActivity=context;
		screenWidth=mActivity.screenWidth;
		screenHeight=mActivity.screenHeight;
		titleMarginTop=mActivity.titleMarginTop;
		blurBgImgvw=blurImgVw;
		mUserPhone=mActivity.mUserPhone;
		encodedPhone=mActivity.encodedPhone;
		countText=countView;
		navigationBarH=mActivity.navigationBarH;
		softInputExtraLengthOfXiaomi=mActivity.softInputExtraLengthOfTarget30;
		editTxtExtraLengthOfTarget30=mActivity.editTxtExtraLengthOfTarget30;
		myHanldler=new MyHanldler(this);
		int keyBoardH=ParamsUtil.getKeyBoardHeight(mActivity,screenWidth);
		int keyBoardHideH=ParamsUtil.getKeyBoardHideHeight(mActivity,screenWidth);
		// Stored keyboard height minus the stored hidden-state height plus the extra length, e.g.
		// 900 - 100 + 30 = 830 px for the emoji panel before a fresh measurement arrives.
		keyBoardBlockH=keyBoardH-keyBoardHideH+softInputExtraLengthOfXiaomi;
		discussImgMaxL=(int)(screenWidth*0.3f);
		mMyProgressDialog=new MyProgressDialog(mActivity,screenWidth);
		mActivity.setDiscussListener(new MyDiscussListener());
		// Text size in px by the app text-size setting: 1, 2 and 3 give 3.3 %, 3.5 % and 4 % of
		// the screen width and any other value gives 4.5 %; e.g. setting 2 on a 1080 px screen
		// gives 37.8 px.
		contentTxtSize=(MyApplication.appTxtSize==1?screenWidth*0.033f:(MyApplication.appTxtSize==2?screenWidth*0.035f:(MyApplication.appTxtSize==3?screenWidth*0.04f:screenWidth*0.045f)));
	}
	/**
	 * Receives the camera result that the activity forwards after showCameraDialog started the
	 * capture intent, and hands the captured file to ProcessImgDialog for editing.
	 */
	private class MyDiscussListener implements DiscussListener{
		@Override
		public void getCaramaPhoto(Intent data) {
			try{
				// mFilePhoto is only assigned in showCameraDialog, so a result arriving without a
				// capture started from this dialog is ignored.
				if(mFilePhoto!=null){
					ProcessImgDialog mProcessImgDialog=new ProcessImgDialog(mActivity);
					mProcessImgDialog.setSimpleImgMode(true);
					mProcessImgDialog.setShowBurnLyt(false);
					mProcessImgDialog.setDismissListener(new SubViewDismissListener());
					mProcessImgDialog.setFilePhoto(mFilePhoto);
					// The processed bitmap comes back through MyDiscussImgListener.addImg, which
					// stores it as discussBmp and shows its thumbnail in the editor.
					mProcessImgDialog.setDiscussImgListener(new MyDiscussImgListener());
					mProcessImgDialog.showDialog(data,MyParamsUtil.RC_OPEN_CAMERA_FOR_DISCUSS,false);
				}
			}catch(Exception e){

			}
		}
		
	}
	
	public void setUserType(int ut){
		userType=ut;
	}
	
	/**
	 * Implemented by MyDiscussListener and registered with the activity in the constructor; the
	 * dismiss listener unregisters it by passing null.
	 */
	public interface DiscussListener{
		public void getCaramaPhoto(Intent data);
	}
	
	/**
	 * Callback used by the album and image-processing dialogs to hand a chosen bitmap back to the
	 * editor, optionally reopening the keyboard afterwards.
	 */
	public interface DiscussImgListener{
		public void addImg(Bitmap bmp,boolean showInput);
		public void showMySoftInput();
	}
	
	public void setIsWithImage(boolean isWithImg){
        withImage=isWithImg;
    }
	
	public void setBackgroundWhite(boolean isBgWhite){
		bgWhite=isBgWhite;
	}
	
	public void setShowReplyList(boolean showReplyList){
        this.showReplyList=showReplyList;
    }
	
	/**
	 * Builds and shows the comment sheet for the given post. Returns true when the sheet was
	 * shown, and false when MyApplication.isShowingDialog was already set or any step threw, in
	 * which case the flag is cleared again.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)public boolean showDialog(MyCommunityItemInfo mMyCommunityItemInfo,String edittingStr){
		try{
			// App-wide guard shared with other dialogs: it is set here and a
			// SetShowDialogFlagTimeTask is scheduled 333 ms later; while the flag is set, a second
			// call returns false without building anything.
			if(!MyApplication.isShowingDialog){
				MyApplication.isShowingDialog=true;
				int gap=(int)(screenWidth*0.35f);
				mActivity.setNavigationBarColor(-657931);
				this.mMyCommunityItemInfo=mMyCommunityItemInfo;
				imgName=this.mMyCommunityItemInfo.getFilmUniqName();
                // A leading dot is stripped from the post key, e.g. ".abc" becomes "abc"; the
                // fetch code later takes the key's first 11 characters as obPhone, so a shorter
                // key makes those fetches fail inside their catch blocks.
                if(".".equals(imgName.substring(0,1)))imgName=imgName.substring(1,imgName.length());
				mView=mActivity.getLayoutInflater().inflate(R.layout.community_discuss_dialog,null);
				if(!withImage)mView.setBackgroundResource(R.drawable.dialog_bg_semi_discuss);
				else mView.setBackgroundColor(-1513240);

				RelativeLayout pullLytContainer=(RelativeLayout)mView.findViewById(R.id.dialog_discuss_pull_lyt_container);
				pullLytContainer.setOnClickListener(new MyClickListener());
				View touchView=pullLytContainer.findViewById(R.id.dialog_discuss_touch_view);
                touchView.setOnTouchListener(new MyTouchListener());
				mPullLyt=(PullRefreshLinearLayout)mView.findViewById(R.id.dialog_discuss_pull_lyt);
				mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());
				int addHeightForLongPhone=(int)(screenWidth*0.15f);
				int mListViewH=screenHeight-titleMarginTop+addHeightForLongPhone;
				// List height is the screen height minus the title offset plus 15 % of the width,
				// minus the 35 % gap when the sheet is not full height; e.g. on 1080 x 2340 with a
				// 120 px offset: 2340 - 120 + 162 - 378 = 2004 px.
				if(!withImage) mListViewH-=gap;
				mPullLyt.setHideHeaderHeight((int)(screenWidth*0.02f));
				mPullLyt.setOptimizePullFeel(false);
				mPullLyt.setLoadingIconResource(R.drawable.empty);
				mPullLyt.setHeadMode(5,screenWidth,mListViewH);
				mPullLyt.setIfPopBack(false);
				mListView=(ListView)mPullLyt.findViewById(R.id.dialog_discuss_listview);
				ViewGroup.MarginLayoutParams mListViewParams=(ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
				mListViewParams.height=mListViewH;
				mListView.setLayoutParams(mListViewParams);
				mListVwData=new ArrayList<DiscussItemInfo>();
				mDiscussAdapter=new DiscussAdapter(mActivity,mListVwData,imgName,countText,mListView,this.mMyCommunityItemInfo,userType,keyBoardBlockH,discussImgMaxL);
                mDiscussAdapter.setIsWithImage(withImage);
                mDiscussAdapter.setBackgroundWhite(bgWhite);
                mDiscussAdapter.setDiscussDialogView(mView);
				mDiscussAdapter.setRefreshDiscuss(new MyRefreshDiscuss());
				mDiscussAdapter.setVideoListener(mVideoListener);
				mListView.setAdapter(mDiscussAdapter);
				// Starts the first-page fetch while the sheet is still being built; the adapter
				// was attached on the line above, so the later MSG_REFRESH_DISCUSS can refresh it
				// on the main thread.
				fillDiscussData(false);
				mListView.setDividerHeight(0);
				MyOnScrollBufferAnimListener myOnScrollBufferAnimListener=new MyOnScrollBufferAnimListener(mPullLyt);
				// MyReachEdgeListener turns scrolling to the end of the list into requests for
				// older pages.
				myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
				mListView.setOnScrollListener(myOnScrollBufferAnimListener);
				int editContainerMW=(int)(screenWidth*0.04f);
				RelativeLayout editLyt=(RelativeLayout)mView.findViewById(R.id.dialog_edit_my_discuss_lyt);
				int editContainerMB=(int)(screenWidth*0.07f);
				LinearLayout editContainer=(LinearLayout)editLyt.findViewById(R.id.dialog_edit_my_discuss_container);
				ViewGroup.MarginLayoutParams editContainerParams=(ViewGroup.MarginLayoutParams)editContainer.getLayoutParams();
				editContainerParams.setMargins(editContainerMW,(int)(screenWidth*0.066f),0,editContainerMB);
				editContainer.setLayoutParams(editContainerParams);
				int emojiBtnL=(int)(screenWidth*0.09f);
				int emojiBtnP=(int)(screenWidth*0.022f);
				ImageButton emojiBtn=(ImageButton)editContainer.findViewById(R.id.dialog_edit_my_discuss_emoji_btn);
				ViewGroup.MarginLayoutParams emojiBtnParams=(ViewGroup.MarginLayoutParams)emojiBtn.getLayoutParams();
				emojiBtnParams.width=emojiBtnL;
				emojiBtnParams.height=emojiBtnL;
				emojiBtnParams.setMargins((int)(screenWidth*0.015f),0,(int)(screenWidth*0.015f),0);
				emojiBtn.setLayoutParams(emojiBtnParams);
				emojiBtn.setPadding(emojiBtnP,emojiBtnP,emojiBtnP,emojiBtnP);
				myEditTxtView=(TextView)editContainer.findViewById(R.id.dialog_edit_my_discuss);
				ViewGroup.MarginLayoutParams mEditDiscussTextParams=(ViewGroup.MarginLayoutParams)myEditTxtView.getLayoutParams();
				mEditDiscussTextParams.width=(int)(screenWidth*0.68f);
				mEditDiscussTextParams.setMargins(0,0,0,0);
				myEditTxtView.setLayoutParams(mEditDiscussTextParams);
				int mEditTextP=(int)(screenWidth*0.03f);
				myEditTxtView.setPadding((int)(screenWidth*0.033f),mEditTextP,(int)(screenWidth*0.05f),mEditTextP);
				myEditTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);
				myEditTxtView.setLineSpacing(screenWidth*0.015f,1.0f);
				myEditTxtView.setMaxLines(5);
				myEditTxtView.setEllipsize(TextUtils.TruncateAt.END);
				discussButton=(ImageButton)editContainer.findViewById(R.id.dialog_submit_my_discuss);
				// The submit button side is 6.8 % of the width plus a fixed 20 px, e.g. 73 + 20 =
				// 93 px at 1080 px.
				int submitL=(int)(screenWidth*0.068f)+20;
				int submitP=(int)(screenWidth*0.026f);
				ViewGroup.MarginLayoutParams submitDiscussBtnParams=(ViewGroup.MarginLayoutParams)discussButton.getLayoutParams();
				submitDiscussBtnParams.width=submitL;
				submitDiscussBtnParams.height=submitL;
				submitDiscussBtnParams.setMargins((int)(screenWidth*0.023f),0,0,0);
				discussButton.setLayoutParams(submitDiscussBtnParams);
				discussButton.setPadding(submitP,submitP,submitP,submitP);
				discussButton.setAlpha(0.9f);
				// The preview text, emoji button and send button share one listener that switches
				// on view id; the preview is a plain TextView, and typing only happens in the
				// editor dialog opened from here.
				ShowEditListener mShowEditListener=new ShowEditListener();
				discussButton.setOnClickListener(mShowEditListener);
				myEditTxtView.setOnClickListener(mShowEditListener);
				emojiBtn.setOnClickListener(mShowEditListener);
				if(bgWhite) {
					pullLytContainer.setBackgroundColor(-1513240);
					editLyt.setBackgroundResource(R.drawable.discuss_bottom_bg);
				}
					
				mDialog=new Dialog(mActivity,R.style.subview_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyOnDismissListener());
				mDialog.show();
				Window mWindow=mDialog.getWindow();
				WindowManager.LayoutParams lp=mWindow.getAttributes();
				// Width is forced to the full screen and the sheet is anchored at the bottom; a
				// full-height window is used only in withImage mode, otherwise the 35 % gap stays
				// uncovered above it.
				lp.width=screenWidth;
				lp.gravity=Gravity.BOTTOM;
				if(withImage) lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
				else lp.height=screenHeight-gap;
				mWindow.setAttributes(lp);
				try{
					if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP) {
		            	mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						// Lays the window out under the status and navigation bars with dark
						// status-bar icons; the margins set next keep the content clear of those
						// bars.
						mWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		            	mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			            mWindow.setStatusBarColor(0);
		            	if(withImage){
			            	ViewGroup.MarginLayoutParams pullLytContainerParams=(ViewGroup.MarginLayoutParams)pullLytContainer.getLayoutParams();
			            	pullLytContainerParams.topMargin=titleMarginTop;
			            	pullLytContainer.setLayoutParams(pullLytContainerParams);
		            	}
			            // The navigation bar is translucent and drawn over the content, so its
			            // height is added to the input row's bottom margin, e.g. 126 + 75 = 201 px
			            // at 1080 px width.
			            editContainerParams.bottomMargin=navigationBarH+editContainerMB;
			            editContainer.setLayoutParams(editContainerParams);
					}
				}catch(Exception e){

				}
				// ADJUST_PAN shifts the window instead of resizing it when the keyboard appears.
				mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				mWindow.setWindowAnimations(R.style.dialogWindowAnim9);
				mDiscussAdapter.setMyWidow(mWindow);

					// Schedules MyApplication.SetShowDialogFlagTimeTask 333 ms later on the shared
					// timer; while the guard flag is set, showDialog and showCameraDialog refuse
					// to open anything.
					MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
				this.edittingStr=mMyCommunityItemInfo.getEdittingDiscuss();
				// The draft comes from the post item: an empty draft shows the hint, otherwise the
				// text is shown and the editor opens at once with the keyboard.
				if(this.edittingStr.isEmpty()) {
					myEditTxtView.setTextColor(-5592406);
					myEditTxtView.setText(R.string.input_my_discuss);
				}
				else {
					myEditTxtView.setTextColor(-11184811);
					myEditTxtView.setText(this.edittingStr);
					showBottomDialog(false);
				}
				return true;
			}else return false;
		}catch(Exception e){
			MyApplication.isShowingDialog = false;
		}
		return false;
	}
	/**
	 * Refreshes the activity's list on the UI thread after a name change.
	 */
	private class MyOnChangeName implements ChangeNameDialog.OnChangeName{
		@Override
		public void change(String str){
			mActivity.updateListViewData5InUIThread(true,false);
		}
	}
	/**
	 * Called whenever the keyboard is reported visible. It stores the larger of the measured
	 * height and 40 % of the width as the new keyboard height, recomputes keyBoardBlockH from it
	 * and resizes the emoji panel and the adapter's copy to match; e.g. at width 1080 a measured
	 * 300 px becomes 432 px.
	 */
	private void onMyKeyboardShow(int heightDifference){
		try{
			int hd=Math.max(heightDifference,(int)(0.4f*screenWidth));
			ParamsUtil.setKeyBoardHeight(mActivity,hd);
			int keyBoardHideH=ParamsUtil.getKeyBoardHideHeight(mActivity,screenWidth);
			keyBoardBlockH=hd-keyBoardHideH+softInputExtraLengthOfXiaomi;
			ViewGroup.MarginLayoutParams	emojiLytParams=(ViewGroup.MarginLayoutParams)emojiLyt.getLayoutParams();
			emojiLytParams.height=keyBoardBlockH;
			emojiLyt.setLayoutParams(emojiLytParams);
			mDiscussAdapter.refreshKeyBoardBlockH(keyBoardBlockH);
		}catch(Exception e){

		}
	}
	/**
	 * Records the hidden-state height, then closes the editor only when the keyboard went away on
	 * its own: not while the emoji panel replaced it, not while a sub-dialog set notHideDialog,
	 * and not within 500 ms of the last show event.
	 */
	private void onMyKeyboardHide(int heightDifference){
		try{
			ParamsUtil.setKeyBoardHideHeight(mActivity,heightDifference);
			if(editLytDialog!=null){
				if(editLytDialog.isShowing()){
					if(emojiLyt.getVisibility()!=View.VISIBLE&&!notHideDialog&&System.currentTimeMillis()-onKeyboardShowTs>500) {
						editLytDialog.dismiss();
					}
				}
			}
			// The adapter is told about the hide as well, whether or not the editor was closed.
			mDiscussAdapter.showEmojiLyt();
		}catch(Exception e){

		}
	}
	/**
	 * Installed on the activity's shared KeyboardStateObserver when the editor opens and removed
	 * in MyOnDismissListener.
	 */
	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener{
		@Override
		public void onKeyboardShow(int heightDifference){
			onKeyboardShowTs=System.currentTimeMillis();
			onMyKeyboardShow(heightDifference);
		}
		@Override
		public void onKeyboardHide(int heightDifference){
            // A hide report whose height difference exceeds 25 % of the width (270 px at 1080) is
            // handled as a show; e.g. 400 px goes to onMyKeyboardShow while 100 px goes to
            // onMyKeyboardHide.
            if(heightDifference>(int)(screenWidth*0.25f))onMyKeyboardShow(heightDifference);
            else onMyKeyboardHide(heightDifference);
		}
	}
	/**
	 * Global-layout based detector: compares the decor view's root height with the visible frame
	 * and closes the editor when the difference drops below MyApplication.keyboardRate times the
	 * width.
	 */
	private void listenKeyboardVisible(){
		try{
			final View activityRoot=mActivity.getWindow().getDecorView();
			if(activityRoot!=null){
				mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
	                private final Rect r=new Rect();
	                @Override
	                public void onGlobalLayout(){
	                	try{
		                    activityRoot.getWindowVisibleDisplayFrame(r);
		                    // The difference is the part of the root covered by the keyboard or
		                    // system bars; e.g. a 2340 px root with a 1500 px visible frame gives
		                    // 840.
		                    int heightDiff=activityRoot.getRootView().getHeight()-r.height();
		                    boolean isOpen=heightDiff>(MyApplication.keyboardRate*screenWidth)?true:false;
		                    if(!isOpen) {
		                    	try{
		                    		editLytDialog.dismiss();
		                    	}catch(Exception e){
		                    		
		                    	}
		                    }
		                    if(heightDiff!=oldDiff)oldDiff=heightDiff;
	                	}catch(Exception e){
	    	        		
	            		}
	                }
	            });
			}
		}catch(Exception oe){
    		
    	}
	}
	/**
	 * Uses the editor window's token; before the editor has been built editWindow is null, so the
	 * call ends in the catch block and nothing happens.
	 */
	private void hideSoftInput(){
		try{
			InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editWindow.getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception e){
		
		}
	}
	/**
	 * Re-applies the emoji list height after keyBoardBlockH changed, because the panel was sized
	 * when the editor was built; the list is 13.5 % of the width shorter than the panel to leave
	 * room for its top bar.
	 */
	private void refreshEmojiLyt(){
		try{
			int emojiPullLytH=keyBoardBlockH-(int)(screenWidth*0.135f);
			PullRefreshLinearLayout emojiPullLyt=(PullRefreshLinearLayout)emojiLyt.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
			emojiPullLyt.setHeadMode(5,screenWidth,emojiPullLytH);
			ListView emojiListVw=(ListView)emojiPullLyt.findViewById(R.id.dialog_bottom_emoji_listview);
			ViewGroup.MarginLayoutParams emojiListVwParams=(ViewGroup.MarginLayoutParams)emojiListVw.getLayoutParams();
			emojiListVwParams.height=emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
		}catch(Exception e){

		}
	}
	/**
	 * Opens the editor dialog or, when it is already showing, only switches it to the emoji panel
	 * if showEmoji is set. A first build restores the draft text and any attachment from the
	 * fields, so closing and reopening the editor loses nothing; showEmoji decides whether the
	 * emoji panel or the keyboard comes up.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)private void showBottomDialog(boolean showEmoji){
		try{
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
			if(editLytDialog!=null&&editLytDialog.isShowing()){
				if(showEmoji){
					refreshEmojiLyt();
					emojiLyt.setVisibility(View.VISIBLE);
					hideSoftInput();
				}
			}else{
				MyBottomLytListener listener=new MyBottomLytListener();
				View mView=mActivity.getLayoutInflater().inflate(R.layout.edit_bottom_dialog,null);
				LinearLayout editLyt=(LinearLayout)mView.findViewById(R.id.dialog_bottom_edit_lyt);
				LinearLayout editContainer=(LinearLayout)editLyt.findViewById(R.id.dialog_bottom_edit_container);
				ViewGroup.MarginLayoutParams editContainerParams=(ViewGroup.MarginLayoutParams)editContainer.getLayoutParams();
				editContainerParams.setMargins((int)(screenWidth*0.02f),(int)(screenWidth*0.08f),0,(int)(screenWidth*0.05f));
				editContainer.setLayoutParams(editContainerParams);
				int emojiBtnL=(int)(screenWidth*0.09f);
				int emojiBtnP=(int)(screenWidth*0.022f);
                int btnMB=(int)(screenWidth*0.05f);
				ImageButton emojiBtn=(ImageButton)editContainer.findViewById(R.id.dialog_bottom_emoji_btn);
				ViewGroup.MarginLayoutParams emojiBtnParams=(ViewGroup.MarginLayoutParams)emojiBtn.getLayoutParams();
				emojiBtnParams.width=emojiBtnL;
				emojiBtnParams.height=emojiBtnL;
				emojiBtnParams.setMargins((int)(screenWidth*0.015f),0,(int)(screenWidth*0.015f),btnMB);
				emojiBtn.setLayoutParams(emojiBtnParams);
				emojiBtn.setPadding(emojiBtnP,emojiBtnP,emojiBtnP,emojiBtnP);
				emojiBtn.setOnClickListener(listener);
				LinearLayout editTxtLyt=(LinearLayout)editContainer.findViewById(R.id.dialog_bottom_edittxt_lyt);
				mEditDiscussText=(EditText)editTxtLyt.findViewById(R.id.dialog_bottom_edittxt);
				int mEditTextP=(int)(screenWidth*0.03f);
				ViewGroup.MarginLayoutParams mEditDiscussTextParams=(ViewGroup.MarginLayoutParams)mEditDiscussText.getLayoutParams();
				mEditDiscussTextParams.width=(int)(screenWidth*0.72f);
    			mEditDiscussTextParams.height=(int)(screenWidth*0.3f);
				mEditDiscussTextParams.setMargins(0,0,0,0);
				mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
				mEditDiscussText.setPadding((int)(screenWidth*0.033f),mEditTextP,(int)(screenWidth*0.05f),mEditTextP);
				mEditDiscussText.setLineSpacing(screenWidth*0.015f,1.0f);
				mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);
				extraImgMaxW=(int)(screenWidth*0.4f);
				extraMarginR=(int)(screenWidth*0.01f);
				extraImgH=(int)(screenWidth*0.18f);
				extraInitialLytH=(int)(screenWidth*0.11f);
				extraImgLytH=(int)(screenWidth*0.21f);
				AddExtraListener addExtraListener=new AddExtraListener();
				txtExtraLyt=(RelativeLayout)editTxtLyt.findViewById(R.id.dialog_bottom_edittxt_extra_lyt);
				ViewGroup.MarginLayoutParams txtExtraLytParams=(ViewGroup.MarginLayoutParams)txtExtraLyt.getLayoutParams();
				// The attachment strip is taller while an image is attached: 21 % of the width
				// instead of 11 %, e.g. 226 px against 118 px at 1080 px.
				txtExtraLytParams.height=discussBmp!=null?extraImgLytH:extraInitialLytH;
   			 	txtExtraLytParams.setMargins(0,0,extraMarginR,0);
   			 	txtExtraLyt.setLayoutParams(txtExtraLytParams);
				txtExtraLyt.setVisibility(View.VISIBLE);
				extraInfoLyt=(LinearLayout)txtExtraLyt.findViewById(R.id.dialog_bottom_edittxt_extra_info_lyt);
				ViewGroup.MarginLayoutParams extraImgLytParams=(ViewGroup.MarginLayoutParams)extraInfoLyt.getLayoutParams();
				extraImgLytParams.setMargins((int)(screenWidth*0.025f),0,(int)(screenWidth*0.05f),0);
				extraInfoLyt.setLayoutParams(extraImgLytParams);
				// The attachment row shows only when an image or a location exists; the add
				// buttons below take the opposite state.
				extraInfoLyt.setVisibility(discussBmp==null&&locationTitle.isEmpty()?View.GONE:View.VISIBLE);
				extraImgMH=(int)(screenWidth*0.01f);
				extraImg=(ImageView)extraInfoLyt.findViewById(R.id.dialog_bottom_edittxt_extra_img);
				locationInfoLyt=(LinearLayout)extraInfoLyt.findViewById(R.id.dialog_bottom_edittxt_extra_location_lyt);
				int locationInfoIconL=(int)(screenWidth*0.04f);
				locationInfoIcon=(ImageView)locationInfoLyt.findViewById(R.id.dialog_bottom_edittxt_extra_location_img);
				ViewGroup.MarginLayoutParams locationInfoIconParams=(ViewGroup.MarginLayoutParams)locationInfoIcon.getLayoutParams();
				locationInfoIconParams.width=locationInfoIconL;
				locationInfoIconParams.height=locationInfoIconL;
				locationInfoIconParams.setMargins((int)(screenWidth*0.01f),0,(int)(screenWidth*0.013f),0);
				locationInfoIcon.setLayoutParams(locationInfoIconParams);
				locationInfoIcon.setAlpha(0.8f);
				int locationInfotxtPH=(int)(screenWidth*0.015f);
				locationInfotxt=(TextView)locationInfoLyt.findViewById(R.id.dialog_bottom_edittxt_extra_location_txt);
				float locationSize=MyApplication.appTxtSize==1?screenWidth*0.032f:(MyApplication.appTxtSize==2?screenWidth*0.034f:(MyApplication.appTxtSize==3?screenWidth*0.036f:screenWidth*0.04f));
				locationInfotxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,locationSize);
				locationInfotxt.setEllipsize(TextUtils.TruncateAt.END);
				locationInfotxt.setPadding(0,locationInfotxtPH,(int)(screenWidth*0f),locationInfotxtPH);
				locationInfotxt.setMaxWidth((int)(screenWidth*0.47f));
				if(discussBmp!=null){
					int bmpW=discussBmp.getWidth(),bmpH=discussBmp.getHeight();
					ViewGroup.MarginLayoutParams extraImgParams=(ViewGroup.MarginLayoutParams)extraImg.getLayoutParams();
					// Thumbnail width follows the bitmap's aspect at a fixed height, capped at 40
					// % of the width; at 1080 px the height is 194, a 4000 x 3000 image gives
					// 194*4000/3000 = 258 px, and a 4000 x 1000 image gives 776, capped to 432.
					extraImgParams.width=Math.min(extraImgH*bmpW/bmpH,extraImgMaxW);
					extraImgParams.height=extraImgH;
					extraImgParams.setMargins(0,extraImgMH,0,extraImgMH);
					extraImg.setLayoutParams(extraImgParams);
					extraImg.setVisibility(View.VISIBLE);
					locationInfoLyt.setVisibility(View.GONE);
					setDiscussSmallImg();
				}
				// Checked after the image block, so when both an image and a location are set, the
				// location row is the one left visible.
				if(!locationTitle.isEmpty()){
					locationInfoLyt.setVisibility(View.VISIBLE);
					extraImg.setVisibility(View.GONE);
					locationInfotxt.setText(locationTitle);
				}
				ImageView extraImgDelete=(ImageView)extraInfoLyt.findViewById(R.id.dialog_bottom_edittxt_extra_img_delete);
				int deleteL=(int)(screenWidth*0.084f);
				int deleteP=(int)(screenWidth*0.024f);
				ViewGroup.MarginLayoutParams extraImgDeleteParams=(ViewGroup.MarginLayoutParams)extraImgDelete.getLayoutParams();
				extraImgDeleteParams.width=deleteL;
				extraImgDeleteParams.height=deleteL;
				extraImgDeleteParams.setMargins((int)(screenWidth*0f),0,0,0);
				extraImgDelete.setLayoutParams(extraImgDeleteParams);
				extraImgDelete.setPadding(deleteP,deleteP,deleteP,deleteP);
				extraImgDelete.setAlpha(0.4f);
				extraImgDelete.setOnClickListener(addExtraListener);
				int extraBtnsLytMH=(int)(screenWidth*0f);
				extraBtnsLyt=(LinearLayout)txtExtraLyt.findViewById(R.id.dialog_bottom_edittxt_extra_btn_lyt);
                 ViewGroup.MarginLayoutParams extraBtnsLytParams=(ViewGroup.MarginLayoutParams)extraBtnsLyt.getLayoutParams();
                 extraBtnsLytParams.setMargins(0,extraBtnsLytMH,0,extraBtnsLytMH);
                 extraBtnsLyt.setLayoutParams(extraBtnsLytParams);
                 // INVISIBLE rather than GONE keeps the buttons' space in the layout while an
                 // attachment is shown, so the strip does not shrink.
                 extraBtnsLyt.setVisibility(discussBmp==null&&locationTitle.isEmpty()?View.VISIBLE:View.INVISIBLE);
                 int extraBtnL=(int)(screenWidth*0.09f);
                 int extraBtnP=(int)(screenWidth*0.020f);
                 int extraBtnP2=(int)(screenWidth*0.024f);
                 int extraBtnMW=(int)(screenWidth*0.005f);
                 ImageButton extraBtn1=(ImageButton)extraBtnsLyt.findViewById(R.id.dialog_bottom_edittxt_extra_btn1);
                 ViewGroup.MarginLayoutParams extraBtn1Params=(ViewGroup.MarginLayoutParams)extraBtn1.getLayoutParams();
                 extraBtn1Params.width=extraBtnL;
                 extraBtn1Params.height=extraBtnL;
                 extraBtn1Params.setMargins(extraBtnMW,0,extraBtnMW,0);
                 extraBtn1.setLayoutParams(extraBtn1Params);
                 extraBtn1.setPadding(extraBtnP,extraBtnP,extraBtnP,extraBtnP);
                 extraBtn1.setAlpha(0.4f);
                 extraBtn1.setOnClickListener(addExtraListener);
                 ImageButton extraBtn2=(ImageButton)extraBtnsLyt.findViewById(R.id.dialog_bottom_edittxt_extra_btn2);
                 ViewGroup.MarginLayoutParams extraBtn2Params=(ViewGroup.MarginLayoutParams)extraBtn2.getLayoutParams();
                 extraBtn2Params.width=extraBtnL;
                 extraBtn2Params.height=extraBtnL;
                 extraBtn2Params.setMargins(extraBtnMW,0,extraBtnMW,0);
                 extraBtn2.setLayoutParams(extraBtn2Params);
                 extraBtn2.setPadding(extraBtnP,extraBtnP,extraBtnP,extraBtnP);
                 extraBtn2.setAlpha(0.4f);
                 extraBtn2.setOnClickListener(addExtraListener);
                 ImageButton extraBtn3=(ImageButton)extraBtnsLyt.findViewById(R.id.dialog_bottom_edittxt_extra_btn3);
                 ViewGroup.MarginLayoutParams extraBtn3Params=(ViewGroup.MarginLayoutParams)extraBtn3.getLayoutParams();
                 extraBtn3Params.width=extraBtnL;
                 extraBtn3Params.height=extraBtnL;
                 extraBtn3Params.setMargins(extraBtnMW,0,extraBtnMW,0);
                 extraBtn3.setLayoutParams(extraBtn3Params);
                 extraBtn3.setPadding(extraBtnP2,extraBtnP2,extraBtnP2,extraBtnP2);
                 extraBtn3.setAlpha(0.4f);
                 extraBtn3.setOnClickListener(addExtraListener);
				submitDiscussBtn=(ImageButton)editContainer.findViewById(R.id.dialog_bottom_edittxt_send);
				int submitL=(int)(screenWidth*0.068f)+20;
				int submitP=(int)(screenWidth*0.026f);
				ViewGroup.MarginLayoutParams submitDiscussBtnParams=(ViewGroup.MarginLayoutParams)submitDiscussBtn.getLayoutParams();
				submitDiscussBtnParams.width=submitL;
				submitDiscussBtnParams.height=submitL;
				submitDiscussBtnParams.setMargins((int)(screenWidth*0.023f),0,0,btnMB);
				submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
				submitDiscussBtn.setPadding(submitP,submitP,submitP,submitP);
				submitDiscussBtn.setOnClickListener(new MySendListener());
				int discussPadding=(int)(screenWidth*0.045f);
				int discussMargin=(int)(screenWidth*0.03f);
				submitDiscussBtn.setAlpha(0.9f);
				// The draft is restored with the cursor at its end; the text watcher is added
				// afterwards, so this setText does not trigger it.
				mEditDiscussText.setText(edittingStr);
				mEditDiscussText.setSelection(edittingStr.length());
				mEditDiscussText.addTextChangedListener(new EditChangedListener());
				mEditDiscussText.setOnClickListener(listener);
				// Caps the editor at 4 line breaks; further Enter key events are consumed by
				// MyOnEditorActionListener.
				mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,4));
				mView.setBackgroundResource(R.drawable.discuss_bottom_bg);
				emojiLyt=(LinearLayout)mView.findViewById(R.id.dialog_bottom_emoji_lyt);
				ViewGroup.MarginLayoutParams emojiLytParams=(ViewGroup.MarginLayoutParams)emojiLyt.getLayoutParams();
				// The emoji panel takes the keyboard's block height, so the input row stays at the
				// same height whether the keyboard or the panel is showing.
				emojiLytParams.height=keyBoardBlockH;
				emojiLyt.setLayoutParams(emojiLytParams);
				int hideImgPW=(int)(screenWidth*0.03f);
				int hideImgPH=(int)(screenWidth*0.025f);
				RelativeLayout emojkiTopLyt=(RelativeLayout)emojiLyt.findViewById(R.id.dialog_bottom_emoji_top_lyt);
				ViewGroup.MarginLayoutParams emojkiTopLytParams=(ViewGroup.MarginLayoutParams)emojkiTopLyt.getLayoutParams();
				emojkiTopLytParams.topMargin=(int)(screenWidth*0f);
				emojkiTopLytParams.bottomMargin=(int)(screenWidth*0.035f);
				emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
				ImageView hideImg=(ImageView)emojkiTopLyt.findViewById(R.id.dialog_bottom_emoji_hide_btn);
				ViewGroup.MarginLayoutParams hideImgParams=(ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
				hideImgParams.height=(int)(screenWidth*0.07f);
				hideImgParams.width=(int)(screenWidth*0.12f);
				hideImg.setLayoutParams(hideImgParams);
				hideImg.setPadding(hideImgPW,hideImgPH,hideImgPW,hideImgPH);
				hideImg.setOnClickListener(listener);
				int topBtnL=(int)(screenWidth*0.1f);
				int topBtnM=(int)(screenWidth*0.3f);
				int topBtnP=(int)(screenWidth*0.02f);
				ImageButton softInputBtn=(ImageButton)emojkiTopLyt.findViewById(R.id.dialog_bottom_soft_input_btn);
				ImageButton deleteEmojiBtn=(ImageButton)emojkiTopLyt.findViewById(R.id.dialog_bottom_delete_word_btn);
				softInputBtn.setOnClickListener(listener);
				deleteEmojiBtn.setOnClickListener(listener);
				deleteEmojiBtn.setOnLongClickListener(new DeleteEmojiLongClickListener());
				ViewGroup.MarginLayoutParams deleteEmojiBtnParams=(ViewGroup.MarginLayoutParams)deleteEmojiBtn.getLayoutParams();
				deleteEmojiBtnParams.width=topBtnL;
				deleteEmojiBtnParams.height=topBtnL;
				deleteEmojiBtnParams.rightMargin=topBtnM;
				deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
				ViewGroup.MarginLayoutParams softInputBtnParams=(ViewGroup.MarginLayoutParams)softInputBtn.getLayoutParams();
				softInputBtnParams.width=topBtnL;
				softInputBtnParams.height=topBtnL;
				softInputBtnParams.leftMargin=topBtnM;
				softInputBtn.setLayoutParams(softInputBtnParams);
				softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input,mActivity));
				deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji,mActivity));
				softInputBtn.setPadding(topBtnP,topBtnP,topBtnP,topBtnP);
				deleteEmojiBtn.setPadding(topBtnP,topBtnP,topBtnP,topBtnP);
				softInputBtn.setAlpha(0.62f);
				deleteEmojiBtn.setAlpha(0.5f);
				// Emoji list height is the panel height minus 13.5 % of the width for the panel's
				// top bar, e.g. 830 - 145 = 685 px at 1080 px.
				int emojiPullLytH=keyBoardBlockH-(int)(screenWidth*0.135f);
				PullRefreshLinearLayout emojiPullLyt=(PullRefreshLinearLayout)emojiLyt.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
				// Where PhoneSystemUtil reports it is needed, the navigation bar height is added
				// as bottom margin so the last emoji row is not hidden under the bar.
				if(PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)){
		    		ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)emojiPullLyt.getLayoutParams();
		    		mainLytParams.bottomMargin=mActivity.navigationBarH;
		    		emojiPullLyt.setLayoutParams(mainLytParams);
		        }
				emojiPullLyt.setHeadMode(5,screenWidth,emojiPullLytH);
				ListView emojiListVw=(ListView)emojiPullLyt.findViewById(R.id.dialog_bottom_emoji_listview);
				ViewGroup.MarginLayoutParams emojiListVwParams=(ViewGroup.MarginLayoutParams)emojiListVw.getLayoutParams();
				emojiListVwParams.height=emojiPullLytH;
				emojiListVw.setLayoutParams(emojiListVwParams);
				// Emoji rows come from EmojiUtil per user, and each click is recorded back with
				// setLatestClickEmoji in MyEmojiListener.
				ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData=EmojiUtil.getEmojiLineInfo(mActivity,mUserPhone);
				SysEmojiViewAdapter myEmojiViewAdapter=new SysEmojiViewAdapter(mEmojiData,mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
	    		emojiListVw.setAdapter(myEmojiViewAdapter);
	    		emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
	    		emojiListVw.setDividerHeight(0);
	    		if(showEmoji){
	    			emojiLyt.setVisibility(View.VISIBLE);
	    		}
				// A new Dialog is created on each build; its dismiss listener does nothing, so
				// closing the editor keeps all fields, including editWindow and mEditDiscussText,
				// until the next build replaces them.
				editLytDialog=new Dialog(mActivity,R.style.bottom_dialog);
				editLytDialog.setContentView(mView);
				editLytDialog.setCanceledOnTouchOutside(true);
				editLytDialog.setCancelable(true);
				editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0){
						
					}
				});
				editLytDialog.show();
				editWindow=editLytDialog.getWindow();
				android.view.WindowManager.LayoutParams lp=editWindow.getAttributes();
				lp.width=screenWidth;
				lp.gravity=Gravity.BOTTOM;
				lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
				editWindow.setAttributes(lp);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
					try{
						editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			            editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			            editWindow.setStatusBarColor(0);
			            editWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			            editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					}catch(Exception o){
						
					}
				}
				editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				editWindow.setWindowAnimations(R.style.dialogWindowAnim3);
				// When the emoji panel was asked for, no keyboard is requested; otherwise focus
				// and the keyboard follow through showSoftInput's delay.
				if(!showEmoji) showSoftInput();
			}
		}catch(Exception e){

		}
	}
	/**
	 * Focuses the editor at once but asks for the keyboard 300 ms later through the editor's
	 * message queue, after the newly shown window has had time to take focus; a failure is
	 * reported as a toast with the exception text.
	 */
	private void showSoftInput(){
		try{
			mEditDiscussText.requestFocus();
			class MyRunnable implements Runnable{
				@Override
				public void run(){
					 InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	                 imm.showSoftInput(mEditDiscussText,InputMethodManager.SHOW_IMPLICIT);
				}
			}
			mEditDiscussText.postDelayed(new MyRunnable(),300);
		}catch(Exception e){
			MyToastUtil.showToast(mActivity,e.getMessage(),screenWidth);
		}
	}
	/**
	 * Touch on the list area: a tap while the list is empty closes the sheet, and any tap hides
	 * the keyboard. Returning false lets the event continue to the views below.
	 */
	private class MyTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v,MotionEvent event) {
			switch(event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					try{
						if(mListVwData.size()==0) mDialog.dismiss();
						hideSoftInput();
					}catch(Exception e){
				        
				    }
					break;
		        case MotionEvent.ACTION_MOVE:
		        	break;
			}
			return false;
		}
	}
	/**
	 * Pulling the list down past its head closes the sheet instead of reloading; touching it hides
	 * the keyboard.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
		@Override
		public void onRefresh(){
			try{
				if(mDialog!=null)mDialog.dismiss();
			}catch(Exception e){
		        
		    }
		}
		@Override
		public void onStop() {

		}
		@Override
		public void onTouchMove(MotionEvent event) {

		}
		@Override
		public void onTouchDown() {
			hideSoftInput();
		}
		@Override
		public void onTouchUp() {

		}
    }
	/**
	 * Inserts the clicked emoji at the cursor, replaces a selected range with it, or appends it
	 * when the cursor sits at the end or there is no selection.
	 */
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener{
		@Override
		public void click(String emojiString){
			try{
				int selection1=mEditDiscussText.getSelectionStart();
					int selection2=mEditDiscussText.getSelectionEnd();
					Editable edit=mEditDiscussText.getEditableText();
					// Example: in "ab" with the cursor at 1 the emoji goes between the letters;
					// with the cursor at 2, equal to the length, the check fails and the emoji is
					// appended, which gives the same visible result.
					if(selection1>=0&&selection1<edit.length()){
						if(selection1==selection2){
							edit.insert(selection1,emojiString);
						}else{
							edit.replace(selection1,selection2,emojiString);
							mEditDiscussText.setSelection(selection1+emojiString.length());
						}
					}else edit.append(emojiString);
				EmojiUtil.setLatestClickEmoji(mActivity,mUserPhone,emojiString);
			}catch(Exception e){

			}
		}
	}
	/**
	 * Handles the editor's own controls: the keyboard toggle, the emoji button, tapping the text,
	 * the panel's hide button and the backspace button.
	 */
	private class MyBottomLytListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			try{
				switch(v.getId()){
					case R.id.dialog_bottom_soft_input_btn:
						// The panel is hidden first and the keyboard is toggled in a runnable
						// posted to the editor's queue.
						emojiLyt.setVisibility(View.INVISIBLE);
						mEditDiscussText.post(new Runnable(){public void run(){
							InputMethodManager imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}});
						break;
					case R.id.dialog_bottom_emoji_btn:
						showBottomDialog(true);
						break;
					case R.id.dialog_bottom_edittxt:
						emojiLyt.setVisibility(View.INVISIBLE);
						// Tapping the text clears notHideDialog, so a later keyboard hide can
						// close the editor again.
						notHideDialog=false;
						break;
					case R.id.dialog_bottom_emoji_hide_btn:
						if(editLytDialog!=null&&editLytDialog.isShowing()){
							editLytDialog.dismiss();
						}
						break;
					case R.id.dialog_bottom_delete_word_btn:
						deleteEdittingChar();
						break;
				}
			}catch(Exception e){

			}
		}
	}
	private class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			switch(v.getId()){
				
			}
		}
	}
	/**
	 * After the album closes, the keyboard is reopened and keyboard hides may close the editor
	 * again.
	 */
	private class AlbumDialogDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
		@Override
		public void onDismiss(){
			showSoftInput();
	        notHideDialog=false;
		}
	}
	/**
	 * Used by the image-processing dialog: only clears notHideDialog and leaves the keyboard as it
	 * is.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss(){
            notHideDialog=false;
        }
    }
	/**
	 * Worker-thread entry points hold the dialog weakly so a running request does not keep it
	 * reachable; each calls straight into the matching run method on its own thread.
	 */
	private static class GetExtraDiscussInfoRunnable implements Runnable{
		private WeakReference<DiscussDialog> reference;
		GetExtraDiscussInfoRunnable(DiscussDialog discussDialog){
			reference=new WeakReference<>(discussDialog);
		}
		@Override
		public void run(){
			reference.get().runGetExtraDiscussInfo();
		}
	}
	private static class GetDiscussInfoRunnable implements Runnable{
		private WeakReference<DiscussDialog> reference;
		private boolean isScroll;
		GetDiscussInfoRunnable(boolean isScroll,DiscussDialog discussDialog){
			this.isScroll=isScroll;
			reference=new WeakReference<>(discussDialog);
		}
		@Override
		public void run(){
			reference.get().runGetDiscussInfo(isScroll);
		}
	}
	/**
	 * Scroll-edge callbacks from MyOnScrollBufferAnimListener: reaching the top or bottom plays
	 * the pull layout's buffer animation, and reaching the bottom or the next-to-last row asks for
	 * an older page while one may exist.
	 */
	private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener{
		@Override
		public void head(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {

		}
		@Override
		public void tail(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount) {

		}
		@Override
		public void onTop(int distance){
		    mPullLyt.bufferAnimDown(distance);
		}
		@Override
        public void onBottom(int distance){
		    // The first bottom event after a refresh skips the bounce animation and re-arms it for
		    // the next one.
		    if(animUp)mPullLyt.bufferAnimUp(distance);
		    else animUp=true;
			if(ifGotAllDiscuss){
				// Once all pages are in, the no-more-content toast is shown only for lists longer
				// than 100 entries, and no request is made.
				if(mListVwData.size()>100)MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_more_content),screenWidth);
				return;
			}
			// Each trigger starts a new thread; acquireExtraDiscussLock drops overlapping
			// requests, so only one older-page request runs at a time.
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)) new Thread(new GetExtraDiscussInfoRunnable(DiscussDialog.this)).start();
			else MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
		}
		@Override
		public void onScrollStateChanged(int scrollState){
		    
		}
		/**
		 * Prefetches the next page one row before the end of the list; does nothing once all
		 * comments are loaded.
		 */
		@Override
        public void onNextToLast(){
		    if(ifGotAllDiscuss)return;
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)) new Thread(new GetExtraDiscussInfoRunnable(DiscussDialog.this)).start();
			else MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
		}
	}
	/**
	 * Lets the adapter ask for the first page to be fetched and rebuilt.
	 */
	private class MyRefreshDiscuss implements DiscussAdapter.RefreshDiscuss{
		@Override
		public void refresh() {
			fillDiscussData(false);
		}
	}
	/**
	 * Listener for the sheet's preview row: the emoji button opens the editor on the emoji panel,
	 * the preview opens it with the keyboard, and the send button vibrates and either sends or
	 * shows a toast when text, image and location are all empty.
	 */
	private class ShowEditListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.dialog_edit_my_discuss_emoji_btn:
					showBottomDialog(true);
					break;
				case R.id.dialog_edit_my_discuss:
					showBottomDialog(false);
					break;
				case R.id.dialog_submit_my_discuss:
					if(edittingStr.isEmpty()&&discussBmp==null&&locationTitle.isEmpty()) {
						new VibratorUtil(mActivity).startVibrator();
						MyToastUtil.showToast(mActivity,"内容为空呀",screenWidth);
					}
					else {
						new VibratorUtil(mActivity).startVibrator();
						sendDiscuss();
					}
					break;
			}
		}
	}
	/**
	 * Send button inside the editor; it leaves the empty-content check to sendDiscuss.
	 */
	private class MySendListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			new VibratorUtil(mActivity).startVibrator();
			sendDiscuss();
		}
	}
	/**
	 * After every edit keeps edittingStr, the post item's draft and the sheet's preview in step
	 * with the editor; the preview switches back to the hint when the text is emptied.
	 */
	private class EditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s,int start,int count,int after){
			
		}
		@Override
		public void onTextChanged(CharSequence s,int start,int before,int count){

		}
		@Override
		public void afterTextChanged(Editable s){
			edittingStr=s.toString();
			mMyCommunityItemInfo.setEdittingDiscuss(edittingStr);
			if(edittingStr.isEmpty()) {
				myEditTxtView.setTextColor(-5592406);
				myEditTxtView.setText(R.string.input_my_discuss);
			}
			else {
				myEditTxtView.setTextColor(-11184811);
				myEditTxtView.setText(edittingStr);
			}
			// A multi-line preview gets a different background from a single line; padding is
			// applied again afterwards because setBackgroundResource can replace it with the
			// drawable's own padding.
			if(myEditTxtView.getLineCount()>1) myEditTxtView.setBackgroundResource(R.drawable.edit_discuss_bg);
			else myEditTxtView.setBackgroundResource(R.drawable.edit_discuss_bg_big_corner);
			int mEditTextP=(int)(screenWidth*0.03f);
			myEditTxtView.setPadding((int)(screenWidth*0.033f),mEditTextP,(int)(screenWidth*0.05f),mEditTextP);
		}
	}
	/**
	 * Cleanup for the sheet: notifies the outside listener, detaches the keyboard listener and the
	 * camera-result listener, restores the activity's navigation bar color, stops adapter
	 * animators and recycles any attached bitmap.
	 */
	private class MyOnDismissListener implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog){
			try{
				if(mDiscussDialogDissmiss!=null) mDiscussDialogDissmiss.onDismiss();
				mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(null);
				mActivity.setNavigationBarColor(outerNavigationBarColor);
    			mDiscussAdapter.clearAnimator();
    			if(discussBmp!=null){
    				discussBmp.recycle();
    				discussBmp=null;
    			}
    			mActivity.setDiscussListener(null);
			}catch(Exception e){

			}
		}
	}
	/**
	 * Only key events are inspected: an editor action delivered with a null event, such as an IME
	 * action button, returns false and is handled normally.
	 */
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener{
		private EditText mEditText;
		private int maxEnterCount;
		MyOnEditorActionListener(EditText mEditText,int maxEnterCount){
			this.mEditText=mEditText;
			this.maxEnterCount=maxEnterCount;
		}
		@Override
		public boolean onEditorAction(TextView v,int actionId,KeyEvent event){
			String comment=mEditText.getText().toString();
			// swallow Enter once the text already holds the maximum number of line breaks
			if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
				return StringUtil.containEnterCount(comment)>=maxEnterCount;
			}
			return false;
		}
	}
	/**
	 * Stores a chosen bitmap as the attachment and shows its thumbnail; a null bitmap is ignored.
	 * The strip grows to the image height and the add buttons become invisible.
	 */
	private class MyDiscussImgListener implements DiscussImgListener{
		@Override
		public void addImg(Bitmap bmp,boolean showInput){
			if(bmp!=null){
				try{
					int bmpW=bmp.getWidth(),bmpH=bmp.getHeight();
					extraInfoLyt.setVisibility(View.VISIBLE);
					extraBtnsLyt.setVisibility(View.INVISIBLE);
					discussBmp=bmp;
					ViewGroup.MarginLayoutParams txtExtraLytParams=(ViewGroup.MarginLayoutParams)txtExtraLyt.getLayoutParams();
					txtExtraLytParams.height=extraImgLytH;
		   			txtExtraLytParams.setMargins(0,0,extraMarginR,0);
		   			txtExtraLyt.setLayoutParams(txtExtraLytParams);
					ViewGroup.MarginLayoutParams extraImgParams=(ViewGroup.MarginLayoutParams)extraImg.getLayoutParams();
					extraImgParams.width=Math.min(extraImgH*bmpW/bmpH,extraImgMaxW);
					extraImgParams.height=extraImgH;
					extraImgParams.setMargins(0,extraImgMH,0,extraImgMH);
					extraImg.setLayoutParams(extraImgParams);
					extraImg.setVisibility(View.VISIBLE);
					// Only the location row is hidden here; the location fields keep their values.
					locationInfoLyt.setVisibility(View.GONE);
					setDiscussSmallImg();
					if(showInput) showSoftInput();
				}catch(Exception e){

				}
			}
		}
		@Override
		public void showMySoftInput(){
			showSoftInput();
		}
	}
	/**
	 * Carries the cleaned comment text captured on the main thread, so edits made while the send
	 * runs do not change what is sent.
	 */
	private static class SendDiscussRunnable implements Runnable{
		private WeakReference<DiscussDialog> reference;
		String discussContent;
		SendDiscussRunnable(String discussContent,DiscussDialog discussDialog){
			this.discussContent=discussContent;
			reference=new WeakReference<>(discussDialog);
		}
		@Override
		public void run(){
			reference.get().runSendDiscuss(discussContent);
		}
	}
	/**
	 * Writes the local copies of an uploaded image while the upload runs; runSendDiscuss joins
	 * this thread before posting the comment.
	 */
	private static class SaveImgRunnable implements Runnable{
		private WeakReference<DiscussDialog> reference;
		String imgUrl,imgName;
		SaveImgRunnable(String imgUrl,String imgName,DiscussDialog discussDialog){
			this.imgUrl=imgUrl;
			this.imgName=imgName;
			reference=new WeakReference<>(discussDialog);
		}
		@Override
		public void run(){
			reference.get().saveDiscussImg(imgUrl,imgName);
		}
	}
	/**
	 * Attachment buttons: image delete, album, camera and location. Each sets notHideDialog first
	 * so that hiding the keyboard for the sub-dialog does not close the editor.
	 */
	private class AddExtraListener implements View.OnClickListener{
        @Override
        public void onClick(View v){
            try{
                new VibratorUtil(mActivity).startVibrator();
                switch(v.getId()){
                    case R.id.dialog_bottom_edittxt_extra_img_delete:
                        notHideDialog=true;
                        if(SoftInputUtil.isSoftShowing(mActivity)){
                            hideSoftInput();
                            // When the keyboard is up it is hidden first and the sub-dialog opens
                            // 222 ms later through the handler, after the keyboard has had time to
                            // close.
                            myHanldler.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    confirmToDeleteExtraInfo();
                                }
                            },222);
                        }else confirmToDeleteExtraInfo();
                        break;
                    case R.id.dialog_bottom_edittxt_extra_btn1:
                        notHideDialog=true;
                        if(SoftInputUtil.isSoftShowing(mActivity)){
                            hideSoftInput();
                            myHanldler.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    showAlbumDialog();
                                }
                            },222);
                        }else showAlbumDialog();
                        break;
                    case R.id.dialog_bottom_edittxt_extra_btn2:
                        notHideDialog=true;
                        if(SoftInputUtil.isSoftShowing(mActivity)){
                            hideSoftInput();
                            myHanldler.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    showCameraDialog();
                                }
                            },222);
                        }else showCameraDialog();
                        break;
                    case R.id.dialog_bottom_edittxt_extra_btn3:
                        notHideDialog=true;
                        if(SoftInputUtil.isSoftShowing(mActivity)){
                            hideSoftInput();
                            myHanldler.postDelayed(new Runnable(){
                                @Override
                                public void run(){
                                    showLocationDialog();
                                }
                            },222);
                        }else showLocationDialog();
                        break;
                }
            }catch(Exception e){

            }
        }
    }
	/**
	 * Location sub-dialog closed: reopen the keyboard and allow keyboard hides to close the editor
	 * again.
	 */
	private class LocationSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
        @Override
        public void onDismiss(){
            showSoftInput();
            notHideDialog=false;
        }
    }
	private class MySendLocationListener implements SendLocationDialog.SendLocationListener{
        @Override
        public void sendLocation(double latitude,double longitude,String title,String detail,String poiIdGaode,String province,String city){
            try{
                // A location is accepted only when title and detail are non-empty and both
                // coordinates are non-zero; otherwise nothing changes. Province and city are not
                // kept.
                if(!title.isEmpty()&&!detail.isEmpty()&&latitude!=0&&longitude!=0){
                    locationLatitude=latitude;
                    locationLongitude=longitude;
                    locationTitle=title;
                    locationDetail=detail;
                    locationPoiIdGaode=poiIdGaode;
                    extraInfoLyt.setVisibility(View.VISIBLE);
                    extraBtnsLyt.setVisibility(View.INVISIBLE);
                    extraImg.setVisibility(View.GONE);
                    locationInfoLyt.setVisibility(View.VISIBLE);
                    locationInfotxt.setText(locationTitle);
                }
            }catch(Exception e){

            }
        }
    }
	/**
	 * Without storage permission only the permission request is made and the album does not open,
	 * so the user has to tap again after granting. The album is limited to one image and shows no
	 * videos.
	 */
	private void showAlbumDialog(){
        try{
            if(!PermissionsUtil.ifStoragePermissionGranted(mActivity)) PermissionsUtil.requestStoragePermission(mActivity,PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS,screenWidth);
            else{
                mAlbumDialog=mActivity.createAlbumDialog();
                mAlbumDialog.setShowVideo(false);
                mAlbumDialog.setSimpleImgMode(true);
                mAlbumDialog.setMaxSelectedCount(1);
                mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_DISCUSS);
                mAlbumDialog.setDiscussImgListener(new MyDiscussImgListener());
                mAlbumDialog.setDismissListener(new AlbumDialogDismissListener());
                mAlbumDialog.showDialog();
            }
        }catch(Exception e){
            
        }
    }
	private void showLocationDialog(){
        try{
            // Same pattern as the album: missing location permission leads only to a permission
            // request.
            if(!PermissionsUtil.ifLocationPermissionGranted(mActivity)) PermissionsUtil.requestLocationPermission(mActivity,PermissionsUtil.RC_REQUEST_LOCATION_PERMISSIONS,screenWidth);
            else{
                SendLocationDialog mSendLocationDialog=new SendLocationDialog(mActivity);
                mSendLocationDialog.setSendLocationListener(new MySendLocationListener());
                mSendLocationDialog.setDismissFinishListener(new LocationSubViewDismissListener());
                mSendLocationDialog.setConfirmWordString("确定");
                mSendLocationDialog.showDialog();
            }
        }catch(Exception e){
            
        }
    }
	/**
	 * Starts the system camera writing into a fixed file; the result returns through the activity
	 * to MyDiscussListener. It shares the app-wide dialog guard, so a second tap within the guard
	 * window launches nothing.
	 */
	private void showCameraDialog(){
        try{
            if(!PermissionsUtil.ifCameraPermissionGranted(mActivity)) PermissionsUtil.requestCameraPermission(mActivity,PermissionsUtil.RC_REQUEST_CAMERA_PERMISSIONS,screenWidth);
            else{
                if(!MyApplication.isShowingDialog){
                    MyApplication.isShowingDialog=true;
                    Intent imageCaptureIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture file lives in the app's external pictures directory under a
                    // dot-prefixed name and is reused for every capture; an existing file is
                    // deleted first, so the file found afterwards comes from this capture.
                    mFilePhoto=new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/.chatTemp.png");
                    if(mFilePhoto.exists())mFilePhoto.delete();
                    Uri uri;
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        uri=FileProvider.getUriForFile(mActivity,"com.melvitro.memory.fileprovider",mFilePhoto);
                    }else uri=Uri.fromFile(mFilePhoto);
                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                    // RC_OPEN_CAMERA_FOR_DISCUSS is the request code the activity receives with
                    // the camera result.
                    mActivity.startActivityForResult(imageCaptureIntent,MyParamsUtil.RC_OPEN_CAMERA_FOR_DISCUSS);
                    MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
                }
            }
        }catch(Exception e){
            MyApplication.isShowingDialog = false;
        }
    }
	/**
	 * Scales discussBmp down to thumbnail size, rounds its corners and shows it; the full bitmap
	 * stays in discussBmp for sending.
	 */
	private void setDiscussSmallImg(){
		try{
			if(discussBmp!=null){
				int w=discussBmp.getWidth(),h=discussBmp.getHeight();
				float rate;
				// Landscape images use the capped thumbnail width, others the fixed height; e.g.
				// at 1080 px a 4000 x 3000 image gives rate 258 / 4000 ≈ 0.0645, about 258 x 194,
				// and a 1000 x 2000 portrait gives 194 / 2000 = 0.097, about 97 x 194.
				if(w>h){
					float maxNewW=Math.min(extraImgH*w/h,extraImgMaxW);
					rate=maxNewW/w;
				}else rate=extraImgH/((float)h);
				Matrix matrix=new Matrix();
                matrix.setScale(rate,rate);
                Bitmap scaledBmp=Bitmap.createBitmap(discussBmp,0,0,w,h,matrix,true);
                scaledBmp=DrawSubtitle.getRoundedRectangle(scaledBmp,true,screenWidth*0.015f);
                extraImg.setImageBitmap(scaledBmp);
                extraImg.setVisibility(View.VISIBLE);
				locationInfoLyt.setVisibility(View.GONE);
			}
		}catch(Exception e){

		}
	}
	/**
	 * Opens a bottom confirmation sheet whose title names what will be removed; the confirm text
	 * view performs the removal through ConfirmListener, and closing the sheet in any way brings
	 * the keyboard back.
	 */
	private void confirmToDeleteExtraInfo(){
	    try{
    		View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
    		mView.setBackgroundResource(R.drawable.dialog_bg12);
    		int iconL=(int)(screenWidth*0.08f);
    		View icon=mView.findViewById(R.id.dialog_show_options_icon);
            ViewGroup.MarginLayoutParams iconParams=(ViewGroup.MarginLayoutParams)icon.getLayoutParams();
            iconParams.width=iconL;
            iconParams.height=iconL;
            iconParams.topMargin=(int)(screenWidth*0.13f);
            icon.setLayoutParams(iconParams);
            icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
            icon.setVisibility(View.VISIBLE);
            int titleMT=(int)(screenWidth*0.06f);
    		int titleMB=(int)(screenWidth*0f);
    		TextView title=(TextView)mView.findViewById(R.id.dialog_show_options_title);
    		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
    		title.setPadding(0,titleMT,0,titleMB);
    		title.setVisibility(View.VISIBLE);
            title.setTextColor(-7829368);
    		// Title priority: image first, then location, then a generic text.
    		if(discussBmp!=null) title.setText("移除这张图片");
    		else if(!locationTitle.isEmpty()) title.setText("移除位置信息");
    		else title.setText("移除附加信息");
    		title.setVisibility(View.VISIBLE);
    		int containerMB=(int)(screenWidth*0.04f);
    		LinearLayout container=(LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
    		ViewGroup.MarginLayoutParams containerParams=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
    		containerParams.setMargins(0,0,0,containerMB);
    		container.setLayoutParams(containerParams);
    		Dialog mDialog=new Dialog(mActivity,R.style.bottom_dialog);
    		int paddingTop=(int)(screenWidth*0.07f);
    		int paddingBottom=(int)(screenWidth*0.11f);
    		TextView textView=new TextView(mActivity);
    		textView.setTextColor(-13421773);
    		textView.setPadding(0,paddingTop,0,paddingBottom);
    		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
    		textView.setGravity(Gravity.CENTER);
    		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    		textView.setLayoutParams(params);
    		textView.setText("确认");
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    		container.addView(textView);
    		mDialog.setContentView(mView);
    		class MyDeleteOnDismissListener implements DialogInterface.OnDismissListener{
    			@Override
    			public void onDismiss(DialogInterface arg0) {
    				showSoftInput();
    			}
    		}
    		mDialog.setOnDismissListener(new MyDeleteOnDismissListener());
    		mDialog.setCanceledOnTouchOutside(true);
    		mDialog.setCancelable(true);
    		mDialog.show();
    		Window w=mDialog.getWindow();
    		WindowManager.LayoutParams lp=w.getAttributes();
    		lp.width=(int)(screenWidth*1.0f);
    		lp.gravity=Gravity.BOTTOM;
    		w.setAttributes(lp);
    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
    	    	try{
    	        	w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    			    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    				w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    		    	w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    		    	// Same translucent navigation bar handling as the main sheet: the bar's height
    		    	// is added to the bottom margin.
    		    	containerParams.setMargins(0,0,0,navigationBarH+containerMB);
    		    	container.setLayoutParams(containerParams);
    	    	}catch(Exception e){
    	
    	    	}
    		}
    		w.setWindowAnimations(R.style.dialogWindowAnim3);
		    textView.setOnClickListener(new ConfirmListener(mDialog));
	    }catch(Exception e){
	         
	    }finally{
	        // notHideDialog is cleared once the confirmation sheet has been built, not when it
	        // closes.
	        notHideDialog=false;
	    }
	}
	/**
	 * Holds the confirmation dialog so it can be closed before the attachment is reset.
	 */
	private class ConfirmListener implements View.OnClickListener{
	    Dialog mDialog;
	    ConfirmListener(Dialog mDialog){
	         this.mDialog=mDialog;
	    }
	    @Override
	    public void onClick(View v){
	         confirm();
	    }
	    /**
	     * Returns the strip to its initial height with the add buttons shown, releases the
	     * thumbnail and the full bitmap, and clears every location field, so the next send carries
	     * no attachment.
	     */
	    private void confirm(){
	         try{
	             if(mDialog!=null){
		              mDialog.dismiss();
		              mDialog=null;
	             }
	             extraInfoLyt.setVisibility(View.GONE);
                 extraBtnsLyt.setVisibility(View.VISIBLE);
                 ViewGroup.MarginLayoutParams txtExtraLytParams=(ViewGroup.MarginLayoutParams)txtExtraLyt.getLayoutParams();
                 txtExtraLytParams.height=extraInitialLytH;
                 txtExtraLytParams.setMargins(0,0,extraMarginR,0);
                 txtExtraLyt.setLayoutParams(txtExtraLytParams);
	             MyBitmapUtil.recycleImageView(extraImg);
	             locationInfoLyt.setVisibility(View.GONE);
	             extraImg.setVisibility(View.GONE);
	             if(discussBmp!=null){
                     discussBmp.recycle();
                     discussBmp=null;
                 }
                 locationLatitude=0;
                 locationLongitude=0;
                 locationTitle="";
                 locationDetail="";
                 locationPoiIdGaode="";
	         }catch(Exception e){
	             
	         }
	    }
	}
	/**
	 * Long-pressing the backspace button clears the whole text; the watcher then empties the draft
	 * and the preview too.
	 */
	private class DeleteEmojiLongClickListener implements View.OnLongClickListener{
        @Override
        public boolean onLongClick(View v){
            mEditDiscussText.setText("");
            return true;
        }
    }
	/**
	 * Sends a DEL key down and up directly to the editor, so it deletes the character before the
	 * cursor, or the selection, as a keyboard backspace would.
	 */
	private void deleteEdittingChar(){
        try{
        	int keyCode=KeyEvent.KEYCODE_DEL;
            KeyEvent keyEventDown=new KeyEvent(KeyEvent.ACTION_DOWN,keyCode);
            KeyEvent keyEventUp=new KeyEvent(KeyEvent.ACTION_UP,keyCode);
            mEditDiscussText.onKeyDown(keyCode,keyEventDown);
            mEditDiscussText.onKeyUp(keyCode,keyEventUp);
        }catch(Exception e){
            
        }
	}
	/**
	 * Color restored to the activity's navigation bar when the sheet closes; showDialog sets its
	 * own color while the sheet is open.
	 */
	public void setOuterNavigationBarColor(int color){
		outerNavigationBarColor=color;
	}
	public interface DiscussDialogDissmiss{
		public void onDismiss();
	}
	/**
	 * Optional callback, run first in MyOnDismissListener.
	 */
	public void setDiscussDialogDissmiss(DiscussDialogDissmiss discussDialogDissmiss){
		mDiscussDialogDissmiss=discussDialogDissmiss;
	}
	/**
	 * Starts a first-page fetch on a new thread, or shows a network toast when offline; isScroll
	 * is passed through so the refresh scrolls to the hot section.
	 */
	private void fillDiscussData(boolean isScroll){
		if(MyNetWorkUtil.isNetworkAvailable(mActivity)) new Thread(new GetDiscussInfoRunnable(isScroll,this)).start();
		else MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
	}
	/**
	 * Validates and starts a send from the main thread. The text is trimmed and then reduced by
	 * StringUtil.removeExtraEnterAndSpace; a comment needs text, an image or a location, must pass
	 * StringUtil.isContainFuck and needs a network connection.
	 */
	private void sendDiscuss(){
		String discussContent=StringUtil.removeExtraEnterAndSpace(edittingStr.trim());
		if(discussContent.isEmpty()&&discussBmp==null&&locationTitle.isEmpty()) MyToastUtil.showToast(mActivity,mActivity.getString(R.string.content_empty),screenWidth);
		else{
			Boolean showChangeNameDialogNow=false;
			if(!showChangeNameDialogNow){
				if(!StringUtil.isContainFuck(discussContent)){
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						// A running first-page or older-page fetch blocks sending as well as a
						// running send; the user gets the wait toast and must tap again.
						if(getExtraDiscussLock||getDiscussLock||sendDiscussLock){
						    MyToastUtil.showToast(mActivity,mActivity.getString(R.string.wait),screenWidth);
					    }else new Thread(new SendDiscussRunnable(discussContent,this)).start();
					}else MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
				}else  MyToastUtil.showToast(mActivity,mActivity.getString(R.string.no_4_letters_word),screenWidth);
			}
		}
	}
	/**
	 * Runs on its own thread: writes a WEBP thumbnail whose longest side is discussImgMaxL under
	 * ".discussImg" plus the object name, and a PNG copy of the full bitmap keyed by the image
	 * URL.
	 */
	private void saveDiscussImg(String discussImgUrl,String discussImgName){
		try{
			Bitmap scaledBmp=MyBitmapUtil.scaleBitmap(discussBmp,discussImgMaxL);
			HandleLocalBitmap.writeImgFile(mActivity,".discussImg"+discussImgName,scaledBmp,Bitmap.CompressFormat.WEBP);
			HandleLocalBitmap.putDiscussBmp2Local(mActivity,discussBmp,discussImgUrl,Bitmap.CompressFormat.PNG,false);
		}catch(Exception e){
			
		}
	}
	/**
	 * Worker-thread send, admitted one at a time by acquireSendLock. With an image it compresses
	 * it to JPEG at quality 100, fetches upload credentials, uploads it under a generated name
	 * while a second thread saves local copies, then posts the comment with the image URL and any
	 * location; the server status becomes a handler message.
	 */
	private void runSendDiscuss(String discussContent){
		if(acquireSendLock()){
			ByteArrayOutputStream output=null;
			boolean progressShown=false;
			try{
				sendDiscussLock=true;
				String discussImgUrl="";
				if(discussBmp!=null){
					myHanldler.sendEmptyMessage(MSG_SHOW_PROGRESS);
					progressShown=true;
					int w=discussBmp.getWidth(),h=discussBmp.getHeight();
					output=new ByteArrayOutputStream();
					discussBmp.compress(Bitmap.CompressFormat.JPEG,100,output);
					String getPatamUrl="https://api.example/memory/baiduyunkey";
					// The credentials response is parsed as JSON with a baiduyun object holding a
					// time value and two keys; the time becomes part of the object name.
					String paramResult=GetDataFromServer.getAesStringFromServer(getPatamUrl);
					JSONObject mJSONObjectAll=new JSONObject(paramResult);
					JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("baiduyun");
					String timeStr=mJSONObject.getString("time");
					String key1=mJSONObject.getString("ACCESS_KEY_ID");
					String key2=mJSONObject.getString("SECRET_ACCESS_KEY");
					// Object name is the user phone, server time, width and height joined by
					// underscores, e.g. a 1080 x 1920 image gives phone_time_1080_1920.jpg.
					String discussImgName=new StringBuilder(String.valueOf(mUserPhone)).append("_").append(timeStr).append("_").append(w).append("_").append(h).append(".jpg").toString();
					discussImgUrl=new StringBuilder("https://discussimg2.cdn.bcebos.com/").append(discussImgName).toString();
					Thread saveImgThread=new Thread(new SaveImgRunnable(discussImgUrl,discussImgName,this));
					saveImgThread.start();
					BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
					BosClient client=mSaveImageUtil.createBosClient("bj.bcebos.com",key1,key2);
					// The upload runs on this worker thread and blocks it; the comment request is
					// sent only after it returns.
					mSaveImageUtil.putObject(client,discussImgName,output.toByteArray(),"discussimg2");
					// Waits for the local save, so both local copies exist before the comment that
					// refers to the URL is posted.
					saveImgThread.join();
				}
				// Optional parameters are added only when set: empty strings and zero coordinates
				// are left out, and free text and the image URL are URL-encoded as UTF-8.
				String result=GetDataFromServer.getAesStringFromServer(new StringBuilder("https://api.example/memory/discuss?phone=").append(mUserPhone).append("&")
						.append("security").append("=").append(MyAppSecurityUtil.createSecurityKey(mUserPhone)).append("&")
						.append("decode").append("=").append(1).append("&")
						.append("img").append("=").append(imgName)
						.append(discussContent.isEmpty()?"":new StringBuilder("&discuss=").append(URLEncoder.encode(discussContent,"UTF-8")).toString())
						.append(locationTitle.isEmpty()?"":new StringBuilder("&locationd=").append(URLEncoder.encode(locationTitle,"UTF-8")).toString())
						.append(locationDetail.isEmpty()?"":new StringBuilder("&locationa=").append(URLEncoder.encode(locationDetail,"UTF-8")).toString())
						.append(locationLatitude==0?"":new StringBuilder("&latitude=").append(locationLatitude).toString())
						.append(locationLongitude==0?"":new StringBuilder("&longitude=").append(locationLongitude).toString())
						.append(locationPoiIdGaode.isEmpty()?"":new StringBuilder("&poiidgaode=").append(locationPoiIdGaode).toString())
						.append(discussImgUrl.isEmpty()?"":new StringBuilder("&imgurl=").append(URLEncoder.encode(discussImgUrl,"UTF-8")).toString())
						.toString());
				JSONObject mJSONObjectAll=new JSONObject(result);
				JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("discuss");
				String status=mJSONObject.getString("status");
				// Success is detected with contains, other statuses by exact match; any other
				// status, a parse failure or a network exception ends as MSG_SEND_DISCUSS_FAILED.
				if(status.contains("2100")){
					int count=mJSONObject.getInt("count");
					Message msg=new Message();
					msg.what=MSG_SEND_DISCUSS_SUCCESSFULLY;
					msg.arg1=count;
					myHanldler.sendMessage(msg);
				}else if("2104".equals(status)) myHanldler.sendEmptyMessage(MSG_SEND_DISCUSS_TOO_FAST);
				else if("2110".equals(status)) myHanldler.sendEmptyMessage(MSG_SEND_DISCUSS_FORBIDDEN);
				else if("2101".equals(status)) myHanldler.sendEmptyMessage(MSG_SEND_DISCUSS_DUPLICATE);
				else if("2108".equals(status)) myHanldler.sendEmptyMessage(MSG_SEND_LIMITED_WORDS);
				else myHanldler.sendEmptyMessage(MSG_SEND_DISCUSS_FAILED);
			}catch(Exception e){
				myHanldler.sendEmptyMessage(MSG_SEND_DISCUSS_FAILED);
			}finally{
				// Runs on every path: the buffer is closed, the progress dialog is hidden only if
				// it was shown, and the send lock is released.
				if(output!=null){
					try{
						output.close();
					}catch(Exception e){
						
					}
				}
				if(progressShown){
					myHanldler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				}
				sendDiscussLock=false;
			}
		}
	}
	public void setTopDiscussionId(int topDiscussionId){
		this.topDiscussionId=topDiscussionId;
	}
	/**
	 * Check-and-set of the send flag, synchronized on this object, so two sends started on
	 * separate threads cannot both pass.
	 */
	private synchronized boolean acquireSendLock(){
		if(sendDiscussLock)return false;
		sendDiscussLock=true;
		return true;
	}
	/**
	 * Also refuses while smallestDiscussId is 0 or less, that is before the first page arrived or
	 * after the last one.
	 */
	private synchronized boolean acquireExtraDiscussLock(){
		if(getExtraDiscussLock||smallestDiscussId<=0)return false;
		getExtraDiscussLock=true;
		return true;
	}
	/**
	 * Fetches the first page from offset 0 on a worker thread and posts the JSON unparsed as
	 * MSG_REFRESH_DISCUSS with arg2 0; parsing happens on the main thread in handleFisrtMsgJson.
	 * An exception is swallowed without any message, and the flag is released in finally.
	 */
	private void runGetDiscussInfo(boolean isScroll){
		if(!getDiscussLock){
			try{
				getDiscussLock=true;
				// The first 11 characters of the post key are sent separately as obphone and
				// replaced in the img parameter by their encoded form.
				String obPhone=imgName.substring(0,11);
				String encodedObPhone=MyAppSecurityUtil.encodePhone(obPhone);
				String strUrl="https://api.example/memory/get_discuss_info?phone="+encodedPhone+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&"+"img"+"="
						+imgName.replace(obPhone,encodedObPhone)+"&"+"from"+"="+0+"&"+"obphone"+"="+encodedObPhone+"&"+"decode"+"="+1;
				if(topDiscussionId>0) strUrl+="&"+"top"+"="+topDiscussionId;
				String result=GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll=new JSONObject(result);
				JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("getDiscuss");
				String status=mJSONObject.getString("status");
				if(status.contains("2200")){
					Message msg=new Message();
					// arg1 carries isScroll as 1 or 0 so handleMy knows whether to scroll after
					// the refresh.
					if(isScroll) msg.arg1=1;
					else msg.arg1=0;
					msg.arg2=0;
					msg.obj=mJSONObject;
					msg.what=MSG_REFRESH_DISCUSS;
					myHanldler.sendMessage(msg);
				}else myHanldler.sendEmptyMessage(MSG_GET_DISCUSS_FAILED);
			}catch(Exception e){

			}finally{
				getDiscussLock=false;
			}
		}
	}
	/**
	 * Fetches the next older page starting at smallestDiscussId, updating the cursor and the
	 * adapter's server time on this worker thread before posting the page; an empty page marks the
	 * end and posts MSG_NO_MORE_DISCUSS.
	 */
	private void runGetExtraDiscussInfo(){
		if(acquireExtraDiscussLock()){
			try{
				getExtraDiscussLock=true;
				String obPhone=imgName.substring(0,11);
				String encodedObPhone=MyAppSecurityUtil.encodePhone(obPhone);
				String strUrl="https://api.example/memory/get_discuss_info?phone="+encodedPhone+"&"+"security"+"="+MyAppSecurityUtil.createSecurityKey(mUserPhone)+"&"+"img"+"="
							  +imgName.replace(obPhone,encodedObPhone)+"&"+"from"+"="+smallestDiscussId+"&"+"obphone"+"="+encodedObPhone+"&"+"decode"+"="+1;
				// The hot id list, e.g. "(12,15)", is sent only when the first page contained hot
				// comments.
				if(hotDiscussCount>0) strUrl+="&"+"hot"+"="+URLEncoder.encode(hotStr,"UTF-8");
				String result=GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll=new JSONObject(result);
				JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("getDiscuss");
				String status=mJSONObject.getString("status");
				if(status.contains("2200")){
					JSONArray latestArray=mJSONObject.getJSONArray("latest");
					smallestDiscussId=mJSONObject.getInt("smallest");
					mDiscussAdapter.setNowTimeStr(mJSONObject.getString("now"));
					int latestDiscussCount=latestArray.length();
					if(latestDiscussCount>0){
						Message msg=new Message();
						msg.arg1=0;
						msg.arg2=1;
						msg.obj=mJSONObject;
						msg.what=MSG_REFRESH_DISCUSS;
						myHanldler.sendMessage(msg);
					}
					else{
						ifGotAllDiscuss=true;
						myHanldler.sendEmptyMessage(MSG_NO_MORE_DISCUSS);
					}
				}else myHanldler.sendEmptyMessage(MSG_GET_DISCUSS_FAILED);
			}catch(Exception e){

			}finally{
				getExtraDiscussLock=false;
			}
		}
	}
	/**
	 * Rebuilds the whole list from a first-page response in display order: optional post header,
	 * optional pinned comment, hot comments, then latest comments. It also resets the paging
	 * cursor, the hot id map and hotStr; an exception stops filling and leaves the entries already
	 * added.
	 */
	private void handleFisrtMsgJson(JSONObject mJSONObject){
		try{
			mListVwData.clear();
			// In withImage mode the post itself comes first, built with 4 and the post's own
			// fields plus its image count.
			if(withImage){
				DiscussItemInfo mDiscussItemInfo=new DiscussItemInfo(4,mMyCommunityItemInfo.getMySubTitle(),mMyCommunityItemInfo.getFilmUrl(),mMyCommunityItemInfo.getFilmUniqName(),mMyCommunityItemInfo.getDate(),mMyCommunityItemInfo.getTime(),mMyCommunityItemInfo.getComment(),mMyCommunityItemInfo.getImgType());
				mDiscussItemInfo.setMultiImgSize(mMyCommunityItemInfo.getImgNameList().size());
				mListVwData.add(mDiscussItemInfo);
			}
			hotDiscussID=new HashMap<Integer,String>();
			JSONArray hotArray=mJSONObject.getJSONArray("hot");
			JSONArray latestArray=mJSONObject.getJSONArray("latest");
			String nowTimeStr=mJSONObject.getString("now");
			mDiscussAdapter.setNowTimeStr(nowTimeStr);
			smallestDiscussId=mJSONObject.getInt("smallest");
			hotDiscussCount=hotArray.length();
			int latestDiscussCount=latestArray.length();
			// hotStr collects the pinned id and hot ids as "(id,id)": pinned 7 with hot 12 and 15
			// gives "(7,12,15)", and no pinned comment gives "(12,15)". The comma depends on
			// hotCount, which the pinned entry already raised.
			hotStr="(";
			int hotCount=0;
			// The pinned comment is taken only when the response sets withTopDiscuss to 1.
			if(mJSONObject.getInt("withTopDiscuss")==1){
				JSONObject topDiscussJo=mJSONObject.getJSONObject("topDiscuss");
				int id=topDiscussJo.getInt("id");
				String enUserPhone=topDiscussJo.getString("phone");
				String userPhone=MyAppSecurityUtil.decodePhone(enUserPhone);
				String userNickName=topDiscussJo.getString("nickname");
				// The encoded phone inside the icon URL and icon name is replaced by the decoded
				// one.
				String iconUrl=topDiscussJo.getString("iconUrl").replace(enUserPhone,userPhone);
				String iconName=topDiscussJo.getString("iconName").replace(enUserPhone,userPhone);
				String recTs=topDiscussJo.getString("ts");
				int likeCount=topDiscussJo.getInt("count");
				String province=topDiscussJo.getString("prov");
				String city=topDiscussJo.getString("city");
				String discussContent=topDiscussJo.getString("discuss");
				int ifILike=topDiscussJo.getInt("isIlike");
				int replyCount=topDiscussJo.getInt("reply");
				int isAuthorLike=topDiscussJo.getInt("isAuthorLike");
				int ifVerified=topDiscussJo.getInt("ifVerified");
				String imgUrl=topDiscussJo.getString("discussImgUrl");
				String locationDesc=topDiscussJo.getString("locationDesc");
				String locationAddr=topDiscussJo.getString("locationAddr");
				double latitude=topDiscussJo.getDouble("latitude");
				double longitude=topDiscussJo.getDouble("longitude");
				String poiIdGaode=topDiscussJo.getString("poiIdGaode");
				DiscussItemInfo mDiscussItemInfo=new DiscussItemInfo(id,userPhone,userNickName,iconUrl,iconName,recTs,likeCount,province,city,1);
				mDiscussItemInfo.setDecodedDiscussContent(discussContent);
				mDiscussItemInfo.setIfILike(ifILike);
				mDiscussItemInfo.setReplyCount(replyCount);
				mDiscussItemInfo.setIfAuthorLike(isAuthorLike);
				mDiscussItemInfo.setIfVerify(ifVerified);
				mDiscussItemInfo.setDiscussImgUrl(imgUrl);
				mDiscussItemInfo.setLocationInfo(locationDesc,locationAddr,latitude,longitude,poiIdGaode);
				// The reply preview is optional: a missing or malformed replyInfo leaves this
				// comment without one instead of failing the whole page.
				if(replyCount>0){
                    try{
                        JSONObject replyJo=topDiscussJo.getJSONObject("replyInfo");
                        DiscussItemInfo reply=new DiscussItemInfo(replyJo.getInt("id"),MyAppSecurityUtil.decodePhone(replyJo.getString("phone")),replyJo.getString("nickname"),replyJo.getString("ts"));
                        reply.setDecodedDiscussContent(replyJo.getString("discuss"));
                        mDiscussItemInfo.setReplyInfo(reply);
                    }catch(Exception e){
                        
                    }
				}
				mListVwData.add(mDiscussItemInfo);
				hotStr+=id;
				hotCount++;
			}
			// Hot comments go into hotDiscussID with their decoded phone, and their ids are
			// appended to hotStr.
			for(int i=0;i<hotDiscussCount;i++){
				JSONObject jo=(JSONObject)hotArray.get(i);
				int id=jo.getInt("id");
				String enUserPhone=jo.getString("phone");
				String userPhone=MyAppSecurityUtil.decodePhone(enUserPhone);
				String userNickName=jo.getString("nickname");
				String iconUrl=jo.getString("iconUrl").replace(enUserPhone,userPhone);
				String iconName=jo.getString("iconName").replace(enUserPhone,userPhone);
				String recTs=jo.getString("ts");
				int likeCount=jo.getInt("count");
				String province=jo.getString("prov");
				String city=jo.getString("city");
				String discussContent=jo.getString("discuss");
				int ifILike=jo.getInt("isIlike");
				int replyCount=jo.getInt("reply");
				int isAuthorLike=jo.getInt("isAuthorLike");
				int ifVerified=jo.getInt("ifVerified");
				String imgUrl=jo.getString("discussImgUrl");
				String locationDesc=jo.getString("locationDesc");
				String locationAddr=jo.getString("locationAddr");
				double latitude=jo.getDouble("latitude");
				double longitude=jo.getDouble("longitude");
				String poiIdGaode=jo.getString("poiIdGaode");
				DiscussItemInfo mDiscussItemInfo=new DiscussItemInfo(id,userPhone,userNickName,iconUrl,iconName,recTs,likeCount,province,city,1);
				mDiscussItemInfo.setDecodedDiscussContent(discussContent);
				mDiscussItemInfo.setIfILike(ifILike);
				mDiscussItemInfo.setReplyCount(replyCount);
				mDiscussItemInfo.setIfAuthorLike(isAuthorLike);
				mDiscussItemInfo.setIfVerify(ifVerified);
				mDiscussItemInfo.setDiscussImgUrl(imgUrl);
				mDiscussItemInfo.setLocationInfo(locationDesc,locationAddr,latitude,longitude,poiIdGaode);
				if(replyCount>0){
                    try{
                        JSONObject replyJo=jo.getJSONObject("replyInfo");
                        DiscussItemInfo reply=new DiscussItemInfo(replyJo.getInt("id"),MyAppSecurityUtil.decodePhone(replyJo.getString("phone")),replyJo.getString("nickname"),replyJo.getString("ts"));
                        reply.setDecodedDiscussContent(replyJo.getString("discuss"));
                        mDiscussItemInfo.setReplyInfo(reply);
                    }catch(Exception e){
                        
                    }
				}
				mListVwData.add(mDiscussItemInfo);
				hotDiscussID.put(id,userPhone);
				hotStr+=hotCount==0?"":",";
				hotStr+=id;
				hotCount++;
			}
			hotStr+=")";
			// A cursor of 0 means there are no older comments to page in.
			if(smallestDiscussId==0)ifGotAllDiscuss=true;
			for(int i=0;i<latestDiscussCount;i++){
				JSONObject jo=(JSONObject)latestArray.get(i);
				int id=jo.getInt("id");
				String enUserPhone=jo.getString("phone");
				String userPhone=MyAppSecurityUtil.decodePhone(enUserPhone);
				String userNickName=jo.getString("nickname");
				String iconUrl=jo.getString("iconUrl").replace(enUserPhone,userPhone);
				String iconName=jo.getString("iconName").replace(enUserPhone,userPhone);
				String recTs=jo.getString("ts");
				int likeCount=jo.getInt("count");
				String province=jo.getString("prov");
				String city=jo.getString("city");
				String discussContent=jo.getString("discuss");
				int ifILike=jo.getInt("isIlike");
				int replyCount=jo.getInt("reply");
				int isAuthorLike=jo.getInt("isAuthorLike");
				int ifVerified=jo.getInt("ifVerified");
				String imgUrl=jo.getString("discussImgUrl");
				String locationDesc=jo.getString("locationDesc");
				String locationAddr=jo.getString("locationAddr");
				double latitude=jo.getDouble("latitude");
				double longitude=jo.getDouble("longitude");
				String poiIdGaode=jo.getString("poiIdGaode");
				// Latest comments are built with 2 as the last constructor argument, pinned and
				// hot ones with 1.
				DiscussItemInfo mDiscussItemInfo=new DiscussItemInfo(id,userPhone,userNickName,iconUrl,iconName,recTs,likeCount,province,city,2);
				mDiscussItemInfo.setDecodedDiscussContent(discussContent);
				mDiscussItemInfo.setIfILike(ifILike);
				mDiscussItemInfo.setReplyCount(replyCount);
				mDiscussItemInfo.setIfAuthorLike(isAuthorLike);
				mDiscussItemInfo.setIfVerify(ifVerified);
				mDiscussItemInfo.setDiscussImgUrl(imgUrl);
				mDiscussItemInfo.setLocationInfo(locationDesc,locationAddr,latitude,longitude,poiIdGaode);
				if(replyCount>0){
                    try{
                        JSONObject replyJo=jo.getJSONObject("replyInfo");
                        DiscussItemInfo reply=new DiscussItemInfo(replyJo.getInt("id"),MyAppSecurityUtil.decodePhone(replyJo.getString("phone")),replyJo.getString("nickname"),replyJo.getString("ts"));
                        reply.setDecodedDiscussContent(replyJo.getString("discuss"));
                        mDiscussItemInfo.setReplyInfo(reply);
                    }catch(Exception e){
                        
                    }
				}
				mListVwData.add(mDiscussItemInfo);
			}
		}catch(Exception e){
			
		}
	}
	/**
	 * Appends an older page: a trailing entry of type 3 is dropped first, then each comment not
	 * already shown as a hot comment is added at the end.
	 */
	private void handleExtraMsgJson(JSONObject mJSONObject){
		try{
			JSONArray latestArray=mJSONObject.getJSONArray("latest");
			smallestDiscussId=mJSONObject.getInt("smallest");
			mDiscussAdapter.setNowTimeStr(mJSONObject.getString("now"));
			int latestDiscussCount=latestArray.length();
			if(smallestDiscussId==0)ifGotAllDiscuss=true;
			int lastPos=mListVwData.size()-1;
			if(mListVwData.get(lastPos).getType()==3)mListVwData.remove(lastPos);
			for(int i=0;i<latestDiscussCount;i++){
				JSONObject jo=(JSONObject)latestArray.get(i);
				int id=jo.getInt("id");
				// Ids found in hotDiscussID are skipped, so a hot comment that also appears among
				// older comments is listed once.
				if(hotDiscussID.containsKey(id)){
					continue;
				}else{
					String enUserPhone=jo.getString("phone");
					String userPhone=MyAppSecurityUtil.decodePhone(enUserPhone);
					String userNickName=jo.getString("nickname");
					String iconUrl=jo.getString("iconUrl").replace(enUserPhone,userPhone);
					String iconName=jo.getString("iconName").replace(enUserPhone,userPhone);
					String recTs=jo.getString("ts");
					int likeCount=jo.getInt("count");
					String province=jo.getString("prov");
					String city=jo.getString("city");
					String discussContent=jo.getString("discuss");
					int ifILike=jo.getInt("isIlike");
					int replyCount=jo.getInt("reply");
					String imgUrl=jo.getString("discussImgUrl");
					String locationDesc=jo.getString("locationDesc");
					String locationAddr=jo.getString("locationAddr");
					double latitude=jo.getDouble("latitude");
					double longitude=jo.getDouble("longitude");
					String poiIdGaode=jo.getString("poiIdGaode");
					int isAuthorLike=jo.getInt("isAuthorLike");
					DiscussItemInfo mDiscussItemInfo=new DiscussItemInfo(id,userPhone,userNickName,iconUrl,iconName,recTs,likeCount,province,city,2);
					mDiscussItemInfo.setDecodedDiscussContent(discussContent);
					mDiscussItemInfo.setIfILike(ifILike);
					mDiscussItemInfo.setReplyCount(replyCount);
					mDiscussItemInfo.setIfAuthorLike(isAuthorLike);
					mDiscussItemInfo.setDiscussImgUrl(imgUrl);
					mDiscussItemInfo.setLocationInfo(locationDesc,locationAddr,latitude,longitude,poiIdGaode);
					if(replyCount>0){
                        try{
                            JSONObject replyJo=jo.getJSONObject("replyInfo");
                            DiscussItemInfo reply=new DiscussItemInfo(replyJo.getInt("id"),MyAppSecurityUtil.decodePhone(replyJo.getString("phone")),replyJo.getString("nickname"),replyJo.getString("ts"));
                            reply.setDecodedDiscussContent(replyJo.getString("discuss"));
                            mDiscussItemInfo.setReplyInfo(reply);
                        }catch(Exception e){
                            
                        }
					}
					mListVwData.add(mDiscussItemInfo);
				}
			}
		}catch(Exception e){
			
		}
		
	}
	/**
	 * Runs on the handler's thread and applies each worker result to the list, the adapter, the
	 * pull layout and toasts.
	 */
	private void handleMy(Message msg){
		switch(msg.what){
			case MSG_REFRESH_DISCUSS:
				try{
					if(msg.arg2==0){//first page
						handleFisrtMsgJson((JSONObject)msg.obj);
					}else if(msg.arg2==1){//more pages
						handleExtraMsgJson((JSONObject)msg.obj);
					}
					// After any refresh the pull layout is shown through ViewAnimUtil over 350 ms,
					// the adapter is notified and the next bottom bounce is suppressed through
					// animUp.
					animUp=false;
					ViewAnimUtil.show(mPullLyt,350);
					mDiscussAdapter.notifyDataSetChanged();
					mPullLyt.refreshPull();
					if(msg.arg1==1){
						// Scroll target after a send: the index equal to the hot count, one
						// further when the post header occupies index 0.
						if(withImage) mListView.smoothScrollToPosition(hotDiscussCount+1);
						else mListView.smoothScrollToPosition(hotDiscussCount);
					}
					// After an older page the pull layout's header is hidden and pulling up is
					// disabled.
					if(msg.arg2==1){
						mPullLyt.hideHeader();
						mPullLyt.setAbleToPullUp(false);
					}
					// An empty toast is shown when there are no comments; in withImage mode the
					// single header entry counts as empty.
					if((withImage&&mListVwData.size()==1)||mListVwData.isEmpty()){
						MyToastUtil.showToast(mActivity,"暂时还没有评论呢",screenWidth);
					}
					// The reply list opens once: showReplyList is cleared first, and the adapter
					// gets 1 when the header shifts indexes by one.
					if(showReplyList&&topDiscussionId!=-1){
                        showReplyList=false;
                        mDiscussAdapter.showReplyListDialog(withImage?1:0);
                    }
				}catch(Exception e){

				}
				break;
			case MSG_SEND_DISCUSS_SUCCESSFULLY:
				try{
					int count=msg.arg1;
					mMyCommunityItemInfo.setDiscussCount(count);
					MyToastUtil.showToast(mActivity,"评论成功",screenWidth);
					// Clearing the editor text goes through EditChangedListener, which also
					// empties the draft and the preview; the count is reformatted by
					// NumUtil.transferToWan and the first page is fetched again with a scroll.
					mEditDiscussText.setText("");
					String countStr=NumUtil.transferToWan(count,false);
	                countText.setText(countStr);
	                fillDiscussData(true);
					// The editor closes and the attachment is dropped only after the server
					// confirmed the send; on any other status both stay for another try.
					if(editLytDialog!=null) editLytDialog.dismiss();
					if(discussBmp!=null) {
						discussBmp.recycle();
						discussBmp=null;
					}
					locationLatitude=0;
					locationLongitude=0;
					locationTitle="";
		            locationDetail="";
		            locationPoiIdGaode="";
				}catch(Exception e){

				}
				break;
			case MSG_SEND_DISCUSS_TOO_FAST:
				MyToastUtil.showToast(mActivity,"请您稍后再评论",screenWidth);
				break;
			case MSG_SEND_DISCUSS_FORBIDDEN:
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.forbidden),screenWidth);
				break;
			case MSG_SEND_DISCUSS_FAILED:
				MyToastUtil.showToast(mActivity,"评论发送失败",screenWidth);
				break;
			case MSG_GET_DISCUSS_FAILED:
				MyToastUtil.showToast(mActivity,"获取评论失败",screenWidth);
				break;
			case MSG_NO_MORE_DISCUSS:
				try{
					int size=mListVwData.size();
					// Drops a trailing entry of type 3 once the server has nothing older; with an
					// empty list get throws and the catch leaves the list unchanged.
					if(mListVwData.get(size-1).getType()==3){
						mListVwData.remove(size-1);
						mDiscussAdapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					
				}
				break;
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity,(String)msg.obj,screenWidth);
				break;
			case MSG_INITIAL_PULL_CONTROLLER:
				mPullLyt.hideHeader();
		        mPullLyt.setAbleToPullUp(false);
				break;
			case MSG_SEND_DISCUSS_DUPLICATE:
				MyToastUtil.showToast(mActivity,"不要重复评论相同内容哦",screenWidth);
				break;
			case MSG_SEND_LIMITED_WORDS:
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.limited_words),screenWidth);
				break;
			case MSG_SHOW_PROGRESS:
				// Shown only around an image upload; runSendDiscuss pairs each show with a hide in
				// its finally block.
				mMyProgressDialog.showProgress(5000);
				break;
			case MSG_HIDE_PROGRESS:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
		}
	}
	/**
	 * Handler bound to the looper of the thread that ran the constructor, holding the dialog
	 * weakly: once the dialog has been collected, messages are dropped instead of keeping it
	 * reachable.
	 */
	private static class MyHanldler extends Handler{
		private WeakReference<DiscussDialog> reference;
		MyHanldler(DiscussDialog discussDialog){
			reference=new WeakReference<>(discussDialog);
		}
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			DiscussDialog discussDialog=reference.get();
			if(discussDialog!=null) discussDialog.handleMy(msg);
		}
	}
	/**
	 * Passed to the adapter in showDialog.
	 */
	public interface VideoListener{
        public void pausePlaying();
    }
	/**
	 * Must be set before showDialog, because the adapter receives the current value only when it
	 * is created there.
	 */
	private VideoListener mVideoListener=null;
	public void setVideoListener(VideoListener videoListener){
		mVideoListener=videoListener;
	}
}
