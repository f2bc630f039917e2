/*
 * Binds a list of saved subtitles to list rows, sizing every child view as a fraction of the
 * screen width it is given, and lets the user pick or delete an entry. getView passes each row to
 * getViewNormal. That method inflates and measures a row once per recycled view, caches the
 * children in a view holder stored as the view's tag, and then fills the row from the MySubTitle
 * at that position. The last element of the data list is drawn as an end row with no subtitle text
 * and no click action. Tapping a row copies its six strings into the activity. Tapping the trash
 * button fades the row out, then removes the entry from both storage and the list, and a shared
 * lock allows only one deletion at a time.
 */
package com.pelnoren.subtitle;

import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;

/**
 * The last element of mData is treated as an end row rather than a subtitle, so when a deletion
 * leaves only one element, the list is cleared to empty.
 */
public class SubtitleAdapter3ImageEnshrine extends BaseAdapter {

	private FilmActivity mFilmActivity;
	private LayoutInflater inflator; //渲染listview的每个item的渲染器
	private int mScreenHeight;
	private int screenRealWidth; //显示view时候的screen宽度，根据这个宽度来计算按钮的宽度啊什么的值
	private ArrayList<MySubTitle> mData;
	/**
	 * Shared by every row's delete listener. It is set when a fade-out starts and cleared in that
	 * animation's end callback, so a second tap during the animation is ignored.
	 */
	private boolean Animlock = false;

	private FilmSubtitleFragment mFilmSubtitleFragment;
	
