package com.community.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.WordDialog;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.my.other.MyBitmapUtil;
import com.my.other.MyToastUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter that builds a user's homepage header row from MyCommunityItemInfo entries. All
 * sizes are derived from screenWidth, so the layout scales with the screen instead of using
 * density-based dimensions.
 */
public class UsrHomePageAdapter extends BaseAdapter {
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
	private String name = "";
	private CommunityActivity mCommunityActivity;
	
	private int mImgvwFilmMarginW;
	private int mImgvwMyUserIconL;
	
	private String myPhone;
	private String homepageUsrPhone;
	private String remark;
	private int screenWidth;
	
	/**
	 * Delivers a finished icon load back to the adapter for one specific ImageView and item. The
	 * adapter is held only through a WeakReference, so a pending message does not keep it
	 * reachable.
	 */
	private static class MyCmnyUsrInfoHandler extends Handler {
		private ImageView mImgVwIcon;
		private WeakReference<UsrHomePageAdapter> reference;
		private MyCommunityItemInfo itemInfo;
		
		MyCmnyUsrInfoHandler(ImageView imgVw, MyCommunityItemInfo info, UsrHomePageAdapter adapter) {
			mImgVwIcon = imgVw;
			itemInfo = info;
			reference = new WeakReference<UsrHomePageAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If the adapter has already been collected, the message is dropped and the icon is
			// left untouched.
			UsrHomePageAdapter mAdapter = reference.get();
			if (mAdapter != null) {
				mAdapter.handleUserInfo(msg, mImgVwIcon, itemInfo);
			}
		}	
	}
	
	/**
	 * Opens the full introduction text in a WordDialog. Any failure while showing it is swallowed,
	 * so a tap can never crash the list.
	 */
	private class ClickWordListener implements View.OnClickListener {
		String content;
		
		ClickWordListener(String content) {
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			try {
				WordDialog mWordDialog = new WordDialog(mCommunityActivity);
				mWordDialog.setShowAnim();
				mWordDialog.showDialog(content);
			} catch(Exception e) {}
		}
	}
	
	private class GroupClickListener implements View.OnClickListener {
		String eventId;
		
		GroupClickListener(String eventId) {
			this.eventId = eventId;
		}

		@Override
		public void onClick(View v) {
			// Each click starts its own thread that carries this adapter and the event id.
			new Thread(new GetGroupInfoRunnable(UsrHomePageAdapter.this, eventId)).start();
		}
	}
	
	private class ModifyRemark implements View.OnClickListener {
		String name;
		
		ModifyRemark(String nm) {
			name = nm;
		}

		@Override
		public void onClick(View v) {
			new VibratorUtil(mCommunityActivity).startVibrator();
			showEditRemarkDialog(name);
		}
	}
	
	private class MyCareListener implements View.OnClickListener {
		/**
		 * Status 1 unfollows and 0 follows. The default -1, or any other value, makes the click
		 * only vibrate.
		 */
		int beFollowStatus = -1;
		
