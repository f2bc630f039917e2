package com.community.appointment;
import android.graphics.Bitmap;
import android.os.Message;
import android.widget.EditText;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.MySocketClient;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.community.other.RecordAudioHelper;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMsgDialog  {
	
	private final int maxChatBmpL;
	
	private CommunityActivity mActivity;
	

	int unreadMsgNum;
	
	//服务器里的最新聊天记录时间，在该时间之后还有未读记录
	private String latestMsgTs;
	private int beforeMsgCount;
	private boolean reachLastestMsgFisrtTime;
	private int runGetMsgCount;
	
	private volatile ArrayList<ActivityMsgInfo> msgData;
	private volatile ActivityMsgAdapter msgAdapter;
	private volatile String nowStr; //服务器返回的当前时间
	

	
	private String myPhone;

	private int screenWidth;
	private MyHandler myHandler;
	
	private long getMsgInfoTs = 0;
	private PullRefreshLinearLayout mPullLyt;
	
	private volatile MyUserInfo myInfo; //自己的用户
	private boolean animUp;
	private boolean animDown;
	
	private boolean allowChat;
	private String rejectChatReason;
	private MyActivityInfo myActivityInfo;
	private EditText mEditMsgText;
	private int chatGroupMemberCount = 0;
	private int memberCount;
	
	private RecordAudioHelper mRecordAudioHelper = null;
	
	private boolean isEventMember = true;

	
	private CopyOnWriteArrayList<String> showingUsrPhoneList;
	
	private MySocketClient mySocketClient;
	
	private volatile String otherPhones; //其它成员手机号，以;分隔
	
	private Timer sendMsgTimer = null;
	
	private String atPhone = "";
	

	//处理发送消息定时器
	private class MyTimerTask extends TimerTask{
        @Override  
        public void run() {  
            try{
            	// Only posts message 12 to the handler. Any exception is swallowed so the timer
            	// thread is not stopped.
            	myHandler.sendEmptyMessage(12);
            }catch (Exception e){
	    	}
        }
	}
	

	//发送消息
	private boolean sendWordMsg(String sendText,boolean ifDeleteText) {
		boolean sendSuccess = false;
		// Non-members only get a toast. Event flags 3 and 4 pick a different text.
		if(isEventMember){
			if(!sendText.trim().isEmpty()){
				// With no user info yet, the method returns false without any message.
				if(myInfo!=null){
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
						String msgStr = StringUtil.deleteFirstAndEndEnter(sendText);
						animUp = false;
	            		animDown = false;
						hideRelativeEmojiLytImmediately();//隐藏表情栏
						if(ifDeleteText)
							mEditMsgText.setText("");
						String uniqContentFlag = NumUtil.getChatContentUniqueFlag();
						// The local send time is 14 digits, year first, down to seconds.
						ActivityMsgInfo mActivityMsgInfo = new ActivityMsgInfo(-1, myInfo, msgStr, new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA ).format(new Date()), false, 1, "", "", "", "", 0, 0);
						mActivityMsgInfo.setIsRecall(false);
						mActivityMsgInfo.setStatus(0);
						mActivityMsgInfo.setUniqueFlag(uniqContentFlag);
						mActivityMsgInfo.setAtPhoneNum(atPhone);
						// The local id ties this row to the server reply, which later sets its
						// msgId or marks it failed.
						int localId = ActivityMsgHelper.addMyActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), mActivityMsgInfo);
						
						// Reloads after 88 ms so the list shows the message just written to local
						// storage.
						myHandler.postDelayed(new Runnable(){

							@Override
							public void run() {
								msgData = ActivityMsgHelper.getActivityMsg(mActivity, myPhone, myActivityInfo.getInvitationId(), msgData,-1);
								msgAdapter.notifyDataSetChanged();
								scrollToEndFuc();
								mPullLyt.refreshPull();
								msgData.isEmpty();
							}
							}, 88);
						// atPhone is read here, before clearAtInfoLyt runs on the next line, so
						// the sender thread keeps the mention chosen for this message.
						new Thread(new SendMsgRunnable(msgStr,localId,0,uniqContentFlag,this, atPhone)).start();
						clearAtInfoLyt();
						// A TimerTask instance can be scheduled only once, so each delay gets its
						// own task; message 12 is posted about 1 s and again about 5 s after
						// sending.
						sendMsgTimer.schedule(new MyTimerTask(), 1000);
						sendMsgTimer.schedule(new MyTimerTask(), 5000);
						sendSuccess = true;
					}else{
						 MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
					}	
				}
			}else{
				 MyToastUtil.showToast(mActivity, "不能发送空白消息",screenWidth);
			}
		}else{
			if(myActivityInfo.getEventFlag()==3 || myActivityInfo.getEventFlag()==4){
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_chat_event_member),screenWidth);
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.not_event_member),screenWidth);
			}
		}
		return sendSuccess;
		
    }

	
	/**
	 * Fetches the profiles of message senders with flag 7 and caches each one. Without network it
	 * does nothing, and all errors are ignored.
	 */
	private void runGetAllMsgUsrInfo() {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				String postResult;
				JSONObject jsonObject ;
				String invitationId = myActivityInfo.getInvitationId();
				String strUrl = "https://service.example/memory/activities_msg?phone=" + myPhone
						+ "&"+ "security"+"="+MyAppSecurityUtil.createSecurityKey(myPhone)
						+ "&" + "id" + "=" + invitationId
						+ "&" + "flag" + "=" + "7";
				postResult = GetDataFromServer.getAesStringFromServer(strUrl);
				jsonObject = new JSONObject(postResult);
				JSONObject mJSONObject = (JSONObject) jsonObject.get("activityMsg");
				String status = mJSONObject.getString("status");
				
				if(status.contains("5200")){
					JSONArray msgUsrList = mJSONObject.getJSONArray("msgUsrList");
					for(int i=0;i<msgUsrList.length();i++){
						JSONObject jo =  msgUsrList.getJSONObject(i);
						String usrPhone = jo.getString("phone"); 
						String nickname = jo.getString("nickname");
						String sex = jo.getString("sex");
						String iconUrl = jo.getString("iconUrl");
						String iconName = jo.getString("iconName");
						String province = jo.getString("province");
						String city = jo.getString("city");
						MyUserInfo usrInfo = new MyUserInfo(usrPhone,nickname,iconUrl,iconName);
						usrInfo.setSex(sex);
						usrInfo.setProvinceAndCity(province, city);
						ActivityMsgHelper.putUsrInfo(mActivity, usrInfo);
					}
				}	
			}
		} catch (Exception e){
		}
	}
	
	
	
	/**
	 * 查看成员是否改变，并刷新消息
	 */
	private void runFreshAndGetMsg(final int minDuration, final boolean scrollToEnd,final int msgIdStart,final boolean reGetAllMsg,final JSONArray memberList) {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				// Skipped while no members are shown yet or the server list is empty.
				if(!showingUsrPhoneList.isEmpty() && memberList.length()>0){
					String usrPhoneNum;
					boolean sameMember = true;
					// For event flags 1 and 2 the member list is always treated as changed.
					// Otherwise it counts as unchanged only if the sizes match and every phone is
					// already shown.
					if(myActivityInfo.getEventFlag() == 1 || myActivityInfo.getEventFlag() == 2){
						sameMember = false;
					}else{
						if(memberList.length() == showingUsrPhoneList.size()){
							for(int i=0;i<memberList.length();i++){
								usrPhoneNum = memberList.getString(i);
								if(!showingUsrPhoneList.contains(usrPhoneNum)){
									sameMember = false;
									break;
								}
							}
						}else{
							sameMember = false;
						}
					}
					// Fetches at most once every 3000 ms; calls inside that window only rebuild
					// otherPhones below.
					if((System.currentTimeMillis() - getMsgInfoTs) > 3000){
						getMsgInfoTs =  System.currentTimeMillis();
						// withChatUsr is 0 for event flags 3 and 4 and 1 otherwise.
						refreshMsgData(minDuration,!sameMember,scrollToEnd,msgIdStart, reGetAllMsg,((myActivityInfo.getEventFlag()==3 || myActivityInfo.getEventFlag()==4)?0:1));
					}
					// Rebuilt from the list without our own phone: members A, me, B give "A;B".
					otherPhones = "";
					for(int i=0;i<memberList.length();i++){
						usrPhoneNum = memberList.getString(i);
						if(!usrPhoneNum.equals(myPhone)){
							otherPhones += (otherPhones.length()==0?usrPhoneNum:(";" + usrPhoneNum));
						}
					}
				}			
			}
			// Message 5 is sent while the pull layout's status is 2, even when there is no
			// network.
			if (mPullLyt.currentStatus==2){
				myHandler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
		}
	}
	

	//抓取消息，包括有新消息，
	private void runGetMsg(final int minDuration, final boolean ifRefreshMember, final boolean scrollToEnd,final int msgIdStart,final boolean reGetAllMsg, final int withChatUsr) {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				refreshMsgData(minDuration,ifRefreshMember,scrollToEnd,msgIdStart, reGetAllMsg,withChatUsr);
			}
			if (mPullLyt.currentStatus==2){
				myHandler.sendEmptyMessage(5);
			}
		} catch (Exception e) {
		}
	}
	
	private void refreshMsgData(final int minDuration, final boolean ifRefreshMember, final boolean scrollToEnd,final int msgIdStart,final boolean reGetAllChatUsrInfo,final int withChatUsr) throws Exception {
		long startTs = System.currentTimeMillis();
		String postResult;
		JSONObject jsonObject ;
		String invitationId = myActivityInfo.getInvitationId();
		
		int imgContentCount = 0;
		String strUrl = "https://service.example/memory/activities_msg?phone=" + myPhone
				+ "&"+ "security"+"="+MyAppSecurityUtil.createSecurityKey(myPhone)
				+ "&" + "id" + "=" + invitationId
				+ "&" + "flag" + "=" + "2"
				+ "&" + "msgidstart" + "=" + msgIdStart
				+ "&" + "maximglength" + "=" + maxChatBmpL
				+ "&" + "decode" + "=" + "1"
				+ "&" + "withchatusr" + "=" + withChatUsr;
		postResult = GetDataFromServer.getAesStringFromServer(strUrl);
		jsonObject = new JSONObject(postResult);
		JSONObject mJSONObject = (JSONObject) jsonObject.get("activityMsg");
		String status = mJSONObject.getString("status");
		// Only a status containing 5200 is processed; any other status leaves all fields
		// unchanged.
		if(status.contains("5200")){
			runGetMsgCount++;
			boolean reachLastestMsg = mJSONObject.getBoolean("reachLastestMsg");
			allowChat = mJSONObject.getBoolean("allowChat");
			rejectChatReason = mJSONObject.getString("rejectChatReason");

			String groupName = mJSONObject.getString("groupName");
			String groupDesc = mJSONObject.getString("groupDesc");
			myActivityInfo.setChatGroupName(groupName);
			myActivityInfo.setChatGroupDesc(groupDesc);
			ChatInfoLocalHelper.setGroupNameAndDesc(mActivity,myPhone,invitationId,groupName,groupDesc);

			chatGroupMemberCount = mJSONObject.getInt("groupMemberCount");
			myHandler.sendEmptyMessage(18);
			nowStr = mJSONObject.getString("now");
			msgAdapter.setNowTimeStr(mJSONObject.getString("now"));
			//获取所有成员
			if(ifRefreshMember){
				JSONArray memberList = mJSONObject.getJSONArray("memberList");
				memberCount = memberList.length();
				String usrPhone,nickname,sex,iconUrl,iconName,province,city;
				otherPhones = "";
				showingUsrPhoneList.clear();
				for(int i=0;i<memberList.length();i++){
					JSONObject jo =  memberList.getJSONObject(i);
					usrPhone = jo.getString("phone"); 
					if(usrPhone.equals(myPhone)){
						nickname = jo.getString("nickname");
						sex = jo.getString("sex");
						iconUrl = jo.getString("iconUrl");
						iconName = jo.getString("iconName");
						province = jo.getString("province");
						city = jo.getString("city");
						myInfo = new MyUserInfo(usrPhone,nickname,iconUrl,iconName);
						myInfo.setSex(sex);
						myInfo.setProvinceAndCity(province,city);
						ActivityMsgHelper.putUsrInfo(mActivity, myInfo);
						mRecordAudioHelper.setMyUserInfo(myInfo);
					}else{
						otherPhones += (otherPhones.length()==0?usrPhone:(";" + usrPhone));
					}
					//记录本地当前显示用户
					showingUsrPhoneList.add(usrPhone);
				}
				Message msg = new Message();
				msg.what = 4;
				msg.obj = memberList;
				myHandler.sendMessage(msg);
			}
			//获取未被获取的用户
			JSONArray msgUsrList = mJSONObject.getJSONArray("msgUsrList");
			String usrPhone,nickname,sex,iconUrl,iconName,province,city;
			for(int i=0;i<msgUsrList.length();i++){
				JSONObject jo =  msgUsrList.getJSONObject(i);
				usrPhone = jo.getString("phone"); 
				nickname = jo.getString("nickname");
				sex = jo.getString("sex");
				iconUrl = jo.getString("iconUrl");
				iconName = jo.getString("iconName");
				province = jo.getString("province");
				city = jo.getString("city");
				MyUserInfo usrInfo = new MyUserInfo(usrPhone,nickname,iconUrl,iconName);
				usrInfo.setSex(sex);
				usrInfo.setProvinceAndCity(province, city);
				ActivityMsgHelper.putUsrInfo(mActivity, usrInfo);
			}
			JSONArray recallMsgList = mJSONObject.getJSONArray("recallMsgList");
			//保存已撤回的消息
			if(recallMsgList.length()>0){
				ActivityMsgHelper.putActivityRecallMsgToLocal(mActivity, myPhone, invitationId, recallMsgList);
			}

			JSONArray msgList = mJSONObject.getJSONArray("msgList");
			//写入聊天内容
			if(msgList.length() > 0){
				unreadMsgNum += ActivityMsgHelper.putActivityMsgToLocal(mActivity, invitationId, msgList, myPhone);
			}
			//对最新的几张图片写入缓存
			if(msgIdStart>=0 && msgList.length()>0){
				String imgContent;
				String imgName;
				JSONObject jo;
				Bitmap mBmp;
				for(int i=msgList.length()-1 ;i>=0;i--){
					jo =  msgList.getJSONObject(i);
					imgContent = jo.getString("imgContent");
					imgName = jo.getString("imgName");
					if(!imgContent.isEmpty()){
						imgContentCount++;
						try {
							mBmp = MyBitmapUtil.stringToBmp(imgContent);
							mActivity.getMyChatImageCache().addBitmapToCache(imgName,mBmp);
							new Thread(new PutSmallImgToLocalRunnable(mBmp,imgName,this)).start();
	
						} catch (Exception e) {
						}
						if(imgContentCount>2){
							break;
						}
					}
				}
			}
			// A scroll to the end counts as reading everything. The latest timestamp is stored
			// locally only when nothing is unread. Otherwise it is kept in latestMsgTs.
			if(scrollToEnd)
				unreadMsgNum = 0;
			if(unreadMsgNum == 0){
				ActivityInfoHelper.setMsgTs(mActivity,myPhone,invitationId,mJSONObject.getString("latestMsgTs"));
			}else{
				latestMsgTs = mJSONObject.getString("latestMsgTs");
			}
			
			if(myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4){
				//更新本地群聊最新消息时间
				ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));
			}
			// Pads the call to at least minDuration: with minDuration 800 and a 300 ms fetch, this
			// sleeps 500 ms. It blocks the calling thread, so this method must not run on the main
			// thread.
			long gap = System.currentTimeMillis() - startTs;
			if(minDuration>gap){
				try {
					Thread.sleep(minDuration-gap);
				} catch (Exception e) {
				}
			}					
			Message message = new Message();
			message.what = 3;
			message.arg1 = (scrollToEnd?1:0);
			// The unread count goes to the handler only when the view is not scrolled to the end.
			message.arg2 = (scrollToEnd?0:unreadMsgNum);
			myHandler.sendMessage(message);
			//如果存在其它用户发来的消息，则通知handler
			if(msgList.length() > 0 && msgIdStart>0){
				JSONObject jo;
				for(int i=msgList.length()-1 ;i>=0;i--){
					jo =  msgList.getJSONObject(i);
					usrPhone = jo.getString("phone");
					if(!myPhone.equals(usrPhone)){
						myHandler.sendEmptyMessage(20);
						break;
					}
				}
			}
			// Counts other users' messages until the newest message is first reached. Counting
			// starts only when the first fetch that reached this branch brings more than 9 such
			// messages, then keeps adding: 12 on the first fetch and 5 on the next gives 17.
			if(!reachLastestMsgFisrtTime && msgIdStart>0){
				int otherUsrMsgCount = 0; 
				for(int i=0;i<msgList.length();i++){
					JSONObject jo =  msgList.getJSONObject(i);
					if(!myPhone.equals(jo.getString("phone")))
						otherUsrMsgCount++;
				}
				if(beforeMsgCount>0){
					beforeMsgCount+=otherUsrMsgCount;
				}else if(runGetMsgCount == 1 && otherUsrMsgCount>9){
					beforeMsgCount=otherUsrMsgCount;
				}
				if(beforeMsgCount>0 && reachLastestMsg){
					myHandler.sendEmptyMessage(19);
					msgAdapter.setShowNewMsgFlag(true);
				}
			}
			//获取所有未获取的用户信息
			if(reGetAllChatUsrInfo)
				myHandler.sendEmptyMessage(11);
			//是否已到达最新消息
			if (!reachLastestMsg){
				myHandler.sendEmptyMessage(31);
			}else{
				myHandler.sendEmptyMessage(32);
				reachLastestMsgFisrtTime = true;
			}
		}

	}
	
	

	private void runPutSmallImgToLocal(Bitmap bmp,String imgname){
		try {
			// Stored under ".chatImg" plus the image name as WEBP. Write errors are ignored.
			HandleLocalBitmap.writeImgFile(mActivity,".chatImg" + imgname,bmp,Bitmap.CompressFormat.WEBP);
		} catch (Exception e2) {
		}
	}

	/*
	 * 发送语音消息，成功后若有其它成员，则使用socket通知
	 */
	private void runSendVoice(int localId,String imgName,String uniqueFlag) {
		try{
			String postResult;
			JSONObject jsonObject ;
			String invitationId = myActivityInfo.getInvitationId();
			
			String strUrl = "https://service.example/memory/activities_msg?phone=" + myPhone
					+ "&"+ "security"+"="+MyAppSecurityUtil.createSecurityKey(myPhone)
					+ "&" + "id" + "=" + invitationId
					+ "&" + "flag" + "=" + "6"
					+ "&" + "img" + "=" + imgName
					+ "&" + "uniqueflag" + "=" + uniqueFlag;
			String sendEesult = GetDataFromServer.getAesStringFromServer(strUrl);
			jsonObject = new JSONObject(sendEesult);
			JSONObject mJSONObject = (JSONObject) jsonObject.get("activityMsg");
			String status = mJSONObject.getString("status");
			
			// Here the status must equal 5200 exactly. Other users are notified over the socket
			// only when there is at least one other member.
			if("5200".equals(status)){
				if(otherPhones.length()>0){
					try {
						mySocketClient.notifyOthersToGetActivityMsg(otherPhones, myActivityInfo.getInvitationId(), 0);
					} catch (Exception e) {
					}
				}
				int msgId = mJSONObject.getInt("msgId");
				String sendTs = mJSONObject.getString("now");
				msgAdapter.setNowTimeStr(sendTs);
				ActivityInfoHelper.setMsgTs(mActivity,myPhone,invitationId,mJSONObject.getString("latestMsgTs"));
				ActivityMsgHelper.setMyActivityMsgId(mActivity, myPhone, invitationId,localId,msgId, sendTs);

				if(myActivityInfo.getEventFlag() == 3 || myActivityInfo.getEventFlag() == 4){
					//更新本地群聊最新消息时间
					ChatInfoLocalHelper.setChatGroupLatestMsgTs(mActivity, myPhone, invitationId, mJSONObject.getString("latestMsgTs"));
				}

				Message message = new Message();
				message.what = 3;
				message.arg1 = 1;
				message.arg2 = 0;
				myHandler.sendMessage(message);
			}else if("5205".equals(status)){
				Message message = new Message();
				message.what=1;
				message.obj=mActivity.getString(R.string.activity_msg_limited);
				myHandler.sendMessage(message);
			}else if("5201".equals(status)){
				Message message = new Message();
				message.what=1;
				if(myActivityInfo.getEventFlag()==3 || myActivityInfo.getEventFlag()==4){
					message.obj=mActivity.getString(R.string.not_chat_event_member);
				}else{
					message.obj=mActivity.getString(R.string.not_event_member);
				}
				myHandler.sendMessage(message);
			}else if("5207".equals(status)){
				Message message = new Message();
				message.what=1;
				message.obj=mActivity.getString(R.string.limited_words);
				myHandler.sendMessage(message);
			}else if("5202".equals(status)){
				Message message = new Message();
				message.what=1;
				message.obj=mActivity.getString(R.string.i_am_chat_black_usr);
				myHandler.sendMessage(message);
			}else{
				Message message = new Message();
				message.what=1;
				message.obj=mActivity.getString(R.string.activity_send_msg_failed);
				myHandler.sendMessage(message);
			}

			// Every status other than 5200 marks the local message as failed. Message 17 carries
			// its local id.
			if(!"5200".equals(status)){
				ActivityMsgHelper.setMyActivityMsgSendFailed(mActivity, myPhone, invitationId,localId);
				Message msg = new Message();
				msg.what = 17;
				msg.arg1 = localId;
				myHandler.sendMessage(msg);
			}

		} catch (Exception e) {
		}
	}



	//发送消息线程
	private static class SendMsgRunnable implements Runnable {
		/**
		 * Holds the dialog weakly so a pending send thread does not keep it reachable.
		 */
		private WeakReference<ActivityMsgDialog> reference;
		String myMsgStr;
		int localId;
		int quoteMsgId;
		String uniqueFlag;
		String atPhoneNum;
		SendMsgRunnable(String sendMsgStr,int lId,int msgId,String ufg,ActivityMsgDialog d, String atPhoneNum){
			myMsgStr=sendMsgStr;
			localId= lId;
			quoteMsgId = msgId;
			uniqueFlag= ufg;
			this.atPhoneNum = atPhoneNum;
			reference = new WeakReference<ActivityMsgDialog>(d);
		}

	    @Override
	    public void run() {
	    	reference.get().runSendMsg(myMsgStr,localId,quoteMsgId,uniqueFlag, atPhoneNum);
	    }
	}


	//存储小图线程，用于存储小图到本地
	private static class PutSmallImgToLocalRunnable implements Runnable {
	
		private WeakReference<ActivityMsgDialog> reference;
		private Bitmap bmp;
		private String imgName;
		PutSmallImgToLocalRunnable(Bitmap bmp,String imgName,ActivityMsgDialog d){
			this.bmp = bmp;
			this.imgName = imgName;
			reference = new WeakReference<ActivityMsgDialog>(d);
		}

	    @Override
	    public void run() {
	    	reference.get().runPutSmallImgToLocal(bmp,imgName);
	    }
	}
	
}
