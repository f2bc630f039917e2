/*
 * Shows a bottom dialog where the user picks a province and then one of its cities from two
 * side-by-side lists, or marks the address as secret, and then sends the choice to the server.
 * showEditLocationDialog builds the views and sizes them from the screen width. Taps on list rows
 * and on the secrecy button change the shared provincePos and cityPos fields and refresh both
 * adapters, which draw the check mark from those fields. The confirm button turns the two
 * positions into province, city and address strings, and a worker thread sends them. The result
 * comes back through UpdateHandler, and on success the caller's UpdateListener receives the three
 * strings.
 */
package com.community.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.community.other.ProvincesAndCities;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.MyAppSecurityUtil;
import com.my.other.MyNetWorkUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class EditMyAddressDialog {
    private CommunityActivity mActivity;
    private String myPhoneStr;
    private int screenWidth;
    private int navigationBarH;
    private int provinceLytWidth;
    private int cityLytWidth;
    private int provincePos = -1;//选择省份的position。-1：默认，-2：保密，>=0：选中的具体省份。
    /**
     * Stays 0 until a province is tapped, goes back to 0 for each new province, and becomes -2
     * when the address is kept secret; together with provincePos it decides what the confirm
     * button sends.
     */
    private int cityPos = 0;//选择城市的position。
    private ImageView secretFlag;
    private PullRefreshLinearLayout mPullLyt1;
    private ListView mListView2;
    private PullRefreshLinearLayout mPullLyt2;
    private ProvinceAndCityAdapter mProvinceAdapter = null;
    private ProvinceAndCityAdapter mCityAdapter = null;
    /**
     * On confirm this is compared with the built address, and when the two are equal no request is
     * sent.
     */
    private String oldAddress = "";
    private TextView resultTxt;
    private float itemTxtSize;
    /**
     * Created in the constructor with no Looper argument, so it handles messages on the thread
     * that constructs this object; the worker thread reports its result through it.
     */
    private UpdateHandler mUpdateHandler;
    /**
     * These three start empty and are written by the confirm handler before the worker starts; the
     * worker reads them to build the request, and the handler passes them to the listener.
     */
    private String province = "";
    private String city = "";
    private String address = "";
    private UpdateListener mUpdateListener = null;

    public EditMyAddressDialog(CommunityActivity activity, int screenWidth, String oldAddress) {
        mActivity = activity;
        this.screenWidth = screenWidth;
        myPhoneStr = mActivity.mUserPhone;
        this.oldAddress = oldAddress;
        navigationBarH = mActivity.navigationBarH;
        mUpdateHandler = new UpdateHandler();
        // Row text scales with screen width according to appTxtSize; for example, width 1080 with
        // appTxtSize 2 gives 1080 × 0.032 = 34.56 px, and any value other than 1, 2 or 3 uses the
        // 0.035 factor.
        itemTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.03F :
                MyApplication.appTxtSize == 2 ?
                        screenWidth * 0.032F :
                        MyApplication.appTxtSize == 3 ?
                                screenWidth * 0.034F :
                                screenWidth * 0.035F;
    }

    @SuppressLint("NewApi")
    public void showEditLocationDialog() {
        // The global flag keeps a second dialog from opening while one is showing; it is set here,
        // and the only later step is a timer task scheduled at the end of this method.
        if (!MyApplication.isShowingDialog) {

            MyApplication.isShowingDialog = true;
            // The navigation bar takes a light colour while the dialog is open, and MyDismiss sets
            // a different colour when it closes.
            mActivity.setNavigationBarColor(0xFFFCFCFC);
            View mView = mActivity.getLayoutInflater().inflate(R.layout.dialog_edit_my_address, null);

            float btnTxtSize1 = MyApplication.appTxtSize == 1 ? screenWidth * 0.03F : MyApplication.appTxtSize == 2 ?
                    screenWidth * 0.032F : MyApplication.appTxtSize == 3 ?
                    screenWidth * 0.034F :
                    screenWidth * 0.035F;

            RelativeLayout resultContainerLyt = (RelativeLayout) mView.findViewById(R.id.dialog_edit_my_address_result_container);

            // The result line uses a slightly larger size than the secrecy button; at width 1080
            // with appTxtSize 1 that is 34.56 px against 32.4 px.
            float btnTxtSize2 = MyApplication.appTxtSize == 1 ? screenWidth * 0.032F : MyApplication.appTxtSize == 2 ?
                    screenWidth * 0.0335F : MyApplication.appTxtSize == 3 ?
                    screenWidth * 0.035F :
                    screenWidth * 0.036F;
            resultTxt = (TextView) resultContainerLyt.findViewById(R.id.dialog_edit_my_address_result_txt);
            resultTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize2);
            resultTxt.setText(mActivity.getString(R.string.select_my_address));
            resultTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            resultTxt.setPadding(0, (int) (screenWidth * 0.095F), 0, (int) (screenWidth * 0.025F));
            resultTxt.setTextColor(0x99000000);
            RelativeLayout secrecyLyt = (RelativeLayout) mView.findViewById(R.id.dialog_edit_my_address_in_secrecy_lyt);
            ViewGroup.MarginLayoutParams secrecyLytParams = (ViewGroup.MarginLayoutParams) secrecyLyt.getLayoutParams();
            secrecyLytParams.height = (int) (screenWidth * 0.13F);
            secrecyLyt.setLayoutParams(secrecyLytParams);
            int secretFlagL = (int) (screenWidth * 0.05F);
            int secretFlagML = (int) (screenWidth * 0.416F);
            secretFlag = (ImageView) secrecyLyt.findViewById(R.id.dialog_edit_my_address_in_secrecy_img);
            ViewGroup.MarginLayoutParams secretFlagParams = (ViewGroup.MarginLayoutParams) secretFlag.getLayoutParams();
            secretFlagParams.width = secretFlagL;
            secretFlagParams.height = secretFlagL;
            secretFlagParams.leftMargin = secretFlagML;
            secretFlag.setLayoutParams(secretFlagParams);
            Button secrecyBtn = (Button) secrecyLyt.findViewById(R.id.dialog_edit_my_address_in_secrecy_btn);
            secrecyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTxtSize1);
            secrecyBtn.setOnClickListener(new KeepPrivacyListener());
            // Both list panes and both lists use this height, 80% of the screen width, so at width
            // 1080 they are 864 px tall.
            int listviewContainerLytH = (int) (screenWidth * 0.8F);
            RelativeLayout listviewContainerLyt = (RelativeLayout) mView.findViewById(R.id.dialog_edit_my_address_listview_container);
            ViewGroup.MarginLayoutParams listviewContainerLytParams = (ViewGroup.MarginLayoutParams) listviewContainerLyt.getLayoutParams();
            listviewContainerLytParams.height = listviewContainerLytH;
            listviewContainerLyt.setLayoutParams(listviewContainerLytParams);
            // Each pane is half the screen wide, and cityLytWidth is also the distance used by the
            // hide and show animations of the city pane.
            provinceLytWidth = (int) (screenWidth * 0.5F);
            cityLytWidth = (int) (screenWidth * 0.5F);
            mPullLyt1 = (PullRefreshLinearLayout) listviewContainerLyt.findViewById(R.id.dialog_edit_my_address_pull_lyt1);
            mPullLyt1.setHeadMode(2, screenWidth);
            ViewGroup.MarginLayoutParams mPullLyt1Params = (ViewGroup.MarginLayoutParams) mPullLyt1.getLayoutParams();
            mPullLyt1Params.width = provinceLytWidth;
            mPullLyt1.setLayoutParams(mPullLyt1Params);
            mPullLyt2 = (PullRefreshLinearLayout) listviewContainerLyt.findViewById(R.id.dialog_edit_my_address_pull_lyt2);
            mPullLyt2.setHeadMode(2, screenWidth);
            ViewGroup.MarginLayoutParams mPullLyt2Params = (ViewGroup.MarginLayoutParams) mPullLyt2.getLayoutParams();
            mPullLyt2Params.width = cityLytWidth;
            mPullLyt2.setLayoutParams(mPullLyt2Params);
            // 初始化省份/地区
            ProvincesAndCities mProvincesAndCities = new ProvincesAndCities();
            // The province list is loaded once here, while the city adapter starts empty and is
            // filled only when a province row is tapped.
            mProvinceAdapter = new ProvinceAndCityAdapter(mProvincesAndCities.getProvinceList(), 0);
            ListView mListView1 = (ListView) mPullLyt1.findViewById(R.id.dialog_edit_my_address_listview1);
            mListView1.setDividerHeight(0);
            mListView1.setAdapter(mProvinceAdapter);
            ViewGroup.MarginLayoutParams mListView1Params = (ViewGroup.MarginLayoutParams) mListView1.getLayoutParams();
            mListView1Params.height = listviewContainerLytH;
            mListView1.setLayoutParams(mListView1Params);
            mListView1.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt1));
            mCityAdapter = new ProvinceAndCityAdapter(new ArrayList<String>(), 1);
            mListView2 = (ListView) mPullLyt2.findViewById(R.id.dialog_edit_my_address_listview2);
            mListView2.setDividerHeight(0);
            mListView2.setAdapter(mCityAdapter);
            ViewGroup.MarginLayoutParams mListView2Params = (ViewGroup.MarginLayoutParams) mListView2.getLayoutParams();
            mListView2Params.height = listviewContainerLytH;
            mListView2.setLayoutParams(mListView2Params);
            mListView2.setOnScrollListener(new MyOnScrollBufferAnimListener(mPullLyt2));
            int confirmBtnPW = (int) (screenWidth * 0.045F);
            int confirmBtnPH = (int) (screenWidth * 0.03F);
            TextView confirmBtn = (TextView) mView.findViewById(R.id.dialog_edit_my_address_btn_confirm);
            ViewGroup.MarginLayoutParams confirmBtnParams = (ViewGroup.MarginLayoutParams) confirmBtn.getLayoutParams();
            confirmBtnParams.setMargins(0, (int) (screenWidth * 0.077F), 0, (int) (screenWidth * 0.088F));
            confirmBtn.setLayoutParams(confirmBtnParams);
            confirmBtn.setPadding(confirmBtnPW, confirmBtnPH, confirmBtnPW + 4, confirmBtnPH + 4);
            confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.032F);
            confirmBtn.setAlpha(0.8f);
            confirmBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The content view, dismiss listener and cancel behaviour are all set before show(),
            // and tapping outside or pressing back closes the dialog without sending anything.
            final Dialog dialog = new Dialog(mActivity, R.style.bottom_dialog);
            dialog.setContentView(mView);
            class MyDismiss implements DialogInterface.OnDismissListener {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mActivity.setNavigationBarColor(0xFFE8E8E8);
                }
            }
            dialog.setOnDismissListener(new MyDismiss());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The window is forced to the full screen width passed to the constructor.
            lp.width = screenWidth;
            window.setAttributes(lp);
            lp.gravity = Gravity.BOTTOM;
            try {
                // From Lollipop on, the window draws behind a translucent navigation bar, so the
                // bottom margin of the confirm button grows by navigationBarH; for example, width
                // 1080 with a 126 px bar gives 95 + 126 = 221 px.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    // keep the confirm button above the translucent navigation bar
                    confirmBtnParams.setMargins(0, (int) (screenWidth * 0.077F),
                            0, (int) (screenWidth * 0.088F) + navigationBarH);
                    confirmBtn.setLayoutParams(confirmBtnParams);
                }
            } catch (Exception e) {
            }
            window.setWindowAnimations(R.style.dialogWindowAnim3);
            // The listener keeps the dialog so it can dismiss it itself, depending on the
            // selection and the network state.
            confirmBtn.setOnClickListener(new UpdateInfoListener(dialog));
            MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333);
        }
    }

    /**
     * Must be set before a successful update is handled, or the new address reaches only the
     * server and no caller is told.
     */
    public void setUpdateListener(UpdateListener listener) {
        mUpdateListener = listener;
    }

    /**
     * Marks the address as secret by setting both positions to -2, so no province row matches and
     * the check mark shows on the secrecy row instead; the city pane is animated out, and its list
     * is reset when the animation ends.
     */
    private class KeepPrivacyListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            resultTxt.setText(mActivity.getString(R.string.keep_privacy_of_my_address));
            ViewAnimUtil.hideMyAlnum(mPullLyt2, cityLytWidth, new OnHideCityAnimListener(), 1, 255);
            provincePos = -2;
            cityPos = -2;
            mProvinceAdapter.notifyDataSetChanged();
            secretFlag.setVisibility(View.VISIBLE);

        }
    }

    private class OnHideCityAnimListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The scroll to the top is posted to the list's queue so it runs after the current
            // frame, and the pane starts at its first city when shown again.
            mListView2.post(new Runnable() {
                @Override
                public void run() {
                    mListView2.setSelection(0);
                }
            });
            // Refreshing the city adapter with cityPos at -2 clears its check mark, because no row
            // position is negative.
            cityPos = -2;
            mCityAdapter.notifyDataSetChanged();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * One instance is bound to each row; flag says whether pos indexes the province list or the
     * city list of the selected province.
     */
    private class MyProvinceAndCityListener implements View.OnClickListener {
        private int pos;
        private int flag; //0:省份  1:地区城市

        MyProvinceAndCityListener(int position, int flag) {
            pos = position;
            this.flag = flag;
        }

        @Override
        public void onClick(View view) {
            try {
                if (flag == 0) {
                    // Tapping the row that is already selected does nothing, not even a vibration.
                    if (provincePos != pos) {
                        new VibratorUtil(mActivity).startVibrator();
                        ProvincesAndCities mProvincesAndCities = new ProvincesAndCities();
                        provincePos = pos;
                        mProvinceAdapter.notifyDataSetChanged();
                        // A new province always starts on its first city, so the result text and
                        // any later confirm use city 0 until another city is tapped; for example,
                        // tapping province row 3 gives provincePos 3, cityPos 0, and the text of
                        // province 3, a space and its first city.
                        cityPos = 0;
                        mCityAdapter.setData(mProvincesAndCities.getCityList(provincePos));
                        mCityAdapter.notifyDataSetChanged();
                        // Brings the city pane back in case the secrecy button hid it, and hides
                        // the secrecy check mark because a real place is now chosen.
                        ViewAnimUtil.showMyAlnum(mPullLyt2, cityLytWidth, null, 2);
                        secretFlag.setVisibility(View.INVISIBLE);
                        resultTxt.setText(new StringBuilder(String.valueOf(mProvincesAndCities.getProvinceList().get(provincePos))).
                                append(" ").append(mProvincesAndCities.getCityList(provincePos).get(0)).toString());

                        // The new city list starts scrolled to the top, and the pull layout is
                        // reset to match.
                        mListView2.setSelection(0);
                        mPullLyt2.refreshPull();
                    }
                } else if (flag == 1) {
                    // The city list is looked up through provincePos, so the result text always
                    // pairs the tapped city with the province whose cities are listed.
                    if (cityPos != pos) {
                        new VibratorUtil(mActivity).startVibrator();
                        ProvincesAndCities mProvincesAndCities = new ProvincesAndCities();
                        cityPos = pos;
                        mCityAdapter.notifyDataSetChanged();
                        resultTxt.setText(new StringBuilder(String.valueOf(mProvincesAndCities.getProvinceList().get(provincePos))).
                                append(" ").append(mProvincesAndCities.getCityList(provincePos).get(cityPos)).toString());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Converts the selection state into the values to send, then either closes the dialog or
     * starts the network update.
     */
    private class UpdateInfoListener implements View.OnClickListener {
        Dialog dialog;

        UpdateInfoListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // The untouched state (-1, 0) means nothing was picked, so the dialog just closes.
            if (provincePos == -1 && cityPos == 0) {
                dialog.dismiss();
            } else {
                try {
                    ProvincesAndCities mProvincesAndCities = new ProvincesAndCities();
                    // A secret choice stores the same localized string in all three fields, while
                    // a real choice stores the two names and their space-joined address.
                    if (provincePos == -2 && cityPos == -2) {
                        province = city = address = mActivity.getString(R.string.secret);
                    } else if (provincePos >= 0 && cityPos >= 0) {
                        province = mProvincesAndCities.getProvinceList().get(provincePos);
                        city = mProvincesAndCities.getCityList(provincePos).get(cityPos);
                        address = new StringBuilder(String.valueOf(province)).append(" ").append(city).toString();
                    }
                    // A request is sent only when the address has changed and a network is
                    // available; without a network the dialog stays open and shows a toast, so the
                    // user can try again.
                    if (!oldAddress.equals(address)) {
                        if (MyNetWorkUtil.isNetworkAvailable(mActivity)) {
                            dialog.dismiss();
                            // The request runs off the UI thread; province, city and address are
                            // written before start(), so the new thread sees those values.
                            new Thread(new UpdateMyAddressRunnable()).start();
                        } else {
                            MyToastUtil.showToast(mActivity, mActivity.getString(R.string.network_unusable), screenWidth);
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Serves one of the two lists: flag 0 means provinces and 1 means cities, which sets the row
     * indent and which position field marks the selected row.
     */
    private class ProvinceAndCityAdapter extends BaseAdapter {
        private ArrayList<String> mData;
        private int flag;

        ProvinceAndCityAdapter(ArrayList<String> data, int flag) {
            mData = data;
            this.flag = flag;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list shows no rows instead of failing.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Replaces the list without notifying, so callers must call notifyDataSetChanged
         * afterwards.
         */
        public void setData(ArrayList<String> data) {
            mData = data;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            AddressViewHolder holder = null;
            try {
                // Recycled rows keep their child views in the tag, so the sizing below runs only
                // when a row is first inflated.
                if (convertView != null) {
                    holder = (AddressViewHolder) convertView.getTag();
                } else {
                    holder = new AddressViewHolder();
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_address, null);
                    holder.lyt = (RelativeLayout) convertView.findViewById(R.id.listvw_item_address_lyt);
                    ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams) holder.lyt.getLayoutParams();
                    lytParams.height = (int) (screenWidth * 0.1F);
                    holder.lyt.setLayoutParams(lytParams);
                    int addBtnPL = 0;
                    int selectedFlagML = 0;
                    // Province rows are indented more than city rows; at width 1080 the text
                    // starts 270 px in for provinces and 162 px for cities, with the check mark at
                    // 206 px and 103 px.
                    if (flag == 0) {
                        addBtnPL = (int) (screenWidth * 0.25F);
                        selectedFlagML = (int) (screenWidth * 0.191F);
                    } else if (flag == 1) {
                        addBtnPL = (int) (screenWidth * 0.15F);
                        selectedFlagML = (int) (screenWidth * 0.096F);
                    }
                    holder.addBtn = (Button) holder.lyt.findViewById(R.id.listvw_item_address_btn);
                    holder.addBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTxtSize);
                    holder.addBtn.setPadding(addBtnPL, 0, 0, 0);
                    if (flag == 0) {
                        holder.addBtn.setTextColor(0xFF777777);
                    } else if (flag == 1) {
                        holder.addBtn.setTextColor(0xFF777777);
                    }

                    int selectedFlagL = (int) (screenWidth * 0.05F);
                    holder.selectedFlag = (ImageView) holder.lyt.findViewById(R.id.listvw_item_address_img);
                    ViewGroup.MarginLayoutParams selectedFlagParams = (ViewGroup.MarginLayoutParams) holder.selectedFlag.getLayoutParams();
                    selectedFlagParams.width = selectedFlagL;
                    selectedFlagParams.height = selectedFlagL;
                    selectedFlagParams.leftMargin = selectedFlagML;
                    holder.selectedFlag.setLayoutParams(selectedFlagParams);
                    holder.endVw = convertView.findViewById(R.id.listvw_item_address_end);
                    ViewGroup.MarginLayoutParams endVwParams = (ViewGroup.MarginLayoutParams) holder.endVw.getLayoutParams();
                    endVwParams.height = (int) (screenWidth * 0.09F);
                    holder.endVw.setLayoutParams(endVwParams);

                    convertView.setTag(holder);
                }
                String proOrCityName = mData.get(pos);
                // Text, listener and end spacer are rebound only when the row moves to another
                // list or name; holder.flag starts at -10, so a newly inflated row always gets
                // bound.
                if (holder.flag != flag || !holder.addBtn.getText().toString().equals(proOrCityName)) {
                    holder.flag = flag;
                    // Only the last row shows the end spacer, which leaves room below the final
                    // item.
                    if ((pos == getCount() - 1)) {
                        if (holder.endVw.getVisibility() != View.VISIBLE) {
                            holder.endVw.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.endVw.getVisibility() != View.GONE) {
                            holder.endVw.setVisibility(View.GONE);
                        }
                    }
                    holder.addBtn.setText(proOrCityName);
                    holder.addBtn.setOnClickListener(new MyProvinceAndCityListener(pos, flag));
                }
                // Selection is redrawn on every call, because provincePos and cityPos change
                // without any name changing; -1 and -2 match no row, so nothing is marked.
                if (flag == 0) {
                    if (pos == provincePos) {
                        if (holder.selectedFlag.getVisibility() != View.VISIBLE) {
                            holder.selectedFlag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.selectedFlag.getVisibility() != View.INVISIBLE) {
                            holder.selectedFlag.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (flag == 1) {
                    if (pos == cityPos) {
                        if (holder.selectedFlag.getVisibility() != View.VISIBLE) {
                            holder.selectedFlag.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.selectedFlag.getVisibility() != View.INVISIBLE) {
                            holder.selectedFlag.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return convertView;
        }
    }

    /**
     * Cached per row view; flag records which list the row was last bound for, so the adapter can
     * tell when rebinding is needed.
     */
    private final class AddressViewHolder {
        public int flag = -10;
        public RelativeLayout lyt;
        public Button addBtn;
        public ImageView selectedFlag;
        public View endVw;
    }


    /**
     * Runs on the worker thread. The query carries the phone, a key built from it, flag 3, and the
     * province and city URL-encoded as UTF-8, because the names can hold non-ASCII characters.
     */
    private class UpdateMyAddressRunnable implements Runnable {

        @Override
        public void run() {
            try {
                String updateMyInfoSuccessfully = "1100";
                String getUrl = "https://api.example/memory/update_my_info?phone=" +
                        myPhoneStr + "&security=" + MyAppSecurityUtil.createSecurityKey(myPhoneStr) +
                        "&flag=3&province=" + URLEncoder.encode(province, "UTF-8") + "&city=" + URLEncoder.encode(city, "UTF-8");
                // Success requires the reply to equal the expected string exactly; any other reply
                // sends message 1, and so does any exception, which includes a null reply failing
                // on equals.
                String feedBackInfo = GetDataFromServer.getAesStringFromServer(getUrl);
                if (feedBackInfo.equals(updateMyInfoSuccessfully)) {
                    mUpdateHandler.sendEmptyMessage(2);
                } else {
                    mUpdateHandler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                mUpdateHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Handles messages on the thread that built this object: message 1 shows a failure toast, and
     * message 2 passes the sent address, province and city to the listener if one is set.
     */
    private class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    MyToastUtil.showToast(mActivity, mActivity.getString(R.string.update_failed), screenWidth);
                    break;
                case 2:
                    if (mUpdateListener != null) {
                        mUpdateListener.finish(address, province, city);
                    }
            }
        }
    }

    /**
     * Called only after the server accepts the update, with the joined address (or the secret
     * string) and its two parts.
     */
    public interface UpdateListener {
        void finish(String address, String province, String city);
    }

}
