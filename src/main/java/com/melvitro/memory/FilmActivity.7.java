package com.melvitro.memory;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelnoren.subtitle.DrawSubtitle;
import com.pelnoren.subtitle.Film3Subtitle1;
import com.pelnoren.subtitle.Film3Subtitle2;
import com.pelnoren.subtitle.Film3Subtitle3;
import com.pelnoren.subtitle.Film3Subtitle4;
import com.pelnoren.subtitle.FilmDataAdmin;
import com.pelnoren.subtitle.MySubTitle;
import com.my.control.BaseActivity;
import java.util.ArrayList;
import java.util.Random;

public class FilmActivity extends BaseActivity implements OnLongClickListener, OnClickListener{

	private Context mContext;
	//屏幕宽度
	public int screenRealWidth;
	public FilmDataAdmin mData;
	public Typeface mTypeface;

	// 弹出窗口
	private void showWarnDialog(String warnTextC, int flag) {
		View mView = (View) getLayoutInflater().inflate(R.layout.dialog_warning,
				null);

		// All icon sizes and margins are fractions of the screen width. At a width of 1080 the
		// icon is 75 px square, with 48 px above it and 17 px below.
		int mImgVwMatginT = (int) (screenRealWidth * 0.045f);
		int mImgVwMatginB = (int) (screenRealWidth * 0.016f);
		int mImgVwL = (int) (screenRealWidth * 0.070f);
		ImageView mImgVw = (ImageView) mView
				.findViewById(R.id.film3_dialog_icon);
		MarginLayoutParams mImgVwParams = (MarginLayoutParams) mImgVw
				.getLayoutParams();
		mImgVwParams.width = mImgVwL;
		mImgVwParams.height = mImgVwL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);

		int padding = (int)(screenRealWidth * 0.007f);
		// Flag 1 shows icon1 dimmed to 0.8 alpha with padding. Flag 2 shows icon3 with no padding.
		// Every other flag shows icon1 with padding at full alpha.
		switch (flag) {
		case 1 :
				mImgVw.setImageResource(R.drawable.film3_dialog_icon1);
				mImgVw.setAlpha(0.8f);
				mImgVw.setPadding(0, padding, 0, padding);
			break;
		case 2 :
			mImgVw.setImageResource(R.drawable.film3_dialog_icon3);
			break;
		default :
			mImgVw.setImageResource(R.drawable.film3_dialog_icon1);
			mImgVw.setPadding(0, padding, 0, padding);
			break;
		}
		

		// Sizes are in raw pixels taken from the screen width, so text scales with the screen. For
		// example, 0.032 * 1080 = 34.56 px.
		float mTxtSize = screenRealWidth * 0.032f;
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText(warnTextC);
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		LinearLayout mTxt2 = (LinearLayout) mView
				.findViewById(R.id.film3_dialog_txtcontainer2);
		// The warning dialog shows a single message line, so the second text row is removed from
		// the layout.
		mTxt2.setVisibility(View.GONE);

		
		View mVwLine = (View) mView.findViewById(R.id.film3_dialog_line);
		MarginLayoutParams mVwLineParams = (MarginLayoutParams) mVwLine
				.getLayoutParams();
		// The divider is given zero height and hidden. With a top margin of 0, it adds only its
		// side margins to the layout.
		mVwLineParams.height = 0;
		int mVwLineMarginT = (int) (screenRealWidth * 0.00f);
		mVwLineParams.setMargins(mImgVwMatginT, mVwLineMarginT, mImgVwMatginT,
				0);
		mVwLine.setLayoutParams(mVwLineParams);
		mVwLine.setVisibility(View.INVISIBLE);

