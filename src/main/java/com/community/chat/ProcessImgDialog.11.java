package com.community.chat;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidubce.services.bos.BosClient;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.BaiduBosStorageUtil;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.gallabex.translate.HttpStringCallback;
import com.my.other.MyAppSecurityUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Dialog state shared by the callbacks below; background work reaches it only through weak
 * references or handler messages.
 */
public class ProcessImgDialog {
	
	private CommunityActivity mActivity;
	private RelativeLayout mainContainer, titleBarLyt;
	private ImageView imgVw;
	private MyHandler myHandler;
	private Bitmap bmp;
	private String myPhone;
	private JSONObject answer;
	
	/**
	 * Nested runnables and handlers are static and hold the dialog weakly, so a queued task or
	 * message does not keep the dialog alive.
	 */
	private static class ViewPagerImgRunnable implements Runnable {
		
		private WeakReference<ProcessImgDialog> reference;
		private String path;
		private ViewPagerImgHandler mHandler;
		
		ViewPagerImgRunnable(ViewPagerImgHandler mHandler, String path, ProcessImgDialog mProcessImgDialog) {
			this.mHandler = mHandler;
			this.path = path;
			reference = new WeakReference<>(mProcessImgDialog);
		}
		
		public void run() {
			reference.get().getViewPagerImg(mHandler, path);
		}
		
	}
	
	private static class QuestionRunnable implements Runnable {
		Bitmap tranBitmap;
		private WeakReference<ProcessImgDialog> reference;
		
		QuestionRunnable(ProcessImgDialog mChatImgBigDialog, Bitmap tranBitmap) {
			reference = new WeakReference<>(mChatImgBigDialog);
			this.tranBitmap = tranBitmap;
		}
		
		public void run() {
			reference.get().runQuestion(tranBitmap);
		}
	}
	
	private static class TransPicRunnable implements Runnable {
		Bitmap tranBitmap;
		String path;
		private WeakReference<ProcessImgDialog> reference;
		
		TransPicRunnable(ProcessImgDialog mChatImgBigDialog, Bitmap tranBitmap, String path) {
			reference = new WeakReference<>(mChatImgBigDialog);
			this.tranBitmap = tranBitmap;
			this.path = path;
		}
		
		public void run() {
			reference.get().tranPic(tranBitmap, path);
		}
	}
	
	private static class ViewPagerImgHandler extends Handler {

		private WeakReference<ProcessImgDialog> reference;
		private ImageView imgVw;
		
