/*
 * Binds chat messages found by a search to rows of a list, one message per row. Each row shows the
 * sender's display name, the formatted receive time, the message text with every match of the
 * current keyword coloured, and a round sender icon. The icon comes from a local file if there is
 * one; otherwise a worker thread downloads it, posts it back through a per-row handler and caches
 * it to disk. Each ImageView's tag holds the icon name it should show, so a late download never
 * lands on a row that was recycled for another user. Clicks on a row open a result dialog, the
 * user info dialog or the user's home page.
 */
package com.community.appointment;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.SearchMsgDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchGroupMsgAdapter extends BaseAdapter {
    private String myPhone = "";
    private MyActivityInfo myActivityInfo = null;
	private ArrayList<ActivityMsgInfo> mData;
	private CommunityActivity mActivity;

	private int screenWidth = 0;
	private int screenHeight = 0;
	private int titleH = 0;
	private int titleMarginTop = 0;
	private int navigationBarH = 0;
	private int mImgvwUserIconL = 0;
	private int iconImgL = 0;

	/**
	 * Replaced in the constructor by refreshTodayInfo; if that lookup throws, this initial value
	 * stays and is what the time formatting compares against.
	 */
	private String today = "20450101";
    private String keyWord = "";

	public SearchGroupMsgAdapter(CommunityActivity activity,
								 ArrayList<ActivityMsgInfo> data,
								 MyActivityInfo myActivityInfo) {
		mActivity = activity;
		screenWidth = activity.screenWidth;
		screenHeight = activity.screenHeight;
		titleH = activity.titleH;
		titleMarginTop = activity.titleMarginTop;
		navigationBarH = activity.navigationBarH;
		myPhone = activity.mUserPhone;
		mData = data;
		mImgvwUserIconL = mActivity.mImgvwMyUserIconL;
		// Icon side is 8.8% of screen width, truncated: on a 1080 px screen this is 95 px. It
		// sizes both the row's ImageView and the rounded bitmaps.
		iconImgL = (int) (screenWidth * 0.088f);
		this.myActivityInfo = myActivityInfo;
		// The no-argument Handler constructor binds to the current thread's Looper, so the adapter
		// must be built on a thread that has one (normally the UI thread); the click listeners
		// post their delayed work through it.
		myHandler = new MyHandler(this);
		refreshTodayInfo();
	}
	/**
	 * Public so callers can re-read today's reference value later; a failed lookup keeps the
	 * previous value instead of breaking the adapter.
	 */
	public void refreshTodayInfo() {
	    try {
            today = ChatInfoLocalHelper.getTodayInfo(mActivity,myPhone);
        } catch (Exception e) {
        }
	}

    /**
     * Holds the adapter only weakly and forwards messages only while the adapter is still
     * reachable; exceptions from handling are swallowed.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SearchGroupMsgAdapter> reference;

        MyHandler(SearchGroupMsgAdapter reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                SearchGroupMsgAdapter mAdapter = reference.get();
                if (mAdapter != null){
                    mAdapter.handleMy(msg);
                }
            }catch (Exception e) {
            }
        }
    }

    private Handler myHandler;
    private void handleMy(Message msg){
    }

    private SearchGroupMsgDialog.RefreshSearchEventMsgListener mRefreshSearchEventMsgListener;
    public void setRefreshSearchEventMsgListener (SearchGroupMsgDialog.RefreshSearchEventMsgListener listener){
        mRefreshSearchEventMsgListener = listener;
    }

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable ids; the position itself is returned.
		return position;
	}

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Standard view-holder reuse: an inflated row carries its MyHolder as its tag, so the
		// lookups and sizing below run once per inflated view, not once per bind.
		MyHolder mMyHolder = null;
		if(convertView!=null){
			mMyHolder = (MyHolder)convertView.getTag();
		}
		else{
			mMyHolder = new MyHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_search_chat_msg, null);
			// All sizes scale with screen width; for 1080 px the container gets 91 px side
			// margins, a 97 px top margin and a 16 px bottom margin.
			int margin = (int) (screenWidth * 0.085f);
			mMyHolder.container = (LinearLayout)convertView.findViewById(R.id.item_search_chat_msg_container);
			ViewGroup.MarginLayoutParams ps = (ViewGroup.MarginLayoutParams) mMyHolder.container.getLayoutParams();
			ps.setMargins(margin, (int)(screenWidth * 0.09f),
					margin, (int)(screenWidth * 0.015f));
			mMyHolder.container.setLayoutParams(ps);
			mMyHolder.container.setClickable(true);

			float txtSize = 0;
			// Text size levels 1, 2 and 3 map to growing fractions of width; any other value uses
			// the largest. For example, level 2 on a 1080 px screen gives 39.42 px.
			if(MyApplication.appTxtSize == 1){
				txtSize = screenWidth * 0.03450f;
			}
			else if(MyApplication.appTxtSize == 2){
				txtSize = screenWidth * 0.03650f;
			}
			else if(MyApplication.appTxtSize == 3){
				txtSize = screenWidth * 0.03850f;
			}
			else{
				txtSize = screenWidth * 0.04250f;
			}
			int txtPadLeft = (int) (screenWidth * 0.028f);
			int txtPadTop = (int) (screenWidth * 0f);
			mMyHolder.contentTxt = (TextView)convertView.findViewById(R.id.item_search_chat_msg_content);
			mMyHolder.contentTxt.setPadding(txtPadLeft, (int)(screenWidth * 0.038f),
					(int)(screenWidth * 0.035f), txtPadTop);
			mMyHolder.contentTxt.setLineSpacing(screenWidth * 0.018f, 1.0f);
			mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

			mMyHolder.iconImg = (ImageView)convertView.findViewById(R.id.item_search_chat_msg_usr_icon);

			mMyHolder.usrNameTxt = (TextView)convertView.findViewById(R.id.item_search_chat_msg_usr_name);
			mMyHolder.usrNameTxt.setPadding(txtPadLeft, txtPadTop, 0, 0);
			mMyHolder.usrNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.031f);
			mMyHolder.usrNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			mMyHolder.recTsTxt = (TextView)convertView.findViewById(R.id.item_search_chat_msg_ts);
			mMyHolder.recTsTxt.setPadding((int)(screenWidth * 0.022f), txtPadTop, 0, 0);
			mMyHolder.recTsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.028f);

			ps = (ViewGroup.MarginLayoutParams) mMyHolder.iconImg.getLayoutParams();
			ps.width = iconImgL;
			ps.height = iconImgL;
			ps.leftMargin = 0;
			mMyHolder.iconImg.setLayoutParams(ps);
			// An empty tag cannot equal a real icon name, so the first bind of a fresh row always
			// goes through the icon load below.
			mMyHolder.iconImg.setTag("");

            mMyHolder.end = convertView.findViewById(R.id.item_search_chat_msg_end);
            ViewGroup.LayoutParams lp = mMyHolder.end.getLayoutParams();
            // The spacer is half a screen width tall and, per the check below, is shown only on
            // the final row.
            lp.height = (int)(screenWidth*0.5f);
            mMyHolder.end.setLayoutParams(lp);

			convertView.setTag(mMyHolder);
		}

        //ListView的最后一条item要显示空白
        if(position==mData.size()-1){
            mMyHolder.end.setVisibility(View.VISIBLE);
        }
        else{
            mMyHolder.end.setVisibility(View.GONE);
        }

		ActivityMsgInfo info = mData.get(position);
		MyUserInfo myUserInfo = info.getUser();

		//设置群名片
		String usrPhone = myUserInfo.getPhone();
		String nickName = myUserInfo.getNickName();
        String nameInGroup = myUserInfo.getNameInGroup();
        // Own messages show the in-group name, falling back to the nickname. Other senders show
        // the locally stored remark first, then the in-group name, then the nickname. All three
        // strings must be non-null, since isEmpty is called on them.
        if(usrPhone.equals(myPhone)){
            mMyHolder.usrNameTxt.setText((nameInGroup.isEmpty())? nickName:nameInGroup);
        }
        else{
			String remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity,myPhone,usrPhone);
            mMyHolder.usrNameTxt.setText(remark.isEmpty()?(nameInGroup.isEmpty()?nickName:nameInGroup):remark);
        }

		String ts = String.valueOf(info.getRecTs());
		// The receive timestamp is formatted relative to the stored today value, so refreshing
		// today changes how older times read.
		String reciveTime = MyDateUtil.transferTimeFormate1(ts,today,true,true);
		mMyHolder.recTsTxt.setText(reciveTime);

        try{
            String word = keyWord;//高亮关键字搜索
            // The keyword is quoted, so characters such as "(" or "*" are matched as literal
            // text. If highlighting throws, the catch below shows the message unhighlighted.
            Pattern pattern = Pattern.compile(Pattern.quote(word));
            String contentStr = info.getMsg();
            Matcher matcher = pattern.matcher(contentStr);
            SpannableString spannableString = new SpannableString(contentStr);
            // Each match found is coloured over its exact range; for keyword "ab" in "abcab" the
            // spans cover 0–2 and 3–5. An empty keyword only matches zero-length positions, so no
            // visible text is coloured.
            while (matcher.find()){
                spannableString.setSpan(new ForegroundColorSpan
                                (0xFF5599EE), matcher.start(), matcher.end(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            mMyHolder.contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
            mMyHolder.contentTxt.setText(spannableString);
        }catch (Exception e){
            mMyHolder.contentTxt.setText(info.getMsg());
        }

		String iconName = myUserInfo.getIconName();
		myUserInfo.getIconUrl();
		//设置左边用户头像
		if(!iconName.equals(mMyHolder.iconImg.getTag())||mMyHolder.iconImg.getDrawable()==null){
			mMyHolder.iconImg.setTag(iconName);
			// Clearing the old image keeps the previous user's icon from showing while loading. It
			// also leaves getDrawable null, which handleMyIcon requires before it applies a
			// downloaded bitmap.
			MyBitmapUtil.setImageViewNull(mMyHolder.iconImg);
            Bitmap mBmp = null;
			try{
				// The ".usrIcon" prefix plus icon name is the same cache file name runGetIcon
				// writes to, so a downloaded icon is read from disk on later binds.
				mBmp = HandleLocalBitmap.readImgFile(mActivity,(".usrIcon"+iconName));
            }catch (Exception e) {}

			if(mBmp!=null){
				mMyHolder.iconImg.setImageBitmap(MyBitmapUtil.getRoundIcon(mBmp, iconImgL));
			}
			else{
				// A fresh handler per fetch is created here on the UI thread and remembers which
				// view and icon name the result is for.
				MyIconHandler mMyIconHandler = new MyIconHandler(mMyHolder.iconImg,iconName,this);
				new Thread(new GetIconImageRunnable(mMyHolder.iconImg,mMyIconHandler,myUserInfo,this)).start();
			}
		}

		// Listeners are rebuilt on each bind so they capture this position's message rather than
		// the one a recycled row showed before.
		ItemClickListener mItemClickListener = new ItemClickListener(info);
		mMyHolder.container.setOnClickListener(mItemClickListener);
        mMyHolder.contentTxt.setOnClickListener(mItemClickListener);
        mMyHolder.recTsTxt.setOnClickListener(mItemClickListener);

		IconClickListener mIconClickListener = new IconClickListener(info);
		mMyHolder.iconImg.setOnClickListener(mIconClickListener);
        NameClickListener mNameClickListener = new NameClickListener(info);
        mMyHolder.usrNameTxt.setOnClickListener(mNameClickListener);

		return convertView;
	}

    /**
     * Not used by the adapter itself; it is forwarded to each result dialog opened by
     * ItemClickListener.
     */
    private ActivityMsgAdapter.RefreshActivityMsgListener refreshActivityMsgListener = null;
    public void setRefreshActivityMsgListener(ActivityMsgAdapter.RefreshActivityMsgListener listener){
        refreshActivityMsgListener = listener;
    }

    private ActivityMsgDialog.QuoteListener myQuoteListener = null;
    public void setQuoteListener(ActivityMsgDialog.QuoteListener listener) {
        myQuoteListener = listener;
    }

	/**
	 * Opens a result dialog for the message's local id; the activity info and all three listeners
	 * are set before showDialog so the dialog has them when it appears.
	 */
	private class ItemClickListener implements View.OnClickListener{
		private ActivityMsgInfo info;

		ItemClickListener(ActivityMsgInfo info) {
			this.info = info;
		}
		@Override
		public void onClick(View arg0) {
		    try {
                SearchEventMsgResultDialog dialog = new SearchEventMsgResultDialog(mActivity);
                dialog.setMyActivityInfo(myActivityInfo);
                dialog.setRefreshActivityMsgListener(refreshActivityMsgListener);
				dialog.setQuoteListener(myQuoteListener);
				dialog.setRefreshSearchEventMsgListener(mRefreshSearchEventMsgListener);
                dialog.showDialog(info.getlocalId());
            } catch (Exception e) {}
		}
	}

	/**
	 * Vibrates, then shows the sender's info dialog 50 ms later through myHandler rather than
	 * doing it inside the click callback.
	 */
	private class IconClickListener implements View.OnClickListener{
		private ActivityMsgInfo info;

		IconClickListener(ActivityMsgInfo info) {
			this.info = info;
		}
		@Override
		public void onClick(View arg0) {
			try {
				new VibratorUtil(mActivity).startVibrator();
				class MyRunnable implements Runnable {
					ActivityMsgInfo info;
					MyRunnable(ActivityMsgInfo info){
						this.info = info;
					}
					@Override
					public void run() {
						showUsrDialog(info);
					}
				}
				myHandler.postDelayed(new MyRunnable(info), 50);
			} catch (Exception e) {}
		}
	}

    private SearchMsgDialog.SearchDialogListener mSearchDialogListener;
    public void setSearchDialogListener(SearchMsgDialog.SearchDialogListener listener) {
        mSearchDialogListener = listener;
    }

	/**
	 * The dialog is built for the sender's phone with fixed mode arguments, given the sender's
	 * province and city, and offered a chat button; any failure is swallowed and no dialog
	 * appears.
	 */
	private void showUsrDialog(ActivityMsgInfo info){
		try {
			MyUserInfo myUserInfo = info.getUser();
			final UsrInfoDialog mUsrInfoDialog = new UsrInfoDialog(mActivity,myUserInfo.getPhone(),1,"",0);
			mUsrInfoDialog.setProvinceAndCity(myUserInfo.getProvince(),myUserInfo.getCity());
			mUsrInfoDialog.setShowChatBtn();
			mUsrInfoDialog.showDialog();
		} catch (Exception e) {}
	}

    /**
     * Vibrates, then after 50 ms opens the sender's home page without animation, using the
     * sender's phone and nickname.
     */
    private class NameClickListener implements View.OnClickListener{
        private ActivityMsgInfo info;

        NameClickListener(ActivityMsgInfo info) {
            this.info = info;
        }
        @Override
        public void onClick(View arg0) {
            try {
                new VibratorUtil(mActivity).startVibrator();
                class MyRunnable implements Runnable {
                    ActivityMsgInfo info;
                    MyRunnable(ActivityMsgInfo info){
                        this.info = info;
                    }
                    @Override
                    public void run() {
                        MyUserInfo myUserInfo = info.getUser();
                        mActivity.showSubViewHomePageWithoutAnim(myUserInfo.getPhone(),myUserInfo.getNickName(),0,false,8192);
                    }
                }
                myHandler.postDelayed(new MyRunnable(info), 50);
            } catch (Exception e) {}
        }
    }

	/**
	 * Carries the target view and the icon name requested for it; if the adapter has been
	 * collected, the delivered bitmap is dropped.
	 */
	private static class MyIconHandler extends Handler {
		private ImageView iconImg = null;
		private String iconName = "";
        private WeakReference<SearchGroupMsgAdapter> reference;

        MyIconHandler(ImageView iconImg, String iconName, SearchGroupMsgAdapter reference) {
			this.iconImg = iconImg;
			this.iconName = iconName;
            this.reference = new WeakReference<>(reference);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            SearchGroupMsgAdapter mAdapter = reference.get();
            if(mAdapter != null){
                mAdapter.handleMyIcon(iconImg, iconName, msg);
            }
        }
    }

	/**
	 * Applies the bitmap only if the view still expects this icon name and has no image yet;
	 * otherwise the row was rebound, or already filled, and the result is discarded. The new
	 * drawable then fades in from alpha 0 to 255 over 255 ms.
	 */
	private void handleMyIcon(ImageView iconImg, String iconName, Message msg){
		try {
			if(iconName.equals(iconImg.getTag())&&iconImg.getDrawable()==null){
				iconImg.setImageBitmap((Bitmap)msg.obj);
				ObjectAnimator fadeInAnimator = ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha",0, 255);
				fadeInAnimator.setDuration(255);
				fadeInAnimator.start();
			}
		} catch (Exception e) {}
	}

	/**
	 * Runs on a plain worker thread and keeps only a weak adapter reference, so a collected
	 * adapter skips the download entirely.
	 */
	private static class GetIconImageRunnable implements Runnable {
		private ImageView imgVw = null;
		private MyUserInfo myUserInfo = null;
		private Handler mMyIconHandler = null;
        private WeakReference<SearchGroupMsgAdapter> reference;

        GetIconImageRunnable(ImageView imgVw, Handler mMyIconHandler, MyUserInfo myUserInfo,
                             SearchGroupMsgAdapter reference) {
			this.imgVw = imgVw;
			this.mMyIconHandler = mMyIconHandler;
			this.myUserInfo = myUserInfo;
            this.reference = new WeakReference<>(reference);
		}
		@Override
		public void run() {
            SearchGroupMsgAdapter mAdapter = reference.get();
            if(mAdapter != null){
                mAdapter.runGetIcon(imgVw,mMyIconHandler,myUserInfo);
            }
        }
    }

	/**
	 * The download happens only if the view still expects this icon and a network is available.
	 * The URL gets an image-processing query asking the server for a square fill-resize of
	 * mImgvwUserIconL, quality 100, in webp; with 120 this reads "w_120,h_120".
	 */
	private void runGetIcon(ImageView imgVw,Handler mMyIconHandler,MyUserInfo myUserInfo){
		try {
		    String iconImgName = myUserInfo.getIconName();
			if(iconImgName.equals(imgVw.getTag())&&MyNetWorkUtil.isNetworkAvailable(mActivity)){
				String url = myUserInfo.getIconUrl();
				String fileType = "webp";
				url += "?x-bce-process=image/resize,m_fill,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL+"/quality,q_100/format,f_"+fileType;
				Bitmap mIconBmp;
				mIconBmp = GetDataFromServer.getImageFromServer(url,mImgvwUserIconL);
				if(mIconBmp!=null){
					Message msg = new Message();
					// Rounding works on a mutable copy, so the unrounded download is what is
					// written to the cache afterwards; the rounded icon is sized to iconImgL.
					msg.obj = MyBitmapUtil.getRoundIcon(mIconBmp.copy(mIconBmp.getConfig(),true), iconImgL);
					mMyIconHandler.sendMessage(msg);

                    // Saved as WEBP under the same ".usrIcon" name getView reads, so later binds
                    // of this icon skip the network.
                    HandleLocalBitmap.writeImgFile(mActivity,".usrIcon"+iconImgName,mIconBmp, Bitmap.CompressFormat.WEBP);
                }
			}
		} catch (Exception e) {}
	}

	/**
	 * Holds the views looked up once when a row is inflated; it is stored as the row's tag and
	 * read back on reuse.
	 */
	private final class MyHolder{
		public LinearLayout container;
        public View end;
		public ImageView iconImg;
        public TextView contentTxt;
		public TextView usrNameTxt;
		public TextView recTsTxt;
	}
}
