/*
 * Shows the signed-in user's own emojis as list rows of up to four square image cells, with the
 * first cell of row 0 serving as an add button, and handles adding, sending, deleting and
 * reordering those emojis. Cells show a cached icon, a local emoji file, or a file fetched on a
 * worker thread; an ImgHandler then delivers the result back to the UI thread, where the view's
 * tag decides whether it is still wanted. Adding runs from the album dialog to the activity's
 * AddUsrEmojiListener, then ProcessImgDialog, then confirm, then a worker thread that checks,
 * uploads and registers the image with the server. Each server call that returns a new emoji list
 * stores it through EmojiUtil and posts MSG_REFRESH_EMOJI to MyHandler, which calls the
 * RefreshEmojiList callback on the UI thread.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidubce.services.bos.BosClient;
import com.community.chat.GifWindowDialog;
import com.community.chat.ProcessImgDialog;
import com.community.chat.UsrEmojiInfo;
import com.community.chat.UsrEmojiInfoLine;
import com.community.dialog.AlbumDialog;
import com.community.dialog.ShareImgDialog;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MD5Utils;
import com.selnerel.process.ImgProcessBtnListener;
import com.gallabex.translate.Config;
import com.gallabex.translate.HttpStringCallback;
import com.gallabex.translate.PicTranslate;
import com.my.other.EmojiUtil;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyParamsUtil;
import com.my.other.MyToastUtil;
import com.my.other.PermissionsUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network, file and decode work never runs in getView; it goes to short-lived threads whose
 * runnables hold this adapter only weakly, and results come back through Handler messages.
 */
public class UsrEmojiViewAdapter extends BaseAdapter{
	/**
	 * Each element is one list row; getView reads up to four UsrEmojiInfo entries from its emoji
	 * line, and row 0 uses only indexes 1 to 3 because its first cell is the add button.
	 */
	ArrayList<UsrEmojiInfoLine> mData;
	private CommunityActivity mActivity;
	private String myPhone;
	
	private int screenWidth;
	/**
	 * Side length in pixels of every emoji cell, also used as the target size when decoding emoji
	 * files in setEmoji.
	 */
	private int imgVwL;
	/**
	 * MSG_REFRESH has two meanings depending on the receiver: MyHandler redraws the whole list,
	 * while an ImgHandler redraws its one cell.
	 */
	private final int MSG_REFRESH=1;
	private final int MSG_REFRESH_EMOJI = 2;
	private final int MSG_TOAST = 3;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the adapter;
	 * worker threads use it to reach the UI.
	 */
	private MyHandler myHandler;
	
	/**
	 * Set only when the add button opens the album with permission granted; confirm uses it to
	 * close the album after an image is chosen.
	 */
	private AlbumDialog mAlbumDialog = null;
	
	/**
	 * Forwarded to the album and GIF dialogs and called from handleMy on MSG_REFRESH_EMOJI; it
	 * stays null until set, and then refreshes are skipped.
	 */
	private RefreshEmojiList mRefreshEmojiList = null;
    public void setRefreshEmojiList(RefreshEmojiList mRefreshEmojiList){
    	this.mRefreshEmojiList = mRefreshEmojiList;
    }
	
	/**
	 * Longest side, in pixels, an added emoji keeps; confirm scales larger images down to this.
	 */
	public final static int MAX_EMOJI_LENGTH = 400;
	public final static int MIN_EMOJI_LENGTH = 200;
	
	/**
	 * Registers a listener with the activity, so images the user picks for a new emoji arrive at
	 * MyAddUsrEmojiListener; it must be built on a thread with a looper because MyHandler is
	 * created here.
	 */
	public UsrEmojiViewAdapter(ArrayList<UsrEmojiInfoLine > mData, CommunityActivity mActivity) {
		super();
		this.mData = mData;
		this.mActivity = mActivity;
		this.screenWidth = mActivity.screenWidth;
		myHandler = new MyHandler(this);
		
		// For example, a 1080 px wide screen gives (int)(1080 * 0.163) = 176 px per cell.
		imgVwL = (int)(screenWidth*0.163f);

		myPhone = mActivity.mUserPhone;
		mActivity.setAddUsrEmojiListener(new MyAddUsrEmojiListener());
	}
	
	@Override
	public int getCount() { return mData.size(); }
	@Override
	public Object getItem(int position) { return mData.get(position); }
	@Override
	public long getItemId(int position) { return position; }

	/**
	 * Recycles row views through MyHolder. It lays out four cells, fills each from the row's emoji
	 * list, and hides or keeps the trailing spacer. Any exception is swallowed, so a failing row
	 * is returned half-filled rather than crashing the list.
	 */
	@TargetApi(Build.VERSION_CODES.P)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			UsrEmojiInfoLine mUsrEmojiInfoLine = mData.get(position);
			ArrayList<UsrEmojiInfo> emojiList = mUsrEmojiInfoLine.getEmojiLine();

			MyHolder myHolder = null;
			// A recycled view is reused only when its tag holds a holder; otherwise the row layout
			// is inflated and sized from scratch.
			if (convertView == null || convertView.getTag()==null) {
				myHolder = new MyHolder();
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_usr_emoji, null);
				myHolder.lyt = (LinearLayout)convertView.findViewById(R.id.listvw_item_usr_emoji_lyt);
				MarginLayoutParams lytParams = (MarginLayoutParams)myHolder.lyt.getLayoutParams();
				// The row's top margin is 1.5% of screen width and its bottom margin 2.5%; on 1080
				// px these are 16 and 27 px.
				int lytVerMargin = (int)(screenWidth*0.015f);
				lytParams.setMargins(0,lytVerMargin, 0, (int)(screenWidth*0.025f));
				myHolder.lyt.setLayoutParams(lytParams);

