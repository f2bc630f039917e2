/*
 * Shows a full-screen dialog that pages through the images of a ChatInfo list, optionally zooming
 * out of the caller's thumbnail. The adapter inflates each page and starts a thread that loads the
 * full image through loadImg. The result is posted through MyHandler back to the handler's thread,
 * where showLoadedImg finds the page by its position tag and attaches a zoom touch listener.
 * Buttons are shown or hidden once, in showDialog, from the flags and listeners set beforehand, so
 * the setters must run before showDialog. In album-picker mode the dialog edits the caller's
 * selectedPathList in place and mirrors each change on the caller's badges.
 */
package com.community.chat;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.DiscussDialog;
import com.community.dialog.VerifyShopDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyUserInfo;
import com.gallabex.camera.MyTransCameraDialog;
import com.my.filter.FastBlurUtil;
import com.my.control.MyViewPager;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.ViewPagerImgTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.tool.subtitle.SubtitleImgDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The big image pager: opens from a thumbnail and pages through the given images (chat images and video
 * covers, album or PDF pages by path, a post image by URL), each zoomable. Its buttons forward the shown
 * chat image, open the chat's image list, keep it as a favourite, or (album picker) select it.
 */
public class ChatImgBigDialog {

	/**
	 * Callbacks to the caller: dismiss runs when the dialog closes or fails to open, notifyData
	 * after the favourite state of an image is toggled.
	 */
	public interface ChatImgDialogDissmissListener {
		void dismiss();

		void notifyData();
	}

	/**
	 * Called after each accepted change to the album selection, not when a change is refused.
	 */
	public interface ChatBigImgListener {
		void selectedChanged();
	}

	private final CommunityActivity mActivity;
	private final ArrayList<ChatInfo> infoList;
	/**
	 * Only handed on to ChatImgListDialog when the image-list button is used.
	 */
	private final int maxImgL;
	private final MyUserInfo targetUsrInfo;
	/**
	 * Copied from the activity once at construction, so later changes to the activity's values are
	 * not seen here.
	 */
	private final int screenWidth, screenHeight, navigationBarH;
	private final String myPhone;
	private Dialog mDialog;
	private MyViewPager mViewPager;
	private TextView posTxt, selectorTxt, enshrineTxt;
	/**
	 * currentPos follows the shown page; startPos keeps the page the dialog opened on, so
	 * toggleSelected can tell whether the caller's single selector badge belongs to the current
	 * image.
	 */
	private int currentPos = 0, startPos = 0;
	private final MyHandler myHandler;

	private ChatImgDialogDissmissListener mChatImgDialogDissmissListener = null;
	private ChatBigImgListener mChatBigImgListener = null;
	private EnshrinedDialog.EnshrineListener mEnshrineListener = null;
	private DiscussDialog.DiscussImgListener mDiscussImgListener = null;
	private VerifyShopDialog.VerifyShopListener mVerifyShopListener = null;
	/**
	 * Maps a thumbnail key (see keyOf) to the caller's ImageView; setVisibleImgVwHashMap replaces
	 * the whole map, including the entry the constructor puts.
	 */
	private ConcurrentHashMap<String, ImageView> visibleImgVwHashMap = new ConcurrentHashMap<>();
	/**
	 * Maps an image path to the caller's selection badge, whose text toggleSelected rewrites with
	 * the new order number.
	 */
	private ConcurrentHashMap<String, TextView> visibleSelectorHashMap = new ConcurrentHashMap<>();
	/**
	 * A non-null selectedPathList turns on album-picker mode; it is the caller's list and is
	 * changed in place. Paths in preSelectedPathList cannot be unselected here.
	 */
	private ArrayList<String> selectedPathList = null, preSelectedPathList = null;
	private TextView selector = null, nextTx = null;
	/**
	 * operationFlag picks what the confirm button does with an album image (see takesAlbumImg and
	 * confirmAlbumImg); maxSelectedCount caps the selection.
	 */
	private int flag = 0, operationFlag = 0, maxSelectedCount = 9;
	private int zoomAnimDuration = 255, showAnimDuration = 222;
	/**
	 * -1 means the activity's system UI flags are left as they are on dismissal.
	 */
	private int originalSystemUiVisibility = -1;
	/**
	 * simpleImgMode, together with flag 1 and an empty path, lets loadImg return the bitmap
	 * already held by the ChatInfo.
	 */
	private boolean mutiTag = false, searchResultMode = false, showChatShareBtn = false, showChatImgListBtn = false,
			showUsr = false, showConfirmBtn = false, simpleImgMode = true, recycleImageViewWhenDestroyed = false;

