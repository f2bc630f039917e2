/*
 * Lets the user edit six subtitle lines, three rows of a C line over an E line, copied from the
 * host FilmActivity's shared mData, and writes them back on confirm. onCreateView reads screen
 * metrics from the activity, seeds an undo list with the current text, builds two measuring paints
 * and then sizes and wires every view in findView. Edits, translation results and random picks all
 * end in setTextColor, which turns a line red when it would be too wide. Translation runs on a
 * worker thread and returns through mHandlerTranslate. Random picks push catalog locators onto
 * mSubtitleList so the return button can step back through them.
 */
package com.pelnoren.subtitle;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.my.other.MyNetWorkUtil;
import com.my.other.PressedButtonUtil;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * Every view here is sized in code from screen fractions instead of layout dimensions, so the
 * sizes adapt to any screen. The three rows share one set of computed sizes.
 */
public class FilmEditAllFragment extends Fragment {

	/**
	 * Return button that undoes random picks. It is kept as a field because
	 * setVisibilityOfLastSbttBtn shows and hides it after findView has run.
	 */
	private ImageButton mBtn1BackToLastSubtt;
	private FilmActivity mFilmActivity;
	/**
	 * Undo history. Entry 0 holds the original six strings with catalog values 0,0,0. Each later
	 * entry is a locator (catalog1, catalog2, position) with empty strings, and its text is looked
	 * up again by getCertainSubtitle when it is restored.
	 */
	private ArrayList<MySubTitle> mSubtitleList;
	/**
	 * Height of the activity's bottom bar. It is taken off the screen height for the three rows
	 * and sets the size of the confirm button.
	 */
	private int mLytBottomH;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Height of one of the three edit rows, a third of the space above the bottom bar.
	 */
	private int mLytH;
	private EditText mEdtVwC1, mEdtVwE1, mEdtVwC2, mEdtVwE2, mEdtVwC3, mEdtVwE3;
	/**
	 * Paints used only to measure text width for the red warning, sized like the rendered subtitle
	 * rather than like the EditText font.
	 */
	private TextPaint mTextPaintC, mTextPaintE;
	private int screenRealWidth;
	/**
	 * ARGB color for lines whose measured width reaches screenWidth.
	 */
	private int redTextColor = 0xffaf3c3c;

	private float pressGrayRate = 0.8f;

	/**
	 * Order matters here: the activity fields are read first, the paints are built before
	 * findView, and findView fills the fields with text before the coloring loop runs, because
	 * setTextColor needs both the paints and the EditTexts.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_film_edit_6txt, container, false);
		mFilmActivity = (FilmActivity) getActivity();
		screenWidth = mFilmActivity.getScreenWidth();
		screenHeight = mFilmActivity.getScreenHeight();
		mLytBottomH = mFilmActivity.getLytBottomH();
		screenRealWidth = mFilmActivity.getRealScreenWidth();
		pressGrayRate = mFilmActivity.getPressGrayRate();
		// For example, a screenHeight of 1920 and a bottom bar of 240 give (1920 - 240) / 3 = 560
		// px per row.
		mLytH = (int) ((screenHeight - mLytBottomH) / 3.0f);

		mSubtitleList = new ArrayList<MySubTitle>();
		// This must run before any random pick so that index 0 is always the original text that
		// undo falls back to.
		addOriginalSbttToList();
		initialTextPaint();
		findView(view);
		// The watchers are added only after setOriginalSubtitle has filled the fields, so they did
		// not color the initial text. This loop does it once for indexes 1 to 6.
		for (int m = 1; m <= 6; m++) {
			setTextColor(m);
		}
		return view;
	}

	/**
	 * Stores catalog1 = 0 so that setLastSubTitle restores this entry from its own strings instead
	 * of looking it up in a catalog.
	 */
	private void addOriginalSbttToList() {
		MySubTitle mMySubTitle;
		mMySubTitle = new MySubTitle(0, 0, 0, mFilmActivity.mData.stringC1, mFilmActivity.mData.stringE1, mFilmActivity.mData.stringC2, mFilmActivity.mData.stringE2, mFilmActivity.mData.stringC3, mFilmActivity.mData.stringE3, "");
		mSubtitleList.add(mMySubTitle);
	}

	/**
	 * Never removes entry 0. On a list of size 1 it does nothing, so the original text always
	 * stays.
	 */
	private void deleteLastSbttInList() {
		int size = mSubtitleList.size();
		if (size > 1) {
			mSubtitleList.remove(size - 1);
		}
	}

	/**
	 * Returns null only on an empty list. The list cannot be empty here because onCreateView adds
	 * the original entry first.
	 */
	private MySubTitle getLastSbttInList() {
		int size = mSubtitleList.size();
		if (size > 0) {
			return mSubtitleList.get(size - 1);
		}
		return null;
	}

	/**
	 * Recolors one field after each edit. num follows the setTextColor numbering: odd numbers are
	 * the C fields of rows 1 to 3, even numbers the E fields.
	 */
	private class MyTextWatcher implements TextWatcher {

		int num;

