/*
 * Shows a bottom-sheet dialog that lists the current user's conversations that have collected
 * messages, or an empty-state view when there are none. The constructor copies screen metrics and
 * the user's phone from the activity. showDialog inflates the layout, sizes it from those metrics,
 * loads rows through ChatInfoLocalHelper into a CopyOnWriteArrayList and binds them to
 * CollectedMsgChatUsrAdapter. The adapter calls back through MyCollectedMsgDataRefreshListener to
 * reload the rows and switch between the list and the empty view. The dialog closes on an outside
 * touch, a pull on the list, or a quick downward swipe on the empty view.
 */
package com.community.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrEmojiViewAdapter;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.concurrent.CopyOnWriteArrayList;

public class CollectedMsgUsrListDialog {
	private CommunityActivity mActivity;
	private CopyOnWriteArrayList<ChatUserInfo> mListVwData;
	private CollectedMsgChatUsrAdapter mLstVwAdapter;
	private int screenWidth;
	private int titleH;
	private int screenHeight;
	private int titleMarginTop;
	private PullRefreshLinearLayout mPullLyt;
	private Dialog mDialog;
	private String myPhone;
	private RelativeLayout noUserTotalLyt;
	private Bitmap myIcon=null;
	private UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList=null;
	private int navigationBarH;

	/**
	 * These values are copied once, so later changes to the activity's fields do not reach this
	 * dialog.
	 */
	public CollectedMsgUsrListDialog(CommunityActivity activity){
		super();
		this.mActivity=activity;
		this.screenWidth=mActivity.screenWidth;
		this.titleH=mActivity.titleH;
		this.screenHeight=mActivity.screenHeight;
		this.titleMarginTop=mActivity.titleMarginTop;
		this.myPhone=mActivity.mUserPhone;
		this.navigationBarH=mActivity.navigationBarH;
	}
	/**
	 * The icon and the emoji callback are handed to the adapter only inside showDialog, so set
	 * them before calling it.
	 */
	public void setMyIcon(Bitmap b){
		this.myIcon=b;
	}
	public void setRefreshEmojiList(UsrEmojiViewAdapter.RefreshEmojiList mRefreshEmojiList){
		this.mRefreshEmojiList=mRefreshEmojiList;
	}

	/**
	 * Does nothing while MyApplication.isShowingDialog is true. This method sets the flag and
	 * clears it itself only when showing fails.
	 */
	public void showDialog(){
		try {
			if(!MyApplication.isShowingDialog){
				MyApplication.isShowingDialog=true;

				// Takes the smaller of two heights: the screen height minus 30% of the width, and
				// the navigation bar height plus 1.66 widths. Example with width 1080, height 2340
				// and bar 126: 2340-324=2016 versus 126+1792=1918, giving 1918.
				int dialogTotalH=Math.min(screenHeight-(int)(screenWidth*0.3f),navigationBarH+(int)(screenWidth*1.66f));
				final View mView;
				mView= LayoutInflater.from(mActivity).inflate(R.layout.usr_chat_list_semi_dialog, null, true);
				TextView mTxtTitle=(TextView)mView.findViewById(R.id.chat_usr_list_semi_dialog_title_txt);
				mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
				mTxtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mTxtTitle.setPadding(0, (int)(screenWidth*0.088f), 0, 0);
				mTxtTitle.setTextColor(0xff666666);
				mTxtTitle.setText("消息收藏");
				RelativeLayout mainLyt=(RelativeLayout)mView.findViewById(R.id.chat_usr_list_semi_dialog_main_lyt);
				ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams)mainLyt.getLayoutParams();
				mainLytParams.topMargin  = (int)(screenWidth*0.066f);
				mainLyt.setLayoutParams(mainLytParams);

				mPullLyt=(PullRefreshLinearLayout)mainLyt.findViewById(R.id.chat_usr_list_semi_dialog_scroll);
				mPullLyt.setOnRefreshListener(new MyPullToRefreshListener());

				int addHeightForLongPhone=(int)(screenWidth*0.15f);
				// The list height passed to setHeadMode exceeds the dialog height by 15% of the
				// width; with the example above that is 1918+162=2080.
				int mListViewH=dialogTotalH+addHeightForLongPhone;

				mPullLyt.setHideHeaderHeight((int) (screenWidth * 0.02f));
				mPullLyt.setOptimizePullFeel(false);
				mPullLyt.setLoadingIconResource(R.drawable.empty);
				mPullLyt.setHeadMode(5, screenWidth, mListViewH);
				mPullLyt.setIfPopBack(false);

				mListVwData = new CopyOnWriteArrayList<ChatUserInfo>();
				// The helper fills the list and returns one, and the returned reference is what
				// the adapter and the refresh listener use from here on.
				mListVwData = ChatInfoLocalHelper.getCollectedMsgUsrList(mActivity,myPhone, mListVwData);
				mLstVwAdapter = new CollectedMsgChatUsrAdapter(mActivity, mListVwData);
				mLstVwAdapter.setRefreshEmojiList(mRefreshEmojiList);
				mLstVwAdapter.setMyIcon(myIcon);
				mLstVwAdapter.setMyDataRefreshListener(new MyCollectedMsgDataRefreshListener());
				ListView mListView = (ListView) mPullLyt.findViewById(R.id.chat_usr_list_semi_dialog_listview);
				mListView.setAdapter(mLstVwAdapter);
				mListView.setDividerHeight(0);
				mListView.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt));
				mLstVwAdapter.notifyDataSetChanged();

