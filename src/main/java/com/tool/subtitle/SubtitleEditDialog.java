/*
 * Builds and shows a full-screen dialog for editing a short list of subtitle lines, each held as a
 * single-line TextView inside linesContainer, with an add button placed after them while fewer
 * than eight lines exist. Tapping a line or the add button opens a bottom sheet with one EditText,
 * whose confirm handler changes, removes or appends a line. The bottom edit button opens a
 * multi-line sheet whose confirm handler validates the text and rebuilds every line through
 * addTxtLine. The container's children are the working state: refreshLineInfo copies them into
 * list only when the title confirm is pressed, and list is then handed to the
 * SubtitleEditListener. showDialog must run first, because every other method works on the
 * linesContainer it assigns.
 */
package com.tool.subtitle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.community.dialog.AboutAppDialog.MySubViewDialogDismissListener;
import com.pelnoren.subtitle.SubtitleUtil;
import com.my.other.KeyboardStateObserver.OnKeyboardVisibilityListener;
import com.my.other.MyProgressDialog;
import com.my.other.MyToastUtil;
import com.my.other.ParamsUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.VibratorUtil;
import com.my.other.ViewAnimUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.util.ArrayList;

public class SubtitleEditDialog {
	
	private CommunityActivity mActivity;
	private RelativeLayout titleLyt;
	private LinearLayout linesContainer;
	private Dialog mDialog;
	
	/**
	 * Extra soft-input height copied from the activity and added to every keyBoardBlockH
	 * calculation.
	 */
	private int softInputExtraLengthOfXiaomi = 0;
	/**
	 * Space the soft keyboard covers, used as the bottom margin of both edit sheets. It is read
	 * only when a sheet is built, so a change from the keyboard callbacks applies to the next
	 * sheet, not the one on screen.
	 */
	private int keyBoardBlockH = 0;

	/**
	 * Output buffer that refreshLineInfo clears and refills; it does not track edits as they
	 * happen.
	 */
	private ArrayList<SubtitleLine> list = new ArrayList<SubtitleLine>();
	private int screenWidth;
	private int screenHeight;
	private int titleH;
	private int navigationBarH;
	private int titleMarginTop;
	/**
	 * Text size in pixels for line views, chosen from the app text-size setting in the
	 * constructor.
	 */
	private float optionTxtSize;
	private String myPhone;

	private MyProgressDialog mMyProgressDialog;
	
	/**
	 * Receives the lines when the title confirm button is pressed; null means confirm only closes
	 * the dialog.
	 */
	private SubtitleEditListener mSubtitleEditListener = null;
	/**
	 * Notified from MyDismissListener on every dismissal, whatever the cause.
	 */
	private MySubViewDialogDismissListener mDismissListener = null;
     
	/**
	 * Copies screen metrics and the user phone from the activity once, so later changes in the
	 * activity are not seen here.
	 */
	public SubtitleEditDialog(CommunityActivity activity) {
		
		mActivity = activity;
		
		screenWidth = mActivity.screenWidth;
		screenHeight = mActivity.screenHeight;
		titleH = mActivity.titleH;
		myPhone = mActivity.mUserPhone;
		navigationBarH = mActivity.navigationBarH;
		titleMarginTop = mActivity.titleMarginTop;
		
		// Setting 1, 2 or 3 picks 3.3%, 3.5% or 3.7% of screen width, and any other value picks
		// 3.9%; for example, setting 2 on a 1080 px wide screen gives 37.8 px.
		optionTxtSize = MyApplication.appTxtSize == 1 ? screenWidth * 0.033f : 
						MyApplication.appTxtSize == 2 ? screenWidth * 0.035f : 
						MyApplication.appTxtSize == 3 ? screenWidth * 0.037f :
														screenWidth * 0.039f ;

		mMyProgressDialog = new MyProgressDialog(mActivity, screenWidth);
		softInputExtraLengthOfXiaomi = mActivity.softInputExtraLengthOfTarget30;
		int keyBoardH = ParamsUtil.getKeyBoardHeight(mActivity, screenWidth);
		int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
		// Starting value from stored heights: with a stored keyboard height of 800, a stored hide
		// height of 120 and no extra, 680 px are reserved.
		keyBoardBlockH = keyBoardH - keyBoardHideH + softInputExtraLengthOfXiaomi;
		
	}
	
