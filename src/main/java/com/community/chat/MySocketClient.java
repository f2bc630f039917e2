/*
 * Keeps one encrypted, line-based JSON connection to a chat server and turns what the server
 * pushes into local storage updates, notifications and screen refreshes. initial starts
 * connectToServer on a pool thread. That thread looks up the server address, opens the socket,
 * sends a handshake request and then blocks in receiveMsg, reconnecting one second after the
 * socket ends. Each outgoing message is wrapped as {"chat":{...}} and written AES-encrypted by
 * send, which holds back ordinary messages until connectedTs is set. handleMsg decodes incoming
 * lines on the socket thread and posts UI work to MyHandler, which runs handleMy on the thread
 * that built the client.
 */
package com.community.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.community.appointment.ActivityMsgDialog;
import com.community.appointment.ActivityMsgHelper;
import com.community.appointment.ActivityMsgInfo;
import com.community.appointment.MyActivityListDailog;
import com.community.dialog.VerifyDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.EncryptionUtil;
import com.my.other.FirstLoging;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.NotificationManagerUtils;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.CommunityLoginActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MySocketClient {
	
	/**
	 * Called from handleMsg on the socket thread, not the UI thread, when the server accepts a
	 * burn message.
	 */
	private SendBurnMsgListener mSendBurnMsgListener;
	/**
	 * socket, printWriter and reader are replaced together by connectLoop and nulled together by
	 * closeSocket. They are volatile because pool threads, the heart beat thread and the connect
	 * thread all read them.
	 */
	private volatile Socket socket=null;
	private volatile PrintWriter printWriter;
	private volatile BufferedReader reader;
	/**
	 * Created in the constructor, and created again lazily by initial and sendMsg after
	 * clearAllSocketInfo has shut it down and set it to null.
	 */
	private volatile ExecutorService threadPools=null;
	/**
	 * Held by the one thread that runs connectLoop; connectToServer only calls tryLock, so extra
	 * starts never queue up behind it.
	 */
	private final ReentrantLock connectLock=new ReentrantLock();
	/**
	 * False stops connectLoop, the heart beat loop and ordinary sends. It is set false on logout
	 * and by clearAllSocketInfo, and set true again by initial and by any sendMsg call that is not
	 * the closing logout message.
	 */
	private volatile boolean allowToConnect=true;
	/**
	 * The current screen. Many UI paths act only when it is a CommunityActivity, and toast texts
	 * are read from string resources through it.
	 */
	private Activity mActivity=null;
	public static final int SEND_MSG_CLIENT_LOGOUT=1;
	/**
	 * Empty means no user is set. Most senders and sendMsg drop their messages while it is empty,
	 * and requestHandshake skips the request.
	 */
	private volatile String mUserPhone="";
	/**
	 * Sent in the handshake answer and reset to 0 once the handshake completes, so later
	 * reconnects send 0.
	 */
	private volatile int isFromLogin=0;
	private MyApplication myApplication;
	private volatile long startConnectTs=0;
	/**
	 * Zero until a handshake-complete or heart beat reply arrives on the current socket, and send
	 * treats zero as the signal to hold back ordinary messages. connectLoop and reconnect reset it
	 * to zero.
	 */
	private volatile long connectedTs=0;
	
	/**
	 * Flag values for notifyOthersToGetActivityMsg. ACTIVITY_MSG_FLAG_EXTRA is also used when a
	 * group message is refused with TYPE_CLIENT_IM_BLACK_USR.
	 */
	public final static int ACTIVITY_MSG_FLAG_EXTRA=0;
	public final static int ACTIVITY_MSG_FLAG_ALL=1;
	/**
	 * Static, so it is shared by every instance and set from outside this class. While it is
	 * non-empty, foreground heart beats and getEventChatMemberInfo carry it together with
	 * eventType.
	 */
	public static String eventId="";
	public static int eventType=1;
	
	/**
	 * Static, so the five-second reconnect throttle is shared by all instances.
	 */
	private volatile static long reconnectTs=0l;
	
	/**
	 * Message type codes carried under the type key. The replies that handleMsg decodes use the
	 * same table, so these numbers must match the server's.
	 */
	private final int TYPE_HANDSHAKE_REQUEST=1;
	private final int TYPE_HANDSHAKE_QUENTION=2;
	private final int TYPE_HANDSHAKE_ANSWER=3;
	private final int TYPE_LOGOUT=4;
	private final int TYPE_CLIENT_LOGOUT=5;
	private final int TYPE_CLIENT_SEND_CHAT_MSG=6;
	private final int TYPE_CLIENT_SEND_CHAT_MSG_RESULT=7;
	private final int TYPE_CLIENT_GET_CHAT_MSG=8;
	private final int TYPE_CLIENT_NEW_MSG=9;
	private final int TYPE_CLIENT_MSG_READ=10;
	private final int TYPE_CLIENT_GET_MY_INFO=11;
	private final int TYPE_CLIENT_GET_MY_INFO_RESULT=12;
	private final int TYPE_CLIENT_HEART_BEAT=13;
	private final int TYPE_CLIENT_RECALL=14;
	private final int TYPE_CLIENT_RECALL_RESULT=15;
	private final int TYPE_CLIENT_CLEAR_RECALL_LIST=16;
	private final int TYPE_CLIENT_CHAT_USR_INFO=17;
	private final int TYPE_CLIENT_NEW_ACTIVITY_MSG=18;
	private final int TYPE_CLIENT_GET_NEW_ACTIVITY_MSG=19;
	private final int TYPE_CLIENT_SEND_PAID_CHAT_MSG=20;
	private final int TYPE_CLIENT_NEW_ACTIVITY_APPLICATION=21;
	private final int TYPE_CLIENT_ACTIVITY_BE_ACCEPTED=22;
	private final int TYPE_CLIENT_ACTIVITY_NOT_BE_ACCEPTED=23;
	private final int TYPE_CLIENT_ACTIVITY_BE_REMOVED=24;
	private final int TYPE_CLIENT_VERIFY=25;
	private final int TYPE_CLIENT_BMP=26;
	private final int TYPE_CLIENT_SEND_CHAT_BMP_MSG_RESULT=27;
	private final int TYPE_CLIENT_SEND_LOCATION_MSG=28;
	private final int TYPE_CLIENT_SEND_EVENT_IMG_MSG=29;
	private final int TYPE_CLIENT_SEND_EVENT_LOCATION_MSG=30;
	private final int TYPE_CLIENT_SEND_VOICE=31;
	private final int TYPE_CLIENT_SEND_CHAT_VOICE_MSG_RESULT=32;
	private final int TYPE_CLIENT_SEND_CHAT_BURN_MSG=33;
	private final int TYPE_CLIENT_SEND_CHAT_MSG_BURN_RESULT=34;
	private final int TYPE_CLIENT_SEND_VIDEO=35;
	private final int TYPE_CLIENT_SEND_VIDEO_RESULT=36;
	private final int TYPE_CLIENT_SEND_CHAT_BURN_VIDEO_MSG=37;
	private final int TYPE_CLIENT_PUSH_IMG=38;
	private final int TYPE_MY_IMG_BE_PUSHED_TO_HOT=39;
	private final int TYPE_CLIENT_SEND_USR_IMG_SHARE_MSG=40;
	private final int TYPE_CLIENT_SEND_CHAT_SHARE_IMG_MSG_RESULT=41;
	private final int TYPE_CLIENT_SEND_USR_INFO_SHARE_MSG=42;
	private final int TYPE_CLIENT_SEND_CHAT_SHARE_USR_INFO_MSG_RESULT=43;
	private final int TYPE_CLIENT_SEND_EVENT_SHARE_MSG=44;
	private final int TYPE_CLIENT_SEND_CHAT_SHARE_EVENT_MSG_RESULT=45;
	private final int TYPE_CLIENT_EVENT_CHAT_MEMBER=46;
	private final int TYPE_CLIENT_NOT_EVENT_MEMBER=47;
	private final int TYPE_CLIENT_GROUP_BE_REMOVED=48;
	private final int TYPE_CLIENT_SEND_IMG_EMOJI=49;
	private final int TYPE_CLIENT_SEND_GIF_EMOJI=50;
	private final int TYPE_CLIENT_SEND_CHAT_IMG_EMOJI_MSG_RESULT=51;
	private final int TYPE_CLIENT_SEND_CHAT_GIF_EMOJI_MSG_RESULT=52;
	private final int TYPE_CLIENT_SEND_EVENT_EMOJI_MSG_IMG=53;
	private final int TYPE_CLIENT_SEND_EVENT_EMOJI_MSG_GIF=54;
	private final int TYPE_CLIENT_SEND_EVENT_VIDEO_MSG=55;
	private final int TYPE_CLIENT_SEND_QUESTION_SHARE_MSG=56;
	private final int TYPE_CLIENT_SEND_CHAT_SHARE_QUESTION_MSG_RESULT=57;
	private final int TYPE_CLIENT_IM_BLACK_USR=58;
	private final int TYPE_CLIENT_SEND_FILE=59;
	private final int TYPE_CLIENT_SEND_FILE_RESULT=60;
	private final int TYPE_CLIENT_SEND_EVENT_FILE_MSG=61;
	private final int TYPE_CLIENT_SEND_WEB_MSG=62;
	private final int TYPE_CLIENT_SEND_WEB_MSG_RESULT=63;
	/**
	 * Zero is also the value msgType keeps in send when no parse happened; see the retry rule
	 * there.
	 */
	private final int TYPE_HANDSHAKE_COMPLETE=0;
	
	/**
	 * Keys of the inner JSON object. Several constants share the key result, and some senders
	 * reuse chatImgName and chatImgUrl for other data, such as a web title or an event id.
	 */
	private final String JSON_KEY_IS_DECODED="decodedChatMsg";
	private final String JSON_KEY_EVENT_MEMBER_LIST="eventMemberList";
	private final String JSON_KEY_CLEAR_SYS_MSG="clearSysMsg";
	private final String JSON_KEY_EVENT_ACTUAL_MEMBER_LIST="eventActualMemberList";
	private final String JSON_KEY_NAME_IN_GROUP_LIST="nameInGroupList";
	private final String JSON_KEY_GROUP_ONLINE_USR_COUNT="groupOnlineUsrCount";
	private final String JSON_KEY_INVITATION_ID="invitationId";
	private final String JSON_KEY_CHAT="chat";
	private final String JSON_KEY_MSG_TYPE="type";
	private final String JSON_KEY_PHONE="phone";
	private final String JSON_KEY_TARGET_PHONE="targetPhone";
	private final String JSON_KEY_RANDOM="random";
	private final String JSON_KEY_ANSWER="answer";
	private final String JSON_KEY_IS_FROM_LOGIN="isFromLogin";
	private final String JSON_KEY_DEVICE_ID="deviceID";
	private final String JSON_KEY_CHAT_CONTENT="chatContent";
	private final String JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG="chatContentUniqueFlag";
	private final String JSON_KEY_GENERATED_AI_MSG="genAiMsg";
	private final String JSON_KEY_CHAT_FLAG="flag";
	private final String JSON_KEY_SEND_CHAT_RESULT="result";
	private final String JSON_KEY_GET_CHAT_RESULT="result";
	private final String JSON_KEY_CHAT_LIST="chatList";
	private final String JSON_KEY_RECALL_LIST="recallList";
	private final String JSON_KEY_HEART_BEAT_TS="heartBeatTs";
	private final String JSON_KEY_HEART_BEAT_TS_STR="heartBeatTsStr";
	private final String JSON_KEY_EVENT_MEMBER_COUNT="eventMemberCount";
	private final String JSON_KEY_HEART_BEAT_TYPE="heartBeatType";
	private final String JSON_KEY_CHAT_IMG_NAME="chatImgName";
	private final String JSON_KEY_WITH_PUSH_INFO="withPushInfo";
	private final String JSON_KEY_PUSH_ID="pushId";
	private final String JSON_KEY_EVENT_ID="eventId";
	private final String JSON_KEY_EVENT_TYPE="eventType";
	private final String JSON_KEY_TIME="time";
	private final String JSON_KEY_MAX_READ_ID="id";
	private final String JSON_KEY_RECALL_RESULT="result";
	private final String JSON_KEY_RECALL_MSG_ID="recallMsgId";
	private final String JSON_KEY_SEND_MSG_ID="sendMsgId";
	private final String JSON_KEY_CONTENT_TYPE="contentType";
	private final String JSON_KEY_CLEAR_RECALL_LIST_FROM_ID="clearRecallListFromId";
	private final String JSON_KEY_EVENT_CHAT_MSG_ID="eventMsgId";
	private final String JSON_KEY_EVENT_CHAT_LOCAL_ID="eventLocalId";
	private final String JSON_KEY_CHAT_USR_LIST="chatUsrList";
	private final String JSON_KEY_PUSH_INFO_LIST="pushInfoList";
	private final String JSON_KEY_PUSH_TITLE="pushTitle";
	private final String JSON_KEY_PUSH_CONTENT="pushContent";
	public final String JSON_KEY_ID_CARD_NUM="idNum";
	public final String JSON_KEY_REAL_NAME="realName";
	public final String JSON_KEY_RESULT="result";
	public final String JSON_KEY_CHAT_IMG_URL="chatImgUrl";
	public final String JSON_KEY_MSG_IMG_MAX_LENGTH="msgImgMaxLength";
	public final String JSON_KEY_VIDEO_MD5="videoMd5";
	public final String JSON_KEY_LATITUDE="latitude";
	public final String JSON_KEY_LONGITUDE="longitude";
	public final String JSON_KEY_LOCATION_DESC="locationDesc";
	public final String JSON_KEY_LOCATION_ADDR="locationAddr";
	public final String JSON_KEY_POI_ID_GAODE="poiIdGaode";
	public final String JSON_KEY_GET_ACTIVITY_MSG_FLAG="getActivityMsgFlag";
	public final String JSON_KEY_CHAT_QUOTE_PHONE="chatQuotePhone";
	public final String JSON_KEY_CHAT_QUOTE_ID="chatQuoteId";
	public final String JSON_KEY_IS_EVENT_MEMBER="isEventMember";
	public final String JSON_KEY_HEART_BEAT_NOW="heartBeatNow";
	public final String JSON_KEY_FILE_LENGTH_BYTE="fileLengthByte";
	/**
	 * Time of the last line written or read, updated by send and by receiveMsg.
	 */
	private long socketTimeStamp=0;
	/**
	 * heartBeatThread runs heatBeat. heartBeatThreadId tells a running loop whether it is still
	 * the current one.
	 */
	private volatile Thread heartBeatThread=null;
	private final int heartBeatInteval=5*1000;//5s
	/**
	 * heartBeatSendTs is the timestamp put into the last heart beat. heartBeatRecieveTs is the
	 * timestamp the server echoed back last, so the two are equal only when the latest heart beat
	 * was answered.
	 */
	private volatile long heartBeatSendTs=0;
	private volatile long heartBeatRecieveTs=0;
	private Object mObject1=new Object();
	
	/**
	 * what codes for MyHandler. Each one selects a case in handleMy, which runs on the handler's
	 * thread.
	 */
	private final int MSG_LOGOUT=1;
	private final int MSG_TOAST=2;
	private final int MSG_REFRESH_CHAT_LIST=3;
	private final int MSG_REFRESH_ACTIVITY_MSG=4;
	private final int MSG_PAY_TO_CHAT=5;
	private final int MSG_HANDLE_PUSH_INFO=6;
	private final int MSG_GET_NEW_APPLICATION_OF_ACTIVITY=7;
	private final int MSG_BE_ACCEPTED_TO_ACTIVITY=8;
	private final int MSG_NOT_BE_ACCEPTED_TO_ACTIVITY=9;
	private final int MSG_BE_REMOVED_TO_ACTIVITY=10;
	private final int MSG_REFRESH_CHAT_LIST_NOT_REFRESH_MUTUAL=11;
	private final int MSG_SEND_BURN_MSG_RESULT=12;
	private final int MSG_HEART_BEAT_EVENT_CHAT=13;
	private final int MSG_BE_REMOVED_FROM_GROUP=14;
	private final int MSG_NOTIFY_ACTIVITY_MSG=15;
	private MyHandler myHandler;
	private ActivityMsgDialog.RefreshActivityMsg mRefreshActivityMsg=null;
	private MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener=null;
	private RefreshGroupChatListListener mRefreshGroupChatListListener=null;
	private Object mObject2=new Object();
	
	/**
	 * Result codes the server returns for a sent chat message. handleMsg maps most of them to
	 * string resources shown in a toast.
	 */
	private final int SEND_SUCCESSFULLY=1;
	private final int SEND_MYSQL_FAILED=2;
	private final int SEND_NOT_MUTUAL_FANS=3;
	private final int SEND_TOO_MUCH=4;
	private final int SEND_TOO_MUCH_PAID_INFO=5;
	private final int SEND_I_AM_IN_BLACKLIST=6;
	private final int SEND_TARGET_ACCOUNT_BE_CLEARED=7;
	private final int SEND_TOO_MUCH_SAME_CONTENT=8;
	private final int SEND_I_AM_BLACK_USR=9;
	private final int SEND_CONTAIN_LIMITED_WORDS=10;
	private VerifyDialog.VerifyListener myVerifyListener=null;
	/**
	 * Raised by connectLoop, closeSocket and startHeartBeat. A heatBeat loop that was started with
	 * an older value stops at its next check.
	 */
	private volatile int heartBeatThreadId=0;
	/**
	 * Screen width in pixels, used for toast layout and for the image size limit sent in the
	 * handshake request.
	 */
	private int screenWidth;
	
	/**
	 * The last server time string from a heart beat reply, kept public for other classes to read.
	 */
	public String nowStr="";
	
	/**
	 * Recall result codes. RECALL_MYSQL_ERROR and RECALL_OVER_TIME produce toasts;
	 * RECALL_SUCCESSFULLY marks the message as recalled in local storage.
	 */
	private final int RECALL_SUCCESSFULLY=1;
	private final int RECALL_MYSQL_ERROR=0;
	private final int RECALL_OVER_TIME=2;
	
	/**
	 * Receives event member data from heart beat replies and member-list replies, through handleMy
	 * on the handler thread.
	 */
	private EventChatListener mEventChatListener=null;
	
	/**
	 * Pool task for send. The weak reference means a queued task does not keep the client
	 * reachable.
	 */
	private static class SendRunnable implements Runnable{
		private String content;
		private boolean ifClose=false;
		WeakReference<MySocketClient> reference;
		SendRunnable(String content,boolean ifClose,MySocketClient c){
			this.content=content;
			this.ifClose=ifClose;
			this.reference=new WeakReference<>(c);
		}
		@Override
		public void run() {
			reference.get().send(content,ifClose);
		}
	}
	
	/**
	 * Writes a received chat image to local storage, off the socket thread, so reading can
	 * continue.
	 */
	private static class PutImgToLocalRunnable implements Runnable{
		private Bitmap bmp;
		private String imgName;
		private WeakReference<MySocketClient> reference;
		PutImgToLocalRunnable(Bitmap bmp,String imgName,MySocketClient d){
			this.bmp=bmp;
			this.imgName=imgName;
			reference=new WeakReference<>(d);
		}
		@Override
		public void run() {
			reference.get().runPutImgToLocal(bmp, imgName);
		}
	}
	
	/**
	 * Runs clearSysMsg, a blocking HTTP call, on its own thread so the socket thread keeps
	 * reading.
	 */
	private static class ClearSysMsgRunnable implements Runnable{
		WeakReference<MySocketClient> reference;
		public ClearSysMsgRunnable(MySocketClient c){
			reference=new WeakReference<>(c);
		}
		@Override
		public void run() {
			reference.get().clearSysMsg();
		}
	}
	
	/**
	 * Thread task for sendImgBmp. sendChatImgBmpInNewThread starts each one on a fresh thread
	 * instead of the pool.
	 */
	private static class SendChatImgRunnable implements Runnable{
		String targetPhone;
		String chatFlag;
		String chatImgName;
		String chatImgUrl;
		String contentUniqFlag;
		WeakReference<MySocketClient> reference;
		public SendChatImgRunnable(String targetPhone,String chatFlag,String chatImgName,
				String chatImgUrl,String contentUniqFlag,MySocketClient c){
			this.targetPhone=targetPhone;
			this.chatFlag=chatFlag;
			this.chatImgName=chatImgName;
			this.chatImgUrl=chatImgUrl;
			this.contentUniqFlag=contentUniqFlag;
			reference=new WeakReference<>(c);
		}
		@Override
		public void run() {
			reference.get().sendImgBmp(targetPhone, chatFlag, chatImgName, chatImgUrl, contentUniqFlag);
		}
	}
	
	/**
	 * Same as SendChatImgRunnable but for group images; it calls sendActivityImgBmp with the local
	 * id of the group message.
	 */
	private static class SendActivityChatImgRunnable implements Runnable{
		String phone;
		String otherPhones;
		String invitationId;
		String imgName;
		String uniqContentFlag;
		int localId;
		WeakReference<MySocketClient> reference;
		public SendActivityChatImgRunnable(String phone,String otherPhones,String invitationId,
				String imgName,String uniqContentFlag,int localId,MySocketClient c){
			this.phone=phone;
			this.otherPhones=otherPhones;
			this.invitationId=invitationId;
			this.imgName=imgName;
			this.uniqContentFlag=uniqContentFlag;
			this.localId=localId;
			reference=new WeakReference<>(c);
		}
		@Override
		public void run() {
			reference.get().sendActivityImgBmp(phone, otherPhones, invitationId, imgName, uniqContentFlag, localId);
		}
	}
	
	/**
	 * Pool task that enters connectToServer; initial submits one on each call.
	 */
	private static class InitialRunnable implements Runnable{
		WeakReference<MySocketClient> reference;
		public InitialRunnable(MySocketClient c){
			reference=new WeakReference<>(c);
		}
		@Override
		public void run() {
			reference.get().connectToServer();
		}
	}
	/**
	 * Carries the heartBeatThreadId that was current when startHeartBeat created it, so heatBeat
	 * can tell when it has been replaced.
	 */
	private static class HeartBeatRunnable implements Runnable{
		WeakReference<MySocketClient> reference;
		private int heartBeatThreadId;
		public HeartBeatRunnable(MySocketClient c,int heartBeatThreadId){
			reference=new WeakReference<>(c);
			this.heartBeatThreadId=heartBeatThreadId;
		}
		@Override
		public void run() {
			reference.get().heatBeat(heartBeatThreadId);
		}
	}

	
	/**
	 * Static with a weak reference, so pending messages do not keep the client reachable. Messages
	 * that arrive after the client has been collected are dropped.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<MySocketClient> reference;
		MyHandler(MySocketClient c){
			reference=new WeakReference<>(c);
		}
		
		@Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            MySocketClient c=reference.get();
            if(c!=null)
            	c.handleMy(msg);
        }
	}
	
	/**
	 * Set by a group chat screen. handleMy calls refreshGroupChatList and notification for
	 * activity-message events, and refreshGroupChatList for group removal.
	 */
	public static interface RefreshGroupChatListListener{
		public void refreshGroupChatList();
		public void notification(String eventId);
	}
	
	/**
	 * Callback fired on the socket thread when the server reports a burn message as sent.
	 */
	public static interface SendBurnMsgListener{
		public void sendSuccessfully();
	}

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so handleMy runs
	 * on whichever thread builds the client. It throws when that thread has no Looper; the
	 * exception is swallowed here and the fields after it stay unset, though initial still creates
	 * the pool lazily.
	 */
	public MySocketClient(MyApplication myApplication){
		this.myApplication=myApplication;
		try{
			myHandler=new MyHandler(this);
			threadPools=Executors.newCachedThreadPool();
			DisplayMetrics dm=new DisplayMetrics();
			screenWidth=myApplication.getResources().getDisplayMetrics().widthPixels;
		}catch(Exception ex){}
	}
	
	/**
	 * Besides UI work, this screen is the Context passed to the local storage helpers in handleMsg
	 * and the source of getString for toast texts.
	 */
	public void setActivity(Activity mActivity){
		this.mActivity=mActivity;
	}
	
	/**
	 * Starts a connection for myPhone; isFromLogin goes into the handshake answer. If a connect
	 * loop is already running, the new task returns at once and the running loop uses the new
	 * phone at its next connect.
	 */
	public void initial(int isFromLogin,String myPhone){
		try{
			mUserPhone=myPhone;
			allowToConnect=true;
			this.isFromLogin=isFromLogin;
			if(threadPools==null)
				threadPools=Executors.newCachedThreadPool();
			threadPools.execute(new InitialRunnable(this));
		}catch(Exception ex){
		}
	}
	
	/**
	 * True when the last echoed heart beat was sent less than 8 s ago, which with a 5 s send
	 * interval allows one late reply. Example: a beat sent at t=100000 is echoed; at now=107000
	 * the difference is 7000 < 8000, so true; at 108500 it is false until the next echo.
	 */
	public boolean isHeartBeatAvailable(){
		return System.currentTimeMillis()-heartBeatRecieveTs<(8*1000);
	}
	
	/**
	 * Requires a socket that exists, is connected, is not closed, and has neither direction shut
	 * down. Any exception yields false.
	 */
	public boolean isSocketAvailable(){
		boolean available=false;
		try{
			if(socket!=null&&socket.isConnected()&&(!socket.isClosed())&&(!socket.isInputShutdown())&&(!socket.isOutputShutdown())){
				available=true;
			}
		}catch(Exception ex){}
		return available;
	}
	
	// One connecting loop at a time: a second start returns at once and the running loop serves it (it reads
	// mUserPhone again at each connect); a loop that ends checks allowToConnect once more after letting go.
	private void connectToServer(){
		while(allowToConnect&&connectLock.tryLock()){
			try{
				connectLoop();
			}finally{
				connectLock.unlock();
			}
		}
	}
	
	/**
	 * Runs until allowToConnect is false. Each pass closes any old socket; when the network is up
	 * it fetches the server address, connects, sends the handshake request and blocks in
	 * receiveMsg. Whatever ends the pass, the finally block closes the socket and waits one
	 * second. Without a network a pass does only that, so it polls once per second.
	 */
	private void connectLoop(){
		closeSocket();
		
		while(allowToConnect){
			try{
				if(MyNetWorkUtil.isNetworkAvailable(myApplication)){
					// The lookup result must parse as JSON with a chatAdress object holding ip and
					// port. The port comes as a string, hence parseInt. Any failure lands in the
					// catch, and the loop retries after the pause.
					String strUrl="https://chat-server.example/memory/chat_ip";
					String result=GetDataFromServer.getAesStringFromServer(strUrl);
					JSONObject mJSONObjectAll=new JSONObject(result);
					JSONObject mJSONObject=(JSONObject)mJSONObjectAll.get("chatAdress");
					String ip=mJSONObject.getString("ip");
					int port=Integer.parseInt(mJSONObject.getString("port"));
					// Setting connectedTs back to zero makes send hold ordinary messages until
					// this socket's handshake completes. Raising heartBeatThreadId stops any heart
					// beat loop left from the previous socket.
					startConnectTs=System.currentTimeMillis();
					connectedTs=0l;
					heartBeatThreadId++;
					socket=new Socket(ip,port);
					// The 8 s read timeout makes readLine return control periodically. receiveMsg
					// ignores the timeout and checks the socket again.
					socket.setSoTimeout(1000*8);
					socket.setKeepAlive(true);
					// Autoflush is off, so send calls flush after each line.
					printWriter=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"UTF-8")),false);
					reader=new BufferedReader(new InputStreamReader(socket.getInputStream(),"UTF-8"));
					// The request goes through the pool like any other message. send lets
					// handshake types through even though connectedTs is still zero.
					requestHandshake();
					
					// Blocks until the stream ends or the socket is closed, for example by
					// reconnect from the heart beat loop.
					receiveMsg();
				}
			}catch(Exception ex){
			}finally{
				closeSocket();
				// The pause makes a failing server or address lookup get retried once per second
				// instead of in a tight loop.
				SystemClock.sleep(1000);
			}
		}
	}
	
	/**
	 * Step one of the handshake; the server answers with TYPE_HANDSHAKE_QUENTION, handled in
	 * handleMsg. The image limit is 35% of the screen width, truncated: a width of 1080 px gives
	 * (int)378.0 = 378.
	 */
	private void requestHandshake() throws Exception{
		if(mUserPhone.isEmpty())
			return;
		JSONObject mJSONObject=new JSONObject();
		mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_HANDSHAKE_REQUEST);
		mJSONObject.put(JSON_KEY_MSG_IMG_MAX_LENGTH,(int)(screenWidth*0.35f));
		mJSONObject.put(JSON_KEY_PHONE, mUserPhone);
		// JSONStringer produces the compact envelope string that send encrypts; handleMsg reads
		// the inner object back under the same chat key.
		String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
		sendMsg(resultJson,false);
	}
	
	
	/**
	 * Runs on heartBeatThread: send a beat, sleep 5 s, then compare timestamps. If the server did
	 * not echo the last beat, reconnect closes the socket so connectLoop starts over. If the
	 * throttle makes reconnect return false, the loop keeps running and checks again next round.
	 */
	private void heatBeat(int heartBeatThreadId){
		while(allowToConnect&&heartBeatThreadId==this.heartBeatThreadId){
			try{
				sendHeartBeat();
				// SystemClock.sleep ignores interrupts, so the interrupt from closeSocket or
				// startHeartBeat does not cut this wait short. The id check after it is what stops
				// a replaced loop.
				SystemClock.sleep(5000);
				if(heartBeatThreadId!=this.heartBeatThreadId)
					break;
				// Example: a beat sent with ts 1000 and echoed gives 1000 == 1000, and the loop
				// goes on. If no echo arrived, heartBeatRecieveTs still holds an older value (0
				// right after startHeartBeat), and the mismatch triggers reconnect.
				if(heartBeatSendTs!=heartBeatRecieveTs)
					if(reconnect())
						break;
			}catch(Exception ex){}
		}
	}
	
	/**
	 * type 1 means a CommunityActivity in the foreground and 0 anything else. Only a foreground
	 * beat carries the current event, and replies with event member data are forwarded to the
	 * event listener.
	 */
	private void sendHeartBeat(){
		try{
			int type=0;
			if(mActivity instanceof CommunityActivity){
				CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
				type=mCommunityActivity.getIsPaused()?0:1;
			}
			// Stored before the message is queued, so an echo can never be compared against the
			// timestamp of an earlier beat.
			heartBeatSendTs=System.currentTimeMillis();
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_HEART_BEAT);
			// Sent as a string and parsed back with Long.parseLong when echoed, so the exact long
			// value comes back for the equality test.
			mJSONObject.put(JSON_KEY_HEART_BEAT_TS_STR, String.valueOf(heartBeatSendTs));
			mJSONObject.put(JSON_KEY_HEART_BEAT_TYPE, type);
			if(!eventId.isEmpty()&&type==1){
				mJSONObject.put(JSON_KEY_EVENT_ID, eventId);
				mJSONObject.put(JSON_KEY_EVENT_TYPE, eventType);
			}
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){
		}
	}
	
	/**
	 * Asks for the member list of the current event. handleMsg handles the reply the same way as
	 * event data that arrives with a heart beat.
	 */
	public void getEventChatMemberInfo(){
		try{
			if(!eventId.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_EVENT_CHAT_MEMBER);
				mJSONObject.put(JSON_KEY_EVENT_ID, eventId);
				mJSONObject.put(JSON_KEY_EVENT_TYPE, eventType);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Entry point for every outgoing message. It drops messages while no user is set, re-enables
	 * connecting unless this is the closing logout message, and recreates the pool if
	 * clearAllSocketInfo removed it. It then hands the text to send on a pool thread, so callers
	 * never block on the network. Each send runs as its own pool task, so messages are not ordered
	 * relative to each other.
	 */
	public void sendMsg(String content,boolean ifClose){
		try{
			if(!mUserPhone.isEmpty()){
				if(!ifClose)
					allowToConnect=true;
				if(threadPools==null)
					threadPools=Executors.newCachedThreadPool();
				threadPools.execute(new SendRunnable(content,ifClose,this));
			}
		}catch(Exception ex){}
    }
	
	/**
	 * Tells targetPhones, passed as one string, to fetch new group messages for invitationId.
	 * handleMsg reads a flag under the same key from TYPE_CLIENT_GET_NEW_ACTIVITY_MSG and passes
	 * it on as arg1.
	 */
	public void notifyOthersToGetActivityMsg(String targetPhones,String invitationId,int flag){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_NEW_ACTIVITY_MSG);
			mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhones);
			mJSONObject.put(JSON_KEY_INVITATION_ID, invitationId);
			mJSONObject.put(JSON_KEY_GET_ACTIVITY_MSG_FLAG, flag);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	/**
	 * This and the four notifyOthers methods below send only a type and targetPhone. They do no
	 * phone check of their own, but sendMsg still drops them while no user is set.
	 */
	public void notifyOthersToCheckApplicationOfActivity(String targetPhone){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_NEW_ACTIVITY_APPLICATION);
			mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	public void notifyOthersNotBeAcceptedToActivity(String targetPhone){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_ACTIVITY_NOT_BE_ACCEPTED);
			mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	public void notifyOthersBeRemovedFromActivity(String targetPhone){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_ACTIVITY_BE_REMOVED);
			mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	public void notifyOthersBeRemovedFromGroup(String targetPhone){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_GROUP_BE_REMOVED);
			mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	public void notifyOthersBeAcceptedToActivity(String targetPhone){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_ACTIVITY_BE_ACCEPTED);
			mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	/**
	 * Paid chat message. The phone check here and the one in sendMsg mean nothing is built or sent
	 * while no user is set.
	 */
	public void sendPaidChatMsg(String targetPhone,String content,String chatFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_PAID_CHAT_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE, mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, content);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Burn-after-reading message. The answer arrives as TYPE_CLIENT_SEND_CHAT_MSG_BURN_RESULT, and
	 * on success the image name it carries is passed to the chat dialog.
	 */
	public void sendChatBurnMsg(String targetPhone,
			String content,String chatFlag,String contentUniqFlag,String imgName){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_SEND_CHAT_BURN_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, content);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Burn video message. imgUrl and md5 are added only when non-empty; a null in either throws
	 * inside the try, so the message is silently not sent.
	 */
	public void sendChatBurnVideoMsg(String targetPhone,
			String content,String chatFlag,String contentUniqFlag,String imgName,String imgUrl,
			String md5){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_SEND_CHAT_BURN_VIDEO_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, content);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				if(!imgUrl.isEmpty())
					mJSONObject.put(JSON_KEY_CHAT_IMG_URL, imgUrl);
				if(!md5.isEmpty())
					mJSONObject.put(JSON_KEY_VIDEO_MD5, md5);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Plain text message. handleMsg reads flag and time back from TYPE_CLIENT_SEND_CHAT_MSG_RESULT
	 * to update the stored copy of this message.
	 */
	public void sendChatMsg(String targetPhone,String content,String chatFlag,String contentUniqFlag,
			Boolean geneAi){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_CHAT_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, content);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				mJSONObject.put(JSON_KEY_GENERATED_AI_MSG, geneAi);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Uses the same type code as sendChatMsg, adding the quoted message's phone and id.
	 */
	public void sendQuoteChatMsg(String targetPhone,String content,String chatFlag,String contentUniqFlag,
			String quotePhone,int quoteId,Boolean geneAi){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_CHAT_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, content);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				mJSONObject.put(JSON_KEY_CHAT_QUOTE_PHONE, quotePhone);
				mJSONObject.put(JSON_KEY_CHAT_QUOTE_ID, quoteId);
				mJSONObject.put(JSON_KEY_GENERATED_AI_MSG, geneAi);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Shares an image by name. Its result, TYPE_CLIENT_SEND_CHAT_SHARE_IMG_MSG_RESULT, is stored
	 * with content type 10.
	 */
	public void sendShareImgMsg(String targetPhone,String imgName,String chatFlag,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_USR_IMG_SHARE_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Web link message. The title travels under the chatImgName key and the URL under chatImgUrl;
	 * its result is stored with content type 17.
	 */
	public void sendWebMsg(String targetPhone,String webtitle,String webUrl,String chatFlag,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_WEB_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, webtitle);
				mJSONObject.put(JSON_KEY_CHAT_IMG_URL, webUrl);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * The question id travels as chatContent; the result is stored with content type 15.
	 */
	public void sendShareQuestionMsg(String targetPhone,String questionId,String chatFlag,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_QUESTION_SHARE_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, questionId);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * The shared user's phone travels as chatContent; the result is stored with content type 11.
	 */
	public void sendShareUsrMsg(String targetPhone,String shareUsrPhone,String chatFlag,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_USR_INFO_SHARE_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT, shareUsrPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * The event id travels under the chatImgName key; the result is stored with content type 12.
	 */
	public void sendShareEventMsg(String targetPhone,String eventId,String chatFlag,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_EVENT_SHARE_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, eventId);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Group location message. otherPhones goes under targetPhone as one string, and invitationId
	 * names the group.
	 */
	public void sendActivityLocationMsg(String invitationId,String desc,String addr,
			double lat,double lon,String otherPhones,String poiIdGaode){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_SEND_EVENT_LOCATION_MSG);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_INVITATION_ID, invitationId);
				mJSONObject.put(JSON_KEY_LOCATION_DESC, desc);
				mJSONObject.put(JSON_KEY_LOCATION_ADDR, addr);
				mJSONObject.put(JSON_KEY_LATITUDE, lat);
				mJSONObject.put(JSON_KEY_LONGITUDE, lon);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, otherPhones);
				mJSONObject.put(JSON_KEY_POI_ID_GAODE, poiIdGaode);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Group file message. The fileLengthKb value goes out under the fileLengthByte key and the md5
	 * under videoMd5, the same keys sendChatFile uses.
	 */
	public void sendActivityFileMsg(String invitationId,String fileName,String fileUrl,long fileLengthKb,
			String otherPhones,String fileMd5){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_SEND_EVENT_FILE_MSG);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_INVITATION_ID, invitationId);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, fileName);
				mJSONObject.put(JSON_KEY_CHAT_IMG_URL, fileUrl);
				mJSONObject.put(JSON_KEY_FILE_LENGTH_BYTE, fileLengthKb);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, otherPhones);
				mJSONObject.put(JSON_KEY_VIDEO_MD5, fileMd5);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Private location message with the description, address, coordinates and the poiIdGaode
	 * value.
	 */
	public void sendChatLocationMsg(String targetPhone,String chatFlag,String contentUniqFlag,
			String desc,String addr, double lat,double lon,String poiIdGaode){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_LOCATION_MSG);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				mJSONObject.put(JSON_KEY_LOCATION_DESC, desc);
				mJSONObject.put(JSON_KEY_LOCATION_ADDR, addr);
				mJSONObject.put(JSON_KEY_LATITUDE, lat);
				mJSONObject.put(JSON_KEY_LONGITUDE, lon);
				mJSONObject.put(JSON_KEY_POI_ID_GAODE, poiIdGaode);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Asks the server to recall message id. TYPE_CLIENT_RECALL_RESULT answers with success, a
	 * database failure or a too-late result.
	 */
	public void recallChatMsg(String targetPhone,int id){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_RECALL);
				mJSONObject.put(JSON_KEY_PHONE, mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_RECALL_MSG_ID, id);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Forces a new connection by closing the socket, which ends receiveMsg so that connectLoop
	 * reconnects. A call within 5 s of the last accepted one returns false and does nothing.
	 * Example: a call accepted at t=0 ms is followed by one at 3000 ms, which is refused, and one
	 * at 5001 ms, which is accepted.
	 */
	public boolean reconnect(){
		boolean ok=false;
		if((System.currentTimeMillis()-reconnectTs)>(5*1000)){
			reconnectTs=System.currentTimeMillis();
			// Zeroing connectedTs makes sends that run at the same time wait until the new
			// connection finishes its handshake.
			connectedTs=0;
			closeSocket();
			ok=true;
		}
		return ok;
	}
	
	/**
	 * Runs on a pool thread. Until connectedTs is set, ordinary messages wait in 200 ms steps,
	 * while handshake and heart beat messages go out at once. After 26 waits, about 5.2 s, the
	 * message counts as not sent. The socket is then recycled (except for heart beats), and after
	 * 1 s the message is queued again unless the next handshake sends its type anew. ifClose
	 * messages skip the allowToConnect check and afterwards tear everything down.
	 */
	private void send(String content,boolean ifClose){
		int msgType=0;
		try{
			if(allowToConnect||ifClose){
				Boolean connected=true;
				int count=0;
				// until the handshake completes only handshake and heart beat messages go out
				while(connectedTs==0l){
					try{
						// msgType is parsed only while waiting. When connectedTs is already set it
						// stays 0, so a failure in the catch below is treated as an ordinary
						// message: reconnect is attempted and the message is requeued.
						msgType=((JSONObject)(new JSONObject(content).get(JSON_KEY_CHAT))).getInt(JSON_KEY_MSG_TYPE);
					}catch(Exception ex){}
					if(msgType!=TYPE_HANDSHAKE_REQUEST&&msgType!=TYPE_HANDSHAKE_ANSWER&&msgType!=TYPE_CLIENT_HEART_BEAT){
						SystemClock.sleep(200);
						count++;
						// count passes 25 after the 26th 200 ms sleep, that is after about 5.2 s
						// of waiting.
						if(count>25){
							connected=false;
							break;
						}
					}else
						break;
				}
				if(connected){
					socketTimeStamp=System.currentTimeMillis();
					// One encrypted message per line, matching readLine in receiveMsg. PrintWriter
					// reports write errors through checkError instead of throwing, so the catch
					// below is reached by other exceptions, such as a printWriter nulled by
					// closeSocket.
					printWriter.println(EncryptionUtil.encryptByAES(content,"SOCKET_AES_KEY_PLACEHOLDER"));
					printWriter.flush();
				}else{
					// Heart beats never trigger reconnect here; heatBeat makes that decision from
					// the echo timestamps.
					if(msgType!=TYPE_CLIENT_HEART_BEAT)
						reconnect();
					// These types are not requeued because each connection sends them again:
					// handshake messages on every connect, heart beats every 5 s, and the
					// new-message, chat-user and my-info requests when the handshake completes.
					if(msgType!=TYPE_HANDSHAKE_REQUEST&&msgType!=TYPE_HANDSHAKE_ANSWER&&msgType!=TYPE_CLIENT_HEART_BEAT&&msgType!=TYPE_CLIENT_NEW_MSG&&msgType!=TYPE_CLIENT_CHAT_USR_INFO&&msgType!=TYPE_CLIENT_GET_MY_INFO){
						SystemClock.sleep(1000);
						// The retry goes straight to the pool, so it bypasses sendMsg's phone
						// check. It can requeue itself again until it is written or allowToConnect
						// turns false.
						threadPools.execute(new SendRunnable(content,ifClose,this));
					}
				}
			}
			// The logout message, whether it was written or gave up waiting, resets all connection
			// state, clears the phone and shuts down the pool.
			if(ifClose)
				clearAllSocketInfo();
		}catch(Exception ex){
			// Same failure handling as the not-connected branch above, keyed on whatever msgType
			// was parsed.
			try{
				if(msgType!=TYPE_CLIENT_HEART_BEAT)
					reconnect();
				if(msgType!=TYPE_HANDSHAKE_REQUEST&&msgType!=TYPE_HANDSHAKE_ANSWER&&msgType!=TYPE_CLIENT_HEART_BEAT&&msgType!=TYPE_CLIENT_NEW_MSG&&msgType!=TYPE_CLIENT_CHAT_USR_INFO&&msgType!=TYPE_CLIENT_GET_MY_INFO){
					SystemClock.sleep(1000);
					threadPools.execute(new SendRunnable(content,ifClose,this));
				}
			}catch(Exception ex1){}
		}
    }
	
	/**
	 * Listener of a group message screen; handleMy calls refresh with the invitation id and flag,
	 * and notifyAdpter for MSG_NOTIFY_ACTIVITY_MSG.
	 */
	public void setRefreshActivityMsg(ActivityMsgDialog.RefreshActivityMsg mRefreshActivityMsg){
		this.mRefreshActivityMsg=mRefreshActivityMsg;
	}
	
	public void setRefreshMyActivityList(MyActivityListDailog.RefreshActivityListListener mRefreshActivityListListener){
		this.mRefreshActivityListListener=mRefreshActivityListListener;
	}
	
	/**
	 * Shows a system notification for a push item according to its type: 1 private chat, 2 new
	 * group messages, 3 an application to join, 4 to 6 acceptance, rejection or removal, 8 group
	 * chat. Other type values do nothing. Every branch except type 3 first asks CommunityActivity
	 * whether that kind of notification is enabled.
	 */
	public void pushNotification(JSONObject pushInfoObj,CommunityActivity mCommunityActivity){
		try{
			int type=pushInfoObj.getInt("type");
			if(type==2){
				if(mCommunityActivity.checkIfPushActivityNotification()){
					Bundle bundle=new Bundle();
					bundle.putInt("action", type);
					NotificationManagerUtils.startNotificationManager(mCommunityActivity.getApplicationContext(), null, "收到了新的活动消息", "", R.drawable.icon_small, mUserPhone,type, bundle);
				}
			}else if(type==3){
				Bundle bundle=new Bundle();
				bundle.putInt("action", type);
				NotificationManagerUtils.startNotificationManager(mCommunityActivity.getApplicationContext(), null, "有人申请加入活动", "", R.drawable.icon_small, mUserPhone,type, bundle);
			}else if(type==4
					||type==5
					||type==6
				){
				// With these notifications turned off, the device vibrates instead of staying
				// silent.
				if(mCommunityActivity.checkIfPushActivityNotification()){
					Bundle bundle=new Bundle();
					bundle.putInt("action", type);
					NotificationManagerUtils.startNotificationManager(mCommunityActivity.getApplicationContext(), null, pushInfoObj.getString("title"), pushInfoObj.getString("content"), R.drawable.icon_small, mUserPhone,type, bundle);
				}else
					new VibratorUtil(mActivity).startMsgVibrator();
			}else if(type==1){
				// Private chat notifications are keyed by the sender's phone instead of
				// mUserPhone, and the bundle carries the sender's phone, nickname and icon fields.
				String objPhone=pushInfoObj.getString("objPhone");
				String nickName=pushInfoObj.getString("nickname");
				String iconUrl=pushInfoObj.getString("iconUrl");
				String iconName=pushInfoObj.getString("iconName");
				String title=pushInfoObj.getString("title");
				String content=pushInfoObj.getString("content");
				Bundle bundle=new Bundle();
				bundle.putInt("action", type);
				bundle.putString("objPhone", objPhone);
				bundle.putString("nickname", nickName);
				bundle.putString("iconUrl", iconUrl);
				bundle.putString("iconName", iconName);
				
				if(mCommunityActivity.checkIfPushChatNotification(objPhone))
					NotificationManagerUtils.startNotificationManager(mCommunityActivity.getApplicationContext(), null, title, content, R.drawable.icon_small, objPhone,type, bundle);
			}else if(type==8){
				if(mCommunityActivity.checkIfPushChatGroupNotification()){
					Bundle bundle=new Bundle();
					bundle.putInt("action", type);
					NotificationManagerUtils.startNotificationManager(mCommunityActivity.getApplicationContext(), null, "收到了新的群聊消息", "", R.drawable.icon_small, mUserPhone,type, bundle);
				}
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Runs on the handler's thread for work posted by handleMsg. Most cases have their own try, so
	 * one failing screen update does not affect later messages.
	 */
	private void handleMy(Message msg){
		
		switch (msg.what) {
		case MSG_LOGOUT:
			try{
				// A logout is ignored when no user is set, no screen is attached, or the login
				// screen is already showing. Since mUserPhone is cleared at the end, a repeated
				// logout also returns here.
				if(mUserPhone.isEmpty()||mActivity==null||mActivity instanceof CommunityLoginActivity)
					break;
				// sendMsg(int) sets this too; the logout message itself still goes out because it
				// is sent with ifClose true.
				allowToConnect=false;
				// Must run before mUserPhone is cleared below, since sendMsg drops messages while
				// the phone is empty.
				sendMsg(MySocketClient.SEND_MSG_CLIENT_LOGOUT);
				
				MyImageInfoHelper.clearCmntyData(myApplication, mUserPhone);
				
				// NEW_TASK together with CLEAR_TASK replaces the whole back stack with the login
				// screen.
				Intent intent=new Intent(mActivity,CommunityLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("loginOnOtherDevice", true);
				mActivity.startActivity(intent);
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.activity_left_in,R.anim.activity_right_out);
				
				mUserPhone="";
			}catch(Exception ex){
			}
			break;
		case MSG_TOAST:
			try{
				MyToastUtil.showToast(myApplication, (String)msg.obj, screenWidth);
			}catch(Exception ex){}
			break;
		// arg1 and arg2 reach refreshChatDialog as booleans, where 1 means true. This case passes
		// true as the first argument of refreshData4; the NOT_REFRESH_MUTUAL case below passes
		// false.
		case MSG_REFRESH_CHAT_LIST:
			try{
				if(mActivity instanceof CommunityActivity){
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					mCommunityActivity.refreshData4(true, true);
					mCommunityActivity.refreshChatDialog(msg.arg1==1,msg.arg2==1);
				}
			}catch(Exception ex){}
			break;
		// obj is the invitation id and arg1 the activity-message flag. Each of the three listeners
		// is optional and is skipped when null.
		case MSG_REFRESH_ACTIVITY_MSG:
			try{
				String eventId=String.valueOf(msg.obj);
				if(mRefreshActivityMsg!=null)
					mRefreshActivityMsg.refresh(eventId,msg.arg1);
				if(mRefreshActivityListListener!=null)
					mRefreshActivityListListener.reGetInfo();
				if(mRefreshGroupChatListListener!=null){
					mRefreshGroupChatListListener.refreshGroupChatList();
					mRefreshGroupChatListListener.notification(eventId);
				}
			}catch(Exception ex){}
			break;
		// obj is the chat flag of the message the server refused. The cast fails into the catch
		// when the screen is not a CommunityActivity.
		case MSG_PAY_TO_CHAT:
			try{
				new PayToChatDialog((CommunityActivity)mActivity,(String)msg.obj).showDialog();
			}catch(Exception ex){}
			break;
		case MSG_HANDLE_PUSH_INFO:
			try{
				if(mActivity instanceof CommunityActivity){
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					pushNotification((JSONObject)msg.obj,mCommunityActivity);
				}
			}catch(Exception ex){}
			break;
		// Builds a type 3 push item, so pushNotification shows the join-application notification
		// without a settings check.
		case MSG_GET_NEW_APPLICATION_OF_ACTIVITY:
			try{
				if(mActivity instanceof CommunityActivity){
					if(mRefreshActivityListListener!=null){
						mRefreshActivityListListener.reGetInfo();
					}
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					JSONObject jObject=new JSONObject();
					jObject.put("type", 3);
					pushNotification(jObject,mCommunityActivity);
				}
			}catch(Exception ex){}
			break;
		// obj is the type 4 push item built in handleMsg. After the notification, the user's own
		// info is reloaded.
		case MSG_BE_ACCEPTED_TO_ACTIVITY:
			try{
				if(mActivity instanceof CommunityActivity){
					if(mRefreshActivityListListener!=null){
						mRefreshActivityListListener.reGetInfo();
					}
					
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					pushNotification((JSONObject)msg.obj,mCommunityActivity);
					mCommunityActivity.reGetMyInfo(false, false);
				}
			}catch(Exception ex){}
			break;
		// Types 5 and 6 share this handling: refresh the activity list, notify, then reload the
		// user's own info.
		case MSG_NOT_BE_ACCEPTED_TO_ACTIVITY:
		case MSG_BE_REMOVED_TO_ACTIVITY:
			try{
				if(mActivity instanceof CommunityActivity){
					if(mRefreshActivityListListener!=null){
						mRefreshActivityListListener.reGetInfo();
					}
					
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					pushNotification((JSONObject)msg.obj,mCommunityActivity);
					mCommunityActivity.reGetMyInfo(false, false);
				}
			}catch(Exception ex){}
			break;
		case MSG_REFRESH_CHAT_LIST_NOT_REFRESH_MUTUAL:
			try{
				if(mActivity instanceof CommunityActivity){
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					mCommunityActivity.refreshData4(false, true);
					mCommunityActivity.refreshChatDialog(msg.arg1==1,msg.arg2==1);
				}
			}catch(Exception ex){}
			break;
		// obj is the image name the server returned, which the chat dialog uses to finish the burn
		// message.
		case MSG_SEND_BURN_MSG_RESULT:
			try{
				if(mActivity instanceof CommunityActivity){
					ChatDialog mChatDialog=((CommunityActivity)mActivity).getChatDialog(false);
					mChatDialog.sendBurnMsgSuccessfully((String)msg.obj);
				}
			}catch(Exception ex){}
			break;
		// Unpacks event member data for the listener. Missing optional keys fall back to an empty
		// time string, an online count of -1 and an empty event id. A missing required key throws,
		// and the exception text is shown as a toast.
		case MSG_HEART_BEAT_EVENT_CHAT:
			try{
				JSONObject mJSONObjectAll=(JSONObject)msg.obj;
				JSONArray eventMemberList=mJSONObjectAll.getJSONArray(JSON_KEY_EVENT_MEMBER_LIST);
				boolean isMember=mJSONObjectAll.getBoolean(JSON_KEY_IS_EVENT_MEMBER);
				JSONArray realUsrList=mJSONObjectAll.getJSONArray(JSON_KEY_EVENT_ACTUAL_MEMBER_LIST);
				// A local nowStr, separate from the public field that handleMsg sets.
				String nowStr="";
				if(mJSONObjectAll.has(JSON_KEY_HEART_BEAT_NOW))
					nowStr=mJSONObjectAll.getString(JSON_KEY_HEART_BEAT_NOW);
				int memberCount=mJSONObjectAll.getInt(JSON_KEY_EVENT_MEMBER_COUNT);
				JSONArray nameInGroupList=mJSONObjectAll.getJSONArray(JSON_KEY_NAME_IN_GROUP_LIST);
				int chatGroupOnlineCount=-1;
				if(mJSONObjectAll.has(JSON_KEY_GROUP_ONLINE_USR_COUNT))
					chatGroupOnlineCount=mJSONObjectAll.getInt(JSON_KEY_GROUP_ONLINE_USR_COUNT);
				String eventId="";
				if(mJSONObjectAll.has(JSON_KEY_EVENT_ID)){
					eventId=mJSONObjectAll.getString(JSON_KEY_EVENT_ID);
				}
				if(mEventChatListener!=null){
					mEventChatListener.refreshMyDuration(eventId,eventMemberList,isMember,realUsrList,nowStr,memberCount,nameInGroupList,chatGroupOnlineCount);
				}
			}catch(Exception ex){
				MyToastUtil.showToast(myApplication, ex.getMessage(), screenWidth);
			}
			break;
		case MSG_BE_REMOVED_FROM_GROUP:
			try{
				if(mRefreshGroupChatListListener!=null)
					mRefreshGroupChatListListener.refreshGroupChatList();
			}catch(Exception ex){}
			break;
		case MSG_NOTIFY_ACTIVITY_MSG:
			if(mRefreshActivityMsg!=null){
				mRefreshActivityMsg.notifyAdpter();
			}
			break;
		default:
			break;
		}
    }
	
	public void setRefreshGroupChatListListener(RefreshGroupChatListListener mRefreshGroupChatListListener){
		this.mRefreshGroupChatListListener=mRefreshGroupChatListListener;
	}
	
	/**
	 * Closes writer, reader and socket in that order and nulls each one in a finally, so later
	 * steps run even if a close throws. Closing the socket makes readLine in receiveMsg fail,
	 * which ends it. Raising heartBeatThreadId makes the old heart beat loop stop at its next
	 * check, because the interrupt alone does not end its sleep.
	 */
	public void closeSocket(){
		if(printWriter!=null){
			try{
				printWriter.close();
			}catch(Exception ex){
			}finally{
				printWriter=null;
			}
		}
		if(reader!=null){
			try{
				reader.close();
			}catch(Exception ex){
			}finally{
				reader=null;
			}
		}
		if(socket!=null){
			try{
				socket.close();
			}catch(Exception ex){
			}finally{
				socket=null;
			}
		}
		if(heartBeatThread!=null){
			try{
				// The id is raised here only when a heart beat thread exists; connectLoop raises
				// it on its own for every new socket.
				heartBeatThreadId++;
				heartBeatThread.interrupt();
			}catch(Exception ex){
			}finally{
				heartBeatThread=null;
			}
		}
	}
	
	/**
	 * Full teardown on logout. Heart beat timestamps, the user phone and allowToConnect are reset
	 * so the connect and heart beat loops end, and the pool is shut down. shutdown lets already
	 * queued tasks run; sendMsg and initial create a new pool when it is needed again.
	 */
	public void clearAllSocketInfo(){
		try{
			heartBeatSendTs=0;
			heartBeatRecieveTs=0;
			mUserPhone="";
			allowToConnect=false;
			closeSocket();
			
			if(threadPools!=null){
				try{
					threadPools.shutdown();
				}catch(Exception ex){}
				finally{
					threadPools=null;
				}
			}
		}catch(Exception ex){}
	}
	
	public void closeThreadPools(){
		
	}
	
	/**
	 * Reads one encrypted line per message until the socket is unusable. A null line means the
	 * server closed the stream and an IOException means the socket broke; both end the loop. A
	 * read timeout or a bad message only moves on to the next read.
	 */
	private void receiveMsg() throws Exception{
		while(isSocketAvailable()){
			try{
				String receiveMsg=reader.readLine();
				if(receiveMsg!=null){
					receiveMsg=EncryptionUtil.decryptByAES(receiveMsg,"SOCKET_AES_KEY_PLACEHOLDER");
					handleMsg(receiveMsg);
					// Not reached when decryption throws; handleMsg catches its own exceptions.
					socketTimeStamp=System.currentTimeMillis();
				}else
					break;
			}catch(SocketTimeoutException ex){
			}catch(IOException ex){
				// A closed or broken socket ends the loop, so connectLoop can close up and
				// reconnect.
				break;
			}catch(Exception ex){
			}
		}
	}
	
	/**
	 * Sends the logout message with ifClose set. send lets it through although allowToConnect is
	 * already false, and then clearAllSocketInfo ends the session.
	 */
	public void sendMsg(int msg){
		switch (msg) {
		case SEND_MSG_CLIENT_LOGOUT:
			try{
				allowToConnect=false;
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_LOGOUT);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,true);
			}catch(Exception ex){
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Requests unread messages, whose reply is TYPE_CLIENT_GET_CHAT_MSG. When locally stored chat
	 * user data exists, it then sends that list; handleMsg refreshes stored user info from a
	 * TYPE_CLIENT_CHAT_USR_INFO reply. It is called after each handshake and again while the
	 * server reports a full page.
	 */
	public void getNewMsg(){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_NEW_MSG);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
		// A separate try, so a failure building the first request does not stop the second.
		try{
			if(!mUserPhone.isEmpty()){
				String chatUsrListStr=ChatInfoLocalHelper.getChatUserInfo(mActivity, mUserPhone);
				if(!chatUsrListStr.isEmpty()){
					JSONObject mJSONObject=new JSONObject();
					mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_CHAT_USR_INFO);
					mJSONObject.put(JSON_KEY_CHAT_USR_LIST, chatUsrListStr);
					String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
					sendMsg(resultJson,false);
				}
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Identity check request. The result comes back as TYPE_CLIENT_VERIFY with codes 0 to 3; the
	 * only phone check is the one in sendMsg.
	 */
	public void verify(String myPhone,String cardId,String realName){
		try{
			JSONObject mJSONObject=new JSONObject();
			mJSONObject.put(JSON_KEY_MSG_TYPE,TYPE_CLIENT_VERIFY);
			mJSONObject.put(JSON_KEY_PHONE, myPhone);
			mJSONObject.put(JSON_KEY_ID_CARD_NUM, cardId);
			mJSONObject.put(JSON_KEY_REAL_NAME, realName);
			String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
			sendMsg(resultJson,false);
		}catch(Exception ex){}
	}
	
	/**
	 * Each call starts a new thread that only builds the message and hands it on to the pool.
	 */
	public void sendChatImgBmpInNewThread(String targetPhone,String chatFlag,String chatImgName,
			String chatImgUrl,String contentUniqFlag){
		new Thread(
				new SendChatImgRunnable(targetPhone,chatFlag,chatImgName,chatImgUrl,contentUniqFlag,this)
			).start();
	}
	
	public void sendActivityChatImgBmpInNewThread(String phone,String otherPhones,String invitationId,String imgName
			,String uniqContentFlag,int localId){
		new Thread(
				new SendActivityChatImgRunnable(phone,otherPhones,invitationId,imgName,uniqContentFlag,localId,this)
			).start();
	}
	
	/**
	 * emojiType 1 selects the static image type and 2 the GIF type; any other value leaves the
	 * type key out.
	 */
	public void sendActivityEmoji(String phone,String otherPhones,String invitationId,String imgName,
			int emojiType,int localId,String uniqueFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				if(1==emojiType)
					mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_EVENT_EMOJI_MSG_IMG);
				else if(2==emojiType)
					mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_EVENT_EMOJI_MSG_GIF);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, otherPhones);
				mJSONObject.put(JSON_KEY_INVITATION_ID, invitationId);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, uniqueFlag);
				mJSONObject.put(JSON_KEY_EVENT_CHAT_LOCAL_ID, localId);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Group video message. handleMsg uses an eventLocalId in TYPE_CLIENT_GET_NEW_ACTIVITY_MSG and
	 * TYPE_CLIENT_IM_BLACK_USR replies to pick the stored group message whose status it sets.
	 */
	public void sendActivityVideo(String otherPhones,String invitationId,String imgName,
			String md5,String uniqueFlag,int localId){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_EVENT_VIDEO_MSG);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, otherPhones);
				mJSONObject.put(JSON_KEY_INVITATION_ID, invitationId);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_VIDEO_MD5, md5);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, uniqueFlag);
				mJSONObject.put(JSON_KEY_EVENT_CHAT_LOCAL_ID, localId);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Group image message. The sender field comes from mUserPhone, and localId identifies the
	 * stored copy.
	 */
	public void sendActivityImgBmp(String phone,String otherPhones,String invitationId,String imgName,
			String uniqContentFlag,int localId){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_EVENT_IMG_MSG);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, otherPhones);
				mJSONObject.put(JSON_KEY_INVITATION_ID, invitationId);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, uniqContentFlag);
				mJSONObject.put(JSON_KEY_EVENT_CHAT_LOCAL_ID, localId);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * type 1 picks TYPE_CLIENT_SEND_IMG_EMOJI and type 2 TYPE_CLIENT_SEND_GIF_EMOJI; their results
	 * are stored with content types 14 and 13.
	 */
	public void sendChatEmoji(String targetPhone,String chatFlag,String imgName,String contentUniqFlag,
			int type){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				if(1==type)
					mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_IMG_EMOJI);
				else if(2==type)
					mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_GIF_EMOJI);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Private file message. The TYPE_CLIENT_SEND_FILE_RESULT reply is stored with content type 16
	 * and the URL the server returns.
	 */
	public void sendChatFile(String targetPhone,String chatFlag,String fileName,String fileUrl,
			String fileMd5,String contentUniqFlag,long fileLengthKb){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_FILE);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, fileName);
				mJSONObject.put(JSON_KEY_CHAT_IMG_URL, fileUrl);
				mJSONObject.put(JSON_KEY_FILE_LENGTH_BYTE, fileLengthKb);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				mJSONObject.put(JSON_KEY_VIDEO_MD5, fileMd5);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}

	/**
	 * Private image message. The result is stored with content type 4 and the image URL the server
	 * returns.
	 */
	public void sendImgBmp(String targetPhone,String chatFlag,String imgName,
			String imgUrl,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_BMP);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_CHAT_IMG_URL, imgUrl);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Private video. URL and md5 are optional, and a null in either drops the message in the
	 * catch.
	 */
	public void sendVideo(String targetPhone,String chatFlag,String imgName,
			String imgUrl,String contentUniqFlag,String md5){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_VIDEO);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				if(!imgUrl.isEmpty())
					mJSONObject.put(JSON_KEY_CHAT_IMG_URL, imgUrl);
				if(!md5.isEmpty())
					mJSONObject.put(JSON_KEY_VIDEO_MD5, md5);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Voice message referenced by file name. The result is stored with content type 6 and the URL
	 * the server returns.
	 */
	public void sendChatVoice(String targetPhone,String chatFlag,String imgName,String contentUniqFlag){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_SEND_VOICE);
				mJSONObject.put(JSON_KEY_CHAT_FLAG, chatFlag);
				mJSONObject.put(JSON_KEY_PHONE,mUserPhone);
				mJSONObject.put(JSON_KEY_TARGET_PHONE, targetPhone);
				mJSONObject.put(JSON_KEY_CHAT_IMG_NAME, imgName);
				mJSONObject.put(JSON_KEY_CHAT_CONTENT_UNIQUE_FLAG, contentUniqFlag);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Asks for the user's profile. TYPE_CLIENT_GET_MY_INFO_RESULT stores it along with the
	 * server's today value.
	 */
	public void getMyInfo(){
		try{
			if(!mUserPhone.isEmpty()){
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_GET_MY_INFO);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
			}
		}catch(Exception ex){}
	}
	
	public void setVerifyListener(VerifyDialog.VerifyListener myVerifyListener){
		this.myVerifyListener=myVerifyListener;
	}
	
	/**
	 * Replaces any running heart beat. The old loop sees the raised id and stops, both timestamps
	 * restart at 0 so the first check fails unless the new beat is echoed, and a new thread starts
	 * with the new id. Called when the handshake completes.
	 */
	public void startHeartBeat(){
		try{
			if(heartBeatThread!=null){
				heartBeatThread.interrupt();
				heartBeatThread=null;
			}
			heartBeatThreadId++;
			heartBeatSendTs=0;
			heartBeatRecieveTs=0;
			heartBeatThread=new Thread(new HeartBeatRunnable(this,heartBeatThreadId));
			heartBeatThread.start();
		}catch(Exception ex){}
	}
	
	/**
	 * Decodes one message of the form {"chat":{"type":n,...}} on the socket thread and dispatches
	 * on its type. Storage updates run here. Anything touching views is posted to myHandler,
	 * though a few CommunityActivity calls run directly on this thread.
	 */
	private void handleMsg(String msg){
		try{
			JSONObject mJSONObjectAll=(JSONObject)(new JSONObject(msg).get(JSON_KEY_CHAT));
			int msgType=mJSONObjectAll.getInt(JSON_KEY_MSG_TYPE);
			Message message;
			switch (msgType) {
			case TYPE_CLIENT_HEART_BEAT:
				// A heart beat reply also counts as a finished handshake and releases messages
				// held in send.
				if(connectedTs==0l)
					connectedTs=System.currentTimeMillis();
				// The echo of the sent timestamp, which heatBeat compares with heartBeatSendTs.
				heartBeatRecieveTs=Long.parseLong(mJSONObjectAll.getString(JSON_KEY_HEART_BEAT_TS_STR));
				if(mJSONObjectAll.has(JSON_KEY_HEART_BEAT_NOW))
					nowStr=mJSONObjectAll.getString(JSON_KEY_HEART_BEAT_NOW);
				// Event member data comes with heart beats sent in the foreground while an event
				// is set.
				if(mJSONObjectAll.has(JSON_KEY_EVENT_MEMBER_LIST)&&mEventChatListener!=null){
					message=new Message();
					message.what=MSG_HEART_BEAT_EVENT_CHAT;
					message.obj=mJSONObjectAll;
					myHandler.sendMessage(message);
				}
				break;
			case TYPE_CLIENT_GET_CHAT_MSG:
				try{
					// result 1 carries a page of messages; any other result is ignored.
					if(mJSONObjectAll.getInt(JSON_KEY_SEND_CHAT_RESULT)==1){
						String today=mJSONObjectAll.getString("today");
						ChatInfoLocalHelper.setTodayInfo(mActivity, mUserPhone, today);
						
						JSONObject myInfoJo=mJSONObjectAll.getJSONObject("myInfo");
						String myNickName=myInfoJo.getString("nickName");
						String myIconUrl=myInfoJo.getString("iconUrl");
						String myIconName=myInfoJo.getString("iconName");
						String myProvince=myInfoJo.getString("province");
						String myCity=myInfoJo.getString("city");
						MyUserInfo myUserInfo=new MyUserInfo(mUserPhone, myNickName, myIconUrl, myIconName);
						myUserInfo.setProvinceAndCity(myProvince, myCity);
						ChatInfoLocalHelper.setMyInfo(mActivity, mUserPhone, myUserInfo);
						
						JSONArray msgList=mJSONObjectAll.getJSONArray(JSON_KEY_CHAT_LIST);
						String phoneWhoChatToMe,cotent,nickname,iconUrl,iconName,locationDesc,locationAddr
							,imgName,imgUrl,videoUrl,poiIdGaode,shareUsrPhone,quotePhone,imgContent,province,city;
						long time,fileLengthKb;
						int id,contentType,isRecall,quoteId;
						double latitude,longitude;
						int maxChatId=0;
						Bitmap mBmp;
						long recRefresTs=0;
						Boolean geneAi;
						// Each entry is stored, summarised for the conversation list and counted.
						// Fields are read with get methods, so an entry missing any key throws and
						// ends the rest of this case, including the read acknowledgement.
						for(int i=0;i<msgList.length();i++){
							JSONObject jo=msgList.getJSONObject(i);
							id=jo.getInt("id");
							phoneWhoChatToMe=jo.getString("phone");
							cotent=jo.getString("content");
							// time arrives as a string and is parsed into a long.
							time=Long.valueOf(jo.getString("time"));
							nickname=jo.getString("nickName");
							iconUrl=jo.getString("iconUrl");
							iconName=jo.getString("iconName");
							province=jo.getString("province");
							city=jo.getString("city");
							contentType=jo.getInt("contentType");
							isRecall=jo.getInt("isRecall");
							imgName=jo.getString("imgName");
							imgUrl=jo.getString("imgUrl");
							// genAi is a required boolean; an entry without it throws like any
							// other missing key.
							geneAi=jo.getBoolean("genAi");
							videoUrl="";
							// Video types 8 and 9 derive the video URL by swapping the last four
							// characters of imgUrl for .mp4, so .../v.jpg becomes .../v.mp4. This
							// relies on a four-character extension such as .jpg.
							if(contentType==8||
									contentType==9)
								videoUrl=imgUrl.substring(0, imgUrl.length()-4)+".mp4";
							locationDesc=jo.getString("locationDesc");
							locationAddr=jo.getString("locationAddr");
							latitude=jo.getDouble("latitude");
							longitude=jo.getDouble("longitude");
							poiIdGaode=jo.getString("poiIdGaode");
							shareUsrPhone=jo.getString("shareUsrPhone");
							fileLengthKb=jo.getLong("fileLengthKb");
							quotePhone=jo.getString("quotePhone");
							quoteId=jo.getInt("quoteId");
							imgContent=jo.getString("imgContent");
						
							// Image and video entries may carry the picture inline. It is decoded,
							// put into the screen's image cache under imgName, and written to disk
							// on a separate thread.
							if((contentType==4||contentType==8)&&!imgContent.isEmpty()){
								mBmp=MyBitmapUtil.stringToBmp(imgContent);
								if(mActivity instanceof CommunityActivity)
									((CommunityActivity)mActivity).getMyChatImageCache().addBitmapToCache(imgName, mBmp);
								
								new Thread(new PutImgToLocalRunnable(mBmp,imgName,this)).start();
							}
							// The conversation summary is updated only when the helper returns
							// non-zero.
							if(ChatInfoLocalHelper.addChatDetialInfo(mActivity, mUserPhone, phoneWhoChatToMe,0, cotent
									, time, id,contentType,isRecall,imgName,imgUrl,"",locationDesc,locationAddr,
									latitude,longitude,"",videoUrl,
									poiIdGaode,shareUsrPhone,quotePhone,quoteId,fileLengthKb,geneAi.booleanValue())!=0){
								ChatUserInfo chatUserInfo=new ChatUserInfo(phoneWhoChatToMe,time,iconUrl,iconName,nickname);
								// Province and city are kept only for senders with an icon URL.
								if(!iconUrl.isEmpty())
									chatUserInfo.setProvinceAndCity(province, city);
								// A contentType outside 1 to 17 shows a fixed unknown-type text
								// even when recalled. A recalled known type shows the recall text.
								// Types 1, 2 and 3 show the raw content, and the others show a
								// string resource.
								if(contentType!=1&&contentType!=2&&
										contentType!=3&&contentType!=4&&
										contentType!=5&&contentType!=6&&
										contentType!=7&&contentType!=8&&
										contentType!=9&&contentType!=10&&
										contentType!=11&&contentType!=12&&
										contentType!=13&&contentType!=14&&
										contentType!=15&&contentType!=16&&
										contentType!=17)
									chatUserInfo.setOriLatestChat("未知消息类型");
								else if(isRecall==0){
									if(contentType==4)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_img));
									else if(contentType==5)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_location));
									else if(contentType==6)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_voice));
									else if(contentType==7||contentType==9)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_burn_msg));
									else if(contentType==8)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_video));
									else if(contentType==10)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_img));
									else if(contentType==11)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_usr));
									else if(contentType==12)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.chat_msg_share_event));
									else if(contentType==13||contentType==14)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_emoji));
									else if(contentType==15)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_question));
									else if(contentType==16)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_file));
									else if(contentType==17)
										chatUserInfo.setOriLatestChat(mActivity.getString(R.string.latest_chat_web));
									else
										chatUserInfo.setOriLatestChat(cotent);
								}else
									chatUserInfo.setOriLatestChat(mActivity.getString(R.string.the_other_recall_a_msg));
								ChatInfoLocalHelper.addChatUserInfo(mActivity, mUserPhone, chatUserInfo,1,id);
							}
							// maxChatId ends as the id of the last entry in list order, which is
							// acknowledged below.
							maxChatId=id;
							// Refreshes are throttled to one every 3 s while a long page is
							// stored. recRefresTs starts at 0, so the first entry always posts
							// one.
							if(System.currentTimeMillis()-recRefresTs>3000){
								recRefresTs=System.currentTimeMillis();
								message=new Message();
								message.what=MSG_REFRESH_CHAT_LIST_NOT_REFRESH_MUTUAL;
								message.arg1=0;
								message.arg2=0;
								myHandler.sendMessage(message);
							}
						}
						// Acknowledges the page; with an empty list the id sent is 0.
						JSONObject mJSONObject=new JSONObject();
						mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_MSG_READ);
						mJSONObject.put(JSON_KEY_MAX_READ_ID, maxChatId);
						String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
						sendMsg(resultJson,false);
						
						int recallMsgId=0;
						// Recalls from the other side are applied locally with flag 0; own recalls
						// in the recall result use flag 1.
						JSONArray recallList=mJSONObjectAll.getJSONArray(JSON_KEY_RECALL_LIST);
						String phoneWhoChatToMe2;
						for(int i=0;i<recallList.length();i++){
							JSONObject jo=recallList.getJSONObject(i);
							id=jo.getInt("id");
							int chatId=jo.getInt("chatId");
							phoneWhoChatToMe2=jo.getString("phoneWhoChatToMe");
							ChatInfoLocalHelper.setChatRecall(mActivity, mUserPhone, phoneWhoChatToMe2, chatId,0);
							recallMsgId=id;
						}
						// Clears the server's recall list up to the last recall id handled;
						// skipped when the list was empty.
						if(recallMsgId!=0){
							JSONObject mJSONObject1=new JSONObject();
							mJSONObject1.put(JSON_KEY_MSG_TYPE, TYPE_CLIENT_CLEAR_RECALL_LIST);
							mJSONObject1.put(JSON_KEY_CLEAR_RECALL_LIST_FROM_ID, recallMsgId);
							resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject1).endObject().toString();
							sendMsg(resultJson,false);
						}
						message=new Message();
						message.what=MSG_REFRESH_CHAT_LIST_NOT_REFRESH_MUTUAL;
						// arg1 is 1 only when new messages arrived, and refreshChatDialog receives
						// it as true.
						if(msgList.length()>0)
							message.arg1=1;
						else
							message.arg1=0;
						message.arg2=0;
						myHandler.sendMessage(message);
						
						JSONArray pushInfoList=mJSONObjectAll.getJSONArray(JSON_KEY_PUSH_INFO_LIST);
						for(int i=0;i<pushInfoList.length();i++){
							JSONObject pushInfoObj=pushInfoList.getJSONObject(i);
							message=new Message();
							message.what=MSG_HANDLE_PUSH_INFO;
							message.obj=pushInfoObj;
							myHandler.sendMessage(message);
						}
						// Once push items are queued, the server's system messages are cleared
						// over HTTP on a separate thread.
						if(pushInfoList.length()>0)
							new Thread(new ClearSysMsgRunnable(this)).start();
						
						
						// refreshChatUsrToday runs on this socket thread, not through the handler;
						// any error in it is ignored.
						if(mActivity instanceof CommunityActivity){
							try{
								((CommunityActivity)mActivity).refreshChatUsrToday();
							}catch(Exception ex){}
						}
						
						// A full page means more messages may be waiting, so another getNewMsg is
						// sent. The length check stops the chain when a full flag comes with an
						// empty list.
						if(mJSONObjectAll.getInt("msgListIsFull")==1&&msgList.length()>0){//last new msg check
							getNewMsg();
						}
					}
				}catch(Exception ex){}
				break;
			// Same profile handling as in the message page, but done only while a user is set.
			case TYPE_CLIENT_GET_MY_INFO_RESULT:
				try{
					if(!mUserPhone.isEmpty()){
						String today=mJSONObjectAll.getString("today");
						ChatInfoLocalHelper.setTodayInfo(mActivity, mUserPhone, today);
						
						JSONObject myInfoJo=mJSONObjectAll.getJSONObject("myInfo");
						String myNickName=myInfoJo.getString("nickName");
						String myIconUrl=myInfoJo.getString("iconUrl");
						String myIconName=myInfoJo.getString("iconName");
						String province=myInfoJo.getString("province");
						String city=myInfoJo.getString("city");
						MyUserInfo myUserInfo=new MyUserInfo(mUserPhone, myNickName, myIconUrl, myIconName);
						myUserInfo.setProvinceAndCity(province, city);
						ChatInfoLocalHelper.setMyInfo(mActivity, mUserPhone, myUserInfo);
					}
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_RECALL_RESULT:
				try{
					int recallResult=mJSONObjectAll.getInt(JSON_KEY_RECALL_RESULT);
					String toastStr="";
					// RECALL_SUCCESSFULLY marks the message as recalled locally with flag 1 and
					// refreshes the list. The two failure codes produce a toast, and other codes
					// do nothing.
					switch (recallResult) {
					case RECALL_MYSQL_ERROR:
						toastStr="撤回失败";
						break;
					case RECALL_SUCCESSFULLY:
						String myPhone=mJSONObjectAll.getString("phone");
						String targetPhone=mJSONObjectAll.getString("targetPhone");
						int msgId=mJSONObjectAll.getInt(JSON_KEY_RECALL_MSG_ID);
						ChatInfoLocalHelper.setChatRecall(mActivity, myPhone, targetPhone, msgId,1);
						message=new Message();
						message.what=MSG_REFRESH_CHAT_LIST;
						message.arg1=0;
						message.arg2=0;
						myHandler.sendMessage(message);
						break;
					case RECALL_OVER_TIME:
						toastStr="消息发送超过2分钟了\n无法撤回了呢";
						break;
					default:
						break;
					}
					if(!toastStr.isEmpty()){
						message=new Message();
						message.what=MSG_TOAST;
						message.obj=toastStr;
						myHandler.sendMessage(message);
					}
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_CHAT_USR_INFO:
				try{
					JSONArray chatUsrInfoList=mJSONObjectAll.getJSONArray("chatUsrsInfo");
					ChatInfoLocalHelper.refreshChatMsgUsrInfo(mActivity, mUserPhone, chatUsrInfoList);
					message=new Message();
					message.what=MSG_REFRESH_CHAT_LIST;
					message.arg1=0;
					message.arg2=0;
					myHandler.sendMessage(message);
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_GET_NEW_ACTIVITY_MSG:
				try{
					String invitationId=mJSONObjectAll.getString(JSON_KEY_INVITATION_ID);
					// When both ids are present, the stored group message with that local id gets
					// the server id and success status.
					if(mJSONObjectAll.has(JSON_KEY_EVENT_CHAT_MSG_ID)&&mJSONObjectAll.has(JSON_KEY_EVENT_CHAT_LOCAL_ID)){
						int msgId=mJSONObjectAll.getInt(JSON_KEY_EVENT_CHAT_MSG_ID);
						int localId=mJSONObjectAll.getInt(JSON_KEY_EVENT_CHAT_LOCAL_ID);
						ActivityMsgHelper.setMsgIdAndStatus(mActivity, mUserPhone, invitationId, localId, msgId, ActivityMsgInfo.MSM_STATUS_SUCCESS);
					}
					message=new Message();
					message.what=MSG_REFRESH_ACTIVITY_MSG;
					message.obj=invitationId;
					// The flag is passed through as arg1 to the refresh listener of the group
					// message screen.
					message.arg1=mJSONObjectAll.getInt(JSON_KEY_GET_ACTIVITY_MSG_FLAG);
					myHandler.sendMessage(message);
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_NEW_ACTIVITY_APPLICATION:
				message=new Message();
				message.what=MSG_GET_NEW_APPLICATION_OF_ACTIVITY;
				myHandler.sendMessage(message);
				break;
			// The three activity events build a push item of type 4, 5 or 6 with the server's
			// title and content; handleMy then notifies and reloads the user's own info.
			case TYPE_CLIENT_ACTIVITY_BE_ACCEPTED:
				try{
					JSONObject jObject=new JSONObject();
					jObject.put("type", 4);
					jObject.put("title", mJSONObjectAll.getString(JSON_KEY_PUSH_TITLE));
					jObject.put("content", mJSONObjectAll.getString(JSON_KEY_PUSH_CONTENT));
					message=new Message();
					message.obj=jObject;
					message.what=MSG_BE_ACCEPTED_TO_ACTIVITY;
					myHandler.sendMessage(message);
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_ACTIVITY_NOT_BE_ACCEPTED:
			{
				JSONObject jObject=new JSONObject();
				jObject.put("type", 5);
				jObject.put("title", mJSONObjectAll.getString(JSON_KEY_PUSH_TITLE));
				jObject.put("content", mJSONObjectAll.getString(JSON_KEY_PUSH_CONTENT));
				message=new Message();
				message.obj=jObject;
				message.what=MSG_NOT_BE_ACCEPTED_TO_ACTIVITY;
				myHandler.sendMessage(message);
			}
				break;
			case TYPE_CLIENT_ACTIVITY_BE_REMOVED:
			{
				JSONObject jObject=new JSONObject();
				jObject.put("type", 6);
				jObject.put("title", mJSONObjectAll.getString(JSON_KEY_PUSH_TITLE));
				jObject.put("content", mJSONObjectAll.getString(JSON_KEY_PUSH_CONTENT));
				message=new Message();
				message.obj=jObject;
				message.what=MSG_BE_REMOVED_TO_ACTIVITY;
				myHandler.sendMessage(message);
			}
				break;
			// result 1 means passed: own info is reloaded on this thread and a success toast
			// follows. 0, 2 and 3 select failure texts.
			case TYPE_CLIENT_VERIFY:// verify
				try{
					int result=mJSONObjectAll.getInt(JSON_KEY_RESULT);
					String toastStr="";
					if(result==1){
						if(mActivity instanceof CommunityActivity){
							CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
							mCommunityActivity.reGetMyInfo(true,false);
						}
						toastStr="验证通过";
					}
					else if(result==0)
						toastStr="验证失败";
					else if(result==2)
						toastStr="验证次数达到今日限制";
					else if(result==3)
						toastStr="该实名信息认证账号达到限制";
					message=new Message();
					message.what=MSG_TOAST;
					message.obj=toastStr;
					myHandler.sendMessage(message);
				}catch(Exception ex){
				}
				break;
			// On success the listener is notified here on the socket thread and the returned image
			// name is posted to the handler. Other codes map to toasts, and codes without a text
			// give no toast.
			case TYPE_CLIENT_SEND_CHAT_MSG_BURN_RESULT:
				try{
					int sendStatus=mJSONObjectAll.getInt(JSON_KEY_SEND_CHAT_RESULT);
					String toastStr="";
					if(sendStatus==SEND_SUCCESSFULLY){
						if(mSendBurnMsgListener!=null)
							mSendBurnMsgListener.sendSuccessfully();
						String imgName=mJSONObjectAll.getString(JSON_KEY_CHAT_IMG_NAME);
						message=new Message();
						message.what=MSG_SEND_BURN_MSG_RESULT;
						message.obj=imgName;
						myHandler.sendMessage(message);
					}else{
						if(sendStatus==SEND_NOT_MUTUAL_FANS)
						toastStr=mActivity.getString(R.string.not_mutual_fans);
					else if(sendStatus==SEND_TOO_MUCH)
						toastStr=mActivity.getString(R.string.unread_msgs_num_limited);
					else if(sendStatus==SEND_TOO_MUCH_PAID_INFO)
						toastStr=mActivity.getString(R.string.too_much_paid_info);
					else if(sendStatus==SEND_I_AM_IN_BLACKLIST)
						toastStr=mActivity.getString(R.string.i_am_in_blacklist);
					else if(sendStatus==SEND_TARGET_ACCOUNT_BE_CLEARED)
						toastStr=mActivity.getString(R.string.target_account_be_cleared);
					else if(sendStatus==SEND_I_AM_BLACK_USR)
						toastStr=mActivity.getString(R.string.i_am_chat_black_usr);
					else if(sendStatus==SEND_CONTAIN_LIMITED_WORDS)
						toastStr=mActivity.getString(R.string.limited_words);
					}
					if(!toastStr.isEmpty()){
						message=new Message();
						message.what=MSG_TOAST;
						message.obj=toastStr;
						myHandler.sendMessage(message);
					}
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_SEND_CHAT_IMG_EMOJI_MSG_RESULT:
			case TYPE_CLIENT_SEND_CHAT_GIF_EMOJI_MSG_RESULT:
			case TYPE_CLIENT_SEND_CHAT_BMP_MSG_RESULT:
			case TYPE_CLIENT_SEND_CHAT_VOICE_MSG_RESULT:
			case TYPE_CLIENT_SEND_CHAT_SHARE_EVENT_MSG_RESULT:
			case TYPE_CLIENT_SEND_CHAT_SHARE_USR_INFO_MSG_RESULT:
			case TYPE_CLIENT_SEND_CHAT_SHARE_IMG_MSG_RESULT:
			case TYPE_CLIENT_SEND_VIDEO_RESULT:
			case TYPE_CLIENT_SEND_CHAT_SHARE_QUESTION_MSG_RESULT:
			case TYPE_CLIENT_SEND_FILE_RESULT:
			case TYPE_CLIENT_SEND_WEB_MSG_RESULT:
				// Shared handling for media and share results: map the status to a toast, take the
				// server id on success, and record the status with the content type code for that
				// result (4 image, 6 voice, 8 video, 10 to 12 and 15 shares, 16 file, 13 GIF
				// emoji, 14 image emoji, 17 web). Image, voice, file and emoji results also store
				// the returned URL.
				try{
					String flag=mJSONObjectAll.getString(JSON_KEY_CHAT_FLAG);
					int sendStatus=mJSONObjectAll.getInt(JSON_KEY_SEND_CHAT_RESULT);
					String time=mJSONObjectAll.getString(JSON_KEY_TIME);
					int msgId=0;
					String toastStr="";
					if(sendStatus==SEND_NOT_MUTUAL_FANS)
						toastStr=mActivity.getString(R.string.not_mutual_fans);
					else if(sendStatus==SEND_TOO_MUCH)
						toastStr=mActivity.getString(R.string.unread_msgs_num_limited);
					else if(sendStatus==SEND_SUCCESSFULLY)
						msgId=mJSONObjectAll.getInt(JSON_KEY_SEND_MSG_ID);
					else if(sendStatus==SEND_TOO_MUCH_PAID_INFO)
						toastStr=mActivity.getString(R.string.too_much_paid_info);
					else if(sendStatus==SEND_I_AM_IN_BLACKLIST)
						toastStr=mActivity.getString(R.string.i_am_in_blacklist);
					else if(sendStatus==SEND_TARGET_ACCOUNT_BE_CLEARED)
						toastStr=mActivity.getString(R.string.target_account_be_cleared);
					else if(sendStatus==SEND_I_AM_BLACK_USR)
						toastStr=mActivity.getString(R.string.i_am_chat_black_usr);
						
					if(msgType==TYPE_CLIENT_SEND_CHAT_BMP_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								4,mJSONObjectAll.getString(JSON_KEY_CHAT_IMG_URL));
					else if(msgType==TYPE_CLIENT_SEND_CHAT_VOICE_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								6,mJSONObjectAll.getString(JSON_KEY_CHAT_IMG_URL));
					else if(msgType==TYPE_CLIENT_SEND_VIDEO_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								8,"");
					else if(msgType==TYPE_CLIENT_SEND_CHAT_SHARE_IMG_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								10,"");
					else if(msgType==TYPE_CLIENT_SEND_CHAT_SHARE_USR_INFO_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								11,"");
					else if(msgType==TYPE_CLIENT_SEND_CHAT_SHARE_EVENT_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								12,"");
					else if(msgType==TYPE_CLIENT_SEND_CHAT_SHARE_QUESTION_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								15,"");
					else if(msgType==TYPE_CLIENT_SEND_FILE_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								16,mJSONObjectAll.getString(JSON_KEY_CHAT_IMG_URL));
					else if(msgType==TYPE_CLIENT_SEND_CHAT_GIF_EMOJI_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								13,mJSONObjectAll.getString(JSON_KEY_CHAT_IMG_URL));
					else if(msgType==TYPE_CLIENT_SEND_CHAT_IMG_EMOJI_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								14,mJSONObjectAll.getString(JSON_KEY_CHAT_IMG_URL));
					else if(msgType==TYPE_CLIENT_SEND_WEB_MSG_RESULT)
						ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,
								17,"");
					message=new Message();
					message.what=MSG_REFRESH_CHAT_LIST_NOT_REFRESH_MUTUAL;
					message.arg1=0;
					message.arg2=0;
					myHandler.sendMessage(message);
					if(!toastStr.isEmpty()){
						message=new Message();
						message.what=MSG_TOAST;
						message.obj=toastStr;
						myHandler.sendMessage(message);
					}
				}catch(Exception ex){}
				break;
			// Text message result. A not-mutual-fans refusal opens the pay-to-chat dialog instead
			// of a toast, a database failure is stored without a toast, and unknown codes get a
			// fixed error toast. contentType stays 1 unless the server sends one with a success or
			// a refusal.
			case TYPE_CLIENT_SEND_CHAT_MSG_RESULT:
				try{
					String flag=mJSONObjectAll.getString(JSON_KEY_CHAT_FLAG);
					int sendStatus=mJSONObjectAll.getInt(JSON_KEY_SEND_CHAT_RESULT);
					int msgId=0;
					String toastStr="";
					int contentType=1;
					if(sendStatus==SEND_NOT_MUTUAL_FANS){
						contentType=mJSONObjectAll.getInt(JSON_KEY_CONTENT_TYPE);
						message=new Message();
						message.what=MSG_PAY_TO_CHAT;
						message.obj=flag;
						message.arg1=contentType;
						myHandler.sendMessage(message);
					}
					else if(sendStatus==SEND_TOO_MUCH)
						toastStr=mActivity.getString(R.string.unread_msgs_num_limited);
					else if(sendStatus==SEND_SUCCESSFULLY){
						msgId=mJSONObjectAll.getInt(JSON_KEY_SEND_MSG_ID);
						contentType=mJSONObjectAll.getInt(JSON_KEY_CONTENT_TYPE);
					}
					else if(sendStatus==SEND_TOO_MUCH_PAID_INFO)
						toastStr=mActivity.getString(R.string.too_much_paid_info);
					else if(sendStatus==SEND_I_AM_IN_BLACKLIST)
						toastStr=mActivity.getString(R.string.i_am_in_blacklist);
					else if(sendStatus==SEND_MYSQL_FAILED){
					}
					else if(sendStatus==SEND_TARGET_ACCOUNT_BE_CLEARED)
						toastStr=mActivity.getString(R.string.target_account_be_cleared);
					else if(sendStatus==SEND_TOO_MUCH_SAME_CONTENT)
						toastStr=mActivity.getString(R.string.chat_too_much_same_content);
					else if(sendStatus==SEND_I_AM_BLACK_USR)
						toastStr=mActivity.getString(R.string.i_am_chat_black_usr);
					else if(sendStatus==SEND_CONTAIN_LIMITED_WORDS)
						toastStr=mActivity.getString(R.string.limited_words);
					else
						toastStr="未知错误";
					// time is read after the status mapping, so a reply without it skips storage
					// and ends in the error toast below.
					String time=mJSONObjectAll.getString(JSON_KEY_TIME);
					ChatInfoLocalHelper.setSendMsgStatus(mActivity, flag, time, sendStatus,msgId,contentType,"");
					message=new Message();
					message.what=MSG_REFRESH_CHAT_LIST_NOT_REFRESH_MUTUAL;
					message.arg1=0;
					message.arg2=0;
					myHandler.sendMessage(message);
					if(!toastStr.isEmpty()){
						message=new Message();
						message.what=MSG_TOAST;
						message.obj=toastStr;
						myHandler.sendMessage(message);
					}
				}catch(Exception ex){
					// Any parse error is shown as a toast with the exception text.
					message=new Message();
					message.what=MSG_TOAST;
					message.obj=ex.getMessage();
					myHandler.sendMessage(message);
				}
				break;
			// Both push-image types call pushImg with the server's id on the socket thread.
			case TYPE_CLIENT_PUSH_IMG:
				if(mActivity instanceof CommunityActivity){
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					int imgHotId=mJSONObjectAll.getInt(JSON_KEY_PUSH_ID);
					mCommunityActivity.pushImg(imgHotId);
				}
				break;
			case TYPE_MY_IMG_BE_PUSHED_TO_HOT:
				if(mActivity instanceof CommunityActivity){
					CommunityActivity mCommunityActivity=(CommunityActivity)mActivity;
					int imgHotId=mJSONObjectAll.getInt(JSON_KEY_PUSH_ID);
					mCommunityActivity.pushImg(imgHotId);
				}
				break;
			// Member data requested by getEventChatMemberInfo takes the same path as member data
			// that comes with a heart beat.
			case TYPE_CLIENT_EVENT_CHAT_MEMBER:
				try{
					if(mJSONObjectAll.has(JSON_KEY_EVENT_MEMBER_LIST)&&mEventChatListener!=null){
						message=new Message();
						message.what=MSG_HEART_BEAT_EVENT_CHAT;
						message.obj=mJSONObjectAll;
						myHandler.sendMessage(message);
					}
				}catch(Exception ex){}
				break;
			case TYPE_CLIENT_NOT_EVENT_MEMBER:
				message=new Message();
				message.what=MSG_TOAST;
				message.obj=mActivity.getString(R.string.not_event_member);
				myHandler.sendMessage(message);
				break;
			// The push item is built for the handler, whose case for this code refreshes the group
			// chat list.
			case TYPE_CLIENT_GROUP_BE_REMOVED:
			{
				JSONObject jObject=new JSONObject();
				jObject.put("type", 9);
				jObject.put("title", mJSONObjectAll.getString(JSON_KEY_PUSH_TITLE));
				jObject.put("content", mJSONObjectAll.getString(JSON_KEY_PUSH_CONTENT));
				message=new Message();
				message.obj=jObject;
				message.what=MSG_BE_REMOVED_FROM_GROUP;
				myHandler.sendMessage(message);
			}
				break;
			// A refused group message carries its local id. That message is marked failed and its
			// group refreshed before the toast, which shows in both cases.
			case TYPE_CLIENT_IM_BLACK_USR:
				if(mJSONObjectAll.has(JSON_KEY_EVENT_CHAT_LOCAL_ID)){
					String invitationId=mJSONObjectAll.getString(JSON_KEY_INVITATION_ID);
					int localId=mJSONObjectAll.getInt(JSON_KEY_EVENT_CHAT_LOCAL_ID);
					ActivityMsgHelper.setMsgStatus(mActivity, mUserPhone, invitationId, localId, ActivityMsgInfo.MSM_STATUS_FAILED);
					message=new Message();
					message.what=MSG_REFRESH_ACTIVITY_MSG;
					message.obj=invitationId;
					message.arg1=ACTIVITY_MSG_FLAG_EXTRA;
					myHandler.sendMessage(message);
				}
				message=new Message();
				message.what=MSG_TOAST;
				message.obj=mActivity.getString(R.string.i_am_chat_black_usr);
				myHandler.sendMessage(message);
				break;
				
			// The server ends this session; the actual logout runs in handleMy on the handler
			// thread.
			case TYPE_LOGOUT:// client logout
				try{
					myHandler.sendEmptyMessage(MSG_LOGOUT);
				}catch(Exception ex){}
				break;
			
			// Step two of the handshake: the answer is derived from the phone and the server's
			// random number. It goes through sendMsg and passes send's wait, since answers are
			// exempt from it.
			case TYPE_HANDSHAKE_QUENTION:
				int random=mJSONObjectAll.getInt(JSON_KEY_RANDOM);
				String answer=MyAppSecurityUtil.createHandshakeAnswer(mUserPhone, random);
				JSONObject mJSONObject=new JSONObject();
				mJSONObject.put(JSON_KEY_MSG_TYPE, TYPE_HANDSHAKE_ANSWER);
				mJSONObject.put(JSON_KEY_ANSWER, answer);
				// isFromLogin is non-zero only until the first completed handshake after initial,
				// because completion resets it.
				mJSONObject.put(JSON_KEY_IS_FROM_LOGIN, isFromLogin);
				mJSONObject.put(JSON_KEY_DEVICE_ID, FirstLoging.getDeviceId(myApplication));
				mJSONObject.put(JSON_KEY_IS_DECODED, true);
				mJSONObject.put(JSON_KEY_CLEAR_SYS_MSG, false);
				String resultJson=new JSONStringer().object().key(JSON_KEY_CHAT).value(mJSONObject).endObject().toString();
				sendMsg(resultJson,false);
				break;
			// Step three: marks the connection ready so held messages go out, makes later
			// handshakes send isFromLogin 0, starts a fresh heart beat, and requests the profile
			// and unread messages.
			case TYPE_HANDSHAKE_COMPLETE:
				if(connectedTs==0l)
					connectedTs=System.currentTimeMillis();
				isFromLogin=0;
				startHeartBeat();
				getMyInfo();
				getNewMsg();
				break;
			
			default:
				break;
			}
		}catch(Exception ex){}
	}
	
	/**
	 * Blocking HTTP call, run from ClearSysMsgRunnable. The phone is sent with a security key
	 * built from it, and the response is not read.
	 */
	private void clearSysMsg(){
		try{
			if(MyNetWorkUtil.isNetworkAvailable(myApplication)){
				String strUrl="https://chat-server.example/memory/clear_sys_msg?phone="+
						mUserPhone+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone);
				GetDataFromServer.getAesStringFromServer(strUrl);
			}
		}catch(Exception ex){}
	}
	
	public void setEventChatListener(EventChatListener mEventChatListener){
		this.mEventChatListener=mEventChatListener;
	}
	
	public interface EventChatListener{
		public void refreshMyDuration(String eventId,
				JSONArray eventMemberList,boolean isMember
				,JSONArray realUsrList,String nowStr,
				int memberCount,JSONArray nameInGroupList,
				int chatGroupOnlineCount);
	}
	
	public void setSendBurnMsgListener(SendBurnMsgListener mSendBurnMsgListener){
		this.mSendBurnMsgListener=mSendBurnMsgListener;
	}
	
	/**
	 * Writes the bitmap as WEBP under the name .chatImg followed by imgname. Names containing a
	 * slash, backslash or NUL are refused, so the name taken from the server stays a single file
	 * name.
	 */
	private void runPutImgToLocal(Bitmap bmp,String imgname){
		try{
			if(imgname==null||imgname.indexOf('/')>=0||imgname.indexOf('\\')>=0||imgname.indexOf('\0')>=0)
				return;
			HandleLocalBitmap.writeImgFile(mActivity, ".chatImg"+imgname, bmp, Bitmap.CompressFormat.WEBP);
		}catch(Exception ex){}
	}
	
}
