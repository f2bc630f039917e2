/*
 * Builds and shows a bottom-anchored dialog with a single save-locally option; tapping it
 * dismisses the dialog and passes the held bitmap to Save2Local under a timestamp file name.
 * Margins, padding and text size are all fractions of screenWidth, so the layout scales with the
 * screen. On API 21 and above the dialog window draws edge to edge with a translucent navigation
 * bar, and the bottom margin grows by navigationBarH. The constructor's fields are read later by
 * the inner click listener. Any exception while building the dialog is swallowed, so the dialog
 * may simply not appear.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.subtitle.Save2Local;
import com.melvitro.memory.R;

import java.util.Calendar;
import java.util.Locale;

public class ShowSaveDialog {
	/**
	 * The image handed to Save2Local; when null, tapping the option only dismisses the dialog.
	 */
	private Bitmap mBmp;//传入的bitmap
	/**
	 * Width in pixels from which every size in the dialog is derived; it is also forwarded to
	 * Save2Local.
	 */
	private int screenWidth;
	private Activity mActivity;

	/**
	 * Pixel height added to the container's bottom margin, but only on the API 21+ path.
	 */
	private int navigationBarH;

	public ShowSaveDialog(Activity mActivity,int screenWidth,Bitmap mBmp,int navigationBarH) {
		this.mActivity = mActivity;
		this.screenWidth = screenWidth;
		this.mBmp = mBmp;

		this.navigationBarH = navigationBarH;

	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public void showSaveDialog(boolean light) {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);

			if (light) {
				mView.setBackgroundResource(R.drawable.dialog_bg12);
			}

			// With screenWidth 1080, the container gets a top margin of 108 px and a bottom margin
			// of 129 px.
			int containerMT = (int) (screenWidth * 0.1f);
			int containerMB = (int) (screenWidth * 0.12f);


			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);


			// Created before the option loop so each listener can hold the dialog and dismiss it
			// on click.
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			// Applied with COMPLEX_UNIT_PX, so it is a raw pixel size: 1080 gives 35.64 px, with
			// no density scaling.
			float txtSize = (screenWidth * 0.033f);

			// Runs once, for i = 0; that index picks the label in the switch and becomes the
			// listener's pos, so both switches must use the same cases.
			for (int i = 0; i < 1; i++) {
				// Vertical padding above and below the label: 1080 gives 71 px.
				int p = (int) (screenWidth * 0.066f);

				TextView textView = new TextView(mActivity);

				ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
				textView.setTextColor(csl);

				textView.setPadding(0, p, 0, p);

				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);

				switch (i){
					case 0://保存本地
						textView.setText("保存本地");
						break;
				}
				textView.setOnClickListener(new SelectOptionListener(i,mDialog));
				container.addView(textView);
			}

			// Width and gravity are written to the dialog's window after show(), so it spans
			// screenWidth and sits at the bottom edge.
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth * 1;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(Color.TRANSPARENT);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

					// Content now draws under the translucent navigation bar, so the same params
					// object is reused with navigationBarH added to the bottom margin to keep the
					// option above the bar.
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);

				} catch (Exception e) {
				}
			}
			window.setWindowAnimations(R.style.dialogWindowAnim3);

		}catch(Exception e) {}
	}


	/**
	 * Maps an option index to its action; pos must match the case numbers used when the labels
	 * were built.
	 */
	private class SelectOptionListener implements View.OnClickListener {

		int pos;
		Dialog mDialog;

		SelectOptionListener(int pos,Dialog mDialog) {
			this.pos = pos;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View view) {
			try {
				switch (pos){
					case 0://保存本地
						// Dismisses first, so the dialog closes even when there is no bitmap or
						// the save throws.
						mDialog.dismiss();

						if(mBmp!=null){
							// The yyyyMMdd_HHmmss pattern yields a 15-character name made of date
							// digits, an underscore and time digits, using the current time.
							CharSequence sysTime = android.text.format.DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA));
							String name = String.valueOf(sysTime);

							Save2Local mSave2Local = new Save2Local(screenWidth,mActivity);
							mSave2Local.saveImage(mBmp,11,"/JuJu/","JuJu/",name,(screenWidth),false);
						}
						break;
				}
			} catch(Exception e) {}
		}
	}
}
