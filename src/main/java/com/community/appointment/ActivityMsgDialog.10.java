package com.community.appointment;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.chat.SendLocationDialog;
import com.community.dialog.UserListDialog;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class ActivityMsgDialog{
	
	private boolean keyboardShowing;
	
	private int bottomsLength = 0;
	private int softInputExtraLengthOfXiaomi = 0;
	
	/** 表情面板高度*/
	private int keyBoardBlockH = 0;
	private int chatKeyBoardBlockH = 0;
	
	private MyActivityInfo myActivityInfo;
	
	private Dialog mDialog;
	
	private RelativeLayout mainLyt;
	
	private View blockVw;
	private ViewGroup.MarginLayoutParams blockVwParams;
	private LinearLayout memberContainer;
	private PullRefreshLinearLayout mPullLyt;
	
	private RelativeLayout sendExtraBtnsLyt;
	private RelativeLayout sendExtraContainer;
	private int sendExtraContainerH;
	private ViewGroup.MarginLayoutParams sendExtraContainerParams;

	private volatile ActivityMsgAdapter msgAdapter;
	
	private int listvwH = 0;
	private int navigationBarH;
	private int emojiTopGap = 0;
	
	private LinearLayout beforeMsgLyt;
	private TextView beforeMsgTxt;
	private int beforeMsgCount;
	private RelativeLayout innerTitleLyt;

	private Dialog editLytDialog;
	
	//1: 查看原消息；2： 翻译；3： 替换成了翻译
	private int editDialogFlag;
	
	private boolean animDown;
	private boolean animUp;
	
	private CommunityActivity mActivity;
	
	private int screenWidth;
	
	private int usrInfoW;
	
	private int memberIconL;
	
	private class ManagerUserListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// Any failure while opening the member list is swallowed, so the click does nothing.
			try{
				showApplyUsrs();
			}catch(Exception ne){
			}
		}
	}

	/**
	 * 打开位置
	 */
	private void showLocationDialog(){
		try{
			final SendLocationDialog mSendLocationDialog = new SendLocationDialog(mActivity);
			mSendLocationDialog.setSendLocationListener(new MySendLocationListener());
			mSendLocationDialog.setDismissListener(new SubViewDismissListener());
			mSendLocationDialog.showDialog();
			
			if(mainLyt != null && innerTitleLyt != null){
				// The main layout and inner title slide out 88 ms after the location dialog is
				// shown. The title is made invisible first so it does not show again once its
				// animation ends.
				Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
				mAnimLeftOut.setStartOffset(88);
				mainLyt.startAnimation(mAnimLeftOut);
				innerTitleLyt.setVisibility(View.INVISIBLE);
				
				Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
				mAnimTitleLeftOut.setStartOffset(88);
				innerTitleLyt.startAnimation(mAnimTitleLeftOut);
			}
		}catch(Exception ne){
		}
	}
	
	/**
	 * 显示键盘时表情等内容的尺寸，动画
	 */
	private void modifyWhenShowKeyBoard(int softInputHeight){
		this.animUp = false;
		sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
		sendExtraContainer.setVisibility(View.INVISIBLE);
		int keyboardHideHeight = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		// The blank spacer under the chat list is the keyboard height minus the bottom bars, the
		// navigation bar and the stored hide height, plus the extra length and the emoji gap. For
		// example, 800 - 120 - 96 - 0 + 0 + 10 gives 594. keyBoardBlockH leaves out only the bars
		// and the gap.
		chatKeyBoardBlockH = softInputHeight - bottomsLength - navigationBarH - keyboardHideHeight + softInputExtraLengthOfXiaomi + emojiTopGap;
		keyBoardBlockH = softInputHeight - keyboardHideHeight + softInputExtraLengthOfXiaomi;
		blockVwParams.height = chatKeyBoardBlockH;
		blockVw.setLayoutParams(blockVwParams);
		
		// The adapter is refreshed before scrolling so the scroll goes to the end of the list at
		// its new, shorter height.
		msgAdapter.notifyDataSetChanged();
		scrollToEndFuc();
		
		// The emoji panel is given exactly the spacer height, so switching from the keyboard to
		// the panel does not shift the list.
		sendExtraContainerH = chatKeyBoardBlockH;
		ViewGroup.MarginLayoutParams emojiListVwParams;
		final int emojiListVwH = sendExtraContainerH;
		final PullRefreshLinearLayout pullLyt = (PullRefreshLinearLayout) sendExtraContainer.findViewById(R.id.dialog_activity_msg_emoji_pull_lyt);
		pullLyt.setHeadMode(5, screenWidth, emojiListVwH);
		final ListView emojiListVw = (ListView) pullLyt.findViewById(R.id.dialog_activity_msg_emoji_listview);		
		emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
		emojiListVwParams.height = emojiListVwH;
		emojiListVw.setLayoutParams(emojiListVwParams);
		
		// Set only after every size is applied. If an earlier step throws, the flag stays as it
		// was.
		keyboardShowing = true;
	}
	
	/**
	 * 键盘显示时操作
	 */
	private void onMyKeyboardShow(int softInputHeight){
		try{
			// Enforces a minimum keyboard height of 40% of the screen width, so a small or zero
			// reported height still yields a usable panel. For example, with a 1080 px screen
			// anything below 432 becomes 432. The clamped value is what gets stored and passed on.
			softInputHeight = Math.max(softInputHeight, (int)(0.4f * this.screenWidth));
			ParamsUtil.setKeyBoardHeight(mActivity, softInputHeight);
			this.modifyWhenShowKeyBoard(softInputHeight);			
			this.setListviewMatchParent();
		}catch(Exception ne){
		}
	}

	/**
	 * 键盘消失时操作
	 */
	private void onMyKeyboardHide(int softInputHeight){
		try{
			// While the edit dialog is open, a keyboard hide only reopens that dialog in the mode
			// given by editDialogFlag. The chat bottom area and the stored hide height are left
			// unchanged.
			if(editLytDialog != null && editLytDialog.isShowing()){
				keyboardShowing = false;
				if(editDialogFlag == 1){
					showMsgQuoteDialog(true, null, "");
				}else if(editDialogFlag == 2){
					showTranslateDialog(true);
				}else if(editDialogFlag == 3){
					showTranslateResultDialog(true, "");
				}
			}else{
				this.onKeyBoardHide();
				try{
					ParamsUtil.setKeyBoardHideHeight(mActivity, softInputHeight);
					this.animDown = false;
					this.animUp = false;
					if(sendExtraContainerParams.bottomMargin == 0){
						this.setListviewMatchParent();
					}
					// -sendExtraContainerH means the extra panel is fully hidden below the input,
					// and 0 means fully shown. Any margin in between, such as during an animation,
					// triggers neither branch.
					if(sendExtraContainerParams.bottomMargin == -sendExtraContainerH){
						// The list height is read after the next layout pass, once the keyboard
						// space is gone. The margin is checked again because the panel may have
						// moved meanwhile.
						mPullLyt.post(new Runnable(){
							@Override
							public void run(){
								if(sendExtraContainerParams.bottomMargin == -sendExtraContainerH){
									int tmpListvwH = mPullLyt.getHeight();
									// A height of 0 means the view is not measured yet. The last
									// good listvwH is kept instead.
									if(tmpListvwH > 0){
										listvwH = tmpListvwH;
									}
									setListviewFixed();
								}
							}   			
						});
					}
				}catch(Exception ne){					
				}
			}
		}catch(Exception ne){			
		}
	}
	
	/**
	 * 显示新消息条
	 */
	private void showBeforeMsgLyt(){
		try{
			if(beforeMsgCount > 0){
				// 0 is View.VISIBLE. The slide-in runs only when the bar is not yet visible, so
				// later count updates change the text without replaying the animation.
				if(beforeMsgLyt.getVisibility() != 0){
					TranslateAnimation slideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF
							, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
								,TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			        //时间 
					slideAnim.setDuration(333);
			        //开始动画
					beforeMsgLyt.startAnimation(slideAnim);
					beforeMsgLyt.setVisibility(LinearLayout.VISIBLE);
				}
				if(myActivityInfo.getIsEnglish()){
					beforeMsgTxt.setText(beforeMsgCount + " new messages");
				}else{
					beforeMsgTxt.setText(beforeMsgCount + "条新消息");
				}
			}else{
				beforeMsgLyt.setVisibility(LinearLayout.INVISIBLE);
			}
			
		}catch(Exception ne){
			
		}
	}
	
	/**
	 * 填充组员头像按钮
	 */
	private void fillMemberInfoButton(){

		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.activity_member, null);
		
		int containerLytMT = (int)(0.0f * screenWidth);
		int containerLytML = 0;
		int containerLytMR = 0;
		int containerLytMB = (int)(0.09f * screenWidth);

		RelativeLayout containerLyt;
		containerLyt = (RelativeLayout) mView.findViewById(R.id.member_container);
		ViewGroup.MarginLayoutParams subViewParams;
		subViewParams = (ViewGroup.MarginLayoutParams) containerLyt.getLayoutParams();
		subViewParams.width = usrInfoW;
		subViewParams.setMargins(containerLytML, containerLytMT, containerLytMR, containerLytMB);
		containerLyt.setLayoutParams(subViewParams);
		
		TextView mTextView;
		int mTextViewPT = (int)(0.01f * screenWidth);
		int mTextViewPL = (int)(0.015f * screenWidth);
		int mTextViewPB = (int)(0.038f * screenWidth);
		mTextView = (TextView) containerLyt.findViewById(R.id.member_name_txt);
		mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		mTextView.setAlpha(0.77f);
		
		mTextView.setVisibility(TextView.INVISIBLE);
		// Text sizes are set in pixels as a fraction of the screen width, so the member row scales
		// with the screen instead of the system font size.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.029f * screenWidth);
		mTextView.setPadding(0, mTextViewPT, 0, mTextViewPB);
	
			int filterIconP = (int)(0.015f * screenWidth);
			ImageButton filterIcon;
			filterIcon = (ImageButton) containerLyt.findViewById(R.id.member_icon_imgbtn);
			ViewGroup.MarginLayoutParams filterIconParams;
			filterIconParams = (ViewGroup.MarginLayoutParams) filterIcon.getLayoutParams();
			
			filterIconParams.width = memberIconL;
			filterIconParams.height = memberIconL;
			filterIcon.setLayoutParams(filterIconParams);
			filterIcon.setPadding(filterIconP, filterIconP, filterIconP, filterIconP);
			filterIcon.setBackgroundResource(R.drawable.add_activity_member_circle);

			filterIcon.setImageDrawable(null);
			filterIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.activity_msg_add_usr, mActivity));			
			
			filterIcon.setAlpha(1.0f);
			filterIcon.setOnClickListener(new ManagerUserListener());
		
		if(this.myActivityInfo.getEventFlag() == (byte)(2)){
			int studyDurationPW = (int) (screenWidth * 0.03f);
			int studyDurationPH = (int) (screenWidth * 0.02f);
			TextView studyDuration;
			studyDuration = (TextView) containerLyt.findViewById(R.id.member_study_duration);
			studyDuration.setTag("");
			studyDuration.setVisibility(TextView.INVISIBLE);
			studyDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.029f * screenWidth);
			studyDuration.setPadding(studyDurationPW, studyDurationPH, studyDurationPW, studyDurationPH);
			ViewGroup.MarginLayoutParams studyDurationParams = (ViewGroup.MarginLayoutParams) studyDuration.getLayoutParams();
			studyDurationParams.setMargins(0, 0, 0, 0);
			studyDuration.setLayoutParams(studyDurationParams);
		}
		
		memberContainer.addView(mView);
	}
	
	/**
	 * 新消息条显示隐藏动画
	 */
	private void hideBeforeMsgLyt(){
		try{
			// The bar is marked INVISIBLE before the slide-out starts. A second call while it is
			// leaving does nothing.
			if(beforeMsgLyt.getVisibility() == 0){
				beforeMsgLyt.setVisibility(LinearLayout.INVISIBLE);
				TranslateAnimation anima = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF
						, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
							,TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		        // 动画持续时间
				anima.setDuration(188);
		        // 开始动画
				beforeMsgLyt.startAnimation(anima);
			}
		}catch(Exception ne){
			
		}
	}
	
	/**
	 * 表情等内容的渐显动画
	 */
	private void showBtnsLyt(){
		try{
			// The fade-in runs only once, on the change from hidden to visible.
			if(sendExtraBtnsLyt.getVisibility() != 0){
				sendExtraBtnsLyt.setVisibility(View.VISIBLE);
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(250);
				alpha.setInterpolator(new LinearInterpolator());
				sendExtraBtnsLyt.startAnimation(alpha);
			}
		}catch(Exception ne){
		}
	}

	/**
	 * 关闭虚拟键盘
	 */
	private void hideSoftInput(){
		try{
			// The hide request is sent only when a soft keyboard is reported as showing.
			if(SoftInputUtil.isSoftShowing(mActivity)){
				InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mDialog.getWindow().getDecorView().getWindowToken(), 0);		
			}
		}catch(Exception ne){			
		}
	}
	
	/**
	 * 键盘消失时表情等内容的尺寸，动画
	 */
	private void onKeyBoardHide(){
		try{
			this.showBtnsLyt();
			sendExtraContainer.setVisibility(View.VISIBLE);
			// Collapsing the spacer to 0 gives the keyboard's space back to the list.
			blockVwParams.height = 0;
			blockVw.setLayoutParams(blockVwParams);
			this.keyboardShowing = false;
		}catch(Exception ne){
		}
	}
	
	/**
	 * 打开组员列表
	 */
	private void showApplyUsrs(){
		try{
			String invitationId = myActivityInfo.getInvitationId();
			UserListDialog mUserListDialog = new UserListDialog(mActivity, 20);
			mUserListDialog.setInviteId(invitationId);
			mUserListDialog.setDismissListener(new SubViewDismissListener());
			mUserListDialog.setRefreshActivityMsgListener(new MyRefreshActivityMsgListener());
			mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserListDialog.showDialog();
		}catch(Exception ne){
		}
	}
}
