package com.community.appointment;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.other.RecordAudioHelper;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.MyDateUtil;
import com.my.other.MyEnglishInputFilter;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;

public class ActivityMsgDialog {

	private ListView mListView;
	private CommunityActivity mActivity;
	int onlineVwL=0;
	private int selectorLytH=0;
	private float optionTxtSize;
	private MySocketClient mySocketClient;
	private TextView atSomeoneTxt2;
	private boolean clickEditTxt=false;
	private String durationMinString="";

	/**
	 *关于对话框的成员变量
	 */
	private final int maxChatBmpL;
	private Dialog mDialog;
	private int screenWidth;
	private int titleMarginTop,navigationBarH;
	private volatile ArrayList<ActivityMsgInfo> msgData;
	private volatile ActivityMsgAdapter msgAdapter;
	private int recordMode;
	private float editTxtSize;
	private String myPhone;
	
	private int titleH;
	private RelativeLayout titleLyt;
	private LinearLayout onlineCountLyt;
	private TextView onlineCountTxt;
	private ImageButton mImgBtnBack;
	private ImageView loadingImgVw;
	private RelativeLayout memberLyt;
	private LinearLayout memberContainer;
	private MyHorizontalScrollView memberHoriScrollView;
	private LinearLayout smallIconLyt,onLineLyt;
	private ImageView hideImg;
	private EditText mEditMsgText;	
	
	private RelativeLayout mainLyt;
	private View mainTopVw;
	private RelativeLayout sendExtraContainer;
	private ViewGroup.MarginLayoutParams sendExtraContainerParams;
	private PullRefreshLinearLayout mPullLyt;
	private ViewGroup.MarginLayoutParams mPullLytParams;
	private MyViewPager mViewPager;
	private RelativeLayout mainEmojiLyt,relativeEmojiLyt;
	private RelativeLayout voiceLyt;
	private RecordAudioHelper mRecordAudioHelper=null;
	private RelativeLayout sendExtraBtnsLyt;
	private ViewGroup.MarginLayoutParams blockVwParams;
	private int keyBoardBlockH=0, chatKeyBoardBlockH=0,listvwH=0, emojiTopGap=0;
	private long getMsgInfoTs=0L;
	private int sendExtraContainerH;
	private ImageView studyAi,durationImg;
	private TextView groupMemCountTxt,durationTxt;
	private TextView groupNameTxt;
	private int smallImgVwMWE,smallImgVwMH,smallImgVwL;
	private ImageView bigEditImg;

	private MyActivityInfo myActivityInfo;

	private View blockVw;
	private LinearLayout editLyt;

	private LinearLayout atSomeoneLyt,editContainer,groupMemCountLyt;

	private LinearLayout unreadLyt;

	private TextView unreadTxt;
	private ImageButton deleteEmojiBtn;
	private int hsvW;
	private LinearLayout extraRightLyt;
	private ImageView emojiBtn0,emojiBtn1;
	private ImageView extraInfoBtn;
	private LinearLayout beforeMsgLyt;
	private TextView beforeMsgTxt;
	private Timer sendMsgTimer=null;
	private LinearLayout adressLyt;
	private TextView dateTxt;
	private float countTxtSize;
	private LinearLayout studyLyt;
	private ImageView userInfoBtn;
	private Window mainDialogWindow;

	/**
	 * Stays -1 until a stored message is found when the dialog opens.
	 */
	private int oriLastMsgLocalId=-1;

	private RelativeLayout innerTitleLyt;

	private volatile String nowStr;

	/**
	 * 在后台线程中加载用户表情，只弱引用对话框
	 */
	private static class GerUsrEmojiRunnable implements Runnable{

		private WeakReference<ActivityMsgDialog> reference;
		int minDuration;

		GerUsrEmojiRunnable(ActivityMsgDialog dialog,int minDuration){
			reference=new WeakReference<ActivityMsgDialog>(dialog);
			this.minDuration=minDuration;
		}

		@Override
		public void run() {
			reference.get().runGetUsrEmoji(minDuration);
		}
	}

