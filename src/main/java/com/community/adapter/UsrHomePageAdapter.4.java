package com.community.adapter;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class UsrHomePageAdapter extends BaseAdapter{
	private RemarkRefresh mRemarkRefresh;

	private CommunityActivity mCommunityActivity;
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;

	private int screenWidth;
	private int navigationBarH;
	private int mImgvwMyUserIconL;

	public interface RemarkRefresh{
		public abstract void refresh(String remark);
	}

	/**
	 * Static so queued messages do not pin the adapter: the adapter is held weakly, and a message
	 * arriving after it has been collected is dropped. The icon view and item are still held
	 * strongly until the handler goes.
	 */
	private static class MyCmnyUsrInfoHandler extends Handler{
		private ImageView mImgVwIcon = null;
		private MyCommunityItemInfo itemInfo;
		private WeakReference<UsrHomePageAdapter> reference;

		MyCmnyUsrInfoHandler(ImageView imgVw, MyCommunityItemInfo info, UsrHomePageAdapter adapter){
			mImgVwIcon = imgVw;
			itemInfo = info;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter adapter = reference.get();
			if (adapter != null){
				adapter.handleUserInfo(msg, mImgVwIcon, itemInfo);
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void showApplyStudyGroupDialog(final String groupId, final String groupName, final String groupDesc, final boolean needAgreement, final int myActivityStatus){

		// Any failure while building or showing the dialog is swallowed. A null groupDesc, for
		// instance, aborts before the dialog is shown.
		try {
			int h, pH;
			pH = 0;
			View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null, true);
			final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
			final MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);

			mView.setBackgroundResource(R.drawable.dialog_bg12);
			// Sizes scale with screen width. At 1080 px the icon is 91 px square with a top margin
			// of 162 px.
			h = (int)(screenWidth * 0.085f);
			ImageView imgVw = (ImageView) mView.findViewById(R.id.dialog_show_options_img);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)imgVw.getLayoutParams();
			layoutParams.width = h;
			layoutParams.height = h;
			layoutParams.topMargin = (int)(screenWidth * 0.15f);
			imgVw.setLayoutParams(layoutParams);
			imgVw.setImageResource(R.drawable.apply_study_group);
			imgVw.setAlpha(0.7f);
			imgVw.setVisibility(View.VISIBLE);

			h = (int)(screenWidth * 0.035f);
			pH = (int)(screenWidth * 0f);
			TextView txtVw = (TextView)mView.findViewById(R.id.dialog_show_options_title);
			txtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
			txtVw.setPadding(0, h, 0, pH);
			txtVw.setTextColor(0xff887755);
			txtVw.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtVw.setText(mCommunityActivity.getString(R.string.quit_editting_img));
			txtVw.setText(groupName);
			txtVw.setVisibility(View.VISIBLE);

			int containerMB = (int)(screenWidth * 0.120f);
			LinearLayout linearLayout = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams)linearLayout.getLayoutParams();
			layoutParams2.setMargins(0, 0, 0, containerMB);
			linearLayout.setLayoutParams(layoutParams2);

			if (!groupDesc.isEmpty()){
				TextView txtVw2 = new TextView(mCommunityActivity);
				h = (int)(screenWidth * 0.05f);
				pH = (int)(screenWidth * 0.088f);
				int pW = (int)(screenWidth * 0.15f);
				txtVw2.setTextColor(0xff666666);
				txtVw2.setPadding(pW, h, pW , 0);
				txtVw2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0335f);
				txtVw2.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtVw2.setLayoutParams(layoutParams3);
				txtVw2.setText(groupDesc);
				txtVw2.setLineSpacing(screenWidth * 0.02f, 1F);
				txtVw2.setGravity(Gravity.LEFT);
				txtVw2.setOnTouchListener(myVwTouchListener);
				txtVw2.setClickable(true);
				linearLayout.addView(txtVw2);
			}

			TextView txtVw3 = new TextView(mCommunityActivity);
			h = (int)(screenWidth * 0.032f);
			pH = (int)(screenWidth * 0.050f);
			txtVw3.setTextColor(0xffffffff);
			txtVw3.setPadding(pH, h, pH, h);
			txtVw3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0335f);
			txtVw3.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
			layoutParams4.setMargins(0, (int)(screenWidth * 0.095f), 0, (int)(screenWidth * 0.03f));
			txtVw3.setLayoutParams(layoutParams4);

			// Status 2 offers cancelling the application. Status 0 offers joining, or applying
			// when agreement is needed. Any other status leaves the button with no text.
			if (myActivityStatus == 2){
				txtVw3.setText("取消申请加入");
			}else {
				if (myActivityStatus == 0){
					if (needAgreement){
						txtVw3.setText("申请加入群聊");
					}else {
						txtVw3.setText("加入群聊");
					}
				}
			}
			txtVw3.setAlpha(0.7f);
			txtVw3.setBackgroundResource(R.drawable.agree_bg);
			txtVw3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtVw3.setOnTouchListener(myVwTouchListener);
			linearLayout.addView(txtVw3);

			// Each view is made clickable so it consumes its own touches instead of passing them
			// to its parent. All views share one listener tied to this dialog.
			imgVw.setClickable(true);
			linearLayout.setClickable(true);
			txtVw.setClickable(true);
			mView.setClickable(true);

			imgVw.setOnTouchListener(myVwTouchListener);
			linearLayout.setOnTouchListener(myVwTouchListener);
			txtVw.setOnTouchListener(myVwTouchListener);
			mView.setOnTouchListener(myVwTouchListener);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			// Width and gravity are applied after show(), taking the window's current attributes
			// and pinning the dialog full width to the bottom.
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = (int) (screenWidth * 1f);
			params.gravity = Gravity.BOTTOM;
			window.setAttributes(params);
			int sdkBuild = android.os.Build.VERSION.SDK_INT;
			// Only on API 21 and above is the window laid out under the system bars, which is why
			// the extra bottom margin is added only here.
			if (sdkBuild >= Build.VERSION_CODES.LOLLIPOP){
				try{
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// keep the options clear of the translucent navigation bar
					layoutParams2.setMargins(0, 0, 0, navigationBarH + containerMB);
					linearLayout.setLayoutParams(layoutParams2);

				}catch (Exception e){}
			}

			window.setWindowAnimations(R.style.dialogWindowAnim3);
		}catch (Exception e){}

	}

	public void setRemarkRefresh(RemarkRefresh r){
		this.mRemarkRefresh = r;
	}

	private void getIcon(UsrHomePageAdapter.MyCmnyUsrInfoHandler mHandler, int position){
		String iconUrl;

		// This sits outside the try, so a position past the list size throws to the caller instead
		// of being swallowed.
		MyCommunityItemInfo info = mData.get(position);
		String iconImgName = info.getIconUniqName();

		// Without a network, or when no bitmap comes back, nothing is sent and nothing is cached,
		// so the view keeps whatever icon it had.
		if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)){
			try{
				StringBuilder strBuitr = new StringBuilder(String.valueOf(info.getIconUrl()));
				// Asks the server for a square fill-crop at the icon size, quality 100, as WebP.
				// For example, with an icon size of 120 this appends "w_120,h_120". A null icon
				// URL becomes the text "null".
				strBuitr.append("?x-bce-process=image/resize,m_fill,w_").append(mImgvwMyUserIconL).append(",h_").append(mImgvwMyUserIconL).append("/quality,q_100/format,f_");
				strBuitr.append("webp");
				iconUrl = strBuitr.toString();

				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwMyUserIconL);
				if (mBmp != null) {
					Message msg = new Message();
					msg.what = 1;
					// The UI thread gets its own copy because the original bitmap is still being
					// compressed to the cache file on this thread right after the send.
					msg.obj = mBmp.copy(mBmp.getConfig(), true);
					mHandler.sendMessage(msg);
					// The cache file name is ".usrIcon" followed by the item's unique icon name.
					HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrIcon" + iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
				}
			}catch (Exception e){}
		}
	}

	private void handleUserInfo(Message msg, ImageView mImgVwIcon, MyCommunityItemInfo itemInfo){
		switch (msg.what){
			case 1:{
				try {
					boolean isHadIcon = true;
					if (mImgVwIcon.getDrawable() == null){//没有图标时才执行渐变显示动画
						isHadIcon = false;
					}
					Bitmap bmp = (Bitmap) msg.obj;
					bmp = MyBitmapUtil.getRoundIcon(bmp, mImgvwMyUserIconL);
					mImgVwIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(bmp, mCommunityActivity));
					if (!isHadIcon){
						// Fades the alpha from 0 to 255 over 255 ms, about one alpha step per
						// millisecond.
						ObjectAnimator oa = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", new int[]{0, 255});
						oa.setDuration(255);
						oa.start();
					}
				}catch (Exception e){}
				break;
			}

			default:{
				break;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private View myLoadingView(View view){
	    View loadingView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_item_loading, null);
	    RelativeLayout loadingLayout = (RelativeLayout)loadingView.findViewById(R.id.commty_item_loading_lyt);
		// The loading row height is 17% of the screen width. Text size unit 0 is pixels.
		LinearLayout.LayoutParams loadingLayouLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(screenWidth * 0.17f));
		loadingLayout.setLayoutParams(loadingLayouLayoutParams);
		TextView loadingTxtVw = (TextView)loadingView.findViewById(R.id.commty_item_loading_txt);
		loadingTxtVw.setTextSize(0, screenWidth * 0.035f);

	    return loadingView;
   }
}
