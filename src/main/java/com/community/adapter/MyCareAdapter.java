/*
 * Binds the rows of a followed-users list in one of two modes, the main follow list
 * (FROM_MAIN_CARE) or the search-follow list (FROM_SEARCH_CARE), chosen once in the constructor.
 * getView reads each item's type: type 0 gets a fresh search-entry button row, and type 1 gets a
 * user row whose views are cached in a MyCareHolder kept in the view tag and sized as fractions of
 * the screen width. An avatar comes from the local ".usrIcon" file cache when present; otherwise
 * GetIconImageRunnable downloads it on a new thread and posts it through MyCmnyLstvwItmHandler,
 * which applies it only if the row's iconFlag text still names that icon. Taps, long presses and
 * chat clicks hand off to CommunityActivity, and the two share the activity's per-mode "item
 * popped left" flag through getIsCareItemLeftPop/setIsCareItemLeftPop.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.chat.ChatDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.SearchFollowDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCareItemInfo;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyCareAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so the caller's changes show up after
	 * notifyDataSetChanged. A copy-on-write list lets another thread swap items without breaking
	 * iteration, but get(position) can still throw if the list shrank between getCount and
	 * getView.
	 */
	private CopyOnWriteArrayList<MyCareItemInfo> mData;
	/**
	 * The mode constants pick the background rules, the end-image rule, the listener targets and
	 * the codes 4 (main) or 5 (search) passed to CommunityActivity.
	 */
	public static final int FROM_MAIN_CARE = 1;
	public static final int FROM_SEARCH_CARE = 2;
	private int	from = FROM_MAIN_CARE;
	private String myPhoneStr;
	private String today = "20450101";
	private int screenWidth;
	private CommunityActivity mCommunityActivity;
	private SearchFollowDialog mSearchFollowDialog = null;
	/**
	 * Side length asked of the server for avatars and used to round downloaded icons; cached icons
	 * are rounded to myCareIconL instead.
	 */
	private int mImgvwUserIconL;
	private int marginH;
	private int mImgvwFilmMarginW;
	private int mImgvwFilmMarginH;
	private int firstCareContentLytMT;
	private int myCareIconL;
	private int navigationBarH;
	public MyCareAdapter(CommunityActivity activity,CopyOnWriteArrayList<MyCareItemInfo> data, int fromType){
		myPhoneStr = activity.mUserPhone;
		mCommunityActivity = activity;
		mData = data; 
		mImgvwUserIconL = mCommunityActivity.mImgvwMyUserIconL;
		mImgvwFilmMarginW = mCommunityActivity.mImgvwFilmMarginW;
		mImgvwFilmMarginH = mCommunityActivity.mImgvwFilmMarginH;
		screenWidth =  mCommunityActivity.screenWidth;
		// One percent of the screen width, raised to at least 4 px: a 1080 px screen gives 10, and
		// a 360 px screen gives 3, which becomes 4.
		marginH = (int)(screenWidth * 0.01);
		marginH = marginH>=4?marginH:4;
		from = fromType;
		// Extra top offset used only for the cancel button of the first row in search mode, 19 px
		// on a 1080 px screen.
		firstCareContentLytMT = (int)(screenWidth * 0.018);
		// Avatar side of a user row, 10% of the width, so 108 px at 1080.
		myCareIconL = (int)(screenWidth * 0.1F);
		// Added to the bottom margin of the long-press dialog so its option stays above the
		// navigation bar.
		navigationBarH = activity.navigationBarH;
	}
	@Override
	public int getCount() {
		// A null list shows no rows, so getItem and getView are never asked for a position.
		return mData==null?0:mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids shift when items are inserted or removed.
		return position;
	}
	
	/**
	 * View cache for one user row, stored as the row's tag. userShowingName remembers the text now
	 * in nicknameTxt so an unchanged name is not set again, and iconFlag's text names the icon the
	 * row is showing or loading.
	 */
	private final class MyCareHolder{
		public RelativeLayout myCareContentLyt;
		public Button myCareBtn;
		public ImageView myCareIcon;
		public TextView nicknameTxt;
		public TextView mutualFollow;
		public TextView careMeCountTxt;
		public TextView careMeTxt;
		public TextView belikedCountTxt;
		public TextView belikedTxt;
		public TextView workCountTxt;
		public TextView workTxt;
		public TextView iconFlag;
		public ImageView myCareEndImg;
		public TextView mUpdateTimeTxt;
		public String userShowingName = "";
		public ImageView verifyImg;
		public Button cancelCareBtn;
		
		public View pushFlagVw;
		public ImageView chatImgVw;
		public String careUserPhone = "";
		public String workCountStr = "";
		public LinearLayout levelLyt;
		public TextView levelTxt;
		public LinearLayout fansInfoLyt;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item type 1 is a care row and type 0 is the search-entry row. Any other type returns
		// convertView as passed in, which may be null. An exception while binding returns
		// convertView, or an empty view when none was passed in.
		try {
			MyCareItemInfo mMyCareItemInfo = mData.get(position);
			if(mMyCareItemInfo.getItemType()==1){
				 convertView = getMyCareItem(convertView,position);
			} else if(mMyCareItemInfo.getItemType()==0){
				// The search-entry row ignores convertView and is inflated new each time; it
				// carries no tag, so a recycled one never passes the holder check in
				// getMyCareItem.
				convertView = getSearchCareItem();
			}
		} catch(Exception e) {
			if(convertView==null) {
				convertView = new View(mCommunityActivity);
			}
		}
        return convertView;
	}
	
	public void setToday(String value) {
		today = value;
	}
	
	public String getToday() {
		return today;
	}
	
	/**
	 * Sizes everything from screenWidth. On a 1080 px screen the button is 86 px high, with 514 px
	 * of left padding that pushes its text past the middle. The icon beside it is an 86 px square
	 * with 28 px padding on each side.
	 */
	private View getSearchCareItem() {
		View convertView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_search_care_item, null);
		
		// Zero factor, so the button height and the icon top margin gain nothing from it.
		int buttonMT = (int)(screenWidth * 0F);
        int searchLineMT = (int)(screenWidth * 0.004F);
        int myBtnH = (int)(screenWidth * 0.08F);
        int myBtnW = screenWidth - mImgvwFilmMarginW;
        int myBtnPL = (int)(screenWidth * 0.476F);
        float textSize = screenWidth * 0.03F;
        
        Button mCmnyMyCareBtn = (Button) convertView.findViewById(R.id.commty_my_search_care_btn);
		MarginLayoutParams myCareBtnParams = (MarginLayoutParams) mCmnyMyCareBtn.getLayoutParams();
		myCareBtnParams.width = myBtnW;
		myCareBtnParams.height = myBtnH + buttonMT;
		myCareBtnParams.setMargins(0,0,0,0);
		mCmnyMyCareBtn.setLayoutParams(myCareBtnParams);
		mCmnyMyCareBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mCmnyMyCareBtn.setPadding(myBtnPL, 0, 0, 0);
		// The touch listener added below returns false, so this click still fires after the
		// keyboard is hidden on touch-down.
		mCmnyMyCareBtn.setOnClickListener(new OnSearchCareListener());
		
		 int searchIconP = (int)(myBtnH * 0.33F);
		 ImageView searchIcon = (ImageView)convertView.findViewById(R.id.commty_my_search_care_icon);
		 MarginLayoutParams searchIconParams = (MarginLayoutParams) searchIcon.getLayoutParams();
		 searchIconParams.width = myBtnH;
		 searchIconParams.height = myBtnH;
		 searchIconParams.setMargins(0,buttonMT,0,0);
		 searchIcon.setLayoutParams(searchIconParams);
		 searchIcon.setPadding(searchIconP, searchIconP, searchIconP, searchIconP);
		
		 MyTouchListener mMyTouchListener = new MyTouchListener();
		 mCmnyMyCareBtn.setOnTouchListener(mMyTouchListener);
		 
		 View bottomLine = convertView.findViewById(R.id.commty_my_search_care_line);
		 MarginLayoutParams bottomLineParams = (MarginLayoutParams) bottomLine.getLayoutParams();
		 // The divider height is a fixed 7 px rather than a fraction of the width.
		 bottomLineParams.height = 7;
		 bottomLineParams.width = myBtnW;
		 bottomLineParams.setMargins(0,0,0,0);
		 bottomLine.setLayoutParams(bottomLineParams);
		
		return convertView;
	}
	
	/**
	 * Two phases. The else branch inflates a row and sets size-only properties once, then stores
	 * the holder in the tag. The code after the if/else runs on every bind and sets everything
	 * that depends on the item or position, so any per-item state left out of that second part
	 * would stay stale on recycled rows.
	 */
	private View getMyCareItem(View convertView, int position) {
		long updateRecTs;
		String careUserPhone;
		int positionInMain;
		String remarkStr;
		String myRemarkStr;
		String careUserNickname;
        MyCareHolder mMyCareHolder = null;
        MyCareItemInfo myCareItemInfo = mData.get(position);
        careUserPhone = myCareItemInfo.getPhone();
        remarkStr = myCareItemInfo.getRemark();
        careUserNickname = myCareItemInfo.getNickName();
        positionInMain = myCareItemInfo.getPositionInMain();
        updateRecTs = myCareItemInfo.getRecUpdateTs();
        // Row height is 21% of the width, 226 px on a 1080 px screen; the cancel button and the
        // search-mode margins are centred against it.
        int myCareBtnH = (int)(screenWidth * 0.21F);
        int marginW = mImgvwFilmMarginW / 2;
        // Reuses the holder only when the tag really is a MyCareHolder, so a recycled search-entry
        // row, which has no tag, is replaced by a freshly inflated user row.
        if((convertView!=null)&&(convertView.getTag()!=null)&&(convertView.getTag() instanceof MyCareHolder)){
			mMyCareHolder = (MyCareHolder) convertView.getTag();
        } else{
        	float cancelTextSize = screenWidth * 0.027F;
        	mMyCareHolder = new MyCareHolder();
			convertView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_care_item, null);
			// Button text starts past the avatar: 108 + 77 = 185 px at 1080.
			int myCareBtnTextPL = myCareIconL + (int)(screenWidth * 0.072F); 
			mMyCareHolder.myCareContentLyt = (RelativeLayout) convertView.findViewById(R.id.commty_my_care_icon_content_lyt);
			MarginLayoutParams myCareContentLytMParams = (MarginLayoutParams) mMyCareHolder.myCareContentLyt.getLayoutParams();
			myCareContentLytMParams.width = (int)(screenWidth * 0.93F);
			myCareContentLytMParams.setMargins(0, 0, 0, (int)(screenWidth * 0.015F));
			mMyCareHolder.myCareContentLyt.setLayoutParams(myCareContentLytMParams);
			
			int myCareBtnTextPT = (int)(myCareBtnH * 0.286F);
			int cancelCareBtnW = (int)(screenWidth * 0.143F);
			int cancelCareBtnH = (int)(screenWidth * 0.082F);
			// Centres the cancel button vertically in the row, then adds marginH: at 1080 the
			// button is 88 px high, so (226 - 88) / 2 + 10 = 79.
			int cancelCareBtnMH = (myCareBtnH - cancelCareBtnH) / 2 + marginH;
			mMyCareHolder.cancelCareBtn = (Button)convertView.findViewById(R.id.commty_my_care_icon_cancel_btn);
			MarginLayoutParams cancelCareBtnParams = (MarginLayoutParams) mMyCareHolder.cancelCareBtn.getLayoutParams();
			cancelCareBtnParams.width = cancelCareBtnW;
			cancelCareBtnParams.height = cancelCareBtnH;
			cancelCareBtnParams.setMargins(0,cancelCareBtnMH,marginW + 8,0);
			mMyCareHolder.cancelCareBtn.setLayoutParams(cancelCareBtnParams);
			mMyCareHolder.cancelCareBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, cancelTextSize);
			mMyCareHolder.cancelCareBtn.setGravity(Gravity.CENTER);
			
			mMyCareHolder.myCareBtn =  (Button) convertView.findViewById(R.id.commty_my_care_btn);
			int myCareBtnW = (int)(screenWidth * 0.92F);
			MarginLayoutParams myCareBtnParams = (MarginLayoutParams) mMyCareHolder.myCareBtn.getLayoutParams();
			myCareBtnParams.width = myCareBtnW;
			myCareBtnParams.height = myCareBtnH;
			mMyCareHolder.myCareBtn.setLayoutParams(myCareBtnParams);
			mMyCareHolder.myCareBtn.setPadding(myCareBtnTextPL, myCareBtnTextPT, 0, 0);
			mMyCareHolder.myCareBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.03F);
			// The button carries no text itself; name, counts and badges are separate views laid
			// over it.
			mMyCareHolder.myCareBtn.setText("");

			int nameLytML = (int)(screenWidth * 0.19F);
			LinearLayout nameLyt = (LinearLayout)convertView.findViewById(R.id.commty_my_care_nickname_lyt);
			MarginLayoutParams nameLytParams = (MarginLayoutParams)nameLyt.getLayoutParams();
			nameLytParams.setMargins(nameLytML, (int)(screenWidth * 0.055F), 0,0);
			nameLyt.setLayoutParams(nameLytParams);
			
			int nicknamePW = (int)(screenWidth * 0.014F);
			int mutualFollowPH = (int)(screenWidth * 0.006F);
			mMyCareHolder.nicknameTxt = (TextView)nameLyt.findViewById(R.id.commty_my_care_nickname_txt);
			mMyCareHolder.nicknameTxt.setTextColor(0xff555555);
			mMyCareHolder.nicknameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyCareHolder.nicknameTxt.setPadding(0, mutualFollowPH, 0, mutualFollowPH);
			
			mMyCareHolder.mutualFollow = (TextView)nameLyt.findViewById(R.id.commty_my_care_mutual_follow);
			mMyCareHolder.mutualFollow.setTextColor(0xff997777);
			mMyCareHolder.mutualFollow.setBackgroundColor(0x00000000);
			mMyCareHolder.mutualFollow.setPadding((int)(screenWidth * 0.015F),0,(int)(screenWidth * 0.003F),0);
			
			mMyCareHolder.iconFlag =  (TextView)convertView.findViewById(R.id.cmnty_my_care_unique_icon_flag);
			// Starting empty means the first bind always sees a different icon name and loads the
			// avatar.
			mMyCareHolder.iconFlag.setText("");
			
			int myCareIconML = (int)(screenWidth * 0.058F);
			mMyCareHolder.myCareIcon = (ImageView)convertView.findViewById(R.id.commty_my_care_icon_btn);
			MarginLayoutParams myCareIconParams = (MarginLayoutParams) mMyCareHolder.myCareIcon.getLayoutParams();
			myCareIconParams.width = myCareIconL;
			myCareIconParams.height = myCareIconL;
			myCareIconParams.setMargins(myCareIconML, 0, 0, 0);
			mMyCareHolder.myCareIcon.setLayoutParams(myCareIconParams);
			mMyCareHolder.myCareIcon.setPadding(0, 0, 0, 0);		
			// Drops any old click listener; the bind phase sets one for the current item.
			mMyCareHolder.myCareIcon.setOnClickListener(null);
			
			mMyCareHolder.verifyImg = (ImageView)mMyCareHolder.myCareContentLyt.findViewById(R.id.commty_my_care_verified);
			int verifyImgP = (int)(screenWidth * 0.002F);
			MarginLayoutParams verifyImgParams = (MarginLayoutParams) mMyCareHolder.verifyImg.getLayoutParams();
			verifyImgParams.width = (int)(screenWidth * 0.04F);
			verifyImgParams.height = (int)(screenWidth * 0.04F);
			// Offsets the verified badge from the same left margin the avatar uses, so the two
			// stay aligned across screen sizes.
			verifyImgParams.setMargins((int)(screenWidth * 0.074F) + myCareIconML,(int)(screenWidth * 0.046F),0,0);
			mMyCareHolder.verifyImg.setLayoutParams(verifyImgParams);
			mMyCareHolder.verifyImg.setPadding(verifyImgP,verifyImgP,verifyImgP,verifyImgP);	
			
			float updateText = screenWidth * 0.025F;
			mMyCareHolder.mUpdateTimeTxt = (TextView)convertView.findViewById(R.id.commty_my_care_update_time);
			mMyCareHolder.mUpdateTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateText);
			mMyCareHolder.mUpdateTimeTxt.setPadding(0, 0, (int)(screenWidth * 0.045F), 0);
			// The update-time label starts hidden, and the bind phase leaves it that way.
			mMyCareHolder.mUpdateTimeTxt.setVisibility(View.INVISIBLE);
			
			int pushFlagVwL = (int)(screenWidth * 0.02F);
			mMyCareHolder.pushFlagVw = nameLyt.findViewById(R.id.commty_my_care_push_flag);
			MarginLayoutParams pushFlagVwParams = (MarginLayoutParams) mMyCareHolder.pushFlagVw.getLayoutParams();
			pushFlagVwParams.width = pushFlagVwL;
			pushFlagVwParams.height = pushFlagVwL;
			pushFlagVwParams.setMargins((int)(screenWidth * 0.018F), 0, 0, 0);
			mMyCareHolder.pushFlagVw.setLayoutParams(pushFlagVwParams);
			mMyCareHolder.pushFlagVw.setAlpha(0.8F);
			
			int chatImgVwL = (int)(screenWidth * 0.16F);
			// The chat icon is a 172 px square at 1080 with 55 px padding on each side, so the
			// image itself is about 62 px.
			int chatImgVwP = (int)(chatImgVwL * 0.32F);
			mMyCareHolder.chatImgVw = (ImageView)convertView.findViewById(R.id.commty_my_care_chat_imgvw);
			MarginLayoutParams chatImgVwParams = (MarginLayoutParams) mMyCareHolder.chatImgVw.getLayoutParams();
			chatImgVwParams.width = chatImgVwL;
			chatImgVwParams.height = chatImgVwL;
			chatImgVwParams.setMargins(0, 0, 0, 0);
			mMyCareHolder.chatImgVw.setLayoutParams(chatImgVwParams);
			mMyCareHolder.chatImgVw.setPadding(chatImgVwP, chatImgVwP, chatImgVwP, chatImgVwP);	
			mMyCareHolder.chatImgVw.setAlpha(0.6F);
			
			int myCareEndH = (int)(screenWidth * 0.5F);
			int myCareEndPT = (int)(screenWidth * 0.04F);
			int myCareEndPB = (int)(screenWidth * 0.25F);
			mMyCareHolder.myCareEndImg = (ImageView)convertView.findViewById(R.id.commty_my_care_icon_end_img);
			MarginLayoutParams myCareEndParams = (MarginLayoutParams) mMyCareHolder.myCareEndImg.getLayoutParams();
			myCareEndParams.height = myCareEndH;
			myCareEndParams.bottomMargin = (int)(screenWidth * 0.01F);
			mMyCareHolder.myCareEndImg.setLayoutParams(myCareEndParams);
			mMyCareHolder.myCareEndImg.setPadding(0, myCareEndPT, 0, myCareEndPB);
			mMyCareHolder.myCareEndImg.setAlpha(0.35F);
			
			// One listener serves three views; it hides the keyboard and collapses a popped row on
			// touch-down, and returns false so clicks and long clicks still reach their own
			// listeners.
			MyTouchListener mMyTouchListener = new MyTouchListener();
			mMyCareHolder.myCareBtn.setOnTouchListener(mMyTouchListener);
			mMyCareHolder.myCareIcon.setOnTouchListener(mMyTouchListener);
			mMyCareHolder.myCareEndImg.setOnTouchListener(mMyTouchListener);
			
			// These sizes match the smallest text setting and are overwritten on every bind by the
			// appTxtSize tiers further down.
			float careTxtSize1 = screenWidth * 0.029F;
			float careTxtSize2 = screenWidth * 0.028F;
			int mTxtCareP1 = (int)(screenWidth * 0.012F);
			int mTxtCareP2 = (int)(screenWidth * 0.005F);
			int careLytPT = (int)(screenWidth * 0.125F);
			mMyCareHolder.fansInfoLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_careinfo_lyt);
			MarginLayoutParams fansInfoLytParams = (MarginLayoutParams) mMyCareHolder.fansInfoLyt.getLayoutParams();
			fansInfoLytParams.setMargins(nameLytML,careLytPT, 0, 0);
			mMyCareHolder.fansInfoLyt.setLayoutParams(fansInfoLytParams);
				
			TextView iCareTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt1);
			TextView iCareCountTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt2);
			// Of the counter pairs in the shared layout, only the fan count (txt3/txt4) is left
			// visible; the first pair, the liked pair and the work pair are hidden.
			iCareTxt.setVisibility(View.GONE);
			iCareCountTxt.setVisibility(View.GONE);
			mMyCareHolder.careMeCountTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt3);
			mMyCareHolder.careMeTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt4);
			mMyCareHolder.careMeCountTxt.setVisibility(View.VISIBLE);
			mMyCareHolder.careMeCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mMyCareHolder.careMeTxt.setVisibility(View.VISIBLE);
			
			mMyCareHolder.workCountTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_work_count_txt1);
			mMyCareHolder.workTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_work_count_txt2);
			
			mMyCareHolder.belikedCountTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt1);
			mMyCareHolder.belikedTxt = (TextView)mMyCareHolder.fansInfoLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt2);
			mMyCareHolder.belikedCountTxt.setVisibility(View.GONE);
			mMyCareHolder.belikedTxt.setVisibility(View.GONE);
			
			mMyCareHolder.workCountTxt.setVisibility(View.GONE);
			mMyCareHolder.workTxt.setVisibility(View.GONE);
		
			int txtPB = (int)(screenWidth * 0.006F);	
			mMyCareHolder.careMeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize1);
			mMyCareHolder.careMeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize2);
			mMyCareHolder.belikedCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize1);
			mMyCareHolder.belikedTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize2);
			mMyCareHolder.workCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize1);
			mMyCareHolder.workTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize2);
			mMyCareHolder.careMeCountTxt.setPadding(0,0, 0, txtPB);
			mMyCareHolder.careMeTxt.setPadding(mTxtCareP2,0, mTxtCareP2, txtPB);
			mMyCareHolder.belikedTxt.setPadding(mTxtCareP2,0, mTxtCareP1 * 2, 0);
			mMyCareHolder.workCountTxt.setPadding(0,0, mTxtCareP2, 0);
			
			int levelLytML = (int)(screenWidth * 0.012F);
			mMyCareHolder.levelLyt = (LinearLayout) convertView.findViewById(R.id.commty_my_care_level_lyt);
			MarginLayoutParams levelLytParams = (MarginLayoutParams) mMyCareHolder.levelLyt.getLayoutParams();
			levelLytParams.setMargins(levelLytML, 0, 0, 0);
			mMyCareHolder.levelLyt.setLayoutParams(levelLytParams);
			
			// The +4 keeps some padding on narrow screens where the fraction rounds down to almost
			// nothing.
			int levelTxtP = (int)(screenWidth * 0.013F) + 4;
			ImageView levelImg = (ImageView) mMyCareHolder.levelLyt.findViewById(R.id.commty_my_care_level_img);
			mMyCareHolder.levelTxt = (TextView) mMyCareHolder.levelLyt.findViewById(R.id.commty_my_care_level_txt);
			mMyCareHolder.levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,screenWidth * 0.027F);
			mMyCareHolder.levelTxt.setPadding(0, 0, levelTxtP, 0);
			mMyCareHolder.levelTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			int levelImgL = (int)(screenWidth * 0.02F);
			int levelImgMH = (int)(screenWidth * 0.011F) + 4;
			int levelImgML = (int)(screenWidth * 0.01F) + 4;
			int levelImgMR = (int)(screenWidth * 0.004F);
			MarginLayoutParams levelImgParams = (MarginLayoutParams) levelImg.getLayoutParams();
			levelImgParams.width = levelImgL;
			levelImgParams.height = levelImgL;
			levelImgParams.setMargins(levelImgML, levelImgMH, levelImgMR, levelImgMH);
			levelImg.setLayoutParams(levelImgParams);
			// The tag is set only after every holder field is filled, so a reused holder is always
			// complete.
			convertView.setTag(mMyCareHolder);
        }
        // Text sizes come in tiers from MyApplication.appTxtSize: 1, 2 and 3 map to growing
        // fractions, and any other value uses the largest. A 1080 px screen at setting 2 gets
        // 35.64 px names.
        float nameTxtSize;
        if(MyApplication.appTxtSize==1){
        	nameTxtSize = screenWidth * 0.031F;
        } else if(MyApplication.appTxtSize==2){
        	nameTxtSize = screenWidth * 0.033F;
        } else if(MyApplication.appTxtSize==3){
        	nameTxtSize = screenWidth * 0.036F;
        } else{
        	nameTxtSize = screenWidth * 0.038F;
        }
        mMyCareHolder.nicknameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,nameTxtSize);
        
        float mutualTxtSize;
        if(MyApplication.appTxtSize==1){
        	mutualTxtSize = screenWidth * 0.0275F;
        } else if(MyApplication.appTxtSize==2){
        	mutualTxtSize = screenWidth * 0.0285F;
        } else if(MyApplication.appTxtSize==3){
        	mutualTxtSize = screenWidth * 0.030F;
        } else{
        	mutualTxtSize = screenWidth * 0.033F;
        }
        mMyCareHolder.mutualFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX,mutualTxtSize);
        
        float careTxtSize1;
        if(MyApplication.appTxtSize==1){
        	careTxtSize1 = screenWidth * 0.029F;
        } else if(MyApplication.appTxtSize==2){
        	careTxtSize1 = screenWidth * 0.031F;
        } else if(MyApplication.appTxtSize==3){
        	careTxtSize1 = screenWidth * 0.033F;
        } else{
        	careTxtSize1 = screenWidth * 0.034F;
        }
        
        float careTxtSize2;
        if(MyApplication.appTxtSize==1){
        	careTxtSize2 = screenWidth * 0.028F;
        } else if(MyApplication.appTxtSize==2){
        	careTxtSize2 = screenWidth * 0.030F;
        } else if(MyApplication.appTxtSize==3){
        	careTxtSize2 = screenWidth * 0.032F;
        } else{
        	careTxtSize2 = screenWidth * 0.033F;
        }
        mMyCareHolder.careMeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize1);
        mMyCareHolder.careMeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,careTxtSize2);
        
        // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift between
        // verified and unverified users.
        if(myCareItemInfo.getIfVerify()==1&&MyApplication.SHOW_VERIFY_FLAG){
        	mMyCareHolder.verifyImg.setVisibility(View.VISIBLE);
        }else{
        	mMyCareHolder.verifyImg.setVisibility(View.INVISIBLE);
        }
        
        if(myCareItemInfo.getMutualFollow()==1){
        	ViewAnimUtil.setVisibility(mMyCareHolder.mutualFollow,View.VISIBLE);
        }else{
        	ViewAnimUtil.setVisibility(mMyCareHolder.mutualFollow,View.GONE);
        }
        
        // The main list treats position 1 as the top row and a size of 2 as a single row, while
        // the search list uses position 0 and size 1. The top, bottom and middle shapes make
        // consecutive rows read as one rounded block.
        if(from==FROM_MAIN_CARE){
        	 if(mData.size()==2){
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_c);
             }else if(position==1){
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_top);
             }else if(position==mData.size()-1){
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_bottom);
             }else{
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_middle);
             }
        }else {
        	if(mData.size()==1){
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_middle_c);
             } else if(position==0){
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_top);
             }else if(position==mData.size()-1){
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_bottom);
             }else{
                 mMyCareHolder.myCareContentLyt.setBackgroundResource(R.drawable.ellipse_bg_middle);
             }
        }

        mMyCareHolder.myCareContentLyt.setBackgroundColor(0x00000000);
        int giveReward = myCareItemInfo.getGiveReward();
		// The level comes from the item's reward count through NumUtil.getLevel and is shown only
		// when it is above zero and the reward feature flag is on.
		int levellevel = NumUtil.getLevel(giveReward);
		if(levellevel>0&&MyApplication.REWARD_IMG_ENTRANCE) {
			mMyCareHolder.levelLyt.setVisibility(View.VISIBLE);
			mMyCareHolder.levelTxt.setText(String.valueOf(levellevel));
		} else {
			mMyCareHolder.levelLyt.setVisibility(View.GONE);
		}

		mMyCareHolder.careMeCountTxt.setText(NumUtil.transferToWan(myCareItemInfo.getFansCount(),false));
		// The pop flag is one-shot: it is cleared on the item before the 200 ms slide-in from
		// 14.3% of the width to the left (154 px at 1080), and the activity's flag for this mode
		// is reset too, so the next bind does not replay it. Otherwise clearAnimation stops any
		// animation still on a recycled view.
		if(myCareItemInfo.getIsLeft()) {
			myCareItemInfo.setIsLeft(false);
			int moveDis = (int)(screenWidth * 0.143F);
			TranslateAnimation	mTranslateAnimation1 = new TranslateAnimation(-moveDis, 0, 0, 0);
			mTranslateAnimation1.setDuration(200);
			mTranslateAnimation1.setInterpolator(new DecelerateInterpolator());
			mMyCareHolder.myCareContentLyt.startAnimation(mTranslateAnimation1);
			mCommunityActivity.setIsCareItemLeftPop(false,from,-1);
		}else{
			mMyCareHolder.myCareContentLyt.clearAnimation(); 
		}
		
		// A remark stored locally for this user takes priority over the item's remark, and the
		// nickname is shown only when both are empty.
		myRemarkStr = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, careUserPhone);
		if(!myRemarkStr.isEmpty()) {
			remarkStr = myRemarkStr;
 		}
		if(remarkStr.isEmpty()) {
			// Comparing with the cached text skips setText when a recycled row already shows this
			// name.
			if(!mMyCareHolder.userShowingName.equals(careUserNickname)) {
				mMyCareHolder.userShowingName = careUserNickname;
				mMyCareHolder.nicknameTxt.setText(careUserNickname);
            }
		} else {
			if(!mMyCareHolder.userShowingName.equals(remarkStr)) {
				mMyCareHolder.userShowingName = remarkStr;
				mMyCareHolder.nicknameTxt.setText(remarkStr);
            }
		}
		
		// End spacer rule: in the main list the last row shows an INVISIBLE spacer only when there
		// are 7 or more items, and every other row hides it with GONE. In the search list the last
		// row always has it. For example, a main list of 7 items shows it at position 6 only.
		// INVISIBLE keeps the image's height and padding, which adds room below the last row.
		int dataSize = mData.size();
		if(from==FROM_MAIN_CARE) {
			if(dataSize>=7) {
				if(position!=dataSize-1) {
					if(mMyCareHolder.myCareEndImg.getVisibility()!=View.GONE) {
						mMyCareHolder.myCareEndImg.setVisibility(View.GONE);
					}
				} else {
					if(mMyCareHolder.myCareEndImg.getVisibility()!=View.INVISIBLE) {
						mMyCareHolder.myCareEndImg.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if(mMyCareHolder.myCareEndImg.getVisibility()!=View.GONE)
					mMyCareHolder.myCareEndImg.setVisibility(View.GONE);
			}
		} else {
			if(position!=dataSize-1) {
				if(mMyCareHolder.myCareEndImg.getVisibility()!=View.GONE)
					mMyCareHolder.myCareEndImg.setVisibility(View.GONE);
			} else {
				if(mMyCareHolder.myCareEndImg.getVisibility()!=View.INVISIBLE)
					mMyCareHolder.myCareEndImg.setVisibility(View.INVISIBLE);
			}
		}
		
		String iconName = myCareItemInfo.getIconName();
		// The icon is reloaded only when the row's icon name changes, so re-binding the same user
		// keeps the current drawable. Clearing the drawable first lets the handler and the icon
		// click tell that no avatar is loaded yet.
		if(!mMyCareHolder.iconFlag.getText().toString().equals(iconName)){
			mMyCareHolder.iconFlag.setText(iconName);
			mMyCareHolder.myCareIcon.setImageDrawable(null);
			Bitmap imgIconFromCache = null;
			try {
				// A failed cache read is ignored and falls through to the download path.
				imgIconFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrIcon" + iconName);
			}catch(Exception e) {}
			if(imgIconFromCache != null) {
				Bitmap roundIcon = MyBitmapUtil.getRoundIcon(imgIconFromCache,myCareIconL);
				mMyCareHolder.myCareIcon.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(roundIcon,mCommunityActivity));
				roundIcon = null;
				imgIconFromCache = null;
			} else{
				// The handler is built here, on the thread running getView, so the downloaded
				// bitmap is applied on that thread's looper. Each missing icon starts its own
				// thread.
				MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(mMyCareHolder.myCareIcon,mMyCareHolder.iconFlag,myCareItemInfo,this);
				Runnable getIconImgRnnbl = new GetIconImageRunnable(mHandler,myCareItemInfo,mMyCareHolder.iconFlag,position,this);
				new Thread(getIconImgRnnbl).start();
			}
		}
		
		// Listeners are rebuilt on every bind so they capture the current item and position rather
		// than those of the row's previous use.
		mMyCareHolder.myCareBtn.setOnLongClickListener(new CancelCareLongListener(myCareItemInfo));
    	mMyCareHolder.myCareIcon.setOnClickListener(new MyIconOnClickListener(myCareItemInfo,0,position,mMyCareHolder.myCareIcon,mMyCareHolder.iconFlag));
    	if(from==FROM_MAIN_CARE) {
			mMyCareHolder.myCareBtn.setOnClickListener(new EnterUserHomeListener(careUserPhone,careUserNickname,updateRecTs,remarkStr,position,0));
		} else {
			// In search mode the home-page listener gets the item's position in the main list
			// rather than its position in the search results.
			mMyCareHolder.myCareBtn.setOnClickListener(new EnterUserHomeListener(careUserPhone,careUserNickname,updateRecTs,remarkStr,positionInMain,0));
		}
    	// The push dot appears when the user has any available activities.
    	if(myCareItemInfo.getAvailableActivityCount()>0){
    		ViewAnimUtil.setVisibility(mMyCareHolder.pushFlagVw,View.VISIBLE);
    	}else{
    		ViewAnimUtil.setVisibility(mMyCareHolder.pushFlagVw,View.GONE);
    	}
    	
    	// Search mode repositions the cancel button on every bind because the first row gets a
    	// larger top offset. At 1080 px, row 0 gets 69 + 19 = 88 px and other rows 69 + 10 = 79
    	// px.
    	if(from==FROM_SEARCH_CARE){
    		int xL;
    		int xH;
    		int xMH;
    		if(position==0){
    		    xL = (int)(screenWidth * 0.143F);
    	        xH = (int)(screenWidth * 0.082F);
    	        xMH = (myCareBtnH - xH)/2 + firstCareContentLytMT;
    		} else{
    		    xL = (int)(screenWidth * 0.143F);
    	        xH = (int)(screenWidth * 0.082F);
    	        xMH = (myCareBtnH - xH)/2 + marginH;
    		}
    		MarginLayoutParams xParams = (MarginLayoutParams) mMyCareHolder.cancelCareBtn.getLayoutParams();
    		xParams.width = xL;
    		xParams.height = xH;
    		xParams.setMargins(0,xMH,marginW + 8,0);
    		mMyCareHolder.cancelCareBtn.setLayoutParams(xParams);
    	}
    	
    	mMyCareHolder.careUserPhone = careUserPhone;
    	mMyCareHolder.chatImgVw.setOnClickListener(new ChatListener(myCareItemInfo));
    
		return convertView;
	}
	
	/**
	 * Kept only so ChatListener can hide the search dialog's keyboard; it may stay null, and that
	 * step is then skipped.
	 */
	public void setSearchFollowDialog(SearchFollowDialog mDialog) {
		mSearchFollowDialog = mDialog;
	}
	
	/**
	 * Static, with only a weak reference to the adapter, so a queued message does not keep the
	 * adapter alive; if the adapter has been collected, the message is dropped.
	 */
	private static class MyCmnyLstvwItmHandler extends Handler {
		ImageView 	mIconImgVw;
		MyCareItemInfo mMyCareItemInfo;
		TextView mIconFlagTxt;
		private WeakReference<MyCareAdapter> reference;
		
		MyCmnyLstvwItmHandler(ImageView iconImgVw,TextView iconFlagTxt,MyCareItemInfo myCareItemInfo,MyCareAdapter mContext){
			this.mIconImgVw = iconImgVw;
			this.mIconFlagTxt = iconFlagTxt;
			this.mMyCareItemInfo = myCareItemInfo;
			reference = new WeakReference<MyCareAdapter>(mContext);
		}
    	 
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	MyCareAdapter mContext = reference.get();
			if(mContext!=null) {
				mContext.handleMyCmnyLstvwItm(mIconImgVw,mIconFlagTxt,mMyCareItemInfo,msg);
			}
        }
	}
	
	/**
	 * Message 1 carries a rounded avatar. It is applied only if the row's flag text still equals
	 * this item's icon name, so a row recycled for another user is left alone, and only if the
	 * view has no drawable yet. The icon then fades from alpha 0 to 255 over 255 ms, and any
	 * failure leaves the icon empty.
	 */
	private void handleMyCmnyLstvwItm(ImageView iconImgVw,TextView iconFlagTxt,MyCareItemInfo myCareItemInfo,Message msg) {
		switch(msg.what) {
		case 1:
			try{
				if(iconFlagTxt.getText().toString().equals(myCareItemInfo.getIconName())){
					if(iconImgVw.getDrawable()==null){
						iconImgVw.setImageDrawable(PressedButtonUtil.grayButtonDrawableC((Bitmap)msg.obj,mCommunityActivity));
						ObjectAnimator iconImgVwAnim = ObjectAnimator.ofInt(iconImgVw.getDrawable(), "alpha", 0, 255);
						iconImgVwAnim.setDuration(255);
						iconImgVwAnim.start();
					}
				}
			}catch(Exception e){}
		default:
		    break;
		}
	}
	
	/**
	 * Runs on a worker thread and reaches the adapter through a weak reference, doing nothing once
	 * the adapter is gone.
	 */
	private static class GetIconImageRunnable implements Runnable {
		private MyCmnyLstvwItmHandler mHandler;
		private MyCareItemInfo mMyCareItemInfo;
		private TextView flagText;
		private int position;
		private WeakReference<MyCareAdapter> reference;
		
		GetIconImageRunnable(MyCmnyLstvwItmHandler mHandler,MyCareItemInfo myCareItemInfo,TextView mIconFlagText,int pos,MyCareAdapter mContext){
			this.mHandler = mHandler;
			this.mMyCareItemInfo = myCareItemInfo;
			this.flagText = mIconFlagText;
			position = pos;
			reference = new WeakReference<MyCareAdapter>(mContext);
		}
		
		@Override
		public void run() {
			MyCareAdapter mContext = reference.get();
			if(mContext!=null) {
				mContext.runGetIcon(mHandler,mMyCareItemInfo,flagText,position);
			}
		}
	}
	
	/**
	 * Rows past position 14 wait 35 ms first. The download happens only if the row still shows
	 * this icon name and the network is up; otherwise it returns quietly and the icon stays empty
	 * until a later bind or a tap on the icon retries.
	 */
	private void runGetIcon(MyCmnyLstvwItmHandler mHandler,MyCareItemInfo mMyCareItemInfo,TextView flagText,int position) {
		try{
			String iconImgName = mMyCareItemInfo.getIconName();
			if(position>14)
				SystemClock.sleep(35);
			if(iconImgName.equals(flagText.getText().toString())){
				if(!MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) { 
					return;
				}
				// Appends a query asking the image service to fill-resize to a mImgvwUserIconL
				// square at quality 100 in webp. String.valueOf turns a null URL into the text
				// "null" instead of throwing.
				String iconUrl = new StringBuilder(String.valueOf(mMyCareItemInfo.getIconUrl())).append("?x-bce-process=image/resize,m_fill,w_").append(mImgvwUserIconL).append(",h_").append(mImgvwUserIconL).append("/quality,q_100/format,f_").append("webp").toString();
				Bitmap mBmp = GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
				if(mBmp != null) {
					Message msg = new Message();
					msg.what = 1;
					// A mutable copy is rounded for display while the unrounded original is
					// written to the ".usrIcon" cache, so later binds read it locally and round it
					// themselves. The message is sent before the disk write, so saving the file
					// does not delay the display.
					msg.obj = MyBitmapUtil.getRoundIcon(mBmp.copy(mBmp.getConfig(),true),mImgvwUserIconL);
					mHandler.sendMessage(msg);
					HandleLocalBitmap.writeImgFile(mCommunityActivity, ".usrIcon" + iconImgName, mBmp,Bitmap.CompressFormat.WEBP);
				}
			} 
		}catch(Exception e) {
		}
	}
	
	/**
	 * Long press opens a full-width bottom dialog titled with the remark or nickname and offering
	 * one unfollow option. It returns true even when building the dialog fails, so the press is
	 * consumed and no click follows it.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class CancelCareLongListener implements OnLongClickListener{
		MyCareItemInfo myCareItemInfo;
		
		CancelCareLongListener(MyCareItemInfo myCareItemInfo){
			this.myCareItemInfo = myCareItemInfo;
		}
		
		@Override
		public boolean onLongClick(View v) {
			try{
				String nicknameStr = myCareItemInfo.getNickName();
				String myRemarkStr = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, myCareItemInfo.getPhone());
				
			    View mView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.dialog_show_options, null,true);
			    // The search list uses a different dialog background; the main list keeps the
			    // layout's own.
			    if(from==FROM_SEARCH_CARE){
			    	mView.setBackgroundResource(R.drawable.dialog_bg12);
			    }
			    
			    int titleMT = (int)(screenWidth * 0.12F);
	        	int titleMB = (int)(screenWidth * 0F);
	        	float titleTxtSize;
	        	TextView title = (TextView)mView.findViewById(R.id.dialog_show_options_title);
	        	if(MyApplication.appTxtSize==1){
	        		titleTxtSize = screenWidth * 0.031F;
	        	}else if(MyApplication.appTxtSize==2){
	        		titleTxtSize = screenWidth * 0.0335F;
	        	}else if(MyApplication.appTxtSize==3){
	        		titleTxtSize = screenWidth * 0.036F;
	        	}else{
	        		titleTxtSize = screenWidth * 0.038F;
	        	}
	        	title.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleTxtSize);
	        	title.setPadding(0, titleMT, 0, titleMB);
	        	title.setVisibility(View.VISIBLE);
	        	title.setTextColor(0xff666666);
	        	if(!myRemarkStr.isEmpty()){
	        		title.setText(myRemarkStr);
	        	}else{
	        		title.setText(nicknameStr);
	        	}
	        	
	        	int lineW = (int)(screenWidth * 0.08F);
	        	View line = mView.findViewById(R.id.dialog_show_options_divider);
		        MarginLayoutParams lineParams = (MarginLayoutParams) line.getLayoutParams();
		        lineParams.height = 7;
		        lineParams.setMargins(lineW, 0, lineW, 0);
		        line.setLayoutParams(lineParams);
		        // The divider is still sized but is hidden, so the title sits directly above the
		        // option.
		        line.setVisibility(View.GONE);
		        
		        int containerMB = (int)(screenWidth * 0.05F);
		        LinearLayout container = (LinearLayout)mView.findViewById(R.id.dialog_show_options_container);
		        MarginLayoutParams containerParams = (MarginLayoutParams) container.getLayoutParams();
		        containerParams.setMargins(0, (int)(screenWidth * 0.03F),0,containerMB);
		        container.setLayoutParams(containerParams);
		        
    			final Dialog mDialog = new Dialog(mCommunityActivity, R.style.bottom_dialog);
    			float txtSize;
    			if(MyApplication.appTxtSize==1){
      				txtSize = screenWidth * 0.033F;
      			}else if(MyApplication.appTxtSize==2){
      				txtSize = screenWidth * 0.035F;
      			}else if(MyApplication.appTxtSize==3){
      				txtSize = screenWidth * 0.037F;
      			}else{
      				txtSize = screenWidth * 0.04F;
      			}
    			int paddingTop = (int)(screenWidth * 0.07F);
      		    int paddingBottom = (int)(screenWidth * 0.11F);
		    	
      		  	// The single option is a TextView added at run time rather than in the layout.
      		  	TextView textView = new TextView(mCommunityActivity); 		//define a textview 
		    	textView.setTextColor(0xffd07040);  						//set the font color of textview		
		    	textView.setPadding(0, paddingTop, 0, paddingBottom);  					//set padding
		        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize); 	//set font sizes
		        
		        textView.setGravity(Gravity.CENTER);						//set gravity
		        
		        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		        textView.setLayoutParams(layoutParams);						//add param into textview
		        
		        textView.setText(mCommunityActivity.getString(R.string.cancel_care));	//set the text of the textview
		        textView.setAlpha(0.8F);
		        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		        container.addView(textView);
	    		
			    mDialog.setContentView(mView);  								//set view
				mDialog.setCanceledOnTouchOutside(true);							//set canceled outside
				mDialog.setCancelable(true);										//set cancelable
				// The window attributes are changed after show(), when the dialog's window is set
				// up, to make it span the screen width at the bottom.
				mDialog.show();
				
				Window w = mDialog.getWindow();	
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = (int)(screenWidth * 1F);
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				//透明状态栏  
				int apiVersion = Build.VERSION.SDK_INT;
				// On API 21 and later the dialog draws behind a translucent navigation bar, so the
				// container's bottom margin grows by navigationBarH to keep the option above the
				// bar.
				if (apiVersion >= 21) {
					try{
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
			            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);  
			            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			            // keep the option above the translucent navigation bar
			            containerParams.setMargins(0, 0,0,navigationBarH + containerMB);
			            container.setLayoutParams(containerParams);
					}catch(Exception e){
					}
				}
			    w.setWindowAnimations(R.style.dialogWindowAnim3);
				// The option's listener also receives the dialog, so it can dismiss it after the
				// removal request.
				textView.setOnClickListener(new RemoveFromCareListListener(mDialog,myCareItemInfo));
			} catch(Exception e) {}
			return true;
		}			
	}
	
	/**
	 * Runs on every touch-down on a row: it hides the soft keyboard, and if the activity reports a
	 * popped-left row for this mode it refreshes the list and clears that state with -1. Keyboard
	 * errors are ignored so the refresh still happens.
	 */
	private void onCareItemTouch() {
		try {
			InputMethodManager imm = (InputMethodManager) mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(mCommunityActivity.getWindow().getDecorView().getWindowToken(), 0);
	     } catch(Exception e) {}
		
		if(mCommunityActivity.getIsCareItemLeftPop(from)) {
			this.notifyDataSetChanged();
			mCommunityActivity.setIsCareItemLeftPop(false,from,-1);
		}
	}
	
	private class MyTouchListener implements OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
        	// ACTION_MASK drops the pointer-index bits, so only the first finger's down matches
        	// ACTION_DOWN.
        	switch (event.getAction()&MotionEvent.ACTION_MASK){
				case MotionEvent.ACTION_DOWN:
					onCareItemTouch();
					break;
       		}
       		return false; 
        }
    }
	
	/**
	 * Asks the activity for a confirmation dialog with code 4 in the main list or 5 in the search
	 * list, plus the row position.
	 */
	private class CancelCareListener implements OnClickListener{
		int position;
		CancelCareListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View arg0) {
			if(from==MyCareAdapter.FROM_MAIN_CARE) {
				ColorStateList csl=mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
				mCommunityActivity.showWarnDialog("确定取消关注吗", "确定", csl, 4, position,0);
			} else if(from==MyCareAdapter.FROM_SEARCH_CARE){
				ColorStateList csl=mCommunityActivity.getResources().getColorStateList(R.drawable.dialog_btn_txt_color);
				mCommunityActivity.showWarnDialog("确定取消关注吗", "确定", csl, 5, position,0);
			}

		}	
	}
	
	/**
	 * Passes the item with code 4 (main) or 5 (search) to the activity; the dialog is dismissed
	 * only when removeFromCareList returns without throwing.
	 */
	private class RemoveFromCareListListener implements OnClickListener {
		Dialog mDialog;
		MyCareItemInfo myCareItemInfo;
		RemoveFromCareListListener(Dialog mDialog,MyCareItemInfo myCareItemInfo){
			this.mDialog = mDialog;
			this.myCareItemInfo = myCareItemInfo;
		}
		@Override
		public void onClick(View arg0) {
			try{
				if(from==MyCareAdapter.FROM_MAIN_CARE) {
					mCommunityActivity.removeFromCareList(4,myCareItemInfo);
				} else {
					mCommunityActivity.removeFromCareList(5,myCareItemInfo);
				}
				mDialog.dismiss();
			} catch(Exception e) {}
		}
	}
	
	/**
	 * The main list opens the home page from phone and nickname alone, while the search list also
	 * passes the update timestamp, remark, main-list position and userType.
	 */
	private class EnterUserHomeListener implements OnClickListener {
		String phoneString;
		String nickNameString;
		String remarkString;
		long ResTs;
		int position;
		int userType;

		EnterUserHomeListener(String phoneString, String nickNameString,long ResTs,String remarkStr,int position,int userType) {
			this.phoneString = phoneString;
		    this.nickNameString = nickNameString;
		    this.ResTs = ResTs;
		    this.remarkString = remarkStr;
		    this.position = position;
		    this.userType = userType;
		}

		@Override
		public void onClick(View arg0) {
			if(from==FROM_MAIN_CARE) {
				mCommunityActivity.showSubViewHomePage(phoneString, nickNameString, 0,false);
			} else if(from==FROM_SEARCH_CARE) {
				mCommunityActivity.showSubViewSearchCareHomePage(phoneString, nickNameString, ResTs, remarkString, position, true,userType);
			}
		}	
	}
	
	private class OnSearchCareListener implements OnClickListener{
		 OnSearchCareListener(){
		}		
		@Override
		public void onClick(View arg0) {
			mCommunityActivity.showSubViewSearchCare();
		}	
	}
	
	/**
	 * A tap on an empty icon retries the download instead of opening anything. With an icon and a
	 * working network, userType 0, the only value passed in getMyCareItem, opens a user-info
	 * dialog: mode 2 in the main list, or mode 7 with the search position in the search list.
	 * Without a network it shows a toast.
	 */
	private class MyIconOnClickListener implements OnClickListener {
		private int userType;
		private int position;
		private MyCareItemInfo mMyCareItemInfo;
		private ImageView imageView;
		private TextView imgFlagTxt;
		MyIconOnClickListener(MyCareItemInfo myCareItemInfo,int userType,int position,ImageView iconImgVw,TextView flagTxt){
			this.mMyCareItemInfo = myCareItemInfo;
			this.userType = userType;
			this.position = position;
			this.imageView = iconImgVw;
			this.imgFlagTxt = flagTxt;
		}
		
		@Override
		public void onClick(View v) {
			if(imageView.getDrawable()==null){
    			MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(imageView,imgFlagTxt,mMyCareItemInfo,MyCareAdapter.this);
				Runnable getIconImgRnnbl = new GetIconImageRunnable(mHandler,mMyCareItemInfo,imgFlagTxt,position,MyCareAdapter.this);
				new Thread(getIconImgRnnbl).start();
    		} else{
    		  	if(!MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
					mCommunityActivity.showToast(mCommunityActivity.getResources().getString(R.string.network_unusable));
					return;
				}
    		  	if(userType==0) {
    		  		UsrInfoDialog mUsrInfoDialog;
    		  		if(from==FROM_MAIN_CARE) {
    		  			mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,mMyCareItemInfo.getPhone(),2,mMyCareItemInfo.getRemark(),userType);
    		  		    mUsrInfoDialog.setOuterNavigationBarColor(0xfff5f5f5);
    		  		}else{
    		  			mUsrInfoDialog = new UsrInfoDialog(mCommunityActivity,mMyCareItemInfo.getPhone(),7,mMyCareItemInfo.getRemark(),userType);
    		  		    mUsrInfoDialog.setPositionInSearchCareList(position);
    		  		}
    		  		
    		  		mUsrInfoDialog.setProvinceAndCity(mMyCareItemInfo.getProvince(),mMyCareItemInfo.getCity());
    		  		mUsrInfoDialog.setIntroduce(mMyCareItemInfo.getIntroduce());
    		  		mUsrInfoDialog.setShowChatBtn();
    			    mUsrInfoDialog.showDialog();

    		  	}
    		}
		}
	}
	
	/**
	 * After chat closes in the main list, the main layout slides back in, matching the slide-out
	 * in ChatListener.
	 */
	private class ChatSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{
		@Override
		public void onDismiss() {
			if(from==FROM_MAIN_CARE) {
				mCommunityActivity.mainLytLeftIn();
			}
		}		
	}

    /**
     * Opens the activity's shared chat dialog for this user. In search mode with the keyboard up,
     * the dialog starts 250 ms late while the search dialog hides its keyboard. In the main list
     * the main layout slides out after the dialog is shown, and errors are ignored.
     */
    private class ChatListener implements OnClickListener{
    	MyCareItemInfo myCareItemInfo;
    	ChatListener(MyCareItemInfo myCareItemInfo){
    		this.myCareItemInfo = myCareItemInfo;
    	}

		@Override
		public void onClick(View arg0) {
			try{
				MyUserInfo myUserInfo = new MyUserInfo(myCareItemInfo.getPhone(),myCareItemInfo.getNickName(),myCareItemInfo.getIconUrl(),myCareItemInfo.getIconName());
	    		ChatDialog mChatDialog = mCommunityActivity.getChatDialog(true);	
	    		mChatDialog.setDismissListener(new ChatSubViewDismissListener());
	    		if(from==FROM_SEARCH_CARE){
	    			if(SoftInputUtil.isSoftShowing(mCommunityActivity)){
		    			mChatDialog.setStartOffset(250);
		    			if(mSearchFollowDialog!=null) {
		    				mSearchFollowDialog.hideSoftInput();
		    			}
	    			}
	    		}
	    		mChatDialog.showDialog(myUserInfo);
	    		if(from==FROM_MAIN_CARE) {
	    			mCommunityActivity.mainLytLeftOut(-1);
	    		}
			}catch(Exception e) {}
		}
	}
}
