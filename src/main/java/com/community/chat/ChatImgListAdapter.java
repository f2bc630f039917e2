/*
 * Binds chat messages of five kinds into list rows: images, videos, map locations, files and web
 * links. Sizes come from screen-width proportions and the app text-size setting. getView hands
 * each row to getMyView, which reuses the holder kept in the row's tag and picks the visible block
 * from the message's content type. Thumbnails and user icons are read from local files first; on a
 * miss, a background thread downloads them and posts the bitmap to a Handler created on the main
 * thread. Image views carry the bound image name as their tag, and the handler callbacks draw only
 * while that tag still matches and the view is empty, so recycled rows keep their own picture.
 * Taps and long presses open dialogs, and the layouts given through setMainLyt and setTitleLyt
 * slide out when a subview opens and back in when it closes.
 */
package com.community.chat;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.adapter.UsrHomePageAdapter;
import com.community.appointment.DestinationMapDialog;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.FilePreviewDialog;
import com.community.dialog.MyWebDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.VideoPlayDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyFileUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Row adapter over the shared message list; ChatImgBigDialog receives the same list and the map of
 * visible image views, so positions passed to it index the same data.
 */
public class ChatImgListAdapter extends BaseAdapter {
	/**
	 * Source of the screen metrics, caches, dialogs and the chat dialog this adapter reads from.
	 */
	private CommunityActivity mActivity;
	private ArrayList<ChatInfo> mData;
	/**
	 * Screen metrics are copied once in the constructor, so later changes on the activity are not
	 * seen by this adapter.
	 */
	private int screenWidth, navigationBarH, mImgvwUserIconL;
	/**
	 * Longest side, in pixels, given to image thumbnails; videos use the activity's maxChatVideoL
	 * instead.
	 */
	private final int maxChatBmpL;
	/**
	 * today starts as a fixed eight-digit string and is replaced by setToday if that lookup
	 * succeeds; it is the reference day handed to the date formatter for the day headers.
	 */
	private String today, myPhone;
	/**
	 * Maps image name plus message num to the image view currently showing it; rows add and remove
	 * their own entry as they are rebound, and the big image dialog receives this map.
	 */
	private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap;
	private MyUserInfo targetUsrInfo = null;
	/**
	 * When true, long presses offer a forward option and the big image dialog shows its share
	 * button.
	 */
	private boolean share2OtherUsr = false;
	/**
	 * Both layouts must be set for any slide animation to run; with either one null, subviews open
	 * without moving the screen behind them.
	 */
	private RelativeLayout mainLyt = null, innerTitleLyt = null;
	/**
	 * Read when a row is inflated and on every bind; the name and icon views are looked up only
	 * for rows inflated while this is true, so it is set before the list first binds.
	 */
	private boolean showUsr = false;
	/**
	 * Set when the big image dialog opens and cleared by its dismiss listener, so repeated taps
	 * open at most one dialog.
	 */
	boolean openImgLock = false;
	/**
	 * Side length, in pixels, of the round user icon beside each row.
	 */
	private int msgIconL;
	/**
	 * Text size of the long-press menu options, fixed at construction from the text-size setting.
	 */
	private float optionTxtSize;

	public ChatImgListAdapter(CommunityActivity activity, ArrayList<ChatInfo> data, int maxBmpSize,
			MyUserInfo targetUsrInfo) {
		this.today = "20450101";
		this.mActivity = activity;
		this.mData = data;
		this.screenWidth = activity.screenWidth;
		this.navigationBarH = activity.navigationBarH;
		this.maxChatBmpL = maxBmpSize;
		this.myPhone = activity.mUserPhone;
		this.mImgvwUserIconL = activity.mImgvwUserIconL;
		// For example, a 1080-pixel-wide screen gives (int) 91.8 = 91 pixels.
		msgIconL = (int) (screenWidth * 0.085f);
		this.visibleImgVwHashMap = new ConcurrentHashMap<>();
		// Settings 1, 2 and 3 map to 3.3%, 3.6% and 3.9% of the screen width, and any other value
		// gets 4.2%; with a 1080-pixel screen and setting 2 that is 38.88 pixels.
		optionTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f
				: MyApplication.appTxtSize == 2 ? screenWidth * 0.036f
				: MyApplication.appTxtSize == 3 ? screenWidth * 0.039f : screenWidth * 0.042f;

		this.targetUsrInfo = targetUsrInfo;
		// Runs last because the lookup needs mActivity and myPhone, which are assigned above.
		setToday();
	}

