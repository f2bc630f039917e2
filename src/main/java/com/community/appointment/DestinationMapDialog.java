/*
 * Shows a full-screen dialog with a map centred on a destination. It also shows the destination's
 * title and detail text, the straight-line distance from the activity's stored position when one
 * is known, a scaled pin marker and a bottom bar. showDialog builds all views and the map, then
 * starts a worker thread that requests a location fix. The listener for that request stores the
 * first good fix in oldLatLng and in the activity, then destroys the location client. Tapping the
 * bottom bar opens a transport-selection dialog only once such a fix exists; without one, it
 * starts a new request. The back key plays an exit animation whose end dismisses the dialog and
 * releases the map view and any live location client; access to that client is synchronized on the
 * instance.
 */
package com.community.appointment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.MyGaodeHintDialog;
import com.community.other.FirstEnterHelper;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.NumUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.InputStream;

/**
 * One instance is built per activity and shown with showDialog; setDesc and setDismissListener
 * must be called before the steps that read them.
 */
public class DestinationMapDialog {
	private CommunityActivity mActivity;
	/**
	 * Pixel sizes copied from the activity once in the constructor; every layout size below is a
	 * fraction of screenWidth.
	 */
	private int screenWidth, titleH, navigationBarH, titleMarginTop, activityType;
	private Bundle savedInstanceState;
	private Dialog mDialog;
	private MapView mMapView = null;
	private RelativeLayout allLyt, innerTitleLyt, mainLyt;
	/**
	 * Read only inside showDialog, so setDesc must be called before showDialog for the bottom text
	 * to appear.
	 */
	private String desc = "";
	/**
	 * Set when the exit animation starts and cleared when it ends, so repeated back presses during
	 * the animation start it only once.
	 */
	private volatile boolean animLock = false;
	private volatile AMap aMap;
	/**
	 * Stays null until a location callback reports error code 0; intentToGaodeMap uses it as the
	 * sign that a fix exists.
	 */
	private LatLng oldLatLng = null;
	/**
	 * Created on a worker thread and destroyed from the location callback or the exit animation,
	 * so every read and write is inside a block synchronized on this dialog.
	 */
	private volatile AMapLocationClient mLocationClient = null;
	private AboutAppDialog.MySubViewDialogDismissListener mDismissListener = null;
	private double destinationLatitude, destinationLongitude;

	public DestinationMapDialog(CommunityActivity activity) {
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		titleH = mActivity.titleH;
		navigationBarH = mActivity.navigationBarH;
		titleMarginTop = mActivity.titleMarginTop;
		// Passed to MapView.onCreate in showDialog.
		savedInstanceState = mActivity.getSavedInstanceState();
	}
	
	public void showDialog(double latitude, double longitude, int type, String title, String detail) {
		// A shared flag blocks a second dialog while one is opening; the timer task at the end of
		// this method is scheduled 333 ms later.
		if (MyApplication.isShowingDialog) {return;} else {MyApplication.isShowingDialog = true;}
		
		destinationLatitude = latitude;
		destinationLongitude = longitude;
		activityType = type;
		MyListener listener = new MyListener();
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.destination_map_dialog, null, true);
		allLyt = (RelativeLayout)mView.findViewById(R.id.dialog_destination_map_lyt_all);
		
