package com.community.dialog;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.community.other.GetDataFromServer;
import com.my.control.MyHorizontalScrollView;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Dialog for sharing images: a horizontal strip of thumbnails that can be reordered by dragging or
 * deleted by dropping onto a bottom bar, plus location, comment and share buttons.
 */
public class ShareImgDialog {
	private ShareImgListener mShareImgListener;
	private Bitmap myBitmap;
	private boolean allowDownload = true;
	private TextView privateTxt;
	private ImageButton privateImg;
	private int deleteLytH;
	private int deleteLytTop;
	private int selectedPos = -1;
	private LinearLayout hsvLyt;
	private MyHorizontalScrollView hsv;
	private int hsvW;
	private ValueAnimator mChangeImgPosValueAnimator;
	private volatile boolean seleced = false;
	private ImageView selecedImgVw;
	private ImageView oldSelecedImgVw;
	private ImageView movingImgVw;
	private ViewGroup.MarginLayoutParams movingImgVwParams;
	private LinearLayout deleteLyt;
	private TextView deleteTxt;
	private boolean vibrate;
	private volatile long scrollTs;
	private float movedX;
	private float movedY;
	private float firstMovedX;
	private float firstMovedY;
	private float selectedImgRawLeft;
	private float selectedImgRawTop;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener;
	private boolean simpleImgMode;
	private ConcurrentHashMap<String, Bitmap> bmpMap;
	private CopyOnWriteArrayList<String> imgPathList;
	private ConcurrentHashMap<String, Bitmap> smallImgMap;
	private int locationType;
	private String city;
	private TextView dialogLocationTxt;
	private ImageButton editLocationBtn;
	private ImageView locationBtn;
	private String customedDescStr;
	private String district;
	private String costumedAllAddressStr;
	private String selectPoiIdInGaode;
	private LinearLayout shareBtnsContainer;
	private double longitude;
	private double latitude;
	private volatile String locatedDescStr;
	private AMapLocation location;
	private CommunityActivity mActivity;
	private int screenWidth;
	private EditText editMyComment;
	private MyHandler mHandler;
	private int shareIconL;
	private int navigationBarH;
	private int titleMarginTop;
	
	public interface ShareImgListener {
		public void changedImgList(
				CopyOnWriteArrayList<String> imgPathList);
	}

	private void refreshAllowDownload() {
		try {
			if (allowDownload) {
				privateImg
						.setBackgroundResource(R.drawable.select_ring);
				privateTxt.setTextColor(0xffa8a8a8);
			} else {
				privateImg
						.setBackgroundResource(R.drawable.not_allow_download_flag);
				privateTxt.setTextColor(0xdd887755);
			}
		} catch (Exception e) {
		}
	}

