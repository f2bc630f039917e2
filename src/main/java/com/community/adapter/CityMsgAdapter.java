/*
 * Backs a list of city messages. getView reuses a row whose tag holds a MyCityMsgViewHolder, or
 * inflates one and sizes every child as a fraction of screenWidth. It then binds the CityMsgItem
 * at that position: text, location, voice clip, avatar, date header and listeners. Voice playback
 * goes through the activity, and a worker thread polls the playing position and posts
 * MSG_REFRESH_DATA to MyHandler, whose notifyDataSetChanged rebinds rows so the countdown and the
 * wave animator kept in the voice layout's tag follow playback. Avatars come from a local file
 * cache or a download thread whose result is applied only if the ImageView's tag still names the
 * same icon. Taps and long presses open dialogs, sliding the layouts given to setMainLyt and
 * setTitleLyt out and back.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.appointment.DestinationMapDialog;
import com.community.appointment.ShowActivityAdressDetail;
import com.community.chat.ChatDialog;
import com.community.dialog.AboutAppDialog;
import com.community.dialog.CityMsgDialog;
import com.community.dialog.UserHomepageDialog;
import com.community.dialog.UsrInfoDialog;
import com.community.dialog.WordDialog;
import com.community.other.CityMsgItem;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.community.other.MyUserInfo;
import com.my.other.AudioUtils;
import com.my.other.MyBitmapUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyToastUtil;
import com.my.other.MyVwTouchListener;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class CityMsgAdapter extends BaseAdapter{
	/**
	 * Reference "now" timestamp for the relative time text and the date headers. It starts empty,
	 * and binding takes substring(0,8) of it for the first row and for each row that starts a new
	 * date, so setNowTimeStr must supply at least eight characters before those rows bind.
	 */
	private String nowTimeStr;
	private CommunityActivity mActivity;
	private int screenWidth;
	/**
	 * Avatar side in pixels, 10% of screen width; on a 1080 px wide screen this is 108, and
	 * rounded icons are scaled to it.
	 */
	private int usrIconL;
	/**
	 * Side copied from the activity and used only as the requested download size, both in the
	 * resize query of the icon URL and in getImageFromServer.
	 */
	private int mImgvwUserIconL;
	private String myPhone;
	/**
	 * Title and main layouts are null until setTitleLyt and setMainLyt are called. Every slide
	 * animation below checks that both are non-null, so without them dialogs still open, just
	 * without the transition.
	 */
	private RelativeLayout innerTitleLyt=null;
	private RelativeLayout mianLyt=null;
	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so refreshes posted
	 * from the voice polling thread run notifyDataSetChanged on that thread.
	 */
	private MyHandler myHandler=null;
	/**
	 * The caller's list, held by reference: getCount, getItem and getView read it directly, so
	 * changes appear after the next notifyDataSetChanged.
	 */
	private CopyOnWriteArrayList<CityMsgItem> mData;
	/**
	 * Wave bar geometry: bar width, horizontal gap, and the short (waveH1) and tall (waveH2)
	 * heights the animation swings between.
	 */
	private int waveW=0;
	/**
	 * Content text sizes for appTxtSize 1, 2, 3 and any other value, precomputed because each bind
	 * picks one.
	 */
	private float fixedTxtSize1;
	private float fixedTxtSize2;
	private float fixedTxtSize3;
	private float fixedTxtSize4;
	private int waveMW=0;
	private int waveH1=0;
	private int waveH2=0;
	private int navigationBarH;
	private final int MSG_REFRESH_DATA=1;
	/**
	 * When false, the long-press menu omits the delete option even on the user's own messages.
	 */
	private boolean showDelete=true;
	private CityMsgDialog.CityMsgListener myCityMsgListener;
	/**
	 * Only read when a row is inflated, so changing it later leaves recycled rows as they were.
	 */
	private boolean showCity=false;

	/**
	 * Caches screen metrics and derives the sizes used by every row. At screenWidth 1080:
	 * fixedTxtSize1 = 34.56 px, waveMW = (int)7.56 = 7, waveW = (int)4.32 = 4, waveH1 = (int)15.12
	 * = 15, waveH2 = (int)27.0 = 27.
	 */
	public CityMsgAdapter(CommunityActivity activity,CopyOnWriteArrayList<CityMsgItem> data) {
		mActivity=activity;
		mData=data;
		screenWidth= mActivity.screenWidth;

		mImgvwUserIconL= mActivity.mImgvwMyUserIconL;
		usrIconL=(int)(0.1f*screenWidth);
		myPhone= mActivity.mUserPhone;
		nowTimeStr="";
		navigationBarH= mActivity.navigationBarH;
		myHandler=new MyHandler(this);

		fixedTxtSize1=0.032f*screenWidth;
		fixedTxtSize2=0.035f*screenWidth;
		fixedTxtSize3=0.038f*screenWidth;
		fixedTxtSize4=0.04f*screenWidth;
		waveMW=(int)(0.007f*screenWidth);
		waveW=(int)(0.004f*screenWidth);
		waveH1=(int)(0.014f*screenWidth);
		waveH2=(int)(0.025f*screenWidth);
	}

	@Override
	public int getCount() {return mData.size();}

	@Override
	public Object getItem(int arg0) {return mData.get(arg0);}

	/**
	 * The position doubles as the id, so ids are not stable across inserts or removals.
	 */
	@Override
	public long getItemId(int arg0) {return arg0;}

	@Override
	public View getView(int pos, View oldView, ViewGroup arg2) {
		return getCityMsgView(pos, oldView);
	}

	@SuppressWarnings("unused")
	private View getCityMsgView(int pos, View oldView){
		View mView=oldView;
		try {
			final CityMsgItem mCityMsgItem=mData.get(pos);
			MyCityMsgViewHolder mMyHolder=null;
			// A recycled view is trusted only if its tag is our holder; anything else gets a fresh
			// inflation.
			if (oldView != null && oldView.getTag()!=null
					&& oldView.getTag() instanceof MyCityMsgViewHolder) {
				mMyHolder=(MyCityMsgViewHolder)oldView.getTag();
			} else {
				mMyHolder =new MyCityMsgViewHolder();
				mView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_city_msg, null);

				mMyHolder.allLyt=mView.findViewById(R.id.commty_city_msg_item_all_lyt);
				MarginLayoutParams allLytParams=(MarginLayoutParams) mMyHolder.allLyt.getLayoutParams();
				// Rows get a 3.3% side margin and a 2.3% gap below, all in pixels derived from
				// screenWidth.
				allLytParams.setMargins((int)(0.033f*screenWidth),(int)(0.0f*screenWidth),(int)(0.033f*screenWidth),(int)(0.023f*screenWidth));
				mMyHolder.allLyt.setLayoutParams(allLytParams);

				mMyHolder.dateLyt=mMyHolder.allLyt.findViewById(R.id.commty_city_msg_item_ts_lyt);
				MarginLayoutParams dateLytParams=(MarginLayoutParams) mMyHolder.dateLyt.getLayoutParams();
				dateLytParams.setMargins(0,(int)(0.055*screenWidth),0,(int)(0.02*screenWidth));
				mMyHolder.dateLyt.setLayoutParams(dateLytParams);
				int tsIconL=(int)(0.01*screenWidth);

				View tsIconImg=mMyHolder.dateLyt.findViewById(R.id.commty_city_msg_item_ts_icon);
				MarginLayoutParams tsIconImgParams=(MarginLayoutParams) tsIconImg.getLayoutParams();
				tsIconImgParams.width=tsIconL;
				tsIconImgParams.height=tsIconL;
				tsIconImgParams.setMargins((int)(0.03*screenWidth),0,0,0);
				tsIconImg.setLayoutParams(tsIconImgParams);

				mMyHolder.dateTxt=mMyHolder.dateLyt.findViewById(R.id.commty_city_msg_item_ts_txt);
				int timeIconMH=(int)(0.015*screenWidth);
				// setTextSize in TypedValue.COMPLEX_UNIT_PX (pixels), so text sizes here follow
				// screenWidth rather than the system font scale.
				mMyHolder.dateTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.027f*screenWidth);
				mMyHolder.dateTxt.setPadding((int)(0.01*screenWidth), timeIconMH, (int)(0.03*screenWidth), timeIconMH);
				mMyHolder.dateTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				RelativeLayout UsrInfoLyt= mView.findViewById(R.id.commty_city_msg_item_user_info_lyt);

				int chatBtnW=(int)(0.09f*screenWidth);
				int chatBtnH=(int)(0.12f*screenWidth);
				int chatBtnPH=(int)(0.033f*screenWidth);
				int chatBtnPW=(int)(0.018f*screenWidth);
				mMyHolder.chatBtn=UsrInfoLyt.findViewById(R.id.commty_city_msg_user_chat_btn);
				MarginLayoutParams chatBtnParams=(MarginLayoutParams) mMyHolder.chatBtn.getLayoutParams();
				chatBtnParams.width=chatBtnW;
				chatBtnParams.height=chatBtnH;
				chatBtnParams.setMargins(0, 0, (int)(0.04f*screenWidth),0);
				mMyHolder.chatBtn.setLayoutParams(chatBtnParams);
				mMyHolder.chatBtn.setImageDrawable(PressedButtonUtil.
						pressedButtonDrawableC(R.drawable.cmnt_homepage_chat, mActivity));
				mMyHolder.chatBtn.setPadding(chatBtnPW,chatBtnPH,chatBtnPW,chatBtnPH);
				mMyHolder.chatBtn.setAlpha(0.7f);

				mMyHolder.careBtn=UsrInfoLyt.findViewById(R.id.commty_city_msg_user_care_btn);
				MarginLayoutParams careBtnParams=(MarginLayoutParams) mMyHolder.careBtn.getLayoutParams();
				careBtnParams.setMargins(0, 0, (int)(0.155f*screenWidth),0);
				mMyHolder.careBtn.setLayoutParams(careBtnParams);
				int careBtnPH=(int)(0.013f*screenWidth);
				int careBtnPW=(int)(0.02f*screenWidth);
				mMyHolder.careBtn.setPadding(careBtnPW,careBtnPH,careBtnPW,careBtnPH);
				mMyHolder.careBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				int iconImgVwML=(int)(0.035f*screenWidth);
				int iconImgVwMR=(int)(0.025f*screenWidth);
				mMyHolder.iconImgVw=UsrInfoLyt.findViewById(R.id.commty_city_msg_item_icon_img);
				MarginLayoutParams iconImgVwParams=(MarginLayoutParams) mMyHolder.iconImgVw.getLayoutParams();
				iconImgVwParams.width=usrIconL;
				iconImgVwParams.height=usrIconL;
				iconImgVwParams.setMargins(iconImgVwML,(int)(0.035f*screenWidth),iconImgVwMR,0);
				mMyHolder.iconImgVw.setLayoutParams(iconImgVwParams);
				mMyHolder.iconImgVw.setPadding(0,0,0,0);
				// An empty tag means no avatar has been requested yet, so the first bind's tag
				// comparison at the icon step fails for any non-empty name and a load starts.
				mMyHolder.iconImgVw.setTag("");

				mMyHolder.verifyImg=UsrInfoLyt.findViewById(R.id.commty_city_msg_item_verified);
				int verifyImgP=(int)(0.002f*screenWidth);
				MarginLayoutParams verifyImgParams=(MarginLayoutParams) mMyHolder.verifyImg.getLayoutParams();
				verifyImgParams.width=(int)(0.04f*screenWidth);
				verifyImgParams.height=(int)(0.04f*screenWidth);
				// The verify badge uses the same left offset as the avatar (iconImgVwML) plus
				// 0.074·screenWidth, so it stays tied to the avatar's position if that margin
				// changes.
				verifyImgParams.setMargins((int)(0.074f*screenWidth)+iconImgVwML,
						(int)(0.035f*screenWidth),0,0);
				mMyHolder.verifyImg.setLayoutParams(verifyImgParams);
				mMyHolder.verifyImg.setPadding(verifyImgP,verifyImgP,verifyImgP,verifyImgP);

				mMyHolder.userNameLyt=UsrInfoLyt.findViewById(R.id.commty_city_msg_item_usrname_lyt);
				MarginLayoutParams userNameLytParams=(MarginLayoutParams) mMyHolder.userNameLyt.getLayoutParams();
				userNameLytParams.setMargins(0,0,0,(int)(0.01f*screenWidth));
				mMyHolder.userNameLyt.setLayoutParams(userNameLytParams);

				int authorTxtPW=(int)(0.012f*screenWidth);
				int authorTxtPH=(int)(0.015f*screenWidth);

				mMyHolder.userNameTxt=mMyHolder.userNameLyt.findViewById(R.id.commty_city_msg_item_usrname_txt);
				mMyHolder.userNameTxt.setPadding(0,authorTxtPH,0,authorTxtPH);
				mMyHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mMyHolder.userNameTxt.setAlpha(0.77f);

				int sexViewL=(int)(0.01f*screenWidth);

				mMyHolder.sexView=mMyHolder.userNameLyt.findViewById(R.id.commty_city_msg_item_usr_sex_vw);
				MarginLayoutParams sexViewParams=(MarginLayoutParams) mMyHolder.sexView.getLayoutParams();
				sexViewParams.width=sexViewL;
				sexViewParams.height=sexViewL;
				sexViewParams.setMargins((int)(0.02f*screenWidth),0,0,0);
				mMyHolder.sexView.setLayoutParams(sexViewParams);

				float authorTxtSize=0.024f*screenWidth;

				mMyHolder.authorFlagTxt=mMyHolder.userNameLyt.findViewById(R.id.commty_city_msg_item_author_flag_txt);
				mMyHolder.authorFlagTxt.setPadding(authorTxtPW,authorTxtPH,authorTxtPW,authorTxtPH);
				mMyHolder.authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,authorTxtSize);
				int flagMarginL=(int)(0.02f*screenWidth);
				MarginLayoutParams authorFlagTxtParams=(MarginLayoutParams) mMyHolder.authorFlagTxt.getLayoutParams();
				authorFlagTxtParams.setMargins(flagMarginL,0,0,0);
				mMyHolder.authorFlagTxt.setLayoutParams(authorFlagTxtParams);
				mMyHolder.authorFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				mMyHolder.authorFlagTxt.setAlpha(0.9f);

				int cityFlagTxtPW=(int)(0.016f*screenWidth);
				int cityFlagTxtPH=(int)(0.01f*screenWidth);

				mMyHolder.cityFlagTxt=mMyHolder.userNameLyt.findViewById(R.id.commty_city_msg_item_city_flag_txt);
				MarginLayoutParams cityFlagTxtParams=(MarginLayoutParams) mMyHolder.cityFlagTxt.getLayoutParams();
				cityFlagTxtParams.setMargins((int)(0.004f*screenWidth),0,0,0);
				mMyHolder.cityFlagTxt.setLayoutParams(cityFlagTxtParams);
				mMyHolder.cityFlagTxt.setPadding(cityFlagTxtPW,cityFlagTxtPH,0,cityFlagTxtPH);
				mMyHolder.cityFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				// The city flag is made visible only here at inflation; otherwise it keeps the
				// visibility from the layout file.
				if (showCity) {
					mMyHolder.cityFlagTxt.setVisibility(View.VISIBLE);
				}

				mMyHolder.timeTxt=mView.findViewById(R.id.commty_city_msg_item_rects_txt);
				mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.024f*screenWidth);
				mMyHolder.timeTxt.setPadding(0,(int)(0.001f*screenWidth),0,0);

				int contentTxtPW=(int)(0.033f*screenWidth);
				int contentTxtPH=(int)(0.033f*screenWidth);
				// Indent shared by the content, voice and location blocks so they start past the
				// avatar. At 1080: 108 + 37 + 27/2 = 108 + 37 + 13 = 158 px.
				int contentML=usrIconL+iconImgVwML+iconImgVwMR/2;

				mMyHolder.contentTxtLyt=mMyHolder.allLyt.findViewById(R.id.commty_city_msg_item_content_lyt);
				MarginLayoutParams contentTxtParms=(MarginLayoutParams) mMyHolder.contentTxtLyt.getLayoutParams();
				contentTxtParms.setMargins(contentML,(int)(0.0f*screenWidth),0,(int)(0.045f*screenWidth));
				mMyHolder.contentTxtLyt.setLayoutParams(contentTxtParms);
				mMyHolder.contentTxt=mMyHolder.contentTxtLyt.findViewById(R.id.commty_city_msg_item_content_txt);
				mMyHolder.contentTxt.setPadding(contentTxtPW,contentTxtPH,contentTxtPW,contentTxtPH);
				mMyHolder.contentTxt.setMaxWidth((int)(0.65f*screenWidth));
				mMyHolder.contentTxt.setTextColor(0xff282828);

				mMyHolder.voiceLyt=mMyHolder.allLyt.findViewById(R.id.commty_city_msg_item_voice_lyt);
				MarginLayoutParams aiVoiceLytParams=(MarginLayoutParams) mMyHolder.voiceLyt.getLayoutParams();
				aiVoiceLytParams.setMargins(contentML,0,0,(int)(0.045f*screenWidth));
				mMyHolder.voiceLyt.setLayoutParams(aiVoiceLytParams);

				mMyHolder.voiceDuration=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_duration);
				mMyHolder.voiceDuration.setPadding((int)(0.045f*screenWidth),0,0,0);

				mMyHolder.wave1=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_1);
				mMyHolder.wave2=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_2);
				mMyHolder.wave3=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_3);
				mMyHolder.wave4=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_4);
				mMyHolder.wave5=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_5);
				mMyHolder.wave6=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_6);
				mMyHolder.wave7=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_wave_7);
				// Gives the seven bars their resting sizes; the wave animator later changes only
				// their heights.
				initialWave(mMyHolder.wave1,mMyHolder.wave2,mMyHolder.wave3,mMyHolder.wave4,mMyHolder.wave5,mMyHolder.wave6,mMyHolder.wave7);

				int aiVoicePlayL=(int)(0.045f*screenWidth);
				int aiVoicePlayMH=(int)(0.025f*screenWidth);

				mMyHolder.aiVoicePlay=mMyHolder.voiceLyt.findViewById(R.id.commty_city_msg_item_voice_play);
				MarginLayoutParams aiVoicePlayParams=(MarginLayoutParams) mMyHolder.aiVoicePlay.getLayoutParams();
				aiVoicePlayParams.width=aiVoicePlayL;
				aiVoicePlayParams.height=aiVoicePlayL;
				aiVoicePlayParams.setMargins(0,aiVoicePlayMH,(int)(0.04f*screenWidth),aiVoicePlayMH);
				mMyHolder.aiVoicePlay.setLayoutParams(aiVoicePlayParams);

				mMyHolder.locationLyt=mMyHolder.allLyt.findViewById(R.id.commty_city_msg_location_lyt);
				mMyHolder.locationIcon=mMyHolder.locationLyt.findViewById(R.id.commty_city_msg_location_icon);
				mMyHolder.locationTxt=mMyHolder.locationLyt.findViewById(R.id.commty_city_msg_location_txt);

				MarginLayoutParams locationLytParams=(MarginLayoutParams) mMyHolder.locationLyt.getLayoutParams();
				// A negative top margin pulls the location row up toward the block above it.
				locationLytParams.setMargins(contentML,-(int)(0.01f*screenWidth),0,(int)(0.045f*screenWidth));
				mMyHolder.locationLyt.setLayoutParams(locationLytParams);

				int locationInfoIconL=(int)(0.04f*screenWidth);
				int locationInfotxtPH=(int)(0.005f*screenWidth);

				MarginLayoutParams locationInfoIconParams=(MarginLayoutParams) mMyHolder.locationIcon.getLayoutParams();
				locationInfoIconParams.width=locationInfoIconL;
				locationInfoIconParams.height=locationInfoIconL;
				locationInfoIconParams.setMargins((int)(0.005f*screenWidth),locationInfotxtPH
						,(int)(0.015f*screenWidth),locationInfotxtPH);
				mMyHolder.locationIcon.setLayoutParams(locationInfoIconParams);
				mMyHolder.locationIcon.setAlpha(0.8f);

				mMyHolder.locationTxt.setPadding(0,0,(int)(0.035f*screenWidth),0);
				mMyHolder.locationTxt.setMaxWidth((int)(0.6f*screenWidth));
				mMyHolder.locationTxt.setLineSpacing(0.013f*screenWidth, 1.0f);

				mMyHolder.contentTxt.setLineSpacing(0.018f*screenWidth, 1.0f);
				mMyHolder.contentTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				int attentionImgL=(int)(0.095f*screenWidth);
				int attentionImgP=(int)(0.025f*screenWidth);

				mMyHolder.attentionImg=mMyHolder.contentTxtLyt.findViewById(R.id.commty_city_msg_item_attention);
				MarginLayoutParams attentionImgParams=(MarginLayoutParams) mMyHolder.attentionImg.getLayoutParams();
				attentionImgParams.width=attentionImgL;
				attentionImgParams.height=attentionImgL;
				attentionImgParams.leftMargin=(int)(0.005f*screenWidth);
				mMyHolder.attentionImg.setLayoutParams(attentionImgParams);
				mMyHolder.attentionImg.setPadding(attentionImgP,attentionImgP,attentionImgP,attentionImgP);
				mMyHolder.attentionImg.setAlpha(0.66f);

				mMyHolder.hintLyt=mView.findViewById(R.id.commty_city_msg_hint_lyt);
				MarginLayoutParams hintLytParams=(MarginLayoutParams) mMyHolder.hintLyt.getLayoutParams();
				hintLytParams.setMargins((int)(0.03f*screenWidth)+contentML,0,0,(int)(0.05f*screenWidth));
				mMyHolder.hintLyt.setLayoutParams(hintLytParams);
				int hintImgL=(int)(0.055f*screenWidth);
				int hintImgMH=(int)(0.015f*screenWidth);

				mMyHolder.hintImg=mMyHolder.hintLyt.findViewById(R.id.commty_city_msg_hint_img);
				MarginLayoutParams hintImgParms=(MarginLayoutParams) mMyHolder.hintImg.getLayoutParams();
				hintImgParms.width=hintImgL;
				hintImgParms.height=hintImgL;
				hintImgParms.setMargins(0,hintImgMH,(int)(0.012f*screenWidth),hintImgMH);
				mMyHolder.hintImg.setLayoutParams(hintImgParms);

				TextView hintTxt=mMyHolder.hintLyt.findViewById(R.id.commty_city_msg_hint_txt);
				hintTxt.setPadding(0, (int)(0.008f*screenWidth), 0, 0);
				hintTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f*screenWidth);
				mMyHolder.hintLyt.setAlpha(0.95f);

				mMyHolder.endView=mView.findViewById(R.id.commty_city_msg_item_bottom_view);
				MarginLayoutParams endViewParams=(MarginLayoutParams) mMyHolder.endView.getLayoutParams();
				// Spacer of 0.6·screenWidth shown only under the last row.
				endViewParams.height=(int)(0.6f*screenWidth);
				mMyHolder.endView.setLayoutParams(endViewParams);

				// Storing the holder is what lets the reuse check above skip all of this sizing
				// next time.
				mView.setTag(mMyHolder);
			}

			// Re-read on every bind because AudioModeListener toggles the mode and then calls
			// notifyDataSetChanged. Modes other than 1 or 2 leave the previous background.
			if (AudioUtils.getVoiceMode(mActivity)==1) {
				mMyHolder.aiVoicePlay.setBackgroundResource(R.drawable.city_msg_voice_nomal);
			} else if (AudioUtils.getVoiceMode(mActivity)==2) {
				mMyHolder.aiVoicePlay.setBackgroundResource(R.drawable.city_msg_voice_call);
			}

			// Text sizes are chosen per bind rather than at inflation, so a change to
			// MyApplication.appTxtSize reaches recycled rows on the next refresh.
			float tsTxtSize;
			if (MyApplication.appTxtSize==1) {
				tsTxtSize=0.029f*screenWidth;
			} else if (MyApplication.appTxtSize==2) {
				tsTxtSize=0.031f*screenWidth;
			} else if (MyApplication.appTxtSize==3) {
				tsTxtSize=0.033f*screenWidth;
			} else {
				tsTxtSize=0.035f*screenWidth;
			}
			mMyHolder.careBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, tsTxtSize);

			float durationTxtSize;
			if (MyApplication.appTxtSize==1) {
				durationTxtSize=0.032f*screenWidth;
			} else if (MyApplication.appTxtSize==2) {
				durationTxtSize=0.034f*screenWidth;
			} else if (MyApplication.appTxtSize==3) {
				durationTxtSize=0.036f*screenWidth;
			} else {
				durationTxtSize=0.038f*screenWidth;
			}
			mMyHolder.voiceDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX,durationTxtSize);

			float contentTxtSize;
			if (MyApplication.appTxtSize==1) {
				contentTxtSize=fixedTxtSize1;
			} else if (MyApplication.appTxtSize==2) {
				contentTxtSize=fixedTxtSize2;
			} else if (MyApplication.appTxtSize==3) {
				contentTxtSize=fixedTxtSize3;
			} else {
				contentTxtSize=fixedTxtSize4;
			}

			// Empty content hides the whole bubble; size and text are set only when it shows.
			String msgStr=mCityMsgItem.getContent();
			if (msgStr.isEmpty()) {
				mMyHolder.contentTxtLyt.setVisibility(View.GONE);
			} else {
				mMyHolder.contentTxtLyt.setVisibility(View.VISIBLE);
				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
				mMyHolder.contentTxt.setText(msgStr);
			}

			if (mCityMsgItem.getLocationDesc().isEmpty()) {
				mMyHolder.locationLyt.setVisibility(View.GONE);
			} else {
				mMyHolder.locationLyt.setVisibility(View.VISIBLE);
				mMyHolder.locationTxt.setText(mCityMsgItem.getLocationDesc());
				// The click listener is attached only for items with a location; a recycled row
				// whose location is hidden keeps the old listener on a GONE view.
				mMyHolder.locationLyt.setOnClickListener(new LocationClickListener(mCityMsgItem));
			}
			// The location text reuses the voice-duration size table.
			mMyHolder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, durationTxtSize);

			// The clip length in seconds is parsed from the URL: the part after the last "_" up to
			// its first ".". For example ".../abc_12.amr" gives "12.amr", then "12", so duration
			// is 12. Any parse failure falls into the catch below, which clears the listener and
			// the duration text.
			String voiceUrl=mCityMsgItem.getVoiceUrl();
			if (voiceUrl.isEmpty()) {
				mMyHolder.voiceLyt.setVisibility(View.GONE);
			} else {
				mMyHolder.voiceLyt.setVisibility(View.VISIBLE);
				try {
					String[] voiceUrlSet=voiceUrl.split("_");
					int duration=Integer.parseInt(voiceUrlSet[voiceUrlSet.length-1].split("\\.")[0]);
					mMyHolder.voiceLyt.setOnClickListener(new VoiceListener(mCityMsgItem,duration));
					// This row's clip is the one playing, so the remaining seconds are shown. With
					// duration 12 and position 4300 ms: round(12 - 4.3) = round(7.7) = 8. The max
					// keeps the display at 1 or more near the end.
					if (voiceUrl.equals(mActivity.getPlayingMsgVoiceName())) {
						int voicePos=Math.round(duration-mActivity.getPlayingPosition()/1000f);
						voicePos=Math.max(voicePos, 1);
						mMyHolder.voiceDuration.setText(voicePos+"\u2033");
						// The running animator is stored in the voice layout's tag, so repeated
						// rebinds during playback start only one animation.
						if (mMyHolder.voiceLyt.getTag()==null) {
							mMyHolder.voiceLyt.setTag(showWaveAnim(mMyHolder.voiceLyt, duration));
						}
					} else {
						// Not playing: a recycled row may still carry an animator from another
						// item, so it is ended, the bars are reset to rest heights and the tag is
						// cleared before the full duration is shown.
						try {
							Object tagObject=mMyHolder.voiceLyt.getTag();
							if (tagObject!=null) {
								ValueAnimator animator=(ValueAnimator)tagObject;
								if (animator.isRunning()) {
									animator.end();
								}
								initialWave(mMyHolder.wave1,mMyHolder.wave2,mMyHolder.wave3,mMyHolder.wave4,mMyHolder.wave5,mMyHolder.wave6,mMyHolder.wave7);
								mMyHolder.voiceLyt.setTag(null);
							}
						} catch (Exception e) {}
						mMyHolder.voiceDuration.setText(duration+"\u2033");
					}
				} catch (Exception e) {
					mMyHolder.voiceLyt.setOnClickListener(null);
					mMyHolder.voiceDuration.setText("");
				}
			}

			float fixedCityTxtSize;
			if (MyApplication.appTxtSize==1) {
				fixedCityTxtSize=0.027f*screenWidth;
			} else if (MyApplication.appTxtSize==2) {
				fixedCityTxtSize=0.029f*screenWidth;
			} else if (MyApplication.appTxtSize==3) {
				fixedCityTxtSize=0.031f*screenWidth;
			} else {
				fixedCityTxtSize=0.032f*screenWidth;
			}
			mMyHolder.cityFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,fixedCityTxtSize);

			float userNameTxtSize;
			if (MyApplication.appTxtSize==1) {
				userNameTxtSize=0.029f*screenWidth;
			} else if (MyApplication.appTxtSize==2) {
				userNameTxtSize=0.031f*screenWidth;
			} else if (MyApplication.appTxtSize==3) {
				userNameTxtSize=0.033f*screenWidth;
			} else {
				userNameTxtSize=0.035f*screenWidth;
			}

			// The user's own messages hide the chat button; INVISIBLE rather than GONE keeps the
			// header layout the same width.
			if (mCityMsgItem.getPhone().equals(myPhone)) {
				mMyHolder.chatBtn.setVisibility(View.INVISIBLE);
			} else {
				mMyHolder.chatBtn.setVisibility(View.VISIBLE);
				mMyHolder.chatBtn.setOnClickListener(new ChatOnClickListener(mCityMsgItem));
			}
			mMyHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameTxtSize);
			// The attention icon shows only when the item has attention text, which its dialog
			// displays.
			if (mCityMsgItem.getAttention().isEmpty()) {
				mMyHolder.attentionImg.setVisibility(View.INVISIBLE);
			} else {
				mMyHolder.attentionImg.setVisibility(View.VISIBLE);
				mMyHolder.attentionImg.setOnClickListener(new AttentionListener(mCityMsgItem.getAttention()));
			}
			// Only the last position shows the bottom spacer. Visibility is checked first to avoid
			// redundant calls on rebinds.
			if (pos==mData.size()-1) {
				if (mMyHolder.endView.getVisibility()!=View.VISIBLE) {
					mMyHolder.endView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mMyHolder.endView.getVisibility()!=View.GONE) {
					mMyHolder.endView.setVisibility(View.GONE);
				}
			}
			String sex=mCityMsgItem.getSex();
			// Only "1" and "2" select a sex marker; any other value hides it.
			if ("1".equals(sex)||"2".equals(sex)) {
				if (mMyHolder.sexView.getVisibility()!=View.VISIBLE) {
					mMyHolder.sexView.setVisibility(View.VISIBLE);
				}
				if ("1".equals(sex)) {
					mMyHolder.sexView.setBackgroundResource(R.drawable.simple_sex_1);
				} else {
					mMyHolder.sexView.setBackgroundResource(R.drawable.simple_sex_2);
				}
			} else {
				if (mMyHolder.sexView.getVisibility()!=View.GONE) {
					mMyHolder.sexView.setVisibility(View.GONE);
				}
			}

			mMyHolder.cityFlagTxt.setText(mCityMsgItem.getMsgCity());
			// The badge needs both the item flag and the global switch.
			if (mCityMsgItem.getIfVerify()==1&&MyApplication.SHOW_VERIFY_FLAG) {
				mMyHolder.verifyImg.setVisibility(View.VISIBLE);
			} else {
				mMyHolder.verifyImg.setVisibility(View.INVISIBLE);
			}
			// A locally stored remark for this phone overrides the sender's nickname;
			// MyRemarkRefresh triggers a rebind so a new remark shows up here.
			String localRemark=MyImageInfoHelper.getMyRemarkInfoFromLocal(mActivity, myPhone, mCityMsgItem.getPhone());
			if (!localRemark.isEmpty()) {
				mMyHolder.userNameTxt.setText(localRemark);
			} else {
				mMyHolder.userNameTxt.setText(mCityMsgItem.getNickName());
			}

			mMyHolder.timeTxt.setText(MyDateUtil.transferDateTimeFormat(nowTimeStr, mCityMsgItem.getCrtTs()));

			// A date header appears on the first row, and on any row whose first eight characters
			// of getCrtTs differ from the previous item's. Consecutive items that share that
			// prefix sit under one header. Both comparisons assume timestamps of at least eight
			// characters.
			if (pos==0) {
				mMyHolder.dateLyt.setVisibility(View.VISIBLE);
				mMyHolder.dateTxt.setText(MyDateUtil.transferDateFormate(mCityMsgItem.getCrtTs()
						, nowTimeStr.substring(0,8)));
			} else {
				String lastMsgDate=mData.get(pos-1).getCrtTs().substring(0,8);
				String date=mCityMsgItem.getCrtTs().substring(0,8);
				if (!date.equals(lastMsgDate)) {
					mMyHolder.dateLyt.setVisibility(View.VISIBLE);
					mMyHolder.dateTxt.setText(MyDateUtil.transferDateFormate(mCityMsgItem.getCrtTs()
							, nowTimeStr.substring(0,8)));
				} else {
					mMyHolder.dateLyt.setVisibility(View.GONE);
				}
			}

			// Listeners are rebuilt on every bind because recycled views would otherwise act on
			// the item they showed before.
			final ContentOnClickListener mEnterChatDialogOnClickListener=new ContentOnClickListener(mCityMsgItem);
			mMyHolder.contentTxt.setOnClickListener(mEnterChatDialogOnClickListener);

			// One instance serves every header part (name, time, city, sex, author flag), so
			// tapping any of them opens the same homepage.
			final EnterHomePageListener enterHomePageListener=new EnterHomePageListener(
					mCityMsgItem.getPhone(),mCityMsgItem.getNickName());
			mMyHolder.userNameLyt.setOnClickListener(enterHomePageListener);
			mMyHolder.userNameTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.timeTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.cityFlagTxt.setOnClickListener(enterHomePageListener);
			mMyHolder.sexView.setOnClickListener(enterHomePageListener);
			mMyHolder.authorFlagTxt.setOnClickListener(enterHomePageListener);

			// The long-press menu is attached to the whole row and its main children, since a
			// child with its own click listener would otherwise take the long press.
			final ItemLongListener mItemLongListener=new ItemLongListener(mCityMsgItem);
			mMyHolder.contentTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.userNameTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.timeTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.cityFlagTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.authorFlagTxt.setOnLongClickListener(mItemLongListener);
			mMyHolder.allLyt.setOnLongClickListener(mItemLongListener);
			mMyHolder.voiceLyt.setOnLongClickListener(mItemLongListener);

			// The icon is reloaded when the tag names a different icon or nothing is drawn yet.
			// The tag is set first so async results can be matched against it. The old bitmap is
			// cleared so a recycled row never shows the previous user's avatar while loading.
			String iconName=mCityMsgItem.getIconName();

			if (!iconName.equals(mMyHolder.iconImgVw.getTag())||mMyHolder.iconImgVw.getDrawable()==null) {
				mMyHolder.iconImgVw.setTag(iconName);
				MyBitmapUtil.setImageViewNull(mMyHolder.iconImgVw);
				Bitmap imgIconFromCache=null;
				// Cache key ".usrIcon"+iconName matches what runGetIcon writes after a download; a
				// read failure is treated as a miss.
				try {imgIconFromCache= HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);} catch (Exception e) {}
				if (imgIconFromCache!=null) {
					mMyHolder.iconImgVw.setImageDrawable(PressedButtonUtil.
							grayButtonDrawableC(MyBitmapUtil.getRoundIcon(imgIconFromCache, usrIconL), mActivity));
				} else {
					// Cache miss: a per-row handler remembers the target view and expected name,
					// and a worker thread fetches the image.
					MyIconHandler handler=new MyIconHandler(mMyHolder.iconImgVw,iconName,this);
					new Thread(new GetIconImageRunnable(mMyHolder.iconImgVw,handler,mCityMsgItem,this)).start();
				}
			}
			// The icon click behaves differently depending on whether a drawable has loaded; see
			// MyIconOnClickListener.
			mMyHolder.iconImgVw.setOnClickListener(new MyIconOnClickListener(mMyHolder.iconImgVw,mCityMsgItem));
		} catch (Exception e) {}
		return mView;
	}

	/**
	 * Rest state of the voice wave: odd bars at waveH1, even bars at waveH2. Outer bars get a
	 * larger left margin (first) or right margin (last) than the waveMW gaps between bars. Any
	 * failure leaves the bars as they were.
	 */
	private void initialWave(View wave1,View wave2,View wave3,View wave4,View wave5,View wave6,View wave7) {
		try {
			ViewGroup.MarginLayoutParams wave1Params=(ViewGroup.MarginLayoutParams)wave1.getLayoutParams();
			wave1Params.width=waveW;
			wave1Params.height=waveH1;
			wave1Params.setMargins((int)(0.01f*screenWidth),0,waveMW,0);
			wave1.setLayoutParams(wave1Params);

			ViewGroup.MarginLayoutParams wave2Params=(ViewGroup.MarginLayoutParams)wave2.getLayoutParams();
			wave2Params.width=waveW;
			wave2Params.height=waveH2;
			wave2Params.setMargins(waveMW,0,waveMW,0);
			wave2.setLayoutParams(wave2Params);

			ViewGroup.MarginLayoutParams wave3Params=(ViewGroup.MarginLayoutParams)wave3.getLayoutParams();
			wave3Params.width=waveW;
			wave3Params.height=waveH1;
			wave3Params.setMargins(waveMW,0,waveMW,0);
			wave3.setLayoutParams(wave3Params);

			ViewGroup.MarginLayoutParams wave4Params=(ViewGroup.MarginLayoutParams)wave4.getLayoutParams();
			wave4Params.width=waveW;
			wave4Params.height=waveH2;
			wave4Params.setMargins(waveMW,0,waveMW,0);
			wave4.setLayoutParams(wave4Params);

			ViewGroup.MarginLayoutParams wave5Params=(ViewGroup.MarginLayoutParams)wave5.getLayoutParams();
			wave5Params.width=waveW;
			wave5Params.height=waveH1;
			wave5Params.setMargins(waveMW,0,waveMW,0);
			wave5.setLayoutParams(wave5Params);

			ViewGroup.MarginLayoutParams wave6Params=(ViewGroup.MarginLayoutParams)wave6.getLayoutParams();
			wave6Params.width=waveW;
			wave6Params.height=waveH2;
			wave6Params.setMargins(waveMW,0,waveMW,0);
			wave6.setLayoutParams(wave6Params);

			ViewGroup.MarginLayoutParams wave7Params=(ViewGroup.MarginLayoutParams)wave7.getLayoutParams();
			wave7Params.width=waveW;
			wave7Params.height=waveH1;
			wave7Params.setMargins(waveMW,0,(int)(0.015f*screenWidth),0);
			wave7.setLayoutParams(wave7Params);
		} catch (Exception e) {}
	}

	/**
	 * Runs on a worker thread while this item's clip plays. It polls every 100 ms and stops as
	 * soon as the activity reports a different playing name. The first refresh is posted once the
	 * position passes 1 ms, so the row rebinds and starts its wave. After that, a refresh is
	 * posted each time the rounded remaining seconds change. With duration 12: position 500 gives
	 * round(11.5) = 12 (no post), position 600 gives 11 (post). The loop ends when the value
	 * reaches 0, past about 11500 ms.
	 */
	private void runVoiceDuration(CityMsgItem info,int duration) {
		try {
			int remaining=duration;
			String voiceUrl=info.getVoiceUrl();

			boolean start=false;
			while (remaining>0) {
				if (!voiceUrl.equals(mActivity.getPlayingMsgVoiceName())) {
					break;
				}
				if (!start&&mActivity.getPlayingPosition()>1) {
					start=true;
					myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
				}
				Thread.sleep(100);
				int voicePos=Math.round(duration-mActivity.getPlayingPosition()/1000f);
				if (voicePos!=remaining) {
					remaining=voicePos;
					myHandler.sendEmptyMessage(MSG_REFRESH_DATA);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Each cycle counts 0 to 199 in 666 ms and repeats duration*1000/666+1 times. For 12 s:
	 * 12000/666 = 18, +1 = 19 repeats, so 20 cycles of about 13.3 s, covering the clip. A rebind
	 * ends it early once this clip is no longer playing. Null is returned if setup throws.
	 */
	private ValueAnimator showWaveAnim(LinearLayout lyt,int duration) {
		ValueAnimator mValueAnimator=null;
		try {
			mValueAnimator=ValueAnimator.ofInt(0,199);
			mValueAnimator.setInterpolator(new LinearInterpolator());
			mValueAnimator.setDuration(666);
			mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
			mValueAnimator.setRepeatCount(duration*1000/666+1);
			mValueAnimator.addUpdateListener(new WaveAnimatorUpdateListener(lyt));
			mValueAnimator.start();
		} catch (Exception e) {}
		return mValueAnimator;
	}

	/**
	 * Runs on the handler's looper thread, so it is safe to touch the list there; MSG_REFRESH_DATA
	 * simply rebinds all visible rows.
	 */
	private void handleMy(Message msg) {
		try {
			switch (msg.what) {
				case MSG_REFRESH_DATA:
					this.notifyDataSetChanged();
					break;
				default:
					break;
			}
		} catch (Exception e) {}
	}

	/**
	 * Holds the adapter weakly so a slow download does not keep it alive; if it has been
	 * collected, the run does nothing.
	 */
	private static class GetIconImageRunnable implements Runnable {
		private ImageView iconImgVw;
		private Handler mMyIconHandler;
		private CityMsgItem mItemInfo;
		private WeakReference<CityMsgAdapter> reference;

		GetIconImageRunnable(ImageView iconImgVw1,Handler h,CityMsgItem item,CityMsgAdapter adapter) {
			iconImgVw=iconImgVw1;
			mMyIconHandler=h;
			mItemInfo=item;
			reference=new WeakReference<CityMsgAdapter>(adapter);
		}

		@Override
		public void run() {
			CityMsgAdapter imagesNearAdapter=reference.get();
			if (imagesNearAdapter!=null) {
				imagesNearAdapter.runGetIcon(iconImgVw,mMyIconHandler,mItemInfo);
			}
		}
	}

	/**
	 * Worker-thread download. It is skipped when the row has already been rebound to another icon
	 * (tag mismatch) or the network is down. The query appends resize parameters of
	 * mImgvwUserIconL by mImgvwUserIconL with WebP output. A rounded copy is posted to the UI
	 * handler, then the original is cached as WEBP under the key getCityMsgView reads.
	 */
	private void runGetIcon(ImageView iconImgVw,Handler mMyIconHandler
			,CityMsgItem mDiscussItemInfo){
		String iconImgName=mDiscussItemInfo.getIconName();
		try {
			if (iconImgName.equals(iconImgVw.getTag())) {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					String iconUrl=mDiscussItemInfo.getIconUrl()
							+"?x-bce-process=image/resize,m_fill,w_"+mImgvwUserIconL+",h_"+mImgvwUserIconL
							+"/quality,q_100/format,f_"+"webp";
					Bitmap mBmp=GetDataFromServer.getImageFromServer(iconUrl,mImgvwUserIconL);
					if (null!=mBmp) {
						Message msg=new Message();
						Bitmap copyBmp=mBmp.copy(mBmp.getConfig(),true);
						msg.obj=MyBitmapUtil.getRoundIcon(copyBmp, usrIconL);
						mMyIconHandler.sendMessage(msg);
						HandleLocalBitmap.writeImgFile(mActivity, ".usrIcon"+iconImgName, mBmp, Bitmap.CompressFormat.WEBP);
					}
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Carries the target ImageView and the icon name it was started for, so the result can be
	 * dropped if the row has moved on.
	 */
	private static class MyIconHandler extends Handler{
		private ImageView iconImg;
		private String iconName;
		private WeakReference<CityMsgAdapter> reference;

		MyIconHandler(ImageView img,String name,CityMsgAdapter adapter) {
			iconImg=img;
			iconName=name;
			reference=new WeakReference<CityMsgAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CityMsgAdapter adapter=reference.get();
			if (adapter!=null) {
				adapter.handleMyIcon(iconImg,iconName,msg);
			}
		}
	}

	/**
	 * The tag is checked again on the UI thread because the row may have been recycled during the
	 * download. The fade-in from alpha 0 to 255 over 388 ms runs only when the view was empty, so
	 * replacing an existing avatar does not flash.
	 */
	private void handleMyIcon(ImageView iconImg,String iconName,Message msg) {
		try {
			if (iconName.equals(iconImg.getTag())) {
				boolean needAnim=false;
				if (iconImg.getDrawable()==null) {needAnim=true;}
				iconImg.setImageDrawable(PressedButtonUtil.
						grayButtonDrawableC((Bitmap)msg.obj, mActivity));
				if (needAnim) {
					ObjectAnimator objectAnimator=ObjectAnimator.ofInt(iconImg.getDrawable(), "alpha", new int[]{0,255});
					objectAnimator.setDuration(388);
					objectAnimator.start();
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Animates the seven bars found inside the given voice layout. Their layout params are cached
	 * once here and then mutated and reapplied on every frame.
	 */
	private class WaveAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
		private View wave1;
		private View wave2;
		private View wave3;
		private View wave4;
		private View wave5;
		private View wave6;
		private View wave7;

		private MarginLayoutParams wave1Params;
		private MarginLayoutParams wave2Params;
		private MarginLayoutParams wave3Params;
		private MarginLayoutParams wave4Params;
		private MarginLayoutParams wave5Params;
		private MarginLayoutParams wave6Params;
		private MarginLayoutParams wave7Params;

		WaveAnimatorUpdateListener(LinearLayout lyt) {
			try {
				wave1=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_1);
				wave2=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_2);
				wave3=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_3);
				wave4=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_4);
				wave5=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_5);
				wave6=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_6);
				wave7=lyt.findViewById(R.id.commty_city_msg_item_voice_wave_7);

				wave1Params=(ViewGroup.MarginLayoutParams)wave1.getLayoutParams();
				wave2Params=(ViewGroup.MarginLayoutParams)wave2.getLayoutParams();
				wave3Params=(ViewGroup.MarginLayoutParams)wave3.getLayoutParams();
				wave4Params=(ViewGroup.MarginLayoutParams)wave4.getLayoutParams();
				wave5Params=(ViewGroup.MarginLayoutParams)wave5.getLayoutParams();
				wave6Params=(ViewGroup.MarginLayoutParams)wave6.getLayoutParams();
				wave7Params=(ViewGroup.MarginLayoutParams)wave7.getLayoutParams();
			} catch (Exception e) {}
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			int num=(Integer)animation.getAnimatedValue();
			if (num<100) {
				int h1=waveH1+(waveH2-waveH1)*num/99;
				wave1Params.height=h1;
				wave1.setLayoutParams(wave1Params);
				wave3Params.height=h1;
				wave3.setLayoutParams(wave3Params);
				wave5Params.height=h1;
				wave5.setLayoutParams(wave5Params);
				wave7Params.height=h1;
				wave7.setLayoutParams(wave7Params);
				int h2=waveH2+(waveH1-waveH2)*num/99;
				wave2Params.height=h2;
				wave2.setLayoutParams(wave2Params);
				wave4Params.height=h2;
				wave4.setLayoutParams(wave4Params);
				wave6Params.height=h2;
				wave6.setLayoutParams(wave6Params);
			} else {
				num=num-100;
				int h1=waveH2+(waveH1-waveH2)*num/99;
				wave1Params.height=h1;
				wave1.setLayoutParams(wave1Params);
				wave3Params.height=h1;
				wave3.setLayoutParams(wave3Params);
				wave5Params.height=h1;
				wave5.setLayoutParams(wave5Params);
				wave7Params.height=h1;
				wave7.setLayoutParams(wave7Params);
				int h2=waveH1+(waveH2-waveH1)*num/99;
				wave2Params.height=h2;
				wave2.setLayoutParams(wave2Params);
				wave4Params.height=h2;
				wave4.setLayoutParams(wave4Params);
				wave6Params.height=h2;
				wave6.setLayoutParams(wave6Params);
			}
		}

	}

	/**
	 * Starts runVoiceDuration off the UI thread, holding the adapter weakly so the polling loop
	 * does nothing if the adapter is gone.
	 */
	private static class VoiceDurationRunnable implements Runnable {
		private CityMsgItem info;
		private int duration;
		private WeakReference<CityMsgAdapter> reference;

		VoiceDurationRunnable(CityMsgItem info1,int duration1,CityMsgAdapter mChatMsgAdapter) {
			info=info1;
			duration=duration1;
			reference=new WeakReference<CityMsgAdapter>(mChatMsgAdapter);
		}

		@Override
		public void run() {
			CityMsgAdapter imagesNearAdapter=reference.get();
			if (imagesNearAdapter!=null) {
				imagesNearAdapter.runVoiceDuration(info, duration);
			}
		}
	}

	/**
	 * Called by the activity when playback finishes. The rebind makes each row compare against the
	 * activity's playing name again, which ends the wave and restores the full duration text.
	 */
	private class MyVoicePlayerListener implements CommunityActivity.VoicePlayerListener{
		@Override
		public void finish() {
			try {
				CityMsgAdapter.this.notifyDataSetChanged();
			} catch (Exception e) {}
		}
	}

	/**
	 * Reverses the slide-out done when the chat dialog opened: pending animations are cleared
	 * first so the slide-in starts from a clean state, then the city-message listener is told to
	 * show its back control.
	 */
	private class ChatSubViewDismissListener implements AboutAppDialog.MySubViewDialogDismissListener{

		@Override
		public void onDismiss() {
			try {
				if (mianLyt!=null&&innerTitleLyt!=null) {
					mianLyt.clearAnimation();
					innerTitleLyt.clearAnimation();
					Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
					mianLyt.startAnimation(mAnimLeftIn);
					innerTitleLyt.setVisibility(View.VISIBLE);
					Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
					innerTitleLyt.startAnimation(mAnimTitleLeftIn);
				}
				if (myCityMsgListener!=null) {
					myCityMsgListener.showBack();
				}
			} catch (Exception e) {}
		}

	}

	/**
	 * Slides the main and title layouts out after startOffset milliseconds. It does not change the
	 * title's visibility.
	 */
	private class MyLeftOutListener implements CommunityActivity.LeftOutListener {
		int startOffset;

		MyLeftOutListener(int startOffset1) {
			startOffset=startOffset1;
		}

		@Override
		public void leftOut() {
			try {
				if (mianLyt!=null&&innerTitleLyt!=null) {
					Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
					mAnimLeftOut.setStartOffset(startOffset);
					mianLyt.startAnimation(mAnimLeftOut);
					Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
					mAnimTitleLeftOut.setStartOffset(startOffset);
					innerTitleLyt.startAnimation(mAnimTitleLeftOut);
				}
			} catch (Exception e) {}
		}

	}

	/**
	 * A remark change triggers a full rebind, which rereads the remark through
	 * getMyRemarkInfoFromLocal.
	 */
	private class MyRemarkRefresh implements UsrHomePageAdapter.RemarkRefresh{

		@Override
		public void refresh(String remark) {
			CityMsgAdapter.this.notifyDataSetChanged();
		}

	}

	/**
	 * Bottom sheet showing the item's attention text under an icon. The window is resized only
	 * after show(), when getWindow attributes apply to the shown dialog. Any failure is swallowed
	 * and nothing is shown.
	 */
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showAttentionDialog(String attention) {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);
			int iconL=(int)(0.08f*screenWidth);

			ImageView icon=mView.findViewById(R.id.dialog_show_options_img);
			MarginLayoutParams iconParams=(MarginLayoutParams)icon.getLayoutParams();
			iconParams.width=iconL;
			iconParams.height=iconL;
			iconParams.topMargin=(int)(0.12f*screenWidth);
			icon.setLayoutParams(iconParams);
			icon.setImageResource(R.drawable.city_msg_attention_dialog);
			icon.setAlpha(0.8f);
			icon.setVisibility(View.VISIBLE);

			int containerMT=(int)(0.025f*screenWidth);
			int containerMB=(int) (0.18f*screenWidth);
			LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0,containerMT,0,containerMB);
			container.setLayoutParams(containerParams);

			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);

			float txtSize=0.035f*screenWidth;
			int pH=(int)(0.05f*screenWidth);
			int pW=(int)(0.15f*screenWidth);
			TextView textView=new TextView(mActivity);
			textView.setTextColor(0xff333333);
			textView.setPadding(pW, pH, pW, pH);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
			textView.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			textView.setLayoutParams(params);
			textView.setSingleLine(false);
			// This later call overrides the CENTER gravity set above, so the text is left-aligned
			// inside its centred box.
			textView.setGravity(Gravity.LEFT);

			textView.setLineSpacing(0.02f*screenWidth, 1.0f);
			container.addView(textView);
			textView.setAlpha(0.8f);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setText(attention);

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			mDialog.show();
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Full screen width and bottom gravity make the dialog a bottom sheet.
			lp.width = 1* screenWidth;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

			// From Lollipop on, the window is laid out behind transparent status and translucent
			// navigation bars. The container's bottom margin therefore grows by navigationBarH so
			// the text stays above the navigation bar.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
					View decorView = window.getDecorView();
					// 让应用的主体内容占用系统状态栏的空间，并使用浅色状态栏样式
					int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
					decorView.setSystemUiVisibility(option);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {}
			}
			window.setWindowAnimations(R.style.dialogWindowAnim3);
			// The dialog's touch handling is delegated to MyVwTouchListener on the root, which is
			// made clickable so it receives touch events.
			MyVwTouchListener mDownDismissTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			mView.setClickable(true);
			mView.setOnTouchListener(mDownDismissTouchListener);
		} catch (Exception e) {}
	}

	private class AttentionListener implements View.OnClickListener{
		String attention;

		AttentionListener(String a) {
			attention=a;
		}

		@Override
		public void onClick(View v) {
			// Vibration gives feedback before the dialog is built.
			new VibratorUtil(mActivity).startVibrator();
			showAttentionDialog(attention);
		}

	}

	private class ContentOnClickListener implements OnClickListener {
		CityMsgItem mCityMsgItem;

		ContentOnClickListener(CityMsgItem i) {
			mCityMsgItem=i;
		}

		@Override
		public void onClick(View v) {
			// The full content text opens in a WordDialog with its show animation enabled.
			try {
				WordDialog mWordDialog=new WordDialog(mActivity);
				mWordDialog.setShowAnim();
				mWordDialog.showDialog(mCityMsgItem.getContent());
			} catch (Exception e) {}
		}

	}

	private class VoiceListener implements OnClickListener{
		private CityMsgItem mCityMsgItem;
		private int duration;

		private VoiceListener(CityMsgItem i,int d){
			mCityMsgItem=i;
			duration=d;
		}

		@Override
		public void onClick(View v) {
			// The polling thread starts only when playCityMsgMediaOfMsg returns true. The finish
			// listener handles the end of playback, while the thread drives the per-second
			// countdown.
			try {
				new VibratorUtil(mActivity).startVibrator();
				String voiceUrl=mCityMsgItem.getVoiceUrl();
				if (mActivity.playCityMsgMediaOfMsg(voiceUrl,new MyVoicePlayerListener())) {//开始播放
					new Thread(new VoiceDurationRunnable(mCityMsgItem,duration,CityMsgAdapter.this)).start();
				}
			} catch (Exception e) {}
		}

	}

	private class AudioModeListener implements View.OnClickListener{
		private Dialog mDialog;

		AudioModeListener(Dialog d) {mDialog=d;}

		@Override
		public void onClick(View arg0) {
			// Swaps voice mode 1 and 2; other values are left unchanged. The rebind updates every
			// play icon, and the current playback is stopped.
			try {
				mDialog.dismiss();
				if (AudioUtils.getVoiceMode(mActivity)==1) {
					AudioUtils.setVoiceMode(mActivity, 2, screenWidth);
				} else if (AudioUtils.getVoiceMode(mActivity)==2) {
					AudioUtils.setVoiceMode(mActivity, 1, screenWidth);
				}
				notifyDataSetChanged();
				mActivity.stopPlayMedia();
			} catch (Exception e) {}
		}

	}

	private class LocationClickListener implements OnClickListener{
		CityMsgItem mCityMsgItem;

		LocationClickListener(CityMsgItem m) {
			mCityMsgItem=m;
		}

		@Override
		public void onClick(View v) {
			// A non-empty POI id that is also in the activity's recommended list opens an address
			// detail view by that id. Otherwise a map dialog opens at the item's coordinates and
			// the main layouts slide out, to return through SubViewDismissListener.
			try {
				new VibratorUtil(mActivity).startVibrator();
				String poiIdGaode=mCityMsgItem.getPoiIdGaode();
				if (!poiIdGaode.isEmpty()&& mActivity.getRecommendPoiGaodeIdList().contains(poiIdGaode)) {
					ShowActivityAdressDetail mShowActivityAdressDetail=new ShowActivityAdressDetail(mActivity);
					mShowActivityAdressDetail.showDetail(0.0,0.0, "", 0, poiIdGaode);
				} else {
					DestinationMapDialog mDestinationMapDialog=new DestinationMapDialog(mActivity);
					mDestinationMapDialog.setDismissListener(new SubViewDismissListener());
					mDestinationMapDialog.showDialog(mCityMsgItem.getLatitude(), mCityMsgItem.getLongitude()
							, 6, mCityMsgItem.getLocationDesc(),mCityMsgItem.getLocationAddr());
					if (mianLyt!=null&&innerTitleLyt!=null) {
						Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
						mianLyt.startAnimation(mAnimLeftOut);
						innerTitleLyt.setVisibility(View.INVISIBLE);
						Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
						innerTitleLyt.startAnimation(mAnimTitleLeftOut);
					}
				}
			} catch (Exception e) {}
		}

	}

	/**
	 * Shared dismiss handler for the homepage and map dialogs. Both variants rebind first, so
	 * remark or profile changes show, then slide the main and title layouts back in.
	 */
	private class SubViewDismissListener implements UserHomepageDialog.MyHomePageDialogDismissListener
			,AboutAppDialog.MySubViewDialogDismissListener {

		@Override
		public void onDismiss(boolean isInMyCareList) {
			CityMsgAdapter.this.notifyDataSetChanged();
			if (mianLyt!=null&&innerTitleLyt!=null) {
				mianLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mianLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}

		@Override
		public void onDismiss() {
			CityMsgAdapter.this.notifyDataSetChanged();
			if (mianLyt!=null&&innerTitleLyt!=null) {
				mianLyt.clearAnimation();
				innerTitleLyt.clearAnimation();
				Animation mAnimLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_in);
				mianLyt.startAnimation(mAnimLeftIn);
				innerTitleLyt.setVisibility(View.VISIBLE);
				Animation mAnimTitleLeftIn = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_in);
				innerTitleLyt.startAnimation(mAnimTitleLeftIn);
			}
		}

	}

	private class ChatOnClickListener implements View.OnClickListener {
		CityMsgItem mCityMsgItem;

		ChatOnClickListener(CityMsgItem mCityMsgItem_) {
			mCityMsgItem=mCityMsgItem_;
		}

		/**
		 * The own-phone check repeats the bind-time rule, so a stale listener on a hidden button
		 * cannot open a chat with oneself. The chat dialog comes from the activity, and its
		 * dismissal slides the layouts back through ChatSubViewDismissListener.
		 */
		@Override
		public void onClick(View arg0) {
			try {
				if (!mCityMsgItem.getPhone().equals(myPhone)) {
					new VibratorUtil(mActivity).startVibrator();
					MyUserInfo userInfo=new MyUserInfo(mCityMsgItem.getPhone(), mCityMsgItem.getNickName()
							,mCityMsgItem.getIconUrl(), mCityMsgItem.getIconName());
					ChatDialog mChatDialog=mActivity.getChatDialog(true);
					mChatDialog.setDismissListener(new ChatSubViewDismissListener());
					mChatDialog.showDialog(userInfo);
					if (mianLyt!=null&&innerTitleLyt!=null) {
						Animation mAnimLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.subview_left_out);
						mianLyt.startAnimation(mAnimLeftOut);
						innerTitleLyt.setVisibility(View.INVISIBLE);
						Animation mAnimTitleLeftOut = AnimationUtils.loadAnimation(mActivity, R.anim.title_left_out);
						innerTitleLyt.startAnimation(mAnimTitleLeftOut);
					}
				}
			} catch (Exception e) {}
		}

	}

	private class MyIconOnClickListener implements OnClickListener {
		private ImageView iconImg;
		private CityMsgItem mInfo;

		MyIconOnClickListener(ImageView iconImg1,CityMsgItem info) {
			iconImg=iconImg1;
			mInfo=info;
		}

		@Override
		public void onClick(View v) {
			// With no drawable (load failed or still pending), a tap retries the download.
			// Otherwise it opens a user info dialog that can lead on to the homepage through
			// MyEnterHomePageDialogListener.
			try {
				if (iconImg.getDrawable()==null) {
					MyIconHandler handler=new MyIconHandler(iconImg,mInfo.getIconName(),CityMsgAdapter.this);
					new Thread(new GetIconImageRunnable(iconImg,handler,mInfo,CityMsgAdapter.this)).start();
				} else {
					UsrInfoDialog mUsrInfoDialog=new UsrInfoDialog(mActivity
							,mInfo.getPhone(), 1,"",0);
					mUsrInfoDialog.setProvinceAndCity(mInfo.getUsrProvince()
							,mInfo.getUsrCity());
					mUsrInfoDialog.setEnterHomePageDialogListener(new MyEnterHomePageDialogListener(mInfo));
					mUsrInfoDialog.setShowChatBtn();
					mUsrInfoDialog.setOuterNavigationBarColor(0xfff5f5f5);
					mUsrInfoDialog.showDialog();
				}
			} catch (Exception e) {}
		}

	}

	/**
	 * Opens the user's homepage dialog and wires four hooks: remark refresh, dismiss (slide back
	 * in), left-out with no delay, and the navigation bar colour. Failures are swallowed.
	 */
	private void enterHomepage(String phone,String nickname) {
		try {
			MyUserInfo info=new MyUserInfo(phone, nickname);
			UserHomepageDialog mUserHomepageDialog=new UserHomepageDialog(mActivity, info);
			mUserHomepageDialog.setRemarkRefresh(new MyRemarkRefresh());
			mUserHomepageDialog.setOuterNavigationBarColor(0xfff5f5f5);
			mUserHomepageDialog.setDismissListener(new SubViewDismissListener());
			mUserHomepageDialog.setLeftOutListener(new MyLeftOutListener(0));
			mUserHomepageDialog.showDialog(15);
		} catch (Exception e) {}
	}

	private class MyEnterHomePageDialogListener implements UsrInfoDialog.EnterHomePageDialogListener{
		CityMsgItem mInfo;

		MyEnterHomePageDialogListener(CityMsgItem i){mInfo=i;}

		@Override
		public void enter() {
			enterHomepage(mInfo.getPhone(), mInfo.getNickName());
		}

	}

	private class EnterHomePageListener implements View.OnClickListener{
		private String phone;
		private String name;

		EnterHomePageListener(String phone_,String name_) {
			phone=phone_;
			name=name_;
		}

		@Override
		public void onClick(View v) {
			enterHomepage(phone,name);
		}

	}

	private class CopyListener implements View.OnClickListener{
		private CityMsgItem mCityMsgItem;
		private Dialog mDialog;

		CopyListener(Dialog dialog,CityMsgItem item) {
			mCityMsgItem=item;
			mDialog=dialog;
		}

		@Override
		public void onClick(View v) {
			// Copies the content as plain text and shows a toast. The dialog is dismissed once and
			// then nulled, so a second tap only copies again. Any exception shows the failure
			// toast instead.
			try {
				ClipboardManager cm=(ClipboardManager)mActivity.getApplicationContext().
						getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData mClipData=ClipData.newPlainText("Label", mCityMsgItem.getContent());
				cm.setPrimaryClip(mClipData);
				MyToastUtil.showToast(mActivity,"复制成功",screenWidth);
				if (mDialog!=null) {
					mDialog.dismiss();
					mDialog=null;
				}
			} catch (Exception e) {
				MyToastUtil.showToast(mActivity,"复制失败",screenWidth);
			}
		}

	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showConfirmDeleteDialog(CityMsgItem item) {
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);

		int iconL=(int)(0.08f*screenWidth);
		View icon=mView.findViewById(R.id.dialog_show_options_icon);
		MarginLayoutParams iconParams=(MarginLayoutParams)icon.getLayoutParams();
		iconParams.width=iconL;
		iconParams.height=iconL;
		iconParams.topMargin=(int)(0.12f*screenWidth);
		icon.setLayoutParams(iconParams);
		icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
		icon.setVisibility(View.VISIBLE);

		TextView title=mView.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX,0.032f*screenWidth);
		MarginLayoutParams titleTxtParams=(MarginLayoutParams) title.getLayoutParams();
		titleTxtParams.setMargins(0, (int)(0.06f*screenWidth), 0, (int) (0.015f*screenWidth));
		title.setLayoutParams(titleTxtParams);
		title.setVisibility(View.VISIBLE);
		title.setText("确定删除这条留言吗");
		title.setTextColor(0xff888888);

		int containerMT=(int)(0.0f*screenWidth);
		int containerMB=(int) (0.04f*screenWidth);
		LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
		MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
		containerParams.setMargins(0,containerMT,0,containerMB);
		container.setLayoutParams(containerParams);

		final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		int txtColor=0xff333333;
		float txtSize=0.033f*screenWidth;
		int p1=(int)(0.065f*screenWidth);
		int p2=(int)(0.1f*screenWidth);

		TextView textView=new TextView(mActivity);
		textView.setTextColor(txtColor);
		textView.setPadding(0, p1, 0, p2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,txtSize);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText(mActivity.getString(R.string.delete_discuss));
		container.addView(textView);
		textView.setOnClickListener(new DeleteListener(mDialog,item));
		textView.setAlpha(0.8f);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);

		mDialog.show();
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = 1* screenWidth;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
				View decorView = window.getDecorView();
				// 让应用的主体内容占用系统状态栏的空间，并使用浅色状态栏样式
				int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				decorView.setSystemUiVisibility(option);
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
				container.setLayoutParams(containerParams);
			} catch (Exception e) {}
		}
		window.setWindowAnimations(R.style.dialogWindowAnim3);
	}

	private class DeleteListener implements View.OnClickListener {
		private CityMsgItem mCityMsgItem;
		private Dialog mDialog;

		DeleteListener(Dialog dialog,CityMsgItem item) {
			mCityMsgItem=item;
			mDialog=dialog;
		}

		@Override
		public void onClick(View v) {
			// Offline, the dialog stays open and a network toast appears. Online, the deletion is
			// handed to myCityMsgListener by message id; the adapter does not remove the item from
			// mData.
			try {
				if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
					mDialog.dismiss();
					if (myCityMsgListener!=null) {
						myCityMsgListener.deleteMsg(mCityMsgItem.getMsgId());
					}
				} else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
				}
			} catch (Exception e) {}
		}

	}

	private class ConfirmDeleteListener implements View.OnClickListener {
		private CityMsgItem mCityMsgItem;
		private Dialog mDialog;

		ConfirmDeleteListener(Dialog dialog,CityMsgItem item) {
			mCityMsgItem=item;
			mDialog=dialog;
		}

		@Override
		public void onClick(View v) {
			// Closes the long-press menu before opening the confirmation, so only one sheet is on
			// screen.
			if (mDialog!=null) {
				mDialog.dismiss();
				mDialog=null;
			}
			showConfirmDeleteDialog(mCityMsgItem);
		}

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private class ItemLongListener implements OnLongClickListener{
		private CityMsgItem mCityMsgItem;

		ItemLongListener(CityMsgItem item) {
			mCityMsgItem=item;
		}

		@Override
		public boolean onLongClick(View v) {
			String contentStr=mCityMsgItem.getContent();
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null,true);

			int containerMT=(int)(0.025f*screenWidth);
			TextView title=mView.findViewById(R.id.dialog_show_options_title);

			// With content, the title shows the text itself, sized by appTxtSize. Without it, the
			// title stays hidden and the container gets a larger top margin instead.
			if (!contentStr.isEmpty()) {
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX,MyApplication.appTxtSize==1
						?0.033f*screenWidth:(MyApplication.appTxtSize==2
						?0.035f*screenWidth:(MyApplication.appTxtSize==3
						?0.037f*screenWidth:0.039f*screenWidth)));

				int titleTxtMarginTop=(int)(0.04f*screenWidth);
				int titleTxtMarginBottom=(int)(0.033f*screenWidth);
				int titleTxtMW=(int)(0.15f*screenWidth);

				MarginLayoutParams titleTxtParams=(MarginLayoutParams) title.getLayoutParams();
				titleTxtParams.setMargins(titleTxtMW, (int)(0.125f*screenWidth)
						, titleTxtMW, (int)(0.035f*screenWidth));
				title.setLayoutParams(titleTxtParams);
				title.setGravity(Gravity.LEFT);
				title.setVisibility(View.VISIBLE);
				title.setText(contentStr);
				title.setTextColor(0xff666666);
				title.setLineSpacing(0.025f*screenWidth, 1.0f);
			} else {
				containerMT=(int)(0.1f*screenWidth);
			}
			int containerMB=(int) (0.11f*screenWidth);
			LinearLayout container=mView.findViewById(R.id.dialog_show_options_container);
			MarginLayoutParams containerParams=(MarginLayoutParams)container.getLayoutParams();
			containerParams.setMargins(0,containerMT,0,containerMB);

			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
			container.setClickable(true);
			mView.setClickable(true);
			title.setClickable(true);
			// One touch listener instance is shared by the root, container, title and each option,
			// all bound to the same dialog.
			MyVwTouchListener mMyVwTouchListener=new MyVwTouchListener(mDialog, screenWidth);
			mView.setOnTouchListener(mMyVwTouchListener);
			container.setOnTouchListener(mMyVwTouchListener);
			title.setOnTouchListener(mMyVwTouchListener);

			int txtColor=0xff111111;
			float txtSize;
			if (MyApplication.appTxtSize==1) {
				txtSize=0.033f*screenWidth;
			} else if (MyApplication.appTxtSize==2) {
				txtSize=0.035f*screenWidth;
			} else if (MyApplication.appTxtSize==3) {
				txtSize=0.037f*screenWidth;
			} else {
				txtSize=0.039f*screenWidth;
			}

			int itemPadding=(int)(0.045f*screenWidth);

			if (!contentStr.isEmpty()) {
				TextView textView=new TextView(mActivity);
				textView.setTextColor(txtColor);
				textView.setPadding(0, itemPadding, 0, itemPadding);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText(mActivity.getString(R.string.copy_discuss));
				container.addView(textView);
				textView.setOnClickListener(new CopyListener(mDialog,mCityMsgItem));
				textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setOnTouchListener(mMyVwTouchListener);
			}

			if (mCityMsgItem.getPhone().equals(myPhone)&&showDelete) {
				TextView textView=new TextView(mActivity);
				textView.setTextColor(txtColor);
				textView.setPadding(0, itemPadding, 0, itemPadding);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText(mActivity.getString(R.string.delete_discuss));
				container.addView(textView);
				textView.setOnClickListener(new ConfirmDeleteListener(mDialog,mCityMsgItem));
				textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setOnTouchListener(mMyVwTouchListener);
			}

			if (!mCityMsgItem.getVoiceUrl().isEmpty()) {
				TextView textView=new TextView(mActivity);
				textView.setTextColor(txtColor);
				textView.setPadding(0, itemPadding, 0, itemPadding);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				// The label names the mode the tap will switch to; for modes other than 1 or 2 it
				// stays empty.
				if (AudioUtils.getVoiceMode(mActivity)==1) {
					textView.setText("换成听筒模式");
				} else if (AudioUtils.getVoiceMode(mActivity)==2) {
					textView.setText("换成扬声器模式");
				}
				container.addView(textView);
				textView.setOnClickListener(new AudioModeListener(mDialog));
				textView.setAlpha(0.8f);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setOnTouchListener(mMyVwTouchListener);
			}

			mDialog.setContentView(mView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);

			mDialog.show();
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = 1* screenWidth;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
					View decorView = window.getDecorView();
					// 让应用的主体内容占用系统状态栏的空间，并使用浅色状态栏样式
					int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
					decorView.setSystemUiVisibility(option);
					window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
					container.setLayoutParams(containerParams);
				} catch (Exception e) {}
			}
			window.setWindowAnimations(R.style.dialogWindowAnim3);
			return true;
		}

	}
	
	/**
	 * Caches the views of one inflated row so rebinding avoids repeated lookups. The voice
	 * layout's own tag holds that row's running wave ValueAnimator, separate from this holder.
	 */
	private final class MyCityMsgViewHolder {
		public ImageView iconImgVw;
		public TextView contentTxt;
		public TextView timeTxt;
		public TextView cityFlagTxt;
		public TextView authorFlagTxt;
		public TextView userNameTxt;
		public LinearLayout userNameLyt;
		public ImageView chatBtn;
		public TextView careBtn;
		public LinearLayout allLyt;

		public LinearLayout voiceLyt;
		public TextView voiceDuration;
		public View aiVoicePlay;

		public View wave1;
		public View wave2;
		public View wave3;
		public View wave4;
		public View wave5;
		public View wave6;
		public View wave7;

		public ImageView verifyImg;
		public View sexView;
		public ImageView attentionImg;
		public LinearLayout contentTxtLyt;
		public LinearLayout dateLyt;

		public TextView dateTxt;
		public View endView;

		public LinearLayout locationLyt;
		public TextView locationTxt;
		public ImageView locationIcon;

		public LinearLayout hintLyt;
		public View hintImg;
	}

	/**
	 * Holds the adapter weakly so queued refresh messages do not keep it alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<CityMsgAdapter> reference;

		MyHandler(CityMsgAdapter adapter){
			reference=new WeakReference<CityMsgAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				CityMsgAdapter adapter=reference.get();
				if (adapter!=null) {
					adapter.handleMy(msg);
				}
			} catch (Exception e) {}
		}

	}

	public void setShowDelete(boolean showD){
		showDelete=showD;
	}
	
	public void setMyCityMsgListener(CityMsgDialog.CityMsgListener l) {
		myCityMsgListener=l;
	}
	/**
	 * Affects only rows inflated after the call; see the inflate branch.
	 */
	public void setShowCity(boolean show) {showCity=show;}
	/**
	 * Must hold at least eight characters before rows with date headers bind, because of the
	 * substring(0,8) calls.
	 */
	public void setNowTimeStr(String time) {nowTimeStr=time;}
	public String getNowTimeStr() {return nowTimeStr;}

	/**
	 * Both must be set for any slide animation to run; each animation block checks them together.
	 */
	public void setTitleLyt(RelativeLayout innerLyt){innerTitleLyt=innerLyt;}
	public void setMainLyt(RelativeLayout lyt){mianLyt=lyt;}

}
