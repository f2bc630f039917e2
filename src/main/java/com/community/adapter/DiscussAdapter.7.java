package com.community.adapter;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.DiscussItemInfo;
import com.community.other.HandleLocalBitmap;
import com.community.other.MyImageInfoHelper;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.control.PullRefreshLinearLayout;
import com.my.other.EmojiUtil;
import com.my.other.KeyboardStateObserver;
import com.my.other.MyOnScrollBufferAnimListener;
import com.my.other.PhoneSystemUtil;
import com.my.other.PressedButtonUtil;
import com.my.other.StringUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.util.ArrayList;

/**
 * This list adapter for discussion items owns a single reply dialog. The dialog's edit text, emoji
 * panel and window are kept in fields and replaced each time a new dialog is built.
 */
public class DiscussAdapter extends BaseAdapter{
	
	private CommunityActivity mCommunityActivity;
	
	private int editFlag = 0;  //区别按钮
	private int screenWidth;
	private EditText mEditDiscussText;
	private ImageButton submitDiscussBtn;
	private String imgName;
	private Dialog editLytDialog;
	private ArrayList<DiscussItemInfo> mData;
	private int navigationBarH;
	private String myPhoneStr;
	private int keyBoardBlockH;   //键盘高度
	private Window editWindow;    //评论布局
	private LinearLayout emojiLyt;
	private float contentTxtSize;  //正文字体大小
	

	private class MyKeyboardStateObserver implements KeyboardStateObserver.OnKeyboardVisibilityListener {

		@Override
		public void onKeyboardShow(int h) {
			onKeyboardShowTs = System.currentTimeMillis();
			onMyKeyboardShow(h);
		}

		@Override
		public void onKeyboardHide(int h) {
			// A hide event whose height is still above a quarter of the screen width counts as the
			// keyboard being up. For example, with screenWidth 1080 the cutoff is 270 px.
			if(h > (int)(screenWidth*0.25f)) {
				onMyKeyboardShow(h);  //高度差仍较大时按键盘弹起处理
			} else {
				onMyKeyboardHide(h);
			}
		}

	}
	
	//换行数达到上限时拦截回车
	private class MyOnEditorActionListener implements TextView.OnEditorActionListener {
		private int maxEnterCount;
		private EditText mEditText;
		
		MyOnEditorActionListener(EditText mEditText,int maxEnterCount) {
			this.mEditText = mEditText;
			this.maxEnterCount = maxEnterCount;
		}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean consumed = false;
			
			String noteStr = mEditText.getText().toString();
			
