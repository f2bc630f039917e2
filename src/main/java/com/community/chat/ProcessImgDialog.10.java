package com.community.chat;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.community.dialog.AlbumDialog;
import com.community.dialog.ShareImgDialog;
import com.community.other.HandleLocalBitmap;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.control.MyHorizontalScrollView;
import com.my.control.MyViewPager;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class ProcessImgDialog {

	private CommunityActivity mActivity;
	private Dialog mDialog;
    private ShareImgDialog myShareDialog;
	private MyViewPager mViewPager;
	private LinearLayout selecterLyt;
	private MyPagerAdapter myPagerAdapter;
	private int screenWidth;
	private String shareTextString;
	private String shareTopic;
	private MyHorizontalScrollView hsv;
	private CopyOnWriteArrayList<String> imgPathList;
	private ShareImgDialog.ShareImgListener mShareImgListener;
	private boolean allowDownload;
	private ShareImgDialog.ShareLocationInfo locationInfo;
	private ShareImgDialog.ShareNearbyInfo nearbyInfo;
	private int maxShortImgL;
	private int selectedPos;
	private ImageView imgVw;
    private ConcurrentHashMap<String, Bitmap> bmpMap;
	private ConcurrentHashMap<Integer, View> posViewMap;
    private float movedX, movedY;

    private class MyViewPagerImgTouchListener implements View.OnTouchListener{
		
		private final float step = 1F;
		private long touchDownTs = 0;
		private Boolean showZoomDialog = false;
		private float downX = 0, upX = 0, downY = 0, upY = 0; 
		private float centerOf2PointX = 0, centerOf2PointY = 0;
		private volatile int downCount = 0;
		/**
		 * Once a second finger touches during a gesture, the pager stays locked until ACTION_UP.
		 */
		boolean neverTwoFinger = true;
		private volatile boolean animLock = false;
		private boolean isReGetPointsInfoBeforeMove = false;
		private float centerOfImgOffsetX = 0;
		private ViewGroup.MarginLayoutParams imgParams;
		private ImageView imgVw;
		private int position, size;
		
		/**
		 * size is read once here. Changed lists are picked up because getItemPosition forces every
		 * page to be recreated.
		 */
		MyViewPagerImgTouchListener(ImageView imgVw, int position){
			this.imgVw = imgVw;
			imgParams = (ViewGroup.MarginLayoutParams) imgVw.getLayoutParams();
			this.position = position;
			size = imgPathList.size();
		}

		/**
		 * Returns 1 for right, 0 for left and -1 when the move is within 1 px either way.
		 */
		private int moveToleftOrRight(MotionEvent event){
			int d = -1;
			float offsetX = event.getX() - centerOf2PointX;
			if (offsetX > 1) {
				/**move right*/
				d = 1;
			} else if (offsetX < -1) {
				/**move left*/
				d = 0;
			}
			return d;
		}

        private void setCenterOf2Points(MotionEvent event) {
            try {
                // With two or more fingers the midpoint of the first two pointers is used. Any
                // exception is swallowed and leaves the old center.
                if (downCount > 1) {
                    centerOf2PointX = (event.getX(0) + event
                            .getX(1)) / 2;
                    centerOf2PointY = (event.getY(0) + event.getY(1)) / 2;
                } else if (downCount == 1) {
                    centerOf2PointX = event.getX();
                    centerOf2PointY = event.getY();
                }
            } catch (Exception e) {
            }
        }
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
            long nowTs;
            // Masking drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
            // for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownTs = System.currentTimeMillis();
				downX = event.getRawX();
				downY = event.getRawY();
				showZoomDialog = false;
				downCount = 1;
				neverTwoFinger = true;
				setCenterOf2Points(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				neverTwoFinger = false;
				downCount++;
				nowTs = System.currentTimeMillis();
				// A second finger landing within 188 ms of the first opens the zoom dialog, but
				// only while the image sits unshifted and no snap-back animation runs;
				// showZoomDialog then stops the lifting finger from also counting as a tap.
				if (!animLock && imgParams.leftMargin == 0 && imgParams.rightMargin == 0 && nowTs - touchDownTs < 188) {
					showViewPagerZoomImgDialog();
					showZoomDialog = true;
					refreshImgLyt();
				}
				setCenterOf2Points(event);
				break;
			case MotionEvent.ACTION_MOVE:
				int direction = moveToleftOrRight(event);
				/**  the pager may scroll if 1.neverTwoFinger 2.downCount == 1 3.size > 1 and 4.(position in (0, size - 1)) or
				 * (position == 0 and move direction = left(0) and leftMargin == 0) or
				 * (position == size - 1 and move direction = right(1) and rightMargin == 0)*/
				if (neverTwoFinger && downCount == 1 && size > 1
						&& ((position != 0 && position != size - 1) || (position == 0 && direction == 0 && imgParams.leftMargin == 0)
						|| (position == size - 1 && direction == 1 && imgParams.rightMargin == 0))) {
					mViewPager.setScroll(true);
				} else {
					mViewPager.setScroll(false);
				}
				// The image itself is dragged only on the first or last page, and only while the
				// pager may not scroll, so the drag acts as an overscroll at the ends.
				if(mViewPager.getScroll() == true || (position != 0 && position != size - 1)){
					break;
				}
				handleTouchMove(event, position);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				isReGetPointsInfoBeforeMove = true;
				setCenterOf2Points(event);
				downCount--;
				break;
			case MotionEvent.ACTION_UP:
				if (!showZoomDialog) {
					try {
                        nowTs = System.currentTimeMillis();
						upX = event.getRawX();
						upY = event.getRawY();
						// A tap opens the zoom dialog when the finger moved less than 5% of the
						// screen width in under 288 ms, e.g. under 54 px on a 1080 px wide screen.
						if (Math.sqrt(Math.pow(upY - downY, 2) + Math.pow(upX - downX, 2)) < 0.05F * screenWidth && nowTs - touchDownTs < 288) {
							showViewPagerZoomImgDialog();
						}
					} catch (Exception e) {
					}
				}
				// Pager scrolling is always re-enabled when the gesture ends.
				mViewPager.setScroll(true);


				refreshImgLyt();
				setCenterOf2Points(event);
				touchDownTs = 0;
				downCount = 0;
				break;
			}
			// Returning false lets the view's own touch handling run. The image is clickable, so
			// it keeps receiving the rest of the gesture.
			return false;
		}

		private void refreshImgLyt() {
			try {
				if (imgParams.leftMargin != 0) {
					int leftMargin = imgParams.leftMargin;
					imgParams.leftMargin = 0;
					imgParams.rightMargin = 0;
					imgVw.setLayoutParams(imgParams);
					centerOfImgOffsetX = 0;
					animLock = true;
					// Margins are reset before the animation starts from the old offset, so the
					// view glides back to where its layout already is. animLock blocks drags and
					// the zoom gesture for the 350 ms.
					TranslateAnimation mTranslateAnimation = new TranslateAnimation(leftMargin, 0, 0, 0);
					mTranslateAnimation.setInterpolator(new DecelerateInterpolator());
					mTranslateAnimation.setDuration(350);
					mTranslateAnimation.setAnimationListener(new RefreshAnimListener());
					imgVw.startAnimation(mTranslateAnimation);
				}
			} catch (Exception e) {
			}
		}

		private void handleTouchMove(MotionEvent event, int pos) {
			try {
				if (animLock) {
					setCenterOf2Points(event);
					return;
				}
				// After a finger lifts, the reference center is taken again so the remaining
				// finger does not make the image jump.
				if (isReGetPointsInfoBeforeMove) {
					setCenterOf2Points(event);
					isReGetPointsInfoBeforeMove = false;
				}

				float pointX = 0;
				event.getX();
				if (downCount == 1) {
					pointX = event.getX();
				} else {
					pointX = (event.getX(0) + event.getX(1)) / 2;
				}

				float offsetX = pointX - centerOf2PointX;

				if (Math.abs(offsetX) > 1) {
					// Damping shrinks as the image moves away from center: 0.6 at rest, 0.3 at
					// half the screen width. With a 1080 px screen and a 540 px offset, a 10 px
					// finger move shifts the image 3 px.
					float rate = 0.6F * (1 - Math.abs(centerOfImgOffsetX) / screenWidth);
					centerOfImgOffsetX += offsetX * rate;

                    // The first page may only move right and the last only left, toward where no
                    // page exists. A single image is not clamped.
                    if (size != 1) {
						if (pos == 0) {
							centerOfImgOffsetX = Math.max(0, centerOfImgOffsetX);
						} else if (pos == size - 1) {
							centerOfImgOffsetX = Math.min(0, centerOfImgOffsetX);
						}
					}
				}
				if (imgParams.leftMargin != (int) centerOfImgOffsetX) {
					imgParams.leftMargin = (int) centerOfImgOffsetX;
					// rightMargin mirrors leftMargin so the image keeps its width and is only
					// shifted.
					imgParams.rightMargin = -(int) centerOfImgOffsetX;
					imgVw.setLayoutParams(imgParams);
				}
				setCenterOf2Points(event);
			} catch (Exception e) {
			}
		}

		private class RefreshAnimListener implements Animation.AnimationListener {

			@Override
			public void onAnimationStart(Animation animation) {
				animLock = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animLock = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

		}
	}

	/**
	 * Static, and holding only a weak reference, so queued messages do not keep the dialog alive.
	 */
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
			ProcessImgDialog mProcessImgDialog = reference.get();
			if (mProcessImgDialog != null) {
				mProcessImgDialog.handleViewPagerImg(imgVw, msg);
			}
		}
	}
    
    /**
     * Runs on its own thread, handing the page's handler and path to getViewPagerImg.
     */
    private static class ViewPagerImgRunnable implements Runnable {

        private ViewPagerImgHandler mHandler;
        private WeakReference<ProcessImgDialog> reference;
        private String path;

        ViewPagerImgRunnable(ViewPagerImgHandler mHandler, String path, ProcessImgDialog mProcessImgDialog) {
            this.mHandler = mHandler;
            this.path = path;
            reference = new WeakReference<>(mProcessImgDialog);
        }

        @Override
        public void run() {
            reference.get().getViewPagerImg(mHandler, path);
        }
    }

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			try {
				container.removeView((View) object);
				// posViewMap holds only pages the pager currently keeps.
				posViewMap.remove(position);
			} catch (Exception e) {
			}
		}

        @Override
        public View instantiateItem(ViewGroup container, int pos) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.view_pager_item, null, true);
            try {
                String path = imgPathList.get(pos);

	            view.setBackgroundColor(0xffe8e8e8);
            	ImageView imageView = (ImageView) view.findViewById(R.id.view_pager_item_img);
            	imageView.setOnTouchListener(new MyViewPagerImgTouchListener(imageView, pos));
	            imageView.setTag(path);
                imageView.setClickable(true);
	            if (bmpMap.containsKey(path)) {
                    imageView.setImageBitmap(bmpMap.get(path));
	            } else {

			        imageView.setImageDrawable(null);

                    // Only the first page gets a quarter-size bitmap at once, so something shows
                    // while the full image loads on the thread.
                    if (pos == 0) {
                        Bitmap mBmp = HandleLocalBitmap.getSystemImg(mActivity, path, (maxShortImgL / 4), true, false);
                        if (mBmp != null) {
                            imageView.setImageBitmap(mBmp);
                        }
                    }

                    ViewPagerImgHandler mViewPagerImgHandler = new ViewPagerImgHandler(ProcessImgDialog.this, imageView);
                    new Thread(new ViewPagerImgRunnable(mViewPagerImgHandler, path, ProcessImgDialog.this)).start();
                }

                container.addView(view);
                posViewMap.put(pos, view);
            } catch (Exception e) {
                MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page after the image list
            // changes.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imgPathList.size();
        }

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as its key.
			return arg0 == arg1;
		}

		
		
	}
	
    private class MyPreCropViewListener implements ImgProcessBtnListener {

		@Override
		public void confirm(Bitmap b) {
			cropConfirm(b);
		}

		@Override
		public void close(String text, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo info, ShareImgDialog.ShareNearbyInfo nearbyInfo) {}

		@Override
		public void close() {
			mDialog.dismiss();
		}
		
	}

	private class MyShareViewListener implements ImgProcessBtnListener {

		@Override
		public void confirm(Bitmap b) {
			try {
				AlbumDialog mAlbumDialog = mActivity.getAlbumDialog();
				if (mAlbumDialog != null) {
					mAlbumDialog.dismissDialog(false, false);
				}
				if (myShareDialog != null)
					myShareDialog.dismissDialog(false);
				// Nulled after dismissing, so a later confirm skips it.
				if (mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void close(String text, String topic, boolean allowDownload, ShareImgDialog.ShareLocationInfo locationInfo, ShareImgDialog.ShareNearbyInfo nearbyInfo) {
			// Only stores the share settings. Nothing is sent here.
			shareTextString = text;
			shareTopic = topic;
			ProcessImgDialog.this.allowDownload = allowDownload;
			ProcessImgDialog.this.locationInfo = locationInfo;
			ProcessImgDialog.this.nearbyInfo = nearbyInfo;

		}

		@Override
		public void close() {
		}

	}

	private class MySmallImgTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        try {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                    hsv.setScroll(true);
	                    recPointerInfo(event);
	                    break;
	                case MotionEvent.ACTION_POINTER_DOWN:
	                    recPointerInfo(event);
	                    break;
	                case MotionEvent.ACTION_UP:
	                    touchUp();
	                    break;
	                case MotionEvent.ACTION_POINTER_UP:
	                    recPointerInfo(event);
	                    break;
	                case MotionEvent.ACTION_MOVE:
	                    // When either stored coordinate holds -9.999999E06F, the pointer info is
	                    // recorded before the move is handled.
	                    if (movedX == -9.999999E06F || movedY == -9.999999E06F) {
	                        recPointerInfo(event);
	                    }
	                    handleMovingImg(event);
	                    break;
	            }
	        } catch (Exception e2) {
	        }
			return false;
		}
	}

    private class MyShareImgListener implements ShareImgDialog.ShareImgListener {

		@Override
		public void changedImgList(CopyOnWriteArrayList<String> imgList) {
			try {
                if (imgList.size() > 1) {

                    selecterLyt.removeAllViews();
                    for (int i = 0; i < imgList.size(); i++) {
					// Indicator dots are 1% of the screen width with 1.2% side margins, e.g. 10 px
					// dots and 12 px margins on a 1080 px screen.
					int l = (int) (screenWidth * 0.01F);
					int mW = (int) (screenWidth * 0.012F);
					View view = new View(mActivity);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(l, l);
					params.setMargins(mW, 0, mW, 0);
					view.setLayoutParams(params);
					if (i == 0) {
						view.setBackgroundResource(R.drawable.viewpager_selected);
                    } else {
						view.setBackgroundResource(R.drawable.viewpager_unselected);
					}
					selecterLyt.addView(view);
					// selectedPos returns to 0 to match the first dot and setCurrentItem(0) below.
					selectedPos = 0;
					}
					selecterLyt.setVisibility(View.INVISIBLE);
                } else {
					selecterLyt.setVisibility(View.INVISIBLE);
				}

                // The adapter is notified before the current item is set, so the pager already
                // knows the new count.
                myPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
                refreshHsvImg();

                if (mShareImgListener != null) {
					mShareImgListener.changedImgList(imgList);
				}

				refreshAddImgBtn();
			} catch (Exception e) { }
		}
    }

	public interface ProcessImgListener {
        void confirmImg(Bitmap b);

        void completed();

        void sendImg(Bitmap b, String topic, ImageView imgView, boolean allowDownload, boolean allowWatermark, String text,
                String encryption);

        void clearBurnImgList();
    }

}