				noUserTotalLyt = (RelativeLayout) mView.findViewById(R.id.chat_usr_list_semi_dialog_no_user_total_lyt);
				LinearLayout noUserLyt = (LinearLayout) noUserTotalLyt.findViewById(R.id.chat_usr_list_semi_dialog_no_user_lyt);
				int noUserImgL = (int) (screenWidth * 0.14f);
				int noUserImgMB = (int) (screenWidth * 0.025f);
				ImageView noUserImg = (ImageView) noUserLyt.findViewById(R.id.chat_usr_list_semi_dialog_no_user_imgvw);
				ViewGroup.MarginLayoutParams noUserImgParams = (ViewGroup.MarginLayoutParams) noUserImg.getLayoutParams();
				noUserImgParams.width = noUserImgL;
				noUserImgParams.height = noUserImgL;
				noUserImgParams.bottomMargin = noUserImgMB;
				noUserImg.setLayoutParams(noUserImgParams);
				TextView noUserTx = (TextView) noUserLyt.findViewById(R.id.chat_usr_list_semi_dialog_no_user_txt);
				noUserTx.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
				noUserTx.setText("还没有收藏的聊天消息呢");
				// Exactly one of the two views is visible. INVISIBLE keeps each view's layout
				// space, so switching does not reflow the dialog.
				if (!mListVwData.isEmpty()) {//非空
					noUserTotalLyt.setVisibility(View.INVISIBLE);
					mPullLyt.setVisibility(View.VISIBLE);
				} else {//空
					noUserTotalLyt.setVisibility(View.VISIBLE);
					mPullLyt.setVisibility(View.INVISIBLE);
				}


				mDialog = new Dialog(mActivity, R.style.bottom_dialog);
				mDialog.setContentView(mView);
				mDialog.setOnDismissListener(new MyDismiss());
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();

				// The swipe-to-close listener is attached only to the empty-state view. When the
				// list is showing, pulling it closes the dialog instead.
				noUserTotalLyt.setOnTouchListener(new MyVwTouchListener(mDialog));

