package com.melvitro.memory;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.FilmCropFragment;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.pelnoren.subtitle.FilmFilterFragment;
import com.pelnoren.subtitle.MyAlbumAdapter;
import com.my.control.BaseActivity;
import com.my.other.MyBitmapUtil;
import com.my.other.ViewAnimUtil;

import java.lang.ref.WeakReference;

public class FilmActivity extends BaseActivity    implements View.OnLongClickListener,
		View.OnClickListener {
	
	/**
	 * 各个图片控件是否已填入图片，1、2、3
	 */
	public boolean ifImgVwFilled1=false;
	public boolean ifImgVwFilled2=false;
	public boolean ifImgVwFilled3=false;
	/**
	 * 统计各个图片的id
	 */
	public String imgid1;
	public String imgid2;
	public String imgid3;
	/**
	 * 屏幕宽度
	 */
	public int screenRealWidth ;

	/**
	 * 裁剪图片时提前定义的大小
	 */
	private int mCropImgVwH;
	/**
	 * 在我的相册用到的相关声明
	 */
	private MyAlbumAdapter mMyAlbumAdapter;
	/**
	 * 图片的选择标志 
	 * 1、2、3
	 */
	private ImageView imgFlag1;
	private ImageView imgFlag2;
	private ImageView imgFlag3;
	public int selectedImgOfAlbum;



	/**
	 * 各种数据的定义
	 */
	public FilmDataAdmin mData;
	/**
	 * 使用的字体
	 */
	public Typeface mTypeface;
	/**
	 * 文字的长度上限
	 */
	private int focusEdgeL;
	/**
	 * 各种类的声明
	 */
	public FilmFilterFragment mFilmFilterFragment;
	public FilmCropFragment mFilmCropFragment;
	/**
	 * 画图用的类
	 */
	private DrawSubtitle mDrawSubtitle;
	/**
	 * 复用上下文
	 */
	private Context mContext;
	/**
	 * fragment 管理器
	 */
	private FragmentManager mFragmentManager;
	/**
	 * fragment的父容器
	 */
	private RelativeLayout mLytFragment;
	/**
	 * 从我的相册装入图片时使用，防止重复装入
	 */
	public boolean getImgFromMyAlbumLock = false;
	/**
	 * 展示图片的控件
	 */
	public ImageView mImgVw1;
	public ImageView mImgVw2;
	public ImageView mImgVw3;
	/**
	 * Activity的状态标志，区分不同的状态
	 */
	private int stateOfFilmActivity;
	/**
	 * 动画 
	 */
	private Animation mAnimRightIn;

	
	/**
	 * Swaps every stored attribute of two image slots: rotation, flip, exact rotation, filter,
	 * filter rate, all three bitmap stages and the id. The drawn views and filled flags are then
	 * refreshed. Type names the slot pair as two digits, and values outside the pairs below do
	 * nothing.
	 */
	private void exchangeImgVwNoOrder(int type) {
	// Reversed pairs (21, 31, 32) map onto 12, 13 and 23 so callers can pass the two slots in
	// either order.
	if (type==21) {
		type=12;
	}
	else if (type==31) {
		type=13;
	}
	else if (type==32) {
		type=23;
	}

	Bitmap temBmp;
	int temDegree;
	float temFilterRate;
	int temFilter;
	String imgidTemp;
	switch (type) {
	case 12:
		//采取轮转法交换图片信息
		//交换度数信息
		temDegree=mData.rotate1;
		mData.rotate1=mData.rotate2;
		mData.rotate2=temDegree;
		temDegree=mData.reverse1;
		mData.reverse1=mData.reverse2;
		mData.reverse2=temDegree;
		temDegree=mData.rotateExact1;
		mData.rotateExact1=mData.rotateExact2;
		mData.rotateExact2=temDegree;
		//交换滤镜信息
		temFilter=mData.filter1;
		mData.filter1=mData.filter2;
		mData.filter2=temFilter;
		temFilterRate=mData.filterRate1;
		mData.filterRate1=mData.filterRate2;
		mData.filterRate2=temFilterRate;
		

		//交换源图片信息
		temBmp=mData.mBmpOri1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri1=mData.mBmpOri2. copy(Bitmap.Config.ARGB_8888, 
				true);
		mData.mBmpOri2=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//交换裁剪后的图片信息
		temBmp=mData.mBmpCropped1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped1=mData.mBmpCropped2. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCropped2=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		//交换添加滤镜后的图片信息
		temBmp=mData.mBmpCroppedFiltered1. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered2. copy(
				Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered2=temBmp. copy(Bitmap.Config.ARGB_8888,
				true);
		temBmp.recycle();
		//把相应的图片写入ImageView
		mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered1, mData.stringC1,
				mData.stringE1, 0, focusEdgeL, mTypeface));
		mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2,
				0, focusEdgeL, mTypeface));
		//更改ifImgVwFilled数据
		ifImgVwFilled1=true;
		ifImgVwFilled2=true;
		//交换图片的id
		imgidTemp=imgid1;
		imgid1=imgid2;
		imgid2=imgidTemp;
		break;
	case 13:
		//采取轮转法交换图片信息
		//交换度数信息
		temDegree=mData.rotate1;
		mData.rotate1=mData.rotate3;
		mData.rotate3=temDegree;
		temDegree=mData.reverse1;
		mData.reverse1=mData.reverse3;
		mData.reverse3=temDegree;
		temDegree=mData.rotateExact1;
		mData.rotateExact1=mData.rotateExact3;
		mData.rotateExact3=temDegree;
		//交换滤镜信息
		temFilter=mData.filter1;
		mData.filter1=mData.filter3;
		mData.filter3=temFilter;
		temFilterRate=mData.filterRate1;
		mData.filterRate1=mData.filterRate3;
		mData.filterRate3=temFilterRate;
		
		//交换源图片信息
		temBmp=mData.mBmpOri1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri1=mData.mBmpOri3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//交换裁剪后的图片信息
		temBmp=mData.mBmpCropped1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped1=mData.mBmpCropped3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		//交换添加滤镜后的图片信息
		temBmp=mData.mBmpCroppedFiltered1. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered1=mData.mBmpCroppedFiltered3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//把相应的图片写入ImageView
		mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered1, mData.stringC1,
				mData.stringE1, 0, focusEdgeL, mTypeface));
		mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered3,
				mData.stringC3, mData.stringE3, 0, focusEdgeL,
				mTypeface));
		//更改ifImgVwFilled数据
		ifImgVwFilled1=true;
		ifImgVwFilled3=true;
		//交换图片的id
		imgidTemp=imgid1;
		imgid1=imgid3;
		imgid3=imgidTemp;
		break;
	case 23:
		//采取轮转法交换图片信息
		//交换度数信息
		temDegree=mData.rotate2;
		mData.rotate2=mData.rotate3;
		mData.rotate3=temDegree;
		temDegree=mData.reverse2;
		mData.reverse2=mData.reverse3;
		mData.reverse3=temDegree;
		temDegree=mData.rotateExact2;
		mData.rotateExact2=mData.rotateExact3;
		mData.rotateExact3=temDegree;
		//交换滤镜信息
		temFilter=mData.filter2;
		mData.filter2=mData.filter3;
		mData.filter3=temFilter;
		temFilterRate=mData.filterRate2;
		mData.filterRate2=mData.filterRate3;
		mData.filterRate3=temFilterRate;
		


		//交换源图片信息
		temBmp=mData.mBmpOri2. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri2=mData.mBmpOri3. copy(Bitmap.Config.ARGB_8888, true);
		mData.mBmpOri3=temBmp. copy(Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//交换裁剪后的图片信息
		temBmp=mData.mBmpCropped2. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCropped2=mData.mBmpCropped3. copy(
				Bitmap.Config.ARGB_8888, true);
		mData.mBmpCropped3=temBmp. copy(Bitmap.Config.ARGB_8888,
				true);
		//交换添加滤镜后的图片信息
		temBmp=mData.mBmpCroppedFiltered2. copy(Bitmap.Config.ARGB_8888,
				true);
		mData.mBmpCroppedFiltered2=mData.mBmpCroppedFiltered3. copy(
				Bitmap.Config.ARGB_8888, true);
		mData.mBmpCroppedFiltered3=temBmp. copy(
				Bitmap.Config.ARGB_8888, true);
		temBmp.recycle();
		//把相应的图片写入ImageView
		mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered2,
				mData.stringC2, mData.stringE2, 0, focusEdgeL,
				mTypeface));
		mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitle(mData.mBmpCroppedFiltered3,
				mData.stringC3, mData.stringE3, 0, focusEdgeL,
				mTypeface));
		//更改ifImgVwFilled数据
		ifImgVwFilled2=true;
		ifImgVwFilled3=true;
		//交换图片的id
		imgidTemp=imgid2;
		imgid2=imgid3;
		imgid3=imgidTemp;
		break;

	default:
		break;
	}
}

