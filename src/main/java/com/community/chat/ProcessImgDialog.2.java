package com.community.chat;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.ShareImgDialog;
import com.community.dialog.ZoomImgDialog;
import com.community.other.GetDataFromServer;
import com.pelnoren.subtitle.Save2Local;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.MyCropView;
import com.gallabex.translate.HttpClient;
import com.gallabex.translate.HttpParams;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PdfUtil;
import com.my.other.YoudaoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.tool.questions.QuestionAnswerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ProcessImgDialog {
	private CommunityActivity mActivity;
	private boolean simpleImgMode;
	private int status;
	private int screenWidth;
	private int titleMarginTop;
	private QuestionAnswerDialog.QuestionRefreshListener mQuestionRefreshListener;
	private int screenHeight;
	private CopyOnWriteArrayList <String> imgPathList;
	private ConcurrentHashMap <String, Bitmap> bmpMap;
	private ProcessImgListener myProcessImgListener;
	private MyHandler myHandler;
	private float maxLongShortRate;
	private String topicContent;
	private boolean topicFixed;
	private File mFilePhoto;
	private Dialog mDialog;
	private RelativeLayout subviewContainer;
	private LinearLayout shareLyt;
	private ShareImgDialog.ShareImgListener mShareImgListener;
	private Bitmap bmp;
	private int bottomH = 0, navigationBarH;
	private String myPhone;
	private JSONObject answer;
	/**
	 * A weak reference keeps the running thread from holding the dialog alive.
	 */
	private static class GetTimeRunnable implements Runnable{
		private WeakReference<ProcessImgDialog> reference;
		GetTimeRunnable(ProcessImgDialog s){reference = new WeakReference<ProcessImgDialog>(s);}
		@Override
		public void run() {
			reference.get().runGetTime();
		}
	}
	/**
	 * Runs on a worker thread. Message 2 carries the fetched string only when it is non-empty.
	 * Message 10 is sent in every case, also after an exception, so the UI side gets exactly one
	 * end signal per run.
	 */
	private void runGetTime() {
		try {
			String strUrl = "https://server.example/memory/baiduyunkey";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			if(!result.isEmpty()) {
				Message message = new Message();
				message.what = 2;
				message.obj = result;
				myHandler.sendMessage(message);
			}
		}catch (Exception e) {} 
		finally {myHandler.sendEmptyMessage(10);}
	}
	/**
	 * Returns true only means decoding was started on a thread, not that it succeeded. false means
	 * the size could not be read or the file could not be opened.
	 */
	private boolean showImgBmpByCamera() {
		boolean r = true;
		try {
			FileInputStream fis = new FileInputStream(mFilePhoto);
			BitmapFactory.Options optionsGetWH = new BitmapFactory.Options();
			// only read the image size here, the decoding runs on a worker thread
			optionsGetWH.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fis.getFD(), null, optionsGetWH);
			int mFileW = optionsGetWH.outWidth, mFileH = optionsGetWH.outHeight;
			// BitmapFactory reports -1 for width or height when the file could not be decoded.
			if(mFileW == -1 || mFileH == -1) r = false;
			else new Thread(new GetImgByCameraRunnable(mFileW, mFileH, this)).start();
		}catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
			r = false;
		}
		return r;
	}
	private static class GetImgByCameraRunnable implements Runnable{
		int imgW, imgH;
		private WeakReference<ProcessImgDialog> reference;
		GetImgByCameraRunnable(int imgW, int imgH, ProcessImgDialog d) {
			this.imgW = imgW;
			this.imgH = imgH;
			reference = new WeakReference<ProcessImgDialog>(d);
		}
		@Override
		public void run() {
			reference.get().getImgByCamera(imgW, imgH);
		}
	}
	/**
	 * Fixes the topic that is used for sending.
	 */
	public void setTopicFixed(String topic) {
		topicFixed = true;
		topicContent = topic;
	}
	/**
	 * Switches to crop mode (status 2) for the image at pos. Nothing happens when that image is
	 * not loaded yet.
	 */
	private void showMutiImgCropView(int pos) {
		try {
			String path = imgPathList.get(pos);
			Bitmap bitmap = bmpMap.get(path);
			if (bitmap != null) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.fit_w_h_rate), screenWidth);
				status = 2;
				MyCropView myCropView = new MyCropView(mActivity);
				myCropView.setImgProcessBtnListener(new MyMutiImgCropViewListener(pos));
				myCropView.setFullMode(navigationBarH, titleMarginTop);
				View view = myCropView.getMyView(bitmap, bottomH);
				mActivity.setTitleDarkMode(); 
				subviewContainer.removeAllViews();
				subviewContainer.addView(view);
				subviewContainer.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {}
	}
	/**
	 * Carries the index of the image being cropped so confirm reports which list entry the result
	 * belongs to.
	 */
	private class MyMutiImgCropViewListener implements ImgProcessBtnListener {
		int pos = 0;
		private MyMutiImgCropViewListener(int pos) {
			this.pos = pos;
		}
		public void close() {
			hideSubview();
		}
		public void confirm(Bitmap bmp) {
			cropConfirmMutiImg(bmp, pos);
		}
		@Override
		public void close(String content, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {}
	}
	/**
	 * The network is checked before anything else. Outside simple mode every image must be loaded
	 * and within maxLongShortRate before the key fetch starts.
	 */
	private void sendImg() {
		if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
			// Disabled to block repeat taps while checking. It is re-enabled only when an image is
			// missing or needs cropping; after a successful check it stays disabled here.
			shareLyt.setEnabled(false);
			boolean imgPrepared = true;
			if(!simpleImgMode) {
				// every image must be loaded and within the allowed aspect ratio, otherwise it is cropped first
				for(int i=0; i<imgPathList.size(); i++) {
					String path = imgPathList.get(i);
					Bitmap bitmap = bmpMap.get(path);
					if(bitmap == null) {
						imgPrepared = false;
						break;
					}
					int w = bitmap.getWidth(), h = bitmap.getHeight();
					// Example: a 4000x1000 bitmap has a ratio of 4.0, so with maxLongShortRate at
					// 3 it is sent to cropping and the send stops there.
					if ((float)Math.max(w, h) / Math.min(w, h) > maxLongShortRate) {
						showMutiImgCropView(i);
						imgPrepared = false;
						break;
					}
				}
			}
			if(imgPrepared) new Thread(new GetTimeRunnable(this)).start();
			else shareLyt.setEnabled(true);
		}else{
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
		}
	}
	/**
	 * All sizes are fractions of screenWidth so the sheet scales with the screen. Tapping the
	 * confirm text dismisses the sheet and then starts sendImg.
	 */
	private void showBurnHintDialog() {
		try {
			LayoutInflater factory = LayoutInflater.from(mActivity);
			final View v = factory.inflate(R.layout.dialog_show_options, null, true);
			v.setBackgroundResource(R.drawable.dialog_bg12);
			int iconL = (int)(screenWidth * 0.08f);
			View icon = (View) v.findViewById(R.id.dialog_show_options_icon);
			ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
			iconParams.width = iconL;
			iconParams.height = iconL;
			iconParams.topMargin = (int)(screenWidth * 0.12f);
			icon.setLayoutParams(iconParams);
			icon.setBackgroundResource(R.drawable.burn_hint);
			icon.setAlpha(0.3f);
			icon.setVisibility(View.VISIBLE);
			int titleMT = (int)(screenWidth * 0.06f), titleMB = (int)(screenWidth * 0.00f);
			TextView title = (TextView) v.findViewById(R.id.dialog_show_options_title);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032f);
			title.setPadding(0, titleMT, 0, titleMB);
			title.setTextColor(0xffbb8888);
			title.setText(mActivity.getString(R.string.burn_hint));
			title.setVisibility(View.VISIBLE);
			title.setLineSpacing(screenWidth * 0.022f, 1.0f);
			int containerMB = (int)(screenWidth * 0.04f);
			LinearLayout container = (LinearLayout) v.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, 0, 0, containerMB);
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			int p1 = (int)(screenWidth * 0.07f), p2 = (int)(screenWidth * 0.11f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setPadding(0, p1, 0, p2);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			textView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
			textView.setLayoutParams(params);
			textView.setText("确定发送");
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			container.addView(textView);
			mDialog.setContentView(v);
			mDialog.setCanceledOnTouchOutside(true); 
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int)(screenWidth * 1.0f);
			lp.gravity= Gravity.BOTTOM;
			w.setAttributes(lp);
			
			if (Build.VERSION.SDK_INT >= 21) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
					w.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// The window now lays out behind a translucent navigation bar, so the bottom
					// margin grows by its height to keep the confirm text above it.
					containerParams.setMargins(0, 0, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			textView.setOnClickListener(new ConfirmSendBurnMsg(mDialog));
		} catch (Exception e) {}
	}
	private class ConfirmSendBurnMsg implements View.OnClickListener{
		private Dialog mDialog;
		ConfirmSendBurnMsg(Dialog mDialog){
			this.mDialog = mDialog;
		}
		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			mDialog = null;
			sendImg();
		}
	}
	public interface ProcessImgListener {
		void completed();
		void sendImg(Bitmap bmp, String topic, ImageView imageview, boolean quality, boolean hideImgPath, String hintText, String option);
		void confirmImg(Bitmap bmp);
		void clearBurnImgList();
	}
	/**
	 * Worker thread. Message 5 is sent at the start and 6 always at the end. Message 8 carries the
	 * text to show. One missing bitmap aborts the whole PDF.
	 */
	private void runCreatePdf() {
		try {
			myHandler.sendEmptyMessage(5);
			ArrayList <Bitmap> pdfImgList = new ArrayList<Bitmap>();
			boolean checked = true;
			for(int i=0; i<imgPathList.size(); i++) {
				String path = imgPathList.get(i);
				Bitmap bitmap = bmpMap.get(path);
				if(bitmap == null) {
					checked = false;
					break;
				}else{
					pdfImgList.add(bitmap);
				}
			}
			 
			// An empty name stands for failure, whether PdfUtil was skipped or returned nothing.
			String fileName = "";
			if(checked) fileName = PdfUtil.createPdfFileByBmp(mActivity, pdfImgList);
			if(fileName.isEmpty()) {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = "生成失败";
				myHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = 8;
				msg.obj = "保存路径为 Download/"+fileName;
				myHandler.sendMessage(msg);
			}
		}catch (Exception e) {	
			Message msg = new Message();
			msg.what = 8;
			msg.obj = "生成失败";
			myHandler.sendMessage(msg);
		}finally{
			myHandler.sendEmptyMessage(6);
		}
	}
	/**
	 * h is the total height precomputed by the caller from the same scaling rule as below. Message
	 * 7 is sent after a successful save, and 8 with a text on any exception.
	 */
	private void runCreateLongImg(int h) {
		try {
			myHandler.sendEmptyMessage(5);
			// all images are stacked vertically, each scaled to a width of 1080
			Bitmap bitmap = Bitmap.createBitmap(1080, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap); 
			canvas.drawColor(Color.TRANSPARENT); 
			int pos = 0;
			for(int i=0; i<imgPathList.size(); i++) {
				String path = imgPathList.get(i);
				Bitmap bitmap2 = bmpMap.get(path);
				// Each image is scaled to width 1080 with integer division, e.g. 3000x4000 gives
				// 4000*1080/3000 = 1440 rows. h has to equal the sum of these values or the canvas
				// is too short or leaves empty rows.
				int bh = bitmap2.getHeight() * 1080 / bitmap2.getWidth();
				if(bitmap2 != null) {
					canvas.drawBitmap(bitmap2, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), 
						new Rect(0, pos, 1080, pos + bh), new Paint(Paint.ANTI_ALIAS_FLAG));
					pos += bh;
				}
			}
			new Save2Local(screenWidth, mActivity).saveBmpInRunnable(bitmap);
			myHandler.sendEmptyMessage(7);
		}catch (Exception e) {
			Message msg = new Message();
			msg.obj = "保存失败";
			msg.what = 8;
			myHandler.sendMessage(msg);
		}finally {
			myHandler.sendEmptyMessage(6);
		}
		
	}
	private void showPreViewLongImg() {
		try {
			int size = imgPathList.size();
			// A single image gives no long image, so only a toast is shown.
			if (size != 1) {
				boolean checked = true;
				int h = 0;
				for(int i=0; i<imgPathList.size(); i++) {
					String path = imgPathList.get(i);
					Bitmap bitmap = bmpMap.get(path);
					if(bitmap != null) {
						int bw = bitmap.getWidth(), bh = bitmap.getHeight();
						// Stops at the first image outside the allowed ratio and opens the crop
						// view for it instead of the preview.
						if ((float)Math.max(bw, bh) / Math.min(bw, bh) > maxLongShortRate) {
							showMutiImgCropView(i);
							checked = false;
							break;
						}
						// Same per-image height as the drawing loop below, e.g. 1200x1600 adds
						// 1440. A missing bitmap clears checked but the loop keeps going, so no
						// preview is built.
						h += bitmap.getHeight()* 1080 / bitmap.getWidth();
					}else{ checked = false;}
				}
				if(checked) {
					Bitmap bitmap = Bitmap.createBitmap(1080, h, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap); 
					canvas.drawColor(Color.TRANSPARENT); 
					int pos = 0;
					for(int i=0; i<imgPathList.size(); i++) {
						String path = imgPathList.get(i);
						Bitmap bitmap2 = bmpMap.get(path);
						int bh = bitmap2.getHeight() * 1080 / bitmap2.getWidth();
						if(bitmap2 != null) {
							canvas.drawBitmap(bitmap2, new Rect(0, 0, bitmap2.getWidth(), bitmap2.getHeight()), 
								new Rect(0, pos, 1080, pos + bh), new Paint(Paint.ANTI_ALIAS_FLAG));
							pos += bh;
						}
					}
					ZoomImgDialog mZoomImgDialog = new ZoomImgDialog(mActivity,
							navigationBarH, titleMarginTop, screenWidth, navigationBarH);
					mZoomImgDialog.setViewBgColor(0xff111111);
					mZoomImgDialog.setDialogDismissListener(new LongImgZoomDialodDismissListener());
					// The viewer height leaves out the navigation bar and the title margin.
					mZoomImgDialog.showDialog(bitmap, screenHeight - navigationBarH - titleMarginTop);
				}
			}else{
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.only_one_img), screenWidth);
			}
		}catch (Exception e) {}
	}
	private class LongImgZoomDialodDismissListener implements ZoomImgDialog.DialogDismissListener{
		public void dismiss() {}
	}
	private void showQuestionDialog() {
		try {
			QuestionAnswerDialog mQuestionAnswerDialog = new QuestionAnswerDialog(mActivity);
			mQuestionAnswerDialog.setQuestionRefreshListener(mQuestionRefreshListener);
			mQuestionAnswerDialog.showDialog(answer.getJSONObject("data").getJSONArray("questions"));
		}catch (Exception e) {}
	}
	/**
	 * Recognition runs on a smaller JPEG copy. Message 5 is sent only after scaling, and the
	 * upload result is handled by QuestionCallback.
	 */
	private void runQuestion(Bitmap bmp) {
		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			int w = bmp.getWidth(), h = bmp.getHeight(), l = Math.max(w, h), s = Math.min(w, h);
			Bitmap handleBmp = null;
			// limit the image size before uploading it for recognition
			if(l > 1600) {
				float sf = 1600f / l;
				Matrix matrix = new Matrix();
				matrix.setScale(sf, sf);
				handleBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
			}else if(s > 1200){
				float sf = 1200f / s;
				Matrix matrix = new Matrix();
				matrix.setScale(sf, sf);
				handleBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, matrix, true);
			}else{
				handleBmp = bmp.copy(bmp.getConfig(), true);
			}
			
			myHandler.sendEmptyMessage(5);
			String strUrl = "https://server.example/memory/baiduyunkey";
			String keyResult = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObjectAll = (JSONObject) new JSONObject(keyResult).get("baiduyun");
			String YOUDAO_APP_KEY = mJSONObjectAll.getString("YOUDAO_APP_KEY");
			String YOUDAO_SECRET_KEY = mJSONObjectAll.getString("YOUDAO_SECRET_KEY");
			String ID = mJSONObjectAll.getString("ACCESS_KEY_ID");
			String KEY = mJSONObjectAll.getString("SECRET_ACCESS_KEY");
			String timeStr = mJSONObjectAll.getString("time");
			byteArrayOutputStream = new ByteArrayOutputStream();
			handleBmp.compress(Bitmap.CompressFormat.JPEG, 85, byteArrayOutputStream);

			byte[] byteArray = byteArrayOutputStream.toByteArray();
			
			HttpClient httpClient = new HttpClient();
			HttpParams params = new HttpParams();
			String q = Base64.encodeToString(byteArray, Base64.DEFAULT);
			String salt = String.valueOf(System.currentTimeMillis());
			params.put("q", q);
			params.put("signType", "v2");
			String curtime = String.valueOf(System.currentTimeMillis() / 1000);
			params.put("curtime", curtime);
			// The signature covers appKey, truncate(q), salt, curtime and the secret in this
			// order. The same salt and curtime strings must also go into params or the signature
			// will not match. salt is in milliseconds, curtime in seconds.
			String signStr = YOUDAO_APP_KEY + YoudaoUtil.truncate(q) + salt + curtime + YOUDAO_SECRET_KEY;  
			String sign = YoudaoUtil.getDigest(signStr);
			params.put("appKey", YOUDAO_APP_KEY);
			params.put("salt", salt);
			params.put("sign", sign);
			params.put("searchType", "img");
			params.put("type", "1");
			// The image name combines myPhone with the time returned by the server, not the local
			// clock.
			String imgName = myPhone + "_" + timeStr + ".jpg";
			httpClient.post("https://openapi.youdao.com/ocrquestionapi", 
				params, new QuestionCallback(imgName, handleBmp, ID, KEY), null);
		} catch (Exception e) {} 
		finally {
			// Closed in finally so the stream is released even when parsing or the upload throws.
			if(byteArrayOutputStream != null) {try {byteArrayOutputStream.close();} catch (Exception e2) {}}
		}
	}
	public void setQuestionRefreshListener(QuestionAnswerDialog.QuestionRefreshListener mQuestionRefreshListener) {
		this.mQuestionRefreshListener = mQuestionRefreshListener;
	}
	public void setShareImgListener (ShareImgDialog.ShareImgListener mShareImgListener) {
		this.mShareImgListener = mShareImgListener;
	}
	public void setProcessImgListener(ProcessImgListener myProcessImgListener) {
		this.myProcessImgListener = myProcessImgListener;
	}
}
