/*
 * Feeds a ListView with subtitle rows. Each row shows up to three lines of one text group (C), up
 * to three of another (E), a reference line and a favourite star, with every size set in code
 * scaled from the screen width. getView hands off to getViewNormal, which inflates and sizes a row
 * once per new view, rebinds text only when the row's position or list changes, and reads
 * favourite state on every call. Rows run in reverse over mData and end with a blank footer row.
 * Tapping a row copies its six strings into the activity's mData; tapping the star adds or removes
 * the subtitle through EnshrinedSbttAdmin.
 */
package com.pelnoren.subtitle;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.my.control.PullRefreshLinearLayout;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SubtitleAdapter3Image extends BaseAdapter {

    private LayoutInflater inflator;
    private FilmActivity mFilmActivity;
    /**
     * Width in pixels from which every padding, margin, text size and button size set in code is
     * derived; a width of 0 makes them all 0.
     */
    private int screenRealWidth;
    private int mScreenHeight;
    private FilmSubtitleFragment mFilmSubtitleFragment;
    private PullRefreshLinearLayout mPullRefreshLinearLayout;
    /**
     * Held by reference, not copied. Its last element never gets a row of its own (see
     * getViewNormal), and a null list gives zero rows.
     */
    private ArrayList<MySubTitle> mData;

    public SubtitleAdapter3Image(FilmActivity filmActivity, int screenHeight, int screenWidth, ArrayList<MySubTitle> subtitled, FilmSubtitleFragment filmSubtitleFragment, PullRefreshLinearLayout pullRefreshLinearLayout) {
        mFilmActivity = filmActivity;
        inflator = LayoutInflater.from(mFilmActivity);
        mScreenHeight = screenHeight;
        screenRealWidth = screenWidth;
        mData = subtitled;
        mFilmSubtitleFragment = filmSubtitleFragment;
        mPullRefreshLinearLayout = pullRefreshLinearLayout;
    }

    @Override
    public int getCount() {
        // With n elements there are n rows: n-1 data rows plus the footer. An empty list gives no
        // rows, so getViewNormal is never reached with size 0.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Indexes mData by the raw position, while the row at that position shows element
        // size-2-position; the footer position maps to the list's last element.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does not notify the list. Once the caller triggers a redraw, every recycled holder sees a
     * different list reference and rebinds its text, even where its position is unchanged.
     */
    public void setData(ArrayList<MySubTitle> subtitled) {
        mData = subtitled;
    }


    /**
     * Cached child views of one inflated row, stored as the row view's tag. position and data
     * record what the row was last bound to, so repeated getView calls for the same row skip
     * rebinding.
     */
    private final class ViewHolderFilm3LstVwItem {
        public TextView tvC1, tvC2, tvC3;
        public TextView tvE1, tvE2, tvE3;
        public TextView tvR;
        public ImageButton ibEnshrine, ibEnshrineTop;
        public View vwDivider, lineL, lineR, dot;
        public RelativeLayout endLayout;
        public LinearLayout lyt_txt;
        public RelativeLayout lyt_all;
        public int position = -1;    //初始化为-1 避免在0初始化导致不能触发item的设置
        public ArrayList<MySubTitle> data;
    }


    /**
     * Rows are reversed through pos = size-2-position. With 5 items, position 0 shows mData[3],
     * position 3 shows mData[0], and position 4 gives pos -1: the footer row, bound to a new empty
     * MySubTitle. mData[4] never gets a row.
     */
    private View getViewNormal(int position, View v) {

        ViewHolderFilm3LstVwItem holder;
        int paddingH2 = (int) (0.022f * screenRealWidth);
        int pos = mData.size() - 2 - position;
        MySubTitle mMySubTitle = new MySubTitle();
        if (pos >= 0) {
            mMySubTitle = mData.get(pos);
        }
        // Only a freshly inflated view is sized here; a recycled view keeps the sizes it got when
        // it was first created.
        if (null == v) {
            int paddingW = (int) (0.045f * screenRealWidth);
            int imgbtnL = (int) (0.095f * screenRealWidth);
            float mTextSize = 0.034f * screenRealWidth;
            float mTextSize2 = 0.028f * screenRealWidth;
            holder = new ViewHolderFilm3LstVwItem();
            // Inflated with no parent, so the root layout parameters from the file are not
            // applied; the sizes below are set in code instead.
            v = inflator.inflate(R.layout.listview_item_film3_subtitle, null);
            int dividerMW = (int) (0.045f * screenRealWidth);

            holder.endLayout = (RelativeLayout) v.findViewById(R.id.commty_my_item_end_lyt);
            int endLayoutH = (int) (0.30f * screenRealWidth);
            RelativeLayout.LayoutParams endLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, endLayoutH);
            holder.endLayout.setLayoutParams(endLayoutParams);

            int lineW1 = (int) (screenRealWidth * 0.435f) - imgbtnL / 2;
            int lineW2 = (int) (screenRealWidth * 0.435f) + imgbtnL / 2;
            int dotL = (int) (screenRealWidth * 0.009f);
            int lineMargin = (int) (screenRealWidth * 0.045f);

            holder.lineL = v.findViewById(R.id.commty_my_item_end_line_l);
            RelativeLayout.LayoutParams lineLParams = new RelativeLayout.LayoutParams(lineW1, 1);
            lineLParams.setMargins(lineMargin, dotL / 2, 0, 0);
            holder.lineL.setLayoutParams(lineLParams);

            holder.lineR = v.findViewById(R.id.commty_my_item_end_line_r);
            RelativeLayout.LayoutParams lineRParams = new RelativeLayout.LayoutParams(lineW2, 1);
            lineRParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lineRParams.setMargins(0, dotL / 2, lineMargin, 0);
            holder.lineR.setLayoutParams(lineRParams);

            int dotML = (screenRealWidth - lineW1 - lineW2 - lineMargin * 2 - dotL) / 2 + lineW1 + lineMargin;
            holder.dot = v.findViewById(R.id.commty_my_item_end_dot);
            RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotL, dotL);
            dotParams.setMargins(dotML, 0, 0, 0);
            holder.dot.setLayoutParams(dotParams);

            holder.lyt_all = (RelativeLayout) v.findViewById(R.id.lyt_lst_vw_film3_sbtt_all);

            holder.lyt_txt = (LinearLayout) v.findViewById(R.id.lyt_lst_vw_film3_sbtt_7txt);
            RelativeLayout.LayoutParams mLytTxtParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mLytTxtParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_lstvw_film3_sbtt_enshrine);
            mLytTxtParams.setMargins(paddingW, 0, paddingW, 0);
            holder.lyt_txt.setLayoutParams(mLytTxtParams);

            holder.tvC1 = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_c1);
            holder.tvC1.setPadding(0, (int) (0.04f * screenRealWidth), 0, 0);
            holder.tvC2 = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_c2);
            holder.tvC2.setPadding(0, paddingH2, 0, 0);
            holder.tvC3 = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_c3);
            holder.tvC3.setPadding(0, paddingH2, 0, 0);


            holder.tvE1 = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_e1);
            holder.tvE1.setPadding(0, 0, 0, 0);
            holder.tvE2 = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_e2);
            holder.tvE2.setPadding(0, 0, 0, 0);
            holder.tvE3 = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_e3);
            holder.tvE3.setPadding(0, 0, 0, 0);
            holder.tvC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            holder.tvC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            holder.tvC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            holder.tvE1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize2);
            holder.tvE2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize2);
            holder.tvE3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize2);

            holder.tvR = (TextView) v.findViewById(R.id.txt_lstvw_film3_sbtt_r);
            holder.tvR.setPadding(0, paddingH2, 0, paddingH2 * 2);
            holder.tvR.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.027f * screenRealWidth);


            //紧贴txt
            holder.ibEnshrine = (ImageButton) v.findViewById(R.id.btn_lstvw_film3_sbtt_enshrine);
            holder.ibEnshrineTop = (ImageButton) v.findViewById(R.id.btn_lstvw_film3_sbtt_enshrine_top);
            // Starts from the parameters the layout file gave the button, so its margins and rules
            // are kept; only width and height change, to a square of 9.5% of the screen width.
            ViewGroup.MarginLayoutParams enshrineBtnParam = (ViewGroup.MarginLayoutParams) holder.ibEnshrine.getLayoutParams();
            enshrineBtnParam.width = imgbtnL;
            enshrineBtnParam.height = imgbtnL;
            holder.ibEnshrine.setLayoutParams(enshrineBtnParam);
            ViewGroup.MarginLayoutParams enshrineBtnTopParam = (ViewGroup.MarginLayoutParams) holder.ibEnshrineTop.getLayoutParams();
            enshrineBtnTopParam.width = imgbtnL;
            enshrineBtnTopParam.height = imgbtnL;
            holder.ibEnshrineTop.setLayoutParams(enshrineBtnTopParam);

            int enshrinePW = (int) (screenRealWidth * 0.025f);
            holder.ibEnshrine.setPadding(enshrinePW, 0, enshrinePW, 0);
            holder.ibEnshrineTop.setPadding(enshrinePW, 0, enshrinePW, 0);

            holder.vwDivider = v.findViewById(R.id.lstvw_film3_sbtt_divider);
            ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) holder.vwDivider.getLayoutParams();
            // Height is fixed at 0 here; per row, only its visibility changes below.
            dividerParams.height = 0;
            dividerParams.setMargins(dividerMW, 0, dividerMW, 0);
            holder.vwDivider.setLayoutParams(dividerParams);
            // The else branch reads this tag back when the ListView passes in a recycled view.
            v.setTag(holder);
        } else {
            holder = (ViewHolderFilm3LstVwItem) v.getTag();
        }
        // Text, row kind and click listener are rebound only when the holder's position or list
        // changes. The favourite button state below is refreshed on every call.
        if (holder.position != position || holder.data != mData) {    //位置被重置说明是刚从recycle中拿出来的，故要布局
            holder.position = position;
            holder.data = mData;
            // Footer row: the content block is removed and the end marker (lines and dot) is
            // INVISIBLE. It still reserves its 30%-of-width height, on a flat background colour.
            if (position == mData.size() - 1) {
                holder.lyt_all.setVisibility(View.GONE);
                holder.endLayout.setVisibility(View.INVISIBLE);
                holder.vwDivider.setVisibility(View.GONE);
                v.setBackgroundColor(mFilmActivity.getResources().getColor(R.color.bg_list_light2));
            } else if (position == mData.size() - 2) {
                holder.lyt_all.setVisibility(View.VISIBLE);
                holder.endLayout.setVisibility((View.GONE));
                holder.vwDivider.setVisibility(View.GONE);
                v.setBackgroundResource(R.drawable.listview_item_bg);
            } else {
                holder.lyt_all.setVisibility(View.VISIBLE);
                holder.endLayout.setVisibility((View.GONE));
                holder.vwDivider.setVisibility(View.VISIBLE);
                v.setBackgroundResource(R.drawable.listview_item_bg);
            }

            holder.tvC1.setText(mMySubTitle.strC1);
            holder.tvE1.setText(mMySubTitle.strE1);

            // Second and third lines of each group are hidden when empty, so a one-line subtitle
            // adds no extra height. The first lines are always set, even when empty.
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


            // The footer row gets no click listener, so tapping it does nothing.
            if (pos >= 0) {
                v.setOnClickListener(new MyItemClickListener(mMySubTitle));
            } else {
                v.setOnClickListener(null);
            }
            holder.tvR.setText(mMySubTitle.strReference);

        }

        // 设置收藏按钮

        EnshrinedSbttAdmin mSbttAdmin = new EnshrinedSbttAdmin(mFilmActivity, AuthCodeHelper.getLoginPhone(mFilmActivity));
        // Queried on every call, even when the text was not rebound, so a redrawn row shows the
        // stored state. Each call builds a new EnshrinedSbttAdmin for the phone number returned by
        // AuthCodeHelper.
        boolean ifSubttExis = mSbttAdmin.ifSubtitleExist(mMySubTitle);
        if (ifSubttExis) {
            holder.ibEnshrineTop.setVisibility(View.VISIBLE);
        } else {
            holder.ibEnshrineTop.setVisibility(View.INVISIBLE);
        }

        // Both buttons share one listener, so they share its isEnshrined flag, which starts from
        // the state just read. The next bind replaces it with a new listener.
        EnshrineListener mEnshrineListener = new EnshrineListener(mMySubTitle, ifSubttExis, holder.ibEnshrineTop);
        holder.ibEnshrine.setOnClickListener(mEnshrineListener);
        holder.ibEnshrineTop.setOnClickListener(mEnshrineListener);

        return v;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception while binding is rethrown.
        try {
            // convertView is null when the ListView has no recycled row to offer, and
            // getViewNormal then inflates one.
            convertView = getViewNormal(position, convertView);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return convertView;
    }


    /**
     * Toggles one subtitle's favourite state. isEnshrined is the listener's own copy of that state
     * and changes only after the store call; imgbtn is the overlay star that fades in or out.
     */
    private class EnshrineListener implements View.OnClickListener {
        MySubTitle mMySubTitle;
        private boolean isEnshrined;
        ImageButton imgbtn;

        EnshrineListener(MySubTitle mySubTitle, boolean isEnshrine, ImageButton imgbtn) {
            mMySubTitle = mySubTitle;
            isEnshrined = isEnshrine;
            this.imgbtn = imgbtn;
        }

        @Override
        public void onClick(View arg0) {
            // Removal: the star fades out and is set INVISIBLE so it stays hidden once the
            // animation ends; then the subtitle is removed from the store.
            if (isEnshrined) {
                imgbtn.setImageResource(R.drawable.btn_lstvw_film3_sbtt_enshrine_2);
                Animation mAnimOut = AnimationUtils.loadAnimation(mFilmActivity, R.anim.cmnty_btn_alpha_out);
                imgbtn.startAnimation(mAnimOut);
                imgbtn.setVisibility(View.INVISIBLE);

                EnshrinedSbttAdmin mSbttAdmin = new EnshrinedSbttAdmin(mFilmActivity, AuthCodeHelper.getLoginPhone(mFilmActivity));
                mSbttAdmin.removeSubtitle(mMySubTitle);

                isEnshrined = false;
            } else {
                // Compares addItem's result with FULL. When full, the star and the flag stay as
                // they were and a toast is shown through the fragment's activity; otherwise the
                // star fades in and the flag becomes true.
                EnshrinedSbttAdmin mSbttAdmin = new EnshrinedSbttAdmin(mFilmActivity, AuthCodeHelper.getLoginPhone(mFilmActivity));
                // 收藏数量已达上限
                if (EnshrinedSbttAdmin.FULL == mSbttAdmin.addItem(mMySubTitle)) {
                    ((FilmActivity) mFilmSubtitleFragment.getActivity()).showToast("收藏台词达到上限");
                } else {
                    imgbtn.setImageResource(R.drawable.btn_lstvw_film3_sbtt_enshrine_2);
                    Animation mAnimIn = AnimationUtils.loadAnimation(mFilmActivity, R.anim.cmnty_btn_alpha_in);
                    imgbtn.startAnimation(mAnimIn);
                    imgbtn.setVisibility(View.VISIBLE);
                    isEnshrined = true;
                }
            }
        }
    }


    /**
     * Row tap handler holding the subtitle the row was bound to at its last rebind.
     */
    private class MyItemClickListener implements View.OnClickListener {
        MySubTitle mMySubTitle;

        MyItemClickListener(MySubTitle mySubTitle) {
            mMySubTitle = mySubTitle;
        }

        @Override
        public void onClick(View arg0) {
            // All six strings are copied, empty ones included, before refresh3Image is called;
            // hideSelectSubtitleFragment comes last.
            mFilmActivity.mData.stringC1 = mMySubTitle.strC1;
            mFilmActivity.mData.stringC2 = mMySubTitle.strC2;
            mFilmActivity.mData.stringC3 = mMySubTitle.strC3;
            mFilmActivity.mData.stringE1 = mMySubTitle.strE1;
            mFilmActivity.mData.stringE2 = mMySubTitle.strE2;
            mFilmActivity.mData.stringE3 = mMySubTitle.strE3;

            mFilmActivity.refresh3Image();
            mFilmActivity.hideSelectSubtitleFragment();
        }
    }
}