/**
 * 根据num来清空整个图片信息
 */
private void setEmptyImgVw(int num){

	// Resets one slot to its empty state: a placeholder drawn with that slot's subtitle strings,
	// recycled bitmaps, zeroed rotation data and an empty id. The empty id keeps later
	// imgid.equals calls working. Numbers other than 1 to 3 do nothing.
	switch (num) {
	case 1:
		//取消有创建过的图片
		mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
				mData.getStringC1(), mData.getStringE1(), 0,
				focusEdgeL, mTypeface));
		//各种数据清零
		mData.recycleBmpCropped(1);
		mData.recycleBmpCroppedFiltered(1);
		mData.recycleBmpOri(1);
		mData.rotate1=0;
		mData.reverse1=0;
		mData.rotateExact1=0;
		//改变图片信息
		ifImgVwFilled1=false;
		//置空图片的所有id
		imgid1="";
		break;
	case 2:
		mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
				mData.getStringC2(), mData.getStringE2(), 0,
				focusEdgeL, mTypeface));
		//各种数据清零
		mData.recycleBmpCropped(2);
		mData.recycleBmpCroppedFiltered(2);
		mData.recycleBmpOri(2);
		mData.rotate2=0;
		mData.reverse2=0;
		mData.rotateExact2=0;
		//改变图片信息
		ifImgVwFilled2=false;
		//置空图片的所有id
		imgid2="";
		break;
	case 3:
		mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(
				mData.getStringC3(), mData.getStringE3(), 0,
				focusEdgeL, mTypeface));
		//各种数据清零
		mData.recycleBmpCropped(3);
		mData.recycleBmpCroppedFiltered(3);
		mData.recycleBmpOri(3);
		mData.rotate3=0;
		mData.reverse3=0;
		mData.rotateExact3=0;
		//改变图片信息
		ifImgVwFilled3=false;
		//置空图片的所有id
		imgid3="";
		break;

	default:
		break;
	}
}
/**
 * Opens the gallery picker for the given slot. A failure to start it, for example when no picker
 * app exists, is silently ignored.
 */