		ViewPagerImgHandler(ProcessImgDialog mProcessImgDialog, ImageView imgVw) {
			reference = new WeakReference<>(mProcessImgDialog);
			this.imgVw = imgVw;
		}

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			
			// Messages that arrive after the dialog has been collected are dropped.
			ProcessImgDialog mProcessImgDialog = reference.get();
			if (mProcessImgDialog != null) {
				mProcessImgDialog.handleViewPagerImg(imgVw, msg);
			}
			
		}
		
	}
	private static class ScrollHsvRunnable implements Runnable {
		
		private WeakReference<ProcessImgDialog> reference;
		
		public ScrollHsvRunnable(ProcessImgDialog dialog) {
			reference = new WeakReference<>(dialog);
		}
		
		public void run() {
			reference.get().handleHsvScroll();
		}
		
	}
	
	/**
	 * Error codes "12006" and "0" both upload the image and post the raw response; any other code
	 * reports failure with message 8. Message 6 is sent on every path.
	 */
	private class QuestionCallback extends HttpStringCallback {

		private String imgName;
		/**
		 * This bitmap belongs to this callback and is recycled once a result arrives, so it must
		 * not be used afterwards.
		 */
		private Bitmap bmp;
		private String baiduKey1, baiduKey2;
		
		QuestionCallback(String imgName, Bitmap bmp, String baiduKey1, String baiduKey2) {
			this.imgName = imgName;
			this.bmp = bmp;
			this.baiduKey1 = baiduKey1;
			this.baiduKey2 = baiduKey2;
		}
		
		@Override
		protected void onSuccess(String response) {
			
			// Declared outside the try so the finally block can close it.
			ByteArrayOutputStream outStream = null;
			boolean saveImg2Baiduyun = false;
			try {
				
				JSONObject mJSONObject = new JSONObject(response);
				String errCode = mJSONObject.getString("errorCode");
				if ("12006".equals(errCode)) {
					saveImg2Baiduyun = true;
					myHandler.sendEmptyMessage(6);
					Message msg = new Message();
					msg.what = 12;
					myHandler.sendMessage(msg);
				} else if ("0".equals(errCode)) {
					saveImg2Baiduyun = true;
					// Stored before message 11 is sent, so whatever handles that message sees this
					// response.
					answer = mJSONObject;
					myHandler.sendEmptyMessage(11);
					myHandler.sendEmptyMessage(6);
				} else {
					myHandler.sendEmptyMessage(6);
					Message msg = new Message();
					msg.what = 8;
					msg.obj = "搜索失败";
					myHandler.sendMessage(msg);
				}
				
				if (saveImg2Baiduyun) {
					outStream = new ByteArrayOutputStream();
					// JPEG at quality 100, so the upload is re-encoded at maximum quality.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
					BosClient mBosClient = mSaveImageUtil.createBosClient("bj.bcebos.com", 
							baiduKey1, baiduKey2);
					// The upload runs before the save request; if it throws, the catch reports the
					// error and the save request is never sent.
					mSaveImageUtil.putObject(mBosClient, imgName, outStream.toByteArray(), "questions2");
					// 保存结果。
					
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Content-Type", "application/json;charset=UTF-8");
					HttpClient client = new HttpClient();
					HttpParams param = new HttpParams();
					// The response is sent exactly as received, not re-serialised from the parsed
					// object.
					param.put("answer", response);
					param.put("img", imgName);
					param.put("flag", "1");
					param.put("phone", myPhone);
					param.put("security", MyAppSecurityUtil.createSecurityKey(myPhone));
					client.post("https://app-backend.example/memory/question", param, new SaveDataCallback(), null);
				}
				
			} catch (Exception e) {
				myHandler.sendEmptyMessage(6);
				Message msg = new Message();
				msg.what = 8;
				msg.obj = e.getMessage();
				myHandler.sendMessage(msg);
			} finally {
				// Runs on success, on error-code failure and on exception, so the bitmap is always
				// released once.
				try {
					if (bmp != null) {
						bmp.recycle();
						bmp = null;
					}
					if (outStream != null) {
						outStream.close();
					}
				} catch (Exception ex) {}
			}
			
		}
		
		@Override
		protected void onFailure(Throwable e) {
			// Unlike onSuccess, network failure sends only message 6 and no message 8.
			try {
				if (bmp != null) {
					bmp.recycle();
					bmp = null;
				}
			} catch (Exception ex) {}
			myHandler.sendEmptyMessage(6);
		}
		
	}
	
	/**
	 * The outcome of the save request does not change the dialog.
	 */
	private class SaveDataCallback extends HttpStringCallback {

		@Override
		protected void onSuccess(String response) {
			
		}

		@Override
		protected void onFailure(Throwable e) {
			
		}
		
	}
	
	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {

		@Override
		public void onDismiss() {
			try {
				// Skips the animation when either view is null; exceptions are swallowed so
				// dismissal never throws.
				if (mainContainer != null && titleBarLyt != null) {
					mainContainer.clearAnimation();
					Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);
					// The title bar fades in over 180 ms while the container slides in.
					AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
					alphaAnimation.setDuration(180L);
					titleBarLyt.startAnimation(alphaAnimation);
				}
			} catch (Exception e) {}
		}
		
	}
	
	private class TransTxtDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
		
		public void onDismiss() {	
			
		}
		
	}
	private class SmallImgListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ProcessImgDialog.this.clickSmallImg(v, true);
		}
		
	}
	
	private class ZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener {

		@Override
		public void dismiss() {	
			
		}
		
	}
	
	private class ViewPagerImgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ProcessImgDialog.this.showViewPagerZoomImgDialog();
		}
	}
	
}
