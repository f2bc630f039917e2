package com.community.subview;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.dialog.VerifyDialog;
import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyCommunityItemInfo;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.NumUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

public class SubViewMyInfo {
	private RelativeLayout mSubLayout;
	private RelativeLayout mMainLayout;
	private CommunityActivity mActivity;
	private TextView nicknameTxtVw;
	private TextView addressTxtVw;
	private TextView sexTxtVw;
	private TextView introduceTxtVw;
	private TextView moneyTxt;
	private ImageView mImgVwIcon;
	private ImageView verifyImg;
	private MyCommunityItemInfo mMyCommunityItemInfo;
	private Bitmap mBmpIcon=null;
	private int screenWidth;
	private int mImgvwMyUserIconL;
	private int mImgVwIconL;
	private String phoneStr;
	private int statusBarHeight;
	private int mLytTitleH;
	
	private TextView giveRewardTxt;
	
	/**
	 * Fetches a square, lower-quality copy of the user icon into mBmpBlurBigIcon on a background
	 * thread. It does nothing when no network is available.
	 */
	private class GetBlurImgRunnable implements Runnable {
		private String iconUrl;
		private GetBlurImgRunnable(String iconUrl){
			this.iconUrl=iconUrl;
		}
		@Override
		public void run() {
			if(MyNetWorkUtil.isNetworkAvailable(mActivity)){
				try{
					// square, quality-reduced webp version of the icon for the blurred background
					String iconUrlBigBack=iconUrl+"?x-bce-process=image/resize,m_fill,w_"+
							screenWidth+",h_"+screenWidth+",limit_1/quality,Q_"
					    +50+"/format,f_"+"webp";
					// For a 1080 px wide screen this requests a 1080x1080 image at quality 50 in
					// webp.
					mBmpBlurBigIcon= 
						GetDataFromServer.getImageFromServer(iconUrlBigBack, screenWidth);
				}catch(Exception e){
				}
			}
		}
	}
	private class MyVerifyListener implements VerifyDialog.VerifyListener{

		@Override
		public void verifySuccessfully() {
		}
		
	}
	
	/**
	 * Builds the my-info view from the layout and sizes every child as a fraction of screenWidth.
	 * screenWidth, statusBarHeight, mLytTitleH, mImgVwIconL, mActivity and mMyCommunityItemInfo
	 * must be set before this runs.
	 */
	public View getCommunityMyInfoView(){
		mActivity.setDialogNavigationBarColor();
		
		int lineML=(int)(screenWidth*0.06f);
		int lineMR=(int)(screenWidth*0.06f);
		// Divider thickness is a fixed 5 px and does not scale with the screen.
		int lineH=5;
		
		MyListener myListener = new MyListener();
		LayoutInflater mLayoutFlater = LayoutInflater.from(mActivity);
		// With a null root the attach flag has no effect, and the returned view is the inflated
		// layout's root.
		View mView = mLayoutFlater.inflate(
				R.layout.community_subview_my_info, null,
				true);
		mMainLayout = (RelativeLayout) mView
				.findViewById(R.id.commty_subview_setmyinfo_lyt_title_main);
		mSubLayout = (RelativeLayout) mView
				.findViewById(R.id.commty_subview_setmyinfo_lyt_title_sub);
		
		
		RelativeLayout mLytTitle=(RelativeLayout) 
				mView.findViewById(R.id.commty_subview_setmyinfo_lyt_title);
		RelativeLayout.LayoutParams mLytTitleParams=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mLytTitleH);
		// The top margin equal to the status bar height keeps the title bar below the status bar.
		mLytTitleParams.setMargins(0, statusBarHeight, 0, 0);
		mLytTitle.setLayoutParams(mLytTitleParams);
		