private void showCameraAlbumBtns(int num) { 
	int request;
	//从相册进入
	try { 
		Intent mIntent2Album = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// The request code carries the slot number, for example slot 2 gives 22. onActivityResult
		// only accepts 12, 22 and 32, so both places must change together.
		request=num*10+2;
		startActivityForResult(mIntent2Album, request);
	} catch (Exception e) {
	}

}
/**
 * A newly loaded picture must not inherit the rotation or flip of the image it replaces.
 */
private void clearRotateData(int i){

	switch (i) {
	case 1:
		mData.rotate1=0;
		mData.reverse1=0;
		mData.rotateExact1=0;
		break;
	case 2:
		mData.rotate2=0;
		mData.reverse2=0;
		mData.rotateExact2=0;
		break;
	case 3:
		mData.rotate3=0;
		mData.reverse3=0;
		mData.rotateExact3=0;
		break;

	default:
		break;
	}

}
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// 在手机相册中选择图片后
	if (resultCode == Activity.RESULT_OK
			&& (requestCode == 12 || requestCode == 22 || requestCode == 32)) {
			// Handles a picture picked from the system gallery. Any failure, including a missing
			// path column or a failed decode, ends in the toast, and the cursor is still closed.
			Cursor mCursor = null;
			try {
				/**
				 * cursor mCursor 从相册获取的数据
				 */

				mCursor = getContentResolver().query(data.getData(), null, null,
						null, null);
				// 得到图片位置
				mCursor.moveToFirst();
				String mStrPhotoPath = mCursor.getString(mCursor
						.getColumnIndex("_data"));// 用户选择图片的绝对路径

				/**
				 * 把BitmapFactory.inJustDecodeBounds=true; 先得到图片的宽高数据 mFileW:图片宽
				 */
				BitmapFactory.Options optionsWH = new BitmapFactory.Options();
				// Reads only the width and height, so no pixel memory is allocated for a possibly
				// huge file.
				optionsWH.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mStrPhotoPath, optionsWH);
				// 图片真实的宽高
				int mFileW, mFileH;
				mFileW = optionsWH.outWidth;
				mFileH = optionsWH.outHeight;
				// 把合适的缩放比例赋值给BitmapFactory.Options.inSampleSize
				BitmapFactory.Options shrink = new BitmapFactory.Options();
				// Integer ratios, the larger of which becomes the subsample factor. For a
				// 4000x3000 file with mCropImgVwH 1000 and screenRealWidth 1080, the ratios are 4
				// and 2, so 4 is used. Results below 1 mean no subsampling. Both sizes must be
				// nonzero before a result arrives, otherwise the division throws and the toast
				// appears.
				shrink.inSampleSize = Math.max(
						((int) Math.max(mFileW, mFileH) / mCropImgVwH),
						((int) Math.min(mFileW, mFileH) / screenRealWidth));

				if (requestCode == 12) {
					// 设置图片id
					imgid1 = mCursor.getInt(mCursor.getColumnIndex("_id")) + "";
					// 载入图片
					mData.mBmpOri1 = BitmapFactory.decodeFile(mStrPhotoPath,
							shrink);
					// The subsampled decode is only approximate, so the long side is then scaled
					// exactly to mCropImgVwH. For example, 1000x750 with mCropImgVwH 800 gives a
					// rate of 0.8 and a 800x600 result.
					int mBitmapLong = Math.max(mData.mBmpOri1.getWidth(),
							mData.mBmpOri1.getHeight());
					float rate = ((float) mCropImgVwH / (float) mBitmapLong);
					Matrix m = new Matrix();
					m.setScale(rate, rate);
					mData.mBmpOri1= Bitmap.createBitmap(
							mData.mBmpOri1, 0, 0, mData.mBmpOri1.getWidth(),
							mData.mBmpOri1.getHeight(), m, true);
					// The scaled image is laid over a fixed background value before cropping.
					mData.mBmpOri1= MyBitmapUtil.setBackgroundForBitmap(-15000805,
							mData.mBmpOri1, true);
					clearRotateData(1);
				} else if (requestCode == 22) {
					imgid2 = mCursor.getInt(mCursor.getColumnIndex("_id")) + "";
					mData.mBmpOri2 = BitmapFactory.decodeFile(mStrPhotoPath,
							shrink);
					int mBitmapLong = Math.max(mData.mBmpOri2.getWidth(),
							mData.mBmpOri2.getHeight());
					float rate = ((float) mCropImgVwH / (float) mBitmapLong);
					Matrix m = new Matrix();
					m.setScale(rate, rate);
					mData.mBmpOri2= Bitmap.createBitmap(
							mData.mBmpOri2, 0, 0, mData.mBmpOri2.getWidth(),
							mData.mBmpOri2.getHeight(), m, true);
					mData.mBmpOri2= MyBitmapUtil.setBackgroundForBitmap(-15000805,
							mData.mBmpOri2, true);
					clearRotateData(2);
				} else if (requestCode == 32) {
					imgid3 = mCursor.getInt(mCursor.getColumnIndex("_id")) + "";
					mData.mBmpOri3 = BitmapFactory.decodeFile(mStrPhotoPath,
							shrink);
					int mBitmapLong = Math.max(mData.mBmpOri3.getWidth(),
							mData.mBmpOri3.getHeight());
					float rate = ((float) mCropImgVwH / (float) mBitmapLong);
					Matrix m = new Matrix();
					m.setScale(rate, rate);
					mData.mBmpOri3= Bitmap.createBitmap(
							mData.mBmpOri3, 0, 0, mData.mBmpOri3.getWidth(),
							mData.mBmpOri3.getHeight(), m, true);
					mData.mBmpOri3= MyBitmapUtil.setBackgroundForBitmap(-15000805,
							mData.mBmpOri3, true);
					clearRotateData(3);
				}
				// 剪切图片
				cropFragmentAppear(requestCode, false);
			} catch (Exception e) {
				showToast("获取相片失败");
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
				// The request code is passed on unchanged, so the crop fragment's tag becomes
				// "crop12", "crop22" or "crop32", not "crop1" to "crop3".
				this.finishActivity(requestCode);
			}
	}		
}