		MyTextWatcher(int index) {
			num = index;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		/**
		 * Runs after each change to the field's text, including setText calls from translation,
		 * random picks, undo and the clear buttons.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			setTextColor(num);
		}

	}

	/**
	 * Measures the field's current text with the subtitle paint (mTextPaintC for odd num,
	 * mTextPaintE for even num) and compares it to screenWidth. A width equal to or greater than
	 * the screen turns the text red, anything narrower makes it black. Empty text measures 0, so a
	 * cleared field goes black. Numbers outside 1 to 6 do nothing.
	 */
	private void setTextColor(int num) {
		switch (num) {
		case 1:
			if (mTextPaintC.measureText(mEdtVwC1.getText().toString()) >= screenWidth) {
				mEdtVwC1.setTextColor(redTextColor);
			} else {
				mEdtVwC1.setTextColor(Color.BLACK);
			}
			break;
		case 2:
			if (mTextPaintE.measureText(mEdtVwE1.getText().toString()) >= screenWidth) {
				mEdtVwE1.setTextColor(redTextColor);
			} else {
				mEdtVwE1.setTextColor(Color.BLACK);
			}
			break;
		case 3:
			if (mTextPaintC.measureText(mEdtVwC2.getText().toString()) >= screenWidth) {
				mEdtVwC2.setTextColor(redTextColor);
			} else {
				mEdtVwC2.setTextColor(Color.BLACK);
			}
			break;
		case 4:
			if (mTextPaintE.measureText(mEdtVwE2.getText().toString()) >= screenWidth) {
				mEdtVwE2.setTextColor(redTextColor);
			} else {
				mEdtVwE2.setTextColor(Color.BLACK);
			}
			break;
		case 5:
			if (mTextPaintC.measureText(mEdtVwC3.getText().toString()) >= screenWidth) {
				mEdtVwC3.setTextColor(redTextColor);
			} else {
				mEdtVwC3.setTextColor(Color.BLACK);
			}
			break;
		case 6:
			if (mTextPaintE.measureText(mEdtVwE3.getText().toString()) >= screenWidth) {
				mEdtVwE3.setTextColor(redTextColor);
			} else {
				mEdtVwE3.setTextColor(Color.BLACK);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The sizes scale with screenWidth. At 1080 px the C size is 0.03174603 * 1080 * 0.92 ≈ 31.54
	 * px and the E size is ≈ 26.81 px, with a shadow radius of 1.5 px and an offset of 2 px. Only
	 * these paints' widths decide the red warning, so changing these factors changes when lines
	 * are flagged.
	 */
	private void initialTextPaint() {
		float mTextSizeC = 0.03174603f * screenWidth * 0.92f;// 决定弹幕文字的大小
		float mTextSizeE = mTextSizeC * 0.85f;
		float shawdowParam1 = (screenWidth / 1080f) * 1.5f; // 阴影宽度
		float shawdowParam2 = (screenWidth / 1080f) * 2f; // 阴影偏移
		mTextPaintC = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintC.setTextSize(mTextSizeC);
		// The shadow is set on the measuring paint too, and both paints use the activity's
		// mTypeface. Both follow the rendered subtitle so that the measured widths match it.
		mTextPaintC.setShadowLayer(shawdowParam1, shawdowParam2, shawdowParam2, 0xc8000000);
		mTextPaintC.setTypeface(mFilmActivity.mTypeface);

		mTextPaintE = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaintE.setTextSize(mTextSizeE);
		mTextPaintE.setShadowLayer(shawdowParam1, shawdowParam2, shawdowParam2, 0xc8000000);
		mTextPaintE.setTypeface(mFilmActivity.mTypeface);
	}

	/**
	 * Layout math, with mLytH = 560 and screenRealWidth = 1080 as the example. Row top margin CP1
	 * = 28, gap CP2 = 19 and field height CH = 184 leave a button strip of 560 - 368 - 28 - 19 =
	 * 145. The strip's top margin of 415 plus its height of 145 ends exactly at 560, so the three
	 * rows tile the space above the bottom bar.
	 */
	private void findView(View v) {

		// Making the root clickable stops taps from passing through it to views underneath.
		v.setClickable(true);

		RelativeLayout mLyt1 = (RelativeLayout) v.findViewById(R.id.lyt1_frgmt_film3_edit);
		RelativeLayout mLyt2 = (RelativeLayout) v.findViewById(R.id.lyt2_frgmt_film3_edit);
		RelativeLayout mLyt3 = (RelativeLayout) v.findViewById(R.id.lyt3_frgmt_film3_edit);
		RelativeLayout mLyt4 = (RelativeLayout) v.findViewById(R.id.lyt4_frgmt_film3_edit);

		RelativeLayout.LayoutParams mLyt1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLytH);
		RelativeLayout.LayoutParams mLyt2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLytH);
		mLyt2Params.addRule(RelativeLayout.BELOW, R.id.lyt1_frgmt_film3_edit);
		RelativeLayout.LayoutParams mLyt3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mLytH);
		mLyt3Params.addRule(RelativeLayout.BELOW, R.id.lyt2_frgmt_film3_edit);
		// The fourth block fills whatever is left below row 3, moved down by 5% of a row height
		// (28 px for a 560 px row).
		RelativeLayout.LayoutParams mLyt4Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		float errorRate = 0.05f;
		mLyt4Params.setMargins(0, (int) (mLytH * errorRate), 0, 0);
		mLyt4Params.addRule(RelativeLayout.BELOW, R.id.lyt3_frgmt_film3_edit);
		mLyt1.setLayoutParams(mLyt1Params);
		mLyt2.setLayoutParams(mLyt2Params);
		mLyt3.setLayoutParams(mLyt3Params);
		mLyt4.setLayoutParams(mLyt4Params);

		View v1 = mLyt1.findViewById(R.id.v1_frgmt_film3_edit);
		View v2 = mLyt2.findViewById(R.id.v2_frgmt_film3_edit);
		View v3 = mLyt3.findViewById(R.id.v3_frgmt_film3_edit);
		// One LayoutParams object is shared by all three views: a 1 px line at the bottom of each
		// row. MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so the
		// ALIGN_PARENT_BOTTOM rule is switched on.
		RelativeLayout.LayoutParams mVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		mVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.MATCH_PARENT);
		v1.setLayoutParams(mVParams);
		v2.setLayoutParams(mVParams);
		v3.setLayoutParams(mVParams);

		mEdtVwC1 = (EditText) v.findViewById(R.id.ev_c1_frgmt_film3_edit);
		mEdtVwE1 = (EditText) v.findViewById(R.id.ev_e1_frgmt_film3_edit);
		mEdtVwC2 = (EditText) v.findViewById(R.id.ev_c2_frgmt_film3_edit);
		mEdtVwE2 = (EditText) v.findViewById(R.id.ev_e2_frgmt_film3_edit);
		mEdtVwC3 = (EditText) v.findViewById(R.id.ev_c3_frgmt_film3_edit);
		mEdtVwE3 = (EditText) v.findViewById(R.id.ev_e3_frgmt_film3_edit);

		mEdtVwC1.setOnEditorActionListener(new MyOnEditorActionListener());
		mEdtVwE1.setOnEditorActionListener(new MyOnEditorActionListener());
		mEdtVwC2.setOnEditorActionListener(new MyOnEditorActionListener());
		mEdtVwE2.setOnEditorActionListener(new MyOnEditorActionListener());
		mEdtVwC3.setOnEditorActionListener(new MyOnEditorActionListener());
		mEdtVwE3.setOnEditorActionListener(new MyOnEditorActionListener());

		LinearLayout mLytTrans1 = (LinearLayout) v.findViewById(R.id.lyt_trans1_frgmt_film3);
		LinearLayout mLytTrans2 = (LinearLayout) v.findViewById(R.id.lyt_trans2_frgmt_film3);
		LinearLayout mLytTrans3 = (LinearLayout) v.findViewById(R.id.lyt_trans3_frgmt_film3);

		float mEdtVwCPadding1 = 0.05f;
		float mEdtVwCPadding2 = 0.035f;

		float mEdtVwCHRate = 0.33f;
		float mEdtVwCVPaddingRate = 0.13f;
		float mEdtVwCLPaddingRate = 0.11f;

		int mEdtVwCP1 = (int) (mLytH * mEdtVwCPadding1);
		int mEdtVwCP2 = (int) (mLytH * mEdtVwCPadding2);
		int mEdtVwCH = (int) (mLytH * mEdtVwCHRate);
		// Whatever is left of the row after two fields and two gaps. The translate and random
		// button sizes are capped to it further down.
		int mBtnTransH = mLytH - mEdtVwCH * 2 - mEdtVwCP1 - mEdtVwCP2;

		// Side margin for the fields, the right margin of the delete buttons and the hidden line
		// (37 px at 1080 px wide).
		int mEdtVwCP4 = (int) (screenRealWidth * 0.035f);

		int mBtn1DeleteH = (int) (screenRealWidth * 0.09f);
		float mBtn1DeleteHRate = 1.2f;

		RelativeLayout.LayoutParams mEdtVwCParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mEdtVwCH);
		mEdtVwCParams.setMargins(mEdtVwCP4, mEdtVwCP1, mEdtVwCP4, 0);
		RelativeLayout.LayoutParams mEdtVwEParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mEdtVwCH);
		// The E field sits one field height plus the gap below the C field: 28 + 184 + 19 = 231 px
		// with the example numbers.
		mEdtVwEParams.setMargins(mEdtVwCP4, mEdtVwCP1 + mEdtVwCH + mEdtVwCP2, mEdtVwCP4, 0);

