/*
 * Builds a bottom-anchored form dialog where the user picks one of five consecutive days, a time
 * slot, an activity type, a description and extra terms (wanted sex, head count, payment,
 * approval), then submits them to a server. showDialog and showStudyDialog inflate the same layout
 * and fill the same fields, but they set different hour thresholds and hide different rows. The
 * hour parsed from the incoming time string decides whether day 0 is today or tomorrow and which
 * slots are greyed out. Each choice is kept as an option index and restyled by setOptionSelected,
 * which finds option views by child position. Submitting may first run a verification request on a
 * background thread; runInvite then sends the request off the UI thread and reports back through
 * MyHandler, whose messages are handled on the thread that built the object.
 */
package com.community.appointment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.community.dialog.VerifyDialog;
import com.community.other.GetDataFromServer;
import com.community.other.MyImageInfoHelper;
import com.my.other.KeyboardStateObserver.OnKeyboardVisibilityListener;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyDateUtil;
import com.my.other.MyEnglishInputFilter;
import com.my.other.MyLocalInfo;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Callers set isEnglish, eventFlag, the POI ids, oriSelectedType and the refresh callback through
 * the setters before calling a show method, because these fields are read while the form is built
 * and when it is submitted. One instance keeps its selection indexes between shows, so a second
 * show on the same object starts from the previous selectedDate, selectedTime and selectedType.
 */
public class InvitationDialog {
	/**
	 * Lower bound for the "today" test in createDate and getDateStr. At -1 every hour from 0 to 23
	 * passes it, so whether day 0 reads as today or tomorrow depends only on timeThreshold1.
	 */
	public static final int timeThreshold5 = -1;
	/**
	 * Upper bound that the edit dialog's confirm checks against the cleaned description; English
	 * input is also capped at the same 80 characters by a LengthFilter in
	 * showEditDestinationDialog.
	 */
	public static final int maxDescLength = 80;
	private Dialog mDialog;
	private CommunityActivity mActivity;
	private int screenWidth;
	private String mUserPhone;
	private float txtSize;
	/**
	 * Bottom margin given to the edit dialog's confirm button so that it sits above the soft
	 * keyboard. It is the stored keyboard height minus the stored hidden-state height plus the
	 * extra soft-input length, computed in the constructor and recomputed in onMyKeyboardShow.
	 */
	private int keyBoardBlockH = 0;
	/**
	 * Extra pixels added to keyBoardBlockH, copied once from the activity's
	 * softInputExtraLengthOfTarget30.
	 */
	private int softInputExtraLengthOfXiaomi = 0;
	private boolean isEnglish = false;
	/**
	 * Both ids go into the invite request; MyPoiItemListener overwrites them when the user picks a
	 * place, and poiIdGaode is only appended to the URL when it is non-empty.
	 */
	private int poiId = 0;
	private String poiIdGaode = "";
	/**
	 * Sent as the "agree" parameter: 0 means joining needs no approval and 1 means approval is
	 * needed. showStudyDialog resets it to 0 and showDialog sets it to 1.
	 */
	private int needAgreement = 0;

	public void setIsEnglish(boolean isEnglish) {
		this.isEnglish = isEnglish;
	}

	/**
	 * Must be called before submitting so runInvite sends these ids; a null poiIdGaode would make
	 * runInvite's isEmpty() check throw inside its try block.
	 */
	public void setPoiId(int poiId, String poiIdGaode) {
		this.poiId = poiId;
		this.poiIdGaode = poiIdGaode;
	}

	/**
	 * what codes for MyHandler; hanleMy switches on them, so any new code needs a case there.
	 */
	private final int MSG_TOAST = 1;
	private final int MSG_SHOW_PROGRESS = 2;
	private final int MSG_CLOSE_PROGRESS = 3;
	private final int MSG_LAUNCH_SUCCESSFULLY = 4;
	private final int MSG_GET_IF_VERIFY = 7;
	private int navigationBarH;
	private String encodedPhone;
	private MyProgressDialog mMyProgressDialog;
	private MyHandler myHandler;
	private SubviewAppointmentMap.RefreshMap mRefreshMap = null;
	/**
	 * The three sex codes equal the option positions in showSelectOtherSexDialog (0, 1, 2), so the
	 * tapped position is stored and sent unchanged.
	 */
	private final int SEX_UNLIMITED = 0;// 不限男女
	private final int SEX_BOY = 1;// 只招小哥哥
	private final int SEX_GIRL = 2;// 只招小姐姐
	/**
	 * Wanted sex sent as "sex"; it is loaded from local storage when a form opens and saved back
	 * whenever the user picks a new value.
	 */
	private int theOtherSex;// 邀请的对方需要什么性别
	/**
	 * Payment codes equal the option positions in showSelectPaymentDialog, so
	 * SelectPaymentListener can pass its position straight to setBillPayment.
	 */
	private final int PAYMENT_AA = 0;
	private final int PAYMENT_MY_TREAT = 1;
	private int billPayment;// 0:AA 1:我请客
	/**
	 * Head count sent as "count"; the picker offers 2 to 8 and each form starts at 4.
	 */
	private int peoplecount;// 邀请多少人
	/**
	 * Hour limits for day 0. From timeThreshold1 on, day 0 moves to tomorrow; from timeThreshold2
	 * only the evening slot stays; from timeThreshold3 morning and noon are blocked; from
	 * timeThreshold4 morning is blocked. showDialog sets 20/15/11/9 and showStudyDialog sets
	 * 23/17/11/11.
	 */
	private int timeThreshold1 = 20, timeThreshold2 = 15, timeThreshold3 = 11, timeThreshold4 = 9;// 时间阈值，用于判断今天哪些时段可选
	/**
	 * -1 means nothing is selected yet. selectedDate indexes date0..date4 and selectedType indexes
	 * the type options; selectType still records its value in study mode even though no type views
	 * exist there.
	 */
	private int selectedDate = -1, selectedType = -1;// “今天 ”“ 明天” “周二”，选中的那一个
	/**
	 * Parsed from characters 8–11 of time in createDate; only hour drives the availability rules.
	 */
	private int hour, min;
	/**
	 * Minimum description length, checked both when the edit dialog confirms and when the form is
	 * submitted.
	 */
	private final int minDescLength = 10;
	/**
	 * Type index selected when a form opens; in study mode it is recorded without any visible
	 * option and is still sent as "type".
	 */
	private int oriSelectedType = 0;// 进来时的默认活动类型

	public void setOriSelectedType(int oriSelectedType) {
		this.oriSelectedType = oriSelectedType;
	}

	/**
	 * Copies screen width, phone, encoded phone and navigation bar height from the activity, so
	 * the activity must have these ready before construction. Text sizes derive from the width: at
	 * 1080 px wide, txtSize is 1080 × 0.03 = 32.4 px.
	 */
	public InvitationDialog(CommunityActivity mActivity) {
		this.mActivity = mActivity;
		this.screenWidth = mActivity.screenWidth;
		this.mUserPhone = mActivity.mUserPhone;
		this.txtSize = screenWidth * 0.03f;
		this.navigationBarH = mActivity.navigationBarH;
		this.encodedPhone = mActivity.encodedPhone;
		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		// The handler is created here, on the constructing thread, so background runnables post
		// their results back to that thread through it.
		myHandler = new MyHandler(this);
		this.softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
		int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		// Example: a stored keyboard height of 800 px, a stored hidden height of 100 px and no
		// extra length give a block height of 700 px.
		keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
	}

	/**
	 * Five consecutive days starting at today, or at tomorrow when the hour is past
	 * timeThreshold1; each is a separate clone so changing one does not shift the others.
	 */
	private Calendar date0, date1, date2, date3, date4;// 日期
	private LinearLayout dateLyt, timeLyt, typeLyt;
	/**
	 * centetLatLng is the point sent with the invitation and can be replaced by a picked POI;
	 * oriCentetLatLng keeps the point the form opened with and is used as the search center.
	 */
	private LatLng centetLatLng;
	private LatLng oriCentetLatLng;
	private String desinationStr;
	private TextView desinationTxt;
	private EditText editDestinationTxt;
	private TextView extraInfoLyt1Txt2, extraInfoLyt2Txt2, extraInfoLyt3Txt2;
	/**
	 * Current time in yyyyMMddHHmmss form; createDate reads the hour and minute from it, and
	 * runInvite uses it in the invitation id.
	 */
	private String time;
	private String province;
	private String city;
	private String district;
	/**
	 * Text colors for a selected option, a normal option and an option blocked by the hour rules.
	 */
	private int colorSelected = 0xFF333333;
	private int colorUnSelected = 0xFF888888;
	private int colorInavailble = 0xFFBBBBBB;
	/**
	 * Time slot index: 0 no limit, 1 morning, 2 noon, 3 afternoon, 4 evening, matching the order
	 * in which createTime and createStudyTime add the options.
	 */
	private int selectedTime = -1;
	/**
	 * Applied to option icons by setOptionSelected; only type options carry icons, but the alpha
	 * is set on every option's image view.
	 */
	private float imgSelectedAlpha = 0.8f;// 选项中的icon，选中后的透明度
	private float imgUnSelectedAlpha = 0.2f;// 选项中的icon，默认透明度

	public void setRefreshMap(SubviewAppointmentMap.RefreshMap mRefreshMap) {
		this.mRefreshMap = mRefreshMap;
	}

