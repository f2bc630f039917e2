/*
 * Supplies the rows of a subtitle search list shown inside FilmActivity, one row per MySubTitle in
 * mData. getView inflates a row once and sizes its lines, dot, margins and text as fractions of
 * the screen width. It caches the child views in a holder stored as the view's tag, so later calls
 * only rebind text, visibility and background. Each row gets a click listener that, except on the
 * final row, writes the entry's six strings into the activity's mData and asks the activity to
 * refresh and close the selection panel. A touch listener hides the soft keyboard on every press.
 */
package com.pelnoren.subtitle;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.my.control.PullRefreshLinearLayout;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SubtitleAdapterSearch extends BaseAdapter {
	private FilmActivity mFilmActivity;
	private ArrayList<MySubTitle> mData; // 列表列表的内容
	private int mScreenHeight;
	/**
	 * Width in pixels; every size, margin and text size computed in getView is a fraction of it.
	 */
	private int screenRealWidth;
	private PullRefreshLinearLayout mPullRefreshLinearLayout;
	private LayoutInflater inflator;

	public SubtitleAdapterSearch(FilmActivity context, int screenHeight,
			int screenWidth, ArrayList<MySubTitle> data,
			PullRefreshLinearLayout p) {
		// The list is held by reference, so the adapter reads whatever that list contains at each
		// call.
		this.mFilmActivity = context;
		inflator = LayoutInflater.from(mFilmActivity);
		this.mScreenHeight = screenHeight;
		this.screenRealWidth = screenWidth;
		this.mData = data;
		this.mPullRefreshLinearLayout = p;
	}

	public int getCount() {
		// A null list counts as empty, but getItem, getView and the click listener index mData
		// directly, so they must not run while it is null.
		return mData == null ? 0 : mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void setData(ArrayList<MySubTitle> data) {
		// Only replaces the reference; no notifyDataSetChanged happens here.
		this.mData = data;
	}

	/**
	 * Any exception while binding is rethrown.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null strC2, strC3, strE2 or strE3 fails at isEmpty and reaches the caller wrapped in a
		// RuntimeException.
		View v = convertView;
		try {
			final MySubTitle mMySubTitle = mData.get(position);
			int textPaddingTop2 = (int) (screenRealWidth * 0.022f);
			ViewHolderFilm3LstVwItemSearch holder = null;
			// Only a freshly inflated row is measured and styled; recycled rows keep the sizes set
			// here, so layout changes take effect in this branch alone.
			if (v == null) {
				holder = new ViewHolderFilm3LstVwItemSearch();
				v = inflator.inflate(R.layout.listview_item_film3_search_subtitle,
						null);
				v.setOnTouchListener(new MyOnTouchListener());
				int endDotContentW = (int) (screenRealWidth * 0.095f);
				holder.endLayout = (RelativeLayout) v
						.findViewById(R.id.commty_my_item_end_lyt);
				int endLineLW = (int) (screenRealWidth * 0.435f);
				int endDotL = (int) (screenRealWidth * 0.009f);
				int endMarginW = (int) (screenRealWidth * 0.045f);
				holder.lineL = v.findViewById(R.id.commty_my_item_end_line_l);
				// With a 1000 px width: endDotContentW is 95, endLineLW becomes 435 - 47 = 388 and
				// endLineRW 435 + 47 = 482, so the two lines shift by half the dot area in
				// opposite directions.
				endLineLW = endLineLW - endDotContentW / 2;
				int endLineRW = (int) (screenRealWidth * 0.435f) + endDotContentW / 2;
				MarginLayoutParams mEndLineLLayoutParams = (MarginLayoutParams) holder.lineL
						.getLayoutParams();
				mEndLineLLayoutParams.width = endLineLW;
				mEndLineLLayoutParams.height = 1;
				// The 1 px line sits endDotL / 2 down, at the middle of the endDotL-high dot.
				mEndLineLLayoutParams.setMargins(endMarginW, endDotL / 2, 0, 0);
				holder.lineL.setLayoutParams(mEndLineLLayoutParams);
				holder.lineR = v.findViewById(R.id.commty_my_item_end_line_r);
				MarginLayoutParams mEndLineRLayoutParams = (MarginLayoutParams) holder.lineR
						.getLayoutParams();
				mEndLineRLayoutParams.width = endLineRW;
				mEndLineRLayoutParams.height = 1;
				mEndLineRLayoutParams.setMargins(0, endDotL / 2, endMarginW, 0);
				holder.lineR.setLayoutParams(mEndLineRLayoutParams);
				// Places the dot in the middle of the space the lines and margins leave free: for
				// 1000 px, (1000 - 388 - 482 - 90 - 9) / 2 + 388 + 45 = 15 + 433 = 448 px from the
				// left.
				int endDotML = (screenRealWidth - endLineLW - endLineRW
						- endMarginW * 2 - endDotL)
						/ 2 + endLineLW + endMarginW;
				holder.dot = v.findViewById(R.id.commty_my_item_end_dot);
				RelativeLayout.LayoutParams mEndDotLayoutParams = new RelativeLayout.LayoutParams(
						endDotL, endDotL);
				mEndDotLayoutParams.setMargins(endDotML, 0, 0, 0);
				holder.dot.setLayoutParams(mEndDotLayoutParams);

				float textC1Size = screenRealWidth * 0.034f;
				float textC2Size = screenRealWidth * 0.028f;

				holder.txtLyt = (LinearLayout) v
						.findViewById(R.id.lyt_lst_vw_film3_sbtt_7txt_search);
				MarginLayoutParams mTxtLytParams = (MarginLayoutParams) holder.txtLyt
						.getLayoutParams();
				// The right margin exceeds the left by endDotContentW, 95 px at a 1000 px width.
				mTxtLytParams.setMargins(endMarginW, 0, endMarginW
						+ endDotContentW, 0);
				holder.txtLyt.setLayoutParams(mTxtLytParams);

				holder.tvC1 = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_c1_search);
				holder.tvC1.setPadding(0, (int) (screenRealWidth * 0.04f), 0, 0);
				holder.tvC2 = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_c2_search);
				holder.tvC2.setPadding(0, textPaddingTop2, 0, 0);
				holder.tvC3 = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_c3_search);
				holder.tvC3.setPadding(0, textPaddingTop2, 0, 0);

				holder.tvE1 = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_e1_search);
				holder.tvE1.setPadding(0, 0, 0, 0);
				holder.tvE2 = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_e2_search);
				holder.tvE2.setPadding(0, 0, 0, 0);
				holder.tvE3 = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_e3_search);
				holder.tvE3.setPadding(0, 0, 0, 0);

				// Every C line uses the 0.034 size and every E line the 0.028 size, 34 px and 28
				// px at a 1000 px width.
				holder.tvC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textC1Size);
				holder.tvC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textC1Size);
				holder.tvC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textC1Size);

				holder.tvE1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textC2Size);
				holder.tvE2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textC2Size);
				holder.tvE3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textC2Size);

				holder.tvR = (TextView) v
						.findViewById(R.id.txt_lstvw_film3_sbtt_r_search);
				// Bottom padding is twice the top, for example 22 and 44 px at 1000 px.
				holder.tvR.setPadding(0, textPaddingTop2, 0, textPaddingTop2 * 2);
				float textRSize = screenRealWidth * 0.027f;
				holder.tvR.setTextSize(TypedValue.COMPLEX_UNIT_PX, textRSize);

				endMarginW = (int) (screenRealWidth * 0.045f);
				holder.vwDivider = v
						.findViewById(R.id.lstvw_film3_sbtt_divider_search);
				MarginLayoutParams mDividerLayoutParams = (MarginLayoutParams) holder.vwDivider
						.getLayoutParams();
				mDividerLayoutParams.height = 0;
				mDividerLayoutParams.setMargins(endMarginW, 0, endMarginW, 0);
				holder.vwDivider.setLayoutParams(mDividerLayoutParams);
				// The else branch reads the holder back from this tag, so it must be set before
				// the row is returned.
				v.setTag(holder);
			} else {
				holder = (ViewHolderFilm3LstVwItemSearch) v.getTag();
			}

			// A new listener is attached on every bind because a recycled row can show a different
			// position; it captures this entry and position.
			v.setOnClickListener(new MyItemClickListener(mMySubTitle, position));
			// Last row: end decoration invisible but still taking space, no divider, plain colour
			// background. Second-to-last: no divider. All others: divider shown. With a single
			// item only the first branch runs.
			if (mData.size() - 1 == position) {
				holder.endLayout.setVisibility(View.INVISIBLE);
				holder.vwDivider.setVisibility(View.GONE);
				v.setBackgroundColor(mFilmActivity.getResources().getColor(R.color.bg_list_light2));
			} else if (mData.size() - 2 == position) {
				holder.endLayout.setVisibility(View.GONE);
				holder.vwDivider.setVisibility(View.GONE);
				v.setBackgroundResource(R.drawable.listview_item_bg);
			} else {
				holder.endLayout.setVisibility(View.GONE);
				holder.vwDivider.setVisibility(View.VISIBLE);
				v.setBackgroundResource(R.drawable.listview_item_bg);
			}

			holder.tvC1.setText(mMySubTitle.strC1);
			holder.tvE1.setText(mMySubTitle.strE1);

			// Empty optional lines are set GONE and non-empty ones reset to VISIBLE, because a
			// recycled row may carry the state of an earlier entry; C1, E1 and tvR are never
			// toggled.
			if (mMySubTitle.strC2.isEmpty()) {
				holder.tvC2.setVisibility(View.GONE);
			} else {
				holder.tvC2.setVisibility(View.VISIBLE);
				holder.tvC2.setText(mMySubTitle.strC2);
			}
			if (mMySubTitle.strC3.isEmpty()) {
				holder.tvC3.setVisibility(View.GONE);
			} else {
				holder.tvC3.setVisibility(View.VISIBLE);
				holder.tvC3.setText(mMySubTitle.strC3);
			}
			if (mMySubTitle.strE2.isEmpty()) {
				holder.tvE2.setVisibility(View.GONE);
			} else {
				holder.tvE2.setVisibility(View.VISIBLE);
				holder.tvE2.setText(mMySubTitle.strE2);
			}
			if (mMySubTitle.strE3.isEmpty()) {
				holder.tvE3.setVisibility(View.GONE);
			} else {
				holder.tvE3.setVisibility(View.VISIBLE);
				holder.tvE3.setText(mMySubTitle.strE3);
			}

			holder.tvR.setText(mMySubTitle.strReference);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return v;
	}

	// Item点击事件
	private class MyItemClickListener implements OnClickListener {
		MySubTitle mMySubTitle;
		int position;

		MyItemClickListener(MySubTitle s, int pos) {
			mMySubTitle = s;
			position = pos;
		}

		public void onClick(View v) {

			// The final row ignores clicks: with 5 items, positions 0 to 3 act and 4 does nothing.
			// The bound uses the list size at click time.
			if (position < mData.size() - 1) {
				// The six strings are copied into the activity's mData before refresh3Image, so
				// the refresh sees the chosen entry.
				mFilmActivity.mData.stringC1=mMySubTitle.strC1;
				mFilmActivity.mData.stringC2=mMySubTitle.strC2;
				mFilmActivity.mData.stringC3=mMySubTitle.strC3;
				mFilmActivity.mData.stringE1=mMySubTitle.strE1;
				mFilmActivity.mData.stringE2=mMySubTitle.strE2;
				mFilmActivity.mData.stringE3=mMySubTitle.strE3;
				mFilmActivity.refresh3Image();
				mFilmActivity.hideSelectSubtitleFragment();
				mFilmActivity.hideSoftInput();
			}
		}

	}

	// 按下时隐藏软键盘
	private class MyOnTouchListener implements OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {

			// Masking keeps only the action code, so the down check does not depend on pointer
			// index bits.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Failures from the input method service are ignored, so a touch never throws.
				try {
					InputMethodManager imm = (InputMethodManager) mFilmActivity.getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(mFilmActivity.getWindow().getDecorView().getWindowToken(), 0);
				} catch (Exception e) {
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the row's click listener still
			// fires.
			return false;
		}
	}

	/**
	 * Child views cached once per inflated row so binding avoids repeated findViewById lookups.
	 */
	private final class ViewHolderFilm3LstVwItemSearch {
		public RelativeLayout endLayout;
		public View lineL, dot, lineR;
		public LinearLayout txtLyt;
		public TextView tvC1, tvE1, tvC2, tvE2, tvC3, tvE3, tvR;
		public View vwDivider;
	}

}
