package com.community.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.PostImageToServer;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareImgDialog {

	private int navigationBarH;
	private int screenWidth;
	private CommunityActivity mActivity;

	private MyProgressDialog mMyProgressDialog;

	private JSONArray mSentencesJSONArray;
	private String sendStatus,phoneNumString, imageName, imageMd5, timeString;
	private String baiduyunKey1,baiduyunKey2;
	private ArrayList<String> allowedWord,limitedWord;

	private Bitmap myBitmap;
	private String videoLocalPath="";
	private int durationUs=0;
	private boolean ifShareToNearImgs,simpleImgMode,allowDownload=true;
	private double latitude, longitude;
	private String city;
	private String district;
	private int locationType;//0:未定位；1：城市；2：县区；3:自定义
	private String customedDescStr;//自定义,地区名称（自定义显示的region）
	private ConcurrentHashMap<String, Bitmap> bmpMap;

	private CopyOnWriteArrayList<String> imgPathList;
	private String selectPoiIdInGaode;

	private TopicAdapter mTopicAdapter;
	private String topicContent;
	private ArrayList<String> topicData;
	private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;

	/**
	 * Written from the upload thread and read elsewhere, hence volatile.
	 */
	private volatile boolean shareFlag;

	private class BackToCommunityListener implements WarningDialog.MyWarningDialogBtnListener {
		@Override
		public void onClick() {
			if (mImgProcessBtnListener!=null) {
				mImgProcessBtnListener.confirm(null);
			}
		}
	}

	/**
	 * Writes the shared images to the local cache under the same names used for upload.
	 */
	private void putImg2Local() {
		try {
			if (simpleImgMode) {
				int w = myBitmap.getWidth();
				int h = myBitmap.getHeight();
				int l = Math.max(w, h);
				int s = Math.min(w, h);
				// The target is usrImgCacheW scaled by the aspect ratio. For example, 1200x800
				// with usrImgCacheW 300 gives 300*1200/800 = 450. Multiplying before dividing
				// keeps integer precision.
				Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(myBitmap, ((mActivity.usrImgCacheW * l) / s));
				HandleLocalBitmap.putFilmBmp2Local(mActivity, myBitmap, "." + imageName + "l", Bitmap.CompressFormat.PNG, false);
				HandleLocalBitmap.writeImgFile(mActivity, ".usrImg." + imageName, scaledBmp, Bitmap.CompressFormat.WEBP);
			}else{
				Bitmap bitmap,scaledBmp;
				String imgNameMuti,path;
				int w,h,l,s;
				for (int i = 0; i < imgPathList.size(); i++) {
					path=imgPathList.get(i);
					bitmap=bmpMap.get(path);
					w=bitmap.getWidth();
					h=bitmap.getHeight();
					l = Math.max(w, h);
					s = Math.min(w, h);
					if(i==0){
						imgNameMuti=phoneNumString + "_" + timeString + ".jpg";
					} else {
						// Extra images are named phone_time_(i-1)_w_h.jpg, so the second image
						// gets index 0. send2Community must build identical names, or the cached
						// files will not match the uploaded ones.
						imgNameMuti=phoneNumString + "_" + timeString + "_" + (i-1) + "_" + w + "_" + h + ".jpg";
					}
					// Only the first image gets a square cache thumbnail; every image gets a
					// full-size PNG copy.
					if(i==0){
						scaledBmp= MyBitmapUtil.getSquareBmp(bitmap,(float)mActivity.usrImgCacheW/(float)s,false,screenWidth);
						HandleLocalBitmap.writeImgFile(mActivity, ".usrImg." + imgNameMuti, scaledBmp, Bitmap.CompressFormat.WEBP);
					}
					HandleLocalBitmap.putFilmBmp2Local(mActivity, bitmap, "." + imgNameMuti + "l", Bitmap.CompressFormat.PNG,false);
				}
			}
		} catch (Exception e) {}
	}

	private void sendVideo2Community(String contentEditText) {
		BaiduBosStorageUtil mSaveImageUtil;
		ByteArrayOutputStream output = null;
		try {
			mHandler.sendEmptyMessage(1);
			File videoFile=new File(videoLocalPath);
			// A missing file is reported through message 8, and nothing is uploaded.
			if(!videoFile.exists()){
				Message message=new Message();
				message.what=8;
				message.obj="本地文件不存在";
				mHandler.sendMessage(message);
			}else{
				ArrayList<String> imgNameList = new ArrayList<>();
				imgNameList.add(imageName);
				// Swaps the last four characters of the cover name for ".mp4", so the video and
				// its cover share a base name. This relies on imageName ending in ".jpg", as
				// getImgName builds it.
				String videoNameString=imageName.substring(0,imageName.length()-4) + ".mp4";
				output = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				mSaveImageUtil=new BaiduBosStorageUtil();
				BosClient c;
				if(!baiduyunKey1.isEmpty()&&!baiduyunKey2.isEmpty()){//使用服务器下发的密钥
					c=mSaveImageUtil.createBosClient("bj.bcebos.com",baiduyunKey1,baiduyunKey2);
				}else{
					c=mSaveImageUtil.createBosClient("bj.bcebos.com");
				}
				// The cover is uploaded before the video file, under the same base name.
				mSaveImageUtil.putObject(c,imageName,output.toByteArray(),"sharevideo2");
				mSaveImageUtil.putFile(c,videoNameString,videoFile,"sharevideo2");
				Bundle subtitleBundle = new Bundle();
				subtitleBundle.putString("comment", contentEditText);
				// Only types 0 to 3 set an address; any other value leaves the key out of the
				// bundle.
				if (locationType == 0) {
					subtitleBundle.putString("address", "");
				} else if (locationType == 1) {
					subtitleBundle.putString("address", city);
				} else if (locationType == 2) {
					subtitleBundle.putString("address", city + "-" + district);
				} else if (locationType == 3) {
					subtitleBundle.putString("address", city + "-" + customedDescStr);
				}
				PostImageToServer mIcalParse=new PostImageToServer();
				String resultStr=mIcalParse.postImage(myBitmap.getWidth(),myBitmap.getHeight(),phoneNumString, imgNameList, subtitleBundle, timeString,imageMd5,"31",latitude, longitude, phoneNumString, ifShareToNearImgs,mHandler,selectPoiIdInGaode,allowDownload?1:0,topicContent);
				// Only "3000" counts as success; any other reply shows the generic failure toast.
				if ("3000".equals(resultStr)) {
					mHandler.sendEmptyMessage(4);
				} else {
					Message message=new Message();
					message.what=3;
					message.obj="";
					mHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			Message message=new Message();
			message.what=3;
			message.obj="";
			mHandler.sendMessage(message);
		} catch (OutOfMemoryError e) {
			Message message=new Message();
			message.what=3;
			message.obj="";
			mHandler.sendMessage(message);
		} finally {
			mHandler.sendEmptyMessage(2);
			shareFlag=false;
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Uploads one image (simpleImgMode) or every image in imgPathList, then posts the share. The
	 * outcome is reported only through mHandler messages.
	 */
	private void send2Community(String contentEditText) {
		BosClient c;
		BaiduBosStorageUtil mSaveImageUtil;
		ByteArrayOutputStream output = null;
		try {
			mHandler.sendEmptyMessage(1);
			ArrayList<String> imgNameList = new ArrayList<String>();
			if (simpleImgMode) {
				imgNameList.add(imageName);
				output = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				mSaveImageUtil=new BaiduBosStorageUtil();
				if(!baiduyunKey1.isEmpty()&&!baiduyunKey2.isEmpty()){//使用服务器下发的密钥
					c=mSaveImageUtil.createBosClient("gz.bcebos.com",baiduyunKey1,baiduyunKey2);
				}else{
					c=mSaveImageUtil.createBosClient("gz.bcebos.com");
				}
				mSaveImageUtil.putObject(c,imageName,output.toByteArray(),"mmtdata");
			}else{
				mSaveImageUtil=new BaiduBosStorageUtil();
				c=mSaveImageUtil.createBosClient("gz.bcebos.com");
				// This local imageName shadows the field, so the field stays unchanged for the
				// single-image and video paths.
				String imgNameMuti,imageName;
				Bitmap bitmap;
				for (int i = 0; i < imgPathList.size(); i++) {
					imageName=imgPathList.get(i);
					bitmap=bmpMap.get(imageName);
					int w=bitmap.getWidth();
					int h=bitmap.getHeight();
					if(i==0){
						// myBitmap becomes the first image, so postImage below reports that
						// image's width and height.
						myBitmap=bitmap;
						imgNameMuti=phoneNumString + "_" + timeString + ".jpg";
					} else {
						imgNameMuti=phoneNumString + "_" + timeString + "_" + (i-1) + "_" + w + "_" + h + ".jpg";
					}
					imgNameList.add(imgNameMuti);
					// Each image gets a fresh stream; the previous one is closed first, and the
					// last one is closed in finally.
					if (output != null) {
						try {
							output.close();
							output = null;
						} catch (Exception e) {}
					}
					output = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
					mSaveImageUtil.putObject(c,imgNameMuti,output.toByteArray(),"mmtdata");
				}
			}
			Bundle subtitleBundle = new Bundle();
			subtitleBundle.putString("comment", contentEditText);
			if (locationType == 0) {
				subtitleBundle.putString("address", "");
			} else if (locationType == 1) {
				subtitleBundle.putString("address", city);
			} else if (locationType == 2) {
				subtitleBundle.putString("address", city + "-" + district);
			} else if (locationType == 3) {
				subtitleBundle.putString("address", city + "-" + customedDescStr);
			}
			PostImageToServer mIcalParse=new PostImageToServer();
			String resultStr=mIcalParse.postImage(myBitmap.getWidth(),myBitmap.getHeight(),phoneNumString, imgNameList, subtitleBundle, timeString,imageMd5,"21",latitude, longitude, phoneNumString, ifShareToNearImgs,mHandler,selectPoiIdInGaode,allowDownload?1:0,topicContent);
			if ("3000".equals(resultStr)) {
				mHandler.sendEmptyMessage(4);
			} else {
				Message message=new Message();
				message.what=3;
				message.obj="";
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			Message message=new Message();
			message.what=3;
			message.obj="";
			mHandler.sendMessage(message);
		} catch (OutOfMemoryError e) {
			Message message=new Message();
			message.what=3;
			message.obj="";
			mHandler.sendMessage(message);
		} finally {
			mHandler.sendEmptyMessage(2);
			shareFlag=false;
			if (output != null) {
				try {
					output.close();
				} catch (Exception e) {}
			}
		}
	}

	private void getImgName(){
		if (imageMd5.isEmpty()) {
			imageMd5 = "";
		}
		boolean tag = MyNetWorkUtil.isNetworkAvailable(mActivity);
		try {
			// Without a network, nothing is requested and every field keeps its previous value.
			if (tag) {
				String requestURL = "https://app-server.example/memory/prepare_share?phone=" + phoneNumString
						+ "&security=" + MyAppSecurityUtil.createSecurityKey(phoneNumString);
				String result = GetDataFromServer.getAesStringFromServer(requestURL);
				JSONObject jsonO = new JSONObject(result);
				JSONObject mJO = (JSONObject) jsonO.get("prepareShare");
				// getString throws if a key is missing; the exception is swallowed and the
				// remaining fields keep their old values.
				sendStatus = mJO.getString("status");
				timeString = mJO.getString("time");
				baiduyunKey1=mJO.getString("ACCESS_KEY_ID");
				baiduyunKey2=mJO.getString("SECRET_ACCESS_KEY");
				if(!videoLocalPath.isEmpty()&&durationUs>0){
					Bitmap bitmap=VideoUtil.getVideoCoverOriginalPhoto(videoLocalPath);
					if(bitmap!=null) {
						// The duration goes into the name in milliseconds: a durationUs of
						// 5,000,000 gives 5000. If no cover can be read, imageName keeps its
						// earlier value.
						imageName = phoneNumString + "_" + timeString + "_" + (durationUs / 1000) + "_" + bitmap.getWidth() + "_" + bitmap.getHeight() + ".jpg";
						bitmap.recycle();
					}
				}else{
					imageName = phoneNumString + "_" + timeString + ".jpg";
				}
				// Both lists are cleared before refilling, so repeated calls do not collect
				// duplicates. A JSON error part way through leaves them partly filled.
				limitedWord.clear();
				allowedWord.clear();
				JSONArray limitedWordsList = mJO.getJSONArray("limitedWords");
				for (int i = 0; i < limitedWordsList.length(); i++) {
					String word = limitedWordsList.getString(i);
					limitedWord.add(word);
				}
				JSONArray passWordsList = mJO.getJSONArray("passWords");
				for (int i = 0; i < passWordsList.length(); i++) {
					String word = passWordsList.getString(i);
					allowedWord.add(word);
				}
			}
		} catch (Exception e) {}
	}

	private void handleMy(Message msg){
		try {
			String resultStr;
			switch (msg.what) {
				case 3:
					// String.valueOf turns a null obj into "null", so both null and empty text
					// fall back to the generic failure toast.
					resultStr = String.valueOf(msg.obj);
					if (!"null".equals(resultStr) && !resultStr.isEmpty()) {
						MyToastUtil.showToast(mActivity, resultStr, screenWidth);
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.share_cmnty_failed), screenWidth);
					}
					break;
				case 1:
					mMyProgressDialog.showProgress();
					break;
				case 2:
					mMyProgressDialog.closeProgressWithMinInterval();
					break;
				case 4:
					mActivity.reGetMyInfo(false,true);
					sendStatus="6008";
					WarningDialog mWarningDialog = new WarningDialog(mActivity, screenWidth);
					mWarningDialog.setContentTxt(mActivity.getString(R.string.share_to_cmnty_successfully));
					mWarningDialog.setBtnTxt(mActivity.getString(R.string.go_to_cmnty));
					mWarningDialog.setImgRes(R.drawable.share_to_cmnty_successfully);
					mWarningDialog.setMyWarningDialogBtnListener(new BackToCommunityListener());
					mWarningDialog.showDialog(navigationBarH);
					if(mRefreshSearchImgListenr!=null){
						mRefreshSearchImgListenr.refresh();
					}
					break;
				case 5:
					try {
						JSONObject sentencesJson = new JSONObject((String) msg.obj);
						mSentencesJSONArray = (JSONArray) sentencesJson.get("sentences");
					} catch (Exception e) {}
					break;
				case 6:
					try {
						JSONArray topics = (JSONArray) msg.obj;
						topicData.clear();
						for (int i = 0; i < topics.length(); i++) {
							topicData.add(topics.getString(i));
						}
						mTopicAdapter.notifyDataSetChanged();
						// An empty topic list hides the result area rather than showing an empty
						// list.
						if (topicData.isEmpty()) {
							hideTopicResult();
						} else {
							showTopicResult();
						}
					} catch (Exception e) {}
					break;
				case 8:
					MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
					break;
				case 11:
					handleHsvScroll();
					break;
			}
		} catch (Exception e) {}
	}

}