	public SubtitleAdapter3ImageEnshrine(FilmActivity activity, int screenHeight, int screenWidth, ArrayList<MySubTitle> data, FilmSubtitleFragment fm) {
		super();
		mFilmActivity = activity;
		inflator = LayoutInflater.from(mFilmActivity);
		mScreenHeight = screenHeight;
		screenRealWidth = screenWidth;
		mData = data;
		mFilmSubtitleFragment = fm;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getViewNormal index mData directly and need
		// it to be non-null.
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
	 * Only swaps the reference. Nothing here calls notifyDataSetChanged, so the caller must
	 * trigger the refresh.
	 */
	public void setData(ArrayList<MySubTitle> data) {
		mData = data;
	}

	/**
	 * Returns the adapter's own list object, so edits made through it change what the rows show.
	 */
	public ArrayList<MySubTitle> getData() {
		return this.mData;
	}
	
	/**
	 * 常规显示subtitle listview的每个item项目
	 * @param position
	 * @param convertView
	 * @return
	 */
	private View getViewNormal(final int position, View convertView) {
		//如果convertView是null，则需要初始化各种消息
    	if (convertView == null || convertView.getTag() == null) {
    		final ViewHolderFilm3LstVwEnshItem holder;
    		holder = new ViewHolderFilm3LstVwEnshItem();
            // A view without a holder tag is rebuilt from scratch rather than reused.
            convertView = inflator.inflate(R.layout.listview_item_film3_sbtt_ensh, null);
    		
            holder.allLyt = (RelativeLayout) convertView.findViewById(R.id.lyt_lst_vw_film3_sbtt_all_e);
            
            holder.endLayout = (RelativeLayout) convertView.findViewById(R.id.commty_my_item_end_lyt);
            // The end row's height is 20% of the width, e.g. 216 px on a 1080 px wide screen.
            int endLayoutH = (int)(screenRealWidth * 0.20f);
            RelativeLayout.LayoutParams endLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, endLayoutH);
    		holder.endLayout.setLayoutParams(endLayoutParams);
    		
    		// At width 1080 these give dotW 102, lineL 469 - 51 = 418, lineR 469 + 51 = 520, dotL
    		// (the dot's size) 9 and pW (the side inset) 48.
    		int dotW = (int)(screenRealWidth * 0.095f);
    		int lineL = (int)(screenRealWidth * 0.435f) - dotW/2;
    		int lineR = (int)(screenRealWidth * 0.435f) + dotW/2;
    		int dotL = (int)(screenRealWidth * 0.009f);
    		int pW = (int)(screenRealWidth * 0.045f);
    		holder.lineL = convertView.findViewById(R.id.commty_my_item_end_line_l);
    		RelativeLayout.LayoutParams lineLParams = new RelativeLayout.LayoutParams(lineL, 1);
    		// Both lines are shifted down by dotL / 2 (4 px at width 1080), so they line up with
    		// the middle of the dot.
    		lineLParams.setMargins(pW, dotL / 2, 0, 0);
    		holder.lineL.setLayoutParams(lineLParams);
    		holder.lineR = convertView.findViewById(R.id.commty_my_item_end_line_r);
    		RelativeLayout.LayoutParams lineRParams = new RelativeLayout.LayoutParams(lineR, 1);
    		lineRParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    		lineRParams.setMargins(0, dotL / 2, pW, 0);
    		holder.lineR.setLayoutParams(lineRParams);
    		holder.dot = convertView.findViewById(R.id.commty_my_item_end_dot);
    		// Centres the dot in the gap between the two lines. At width 1080 the left line ends
    		// at 48 + 418 = 466 and the right line starts at 1080 - 48 - 520 = 512, so dotML =
    		// (1080 - 418 - 520 - 96 - 9) / 2 + 466 = 18 + 466 = 484.
    		int dotML = (screenRealWidth - lineL - lineR - pW * 2 - dotL) / 2 + lineL + pW;
    		RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotL, dotL);
    		dotParams.setMargins(dotML, 0, 0, 0);
    		holder.dot.setLayoutParams(dotParams);
    		
            holder.txtLyt = (LinearLayout) convertView.findViewById(R.id.lyt_lst_vw_film3_sbtt_7txt_e);
            MarginLayoutParams mLytTxtParams = (MarginLayoutParams) holder.txtLyt.getLayoutParams();
            mLytTxtParams.setMargins(pW, 0, pW, 0);
            holder.txtLyt.setLayoutParams(mLytTxtParams);
            holder.tvC1 = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_c1_e);
            holder.tvC1.setPadding(0, (int)(screenRealWidth * 0.040f), 0, 0);
            holder.tvC2 = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_c2_e);
            holder.tvC2.setPadding(0, (int)(screenRealWidth * 0.022f), 0, 0);
            holder.tvC3 = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_c3_e);
            holder.tvC3.setPadding(0, (int)(screenRealWidth * 0.022f), 0, 0);
            holder.tvE1 = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_e1_e);
            holder.tvE1.setPadding(0, 0, 0, 0);
            holder.tvE2 = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_e2_e);
            holder.tvE2.setPadding(0, 0, 0, 0);
            holder.tvE3 = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_e3_e);
            holder.tvE3.setPadding(0, 0, 0, 0);
            
  			float mTextSize = screenRealWidth * 0.034f;
  			float mTextSize2 = screenRealWidth * 0.028f;
  			holder.tvC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
  			holder.tvC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
  			holder.tvC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
  			holder.tvE1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize2);
  			holder.tvE2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize2);
  			holder.tvE3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize2);

            holder.tvR = (TextView) convertView.findViewById(R.id.txt_lstvw_film3_sbtt_r_e);
            // These starting values (double bottom padding) are the same ones the bind step
            // restores when a hidden reference becomes visible again.
            holder.tvR.setPadding(0, (int)(screenRealWidth * 0.022f), 0, (int)(screenRealWidth * 0.022f) * 2);
  			holder.tvR.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenRealWidth * 0.027f);
  			
  			int imgbtnW = (int)(screenRealWidth * 0.095f);
  			// Keeps a 105:127 width-to-height ratio using integer division, e.g. 102 * 127 / 105 =
  			// 123.
  			int imgbtnH = imgbtnW * 127 / 105;
  			int imgbtnLP = (int)(screenRealWidth * 0.022f);
  			holder.ibDelete = (ImageButton) convertView.findViewById(R.id.btn_lstvw_film3_sbtt_ensh_delete);
  			MarginLayoutParams ibDeleteParams = (MarginLayoutParams) holder.ibDelete.getLayoutParams();
  			ibDeleteParams.width = imgbtnW;
  			ibDeleteParams.height = imgbtnH;
  			holder.ibDelete.setLayoutParams(ibDeleteParams);
  			holder.ibDelete.setPadding(imgbtnLP, 0, imgbtnLP, 0);
  			holder.ibDelete.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.trash1, 1));
  			holder.ibDelete.setAlpha(0.5f);
  			int paddingV = (int)(screenRealWidth * 0.023f);
  			holder.ibDelete.setPadding((int)(screenRealWidth * 0.010f), paddingV , (int)(screenRealWidth * 0.036f), paddingV);
  			
  			int dividerParasSide = (int)(screenRealWidth * 0.045f);
  			holder.vwDivider = convertView.findViewById(R.id.lstvw_film3_sbtt_ensh_divider);
  			MarginLayoutParams dividerParams = (MarginLayoutParams) holder.vwDivider.getLayoutParams();
  			dividerParams.height = 0;
  			dividerParams.setMargins(dividerParasSide, 0, dividerParasSide, 0);
  			holder.vwDivider.setLayoutParams(dividerParams);
  			
            // Storing the holder marks this view as fully set up, so later binds skip the
            // inflating and measuring above.
            convertView.setTag(holder);            
        }
    	
        final ViewHolderFilm3LstVwEnshItem holder = (ViewHolderFilm3LstVwEnshItem) convertView.getTag();
        
        // Each branch sets all three visibilities, because a recycled view may still carry the
        // settings of another position. In the end row the content is GONE, while the end layout
        // is INVISIBLE, so it keeps its 20% height as blank space on a lighter background.
        if(position == mData.size() - 1) {
			holder.allLyt.setVisibility(View.GONE);
			holder.endLayout.setVisibility(View.INVISIBLE);
			holder.vwDivider.setVisibility(View.GONE);
			convertView.setBackgroundColor(mFilmActivity.getResources().getColor(R.color.bg_list_light2));
        } else if(position == mData.size() - 2) {
			holder.allLyt.setVisibility(View.VISIBLE);
			holder.endLayout.setVisibility(View.GONE);
			holder.vwDivider.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.listview_item_bg);
        }  else {
			holder.allLyt.setVisibility(View.VISIBLE);
			holder.endLayout.setVisibility(View.GONE);
			holder.vwDivider.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.listview_item_bg);
        }
        
        final MySubTitle mMySubTitle = mData.get(position);
        
		// Only rows before the end row select a subtitle. The listener is reset on every bind
		// because a recycled view may have served a different position.
		if(position < mData.size() - 1)
    			convertView.setOnClickListener(new MyItemClickListener(mMySubTitle));
        else 
        	convertView.setOnClickListener(null);
        
        // Captures the bind-time position and this row view. That index is used only after the
        // fade finishes, to remove the entry from both storage and the list.
        holder.ibDelete.setOnClickListener(new EnshrineListener(position, convertView));
    		
       	// Each empty string hides its TextView, so the row shrinks to the lines that have text.
       	// isEmpty needs non-null strings; a null here would end in getView's catch.
       	if(mMySubTitle.strC1.isEmpty())
       		holder.tvC1.setVisibility(View.GONE);
       	else {
       		holder.tvC1.setVisibility(View.VISIBLE);
       		holder.tvC1.setText(mMySubTitle.strC1);
       	}
       	if(mMySubTitle.strC2.isEmpty()) 
       		holder.tvC2.setVisibility(View.GONE);
       	else {
       		holder.tvC2.setVisibility(View.VISIBLE);
       		holder.tvC2.setText(mMySubTitle.strC2);
       	}
       	if(mMySubTitle.strC3.isEmpty())
       		holder.tvC3.setVisibility(View.GONE);
       	else {
       		holder.tvC3.setVisibility(View.VISIBLE);
       		holder.tvC3.setText(mMySubTitle.strC3);
       	}
       	if(mMySubTitle.strE1.isEmpty())
       		holder.tvE1.setVisibility(View.GONE);
       	else {
       		holder.tvE1.setVisibility(View.VISIBLE);
       		holder.tvE1.setText(mMySubTitle.strE1);
       	}
       	if(mMySubTitle.strE2.isEmpty())
       		holder.tvE2.setVisibility(View.GONE);
       	else {
       		holder.tvE2.setVisibility(View.VISIBLE);
       		holder.tvE2.setText(mMySubTitle.strE2);
       	}
       	if(mMySubTitle.strE3.isEmpty())
       		holder.tvE3.setVisibility(View.GONE);
       	else {
       		holder.tvE3.setVisibility(View.VISIBLE);
       		holder.tvE3.setText(mMySubTitle.strE3);
       	}
       	// An empty reference still keeps some space: it becomes INVISIBLE with zero text size and
       	// about 23 px of padding above and below at 1080 px. The visibility checks mean size and
       	// padding are rewritten only when the state changes.
       	if(mMySubTitle.strReference.isEmpty()){
       		if(holder.tvR.getVisibility() == View.VISIBLE) {
       			holder.tvR.setVisibility(View.INVISIBLE);
       			holder.tvR.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.0f);
       			int paddingV = (int)(screenRealWidth * 0.022f);
       			holder.tvR.setPadding(0, paddingV , 0, paddingV);
       		}     		
       	} else {
       		if(holder.tvR.getVisibility() != View.VISIBLE) {
       			holder.tvR.setVisibility(View.VISIBLE);
       		  	holder.tvR.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenRealWidth * 0.027f);
       		  	int paddingV = (int)(screenRealWidth * 0.022f);
       			holder.tvR.setPadding(0, paddingV , 0, paddingV * 2);
       		}
       		holder.tvR.setText(mMySubTitle.strReference);
       	}
		return convertView;
	}
	
	/**
	 * A failed row shows as blank. The View returned in its place has no tag, so if the list later
	 * recycles it, getViewNormal builds a full row again.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If binding throws, the error is logged and an empty view is returned in place of the view passed in.
		try {
			convertView = getViewNormal(position, convertView);
		} catch (Exception e) {
			Log.e("SubtitleAdapter3ImageEnshrine", "binding row " + position + " failed", e);
			convertView = new View(mFilmActivity);
		}
		return convertView;
	}
	
	/**
	 * Holds the MySubTitle captured at bind time rather than a position, so it refers to the same
	 * entry even if the list shifts before the tap.
	 */
	private class MyItemClickListener implements OnClickListener {
		
		MySubTitle mMySubTitle;

		MyItemClickListener(MySubTitle myData) {
			mMySubTitle = myData;
		}
		
		@Override
		public void onClick(View v) {
			// Copies all six strings, empty ones included, into the activity's data before asking
			// the activity to refresh and hide the picker.
			mFilmActivity.mData.stringC1 = mMySubTitle.strC1;
			mFilmActivity.mData.stringC2 = mMySubTitle.strC2;
			mFilmActivity.mData.stringC3 = mMySubTitle.strC3;
			mFilmActivity.mData.stringE1 = mMySubTitle.strE1;
			mFilmActivity.mData.stringE2 = mMySubTitle.strE2;
			mFilmActivity.mData.stringE3 = mMySubTitle.strE3;
			mFilmActivity.refresh3Image();
			mFilmActivity.hideSelectSubtitleFragment();
		};	
	}
	
	private class EnshrineListener implements OnClickListener {
		
		int mPosition;
		View mItemView;
		
		EnshrineListener(int position, View v) {
			mPosition = position;
			mItemView = v;
		}
		
		@Override
		public void onClick(View v) {
			// While a fade is running the lock stays held, so taps on any row's trash button do
			// nothing until onAnimationEnd releases it.
			if(!Animlock) {
				Animlock = true;
				final Animation hideAnim = AnimationUtils.loadAnimation(mFilmActivity, R.anim.anim_show_out);
				AnimationListener mAnimationListener = new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Storage is cleared by the same index as the list, so both must keep
						// entries in the same order. The store is opened for the phone number that
						// AuthCodeHelper reports as logged in.
						new EnshrinedSbttAdmin(mFilmActivity, AuthCodeHelper.getLoginPhone(mFilmActivity)).removeSubtitle(mPosition);
						mData.remove(mPosition);
						// Example: deleting the only saved subtitle from a two-element list leaves
						// just the end element. The list is then emptied, so getCount returns 0
						// and the empty layout is shown.
						if(mData.size() == 1) {
							mData.clear();
						}
						notifyDataSetChanged();
						setEmptyLytVisibility();
							// The lock is released only here, so unlocking depends on the
							// animation reaching its end.
							Animlock = false;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
				};
				hideAnim.setAnimationListener(mAnimationListener);
				mItemView.startAnimation(hideAnim);
			}
		}	
	}
	
	/**
	 * Caches a row's children after the first inflate, so later binds avoid calling findViewById
	 * again.
	 */
	private final class ViewHolderFilm3LstVwEnshItem {
		public RelativeLayout allLyt;
		public RelativeLayout  endLayout;
		public View lineL;
		public View lineR;
		public View dot;
        public LinearLayout txtLyt;
        public TextView tvC1, tvC2, tvC3, tvE1, tvE2, tvE3, tvR;
        public ImageButton ibDelete;
        public View vwDivider;
    }
	
	/**
	 * Called after each deletion. It passes 1 and starts the empty-state animation when the list
	 * is empty, and passes 0 otherwise.
	 */
	private void setEmptyLytVisibility() {
		if(mData.isEmpty()) {
			mFilmSubtitleFragment.setLytEnshrineEmptyVisibility(1);
			mFilmSubtitleFragment.setLytEnshrineEmptyAnim(1);
		} else 
			mFilmSubtitleFragment.setLytEnshrineEmptyVisibility(0);
	}
}
