package com.community.subview;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.AlbumDialog;
import com.community.dialog.WithdrawDialog;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.my.other.MyBitmapUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.io.File;
import java.util.Timer;

import org.json.JSONArray;

public class SubViewMyInfo{

	
	private int screenWidth;
	private int navigationBarH;
	
	private File mFilePhoto;
	private AlbumDialog mAlbumDialog;
	private CommunityActivity mActivity;
	
	
	private Dialog selectSexDialog;
	private Dialog editIntroduceDialog;
	
	private ImageView mImgVwIcon;
	
	private Bitmap mBmpIcon = null;
	private Bitmap mBmpBigIcon = null;
	private Bitmap mBmpBlurBigIcon = null;
	
	private String phoneStr;
	private MyProgressDialog mMyProgressDialog;
	private MyCommunityItemInfo mMyCommunityItemInfo;
	private TextView sexTxtVw;
	private TextView introduceTxtVw;
	private int mImgvwMyUserIconL;
	
	
	private boolean requestLock;
	private JSONArray withdrawLog;
	private String customerServicePhone;
	private float moneyAvailable;
	
	
	/*
	 * set money
	 */
	private class MyChangeMoneyTxtInUsrInfoSubview implements ChangeMoneyTxtInUsrInfoSubview{
		/**
		 * Keeps the shown amount and the item info in step whenever the withdraw dialog changes
		 * the balance.
		 */
		@Override
		public void setMoney(float m){
			setMoneyText(m);
			mMyCommunityItemInfo.setMoney(m);
		}
	}
	
	
	private class SelectImageSourceListener implements View.OnClickListener{
		int pos;
		Dialog mDialog;
		SelectImageSourceListener(int pos,Dialog d){
			this.pos = pos;
			this.mDialog = d;
		}
		
