/*
 * Shows a bottom sheet with four transport-mode rows and, when one is tapped, opens an external
 * map app's route planner to a stored destination. showSelectTransportationDialog saves the
 * destination coordinates in fields and builds one row per mode, each with a MyDialogListener
 * holding its row index. On click, the listener builds a route URI from those fields and the
 * index, and starts an ACTION_VIEW intent. If that throws, a toast reports that the app could not
 * be opened. setTitle must be called before showing, because the title text is read while the
 * dialog is built.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

public class SelectTransportationDialog {
	private CommunityActivity mActivity;

	private int screenWidth;
	private int navigationBarH;

	/**
	 * Overwritten on every show and read only at click time, so a click uses the coordinates from
	 * the latest show call.
	 */
	private double destinationLatitude;
	private double destinationLongitude;
	private String titleStr="";
	
	public SelectTransportationDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		navigationBarH = mActivity.navigationBarH;

	}

	// 显示出行方式选择窗口
	public void showSelectTransportationDialog(double latitude,double longitude) {
		
		destinationLatitude = latitude;
		destinationLongitude = longitude;

		View mView = LayoutInflater.from(mActivity).inflate(
				R.layout.dialog_show_options, null, true);
		mView.setBackgroundResource(R.drawable.dialog_bg12);

		/***** 标题 *****/
		int titleMT = (int) (screenWidth * 0.05F);
		int titleMB = (int) (screenWidth * 0.03F);
		TextView title = (TextView) mView
				.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.030F));
		title.setPadding(0, titleMT, 0, titleMB);
		title.setVisibility(View.VISIBLE);
		// The title is empty unless setTitle was called before this method.
		title.setText(titleStr);
		
		/***** 按钮列表 *****/
		int containerMH = (int) (screenWidth * 0.06F);
		LinearLayout container = (LinearLayout) mView
				.findViewById(R.id.dialog_show_options_container);
		LinearLayout.MarginLayoutParams containerParams = (LinearLayout.MarginLayoutParams) container
				.getLayoutParams();
		// Bottom margin is 6% of screen width, e.g. 64 px for a width of 1080.
		containerParams.setMargins(0, 0, 0, containerMH);
		container.setLayoutParams(containerParams);

		final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

		float txtSize = (screenWidth * 0.033F);
		// Builds exactly four rows, i from 0 to 3; each gets its label from the matching string
		// resource and passes i to its click listener.
		for (int i = 0; i <= 3; i++) {
			int p = (int) (screenWidth * 0.036F);
			TextView tv = new TextView(mActivity);

			// The color state list lets the row text color change with the view's pressed or
			// normal state.
			ColorStateList csl = mActivity.getResources()
					.getColorStateList(R.drawable.community_option_btn_txt);
			tv.setTextColor(csl);
			tv.setPadding(0, p, 0, p);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			tv.setGravity(Gravity.CENTER);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(params);

			switch (i) {
			case 0:
				tv.setText(mActivity.getString(R.string.transportation0));
				break;
			case 1:
				tv.setText(mActivity.getString(R.string.transportation1));
				break;
			case 2:
				tv.setText(mActivity.getString(R.string.transportation2));
				break;
			case 3:
				tv.setText(mActivity.getString(R.string.transportation3));
				break;
			}

			tv.setOnClickListener(new MyDialogListener(i));
			container.addView(tv);
		}

		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window w = mDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// The width is set after show() so the sheet spans the full screen width and sits at the
		// bottom.
		lp.width = (int) (screenWidth * 1.00F);
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				w.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				// With a translucent navigation bar the content extends under it, so the bottom
				// margin grows by its height; e.g. 64 + 126 = 190 px if the bar is 126 px.
				containerParams = (LinearLayout.MarginLayoutParams) container
						.getLayoutParams();
				containerParams
						.setMargins(0, 0, 0, navigationBarH + containerMH);
				container.setLayoutParams(containerParams);
			}
		} catch (Exception e) {
		}

		w.setWindowAnimations(R.style.dialogWindowAnim3);
	}

	private class MyDialogListener implements View.OnClickListener {
		/**
		 * Row index 0 to 3 from the building loop; it becomes the t parameter of the route URI.
		 */
		private int transportation = 0;

		MyDialogListener(int transportation) {
			this.transportation = transportation;
		}

		@Override
		public void onClick(View v) {
			try {
				// For destination 31.2, 121.5 and row 2 this produces
				// ...&dlat=31.2&dlon=121.5&dev=0&t=2 after the fixed prefix and source name.
				StringBuffer stringBuffer = new StringBuffer(
						"amapuri://route/plan/?sourceApplication=").append("memory");
				stringBuffer.append( "&dlat=" )
	            .append( destinationLatitude )
	            .append( "&dlon=" )
	            .append( destinationLongitude )
	            .append( "&dev=" )
	            .append( 0 )
	            .append( "&t=" )
	            .append( transportation );
				 
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					Uri uri = Uri.parse(stringBuffer.toString());
					intent.setData(uri);
					// If no installed app handles the URI scheme, startActivity throws
					// ActivityNotFoundException, which the catch below turns into a toast.
					mActivity.startActivity(intent);

			} catch (Exception e) {
				MyToastUtil.showToast(mActivity,
						mActivity.getString(R.string.open_gaode_failed),
						screenWidth);
			}
		}

	}

	/**
	 * Stored only; it takes effect on the next call to showSelectTransportationDialog.
	 */
	public void setTitle(String title){
		titleStr = title;
	}
}
