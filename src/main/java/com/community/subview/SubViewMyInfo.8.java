package com.community.subview;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.GetDataFromServer;
import com.community.other.MyCommunityItemInfo;
import com.pelnoren.subtitle.DrawSubtitle;
import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.CropOverlayView;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class SubViewMyInfo{
	private RelativeLayout mSubLayout;
	private volatile boolean animLock;
	private volatile boolean filterLock;
	private boolean requestLock;
	private MyCommunityItemInfo mMyCommunityItemInfo;
	private ImageButton deleteIntroduceImgBtn;
	private Bitmap mBmpBlurBigIcon = null;
	private int selectedIconFilter;

	/**
	 * 
	 * @param 设置钱显示
	 */
	@TargetApi(24)
	private void setMoneyText(float f) {
		try {
			// Rounds to two decimals before formatting, e.g. 12.345f * 100 = 1234.5, Math.round
			// gives 1235, so 12.35 is shown. Math.round(float) returns an int, so amounts above
			// about 21,474,836.47 come out as that value.
			f = Math.round(f*100)/100f;
			String moneyStr = "<font color='#ff485898'>" + StringUtil.floatTrans(f)//
					+ "</font>&nbsp;元";
				// Html.fromHtml(String, int) exists only from API 24; flag 0 is the legacy mode,
				// matching the one-argument form used on older versions.
				if (Build.VERSION.SDK_INT >= 24) {
					moneyTxt.setText(Html.fromHtml(moneyStr, 0));
				} else {
					moneyTxt.setText(Html.fromHtml(moneyStr));
				}
		} catch (Exception e) {
			
		}
	}
/**
 * 
 * @param 给用户的奖励
 */
	@TargetApi(24)
	private void setGiveRewadText(int f) {
		// The reward is a whole number, so no rounding is applied here.
		String moneyStr = "<font color='#ff485898'>" + f
				+ "</font>&nbsp;元";
		if (Build.VERSION.SDK_INT >= 24) {
			giveRewardTxt.setText(Html.fromHtml(moneyStr, 0));
		}else{
			giveRewardTxt.setText(Html.fromHtml(moneyStr));
		}
	}

	private CropImageView mCropImageView;
	private volatile Bitmap bmp;
	private volatile Bitmap sketchCopy;
	private volatile Bitmap iconOri;
	private volatile Bitmap subBmp1;
	private volatile Bitmap subBmp2;
	private volatile Bitmap subBmp3;
	private volatile Bitmap subBmp4;
	private volatile Bitmap subBmp5;
	private volatile Bitmap subBmp6;
	private int mImgvwMyUserIconL;
	private int bmpW;
	private int bmpH;
	/**CropOverlayView的touchAction里面，用来重设基准图，这里要重新初始化
	 * 
	 */
	private class CropViewTouchActionUp implements CropOverlayView.MyCropViewTouchActionUp {

		@Override
		public void myActionUp() {
			
				// After the crop window is released, the icon filters are re-applied to the new
				// crop while the crop window stays where the user left it.
				resetFilterIconBmpWithoutResetingCrop();
				showRestoreBtn(true);
			
		}

	}
	private TextView moneyTxt;
	private TextView giveRewardTxt;
	private String phoneStr;
	private ProgressHandler mProgressHandler;
	private FilterHandler mFilterHandler;
	private FilterIconHandler mFilterIconHandler;
	private JSONArray withdrawLog;
	private String customerServicePhone;
	/**功能部分用户请求到的数据
	 * 
	 */
	private float moneyAvailable;
	private CommunityActivity mActivity;
	private int screenWidth;
	public interface ChangeMoneyTxtInUsrInfoSubview {
		void setMoney(float money);
	}
/**想要改变钱的显示监听
 * 
 */
	private class MyChangeMoneyTxtInUsrInfoSubview implements
			ChangeMoneyTxtInUsrInfoSubview {

		@Override
		public void setMoney(float m) {
			// Updates both the shown text and the item info so the two keep the same amount.
			setMoneyText(m);
			mMyCommunityItemInfo.setMoney(m);
		}

	}
/**请求钱的信息
 * 
 */
	private class GetMyMoneyInfoRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The security key is derived from the same phone value sent in the query.
				String strUrl = "https://api.example/memory/show_my_money?"
						+ "phone=" + phoneStr + "&security="
						+ MyAppSecurityUtil.createSecurityKey(phoneStr);
				String result = GetDataFromServer.getAesStringFromServer(strUrl);
				JSONObject mJSONObjectAll = new JSONObject(result);
				mJSONObjectAll = (JSONObject) mJSONObjectAll.get("showMyMoney");
				// Fields are filled only for status "2800"; any other status keeps the previous
				// values and sends no message.
				if ("2800".equals(mJSONObjectAll.getString("status"))) {

					moneyAvailable = (float) mJSONObjectAll
							.getDouble("moneyAvailable");
					withdrawLog = mJSONObjectAll.getJSONArray("withdrawLog");
					customerServicePhone = mJSONObjectAll
							.getString("servicePhone");
					// MAX_WITHDRAW is app-wide and is overwritten by every successful response.
					MyApplication.MAX_WITHDRAW = mJSONObjectAll
							.getInt("maxWithdraw");
					// Sent only after all fields are assigned, so the handler reads a complete
					// set.
					mProgressHandler.sendEmptyMessage(13);
				}
			} catch (Exception e) {
				// A network or parse failure clears requestLock so another request can be started.
				requestLock=false;
			}
		}

	}

	private class HideSubVwAnimListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation arg0) {
			// animLock stays set from the start to the end of the hide animation.
			animLock = true;
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

			// INVISIBLE keeps the layout's space; it is set only once the animation has ended.
			mSubLayout.setVisibility(View.INVISIBLE);
			animLock = false;
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {

		}

	}

	private class GetBlurImgRunnable implements Runnable {
		private String iconUrl;

		private GetBlurImgRunnable(String iconUrl) {
			super();
			this.iconUrl = iconUrl;
		}

		@Override
		public void run() {

			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				try {
					// Requests a square image of screenWidth on each side, quality 50, as webp,
					// e.g. screenWidth 1080 gives "w_1080,h_1080".
					String urlBlur = this.iconUrl
							+ "?x-bce-process=image/resize,m_fill,w_"
							+ screenWidth + ",h_" + screenWidth
							+ ",limit_1/quality,Q_50/format,f_"
							+ "webp";
					// Stays null when the network is unavailable or the download throws.
					mBmpBlurBigIcon = GetDataFromServer.getImageFromServer(
							urlBlur, screenWidth);
				} catch (Exception e) {

				}
			}
		}

	}

	private class IntroduceEditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().isEmpty()){ 
				
				deleteIntroduceImgBtn.setVisibility(View.VISIBLE);
			}else{ 
				deleteIntroduceImgBtn.setVisibility(View.INVISIBLE);
				}
		}

	}
