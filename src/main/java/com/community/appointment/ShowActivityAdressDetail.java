/*
 * Checks on a background thread whether a place, given by coordinates and an optional map POI id,
 * matches a recommended shop, then shows either that shop's detail dialog or a map of the
 * destination. showDetail stores the place in fields and starts CheckRunnable, which calls
 * checkIfRecommend. That method fills recommendPoiList from the server reply and then posts
 * MSG_SHOW_DETAIL to MyHandler. The handler runs showPoiDetail on its looper thread, which reads
 * the fields and the list the worker left. The layouts, outer dialog and dismiss listener come
 * from setters, so they take effect only if set before the result is shown.
 */
package com.community.appointment;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.community.dialog.AboutAppDialog;
import com.community.other.GetDataFromServer;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance keeps the last requested place in fields shared by the caller, the worker thread
 * and the handler.
 */
public class ShowActivityAdressDetail {

	private CommunityActivity mActivity;
	private int screenWidth;

	private Dialog mDialog;
	private MyHandler myHandler;

	private String desc;
	private double latitude;
	private double longitude;
	private int type = 0;
	
	private String poiIdGaode = "";

	/**
	 * Written by the worker thread and read on the handler's thread, and volatile makes the
	 * reference the worker assigns visible there. The list is replaced rather than cleared, so a
	 * reader always holds a whole list.
	 */
	private volatile ArrayList<MyPoiItem> recommendPoiList = new ArrayList<MyPoiItem>();

	private final int MSG_SHOW_DETAIL = 1;
	private final int MSG_TOAST = 10;

	private RelativeLayout mainLyt = null;
	private RelativeLayout titleLyt = null;
	private AboutAppDialog.MySubViewDialogDismissListener mUsrlistDismissListener;

	/**
	 * The handler is created here, so it posts to the looper of the constructing thread, which
	 * must have one, and showPoiDetail later runs on that thread.
	 */
	public ShowActivityAdressDetail(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		screenWidth = mActivity.screenWidth;
		myHandler = new MyHandler(this);
	}

	public void setMainLyt(RelativeLayout mainLyt) {
		this.mainLyt = mainLyt;
	}

	public void setTitleLyt(RelativeLayout titleLyt) {
		this.titleLyt = titleLyt;
	}

