/*
 * Supplies chat-style rows for a list of suggestion messages: rows of type "u" are right-aligned
 * bubbles with light text, and all other types are left-aligned with grey text. getView delegates
 * to getSuggestionItem. The holder caches the type so that the side-dependent layout is redone
 * only when a recycled view's type differs from the new item's. Per-message flags drive a one-time
 * slide-in animation, cleared after it plays, and an optional timestamp formatted against the date
 * given to setToday.
 */
package com.community.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.community.other.Suggestion;
import com.my.other.MyDateUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SuggestionAdaper extends BaseAdapter {
	private ArrayList<Suggestion> mData;
	private String mUserPhone;
	private CommunityActivity mCommunityActivity;
	/**
	 * Date string passed to the timestamp formatter; it stays at this initial value until setToday
	 * replaces it.
	 */
	private String today = "20450101";
	private int screenWidth;

	public SuggestionAdaper(CommunityActivity mCommunityActivity, ArrayList<Suggestion> mData) {
		this.mCommunityActivity = mCommunityActivity;

		mUserPhone = this.mCommunityActivity.mUserPhone;

		screenWidth = this.mCommunityActivity.screenWidth;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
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

	@Override
	public View getView(int position, View v, ViewGroup vg) {

		try {
			v = getSuggestionItem(position, v);
		} catch (Exception e) {
			// A row that fails to bind shows as an empty view, never as null or a stale row.
			v = new View(mCommunityActivity);
		}
		return v;
	}

	public void setToday(String today) {
		this.today = today;
	}

	private View getSuggestionItem(int position, View v) {

		final Suggestion mSuggestion = mData.get(position);

		// True only when a recycled view already has this item's type, so its side layout can be
		// kept.
		boolean viewAviliable = false;

		MyHolder mMyHolder;

		// Only views tagged with a holder are reused. New ones are inflated and get timestamp
		// styling once here, since that styling is the same for both types.
		if (v != null && v.getTag() instanceof MyHolder) {
			mMyHolder = (MyHolder) v.getTag();

			if (mMyHolder.type.equals(mSuggestion.getType()))
				viewAviliable = true;

		} else {

			mMyHolder = new MyHolder();

			mMyHolder.type = mSuggestion.getType();
			v = LayoutInflater.from(mCommunityActivity).inflate(R.layout.listview_item_suggestion, null);

			mMyHolder.txtLyt = (RelativeLayout) v.findViewById(R.id.listvw_item_suggestion_lyt);

			mMyHolder.contentTxt = (TextView) mMyHolder.txtLyt.findViewById(R.id.listvw_item_suggestion_content_txt);

			// 设置时间戳
			int timeTxtPT = (int) (screenWidth * 0.004);
			int timeTxtPW = (int) (screenWidth * 0.013);
			int timeTxtM = (int) (screenWidth * 0.045);
			mMyHolder.timeTxt = (TextView) v.findViewById(R.id.listvw_item_suggestion_ts_txt);
			mMyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.025f);
			mMyHolder.timeTxt.setPadding(timeTxtPW, timeTxtPT, timeTxtPW, timeTxtPT);
			MarginLayoutParams timeTxtMl = (MarginLayoutParams) mMyHolder.timeTxt.getLayoutParams();
			timeTxtMl.setMargins(0, timeTxtM, 0, 0);
			mMyHolder.timeTxt.setLayoutParams(timeTxtMl);

		}

		// The two sides swap margins. "u" rows get a wide left margin (28%) and a narrow right one
		// (3.5%), and other types get the mirror; on 1080 px that is 302 and 37 px.
		if (!viewAviliable) {
			mMyHolder.type = mSuggestion.getType();

			int m1 = (int) (screenWidth * 0.28f);
			int m2 = (int) (screenWidth * 0.035f);
			int p1 = (int) (screenWidth * 0.038f);
			int p2 = (int) (screenWidth * 0.038f);
			int mt = (int) (screenWidth * 0.045f);
			int pt = (int) (screenWidth * 0.026f);
			if ("u".equals(mSuggestion.getType())) {

				MarginLayoutParams mTxtLytMl = (MarginLayoutParams) mMyHolder.txtLyt.getLayoutParams();
				mTxtLytMl.setMargins(m1, mt, m2, 0);
				mMyHolder.txtLyt.setLayoutParams(mTxtLytMl);

				mMyHolder.contentTxt.setPadding(p2, pt, p1, pt);

				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
				mMyHolder.contentTxt.setLineSpacing(screenWidth * 0.008f, 1);

				mMyHolder.contentTxt.setBackgroundResource(R.drawable.chat_right_bg);
				mMyHolder.contentTxt.setTextColor(0xf8ffffff);

				// A fresh LayoutParams replaces the old one, so a view that switches sides does
				// not keep both the left and right alignment rules.
				LayoutParams contentTxtLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				contentTxtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

				mMyHolder.contentTxt.setLayoutParams(contentTxtLp);

			} else {

				MarginLayoutParams mTxtLytMl = (MarginLayoutParams) mMyHolder.txtLyt.getLayoutParams();
				mTxtLytMl.setMargins(m2, mt, m1, 0);
				mMyHolder.txtLyt.setLayoutParams(mTxtLytMl);

				mMyHolder.contentTxt.setPadding(p1, pt, p2, pt);

				mMyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
				mMyHolder.contentTxt.setLineSpacing(screenWidth * 0.008f, 1);

				mMyHolder.contentTxt.setBackgroundResource(R.drawable.chat_left_bg);
				mMyHolder.contentTxt.setTextColor(0xf8666666);

				LayoutParams contentTxtLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				contentTxtLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

				mMyHolder.contentTxt.setLayoutParams(contentTxtLp);

			}

			// Retagged only when the layout was rebuilt.
			v.setTag(mMyHolder);
		}

		// The last row gets a bottom margin of 7% of the width. Every other row resets it to zero
		// because a recycled view may have been the last row earlier.
		if (position == mData.size() - 1) {
			MarginLayoutParams mTxtLytMl = (MarginLayoutParams) mMyHolder.txtLyt.getLayoutParams();
			mTxtLytMl.bottomMargin = (int) (screenWidth * 0.07f);
			mMyHolder.txtLyt.setLayoutParams(mTxtLytMl);
		} else {
			MarginLayoutParams mTxtLytMl = (MarginLayoutParams) mMyHolder.txtLyt.getLayoutParams();
			mTxtLytMl.bottomMargin = 0;
			mMyHolder.txtLyt.setLayoutParams(mTxtLytMl);
		}
		// Each message animates once because the flag is cleared afterwards; non-"u" rows start
		// 200 ms later than "u" rows.
		if (mSuggestion.getIsAnim()) {

			if (mSuggestion.getType().equals("u")) {
				Animation anim = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.anim_right_in);
				anim.setDuration(600);
				anim.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mMyHolder.contentTxt.startAnimation(anim);

			} else {
				Animation anim = AnimationUtils.loadAnimation(mCommunityActivity, R.anim.anim_left_in);
				anim.setStartOffset(200);
				anim.setDuration(600);
				anim.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
				mMyHolder.contentTxt.startAnimation(anim);

			}

			mSuggestion.setIsAnim(false);

		}

		// Hidden rather than left empty when not shown, so a recycled timestamp neither takes
		// space nor shows stale text.
		if (mSuggestion.getIsShowTime()) {
			mMyHolder.timeTxt.setText(
					MyDateUtil.transferTimeFormate1("" + mSuggestion.getTime(), today, true, true));
			mMyHolder.timeTxt.setVisibility(View.VISIBLE);
		} else
			mMyHolder.timeTxt.setVisibility(View.GONE);

		mMyHolder.contentTxt.setText(mSuggestion.getContent());

		return v;

	}

	/** ViewHolder */
	private final class MyHolder {
		public RelativeLayout txtLyt;
		/**
		 * Records the type whose side layout is currently applied, compared against the new item's
		 * type on reuse.
		 */
		public String type = "";
		public TextView timeTxt;
		public TextView contentTxt;

	}

}
