/*
 * Checks a server for a newer app build and walks the user through downloading and installing it.
 * checkNewVersion starts a background thread that fetches and parses an XML description of the
 * build. If the build qualifies, it posts the description to UpdateHandler, which shows an offer
 * dialog on the UI thread. Accepting starts a DownloadRunnable that streams the APK to app storage
 * while posting progress, completion or failure messages back to the same handler. A single
 * progress dialog and its button are reused: the button switches between cancelling and
 * re-downloading, driven by the shared fields mBooleanDownloadFlag and progressDialogBtnFlag.
 */
package com.my.other;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

public class MyUpdateDialog {
	private int screenWidth;
	private Activity mActivity;
	private UpdateHandler mUpdateHandler;
	/**
	 * Local icon level; the dialog downloads a new icon only when the server's icon_flag parses to
	 * a larger number.
	 */
	public static final int iconFlag = 1;
	final int titleColor = 0xff4a4a4a;
	/**
	 * Connect timeout in milliseconds, applied to the version check, the APK download and the icon
	 * download.
	 */
	private int timeout = 5000;
	/**
	 * Values of Message.what sent to mUpdateHandler; handleMessage acts on codes 2 to 5.
	 */
	private final int NO_NEW_VIRSION = 1;
	private final int NEW_VIRSION_CHECKED = 2;
	private final int UPDATE_PROGRESS = 3;
	private final int CLOSE_UPDATE_PROGRESS = 4;
	private final int SET_UPDATE_PROGRESS_FAILED = 5;
	private final int DOWNLOAD_ERROR = 6;
	private final int textColorGray = 0xff929292;
	private TextView progressCountTxt;
	private Dialog mDialogProgress;
	private View mVwProgress;
	/**
	 * Shared text size in pixels, 3.1% of screen width; for example 1080 gives 33.48 px.
	 */
	float textSize31;
	public MyUpdateDialog(int screenWidth, Activity mActivity){
		this.screenWidth = screenWidth;
		this.mActivity = mActivity;
		// The no-argument Handler binds to the looper of the constructing thread, so this object
		// must be built on the UI thread for the dialog updates in handleMessage to be legal.
		mUpdateHandler=new UpdateHandler();
		textSize31 = 0.031f * screenWidth;
	}
	
	/**
	 * Returns at once; any dialog appears later, when the worker thread posts NEW_VIRSION_CHECKED.
	 */
	public void checkNewVersion(){
		Thread checkThread = new Thread(new CheckCloudVersion());
		checkThread.start();
	}
	
	/**
	 * Also runs from the progress dialog's dismiss listener, so the view fields are nulled however
	 * the dialog closes, and later progress or failure messages then find nothing to update.
	 */
	private void clearProgressUI(){
		if(mDialogProgress != null)
			mDialogProgress.dismiss();
		mDialogProgress = null;
		mVwProgress=null;
	}
	
