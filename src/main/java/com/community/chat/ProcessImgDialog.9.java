package com.community.chat;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.DiscussDialog;
import com.community.dialog.SearchImgDialog;
import com.community.dialog.ShareImgDialog;
import com.selnerel.process.ImgProcessBtnListener;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

/**
 * 图片处理dialog
 *
 */
public class ProcessImgDialog {

	private CommunityActivity mActivity;
	private DiscussDialog.DiscussImgListener mDiscussImgListener;
	private SearchImgDialog.RefreshSearchImgListenr mRefreshSearchImgListenr;
	private int screenWidth;
	private Dialog mDialog;

	private RelativeLayout titleBarLyt;
	
	private Bitmap bmp;   //非多图的时候，会用这个
	
	private CopyOnWriteArrayList<String> imgPathList;
	private ConcurrentHashMap<String, Bitmap> bmpMap;
	
	private boolean simpleImgMode;
	
	private ConcurrentHashMap<String, Bitmap> smallImgMap;
	
	
	private int status;
	private RelativeLayout mainContainer;
	
	private String shareTextString;
	private String shareTopic;
	private boolean allowDownload;
	private ShareImgDialog.ShareNearbyInfo nearbyInfo;
	private ShareImgDialog.ShareLocationInfo locationInfo;
	private boolean topicFixed;
	private String topicContent;
	private ShareImgDialog myShareDialog;

	/**
	 * Largest allowed ratio of an image's long side to its short side before cropping is required.
	 */
	private float maxLongShortRate;
	
	private int navigationBarH;

	private int titleMarginTop;
	
	private int flag;
	
	private volatile boolean deleteAnim;  //表示正在删除图片的那个动画
	private volatile boolean movingImgBackSelectItem;  //手指左右拖动图片的时候，如果越界，会弹回原位，在弹回的过程中，不响应 page切换事件
	
	private ImgProcessBtnListener addEmojiListener;
	
	private boolean burn;
	private JSONObject answer;
	
	
	/**
	 * 返回键监听
	 */
	private class MyOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-up of Back is handled, so one press acts once; returning true keeps the
			// dialog's default Back handling from also closing it.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				// 重写Back【返回键】所执行的相关操作

