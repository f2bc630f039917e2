/*
 * Feeds a ListView with POI search results, one row per MyPoiItem. Each row comes from the
 * listview_item_poi layout, and every margin, padding and text size is a fraction of the screen
 * width given at construction. getView inflates and sizes a row once and caches its views in a
 * MyHolder on the row's tag. After that it refills the type, tags, title, snippet, distance and
 * trailing spacer for every position it binds. The start point set through setLocation decides at
 * inflation whether a row gets distance views, and recycled rows keep that choice. A tap on a row
 * passes that row's item to the ClickLocationPoiListener.
 */
package com.selnerel.process;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.community.appointment.MyPoiItem;
import com.my.other.NumUtil;
import com.melvitro.memory.R;

import java.util.ArrayList;

//定位搜索listvw控件
public class LocationPoiAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in; getCount, getItem and getView read it directly, so it must
     * not be null, and later edits by the caller are what the rows show.
     */
    private ArrayList<MyPoiItem> mData;
    private Activity mActivity;
    /**
     * Base for every size in getView; for example at 1080 px the title text is 1080 × 0.033 ≈ 35.6
     * px and the row's side margins are (int)(1080 × 0.033) = 35 px.
     */
    private int screenWidth;
    private Dialog mDialog;
    /**
     * 0.0 for both coordinates means no start point. Row setup at inflation needs either
     * coordinate to be non-zero, but filling in the distance needs both to be non-zero.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;

    /**
     * 初始化
     * @param activity 当前activity
     * @param screenW 屏幕宽度
     * @param data 搜索返回对象集
     */
    public LocationPoiAdapter(Activity activity, int screenW, ArrayList<MyPoiItem> data) {
        mActivity = activity;
        screenWidth = screenW;
        mData = data;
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
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    /**
     * 设置起点经纬度
     * @param lat 起点纬度
     * @param lng 起点经度
     */
    public void setLocation(double lat, double lng) {
        // Affects distance setup only for rows inflated after this call; rows that already have
        // distance views get a fresh distance on their next getView.
        latitude = lat;
        longitude = lng;
    }

    /**
     * 创建控件View
     * @param position 位置
     * @param convertView 控件View对象
     * @param parent 父控件
     * @return View 自定义控件
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyHolder holder;
        MyPoiItem mPoiItem = mData.get(position);
        // A recycled row already carries its MyHolder tag and sizing, so only the per-item content
        // further down is refreshed.
        if (convertView != null) {
            holder = (MyHolder) convertView.getTag();
        } else {
            holder = new MyHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_poi, null);

            holder.itemLyt = (RelativeLayout) convertView.findViewById(R.id.listvw_item_poi_lyt);
            int mW = (int) (screenWidth * 0.03f);
            int mW2 = (int) (screenWidth * 0.033f);
            MarginLayoutParams mItemParams = (MarginLayoutParams) holder.itemLyt.getLayoutParams();
            mItemParams.setMargins(mW2, 0, mW2, 0);
            holder.itemLyt.setLayoutParams(mItemParams);

            int MarginItemTxtLytL = (int) (screenWidth * 0.04f);
            int MarginItemTxtLytT = (int) (screenWidth * 0.03f);
            int MarginItemTxtLytB = (int) (screenWidth * 0.07f);
            int MarginItemTxtLytR = (int) (screenWidth * 0.082f);
            int MarginTxtR = (int) (screenWidth * 0.01f);
            int MarginItemTxtLytT2 = (int) (screenWidth * 0.03f);
            int MarginItemTxtLytB2 = (int) (screenWidth * 0.11f);
            int MarginItemTxtLytR2 = (int) (screenWidth * 0.28f);
            holder.txtLyt = (LinearLayout) convertView.findViewById(R.id.listvw_item_poi_txt_lyt);
            MarginLayoutParams mItemTxtLytParams = (MarginLayoutParams) holder.txtLyt.getLayoutParams();
            // Text block margins are left 5.5%, top 3%, right 28% and bottom 11% of the screen
            // width; at 1080 px that is 59, 32, 302 and 118 px.
            mItemTxtLytParams.setMargins((int) (screenWidth * 0.055f), MarginItemTxtLytT2, MarginItemTxtLytR2, MarginItemTxtLytB2);
            holder.txtLyt.setLayoutParams(mItemTxtLytParams);

            holder.titleTxt = (TextView) holder.txtLyt.findViewById(R.id.listvw_item_poi_title_txt);
            // COMPLEX_UNIT_PX makes the size raw pixels, so text scales with screen width and not
            // with the user's font-size setting.
            holder.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
            int limitH7 = (int) (screenWidth * 0.018f);
            int limitH8 = (int) (screenWidth * 0.02f);
            holder.titleTxt.setPadding(limitH7, 0, limitH8, 0);
            holder.titleTxt.setLineSpacing(screenWidth * 0.006f, 1f);
            holder.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.titleTxt.setAlpha(0.77f);

            int poiTypeTPH = (int) (screenWidth * 0.012f);
            int poiTypeTPW = (int) (screenWidth * 0.000f);
            holder.poiTypeTxt = (TextView) holder.txtLyt.findViewById(R.id.listvw_item_poi_type);
            holder.poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            // Horizontal padding is (int)(w × 0) = 0, and the bottom padding is two pixels larger
            // than the top.
            holder.poiTypeTxt.setPadding(poiTypeTPW, poiTypeTPH, poiTypeTPW, poiTypeTPH + 2);
            holder.poiTypeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            holder.detailTxt = (TextView) holder.txtLyt.findViewById(R.id.listvw_item_poi_detail_txt);
            holder.detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            holder.detailTxt.setLineSpacing(screenWidth * 0.018f, 1f);
            int detailLimitH1 = (int) (screenWidth * 0.016f);
            int detailLimitT1 = (int) (screenWidth * 0.018f);
            int detailLimitH2 = (int) (screenWidth * 0.03f);
            holder.detailTxt.setPadding(detailLimitH1, detailLimitT1, detailLimitH2, 0);

            LinearLayout totalTagsLyt = (LinearLayout) holder.txtLyt.findViewById(R.id.listvw_item_poi_tags_total_lyt);
            holder.tagsLyt = (LinearLayout) totalTagsLyt.findViewById(R.id.listvw_item_poi_tags_lyt);
            MarginLayoutParams mItemTagsLytParams = (MarginLayoutParams) holder.tagsLyt.getLayoutParams();
            mItemTagsLytParams.setMargins(0, (int) (screenWidth * 0.018f), 0, (int) (screenWidth * 0.015f));
            holder.tagsLyt.setLayoutParams(mItemTagsLytParams);

            // Either coordinate being non-zero is enough here, so a start of (30.5, 0.0) builds
            // the distance views. The fill step later needs both to be non-zero, so in that case
            // the text is never set.
            if (latitude != 0.0 || longitude != 0.0) {//已设置起点时显示距离
                holder.locationLyt = (LinearLayout) holder.itemLyt.findViewById(R.id.listvw_item_poi_location_lyt);
                holder.locationLyt.setBackgroundColor(Color.TRANSPARENT);
                MarginLayoutParams locationLytParams = (MarginLayoutParams) holder.locationLyt.getLayoutParams();
                locationLytParams.setMargins(0, 0, (int) (screenWidth * 0.025f), 0);
                holder.locationLyt.setLayoutParams(locationLytParams);

                int limitH6 = (int) (screenWidth * 0.02f);
                int limitL6 = (int) (screenWidth * 0.045f);
                int sizeP2 = (int) (screenWidth * 0.008f);
                ImageView locationImg = (ImageView) holder.locationLyt.findViewById(R.id.listvw_item_poi_location_img);
                MarginLayoutParams locationImgParams = (MarginLayoutParams) locationImg.getLayoutParams();
                locationImgParams.height = limitL6;
                locationImgParams.width = limitL6;
                locationImgParams.setMargins(limitH6, limitH6, 0, limitH6);
                locationImg.setLayoutParams(locationImgParams);
                locationImg.setPadding(sizeP2, sizeP2, sizeP2, sizeP2);
                locationImg.setAlpha(0.75f);
                locationImg.setImageResource(R.drawable.location_light);

                holder.locationTxt = (TextView) holder.locationLyt.findViewById(R.id.listvw_item_poi_location_txt);
                holder.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
                int locationTxtLimitH1 = (int) (screenWidth * 0.013f);
                int locationTxtLimitH2 = (int) (screenWidth * 0.026);
                holder.locationTxt.setPadding(locationTxtLimitH1, 0, locationTxtLimitH2, 0);
                holder.locationTxt.setTextColor(0xff999999);

                // Rows inflated without a start point never reach this branch. Their location
                // block keeps the visibility from the layout file and their locationTxt stays
                // null.
                holder.locationLyt.setVisibility(View.VISIBLE);
            }

            holder.endView = convertView.findViewById(R.id.listvw_item_poi_end);
            MarginLayoutParams endViewParams = (MarginLayoutParams) holder.endView.getLayoutParams();
            endViewParams.height = (int) (screenWidth * 0.6f);
            holder.endView.setLayoutParams(endViewParams);
            // The tag is stored last, so a recycled view always hands back a holder that is fully
            // set up.
            convertView.setTag(holder);
        }

        String typeStr = mPoiItem.getType();
        // The type label shows only for recommended items with a non-empty type. The GONE branch
        // is needed because a recycled row may still show the previous item's type.
        if (mPoiItem.getRecommend() && typeStr != null && !typeStr.isEmpty()) {
            holder.poiTypeTxt.setText(typeStr);
            holder.poiTypeTxt.setVisibility(View.VISIBLE);
        } else {
            holder.poiTypeTxt.setVisibility(View.GONE);
        }

        String tags = mPoiItem.getTags();
        if (mPoiItem.getRecommend() && tags != null && !tags.isEmpty()) {
            try {
                // Clears tag chips left over from the item this recycled row showed before.
                holder.tagsLyt.removeAllViews();
                // Tags are split on ';', so "wifi;parking" gives two chips. An inner empty piece,
                // as in "a;;b", still becomes an empty chip, while String.split drops trailing
                // empty pieces.
                String[] tagArray = mPoiItem.getTags().split(";");
                for (String str : tagArray) {
                    // At 1080 px these come to a right margin of 7, a top margin of 9, vertical
                    // padding of 19 and horizontal padding of 28 px per chip.
                    int mW = (int) (screenWidth * 0.007);
                    int pT = (int) (screenWidth * 0.009);
                    int pH = (int) (screenWidth * 0.018);
                    int pW = (int) (screenWidth * 0.026);
                    TextView textView = new TextView(mActivity);
                    LinearLayout.LayoutParams mTxtParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mTxtParam.setMargins(0, pT, mW, 0);
                    textView.setLayoutParams(mTxtParam);
                    textView.setSingleLine();
                    textView.setTextColor(0xff999999);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
                    textView.setText(str);
                    textView.setPadding(pW, pH, pW, pH);
                    textView.setBackgroundResource(R.drawable.poi_tag_bg);
                    textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    holder.tagsLyt.addView(textView);
                }
                holder.tagsLyt.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                // Any failure while building chips hides the whole tag row instead of leaving part
                // of it showing.
                holder.tagsLyt.setVisibility(View.GONE);
            }
        } else {
            holder.tagsLyt.setVisibility(View.GONE);
        }

        holder.titleTxt.setText(mPoiItem.getTitle());
        String str2 = mPoiItem.getSnippet();
        holder.detailTxt.setText(str2);

        // Distance is shown only when both start coordinates are non-zero and the row has its
        // distance views set up.
        if (latitude != 0.0 && longitude != 0.0 && holder.locationTxt != null) {
            LatLonPoint latLng = mPoiItem.getLatLonPoint();
            // Straight-line distance between the start point and the item, cast to int so the
            // fraction is dropped (1234.9 becomes 1234) before NumUtil formats it.
            int distance = (int) (AMapUtils.calculateLineDistance(new LatLng(latitude, longitude), new LatLng(latLng.getLatitude(), latLng.getLongitude())));
            holder.locationTxt.setText(NumUtil.formatDistance(distance));
        }

        // Only the last row shows the spacer, which is 60% of the screen width tall (648 px at
        // 1080). The else branch hides a spacer that a recycled row kept from when it was last in
        // that position.
        if (position == mData.size() - 1) {
            if (holder.endView.getVisibility() != View.VISIBLE) {
                holder.endView.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.endView.getVisibility() != View.GONE) {
                holder.endView.setVisibility(View.GONE);
            }
        }

        // A new listener on each bind ties the tap to this position's item and replaces the
        // listener from the row's previous item.
        holder.itemLyt.setOnClickListener(new ItemClickListener(mPoiItem));
        return convertView;
    }

    /**
     * View构造实例
     */
    private class MyHolder {
        RelativeLayout itemLyt;
        LinearLayout txtLyt;
        TextView titleTxt;
        TextView detailTxt;
        TextView poiTypeTxt;
        LinearLayout tagsLyt;
        /**
         * Set only when the row was inflated with a start point; otherwise both stay null, and
         * getView checks locationTxt before writing the distance.
         */
        LinearLayout locationLyt;
        TextView locationTxt;
        View endView;
    }

    /**
     * 设置Dialog
     * @param mDialog 提示框
     */
    public void setMyDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    /**
     * Optional; if none is set, ItemClickListener does nothing on a tap.
     */
    private ClickLocationPoiListener mClickLocationPoiListener;

    public interface ClickLocationPoiListener {
        void click(MyPoiItem poiItem);
    }

    public void setClickLocationPoiListener(ClickLocationPoiListener listener) {
        mClickLocationPoiListener = listener;
    }

    /**
     * 控件Click监听
     */
    private class ItemClickListener implements View.OnClickListener {
        private MyPoiItem mPoiItem;

        ItemClickListener(MyPoiItem poiItem) {
            mPoiItem = poiItem;
        }

        @Override
        public void onClick(View v) {
            if (mClickLocationPoiListener != null) {
                mClickLocationPoiListener.click(mPoiItem);
            }
        }
    }

    private class LocationClickListener implements View.OnClickListener {
        private MyPoiItem mPoiItem;

        LocationClickListener(MyPoiItem poiItem) {
            mPoiItem = poiItem;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * 控件LongClick监听
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        private MyPoiItem mPoiItem;

        ItemLongClickListener(MyPoiItem poiItem) {
            mPoiItem = poiItem;
        }

        @Override
        public boolean onLongClick(View v) {
            // Copies latitude, longitude, title, snippet and getPoiIdGaode, joined by spaces, to
            // the clipboard. Any exception, for example from a null point or service, is
            // swallowed, so nothing is copied.
            try {
                ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", String.valueOf(mPoiItem.getLatLonPoint().getLatitude()) + " " + mPoiItem.getLatLonPoint().getLongitude() + " " + mPoiItem.getTitle() + " " + mPoiItem.getSnippet() + " " + mPoiItem.getPoiIdGaode());
                cm.setPrimaryClip(mClipData);
            } catch (Exception exception) {

            }
            // Returning false reports the long press as not consumed, so other long-click handling
            // on the view still runs.
            return false;
        }
    }

}