	/**
	 * Builds the chat window for one activity, loads its stored messages, starts the server fetch
	 * and shows it. screenWidth, titleH, mActivity, mySocketClient and myPhone must already be
	 * set. A null mySocketClient throws at the nowStr read and ends in the catch.
	 */
	public void showDialog(MyActivityInfo myActivityInfo){
		// Only one dialog may open at a time; a call made while MyApplication.isShowingDialog is
		// set returns here and does nothing else. Setting the flag right away blocks a second tap
		// from building a second window.
		if(MyApplication.isShowingDialog){
			return;
		}
		MyApplication.isShowingDialog=true;
		try{
			this.myActivityInfo=myActivityInfo;
			// This suffix goes after study durations and follows the room's language.
			if(myActivityInfo.getIsEnglish()){
				durationMinString=" min";
			}else{
				durationMinString="分钟";
			}
			mActivity.setGroupDialog(ActivityMsgDialog.this);
			mActivity.setMyEventMsgListener(new MyEventListener());
			mActivity.stopPlayMedia();
			recordMode=-1;
			// A Timer from an earlier opening is cancelled first so its thread does not keep
			// running. A cancelled Timer cannot take new tasks, so a fresh one is always created.
			if(sendMsgTimer!=null){
				sendMsgTimer.cancel();
				sendMsgTimer=null;
			}
			sendMsgTimer=new Timer();

			// A new recorder is made on every opening, tied to this invitation, and handed to the
			// activity.
			mRecordAudioHelper=new RecordAudioHelper(mActivity, 2,myPhone,mySocketClient);
			mRecordAudioHelper.setEventId(myActivityInfo.getInvitationId());
			mActivity.setEventRecordAudioHelper(mRecordAudioHelper);

			clickEditTxt=false;
			// Registers this invitation id before any messages are loaded.
			ActivityMsgHelper.addActivityInvitationId(mActivity,myPhone, myActivityInfo.getInvitationId());

			/**
			 * 定义系统窗口的变量
			 */
			View mView=LayoutInflater.from(mActivity).inflate(R.layout.dialog_activity_msg, null,true);

			//对标题栏的设置
			titleLyt=(RelativeLayout)mView.findViewById(R.id.dialog_activity_msg_title_lyt);
			innerTitleLyt=(RelativeLayout)titleLyt.findViewById(R.id.dialog_activity_msg_title_inner_lyt);
			// This params object is kept in scope because the SDK 21+ branch below adds
			// titleMarginTop to it. That happens once the window draws behind the status bar.
			ViewGroup.MarginLayoutParams innerTitleLytParams=(ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
			innerTitleLyt.setLayoutParams(innerTitleLytParams);

			onlineCountLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_online_count_lyt);
			View onlineCountVw=onlineCountLyt.findViewById(R.id.dialog_activity_msg_title_online_count_vw);
			// The online dot is 1.3% of the screen width; at a width of 1080 it is 14 px square.
			int onlineFlagL=(int)(screenWidth*0.013f);
			ViewGroup.MarginLayoutParams onlineCountVwParams=(ViewGroup.MarginLayoutParams) onlineCountVw.getLayoutParams();
			onlineCountVwParams.width=onlineFlagL;
			onlineCountVwParams.height=onlineFlagL;
			onlineCountVwParams.setMargins((int)(screenWidth*0.03f), 0, 0, 0);
			onlineCountVw.setLayoutParams(onlineCountVwParams);
			onlineCountTxt=(TextView)onlineCountLyt.findViewById(R.id.dialog_activity_msg_title_online_count_txt);
			onlineCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTxtSize);
			onlineCountTxt.setPadding((int)(screenWidth*0.015f), 0, 0, 0);

			int mBackPadding=(int)(screenWidth*0.03f);
			int mImgBtnBackW=(int)(screenWidth*0.097f);
			mImgBtnBack=(ImageButton)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_back);
			RelativeLayout.LayoutParams mImgBtnBackParams=new RelativeLayout.LayoutParams(mImgBtnBackW, titleH);
			// Flags 3 and 4 take the same branch everywhere in this method. The back button is
			// centred vertically, the group name is shown, the small icon row is GONE and
			// withChatUsr is 0.
			if(myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4){
				mImgBtnBackParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);//设置为垂直居中
			}
			mImgBtnBackParams.leftMargin=(int)(screenWidth*0.01f);
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);

			// The title's right icon is 0.7 of the back button width. At a width of 1080, 104
			// becomes 72.
			int titleRightButtonL=(int)(mImgBtnBackW*0.7f);

			loadingImgVw=(ImageView) innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_right);
			ViewGroup.MarginLayoutParams titleRightButtonParams=(ViewGroup.MarginLayoutParams) loadingImgVw.getLayoutParams();
			titleRightButtonParams.width=titleRightButtonL;
			titleRightButtonParams.height=titleRightButtonL;
			titleRightButtonParams.setMargins(0, (int)(screenWidth*0.027f), (int)(screenWidth*0.11f), 0);
			loadingImgVw.setLayoutParams(titleRightButtonParams);
			ViewAnimUtil.startLoading(mActivity, loadingImgVw);

			int studyAiL=(int)(screenWidth*0.085f);
			int studyAiP=(int)(screenWidth*0.011f);
			studyAi=(ImageView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_ai);
			ViewGroup.MarginLayoutParams studyAiParams=(ViewGroup.MarginLayoutParams) studyAi.getLayoutParams();
			studyAiParams.width=studyAiL;
			studyAiParams.height=studyAiL;
			studyAiParams.setMargins(0,(int)(screenWidth*0.018f), (int)(screenWidth*0.115f), 0);
			studyAi.setLayoutParams(studyAiParams);
			studyAi.setPadding(studyAiP, studyAiP, studyAiP, studyAiP);
			studyAi.setAlpha(0.7f);
			if(myActivityInfo.getEventFlag()==2){
				studyAi.setVisibility(View.VISIBLE);
				// Flag 2 moves the loading spinner further left, with a right margin of 0.215 of
				// the width instead of 0.11. That keeps it clear of studyAi, which ends at 0.115 +
				// 0.085 = 0.2 of the width from the right.
				titleRightButtonParams.setMargins(	0, (int)(screenWidth*0.027f), (int)(screenWidth*0.215f), 0);
				loadingImgVw.setLayoutParams(titleRightButtonParams);
			}

			int mImgBtnCttPdL=(int)(screenWidth*0.018f);
			int userInfoBtnP=(int)(screenWidth*0.023f);
			userInfoBtn=(ImageView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_usr_info);
			ViewGroup.MarginLayoutParams userInfoBtnParams=(ViewGroup.MarginLayoutParams) userInfoBtn.getLayoutParams();
			userInfoBtnParams.width=mImgBtnBackW;
			userInfoBtnParams.height=titleH;
			userInfoBtnParams.rightMargin=(int)(screenWidth*0.018f);
			userInfoBtn.setLayoutParams(userInfoBtnParams);
			userInfoBtn.setPadding(userInfoBtnP, 0, userInfoBtnP, 0);
			userInfoBtn.setAlpha(0.45f);
			userInfoBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.activity_users, mActivity));
			userInfoBtn.setVisibility(View.GONE);

			extraInfoBtn=(ImageView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_info);
			ViewGroup.MarginLayoutParams extraInfoBtnParams=(ViewGroup.MarginLayoutParams) extraInfoBtn.getLayoutParams();
			extraInfoBtnParams.width=mImgBtnBackW;
			extraInfoBtnParams.height=titleH;
			extraInfoBtnParams.rightMargin=(int)(screenWidth*0.01f);
			extraInfoBtn.setLayoutParams(extraInfoBtnParams);
			extraInfoBtn.setPadding(mImgBtnCttPdL, 0, mBackPadding, 0);
			extraInfoBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_subview_btn_title_content, mActivity));


			adressLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_address_lyt);
			studyLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_lyt);
			ViewGroup.MarginLayoutParams studyLytParams=(ViewGroup.MarginLayoutParams)studyLyt.getLayoutParams();
			studyLytParams.setMargins(0,(int)(screenWidth*0.0f), 0, (int)(screenWidth*0.015f));
			studyLyt.setLayoutParams(studyLytParams);
			int durationImgL=(int)(screenWidth*0.036f);
			int durationImgMH=(int)(screenWidth*0.035f);
			durationImg=(ImageView)studyLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_img);
			ViewGroup.MarginLayoutParams durationImgParams=(ViewGroup.MarginLayoutParams)durationImg.getLayoutParams();
			durationImgParams.width=durationImgL;
			durationImgParams.height=durationImgL;
			durationImgParams.setMargins((int)(screenWidth*0.03f), durationImgMH, 0, durationImgMH);
			durationImg.setLayoutParams(durationImgParams);
			durationImg.setAlpha(0.9f);
			// INVISIBLE keeps the duration row's space in the title while it is not shown, and the
			// rotation on its icon starts now.
			if(myActivityInfo.getEventFlag()==2){
				studyLyt.setVisibility(View.INVISIBLE);
				Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.study_rotate);
		        LinearInterpolator lin = new LinearInterpolator();
		        anim.setInterpolator(lin);
		        durationImg.startAnimation(anim);
			}

			durationTxt=(TextView)studyLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_txt);
			durationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031f);
			durationTxt.setPadding((int)(screenWidth*0.015f), 0, (int)(screenWidth*0.035f), 0);

			int durationRightL=(int)(screenWidth*0.038f);
			ImageView durationRight=(ImageView)studyLyt.findViewById(R.id.dialog_activity_msg_title_study_duration_arrow_right);
			ViewGroup.MarginLayoutParams durationRightParams=(ViewGroup.MarginLayoutParams)durationRight.getLayoutParams();
			durationRightParams.width=durationRightL;
			durationRightParams.height=durationRightL;
			// The negative left margin pulls the arrow back over the text's right padding (0.025
			// of the width against 0.035).
			durationRightParams.setMargins(-(int)(screenWidth*0.025f)	, 0, (int)(screenWidth*0.03f), 0);
			durationRight.setLayoutParams(durationRightParams);
			durationRight.setAlpha(0.66f);
			// The arrow shows only for non-English rooms. The row gets a click listener under the
			// same rule, and only for flag 2.
			if(!myActivityInfo.getIsEnglish()){
				durationRight.setVisibility(View.VISIBLE);
			}

			dateTxt=(TextView)adressLyt.findViewById(R.id.dialog_activity_msg_title_date_txt);
			dateTxt.setBackgroundColor(0x0);
			dateTxt.setPadding((int)(screenWidth*0.01f),(int)(screenWidth*0.022f), (int)(screenWidth*0.26f), 0);
			dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
			dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			/**
			 * 设置日期
			 */
			String activityDateStr=myActivityInfo.getActivityDate();
			// Reads as the day (with the year added when it is not the current year), then the
			// date, then the activity time, joined by spaces.
			String dateStr=(ActivityAdapterHelper.getDayStrWithYearIfNotThisYear("", activityDateStr)+" "
					+ActivityAdapterHelper.getDateStr(activityDateStr, mActivity, "", false)+" "+MyDateUtil.getTimeOfActivity(myActivityInfo.getActivityTime()));
			dateTxt.setText(dateStr);
			dateTxt.setVisibility(View.GONE);

			TextView adressTxt=(TextView)adressLyt.findViewById(R.id.dialog_activity_msg_title_address_txt);
			adressTxt.setBackgroundColor(0x0);
			adressTxt.setPadding((int)(screenWidth*0.01f),(int)(screenWidth*0.015f), (int)(screenWidth*0.2f), 0);
			adressTxt.setLineSpacing(screenWidth*0.013f,1.0f);
			adressTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.03f);
			adressTxt.setText(myActivityInfo.getDesc());
			adressTxt.setVisibility(View.GONE);

			groupMemCountLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_group_mem_count_lyt);
			ViewGroup.MarginLayoutParams groupMemCountLytParams=(ViewGroup.MarginLayoutParams)groupMemCountLyt.getLayoutParams();
			groupMemCountLytParams.leftMargin=(int)(screenWidth*0.022f);
			groupMemCountLyt.setLayoutParams(groupMemCountLytParams);

			ImageView groupUsrCountImg=(ImageView)groupMemCountLyt.findViewById(R.id.dialog_activity_msg_title_group_mem_count_img);
			// appTxtSize 1, 2 and 3 pick growing sizes, and any other value gets the largest. At a
			// width of 1080 the icon is 32, 33, 34 or 35 px.
			int groupUsrCountImgL=(int) (MyApplication.appTxtSize==1?screenWidth*0.030f:
				MyApplication.appTxtSize==2?screenWidth*0.031f:(MyApplication.appTxtSize==3?screenWidth*0.032f:screenWidth*0.033f));
			int groupUsrCountImgMH=(int)(screenWidth*0.009f);
			ViewGroup.MarginLayoutParams groupUsrCountImgParams=(ViewGroup.MarginLayoutParams) groupUsrCountImg.getLayoutParams();
			groupUsrCountImgParams.width=groupUsrCountImgL;
			groupUsrCountImgParams.height=groupUsrCountImgL;
			groupUsrCountImgParams.setMargins((int)(screenWidth*0.013f), groupUsrCountImgMH, 0, groupUsrCountImgMH);
			groupUsrCountImg.setLayoutParams(groupUsrCountImgParams);
			groupUsrCountImg.setAlpha(0.7f);
			groupMemCountTxt=(TextView)groupMemCountLyt.findViewById(R.id.dialog_activity_msg_title_group_mem_count_txt);
			if(myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4){
				int groupNameTxtPH=(int)(screenWidth*0.05f);
				groupNameTxt=(TextView)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_group_name_txt);
				groupNameTxt.setText(myActivityInfo.getChatGroupName());
				groupNameTxt.setPadding(0, groupNameTxtPH, 0, groupNameTxtPH);
				float groupNameTxtSize;
				if(MyApplication.appTxtSize==1){
					groupNameTxtSize=(screenWidth*0.033f);
				}else if(MyApplication.appTxtSize==2){
					groupNameTxtSize=(screenWidth*0.035f);
				}else if(MyApplication.appTxtSize==3){
					groupNameTxtSize=(screenWidth*0.037f);
				}else{
					groupNameTxtSize=(screenWidth*0.039f);
				}
				groupNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupNameTxtSize);
				groupNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				ViewGroup.MarginLayoutParams groupNameTxtParams=(ViewGroup.MarginLayoutParams) groupNameTxt.getLayoutParams();
				groupNameTxtParams.setMargins(-(int)(screenWidth*0.015f), 0, 0, 0);
				groupNameTxt.setLayoutParams(groupNameTxtParams);
				groupNameTxt.setVisibility(View.VISIBLE);

				// The same four-step scale is used for the member count text; at a width of 1080
				// it gives 30.24, 32.4, 34.56 or 36.72 px.
				float f=(MyApplication.appTxtSize==1?screenWidth*0.028f:
					MyApplication.appTxtSize==2?screenWidth*0.030f:(MyApplication.appTxtSize==3?screenWidth*0.032f:screenWidth*0.034f));
				groupMemCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);

				int i1=(int)(screenWidth*0.02f);
				int groupMemCountTxtPH=(int)(screenWidth*0.009f);
				groupMemCountTxt.setPadding((int)(screenWidth*0.005f), groupMemCountTxtPH, (int)(screenWidth*0.018f), groupMemCountTxtPH);
			}

			smallIconLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_icon_lyt);
			smallIconLyt.setBackgroundColor(0x0);
			ViewGroup.MarginLayoutParams smallIconLytParams=(ViewGroup.MarginLayoutParams)smallIconLyt.getLayoutParams();
			// The row's height is the icon height plus its top and bottom margins.
			smallIconLytParams.height=smallImgVwL+smallImgVwMH*2;
			smallIconLytParams.setMargins((int)(screenWidth*0.01f)-(int)smallImgVwMWE/2,(int)(screenWidth*0.03f), 0, 0);
			smallIconLyt.setLayoutParams(smallIconLytParams);
			// GONE frees the space for flags 3 and 4. INVISIBLE keeps the row's height reserved
			// for every other flag.
			if(myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4){
				smallIconLyt.setVisibility(View.GONE);
			}else{
				smallIconLyt.setVisibility(View.INVISIBLE);
			}


			onLineLyt=(LinearLayout)innerTitleLyt.findViewById(R.id.dialog_activity_msg_title_online_lyt);
			ViewGroup.MarginLayoutParams onLineLytParams=(ViewGroup.MarginLayoutParams)onLineLyt.getLayoutParams();
			onLineLytParams.height=onlineVwL;
			onLineLytParams.setMargins((int)(screenWidth*0.01f)-(int)smallImgVwMWE/2,(int)(screenWidth*0.000f), 0, (int)(screenWidth*0.03f));
			onLineLyt.setLayoutParams(onLineLytParams);


			/**
			 * ...................主体内容部分.................
			 */
			mainLyt=(RelativeLayout)mView.findViewById(R.id.dialog_activity_msg_main_lyt);
			mainTopVw=mainLyt.findViewById(R.id.dialog_activity_msg_main_lyt_top);

			//成员列表行
			memberLyt=(RelativeLayout)mView.findViewById(R.id.dialog_activity_msg_member_scroll_lyt);
			memberHoriScrollView=(MyHorizontalScrollView) memberLyt.findViewById(R.id.dialog_activity_msg_member_scroll);
			ViewGroup.MarginLayoutParams memberHoriScrollViewParams=(ViewGroup.MarginLayoutParams) memberHoriScrollView.getLayoutParams();
			memberHoriScrollViewParams.width=hsvW;
			memberHoriScrollView.setLayoutParams(memberHoriScrollViewParams);

			memberContainer=(LinearLayout)memberHoriScrollView.findViewById(R.id.dialog_activity_msg_member_lyt);
			ViewGroup.MarginLayoutParams memberContainerParams=(ViewGroup.MarginLayoutParams)memberContainer.getLayoutParams();
			memberContainerParams.width=hsvW;
			memberContainer.setLayoutParams(memberContainerParams);

			int hideImgPH=(int)(screenWidth*0.025f);
			hideImg=(ImageView)memberLyt.findViewById(R.id.dialog_activity_msg_member_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams=(ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
			hideImgParams.height=(int)(screenWidth*0.07f);
			hideImgParams.width=(int)(screenWidth*0.12f);
			// For example, at a width of 1080 the top margin is 345 px, or 345 + 216 = 561 px for
			// flag 2.
			hideImgParams.topMargin=(int)(screenWidth*0.32f)+(myActivityInfo.getEventFlag()==2?(int)(screenWidth*0.2f):0);
			hideImgParams.bottomMargin=-(int)(screenWidth*0.04f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(0, hideImgPH, 0, hideImgPH);

			//下拉刷新的框架
			RelativeLayout pullLytContainer=(RelativeLayout)mainLyt.findViewById(R.id.dialog_activity_msg_pull_lyt_container);
			mPullLyt=(PullRefreshLinearLayout)pullLytContainer.findViewById(R.id.dialog_activity_msg_pull_lyt);
			mPullLyt.setOnRefreshListener(new MyPullToRefreshListener(),1);
			mPullLytParams=(ViewGroup.MarginLayoutParams)mPullLyt.getLayoutParams();
			mPullLyt.setLayoutParams(mPullLytParams);
			mPullLyt.setHeadMode(2,screenWidth);

			mListView=(ListView)mPullLyt.findViewById(R.id.dialog_activity_msg_listview);
			// The post runs after the first layout pass, when getHeight returns the measured size.
			// If the height is still 0, listvwH keeps its old value and the list height is left
			// alone. Otherwise the list is pinned to exactly the pull layout's height.
			mPullLyt.post(	new Runnable() {
				@Override
				public void run() {
					int h=mPullLyt.getHeight();
					if(h>0){
						listvwH=h;
						mPullLyt.setHeadMode(5,screenWidth,h);

						ViewGroup.MarginLayoutParams mListViewParams=(ViewGroup.MarginLayoutParams)mListView.getLayoutParams();
						mListViewParams.height=h;
						mListView.setLayoutParams(mListViewParams);
					}
				}
			}	);
			//为聊天界面增加数据
			msgData=new ArrayList<ActivityMsgInfo>();
			msgAdapter=new ActivityMsgAdapter(mActivity,msgData, myActivityInfo, maxChatBmpL,mListView);
			msgAdapter.setMainLyt(mainLyt);
			msgAdapter.setTitleLyt(innerTitleLyt);
			msgAdapter.setRefreshActivityMsgListener(new MyRefreshActivityMsgListener());
			msgAdapter.setHideInputListener(new MyHideInputListener());
			msgAdapter.setQuoteListener(new MyQuoteListener());
			msgAdapter.setChatDialogListener(new MyChatDialogListener());
			msgAdapter.setIsEnglish(myActivityInfo.getIsEnglish());
			// The adapter uses the socket client's current time string to format message times.
			msgAdapter.setNowTimeStr(mySocketClient.nowStr);
			msgAdapter.setRefreshEmojiList(new MyRefreshEmojiList());
			mListView.setAdapter(msgAdapter);
			mListView.setDividerHeight(0);

			//编辑行，包含@消息、编辑框、选择emoji、语音录制
			editLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_activity_msg_edit_lyt);

			int atSomeoneTxtPH=(int)(screenWidth*0.01f);
			atSomeoneLyt=(LinearLayout)editLyt.findViewById(R.id.dialog_activity_msg_at_someone_container);
			ViewGroup.MarginLayoutParams atSomeoneLytParams=(ViewGroup.MarginLayoutParams)atSomeoneLyt.getLayoutParams();
			atSomeoneLytParams.setMargins((int)(screenWidth*0.145f), (int)(screenWidth*0.025f), 0, -(int)(screenWidth*0.035f));
			atSomeoneLyt.setLayoutParams(atSomeoneLytParams);
			LinearLayout atSomeoneTxtLyt=(LinearLayout)atSomeoneLyt.findViewById(R.id.dialog_activity_msg_at_someone_txt_container);

			TextView atSomeoneTxt1=(TextView)atSomeoneTxtLyt.findViewById(R.id.dialog_activity_msg_at_someone_txt1);
			atSomeoneTxt2=(TextView)atSomeoneTxtLyt.findViewById(R.id.dialog_activity_msg_at_someone_txt2);
			atSomeoneTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
			atSomeoneTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			atSomeoneTxt1.setPadding((int)(screenWidth*0.025f), atSomeoneTxtPH, 0, atSomeoneTxtPH);
			atSomeoneTxt2.setPadding((int)(screenWidth*0.006f), atSomeoneTxtPH, (int)(screenWidth*0.03f), atSomeoneTxtPH);
			atSomeoneTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			atSomeoneTxt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			atSomeoneTxt1.setText("@");

			ImageView atSomeoneDelete=(ImageView)atSomeoneLyt.findViewById(R.id.dialog_activity_msg_at_someone_delete);
			int deleteL=(int)(screenWidth*0.084f);
			int deleteP=(int)(screenWidth*0.022f);
			ViewGroup.MarginLayoutParams atSomeoneDeleteParams=(ViewGroup.MarginLayoutParams)atSomeoneDelete.getLayoutParams();
			atSomeoneDeleteParams.width=deleteL;
			atSomeoneDeleteParams.height=deleteL;
			atSomeoneDeleteParams.setMargins((int)(screenWidth*0.0f), 0, 0, 0);
			atSomeoneDelete.setLayoutParams(atSomeoneDeleteParams);
			atSomeoneDelete.setPadding(deleteP, deleteP, deleteP, deleteP);
			atSomeoneDelete.setAlpha(0.3f);

			refreshAtInfoLyt();

			//编辑行
			editContainer=(LinearLayout)editLyt.findViewById(R.id.dialog_activity_msg_edit_container);
			ViewGroup.MarginLayoutParams editContainerParams=(ViewGroup.MarginLayoutParams)editContainer.getLayoutParams();
			editContainerParams.setMargins((int)(screenWidth*0.035f), (int)(screenWidth*0.033f), 0, (int)(screenWidth*0.0f));
			editContainer.setLayoutParams(editContainerParams);
			RelativeLayout editLeftLyt=(RelativeLayout)editContainer.findViewById(R.id.dialog_activity_msg_extra_lyt);
			ViewGroup.MarginLayoutParams editLeftLytParams=(ViewGroup.MarginLayoutParams)editLeftLyt.getLayoutParams();
			editLeftLytParams.setMargins(0, 0, (int)(screenWidth*0.015f), 0);
			editLeftLyt.setLayoutParams(editLeftLytParams);

			int chatExtraBtnL=(int)(screenWidth*0.09f);
			int chatExtraBtnP=(int)(screenWidth*0.022f);
			ImageButton chatExtraBtn=(ImageButton)editLeftLyt.findViewById(R.id.dialog_activity_msg_emoji);
			ViewGroup.MarginLayoutParams chatExtraBtnParams=(ViewGroup.MarginLayoutParams)chatExtraBtn.getLayoutParams();
			chatExtraBtnParams.width=chatExtraBtnL;
			chatExtraBtnParams.height=chatExtraBtnL;
			chatExtraBtnParams.setMargins(0, 0, 0, (int)(screenWidth*0.01f));
			chatExtraBtn.setLayoutParams(chatExtraBtnParams);
			chatExtraBtn.setPadding(chatExtraBtnP, chatExtraBtnP, chatExtraBtnP, chatExtraBtnP);


			int bigEditImgL=(int)(screenWidth*0.08f);
			int bigEditImgP=(int)(screenWidth*0.016f);
			bigEditImg=(ImageView)editLeftLyt.findViewById(R.id.dialog_activity_msg_big_edit);
			ViewGroup.MarginLayoutParams bigEditImgParams=(ViewGroup.MarginLayoutParams)bigEditImg.getLayoutParams();
			bigEditImgParams.width=bigEditImgL;
			bigEditImgParams.height=bigEditImgL;
			bigEditImgParams.topMargin=(int)(screenWidth*0.025f);
			bigEditImgParams.setMargins(0, 0, 0, 0);
			bigEditImg.setLayoutParams(bigEditImgParams);
			bigEditImg.setPadding(bigEditImgP, bigEditImgP, bigEditImgP, bigEditImgP);

			mEditMsgText=(EditText)editContainer.findViewById(R.id.dialog_activity_msg_edittxt);
			int mEditTextP=(int)(screenWidth*0.035f);
			ViewGroup.MarginLayoutParams mEditMsgTextParams=(ViewGroup.MarginLayoutParams)mEditMsgText.getLayoutParams();
			mEditMsgTextParams.width=(int)(screenWidth*0.7f);
			mEditMsgTextParams.setMargins(0, (int)(screenWidth*0.02f), (int)(screenWidth*0.01f), 0);
			mEditMsgText.setLayoutParams(mEditMsgTextParams);
			mEditMsgText.setPadding((int)(screenWidth*0.03f), mEditTextP, (int)(screenWidth*0.05f), mEditTextP);
			mEditMsgText.setLineSpacing(screenWidth*0.013f,1.0f);
			mEditMsgText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
			mEditMsgText.setOnEditorActionListener(new MyOnEditorActionListener(mEditMsgText,9));
			if(myActivityInfo.getEventFlag()==2){
				if(myActivityInfo.getIsEnglish()){
					mEditMsgText.setHint("chat in English");
					// Only English rooms with flag 2 filter the input and cap it at 300
					// characters. No length filter is set here for any other room.
					mEditMsgText.setFilters(new InputFilter[]{
							new MyEnglishInputFilter(),
							new InputFilter.LengthFilter(300)});
				}else{
					mEditMsgText.setHint("请勿在自习室大声喧哗");
				}
			}else if(myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4||myActivityInfo.getEventFlag()==1){
				mEditMsgText.setHint("要做文明礼貌的好宝宝哦");
			}

			int submitChatBtnLytL=(int)(screenWidth*0.1f);
			RelativeLayout submitChatBtnLyt=(RelativeLayout)editContainer.findViewById(R.id.dialog_activity_msg_submit_btn_lyt);
			ViewGroup.MarginLayoutParams submitChatBtnLytParams=(ViewGroup.MarginLayoutParams)submitChatBtnLyt.getLayoutParams();
			submitChatBtnLytParams.width=(int)(screenWidth*0.115f);
			submitChatBtnLytParams.height=submitChatBtnLytL;
			submitChatBtnLytParams.bottomMargin=(int)(screenWidth*0.01f);
			submitChatBtnLyt.setLayoutParams(submitChatBtnLytParams);
			int submitChatBtnL=(int)(screenWidth*0.063f);
			ImageView submitMsgBtn=(ImageView)submitChatBtnLyt.findViewById(R.id.dialog_activity_msg_submit_btn);
			ViewGroup.MarginLayoutParams submitChatBtnParams=(ViewGroup.MarginLayoutParams)submitMsgBtn.getLayoutParams();
			submitChatBtnParams.width=submitChatBtnL;
			submitChatBtnParams.height=submitChatBtnL;
			submitMsgBtn.setLayoutParams(submitChatBtnParams);

			int confirmBtnP=(int)(screenWidth*0.013f);
			submitMsgBtn.setPadding(confirmBtnP, confirmBtnP, confirmBtnP, confirmBtnP);
			submitMsgBtn.setAlpha(0.8f);

			//附加发送按钮行
			sendExtraBtnsLyt=(RelativeLayout)editLyt.findViewById(R.id.dialog_activity_msg_send_extra_btns_lyt);
			ViewGroup.MarginLayoutParams sendExtraBtnsLytParams=(ViewGroup.MarginLayoutParams)sendExtraBtnsLyt.getLayoutParams();
			sendExtraBtnsLytParams.height=(int)(screenWidth*0.100f);
			sendExtraBtnsLytParams.topMargin=(int)(screenWidth*0.020f);
			sendExtraBtnsLytParams.bottomMargin=(int)(screenWidth*0.04f);
			sendExtraBtnsLytParams.leftMargin=(int)(screenWidth*0.035f);
			sendExtraBtnsLyt.setLayoutParams(sendExtraBtnsLytParams);

			LinearLayout sendExtraBtnsContainer=(LinearLayout)sendExtraBtnsLyt.findViewById(R.id.dialog_activity_msg_send_extra_btns_container);
			int subSendExtraBtnP2=(int)(screenWidth*0.02f);
			int subSendExtraBtnP=(int)(screenWidth*0.025f);
			ImageButton subSendExtraBtn0=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn0);
			ImageButton subSendExtraBtn1=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn1);
			ImageButton subSendExtraBtn2=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn2);
			ImageButton subSendExtraBtn3=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn3);
			ImageButton subSendExtraBtn5=(ImageButton)sendExtraBtnsContainer.findViewById(R.id.dialog_activity_msg_send_extra_btn5);
			subSendExtraBtn0.setAlpha(0.66f);
			subSendExtraBtn1.setAlpha(0.5f);
			subSendExtraBtn2.setAlpha(0.5f);
			subSendExtraBtn3.setAlpha(0.5f);
			subSendExtraBtn5.setAlpha(0.5f);
			int emojiBtnP=(int)(screenWidth*0.024f);
			subSendExtraBtn0.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
			subSendExtraBtn1.setPadding(subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2);
			subSendExtraBtn2.setPadding(subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2);
			subSendExtraBtn3.setPadding(subSendExtraBtnP, subSendExtraBtnP, subSendExtraBtnP, subSendExtraBtnP);
			subSendExtraBtn5.setPadding(subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2, subSendExtraBtnP2);
			subSendExtraBtn0.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra0, mActivity));
			subSendExtraBtn1.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra1, mActivity));
			subSendExtraBtn2.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra2, mActivity));
			subSendExtraBtn3.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra3, mActivity));
			subSendExtraBtn5.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.chat_extra5, mActivity));

			int subSendExtraBtnL=(int)(screenWidth*0.1f);
			int subSendExtraBtnMW=(int)(screenWidth*0.018f);
			ViewGroup.MarginLayoutParams subSendExtraBtn0Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn0.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn1Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn1.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn2Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn2.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn3Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn3.getLayoutParams();
			ViewGroup.MarginLayoutParams subSendExtraBtn5Params=(ViewGroup.MarginLayoutParams)subSendExtraBtn5.getLayoutParams();
			subSendExtraBtn0Params.width=subSendExtraBtnL;
			subSendExtraBtn0Params.height=subSendExtraBtnL;
			subSendExtraBtn0Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn1Params.width=subSendExtraBtnL;
			subSendExtraBtn1Params.height=subSendExtraBtnL;
			subSendExtraBtn1Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn2Params.width=subSendExtraBtnL;
			subSendExtraBtn2Params.height=subSendExtraBtnL;
			subSendExtraBtn2Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn3Params.width=subSendExtraBtnL;
			subSendExtraBtn3Params.height=subSendExtraBtnL;
			subSendExtraBtn3Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);
			subSendExtraBtn5Params.width=subSendExtraBtnL;
			subSendExtraBtn5Params.height=subSendExtraBtnL;
			subSendExtraBtn5Params.setMargins(subSendExtraBtnMW, 0, subSendExtraBtnMW, 0);

			subSendExtraBtn1.setLayoutParams(subSendExtraBtn1Params);
			subSendExtraBtn2.setLayoutParams(subSendExtraBtn2Params);
			subSendExtraBtn3.setLayoutParams(subSendExtraBtn3Params);
			subSendExtraBtn5.setLayoutParams(subSendExtraBtn5Params);

			/**
			 * .................送出内容框...................
			 */
			mainEmojiLyt=(RelativeLayout)editLyt.findViewById(R.id.dialog_activity_msg_extra_container);
			ViewGroup.MarginLayoutParams mainEmojiLytParams=(ViewGroup.MarginLayoutParams)mainEmojiLyt.getLayoutParams();
			// A negative top margin of emojiTopGap pulls the extra container up over the row
			// above.
			mainEmojiLytParams.topMargin=-emojiTopGap;
			mainEmojiLyt.setLayoutParams(mainEmojiLytParams);

			// The extra panel is as tall as chatKeyBoardBlockH. Its negative bottom margin of the
			// same size pushes it entirely below the bottom edge, so it starts hidden. For
			// example, a height of 800 gets bottomMargin -800.
			sendExtraContainerH=chatKeyBoardBlockH;

			blockVw=mainEmojiLyt.findViewById(R.id.dialog_activity_msg_block_vw);
			blockVwParams=(ViewGroup.MarginLayoutParams)blockVw.getLayoutParams();
			// The spacer above the extra panel starts at height 0, so the edit row sits on the
			// bottom edge.
			blockVwParams.height=0;
			blockVw.setLayoutParams(blockVwParams);
			//表情的那个position：relate的框
			sendExtraContainer=(RelativeLayout)mainLyt.findViewById(R.id.dialog_activity_msg_send_extra_container);
			sendExtraContainerParams=(ViewGroup.MarginLayoutParams)sendExtraContainer.getLayoutParams();
			sendExtraContainerParams.height=sendExtraContainerH;
			sendExtraContainerParams.bottomMargin=-sendExtraContainerH;
			sendExtraContainer.setLayoutParams(sendExtraContainerParams);

			mViewPager=(MyViewPager) sendExtraContainer.findViewById(R.id.dialog_activity_msg_emoji_viewpager);
			mViewPager.setScroll(true);	mViewPager.setClipToPadding(false);
			mViewPager.setClipChildren(false);	mViewPager.setPadding(0, 0, 0, 0);
			mViewPager.setPageMargin(0);	mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			mViewPager.setAdapter(new MyPagerAdapter());
			mViewPager.setCurrentItem(0);

			RelativeLayout selectorLyt=(RelativeLayout)sendExtraContainer.findViewById(R.id.dialog_activity_msg_emoji_selector_lyt);
			ViewGroup.MarginLayoutParams selectorLytParams=(ViewGroup.MarginLayoutParams)selectorLyt.getLayoutParams();
			selectorLytParams.height=selectorLytH;
			selectorLyt.setLayoutParams(selectorLytParams);
			LinearLayout selectorContainer=(LinearLayout)selectorLyt.findViewById(R.id.dialog_activity_msg_emoji_selector_container);
			ViewGroup.MarginLayoutParams selectorContainerParams=(ViewGroup.MarginLayoutParams)selectorContainer.getLayoutParams();
			selectorLytParams.height=selectorLytH;
			selectorContainer.setLayoutParams(selectorContainerParams);
			int emojiSelectorBtnMT=(int)(screenWidth*0.01f);
			int p=(int)(screenWidth*0.023f);
			emojiBtn0=(ImageView)selectorContainer.findViewById(R.id.dialog_activity_msg_emoji_selector_btn0);
			ViewGroup.MarginLayoutParams emojiBtnParams=(ViewGroup.MarginLayoutParams)emojiBtn0.getLayoutParams();
			emojiBtnParams.height=selectorLytH;
			emojiBtnParams.width=selectorLytH;
			emojiBtnParams.setMargins((int)(screenWidth*0.066f), emojiSelectorBtnMT, 0, 0);
			emojiBtn0.setLayoutParams(emojiBtnParams);
			emojiBtn0.setPadding(p, p, p, p);
			emojiBtn0.setAlpha(1.0f);

			p=(int)(screenWidth*0.028f);
			emojiBtn1=(ImageView)selectorContainer.findViewById(R.id.dialog_activity_msg_emoji_selector_btn1);
			ViewGroup.MarginLayoutParams emojiBtnParams1=(ViewGroup.MarginLayoutParams)emojiBtn1.getLayoutParams();
			emojiBtnParams1.height=selectorLytH;
			emojiBtnParams1.width=selectorLytH;
			emojiBtnParams1.setMargins((int)(screenWidth*0.03f), emojiSelectorBtnMT, 0, 0);
			emojiBtn1.setLayoutParams(emojiBtnParams1);
			emojiBtn1.setPadding(p, p, p, p);
			emojiBtn1.setAlpha(0.3f);

			// User emojis load off the UI thread with a minDuration of 700; the runnable keeps
			// only a weak reference to this dialog.
			new Thread(new GerUsrEmojiRunnable(ActivityMsgDialog.this,700)).start();

			//发送语音的框
			voiceLyt=(RelativeLayout)sendExtraContainer.findViewById(R.id.dialog_activity_msg_voice_lyt);

			extraRightLyt=(LinearLayout)sendExtraBtnsLyt.findViewById(R.id.dialog_activity_msg_send_extra_btns_emoji_container);
			ViewGroup.MarginLayoutParams extraRightLytParams=(ViewGroup.MarginLayoutParams)extraRightLyt.getLayoutParams();
			extraRightLytParams.setMargins(0,0, 0, 0);
			extraRightLyt.setLayoutParams(extraRightLytParams);

			int rightBtnL=(int)(screenWidth*0.1f);
			int rightBtnP=(int)(screenWidth*0.020f);
			int rightBtnP2=(int)(screenWidth*0.025f);
			deleteEmojiBtn=(ImageButton)extraRightLyt.findViewById(R.id.dialog_activity_msg_delete_emoji_btn);
			ImageButton hideEmojiLytBtn=(ImageButton)extraRightLyt.findViewById(R.id.dialog_activity_msg_hide_emoji_lyt_btn);
			deleteEmojiBtn.setAlpha(0.5f);
			hideEmojiLytBtn.setAlpha(0.5f);
			deleteEmojiBtn.setPadding(rightBtnP,rightBtnP,rightBtnP,rightBtnP);
			hideEmojiLytBtn.setPadding(rightBtnP2,rightBtnP2,rightBtnP2,rightBtnP2);
			ViewGroup.MarginLayoutParams deleteEmojiBtnParams=(ViewGroup.MarginLayoutParams)deleteEmojiBtn.getLayoutParams();
			ViewGroup.MarginLayoutParams hideEmojiLytBtnParams=(ViewGroup.MarginLayoutParams)hideEmojiLytBtn.getLayoutParams();
			deleteEmojiBtnParams.width=rightBtnL;
			deleteEmojiBtnParams.height=rightBtnL;
			hideEmojiLytBtnParams.width=rightBtnL;
			hideEmojiLytBtnParams.height=rightBtnL;
			hideEmojiLytBtnParams.setMargins((int)(screenWidth*0.01f), 0, (int)(screenWidth*0.035f), 0);
			deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
			hideEmojiLytBtn.setLayoutParams(hideEmojiLytBtnParams);
			deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mActivity));
			hideEmojiLytBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.hide_emoji_lyt, mActivity));

			unreadLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_activity_msg_unread_lyt);
			ViewGroup.MarginLayoutParams unreadLytParams=(ViewGroup.MarginLayoutParams)unreadLyt.getLayoutParams();
			unreadLytParams.setMargins(0,0,0,(int)(screenWidth*0.288f));
			unreadLyt.setLayoutParams(unreadLytParams);
			int imgL=(int)(screenWidth*0.040f);
			ImageView unreadImg=(ImageView)unreadLyt.findViewById(R.id.dialog_activity_msg_unread_img);
			ViewGroup.MarginLayoutParams unreadImgParams=(ViewGroup.MarginLayoutParams)unreadImg.getLayoutParams();
			unreadImgParams.width=imgL;
			unreadImgParams.height=imgL;
			unreadImgParams.setMargins((int)(screenWidth*0.038f),0, (int)(screenWidth*0.013f), 0);
			unreadImg.setLayoutParams(unreadImgParams);
			int unreadTxtPH=(int)(screenWidth*0.030f);
			unreadTxt=(TextView)unreadLyt.findViewById(R.id.dialog_activity_msg_unread_txt);
			unreadTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031f);
			unreadTxt.setPadding(0, unreadTxtPH, (int)(screenWidth*0.048f), unreadTxtPH);

			relativeEmojiLyt=(RelativeLayout)mainLyt.findViewById(R.id.dialog_activity_msg_relative_emoji_lyt);
			ViewGroup.MarginLayoutParams relativeEmojiLytParams=(ViewGroup.MarginLayoutParams)relativeEmojiLyt.getLayoutParams();
			// The emoji preview sits keyBoardBlockH plus 0.22 of the width above the bottom edge.
			relativeEmojiLytParams.setMargins(0,0,(int)(screenWidth*0.066f), keyBoardBlockH+(int)(screenWidth*0.22f));
			relativeEmojiLyt.setLayoutParams(relativeEmojiLytParams);

			beforeMsgLyt=(LinearLayout)mainLyt.findViewById(R.id.dialog_activity_msg_before_lyt);
			ViewGroup.MarginLayoutParams beforeMsgLytParams=(ViewGroup.MarginLayoutParams)beforeMsgLyt.getLayoutParams();
			beforeMsgLytParams.setMargins(0, (int)(screenWidth*0.06f),0,0);
			beforeMsgLyt.setLayoutParams(beforeMsgLytParams);
			imgL=(int)(screenWidth*0.040f);
			ImageView beforeMsgImg=(ImageView)beforeMsgLyt.findViewById(R.id.dialog_activity_msg_before_img);
			ViewGroup.MarginLayoutParams beforeMsgImgParams=(ViewGroup.MarginLayoutParams)beforeMsgImg.getLayoutParams();
			beforeMsgImgParams.width=imgL;
			beforeMsgImgParams.height=imgL;
			beforeMsgImgParams.setMargins((int)(screenWidth*0.038f),0, (int)(screenWidth*0.013f), 0);
			beforeMsgImg.setLayoutParams(beforeMsgImgParams);
			unreadTxtPH=(int)(screenWidth*0.030f);
			beforeMsgTxt=(TextView)beforeMsgLyt.findViewById(R.id.dialog_activity_msg_before_txt);
			float beforeMsgTxtSize;
			if(MyApplication.appTxtSize==1){
				beforeMsgTxtSize=(screenWidth*0.031f);
			}else if(MyApplication.appTxtSize==2){
				beforeMsgTxtSize=(screenWidth*0.034f);
			}else if(MyApplication.appTxtSize==3){
				beforeMsgTxtSize=(screenWidth*0.038f);
			}else{
				beforeMsgTxtSize=(screenWidth*0.040f);
			}		
			beforeMsgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,beforeMsgTxtSize);
			beforeMsgTxt.setPadding(0, unreadTxtPH, (int)(screenWidth*0.048f), unreadTxtPH);

			MyOnScrollBufferAnimListener myOnScrollBufferAnimListener=new MyOnScrollBufferAnimListener(mPullLyt);
			myOnScrollBufferAnimListener.setReachEdgeListener(new MyReachEdgeListener());
			mListView.setOnScrollListener(myOnScrollBufferAnimListener);

			submitChatBtnLyt.setOnClickListener(new MySendListener());

			mEditMsgText.addTextChangedListener(new EditChangedListener());
			mEditMsgText.setOnClickListener(new OnEditTextListener());
			mEditMsgText.requestFocus();

			mySocketClient.setRefreshActivityMsg(new MyRefreshActivityMsg());
			// Restores the unsent draft saved for this invitation and places the cursor at its
			// end.
			mEditMsgText.setText(ActivityInfoHelper
					.getEdittingMsg(mActivity,myActivityInfo.getInvitationId(), myPhone));
			mEditMsgText.setSelection(mEditMsgText.getEditableText().toString().length());
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());

			Animation mAnimRightIn= AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			// The slide-in waits 88 ms before it starts.
			mAnimRightIn.setStartOffset(88);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			mView.startAnimation(mAnimRightIn);

			/**
			 * 创建窗口并显示
			 */		
			mDialog=new Dialog(mActivity,R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setOnKeyListener(new MyDialogKeyListener());

			// Stored messages are read before the server fetch starts. With none, the pull layout
			// stays INVISIBLE and oriLastMsgLocalId keeps its default of -1.
			msgData=ActivityMsgHelper
					.getActivityMsg(mActivity,myPhone, myActivityInfo.getInvitationId(), msgData, -1);
			if(msgData.isEmpty()){
				mPullLyt.setVisibility(View.INVISIBLE);
			}else{
				msgAdapter.notifyDataSetChanged();
				mPullLyt.refreshPull();
				scrollToEndFuc();
				mPullLyt.setVisibility(View.VISIBLE);
				// The local id of the newest stored message is kept here and given to the adapter.
				// It is only set when at least one stored message exists.
				oriLastMsgLocalId=msgData.get(msgData.size()-1).getlocalId();
				msgAdapter.setOriLastMsgLocalId(oriLastMsgLocalId);
			}

			// Marks when this message fetch began.
			getMsgInfoTs=System.currentTimeMillis();
			Thread thread;

			// Flags 3 and 4 ask for no chat-user data (0); every other flag asks for it (1).
			int withChatUsr;
			if(myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4){
				withChatUsr=0;
			}else{
				withChatUsr=1;
			}
			(thread=new Thread(new GetMsgRunnable(600, true, this, true,
					ActivityMsgHelper.getMaxActivityMsgId(mActivity,myActivityInfo.getInvitationId(), myPhone),
					myActivityInfo.getEventFlag()==3||myActivityInfo.getEventFlag()==4,withChatUsr))).start();
			// One listener instance serves every clickable view below.
			MyOnClickListener listener=new MyOnClickListener(mDialog);

			mImgBtnBack.setOnClickListener(listener);
			unreadLyt.setOnClickListener(listener);
			chatExtraBtn.setOnClickListener(listener);
			hideImg.setOnClickListener(listener);

			mainTopVw.setOnClickListener(listener);
			userInfoBtn.setOnClickListener(listener);
			adressLyt.setOnClickListener(listener);
			extraInfoBtn.setOnClickListener(listener);
			smallIconLyt.setOnClickListener(listener);
			beforeMsgLyt.setOnClickListener(listener);

			deleteEmojiBtn.setClickable(true);
			deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(mEditMsgText,mActivity));
			hideEmojiLytBtn.setOnClickListener(listener);

			subSendExtraBtn0.setOnClickListener(listener);
			subSendExtraBtn1.setOnClickListener(listener);
			subSendExtraBtn2.setOnClickListener(listener);
			subSendExtraBtn3.setOnClickListener(listener);
			subSendExtraBtn5.setOnClickListener(listener);

			emojiBtn0.setOnClickListener(listener);
			emojiBtn1.setOnClickListener(listener);
			studyAi.setOnClickListener(listener);
			bigEditImg.setOnClickListener(listener);
			atSomeoneDelete.setOnClickListener(listener);

			if(myActivityInfo.getEventFlag()==2&&!myActivityInfo.getIsEnglish()){
				studyLyt.setOnClickListener(listener);
			}

			mainDialogWindow=mDialog.getWindow();
			// The keyboard stays hidden when the window opens, even though the edit box asked for
			// focus. ADJUST_PAN shifts the window instead of resizing it when the keyboard
			// appears.
			mainDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			WindowManager.LayoutParams lp=mainDialogWindow.getAttributes();
			// The window is as wide as screenWidth and fills the full height.
			lp.width=screenWidth;//设置宽度                              
			lp.height=WindowManager.LayoutParams.MATCH_PARENT;//设置高度 
			mainDialogWindow.setAttributes(lp);

			// On API 21 and up, the window draws under transparent system bars. The title is
			// pushed down by titleMarginTop, and the bottom rows grow by navigationBarH so they
			// clear the navigation bar. Any exception from these window calls is swallowed,
			// leaving the default bars and margins.
			try{
				if(Build.VERSION.SDK_INT>=21){
					mainDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					mainDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					mainDialogWindow.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_IMMERSIVE
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					mainDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					mainDialogWindow.setStatusBarColor(Color.TRANSPARENT);
					innerTitleLytParams.topMargin=titleMarginTop;
					innerTitleLyt.setLayoutParams(innerTitleLytParams);
					// For example, at a width of 1080 the bottom margin is 43 plus navigationBarH.
					// The same navigationBarH is added to the selector row height below.
					sendExtraBtnsLytParams.bottomMargin=(int)(screenWidth*0.040f)+navigationBarH;
					sendExtraBtnsLyt.setLayoutParams(sendExtraBtnsLytParams);
					selectorLytParams.height=selectorLytH+navigationBarH;
					selectorLyt.setLayoutParams(selectorLytParams);
				}

				//学习场景禁止息屏
				if(myActivityInfo.getEventFlag()==2){
					mainDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}catch (Exception e) {
			}

			mainDialogWindow.setWindowAnimations(R.style.dialogWindowAnim5);
			// These are static fields on MySocketClient. Every instance sees this event's id and
			// flag as soon as they are set, before the window is shown.
			MySocketClient.eventId=myActivityInfo.getInvitationId();
			MySocketClient.eventType=myActivityInfo.getEventFlag();
			mySocketClient.setEventChatListener(new MyEventChatListener());
			mDialog.show();
			// Called after show, because the focus request on the edit box could otherwise raise
			// the keyboard.
			hideSoftInput();
		}catch (Exception e) {
			mActivity.setMyEventMsgListener(null);
		}
		// This is outside the try, so the SetShowDialogFlagTimeTask is scheduled 333 ms later
		// whether setup succeeded or threw. It is not scheduled when the early return above was
		// taken.
		new Timer().schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
	}

	private class MyHideInputListener implements ChatMsgAdapter.HideInputListener{

		@Override
		public void hide() {
			hideSoftInput();
		}
	}

	/**
	 * Lets the adapter write into the edit box and move the list.
	 */
	private class MyChatDialogListener implements ChatMsgAdapter.ChatDialogListener{

		@Override
		public void setEditTxt(String str) {
			// An empty string leaves the edit box as it is. A null throws inside the try and is
			// dropped.
			try {
				if(!str.isEmpty()){
					mEditMsgText.setText(str);
					mEditMsgText.setSelection(str.length());
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void setEditTxtAddStr(String str) {
		}

		@Override
		public void setItemPosition(final int p) {
			try {
				class MyRunnable implements Runnable{
					int p;
					MyRunnable(int p){
						this.p=p;
					}
					@Override
					public void run() {
						mListView.setSelection(p);
					}	
				}				
				myHandler.post(new MyRunnable(p));
				mPullLyt.refreshPull();
			} catch (Exception e) {
			}
		}
	}
}