	public void showDetail(double latitude, double longitude, String desc, int type, String poiIdGaode) {
		try {
			this.desc = desc;
			this.type = type;
			this.latitude = latitude;
			this.longitude = longitude;
			this.poiIdGaode = poiIdGaode;
			// The fields are assigned before start(), so the worker thread sees these values. The
			// network request runs off the UI thread. Whatever its outcome, the result is shown:
			// the matching POI's detail, else the destination map.
			new Thread(new CheckRunnable(this)).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the detail object weakly so a pending thread does not keep it alive; if the object is
	 * collected first, no lookup runs.
	 */
	private static class CheckRunnable implements Runnable {

		private WeakReference<ShowActivityAdressDetail> reference;

		CheckRunnable(ShowActivityAdressDetail detail) {
			reference = new WeakReference<ShowActivityAdressDetail>(detail);
		}

		@Override
		public void run() {
			ShowActivityAdressDetail detail = reference.get();
			if (detail != null) {
				detail.checkIfRecommend();
			}
		}
	}

	/**
	 * Blocks on the network, so it must run off the UI thread; its only output is the
	 * recommendPoiList it leaves behind and the message it sends.
	 */
	private void checkIfRecommend() {
		try {
			// With no network there is nothing to ask, so the destination map is shown.
			if (!MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				return;
			}

			String strUrl = "https://api.example/memory/if_recommend?";
			// The query carries both coordinates and the POI id; an empty id still sends the
			// parameter, with no value.
			strUrl += "latitude=" + latitude + "&longitude=" + longitude + "&id=" + poiIdGaode;
			String result = GetDataFromServer.getAesStringFromServer(strUrl);

			JSONObject mJSONObjectAll = (new JSONObject(result)).getJSONObject("ifRecommendShop");
			String status = mJSONObjectAll.getString("status");
			// Only status "7100" fills the list. Any other status leaves it empty, so the
			// destination map is shown.
			if (status.equals("7100")) {
				// 获取POI列表
				JSONArray recommendPoilist = (JSONArray) mJSONObjectAll.get("poiList");
				recommendPoiList = new ArrayList<MyPoiItem>();
				for (int i = 0; i < recommendPoilist.length(); i++) {
					JSONObject jObject = recommendPoilist.getJSONObject(i);
					double poiLatitude = jObject.getDouble("latitude");
					double poiLongitude = jObject.getDouble("longitude");
					// Straight-line distance in metres from the activity's current position to the
					// POI, truncated to an int, so 1234.9 m becomes 1234.
					int distance = (int) AMapUtils.calculateLineDistance(
							new LatLng(mActivity.getLatitude(), mActivity.getLongitude()),
							new LatLng(poiLatitude, poiLongitude));
					MyPoiItem myPoiItem = new MyPoiItem();
					myPoiItem.setDistance(distance);
					myPoiItem.setTitle(jObject.getString("poiName"));
					myPoiItem.setSnippet(jObject.getString("poiAddress"));
					myPoiItem.setLatLonPoint(new LatLonPoint(poiLatitude, poiLongitude));
					myPoiItem.setType(jObject.getString("poiType"));

					myPoiItem.setTags(jObject.getString("poiTags"));
					myPoiItem.setRecommendKeyWord(jObject.getString("poiKeyWord"));
					// Each item read here is marked as recommended because it came from the
					// recommendation reply.
					myPoiItem.setRecommend(true);
					myPoiItem.setPoiIdGaode(jObject.getString("poiIdGaode"));
					myPoiItem.setTypePos(jObject.getInt("typePos"));
					myPoiItem.setConsumption(jObject.getInt("consumption"));
					myPoiItem.setProvince(jObject.getString("province"));
					myPoiItem.setCity(jObject.getString("city"));
					myPoiItem.setDistrict(jObject.getString("district"));
					myPoiItem.setPoiId(jObject.getInt("poiId"));
					myPoiItem.setBannerUrl(jObject.getString("banner"));
					myPoiItem.setImgsDetailUrlList(jObject.getJSONArray("imgDetails"));
					myPoiItem.setImgsDetailDescList(jObject.getJSONArray("imgDesc"));
					myPoiItem.setHot(jObject.getInt("poiHot"));
					myPoiItem.setCircleIconUrl(jObject.getString("poiIconCircle"));
					myPoiItem.setMoreImgUrlList(jObject.getJSONArray("moreImgsUrl"));
					myPoiItem.setDiscountId(jObject.getInt("discountId"));
					myPoiItem.setDiscountDesc(jObject.getString("discountDesc"));
					myPoiItem.setDiscountDetail(jObject.getString("discountDetail"));
					myPoiItem.setDiscountImg(jObject.getString("discountImg"));
					myPoiItem.setDiscountId2(jObject.getInt("discountId2"));
					myPoiItem.setDiscountDesc2(jObject.getString("discountDesc2"));
					myPoiItem.setDiscountDetail2(jObject.getString("discountDetail2"));
					myPoiItem.setDiscountImg2(jObject.getString("discountImg2"));
					recommendPoiList.add(myPoiItem);
				}
			}
		} catch (Exception e) {
			// A failed request, a malformed reply or an item missing a key: a partly read list
			// is dropped, so the destination map is shown.
			recommendPoiList = new ArrayList<MyPoiItem>();
		} finally {
			// Placed in finally so the result step runs on every path, including the early
			// no-network return and any exception.
			myHandler.sendEmptyMessage(MSG_SHOW_DETAIL);
		}
	}

	public void setMyDialog(Dialog mDialog) {
		this.mDialog = mDialog;
	}

	/**
	 * Builds the description as title, newline, snippet, the same shape that showPoiDetail matches
	 * desc against; any failure while opening CreateActivity is swallowed.
	 */
	private void createActivity(LatLng mLatLng, MyPoiItem mPoiItem) {
		try {
			(new CreateActivity(mActivity)).show(mLatLng,
					mPoiItem.getTitle() + "\n" + mPoiItem.getSnippet(), mPoiItem.getTypePos(), mPoiItem.getProvince(),
					mPoiItem.getCity(), mPoiItem.getDistrict(), mPoiItem.getPoiId(), mPoiItem.getPoiIdGaode());
		} catch (Exception e) {
		}
	}

	/**
	 * Holds the detail object weakly so a queued message does not keep it alive; a message that
	 * arrives after collection is dropped.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<ShowActivityAdressDetail> reference;

		MyHandler(ShowActivityAdressDetail detail) {
			reference = new WeakReference<ShowActivityAdressDetail>(detail);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ShowActivityAdressDetail detail = reference.get();
			if (detail != null) {
				detail.handleMy(msg);
			}
		}
	}

	public void setMySubViewDialogDismissListener(AboutAppDialog.MySubViewDialogDismissListener listener) {
		mUsrlistDismissListener = listener;
	}

	// 显示POI详情或目的地地图
	private void showPoiDetail() {
		try {
			MyPoiItem mPoiItem = null;
			// An empty list leaves mPoiItem null and falls through to the map branch.
			if (recommendPoiList.size() > 0) {
				// With no POI id, an item matches when desc starts with its title: title "Cafe"
				// and desc "Cafe\nMain St" compare "Cafe" with "Cafe". If desc is shorter than the
				// title, substring throws, and the catch moves on to the next item. The first
				// match wins.
				if (poiIdGaode.isEmpty()) {
					for (MyPoiItem p : recommendPoiList) {
						try {
							if (p.getTitle().equals(desc.substring(0, p.getTitle().length()))) {
								mPoiItem = p;
								break;
							}
						} catch (Exception e) {

						}
					}
				} else {
					// With a POI id the reply is taken as already matched, so its first item is
					// used.
					mPoiItem = recommendPoiList.get(0);
				}
			}
			if (mPoiItem != null) {
				PoiDetailDialog mPoiDetailDialog = new PoiDetailDialog(mActivity);
				mPoiDetailDialog.setShowEnshrine(true);
				mPoiDetailDialog.setBtnStr("发起活动讨论");

				// 点击确定按钮事件监听器
				class MyPoiDetailListener implements PoiDetailDialog.PoiDetailListener {
					MyPoiItem mPoiItem;

					MyPoiDetailListener(MyPoiItem mPoiItem) {
						this.mPoiItem = mPoiItem;
					}

					@Override
					public void confirm() {
						// The dialog given to setMyDialog is closed before the activity form
						// opens; if none was set, only the form opens.
						if (mDialog != null) {
							mDialog.dismiss();
						}
						LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
						LatLng mLatLng = new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude());
						createActivity(mLatLng, mPoiItem);
					}

					@Override
					public void refresh() {
					}
				}
				mPoiDetailDialog.setPoiDetailListener(new MyPoiDetailListener(mPoiItem));
				mPoiDetailDialog.showDialog(mPoiItem);
			} else if (latitude != 0 || longitude != 0) {
				DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
				// The listener may still be null if setMySubViewDialogDismissListener was never
				// called.
				mDestinationMapDialog.setDismissListener(mUsrlistDismissListener);
				mDestinationMapDialog.showDialog(latitude, longitude, type, "", desc);

				// 动画
				if (mainLyt != null && titleLyt != null) {
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
					mainLyt.startAnimation(mAnimLeftOut);
					titleLyt.setVisibility(View.INVISIBLE);
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
					titleLyt.startAnimation(mAnimTitleLeftOut);
				}
			}
		} catch (Exception e) {
		}
	}

	private void handleMy(Message msg) {
		switch (msg.what) {
		// msg.obj must be a String, and it is shown as a toast sized by the screen width taken in
		// the constructor.
		case MSG_TOAST:
			MyToastUtil.showToast(mActivity, (String) msg.obj, screenWidth);
			break;
		case MSG_SHOW_DETAIL:
			showPoiDetail();
			break;
		default:
			break;
		}
	}

}