	/** key: the path, image name or URL by which the caller's visible thumbnail of the first image is known. */
	public ChatImgBigDialog(CommunityActivity activity, ArrayList<ChatInfo> list, int maxImgL, ImageView srcView,
			String key, MyUserInfo targetUsr) {
		this.mActivity = activity;
		this.infoList = list;
		this.maxImgL = maxImgL;
		this.targetUsrInfo = targetUsr;
		this.screenWidth = activity.screenWidth;
		this.screenHeight = activity.screenHeight;
		this.navigationBarH = activity.navigationBarH;
		this.myPhone = activity.mUserPhone;
		this.myHandler = new MyHandler(this);
		// The source thumbnail is registered only when both the view and its key are given.
		if (srcView != null && key != null) {
			visibleImgVwHashMap.put(key, srcView);
		}
	}

	public void setChatImgDialogDissmissListener(ChatImgDialogDissmissListener listener) {
		mChatImgDialogDissmissListener = listener;
	}

	public void setVisibleImgVwHashMap(ConcurrentHashMap<String, ImageView> map) {
		visibleImgVwHashMap = map;
	}

	public void setVisibleSelectorHashMap(ConcurrentHashMap<String, TextView> map) {
		visibleSelectorHashMap = map;
	}

	public void setEnshrineListener(EnshrinedDialog.EnshrineListener listener) {
		mEnshrineListener = listener;
	}

	public void setMutiTag(boolean b) {
		mutiTag = b;
	}

	public void setSearchResultMode(boolean b) {
		searchResultMode = b;
	}

	public void setShowChatShareBtn(boolean b) {
		showChatShareBtn = b;
	}

	public void setShowChatImgListBtn(boolean b) {
		showChatImgListBtn = b;
	}

	public void setShowUsr(boolean b) {
		showUsr = b;
	}

	/** 1 album, PDF or picked images (by path), 2 a post image (by URL), 0 chat images. */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setOriginalSystemUiVisibility(int v) {
		originalSystemUiVisibility = v;
	}

	public void setShowConfirmBtn(boolean b) {
		showConfirmBtn = b;
	}

	public void setSimpleImgMode(boolean b) {
		simpleImgMode = b;
	}

	public void setZoomAnimDuration(int ms) {
		zoomAnimDuration = ms;
	}

	public void setShowAnimDuration(int ms) {
		showAnimDuration = ms;
	}

	public void setRecycleImageViewWhenDestroyed(boolean b) {
		recycleImageViewWhenDestroyed = b;
	}

	public void setSelector(TextView selector) {
		this.selector = selector;
	}

	public void setNextTx(TextView nextTx) {
		this.nextTx = nextTx;
	}

	public void setOperationFlag(int operationFlag) {
		this.operationFlag = operationFlag;
	}

	public void setSelectedPathList(ArrayList<String> list) {
		selectedPathList = list;
	}

	public void setPreSelectedPathList(ArrayList<String> list) {
		preSelectedPathList = list;
	}

	public void setMaxSelectedCount(int count) {
		maxSelectedCount = count;
	}

	public void setChatBigImgListener(ChatBigImgListener listener) {
		mChatBigImgListener = listener;
	}

	public void setDiscussImgListener(DiscussDialog.DiscussImgListener listener) {
		mDiscussImgListener = listener;
	}

