package com.community.subview;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.VerifyDialog;
import com.community.other.MyCommunityItemInfo;
import com.edmodo.cropper.CropImageView;
import com.my.other.MyToastUtil;
import com.my.other.PhotoUtil;
import com.my.other.ShowSaveDialog;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.io.File;
import java.io.FileInputStream;

@SuppressWarnings("deprecation")
public class SubViewMyInfo {
	private CommunityActivity mActivity;
	private VerifyDialog mVerifyDialog;

	private RelativeLayout mMainLayout, mSubLayout;// 主布局,子布局容器
	private CropImageView mCropImageView;
	private volatile boolean animLock;
	private volatile boolean filterLock;
	int count;
	private File mFilePhoto;

	private TextView restoreBtn;
	private LinearLayout filterContainer;
	private int filterEdge;// 滤镜宽度
	private int bmpW, bmpH;

	private MyCommunityItemInfo mMyCommunityItemInfo;
	private ImageView bigIconImgVw, verifyImg;
	private Bitmap mBmpBigIcon = null, mBmpBlurBigIcon = null;
	private volatile Bitmap bmp, subBmp1, subBmp2, subBmp3, subBmp4, subBmp5,
			subBmp6, sketchCopy, iconOri;
	private volatile boolean showBigIcon;
	private int screenWidth, navigationBarH;

	private ProgressHandler mProgressHandler;

	/**
	 * Splits bmp into six tiles, landscape as 3 columns by 2 rows and portrait as 2 by 3, and
	 * stores tile num (1..6) in subBmp1..6. Filter 8 adds a 6 px overlap so each tile carries
	 * context from its neighbours at the seams. The last column and row take the division
	 * remainder: bmpW=1000 gives w3=333, so tile 3 starts at 666-6=660 and is 1000-666+6=340 wide.
	 * If createBitmap throws, that tile stays as it was.
	 */
	private synchronized void cutImg(int num, int filterNum) {
		try {
			if (filterNum == 8)
				filterEdge = 6;
			else
				filterEdge = 0;
			if (bmpW > bmpH) {
				// 横图分成3列2行
				int w3 = bmpW / 3;
				int h2 = bmpH / 2;
				switch (num) {
				case 1:
					subBmp1 = Bitmap.createBitmap(bmp, 0, 0, filterEdge + w3,
							filterEdge + h2);
					break;
				case 2:
					subBmp2 = Bitmap.createBitmap(bmp, w3 - filterEdge, 0,
							filterEdge * 2 + w3, filterEdge + h2);
					break;
				case 3:
					subBmp3 = Bitmap.createBitmap(bmp, w3 * 2 - filterEdge, 0,
							bmpW - w3 * 2 + filterEdge, filterEdge + h2);
					break;
				case 4:
					subBmp4 = Bitmap.createBitmap(bmp, 0, h2 - filterEdge,
							filterEdge + w3, bmpH - h2 + filterEdge);
					break;
				case 5:
					subBmp5 = Bitmap.createBitmap(bmp, w3 - filterEdge, h2
							- filterEdge, filterEdge * 2 + w3, bmpH - h2
							+ filterEdge);
					break;
				case 6:
					subBmp6 = Bitmap.createBitmap(bmp, w3 * 2 - filterEdge, h2
							- filterEdge, bmpW - w3 * 2 + filterEdge, bmpH - h2
							+ filterEdge);
					break;
				}
			} else {
				// 竖图分成2列3行
				int w2 = bmpW / 2;
				int h3 = bmpH / 3;
				switch (num) {
				case 1:
					subBmp1 = Bitmap.createBitmap(bmp, 0, 0, filterEdge + w2,
							filterEdge + h3);
					break;
				case 2:
					subBmp2 = Bitmap.createBitmap(bmp, w2 - filterEdge, 0, bmpW
							- w2 + filterEdge, filterEdge + h3);
					break;
				case 3:
					subBmp3 = Bitmap.createBitmap(bmp, 0, h3 - filterEdge,
							filterEdge + w2, filterEdge * 2 + h3);
					break;
				case 4:
					subBmp4 = Bitmap.createBitmap(bmp, w2 - filterEdge, h3
							- filterEdge, bmpW - w2 + filterEdge, filterEdge
							* 2 + h3);
					break;
				case 5:
					subBmp5 = Bitmap.createBitmap(bmp, 0, h3 * 2 - filterEdge,
							filterEdge + w2, bmpH - h3 * 2 + filterEdge);
					break;
				case 6:
					subBmp6 = Bitmap.createBitmap(bmp, w2 - filterEdge, h3 * 2
							- filterEdge, bmpW - w2 + filterEdge, bmpH - h3 * 2
							+ filterEdge);
					break;
				}
			}
		} catch (Exception e) {

		}
	}