	/**
	 * Opens the study variant: no place search, no type row and no payment row, an empty
	 * description that must be written, and the approval row shown. Thresholds 23/17/11/11 leave
	 * day 0 selectable until 23:00. Any exception during setup is shown to the user as a toast
	 * with its message.
	 */
	@SuppressLint("InflateParams")
	public void showStudyDialog(String time, LatLng centetLatLng, String desination, String province, String city, String district) {
		try {
			timeThreshold1 = 23;
			timeThreshold2 = 17;
			// Integer division: 23 / 2 = 11, so both the noon and the morning rules start at
			// 11:00.
			timeThreshold3 = timeThreshold4 = timeThreshold1 / 2;
			// A new Dialog is built on each call, and the swipe listener is bound to it so a quick
			// downward swipe dismisses this dialog.
			mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			myVwTouchListener = new MyVwTouchListener(mDialog);
			desinationStr = desination;
			this.time = time;
			this.centetLatLng = centetLatLng;
			// The opening point is remembered separately because a picked POI may later replace
			// centetLatLng.
			this.oriCentetLatLng = this.centetLatLng;
			this.province = province;
			this.city = city;
			this.district = district;
			MyClickListener listener = new MyClickListener();
			// 自定义
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_invitation, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg11);
			// title
			int titleLytH = (int) (screenWidth * 0.06f);
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_invitation_lyt_title_container);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.height = titleLytH;
			titleLyt.setLayoutParams(titleLytParams);
			int closeBtnP = (int) (screenWidth * 0.022f);
			ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.dialog_invitation_title_right);
			ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
			closeBtnParams.height = titleLytH;
			closeBtnParams.width = titleLytH;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setPadding(closeBtnP, closeBtnP, closeBtnP, closeBtnP);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog, mActivity));
			closeBtn.setOnClickListener(listener);
			// The close button stays clickable through MyClickListener but is hidden, so the user
			// closes the form by tapping outside, pressing back or swiping down.
			closeBtn.setVisibility(View.INVISIBLE);
			// 主内容
			LinearLayout mainLyt = (LinearLayout) mView.findViewById(R.id.dialog_invitation_lyt_main);
			// 主内容的参数
			int dateLytMW = (int) (screenWidth * 0.03f);
			int itemLytMT = (int) (screenWidth * 0.03f);
			int dateLytMT = (int) (screenWidth * 0.04f);
			int dateLytH = (int) (screenWidth * 0.13f);
			int searchLytMW = (int) (screenWidth * 0.066f);
			int searchLytMT = (int) (screenWidth * 0.076f);

			// 最近的地点(这里是搜索)
			LinearLayout searchLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_search_lyt);
			// Hidden, so the place search cannot be opened from the study form and centetLatLng
			// stays at the point passed in.
			searchLyt.setVisibility(View.GONE);// 自习不使用搜索地点功能

			// 选择日期
			dateLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_select_date_lyt);
			ViewGroup.MarginLayoutParams dateLytParams = (ViewGroup.MarginLayoutParams) dateLyt.getLayoutParams();
			dateLytParams.setMargins(dateLytMW, dateLytMT, dateLytMW, 0);
			dateLytParams.height = (int) (screenWidth * 0.188f);
			dateLyt.setLayoutParams(dateLytParams);

			// 选择时间
			timeLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_select_time_lyt);
			ViewGroup.MarginLayoutParams timeLytParams = (ViewGroup.MarginLayoutParams) timeLyt.getLayoutParams();
			timeLytParams.setMargins(dateLytMW, itemLytMT, dateLytMW, 0);
			timeLytParams.height = dateLytH;
			timeLyt.setLayoutParams(timeLytParams);

			// createDate must run before the time options exist: its selectDate(0) sees an empty
			// timeLyt and skips changeTimeOption, and createStudyTime then applies the default
			// greying itself.
			createDate();
			createStudyTime();// 创建时间选项

			// 选择活动类型
			typeLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_select_type_lyt);
			// The type row is hidden and never filled, so selectType's styling fails inside
			// setOptionSelected's own catch, yet selectedType is still set to oriSelectedType for
			// the request.
			typeLyt.setVisibility(View.GONE);// 自习不显示活动类型
			selectType(oriSelectedType);

			// 选择目的地
			RelativeLayout destinationLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_invitation_destination_lyt);
			ViewGroup.MarginLayoutParams destinationLytParams = (ViewGroup.MarginLayoutParams) destinationLyt.getLayoutParams();
			destinationLytParams.setMargins(dateLytMW, itemLytMT, dateLytMW, 0);
			destinationLyt.setLayoutParams(destinationLytParams);
			// 描述
			int destinationTxtLytML = (int) (screenWidth * 0.035f);
			int destinationTxtLytMR = (int) (screenWidth * 0.18f);
			LinearLayout destinationTxtLyt = (LinearLayout) destinationLyt.findViewById(R.id.dialog_invitation_destination_detail_lyt);
			ViewGroup.MarginLayoutParams destinationTxtLytParams = (ViewGroup.MarginLayoutParams) destinationTxtLyt.getLayoutParams();
			destinationTxtLytParams.setMargins(destinationTxtLytML, 0, destinationTxtLytML, 0);
			destinationTxtLyt.setLayoutParams(destinationTxtLytParams);
			int desinationTxtPH = (int) (screenWidth * 0.04f);
			TextView desinationTitleTxt = (TextView) destinationTxtLyt.findViewById(R.id.dialog_invitation_destination_detail_title_txt);
			desinationTitleTxt.setPadding(0, desinationTxtPH, 0, (int) (screenWidth * 0.03f));
			desinationTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			if (isEnglish) {
				desinationTitleTxt.setText("description");
			} else {
				desinationTitleTxt.setText(mActivity.getString(R.string.study_event_desc_title));
			}
			ViewGroup.MarginLayoutParams desinationTitleTxtParams = (ViewGroup.MarginLayoutParams) desinationTitleTxt.getLayoutParams();
			desinationTitleTxtParams.width = LayoutParams.MATCH_PARENT;
			desinationTitleTxt.setLayoutParams(desinationTitleTxtParams);
			desinationTitleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			int descPW = (int) (screenWidth * 0.035f);
			int descPH = (int) (screenWidth * 0.040f);
			desinationTxt = (TextView) destinationTxtLyt.findViewById(R.id.dialog_invitation_destination_detail_txt);
			desinationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.032f));
			desinationTxt.setPadding(descPW, descPH, descPW, descPH);
			desinationTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
			// The study description starts empty, so submitting fails the 10-character check until
			// the user writes one through the edit dialog opened by tapping this text.
			desinationTxt.setText("");
			desinationTxt.setOnClickListener(listener);
			desinationTxt.setBackgroundResource(R.drawable.study_desc_bg);
			ViewGroup.MarginLayoutParams desinationTxtParams = (ViewGroup.MarginLayoutParams) desinationTxt.getLayoutParams();
			desinationTxtParams.width = LayoutParams.MATCH_PARENT;
			desinationTxtParams.height = (int) (screenWidth * 0.35f);
			desinationTxtParams.setMargins(0, 0, 0, (int) (screenWidth * 0.066f));
			desinationTxt.setLayoutParams(desinationTxtParams);
			// 修改
			int editDestinationL = (int) (screenWidth * 0.1f);
			int editDestinationP = (int) (screenWidth * 0.035f);
			int editDestinationMR = (int) (screenWidth * 0.02f);
			ImageView editDestination = (ImageView) destinationLyt.findViewById(R.id.dialog_invitation_destination_edit_imgvw);
			ViewGroup.MarginLayoutParams editDestinationParams = (ViewGroup.MarginLayoutParams) editDestination.getLayoutParams();
			editDestinationParams.width = editDestinationL;
			editDestinationParams.height = editDestinationL;
			editDestinationParams.setMargins(0, 0, editDestinationMR, 0);
			editDestination.setLayoutParams(editDestinationParams);
			editDestination.setPadding(editDestinationP, editDestinationP, editDestinationP, editDestinationP);
			// The edit icon is hidden here; the description text itself carries the click listener
			// that opens the editor.
			editDestination.setVisibility(View.GONE);
			editDestination.setOnClickListener(listener);

			// 附加说明
			int extraInfoLytMW = (int) (screenWidth * 0.1f);
			LinearLayout extraInfoLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_extra_info_lyt);
			ViewGroup.MarginLayoutParams extraInfoLytParams = (ViewGroup.MarginLayoutParams) extraInfoLyt.getLayoutParams();
			extraInfoLytParams.setMargins(extraInfoLytMW, 0, extraInfoLytMW, 0);
			extraInfoLytParams.height = dateLytH;
			extraInfoLyt.setLayoutParams(extraInfoLytParams);
			RelativeLayout extraInfoLyt1 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt1);
			RelativeLayout extraInfoLyt2 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt2);
			RelativeLayout extraInfoLyt3 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt3);
			RelativeLayout extraInfoLyt4 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt4);

			extraInfoLyt1.setOnClickListener(listener);
			extraInfoLyt2.setOnClickListener(listener);
			extraInfoLyt3.setOnClickListener(listener);
			// The payment row is hidden, but setBillPayment(PAYMENT_AA) below still runs and AA is
			// sent with the invitation.
			extraInfoLyt3.setVisibility(View.GONE);// 自己买单的方式不需要让用户选择

			int extraInfoLyt2MW = (int) (screenWidth * 0.000f);
			ViewGroup.MarginLayoutParams extraInfoLyt2Params = (ViewGroup.MarginLayoutParams) extraInfoLyt2.getLayoutParams();
			extraInfoLyt2Params.setMargins(extraInfoLyt2MW, 0, extraInfoLyt2MW, 0);
			extraInfoLyt2.setLayoutParams(extraInfoLyt2Params);

			int extraInfoTxtPL = (int) (screenWidth * 0.05f);
			int extraInfoTxtGap = (int) (screenWidth * 0.025f);

			TextView extraInfoLyt1Txt1 = (TextView) extraInfoLyt1.findViewById(R.id.dialog_invitation_extra_info_lyt1_txt1);
			extraInfoLyt1Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt1Txt1.setPadding(0, 0, 0, 0);
			extraInfoLyt1Txt2 = (TextView) extraInfoLyt1.findViewById(R.id.dialog_invitation_extra_info_lyt1_txt2);
			extraInfoLyt1Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt1Txt2.setPadding(extraInfoTxtGap, 0, 0, 0);
			extraInfoLyt1Txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			extraInfoLyt1Txt2.setAlpha(0.66f);

			TextView extraInfoLyt2Txt1 = (TextView) extraInfoLyt2.findViewById(R.id.dialog_invitation_extra_info_lyt2_txt1);
			extraInfoLyt2Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt2Txt1.setPadding((int) (screenWidth * 0.04f), 0, 0, 0);
			extraInfoLyt2Txt2 = (TextView) extraInfoLyt2.findViewById(R.id.dialog_invitation_extra_info_lyt2_txt2);
			extraInfoLyt2Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt2Txt2.setPadding(extraInfoTxtGap, 0, 0, 0);
			extraInfoLyt2Txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			extraInfoLyt2Txt2.setAlpha(0.66f);

			TextView extraInfoLyt3Txt1 = (TextView) extraInfoLyt3.findViewById(R.id.dialog_invitation_extra_info_lyt3_txt1);
			extraInfoLyt3Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt3Txt1.setPadding(0, 0, 0, 0);
			extraInfoLyt3Txt2 = (TextView) extraInfoLyt3.findViewById(R.id.dialog_invitation_extra_info_lyt3_txt2);
			extraInfoLyt3Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt3Txt2.setPadding(extraInfoTxtGap, 0, 0, 0);
			extraInfoLyt3Txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			extraInfoLyt3Txt2.setAlpha(0.66f);
			// 是否需要同意才能参与，默认不需要
			extraInfoLyt4.setVisibility(View.VISIBLE);
			int needAgreementFlagL = (int) (screenWidth * 0.01f);
			needAgreementFlag = extraInfoLyt4.findViewById(R.id.dialog_invitation_extra_info_need_agreement_flag);
			ViewGroup.MarginLayoutParams needAgreementFlagParams = (ViewGroup.MarginLayoutParams) needAgreementFlag.getLayoutParams();
			needAgreementFlagParams.width = needAgreementFlagL;
			needAgreementFlagParams.height = needAgreementFlagL;
			needAgreementFlagParams.setMargins(0, 0, (int) (screenWidth * 0.02f), 0);
			needAgreementFlag.setLayoutParams(needAgreementFlagParams);
			needAgreementFlag.setBackgroundResource(R.drawable.agree_flag1);
			// Study invitations start without approval; the flag drawable and label set here match
			// the value 0.
			needAgreement = 0;
			needAgreementTxt = (TextView) extraInfoLyt4.findViewById(R.id.dialog_invitation_extra_info_need_agreement);
			needAgreementTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			needAgreementTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			needAgreementTxt.setText(mActivity.getString(R.string.without_agreement));
			extraInfoLyt4.setOnClickListener(new AgreementListener());

			// With true as the first argument the SEX_UNLIMITED argument is ignored and the stored
			// preference is loaded; the head count starts at 4 and payment at AA.
			setOtherSex(true, SEX_UNLIMITED);
			setPeopleCount(4);
			setBillPayment(PAYMENT_AA);

			// 发起按钮
			int confirmBtnMT = (int) (screenWidth * 0.08f);
			int confirmBtnMB = (int) (screenWidth * 0.15f);
			int confirmBtnPadding = (int) (screenWidth * 0.055f);
			RelativeLayout confirmLyt = (RelativeLayout) mView.findViewById(R.id.dialog_invitation_confirm_lyt);
			ViewGroup.MarginLayoutParams confirmLytParams = (ViewGroup.MarginLayoutParams) confirmLyt.getLayoutParams();
			confirmLytParams.height = (int) (screenWidth * 0.12f);
			confirmLytParams.setMargins(0, confirmBtnMT, 0, confirmBtnMB);
			confirmLyt.setLayoutParams(confirmLytParams);
			TextView confirmBtn = (TextView) confirmLyt.findViewById(R.id.dialog_invitation_confirm_btn);
			confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			confirmBtn.setOnClickListener(listener);
			confirmBtn.setAlpha(0.95f);
			confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			confirmBtn.setPadding((int) (screenWidth * 0.082f), 0, (int) (screenWidth * 0.05f), 0);

			int comfirmFlagVwL = (int) (screenWidth * 0.026f);
			View comfirmFlagVw = confirmLyt.findViewById(R.id.dialog_invitation_confirm_flag);
			ViewGroup.MarginLayoutParams comfirmFlagVwParams = (ViewGroup.MarginLayoutParams) comfirmFlagVw.getLayoutParams();
			comfirmFlagVwParams.width = comfirmFlagVwL;
			comfirmFlagVwParams.height = comfirmFlagVwL;
			comfirmFlagVwParams.setMargins((int) (screenWidth * 0.04f), 0, 0, 0);
			comfirmFlagVw.setLayoutParams(comfirmFlagVwParams);

			// The English variant only changes labels and the description input filter; it also
			// sends english=1 with the request.
			if (isEnglish) {
				confirmBtn.setText("Let's chat in English");
			} else {
				confirmBtn.setText("发起自习");
			}

			// The view is attached and the dialog shown before the window is resized; width and
			// bottom gravity are then applied to the live window attributes.
			mDialog.setContentView(mView);

			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				// On Lollipop and later the dialog draws under a translucent navigation bar, so
				// the confirm row's bottom margin grows by navigationBarH to keep the button above
				// it. Failures here are ignored and leave the margin unchanged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// 需要根据虚拟导航栏的高度重新设置footbtn容器的高度
					confirmLytParams.setMargins(0, confirmBtnMT, 0, navigationBarH + confirmBtnMB);
					confirmLyt.setLayoutParams(confirmLytParams);
				}
			} catch (Exception e) {
			}

			// Clickable children take their own touch events, so each one gets the swipe listener
			// too; it returns false, so their clicks still fire.
			mView.setOnTouchListener(myVwTouchListener);
			searchLyt.setOnTouchListener(myVwTouchListener);
			desinationTxt.setOnTouchListener(myVwTouchListener);
			extraInfoLyt1.setOnTouchListener(myVwTouchListener);
			extraInfoLyt2.setOnTouchListener(myVwTouchListener);
			extraInfoLyt3.setOnTouchListener(myVwTouchListener);
			editDestination.setOnTouchListener(myVwTouchListener);
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
			// Unlike showDialog, a setup failure here is reported with the exception's message.
			MyToastUtil.showToast(mActivity, e.getMessage(), screenWidth);
		}
	}

	/**
	 * Opens the general form: place search, five time slots, six activity types, a prefilled
	 * description and all three extra rows. Thresholds 20/15/11/9 apply, and needAgreement is set
	 * to 1. Setup exceptions are swallowed without feedback.
	 */
	@SuppressLint("InflateParams")
	public void showDialog(String time, LatLng centetLatLng, String desination, String province, String city, String district) {
		try {
			// Reset on every call because showStudyDialog on the same instance overwrites these
			// thresholds.
			timeThreshold1 = 20;
			timeThreshold2 = 15;
			timeThreshold3 = 11;
			timeThreshold4 = 9;
			mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			myVwTouchListener = new MyVwTouchListener(mDialog);
			desinationStr = desination;
			this.time = time;
			this.centetLatLng = centetLatLng;
			this.oriCentetLatLng = this.centetLatLng;
			this.province = province;
			this.city = city;
			this.district = district;
			MyClickListener listener = new MyClickListener();
			// 自定义
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_invitation, null, true);
			// title
			int titleLytH = (int) (screenWidth * 0.06f);
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_invitation_lyt_title_container);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams();
			titleLytParams.height = titleLytH;
			titleLyt.setLayoutParams(titleLytParams);
			int closeBtnP = (int) (screenWidth * 0.022f);
			ImageButton closeBtn = (ImageButton) titleLyt.findViewById(R.id.dialog_invitation_title_right);
			ViewGroup.MarginLayoutParams closeBtnParams = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
			closeBtnParams.height = titleLytH;
			closeBtnParams.width = titleLytH;
			closeBtn.setLayoutParams(closeBtnParams);
			closeBtn.setPadding(closeBtnP, closeBtnP, closeBtnP, closeBtnP);
			closeBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.close_dialog, mActivity));
			closeBtn.setOnClickListener(listener);
			closeBtn.setVisibility(View.INVISIBLE);
			// 主内容
			LinearLayout mainLyt = (LinearLayout) mView.findViewById(R.id.dialog_invitation_lyt_main);
			// 主内容的参数
			int dateLytMW = (int) (screenWidth * 0.03f);
			int itemLytMT = (int) (screenWidth * 0.03f);
			int dateLytMT = (int) (screenWidth * 0.04f);
			int dateLytH = (int) (screenWidth * 0.13f);
			int searchLytMW = (int) (screenWidth * 0.066f);
			int searchLytMT = (int) (screenWidth * 0.076f);

			// 最近的地点(这里是搜索)
			LinearLayout searchLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_search_lyt);
			ViewGroup.MarginLayoutParams searchLytParams = (ViewGroup.MarginLayoutParams) searchLyt.getLayoutParams();
			searchLytParams.setMargins(searchLytMW, searchLytMT, searchLytMW, 0);
			searchLytParams.height = (int) (screenWidth * 0.090f);
			searchLyt.setLayoutParams(searchLytParams);
			// Tapping the search row opens SearchPoiDialog; the chosen place comes back through
			// MyPoiItemListener.
			searchLyt.setOnClickListener(listener);
			// 图标
			int searchIconL = (int) (screenWidth * 0.036f);
			ImageView searchIcon = (ImageView) searchLyt.findViewById(R.id.dialog_invitation_search_img);
			ViewGroup.MarginLayoutParams searchIconParams = (ViewGroup.MarginLayoutParams) searchIcon.getLayoutParams();
			searchIconParams.setMargins((int) (screenWidth * 0.04f), 0, 0, 0);
			searchIconParams.height = searchIconL;
			searchIconParams.width = searchIconL;
			searchIcon.setLayoutParams(searchIconParams);
			searchIcon.setAlpha(0.2f);

			TextView searchTxt = (TextView) searchLyt.findViewById(R.id.dialog_invitation_search_txt);
			searchTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			searchTxt.setPadding((int) (screenWidth * 0.02f), 0, 0, 0);

			// 选择日期
			dateLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_select_date_lyt);
			ViewGroup.MarginLayoutParams dateLytParams = (ViewGroup.MarginLayoutParams) dateLyt.getLayoutParams();
			dateLytParams.setMargins(dateLytMW, dateLytMT, dateLytMW, 0);
			dateLytParams.height = (int) (screenWidth * 0.188f);
			dateLyt.setLayoutParams(dateLytParams);

			// 选择时间
			timeLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_select_time_lyt);
			ViewGroup.MarginLayoutParams timeLytParams = (ViewGroup.MarginLayoutParams) timeLyt.getLayoutParams();
			timeLytParams.setMargins(dateLytMW, itemLytMT, dateLytMW, 0);
			timeLytParams.height = dateLytH;
			timeLyt.setLayoutParams(timeLytParams);

			// Same order as the study form: dates first so that selectDate(0) skips
			// changeTimeOption while timeLyt is still empty, then createTime applies the greying
			// for the current hour.
			createDate();
			createTime();// 创建时间选项

			// 选择活动类型
			typeLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_select_type_lyt);
			ViewGroup.MarginLayoutParams typeLytParams = (ViewGroup.MarginLayoutParams) typeLyt.getLayoutParams();
			typeLytParams.setMargins(dateLytMW, itemLytMT, dateLytMW, 0);
			typeLytParams.height = (int) (screenWidth * 0.210f);
			typeLyt.setLayoutParams(typeLytParams);

			// Adds the six type options and then selects oriSelectedType, so setOriSelectedType
			// must be called before this method.
			createType();

			// 选择目的地
			RelativeLayout destinationLyt = (RelativeLayout) mainLyt.findViewById(R.id.dialog_invitation_destination_lyt);
			ViewGroup.MarginLayoutParams destinationLytParams = (ViewGroup.MarginLayoutParams) destinationLyt.getLayoutParams();
			destinationLytParams.setMargins(dateLytMW, itemLytMT, dateLytMW, 0);
			destinationLyt.setLayoutParams(destinationLytParams);
			// 描述
			int destinationTxtLytML = (int) (screenWidth * 0.05f);
			int destinationTxtLytMR = (int) (screenWidth * 0.18f);
			LinearLayout destinationTxtLyt = (LinearLayout) destinationLyt.findViewById(R.id.dialog_invitation_destination_detail_lyt);
			ViewGroup.MarginLayoutParams destinationTxtLytParams = (ViewGroup.MarginLayoutParams) destinationTxtLyt.getLayoutParams();
			destinationTxtLytParams.setMargins(destinationTxtLytML, 0, destinationTxtLytMR, 0);
			destinationTxtLyt.setLayoutParams(destinationTxtLytParams);
			int desinationTxtPH = (int) (screenWidth * 0.04f);
			TextView desinationTitleTxt = (TextView) destinationTxtLyt.findViewById(R.id.dialog_invitation_destination_detail_title_txt);
			desinationTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			desinationTitleTxt.setPadding(0, desinationTxtPH, 0, 0);
			desinationTxt = (TextView) destinationTxtLyt.findViewById(R.id.dialog_invitation_destination_detail_txt);
			desinationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.031f));
			desinationTxt.setPadding(0, (int) (screenWidth * 0.030f), 0, (int) (screenWidth * 0.100f));
			desinationTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
			// The description starts with the destination passed in; clickInvitationConfirmBtn
			// rejects it if it is shorter than 10 characters.
			desinationTxt.setText(desinationStr);
			desinationTxt.setAlpha(0.88f);
			desinationTxt.setOnClickListener(listener);
			// 修改
			int editDestinationL = (int) (screenWidth * 0.1f);
			int editDestinationP = (int) (screenWidth * 0.029f);
			int editDestinationMR = (int) (screenWidth * 0.02f);
			ImageView editDestination = (ImageView) destinationLyt.findViewById(R.id.dialog_invitation_destination_edit_imgvw);
			ViewGroup.MarginLayoutParams editDestinationParams = (ViewGroup.MarginLayoutParams) editDestination.getLayoutParams();
			editDestinationParams.width = editDestinationL;
			editDestinationParams.height = editDestinationL;
			editDestinationParams.setMargins(0, 0, editDestinationMR, 0);
			editDestination.setLayoutParams(editDestinationParams);
			editDestination.setPadding(editDestinationP, editDestinationP, editDestinationP, editDestinationP);
			editDestination.setOnClickListener(listener);
			editDestination.setAlpha(0.4f);

			// 附加说明
			LinearLayout extraInfoLyt = (LinearLayout) mainLyt.findViewById(R.id.dialog_invitation_extra_info_lyt);
			ViewGroup.MarginLayoutParams extraInfoLytParams = (ViewGroup.MarginLayoutParams) extraInfoLyt.getLayoutParams();
			extraInfoLytParams.setMargins(dateLytMW, 0, dateLytMW, 0);
			extraInfoLytParams.height = dateLytH;
			extraInfoLyt.setLayoutParams(extraInfoLytParams);
			RelativeLayout extraInfoLyt1 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt1);
			RelativeLayout extraInfoLyt2 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt2);
			RelativeLayout extraInfoLyt3 = (RelativeLayout) extraInfoLyt.findViewById(R.id.dialog_invitation_extra_info_lyt3);

			// All three extra rows are clickable here: wanted sex, head count and payment.
			extraInfoLyt1.setOnClickListener(listener);
			extraInfoLyt2.setOnClickListener(listener);
			extraInfoLyt3.setOnClickListener(listener);

			int extraInfoLyt2MW = (int) (screenWidth * 0.000f);
			ViewGroup.MarginLayoutParams extraInfoLyt2Params = (ViewGroup.MarginLayoutParams) extraInfoLyt2.getLayoutParams();
			extraInfoLyt2Params.setMargins(extraInfoLyt2MW, 0, extraInfoLyt2MW, 0);
			extraInfoLyt2.setLayoutParams(extraInfoLyt2Params);

			int extraInfoTxtPL = (int) (screenWidth * 0.06f);
			int extraInfoTxtGap = (int) (screenWidth * 0.025f);

			TextView extraInfoLyt1Txt1 = (TextView) extraInfoLyt1.findViewById(R.id.dialog_invitation_extra_info_lyt1_txt1);
			extraInfoLyt1Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt1Txt1.setPadding(extraInfoTxtPL, 0, 0, 0);
			extraInfoLyt1Txt2 = (TextView) extraInfoLyt1.findViewById(R.id.dialog_invitation_extra_info_lyt1_txt2);
			extraInfoLyt1Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt1Txt2.setPadding(extraInfoTxtGap, 0, 0, 0);
			extraInfoLyt1Txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			extraInfoLyt1Txt2.setAlpha(0.66f);

			TextView extraInfoLyt2Txt1 = (TextView) extraInfoLyt2.findViewById(R.id.dialog_invitation_extra_info_lyt2_txt1);
			extraInfoLyt2Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt2Txt1.setPadding(extraInfoTxtPL, 0, 0, 0);
			extraInfoLyt2Txt2 = (TextView) extraInfoLyt2.findViewById(R.id.dialog_invitation_extra_info_lyt2_txt2);
			extraInfoLyt2Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt2Txt2.setPadding(extraInfoTxtGap, 0, 0, 0);
			extraInfoLyt2Txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			extraInfoLyt2Txt2.setAlpha(0.66f);

			TextView extraInfoLyt3Txt1 = (TextView) extraInfoLyt3.findViewById(R.id.dialog_invitation_extra_info_lyt3_txt1);
			extraInfoLyt3Txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt3Txt1.setPadding(extraInfoTxtPL, 0, 0, 0);
			extraInfoLyt3Txt2 = (TextView) extraInfoLyt3.findViewById(R.id.dialog_invitation_extra_info_lyt3_txt2);
			extraInfoLyt3Txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			extraInfoLyt3Txt2.setPadding(extraInfoTxtGap, 0, 0, 0);
			extraInfoLyt3Txt2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			extraInfoLyt3Txt2.setAlpha(0.66f);

			setOtherSex(true, SEX_UNLIMITED);
			setPeopleCount(4);
			setBillPayment(PAYMENT_AA);

			// 发起按钮
			int confirmBtnMT = (int) (screenWidth * 0.072f);
			int confirmBtnMB = (int) (screenWidth * 0.1f);
			int confirmBtnPadding = (int) (screenWidth * 0.055f);
			RelativeLayout confirmLyt = (RelativeLayout) mView.findViewById(R.id.dialog_invitation_confirm_lyt);
			ViewGroup.MarginLayoutParams confirmLytParams = (ViewGroup.MarginLayoutParams) confirmLyt.getLayoutParams();
			confirmLytParams.height = (int) (screenWidth * 0.12f);
			confirmLytParams.setMargins(0, confirmBtnMT, 0, confirmBtnMB);
			confirmLyt.setLayoutParams(confirmLytParams);
			TextView confirmBtn = (TextView) confirmLyt.findViewById(R.id.dialog_invitation_confirm_btn);
			confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.031f * screenWidth);
			confirmBtn.setOnClickListener(listener);
			confirmBtn.setAlpha(0.95f);
			confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			confirmBtn.setPadding((int) (screenWidth * 0.082f), 0, (int) (screenWidth * 0.05f), 0);

			int comfirmFlagVwL = (int) (screenWidth * 0.026f);
			View comfirmFlagVw = confirmLyt.findViewById(R.id.dialog_invitation_confirm_flag);
			ViewGroup.MarginLayoutParams comfirmFlagVwParams = (ViewGroup.MarginLayoutParams) comfirmFlagVw.getLayoutParams();
			comfirmFlagVwParams.width = comfirmFlagVwL;
			comfirmFlagVwParams.height = comfirmFlagVwL;
			comfirmFlagVwParams.setMargins((int) (screenWidth * 0.04f), 0, 0, 0);
			comfirmFlagVw.setLayoutParams(comfirmFlagVwParams);
			// 普通活动默认需要同意
			needAgreement = 1;

			mDialog.setContentView(mView);

			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// 需要根据虚拟导航栏的高度重新设置footbtn容器的高度
					confirmLytParams.setMargins(0, confirmBtnMT, 0, navigationBarH + confirmBtnMB);
					confirmLyt.setLayoutParams(confirmLytParams);
				}
			} catch (Exception e) {
			}

			mView.setOnTouchListener(myVwTouchListener);
			searchLyt.setOnTouchListener(myVwTouchListener);
			desinationTxt.setOnTouchListener(myVwTouchListener);
			extraInfoLyt1.setOnTouchListener(myVwTouchListener);
			extraInfoLyt2.setOnTouchListener(myVwTouchListener);
			extraInfoLyt3.setOnTouchListener(myVwTouchListener);
			editDestination.setOnTouchListener(myVwTouchListener);
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}
	}

	/**
	 * Closes the main form if one was built; errors from dismiss are ignored.
	 */
	private void dissmissDialog() {
		try {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the handler's thread and applies results posted by background work.
	 * MSG_LAUNCH_SUCCESSFULLY closes the form, refreshes the map if a callback is set, shows a
	 * toast outside study mode and notifies the activity; MSG_GET_IF_VERIFY either starts the
	 * invite or shows VerifyDialog.
	 */
	private void hanleMy(Message msg) {
		switch (msg.what) {
		case MSG_TOAST:
			String toastTxt = (String) msg.obj;
			MyToastUtil.showToast(mActivity, toastTxt, screenWidth);
			break;
		case MSG_SHOW_PROGRESS:
			mMyProgressDialog.showProgress();
			break;
		case MSG_CLOSE_PROGRESS:
			// Sent from runInvite's finally block, so it follows every invite attempt, including
			// after a success message or an exception.
			mMyProgressDialog.closeProgressWithMinInterval();
			break;
		case MSG_LAUNCH_SUCCESSFULLY:
			try {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (mRefreshMap != null) {
					mRefreshMap.refresh();
				}
				// No success toast when eventFlag is EVENT_FLAG_STUDY, the value the study-specific messages
				// check. The dialog dismissal, map refresh and activity callback still run.
				if (eventFlag != MyActivityInfo.EVENT_FLAG_STUDY) {
					MyToastUtil.showToast(mActivity, "发起活动成功", screenWidth);
				}
				mActivity.doAfterChangeActivity();
			} catch (Exception e) {
			}
			break;
		case MSG_GET_IF_VERIFY:
			try {
				int ifVerified = msg.arg1;
				// A verified result is cached locally, so the next submit skips the server check
				// in clickInvitationConfirmBtn and goes straight to InviteRunnable.
				if (ifVerified == 1) {// 已认证可以发布活动或者参与活动
					MyLocalInfo.setVerifyInfo(mActivity, mUserPhone, true);
					new Thread(new InviteRunnable(this)).start();
				} else {// 否则不可以,给予提醒
					// Any value other than 1 opens VerifyDialog and sends nothing.
					VerifyDialog mVerifyDialog = new VerifyDialog(mActivity);
					mVerifyDialog.showDialog();
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the form weakly so queued messages do not keep it alive; once it has been collected,
	 * messages are dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<InvitationDialog> reference;

		public MyHandler(InvitationDialog dialog) {
			reference = new WeakReference<InvitationDialog>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				InvitationDialog dialog = reference.get();
				if (dialog != null) {
					dialog.hanleMy(msg);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置对于对方的要求
	 * 
	 * @param defaultSex
	 *            为true时从本地读取对方性别
	 * @param sex
	 *            用于更新对方性别的时候，目前有不限，小哥哥，小姐姐三种选择
	 */
	private void setOtherSex(boolean defaultSex, int sex) {
		// Both branches key the stored value by the user's phone, passed twice. A stored value
		// outside 0–2 leaves the label empty while theOtherSex still holds it and is sent.
		if (defaultSex) {
			theOtherSex = MyImageInfoHelper.getMyInvitationSexInfoFromLocal(mActivity, mUserPhone, mUserPhone);
		} else {
			theOtherSex = sex;
			MyImageInfoHelper.setMyInvitationSexInfo2Local(mActivity, mUserPhone, mUserPhone, theOtherSex);
		}
		String theOtherSexStr = "";
		switch (theOtherSex) {
		case SEX_UNLIMITED:
			theOtherSexStr = "不限";
			break;
		case SEX_BOY:
			theOtherSexStr = "小哥哥";
			break;
		case SEX_GIRL:
			theOtherSexStr = "小姐姐";
			break;
		default:
			break;
		}
		extraInfoLyt1Txt2.setText(theOtherSexStr);
	}

	/**
	 * A count of 1 is shown as "no limit"; the picker offers only 2 to 8, so 1 appears only
	 * through a direct call.
	 */
	private void setPeopleCount(int count) {
		peoplecount = count;
		if (peoplecount == 1) {
			extraInfoLyt2Txt2.setText("不限");
		} else {
			extraInfoLyt2Txt2.setText(String.valueOf(peoplecount) + "人");
		}
	}

	/**
	 * Values other than 0 and 1 leave the label empty but are still stored and sent as "pay".
	 */
	private void setBillPayment(int billPaymentType) {
		billPayment = billPaymentType;
		String payment = "";
		switch (billPayment) {
		case PAYMENT_AA:
			payment = mActivity.getString(R.string.payment0);
			break;
		case PAYMENT_MY_TREAT:
			payment = mActivity.getString(R.string.payment1);
			break;
		default:
			break;
		}
		extraInfoLyt3Txt2.setText(payment);
	}

	/**
	 * Builds the five day options from time and selects day 0. Parsing or substring errors are
	 * swallowed, which leaves dateLyt empty and date0..date4 unset, and runInvite later cannot
	 * format a date.
	 */
	private void createDate() {
		try {
			// time must have at least 12 characters in yyyyMMddHHmmss form; characters 8–9 give
			// the hour and 10–11 the minute.
			Calendar date = MyDateUtil.dataToCalendar("yyyyMMddHHmmss", time);

			String strH = time.substring(8, 10);
			String strMin = time.substring(10, 12);
			hour = Integer.parseInt(strH);
			min = Integer.parseInt(strMin);
			// Example: with showDialog's threshold 20, a time whose characters 8–9 are "21" gives
			// hour 21, so date0 becomes the next day and the first option reads tomorrow; with
			// hour 19 date0 stays today.
			if (hour >= timeThreshold1) {// 如果已经过了今天可选的时间，则从“明天”开始
				date0 = (Calendar) date.clone();
				date0.add(Calendar.DATE, 1);
			} else {
				date0 = (Calendar) date.clone();
			}
			// Each later day is cloned from the previous one and moved by one day, so Calendar
			// handles month and year rollover.
			date1 = (Calendar) date0.clone();
			date1.add(Calendar.DATE, 1);
			date2 = (Calendar) date1.clone();
			date2.add(Calendar.DATE, 1);
			date3 = (Calendar) date2.clone();
			date3.add(Calendar.DATE, 1);
			date4 = (Calendar) date3.clone();
			date4.add(Calendar.DATE, 1);

			// The first label uses the same test as getDateStr so both agree; the sub-label adds 1
			// to Calendar.MONTH because months are zero-based.
			if (hour > timeThreshold5 && hour < timeThreshold1) {
				addOption(dateLyt, 0, "今天", new DateListener(0), 5, (date0.get(Calendar.MONTH) + 1) + "月" + (date0.get(Calendar.DAY_OF_MONTH)) + "日", -1, View.VISIBLE);
			} else {
				addOption(dateLyt, 0, "明天", new DateListener(0), 5, (date0.get(Calendar.MONTH) + 1) + "月" + (date0.get(Calendar.DAY_OF_MONTH)) + "日", -1, View.VISIBLE);
			}
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 passes a 0–6
			// index to MyDateUtil.getDayOfWeek.
			addOption(dateLyt, 1, MyDateUtil.getDayOfWeek(date1.get(Calendar.DAY_OF_WEEK) - 1), new DateListener(1), 5, (date1.get(Calendar.MONTH) + 1) + "月"
					+ (date1.get(Calendar.DAY_OF_MONTH)) + "日", -1, View.VISIBLE);
			addOption(dateLyt, 2, MyDateUtil.getDayOfWeek(date2.get(Calendar.DAY_OF_WEEK) - 1), new DateListener(2), 5, (date2.get(Calendar.MONTH) + 1) + "月"
					+ (date2.get(Calendar.DAY_OF_MONTH)) + "日", -1, View.VISIBLE);
			addOption(dateLyt, 3, MyDateUtil.getDayOfWeek(date3.get(Calendar.DAY_OF_WEEK) - 1), new DateListener(3), 5, (date3.get(Calendar.MONTH) + 1) + "月"
					+ (date3.get(Calendar.DAY_OF_MONTH)) + "日", -1, View.VISIBLE);
			addOption(dateLyt, 4, MyDateUtil.getDayOfWeek(date4.get(Calendar.DAY_OF_WEEK) - 1), new DateListener(4), 5, (date4.get(Calendar.MONTH) + 1) + "月"
					+ (date4.get(Calendar.DAY_OF_MONTH)) + "日", -1, View.VISIBLE);
			// Runs before any time options exist, so selectDate only styles the day and skips
			// changeTimeOption.
			selectDate(0);
		} catch (Exception e) {
		}
	}

	/**
	 * Binds one day option to its index; the index matches the option's child position in dateLyt.
	 */
	private class DateListener implements OnClickListener {
		private int pos;

		DateListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			selectDate(pos);
		}

	}

	// 取得选中的日期简称
	private String getDateStr() {
		// Short name of the chosen day: today or tomorrow for index 0 by the same hour test as
		// createDate, otherwise a weekday name; an unset or out-of-range selectedDate returns "".
		String s = "";
		switch (selectedDate) {
		case 0:
			if (hour > timeThreshold5 && hour < timeThreshold1) {// 今天还可选则显示“今天”，否则显示“明天”
				s = "今天";
			} else {
				s = "明天";
			}
			break;
		case 1:
			s = MyDateUtil.getDayOfWeek(date1.get(Calendar.DAY_OF_WEEK) - 1);
			break;
		case 2:
			s = MyDateUtil.getDayOfWeek(date2.get(Calendar.DAY_OF_WEEK) - 1);
			break;
		case 3:
			s = MyDateUtil.getDayOfWeek(date3.get(Calendar.DAY_OF_WEEK) - 1);
			break;
		case 4:
			s = MyDateUtil.getDayOfWeek(date4.get(Calendar.DAY_OF_WEEK) - 1);
			break;
		}

		return s;
	}

	/**
	 * Validates and applies the edit dialog's text. Its own mDialog field is the edit dialog, not
	 * the main form, so confirming closes only the editor.
	 */
	private class EditDestinationDialogConfrimListener implements OnClickListener {
		Dialog mDialog;

		EditDestinationDialogConfrimListener(Dialog mDialog) {
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			try {
				// Trimmed and passed through removeExtraEnterAndSpace before any length check, so
				// the limits apply to the cleaned text.
				String editingContentStr = StringUtil.removeExtraEnterAndSpace(editDestinationTxt.getText().toString().trim());
				// Checks run in order: shorter than 10 characters, longer than 80, then the
				// banned-word test. Each failure shows a toast and keeps the editor open; the
				// too-short message depends on eventFlag and isEnglish.
				if (editingContentStr.length() < minDescLength) {
					if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
						if (isEnglish) {
							MyToastUtil.showToast(mActivity, "description seems too simple", screenWidth);
						} else {
							MyToastUtil.showToast(mActivity, mActivity.getString(R.string.study_desc_too_simple), screenWidth);
						}
					} else {
						MyToastUtil.showToast(mActivity, mActivity.getString(R.string.destination_too_simple), screenWidth);
					}
				} else if (editingContentStr.length() > maxDescLength) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.desc_too_much), screenWidth);
				} else if (StringUtil.isContainFuck(editingContentStr)) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.no_4_letters_word), screenWidth);
				} else {
					// On success the cleaned text replaces desinationStr, which is what
					// clickInvitationConfirmBtn checks and runInvite sends.
					mDialog.dismiss();
					desinationStr = editingContentStr;
					desinationTxt.setText(desinationStr);
				}
			} catch (Exception e) {
			}
		}

	}

	// 打开地点搜索对话框
	private void showSearchDialog() {
		// Without a network only a toast is shown. The search is centered on the point the form
		// opened with, not on a previously picked POI.
		try {
			if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
				SearchPoiDialog dialog = new SearchPoiDialog(mActivity);
				dialog.setPoiItemListener(new MyPoiItemListener());
				dialog.setShowSoftInput(true);
				dialog.showDialog(oriCentetLatLng);
			} else {
				MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
			}
		} catch (Exception e) {
		}
	}

	// 选中日期
	private void selectDate(int i) {
		// Moves the highlight from the old day to the new one, then re-applies the time rules
		// whenever time options exist, even if the same day is tapped again.
		try {
			if (selectedDate != i) {
				if (selectedDate != -1) {
					setOptionSelected(dateLyt, selectedDate, colorUnSelected, View.INVISIBLE);
				}

				setOptionSelected(dateLyt, i, colorSelected, View.VISIBLE);
				selectedDate = i;
			}
			// Skipped while the time row is still empty during createDate; otherwise
			// changeTimeOption re-greys slots for the chosen day.
			if (timeLyt.getChildCount() > 0) {
				changeTimeOption();
			}
		} catch (Exception e) {
		}

	}

	// 选中活动类型
	private void selectType(int i) {
		// Same swap as selectDate but without any dependent row. An out-of-range index fails only
		// inside setOptionSelected's catch, so selectedType is still updated.
		try {
			if (selectedType != i) {
				if (selectedType != -1) {
					setOptionSelected(typeLyt, selectedType, colorUnSelected, View.INVISIBLE);
				}
				setOptionSelected(typeLyt, i, colorSelected, View.VISIBLE);
				selectedType = i;
			}
		} catch (Exception e) {
		}
	}

	private class TypeListener implements OnClickListener {
		private int pos;

		TypeListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			selectType(pos);
		}

	}

	/**
	 * Inflates one option and appends it to lyt. Callers add options in position order so that
	 * child index equals pos, which setOptionSelected and the listeners rely on. size is the
	 * option count, used only for the edge margins; img -1 means no icon and an empty extra means
	 * no sub-label.
	 */
	private void addOption(LinearLayout lyt, int pos, String txt, OnClickListener listener, int size, String extra, int img, int visibility) {

		try {
			int marginW = (int) (screenWidth * 0.015f);
			RelativeLayout mView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.option_item, null);
			LayoutParams mViewParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			// Two-character labels get weight 10 and all others 13, so longer labels such as
			// weekday names get more width.
			if (txt.length() == 2) {
				mViewParam.weight = 10f;
			} else {
				mViewParam.weight = 13f;
			}

			// Only the first and last options get an outer margin; with size 5, positions 0 and 4
			// are the edges.
			if (pos == 0) {
				mViewParam.leftMargin = marginW;
			} else if (pos == size - 1) {
				mViewParam.rightMargin = marginW;
			}
			mView.setLayoutParams(mViewParam);
			LinearLayout container = (LinearLayout) mView.findViewById(R.id.option_container);

			TextView textView = (TextView) container.findViewById(R.id.option_txt);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			textView.setPadding(0, (int) (screenWidth * 0.013f), 0, 0);
			textView.setText(txt);
			// With an icon the label padding shrinks; the extra block below can overwrite it again
			// when there is a sub-label.
			if (img > -1) {
				textView.setPadding(0, (int) (screenWidth * 0.008f), 0, 0);
				int imgL = (int) (screenWidth * 0.080f);
				ImageView imgVw = (ImageView) container.findViewById(R.id.option_extra_img);

				ViewGroup.MarginLayoutParams imgParams = (ViewGroup.MarginLayoutParams) imgVw.getLayoutParams();
				imgParams.width = imgL;
				imgParams.height = imgL;
				imgParams.setMargins(0, (int) (screenWidth * 0.0f), 0, 0);
				imgVw.setLayoutParams(imgParams);

				imgVw.setAlpha(imgUnSelectedAlpha);
				imgVw.setImageResource(img);
				imgVw.setVisibility(View.VISIBLE);
			}
			// extra must not be null, since isEmpty() is called on it; date options pass the
			// month-day text here.
			if (!extra.isEmpty()) {
				textView.setPadding(0, (int) (screenWidth * 0.014f), 0, 0);
				TextView extraTextView = (TextView) container.findViewById(R.id.option_extra_txt);
				extraTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.027f));
				extraTextView.setPadding(0, (int) (screenWidth * 0.010f), 0, 0);
				extraTextView.setText(extra);
				extraTextView.setVisibility(View.VISIBLE);
			}

			View line = container.findViewById(R.id.option_line);
			ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams) line.getLayoutParams();
			lineParams.width = (int) (screenWidth * 0.06f);
			lineParams.height = (int) (screenWidth * 0.004f);
			lineParams.topMargin = (int) (screenWidth * 0.007f);
			line.setLayoutParams(lineParams);

			// Hidden options keep their child index, so positions stay aligned with the listeners
			// and selectedTime values.
			mView.setVisibility(visibility);
			lyt.addView(mView);
			mView.setOnClickListener(listener);
			mView.setOnTouchListener(myVwTouchListener);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a second bottom dialog for editing the description, placed so that its confirm button
	 * clears the soft keyboard. Keyboard height changes seen while it is open update
	 * keyBoardBlockH and the stored heights for later openings.
	 */
	private void showEditDestinationDialog() {
		try {
			// Registered before the dialog opens so keyboard show and hide events update the
			// stored heights.
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_appoitment_desitination, null, true);

			int titlePT = (int) (screenWidth * 0.088f);
			int titlePB = (int) (screenWidth * 0.015f);

			TextView title = (TextView) mView.findViewById(R.id.dialog_destination_title_txt);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.033f));
			title.setPadding(0, titlePT, 0, titlePB);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			title.setTextColor(0xFF666666);
			// The title is only replaced in study mode; otherwise the layout's own title text
			// stays.
			if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
				if (isEnglish) {
					title.setText("description");
				} else {
					title.setText(mActivity.getString(R.string.study_event_desc_title));
				}
			}
			int contentTxtMW = (int) (screenWidth * 0.1f);
			int editDestinationTxtPW = (int) (screenWidth * 0.03f);
			int editDestinationTxtPH = (int) (screenWidth * 0.03f);

			editDestinationTxt = (EditText) mView.findViewById(R.id.dialog_destination_txt_edittxt);

			ViewGroup.MarginLayoutParams editDestinationTxtParams = (ViewGroup.MarginLayoutParams) editDestinationTxt.getLayoutParams();
			editDestinationTxtParams.height = (int) (screenWidth * 0.3f);
			editDestinationTxtParams.setMargins(contentTxtMW, (int) (screenWidth * 0.05f), contentTxtMW, (int) (screenWidth * 0.03f));
			editDestinationTxt.setLayoutParams(editDestinationTxtParams);

			editDestinationTxt.setPadding(editDestinationTxtPW, editDestinationTxtPH, editDestinationTxtPW, editDestinationTxtPH);
			editDestinationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.032f));
			editDestinationTxt.setLineSpacing(screenWidth * 0.013f, 1.0f);
			editDestinationTxt.setText(desinationStr);
			// Places the caret at the end of the existing text; desinationStr must be non-null
			// here.
			editDestinationTxt.setSelection(desinationStr.length());
			// With a limit of 1, an Enter key is consumed once the text already holds a line
			// break, so the Enter key adds at most one.
			editDestinationTxt.setOnEditorActionListener(new MyOnEditorActionListener(editDestinationTxt, 1));

			if (isEnglish) {
				editDestinationTxt.setHint("describe your topic in English");
				// English mode limits input through MyEnglishInputFilter and caps it at 80
				// characters, the same as maxDescLength.
				editDestinationTxt.setFilters(new InputFilter[] { new MyEnglishInputFilter(), new LengthFilter(80) });
			}

			float textPadding = screenWidth * 0.035f;

			int confirmBtnMarginTop = (int) (screenWidth * 0.020f);
			int confirmBtnGap = (int) (screenWidth * 0.020f);
			int confirmBtnMarginStart = (int) (screenWidth * 0.08f);
			int confirmBtnMarginEnd = (int) (screenWidth * 0.125f);
			int confirmBtnMarginBottom = (int) (screenWidth * 0.120f);

			TextView confirmBtn = (TextView) mView.findViewById(R.id.dialog_edit_destination_confirm_btn);
			int confirmBtnPW = (int) (screenWidth * 0.045f);
			int confirmBtnPH = (int) (screenWidth * 0.030f);
			confirmBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW + 4, confirmBtnPH + 4);
			confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (screenWidth * 0.032f));
			confirmBtn.setAlpha(0.8f);
			confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// Example: with keyBoardBlockH 700 and a 1080 px screen, the bottom margin is 700 + 37
			// = 737 px (0.035 × 1080 truncated).
			int btnBottom = keyBoardBlockH + (int) (screenWidth * 0.035f);
			ViewGroup.MarginLayoutParams mBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
			mBtnParams.topMargin = (int) (screenWidth * 0.035f);
			mBtnParams.bottomMargin = btnBottom;
			confirmBtn.setLayoutParams(mBtnParams);

			if (isEnglish) {
				confirmBtn.setText("confirm");
			}

			// set dialog
			Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			MyVwTouchListener touchListener = new MyVwTouchListener(mDialog);
			mView.setClickable(true);
			mView.setOnTouchListener(touchListener);
			confirmBtn.setOnTouchListener(touchListener);
			editDestinationTxt.setOnTouchListener(touchListener);
			title.setOnTouchListener(touchListener);

			mDialog.setContentView(mView);

			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			// Pans the window rather than resizing it, so the bottom margin computed above is what
			// lifts the button over the keyboard.
			w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			// 全面屏的处理
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				try {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					// Same navigation bar rule as the main form: with a translucent bar the button
					// margin grows by navigationBarH.
					mBtnParams.bottomMargin = navigationBarH + btnBottom; // 重新设置bottom的高度
					confirmBtn.setLayoutParams(mBtnParams);
				} catch (Exception e) {
				}
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
			editDestinationTxt.requestFocus();
			confirmBtn.setOnClickListener(new EditDestinationDialogConfrimListener(mDialog));

			// 编辑框获取焦点，并显示软件盘
			editDestinationTxt.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editDestinationTxt, InputMethodManager.SHOW_IMPLICIT);
				}
			}, 300);
		} catch (Exception e) {
		}
	}

	/**
	 * The noon option is added as GONE rather than left out, so afternoon and evening keep
	 * positions 3 and 4 and the same slot codes as createTime.
	 */
	private void createStudyTime() {
		try {
			addOption(timeLyt, 0, "不限", new TimeListener(0), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 1, "上午", new TimeListener(1), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 2, "中午", new TimeListener(2), 5, "", -1, View.GONE);
			addOption(timeLyt, 3, "下午", new TimeListener(3), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 4, "晚上", new TimeListener(4), 5, "", -1, View.VISIBLE);
			selectStudyDefaultTime();
		} catch (Exception e) {
		}

	}

	/**
	 * Adds all five slots visible, then selectDefaultTime greys and selects according to the
	 * current hour.
	 */
	private void createTime() {
		try {
			addOption(timeLyt, 0, "不限", new TimeListener(0), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 1, "上午", new TimeListener(1), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 2, "中午", new TimeListener(2), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 3, "下午", new TimeListener(3), 5, "", -1, View.VISIBLE);
			addOption(timeLyt, 4, "晚上", new TimeListener(4), 5, "", -1, View.VISIBLE);
			selectDefaultTime();
		} catch (Exception e) {
		}

	}

	/**
	 * Six type options with icons: food, study, play, sports, movie and other, at positions 0–5.
	 * size 6 puts the end margin on position 5.
	 */
	private void createType() {
		try {
			addOption(typeLyt, 0, "美食", new TypeListener(0), 6, "", R.drawable.invitation_type0_ori, View.VISIBLE);
			addOption(typeLyt, 1, "学习", new TypeListener(1), 6, "", R.drawable.invitation_type1_ori, View.VISIBLE);
			addOption(typeLyt, 2, "玩乐", new TypeListener(2), 6, "", R.drawable.invitation_type2_ori, View.VISIBLE);
			addOption(typeLyt, 3, "运动", new TypeListener(3), 6, "", R.drawable.invitation_type3_ori, View.VISIBLE);
			addOption(typeLyt, 4, "电影", new TypeListener(4), 6, "", R.drawable.invitation_type4_ori, View.VISIBLE);
			addOption(typeLyt, 5, "其他", new TypeListener(5), 6, "", R.drawable.invitation_type5_ori, View.VISIBLE);
			selectType(oriSelectedType);
		} catch (Exception e) {
		}

	}

	/**
	 * Filters taps on time slots. Only day 0 has limits; for later days every slot is accepted. A
	 * blocked slot is ignored without feedback.
	 */
	private class TimeListener implements OnClickListener {
		private int pos;

		TimeListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {

			boolean isAvailble = true;
			// Example with showDialog's thresholds: at hour 12 (≥ 11 and < 15) taps on morning or
			// noon are ignored, at hour 16 only evening is accepted, and at hour 21 day 0 is
			// already tomorrow and no branch blocks anything.
			if (selectedDate == 0) {// 如果选中的是今天，这需要根据当前的时间设置哪些是可以选择的
				if (hour < timeThreshold1) {
					if (hour >= timeThreshold2) {
						if (pos == 4) {// 只有晚上可以选择
							isAvailble = true;
						} else {
							isAvailble = false;
						}
					} else if (hour >= timeThreshold3) {
						if (pos == 1 || pos == 2) {// 上午和中午不可以选择，其他都可以
							isAvailble = false;
						} else {
							isAvailble = true;
						}
					} else if (hour >= timeThreshold4) {
						if (pos == 1) {
							isAvailble = false;
						} else {
							isAvailble = true;
						}
					}
				}
				if (isAvailble) {
					selectTime(pos);
				}
			} else {
				selectTime(pos);
			}

		}

	}

	/**
	 * Rebuilds the time row after a day change. Every slot is reset, day 0's blocked slots are
	 * greyed again, the previous choice is kept unless it is now blocked, and selectedTime is
	 * cleared so selectTime restyles the choice even when the index is unchanged.
	 */
	private void changeTimeOption() {
		try {
			int selecedOption = selectedTime;
			for (int j = 0; j < timeLyt.getChildCount(); j++) {
				setOptionSelected(timeLyt, j, colorUnSelected, View.INVISIBLE);
			}
			// For later days nothing is greyed, so slots blocked for today become selectable again
			// with the earlier choice kept.
			if (selectedDate == 0) {
				if (hour >= timeThreshold1) {

				} else if (hour >= timeThreshold2) {// 超过时间阈值2则只能选择晚上
					for (int i = 0; i <= 3; i++) {
						setOptionSelected(timeLyt, (i), colorInavailble, View.INVISIBLE);
					}
					// Example: with showDialog's thresholds at hour 16, slots 0–3 are greyed and
					// evening is forced even if "no limit" was chosen.
					selecedOption = 4;
				} else if (hour >= timeThreshold3) {// 超过时间阈值3则上午和中午不可选
					setOptionSelected(timeLyt, 1, colorInavailble, View.INVISIBLE);
					setOptionSelected(timeLyt, 2, colorInavailble, View.INVISIBLE);
					if (selectedTime == 1 || selectedTime == 2) {
						selecedOption = 0;
					}
				} else if (hour >= timeThreshold4) {// 超过时间阈值4则上午不可选
					setOptionSelected(timeLyt, 1, colorInavailble, View.INVISIBLE);
					if (selectedTime == 1) {// 如果上午是首先选中的就默认选择“不限”
						selecedOption = 0;
					}
				}

			}
			selectedTime = -1;
			selectTime(selecedOption);
		} catch (Exception e) {
		}
	}

	// 默认时间
	private void selectDefaultTime() {
		// Starts on "no limit" (0) unless only evening remains. Example: at hour 10 with
		// 20/15/11/9, only morning is greyed and 0 is selected; at hour 15 slots 0–3 are greyed
		// and 4 is selected.
		int defaultOption = 0;
		if (hour < timeThreshold1) {
			if (hour >= timeThreshold2) {// 超过时间阈值2则只能选择晚上
				defaultOption = 4;
				for (int i = 0; i <= 3; i++) {
					setOptionSelected(timeLyt, (i), colorInavailble, View.INVISIBLE);
				}
			} else if (hour >= timeThreshold3) {// 超过时间阈值3则上午和中午不可选
				setOptionSelected(timeLyt, 1, colorInavailble, View.INVISIBLE);
				setOptionSelected(timeLyt, 2, colorInavailble, View.INVISIBLE);
			} else if (hour >= timeThreshold4) {// 超过时间阈值4则上午不可选
				setOptionSelected(timeLyt, 1, colorInavailble, View.INVISIBLE);
			}
		}

		selectTime(defaultOption);
	}

	// 默认时间（自习活动）
	private void selectStudyDefaultTime() {
		// Uses only the timeThreshold2 and timeThreshold4 rules because the study form sets
		// thresholds 3 and 4 to the same hour. Example: at hour 12, morning is greyed and "no
		// limit" is selected; at hour 18 only evening remains.
		try {
			int defaultOption = 0;
			if (hour < timeThreshold1) {
				if (hour >= timeThreshold2) {// 超过时间阈值2则只能选择晚上
					defaultOption = 4;
					for (int i = 0; i <= 3; i++) {
						setOptionSelected(timeLyt, (i), colorInavailble, View.INVISIBLE);
					}
				} else if (hour >= timeThreshold4) {// 超过时间阈值4则上午不可选
					setOptionSelected(timeLyt, 1, colorInavailble, View.INVISIBLE);
				}
			}
			selectTime(defaultOption);
		} catch (Exception e) {
		}

	}

	// 选中时间
	private void selectTime(int i) {
		// Unstyles the previous slot only when one exists (-1 means none), then highlights the new
		// one.
		try {
			if (selectedTime != i) {
				if (selectedTime != -1) {
					setOptionSelected(timeLyt, selectedTime, colorUnSelected, View.INVISIBLE);
				}
				setOptionSelected(timeLyt, i, colorSelected, View.VISIBLE);
				selectedTime = i;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Styles the option at child position pos of optionContainer. lineVisibility only chooses
	 * between the selected look (bold, larger text, stronger icon alpha) and the normal look; the
	 * underline is hidden in both cases. A missing child is absorbed by the catch.
	 */
	private void setOptionSelected(LinearLayout optionContainer, int pos, int Txtcolor, int lineVisibility) {
		try {
			LinearLayout container = (LinearLayout) ((RelativeLayout) optionContainer.getChildAt(pos)).findViewById(R.id.option_container);
			TextView textView = (TextView) container.findViewById(R.id.option_txt);
			textView.setTextColor(Txtcolor);
			View line = container.findViewById(R.id.option_line);
			line.setVisibility(View.INVISIBLE);
			ImageView imageView = (ImageView) container.findViewById(R.id.option_extra_img);
			if (lineVisibility == View.VISIBLE) {
				imageView.setAlpha(imgSelectedAlpha);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setAlpha(0.66f);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.032f * screenWidth);
			} else {
				imageView.setAlpha(imgUnSelectedAlpha);
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				textView.setAlpha(1.0f);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Shows three choices in a bottom sheet whose positions equal the sex codes. The navigation
	 * bar turns white while it is open and goes back to light grey when it is dismissed.
	 */
	private void showSelectOtherSexDialog() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			mActivity.setNavigationBarColor(0xFFFFFFFF);

			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.088f));
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			// The order here must stay in step with the SEX_* constants, because the position is
			// stored as the code.
			for (int i = 0; i < 3; i++) {
				final int p = (int) (screenWidth * 0.04f);
				final TextView textView = new TextView(mActivity);
				ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
				textView.setTextColor(csl);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				switch (i) {
				case 0:
					textView.setText("不限");
					break;
				case 1:
					textView.setText("小哥哥");
					break;
				case 2:
					textView.setText("小姐姐");
					break;
				}
				textView.setOnClickListener(new SelectOtherSexListener(i, mDialog));
				container.addView(textView);
			}
			mDialog.setContentView(mView);

			class MyDismiss implements OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mActivity.setNavigationBarColor(0xFFF5F5F5);
				}
			}
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
					containerParams.setMargins(0, (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.088f) + navigationBarH);
					container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}

	}

	/**
	 * Dismisses the picker and then stores the choice through setOtherSex, which also saves it
	 * locally as the default for later forms.
	 */
	private class SelectOtherSexListener implements OnClickListener {
		int pos;
		Dialog mDialog;

		SelectOtherSexListener(int pos, Dialog mDialog) {
			this.pos = pos;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			setOtherSex(false, pos);
		}

	}

	/**
	 * Offers head counts 2 to 8 (position i shows i + 2). Unlike the other pickers, its options
	 * also carry the swipe-to-close listener.
	 */
	@SuppressWarnings("deprecation")
	private void showSelectPeopleCountDialog() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			mActivity.setNavigationBarColor(0xFFFFFFFF);

			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.088f));
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			final MyVwTouchListener touchListerner = new MyVwTouchListener(mDialog);
			for (int i = 0; i < 7; i++) {
				final int p = (int) (screenWidth * 0.04f);
				final TextView textView = new TextView(mActivity);
				ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
				textView.setTextColor(csl);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				textView.setText(String.valueOf(i + 2) + "人");
				textView.setOnClickListener(new SelectPeopleCountListener(i + 2, mDialog));
				textView.setOnTouchListener(touchListerner);
				container.addView(textView);
			}
			mDialog.setContentView(mView);
			class MyDismiss implements OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mActivity.setNavigationBarColor(0xFFF5F5F5);
				}
			}
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
					containerParams.setMargins(0, (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.088f) + navigationBarH);
					container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}

	}

	/**
	 * Holds the head count itself, not a position, so setPeopleCount receives 2–8 directly.
	 */
	private class SelectPeopleCountListener implements OnClickListener {
		int peopleCount;
		Dialog mDialog;

		SelectPeopleCountListener(int pos, Dialog mDialog) {
			this.peopleCount = pos;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			setPeopleCount(peopleCount);
		}

	}

	/**
	 * Two choices whose positions equal PAYMENT_AA and PAYMENT_MY_TREAT; only reachable from
	 * showDialog, where the payment row is visible.
	 */
	private void showSelectPaymentDialog() {
		try {
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
			mView.setBackgroundResource(R.drawable.dialog_bg12);
			mActivity.setNavigationBarColor(0xFFFFFFFF);

			LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
			ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
			containerParams.setMargins(0, (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.088f));
			container.setLayoutParams(containerParams);
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);

			for (int i = 0; i < 2; i++) {
				final int p = (int) (screenWidth * 0.04f);
				final TextView textView = new TextView(mActivity);
				ColorStateList csl = mActivity.getResources().getColorStateList(R.drawable.community_option_btn_txt);
				textView.setTextColor(csl);
				textView.setPadding(0, p, 0, p);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				switch (i) {
				case 0:
					textView.setText(mActivity.getString(R.string.payment0));
					break;
				case 1:
					textView.setText(mActivity.getString(R.string.payment1));
					break;
				}
				textView.setOnClickListener(new SelectPaymentListener(i, mDialog));
				container.addView(textView);
			}
			mDialog.setContentView(mView);
			class MyDismiss implements OnDismissListener {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mActivity.setNavigationBarColor(0xFFF5F5F5);
				}
			}
			mDialog.setOnDismissListener(new MyDismiss());
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
			Window w = mDialog.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.width = (int) (screenWidth * 1f);
			lp.gravity = Gravity.BOTTOM;
			w.setAttributes(lp);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
					w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
					containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
					containerParams.setMargins(0, (int) (screenWidth * 0.055f), 0, (int) (screenWidth * 0.088f) + navigationBarH);
					container.setLayoutParams(containerParams);
				}
			} catch (Exception e) {
			}
			w.setWindowAnimations(R.style.dialogWindowAnim3);
		} catch (Exception e) {
		}

	}

	private class SelectPaymentListener implements OnClickListener {
		int pos;
		Dialog mDialog;

		SelectPaymentListener(int pos, Dialog mDialog) {
			this.pos = pos;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			setBillPayment(pos);
		}
	}

	public void setUpdateCameraListener(SubviewAppointmentMap.UpdateCameraListener mUpdateCameraListener) {
		this.mUpdateCameraListener = mUpdateCameraListener;
	}

	private SubviewAppointmentMap.UpdateCameraListener mUpdateCameraListener;

	/**
	 * Receives the place chosen in SearchPoiDialog. It updates the point, description, POI ids and
	 * type, then starts a reverse geocode to refresh province, city and district.
	 */
	private class MyPoiItemListener implements SubviewAppointmentMap.PoiItemListener {
		@Override
		public void updateMapCameraAndShowInvitationDialog(LatLng mLatLng, MyPoiItem mPoiItem) {
			try {
				centetLatLng = mLatLng;
				String title = mPoiItem.getTitle();
				// The title replaces the description only when non-empty; otherwise the old text
				// stays, and a non-empty snippet is appended to it after a line break.
				if (title != null && !title.isEmpty()) {
					desinationStr = title;
				}
				String snippet = mPoiItem.getSnippet();
				if (snippet != null && !snippet.isEmpty()) {
					if (!desinationStr.isEmpty()) {
						desinationStr += "\n" + snippet;
					} else {
						desinationStr = snippet;
					}
				}
				poiId = mPoiItem.getPoiId();
				poiIdGaode = mPoiItem.getPoiIdGaode();

				desinationTxt.setText(desinationStr);
				// A non-negative type position from the POI is used directly; otherwise the POI's
				// type code is mapped to a type index.
				if (mPoiItem.getTypePos() >= 0) {// 返回实际的活动type的位置
					selectType(mPoiItem.getTypePos());
				} else {// 需要根据poi返回种类信息确定活动type
					selectType(ActivityInfoHelper.getActivityType(mPoiItem.getTypeCode()));
				}
				GeocodeSearch geocoderSearch = new GeocodeSearch(mActivity);
				geocoderSearch.setOnGeocodeSearchListener(new MyOnGeocodeSearchListener());
				LatLonPoint latLonPoint = new LatLonPoint(centetLatLng.latitude, centetLatLng.longitude);
				// The query radius is 10 around the new point. The result arrives asynchronously,
				// so a submit made before it returns sends the previous province, city and
				// district.
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 10, GeocodeSearch.AMAP);// 10是经纬度附近的范围，单位为米
				geocoderSearch.getFromLocationAsyn(query);
			} catch (Exception e) {
			}
		}

		/**
		 * This callback and refresh do nothing here; only the combined callback above changes the
		 * form.
		 */
		@Override
		public void updateMapCamera(LatLng mLatLng, MyPoiItem mPoiItem) {

		}

		@Override
		public void refresh() {

		}
	}

	/**
	 * Only reverse geocoding is used. A null result or address leaves province, city and district
	 * as they were; otherwise all three are replaced.
	 */
	private class MyOnGeocodeSearchListener implements OnGeocodeSearchListener {
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
			if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
				return;
			}
			RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
			province = regeocodeAddress.getProvince();
			city = regeocodeAddress.getCity();
			district = regeocodeAddress.getDistrict();
		}
	}

	/**
	 * Shared by the controls of the main form and dispatches on the tapped view's id. Both the
	 * edit icon and the description text open the editor.
	 */
	private class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.dialog_invitation_title_right:
				mDialog.dismiss();
				break;
			case R.id.dialog_invitation_search_lyt:// 查找地点
				showSearchDialog();
				break;
			case R.id.dialog_invitation_destination_edit_imgvw:// 编辑地点
			case R.id.dialog_invitation_destination_detail_txt:
				showEditDestinationDialog();
				break;
			case R.id.dialog_invitation_extra_info_lyt1:// 邀请对方的性别
				showSelectOtherSexDialog();
				break;
			case R.id.dialog_invitation_extra_info_lyt2:// 邀请的人数
				showSelectPeopleCountDialog();
				break;
			case R.id.dialog_invitation_extra_info_lyt3:// 付款方式
				showSelectPaymentDialog();
				break;
			case R.id.dialog_invitation_confirm_btn:// 确认
				clickInvitationConfirmBtn();
				break;
			}
		}

	}

	/**
	 * Checks only the minimum description length here (the maximum is enforced by the editor). It
	 * then either asks the server for verification first or starts the invite directly, both on
	 * new threads.
	 */
	private void clickInvitationConfirmBtn() {
		try {
			if (desinationStr.length() < minDescLength) {
				if (eventFlag == MyActivityInfo.EVENT_FLAG_STUDY) {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.study_desc_too_simple), screenWidth);
				} else {
					MyToastUtil.showToast(mActivity, mActivity.getString(R.string.destination_too_simple), screenWidth);
				}
			} else {
				// The server check runs only when this phone is not marked verified locally and
				// the app-wide verification limit is on.
				if (!MyLocalInfo.getVerifyInfo(mActivity, mUserPhone) && MyApplication.EVENT_VERIFY_LIMIT) {
					new Thread(new IfVerifyRunnable(this)).start();
				} else {
					new Thread(new InviteRunnable(this)).start();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on a background thread. Only status "7000" in the "verify" object forwards ifVerified
	 * to the handler; any other status or an exception leaves the form unchanged with no message.
	 */
	private void ifVerify() {
		try {
			String strUrl = "https://api.example/memory/verify_real_name?phone=" + encodedPhone + "&security=" + MyAppSecurityUtil.createSecurityKey(mUserPhone)
					+ "&type=0";
			String result = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = new JSONObject(result);
			JSONObject mJSONObjectAll = (JSONObject) mJSONObject.get("verify");
			String status = mJSONObjectAll.getString("status");
			if ("7000".equals(status)) {
				int ifVerified = mJSONObjectAll.getInt("ifVerified");
				Message message = new Message();
				message.what = MSG_GET_IF_VERIFY;
				message.arg1 = ifVerified;
				myHandler.sendMessage(message);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs ifVerify on a new thread, holding the form weakly so the thread does not keep it alive.
	 */
	private static class IfVerifyRunnable implements Runnable {
		private WeakReference<InvitationDialog> reference;

		public IfVerifyRunnable(InvitationDialog invitation) {
			reference = new WeakReference<InvitationDialog>(invitation);
		}

		@Override
		public void run() {
			reference.get().ifVerify();
		}
	}

	/**
	 * Runs runInvite on a new thread, holding the form weakly like IfVerifyRunnable.
	 */
	private static class InviteRunnable implements Runnable {
		private WeakReference<InvitationDialog> reference;

		public InviteRunnable(InvitationDialog invitation) {
			reference = new WeakReference<InvitationDialog>(invitation);
		}

		@Override
		public void run() {
			reference.get().runInvite();
		}
	}

	/**
	 * Runs on a background thread. It shows progress, builds the invite URL from every form field,
	 * sends it and maps the reply status to a handler message. Progress is closed in finally, so
	 * it closes after success, a known error, an unknown status or an exception.
	 */
	private void runInvite() {
		try {
			myHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
			// The invitation id is the phone joined to the opening time, and the same id keys the
			// cached apply timestamp on success.
			String ivitationId = mUserPhone + "_" + time;
			// Free text and place names go through URLEncoder.encode with UTF-8; a null province,
			// city, district or description makes encode throw, and the catch then skips the
			// request.
			String strUrl = "https://api.example/memory/invite?phone=" + mUserPhone + "&" + "security" + "="
					+ MyAppSecurityUtil.createSecurityKey(mUserPhone) + "&" + "id" + "=" + ivitationId + "&" + "date" + "=" + getSelectedDate() + "&" + "time" + "="
					+ selectedTime + "&" + "type" + "=" + selectedType + "&" + "pay" + "=" + billPayment + "&" + "sex" + "=" + theOtherSex + "&" + "count" + "="
					+ peoplecount + "&" + "desc" + "=" + URLEncoder.encode(desinationStr, "UTF-8") + "&" + "latitude" + "=" + centetLatLng.latitude + "&" + "longitude"
					+ "=" + centetLatLng.longitude + "&" + "province" + "=" + URLEncoder.encode(province, "UTF-8") + "&" + "city" + "=" + URLEncoder.encode(city, "UTF-8")
					+ "&" + "district" + "=" + URLEncoder.encode(district, "UTF-8") + "&" + "poiid" + "=" + poiId + "&" + "eventflag" + "=" + eventFlag + "&" + "english"
					+ "=" + (isEnglish ? "1" : "0") + (poiIdGaode.isEmpty() ? "" : "&poiidgaode=" + poiIdGaode) + "&" + "agree" + "=" + needAgreement;
			String resultJson = GetDataFromServer.getAesStringFromServer(strUrl);
			JSONObject mJSONObject = new JSONObject(resultJson);
			JSONObject mJSONObjectAll = (JSONObject) mJSONObject.get("invite");
			String status = mJSONObjectAll.getString("status");
			// Success stores the reply's latestApplyTs under this invitation id before posting
			// MSG_LAUNCH_SUCCESSFULLY. The other listed statuses each post a toast; any other
			// status posts nothing besides closing progress.
			if ("4300".equals(status)) {// 发起活动成功
				String latestApplyTs = mJSONObjectAll.getString("latestApplyTs");
				ActivityInfoHelper.setApplyingUsrListTs(mActivity, mUserPhone, ivitationId, latestApplyTs);// 将本地缓存的时间戳设为服务器返回的最新时间戳
				myHandler.sendEmptyMessage(MSG_LAUNCH_SUCCESSFULLY);
			} else if ("4306".equals(status)) {// 这个时间你好像已经有安排了呢
				Message message = new Message();
				message.what = MSG_TOAST;
				message.obj = "这个时间你好像已经有安排了呢";
				myHandler.sendMessage(message);
			} else if ("4305".equals(status)) {
				Message message = new Message();
				message.what = MSG_TOAST;
				message.obj = mActivity.getString(R.string.activity_limited);
				myHandler.sendMessage(message);
			} else if ("4310".equals(status)) {
				Message message = new Message();
				message.what = MSG_TOAST;
				message.obj = mActivity.getString(R.string.activity_forbidden);
				myHandler.sendMessage(message);
			} else if ("4301".equals(status)) {// 敏感词
				Message message = new Message();
				message.what = MSG_TOAST;
				message.obj = mActivity.getString(R.string.limited_words);
				myHandler.sendMessage(message);
			}
		} catch (Exception e) {
		} finally {
			myHandler.sendEmptyMessage(MSG_CLOSE_PROGRESS);
		}
	}

	// 日期选择str
	private String getSelectedDate() {
		// Formats the chosen day as yyyyMMdd for the "date" parameter; an unset index gives "".
		String selectedDateStr = "";
		switch (selectedDate) {
		case 0:
			selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date0.getTime());
			break;
		case 1:
			selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date1.getTime());
			break;
		case 2:
			selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date2.getTime());
			break;
		case 3:
			selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date3.getTime());
			break;
		case 4:
			selectedDateStr = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date4.getTime());
			break;
		}
		return selectedDateStr;
	}

	/**
	 * Decides the study-specific messages and the "eventflag" parameter; it is independent of
	 * which show method was called.
	 */
	private int eventFlag = MyActivityInfo.EVENT_FLAG_COMMON;

	public void setEventFlag(int eventFlag) {
		this.eventFlag = eventFlag;
	}

	/**
	 * Stores the height difference seen while the keyboard is hidden; the constructor and
	 * onMyKeyboardShow subtract it as the baseline.
	 */
	private void onMyKeyboardHide(int heightDifference) {
		try {
			ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
		} catch (Exception e) {
		}
	}

	/**
	 * Clamps the reported height to at least 0.4 × screenWidth, then updates keyBoardBlockH and
	 * the stored keyboard height. Example: at 1080 px wide, a report of 300 becomes 432; with a
	 * 100 px hidden baseline and no extra length, the block height is 332.
	 */
	private void onMyKeyboardShow(int heightDifference) {
		try {
			heightDifference = Math.max(heightDifference, (int) (screenWidth * 0.4f));
			int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
			keyBoardBlockH = heightDifference - keyBoardHideH + softInputExtraLengthOfXiaomi;
			ParamsUtil.setKeyBoardHeight(mActivity, heightDifference);
		} catch (Exception e) {
		}
	}

	private class MyKeyboardStateObserver implements OnKeyboardVisibilityListener {
		@Override
		public void onKeyboardShow(int heightDifference) {
			onMyKeyboardShow(heightDifference);
		}

		@Override
		public void onKeyboardHide(int heightDifference) {
			// A "hide" report larger than a quarter of the width is treated as the keyboard still
			// being shown. Example: at 1080 px wide, anything above 270 px updates the shown
			// height instead of the hidden baseline.
			if (heightDifference > (int) (screenWidth * 0.25f)) {
				onMyKeyboardShow(heightDifference);
			} else {
				onMyKeyboardHide(heightDifference);
			}
		}
	}

	/**
	 * Consumes the Enter key once the text already holds maxEnterCount line breaks. IME actions
	 * without a key event return false and keep their default handling.
	 */
	private class MyOnEditorActionListener implements OnEditorActionListener {
		EditText mEditText;
		int maxEnterCount;

		MyOnEditorActionListener(EditText mEditText, int maxEnterCount) {
			this.mEditText = mEditText;
			this.maxEnterCount = maxEnterCount;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean result = false;
			String comment = mEditText.getText().toString();
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				result = (StringUtil.containEnterCount(comment) >= maxEnterCount);
			}
			return result;
		}
	}

	private MyVwTouchListener myVwTouchListener;

	// 快速下滑时关闭对话框
	private class MyVwTouchListener implements OnTouchListener {
		/**
		 * Detects a quick downward swipe with raw screen coordinates, so the offset of the touched
		 * child does not matter. The timestamp and Y position are taken on down and compared on
		 * up.
		 */
		private float downY = 0.0f;
		private float upY = 0.0f;
		private Dialog dialog = null;
		private long touchDownTs;

		MyVwTouchListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDownTs = System.currentTimeMillis();
				downY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				long nowTs = System.currentTimeMillis();
				upY = event.getRawY();
				// Example at 1080 px wide: a finger that moves more than 129.6 px down within 480
				// ms dismisses the bound dialog; slower or shorter moves do nothing.
				if (upY - downY > screenWidth * 0.12f && nowTs - touchDownTs < 480) {
					if (dialog != null)
						dialog.dismiss();
				}
				break;
			}
			// Returning false leaves the event to the view, so taps on options and buttons still
			// work.
			return false;
		}
	}

	/**
	 * Assigned only in showStudyDialog; SelectAgreementListener updates them and is reachable only
	 * from the study form.
	 */
	private View needAgreementFlag;
	private TextView needAgreementTxt;

	/**
	 * Opens a two-choice sheet whose positions match needAgreement: 0 without approval and 1 with
	 * approval. The navigation bar is white while it is shown and restored on dismiss.
	 */
	public class AgreementListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
				mView.setBackgroundResource(R.drawable.dialog_bg12);
				mActivity.setNavigationBarColor(0xFFFFFFFF);

				int containerMT = (int) (screenWidth * 0.100f);
				int containerMB = (int) (screenWidth * 0.120f);

				LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
				ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
				containerParams.setMargins(0, containerMT, 0, containerMB);
				container.setLayoutParams(containerParams);
				final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
				for (int i = 0; i < 2; i++) {
					final int p = (int) (screenWidth * 0.050f);
					final TextView textView = new TextView(mActivity);
					textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					textView.setTextColor(0xFF333333);
					textView.setPadding(0, p, 0, p);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
					textView.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					textView.setLayoutParams(params);
					switch (i) {
					case 0:
						textView.setText(mActivity.getString(R.string.without_agreement));
						break;
					case 1:
						textView.setText(mActivity.getString(R.string.need_agreement));
						break;
					}
					textView.setOnClickListener(new SelectAgreementListener(i, mDialog));
					container.addView(textView);
				}
				mDialog.setContentView(mView);
				class MyDismiss implements OnDismissListener {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mActivity.setNavigationBarColor(0xFFF5F5F5);
					}
				}
				mDialog.setOnDismissListener(new MyDismiss());
				mDialog.setCanceledOnTouchOutside(true);
				mDialog.setCancelable(true);
				mDialog.show();
				Window w = mDialog.getWindow();
				WindowManager.LayoutParams lp = w.getAttributes();
				lp.width = (int) (screenWidth * 1f);
				lp.gravity = Gravity.BOTTOM;
				w.setAttributes(lp);
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
						containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
						container.setLayoutParams(containerParams);
					}
				} catch (Exception e) {
				}
				w.setWindowAnimations(R.style.dialogWindowAnim3);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Dismisses the picker once, then clears its reference so a repeated tap does not dismiss it
	 * again. It stores the choice and swaps the flag drawable and label to match; values other
	 * than 0 and 1 change only needAgreement.
	 */
	private class SelectAgreementListener implements OnClickListener {
		int pos;
		Dialog mDialog;

		SelectAgreementListener(int pos, Dialog mDialog) {
			this.pos = pos;
			this.mDialog = mDialog;
		}

		@Override
		public void onClick(View arg0) {
			try {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				needAgreement = pos;
				if (needAgreement == 0) {
					needAgreementFlag.setBackgroundResource(R.drawable.agree_flag1);
					needAgreementTxt.setText(mActivity.getString(R.string.without_agreement));
				} else if (needAgreement == 1) {
					needAgreementFlag.setBackgroundResource(R.drawable.agree_flag2);
					needAgreementTxt.setText(mActivity.getString(R.string.need_agreement));
				}
			} catch (Exception e) {
			}
		}

	}

}
