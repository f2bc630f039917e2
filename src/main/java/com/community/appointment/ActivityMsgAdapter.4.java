package com.community.appointment;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidubce.services.bos.BosClient;
import com.community.chat.ChatMsgAdapter;
import com.community.chat.MySocketClient;
import com.community.dialog.WordDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.MySubTitle;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;
import com.melvitro.memory.CommunityActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class ActivityMsgAdapter extends BaseAdapter {
	
	private final int maxChatEmojiL;
	private int screenWidth;
	private CommunityActivity mActivity;
	private volatile String otherPhones;
	private String invitationId,myPhone;
	private ArrayList<ActivityMsgInfo> mData;
	
	private ChatMsgAdapter.ChatDialogListener mChatDialogListener;
	private String nowTimeStr;
	
	private volatile ConcurrentHashMap<String,MyCommunityItemInfo> shareImgMap;

	private MyHandler myHandler;
	private MySocketClient mySocketClient=null;
	
	
	/**
	 * Blocking network call, so it runs off the main thread, and results reach the UI only through
	 * myHandler. A name already in shareImgMap is not fetched again and posts nothing, even when
	 * isShowDialog is true.
	 */
	private void runGetOneImgInfo(String imgName,boolean isShowDialog){
		
		try{
			// The check and the later put are separate steps, so two threads asking for the same
			// name can both fetch it. The later put replaces the earlier one.
			if(!shareImgMap.containsKey(imgName)){
				
   				String getImgUrl="https://memory-app.example/memory/get_img_by_name?phone="+myPhone
    					+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)
    					+"&img="+imgName;
    				
    			String getImgResult=GetDataFromServer.getAesStringFromServer(getImgUrl);
    			
    			// getString/getInt throw when a key is absent, so one missing field drops the
    			// whole item. The outer catch then leaves the map unchanged.
    			JSONObject mJO=(JSONObject) new JSONObject(getImgResult).get("imgInfo");
    			String mStatus=mJO.getString("status");
    			
    			if("3300".equals(mStatus)){
    				JSONObject jo=mJO.getJSONObject("imgInfo");
    				
    				String phone=jo.getString("phone");
    				String nickName=jo.getString("nickname");
    				MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone, phone);
    				
    				String iconName=jo.getString("iconName");
    				String iconUrl=jo.getString("iconUrl");
    				String imgNameStr=jo.getString("imageName");
    				String urlStr=jo.getString("imageUrl");
    				int date=jo.getInt("recUploadImgDate");
    				String time=jo.getString("recUploadImgTime");
    				String provinceStr=jo.getString("province");
    				String cityStr=jo.getString("city");
    				String sex=jo.getString("sex");
    				String address=jo.getString("address");
    				String comment=jo.getString("comment");
    				int imgReward=jo.getInt("reward");
    				
    				String introduce=jo.getString("introduce");
    				
    				String hotDiscussContent=jo.getString("hotDiscussContent");
    				String hotDiscussUsrName=jo.getString("hotDiscussUsrName");
    				
    				int ifVerified=jo.getInt("ifVerified");
    				String usrTag=jo.getString("usrTag");
    				
    				int hotImgId=jo.getInt("hotImgId");
    				
    				String poiIdGaode=jo.getString("poiGaode");
    				
    				jo.getString("imgContent");
    				jo.getString("usrImgContent");
    				
    				boolean allowDownload=jo.getBoolean("allowDownload");
    				int imgType=jo.getInt("type");
    				
    				
    				String extraImgName0=jo.getString("extraImgName0");
    				String extraImgName1=jo.getString("extraImgName1");
    				
    				String extraImgName2=jo.getString("extraImgName2");
    				String extraImgName3=jo.getString("extraImgName3");
    				String extraImgName4=jo.getString("extraImgName4");
    				String extraImgName5=jo.getString("extraImgName5");
    				String extraImgName6=jo.getString("extraImgName6");
    				String extraImgName7=jo.getString("extraImgName7");
    				
    				String extraImgUrl0=jo.getString("extraImgUrl0");
    				String extraImgUrl1=jo.getString("extraImgUrl1");
    				
    				String extraImgUrl2=jo.getString("extraImgUrl2");
    				String extraImgUrl3=jo.getString("extraImgUrl3");
    				String extraImgUrl4=jo.getString("extraImgUrl4");
    				String extraImgUrl5=jo.getString("extraImgUrl5");
    				String extraImgUrl6=jo.getString("extraImgUrl6");
    				String extraImgUrl7=jo.getString("extraImgUrl7");
    				
    				String topic0=jo.getString("topic0");
    				
    				// The main image is always at index 0. Names and urls are filtered separately,
    				// so the two lists stay index-aligned only if the server leaves the same extra
    				// slots empty in both.
    				ArrayList<String> imgNameList=new ArrayList<>();
    				ArrayList<String> imgUrlList=new ArrayList<>();
    				
    				imgNameList.add(imgNameStr);
    				imgUrlList.add(urlStr);
    				
    				if(!extraImgName0.isEmpty()){imgNameList.add(extraImgName0);}
    				if(!extraImgName1.isEmpty()){imgNameList.add(extraImgName1);}
    				if(!extraImgName2.isEmpty()){imgNameList.add(extraImgName2);}
    				if(!extraImgName3.isEmpty()){imgNameList.add(extraImgName3);}
    				if(!extraImgName4.isEmpty()){imgNameList.add(extraImgName4);}
    				if(!extraImgName5.isEmpty()){imgNameList.add(extraImgName5);}
    				if(!extraImgName6.isEmpty()){imgNameList.add(extraImgName6);}
    				if(!extraImgName7.isEmpty()){imgNameList.add(extraImgName7);}
    				
    				if(!extraImgUrl0.isEmpty()){imgUrlList.add(extraImgUrl0);}
    				if(!extraImgUrl1.isEmpty()){imgUrlList.add(extraImgUrl1);}
    				if(!extraImgUrl2.isEmpty()){imgUrlList.add(extraImgUrl2);}
    				if(!extraImgUrl3.isEmpty()){imgUrlList.add(extraImgUrl3);}
    				if(!extraImgUrl4.isEmpty()){imgUrlList.add(extraImgUrl4);}
    				if(!extraImgUrl5.isEmpty()){imgUrlList.add(extraImgUrl5);}
    				if(!extraImgUrl6.isEmpty()){imgUrlList.add(extraImgUrl6);}
    				if(!extraImgUrl7.isEmpty()){imgUrlList.add(extraImgUrl7);}
    				
    				MySubTitle mMySubTitle=new MySubTitle(0, 0, 0, "","", "", "", "", "","");
    				
    				MyCommunityItemInfo mMyCommunityItemInfo=new MyCommunityItemInfo(phone, 1, urlStr,
    						imgNameStr, iconUrl, iconName,nickName, mMySubTitle, date);
    				
    	    		mMyCommunityItemInfo.setLikeInfo(0, jo.getInt("likeCount"), false);
    	    		mMyCommunityItemInfo.setDiscussCount(jo.getInt("discussCount"));
    	    		mMyCommunityItemInfo.setTime(time);
    	    		mMyCommunityItemInfo.setProvinceAndCity(provinceStr, cityStr);
    	    		mMyCommunityItemInfo.setEncodedComment(comment);
    	    		mMyCommunityItemInfo.setFirstAuthor(phone);
    	    		mMyCommunityItemInfo.setImgType(imgType);
    	    		mMyCommunityItemInfo.setAddress(address);
    	    		mMyCommunityItemInfo.setImgReward(imgReward);
    	    		mMyCommunityItemInfo.setSex(sex);
    	    		mMyCommunityItemInfo.setIntroduce(introduce);
    	    		mMyCommunityItemInfo.setHotDiscussContent(hotDiscussContent);
    	    		mMyCommunityItemInfo.setHotDiscussUsrName(hotDiscussUsrName);
    	    		mMyCommunityItemInfo.setIfVerify(ifVerified);
    	    		mMyCommunityItemInfo.setUsrTag(usrTag);
    	    		mMyCommunityItemInfo.setImgNameList(imgNameList);
    	    		mMyCommunityItemInfo.setImgUrlList(imgUrlList);
    	    		
    	    		mMyCommunityItemInfo.setHotImgId(hotImgId);
    	    		mMyCommunityItemInfo.setAllowDownload(allowDownload);
    	    		
    	    		mMyCommunityItemInfo.setTopic0(topic0);
    	    		
    	    		mMyCommunityItemInfo.setPoiIdGaode(poiIdGaode);
    				if(mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)){
    					mMyCommunityItemInfo.setIfPoiRecommend(true);
    				}
    	    		
    	    		// The entry is keyed by the requested imgName, not by the returned imageName.
    	    		shareImgMap.put(imgName, mMyCommunityItemInfo);
    	    		
    	    		// The item is cached first, so a dialog opened from message 5 and later
    	    		// lookups see the same object.
    	    		if(isShowDialog){
    					Message msg=new Message();
    					msg.what=5;
    					msg.obj=mMyCommunityItemInfo;
    					
    					myHandler.sendMessage(msg);
    	    		}
    	    		
    	    		// prefetch a reduced preview into the matching cache
    	    		if(imgType==21){
    	    			// The preview is fetched only when neither the cache nor the local full
    	    			// file has it. The local name carries an "l" suffix.
    	    			if(!mActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
    	    					&& !HandleLocalBitmap.localBigImgExists(mActivity, mMyCommunityItemInfo.getFilmUniqName()+"l")){
    	        			// For example, screenWidth 1080 asks for at most 1080x1620 at quality
    	        			// 50. limit_1 stops smaller originals from being enlarged.
    	        			String filmUrlBlur=mMyCommunityItemInfo.getFilmUrl()+
    	        					"?x-bce-process=image/resize"+",m_lfit,w_"+screenWidth
    	        					+",h_"+(int)(screenWidth*1.5f)+",limit_1/quality,Q_50/format,f_"+"webp";
    	        			
    	        			Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
    	        			if(mBmpBlur!=null){
    	        				mActivity.getMyBlurImageCache().addBitmapToCache(mMyCommunityItemInfo.getFilmUrl(), mBmpBlur);
    	        			}
    	    			}        					
    	    		}else if(imgType==31){
    					
    					String imgUrl=mMyCommunityItemInfo.getFilmUrl();
    					// Replaces the last four characters, so "a/b.jpg" becomes "a/b.mp4". A url
    					// shorter than four characters throws and ends the method.
    					String videoUrl=imgUrl.substring(0,imgUrl.length()-4)+".mp4";
    					
    					if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(imgUrl) 
    							&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)){
    						// Taller box than type 21: width 1080 gives a 1728 height limit, at
    						// quality 75.
    						String filmUrlBlur=imgUrl+"?x-bce-process=image/resize"
    								+",m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth*1.6f)+",limit_1/quality,Q_75/format,f_"
    								+"webp";
    						
    						Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
    						if(mBmpBlur!=null){
    							mActivity.getMyVideoBlurImageCache().addBitmapToCache(imgUrl,mBmpBlur);
    						}
    					}
    				}
    				
    			}else if("3305".equals(mStatus)){
    				// With isShowDialog false, nothing is shown for this status and nothing is
    				// cached.
    				if(isShowDialog){
        				Message msg=new Message();
        				msg.what=2;
        				msg.obj="该动态已被删除";
        				
        				myHandler.sendMessage(msg);
    				}
    			}
			}
			
		}catch(Exception e){}
		
	}
	
	
    /**
     * Decrypts the reply and posts it as message 10. If decryption fails or the request fails,
     * nothing is posted.
     */
    private class QuestionCallback extends HttpStringCallback {

 		@Override
  		protected void onSuccess(String response) {
 			try{
 				String result=EncryptionUtil.decryptByAES(response,"AES_KEY_PLACEHOLDER");
 				
 				Message msg=new Message();
 				msg.what=10;
 				msg.obj=result;
 				
 				myHandler.sendMessage(msg);
 			}catch(Exception e){}
 			
 		}

 		@Override
 		protected void onFailure(Throwable t) {
 		}
 		
 	}
	
	/**
	 * Returns at once; the answer arrives later through QuestionCallback.
	 */
	private void runGetQuestionInfo(String qId){
		try{
			
			Map<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json;charset=UTF-8");
			HttpClient httpClient = new HttpClient();
			HttpParams param = new HttpParams();
			
			param.put("flag", "2");
			param.put("phone",myPhone);
			param.put("id", qId);
			param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
			
			httpClient.post("https://memory-app.example/memory/question",param, new QuestionCallback(), null);
		}catch(Exception e){}
	}
	
	
	/**
	 * Blocking call. Message 3 is always sent last, after any 4 or 2, even on exception or with
	 * isShowDialog false, so the receiver can rely on it to end its waiting state.
	 */
	private void runGetEventInfo(String event_id,boolean isShowDialog){
		
		try{
			String getImgUrl="https://memory-app.example/memory/get_event_by_id?phone="+myPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(myPhone)
					+"&id="+event_id+"&flag=0";
			
			String getImgResult=GetDataFromServer.getAesStringFromServer(getImgUrl);
			
			JSONObject mJO=(JSONObject) new JSONObject(getImgResult).get("eventInfo");
			String mStatus=mJO.getString("status");
			
			if("3300".equals(mStatus)){
				
				// nowTimeStr is updated on this status even when the reply carries no eventInfo.
				nowTimeStr=mJO.getString("now");
				if(mJO.has("eventInfo")){
					JSONObject jo=mJO.getJSONObject("eventInfo");
						
					if(isShowDialog){
						Message msg=new Message();
						msg.what=4;
						msg.obj=jo;
						
						myHandler.sendMessage(msg);
					}
					
				}
			}else if("3305".equals(mStatus)){
				if(isShowDialog){
    				Message msg=new Message();
    				msg.what=2;
    				msg.obj="活动已取消";
    				
    				myHandler.sendMessage(msg);
    			}
			}else if("3307".equals(mStatus)){
				if(isShowDialog){
    				Message msg=new Message();
    				msg.what=2;
    				msg.obj="活动状态异常";
    				
    				myHandler.sendMessage(msg);
    			}
			}
		
			
		}catch(Exception e){
			
		}finally{
			myHandler.sendEmptyMessage(3);
		}
		
	}
	
	
	/**
	 * ImageDecoder and AnimatedImageDrawable are reached only behind the SDK_INT >= 28 check
	 * below.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	private void setEmoji(ImageView imgVw,String imgName,int contentType,boolean isShowAnim){
		try{
			// Read before the new image is set, so the fade plays only when the view was empty. A
			// rebind over an existing image does not flash.
			boolean isVisibleEmpty=false;
			if(imgVw.getDrawable()==null){
				isVisibleEmpty=true;
			}
			
			File emojiFile=GetDataFromServer.checkEmojiFile(mActivity, imgName);
			
			// Only contentType 13 is decoded as possibly animated. Every other type, and every
			// device below API 28, gets a static bitmap capped at maxChatEmojiL.
			if(Build.VERSION.SDK_INT >=28 && contentType==13){
				ImageDecoder.Source source = 
						ImageDecoder.createSource(emojiFile);
				Drawable drawable = ImageDecoder.decodeDrawable(source);
				
				imgVw.setImageDrawable(drawable);
				
				if(drawable instanceof AnimatedImageDrawable){
					AnimatedImageDrawable mAnimatedImageDrawable=(AnimatedImageDrawable)drawable;
					
					mAnimatedImageDrawable.start();
					
					if(isShowAnim && isVisibleEmpty){
						// The int "alpha" property calls the drawable's setAlpha(int), fading from
						// 0 to 255 over 255 ms.
						ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mAnimatedImageDrawable,"alpha",
								new int[]{0, 255});
						objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
						objectAnimator.setDuration(255);
						objectAnimator.start();
					}
				}
			}else{
				Bitmap emojiBmp=HandleLocalBitmap.getLocalEmojiBmp(mActivity,emojiFile,maxChatEmojiL);
				imgVw.setImageBitmap(emojiBmp);
				if(isShowAnim && isVisibleEmpty){
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(imgVw.getDrawable(),"alpha",
							new int[]{0, 255});
					objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			}
		}catch(Exception e){}
	}
	
	
	public void setChatDialogListener(
			ChatMsgAdapter.ChatDialogListener mChatDialogListener) {
		this.mChatDialogListener=mChatDialogListener;
	}
	

	private void clickWord(String c){
		try{
			WordDialog mWordDialog=new WordDialog(mActivity);
			mWordDialog.setShowAnim();
    			mWordDialog.showDialog(c);
			
		}catch(Exception e){}

	}
    

	/**
	 * Sleeps, so it must run on a worker thread.
	 */
	private void runGetBlur(ActivityMsgInfo mActivityMsgInfo,ImageView imgVw){
		try{
			Thread.sleep(88);
			// After the delay the view may have been recycled for another row. The tag check then
			// skips work for a row no longer shown.
			if(mActivityMsgInfo.getImgName().equals(imgVw.getTag())){
				if(mActivityMsgInfo.getContentType()==4){
					if(!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mActivityMsgInfo.getImgUrl()) 
							&& !HandleLocalBitmap.localChatImgExists(mActivity,mActivityMsgInfo.getImgName())){
						// Chat images (type 4) get a server-side blur. Videos (type 8) below get a
						// plain resized frame.
						String filmUrlBlur=mActivityMsgInfo.getImgUrl()+"?x-bce-process=image/resize"
								+",m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth*1.5f)+",limit_1/quality,Q_75/blur,r_50,s_3/format,f_"
								+"webp";
						
						Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
						if(mBmpBlur!=null){
							mActivity.getMyChatBlurImageCache().addBitmapToCache(mActivityMsgInfo.getImgUrl(),mBmpBlur);
						}
					}
				}else if(mActivityMsgInfo.getContentType()==8){
					String imgUrl=mActivityMsgInfo.getImgUrl();
					// Same four-character swap as in runGetOneImgInfo, giving the video's local
					// name.
					String videoUrl=imgUrl.substring(0,imgUrl.length()-4)+".mp4";
					
					if(!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mActivityMsgInfo.getImgUrl()) 
							&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)){
						String filmUrlBlur=mActivityMsgInfo.getImgUrl()+"?x-bce-process=image/resize"
								+",m_lfit,w_"+screenWidth+",h_"+(int)(screenWidth*1.6f)+",limit_1/quality,Q_75/format,f_"
								+"webp";
						
						Bitmap mBmpBlur=GetDataFromServer.getImageFromServer(filmUrlBlur,screenWidth);
						if(mBmpBlur!=null){
							mActivity.getMyVideoBlurImageCache().addBitmapToCache(mActivityMsgInfo.getImgUrl(),mBmpBlur);
						}
					}
				}
			}
		}catch(Exception e){}
	}
	
	
	
	/**
	 * The object is uploaded before the socket message, so receivers are only told about a name
	 * that already exists in storage.
	 */
	private void put2Server(final int localId, final Bitmap bmp,final String imgName,final String uniqueFlag){
		
		ByteArrayOutputStream byteArrayOutputStream=null;
		try{
			byteArrayOutputStream=new ByteArrayOutputStream();
			// JPEG at quality 100; any transparency in bmp is lost.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream); 

			BaiduBosStorageUtil mSaveImageUtil=new BaiduBosStorageUtil();
			BosClient bosClient = mSaveImageUtil.createBosClient("bj.bcebos.com");

			mSaveImageUtil.putObject(bosClient, imgName, byteArrayOutputStream.toByteArray(),"event2");
			
			mySocketClient.sendActivityImgBmp(myPhone, otherPhones, invitationId,imgName,uniqueFlag,localId);
		}catch(Exception e){
			// mark the message as failed
			mData=ActivityMsgHelper.setChatMsgStatus(mActivity,myPhone,invitationId,localId,-1, mData);
			myHandler.sendEmptyMessage(13);			
		}finally {
			try {
				if (byteArrayOutputStream != null) {
					byteArrayOutputStream.close();
				}
			} catch (Exception e) {}
		}
		
	}
	
	
	private void putVoice2Server(final int localId, final Bitmap bmp,final String imgName,final String uniqueFlag){
		
	}

}