		MarginLayoutParams mEdtVwC1Params = (MarginLayoutParams) mEdtVwC1.getLayoutParams();
		mEdtVwC1Params.height = mEdtVwCH;
		mEdtVwC1Params.setMargins(mEdtVwCP4, mEdtVwCP1, mEdtVwCP4, 0);
		mEdtVwC1.setLayoutParams(mEdtVwC1Params);

		MarginLayoutParams mEdtVwC2Params = (MarginLayoutParams) mEdtVwC2.getLayoutParams();
		mEdtVwC2Params.height = mEdtVwCH;
		mEdtVwC2Params.setMargins(mEdtVwCP4, mEdtVwCP1, mEdtVwCP4, 0);
		mEdtVwC2.setLayoutParams(mEdtVwC2Params);

		MarginLayoutParams mEdtVwC3Params = (MarginLayoutParams) mEdtVwC3.getLayoutParams();
		mEdtVwC3Params.height = mEdtVwCH;
		mEdtVwC3Params.setMargins(mEdtVwCP4, mEdtVwCP1, mEdtVwCP4, 0);
		mEdtVwC3.setLayoutParams(mEdtVwC3Params);

		MarginLayoutParams mEdtVwE1Params = (MarginLayoutParams) mEdtVwE1.getLayoutParams();
		mEdtVwE1Params.height = mEdtVwCH;
		mEdtVwE1Params.setMargins(mEdtVwCP4, mEdtVwCP1 + mEdtVwCH + mEdtVwCP2, mEdtVwCP4, 0);
		mEdtVwE1.setLayoutParams(mEdtVwE1Params);

		MarginLayoutParams mEdtVwE2Params = (MarginLayoutParams) mEdtVwE2.getLayoutParams();
		mEdtVwE2Params.height = mEdtVwCH;
		mEdtVwE2Params.setMargins(mEdtVwCP4, mEdtVwCP1 + mEdtVwCH + mEdtVwCP2, mEdtVwCP4, 0);
		mEdtVwE2.setLayoutParams(mEdtVwE2Params);

		MarginLayoutParams mEdtVwE3Params = (MarginLayoutParams) mEdtVwE3.getLayoutParams();
		mEdtVwE3Params.height = mEdtVwCH;
		mEdtVwE3Params.setMargins(mEdtVwCP4, mEdtVwCP1 + mEdtVwCH + mEdtVwCP2, mEdtVwCP4, 0);
		mEdtVwE3.setLayoutParams(mEdtVwE3Params);

		int mEdtVwCVPadding = (int) (mEdtVwCH * mEdtVwCVPaddingRate);
		int mEdtVwCLPadding = (int) (mEdtVwCH * mEdtVwCLPaddingRate);
		// The right padding is 1.2 times the delete button size (97 * 1.2 → 116 px), so typed text
		// stays clear of the delete button drawn over the field's right end.
		int mEdtVwCRPadding = (int) (mBtn1DeleteH * mBtn1DeleteHRate);
		mEdtVwC1.setPadding(mEdtVwCLPadding, mEdtVwCVPadding, mEdtVwCRPadding, mEdtVwCVPadding);
		mEdtVwC2.setPadding(mEdtVwCLPadding, mEdtVwCVPadding, mEdtVwCRPadding, mEdtVwCVPadding);
		mEdtVwC3.setPadding(mEdtVwCLPadding, mEdtVwCVPadding, mEdtVwCRPadding, mEdtVwCVPadding);
		mEdtVwE1.setPadding(mEdtVwCLPadding, mEdtVwCVPadding, mEdtVwCRPadding, mEdtVwCVPadding);
		mEdtVwE2.setPadding(mEdtVwCLPadding, mEdtVwCVPadding, mEdtVwCRPadding, mEdtVwCVPadding);
		mEdtVwE3.setPadding(mEdtVwCLPadding, mEdtVwCVPadding, mEdtVwCRPadding, mEdtVwCVPadding);

		MarginLayoutParams mLytTrans1Params = (MarginLayoutParams) mLytTrans1.getLayoutParams();
		mLytTrans1Params.height = mBtnTransH;
		mLytTrans1Params.setMargins(0, mEdtVwCH * 2 + mEdtVwCP1 + mEdtVwCP2, 0, 0);
		mLytTrans1.setLayoutParams(mLytTrans1Params);

		MarginLayoutParams mLytTrans2Params = (MarginLayoutParams) mLytTrans2.getLayoutParams();
		mLytTrans2Params.height = mBtnTransH;
		mLytTrans2Params.setMargins(0, mEdtVwCH * 2 + mEdtVwCP1 + mEdtVwCP2, 0, 0);
		mLytTrans2.setLayoutParams(mLytTrans2Params);

		MarginLayoutParams mLytTrans3Params = (MarginLayoutParams) mLytTrans3.getLayoutParams();
		mLytTrans3Params.height = mBtnTransH;
		mLytTrans3Params.setMargins(0, mEdtVwCH * 2 + mEdtVwCP1 + mEdtVwCP2, 0, 0);
		mLytTrans3.setLayoutParams(mLytTrans3Params);

		// The editing font is a fixed share of screen width (34.56 px at 1080). It is separate
		// from the paint sizes that decide the red color.
		float mTxtSize = screenRealWidth * 0.032f;

