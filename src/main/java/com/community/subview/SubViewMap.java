/*
 * Builds a map screen that shows the user's location and nearby users as round-icon markers, with
 * a fixed pin over the map centre and a button that lists those users. getMapView lays out the
 * views, creates the MapView and starts a one-shot location fix on a worker thread. The first fix
 * moves the camera, stops the location client and fetches nearby users; the fetched array is
 * stored in mArrayUsers and each user is posted to RefreshMapHandler. RefreshMapHandler draws the
 * marker from the memory cache, or starts an icon load that reports to a per-user GetIconHandler.
 * Dragging the centre past refreshDistance clears the markers and fetches again.
 */
package com.community.subview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.community.dialog.MapUserListDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyLocation;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the views and map state for one map screen; worker threads also write mArrayUsers and
 * mLocationClient.
 */
public class SubViewMap {
    private CommunityActivity mCommunityActivity = null;
    /**
     * Read by the handlers and listeners below.
     */
    private volatile AMap aMap;
    private MapView mMapView = null;
    /**
     * Centre used for the last user fetch; MyMapTouchListener compares the camera target against
     * it to decide whether to fetch again.
     */
    private LatLng oldLatLng = null;// 初始位置
    /**
     * Threshold in degrees, checked separately for latitude and longitude: moving the centre from
     * latitude 30.00 to 30.06 triggers a fetch, but moving it to 30.04 does not.
     */
    private double refreshDistance = 0.05;
    /**
     * Side length in pixels of each marker icon, set in getMapView to 8.8% of the screen width, so
     * 95 on a 1080-pixel-wide screen.
     */
    private int realIconL;
    /**
     * Created in getMapView on the calling thread's looper, so user messages posted from the fetch
     * thread are handled there.
     */
    private RefreshMapHandler mRefreshMapHandler = null;
    /**
     * True while a subview show or hide animation runs; hideHomePage does nothing while it is set.
     */
    private boolean animLock = false;
    private SubViewHomepage mSubViewHomepage = null;
    private AMapLocationClient mLocationClient = null;
    /**
     * Maps each marker id to the phone number of the user it shows; it is filled when a marker is
     * added and cleared together with the map.
     */
    private HashMap<String, String> hashMapMakerIdPhone;

    private RelativeLayout allLyt, mLytTitle, subviewLyt;
    private ImageView pinImgVw;

    private int screenWidth, screenHeight, titleMarginTop, mLytTitleH, mImgvwMyUserIconL;
    private String myPhoneStr;
    /**
     * Latest user list from the server, replaced as a whole under mArrayUsersLock and read by the
     * user-list button.
     */
    private volatile JSONArray mArrayUsers;// 数据缓存
    private final Object mArrayUsersLock = new Object();


    /**
     * Copies screen metrics, title sizes and the user's phone from the activity; the empty array
     * lets the list button run before any fetch has finished.
     */
    public SubViewMap(CommunityActivity ca) {
        mCommunityActivity = ca;
        screenWidth = mCommunityActivity.screenWidth;
        screenHeight = mCommunityActivity.screenHeight;
        titleMarginTop = mCommunityActivity.titleMarginTop;
        mLytTitleH = mCommunityActivity.titleH;
        myPhoneStr = mCommunityActivity.mUserPhone;
        mImgvwMyUserIconL = mCommunityActivity.mImgvwMyUserIconL;
        mArrayUsers = new JSONArray();
    }


    /**
     * Must receive the activity's savedInstanceState because it is passed on to MapView.onCreate.
     * The handler is created before the location thread starts, because a location fix leads to a
     * fetch that posts to mRefreshMapHandler.
     */
    public View getMapView(Bundle savedInstanceState) {
        mCommunityActivity.setDialogNavigationBarColor();
        // For example, a screen 1080 pixels wide gives (int) 95.04 = 95.
        realIconL = (int) (screenWidth * 0.088f);
        // Recreated on each call, so markers from an earlier view lose their phone lookups.
        hashMapMakerIdPhone = new HashMap<String, String>();
        MyClickListener mMyClickListener = new MyClickListener();
        View v = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_subview_map, null, true);
        allLyt = (RelativeLayout) v.findViewById(R.id.commty_subview_map_lyt_all);
        subviewLyt = (RelativeLayout) v.findViewById(R.id.commty_subview_map_lyt_subview);