/**
 * extends Handler不能依赖强引用
定义静态类，弱引用来调用外部类
 *
 */
	private static class MyHandler extends Handler {
		  private WeakReference<SubViewMyInfo> reference;
		public MyHandler(SubViewMyInfo d) {
			reference=new WeakReference<SubViewMyInfo>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				SubViewMyInfo dialog=reference.get();
				if(dialog!=null){
					dialog.hanleMy(msg);}
			} catch (Exception e) {

			}
		}

	}
	
	private static class MyBigIconHandler extends Handler {
		private ImageView mImgVwIcon;
		private RelativeLayout mView;
		private int imgVwMT;
		private WeakReference<SubViewMyInfo> reference;
		public MyBigIconHandler(ImageView imgVw, RelativeLayout imgV,
				int imgVwT,SubViewMyInfo a) {
			mImgVwIcon = imgVw;
			this.mView = imgV;
			imgVwMT = imgVwT;
			reference=new WeakReference<SubViewMyInfo>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo dialog=reference.get();
			if(dialog!=null){
				dialog.handleMyBigIcon(msg,mImgVwIcon, mView,
						imgVwMT);
			}
		}

	}

	/**
	 * 滤镜处理结果交给外部类处理
	 */
	private static class FilterHandler extends Handler {
		private WeakReference<SubViewMyInfo> reference;

		public FilterHandler(SubViewMyInfo d) {
			reference=new WeakReference<SubViewMyInfo>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo view=reference.get();
			if(view!=null){
				view.handleFilter(msg);
			}
		}

	}

	/**
	 * 头像滤镜处理结果交给外部类处理
	 */
	private static class FilterIconHandler extends Handler {
		private WeakReference<SubViewMyInfo> reference;

		public FilterIconHandler(SubViewMyInfo d) {
			reference=new WeakReference<SubViewMyInfo>(d);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo view=reference.get();
			if(view!=null){
				view.handleFilterIcon(msg);
			}
		}

	}

	private static class IfVerifyRunnable implements Runnable {
		private WeakReference<SubViewMyInfo> reference;
		private int flag;

		public IfVerifyRunnable(SubViewMyInfo d, int flag) {
			reference=new WeakReference<SubViewMyInfo>(d);
			this.flag = flag;
		}

		@Override
		public void run() {
			reference.get().ifVerify(flag);
		}

	}
	
/**
 * 处理头像对应的模糊背景图片
 * 
 */
	private class BlurImgListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			dissmissBigIconDialog();

		}
	}