		int mBtnH = (int) (screenRealWidth * 0.145f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn
				.getLayoutParams();
		mBtnParams.height = mBtnH;
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		ColorStateList csl = getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
		mBtn.setTextColor(csl);
		
		Dialog mDialog = new Dialog(mContext, R.style.bottom_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		// The width is set on the window after show(), as a fraction of the screen width: 0.42
		// here, so 453 px on a 1080-wide screen.
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		layoutParams.width = (int) (screenRealWidth * 0.420f);
		window.setAttributes(layoutParams);
		window.setWindowAnimations(R.style.dialogWindowAnim2);

		// The listener holds the dialog and the flag so that the click can dismiss that exact
		// dialog and then branch on the flag.
		class MyListener implements OnClickListener {

			Dialog mAD;
			int myFlag;

			MyListener(Dialog dialog, int flagValue) {
				mAD = dialog;
				myFlag = flagValue;
			}

			@Override
			public void onClick(View v) {

				mAD.dismiss();
				// The dialog is dismissed before any follow-up action. Only flag 2 leads on to
				// intent2Community().
				switch (myFlag) {
				case 2 :
					intent2Community();
					break;
				default :
					break;
				}

			}

		}

		mBtn.setOnClickListener(new MyListener(mDialog,flag));
	}

	// 弹出窗口
	private void showEnshrineDialog() {

		View mView = (View) getLayoutInflater().inflate(R.layout.dialog_warning,
				null);

		int mImgVwMatginT = (int) (screenRealWidth * 0.045f);
		int mImgVwMatginB = (int) (screenRealWidth * 0.018f);
		int mImgVwL = (int) (screenRealWidth * 0.073f);
		ImageView mImgVw = (ImageView) mView
				.findViewById(R.id.film3_dialog_icon);
		// This replaces the inflated params with new LinearLayout params so the icon can be
		// centred horizontally in its parent.
		LinearLayout.LayoutParams mImgVwParams = new LinearLayout.LayoutParams(mImgVwL, mImgVwL);
		mImgVwParams.gravity = Gravity.CENTER_HORIZONTAL;
		mImgVwParams.setMargins(0, mImgVwMatginT, 0, mImgVwMatginB);
		mImgVw.setLayoutParams(mImgVwParams);

		mImgVw.setImageResource(R.drawable.film3_dialog_icon2);

		float mTxtSize = screenRealWidth * 0.032f;
		
		int mTxt1MatginB = (int) (screenRealWidth * 0.007f);
		TextView mTxt1 = (TextView) mView.findViewById(R.id.film3_dialog_txt1);
		mTxt1.setText("成功收藏台词");
		// The title uses 1.1 times the base size, and its bottom padding of 0.007 of the width
		// separates it from the hint row.
		mTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mTxtSize);
		mTxt1.setPadding(0, 0, 0, mTxt1MatginB);
		mTxt1.setTextColor(getResources().getColor(R.color.dialog_txt_color));

		// All five hint views share this one params object, so changing it changes every piece of
		// the row.
		LinearLayout.LayoutParams mTxt2Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mTxt2Params.gravity = Gravity.CENTER_VERTICAL;
		
		// The hint line is built from five TextViews so that the two key phrases can take a second
		// colour and 1.1 times the text size while the rest stays plain.
		LinearLayout mTxtContainer2 = (LinearLayout) mView.findViewById(R.id.film3_dialog_txtcontainer2);
		TextView mTxt2_0 = new TextView(mContext);
		mTxt2_0.setText("可在");
		mTxt2_0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt2_0.setLayoutParams(mTxt2Params);
		mTxt2_0.setTextColor(getResources().getColor(R.color.dialog_txt_color));
		mTxtContainer2.addView(mTxt2_0);
		
		TextView mTxt2_1 = new TextView(mContext);
		mTxt2_1.setText("选择台词");
		mTxt2_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mTxtSize);
		mTxt2_1.setTextColor(getResources().getColor(R.color.dialog_txt_color2));
		mTxt2_1.setLayoutParams(mTxt2Params);
		mTxtContainer2.addView(mTxt2_1);
		
		TextView mTxt2_2 = new TextView(mContext);
		mTxt2_2.setText("-");
		mTxt2_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt2_2.setLayoutParams(mTxt2Params);
		mTxt2_2.setTextColor(getResources().getColor(R.color.dialog_txt_color));
		mTxtContainer2.addView(mTxt2_2);
		
