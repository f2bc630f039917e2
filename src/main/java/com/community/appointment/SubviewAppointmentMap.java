/*
 * Shows a map of nearby activities and lets the user open their details or post a new invitation
 * at the map centre or at a searched place. getView must run first, on a thread with a Looper,
 * because it creates the map, the marker-id map and RefreshMapHandler that later calls use. A
 * one-shot location fix or a camera move starts a worker thread that queries the server. Each
 * returned item is posted back to the main thread, gets a round icon with a type badge, and
 * becomes a marker recorded in makerIdHashMap. Tapping a marker fetches its status and opens
 * ActivityInfoDialog through MyHandler. The invitation flow runs a server-time fetch and a reverse
 * geocode in parallel, and showInvitationDialog opens only once both have filled time and
 * centerAddressDesc.
 */
package com.community.appointment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.MyGaodeHintDialog;
import com.community.other.FirstEnterHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubviewAppointmentMap
{
	/**
	 * Sizes from here to navigationBarH are copied once from the activity in the constructor, so
	 * later changes on the activity are not seen here; all layout sizes below are fractions of
	 * screenWidth.
	 */
	private int screenWidth = 0;
	private CommunityActivity  mActivity = null;
	private MapView mMapView = null;
	/**
	 * Null until getView runs, so every map call depends on getView having been called first.
	 */
	private volatile AMap aMap = null;
	private RelativeLayout mainLyt = null,innerTitleLyt = null,hintLyt=null,hintContentLyt=null;
	private TextView hintTxt2 = null;
	private boolean isHintViewShowing = false;
	private int titleH = 0,titleMarginTop=0,mImgvwMyUserIconL=0;
	private int navigationBarH = 0;
	/**
	 * Created lazily on a worker thread by runGetLocation and set back to null after each fix or
	 * error, so each locate request normally builds a fresh client.
	 */
	private volatile AMapLocationClient mLocationClient = null;
	/**
	 * The centre last used for a marker query; MyMapTouchListener measures camera moves against it
	 * to decide when to reload.
	 */
	private LatLng oldLatLng = null;
	/**
	 * Location handed to InvitationDialog: the camera target for a map-centre invitation, or the
	 * chosen place's point for a search result.
	 */
	private volatile LatLng destinationLatLng = null;
	/**
	 * Sent only to RefreshMapHandler, so sharing the value 1 with MSG_GETTIME_SUCCESSFULLY, which
	 * goes to MyHandler, causes no clash.
	 */
	private final int MSG_SHOW_ACTIVITY_ICON = 1;
	/**
	 * The "now" value from the latest marker query, passed to each ActivityInfoDialog opened from
	 * a marker.
	 */
	private volatile String nowStr = "";
	private RefreshMapHandler mRefreshMapHandler = null;
	/**
	 * Maps a marker's id to the JSON item it was built from; it must be cleared together with
	 * aMap.clear() so no id points at a removed marker.
	 */
	private volatile HashMap<String,JSONObject> makerIdHashMap = null;
	private String mUserPhone = "";
	/**
	 * realIconL is the side of the round avatar, 8.8% of screen width, for example 95 px on a 1080
	 * px screen.
	 */
	private int mySex,realIconL=0;
	private String poiIdGaode = "";
	/**
	 * Badge bitmaps per activity type, decoded and scaled on first use in addActivityTypeIcon and
	 * then reused for every later marker.
	 */
	private Bitmap typeBmp0 = null,typeBmp1 = null,typeBmp2 = null,
					typeBmp3 = null,typeBmp4 = null,typeBmp5 = null;
	/**
	 * Server time string; empty means not fetched yet or failed, and showInvitationDialog refuses
	 * to open while it is empty.
	 */
	private volatile String time = "";
	private final int MSG_GETTIME_SUCCESSFULLY = 1,MSG_GET_ACTIVITY_STATUS = 3,
			MSG_SHOW_PROGRESS = 4,MSG_HIDE_PROGRESS = 5,MSG_TOAST = 6;
	private ActivityListDialog mActivityListDialog = null;
	private MyProgressDialog mMyProgressDialog = null;
	private MyFlagEventListDialog myActivityDailog = null;
	/**
	 * Threshold in degrees, applied to latitude and longitude separately; the camera must move
	 * more than this on either axis before markers reload.
	 */
	private double refreshDistance = 0.05;
	private SubviewDismissListener mDismissListener = null;
	private MyHandler myHandler = null;
	/**
	 * Set when an invitation dialog opens so the second of the two async callbacks does not open
	 * another; reset before each new invitation request.
	 */
	private boolean invitatonDialogshowing = false;
	/**
	 * Filled by the reverse-geocode callback and cleared at the start of every
	 * getCenterAddressDesc call.
	 */
	private String province = "",city = "",district = "";
	private GeocodeSearch geocoderSearch = null;
	private String centerAddressDesc = "";
	/**
	 * poiId and poiIdGaode stay 0 and empty for a map-centre invitation; oriSelectedType is the
	 * type preselected in the invitation dialog.
	 */
	private int poiId = 0,oriSelectedType=0;
	/**
	 * Latest item list from the server, replaced whole on each query.
	 */
	private volatile JSONArray mArrayUsers = null;

	/**
	 * Must be constructed on a thread with a Looper, since MyHandler is created here with the
	 * default constructor and binds to the current thread's Looper.
	 */
	public SubviewAppointmentMap(CommunityActivity activity)
	{
		mActivity = activity;
		screenWidth = mActivity.screenWidth;
		mUserPhone = mActivity.mUserPhone;
		titleH = mActivity.titleH;
		titleMarginTop = mActivity.titleMarginTop;
		mImgvwMyUserIconL = mActivity.mImgvwMyUserIconL;
		navigationBarH = mActivity.navigationBarH;
		mMyProgressDialog = new MyProgressDialog(mActivity,screenWidth);
		myHandler = new MyHandler(this);
		mArrayUsers = new JSONArray();
	}

	public View getView(Bundle savedInstanceState,int mySex)
	{
		this.mySex = mySex;
		realIconL = (int)(screenWidth*0.088f);
		// A fresh marker map per getView call, so markers from an earlier view are not looked up.
		makerIdHashMap = new HashMap<String,JSONObject>();
		View.OnClickListener listener = new MyClickListener();
		View mainView = LayoutInflater.from(mActivity).inflate(R.layout.community_subview_appointment_map, null, true);
		RelativeLayout allLyt = (RelativeLayout) mainView.findViewById(R.id.subview_appointment_map_lyt_all);
		RelativeLayout titleLyt = (RelativeLayout) mainView.findViewById(R.id.subview_appointment_map_lyt_title_container);
		View statusBarBg = mainView.findViewById(R.id.subview_appointment_map_status_bar_bg);
		ViewGroup.MarginLayoutParams statusBarBgParams = (ViewGroup.MarginLayoutParams)statusBarBg.getLayoutParams();
		// The status-bar spacer takes the same height as the title's top margin, so the title sits
		// just below it.
		statusBarBgParams.height = titleMarginTop;
        statusBarBg.setLayoutParams(statusBarBgParams);
		innerTitleLyt = (RelativeLayout) titleLyt.findViewById(R.id.subview_appointment_map_lyt_title);
		ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams)innerTitleLyt.getLayoutParams();
		titleLytParams.height = titleH;
		titleLytParams.setMargins(0, titleMarginTop, 0, 0);
        innerTitleLyt.setLayoutParams(titleLytParams);
        int titleMarginStart = (int)(screenWidth*0.02f);
        int mImgBtnBackL =(int)(screenWidth*0.08f);
		ImageButton mImgBtnBack = (ImageButton) innerTitleLyt.findViewById(R.id.subview_appointment_map_title_back);
		ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams)mImgBtnBack.getLayoutParams();
		mImgBtnBackParams.width = mImgBtnBackL;
		mImgBtnBackParams.height = mImgBtnBackL;
		mImgBtnBackParams.setMargins((int)(screenWidth*0.02f), 0, 0, 0);
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back,mActivity));
        mImgBtnBack.setPadding((int)(screenWidth*0.016f), 0, (int)(screenWidth*0.009f),0);
		mImgBtnBack.setOnClickListener(listener);
		int myActivityBtnP = (int)(screenWidth*0.035f);
		TextView myActivityBtn = (TextView) innerTitleLyt.findViewById(R.id.subview_appointment_map_title_right);
		myActivityBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.033f);
		myActivityBtn.setPadding(myActivityBtnP, 0, myActivityBtnP, 0);
		myActivityBtn.setOnClickListener(listener);
		mainLyt = (RelativeLayout)allLyt.findViewById(R.id.subview_appointment_map_lyt_mian);
		int bottomLytH = (int)(screenWidth*0.16f);
		RelativeLayout bottomLyt = (RelativeLayout)mainLyt.findViewById(R.id.subview_appointment_map_bottom_lyt);
		ViewGroup.MarginLayoutParams bottomLytParams = (ViewGroup.MarginLayoutParams)bottomLyt.getLayoutParams();
		// The bottom bar includes navigationBarH so its visible band of 16% width stays above the
		// system navigation bar.
		bottomLytParams.height = navigationBarH + bottomLytH;
        bottomLyt.setLayoutParams(bottomLytParams);
		View bottomBg = bottomLyt.findViewById(R.id.subview_appointment_map_bottom_bg2);
		ViewGroup.MarginLayoutParams bottomBgParams = (ViewGroup.MarginLayoutParams)bottomBg.getLayoutParams();
		bottomBgParams.height = (int)(screenWidth*0.11f);
        bottomBg.setLayoutParams(bottomBgParams);
		int invitationIconL = (int)(screenWidth*0.026f);
		// Immediately overwritten below with 38% of screen width.
		int invitationIconML = (int)(screenWidth*0f);
		Button giveInvitationBtn = (Button)bottomLyt.findViewById(R.id.subview_appointment_map_bottom_btn);
        giveInvitationBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth*0.031f);
        giveInvitationBtn.setOnClickListener(listener);
        giveInvitationBtn.setPadding((int)(screenWidth*0.026f), 0, 0, navigationBarH);
        giveInvitationBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		invitationIconML = (int)(screenWidth*0.38f);
		View invitationIcon = bottomLyt.findViewById(R.id.subview_appointment_map_bottom_icon_vw);
		ViewGroup.MarginLayoutParams invitationIconParams = (ViewGroup.MarginLayoutParams)invitationIcon.getLayoutParams();
		invitationIconParams.height = invitationIconL;
		invitationIconParams.width = invitationIconL;
		// The bottom margin centres the icon in the visible band; at 1080 px, with an icon of 28
		// and a band of 172, it is navigationBarH plus (172-28)/2 = 72.
		invitationIconParams.setMargins(invitationIconML,0,0,navigationBarH+(bottomLytH-invitationIconL)/2);
        invitationIcon.setLayoutParams(invitationIconParams);
		invitationIcon.setPadding(0,0,0,0);
		int searchBtnL = (int)(screenWidth*0.1f);
		int searchBtnP = (int)(screenWidth*0.03f);
		int searchBtnMR = (int)(screenWidth*0.03f),searchBtnMB = (int)(screenWidth*0.06f);
		// Places the my-location button above the bottom bar, at navigationBarH plus 14% of width.
		int myLocationBtnMB = navigationBarH+(int)(screenWidth*0.14f);
		ImageButton myLocationBtn =(ImageButton)mainLyt.findViewById(R.id.subview_appointment_map_my_location);
		ViewGroup.MarginLayoutParams myLocationBtnParams = (ViewGroup.MarginLayoutParams)myLocationBtn.getLayoutParams();
		myLocationBtnParams.width = searchBtnL;
		myLocationBtnParams.height = searchBtnL;
		myLocationBtnParams.setMargins(0, 0, searchBtnMR, myLocationBtnMB);
		myLocationBtn.setLayoutParams(myLocationBtnParams);
		myLocationBtn.setPadding(searchBtnP, searchBtnP, (int)(searchBtnP*1.1f), searchBtnP);
		myLocationBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.map_jump_to_my_location,mActivity));
		myLocationBtn.setOnClickListener(listener);
		ImageButton activitiesListBtn =(ImageButton)mainLyt.findViewById(R.id.subview_appointment_map_activities_list);
		ViewGroup.MarginLayoutParams activitiesListBtnParams = (ViewGroup.MarginLayoutParams)activitiesListBtn.getLayoutParams();
		activitiesListBtnParams.width = searchBtnL;
		activitiesListBtnParams.height = searchBtnL;
		activitiesListBtnParams.setMargins(0, 0, searchBtnMR, searchBtnMB);
		activitiesListBtn.setLayoutParams(activitiesListBtnParams);
		activitiesListBtn.setPadding(searchBtnP, searchBtnP, (int)(searchBtnP*1.1f), searchBtnP);
		activitiesListBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.map_activities_list,mActivity));
		activitiesListBtn.setOnClickListener(listener);
		ImageButton searchBtn =(ImageButton)mainLyt.findViewById(R.id.subview_appointment_map_search);
		ViewGroup.MarginLayoutParams searchBtnParams = (ViewGroup.MarginLayoutParams)searchBtn.getLayoutParams();
		searchBtnParams.width = searchBtnL;
		searchBtnParams.height = searchBtnL;
		searchBtnParams.setMargins(0, 0, searchBtnMR, searchBtnMB);
		searchBtn.setLayoutParams(searchBtnParams);
		searchBtn.setPadding(searchBtnP, searchBtnP, searchBtnP, searchBtnP);
		searchBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.map_search_poi,mActivity));
		searchBtn.setOnClickListener(listener);
		int myActivitiesBtnP = (int)(screenWidth*0.025f);
		ImageButton myActivitiesBtn =(ImageButton)mainLyt.findViewById(R.id.subview_appointment_map_my_activities);
		ViewGroup.MarginLayoutParams myActivitiesBtnParams = (ViewGroup.MarginLayoutParams)myActivitiesBtn.getLayoutParams();
		myActivitiesBtnParams.width = searchBtnL;
		myActivitiesBtnParams.height = searchBtnL;
		myActivitiesBtnParams.setMargins(0, 0, searchBtnMR, searchBtnMB);
		myActivitiesBtn.setLayoutParams(myActivitiesBtnParams);
		myActivitiesBtn.setPadding(myActivitiesBtnP, myActivitiesBtnP,myActivitiesBtnP, myActivitiesBtnP);
		myActivitiesBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.my_activity,mActivity));
		myActivitiesBtn.setOnClickListener(listener);
		//提示界面
		hintLyt = (RelativeLayout)mainView.findViewById(R.id.subview_appointment_map_hint_lyt);
		hintContentLyt = (RelativeLayout)hintLyt.findViewById(R.id.subview_appointment_map_hint_content_lyt);
		hintTxt2 = (TextView)hintContentLyt.findViewById(R.id.subview_appointment_map_hint_txt2);
		RelativeLayout mapContainer = (RelativeLayout)mainLyt.findViewById(R.id.subview_appointment_map_lyt_map_container);
		AMapOptions mapOptions = new AMapOptions();
		// The camera starts at the position the activity last stored (zoom 14), before any new fix
		// arrives.
		oldLatLng = new LatLng(mActivity.getLatitude(),mActivity.getLongitude());
		mapOptions.camera(new CameraPosition(oldLatLng, 14, 0, 0));
		mMapView = new MapView(mActivity,mapOptions);
		android.widget.RelativeLayout.LayoutParams mMapViewParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mMapView.setLayoutParams(mMapViewParams);
		mapContainer.addView(mMapView);
		// A pin fixed at the centre of the map container marks the camera target, which is the
		// point getCenterAddressDesc uses for a map-centre invitation.
		int pinImgVwL = (int)(screenWidth*0.12f);
		ImageView pinImgVw = new ImageView(mActivity);
		android.widget.RelativeLayout.LayoutParams pinImgVwParams = new android.widget.RelativeLayout.LayoutParams(pinImgVwL, pinImgVwL);
		pinImgVwParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		pinImgVw.setLayoutParams(pinImgVwParams);
		pinImgVw.setBackgroundColor(0x00000000);
		pinImgVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		pinImgVw.setImageResource(R.drawable.pin);
		// Kept non-clickable so touches reach the map underneath.
		pinImgVw.setClickable(false);
		mapContainer.addView(pinImgVw);
		// The MapView lifecycle starts here, and the AMap instance is obtained only after
		// onCreate.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		setMyLocation();
		aMap.setOnMapTouchListener(new MyMapTouchListener());
		aMap.setOnMarkerClickListener(new MyOnMakerListener());
		UiSettings s = aMap.getUiSettings();
		setMapAppearance(s);
		// Created before the location thread starts, because marker results from that thread are
		// posted through this handler.
		mRefreshMapHandler = new RefreshMapHandler(this);
		// reLocation false: the first fix only adds markers and clears nothing.
		new Thread(new GetLocationRunnable(false,this)).start();
		// The hint dialog appears at most once: when the PhoneSystemUtil check passes and this is
		// the first entry into the map.
		if(PhoneSystemUtil.isOppoDefaultTrue()
				&&FirstEnterHelper.ifFirstEnter(mActivity, "appointMap"))
        {
			myHandler.postDelayed(
					new Runnable()
					{
						@Override
						public void run()
						{
				new MyGaodeHintDialog(mActivity).showHint();
						}
					},350);
			// The flag is set at once rather than after the 350 ms delay, so even if the view goes
			// away first the hint is not offered again.
			FirstEnterHelper.setNotFirstEnter(mActivity,"appointMap");
        }
		return mainView;
	}
	
	public boolean isHintViewShowing()
	{
		return this.isHintViewShowing;
	}
	
	private void setHintTxtForSearch()
	{
		hintTxt2.setText(mActivity.getString(R.string.hint_search_poi));
	}
	
	//获取定位
	private void runGetLocation(boolean reLocation)
	{
		try
		{
		if(MyNetWorkUtil.isNetworkAvailable(mActivity))
		{
			if(mLocationClient==null)
			{
				MyLocation mMyLocation = new MyLocation(mActivity);
				mLocationClient = mMyLocation.getGaodeLocationClient(new MyLocationListener(reLocation));
			}
				mLocationClient.startLocation();
		}
		}catch(Exception e)
		{
			
		}
	}
	/**
	 * Stops and destroys the client and nulls the field so the next runGetLocation builds a new
	 * one.
	 */
	private void releaseLocationClient()
	{
		if(mLocationClient!=null)
		{
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}
	//高德定位监听
	private class MyLocationListener implements AMapLocationListener
	{
		private boolean reLocation = false;
		
		MyLocationListener(boolean reLocation)
		{
			this.reLocation = reLocation;
		}
		
		@Override
		public void onLocationChanged(AMapLocation l)
		{
			try
			{
			// A non-zero error code means the fix failed; nothing moves and no markers are
			// fetched.
			if(l.getErrorCode()!=0)
			{
				releaseLocationClient();
				return;
			}
			double lat = l.getLatitude();
			double lng = l.getLongitude();
			// Becomes the reference point for the touch-distance check before any query is sent.
			oldLatLng = new LatLng(lat,lng,true);
			CameraUpdate  mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat,lng), 14, 0, 0));
			aMap.animateCamera(mCameraUpdate,188,new AMap.CancelableCallback()
		{
			@Override
			public void onFinish()
			{
				
			}

			@Override
			public void onCancel()
			{
				
			}
				
		});
			// Saves the fix on the activity, so the next getView opens the camera there.
			mActivity.setLatLng(lat, lng);
			releaseLocationClient();
			// reLocation is true only from the my-location button, which removes existing markers
			// first; the initial load only adds markers.
			if(reLocation)
			{
			clearAndRefreshMarkerOnMap(oldLatLng);
			}
			else
			{
			refreshMarkerOnMap(oldLatLng);
			}
			}catch(Exception e)
			{
				
			}
		}
	}

	/**
	 * Starts a worker for the query when online; otherwise only a toast is shown and the map keeps
	 * its current markers.
	 */
	private void refreshMarkerOnMap(LatLng mLatLng)
	{
		if(MyNetWorkUtil.isNetworkAvailable(mActivity))
		{
		new Thread(new GetActivityHereRunnable(mLatLng,this)).start();
		}
		else
		{
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
		}
	}
	
	//获取当前地点有哪些活动
	private void runGetActivityHere(LatLng mLatLng)
	{
		try
		{
		String result = "";
		String strUrl = "https://server.example/memory/activity_on_map?phone="+mUserPhone
				+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)
				+"&latitude="+mLatLng.latitude
				+"&longitude="+mLatLng.longitude
				+"&sex="+mySex;
		result = GetDataFromServer.getAesStringFromServer(strUrl);
		if(!result.isEmpty())
	    {
	    	JSONObject mJSONObjectZero = new JSONObject(result);
	    	JSONObject mJSONObjectAll = (JSONObject)mJSONObjectZero.get("activityOnMap");
	    if(mJSONObjectAll.getString("status").equals("4400"))
	    {
	    	// Stored before the items are posted so dialogs opened from these markers get the time
	    	// from the same response.
	    	nowStr = mJSONObjectAll.getString("now");
	    	synchronized(mArrayUsers)
	    	{
	    	mArrayUsers = (JSONArray)mJSONObjectAll.get("list");
	    	// One message per item, so each marker is built on the handler's thread rather than on
	    	// this worker.
	    	for(int i=0;i<mArrayUsers.length();i++)
	    {
	    	JSONObject jo = (JSONObject)mArrayUsers.get(i);
	    	Message msg = new Message();
			msg.what = MSG_SHOW_ACTIVITY_ICON;
			msg.obj = jo;
			mRefreshMapHandler.sendMessage(msg);
	    }
	    	}
	    }
	    }
		}catch(Exception e)
		{
		}
	}
	
	/**
	 * Holds the subview weakly so queued messages do not keep it alive; once it is collected,
	 * messages are dropped.
	 */
	private static class RefreshMapHandler extends Handler
	{
		private WeakReference<SubviewAppointmentMap> reference = null;
		
		RefreshMapHandler(SubviewAppointmentMap s)
		{
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SubviewAppointmentMap s = reference.get();
			if(s!=null)
			{
				s.handleRefreshMap(msg);
			}
		}
	}
	
	private void handleRefreshMap(Message msg)
	{
		switch (msg.what)
		{
			case MSG_SHOW_ACTIVITY_ICON:
			showActivityIcon((JSONObject)msg.obj);
			break;
		}
	}
	
    /**
     * A cache hit builds the marker immediately. A miss creates a GetIconHandler here on the main
     * thread, so its reply also runs there, and loads the icon on a worker. A failure in either
     * path leaves that item without a marker.
     */
    private void showActivityIcon(JSONObject jo)
	{
			try
			{
					String iconName = jo.getString("iconName");
					Bitmap imgIconFromCache = mActivity.getMyIconImageCache().getImageFromCache(iconName);
					if(imgIconFromCache !=null)
					{
						setActivityIconBmp(jo,MyBitmapUtil.getRoundIconWithEdge(imgIconFromCache,realIconL));
					}
					 else
					{
						GetIconHandler handler = new GetIconHandler(aMap,jo,this);
						new Thread(new GetUserIconRunnable(jo, handler,this)).start();
					}
			}catch(Exception e)
			{	
			}
	}

	/**
	 * Carries its own item JSON so each downloaded bitmap is paired with the activity it belongs
	 * to.
	 */
	private static class GetIconHandler extends Handler
	{
		AMap aMap = null;
		JSONObject userInfo = null;
		private WeakReference<SubviewAppointmentMap> reference = null;
		
		GetIconHandler(AMap m,JSONObject jo,SubviewAppointmentMap s)
		{
			aMap = m;
			userInfo = jo;
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SubviewAppointmentMap s = reference.get();
			if(s!=null)
			{
				s.setActivityIconBmp(userInfo, (Bitmap)msg.obj);
			}
		}
	}
	
	/**
	 * Zooms to 15, closer than the zoom 14 used after a location fix, then loads markers around
	 * the new target without clearing the old ones.
	 */
	private void updateCamera(LatLng mLatLng)
	{
		CameraUpdate  mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(mLatLng, 15, 0, 0));
		aMap.animateCamera(mCameraUpdate,188,new AMap.CancelableCallback()
	{
		@Override
		public void onFinish()
		{
			
		}

		@Override
		public void onCancel()
		{
			
		}
			
	});
		refreshMarkerOnMap(mLatLng);
	}
	
	private static class GetUserIconRunnable implements Runnable//获取用户头像并将其加入缓存中
	{
		JSONObject userInfo = null;
		GetIconHandler mGetIconHandler = null;
		private WeakReference<SubviewAppointmentMap> reference = null;

		GetUserIconRunnable(JSONObject jo,GetIconHandler h,SubviewAppointmentMap s)
		{
			userInfo = jo;
			mGetIconHandler = h;
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}

		@Override
		public void run()
		{
			reference.get().runGetUserIcon(userInfo, mGetIconHandler);
		}
	}
	
	/**
	 * Looks for the icon on local storage first. On a miss it downloads a resized copy, adds it to
	 * the memory cache, posts a rounded copy and saves the original as WEBP. If the download
	 * returns null, no message is sent and that item gets no marker.
	 */
	private void runGetUserIcon(JSONObject userInfo,GetIconHandler mGetIconHandler)
	{
		try 
		{   String iconName = userInfo.getString("iconName");
			String iconUrl = userInfo.getString("iconUrl");
			Bitmap iconBmp = HandleLocalBitmap.getLocalIconBmp(mActivity, iconName,mImgvwMyUserIconL);
		if(iconBmp==null)
		{
			// The suffix is built from the icon size; for 120 px it is
			// "@s_2,w_120,h_120,f_webp,q_100".
			String userIconUrl = iconUrl+"@s_"+2
         			+",w_"+mImgvwMyUserIconL
         			+",h_"+mImgvwMyUserIconL
         			+","+"f"+"_"+"webp"
         			+",q_100";
		iconBmp = GetDataFromServer.getImageFromServer(userIconUrl,mImgvwMyUserIconL);
		if(iconBmp!=null)
		{
			mActivity.getMyIconImageCache().addBitmapToCache(iconName, iconBmp);
			Message msg = new Message();
			// A copy is rounded so iconBmp itself remains available for the disk write on the next
			// line.
			msg.obj = MyBitmapUtil.getRoundIconWithEdge(iconBmp.copy(iconBmp.getConfig(),true),realIconL);
			mGetIconHandler.sendMessage(msg);
			HandleLocalBitmap.putIconBmp2Local(mActivity, iconBmp, iconName,1,Bitmap.CompressFormat.WEBP,false);
			iconBmp.recycle();
			iconBmp = null;
		}
		}
		else
		{
		    mActivity.getMyIconImageCache().addBitmapToCache(iconName, iconBmp);
		    Message msg = new Message();
			msg.obj = MyBitmapUtil.getRoundIconWithEdge(iconBmp,realIconL);
			iconBmp.recycle();
			iconBmp = null;
			mGetIconHandler.sendMessage(msg);
		}
		}catch (Exception e) 
		{
		}
	}
	
	/**
	 * Builds and animates one marker. A missing latitude, longitude, type, phone or sex key, or a
	 * non-numeric sex, throws; the exception is caught and the item is skipped.
	 */
	private void setActivityIconBmp(JSONObject userInfo,Bitmap bmp)
	{
		try
		{
			double latitude = userInfo.getDouble("latitude");
			double longitude = userInfo.getDouble("longitude");
			int type = userInfo.getInt("type");
			// The value is discarded; the call only requires the key, so items without "phone" get
			// no marker.
			userInfo.getString("phone");
			LatLng mLatLng = new LatLng(latitude,longitude,true);
			int sex = Integer.parseInt(userInfo.getString("sex"));
			BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(addActivityTypeIcon(bmp, type, sex));
			MarkerOptions markerOption = new MarkerOptions();
		    markerOption.position(mLatLng);
			markerOption.draggable(true);
		    markerOption.icon(mBitmapDescriptor);
		    markerOption.setFlat(false);
		    // A centred anchor puts the middle of the composite icon on the activity's coordinate.
		    markerOption.anchor(0.5f, 0.5f);
		    Marker marker = aMap.addMarker(markerOption);
		    marker.setClickable(true);
		    // Records the item under the marker id so a tap can find it.
		    makerIdHashMap.put(marker.getId(),userInfo);
		    // The marker grows from half to full size over 300 ms with a decelerating curve.
		    Animation animation = new ScaleAnimation(0.5f,1,0.5f,1);
		    animation.setDuration(300);
		    animation.setInterpolator(new DecelerateInterpolator());
		    marker.setAnimation(animation);
		    marker.startAnimation();
		}catch(Exception e)
		{
		}
	}
	
	/**
	 * Returning true reports the click as handled. A marker with no map entry yields null, the
	 * next call throws and is caught, so the tap does nothing.
	 */
	private class MyOnMakerListener implements AMap.OnMarkerClickListener
	{
		@Override
		public boolean onMarkerClick(Marker maker)
		{
			try
			{
				JSONObject activityInfo = makerIdHashMap.get(maker.getId());
				// Requires "phone" before the status request, which needs the organizer's phone.
				activityInfo.getString("phone");
			    new Thread(new GetActivityStatusRunnable(activityInfo,SubviewAppointmentMap.this)).start();
			}catch(Exception e)
			{
			}
			return true;
		}
	}
	
	/**
	 * Draws the avatar centred on a canvas 1.65 times its size and puts the type badge, a quarter
	 * of the canvas, in the lower-right quarter. With realIconL 95: l = 156, margin (156-95)/2 =
	 * 30, badge 78x78 drawn at (78,78). Types outside 0-5 get no badge. The input bitmap is
	 * recycled, so callers must not use it afterward.
	 */
	private Bitmap addActivityTypeIcon(Bitmap bmp,int type,int sex)
	{
		int l = (int)(realIconL*1.65f);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap newBmp = Bitmap.createBitmap(l, l, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBmp);
		int bmpMarginLength = (l-realIconL)/2;
		canvas.drawBitmap(bmp, bmpMarginLength,bmpMarginLength, paint);
		switch(type)
		{
		case 0:
			if(typeBmp0==null)
			{
				// The unscaled decode is replaced by its scaled version and kept for later markers
				// of this type.
				typeBmp0 = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.invitation_type0_ori);
				typeBmp0 =Bitmap.createScaledBitmap(typeBmp0, l/2,l/2, true);
			}
		    canvas.drawBitmap(typeBmp0, l/2,l/2, paint);			
			break;
		case 1:
			if(typeBmp1==null)
			{
				typeBmp1 = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.invitation_type1_ori);
				typeBmp1 =Bitmap.createScaledBitmap(typeBmp1, l/2,l/2, true);
			}
			canvas.drawBitmap(typeBmp1, l/2,l/2, paint);
			break;
		case 2:
			if(typeBmp2==null)
			{
				typeBmp2 = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.invitation_type2_ori);
				typeBmp2 =Bitmap.createScaledBitmap(typeBmp2, l/2,l/2, true);
			}
			canvas.drawBitmap(typeBmp2, l/2,l/2, paint);
			break;
		case 3:
			if(typeBmp3==null)
			{
				typeBmp3 = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.invitation_type3_ori);
				typeBmp3 =Bitmap.createScaledBitmap(typeBmp3, l/2,l/2, true);
			}
			canvas.drawBitmap(typeBmp3, l/2,l/2, paint);
			break;
		case 4:
			if(typeBmp4==null)
			{
				typeBmp4 = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.invitation_type4_ori);
				typeBmp4 =Bitmap.createScaledBitmap(typeBmp4, l/2,l/2, true);
			}
			canvas.drawBitmap(typeBmp4, l/2,l/2, paint);
			break;
		case 5:
			if(typeBmp5==null)
			{
				typeBmp5 = BitmapFactory.decodeResource(mActivity.getResources(),R.drawable.invitation_type5_ori);
				typeBmp5 =Bitmap.createScaledBitmap(typeBmp5, l/2,l/2, true);
			}
			canvas.drawBitmap(typeBmp5, l/2,l/2, paint);
			break;
		}
		bmp.recycle();
		return newBmp;
	}

	private static class GetActivityStatusRunnable implements Runnable
	{
		private JSONObject activityInfo = null;
		private WeakReference<SubviewAppointmentMap> reference = null;

		GetActivityStatusRunnable(JSONObject activityInfo,SubviewAppointmentMap s)
		{
			this.activityInfo = activityInfo;
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}

		@Override
		public void run()
		{
			reference.get().runGetActivityStatus(activityInfo);
		}
	}
	
	/**
	 * Runs on a worker. It clears time first so a geocode callback arriving meanwhile cannot pass
	 * the showInvitationDialog gate with a stale value. Non-empty trimmed time triggers
	 * MSG_GETTIME_SUCCESSFULLY; anything else, including an exception, sends MSG_HIDE_PROGRESS.
	 */
	private void runGetTime()
	{
		try
		{
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			time = "";
			String result = "";
			String strUrl = "https://server.example/memory/get_time";
			result = GetDataFromServer.getAesStringFromServer(strUrl);
			time = result.trim();
			if(!time.isEmpty())
			{
				myHandler.sendEmptyMessage(MSG_GETTIME_SUCCESSFULLY);
			}
			else
			{
				myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}catch(Exception e)
		{
			time = "";
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
	
	/**
	 * Runs on a worker. It needs "id" and "phone" on the item, and a status of "4500" in
	 * "activityStatus"; otherwise, or on any exception, only MSG_HIDE_PROGRESS is sent. The fields
	 * are written into the same JSONObject held in makerIdHashMap, so later taps on that marker
	 * see them.
	 */
	private void runGetActivityStatus(JSONObject activityInfo)
	{
		try
		{
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			String invitationId = activityInfo.getString("id");
			String organizerPhone = activityInfo.getString("phone");
			String result = "";
			String strUrl = "https://server.example/memory/activity_status?phone="+mUserPhone
					+"&security="+MyAppSecurityUtil.createSecurityKey(mUserPhone)
					+"&id="+invitationId
					+"&organizer="+organizerPhone;
			result = GetDataFromServer.getAesStringFromServer(strUrl);
		    JSONObject mJSONObjectZero = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject)mJSONObjectZero.get("activityStatus");
			if(mJSONObjectAll.getString("status").equals("4500"))
			{
			// For another user's activity, the three flags come from the server. For the viewer's
			// own activity they are fixed (not in care or fans list, myActivityStatus ACTIVITY_STATUS_ORGANIZER), and
			// latestApplyTs and isFull are added.
			if(!mUserPhone.equals(organizerPhone))
			{	
				activityInfo.put("isInMyCareList",mJSONObjectAll.getInt("isInMyCareList"));
				activityInfo.put("isInMyFansList",mJSONObjectAll.getInt("isInMyFansList"));
				activityInfo.put("myActivityStatus",mJSONObjectAll.getInt("myActivityStatus"));
			}
			else
			{
				activityInfo.put("isInMyCareList",0);
				activityInfo.put("isInMyFansList",0);
				activityInfo.put("myActivityStatus",ActivityInfoDialog.ACTIVITY_STATUS_ORGANIZER);
				activityInfo.put("latestApplyTs",mJSONObjectAll.getString("latestApplyTs"));
				activityInfo.put("isFull",mJSONObjectAll.getInt("isFull"));
			}
			// The enriched item goes to MyHandler so the dialog is built on the main thread.
			Message message = new Message();
			message.obj = activityInfo;
			message.what = MSG_GET_ACTIVITY_STATUS;
			myHandler.sendMessage(message);
			}
			else
			{
				myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			}
		}catch(Exception e)
		{
			myHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		}
	}
	
	/**
	 * Like RefreshMapHandler, it holds the subview weakly and drops messages after collection.
	 */
	private static class MyHandler extends Handler
	{
		private WeakReference<SubviewAppointmentMap> reference = null;
		
		MyHandler(SubviewAppointmentMap s)
		{
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			SubviewAppointmentMap s = reference.get();
			if(s!=null)
			{
				s.handleMy(msg);
			}
		}
	}
	
	/**
	 * Time success only attempts the invitation dialog, which may still wait for the address.
	 * Status success opens ActivityInfoDialog with nowStr and a refresher that reloads markers
	 * around the camera target.
	 */
	private void handleMy(Message msg)
	{
		switch (msg.what)
		{
		case MSG_GETTIME_SUCCESSFULLY:
			showInvitationDialog();
			break;
		case MSG_GET_ACTIVITY_STATUS:
			JSONObject activityInfo = (JSONObject)msg.obj;
			ActivityInfoDialog dialog = new ActivityInfoDialog(mActivity,activityInfo,nowStr);
			dialog.setRefreshMap(new MyRefreshMap());
			dialog.showDialog();
			break;
		case MSG_TOAST:
			String showTxt = (String)msg.obj;
			MyToastUtil.showToast(mActivity, showTxt,screenWidth);
			break;
		}
	}
	
	/**
	 * The worker runnables below keep only a weak reference and call straight into the subview.
	 */
	private static class GetTimeRunnable implements Runnable
	{
		private WeakReference<SubviewAppointmentMap> reference = null;

		GetTimeRunnable(SubviewAppointmentMap s)
		{
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}

		@Override
		public void run()
		{
			reference.get().runGetTime();
		}
	}
	
	private static class GetActivityHereRunnable implements Runnable
	{
		private LatLng mLatLng = null;
		private WeakReference<SubviewAppointmentMap> reference = null;
		
		GetActivityHereRunnable(LatLng latLng,SubviewAppointmentMap s)
		{
			this.mLatLng = latLng;
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}
		
		@Override
		public void run()
		{
			reference.get().runGetActivityHere(mLatLng);
		}
	}
	
	private static class GetLocationRunnable implements Runnable
	{	
		private boolean reLocation;
		private WeakReference<SubviewAppointmentMap> reference = null;
		
		GetLocationRunnable(boolean reLocation,SubviewAppointmentMap s)
		{
			this.reLocation = reLocation;
			reference = new WeakReference<SubviewAppointmentMap>(s);
		}
		
		@Override
		public void run()
		{
			reference.get().runGetLocation(reLocation);
		}
	}
	
	//按钮点击监听器
	private class MyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.subview_appointment_map_search_hint:
				hideHintView(true);
				break;
			// reLocation true: after the fix, all markers are cleared and reloaded around the new
			// position.
			case R.id.subview_appointment_map_my_location:
		    	new VibratorUtil(mActivity).startVibrator();
				new Thread(new GetLocationRunnable(true,SubviewAppointmentMap.this)).start();
				break;
		    case R.id.subview_appointment_map_title_right:	
            new VibratorUtil(mActivity).startVibrator();
			if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
				if(myActivityDailog!=null)
				{
					myActivityDailog.setDialogShowed(true);
				}
				myActivityDailog = new MyFlagEventListDialog(mActivity);
				myActivityDailog.setEventFlag(MyActivityInfo.EVENT_FLAG_COMMON);
				myActivityDailog.setRefreshMap(new MyRefreshMap());
				myActivityDailog.showDialog();
		    }
		    else
		    {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
		    }
			break;
			case R.id.subview_appointment_map_title_back:
			if(mDismissListener!=null)
			{
				mDismissListener.onDismiss();
			}
			break;
		case R.id.subview_appointment_map_my_activities:
		    new VibratorUtil(mActivity).startVibrator();
		    if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
		    	if(myActivityDailog!=null)
				{
					myActivityDailog.setDialogShowed(true);
				}
		    	myActivityDailog = new MyFlagEventListDialog(mActivity);
		        myActivityDailog.setEventFlag(MyActivityInfo.EVENT_FLAG_COMMON);
		        myActivityDailog.setRefreshMap(new MyRefreshMap());
		        myActivityDailog.showDialog();
			}
			else
			{
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
			}
		    break;
			case R.id.subview_appointment_map_search:
			new VibratorUtil(mActivity).startVibrator();
			showSearchPOIDialog();
			break;
			case R.id.subview_appointment_map_activities_list:
			new VibratorUtil(mActivity).startVibrator();
		    if(MyNetWorkUtil.isNetworkAvailable(mActivity))
			{
		    	if(mActivityListDialog!=null)
		    	{
		    		mActivityListDialog.setDialogShowed(true);
		    	}
		    	mActivityListDialog = new ActivityListDialog(mActivity);
				mActivityListDialog.setRefreshMap(new MyRefreshMap());
		    	mActivityListDialog.setDismissListener(new MyActivitiesListDismissListener());
		    	mActivityListDialog.showDialog(oldLatLng, mySex);
			}
			 else
		    {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable),screenWidth);
		    }
		    break;
		    // Resets the once-only flag and the preselected type, then starts the time fetch and
		    // the reverse geocode of the map centre together; whichever finishes second opens the
		    // dialog.
		    case R.id.subview_appointment_map_bottom_btn:
		    new VibratorUtil(mActivity).startVibrator();
		    invitatonDialogshowing = false;
		    oriSelectedType = 0;
		    new Thread(new GetTimeRunnable(SubviewAppointmentMap.this)).start();
		    getCenterAddressDesc(true);
		    break;
		    case R.id.subview_appointment_map_hint_confirm:
		    hideHintView(true);
			break;
			}
		}
	}
	
	/**
	 * The overlay fades in after 600 ms over 388 ms, and its content grows from its bottom-right
	 * corner starting at 700 ms.
	 */
	private void showHintView()
	{
		try
		{
		isHintViewShowing = true;
		hintLyt.setVisibility(View.VISIBLE);
	    AlphaAnimation alphaHideAnim = new AlphaAnimation(0f,1f);
	    alphaHideAnim.setDuration(388);
	    alphaHideAnim.setStartOffset(600);
	    hintLyt.startAnimation(alphaHideAnim);
	    android.view.animation.ScaleAnimation mScaleAnimation = new android.view.animation.ScaleAnimation(0f,1f,0f,1f,
	    		android.view.animation.Animation.RELATIVE_TO_SELF,1,android.view.animation.Animation.RELATIVE_TO_SELF,1);
	    mScaleAnimation.setDuration(400);
	    mScaleAnimation.setStartOffset(700);
        hintContentLyt.startAnimation(mScaleAnimation);
		}catch(Exception e)
		{
		}
	}
	
	/**
	 * The views are made invisible at once and the animations play over them; the first-entry flag
	 * is cleared so the hint is not shown on later visits.
	 */
	private void hideHintView(boolean anim)
	{
		try
		{
		isHintViewShowing = false;
		hintLyt.setVisibility(View.INVISIBLE);
		FirstEnterHelper.setNotFirstEnter(mActivity,"appointMap");
		if(anim)
		{
		AlphaAnimation alphaHideAnim = new AlphaAnimation(1f,0f);
		alphaHideAnim.setStartOffset(200);
	    alphaHideAnim.setDuration(388);
	    hintLyt.startAnimation(alphaHideAnim);
	    hintContentLyt.setVisibility(View.INVISIBLE);
	    android.view.animation.ScaleAnimation mScaleAnimation = new android.view.animation.ScaleAnimation(1f,0f,1f,0f,
	    		android.view.animation.Animation.RELATIVE_TO_SELF,1,android.view.animation.Animation.RELATIVE_TO_SELF,1);
	    mScaleAnimation.setDuration(300);
        hintContentLyt.startAnimation(mScaleAnimation);
		}
		}catch(Exception e)
		{
		}
	}
	
	/**
	 * The current camera target is passed as the centre point for the place search.
	 */
	private void showSearchPOIDialog()
	{
		if(MyNetWorkUtil.isNetworkAvailable(mActivity))
		{
		SearchPoiDialog  dialog = new SearchPoiDialog(mActivity);
		dialog.setPoiItemListener(new MyPoiItemListener());
		dialog.showDialog(aMap.getCameraPosition().target);
		}
		else
		{
		MyToastUtil.showToast(mActivity,mActivity.getString(R.string.network_unusable),screenWidth);
		}
	}
	
	private class MyOnGeocodeSearchListener implements GeocodeSearch.OnGeocodeSearchListener
	{
		private boolean refreshDesc = true;

		MyOnGeocodeSearchListener(boolean refreshDesc)
		{
			this.refreshDesc = refreshDesc;
		}

		@Override
		public void onGeocodeSearched(GeocodeResult r, int code)
		{
		}

		/**
		 * Runs on the main thread after the async search. refreshDesc true is the map-centre path
		 * and takes the formatted address; false is the place-search path and keeps its title and
		 * snippet.
		 */
		@Override
		public void onRegeocodeSearched(RegeocodeResult r, int code)
		{
			// A failed search leaves the region fields empty; a place already chosen still opens
			// the invitation.
			if(r==null||r.getRegeocodeAddress()==null)
			{
				showInvitationDialog();
				return;
			}
			RegeocodeAddress regeocodeAddress = r.getRegeocodeAddress();
			if(refreshDesc)
			{
				centerAddressDesc = regeocodeAddress.getFormatAddress();
				// A map-centre invitation is not tied to any searched place, so both place ids are
				// cleared.
				poiId = 0;
				poiIdGaode = "";
			}

			// Region fields are taken in both paths before the gated showInvitationDialog call.
			province = regeocodeAddress.getProvince();
			city = regeocodeAddress.getCity();
			district = regeocodeAddress.getDistrict();
			showInvitationDialog();
		}
	}
	
	/**
	 * Implemented by MyPoiItemListener and handed to SearchPoiDialog.
	 */
	public interface PoiItemListener
	{
		public void updateMapCamera(LatLng mLatLng,MyPoiItem mPoiItem);
		
		public void updateMapCameraAndShowInvitationDialog(LatLng mLatLng,MyPoiItem mPoiItem);
		
		public void refresh();
	}
	
	private class MyPoiItemListener implements PoiItemListener
	{
		@Override
		public void updateMapCamera(LatLng mLatLng,MyPoiItem mPoiItem)
		{
			updateCamera(mLatLng);
		}
        
		@Override
		public void refresh()
		{
		}
		
		/**
		 * Fills the invitation from a search result. Title and snippet are joined by a newline,
		 * for example "Park" and "North gate" give "Park\nNorth gate"; with only one present, that
		 * one is used. The type comes from getTypePos() when it is 0 or above, otherwise from the
		 * place's type code.
		 */
		@Override
		public void updateMapCameraAndShowInvitationDialog(LatLng mLatLng,MyPoiItem mPoiItem)
		{
			try
			{
				centerAddressDesc = "";
				LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
				destinationLatLng = new LatLng(mLatLonPoint.getLatitude(),mLatLonPoint.getLongitude());
				// Also loads markers around the chosen place.
				updateCamera(destinationLatLng);
				String title = mPoiItem.getTitle();
				if(title!=null&&(!title.isEmpty()))
				{
					centerAddressDesc = title;
				}
				String snippet = mPoiItem.getSnippet();
				if(snippet!=null&&(!snippet.isEmpty()))
				{
					if(!centerAddressDesc.isEmpty())
					{
					centerAddressDesc = centerAddressDesc + "\n" + snippet;
					}
					else
					{
					  centerAddressDesc = snippet;
					}
				}
				poiId = mPoiItem.getPoiId();
				poiIdGaode = mPoiItem.getPoiIdGaode();
				oriSelectedType = mPoiItem.getTypePos()>=0?mPoiItem.getTypePos():
									ActivityInfoHelper.getActivityType(mPoiItem.getTypeCode());
				invitatonDialogshowing = false;
				new Thread(new GetTimeRunnable(SubviewAppointmentMap.this)).start();
				// false keeps destinationLatLng and the description set above; only the region
				// fields come from the geocode.
				getCenterAddressDesc(false);
			}catch(Exception e)
			{
			}
		}
	}

	/**
	 * The built-in zoom, compass, location and scale controls are off, leaving the layout's own
	 * buttons; the logo goes to the bottom left.
	 */
	private void setMapAppearance(UiSettings s)
	{
		s.setZoomControlsEnabled(false);
		s.setCompassEnabled(false);
		s.setMyLocationButtonEnabled(false);
		s.setScaleControlsEnabled(false);
		s.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);
	}


	/**
	 * Updates the location dot every 5000 ms with a transparent accuracy circle; it is re-applied
	 * after each aMap.clear() in clearAndRefreshMarkerOnMap.
	 */
	private void setMyLocation()
	{
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.interval(5000);
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		myLocationStyle.myLocationType(5);
		myLocationStyle.showMyLocation(true);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);
	}
	
	/**
	 * Scales the icon so its height is 5% of screen width: at 1080 px a 108 px bitmap is scaled by
	 * 54/108 = 0.5. The bottom-centre anchor puts its base on the location. If decoding fails, the
	 * style is returned unchanged.
	 */
	private MyLocationStyle setMyLocationBmp(MyLocationStyle myLocationStyle)
	{
		Bitmap myLocationBmp = BitmapFactory.decodeResource(mActivity.getResources(),
				R.drawable.map_my_location);
		if(myLocationBmp==null)
		{
			return myLocationStyle;
		}
		float scaleW = screenWidth*0.05f/myLocationBmp.getHeight();
        Matrix m = new Matrix();
        m.setScale(scaleW,scaleW);
        BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(
        		Bitmap.createBitmap(myLocationBmp, 0,0,myLocationBmp.getWidth(),
        				myLocationBmp.getHeight(),m,true));
        myLocationStyle.myLocationIcon(mBitmapDescriptor);
        myLocationStyle.anchor(0.5f,1f);
        return myLocationStyle;
	}
	
	/**
	 * Clears the map and the id map together, restores the location style, then queries around the
	 * given point.
	 */
	private void clearAndRefreshMarkerOnMap(LatLng mLatLng)
	{
		aMap.clear();
		makerIdHashMap.clear();
		setMyLocation();
        refreshMarkerOnMap(mLatLng);
	}
	
	/**
	 * With no listener set, the back button does nothing.
	 */
	public void setDismissListener(SubviewDismissListener dismissListener)
	{
		this.mDismissListener = dismissListener;
	}
	
	public interface SubviewDismissListener
	{
		public void onDismiss();
	}
	
	/**
	 * Both the time reply and the geocode callback call this, and it opens the dialog only when
	 * time and centerAddressDesc are non-empty and no dialog has opened for this request. If the
	 * time fetch fails, time stays empty and no dialog opens for that press.
	 */
	private void showInvitationDialog()
	{
		if((!time.isEmpty())&&(!centerAddressDesc.isEmpty())&&(!invitatonDialogshowing))
		{
			invitatonDialogshowing = true;
			InvitationDialog dialog = new InvitationDialog(mActivity);
			dialog.setOriSelectedType(oriSelectedType);
			dialog.setRefreshMap(new MyRefreshMap());
			dialog.setPoiId(poiId,poiIdGaode);
			dialog.setUpdateCameraListener(new MyUpdateCameraListener());
			dialog.showDialog(time,destinationLatLng,centerAddressDesc,province,city,district);
		}
	}
	
	/**
	 * When the activity list closes, markers are reloaded around the current camera target,
	 * because actions in the list may have changed them.
	 */
	private class MyActivitiesListDismissListener implements AboutAppDialog.MySubViewDialogDismissListener
	{
		@Override
		public void onDismiss()
		{
			try
			{
				LatLng mLatLng = aMap.getCameraPosition().target;
				clearAndRefreshMarkerOnMap(mLatLng);
			}catch(Exception e)
			{
			}
		}
	}
	
	/**
	 * Checks only on finger lift, reading the camera target at that moment. From oldLatLng 30.00:
	 * a target at 30.06 differs by 0.06 > 0.05 and reloads, making it the new reference; 30.03
	 * does not.
	 */
	private class MyMapTouchListener implements AMap.OnMapTouchListener
	{
		@Override
		public void onTouch(MotionEvent ev)
		{
			switch (ev.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_UP:
				LatLng mLatLng = aMap.getCameraPosition().target;
				if((Math.abs(oldLatLng.latitude-mLatLng.latitude)>refreshDistance)
						||(Math.abs(oldLatLng.longitude-mLatLng.longitude)>refreshDistance))
				{
					oldLatLng = mLatLng;
					clearAndRefreshMarkerOnMap(oldLatLng);
				}
				break;
			}
		}
	}
	
	/**
	 * Lets InvitationDialog move the camera, which also reloads markers around the new target.
	 */
	private class MyUpdateCameraListener implements UpdateCameraListener
	{
		@Override
		public void updateMapCamera(LatLng mLatLng)
		{
			updateCamera(mLatLng);
		}
	}
	
	public interface UpdateCameraListener
	{
		public void updateMapCamera(LatLng mLatLng);
	}
	
	/**
	 * Passed to the dialogs so they can ask for a marker reload after their own changes.
	 */
	public interface RefreshMap
	{
		public void refresh();
	}
	
	//刷新活动地图
	private class MyRefreshMap implements RefreshMap
	 {
		@Override
		public void refresh()
		{
			// The local name shadows the field, so the touch threshold still measures from the
			// earlier reference point.
			LatLng oldLatLng = aMap.getCameraPosition().target;
			clearAndRefreshMarkerOnMap(oldLatLng);
		}

	 }
	
	/**
	 * refreshDesc true takes the camera target as the destination and clears place data; false
	 * keeps the destination and description from a search result. The region fields are always
	 * reset, and a new GeocodeSearch is created for each call. The result arrives asynchronously
	 * in MyOnGeocodeSearchListener, and exceptions are swallowed, so in that case no dialog opens.
	 */
	private void getCenterAddressDesc(boolean refreshDesc)
	{
		try
		{
			if(refreshDesc)
			{
				poiId = 0;
				poiIdGaode = "";
			centerAddressDesc = "";
			destinationLatLng = aMap.getCameraPosition().target;
			}
			province = "";
			city = "";
			district = "";
			geocoderSearch = new GeocodeSearch(mActivity);
		    geocoderSearch.setOnGeocodeSearchListener(new MyOnGeocodeSearchListener(refreshDesc));
			LatLonPoint  mLatLonPoint = new LatLonPoint(destinationLatLng.latitude,destinationLatLng.longitude);
	        RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, 10f,"autonavi");
	        geocoderSearch.getFromLocationAsyn(query);
		}catch(Exception e)
		{
		}
	}
}
