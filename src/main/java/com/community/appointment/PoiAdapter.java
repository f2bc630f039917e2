/*
 * A list adapter that turns a list of MyPoiItem into cards showing title, address, the distance
 * from the activity's current position and a spacer under the last row, plus a type label and tag
 * chips for recommended items. getView inflates and sizes a row only when no view is recycled,
 * caching its children in a MyHolder kept as the view's tag, and then binds the current item on
 * every call. Tapping a card opens PoiDetailDialog, whose confirm dismisses the dialog given to
 * setMyDialog and passes the item's coordinates to the listener given to setPoiItemListener.
 * Tapping the distance area opens DestinationMapDialog. All sizes scale with the activity's screen
 * width.
 */
package com.community.appointment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.my.other.NumUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

/**
 * POI地点列表类
 */
public class PoiAdapter extends BaseAdapter {
    private CommunityActivity mActivity;
    private int screenWidth;
    /**
     * Backing list, held as passed in; the count, item lookup and last-row test all read it
     * directly.
     */
    private ArrayList<MyPoiItem> mData;
    /**
     * May stay null, in which case confirm in the detail dialog only dismisses mDialog.
     */
    private SubviewAppointmentMap.PoiItemListener mPoiItemListener;

    public PoiAdapter(CommunityActivity ma, ArrayList<MyPoiItem> data) {
        mActivity = ma;
        // Read once here, so every size below follows the width the activity reported at
        // construction.
        screenWidth = ma.screenWidth;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids only stay stable while the list order does not
        // change.
        return i;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        MyHolder h;
        MyPoiItem mPoiItem = mData.get(position);

        // A recycled view already carries a sized holder from an earlier call, so the one-time
        // setup below runs only for freshly inflated rows.
        if (convertView != null) {
            h = (MyHolder) convertView.getTag();
        } else {
            h = new MyHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.listview_item_poi, null);

            h.itemLyt = convertView.findViewById(R.id.listvw_item_poi_lyt);
            int w = (int) (screenWidth * 0.03f);
            int ww = (int) (screenWidth * 0.033f);
            ViewGroup.MarginLayoutParams mlp0 = (ViewGroup.MarginLayoutParams) h.itemLyt.getLayoutParams();
            mlp0.setMargins(ww, 0, ww, 0);
            h.itemLyt.setLayoutParams(mlp0);

            int hh = (int) (screenWidth * 0.04f);
            int tagW = (int) (screenWidth * 0.03f);
            int pppp = (int) (screenWidth * 0.07f);
            int p = (int) (screenWidth * 0.082f);
            int ppp = (int) (screenWidth * 0.01f);

            w = (int) (screenWidth * 0.08f);
            hh = (int) (screenWidth * 0.08f);
            tagW = (int) (screenWidth * 0.28f);
            h.txtLyt = convertView.findViewById(R.id.listvw_item_poi_txt_lyt);
            mlp0 = (ViewGroup.MarginLayoutParams) h.txtLyt.getLayoutParams();
            // With a width of 1080 this gives margins of 59 left, 86 top, 302 right and 86 bottom.
            mlp0.setMargins((int) (screenWidth * 0.055f), w, tagW, hh);
            h.txtLyt.setLayoutParams(mlp0);

            h.titleTxt = h.txtLyt.findViewById(R.id.listvw_item_poi_title_txt);
            // Sizes given in raw pixels follow the screen width, not the user's font scale.
            h.titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.033f);
            h.titleTxt.setPadding((int) (screenWidth * 0.018f), 0, (int) (screenWidth * 0.02f), 0);
            h.titleTxt.setLineSpacing(screenWidth * 0.006f, 1f);
            h.titleTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            h.titleTxt.setAlpha(0.77f);

            w = (int) (screenWidth * 0.012f);
            hh = (int) (screenWidth * 0.0f);
            h.poiTypeTxt = h.txtLyt.findViewById(R.id.listvw_item_poi_type);
            h.poiTypeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            // hh is 0 here, so the label has no side padding; at width 1080, w is 12, giving 12
            // top and 14 bottom.
            h.poiTypeTxt.setPadding(hh, w, hh, w + 2);
            h.poiTypeTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            h.detailTxt = h.txtLyt.findViewById(R.id.listvw_item_poi_detail_txt);
            h.detailTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
            h.detailTxt.setLineSpacing(screenWidth * 0.018f, 1f);
            h.detailTxt.setPadding((int) (screenWidth * 0.016f), (int) (screenWidth * 0.018f), (int) (screenWidth * 0.03f), 0);

            LinearLayout tagLyt = h.txtLyt.findViewById(R.id.listvw_item_poi_tags_total_lyt);
            h.tagsLyt = tagLyt.findViewById(R.id.listvw_item_poi_tags_lyt);
            mlp0 = (ViewGroup.MarginLayoutParams) h.tagsLyt.getLayoutParams();
            mlp0.setMargins(0, (int) (screenWidth * 0.018f), 0, (int) (screenWidth * 0.015f));
            h.tagsLyt.setLayoutParams(mlp0);

