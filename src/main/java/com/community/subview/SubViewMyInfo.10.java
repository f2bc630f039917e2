package com.community.subview;

import android.animation.Animator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.PostImageToServer;
import com.edmodo.cropper.CropImageView;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.ShowSaveDialog;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import org.json.JSONObject;

public class SubViewMyInfo {
	
	private CommunityActivity mActivity;
	private String phoneStr;
	private String imgSaveToLocalName;
	
	private RelativeLayout mMainLayout;
	private CropImageView mCropImageView;
	
	private int screenWidth;
	private int statusBarHeight;
	private int navigationBarH;
	
	private int mImgvwMyUserIconL;

	private Bitmap mBmpIcon = null;
	private Bitmap mBmpBigIcon = null;
	private Bitmap mBmpBlurBigIcon = null;
	
	private volatile boolean animLock;
	//my user info 2: my introduce
	private String editedIntroduceStr;
	private EditText editIntroduceTxt;
	private Dialog editIntroduceDialog;
	
	private MyCommunityItemInfo mMyCommunityItemInfo;
	
	private ProgressHandler mProgressHandler;
	private MyHandler myHandler;
	
	private static class MyBigIconHandler extends Handler {   
        private WeakReference<SubViewMyInfo> reference; 
        private ImageView mImgVwIcon;
        private RelativeLayout mView;
        private int imgVwMT;
        
        public MyBigIconHandler(ImageView imgVw, RelativeLayout view, int h, SubViewMyInfo d) {   
        	mImgVwIcon = imgVw;
        	mView = view;
        	imgVwMT = h;
            reference = new WeakReference<SubViewMyInfo>(d);   
        }   
     
        @Override  
        public void handleMessage(Message msg) {   
            super.handleMessage(msg);   
            SubViewMyInfo view = reference.get();
            if (view != null)
            	view.handleMyBigIcon(msg, mImgVwIcon, mView, imgVwMT);   
        }   
    } 
	
	private class PutIcon2LocalRunnable  implements Runnable {
		Bitmap bmp;
		
		PutIcon2LocalRunnable(Bitmap b) {
			bmp = b;
		}
		
		public void run() {
            try {
	            Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(bmp, mActivity.mImgvwMyUserIconL);
	            HandleLocalBitmap.writeImgFile(mActivity, 
	            		".usrIcon" + imgSaveToLocalName,
	            		scaledBmp,
	            		Bitmap.CompressFormat.WEBP);
	            scaledBmp = null;
	            
	            HandleLocalBitmap.putIconBmp2Local(mActivity, 
	            		bmp, 
	            		imgSaveToLocalName + "l", 
	            		2, 
	            		Bitmap.CompressFormat.PNG,
	            		false);
			} catch(Exception e) {}
		}
	}
	
	private class WaitForBlurImgRunnable implements Runnable {
		
		public void run() {
			for (int i = 0; i < 20 && mBmpBlurBigIcon == null; i++) {
				try {
					Thread.sleep(50);
				} catch (Exception e) {}
			}
			if (mBmpBlurBigIcon != null) {
                myHandler.sendEmptyMessage(7);
			}
		}
	}
	
	private class ShowBigIconRunnable implements Runnable {
		private MyBigIconHandler mHandler;
		private String iconName;
		private String iconUrl;
		
		ShowBigIconRunnable(MyBigIconHandler h, String n, String url) {
			mHandler = h;
			iconName = n;
			iconUrl = url;
		}
		