		TextView mTxtTitle=(TextView) mLytTitle.findViewById(R.id.commty_subview_setmyinfo_btn_title_txt);
		float fontSize=(float) (screenWidth*0.037f);
		mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		
		int mImgBtnBackW=(int) (screenWidth*0.097f);
		int mImgBtnBkPd=(int) (screenWidth * 0.03f);
        ImageButton mImgBtnBack=(ImageButton) mView.findViewById(R.id.commty_subview_setmyinfo_btn_title_back);
        RelativeLayout.LayoutParams mImgBtnBackParams=new RelativeLayout.LayoutParams(mImgBtnBackW, ViewGroup.LayoutParams.MATCH_PARENT);
        mImgBtnBack.setLayoutParams(mImgBtnBackParams);
        // The left padding is twice the right. For example, 1080 px wide: button 104 wide, padding
        // 32 left and 16 right.
        mImgBtnBack.setPadding(mImgBtnBkPd, 0, mImgBtnBkPd/2, 0);
        mImgBtnBack.setOnClickListener(myListener);
        mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
        
        int mBtnLogoutH=(int) (screenWidth * 0.11f);
        int mBtnLogoutMW=(int) (screenWidth * 0.06f);
        int mBtnLogoutMB=(int) (screenWidth *0.1f);
        float fontSizeLogout=0;
        // The main text size scales with screen width and the app text-size setting. Settings 1, 2
        // and 3 give 3.3%, 3.5% and 3.8% of the width; any other value gives 4%. For example, 1080
        // px wide with setting 2 gives 37.8 px.
        if(MyApplication.appTxtSize==1){
        	fontSizeLogout= (float) (screenWidth*0.033f);
		}else if(MyApplication.appTxtSize==2){
			fontSizeLogout= (float) (screenWidth*0.035f);
		}else if(MyApplication.appTxtSize==3){
			fontSizeLogout= (float) (screenWidth*0.038f);
		}else{
			fontSizeLogout= (float) (screenWidth*0.04f);
		}
        // Value texts are 90% of the label size. For example, 37.8 px becomes 34.02 px.
        float fontSizeNickName=fontSizeLogout*0.9f;
		Button mBtnLogout=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_logout);
		ViewGroup.MarginLayoutParams mBtnLogoutParams =  (ViewGroup.MarginLayoutParams)mBtnLogout.getLayoutParams();
		mBtnLogoutParams.height = mBtnLogoutH;
		mBtnLogoutParams.width = (int) (screenWidth*0.23f);
		mBtnLogoutParams.setMargins(0, 0, 0, mBtnLogoutMB);
		mBtnLogout.setLayoutParams(mBtnLogoutParams);
		mBtnLogout.setPadding(0, 0, 4, 4);
		mBtnLogout.setText("退出登录");
		mBtnLogout.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSizeLogout);
		mBtnLogout.setOnClickListener(myListener);
        
		// The row is 1.3 times the icon side, so a 200 px icon sits in a 260 px row.
		int editIconLytH=(int) (mImgVwIconL*1.3f);
		int editIconLytT=(int) (screenWidth*0.01f);
		RelativeLayout editIconLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_lyt_content_edit_icon);
		int editIconLytMW=(int) (screenWidth*0.04f);
		ViewGroup.MarginLayoutParams editIconLytParams=(ViewGroup.MarginLayoutParams) editIconLyt.getLayoutParams();
		editIconLytParams.height=editIconLytH;
		editIconLytParams.setMargins(editIconLytMW, editIconLytT, editIconLytMW, 0);
		editIconLyt.setLayoutParams(editIconLytParams);
		
		mImgVwIcon=(ImageView) mView.findViewById(R.id.commty_subview_setmyinfo_imgvw_content_edit_icon);
		int iconL=mImgVwIconL;
		ViewGroup.MarginLayoutParams mImgVwIconParams=(ViewGroup.MarginLayoutParams) mImgVwIcon.getLayoutParams();
		mImgVwIconParams.width=iconL;
		mImgVwIconParams.height=iconL;
		mImgVwIconParams.setMargins((int) (screenWidth*0.04f), 0, 0, 0);
		mImgVwIcon.setLayoutParams(mImgVwIconParams);
		mImgVwIcon.setOnClickListener(myListener);
		mImgVwIcon.setPadding(6, 6, 6, 6);
		
		// The same icon name keys both local files, the small icon and the large image with the
		// "l" suffix.
		String iconName=mMyCommunityItemInfo.getIconUniqName();
		String iconUrl=mMyCommunityItemInfo.getIconUrl();
		
		String fileNameUniq=iconName;
		// The blurred background is downloaded only when no large local image exists under the
		// icon name plus "l". The download runs on its own thread so the network call stays off
		// the thread building this view.
		if(!HandleLocalBitmap.localIconBigImgExists(mActivity, fileNameUniq+"l")){
			 new Thread(new GetBlurImgRunnable(iconUrl)).start();
		}
		// The cached icon is read from the local file ".usrIcon" plus the icon name. If the file
		// is missing or reading throws, mBmpIcon stays null and the else branch loads the icon on
		// a separate thread.
		try {
			mBmpIcon = HandleLocalBitmap.readImgFile(mActivity, ".usrIcon"+iconName);
		} catch (Exception e) {
		}
		if (mBmpIcon != null) {
			mImgVwIcon.setImageDrawable(
					PressedButtonUtil.grayButtonDrawableC(
							MyBitmapUtil.getRoundIcon(mBmpIcon, mImgvwMyUserIconL), mActivity));
		}else{
			 new Thread(new MyUsrIconSubViewRunnable(iconName, iconUrl)).start();
		}
		
		
		// Same scheme at a smaller scale: 3%, 3.3% and 3.6% of the width, and 3.8% for any other
		// setting.
		float fontSizeMyInfo=0;
		if(MyApplication.appTxtSize==1){
			fontSizeMyInfo= (float) (screenWidth*0.03f);
		}else if(MyApplication.appTxtSize==2){
			fontSizeMyInfo= (float) (screenWidth*0.033f);
		}else if(MyApplication.appTxtSize==3){
			fontSizeMyInfo= (float) (screenWidth*0.036f);
		}else{
			fontSizeMyInfo= (float) (screenWidth*0.038f);
		}
        int mImgVwRightIconH=(int) (screenWidth * 0.029f);
        int mTxtEditIconPW=(int)(screenWidth * 0.025f);
        int mTxtEditIconPH=(int)(screenWidth * 0.015f);
		TextView mTxtEditIcon=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_edit_icon);
        mTxtEditIcon.setText("修改头像");
        mTxtEditIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeMyInfo);
        mTxtEditIcon.setPadding(mTxtEditIconPW, mTxtEditIconPH, mTxtEditIconPW, mTxtEditIconPH);
        mTxtEditIcon.setOnClickListener(myListener);
        ViewGroup.MarginLayoutParams mTxtEditIconParams=(ViewGroup.MarginLayoutParams) mTxtEditIcon.getLayoutParams();
        mTxtEditIconParams.setMargins(0, 0, (int) (screenWidth*0.04f), 0);
        mTxtEditIcon.setLayoutParams(mTxtEditIconParams);
		
		int gapHeight=(int) (screenWidth*0.032f);
		int itemLytHeight=(int) (screenWidth*0.125f);
		RelativeLayout moneyLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_money_lyt);
		ViewGroup.MarginLayoutParams moneyLytParams=(ViewGroup.MarginLayoutParams) moneyLyt.getLayoutParams();
		moneyLytParams.height=itemLytHeight;
		moneyLytParams.setMargins(editIconLytMW, gapHeight, editIconLytMW, 0);
		moneyLyt.setLayoutParams(moneyLytParams);
		
        // The icon height is 55% of the row height and its width is 73% of that. For example, 1080
        // px wide: row 135, icon height 74, width 54.
        int moneyImgvwH=(int) (itemLytHeight*0.55f);
        int moneyImgvwW=(int) (moneyImgvwH*0.73f);
        Button moneyBtn=(Button) moneyLyt.findViewById(R.id.commty_subview_setmyinfo_money_btn);
        
        moneyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        // The left padding is the icon's left margin plus the icon width plus 0.3 of that margin,
        // so the text starts just right of the icon. For example, 1080 px wide: margin 64, icon
        // 54, padding 83 + 54 = 137, while the icon spans 64 to 118.
        moneyBtn.setPadding((int)(mBtnLogoutMW*1.3f)+moneyImgvwW, 0, 0, 0);
        moneyBtn.setOnClickListener(myListener);
        
        ImageView moneyImgvw=(ImageView) moneyLyt.findViewById(R.id.commty_subview_setmyinfo_money_imgvw);
        ViewGroup.MarginLayoutParams moneyImgvwParams=(ViewGroup.MarginLayoutParams) moneyImgvw.getLayoutParams();
        moneyImgvwParams.height=moneyImgvwH;
        moneyImgvwParams.width=moneyImgvwW;
        moneyImgvwParams.setMargins(mBtnLogoutMW, 0, 0, 0);
        moneyImgvw.setLayoutParams(moneyImgvwParams);
        moneyImgvw.setAlpha(0.8f);
        
        moneyTxt=(TextView) moneyLyt.findViewById(R.id.commty_subview_setmyinfo_money_txtvw);
        moneyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        moneyTxt.setPadding(0, 0, mBtnLogoutMW, 0);
        float money=mMyCommunityItemInfo.getMoney();
        setMoneyText(money);
        
        //打赏
        RelativeLayout giveRewardLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_give_reward_lyt);
		// The reward row is laid out and filled only when the flag is on. This method assigns
		// giveRewardTxt only in this branch.
		if(MyApplication.REWARD_IMG_ENTRANCE){
        	 ViewGroup.MarginLayoutParams giveRewardLytParams=(ViewGroup.MarginLayoutParams) giveRewardLyt.getLayoutParams();
             giveRewardLytParams.height=itemLytHeight;
             giveRewardLytParams.setMargins(editIconLytMW, gapHeight, editIconLytMW, 0);
             giveRewardLyt.setLayoutParams(giveRewardLytParams);
             
             Button giveRewardBtn=(Button) giveRewardLyt.findViewById(R.id.commty_subview_setmyinfo_give_reward_btn);
             giveRewardBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
             giveRewardBtn.setPadding((int)(mBtnLogoutMW*1.3f)+moneyImgvwW, 0, 0, 0);
             giveRewardBtn.setOnClickListener(myListener);
             
             ImageView giveRewardImgVw=(ImageView) giveRewardLyt.findViewById(R.id.commty_subview_setmyinfo_give_reward_imgvw);
             ViewGroup.MarginLayoutParams giveRewardImgVwParams=(ViewGroup.MarginLayoutParams) giveRewardImgVw.getLayoutParams();
             giveRewardImgVwParams.height=moneyImgvwH;
             giveRewardImgVwParams.width=moneyImgvwW;
             giveRewardImgVwParams.setMargins(mBtnLogoutMW, 0, 0, 0);
             giveRewardImgVw.setLayoutParams(giveRewardImgVwParams);
             giveRewardImgVw.setAlpha(0.8f);
             
             giveRewardTxt=(TextView) giveRewardLyt.findViewById(R.id.commty_subview_setmyinfo_give_reward_txtvw);
             giveRewardTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
             giveRewardTxt.setPadding(0, 0, mBtnLogoutMW, 0);
             setGiveRewadText(mMyCommunityItemInfo.getGiveReward());
		}else{
			// GONE removes the row's space, so the rows after it move up.
			giveRewardLyt.setVisibility(View.GONE);
		}
        
		int editInfoLytMT=(int) (screenWidth*0.048f);
        RelativeLayout editInfoBigLyt=(RelativeLayout) mView.findViewById(R.id.commty_subview_setmyinfo_biglyt_content_edit_info);
		ViewGroup.MarginLayoutParams editInfoBigLytParams=(ViewGroup.MarginLayoutParams) editInfoBigLyt.getLayoutParams();
		editInfoBigLytParams.setMargins(editIconLytMW, editInfoLytMT, editIconLytMW, 0);
		editInfoBigLyt.setLayoutParams(editInfoBigLytParams);
        
		int editInfoInnerLytMH=(int) (screenWidth*0.04f);
		// A factor of 0 makes this margin always 0, so the inner list has only vertical margins.
		int editInfoInnerLytMW=(int) (screenWidth*0f);
		LinearLayout editInfoInnerLyt=(LinearLayout) mView.findViewById(R.id.commty_subview_setmyinfo_inner_lyt_content_edit_info);
		ViewGroup.MarginLayoutParams editInfoInnerLytParams=(ViewGroup.MarginLayoutParams) editInfoInnerLyt.getLayoutParams();
		editInfoInnerLytParams.setMargins(editInfoInnerLytMW, editInfoInnerLytMH, editInfoInnerLytMW, editInfoInnerLytMH);
		editInfoInnerLyt.setLayoutParams(editInfoInnerLytParams);
        
        //phone
        RelativeLayout phoneLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_phone);
		// This row gets fresh LinearLayout params, so any margins from the layout XML are dropped.
		// The other rows keep their XML params and change only their height.
		LinearLayout.LayoutParams phoneLytParams=
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,itemLytHeight);
		phoneLyt.setLayoutParams(phoneLytParams);
        
        // phoneBtn gets no click listener; only the number text below is clickable.
        Button phoneBtn=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_content_phone);
        phoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        phoneBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
        
        TextView mPhoneTxtVw=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_phone);
        mPhoneTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        String phoneStrM=AuthCodeHelper.getRealPhone(mActivity);
        mPhoneTxtVw.setText(NumUtil.seperatePhoneNum(phoneStrM));
        
        mPhoneTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
        mPhoneTxtVw.setOnClickListener(myListener);
     // nickname
        RelativeLayout nickNameLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_nickname);
		ViewGroup.MarginLayoutParams nickNameLytParams=(ViewGroup.MarginLayoutParams) nickNameLyt.getLayoutParams();
		nickNameLytParams.height=itemLytHeight;
		nickNameLyt.setLayoutParams(nickNameLytParams);
		
		Button nicknameBtn=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_content_nickname);
		nicknameBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
		nicknameBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
		nicknameBtn.setOnClickListener(myListener);
		
		View niknameLine=(View) nickNameLyt.findViewById(R.id.commty_subview_setmyinfo_nickname_line);
		ViewGroup.MarginLayoutParams niknameLineParams=(ViewGroup.MarginLayoutParams) niknameLine
				.getLayoutParams();
		niknameLineParams.height=lineH;
		niknameLineParams.setMargins(lineML, 0, lineMR, 0);
		niknameLine.setLayoutParams(niknameLineParams);
        
        
        nicknameTxtVw=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_nickname);
        nicknameTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        // getUserName() must not return null. A blank or whitespace-only nickname shows the
        // phoneStr field instead, not the phoneStrM local read above.
        String nickNameStr=mMyCommunityItemInfo.getUserName().trim();
        if(nickNameStr.isEmpty()){
        	nicknameTxtVw.setText(phoneStr);
        }else{
        	nicknameTxtVw.setText(nickNameStr);
        }
        nicknameTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
     // sex
   		RelativeLayout sexLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_sex);
   		ViewGroup.MarginLayoutParams sexLytParams=(ViewGroup.MarginLayoutParams) sexLyt.getLayoutParams();
   		sexLytParams.height=itemLytHeight;
   		sexLyt.setLayoutParams(sexLytParams);
   		
   		Button sexBtn=(Button) mView.findViewById(R.id.commty_subview_setmyinfo_btn_content_sex);
   		sexBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
   		sexBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
   		sexBtn.setOnClickListener(myListener);
   		
   		View sexLine=(View) sexLyt.findViewById(R.id.commty_subview_setmyinfo_sex_line);
   		ViewGroup.MarginLayoutParams sexLineParams=(ViewGroup.MarginLayoutParams) sexLine
   				.getLayoutParams();
   		sexLineParams.height=lineH;
   		sexLineParams.setMargins(lineML, 0, lineMR, 0);
   		sexLine.setLayoutParams(sexLineParams);
        
   		sexTxtVw=(TextView) mView.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_sex);
   		sexTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        sexTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
        sexTxtVw.setText(StringUtil.getSex(mMyCommunityItemInfo.getSex()));
        