		mEdtVwC1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mEdtVwE1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mEdtVwC2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mEdtVwE2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mEdtVwC3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);
		mEdtVwE3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTxtSize);

		// The fields are filled before the watchers are added on the following lines, so this
		// initial setText does not trigger MyTextWatcher.
		setOriginalSubtitle();

		mEdtVwC1.addTextChangedListener(new MyTextWatcher(1));
		mEdtVwE1.addTextChangedListener(new MyTextWatcher(2));
		mEdtVwC2.addTextChangedListener(new MyTextWatcher(3));
		mEdtVwE2.addTextChangedListener(new MyTextWatcher(4));
		mEdtVwC3.addTextChangedListener(new MyTextWatcher(5));
		mEdtVwE3.addTextChangedListener(new MyTextWatcher(6));

		ImageButton mBtn1Tran1 = (ImageButton) v.findViewById(R.id.btn1_trans1);
		ImageButton mBtn1Tran2 = (ImageButton) v.findViewById(R.id.btn1_trans2);
		ImageButton mBtn1Tran3 = (ImageButton) v.findViewById(R.id.btn1_trans3);
		ImageButton mBtn1Tran4 = (ImageButton) v.findViewById(R.id.btn1_trans4);
		ImageButton mBtn2Tran1 = (ImageButton) v.findViewById(R.id.btn2_trans1);
		ImageButton mBtn2Tran2 = (ImageButton) v.findViewById(R.id.btn2_trans2);
		ImageButton mBtn2Tran3 = (ImageButton) v.findViewById(R.id.btn2_trans3);
		ImageButton mBtn2Tran4 = (ImageButton) v.findViewById(R.id.btn2_trans4);
		ImageButton mBtn3Tran1 = (ImageButton) v.findViewById(R.id.btn3_trans1);
		ImageButton mBtn3Tran2 = (ImageButton) v.findViewById(R.id.btn3_trans2);
		ImageButton mBtn3Tran3 = (ImageButton) v.findViewById(R.id.btn3_trans3);
		ImageButton mBtn3Tran4 = (ImageButton) v.findViewById(R.id.btn3_trans4);

		float mBtnTranSizeRate = 0.115f;

		// Translate buttons are square and capped at the strip height. At 1080 px wide this gives
		// 124 px, below the 145 px strip, so no cap applies. The padding is 23% of that, 28 px.
		int mBtnTranL = (int) (screenRealWidth * mBtnTranSizeRate);
		if (mBtnTranL > mBtnTransH)
			mBtnTranL = mBtnTransH;

		MarginLayoutParams mBtn1Tran1Params = (MarginLayoutParams) mBtn1Tran1.getLayoutParams();
		mBtn1Tran1Params.width = mBtnTranL;
		mBtn1Tran1Params.height = mBtnTranL;
		float mBtnPaddingRate5 = 0.23f;
		int mTransBtnP = (int) (mBtnTranL * mBtnPaddingRate5);
		mBtn1Tran1.setLayoutParams(mBtn1Tran1Params);
		mBtn1Tran1.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn1Tran1.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_1, 1));

		MarginLayoutParams mBtn1Tran2Params = (MarginLayoutParams) mBtn1Tran2.getLayoutParams();
		mBtn1Tran2Params.width = mBtnTranL;
		mBtn1Tran2Params.height = mBtnTranL;
		mBtn1Tran2.setLayoutParams(mBtn1Tran2Params);
		mBtn1Tran2.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn1Tran2.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_2, 1));

		MarginLayoutParams mBtn1Tran3Params = (MarginLayoutParams) mBtn1Tran3.getLayoutParams();
		mBtn1Tran3Params.width = mBtnTranL;
		mBtn1Tran3Params.height = mBtnTranL;
		mBtn1Tran3.setLayoutParams(mBtn1Tran3Params);
		mBtn1Tran3.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn1Tran3.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_3, 1));

		MarginLayoutParams mBtn1Tran4Params = (MarginLayoutParams) mBtn1Tran4.getLayoutParams();
		mBtn1Tran4Params.width = mBtnTranL;
		mBtn1Tran4Params.height = mBtnTranL;
		mBtn1Tran4.setLayoutParams(mBtn1Tran4Params);
		mBtn1Tran4.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn1Tran4.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_4, 1));

		MarginLayoutParams mBtn2Tran1Params = (MarginLayoutParams) mBtn2Tran1.getLayoutParams();
		mBtn2Tran1Params.width = mBtnTranL;
		mBtn2Tran1Params.height = mBtnTranL;
		mBtn2Tran1.setLayoutParams(mBtn2Tran1Params);
		mBtn2Tran1.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn2Tran1.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_1, 1));

		MarginLayoutParams mBtn2Tran2Params = (MarginLayoutParams) mBtn2Tran2.getLayoutParams();
		mBtn2Tran2Params.width = mBtnTranL;
		mBtn2Tran2Params.height = mBtnTranL;
		mBtn2Tran2.setLayoutParams(mBtn2Tran2Params);
		mBtn2Tran2.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn2Tran2.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_2, 1));

		MarginLayoutParams mBtn2Tran3Params = (MarginLayoutParams) mBtn2Tran3.getLayoutParams();
		mBtn2Tran3Params.width = mBtnTranL;
		mBtn2Tran3Params.height = mBtnTranL;
		mBtn2Tran3.setLayoutParams(mBtn2Tran3Params);
		mBtn2Tran3.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn2Tran3.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_3, 1));

		MarginLayoutParams mBtn2Tran4Params = (MarginLayoutParams) mBtn2Tran4.getLayoutParams();
		mBtn2Tran4Params.width = mBtnTranL;
		mBtn2Tran4Params.height = mBtnTranL;
		mBtn2Tran4.setLayoutParams(mBtn2Tran4Params);
		mBtn2Tran4.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn2Tran4.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_4, 1));

		MarginLayoutParams mBtn3Tran1Params = (MarginLayoutParams) mBtn3Tran1.getLayoutParams();
		mBtn3Tran1Params.width = mBtnTranL;
		mBtn3Tran1Params.height = mBtnTranL;
		mBtn3Tran1.setLayoutParams(mBtn3Tran1Params);
		mBtn3Tran1.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn3Tran1.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_1, 1));

		MarginLayoutParams mBtn3Tran2Params = (MarginLayoutParams) mBtn3Tran2.getLayoutParams();
		mBtn3Tran2Params.width = mBtnTranL;
		mBtn3Tran2Params.height = mBtnTranL;
		mBtn3Tran2.setLayoutParams(mBtn3Tran2Params);
		mBtn3Tran2.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn3Tran2.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_2, 1));

		MarginLayoutParams mBtn3Tran3Params = (MarginLayoutParams) mBtn3Tran3.getLayoutParams();
		mBtn3Tran3Params.width = mBtnTranL;
		mBtn3Tran3Params.height = mBtnTranL;
		mBtn3Tran3.setLayoutParams(mBtn3Tran3Params);
		mBtn3Tran3.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn3Tran3.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_3, 1));

		MarginLayoutParams mBtn3Tran4Params = (MarginLayoutParams) mBtn3Tran4.getLayoutParams();
		mBtn3Tran4Params.width = mBtnTranL;
		mBtn3Tran4Params.height = mBtnTranL;
		mBtn3Tran4.setLayoutParams(mBtn3Tran4Params);
		mBtn3Tran4.setPadding(mTransBtnP, mTransBtnP, mTransBtnP, mTransBtnP);
		mBtn3Tran4.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.btn_strans_4, 1));

		View mViewLine = v.findViewById(R.id.line_frgmt_film3_edit);
		MarginLayoutParams mViewLineParams = (MarginLayoutParams) mViewLine.getLayoutParams();
		// A fixed 7 px height that does not scale with the screen. The view is also made
		// invisible, so it keeps its space but draws nothing.
		mViewLineParams.height = 7;
		mViewLineParams.setMargins(mEdtVwCP4, 0, mEdtVwCP4, 0);
		mViewLine.setLayoutParams(mViewLineParams);
		mViewLine.setVisibility(View.INVISIBLE);

		float BtnConfirmLrate = 0.4f;
		float BtnConfirmPRate = 0.1f;
		// The confirm button is a square 40% of the bottom bar height, so a 240 px bar gives 96 px
		// with 9 px padding, centered in its parent.
		int mBtnConfirmL = (int) (mLytBottomH * BtnConfirmLrate);
		int mBtnConfirmP = (int) (mBtnConfirmL * BtnConfirmPRate);
		ImageButton mBtnConfirm = (ImageButton) v.findViewById(R.id.btn_confirm_film3_edit);
		RelativeLayout.LayoutParams mBtnConfirmParams = new RelativeLayout.LayoutParams(mBtnConfirmL, mBtnConfirmL);
		mBtnConfirmParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mBtnConfirm.setLayoutParams(mBtnConfirmParams);
		mBtnConfirm.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.imgbtn_yes,1));
		mBtnConfirm.setOnClickListener(new ConfirmListener());
		mBtnConfirm.setPadding(mBtnConfirmP, mBtnConfirmP, mBtnConfirmP, mBtnConfirmP);

		// One TranslateListener per button. Each listener works out its row and target from the
		// clicked view's id, so the ids must match the cases in TranslateListener.
		mBtn1Tran1.setOnClickListener(new TranslateListener());
		mBtn1Tran2.setOnClickListener(new TranslateListener());
		mBtn1Tran3.setOnClickListener(new TranslateListener());
		mBtn1Tran4.setOnClickListener(new TranslateListener());
		mBtn2Tran1.setOnClickListener(new TranslateListener());
		mBtn2Tran2.setOnClickListener(new TranslateListener());
		mBtn2Tran3.setOnClickListener(new TranslateListener());
		mBtn2Tran4.setOnClickListener(new TranslateListener());
		mBtn3Tran1.setOnClickListener(new TranslateListener());
		mBtn3Tran2.setOnClickListener(new TranslateListener());
		mBtn3Tran3.setOnClickListener(new TranslateListener());
		mBtn3Tran4.setOnClickListener(new TranslateListener());

		ImageButton mBtn1DeleteC1 = (ImageButton) v.findViewById(R.id.btn_delete_c1_frgmt_film3_edit);
		ImageButton mBtn1DeleteE1 = (ImageButton) v.findViewById(R.id.btn_delete_e1_frgmt_film3_edit);
		ImageButton mBtn1DeleteC2 = (ImageButton) v.findViewById(R.id.btn_delete_c2_frgmt_film3_edit);
		ImageButton mBtn1DeleteE2 = (ImageButton) v.findViewById(R.id.btn_delete_e2_frgmt_film3_edit);
		ImageButton mBtn1DeleteC3 = (ImageButton) v.findViewById(R.id.btn_delete_c3_frgmt_film3_edit);
		ImageButton mBtn1DeleteE3 = (ImageButton) v.findViewById(R.id.btn_delete_e3_frgmt_film3_edit);
		float mBtn1DeleteAxialRate = 0.5f;
		MarginLayoutParams mBtn1DeleteC1Params = (MarginLayoutParams) mBtn1DeleteC1.getLayoutParams();
		mBtn1DeleteC1Params.width = mBtn1DeleteH;
		mBtn1DeleteC1Params.height = mBtn1DeleteH;
		// Centers the button on the C field. With the example numbers: 184 * 0.5 + 28 - 97 * 0.5 =
		// 71.5, truncated to 71, so the button spans 71 to 168 and its middle (about 119.5)
		// matches the field's middle at 120.
		mBtn1DeleteC1Params.setMargins(0, (int) (mEdtVwCH * mBtn1DeleteAxialRate + mEdtVwCP1 - mBtn1DeleteH * mBtn1DeleteAxialRate), mEdtVwCP4, 0);
		mBtn1DeleteC1.setLayoutParams(mBtn1DeleteC1Params);
		MarginLayoutParams mBtn1DeleteC2Params = (MarginLayoutParams) mBtn1DeleteC2.getLayoutParams();
		mBtn1DeleteC2Params.width = mBtn1DeleteH;
		mBtn1DeleteC2Params.height = mBtn1DeleteH;
		mBtn1DeleteC2Params.setMargins(0, (int) (mEdtVwCH * mBtn1DeleteAxialRate + mEdtVwCP1 - mBtn1DeleteH * mBtn1DeleteAxialRate), mEdtVwCP4, 0);
		mBtn1DeleteC2.setLayoutParams(mBtn1DeleteC2Params);
		MarginLayoutParams mBtn1DeleteC3Params = (MarginLayoutParams) mBtn1DeleteC3.getLayoutParams();
		mBtn1DeleteC3Params.width = mBtn1DeleteH;
		mBtn1DeleteC3Params.height = mBtn1DeleteH;
		mBtn1DeleteC3Params.setMargins(0, (int) (mEdtVwCH * mBtn1DeleteAxialRate + mEdtVwCP1 - mBtn1DeleteH * mBtn1DeleteAxialRate), mEdtVwCP4, 0);
		mBtn1DeleteC3.setLayoutParams(mBtn1DeleteC3Params);
		MarginLayoutParams mBtn1DeleteE1Params = (MarginLayoutParams) mBtn1DeleteE1.getLayoutParams();
		mBtn1DeleteE1Params.width = mBtn1DeleteH;
		mBtn1DeleteE1Params.height = mBtn1DeleteH;
		// The same centering, moved down by one field plus the gap: 276 + 28 + 19 - 48.5 = 274.5,
		// truncated to 274.
		mBtn1DeleteE1Params.setMargins(0, (int) (mEdtVwCH * (1 + mBtn1DeleteAxialRate) + mEdtVwCP1 + mEdtVwCP2 - mBtn1DeleteH * mBtn1DeleteAxialRate), mEdtVwCP4, 0);
		mBtn1DeleteE1.setLayoutParams(mBtn1DeleteE1Params);
		MarginLayoutParams mBtn1DeleteE2Params = (MarginLayoutParams) mBtn1DeleteE2.getLayoutParams();
		mBtn1DeleteE2Params.width = mBtn1DeleteH;
		mBtn1DeleteE2Params.height = mBtn1DeleteH;
		mBtn1DeleteE2Params
		.setMargins(0, (int) (mEdtVwCH * (1 + mBtn1DeleteAxialRate) + mEdtVwCP1 + mEdtVwCP2 - mBtn1DeleteH * mBtn1DeleteAxialRate), mEdtVwCP4, 0);
		mBtn1DeleteE2.setLayoutParams(mBtn1DeleteE2Params);
		MarginLayoutParams mBtn1DeleteE3Params = (MarginLayoutParams) mBtn1DeleteE3.getLayoutParams();
		mBtn1DeleteE3Params.width = mBtn1DeleteH;
		mBtn1DeleteE3Params.height = mBtn1DeleteH;
		mBtn1DeleteE3Params
		.setMargins(0, (int) (mEdtVwCH * (1 + mBtn1DeleteAxialRate) + mEdtVwCP1 + mEdtVwCP2 - mBtn1DeleteH * mBtn1DeleteAxialRate), mEdtVwCP4, 0);
		mBtn1DeleteE3.setLayoutParams(mBtn1DeleteE3Params);

		float mBtn1DeleteVPaddingRate = 0.35f;
		float mBtn1DeleteLPaddingRate = 0.25f;
		float mBtn1DeleteRPaddingRate = 0.1f;
		int mBtn1DeleteVPadding = (int) (mBtn1DeleteH * mBtn1DeleteVPaddingRate);
		int mBtn1DeleteLPadding = (int) (mBtn1DeleteH * mBtn1DeleteLPaddingRate);
		int mBtn1DeleteRPadding = (int) (mBtn1DeleteH * mBtn1DeleteRPaddingRate);
		mBtn1DeleteC1.setPadding(mBtn1DeleteLPadding, mBtn1DeleteVPadding, mBtn1DeleteRPadding, mBtn1DeleteVPadding);
		mBtn1DeleteC2.setPadding(mBtn1DeleteLPadding, mBtn1DeleteVPadding, mBtn1DeleteRPadding, mBtn1DeleteVPadding);
		mBtn1DeleteC3.setPadding(mBtn1DeleteLPadding, mBtn1DeleteVPadding, mBtn1DeleteRPadding, mBtn1DeleteVPadding);
		mBtn1DeleteE1.setPadding(mBtn1DeleteLPadding, mBtn1DeleteVPadding, mBtn1DeleteRPadding, mBtn1DeleteVPadding);
		mBtn1DeleteE2.setPadding(mBtn1DeleteLPadding, mBtn1DeleteVPadding, mBtn1DeleteRPadding, mBtn1DeleteVPadding);
		mBtn1DeleteE3.setPadding(mBtn1DeleteLPadding, mBtn1DeleteVPadding, mBtn1DeleteRPadding, mBtn1DeleteVPadding);

		mBtn1DeleteC1.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete,1));
		mBtn1DeleteC2.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete,1));
		mBtn1DeleteC3.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete,1));
		mBtn1DeleteE1.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete,1));
		mBtn1DeleteE2.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete,1));
		mBtn1DeleteE3.setImageDrawable(PressedButtonUtil.pressedButtonDrawable2(mFilmActivity, R.drawable.film3_listvw_delete,1));

		// Each listener clears its field through setText(""), which makes the watcher recolor that
		// field black.
		mBtn1DeleteC1.setOnClickListener(new DeleteListener());
		mBtn1DeleteE1.setOnClickListener(new DeleteListener());
		mBtn1DeleteC2.setOnClickListener(new DeleteListener());
		mBtn1DeleteE2.setOnClickListener(new DeleteListener());
		mBtn1DeleteC3.setOnClickListener(new DeleteListener());
		mBtn1DeleteE3.setOnClickListener(new DeleteListener());

		float paddingSbttRandomBtnRate = 0.032f;
		int randomP = (int) (screenRealWidth * paddingSbttRandomBtnRate);

		ImageButton randomSbttBtn = (ImageButton) mLyt3.findViewById(R.id.btn_random_frgmt_film3_edit);
		float marginRate = 0.09f;
		int marginW = (int) (screenRealWidth * marginRate);
		// Centers the random and return buttons vertically in the button strip: 415 + (145 - 124)
		// / 2 = 425 with the example numbers.
		int randomSbttBtnMT = mEdtVwCH * 2 + mEdtVwCP1 + mEdtVwCP2 + (mBtnTransH - mBtnTranL) / 2;
		MarginLayoutParams randomSbttBtnParams = (MarginLayoutParams) randomSbttBtn.getLayoutParams();
		randomSbttBtnParams.width = mBtnTranL;
		randomSbttBtnParams.height = mBtnTranL;
		randomSbttBtnParams.setMargins(0, randomSbttBtnMT, marginW, 0);
		randomSbttBtn.setLayoutParams(randomSbttBtnParams);
		randomSbttBtn.setPadding(randomP, randomP, randomP, randomP);
		randomSbttBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.film3_random_subtt, mFilmActivity));
		randomSbttBtn.setOnClickListener(new RandomSubtitleListener());
		randomSbttBtn.setAlpha(0.7f);

		mBtn1BackToLastSubtt = (ImageButton) mLyt3.findViewById(R.id.btn_return_sbtt_frgmt_film3_edit);
		MarginLayoutParams returnLastSbttBtnParams = (MarginLayoutParams) mBtn1BackToLastSubtt.getLayoutParams();
		returnLastSbttBtnParams.width = mBtnTranL;
		returnLastSbttBtnParams.height = mBtnTranL;
		returnLastSbttBtnParams.setMargins(marginW, randomSbttBtnMT, 0, 0);
		mBtn1BackToLastSubtt.setLayoutParams(returnLastSbttBtnParams);
		mBtn1BackToLastSubtt.setPadding(randomP, randomP, randomP, randomP);
		mBtn1BackToLastSubtt.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.film3_reset_subtt, mFilmActivity));
		mBtn1BackToLastSubtt.setOnClickListener(new BackToLastSubtitleListener());
	}

	/**
	 * Only an actual change of state starts an animation, so repeated calls with the same flag do
	 * not replay it. The button becomes INVISIBLE rather than GONE, so the layout does not shift.
	 */
	private void setVisibilityOfLastSbttBtn(int flag) {// 1 为 true
		if (flag == 1) {
			if (mBtn1BackToLastSubtt.getVisibility() != View.VISIBLE) {
				mBtn1BackToLastSubtt.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mFilmActivity, R.anim.anim_show_from_center);
				mBtn1BackToLastSubtt.setAnimation(animation);
			}
		} else {
			if (mBtn1BackToLastSubtt.getVisibility() == View.VISIBLE) {
				mBtn1BackToLastSubtt.setVisibility(View.INVISIBLE);
				Animation animation = AnimationUtils.loadAnimation(mFilmActivity, R.anim.anim_hide2center);
				mBtn1BackToLastSubtt.setAnimation(animation);
			}
		}
	}

	private class BackToLastSubtitleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			setLastSubTitle();
		}

	}

	/**
	 * Copies the six current strings from the activity's shared data. onCreateView's undo entry 0
	 * holds the same strings.
	 */
	private void setOriginalSubtitle() {
		mEdtVwC1.setText(mFilmActivity.mData.stringC1);
		mEdtVwE1.setText(mFilmActivity.mData.stringE1);
		mEdtVwC2.setText(mFilmActivity.mData.stringC2);
		mEdtVwE2.setText(mFilmActivity.mData.stringE2);
		mEdtVwC3.setText(mFilmActivity.mData.stringC3);
		mEdtVwE3.setText(mFilmActivity.mData.stringE3);
	}

	/**
	 * Drops the newest history entry and shows the one before it. For example, [original, A, B]
	 * has size 3, so B is removed and A is shown, and the button stays visible. With [original, A]
	 * the size is 2, so the original text comes back and the button is hidden. A size of 1 does
	 * nothing.
	 */
	private void setLastSubTitle() {
		int size = mSubtitleList.size();
		if (size > 1) {
			deleteLastSbttInList();
			MySubTitle mSimplifiedSbtt = getLastSbttInList();
			if (mSimplifiedSbtt != null) {
				if (mSimplifiedSbtt.catalog1 == 0) {
					mEdtVwC1.setText(mSimplifiedSbtt.strC1);
					mEdtVwE1.setText(mSimplifiedSbtt.strE1);
					mEdtVwC2.setText(mSimplifiedSbtt.strC2);
					mEdtVwE2.setText(mSimplifiedSbtt.strE2);
					mEdtVwC3.setText(mSimplifiedSbtt.strC3);
					mEdtVwE3.setText(mSimplifiedSbtt.strE3);
				} else {
					// Entries with a nonzero catalog1 are only added by createRandomSubtitle,
					// which picks a value from 1 to 4, so getCertainSubtitle reaches one of its
					// cases here.
					MySubTitle sbtt = getCertainSubtitle(mSimplifiedSbtt.catalog1, mSimplifiedSbtt.catalog2, mSimplifiedSbtt.position);
					mEdtVwC1.setText(sbtt.strC1);
					mEdtVwE1.setText(sbtt.strE1);
					mEdtVwC2.setText(sbtt.strC2);
					mEdtVwE2.setText(sbtt.strE2);
					mEdtVwC3.setText(sbtt.strC3);
					mEdtVwE3.setText(sbtt.strE3);
				}
			}
			if (size == 2) {
				setVisibilityOfLastSbttBtn(0);
			}
		}
	}

	/**
	 * An editor action that comes with an Enter key event is reported as handled by returning
	 * true. Actions with a null event, such as some soft-keyboard actions, fall through to the
	 * default handling.
	 */
	private class MyOnEditorActionListener implements OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so the
	 * worker threads started by translateThread have their results applied to the EditTexts on
	 * that thread. msg.what is the row number (1 to 3), and msg.obj must be the translated String
	 * for that row's E field.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandlerTranslate = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mEdtVwE1.setText((String) msg.obj);
				// The row's E field index (2, 4 or 6) is recolored explicitly, in addition to the
				// watcher call caused by setText.
				setTextColor(2);
				break;
			case 2:
				mEdtVwE2.setText((String) msg.obj);
				setTextColor(4);
				break;
			case 3:
				mEdtVwE3.setText((String) msg.obj);
				setTextColor(6);
				break;
			}
		};
	};

	/**
	 * Maps each of the twelve buttons to a pair (row 1 to 3, target 1 to 4). The target value is
	 * passed unchanged to BaiduTranslate.translate.
	 */
	private class TranslateListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn1_trans1:
				translate(1, 1);
				break;
			case R.id.btn1_trans2:
				translate(1, 2);
				break;
			case R.id.btn1_trans3:
				translate(1, 3);
				break;
			case R.id.btn1_trans4:
				translate(1, 4);
				break;
			case R.id.btn2_trans1:
				translate(2, 1);
				break;
			case R.id.btn2_trans2:
				translate(2, 2);
				break;
			case R.id.btn2_trans3:
				translate(2, 3);
				break;
			case R.id.btn2_trans4:
				translate(2, 4);
				break;
			case R.id.btn3_trans1:
				translate(3, 1);
				break;
			case R.id.btn3_trans2:
				translate(3, 2);
				break;
			case R.id.btn3_trans3:
				translate(3, 3);
				break;
			case R.id.btn3_trans4:
				translate(3, 4);
				break;
			}
		}
	}

	/**
	 * The source text is always the row's C field, and the result goes to that row's E field
	 * through the Handler. An empty C field starts no request. A num outside 1 to 3 does nothing.
	 */
	private void translate(int num, int language) {
		switch (num) {
		case 1:
			if (!mEdtVwC1.getText().toString().isEmpty())
				translateThread(mEdtVwC1.getText().toString(), num, language);
			break;
		case 2:
			if (!mEdtVwC2.getText().toString().isEmpty())
				translateThread(mEdtVwC2.getText().toString(), num, language);
			break;
		case 3:
			if (!mEdtVwC3.getText().toString().isEmpty())
				translateThread(mEdtVwC3.getText().toString(), num, language);
			break;
		}
	}

	/**
	 * Checks the network before starting anything. Otherwise it only shows a toast. Each click
	 * starts a new thread, so if several requests for the same row are running, the last message
	 * to arrive decides the E text.
	 */
	private void translateThread(String str, int num, int language) {
		if (MyNetWorkUtil.isNetworkAvailable(mFilmActivity)) {
			class TranslateThread extends Thread {

				String mStr;
				int num, language;

				public TranslateThread(String str, int num, int language) {
					mStr = str;
					this.num = num;
					this.language = language;
				}

				@Override
				public void run() {
					// Any exception in the call ends the thread quietly without sending a message,
					// so a failed translation leaves the field unchanged.
					try {
						Message msg = new Message();
						msg.what = num;
						msg.obj = new BaiduTranslate().translate(mStr, language);
						// The message carries num as its what value, which routes the result to
						// the matching case in mHandlerTranslate.
						mHandlerTranslate.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}
			new TranslateThread(str, num, language).start();
		} else {
			mFilmActivity.showToast("网络不可用");
		}
	}

	private class RandomSubtitleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			createRandomSubtitle();
		}
	}

	/**
	 * Dispatches on the clicked view's id, so the one shared listener class serves all six clear
	 * buttons.
	 */
	private class DeleteListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_delete_c1_frgmt_film3_edit:
				mEdtVwC1.setText("");
				break;
			case R.id.btn_delete_e1_frgmt_film3_edit:
				mEdtVwE1.setText("");
				break;
			case R.id.btn_delete_c2_frgmt_film3_edit:
				mEdtVwC2.setText("");
				break;
			case R.id.btn_delete_e2_frgmt_film3_edit:
				mEdtVwE2.setText("");
				break;
			case R.id.btn_delete_c3_frgmt_film3_edit:
				mEdtVwC3.setText("");
				break;
			case R.id.btn_delete_e3_frgmt_film3_edit:
				mEdtVwE3.setText("");
				break;
			}
		}

	}

	/**
	 * Rebuilds the catalog object and looks up the entry again from the stored (catalog1,
	 * catalog2, position) triple. The lookup relies on getSubtitle returning the same list order
	 * each time. A catalog1 outside 1 to 4 returns null.
	 */
	private MySubTitle getCertainSubtitle(int catalog1, int catalog2, int position) {
		MySubTitle mySubTitle = null;
		switch (catalog1) {
		case 1:
			Film3Subtitle1 mFilm3Subtitle1 = new Film3Subtitle1();
			ArrayList<MySubTitle> mArrayList1 = mFilm3Subtitle1.getSubtitle(catalog2);
			mySubTitle = mArrayList1.get(position);
			break;
		case 2:
			Film3Subtitle2 mFilm3Subtitle2 = new Film3Subtitle2();
			ArrayList<MySubTitle> mArrayList2 = mFilm3Subtitle2.getSubtitle(catalog2);
			mySubTitle = mArrayList2.get(position);
			break;
		case 3:
			Film3Subtitle3 mFilm3Subtitle3 = new Film3Subtitle3();
			ArrayList<MySubTitle> mArrayList3 = mFilm3Subtitle3.getSubtitle(catalog2);
			mySubTitle = mArrayList3.get(position);
			break;
		case 4:
			Film3Subtitle4 mFilm3Subtitle4 = new Film3Subtitle4();
			ArrayList<MySubTitle> mArrayList4 = mFilm3Subtitle4.getSubtitle(catalog2);
			mySubTitle = mArrayList4.get(position);
			break;
		}
		return mySubTitle;
	}

	/**
	 * Picks a group (catalog1 from 1 to 4), then a sub-list within it (1 to 12, 14, 10 or 9
	 * depending on the group), then an index in that list. For example, a draw of 7 gives 7 % 4 +
	 * 1 = 4, so group 4 is used and catalog2 is drawn from 1 to 9.
	 */
	private void createRandomSubtitle() {
		Random mRandom = new Random();
		int catalog1 = Math.abs(mRandom.nextInt()) % 4 + 1;
		int catalog2 = 1;
		int catalog3 = 1;
		MySubTitle mySubTitle = null;
		int catalogMax;
		switch (catalog1) {
		case 1:
			catalogMax = 12;
			catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
			Film3Subtitle1 mFilm3Subtitle1 = new Film3Subtitle1();
			ArrayList<MySubTitle> mArrayList1 = mFilm3Subtitle1.getSubtitle(catalog2);
			// catalog3 is a 0-based index into the fetched list. It is the position that
			// getCertainSubtitle later uses to find the entry again.
			catalog3 = Math.abs(mRandom.nextInt()) % mArrayList1.size();
			mySubTitle = mArrayList1.get(catalog3);
			break;
		case 2:
			catalogMax = 14;
			catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
			Film3Subtitle2 mFilm3Subtitle2 = new Film3Subtitle2();
			ArrayList<MySubTitle> mArrayList2 = mFilm3Subtitle2.getSubtitle(catalog2);
			catalog3 = Math.abs(mRandom.nextInt()) % mArrayList2.size();
			mySubTitle = mArrayList2.get(catalog3);
			break;
		case 3:
			catalogMax = 10;
			catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
			Film3Subtitle3 mFilm3Subtitle3 = new Film3Subtitle3();
			ArrayList<MySubTitle> mArrayList3 = mFilm3Subtitle3.getSubtitle(catalog2);
			catalog3 = Math.abs(mRandom.nextInt()) % mArrayList3.size();
			mySubTitle = mArrayList3.get(catalog3);
			break;
		case 4:
			catalogMax = 9;
			catalog2 = Math.abs(mRandom.nextInt()) % catalogMax + 1;
			Film3Subtitle4 mFilm3Subtitle4 = new Film3Subtitle4();
			ArrayList<MySubTitle> mArrayList4 = mFilm3Subtitle4.getSubtitle(catalog2);
			catalog3 = Math.abs(mRandom.nextInt()) % mArrayList4.size();
			mySubTitle = mArrayList4.get(catalog3);
			break;
		}
		// Only entries whose getType() is 3 are accepted. Anything else makes the method call
		// itself and draw again, so a pick finishes only after a type-3 entry is found.
		if (mySubTitle != null && mySubTitle.getType() == 3) {
			mEdtVwC1.setText(mySubTitle.strC1);
			mEdtVwE1.setText(mySubTitle.strE1);
			mEdtVwC2.setText(mySubTitle.strC2);
			mEdtVwE2.setText(mySubTitle.strE2);
			mEdtVwC3.setText(mySubTitle.strC3);
			mEdtVwE3.setText(mySubTitle.strE3);

			// Stores only the locator with empty strings. setLastSubTitle sees the nonzero
			// catalog1 and fetches the text again from the catalog.
			MySubTitle mSimplifiedSbtt = new MySubTitle(catalog1, catalog2, catalog3, "", "", "", "", "", "", "");
			mSubtitleList.add(mSimplifiedSbtt);
			// After a pick there are at least two history entries, so the return button is shown.
			setVisibilityOfLastSbttBtn(1);
		} else {
			createRandomSubtitle();
		}
	}

	/**
	 * Writes the six fields back into the activity's shared data, turning any line breaks into
	 * spaces and trimming the ends. Only after that does it ask the activity to refresh its image
	 * and remove this fragment, so the refresh sees the new text.
	 */
	private class ConfirmListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mFilmActivity.mData.stringC1 = mEdtVwC1.getText().toString().replace("\n", " ").trim();
			mFilmActivity.mData.stringE1 = mEdtVwE1.getText().toString().replace("\n", " ").trim();
			mFilmActivity.mData.stringC2 = mEdtVwC2.getText().toString().replace("\n", " ").trim();
			mFilmActivity.mData.stringE2 = mEdtVwE2.getText().toString().replace("\n", " ").trim();
			mFilmActivity.mData.stringC3 = mEdtVwC3.getText().toString().replace("\n", " ").trim();
			mFilmActivity.mData.stringE3 = mEdtVwE3.getText().toString().replace("\n", " ").trim();
			mFilmActivity.refresh3Image();
			mFilmActivity.removeEditSbttFragment();
		}

	}

}