	/**
	 * One row per message; the list is read live, so callers change mData and then call
	 * notifyDataSetChanged.
	 */
	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Positions double as ids, so ids are not stable when messages are inserted before a row.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View v, ViewGroup parent) {
		// v is the recycled row or null; the parent is not needed because rows are inflated
		// without a root.
		return getMyView(pos, v);
	}

	public void setShare2OtherUsr(boolean share) {
		this.share2OtherUsr = share;
	}

	/**
	 * Builds or reuses a row, binds the message at pos, and returns the row. Any exception in
	 * binding is swallowed, leaving the row as far as it got.
	 */
	private View getMyView(int pos, View v) {
		ChatInfo mChatInfo = mData.get(pos);
		MyHolder mMyHolder;
		try {
			if (v != null) {
				// A recycled row carries the holder stored when it was first inflated, so no view
				// lookups are repeated.
				mMyHolder = (MyHolder) v.getTag();
			} else {
				mMyHolder = new MyHolder();
				try {
					// With no parent given, the child views still receive MarginLayoutParams from
					// their containers in the layout, which the casts below depend on.
					v = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_chat_img_list, null);

					mMyHolder.dateTxt = (TextView) v.findViewById(R.id.listvw_item_chat_img_list_ts_txt);
					int timeTxtPH = (int) (screenWidth * 0.004);
					int timeTxtPW = (int) (screenWidth * 0.013);
					int i = (int) (screenWidth * 0.035);
					float tsTxtSize;
					// Settings 1 to 3 pick growing fractions of the width; any other value falls
					// to the largest size.
					if (MyApplication.appTxtSize == 1) {
						tsTxtSize = screenWidth * 0.027f;
					} else if (MyApplication.appTxtSize == 2) {
						tsTxtSize = screenWidth * 0.029f;
					} else if (MyApplication.appTxtSize == 3) {
						tsTxtSize = screenWidth * 0.032f;
					} else {
						tsTxtSize = screenWidth * 0.033f;
					}
					// Sizes are set in pixels so they scale with screen width instead of density.
					mMyHolder.dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsTxtSize);
					mMyHolder.dateTxt.setPadding(timeTxtPW, timeTxtPH, timeTxtPW, timeTxtPH);
					MarginLayoutParams timeTxtParams = (MarginLayoutParams) mMyHolder.dateTxt.getLayoutParams();
					timeTxtParams.setMargins(0, (int) (screenWidth * 0.06), 0, (int) (screenWidth * 0.03));
					mMyHolder.dateTxt.setLayoutParams(timeTxtParams);

					mMyHolder.imgVw = (ImageView) v.findViewById(R.id.listvw_item_chat_img_list_msg_img);
					// Both tags start empty, meaning no image is bound; the checks further down
					// treat an empty tag as nothing to remove from the map and as a name that
					// differs from the message's.
					mMyHolder.imgVw.setTag("");
					mMyHolder.imgVw.setTag(R.id.chat_img_tag, "");

					mMyHolder.videoDuration = (TextView) v.findViewById(R.id.listvw_item_chat_img_list_msg_video_duration);
					mMyHolder.videoDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);
					mMyHolder.videoDuration.setPadding((int) (screenWidth * 0.02f), (int) (screenWidth * 0.007f),
							(int) (screenWidth * 0.02f), (int) (screenWidth * 0.007f));
					MarginLayoutParams videoDurationParams = (MarginLayoutParams) mMyHolder.videoDuration.getLayoutParams();
					videoDurationParams.setMargins(0, 0, (int) (screenWidth * 0.01f), (int) (screenWidth * 0.013f));
					mMyHolder.videoDuration.setLayoutParams(videoDurationParams);
					mMyHolder.videoDuration.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

					mMyHolder.contentLyt = (RelativeLayout) v.findViewById(R.id.listvw_item_chat_img_list_content_container);
					mMyHolder.locationLyt = (LinearLayout) mMyHolder.contentLyt
							.findViewById(R.id.listvw_item_chat_img_list_location_lyt);
					// The location card is 65% of the screen width; the map strip below derives
					// its height from this width.
					int locationLytW = (int) (screenWidth * 0.65f);
					MarginLayoutParams locationLytParams = (MarginLayoutParams) mMyHolder.locationLyt.getLayoutParams();
					locationLytParams.width = locationLytW;
					locationLytParams.bottomMargin = (int) (screenWidth * 0.01f);
					mMyHolder.locationLyt.setLayoutParams(locationLytParams);
					int locationPL = (int) (screenWidth * 0.04f), locationPT = (int) (screenWidth * 0.035f),
							locationPR = (int) (screenWidth * 0.060f);
					mMyHolder.locationDesc = (TextView) mMyHolder.locationLyt
							.findViewById(R.id.listvw_item_chat_img_list_location_desc);
					mMyHolder.locationDesc.setPadding(locationPL, locationPT, locationPR, 0);

					mMyHolder.locationAddr = (TextView) mMyHolder.locationLyt
							.findViewById(R.id.listvw_item_chat_img_list_location_addr);

					float locationDescSize;
					if (MyApplication.appTxtSize == 1) {
						locationDescSize = screenWidth * 0.035f;
					} else if (MyApplication.appTxtSize == 2) {
						locationDescSize = screenWidth * 0.0375f;
					} else if (MyApplication.appTxtSize == 3) {
						locationDescSize = screenWidth * 0.040f;
					} else {
						locationDescSize = screenWidth * 0.042f;
					}
					float locationAddrSize;
					if (MyApplication.appTxtSize == 1) {
						locationAddrSize = screenWidth * 0.03f;
					} else if (MyApplication.appTxtSize == 2) {
						locationAddrSize = screenWidth * 0.033f;
					} else if (MyApplication.appTxtSize == 3) {
						locationAddrSize = screenWidth * 0.036f;
					} else {
						locationAddrSize = screenWidth * 0.038f;
					}
					mMyHolder.locationDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationDescSize);
					mMyHolder.locationAddr.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationAddrSize);
					mMyHolder.locationAddr.setLineSpacing(screenWidth * 0.013f, 1);
					mMyHolder.locationAddr.setPadding(locationPL, (int) (screenWidth * 0.015f), locationPR,
							(int) (screenWidth * 0.038f));

					mMyHolder.mapLyt = (RelativeLayout) mMyHolder.locationLyt
							.findViewById(R.id.listvw_item_chat_img_list_location_map_container);
					MarginLayoutParams mapLytParams = (MarginLayoutParams) mMyHolder.mapLyt.getLayoutParams();
					// The map strip keeps a 900:250 aspect ratio, e.g. 1080 × 0.65 = 702 wide
					// gives 702 × 250 / 900 = 195 pixels high.
					mapLytParams.height = locationLytW * 250 / 900;
					mMyHolder.mapLyt.setLayoutParams(mapLytParams);

					float titleTxtSize;
					if (MyApplication.appTxtSize == 1) {
						titleTxtSize = screenWidth * 0.033f;
					} else if (MyApplication.appTxtSize == 2) {
						titleTxtSize = screenWidth * 0.036f;
					} else if (MyApplication.appTxtSize == 3) {
						titleTxtSize = screenWidth * 0.040f;
					} else {
						titleTxtSize = screenWidth * 0.042f;
					}
					float fileSizeTxtSize;
					if (MyApplication.appTxtSize == 1) {
						fileSizeTxtSize = screenWidth * 0.027f;
					} else if (MyApplication.appTxtSize == 2) {
						fileSizeTxtSize = screenWidth * 0.029f;
					} else if (MyApplication.appTxtSize == 3) {
						fileSizeTxtSize = screenWidth * 0.031f;
					} else {
						fileSizeTxtSize = screenWidth * 0.034f;
					}
					mMyHolder.fileLyt = (LinearLayout) mMyHolder.contentLyt
							.findViewById(R.id.listvw_item_chat_img_list_file_lyt);
					MarginLayoutParams fileLytParams = (MarginLayoutParams) mMyHolder.fileLyt.getLayoutParams();
					fileLytParams.bottomMargin = (int) (screenWidth * 0.02f);
					mMyHolder.fileLyt.setLayoutParams(fileLytParams);
					mMyHolder.fileImg = (ImageView) mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_img_list_file_img);
					int iconVwL = (int) (screenWidth * 0.065f);
					int iconVwMH = (int) (screenWidth * 0.05f);
					int fileTxtPH = (int) (screenWidth * 0.05f);
					MarginLayoutParams iconVwParams = (MarginLayoutParams) mMyHolder.fileImg.getLayoutParams();
					iconVwParams.width = iconVwL;
					iconVwParams.height = iconVwL;
					iconVwParams.setMargins((int) (screenWidth * 0.04f), iconVwMH, (int) (screenWidth * 0.025f), iconVwMH);
					mMyHolder.fileImg.setLayoutParams(iconVwParams);
					mMyHolder.fileImg.setAlpha(0.8f);
					mMyHolder.fileTxt = (TextView) mMyHolder.fileLyt.findViewById(R.id.listvw_item_chat_img_list_file_txt);
					mMyHolder.fileTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					mMyHolder.fileTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
					mMyHolder.fileTxt.setPadding(0, fileTxtPH, (int) (screenWidth * 0.00f), fileTxtPH);
					mMyHolder.fileTxt.setEllipsize(TruncateAt.END);
					// This width is replaced on every bind of a file or web row, depending on
					// whether a size label is shown.
					mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.4f));
					mMyHolder.fileTxt.setLineSpacing(screenWidth * 0.013f, 1);
					mMyHolder.fileTxt.setMaxLines(3);
					mMyHolder.fileSizeTxt = (TextView) mMyHolder.fileLyt
							.findViewById(R.id.listvw_item_chat_img_list_file_size_txt);
					mMyHolder.fileSizeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fileSizeTxtSize);
					mMyHolder.fileSizeTxt.setPadding((int) (screenWidth * 0.02f), 0, (int) (screenWidth * 0.04f), 0);

					// Name labels and icon exist in the layout for every row but are set up and
					// shown only when user display is on.
					if (showUsr) {
						mMyHolder.usrLyt = (LinearLayout) v.findViewById(R.id.listvw_item_chat_img_list_usr_lyt);
						mMyHolder.nameTxtLeft = (TextView) mMyHolder.usrLyt
								.findViewById(R.id.listvw_item_chat_img_list_usr_name_left);
						mMyHolder.nameTxtRight = (TextView) mMyHolder.usrLyt
								.findViewById(R.id.listvw_item_chat_img_list_usr_name_right);
						float nameTxtSize;
						if (MyApplication.appTxtSize == 1) {
							nameTxtSize = screenWidth * 0.0285f;
						} else if (MyApplication.appTxtSize == 2) {
							nameTxtSize = screenWidth * 0.030f;
						} else if (MyApplication.appTxtSize == 3) {
							nameTxtSize = screenWidth * 0.033f;
						} else {
							nameTxtSize = screenWidth * 0.035f;
						}
						mMyHolder.nameTxtLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
						mMyHolder.nameTxtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
						int pW = (int) (screenWidth * 0.015f);
						int pH = (int) (screenWidth * 0.02f);
						mMyHolder.nameTxtLeft.setPadding(pW, pH, pW, pH);
						mMyHolder.nameTxtRight.setPadding(pW, pH, pW, pH);

						mMyHolder.usrIcon = (ImageView) mMyHolder.usrLyt.findViewById(R.id.listvw_item_chat_img_list_usr_icon);
						int usrIconMW = (int) (screenWidth * 0.0f);
						MarginLayoutParams usrIconParams = (MarginLayoutParams) mMyHolder.usrIcon.getLayoutParams();
						usrIconParams.width = msgIconL;
						usrIconParams.height = msgIconL;
						usrIconParams.setMargins(usrIconMW, 0, usrIconMW, 0);
						mMyHolder.usrIcon.setLayoutParams(usrIconParams);
						mMyHolder.usrIcon.setPadding(0, 0, 0, 0);
						// The icon tag holds the name of the icon currently drawn; it is reset
						// here so the first bind loads an icon.
						mMyHolder.usrIcon.setTag("");

						mMyHolder.usrLyt.setVisibility(View.VISIBLE);
					}

					// Stored so a recycled row skips all the lookups and sizing above.
					v.setTag(mMyHolder);
				} catch (Exception e) {
					return v;
				}
			}

			String imgName = mChatInfo.getImgName();
			// For videos the duration sits in the third underscore-separated field from the end of
			// the name; for a name shaped "a_15_640_480.jpg", l is 4 and field 1 gives 15.
			if (mChatInfo.getContentType() == 8) {
				int l = imgName.split("_").length;
				int duration = Integer.parseInt(imgName.split("_")[l - 3]);
				mMyHolder.videoDuration.setVisibility(View.VISIBLE);
				mMyHolder.videoDuration.setText(VideoUtil.getVideoDurationS(duration));
				mMyHolder.videoDuration.setVisibility(View.VISIBLE);
			} else {
				mMyHolder.videoDuration.setVisibility(View.GONE);
			}
			int type = mChatInfo.getType();// 右1 其余为左
			if (showUsr) {
				MyUserInfo myUserInfo = mChatInfo.getMyUserInfo();
				// A new listener is made on each bind so a recycled row opens the homepage of the
				// user now bound to it.
				EnterHomePageListener mEnterHomePageListener = new EnterHomePageListener(myUserInfo);
				// The icon tag holds the icon name of the user the row is bound to. A recycled row
				// showing the same icon skips only the icon reload below.
				if (!(myUserInfo.getIconName()).equals(mMyHolder.usrIcon.getTag())) {
					mMyHolder.usrIcon.setTag(myUserInfo.getIconName());
					mMyHolder.usrIcon.setImageDrawable(null);
					String iconName = myUserInfo.getIconName();
					Bitmap imgIconFromCache = null;
					try {
						imgIconFromCache = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon" + iconName);
					} catch (Exception e) {
					}
					if (imgIconFromCache != null) {
						// found in the local cache: no need to download it
						mMyHolder.usrIcon.setImageDrawable(PressedButtonUtil
								.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, msgIconL), mActivity));

					} else {
						// bitmap does not exist in the cache -> retrieve it
						MyIconHandler handler = new MyIconHandler(mMyHolder.usrIcon, myUserInfo.getIconName(), this);
						// The handler is created here on the main thread, so the downloaded icon
						// is delivered back to this thread.
						new Thread(new GetIconImageRunnable(handler, myUserInfo, this)).start();
					}
				}
					// Names fall back in order: the local remark for this user, then the name set
					// in the group, then the nickname.
					String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone,
							mChatInfo.getMyUserInfo().getPhone());
					MyUserInfo userInfo = mChatInfo.getMyUserInfo();
					String nicknameInGroup = userInfo.getNameInGroup();
					if (remark.isEmpty()) {
						if (nicknameInGroup.isEmpty()) {
							remark = userInfo.getNickName();
						} else {
							remark = nicknameInGroup;
						}
					}

					// For messages on the right the label left of the icon is used, so the name
					// sits on the inner side of the icon.
					if (type == 1) {// 右边
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.RIGHT;
						params.setMargins(0, (int) (screenWidth * 0.04f), (int) (screenWidth * 0.035f),
								(int) (screenWidth * 0.022f));
						mMyHolder.usrLyt.setLayoutParams(params);
						mMyHolder.nameTxtLeft.setVisibility(View.VISIBLE);
						mMyHolder.nameTxtRight.setVisibility(View.GONE);
						mMyHolder.nameTxtLeft.setText(remark);
						mMyHolder.nameTxtLeft.setOnClickListener(mEnterHomePageListener);
					} else {// 左边
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.LEFT;
						params.setMargins((int) (screenWidth * 0.035f), (int) (screenWidth * 0.04f), 0,
								(int) (screenWidth * 0.022f));
						mMyHolder.usrLyt.setLayoutParams(params);
						mMyHolder.nameTxtLeft.setVisibility(View.GONE);
						mMyHolder.nameTxtRight.setVisibility(View.VISIBLE);
						mMyHolder.nameTxtRight.setText(remark);
						mMyHolder.nameTxtRight.setOnClickListener(mEnterHomePageListener);
					}
					// Tapping the icon retries the download if it is still empty, otherwise it
					// opens the user info dialog.
					mMyHolder.usrIcon.setOnClickListener(new IconClickListener(mMyHolder.usrIcon, myUserInfo));
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			int margin;
			// With user display on, the content is indented further to clear the icon and pulled
			// up slightly under the name row.
			if (showUsr) {
				margin = (int) (screenWidth * 0.13f);
				params.topMargin = -(int) (screenWidth * 0.01f);
				// The last row gets extra room at the bottom: 30% of the width plus the navigation
				// bar, e.g. 324 + 126 = 450 pixels on a 1080-pixel screen with a 126-pixel bar.
				if (pos == mData.size() - 1) {
					params.bottomMargin = (int) (screenWidth * 0.30f) + navigationBarH;
				} else {
					params.bottomMargin = 0;
				}
			} else {
				margin = (int) (screenWidth * 0.07f);
				params.topMargin = (int) (screenWidth * 0.02f);
				if (pos == mData.size() - 1) {
					params.bottomMargin = (int) (screenWidth * 0.30f) + navigationBarH;
				} else {
					params.bottomMargin = (int) (screenWidth * 0.02f);
				}
			}

			// Right-hand messages take the side margin on the right, left-hand ones on the left.
			if (type == 1) {// 右边
				params.gravity = Gravity.RIGHT;
				params.rightMargin = margin;
			} else {
				params.gravity = Gravity.LEFT;
				params.leftMargin = margin;
			}
			mMyHolder.contentLyt.setLayoutParams(params);

			// Images (4) and videos (8) share the picture view; the location and file blocks are
			// hidden.
			if (mChatInfo.getContentType() == 4 || mChatInfo.getContentType() == 8) {// chatIMG
				mMyHolder.locationLyt.setVisibility(View.GONE);
				mMyHolder.imgVw.setVisibility(View.VISIBLE);
				mMyHolder.fileLyt.setVisibility(View.GONE);
				// Before this row takes its new key, the key of the message it showed last is
				// removed, so the map holds only views currently bound.
				String oldNumTag = String.valueOf(mMyHolder.imgVw.getTag(R.id.chat_img_tag));
				String oldTag = String.valueOf(mMyHolder.imgVw.getTag());
				if (!oldTag.isEmpty() && !oldNumTag.isEmpty()) {
					visibleImgVwHashMap.remove(oldTag + oldNumTag);
				}
				// The key joins name and number with no separator; for example, name "x.jpg" and
				// num 12 give "x.jpg12".
				visibleImgVwHashMap.put(imgName + String.valueOf(mChatInfo.getNum()), mMyHolder.imgVw);
				mMyHolder.imgVw.setTag(R.id.chat_img_tag, String.valueOf(mChatInfo.getNum()));
				// Only a change of image name clears the picture, resizes the view and sets a new
				// click listener; a rebind with the same name keeps all three from the earlier
				// bind.
				if (!imgName.equals(mMyHolder.imgVw.getTag())) {
					mMyHolder.imgVw.setTag(imgName);
					MyBitmapUtil.setImageViewNull(mMyHolder.imgVw);

					// Width and height come from the last two underscore fields, the last one cut
					// at its first dot; "a_15_640_480.jpg" gives 640 and 480. A non-numeric field
					// throws, and the outer catch leaves the row as bound so far.
					int l = imgName.split("_").length;
					int imgW = Integer.parseInt(imgName.split("_")[l - 2]);
					int imgH = Integer.parseInt(imgName.split("_")[l - 1].split("\\.")[0]);

					int temp = maxChatBmpL;
					if (mChatInfo.getContentType() == 8) {
						temp = mActivity.maxChatVideoL;
					}
					int imgVwW, imgVwH;
					// The longer side becomes temp and the shorter one scales in proportion, with
					// integer division rounding down: with temp 600, 640×480 gives 600×450,
					// 480×640 gives 450×600, and a square gives 600×600.
					if (imgW >= imgH) {
						imgVwW = temp;
					} else {
						imgVwW = temp * imgW / imgH;
					}
					if (imgH >= imgW) {
						imgVwH = temp;
					} else {
						imgVwH = temp * imgH / imgW;
					}

					RelativeLayout.LayoutParams chatImgVwParams = new RelativeLayout.LayoutParams(imgVwW, imgVwH);

					mMyHolder.imgVw.setLayoutParams(chatImgVwParams);

					// A hit in the local chat image cache is drawn at once; a miss starts a
					// download thread that checks the tag before and after fetching.
					Bitmap imgFromCache = HandleLocalBitmap.readImgFile(mActivity, ".chatImg" + imgName);
					if (imgFromCache != null) {
						mMyHolder.imgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth));
					} else {
						MyChatImgHandler handler = new MyChatImgHandler(mMyHolder.imgVw, this, mChatInfo);
						new Thread(new ChatImgRunnable(handler, mChatInfo, mMyHolder.imgVw, this, imgVwW, imgVwH, pos)).start();
					}
					// The listener keeps these params and pos so the big image dialog can open
					// from the thumbnail's size and list position.
					mMyHolder.imgVw.setOnClickListener(new ChatImgListener(mMyHolder.imgVw, mChatInfo, chatImgVwParams, pos));
				}

				// A blurred image is prefetched only when neither the blur cache nor a local copy
				// of the full image holds it yet.
				if (mChatInfo.getContentType() == 4) {
					if (!mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
							&& !HandleLocalBitmap.localChatImgExists(mActivity, mChatInfo.getImgName()))
						new Thread(new GetBlurRunnable(this, mChatInfo, mMyHolder.imgVw)).start();
				} else if (mChatInfo.getContentType() == 8) {
					String imgUrl = mChatInfo.getImgUrl();
					if (!imgUrl.isEmpty()) {
						// The video address is the image address with its last four characters
						// replaced, e.g. "v/abc.jpg" becomes "v/abc.mp4"; an empty address is
						// skipped because the cut would throw.
						String videoUrl = imgUrl.substring(0, imgUrl.length() - 4) + ".mp4";
						if (!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
								&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)) {
							new Thread(new GetBlurRunnable(this, mChatInfo, mMyHolder.imgVw)).start();
						}
					}
				}
			} else if (mChatInfo.getContentType() == 5) {
				if (type == 1) {
					mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_right);
				} else {
					mMyHolder.mapLyt.setBackgroundResource(R.drawable.chat_map_left);
				}
				mMyHolder.locationDesc.setText(mChatInfo.getLocationDesc());
				mMyHolder.locationAddr.setText(mChatInfo.getLocationAddr());
				mMyHolder.locationLyt.setOnClickListener(new LocationListener(mChatInfo));
				mMyHolder.locationLyt.setVisibility(View.VISIBLE);
				mMyHolder.imgVw.setVisibility(View.GONE);
				mMyHolder.fileLyt.setVisibility(View.GONE);

			} else if (mChatInfo.getContentType() == 16 || mChatInfo.getContentType() == 17) {
				mMyHolder.fileLyt.setVisibility(View.VISIBLE);
				mMyHolder.locationLyt.setVisibility(View.GONE);
				mMyHolder.imgVw.setVisibility(View.GONE);
				mMyHolder.fileLyt.setOnClickListener(new FileOrWebListener(mChatInfo));

				mMyHolder.fileTxt.setText(mChatInfo.getImgName());
				String fileType = MyFileUtil.getFileExtension(mChatInfo.getImgName());

				if (mChatInfo.getContentType() == 17) {
					mMyHolder.fileImg.setImageResource(R.drawable.chat_web_msg);
					mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.48f));
					mMyHolder.fileSizeTxt.setText("");
				} else {
					// When no size text is produced, the name may take the width the size label
					// would have used.
					String sizeS = MyFileUtil.getFileSizeStr(mChatInfo.getFileLengthByte(), true);
					if (sizeS.isEmpty()) {
						mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.48f));
					} else {
						mMyHolder.fileTxt.setMaxWidth((int) (screenWidth * 0.38f));
					}
					mMyHolder.fileSizeTxt.setText(sizeS);
					MyFileUtil.setFileIcon(mMyHolder.fileImg, fileType);
				}
			} else {
				mMyHolder.fileLyt.setVisibility(View.GONE);
				mMyHolder.locationLyt.setVisibility(View.GONE);
				mMyHolder.imgVw.setVisibility(View.GONE);
			}
			// The first eight characters of each time value serve as the day key; a header is
			// shown on the first row and wherever the key differs from the previous row's.
			if (pos == 0 || !String.valueOf(mData.get(pos).getTime()).substring(0, 8).equals(
					String.valueOf(mData.get(pos - 1).getTime()).substring(0, 8))) {// 新日期
				mMyHolder.dateTxt.setText(MyDateUtil.transferTimeFormate1(String.valueOf(mChatInfo.getTime()), today,
						true, false));
				mMyHolder.dateTxt.setVisibility(View.VISIBLE);
			} else {// 同一日期
				mMyHolder.dateTxt.setVisibility(View.GONE);
			}
			// A fresh long-press listener is attached on every bind, so it always refers to the
			// message now in the row.
			MyLongListener myLongListener = new MyLongListener(mChatInfo);
			mMyHolder.imgVw.setOnLongClickListener(myLongListener);
			mMyHolder.locationLyt.setOnLongClickListener(myLongListener);
			mMyHolder.fileLyt.setOnLongClickListener(myLongListener);

		} catch (Exception e) {

		}
		return v;
	}

	/**
	 * Handles long presses on a picture, location or file; the press is consumed whatever the
	 * outcome.
	 */
	private class MyLongListener implements View.OnLongClickListener {
		ChatInfo mChatInfo;

		MyLongListener(ChatInfo mChatInfo) {
			this.mChatInfo = mChatInfo;
		}

		@Override
		public boolean onLongClick(View v) {
			try {
				ChatDialog mChatDialog = mActivity.getChatDialog(false);
				// Jumping to the message in the chat needs a positive message number, a target
				// user and the chat dialog on screen.
				boolean chat = (mChatInfo.getNum() > 0 && targetUsrInfo != null && mChatDialog.isShowing()) ? true : false;

				// The menu opens only if it would hold at least one of the two options.
				if (share2OtherUsr || chat) {
					showHintDialog(mChatInfo, chat);
				}
			} catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * Shows a bottom sheet with up to two options, jump first and forward second; a failure
	 * anywhere just leaves no dialog.
	 */
	private void showHintDialog(ChatInfo mChatInfo, boolean chat) {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg13);
			int containerMT = (int) (screenWidth * 0.1f);
			int containerMB = (int) (screenWidth * 0.12f);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, containerMT, 0, containerMB);
			container.setLayoutParams(containerParams);

			// The dialog is created before its options so each option's listener can dismiss it.
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			TextView textView;
			LinearLayout.LayoutParams params;
			int p = (int) (screenWidth * 0.05f);
			if (chat) {
				textView = new TextView(mActivity);
				textView.setTextColor(0xff333333);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
				textView.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setAlpha(0.8f);
				textView.setText("定位到聊天位置");
				textView.setOnClickListener(new JumpListener(mDialog, mChatInfo.getNum()));
				container.addView(textView);
			}
			if (share2OtherUsr) {
				textView = new TextView(mActivity);
				textView.setTextColor(0xff333333);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
				textView.setGravity(Gravity.CENTER);
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setAlpha(0.8f);
				textView.setText("转发");
				textView.setOnClickListener(new ShareListener(mDialog, mChatInfo));
				container.addView(textView);
			}
			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			// Window width, gravity and flags are applied after show, once the dialog has its
			// window.
			mDialog.show();

			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1.0f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// From Lollipop on, the sheet is drawn under a translucent navigation bar, so the
			// bar's height is added to the bottom margin to keep the options above it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

					containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {

				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the menu and opens the search result dialog at message num, passing along the icons
	 * and users that the chat dialog holds.
	 */
	private class JumpListener implements View.OnClickListener {
		Dialog mDialog;
		int num;

		JumpListener(Dialog mDialog, int num) {
			this.mDialog = mDialog;
			this.num = num;
		}

		@Override
		public void onClick(View v) {
			try {
				mDialog.dismiss();
				mDialog = null;
				ChatDialog mChatDialog = mActivity.getChatDialog(false);
				SearchMsgResultDialog mSearchMsgResultDialog = new SearchMsgResultDialog(mActivity, targetUsrInfo,
						mActivity.getChatDialog(false));
				mSearchMsgResultDialog.setIcon(mChatDialog.getIcon0(), mChatDialog.getIcon1());
				mSearchMsgResultDialog.setUsrInfo(mChatDialog.getUsr0(), mChatDialog.getUsr1());
				mSearchMsgResultDialog.showDialog(num);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Forward action: images, videos, locations and files pass the whole message, web links pass
	 * only name and address, and other types do nothing after the menu closes.
	 */
	private class ShareListener implements View.OnClickListener {
		private Dialog mDialog;
		private ChatInfo mChatInfo;

		ShareListener(Dialog mDialog, ChatInfo mChatInfo) {
			this.mDialog = mDialog;
			this.mChatInfo = mChatInfo;
		}

		@Override
		public void onClick(View v) {
			try {
				mDialog.dismiss();
				mDialog = null;
				if (mChatInfo.getContentType() == 4 || mChatInfo.getContentType() == 8
						|| mChatInfo.getContentType() == 5 || mChatInfo.getContentType() == 16) {
					ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
					mShareChatListSemiDialog.setChatInfo(mChatInfo);
					mShareChatListSemiDialog.setContentType(mChatInfo.getContentType());
					mShareChatListSemiDialog.showDialog();
				} else if (mChatInfo.getContentType() == 17) {
					ShareChatListSemiDialog mShareChatListSemiDialog = new ShareChatListSemiDialog(mActivity);
					mShareChatListSemiDialog.setContentType(17);
					mShareChatListSemiDialog.setImgName(mChatInfo.getImgName());
					mShareChatListSemiDialog.setWebUrl(mChatInfo.getImgUrl());
					mShareChatListSemiDialog.showDialog();
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs the blur fetch off the main thread; the weak reference lets the adapter be collected
	 * while the thread waits.
	 */
	private static class GetBlurRunnable implements Runnable {
		private WeakReference<ChatImgListAdapter> reference;
		private ChatInfo mChatInfo;
		private ImageView imgVw;

		GetBlurRunnable(ChatImgListAdapter i, ChatInfo mChatInfo, ImageView imgVw) {
			reference = new WeakReference<ChatImgListAdapter>(i);
			this.mChatInfo = mChatInfo;
			this.imgVw = imgVw;
		}

		public void run() {
			ChatImgListAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runGetBlur(mChatInfo, imgVw);
		}
	}

	/**
	 * Waits 88 ms, then checks the caches again so a row scrolled past quickly, or a fetch already
	 * done by another thread, costs no download. The server is asked for a version resized to
	 * screen width and 1.5 (image) or 1.6 (video) times that height, and the result is cached
	 * under the original address, which is the key getMyView checks.
	 */
	private void runGetBlur(ChatInfo mChatInfo, ImageView imgVw) {
		try {
			Thread.sleep(88);
			if (mChatInfo.getContentType() == 4) {
				// For images the tag must still equal this name, meaning the view was not rebound
				// to another message during the wait.
				if (mChatInfo.getImgName().equals(imgVw.getTag())
						&& !mActivity.getMyChatBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
						&& !HandleLocalBitmap.localChatImgExists(mActivity, mChatInfo.getImgName())) {
					String filmUrlBlur = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth
							+ ",h_" + (int) (1.5f * screenWidth) + ",limit_1" + "/quality,Q_75/blur,r_50,s_3"
							+ "/format,f_" + "webp";
					Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
					if (mBmpBlur != null)
						mActivity.getMyChatBlurImageCache().addBitmapToCache(mChatInfo.getImgUrl(), mBmpBlur);
				}
			} else if (mChatInfo.getContentType() == 8) {
				String imgUrl = mChatInfo.getImgUrl();
				String videoUrl = imgUrl.substring(0, imgUrl.length() - 4) + ".mp4";
				if (!mActivity.getMyVideoBlurImageCache().isImageExistsInCache(mChatInfo.getImgUrl())
						&& !HandleLocalBitmap.localChatVideoExists(mActivity, videoUrl)) {
					String filmUrlBlur = mChatInfo.getImgUrl() + "?x-bce-process=image/resize,m_lfit,w_" + screenWidth
							+ ",h_" + (int) (1.6f * screenWidth) + ",limit_1" + "/quality,Q_75/format,f_"
							+ "webp";
					Bitmap mBmpBlur = GetDataFromServer.getImageFromServer(filmUrlBlur, screenWidth);
					if (mBmpBlur != null)
						mActivity.getMyVideoBlurImageCache().addBitmapToCache(mChatInfo.getImgUrl(), mBmpBlur);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the homepage of the user whose name label was tapped.
	 */
	private class EnterHomePageListener implements View.OnClickListener {
		private MyUserInfo user;

		EnterHomePageListener(MyUserInfo user) {
			this.user = user;
		}

		public void onClick(View v) {
			enterHomePage(user);
		}
	}

	private class IconClickListener implements View.OnClickListener {
		private ImageView iconImgVw;
		private MyUserInfo user;

		IconClickListener(ImageView iconImgVw, MyUserInfo user) {
			this.iconImgVw = iconImgVw;
			this.user = user;
		}

		/**
		 * An empty icon means the earlier download failed or is still running, so the tap starts
		 * another attempt instead of opening a dialog.
		 */
		public void onClick(View v) {
			if (iconImgVw.getDrawable() == null) {
				MyIconHandler handler = new MyIconHandler(iconImgVw, user.getIconName(), ChatImgListAdapter.this);
				new Thread(new GetIconImageRunnable(handler, user, ChatImgListAdapter.this)).start();
			} else {
				UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity, user.getPhone(), 1, "", 0);
				mUsrInfoDialog.setProvinceAndCity(user.getProvince(), user.getCity());
				mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(user));
				mUsrInfoDialog.setShowChatBtn();
				mUsrInfoDialog.showDialog();
			}
		}
	}

	/**
	 * Lets the user info dialog open the same homepage as a tap on the name.
	 */
	private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener {
		private MyUserInfo user;

		MyEnterHomePageDialogListener(MyUserInfo user) {
			this.user = user;
		}

		@Override
		public void enter() {
			enterHomePage(user);
		}
	}

	/**
	 * Vibrates, then opens a preview for supported file types or the web page for links;
	 * unsupported file types show a toast.
	 */
	private class FileOrWebListener implements View.OnClickListener {
		private ChatInfo mChatInfo;

		FileOrWebListener(ChatInfo mChatInfo) {
			this.mChatInfo = mChatInfo;
		}

		public void onClick(View v) {
			try {
				VibratorUtil tmpV = new VibratorUtil(mActivity);
				tmpV.startVibrator();
				if (mChatInfo.getContentType() == 16) {
					String fileType = MyFileUtil.getFileExtension(mChatInfo.getImgName());
					if (MyFileUtil.checkFileType(fileType)) {
						String fileUrl = mChatInfo.getImgUrl();
						if (!fileUrl.isEmpty()) {
							FilePreviewDialog mFilePreviewDialog = new FilePreviewDialog(mActivity);
							mFilePreviewDialog.setDismissListener(new SubViewDismissListener());
							mFilePreviewDialog.showDialog(mChatInfo.getImgName(), fileUrl, fileType);
							// The screen behind slides out 88 ms after the preview opens, and
							// SubViewDismissListener slides it back on close.
							if (mainLyt != null && innerTitleLyt != null) {
								Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
								mAnimLeftOut.setStartOffset(88);
								mainLyt.startAnimation(mAnimLeftOut);
								innerTitleLyt.setVisibility(View.INVISIBLE);
								Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity,
										R.anim.title_left_out);
								mAnimTitleLeftOut.setStartOffset(88);
								innerTitleLyt.startAnimation(mAnimTitleLeftOut);
							}
						}
					} else {
						MyToastUtil.showToast(mActivity, "暂不支持预览该类型文件", screenWidth);
					}

				} else if (mChatInfo.getContentType() == 17) {
					String webUrl = mChatInfo.getImgUrl();

					MyWebDialog mMyWebDialog = new MyWebDialog(mActivity);
					mMyWebDialog.showDialog(webUrl);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Opens the address detail view when the location's point id is in the activity's recommended
	 * list, otherwise a map dialog centred on its coordinates.
	 */
	private class LocationListener implements View.OnClickListener {
		private ChatInfo mChatInfo;

		LocationListener(ChatInfo mChatInfo) {
			this.mChatInfo = mChatInfo;
		}

		public void onClick(View v) {
			try {
				String poiIdGaode = mChatInfo.getPoiIdGaode();
				if (!poiIdGaode.isEmpty() && mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
					ShowActivityAdressDetail mShowActivityAdressDetail = new ShowActivityAdressDetail(mActivity);
					mShowActivityAdressDetail.showDetail(0.0, 0.0, "", 0, poiIdGaode);
				} else {
					DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
					mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
					mDestinationMapDialog.showDialog(mChatInfo.getLatitude(), mChatInfo.getLongitude(), 6,
							mChatInfo.getLocationDesc(), mChatInfo.getLocationAddr());
					if (mainLyt != null && innerTitleLyt != null) {
						Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
						mAnimLeftOut.setStartOffset(88);
						mainLyt.startAnimation(mAnimLeftOut);
						innerTitleLyt.setVisibility(View.INVISIBLE);
						Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
						mAnimTitleLeftOut.setStartOffset(88);
						innerTitleLyt.startAnimation(mAnimTitleLeftOut);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Delivers a downloaded icon on the thread it was created on; it keeps the icon name of the
	 * request so the callback can test whether the view still wants it.
	 */
	private static class MyIconHandler extends Handler {
		private ImageView iconImg;
		private String iconName;
		private WeakReference<ChatImgListAdapter> reference;

		MyIconHandler(ImageView iconImg, String iconName, ChatImgListAdapter mChatImageListAdapter) {
			this.iconImg = iconImg;
			this.iconName = iconName;
			reference = new WeakReference<ChatImgListAdapter>(mChatImageListAdapter);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatImgListAdapter mChatImageListAdapter = reference.get();
			if (mChatImageListAdapter != null)
				mChatImageListAdapter.handleMyIcon(iconImg, iconName, msg);
		}
	}

	/**
	 * Draws the icon only if the view's tag still names this icon and nothing is drawn yet, then
	 * fades it in from alpha 0 to 255 over 255 ms.
	 */
	private void handleMyIcon(ImageView iconImg, String iconName, Message msg) {
		try {
			if (iconName.equals(iconImg.getTag()) && iconImg.getDrawable() == null) {
				iconImg.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap) msg.obj, mActivity));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", 0, 0xFF);
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Background task for an icon download; the weak reference keeps a pending thread from holding
	 * the adapter.
	 */
	private static class GetIconImageRunnable implements Runnable {
		private MyIconHandler mMyIconHandler;
		private MyUserInfo userInfo;
		private WeakReference<ChatImgListAdapter> reference;

		GetIconImageRunnable(MyIconHandler h, MyUserInfo info, ChatImgListAdapter mChatImageListAdapter) {
			this.mMyIconHandler = h;
			this.userInfo = info;
			reference = new WeakReference<ChatImgListAdapter>(mChatImageListAdapter);
		}

		public void run() {
			ChatImgListAdapter adapter = reference.get();
			if (adapter != null)
				adapter.runGetIcon(userInfo, mMyIconHandler);
		}
	}

	/**
	 * Downloads the icon only when a network is available, asking the server for a square of
	 * mImgvwUserIconL pixels. The rounded version is made from a mutable copy and sent to the
	 * handler first; the unrounded download is then written to the icon cache that getMyView reads
	 * and rounds itself.
	 */
	private void runGetIcon(MyUserInfo userInfo, MyIconHandler mMyIconHandler) {
		String iconImgName = userInfo.getIconName();
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				String iconUrl = userInfo.getIconUrl() + "@s_2,w_" + mImgvwUserIconL + ",h_" + mImgvwUserIconL + ",f_"
						+ "webp" + ",q_100";
				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl, mImgvwUserIconL);
				if (mBmp != null) {
					Message msg = new Message();
					msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(), true), msgIconL);
					mMyIconHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon" + iconImgName, mBmp,
							CompressFormat.WEBP);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the homepage with hooks that refresh names after a remark edit and slide the screen
	 * behind out and back in.
	 */
	private void enterHomePage(MyUserInfo user) {
		try {
			UserHomepageDialog mUserHomepageDialog = new UserHomepageDialog(mActivity, user);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(21);
		} catch (Exception e) {

		}
	}

	/**
	 * Slides the main and title layouts out after startOffset milliseconds; enterHomePage passes
	 * 0.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
		int startOffset;

		MyLeftOutListener(int startOffset) {
			this.startOffset = startOffset;
		}

		@Override
		public void leftOut() {
			try {
				if (mainLyt != null && innerTitleLyt != null) {
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
					mAnimLeftOut.setStartOffset(startOffset);
					mainLyt.startAnimation(mAnimLeftOut);
					innerTitleLyt.setVisibility(View.INVISIBLE);
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
					mAnimTitleLeftOut.setStartOffset(startOffset);
					innerTitleLyt.startAnimation(mAnimTitleLeftOut);
				}
			} catch (Exception e) {
			}
		}
	}

	public void setMainLyt(RelativeLayout l) {
		this.mainLyt = l;
	}

	public void setTitleLyt(RelativeLayout l) {
		this.innerTitleLyt = l;
	}

	/**
	 * One object serves both dismiss interfaces; both methods clear running animations and slide
	 * the main and title layouts back in.
	 */
	private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener,
			AboutAppDialog.MySubViewDialogDismissListener {
		public void onDismiss(boolean isInMyCareList) {
			if (mainLyt != null && innerTitleLyt != null) {
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}

		public void onDismiss() {
			if (mainLyt != null && innerTitleLyt != null) {
				mainLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mainLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}
	}

	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh {
		@Override
		public void refresh(String remark) {
			// Rebinds rows after a remark edit, which refreshes the name labels.
			notifyDataSetChanged();
		}
	}

	/**
	 * Views of one row, found once at inflation; the name and icon fields stay null for rows
	 * inflated without user display.
	 */
	private static class MyHolder {
		public TextView dateTxt, locationDesc, locationAddr, fileSizeTxt, fileTxt, videoDuration;
		public ImageView imgVw, usrIcon, fileImg;
		public RelativeLayout contentLyt, mapLyt;
		public TextView nameTxtLeft, nameTxtRight;
		public LinearLayout usrLyt, locationLyt, fileLyt;
	}

	/**
	 * If the lookup throws, today keeps its previous value.
	 */
	private void setToday() {
		try {
			today = ChatInfoLocalHelper.getTodayInfo(mActivity, myPhone);
		} catch (Exception e) {
		}
	}

	/**
	 * Frees the lock when the big image dialog closes and rebinds all rows when that dialog asks.
	 */
	private class MyChatImgDialogDissmissListener implements ChatImgBigDialog.ChatImgDialogDissmissListener {
		@Override
		public void dismiss() {
			openImgLock = false;
		}

		@Override
		public void notifyData() {
			notifyDataSetChanged();
		}

	}

	/**
	 * Tap on a picture: with no drawable it retries the download at the view's measured size,
	 * otherwise it opens the image or plays the video.
	 */
	private class ChatImgListener implements View.OnClickListener {
		private ImageView mImageView;
		private ChatInfo mChatInfo;
		private MarginLayoutParams chatImgVwParams;

		private int pos;

		private ChatImgListener(ImageView mImageView, ChatInfo mChatInfo, MarginLayoutParams chatImgVwParams, int pos) {
			this.mImageView = mImageView;
			this.mChatInfo = mChatInfo;
			this.chatImgVwParams = chatImgVwParams;
			this.pos = pos;
		}

		public void onClick(View v) {

			if (mImageView.getDrawable() == null) {
				MyChatImgHandler handler = new MyChatImgHandler(mImageView, ChatImgListAdapter.this, mChatInfo);
				new Thread(new ChatImgRunnable(handler, mChatInfo, mImageView, ChatImgListAdapter.this,
						mImageView.getWidth(), mImageView.getHeight(), pos)).start();
			} else {
				// Opens only messages on the left (type 0) or right-hand ones whose status is 1.
				if (mChatInfo.getType() == 0 || (mChatInfo.getType() == 1 && mChatInfo.getStatus() == 1)) {
					if (mChatInfo.getContentType() == 4) {
						try {
							if (!openImgLock) {
								openImgLock = true;
								// The thumbnail's screen position and size let the big dialog
								// start from where the thumbnail is.
								int[] outLocation = new int[2];
								v.getLocationOnScreen(outLocation);
								ChatImgBigDialog mChatImgBigDialog = new ChatImgBigDialog(mActivity, mData, maxChatBmpL,
										mImageView, mChatInfo.getImgName(), targetUsrInfo);
								mChatImgBigDialog.setShowChatImgListBtn(false);
								mChatImgBigDialog.setShowChatShareBtn(share2OtherUsr);
								mChatImgBigDialog.setChatImgDialogDissmissListener(new MyChatImgDialogDissmissListener());
								mChatImgBigDialog.setVisibleImgVwHashMap(visibleImgVwHashMap);
								mChatImgBigDialog.setMutiTag(true);
								mChatImgBigDialog.showDialog(pos, outLocation[0], outLocation[1], chatImgVwParams.width,
										chatImgVwParams.height, MyBitmapUtil.drawableToBitamp(mImageView.getDrawable()),
										SoftInputUtil.isSoftShowing(mActivity) ? false : true);
							}
						} catch (Exception e) {
						}
					} else if (mChatInfo.getContentType() == 8) {
						VideoPlayDialog mVideoPlayDialog = new VideoPlayDialog(mActivity);
						mVideoPlayDialog.setLooping(false);
						mVideoPlayDialog.showDialogNetPath(mChatInfo.getVideoUrl(), mChatInfo.getImgUrl());
					}
				}

			}
		}
	}

	/**
	 * Draws the downloaded picture only if the view still shows this image name and is empty, then
	 * fades it in over 255 ms.
	 */
	private void handleChatImg(ImageView mImgVw, String chatImgName, Message msg) {
		try {
			if (chatImgName.equals(mImgVw.getTag()) && mImgVw.getDrawable() == null) {
				Bitmap mBitmap = (Bitmap) msg.obj;
				mImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(mBitmap, false, screenWidth));
				ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mImgVw.getDrawable(), "alpha", 0, 0xFF);
				objectAnimator.setDuration(255);
				objectAnimator.start();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Delivers a downloaded picture on the main thread; the image name is read from the message
	 * when the reply arrives.
	 */
	private static class MyChatImgHandler extends Handler {
		ImageView mImageView;
		ChatInfo mChatInfo;
		private WeakReference<ChatImgListAdapter> reference;

		MyChatImgHandler(ImageView mImageView, ChatImgListAdapter mChatFilmListAdapter, ChatInfo mChatInfo) {
			this.mImageView = mImageView;
			this.mChatInfo = mChatInfo;
			reference = new WeakReference<ChatImgListAdapter>(mChatFilmListAdapter);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatImgListAdapter mChatFilmListAdapter = reference.get();
			if (mChatFilmListAdapter != null) {
				mChatFilmListAdapter.handleChatImg(mImageView, mChatInfo.getImgName(), msg);
			}
		}
	}

	/**
	 * Background task carrying the target size and list position for one picture download.
	 */
	private static class ChatImgRunnable implements Runnable {
		int imgVwW = 0, imgVwH = 0, position = 0;
		private MyChatImgHandler mHandler;
		private ChatInfo mChatInfo;
		private ImageView imgVw;
		private WeakReference<ChatImgListAdapter> reference;

		ChatImgRunnable(MyChatImgHandler handler, ChatInfo mChatInfo, ImageView imgVw,
				ChatImgListAdapter mChatFilmListAdapter, int imgVwW, int imgVwH, int position) {
			this.mHandler = handler;
			this.mChatInfo = mChatInfo;
			this.imgVw = imgVw;
			reference = new WeakReference<ChatImgListAdapter>(mChatFilmListAdapter);
			this.imgVwW = imgVwW;
			this.imgVwH = imgVwH;
			this.position = position;
		}

		public void run() {
			ChatImgListAdapter mChatFilmListAdapter = reference.get();
			if (mChatFilmListAdapter != null) {
				mChatFilmListAdapter.getChatImg(mHandler, mChatInfo, imgVw, imgVwW, imgVwH, position);
			}
		}
	}

	/**
	 * Rows more than five from the end wait 35 ms first; with 20 messages, positions 0 to 14 wait
	 * and 15 to 19 do not. The download runs only if the view still shows this name, a network is
	 * available and the address is not empty.
	 */
	private void getChatImg(MyChatImgHandler mHandler, ChatInfo mChatInfo, ImageView imgVw, int imgVwW, int imgVwH,
			int position) {
		String chatImgName = mChatInfo.getImgName();
		if (position < mData.size() - 5 && mData.size() > 5) {
			SystemClock.sleep(35);
		}
		if (chatImgName.equals(imgVw.getTag()) && MyNetWorkUtil.isNetworkAvailable(mActivity)
				&& !mChatInfo.getImgUrl().isEmpty()) {
			try {
				// The server is asked for a picture of the view's own width and height, so the
				// bitmap fits the thumbnail.
				String filmUrl = mChatInfo.getImgUrl() + "@s_2,w_" + imgVwW + ",h_" + imgVwH + ",f_"
						+ "webp" + ",q_100";
				Bitmap mBmp = GetDataFromServer.getImageFromServer(filmUrl, imgVwW);
				if (mBmp != null) {
					Message msg = new Message();
					msg.obj = mBmp;
					// The bitmap is posted before it is written to disk, so display does not wait
					// on the file write.
					mHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mActivity, ".chatImg" + chatImgName, mBmp,
							CompressFormat.WEBP);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The user views of rows already inflated do not change with this flag.
	 */
	public void setShowUsr(boolean showUsr) {
		this.showUsr = showUsr;
	}
}