// address
   		RelativeLayout addressLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_address);
   		ViewGroup.MarginLayoutParams addressLytParams=(ViewGroup.MarginLayoutParams) addressLyt.getLayoutParams();
   		addressLytParams.height=itemLytHeight;
   		addressLyt.setLayoutParams(addressLytParams);
   		
   		View addressLine=(View) addressLyt.findViewById(R.id.commty_subview_setmyinfo_address_line);
   		ViewGroup.MarginLayoutParams addressLineParams=(ViewGroup.MarginLayoutParams) addressLine
   				.getLayoutParams();
   		addressLineParams.height=lineH;
   		addressLineParams.setMargins(lineML, 0, lineMR, 0);
   		addressLine.setLayoutParams(addressLineParams);
   		
   		Button addressBtn=(Button) addressLyt.findViewById(R.id.commty_subview_setmyinfo_btn_content_address);
   		addressBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
   		addressBtn.setPadding(mBtnLogoutMW, 0, 0, 0);
   		addressBtn.setOnClickListener(myListener);
   		
   		addressTxtVw=(TextView) addressLyt.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_address);
   		addressTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        addressTxtVw.setPadding(0, 0, mBtnLogoutMW, 0);
        
        String provinceStr=mMyCommunityItemInfo.getProvince();
		String cityStr=mMyCommunityItemInfo.getCity();
		String secretStr=mActivity.getString(R.string.secret);
		// An empty province shows no address. A province equal to the "secret" string resource
		// shows only that string, without the city. Otherwise it shows "province city" joined by
		// one space.
		if("".equals(provinceStr)){
			addressTxtVw.setText("");
		}else if(secretStr.equals(provinceStr)){
			addressTxtVw.setText(secretStr);
		}else{
			addressTxtVw.setText(provinceStr+" "+cityStr);
		}
	
		
	//introduce
		RelativeLayout introduceLyt=(RelativeLayout) editInfoInnerLyt.findViewById(R.id.commty_subview_setmyinfo_lyt_content_introduce);
		
		int introduceBtnPT=(int) (screenWidth*0.039f);
		int introduceBtnPB=(int) (screenWidth*0.085f);
		Button introduceBtn=(Button) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_btn_content_introduce);
		introduceBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        introduceBtn.setPadding(mBtnLogoutMW, introduceBtnPT, 0, 0);
        introduceBtn.setOnClickListener(myListener);
        
        ImageView introduceEditImg=(ImageView) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_right_arrow_introduce);
        ViewGroup.MarginLayoutParams introduceEditImgParams=(ViewGroup.MarginLayoutParams) introduceEditImg.getLayoutParams();
        introduceEditImgParams.width=mImgVwRightIconH;
        introduceEditImgParams.height=mImgVwRightIconH;
        introduceEditImgParams.setMargins(0, 0, mBtnLogoutMW, 0);
		introduceEditImg.setLayoutParams(introduceEditImgParams);
		
		introduceTxtVw=(TextView) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_txtvw_content_introduce);
		ViewGroup.MarginLayoutParams introduceTxtVwParams=(ViewGroup.MarginLayoutParams) introduceTxtVw.getLayoutParams();
		introduceTxtVwParams.topMargin=(int) (screenWidth*0.045f);
		introduceTxtVwParams.rightMargin=mBtnLogoutMW;
		introduceTxtVwParams.width=(int) (screenWidth*0.4f);
		introduceTxtVw.setLayoutParams(introduceTxtVwParams);
		introduceTxtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeNickName);
        introduceTxtVw.setPadding(0, 0, 0, introduceBtnPB);
        introduceTxtVw.setLineSpacing(screenWidth*0.022f, 1f);
        introduceTxtVw.setMaxLines(2);
        introduceTxtVw.setEllipsize(TextUtils.TruncateAt.END);
        // getIntroduce() must not be null. Text that is only whitespace is shown as empty, and
        // longer text is cut to two lines with an ellipsis at the end.
        String introduceStr=mMyCommunityItemInfo.getIntroduce();
        if(introduceStr.trim().isEmpty()){
        	introduceTxtVw.setText("");
        }else{
        	introduceTxtVw.setText(introduceStr);
        }
        
   		View introduceLine=(View) introduceLyt.findViewById(R.id.commty_subview_setmyinfo_introduce_line);
   		ViewGroup.MarginLayoutParams introduceLineParams=(ViewGroup.MarginLayoutParams) introduceLine
   				.getLayoutParams();
   		introduceLineParams.height=lineH;
   		introduceLineParams.setMargins(lineML, 0, lineMR, 0);
   		introduceLine.setLayoutParams(introduceLineParams);
		
		
		RelativeLayout verifyLyt=(RelativeLayout) mMainLayout.findViewById(R.id.commty_subview_setmyinfo_verify_lyt);
		// INVISIBLE, not GONE, so the verify row still takes its space and the rows below keep
		// their positions. An invisible view also receives no clicks, even though a listener is
		// set further down.
		if(!MyApplication.VERIFY){
			verifyLyt.setVisibility(View.INVISIBLE);
		}
		ViewGroup.MarginLayoutParams verifyLytParams=(ViewGroup.MarginLayoutParams) verifyLyt.getLayoutParams();
		verifyLytParams.height=(int) (screenWidth*0.166f);
		verifyLytParams.setMargins(editIconLytMW, (int) (screenWidth*0.06f), editIconLytMW, 0);
		verifyLyt.setLayoutParams(verifyLytParams);
		int verifyImgL=(int) (screenWidth*0.04f);
		verifyImg=(ImageView) verifyLyt.findViewById(R.id.commty_subview_setmyinfo_verify_img);
		ViewGroup.MarginLayoutParams verifyImgParams=(ViewGroup.MarginLayoutParams) verifyImg.getLayoutParams();
		verifyImgParams.width=verifyImgL;
		verifyImgParams.height=verifyImgL;
		verifyImgParams.setMargins(0, 0, (int) (screenWidth*0.055f), 0);
		verifyImg.setLayoutParams(verifyImgParams);
		verifyImg.setAlpha(0.88f);
		
		// Only the value 1 counts as verified. Any other value shows the unverified image.
		boolean ifVerify=mMyCommunityItemInfo.getIfVerify()==1;
        if(ifVerify){
        	verifyImg.setImageResource(R.drawable.verify1);
        }else{
        	verifyImg.setImageResource(R.drawable.verify2);
        }
        TextView verifyTxt=(TextView) verifyLyt.findViewById(R.id.commty_subview_setmyinfo_verify_txt);
        verifyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
        verifyTxt.setText("实名认证");
        verifyTxt.setPadding(mBtnLogoutMW, 0, 0, 0);
        verifyLyt.setOnClickListener(myListener);
        
        //商家认证
		RelativeLayout verifyShopLyt=(RelativeLayout) mMainLayout.findViewById(R.id.commty_subview_setmyinfo_verify_shop_lyt);
		verifyShopLyt.setOnClickListener(myListener);
		ViewGroup.MarginLayoutParams verifyShopLytParams=(ViewGroup.MarginLayoutParams) verifyShopLyt.getLayoutParams();
		verifyShopLytParams.height=(int) (screenWidth*0.166f);
		verifyShopLytParams.setMargins(editIconLytMW, (int) (screenWidth*0.045f), editIconLytMW, 0);
		verifyShopLyt.setLayoutParams(verifyShopLytParams);
		int verifyShopImgL=(int) (screenWidth*0.043f);
		ImageView verifyShopImg=(ImageView) verifyShopLyt.findViewById(R.id.commty_subview_setmyinfo_verify_shop_img);
		ViewGroup.MarginLayoutParams verifyShopImgParams=(ViewGroup.MarginLayoutParams) verifyShopImg.getLayoutParams();
		verifyShopImgParams.width=verifyShopImgL;
		verifyShopImgParams.height=verifyShopImgL;
		verifyShopImgParams.setMargins(0, 0, (int) (screenWidth*0.053f), 0);
		verifyShopImg.setLayoutParams(verifyShopImgParams);
		verifyShopImg.setAlpha(0.88f);
		TextView verifyShopTxt=(TextView) verifyShopLyt.findViewById(R.id.commty_subview_setmyinfo_verify_shop_txt);
		verifyShopTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeLogout);
		verifyShopTxt.setText("我是商家");
		verifyShopTxt.setPadding(mBtnLogoutMW, 0, 0, 0);
		verifyShopTxt.setOnClickListener(myListener);
		
		// A non-empty id shows the verified shop image. A null id would throw here.
		String shopLocalInfoId=mMyCommunityItemInfo.getPoiIdGaode();
		if(shopLocalInfoId.isEmpty()){
			verifyShopImg.setImageResource(R.drawable.verify_shop);
		}else{
			verifyShopImg.setImageResource(R.drawable.verified_shop);
		}
		
		// Each call to this method registers a new listener instance on the socket client.
		mActivity.mySocketClient.setVerifyListener(new MyVerifyListener());
		
		 // The title animation starts only after every child has been sized and filled.
		 ViewAnimUtil.subShowTitleAnim(mLytTitle);
		return mView;
	}
}
