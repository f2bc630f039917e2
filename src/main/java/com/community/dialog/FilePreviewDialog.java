/*
 * Shows a full-screen dialog that previews a remote file in a WebView, with a title bar, back and
 * forward buttons at the bottom, and an options sheet for downloading the file or copying its
 * link. Files of type "txt" load straight from the server URL; other types load through a preview
 * page that receives the file URL Base64-encoded and then URL-encoded. A download runs on a worker
 * thread: it streams into a temporary file in the app's external downloads folder, renames it,
 * copies it to public storage, and posts progress and toast messages back through a Handler that
 * holds this object weakly. showDialog must run first, because the click, key and WebView
 * callbacks use the views it looks up. A global MyApplication.isShowingDialog flag stops a second
 * dialog from opening while it is set.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.BackEndParams;
import com.community.other.GetDataFromServer;
import com.my.other.MyFileUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Not a Dialog subclass. Each showDialog call inflates a new layout and wraps it in a new Dialog,
 * and the view fields below are reassigned from that layout.
 */
public class FilePreviewDialog {

	/**
	 * Supplies the Context plus the screen width, title and navigation bar sizes, and the
	 * navigation bar colour setter used while building the dialog.
	 */
	private CommunityActivity mActivity;

	private RelativeLayout mainLyt;
	private ImageView refreshFlag;
	private WebView webView;
	private ImageView bottomBtn1;
	private ImageView bottomBtn2;

	private String myPhone;

	/**
	 * Text sizes are in pixels, scaled from the screen width, and are applied with
	 * COMPLEX_UNIT_PX.
	 */
	private int screenWidth;
	private float titleTxtSize;
	private float optionTxtSize;

	private MyProgressDialog mMyProgressDialog;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that runs the constructor. Messages sent from the download thread are therefore handled on
	 * that thread.
	 */
	private MyHandler myHandler = null;

	/**
	 * Message codes that handleMy dispatches on.
	 */
	private final int MSG_TOAST = 4;
	private final int MSG_SHOW_PROGRESS = 11;
	private final int MSG_CLOSE_PROGRESS = 12;

	/**
	 * Set by showDialog. The options sheet reads fileName and fileUrl later, when the user
	 * downloads or copies the link.
	 */
	private String fileUrl = "";
	private String fileName = "";
	private String fileType = "";

	/**
	 * Opacity for the back and forward buttons: full when the WebView has history in that
	 * direction, 0.3 when it has none.
	 */
	private final float enableAlpha = 1.0f;
	private final float disableAlpha = 0.3f;

	/**
	 * Copied from the activity. titleMarginTop is added to the title bar on API 21 and later,
	 * where the dialog layout extends under the status bar.
	 */
	private int navigationBarH;
	private int titleH;
	private int titleMarginTop;

	/**
	 * Kept as a field because the dismiss listener hides its icons after showDialog has returned.
	 */
	private RelativeLayout innerTitleLyt;