		@Override
		public void onClick(View arg0) {
			try {
				switch (pos) {
				case 0:
					intentToAlbum(mDialog);
					break;
				case 1:
					intentToCamera(mDialog);
					break;

				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	
	
	
	/*
	 * camera
	 */
	private void intentToCamera(final Dialog mDialog){
		try {
			if(!PermissionsUtil.ifCameraPermissionGranted(mActivity)){
				// Without camera permission this only asks for it, under request code 8, and
				// leaves the option dialog open. The user has to tap again once permission is
				// granted.
				PermissionsUtil.requestCameraPermission(mActivity, 8, screenWidth);
			}else{
				if(mDialog!=null){
					mDialog.dismiss();
				}
				Intent imageCaptureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				// The photo path is kept in a field because the camera writes to it and the
				// activity result for request code 1 has to find it there. Every capture reuses
				// the same file name, so each one replaces the previous photo.
				mFilePhoto = new File(mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),"/.memoryCamera.png");
				Uri uri;
				if (Build.VERSION.SDK_INT >= 24) {
					imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					uri = FileProvider.getUriForFile(mActivity, "com.melvitro.memory.fileprovider", mFilePhoto);
				} else {
					uri = Uri.fromFile(mFilePhoto);
				}
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				mActivity.startActivityForResult(imageCaptureIntent, 1);
			}
		} catch (Exception e) {
		}
		
	}
	public void dismissAlbumDialog(boolean clearDismissListener,boolean anim) {
		try {
			mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7,10);
		} catch (Exception e) {
		}
	}
	
	
	
	/*
	 * album
	 */
	private void intentToAlbum(final Dialog mDialog) {
		try {
			if(!PermissionsUtil.ifStoragePermissionGranted(mActivity)){
				// Same pattern as the camera path, with storage permission and request code 7.
				PermissionsUtil.requestStoragePermission(mActivity, 7, screenWidth);
			}else{
				 if(mDialog!=null){
					mDialog.dismiss();
				 }
				 mAlbumDialog = mActivity.createAlbumDialog();
				 mAlbumDialog.setSimpleImgMode(true);
				 mAlbumDialog.setOperationFlag(2);
				 mAlbumDialog.showDialog();
			}
		} catch (Exception e) {
		}
	}
	
	private void showCameraAlbumDialog(){
		// Only one option dialog may open at a time across the app. This method sets the shared
		// flag and never clears it itself.
		if(!MyApplication.isShowingDialog){
			MyApplication.isShowingDialog = true;
			mActivity.setNavigationBarColor(0xFFF5F5F5);
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			int containerMT = (int)(screenWidth * 0.10F);
			int containerMB = (int)(screenWidth * 0.12F);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			float txtSize = 0;
			// Text size is a fraction of screen width in raw pixels, not sp. For a 1080 px wide
			// screen, level 1 gives 34.56 px and any value outside 1 to 3 gives 41.04 px.
			if(MyApplication.appTxtSize == 1){
				txtSize = screenWidth*0.032F;	
			}else if(MyApplication.appTxtSize == 2){
				txtSize = screenWidth*0.034F;	
			}else if(MyApplication.appTxtSize == 3){
				txtSize = screenWidth*0.036F;	
			}else{
				txtSize = screenWidth*0.038F;	
			}
			
			
			
			// The loop index is also the position given to SelectImageSourceListener, so 0 must
			// stay the album entry and 1 the camera entry.
			for(int i=0;i<2;i++){
				int p = (int)(screenWidth*0.045F);
				TextView textView = new TextView(mActivity);
				ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
				textView.setTextColor(csl);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				switch (i) {
				case 0:
					textView.setText("相册");
					break;
				case 1:
					textView.setText("拍照");
					break;

				default:
					break;
				}
				
				textView.setOnClickListener(new SelectImageSourceListener(i,mDialog));
				container.addView(textView);
			}
			
			mDialog.setContentView(mView);
			
			class MyDismiss implements DialogInterface.OnDismissListener{
				@Override
				public void onDismiss(DialogInterface arg0) {
					// Restores the navigation bar colour that was changed before the dialog
					// opened.
					mActivity.setNavigationBarColor(0xFFE8E8E8);
				}
			}
			mDialog.setOnDismissListener(new MyDismiss());
			
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (1.0F * screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				// From API 21 the dialog draws under a translucent navigation bar. The bottom
				// margin grows by navigationBarH so the last option is not hidden behind it.
				if (Build.VERSION.SDK_INT >= 21) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {
			}
			// The flag is handed to a task scheduled 333 ms later, which limits how often pop-ups
			// can open from quick repeated taps.
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			/* Timing is used to control the frequency of pop-up boxes*/
			new Timer().schedule(new MyApplication.SetShowDialogFlagTimeTask(),333);
			 
			
		}
	}
	
	
	
	
	/*Selection of male or female*/
	private void showSelectSexDialog(){
		// A fresh dialog is built whenever none is showing, so the sex options cannot stack on
		// repeated taps.
		if(selectSexDialog == null  || ( selectSexDialog!=null && !selectSexDialog.isShowing() )){
			mActivity.setNavigationBarColor(0xFFF5F5F5);
			int lytH = (int)(screenWidth*0.13F);
			View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_select_sex, null);
			
			
			RelativeLayout lyt1 = (RelativeLayout) mView.findViewById(R.id.dialog_select_sex_lyt1);
			RelativeLayout lyt2 = (RelativeLayout) mView.findViewById(R.id.dialog_select_sex_lyt2);
			RelativeLayout lyt3 = (RelativeLayout) mView.findViewById(R.id.dialog_select_sex_lyt3);
			
			ViewGroup.MarginLayoutParams lytParams1 = (ViewGroup.MarginLayoutParams) lyt1.getLayoutParams();
			lytParams1.height = lytH;
			lytParams1.topMargin = (int)(screenWidth*0.1F);
			
			ViewGroup.MarginLayoutParams lytParams2 = (ViewGroup.MarginLayoutParams) lyt2.getLayoutParams();
			lytParams2.height = lytH;

			ViewGroup.MarginLayoutParams lytParams3 = (ViewGroup.MarginLayoutParams) lyt3.getLayoutParams();
			lytParams3.height = lytH;
			lytParams3.bottomMargin = (int)(screenWidth*0.13F);
		
			lyt1.setLayoutParams(lytParams1);
			lyt2.setLayoutParams(lytParams2);
			lyt3.setLayoutParams(lytParams3);

			
			View mVwLine1 = mView.findViewById(R.id.dialog_select_sex_line1);
			View mVwLine2 = mView.findViewById(R.id.dialog_select_sex_line2);
			
			
			int lineMW = (int)(screenWidth*0.042F);

			ViewGroup.MarginLayoutParams mVwLineParams1 = (ViewGroup.MarginLayoutParams) mVwLine1.getLayoutParams();
			mVwLineParams1.height = 9;
			// Each row is lytH high. The dividers sit 4 px above the first and second row
			// boundaries: with a 1080 px screen, lytH is 140, so the lines start at 136 and 276.
			mVwLineParams1.setMargins(lineMW, lytH-4, lineMW, 0);
			mVwLine1.setLayoutParams(mVwLineParams1);
			
			ViewGroup.MarginLayoutParams mVwLineParams2 = (ViewGroup.MarginLayoutParams) mVwLine2.getLayoutParams();
			mVwLineParams2.height = 9;
			mVwLineParams2.setMargins(lineMW, lytH*2-4, lineMW, 0);
			mVwLine2.setLayoutParams(mVwLineParams2);
			
			
			Button btn1 = (Button) mView.findViewById(R.id.dialog_select_sex_btn1);
			Button btn2 = (Button) mView.findViewById(R.id.dialog_select_sex_btn2);
			Button btn3 = (Button) mView.findViewById(R.id.dialog_select_sex_btn3);
			
			
			float textSize = 0;
			if(MyApplication.appTxtSize == 1){
				textSize = screenWidth*0.031F;	
			}else if(MyApplication.appTxtSize == 2){
				textSize = screenWidth*0.033F;	
			}else if(MyApplication.appTxtSize == 3){
				textSize = screenWidth*0.036F;	
			}else{
				textSize = screenWidth*0.038F;	
			}
			
			int mDialogImgVwL1 = (int)(screenWidth*0.050F);
			int mDialogImgVwML = (int)(screenWidth*0.35F);
			int i1 = (int) (mDialogImgVwL1*1.75F+mDialogImgVwML);

			btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			btn3.setGravity(Gravity.CENTER);
			
			
			ImageView mImgVw1 = (ImageView) mView.findViewById(R.id.dialog_select_sex_imgvw1);
			ImageView mImgVw2 = (ImageView) mView.findViewById(R.id.dialog_select_sex_imgvw2);
			

			ViewGroup.MarginLayoutParams mImgVwParams1 = (ViewGroup.MarginLayoutParams) mImgVw1.getLayoutParams();
			mImgVwParams1.width = mDialogImgVwL1;
			mImgVwParams1.height = mDialogImgVwL1;
			mImgVwParams1.setMargins(mDialogImgVwML, 0, 0, 0);
			
			ViewGroup.MarginLayoutParams mImgVwParams2 = (ViewGroup.MarginLayoutParams) mImgVw2.getLayoutParams();
			mImgVwParams2.width = mDialogImgVwL1;
			mImgVwParams2.height = mDialogImgVwL1;
			mImgVwParams2.setMargins(mDialogImgVwML, 0, 0, 0);
			
			mImgVw1.setLayoutParams(mImgVwParams1);
			mImgVw2.setLayoutParams(mImgVwParams2);
			
			
			selectSexDialog = new Dialog(mActivity,R.style.bottom_dialog);
			selectSexDialog.setContentView(mView);
			class MyDismiss implements DialogInterface.OnDismissListener{
				@Override
				public void onDismiss(DialogInterface arg0) {
					mActivity.setNavigationBarColor(0xFFE8E8E8);
				}
			}
			selectSexDialog.setOnDismissListener(new MyDismiss());
			selectSexDialog.setCanceledOnTouchOutside(true);
			selectSexDialog.setCancelable(true);
			selectSexDialog.show();
			Window w = selectSexDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try{
				if(Build.VERSION.SDK_INT>=21){
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// Same navigation bar allowance as the image source dialog, applied to the
					// last row's bottom margin.
					lytParams3.bottomMargin = (int)(screenWidth*0.13F)+navigationBarH;
					lyt3.setLayoutParams(lytParams3);
				}
			}
			catch(Exception e){
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			
			
			// One listener serves all three buttons and receives the dialog so it can close it.
			MySexClickListener mySexClickListener = new MySexClickListener(selectSexDialog);
			btn1.setOnClickListener(mySexClickListener);
			btn2.setOnClickListener(mySexClickListener);
			btn3.setOnClickListener(mySexClickListener);

			
		}
	}
	
	
	
	private void dismisAlterDialog(Dialog a){
		if(a!=null){
			a.dismiss();
		}
	}
	
	
	
	/**
	 * Runs on a worker thread so bitmap scaling and file writes stay off the thread that handles
	 * messages.
	 */
	private class PutIcon2LocalRunnable implements Runnable{
		Bitmap bmp;
		PutIcon2LocalRunnable(Bitmap b){
			bmp = b;
		}
		@Override
		public void run() {
			try{
				// Two files are stored: a WEBP copy scaled to the activity's icon size, and the
				// full bitmap as PNG under the same name with "l" appended.
				Bitmap scaledBmp = MyBitmapUtil.scaleBitmap(bmp, mActivity.mImgvwMyUserIconL);
				HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon"+imgSaveToLocalName, scaledBmp, Bitmap.CompressFormat.WEBP);
			
				HandleLocalBitmap.putIconBmp2Local(mActivity, bmp, imgSaveToLocalName+"l", 2, Bitmap.CompressFormat.PNG, false);
			}
			catch(Exception e){
			}
		}
	}
	
	
	/*
	 * Handles progress and result messages
	 */
	private void handleProgress(Message msg){
		try{
			// Message codes: 1 show progress, 2 close it, 3 save icon, 4 upload failed, 5 upload
			// succeeded, 6 no network, 7 close crop, 8 show text in obj, 10 sex changed, 11
			// introduction changed, 13 open withdraw, 14 forbidden. Any exception is swallowed, so
			// a bad msg.obj type fails silently.
			switch (msg.what) {
			case 1:
				mMyProgressDialog.showProgress();
				break;

			case 2:
				mMyProgressDialog.closeProgressWithMinInterval();
				break;
				
			case 3:
				Thread t = new Thread(new PutIcon2LocalRunnable((Bitmap) msg.obj));
				t.start();
				break;
				
			case 4:
				mMyProgressDialog.closeProgressWithMinInterval();
				MyToastUtil.showToast(mActivity, "上传头像失败", screenWidth);
				break;
				
				
			case 5:
				try{
					String iconName = (String) msg.obj;
					// The stored icon URL is derived only from phoneStr, so every upload for this
					// user points at the same URL.
					String iconUrl = "https://usericons.example/"+phoneStr+"_icon.jpg";
					
					MyImageInfoHelper.setMyUserIconInfo2Local(mActivity, phoneStr, phoneStr, iconUrl, iconName);
					MyToastUtil.showToast(mActivity, "上传头像成功",screenWidth);
				
					mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(mBmpIcon, mImgvwMyUserIconL),mActivity));
					// Fades the new round icon in from transparent to opaque over 455 ms.
					ObjectAnimator objectAnimator= ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0,255);
					objectAnimator.setDuration(455);
					objectAnimator.start();
				}
				catch (Exception e) {
				}
				break;
				
			case 6:
				try{
					MyToastUtil.showToast(mActivity, "网络不可用",screenWidth);
					int retryCount = msg.arg1;
				}
				catch(Exception e){
				}
				break;
				
			case 7:
				mMyProgressDialog.closeProgressWithMinInterval();
				hideCropLyt();
				break;
				
			case 8:
				MyToastUtil.showToast(mActivity, (String)msg.obj,screenWidth);
				break;
				
			case 10:
				try{
					if(MyImageInfoHelper.getMyUserInfoFromLocal(mActivity, phoneStr, phoneStr).getString("iconUrl").contains("default")){
						// When the stored icon is still a default one, the cached big and blurred
						// bitmaps are recycled and nulled here. Nulling them keeps later code from
						// drawing a recycled bitmap.
						if(mBmpBlurBigIcon!=null){
							 mBmpBlurBigIcon.recycle();
							 mBmpBlurBigIcon = null;
						}
						if(mBmpBigIcon!=null){
							 mBmpBigIcon.recycle();
							 mBmpBigIcon = null;
						}
					}

					MyToastUtil.showToast(mActivity, "修改成功", screenWidth);
					String sexN = (String)msg.obj;
					String sexC = StringUtil.getSex(sexN);
					sexTxtVw.setText(sexC);
					MyImageInfoHelper.setMySexInfo2Local(mActivity, phoneStr, sexN, 1);
					
					mActivity.doAfterUpdateSex();
				}
				catch(Exception e){
				}
				break;
				
			case 11:
				try{
					MyToastUtil.showToast(mActivity, "修改成功", screenWidth);
					String i = (String)msg.obj;
					mMyCommunityItemInfo.setIntroduce(i);
					// A whitespace-only introduction shows as empty, but the untrimmed string is
					// still stored both in the item info and locally.
					if(i.trim().isEmpty()){
						introduceTxtVw.setText("");
					}
					else{
						introduceTxtVw.setText(i);
					}
					MyImageInfoHelper.setMyIntroduce2Local(mActivity, phoneStr, phoneStr, i);
					if(editIntroduceDialog!=null){
						editIntroduceDialog.dismiss();
					}
				}
				catch(Exception e){
				}
				break;
				
		
			case 14:
				mMyProgressDialog.closeProgressWithMinInterval();
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.forbidden), screenWidth);
				break;
				
			case 13:
				
				WithdrawDialog mWithdrawDialog = new WithdrawDialog(mActivity);
				mWithdrawDialog.setChangeMoneyTxtInUsrInfoSubview(new MyChangeMoneyTxtInUsrInfoSubview());
				mWithdrawDialog.setCustomerServicePhone(customerServicePhone);
				mWithdrawDialog.showDialog(moneyAvailable,withdrawLog);
				// The request lock is released only after the withdraw dialog is shown. The
				// balance is then written locally and shown from the same moneyAvailable value.
				requestLock = false;
				MyImageInfoHelper.changeMyMoney(mActivity, phoneStr, phoneStr, 0, moneyAvailable);
				setMoneyText(moneyAvailable);
				break;
				
			}
		}
		catch(Exception e){
		}
	}
}