	private class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// All cases run on the UI thread, so each is the only place where worker-thread
			// results touch views.
			switch(msg.what){		
				case NEW_VIRSION_CHECKED:
					UpdateInfo info = (UpdateInfo) msg.obj;
					showDownloadDialog(info);
					break;
				case UPDATE_PROGRESS:
					try{
						// Values of 100 and above are never shown; the dialog is closed by
						// CLOSE_UPDATE_PROGRESS instead. Negative values from an unknown content
						// length still pass this check.
						if(progressCountTxt != null && msg.arg1 < 100)
							progressCountTxt.setText(msg.arg1+"");
					}catch (Exception e){}
					break;
				case CLOSE_UPDATE_PROGRESS:
					clearProgressUI();
					break;
				case SET_UPDATE_PROGRESS_FAILED:
					setDownloadProgressDialogFailed();
					break;
				}			
			}		
	}
	
	/**
	 * Runs off the UI thread, so the network and XML work never block the screen. Any exception,
	 * including no network, ends the check without showing anything.
	 */
	public class CheckCloudVersion implements Runnable {
		
		@Override
		public void run() {
			try{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					String path = mActivity.getResources().getString(R.string.sever_url_apkinfo);
					URL url = new URL(GetDataFromServer.toServerUrl(path));
					HttpURLConnection conn=(HttpURLConnection) url.openConnection();// 获得连接
					UpdateInfo info;
					try{
						conn.setConnectTimeout(timeout);
						InputStream is=conn.getInputStream();// 获得返回数据
						try{
							info = getUpdateInfo(is);
						}finally{
							is.close();
						}
					}finally{
						conn.disconnect();
					}
					Message msg = new Message();
					// A missing or non-numeric v_code makes parseInt throw, and the outer catch
					// then ends the check silently.
					int newVCode = Integer.parseInt(info.getVersionCode());
					// only version codes above 162 bring up the update dialog
					if(162 < newVCode){
						msg.what = NEW_VIRSION_CHECKED;
						msg.obj = info;
						mUpdateHandler.sendMessage(msg); 
					}
				}
			}catch (Exception e) {}  
		
		}
	}
	
	/**
	 * Cancellation signal read by the download loop on another thread, hence volatile; the cancel
	 * button sets it false and each new download sets it true.
	 */
	private volatile boolean mBooleanDownloadFlag = true;
	private Thread mThreadDownload;
	/**
	 * Builds the offer dialog with every size scaled from screenWidth. For example, at 1080 px the
	 * window is 712 px wide and the version icon is 183 px square. The action button carries the
	 * APK URL to getFileFromServer.
	 */
	private void showDownloadDialog(UpdateInfo info) {
		int mIconSize = (int)(screenWidth * 0.126f);
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View mView = mInflater.inflate(R.layout.dialog_update, null);
		int mTxtTitleP = (int)(screenWidth * 0.045f);
		int mTxtTitleP2 = (int)(screenWidth * 0.055f);
		TextView mTxtTitle = (TextView)mView.findViewById(R.id.dialog_update_title);
		mTxtTitle.setPadding(0, (int)(screenWidth * 0.075f), 0, 0);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize31);
		mTxtTitle.setTextColor(0xff4a4a4a);
		int mImgNetStateL = (int)(screenWidth * 0.07f);
		ImageView mImgNetState = (ImageView)mView.findViewById(R.id.dialog_update_imgvw_netstate);
		LinearLayout.LayoutParams mImgNetStateParams 
				= new LinearLayout.LayoutParams(mImgNetStateL, mImgNetStateL);
		mImgNetStateParams.gravity = Gravity.CENTER_VERTICAL;
		mImgNetState.setLayoutParams(mImgNetStateParams);
		TextView mTxtNetState = (TextView)mView.findViewById(R.id.dialog_update_txt_netstate);
		mTxtNetState.setPadding((int)(mTxtTitleP * 0.4f), mTxtTitleP, 0, mTxtTitleP);
		mTxtNetState.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize31);
		// network type 2 is shown as the Wi-Fi state
		if(MyNetWorkUtil.getNetWorkType(mActivity) == 2){
			mTxtNetState.setText(mActivity.getResources().getString(R.string.wifi_state));
			mImgNetState.setImageResource(R.drawable.wifi_state);
			mTxtNetState.setTextColor(mActivity.getResources().getColor(R.color.dialog_txt_color));
		}
		else{
			mTxtNetState.setText(mActivity.getResources().getString(R.string.not_wifi_state));
			mImgNetState.setImageResource(R.drawable.wifi_state_not);
			mTxtNetState.setTextColor(mActivity.getResources().getColor(R.color.focus_red));
		}
		View mLine1 = mView.findViewById(R.id.dialog_update_line1);
		MarginLayoutParams mLine1Params = 
				(MarginLayoutParams)mLine1.getLayoutParams();
		mLine1Params.height = 7;
		mLine1Params.setMargins(mTxtTitleP2, 0, mTxtTitleP2, 0);
		mLine1.setLayoutParams(mLine1Params);
		
		
		int mLytUpdateInfoL = (int)(screenWidth * 0.17f);
		ImageView mLytUpdateInfo = (ImageView)mView.findViewById(R.id.dialog_update_img_info);
		MarginLayoutParams mLytUpdateInfoParams 
				= (MarginLayoutParams)mLytUpdateInfo.getLayoutParams();
		mLytUpdateInfoParams.width = mLytUpdateInfoL;
		mLytUpdateInfoParams.height = mLytUpdateInfoL;
		mLytUpdateInfoParams.setMargins(0, mTxtTitleP/2, 0, mTxtTitleP/2);
		mLytUpdateInfo.setLayoutParams(mLytUpdateInfoParams);
		mLytUpdateInfo.setPadding(7,7,7,7);
		// Defaults to 1, so an absent or unparsable icon_flag keeps the bundled icon; a value such
		// as "2" triggers the remote icon fetch.
		int newIconFlag = 1;
		try{ newIconFlag = Integer.parseInt(info.getIconFlag()); }catch(Exception e){}
		if(iconFlag < newIconFlag ){
			refreshDialogIcon(mLytUpdateInfo, info.getIconUrl());
		}
		else
			mLytUpdateInfo.setImageResource(R.drawable.icon);
		
		TextView mTxtInfo1 = (TextView)mView.findViewById(R.id.dialog_update_txt_info1);
		mTxtInfo1.setText(info.getVersionName());
		mTxtInfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize31);
		mTxtInfo1.setTextColor(0xff4a4a4a);
		mTxtInfo1.setPadding(mTxtTitleP2/2, 0, 7, 0);
		TextView mTxtInfo2 = (TextView)mView.findViewById(R.id.dialog_update_txt_info2);
		mTxtInfo2.setText(info.getSize());
		mTxtInfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
		mTxtInfo2.setPadding(mTxtTitleP2/2, 0, 7, 0);
		
		int mBtnPT = (int)(screenWidth * 0.06f);
		int mBtnPB = (int)(screenWidth * 0.1f);
		int mBtnPW = (int)(screenWidth * 0.09f);
		TextView mBtn2 = (TextView) mView.findViewById(R.id.dialog_update_btn);
		mBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize31);
		Typeface tf = Typeface.defaultFromStyle(Typeface.BOLD);
		mBtn2.setTypeface(tf);
		mBtn2.setPadding(mBtnPW, mBtnPT, mBtnPW, mBtnPB);
		mBtn2.setAlpha(0.8f); 
		
	    // Cancelable and closes on an outside touch, so the user can dismiss the offer without
	    // choosing.
	    final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
	    mDialog.setContentView(mView);  
	    mDialog.setCanceledOnTouchOutside(true);  
	    mDialog.setCancelable(true);
	    mDialog.show();

	        // 设置参数  
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();  
		// The window width is set after show(), when getWindow() holds the shown window's
		// attributes.
		lp.width = (int)(screenWidth * 0.66f);
		window.setAttributes(lp);  
		window.setWindowAnimations(R.style.dialogWindowAnim2);// 添加动画 
		
		// Holds the dialog so the download path can dismiss it before opening the progress dialog.
		// Views other than the update button fall through to the default branch and dismiss it.
		class DialogBtnListener implements OnClickListener{
			Dialog mAlertDialog;
			String mStrApkUrl;
			DialogBtnListener(Dialog alertdialog, String strApkUrl){
				this.mAlertDialog = alertdialog;
				mStrApkUrl = strApkUrl;
			}
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				default:
					try{
						mAlertDialog.dismiss();
						mAlertDialog = null;
					}catch (Exception e) {	}
					break;
				case R.id.dialog_update_btn:
					try{
						getFileFromServer(mStrApkUrl,mAlertDialog);
					}catch (Exception e) { }
					break;
				}
			}	    
		}
	    
		DialogBtnListener listener = new DialogBtnListener(mDialog, info.getApkUrl());  
		mBtn2.setOnClickListener(listener);
	}

	/**
	 * Checks network, then external storage, and shows a toast if either is unavailable. Otherwise
	 * it swaps the offer dialog for the progress dialog and starts a fresh download thread. The
	 * flag is set true before the thread starts, so a cancel from an earlier run cannot stop the
	 * new one at once.
	 */
	private void getFileFromServer(String path, Dialog alertdialog) throws Exception {
		try{
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
	            if(alertdialog != null)
	            	alertdialog.dismiss();
	            showDownloadProgress(path);
	            mBooleanDownloadFlag = true;
	            // Any previous download thread is interrupted and replaced, so mThreadDownload
	            // always refers to the latest run.
	            if(mThreadDownload != null){
	            		mThreadDownload.interrupt();
	            	mThreadDownload = null;
	            	}
	            mThreadDownload = new Thread(new DownloadRunnable(path)); 
	            mThreadDownload.start();
	            
			}else{
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.sdcard_unusable), screenWidth);
			}}
			else{
				MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable), screenWidth);
			}
		}catch (Exception e) {}
	}  
	
	private class DownloadRunnable implements Runnable{
		String path;
		DownloadRunnable(String path){
			this.path = path;
		}
		@Override
		public void run() {
			try{
				URL url = new URL(GetDataFromServer.toServerUrl(path));  
	            HttpURLConnection conn =  (HttpURLConnection) url.openConnection();  
	            try{
	            conn.setConnectTimeout(timeout);
	            
	            // Content length from the response header, used as the denominator for
	            // percentages.
	            int length = conn.getContentLength();  
	            InputStream is = conn.getInputStream();  
	  
	            File file = new File(  
	            		mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"/juju.apk");  
	            try{
	            if(file.exists())  
	                file.delete();}catch(Exception e){	}
	            FileOutputStream fos;
	            try{
	            	// If the output file cannot be opened, the input is closed here and the
	            	// exception is rethrown to the outer catch, which reports failure.
	            	fos = new FileOutputStream(file);
	            }catch(Exception e){
	            	is.close();
	            	throw e;
	            }
	            BufferedInputStream bis = new BufferedInputStream(is);  
	           
	            byte[] buffer = new byte[1024];  
	            int len;  
	            int total=0; 
	            try{
		            while((len =bis.read(buffer))!=-1){  
		            		// The flag is checked before each 1024-byte chunk is written, so a
		            		// cancel stops the download within one read.
		            		if(!mBooleanDownloadFlag)
		            			break;
		                fos.write(buffer, 0, len);  
		                // total accumulates the bytes written; for example, 512000 of a
		                // 2048000-byte length gives a progress of 25.
		                total+= len;  
		                
		                
		                //获取当前下载量  
		                int progress = (int)((float)total / length * 100.0f);
		                Message msg = new Message();
		                msg.what = UPDATE_PROGRESS;
		                msg.arg1 = progress;
		    			mUpdateHandler.sendMessage(msg);
		            }  
		            // A completed loop closes the progress UI and hands the file to the installer.
		            // A cancelled loop turns the dialog into its failed state, which offers a
		            // re-download.
		            if(mBooleanDownloadFlag){
		            		Message msg = new Message();
				            msg.what = CLOSE_UPDATE_PROGRESS;
					        mUpdateHandler.sendMessage(msg); 
			                MyFileUtil.installApkFile(file);
		            }
		            else{
		            		Message msg = new Message();
				            msg.what = SET_UPDATE_PROGRESS_FAILED;
					        mUpdateHandler.sendMessage(msg); 
		            }
		        }catch (Exception e) {
		        		// Errors during the copy, including in the installer call, turn the
		        		// progress dialog into its failed state.
		        		Log.e("error","1");
		        		Message msg = new Message();
			            msg.what = SET_UPDATE_PROGRESS_FAILED;
				        mUpdateHandler.sendMessage(msg); 
				}finally{
					// The streams are closed here whether the copy succeeds, is cancelled or
					// fails.
					if(fos != null)
						fos.close();
					if (bis != null)
						bis.close(); 
					if(is != null)
						is.close();
				}
	            }finally{
	            	conn.disconnect();
	            }
			}catch (Exception e) {
				// Reached when the connection, the stream or the file cannot be opened; the UI
				// shows the same failed state as a mid-download error.
				if(mUpdateHandler!=null){
					Message msg = new Message();
		            msg.what = SET_UPDATE_PROGRESS_FAILED;
			        mUpdateHandler.sendMessage(msg); 
				}
			}
		}
			
	}
	
	/**
	 * Inflates the progress dialog, starts the counter at "0" with a loading animation, and puts
	 * the button in cancel mode. Layout errors are swallowed, which leaves mDialogProgress unset.
	 */
	private void showDownloadProgress(String path){
			try{
			int mTxtTitleP2 = (int)(screenWidth * 0.055f);
			LayoutInflater mInflater = mActivity.getLayoutInflater();
			mVwProgress = mInflater.inflate(R.layout.dialog_progress, null);
			int mTxtpadding = (int)(screenWidth * 0.05f);
			TextView mTxtProgress = (TextView)mVwProgress.findViewById(R.id.dialog_progress_txt);
			mTxtProgress.setPadding(0, mTxtpadding, 0, mTxtpadding/2);
			mTxtProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize31);
			mTxtProgress.setText(mActivity.getResources().getString(R.string.downloading));
			mTxtProgress.setTextColor(textColorGray);
			
			RelativeLayout mLytProgress = (RelativeLayout)mVwProgress.findViewById(R.id.dialog_progress_lyt);
			MarginLayoutParams mLytProgressParams = 
					(MarginLayoutParams)mLytProgress.getLayoutParams();
			mLytProgressParams.setMargins(mTxtTitleP2, mTxtTitleP2/3, mTxtTitleP2, screenWidth * 0);
			mLytProgress.setLayoutParams(mLytProgressParams);
			
			// This reference receives every UPDATE_PROGRESS value until clearProgressUI drops the
			// dialog.
			progressCountTxt = (TextView)mLytProgress.findViewById(R.id.dialog_progress_lyt_txt);
			progressCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.026f);
			progressCountTxt.setTextColor(titleColor);
			
			progressCountTxt.setText("0");
			
			int progressImgL = (int)(screenWidth * 0.085f);
			ImageView progressImg = (ImageView)mLytProgress.findViewById(R.id.dialog_progress_img_icon);
			MarginLayoutParams progressImgParams = 
					(MarginLayoutParams)progressImg.getLayoutParams();
			progressImgParams.width = progressImgL;
			progressImgParams.height = progressImgL;
			progressImg.setLayoutParams(progressImgParams);
			ViewAnimUtil.startLoading(mActivity, progressImg);
			
			Button mBtn = (Button) mVwProgress.findViewById(R.id.dialog_progress_btn);
			mBtn.setText(mActivity.getResources().getString(R.string.cancel_download));
			int mBtnH = (int)(screenWidth * 0.17f);
			MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn.getLayoutParams();
			mBtnParams.height = mBtnH;
			mBtn.setLayoutParams(mBtnParams);
			mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize31);
			mBtn.setOnClickListener(new OnProgressBtnClick(path));
			progressDialogBtnFlag = PRO_DIALOG_FLAG_CANCEL;
	            
			mDialogProgress = new Dialog(mActivity, R.style.window_dialog);
			mDialogProgress.setContentView(mVwProgress);  
			mDialogProgress.setCanceledOnTouchOutside(false);  
    	    // Not cancelable while downloading, so only the button can stop the transfer; the
    	    // failed state later makes it cancelable.
    	    mDialogProgress.setCancelable(false);
    	    mDialogProgress.show();

	        // 设置参数  
		Window window = mDialogProgress.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();  
		lp.width = (int)(screenWidth * 0.44f);
		window.setAttributes(lp);  
		// Closing the dialog by any route, including back or an outside touch in the failed state,
		// releases the view references.
		mDialogProgress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				clearProgressUI();
			}
		});
		
		window.setWindowAnimations(R.style.dialogWindowAnim2);// 添加动画 
		}catch(Exception e){
		}  
	}
	
	/**
	 * Undoes setDownloadProgressDialogFailed on the same view before a re-download. It relies on
	 * the children of the dialog_progress layout being, in order, icon, text, progress row and
	 * button.
	 */
	private void resetDownloadProgressDialog() {
		try{
		int mTxtpadding = (int)(screenWidth * 0.05f);
		LinearLayout mLyt = (LinearLayout)mVwProgress;
		ImageView mImgVwFailed = (ImageView)mLyt.getChildAt(0);
		mImgVwFailed.setVisibility(View.GONE);
		TextView mTxtProgress = (TextView)mLyt.getChildAt(1);
		mTxtProgress.setPadding(0, mTxtpadding, 0, mTxtpadding/2);
		mTxtProgress.setText(mActivity.getResources().getString(R.string.downloading));
		mTxtProgress.setTextColor(textColorGray);
		RelativeLayout mLytProgress = (RelativeLayout)mLyt.getChildAt(2);
		mLytProgress.setVisibility(View.VISIBLE);
		progressCountTxt.setText("0");
		Button mBtn = (Button) mLyt.getChildAt(3);
		mBtn.setText(mActivity.getResources().getString(R.string.cancel_download));
	    progressDialogBtnFlag = PRO_DIALOG_FLAG_CANCEL;
	    mDialogProgress.setCanceledOnTouchOutside(false);  
	    mDialogProgress.setCancelable(false);
		}catch(Exception e){}
	}
	
	/**
	 * Reuses the open progress dialog to show failure: it shows the failure icon, hides the
	 * counter row and relabels the button to re-download. It uses the same child order as
	 * resetDownloadProgressDialog and does nothing if the dialog is already cleared.
	 */
	private void setDownloadProgressDialogFailed() {
		try{
		int mTxtTitleP2 = (int)(screenWidth * 0.055f);
		int mTxtpadding = (int)(screenWidth * 0.05f);
		int mImgVwL = (int)(screenWidth * 0.07f);
		LinearLayout mLyt = (LinearLayout)mVwProgress;
		ImageView mImgVwFailed = (ImageView)mLyt.getChildAt(0);
		MarginLayoutParams mImgVwFailedParams = 
				(MarginLayoutParams)mImgVwFailed.getLayoutParams();
		mImgVwFailedParams.width = mImgVwL;
		mImgVwFailedParams.height = mImgVwL;
		mImgVwFailedParams.setMargins(0, mTxtTitleP2, 0, (int)(screenWidth * 0.01f));
		mImgVwFailed.setLayoutParams(mImgVwFailedParams);
		mImgVwFailed.setImageResource(R.drawable.film3_dialog_icon1);
		mImgVwFailed.setVisibility(View.VISIBLE);
		int imgPadding = (int)(screenWidth * 0.007f);
		mImgVwFailed.setPadding(0, imgPadding, 0, imgPadding);
		TextView mTxtProgress = (TextView)mLyt.getChildAt(1);
		mTxtProgress.setPadding(0, mTxtpadding/4, 0, 0);
		mTxtProgress.setText(mActivity.getString(R.string.download_failed));
		mTxtProgress.setTextColor(mActivity.getResources().getColor(R.color.dialog_txt_color));
		
		RelativeLayout mLytProgress = (RelativeLayout)mLyt.getChildAt(2);
		mLytProgress.setVisibility(View.GONE);
		
		Button mBtn = (Button) mLyt.getChildAt(3);
		mBtn.setText(mActivity.getResources().getString(R.string.redownload));
	    progressDialogBtnFlag = PRO_DIALOG_FLAG_RE_DOWNLOAD;
	    mDialogProgress.setCanceledOnTouchOutside(true);  
	    mDialogProgress.setCancelable(true);
		}catch(Exception e){}
	}
	/**
	 * Mode of the progress dialog's single button: PRO_DIALOG_FLAG_CANCEL during a download,
	 * PRO_DIALOG_FLAG_RE_DOWNLOAD after failure or cancel.
	 */
	int progressDialogBtnFlag = 1;
	private final int PRO_DIALOG_FLAG_CANCEL = 1;
	private final int PRO_DIALOG_FLAG_RE_DOWNLOAD = 2;
	private class OnProgressBtnClick implements OnClickListener{
		String StrApkUrl;
		OnProgressBtnClick(String strApkUrl){
			StrApkUrl = strApkUrl;
		}
		@Override
		public void onClick(View v) {
			// The mode decides the action because one button serves both states.
			switch(progressDialogBtnFlag){
			case PRO_DIALOG_FLAG_CANCEL:
				// Only signals the loop; the dialog changes to the failed state when the thread
				// posts SET_UPDATE_PROGRESS_FAILED after it breaks.
				mBooleanDownloadFlag = false;
				break;
			case PRO_DIALOG_FLAG_RE_DOWNLOAD:
				try{
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
						resetDownloadProgressDialog();
						mBooleanDownloadFlag = true;
						if(mThreadDownload != null){
		            		mThreadDownload.interrupt();
		            	mThreadDownload = null;
		            	}
		            mThreadDownload = new Thread(new DownloadRunnable(StrApkUrl)); 
		            mThreadDownload.start();
					}
					else{
						MyToastUtil.showToast(mActivity,mActivity.getResources().getString(R.string.sdcard_unusable), screenWidth);
					}
				}
				else{
					MyToastUtil.showToast(mActivity,mActivity.getResources().getString(R.string.network_unusable), screenWidth);
			}}catch (Exception e) {}
				
				break;
			}	
					
		}
		
	}
	
	/**
	 * Carries the target ImageView; refreshDialogIcon subclasses it to apply the decoded bitmap on
	 * the thread that created it.
	 */
	class RefreshIconHandler extends Handler{
		ImageView imgvw;
		RefreshIconHandler(ImageView mImgIcon) {
			imgvw = mImgIcon;
		}
		
	}
	/**
	 * Downloads the icon into memory on a worker thread and posts the decoded Bitmap to the
	 * handler. A failed download posts nothing and leaves the icon unchanged.
	 */
	class RefreshIconRunnable implements Runnable{
		String strIconUrl;
		RefreshIconHandler mHandler;
		RefreshIconRunnable(RefreshIconHandler mRefreshIconHandler, String strIconUrl){
			mHandler = mRefreshIconHandler;
			this.strIconUrl = strIconUrl;
		}
		@Override
		public void run() {
			try { 
	             URL url = new URL(GetDataFromServer.toServerUrl(strIconUrl)); 
	             HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
	             conn.setRequestMethod("GET"); 
	             conn.setConnectTimeout(timeout); 
	             conn.connect(); 
	             InputStream in = conn.getInputStream(); 
	             ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
	             byte[]buffer = new byte[1024]; 
	             int len = 0; 
	             try{
	             while ((len = in.read(buffer)) != -1) { 
	                 bos.write(buffer, 0, len); 
	             }
	             byte[] dataImage = bos.toByteArray(); 
	             // decodeByteArray returns null for data it cannot decode, which then clears the
	             // image view.
	             Bitmap bitmap = BitmapFactory.decodeByteArray(dataImage, 0, dataImage.length); 
	             Message msg = new Message(); 
	             msg.obj = bitmap; 
	             mHandler.sendMessage(msg); 
	             }catch(Exception e){
	            	}finally{
	            		if (bos != null) 
			            	bos.close(); 
			            if (in != null) 
			                in.close();
	            	}
			 }catch (Exception e){} 
		}
		
	}
	
	/**
	 * Called from showDownloadDialog on the UI thread, so the handler's setImageBitmap runs there.
	 */
	private void refreshDialogIcon(ImageView mImgIcon, String strIconUrl){
		RefreshIconHandler mRefreshIconHandler = new RefreshIconHandler(mImgIcon){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
					imgvw.setImageBitmap((Bitmap)msg.obj);		
				}		
		};
		Thread iconThread = new Thread(new RefreshIconRunnable(mRefreshIconHandler, strIconUrl));
		iconThread.start();
	}

	/**
	 * Fields hold the raw text of the matching XML tags; a tag absent from the response leaves its
	 * field null.
	 */
	private class UpdateInfo{
		private String v_code;
		private String v_name;
		private String iconFlag;
		private String size;
		private String	apkUrl;
		private String iconUrl;
		private String description;
		public void setVersionCode(String v_code){
			this.v_code = v_code;
		}
		public void setVersionName(String v_name){
			this.v_name = v_name;
		}
		public void setIconFlag(String iconify){
			this.iconFlag = iconify;
		}
		public void setSize(String size){
			this.size = size;
		}
		public void setApkUrl(String apkUrl){
			this.apkUrl = apkUrl;
		}
		public void setIconUrl(String iconUrl){
			this.iconUrl = iconUrl;
		}
		public void setDescription(String description){
			this.description = description;
		}
		
		public String getVersionCode(){
			return v_code;
		}
		
		public String getVersionName(){
			return v_name;
		}
		
		public String getSize(){
			return size;
		}
		public String getIconFlag(){
			return iconFlag;
		}
		public String getApkUrl(){
			return apkUrl;
		}
		public String getIconUrl(){
			return iconUrl;
		}
		public String getDescription(){
			return description;
		}
	}
	/**
	 * Walks the pull parser's event stream once and fills an UpdateInfo from known tag names,
	 * ignoring all other tags. If a tag repeats, its last value wins.
	 */
	private UpdateInfo getUpdateInfo(InputStream is) throws Exception{
		XmlPullParser  parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		UpdateInfo info = new UpdateInfo();
		while(type != XmlPullParser.END_DOCUMENT ){
			switch (type) {
			case XmlPullParser.START_TAG:	
				if("v_code".equals(parser.getName())){
					// nextText reads the element's text and leaves the parser on its end tag,
					// which the parser.next() call below then moves past.
					info.setVersionCode(parser.nextText());
				}
				else if("v_name".equals(parser.getName())){
					info.setVersionName(parser.nextText());
				}
				else if("size".equals(parser.getName())){
					info.setSize(parser.nextText());
				}
				else if("icon_flag".equals(parser.getName())){
					info.setIconFlag(parser.nextText());
				}else if("apk_url".equals(parser.getName())){
					info.setApkUrl(parser.nextText());
				}else if("icon_url".equals(parser.getName())){
					info.setIconUrl(parser.nextText());
				}else if("description".equals(parser.getName())){
					info.setDescription(parser.nextText());
				}
				break;
			}
			type = parser.next();
		}
		return info;
	}
}