				// The width, the computed height and bottom gravity are applied to the window
				// after show().
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.height = dialogTotalH;
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);

				// The status and navigation bar flags apply only from Lollipop on. If setting them
				// fails, the error is ignored and the dialog stays up. The bottom padding keeps
				// the empty-state text clear of the navigation bar.
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

						noUserTx.setPadding(0,0,0,navigationBarH);
					}
				} catch (Exception ex) {
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			}
		}
		catch(Exception e){
			// Resetting the flag lets a later call try again. The toast shows the exception
			// message, which can be the text "null".
			MyApplication.isShowingDialog=false;
			MyToastUtil.showToast(mActivity,""+e.getMessage(),screenWidth);
		}
	}


	/**
	 * Dismisses the dialog on a fast, mostly vertical downward swipe. The touch-down time and
	 * position are recorded on ACTION_DOWN and compared on ACTION_UP.
	 */
	private class MyVwTouchListener implements View.OnTouchListener{
		private long touchDownTs;
		private float downX=0f;
		private float upX=0f;
		private float downY=0f;
		private float upY=0f;

		/**
		 * This field shadows the outer mDialog, so clearing it here leaves the outer reference
		 * set.
		 */
		Dialog mDialog=null;
		MyVwTouchListener(Dialog dialog){
			mDialog=dialog;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Masking removes the pointer index, so multi-touch events match the plain action
			// constants.
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					touchDownTs=System.currentTimeMillis();
					downY= ev.getRawY();
					downX= ev.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_UP:
					try{
						long nowTs=System.currentTimeMillis();
						upY= ev.getRawY();
						upX= ev.getRawX();
						//上下滑动的距离>>的左右滑动的距离+屏幕宽度的5/100；并且向下滑动了屏幕宽度的12/100；并且时间<0.48s； 自动关闭窗口
						if(Math.abs(upY-downY)>Math.abs(upX-downX)+screenWidth*0.05f
								&&upY-downY>screenWidth*0.12f
								&&nowTs-touchDownTs<480
								&&mDialog!=null){
							mDialog.dismiss();
							// Clearing the reference stops a second qualifying swipe from
							// dismissing again.
							mDialog=null;
						}
					}
					catch(Exception e){
					}
					break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	}


	/**
	 * A completed pull on the list closes the dialog instead of reloading it. The other callbacks
	 * do nothing.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {

		@Override
		public void onRefresh() {
			try{
				if(mDialog!=null){
					mDialog.dismiss();
				}
			}
			catch(Exception e){

			}
		}
		@Override
		public void onStop() {
		}
		@Override
		public void onTouchDown() {
		}
		@Override
		public void onTouchUp() {
		}
		@Override
		public void onTouchMove(MotionEvent event) {
		}
	}

	private class MyDismiss implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	}

	/**
	 * Dismisses the dialog and clears the outer reference, so a repeated finish() does nothing.
	 */
	private class MyShareChatListener implements ShareChatListSemiDialog.ShareChatListener{
		@Override
		public void finish() {
			try{
				if(mDialog!=null){
					mDialog.dismiss();
					mDialog=null;
				}
			}
			catch(Exception e){

			}
		}
	}

	/**
	 * The adapter calls refresh() after its data changes, so the dialog can reload the rows and
	 * update which view is visible.
	 */
	public interface MyDataRefreshListener{
		void refresh();
	}
	private class MyCollectedMsgDataRefreshListener implements MyDataRefreshListener{

		@Override
		public void refresh() {
			try {
				// Reloads through the same helper as showDialog and passes in the current list.
				// Any exception in this method is swallowed, leaving the views as they were.
				mListVwData = ChatInfoLocalHelper.getCollectedMsgUsrList(mActivity,myPhone, mListVwData);
				if (!mListVwData.isEmpty()) {//非空
					noUserTotalLyt.setVisibility(View.INVISIBLE);
					mPullLyt.setVisibility(View.VISIBLE);
					mLstVwAdapter.notifyDataSetChanged();
				} else {//空
					noUserTotalLyt.setVisibility(View.VISIBLE);
					mPullLyt.setVisibility(View.INVISIBLE);
				}
				mPullLyt.refreshPull();
			}
			catch (Exception e){

			}
		}
	}

}
