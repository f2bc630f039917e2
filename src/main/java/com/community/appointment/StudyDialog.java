/*
 * Shows a full-screen study hub dialog over CommunityActivity, whose tiles open other dialogs,
 * along with a live count of users studying and a flow for joining a study group chat. showDialog
 * sizes every view as a fraction of screenWidth, sets dialogShowing and starts a polling thread
 * (runGetData). The background workers runGetData, runGetStudyGroup and runApply never touch
 * views; they post Messages to MyHandler, which calls handleMy on the Looper thread the handler
 * was created on. The group flow runs from the group tile to runGetStudyGroup, then
 * handleStudyGroupStatus, then either the apply sheet (its button leads to runApply and, on
 * success, the chat) or the chat directly. Dismissing clears dialogShowing, so the poll loop stops
 * at its next check.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ChatDialog;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.MySocketClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.MyToolsDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.UserListDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.Timer;

import org.json.JSONObject;

public class StudyDialog {
	private CommunityActivity mActivity;
	private MySocketClient mySocketClient;
	private String myPhone;
	private float optionTxtSize;
	private int screenWidth;
	private MyHandler myHandler = null;
	/**
	 * Message what codes for MyHandler. Workers post only these four codes, and handleMy has one
	 * case for each, so adding a message type needs both a constant and a case.
	 */
	private final int MSG_SHOW_STUDY_DATA = 1;
	private final int MSG_SHOW_STUDY_GROUP_STATUS = 2;
	private final int MSG_TOAST = 3;
	private final int MSG_APPLY_SUCCESSFULLY = 4;
	/**
	 * Volatile because showDialog and MyDismissListener write it on the UI thread, while the
	 * runGetData loop reads it on its own thread on every pass.
	 */
	private volatile boolean dialogShowing = false;
	/**
	 * dataLyt, dataTxt and dataImg are assigned only in showDialog. Before that they are null, so
	 * a count message or a dismiss arriving earlier throws inside the surrounding try and is
	 * dropped.
	 */
	private LinearLayout dataLyt;
	private TextView dataTxt;
	private ImageView dataImg;
	private Dialog mDialog = null;
	/**
	 * Fixed topic string that is passed to SearchImgDialog both as the locked topic and as the
	 * search term.
	 */
	private final String studyTopic = "学习搭子";
	/**
	 * Metrics copied once from the activity in the constructor. They are not refreshed later, so a
	 * later change in the activity's values does not reach an existing StudyDialog.
	 */
	private int titleMarginTop;
	private int titleH;
	private int navigationBarH;
	/**
	 * Optional outside callback, fired from MyDismissListener each time the main dialog is
	 * dismissed. It stays null unless setDismissListener is called.
	 */
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	
	/**
	 * Snapshots the screen metrics, user phone and socket client from the activity. It also
	 * creates MyHandler, which binds to the Looper of the calling thread, so the constructor must
	 * run on a thread that has a Looper (normally the UI thread).
	 */
	public StudyDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		titleMarginTop = mActivity.titleMarginTop;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		myPhone = mActivity.mUserPhone;
		mySocketClient = activity.mySocketClient;
		// Maps the app text-size setting to a fraction of screen width: setting 1 gives 0.0315, 2
		// gives 0.033, 3 gives 0.0345, and any other value gives 0.036. For example, a width of
		// 1080 with setting 2 gives 1080 × 0.033 = 35.64 px.
		optionTxtSize = (MyApplication.appTxtSize == 1? screenWidth*0.0315f:(MyApplication.appTxtSize == 2? screenWidth*0.033f:(MyApplication.appTxtSize == 3? screenWidth*0.0345f:screenWidth*0.036f)));
	    myHandler = new MyHandler(this);
	}
	
	/**
	 * Runs on the handler's thread and is the only place where worker results reach the UI. Any
	 * exception, such as a missing view or a wrong obj type, is swallowed, so a bad message simply
	 * has no effect.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
			// Reads the keys that runApply put in the Bundle. It then opens the group chat for the
			// event and asks the activity to refresh its group chat list, so the newly joined
			// group appears.
			case MSG_APPLY_SUCCESSFULLY: {
				Bundle bundle = (Bundle)msg.obj;
				String eventId = bundle.getString("eventId");
				String groupName = bundle.getString("groupName");
				String groupDesc = bundle.getString("groupDesc");
				String now = bundle.getString("now");
				showStudyGroupChatDialog(eventId, groupName, groupDesc);
				mActivity.refreshGroupChatList(false);
				break;
			}
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
			// A count of 0 hides the pill with INVISIBLE, which keeps its space in the layout. Any
			// other count shows the text "N classmates are studying"; for example, arg1 = 12
			// renders "12个同学正在学习".
			case MSG_SHOW_STUDY_DATA: 
				int count = msg.arg1;
				if (count == 0) {
					dataLyt.setVisibility(View.INVISIBLE);
				} else {
					dataLyt.setVisibility(View.VISIBLE);
					dataTxt.setText(count+"个同学正在学习");
				}
				break;
			case MSG_SHOW_STUDY_GROUP_STATUS: 
				JSONObject jo = (JSONObject)msg.obj;
				handleStudyGroupStatus(jo);
				break;
			}
		} catch (Exception e) {

		}
	}
	
    /**
     * Chooses the UI from eventGroupStatus. Status 0 offers the apply sheet, 1 or 3 opens the chat
     * directly, and 10 toasts that the user was refused; any other value shows nothing. A missing
     * key throws JSONException before the switch, so nothing is shown in that case either.
     */
    private void handleStudyGroupStatus(JSONObject jo) {
		try {
			String groupId = jo.getString("studyGroupEventId");
			int status = jo.getInt("eventGroupStatus");
			String groupName = jo.getString("studyGroupName");
			String groupDesc = jo.getString("studyGroupDesc");
			switch (status) {
			case 0:
				showApplyStudyGroupDialog(groupId, groupName, groupDesc);
				break;
			case 1:
			case 3:
				showStudyGroupChatDialog(groupId, groupName, groupDesc);
				break;
			case 10:
				MyToastUtil.showToast(mActivity, "你被拒绝加入该群聊", screenWidth);
				break;
			}
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * Wraps the group id, name and description in a MyActivityInfo, with 3 as its second argument,
	 * and opens an ActivityMsgDialog for it. This is used both for members found by
	 * handleStudyGroupStatus and after a successful apply.
	 */
	private void showStudyGroupChatDialog(String groupId, String groupName, String groupDesc) {
		try {
			MyActivityInfo myActivityInfo = new MyActivityInfo(groupId, 3, groupName, groupDesc);
			ActivityMsgDialog activityMsgDialog = new ActivityMsgDialog(mActivity);
			activityMsgDialog.showDialog(myActivityInfo);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Click listener for the join button on the apply sheet. It holds that sheet's own Dialog, not
	 * the outer mDialog field, so it can close the sheet before the request starts.
	 */
	private class AddToChatGroupListener implements View.OnClickListener {
		Dialog mDialog = null;
		String eventId ;
		String groupName;
		String groupDesc;

		AddToChatGroupListener(Dialog mDialog, String eventId, String groupName, String groupDesc) {
			this.mDialog = mDialog;
			this.eventId = eventId;
			this.groupName = groupName;
			this.groupDesc = groupDesc;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// The sheet closes before the request, so the button cannot be pressed again while
				// the apply is in flight. Clearing the reference afterwards means a second call
				// here would throw inside the try and do nothing.
				mDialog.dismiss();
				mDialog = null;
				// The server call must stay off the UI thread. Its outcome returns only through
				// myHandler, as either a success message or a toast.
				new Thread(new ApplyRunnable(StudyDialog.this, eventId, groupName, groupDesc)).start();
			} catch (Exception e) {
				
			}
		}
		
	}
	
	/**
	 * Builds a bottom sheet from the dialog_show_options layout: an icon, the group name as the
	 * title, the description and a join button. All sizes come from screenWidth; at 1080 px the
	 * icon is 91 px square with a 162 px top margin.
	 */
	public void showApplyStudyGroupDialog(String groupId, String groupName, String groupDesc) {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog); 
	        // A single MyVwTouchListener, given this sheet's dialog, is shared by every view in
	        // the sheet below, so they all report touches to the same object.
	        MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			int iconL = (int)(screenWidth*0.085f);
			ImageView icon = (ImageView)mView.findViewById(R.id.dialog_show_options_img);
			MarginLayoutParams iconParams = (MarginLayoutParams)icon.getLayoutParams();
			iconParams.width = iconL;
			iconParams.height = iconL;
			iconParams.topMargin = (int)(screenWidth*0.15f);
			icon.setLayoutParams(iconParams);
			icon.setImageResource(R.drawable.apply_study_group);
			icon.setAlpha(0.7f);
			icon.setVisibility(View.VISIBLE);
			int titleMT = (int)(screenWidth*0.035f);
			int titleMB = (int)(screenWidth*0.000f);
			TextView title = (TextView)mView.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.033f);
			title.setPadding(0, titleMT, 0, titleMB);
			title.setTextColor(0xff887755);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD) );
			title.setText(mActivity.getString(R.string.quit_editting_img));
			title.setText(groupName);
			title.setVisibility(View.VISIBLE);
			int containerMB = (int)(screenWidth*0.12f);
			LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			// Padding for the description text: p1 on top and pW on each side. At a width of 1080
			// that is 54 px and 162 px.
			int p1 = (int)(screenWidth*0.05f);
			int i = (int)(screenWidth*0.088f);
			int pW = (int)(screenWidth*0.15f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff666666);
			textView.setPadding(pW, p1, pW, 0);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.0335f); 
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setText(groupDesc);
			textView.setLineSpacing(screenWidth*0.02f, 1.0f); 
			textView.setGravity(Gravity.LEFT);
			textView.setOnTouchListener(myVwTouchListener); 
			textView.setClickable(true);
			container.addView(textView); 

			int pH = (int)(screenWidth*0.032f);
			// pW is reused here with the smaller button padding of 0.05 × width (54 px at 1080),
			// after the description has already taken its value.
			pW = (int)(screenWidth*0.05f);
			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xffffffff);
			textView1.setPadding(pW, pH, pW, pH);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.0335f); 
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			params1.setMargins(0, (int)(screenWidth*0.095f), 0, (int)(screenWidth*0.03f));
			textView1.setLayoutParams(params1);
			textView1.setText("加入群聊");
			textView1.setAlpha(0.7f);
			textView1.setBackgroundResource(R.drawable.agree_bg);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// The listener receives this sheet's local Dialog plus the group fields, so joining
			// works without touching the main dialog.
			textView1.setOnClickListener(new AddToChatGroupListener(mDialog, groupId, groupName, groupDesc));
			textView1.setOnTouchListener(myVwTouchListener); 
			container.addView(textView1); 

			// Every region of the sheet is made clickable and given the shared touch listener, so
			// touches anywhere on it are routed through MyVwTouchListener.
			icon.setClickable(true);
			container.setClickable(true);
			title.setClickable(true);
			mView.setClickable(true);
			icon.setOnTouchListener(myVwTouchListener); 
			container.setOnTouchListener(myVwTouchListener); 
			title.setOnTouchListener(myVwTouchListener); 
			mView.setOnTouchListener(myVwTouchListener); 
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// Window attributes are changed after show() so they apply to the created window. The
			// sheet spans the full screen width and sits at the bottom.
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int)(screenWidth*1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// On Lollipop and later the window draws under a translucent navigation bar. The
			// container's bottom margin therefore grows by navigationBarH to keep the button above
			// it; at 1080 px, 129 + a 126 px bar = 255 px.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
					containerParams.setMargins(0, 0, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				
				}
			}
			// Sets the enter and exit animation style for the sheet's window.
			w.setWindowAnimations(R.style.dialogWindowAnim3); 
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Static, and holding only a WeakReference, so messages waiting in the queue do not keep a
	 * StudyDialog alive. If the dialog object has been collected, messages are silently dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<StudyDialog> reference;
		public MyHandler(StudyDialog dialog) {
			reference = new WeakReference<StudyDialog>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StudyDialog d = reference.get();
			if(d!=null){
				d.handleMy(msg);
			}
		}
	} 

	/**
	 * Returns false for every key, so the dialog's normal back handling still cancels and
	 * dismisses it.
	 */
	private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {

					}
				} catch (Exception e) {

				}
			}
			return false;
		}

	}
	
	/**
	 * Dismiss callback handed to the rank list and my-study dialogs when they are opened from this
	 * hub.
	 */
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
		public void onDismiss() {
			try {
				
			} catch (Exception e) {
				
			}
		}

	}
	/**
	 * LeftOutListener handed to the sub-dialogs, created with a startOffset of 0.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener{
		int startOffset;
		MyLeftOutListener(int startOffset) {
			this.startOffset = startOffset;
		}

		@Override
		public void leftOut() {
			
		}
	}
	
	/**
	 * Runs however the main dialog closes: back key, outside touch or dismissDialog. It stops the
	 * poll loop by clearing the flag, notifies the outside listener and stops the rotating data
	 * icon.
	 */
	private class MyDismissListener implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			try {
				dialogShowing = false;
				if (mDismissListener != null) {
					mDismissListener.onDismiss();
				}
				dataImg.clearAnimation();
				
			} catch (Exception e) {
				
			}
		}
	}  	
	
	/**
	 * One handler for all tiles. It vibrates first on every tap, then dispatches on the view id; a
	 * tile's text and image share a case. Cases gated by isNetworkAvailable do nothing at all when
	 * offline.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				switch (v.getId()) {
                case R.id.dialog_study_txt4:
                case R.id.dialog_study_img4:
                	if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                		UserListDialog mUserListDialog = new UserListDialog(mActivity, UserHomepageDialog.FLAG_STUDY_RANK);
    					mUserListDialog.setDismissListener(new SubViewDismissListener());
    					mUserListDialog.setLeftOutListener(new MyLeftOutListener(0));
    					mUserListDialog.showDialog();
                	}
					break;
                case R.id.dialog_study_img3:
                case R.id.dialog_study_txt3:
                	if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                		StudyDetailedDataDialog mUserListDialog = new StudyDetailedDataDialog(mActivity);
    					mUserListDialog.showDialog();
                	}
					break;
                case R.id.dialog_study_group_lyt:
					// The group lookup runs on its own thread with no connectivity check. A
					// failure ends silently, and only a 4500 reply leads to any UI.
					new Thread(new GetStudyGroupRunnable(StudyDialog.this)).start();
                	break;
                case R.id.dialog_study_tree1_1:
                case R.id.dialog_study_txt_ai:
                	try {
                		// Opens the activity's shared ChatDialog with a fixed built-in user
                		// profile, first setting its outer navigation bar color to match this
                		// screen.
                		MyUserInfo myUserInfo = new MyUserInfo("00000311388", "小搭", "https://media.example/00000311388_icon_20240313131944.jpg", ".00000311388_icon_20240313131944.jpg");
                		ChatDialog mChatDialog = mActivity.getChatDialog(true);
                		mChatDialog.setOuterNavigationBarColor(0xfff5f5f5);
                		mChatDialog.showDialog(myUserInfo);
					} catch (Exception e) {
						
					}
                	break;
                case R.id.dialog_study_tool_lyt:
					MyToolsDialog mToolsDialog = new MyToolsDialog(mActivity);
					mToolsDialog.showDialog();
                	break;
                // Locks the image search to studyTopic and starts it with that topic and an empty
                // second argument.
                case R.id.dialog_study_look_for_partner_lyt:
                	SearchImgDialog mSearchImgDialog = new SearchImgDialog(mActivity);
					mSearchImgDialog.setTopicFixed(studyTopic);
					mSearchImgDialog.showDialog(false, studyTopic, "");
                	break;
                case R.id.dialog_study_my_study_lyt:
                	if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                		MyFlagEventListDialog myActivityDailog = new MyFlagEventListDialog(mActivity);
    					myActivityDailog.setDismissListener(new SubViewDismissListener());
    					myActivityDailog.setLeftOutListener(new MyLeftOutListener(0));
    					myActivityDailog.showDialog();
                	}
                	break;
                case R.id.dialog_study_img1:
                case R.id.dialog_study_txt1:
                	if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                		// Opens the study event list. The second tile below opens the same dialog
                		// with setIsEnglish(true).
                		StudyEventListDialog mActivityListDialog = new StudyEventListDialog(mActivity);
    					mActivityListDialog.showDialog();
                	}
                	break;
                case R.id.dialog_study_img2:
                case R.id.dialog_study_txt2:
                	if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                		StudyEventListDialog mActivityListDialog = new StudyEventListDialog(mActivity);
                		mActivityListDialog.setIsEnglish(true);
                		mActivityListDialog.showDialog();
                	}
                	break;
                case R.id.dialog_study_back:
                	// The back button goes through dismissDialog, which in turn triggers
                	// MyDismissListener.
                	dismissDialog();
                	break;

				}
			} catch (Exception e) {
				
			}
		}
	} 

	/**
	 * Starts runGetData while holding the dialog only weakly, so a long-running poll thread does
	 * not by itself keep the StudyDialog reachable.
	 */
	private static class GetDataRunnable implements Runnable {
		private WeakReference<StudyDialog> reference;
		GetDataRunnable(StudyDialog dialog) {
			reference = new WeakReference<>(dialog);
		}
		@Override
		public void run() {
			reference.get().runGetData();
		}
	}
	
	/**
	 * Polls while dialogShowing is true. Each pass sends the phone and a security key made from
	 * it, reads the "studyData" object, and posts the count only when the status is "5100". It
	 * then sleeps 30000 ms, so after a dismiss the loop can take up to 30 s to exit. Any
	 * exception, from the network or from parsing, ends the loop for the rest of this showing.
	 */
	private void runGetData() {
		try {
			while (dialogShowing) {
				String strUrl = "https://api.example/memory/get_study_data?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone);
			    String result = GetDataFromServer.getAesStringFromServer(strUrl);
			    JSONObject mJSONObject = (JSONObject)new JSONObject(result).get("studyData");
			    if (mJSONObject.getString("status").equals("5100")) {
					int count = mJSONObject.getInt("count");
					Message msg = new Message();
					msg.what = MSG_SHOW_STUDY_DATA;
					msg.arg1 = count;
					myHandler.sendMessage(msg);
			    }
			    Thread.sleep(30000);
			}
		} catch (Exception e) {

		}
		
	}

	/**
	 * Carries the event id, name and description to runApply on a worker thread, holding the
	 * dialog through a WeakReference.
	 */
	private static class ApplyRunnable implements Runnable {
		private WeakReference<StudyDialog> reference;
		private String eventId;
		String groupName;
		String groupDesc;
		ApplyRunnable(StudyDialog dialog, String eventId, String groupName, String groupDesc) {
			reference = new WeakReference<>(dialog);
			this.eventId = eventId;
			this.groupName = groupName;
			this.groupDesc = groupDesc;
		}
		@Override
		public void run() {
			reference.get().runApply(eventId, groupName, groupDesc);
		}
	}

	/**
	 * Starts the one-shot runGetStudyGroup request, holding the dialog through a WeakReference.
	 */
	private static class GetStudyGroupRunnable implements Runnable {
		private WeakReference<StudyDialog> reference;
		GetStudyGroupRunnable(StudyDialog dialog) {
			reference = new WeakReference<>(dialog);
		}
		@Override
		public void run() {
			reference.get().runGetStudyGroup();
		}
	}
	
	/**
	 * Single request for the user's study group. Only a "4500" status posts the JSON to
	 * handleStudyGroupStatus; any other status or an exception produces nothing visible.
	 */
	private void runGetStudyGroup() {
		try {
			String strUrl = "https://api.example/memory/get_study_group?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone);
		    String result = GetDataFromServer.getAesStringFromServer(strUrl);
		    JSONObject mJSONObject = (JSONObject)new JSONObject(result).get("studyGroupInfo");
		    if (mJSONObject.getString("status").equals("4500")) {
				Message msg = new Message();
				msg.what = MSG_SHOW_STUDY_GROUP_STATUS;
				msg.obj = mJSONObject;
				myHandler.sendMessage(msg);
		    }
				    
		} catch (Exception e) {

		}
	}
	
	/**
	 * Sends the apply request for the event id and branches on the returned status string. Known
	 * failure codes each post a fixed toast, an unknown status toasts the raw response, and any
	 * exception toasts the generic apply-failed string.
	 */
	private void runApply(String eventId,String groupName, String groupDesc) {
		try {
			String strUrl = "https://api.example/memory/apply_activity?phone="+myPhone+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)+"&id="+eventId;
		    String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
		    JSONObject mJSONObjectAll = (JSONObject)new JSONObject(resultJson).get("apply"); 
		    String status = mJSONObjectAll.getString("status");
		    // On success it clears the local activity messages for the event, then sets both the
		    // latest and the read group timestamps to the server's "now". Making them equal means
		    // the newly joined group starts with no unread marker. These writes happen on the
		    // worker thread before the UI is told.
		    if ("4600".equals(status)) {
		    	// REMOVE ACTIVIY MSG
				ActivityMsgHelper.clearEventMsg(mActivity, myPhone, eventId);
				String nowTs = mJSONObjectAll.getString("now");
				ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, eventId, nowTs);
				ChatInfoLocalHelper.setChatGroupResdMsgTs(mActivity, myPhone, eventId, nowTs);
				Bundle bundle = new Bundle();
				bundle.putString("eventId", eventId);
				bundle.putString("groupName", groupName);
				bundle.putString("groupDesc", groupDesc);
				bundle.putString("nowTs", nowTs);
				Message msg = new Message();
				msg.what = MSG_APPLY_SUCCESSFULLY;
				msg.obj = bundle;
				myHandler.sendMessage(msg);
		    } else if ("4605".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = mActivity.getString(R.string.apply_activty_limited);
				myHandler.sendMessage(msg);
		    } else if ("4606".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "这个时间你好像已经有活动了呢";
				myHandler.sendMessage(msg);
		    } else if ("4607".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = mActivity.getString(R.string.activty_be_canceled);
				myHandler.sendMessage(msg);		 
		    } else if ("4610".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "您暂时被系统禁止加入活动";
				myHandler.sendMessage(msg);		 
			} else if ("4611".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "您已拉黑了该用户";
				myHandler.sendMessage(msg);		
			} else if ("4612".equals(status)) {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "对方拒绝了你的申请";
				myHandler.sendMessage(msg);		
			} else if ("4602".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = mActivity.getString(R.string.max_applying_usrs_limited);
				myHandler.sendMessage(msg);		 
		    } else if ("4603".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = "性别与对方要求不符";
				myHandler.sendMessage(msg);		 
		    } else if ("4613".equals(status)) {
		    	Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = mActivity.getString(R.string.activity_past);
				myHandler.sendMessage(msg);		 
			} else {
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = resultJson;
				myHandler.sendMessage(msg);		 
		    }
		} catch (Exception e) {
			// Also reached when the "apply" object or the "status" key is missing, since
			// JSONObject.get and getString throw for absent keys.
			Message msg = new Message();
			msg.what = MSG_TOAST;
			msg.obj = mActivity.getString(R.string.apply_activty_failed);
			myHandler.sendMessage(msg);

		}
	}
    
    /**
     * Inflates dialog_study, sizes every tile as a fraction of screenWidth, wires the click
     * handlers, starts the count poll and then shows the window. At a width of 1080, titleSize is
     * 35.64 px, titlePW is 32 px and titlePH is 21 px.
     */
    @SuppressWarnings("deprecation")
	public void showDialog() {
		try {
			final float titleSize = screenWidth*0.033f;
			int titlePW = (int)(screenWidth*0.03f);
			int titlePH = (int)(screenWidth*0.02f);
			
            final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_study, null, true);
	        LinearLayout allLyt = (LinearLayout)mView.findViewById(R.id.dialog_study_container);
	        MarginLayoutParams allLytParams = (MarginLayoutParams)allLyt.getLayoutParams();
	        // Pushes the content below the activity's title inset plus 0.05 × width (54 px at
	        // 1080).
	        allLytParams.topMargin = titleMarginTop + (int)(screenWidth*0.05f);
	        allLyt.setLayoutParams(allLytParams);
	        RelativeLayout container1 = (RelativeLayout)allLyt.findViewById(R.id.dialog_study_container1);
	        final RelativeLayout container2 = (RelativeLayout)allLyt.findViewById(R.id.dialog_study_container2);
	        RelativeLayout container3 = (RelativeLayout)allLyt.findViewById(R.id.dialog_study_container3);

	        // CLOUD
	        final int cloudImgL = (int)(screenWidth*0.2f);
			ImageView cloudImg = (ImageView)container1.findViewById(R.id.dialog_study_cloud);
			MarginLayoutParams cloudImgParams = (MarginLayoutParams)cloudImg.getLayoutParams();
			cloudImgParams.width = cloudImgL;
			cloudImgParams.height = cloudImgL;
			// The negative right margin lets the cloud image extend past its container's right
			// edge by 0.055 × width.
			cloudImgParams.setMargins(0, (int)(screenWidth*0.05f), -(int)(screenWidth*0.055f), 0);
			cloudImg.setLayoutParams(cloudImgParams);
			cloudImg.setAlpha(0.35f);
			cloudImg.setVisibility(View.VISIBLE);
			
			// tool
			LinearLayout toolLyt = (LinearLayout)container1.findViewById(R.id.dialog_study_tool_lyt);
	        MarginLayoutParams dataLytParams = (MarginLayoutParams)toolLyt.getLayoutParams();
	        dataLytParams.topMargin = (int)(screenWidth*0.05f);
	        toolLyt.setLayoutParams(dataLytParams);
	        toolLyt.setOnClickListener(new MyOnClickListener());
	        int pH = (int)(screenWidth*0.04f);
			TextView toolTxt = (TextView)toolLyt.findViewById(R.id.dialog_study_tool_txt6);
			toolTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			toolTxt.setPadding(0, pH, (int)(screenWidth*0.04f), pH);
			toolTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			int toolImgL = (int)(screenWidth*0.045f);
			ImageView toolImgIcon = (ImageView)toolLyt.findViewById(R.id.dialog_study_tool_img);
			MarginLayoutParams toolImgIconParams = (MarginLayoutParams)toolImgIcon.getLayoutParams();
			toolImgIconParams.width = toolImgL;
			toolImgIconParams.height = toolImgL;
			toolImgIconParams.setMargins((int)(screenWidth*0.04f), 0, (int)(screenWidth*0.015f), 0);
			toolImgIcon.setLayoutParams(toolImgIconParams);
			toolImgIcon.setAlpha(0.9f);
			// The tool row is laid out and given a click listener but set INVISIBLE, so it keeps
			// its space and receives no taps while hidden.
			toolLyt.setVisibility(View.INVISIBLE);
			
	        // data
			dataLyt = (LinearLayout)container2.findViewById(R.id.dialog_study_data_lyt);
	        MarginLayoutParams dataLytParams1 = (MarginLayoutParams)dataLyt.getLayoutParams();
	        dataLytParams1.bottomMargin = (int)(screenWidth*0.22f);
	        dataLyt.setLayoutParams(dataLytParams1);
	        pH = (int)(screenWidth*0.03f);
			dataTxt = (TextView)dataLyt.findViewById(R.id.dialog_study_data_txt);
			dataTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			dataTxt.setPadding(0, pH, (int)(screenWidth*0.04f), pH);
			int lookForPartnerImgL = (int)(screenWidth*0.045f);
			dataImg = (ImageView)dataLyt.findViewById(R.id.dialog_study_data_img);
			MarginLayoutParams dataImgParams = (MarginLayoutParams)dataImg.getLayoutParams();
			dataImgParams.width = lookForPartnerImgL;
			dataImgParams.height = lookForPartnerImgL;
			dataImgParams.setMargins((int)(screenWidth*0.025f), 0, (int)(screenWidth*0.015f), 0);
			dataImg.setLayoutParams(dataImgParams);
			dataImg.setAlpha(0.9f);
			// 动画1：加载Animation
		    android.view.animation.Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.study_rotate);
		    anim.setInterpolator(new LinearInterpolator());
		    dataImg.startAnimation(anim);

			// Group
	        LinearLayout groupLyt = (LinearLayout)container2.findViewById(R.id.dialog_study_group_lyt);
	        MarginLayoutParams lookForPartnerLytParams = (MarginLayoutParams)groupLyt.getLayoutParams();
	        lookForPartnerLytParams.bottomMargin = (int)(screenWidth*0.000f);
	        groupLyt.setLayoutParams(lookForPartnerLytParams);
	        groupLyt.setOnClickListener(new MyOnClickListener());
	        pH = (int)(screenWidth*0.04f);
	        TextView groupTxt = (TextView)groupLyt.findViewById(R.id.dialog_study_group_txt);
	        groupTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
	        groupTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	        groupTxt.setPadding(titlePW, pH, 0, pH);
	        lookForPartnerImgL = (int)(screenWidth*0.048f);
			ImageView groupImg = (ImageView)groupLyt.findViewById(R.id.dialog_study_group_img);
			MarginLayoutParams lookForPartnerImgParams = (MarginLayoutParams)groupImg.getLayoutParams();
			lookForPartnerImgParams.width = lookForPartnerImgL;
			lookForPartnerImgParams.height = lookForPartnerImgL;
			lookForPartnerImgParams.setMargins((int)(screenWidth*0.013f), 0, (int)(screenWidth*0.033f), 0);
			groupImg.setLayoutParams(lookForPartnerImgParams);
			groupImg.setAlpha(0.95f);

			// Look For Partner
	        LinearLayout lookForPartnerLyt = (LinearLayout)container1.findViewById(R.id.dialog_study_look_for_partner_lyt);
	        MarginLayoutParams lookForPartnerLytParams1 = (MarginLayoutParams)lookForPartnerLyt.getLayoutParams();
	        lookForPartnerLytParams1.bottomMargin = (int)(screenWidth*0.135f);
	        lookForPartnerLyt.setLayoutParams(lookForPartnerLytParams1);
	        lookForPartnerLyt.setOnClickListener(new MyOnClickListener());
	        pH = (int)(screenWidth*0.04f);
	        TextView lookForPartnerTxt = (TextView)lookForPartnerLyt.findViewById(R.id.dialog_study_look_for_partner);
	        lookForPartnerTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
	        lookForPartnerTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	        lookForPartnerTxt.setPadding(titlePW, pH, 0, pH);
	        lookForPartnerImgL = (int)(screenWidth*0.06f);
			ImageView lookForPartnerImg = (ImageView)lookForPartnerLyt.findViewById(R.id.dialog_study_look_for_partner_img);
			MarginLayoutParams lookForPartnerImgParams1 = (MarginLayoutParams)lookForPartnerImg.getLayoutParams();
			lookForPartnerImgParams1.width = lookForPartnerImgL;
			lookForPartnerImgParams1.height = lookForPartnerImgL;
			lookForPartnerImgParams1.setMargins((int)(screenWidth*0.013f), 0, (int)(screenWidth*0.033f), 0);
			lookForPartnerImg.setLayoutParams(lookForPartnerImgParams1);
			lookForPartnerImg.setAlpha(0.95f);
			
			// 返回按钮
			int backH = (int)(screenWidth*0.085f);
			int backW = (int)(screenWidth*0.095f);
			int backP = (int)(screenWidth*0.024f);
			ImageView back = (ImageView)container1.findViewById(R.id.dialog_study_back);
			MarginLayoutParams imgParams = (MarginLayoutParams) back.getLayoutParams();
			imgParams.width = backW;
			imgParams.height = backH;
			imgParams.topMargin = (int)(screenWidth*0.015f);
			back.setLayoutParams(imgParams);
			back.setPadding(backP, backP, backP, backP);
			back.setOnClickListener(new MyOnClickListener());
			
			// Study event list
	        RelativeLayout lyt1 = (RelativeLayout)container2.findViewById(R.id.dialog_study_lyt1);
			// Each main tile image is a square of 0.55 × width (594 px at 1080). The negative top
			// margin pulls this first one up into the space above it.
			int imgL = (int)(screenWidth*0.55f);
			ImageView img1 = (ImageView)lyt1.findViewById(R.id.dialog_study_img1);
			MarginLayoutParams imgParams1 = (MarginLayoutParams) img1.getLayoutParams();
			imgParams1.width = imgL;
			imgParams1.height = imgL;
			imgParams1.topMargin = -(int)(screenWidth*0.06f);
			img1.setLayoutParams(imgParams1);
			img1.setOnClickListener(new MyOnClickListener());
			
			// TREE
			int imgTreeL = (int)(screenWidth*0.09f);
			int imgTree2L = (int)(screenWidth*0.13f);
			final int imgTree4L = (int)(screenWidth*0.23f);
			ImageView img11 = (ImageView)lyt1.findViewById(R.id.dialog_study_tree1_1);
			MarginLayoutParams imgParams2 = (MarginLayoutParams)img11.getLayoutParams();
			imgParams2.width = imgTree4L;
			imgParams2.height = imgTree4L;
			imgParams2.leftMargin = (int)(screenWidth*0.16f);
			imgParams2.topMargin = (int)(screenWidth*0.37f);
			imgParams2.leftMargin = (int)(screenWidth*0.175f);
			imgParams2.topMargin = (int)(screenWidth*0.33f);
			img11.setLayoutParams(imgParams2);
	        img11.setImageResource(R.drawable.tree4);
	        img11.setOnClickListener(new MyOnClickListener());
			
			ImageView img12 = (ImageView)lyt1.findViewById(R.id.dialog_study_tree1_2);
			MarginLayoutParams imgParams3 = (MarginLayoutParams)img12.getLayoutParams();
			imgParams3.width = imgTreeL;
			imgParams3.height = imgTreeL;
			imgParams3.leftMargin = (int)(screenWidth*0.02f);
			imgParams3.topMargin = (int)(screenWidth*0.28f);
			img12.setLayoutParams(imgParams3);
			
			ImageView img13 = (ImageView)lyt1.findViewById(R.id.dialog_study_tree1_3);
			MarginLayoutParams imgParams4 = (MarginLayoutParams)img13.getLayoutParams();
			imgParams4.width = imgTree2L;
			imgParams4.height = imgTree2L;
			imgParams4.leftMargin = (int)(screenWidth*0.42f);
			imgParams4.topMargin = (int)(screenWidth*0.21f);
			img13.setLayoutParams(imgParams4);
			
			// Read from MyDateUtil while the tiles are being built.
			boolean isCristmas = MyDateUtil.isCristmas();
			
			TextView title = (TextView)lyt1.findViewById(R.id.dialog_study_txt1);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams titleParams = (MarginLayoutParams)title.getLayoutParams();
			titleParams.leftMargin = (int)(screenWidth*0.42f);
			titleParams.topMargin = (int)(screenWidth*0.08f);
			title.setLayoutParams(titleParams);
			title.setPadding(titlePW, titlePH, titlePW, titlePH);
	        title.setOnClickListener(new MyOnClickListener());
	        
			// Caption for the assistant tile. Its clicks share the chat case with the large tree
			// image above.
			TextView title1 = (TextView)lyt1.findViewById(R.id.dialog_study_txt_ai);
			title1.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			title1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams titleParams1 = (MarginLayoutParams)title1.getLayoutParams();
			titleParams1.leftMargin = (int)(screenWidth*0.061f);
			titleParams1.topMargin = (int)(screenWidth*0.450f);
			title1.setLayoutParams(titleParams1);
			title1.setPadding(titlePW, titlePH, titlePW, titlePH);
	        title1.setOnClickListener(new MyOnClickListener());
			
			// English study event list
	        RelativeLayout lyt2 = (RelativeLayout)container2.findViewById(R.id.dialog_study_lyt2);
	        MarginLayoutParams lyt2Params = (MarginLayoutParams) lyt2.getLayoutParams();
	        // The negative left margin shifts the English tile left by 0.1 × width, so it overlaps
	        // its neighbour.
	        lyt2Params.leftMargin = -(int)(screenWidth*0.1f);
	        lyt2.setLayoutParams(lyt2Params);
	        
			imgL = (int)(screenWidth*0.55f);
			ImageView img2 = (ImageView)lyt2.findViewById(R.id.dialog_study_img2);
			MarginLayoutParams imgParams5 = (MarginLayoutParams) img2.getLayoutParams();
			imgParams5.width = imgL;
			imgParams5.height = imgL;
			img2.setLayoutParams(imgParams5);
			img2.setOnClickListener(new MyOnClickListener());
			
			// TREE 
			imgTreeL = (int)(screenWidth*0.09f);
			imgTree2L = (int)(screenWidth*0.13f);
			ImageView img14 = (ImageView)lyt2.findViewById(R.id.dialog_study_tree2_1);
			MarginLayoutParams imgParams6 = (MarginLayoutParams)img14.getLayoutParams();
			imgParams6.width = imgTreeL;
			imgParams6.height = imgTreeL;
			imgParams6.leftMargin = (int)(screenWidth*0.02f);
			imgParams6.topMargin = (int)(screenWidth*0.25f);
			img14.setLayoutParams(imgParams6);
			
			ImageView img15 = (ImageView)lyt2.findViewById(R.id.dialog_study_tree2_2);
			MarginLayoutParams imgParams7 = (MarginLayoutParams)img15.getLayoutParams();
			imgParams7.width = imgTree2L;
			imgParams7.height = imgTree2L;
			imgParams7.leftMargin = (int)(screenWidth*0.205f);
			imgParams7.topMargin = (int)(screenWidth*0.34f);
			img15.setLayoutParams(imgParams7);
			
			ImageView img16 = (ImageView)lyt2.findViewById(R.id.dialog_study_tree2_3);
			MarginLayoutParams imgParams8 = (MarginLayoutParams)img16.getLayoutParams();
			imgParams8.width = imgTreeL;
			imgParams8.height = imgTreeL;
			imgParams8.leftMargin = (int)(screenWidth*0.45f);
			imgParams8.topMargin = (int)(screenWidth*0.22f);
			img16.setLayoutParams(imgParams8);

			TextView title2 = (TextView)lyt2.findViewById(R.id.dialog_study_txt2);
			title2.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			title2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams titleParams2 = (MarginLayoutParams)title2.getLayoutParams();
			titleParams2.leftMargin = (int)(screenWidth*0.200f);
			titleParams2.topMargin = (int)(screenWidth*0.5f);
			title2.setLayoutParams(titleParams2);
			title2.setPadding(titlePW, titlePH, titlePW, titlePH);
	        title2.setOnClickListener(new MyOnClickListener());
	        
	        // 我的学习
	        LinearLayout myLyt = (LinearLayout)container2.findViewById(R.id.dialog_study_my_study_lyt);
	        // Tapping the my-study row opens MyFlagEventListDialog, but only when the network is
	        // available.
	        myLyt.setOnClickListener(new MyOnClickListener());
	        MarginLayoutParams myLytParams = (MarginLayoutParams)myLyt.getLayoutParams();
	        myLytParams.topMargin = (int)(screenWidth*0.18f);
	        myLyt.setLayoutParams(myLytParams);
			int myStudyL = (int)(screenWidth*0.065f);
			ImageView img17 = (ImageView)myLyt.findViewById(R.id.dialog_study_my_img);
			MarginLayoutParams imgParams9 = (MarginLayoutParams)img17.getLayoutParams();
			imgParams9.width = myStudyL;
			imgParams9.height = myStudyL;
			imgParams9.leftMargin = (int)(screenWidth*0.031f);
			imgParams9.rightMargin = (int)(screenWidth*0.0f);
			img17.setLayoutParams(imgParams9);
			img17.setAlpha(0.9f);
			pH = (int)(screenWidth*0.037f);
			TextView title3 = (TextView)myLyt.findViewById(R.id.dialog_study_txt5);
			title3.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			title3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams titleParams3 = (MarginLayoutParams)title3.getLayoutParams();
			title3.setLayoutParams(titleParams3);
			title3.setPadding((int)(screenWidth*0.012f), pH, (int)(screenWidth*0.035f), pH);
			
			// Detailed study data
            RelativeLayout lyt3 = (RelativeLayout)container1.findViewById(R.id.dialog_study_lyt3);
			imgL = (int)(screenWidth*0.55f);
			ImageView img3 = (ImageView)lyt3.findViewById(R.id.dialog_study_img3);
			MarginLayoutParams imgParams10 = (MarginLayoutParams) img3.getLayoutParams();
			imgParams10.width = imgL;
			imgParams10.height = imgL;
			img3.setLayoutParams(imgParams10);
			img3.setOnClickListener(new MyOnClickListener());
			
			TextView title4 = (TextView)lyt3.findViewById(R.id.dialog_study_txt3);
			title4.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			title4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams titleParams4 = (MarginLayoutParams)title4.getLayoutParams();
			titleParams4.leftMargin = (int)(screenWidth*0.390f);
			titleParams4.topMargin = (int)(screenWidth*0.05f);
			title4.setLayoutParams(titleParams4);
			title4.setPadding(titlePW, titlePH, titlePW, titlePH);
	        title4.setOnClickListener(new MyOnClickListener());
			
			// Study partner list
            RelativeLayout lyt4 = (RelativeLayout)container1.findViewById(R.id.dialog_study_lyt4);
			imgL = (int)(screenWidth*0.55f);
			ImageView img4 = (ImageView)lyt4.findViewById(R.id.dialog_study_img4);
			MarginLayoutParams imgParams11 = (MarginLayoutParams) img4.getLayoutParams();
			imgParams11.width = imgL;
			imgParams11.height = imgL;
			img4.setLayoutParams(imgParams11);
			img4.setOnClickListener(new MyOnClickListener());
			
			TextView title5 = (TextView)lyt4.findViewById(R.id.dialog_study_txt4);
			title5.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			title5.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams titleParams5 = (MarginLayoutParams)title5.getLayoutParams();
			titleParams5.leftMargin = (int)(screenWidth*0.32f);
			titleParams5.topMargin = (int)(screenWidth*0.4f);
			title5.setLayoutParams(titleParams5);
			title5.setPadding(titlePW, titlePH, titlePW, titlePH);
			title5.setOnClickListener(new MyOnClickListener());
			
			imgTree2L = (int)(screenWidth*0.13f);
			ImageView img18 = (ImageView)lyt4.findViewById(R.id.dialog_study_cup);
			MarginLayoutParams imgParams12 = (MarginLayoutParams)img18.getLayoutParams();
			imgParams12.width = imgTree2L;
			imgParams12.height = imgTree2L;
			imgParams12.leftMargin = (int)(screenWidth*0.19f);
			imgParams12.topMargin = (int)(screenWidth*0.33f);
			img18.setLayoutParams(imgParams12);
	        
			// Bottom spacer height of 0.12 × width. On Lollipop and later the navigation bar
			// height is added to it, so content clears the translucent bar.
			final int container3H = (int)(screenWidth*0.12f);
			MarginLayoutParams container3Params = (MarginLayoutParams)container3.getLayoutParams();
			container3Params.height = container3H;
			container3.setLayoutParams(container3Params);
			
			// The flag must be set before the thread starts; otherwise runGetData's while test
			// fails at once and no count is ever fetched.
			dialogShowing = true;
			new Thread(new GetDataRunnable(this)).start();
			// The new Dialog replaces the mDialog field, which dismissDialog later closes.
			mDialog = new Dialog(mActivity, R.style.subview_dialog); 
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true); 
			mDialog.setOnDismissListener(new MyDismissListener());
			mDialog.setOnKeyListener(new MyDialogKeyListener());
			// Window sizing is applied after show() so it takes effect on the created window; the
			// dialog is screen-wide and fills the height.
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes(); 
			lp.width = screenWidth;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			w.setAttributes(lp);
			try {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE );
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
					// A fully transparent status bar, combined with the light-status-bar flag,
					// lets the hub's own background show behind dark status icons.
					w.setStatusBarColor(0x00000000);
					container3Params.height = navigationBarH+container3H;
					container3.setLayoutParams(container3Params);
	    		}
			} catch (Exception e) {
				
			}
			w.setWindowAnimations(R.style.dialogWindowAnim5); 
			// Slides the content in from the right, decelerating with the shared ViewAnimUtil
			// factor.
			Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			mView.startAnimation(mAnimRightIn);

			// Schedules MyApplication's SetShowDialogFlagTimeTask on the shared timer, to run 333
			// ms after the dialog is shown.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		} catch (Exception e) {
			
		}
	}
	
    /**
     * The null check and reset make repeated calls harmless. Dismissing fires MyDismissListener,
     * which stops the poll loop.
     */
    private void dismissDialog() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception e) {

		}
	}
    
    /**
     * Replaces any earlier listener; passing null turns the notification off. Only a listener set
     * before the dismiss happens is called.
     */
    public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
		mDismissListener = listener;
	}
}
