/*
 * Builds and runs a bottom share sheet for a finished picture, sending it to QQ or WeChat (or to
 * caller-supplied ShareBmpListener hooks), saving it locally, or posting it to the in-app
 * community. Background threads write files, query the server, upload and locate, and report back
 * as ProgressHandler message codes, so toasts, dialogs and the spinner are handled on the
 * handler's thread. The community path runs in a fixed order: ShareCmntyListener validates the
 * strings in subtitleBundle, Share2CmntyRunnable asks the server for permission and fills
 * phoneNumString, imageMd5, timeString and imageName, showSend2CommunityDialog collects a comment
 * and optional address, and Send2CmntyRunnable rebuilds the frames without subtitles, stores a
 * local copy and uploads. Location fields are filled by a one-shot AMap client and shared by the
 * send dialog, its option and edit dialogs, and the final post. The subtitle-free image is drawn
 * from the bitmaps of the object given to setFilmDataAdmin.
 */
package com.pelnoren.subtitle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.community.other.AuthCodeHelper;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.HandleLocalBitmap;
import com.community.other.PostImageToServer;
import com.community.other.WeChatLogin;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.CommunityLoginActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ShareDialog {
	// ----------------------------------------------
	// --------  variables/final variables <begin>
	// ----------------------------------------------
	private int numIfOne = 0;// 1,2,3

	/**
	 * Pixel width used to compose the subtitle-free image; setWorkWidthImage3 or
	 * setWorkWidthImage2 sets it at the start of each compose, and scaleBitmapToScreenWidth reads
	 * it, so a setter must run before any frame is scaled.
	 */
	private int workWidth;

	private String fisrtAuthor = "";

	/**
	 * These four are filled by Share2CmntyRunnable during the permission check and reused by
	 * Send2CmntyRunnable; the send dialog only opens after that check returns a time string, so
	 * they are set by the time an upload starts.
	 */
	private String phoneNumString;
	private String imageName;
	private String imageMd5;
	private String timeString;

	/**
	 * Set once the watermarked picture has been written to .memoryShare.png; the QQ path and the
	 * WeChat timeline path then reuse that file, as long as it still exists, instead of encoding
	 * again. The flag lives per instance and is never cleared here.
	 */
	boolean shareAlreadyPutToLocal = false;

	/**
	 * Values for shareImgType: the three FILM types show the community button and are validated
	 * and composed with three, two or one frame, while NO_CMNTY hides that button and leaves it
	 * without a listener.
	 */
	public class ShareImageType {
		public static final int FILM3_WITH_CMNTY = 3;
		public static final int FILM2_WITH_CMNTY = 2;
		public static final int FILM1_WITH_CMNTY = 1;
		public static final int NO_CMNTY = 4;
	}

	/**
	 * Message codes for ProgressHandler; worker threads send these instead of touching views, and
	 * handleMessage maps each code to one UI action.
	 */
	private final int PROGRESS_WAIT_VISIBLE = 1;
	private final int PROGRESS_WAIT_GONE = 2;
	private final int UPLOAD_SUCCESSFULLY = 3;
	private final int UPLOAD_FAILED = 4;
	private final int PUT_IMAGE_TO_LOCAL = 5;
	private final int IMAGE_EXISTED = 6;
	private final int UPLOAD_TOO_MUCH_TODAY = 7;
	private final int SHOW_SEND_2_CMNTY_DIALOG = 8;
	private final int FORBIDDEN = 9;
	private final int SHOW_UPLOAD_PROGRESS = 10;

	private int screenRealWidth;// real screen width
	private Activity mActivity;
	private ProgressHandler mHandler;
	private MyProgressDialog mMyProgressDialog;

	private IWXAPI weixinAPI = null;
	/**
	 * Compared with 21 in addWaterMark, where that value makes the share use the picture without a
	 * watermark.
	 */
	private int imgType = 0;

	private int shareImgType;
	private Tencent mTencent;
	private Bitmap mBmpShared;
	private Bundle subtitleBundle;
	private String shareDescription;

	private final float pressGrayRate = 0.8f;
	/**
	 * When true, showDialog shows a save-to-local row and uses the tighter margins also used by
	 * the community types.
	 */
	private boolean isNeedSaveBtn = false;

	private ShareDialogListener mShareDialogListener = null;
	private ShareBmpListener mShareBmpListenerWeibo = null;
	private ShareBmpListener mShareBmpListenerQQ = null;
	private ShareBmpListener mShareBmpListenerRenren = null;
	private ShareBmpListener mShareBmpListenerWechatFriend = null;
	private ShareBmpListener mShareBmpListenerWechatCircle = null;
	private ShareBmpListener mShareBmpListenerZhifubao = null;

	private FilmDataAdmin mFilmDataAdmin = null;

	/**
	 * Added to the bottom margin of the share rows on Lollipop and newer, where the window is laid
	 * out behind a translucent navigation bar.
	 */
	private int navigationBarH;

	// ------------- 位置变量 -------------
	private TextView dialogLocationTxt = null;
	/**
	 * Views of the send dialog kept as fields so the location listeners and setLocationText can
	 * update them later; they are null until showSend2CommunityDialog has run.
	 */
	private ImageButton editLocationBtn = null;
	private Dialog mSend2CommunityDialog = null;
	/**
	 * Created lazily by LocationRunnable and destroyed by MyLocationListener after its first
	 * callback.
	 */
	private AMapLocationClient mLocationClient = null;
	private AMapLocation location = null;
	private String city = "";
	private String district = "";
	/**
	 * The located* values are rebuilt from the last fix in showLocationOptionsDialog; the
	 * customed/costumed values hold what the user picked or typed, and costumedAllAddressStr is
	 * the address Send2CmntyRunnable posts.
	 */
	private String locatedDescStr = "";
	private String customedDescStr = "";
	private String locatedAllAddressStr = "";
	private String costumedAllAddressStr = "";
	/**
	 * Decides whether the post carries costumedAllAddressStr or an empty address; it is reset to
	 * false each time the send dialog opens and set by setLocationText and the location options
	 * dialog.
	 */
	private boolean isNeedLocation = false;
	/**
	 * Coordinates of the first successful fix; they stay 0 when no fix has arrived and are posted
	 * in either case.
	 */
	private double latitude = 0;
	private double longitude = 0;
	// ----------------------------------- end

	// -----------------------------------------------------------
	// -------------------   variables  -------------------- end
	// -----------------------------------------------------------

	// ------------- 去除字幕后的图片 -------------
	private Bitmap imgWithoutSbtt = null;
	/**
	 * The subtitle-free bitmap is read by two threads, the upload in Send2CmntyRunnable and the
	 * local save in PutImage2LocalRunnable; whichever finishes first only sets this flag, and the
	 * second recycles and nulls the bitmap, so it is freed only after both reached their finally
	 * blocks.
	 */
	private boolean imgWithoutSbttUsed = false;

	/**
	 * The Handler built here uses the no-argument constructor, so it binds to the calling thread's
	 * Looper; the dialog must be constructed on the UI thread for worker messages to reach the
	 * views. ifOne chooses which single frame createFilm1ImgWithoutSbtt draws (1, 2 or 3).
	 */
	public ShareDialog(Activity activity, int realWidth, Bitmap bmpWithSubtitle, int shareImgType,
			Bundle subtitleBundle, String shareDescription, int ifOne, int navigationBarHeight) {
		mActivity = activity;
		screenRealWidth = realWidth;
		mBmpShared = bmpWithSubtitle;
		this.shareImgType = shareImgType;
		this.subtitleBundle = subtitleBundle;
		this.shareDescription = shareDescription;
		mHandler = new ProgressHandler();
		mMyProgressDialog = new MyProgressDialog(mActivity, screenRealWidth);
		numIfOne = ifOne;

		this.navigationBarH = navigationBarHeight;
	}

	/**
	 * Stored and passed unchanged to postImage during a community send.
	 */
	public void setFirstAuthor(String authorAuthor) {
		fisrtAuthor = authorAuthor;
	}

	// ------------------------------------------------------------
	// --------------------- <begin> QQ点击分享后 设置QQ回调 -------------------
	// ------------------------------------------------------------
	private void share2qq() {

		// Works on a new thread because encoding the watermarked image can be slow; the spinner
		// appears only when the file must be written, and shareToQQ is then called from this
		// worker thread with the file path. On a write error the spinner closes and no share
		// happens.
		new Thread(new Runnable() {
			public void run() {

				// Same directory and file name as the WeChat timeline path, so either platform
				// reuses the file the other wrote.
				File dir = new File(mActivity.getExternalFilesDir(null), "/.memory/");
				if (!dir.exists())
					dir.mkdir();

				File file = new File(dir, ".memoryShare.png");

				FileOutputStream fos = null;

				if (!(shareAlreadyPutToLocal && file.exists())) {

					// 1.先打开进度条
					Message progressVisibleMsg = new Message();
					progressVisibleMsg.what = PROGRESS_WAIT_VISIBLE;
					mHandler.sendMessage(progressVisibleMsg);
					// 2.将图片存到本地。
					try {
						fos = new FileOutputStream(file);
						// 加水印在压缩前。
						addWaterMark().compress(Bitmap.CompressFormat.JPEG, 100, fos);
						// Marked only after compress returns without an exception, so a failed
						// write is retried on the next share.
						shareAlreadyPutToLocal = true;
					} catch (Exception e) {
						// The return skips the QQ call; the finally block below still closes the
						// stream first.
						mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
						return;
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (Exception e) {
						}
					}
					// 3.关闭进度条
					Message closeProgressMsg = new Message();
					closeProgressMsg.what = PROGRESS_WAIT_GONE;
					mHandler.sendMessage(closeProgressMsg);
				}

				// QQ receives the local file path rather than the bitmap itself.
				Bundle params = new Bundle();
				params.putString("imageLocalUrl", file.getPath().toString());
				params.putString("appName", mActivity.getString(com.edmodo.cropper.R.string.app_name));
				params.putInt("req_type", 5);
				mTencent.shareToQQ(mActivity, params, new BaseUiListener());
			}
		}).start();
	}

	/**
	 * Callbacks from shareToQQ; every outcome, including cancel and error, is ignored, so no
	 * in-app feedback follows a QQ share.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onWarning(int code) {

		}

	}
	// ---------------------------------------------------
	// --------------- <end> QQ点击分享后 设置QQ回调 end ----------------
	// ---------------------------------------------------

	// ----------------------------------------------------------------
	// -------------- <begin> 图片剪切成正方形 -------------
	private Bitmap cropToSquarRenren(Bitmap src, float side) {

		// Scales the source so its shorter side equals side, then draws it centred on a side×side
		// canvas so the overflow on the longer axis is cut equally from both ends. Example: a
		// 400×200 source with side 100 becomes 200×100 and is drawn at x = -50, keeping the middle
		// 100 columns. A square source takes the else branch with zero offset.
		Bitmap tagetBmp = Bitmap.createBitmap((int) side, (int) side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tagetBmp);

		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		int width = src.getWidth();
		int height = src.getHeight();

		// 宽大于高
		if (width > height) {
			Bitmap tempScale = Bitmap.createScaledBitmap(src, (int) (side * width / height), (int) side, true);
			canvas.drawBitmap(tempScale, -((int) (side * width / height) - side) / 2.0f, 0.0f, mPaint);
			// The scaled copy only feeds this draw, so it is freed at once; the canvas target is
			// what gets returned.
			tempScale.recycle();
		} else {
			Bitmap tempScale = Bitmap.createScaledBitmap(src, (int) side, (int) (side * height / width), true);
			canvas.drawBitmap(tempScale, 0.0f, -((int) (side * height / width) - side) / 2.0f, mPaint);
			tempScale.recycle();
		}

		return tagetBmp;
	}

	// ----------------------------------------------
	// --------------- <end> 图片剪切成正方形  end --------------
	// ----------------------------------------------

	public void prepareToShareRenren() {
	}

	private void share2Renren() {
	}

	/**
	 * Small centred notice shown after a successful community post; sizes follow screenRealWidth,
	 * so at 1080 px the dialog is 453 px wide and its button 156 px tall. The button leaves this
	 * screen for the community.
	 */
	private void intentDialog(String mainText, String buttonText) {

		View mView = this.mActivity.getLayoutInflater().inflate(R.layout.dialog_warning, null);

		int imgVwMatginT = (int) (this.screenRealWidth * 0.045f);
		int imgVwMatginB = (int) (this.screenRealWidth * 0.016f);
		int imgVwLength = (int) (this.screenRealWidth * 0.08f);

		ImageView mImgVw = (ImageView) mView.findViewById(R.id.film3_dialog_icon);
		ViewGroup.MarginLayoutParams mImgVwParams = (ViewGroup.MarginLayoutParams) mImgVw.getLayoutParams();
		mImgVwParams.width = imgVwLength;
		mImgVwParams.height = imgVwLength;
		mImgVwParams.setMargins(0, imgVwMatginT, 0, imgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);
		mImgVw.setImageResource(R.drawable.film3_dialog_icon2);

		float textSize = this.screenRealWidth * 0.033f;

		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText(mainText);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		LinearLayout mTxt2 = (LinearLayout) mView.findViewById(R.id.film3_dialog_txtcontainer2);
		mTxt2.setVisibility(View.GONE);

		View mVwLine = mView.findViewById(R.id.film3_dialog_line);
		ViewGroup.MarginLayoutParams mVwLineParams = (ViewGroup.MarginLayoutParams) mVwLine.getLayoutParams();

		// The divider is collapsed to zero height and margins and hidden, leaving the single
		// button directly under the text.
		mVwLineParams.height = 0;
		mVwLineParams.setMargins(0, 0, 0, 0);
		mVwLine.setLayoutParams(mVwLineParams);
		mVwLine.setVisibility(View.INVISIBLE);

		int BtnHeight = (int) (this.screenRealWidth * 0.145f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams) mBtn.getLayoutParams();
		mBtnParams.height = BtnHeight;
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBtn.setText(buttonText);

		final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wp = window.getAttributes();
		int dialogWidth = (int) (this.screenRealWidth * 0.42f);
		wp.width = dialogWidth;
		window.setAttributes(wp);
		window.setWindowAnimations(R.style.dialogWindowAnim4);

		class MyListener implements View.OnClickListener {

			Dialog alertDialog;

			MyListener(Dialog input) {

				this.alertDialog = input;
			}

			@Override
			public void onClick(View v) {
				// NEW_TASK together with CLEAR_TASK removes the existing task stack before
				// CommunityActivity starts, and the current activity is finished as well, with
				// fromWhere set to 2 in the intent.
				alertDialog.dismiss();

				Intent mIntent3 = new Intent();
				mIntent3.setClass(mActivity, CommunityActivity.class);
				mIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

				mIntent3.putExtra("fromWhere", 2);
				mActivity.startActivity(mIntent3);
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.fragment_right_in, R.anim.fragment_left_out);
			}
		}
		mBtn.setOnClickListener(new MyListener(mDialog));
	}

	// ---------------------------------------------------------------------------------
	// --------------------------------------- <begin> 支付宝 -------------------------------------
	// ---------------------------------------------------------------------------------
	private void share2zhifubao() {
	}

	// --------------------------------------------
	// ----------------------------- 支付宝 end-------------------
	// --------------------------------------------

	// 微信分享
	// ---- item == 1 : 朋友圈
	// ---- item == 2 : 朋友
	private void share2weixin(int item) {

		// item 1 posts to the timeline and item 2 to a chat; the API object is created on first
		// use and cached. Timeline needs getWXAppSupportAPI() to reach the constant checked below,
		// and a lower version or a missing app gives a toast. Timeline work runs on a new thread
		// with the cached file, while the chat path encodes the watermarked bitmap on the calling
		// thread.
		if (weixinAPI == null) {
			WeChatLogin mWechatLogin = new WeChatLogin(mActivity);
			weixinAPI = mWechatLogin.getAPI();
		}

		if (weixinAPI.isWXAppInstalled()) {
			int wxSdkVersion = weixinAPI.getWXAppSupportAPI();

			// 朋友圈需要较新的微信版本
			if (!(wxSdkVersion < 553779201 && item == 1)) {
				if (item == 1) {

					class MyRunnable implements Runnable {

						@Override
						public void run() {

							File dir = new File(mActivity.getExternalFilesDir(null), "/.memory/");
							if (!dir.exists())
								dir.mkdir();

							File file = new File(dir, ".memoryShare.png");

							FileOutputStream fos = null;

							if (!(shareAlreadyPutToLocal && file.exists())) {

								// 1.先打开进度条
								Message progressVisibleMsg = new Message();
								progressVisibleMsg.what = PROGRESS_WAIT_VISIBLE;
								mHandler.sendMessage(progressVisibleMsg);
								// 2.将图片存到本地。
								try {
									fos = new FileOutputStream(file);
									// 加水印在压缩前。
									addWaterMark().compress(Bitmap.CompressFormat.JPEG, 100, fos);
									shareAlreadyPutToLocal = true;
								} catch (Exception e) {
									mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
									return;
								} finally {
									try {
										if (fos != null) {
											fos.close();
										}
									} catch (Exception e) {
									}
								}
								// 3.关闭进度条
								Message closeProgressMsg = new Message();
								closeProgressMsg.what = PROGRESS_WAIT_GONE;
								mHandler.sendMessage(closeProgressMsg);
							}

							WXImageObject imgObj = new WXImageObject();
							imgObj.setImagePath(file.getPath().toString());

							WXMediaMessage msg = new WXMediaMessage();
							msg.mediaObject = imgObj;

							// The thumbnail comes from mBmpShared, not from the watermarked image
							// written to the file.
							msg.setThumbImage(MyBitmapUtil.thumbBmpWX2(mBmpShared, 32., 0.97f));

							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							// The current time in milliseconds is the transaction id, which lets a
							// response be matched to this request.
							req.transaction = String.valueOf(System.currentTimeMillis());
							req.message = msg;
							weixinAPI.sendReq(req);
						}
					}
					new Thread(new MyRunnable()).start();
				}

				else if (item == 2) {
					// The chat path embeds the watermarked bitmap itself, so it neither reads nor
					// sets shareAlreadyPutToLocal.
					WXImageObject imgObj = new WXImageObject(addWaterMark());

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					msg.thumbData = MyBitmapUtil.bmpToByteArray(MyBitmapUtil.thumbBmpWX2(mBmpShared, 32., 0.97f),
							true, 1);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.scene = SendMessageToWX.Req.WXSceneSession;
					req.transaction = String.valueOf(System.currentTimeMillis());

					req.message = msg;
					weixinAPI.sendReq(req);
				}

			} else {
				MyToastUtil.showToast(mActivity,
						mActivity.getResources().getString(R.string.wechat_version_too_low), screenRealWidth);
			}
		} else {
			MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.wechat_not_installed),
					screenRealWidth);
		}

	}

	// -----------------------------------------------------------------------------------------
	// -------------------------------------- <end> 微信点击分享后 ----------------------------------
	// -------------------------------------------------------------------------------------------

	public void setImgType(int imgType) {
		this.imgType = imgType;
	}

	/**
	 * Returns mBmpShared itself when watermarks are off in MyApplication, imgType is 21, or any
	 * step throws; otherwise it draws a scaled, semi-transparent mark on a mutable copy and
	 * returns that, leaving mBmpShared untouched. The mark sits bottom-right, above a belt of
	 * height width×103/1504. Example: a 1504 px wide picture gets a 102 px wide mark, 22 px from
	 * the right edge and 10 px above the 103 px belt. Recycling the result could therefore free
	 * mBmpShared.
	 */
	private Bitmap addWaterMark() {
		Bitmap mBmpCopy = null;

		try {

			if (!MyApplication.SHOW_WATER_MARK || imgType == 21) {
				mBmpCopy = mBmpShared;

			} else {

				int mBmpShared_Width = mBmpShared.getWidth();
				int mBmpShared_Height = mBmpShared.getHeight();

				int mLengthBlackBelt = mBmpShared_Width * 103 / 1504;

				mBmpCopy = mBmpShared.copy(mBmpShared.getConfig(), true);
				Canvas mCanvas = new Canvas(mBmpCopy);

				int watermarkMR = (int) (mBmpShared_Width * 0.015f);
				int watermarkMB = (int) (mBmpShared_Width * 0.007f);
				int watermarkW = (int) (mBmpShared_Width * 0.068f);

				Bitmap mBmpElement = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.watermark);

				Matrix scaleMatrix = new Matrix();
				// One factor maps the resource width to watermarkW and is applied to both axes, so
				// the mark keeps its aspect ratio.
				float scale_wm = (float) watermarkW / (float) mBmpElement.getWidth();
				scaleMatrix.setScale(scale_wm, scale_wm);

				// 缩放小独立成一个水印图。
				mBmpElement = Bitmap.createBitmap(mBmpElement, 0, 0, mBmpElement.getWidth(), mBmpElement.getHeight(),
						scaleMatrix, true);

				Paint wmPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// Alpha 170 of 255 leaves the mark about two-thirds opaque.
				wmPaint.setAlpha(170);

				mCanvas.drawBitmap(mBmpElement, mBmpShared_Width - watermarkW - watermarkMR,
						mBmpShared_Height - mLengthBlackBelt - mBmpElement.getHeight() - watermarkMB, wmPaint);

				// The scaled mark is only needed for this draw, so it is freed immediately.
				mBmpElement.recycle();
			}
		} catch (Exception e) {

			mBmpCopy = mBmpShared;

		}

		return mBmpCopy;

	}

	public void setIsNeedSaveBtn(boolean input) {
		this.isNeedSaveBtn = input;
	}

	/**
	 * Builds the share sheet with every size a fraction of screenRealWidth, wires the QQ and
	 * WeChat icons to MyShareListener and, for community types, the community button to
	 * ShareCmntyListener, then shows it full width at the bottom. Dismissal is forwarded to the
	 * ShareDialogListener from setMyListener.
	 */
	public void showDialog() {
		// 1.Dialog设计

		View mei = LayoutInflater.from(mActivity).inflate(R.layout.share_dialog, null, true);

		int shareTxtHead = (int) (screenRealWidth * 0.042f);
		int shareTopH = (int) (screenRealWidth * 0.028f);
		float spaceTxtSize = screenRealWidth * 0.030f;
		float spaceTxtSize2 = screenRealWidth * 0.027f;
		int shareTxtHstem = (int) (screenRealWidth * 0.0069444445f);

		TextView head = (TextView) mei.findViewById(R.id.dialog_share_head_txt);
		head.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.08f * spaceTxtSize);
		head.setPadding(0, (int) (shareTxtHead * 1.15f), 0, 0);
		head.setVisibility(View.GONE);

		LinearLayout shareLytAll = (LinearLayout) mei.findViewById(R.id.share_lyt_all);
		LinearLayout shareLyt1 = (LinearLayout) mei.findViewById(R.id.share_lyt_1);
		LinearLayout shareLyt2 = (LinearLayout) mei.findViewById(R.id.share_lyt_2);
		LinearLayout shareLyt3 = (LinearLayout) mei.findViewById(R.id.share_lyt_3);
		ViewGroup.MarginLayoutParams shareLytAllParams = (ViewGroup.MarginLayoutParams) shareLytAll.getLayoutParams();

		// Community types or a save row get smaller top and bottom margins: at 1080 px this is 95
		// and 41 px, against 118 and 97 px otherwise.
		if (shareImgType == ShareImageType.FILM3_WITH_CMNTY || shareImgType == ShareImageType.FILM2_WITH_CMNTY | shareImgType == ShareImageType.FILM1_WITH_CMNTY | isNeedSaveBtn) {
			int SHARE_LYT_PT = (int) (0.088f * screenRealWidth);
			int SHARE_LYT_PB = (int) (0.038f * screenRealWidth);
			shareLytAllParams.setMargins(0, SHARE_LYT_PT, 0, SHARE_LYT_PB);
		} else {
			int SHARE_LYT_PT = (int) (0.11f * screenRealWidth);
			int SHARE_LYT_PB = (int) (0.09f * screenRealWidth);
			shareLytAllParams.setMargins(0, SHARE_LYT_PT, 0, SHARE_LYT_PB);
		}
		shareLytAll.setLayoutParams(shareLytAllParams);

		TextView txtWeixinFrd = (TextView) mei.findViewById(R.id.share_txt_weixin_frd);
		TextView txtQQ = (TextView) mei.findViewById(R.id.share_txt_qq);
		TextView txtWeixinCircle = (TextView) mei.findViewById(R.id.share_txt_weixin_circle);
		txtWeixinFrd.setTextSize(TypedValue.COMPLEX_UNIT_PX, spaceTxtSize2);
		txtQQ.setTextSize(TypedValue.COMPLEX_UNIT_PX, spaceTxtSize2);
		txtWeixinCircle.setTextSize(TypedValue.COMPLEX_UNIT_PX, spaceTxtSize2);
		txtWeixinFrd.setPadding(0, shareTxtHstem, 0, 0);
		txtQQ.setPadding(0, shareTxtHstem, 0, 0);
		txtWeixinCircle.setPadding(0, shareTxtHstem, 0, 0);

		// ---------------------
		// ---- 转发到社区 ----------
		// ----------------------
		final int gap1 = (int) (0.100f * screenRealWidth);// for film1/2/3
		final int gap2 = (int) (0.042f * screenRealWidth);

		float commonTxtSize = spaceTxtSize;

		RelativeLayout share2CmntyLyt = (RelativeLayout) mei.findViewById(R.id.share_2_comnty_lyt);
		Button share2CmntyBtn = (Button) share2CmntyLyt.findViewById(R.id.share_2_community_btn);
		View share2CmntyLine = mei.findViewById(R.id.share_2_comnty_line);

		int share2CmntyLineMarginBottom = (int) (screenRealWidth * 0.02f);
		ViewGroup.MarginLayoutParams share2CmntyLineParam = (ViewGroup.MarginLayoutParams) share2CmntyLine
				.getLayoutParams();
		share2CmntyLineParam.setMargins(0, 0, 0, share2CmntyLineMarginBottom);
		share2CmntyLine.setLayoutParams(share2CmntyLineParam);

		if (shareImgType == ShareImageType.FILM3_WITH_CMNTY | shareImgType == ShareImageType.FILM1_WITH_CMNTY | shareImgType == ShareImageType.FILM2_WITH_CMNTY) {
			share2CmntyLyt.setVisibility(View.VISIBLE);

			int cmntyLayoutWidth = (int) (screenRealWidth * 0.45f);
			int cmntyLayoutHeight = (int) (screenRealWidth * 0.105f);
			ViewGroup.MarginLayoutParams cmntyLayoutParams = (ViewGroup.MarginLayoutParams) share2CmntyLyt
					.getLayoutParams();
			cmntyLayoutParams.width = cmntyLayoutWidth;
			cmntyLayoutParams.height = cmntyLayoutHeight;
			// With the save row below it, the community row keeps a small gap of 80% of gap2 and
			// the save row takes gap1 before the icons; at 1080 px that is 36 px and 108 px.
			if (isNeedSaveBtn) {
				cmntyLayoutParams.setMargins(0, 0, 0, (int) (gap2 * 0.800f));
			} else {
				cmntyLayoutParams.setMargins(0, 0, 0, gap1);
			}
			share2CmntyLyt.setLayoutParams(cmntyLayoutParams);

			int commonPaddingLeft = (int) (cmntyLayoutWidth * 0.40f);
			share2CmntyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTxtSize);
			share2CmntyBtn.setPadding(commonPaddingLeft, 0, 0, 4);

			int bgCircleWidth = (int) (cmntyLayoutHeight * 0.55f);
			int bgCircleMarginLeft = (int) (cmntyLayoutWidth * 0.25f);
			ImageView share2CmntyImgVw = (ImageView) share2CmntyLyt.findViewById(R.id.share_2_community_imgvw);
			ViewGroup.MarginLayoutParams bgCircleParams = (ViewGroup.MarginLayoutParams) share2CmntyImgVw
					.getLayoutParams();
			bgCircleParams.width = bgCircleWidth;
			bgCircleParams.height = bgCircleWidth;
			bgCircleParams.setMargins(bgCircleMarginLeft, 0, 0, 0);
			share2CmntyImgVw.setLayoutParams(bgCircleParams);
			share2CmntyImgVw.setAlpha(0.5f);
			share2CmntyImgVw.setPadding(0, 0, 0, 4);

		} else {

			share2CmntyLyt.setVisibility(View.GONE);

		}

		// 增加保存图片按钮
		RelativeLayout saveLocalLyt = (RelativeLayout) mei.findViewById(R.id.share_dialog_savelocal_lyt);
		Button saveLocalBtn = (Button) saveLocalLyt.findViewById(R.id.share_dialog_savelocal_btn);

		if (isNeedSaveBtn) {
			saveLocalLyt.setVisibility(View.VISIBLE);

			int cmntyLayoutWidth = (int) (screenRealWidth * 0.45f);
			int cmntyLayoutHeight = (int) (screenRealWidth * 0.105f);
			ViewGroup.MarginLayoutParams cmntyLayoutParams = (ViewGroup.MarginLayoutParams) saveLocalLyt
					.getLayoutParams();
			cmntyLayoutParams.width = cmntyLayoutWidth;
			cmntyLayoutParams.height = cmntyLayoutHeight;
			cmntyLayoutParams.setMargins(0, 0, 0, gap1);
			saveLocalLyt.setLayoutParams(cmntyLayoutParams);

			int commonPaddingLeft = (int) (cmntyLayoutWidth * 0.40f);
			saveLocalBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonTxtSize);
			saveLocalBtn.setPadding(commonPaddingLeft, 0, 0, 4);
			saveLocalBtn.setOnClickListener(new SaveLocalListener());

			int bgCircleWidth = (int) (cmntyLayoutHeight * 0.55f);
			int bgCircleMarganLeft = (int) (cmntyLayoutWidth * 0.25f);
			ImageView bgCircle = (ImageView) saveLocalLyt.findViewById(R.id.share_dialog_savelocal_imgvw);
			int bgImgPadding = (int) (cmntyLayoutHeight * 0.065f);
			ViewGroup.MarginLayoutParams bgCircleParams = (ViewGroup.MarginLayoutParams) bgCircle.getLayoutParams();
			bgCircleParams.width = bgCircleWidth;
			bgCircleParams.height = bgCircleWidth;
			bgCircleParams.setMargins(bgCircleMarganLeft, 0, 0, 0);
			bgCircle.setLayoutParams(bgCircleParams);
			bgCircle.setPadding(bgImgPadding, bgImgPadding, bgImgPadding, bgImgPadding + 4);
			bgCircle.setAlpha(0.5f);

		}
		// -------------------------------------------------------

		// --------------------------
		// ------- 微信/qq 分享 --------------
		// --------------------------

		// 图标大小设置
		int paddingSize = 7 - (int) (screenRealWidth * 0.005f);
		// paddingSize is 7 minus the truncated 0.5% of the width, floored at 0: 1080 px gives 7 −
		// 5 = 2, 1440 px gives 0, and 1600 px would give −1 and is clamped. Each icon is a square
		// of 8.5% of the width, 91 px at 1080.
		if (paddingSize <= 0) {
			paddingSize = 0;
		}
		final int BODER = (int) (screenRealWidth * 0.085f);

		ImageButton weixinFriendBtn = (ImageButton) mei.findViewById(R.id.weixin_friend);
		weixinFriendBtn.setAlpha(0.75f);
		ViewGroup.MarginLayoutParams params0 = (ViewGroup.MarginLayoutParams) weixinFriendBtn.getLayoutParams();
		// 可以直接通过params设置布局
		params0.width = BODER;
		params0.height = BODER;
		weixinFriendBtn.setLayoutParams(params0);
		weixinFriendBtn.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		weixinFriendBtn.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.img_process_share_wechat,
				mActivity, pressGrayRate));
		// All three icons share one listener class, which branches on the view id.
		weixinFriendBtn.setOnClickListener(new MyShareListener());

		ImageButton weixinCircleBtn = (ImageButton) mei.findViewById(R.id.weixin_circle);
		weixinCircleBtn.setAlpha(0.75f);
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) weixinCircleBtn.getLayoutParams();
		// 可以直接通过params设置布局
		params2.width = BODER;
		params2.height = BODER;
		weixinCircleBtn.setLayoutParams(params2);
		weixinCircleBtn.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		weixinCircleBtn.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.img_process_share_moment,
				mActivity, pressGrayRate));
		weixinCircleBtn.setOnClickListener(new MyShareListener());

		ImageButton qqShareBtn = (ImageButton) mei.findViewById(R.id.qq_share);
		qqShareBtn.setAlpha(0.75f);
		ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) qqShareBtn.getLayoutParams();
		// 可以直接通过params设置布局
		params1.width = BODER;
		params1.height = BODER;
		qqShareBtn.setLayoutParams(params1);
		qqShareBtn.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
		qqShareBtn.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(R.drawable.img_process_share_qq, mActivity,
				pressGrayRate));
		qqShareBtn.setOnClickListener(new MyShareListener());

		// 2.创建dialog
		final Dialog mAlertDialog = new Dialog(mActivity, R.style.bottom_dialog);
		mAlertDialog.setContentView(mei);
		mAlertDialog.setCanceledOnTouchOutside(true);
		mAlertDialog.setCancelable(true);
		// 设置退出监听
		mAlertDialog.setOnDismissListener(new MyDismissListener());

		// The dialog is shown before its window is adjusted; width, gravity and animation go into
		// wp here, but wp only takes effect at setAttributes further down.
		mAlertDialog.show();

		Window window = mAlertDialog.getWindow();
		WindowManager.LayoutParams wp = window.getAttributes();

		// 全部覆盖
		mei.setBackgroundResource(R.drawable.dialog_bg6);
		wp.width = screenRealWidth;
		wp.gravity = Gravity.BOTTOM;
		window.setWindowAnimations(R.style.dialogWindowAnim3); // 添加动画

		try {
			// On Lollipop and newer the window draws its own bar backgrounds, lays out under a
			// translucent navigation bar and requests a light status bar; the bottom margin is
			// then recomputed with navigationBarH added so the icons stay above the bar. Any
			// failure here is swallowed and the earlier margins remain.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				// 底部留出导航栏高度
				int SHARE_LYT_PB2 = 0;
				if (shareImgType == ShareImageType.FILM3_WITH_CMNTY || shareImgType == ShareImageType.FILM2_WITH_CMNTY | shareImgType == ShareImageType.FILM1_WITH_CMNTY | isNeedSaveBtn) {
					int SHARE_LYT_PT = (int) (0.088f * screenRealWidth);
					SHARE_LYT_PB2 = (int) (0.038f * screenRealWidth);
					shareLytAllParams.setMargins(0, SHARE_LYT_PT, 0, SHARE_LYT_PB2 + navigationBarH);
				} else {
					int SHARE_LYT_PT = (int) (0.11f * screenRealWidth);
					SHARE_LYT_PB2 = (int) (0.09f * screenRealWidth);
					shareLytAllParams.setMargins(0, SHARE_LYT_PT, 0, SHARE_LYT_PB2 + navigationBarH);
				}
				shareLytAll.setLayoutParams(shareLytAllParams);
			}
		} catch (Exception e) {

		}

		// Each icon row gets a side margin of 4% of the width, 43 px at 1080.
		int marginTxtLR1 = (int) (screenRealWidth * 0.040f);
		ViewGroup.MarginLayoutParams shareLyt1Params = (ViewGroup.MarginLayoutParams) shareLyt1.getLayoutParams();
		ViewGroup.MarginLayoutParams shareLyt2Params = (ViewGroup.MarginLayoutParams) shareLyt2.getLayoutParams();
		ViewGroup.MarginLayoutParams shareLyt3Params = (ViewGroup.MarginLayoutParams) shareLyt3.getLayoutParams();

		shareLyt1Params.setMargins(marginTxtLR1, 0, marginTxtLR1, 0);
		shareLyt2Params.setMargins(marginTxtLR1, 0, marginTxtLR1, 0);
		shareLyt3Params.setMargins(marginTxtLR1, 0, marginTxtLR1, 0);

		shareLyt1.setLayoutParams(shareLyt1Params);
		shareLyt2.setLayoutParams(shareLyt2Params);
		shareLyt3.setLayoutParams(shareLyt3Params);

		window.setAttributes(wp);

		// The community listener receives the finished dialog because it dismisses that dialog
		// once validation passes.
		if (shareImgType == ShareImageType.FILM3_WITH_CMNTY | shareImgType == ShareImageType.FILM1_WITH_CMNTY | shareImgType == ShareImageType.FILM2_WITH_CMNTY) {
			share2CmntyBtn.setOnClickListener(new ShareCmntyListener(mAlertDialog));
		}

	}

	// ---------- 保存到本地按钮直接监听 -------------
	private class SaveLocalListener implements View.OnClickListener {
		/**
		 * Saves mBmpShared as PNG through Save2Local, without the watermark, and leaves the share
		 * sheet open; errors are ignored.
		 */
		@Override
		public void onClick(View v) {

			try {
				if (mBmpShared != null) {
					Save2Local mSave2Local = new Save2Local(screenRealWidth, mActivity);
					mSave2Local.saveMyImageWork(mBmpShared, Save2Local.PNG, screenRealWidth);
				}
			} catch (Exception e) {
			}

		}

	}
	// ---- 保存到本地 end -----------

	private class MyDismissListener implements DialogInterface.OnDismissListener {

		/**
		 * Dismissal by any route, whether touch outside, back, or the dismiss() in
		 * ShareCmntyListener, reaches the caller's listener if one was set.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mShareDialogListener != null) {
				mShareDialogListener.onDismiss();
			}
		}
	}

	// ----------------------------------------------
	// ---- 分享Listener <begin> start 设置不同分享平台的分享事件  ----
	// ----------------------------------------------
	private class MyShareListener implements View.OnClickListener {

		/**
		 * The network is checked before any platform. A caller-supplied ShareBmpListener for QQ,
		 * chat or timeline replaces the built-in share for that platform entirely, and the
		 * built-in QQ path creates a new Tencent instance on each click before share2qq uses it.
		 */
		@Override
		public void onClick(View v) {

			boolean network = MyNetWorkUtil.isNetworkAvailable(mActivity);

			if (network) {

				switch (v.getId()) {

				case R.id.qq_share:
					if (mShareBmpListenerQQ == null) {
						mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext(),
								"com.melvitro.memory.fileprovider");
						share2qq();
					} else {
						mShareBmpListenerQQ.share();
					}

					break;
				case R.id.weixin_circle:
					if (mShareBmpListenerWechatCircle == null) {
						share2weixin(1);
					} else {
						mShareBmpListenerWechatCircle.share();
					}

					break;

				case R.id.weixin_friend:
					if (mShareBmpListenerWechatFriend == null) {
						share2weixin(2);
					} else {
						mShareBmpListenerWechatFriend.share();
					}

					break;
				default:
					break;
				}
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.network_unusable),
						screenRealWidth);
			}
		}
	}

	/**
	 * Called when the share sheet is dismissed, whatever the cause.
	 */
	public interface ShareDialogListener {
		public void onDismiss();

	}

	/**
	 * Lets the caller take over one platform's share; when set, the built-in code for that
	 * platform is skipped.
	 */
	public interface ShareBmpListener {
		public void share();
	}

	public void setMyListener(ShareDialogListener myListener) {

		this.mShareDialogListener = myListener;
	}

	/**
	 * Arguments map by position to weibo, QQ, Renren, WeChat chat, WeChat timeline and Zhifubao;
	 * passing null for QQ, chat or timeline restores the built-in share for it.
	 */
	public void setShareListenerAll(ShareBmpListener listener1, ShareBmpListener listener2, ShareBmpListener listener3,
			ShareBmpListener listener4, ShareBmpListener listener5, ShareBmpListener listener6) {

		this.mShareBmpListenerWeibo = listener1;
		this.mShareBmpListenerQQ = listener2;
		this.mShareBmpListenerRenren = listener3;
		this.mShareBmpListenerWechatFriend = listener4;
		this.mShareBmpListenerWechatCircle = listener5;
		this.mShareBmpListenerZhifubao = listener6;
	}

	public void setWeiboListener(ShareBmpListener mShareBmpListenerWeibo) {

		this.mShareBmpListenerWeibo = mShareBmpListenerWeibo;
	}

	public void setQQListener(ShareBmpListener mShareBmpListenerQQ) {

		this.mShareBmpListenerQQ = mShareBmpListenerQQ;
	}

	public void setRenenListener(ShareBmpListener mShareBmpListenerRenren) {

		this.mShareBmpListenerRenren = mShareBmpListenerRenren;
	}

	public void setWechatFriendListener(ShareBmpListener mShareBmpListenerWechatFriend) {

		this.mShareBmpListenerWechatFriend = mShareBmpListenerWechatFriend;
	}

	public void setWechatCircleListener(ShareBmpListener mShareBmpListenerWechatCircle) {

		this.mShareBmpListenerWechatCircle = mShareBmpListenerWechatCircle;
	}

	public void setZhifubaoListener(ShareBmpListener mShareBmpListenerZhifubao) {

		this.mShareBmpListenerZhifubao = mShareBmpListenerZhifubao;
	}

	/**
	 * The bitmaps of this object are read on the upload thread by the createFilm*ImgWithoutSbtt
	 * methods; with no object set that thread throws and reports UPLOAD_FAILED.
	 */
	public void setFilmDataAdmin(FilmDataAdmin f) {
		mFilmDataAdmin = f;
	}

	/**
	 * Gatekeeper for a community post: needs network and a community login, otherwise it toasts or
	 * opens CommunityLoginActivity. It then checks the subtitle keys for the type (c1–e3 for
	 * FILM3, c1–e2 for FILM2, c1 and e1 for FILM1): no emoji, none blank after trim, and no match
	 * for isContainFuck, with absent keys treated as empty. Only when all pass does it dismiss the
	 * sheet and start the permission check and a location lookup on two threads.
	 */
	private class ShareCmntyListener implements View.OnClickListener {
		Dialog mAlertDialog;

		ShareCmntyListener(Dialog mAlertDialog) {
			this.mAlertDialog = mAlertDialog;
		}

		@Override
		public void onClick(View v) {

			boolean network = MyNetWorkUtil.isNetworkAvailable(mActivity);

			if (network) {
				// The login redirect passes from=shareDialog and leaves the share sheet open
				// behind it.
				if (AuthCodeHelper.isCommunityLogin(mActivity)) {

					// 校验字幕后，新开线程检查分享权限并定位
					if (shareImgType == ShareImageType.FILM3_WITH_CMNTY) {
						String c1 = subtitleBundle.getString("c1");
						String e1 = subtitleBundle.getString("e1");
						String c2 = subtitleBundle.getString("c2");
						String e2 = subtitleBundle.getString("e2");
						String c3 = subtitleBundle.getString("c3");
						String e3 = subtitleBundle.getString("e3");

						if (c1 == null)
							c1 = "";
						if (e1 == null)
							e1 = "";
						if (c2 == null)
							c2 = "";
						if (e2 == null)
							e2 = "";
						if (c3 == null)
							c3 = "";
						if (e3 == null)
							e3 = "";

						// The emoji test runs first, so text that has both emoji and a blank field
						// gets the emoji message. Example: all six filled and clean proceeds; c2
						// set to " " trims to empty and gives the empty-subtitle toast.
						if (EmojiUtil.isContainEmoji(c1 + e1 + c2 + e2 + c3 + e3)) {// 警告
							MyToastUtil.showToast(mActivity, "字幕中请勿包含特殊字符", screenRealWidth);

						} else if (!(c1.trim().isEmpty() || c2.trim().isEmpty() || c3.trim().isEmpty()
								|| e1.trim().isEmpty() || e2.trim().isEmpty() || e3.trim().isEmpty())) {
							if (StringUtil.isContainFuck(c1 + e1 + c2 + e2 + c3 + e3)) {// 警告
								MyToastUtil.showToast(mActivity, "^o^\n请文明填写字幕", screenRealWidth);

							} else {// 合规

								mAlertDialog.dismiss();

								// Locating runs alongside the permission check so a fix may
								// already be stored when showSend2CommunityDialog reads it.
								new Thread(new Share2CmntyRunnable()).start();
								new Thread(new LocationRunnable()).start();
							}
						} else {
							MyToastUtil.showToast(mActivity, "所有字幕请勿为空", screenRealWidth);
						}
					} else if (shareImgType == ShareImageType.FILM1_WITH_CMNTY) {
						String c1 = subtitleBundle.getString("c1");
						String e1 = subtitleBundle.getString("e1");

						if (c1 == null)
							c1 = "";
						if (e1 == null)
							e1 = "";

						if (EmojiUtil.isContainEmoji(c1 + e1)) {// 警告
							MyToastUtil.showToast(mActivity, "字幕中请勿包含特殊字符", screenRealWidth);

						} else if (!(c1.trim().isEmpty() || e1.trim().isEmpty())) {

							if (StringUtil.isContainFuck(c1 + e1)) {// 警告
								MyToastUtil.showToast(mActivity, "^o^\n请文明填写字幕", screenRealWidth);
							} else {// 合规
								mAlertDialog.dismiss();

								new Thread(new Share2CmntyRunnable()).start();// 分享1
								new Thread(new LocationRunnable()).start();
							}
						} else {

							MyToastUtil.showToast(mActivity, "字幕请勿为空", screenRealWidth);
						}

					} else if (shareImgType == ShareImageType.FILM2_WITH_CMNTY) {

						String c1 = subtitleBundle.getString("c1");
						String e1 = subtitleBundle.getString("e1");
						String c2 = subtitleBundle.getString("c2");
						String e2 = subtitleBundle.getString("e2");

						if (c1 == null)
							c1 = "";
						if (e1 == null)
							e1 = "";
						if (c2 == null)
							c2 = "";
						if (e2 == null)
							e2 = "";

						if (EmojiUtil.isContainEmoji(c1 + e1 + c2 + e2)) {// 警告
							MyToastUtil.showToast(mActivity, "字幕中请勿包含特殊字符", screenRealWidth);

						} else if (!(c1.trim().isEmpty() || c2.trim().isEmpty() || e1.trim().isEmpty()
								|| e2.trim().isEmpty())) {

							if (StringUtil.isContainFuck(c1 + e1 + c2 + e2)) {// 警告
								MyToastUtil.showToast(mActivity, "^o^\n请文明填写台词", screenRealWidth);
							} else {// 合规

								mAlertDialog.dismiss();
								new Thread(new Share2CmntyRunnable()).start();// 分享2
								new Thread(new LocationRunnable()).start();
							}
						} else {
							MyToastUtil.showToast(mActivity, "所有字幕请勿为空", screenRealWidth);
						}

					}

				} else {

					MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.please_login),
							screenRealWidth);
					Intent mIntent = new Intent();
					mIntent.setClass(mActivity, CommunityLoginActivity.class);
					mIntent.putExtra("from", "shareDialog");
					mActivity.startActivity(mIntent);
					mActivity.overridePendingTransition(R.anim.fragment_right_in, R.anim.no_anim);
				}

			} else {
				MyToastUtil.showToast(mActivity, mActivity.getResources().getString(R.string.network_unusable),
						screenRealWidth);
			}

		}
	}

	/**
	 * Asks the server whether this login may post this picture, keyed by the login phone and the
	 * MD5 of mBmpShared (the image with subtitles). A 14-character answer is taken as the time
	 * string and leads to the send dialog; the three named codes and any other answer each map to
	 * their own message, and every branch closes the spinner.
	 */
	private class Share2CmntyRunnable implements Runnable {

		@Override
		public void run() {
			try {

				final String ImageExisted = "6008";// imageExisted
				final String uploadTooMuchToday = "6009";
				final String uploadforbidden = "6010";

				// 1.先打开progress
				mHandler.sendEmptyMessage(PROGRESS_WAIT_VISIBLE);

				// 获取用户权限信息
				phoneNumString = AuthCodeHelper.getLoginPhone(mActivity);
				imageMd5 = MyAppSecurityUtil.getBmpMD5(mBmpShared);
				timeString = new PostImageToServer().checkIfImageExisted(phoneNumString, imageMd5);

				// Length is the only success test; the reply then forms imageName as phone,
				// underscore, time and ".jpg". A null reply throws here and the catch reports
				// UPLOAD_FAILED.
				if (timeString.length() == 14) {
					// 权限存在
					imageName = phoneNumString + "_" + timeString + ".jpg";

					// The dialog request is queued before the spinner's close, so the send dialog
					// is built before the spinner is told to go.
					mHandler.sendEmptyMessage(SHOW_SEND_2_CMNTY_DIALOG);
					mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);

				} else if (timeString.equals(ImageExisted)) {
					// 图片已经分享过
					mHandler.sendEmptyMessage(IMAGE_EXISTED);// dialog
					mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
				} else

				if (timeString.equals(uploadTooMuchToday)) {
					mHandler.sendEmptyMessage(UPLOAD_TOO_MUCH_TODAY);// dialog
					mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
				} else

				if (timeString.equals(uploadforbidden)) {
					mHandler.sendEmptyMessage(FORBIDDEN);// dialog
					mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
				}

				else {

					mHandler.sendEmptyMessage(UPLOAD_FAILED);
					mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
				}

			} catch (Exception e) {
				mHandler.sendEmptyMessage(UPLOAD_FAILED);
				mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
			}
		}
	}
	// ---------------------------------------------------------
	// ---------------- 点击分享到社区 分享Listener <end> ------------------
	// ---------------------------------------------------------

	@SuppressLint("HandlerLeak")
	private class ProgressHandler extends Handler {

		/**
		 * Runs on the Looper of the thread that built this ShareDialog and turns worker message
		 * codes into UI actions. PUT_IMAGE_TO_LOCAL is the one case that starts more background
		 * work, handing msg.obj, the image name captured by Send2CmntyRunnable, to a new
		 * PutImage2LocalRunnable.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case PROGRESS_WAIT_VISIBLE:

				mMyProgressDialog.showProgress();
				break;
			case PROGRESS_WAIT_GONE:

				mMyProgressDialog.closeProgressWithMinInterval();
				break;

			case UPLOAD_SUCCESSFULLY:
				intentDialog(
						mActivity.getString(R.string.share_to_cmnty_successfully),
						mActivity.getString(R.string.go_to_cmnty));
				break;

			case UPLOAD_FAILED:
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.share_cmnty_failed),
						screenRealWidth);
				break;
			case PUT_IMAGE_TO_LOCAL:
				String imageName = (String) msg.obj;
				new Thread(new PutImage2LocalRunnable(imageName)).start();
				break;
			case IMAGE_EXISTED:

				String tip = mActivity.getString(R.string.shared_img_existed);
				MyToastUtil.showToast(mActivity, tip, screenRealWidth, screenRealWidth * 0.035f);
				break;

			case UPLOAD_TOO_MUCH_TODAY:
				String tooMuchTip = mActivity.getString(R.string.share_too_much);
				MyToastUtil.showToast(mActivity, tooMuchTip, screenRealWidth, screenRealWidth * 0.035f);
				break;
			case SHOW_SEND_2_CMNTY_DIALOG:
				showSend2CommunityDialog();

				break;

			case FORBIDDEN:
				String forbiddenTip = mActivity.getString(R.string.forbidden_to_share);
				MyToastUtil.showToast(mActivity, forbiddenTip, screenRealWidth, screenRealWidth * 0.035f);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Send button of the community dialog. The comment is trimmed and passed through
	 * removeExtraEnterAndSpace, refused when isContainFuck matches, and the network is checked
	 * next; only when both pass is the dialog dismissed and the upload started, so a refused
	 * comment stays editable. An empty comment is accepted.
	 */
	private class SendImg2ServerBtnListener implements View.OnClickListener {
		Dialog mAlertDialog;
		EditText mEditText;

		SendImg2ServerBtnListener(Dialog alertDialog, EditText editText) {
			mAlertDialog = alertDialog;
			mEditText = editText;
		}

		@Override
		public void onClick(View v) {

			String commentStr = StringUtil.removeExtraEnterAndSpace(mEditText.getText().toString().trim());

			if (StringUtil.isContainFuck(commentStr)) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenRealWidth);
				// 警告
			} else {// 合规

				boolean network = MyNetWorkUtil.isNetworkAvailable(mActivity);

				if (network) {

					mAlertDialog.dismiss();
					Thread mythred = new Thread(new Send2CmntyRunnable(commentStr));
					mythred.start();
				} else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenRealWidth);
				}
			}
		}
	}

	/**
	 * Writes the subtitle-free bitmap as PNG through HandleLocalBitmap under imageName with a
	 * leading dot, so a name a.jpg is stored as .a.jpg. Write errors are dropped.
	 */
	@SuppressLint("SimpleDateFormat")
	private class PutImage2LocalRunnable implements Runnable {
		String imageName;

		PutImage2LocalRunnable(String imageNameParam) {
			imageName = imageNameParam;
		}

		@Override
		public void run() {

			try {
				HandleLocalBitmap.putFilmBmp2Local(mActivity, imgWithoutSbtt, "." + imageName,
						Bitmap.CompressFormat.PNG, false);
			} catch (Exception e1) {
			} finally {

				// 第二次使用后立即释放
				if (imgWithoutSbttUsed) {
					// This thread finished second, so it frees the shared bitmap; the other order
					// is handled in Send2CmntyRunnable's finally block.
					if (imgWithoutSbtt != null) {
						imgWithoutSbtt.recycle();
						imgWithoutSbtt = null;
					}
				} else {
					imgWithoutSbttUsed = true;
				}
			}

		}
	}

	// ---------------------------------------------------
	// ---------------------- 点击分享到社区内联类 Listener <end> -------------
	// ---------------------------------------------------

	// ---------------------------------------------
	// ------------------ 位置编辑  -----------------
	// ---------------------------------------------
	// 编辑位置描述
	private class EditAddrDescListener implements View.OnClickListener {
		/**
		 * Confirm of the edit-location dialog: text containing emoji or matching isContainFuck is
		 * refused with a toast and the dialog stays open; otherwise the text is stored and the
		 * shown address rebuilt. Example: city A, district B and text C give A-B-C, while empty
		 * text gives A-B. isNeedLocation is left as is, since the edit button is only visible when
		 * it is already true.
		 */
		Dialog dialog;
		EditText editAddrDesc;

		EditAddrDescListener(Dialog inputDialog, EditText editEditText) {
			dialog = inputDialog;
			editAddrDesc = editEditText;
		}

		@Override
		public void onClick(View v) {
			String add = editAddrDesc.getText().toString();
			if (EmojiUtil.isContainEmoji(add)) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_special_letter_in_str),
						screenRealWidth);
			} else if (StringUtil.isContainFuck(add)) {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenRealWidth);
			} else {
				dialog.dismiss();
				customedDescStr = add;
				if (customedDescStr.isEmpty()) {
					costumedAllAddressStr = city + "-" + district;
				} else {
					costumedAllAddressStr = city + "-" + district + "-" + customedDescStr;
				}

				dialogLocationTxt.setText(costumedAllAddressStr);
			}
		}
	}

	// ---------------------------------------------------
	// -------------------------- editLocationBtn Listener  Start --------------------------
	// ---------------------------------------------------
	private class LocationEditListener implements View.OnClickListener {
		/**
		 * Opens the free-text editor for the part of the address after city-district.
		 */
		@Override
		public void onClick(View v) {

			showEditLocationDialog();
		}
	}

	// ---------------------------------------------------
	// --------------------------  editLocationBtn Listener  End  ------------------------------
	// ---------------------------------------------------

	// --------------------
	// ---------位置部分 <start> -----------
	private void showEditLocationDialog() {

		// Dialog pre-filled with customedDescStr and the cursor at its end, with the city-district
		// prefix shown as fixed text. At 1080 px it is 648 px wide and shifted up by 54 px. The
		// keyboard toggle is posted to the EditText so it runs after the view is attached.
		if (true) {

			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_my_location, null, true);

			int marginT = (int) (screenRealWidth * 0.070f);
			int marginB = (int) (screenRealWidth * 0.030f);
			int marginLR = (int) (screenRealWidth * 0.037f);
			LinearLayout Lyt = (LinearLayout) mView.findViewById(R.id.dialog_edit_my_location_lyt);
			ViewGroup.MarginLayoutParams LytParams = (ViewGroup.MarginLayoutParams) Lyt.getLayoutParams();
			LytParams.setMargins(marginLR, marginT, marginLR, marginB);
			Lyt.setLayoutParams(LytParams);

			int commentEditTxtMaxW = (int) (screenRealWidth * 0.55f);

			float addTxtSize = screenRealWidth * 0.028f;
			int cityAndDistrictPaddingBottom = (int) (screenRealWidth * 0.020f);

			TextView cityAndDistrict = (TextView) Lyt.findViewById(R.id.dialog_edit_my_location_city_district);
			cityAndDistrict.setTextSize(TypedValue.COMPLEX_UNIT_PX, addTxtSize);
			cityAndDistrict.setText(city + "-" + district);
			cityAndDistrict.setPadding(0, 0, 0, cityAndDistrictPaddingBottom);
			cityAndDistrict.setMaxWidth(commentEditTxtMaxW);

			int commentEditTxtPLR = (int) (screenRealWidth * 0.022f);
			int commentEditTxtPR = (int) (screenRealWidth * 0.030f);

			int confirmTxtLength = (int) (screenRealWidth * 0.120f);

			EditText editAddrDesc = (EditText) Lyt.findViewById(R.id.dialog_edit_my_location_desc);
			editAddrDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, addTxtSize);
			editAddrDesc.setPadding(commentEditTxtPLR, commentEditTxtPLR, commentEditTxtPR, commentEditTxtPLR);
			editAddrDesc.setText(customedDescStr);
			ViewGroup.MarginLayoutParams editAddrDescParams = (ViewGroup.MarginLayoutParams) editAddrDesc
					.getLayoutParams();
			editAddrDescParams.width = (int) (screenRealWidth * 0.45f);
			editAddrDescParams.setMargins(0,(int) (screenRealWidth * 0.02f),0, (int) (screenRealWidth * 0.01f));
			editAddrDesc.setLayoutParams(editAddrDescParams);
			editAddrDesc.setMaxWidth(commentEditTxtMaxW);

			editAddrDesc.setSelection(customedDescStr.length());

			int confirmTxtPw = (int) (screenRealWidth * 0.028f);
			TextView confirmTxt = (TextView) Lyt.findViewById(R.id.dialog_edit_my_location_confirm);
			ViewGroup.MarginLayoutParams confirmParams = (ViewGroup.MarginLayoutParams) confirmTxt.getLayoutParams();
			confirmParams.width = confirmTxtLength;
			confirmParams.height = confirmTxtLength;
			confirmParams.setMargins(0, 0, 0, 0);
			confirmTxt.setLayoutParams(confirmParams);
			confirmTxt.setPadding(confirmTxtPw, confirmTxtPw, confirmTxtPw, confirmTxtPw);

			final Dialog editIntroDialog = new Dialog(mActivity, R.style.bottom_dialog);
			editIntroDialog.setContentView(mView);
			editIntroDialog.setCanceledOnTouchOutside(true);
			editIntroDialog.setCancelable(true);
			editIntroDialog.show();

			Window window = editIntroDialog.getWindow();
			WindowManager.LayoutParams wp = window.getAttributes();
			int dialogWidth = (int) (screenRealWidth * 0.6f);
			wp.width = dialogWidth;
			wp.y = -(int) (screenRealWidth * 0.05f);
			window.setAttributes(wp);
			window.setWindowAnimations(R.style.dialogWindowAnim6);
			confirmTxt.setOnClickListener(new EditAddrDescListener(editIntroDialog, editAddrDesc));

			// 弹出软键盘
			editAddrDesc.post(new Runnable() {

				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) mActivity.getApplicationContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			});
		}
	}

	// -------------------
	// --------------- ShareDialog 选择位置
	// -------------------
	private class LocationListener implements View.OnClickListener {
		/**
		 * With a stored fix it opens the options dialog; without one it only starts a new lookup,
		 * so another tap is needed after the fix arrives to see the options.
		 */
		@Override
		public void onClick(View v) {
			if (location != null) {
				showLocationOptionsDialog();
			} else {
				Thread thread = new Thread(new LocationRunnable());
				thread.start();
			}
		}
	}

	// ------------------------------------------------------
	// --------------- <BEGIN> Location 定位 ------------------
	// ------------------------------------------------------

	private class LocationRunnable implements Runnable {

		/**
		 * Starts an AMap lookup when the network is available; the result arrives later in
		 * MyLocationListener. With no network, or on any exception, nothing happens and location
		 * keeps its value.
		 */
		@Override
		public void run() {
			try {
				boolean netOk = MyNetWorkUtil.isNetworkAvailable(mActivity);

				if (netOk) {
					try {
						// -------------------------------
						// ---------1.高德定位 begin----------
						// -------------------------------
						if (mLocationClient == null) {
							// 定位监听
							MyLocationListener myListner = new MyLocationListener();
							// The client is built when none exists; it is released after each
							// callback, so a later run builds a new one.
							mLocationClient = new MyLocation(mActivity).getGaodeLocationClient(myListner);
						}
						mLocationClient.startLocation();
						// -------------------------------
						// ---------1.高德定位 end ----------
						// -------------------------------

					} catch (Exception e) {
					}

				}

			} catch (Exception e) {
			}

		}
	}

	/**
	 * Callback target of the client built in LocationRunnable; it writes location, latitude and
	 * longitude, which showLocation, showLocationOptionsDialog and Send2CmntyRunnable read later.
	 * An error code other than 0 counts as no fix.
	 */
	private class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Only the first successful fix is kept; later callbacks never replace it.
			if (location == null) {
				if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
					location = aMapLocation;
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
			// Location is one-shot: the client stops and is released after any callback, even a
			// null one.
			if (mLocationClient != null) {
				mLocationClient.stopLocation();
				mLocationClient.onDestroy();
				mLocationClient = null;
			}

		}

	}

	// ---------------------------------------------------
	// -------------------------- 选择 位置 Listener  Start --------------------------
	// ---------------------------------------------------
	private class LocationDialogListener implements View.OnClickListener {
		/**
		 * Handles both rows of the options dialog and closes it first: the first row adopts the
		 * address and trimmed description built from the fix and turns location on; the second
		 * clears the address, shows the no-location text and turns location off.
		 */
		Dialog dialog;

		LocationDialogListener(Dialog inputDialog) {
			dialog = inputDialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			switch (v.getId()) {
			case R.id.dialog_select_location_btn1:

				try {
					costumedAllAddressStr = locatedAllAddressStr;
					dialogLocationTxt.setText(costumedAllAddressStr);
					customedDescStr = locatedDescStr;
					isNeedLocation = true;
					editLocationBtn.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}

				break;
			case R.id.dialog_select_location_btn2:
				try {
					costumedAllAddressStr = "";
					dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
					isNeedLocation = false;
					editLocationBtn.setVisibility(View.INVISIBLE);

				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}

	// ---------------------------------------------------
	// --------------------------  选择 位置 Listener  End  ------------------------------
	// ---------------------------------------------------

	// showSend2CommunityDialog -- 发送到社区页 create+listener
	private class Send2CmntyRunnable implements Runnable {
		/**
		 * Upload for a confirmed comment: shows the spinner, composes the frames without subtitles
		 * for the type, asks the handler to start the local copy, adds comment and address to
		 * subtitleBundle, uploads JPEG bytes to BOS under imageName and then posts the metadata
		 * with postImage. Only a reply of "3000" counts as success.
		 */
		String comment;

		Send2CmntyRunnable(String commentInput) {
			comment = commentInput;
		}

		@Override
		public void run() {
			try {
				String resultStr = ""; // statCode

				final String uploadSuccessfully = "3000";

				// ------------------------------------------
				// ---------- 1.先打开进度条 -------------------
				// ------------------------------------------
				mHandler.sendEmptyMessage(PROGRESS_WAIT_VISIBLE);

				// ------------------------------------------
				// ---------- 2.获得去字幕的图片 ---------------
				// ------------------------------------------
				if (shareImgType == ShareImageType.FILM3_WITH_CMNTY) {
					imgWithoutSbtt = createFilm3ImgWithoutSbtt();
				} else if (shareImgType == ShareImageType.FILM2_WITH_CMNTY) {
					imgWithoutSbtt = createFilm2ImgWithoutSbtt();
				} else if (shareImgType == ShareImageType.FILM1_WITH_CMNTY) {
					imgWithoutSbtt = createFilm1ImgWithoutSbtt();
				}

				// ---------- 3.put image 到本地 ----------
				Message msg = new Message();
				msg.what = PUT_IMAGE_TO_LOCAL;
				msg.obj = imageName;
				// The local save starts through the handler before the upload, so both threads can
				// hold imgWithoutSbtt at the same time; the release in the finally blocks waits
				// for the second finisher.
				mHandler.sendMessage(msg);

				// The bundle the validation read is extended here, so comment and address reach
				// postImage together with the subtitle keys.
				subtitleBundle.putString("comment", comment);

				if (isNeedLocation) {
					subtitleBundle.putString("address", costumedAllAddressStr);
				} else {
					subtitleBundle.putString("address", "");
				}

				// ---------- 4.put image to BOS, then post the work ----------
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// The uploaded bytes are a quality-100 JPEG of the subtitle-free image, and that
				// image's width and height go to postImage.
				imgWithoutSbtt.compress(Bitmap.CompressFormat.JPEG, 100, output);
				BaiduBosStorageUtil bos = new BaiduBosStorageUtil();
				bos.putObject(bos.createBosClient("gz.bcebos.com"), imageName, output.toByteArray(), "mmtdata");
				ArrayList<String> imgList = new ArrayList<String>();
				imgList.add(imageName);
				// The type sent is "11" for FILM1 and the numeric type otherwise ("3" or "2");
				// latitude and longitude go out at their current values even when isNeedLocation
				// is false.
				resultStr = new PostImageToServer().postImage(imgWithoutSbtt.getWidth(), imgWithoutSbtt.getHeight(),
						phoneNumString, imgList, subtitleBundle, timeString, imageMd5,
						shareImgType == ShareImageType.FILM1_WITH_CMNTY ? "11" : String.valueOf(shareImgType), latitude, longitude, fisrtAuthor,
						isNeedLocation, mHandler, "", 0, "");

				if (resultStr.equals(uploadSuccessfully)) {

					mHandler.sendEmptyMessage(UPLOAD_SUCCESSFULLY);
				} else {

					mHandler.sendEmptyMessage(UPLOAD_FAILED);
				}

				// The result message is queued before the spinner's close.
				mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(UPLOAD_FAILED);
				mHandler.sendEmptyMessage(PROGRESS_WAIT_GONE);
			} finally {

				// 第二次使用后立即释放
				if (imgWithoutSbttUsed) {
					if (imgWithoutSbtt != null) {
						imgWithoutSbtt.recycle();
						imgWithoutSbtt = null;
					}
				} else {
					imgWithoutSbttUsed = true;
				}
			}

		}
	}

	/**
	 * Builds the send dialog: a scaled preview of mBmpShared, a comment box, the location row and
	 * a send button wired to SendImg2ServerBtnListener, with the location icon and text going to
	 * LocationListener and the edit icon to LocationEditListener. isNeedLocation is reset here and
	 * then set by showLocation from any fix already stored.
	 */
	public void showSend2CommunityDialog() {
		isNeedLocation = false;

		if (true) {

			int width = (int) (screenRealWidth * 0.88f);

			// ----------------------------------------------------
			// ---------- 窗口创建 --------------------
			// ------------ <BEGIN> ---------------
			// ----------------------------------------------------
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_send_2_community, null, true);

			int imageViewWidth = 0;
			int imageViewHeight = 0;

			// The preview box uses the proportions of the composed image: at width 1080 the
			// compose gives 1080×1669 for three frames, 1080×1137 for two and 1080×605 for one. At
			// 1080 px, three frames give a 399×616 box.
			if (shareImgType == ShareImageType.FILM3_WITH_CMNTY) {
				imageViewWidth = (int) (screenRealWidth * 0.37f);
				imageViewHeight = imageViewWidth * 1669 / 1080;
			}

			else if (shareImgType == ShareImageType.FILM1_WITH_CMNTY) {
				imageViewWidth = (int) (screenRealWidth * 0.81f);
				imageViewHeight = imageViewWidth * 605 / 1080;
			}

			else if (shareImgType == ShareImageType.FILM2_WITH_CMNTY) {
				imageViewWidth = (int) (screenRealWidth * 0.5f);
				imageViewHeight = imageViewWidth * 1137 / 1080;
			}

			int imageViewLinePadding = (int) (screenRealWidth * 0.040f);
			ImageView imagView = (ImageView) mView.findViewById(R.id.dialog_send2cmnty_mywork_imgvw);
			ViewGroup.MarginLayoutParams imagParams = (ViewGroup.MarginLayoutParams) imagView.getLayoutParams();
			imagParams.width = imageViewWidth;
			imagParams.height = imageViewHeight;
			imagParams.setMargins(0, (int) (imageViewLinePadding * 1.300f), 0, imageViewLinePadding);
			imagView.setLayoutParams(imagParams);
			imagView.setPadding(6, 6, 6, 6);

			Matrix matrix = new Matrix();
			// The preview is scaled by width only, so its height follows the picture's own aspect.
			float ratio = imageViewWidth / (float) mBmpShared.getWidth();
			matrix.setScale(ratio, ratio);
			imagView.setImageBitmap(Bitmap.createBitmap(mBmpShared, 0, 0, mBmpShared.getWidth(), mBmpShared.getHeight(),
					matrix, true));

			// 左右间距
			int lineRLMarging = (int) (screenRealWidth * 0.037f);

			float commentEditTxtLineSpacing = screenRealWidth * 0.005f;
			int commentEditTxtPadding = (int) (screenRealWidth * 0.022f);
			float commentEditTxtSize = screenRealWidth * 0.028f;

			EditText commentEditTxt = (EditText) mView.findViewById(R.id.dialog_send2cmnty_comment_edttxt);

			ViewGroup.MarginLayoutParams commentParams = (ViewGroup.MarginLayoutParams) commentEditTxt
					.getLayoutParams();
			commentParams.setMargins(lineRLMarging, 0, lineRLMarging, 0);
			commentEditTxt.setLayoutParams(commentParams);
			commentEditTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, commentEditTxtSize);
			commentEditTxt.setPadding(commentEditTxtPadding, commentEditTxtPadding, commentEditTxtPadding,
					commentEditTxtPadding);
			commentEditTxt.setLineSpacing(commentEditTxtLineSpacing, (float) (1 / 1));

			int layoutHeight = (int) (screenRealWidth * 0.065f);

			int layoutMarginTop = imageViewLinePadding / 2;

			LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dialog_send2cmnty_location_lyt);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
			layoutParams.setMargins(lineRLMarging, layoutMarginTop, 0, layoutMarginTop);
			layoutParams.height = layoutHeight;
			layout.setLayoutParams(layoutParams);

			int locationButtonLength = layoutHeight;
			int locationButtonPadding = (int) (screenRealWidth * 0.017);

			ImageButton imagViewBtn = (ImageButton) mView.findViewById(R.id.dialog_send2cmnty_location_btn);
			ViewGroup.MarginLayoutParams imagViewBtnParams = (ViewGroup.MarginLayoutParams) imagViewBtn
					.getLayoutParams();
			imagViewBtnParams.height = locationButtonLength;
			imagViewBtnParams.width = locationButtonLength;
			imagViewBtn.setLayoutParams(imagViewBtnParams);
			imagViewBtn.setPadding((int) (locationButtonPadding * 1.5f), locationButtonPadding, locationButtonPadding / 2,
					locationButtonPadding);
			imagViewBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.location, mActivity));

			int TextViewPadding = (int) (screenRealWidth * 0.014f);
			int shortestTextViewPadding = (int) (screenRealWidth * 0.007f);

			int textPaddingBottom = shortestTextViewPadding;

			int maxWidthTxtVw = (int) (screenRealWidth * 0.660f);
			dialogLocationTxt = (TextView) mView.findViewById(R.id.dialog_send2cmnty_location_txt);
			dialogLocationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenRealWidth * 0.028f);
			dialogLocationTxt.setPadding(0, TextViewPadding, 0, textPaddingBottom);
			dialogLocationTxt.setMaxWidth(maxWidthTxtVw);

			final int locationEditBtnPadding = (int) (screenRealWidth * 0.015);
			editLocationBtn = (ImageButton) mView.findViewById(R.id.dialog_send2cmnty_location_edit_btn);
			ViewGroup.MarginLayoutParams editLocationBtnParams = (ViewGroup.MarginLayoutParams) editLocationBtn
					.getLayoutParams();
			editLocationBtnParams.height = layoutHeight;
			editLocationBtnParams.width = layoutHeight;
			editLocationBtn.setLayoutParams(editLocationBtnParams);
			editLocationBtn.setPadding(locationEditBtnPadding / 2, locationEditBtnPadding + shortestTextViewPadding,
					(int) (locationEditBtnPadding * 1.5f), locationEditBtnPadding);
			editLocationBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_edit, mActivity));
			editLocationBtn.setAlpha(0.9f);
			// 显示已有的定位
			showLocation();

			int lineMaxMarging = lineRLMarging;

			int lineHeight = 7;

			View line = mView.findViewById(R.id.dialog_send2cmnty_line);
			ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
			lineParams.height = lineHeight;
			lineParams.setMargins(lineMaxMarging, 0, lineMaxMarging, 0);
			line.setLayoutParams(lineParams);
			line.setVisibility(View.GONE);

			int buttonHeightLayout = (int) (screenRealWidth * 0.12f);

			int paddingButtonMarging = (int) (screenRealWidth * 0.010f);

			float buttonTextSize = screenRealWidth * 0.032f;

			RelativeLayout btnLayout = (RelativeLayout) mView.findViewById(R.id.dialog_send2cmnty_btn_lyt);
			ViewGroup.MarginLayoutParams btnLayoutParams = (ViewGroup.MarginLayoutParams) btnLayout.getLayoutParams();
			btnLayoutParams.height = buttonHeightLayout;
			btnLayoutParams.setMargins(0, paddingButtonMarging, 0, paddingButtonMarging);
			btnLayout.setLayoutParams(btnLayoutParams);

			Button sendBtn = (Button) mView.findViewById(R.id.dialog_send2cmnty_btn);
			sendBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

			// Kept in a field so showLocationOptionsDialog can check it is still on screen before
			// opening on top.
			mSend2CommunityDialog = new Dialog(mActivity, R.style.bottom_dialog);
			mSend2CommunityDialog.setContentView(mView);
			mSend2CommunityDialog.setCanceledOnTouchOutside(true);
			mSend2CommunityDialog.setCancelable(true);
			mSend2CommunityDialog.show();

			Window window = mSend2CommunityDialog.getWindow();
			WindowManager.LayoutParams wp = window.getAttributes();
			wp.width = width;

			window.setAttributes(wp);
			window.setWindowAnimations(R.style.dialogWindowAnim6); // 添加动画
			sendBtn.setOnClickListener(new SendImg2ServerBtnListener(mSend2CommunityDialog, commentEditTxt));

			LocationListener mLocationListener = new LocationListener();
			imagViewBtn.setOnClickListener(mLocationListener);
			dialogLocationTxt.setOnClickListener(mLocationListener);
			editLocationBtn.setOnClickListener(new LocationEditListener());
		}
	}

	/**
	 * Reads city and district from a stored fix; both non-empty gives city-district and turns
	 * location on, while anything else shows the no-location text and turns it off. Exceptions are
	 * swallowed.
	 */
	private void showLocation() {
		try {
			if (location != null) {
				city = location.getCity();
				district = location.getDistrict();
				if (city != null && district != null && !city.isEmpty() && !district.isEmpty()) {
					costumedAllAddressStr = city + "-" + district;
					setLocationText(true, costumedAllAddressStr);
				} else {
					setLocationText(false, mActivity.getString(R.string.no_location));
				}
			} else {
				setLocationText(false, mActivity.getString(R.string.no_location));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * txtResult is used only when isLocated is true; the false branch always shows the no-location
	 * string. The flag and the edit button's visibility change together.
	 */
	private void setLocationText(boolean isLocated, String txtResult) {
		this.isNeedLocation = isLocated;
		if (isLocated) {
			this.dialogLocationTxt.setText(txtResult);
			this.editLocationBtn.setVisibility(View.VISIBLE);
		} else {
			this.dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
			this.editLocationBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Rebuilds city, district and a trimmed description from the stored fix, puts the full address
	 * on the first row, and shows a bottom sheet only while the send dialog is on screen. When
	 * city or district is absent the first row is hidden and the no-location row takes its top
	 * margin.
	 */
	private void showLocationOptionsDialog() {
		try {

			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_select_locations, null, true);
			RelativeLayout lyt1 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt1);
			RelativeLayout lyt2 = (RelativeLayout) mView.findViewById(R.id.dialog_select_location_lyt2);

			int lytHeight1 = (int) (screenRealWidth * 0.125f);
			int lytHeight2 = (int) (screenRealWidth * 0.125f);

			ViewGroup.MarginLayoutParams lytParams1 = (ViewGroup.MarginLayoutParams) lyt1.getLayoutParams();
			lytParams1.height = lytHeight1;
			lytParams1.topMargin = (int) (screenRealWidth * 0.035f);
			lyt1.setLayoutParams(lytParams1);

			ViewGroup.MarginLayoutParams lytParams2 = (ViewGroup.MarginLayoutParams) lyt2.getLayoutParams();
			lytParams2.height = lytHeight2;
			lytParams2.bottomMargin = (int) (screenRealWidth * 0.040f);
			lyt2.setLayoutParams(lytParams2);

			float txtSize1 = screenRealWidth * 0.030f;
			float txtSize2 = screenRealWidth * 0.033f;
			int txtPadding = (int) (screenRealWidth * 0.080f);

			TextView button1 = (TextView) lyt1.findViewById(R.id.dialog_select_location_btn1);
			TextView button2 = (TextView) lyt2.findViewById(R.id.dialog_select_location_btn2);
			button1.setPadding(txtPadding, 0, txtPadding, 0);
			button1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize1);
			button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize2);

			city = this.location.getCity();
			district = this.location.getDistrict();
			locatedDescStr = this.location.getDescription();
			if (city != null && !city.isEmpty() && district != null && !district.isEmpty()) {
				if (locatedDescStr != null && !locatedDescStr.isEmpty()) {
					// 去掉开头的"在"与结尾的"附近"
					if ("在".equals((locatedDescStr.substring(0, 1)))) {
						locatedDescStr = locatedDescStr.substring(1, locatedDescStr.length());
					}
					if ("附近".equals((locatedDescStr.substring(locatedDescStr.length() - 2, locatedDescStr.length())))) {
						locatedDescStr = locatedDescStr.substring(0, locatedDescStr.length() - 2);
					}

					// 去掉括号内容
					try {
						if (locatedDescStr.contains("(") && locatedDescStr.contains(")")) {
							// Only the first pair of ASCII brackets is located, but replace
							// removes every occurrence of that exact text.
							String changeString = locatedDescStr.substring(locatedDescStr.indexOf("("),
									locatedDescStr.indexOf(")") + 1);
							locatedDescStr = locatedDescStr.replace(changeString, "");
						}
					} catch (Exception e) {

					}

					locatedAllAddressStr = city + "-" + district + "-" + locatedDescStr;

				} else {
					locatedDescStr = "";
					locatedAllAddressStr = city + "-" + district;
				}
			} else {
				locatedAllAddressStr = "";
				lyt1.setVisibility(View.GONE);
				lytParams2.height = lytHeight2;
				lytParams2.setMargins(0, (int) (screenRealWidth * 0.035f), 0, (int) (screenRealWidth * 0.040f));
				lyt2.setLayoutParams(lytParams2);
			}

			button1.setText(locatedAllAddressStr);

			// If the send dialog has closed in the meantime, the views are prepared but no dialog
			// appears.
			if (mSend2CommunityDialog != null && mSend2CommunityDialog.isShowing()) {

				final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
				mDialog.setContentView(mView);
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();
				Window window = mDialog.getWindow();
				WindowManager.LayoutParams wp = window.getAttributes();
				wp.width = screenRealWidth;
				wp.gravity = Gravity.BOTTOM;

				window.setAttributes(wp);
				window.setWindowAnimations(R.style.dialogWindowAnim3);

				LocationDialogListener mListener = new LocationDialogListener(mDialog);
				button1.setOnClickListener(mListener);
				button2.setOnClickListener(mListener);
			}
		} catch (Exception e) {
		}
	}

	// ---------------------
	// ---------位置部分 <end> end -----------
	// ---------------------

	// --------------------------------------------------------------------------
	// -------------------------图片处理  --------------------------------------
	// -------------------------------------------------------------------------

	// 屏幕宽度小于1080且图片更宽时，workWidth取图片最大宽度（不超过1080），否则取屏幕宽度
	private void setWorkWidthImage3() {

		// Examples: a 720 px screen with frames up to 1200 px wide gives 1080; a 720 px screen
		// with 700 px frames gives 720; a 1440 px screen always gives 1440, and the compose step
		// shrinks the result later. All three frames must be non-null here, unlike
		// setWorkWidthImage2.
		int width1 = mFilmDataAdmin.mBmpCroppedFiltered1.getWidth();
		int width2 = mFilmDataAdmin.mBmpCroppedFiltered2.getWidth();
		int width3 = mFilmDataAdmin.mBmpCroppedFiltered3.getWidth();

		int maxElementBmpW = Math.max(width1, Math.max(width2, width3));

		if (screenRealWidth < 1080 && maxElementBmpW > screenRealWidth) {
			workWidth = Math.min(1080, maxElementBmpW);
		} else {
			workWidth = screenRealWidth;
		}

	}

	/**
	 * Same rule as setWorkWidthImage3, but a null frame counts as width 0; with all three null the
	 * maximum is 0 and workWidth falls back to screenRealWidth.
	 */
	private void setWorkWidthImage2() {

		int width1 = 0;
		int width2 = 0;
		int width3 = 0;

		if (mFilmDataAdmin.mBmpCroppedFiltered1 != null) {
			width1 = mFilmDataAdmin.mBmpCroppedFiltered1.getWidth();
		}

		if (mFilmDataAdmin.mBmpCroppedFiltered2 != null) {
			width2 = mFilmDataAdmin.mBmpCroppedFiltered2.getWidth();
		}

		if (mFilmDataAdmin.mBmpCroppedFiltered3 != null) {
			width3 = mFilmDataAdmin.mBmpCroppedFiltered3.getWidth();
		}

		int maxElementBmpW = Math.max(width1, Math.max(width2, width3));

		if (screenRealWidth < 1080 && maxElementBmpW > screenRealWidth) {
			workWidth = Math.min(1080, maxElementBmpW);
		} else {
			workWidth = screenRealWidth;
		}

	}

	/**
	 * Stacks three frames on a dark background with a belt gap above, between and below them:
	 * height = 3·frameH + 4·belt. At workWidth 1080 the belt is 73 and a frame 459, so the result
	 * is 1080×1669 with frames at y 73, 605 and 1137.
	 */
	private Bitmap createFilm3ImgWithoutSbtt() {
		setWorkWidthImage3(); // 设置workWidth
		final float finalWorkMaxWidth = 1080;

		int mLengthBlackBelt = (int) (workWidth * 103f / 1504f);
		int mImgVwH = (int) (workWidth * 20f / 47f);
		int mBmpH = mImgVwH * 3 + mLengthBlackBelt * 4;

		Bitmap mBmp = Bitmap.createBitmap(workWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);

		Bitmap tempBmp = null;

		tempBmp = mFilmDataAdmin.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
		// Each copy is stretched to exactly workWidth × frameH so every frame fills its slot; the
		// FilmDataAdmin bitmaps stay intact because only the copy is recycled.
		tempBmp = scaleBitmapToScreenWidth(tempBmp);
		mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt, paint);
		tempBmp.recycle();
		tempBmp = mFilmDataAdmin.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
		tempBmp = scaleBitmapToScreenWidth(tempBmp);
		mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt * 2 + mImgVwH, paint);
		tempBmp.recycle();
		tempBmp = mFilmDataAdmin.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
		tempBmp = scaleBitmapToScreenWidth(tempBmp);
		mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt * 3 + mImgVwH * 2, paint);
		tempBmp.recycle();

		int width = mBmp.getWidth();

		// A result wider than 1080 is shrunk uniformly to width 1080; a 1440 px compose is scaled
		// by 0.75.
		if (width > 1080) {
			Matrix matrix = new Matrix();
			float ratio = finalWorkMaxWidth / width;
			matrix.setScale(ratio, ratio);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(), mBmp.getHeight(), matrix, true);

		}
		return mBmp;
	}

	/**
	 * Two slots, height 2·frameH + 3·belt (1137 at width 1080). Frame 2 goes to the first slot
	 * when frame 1 is null, and frame 3 always goes to the second slot, so frames 2 and 3 alone
	 * show 2 above 3.
	 */
	private Bitmap createFilm2ImgWithoutSbtt() {
		setWorkWidthImage2(); // 图片可能为空
		final float finalWorkMaxWidth = 1080;

		int mLengthBlackBelt = (int) (workWidth * 103f / 1504f);
		int mImgVwH = (int) (workWidth * 20f / 47f);
		int mBmpH;
		mBmpH = mImgVwH * 2 + mLengthBlackBelt * 3;

		Bitmap mBmp = Bitmap.createBitmap(workWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);
		Bitmap tempBmp = null;

		if (mFilmDataAdmin.mBmpCroppedFiltered1 != null) {
			tempBmp = mFilmDataAdmin.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
			tempBmp = scaleBitmapToScreenWidth(tempBmp);
			mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt, paint);
			tempBmp.recycle();
		}
		if (mFilmDataAdmin.mBmpCroppedFiltered2 != null) {
			tempBmp = mFilmDataAdmin.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
			tempBmp = scaleBitmapToScreenWidth(tempBmp);
			if (mFilmDataAdmin.mBmpCroppedFiltered1 == null)
				mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt, paint);
			else
				mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt * 2 + mImgVwH, paint);

			tempBmp.recycle();
		}

		if (mFilmDataAdmin.mBmpCroppedFiltered3 != null) {
			tempBmp = mFilmDataAdmin.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
			tempBmp = scaleBitmapToScreenWidth(tempBmp);
			mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt * 2 + mImgVwH, paint);
			tempBmp.recycle();
		}

		int width = mBmp.getWidth();

		if (width > 1080) {
			Matrix matrix = new Matrix();
			float ratio = finalWorkMaxWidth / width;
			matrix.setScale(ratio, ratio);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(), mBmp.getHeight(), matrix, true);

		}

		return mBmp;
	}

	/**
	 * One slot, height frameH + 2·belt (605 at width 1080), with the chosen frame drawn at y =
	 * belt. numIfOne picks frame 1, 2 or 3; any other value, or a null frame, leaves only the
	 * background.
	 */
	private Bitmap createFilm1ImgWithoutSbtt() {

		setWorkWidthImage2(); // 图片可能为空

		final float finalWorkMaxWidth = 1080;

		int mLengthBlackBelt = workWidth * 103 / 1504; // workwidth 竖
		int mImgVwH = workWidth * 20 / 47;// workwidth 横

		int mBmpH = mImgVwH + mLengthBlackBelt * 2;

		Bitmap mBmp = Bitmap.createBitmap(workWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);
		Bitmap tempBmp = null;
		switch (numIfOne) {
		case 1:
			if (mFilmDataAdmin.mBmpCroppedFiltered1 != null) {
				tempBmp = mFilmDataAdmin.mBmpCroppedFiltered1.copy(Bitmap.Config.ARGB_8888, true);
				tempBmp = scaleBitmapToScreenWidth(tempBmp);
				mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt, paint);// 保存上半
				tempBmp.recycle();
			}
			break;
		case 2:
			if (mFilmDataAdmin.mBmpCroppedFiltered2 != null) {
				tempBmp = mFilmDataAdmin.mBmpCroppedFiltered2.copy(Bitmap.Config.ARGB_8888, true);
				tempBmp = scaleBitmapToScreenWidth(tempBmp);
				mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt, paint);// 保存中间
				tempBmp.recycle();
			}
			break;
		case 3:
			if (mFilmDataAdmin.mBmpCroppedFiltered3 != null) {
				tempBmp = mFilmDataAdmin.mBmpCroppedFiltered3.copy(Bitmap.Config.ARGB_8888, true);
				tempBmp = scaleBitmapToScreenWidth(tempBmp);
				mCanvas.drawBitmap(tempBmp, 0, mLengthBlackBelt, paint);// 保存下半
				tempBmp.recycle();
			}
			break;
		default:
			break;
		}

		int width = mBmp.getWidth();

		if (width > 1080) {
			Matrix matrix = new Matrix();
			float ratio = finalWorkMaxWidth / width;
			matrix.setScale(ratio, ratio);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(), mBmp.getHeight(), matrix, true);

		}

		return mBmp;
	}

	// 缩放到 workWidth x (workWidth * 20 / 47)
	private Bitmap scaleBitmapToScreenWidth(Bitmap bmpOriginal) {

		// Stretches x and y independently to exactly workWidth × workWidth·20/47, so the source
		// aspect is not kept; a bitmap already that size is returned as is. Example: a 540×230
		// frame with workWidth 1080 scales by 2.0 and about 1.996 to 1080×459.
		Bitmap tempScale = null;

		int picWidth = bmpOriginal.getWidth();
		int picHeight = bmpOriginal.getHeight();

		int mImgVwH = workWidth * 20 / 47;// workwidth 横

		if (picWidth == workWidth && picHeight == mImgVwH) {// 尺寸已符合，无需缩放
			tempScale = bmpOriginal;
		} else {
			float scaleWidth = ((float) workWidth) / picWidth;
			float scaleHeight = ((float) mImgVwH) / picHeight;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(scaleWidth, scaleHeight);

			tempScale = Bitmap.createBitmap(bmpOriginal, 0, 0, picWidth, picHeight, scaleMatrix, true);
		}
		return tempScale;

	}
}