	public void setVerifyShopListener(VerifyShopDialog.VerifyShopListener listener) {
		mVerifyShopListener = listener;
	}

	/** The key under which the callers keep the thumbnail of an image. */
	private String keyOf(ChatInfo info) {
		// The path wins whenever it is set. Otherwise a post image (flag 2) is keyed by its URL
		// and any other image by its name, so an info with no path is keyed by its URL under flag
		// 2.
		if (!info.getImgPath().isEmpty()) {
			return info.getImgPath();
		}
		return flag == 2 ? info.getImgUrl() : info.getImgName();
	}

	private boolean isAlbumPicker() {
		return selectedPathList != null;
	}

	/** Opens at image pos, growing out of the thumbnail at (x, y) of size w x h when animate. */
	public void showDialog(int pos, int x, int y, int w, int h, Bitmap thumb, boolean animate) {
		try {
			if (infoList == null || infoList.isEmpty()) {
				return;
			}
			// Clamps the start page into range: pos 7 with 5 images gives 4, and a negative pos
			// gives 0.
			currentPos = Math.max(0, Math.min(pos, infoList.size() - 1));
			startPos = currentPos;
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.chat_img_dialog, null, true);
			mViewPager = (MyViewPager) mView.findViewById(R.id.chat_img_dialog_viewpager);
			// A gap of 3% of the screen width between pages, for example 32 px on a 1080 px
			// screen.
			mViewPager.setPageMargin((int) (screenWidth * 0.03f));
			// The adapter is set before setCurrentItem, so the pager has pages to move to.
			mViewPager.setAdapter(new MyPagerAdapter(thumb));
			mViewPager.setCurrentItem(currentPos);
			mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPos = position;
					refreshBtns();
				}
			});

			View bottomLyt = mView.findViewById(R.id.chat_img_dialog_bottom_lyt);
			// The bottom padding adds the navigation bar height because the window is laid out
			// full screen with a translucent navigation bar, so the buttons would otherwise sit
			// under it.
			bottomLyt.setPadding((int) (screenWidth * 0.04f), 0, (int) (screenWidth * 0.04f),
					navigationBarH + (int) (screenWidth * 0.04f));
			float txtSize = screenWidth * 0.036f;
			posTxt = (TextView) mView.findViewById(R.id.chat_img_dialog_pos_txt);
			posTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			// INVISIBLE rather than GONE keeps the counter's space in the layout when it is
			// hidden.
			posTxt.setVisibility(mutiTag && infoList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
			MyOnClickListener listener = new MyOnClickListener();
			int[] btnIds = {R.id.chat_img_dialog_share, R.id.chat_img_dialog_list, R.id.chat_img_dialog_enshrine,
					R.id.chat_img_dialog_confirm, R.id.chat_img_dialog_selector};
			// Chat-only buttons also need targetUsrInfo, because refreshBtns and the favourite
			// button read its phone.
			boolean chatImg = flag == 0 && targetUsrInfo != null;
			// Entries pair by index with btnIds: share, list, favourite, confirm, selector. The
			// confirm button appears, for example, in the picker with operationFlag 2 through
			// takesAlbumImg.
			boolean[] shown = {showChatShareBtn && flag == 0, showChatImgListBtn && chatImg,
					mEnshrineListener != null && chatImg && !searchResultMode,
					showConfirmBtn || mDiscussImgListener != null || mVerifyShopListener != null || takesAlbumImg(),
					isAlbumPicker()};
			for (int i = 0; i < btnIds.length; i++) {
				TextView btn = (TextView) mView.findViewById(btnIds[i]);
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				btn.setPadding((int) (screenWidth * 0.035f), (int) (screenWidth * 0.02f), (int) (screenWidth * 0.035f),
						(int) (screenWidth * 0.02f));
				btn.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
				btn.setOnClickListener(listener);
			}
			enshrineTxt = (TextView) mView.findViewById(R.id.chat_img_dialog_enshrine);
			selectorTxt = (TextView) mView.findViewById(R.id.chat_img_dialog_selector);
			// Runs only after enshrineTxt and selectorTxt are assigned, since it reads both of
			// them.
			refreshBtns();

			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			mDialog.setCancelable(true);
			// Every way of closing (back key, page tap, a button) ends in onDialogDismissed
			// through this listener.
			mDialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface dialog) {
					onDialogDismissed();
				}
			});
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				// Draws the content behind the status and navigation bars, which is why the bottom
				// layout is padded above.
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setStatusBarColor(Color.TRANSPARENT);
			}
			mDialog.show();
			// The pager grows from the thumbnail's rectangle. ScaleAnimation pivots at its
			// top-left corner, so a 270 px wide thumbnail at (x, y) on a 1080 px screen starts at
			// scale 0.25 offset by (x, y) and ends full size at (0, 0).
			if (animate && w > 0 && h > 0) {
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new ScaleAnimation((float) w / screenWidth, 1f, (float) h / screenHeight, 1f));
				set.addAnimation(new TranslateAnimation(x, 0, y, 0));
				set.setDuration(zoomAnimDuration);
				set.setInterpolator(new DecelerateInterpolator());
				mViewPager.startAnimation(set);
			}
		} catch (Exception e) {
			// A failure while opening is reported as a dismissal, so the caller resets as if the
			// dialog had closed.
			if (mChatImgDialogDissmissListener != null) {
				mChatImgDialogDissmissListener.dismiss();
			}
		}
	}

	public void dismissDialog() {
		try {
			// Does nothing when the dialog was never built or is already closed.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private void onDialogDismissed() {
		try {
			// Restores the activity's UI flags captured by the caller before the dialog changed
			// the window.
			if (originalSystemUiVisibility != -1) {
				mActivity.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
			}
			// Clears the drawables of the pages still attached to the pager, so those views no
			// longer hold their bitmaps.
			if (recycleImageViewWhenDestroyed && mViewPager != null) {
				for (int i = 0; i < mViewPager.getChildCount(); i++) {
					ImageView img = (ImageView) mViewPager.getChildAt(i).findViewById(R.id.chat_img_dialog_item_img);
					if (img != null) {
						img.setImageDrawable(null);
					}
				}
			}
			if (mChatImgDialogDissmissListener != null) {
				mChatImgDialogDissmissListener.dismiss();
			}
		} catch (Exception e) {
		}
	}

	private ChatInfo current() {
		return infoList.get(currentPos);
	}

	private void refreshBtns() {
		try {
			ChatInfo info = current();
			// For example "3/8" on the third of eight images.
			posTxt.setText((currentPos + 1) + "/" + infoList.size());
			// The favourite text is only looked up while the button is visible, which showDialog
			// allows only when targetUsrInfo is set.
			if (enshrineTxt.getVisibility() == View.VISIBLE) {
				boolean kept = ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrInfo.getPhone(),
						info.getNum());
				enshrineTxt.setText(kept ? R.string.chat_img_enshrined : R.string.chat_img_enshrine);
			}
			if (isAlbumPicker()) {
				// The badge shows the 1-based selection order: the third path picked shows "3",
				// and an unselected image shows an empty badge.
				int index = selectedPathList.indexOf(info.getImgPath());
				selectorTxt.setText(index >= 0 ? String.valueOf(index + 1) : "");
				selectorTxt.setSelected(index >= 0);
			}
		} catch (Exception e) {
		}
	}

	/** Selects or unselects the shown album image, as the album's own badges do. */
	private void toggleSelected() {
		String path = current().getImgPath();
		// A pre-selected path returns here with nothing changed; adding is refused with a toast
		// once maxSelectedCount paths are selected.
		if (selectedPathList.contains(path)) {
			if (preSelectedPathList != null && preSelectedPathList.contains(path)) {
				return;
			}
			selectedPathList.remove(path);
		} else if (selectedPathList.size() < maxSelectedCount) {
			selectedPathList.add(path);
		} else {
			MyToastUtil.showToast(mActivity, mActivity.getString(R.string.chat_img_select_max, maxSelectedCount),
					screenWidth);
			return;
		}
		if (nextTx != null) {
			// Operation 14 needs at least two selected images before the next button appears; any
			// other operation needs one.
			int min = operationFlag == 14 ? 2 : 1;
			nextTx.setVisibility(selectedPathList.size() >= min ? View.VISIBLE : View.INVISIBLE);
		}
		TextView badge = visibleSelectorHashMap.get(path);
		// When no badge is registered for the path, the caller's single selector is used, but only
		// if the path is the key of the opening image.
		if (badge == null && selector != null && path.equals(keyOf(infoList.get(startPos)))) {
			badge = selector;
		}
		if (badge != null) {
			int index = selectedPathList.indexOf(path);
			badge.setText(index >= 0 ? String.valueOf(index + 1) : "");
		}
		// Updates this dialog's own selector from the changed list.
		refreshBtns();
		if (mChatBigImgListener != null) {
			mChatBigImgListener.selectedChanged();
		}
	}

	/** Album operations that take the one picture shown: my icon, a card's picture, an emoji, the camera tools, subtitles. */
	private boolean takesAlbumImg() {
		// The operations in this list take the shown picture through the confirm button instead of
		// building a selection.
		return isAlbumPicker() && java.util.Arrays.asList(2, 4, 10, 11, 12, 15, 16, 17, 18).contains(operationFlag);
	}

	/** Hands the picture picked in the album to the screen waiting for it, by the album's operation flag. */
	private void confirmAlbumImg(Bitmap bmp) {
		// The camera tool is fetched once; a null tool only stops operations 11, 12, 15, 16 and
		// 18.
		MyTransCameraDialog.SelectAlbumImgListener tool = mActivity.getSelectAlbumImgListener();
		if (operationFlag == 2) {
			mActivity.cropMyIcon(bmp);
		} else if (operationFlag == 4 && mActivity.getChangeImgOfCardListener() != null) {
			mActivity.getChangeImgOfCardListener().changeImg(bmp);
		} else if (operationFlag == 10) {
			mActivity.addUsrEmojiBmp(bmp);
		} else if (operationFlag == 17) {
			// The background SubtitleImgDialog draws its lines on: grayed, blurred and mixed with the picture.
			Bitmap blur = FastBlurUtil.gray(bmp.copy(Bitmap.Config.ARGB_8888, true), 0.5f, true);
			// The blur radius is 20% of the shorter side, for example 160 for a 1000 x 800
			// picture; the gray step works on a mutable copy, so bmp itself is left as it is.
			blur = FastBlurUtil.doBlur(blur, (int) (Math.min(bmp.getWidth(), bmp.getHeight()) * 0.2f), true);
			new SubtitleImgDialog(mActivity).showDialog(bmp, FastBlurUtil.mix(bmp, blur, false, true));
		} else if (tool != null && (operationFlag == 11 || operationFlag == 12)) {
			// 0 keeps the language chosen in the camera.
			tool.trnaslateImg(bmp, 0);
		} else if (tool != null && operationFlag == 15) {
			tool.sketch(bmp);
		} else if (tool != null && operationFlag == 16) {
			tool.removeWriting(bmp);
		} else if (tool != null && operationFlag == 18) {
			tool.answer(bmp);
		}
	}

	private Bitmap shownBitmap() {
		// Pages are tagged with their position, so this finds the shown page when it is attached.
		// It returns null when the drawable is not a BitmapDrawable, for example when nothing is
		// loaded yet, and it can return the thumbnail if the full image has not arrived.
		View page = mViewPager.findViewWithTag(currentPos);
		if (page != null) {
			ImageView img = (ImageView) page.findViewById(R.id.chat_img_dialog_item_img);
			if (img.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
				return ((android.graphics.drawable.BitmapDrawable) img.getDrawable()).getBitmap();
			}
		}
		return null;
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// Every button acts on the image on the current page.
				ChatInfo info = current();
				switch (v.getId()) {
					case R.id.chat_img_dialog_share:
						ShareChatListSemiDialog shareDialog = new ShareChatListSemiDialog(mActivity);
						shareDialog.setChatInfo(info);
						shareDialog.setContentType(info.getContentType());
						shareDialog.showDialog();
						break;
					case R.id.chat_img_dialog_list:
						// The list dialog gets its own copy of the list.
						ArrayList<ChatInfo> all = new ArrayList<>(infoList);
						ChatImgListDialog listDialog = new ChatImgListDialog(mActivity, all, maxImgL);
						listDialog.setShare2OtherUsr(showChatShareBtn);
						listDialog.setShowUsr(showUsr);
						listDialog.showDialog(currentPos, targetUsrInfo);
						// Closes this dialog after opening the list, so the list takes its place.
						dismissDialog();
						break;
					case R.id.chat_img_dialog_enshrine:
						String target = targetUsrInfo.getPhone();
						// Reads the stored state and writes its opposite; the toast wording
						// follows the old state.
						boolean kept = ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, target, info.getNum());
						ChatInfoLocalHelper.setChatEnshrined(mActivity, myPhone, target, info.getNum(), !kept);
						MyToastUtil.showToast(mActivity, mActivity.getString(kept ? R.string.chat_img_enshrine_cancelled
								: R.string.chat_img_enshrined), screenWidth);
						refreshBtns();
						if (mEnshrineListener != null) {
							mEnshrineListener.refresh();
						}
						if (mChatImgDialogDissmissListener != null) {
							mChatImgDialogDissmissListener.notifyData();
						}
						break;
					case R.id.chat_img_dialog_confirm:
						// Listeners are tried in this order: discussion, shop verification, then
						// the album operation. The dialog closes even when no bitmap could be
						// taken.
						Bitmap bmp = shownBitmap();
						if (bmp != null) {
							if (mDiscussImgListener != null) {
								mDiscussImgListener.addImg(bmp, true);
							} else if (mVerifyShopListener != null) {
								mVerifyShopListener.confirm(bmp);
							} else {
								confirmAlbumImg(bmp);
							}
						}
						dismissDialog();
						break;
					case R.id.chat_img_dialog_selector:
						toggleSelected();
						break;
					default:
						break;
				}
			} catch (Exception e) {
			}
		}
	}

	private class MyOneClickListener implements ViewPagerImgTouchListener.OneClickListener {
		@Override
		public void oneClick(boolean dismissV) {
			// The touch listener passes true when its single tap should close the viewer.
			if (dismissV) {
				dismissDialog();
			}
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		private final Bitmap thumb;

		MyPagerAdapter(Bitmap thumb) {
			this.thumb = thumb;
		}

		@Override
		public int getCount() {
			return infoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(mActivity).inflate(R.layout.chat_img_dialog_item, container, false);
			// The position tag is how shownBitmap and showLoadedImg find this page later.
			page.setTag(position);
			ImageView img = (ImageView) page.findViewById(R.id.chat_img_dialog_item_img);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
			params.width = screenWidth;
			params.height = screenHeight;
			img.setLayoutParams(params);
			// Only the page at currentPos when it is built gets the thumbnail, so the opening page
			// is not blank; other pages stay empty until their load ends.
			if (position == currentPos && thumb != null && !thumb.isRecycled()) {
				img.setImageBitmap(thumb);
			}
			// A tap closes the dialog until showLoadedImg installs the zoom touch listener on the
			// page.
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
			container.addView(page);
			// Every instantiation starts a new load, so a page that is destroyed and built again
			// loads its image again.
			new Thread(new LoadImgRunnable(ChatImgBigDialog.this, infoList.get(position), position)).start();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A load that ends after its page is removed finds no tagged page, and showLoadedImg
			// drops it.
			container.removeView((View) object);
		}
	}

	/** Reads the image of one page off the UI thread: its bitmap, file, local chat copy, or URL. */
	private Bitmap loadImg(ChatInfo info) {
		try {
			// Sources are tried in order: the held bitmap (simple album mode), the file path, the
			// local chat copy by name, then the URL.
			if (info.getImgBmp() != null && !info.getImgBmp().isRecycled() && simpleImgMode && flag == 1
					&& info.getImgPath().isEmpty()) {
				return info.getImgBmp();
			}
			if (!info.getImgPath().isEmpty()) {
				Bitmap bmp = HandleLocalBitmap.getSystemImg(mActivity, info.getImgPath(), screenWidth, false, false);
				// Falls back to the held bitmap when the file cannot be read.
				return bmp != null ? bmp : info.getImgBmp();
			}
			// Post images (flag 2) skip the local chat copy and go to the URL.
			if (flag != 2 && !info.getImgName().isEmpty()) {
				Bitmap bmp = HandleLocalBitmap.getLocalCommunityChatBigBmp(mActivity, info.getImgName(), screenWidth);
				if (bmp != null) {
					return bmp;
				}
			}
			if (!info.getImgUrl().isEmpty() && MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				Bitmap bmp = GetDataFromServer.getImageFromServer(info.getImgUrl(), screenWidth);
				// Downloaded chat images of content type 4 or 7 are written to a WEBP file named
				// ".chatImg" plus the image name.
				if (bmp != null && flag == 0 && (info.getContentType() == 4 || info.getContentType() == 7)) {
					HandleLocalBitmap.writeImgFile(mActivity, ".chatImg" + info.getImgName(), bmp,
							Bitmap.CompressFormat.WEBP);
				}
				return bmp;
			}
		} catch (Exception e) {
		}
		// Null leaves the page as it is: the thumbnail or nothing.
		return null;
	}

	private void showLoadedImg(int position, Bitmap bmp) {
		try {
			View page = mViewPager.findViewWithTag(position);
			// The page may be gone after scrolling away, and a failed load returns null; both keep
			// what the page already shows.
			if (page == null || bmp == null) {
				return;
			}
			ImageView img = (ImageView) page.findViewById(R.id.chat_img_dialog_item_img);
			img.setImageBitmap(bmp);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) img.getLayoutParams();
			// The first argument is the height-to-width ratio, for example 1.5 for an 800 x 1200
			// image.
			ViewPagerImgTouchListener listener = new ViewPagerImgTouchListener((float) bmp.getHeight() / bmp.getWidth(),
					img, params, 0, 0, screenWidth, screenHeight, position, screenWidth, mViewPager, infoList.size());
			listener.setOneClickListener(new MyOneClickListener());
			page.setOnTouchListener(listener);
		} catch (Exception e) {
		}
	}

	private static class LoadImgRunnable implements Runnable {
		/**
		 * The weak reference lets the dialog be collected while a load runs; the result is then
		 * dropped.
		 */
		private final WeakReference<ChatImgBigDialog> reference;
		private final ChatInfo info;
		private final int position;

		LoadImgRunnable(ChatImgBigDialog dialog, ChatInfo info, int position) {
			reference = new WeakReference<>(dialog);
			this.info = info;
			this.position = position;
		}

		@Override
		public void run() {
			ChatImgBigDialog dialog = reference.get();
			if (dialog != null) {
				// loadImg runs on this worker thread; the message carries the page position in
				// what and the bitmap in obj.
				Message msg = dialog.myHandler.obtainMessage(position, dialog.loadImg(info));
				dialog.myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Built in the constructor with the no-argument Handler constructor, so it uses the looper of
	 * the constructing thread, which must be the UI thread for showLoadedImg to touch views.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<ChatImgBigDialog> reference;

		MyHandler(ChatImgBigDialog dialog) {
			reference = new WeakReference<>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			ChatImgBigDialog dialog = reference.get();
			if (dialog != null) {
				dialog.showLoadedImg(msg.what, (Bitmap) msg.obj);
			}
		}
	}
}
