package com.community.appointment;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidubce.services.bos.BosClient;
import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MD5Utils;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.melvitro.memory.CommunityActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;

/**
 * 消息列表数据适配
 */
public class ActivityMsgAdapter extends BaseAdapter {

	private CommunityActivity mActivity;
	private ArrayList<ActivityMsgInfo> mData;
	private boolean isEnglish;
	private int screenWidth;
	private MySocketClient mySocketClient = null;
	private volatile String otherPhones;
	private String myPhone;
	private String invitationId;
	private MyHandler myHandler;

	private ChatMsgAdapter.HideInputListener mHideInputListener;

	public void setHideInputListener(ChatMsgAdapter.HideInputListener mHideInputListener) {
		this.mHideInputListener = mHideInputListener;
	}


	public void setIsEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}

	private void longClickItem(ActivityMsgInfo mActivityMsgInfo) {
		// && binds tighter than ||, so your own messages always qualify whatever their type, while
		// other people's qualify only for the listed content types.
		if ((mActivityMsgInfo.getContentType() == 1
				|| mActivityMsgInfo.getContentType() == 4
				|| mActivityMsgInfo.getContentType() == 5
				|| mActivityMsgInfo.getContentType() == 14
				|| mActivityMsgInfo.getContentType() == 13
				|| mActivityMsgInfo.getContentType() == 12
				|| mActivityMsgInfo.getContentType() == 11
				|| mActivityMsgInfo.getContentType() == 10
				|| mActivityMsgInfo.getContentType() == 8
				|| mActivityMsgInfo.getContentType() == 15
				|| mActivityMsgInfo.getContentType() == 6
				|| mActivityMsgInfo.getContentType() == 16
				|| mActivityMsgInfo.getContentType() == 17)
				// 别人发的这些类型的消息可以长按
				&& !myPhone.equals(mActivityMsgInfo.getUser().getPhone())
				// 自己发的消息都可以长按
				|| myPhone.equals(mActivityMsgInfo.getUser().getPhone())
		){
					showMsgLongClickDialog(mActivityMsgInfo);
		}
	}
	
	/**
	 * 上传视频过程
	 * 
	 * @param localId
	 * @param finalVideoPath
	 * @param bmp
	 * @param uuid
	 * @param uniqFlag
	 */
	private void putVideo2Server(int localId, String finalVideoPath, Bitmap bmp, String uuid, String uniqFlag) {
		ByteArrayOutputStream baos = null;
		try {
			String md5 = MD5Utils.calculateMD5(finalVideoPath);
			String strUrl = "https://memory-app.example/memory/check_video_exists?phone=" + myPhone
					+ "&security=" + MyAppSecurityUtil.createSecurityKey(myPhone) + "&md5=" + md5;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject jsonObjFather = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) jsonObjFather.get("checkVideoExists");
			String status = mJSONObjectAll.getString("status");
			// Only "3300" means the check succeeded. Any other status marks the local message as
			// failed (-1) and asks for a redraw.
			if (!"3300".equals(status)) {//出现其它状态
				//上传新视频失败
				mData = ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, invitationId, localId, -1,mData);
				myHandler.sendEmptyMessage(13);
				return;
			}
			// 值不使用，仅要求字段存在
			mJSONObjectAll.getString("time");
			String accessKeyId = mJSONObjectAll.getString("ACCESS_KEY_ID");
			String secretKey = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
			boolean exists = mJSONObjectAll.getBoolean("exists");
			String imgName = mJSONObjectAll.getString("imgName");
			// As with time, the value is unused. A missing field throws into the failure path
			// below.
			mJSONObjectAll.getString("imgUrl");
			// The server already has a video with this MD5, so only the message is sent, using the
			// server's image name.
			if (exists) {//已存在，不用上传视频文件
				mySocketClient.sendActivityVideo(otherPhones,invitationId, imgName, md5, uniqFlag, localId);
				return;
			}
			final String finalImgName = uuid + ".jpg";
			final String finalVideoName = uuid + ".mp4";
			baos = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
			BosClient c = mSaveImageUtil.createBosClient("bj.bcebos.com", accessKeyId, secretKey);
			// 先上传图片，再上传视频文件
			mSaveImageUtil.putObject(c, finalImgName, baos.toByteArray(),"event2");
			mSaveImageUtil.putFile(c, finalVideoName, new File(finalVideoPath),"event2");
			mySocketClient.sendActivityVideo(otherPhones,invitationId, finalImgName, md5, uniqFlag, localId);
		} catch (Exception e) {
			//上传新视频失败
			mData = ActivityMsgHelper.setChatMsgStatus(mActivity, myPhone, invitationId, localId, -1,mData);
			myHandler.sendEmptyMessage(13);
		} finally {
			if (baos != null)
				try {
					baos.close();
				} catch (Exception e) {
				}
		}
	}

	
	private Map<String, Object> getImgInfoList(ActivityMsgInfo mActivityMsgInfo) {
		Map<String, Object> map = ActivityMsgHelper.getActivityImgMsg(mActivity, invitationId,myPhone,mActivityMsgInfo.getMsgId());
	
		return map;

	}

	
	private void deleteLocalImg(ActivityMsgInfo mActivityMsgInfo) {
	//删除本地图片
		ChatInfoLocalHelper.setLocalImgBeDeleted(mActivity,invitationId,mActivityMsgInfo.getImgName());
		HandleLocalBitmap.deleteChatBmpFromLocal(mActivity,
				mActivityMsgInfo.getImgName());
		// Both the plain copy and the "l"-suffixed copy of the image are removed.
		HandleLocalBitmap.deleteChatBmpFromLocal(mActivity,
				mActivityMsgInfo.getImgName() + "l");
	}


	private static class MyChatImgHandler extends Handler {
		/**
		 * This is a weak reference so a pending message does not keep the adapter alive. If the
		 * adapter has been collected, the bitmap is dropped.
		 */
		private WeakReference<ActivityMsgAdapter> reference;
		private ImageView mImageView;
		private ActivityMsgInfo mChatInfo;

		MyChatImgHandler(ImageView ImageView, ActivityMsgAdapter mChatMsgAdapter, ActivityMsgInfo mChatInfo) {
			this.mImageView = ImageView;
			this.mChatInfo = mChatInfo;
			reference = new WeakReference<ActivityMsgAdapter>(mChatMsgAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActivityMsgAdapter mChatMsgAdapter = reference.get();
			if (mChatMsgAdapter != null) {
				mChatMsgAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
			}
		}
	}

	private void getChatImg(MyChatImgHandler mHandler, ActivityMsgInfo mChatInfo, ImageView ImageVw, int imgVwW,
			int imgVwH) {
		String imgName = mChatInfo.getImgName();
		// The tag check skips the download when the view has already been reused for another
		// image.
		if (imgName.equals(ImageVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mActivity)) {// 注意，如果没有联网图片不会保存在本地
			if (!mChatInfo.getImgUrl().isEmpty()) {
				Bitmap mBmp;
				try {
					String filmUrl = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + imgVwW + ",h_" + imgVwH + ",limit_1/quality,Q_100/format,f_" + "webp";
					mBmp = GetDataFromServer.getImageFromServer(filmUrl,imgVwW);
					if (mBmp != null) {
						Message msg = new Message();
						msg.obj = mBmp;
						// The bitmap goes to the view first. The local .chatImg copy is written
						// afterwards.
						mHandler.sendMessage(msg);
						HandleLocalBitmap.writeImgFile(mActivity, ".chatImg" + imgName, mBmp,Bitmap.CompressFormat.WEBP);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private void handleChatImg(ImageView mImgVwIcon, String pIconName, Message msg) {
		try {
			// This checks the tag again because the view may have been recycled during the
			// download. An image already shown is not replaced.
			if (pIconName.equals(mImgVwIcon.getTag()) && mImgVwIcon.getDrawable() == null) {
				mImgVwIcon.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge((Bitmap) msg.obj,false,screenWidth));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha",
						new int[] { 0, 255 });
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
		} catch (Exception e) {
		}
	}
	

	private void runVoiceDuration(String voiceName) {
		try {
			String[] voiceArr = voiceName.split("_");
			// The duration in seconds is the text between the last "_" and the first "." after it,
			// so "x_12.amr" gives 12. A name that does not parse ends the method silently.
			int duration = Integer.parseInt(voiceArr[voiceArr.length - 1].split("\\.")[0]);
			int dur = duration;
			boolean isReDraw = false;
			// This polls every 100 ms and blocks the calling thread until the countdown reaches 0
			// or another voice starts playing.
			while (dur > 0 && voiceName.equals(mActivity.getPlayingMsgVoiceName())) {
				// This redraws once as soon as playback has moved past the start, even before the
				// shown seconds change.
				if (!isReDraw && mActivity.getPlayingPosition() > 1) {
					isReDraw = true;
					myHandler.sendEmptyMessage(13);
				}
				Thread.sleep(100L);
				// Whole seconds left, rounded. For example, a duration of 12 and a position of
				// 3400 ms give round(8.6) = 9.
				int seconds = Math.round(duration - ((float) mActivity.getPlayingPosition()) / 1000);
				if (seconds != dur) {
					dur = seconds;
					myHandler.sendEmptyMessage(13);
				}
			}
		} catch (Exception e) {

		}
	}

}