		RelativeLayout titleLyt = (RelativeLayout)allLyt.findViewById(R.id.dialog_destination_map_lyt_title_container);
		ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams)titleLyt.getLayoutParams();
		titleLyt.setLayoutParams(titleLytParams);
		innerTitleLyt = (RelativeLayout)titleLyt.findViewById(R.id.dialog_destination_map_lyt_title);
		
		LinearLayout poiLyt = (LinearLayout)innerTitleLyt.findViewById(R.id.dialog_destination_map_poi_lyt);
		ViewGroup.MarginLayoutParams poiLytParams = (ViewGroup.MarginLayoutParams)poiLyt.getLayoutParams();
		// Margins scale with width: at 1080 px they are left 54, top 71, right 324 and bottom 95.
		poiLytParams.setMargins((int)(screenWidth * 0.05f), (int)(screenWidth * 0.066f), (int)(screenWidth * 0.3f), (int)(screenWidth * 0.088f));
		poiLyt.setLayoutParams(poiLytParams);
		TextView poiTitleTxt = (TextView)poiLyt.findViewById(R.id.dialog_destination_map_poi_title_txt);
		// title must not be null, since isEmpty is called on it; an empty title hides its view
		// instead of leaving a blank line.
		if (title.isEmpty()) {
			poiTitleTxt.setVisibility(View.GONE);
		} else {
			poiTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
	        poiTitleTxt.setPadding(0, 0, 0, (int)(screenWidth * 0.02f));
			poiTitleTxt.setText(title);
			poiTitleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			poiTitleTxt.setLineSpacing(screenWidth * 0.012f, 1.0f);
		}
		
		TextView titlePoiDescTxt = (TextView)poiLyt.findViewById(R.id.dialog_destination_map_poi_desc_txt);
		titlePoiDescTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
		titlePoiDescTxt.setText(detail);
		titlePoiDescTxt.setLineSpacing(screenWidth * 0.012f, 1.0f);
		
		LinearLayout locationLyt = (LinearLayout)innerTitleLyt.findViewById(R.id.dialog_destination_map_poi_location_lyt);
		// A zero latitude or longitude counts as no known position, so the distance row is hidden
		// rather than showing a distance from 0,0.
		if (mActivity.getLatitude() == 0d || mActivity.getLongitude() == 0d) {
			locationLyt.setVisibility(View.GONE);
		} else {
			// Distance in metres between the stored position and the destination, truncated to int
			// before NumUtil formats it.
			int distance = (int)AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(), mActivity.getLongitude()), new LatLng(latitude, longitude));
			ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams)locationLyt.getLayoutParams();
			locationLytParams.setMargins(0, 0, (int)(screenWidth * 0.05f), 0);
			locationLyt.setLayoutParams(locationLytParams);
			
			// At 1080 px wide these give a 21 px margin, a 48 px square icon and 8 px padding.
			int locationImgMH = (int)(screenWidth * 0.02f);
			int locationImgL = (int)(screenWidth * 0.045f);
	    	int locationImgP = (int)(screenWidth * 0.008f);
	    	ImageView locationBtn = (ImageView)locationLyt.findViewById(R.id.dialog_destination_map_poi_location_img);
	    	ViewGroup.MarginLayoutParams locationBtnParams = (ViewGroup.MarginLayoutParams)locationBtn.getLayoutParams();
	    	locationBtnParams.height = locationImgL;
			locationBtnParams.width = locationImgL;
			locationBtnParams.setMargins(locationImgMH, locationImgMH, 0, locationImgMH);
	    	locationBtn.setLayoutParams(locationBtnParams);
	    	locationBtn.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
	    	locationBtn.setAlpha(0.75f);
	    	
			TextView locationTxt = (TextView)locationLyt.findViewById(R.id.dialog_destination_map_poi_location_txt);
			locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
			locationTxt.setPadding((int)(screenWidth * 0.013f), 0,
					(int)(screenWidth * 0.026), 0);
			locationTxt.setText(NumUtil.formatDistance(distance));
		}
		
		mainLyt = (RelativeLayout)allLyt.findViewById(R.id.dialog_destination_map_lyt_mian);
		RelativeLayout mapContainer = (RelativeLayout)mainLyt.findViewById(R.id.dialog_destination_map_lyt_map_container);
		
		//init map
		AMapOptions mapOptions = new AMapOptions();
		// Starts centred on the destination at zoom 14 with no tilt or bearing, so the map opens
		// on the pin before any location arrives.
		mapOptions.camera(new CameraPosition(new LatLng(destinationLatitude, destinationLongitude), 14.0f, 0.0f, 0.0f));
		mMapView = new MapView(mActivity, mapOptions);
		RelativeLayout.LayoutParams mMapViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mMapView.setLayoutParams(mMapViewParams);
		mapContainer.addView(mMapView);
		// The map view must get onCreate before getMap; the later onDestroy in the animation
		// listener pairs with this call.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
        setMapAppearance(aMap.getUiSettings());
        // Turns on the map's own location display; the separate thread below is what fills
        // oldLatLng for the transport dialog.
        setMyLocation();
        new Thread(new GetLocationRunnable()).start();
        
        // Needs aMap from above; if the pin cannot be decoded or added, the map simply shows no
        // marker.
        setDestinationBmp();
        
        LinearLayout bottomLyt = (LinearLayout)mainLyt.findViewById(R.id.dialog_destination_map_bottom_lyt);
        // desc defaults to empty, so the bottom text stays in its layout default state unless
        // setDesc supplied text.
        if (!desc.isEmpty()) {
        	final int bottomTxtPW = (int)(screenWidth * 0.15f);
        	final int bottomTxtPT = (int)(screenWidth * 0.05f);
        	final int bottomTxtPB = (int)(screenWidth * 0f);
        	TextView bottomTxt = (TextView)bottomLyt.findViewById(R.id.dialog_destination_map_bottom_txt);
        	bottomTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03f);
        	bottomTxt.setLineSpacing(screenWidth * 0.006f, 1.0f);
        	bottomTxt.setPadding(bottomTxtPW, bottomTxtPT, bottomTxtPW, bottomTxtPB);
        	bottomTxt.setVisibility(View.VISIBLE);
        	bottomTxt.setText(desc);
        	// Line spacing is applied a second time after the text is set, with the same values.
        	bottomTxt.setLineSpacing(screenWidth * 0.006f, 1.0f);
        }
        
        final int usrListBtnH = (int)(screenWidth * 0.166f);
        Button openMapApp = (Button)bottomLyt.findViewById(R.id.dialog_destination_map_bottom_btn);
        ViewGroup.MarginLayoutParams openMapAppParams = (ViewGroup.MarginLayoutParams)openMapApp.getLayoutParams();
        openMapAppParams.height = usrListBtnH;
        openMapAppParams.bottomMargin = (int)(screenWidth * 0.003f);
        openMapApp.setLayoutParams(openMapAppParams);
        openMapApp.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
        // The click listener is on the bottom container, and MyListener matches that container's
        // id, not the button's.
        bottomLyt.setOnClickListener(listener);
        
        mDialog = new Dialog(mActivity, R.style.subview_dialog);
		mDialog.setContentView(mView);
		// Neither touch-outside nor system cancel closes the dialog, so the back key handled by
		// DialogOnKeyListener is the way to leave it.
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		mDialog.setOnKeyListener(new DialogOnKeyListener());
		mDialog.show();
		Window window = mDialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.width = screenWidth;
        // Width equals the screen width and height fills the parent, so the dialog covers the
        // activity.
        windowParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowParams);
        window.setWindowAnimations(R.style.dialogWindowAnim7);
        
        try {
        	// From Lollipop on, the window draws under the status and navigation bars. The
        	// button's bottom margin therefore grows by navigationBarH and the title gets
        	// titleMarginTop. Any exception is ignored and the pre-Lollipop sizes stay.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        				| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        		window.addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        		window.setStatusBarColor(Color.TRANSPARENT);
        		
        		openMapAppParams = (ViewGroup.MarginLayoutParams)openMapApp.getLayoutParams();
        		openMapAppParams.height = usrListBtnH;
        		openMapAppParams.bottomMargin = (int)(screenWidth * 0.003f) + navigationBarH;
        		openMapApp.setLayoutParams(openMapAppParams);
        		
        		ViewGroup.MarginLayoutParams innerTitleLytParams = (ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
        		innerTitleLytParams.topMargin = titleMarginTop;
        		innerTitleLyt.setLayoutParams(innerTitleLytParams);
        	}
        } catch (Exception e) {}
	        
        Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
		mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
		allLyt.startAnimation(mAnimRightIn);
		
		// The hint is shown at most once: the first-enter flag is cleared at once, and the hint
		// dialog opens 350 ms later.
		if (PhoneSystemUtil.isOppoDefaultTrue() && FirstEnterHelper.ifFirstEnter(mActivity, "gaodeMap")) {
			allLyt.postDelayed(new Runnable() {
				@Override
				public void run() {
					new MyGaodeHintDialog(mActivity).showHint();
				}
			}, 350);
			FirstEnterHelper.setNotFirstEnter(mActivity, "gaodeMap");
		}
        
        MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
		
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Decodes the pin and scales it so its height is 12% of screen width; for example, at 1080 px
	 * a 200 px tall pin gets rate 0.648 and becomes about 130 px tall. The 0.5 anchors centre the
	 * icon on the point, and any failure leaves the map without a marker.
	 */
	private void setDestinationBmp() {
		try {
			LatLng mLatLng = new LatLng(destinationLatitude, destinationLongitude, true);
			
			InputStream inputStream;
			Bitmap destinationBmp;
			int resId = R.drawable.pin;
			switch (activityType) {
			}
			inputStream = mActivity.getResources().openRawResource(resId);
			destinationBmp = BitmapFactory.decodeStream(inputStream, null, null);
			// The stream is closed right after decoding; a failure to close is ignored.
			try {inputStream.close();} catch (Exception e){}
			
			float rate = screenWidth * 0.12f / destinationBmp.getHeight();
			Matrix matrix = new Matrix();
			matrix.setScale(rate, rate);//自定义图片大小
			BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
					Bitmap.createBitmap(destinationBmp, 0, 0, destinationBmp.getWidth(), destinationBmp.getHeight(), matrix, true));
			
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(mLatLng);
			markerOption.draggable(false);//设置Marker不可拖动
			markerOption.icon(mBitmapDescriptor);
			markerOption.setFlat(false);
			markerOption.anchor(0.5f, 0.5f);
			Marker marker = aMap.addMarker(markerOption);
			marker.setClickable(true);
			
		} catch (Exception e) {}
	}
	
	private class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = false;
			// Only the key-up half of a back press acts, so one press dismisses once; returning
			// true consumes it.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				dialogDismiss();
				result = true;
			}
			return result;
		}
	}
	
	private class MyListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.dialog_destination_map_bottom_lyt:
				intentToGaodeMap();
				break;
			}
		}
	}
	
	private void dialogDismiss() {
		if (animLock) {return;} else {animLock = true;}
		Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_out);
		mAnimLeftOut.setAnimationListener(new HideSubVwAnimListener());
		allLyt.startAnimation(mAnimLeftOut);
		
		// The dismiss listener runs when the exit animation starts, before the dialog is actually
		// dismissed.
		if (mDismissListener != null) {mDismissListener.onDismiss();}
		ViewAnimUtil.mainHideTitleIcon(innerTitleLyt);
	}
	
	private class HideSubVwAnimListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			animLock = false;
			mDialog.dismiss();
			mMapView.onDestroy();
			// Synchronized because the worker thread may be creating or starting the client at the
			// same moment.
			synchronized (DestinationMapDialog.this) {
				if (mLocationClient != null) {
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
					mLocationClient = null;
				}
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
	}
	
	private void setMyLocation() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// Refreshes the shown position every 5000 ms; colour 0 makes the accuracy circle's stroke
		// and fill fully transparent.
		myLocationStyle.interval(5000);
		myLocationStyle.strokeColor(0);
		myLocationStyle.radiusFillColor(0);
		myLocationStyle.myLocationType(5);
		myLocationStyle.showMyLocation(true);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);
	}
	
	private void setMapAppearance(UiSettings settings) {
		settings.setZoomControlsEnabled(false);
		settings.setCompassEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		settings.setScaleControlsEnabled(false);
		settings.setLogoPosition(0);
	}

	private class GetLocationRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// Without a network nothing is requested, so oldLatLng stays null and a tap on the
				// bottom bar tries again.
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					synchronized (DestinationMapDialog.this) {
						// Reuses a client that a previous tap created and that has not been
						// destroyed yet, so repeated taps start the same client instead of
						// creating a new one each time.
						if (mLocationClient == null) {
							mLocationClient = new MyLocation(mActivity).getGaodeLocationClient(new MyLocationListener());
						}
						mLocationClient.startLocation();
					}
				}
			} catch (Exception e) {}
		}
	}
	
	private class MyLocationListener implements AMapLocationListener {
	    @Override
	    public void onLocationChanged(AMapLocation location) {
	    	try {
				// Failed or null callbacks are skipped and leave the client running, so it keeps
				// trying until a good fix arrives or the dialog closes.
				if (location == null || location.getErrorCode() != 0) {return;}
				double lat = location.getLatitude();
				double lng = location.getLongitude();
				oldLatLng = new LatLng(lat, lng, true);
				// Also updates the activity, so the next dialog can show a distance.
				mActivity.setLatLng(lat, lng);
				
				// One fix is enough: the client is stopped and destroyed after the first good
				// callback.
				synchronized (DestinationMapDialog.this) {
					if (mLocationClient != null) {
						mLocationClient.stopLocation();
						mLocationClient.onDestroy();
				    	mLocationClient = null;
					}
				}
			} catch (Exception e) {}
	    }
	}
	
	private void intentToGaodeMap() {
		// With a fix, the tap opens the transport choice for the destination; without one, it only
		// starts another location request, and the user must tap again after it succeeds.
		if (oldLatLng != null) {
			SelectTransportationDialog dialog = new SelectTransportationDialog(mActivity);
			dialog.setTitle(mActivity.getString(R.string.select_transportation));
			dialog.showSelectTransportationDialog(destinationLatitude, destinationLongitude);
            return;
        } else {
        	new Thread(new GetLocationRunnable()).start();
        }
	}
	
	/**
	 * Called from dialogDismiss when the exit animation begins; a null value disables the
	 * callback.
	 */
	public void setDismissListener(AboutAppDialog.MySubViewDialogDismissListener mDismissListener) {
		this.mDismissListener = mDismissListener;
	}

}
