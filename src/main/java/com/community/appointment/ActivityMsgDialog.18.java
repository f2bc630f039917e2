package com.community.appointment;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.adapter.SysEmojiViewAdapter;
import com.community.adapter.UsrEmojiViewAdapter;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.DeleteTxtBtnTouchListener;
import com.my.other.EmojiUtil;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.MyToastUtil;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.SoftInputUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.util.ArrayList;

/**
 * Builds and shows the large message-editing dialog, wiring its views,
 * emoji panel and send actions.
 */
@SuppressWarnings("deprecation")
public class ActivityMsgDialog {

	/** Mirrors the text of the big edit box back into the normal message box. */
	private class BigEditChangedListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
		}

		/**
		 * Each change copies the whole big-box text into mEditMsgText and moves that box's cursor
		 * to the end. Any failure is ignored, so the two boxes can then differ.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			try {
				String content = mEditDiscussText.getEditableText()
						.toString();
				mEditMsgText.setText(content);
				mEditMsgText.setSelection(content.length());
			} catch (Exception e) {
			}
		}
	}

	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		
		EditText mEditText;
		int maxEnterCount;
		
		MyOnEditorActionListener(EditText editText,int maxEnterCount){
			this.mEditText=editText;
			this.maxEnterCount=maxEnterCount;
		}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			
			
			String comment=mEditText.getText().toString();
			
			// swallow the enter key once the text holds the maximum number of line breaks
			boolean result= false;
			// A call that brings no KeyEvent is never consumed.
			if(event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER ){
				if(StringUtil.containEnterCount(comment)>=maxEnterCount){
					result= true;
				}
			}
			
			return result;
		}
		
	}
	
	/**
	 * Content that is empty after trimming is refused with a toast. Content that is accepted is
	 * sent untrimmed. The dialog closes only when sendWordMsg reports success, so a failed send
	 * keeps the text for another try.
	 */
	private class MySendBigEditMsgListener implements View.OnClickListener {

		MySendBigEditMsgListener(){
		}
		
		@Override
		public void onClick(View v) {
			try {
				String contentStr = mEditDiscussText.getEditableText()
						.toString();
				if (!contentStr.trim().isEmpty()) {
					boolean r = sendWordMsg(contentStr, true);
					if (r) {
						if (editLytDialog != null && editLytDialog.isShowing()) {
							editLytDialog.dismiss();
							// Clearing the reference makes the next showBigEditDialog call build a
							// fresh dialog.
							editLytDialog=null;
						}
					}
				} else {
					MyToastUtil.showToast(mActivity,
							mActivity.getString(R.string.content_empty),
							screenWidth);
				}
			} catch (Exception e) {

			}
		}

	}

	private CommunityActivity mActivity;
	private RelativeLayout sendExtraBtnsLyt,sendExtraContainer;
	private MyHandler myHandler;
	private int screenWidth, screenHeight;
	private int chatKeyBoardBlockH = 0;
	private String myPhone;
	private ViewGroup.MarginLayoutParams blockVwParams;
	private LinearLayout editLyt;
	private View blockVw;
	private EditText mEditMsgText;
	private int navigationBarH;
	private ImageButton deleteEmojiBtn;

	private int titleMarginTop;
	// for big edit dialog
	private Dialog editLytDialog;
	private Window editWindow;
	private EditText mEditDiscussText;
	private int editDialogFlag;
	private LinearLayout quoteEmojiLyt;
	private UsrEmojiViewAdapter myEmojiViewAdapter;
	private ImageView hideImg;
	private float editTxtSize;
	private LinearLayout editContainer;
	private ImageButton submitDiscussBtn;

	private int editTxtExtraLengthOfTarget30;

	private int keyBoardBlockH = 0;

	/**
	 * If the dialog is already showing, only extraShow does anything: it opens the emoji panel and
	 * hides the keyboard. Otherwise a new dialog is built and shown. Any exception ends the call
	 * silently and can leave the dialog half set up.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void showBigEditDialog(boolean extraShow) {
		try {

			setListviewMatchParent();
			
			sendExtraBtnsLyt.setVisibility(View.INVISIBLE);
			sendExtraContainer.setVisibility(View.INVISIBLE);
				
			if (editLytDialog != null && editLytDialog.isShowing()) {

				if (extraShow) {

					refreshEmojiLyt();
					quoteEmojiLyt.setVisibility(View.VISIBLE);

					hideSoftInput();

					// The keyboard is bound to the dialog's window, so it is also hidden through
					// that window's token.
					if (SoftInputUtil.isSoftShowing(mActivity)) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(editLytDialog.getWindow()
								.getDecorView().getWindowToken(), 0);
					}

				}
			} else {
				editDialogFlag = 3;

				hideSoftInput();

				MyBottomLytListener listener = new MyBottomLytListener();
				View mView = mActivity.getLayoutInflater().inflate(
						R.layout.edit_chat_bottom_dialog, null);

				int topHideImgPW = (int) (screenWidth * 0.03f);
				int topHideImgPH = (int) (screenWidth * 0.025f);

				ImageView topHideImg = (ImageView) mView
						.findViewById(R.id.dialog_chat_bottom_hide_btn);

				ViewGroup.MarginLayoutParams topHideImgParams = (ViewGroup.MarginLayoutParams) topHideImg
						.getLayoutParams();
				topHideImgParams.height = (int) (screenWidth * 0.07f);
				topHideImgParams.width = (int) (screenWidth * 0.12f);
				topHideImgParams.topMargin = (int) (screenWidth * 0.066f)
						+ titleMarginTop;
				topHideImg.setLayoutParams(topHideImgParams);
				topHideImg.setPadding(topHideImgPW, topHideImgPH,
						topHideImgPW, topHideImgPH);
				topHideImg.setVisibility(View.VISIBLE);

				int i1 = (int) (screenWidth * 0.13f);

				TextView titleTxt = (TextView) mView
						.findViewById(R.id.dialog_chat_bottom_title_txt);
				TextView titleDescTxt = (TextView) mView
						.findViewById(R.id.dialog_chat_bottom_title_desc_txt);
				titleTxt.setVisibility(View.GONE);
				titleDescTxt.setVisibility(View.GONE);

				// These locals share names with fields of this class. The fields are not assigned
				// here.
				LinearLayout editLyt = (LinearLayout) mView
						.findViewById(R.id.dialog_chat_bottom_edit_lyt);
				LinearLayout editContainer = (LinearLayout) editLyt
						.findViewById(R.id.dialog_chat_bottom_edit_container);
				ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams) editContainer
						.getLayoutParams();
				editContainerParams.setMargins((int) (screenWidth * 0.02f),
						(int) (screenWidth * 0.05f), 0,
						(int) (screenWidth * 0.05f));
				editContainer.setLayoutParams(editContainerParams);

				int emojiBtnL = (int) (screenWidth * 0.09f);
				int emojiBtnP = (int) (screenWidth * 0.022f);
				int btnMB = (int) (screenWidth * 0.05f);

				ImageButton emojiBtn = (ImageButton) editContainer
						.findViewById(R.id.dialog_chat_bottom_emoji_btn);
				ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams) emojiBtn
						.getLayoutParams();
				emojiBtnParams.width = emojiBtnL;
				emojiBtnParams.height = emojiBtnL;
				emojiBtnParams.setMargins((int) (screenWidth * 0.015f), 0,
						(int) (screenWidth * 0.015f), btnMB);
				emojiBtn.setLayoutParams(emojiBtnParams);
				emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
				emojiBtn.setOnClickListener(listener);

				mEditDiscussText = (EditText) editContainer
						.findViewById(R.id.dialog_chat_bottom_edittxt);
				int mEditTextP = (int) (screenWidth * 0.03f);
				ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText
						.getLayoutParams();
				mEditDiscussTextParams.width = (int) (screenWidth * 0.72f);
				// The height is whatever is left of the screen after the title offset, the
				// navigation bar, the keyboard block and 15% of the width, plus
				// editTxtExtraLengthOfTarget30. For example, width 1080, height 2340, title 80,
				// bar 130, block 800 and extra 0 gives 2340-80-130-800-162 = 1168 px. The result
				// must stay positive, because -1 and -2 would be read as MATCH_PARENT and
				// WRAP_CONTENT.
				mEditDiscussTextParams.height = screenHeight
						- titleMarginTop
						- navigationBarH
						- keyBoardBlockH
						- ((int) (screenWidth * 0.15f))+editTxtExtraLengthOfTarget30;
				mEditDiscussTextParams.setMargins(0, 0, 0, 0);
				mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
				mEditDiscussText.setPadding(
						(int) (screenWidth * 0.033f), mEditTextP,
						(int) (screenWidth * 0.033f), mEditTextP);
				mEditDiscussText.setLineSpacing(screenWidth * 0.015f, 1.0f);

				// editTxtSize is in pixels, not sp, so it is not scaled by the user's font
				// setting.
				mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTxtSize);
				mEditDiscussText 
						.setHint(mActivity.getString(R.string.input_chat_text));				
				// At most 9 line breaks can be typed with the enter key.
				mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,9));
				

				submitDiscussBtn = (ImageButton) editContainer
						.findViewById(R.id.dialog_chat_bottom_edittxt_send);
				// The button is 6.8% of the width plus a fixed 20 px. For example, a width of 1080
				// gives 73 + 20 = 93 px.
				int submitL = ((int) (screenWidth * 0.068f))+20;
				int submitP = (int) (screenWidth * 0.026f);

				ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn
						.getLayoutParams();
				submitDiscussBtnParams.width = submitL;
				submitDiscussBtnParams.height = submitL;
				submitDiscussBtnParams.setMargins((int) (screenWidth * 0.023f),
						0, 0, btnMB);
				submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
				submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
				submitDiscussBtn
						.setOnClickListener(new MySendBigEditMsgListener());
				submitDiscussBtn.setAlpha(0.9f);

				String content = mEditMsgText.getEditableText().toString();
				mEditDiscussText.setText(content);
			
				// getSelectionStart() is -1 when the small box has no cursor, and setSelection
				// then throws. The error is swallowed and the cursor stays where setText left it.
				try {
					int selection1 = mEditMsgText.getSelectionStart();
					int selection2 = mEditMsgText.getSelectionEnd();
					mEditDiscussText.setSelection(selection1, selection2);
				} catch (Exception e) {
				}

				// The mirror listener is attached only after the text and selection are seeded.
				// Attached earlier, the seeding would write the same text straight back into
				// mEditMsgText.
				mEditDiscussText.addTextChangedListener(new BigEditChangedListener());

				mEditDiscussText.setOnClickListener(listener);

				mView.setBackgroundColor(0xfff5f5f5);
				quoteEmojiLyt = (LinearLayout) mView
						.findViewById(R.id.dialog_chat_bottom_emoji_lyt);
				ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) quoteEmojiLyt
						.getLayoutParams();
				// The emoji panel is exactly as tall as the keyboard block, so switching between
				// keyboard and emoji panel keeps the edit box in place.
				emojiLytParams.height = keyBoardBlockH;
				quoteEmojiLyt.setLayoutParams(emojiLytParams);

				int hideImgPW = (int) (screenWidth * 0.03f);
				int hideImgPH = (int) (screenWidth * 0.025f);

				RelativeLayout emojkiTopLyt = (RelativeLayout) quoteEmojiLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_top_lyt);

				ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt
						.getLayoutParams();
				emojkiTopLytParams.topMargin = (int) (screenWidth * 0.0f);
				emojkiTopLytParams.bottomMargin = ((int) (screenWidth * 0.066f)) ;
				emojkiTopLyt.setLayoutParams(emojkiTopLytParams);

				ImageView hideImg = (ImageView) emojkiTopLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_hide_btn);

				ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams) hideImg
						.getLayoutParams();
				hideImgParams.height = ((int) (screenWidth * 0.07f));
				hideImgParams.width = (int) (screenWidth * 0.12f);
				hideImg.setLayoutParams(hideImgParams);

				hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);

				hideImg.setOnClickListener(listener);

				// INVISIBLE rather than GONE, so the button keeps its space in the top row.
				hideImg.setVisibility(View.INVISIBLE);

				topHideImg.setOnClickListener(listener);

				int topBtnL = (int) (screenWidth * 0.1f);
				int topBtnM = (int) (screenWidth * 0.3f);
				int topBtnP = (int) (screenWidth * 0.02f);

				ImageButton softInputBtn = (ImageButton) emojkiTopLyt
						.findViewById(R.id.dialog_chat_bottom_soft_input_btn);
				ImageButton deleteEmojiBtn = (ImageButton) emojkiTopLyt
						.findViewById(R.id.dialog_chat_bottom_delete_word_btn);

				softInputBtn.setOnClickListener(listener);

				deleteEmojiBtn.setClickable(true);
				deleteEmojiBtn.setOnTouchListener(new DeleteTxtBtnTouchListener(
						mEditDiscussText, mActivity));

				ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn
						.getLayoutParams();
				deleteEmojiBtnParams.width = topBtnL;
				deleteEmojiBtnParams.height = topBtnL;
				deleteEmojiBtnParams.rightMargin = topBtnM;
				deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);

				ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn
						.getLayoutParams();
				softInputBtnParams.width = topBtnL;
				softInputBtnParams.height = topBtnL;
				softInputBtnParams.leftMargin = topBtnM;
				softInputBtn.setLayoutParams(softInputBtnParams);

				softInputBtn
						.setImageDrawable(PressedButtonUtil
								.pressedButtonDrawableC(R.drawable.soft_input,
										mActivity));
				deleteEmojiBtn
						.setImageDrawable(PressedButtonUtil
								.pressedButtonDrawableC(R.drawable.delete_emoji,
										mActivity));

				softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
				deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);

				softInputBtn.setAlpha(0.62f);
				deleteEmojiBtn.setAlpha(0.5f);

				// The list gets the panel height minus its top row. For example, 800 -
				// (int)(1080*0.166) = 800 - 179 = 621 px.
				int emojiPullLytH = keyBoardBlockH
						- ((int) (screenWidth * 0.166f));
				
				PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout) quoteEmojiLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_pull_lyt);
				
				// Lifts the emoji list above the navigation bar when needFillBottomLyt asks for
				// it.
				if (PhoneSystemUtil.needFillBottomLyt(mActivity, screenWidth)) {
					ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt
							.getLayoutParams();
					mainLytParams.bottomMargin = mActivity.navigationBarH;
					emojiPullLyt.setLayoutParams(mainLytParams);
				}
				
				emojiPullLyt.setHeadMode(5, screenWidth,
						emojiPullLytH);
				
				
				ListView emojiListVw = (ListView) emojiPullLyt
						.findViewById(R.id.dialog_chat_bottom_emoji_listview);
				ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw
						.getLayoutParams();
				emojiListVwParams.height = emojiPullLytH;
				emojiListVw.setLayoutParams(emojiListVwParams);

				ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil
						.getEmojiLineInfo(mActivity, myPhone);
				// This local adapter is separate from the myEmojiViewAdapter field, which keeps
				// its old value.
				SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(
						mEmojiData, mActivity);
				myEmojiViewAdapter.setEmojiListener(new MyBurnMsgEmojiListener());
				emojiListVw.setAdapter(myEmojiViewAdapter);
				emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(
						emojiPullLyt));
				emojiListVw.setDividerHeight(0);
				// The emoji panel is made visible before show(), so it appears with the first
				// frame.
				if (extraShow) {
					quoteEmojiLyt.setVisibility(View.VISIBLE);
				}
				editLytDialog = new Dialog(mActivity,
						R.style.subview_dialog);
				editLytDialog.setContentView(mView);
				editLytDialog.setCanceledOnTouchOutside(true);
				editLytDialog.setCancelable(true);


				editLytDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				editLytDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Every way of closing the dialog ends here, whether by sending,
								// the back key or a touch outside.
								myHandler.sendEmptyMessage(29);
							}
						});
				// Size and gravity are applied to the window after show(): full screen width and
				// height, anchored at the bottom.
				editLytDialog.show();
				editWindow = editLytDialog.getWindow();
				WindowManager.LayoutParams lp = editWindow.getAttributes();

				lp.width = screenWidth;
				lp.gravity = Gravity.BOTTOM;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

				editWindow.setAttributes(lp);

				// setStatusBarColor exists only from API 21. The light status bar flag takes
				// effect only from API 23.
				if (android.os.Build.VERSION.SDK_INT >= 21) {
					try {
						editWindow
								.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
						editWindow
								.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
						editWindow.getDecorView().setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
										| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						editWindow
								.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
						editWindow.setStatusBarColor(Color.TRANSPARENT);
					} catch (Exception e) {

					}
				}

				// With pan, the keyboard shifts the window instead of resizing it, so the computed
				// edit height stays as set.
				editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

				editWindow
						.setWindowAnimations(R.style.dialogWindowAnim3);
				mEditDiscussText.requestFocus();

				// opens the soft keyboard after the dialog is laid out, unless the emoji panel is shown
				class MyRunnable implements Runnable {

					boolean showEmoji;

					MyRunnable(boolean showEmoji) {
						this.showEmoji = showEmoji;
					}

					@Override
					public void run() {
						if (!showEmoji) {
							InputMethodManager imm = (InputMethodManager) mActivity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(mEditDiscussText,
									InputMethodManager.SHOW_IMPLICIT);

							blockVwParams.height = chatKeyBoardBlockH;
							blockVw.setLayoutParams(blockVwParams);
						}
					}

				}

				// The 300 ms delay lets the dialog window attach before the keyboard is requested.
				// With extraShow the emoji panel takes the keyboard's place, so neither the
				// keyboard nor the block view is touched.
				mEditDiscussText.postDelayed(new MyRunnable(extraShow), 300);
				
			}
		} catch (Exception e) {

		}

	}
	
}