/**
 * 
 * @param 照片部分监听
 * 
 */
	private class IconFilterBtnListener implements
			android.view.View.OnClickListener {
		int position;

		IconFilterBtnListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			try {
				// While filterLock is set, all filter clicks are ignored until the pieces are
				// done.
				if (!filterLock) {
					// Clicking the already-selected filter again falls back to filter 0 and the
					// unfiltered bmp.
					if (selectedIconFilter != position) {
						setIconFilterBtnSelected(position);
						if (position == 0) {
							mCropImageView
									.setImageBitmapWithoutResetingCrop(bmp);
						} else {
							// When the selected filter is 8 and sketchCopy exists, the stored
							// result is shown instead of filtering again.
							if (selectedIconFilter == 8
									&& sketchCopy != null) {
								mCropImageView
										.setImageBitmapWithoutResetingCrop(sketchCopy);
							} else {
								// The lock is set before the threads start, so a second click
								// cannot start another set of six.
								filterLock = true;
								// One thread per piece, numbered 1 to 6, matching the cases in
								// FilterRunnable.
								for (int ii = 1; ii <= 6; ii++) {
									new Thread(new FilterRunnable(
											selectedIconFilter, ii)).start();
								}
							}
						}
					} else {
						setIconFilterBtnSelected(0);
						mCropImageView.setImageBitmapWithoutResetingCrop(bmp);
					}
					
					showRestoreBtn(true);
				}
			} catch (Exception e) {

			}

		}
	}

/**
 * 
 * @param 滤镜部分处理
	 */
	private class FilterIconRunnable implements Runnable {
		int filterNum = 0;

		FilterIconRunnable(int filterNum) {
			this.filterNum = filterNum;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = filterNum;
			// The filtered iconOri is made round at size mImgvwMyUserIconL; msg.what carries the
			// filter number.
			msg.obj = MyBitmapUtil.getRoundIcon(
					new DrawSubtitle(screenWidth).communityIconFilter(
							iconOri, filterNum,
							defaultRateOfFilter(filterNum), mActivity, 1),
					mImgvwMyUserIconL);
			mFilterIconHandler.sendMessage(msg);
			
		}
		 
	}
/**
 * 对切分后的各块图片应用滤镜
 * 
 */
	private class FilterRunnable implements Runnable {
		int filterNum = 0;
		int imgNum = 0;

		FilterRunnable(int filterNum, int imgNum) {
			super();
			this.filterNum = filterNum;
			this.imgNum = imgNum;
		}

		@Override
		public void run() {
			// Only piece 1 sends this, so filter 8 posts message 1 once per set of six threads.
			if (filterNum == 8 && imgNum == 1) {
				mProgressHandler.sendEmptyMessage(1);
			}
			cutImg(imgNum, filterNum);
			// The last argument differs by piece and orientation: 1,2,1,3,4,3 when bmpW > bmpH,
			// otherwise 1,2,3,4,1,2.
			if (bmpW > bmpH) {
				switch (imgNum) {
				case 1:
					subBmp1 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp1, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 2:
					subBmp2 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp2, filterNum,
									defaultRateOfFilter(filterNum), mActivity,2);
					break;
				case 3:
					subBmp3 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp3, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 4:
					subBmp4 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp4, filterNum,
									defaultRateOfFilter(filterNum), mActivity,3);
					break;
				case 5:
					subBmp5 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp5, filterNum,
									defaultRateOfFilter(filterNum), mActivity,4);
					break;
				case 6:
					subBmp6 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp6, filterNum,
									defaultRateOfFilter(filterNum), mActivity,3);
					break;
				}
			} else {
				switch (imgNum) {
				case 1:
					subBmp1 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp1, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 2:
					subBmp2 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp2, filterNum,
									defaultRateOfFilter(filterNum), mActivity,2);
					break;
				case 3:
					subBmp3 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp3, filterNum,
									defaultRateOfFilter(filterNum), mActivity,3);
					break;
				case 4:
					subBmp4 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp4, filterNum,
									defaultRateOfFilter(filterNum), mActivity,4);
					break;
				case 5:
					subBmp5 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp5, filterNum,
									defaultRateOfFilter(filterNum), mActivity,1);
					break;
				case 6:
					subBmp6 = new DrawSubtitle(screenWidth)
							.communityIconFilter(subBmp6, filterNum,
									defaultRateOfFilter(filterNum), mActivity,2);
					break;
				}

			}
			// Every piece posts filterNum, so the handler gets six messages per filter run.
			mFilterHandler.sendEmptyMessage(filterNum);
			
		}
	}

	private static class MyCmnySubViewHandler extends Handler {
		private WeakReference<SubViewMyInfo> subview;

		public  MyCmnySubViewHandler(SubViewMyInfo sub) {
			subview=new WeakReference<SubViewMyInfo>(sub);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SubViewMyInfo mSub=subview.get();
			if(mSub!=null){
				mSub.handlerMyCmnySubView(msg);}

		}

	}

	private class MyKeyboardStateObserver implements
			KeyboardStateObserver.OnKeyboardVisibilityListener {

		public MyKeyboardStateObserver() {

		}

		@Override
		public void onKeyboardShow(int keyboardSize) {

			onMyKeyboardShow(keyboardSize);
		}

		@Override
		public void onKeyboardHide(int keyboardSize) {
			// A hide event reporting more than a quarter of screenWidth is treated as shown, e.g.
			// with screenWidth 1080 the threshold is 270.
			if (keyboardSize > (int) (screenWidth * 0.25F)) {
				onMyKeyboardShow(keyboardSize);
			} else {
				onMyKeyboardHide(keyboardSize);
			}
		}

	}

}
