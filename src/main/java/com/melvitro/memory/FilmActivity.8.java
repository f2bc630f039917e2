package com.melvitro.memory;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.community.other.AuthCodeHelper;
import com.pelnoren.subtitle.EnshrinedSbttAdmin;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.pelnoren.subtitle.FilmEditAllFragment;
import com.pelnoren.subtitle.FilmSubtitleFragment;
import com.pelnoren.subtitle.MySubTitle;
import com.pelnoren.subtitle.Save2Local;
import com.my.control.BaseActivity;
import com.my.control.PullRefreshLinearLayout;

import java.lang.ref.WeakReference;

/**
 * Hosts the three-frame film editor. stateOfFilmActivity gates every listener, so a tap only acts
 * in the state its handler checks.
 */
public class FilmActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener {

	private Animation mAnimRightIn;
	private Context mContext;
	private int mLayout3ImgVwMT;
	public ImageView mImgVw1, mImgVw2, mImgVw3, mImgVwMoving;
	private RelativeLayout mLytFragment;
	RelativeLayout.LayoutParams mImgVwMovingParams;
	public int mLengthBlackBelt, mImgVwH;
	private int screenHeight, screenWidth, screenX, screenY, mImgVwMovingW,
			mImgVwMovingH;
	public int screenRealWidth;

	private FragmentManager mFragmentManager;
	public boolean ifImgVwFilled1 = false;
	public boolean ifImgVwFilled2 = false;
	public boolean ifImgVwFilled3 = false;
	public boolean isListView5Changed;
	public FilmDataAdmin mData;
	public Typeface mTypeface;

	public FilmSubtitleFragment mFilmSubtitleFragment;
	public FilmEditAllFragment mFilmEditAllFragment;
	/**
	 * States seen here: 0 before setup, 1 main screen, 3/4/5 dragging image 1/2/3, 6 subtitle box
	 * open, 7 multi-subtitle editor open, 9 in-app album shown.
	 */
	private int stateOfFilmActivity = 0;// 状态值
	/**
	 * Held true while a fragment slide-out animation runs, from its start until its end.
	 */
	private boolean animLock = false;// 动画锁
	/**
	 * Lets only one system-album loading thread start per pull-to-refresh. Repeated pulls are
	 * ignored while it is set.
	 */
	private boolean refreshFlag = false;// 同步锁，下拉刷新系统相册锁