		TextView mTxt2_3 = new TextView(mContext);
		mTxt2_3.setText("我的收藏");
		mTxt2_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * mTxtSize);
		mTxt2_3.setTextColor(getResources().getColor(R.color.dialog_txt_color2));
		mTxt2_3.setLayoutParams(mTxt2Params);
		mTxtContainer2.addView(mTxt2_3);
		
		TextView mTxt2_4 = new TextView(mContext);
		mTxt2_4.setText("中查看");
		mTxt2_4.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mTxt2_4.setLayoutParams(mTxt2Params);
		mTxt2_4.setTextColor(getResources().getColor(R.color.dialog_txt_color));
		mTxtContainer2.addView(mTxt2_4);
		
		View mVwLine = (View) mView.findViewById(R.id.film3_dialog_line);
		MarginLayoutParams mVwLineParams = (MarginLayoutParams) mVwLine
				.getLayoutParams();
		mVwLineParams.height = 0;
		int mVwLineMarginT = (int) (screenRealWidth * 0.00f);
		mVwLineParams.setMargins(mImgVwMatginT, mVwLineMarginT, mImgVwMatginT,
				0);
		mVwLine.setLayoutParams(mVwLineParams);
		mVwLine.setVisibility(View.INVISIBLE);

		int mBtnH = (int) (screenRealWidth * 0.155f);
		Button mBtn = (Button) mView.findViewById(R.id.film3_dialog_btn_positive);
		MarginLayoutParams mBtnParams = (MarginLayoutParams) mBtn
				.getLayoutParams();
		mBtnParams.height = mBtnH;
		mBtn.setLayoutParams(mBtnParams);
		mBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		ColorStateList csl = getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
		mBtn.setTextColor(csl);
		
		Dialog mDialog = new Dialog(mContext, R.style.bottom_dialog);
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		Window window = mDialog.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();

		// This dialog is wider (0.65 of the screen width, 702 px at 1080) because its hint row is
		// longer.
		layoutParams.width = (int) (screenRealWidth * 0.650f);
		window.setAttributes(layoutParams);
		window.setWindowAnimations(R.style.dialogWindowAnim2);

		class MyListener implements OnClickListener {

			Dialog mAD;

			MyListener(Dialog dialog) {
				mAD = dialog;
			}

			@Override
			public void onClick(View v) {
				mAD.dismiss();
			}

		}

		mBtn.setOnClickListener(new MyListener(mDialog));
	}
	
	private void setSubtitle(Bundle b){

		// A missing key becomes an empty string, so the six subtitle fields never hold null after
		// this call.
		mData.stringC1 = b.getString("c1")==null?"":b.getString("c1");
		mData.stringE1 = b.getString("e1")==null?"":b.getString("e1");
		mData.stringC2 = b.getString("c2")==null?"":b.getString("c2");
		mData.stringE2 = b.getString("e2")==null?"":b.getString("e2");
		mData.stringC3 = b.getString("c3")==null?"":b.getString("c3");
		mData.stringE3 = b.getString("e3")==null?"":b.getString("e3");

    }
	
	/* ----------------------------------------start----------------随机生成初始台词----------------start------------------------------------ */
	
	private void initialRandomSubtitle(){
		Random mRandom = new Random();
		
		// The set number runs from 1 to 4. Each set has its own catalogue count (12, 14, 10, 9),
		// and catalog2 runs from 1 up to that count.
		int catalog1 = Math.abs(mRandom.nextInt()) % 4 + 1;
		MySubTitle mySubTitle = null;
		int catalog2 ;
		ArrayList<MySubTitle> mArrayList;
		int catalog3 ;
			int catalogMax = 0;
			switch(catalog1){
			case 1 :
				catalogMax = 12;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle1().getSubtitle(catalog2);
				// Math.abs(nextInt()) % size is an index from 0 to size - 1, so getSubtitle must
				// return a non-empty list; a size of 0 would throw ArithmeticException from the
				// modulo.
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			case 2 :
				catalogMax = 14;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle2().getSubtitle(catalog2);
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			case 3 :
				catalogMax = 10;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle3().getSubtitle(catalog2);
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			case 4 :
				catalogMax = 9;
				catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
				mArrayList = new Film3Subtitle4().getSubtitle(catalog2);
				catalog3 = Math.abs(mRandom.nextInt()) % mArrayList.size() ;
				mySubTitle = mArrayList.get(catalog3);
				break;
			}
		// 只接受类型为 3 的台词，否则重新随机
		if(mySubTitle != null  && mySubTitle.getType() == 3){
			mData.stringC1 = mySubTitle.strC1;
			mData.stringE1 = mySubTitle.strE1;
			mData.stringC2 = mySubTitle.strC2;
			mData.stringE2 = mySubTitle.strE2;
			mData.stringC3 = mySubTitle.strC3;
			mData.stringE3 = mySubTitle.strE3;
		}else{
			// Each retry draws a new set, catalogue and index, so this recursion ends only when a
			// type-3 entry is drawn.
			initialRandomSubtitle();
		}
		
	}
	
	/**
	 * 获取最终作品
	 */
	public Bitmap createFinalWork(boolean isNeedLimitW) {

		// The final work is three subtitle frames stacked on one bitmap that spans the full screen
		// width.
		DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth); 
		int mLengthBlackBelt = screenRealWidth * 103 / 1504;
		int mImgVwH = screenRealWidth * 20 / 47;
		// Layout is belt, frame, belt, frame, belt, frame, belt. With a width of 1080 the belt is
		// 1080*103/1504 = 73 and a frame is 1080*20/47 = 459, so the height is 459*3 + 73*4 =
		// 1669.
		int mBmpH = mImgVwH *3 + mLengthBlackBelt * 4;
		Bitmap mBmp = Bitmap.createBitmap(screenRealWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);// 背景色
		
		Bitmap mBmpElement;
		mBmpElement = mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
		
		mBmpElement = mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
		// Frame i (0-based) starts at belt*(i+1) + frameHeight*i, which leaves one belt between
		// frames.
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
		
		mBmpElement = mDrawSubtitle.drawSubtitle(
				mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*3 + mImgVwH*2, paint);
		
		mBmpElement.recycle();
		
		int bmpWidth = mBmp.getWidth();  
		// 输出最大边长
		float maxWH = 1080;
		
		// The output is shrunk only when a limit is requested and the width exceeds 1080. Both
		// axes use the same factor, so a 1440-wide image scales by 0.75 to 1080 wide and keeps its
		// aspect ratio.
		if (isNeedLimitW && bmpWidth > maxWH) {
			Matrix matrix = new Matrix();
			float scale = maxWH / bmpWidth;
			// 保持长宽比缩放图片
			matrix.setScale(scale, scale);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(),
					mBmp.getHeight(), matrix, true);
		}

		return mBmp;
	}
	
	/*-----------------拼接新的作品----------------start----*/
	
	public Bitmap createFinalWork(int num, boolean isNeedLimitW){
		// Codes below 10 pick one frame (1 to 3; any other value falls back to frame 1). Two-digit
		// codes 12, 13 and 23 name two frames in top-to-bottom order.
		return num < 10?createFinalWorkOf1Image(num, isNeedLimitW) : createFinalWorkOf2Image(num, isNeedLimitW);
	}
	
	/**
	 * 获取最终作品(合成一张图)
	 */
	public Bitmap createFinalWorkOf1Image(int num, boolean isNeedLimitW){

		DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth); 
		// The float form truncates once at the end. With a width of 1440 this gives a belt of 98
		// and a frame height of 612.
		int mLengthBlackBelt = ((int)(screenRealWidth * 103f / 1504f));
		int mImgVwH = (int)(screenRealWidth * 20f / 47f);
		// A single frame has one belt above and one below. With a width of 1080 that is 459 + 73*2
		// = 605.
		int mBmpH = mImgVwH + mLengthBlackBelt * 2;
		Bitmap mBmp = Bitmap.createBitmap(screenRealWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);// 背景色
		
		Bitmap mBmpElement;
		switch(num){
		case 1 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			break;
		case 2 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
			break;
		case 3 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
			break;
		default :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			break;
		}
		mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
		mBmpElement.recycle();
		
		int bmpWidth = mBmp.getWidth();  
		// 输出最大边长
		float maxWH = 1080;
		
		if (isNeedLimitW && bmpWidth > maxWH) {
			Matrix matrix = new Matrix();
			float scale = maxWH / bmpWidth;
			// 保持长宽比缩放图片
			matrix.setScale(scale, scale);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(),
					mBmp.getHeight(), matrix, true);
		}

		return mBmp;
	
	}
	
	/**
	 * 获取最终作品(合成2张图)
	 */
	public Bitmap createFinalWorkOf2Image(int num, boolean isNeedLimitW){

		DrawSubtitle mDrawSubtitle = new DrawSubtitle(screenRealWidth); 
		int mLengthBlackBelt = ((int)(screenRealWidth * 103f / 1504f));
		int mImgVwH = (int)(screenRealWidth * 20f / 47f);
		// Two frames need three belts. With a width of 1080 that is 459*2 + 73*3 = 1137.
		int mBmpH = mImgVwH * 2 + mLengthBlackBelt * 3;
		Bitmap mBmp = Bitmap.createBitmap(screenRealWidth, mBmpH, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(mBmp);
		mCanvas.drawColor(0xff1b1b1b);// 背景色
		
		Bitmap mBmpElement = null;
		
		switch(num){
		case 12 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
			break;
		case 13 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered1, mData.stringC1, mData.stringE1, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
			break;
		case 23 :
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered2, mData.stringC2, mData.stringE2, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt, paint);
			mBmpElement = mDrawSubtitle.drawSubtitle(
					mData.mBmpCroppedFiltered3, mData.stringC3, mData.stringE3, 0, 0,mTypeface);
			mCanvas.drawBitmap(mBmpElement, 0, mLengthBlackBelt*2 + mImgVwH, paint);
			break;
		}
		
		mBmpElement.recycle();
		
		int bmpWidth = mBmp.getWidth();  
		// 输出最大边长
		float maxWH = 1080;
		
		if (isNeedLimitW && bmpWidth > maxWH) {
			Matrix matrix = new Matrix();
			float scale = maxWH / bmpWidth;
			// 保持长宽比缩放图片
			matrix.setScale(scale, scale);
			mBmp = Bitmap.createBitmap(mBmp, 0, 0, mBmp.getWidth(),
					mBmp.getHeight(), matrix, true);
		}

		return mBmp;
	
	}
	
	/*-----------------拼接新的作品----------------end----*/
	
}