	public FilePreviewDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		titleMarginTop = mActivity.titleMarginTop;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		myPhone = mActivity.mUserPhone;
		// A value of 1, 2 or 3 picks a factor, and any other value uses the largest, 0.038. For
		// example, appTxtSize 2 on a 1080 px wide screen gives 1080 * 0.033 = 35.64 px.
		optionTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.031f :
				(MyApplication.appTxtSize == 2 ? screenWidth * 0.033f :
						(MyApplication.appTxtSize == 3 ? screenWidth * 0.036f : screenWidth * 0.038f));
		// Same scheme as the option text with slightly larger factors, so 1080 px at size 2 gives
		// 38.34 px.
		titleTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.0335f :
				(MyApplication.appTxtSize == 2 ? screenWidth * 0.0355f :
						(MyApplication.appTxtSize == 3 ? screenWidth * 0.0375f : screenWidth * 0.040f));
		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		myHandler = new MyHandler(this);
	}

	/**
	 * Runs on the Handler's thread, so the download worker can drive the progress dialog and
	 * toasts. The show call passes 60 * 1000 = 60000 to showProgress.
	 */
	private void handleMy(Message msg){
		switch (msg.what){
			case MSG_TOAST:
				MyToastUtil.showToast(mActivity, String.valueOf(msg.obj), screenWidth);
				break;
			case MSG_SHOW_PROGRESS:
				mMyProgressDialog.showProgress(60 * 1000);
				break;
			case MSG_CLOSE_PROGRESS:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
		}
	}

	/**
	 * Set by showDialog and cleared by hideDialog after dismiss, so a second hide call does
	 * nothing.
	 */
	private Dialog mDialog;
	public void showDialog(String title, String fileUrl, String fileType){
		// The flag is set before anything is built. The block below swallows any exception, and
		// the timer task is still scheduled afterwards.
		if (!MyApplication.isShowingDialog) {
			MyApplication.isShowingDialog = true;
			try {
				// The title doubles as the file name for downloads. It is resolved inside the
				// app's downloads folder with a ".tmp" suffix for the partial file.
				this.fileName = title;
				this.fileUrl = fileUrl;
				this.fileType = fileType;

				mActivity.setNavigationBarColor(0xffe8e8e8);

				MyClickListener listener = new MyClickListener();

				// A fresh layout is inflated on each call, so webView, refreshFlag and the bottom
				// buttons always point at the views of the current dialog.
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_file_preview, null, true);
				LinearLayout allLyt = mView.findViewById(R.id.dialog_file_preview_all_lyt);
				RelativeLayout titleLyt = mView.findViewById(R.id.dialog_file_preview_title_lyt);
				ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
				titleLytParams.height = titleH;
				titleLyt.setLayoutParams(titleLytParams);

				innerTitleLyt = titleLyt.findViewById(R.id.dialog_file_preview_title_inner_lyt);

				//后退按钮
				int mBackPadding = (int) (screenWidth * 0.03f);
				// Back button width is 9.7% of the screen width. On a 1080 px screen that is 104
				// px, with 32 px of left padding and 16 px of right padding.
				int mImgBtnBackW = (int) (screenWidth * 0.097f);
				ImageButton mImgBtnBack = innerTitleLyt.findViewById(R.id.dialog_file_preview_title_back);
				ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
				mImgBtnBackParams.width = mImgBtnBackW;
				mImgBtnBack.setLayoutParams(mImgBtnBackParams);
				mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
						R.drawable.community_back, mActivity));
				mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
				mImgBtnBack.setOnClickListener(listener);

				int mImgBtnCttPdL = (int) (screenWidth * 0.018f);
				//更多操作按钮
				ImageButton extraInfoBtn = innerTitleLyt.findViewById(R.id.dialog_file_preview_title_extra_info);
				ViewGroup.MarginLayoutParams extraInfoBtnParams = (ViewGroup.MarginLayoutParams) extraInfoBtn.getLayoutParams();
				extraInfoBtnParams.width = mImgBtnBackW;
				extraInfoBtnParams.rightMargin = (int) (screenWidth * 0.01f);
				extraInfoBtn.setLayoutParams(extraInfoBtnParams);
				extraInfoBtn.setPadding(mImgBtnCttPdL, 0, mBackPadding, 0);
				extraInfoBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(
						R.drawable.community_subview_btn_title_content, mActivity));
				extraInfoBtn.setAlpha(0.8f);
				extraInfoBtn.setOnClickListener(listener);

				// Square loading icon, 6.8% of the screen width on each side. startLoading begins
				// its animation here, and onPageFinished hides it.
				int titleRightButtonL = (int) (screenWidth * 0.068f);
				//刷新图标
				refreshFlag = innerTitleLyt.findViewById(R.id.dialog_file_preview_title_refresh);
				ViewGroup.MarginLayoutParams refreshFlagParams = (ViewGroup.MarginLayoutParams) refreshFlag.getLayoutParams();
				refreshFlagParams.width = titleRightButtonL;
				refreshFlagParams.height = titleRightButtonL;
				refreshFlagParams.setMargins(0, 0, (int) (screenWidth * 0.13f), 0);
				refreshFlag.setLayoutParams(refreshFlagParams);
				ViewAnimUtil.startLoading(mActivity, refreshFlag);

				//标题
				TextView titleTxt = innerTitleLyt.findViewById(R.id.dialog_file_preview_title_txt);
				titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
				titleTxt.setText(title);
				titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// Left padding of 8.8% and right padding of 22% keep the title text clear of the
				// back button and the right-hand icons.
				titleTxt.setPadding((int) (screenWidth * 0.088f), 0, (int) (screenWidth * 0.22f), 0);

				//内容区域
				mainLyt = allLyt.findViewById(R.id.dialog_file_preview_main_lyt);

				//文件URL
				String uslStr = "";
				// Example of the non-txt path: Base64.DEFAULT inserts line breaks every 76
				// characters and ends with a newline. URLEncoder then turns '+', '/', '=' and the
				// newline into %2B, %2F, %3D and %0A, so the value is safe to use as a query
				// parameter.
				if ("txt".equals(fileType)) {
					uslStr = GetDataFromServer.toServerUrl(fileUrl);
				} else {
					uslStr = "http://" + BackEndParams.FF_FILE_VIEW_WEB + "/onlinePreview?url=" + URLEncoder.encode(Base64.encodeToString(fileUrl.getBytes(), Base64.DEFAULT), "UTF-8");
				}

				//WEB视图
				webView = mainLyt.findViewById(R.id.dialog_file_preview_web);
				// The client is installed before loadUrl so that the first page's finish and
				// resource callbacks reach MyWebViewClient.
				webView.setWebViewClient(new MyWebViewClient());
				setWebView(webView, fileType);
				webView.loadUrl(uslStr);

				//底部按钮区域
				int bottomLytH = (int) (screenWidth * 0.135f);
				// The bottom area is made taller by the navigation bar height, while the button
				// row keeps bottomLytH. This keeps the buttons above the translucent navigation
				// bar.
				RelativeLayout bottomLyt = mainLyt.findViewById(R.id.dialog_file_preview_bottom_lyt);
				ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams) bottomLyt.getLayoutParams();
				bottomLytParams.height = navigationBarH + bottomLytH;
				bottomLyt.setLayoutParams(bottomLytParams);

				LinearLayout bottomBtnsLyt = bottomLyt.findViewById(R.id.dialog_file_preview_bottom_btns_lyt);
				ViewGroup.MarginLayoutParams bottomBtnsLytParams = (ViewGroup.MarginLayoutParams) bottomBtnsLyt.getLayoutParams();
				bottomBtnsLytParams.height = bottomLytH;
				bottomBtnsLyt.setLayoutParams(bottomBtnsLytParams);

				// On a 1080 px screen: buttons are 129 px square, with 54 px side margins and 29
				// px padding on every side.
				int bottomBtnL = (int) (screenWidth * 0.12f);
				int bottomBtnMW = (int) (screenWidth * 0.05f);
				int margin = (int) (screenWidth * 0.03f);
				int bottomBtnP = (int) (screenWidth * 0.027f);

				bottomBtn1 = bottomLyt.findViewById(R.id.dialog_file_preview_bottom_btn1);
				bottomBtn2 = bottomLyt.findViewById(R.id.dialog_file_preview_bottom_btn2);

				ViewGroup.MarginLayoutParams bottomBtn1Params = (ViewGroup.MarginLayoutParams) bottomBtn1.getLayoutParams();
				bottomBtn1Params.width = bottomBtnL;
				bottomBtn1Params.height = bottomBtnL;
				bottomBtn1Params.setMargins(bottomBtnMW, 0, bottomBtnMW, 0);
				bottomBtn1.setLayoutParams(bottomBtn1Params);
				bottomBtn1.setPadding(bottomBtnP, bottomBtnP, bottomBtnP, bottomBtnP);

				ViewGroup.MarginLayoutParams bottomBtn2Params = (ViewGroup.MarginLayoutParams) bottomBtn2.getLayoutParams();
				bottomBtn2Params.width = bottomBtnL;
				bottomBtn2Params.height = bottomBtnL;
				bottomBtn2Params.setMargins(bottomBtnMW, 0, bottomBtnMW, 0);
				bottomBtn2.setLayoutParams(bottomBtn2Params);
				bottomBtn2.setPadding(bottomBtnP, bottomBtnP, bottomBtnP, bottomBtnP);

				bottomBtn1.setOnClickListener(listener);
				bottomBtn2.setOnClickListener(listener);
				// No page has loaded yet, so both buttons start dimmed at 0.3.
				refreshForwardAndBackBtn();

				//对话框
				mDialog = new Dialog(mActivity, R.style.subview_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.setOnDismissListener(new MyDismissListener());
				mDialog.setOnKeyListener(new MyDialogKeyListener());
				// Window attributes are read and changed after show(), once the dialog's window is
				// set up. The window is then sized to the full screen width and the full height.
				mDialog.show();
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = screenWidth;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				w.setAttributes(lp);

				try {
					// On API 21 and later, content is laid out under a transparent status bar. The
					// title bar grows by titleMarginTop and the inner title is pushed down by the
					// same amount, so the buttons stay below the status bar.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
										View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						w.setStatusBarColor(Color.TRANSPARENT);
						titleLytParams.height = titleH + titleMarginTop;
						titleLyt.setLayoutParams(titleLytParams);
						ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams) innerTitleLyt.getLayoutParams();
						innerTitleLytParams.topMargin = titleMarginTop;
						innerTitleLyt.setLayoutParams(innerTitleLytParams);
					}
				} catch (Exception e) {
				}
				// The window animation plays on dismiss, and the slide-in animation runs on the
				// root layout.
				w.setWindowAnimations(R.style.dialogWindowAnim5);
				Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
				mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				allLyt.startAnimation(mAnimRightIn);
			} catch (Exception e) {
			}

			// Scheduled whether or not building the dialog succeeded. The task runs 333 ms later
			// on the MyApplication timer.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		}
	}

	/**
	 * Dispatches on the id of the clicked view: back closes the dialog, the extra button opens the
	 * options sheet, and the two bottom buttons move through web history.
	 */
	private class MyClickListener implements View.OnClickListener {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.dialog_file_preview_title_back:
						hideDialog();
						break;
					case R.id.dialog_file_preview_title_extra_info:
						showExtraDialog();
						break;
					case R.id.dialog_file_preview_bottom_btn1:
						// Navigation happens asynchronously, so the refresh right after it may
						// still see the old history. onLoadResource and onPageFinished refresh the
						// buttons again once the page changes.
						if (webView.canGoBack()) {
							webView.goBack();
						}
						refreshForwardAndBackBtn();
						break;
					case R.id.dialog_file_preview_bottom_btn2:
						if (webView.canGoForward()) {
							webView.goForward();
						}
						refreshForwardAndBackBtn();
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Updates only the opacity of the buttons. Clicks still reach the listener, which checks
	 * canGoBack or canGoForward itself.
	 */
	private void refreshForwardAndBackBtn(){
		try {
			if (webView.canGoBack()) {
				bottomBtn1.setAlpha(enableAlpha);
			} else {
				bottomBtn1.setAlpha(disableAlpha);
			}

			if (webView.canGoForward()) {
				bottomBtn2.setAlpha(enableAlpha);
			} else {
				bottomBtn2.setAlpha(disableAlpha);
			}
		} catch (Exception e) {
		}
	}

	//文件下载
	@TargetApi(Build.VERSION_CODES.Q)
	private void runFileDownload(String fileName, String fileUrl) {
		// Runs on a worker thread started from the options sheet. The first try block streams the
		// file to a temporary file, and the second, which runs only if both files survived the
		// first, publishes it. The finally block at the end disconnects and closes the progress
		// dialog on both success and failure.
		HttpURLConnection conn = null;
		File tempFile = null;
		File file = null;
		InputStream is = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;

		try {
			// Sent through the handler because this method runs off the thread that owns the
			// progress dialog.
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

			URL myFileUrl = new URL(GetDataFromServer.toServerUrl(fileUrl));
			conn = (HttpURLConnection) myFileUrl.openConnection();
			// Only a 5000 ms connect timeout is set.
			conn.setConnectTimeout(1000 * 5);

			// For example, "report.pdf" is first written as "report.pdf.tmp" and renamed once the
			// whole stream has been read.
			String tempFileName = fileName + ".tmp";
			// fileInDir throws if the name resolves outside the folder. The catch block then sets
			// both files to null, so nothing is published.
			tempFile = fileInDir(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), tempFileName);
			file = fileInDir(mActivity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
			// Removes leftovers from an earlier run so the rename target does not exist yet.
			tempFile.delete();
			file.delete();

			is = conn.getInputStream();
			fos = new FileOutputStream(tempFile);
			bis = new BufferedInputStream(is);
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[1024];
			try {
				int len;
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
			} finally {
				// The streams are closed here even when copying fails. The exception still
				// propagates to the outer catch, which deletes the partial file.
				if (fos != null) { fos.close(); }
				if (bis != null) { bis.close(); }
				if (is != null) { is.close(); }
			}
		} catch (Exception e) {
			//下载出错时删除临时文件和目标文件
			try {
				// Both files are deleted and the references nulled, so the publish block below is
				// skipped. The finally block at the end still closes the progress dialog.
				if (tempFile != null && file != null) {
					tempFile.delete();
					file.delete();
				}
				if (is != null) { is.close(); }
			} catch (Exception e1) {
			}
			tempFile = null;
			file = null;
		}

		try {
			if (tempFile != null && file != null) {
				tempFile.renameTo(file);
				// Before Android Q, the file is copied into a folder under the external storage
				// root, and the toast shows that relative path.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					File sdCardDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/naiyouxiaopan/");
					File f = fileInDir(sdCardDir, fileName);
					MyFileUtil.copyfile(file, f);
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = "文件路径为：naiyouxiaopan/" + fileName;
					myHandler.sendMessage(msg);
				}else{
					// From Android Q, a MediaStore Downloads row is inserted with RELATIVE_PATH
					// "Download", and the file is copied into the returned content Uri.
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
					values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
					Uri destUri = mActivity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
					MyFileUtil.copyfile(mActivity, file, destUri);
					Message msg = new Message();
					msg.what = MSG_TOAST;
					msg.obj = "文件路径为：Download/" + fileName;
					myHandler.sendMessage(msg);
				}
				// Once the public copy exists, both private copies are removed from the app's
				// external files folder.
				tempFile.delete();
				file.delete();
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) { conn.disconnect(); }
			myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
		}
	}

	/**
	 * Builds dir/name and compares canonical paths. For example, the name "../x" resolves to a
	 * sibling of dir and throws IOException. A trailing separator is appended before the prefix
	 * check so that a sibling folder like "Download2" does not match "Download".
	 */
	private static File fileInDir(File dir, String name) throws IOException {
		File f = new File(dir, name);
		String dirPath = dir.getCanonicalPath();
		if (!f.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}

	/**
	 * A static class with a weak reference, so the download thread does not keep the outer object
	 * strongly reachable.
	 */
	private static class FileDownloadRunnable implements Runnable {
		private WeakReference<FilePreviewDialog> reference;
		private String fileName;
		private String fileUrl;
		FileDownloadRunnable(FilePreviewDialog dialog, String fileName, String fileUrl) {
			reference = new WeakReference<>(dialog);
			this.fileName = fileName;
			this.fileUrl = fileUrl;
		}
		@Override
		public void run() {
			reference.get().runFileDownload(fileName, fileUrl);
		}
	}

	//更多操作对话框选项点击
	private class ExtraItemClickListener implements View.OnClickListener {
		/**
		 * The options sheet this row belongs to. It is dismissed before the action runs and then
		 * nulled, so a repeated tap does not dismiss it again.
		 */
		Dialog mDialog;
		/**
		 * 1 starts a download and 2 copies the link. Any other value only closes the sheet.
		 */
		int flag;
		ExtraItemClickListener(Dialog mDialog, int flag) {
			this.mDialog = mDialog;
			this.flag = flag;
		}
		public void onClick(View v) {
			try {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				switch (flag) {
					case 1:
						// Each tap starts a new thread, using the fileName and fileUrl stored by
						// showDialog.
						new Thread(new FileDownloadRunnable(FilePreviewDialog.this, fileName, fileUrl)).start();
						break;
					case 2:
						//复制下载链接
						ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData mClipData = ClipData.newPlainText("Label", fileUrl);
						cm.setPrimaryClip(mClipData);
						MyToastUtil.showToast(mActivity, "复制成功", screenWidth);
						break;
				}
			} catch (Exception e) {}
		}
	}


	/**
	 * Builds a bottom sheet with two rows, download and copy link, each holding an icon and a
	 * label. Both rows share one touch listener with the sheet's root and container.
	 */
	private void showExtraDialog(){
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setClickable(true);
			int containerMT = (int) (screenWidth * 0.1f);
			int containerMB = (int) (screenWidth * 0.12f);
			LinearLayout container = mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);

			// On a 1080 px screen: 54 px vertical text padding, and 324 px of icon left margin
			// matched by 324 px of text right padding, so each row sits centred.
			int p = (int) (screenWidth * 0.05f);
			int pW = (int) (screenWidth * 0.3f);
			int iconImgL = (int) (screenWidth * 0.05f);
			int iconImgMR = (int) (screenWidth * 0.03f);

			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
			mView.setOnTouchListener(myVwTouchListener);
			container.setOnTouchListener(myVwTouchListener);

			//下载
			LinearLayout innerLyt = new LinearLayout(mActivity);
			LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			innerLyt.setLayoutParams(innerLytParams);
			innerLyt.setOrientation(LinearLayout.HORIZONTAL);
			ImageView iconImg = new ImageView(mActivity);
			LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
			iconImgParams.gravity = Gravity.CENTER_VERTICAL;
			iconImgParams.rightMargin = iconImgMR;
			iconImgParams.leftMargin = pW;
			iconImg.setLayoutParams(iconImgParams);
			iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iconImg.setImageResource(R.drawable.img_oper_1);
			iconImg.setAlpha(0.75f);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff111111);
			textView.setPadding(0, p, pW, p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			textView.setLayoutParams(params);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText("下载");
			innerLyt.addView(iconImg);
			innerLyt.addView(textView);
			container.addView(innerLyt);
			innerLyt.setOnClickListener(new ExtraItemClickListener(mDialog, 1));
			innerLyt.setOnTouchListener(myVwTouchListener);

			//复制URL
			LinearLayout innerLyt1 = new LinearLayout(mActivity);
			LinearLayout.LayoutParams innerLytParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLytParams1.gravity = Gravity.CENTER_HORIZONTAL;
			innerLyt1.setLayoutParams(innerLytParams1);
			innerLyt1.setOrientation(LinearLayout.HORIZONTAL);
			// The factor is zero, so this padding is always 0 px.
			int imgP = (int) (screenWidth * 0.f);
			ImageView iconImg1 = new ImageView(mActivity);
			LinearLayout.LayoutParams iconImgParams1 = new LinearLayout.LayoutParams(iconImgL, iconImgL);
			iconImgParams1.gravity = Gravity.CENTER_VERTICAL;
			iconImgParams1.rightMargin = iconImgMR;
			iconImgParams1.leftMargin = pW;
			iconImg1.setLayoutParams(iconImgParams1);
			iconImg1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iconImg1.setImageResource(R.drawable.chat_oper_10);
			iconImg1.setPadding(imgP, imgP, imgP, imgP);
			iconImg1.setAlpha(0.6f);
			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xff111111);
			textView1.setPadding(0, p, pW, p);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_VERTICAL;
			textView1.setLayoutParams(params1);
			textView1.setAlpha(0.8f);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setText("复制下载链接");
			innerLyt1.addView(iconImg1);
			innerLyt1.addView(textView1);
			container.addView(innerLyt1);
			innerLyt1.setOnClickListener(new ExtraItemClickListener(mDialog, 2));
			innerLyt1.setOnTouchListener(myVwTouchListener);

			//对话框
			mDialog.setContentView(mView);
			// Shown before the window is adjusted, as in showDialog. The sheet spans the full
			// width and is anchored to the bottom.
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();

			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.setStatusBarColor(Color.TRANSPARENT);
					w.getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
									View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
									View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// With a translucent navigation bar the sheet extends beneath it, so the
					// bottom margin grows by navigationBarH.
					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}


	/**
	 * Turns on JavaScript, wide viewport and pinch zoom without the on-screen zoom controls, and
	 * turns off file access. For txt files the fixed-width font size is 4.5% of the screen width
	 * capped at 72: 1080 px gives 48, and 1800 px gives 81, which is capped to 72.
	 */
	private void setWebView(WebView mWebView, String fileType){
		try {
			WebSettings mWebSettings = mWebView.getSettings();
			mWebSettings.setJavaScriptEnabled(true);
			mWebSettings.setLoadsImagesAutomatically(true);
			mWebSettings.setUseWideViewPort(true);
			mWebSettings.setLoadWithOverviewMode(true);
			mWebSettings.setLoadWithOverviewMode(true);
			mWebSettings.setSupportZoom(true);
			mWebSettings.setBuiltInZoomControls(true);
			mWebSettings.setDisplayZoomControls(false);
			mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			mWebSettings.setAppCacheEnabled(true);
			mWebSettings.setAllowFileAccess(false);
			mWebSettings.setAllowUniversalAccessFromFileURLs(false);
			mWebSettings.setAllowFileAccessFromFileURLs(false);
			mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			mWebSettings.setDefaultTextEncodingName("utf-8");
			if("txt".equals(fileType)){
				mWebSettings.setDefaultFixedFontSize(Math.min((int)(screenWidth * 0.045f), 72));
			}
		} catch (Exception e) {
		}
	}

	private class MyWebViewClient extends WebViewClient {
		/**
		 * Returning false keeps every link navigation inside this WebView, so the bottom buttons
		 * can move back and forth through it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return false;
		}
		/**
		 * Hides the loading icon after the page finishes (188 is passed to hideLoading) and
		 * re-evaluates the history buttons.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ViewAnimUtil.hideLoading(refreshFlag, 188);
			refreshForwardAndBackBtn();
		}
		/**
		 * Refreshes the buttons on every resource load, so their opacity follows history changes
		 * while a page is still loading.
		 */
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			refreshForwardAndBackBtn();
		}
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}
	}

	private class MyDismissListener implements DialogInterface.OnDismissListener {
		/**
		 * Notifies the outside listener, hides the title icons and destroys the WebView. The next
		 * showDialog inflates a new WebView, so the destroyed one is not reused.
		 */
		public void onDismiss(DialogInterface dialog) {
			if (mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
			webView.destroy();
		}
	}

	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
		mDismissListener = listener;
	}

	private class MyDialogKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the Back key's ACTION_UP is consumed. It goes back in web history if possible,
			// and otherwise closes the dialog.
			boolean flag = false;
			try {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if (webView.canGoBack()){
						webView.goBack();
					}else {
						hideDialog();
					}
					flag = true;
				}
			} catch (Exception e) {
			}
			return flag;
		}
	}

	/**
	 * dismiss() triggers MyDismissListener, which destroys the WebView.
	 */
	private void hideDialog() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
		} catch (Exception e) {
		}
	}

	//解决内存泄漏
	private static class MyHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep the dialog alive. Messages that arrive
		 * after it has been collected are dropped.
		 */
		private WeakReference<FilePreviewDialog> reference;
		MyHandler(FilePreviewDialog dialog) {
			reference = new WeakReference<>(dialog);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				FilePreviewDialog mFilePreviewDialog = reference.get();
				if (mFilePreviewDialog != null) {
					mFilePreviewDialog.handleMy(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	public interface FilePrevewListener {
		void download();
	}

	private FilePrevewListener mFilePrevewListener = null;
	public void setFilePrevewListener(FilePrevewListener listener){
		mFilePrevewListener = listener;
	}
}
