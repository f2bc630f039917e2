/*
 * Builds the rows of an emoji picker list from EmojiUtil.EmojiLineInfo entries, with seven emoji
 * cells per row and all sizes scaled from the activity's screen width. getView reuses the MyHolder
 * stored as a row view's tag, shows or hides a section header from the row's flag, URL-decodes the
 * row's strings into the cells and gives each cell its own MyEmojiListener. A tap vibrates the
 * device and passes that cell's string to the EmojiListener registered through setEmojiListener,
 * if one is set.
 */
package com.community.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.other.EmojiUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SysEmojiViewAdapter extends BaseAdapter {
	private CommunityActivity mActivity;
	ArrayList<EmojiUtil.EmojiLineInfo> mData;
	/**
	 * Read once from the activity in the constructor, so every padding, margin and text size below
	 * is a fraction of this pixel width.
	 */
	private int screenWidth;
	/**
	 * May stay null, in which case taps only vibrate.
	 */
	private EmojiListener mEmojiListener;

	public SysEmojiViewAdapter(ArrayList<EmojiUtil.EmojiLineInfo> data, CommunityActivity mActivity) {
		this.mData = data;
		this.mActivity = mActivity;
		screenWidth = mActivity.screenWidth;
	}

	/**
	 * Receives the string of the tapped emoji cell.
	 */
	public interface EmojiListener {
		public void click(String s);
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
		return position;
	}

	public void setEmojiListener(EmojiListener mEmojiListener) {
		this.mEmojiListener = mEmojiListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiUtil.EmojiLineInfo mEmojiLineInfo = mData.get(position);
		String[] emojis = mEmojiLineInfo.getEmoji();
		MyHolder myHolder = null;
		// A view is reused only if it carries a MyHolder tag, so the lookups and sizing below run
		// once for each inflated row.
		if (convertView != null && convertView.getTag() != null) {
			myHolder = (MyHolder) convertView.getTag();
		} else {
			myHolder = new MyHolder();
			// Inflated with no parent, so the row's size comes from the adapter view it is
			// returned to.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_emoji_gridview_layout, null);
			LinearLayout totalLyt = (LinearLayout) convertView.findViewById(R.id.item_emoji_all_lyt);
			myHolder.flagTxt = (TextView) totalLyt.findViewById(R.id.item_emoji_flag_txt);
			// With a 1080 px width, the header padding is 91 px on the left and 21 px on the top
			// and bottom.
			myHolder.flagTxt.setPadding((int) (screenWidth * 0.085f), (int) (screenWidth * 0.02f), 0, (int) (screenWidth * 0.02f));
			// Sizes are raw pixels. On a 1080 px screen
			// this is about 34 px.
			myHolder.flagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.0315f);
			myHolder.lyt = (LinearLayout) totalLyt.findViewById(R.id.item_emoji_lyt);
			// With a 1080 px width, the cells get 32 px of horizontal padding, 27 px of vertical
			// padding and 56.16 px text.
			int txtPW = (int) (screenWidth * 0.030f);
			int txtPH = (int) (screenWidth * 0.025f);
			float txtSize = screenWidth * 0.052f;
			myHolder.contentTxt0 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt0);
			myHolder.contentTxt0.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt0.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			myHolder.contentTxt1 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt1);
			myHolder.contentTxt1.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			myHolder.contentTxt2 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt2);
			myHolder.contentTxt2.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			myHolder.contentTxt3 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt3);
			myHolder.contentTxt3.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			myHolder.contentTxt4 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt4);
			myHolder.contentTxt4.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			myHolder.contentTxt5 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt5);
			myHolder.contentTxt5.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt5.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			myHolder.contentTxt6 = (TextView) myHolder.lyt.findViewById(R.id.item_emoji_txt6);
			myHolder.contentTxt6.setPadding(txtPW, txtPH, txtPW, txtPH);
			myHolder.contentTxt6.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			convertView.setTag(myHolder);
		}
		try {
			// Rows with flag 1 always get the first header.
			if (mEmojiLineInfo.getFlag() == 1) {
				myHolder.flagTxt.setVisibility(View.VISIBLE);
				myHolder.flagTxt.setText("最近使用");
			} else if (mEmojiLineInfo.getFlag() == 2 && position == 1 && mData.get(0).getFlag() == 1) {
				myHolder.flagTxt.setVisibility(View.VISIBLE);
				myHolder.flagTxt.setText("全部表情");
			} else {
				// The header is hidden explicitly so that a recycled row does not keep an earlier
				// header.
				myHolder.flagTxt.setVisibility(View.GONE);
			}
			ViewGroup.MarginLayoutParams lytParams = (ViewGroup.MarginLayoutParams) myHolder.lyt.getLayoutParams();
			// Only the last row gets extra space below it, 216 px on a 1080 px screen.
			if (mData.size() - 1 == position) {
				lytParams.bottomMargin = (int) (screenWidth * 0.2f);
			} else {
				// This reset is needed because a recycled view may still carry the bottom margin
				// it had as the last row.
				lytParams.bottomMargin = 0;
			}
			myHolder.lyt.setLayoutParams(lytParams);
			// emojis needs at least seven entries. A shorter array throws, and every cell of the
			// row is then cleared so it shows nothing from a recycled row.
			String emoji0 = java.net.URLDecoder.decode(emojis[0], "UTF-8");
			String emoji1 = java.net.URLDecoder.decode(emojis[1], "UTF-8");
			String emoji2 = java.net.URLDecoder.decode(emojis[2], "UTF-8");
			String emoji3 = java.net.URLDecoder.decode(emojis[3], "UTF-8");
			String emoji4 = java.net.URLDecoder.decode(emojis[4], "UTF-8");
			String emoji5 = java.net.URLDecoder.decode(emojis[5], "UTF-8");
			String emoji6 = java.net.URLDecoder.decode(emojis[6], "UTF-8");
			myHolder.contentTxt0.setText(java.net.URLDecoder.decode(emoji0, "UTF-8"));
			myHolder.contentTxt1.setText(java.net.URLDecoder.decode(emoji1, "UTF-8"));
			myHolder.contentTxt2.setText(java.net.URLDecoder.decode(emoji2, "UTF-8"));
			myHolder.contentTxt3.setText(java.net.URLDecoder.decode(emoji3, "UTF-8"));
			myHolder.contentTxt4.setText(java.net.URLDecoder.decode(emoji4, "UTF-8"));
			myHolder.contentTxt5.setText(java.net.URLDecoder.decode(emoji5, "UTF-8"));
			myHolder.contentTxt6.setText(java.net.URLDecoder.decode(emoji6, "UTF-8"));
			myHolder.contentTxt0.setOnClickListener(new MyEmojiListener(emoji0));
			myHolder.contentTxt1.setOnClickListener(new MyEmojiListener(emoji1));
			myHolder.contentTxt2.setOnClickListener(new MyEmojiListener(emoji2));
			myHolder.contentTxt3.setOnClickListener(new MyEmojiListener(emoji3));
			myHolder.contentTxt4.setOnClickListener(new MyEmojiListener(emoji4));
			myHolder.contentTxt5.setOnClickListener(new MyEmojiListener(emoji5));
			myHolder.contentTxt6.setOnClickListener(new MyEmojiListener(emoji6));
		} catch (Exception e) {
			clearCell(myHolder.contentTxt0);
			clearCell(myHolder.contentTxt1);
			clearCell(myHolder.contentTxt2);
			clearCell(myHolder.contentTxt3);
			clearCell(myHolder.contentTxt4);
			clearCell(myHolder.contentTxt5);
			clearCell(myHolder.contentTxt6);
		}

		return convertView;
	}

	/**
	 * Removing the listener keeps a blank cell from sending the emoji of the row that used this
	 * view before.
	 */
	private void clearCell(TextView txt) {
		txt.setText("");
		txt.setOnClickListener(null);
	}

	private class MyHolder {
		TextView flagTxt;
		LinearLayout lyt;
		TextView contentTxt0;
		TextView contentTxt1;
		TextView contentTxt2;
		TextView contentTxt3;
		TextView contentTxt4;
		TextView contentTxt5;
		TextView contentTxt6;
	}

	/**
	 * Each instance holds the once-decoded string of one cell, fixed when getView binds that cell.
	 */
	private class MyEmojiListener implements View.OnClickListener {
		String c;

		MyEmojiListener(String c) {
			this.c = c;
		}

		@Override
		public void onClick(View v) {
			// The device vibrates on every tap, before the EmojiListener is called.
			new VibratorUtil(mActivity).startVibrator();
			if (mEmojiListener != null) {
				mEmojiListener.click(c);
			}
		}

	}

}