	private void showDeleteImgLyt() {
		try {
			TranslateAnimation mShowAction = new TranslateAnimation(0.0f, 0.0f,
					deleteLytH, 0.0f);
			Interpolator ipr = new DecelerateInterpolator(1.3f);
			mShowAction.setInterpolator(ipr);
			mShowAction.setDuration(288);
			deleteLyt.startAnimation(mShowAction);
			// Made visible right after the animation starts, so it slides up from deleteLytH below
			// its place.
			deleteLyt.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	private void hideDeleteImgLyt() {
		try {
			TranslateAnimation mShowAction = new TranslateAnimation(0.0f, 0.0f,
					0.0f, deleteLytH);
			Interpolator ipr = new DecelerateInterpolator(1.3f);
			mShowAction.setInterpolator(ipr);
			mShowAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hidden only when the slide-down ends, so the exit stays visible. INVISIBLE
					// keeps its space, so deleteLytTop stays valid.
					deleteLyt.setVisibility(View.INVISIBLE);
				}
			});
			mShowAction.setDuration(188);
			deleteLyt.startAnimation(mShowAction);
		} catch (Exception e) {
		}
	}

	private void touchUp() {
		initialPointerInfo();

		int[] outLocationStart = new int[2];
		movingImgVw.getLocationOnScreen(outLocationStart);
		int[] outLocationEnd = new int[2];
		selecedImgVw.getLocationOnScreen(outLocationEnd);
		if (seleced) {
			hideDeleteImgLyt();
			// Delete zone: the dragged copy's bottom edge (topMargin + smallImgL) is below the top
			// of the delete bar. handleMovingImg uses the same test, so the hint text and the drop
			// result always agree.
			if (movingImgVwParams.topMargin + smallImgL > deleteLytTop) {
				// delete selected bitmap
				movingImgVw.setVisibility(View.GONE);
				String path = String.valueOf(selecedImgVw.getTag());
				smallImgMap.remove(path);
				bmpMap.remove(path);
				// An empty tag marks this child as dead, so the path rebuild below skips it.
				selecedImgVw.setTag("");
				ValueAnimator mChangeImgPosValueAnimator = ValueAnimator
						.ofInt(0, 200);
				mChangeImgPosValueAnimator
						.setInterpolator(new DecelerateInterpolator(1.3f));
				mChangeImgPosValueAnimator.setDuration(255);
				mChangeImgPosValueAnimator.setRepeatCount(0);
				mChangeImgPosValueAnimator
						.addUpdateListener(new DeleteImgAnimatorUpdateListener(
								200));
				mChangeImgPosValueAnimator.start();

				// imgPathList still holds the deleted path here, so size() - 1 is the count that
				// remains. The pull animation is kept only while more than four remain.
				if (imgPathList.size() > 4) {
					hsv.setPullAnim(hsvLyt, (smallImgL
							+ hsvImgMargin * 2)
							* (imgPathList.size() - 1), hsvW);
				} else {
					hsv.setPullAnim(false);
				}
			} else if (outLocationEnd[0] > -smallImgL
					&& outLocationEnd[0] < screenWidth) {
				// back to the selected place of hsv
				ValueAnimator mChangeImgPosValueAnimator = ValueAnimator
						.ofInt(0, 200);
				mChangeImgPosValueAnimator
						.setInterpolator(new DecelerateInterpolator(1.3f));
				// Return time scales with distance at 0.2 ms per pixel, floored at 188 ms. A 1000
				// px trip takes 200 ms; a 500 px trip gives 100, so 188 is used.
				int duration = (int) Math.max(
						188,
						Math.sqrt(Math.pow(outLocationStart[0]
								- outLocationEnd[0], 2)
								+ Math.pow(outLocationStart[1]
										- outLocationEnd[1], 2)) * 0.2f);
				mChangeImgPosValueAnimator.setDuration(duration);
				mChangeImgPosValueAnimator.setRepeatCount(0);
				mChangeImgPosValueAnimator
						.addUpdateListener(new MovingImgAnimatorUpdateListener(
								outLocationStart[0], outLocationStart[1], 200));
				mChangeImgPosValueAnimator.start();
			} else {
				hsv.setScroll(true);
				movingImgVw.setVisibility(View.GONE);
				if (selecedImgVw != null) {
					selecedImgVw.setAlpha(1f);
				}
			}

			// Rebuild the list from the tags in child order, so it matches the strip after any
			// reorder or delete. String.valueOf turns a null tag into "null", which is skipped
			// too.
			imgPathList.clear();
			for (int i = 0; i < hsvLyt.getChildCount(); i++) {
				ImageView img = (ImageView) hsvLyt.getChildAt(i);
				String path = String.valueOf(img.getTag());
				if (!path.isEmpty() && !"null".equals(path)) {
					imgPathList.add(String.valueOf(img.getTag()));
				}
			}
			if (mShareImgListener != null) {
				mShareImgListener.changedImgList(imgPathList);
			}
		}

		// Cleared on every touch-up, selected or not, which also stops the edge auto-scroll on its
		// next pass.
		seleced = false;

	}

	private void removeUselessItem() {
		try {
			for (int i = 0; i < hsvLyt.getChildCount(); i++) {
				ImageView img = (ImageView) hsvLyt.getChildAt(i);
				String path = String.valueOf(img.getTag());
				if (path.isEmpty() || "null".equals(path)) {
					hsvLyt.removeView(img);
					// Removing a child shifts later indices, so scanning starts again after each
					// removal. It ends once a full pass finds no empty or "null" tag.
					removeUselessItem();
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	private void handleMovingImg(MotionEvent event) {
		try {
			if (seleced) {
				float x = (float) event.getRawX();
				float y = (float) event.getRawY();
				// Keeps the finger's offset from the image corner fixed. A first touch at x=300
				// over an image whose left is 260 gives an offset of 40, so a finger at 500 puts
				// the copy at 460.
				int left = (int) (x - (firstMovedX - selectedImgRawLeft));
				movingImgVwParams.leftMargin = left;
				movingImgVwParams.topMargin = (int) (y - (firstMovedY - selectedImgRawTop));
				movingImgVw.setLayoutParams(movingImgVwParams);
				if (movingImgVwParams.topMargin + smallImgL > deleteLytTop) {
					// delete selected bitmap
					if (!vibrate) {
						vibrate = true;
						new VibratorUtil(mActivity).startVibrator();
					}
					deleteTxt.setText(mActivity
							.getString(R.string.release_to_delete_img));
				} else {
					vibrate = false;
					deleteTxt.setText(mActivity
							.getString(R.string.delete_img));
				}
				// No new reorder starts while a swap animation is running, so moves cannot stack
				// up.
				if (mChangeImgPosValueAnimator != null
						&& mChangeImgPosValueAnimator.isRunning()) {// animating
					return;
				}
				int selectedItemPosShouldBe = selectedItemPosShouldBe(left);
				// Being just before or just after its own slot (selectedPos or selectedPos + 1)
				// leaves the order unchanged. Any other slot means a move.
				if (selectedPos > selectedItemPosShouldBe
						|| selectedItemPosShouldBe > selectedPos + 1) {// need
																		// change
					// brand new ImageView with the same bitmap move to
					// the left side of selected ImageView
					new VibratorUtil(mActivity).startVibrator();
					oldSelecedImgVw = (ImageView) hsvLyt
							.getChildAt(selectedPos);
					ImageView mImageView = new ImageView(mActivity);
					mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					String path = String.valueOf(oldSelecedImgVw.getTag());
					mImageView.setTag(path);
					// The old view loses its tag and the new view takes it, so the path follows
					// the new position.
					oldSelecedImgVw.setTag("");
					// Starts at zero width and fully transparent; the swap animator works from
					// this start.
					LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(0,
							smallImgL);
					imgParams.gravity = Gravity.CENTER_VERTICAL;
					mImageView.setLayoutParams(imgParams);
					mImageView.setImageDrawable(oldSelecedImgVw.getDrawable());
					mImageView
							.setOnLongClickListener(new MyImgLongClickListener(
									hsv));
					mImageView.setOnTouchListener(new MyImgTouchListener(hsv));
					mImageView
							.setOnClickListener(new ImgClickListener(mImageView,
									bmpMap.get(path), false));
					mImageView.setAlpha(0.0f);
					if (selectedPos > selectedItemPosShouldBe) {
						hsvLyt.addView(mImageView, selectedItemPosShouldBe);
						selectedPos = selectedItemPosShouldBe;

					} else if (selectedItemPosShouldBe > selectedPos + 1) {
						hsvLyt.addView(mImageView, selectedItemPosShouldBe);
						// The emptied old view still sits before the insert point, so the item's
						// index, counting only live views, is one less than where it was inserted.
						selectedPos = selectedItemPosShouldBe - 1;
					}
					// shift old select Picture to right
					selecedImgVw = mImageView;
					mChangeImgPosValueAnimator = ValueAnimator
							.ofInt(0, 200);
					mChangeImgPosValueAnimator
							.setInterpolator(new DecelerateInterpolator(1.2f));
					mChangeImgPosValueAnimator.setDuration(250);
					mChangeImgPosValueAnimator.setRepeatCount(0);
					mChangeImgPosValueAnimator
							.addUpdateListener(new MyChangerImgPosAnimatorUpdateListener(
									mImageView, oldSelecedImgVw, 200));
					mChangeImgPosValueAnimator.start();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the index of the first child whose screen left is right of movingLeft. It returns
	 * the child count when none is, meaning past the end.
	 */
	private int selectedItemPosShouldBe(int movingLeft) {
		int r = hsvLyt.getChildCount();
		try {
			for (int i = 0; i < hsvLyt.getChildCount(); i++) {
				ImageView img = (ImageView) hsvLyt.getChildAt(i);
				int[] outLocation = new int[2];
				img.getLocationOnScreen(outLocation);
				if (movingLeft < outLocation[0]) {
					r = i;
					break;
				}
			}
		} catch (Exception e) {
		}
		return r;
	}

	private void handleHsvScroll() {
		try {
			if (seleced) {
				// Scroll the strip 10 px per tick while the dragged copy is within scrollEdge of
				// either screen side.
				if (movingImgVwParams.leftMargin < scrollEdge) {
					hsv.scrollBy(-10, 0);
				} else if (movingImgVwParams.leftMargin + smallImgL > screenWidth
						- scrollEdge) {
					hsv.scrollBy(10, 0);
				}
				if (scrollTs == 0) {
					mHandler.postDelayed(mScrollHsvRunnable, 3);
				} else {
					// Aims at one tick every 15 ms: if 6 ms have passed since the last tick, the
					// next comes in 9 ms. The delay never drops below 1 ms, and the first tick
					// comes after 3 ms.
					mHandler.postDelayed(mScrollHsvRunnable, Math.max(15
							- (System.currentTimeMillis() - scrollTs), 1));
				}
				scrollTs = System.currentTimeMillis();
			} else {
				mHandler.removeCallbacks(mScrollHsvRunnable);
			}
		} catch (Exception e) {
		}

	}

	private ScrollHsvRunnable mScrollHsvRunnable;
	private int smallImgL;
	private int hsvImgMargin;
	private int scrollEdge;

	private void recPointerInfo(MotionEvent event) {
		float x = (float) event.getRawX();
		float y = (float) event.getRawY();
		// -9999999 is the "no move yet" sentinel set by initialPointerInfo. The first move after
		// it fixes the drag origin.
		if (movedX == -9999999 || movedY == -9999999) {
			firstMovedX = x;
			firstMovedY = y;
		}
		movedX = x;
		movedY = y;
	}

	private void initialPointerInfo() {
		movedX = -9999999;
		movedY = -9999999;
	}

	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener l) {
		mDismissListener = l;
	}

	public void setSimpleImgMode(boolean simpleImgMode) {
		this.simpleImgMode = simpleImgMode;
	}

	public void setShareImgListener(ShareImgListener mShareImgListener) {
		this.mShareImgListener = mShareImgListener;
	}

	public void setBmpMap(ConcurrentHashMap<String, Bitmap> bmpMap) {
		this.bmpMap = bmpMap;
	}

	public void setSmallImgMap(ConcurrentHashMap<String, Bitmap> smallImgMap) {
		this.smallImgMap = smallImgMap;
	}

	public void setImgPathList(
			CopyOnWriteArrayList<String> imgPathList) {
		this.imgPathList = imgPathList;
	}

	private void getSentence() {
		try {
			String strUrl = mActivity.getString(R.string.sentences_url);
			String result = GetDataFromServer.getStringFromServer(strUrl);
			Message message = new Message();
			// The reply goes through mHandler as message 5, so the handler's thread does the UI
			// work.
			message.what = 5;
			message.obj = result;
			mHandler.sendMessage(message);
		} catch (Exception e) {
		}
	}

	private void showLocation() {
		// Types: -1 not decided yet, 0 off, 1 city, 2 city and district, 3 city and custom
		// description. -1 is resolved from the last fix, and any type whose strings are empty
		// falls back to off.
		if (locationType == -1) {
			if (location != null) {
				city = location.getCity();
				district = location.getDistrict();
				if (city != null && district != null && !city.isEmpty()
						&& !district.isEmpty()) {// show district
					locationType = 2;
					costumedAllAddressStr = StringUtil
							.removeCityTailWord(city) + " " + district;
					dialogLocationTxt.setText(costumedAllAddressStr);
					locationBtn.setImageResource(R.drawable.share_location1);
				} else {// off location
					locationType = 0;
					dialogLocationTxt.setText(mActivity
							.getString(R.string.no_location));
					locationBtn.setImageResource(R.drawable.share_location2);
				}
			} else {// off location
				locationType = 0;
				dialogLocationTxt.setText(mActivity
						.getString(R.string.no_location));
				locationBtn.setImageResource(R.drawable.share_location2);

			}
			// Only type 3 keeps the chosen POI id and shows the edit button; every other branch
			// clears it and hides the button.
			selectPoiIdInGaode = "";
			editLocationBtn.setVisibility(View.GONE);
		} else if (locationType == 0) {// off
			dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
			locationBtn.setImageResource(R.drawable.share_location2);
			selectPoiIdInGaode = "";
			editLocationBtn.setVisibility(View.GONE);
		} else if (locationType == 1 && !city.isEmpty()) {// set city only
			costumedAllAddressStr = StringUtil.removeCityTailWord(city);
			dialogLocationTxt.setText(costumedAllAddressStr);
			locationBtn.setImageResource(R.drawable.share_location1);
			customedDescStr = "";
			editLocationBtn.setVisibility(View.GONE);
			selectPoiIdInGaode = "";
		} else if (locationType == 2 && !city.isEmpty() && !district.isEmpty()) {// city and district
			costumedAllAddressStr = StringUtil.removeCityTailWord(city) + " "
					+ district;
			dialogLocationTxt.setText(costumedAllAddressStr);
			locationBtn.setImageResource(R.drawable.share_location1);
			customedDescStr = "";
			editLocationBtn.setVisibility(View.GONE);
			selectPoiIdInGaode = "";
		} else if (locationType == 3 && !city.isEmpty()
				&& !customedDescStr.isEmpty()) {// city and custom description
			costumedAllAddressStr = StringUtil.removeCityTailWord(city) + " "
					+ customedDescStr;
			editLocationBtn.setVisibility(View.VISIBLE);
			dialogLocationTxt.setText(costumedAllAddressStr);
			locationBtn.setImageResource(R.drawable.share_location1);
		} else {// off location
			locationType = 0;
			dialogLocationTxt.setText(mActivity.getString(R.string.no_location));
			locationBtn.setImageResource(R.drawable.share_location2);
			selectPoiIdInGaode = "";
			editLocationBtn.setVisibility(View.GONE);

		}
	}

	private void addShareBtns() {
		addShareButton(R.drawable.img_process_save, R.string.save_to_local, 0);
		addShareButton(R.drawable.img_process_card, R.string.share_img_card, 1);
		addShareButton(R.drawable.img_process_share_qq, R.string.qqfriend, 4);
	}

	private void addShareButton(int imgRes, int descpt, int pos) {

		// Text size is 2.6% of screen width in pixels, so 1080 px gives 28.08 px.
		float mTextSize = 0.026f * screenWidth;
		LinearLayout mView = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.filter_text_icon, null);
		LinearLayout containerLyt = (LinearLayout) mView
				.findViewById(R.id.filter_icon_container);
		int containerLytML;
		// The first button gets a wider left margin (6% versus 2.5% of width) so the row starts
		// with an inset.
		if (pos == 0) {
			containerLytML = (int) (screenWidth * 0.06f);
		} else {
			containerLytML = (int) (screenWidth * 0.025f);
		}

		ViewGroup.MarginLayoutParams containerLytParams = (ViewGroup.MarginLayoutParams) containerLyt
				.getLayoutParams();
		containerLytParams.setMargins(containerLytML, 0, 0, 0);
		containerLyt.setLayoutParams(containerLytParams);
		int mTextViewPT = (int) (0.008f * screenWidth);
		TextView mTextView = (TextView) containerLyt
				.findViewById(R.id.filter_descpt);
		mTextView.setText(mActivity.getString(descpt));
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setPadding(0, mTextViewPT, 0, 0);
		ImageButton shareIcon = (ImageButton) containerLyt
				.findViewById(R.id.filter_icon);
		shareIcon.setAlpha(0.75f);

		int shareIconMW = (int) (screenWidth * 0.035f);
		ViewGroup.MarginLayoutParams shareIconParams = (ViewGroup.MarginLayoutParams) shareIcon
				.getLayoutParams();
		shareIconParams.width = shareIconL;
		shareIconParams.height = shareIconL;
		shareIconParams.setMargins(shareIconMW, 0, shareIconMW, 0);
		shareIcon.setLayoutParams(shareIconParams);
		// Padding shrinks as screens widen and is clamped at 0. A 1080 px screen gives 7 - 5 = 2,
		// while 1400 px gives 0.
		int shareIconP = 7 - (int) (screenWidth * 0.005f);
		if (shareIconP <= 0) {
			shareIconP = 0;
		}
		shareIcon.setPadding(shareIconP, shareIconP, shareIconP, shareIconP);
		shareIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(
				imgRes, mActivity, 0.9f));
		shareIcon.setBackgroundResource(R.drawable.community_icon_shadow_circle);

		mTextView.setTextColor(0xff808080);
		// Icon and label share one listener, so tapping either acts alike. pos is the action code,
		// and codes 2 and 3 are not used here.
		ShareBtnListener listener = new ShareBtnListener(pos);
		shareIcon.setOnClickListener(listener);
		mTextView.setOnClickListener(listener);

		shareBtnsContainer.addView(mView);
	}

	private void showImgWithWordView() {
		try {
			// A card needs a non-blank comment; otherwise a toast asks for input. With no bitmap
			// nothing is shown, though the vibration still fires.
			if (!editMyComment.getText().toString().trim().isEmpty()) {
				MyApplication application = (MyApplication) mActivity
						.getApplication();
				new VibratorUtil(mActivity).startVibrator();
				if (myBitmap != null) {
					ImageWithWordsDialog mImageWithWordsDialog = new ImageWithWordsDialog(
							mActivity, myBitmap,
							editMyComment.getText().toString(), screenWidth,
							(int) (screenWidth * 0.16f),
							R.style.subview_dialog);
					mImageWithWordsDialog.setFullMode(navigationBarH,titleMarginTop);
					mImageWithWordsDialog.setIsCommentEmpty(false);
					mImageWithWordsDialog.setImgChangeable(false);
					mImageWithWordsDialog.setImgClickable(false);
					mImageWithWordsDialog.showDialog();
				}
			} else {
				MyToastUtil.showToast(
						mActivity,
						mActivity
								.getString(R.string.input_sth_before_create_card),
						screenWidth);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" if the comment cannot be read.
	 */
	public String getCommentStr() {
		String s = "";
		try {
			return StringUtil.removeExtraEnterAndSpace(editMyComment.getText()
					.toString().trim());
		} catch (Exception e) {
		}
		return s;
	}

	public void setMyLocation(AMapLocation l, String locatedDescStr) {
		// A null fix is ignored, and the previous location and description are kept.
		if (l != null) {
			location = l;
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			this.locatedDescStr = locatedDescStr;
		}
	}

}