				// Left and right margin of each cell; on 1080 px this is 32 px, so a row of four
				// 176 px cells spans 4 * (176 + 64) = 960 px.
				int imgVwW = (int)(screenWidth*0.03f);

				myHolder.imgVw0 = (ImageView)myHolder.lyt.findViewById(R.id.listvw_item_usr_emoji_img0);
				myHolder.imgVw1 = (ImageView)myHolder.lyt.findViewById(R.id.listvw_item_usr_emoji_img1);
				myHolder.imgVw2 = (ImageView)myHolder.lyt.findViewById(R.id.listvw_item_usr_emoji_img2);
				myHolder.imgVw3 = (ImageView)myHolder.lyt.findViewById(R.id.listvw_item_usr_emoji_img3);
				// An empty tag never equals a real emoji name, so the name check below loads an
				// image the first time each cell is filled.
				myHolder.imgVw0.setTag("");
				myHolder.imgVw1.setTag("");
				myHolder.imgVw2.setTag("");
				myHolder.imgVw3.setTag("");

				MarginLayoutParams imgVwParams = (MarginLayoutParams)myHolder.imgVw0.getLayoutParams();
				imgVwParams.width = imgVwL;
				imgVwParams.height = imgVwL;
				imgVwParams.setMargins(imgVwW,0,imgVwW,0);
				myHolder.imgVw0.setLayoutParams(imgVwParams);
				imgVwParams = (MarginLayoutParams)myHolder.imgVw1.getLayoutParams();
				imgVwParams.width = imgVwL;
				imgVwParams.height = imgVwL;
				imgVwParams.setMargins(imgVwW,0,imgVwW,0);
				myHolder.imgVw1.setLayoutParams(imgVwParams);
				imgVwParams = (MarginLayoutParams)myHolder.imgVw2.getLayoutParams();
				imgVwParams.width = imgVwL;
				imgVwParams.height = imgVwL;
				imgVwParams.setMargins(imgVwW,0,imgVwW,0);
				myHolder.imgVw2.setLayoutParams(imgVwParams);
				imgVwParams = (MarginLayoutParams)myHolder.imgVw3.getLayoutParams();
				imgVwParams.width = imgVwL;
				imgVwParams.height = imgVwL;
				imgVwParams.setMargins(imgVwW,0,imgVwW,0);
				myHolder.imgVw3.setLayoutParams(imgVwParams);

				// The spacer's height is 20% of screen width; it is sized once here and only its
				// visibility changes per row.
				myHolder.endVw = convertView.findViewById(R.id.listvw_item_usr_emoji_end);
				MarginLayoutParams endVwParams = (MarginLayoutParams)myHolder.endVw.getLayoutParams();
				endVwParams.height = (int)(screenWidth*0.2f);
				myHolder.endVw.setLayoutParams(endVwParams);