/**
 * 弹出裁剪Fragment
 * 参数num 选择图片的编号
 */
private void cropFragmentAppear(int num,boolean ifAnim){


	// State 2 makes the back key remove the crop fragment. A new fragment instance is added each
	// time, and the animation runs only when ifAnim is true.
	stateOfFilmActivity=2;
	mFilmCropFragment = new FilmCropFragment();
	mFragmentManager.beginTransaction()
	.add(R.id.film3_relativelyt_fragment, mFilmCropFragment, "crop"+num)
	.commit();
    mLytFragment.setVisibility(View.VISIBLE);
    if(ifAnim){
		mLytFragment.startAnimation(mAnimRightIn);
	    lytAllMove(0);
    }
}
/**
 * 弹出滤镜Fragment
 */
private void filterFragmentAppear(int num){
	// State 8 makes the back key remove the filter fragment.
	stateOfFilmActivity=8;
	mFilmFilterFragment = new FilmFilterFragment();
	mFragmentManager.beginTransaction()
	.add(R.id.film3_relativelyt_fragment, mFilmFilterFragment, "filter"+num)
	.commit();
    mLytFragment.setVisibility(View.VISIBLE);
    mLytFragment.startAnimation(mAnimRightIn);
    lytAllMove(0);
}

	@Override
	// 按返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, and each state closes its own panel. States 1 and
		// unknown states close any visible fragment or ask before leaving editing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			switch (stateOfFilmActivity) {
			case 1:
				if(mLytFragment.getVisibility()==View.VISIBLE){
					removeUnknowFragment();
				}
				else{
					showWarnDialog(getString(R.string.sure_to_exit_editing),2);
				}
				break;
			case 2:
				removeCropFragment(0, 0);
				break;

			case 7:
				removeEditSbttFragment();
				break;
			case 6:
				backSelectSubtitleFragment();
				break;
			case 8:
				removeFilterFragment();
				break;
			case 9:
				hideMyAlbum();
				break;
			default:
				if(mLytFragment.getVisibility()==View.VISIBLE){
					removeUnknowFragment();
				}
				else{
					showWarnDialog(getString(R.string.sure_to_exit_editing),2);
				}
				break;
			}
			return true;
		}
		else{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Picking an album item toggles it in the selected slot. A new id starts a background load,
	 * and the id already in the slot clears it. Slot 0 means no slot is selected. Exceptions, such
	 * as a null imgid, are swallowed, so nothing changes.
	 */
	public void setImgFromMyAlbum(String id, String path , int pos){
		try {
			// While true, further picks are ignored, so a second load cannot start before the
			// first has filled the slot.
			if(!getImgFromMyAlbumLock){
				switch (selectedImgOfAlbum) {
				case 0:
					break;
				case 1:
					// The id and filled flag are set before the thread runs, so the adapter can
					// mark the item at once while a loading icon plays.
					if (!imgid1.equals(id)) {
						ifImgVwFilled1=true;
						getImgFromMyAlbumLock=true;
						imgid1 = id;
						mMyAlbumAdapter.notifyDataSetChanged();
						//加载等待图标
						imgFlag1.setImageResource(R.drawable.select_img_loading);
						ViewAnimUtil.startLoading(mContext, imgFlag1);
						new Thread(new FillImgFromMyAlbumRunnable(selectedImgOfAlbum, path,this)).start();
					}
					else {
						ifImgVwFilled1=false;
						imgid1="";
						mMyAlbumAdapter.notifyDataSetChanged();
						mImgVw1.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData .getStringC1(), mData.getStringE1(),0, focusEdgeL, mTypeface));
						recycleBmp(1);
					}
					// Rotation data is reset in both branches, because the slot either gets a new
					// image or becomes empty.
					mData.rotate1=0;
					mData.reverse1=0;
					mData.rotateExact1=0;

					break;
				case 2:
					if (!imgid2.equals(id)) {
						ifImgVwFilled2=true;
						getImgFromMyAlbumLock=true;
						imgid2 = id;
						mMyAlbumAdapter.notifyDataSetChanged();
						//加载等待图标
						imgFlag2.setImageResource(R.drawable.select_img_loading);
						ViewAnimUtil.startLoading(mContext, imgFlag2);
						new Thread(new FillImgFromMyAlbumRunnable(selectedImgOfAlbum, path,this)).start();
					}
					else {
						ifImgVwFilled2=false;
						imgid2="";
						mMyAlbumAdapter.notifyDataSetChanged();
						mImgVw2.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData .getStringC2(), mData.getStringE2(),0, focusEdgeL, mTypeface));
						recycleBmp(2);
					}
					mData.rotate2=0;
					mData.reverse2=0;
					mData.rotateExact2=0;
					break;
				case 3:
					if (!imgid3.equals(id)) {
						ifImgVwFilled3=true;
						getImgFromMyAlbumLock=true;
						imgid3 = id;
						mMyAlbumAdapter.notifyDataSetChanged();
						//加载等待图标
						imgFlag3.setImageResource(R.drawable.select_img_loading);
						ViewAnimUtil.startLoading(mContext, imgFlag3);
						new Thread(new FillImgFromMyAlbumRunnable(selectedImgOfAlbum, path,this)).start();
					}
					else {
						ifImgVwFilled3=false;
						imgid3="";
						mMyAlbumAdapter.notifyDataSetChanged();
						mImgVw3.setImageBitmap(mDrawSubtitle.drawSubtitleEmptyImage(mData .getStringC3(), mData.getStringE3(),0, focusEdgeL, mTypeface));
						recycleBmp(3);
					}
					mData.rotate3=0;
					mData.reverse3=0;
					mData.rotateExact3=0;
					break;

				default:
					break;
				}

			}	
		} catch (Exception e) {
		}
	}
	/**
	 * 从我的相册获取图片的线程
	 */
	private static class FillImgFromMyAlbumRunnable implements Runnable {
		private int selectedImg;
		private String path;
		/**
		 * The weak reference lets the activity be collected while the load runs. If it is already
		 * gone, the load is skipped.
		 */
		private WeakReference<FilmActivity> reference;
		FillImgFromMyAlbumRunnable(int img,String filePath,FilmActivity activity){
			this.selectedImg=img;
			this.path=filePath;
			this.reference = new  WeakReference<FilmActivity>(activity);
		}
		@Override
		public void run() {
			FilmActivity activity = reference.get();
			if(activity!=null){
				activity.fillImgFromMyAlbum(selectedImg,path);
			}
		}
	}


}
