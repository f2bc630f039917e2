package com.community.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.community.appointment.MyPoiItem;
import com.pelnoren.subtitle.Save2Local;
import com.selnerel.process.LocationPoiAdapter;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.MyToastUtil;
import com.my.other.ShareUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the state of the share dialog: the chosen topic, the download permission, the location
 * choice and the bitmap being shared.
 */
public class ShareImgDialog {
	
	private CommunityActivity mActivity;

	private Dialog mDialog;

	private ShareUtil mShareUtil;
	
	private int screenWidth;
	
	private TextView topicTxt;
	private String topicContent;
	private int topicColor0, topicColor1;
	private ArrayList<String> topicData;
	private ListView mListView;
	
	
	private EditText editTopicTxt;
	private ImageView deleteTopicBtn;

	
	private ImageButton privateImg;
	private TextView privateTxt;
	private boolean allowDownload = true;

	private Bitmap myBitmap;

	
	/**
	 * Each runnable holds only a weak reference, so a running thread does not keep the dialog
	 * object alive.
	 */
	private static class ScrollHsvRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		public ScrollHsvRunnable(ShareImgDialog mActivity){
			reference = new WeakReference<ShareImgDialog>(mActivity);
		}
		@Override
		public void run() {
			reference.get().handleHsvScroll();
		}
	}
	
	private class MyPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
		Dialog mDialog;
		MyPullToRefreshListener(Dialog dialog){
			mDialog = dialog;
		}
		@Override
    	public void onRefresh(){
			try {
				if(mDialog != null ){
					// Pulling the list to refresh closes the dialog instead of reloading it.
					mDialog.dismiss();
				}
    		} catch (Exception e) {
    		}
    	}
		@Override
		public void onTouchDown() {
		}
		@Override
		public void onTouchMove(MotionEvent event) {
		}
		@Override
		public void onTouchUp() {
		}
		@Override
		public void onStop() {
			
		}
    }
	
	
	private static class Send2CmntyRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		String comment;
		Send2CmntyRunnable(String content, ShareImgDialog mActivity){
			comment = content;
			reference = new WeakReference<ShareImgDialog>(mActivity);
		}
		@Override
		public void run() {
			reference.get().send2Community(comment);
		}
	}
	
	private static class SendVideo2CmntyRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		String comment;
		SendVideo2CmntyRunnable(String content, ShareImgDialog mActivity){
			comment = content;
			reference = new WeakReference<ShareImgDialog>(mActivity);
		}
		@Override
		public void run() {
			reference.get().sendVideo2Community(comment);
		}
	}
	
	
	private static class PutImage2LocalRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		public PutImage2LocalRunnable(ShareImgDialog mActivity){
			reference = new WeakReference<ShareImgDialog>(mActivity);
		}
		@Override
		public void run() {
			reference.get().putImg2Local();
		}
	}
	
	private static class PutVideo2LocalRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		public PutVideo2LocalRunnable(ShareImgDialog mActivity){
			reference = new WeakReference<ShareImgDialog>(mActivity);
		}
		@Override
		public void run() {
			reference.get().putVideo2Local();
		}
	}

	private static class ToggleSoftInputRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		EditText mEditText;
		public ToggleSoftInputRunnable(ShareImgDialog mActivity, EditText editText){
			reference = new WeakReference<ShareImgDialog>(mActivity);
			mEditText = editText;
		}
		@Override
		public void run() {
			reference.get().toggleSoftInput(mEditText);
		}
	}
	
	private static class GetTopicRunnable implements Runnable {
		private WeakReference<ShareImgDialog> reference;
		private String keyword;
		public GetTopicRunnable(ShareImgDialog mActivity, String keyword){
			reference = new WeakReference<ShareImgDialog>(mActivity);
			this.keyword = keyword;
		}
		@Override
		public void run() {
			reference.get().runGetTopic(keyword);
		}	
	}

	private boolean ifShareToNearImgs;
	private String customedDescStr;
	private String costumedAllAddressStr;
	private String city;
	private String district;
	/**
	 * Volatile because the geocode callback writes it and other threads may read it.
	 */
	private volatile String locatedDescStr;
	private double latitude;
	private double longitude;
	private boolean waitingForShowLocationOption;
	private int locationType;
	private String selectPoiIdInGaode;
	
	private ArrayList<MyPoiItem> mData;
	private PullRefreshLinearLayout mPoiListPullLyt;
	private LocationPoiAdapter mPoiAdapter;
	
	private class MyOnGeocodeSearchListener implements
			GeocodeSearch.OnGeocodeSearchListener {

		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
			try {						
				try {
					// strip the province, city, district and township prefixes from the formatted address
					RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
					// Strips the province, city, district and township prefixes in that order,
					// each tested against what the previous step left. A prefix is cut only when
					// the address is strictly longer than it, so an address equal to a prefix is
					// never emptied. For example, address "ABCDE" with province "AB" and city "C"
					// becomes "DE".
					locatedDescStr = regeocodeAddress.getFormatAddress();
					if(!locatedDescStr.isEmpty()){
						if(locatedDescStr.length() > regeocodeAddress.getProvince().length() 
								&& regeocodeAddress.getProvince().equals(locatedDescStr.subSequence(0, regeocodeAddress.getProvince().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getProvince().length(), locatedDescStr.length());
						}
						
						if(locatedDescStr.length() > regeocodeAddress.getCity().length() 
								&& regeocodeAddress.getCity().equals(locatedDescStr.subSequence(0, regeocodeAddress.getCity().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getCity().length(), locatedDescStr.length());					
						}
						
						if(locatedDescStr.length() > regeocodeAddress.getDistrict().length() 
								&& regeocodeAddress.getDistrict().equals(locatedDescStr.subSequence(0, regeocodeAddress.getDistrict().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getDistrict().length(), locatedDescStr.length());					
						}
						
						if(locatedDescStr.length() > regeocodeAddress.getTownship().length() 
								&& regeocodeAddress.getTownship().equals(locatedDescStr.subSequence(0, regeocodeAddress.getTownship().length()))){
							locatedDescStr = locatedDescStr.substring(regeocodeAddress.getTownship().length(), locatedDescStr.length());					
						}			
					}
				} catch (Exception e) {
					// Any failure while trimming, such as a missing address part, leaves the
					// description empty rather than half trimmed.
					locatedDescStr = "";
				}	
				
				try {
					// Descriptions longer than 20 characters are discarded and left empty.
					if(locatedDescStr.length() > 20)locatedDescStr = "";
				} catch (Exception e) {
					
				}			
				
				// The location options dialog opens here only if it was requested before this
				// result arrived.
				if(waitingForShowLocationOption){
					showLocationOptionsDialog();		
				}
			} catch (Exception e) {
			}
		}
	}
	
	private class MyOnPoiSearchListener implements PoiSearch.OnPoiSearchListener {
		private String searchKey;
		
		MyOnPoiSearchListener(String key){
			searchKey = key;
		}
		
		@Override
		public void onPoiItemSearched(PoiItem poiItem, int rCode) {
		}
		
		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			try {						
				// Clears the old results first, so a search with no usable POIs leaves the list
				// empty.
				mData.clear();		
				ArrayList<PoiItem> tempPoiResults = result.getPois();
				for (PoiItem poiItem : tempPoiResults) {
					String keyWord = poiItem.getSnippet();
					String title = poiItem.getTitle();
					String cityName = poiItem.getCityName();
					// Keeps only POIs that have both a snippet and a title and whose city name
					// equals the current city.
					if (keyWord != null && !keyWord.isEmpty()
							&& title != null && !title.isEmpty()
							&& city.equals(cityName)) {
				
						MyPoiItem myPoiItem = new MyPoiItem();						
						myPoiItem.setPoiIdGaode(poiItem.getPoiId());
						myPoiItem.setSnippet(keyWord);
						myPoiItem.setTitle(title);
						myPoiItem.setLatLonPoint(poiItem.getLatLonPoint());
						myPoiItem.setDistance(poiItem.getDistance());
						myPoiItem.setTypeCode(poiItem.getTypeCode());
						
						mData.add(myPoiItem);		
					}
				}	
				mPoiAdapter.notifyDataSetChanged();
				
				// An empty result hides the list with INVISIBLE, which keeps its layout space.
				// Otherwise the list is shown and scrolled back to the first item.
				if(mData.size() == 0){
					mPoiListPullLyt.setVisibility(View.INVISIBLE);
				}else{
					mPoiListPullLyt.setVisibility(View.VISIBLE);
					mListView.setSelection(0);
				}
			} catch (Exception e2) {
			}	
		}	
	}
	
	private class MyOnLocationEditorActionListener implements TextView.OnEditorActionListener{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Consumes the Enter key so the editor does not run its default action for it.
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { 
				return true; 
			} 
					
			return false;
		}	
	}
	
	private class MyPoiTouchListener implements View.OnTouchListener {
		Window window;
		
		MyPoiTouchListener(Window w){
			window = w;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer index bits, so a down event still matches ACTION_DOWN.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:{
					try {
						// following are to hide the keyboard if you touch poi dialog
						InputMethodManager imm = (InputMethodManager) mActivity
								.getApplicationContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(window.getDecorView()
								.getWindowToken(), 0);					
					} catch (Exception e) {
					}	
				}
				break;
			}
					
			// Returns false so the touch still reaches the touched view after the keyboard is
			// hidden.
			return false;
		}	
	}
	
	
	private final class MyTopicViewHolder{
		LinearLayout lyt;	
		TextView txtVw;
		View end;
	}
	
	private class TopicAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return topicData.size();
		}

		@Override
		public Object getItem(int position) {
			return topicData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				String s = topicData.get(position);

				MyTopicViewHolder holder;
				// A recycled row already carries its holder, which is stored in the tag when the
				// row is first built.
				if (convertView != null){
					holder = (MyTopicViewHolder) convertView.getTag();
				}else{
					holder = new MyTopicViewHolder();
					try {
						convertView = (LayoutInflater.from(mActivity)).inflate(R.layout.listview_item_topic, null);
						
						holder.lyt = (LinearLayout)convertView.findViewById(R.id.listvw_item_topic_lyt);						
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)holder.lyt.getLayoutParams();
						// All sizes scale with screen width. With a width of 1080 this gives a top
						// margin of 86px and a bottom margin of 21px.
						lp.setMargins(0, (int)(0.08f*screenWidth), 0, (int)(0.02f*screenWidth));
						holder.lyt.setLayoutParams(lp);	
						
						int iSize = (int)(0.026f*screenWidth);
						View imgVw = (View)holder.lyt.findViewById(R.id.listvw_item_topic_icon);						
						ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)imgVw.getLayoutParams();
				        p.width = iSize;
				        p.height = iSize;
						p.setMargins((int)(0.045f*screenWidth), 0, 0, 0);
						imgVw.setLayoutParams(p);
						imgVw.setAlpha(0.8f);	
						imgVw.setVisibility(View.GONE);
												
						int txtPadding = (int)(0.04f*screenWidth);
						holder.txtVw = (TextView)holder.lyt.findViewById(R.id.listvw_item_topic_txt);
						float txtSize;
						// appTxtSize values 1, 2 and 3 choose a size; any other value gets the
						// largest. With a width of 1080 the sizes are 32.4, 34.56, 36.72 and 39.96
						// px.
						if(MyApplication.appTxtSize == 1){
							txtSize = 0.03f*screenWidth;
						}else if(MyApplication.appTxtSize == 2){
							txtSize = 0.032f*screenWidth;
						}else if(MyApplication.appTxtSize == 3){
							txtSize = 0.034f*screenWidth;
						}else{
							txtSize = 0.037f*screenWidth;
						}
						// COMPLEX_UNIT_PX makes the value raw pixels, so it is not scaled again by
						// the system font setting.
						holder.txtVw.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
						holder.txtVw.setPadding((int)(0.05f*screenWidth), txtPadding, 
								(int)(0.05f*screenWidth), txtPadding);
						holder.txtVw.setTextColor(-10066330);
						
		        		holder.end = convertView.findViewById(R.id.listvw_item_topic_end);
						p = (ViewGroup.MarginLayoutParams) holder.end.getLayoutParams();
				        // The spacer is half a screen width high. It is shown only under the last
				        // row, and only when there is more than one row.
				        p.height = (int)(0.5f*screenWidth);
				        holder.end.setLayoutParams(p);
				        
						convertView.setTag(holder);
					} catch (Exception e) {
						return convertView;
					}	
				}
				
				if(position == (topicData.size() - 1) && (position > 0)){
					holder.end.setVisibility(View.VISIBLE);
				}else{
					holder.end.setVisibility(View.GONE);
				}
				
				holder.txtVw.setText(s);	
		
				// The listener is rebuilt on every bind so a recycled row sends its current topic,
				// not an old one.
				holder.txtVw.setOnClickListener(new TopicItemClickListener(s));
				
				return convertView;
			} catch (Exception e) {
				return convertView;
			}
		}
	}
	
	private class TopicItemClickListener implements View.OnClickListener{
		String topic;

		TopicItemClickListener(String t){
			topic = t;
		}
		
		@Override
		public void onClick(View v) {
			try {
				editTopicTxt.setText(topic);
				// Puts the cursor after the inserted topic.
				editTopicTxt.setSelection(topic.length());
			} catch (Exception e) {
			}
		}	
	}
	
	private class MyTopicListener implements View.OnClickListener{
		Dialog dialog;

		MyTopicListener(Dialog d){
			dialog = d;
		}
		
		@Override
		public void onClick(View v) {
			try {
				String edittingContent;
				switch (v.getId()) {
				case R.id.dialog_edit_my_topic_confirm_btn: {
					new VibratorUtil(mActivity).startVibrator();
					edittingContent = editTopicTxt.getEditableText()
							.toString().trim();
					// The input is trimmed first. Empty input clears the topic and restores the
					// placeholder. Input with emoji shows a toast and keeps the dialog open. Any
					// other input becomes the topic.
					if (edittingContent.isEmpty()) {
						topicContent = "";
						topicTxt.setText(mActivity.getString(R.string.click_and_add_topic));
						topicTxt.setTextColor(topicColor0);
						dialog.dismiss();
						dialog = null;
					} else if (EmojiUtil.isContainEmoji(edittingContent)) {
						MyToastUtil.showToast(mActivity,
								"\u8bf7\u52ff\u5305\u542b\u7279\u6b8a\u5b57\u7b26",
								screenWidth);
					} else {
						topicContent = edittingContent;
						topicTxt.setText(topicContent);
						topicTxt.setTextColor(topicColor1);
						dialog.dismiss();
						dialog = null;
					}
				}
					break;
				case R.id.dialog_edit_my_topic_hide_btn: {
					new VibratorUtil(mActivity).startVibrator();
					dialog.dismiss();
					dialog = null;
				}
				}
			} catch (Exception e) {
			}	
		}	
	}
	
	private class MyTopicPullToRefreshListener implements PullRefreshLinearLayout.PullToRefreshListener{
		private Dialog dialog;
		
		MyTopicPullToRefreshListener(Dialog d){
			dialog = d;
		}
		
		@Override
		public void onRefresh(){
			
		}
		
		@Override
		public void onTouchDown() {
			hideInput();
		}

		@Override
		public void onTouchMove(MotionEvent event) {
			hideInput();
		}

		@Override
		public void onTouchUp() {
		}

		@Override
		public void onStop() {
		}
	
		/**
		 * Hides the keyboard only when it is showing, using the topic dialog's window token.
		 */
		private void hideInput(){
			try {
				if(SoftInputUtil.isSoftShowing(mActivity)){
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(
	                        Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
				}
			} catch (Exception e) {
			}
		}	
    }
	
	private class TopicEditChangedListener implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			String content = editTopicTxt.getEditableText().toString();
			if(content.isEmpty()){
				// Each edit starts a new lookup thread. Cleared text searches with an empty
				// keyword and hides the delete button (0); other text shows it (1).
				new Thread(new GetTopicRunnable(ShareImgDialog.this, "")).start();
				ViewAnimUtil.animAppearOrHide(mActivity, deleteTopicBtn, 0);		
			}else{
				new Thread(new GetTopicRunnable(ShareImgDialog.this, content)).start();	
				ViewAnimUtil.animAppearOrHide(mActivity, deleteTopicBtn, 1);		
			}
		}
		
	}
	
	private class PrivateListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			try {
				// toggles whether others may download the shared image
				if(allowDownload){
					allowDownload = false;
					privateImg.setBackgroundResource(R.drawable.not_allow_download_flag);
					privateTxt.setTextColor(-578259115);
				}else{
					allowDownload = true;
					privateImg.setBackgroundResource(R.drawable.select_ring);
					privateTxt.setTextColor(-5723992);
				}
			} catch (Exception e) {
			}
		}
	}
	
	private class ShareBtnListener implements View.OnClickListener{
		int position;
		
		ShareBtnListener(int p){
			position = p;
		}
		
		@Override
		public void onClick(View v) {
			try {
				// 0 saves the bitmap locally and 1 opens the image with words view. 2 and 3 call
				// shareImgToWechat with 0 and 1, and 4 shares to QQ. Other positions do nothing.
				switch (position) {
				case 0:
					new Save2Local(screenWidth, mActivity).saveMyImageWork(myBitmap, 11, screenWidth);
					break;
				case 1:
					showImgWithWordView();
					break;
				case 2:
					mShareUtil.shareImgToWechat(myBitmap, 0);
					break;
				case 3:
					mShareUtil.shareImgToWechat(myBitmap, 1);
					break;
				case 4:
					mShareUtil.shareToQQ(myBitmap);
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		}
	}
	
	public interface ShareImgListener{
		void changedImgList(CopyOnWriteArrayList<String> imgList);
	}
	
	/**
	 * Carries the chosen location out of the dialog. The -1 and empty defaults are always replaced
	 * by the constructor.
	 */
	public class ShareLocationInfo{
		public int locationType = -1;
		public String city = "";
		public String district = "";
		public String costumedAllAddressStr = "";
		public String customedDescStr = "";
		public String selectPoiIdInGaode = "";
		
		public ShareLocationInfo(int locationType, String city, String district, String costumedAllAddressStr,
				String customedDescStr, String selectPoiIdInGaode){
			this.locationType = locationType;
			this.city = city;
			this.district = district;
			this.costumedAllAddressStr = costumedAllAddressStr;
			this.customedDescStr = customedDescStr;
			this.selectPoiIdInGaode = selectPoiIdInGaode;
		}
	}
	
	/**
	 * Carries whether the image goes to the nearby feed, with the coordinates to use for it.
	 */
	public class ShareNearbyInfo{
		public boolean ifShareToNearImgs = true;
		public double latitude = 0.0;
		public double longitude = 0.0;
		
		public ShareNearbyInfo(boolean ifShareToNearImgs, double latitude, double longitude){
			this.ifShareToNearImgs = ifShareToNearImgs;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}
	
}