        // ------------------ 标题栏 ------------------

        mLytTitle = (RelativeLayout) allLyt.findViewById(R.id.commty_subview_map_lyt_title);
        // The title height and top margin come from the activity, so this title lines up with the
        // other community screens.
        ViewGroup.MarginLayoutParams mLytTitleParams = (ViewGroup.MarginLayoutParams) mLytTitle.getLayoutParams();
        mLytTitleParams.height = mLytTitleH;
        mLytTitleParams.setMargins(0, titleMarginTop, 0, 0);
        mLytTitle.setLayoutParams(mLytTitleParams);
        // On a 1080-pixel-wide screen the back button is 104 pixels wide, with 32 pixels of
        // padding on the left and 16 on the right.
        int mBackPadding = (int) (screenWidth * 0.03f);
        int mImgBtnBackW = (int) (screenWidth * 0.097f);
        // 返回键
        ImageButton mImgBtnBack = (ImageButton) mLytTitle.findViewById(R.id.commty_subview_map_title_back);
        ViewGroup.MarginLayoutParams mImgBtnBackParams = (ViewGroup.MarginLayoutParams) mImgBtnBack.getLayoutParams();
        mImgBtnBackParams.width = mImgBtnBackW;
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mCommunityActivity));
        mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding / 2, 0);
        mImgBtnBack.setOnClickListener(mMyClickListener);

        TextView mTxtTitle = (TextView) mLytTitle.findViewById(R.id.commty_subview_map_title_txt);
        // Text sizes are given in pixels as a fraction of the screen width, so they scale with the
        // screen and ignore the font scale.
        mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.037f);

        // ------------------ 地图 ------------------

        RelativeLayout mainLyt = (RelativeLayout) allLyt.findViewById(R.id.commty_subview_map_lyt_main);
        RelativeLayout mapContainer = (RelativeLayout) mainLyt.findViewById(R.id.commty_subview_map_lyt_map_container);

        // Button height is 13.5% of the screen width, about 145 pixels on a 1080-pixel-wide
        // screen.
        int usrListBtnH = (int) (screenWidth * 0.135f);

        Button usrListBtn = (Button) mainLyt.findViewById(R.id.commty_subview_map_usr_list_btn);
        ViewGroup.MarginLayoutParams usrListBtnParams = (ViewGroup.MarginLayoutParams) usrListBtn.getLayoutParams();
        usrListBtnParams.height = usrListBtnH;
        usrListBtn.setLayoutParams(usrListBtnParams);
        usrListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
        usrListBtn.setOnClickListener(new UsrListListener());

        AMapOptions mapOptions = new AMapOptions();
        // The camera starts at the coordinates the activity last stored, before any new fix
        // arrives.
        oldLatLng = new LatLng(mCommunityActivity.getLatitude(), mCommunityActivity.getLongitude(), true);
        // Zoom 15.5, with no tilt and no rotation.
        mapOptions.camera(new CameraPosition(oldLatLng, 15.5f, 0, 0));
        mMapView = new MapView(mCommunityActivity, mapOptions);
        RelativeLayout.LayoutParams mMapViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mMapView.setLayoutParams(mMapViewParams);
        mapContainer.addView(mMapView);
        // The pin is centred in the same container as the map, so it marks the camera target that
        // MyMapTouchListener reads after a drag.
        int pinImgVwL = (int) (screenWidth * 0.12f);
        pinImgVw = new ImageView(mCommunityActivity);
        RelativeLayout.LayoutParams pinImgVwParams = new RelativeLayout.LayoutParams(pinImgVwL, pinImgVwL);
        pinImgVwParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        pinImgVw.setLayoutParams(pinImgVwParams);
        pinImgVw.setBackgroundColor(Color.TRANSPARENT);
        pinImgVw.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        pinImgVw.setImageResource(R.drawable.pin);
        // Not clickable, so it does not take touches meant for the map beneath it.
        pinImgVw.setClickable(false);
        mapContainer.addView(pinImgVw);
        // MapView.onCreate must run before getMap and before any other map call.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();

        setMyLocation();

        // Touch-up drives refetching, and marker clicks open the user dialog through
        // hashMapMakerIdPhone.
        aMap.setOnMapTouchListener(new MyMapTouchListener());
        aMap.setOnMarkerClickListener(new MyOnMakerListener());
        setMapAppearance(aMap.getUiSettings());

        mRefreshMapHandler = new RefreshMapHandler();
        new Thread(new GetLocationRunnable()).start();

        // Runs the title's entrance animation while the map loads.
        ViewAnimUtil.subShowTitleAnim(mLytTitle);
        return v;
    }

    // 设置我的位置
    private void setMyLocation() {
        // Shows the location icon and refreshes it every 5000 ms; transparent stroke and fill hide
        // the accuracy circle around it.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(5000);
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.myLocationType(5);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 显示我的位置
    }

    // 刷新地图上的用户标记
    private void refreshImgOnMap(LatLng mLatLng) {
        // When the network is unavailable only a toast is shown and no fetch starts, so the map
        // keeps whatever markers it has.
        if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
            new Thread(new GetUserHereRunnable(mLatLng)).start();
        } else {
            MyToastUtil.showToast(mCommunityActivity, mCommunityActivity.getString(R.string.network_unusable), screenWidth);
        }
    }

    // 显示头像大图
    public void showHomePageBigIcon(Bitmap iconBmp, String iconName, String iconUrl) {
        // The homepage methods below do nothing while mSubViewHomepage is null.
        if (mSubViewHomepage != null) {
            mSubViewHomepage.showBigIcon(iconBmp, iconName, iconUrl);
        }
    }

    // 隐藏大头像
    public void hideHomePageBigIcon() {
        if (mSubViewHomepage != null) {
            mSubViewHomepage.hideBigIcon();
        }
    }

    // 隐藏大图片
    public void hideHomePageBigFilm() {
        if (mSubViewHomepage != null) {
            mSubViewHomepage.hideBigFilm();
        }
    }

    // 设置homepage头部
    public void setHomePageTitle(String title) {
        if (mSubViewHomepage != null) {
            mSubViewHomepage.setTitleName(title);
        }
    }

    // 显示图片大图
    public void showHomePageBigImage(MyCommunityItemInfo itemInfo, int position, int imgtype) {
        if (mSubViewHomepage != null) {
            mSubViewHomepage.showBigFilm(itemInfo, position, imgtype);
        }
    }

    public void showHomePage(String userPhone, String nickName, String remark, int userType) {

    }

    // 隐藏小主页
    public void hideHomePage() {
        // Starts the slide-out animation and hides subviewLyt at once; HideSubVwAnimListener then
        // resets the activity flag and empties subviewLyt. Calls made during a running animation
        // are dropped, and any exception is swallowed.
        try {
            if (!animLock) {
                ViewAnimUtil.mainShowTitleIcon(mLytTitle);
                Animation mAnimRightOut = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.subview_right_out);
                mAnimRightOut.setAnimationListener(new HideSubVwAnimListener());
                subviewLyt.startAnimation(mAnimRightOut);
                subviewLyt.setVisibility(View.INVISIBLE);
                allLyt.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    // 设置头像bitmap
    private void setUsrIconBmp(AMap m, JSONObject jo, Bitmap b) {
        // Needs latitude, longitude and phone in the JSON; if any is missing, getDouble or
        // getString throws and the marker is quietly not added.
        try {
            double latitude = jo.getDouble("latitude");
            double longitude = jo.getDouble("longitude");
            String phone = jo.getString("phone");
            LatLng mLatLng = new LatLng(latitude, longitude, true);
            BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(b);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(mLatLng);
            markerOption.draggable(true);// 设置marker可拖动
            markerOption.icon(mBitmapDescriptor);
            markerOption.setFlat(false);// marker不平贴地图
            // Centres the icon on the user's coordinate rather than hanging it from its bottom
            // edge.
            markerOption.anchor(0.5f, 0.5f);
            Marker marker = m.addMarker(markerOption);
            marker.setClickable(true);
            // The marker id is the only link back to the user when the marker is clicked.
            hashMapMakerIdPhone.put(marker.getId(), phone);
            // The marker grows from half size to full size over 300 ms and slows down as it ends.
            com.amap.api.maps.model.animation.Animation animation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f);
            animation.setDuration(300);
            animation.setInterpolator(new DecelerateInterpolator());
            marker.setAnimation(animation);
            marker.startAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * The catch covers calls made before getMapView has created the pin.
     */
    public void hidePin() {
        try {
            pinImgVw.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    public void showPin() {
        try {
            pinImgVw.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    // 设置地图上的myloaction中心点图标
    private MyLocationStyle setMyLocationBmp(MyLocationStyle m) {
        // Scales the icon so its height is 5% of the screen width; with a 1080-pixel-wide screen
        // and a 200-pixel-tall bitmap, the rate is 54 / 200 = 0.27. The anchor (0.5, 1) puts the
        // bottom centre of the icon on the location.
        Bitmap myLocationBmp = BitmapFactory.decodeResource(mCommunityActivity.getResources(), R.drawable.map_my_location);
        if (myLocationBmp != null) {
            float rate = screenWidth * 0.05f / myLocationBmp.getHeight();
            Matrix m1 = new Matrix();
            m1.setScale(rate, rate);
            Bitmap b = Bitmap.createBitmap(myLocationBmp, 0, 0, myLocationBmp.getWidth(), myLocationBmp.getHeight(), m1, true);
            BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(b);
            m.myLocationIcon(mBitmapDescriptor);
            m.anchor(0.5f, 1);
        }
        // Returns the same style object, changed only if the resource decoded.
        return m;
    }

    // 设置地图外观
    private void setMapAppearance(UiSettings mUiSettings) {
        // Hides the zoom, compass, locate-me and scale controls; the centre pin and the list
        // button are the only controls on screen.
        mUiSettings.setZoomControlsEnabled(false);// 放大缩小按钮
        mUiSettings.setCompassEnabled(false);// 指南针
        mUiSettings.setMyLocationButtonEnabled(false);// 定位按钮
        mUiSettings.setScaleControlsEnabled(false);// 比例尺
        mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_LEFT);// logo位置
    }

    // 保存地图
    public void saveMap(Bundle outState) {
        // The hosting activity must forward its save, resume, pause and destroy events to these
        // methods; each one is skipped before getMapView has created the map.
        try {
            if (mMapView != null) {
                mMapView.onSaveInstanceState(outState);
            }
        } catch (Exception e) {
        }
    }

    // 销毁地图
    public void destroyMap() {
        try {
            if (mMapView != null) {
                // Also stops and releases any location client still running, so a late fix cannot
                // drive the destroyed map.
                mMapView.onDestroy();
            }
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                mLocationClient = null;
            }
        } catch (Exception e) {
        }
    }

    // 恢复地图
    public void resumeMap() {
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
        } catch (Exception e) {
        }
    }

    // 暂停地图
    public void pauseMap() {
        try {
            if (mMapView != null) {
                mMapView.onPause();
            }
        } catch (Exception e) {
        }
    }

    // -------------------------------------------------- inner code ---------------------------------------------------

    @SuppressLint("HandlerLeak")
    private class RefreshMapHandler extends Handler {
        /**
         * Handles one user per message. A memory-cached icon is drawn at once; otherwise a worker
         * thread loads the icon and reports back to a new GetIconHandler that carries this user's
         * JSON.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                JSONObject jo = (JSONObject) msg.obj;
                String iconName = jo.getString("iconName");
                // The cache is keyed by iconName, the same key GetUserIconRunnable uses when it
                // stores a loaded icon.
                Bitmap imgIconFromCache = mCommunityActivity.getMyIconImageCache().getImageFromCache(iconName);// 首先去内存缓存中搜索image
                if (imgIconFromCache != null) {
                    setUsrIconBmp(aMap, jo, MyBitmapUtil.getRoundIconWithEdge(imgIconFromCache, realIconL));
                } else {
                    GetIconHandler handler = new GetIconHandler(aMap, jo);
                    new Thread(new GetUserIconRunnable(jo, handler)).start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Created on the thread that handles RefreshMapHandler's messages, so the marker is added on
     * that looper. It keeps the map and user JSON captured when the load started; its aMap field
     * shadows the outer one.
     */
    @SuppressLint("HandlerLeak")
    private class GetIconHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                setUsrIconBmp(aMap, userInfo, (Bitmap) msg.obj);
            } catch (Exception e) {
            }
        }

        AMap aMap;
        JSONObject userInfo;

        GetIconHandler(AMap m, JSONObject jo) {
            aMap = m;
            userInfo = jo;
        }
    }

    private class GetUserHereRunnable implements Runnable {
        private LatLng mLatLng;

        GetUserHereRunnable(LatLng l) {
            mLatLng = l;
        }

        @Override
        public void run() {
            try {
                // The request carries the user's phone, a key derived from that phone and the
                // centre coordinates.
                String strUrl = "https://app-server.example/memory/get_users_on_map?phone=" + myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) + "&latitude=" + mLatLng.latitude + "&longitude=" + mLatLng.longitude;
                String result = GetDataFromServer.getAesStringFromServer(strUrl);
                // An empty reply, a different status or a parse error leaves mArrayUsers as it was
                // and adds no markers.
                if (!result.isEmpty()) {
                    JSONObject mJSONObjectAll = new JSONObject(result);
                    // The payload is nested under UsersOnMap, with status and list inside.
                    mJSONObjectAll = (JSONObject) mJSONObjectAll.get("UsersOnMap");
                    if (mJSONObjectAll.getString("status").equals("1800")) {
                        // Holding the lock while replacing the array and posting to the handler
                        // keeps UsrListListener from reading during the swap.
                        synchronized (mArrayUsersLock) {
                            mArrayUsers = (JSONArray) mJSONObjectAll.get("list");
                            for (int i = 0; i < mArrayUsers.length(); i++) {
                                JSONObject jo = (JSONObject) mArrayUsers.get(i);
                                Message msg = new Message();
                                msg.obj = jo;
                                // Each user is sent as its own message; the handler adds the
                                // markers one by one as the messages arrive.
                                mRefreshMapHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    // 开始定位
    private class GetLocationRunnable implements Runnable {
        /**
         * Without a network this does nothing, so the camera stays at the stored start position
         * and no user fetch comes from this path.
         */
        @Override
        public void run() {
            try {
                if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                    if (mLocationClient == null) {
                        // The client is created only once; MyLocationListener sets it back to null
                        // after the first fix.
                        mLocationClient = new MyLocation(mCommunityActivity).getGaodeLocationClient(new MyLocationListener());
                    }
                    mLocationClient.startLocation();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Looks for the icon in local storage first and then on the network. Every bitmap found is put
     * in the memory cache so RefreshMapHandler can skip this thread next time, and a rounded copy
     * is sent to the handler. If the network returns nothing, no message is sent and that user
     * gets no marker.
     */
    private class GetUserIconRunnable implements Runnable {
        JSONObject userInfo;
        GetIconHandler mGetIconHandler;

        GetUserIconRunnable(JSONObject j, GetIconHandler g) {
            userInfo = j;
            mGetIconHandler = g;
        }

        @Override
        public void run() {
            try {
                String iconName = userInfo.getString("iconName");
                String iconUrl = userInfo.getString("iconUrl");
                // 首先去本地去找sd中是否存有icon，有的话拿出来返回
                Bitmap iconBmp = HandleLocalBitmap.getLocalIconBmp(mCommunityActivity, iconName, mImgvwMyUserIconL);
                if (iconBmp == null) { // 如果本地未找到，去网络加载webp图片
                    // Asks the server for a square WebP at quality 100, mImgvwMyUserIconL pixels
                    // on each side.
                    String userIconUrl = iconUrl + "@s_2,w_" + mImgvwMyUserIconL + ",h_" + mImgvwMyUserIconL + ",f_" + "webp" + ",q_" + "100";
                    iconBmp = GetDataFromServer.getImageFromServer(userIconUrl, mImgvwMyUserIconL);
                    if (iconBmp != null) {
                        mCommunityActivity.getMyIconImageCache().addBitmapToCache(iconName, iconBmp);
                        Message msg = new Message();
                        // Rounds a copy, so the message holds its own bitmap while the original is
                        // saved to local storage and recycled.
                        msg.obj = MyBitmapUtil.getRoundIconWithEdge(iconBmp.copy(iconBmp.getConfig(), true), realIconL);
                        mGetIconHandler.sendMessage(msg);
                        HandleLocalBitmap.putIconBmp2Local(mCommunityActivity, iconBmp, iconName, 1, Bitmap.CompressFormat.WEBP, false);
                        iconBmp.recycle();
                    }
                } else {
                    mCommunityActivity.getMyIconImageCache().addBitmapToCache(iconName, iconBmp);
                    Message msg = new Message();
                    msg.obj = MyBitmapUtil.getRoundIconWithEdge(iconBmp, realIconL);
                    mGetIconHandler.sendMessage(msg);
                    iconBmp.recycle();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * At the start it sets animLock and records flag as the activity's current subview; at the end
     * it hides the map screen behind the subview.
     */
    private class ShowSubViewAnimListener implements Animation.AnimationListener {
        int flag = 0;

        ShowSubViewAnimListener(int f) {
            flag = f;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animLock = true;
            mCommunityActivity.subviewFlag = flag;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            allLyt.setVisibility(View.INVISIBLE);
            animLock = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Clears the activity's subview flag at the start, then releases animLock and removes the
     * subview's children once the slide-out ends.
     */
    private class HideSubVwAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            animLock = true;
            mCommunityActivity.subviewFlag = 0;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animLock = false;
            subviewLyt.removeAllViews();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Only the back button is handled; it asks the activity to close this subview.
     */
    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.commty_subview_map_title_back:
                    mCommunityActivity.hideSubView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Looks up the clicked user's phone from the marker id and opens the user dialog when the
     * network is available. Returning true marks the click as handled.
     */
    private class MyOnMakerListener implements AMap.OnMarkerClickListener {
        @Override
        public boolean onMarkerClick(Marker marker) {
            String phone = hashMapMakerIdPhone.get(marker.getId());
            if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
                new UsrInfoDialog(mCommunityActivity, phone, 6, "", 0).showDialog();
            } else {
                mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.network_unusable));
            }
            return true;
        }
    }

    /**
     * Handles only the first fix: it updates oldLatLng, animates to zoom 15 over 188 ms, stores
     * the fix in the activity, then stops and releases the client. The fetch for users around the
     * fix comes last.
     */
    private class MyLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            try {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                oldLatLng = new LatLng(lat, lng, true);
                CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 15, 0, 0));// 倾斜角度和旋转角度均为0
                aMap.animateCamera(mCameraUpdate, 188, new AMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                mCommunityActivity.setLatLng(lat, lng);
                if (mLocationClient != null) {
                    mLocationClient.stopLocation();
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                }
                refreshImgOnMap(oldLatLng);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Acts only on touch-up. The camera target is the point under the centre pin. From (39.90,
     * 116.40) to (39.93, 116.46), the latitude changes by 0.03 but the longitude by 0.06, which is
     * over 0.05, so markers are refetched around the new centre.
     */
    private class MyMapTouchListener implements AMap.OnMapTouchListener {
        @Override
        public void onTouch(MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    LatLng mLatLng = aMap.getCameraPosition().target;
                    if (Math.abs(oldLatLng.latitude - mLatLng.latitude) > refreshDistance || Math.abs(oldLatLng.longitude - mLatLng.longitude) > refreshDistance) {
                        // The new centre is stored before fetching, so a later drag is measured
                        // from here even if this fetch fails.
                        oldLatLng = mLatLng;
                        // Clearing the map removes every marker; the id map is emptied to match
                        // and the location layer is set up again.
                        aMap.clear();
                        hashMapMakerIdPhone.clear();
                        setMyLocation();
                        refreshImgOnMap(oldLatLng);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the list from mArrayUsers under the lock; the remark comes from local storage, keyed
     * by the user's phone and the listed user's phone. Each entry must have every key read here; a
     * missing key throws, and the catch drops the click with no dialog or toast.
     */
    private class UsrListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                ArrayList<MyUserInfo> mListVwData = new ArrayList<>();
                synchronized (mArrayUsersLock) {
                    if (mArrayUsers == null || mArrayUsers.length() == 0) {

                    } else {
                        for (int i = 0; i < mArrayUsers.length(); i++) {
                            JSONObject jo = (JSONObject) mArrayUsers.get(i);
                            String phone = jo.getString("phone");
                            String sex = jo.getString("sex");
                            String nickname = jo.getString("nickname");
                            String iconUrl = jo.getString("iconUrl");
                            String iconName = jo.getString("iconName");
                            String province = jo.getString("province");
                            String city = jo.getString("city");

                            int careMeCount = jo.getInt("careMeCount");
                            int iCareCount = jo.getInt("iCareCount");
                            int totallyBeLikedCount = jo.getInt("beLikeCount");
                            int myWorkCount = jo.getInt("workCount");

                            double latitude = jo.getDouble("latitude");
                            double longitude = jo.getDouble("longitude");

                            String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, phone);

                            MyUserInfo mUserInfo = new MyUserInfo(phone, nickname, remark, iconUrl, iconName, false, "");

                            mUserInfo.setCareMeCount(careMeCount);
                            mUserInfo.setTotallyBeLikeCount(totallyBeLikedCount);
                            mUserInfo.setWorksCount(myWorkCount);
                            mUserInfo.setProvinceAndCity(province, city);
                            mListVwData.add(mUserInfo);

                            SortByWorkCount mSortByWorkC = new SortByWorkCount();
                            // Sorted with SortByWorkCount, so users with the most works come
                            // first.
                            Collections.sort(mListVwData, mSortByWorkC);
                        }
                    }
                }
                // With no users, a toast is shown instead of the dialog.
                if (mListVwData.isEmpty()) {
                    MyToastUtil.showToast(mCommunityActivity, "没有找到这里附近的朋友呢\n换个位置试试吧", screenWidth);
                } else {
                    new MapUserListDialog(mCommunityActivity, mListVwData).showDialog();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Orders users by works count, then by care-me count, then by total likes, all in descending
     * order; a full tie returns 0. Works counts of 5 and 3 give diff = 3 - 5 = -2, so compare
     * returns -1 and the user with 5 comes first. With equal works counts and care-me counts of 10
     * and 2, diff = -8, so the user with 10 comes first.
     */
    private class SortByWorkCount implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MyUserInfo s1 = (MyUserInfo) o1;
            MyUserInfo s2 = (MyUserInfo) o2;

            if (s1.getWorksCount() != s2.getWorksCount()) {
                long diff = s2.getWorksCount() - s1.getWorksCount();
                return diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
            if (s1.getCareMeCount() != s2.getCareMeCount()) {
                long diff = s2.getCareMeCount() - s1.getCareMeCount();
                return diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
            if (s1.getTotallyBeLikeCount() != s2.getTotallyBeLikeCount()) {
                long diff = s2.getTotallyBeLikeCount() - s1.getTotallyBeLikeCount();
                return diff > 0 ? 1 : diff < 0 ? -1 : 0;
            }
            return 0;
        }
    }
}
