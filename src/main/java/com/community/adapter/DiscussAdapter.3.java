package com.community.adapter;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.other.DiscussItemInfo;
import com.community.other.FirstEnterHelper;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DiscussAdapter extends BaseAdapter {

	/**
	 * Opens the user's home page for the phone and name captured when the row was bound.
	 */
	private class EnterHomePageListener implements OnClickListener {
		private String phone, name;
		private boolean leftout;

		EnterHomePageListener(String phone, String name, boolean leftout) {
			this.phone = phone;
			this.name = name;
			this.leftout = leftout;
		}

		@Override
		public void onClick(View v) {
			enterHomepage(this.phone, this.name, this.leftout);
		}
	}

	/**
	 * Static, holding the adapter only weakly, so a message still queued does not keep the adapter
	 * or its activity alive. If the adapter is gone, the message is dropped. It is created during
	 * getView on the UI thread, so messages from the worker threads are handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private static class MyDiscussImgHandler extends Handler {
		private String imgUrl;
		ImageView mImageView;
		private WeakReference<DiscussAdapter> reference;

		MyDiscussImgHandler(ImageView imgView, DiscussAdapter adapter,
				String url) {
			this.mImageView = imgView;
			this.imgUrl = url;
			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter mDiscussAdapter = reference.get();

			if (mDiscussAdapter == null) {
				return;
			}

			mDiscussAdapter.handleDiscussImg(mImageView, imgUrl, msg);
		}
	};

	/**
	 * Runs on its own thread, started once per bind that misses the local image cache. It does
	 * nothing if the adapter has already been collected.
	 */
	private static class DiscussImgRunnable implements Runnable {
		private MyDiscussImgHandler mHandler;
		private String imgUrl;
		private String imgName;
		private ImageView ImgVw;
		private WeakReference<DiscussAdapter> reference;

		DiscussImgRunnable(MyDiscussImgHandler mHandler, String imgUrl,
				String imgName, ImageView ImgVw, DiscussAdapter adapter) {
			this.mHandler = mHandler;
			this.imgUrl = imgUrl;
			this.imgName = imgName;
			this.ImgVw = ImgVw;

			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void run() {
			DiscussAdapter mDiscussAdapter = reference.get();

			if (mDiscussAdapter == null) {
				return;
			}

			mDiscussAdapter
					.getDiscussImg(mHandler, imgUrl, imgName, ImgVw);
		}
	}

	/**
	 * Same weak-reference pattern as MyDiscussImgHandler, for the user icon. The icon name is
	 * captured when the load is started.
	 */
	@SuppressLint("HandlerLeak")
	private static class MyIconHandler extends Handler {

		private String iconName;
		private ImageView iconImg;
		private WeakReference<DiscussAdapter> reference;

		MyIconHandler(ImageView imgView, String name, DiscussAdapter adapter) {
			this.iconImg = imgView;
			this.iconName = name;
			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter mDiscussAdapter = reference.get();

			if (mDiscussAdapter == null) {
				return;
			}

			mDiscussAdapter.handleMyIcon(iconImg, iconName, msg);
		}
	}

	/**
	 * Started on a new thread when the icon is missing from the local cache; the result is passed
	 * back through the given handler.
	 */
	private static class GetIconImageRunnable implements Runnable {
		private ImageView imgVw;
		private Handler mMyIconHandler;
		private DiscussItemInfo mDiscussItemInfo;
		private WeakReference<DiscussAdapter> reference;

		GetIconImageRunnable(ImageView imgView, Handler handler,
				DiscussItemInfo info, DiscussAdapter adapter) {
			this.imgVw = imgView;
			this.mMyIconHandler = handler;
			this.mDiscussItemInfo = info;
			this.reference = new WeakReference<DiscussAdapter>(adapter);
		}

		@Override
		public void run() {
			reference.get().runGetIcon(imgVw, mMyIconHandler, mDiscussItemInfo);
		}
	}

	/**
	 * Started on a new thread only when neither the blur cache nor a local big image exists for
	 * the URL.
	 */
	private static class GetBlurRunnable implements Runnable {
		private WeakReference<DiscussAdapter> reference;
		private String imgUrl;
		private ImageView imgVw;

		GetBlurRunnable(DiscussAdapter adapter, String imgUrl, ImageView imgVw) {
			this.reference = new WeakReference<DiscussAdapter>(adapter);
			this.imgUrl = imgUrl;
			this.imgVw = imgVw;
		}

		@Override
		public void run() {
			reference.get().runGetBlur(imgUrl, imgVw);
		}
	}

	/**
	 * Opens the reply dialog for the discuss at the position captured when the listener was bound.
	 */
	private class MyReplyListener implements OnClickListener {

		private int position;

		MyReplyListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			// Any exception is swallowed, so a failed click just does nothing.
			try {
				// if softinput is showing, then click nothing
				if (SoftInputUtil.isSoftShowing(mCommunityActivity)) {
					return;
				}

				// The first click on a discuss persists the "clickDiscussContent" flag and clears
				// the static one. notifyDataSetChanged only schedules a rebind, which runs after
				// this handler returns, so it already sees the flag cleared and hides the hint on
				// row 1.
				if (FirstEnterHelper.ifFirstClickDiscuss) {
					notifyDataSetChanged();
					FirstEnterHelper.setNotFirstEnter(mCommunityActivity,
							"clickDiscussContent");
					FirstEnterHelper.ifFirstClickDiscuss = false;
				}

				// vibrate
				new VibratorUtil(mCommunityActivity)
						.startVibrator();

				showReplyDialog(this.position, false);
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Reference time passed with each timestamp to MyDateUtil.transferDateTimeFormat.
	 */
	private String nowTimeStr = "";
	private boolean withImage = false;
	private int screenWidth;
	private int discussIconL;
	private String myPhoneStr;
	private ArrayList<DiscussItemInfo> mData;

	private MyCommunityItemInfo imgInfoData;
	private CommunityActivity mCommunityActivity;
	private int discussImgMaxL;

	private String imgName;

	private AnimatorSet mAnimatorSet = null;

	/**
	 * Builds the row holder, sized from screenWidth, only when no reusable view exists, then binds
	 * the discuss at the given position. Content-dependent parts are rebound only when the discuss
	 * id changes.
	 */
	@SuppressWarnings("deprecation")
	private View getDiscussView(final int position, View convertView,
			int discussType, DiscussItemInfo mDiscussItemInfo) {
		MyDiscussHolder mMyHolder = null;
		// All sizes in this method are fractions of the screen width, so the row scales with the
		// device. At 1080 px this margin is (int) 35.64 = 35.
		int marginW = (int) (screenWidth * 0.033f);

		// A recycled view is reused only if its tag is a MyDiscussHolder. Any other tag, or none,
		// means it was not built here, so a fresh row is inflated and fully sized.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof MyDiscussHolder)) {
			mMyHolder = new MyDiscussHolder();
			convertView = LayoutInflater.from(mCommunityActivity).inflate(
					R.layout.listview_item_discuss, null);

			MyTouchListener myTouchListener = new MyTouchListener();

			// allLyt: top margin
			mMyHolder.allLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_item_all_lyt);
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.000f),
					marginW, 0);
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			mMyHolder.allLyt.setOnTouchListener(myTouchListener);
			// allLyt: top margin

			int iconImgVwML = (int) (screenWidth * 0.04f);
			int iconImgVwMR = (int) (screenWidth * 0.03f);
			// The average of the icon's left and right margins, used to indent later rows. At 1080
			// px: (43 + 32) / 2 = 37.
			int iconImgVwMW = (iconImgVwML + iconImgVwMR) / 2;
			// icon
			// widthHeight, iconPadding, leftRightMargin
			mMyHolder.iconImgVw = (ImageView) convertView
					.findViewById(R.id.commty_discuss_item_icon_img);
			MarginLayoutParams iconImgVwParams = (MarginLayoutParams) mMyHolder.iconImgVw
					.getLayoutParams();
			iconImgVwParams.width = discussIconL;
			iconImgVwParams.height = discussIconL;
			iconImgVwParams.setMargins(iconImgVwML,
					(int) (screenWidth * 0.035f), iconImgVwMR, 0);
			mMyHolder.iconImgVw.setLayoutParams(iconImgVwParams);
			mMyHolder.iconImgVw.setPadding(0, 0, 0, 0);
			mMyHolder.iconImgVw.setOnTouchListener(myTouchListener);
			// Starts as an empty string so the icon-name comparison below always has a String tag
			// to compare against.
			mMyHolder.iconImgVw.setTag("");
			// icon

			// verify widthHeight, margin, padding
			mMyHolder.verifyImg = (ImageView) convertView
					.findViewById(R.id.commty_discuss_item_verified);
			int verifyImgP = (int) (screenWidth * 0.002f);
			MarginLayoutParams verifyImgParams = (MarginLayoutParams) mMyHolder.verifyImg
					.getLayoutParams();
			verifyImgParams.width = (int) (screenWidth * 0.04f);
			verifyImgParams.height = (int) (screenWidth * 0.04f);
			verifyImgParams.setMargins(
					(int) (screenWidth * 0.06f) + iconImgVwML,
					(int) (screenWidth * 0.035f), 0, 0);
			mMyHolder.verifyImg.setLayoutParams(verifyImgParams);
			mMyHolder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP,
					verifyImgP);
			// verify

			float userNameTxtSize = screenWidth * 0.029f;
			// usrName
			// TextSize,
			LinearLayout userNameLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_item_usrname_lyt);
			MarginLayoutParams userNameLytParams = (MarginLayoutParams) userNameLyt
					.getLayoutParams();
			userNameLytParams.setMargins(0, (int) (screenWidth * 0.025f), 0, 0);
			userNameLyt.setLayoutParams(userNameLytParams);

			// author flag
			int authorTxtPW = (int) (screenWidth * 0.012f);
			int authorTxtPH = (int) (screenWidth * 0.006f);
			mMyHolder.userNameTxt = (TextView) userNameLyt
					.findViewById(R.id.commty_discuss_item_usrname_txt);
			mMyHolder.userNameTxt.setPadding(0, authorTxtPH, 0, authorTxtPH);
			mMyHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					userNameTxtSize);
			mMyHolder.userNameTxt.setOnTouchListener(myTouchListener);
			mMyHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyHolder.userNameTxt.setAlpha(0.77f);

			// author Txt size
			float authorTxtSize = 0, authorLikeFlagTxtSize = 0, likeCountTxtSize = 0;
			// appTxtSize 1 to 3 pick growing sizes. Any other value, including 0 or out-of-range
			// values, falls through to the largest.
			if (MyApplication.appTxtSize == 1) {
				authorTxtSize = screenWidth * 0.025f;
			} else if (MyApplication.appTxtSize == 2) {
				authorTxtSize = screenWidth * 0.027f;
			} else if (MyApplication.appTxtSize == 3) {
				authorTxtSize = screenWidth * 0.029f;
			} else {
				authorTxtSize = screenWidth * 0.030f;
			}

			if (MyApplication.appTxtSize == 1) {
				authorLikeFlagTxtSize = screenWidth * 0.026f;
			} else if (MyApplication.appTxtSize == 2) {
				authorLikeFlagTxtSize = screenWidth * 0.028f;
			} else if (MyApplication.appTxtSize == 3) {
				authorLikeFlagTxtSize = screenWidth * 0.029f;
			} else {
				authorLikeFlagTxtSize = screenWidth * 0.030f;
			}

			if (MyApplication.appTxtSize == 1) {
				likeCountTxtSize = screenWidth * 0.029f;
			} else if (MyApplication.appTxtSize == 2) {
				likeCountTxtSize = screenWidth * 0.031f;
			} else if (MyApplication.appTxtSize == 3) {
				likeCountTxtSize = screenWidth * 0.033f;
			} else {
				likeCountTxtSize = screenWidth * 0.035f;
			}

			mMyHolder.authorFlagTxt = (TextView) userNameLyt
					.findViewById(R.id.commty_discuss_item_author_flag_txt);
			mMyHolder.authorFlagTxt.setPadding(authorTxtPW, authorTxtPH,
					authorTxtPW, authorTxtPH);
			mMyHolder.authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					authorTxtSize);
			int flagMarginL = (int) (screenWidth * 0.006f);
			MarginLayoutParams authorFlagTxtParams = (MarginLayoutParams) mMyHolder.authorFlagTxt
					.getLayoutParams();
			authorFlagTxtParams.setMargins(flagMarginL, 0, 0, 0);
			mMyHolder.authorFlagTxt.setLayoutParams(authorFlagTxtParams);

			mMyHolder.authorLikeFlagTxt = (TextView) userNameLyt
					.findViewById(R.id.commty_discuss_item_author_like_flag_txt);
			MarginLayoutParams authorLikeFlagTxtParams = (MarginLayoutParams) mMyHolder.authorLikeFlagTxt
					.getLayoutParams();
			authorLikeFlagTxtParams.setMargins((int) (screenWidth * 0.012f), 0,
					0, 0);
			mMyHolder.authorLikeFlagTxt.setLayoutParams(authorLikeFlagTxtParams);
			mMyHolder.authorLikeFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					authorLikeFlagTxtSize);
			mMyHolder.authorLikeFlagTxt.setPadding(
					(int) (screenWidth * 0.005f), 0, 0, 0);
			// author flag

			// usrName

			// timeTxt
			// ContentTxt
			int contentTxtPT = (int) (screenWidth * 0.030f);
			mMyHolder.timeTxt = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_rects_txt);
			mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					screenWidth * 0.025f);
			mMyHolder.timeTxt.setPadding(0, (int) (screenWidth * 0.013f), 0,
					contentTxtPT);
			// timeTxt

			// like
			int likeCountTxtBP = (int) (screenWidth * 0.003f);
			mMyHolder.likeCountTxt = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_like_count_txt);
			mMyHolder.likeBtn = (ImageButton) convertView
					.findViewById(R.id.commty_discuss_item_like_btn);
			mMyHolder.likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					likeCountTxtSize);
			mMyHolder.likeCountTxt.setPadding(0, 0, 0, likeCountTxtBP);
			mMyHolder.likeCountTxt.setOnTouchListener(myTouchListener);
			mMyHolder.likeCountTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));

			// reply discuss
			mMyHolder.replyDiscussBtn = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_reply_btn);
			mMyHolder.chatUsrBtn = (ImageButton) convertView
					.findViewById(R.id.commty_discuss_item_chat_btn);
			mMyHolder.replyDiscussBtn.setPadding(
					(int) (screenWidth * 0.003f), 0,
					(int) (screenWidth * 0.035f),
					(int) (screenWidth * 0.012f));
			mMyHolder.replyDiscussBtn.setOnTouchListener(myTouchListener);
			float interval;
			if (MyApplication.appTxtSize == 1) {
				interval = screenWidth * 0.028f;
				
			} else if (MyApplication.appTxtSize == 2) {
				interval = screenWidth * 0.029f;
				
			} else if (MyApplication.appTxtSize == 3) {
				interval = screenWidth * 0.032f;
				
			} else {
				interval = screenWidth * 0.034f;
			}
			mMyHolder.replyDiscussBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					likeCountTxtSize);
			int iconImgVwL = (int) (screenWidth * 0.085f);
			int likeBtnPL = (int) (screenWidth * 0.011f);
			int likeBtnPR = (int) (screenWidth * 0.032f);
			int likeBtnPT = (int) (screenWidth * 0.014f);
			int likeBtnPB = (int) (screenWidth * 0.029f);

			MarginLayoutParams likeBtnParams = (MarginLayoutParams) mMyHolder.likeBtn
					.getLayoutParams();
			likeBtnParams.width = iconImgVwL;
			likeBtnParams.height = iconImgVwL;
			likeBtnParams.rightMargin = 0;
			mMyHolder.likeBtn.setLayoutParams(likeBtnParams);
			mMyHolder.likeBtn.setPadding(likeBtnPL, likeBtnPT, likeBtnPR,
					likeBtnPB);
			mMyHolder.likeBtn.setOnTouchListener(myTouchListener);

			int replyBtnMR = (int) (screenWidth * 0.025f);
			int replyBtnP = (int) (screenWidth * 0.016f);
			int replyTxtMarginL = (int) (screenWidth * 0.025f);
			int replyTxtPadT = (int) (screenWidth * 0.013f);
			int replyTxtPadB = (int) (screenWidth * 0.029f);

			MarginLayoutParams replyBtnParams = (MarginLayoutParams) mMyHolder.chatUsrBtn
					.getLayoutParams();
			replyBtnParams.width = iconImgVwL;
			replyBtnParams.height = iconImgVwL;
			replyBtnParams.rightMargin = replyBtnMR;
			mMyHolder.chatUsrBtn.setLayoutParams(replyBtnParams);
			mMyHolder.chatUsrBtn.setPadding(replyBtnP, replyBtnP, replyBtnP,
					replyBtnP);
			mMyHolder.chatUsrBtn.setOnTouchListener(myTouchListener);
			mMyHolder.chatUsrBtn.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat,
							mCommunityActivity));
			
			mMyHolder.likeBtn.setAlpha(0.8f);
			mMyHolder.chatUsrBtn.setAlpha(0.7f);

			// Content is indented past the icon: icon size plus twice the averaged icon margin. At
			// 1080 px: 91 + 2 * 37 = 165. The hint, image and location rows use the same indent.
			int contentTxtPL = iconImgVwL + iconImgVwMW * 2;
			int contentTxtPB = (int) (screenWidth * 0.030f);

			mMyHolder.contentTxt = (TextView) convertView
					.findViewById(R.id.commty_discuss_item_content_txt);
			mMyHolder.contentTxt.setPadding(contentTxtPL, 0,
					(int) (screenWidth * 0.1f), contentTxtPB);
			float contentTxtSize = 0;
			if (MyApplication.appTxtSize == 1) {
				contentTxtSize = screenWidth * 0.032f;
			} else if (MyApplication.appTxtSize == 2) {
				contentTxtSize = screenWidth * 0.034f;
			} else if (MyApplication.appTxtSize == 3) {
				contentTxtSize = screenWidth * 0.037f;
			} else {
				contentTxtSize = screenWidth * 0.040f;
			}
			mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTxtSize);
			mMyHolder.contentTxt.setLineSpacing(screenWidth * 0.018f, 1.0f);

			// hint
			mMyHolder.hintLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_hint_lyt);
			MarginLayoutParams hintLytParams = (MarginLayoutParams) mMyHolder.hintLyt
					.getLayoutParams();
			hintLytParams.setMargins(iconImgVwMW * 2 + iconImgVwL, 0, 0,
					(int) (screenWidth * 0.050f));
			mMyHolder.hintLyt.setLayoutParams(hintLytParams);

			int hintImgL = (int) (screenWidth * 0.055f);
			int hintImgMH = (int) (screenWidth * 0.015f);
			int hintImgMW = (int) (screenWidth * 0.012f);

			mMyHolder.hintImg = mMyHolder.hintLyt
					.findViewById(R.id.commty_discuss_hint_img);
			MarginLayoutParams hintImgParms = (MarginLayoutParams) mMyHolder.hintImg
					.getLayoutParams();
			hintImgParms.width = hintImgL;
			hintImgParms.height = hintImgL;
			hintImgParms.setMargins(0, hintImgMH, hintImgMW, hintImgMH);
			mMyHolder.hintImg.setLayoutParams(hintImgParms);

			TextView txt = (TextView) mMyHolder.hintLyt
					.findViewById(R.id.commty_discuss_hint_txt);
			txt.setPadding(0, (int) (screenWidth * 0.008f), 0, 0);
			txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);

			mMyHolder.hintLyt.setAlpha(0.95f);
			// hint

			// discuss img
			mMyHolder.discussImgLyt = (LinearLayout) mMyHolder.allLyt
					.findViewById(R.id.commty_discuss_img_lyt);
			mMyHolder.discussImg = (ImageView) mMyHolder.discussImgLyt
					.findViewById(R.id.commty_discuss_imgvw);
			mMyHolder.discussImg.setTag("");

			int discussImgLytMH = (int) (screenWidth * 0.030f);

			MarginLayoutParams discussImgLytParams = (MarginLayoutParams) mMyHolder.discussImgLyt
					.getLayoutParams();
			discussImgLytParams.setMargins(contentTxtPL, 0, 0, discussImgLytMH);
			mMyHolder.discussImgLyt.setLayoutParams(discussImgLytParams);
			// discuss img

			// view MORE
			mMyHolder.replyDiscussImgBtn = (TextView) mMyHolder.discussImgLyt
					.findViewById(R.id.commty_discuss_reply_img_txt);
			mMyHolder.replyDiscussImgBtn.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.031f);
			mMyHolder.replyDiscussImgBtn.setPadding(
					(int) (screenWidth * 0.025f),
					(int) (screenWidth * 0.035f),
					(int) (screenWidth * 0.035f),
					(int) (screenWidth * 0.0000f));
			// view MORE

			// location
			mMyHolder.locationLyt = (LinearLayout) mMyHolder.allLyt
					.findViewById(R.id.commty_discuss_location_lyt);
			mMyHolder.locationIcon = (ImageView) mMyHolder.locationLyt
					.findViewById(R.id.commty_discuss_location_icon);
			mMyHolder.locationTxt = (TextView) mMyHolder.locationLyt
					.findViewById(R.id.commty_discuss_location_txt);

			MarginLayoutParams locationLytParams = (MarginLayoutParams) mMyHolder.locationLyt
					.getLayoutParams();
			// The location icon has a left margin of 0.025 screen widths, so this offset is
			// subtracted to line the icon up with the content indent. At 1080 px: 165 - 27 = 138,
			// plus 27 = 165.
			locationLytParams.setMargins(contentTxtPL
					- (int) (screenWidth * 0.025f), 0, 0, discussImgLytMH);
			mMyHolder.locationLyt.setLayoutParams(locationLytParams);

			int locationInfoIconL = (int) (screenWidth * 0.040f);
			int locationInfotxtPH = (int) (screenWidth * 0.005f);

			MarginLayoutParams locationInfoIconParams = (MarginLayoutParams) mMyHolder.locationIcon
					.getLayoutParams();
			locationInfoIconParams.width = locationInfoIconL;
			locationInfoIconParams.height = locationInfoIconL;
			locationInfoIconParams.setMargins(
					(int) (screenWidth * 0.025f),
					locationInfotxtPH,
					(int) (screenWidth * 0.015f),
					locationInfotxtPH);
			mMyHolder.locationIcon.setLayoutParams(locationInfoIconParams);
			mMyHolder.locationIcon.setAlpha(0.8f);

			mMyHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTxtSize);
			mMyHolder.locationTxt.setPadding(0, 0,
					(int) (screenWidth * 0.035f), 0);
			mMyHolder.locationTxt.setMaxWidth((int) (screenWidth * 0.600f));
			mMyHolder.locationTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
			// location

			// reply lyt
			mMyHolder.replyLyt = (LinearLayout) convertView
					.findViewById(R.id.commty_discuss_item_reply_lyt);
			MarginLayoutParams replyLytParams = (MarginLayoutParams) mMyHolder.replyLyt
					.getLayoutParams();
			replyLytParams.setMargins(0, (int) (screenWidth * 0.01f),
					(int) (screenWidth * 0.08f), (int) (screenWidth * 0.028f));
			mMyHolder.replyLyt.setLayoutParams(replyLytParams);

			LinearLayout replyItemLyt = (LinearLayout) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_reply_item_lyt);
			MarginLayoutParams replyItemLytParams = (MarginLayoutParams) replyItemLyt
					.getLayoutParams();
			replyItemLytParams.setMargins(iconImgVwMW * 2 + discussIconL, 0,
					(int) (screenWidth * 0.05f), (int) (screenWidth * 0.006f));
			replyItemLyt.setLayoutParams(replyItemLytParams);

			View vw = (View) replyItemLyt
					.findViewById(R.id.commty_discuss_item_reply_item_lyt_vw);
			MarginLayoutParams vwParams = (MarginLayoutParams) vw
					.getLayoutParams();
			vwParams.width = (int) (screenWidth * 0.188f);
			vw.setLayoutParams(vwParams);

			LinearLayout nameLyt = (LinearLayout) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_reply_user_name_lyt);
			MarginLayoutParams nameLytParams = (MarginLayoutParams) nameLyt
					.getLayoutParams();
			nameLytParams.setMargins(0, (int) (screenWidth * 0.028f),
					(int) (screenWidth * 0.044f), 0);
			nameLyt.setLayoutParams(nameLytParams);

			int leftmargin = (int) (screenWidth * 0.044f);
			mMyHolder.replyUsrNameTxt = (TextView) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_user_name_txt);
			mMyHolder.replyUsrNameTxt.setPadding(leftmargin, authorTxtPH, 0,
					authorTxtPH);
			mMyHolder.replyUsrNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					userNameTxtSize);
			mMyHolder.replyUsrNameTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.replyUsrNameTxt.setAlpha(0.77f);

			mMyHolder.replyTimeTxt = (TextView) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_ts_txt);
			mMyHolder.replyTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					screenWidth * 0.025f);
			mMyHolder.replyTimeTxt.setPadding(leftmargin, replyTxtPadT, 0, 0);

			mMyHolder.replyAuthorFlagTxt = (TextView) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_author_flag_txt);
			mMyHolder.replyAuthorFlagTxt.setPadding(authorTxtPW, authorTxtPH,
					authorTxtPW, authorTxtPH);
			mMyHolder.replyAuthorFlagTxt.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, authorTxtSize);
			MarginLayoutParams replyAuthorFlagTxtParams = (MarginLayoutParams) mMyHolder.replyAuthorFlagTxt
					.getLayoutParams();
			replyAuthorFlagTxtParams.setMargins(flagMarginL, 0, 0, 0);
			mMyHolder.replyAuthorFlagTxt
					.setLayoutParams(replyAuthorFlagTxtParams);

			View block = (View) nameLyt
					.findViewById(R.id.commty_discuss_item_reply_usr_name_right_block);
			MarginLayoutParams blockParams = (MarginLayoutParams) block
					.getLayoutParams();
			// A width of zero collapses the spacer to the right of the reply user name.
			blockParams.width = (int) (screenWidth * 0.0f);
			block.setLayoutParams(blockParams);

			mMyHolder.replyContentTxt = (TextView) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_reply_content_txt);
			mMyHolder.replyContentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					contentTxtSize);
			mMyHolder.replyContentTxt.setLineSpacing(screenWidth * 0.018f,
					1.0f);
			mMyHolder.replyContentTxt.setPadding(leftmargin, contentTxtPT,
					(int) (screenWidth * 0.055f),
					(int) (screenWidth * 0.050f));
			mMyHolder.replyContentTxt.setAlpha(0.88f);

			mMyHolder.showMoreReplyTxt = (TextView) mMyHolder.replyLyt
					.findViewById(R.id.commty_discuss_item_show_more_reply_txt);
			mMyHolder.showMoreReplyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					screenWidth * 0.030f);
			mMyHolder.showMoreReplyTxt.setPadding(leftmargin,
					(int) (screenWidth * 0.029f),
					(int) (screenWidth * 0.020f),
					(int) (screenWidth * 0.0000f));

			MarginLayoutParams showMoreReplyTxtParams = (MarginLayoutParams) mMyHolder.showMoreReplyTxt
					.getLayoutParams();
			showMoreReplyTxtParams.setMargins(
					iconImgVwMW * 2 + discussIconL, 0, 0, 0);
			mMyHolder.showMoreReplyTxt.setLayoutParams(showMoreReplyTxtParams);
			
			mMyHolder.showMoreReplyTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.showMoreReplyTxt.setAlpha(0.75f);

			mMyHolder.authorFlagTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.authorFlagTxt.setAlpha(0.9f);
			mMyHolder.authorFlagTxt.setTextColor(0xff887755);
			mMyHolder.authorFlagTxt.setBackgroundColor(Color.TRANSPARENT);

			mMyHolder.authorLikeFlagTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.authorLikeFlagTxt.setAlpha(0.9f);

			mMyHolder.replyAuthorFlagTxt.setTypeface(Typeface
					.defaultFromStyle(Typeface.BOLD));
			mMyHolder.replyAuthorFlagTxt.setAlpha(0.9f);
			mMyHolder.replyAuthorFlagTxt.setTextColor(0xff887755);
			mMyHolder.replyAuthorFlagTxt.setBackgroundColor(Color.TRANSPARENT);
			// reply lyt

			mMyHolder.bottomView = (View) convertView
					.findViewById(R.id.commty_discuss_item_bottom_view);
			MarginLayoutParams bottomParams = (MarginLayoutParams) mMyHolder.bottomView
					.getLayoutParams();
			bottomParams.height = (int) (screenWidth * 0.03f);
			bottomParams.width = (int) (screenWidth * 0.22f);
			bottomParams.setMargins(iconImgVwMW * 2 + discussIconL, 0, 0, 0);
			mMyHolder.bottomView.setLayoutParams(bottomParams);

			convertView.setTag(mMyHolder);
		} else {
			mMyHolder = (MyDiscussHolder) convertView.getTag();
		}

		// chat button
		if (!myPhoneStr.equals(mDiscussItemInfo.getPhone())) {
			mMyHolder.chatUsrBtn.setVisibility(View.VISIBLE);
			mMyHolder.chatUsrBtn.setOnClickListener(new ChatListener(
					mDiscussItemInfo));
		} else {
			mMyHolder.chatUsrBtn.setVisibility(View.INVISIBLE);
		}

		// The first-use hint is only ever shown on row 1, only when that discuss has text, and
		// only until "clickDiscussContent" is stored. Every other row hides it and stops the hint
		// animation.
		if (position == 1) {
			if (FirstEnterHelper.ifFirstClickDiscuss
					&& !mDiscussItemInfo.getDiscussContent().isEmpty()) {
				if (FirstEnterHelper.ifFirstEnter(mCommunityActivity,
						"clickDiscussContent")) {
					mMyHolder.hintLyt.setVisibility(View.VISIBLE);
					// The running animator is kept in the field so clearAnimator can stop it
					// later.
					mAnimatorSet = ViewAnimUtil.startUpAndDown(mMyHolder.hintImg,
							screenWidth * 0.008f);
				} else {
					FirstEnterHelper.ifFirstClickDiscuss = false;
					mMyHolder.hintLyt.setVisibility(View.GONE);
					clearAnimator();
				}
			} else {
				mMyHolder.hintLyt.setVisibility(View.GONE);
				clearAnimator();
			}
		} else {
			mMyHolder.hintLyt.setVisibility(View.GONE);
			clearAnimator();
		}

		if (mDiscussItemInfo.getIfVerify() == 1
				&& MyApplication.SHOW_VERIFY_FLAG) {
			mMyHolder.verifyImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the badge's space whether or not the user is verified.
			mMyHolder.verifyImg.setVisibility(View.INVISIBLE);
		}

		// latest reply
		try {
			int replyCount = mDiscussItemInfo.getReplyCount();
			if (replyCount > 0) {
				ViewAnimUtil.setVisibility(mMyHolder.replyLyt, View.VISIBLE);
				DiscussItemInfo reply = mDiscussItemInfo.getReplyInfo();

				mMyHolder.replyContentTxt.setText(reply.getDiscussContent());

				// A locally stored remark for the replier overrides the nickname whenever it is
				// non-empty.
				String localRemark = MyImageInfoHelper
						.getMyRemarkInfoFromLocal(mCommunityActivity,
								myPhoneStr, reply.getPhone());
				if (localRemark.isEmpty()) {
					mMyHolder.replyUsrNameTxt.setText(reply.getNickName());
				} else {
					mMyHolder.replyUsrNameTxt.setText(localRemark);
				}
				mMyHolder.replyTimeTxt.setText(MyDateUtil.transferDateTimeFormat(
						nowTimeStr, reply.getRecUpdateTs()));

				// "It's me" takes precedence over "author" when the replier is both the current
				// user and the image owner.
				if (myPhoneStr.equals(reply.getPhone())) {
					mMyHolder.replyAuthorFlagTxt
							.setText(mCommunityActivity.getString(R.string.itsme));
					mMyHolder.replyAuthorFlagTxt.setVisibility(View.VISIBLE);
				} else if (reply.getPhone().equals(imgInfoData.getPhone())) {
					mMyHolder.replyAuthorFlagTxt
							.setText(mCommunityActivity.getString(R.string.author));
					ViewAnimUtil.setVisibility(mMyHolder.replyAuthorFlagTxt,
							View.VISIBLE);
				} else {
					ViewAnimUtil.setVisibility(mMyHolder.replyAuthorFlagTxt,
							View.GONE);
				}

				// add listener
				EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
						reply.getPhone(), reply.getNickName(), true);
				mMyHolder.replyUsrNameTxt
						.setOnClickListener(enterHomePageListener);
				mMyHolder.replyTimeTxt.setOnClickListener(enterHomePageListener);
				mMyHolder.replyAuthorFlagTxt
						.setOnClickListener(enterHomePageListener);

				ShowReplyListListener mShowReplyListListener = new ShowReplyListListener(
						position);
				mMyHolder.showMoreReplyTxt
						.setOnClickListener(mShowReplyListListener);
				mMyHolder.replyLyt.setOnClickListener(mShowReplyListListener);
				mMyHolder.bottomView.setOnClickListener(mShowReplyListListener);
			} else {
				ViewAnimUtil.setVisibility(mMyHolder.replyLyt, View.GONE);
			}

			// The "all N replies" link only appears for two or more replies, e.g. replyCount 5
			// shows 全部5条回复. With one reply the bottom strip gets no listener, while the reply area
			// itself still opens the list.
			if (replyCount > 1) {
				mMyHolder.showMoreReplyTxt.setText("全部" + replyCount + "条回复");
				ViewAnimUtil.setVisibility(mMyHolder.showMoreReplyTxt,
						View.VISIBLE);
			} else {
				ViewAnimUtil.setVisibility(mMyHolder.showMoreReplyTxt,
						View.GONE);
				mMyHolder.bottomView.setOnClickListener(null);
			}
		} catch (Exception e) {
		}

		if (mDiscussItemInfo.getIfAuthorLike()) {
			ViewAnimUtil.setVisibility(mMyHolder.authorLikeFlagTxt,
					View.VISIBLE);
		} else {
			ViewAnimUtil.setVisibility(mMyHolder.authorLikeFlagTxt,
					View.INVISIBLE);
		}

		int discussID = mDiscussItemInfo.getDiscussId();
		// As for replies, your own discuss is marked "it's me" before the author check.
		if (myPhoneStr.equals(mDiscussItemInfo.getPhone())) {
			mMyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.itsme));
			ViewAnimUtil.setVisibility(mMyHolder.authorFlagTxt,
					View.VISIBLE);
		} else if (mDiscussItemInfo.getPhone().equals(imgInfoData.getPhone())) {
			mMyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.author));
			ViewAnimUtil.setVisibility(mMyHolder.authorFlagTxt,
					View.VISIBLE);
		} else {
			ViewAnimUtil.setVisibility(mMyHolder.authorFlagTxt,
					View.GONE);
		}

		String imgUrl = mDiscussItemInfo.getDiscussImgUrl();
		// Text, location, image, like, reply, home page and long-click listeners are rebound only
		// when the holder switches to a different discussID. A rebind of the same discuss skips
		// this block, so anything set here must not need refreshing for that id.
		if (discussID != mMyHolder.discussID) {
			mMyHolder.discussID = discussID;
			mMyHolder.timeTxt.setText(MyDateUtil.transferDateTimeFormat(
					nowTimeStr, mDiscussItemInfo.getRecUpdateTs()));

			mMyHolder.contentTxt.setText(mDiscussItemInfo.getDiscussContent());
			if (!mDiscussItemInfo.getDiscussContent().isEmpty()) {
				mMyHolder.contentTxt.setVisibility(View.VISIBLE);
			} else {
				mMyHolder.contentTxt.setVisibility(View.GONE);
			}

			if (mDiscussItemInfo.getLocationDesc().isEmpty()) {
				mMyHolder.locationLyt.setVisibility(View.GONE);
			} else {
				mMyHolder.locationLyt.setVisibility(View.VISIBLE);
				mMyHolder.locationTxt.setText(mDiscussItemInfo.getLocationDesc());
				mMyHolder.locationLyt
						.setOnClickListener(new LocationClickListener(
								mDiscussItemInfo));
			}

			if (imgUrl.isEmpty()) {
				mMyHolder.discussImgLyt.setVisibility(View.GONE);
			} else {
				try {
					// The tag records the URL this view now expects before any load starts. The
					// handler is built with the same URL, so a recycled view that is later bound
					// to another URL carries a different tag when a late result arrives.
					mMyHolder.discussImg.setTag(imgUrl);
					// Clears the bitmap left from the previous row so a recycled view shows
					// nothing while the new image loads.
					MyBitmapUtil.setImageViewNull(mMyHolder.discussImg);
					
					mMyHolder.discussImgLyt.setVisibility(View.VISIBLE);
					// The file name is expected to end in "_width_height.ext", e.g.
					// ".../abc_800_600.jpg" gives imgW 800 and imgH 600. A name with too few "_"
					// parts or a non-numeric part throws, and the catch below hides the image
					// area.
					String[] imgUrlSplit = imgUrl.split("/");
					String imgName = imgUrlSplit[imgUrlSplit.length - 1];

					// the image width and height are the last two "_" parts of the file name
					String[] imgNameSplit = imgName.split("_");
					int l = imgNameSplit.length;

					int imgW = Integer.parseInt(imgNameSplit[l - 2]);
					String[] HSplit = imgNameSplit[l - 1].split("\\.");
					int imgH = Integer.parseInt(HSplit[0]);
					
					// The longer side is scaled to discussImgMaxL and the other follows at the
					// same ratio. With discussImgMaxL 400, 800x600 gives rate 0.5 and a 400x300
					// view; 600x800 gives 300x400.
					int longL = Math.max(imgW, imgH);
					float rate = (float) discussImgMaxL / longL;

					MarginLayoutParams discussImgParams = (MarginLayoutParams) mMyHolder.discussImg
							.getLayoutParams();
					int wD = (int) (imgW * rate);
					int HD = (int) (imgH * rate);
					discussImgParams.width = wD;
					discussImgParams.height = HD;
					mMyHolder.discussImg.setLayoutParams(discussImgParams);

					// Locally cached images are stored under ".discussImg" plus the file name. On
					// a miss the image is fetched on a background thread and delivered through the
					// handler.
					Bitmap imgFromCache = HandleLocalBitmap.readImgFile(
							mCommunityActivity, ".discussImg" + imgName);

					if (null != imgFromCache) {
						// handle discuss img
						mMyHolder.discussImg
								.setImageBitmap(DrawSubtitle
										.getRoundedRectangleWithEdge(imgFromCache,
												false, screenWidth));
					} else {
						// get discuss img
						MyDiscussImgHandler myDiscussImgHandler = new MyDiscussImgHandler(
								mMyHolder.discussImg, DiscussAdapter.this, imgUrl);
						Thread thread = new Thread(new DiscussImgRunnable(
								myDiscussImgHandler, imgUrl, imgName,
								mMyHolder.discussImg, DiscussAdapter.this));
						thread.start();
					}

					// get blurred discuss img
					if (!mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(
							imgUrl)
							&& !HandleLocalBitmap.localDiscussBigImgExists(
									mCommunityActivity, imgUrl)) {
						Runnable runnable = new GetBlurRunnable(DiscussAdapter.this,
								imgUrl, mMyHolder.discussImg);
						Thread thread_ = new Thread(runnable);
						thread_.start();
					}
				} catch (Exception e) {
					mMyHolder.discussImgLyt.setVisibility(View.GONE);
				}
			}

			// like listener
			MyLikeListener mMyLikeListener = new MyLikeListener(discussID, position);
			mMyHolder.likeBtn.setOnClickListener(mMyLikeListener);
			mMyHolder.likeCountTxt.setOnClickListener(mMyLikeListener);

			// reply listener
			MyReplyListener mMyReplyListener = new MyReplyListener(position);
			mMyHolder.contentTxt.setOnClickListener(mMyReplyListener);
			mMyHolder.allLyt.setOnClickListener(mMyReplyListener);
			mMyHolder.hintLyt.setOnClickListener(mMyReplyListener);

			String phoneWhoDiscuss = mDiscussItemInfo.getPhone();
			EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
					mDiscussItemInfo.getPhone(), mDiscussItemInfo.getNickName(),
					true);
			mMyHolder.userNameTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.timeTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.authorFlagTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.authorLikeFlagTxt.setOnClickListener(enterHomePageListener);

			// long click listener
			ItemLongListener mItemLongListener = new ItemLongListener(discussID,
					phoneWhoDiscuss, position);
			mMyHolder.contentTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.userNameTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.timeTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.authorFlagTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.authorLikeFlagTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.allLyt.setOnLongClickListener(mItemLongListener);
			mMyHolder.discussImg.setOnLongClickListener(mItemLongListener);
			mMyHolder.locationLyt.setOnLongClickListener(mItemLongListener);
			
		}

		// discussImg set OnClickListener
		if (imgUrl.isEmpty()) {
			mMyHolder.discussImg.setOnClickListener(null);
		} else {
			mMyHolder.discussImg
					.setOnClickListener(new OnDiscussImgClickListener(imgUrl,
							mMyHolder.discussImg));
		}

		int likeCount = mDiscussItemInfo.getLikeCount();
		// The holder caches the shown count so an unchanged count skips the setText.
		if (likeCount != mMyHolder.likeCount) {
			mMyHolder.likeCount = likeCount;
			mMyHolder.likeCountTxt
					.setText(NumUtil.transferToWan(likeCount, false));
		}

		String iconName = mDiscussItemInfo.getIconName();
		// The icon is reloaded when the tag names a different icon, or when no drawable is set
		// yet, for example because an earlier background load has not delivered. The tag is set
		// first so a repeated bind with the same name and a drawable already in place does
		// nothing.
		if (!iconName.equals(mMyHolder.iconImgVw.getTag())
				|| mMyHolder.iconImgVw.getDrawable() == null) {
			mMyHolder.iconImgVw.setTag(iconName);

			MyBitmapUtil.setImageViewNull(mMyHolder.iconImgVw);
			Bitmap imgIconFromCache = null;
			try {
				// Icons are cached under ".usrIcon" plus the icon name. A read failure is treated
				// as a cache miss and leads to a background load.
				imgIconFromCache = HandleLocalBitmap.readImgFile(
						mCommunityActivity, ".usrIcon" + iconName);
			} catch (Exception e) {
			}
			if (imgIconFromCache != null) {
				Drawable icon = PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil
						.getRoundIcon(imgIconFromCache, discussIconL),
						mCommunityActivity);
				mMyHolder.iconImgVw.setImageDrawable(icon);
			} else {
				MyIconHandler handler = new MyIconHandler(mMyHolder.iconImgVw,
						iconName, DiscussAdapter.this);
				Thread thread = new Thread(new GetIconImageRunnable(
						mMyHolder.iconImgVw, handler, mDiscussItemInfo,
						DiscussAdapter.this));
				thread.start();
			}
		}
		mMyHolder.iconImgVw.setOnClickListener(new MyIconOnClickListener(
				mMyHolder.iconImgVw, mDiscussItemInfo));

		// A locally stored remark for this user replaces the nickname whenever it is non-empty.
		String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(
				mCommunityActivity, myPhoneStr, mDiscussItemInfo.getPhone());
		if (!localRemark.isEmpty()) {
			mMyHolder.userNameTxt.setText(localRemark);
		} else {
			mMyHolder.userNameTxt.setText(mDiscussItemInfo.getNickName());
		}

		// ifILike is cached in the holder so the icon and colour are only swapped when the state
		// actually changes.
		if (mDiscussItemInfo.getIfILike()) {
			if (mMyHolder.ifILike != 1) {
				mMyHolder.ifILike = 1;
				mMyHolder.likeBtn.setImageResource(R.drawable.discuss_like_r);
				mMyHolder.likeCountTxt.setTextColor(0xffd93925);
				mDiscussItemInfo.getIsNeedAnim();
			}
		} else {
			if (mMyHolder.ifILike != 0) {
				mMyHolder.ifILike = 0;
				mMyHolder.likeBtn.setImageResource(R.drawable.discuss_like_g);
				mMyHolder.likeCountTxt.setTextColor(mCommunityActivity.getResources()
						.getColor(R.color.commty_discuss_like_count));
			}
		}

		int topMarginUnit = (int) (screenWidth * 0.023f);
		if (!withImage && position == 0) {
			topMarginUnit = (int) (screenWidth * 0.08f);
		}

		// Without an image header, the first row gets a larger top margin (0.095 screen widths,
		// 102 px at 1080).
		if (!withImage && position == 0) {
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.095f),
					marginW, (int) (screenWidth * 0.0000f));
			mMyHolder.allLyt.setLayoutParams(allLytParams);
		} else if (position == mData.size() - 1) {
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.023f),
					marginW, (int) (screenWidth * 0.620f));
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			mMyHolder.isEnd = true;
		} else {
			MarginLayoutParams allLytParams = (MarginLayoutParams) mMyHolder.allLyt
					.getLayoutParams();
			allLytParams.setMargins(marginW, (int) (screenWidth * 0.023f),
					marginW, 0);
			mMyHolder.allLyt.setLayoutParams(allLytParams);
			mMyHolder.isEnd = false;
		}

		return convertView;
	}

}
