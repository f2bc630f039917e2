package com.community.adapter;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.community.dialog.BigImageDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.DiscussItemInfo;
import com.community.other.MyCommunityItemInfo;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscussAdapter extends BaseAdapter{
	
	private CommunityActivity mCommunityActivity;
	private ArrayList<DiscussItemInfo> mData;
	
	private MyCommunityItemInfo imgInfoData;
	
	private int screenWidth;
	
	private long onKeyboardShowTs;
	
	private View disscussDialogView;

    private boolean isGettingInfoFromServer;

	/**
	 * The discussion ID and row position are captured when the listener is built, not looked up
	 * when tapped.
	 */
	private class MyLikeListener implements View.OnClickListener{
		
		private int discussID;
		private int position;
		
		MyLikeListener(int discussID, int position){
			this.discussID=discussID;
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			/*同步锁，防止连续点击点赞键抢资源*/
			if(!isGettingInfoFromServer){
                // The flag is set before any network check or thread start. Any later tap on any
                // row's like button does nothing until the flag is cleared again.
                isGettingInfoFromServer = true;
                new VibratorUtil(mCommunityActivity).startVibrator();
               boolean isNetworkAvailable = MyNetWorkUtil.isNetworkAvailable(mCommunityActivity);
				if(isNetworkAvailable){
					// Whether to like or cancel is read from mData at the captured position when
					// tapped. That position must still index the same item in mData.
					if(mData.get(position).getIfILike()){
                        new Thread(new CancelLikeDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					}else{
                        new Thread(new LikeDiscussRunnable(discussID,position,DiscussAdapter.this)).start();
					}
				}else{
					MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
				}
			}
		}
		
	}

    /**
     * This class is static and holds the adapter only weakly, so the worker thread does not keep
     * the adapter reachable.
     */
    private static class LikeDiscussRunnable implements Runnable{

        private WeakReference<DiscussAdapter> reference;
        private int discussID;
        private int position;

        LikeDiscussRunnable(int discussID, int position, DiscussAdapter adapter){
            this.discussID=discussID;
            this.position=position;
            this.reference = new WeakReference<>(adapter);

        }

        @Override
        public void run() {
            reference.get().runLikeDiscuss(discussID,position);

        }
    }

    private static class CancelLikeDiscussRunnable implements Runnable{

        private WeakReference<DiscussAdapter> reference;
        private int discussID;
        private int position;

        CancelLikeDiscussRunnable(int discussID, int position, DiscussAdapter adapter){
            this.discussID=discussID;
            this.position=position;
            this.reference = new WeakReference<>(adapter);

        }

        @Override
        public void run() {
            reference.get().runCancelLike(discussID,position);

        }
    }

    /*点击弹出框一般用户信息后，进入其主页*/
    private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{

        DiscussItemInfo discussInfo;
        boolean leftout;

        MyEnterHomePageDialogListener(DiscussItemInfo discussInfo, boolean leftout){
            this.discussInfo=discussInfo;
            this.leftout=leftout;
        }

        @Override
        public void enter() {
            enterHomepage(discussInfo.getPhone(),discussInfo.getNickName(),leftout);
        }
    }

    private class MyIconOnClickListener implements View.OnClickListener{

        private ImageView iconImg;

        private DiscussItemInfo mDiscussItemInfo;

        MyIconOnClickListener(ImageView iconImg, DiscussItemInfo mDiscussItemInfo){
            this.iconImg=iconImg;
            this.mDiscussItemInfo = mDiscussItemInfo;
        }

        @Override
        public void onClick(View v) {
            try{
                //如果头像图片未加载则加载，否则则弹出信息框
                if(iconImg.getDrawable()==null){
                    MyIconHandler handler = new MyIconHandler(iconImg,mDiscussItemInfo.getIconName(),DiscussAdapter.this);
                    new Thread(new GetIconImageRunnable(iconImg,handler,mDiscussItemInfo,DiscussAdapter.this)).start();
                }else{
                    UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,mDiscussItemInfo.getPhone(),8,"",0);
                    mUsrInfoDialog.setProvinceAndCity(mDiscussItemInfo.getProvince(),mDiscussItemInfo.getCity());
                    // Entering the home page from the icon dialog always passes leftout as true.
                    mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mDiscussItemInfo,true));
                    mUsrInfoDialog.setForceShowChatBtn();
                    mUsrInfoDialog.setOuterNavigationBarColor(-657931);
                    if(imgInfoData.getImgType()==31){
                        // For imgType 31 the dialog receives the activity's current system UI
                        // flags with the light-status-bar bit cleared.
                        mUsrInfoDialog.setOriginalSystemUiVisibility(mCommunityActivity.getWindow().getDecorView().getSystemUiVisibility()&(~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                    }
                    mUsrInfoDialog.showDialog();
                }
            }catch (Exception e){

            }
        }
    }

    private static class GetIconImageRunnable implements Runnable{

        private Handler mMyIconHandler;
        private ImageView imgVw;
        private DiscussItemInfo mDiscussItemInfo;
        private WeakReference<DiscussAdapter> reference;

        GetIconImageRunnable(ImageView imgVw, Handler mMyIconHandler, DiscussItemInfo mDiscussItemInfo, DiscussAdapter adapter) {
            this.imgVw = imgVw;
            this.mMyIconHandler = mMyIconHandler;
            this.mDiscussItemInfo = mDiscussItemInfo;
            this.reference = new WeakReference<>(adapter);
        }

        @Override
        public void run() {
            reference.get().runGetIcon(imgVw,mMyIconHandler,mDiscussItemInfo);

        }
    }

    /**
     * This handler is static with a weak adapter reference. Messages arriving after the adapter is
     * collected are dropped.
     */
    private static class MyIconHandler extends Handler{

        private WeakReference<DiscussAdapter> reference;
        private ImageView iconImg;
        private String iconName;

        MyIconHandler(ImageView imgVw,String iconName, DiscussAdapter adapter) {
            this.iconImg = imgVw;
            this.iconName = iconName;
            this.reference = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DiscussAdapter adapter =  reference.get();

            if(adapter!=null){
                adapter.handleMyIcon(iconImg,iconName,msg);
            }

        }
    };

    private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener{

        @Override
        public void onKeyboardShow(int keyboardHeight) {
            // The timestamp is stored before the show handler runs, so it reflects this show
            // event.
            onKeyboardShowTs = System.currentTimeMillis();
            onMyKeyboardShow(keyboardHeight);
        }

        @Override
        public void onKeyboardHide(int keyboardHeight) {
            // A hide event whose height is still over a quarter of the screen width is handled as
            // a show. For example, screenWidth 1080 gives a cutoff of 270, so a reported height of
            // 300 goes to onMyKeyboardShow.
            if(keyboardHeight>(int)(screenWidth*0.25f)){
                onMyKeyboardShow(keyboardHeight);
            }else{
                onMyKeyboardHide(keyboardHeight);
            }
        }
    }

    private class MyOnEditorActionListener implements TextView.OnEditorActionListener{

        private EditText mEditText;
        private int maxEnterCount;

        MyOnEditorActionListener(EditText mEditText, int maxEnterCount){
            this.mEditText = mEditText;
            this.maxEnterCount = maxEnterCount;
        }

        /**
         * Returning true consumes the Enter key. With maxEnterCount 3, content that already holds
         * 3 line breaks gets no fourth one.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
            String content=mEditText.getText().toString();
            boolean ifPreventSend=false;
            // event is null when the action comes from the soft keyboard's action button
            if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                if(StringUtil.containEnterCount(content)>=maxEnterCount){
                    ifPreventSend=true;
                }
            }
            return ifPreventSend;
        }
    }

	private class MyImageClickListener implements View.OnClickListener{
		
		private DiscussItemInfo discussItemInfo;
		
		MyImageClickListener(DiscussItemInfo discussItemInfo){
			this.discussItemInfo=discussItemInfo;
		}

		@Override
		public void onClick(View v) {
				try{
					// Image and video taps are ignored while the application-wide dialog flag is
					// set.
					if(!MyApplication.isShowingDialog){
						if(discussItemInfo.getImgType()==21){
							BigImageDialog mBigImageDialog=new BigImageDialog(mCommunityActivity,discussItemInfo.getImgType());
							mBigImageDialog.setIfShowHomePageBtn(true);
							mBigImageDialog.setDismissListener(new SubViewDismissListener());
							mBigImageDialog.setOuterNavigationBarColor(-657931);
                            mBigImageDialog.showDialog(imgInfoData);
							/*加载动画并允许 视图切回时进行动画播放*/
							if(disscussDialogView!=null){
								int startOffset = 0;
								Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
								mAnimLeftOut.setStartOffset(startOffset);
								disscussDialogView.startAnimation(mAnimLeftOut);
							}
						}else if(discussItemInfo.getImgType()==31){
							String videoCover = discussItemInfo.getFilmUrl();
							// Drops the last four characters of the cover URL and appends ".mp4",
							// so "a/clip.jpg" gives "a/clip" and then "a/clip.mp4". A URL shorter
							// than four characters throws here, and the catch below swallows it,
							// so nothing plays.
							String videoName = videoCover.substring(0,videoCover.length()-4);
							String videoPath = videoName+".mp4";
							VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mCommunityActivity);
							mVideoPlayDialog.setMyCommunityItemInfo(imgInfoData);
							mVideoPlayDialog.showDialogNetPath(videoPath,videoCover);
						}
					}
				}catch(Exception e){
					
				}
		}
		
	}
	
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
		
		private Dialog mDialog;
		
		MyPullToRefreshListener(Dialog mDialog){
			this.mDialog=mDialog;
		}
		
		@Override
		public void onRefresh() {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				
			}
			
		}

		@Override
		public void onStop() {

		}

		@Override
		public void onTouchDown() {
						
		}

		@Override
		public void onTouchMove(MotionEvent event) {
						
		}

		@Override
		public void onTouchUp() {
			
		}
	}
	
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{

        int startOffset;

        MyLeftOutListener(int startOffset){
            this.startOffset=startOffset;
        }

		@Override
		public void leftOut() {
			try {
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(startOffset);
				disscussDialogView.startAnimation(mAnimLeftOut);
			} catch (Exception e1) {
				
			}
		}
	}

	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{

		@Override
		public void refresh(String remark) {
			// Any remark change redraws every row, not just the affected one.
			notifyDataSetChanged();
		}
		
	}

}
