package com.community.adapter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.CopyTxtDialog;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.pelnoren.subtitle.MySubTitle;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.VibratorUtil;
import com.my.other.VideoUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List adapter for one user's home page. Every size below is a fraction of screenWidth applied in
 * pixels (COMPLEX_UNIT_PX), so rows scale with the screen and not with density.
 */
public class UsrHomePageAdapter extends BaseAdapter {
	private int userType=0;
	private CopyOnWriteArrayList<MyCommunityItemInfo> mData;
	private CommunityActivity mCommunityActivity;
	private String myPhone,homepageUsrPhone;
	private int screenWidth;
	private Boolean showDeleteBtn=false;

	/**
	 * Builds or rebinds the row at position. All sizing happens once, when a view is inflated.
	 * Everything after the holder branch runs on every call, because a recycled view may now show
	 * a different item.
	 */
	private View getImageWorkView(final int position, View view) {
		MyCommunityItemInfo mMyCommunityItemInfo = mData.get(position);
		ViewGroup.MarginLayoutParams mImgvwParams;
		// 图片宽度，高度
		int imgL = (int)((screenWidth)*0.270f);
		ViewHolderImageItem mViewHolderImageItem;
		// A convertView is reused only if its tag is this holder type. Anything else is inflated
		// fresh, so a view carrying another row type's tag is never cast wrongly.
		if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolderImageItem)) {
			mViewHolderImageItem = new ViewHolderImageItem();
			view = LayoutInflater.from(mCommunityActivity).inflate(R.layout.community_homepage_item, null);
			// 横纵轴边框
			float itemPadW = screenWidth*0.032f;
			float itemPadH = screenWidth*0.025f;

			mViewHolderImageItem.mItemAllLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_all_lyt);
			mViewHolderImageItem.mItemMainLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_lyt);
			mViewHolderImageItem.mImgvwFilm = (ImageView) mViewHolderImageItem.mItemMainLyt.findViewById(R.id.commty_homepage_item_imgvw);
			mViewHolderImageItem.mImgvwFilm.setPadding(0, 0, 0, 0);
			// The tag records which item's image is showing. Starting it blank means a fresh view
			// matches no real item name at the check below, so the first bind always loads.
			mViewHolderImageItem.mImgvwFilm.setTag("");
			mImgvwParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mImgvwFilm.getLayoutParams();
			mImgvwParams.width = imgL;
			mImgvwParams.height = imgL;
			mImgvwParams.setMargins(0,(int)(screenWidth*0.100f),0,(int)(screenWidth*0.100f));
			mViewHolderImageItem.mImgvwFilm.setLayoutParams(mImgvwParams);

			int videoFlagP = (int)(screenWidth*0.010f);
			int videoFlagL = (int)(screenWidth*0.040f);
			mViewHolderImageItem.videoFlag = (ImageView) mViewHolderImageItem.mItemMainLyt.findViewById(R.id.commty_homepage_item_video_flag);
			ViewGroup.MarginLayoutParams videoFlagParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.videoFlag.getLayoutParams();
			videoFlagParams.width = videoFlagL;
			videoFlagParams.height = videoFlagL;
			videoFlagParams.setMargins(0,(int)(screenWidth*0.025f),(int)(screenWidth*0.022f),(int)(screenWidth*0.018f));
			mViewHolderImageItem.videoFlag.setLayoutParams(videoFlagParams);
			mViewHolderImageItem.videoFlag.setPadding((int)(screenWidth*0.012f), videoFlagP, videoFlagP, videoFlagP);

			int durationPW = (int)(screenWidth*0.018f);
			int durationPH = (int)(screenWidth*0.008f);
			mViewHolderImageItem.durationTxt =  (TextView) mViewHolderImageItem.mItemMainLyt.findViewById(R.id.commty_homepage_item_video_duration);
			mViewHolderImageItem.durationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth*0.024f));
			mViewHolderImageItem.durationTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mViewHolderImageItem.durationTxt.setPadding(durationPW,durationPH,durationPW,durationPH);
			ViewGroup.MarginLayoutParams durationParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.durationTxt.getLayoutParams();
			durationParams.setMargins(0, 0, 0, -(int)(screenWidth*0.060f));
			mViewHolderImageItem.durationTxt.setLayoutParams(durationParams);


			mViewHolderImageItem.mutiImgFlag = (LinearLayout)view.findViewById(R.id.commty_homepage_item_muti_img_flag);
			ViewGroup.MarginLayoutParams mutiImgFlagParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mutiImgFlag.getLayoutParams();
			mutiImgFlagParams.height = (int)(screenWidth*0.006f);
			mutiImgFlagParams.bottomMargin = -(int)(screenWidth*0.028f);
			mViewHolderImageItem.mutiImgFlag.setLayoutParams(mutiImgFlagParams);

			mViewHolderImageItem.openCountLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_open_count_lyt);
			mViewHolderImageItem.openCountLyt.setVisibility(View.VISIBLE);
			ViewGroup.MarginLayoutParams openCountLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.openCountLyt.getLayoutParams();
			openCountLytParams.setMargins((int)(screenWidth*0.020f),0,0,(int)(screenWidth*0.04f));
			mViewHolderImageItem.openCountLyt.setLayoutParams(openCountLytParams);

			int openCountImgL = (int)(screenWidth*0.042f);
			int openCountImgP = (int)(screenWidth*0.005f);
			ImageView openCountImg = (ImageView) mViewHolderImageItem.openCountLyt.findViewById(R.id.commty_homepage_item_open_count_img);
			ViewGroup.MarginLayoutParams openCountImgParams = (ViewGroup.MarginLayoutParams)openCountImg.getLayoutParams();
			openCountImgParams.width = openCountImgL;
			openCountImgParams.height = openCountImgL;
			openCountImgParams.setMargins((int)(screenWidth*0.004f),0,0,0);
			openCountImg.setPadding(openCountImgP,openCountImgP,openCountImgP,openCountImgP);
			openCountImg.setLayoutParams(openCountImgParams);

			mViewHolderImageItem.openCountTxt = (TextView) mViewHolderImageItem.openCountLyt.findViewById(R.id.commty_homepage_item_open_count_txt);
			mViewHolderImageItem.openCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth*0.024f));
			mViewHolderImageItem.openCountTxt.setPadding((int)(screenWidth*0.001f),0,(int)(screenWidth*0.013f),0);
			mViewHolderImageItem.openCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			int sbttPH = (int)(screenWidth*0.015f);

			mViewHolderImageItem.m3TxtLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_3txtlyt);
			mViewHolderImageItem.mLytDate = (RelativeLayout) mViewHolderImageItem.m3TxtLyt.findViewById(R.id.commty_homepage_item_lyt_date);
			ViewGroup.MarginLayoutParams mLytDateParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mLytDate.getLayoutParams();
			mLytDateParams.setMargins((int)(screenWidth*0.009f),0,0,(int)(screenWidth*0.019f));
			mViewHolderImageItem.mLytDate.setLayoutParams(mLytDateParams);


			mViewHolderImageItem.mTxtDate = (TextView) mViewHolderImageItem.mLytDate.findViewById(R.id.commty_homepage_item_date);
			mViewHolderImageItem.mTxtDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth*0.027f));
			mViewHolderImageItem.mTxtTime = (TextView) mViewHolderImageItem.mLytDate.findViewById(R.id.commty_homepage_item_time);
			mViewHolderImageItem.mTxtTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenWidth*0.026f));

			int m3TxtLytML = (int)(screenWidth*0.021f);
			int m3TxtLytMR = (int)(screenWidth*0.060f);
			ViewGroup.MarginLayoutParams m3TxtLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.m3TxtLyt.getLayoutParams();
			m3TxtLytParams.setMargins(m3TxtLytML,(int)(screenWidth*0.075f),m3TxtLytMR,(int)(screenWidth*0.075f));
			mViewHolderImageItem.m3TxtLyt.setLayoutParams(m3TxtLytParams);

			mViewHolderImageItem.mTxtSubtitleC1 = (TextView) mViewHolderImageItem.m3TxtLyt.findViewById(R.id.commty_homepage_item_txt_sbtt1);
			float nameTxtSize;
			// appTxtSize 1 to 3 pick increasing sizes. Any other value falls to the largest, 4% of
			// screen width.
			if (MyApplication.appTxtSize == 1) {
				nameTxtSize = screenWidth*0.0325f;
			} else if (MyApplication.appTxtSize == 2) {
				nameTxtSize = screenWidth*0.0345f;
			} else if (MyApplication.appTxtSize == 3) {
				nameTxtSize = screenWidth*0.038f;
			} else {
				nameTxtSize = screenWidth*0.04f;
			}
			mViewHolderImageItem.mTxtSubtitleC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTxtSize);
			mViewHolderImageItem.mTxtSubtitleC1.setPadding((int)(screenWidth*0.009f),sbttPH,0,sbttPH);
			mViewHolderImageItem.mTxtSubtitleC1.setLineSpacing(screenWidth*0.016f, 1.0f);
			mViewHolderImageItem.mTxtSubtitleC1.setMaxLines(MyApplication.MAX_LINE);
			mViewHolderImageItem.mTxtSubtitleC1.setEllipsize(TextUtils.TruncateAt.END);


			mViewHolderImageItem.locationLyt = (LinearLayout)view.findViewById(R.id.commty_homepage_item_location_lyt);
			ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.locationLyt.getLayoutParams();
			locationLytParams.setMargins((int)(screenWidth*0.009f),(int)(screenWidth*0.010f),(int)(screenWidth*0.000f),(int)(screenWidth*0.010f));
			mViewHolderImageItem.locationLyt.setLayoutParams(locationLytParams);
			mViewHolderImageItem.locationLyt.setBackgroundColor(0); // 设置位置图标层的背景色


			int locationImgMH =(int)(screenWidth*0.015f);
			int locationImgL =(int)(screenWidth*0.045f);
			int locationImgP =(int)(screenWidth*0.003f);

			mViewHolderImageItem.locationBtn = (ImageView) mViewHolderImageItem.locationLyt.findViewById(R.id.commty_homepage_item_location_img);
			ViewGroup.MarginLayoutParams locationBtnParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.locationBtn.getLayoutParams();
			locationBtnParams.height = locationImgL;
			locationBtnParams.width = locationImgL;
			locationBtnParams.setMargins((int)(screenWidth*0.000f),locationImgMH,0,locationImgMH);
			mViewHolderImageItem.locationBtn.setLayoutParams(locationBtnParams);
			mViewHolderImageItem.locationBtn.setPadding(locationImgP,locationImgP,locationImgP,locationImgP);
			mViewHolderImageItem.locationBtn.setAlpha(0.75F);

			int dialogLocationTxtPH =(int)(screenWidth*0.020f);
			mViewHolderImageItem.locationTxt = (TextView) mViewHolderImageItem.locationLyt.findViewById(R.id.commty_homepage_item_location_txt);
			float locationTxtSize;
			if (MyApplication.appTxtSize == 1) {
				locationTxtSize = screenWidth*0.030f;
			} else if (MyApplication.appTxtSize == 2) {
				locationTxtSize = screenWidth*0.032f;
			} else if (MyApplication.appTxtSize == 3) {
				locationTxtSize = screenWidth*0.033f;
			} else {
				locationTxtSize = screenWidth*0.035f;
			}
			mViewHolderImageItem.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, locationTxtSize);
			mViewHolderImageItem.locationTxt.setPadding((int)(screenWidth*0.013f),dialogLocationTxtPH,(int)(screenWidth*0.000f),dialogLocationTxtPH);

			// 点赞、评论
			LinearLayout discussLyt = (LinearLayout) view.findViewById(R.id.commty_homepage_item_extra_info_lyt);
			int E_Y = (int)(screenWidth*0.080f);
			ViewGroup.MarginLayoutParams discussLytParams = (ViewGroup.MarginLayoutParams)discussLyt.getLayoutParams();
			discussLytParams.setMargins(0,(int)(screenWidth*0.035f),0,(int)(screenWidth*0.000f));
			discussLyt.setLayoutParams(discussLytParams);
			discussLyt.setVisibility(View.VISIBLE);

			float extraTxtSize = (float)(screenWidth*0.0265f);
			int discussIconW = (int)(screenWidth*0.080f);
			int discussIconL = (int)(screenWidth*0.088f);

			mViewHolderImageItem.discussCountTxt = (TextView) discussLyt.findViewById(R.id.commty_homepage_item_discuss_info_txt);
			int countTxtPT = (int)(screenWidth*0.006f);
			mViewHolderImageItem.discussCountTxt.setPadding((int)(screenWidth*0.040f),countTxtPT,0,0);

			mViewHolderImageItem.discussIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_discuss_info_imgvw);
			int likeIconPH = (int)(screenWidth*0.023f);
			int discussPH = (int)(screenWidth*0.024f);
			int discussIconMH = (int)(screenWidth*0.020f);

			mViewHolderImageItem.discussCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
			ViewGroup.MarginLayoutParams discussIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.discussIcon.getLayoutParams();
			discussIconParams.width = discussIconW;
			discussIconParams.height = discussIconL;
			discussIconParams.setMargins(0,discussIconMH,0,discussIconMH);
			mViewHolderImageItem.discussIcon.setLayoutParams(discussIconParams);
			mViewHolderImageItem.discussIcon.setAlpha(0.5f);
			mViewHolderImageItem.discussIcon.setPadding(0,discussPH,0,discussPH);
			mViewHolderImageItem.discussIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_discuss_gray,mCommunityActivity));

			int likeTxtPL = (int)(screenWidth*0.020f);

			mViewHolderImageItem.likeCountTxt = (TextView) discussLyt.findViewById(R.id.commty_homepage_item_like_count_txt);
			mViewHolderImageItem.likeListIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_like_list_imgvw);
			mViewHolderImageItem.likeCountTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
			mViewHolderImageItem.likeCountTxt.setPadding(likeTxtPL,countTxtPT,0,0);

			int likeListIconPad =(int)(screenWidth*0.023f);
			int likeListIconOffset = (int)(screenWidth*0.003f);
			ViewGroup.MarginLayoutParams likeListIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.likeListIcon.getLayoutParams();
			likeListIconParams.width = discussIconW;
			likeListIconParams.height = discussIconL;
			mViewHolderImageItem.likeListIcon.setLayoutParams(likeListIconParams);
			mViewHolderImageItem.likeListIcon.setPadding(0,likeIconPH-likeListIconOffset,0,likeIconPH+likeListIconOffset);
			mViewHolderImageItem.likeListIcon.setAlpha(0.5f); // 图片透明度
			mViewHolderImageItem.likeListIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_like_gray_list,mCommunityActivity));


			mViewHolderImageItem.likeListFlag = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_like_list_flag);
			mViewHolderImageItem.likeListFlag.setAlpha(0.5f); // 图片透明度

			ViewGroup.MarginLayoutParams likeListFlagParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.likeListFlag.getLayoutParams();
			likeListFlagParams.width = (int)(screenWidth*0.020f);
			likeListFlagParams.height = (int)(screenWidth*0.040f);
			likeListFlagParams.leftMargin = -(int)(screenWidth*0.020f);
			mViewHolderImageItem.likeListFlag.setLayoutParams(likeListFlagParams);

			mViewHolderImageItem.rewardTxt = (TextView) discussLyt.findViewById(R.id.commty_homepage_item_reward_count_txt);
			mViewHolderImageItem.rewardIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_reward_list_imgvw);
			// Reward views are sized and shown only when the entrance is enabled. Otherwise they
			// stay as the layout defines them.
			if(MyApplication.REWARD_IMG_ENTRANCE){
				int rewardIconPT = (int)(screenWidth*0.023f);
				int rewardIconPB = (int)(screenWidth*0.025f);
				int rewardTxtPL = (int)(screenWidth*0.027f);

				mViewHolderImageItem.rewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, extraTxtSize);
				mViewHolderImageItem.rewardTxt.setText("0");
				mViewHolderImageItem.rewardTxt.setPadding(rewardTxtPL,0,0,0);

				ViewGroup.MarginLayoutParams rewardIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.rewardIcon.getLayoutParams();
				rewardIconParams.width = discussIconW;
				rewardIconParams.height = discussIconL;
				rewardIconParams.leftMargin = (int)(-screenWidth*0.002f);
				mViewHolderImageItem.rewardIcon.setLayoutParams(rewardIconParams);
				mViewHolderImageItem.rewardIcon.setAlpha(0.55f);
				mViewHolderImageItem.rewardIcon.setPadding(0,rewardIconPT,0,rewardIconPB);
				mViewHolderImageItem.rewardIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_reward,mCommunityActivity));

				mViewHolderImageItem.rewardTxt.setVisibility(View.VISIBLE);
				mViewHolderImageItem.rewardIcon.setVisibility(View.VISIBLE);
			}

			int shareImageIconPH = (int)(screenWidth*0.017f);
			mViewHolderImageItem.shareImageIcon = (ImageView) discussLyt.findViewById(R.id.commty_homepage_item_share_imgvw);
			ViewGroup.MarginLayoutParams shareImageIconParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.shareImageIcon.getLayoutParams();
			shareImageIconParams.width = discussIconW;
			shareImageIconParams.height = discussIconL;
			// The share icon gets its own left margin only when the reward icon is absent, keeping
			// the spacing before it.
			shareImageIconParams.leftMargin = MyApplication.REWARD_IMG_ENTRANCE?0:(int)(screenWidth*0.023f);
			shareImageIconParams.rightMargin = (int)(screenWidth*0.023f);
			mViewHolderImageItem.shareImageIcon.setLayoutParams(shareImageIconParams);
			mViewHolderImageItem.shareImageIcon.setAlpha(0.5f); // 图片透明度
			mViewHolderImageItem.shareImageIcon.setPadding(0,shareImageIconPH,0,shareImageIconPH);
			mViewHolderImageItem.shareImageIcon.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_card,mCommunityActivity));

			// 删除按钮
			int deleteL = (int)(screenWidth * 0.072f);
			int mImgBtnDeleteP = (int)(screenWidth * 0.016f);

			mViewHolderImageItem.mImgBtnDelete = (ImageButton) discussLyt.findViewById(R.id.commty_homepage_item_delete);
			ViewGroup.MarginLayoutParams mImgBtnDeleteParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mImgBtnDelete.getLayoutParams();
			mImgBtnDeleteParams.width = deleteL;
			mImgBtnDeleteParams.height = deleteL;
			mImgBtnDeleteParams.setMargins((int)(screenWidth*0.010f),0,(int)(screenWidth*0.030f),0);
			mViewHolderImageItem.mImgBtnDelete.setLayoutParams(mImgBtnDeleteParams);
			mViewHolderImageItem.mImgBtnDelete.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mCommunityActivity,R.drawable.trash3,1));
			mViewHolderImageItem.mImgBtnDelete.setPadding(mImgBtnDeleteP,mImgBtnDeleteP,mImgBtnDeleteP,mImgBtnDeleteP);
			mViewHolderImageItem.mImgBtnDelete.setAlpha(0.66F);
			// This runs only at inflate time, so a recycled view keeps the delete and open-count
			// visibility decided then. myPhone must be non-null here or equals throws.
			if(showDeleteBtn && myPhone.equals(homepageUsrPhone)){
				mViewHolderImageItem.mImgBtnDelete.setVisibility(View.VISIBLE);
				mViewHolderImageItem.openCountLyt.setVisibility(View.VISIBLE);
			}else{
				mViewHolderImageItem.mImgBtnDelete.setVisibility(View.GONE);
				mViewHolderImageItem.openCountLyt.setVisibility(View.GONE);
			}
			mViewHolderImageItem.likeCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mViewHolderImageItem.discussCountTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mViewHolderImageItem.rewardTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			view.setTag(mViewHolderImageItem);
		} else {
			mViewHolderImageItem = (ViewHolderImageItem)view.getTag();
		}

		// Type 31 is a video item; its cover URL is mapped to an .mp4 below.
		if(mMyCommunityItemInfo.getImgType()==31){
			mViewHolderImageItem.videoFlag.setVisibility(View.VISIBLE);
			try{
				String imgName = mMyCommunityItemInfo.getFilmUniqName();
				String[] word = imgName.split("_");
				// Duration is the third field from the end of the "_"-separated name, e.g.
				// "a_12_b_c" splits to 4 parts and index 1 gives 12. Fewer than 3 parts or a
				// non-number throws and lands in the catch.
				int duration = Integer.parseInt(word[word.length-3]);
				mViewHolderImageItem.durationTxt.setText(VideoUtil.getVideoDurationS(duration));
				// 4 is View.INVISIBLE: the text keeps its space in the layout but is not drawn.
				mViewHolderImageItem.durationTxt.setVisibility(4);
			}catch (Exception e) {
				mViewHolderImageItem.durationTxt.setVisibility(4);
			}
		}else{
			mViewHolderImageItem.durationTxt.setVisibility(4);
			mViewHolderImageItem.videoFlag.setVisibility(4);
		}
		// The multi-image marker is shown only for more than one image, and is passed the count.
		if(mMyCommunityItemInfo.getImgNameList().size()>1){
			mViewHolderImageItem.mutiImgFlag.setVisibility(View.VISIBLE);
			setMutiImgFlag(mViewHolderImageItem.mutiImgFlag,mMyCommunityItemInfo.getImgNameList().size());
		}else{
			mViewHolderImageItem.mutiImgFlag.setVisibility(4);
		}
		// Listeners are rebound on every call so a recycled view acts on its current item, not the
		// one it was built for.
		mViewHolderImageItem.mImgBtnDelete.setOnClickListener(new DeleteImageListener(mMyCommunityItemInfo.getFilmUniqName()));
		mViewHolderImageItem.openCountTxt.setText(NumUtil.transferToWan(mMyCommunityItemInfo.getOpenCount(), false));
		
		// locationLytShowing mirrors the layout's visibility, so setVisibility is called only when
		// it actually changes.
		if(mMyCommunityItemInfo.getAddress().isEmpty()){
			if(mViewHolderImageItem.locationLytShowing){
				mViewHolderImageItem.locationLytShowing = false;
				mViewHolderImageItem.locationLyt.setVisibility(View.GONE);
			}
		}else{
			int locationImgP =0;
			// 是否为推荐地点
			if(mMyCommunityItemInfo.getIfPoiRecommend() && !mMyCommunityItemInfo.getPoiIdGaode().isEmpty()){
				mViewHolderImageItem.locationBtn.setBackgroundColor(0);
				mViewHolderImageItem.locationBtn.setImageResource(R.drawable.location_recommend);
				locationImgP =(int)(screenWidth*0.003f);
			}else{
				locationImgP =0;
				mViewHolderImageItem.locationBtn.setImageResource(R.drawable.item_location);
				mViewHolderImageItem.locationBtn.setBackgroundColor(0);
				mViewHolderImageItem.locationLyt.setOnClickListener(null);
			}
			mViewHolderImageItem.locationBtn.setPadding(locationImgP,locationImgP,locationImgP,locationImgP);
			mViewHolderImageItem.locationLyt.setOnClickListener(new MyLocationClickListener(mMyCommunityItemInfo));
			
			if(!mViewHolderImageItem.locationLytShowing){
				mViewHolderImageItem.locationLytShowing = true;
				mViewHolderImageItem.locationLyt.setVisibility(View.VISIBLE);
			}
			mViewHolderImageItem.locationTxt.setText(StringUtil.getAddress(mMyCommunityItemInfo.getAddress()));
		}
		
		// 点赞数目
		int likeCount = mMyCommunityItemInfo.getlikeCount();
		mViewHolderImageItem.likeCountTxt.setText(NumUtil.transferToWan(likeCount, false));
		
		int discussCount = mMyCommunityItemInfo.getDiscussCount();
		mViewHolderImageItem.discussCountTxt.setText(NumUtil.transferToWan(discussCount, false));
		
		DiscussListener myDiscussListener = new DiscussListener(mViewHolderImageItem.discussCountTxt,position);
		mViewHolderImageItem.discussCountTxt.setOnClickListener(myDiscussListener);
		mViewHolderImageItem.discussIcon.setOnClickListener(myDiscussListener);

		String filmName = mMyCommunityItemInfo.getFilmUniqName();
		
		if(MyApplication.REWARD_IMG_ENTRANCE){
			int imgReward = mMyCommunityItemInfo.getImgReward();
			mViewHolderImageItem.rewardTxt.setText(NumUtil.transferToWan(imgReward, false));
			RewardListener mRewardLintener = new RewardListener(filmName,position);
			mViewHolderImageItem.rewardTxt.setOnClickListener(mRewardLintener);
			mViewHolderImageItem.rewardIcon.setOnClickListener(mRewardLintener);
		}
		
		String comment = mMyCommunityItemInfo.getComment();
		int imgType = mMyCommunityItemInfo.getImgType();
		// The image, comment, date and share target refresh only when the view switches to a
		// different film name. Rebinding the same item skips this block, so changes to those
		// fields on an unchanged name are not redrawn here.
		if(!filmName.equals(mViewHolderImageItem.mImgvwFilm.getTag())){
			mViewHolderImageItem.mImgvwFilm.setTag(filmName);
			MySubTitle mMySubTitle = mMyCommunityItemInfo.getMySubTitle();
			// imgtype on the holder caches that these views were already made visible, avoiding
			// repeat setVisibility calls.
			if(mViewHolderImageItem.imgtype!=21){
				mViewHolderImageItem.mTxtSubtitleC1.setVisibility(View.VISIBLE);
				mViewHolderImageItem.shareImageIcon.setVisibility(View.VISIBLE);
				mViewHolderImageItem.imgtype=21;
			}
			mViewHolderImageItem.mTxtSubtitleC1.setText(comment);
			mViewHolderImageItem.shareImageIcon.setOnClickListener(new SingleImgShareLintener(mMyCommunityItemInfo));
			// userType 0 shows date and time, 1 shows the subtitle reference. Any other value
			// leaves the text from the previous item.
			if (userType==0) {
				mViewHolderImageItem.mTxtDate.setText(MyDateUtil.transferDateFormate1(mMyCommunityItemInfo.getDate()));
				mViewHolderImageItem.mTxtTime.setText("  " +MyDateUtil.transferTimeFormate0(mMyCommunityItemInfo.getTime(), true));
			} else if(userType==1){
				mViewHolderImageItem.mTxtDate.setText(mMySubTitle.strReference);
				mViewHolderImageItem.mTxtTime.setText("");
			}
			
			// Cleared before loading, so a recycled view does not show the previous item's picture
			// while the new one loads.
			MyBitmapUtil.setImageViewNull(mViewHolderImageItem.mImgvwFilm);// 置空图片
			
			Bitmap imgFilmFromCache = null;

			try {
				// A failed read counts the same as a cache miss and falls through to the
				// background load.
				imgFilmFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".usrImg"+filmName);
			} catch (Exception e) {
			}

			if (imgFilmFromCache != null) {
					mViewHolderImageItem.mImgvwFilm.setImageDrawable(PressedButtonUtil.grayButtonDrawableC(MyBitmapUtil.getSquareBmp(imgFilmFromCache,1.0f,true,screenWidth),mCommunityActivity));
					// The cached bitmap is recycled right after use, so whatever is displayed must
					// not be that same bitmap object.
					imgFilmFromCache.recycle();
					
			} else {
				// getView runs on the UI thread, so this Handler is bound to it. The worker thread
				// posts results back through it to touch the ImageView.
				MyCmnyLstvwItmHandler mHandler = new MyCmnyLstvwItmHandler(mViewHolderImageItem.mImgvwFilm,mMyCommunityItemInfo,position,imgType,this);
				new Thread(new MyFilmRunnable(mHandler, position,imgL,imgL,mMyCommunityItemInfo,this,mViewHolderImageItem.mImgvwFilm)).start();
			}
		}
		 
		String phone = mMyCommunityItemInfo.getPhone();
		
		
		MyFilmImgeOnClickListener mMyFilmImgeOnClickListener =new MyFilmImgeOnClickListener(mMyCommunityItemInfo,position,imgType,mViewHolderImageItem.mImgvwFilm,imgL,imgL);
		mViewHolderImageItem.m3TxtLyt.setOnLongClickListener(new TxtContentLongListener(comment));
		mViewHolderImageItem.m3TxtLyt.setOnClickListener(mMyFilmImgeOnClickListener);
		mViewHolderImageItem.mImgvwFilm.setOnClickListener(mMyFilmImgeOnClickListener);
		mViewHolderImageItem.mImgvwFilm.setOnLongClickListener(new ImgLongListener(mMyCommunityItemInfo));
		
		LikeInfoListener mLikeInfoListener = new LikeInfoListener(mMyCommunityItemInfo.getFilmUniqName());
		mViewHolderImageItem.likeCountTxt.setOnClickListener(mLikeInfoListener);
		mViewHolderImageItem.likeListIcon.setOnClickListener(mLikeInfoListener);
		mViewHolderImageItem.likeListFlag.setOnClickListener(mLikeInfoListener);

		// Type 21 fetches a blur only if neither the blur cache nor the local large image (name
		// plus "l") has it.
		if(mMyCommunityItemInfo.getImgType()==21){
			if(!mCommunityActivity.getMyBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
					&& !HandleLocalBitmap.localBigImgExists(mCommunityActivity, mMyCommunityItemInfo.getFilmUniqName()+"l")){
				new Thread(new GetBlurRunnable(this,mMyCommunityItemInfo,mViewHolderImageItem.mImgvwFilm)).start();
			}
		}else if(mMyCommunityItemInfo.getImgType()==31){
			String imgUrl =mMyCommunityItemInfo.getFilmUrl();
			// Video URL replaces the last 4 characters of the cover URL, e.g. ".../v1.jpg" becomes
			// ".../v1.mp4". A URL shorter than 4 characters throws.
			String videoUrl=imgUrl.substring(0,imgUrl.length()-4)+".mp4";
			if(!mCommunityActivity.getMyVideoBlurImageCache().isImageExistsInCache(mMyCommunityItemInfo.getFilmUrl())
					&& !HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl)) {
				new Thread(new GetBlurRunnable(this, mMyCommunityItemInfo, mViewHolderImageItem.mImgvwFilm)).start();
			}
		}

		int marginW = (int) ((screenWidth) * 0.030f);

		ViewGroup.MarginLayoutParams mItemAllLytParams = (ViewGroup.MarginLayoutParams)mViewHolderImageItem.mItemAllLyt.getLayoutParams();
		// Only the last row gets a bottom margin of half the screen width, e.g. 540 px on a 1080
		// px screen. Other rows reset it to 0 because recycled views may carry it.
		if(position == mData.size()-1){
			mItemAllLytParams.setMargins(marginW,(int)(screenWidth*0.000f),marginW,(int)(screenWidth*0.500f));
		}else{
			mItemAllLytParams.setMargins(marginW,(int)(screenWidth*0.000f),marginW,(int)(screenWidth*0.000f));
		}
		mViewHolderImageItem.mItemAllLyt.setLayoutParams(mItemAllLytParams);


		// getVideoDownload marks that a download was already started for this item, so scrolling
		// back does not start another.
		if(mMyCommunityItemInfo.getImgType() == 31
				&& !mMyCommunityItemInfo.getVideoDownload()) {
			String coverUrl=mMyCommunityItemInfo.getFilmUrl();
			String videoUrl=coverUrl.substring(0,coverUrl.length()-4)+".mp4";
			// Download only if neither the finished nor the temp file exists and a network is
			// available; otherwise the flag stays unset and a later bind retries.
			if(!HandleLocalBitmap.localChatVideoExists(mCommunityActivity, videoUrl)
					&& !HandleLocalBitmap.localChatTempVideoExists(mCommunityActivity, videoUrl)
					&& MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {

				new Thread(new DownloadVideoRunnable(videoUrl,this)).start();
				mMyCommunityItemInfo.setVideoDownload(true);
			}
		}

		return view;
	}

	/**
	 * Long press on the text opens a copy dialog for the comment captured at bind time.
	 */
	private class TxtContentLongListener implements View.OnLongClickListener{
		private String txt;


		TxtContentLongListener(String txt){
			this.txt=txt;

		}
		public boolean onLongClick(View v) {
			try{
				// Short text, at most 80 chars and 4 lines, uses the normal dialog; anything
				// longer opens full screen. Any exception is swallowed.
				if(txt.length()<=80 && StringUtil.getLineCount(txt)<=4){
					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
					mCopyTxtDialog.showDialog(txt);
				}else{
					CopyTxtDialog mCopyTxtDialog = new CopyTxtDialog(mCommunityActivity);
					mCopyTxtDialog.setFullScreen();
					mCopyTxtDialog.showDialog(txt);
				}
			}catch (Exception e) {
			}
			// Returning true consumes the long press, so the click listener on the same layout
			// does not also fire.
			return true;
		}
	}
	
	// 响应分享事件
	private class SingleImgShareLintener implements View.OnClickListener{
		private MyCommunityItemInfo info;
		SingleImgShareLintener (MyCommunityItemInfo i){
			info = i;
		}
		public void onClick(View v) {
			new VibratorUtil(mCommunityActivity).startVibrator();
			shareImg(info);
		}
	}
	
	
	// 响应图片 长按事件
	private class ImgLongListener implements View.OnLongClickListener{
		private MyCommunityItemInfo info;
		ImgLongListener (MyCommunityItemInfo i){
			info = i;
		}
		public boolean onLongClick(View v) {
			shareImg(info);
			// Consumes the long press so the image's click listener is not triggered too.
			return true;
		}
	}
	

	// 删除主界面图片 ItemClickListener
	public class DeleteImageListener implements View.OnClickListener{
		String imgName;
		DeleteImageListener(String imgName){
			this.imgName=imgName;
		}
		public void onClick(View v) {
			showDeleteDialog(imgName);
			new VibratorUtil(mCommunityActivity).startVibrator();
		}
	}

	/**
	 * Holds the adapter weakly so a running download thread does not keep the adapter and its
	 * activity reachable.
	 */
	private static class DownloadVideoRunnable implements Runnable {
		private WeakReference<UsrHomePageAdapter> reference;
		private String path;
		DownloadVideoRunnable(String url,UsrHomePageAdapter a){
			path = url;
			reference = new WeakReference<>(a);
		}
		public void run() {
			reference.get().downloadVideo(path);
		}
	}

	/**
	 * Same weak hold as the download task; the target ImageView is held directly.
	 */
	private static class GetBlurRunnable implements Runnable {

		private WeakReference<UsrHomePageAdapter> reference;
		private MyCommunityItemInfo mMyCommunityItemInfo;
		private ImageView imgVw;
		GetBlurRunnable(UsrHomePageAdapter a,MyCommunityItemInfo mItemInfo,ImageView imageVw){
			reference = new WeakReference<>(a);
			mMyCommunityItemInfo=mItemInfo;
			imgVw=imageVw;
		}
		public void run() {
			reference.get().runGetBlur(mMyCommunityItemInfo, imgVw);
		}
	}
	
	/**
	 * Loads one thumbnail off the UI thread and reports through mHandler; the adapter is held
	 * weakly.
	 */
	private static class MyFilmRunnable implements Runnable {
		private MyCmnyLstvwItmHandler mHandler;
		private int position,mImgVwW,mImgVwH;
		private MyCommunityItemInfo info;
		private ImageView imgVw;
		private WeakReference<UsrHomePageAdapter> reference;

		MyFilmRunnable(MyCmnyLstvwItmHandler h,int i,int w,int ivH,MyCommunityItemInfo f, UsrHomePageAdapter a,ImageView imgvw){
			mHandler = h;
			position = i;
			mImgVwW=w;
			mImgVwH=ivH;
			info=f;
			imgVw=imgvw;
			reference = new WeakReference<>(a);
		}
		public void run() {
			reference.get().getImg(mHandler,position,mImgVwW,mImgVwH,info,imgVw);
		}
	}
	
	/**
	 * Messages arriving after the adapter has been collected are dropped, since handleItem is
	 * called only while the reference is live.
	 */
	private static class MyCmnyLstvwItmHandler extends Handler {
		ImageView mImgVwFilm;
		MyCommunityItemInfo itemInfo;
		int position,imgtype=0;
		private WeakReference<UsrHomePageAdapter> reference;

		MyCmnyLstvwItmHandler(ImageView ivFilm,MyCommunityItemInfo fii,int pos,int imgType,UsrHomePageAdapter a){
			mImgVwFilm=ivFilm;
			itemInfo=fii;
			position=pos;
			imgtype=imgType;
			reference = new WeakReference<>(a);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UsrHomePageAdapter adapter = reference.get();
			if(adapter!=null) {
				adapter.handleItem(msg, mImgVwFilm, itemInfo, position, imgtype);
			}
		}
	}
}