	/**
	 * Rebuilds list from the TextView children in screen order; the instanceof check skips the add
	 * button, which is an ImageView. Any exception leaves list partly filled.
	 */
	private void refreshLineInfo() {
		
		try {
			list.clear();
			for (int i = 0; i < linesContainer.getChildCount(); i++) {
				View view = linesContainer.getChildAt(i);
				if(view instanceof TextView) {
					TextView txtVw = (TextView)view;
					list.add(new SubtitleLine(txtVw.getText().toString(), ""));
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * Inflates the layout, sizes the title and bottom bars from screen width, fills the lines,
	 * then shows and styles the window. The global isShowingDialog flag makes a call while it is
	 * set return at once, so a second dialog cannot open on top of this one.
	 */
	public void showDialog(ArrayList<SubtitleLine> lines) {
		
		try {
			if(! MyApplication.isShowingDialog) {
				MyApplication.isShowingDialog = true;
			} else {
				return;
			}
			
			MyClickListener myClickListener = new MyClickListener();
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.subtitle_edit_dialog, null, true);
			
			RelativeLayout allLyt = (RelativeLayout)mView.findViewById(R.id.subtitle_edit_dialog_all_lyt);
			titleLyt = (RelativeLayout)allLyt.findViewById(R.id.subtitle_edit_dialog_title_lyt);
			MarginLayoutParams titleLytParams = (MarginLayoutParams)titleLyt.getLayoutParams();
			titleLytParams.height = titleH;
			titleLyt.setLayoutParams(titleLytParams);
			
			int mBackPadding = (int)(screenWidth * 0.03f);
			int mImgBtnBackW = (int)(screenWidth * 0.097f);
			
			ImageView mImgBtnBack  = (ImageView)titleLyt.findViewById(R.id.subtitle_edit_dialog_title_back);
			mImgBtnBack.setOnClickListener(myClickListener);
			MarginLayoutParams mImgBtnBackParams = (MarginLayoutParams)mImgBtnBack.getLayoutParams();
			mImgBtnBackParams.width = mImgBtnBackW;
			mImgBtnBack.setLayoutParams(mImgBtnBackParams);
			mImgBtnBack.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.community_back, mActivity));
			mImgBtnBack.setPadding(mBackPadding, 0, mBackPadding/2, 0);
	    	
			int mImgBtnDownloadP = (int)(screenWidth * 0.02f);
			
			ImageView mImgBtnConfirm  = (ImageView)titleLyt.findViewById(R.id.subtitle_edit_dialog_title_confirm);
			MarginLayoutParams mImgBtnConfirmParams = (MarginLayoutParams)mImgBtnConfirm.getLayoutParams();
			mImgBtnConfirmParams.width = mImgBtnBackW;
			mImgBtnConfirmParams.rightMargin = (int)(screenWidth * 0.02f);
			mImgBtnConfirm.setLayoutParams(mImgBtnConfirmParams);
			mImgBtnConfirm.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.subtitle_edit_confirm, mActivity));
			mImgBtnConfirm.setPadding(mImgBtnDownloadP, 0, mImgBtnDownloadP, 0);
			mImgBtnConfirm.setOnClickListener(myClickListener);
			
			
			linesContainer = (LinearLayout)allLyt.findViewById(R.id.subtitle_dialog_edit_lyt);
			MarginLayoutParams linesContainerParams = (MarginLayoutParams)linesContainer.getLayoutParams();
			linesContainerParams.width = (int)(screenWidth * 0.8f);
			linesContainer.setLayoutParams(linesContainerParams);
			
			// Needs linesContainer assigned just above; addTxtLine clears it and adds the add
			// button when there are fewer than eight lines.
			addTxtLine(lines);
			
			int bottomLytMB = (int)(screenWidth * 0.08f);
			
			LinearLayout bottomLyt = (LinearLayout)allLyt.findViewById(R.id.subtitle_dialog_edit_bottom_lyt);
			MarginLayoutParams bottomLytParams = (MarginLayoutParams)bottomLyt.getLayoutParams();
			bottomLytParams.bottomMargin = bottomLytMB;
			bottomLyt.setLayoutParams(bottomLytParams);
			
			int mImgBtnEditTotalL = (int)(screenWidth * 0.125f);
			int mImgBtnEditTotalP = (int)(screenWidth * 0.025f);
			
			ImageView mImgBtnEditTotal  = (ImageView)bottomLyt.findViewById(R.id.subtitle_edit_dialog_bottom_edit);
			MarginLayoutParams mImgBtnEditTotalParams = (MarginLayoutParams)mImgBtnEditTotal.getLayoutParams();
			mImgBtnEditTotalParams.width = mImgBtnEditTotalL;
			mImgBtnEditTotalParams.height = mImgBtnEditTotalL;
			mImgBtnEditTotal.setLayoutParams(mImgBtnEditTotalParams);
			mImgBtnEditTotal.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.subtitle_edit_total, mActivity));
			mImgBtnEditTotal.setPadding(mImgBtnEditTotalP, mImgBtnEditTotalP, mImgBtnEditTotalP, mImgBtnEditTotalP);
			mImgBtnEditTotal.setOnClickListener(myClickListener);
	    	
			// Replaces the field, so the back and confirm handlers always act on the dialog opened
			// most recently.
			mDialog = new Dialog(mActivity, R.style.subview_dialog);
			mDialog.setContentView(mView);
			
			mDialog.setCanceledOnTouchOutside(true); 
	        mDialog.setCancelable(true);
	        mDialog.setOnDismissListener(new MyDismissListener());
	        mDialog.setOnKeyListener(new MyDialogKeyListener()); 
	        mDialog.show();

	        // Width and height are set on the window attributes after show().
	        Window w = mDialog.getWindow();
	    	WindowManager.LayoutParams lp = w.getAttributes();
	    	lp.width = screenWidth;
	    	lp.height = WindowManager.LayoutParams.MATCH_PARENT;
	    	w.setAttributes(lp);
	    	
	    	try {
				// From Lollipop on, the layout is drawn full screen under transparent system bars,
				// so the title is pushed down by titleMarginTop and the bottom bar raised by
				// navigationBarH plus its own margin. On older versions the margins set earlier
				// stay.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
			        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			        w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			    	| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		        	w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		        	w.setStatusBarColor(Color.TRANSPARENT);
					titleLytParams.topMargin = titleMarginTop;
					titleLyt.setLayoutParams(titleLytParams);
					
					bottomLytParams.bottomMargin = navigationBarH + bottomLytMB;
					bottomLyt.setLayoutParams(bottomLytParams);
				}
			} catch (Exception e) {
				
			}

	    	w.setWindowAnimations(R.style.dialogWindowAnim5);
	    	
	    	Animation mAnimRightIn = AnimationUtils.loadAnimation(mActivity, R.anim.subview_right_in);
			mAnimRightIn.setInterpolator(new DecelerateInterpolator(ViewAnimUtil.ANIM_FACTOR));
			allLyt.startAnimation(mAnimRightIn);

			// Scheduled 333 ms after the dialog is shown. If an exception is thrown earlier in
			// this method, the catch clears the flag instead.
			MyApplication.SHOW_DIALOG_FLAG_TIMER.schedule(new MyApplication.SetShowDialogFlagTimeTask(), 333); 

		} catch (Exception e) {
			// Clears the guard so a failed attempt does not block later dialogs.
			MyApplication.isShowingDialog = false;
		}
	}
	
	/**
	 * Replaces every child with one TextView per entry, using its getChineseLine text, then
	 * appends the add button when fewer than eight entries were given. An empty list leaves only
	 * the add button.
	 */
	private void addTxtLine(ArrayList<SubtitleLine> lines) {
		
		try {
			
			linesContainer.removeAllViews();
			
			for(int i=0; i<lines.size(); i++) {
				
				int pW = (int)(screenWidth * 0.03f);
				int pH = (int)(screenWidth * 0.02f);
				
		    	TextView mTextView = new TextView(mActivity);
		    	mTextView.setTextColor(0xFF333333);
		    	mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
		    	mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		    	mTextView.setBackgroundResource(R.drawable.subtitle_line_bg);
		    	mTextView.setPadding(pW, pH, pW, pH);
		    	mTextView.setSingleLine(true);
		    	LayoutParams mTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	mTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		    	mTextViewParams.setMargins(0, (int)(screenWidth * 0.035f), 0, (int)(screenWidth * 0.035f));
		    	mTextView.setLayoutParams(mTextViewParams);
		    	mTextView.setText(lines.get(i).getChineseLine());
		    	// The listener keeps the view, not an index, so the position is looked up at click
		    	// time and stays right after other lines are inserted or removed.
		    	mTextView.setOnClickListener(new ClickLineListener(mTextView));
				linesContainer.addView(mTextView);
			} 
			
			if(lines.size() < 8) {
				addAddBtn();
			}
			
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Appends the add button as the last child. Other code depends on its being last:
	 * addTxtLineByStr inserts before it, and EditConfirmListener checks the last child to decide
	 * whether to re-add it.
	 */
	private void addAddBtn() {
		
		try {
			int imgP = (int) (screenWidth * 0.027f);
			int imgL = (int) (screenWidth * 0.08f);
			
			ImageView mImageView = new ImageView(mActivity);
	    	LayoutParams mImageViewParams = new LayoutParams(imgL, imgL);
	    	mImageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
	    	mImageViewParams.setMargins(0, (int)(screenWidth * 0.05f), 0, (int)(screenWidth * 0.0f));
	    	mImageView.setLayoutParams(mImageViewParams);
	    	mImageView.setBackgroundResource(R.drawable.add_subtitle_bg);
	    	mImageView.setImageResource(R.drawable.add_subtitle_line);
	    	mImageView.setPadding(imgP, imgP, imgP, imgP);
	    	mImageView.setAlpha(0.8f);
	    	// Opens the single-line sheet with index -1, which EditConfirmListener reads as an
	    	// append.
	    	mImageView.setOnClickListener(new EditListener());
	 		linesContainer.addView(mImageView);
		} catch (Exception e) {
			
		}
    	
	}
	
	/**
	 * Assumes the child at index is a TextView; a bad index or an ImageView ends in the swallowed
	 * exception and nothing changes.
	 */
	private void changeTxtLine(int index, String txt) {
		
		try {
			TextView mTextView = (TextView)linesContainer.getChildAt(index);
			mTextView.setText(txt);
		} catch (Exception e) {
			
		}

	}
	
	private void removeTxtLine(int index) {
		
		try {
			linesContainer.removeViewAt(index);
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Appends a line styled like those from addTxtLine. It is reached only from the add button,
	 * which therefore exists and is the last child.
	 */
	private void addTxtLineByStr(String txt) {
		
		try {
			int pW = (int)(screenWidth * 0.03f);
			int pH = (int)(screenWidth * 0.02f);
			
	    	TextView mTextView = new TextView(mActivity);
	    	mTextView.setTextColor(0xFF333333);
	    	mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, optionTxtSize);
	    	mTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
	    	mTextView.setBackgroundResource(R.drawable.subtitle_line_bg);
	    	mTextView.setPadding(pW, pH, pW, pH);
	    	mTextView.setSingleLine(true);
	    	LayoutParams mTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	mTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
	    	mTextViewParams.setMargins(0, (int)(screenWidth * 0.035f), 0, (int)(screenWidth * 0.035f));
	    	mTextView.setLayoutParams(mTextViewParams);
	    	mTextView.setText(txt);
	    	mTextView.setOnClickListener(new ClickLineListener(mTextView));
			// Inserting at childCount - 1 places the new line just before the add button.
			linesContainer.addView(mTextView, linesContainer.getChildCount() - 1);
			
			// Nine children means eight lines plus the button, so the button at index 8 is removed
			// to keep the limit; from 7 lines and the button, one add gives 8 lines and no button.
			if(linesContainer.getChildCount() == 9) {
				linesContainer.removeViewAt(8);
			}
			
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Opens a bottom sheet with one EditText. An index of 0 or more edits that child and prefills
	 * its text with the cursor at the end; -1 starts empty and appends on confirm.
	 */
	private void showEditLineDialog(int index) {
		
		try {
			// Registers keyboard callbacks so keyboard heights measured while typing update
			// keyBoardBlockH and the stored heights.
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(
								new MyKeyboardStateObserver());
			
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_subtitle_line, null, true);
			
			// Bottom margin that lifts the input above the keyboard, plus a 3.5% width gap.
			int contentTxtMB = keyBoardBlockH + (int)(screenWidth * 0.035f);
			
			LinearLayout lyt = (LinearLayout)mView.findViewById(R.id.dialog_edit_subtitle_lyt);
			MarginLayoutParams lytParams = (MarginLayoutParams)lyt.getLayoutParams();
			lytParams.topMargin = (int)(screenWidth * 0.1f);
			lytParams.bottomMargin = contentTxtMB;
			lyt.setLayoutParams(lytParams);
			
			int pW = (int)(screenWidth * 0.035f);
			int pH = (int)(screenWidth * 0.035f);
			
			final EditText contentTxt = (EditText)lyt.findViewById(R.id.dialog_edit_subtitle_edittxt);
			contentTxt.setPadding(pW, pH, pW, pH);
			contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
			MarginLayoutParams contentTxtParams = (MarginLayoutParams)contentTxt.getLayoutParams();
			contentTxtParams.width = (int)(screenWidth * 0.78f);
			contentTxtParams.setMargins((int)(screenWidth * 0.02f), 0, 0, 0);
			contentTxt.setLayoutParams(contentTxtParams);

      		if(index >= 0) {
      			try {
      				String content = ((TextView)linesContainer.getChildAt(index)).getText().toString();
					if(! content.isEmpty()) {
						contentTxt.setText(content);
						contentTxt.setSelection(content.length());
					}
				} catch (Exception e2) {
					
				}
      		}
      		
      		ImageButton confirm = (ImageButton)lyt.findViewById(R.id.dialog_edit_subtitle_confirm_btn);
      		
      		// Button side is 6.8% of width plus 20 px; at 1080 px wide that is 73 + 20 = 93 px.
      		int submitL = (int)(screenWidth * 0.068f)+20;
      		int submitP = (int)(screenWidth * 0.026f);
      		MarginLayoutParams submitDiscussBtnParams = (MarginLayoutParams)confirm.getLayoutParams();
			submitDiscussBtnParams.width = submitL;
			submitDiscussBtnParams.height = submitL;
			submitDiscussBtnParams.setMargins((int)(screenWidth * 0.015f), 0, 0, 0);
			confirm.setLayoutParams(submitDiscussBtnParams);
			confirm.setPadding(submitP, submitP, submitP, submitP);
			
			// This local dialog hides the field of the same name, so dismissing the sheet leaves
			// the main dialog and its field untouched.
			final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
			
			confirm.setOnClickListener(new EditConfirmListener(index, mDialog, contentTxt));
			 
			mDialog.setContentView(mView);
			Window window = mDialog.getWindow();
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
	
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
			
			 try {
					// Same full-screen system bar setup as the main dialog, so navigationBarH is
					// added to the bottom margin to keep the input above the navigation bar.
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					    		| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						lytParams.bottomMargin = navigationBarH + contentTxtMB;
						lyt.setLayoutParams(lytParams);
					}
				} catch (Exception e) {
					
				}

			window.setWindowAnimations(R.style.dialogWindowAnim3); 
			// Focus is requested now and the soft keyboard 300 ms later through a posted runnable
			// that calls showSoftInput.
			contentTxt.requestFocus();
			class MyRunnable implements Runnable {
        		EditText contentTxt = null;
	        	MyRunnable(EditText contentTxt) {
	        		this.contentTxt = contentTxt;
	        	}
	        		
				public void run() {
					InputMethodManager imm = (InputMethodManager)mActivity.
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this.contentTxt, InputMethodManager.SHOW_IMPLICIT);
				}
	        	
	        }
			contentTxt.postDelayed(new MyRunnable(contentTxt), 300);
			 
		} catch (Exception e) {
			 
		}

	}
	
	/**
	 * Opens a bottom sheet holding all current lines as one multi-line text, with buttons to clear
	 * it, fill it from SubtitleUtil and confirm it.
	 */
	private void showEditTotalDialog() {
		
		try {
			
			// Same keyboard callbacks as the single-line sheet, so both sheets share one
			// keyBoardBlockH.
			mActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(
					new MyKeyboardStateObserver());
			
			View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_edit_subtitle_muti_line, null, true);
			
			// Uses a 2% width gap above the keyboard, smaller than the single-line sheet's 3.5%.
			int contentTxtMB = keyBoardBlockH + (int)(screenWidth * 0.02f);
			int clearPH = (int)(screenWidth * 0.03f);
			int clearPW = (int)(screenWidth * 0.03f);
			
			TextView clear = (TextView)mView.findViewById(R.id.dialog_edit_subtitle_muti_clear);
			clear.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
			clear.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			clear.setPadding(clearPW, clearPH, clearPW, clearPH);
			MarginLayoutParams clearParams = (MarginLayoutParams)clear.getLayoutParams();
			clearParams.setMargins((int)(screenWidth * 0.06f), (int)(screenWidth * 0.05f), 0, 0);
			clear.setLayoutParams(clearParams);
			
			LinearLayout lyt = (LinearLayout)mView.findViewById(R.id.dialog_edit_subtitle_muti_lyt);
			MarginLayoutParams lytParams = (MarginLayoutParams)lyt.getLayoutParams();
			lytParams.topMargin = (int)(screenWidth * 0.02f);
			lytParams.bottomMargin = contentTxtMB;
			lyt.setLayoutParams(lytParams);
			
			int pW = (int)(screenWidth * 0.035f);
			int pH = (int)(screenWidth * 0.035f);

			final EditText contentTxt = (EditText)lyt.findViewById(R.id.dialog_edit_subtitle_muti_edittxt);
			contentTxt.setPadding(pW, pH, pW, pH);
			contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth * 0.035f);
			contentTxt.setLineSpacing(screenWidth * 0.018f, 1.0f);
			
			clear.setOnClickListener(new ClearEditTotalListener(contentTxt));
			
			MarginLayoutParams contentTxtParams = (MarginLayoutParams)contentTxt.getLayoutParams();
			contentTxtParams.width = (int)(screenWidth * 0.8f);
			contentTxtParams.height = (int)(screenWidth * 0.58f);
			contentTxtParams.setMargins((int)(screenWidth * 0.03f), 0, 0, 0);
			contentTxt.setLayoutParams(contentTxtParams);
			
			try {
				
				// Joins the trimmed text of every TextView child with newlines, with none before
				// the first non-empty entry; lines "a" and "b" become "a\nb". The add button is
				// skipped by the instanceof check.
				StringBuilder contentTotal = new StringBuilder();
				
				for (int i = 0; i < linesContainer.getChildCount(); i++) {
					View view = linesContainer.getChildAt(i);
					if(view instanceof TextView) {
						TextView mTextView = (TextView) view;
						String content = mTextView.getText().toString().trim();
		    			contentTotal.append(contentTotal.length() == 0 ? "" : "\n");
		    			contentTotal.append(content);
					}
				}
		    	
		    	if(contentTotal.length() > 0) {
					contentTxt.setText(contentTotal.toString());
					contentTxt.setSelection(contentTotal.length());
				}
			} catch (Exception e2) {
				// The exception message is joined with an empty string, so a null message shows as
				// the text "null".
				MyToastUtil.showToast(mActivity, e2.getMessage() + "", screenWidth);
			}
			
			RelativeLayout rightLyt = (RelativeLayout)lyt.findViewById(R.id.dialog_edit_subtitle_muti_right_btns_lyt);
			
			int submitL = (int)(screenWidth * 0.068f)+20;
      		int submitP = (int)(screenWidth * 0.026f);
      		int randomP = (int)(screenWidth * 0.011f);
      		
      		ImageView randomBtn = (ImageView)rightLyt.findViewById(R.id.dialog_edit_subtitle_muti_random_btn);
      		MarginLayoutParams randomBtnParams = (MarginLayoutParams)randomBtn.getLayoutParams();
      		randomBtnParams.width = submitL;
      		randomBtnParams.height = submitL;
      		randomBtnParams.setMargins((int)(screenWidth * 0.023f), 0, 0, 0);
      		randomBtn.setLayoutParams(randomBtnParams);
      		randomBtn.setPadding(randomP, randomP, randomP, randomP);
      		randomBtn.setAlpha(0.8f);
      		// Replaces the text with a string from SubtitleUtil; it does not check the length or
      		// line limits, which are applied only on confirm.
      		randomBtn.setOnClickListener(new RandomEditTotalListener(contentTxt));
      		
      		ImageButton confirm = (ImageButton)rightLyt.findViewById(R.id.dialog_edit_subtitle_muti_confirm_btn);
      		MarginLayoutParams confirmParams = (MarginLayoutParams)confirm.getLayoutParams();
      		confirmParams.width = submitL;
      		confirmParams.height = submitL;
      		confirmParams.setMargins((int)(screenWidth * 0.023f), 0, 0, 0);
      		confirm.setLayoutParams(confirmParams);
      		confirm.setPadding(submitP, submitP, submitP, submitP);
      		
      		final Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
      		// The sheet is passed in so the confirm handler can keep it open when validation
      		// fails.
      		confirm.setOnClickListener(new EditTotalConfirmListener(mDialog, contentTxt));
			
      		mDialog.setContentView(mView);
			Window window = mDialog.getWindow();
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
	
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = screenWidth;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
			 try {
					if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { 
						window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			    		| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
						window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						window.setStatusBarColor(Color.TRANSPARENT);
						lytParams.bottomMargin = navigationBarH + contentTxtMB;
						lyt.setLayoutParams(lytParams);
					}
				} catch (Exception e) {
					
				}

			window.setWindowAnimations(R.style.dialogWindowAnim3);  
			contentTxt.requestFocus();
			class MyRunnable implements Runnable {
        		EditText contentTxt = null;
	        	MyRunnable(EditText contentTxt) {
	        		this.contentTxt = contentTxt;
	        	}
	        		
				public void run() {
					InputMethodManager imm = (InputMethodManager)mActivity.
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(this.contentTxt, InputMethodManager.SHOW_IMPLICIT);
				}
	        	
	        }
			contentTxt.postDelayed(new MyRunnable(contentTxt), 300);
			
		} catch (Exception e) {
			 
		}

	}
	
	/**
	 * Stores the listener that the title confirm button calls with the edited lines.
	 */
	public void setImgProcessBtnListener(SubtitleEditListener l) {
		mSubtitleEditListener = l;
	}
	
	public void setDismissListener(MySubViewDialogDismissListener l) {
		mDismissListener = l;
	}
	
	/**
	 * Called with the list field itself, which is cleared and refilled by the next confirm.
	 */
	public interface SubtitleEditListener {
		void confirm(ArrayList<SubtitleLine> lines);
    }
	
	/**
	 * Handles the three buttons of the main dialog by view id: back, confirm and the edit-all
	 * button at the bottom.
	 */
	private class MyClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.subtitle_edit_dialog_title_back:
						// The null check and reset stop a second tap from dismissing twice or
						// calling the listener twice.
						if(mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						break;
						
					case R.id.subtitle_edit_dialog_title_confirm:
						if(mDialog != null) {
							new VibratorUtil(mActivity).startVibrator();
							mDialog.dismiss();
							mDialog = null;
							
							// The lines are read after dismiss; dismissing does not remove the
							// views, so their text is still there.
							if(mSubtitleEditListener != null) {
								refreshLineInfo();
								mSubtitleEditListener.confirm(list);
							}
						}
						break;
						
					case R.id.subtitle_edit_dialog_bottom_edit:
						new VibratorUtil(mActivity).startVibrator();
						showEditTotalDialog();
						break;
		
					default:
						break;
				}
			} catch (Exception e) {
				
			}
		}
		 
	}
	
	private class EditListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			showEditLineDialog(-1);
		}
		
	}
	
	/**
	 * Holds the multi-line EditText of the sheet that created it, not a view looked up when
	 * clicked.
	 */
	private class RandomEditTotalListener implements OnClickListener {
		
		EditText contentTxt;
		
		RandomEditTotalListener(EditText contentTxt) {
			this.contentTxt = contentTxt;
		}

		@Override
		public void onClick(View v) {
			
			try {
				new VibratorUtil(mActivity).startVibrator();
				
				String content = SubtitleUtil.getRandomSubtitleStr();
				
				contentTxt.setText(content);
				contentTxt.setSelection(content.length());
			} catch (Exception e) {
				
			}

		}
	}
	
	/**
	 * Empties only the EditText; the lines in the main dialog change only if confirm is pressed
	 * afterwards.
	 */
	private class ClearEditTotalListener implements OnClickListener {
		
		EditText contentTxt;
		
		ClearEditTotalListener(EditText contentTxt) {
			this.contentTxt = contentTxt;
		}

		@Override
		public void onClick(View v) {
			
			try {
				new VibratorUtil(mActivity).startVibrator();
				
				contentTxt.setText("");
			} catch (Exception e) {
				
			}

		}
	}
	
	private class ClickLineListener implements OnClickListener {
		
		TextView mTextView;
		
		ClickLineListener(TextView mTextView) {
			this.mTextView = mTextView;
		}

		@Override
		public void onClick(View v) {
			
			try {
				// Yields -1 if the view was already removed, which then opens the sheet in append
				// mode.
				int index = linesContainer.indexOfChild(mTextView);
				showEditLineDialog(index);
			} catch (Exception e) {
				
			}
			
		}
	}
	
	/**
	 * Applies a single-line edit. The sheet is dismissed first, then the trimmed text decides the
	 * result: for index -1 it is appended if not empty, for other indexes it replaces the line, or
	 * removes it when empty.
	 */
	private class EditConfirmListener implements OnClickListener {
		
		int index;
		Dialog mDialog;
		EditText mEditText;
		
		EditConfirmListener(int index, Dialog mDialog, EditText mEditText) {
			this.index = index;
			this.mDialog = mDialog;
			this.mEditText = mEditText;
		}

		@Override
		public void onClick(View v) {
			
			try {
				new VibratorUtil(mActivity).startVibrator();
				
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				} 
				
				String contentStr = mEditText.getEditableText().toString().trim();
				
				// An empty entry in append mode does nothing, so blank lines are never added.
				if(index == -1) { 
					if(! contentStr.isEmpty()) {  
						addTxtLineByStr(contentStr);
					}
				} else {
					if(! contentStr.isEmpty()) {
						changeTxtLine(index, contentStr);
					} else {
						// Clearing a line's text deletes that line instead of keeping an empty
						// one.
						removeTxtLine(index);
						
						// The add button is restored when the container becomes empty, or when the
						// last child is a line, meaning the button had been removed at eight
						// lines: from 8 lines, a removal leaves 7 lines and the button is added
						// back.
						if(linesContainer.getChildCount() == 0) {
							addAddBtn();
						} else {
							View lastVw = linesContainer.getChildAt(linesContainer.getChildCount() - 1);
							if(lastVw instanceof TextView) {
								addAddBtn();
							}
						}							
					}
				}
				
			} catch (Exception e) {
				
			}
			
		}
	}
	
	/**
	 * Checks the multi-line text and, if it passes, replaces all lines. A failed check shows a
	 * toast and keeps the sheet open for correction.
	 */
	private class EditTotalConfirmListener implements OnClickListener {

		EditText contentTxt;
		Dialog mDialog;
		
		EditTotalConfirmListener(Dialog mDialog, EditText contentTxt) {
			this.contentTxt = contentTxt;
			this.mDialog = mDialog;
		}
		
		@Override
		public void onClick(View v) {
			
			try {
				String content = contentTxt.getEditableText().toString().trim();
				// Split runs on the trimmed text, so blank lines at the start or end are gone but
				// blank lines in between still count as entries.
				String [] lines = content.split("\n");
				
				// More than eight entries are rejected, blank ones included, even though blank
				// entries would be dropped below.
				if(lines.length > 8) {
					MyToastUtil.showToast(mActivity, "最多支持8行文字", screenWidth);
					return;
				}
				
				// A single line over 20 characters gets its own message, asking for the text to be
				// split across lines.
				if(! content.contains("\n") && content.length() > 20) {
					MyToastUtil.showToast(mActivity, "请将文字分多行填写", screenWidth);
					return;
				}
				
				boolean pass = true;
				// Each trimmed entry is limited to 20 characters; the first one over the limit is
				// reported by its 1-based number, and checking stops there.
				for(int i=0; i<lines.length; i++) {
					String lineStr = lines[i].trim();
					if(lineStr.length() > 20) {
						MyToastUtil.showToast(mActivity, "第" + (i+1) + "行文字数超过限制", screenWidth);
						pass = false;
						break;
					}
				}
				
				if(!pass) {
					return;
				}

				// Dismissed only after every check passes, so rejected text stays in the sheet.
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				
				ArrayList<SubtitleLine> linesList = new ArrayList<SubtitleLine>();
				// Blank entries are dropped here; an empty field gives an empty list, which leaves
				// only the add button.
				for(int i=0; i<lines.length; i++) {
					String lineStr = lines[i].trim();
					
					if(! lineStr.isEmpty()) {
						SubtitleLine mSubtitleLine = new SubtitleLine(lineStr, "");
						linesList.add(mSubtitleLine);
					}
				}
				
				addTxtLine(linesList);
			} catch (Exception e) {
				
			}
 
		}
		 
	}
	
	/**
	 * Closes the main dialog when the back key is released and consumes that event.
	 */
	private class MyDialogKeyListener implements OnKeyListener {
		 
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					if(event.getAction() == KeyEvent.ACTION_UP) {
						dialog.dismiss();
				        return true;
					}
				} catch (Exception e) {
					
				}
			}
			
			// Any other key, and the back key press, go to default handling.
			return false;
		}    
		 
	}
	
	/**
	 * Runs on every dismissal: back button, confirm, back key or touch outside.
	 */
	private class MyDismissListener implements OnDismissListener {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			
			try {
				// titleLyt is assigned in showDialog, which runs before the dialog can be
				// dismissed.
				ViewAnimUtil.mainHideTitleIcon(titleLyt);
				
				if(mDismissListener != null) {
					mDismissListener.onDismiss();
				}
			} catch (Exception e) {
				
			}
				
		}
		
	}
	
	/**
	 * Records the height difference reported while the keyboard is hidden; onMyKeyboardShow
	 * subtracts it.
	 */
	private void onMyKeyboardHide(int heightDifference) {
		
		try {
			ParamsUtil.setKeyBoardHideHeight(mActivity, heightDifference);
		} catch (Exception e) {
			
		}
		
	}
	
	/**
	 * Recomputes keyBoardBlockH from a newly measured keyboard height and stores that height for
	 * later dialogs.
	 */
	private void onMyKeyboardShow(int heightDifference) {
		
		try {
			// At least 40% of screen width is used; at 1080 px wide a measured 300 px becomes 432
			// px.
			int hd = Math.max(heightDifference, (int)(0.4f * screenWidth));
			int keyBoardHideH = ParamsUtil.getKeyBoardHideHeight(mActivity, screenWidth);
			keyBoardBlockH = hd - keyBoardHideH + softInputExtraLengthOfXiaomi;
			
			ParamsUtil.setKeyBoardHeight(mActivity, hd);
		} catch (Exception e) {
			
		}

	}
	
	/**
	 * Passes keyboard visibility changes from the activity's observer to this dialog's height
	 * handling.
	 */
	private class MyKeyboardStateObserver implements OnKeyboardVisibilityListener {

		@Override
		public void onKeyboardShow(int heightDifference) {
			onMyKeyboardShow(heightDifference);
		}

		@Override
		public void onKeyboardHide(int heightDifference) {
			// A hide report larger than 25% of screen width (270 px at 1080 px wide) is handled as
			// a keyboard show, so only small differences are stored as the hide height.
			if(heightDifference > (int)(screenWidth * 0.25f)) {
				onMyKeyboardShow(heightDifference);  
			} else {
				onMyKeyboardHide(heightDifference);
			} 
		} 

	}
	 
}