		MyCareListener(int beFollowStatus) {
			this.beFollowStatus = beFollowStatus;
		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				if (myFollowListener != null) {
					if (beFollowStatus == 1) {
						myFollowListener.unfollow();
					} else if (beFollowStatus == 0) {
						myFollowListener.follow();
					}
				}
			} catch (Exception e) {}
		}
	}
	
	private class MyChatListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				// Nothing happens beyond the vibration when no follow listener is set.
				if (myFollowListener != null) {
					myFollowListener.chat();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Only shows a toast. The mutual list is not opened from here.
	 */
	private class MutualListener implements View.OnClickListener {
		
		MutualListener() {

		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.only_visible_to_author), screenWidth);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Only shows a toast. The fans list is not opened from here.
	 */
	private class GetFansListener implements View.OnClickListener {
		
		GetFansListener() {

		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.fans_only_visible_to_auther), screenWidth);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Only shows a toast. The following list is not opened from here.
	 */
	private class GetWhoIFollowListener implements View.OnClickListener {
		
		GetWhoIFollowListener() {

		}

		@Override
		public void onClick(View v) {
			try {
				new VibratorUtil(mCommunityActivity).startVibrator();
				MyToastUtil.showToast(mCommunityActivity, mCommunityActivity
						.getString(R.string.follow_only_visible_to_auther), screenWidth);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Builds or rebinds the user info row. Sizing and styling run only when a new view is
	 * inflated, while the data binding below runs on every call. As a side effect it overwrites
	 * the adapter's name and remark fields.
	 */
	private View myGetUsrInfoView(final int position, View convertView) {
		final MyCommunityItemInfo mItemInfo = mData.get(position);
		ViewHolderUsrInfo mVwHolder;
		// remark is replaced again further down by the locally stored remark, so this value is
		// never what gets displayed.
		remark = mItemInfo.getRemark();
		name = mItemInfo.getUserName();
		
		// Worked example for screenWidth 1080: the icon is 135 px square (0.125 × 1080) with a 37
		// px top margin (37.8 truncated).
		int mImgVwIconMT = (int) (screenWidth * 0.035f);
		int mImgVwIconL = (int) (screenWidth * 0.125f);
		int mImgVwGetFansH = (int) (screenWidth * 0.044f);
		int mImgVwGetFansP = (int) (screenWidth * 0.011f);
		int mImgVwGetFansPL = mImgVwGetFansP/2;
		int mImgVwGetFansGap = mImgVwGetFansH - mImgVwGetFansPL;
		int mImgVwGetFansSpace = (int) (screenWidth*0.01f);
		int mImgVwGetFansPad = (int) (screenWidth*0.004f);
		int mImgVwEditRemarkW = (int) (screenWidth*0.058f);
		int mImgVwEditRemarkH = (int) (screenWidth*0.07f);
		
		// A recycled view is reused only if its tag is a ViewHolderUsrInfo. Rows of any other type
		// get a freshly inflated layout.
		if(convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolderUsrInfo)) {
			mVwHolder = new ViewHolderUsrInfo();
			
			convertView = LayoutInflater.from(mCommunityActivity).inflate(
					R.layout.community_usr_info, null);
			
			View bg = convertView
					.findViewById(R.id.cmnty_usr_info_bg);
			MarginLayoutParams bgParams = (MarginLayoutParams) bg.getLayoutParams();
			bgParams.setMargins(0, (int) (screenWidth * 0.075f), 0, 0);
			bg.setLayoutParams(bgParams);
			
			LinearLayout mAllLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_lyt);
			MarginLayoutParams mAllLytParams = (MarginLayoutParams) mAllLyt.getLayoutParams();
			mAllLytParams.setMargins(0, 0, 0, 0);
			mAllLyt.setLayoutParams(mAllLytParams);
			
			mVwHolder.mImgVwIcon = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_imgvw_icon);
			
			int mImgVwIconMB = (int) (screenWidth*0.02f);
			MarginLayoutParams mImgVwIconParams = (MarginLayoutParams) mVwHolder.mImgVwIcon.getLayoutParams();
			mImgVwIconParams.width = mImgVwIconL;
			mImgVwIconParams.height = mImgVwIconL;
			mImgVwIconParams.setMargins((int)(screenWidth*0.1f), mImgVwIconMT, 0, mImgVwIconMB);
			mVwHolder.mImgVwIcon.setLayoutParams(mImgVwIconParams);
			mVwHolder.mImgVwIcon.setPadding(0, 0, 0, 0);
			
			mVwHolder.verifyImg = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_verified);
			int verifyImgP = (int) (screenWidth * 0.002f);
			MarginLayoutParams verifyImgParams = (MarginLayoutParams) mVwHolder.verifyImg.getLayoutParams();
			verifyImgParams.width = (int) (screenWidth * 0.04f);
			verifyImgParams.height = (int) (screenWidth * 0.04f);
			// The extra 15 is a fixed pixel offset and does not scale with screenWidth.
			verifyImgParams.setMargins((int)(screenWidth*0.205f), mImgVwIconMT+15, 0, 0);
			mVwHolder.verifyImg.setLayoutParams(verifyImgParams);
			mVwHolder.verifyImg.setPadding(verifyImgP, verifyImgP, verifyImgP, verifyImgP);
			
			LinearLayout extraBtnLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_extra_btn_lyt);
			MarginLayoutParams extraBtnLytParams = (MarginLayoutParams) extraBtnLyt.getLayoutParams();
			extraBtnLytParams.setMargins(0, (int) (screenWidth * 0.05f), (int) (screenWidth*0.075f), 0);
			extraBtnLyt.setLayoutParams(extraBtnLytParams);
			
			mVwHolder.careBtn = (TextView) extraBtnLyt.findViewById(R.id.cmnty_usr_info_care_btn);
			mVwHolder.chatBtn = (ImageView) extraBtnLyt.findViewById(R.id.cmnty_usr_info_chat_btn);
			
			MarginLayoutParams careBtnParams = (MarginLayoutParams) mVwHolder.careBtn.getLayoutParams();
			int careBtnPH = (int) (screenWidth*0.016f);
			int careBtnPW = (int) (screenWidth*0.022f);
			careBtnParams.setMargins(0, 0, (int)(screenWidth*0.02f), 0);
			mVwHolder.careBtn.setLayoutParams(careBtnParams);
			float followTxtSize = 0;
	    	// appTxtSize tiers 1, 2 and 3 choose growing sizes. Any other value falls through to
	    	// the largest one. The same tiering is used for every text size below.
	    	if(MyApplication.appTxtSize == 1) {
	    		followTxtSize = screenWidth*0.028f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		followTxtSize = screenWidth*0.0295f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		followTxtSize = screenWidth*0.031f;
	    	} else {
	    		followTxtSize = screenWidth*0.032f;
	    	}
			// Sizes are set in raw pixels, so the system font-scale setting does not change them.
			mVwHolder.careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, followTxtSize);
			mVwHolder.careBtn.setPadding(careBtnPW, careBtnPH, careBtnPW, careBtnPH);
			mVwHolder.careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.careBtn.setAlpha(0.9f);
			
			int chatBtnH = (int) (screenWidth*0.12f);
			int chatBtnW = (int) (screenWidth*0.09f);
			int chatBtnPH = (int) (screenWidth*0.033f);
			int chatBtnPW = (int) (screenWidth*0.018f);
			MarginLayoutParams chatBtnParams = (MarginLayoutParams) mVwHolder.chatBtn.getLayoutParams();
			chatBtnParams.width = chatBtnW;
			chatBtnParams.height = chatBtnH;
			mVwHolder.chatBtn.setLayoutParams(chatBtnParams);
			mVwHolder.chatBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.cmnt_homepage_chat, mCommunityActivity));
			mVwHolder.chatBtn.setPadding(chatBtnPW, chatBtnPH, chatBtnPW, chatBtnPH);
			mVwHolder.chatBtn.setAlpha(0.7f);
			
			mVwHolder.mTxtUniqueFlagIcon = (TextView) convertView
					.findViewById(R.id.cmnty_usr_info_unique_icon);
			// This hidden TextView stores the name of the icon currently loaded into the row.
			// Starting it empty makes the first non-empty icon name always trigger a load.
			mVwHolder.mTxtUniqueFlagIcon.setText("");

			int nameLytML = (int) (screenWidth*0.123f);
			LinearLayout nameLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_txt_nickname_lyt);
			MarginLayoutParams nameLytParams = (MarginLayoutParams) nameLyt.getLayoutParams();
			nameLytParams.setMargins(nameLytML, (int) (screenWidth*0.016f), 0, 0);
			nameLyt.setLayoutParams(nameLytParams);
			
			float nameTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		nameTxtSize = screenWidth*0.033f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		nameTxtSize = screenWidth*0.0345f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		nameTxtSize = screenWidth*0.036f;
	    	} else {
	    		nameTxtSize = screenWidth*0.038f;
	    	}
			mVwHolder.mTxtNickname = (TextView) convertView
					.findViewById(R.id.cmnty_usr_info_txt_nickname);
			mVwHolder.mTxtNickname.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
			mVwHolder.mTxtNickname.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			MarginLayoutParams mTxtNicknameParams = (MarginLayoutParams) mVwHolder.mTxtNickname.getLayoutParams();
			mTxtNicknameParams.height = mImgVwEditRemarkH;
			mVwHolder.mTxtNickname.setLayoutParams(mTxtNicknameParams);
			
			float originalNameTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		originalNameTxtSize = screenWidth*0.03f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		originalNameTxtSize = screenWidth*0.0315f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		originalNameTxtSize = screenWidth*0.033f;
	    	} else {
	    		originalNameTxtSize = screenWidth*0.034f;
	    	}
			mVwHolder.originalNameTxt = (TextView) convertView.findViewById(R.id.cmnty_usr_info_original_name_txt);
	    	mVwHolder.originalNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalNameTxtSize);
	    	mVwHolder.originalNameTxt.setPadding(nameLytML, (int) (screenWidth*0.01f), 0, 0);

			mVwHolder.sexImg = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_sex_img);
			int sexImgVwP = (int) (screenWidth * 0.01f);
			int sexFlagMW = (int) (screenWidth * 0.008f);
			int sexImgVwL = (int) (screenWidth * 0.05f);
			MarginLayoutParams sexFlagParams = (MarginLayoutParams) mVwHolder.sexImg.getLayoutParams();
			sexFlagParams.width = sexImgVwL;
			sexFlagParams.height = sexImgVwL;
			sexFlagParams.setMargins(sexFlagMW, 0, 0, 0);
			mVwHolder.sexImg.setLayoutParams(sexFlagParams);
			mVwHolder.sexImg.setPadding(sexImgVwP, sexImgVwP, sexImgVwP, sexImgVwP);
			mVwHolder.sexImg.setAlpha(0.8f);

			int levelLytML = (int) (screenWidth * 0.01f);
			mVwHolder.levelLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_level_lyt);
			MarginLayoutParams levelLytParams = (MarginLayoutParams) mVwHolder.levelLyt.getLayoutParams();
			levelLytParams.setMargins(levelLytML, 0, 0, 0);
			mVwHolder.levelLyt.setLayoutParams(levelLytParams);

			// The fixed +4 px padding is added on top of the scaled part.
			int levelTxtP = (int) (screenWidth*0.013f) + 4;
			ImageView levelImg = (ImageView) mVwHolder.levelLyt.findViewById(R.id.cmnty_usr_info_level_img);
			mVwHolder.levelTxt = (TextView) mVwHolder.levelLyt.findViewById(R.id.cmnty_usr_info_level_txt);
			mVwHolder.levelTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.027f);
			mVwHolder.levelTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.levelTxt.setPadding(0, 0, levelTxtP, 0);

			int levelImgL = (int) (screenWidth * 0.02f);
			int levelImgMH = (int) (screenWidth * 0.011f) + 4;
			int levelImgML = (int) (screenWidth * 0.012f) + 4;
			int levelImgMR = (int) (screenWidth * 0.004f);

			MarginLayoutParams levelImgParams = (MarginLayoutParams) levelImg.getLayoutParams();
			levelImgParams.width = levelImgL;
			levelImgParams.height = levelImgL;
			levelImgParams.setMargins(levelImgML, levelImgMH, levelImgMR, levelImgMH);
			levelImg.setLayoutParams(levelImgParams);
			
			int mImgVwEditRemarkHP = (int)(screenWidth*0.013f);
			mVwHolder.mImgVwEditRemark = (ImageView) convertView
					.findViewById(R.id.cmnty_usr_info_txt_edit_remark);
			MarginLayoutParams mImgVwEditRemarkParams = (MarginLayoutParams) mVwHolder.mImgVwEditRemark.getLayoutParams();
			mImgVwEditRemarkParams.width = mImgVwEditRemarkW;
			mImgVwEditRemarkParams.height = mImgVwEditRemarkH;
			mVwHolder.mImgVwEditRemark.setLayoutParams(mImgVwEditRemarkParams);
			mVwHolder.mImgVwEditRemark.setPadding((int)(screenWidth*0.01f), mImgVwEditRemarkHP,
					(int)(screenWidth*0.008f), mImgVwEditRemarkHP);
			mVwHolder.mImgVwEditRemark.setImageDrawable(PressedButtonUtil
					.pressedButtonDrawableC(R.drawable.edit_remark, mCommunityActivity));
			mVwHolder.mImgVwEditRemark.setAlpha(0.5f);
			
			mVwHolder.locationLyt
					= (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_location_lyt);
			MarginLayoutParams locationLytParams = (MarginLayoutParams) mVwHolder.locationLyt.getLayoutParams();
			locationLytParams.setMargins((int)(screenWidth*0.02f), 0, 0, 0);
			mVwHolder.locationLyt.setLayoutParams(locationLytParams);
			
			int locationImgMH = (int) (screenWidth*0.023f);
			int locationImgP = (int) (screenWidth*0.005f);
			int locationImgL = (int) (screenWidth*0.036f);
			ImageView locationImg = (ImageView) mVwHolder.locationLyt.findViewById(R.id.cmnty_usr_info_location_img);
			MarginLayoutParams locationImgParams = (MarginLayoutParams) locationImg.getLayoutParams();
			locationImgParams.width = locationImgL;
			locationImgParams.height = locationImgL;
			locationImgParams.setMargins((int) (screenWidth*0.024f), locationImgMH, 0, locationImgMH);
			locationImg.setLayoutParams(locationImgParams);
			locationImg.setPadding(locationImgP, locationImgP, locationImgP, locationImgP);
			locationImg.setAlpha(0.6f);
			
			mVwHolder.locationTxt = (TextView) mVwHolder.locationLyt.findViewById(R.id.cmnty_usr_info_location_txt);
			float locationTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		locationTxtSize = screenWidth*0.027f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		locationTxtSize = screenWidth*0.029f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		locationTxtSize = screenWidth*0.031f;
	    	} else {
	    		locationTxtSize = screenWidth*0.032f;
	    	}
			mVwHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTxtSize);
			mVwHolder.locationTxt.setPadding((int) (screenWidth*0.012f), locationImgMH, (int) (screenWidth*0.025f), locationImgMH);
			mVwHolder.locationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mVwHolder.verifyLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_verify_lyt);
			MarginLayoutParams verifyLytParams = (MarginLayoutParams) mVwHolder.verifyLyt.getLayoutParams();
			verifyLytParams.setMargins((int)(screenWidth*0.02f), 0, 0, 0);
			mVwHolder.verifyLyt.setLayoutParams(verifyLytParams);
			
			int verifyImgMH = (int) (screenWidth*0.006f);
			int verifyImgL = (int) (screenWidth*0.022f);
			ImageView verifyImg = (ImageView) mVwHolder.verifyLyt.findViewById(R.id.cmnty_usr_info_verify_img);
			MarginLayoutParams verifyFlagImgParams = (MarginLayoutParams) verifyImg.getLayoutParams();
			verifyFlagImgParams.width = verifyImgL;
			verifyFlagImgParams.height = verifyImgL;
			verifyFlagImgParams.setMargins((int) (screenWidth*0.015f), verifyImgMH, 0, verifyImgMH);
			verifyImg.setLayoutParams(verifyFlagImgParams);
			
			TextView verifyTxt = (TextView) mVwHolder.verifyLyt.findViewById(R.id.cmnty_usr_info_verify_txt);
			verifyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.027f);
			verifyTxt.setPadding((int) (screenWidth*0.005f), verifyImgMH, (int) (screenWidth*0.015f), verifyImgMH);
			verifyTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			// Example for screenWidth 1080: 75 px (75.6 truncated) plus mImgvwFilmMarginW.
			int innerLytMW = (int) (screenWidth*0.07f)+mImgvwFilmMarginW;
			mVwHolder.careLyt = (LinearLayout) convertView
					.findViewById(R.id.cmnty_usr_info_careinfo_lyt_v);
			LinearLayout.LayoutParams careLytParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			careLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			careLytParams.setMargins(0, (int)(screenWidth*0.1f), 0, 0);
			mVwHolder.careLyt.setLayoutParams(careLytParams);
			mVwHolder.careLyt.setBackgroundResource(R.drawable.ellipse_bg_top);
			
			// Adds another 16 px at width 1080, applied to both the left and right margins.
			int careContainerMW = (int) (screenWidth*0.015f)+innerLytMW;
			LinearLayout careContainer = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_careinfo_container_v);
			MarginLayoutParams careContainerParams = (MarginLayoutParams) careContainer.getLayoutParams();
			careContainerParams.setMargins(careContainerMW, (int) (screenWidth*0.03f), careContainerMW, (int) (screenWidth*0.04f));
			careContainer.setLayoutParams(careContainerParams);
			
			float careTxtSize1 = 0;
			float careTxtSize2 = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		careTxtSize1 = screenWidth*0.033f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		careTxtSize1 = screenWidth*0.0345f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		careTxtSize1 = screenWidth*0.036f;
	    	} else {
	    		careTxtSize1 = screenWidth*0.038f;
	    	}
	    	
	    	if(MyApplication.appTxtSize == 1) {
	    		careTxtSize2 = screenWidth*0.0285f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		careTxtSize2 = screenWidth*0.030f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		careTxtSize2 = screenWidth*0.0315f;
	    	} else {
	    		careTxtSize2 = screenWidth*0.033f;
	    	}
	    	
			mVwHolder.mTxtCare1 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt1_v);
			mVwHolder.mTxtCare2 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt2_v);
			mVwHolder.mTxtCare3 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt3_v);
			mVwHolder.mTxtCare4 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_careinfo_txt4_v);
			mVwHolder.mTxtBeLike1 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt1_v);
			mVwHolder.mTxtBeLike2 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_be_like_count_txt2_v);
			mVwHolder.mTxtMutualCount1 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_txt1_v);
			mVwHolder.mTxtMutualCount2 = (TextView) mVwHolder.careLyt.findViewById(R.id.cmnty_usr_info_mutual_count_txt2_v);
			
			mVwHolder.mTxtCare1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.mTxtCare3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.mTxtBeLike1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mVwHolder.mTxtMutualCount1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
 			mVwHolder.mTxtCare1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtCare2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			mVwHolder.mTxtCare3.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtCare4.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			mVwHolder.mTxtBeLike1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtBeLike2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			mVwHolder.mTxtMutualCount1.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize1);
			mVwHolder.mTxtMutualCount2.setTextSize(TypedValue.COMPLEX_UNIT_PX, careTxtSize2);
			
			int carePW = (int)(screenWidth*0.0f);
			int careLytM1 = (int) (screenWidth*0.046f);
			int careLytM2 = (int) (screenWidth*0.01f);
			int careLytM3 = (int) (screenWidth*0.048f);
			mVwHolder.mTxtCare1.setPadding(carePW, careLytM1, carePW, careLytM2);
			mVwHolder.mTxtCare3.setPadding(carePW, careLytM1, carePW, careLytM2);
			mVwHolder.mTxtBeLike1.setPadding(carePW, careLytM1, carePW, careLytM2);
			mVwHolder.mTxtMutualCount1.setPadding(carePW, careLytM1, carePW, careLytM2);
			
			mVwHolder.mTxtCare2.setPadding(0, 0, 0, careLytM3);
			mVwHolder.mTxtCare4.setPadding(0, 0, 0, careLytM3);
			mVwHolder.mTxtBeLike2.setPadding(0, 0, 0, careLytM3);
			mVwHolder.mTxtMutualCount2.setPadding(0, 0, 0, careLytM3);
			
			GetFansListener mGetFansListener = new GetFansListener();
			mVwHolder.mTxtCare3.setOnClickListener(mGetFansListener);
			mVwHolder.mTxtCare4.setOnClickListener(mGetFansListener);
			
			GetWhoIFollowListener mGetWhoIFollowListener = new GetWhoIFollowListener();
			mVwHolder.mTxtCare1.setOnClickListener(mGetWhoIFollowListener);
			mVwHolder.mTxtCare2.setOnClickListener(mGetWhoIFollowListener);
			
			MutualListener mMutualListener = new MutualListener();
			mVwHolder.mTxtMutualCount1.setOnClickListener(mMutualListener);
			mVwHolder.mTxtMutualCount2.setOnClickListener(mMutualListener);
			
			mVwHolder.mTxtIntroduce = (TextView) convertView
					.findViewById(R.id.cmnty_usr_info_txt_introduce);
			int mTxtIntroduceW = (int) (screenWidth*0.6f);
			int mTxtIntroduceMT = (int) (screenWidth*0.03f);
			
			float introduceTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		introduceTxtSize = screenWidth*0.031f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		introduceTxtSize = screenWidth*0.032f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		introduceTxtSize = screenWidth*0.033f;
	    	} else {
	    		introduceTxtSize = screenWidth*0.034f;
	    	}
	    	
			mVwHolder.mTxtIntroduce.setTextSize(TypedValue.COMPLEX_UNIT_PX, introduceTxtSize);
			MarginLayoutParams mTxtIntroduceParams = (MarginLayoutParams) mVwHolder.mTxtIntroduce.getLayoutParams();
			mTxtIntroduceParams.width = LayoutParams.WRAP_CONTENT;
			mTxtIntroduceParams.setMargins(nameLytML, mTxtIntroduceMT, 0, (int) (screenWidth*0.015f));
			mVwHolder.mTxtIntroduce.setLayoutParams(mTxtIntroduceParams);
			mVwHolder.mTxtIntroduce.setPadding(0, (int) (screenWidth*0.018f), (int) (screenWidth*0.3f), (int) (screenWidth*0.0f));
			// Line spacing adds a fixed pixel amount. The text stops at two lines and ends in an
			// ellipsis; a tap opens the full text.
			mVwHolder.mTxtIntroduce.setLineSpacing((float)(screenWidth*0.02f), 1.0f);
			mVwHolder.mTxtIntroduce.setMaxLines(2);
			mVwHolder.mTxtIntroduce.setEllipsize(TextUtils.TruncateAt.END);
			
			mVwHolder.usrTagLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_usr_tag_lyt);
			MarginLayoutParams usrTagLytParams = (MarginLayoutParams) mVwHolder.usrTagLyt.getLayoutParams();
			usrTagLytParams.setMargins((int)(screenWidth*0.11f), (int) (screenWidth*0.045f), nameLytML, (int) (screenWidth*0.0f));
			mVwHolder.usrTagLyt.setLayoutParams(usrTagLytParams);
			mVwHolder.usrTagLyt.setAlpha(0.95f);
			
			ImageView usrTagImg = (ImageView) mVwHolder.usrTagLyt.findViewById(R.id.cmnty_usr_info_usr_tag_img);
			usrTagImg.setAlpha(0.8f);
			int usrTagImgL = (int) (screenWidth*0.055f);
			int usrTagImgMH = (int) (screenWidth*0.0f);
			MarginLayoutParams usrTagImgParams = (MarginLayoutParams) usrTagImg.getLayoutParams();
			usrTagImgParams.width = usrTagImgL;
			usrTagImgParams.height = usrTagImgL;
			usrTagImgParams.setMargins(0, usrTagImgMH, 0, usrTagImgMH);
			usrTagImg.setLayoutParams(usrTagImgParams);
			
			mVwHolder.usrTagTxt = (TextView) mVwHolder.usrTagLyt.findViewById(R.id.cmnty_usr_info_usr_tag_txt);
			mVwHolder.usrTagTxt.setPadding((int)(screenWidth*0.005f), 0, (int)(screenWidth*0.05f), 0);
			
			float usrTagTxtSize = 0;
	    	if(MyApplication.appTxtSize == 1) {
	    		usrTagTxtSize = screenWidth*0.030f;
	    	} else if(MyApplication.appTxtSize == 2) {
	    		usrTagTxtSize = screenWidth*0.0315f;
	    	} else if(MyApplication.appTxtSize == 3) {
	    		usrTagTxtSize = screenWidth*0.033f;
	    	} else {
	    		usrTagTxtSize = screenWidth*0.034f;
	    	}
			mVwHolder.usrTagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize);
			
			mVwHolder.groupLyt = (LinearLayout) convertView.findViewById(R.id.cmnty_usr_info_usr_group_lyt);
			MarginLayoutParams groupLytParams = (MarginLayoutParams) mVwHolder.usrTagLyt.getLayoutParams();
			groupLytParams.setMargins(nameLytML-(int)(screenWidth*0.01f), (int) (screenWidth*0.045f), nameLytML, 0);
			mVwHolder.groupLyt.setLayoutParams(groupLytParams);

			ImageView groupImg = (ImageView) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_img);
			groupImg.setAlpha(0.88f);
			int groupImgL = (int) (screenWidth*0.035f);
			int groupImgMH = (int) (screenWidth*0.008f);
			MarginLayoutParams groupImgParams = (MarginLayoutParams) groupImg.getLayoutParams();
			groupImgParams.width = groupImgL;
			groupImgParams.height = groupImgL;
			groupImgParams.setMargins((int)(screenWidth*0.015f), groupImgMH, 0, groupImgMH);
			groupImg.setLayoutParams(groupImgParams);

			TextView groupTagTxt = (TextView) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_tag_txt);
			// The group tag is drawn at 95% of the user tag text size.
			groupTagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize*0.95f);
			groupTagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			int tagPH = (int)(screenWidth*0.008f);
			groupTagTxt.setPadding((int)(screenWidth*0.003f), tagPH, (int)(screenWidth*0.018f), tagPH);
			
			mVwHolder.groupNameTxt = (TextView) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_name_txt);
			mVwHolder.groupNameTxt.setPadding((int)(screenWidth*0.015f), 0, (int)(screenWidth*0.015f), 0);
			mVwHolder.groupNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, usrTagTxtSize);
			mVwHolder.groupNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			
			mVwHolder.groupUsrCountLyt = (LinearLayout) mVwHolder.groupLyt.findViewById(R.id.cmnty_usr_info_usr_group_usr_count_lyt);
			ImageView groupUsrCountImg = (ImageView) mVwHolder.groupUsrCountLyt.findViewById(R.id.cmnty_usr_info_usr_group_usr_count_img);
			
			// The count icon uses the same appTxtSize tiering, so it grows together with the text
			// beside it.
			int groupUsrCountImgL = (int) (MyApplication.appTxtSize == 1 ? screenWidth*0.030f :
    				(MyApplication.appTxtSize == 2 ? screenWidth*0.031f :
    					(MyApplication.appTxtSize == 3 ? screenWidth*0.032f : screenWidth*0.033f)
    				)
    			);
			int groupUsrCountImgMH = (int) (screenWidth*0.009f);
			MarginLayoutParams groupUsrCountImgParams = (MarginLayoutParams) groupUsrCountImg.getLayoutParams();
			groupUsrCountImgParams.width = groupUsrCountImgL;
			groupUsrCountImgParams.height = groupUsrCountImgL;
			groupUsrCountImgParams.setMargins((int)(screenWidth*0.013f), groupUsrCountImgMH, 0, groupUsrCountImgMH);
			groupUsrCountImg.setLayoutParams(groupUsrCountImgParams);
			groupUsrCountImg.setAlpha(0.7f);
			
			mVwHolder.groupUsrCountTxt = (TextView) mVwHolder.groupUsrCountLyt.findViewById(R.id.cmnty_usr_info_usr_group_usr_count_txt);
			float groupUsrCountTxtSize = MyApplication.appTxtSize == 1 ? screenWidth*0.028f :
				(MyApplication.appTxtSize == 2 ? screenWidth*0.029f :
					(MyApplication.appTxtSize == 3 ? screenWidth*0.030f : screenWidth*0.031f)
				);
			mVwHolder.groupUsrCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, groupUsrCountTxtSize);
			
			int countMT = (int)(screenWidth*0.013f);
			int countPH = (int)(screenWidth*0.009f);
			mVwHolder.groupUsrCountTxt.setPadding((int)(screenWidth*0.005f), countPH, (int)(screenWidth*0.018f), countPH);

			mVwHolder.endLayout = (View) convertView
					.findViewById(R.id.commty_my_item_end_vw);
			
			// The holder is stored only after every view has been looked up and sized.
			convertView.setTag(mVwHolder);
		} else {
			mVwHolder = (ViewHolderUsrInfo) convertView.getTag();
		}
		
		// set group info
		if(!mItemInfo.getGroupList().isEmpty()) {
			final UserHomepageDialog.GroupInfo mGroupInfo = (UserHomepageDialog.GroupInfo) mItemInfo.getGroupList().get(0);
			mVwHolder.groupNameTxt.setText(mGroupInfo.getGroupName());
			mVwHolder.groupUsrCountTxt.setText(String.valueOf(mGroupInfo.getUsrCount()));
			mVwHolder.groupLyt.setOnClickListener(new GroupClickListener(mGroupInfo.getEventId()));
			mVwHolder.groupLyt.setVisibility(View.GONE);
		} else {
			mVwHolder.groupLyt.setVisibility(View.GONE);
		}
		
		String introduce = mItemInfo.getIntroduce();
		// getIntroduce() must not return null. An empty string hides the view.
		if(introduce.isEmpty()) {
			mVwHolder.mTxtIntroduce.setVisibility(View.GONE);
		} else {
			mVwHolder.mTxtIntroduce.setVisibility(View.VISIBLE);
			mVwHolder.mTxtIntroduce.setText(introduce);
			mVwHolder.mTxtIntroduce.setOnClickListener(new ClickWordListener(introduce));
		}
		
		// The follow/fans/likes/mutual block is hidden when this is the only row in the list.
		if(mData.size() == 1) {
			mVwHolder.careLyt.setVisibility(View.GONE);
		} else {
			mVwHolder.careLyt.setVisibility(View.VISIBLE);
		}

		// Chat is hidden on your own homepage, when getIamInBlacklist is non-zero, or when the
		// account is cleared.
		if(homepageUsrPhone.equals(myPhone) ||
				mItemInfo.getIamInBlacklist() != 0 || mItemInfo.getCleared()) {
			mVwHolder.chatBtn.setVisibility(View.GONE);
		} else {
			mVwHolder.chatBtn.setVisibility(View.VISIBLE);
			mVwHolder.chatBtn.setOnClickListener(new MyChatListener());
		}
		
		// The follow button appears only for statuses other than -1 and 1, on another user's page
		// that is not cleared. That means MyCareListener receives those statuses only.
		if(mItemInfo.getBeFollowedStatus() == -1 || homepageUsrPhone.equals(myPhone) ||
				mItemInfo.getBeFollowedStatus() == 1 || mItemInfo.getCleared()) {
			mVwHolder.careBtn.setVisibility(View.GONE);
		} else {
			mVwHolder.careBtn.setVisibility(View.VISIBLE);
			mVwHolder.careBtn.setOnClickListener(new MyCareListener(mItemInfo.getBeFollowedStatus()));
			setCareBtnStyle(mVwHolder.careBtn, mItemInfo.getBeFollowedStatus());
		}
		
		if(mItemInfo.getUsrTag().isEmpty()) {
			mVwHolder.usrTagLyt.setVisibility(View.GONE);
		} else {
			mVwHolder.usrTagLyt.setVisibility(View.VISIBLE);
			mVwHolder.usrTagTxt.setText(mItemInfo.getUsrTag());
		}
		
		// INVISIBLE rather than GONE, so the icon still reserves its space and neighbouring views
		// do not shift.
		if(mItemInfo.getIfVerify() == 1 && MyApplication.SHOW_VERIFY_FLAG) {
			mVwHolder.verifyImg.setVisibility(View.VISIBLE);
		} else {
			mVwHolder.verifyImg.setVisibility(View.INVISIBLE);
		}
		
		if(mItemInfo.getIfVerify() == 1) {
			mVwHolder.verifyLyt.setVisibility(View.VISIBLE);
		}
		
		String province = mItemInfo.getProvince();
		String city = mItemInfo.getCity();
		// The location is hidden when the province is empty or equals the "secret" string.
		// province must be non-null, and city is appended as is.
		if(!"".equals(province) && !province.equals(mCommunityActivity.getString(R.string.secret))) {
			mVwHolder.locationLyt.setVisibility(View.VISIBLE);
			mVwHolder.locationTxt.setText(province + " " + city);
		} else {
			mVwHolder.locationLyt.setVisibility(View.GONE);
		}
		
		// Follow and mutual counts are shown as raw numbers. Fans and likes go through
		// transferToWan.
		mVwHolder.mTxtCare1.setText(String.valueOf(mItemInfo.getICareCount()));
		mVwHolder.mTxtCare3.setText(NumUtil.transferToWan(mItemInfo.getCareMeCount(), false));
		mVwHolder.mTxtBeLike1.setText(NumUtil.transferToWan(mItemInfo.getTotallyBeLikedCount(), false));
		mVwHolder.mTxtMutualCount1.setText(String.valueOf(mItemInfo.getMutualCount()));

		// set user icon
		String iconName = mItemInfo.getIconUniqName();
		// Loading is skipped when the row already shows this icon name. An empty name never
		// triggers a load.
		if (!mVwHolder.mTxtUniqueFlagIcon.getText().equals(iconName)
				&& !iconName.isEmpty()) {
			// The key is recorded before loading, so a rebind with the same name does not start a
			// second load.
			mVwHolder.mTxtUniqueFlagIcon.setText(iconName);
			Bitmap imgIconFromCache = null;
			try {
				// Cached icons are read from a local file named ".usrIcon" followed by the icon
				// name. Any read error counts as a cache miss.
				imgIconFromCache = HandleLocalBitmap.readImgFile(
						mCommunityActivity, (new StringBuilder(".usrIcon")
								.append(iconName)).toString());
			} catch (Exception e) {

			}
			if (imgIconFromCache != null) {
				// The fade-in runs only when the ImageView was empty. Swapping an icon on a
				// recycled row replaces it without flashing.
				boolean iconWasEmpty = (mVwHolder.mImgVwIcon.getDrawable() == null);
				mVwHolder.mImgVwIcon.setImageDrawable(PressedButtonUtil
						.grayButtonDrawableC(MyBitmapUtil.getRoundIcon(
										imgIconFromCache, mImgvwMyUserIconL),
										mCommunityActivity));
				if (iconWasEmpty) {
					ObjectAnimator objectAnimator = ObjectAnimator.ofInt(
							mVwHolder.mImgVwIcon.getDrawable(), "alpha",
							new int[] { 0, 255 });
					// The alpha goes from 0 to 255 over 255 ms.
					objectAnimator.setDuration(255);
					objectAnimator.start();
				}
			} else {
				// On a cache miss, a background thread loads the icon and reports back through the
				// handler bound to this ImageView.
				MyCmnyUsrInfoHandler mHandler
						= new MyCmnyUsrInfoHandler(mVwHolder.mImgVwIcon, mItemInfo, this);
				MyUsrIconRunnable mRunnable = new MyUsrIconRunnable(mHandler, position, this);
				Thread myUserTh = new Thread(mRunnable);
				myUserTh.start();
			}
		}
		// The click listener is rebound on every call, so a recycled view gets the current item
		// and position.
		mVwHolder.mImgVwIcon.setOnClickListener(new MyIconClickListener(mVwHolder.mImgVwIcon, mItemInfo, position));
		// The remark stored locally for this pair of phones takes precedence over the item's
		// remark.
		remark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,
				myPhone, homepageUsrPhone);
		if (remark.isEmpty()) {
			// setText runs only when the shown name actually changes. userName always mirrors the
			// text currently in mTxtNickname.
			if (!mVwHolder.userName.equals(name)) {
				mVwHolder.userName = name;
				mVwHolder.mTxtNickname.setText(name);
			}
			mVwHolder.originalNameTxt.setVisibility(View.GONE);
		} else {
			if (!mVwHolder.userName.equals(remark)) {
				mVwHolder.userName = remark;
				mVwHolder.mTxtNickname.setText(remark);
			}
			mVwHolder.originalNameTxt.setVisibility(View.VISIBLE);
			mVwHolder.originalNameTxt.setText(name);
		}

		final String sex = mItemInfo.getSex();

		// Remark editing is offered only for status 1. Status 0 hides it and detaches both click
		// listeners.
		if (mItemInfo.getBeFollowedStatus() == 1) {
			if (mVwHolder.mImgVwEditRemark.getVisibility() != View.VISIBLE) {
				mVwHolder.mImgVwEditRemark.setVisibility(View.VISIBLE);
			}
			ModifyRemark modifyRemark = new ModifyRemark(name);
			mVwHolder.mImgVwEditRemark.setOnClickListener(modifyRemark);
			mVwHolder.mTxtNickname.setOnClickListener(modifyRemark);
		} else if (mItemInfo.getBeFollowedStatus() == 0) {
			if (mVwHolder.mImgVwEditRemark.getVisibility() != View.GONE) {
				mVwHolder.mImgVwEditRemark.setVisibility(View.GONE);
			}
			mVwHolder.mImgVwEditRemark.setOnClickListener(null);
			mVwHolder.mTxtNickname.setOnClickListener(null);
		}

		// The level badge needs both a positive level and REWARD_IMG_ENTRANCE to be set.
		int level = NumUtil.getLevel(mItemInfo.getGiveReward());
		if (level > 0 && MyApplication.REWARD_IMG_ENTRANCE) {
			mVwHolder.levelLyt.setVisibility(View.VISIBLE);
			mVwHolder.levelTxt.setText(String.valueOf(level));
		} else {
			mVwHolder.levelLyt.setVisibility(View.GONE);
		}

		// "1" means male and "2" means female. Anything else, including null, hides the icon.
		if ("1".equals(sex)) {
			mVwHolder.sexImg.setVisibility(View.VISIBLE);
			mVwHolder.sexImg.setImageResource(R.drawable.usr_info_sex_male);
		} else if ("2".equals(sex)) {
			mVwHolder.sexImg.setVisibility(View.VISIBLE);
			mVwHolder.sexImg.setImageResource(R.drawable.usr_info_sex_female);
		} else {
			mVwHolder.sexImg.setVisibility(View.GONE);
		}

		// centre a short nickname under the icon when nothing else sits beside it
		TextPaint textPaint = mVwHolder.mTxtNickname.getPaint();
		// The measurement uses userName, the text actually shown (remark or name). It must run
		// after the visibility checks above, because it reads them.
		float textViewW = textPaint.measureText(mVwHolder.userName);
		if (textViewW < mImgVwIconL
				&& mVwHolder.mTxtIntroduce.getVisibility() != View.VISIBLE
				&& mVwHolder.originalNameTxt.getVisibility() != View.VISIBLE) {
			// Example for screenWidth 1080, icon 135 px and text 60 px: (int)75 / 2 = 37, minus
			// 24, gives 13 px left padding. max keeps the padding from going negative.
			mVwHolder.mTxtNickname
					.setPadding(
							Math.max(
									0,
									(int) (mImgVwIconL - textViewW) / 2
											- (int) (screenWidth * 0.023f)), 0,
							0, 0);
		} else {
			// The padding is reset explicitly because a recycled view keeps whatever padding it
			// had before.
			mVwHolder.mTxtNickname.setPadding(0, 0, 0, 0);
		}

		return convertView;
	}
}
