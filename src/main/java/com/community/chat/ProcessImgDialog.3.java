package com.community.chat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.community.dialog.ShareImgDialog;
import com.community.other.HandleLocalBitmap;
import com.pelnoren.subtitle.BaiduTranslate;
import com.pelnoren.subtitle.Save2Local;
import com.selnerel.process.AddTxtToImgDialog;
import com.selnerel.process.ImgProcessBtnListener;
import com.selnerel.process.MosaicDialog;
import com.selnerel.process.MyCropView;
import com.selnerel.process.MyFilterView;
import com.selnerel.process.SignDialog;
import com.gallabex.translate.Config;
import com.gallabex.translate.PicTranslate;
import com.my.control.MyViewPager;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PhotoUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class ProcessImgDialog {
	private CommunityActivity mActivity;
	private MyViewPager mViewPager;
	private ImageView imgVw;// mViewPager仅一张时使用

	private RelativeLayout subviewContainer;// 裁剪、滤镜子view容器

	// 文字识别相关
	private ConcurrentHashMap<String, JSONObject> bmpTxtMap; // key为图片路径，value为识别结果

	private int bottomH = 0;
	private Bitmap bmp;
	// 单图模式
	private boolean simpleImgMode;
	private JSONObject dataJo;
	private String imgPath;

	private MyHandler myHandler;

	private String myPhone;
	private float maxLongShortRate;// 图片最长边和最短边的比例
	private int maxShortImgL;
	private int hsvImgL;
	// 缓存图片，用于界面展示和编辑（剪切，添加文字，涂抹等）

	private ConcurrentHashMap<String, Bitmap> bmpMap;
	// 缓存图片对应的viewPager view
	private ConcurrentHashMap<Integer, View> posViewMap;
	// 缓存图片的小图
	private ConcurrentHashMap<String, Bitmap> smallImgMap;

	private File mFilePhoto;

	private CopyOnWriteArrayList<String> imgPathList;

	private boolean emojiMode;// 是否为添加表情进入
	// 标题
	private int titleH;
	private int titleBM;
	private int titleMarginTop;

	private int navigationBarH;
	// 0无，1裁剪，3滤镜
	private int status;
	private ImgProcessBtnListener addEmojiListener;

	private boolean showBurnLyt;

	private int screenWidth;
	private int screenHeight;

	private void showFilterView() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			if (simpleImgMode) {
				if (bmp != null) {
					// Status changes only when a bitmap exists, so a missing image leaves the
					// current mode as it was.
					status = 3;
					MyFilterView myFilterView = new MyFilterView(mActivity);
					myFilterView.setImgProcessBtnListener(new MyFilterViewListener());
					myFilterView.setFullMode(navigationBarH, titleMarginTop);
					// Single-image mode has no thumbnail strip, so no inset is passed.
					View view = myFilterView.getMyView(bmp, bottomH, 0);
					// Clearing first keeps at most one crop or filter view in the container.
					subviewContainer.removeAllViews();
					subviewContainer.addView(view);
					subviewContainer.setVisibility(View.VISIBLE);
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					status = 3;
					MyFilterView myFilterView = new MyFilterView(mActivity);
					myFilterView.setImgProcessBtnListener(new MyFilterViewListener());
					myFilterView.setFullMode(navigationBarH, titleMarginTop);
					View view = myFilterView.getMyView(b, bottomH,
							imgPathList.size() > 0 ? (int) (0.06 * screenWidth) : 0);
					subviewContainer.removeAllViews();
					subviewContainer.addView(view);
					subviewContainer.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
		}
	}

	// 提取文字
	private void extractTxt() {
		try {
			if (simpleImgMode) {
				if (bmp != null) {
					// In single-image mode a non-null dataJo is the cached recognition result. It
					// is cleared by a confirmed crop.
					if (dataJo != null) {
						showTranslateTxtDialog();
					} else {
						new Thread(new TransPicRunnable(this, bmp, "")).start();
					}
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					// Recognition results are keyed by image path, so each page is recognised at
					// most once until it is cropped.
					if (bmpTxtMap.containsKey(path)) {
						showTranslateTxtDialog();
					} else {
						if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
							new Thread(new TransPicRunnable(this, b, path)).start();
						} else {
							MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A static class holding only a weak reference, so a running translation thread does not keep
	 * the dialog alive.
	 */
	private static class TransPicRunnable implements Runnable {
		private WeakReference<ProcessImgDialog> reference;
		Bitmap tranBitmap;
		String path;

		TransPicRunnable(ProcessImgDialog mChatImgBigDialog, Bitmap tranBitmap, String path) {
			reference = new WeakReference<>(mChatImgBigDialog);
			this.tranBitmap = tranBitmap;
			this.path = path;
		}

		@Override
		public void run() {
			reference.get().tranPic(tranBitmap, path);

		}
	}

	// 照片翻译
	private void tranPic(Bitmap tranBitmap, String path) {
		try {
			// Message 5 is sent before the quota check, so it goes out even when the daily limit
			// then blocks the request.
			myHandler.sendEmptyMessage(5);
			if (BaiduTranslate.getTranslateCountToday(mActivity, myPhone, "img") < BaiduTranslate.IMG_MAX_EVERY_DAY) {
				if (tranBitmap != null) {
					int w = tranBitmap.getWidth();
					int h = tranBitmap.getHeight();
					// Only shrinks, and only by the long side. For example, 3000x2000 gives rate
					// 0.5 and uploads 1500x1000. Images whose long side is 1500 or less are stored
					// as they are.
					float rate = 1500f / Math.max(w, h);// 小于1500尺寸不变
					String path1;
					if (rate < 1) {
						Matrix m = new Matrix();
						m.setScale(rate, rate);
						Bitmap bmpTmp = Bitmap.createBitmap(tranBitmap, 0, 0, w, h, m, true);
						path1 = HandleLocalBitmap.putTransBmp2Local(mActivity, bmpTmp, true, 85);
					} else {
						path1 = HandleLocalBitmap.putTransBmp2Local(mActivity, tranBitmap, false, 85);
					}

					Config mConfig = new Config();
					mConfig.pic(path1);
					mConfig.erase(0);
					mConfig.paste(1);
					mConfig.lang("auto", "zh");
					PicTranslate mPicTranslate = new PicTranslate();
					mPicTranslate.setConfig(mConfig);
					mPicTranslate.trans(new MyHttpStringCallback(path));
					// The daily count rises only after trans returns without throwing. If any step
					// above throws, nothing is counted and message 6 is sent instead.
					BaiduTranslate.addTranslateCountToday(mActivity, myPhone, "img");
				}
			} else {
				Message msg = new Message();
				msg.what = 8;
				msg.obj = "使用次数达到每日限制";
				myHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			myHandler.sendEmptyMessage(6);
		}
	}

	// 保存图片
	private void saveImg() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			if (simpleImgMode) {
				if (bmp != null) {
					Save2Local mSave2Local = new Save2Local(screenWidth, mActivity);
					mSave2Local.saveMyImageWork(bmp, 11, screenWidth);
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					Save2Local mSave2Local = new Save2Local(screenWidth, mActivity);
					mSave2Local.saveMyImageWork(b, 11, screenWidth);
				}
			}
		} catch (Exception e) {
		}
	}

	private void showCropView() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			if (simpleImgMode) {
				if (bmp != null) {
					int w = bmp.getWidth();
					int h = bmp.getHeight();
					int l = Math.min(w, h);
					if ((!emojiMode && l < 350) || (emojiMode && l < 200)) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.too_small_to_crop), screenWidth);
					} else {
						status = 1;
						MyCropView myCropView = new MyCropView(mActivity);
						myCropView.setImgProcessBtnListener(new MyCropViewListener());
						myCropView.setFullMode(navigationBarH, titleMarginTop);
						View view = myCropView.getMyView(bmp, bottomH);
						// The title turns dark only while the cropper is shown. hideSubview
						// switches it back to light.
						mActivity.setTitleDarkMode();
						subviewContainer.removeAllViews();
						subviewContainer.addView(view);
						subviewContainer.setVisibility(View.VISIBLE);
					}
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					int w = b.getWidth();
					int h = b.getHeight();
					int m = Math.min(w, h);
					// In multi-image mode the 350 minimum applies even in emoji mode.
					if (m < 350) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.too_small_to_crop), screenWidth);
					} else {
						status = 1;
						MyCropView myCropView = new MyCropView(mActivity);
						myCropView.setImgProcessBtnListener(new MyCropViewListener());
						myCropView.setFullMode(navigationBarH, titleMarginTop);
						View view = myCropView.getMyView(b, bottomH);
						mActivity.setTitleDarkMode();
						subviewContainer.removeAllViews();
						subviewContainer.addView(view);
						subviewContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 添加文字界面
	private void showAddTxtToImgDialog() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			AddTxtToImgDialog mAddTxtToImgDialog = new AddTxtToImgDialog(mActivity, bottomH + navigationBarH,
					titleH + titleBM + titleMarginTop, screenWidth, screenHeight, navigationBarH);
			mAddTxtToImgDialog.setViewBgColor(0xFF000000);
			mAddTxtToImgDialog.setImgProcessBtnListener(new MyMosaicListener());
			if (simpleImgMode) {
				if (bmp != null) {
					// The editor receives a mutable copy. The shown bitmap stays untouched until
					// its listener confirms a result.
					mAddTxtToImgDialog.showDialog(bmp.copy(bmp.getConfig(), true), imgVw.getHeight());
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					mAddTxtToImgDialog.showDialog(b.copy(b.getConfig(), true), imgVw.getHeight());
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 图片签名
	private void showImgSignDialog() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			SignDialog mSignDialog = new SignDialog(mActivity, bottomH + navigationBarH,
					titleH + titleBM + titleMarginTop, screenWidth, screenHeight, navigationBarH);
			mSignDialog.setViewBgColor(0xFF000000);
			mSignDialog.setImgProcessBtnListener(new MyMosaicListener());
			if (simpleImgMode) {
				if (bmp != null) {
					mSignDialog.showDialog(bmp.copy(bmp.getConfig(), true), imgVw.getHeight());
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					mSignDialog.showDialog(b.copy(b.getConfig(), true), imgVw.getHeight());
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 涂抹框
	private void showMosaicDialog() {
		try {
			new VibratorUtil(mActivity).startVibrator();
			MosaicDialog mMosaicDialog = new MosaicDialog(mActivity, bottomH + navigationBarH,
					titleH + titleBM + titleMarginTop, screenWidth, screenHeight, navigationBarH);
			mMosaicDialog.setViewBgColor(0xFF000000);
			mMosaicDialog.setImgProcessBtnListener(new MyMosaicListener());
			if (simpleImgMode) {
				if (bmp != null) {
					mMosaicDialog.showDialog(bmp.copy(bmp.getConfig(), true), imgVw.getHeight());
				}
			} else {
				int pos = mViewPager.getCurrentItem();
				String path = imgPathList.get(pos);
				Bitmap b = bmpMap.get(path);// 获取当前显示的图片
				if (b != null) {
					mMosaicDialog.showDialog(b.copy(b.getConfig(), true), imgVw.getHeight());
				}
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	// 隐藏裁剪子view
	private void hideSubview() {
		try {
			// This resets status to 0 for both crop and filter. INVISIBLE keeps the container's
			// layout space while it is empty.
			status = 0;
			subviewContainer.setVisibility(View.INVISIBLE);
			subviewContainer.removeAllViews();
			mActivity.setTitleLightMode();
		} catch (Exception e) {
		}
	}

	public void setEmojiMode() {
		this.emojiMode = true;
	}

	// 多图模式下的裁剪确认
	private void cropConfirmMutiImg(final Bitmap b, final int pos) {
		try {
			if (b != null && !simpleImgMode) {
				int w = b.getWidth();
				int h = b.getHeight();
				int m = Math.min(w, h);
				int n = Math.max(w, h);
				// Rejects shapes that are too long. For example, with a rate of 3, 1000x3500 is
				// refused because 3500 > 3000.
				if (n > m * maxLongShortRate) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
				} else if ((!emojiMode && m < 350) || (emojiMode && m < 200)) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_crop_too_small), screenWidth);
				} else {
					String key = imgPathList.get(pos);
					bmpMap.put(key, b);
					// The thumbnail is rebuilt from the cropped bitmap so the strip matches the
					// page.
					smallImgMap.put(key, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
					refreshSmallImgBmp(key);
					View myPagerView = posViewMap.get(pos);
					ImageView img = (ImageView) myPagerView.findViewById(R.id.view_pager_item_img);
					img.setImageBitmap(b);
					hideSubview();
				}
			}
		} catch (Exception e) {
		}
	}

	// 裁剪确认
	private void cropConfirm(Bitmap b) {
		try {
			if (b != null) {
				int w = b.getWidth();
				int h = b.getHeight();
				int m = Math.min(w, h);
				int n = Math.max(w, h);
				if (n > m * maxLongShortRate) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
				} else if ((!emojiMode && m < 350) || (emojiMode && m < 200)) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_crop_too_small), screenWidth);
				} else {
					if (simpleImgMode) {
						// Clearing the cached recognition result makes the next text extraction
						// run again on the cropped image.
						bmp = b;
						imgVw.setImageBitmap(bmp);
						dataJo = null;
					} else {
						int pos = mViewPager.getCurrentItem();// 获取当前页
						String key = imgPathList.get(pos);
						bmpMap.put(key, b);
						// The old recognition result belongs to the uncropped image. Removing it
						// forces a new extraction for this path.
						bmpTxtMap.remove(key);
						smallImgMap.put(key, MyBitmapUtil.getProcessSmallSquareBmp(b, hsvImgL, true));
						refreshSmallImgBmp(key);
						View myPagerView = posViewMap.get(pos);
						ImageView img = (ImageView) myPagerView.findViewById(R.id.view_pager_item_img);
						img.setImageBitmap(b);
					}
					hideSubview();
				}
			}
		} catch (Exception e) {
		}
	}

	public void setAddEmojiListener(ImgProcessBtnListener addEmojiListener) {
		this.addEmojiListener = addEmojiListener;
	}

	private void getImgByCamera(int mFileW, int mFileH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		FileInputStream fis = null;
		try {
			int w = mFileW;
			int h = mFileH;
			int s = w * h;
			int sample = 1;
			int max = 1500 * 1500;
			if (s > max) {
				// s > max guarantees s / max is at least 1, so the sample is already at least 1
				// here. For example, 6000x4000 gives 24,000,000 / 2,250,000 = 10, and sqrt(10)
				// truncates to 3.
				sample = (int) Math.sqrt(s / max);
				sample = Math.max(1, sample);
			}
			opts.inSampleSize = sample;
			// The density pair scales the sampled short side toward 1500. For example, 6000x4000
			// with sample 3 gives inDensity 1333 and target 1500, a factor of about 1.125. Short
			// sides of 1500 or less are decoded without density scaling.
			if (Math.min(w, h) > 1500) {
				opts.inScaled = true;
				float rate = (float) Math.min(w, h) / (float) sample;
				opts.inDensity = (int) rate;
				opts.inTargetDensity = 1500;
			}
			fis = new FileInputStream(mFilePhoto);
			bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
			if (bmp != null) {
				// Orientation is read from the same descriptor after decoding. The rotation is
				// applied after the size has been chosen, and rotating does not change which side
				// is shortest.
				int degree = PhotoUtil.readPictureDegree(fis.getFD());
				if (degree != 0) {
					bmp = PhotoUtil.rotaingImageView(degree, bmp);
				}
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
			// The camera file is deleted and the field cleared whether decoding succeeded,
			// returned null or threw. Later calls therefore never reuse an old capture.
			if (mFilePhoto != null) {
				mFilePhoto.delete();
				mFilePhoto = null;
			}
		}
	}

	private void runGetSysImg(String path) {
		// The image is loaded with maxShortImgL as the short-side limit. Message 1 is sent even if
		// the load returns null.
		bmp = HandleLocalBitmap.getSystemImg(mActivity, path, maxShortImgL, true, false);
		Message msg = new Message();
		msg.what = 1;
		myHandler.sendMessage(msg);
	}

	public void setImgPath(String path) {
		imgPath = path;
	}

	/**
	 * A null argument is ignored and the previous bitmap is kept.
	 */
	public void setBitmap(Bitmap bmp) {
		if (bmp != null) {
			this.bmp = bmp;
		}
	}

	// 获取图片
	private void getImg(String path, int w, int h, boolean preCrop) {
		FileInputStream fis = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			// Integer division happens before the square root. For example, 4000x3000 gives
			// 12,000,000 / 2,250,000 = 5, and sqrt(5) truncates to sample 2. Any image of 2250000
			// pixels or fewer gets 0, which is raised to 1.
			opts.inSampleSize = Math.max(1, (int) Math.sqrt(w * h / 2250000));// 按约1500*1500像素采样
			fis = new FileInputStream(path);
			bmp = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, opts);
			if (bmp != null) {
				int w1 = bmp.getWidth();
				int h1 = bmp.getHeight();
				int s = Math.min(w1, h1);
				// For example, a 1080-wide screen clamps to a 1500 target. A decoded short side of
				// 2000 then gives rate 0.75, so the short side comes out at 1500.
				float rate = (float) (Math.min(Math.max(screenWidth, 1500), 1800)) / (float) s;// 最短边目标尺寸，最小1500，最大1800
				if (rate < 1.0) {// 小于目标尺寸不变
					Matrix matrix = new Matrix();
					matrix.setScale(rate, rate);
					bmp = Bitmap.createBitmap(bmp, 0, 0, w1, h1, matrix, true);
				}
				int degree = PhotoUtil.readPictureDegree(fis.getFD());
				bmp = PhotoUtil.rotaingImageView(degree, bmp);
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
			} else {
				myHandler.sendEmptyMessage(3);
			}
		} catch (Exception e) {
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void setShowBurnLyt(boolean showBurnLyt) {
		this.showBurnLyt = showBurnLyt;
	}

	private class MyCropViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {
			hideSubview();
		}

		@Override
		public void confirm(Bitmap newBmp) {
			cropConfirm(newBmp);
		}

		@Override
		public void close(String content, String topic, boolean allowDownload,
						  ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {

		}

	}

}
