package com.community.subview;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import com.community.chat.SendLocationDialog;
import com.community.dialog.ChangeNameDialog;
import com.community.dialog.EditMyAddressDialog;
import com.community.dialog.VerifyDialog;
import com.community.dialog.VerifyShopDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.edmodo.cropper.CropImageView;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.StringUtil;
import com.my.other.ZoomImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;

public class SubViewMyInfo {
	private TextView nicknameTxtVw, sexTxtVw, addressTxtVw;
	
	private Bitmap mBmpIcon = null;
	private Bitmap mBmpBigIcon = null;
	private Bitmap mBmpBlurBigIcon = null;
	
	private String phoneStr;
    private MyHandler myHandler;
    private MyCmnySubViewHandler mMyCmnySubViewHandler;
    private int mImgvwMyUserIconL;
    
    /**
     * The handler holds only a weak reference, so pending messages do not keep this view alive.
     * Messages that arrive after it is collected are dropped.
     */
    private static class ProgressHandler extends Handler {
    	private WeakReference<SubViewMyInfo> reference;
    	public ProgressHandler(SubViewMyInfo owner) {
			reference = new WeakReference<SubViewMyInfo>(owner);
		}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		SubViewMyInfo view = reference.get();
    		if(view != null) {
    			view.handleProgress(msg);
    		}
    	}
    }
    
	private class MyVerifyListener implements VerifyDialog.VerifyListener {
		@Override
		public void verifySuccessfully() {
		}
	}

	private class MySendLocationListener implements SendLocationDialog.SendLocationListener {
		@Override
		public void sendLocation(final double lat, final double lon, final String title, final String adress, final String poiIdGaode, final String province, final String city) {
			if(!poiIdGaode.isEmpty()) {
				// The shop dialog opens 188 ms later, and only when a POI id was chosen.
				myHandler.postDelayed(new MyRunnable(lat, lon, title, adress, poiIdGaode, province, city), 188);
			}
		}
		
		class MyRunnable implements Runnable {
			private double lat, lon;
			private String title, adress, poiIdGaode, province, city;

			MyRunnable(double lat, double lon, String title, String adress, String poiIdGaode, String province, String city) {
				this.lat = lat; 
				this.lon = lon; 
				this.title = title; 
				this.adress = adress; 
				this.poiIdGaode = poiIdGaode; 
				this.province = province; 
				this.city = city;
			}
			
			@Override
			public void run() {
				VerifyShopDialog mRecommendPoiDialog = new VerifyShopDialog(mActivity);
				mRecommendPoiDialog.setParams(lat, lon, title, adress, poiIdGaode, province, city);
				mRecommendPoiDialog.showDialog();
			}
		}
	}
	
	private volatile Bitmap bmp;
	private Bitmap bmpBackup;
	private volatile boolean filterLock;
	private volatile boolean showBigIcon;
	
	private int screenWidth;
	private CommunityActivity mActivity;
	private int bmpW, bmpH;
	private CropImageView mCropImageView;
	private volatile Bitmap sketchCopy;
	
	private class MyOnChangeName implements ChangeNameDialog.OnChangeName {
		@Override
		public void change(String name) {
			if(name.isEmpty()) {
				nicknameTxtVw.setText("");
			} else {
				nicknameTxtVw.setText(name);
			}
		}
	}

	private class WaitForBlurImgRunnable implements Runnable {
		@Override
		public void run() {
			// Waits up to about one second for the blurred icon
			for(int i = 0; i < 20; ++i) {
				if(mBmpBlurBigIcon != null) {
					break;
				}
				try {
					Thread.sleep(50);
				} catch (Exception e) {}
			}
			// Message 7 is sent only if the blurred icon arrived within the wait. Otherwise the
			// tap has no effect.
			if(mBmpBlurBigIcon != null) {
				myHandler.sendEmptyMessage(7);
			}
		}
	}
	
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.commty_subview_setmyinfo_btn_logout:
				mActivity.showExitDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_title_back:
				mActivity.hideSubView();
				// The list data is refreshed after leaving this view.
				mActivity.updateListViewData5InUIThread(true, false);
				break;
				
			case R.id.commty_subview_setmyinfo_imgvw_content_edit_icon:
				if(mBmpIcon != null) {
					Bundle b = MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, phoneStr, phoneStr);
					String iconName = b.getString("iconName");
					
					// The large local image is stored under the icon name with "l" appended.
					if(HandleLocalBitmap.localIconBigImgExists(mActivity, iconName + "l")) {
						showBigIcon();
					} else if(mBmpBlurBigIcon == null && mBmpBigIcon == null) {
						Thread mThread = new Thread(new WaitForBlurImgRunnable());
						mThread.start();
					} else {
						showBigIcon();
					}
				}
				break;
				
			case R.id.commty_subview_setmyinfo_txtvw_content_edit_icon:
				showCameraAlbumDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_give_reward_btn:
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.level_explaination), screenWidth);
				break;
				
			case R.id.commty_subview_setmyinfo_txtvw_content_phone:
				showCopyPhoneDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_sex:
				// While getServerInfo is set, a second tap starts no new verify thread. Flag 1
				// comes from the sex button and flag 2 from the verify layout.
				if(!getServerInfo) {
					getServerInfo = true;
					Thread mThread = new Thread(new IfVerifyRunnable(SubViewMyInfo.this, 1));
					mThread.start();
				}
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_nickname:
				showEditNickNameDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_address:
				EditMyAddressDialog mEditMyAddress = new EditMyAddressDialog(mActivity, screenWidth, addressTxtVw.getText().toString());
				mEditMyAddress.setUpdateListener(new MyUpdateAddressListener());
				mEditMyAddress.showEditLocationDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_btn_content_introduce:
				showEditIntroduceDialog();
				break;
				
			case R.id.commty_subview_setmyinfo_verify_lyt:
				if(!getServerInfo) {
					getServerInfo = true;
					Thread mThread = new Thread(new IfVerifyRunnable(SubViewMyInfo.this, 2));
					mThread.start();
				}
				break;
				

			case R.id.commty_subview_setmyinfo_verify_shop_lyt:
				showVerifyShopOption();
				break;
			
			case R.id.commty_subview_setmyinfo_money_btn:
				clickMyMoney();
				break;
				
			case R.id.commty_subview_crop_btn_title_back:
				hideCropLyt();
				break;
				
			case R.id.commty_subview_crop_btn_title_confirm:
				try {
					// While filterLock is set, upload, rotate, flip and restore are all ignored.
					if(!filterLock) {
						if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
							Thread mThread = new Thread(new UploadIconRunnable());
							mThread.start();
						} else {
							MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
						}
					}
				} catch (Exception e) {
				}
				break;
				
			case R.id.commty_subview_crop_rotate_btn:
				try {
					if(!filterLock) {
						Bitmap filteredBmp = mCropImageView.getBitmap();
						filteredBmp = MyBitmapUtil.adjustPhotoRotation(filteredBmp, -90);
						// The source bitmap is rotated along with the displayed one so that
						// filters and restore stay aligned with what the user sees.
						bmp = MyBitmapUtil.adjustPhotoRotation(bmp, -90);
						// A -90 rotation swaps width and height, so the width can drop below the
						// screen. It is then scaled up evenly to fill it. For example, a width of
						// 720 on a 1080 screen gives a rate of 1.5 for both axes.
						if(filteredBmp.getWidth() < screenWidth) {
							float rate = (float) screenWidth / filteredBmp.getWidth();
							Matrix m = new Matrix();
							m.setScale(rate, rate);
							filteredBmp = Bitmap.createBitmap(filteredBmp, 0, 0, filteredBmp.getWidth(), filteredBmp.getHeight(), m, true);
						}
						
						if(bmp.getWidth() < screenWidth) {
							float rate = (float) screenWidth / bmp.getWidth();
							Matrix m = new Matrix();
							m.setScale(rate, rate);
							bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
						}
						
						mCropImageView.setImageBitmap(filteredBmp);
						// These are refreshed because rotation swaps the two sides.
						bmpW = bmp.getWidth();
						bmpH = bmp.getHeight();
						if(sketchCopy != null) {
							sketchCopy = MyBitmapUtil.adjustPhotoRotation(sketchCopy, -90);
						}
						resetFilterIconBmpAfterResetingCrop();
						showRestoreBtn(true);
					}
				} catch (Exception e) {
				}
				break;
				
			case R.id.commty_subview_crop_flip_btn:
				try {
					if(!filterLock) {
						Bitmap filteredBmp = mCropImageView.getBitmap();
						filteredBmp = MyBitmapUtil.flip1(filteredBmp);
						// A flip keeps the dimensions, so the crop window is kept. Rotation uses
						// setImageBitmap, which resets the crop.
						mCropImageView.setImageBitmapWithoutResetingCrop(filteredBmp);
						bmp = MyBitmapUtil.flip1(bmp);
						bmpW = bmp.getWidth();
						bmpH = bmp.getHeight();
						if(sketchCopy != null) {
							sketchCopy = MyBitmapUtil.flip1(sketchCopy);
						}
						resetFilterIconBmpWithoutResetingCrop();
						showRestoreBtn(true);
					}
				} catch (Exception e) {
				}
				
				break;

			case R.id.commty_subview_crop_restore_btn:
				try {
					if(!filterLock) {
						// The backup is copied as a mutable bitmap so later edits never change
						// bmpBackup itself.
						bmp = bmpBackup.copy(bmpBackup.getConfig(), true);
						bmpW = bmp.getWidth();
						bmpH = bmp.getHeight();
						// A restored image has no sketch filter, so the sketch copy is recycled
						// and dropped.
						if(sketchCopy != null) {
							sketchCopy.recycle();
							sketchCopy = null;
						}
						mCropImageView.setImageBitmap(bmp);
						resetFilterIconBmpAfterResetingCrop();
						setIconFilterBtnSelected(0);
						showRestoreBtn(false);
					}
				} catch (Exception e) {
				}
				
				break;
			}
		}
	}
	
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			return v.getText().toString().contains("\n") && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		}
	}

	
	private volatile boolean getServerInfo;
	private static class IfVerifyRunnable implements Runnable  {
		private WeakReference<SubViewMyInfo> reference;
		private int flag;
		public IfVerifyRunnable(SubViewMyInfo owner, int flag) {
			reference = new WeakReference<SubViewMyInfo>(owner);
			this.flag = flag;
		}
		
		@Override
		public void run() {
			reference.get().ifVerify(flag);
		}
	}
	
	private class MyUsrIconSubViewRunnable implements Runnable {
		MyUsrIconSubViewRunnable(String in, String url) {
			iconName = in;
			newIconUrl = url;
		}
		
		String iconName, newIconUrl;
		@Override
		public void run() {
			try {
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					// The size suffix uses the icon side length for both w_ and h_. For a side of
					// 120 it appends "@s_2,w_120,h_120,f_webp,q_100" to the icon URL.
					String iconUrl = (newIconUrl + "@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100");
					mBmpIcon = GetDataFromServer.getImageFromServer(iconUrl, mImgvwMyUserIconL);
					if(mBmpIcon != null) {	
						Message msg = new Message();
						msg.what = 1;
						mMyCmnySubViewHandler.sendMessage(msg);
						// Message 1 is posted before the file write, so the icon can show without
						// waiting for disk. Only a fetched user icon is cached under ".usrIcon"
						// plus its name.
						HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconName, mBmpIcon, Bitmap.CompressFormat.WEBP);
					} else {
						// The fallback default icon uses the same size suffix but is never written
						// locally, so the next load tries the user icon again.
						String defaultIconUrl = "http://cdn.app.example/default_icons/default_1.jpg" + "@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_100";
						mBmpIcon = GetDataFromServer.getImageFromServer(defaultIconUrl, mImgvwMyUserIconL);
						if(mBmpIcon != null) {	
							Message msg = new Message();
							msg.what = 1;
							mMyCmnySubViewHandler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {}
		}
	}
	
	private class MyUpdateAddressListener implements EditMyAddressDialog.UpdateListener {
		@Override
		public void finish(String address, String province, String city) {
			addressTxtVw.setText(address);
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.update_successfully), screenWidth);
			MyImageInfoHelper.setMyProAndCity2Local(mActivity, phoneStr, phoneStr, province, city);
		}
	}
	
	private class MySexClickListener implements android.view.View.OnClickListener {
		Dialog mAlertDialog;
		MySexClickListener(Dialog dialog) {
			mAlertDialog = dialog;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_select_sex_btn1:
				// Choosing the current value just closes the dialog. Without a network the dialog
				// stays open and a toast is shown.
				if(StringUtil.getSex("1").equals(sexTxtVw.getText().toString())) {
					dismisAlterDialog(mAlertDialog);
				} else {
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread2 = new Thread(new UpdateSexRunnable("1"));
						mThread2.start();
						dismisAlterDialog(mAlertDialog);
					} else {
						MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
					}
				}
				break;
			case R.id.dialog_select_sex_btn2:
				if(StringUtil.getSex("2").equals(sexTxtVw.getText().toString())) {
					dismisAlterDialog(mAlertDialog);
				} else {
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread2 = new Thread(new UpdateSexRunnable("2"));
						mThread2.start();
						dismisAlterDialog(mAlertDialog);
					} else {
						MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
					}
				}
				break;
			case R.id.dialog_select_sex_btn3:
				if(StringUtil.getSex("3").equals(sexTxtVw.getText().toString())) {
					dismisAlterDialog(mAlertDialog);
				} else {
					if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
						Thread mThread2 = new Thread(new UpdateSexRunnable("3"));
						mThread2.start();
						dismisAlterDialog(mAlertDialog);
					} else {
						MyToastUtil.showToast(mActivity, "网络不可用", screenWidth);
					}
				}
				break;
			}
		}
	}
	
	private class MyTouchClickListener implements ZoomImgTouchListener.TouchClickListener {
		@Override
		public void click(float scaleRate, float interX, float interY) {
			// A tap and a downward slide both send message 6. A long click sends 5.
			myHandler.sendEmptyMessage(0x6);
		}
		@Override
		public void downSlide(float interX, float interY) {
			myHandler.sendEmptyMessage(0x6);
		}
		@Override
		public void longClick() {
			myHandler.sendEmptyMessage(0x5);
		}
	}
}