            // The location views are looked up for every row; they are shown and filled on bind
            // once a fix exists (a latitude or longitude of exactly 0 counts as none).
            {
                h.locationLyt = h.itemLyt.findViewById(R.id.listvw_item_poi_location_lyt);
                mlp0 = (ViewGroup.MarginLayoutParams) h.locationLyt.getLayoutParams();
                mlp0.setMargins(0, 0, (int) (screenWidth * 0.025f), 0);
                h.locationLyt.setLayoutParams(mlp0);
                // At width 1080: a = 21 (icon margin), b = 48 (square icon side), c = 8 (icon
                // padding).
                int a = (int) (screenWidth * 0.02f);
                int b = (int) (screenWidth * 0.045f);
                int c = (int) (screenWidth * 0.008f);

                ImageView locationBtn = h.locationLyt.findViewById(R.id.listvw_item_poi_location_img);
                mlp0 = (ViewGroup.MarginLayoutParams) locationBtn.getLayoutParams();
                mlp0.height = b;
                mlp0.width = b;
                mlp0.setMargins(a, a, 0, a);
                locationBtn.setLayoutParams(mlp0);
                locationBtn.setPadding(c, c, c, c);
                locationBtn.setAlpha(0.75f);

                h.locationTxt = h.locationLyt.findViewById(R.id.listvw_item_poi_location_txt);
                h.locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.029f);
                h.locationTxt.setPadding((int) (screenWidth * 0.013f), 0, (int) (screenWidth * 0.026), 0);
            }

            h.endView = convertView.findViewById(R.id.listvw_item_poi_end);
            mlp0 = (ViewGroup.MarginLayoutParams) h.endView.getLayoutParams();
            // The spacer is 0.4 × width tall (432 at width 1080) and is shown only under the last
            // row.
            mlp0.height = (int) (screenWidth * 0.4f);
            h.endView.setLayoutParams(mlp0);

            // getView reads this tag back on recycled views, so it must be set before the view is
            // returned.
            convertView.setTag(h);
        }
        // Each branch sets the visibility, because a recycled row may still show the label of the
        // item it held before.
        String type = mPoiItem.getType();
        if (mPoiItem.getRecommend() && type != null && !type.isEmpty()) {
            h.poiTypeTxt.setText(type);
            h.poiTypeTxt.setVisibility(View.VISIBLE);
        } else {
            h.poiTypeTxt.setVisibility(View.GONE);
        }
        String tagStr = mPoiItem.getTags();
        if (mPoiItem.getRecommend() && tagStr != null && !tagStr.isEmpty()) {
            try {
                // A recycled row still holds the chips of its previous item, so they are cleared
                // before new ones are added.
                h.tagsLyt.removeAllViews();
                // "a;b" yields two chips, and "a;b;" also yields two, because String.split drops
                // trailing empty strings.
                String[] tags = mPoiItem.getTags().split(";");
                for (String cc : tags) {
                    //添加TextView到tagsLyt
                    int mW = (int) (screenWidth * 0.007);
                    int mT = (int) (screenWidth * 0.009);
                    int pH = (int) (screenWidth * 0.018);
                    int pW = (int) (screenWidth * 0.026);

                    TextView tv = new TextView(mActivity);  //设置textview
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, mT, mW, 0);
                    tv.setLayoutParams(layoutParams);
                    tv.setSingleLine();     //设置单行
                    tv.setTextColor(0xff999999);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.028f);
                    tv.setText(cc);
                    tv.setPadding(pW, pH, pW, pH);
                    tv.setBackgroundResource(R.drawable.poi_tag_bg);
                    tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    h.tagsLyt.addView(tv);  //设置linearLayout, 并add设置的textview组件
                }

                h.tagsLyt.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Any failure while building chips hides the whole tag row; chips already added
                // stay in the layout, hidden.
                h.tagsLyt.setVisibility(View.GONE);
            }
        } else {
            h.tagsLyt.setVisibility(View.GONE);
        }
        h.titleTxt.setText(mPoiItem.getTitle());
        String address = mPoiItem.getSnippet();
        h.detailTxt.setText(address);

        if (mActivity.getLatitude() != 0 && mActivity.getLongitude() != 0 && h.locationTxt != null) {
            LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
            int distance = 0;
            // calculateLineDistance gives metres as a float, and the cast truncates it: 1234.9
            // becomes 1234 before NumUtil.formatDistance formats it.
            distance = (int) AMapUtils.calculateLineDistance(new LatLng(mActivity.getLatitude(),
                    mActivity.getLongitude()), new LatLng(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude()));
            h.locationTxt.setText(NumUtil.formatDistance(distance));
            h.locationLyt.setVisibility(View.VISIBLE);
        }

        //底部View
        if (position == mData.size() - 1) {
            // The visibility checks skip redundant setVisibility calls when a recycled row already
            // has the right state.
            if (h.endView.getVisibility() != View.VISIBLE) {
                h.endView.setVisibility(View.VISIBLE);
            }
        } else {
            if (h.endView.getVisibility() != View.GONE) {
                h.endView.setVisibility(View.GONE);
            }
        }

        // A new listener is made on each bind, so a recycled view acts on the item it shows now,
        // not the one it first held.
        h.itemLyt.setOnClickListener(new ItemClickListener(mPoiItem));
        if (h.locationLyt != null) {
            h.locationLyt.setOnClickListener(new LocationClickListener(mPoiItem));
        }
        return convertView;
    }

    /**
     * Opens the map dialog at the item's point. The category is getTypePos when it is
     * non-negative; otherwise it comes from the type code through ActivityInfoHelper.
     */
    private class LocationClickListener implements View.OnClickListener {
        private MyPoiItem mPoiItem;

        LocationClickListener(MyPoiItem poiItem) {
            mPoiItem = poiItem;
        }

        @Override
        public void onClick(View v) {
            DestinationMapDialog mDestinationMapDialog = new DestinationMapDialog(mActivity);
            LatLonPoint mLatLonPoint = mPoiItem.getLatLonPoint();
            mDestinationMapDialog.showDialog(mLatLonPoint.getLatitude(), mLatLonPoint.getLongitude(),
                    (mPoiItem.getTypePos() >= 0 ? mPoiItem.getTypePos() : ActivityInfoHelper.getActivityType(mPoiItem.getTypeCode())),
                    mPoiItem.getTitle(), mPoiItem.getSnippet());
        }
    }

    /**
     * Opens the detail dialog for the item, showing the enshrine option only for recommended
     * items.
     */
    private class ItemClickListener implements View.OnClickListener {
        private MyPoiItem mPoiItem;

        ItemClickListener(MyPoiItem poiItem) {
            mPoiItem = poiItem;
        }

        @Override
        public void onClick(View v) {
            PoiDetailDialog mPoiDetailDialog = new PoiDetailDialog(mActivity);
            mPoiDetailDialog.setShowEnshrine(mPoiItem.getRecommend());
            mPoiDetailDialog.setPoiDetailListener(new MyPoiDetailListener());
            mPoiDetailDialog.showDialog(mPoiItem);
        }

        /**
         * refresh does nothing. confirm first closes the dialog set by setMyDialog, then moves the
         * map to the item and asks for the invitation dialog.
         */
        class MyPoiDetailListener implements PoiDetailDialog.PoiDetailListener {
            @Override
            public void refresh() {
            }

            @Override
            public void confirm() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mPoiItemListener != null) {
                    LatLonPoint latLonPoint = mPoiItem.getLatLonPoint();
                    mPoiItemListener.updateMapCameraAndShowInvitationDialog(new LatLng(latLonPoint.getLatitude(),
                            latLonPoint.getLongitude()), mPoiItem);
                }
            }
        }
    }

    /**
     * Copies the item's latitude, longitude, title, snippet and POI id to the clipboard as one
     * space-separated line.
     */
    private class ItemLongClickListener implements View.OnLongClickListener {
        private MyPoiItem mPoiItem;

        ItemLongClickListener(MyPoiItem poiItem) {
            mPoiItem = poiItem;
        }

        @Override
        public boolean onLongClick(View v) {
            // Any failure, such as a missing clipboard service, is swallowed and nothing is
            // copied.
            try {
                ClipboardManager cm = (ClipboardManager) mActivity.getApplicationContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData ClipData = android.content.ClipData.newPlainText("Label",
                        mPoiItem.getLatLonPoint().getLatitude() + " " + mPoiItem.getLatLonPoint().getLongitude()
                                + " " + mPoiItem.getTitle() + " " + mPoiItem.getSnippet() + " " + mPoiItem.getPoiIdGaode());
                cm.setPrimaryClip(ClipData);
            } catch (Exception e) {
            }
            // Returning false marks the long press as not consumed.
            return false;
        }
    }

    /**
     * Dialog set through setMyDialog and closed by confirm in the detail dialog; may be null.
     */
    private Dialog mDialog;

    public void setMyDialog(Dialog d) {
        mDialog = d;
    }

    public void setPoiItemListener(SubviewAppointmentMap.PoiItemListener poiItemListener) {
        mPoiItemListener = poiItemListener;
    }

    /**
     * Views found once per inflated row and reused on every later bind of that row.
     */
    private class MyHolder {
        TextView titleTxt;
        TextView poiTypeTxt;
        LinearLayout txtLyt;
        LinearLayout tagsLyt;
        LinearLayout locationLyt;
        TextView locationTxt;
        TextView detailTxt;
        RelativeLayout itemLyt;
        View endView;
    }
}