				if (status == 0) {
					// With flag 3 the user is asked before the dialog closes.
					if (flag == 3) {
						showDismissRemindDialog();
					}else {
						mDialog.dismiss();
					}
				}else if (status == 1) {
					// Statuses 1 and 3 have a subview open, so Back closes only that subview.
					hideSubview();
				}else if (status == 2) {
					mDialog.dismiss();
				}else if (status == 3) {
					hideSubview();
				}
				return true;
			}
			return false;
		}
	}
		
	//页码监听
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			//未在删除动画，如果是在动画中，就不需要下面的动作了。
			try {
				// While an image is being deleted or a dragged image springs back, page changes do
				// not move the thumbnail strip selection.
				if (!deleteAnim && !movingImgBackSelectItem) {
					setSelectedImgInHsv(position, true);
					scrollHsvTo(position);
				}
				if (movingImgBackSelectItem) {
					// A page change during the spring-back cancels it, so the image is not snapped
					// back afterwards.
					movingImgBackSelectItem = false; //由于在弹回过程中，滑动了page，所以不再弹回原位了
				}
			}catch (Exception e) {
			}
		}
	}
	
	//异步任务
	private static class CreatePdfRunnable implements Runnable {
		/**
		 * A weak reference keeps the background thread from holding the dialog alive.
		 */
		private WeakReference<ProcessImgDialog> reference;
		CreatePdfRunnable(ProcessImgDialog s){
			reference = new WeakReference<ProcessImgDialog>(s);
		}
		public void run() {
			reference.get().runCreatePdf();
		}
	}
	
	//异步任务
	private static class CreateLongImgRunnable implements Runnable {
		private WeakReference<ProcessImgDialog> reference;
		int h;
		CreateLongImgRunnable(ProcessImgDialog s, int h){
			reference = new WeakReference<ProcessImgDialog>(s);
			
			this.h = h;
		}
		public void run() {
			reference.get().runCreateLongImg(h);
		}
	}
	
	
    private static class QuestionRunnable implements Runnable {
    	private WeakReference<ProcessImgDialog> reference;
    	Bitmap tranBitmap;
    	QuestionRunnable(ProcessImgDialog mChatImgBigDialog, Bitmap tranBitmap){
    		reference = new WeakReference<ProcessImgDialog>(mChatImgBigDialog);
    		this.tranBitmap = tranBitmap;
    	}
		public void run() {
			reference.get().runQuestion(tranBitmap);
		}
	}


	private class SubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener {
		
		@Override
		public void onDismiss() {
			try {
				
				if (mainContainer != null && titleBarLyt != null) {
					// Clearing first keeps the slide-in from mixing with a slide-out that may
					// still be running on the container.
					mainContainer.clearAnimation();
					Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity,
							R.anim.subview_left_in);
					mainContainer.startAnimation(mAnimLeftIn);
					
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
					alphaAnimation.setDuration(180L);
					titleBarLyt.startAnimation(alphaAnimation);
				}
			}catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * 监听点击事件
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
				case R.id.chat_img_process_title_bar_second_right_btn:
					if (14 == flag) {
						//预览长图
						showPreViewLongImg();
					}
					break;
		
				case R.id.basic_img_process_title_bar_extract_img_txt:
					new VibratorUtil(mActivity).startVibrator();
					extractTxt();
					break;
					
				case R.id.basic_img_process_title_bar_save_imgbtn:
					//保存图片
					saveImg();
					break;
					
				case R.id.basic_img_process_title_bar_share_lyt:
					new VibratorUtil(mActivity).startVibrator();	

					
					if (flag == 22 || flag == 23) {
						//将原图交给讨论组
						if (simpleImgMode && bmp != null) {
							int w = bmp.getWidth();
							int h = bmp.getHeight();
							// Ratio of the long side to the short side, independent of
							// orientation; above maxLongShortRate the image must be cropped before
							// it can be handed over.
							float rate = ((float) (Math.max(w, h))) / ((float) (Math.min(w, h)));
							if (rate > maxLongShortRate) {
								showCropView();
								return;
							}
							// Images whose longest side is 250 px or less are refused with a toast
							// and the dialog stays open.
							if (Math.max(w, h) > 250) {
								
								if (flag == 22) {
									// Only flag 22 closes the album dialog first, and the same
									// condition tells addImg which source the image came from.
									mActivity.getAlbumDialog().dismissDialog(true, false);
								}
								
								if (mDiscussImgListener != null) {
									// The listener gets a mutable copy, so it does not share the
									// bitmap the dialog still holds in bmp.
									mDiscussImgListener.addImg(bmp.copy(bmp.getConfig(), true), flag == 22);
								}
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
								}
							}else {
								MyToastUtil.showToast(mActivity, "\u56fe\u7247\u592a\u5c0f\u4e86", screenWidth);
							}
						}
						// Flags 22 and 23 always end here, so they never reach the network check
						// below.
						return;
					}
					
					// Every remaining flag needs the network, so this is checked before any of
					// them runs.
					if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
						return;
					}
					
					
					if (14 == flag) {
						// A long image needs at least two images.
						if (imgPathList.size() == 1) {
							MyToastUtil.showToast(mActivity, mActivity.getString(R.string.only_one_img), screenWidth);
							return ;
						}
						// chk stays true only if every path in imgPathList has a loaded bitmap in
						// bmpMap and none is too long; otherwise no long image is built.
						boolean chk = true; int h = 0;
						for (int i=0; i<imgPathList.size(); i++) {
							String imgPath = imgPathList.get(i);
							Bitmap bmp = bmpMap.get(imgPath);
							if (bmp == null) {
								chk = false;
								break;
							}else {
								int w = bmp.getWidth();
								int h1 = bmp.getHeight();
								float rate = ((float) (Math.max(w, h1))) / ((float) (Math.min(w, h1)));
								if (rate > maxLongShortRate) {
									chk = false;
									// Opens cropping at the first image that is too long; later
									// images are not checked until this one is fixed.
									showMutiImgCropView(i);
									break;
								}
								// Each image's height is scaled to a 1080 px width and added up,
								// with integer division truncating per image; for example 1080x720
								// adds 720 and 540x960 adds 1920, so h = 2640.
								h += 1080 * bmp.getHeight() / bmp.getWidth();
							}
						}
						if (chk) {
							new Thread(new CreateLongImgRunnable(ProcessImgDialog.this, h)).start();
						}
					}else if (flag == 20) {
						//弹出对话框 图片发送到那个聊天
						ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
						mShareChatListSemiDialog.setContentType(50);
						mShareChatListSemiDialog.setBitmap(bmp.copy(bmp.getConfig(), true));

						mShareChatListSemiDialog.showDialog();
					}else if (flag == 19) {
						//pdf
						new Thread(new CreatePdfRunnable(ProcessImgDialog.this)).start();
					}else if (flag == 10) {
						if (addEmojiListener != null) {
							try {
								int w = bmp.getWidth();
								int h = bmp.getHeight();
								int shortV = Math.min(w, h);
								// Integer cross-multiplication tests whether the long side over
								// the short side exceeds 16/9 without floats; 1600x900 gives 14400
								// vs 14400 and passes, while 1700x900 gives 15300 and is rejected.
								if (Math.max(w, h) * 9 > shortV * 16) {   //长宽比不超过16:9
									MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_too_long), screenWidth);
									return;
								}else if (shortV < 200) {
									MyToastUtil.showToast(mActivity, mActivity.getString(R.string.img_crop_too_small), screenWidth);
									return;
								}
								if (mDialog != null) {
									mDialog.dismiss();
									mDialog = null;
								}
								// Unlike the other paths, bmp is passed without copying, after the
								// dialog has been dismissed.
								addEmojiListener.confirm(bmp);
							}catch (Exception e) {}
						}
					}else if ((18 == flag) || 21 == flag) {
						// A cached answer is shown directly; only without one is the question work
						// started on a background thread.
						if (answer != null) {
							showQuestionDialog();
						}else {
							if (bmp != null) {
								new Thread(new QuestionRunnable(ProcessImgDialog.this, bmp)).start();
							}
						}
					}else if (burn) {
						showBurnHintDialog();
					}else {
						sendImg();
					}
					break;
					
					
				case R.id.chat_img_process_title_bar_share_txt:
					
					if (simpleImgMode) {
						if (bmp != null) {
							myShareDialog = new ShareImgDialog(mActivity, navigationBarH, titleMarginTop);
							myShareDialog.setMyLocation(mActivity.getAMapLocation(), mActivity.getLocatedDescStr());
							myShareDialog.setDismissListener(new SubViewDismissListener());
							myShareDialog.setImgProcessBtnListener(new MyShareViewListener());
							myShareDialog.setTypingContent(shareTextString, shareTopic, allowDownload, locationInfo, nearbyInfo);
							
							if (topicFixed) {
								myShareDialog.setTopicFixed(topicContent);
								myShareDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
							}
							
							// Single-image mode passes the bitmap itself; the multi-image path
							// passes null and supplies the path list and bitmap maps instead.
							myShareDialog.showDialog(bmp, true);
							
							if (mainContainer != null && titleBarLyt != null) {
								Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
										R.anim.subview_left_out);
								mAnimLeftOut.setStartOffset(0);
								mainContainer.startAnimation(mAnimLeftOut);
								
								AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
								alphaAnimation.setDuration(288L);
								titleBarLyt.startAnimation(alphaAnimation);
							}	
						}
						return ;
					}
					
					//检查每张图片的长宽比，超出则进入裁剪
					boolean checked = true;
					for (int i=0; i<imgPathList.size(); i++) {
						String imgPath = imgPathList.get(i);
						Bitmap bitmap = bmpMap.get(imgPath);
						if (bitmap == null) {
							checked = false;
							break;
						}
						int w = bitmap.getWidth();
						int h = bitmap.getHeight();
						if ((float) Math.max(w, h) / Math.min(w, h) > maxLongShortRate) {
							showMutiImgCropView(i);
							checked = false;
							break;
						}
					}
					
					// The share view is not opened while another dialog is already showing.
					if (checked && !MyApplication.isShowingDialog) {
						myShareDialog = new ShareImgDialog(mActivity, navigationBarH, titleMarginTop);
						myShareDialog.setSimpleImgMode(simpleImgMode);
						myShareDialog.setImgPathList(imgPathList);
						myShareDialog.setShareImgListener(new MyShareImgListener());
						myShareDialog.setBmpMap(bmpMap);
						myShareDialog.setSmallImgMap(smallImgMap);
						myShareDialog.setMyLocation(mActivity.getAMapLocation(), mActivity.getLocatedDescStr());
						myShareDialog.setDismissListener(new SubViewDismissListener());
						myShareDialog.setImgProcessBtnListener(new MyShareViewListener());
						myShareDialog.setTypingContent(shareTextString, shareTopic, allowDownload, locationInfo, nearbyInfo);
						
						if (topicFixed) {
							myShareDialog.setTopicFixed(topicContent);
							myShareDialog.setRefreshSearchImgListenr(mRefreshSearchImgListenr);
						}
						
						myShareDialog.showDialog(null, true);
						
						if (mainContainer != null && titleBarLyt != null) {
							Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity,
									R.anim.subview_left_out);
							mAnimLeftOut.setStartOffset(0);
							mainContainer.startAnimation(mAnimLeftOut);
							
							AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
							alphaAnimation.setDuration(288L);
							titleBarLyt.startAnimation(alphaAnimation);
						}
					}
					break;
								
				case R.id.chat_img_process_bottom_child_imgbtn1:
				case R.id.chat_img_process_bottom_child_txt1:
					//剪切按钮
					showCropView();
					break;
					
				case R.id.chat_img_process_bottom_child_imgbtn2:
				case R.id.chat_img_process_bottom_child_txt2:
					//滤镜
					showFilterView();
					break;
				
				case R.id.chat_img_process_bottom_child_imgbtn3:
				case R.id.chat_img_process_bottom_child_txt3:
					//签名
					showImgSignDialog();
					break;
				
				case R.id.chat_img_process_bottom_child_imgbtn4:
				case R.id.chat_img_process_bottom_child_txt4:
					//加字
					showAddTxtToImgDialog();
					break;
					
				case R.id.chat_img_process_bottom_child_imgbtn5:
				case R.id.chat_img_process_bottom_child_txt5:
					//mosaic display
					showMosaicDialog();
					break;
					
					
				default:
					break;
			}	
		}
	}
	
}
