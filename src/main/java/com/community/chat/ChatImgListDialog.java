/*
 * Shows one chat's images in a full-width dialog, opened at a chosen row of a shared ChatInfo
 * list. The constructor copies screen metrics and the user's phone from the activity once.
 * showDialog then inflates the layout, sizes the title and list from those values, and hands the
 * list to a ChatImgListAdapter. It also wires a pull layout and a scroll listener, and shows the
 * window with system-bar flags and a slide-in animation. setShare2OtherUsr and setShowUsr take
 * effect only if called before showDialog, because they are read there. As the list scrolls, the
 * edge listener keeps the title's date label in step with the visible rows.
 */
package com.community.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog;
import com.community.other.MyUserInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyDateUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatImgListDialog {
	
	private CommunityActivity mActivity;
	private String myPhone="",encodedMyPhone="";
	/**
	 * Forwarded unchanged to the adapter inside showDialog; changing it afterwards has no effect
	 * on an open dialog.
	 */
	private boolean share2OtherUsr=false;
	private boolean showUsr=false;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener=null;
	
	private int screenWidth,screenHeight,titleMarginTop,titleH,navigationBarH;
	/**
	 * Displayed height used for a portrait or square image when working out the initial scroll
	 * offset; a landscape image is scaled down from it.
	 */
	private final int maxChatBmpL;
	/**
	 * The same list reference is given to the adapter and indexed by the scroll listener, so list
	 * positions and row indexes must stay aligned.
	 */
	private ArrayList<ChatInfo> infoList;
	private int mImgvwUserIconL;//自己的头像大小
	
	private RelativeLayout innerTitleLyt;
	private TextView titleRightTx;
	private ListView mListView;
	private PullRefreshLinearLayout mPullLyt;
	
	/**
	 * Screen sizes and bar heights are read once here; later changes on the activity are not seen
	 * by this object.
	 */
	public ChatImgListDialog(CommunityActivity activity,ArrayList<ChatInfo> infoList,int maxChatBmpL){
		
		mActivity=activity;
		screenWidth=mActivity.screenWidth;
		screenHeight=mActivity.screenHeight;
		titleMarginTop=mActivity.titleMarginTop;
		titleH=mActivity.titleH;
		mImgvwUserIconL=mActivity.mImgvwMyUserIconL;
		
		myPhone=mActivity.mUserPhone;
		encodedMyPhone=mActivity.encodedPhone;
		navigationBarH=mActivity.navigationBarH;
		
		this.maxChatBmpL=maxChatBmpL;
		this.infoList=infoList;
	}
    
	public void setShare2OtherUsr(boolean b){
		share2OtherUsr=b;
	}
	
	public void setShowUsr(boolean b){
		showUsr=b;
	}
	
	/**
	 * pos must be a valid index into infoList, otherwise the get below throws, the outer catch
	 * resets the guard and no dialog appears.
	 */
	public void showDialog(final int pos,final MyUserInfo targetUsrInfo){
		
		try{
			// This is a global guard against a second dialog opening at the same time. It is
			// cleared by the delayed task below or when showing fails, not on dismiss.
			if(!MyApplication.isShowingDialog){
				MyApplication.isShowingDialog=true;

				final ChatInfo mChatInfo=infoList.get(pos);

				View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_img_list, null, true);
				LinearLayout allLyt = (LinearLayout) mView.findViewById(R.id.dialog_chat_img_list_all_lyt);
				
				RelativeLayout titleLyt=(RelativeLayout) allLyt.findViewById(R.id.dialog_chat_img_list_title_lyt);
				ViewGroup.MarginLayoutParams titleLytParams=(ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
				titleLytParams.height=titleH;
				titleLyt.setLayoutParams(titleLytParams);
				innerTitleLyt=(RelativeLayout) titleLyt.findViewById(R.id.dialog_chat_img_list_title_inner_lyt);
				
				int mBackPadding=(int)(screenWidth*0.03f);
				int mImgBtnBackW=(int)(screenWidth*0.097f);
				ImageButton mImgBtnBack=(ImageButton) innerTitleLyt.findViewById(R.id.dialog_chat_img_list_title_back);
				ViewGroup.MarginLayoutParams mImgBtnBackParams=(ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
				mImgBtnBackParams.width=mImgBtnBackW;
				mImgBtnBack.setLayoutParams(mImgBtnBackParams);
				mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
				mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
				
				int timeTxtPH=(int)(screenWidth*0.004);
				int timeTxtPW=(int)(screenWidth*0.013);
				titleRightTx=(TextView) innerTitleLyt.findViewById(R.id.dialog_chat_img_list_title_right);
				ViewGroup.MarginLayoutParams titleRightTxPaeams=(ViewGroup.MarginLayoutParams) titleRightTx.getLayoutParams();
				titleRightTxPaeams.rightMargin=(int)(screenWidth*0.06f);
				titleRightTx.setLayoutParams(titleRightTxPaeams);
				float tsTxtSize;
				if(MyApplication.appTxtSize==1){
					tsTxtSize=screenWidth*0.027f;
				}else if(MyApplication.appTxtSize==2){
					tsTxtSize=screenWidth*0.029f;
				}else if(MyApplication.appTxtSize==3){
					tsTxtSize=screenWidth*0.032f;
				}else{
					tsTxtSize=screenWidth*0.033f;
				}
				titleRightTx.setTextSize(TypedValue.COMPLEX_UNIT_PX,tsTxtSize);
				titleRightTx.setPadding(timeTxtPW,timeTxtPH,timeTxtPW,timeTxtPH);
				
				RelativeLayout mainLyt=(RelativeLayout) allLyt.findViewById(R.id.dialog_chat_img_list_main_lyt);
				
				if(PhoneSystemUtil.needFillBottomLyt(mActivity,screenWidth)){
					ViewGroup.MarginLayoutParams mainLytParams=(ViewGroup.MarginLayoutParams) mainLyt.getLayoutParams();
					mainLytParams.bottomMargin=mActivity.navigationBarH;
					mainLyt.setLayoutParams(mainLytParams);
				}
				
				RelativeLayout pullLytContainer=(RelativeLayout) mainLyt.findViewById(R.id.dialog_chat_img_list_pull_lyt_container);
				
				// Example: screenHeight 2000, titleH 150, titleMarginTop 60, navigationBarH 100,
				// screenWidth 1080 gives 2000-150-60+100+172 = 2062, taller than the screen; the
				// pull layout gets the same height.
				int listviewH=screenHeight-titleH-titleMarginTop+navigationBarH+(int)(screenWidth*0.16f);
				
				mPullLyt=(PullRefreshLinearLayout) pullLytContainer.findViewById(R.id.dialog_chat_img_pull_lyt);
				mPullLyt.setHeadMode(5,screenWidth,listviewH);
				mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(),0);
				
				mListView=(ListView) mPullLyt.findViewById(R.id.dialog_chat_img_list_listview);
			    ViewGroup.MarginLayoutParams mListViewParams=(ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
				mListViewParams.height=listviewH;
				mListView.setLayoutParams(mListViewParams);
			    
				ChatImgListAdapter mChatImgListAdapter=new ChatImgListAdapter(mActivity,infoList,maxChatBmpL,targetUsrInfo);
				mChatImgListAdapter.setShowUsr(showUsr);
				mChatImgListAdapter.setMainLyt(mainLyt);
				mChatImgListAdapter.setTitleLyt(innerTitleLyt);
				mChatImgListAdapter.setShare2OtherUsr(share2OtherUsr);
				
				mListView.setDividerHeight(0);
				mListView.setAdapter(mChatImgListAdapter);
								
				MyOnScrollBufferAnimListener myOnScrollBufferAnimListener=new MyOnScrollBufferAnimListener(mPullLyt);
				myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
				mListView.setOnScrollListener(myOnScrollBufferAnimListener);
				
				// Puts the chosen row at the top of the list before the optional centring scroll
				// below.
				mListView.setSelection(pos);   
				
				// For content type 4 the image name is expected to end in "_width_height.ext". If
				// it does not, parseInt or an index throws, and the dialog is not shown.
				if(mChatInfo.getContentType()==4){
					
					String imgName=mChatInfo.getImgName();
					int l=imgName.split("_").length;
		        	
		        	// Example "abc_640_480.jpg": the split gives three parts, so width is "640"
		        	// and height is "480" once ".jpg" is cut from the last part.
		        	int imgW=Integer.parseInt(imgName.split("_")[l-2]);
		        	int imgH=Integer.parseInt(imgName.split("_")[l-1].split("\\.")[0]);
	        	
	        	    int i;
		        	// Landscape example: 480 < 640 with maxChatBmpL 800 gives i = 800*480/640 =
		        	// 600. The multiply runs before the divide so integer division loses less.
		        	if(imgH>=imgW){//按图片显示高度计算滚动距离
		        	    i=maxChatBmpL;
		        	}else{
		        		i=maxChatBmpL*imgH/imgW;
		        	}
		        	
		        	// Posted so it runs after the list has laid out the selection. With
		        	// screenHeight 2000, titleH 150 and i 600 the offset is -(2000-150-600)/2 =
		        	// -625, which moves the content down toward the centre.
		        	mListView.post(new MyScrollRunnable(ChatImgListDialog.this,-(screenHeight-titleH-i)/2));
				}
			    
				final Dialog mDialog=new Dialog(mActivity,R.style.subview_dialog);
				
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDismissListener());
				
				// Window attributes are changed after show(), and the window is sized to
				// screenWidth by match-parent height.
				mDialog.show();

				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				w.setAttributes(lp);
				
				// On Lollipop and later the dialog draws behind a transparent status bar, so the
				// title grows by titleMarginTop and its inner row is pushed down by the same
				// amount. Any failure here is ignored, and the title keeps its plain height.
				try{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
						 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						 | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						w.setStatusBarColor(Color.TRANSPARENT);
						titleLytParams.height=titleH+titleMarginTop;
						titleLyt.setLayoutParams(titleLytParams);
						
						ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
				    	innerTitleLytParams.topMargin=titleMarginTop;
				    	innerTitleLyt.setLayoutParams(innerTitleLytParams);
					}
				}catch(Exception e){}
				
				w.setWindowAnimations(R.style.dialogWindowAnim5);
				Animation mAnimRightIn=AnimationUtils.loadAnimation(mActivity,R.anim.subview_right_in);
				// The content slides in 88 ms after the window animation starts.
				mAnimRightIn.setStartOffset(88);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				allLyt.startAnimation(mAnimRightIn);
				
				mImgBtnBack.setOnClickListener(new MyBackListener(mDialog));
				
				// Schedules the shared guard task 333 ms after showing; until it runs, further
				// showDialog calls fall through the check above.
				MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
			}
		}catch(Exception e){
			// Any failure while building or showing releases the guard so a later call can try
			// again.
			MyApplication.isShowingDialog=false;
		}
	}
	
	/**
	 * Every callback is empty; pulling the list triggers no action in this class.
	 */
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener {
		@Override
		public void onTouchDown(){
		}

		@Override
		public void onTouchMove(MotionEvent event){
		}

		@Override
		public void onTouchUp(){
		}

		@Override
		public void onRefresh(){
		}

		@Override
		public void onStop(){
		}
	}
	
	private class MyReachEdgeListener implements MyOnScrollBufferAnimListener.ReachEdgeListener{
		 
		 @Override
		 public void onTop(int speedFirst){
			 // At either edge the fling speed is handed to the pull layout's buffer animation,
			 // giving the overscroll bounce.
			 mPullLyt.bufferAnimDown(speedFirst);
		 }

		 @Override
		 public void onNextToLast(){
		 }

		 @Override
		 public void onBottom(int speedLast){
			 mPullLyt.bufferAnimUp(speedLast);
		 }
		
	     @Override
	     public void head(AbsListView listView,int firstVisibleItem, int visibleItemCount, int totalItemCount){
	    	 
	    	// With no visible items this becomes firstVisibleItem-1; an index of -1 then throws
	    	// and the catch hides the label.
	    	int lastVisibleItem=firstVisibleItem+visibleItemCount-1;
	    	try{
	    		ChatInfo firstVisibleInfo=infoList.get(firstVisibleItem);
				ChatInfo lastVisibleInfo=infoList.get(lastVisibleItem);
				
				boolean firstVisibleItemWithTime=false,show=true;
				
				if(firstVisibleItem==0){
					firstVisibleItemWithTime=true;
				}else{
				    // A row starts a new day when its eight-digit day key differs from the row
				    // above; row 0 always starts one.
				    ChatInfo topOfFirstVisibleInfo=infoList.get(firstVisibleItem-1);
				    if(!String.valueOf(firstVisibleInfo.getTime()).substring(0,8).equals(
				    		String.valueOf(topOfFirstVisibleInfo.getTime()).substring(0,8))){
					    firstVisibleItemWithTime=true;
				    }
				}
				
				//firstVisibleItem视图的curve点还在第一条消息的相对位置之上不显示
				if(firstVisibleItemWithTime){
					View fistItemView=listView.getChildAt(0);
					// Example with screenWidth 1080: the threshold is -162, so a top of -100 hides
					// the label and a top of -200 lets it show.
					if((fistItemView!=null)&&fistItemView.getTop()>-(int)(screenWidth*0.15f)){
					    show=false;
					}
				}
			   
				if(show){
					if(String.valueOf(firstVisibleInfo.getTime()).substring(0,8).equals(
							String.valueOf(lastVisibleInfo.getTime()).substring(0,8))){
						titleRightTx.setVisibility(View.VISIBLE);
			    		titleRightTx.setText(MyDateUtil.transferTimeFormate1(
			    				String.valueOf(firstVisibleInfo.getTime()),
			    				ChatInfoLocalHelper.getTodayInfo(mActivity, myPhone),
			    				true,false));
			        }else{
			        	titleRightTx.setVisibility(View.INVISIBLE);
			        }
				}else{
					titleRightTx.setVisibility(View.INVISIBLE);
				}
			 
	    	}catch(Exception e){
	    		// Also reached when a time has fewer than eight digits and substring throws.
	    		titleRightTx.setVisibility(View.INVISIBLE);
	    	}
	     }
			
		 @Override
		 public void tail(AbsListView listView,int firstVisibleItem, int visibleItemCount, int totalItemCount){
		 }
		
		 @Override
		 public void onScrollStateChanged(int scrollState){
	     }
	}
	
	/**
	 * Holds the dialog weakly, so a posted scroll does not keep it alive; if it has been
	 * collected, run does nothing.
	 */
	private static class MyScrollRunnable implements Runnable{

    	private WeakReference<ChatImgListDialog> reference;
		private int y;
		
		MyScrollRunnable(ChatImgListDialog mChatImgListDialog,int y){
			reference = new WeakReference<ChatImgListDialog>(mChatImgListDialog);
			this.y=y;
		}

		@Override
		public void run(){

			ChatImgListDialog mChatImgListDialog=reference.get();			
			if(mChatImgListDialog!=null){
				mChatImgListDialog.scroll(y);
			}
		}
	}
	
	/**
	 * Skips the scroll when the last row is laid out and its bottom matches the list's bottom, so
	 * a short list is not pushed past its end. Errors are swallowed, and the list stays where it
	 * is.
	 */
	private void scroll(int distance){
		boolean scrollToBottom=false;
		try{
			if(mListView!=null){
				if(mListView.getFirstVisiblePosition()+mListView.getChildCount()==mListView.getCount()){
					View lastItemView=mListView.getChildAt(mListView.getChildCount()-1);

					if(lastItemView!=null){
						 if (mListView.getBottom()==lastItemView.getBottom()){//最后一条的底已经在listview底了
							 scrollToBottom=true;
						 }
					}
				}
				
				if(!scrollToBottom){
					mListView.scrollListBy(distance);
				}
			}
		}catch(Exception e){}
    }
	
    /**
     * Dismisses the dialog passed in, which then runs MyDismissListener; failures during dismiss
     * are ignored.
     */
    private class MyBackListener implements View.OnClickListener{
    	
		Dialog mDialog;
		MyBackListener(Dialog d){
			mDialog=d;
		}
		@Override
		public void onClick(View v){
			try{
				
				mDialog.dismiss();
			}catch(Exception e){}
		}
    }

	private class MyDismissListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog){
			// Hides the title icons first, then passes the dismiss on to the outside listener if
			// one was set.
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			if(mDismissListener!=null){
				mDismissListener.onDismiss();
			}
		}
	}

	/**
	 * Read only at dismiss time, so it may be set before or after showDialog.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener){
		mDismissListener=listener;
	}
    
}