	private void recycleBmp(boolean bmpGroup1, boolean bmpGroup2) {
		if (bmpGroup1) {
			if (bmp != null) {
				bmp.recycle();
				bmp = null;
			}
			if (sketchCopy != null) {
				sketchCopy.recycle();
				sketchCopy = null;
			}
			if (iconOri != null) {
				iconOri.recycle();
				iconOri = null;
			}
			if (mBmpBigIcon != null) {
				mBmpBigIcon.recycle();
				mBmpBigIcon = null;
			}
			if (mBmpBlurBigIcon != null) {
				mBmpBlurBigIcon.recycle();
				mBmpBlurBigIcon = null;
			}
		}
		if (bmpGroup2) {
			if (subBmp1 != null) {
				subBmp1.recycle();
				subBmp1 = null;
			}
			if (subBmp2 != null) {
				subBmp2.recycle();
				subBmp2 = null;
			}
			if (subBmp3 != null) {
				subBmp3.recycle();
				subBmp3 = null;
			}
			if (subBmp4 != null) {
				subBmp4.recycle();
				subBmp4 = null;
			}
			if (subBmp5 != null) {
				subBmp5.recycle();
				subBmp5 = null;
			}
			if (subBmp6 != null) {
				subBmp6.recycle();
				subBmp6 = null;
			}
		}
	}

	// 六块子图都处理完后拼接成完整的图
	private void handleFilter(Message msg) {
		try {
			// The first five finished tiles only bump count, and the sixth call assembles all six.
			// This relies on filterEdge still holding the value set by cutImg for the same filter.
			if (count == 5) {
				count = 0;
				int w = bmp.getWidth();
				int h = bmp.getHeight();
				if (w > h) {
					int w3 = w / 3;
					int h2 = h / 2;
					Bitmap r = Bitmap.createBitmap(w, h, bmp.getConfig());
					// Tiles 2..6 lose their leading overlap here. Their trailing overlap is kept
					// because the left-to-right, top-to-bottom draw order lets the next tile paint
					// over it.
					if (msg.what == 8) {// 去掉滤镜边缘
						subBmp2 = Bitmap.createBitmap(subBmp2, filterEdge, 0,
								filterEdge + w3, filterEdge + h2);
						subBmp3 = Bitmap.createBitmap(subBmp3, filterEdge, 0,
								w - w3 * 2, filterEdge + h2);
						subBmp4 = Bitmap.createBitmap(subBmp4, 0, filterEdge,
								filterEdge + w3, h - h2);
						subBmp5 = Bitmap.createBitmap(subBmp5, filterEdge,
								filterEdge, filterEdge + w3, h - h2);
						subBmp6 = Bitmap.createBitmap(subBmp6, filterEdge,
								filterEdge, w - w3 * 2, h - h2);
					}
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					Canvas c = new Canvas(r);
					c.drawBitmap(subBmp1, 0, 0, paint);
					c.drawBitmap(subBmp2, w3, 0, paint);
					c.drawBitmap(subBmp3, w3 * 2, 0, paint);
					c.drawBitmap(subBmp4, 0, h2, paint);
					c.drawBitmap(subBmp5, w3, h2, paint);
					c.drawBitmap(subBmp6, w3 * 2, h2, paint);
					if (msg.what == 8) {
						// For filter 8 the view gets a mutable ARGB_8888 copy kept in sketchCopy,
						// and r is recycled. Other filters hand r to the view directly.
						sketchCopy = r.copy(Bitmap.Config.ARGB_8888, true);
						mCropImageView
								.setImageBitmapWithoutResetingCrop(sketchCopy);
						r.recycle();
					} else {
						mCropImageView.setImageBitmapWithoutResetingCrop(r);
					}
					// Tiles are freed only after compositing, and bmp is kept as the source for
					// the next filter.
					recycleBmp(false, true);
				} else {
					int w2 = w / 2;
					int h3 = h / 3;
					Bitmap r = Bitmap.createBitmap(w, h, bmp.getConfig());
					if (msg.what == 8) {// 去掉滤镜边缘
						subBmp2 = Bitmap.createBitmap(subBmp2, filterEdge, 0,
								w - w2, filterEdge + h3);
						subBmp3 = Bitmap.createBitmap(subBmp3, 0, filterEdge,
								filterEdge + w2, filterEdge + h3);
						subBmp4 = Bitmap.createBitmap(subBmp4, filterEdge,
								filterEdge, w - w2, filterEdge + h3);
						subBmp5 = Bitmap.createBitmap(subBmp5, 0, filterEdge,
								filterEdge + w2, h - h3 * 2);
						subBmp6 = Bitmap.createBitmap(subBmp6, filterEdge,
								filterEdge, w - w2, h - h3 * 2);
					}
					Canvas c = new Canvas(r);
					c.drawBitmap(subBmp1, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp2, w2, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp3, 0, h3, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp4, w2, h3, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp5, 0, h3 * 2, new Paint(Paint.ANTI_ALIAS_FLAG));
					c.drawBitmap(subBmp6, w2, h3 * 2, new Paint(Paint.ANTI_ALIAS_FLAG));
					if (msg.what == 8) {
						sketchCopy = r.copy(Bitmap.Config.ARGB_8888, true);
						mCropImageView
								.setImageBitmapWithoutResetingCrop(sketchCopy);
						r.recycle();
					} else {
						mCropImageView.setImageBitmapWithoutResetingCrop(r);
					}
					recycleBmp(false, true);
				}
				// Releasing filterLock lets hideCropLyt run again.
				filterLock = false;
				if (msg.what == 8) {
					mProgressHandler.sendEmptyMessage(2);
				}
			} else {
				count++;
			}
		} catch (Exception | OutOfMemoryError e) {

		}
	}