		public void run() {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				try {
					String urlPng = iconUrl;
					int maxLen;
					if (mBmpBlurBigIcon == null) {
						String urlBlur = iconUrl 
								+ "?x-bce-process=image/resize,m_fill,w_" + screenWidth + ",h_" + screenWidth 
								+ ",limit_1/quality,Q_50/format,f_" + "webp";
						
						mBmpBlurBigIcon = GetDataFromServer.getImageFromServer(urlBlur, screenWidth);
						urlBlur = null;
						if (mBmpBlurBigIcon != null) {
			    			Message message = new Message();
			    			message.what = 3; 
			    			mHandler.sendMessage(message);
			    		}
					}
					maxLen = Math.min((int)((float)screenWidth * 1.35f), 1600);  
					urlPng = iconUrl 
							+ "?x-bce-process=image/resize,m_fill,w_" + maxLen + ",h_" + maxLen 
							+ ",limit_1/quality,Q_85/format,f_" + "jpg";
					
					mBmpBigIcon = GetDataFromServer.getImageFromServer(urlPng, maxLen);
					urlPng = null;
					if (mBmpBigIcon != null) {
						Message msg = new Message();
						msg.what = 2; 
						mHandler.sendMessage(msg);
						HandleLocalBitmap.putIconBmp2Local(mActivity, 
				    			mBmpBigIcon, 
				    			iconName + "l", 
								2, 
								Bitmap.CompressFormat.PNG,
								false);
					}
				} catch(Exception e) {}
			} else { 
				Message msg = new Message();   
            	msg.what = 6;  
            	msg.arg1 = 1;
                mProgressHandler.sendMessage(msg);  
			}
		}
	}
	
	private class ShowBigIconAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationCancel(Animator animation) {}

		@Override
		public void onAnimationEnd(Animator animation) {
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {}

		@Override
		public void onAnimationStart(Animator animation) {
			animLock = true;
		}
		
	}
	
	private class ShowBigIconAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
            mActivity.subviewFlag = 4;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			mMainLayout.setVisibility(View.INVISIBLE);	
            animLock = false;
		}
		
	}
	
	private class SelectImageSourceListener implements View.OnClickListener {
		int pos;
		Dialog mDialog;
		
		SelectImageSourceListener(int p, Dialog d) {
			pos = p;
			mDialog = d;
		}
		
		@Override
		public void onClick(View v) {
			try {
				switch (pos) {
				case 0:
					intentToAlbum(mDialog);
					break;
				case 1:
					intentToCamera(mDialog);
					break;
				default:
					break;
				}
			} catch (Exception e) {}
		}
	}
	
	private class UploadIconRunnable implements Runnable {
		
		public void run() {
			ByteArrayOutputStream output = null;
			try {
				mProgressHandler.sendEmptyMessage(1);
				
				if (mBmpBlurBigIcon != null) {
					mBmpBlurBigIcon.recycle();
					mBmpBlurBigIcon = null;
				}
				
				if (mBmpBigIcon != null) {
					mBmpBigIcon.recycle();
					mBmpBigIcon = null;
				}
				
				String time = null;
				String ACCESS_KEY_ID = "";
		        String SECRET_ACCESS_KEY = "";   
		        
				try {
					String requestURL = "https://memoryapp.example/memory/baiduyunkey";
					String result = GetDataFromServer.getAesStringFromServer(requestURL);
					requestURL = null;
					
					JSONObject mJSONObject = new JSONObject(result);
					result = null;
					JSONObject mJSONObjectAll = (JSONObject)mJSONObject.get("baiduyun");
					mJSONObject = null;
					
					ACCESS_KEY_ID = mJSONObjectAll.getString("ACCESS_KEY_ID");
			        SECRET_ACCESS_KEY = mJSONObjectAll.getString("SECRET_ACCESS_KEY"); 
			        time = mJSONObjectAll.getString("time");
					if (time.isEmpty()) {
						throw new Exception();
					}
					mJSONObjectAll = null;
				} catch(Exception e) {
					mProgressHandler.sendEmptyMessage(4);
					mProgressHandler.sendEmptyMessage(7);
					return;
				}
				
				Bitmap b = mCropImageView.getCroppedImage();
				String fileName = null;
				Bitmap myBitmap;
				
				// shrink the cropped image if it has more pixels than the upload limit
				if (b.getWidth() * b.getHeight() > MyApplication.MAX_UPLOAD_IMG_SIZE) {
					float rate = (float)Math.sqrt((double)MyApplication.MAX_UPLOAD_IMG_SIZE/(b.getWidth() * b.getHeight()));
					Matrix matrix = new Matrix();
					matrix.setScale(rate, rate);
					myBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					b.recycle();
					b = null;
				} else {
					myBitmap = b;
				} 
				
				fileName = phoneStr 
						+ "_icon_" 
						+ time
						+ ".jpg";
				time = null;
				
				output = new ByteArrayOutputStream();
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
				BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
				BosClient bosClient =  mSaveImageUtil.createBosClient("gz.bcebos.com",
		        		ACCESS_KEY_ID,
		                SECRET_ACCESS_KEY);
				mSaveImageUtil.putObject(bosClient, fileName, output.toByteArray(), "mmticon");
				bosClient = null;
				mSaveImageUtil = null;
				ACCESS_KEY_ID = null;
				SECRET_ACCESS_KEY = null;
				
				String resultStr = new PostImageToServer().postMyIcon(phoneStr, fileName, "https://mmticon.cdn.bcebos.com/" + fileName, mActivity.getLatitude(), mActivity.getLongitude());
	            if ("7000".equals(resultStr)) {
	            	imgSaveToLocalName = "." + fileName;
	            	fileName = null;
	            	mBmpIcon = MyBitmapUtil.scaleBitmap(myBitmap, mImgvwMyUserIconL);
	            	
	            	Message msg4 = new Message();
    		        msg4.what = 5;  
    		        msg4.obj = imgSaveToLocalName;  
    		    	mProgressHandler.sendMessage(msg4);
    		    	mProgressHandler.sendEmptyMessage(7);  
    		    	
    		    	HandleLocalBitmap.writeImgFile(mActivity, 
    	            		".usrIcon" + imgSaveToLocalName,
    	            		mBmpIcon,
    	            		Bitmap.CompressFormat.WEBP);
    	            
    	            HandleLocalBitmap.putIconBmp2Local(mActivity, 
    	            		myBitmap, 
    	            		imgSaveToLocalName + "l", 
    	            		2, 
    	            		Bitmap.CompressFormat.PNG,
    	            		false);
    	            mBmpBigIcon = myBitmap;
    	            myBitmap = null;
					
	            } else if ("7010".equals(resultStr)) {
	            	mProgressHandler.sendEmptyMessage(14);
	            } else {
	            	mProgressHandler.sendEmptyMessage(4);
	            }
			} catch (Exception e) {
				mProgressHandler.sendEmptyMessage(4);
				mProgressHandler.sendEmptyMessage(7);
			} finally {
				if(output != null) {
					try {
						output.close();
						output = null;
					} catch (Exception e2) {}
				}
			}
        }
    }
	
	private class SaveBigIconLongListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			if (mBmpBigIcon != null) {
				int mCurrentHeight = (int)((float)screenWidth * 0.823f) - statusBarHeight;
				ShowSaveDialog showSaveDialog = new ShowSaveDialog(
						mActivity, 
						screenWidth, 
						mBmpBigIcon,
						navigationBarH);
				showSaveDialog.showSaveDialog(false);
				showSaveDialog = null;
				return true;
			} else {
				return false;
			}
		}
		
	}
	
	private class UpdateSexRunnable implements Runnable {
		String sexString;
		
		UpdateSexRunnable(String s) {
			sexString = s;
		}
		
		public void run() {
			try {
				String updateMyInfoSuccessfully = "1100";
		        String strUrl = "https://memoryapp.example/memory/update_my_info?phone="
						+ phoneStr
						+ "&" + "security" + "="
						+ MyAppSecurityUtil.createSecurityKey(phoneStr)
						+ "&" + "flag" + "="
						+ 2
						+ "&" + "sex" + "="
						+ sexString
						+ ((PhoneSystemUtil.isVivoOppoDefaultTrue()) ? "&nogroup=1" : "");
		        
		        String result = GetDataFromServer.getAesStringFromServer(strUrl);
		        strUrl = null;
				if (result.equals(updateMyInfoSuccessfully)) {
		        	Message msg = new Message();
					msg.what = 10; 
					msg.obj = sexString;
		        	mProgressHandler.sendMessage(msg);  
				} else {
					Message msg= new Message();
				    msg.what = 8;
					msg.obj = mActivity.getString(R.string.modify_failed);
				    mProgressHandler.sendMessage(msg);
				}
			} catch(Exception e) {
				Message msg= new Message();
			    msg.what = 8;
				msg.obj = mActivity.getString(R.string.modify_failed);
			    mProgressHandler.sendMessage(msg);
			}
		}
	}
	
	private class UpdateIntroduceListener implements View.OnClickListener {
		
		@Override
		public void onClick(View vv) {
			try {
				editedIntroduceStr = StringUtil.removeExtraEnterAndSpace(editIntroduceTxt.getText().toString().trim());
				
				String editIntroduceCompact = editedIntroduceStr.trim().replace(" ", "");
	        	if (StringUtil.isContainFuck(editIntroduceCompact)) {
	        		MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
	        	} else {
	        		if (!editedIntroduceStr.equals(mMyCommunityItemInfo.getIntroduce())) {
	        			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
	        				new Thread(new UpdateIntroduceRunnable()).start();	        				
	        			} else {
	        		        MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
	        		        return;
	        			}
	        		} else { //the introduce words are not changed
	        			if (editIntroduceDialog != null) {
	        				editIntroduceDialog.dismiss();
	        			}
	        		}
	        	}
			} catch(Exception e) {}
		}
	}
	
	private class UpdateIntroduceRunnable implements Runnable {
		
		public void run() {
			try {
				String strUrl = "https://memoryapp.example/memory/update_my_info?phone="
						+ phoneStr
						+ "&" + "security" + "="
						+ MyAppSecurityUtil.createSecurityKey(phoneStr)
						+ "&" + "flag" + "="
						+ 4
						+ "&" + "intro" + "="
						+ URLEncoder.encode(editedIntroduceStr, "UTF-8")
						+ "&" + "decode" + "="
						+ 1;
		        
		        String result = GetDataFromServer.getAesStringFromServer(strUrl);
		        strUrl = null;
				if (result.equals("1100")) {
		        	Message msg = new Message();
					msg.what = 11; 
					msg.obj = editedIntroduceStr;
		        	mProgressHandler.sendMessage(msg);  
				} else if (result.equals("1105")) {
					Message msg= new Message();
				    msg.what = 8;  
					msg.obj = mActivity.getString(R.string.limited_words);
				    mProgressHandler.sendMessage(msg);
				} else {
					Message msg= new Message();
				    msg.what = 8;  
					msg.obj = "修改失败";
				    mProgressHandler.sendMessage(msg);
				}
			} catch(Exception e) {
				Message msg= new Message();
			    msg.what = 8;  
				msg.obj = "修改失败";
			    mProgressHandler.sendMessage(msg);
			}
		}
	}
	
}
