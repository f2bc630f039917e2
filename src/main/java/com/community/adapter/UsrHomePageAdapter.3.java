package com.community.adapter;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.MyActivityInfo;
import com.community.dialog.UserHomepageDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.subview.SubViewHomepage;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.net.URLEncoder;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class UsrHomePageAdapter extends BaseAdapter{
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;

	private String myPhone;
	private String homepageUsrPhone;//进入此主页的用户手机
	private int mainPagePosition = 0;
	private MyProgressDialog mMyProgressDialog;
	private ProgressHandler mProgressHandler;
	private UserHomepageDialog.FollowListener myFollowListener=null;
	//navigationBarH 导航栏高度
	private int fromWhere=2,navigationBarH,screenWidth;
	private SubViewHomepage.RefreshHomepageListener mRefreshHomepageListener;
	//备注相关
	private String name="",remark;
	private EditText editRemarkNameTxt;
	private ImageButton deleteImgBtn;
	//修改键盘弹出的View高度
	private int keyBoardBlockH=0;
	private RemarkRefresh mRemarkRefresh;
	private CommunityActivity mCommunityActivity;

	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

		@Override
		public void onKeyboardShow( int keyboardHeght) {
			onMyKeyboardShow(keyboardHeght);
		}

		@Override
		public void onKeyboardHide( int keyboardHeght) {
			// A hide event whose height is still above a quarter of the screen width is treated as
			// the keyboard showing. With a 1080 px width, anything over 270 px keeps the layout in
			// its keyboard-up state.
			if(keyboardHeght>(int)(screenWidth*0.25f)){//高度差较大时仍按键盘弹出处理
				onMyKeyboardShow(keyboardHeght);
			}else{
				onMyKeyboardHide(keyboardHeght);
			}
		}
	}

	//获取组队信息
	private void runGetGroupInfo(String eventId){
		try {
			String getImgUrl = "https://memory-server.example/memory/get_event_by_id?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&id=" + eventId + "&flag=2";
			String getImgResult = GetDataFromServer.getAesStringFromServer(getImgUrl);
			// The response nests "eventInfo" twice. The status is read from the outer object, and
			// the inner one is handed to the handler.
			JSONObject mJO = (JSONObject) new JSONObject(getImgResult).get("eventInfo");
			String mStatus = mJO.getString("status");
			// Only status "3300" leads anywhere. Any other status, or any exception, ends silently
			// with no message to the user.
			if ("3300".equals(mStatus)) {
				Message msg = new Message();
				msg.what = 11;
				msg.obj = mJO.getJSONObject("eventInfo");
				mProgressHandler.sendMessage(msg);
			}
		}catch(Exception e){

		}
	}

	//下载模糊背景图并放入缓存
	private void runGetBlur(MyCommunityItemInfo mMyCommunityItemInfo, ImageView imgVw){
		try {
			Thread.sleep(88);
			if(mMyCommunityItemInfo.getImgType()==21){
				// Sleeping and then comparing the tag skips the download if the ImageView has
				// since been given another item's tag. It also skips it if a cached or local copy
				// already exists.
				if(mMyCommunityItemInfo.getFilmUniqName().equals(imgVw.getTag())
						&& !mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
						&& !HandleLocalBitmap.localBigImgExists(mCommunityActivity,mMyCommunityItemInfo.getFilmUniqName()+"l")){
					// With a 1080 px width this requests w_1080 and h_1620 (1.5 times the width)
					// at quality 50, in webp.
					String filmUrlBlur = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth
							+ ",h_" + (int)(screenWidth*1.5f) + ",limit_1/quality,Q_50/format,f_" + "webp";
					Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
					if(mBmpBlur!=null){
						mCommunityActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
					}
				}
			}else if(mMyCommunityItemInfo.getImgType()==31){
				String imgUrl = mMyCommunityItemInfo.getFilmUrl();
				// Swaps the last four characters for ".mp4", so "a/b.jpg" becomes "a/b.mp4". This
				// assumes a three-letter extension. A URL shorter than four characters throws, and
				// the catch drops the whole download.
				String videoUrl = imgUrl.substring(0, imgUrl.length()-4) + ".mp4";
				if(mMyCommunityItemInfo.getFilmUniqName().equals(imgVw.getTag())
						&& !mCommunityActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl)
						&& !HandleLocalBitmap.localChatVideoExists(mCommunityActivity,videoUrl)){
					// Video covers use a taller box and better quality: 1080 gives h_1728 (1.6
					// times the width) at Q_75.
					String filmUrlBlur = mMyCommunityItemInfo.getFilmUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth
							+ ",h_" + (int)(screenWidth*1.6f) + ",limit_1/quality,Q_75/format,f_" + "webp";
					Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
					if(mBmpBlur!=null){
						mCommunityActivity.getMyVideoBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
					}
				}
			}
		}catch(Exception e){

		}
	}

	public void setFollowListener(UserHomepageDialog.FollowListener myFollowListener){
		this.myFollowListener=myFollowListener;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showEditRemarkDialog(String name){
		try {
			// Each opening of the dialog installs a new listener on the shared observer.
			mCommunityActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());

			int mVwLineMarginW=(int)(screenWidth*0.12f);
			int mVwLineMarginT=(int)(screenWidth*0.035f);

			int marginSmall=(int)(screenWidth*0.07f);
			int marginTiny=(int)(screenWidth*0.01f);

			View mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null);
			float mTxtSize=screenWidth*0.031f;

			TextView mTxt0=(TextView)mView.findViewById(R.id.dialog_edit_nickname_txt0);
			mTxt0.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
			mTxt0.setPadding(0,(int)(screenWidth*0.115f),0,(int)(screenWidth*0.0f));
			mTxt0.setText("修改备注名");

			View mVwLine0= mView.findViewById(R.id.dialog_edit_nickname_line0);
			ViewGroup.MarginLayoutParams mVwLine0Params=(ViewGroup.MarginLayoutParams)mVwLine0.getLayoutParams();
			// A fixed 7 px line height, not scaled by screen width.
			mVwLine0Params.height=7;
			mVwLine0Params.setMargins(mVwLineMarginW,0,mVwLineMarginW,0);
			mVwLine0.setLayoutParams(mVwLine0Params);


			TextView mTxt1=(TextView)mView.findViewById(R.id.dialog_edit_nickname_txt1);
			mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
			mTxt1.setPadding(0,mVwLineMarginT,0,mVwLineMarginT);
			mTxt1.setVisibility(View.VISIBLE);
			mTxt1.setText(name);
			mTxt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			//editTxt
			int editNicknameTxtH=(int)(screenWidth*0.1f);
			int editNicknameTxtPW=(int)(screenWidth*0.04f);
			editRemarkNameTxt=(EditText)mView.findViewById(R.id.dialog_edit_nickname_edittxt);
			ViewGroup.MarginLayoutParams editNicknameTxtParams=(ViewGroup.MarginLayoutParams)editRemarkNameTxt.getLayoutParams();
			editNicknameTxtParams.height=editNicknameTxtH;
			editNicknameTxtParams.setMargins(mVwLineMarginW,0,mVwLineMarginW,0);
			editRemarkNameTxt.setLayoutParams(editNicknameTxtParams);
			editRemarkNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTxtSize);
			// The right padding is one field height wider than the left, so typed text stays clear
			// of the delete button's width. At 1080 px that is 43 px left and 151 px right,
			// against an 81 px button.
			editRemarkNameTxt.setPadding(editNicknameTxtPW,0,editNicknameTxtPW+editNicknameTxtH,0);
			editRemarkNameTxt.setText(remark);
			editRemarkNameTxt.setHint(mCommunityActivity.getString(R.string.input_remark));
			// remark must be non-null here. Otherwise the outer catch abandons the dialog before
			// it is shown.
			editRemarkNameTxt.setSelection(remark.length());


			//删除按钮
			int deleteImgBtnP=(int)(screenWidth*0.018f);
			int deleteImgBtnPR=(int)(screenWidth*0.006f);
			int deleteImgBtnL=(int)(editNicknameTxtH*0.7f);
			deleteImgBtn=(ImageButton) mView.findViewById(R.id.dialog_edit_nickname_delete_btn);
			ViewGroup.MarginLayoutParams deleteImgBtnParams=(ViewGroup.MarginLayoutParams)deleteImgBtn.getLayoutParams();
			deleteImgBtnParams.width=deleteImgBtnL+deleteImgBtnPR;
			deleteImgBtnParams.height=deleteImgBtnL;
			deleteImgBtn.setLayoutParams(deleteImgBtnParams);
			deleteImgBtn.setPadding(deleteImgBtnP,deleteImgBtnP,deleteImgBtnP+deleteImgBtnPR,deleteImgBtnP);
			deleteImgBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mCommunityActivity,R.drawable.film3_listvw_delete,1));
			deleteImgBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editRemarkNameTxt.setText("");
				}
			});
			if(editRemarkNameTxt.getText().length()>0){
				deleteImgBtn.setVisibility(View.VISIBLE);
			}else{
				deleteImgBtn.setVisibility(View.INVISIBLE);
			}

			//分隔线
			View mVwLine= mView.findViewById(R.id.dialog_edit_nickname_line);
			ViewGroup.MarginLayoutParams mVwLineParams=(ViewGroup.MarginLayoutParams)mVwLine.getLayoutParams();
			mVwLineParams.height=7;
			mVwLineParams.setMargins(mVwLineMarginW,0,mVwLineMarginW,0);
			mVwLine.setLayoutParams(mVwLineParams);

			int marginLarge=(int)(screenWidth*0.15f);
			//确认按钮
			TextView mBtn = (TextView) mView.findViewById(R.id.dialog_edit_nickname_btn_positive);
			int confirmBtnPW=(int)(screenWidth*0.045f);
			int confirmBtnPH=(int)(screenWidth*0.03f);
			mBtn.setPadding(confirmBtnPW,confirmBtnPH,confirmBtnPW+4,confirmBtnPH+4);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.032f);
			mBtn.setAlpha(0.8f);
			mBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			// The bottom margin includes keyBoardBlockH so the confirm button sits above the space
			// the keyboard covers.
			int bottomL=keyBoardBlockH+(int)(screenWidth*0.035f);
			ViewGroup.MarginLayoutParams mBtnParams=(ViewGroup.MarginLayoutParams)mBtn.getLayoutParams();
			mBtnParams.topMargin=(int)(screenWidth*0.025f);
			mBtnParams.bottomMargin=bottomL;
			mBtn.setLayoutParams(mBtnParams);


			editRemarkNameTxt.addTextChangedListener(new EditChangedListener());

			final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			mDialog.show();
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0
					try {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.setStatusBarColor(Color.TRANSPARENT);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


						// With a translucent navigation bar the window draws beneath it, so the
						// navigation bar height is added to keep the button visible.
						mBtnParams.bottomMargin=bottomL+navigationBarH;
						mBtn.setLayoutParams(mBtnParams);


					} catch (Exception e) {
					}

			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			mBtn.setOnClickListener(new UpdateRemarkListener(mDialog));
			editRemarkNameTxt.requestFocus();
			// The keyboard is requested 300 ms after focus, once the dialog window has had time to
			// show.
			editRemarkNameTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager)mCommunityActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editRemarkNameTxt, 1);
				}
			}, 300);
		}catch(Exception e){
				
		}
	} 
	
	
	/**
	 * Toggles the keyboard: it is hidden if shown and shown if hidden, so calling this twice
	 * undoes itself.
	 */
	private  void toggleSoftInput(){
		InputMethodManager imm = (InputMethodManager)mCommunityActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	

	
	/**
	 * Performs a blocking network call, so it must run off the main thread. The outcome goes to
	 * the handler: 9 carries the new remark, and 8 carries the failure text, including on any
	 * exception. Only the remark is URL-encoded.
	 */
	private void updateRemark(String _remark){
		try {
			String strUrl = "https://memory-server.example/memory/care?phone=" + myPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&flag=4&carephone=" + homepageUsrPhone+"&remark="+ URLEncoder.encode(_remark,"UTF-8");
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObjectResponse = new JSONObject(result);
			JSONObject jsonObjectResult = (JSONObject) jsonObjectResponse.get("care");
			String status = jsonObjectResult.getString("status");
			if (status.equals("1200")) {//修改成功
				Message msg = new Message();
				msg.what = 9;
				msg.obj=_remark;
				mProgressHandler.sendMessage(msg);
			} else {//修改失败
				Message msg = new Message();
				msg.what = 8;
				msg.obj="修改备注名失败";
				mProgressHandler.sendMessage(msg);
			}
		}catch(Exception e){
			Message msg = new Message();
			msg.what = 8;
			msg.obj="修改备注名失败";
			mProgressHandler.sendMessage(msg);
		}
	}

	//设置主页关注按钮样式
	private void setCareBtnStyle(TextView careBtn,int beFollowedStatus){
		// Only status 0 restyles the button. Other values leave its current look unchanged.
		if(beFollowedStatus==0) {
			careBtn.setTextColor(Color.WHITE);
			careBtn.setBackgroundResource(R.drawable.community_homepage_care_blue_btn_bg);
			careBtn.setText("关注");
		}
	}
	
	/**
	 * Runs the message codes posted by the background calls: 1/2 open and close progress, 6 and 8
	 * show toasts, 9 applies a new remark, 10 removes an image, and 11 opens the group dialog.
	 */
	private void handleProgress(Message msg) {
		switch (msg.what) {
		
		case 1:
			mMyProgressDialog.showProgress();
			break;
		case 2:
			mMyProgressDialog.closeProgressWithMinInterval();
			break;
		case 6:
			MyToastUtil.showToast(mCommunityActivity,"网络不可用",screenWidth);
			break;
		case 8:
			String string=(String)msg.obj;
			MyToastUtil.showToast(mCommunityActivity,string,screenWidth);
			break;
		// An empty remark clears it, so the title falls back to name and no toast appears.
		case 9:{//更新备注成功
			try {
				remark = (String) msg.obj;
				if(!remark.isEmpty()){
					MyToastUtil.showToast(mCommunityActivity,"修改成功",screenWidth);
					mCommunityActivity.setHomePageTitleName(remark);
				}else{
					mCommunityActivity.setHomePageTitleName(name);
				}
					//保存至本地
					MyImageInfoHelper.setMyRemarkInfo2Local(mCommunityActivity,myPhone,homepageUsrPhone,remark);

					//刷新列表,以及本地数据
					if(mainPagePosition==0){
						mCommunityActivity.notifyListViewDataAndSaveLocalCache2();
					}else if(mainPagePosition==-1){
						mCommunityActivity.notifyListViewDataAndSaveLocalCache2();
					}else if(mainPagePosition>0){
						mCommunityActivity.setCareListRemark(mainPagePosition,remark);
					}
					//刷新搜索关注列表
					if(fromWhere==4){
						mCommunityActivity.refreshSearchCareData();
					}
					mCommunityActivity.refreshList1DataInfo();
					mCommunityActivity.refreshList4DataInfo();

					// Item 0 holds the homepage user's own entry. If mData is empty this throws
					// after the earlier steps have already run, and the refresh callback is
					// skipped.
					mData.get(0).setRemark(remark);
					this.notifyDataSetChanged();
					if(mRemarkRefresh!=null){
						mRemarkRefresh.refresh(remark);
					}
				}catch(Exception e){
				}
			}
			break;
		// Removes the item whose unique name matches msg.obj. The homepage listener is then told
		// to refresh.
		case 10:{//从列表中删除图片
			try {
				String imgName=String.valueOf(msg.obj);
				// Removing during the loop is allowed because CopyOnWriteArrayList iterates over a
				// snapshot. Only the first matching name is removed.
				for(MyCommunityItemInfo myCommunityItemInfo:mData){
					if(myCommunityItemInfo.getFilmUniqName().equals(imgName)){
						mData.remove(myCommunityItemInfo);
						break;
					}
				}
				this.notifyDataSetChanged();
				if(mRefreshHomepageListener!=null){
					mRefreshHomepageListener.refresh();
				}

			}catch (Exception e){

			}
		}
			break;
			case 11:{//获取组队信息并做后续处理
				showCheckGroupResult((JSONObject)msg.obj);
			}
			break;
			default:
				break;
		}
	}

	private void showCheckGroupResult(JSONObject eventInfo){
		try{
			String eventId=eventInfo.getString("id");
			String groupName=eventInfo.getString("groupName");
			String groupDesc=eventInfo.getString("groupDesc");
			// Every key must be present. A missing one throws, and no dialog appears.
			int eventFlag=eventInfo.getInt("eventFlag");
			int peopleCount=eventInfo.getInt("peopleCount");
			boolean needAgreement=eventInfo.getBoolean("needAgreement");
			int myActivityStatus=eventInfo.getInt("myActivityStatus");

			// Statuses 0 and 2 open the apply dialog, while 1 and 3 open the group chat. Any other
			// value shows nothing.
			switch (myActivityStatus){
				case 0:
					showApplyStudyGroupDialog(eventId,groupName,groupDesc,needAgreement,myActivityStatus);
					break;
				case 1:
					showUsrGroupChatDialog(eventId,groupName,groupDesc);
					break;
				case 2:
					showApplyStudyGroupDialog(eventId,groupName,groupDesc,needAgreement,myActivityStatus);
					break;
				case 3:
					showUsrGroupChatDialog(eventId,groupName,groupDesc);
					break;
			}

		}catch (Exception e){

		}
	}

	private void showUsrGroupChatDialog(String groupId,String groupName,String groupDesc){
		try{
			MyActivityInfo myActivityInfo=new MyActivityInfo(groupId,4,groupName,groupDesc);
			ActivityMsgDialog activityMsgDialog=new ActivityMsgDialog(mCommunityActivity);
			activityMsgDialog.showDialog(myActivityInfo);
		}catch (Exception e){

		}
	}
}