	/**
	 * msg.what is the child index inside filterContainer, and msg.obj is the preview bitmap for
	 * that filter's icon.
	 */
	private void handleFilterIcon(Message msg) {
		try {
			ImageButton icon = (ImageButton) ((LinearLayout) ((LinearLayout) filterContainer
					.getChildAt(msg.what))
					.findViewById(R.id.icon_filter_container)).getChildAt(0);
			icon.setImageBitmap((Bitmap) msg.obj);
		} catch (Exception e) {

		}
	}

	/**
	 * Position 0 gets strength 0, positions 6 and 8 get full strength 1, and every other position
	 * gets 0.3.
	 */
	private float defaultRateOfFilter(int filterPosition) {
		float rate;
		switch (filterPosition) {
		case 0:
			rate = 0f;
			break;
		case 6:
		case 8:
			rate = 1f;
			break;
		default:
			rate = 0.3f;
			break;
		}
		return rate;
	}

	// flag为1时读取相机拍的照片,为2时读取相册选中的照片
	private Bitmap getCameraOrAlbumBitmap(int flag, Intent data) {
		// Flag 1 needs mFilePhoto to be set. Flag 2 needs data carrying a content Uri.
		if (mFilePhoto == null && flag != 2)
			return null;
		Cursor cursor = null;
		FileInputStream fis = null;
		try {
			String mStrPhotoPath = "";
			if (flag == 1) {
				mStrPhotoPath = mActivity
						.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
						+ "/.memoryCamera.png";
			} else if (flag == 2) {
				cursor = mActivity.getContentResolver().query(data.getData(),
						null, null, null, null);
				cursor.moveToFirst();
				mStrPhotoPath = cursor.getString(cursor.getColumnIndex("_data"));
			}
			if (mStrPhotoPath.isEmpty())
				return null;
			fis = new FileInputStream(mStrPhotoPath);
			BitmapFactory.Options optionsGetWH = new BitmapFactory.Options();
			optionsGetWH.inJustDecodeBounds = true;
			// Bounds-only pass: it reads the size without allocating pixels.
			BitmapFactory.decodeFileDescriptor(fis.getFD(), null, optionsGetWH);
			int mFileW = optionsGetWH.outWidth;
			int mFileH = optionsGetWH.outHeight;
			BitmapFactory.Options shrink = new BitmapFactory.Options();
			shrink.inJustDecodeBounds = false;
			// Sampling targets about 2,250,000 pixels. For 4000x3000, 12,000,000/2,250,000 = 5,
			// sqrt gives 2, so 2000x1500 is decoded.
			int inSampleSize = Math.max(1,
					(int) Math.sqrt(mFileW * mFileH / 2250000));
			shrink.inSampleSize = inSampleSize;
			if (Math.min(mFileW, mFileH) > 1500) {// 短边缩放到1500
				shrink.inScaled = true;
				// Density scaling takes the sampled short edge to exactly 1500. With 4000x3000 and
				// inSampleSize 2, inDensity is 3000/2 = 1500, so no further scaling happens.
				shrink.inDensity = Math.min(mFileW, mFileH) / inSampleSize;
				shrink.inTargetDensity = 1500;
			}
			Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(),
					null, shrink);
			// Corrects for the orientation recorded in the photo so the bitmap is upright.
			int degree = PhotoUtil.readPictureDegree(fis.getFD());
			if (degree != 0) {
				bitmap = PhotoUtil.rotaingImageView(degree, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			// Any failure, including a missing "_data" column or an unreadable file, yields null
			// rather than an exception.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * animLock stays set for the whole animation so hide and dismiss calls cannot start a second
	 * one.
	 */
	private class HideSubVwAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mSubLayout.setVisibility(View.INVISIBLE);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	private void onHideSubVwAnimationEnd() {// 隐藏子窗口后的收尾工作，恢复很多变量
		try {
			animLock = false;
			mActivity.subviewFlag = 2;
			mSubLayout.setVisibility(View.INVISIBLE);
			mSubLayout.removeAllViews();
			// Views are detached from their bitmaps before recycleBmp runs so they never draw a
			// recycled bitmap.
			if (mCropImageView != null) {
				mCropImageView.setImageBitmap(null);
				mCropImageView = null;
			}
			if (bigIconImgVw != null) {
				bigIconImgVw.setImageBitmap(null);
				bigIconImgVw = null;
			}
			// Frees only group 1. Tiles are already freed after each filter pass.
			recycleBmp(true, false);
		} catch (Exception e) {

		}
	}

	@SuppressWarnings("deprecation")
	public void hideCropLyt() {
		// Hiding is refused while a filter pass is still producing tiles or an animation is
		// running.
		if (mMainLayout != null && mSubLayout != null && !animLock
				&& !filterLock) {// 隐藏
			Animation mAnimRightOut = AnimationUtils.loadAnimation(mActivity,
					R.anim.subview_right_out);
			mAnimRightOut.setAnimationListener(new HideSubVwAnimListener());
			mSubLayout.startAnimation(mAnimRightOut);
			Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity,
					R.anim.subview_left_in);
			mMainLayout.startAnimation(mAnimLeftIn);
			mMainLayout.setVisibility(View.VISIBLE);
			// The cleanup is posted on a fixed 288 ms delay, independent of the animation
			// listener, so it runs even if onAnimationEnd does not.
			mMainLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					onHideSubVwAnimationEnd();
				}
			}, 288);
		}
	}

	public void dissmissBigIconDialog() {
		if (mMainLayout != null && mSubLayout != null && !animLock) {
			showBigIcon = false;
			mMainLayout.setVisibility(View.VISIBLE);
			try {
				RelativeLayout mView = (RelativeLayout) mSubLayout.getChildAt(0);
				// This prevents a second tap from starting the dismissal again.
				mView.setClickable(false);//防止两次点击
				// Only alpha changes, from ff to 00, while the RGB stays e8e8e8. ArgbEvaluator
				// interpolates each channel instead of the raw int.
				ObjectAnimator objectAnimator =ObjectAnimator.ofInt(mView.getBackground(), "Color", 0xffe8e8e8,0xe8e8e8);
		        objectAnimator.setDuration(222);
		        objectAnimator.setEvaluator(new ArgbEvaluator());
		        objectAnimator.start();
			} catch (Exception e) {

			}
			// bigIconImgVw must be non-null here because this check sits outside the try.
			if (bigIconImgVw.getDrawable() != null) {
				// A full-width image uses the big_icon_hide animation, and anything else fades out
				// over 222 ms.
				if (bigIconImgVw.getWidth() == screenWidth) {
					Animation mAnimExit = AnimationUtils.loadAnimation(mActivity, R.anim.big_icon_hide);
					mAnimExit.setAnimationListener(new HideSubVwAnimListener());
					bigIconImgVw.startAnimation(mAnimExit);
				} else {
					AlphaAnimation mAnimExit = new AlphaAnimation(1, 0);
					mAnimExit.setDuration(222);
					mAnimExit.setAnimationListener(new HideSubVwAnimListener());
					bigIconImgVw.startAnimation(mAnimExit);
				}
			} else {
				AlphaAnimation mAnimExit = new AlphaAnimation(1, 0);
				mAnimExit.setDuration(222);
				mAnimExit.setAnimationListener(new HideSubVwAnimListener());
				bigIconImgVw.startAnimation(mAnimExit);
			}

			mMainLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					onHideSubVwAnimationEnd();
				}
			}, 288);
		}//if
	}

	private void showRestoreBtn(boolean show) {// 显示或隐藏还原按钮
		try {
			if (show) {
				// Visibility is switched before the fade starts, so repeated calls while visible
				// do not restart the animation.
				if (restoreBtn.getVisibility() != View.VISIBLE) {
					restoreBtn.setVisibility(View.VISIBLE);
					AlphaAnimation alphaHideAnim = new AlphaAnimation(0, 1);
					alphaHideAnim.setDuration(288);
					restoreBtn.startAnimation(alphaHideAnim);
				}
			} else {
				if (restoreBtn.getVisibility() == View.VISIBLE) {
					restoreBtn.setVisibility(View.INVISIBLE);
					AlphaAnimation alphaHideAnim = new AlphaAnimation(1, 0);
					alphaHideAnim.setDuration(188);
					restoreBtn.startAnimation(alphaHideAnim);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * msg.what 1 shows msg.obj as a toast, 2 handles real-name verification status, 3 handles a
	 * sex change, 5 offers to save the big icon, 6 dismisses it and 7 shows it. arg1 == 1 means
	 * verified.
	 */
	private void hanleMy(Message msg) {
		try {
			switch (msg.what) {
			case 1:
				MyToastUtil.showToast(mActivity,
						(String) msg.obj, screenWidth);
				break;
			case 2:
				int ifVerified = msg.arg1;
				if (ifVerified == 1) {
					MyToastUtil.showToast(mActivity, "已经通过验证啦",
							screenWidth);
					verifyImg.setImageResource(R.drawable.verify1);
				} else {
					// A new dialog is built only when none is currently showing, which avoids
					// stacking duplicates.
					if (mVerifyDialog == null
							|| (mVerifyDialog != null && !mVerifyDialog
									.isDialogShowing())) {
						mVerifyDialog = new VerifyDialog(mActivity);
						mVerifyDialog.showDialog();
					}
				}
				break;
			case 3:
				ifVerified = msg.arg1;
				if (ifVerified == 1) {
					MyToastUtil.showToast(mActivity, "性别以实名认证为准哦",
							screenWidth);
					String realSex = (String) msg.obj;
					// The real-name sex in msg.obj wins, and profile data is fetched again only
					// when it differs.
					if (!mMyCommunityItemInfo.getSex().equals(realSex))
						mActivity.reGetMyInfo(true, false);
				} else {
					showSelectSexDialog();
				}
				break;
			case 5:
				if (mBmpBigIcon != null) {
					new ShowSaveDialog(mActivity, screenWidth, mBmpBigIcon,
							navigationBarH).showSaveDialog(true);
				}
				break;
			case 6:
				dissmissBigIconDialog();
				break;
			case 7:
				showBigIcon();
				break;
			}
		} catch (Exception e) {

		}
	}

}