				convertView.setTag(myHolder);

			} else {
				myHolder = (MyHolder) convertView.getTag();
			}

			String emojiName = "";
			String emojiUrl = "";
			int emojiType = 0;
			UsrEmojiInfo mUsrEmojiInfo;
			// Row 0 always turns cell 0 into the add button, whatever its emoji list holds at
			// index 0.
			if (position == 0) {
				// the first cell of the first line is the "add emoji" button
				MyBitmapUtil.recycleImageView(myHolder.imgVw0);
				Bitmap emojiBmp = MyBitmapUtil.getBitmap(mActivity, R.drawable.add_emoji);

				// Clearing the tag makes sure that, if this view is later reused for another row,
				// the name check there reloads cell 0 instead of keeping the add icon.
				myHolder.imgVw0.setTag("");

				// Padding shrinks the icon inside the cell; on 1080 px it is 70 px per side,
				// leaving 176 - 140 = 36 px for the icon.
				int imgVwPadding = (int) (screenWidth * 0.065f);
				myHolder.imgVw0.setImageBitmap(emojiBmp);
				myHolder.imgVw0.setPadding(imgVwPadding, imgVwPadding, imgVwPadding, imgVwPadding);
				myHolder.imgVw0.setBackgroundResource(R.drawable.add_emoji_bg);
				// The add button has no long-press action, so any listener left from a reused
				// emoji cell is removed.
				myHolder.imgVw0.setOnClickListener(new ClickAddEmojiListener());
				myHolder.imgVw0.setOnLongClickListener(null);
			} else {
				// Padding and background left over from the add-button look are reset, because
				// this view may previously have shown row 0.
				myHolder.imgVw0.setPadding(0, 0, 0, 0);
				myHolder.imgVw0.setBackgroundColor(Color.TRANSPARENT);

				mUsrEmojiInfo = emojiList.get(0);
				emojiName = mUsrEmojiInfo.getEmojiName();
				emojiUrl = mUsrEmojiInfo.getEmojiUrl();
				emojiType = mUsrEmojiInfo.getEmojiType();
				
				// When the cell already shows this emoji, loading and listener setup are both
				// skipped, so a redraw does not flicker or start another download.
				if (!emojiName.equals(myHolder.imgVw0.getTag())) {
					MyBitmapUtil.recycleImageView(myHolder.imgVw0);
					myHolder.imgVw0.setTag(emojiName);
					// A local emoji file is drawn at once without animation; a missing file starts
					// a download, and the image fades in later through handleEmoji.
					File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
					if (emojiFile.exists()) {
						setEmoji(myHolder.imgVw0, emojiName, emojiType, false);
					} else {
						// The handler is created here on the UI thread, so the worker's refresh
						// message is handled on the UI thread as well.
						ImgHandler mImgHandler = new ImgHandler(this,myHolder.imgVw0, emojiName,emojiType);
						new Thread(new GetEmojiRunnable(emojiName, emojiUrl, this, mImgHandler)).start();
					}
					myHolder.imgVw0.setOnClickListener(new ClickUsrEmojiListener(mUsrEmojiInfo));
					myHolder.imgVw0.setOnLongClickListener(new LongClickUsrEmojiListener(mUsrEmojiInfo));
				}
			}

			// Cells 1 to 3 are optional; when the row has fewer entries, the cell is emptied,
			// loses its listeners and gets an empty tag.
			if (emojiList.size()>1) {
				mUsrEmojiInfo = emojiList.get(1);
				emojiName = mUsrEmojiInfo.getEmojiName();
				emojiUrl = mUsrEmojiInfo.getEmojiUrl();
				emojiType = mUsrEmojiInfo.getEmojiType();

				if(!emojiName.equals(myHolder.imgVw1.getTag())) {
					MyBitmapUtil.recycleImageView(myHolder.imgVw1);
					myHolder.imgVw1.setTag(emojiName);
					File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
					if(emojiFile.exists()) {
						setEmoji(myHolder.imgVw1, emojiName, emojiType, false);
					} else {
						ImgHandler mImgHandler = new ImgHandler(this,myHolder.imgVw1, emojiName,emojiType);
						new Thread(new GetEmojiRunnable(emojiName, emojiUrl, this, mImgHandler)).start();
					}
					myHolder.imgVw1.setOnClickListener(new ClickUsrEmojiListener(mUsrEmojiInfo));
					myHolder.imgVw1.setOnLongClickListener(new LongClickUsrEmojiListener(mUsrEmojiInfo));
				}
			} else {
				// Without clearing, a reused view would keep showing and responding to an emoji
				// from another row.
				MyBitmapUtil.recycleImageView(myHolder.imgVw1);
				myHolder.imgVw1.setOnClickListener(null);
				myHolder.imgVw1.setOnLongClickListener(null);
				myHolder.imgVw1.setTag("");
			}

			if (emojiList.size()>2) {
				mUsrEmojiInfo = emojiList.get(2);
				emojiName = mUsrEmojiInfo.getEmojiName();
				emojiUrl = mUsrEmojiInfo.getEmojiUrl();
				emojiType = mUsrEmojiInfo.getEmojiType();

				if(!emojiName.equals(myHolder.imgVw2.getTag())) {
					MyBitmapUtil.recycleImageView(myHolder.imgVw2);
					myHolder.imgVw2.setTag(emojiName);
					File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
					if(emojiFile.exists()) {
						setEmoji(myHolder.imgVw2, emojiName, emojiType, false);
					} else {
						ImgHandler mImgHandler = new ImgHandler(this,myHolder.imgVw2, emojiName,emojiType);
						new Thread(new GetEmojiRunnable(emojiName, emojiUrl, this, mImgHandler)).start();
					}
					myHolder.imgVw2.setOnClickListener(new ClickUsrEmojiListener(mUsrEmojiInfo));
					myHolder.imgVw2.setOnLongClickListener(new LongClickUsrEmojiListener(mUsrEmojiInfo));
				}
			} else {
				MyBitmapUtil.recycleImageView(myHolder.imgVw2);
				myHolder.imgVw2.setOnClickListener(null);
				myHolder.imgVw2.setOnLongClickListener(null);
				myHolder.imgVw2.setTag("");
			}

			if (emojiList.size()>3) {
				mUsrEmojiInfo = emojiList.get(3);
				emojiName = mUsrEmojiInfo.getEmojiName();
				emojiUrl = mUsrEmojiInfo.getEmojiUrl();
				emojiType = mUsrEmojiInfo.getEmojiType();

				if(!emojiName.equals(myHolder.imgVw3.getTag())) {
					MyBitmapUtil.recycleImageView(myHolder.imgVw3);
					myHolder.imgVw3.setTag(emojiName);
					File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
					if(emojiFile.exists()) {
						setEmoji(myHolder.imgVw3, emojiName, emojiType, false);
					} else {
						ImgHandler mImgHandler = new ImgHandler(this,myHolder.imgVw3, emojiName,emojiType);
						new Thread(new GetEmojiRunnable(emojiName, emojiUrl, this, mImgHandler)).start();
					}
					myHolder.imgVw3.setOnClickListener(new ClickUsrEmojiListener(mUsrEmojiInfo));
					myHolder.imgVw3.setOnLongClickListener(new LongClickUsrEmojiListener(mUsrEmojiInfo));
				}
			} else {
				MyBitmapUtil.recycleImageView(myHolder.imgVw3);
				myHolder.imgVw3.setOnClickListener(null);
				myHolder.imgVw3.setOnLongClickListener(null);
				myHolder.imgVw3.setTag("");
			}
			// The spacer takes up space, while staying invisible, only on the last row and only
			// when there are at least three rows; with five rows, position 4 gets it. All other
			// rows drop it with GONE.
			if (position>1 && position==mData.size()-1) {
				myHolder.endVw.setVisibility(View.INVISIBLE);
			} else {
				myHolder.endVw.setVisibility(View.GONE);
			}
		} catch (Exception ignored) {}
		
		return convertView;
	}

	/**
	 * The non-animated path first tries the small cached icon file. If that is absent or anim is
	 * true, it decodes the full emoji file scaled to imgVwL, shows it, and saves it as the icon on
	 * a worker thread so later loads can use the cache.
	 */
	private void setEmoji(ImageView imgVw, String imgName, int type, boolean anim) {
		Bitmap emojiBmp = null;
		try {
			if (!anim) {
				// Icon cache files are named ".chatEmojiBtn" followed by the emoji name, matching
				// the name runPutEmojiBtnIconBmp2Local writes.
				emojiBmp = HandleLocalBitmap.readImgFile(mActivity, ".chatEmojiBtn" + imgName);
				if (emojiBmp != null) {
					imgVw.setImageBitmap(emojiBmp);
				}
			}

			if (emojiBmp == null) {
				File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, imgName);

				emojiBmp = HandleLocalBitmap.getLocalEmojiBmp(mActivity, emojiFile, imgVwL);

				// The decoded bitmap is written in the background so the UI thread only pays for
				// decoding, not for the file write.
				new Thread(new PutEmojiBtnIcon2LocalRunnable(emojiBmp, imgName, this)).start();

				imgVw.setImageBitmap(emojiBmp);

				// Fades the new image in by animating the drawable's alpha from 0 to 255 over 255
				// ms; only downloads finishing through handleEmoji request this.
				if (anim) {
					final Drawable drawable = imgVw.getDrawable();
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(drawable, "alpha", 0x00, 0xFF);
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Runs on a PutEmojiBtnIcon2LocalRunnable thread; it saves the icon as WEBP under the cache
	 * name that setEmoji reads first.
	 */
	private void runPutEmojiBtnIconBmp2Local(String imgName, Bitmap emojiIconBmp) {
		try {
			HandleLocalBitmap.writeImgFile(mActivity, ".chatEmojiBtn" + imgName, emojiIconBmp, Bitmap.CompressFormat.WEBP);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Runs on the UI thread when a download thread finishes. The image is drawn, with a fade, only
	 * while the cell's tag still matches the name the download was started for.
	 */
	private void handleEmoji(Message msg, ImageView imgVw, String emojiName, int type) {
		try {
			switch (msg.what) {
			case MSG_REFRESH: {
				File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);

				// the view may have been recycled for another emoji meanwhile
				if (emojiName.equals(imgVw.getTag())) {
					setEmoji(imgVw, emojiName, type, true);
				}
			}
				break;
			default:break;
			}
		} catch (Exception ignored) {}
		
	}
	
	/**
	 * Runs on a GetEmojiRunnable thread and starts the download, then polls until the file is
	 * present. The refresh message is sent whether or not the file appeared before the polling
	 * gave up.
	 */
	private void runGetEmoji(ImgHandler mImgHandler,String emojiName, String emojiUrl) {
		try {

			GetDataFromServer.getEmojiFileFromServer(mActivity, emojiUrl, emojiName);
			// wait for the downloaded file, at most about 100 polls of 50 ms
			int count = 0;
			while(true) {
				if (GetDataFromServer.checkEmojiFile(mActivity, emojiName).exists())
					break;
				count++;
				Thread.sleep(50);
				if (count > 100)
					break;
			}
			mImgHandler.sendEmptyMessage(MSG_REFRESH);
		} catch (Exception ignored) {}
	}
	
	/**
	 * Runs on the UI thread for messages from worker threads, which may not touch views or show
	 * toasts themselves.
	 */
	private  void handleMy(Message msg) {
		try {
			switch (msg.what) {
			case MSG_REFRESH:
				notifyDataSetChanged();
				break;
			case MSG_REFRESH_EMOJI:
				if (mRefreshEmojiList!=null) {
					mRefreshEmojiList.refresh();
				}
				break;
			case MSG_TOAST:
				// The toast text travels in msg.obj, as addEmoji sets it for a full emoji list.
				String btnStr = String.valueOf(msg.obj);
				MyToastUtil.showToast(mActivity,btnStr, screenWidth);
				break;
			default:
				break;
			}
		} catch (Exception ignored) {}
	}
	
	/**
	 * Runs on an AddImgEmojiRunnable thread. The image is sent to the server as a check by MD5; a
	 * known image just updates the list, otherwise it is uploaded to object storage, registered
	 * under a generated name, saved locally, and sent off for picture translation. All errors,
	 * including out-of-memory during upload, are swallowed.
	 */
	private void addEmoji(Bitmap bmp) {
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			// The same compressed bytes are hashed and uploaded, so the MD5 sent to the server
			// describes exactly the bytes that are stored.
			bmp.compress(Bitmap.CompressFormat.WEBP, MyApplication.EMOJI_QUALITY, output);
			byte[] bmpByte = output.toByteArray();
			String md5String = MD5Utils.getByteMD5(bmpByte);
			
			StringBuilder checkEmojiUrl = new StringBuilder();
			// Request type 3 with emojitype 1 and the MD5 asks the server whether this image is
			// already known; each request carries a security key derived from the phone number.
			checkEmojiUrl.append("https://emoji-server.example/memory/")
			.append("usr_emoji?phone=")
			.append(myPhone).append("&").append("security").append("=")
			.append(MyAppSecurityUtil.createSecurityKey(myPhone))
			.append("&").append("type").append("=3")
			.append("&").append("emojitype").append("=1")
			.append("&").append("md5").append("=").append(md5String) 
			;
			String result = GetDataFromServer.getAesStringFromServer(checkEmojiUrl.toString());
			JSONObject mJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObject = (JSONObject) mJSONObjectAll.get("usrEmoji");
			String status = mJSONObject.getString("status");
			// Only status "1400" goes on to add the emoji; "1405" shows the count-limit toast, and
			// any other status does nothing.
			if ("1400".equals(status)) {
				boolean emojiExists = mJSONObject.getBoolean("exists");
				// A known image needs no upload; the server's list replaces the stored one and the
				// UI is told to refresh.
				if (emojiExists) {
					JSONArray emojiList = mJSONObject.getJSONArray("emojiList");
					EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
					myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);
				} else {
					// For a new image the server supplies its current time and storage credentials
					// for the upload.
					String nowTime = mJSONObject.getString("now");
					String keyId = mJSONObject.getString("ACCESS_KEY_ID");
					String secretKey = mJSONObject.getString("SECRET_ACCESS_KEY");
					try {
						StringBuilder imgNameSb = new StringBuilder();
						// The stored name joins phone, server time, "_e_" and the pixel size; a
						// 400 x 300 image becomes "<phone>_<now>_e_400_300.png".
						imgNameSb.append(myPhone).append("_")
						.append(nowTime).append("_e_").append(bmp.getWidth()).append("_")
						.append(bmp.getHeight()).append(".png");
						String imgName = imgNameSb.toString();

						BaiduBosStorageUtil mSaveImageUtil = new BaiduBosStorageUtil();
						BosClient mBosClient;
						// The client is built with the server's credentials when both are
						// non-empty; otherwise the storage helper's other factory method is used.
						if (!keyId.isEmpty() && !secretKey.isEmpty()) {
							mBosClient = mSaveImageUtil.createBosClient("bj.bcebos.com", keyId, secretKey);
						} else {
							mBosClient = mSaveImageUtil.createBosClient("bj.bcebos.com");
						}
						mSaveImageUtil.putObject(mBosClient, imgName, bmpByte, "chatemoji2");

						// A local copy under the same name lets the new emoji be shown without
						// downloading it again.
						HandleLocalBitmap.putImgEmoji2Local(mActivity, bmp, imgName, false);

						StringBuilder addEmojiSb = new StringBuilder();
						// Request type 2 registers the uploaded name and MD5; on status "1400" its
						// returned list replaces the stored one.
						addEmojiSb.append("https://emoji-server.example/memory/")
						.append("usr_emoji?phone=")
						.append(myPhone).append("&").append("security").append("=")
						.append(MyAppSecurityUtil.createSecurityKey(myPhone))
						.append("&").append("type").append("=2")
						.append("&").append("emojitype").append("=1")
						.append("&").append("name").append("=").append(imgName) 
						.append("&").append("md5").append("=").append(md5String)
						;
						String addEmojiResult = GetDataFromServer.getAesStringFromServer(addEmojiSb.toString());
						JSONObject addEmojiResultJo = new JSONObject(addEmojiResult);
						addEmojiResultJo = (JSONObject) addEmojiResultJo.get("usrEmoji");
						String addEmojiStatus = addEmojiResultJo.getString("status");
						if ("1400".equals(addEmojiStatus)) {
							JSONArray emojiList = addEmojiResultJo.getJSONArray("emojiList");
							EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
							myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);
						}

						// A temporary file for the translation request; MyHttpStringCallback
						// deletes it on success and on failure alike.
						String filePath = HandleLocalBitmap.putTransBmp2Local(mActivity, bmp, true,100);

						Config mConfig = new Config();
						mConfig.pic(filePath);
						mConfig.erase(0);
						mConfig.paste(1);
						PicTranslate mPicTranslate = new PicTranslate();
						mPicTranslate.setConfig(mConfig);
						// Translation runs asynchronously; its result is linked to this emoji
						// through imgName in the callback.
						mPicTranslate.trans(new MyHttpStringCallback(imgName));

					} catch (Exception ignored) {
					} catch (OutOfMemoryError ignored) {}
				}
			} else if ("1405".equals(status)) {
				// A worker thread cannot show a toast, so the text is posted to MyHandler.
				Message msg = new Message();
				msg.what = MSG_TOAST;
				msg.obj = mActivity.getString(R.string.emoji_count_limited);
				myHandler.sendMessage(msg);
			}
		} catch (Exception ignored) {
		} finally {
			// The stream is closed whether the request succeeded or threw.
			if (output!=null) {
				try {
					output.close();
				} catch (Exception ignored) {}
				output = null;
			}
		}
	}
	
	/**
	 * Receives the picture translation result for one uploaded emoji and, when it succeeds,
	 * records the recognised text on the server under that emoji's name.
	 */
	private class MyHttpStringCallback extends HttpStringCallback {
		String imgName;

		MyHttpStringCallback(String imgName) {
			this.imgName = imgName;
		}

		@Override
		protected void onSuccess(String response) {
			try {
				super.onSuccess(response);
				JSONObject mJSONObject = new JSONObject(response);
				// Only an error_msg of "success" is acted on; error_code is read but does not
				// affect the outcome.
				String status = mJSONObject.getString("error_msg");
				String errorCode = mJSONObject.getString("error_code");

				if("success".equals(status)) {
					JSONObject dataJo = mJSONObject.getJSONObject("data");
					String sumSrc = dataJo.getString("sumSrc");
					// Request type 6 sends the text as a note, URL-encoded as UTF-8 so spaces and
					// non-ASCII characters survive the query string; the server's reply is not
					// checked.
					StringBuilder addEmojiSb = new StringBuilder();
					addEmojiSb.append("https://emoji-server.example/memory/")
					.append("usr_emoji?phone=")
					.append(myPhone).append("&").append("security").append("=")
					.append(MyAppSecurityUtil.createSecurityKey(myPhone))
					.append("&").append("type").append("=6")
					.append("&").append("note").append("=").append(URLEncoder.encode(sumSrc, "UTF-8"))
					.append("&").append("name").append("=").append(imgName)
					;
					GetDataFromServer.getAesStringFromServer(addEmojiSb.toString());
				}
			} catch (Exception ignored) {
			} finally {
				// The temporary translation image is removed whatever the outcome, including a
				// JSON parse error.
				HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);
			}
		}

		@Override
		protected void onFailure(Throwable error) {
			HandleLocalBitmap.deleteTransBmpFromLocal(mActivity);

		}
	}
	
	private void put2Local(Bitmap bmp , String imgName) {
	}
	
	/**
	 * Sending an emoji is left to whoever set mEmojiListener; a tap does nothing while that is
	 * null.
	 */
	private class ClickUsrEmojiListener implements OnClickListener{

		UsrEmojiInfo mUsrEmojiInfo;
		
		private ClickUsrEmojiListener(UsrEmojiInfo mUsrEmojiInfo) {
			this.mUsrEmojiInfo = mUsrEmojiInfo;
		}
		
		@Override
		public void onClick(View v) {
			if(mEmojiListener!=null) {
				mEmojiListener.click(mUsrEmojiInfo);
			}
		}
		
	}
	
	/**
	 * The weak reference keeps a pending download from holding the adapter; if the adapter has
	 * already been collected, the download is skipped.
	 */
	private static class GetEmojiRunnable implements Runnable{
		private String emojiName;
		private String emojiUrl;
		private WeakReference<UsrEmojiViewAdapter> reference;
		private ImgHandler mImgHandler;
		
		GetEmojiRunnable(String emojiName, String emojiUrl,UsrEmojiViewAdapter mAdapter, ImgHandler mImgHandler) {
			this.emojiName = emojiName;
			this.emojiUrl = emojiUrl;
			reference = new WeakReference<>(mAdapter);
			this.mImgHandler = mImgHandler;
		}
		
		@Override
		public void run() {
			UsrEmojiViewAdapter mAdapter = reference.get();
			if (mAdapter!=null) {
				mAdapter.runGetEmoji(mImgHandler, emojiName, emojiUrl);
			}
		}
	}
	
	/**
	 * Runs runMoveEmoji for one emoji name off the UI thread.
	 */
	private static class MoveEmojiRunnable implements Runnable{
		private WeakReference<UsrEmojiViewAdapter> reference;
		private String emojiName;

		MoveEmojiRunnable(UsrEmojiViewAdapter mAdapter, String emojiName) {
			reference = new WeakReference<>(mAdapter);
			this.emojiName = emojiName;
		}

		@Override
		public void run() {
			UsrEmojiViewAdapter mAdapter = reference.get();
			mAdapter.runMoveEmoji(emojiName);
		}
	}

	/**
	 * Request type 4 sends the emoji name; on status "1400" the returned list is stored and a
	 * refresh is posted.
	 */
	private void runMoveEmoji(String emojiName) {
		try {
			StringBuilder addEmojiSb = new StringBuilder();
			addEmojiSb.append("https://emoji-server.example/memory/")
					.append("usr_emoji?phone=")
					.append(myPhone).append("&").append("security").append("=")
					.append(MyAppSecurityUtil.createSecurityKey(myPhone))
					.append("&").append("type").append("=4")
					.append("&").append("name").append("=").append(emojiName)
			;
			String result = GetDataFromServer.getAesStringFromServer(addEmojiSb.toString());
			JSONObject mJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObject = (JSONObject) mJSONObjectAll.get("usrEmoji");
			String status = mJSONObject.getString("status");
			if ("1400".equals(status)) {
				JSONArray emojiList = mJSONObject.getJSONArray("emojiList");
				EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
				myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Runs runDeleteEmoji for one emoji name off the UI thread.
	 */
	private static class DeleteEmojiRunnable implements Runnable{
		private WeakReference<UsrEmojiViewAdapter> reference;
		private String emojiName;

		DeleteEmojiRunnable(UsrEmojiViewAdapter mAdapter, String emojiName) {
			reference = new WeakReference<>(mAdapter);
			this.emojiName = emojiName;
		}

		@Override
		public void run() {
			UsrEmojiViewAdapter mAdapter = reference.get();
			mAdapter.runDeleteEmoji(emojiName);
		}
	}

	/**
	 * Request type 5 sends the emoji name; on status "1400" the returned list is stored and a
	 * refresh is posted.
	 */
	private void runDeleteEmoji(String emojiName) {
		try {
			StringBuilder addEmojiSb = new StringBuilder();
			addEmojiSb.append("https://emoji-server.example/memory/")
					.append("usr_emoji?phone=")
					.append(myPhone).append("&").append("security").append("=")
					.append(MyAppSecurityUtil.createSecurityKey(myPhone))
					.append("&").append("type").append("=5")
					.append("&").append("name").append("=").append(emojiName)
			;
			String result = GetDataFromServer.getAesStringFromServer(addEmojiSb.toString());
			JSONObject mJSONObjectAll = new JSONObject(result);
			JSONObject mJSONObject = (JSONObject) mJSONObjectAll.get("usrEmoji");
			String status = mJSONObject.getString("status");
			if ("1400".equals(status)) {
				JSONArray emojiList = mJSONObject.getJSONArray("emojiList");
				EmojiUtil.setUsrEmoji(mActivity, myPhone, emojiList);
				myHandler.sendEmptyMessage(MSG_REFRESH_EMOJI);
			}
		} catch (Exception ignored) {
		}
	}

	private static class PutEmojiBmp2LocalRunnable implements Runnable{
		
		private Bitmap bmp;
		private String imgName;
		private WeakReference<UsrEmojiViewAdapter> reference;
		PutEmojiBmp2LocalRunnable(Bitmap bmp , String imgName , int putFlag , UsrEmojiViewAdapter mAdapter) {
			this.bmp = bmp;
			this.imgName = imgName;
			reference = new WeakReference<>(mAdapter);
		}
		
		@Override
		public void run() {
			UsrEmojiViewAdapter mAdapter = reference.get();
			if (mAdapter!=null) {
				mAdapter.put2Local(bmp, imgName);
			}
		}
		
	}
	
	/**
	 * Saves a decoded cell icon off the UI thread so setEmoji can read it from cache on later
	 * loads.
	 */
	private static class PutEmojiBtnIcon2LocalRunnable implements Runnable{
		
		private WeakReference<UsrEmojiViewAdapter> reference;
		private Bitmap emojiIconBmp;
		private String imgName;
		
		PutEmojiBtnIcon2LocalRunnable(Bitmap emojiIconBmp, String imgName,UsrEmojiViewAdapter mAdapter) {
			reference = new WeakReference<>(mAdapter);
			this.emojiIconBmp=emojiIconBmp;
			this.imgName = imgName;
		}
		
		@Override
		public void run() {
			UsrEmojiViewAdapter mAdapter = reference.get();
			if (mAdapter!=null) {
				mAdapter.runPutEmojiBtnIconBmp2Local(imgName , emojiIconBmp);
			}
		}
	}

	/**
	 * Without storage permission this only asks for it, with RC_REQUEST_STORAGE_PERMISSIONS, and the user must tap
	 * again. With permission it opens the album in simple mode. mAlbumDialog is kept so confirm
	 * can close it later.
	 */
	private class ClickAddEmojiListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			try {
				if(!PermissionsUtil.ifStoragePermissionGranted(mActivity)) {
					PermissionsUtil.requestStoragePermission(mActivity, PermissionsUtil.RC_REQUEST_STORAGE_PERMISSIONS, screenWidth);
				}else {
					// The album is opened in simple image mode with the emoji flag; the picked
					// image comes back through the activity to MyAddUsrEmojiListener.
					mAlbumDialog = mActivity.createAlbumDialog();

					mAlbumDialog.setSimpleImgMode(true);
					mAlbumDialog.setRefreshEmojiList(mRefreshEmojiList);
					mAlbumDialog.setOperationFlag(MyParamsUtil.RC_OPEN_ALBUM_FOR_EMOJI);
					mAlbumDialog.showDialog();
				}

			} catch(Exception ignored) {}
		}
		
	}

	/**
	 * Implemented by the owner of the list; it is called on the UI thread after any add, move or
	 * delete stores a new emoji list.
	 */
	public interface RefreshEmojiList{
		void refresh();
	}

	/**
	 * Forwards messages to handleMy on the thread that created the adapter; the weak reference
	 * lets the adapter be collected while messages are still queued.
	 */
	private static class MyHandler extends Handler{
		private WeakReference<UsrEmojiViewAdapter> reference;
		MyHandler(UsrEmojiViewAdapter mAdapter) {
			reference = new WeakReference<>(mAdapter);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				UsrEmojiViewAdapter mAdapter = reference.get();

				if (mAdapter != null) {
					mAdapter.handleMy(msg);
				}
			} catch (Exception ignored) {}
		};
	}
	
	/**
	 * Holds the row layout, the four cells and the trailing spacer, so that getView skips
	 * findViewById on reused rows.
	 */
	private class MyHolder{
		LinearLayout lyt;
		ImageView imgVw0, imgVw1, imgVw2, imgVw3;
		View endVw;
	}
	
	/**
	 * Handles the actions chosen in the long-press dialog for one emoji: send reuses
	 * mEmojiListener, and delete and move-to-first start server requests on worker threads when
	 * the network is available.
	 */
	private class MyGifWindowDialogListener implements GifWindowDialog.GifWindowDialogListener{

		private UsrEmojiInfo mUsrEmojiInfo;

        MyGifWindowDialogListener(UsrEmojiInfo mUsrEmojiInfo) {
			this.mUsrEmojiInfo = mUsrEmojiInfo;
		}
		
		@Override
		public void sendEmoji() {
			if(mEmojiListener!=null) {
				mEmojiListener.click(mUsrEmojiInfo);
			}
		}

		@Override
		public void deleteEmoji(){
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					String emojiName = mUsrEmojiInfo.getEmojiName();
					// The first character of the stored name is dropped before it is sent; for
					// example "xabc" is sent as "abc". moveToFirst does the same.
					emojiName = emojiName.substring(1, emojiName.length());
					new Thread(new DeleteEmojiRunnable(UsrEmojiViewAdapter.this, emojiName)).start();
				} else {
					// With no network, nothing is sent and the user only sees a toast.
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception ignored) {}
		}

		@Override
		public void moveToFirst() {
			try {
				if(MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					String emojiName = mUsrEmojiInfo.getEmojiName();
					emojiName = emojiName.substring(1, emojiName.length());
					new Thread(new MoveEmojiRunnable(UsrEmojiViewAdapter.this, emojiName)).start();
				} else{
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception ignored){}
		}
	}
	
	/**
	 * Bound to one cell and one emoji name at download time; it holds the ImageView strongly and
	 * the adapter weakly, and it passes refresh messages to handleEmoji.
	 */
	private static class ImgHandler extends Handler{
		private WeakReference<UsrEmojiViewAdapter> reference;
		private ImageView imgVw;
		private String emojiName;
		private int type;
		
		ImgHandler(UsrEmojiViewAdapter mAdapter, ImageView imgVw, String emojiName,int type) {
			reference = new WeakReference<>(mAdapter);
			this.imgVw = imgVw;
			this.emojiName = emojiName;
			this.type=type;
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				UsrEmojiViewAdapter mAdapter = reference.get();

				if (mAdapter != null) {
					mAdapter.handleEmoji(msg, imgVw, emojiName,type);
				}
			} catch (Exception ignored) {}
		}
	}
	
	/**
	 * Opens the GIF dialog only when the emoji file is already on disk; a cell still downloading
	 * ignores long presses. Returning true marks the long press as consumed, so no click follows
	 * it.
	 */
	private class LongClickUsrEmojiListener implements OnLongClickListener{

		private UsrEmojiInfo mUsrEmojiInfo;
		
		private LongClickUsrEmojiListener(UsrEmojiInfo mUsrEmojiInfo) {
			this.mUsrEmojiInfo = mUsrEmojiInfo;
		}

		@Override
		public boolean onLongClick(View v) {
			try {
                String emojiName = mUsrEmojiInfo.getEmojiName();

				File emojiFile = GetDataFromServer.checkEmojiFile(mActivity, emojiName);
				if (emojiFile.exists()) {
					GifWindowDialog mGifWindowDialog = new GifWindowDialog(mActivity);
					mGifWindowDialog.setGifWindowDialogListener(new MyGifWindowDialogListener(mUsrEmojiInfo));
					mGifWindowDialog.setRefreshEmojiList(mRefreshEmojiList);
					mGifWindowDialog.showDialog(mUsrEmojiInfo, emojiFile, mUsrEmojiInfo.getEmojiType(), emojiName);
				}

			} catch (Exception ignored) {}

			return true;
		}
		
	}

	/**
	 * Called by the activity with the image picked from the album; it opens ProcessImgDialog in
	 * emoji mode, and the edited result comes back to MyCropViewListener.confirm.
	 */
	private class MyAddUsrEmojiListener implements AddUsrEmojiListener {
		@Override
		public void addEmoji(Bitmap bmp) {
			try {
				ProcessImgDialog mProcessImgDialog = new ProcessImgDialog(mActivity);
				mProcessImgDialog.setShowBurnLyt(false);
				mProcessImgDialog.setSimpleImgMode(true);
				mProcessImgDialog.setBitmap(bmp);
				mProcessImgDialog.setEmojiMode();
				mProcessImgDialog.setAddEmojiListener(new MyCropViewListener());
				mProcessImgDialog.showDialog(null, MyParamsUtil.RC_OPEN_ALBUM_FOR_EMOJI, false);
			} catch (Exception ignored) {}
		}
	}

	private class MyCropViewListener implements ImgProcessBtnListener {

		@Override
		public void close() {

		}

		/**
		 * Closes the album, limits the longer side of the image to MAX_EMOJI_LENGTH and hands the
		 * bitmap to a worker thread that runs addEmoji; a null image is ignored.
		 */
		@Override
		public void confirm(Bitmap img) {
			try {
				if(img!=null) {
					int bmpW = img.getWidth();
					int bmpH = img.getHeight();

					int shortL = Math.min(bmpW, bmpH);
					int longL = Math.max(bmpW, bmpH);

					if (mAlbumDialog!=null) {
						mAlbumDialog.dismissDialogDelay(R.style.dialogWindowAnim7, 10);
					}

					// scale down so that the longer side is at most MAX_EMOJI_LENGTH
					if (longL>MAX_EMOJI_LENGTH) {
						// An 800 x 600 image gives rate 400 / 800 = 0.5 and becomes 400 x 300; a
						// 300 x 200 image is not scaled.
						float rate = (float)MAX_EMOJI_LENGTH/longL;
						Matrix mt = new Matrix();
						mt.setScale(rate, rate);
						Bitmap scaledImg = Bitmap.createBitmap(img, 0,0,bmpW, bmpH, mt,true);
						// The original is recycled here, so only the scaled copy may be used after
						// this point.
						img.recycle();
						new Thread(new AddImgEmojiRunnable(UsrEmojiViewAdapter.this, scaledImg)).start();
					} else {
						new Thread(new AddImgEmojiRunnable(UsrEmojiViewAdapter.this, img)).start();
					}
				}
			} catch (Exception ignored) {}
		}

		@Override
		public void close(String content , String topic , boolean canDownload, ShareImgDialog.ShareLocationInfo slInfo, ShareImgDialog.ShareNearbyInfo mShareNearbyInfo) {}
	}
	
	/**
	 * Carries the final emoji bitmap to addEmoji on a worker thread, keeping network and upload
	 * work off the UI thread.
	 */
	private static class AddImgEmojiRunnable implements Runnable{
		private WeakReference<UsrEmojiViewAdapter> reference;
		private Bitmap bmp;
		
		AddImgEmojiRunnable(UsrEmojiViewAdapter mAdapter,Bitmap bmp) {
			reference = new WeakReference<>(mAdapter);
			this.bmp = bmp;
		}
		
		@Override
		public void run() {
			UsrEmojiViewAdapter mAdapter = reference.get();
			mAdapter.addEmoji(bmp);
		}
		
	}

	/**
	 * Implemented by MyAddUsrEmojiListener and registered with the activity in the constructor.
	 */
	public interface AddUsrEmojiListener{
		void addEmoji(Bitmap bmp);
	}
	
	/**
	 * Receives the emoji to send, from a cell tap or from the GIF dialog's send action; while it
	 * is null, both do nothing.
	 */
	private UsrEmojiListener mEmojiListener = null;
	public void setEmojiListener(UsrEmojiListener mEmojiListener){
		this.mEmojiListener = mEmojiListener;
	}
	public interface UsrEmojiListener{
		void click(UsrEmojiInfo mEmojiInfo);
	}
	
}