			// The event is null for IME actions sent without a key event. Those are never consumed
			// here.
			if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				int enterCount = StringUtil.containEnterCount(noteStr);
				// Returning true swallows the Enter, so no further newline is inserted.
				if(enterCount >= maxEnterCount) {
					consumed = true;
				}
			}
			return consumed;
		}
	}
	
	private class EditChangedListener implements TextWatcher {
		int pos;
		
		private EditChangedListener(int pos) {
			this.pos = pos;
		}
			
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {

			// This stores the typed text back into the item at pos, so the draft outlives the
			// dialog. getMyReplyInfo() must not be null, or equals throws. Identical text is not
			// written again.
			if(!mData.get(pos).getMyReplyInfo().equals(s.toString())) {
				mData.get(pos).setMyReplyInfo(s.toString());
			}
		}
	}
	
	private class MyEmojiListener implements SysEmojiViewAdapter.EmojiListener {

		@Override
		public void click(String info) {
			
			int start =0,end=0;
			try {
				start = mEditDiscussText.getSelectionStart();
				end = mEditDiscussText.getSelectionEnd();
				Editable edit = mEditDiscussText.getEditableText();
				// A negative selection, or a cursor at the very end, appends the emoji. Otherwise
				// the emoji is inserted at the cursor or replaces the selected range.
				if(start < 0 || start >= edit.length()){
					edit.append(info);
				}else{
					if(start == end){
						edit.insert(start, info);
					}else{
						edit.replace(start, end, info);
						mEditDiscussText.setSelection(start+1);
					}
				}
				// The recent-emoji record is only updated when the text edit above did not throw.
				EmojiUtil.setLatestClickEmoji(mCommunityActivity, myPhoneStr, info);
			}catch (Exception e) {

			}
		}	
	}
	
		
	/**弹起评论*/
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showReplyDialog(int position, boolean showEmoji) {
		
		try {
			
			mCommunityActivity.getKeyboardStateObserver().setKeyboardVisibilityListener(new MyKeyboardStateObserver());
			// If the dialog is already showing, it is not rebuilt. A request for emoji swaps the
			// keyboard for the emoji panel, and then the method returns. The visibility listener
			// above is re-registered on every call either way.
			if(editLytDialog != null && editLytDialog.isShowing()) {
				if(showEmoji) {
					refreshEmojiLyt();
					emojiLyt.setVisibility(View.VISIBLE);
					hideSoftInput();
				}
				return;
			}
			editFlag = 1;
			DiscussItemInfo mDiscussItemInfo = mData.get(position);
			View mView = null;
			MyBottomLytListener listener = new MyBottomLytListener();
			int submitL,submitP,topBtnL,topBtnM,topBtnP,submitTopInset,submitBottomInset,
							emojiBtnL,emojiBtnP,btnMB,hideImgPW,hideImgPH;
			mView = mCommunityActivity.getLayoutInflater().inflate(R.layout.edit_bottom_dialog, null); //获得自定义布局
			LinearLayout editLyt = (LinearLayout) mView.findViewById(R.id.dialog_bottom_edit_lyt);
			String content = mDiscussItemInfo.getDiscussContent();
			String imgUrl = mDiscussItemInfo.getDiscussImgUrl();
			TextView title = (TextView)editLyt.findViewById(R.id.dialog_bottom_title_txt);
			ImageView titleImgVw = (ImageView)editLyt.findViewById(R.id.dialog_bottom_title_imgvw);
			if(!imgUrl.isEmpty()){
				// 图片文件名以 _宽_高.扩展名 结尾
				String imgUrlSplit[] = imgUrl.split("/");
				String imgName = imgUrlSplit[imgUrlSplit.length-1];
				String[] imgNameSplit = imgName.split("_");
				int l = imgNameSplit.length;
				int imgW = Integer.parseInt(imgNameSplit[l-2]);
				int imgH = Integer.parseInt(imgNameSplit[l-1].split("\\.")[0]);
				int longL = Math.max(imgW, imgH);			//图片长边
				// This fits the long side to a quarter of the screen width. With screenWidth 1080
				// and a 640x480 image, rate = 270/640 = 0.421875, which gives 270x202 px.
				float rate = screenWidth * 0.25f / longL;	//长边缩放到画面宽度的1/4
				ViewGroup.MarginLayoutParams discussImgParams = (ViewGroup.MarginLayoutParams) titleImgVw.getLayoutParams();

				discussImgParams.width = (int)(imgW * rate);
				discussImgParams.height = (int)(imgH * rate);
				
				discussImgParams.setMargins(0, (int) (screenWidth * 0.06f), 0, 0);
				titleImgVw.setLayoutParams(discussImgParams);
				// The cached file is looked up under ".discussImg" plus the file name. On a cache
				// miss the image view keeps whatever visibility the layout gives it.
				Bitmap imgFromCache = HandleLocalBitmap.readImgFile(mCommunityActivity, ".discussImg" + imgName);	
				if(imgFromCache != null){
					
					titleImgVw.setImageBitmap(DrawSubtitle.getRoundedRectangleWithEdge(imgFromCache, false, screenWidth));
					titleImgVw.setVisibility(ImageView.VISIBLE);
				}
			}
			// This block must run after the image block, because the title's top padding checks
			// whether the image was made visible.
			if(!content.isEmpty()){
				int titlePW = (int)(screenWidth * 0.15f);
				title.setTextColor(0xff333333);
				title.setGravity(Gravity.LEFT);
				title.setSingleLine();
				title.setEllipsize(TextUtils.TruncateAt.END);
				title.setPadding(
						titlePW, 
						titleImgVw.getVisibility() == View.VISIBLE ? (int)(screenWidth * 0.03f) : (int)(screenWidth * 0.06f),
						titlePW, 0);
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
				title.setVisibility(TextView.VISIBLE);
				title.setText(mDiscussItemInfo.getDiscussContent());
			}else {
				title.setVisibility(TextView.GONE);
			}
			String locationDesc = mDiscussItemInfo.getLocationDesc();
			LinearLayout locationLyt = (LinearLayout)editLyt.findViewById(R.id.dialog_bottom_title_location_lyt);
			if(!locationDesc.isEmpty()){
				ImageView locationIcon = (ImageView)locationLyt.findViewById(R.id.dialog_bottom_title_location_icon);
				TextView locationTxt = (TextView)locationLyt.findViewById(R.id.dialog_bottom_title_location_txt);
				ViewGroup.MarginLayoutParams locationLytParams = (ViewGroup.MarginLayoutParams) locationLyt.getLayoutParams();
				// The gap above the location row is wider when there is no content text above it.
				locationLytParams.setMargins(0, content.isEmpty()? (int)(screenWidth * 0.06f) : (int) (screenWidth * 0.03f), 0, 0);
				locationLyt.setLayoutParams(locationLytParams);
				int locationInfoIconL = (int) (screenWidth * 0.04f);
				ViewGroup.MarginLayoutParams locationInfoIconParams = (ViewGroup.MarginLayoutParams) locationIcon.getLayoutParams();
				locationInfoIconParams.width = locationInfoIconL;
				locationInfoIconParams.height = locationInfoIconL;
				locationInfoIconParams.setMargins(0, 0, (int) (screenWidth * 0.01f), 0);
				locationIcon.setLayoutParams(locationInfoIconParams);
				locationIcon.setAlpha(0.8f);
				int locationInfotxtPH = (int) (screenWidth * 0.005f);
				locationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,contentTxtSize);	//设置大小
				locationTxt.setEllipsize(TextUtils.TruncateAt.END);
				locationTxt.setPadding(0, locationInfotxtPH, 0, locationInfotxtPH);
				locationTxt.setMaxWidth((int)(screenWidth * 0.6f));
				locationTxt.setText(locationDesc);
				locationLyt.setVisibility(LinearLayout.VISIBLE);
			}else {
				locationLyt.setVisibility(LinearLayout.GONE);
			}
			LinearLayout editContainer = (LinearLayout)editLyt.findViewById(R.id.dialog_bottom_edit_container);
			ViewGroup.MarginLayoutParams editContainerParams = (ViewGroup.MarginLayoutParams)editContainer.getLayoutParams();
			editContainerParams.setMargins((int)(screenWidth * 0.02f), (int)(screenWidth * 0.04f), 0, (int) (screenWidth * 0.05f));  //调整输入层位置
			editContainer.setLayoutParams(editContainerParams);
			emojiBtnL = (int)(screenWidth * 0.09f);
			emojiBtnP = (int) (screenWidth * 0.022f);
			btnMB = (int) (screenWidth * 0.05f);
			ImageButton emojiBtn = (ImageButton)editContainer.findViewById(R.id.dialog_bottom_emoji_btn);
			ViewGroup.MarginLayoutParams emojiBtnParams = (ViewGroup.MarginLayoutParams)emojiBtn.getLayoutParams();
			emojiBtnParams.width = emojiBtnL;
			emojiBtnParams.height = emojiBtnL;
			emojiBtnParams.setMargins(
					(int)(screenWidth * 0.015f), 
					0,
					(int)(screenWidth * 0.015f),
					btnMB);
			emojiBtn.setLayoutParams(emojiBtnParams);
			emojiBtn.setPadding(emojiBtnP, emojiBtnP, emojiBtnP, emojiBtnP);
			emojiBtn.setOnClickListener(listener);
			mEditDiscussText = (EditText)editContainer.findViewById(R.id.dialog_bottom_edittxt);
			int mEditTextP = (int)(screenWidth*0.03f);
			ViewGroup.MarginLayoutParams mEditDiscussTextParams = (ViewGroup.MarginLayoutParams) mEditDiscussText.getLayoutParams();
			mEditDiscussTextParams.width = (int)(screenWidth * 0.72f);
			mEditDiscussTextParams.height = (int)(screenWidth * 0.30f);
			mEditDiscussTextParams.setMargins(0, 0, 0, 0);
			mEditDiscussText.setLayoutParams(mEditDiscussTextParams);
			mEditDiscussText.setPadding((int)(screenWidth*0.033f), mEditTextP, (int)(screenWidth*0.05f), mEditTextP);
			mEditDiscussText.setLineSpacing(screenWidth * 0.01f, 1.0f);
			mEditDiscussText.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
			submitDiscussBtn = (ImageButton)editContainer.findViewById(R.id.dialog_bottom_edittxt_send);
			// The fixed 20 px is added on top of the width-based size. With screenWidth 1080:
			// (int)73.44 + 20 = 93 px square.
			submitL = (int) (screenWidth * 0.068f) + 20;
			submitP = (int) (screenWidth * 0.026f);
			ViewGroup.MarginLayoutParams submitDiscussBtnParams = (ViewGroup.MarginLayoutParams) submitDiscussBtn.getLayoutParams();
			submitDiscussBtnParams.width = submitL;
			submitDiscussBtnParams.height = submitL;
			submitDiscussBtnParams.setMargins((int)(screenWidth * 0.023f),
					0, 
					0,
					btnMB);
			
			submitDiscussBtn.setLayoutParams(submitDiscussBtnParams);
			submitDiscussBtn.setPadding(submitP, submitP, submitP, submitP);
			submitTopInset = (int) (screenWidth * 0.045f);
			submitBottomInset = (int) (screenWidth * 0.03f);
			submitDiscussBtn.setAlpha(0.9f);
			// The saved draft for this item is restored and the cursor goes to its end. This
			// happens before the watcher is added at 307, so restoring the text triggers no
			// write-back.
			mEditDiscussText.setText(mDiscussItemInfo.getMyReplyInfo());
			mEditDiscussText.setSelection(mDiscussItemInfo.getMyReplyInfo().length());
			String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity, myPhoneStr, mDiscussItemInfo.getPhone());
			// With no local remark for the item's phone, the hint falls back to the author's
			// nickname.
			if(localRemark.isEmpty()) {
				localRemark = mDiscussItemInfo.getNickName();
			}
			mEditDiscussText.setHint("回复 " + localRemark);
			mEditDiscussText.addTextChangedListener(new EditChangedListener(position));
			// This allows at most 4 line breaks. Any further Enter key is swallowed.
			mEditDiscussText.setOnEditorActionListener(new MyOnEditorActionListener(mEditDiscussText,4));
			mEditDiscussText.setOnClickListener(listener);
			
			mView.setBackgroundResource(R.drawable.discuss_bottom_bg);
			emojiLyt = (LinearLayout)mView.findViewById(R.id.dialog_bottom_emoji_lyt);
			ViewGroup.MarginLayoutParams emojiLytParams = (ViewGroup.MarginLayoutParams) emojiLyt.getLayoutParams();
			// The emoji panel takes the recorded keyboard height, so it occupies the same space as
			// the keyboard it replaces.
			emojiLytParams.height = keyBoardBlockH;
			emojiLyt.setLayoutParams(emojiLytParams);
			hideImgPW = (int) (screenWidth * 0.03f);
			hideImgPH = (int) (screenWidth * 0.025f);
			RelativeLayout emojkiTopLyt = (RelativeLayout) emojiLyt.findViewById(R.id.dialog_bottom_emoji_top_lyt);
			ViewGroup.MarginLayoutParams emojkiTopLytParams = (ViewGroup.MarginLayoutParams) emojkiTopLyt.getLayoutParams();
			emojkiTopLytParams.topMargin = (int) (screenWidth * 0.00f);
			emojkiTopLytParams.bottomMargin = (int) (screenWidth * 0.035f);
			emojkiTopLyt.setLayoutParams(emojkiTopLytParams);
			ImageView hideImg = (ImageView)emojkiTopLyt.findViewById(R.id.dialog_bottom_emoji_hide_btn);
			ViewGroup.MarginLayoutParams hideImgParams = (ViewGroup.MarginLayoutParams)hideImg.getLayoutParams();
			hideImgParams.height = (int) (screenWidth * 0.07f);
			hideImgParams.width = (int) (screenWidth * 0.12f);
			hideImg.setLayoutParams(hideImgParams);
			hideImg.setPadding(hideImgPW, hideImgPH, hideImgPW, hideImgPH);
			hideImg.setOnClickListener(listener);
			topBtnL = (int) (screenWidth * 0.10f);
			topBtnM = (int) (screenWidth * 0.30f);
			topBtnP = (int) (screenWidth * 0.02f);
			ImageButton softInputBtn = (ImageButton)emojkiTopLyt.findViewById(R.id.dialog_bottom_soft_input_btn);
			ImageButton deleteEmojiBtn = (ImageButton)emojkiTopLyt.findViewById(R.id.dialog_bottom_delete_word_btn);
			softInputBtn.setOnClickListener(listener);
			deleteEmojiBtn.setOnClickListener(listener);
			ViewGroup.MarginLayoutParams deleteEmojiBtnParams = (ViewGroup.MarginLayoutParams) deleteEmojiBtn.getLayoutParams();
			deleteEmojiBtnParams.width = topBtnL;
			deleteEmojiBtnParams.height = topBtnL;
			deleteEmojiBtnParams.rightMargin = topBtnM;
			deleteEmojiBtn.setLayoutParams(deleteEmojiBtnParams);
			ViewGroup.MarginLayoutParams softInputBtnParams = (ViewGroup.MarginLayoutParams) softInputBtn.getLayoutParams();
			softInputBtnParams.width = topBtnL;
			softInputBtnParams.height = topBtnL;
			softInputBtnParams.leftMargin = topBtnM;
			softInputBtn.setLayoutParams(softInputBtnParams);
			softInputBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.soft_input, mCommunityActivity));
			deleteEmojiBtn.setImageDrawable(PressedButtonUtil.pressedButtonDrawableC(R.drawable.delete_emoji, mCommunityActivity));
			softInputBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
			deleteEmojiBtn.setPadding(topBtnP, topBtnP, topBtnP, topBtnP);
			softInputBtn.setAlpha(0.62f);
			deleteEmojiBtn.setAlpha(0.5f);
			// The list gets the panel height minus room for the top button row. For example, 800 -
			// (int)(1080*0.135) = 800 - 145 = 655 px.
			int emojiPullLytH = keyBoardBlockH - (int) (screenWidth * 0.135f);
			PullRefreshLinearLayout emojiPullLyt = (PullRefreshLinearLayout)emojiLyt.findViewById(R.id.dialog_bottom_emoji_pull_lyt);
			// On devices that need it, the list is lifted by the navigation bar height so it is
			// not covered.
			if(PhoneSystemUtil.needFillBottomLyt(mCommunityActivity, screenWidth)) {
				ViewGroup.MarginLayoutParams mainLytParams = (ViewGroup.MarginLayoutParams) emojiPullLyt.getLayoutParams();
				mainLytParams.bottomMargin = mCommunityActivity.navigationBarH;
				emojiPullLyt.setLayoutParams(mainLytParams);
			}
			emojiPullLyt.setHeadMode(5, screenWidth, emojiPullLytH);
			ListView emojiListVw = (ListView)emojiPullLyt.findViewById(R.id.dialog_bottom_emoji_listview);
			ViewGroup.MarginLayoutParams emojiListVwParams = (ViewGroup.MarginLayoutParams) emojiListVw.getLayoutParams();
			emojiListVwParams.height = emojiPullLytH;
			emojiListVw.setLayoutParams(emojiListVwParams);
			ArrayList<EmojiUtil.EmojiLineInfo> mEmojiData = EmojiUtil.getEmojiLineInfo(mCommunityActivity, myPhoneStr);
			SysEmojiViewAdapter myEmojiViewAdapter = new SysEmojiViewAdapter(mEmojiData,mCommunityActivity);
			myEmojiViewAdapter.setEmojiListener(new MyEmojiListener());
			emojiListVw.setAdapter(myEmojiViewAdapter);
			emojiListVw.setOnScrollListener(new MyOnScrollBufferAnimListener(emojiPullLyt));
			emojiListVw.setDividerHeight(0);
			
			if(showEmoji){
				emojiLyt.setVisibility(View.VISIBLE);
			}
			editLytDialog = new Dialog(mCommunityActivity,R.style.bottom_dialog);					//创建对话框				
			
			editLytDialog.setContentView(mView);							//为对话框设置内容
			editLytDialog.setCanceledOnTouchOutside(true);
			editLytDialog.setCancelable(true);
			editLytDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface dialog) {
					
				}
			});
			editLytDialog.show();	

			// The window attributes are set after show(). They make the dialog full screen width
			// and pin it to the bottom.
			editWindow = editLytDialog.getWindow();
			WindowManager.LayoutParams lp = editWindow.getAttributes();
			lp.width = screenWidth;
			lp.gravity = Gravity.BOTTOM;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; 
			editWindow.setAttributes(lp);
			// The send listener is attached only once the dialog exists, because it receives the
			// dialog instance.
			submitDiscussBtn.setOnClickListener(new SendReplyListener(editLytDialog,mEditDiscussText,mDiscussItemInfo.getDiscussId(),position));
			// setStatusBarColor needs API 21. Older versions skip the status bar styling.
			if(Build.VERSION.SDK_INT >= 21){
				try {
					editWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
					editWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
					editWindow.setStatusBarColor(Color.TRANSPARENT);
					editWindow.getDecorView().setSystemUiVisibility(
			                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
			                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
			                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
			                   );
					editWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION); 
				} catch (Exception e) {
				}
			}
			// Pan mode shifts the window up over the keyboard instead of resizing the layout.
			editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			editWindow.setWindowAnimations(R.style.dialogWindowAnim3);//设置窗口弹出动画
			mEditDiscussText.requestFocus();
			
			class MyRunnable implements Runnable {
				/**
				 * This field shadows the method parameter and holds the value passed at
				 * construction.
				 */
				boolean showEmoji = false;
				
				MyRunnable(boolean showEmoji) {
					this.showEmoji = showEmoji;
				}
				
				@Override
				public void run() {
					if(!showEmoji) {
						InputMethodManager inputManager = (InputMethodManager)mCommunityActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mEditDiscussText, 1);
					}
				}
			};
			
			// The soft keyboard is requested 300 ms after focus, and only when the emoji panel was
			// not asked for. showSoftInput has no effect on a view that is not yet focused in an
			// active window.
			mEditDiscussText.postDelayed(new MyRunnable(showEmoji), 300);
			
		} catch (Exception e) {
		}
	}
}