	private class BottomBtnsListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Bottom buttons do nothing unless the main screen is showing. This keeps a second
			// fragment from opening over one that is already open.
			if (stateOfFilmActivity == 1) {// 状态为1，主界面，其它状态不能操作下面的按钮
				switch (v.getId()) {
				case R.id.film3_bottom_btn_open_album:// 从应用相册添加图像
					showMyAlbum();
					break;
				case R.id.film3_bottom_btn_subtitle:// 打开台词箱
					// The subtitle fragment is added once under the tag "select_sbtt". Later opens
					// reuse it with show() and refresh its view instead of adding a duplicate.
					if (null == mFilmSubtitleFragment) {
						stateOfFilmActivity = 6;
						mFilmSubtitleFragment = new FilmSubtitleFragment();
						mFragmentManager.beginTransaction()
								.add(R.id.film3_relativelyt_fragment,
										mFilmSubtitleFragment, "select_sbtt")
								.commit();
					} else {
						stateOfFilmActivity = 6;
						mFragmentManager.beginTransaction()
								.show(mFilmSubtitleFragment).commit();
						mFilmSubtitleFragment.refreshView();
					}
					mLytFragment.setVisibility(View.VISIBLE);
					mLytFragment.startAnimation(mAnimRightIn);
					lytAllMove(0);
					isListView5Changed = false;
					break;
				case R.id.film3_bottom_btn_edit_all:// 多台词编辑
					stateOfFilmActivity = 7;
					// Unlike the subtitle box, a new editor fragment is added on every open.
					mFilmEditAllFragment = new FilmEditAllFragment();
					mFragmentManager.beginTransaction()
							.add(R.id.film3_relativelyt_fragment,
									mFilmEditAllFragment, "edit_all_sbtt")
							.commit();
					mLytFragment.setVisibility(View.VISIBLE);
					mLytFragment.startAnimation(mAnimRightIn);
					lytAllMove(0);
					break;
				case R.id.film3_bottom_btn_enshrin:// 收藏台词
					// Collecting is refused only when all six strings are empty. One non-empty
					// line is enough to save.
					if (mData.stringC1.isEmpty() && mData.stringE1.isEmpty()
							&& mData.stringC2.isEmpty()
							&& mData.stringE2.isEmpty()
							&& mData.stringC3.isEmpty()
							&& mData.stringE3.isEmpty())
						showWarnDialog("台词内容为空", 1);
					else {
						MySubTitle mSbtt = new MySubTitle(0, 0, 0, mData.stringC1,
								mData.stringE1, mData.stringC2, mData.stringE2,
								mData.stringC3, mData.stringE3, "");
						EnshrinedSbttAdmin admin = new EnshrinedSbttAdmin(
								FilmActivity.this, AuthCodeHelper.getLoginPhone(mContext));
						// 5011 from addItem means the personal collection is at its limit, so no
						// success dialog is shown.
						if (5011 == admin.addItem(mSbtt))
							showWarnDialog("收藏台词达到上限", 1);// 个人最大台词库数目受限，弹出警告框
						else {
							showEnshrineDialog();// 弹出收藏结果对话框
							// Marks the collection as changed. Opening the subtitle box resets
							// this to false.
							isListView5Changed = true;
						}
					}
					break;
				case R.id.film3_bottom_btn_share:
					// Each other filled combination maps to a code listing its image numbers in
					// ascending order; for example, images 1 and 3 give 13. With nothing filled,
					// the warning is shown.
					if (ifImgVwFilled1 && ifImgVwFilled2 && ifImgVwFilled3) {
						// 含三张图像
						Bundle shareBundle = new Bundle();
						shareBundle.putString("c1", mData.stringC1);
						shareBundle.putString("e1", mData.stringE1);
						shareBundle.putString("c2", mData.stringC2);
						shareBundle.putString("e2", mData.stringE2);
						shareBundle.putString("c3", mData.stringC3);
						shareBundle.putString("e3", mData.stringE3);
						String shareText = mData.stringC1 + "\n" + mData.stringC2
								+ "\n" + mData.stringC3;
					} else if (ifImgVwFilled1 && !ifImgVwFilled2
							&& !ifImgVwFilled3)
						showFilm1ShareDialog(1);
					else if (!ifImgVwFilled1 && ifImgVwFilled2
							&& !ifImgVwFilled3)
						showFilm1ShareDialog(2);
					else if (!ifImgVwFilled1 && !ifImgVwFilled2
							&& ifImgVwFilled3)
						showFilm1ShareDialog(3);
					else if (ifImgVwFilled1 && ifImgVwFilled2
							&& !ifImgVwFilled3)
						showFilm1ShareDialog(12);
					else if (ifImgVwFilled1 && !ifImgVwFilled2
							&& ifImgVwFilled3)
						showFilm1ShareDialog(13);
					else if (!ifImgVwFilled1 && ifImgVwFilled2
							&& ifImgVwFilled3)
						showFilm1ShareDialog(23);
					else {
						showWarnDialog("您还未添加相片呢", 1);// 没有图片，不能分享，弹出警告框
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private class BottomEmptyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (stateOfFilmActivity == 9)
				hideMyAlbum();
		}
	}

	private class CameraListener implements View.OnClickListener {
		int num;

		CameraListener(int num) {
			this.num = num;
		}

		@Override
		public void onClick(View v) {
			if (stateOfFilmActivity == 1)
				showCameraAlbumBtns(num);
		}
	}

	/***
	 * flag: 1,2,3 呈现第1,2,3张图片
	 */
	private class CropFragmentOutListener implements Animation.AnimationListener {

		/**
		 * 1, 2 or 3 picks the image view that fades in. Any other value only clears the fragment.
		 */
		private int flag;
		private boolean isNeedMainLytAnim = true;

		CropFragmentOutListener(int flag, boolean isNeedMainLytAnim) {
			this.flag = flag;
			this.isNeedMainLytAnim = isNeedMainLytAnim;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
			if (isNeedMainLytAnim)
				lytAllMove(1);// 想右移动
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The crop fragment is cleared before the image fades in, so the image is not shown
			// under a lingering fragment.
			clearFragment(2);
			Animation mAnimImageIn = AnimationUtils.loadAnimation(mContext,
					R.anim.film3_image_in);
			animLock = false;
			switch (flag) {
			case 1:
				mImgVw1.startAnimation(mAnimImageIn);
				mImgVw1.setVisibility(View.VISIBLE);// 显示第一张图片
				break;
			case 2:
				mImgVw2.startAnimation(mAnimImageIn);
				mImgVw2.setVisibility(View.VISIBLE);// 显示第二张图片
				break;
			case 3:
				mImgVw3.startAnimation(mAnimImageIn);
				mImgVw3.setVisibility(View.VISIBLE);// 显示第三张图片
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Holds the activity weakly, so queued work does not keep a destroyed activity alive. If it
	 * has been collected, the work is silently dropped.
	 */
	private static class FillImgFromMyAlbumRunnable implements Runnable {
		private int selectedImg;
		private String path;
		private WeakReference<FilmActivity> reference;

		FillImgFromMyAlbumRunnable(int selectedImg, String path,
				FilmActivity activity) {
			this.selectedImg = selectedImg;
			this.path = path;
			reference = new WeakReference<FilmActivity>(activity);
		}

		@Override
		public void run() {
			FilmActivity activity = reference.get();
			if (null != activity)
				activity.fillImgFromMyAlbum(selectedImg, path);
		}
	}

	/**
	 * Weak reference so pending messages do not leak the activity. Messages arriving after
	 * collection are ignored.
	 */
	private static class FillImgHandler extends Handler {
		private WeakReference<FilmActivity> reference;

		private FillImgHandler(FilmActivity activity) {
			reference = new WeakReference<FilmActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FilmActivity activity = reference.get();
			if (null != activity)
				activity.handleFillImg(msg);
		}
	}

	private class FragmentRightOutListener implements Animation.AnimationListener {
		int mState;

		FragmentRightOutListener(int state) {
			mState = state;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			animLock = true;
			lytAllMove(1);// 想右移动
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			clearFragment(mState);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	private static class GetImgRunnable implements Runnable {
		private String imgName;
		private int imgType;
		private WeakReference<FilmActivity> reference;

		private GetImgRunnable(String imgName, int imgType,
				FilmActivity activity) {
			this.imgName = imgName;
			this.imgType = imgType;
			reference = new WeakReference<FilmActivity>(activity);
		}

		@Override
		public void run() {
			FilmActivity activity = reference.get();
			if (null != activity)
				activity.getImg(imgName, imgType);
		}
	}

	private static class GetSysImgsRunnable implements Runnable {
		private WeakReference<FilmActivity> reference;

		GetSysImgsRunnable(FilmActivity activity) {
			this.reference = new WeakReference<FilmActivity>(activity);
		}

		@Override
		public void run() {
			FilmActivity activity = reference.get();
			activity.runGetSysImgs();
		}
	}

	private class ImgVwTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			int x = (int) event.getX();
			// Event y is relative to the touched image, so the layout's top offset is added to
			// move it toward the layout frame.
			int y = (int) event.getY() + mLayout3ImgVwMT;
			switch (view.getId()) {
			case R.id.imgvw1:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 手机按下
					screenX = x;
					// Image n sits below n black belts and n-1 images. With belt 20, image height
					// 300, offset 10 and touch y 50, image 2 gives 50+10+40+300 = 400.
					screenY = y + mLengthBlackBelt;
					break;
				case MotionEvent.ACTION_UP:// 手机松开
					if (stateOfFilmActivity == 3) {
						handleActionUp(1);
						cameraIconShow(false);
						dustbinHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:// 手机移动
					screenX = x;
					screenY = y + mLengthBlackBelt ;
					if (stateOfFilmActivity == 3) {// 随手指移动的图像框
						// The four margins centre the moving frame on the finger. Right and bottom
						// are chosen so its size stays mImgVwMovingW by mImgVwMovingH; for
						// example, width 1080, x 500, w 200 gives left 400 and right 480.
						mImgVwMovingParams.leftMargin = screenX - mImgVwMovingW / 2;
						mImgVwMovingParams.topMargin = screenY - mImgVwMovingH / 2;
						mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
								+ screenWidth - screenX;
						mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
								+ screenHeight - screenY;
						mImgVwMoving.setLayoutParams(mImgVwMovingParams);
						mImgVwMoving.setVisibility(View.VISIBLE);
						showFocusedArea();
					}
					break;

				default:
					break;
				}
				break;
			case R.id.imgvw2:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					screenX = x;
					// Same mapping as image 1, shifted by one more belt and one image height.
					screenY = y + mLengthBlackBelt * 2 + mImgVwH;
					break;
				case MotionEvent.ACTION_UP:
					if (stateOfFilmActivity == 4) {
						handleActionUp(2);
						cameraIconShow(false);
						dustbinHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					screenX = x;
					screenY = y + mLengthBlackBelt * 2 + mImgVwH;
					if (stateOfFilmActivity == 4) {
						mImgVwMovingParams.leftMargin = screenX - mImgVwMovingW / 2;
						mImgVwMovingParams.topMargin = screenY - mImgVwMovingH / 2;
						mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
								+ screenWidth - screenX;
						mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
								+ screenHeight - screenY;
						mImgVwMoving.setLayoutParams(mImgVwMovingParams);
						mImgVwMoving.setVisibility(View.VISIBLE);
						showFocusedArea();
					}
					break;
				default:
					break;
				}
				break;
			case R.id.imgvw3:
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					screenX = x;
					// Two belts and two image heights further down than image 1.
					screenY = y + mLengthBlackBelt * 3 + mImgVwH * 2;
					break;
				case MotionEvent.ACTION_UP:
					if (stateOfFilmActivity == 5) {
						handleActionUp(3);
						cameraIconShow(false);
						dustbinHide();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					screenX = x;
					screenY = y + mLengthBlackBelt * 3 + mImgVwH * 2;
					if (stateOfFilmActivity == 5) {
						mImgVwMovingParams.leftMargin = screenX - mImgVwMovingW / 2;
						mImgVwMovingParams.topMargin = screenY - mImgVwMovingH / 2;
						mImgVwMovingParams.rightMargin = -mImgVwMovingW / 2
								+ screenWidth - screenX;
						mImgVwMovingParams.bottomMargin = -mImgVwMovingH / 2
								+ screenHeight - screenY;
						mImgVwMoving.setLayoutParams(mImgVwMovingParams);
						mImgVwMoving.setVisibility(View.VISIBLE);
						showFocusedArea();
					}
					break;
				default:
					break;
				}
			}
			// Returning false leaves the event to the view's own handling, so the click and
			// long-click listeners still fire.
			return false;
		}
	}

	private static class MyHanldler extends Handler {
		private WeakReference<FilmActivity> reference;

		private MyHanldler(FilmActivity activity) {
			super();
			this.reference = new WeakReference<FilmActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FilmActivity activity = reference.get();
			if (null != activity) {
				activity.handleMy(msg);
			}
		}
	}

	private class MyPullToRefreshListener implements
			PullRefreshLinearLayout.PullToRefreshListener {

		@Override
		public void onStop() {
		}

		@Override
		public void onTouchDown() {
		}

		@Override
		public void onTouchMove(MotionEvent event) {
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onRefresh() {
			try {
				// The flag is set before the thread starts, so a second refresh during loading
				// starts nothing.
				if (!refreshFlag) {
					refreshFlag = true;
					// 获取系统相册图像
					Thread mGetSysImgsThread = new Thread(new GetSysImgsRunnable(
							FilmActivity.this));
					mGetSysImgsThread.start();
				}
			} catch (Exception e) {
				// Resets the flag if creating or starting the thread throws, so a later pull can
				// retry.
				refreshFlag = false;
			}
		}
	}

	private class OnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (stateOfFilmActivity == 1)
				showWarnDialog(getString(R.string.sure_to_exit_editing), 2);// 弹出警告框
		}
	}

	private class SingleImgButtonsListener implements View.OnClickListener {
		int num;
		Dialog mAlertDialog;

		SingleImgButtonsListener(int num, Dialog alertDialog) {
			this.num = num;
			this.mAlertDialog = alertDialog;
		}

		@Override
		public void onClick(final View v) {
			// The dialog is dismissed before any action starts, so it does not stay over the
			// fragment that opens.
			mAlertDialog.dismiss();
			switch (v.getId()) {
			case R.id.imgbtn_film3_dialog1:
				// Packs the image number in the tens digit with option 1; for example, image 2
				// gives 21.
				cropFragmentAppear(num * 10 + 1, true);
				break;
			case R.id.imgbtn_film3_dialog2:
				filterFragmentAppear(num);
				break;
			case R.id.imgbtn_film3_dialog3:
				new Save2Local(screenRealWidth, FilmActivity.this)
						.saveUsedInFilmActivity(num, mData, mTypeface,
								screenRealWidth);
				break;
			case R.id.imgbtn_film3_dialog4:
				showFilm1ShareDialog(num);
				break;
			default:
				break;
			}
		}
	}

}
