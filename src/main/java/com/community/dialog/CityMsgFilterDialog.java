/*
 * Builds a bottom-anchored filter dialog with two rows of choices, one for sex (all, 小哥哥, 小姐姐) and
 * one for range (all, same province, same city, mine), and reports the pair through
 * CityMsgFilterListener.selected when the bold confirm button is tapped. The choices are held in
 * tempSexFlag and tempRangeFlag. Option taps and the secondary pickers overwrite these fields, and
 * confirm reads them. Highlighting is drawn by setContainerItemSelected, which picks a row child
 * by position. In the range row, positions and flag values differ for city and province, so each
 * caller translates before calling it. The secondary pickers are reached through FilterListener
 * flags 1 and 2, and they relabel a given TextView through setFilterSex or setFilterRange.
 * setProvinceAndCity has to be called before any dialog is built, because the names are only read
 * while the views are created.
 */
package com.community.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class CityMsgFilterDialog {

	private int keyBoardBlockH = 0;
	/**
	 * Receives the confirmed sex and range flags. While it is null, confirm only dismisses the
	 * dialog.
	 */
	private CityMsgFilterListener mCityMsgFilterListener = null;
	/**
	 * Pending sex choice (0 all, 1 小哥哥, 2 小姐姐). It is seeded by setShowFilterDialog, changed by
	 * option taps, and read on confirm.
	 */
	private int tempSexFlag = 0;
	/**
	 * Pending range choice as a flag value (0 all, 1 same city, 2 same province, 3 mine), not as
	 * the row position it is drawn at.
	 */
	private int tempRangeFlag = 0;
	/**
	 * Text colour for options that are not chosen. setContainerItemSelected pairs it with a
	 * transparent background and a normal typeface.
	 */
	private int unselectedColor = 0xffaaaaaa;
	private int selectedColor = 0xff666666;
	/**
	 * Compared with provinceName while views are built. When the two are equal, the same-province
	 * option is hidden. Until setProvinceAndCity runs, both fields hold the same initial value, so
	 * the option stays hidden.
	 */
	private String cityName = "";
	private String provinceName = "";
	private CommunityActivity mActivity;
	/**
	 * Metrics are copied from the activity once, in the constructor. Later changes on the activity
	 * are not seen by this instance.
	 */
	private int screenWidth,titleH,screenHeight,titleMarginTop;
	private String myPhone,encodedMyPhone;

	/**
	 * Extra bottom margin added to each dialog container when the window is made to draw under a
	 * translucent navigation bar.
	 */
	private int navigationBarH;

	public CityMsgFilterDialog(CommunityActivity activity){
		this.mActivity = activity;
		this.screenWidth = activity.screenWidth;
		titleH = activity.titleH;
		screenHeight = activity.screenHeight;
		titleMarginTop = activity.titleMarginTop;
		myPhone = activity.mUserPhone;
		encodedMyPhone = activity.encodedPhone;
		navigationBarH = activity.navigationBarH;
	}
	/**
	 * Set this before confirm is tapped. FilterListener checks for null at click time, so a later
	 * registration still takes effect.
	 */
	public void setCityMsgFilterListener(CityMsgFilterListener listener){
		this.mCityMsgFilterListener = listener;
	}
	
	/**
	 * Seeds the pending flags from sexF and rangeF and builds the sex row, the range row and the
	 * confirm button into the inflated container. It then shows the dialog and only afterwards
	 * sizes the window to full width at the bottom. Any exception while building is shown as a
	 * toast with its message instead of propagating.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setShowFilterDialog(int sexF,int rangeF){
		try{
			this.tempSexFlag = sexF;
			this.tempRangeFlag = rangeF;
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null, true);
			mView.setClickable(true);
			
			
			// Margins scale with screen width. With screenWidth 1080, the top margin is (int)129.6
			// = 129 and the bottom margin is (int)43.2 = 43.
			int containerMT = (int)(screenWidth*0.12F);
			int containerMB = (int)(screenWidth*0.04F);
			LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			container.setClickable(true);
			
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			// One touch listener instance, given the dialog and the screen width, is attached to
			// the root, the container, the rows and every option, so touches anywhere in the sheet
			// reach the same handler.
			MyVwTouchListener vwL = new MyVwTouchListener(mDialog,screenWidth);
			mView.setOnTouchListener(vwL);
			container.setOnTouchListener(vwL);
			
			
			int i = (int)(screenWidth*0.1F);
			// Option padding and margins. For 1080 px these are 32 px horizontal padding, 21 px
			// vertical padding and 8 px margins.
			int txtPW = (int)(0.03F*screenWidth);
			int txtPH = (int)(0.02F*screenWidth);

			int txtMH = (int)(0.008F*screenWidth);
			int txtMW = (int)(0.008F*screenWidth);

			LinearLayout lyt = new LinearLayout(mActivity);
			lyt.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lytParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lytParams.setMargins(0, 0, 0, 0);
			lytParams.gravity=Gravity.CENTER_HORIZONTAL;
			lyt.setLayoutParams(lytParams);

			// Sex row. setContainerItemSelected addresses its children by index 0 to 3, so the
			// order of addView calls defines which flag maps to which option.
			LinearLayout subContainer = new LinearLayout(mActivity);
			subContainer.setBackgroundResource(R.drawable.filter_container_bg);
			LinearLayout.LayoutParams subContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			subContainerParams.topMargin = (int)(screenWidth*0.04F);
			subContainerParams.gravity=Gravity.CENTER_HORIZONTAL;
			subContainer.setLayoutParams(subContainerParams);
			subContainer.setOrientation(LinearLayout.HORIZONTAL);

			final TextView sexTxt = new TextView(mActivity);
			sexTxt.setGravity(Gravity.CENTER);
			sexTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt.setTextColor(unselectedColor);
			sexTxt.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt.setText("全部");
			LinearLayout.LayoutParams sexTxtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams.gravity = Gravity.CENTER_VERTICAL;
			sexTxtParams.setMargins(txtMW, txtMH, txtMW, txtMH);
			sexTxt.setLayoutParams(sexTxtParams);
			// In the sex row, the flag passed here equals the child index, so no translation is
			// needed when highlighting.
			sexTxt.setOnClickListener(new SelectSexListener(0, subContainer));
			subContainer.addView(sexTxt);
			sexTxt.setOnTouchListener(vwL);

			final TextView sexTxt1 = new TextView(mActivity);
			sexTxt1.setGravity(Gravity.CENTER);
			sexTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt1.setTextColor(unselectedColor);
			sexTxt1.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt1.setText("小哥哥");
			LinearLayout.LayoutParams sexTxtParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams1.gravity = Gravity.CENTER_VERTICAL;
			sexTxt1.setLayoutParams(sexTxtParams1);
			sexTxt1.setOnClickListener(new SelectSexListener(1, subContainer));
			sexTxt1.setOnTouchListener(vwL);

			subContainer.addView(sexTxt1);

			
			final TextView sexTxt2 = new TextView(mActivity);
			sexTxt2.setGravity(Gravity.CENTER);
			sexTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt2.setTextColor(unselectedColor);
			sexTxt2.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt2.setText("小姐姐");
			LinearLayout.LayoutParams sexTxtParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams2.gravity = Gravity.CENTER_VERTICAL;
			sexTxtParams2.setMargins(txtMW, txtMH, txtMW, txtMH);
			sexTxt2.setLayoutParams(sexTxtParams2);
			sexTxt2.setOnClickListener(new SelectSexListener(2, subContainer));
			sexTxt2.setOnTouchListener(vwL);
			subContainer.addView(sexTxt2);
			
			
			// Invisible fourth child that keeps the row at four TextViews.
			// setContainerItemSelected always reads getChildAt(3), and without this child the call
			// on txt3 would throw partway through restyling.
			final TextView sexTxt3 = new TextView(mActivity);
			sexTxt3.setVisibility(View.GONE);
			subContainer.addView(sexTxt3);
			
			// Applies the initial highlight. A sexF outside 0 to 3 matches no branch, so every
			// option keeps the unselected colour set above.
			setContainerItemSelected(sexF,subContainer);
			lyt.addView(subContainer);
			container.addView(lyt);
			
			
			LinearLayout lyt1 = new LinearLayout(mActivity);
			lyt1.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lytParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lytParams1.setMargins(0, (int)(screenWidth*0.025F), 0, 0);
			lytParams1.gravity=Gravity.CENTER_HORIZONTAL;
			lyt1.setLayoutParams(lytParams1);
			
			// Range row. Child order is all (index 0), province (1), city (2) and mine (3), which
			// differs from the flag numbering used in tempRangeFlag.
			LinearLayout subContainer1 = new LinearLayout(mActivity);
			subContainer1.setBackgroundResource(R.drawable.filter_container_bg);
			LinearLayout.LayoutParams subContainerParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			subContainerParams1.topMargin = (int)(screenWidth*0.08F);
			subContainerParams1.gravity=Gravity.CENTER_HORIZONTAL;
			subContainer1.setLayoutParams(subContainerParams1);
			subContainer1.setOrientation(LinearLayout.HORIZONTAL);
			subContainer1.setOnTouchListener(vwL);

			final TextView sexTxt4 = new TextView(mActivity);
			sexTxt4.setGravity(Gravity.CENTER);
			sexTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt4.setTextColor(unselectedColor);
			sexTxt4.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt4.setText("全部");
			LinearLayout.LayoutParams sexTxtParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams3.gravity = Gravity.CENTER_VERTICAL;
			sexTxtParams3.setMargins(txtMW, txtMH, txtMW, txtMH);
			sexTxt4.setLayoutParams(sexTxtParams3);
			// Flag 0 (all) sits at index 0, so it needs no translation.
			sexTxt4.setOnClickListener(new SelectRangeListener(0, subContainer1));
			sexTxt4.setOnTouchListener(vwL);
			subContainer1.addView(sexTxt4);
			

			final TextView sexTxt5 = new TextView(mActivity);
			sexTxt5.setGravity(Gravity.CENTER);
			sexTxt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt5.setTextColor(unselectedColor);
			sexTxt5.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt5.setText("同省");
			LinearLayout.LayoutParams sexTxtParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams4.gravity = Gravity.CENTER_VERTICAL;
			sexTxt5.setLayoutParams(sexTxtParams4);
			// Flag 2 (province) is placed at index 1. When the names match it is hidden with GONE
			// rather than left out, so the child indices stay fixed.
			sexTxt5.setOnClickListener(new SelectRangeListener(2, subContainer1));
			if(this.cityName.equals(provinceName)){
				sexTxt5.setVisibility(View.GONE);
			}
			sexTxt5.setOnTouchListener(vwL);
			subContainer1.addView(sexTxt5);
			
			
			final TextView sexTxt6 = new TextView(mActivity);
			sexTxt6.setGravity(Gravity.CENTER);
			sexTxt6.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt6.setTextColor(unselectedColor);
			sexTxt6.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt6.setText("同城");
			LinearLayout.LayoutParams sexTxtParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams5.gravity = Gravity.CENTER_VERTICAL;
			if(this.cityName.equals(provinceName)){
			}
			sexTxt6.setLayoutParams(sexTxtParams5);
			// Flag 1 (city) is placed at index 2. This is the swap that the translation in the
			// highlight code undoes.
			sexTxt6.setOnClickListener(new SelectRangeListener(1, subContainer1));
			sexTxt6.setOnTouchListener(vwL);
			subContainer1.addView(sexTxt6);
			
			final TextView sexTxt7 = new TextView(mActivity);
			sexTxt7.setGravity(Gravity.CENTER);
			sexTxt7.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.030F*screenWidth);
			sexTxt7.setTextColor(unselectedColor);
			sexTxt7.setPadding(txtPW, txtPH, txtPW, txtPH);
			sexTxt7.setText("我的");
			LinearLayout.LayoutParams sexTxtParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			sexTxtParams6.gravity = Gravity.CENTER_VERTICAL;
			sexTxtParams6.setMargins(txtMW, txtMH, txtMW, txtMH);
			sexTxt7.setLayoutParams(sexTxtParams6);
			// Flag 3 (mine) sits at index 3, the same in both numberings.
			sexTxt7.setOnClickListener(new SelectRangeListener(3, subContainer1));
			sexTxt7.setOnTouchListener(vwL);
			subContainer1.addView(sexTxt7);
			// Range 1 (same city) is the third item, range 2 (same province) the second
			if(rangeF == 1){
				setContainerItemSelected(2,subContainer1);
			}else if(rangeF == 2){
				setContainerItemSelected(1,subContainer1);
			}else
			setContainerItemSelected(rangeF,subContainer1);
			lyt1.addView(subContainer1);
			
			lyt1.setClickable(true);
			lyt1.setOnTouchListener(vwL);
			
			container.addView(lyt1);

			// Confirm button. For 1080 px its padding is 54 by 32. The top margin is 129 and the
			// bottom margin 108, separating it from the rows and the screen edge.
			int pW = (int)(screenWidth*0.05F);
			int pH = (int)(screenWidth*0.03F);
			TextView textView = new TextView(mActivity);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.033F*screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0, (int)(screenWidth*0.12F), 0, (int)(screenWidth*0.1F));
			textView.setLayoutParams(params);
			textView.setText("确定");
			textView.setPadding(pW,pH, pW, pH);
			textView.setBackgroundResource(R.drawable.city_msg_filter_btn_bg);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Flag 3 makes the tap dismiss this dialog and report the pending flags to the
			// registered listener.
			textView.setOnClickListener(new FilterListener(textView, 3,mDialog));
			textView.setOnTouchListener(vwL);
			container.addView(textView);
			
			// The content is set and the dialog shown before the window attributes are changed.
			// The full-width and bottom-gravity settings are applied to the window that show() has
			// already created.
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int)(1.0*screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);

			// On Lollipop and later, the window draws its own bar backgrounds, uses a light status
			// bar, lays out under the bars and makes navigation translucent. The container's
			// bottom margin then grows by navigationBarH so the confirm button clears the
			// navigation bar. For example, 43 + 126 = 169. Failures in this block are ignored, and
			// the earlier layout is kept.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					View decorView = w.getDecorView();
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// The same containerParams object is reused, so only the bottom value changes
					// and the top margin stays at containerMT.
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {

				}
			}




			w.setWindowAnimations(R.style.dialogWindowAnim3); //设置窗口弹出动画
		}catch(Exception e){
			// Reports any build failure to the user as a toast, using the exception's message as
			// the text.
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	/**
	 * Click handler for the sex row. It vibrates, stores its flag as the pending sex and repaints
	 * the row using the flag directly as the child index. Exceptions are swallowed, so a failed
	 * vibration also skips the update.
	 */
	private class SelectSexListener implements OnClickListener{
		int sex;
		LinearLayout container;
		SelectSexListener(int j,LinearLayout c){
			sex = j;
			container = c;
		}
		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				tempSexFlag = sex;
				setContainerItemSelected(tempSexFlag,container);
			}catch(Exception e){

			}

		}
	}
	/**
	 * Click handler for the range row. It stores the flag value unchanged but highlights by
	 * position. For example, tapping 同城 (flag 1) sets tempRangeFlag to 1 and highlights index 2.
	 */
	private class SelectRangeListener implements OnClickListener{
		int range;
		LinearLayout container;
		SelectRangeListener(int j,LinearLayout c){
			range = j;
			container = c;
		}
		@Override
		public void onClick(View v) {
			try{
				new VibratorUtil(mActivity).startVibrator();
				tempRangeFlag = range;
				if(range == 1){
					setContainerItemSelected(2,container);
				}else if(range == 2){
					setContainerItemSelected(1,container);
				}else
				setContainerItemSelected(tempRangeFlag,container);
			}catch(Exception e){

			}

		}
	}
	/**
	 * Gives child j the selected background, selectedColor and bold type, and resets the other
	 * three to transparent, unselectedColor and normal type. It assumes at least four TextView
	 * children. A value of j outside 0 to 3 changes nothing, so the previous highlight remains. A
	 * missing or non-TextView child throws and is silently swallowed, which can leave the row
	 * partly restyled.
	 */
	private void setContainerItemSelected(int j,LinearLayout container){
		try{
			TextView txt0 = (TextView) container.getChildAt(0);
			TextView txt1 = (TextView) container.getChildAt(1);
			TextView txt2 = (TextView) container.getChildAt(2);
			TextView txt3 = (TextView) container.getChildAt(3);
			if(j == 0){
				txt0.setBackgroundResource(R.drawable.filter_selected_bg);
				txt0.setTextColor(selectedColor);
				txt0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				txt1.setBackgroundColor(Color.TRANSPARENT);
				txt1.setTextColor(unselectedColor);
				txt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt2.setBackgroundColor(Color.TRANSPARENT);
				txt2.setTextColor(unselectedColor);
				txt2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt3.setBackgroundColor(Color.TRANSPARENT);
				txt3.setTextColor(unselectedColor);
				txt3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}else if(j == 1){
				txt0.setBackgroundColor(Color.TRANSPARENT);
				txt0.setTextColor(unselectedColor);
				txt0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt1.setBackgroundResource(R.drawable.filter_selected_bg);
				txt1.setTextColor(selectedColor);
				txt1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				txt2.setBackgroundColor(Color.TRANSPARENT);
				txt2.setTextColor(unselectedColor);
				txt2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt3.setBackgroundColor(Color.TRANSPARENT);
				txt3.setTextColor(unselectedColor);
				txt3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}else if(j == 2){
				txt0.setBackgroundColor(Color.TRANSPARENT);
				txt0.setTextColor(unselectedColor);
				txt0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt1.setBackgroundColor(Color.TRANSPARENT);
				txt1.setTextColor(unselectedColor);
				txt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt2.setBackgroundResource(R.drawable.filter_selected_bg);
				txt2.setTextColor(selectedColor);
				txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				txt3.setBackgroundColor(Color.TRANSPARENT);
				txt3.setTextColor(unselectedColor);
				txt3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}else if(j == 3){
				txt0.setBackgroundColor(Color.TRANSPARENT);
				txt0.setTextColor(unselectedColor);
				txt0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt1.setBackgroundColor(Color.TRANSPARENT);
				txt1.setTextColor(unselectedColor);
				txt1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt2.setBackgroundColor(Color.TRANSPARENT);
				txt2.setTextColor(unselectedColor);
				txt2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				txt3.setBackgroundResource(R.drawable.filter_selected_bg);
				txt3.setTextColor(selectedColor);
				txt3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			}
		}catch(Exception e){

		}

	}
	/**
	 * Dispatches on flag. 1 opens the sex picker and 2 opens the range picker, both relabelling
	 * txt. 3 dismisses the dialog and reports the flags. Each branch vibrates first. In this
	 * class, only flag 3 is constructed, for the confirm button.
	 */
	private class FilterListener implements OnClickListener{
		private TextView txt;
		private int flag;
		private Dialog mDialog;
		FilterListener(TextView t,int f,Dialog dd){
			txt = t;
			flag = f;
			mDialog = dd;
		}
		@Override
		public void onClick(View v) {
			try{
				switch(flag){
				case 1:
					new VibratorUtil(mActivity).startVibrator();
					showSelectSexDialog(txt);
					break;
				case 2:
					new VibratorUtil(mActivity).startVibrator();
					showSelectRangeDialog(txt);
					break;
				case 3:
					new VibratorUtil(mActivity).startVibrator();
					// The dialog reference is cleared after dismissal, so a repeated tap skips
					// dismissing but still calls selected again.
					if(mDialog != null){
						mDialog.dismiss();
						mDialog = null;
					}
					if(mCityMsgFilterListener != null){
						// Range is reported as a flag value (1 city, 2 province), not as the row
						// position used for highlighting.
						mCityMsgFilterListener.selected(tempSexFlag,tempRangeFlag);
					}
					break;
				}
			}catch(Exception e){

			}


		}

	}
	/**
	 * Writes the chosen sex label into txt. Flag 0 is shown in neutral grey with normal weight,
	 * and flags 1 and 2 in an accent colour with bold weight. Other values leave txt unchanged.
	 */
	private void setFilterSex(final TextView txt,int f){
		switch(f){
		case 0:
			txt.setTextColor(0xff666666);
			txt.setText("全部");
			txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			break;
		case 1:
			txt.setText("小哥哥");
			txt.setTextColor(0xff887755);
			txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			break;
		case 2:
			txt.setText("小姐姐");
			txt.setTextColor(0xff887755);
			txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			break;
		}
	}
	/**
	 * Range counterpart of setFilterSex. It has no case for flag 3, so choosing "mine" elsewhere
	 * would leave txt showing its previous label.
	 */
	private void setFilterRange(final TextView txt,int f){
		switch(f){
		case 0:
			txt.setText("全部");
			txt.setTextColor(0xff666666);
			txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			break;
		case 1:
			txt.setText("同城");
			txt.setTextColor(0xff887755);
			txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			break;
		case 2:
			txt.setText("同省");
			txt.setTextColor(0xff887755);
			txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			break;
		}
	}
	/**
	 * The argument order is city first, then province. Call this before setShowFilterDialog or
	 * showSelectRangeDialog, because both read the names only while building views.
	 */
	public void setProvinceAndCity(String c,String p){
		provinceName = p;
		cityName = c;
	}
	/**
	 * Shows a bottom sheet listing all, same province and same city as full-width rows, each bound
	 * to the same target txt and dialog. Unlike the main dialog, exceptions here are swallowed
	 * with no toast.
	 */
	private void showSelectRangeDialog(final TextView txt){
		try{
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			

			// The margins are the reverse of the main dialog. For 1080 px, the top margin is 86
			// and the bottom margin is 129.
			int containerMT = (int)(screenWidth*0.08F);
			int containerMB = (int)(screenWidth*0.12F);
			LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			int pW = (int)(screenWidth*0.05F);
			int pH = (int)(screenWidth*0.03F);

			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.02F));
			textView.setLayoutParams(params);
			textView.setText("全部");
			textView.setPadding(pW,pH, pW, pH);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setOnClickListener(new RangeFilterListener(txt, 0,mDialog));
			container.addView(textView);
			// Same-province is only offered when the city and province names differ. When they
			// match, the sheet shows just two options.
			if(!this.cityName.equals(provinceName)){
				TextView textView1 = new TextView(mActivity);
				textView1.setTextColor(0xff333333);
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
				textView1.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.gravity = Gravity.CENTER_HORIZONTAL;
				params1.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.02F));
				textView1.setLayoutParams(params1);
				textView1.setText("同省");
				textView1.setPadding(pW,pH, pW, pH);
				textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView1.setOnClickListener(new RangeFilterListener(txt, 2,mDialog));
				container.addView(textView1);
			}
			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xff333333);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			params1.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.02F));
			textView1.setLayoutParams(params1);
			textView1.setText("同城");
			textView1.setPadding(pW,pH, pW, pH);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setOnClickListener(new RangeFilterListener(txt, 1,mDialog));
			container.addView(textView1);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int)(1.0*screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					View decorView = w.getDecorView();
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// Same navigation-bar compensation as the main dialog. With containerMB at 129
					// and a 126 px bar, the bottom margin becomes 255.
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {

				}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3); //设置窗口弹出动画

		}catch(Exception e){

		}

	}

	/**
	 * Dismisses its sheet before updating state, then sets the pending range, vibrates and
	 * relabels txt. It does not notify CityMsgFilterListener, so the value is only reported when
	 * confirm is tapped.
	 */
	private class RangeFilterListener implements OnClickListener{
		private TextView txt;
		private int flag;
		private Dialog dialog;
		RangeFilterListener(TextView t,int f,Dialog dd){
			txt = t;
			flag = f;
			dialog = dd;
		}
		@Override
		public void onClick(View v) {
			try{
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				tempRangeFlag = flag;
				new VibratorUtil(mActivity).startVibrator();
				setFilterRange(txt, tempRangeFlag);
			}catch(Exception e){

			}

		}

	}
	
	/**
	 * Shows a bottom sheet with three full-width sex options (all, 小哥哥, 小姐姐) whose flags are 0, 1
	 * and 2 in display order. Each option relabels txt through SexFilterListener.
	 */
	private void showSelectSexDialog(final TextView txt){
		try{
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);

			// For 1080 px, this gives a top margin of 86 and a bottom margin of 129.
			int containerMT = (int)(screenWidth*0.08F);
			int containerMB = (int)(screenWidth*0.12F);
			LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);
			
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			int pW = (int)(screenWidth*0.05F);
			int pH = (int)(screenWidth*0.03F);

			TextView textView = new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			params.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.02F));
			textView.setLayoutParams(params);
			textView.setText("全部");
			textView.setPadding(pW,pH, pW, pH);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setOnClickListener(new SexFilterListener(txt, 0,mDialog));
			container.addView(textView);
			TextView textView1 = new TextView(mActivity);
			textView1.setTextColor(0xff333333);
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
			textView1.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			params1.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.02F));
			textView1.setLayoutParams(params1);
			textView1.setText("小哥哥");
			textView1.setPadding(pW,pH, pW, pH);
			textView1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView1.setOnClickListener(new SexFilterListener(txt, 1,mDialog));
			container.addView(textView1);
			TextView textView2 = new TextView(mActivity);
			textView2.setTextColor(0xff333333);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.031F*screenWidth);
			textView2.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			params2.setMargins(0, (int)(screenWidth*0.02F), 0, (int)(screenWidth*0.02F));
			textView2.setLayoutParams(params2);
			textView2.setText("小姐姐");
			textView2.setPadding(pW,pH, pW, pH);
			textView2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView2.setOnClickListener(new SexFilterListener(txt, 2,mDialog));
			container.addView(textView2);
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			android.view.WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int)(1.0*screenWidth);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					View decorView = w.getDecorView();
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// Adds the navigation-bar height to the bottom margin. This only happens when
					// the Lollipop flag changes above succeed.
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {

				}
			}

			w.setWindowAnimations(R.style.dialogWindowAnim3); //设置窗口弹出动画


		}catch(Exception e){

		}
	}

	/**
	 * Dismisses its sheet, stores the flag as the pending sex, vibrates and relabels txt through
	 * setFilterSex. The dialog reference is nulled so a second tap does not dismiss again.
	 */
	private class SexFilterListener implements OnClickListener{
		private TextView txt;
		private int flag;
		private Dialog dialog;
		SexFilterListener(TextView t,int f,Dialog dd){
			txt = t;
			flag = f;
			dialog = dd;
		}
		@Override
		public void onClick(View v) {
			try{
				if(dialog != null){
					dialog.dismiss();
					dialog = null;
				}
				tempSexFlag = flag;
				new VibratorUtil(mActivity).startVibrator();
				setFilterSex( txt,tempSexFlag);
			}catch(Exception e){

			}

		}

	}
	/**
	 * Callback for the confirm button. s is the sex flag (0 to 2) and r is the range flag (0 all,
	 * 1 city, 2 province, 3 mine).
	 */
	public interface CityMsgFilterListener{
		public void selected(int s,int r);
	}
}
