package com.community.chat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.my.other.AudioUtils;
import com.my.other.EmojiUtil;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Adapter over mData that also builds the long-press option sheet and the confirm sheet for chat
 * messages. Every size is a fraction of screenWidth, so layouts scale with the display. For
 * example, at 1080 px, containerMT is 43 and containerMB is 145.
 */
@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter{
	private CommunityActivity mActivity;
	private ArrayList<ChatInfo> mData;
	private String targetUsrPhone;
	private String myPhone;
	private float titleTxtSize;
	private float optionTxtSize;
	private boolean searchResultMode;
	private int screenWidth;
	private int navigationBarH;
	private int cancelEnshrinedColor;
	
	@TargetApi(21)
	private void showMsgLongClickDialog(ChatInfo info){
		int type = info.getType();
		int msgId = info.getId();
		int status = info.getStatus();
		// Recall window in milliseconds: 120 * 1000 = 120000, which is two minutes from the
		// message time.
		int recallIntervalTime = 120*1000;
		
		Dialog mDialog = null;
		mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		// One listener instance is shared by the root view, every option row and every emoji, so
		// they all react to touch the same way.
		MyVwTouchListener mMyVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
    	
		Window dialogWindow;
		View mView;
		ViewGroup.MarginLayoutParams containerParams;
    	LinearLayout container;
    	int containerMT;
    	int containerMB;
		
		mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		mView.setClickable(true);
		mView.setOnTouchListener(mMyVwTouchListener);
		containerMT = (int)(screenWidth*0.04f);
		containerMB = (int)(screenWidth*0.135f);
		
		// A non-empty content gets a one-line, ellipsized preview title with an edit icon. With
		// empty content the title stays hidden and the option list starts lower, at 10% of the
		// width instead of 4%. A null content throws here.
		if(info.getContent().isEmpty()==false){
			RelativeLayout titleLyt = (RelativeLayout) mView.findViewById(R.id.dialog_show_options_edit_title_lyt);
			ViewGroup.MarginLayoutParams titleLytParams = (ViewGroup.MarginLayoutParams) titleLyt.getLayoutParams(); 
			titleLytParams.setMargins(0, (int)(screenWidth*0.12f), 0, (int)(screenWidth*0.015f));
			titleLyt.setLayoutParams(titleLytParams);
			titleLyt.setVisibility(View.VISIBLE);
	        TextView titleTxt = (TextView) titleLyt.findViewById(R.id.dialog_show_options_edit_title);
	        titleTxt.setMaxWidth((int)(screenWidth*0.65f));
	        int pT = (int)(screenWidth*0f);
	        int pW = (int)(screenWidth*0.02f);
        	titleTxt.setPadding(pT, pW, pT, pW);
	        titleTxt.setGravity(Gravity.LEFT);
        	titleTxt.setBackgroundColor(0x00000000);
        	titleTxt.setSingleLine(true);
        	titleTxt.setEllipsize(TextUtils.TruncateAt.END);
	        titleTxt.setVisibility(View.VISIBLE);
	        titleTxt.setText(info.getContent());
	        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
	        titleTxt.setTextColor(0xff888888);
	        
	        int iconL = (int)(screenWidth*0.08f);
	        int pP = (int)(screenWidth*0.017f);
	        ImageView titleIcon = (ImageView) titleLyt.findViewById(R.id.dialog_show_options_edit_title_icon);
	        ViewGroup.MarginLayoutParams ImgParams = (ViewGroup.MarginLayoutParams)titleIcon.getLayoutParams();  
	        ImgParams.width = iconL;
	        ImgParams.height = iconL;
	        ImgParams.leftMargin = (int)(screenWidth*0.008f);
	        titleIcon.setLayoutParams(ImgParams); 
	        titleIcon.setImageResource(R.drawable.edit_chat_msg);
	        titleIcon.setPadding(pP, pP, pP, pP);
	        titleIcon.setAlpha(0.5f);
	        // The edit icon uses action code -10. This keeps it apart from the option codes -2 to
	        // 6 that the rows below pass to the same listener class.
	        titleIcon.setOnClickListener(new MsgLongClickListener(mDialog, -10, info));
	        titleTxt.setOnTouchListener(mMyVwTouchListener);
	        titleTxt.setClickable(true);
		}
		else{
			containerMT = (int)(screenWidth*0.10f);
		}
		
    	container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
    	containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();  
		containerParams.setMargins(0, containerMT, 0, containerMB);
		container.setLayoutParams(containerParams);
    	
        LinearLayout.LayoutParams params = null;
        LinearLayout innerLyt = null;
        TextView textView = null;
        ImageView iconImg = null;
        
     	int p = 0;
		int pW = 0;
        float txtSize = optionTxtSize;
		int pT = 0;
		
		//添加快速回复emoji
		if(!targetUsrPhone.equals("00000311388")
		&&type==0
		&&info.getContentType() == 1
		&&searchResultMode==false){
    		EmojiUtil.EmojiLineInfo mEmojiLineInfo = EmojiUtil.getFastReplyEmoji(mActivity, myPhone);
    		
    		if(mEmojiLineInfo!=null){
    			LinearLayout replyLyt;
    			LinearLayout replyEmojiLyt;
    			String[] emojis;
    			String emoji;
    			int replyEmojiLytMW;
    			int emojiPW;
    			int emojiPT;
    			int emojiPB;
    			
    			replyLyt = new LinearLayout(mActivity);
    			replyLyt.setBackgroundResource(R.drawable.fast_reply_emoji_bg);
    			replyLyt.setOrientation(LinearLayout.VERTICAL);
    			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			params.bottomMargin = (int)(screenWidth*0.05f);
    			replyLyt.setLayoutParams(params);
    			container.addView(replyLyt);
    			
    			TextView titleTxt = new TextView(mActivity);
    			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			titleTxt.setLayoutParams(params);
    			titleTxt.setText("快速回复");
    			titleTxt.setTextColor(0xff999999);
    			titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
    			pT = (int)(screenWidth*0.05f);
    			titleTxt.setPadding(0, pT, 0, 0);
    			replyLyt.addView(titleTxt);
    			
    			replyEmojiLytMW = (int)(screenWidth*0.035f);
    			replyEmojiLyt = new LinearLayout(mActivity);
    			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    			params.gravity = Gravity.CENTER_HORIZONTAL;
    			params.setMargins(replyEmojiLytMW, (int)(screenWidth*0f), replyEmojiLytMW, (int)(screenWidth*0f));
    			replyEmojiLyt.setLayoutParams(params);
    			
    			emojis = mEmojiLineInfo.getEmoji();
    			replyLyt.addView(replyEmojiLyt);
    			
    			// Each stored emoji is URL-decoded as UTF-8 before it is shown and sent. If one
    			// entry fails to decode, only that emoji is dropped and the others are still
    			// added.
    			for(int i=0; i<emojis.length; i++){
    				try {
    					String decodedEmoji;
    					TextView emojiTxt;
    					
    					emojiPW = (int)(screenWidth*0.029f);
    					emojiPT = (int)(screenWidth*0.04f);
    					emojiPB = (int)(screenWidth*0.06f);
    					emoji = emojis[i];
    					decodedEmoji = URLDecoder.decode(emoji, "UTF-8");
    					emojiTxt = new TextView(mActivity);
    					emojiTxt.setPadding(emojiPW, emojiPT, emojiPW, emojiPB);
    					emojiTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth*0.046f);
    					emojiTxt.setText(decodedEmoji);
    					FastReplyEmojiListener mFastReplyEmojiListener = new FastReplyEmojiListener(decodedEmoji, info, mDialog);
    					emojiTxt.setOnClickListener(mFastReplyEmojiListener);
    					emojiTxt.setOnTouchListener(mMyVwTouchListener);
    					replyEmojiLyt.addView(emojiTxt);
    				}
    				catch (Exception e) {
					}
    			}
    		}
		}

		//option
    	boolean isRecall = false;
    	int voiceDuration = 0;
    	if(info.getContentType() == 6){
    		//语音文件名最后一段为时长
    		String imgName = info.getImgName();
    		// The duration is the last "_" segment of the voice file name, up to its first dot.
    		// For example, "a_b_45.amr" gives 45. A non-numeric segment throws
    		// NumberFormatException out of this method before the dialog is shown.
    		String[] tmpStrs = imgName.split("_");
    		String tmpStr1 = tmpStrs[tmpStrs.length-1];
    		String[] tmpStrs1 = tmpStr1.split("\\.");
    		voiceDuration = Integer.parseInt(tmpStrs1[0]);
    	}
    	p = (int)(screenWidth*0.045f);
    	// pW is 30% of the width. It is used both as the icon's left margin and as the text's
    	// right padding, so a row is wide and centred. At 1080 px it is 324.
    	pW = (int)(screenWidth*0.3f);
        iconImg = null;
        int iconImgL = (int)(screenWidth*0.05f);
        int iconImgMR = (int)(screenWidth*0.03f);
        float alpha = 0.8f;
        MsgLongClickListener mMsgLongClickListener = null;
    	
        // Option codes run from -2 to 5, and rows appear in this order. The loop order also
        // matters for logic: the recall check (j == 1) must run before delete (j == 2), because
        // delete reads isRecall. Code 6 (favourite) is built after the loop.
        for(int j=-2; j<6; j++){
            innerLyt = new LinearLayout(mActivity);
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(params);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);
            iconImg = new ImageView(mActivity);
            params = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.rightMargin = iconImgMR;
            params.leftMargin = pW;
            iconImg.setLayoutParams(params);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setAlpha(alpha);
            
            textView = new TextView(mActivity);
            textView.setTextColor(0xff333333);
            // Only text messages (content type 1) get an icon. Other types put pW padding on both
            // sides of the text instead, so the row keeps its width.
            if(info.getContentType() == 1){
            	innerLyt.addView(iconImg);
            	textView.setPadding(0, p, pW, p);
            }
            else{
            	textView.setPadding(pW, p, pW, p);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            switch(j){
	        	//语音转文字功能
	        	case -2:
	        		textView.setText("语音转文字");
	        		break;
	        		
	        	case -1:
	        		// If the voice mode is neither 1 nor 2, this label stays empty, but the row is
	        		// still added for voice messages.
	        		if(AudioUtils.getVoiceMode(mActivity)==1){
		        		textView.setText("换成听筒模式");
	        		}
	        		else if(AudioUtils.getVoiceMode(mActivity)==2){
		        		textView.setText("换成扬声器模式");
	        		}
	        		break;
	            case 0:
	        		textView.setText("复制");
	                iconImg.setImageResource(R.drawable.chat_oper_0);
	        		break;
	            case 1:
	        		textView.setText("撤回");
	                iconImg.setImageResource(R.drawable.chat_oper_1);
	        		break;
	            case 2:
	        		textView.setText("删除");
	                iconImg.setImageResource(R.drawable.chat_oper_2);
	        		break;
	            case 3:
	        		textView.setText("转发");
	                iconImg.setImageResource(R.drawable.chat_oper_3);
	        		break;
	            case 4:
	        		textView.setText("引用");
	                iconImg.setImageResource(R.drawable.chat_oper_4);
	        		break;
	            case 5:
	        		textView.setText("翻译");
	                iconImg.setImageResource(R.drawable.chat_oper_5);
	        		break;
            }
            innerLyt.addView(textView);
            mMsgLongClickListener = new MsgLongClickListener(mDialog, j, info);
            innerLyt.setOnClickListener(mMsgLongClickListener);
            innerLyt.setOnTouchListener(mMyVwTouchListener);
            // Rules for type 1: speaker toggle, quote and translate also require status 1, and
            // recall is offered only here. Type 0 skips those status checks and always shows
            // delete.
            if(type==1){
            	//听筒/扬声器切换
            	if(j==-1
        		&&info.getContentType() == 6
        		&&status==1){
            		container.addView(innerLyt);
            	}
            	//语音转文字
            	else if(j==-2
            	&&info.getContentType() == 6
            	&&voiceDuration<=60){
            		container.addView(innerLyt);
            	}
            	//复制
            	else if(j==0
            	&&info.getContentType() != 6){
            		container.addView(innerLyt);
            	}
            	//撤回
            	else if(j==1){
            		if(status==1
            		&&msgId!=0
            		&&!searchResultMode){
		        		Date curDate = new Date(System.currentTimeMillis());
		        		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			    		long recDateL;
			    		long curDateL;
			    		try {
			    			// info.getTime() must read as yyyyMMddHHmmss in the device's default
			    			// time zone. If it does not parse, recall is silently hidden, and
			    			// isRecall stays false, so delete is shown instead.
			    			recDateL = formatter.parse(String.valueOf(info.getTime())).getTime();
			    			curDateL = curDate.getTime();
			    			if(curDateL-recDateL < recallIntervalTime
			    			&&targetUsrPhone.equals("00000311388")==false){
			    				container.addView(innerLyt);
			    				isRecall = true;
			    			}
						} catch (Exception e) {
						}
            		}
            	}
            	//可撤回时不显示删除
            	else if(j==2){
            		// Recall and delete are mutually exclusive. Delete appears only when the
            		// recall row was not added above.
            		if(isRecall==false)
	    				container.addView(innerLyt);
            	}
            	//转发
            	else if(j==3
        		&&info.getContentType() == 1){
            		container.addView(innerLyt);
            	}
            	//引用
            	else if(j==4
            	&&searchResultMode==false
            	&&status==1
            	&&(info.getContentType() == 1
            	||info.getContentType() == 6)){
            		if(targetUsrPhone.equals("00000311388")==false){
                        container.addView(innerLyt);
            		}
            	}
            	//翻译
            	else if(j==5
            	&&status==1
            	&&info.getContentType() == 1
            	&&targetUsrPhone.equals("00000311388")==false){
            		container.addView(innerLyt);
            	}
            }
            else if(type==0){
            	//听筒/扬声器切换
            	if(j==-1
            	&&info.getContentType() == 6){
            		container.addView(innerLyt);
            	}
            	//语音转文字
            	else if(j==-2
            	&&info.getContentType() == 6
            	&&voiceDuration<=60){
            		container.addView(innerLyt);
            	}
            	//复制
            	else if(j==0&&info.getContentType() != 6){
            		container.addView(innerLyt);
            	}
            	else if(j==2){
	    			container.addView(innerLyt);
            	}
            	else if(j==3
        		&&info.getContentType() == 1){
            		container.addView(innerLyt);
            	}
            	else if(j==4
                &&searchResultMode==false
                &&(info.getContentType() == 1 
                || info.getContentType() == 6)){
            		if(targetUsrPhone.equals("00000311388")==false){
                        container.addView(innerLyt);
            		}
            	}
            	else if(j==5
            	&&info.getContentType() == 1
            	&&targetUsrPhone.equals("00000311388")==false){
            		container.addView(innerLyt);
            	}
            }
        }
        
        //收藏功能
    	innerLyt = new LinearLayout(mActivity);
    	params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.CENTER_HORIZONTAL;
	    innerLyt.setLayoutParams(params);
	    innerLyt.setOrientation(LinearLayout.HORIZONTAL);
	    iconImg = new ImageView(mActivity);
        params = new LinearLayout.LayoutParams(iconImgL, iconImgL);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.rightMargin = iconImgMR;
        params.leftMargin = pW;
        iconImg.setLayoutParams(params);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setImageResource(R.drawable.chat_oper_6);
        iconImg.setAlpha(alpha);
        textView = new TextView(mActivity);
        textView.setTextColor(0xff333333);
        
        if(info.getContentType() == 1){
        	innerLyt.addView(iconImg);
        	textView.setPadding(0, p, pW, p);
        }
        else{
        	textView.setPadding(pW, p, pW, p);
        }
        
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The label and colour reflect the favourite state stored locally for this message number.
        // The same action code 6 is used for both adding and removing the favourite.
        if(ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum())){
        	textView.setTextColor(cancelEnshrinedColor);
        	textView.setText("取消收藏");
        }
        else{
        	textView.setText("收藏");
        	textView.setTextColor(0xff333333);
        }
        innerLyt.addView(textView);
        // The favourite row is never added for the fixed target number, even though its listener
        // is still attached.
        if(targetUsrPhone.equals("00000311388")==false){
        	container.addView(innerLyt);
        }
        mMsgLongClickListener = new MsgLongClickListener(mDialog, 6, info);
        innerLyt.setOnClickListener(mMsgLongClickListener);
        innerLyt.setOnTouchListener(mMyVwTouchListener);
        
        container.setOnTouchListener(mMyVwTouchListener);
        mDialog.setContentView(mView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.show();
        // The width and bottom gravity are applied after show(), so the sheet spans the full
        // screen width and sits at the bottom.
        dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int)(screenWidth*1f);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        // On Lollipop and later the window draws behind the system bars, with a transparent status
        // bar and dark status icons. If any step fails, the exception is swallowed and the dialog
        // keeps the margins set earlier.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
        	try{
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				// Integer.MIN_VALUE is the top bit, which is the value of the flag named alongside
				// it.
				dialogWindow.addFlags(Integer.MIN_VALUE);//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
				dialogWindow.setStatusBarColor(Color.TRANSPARENT);
				dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				//为导航栏留出空间
				containerParams.setMargins(0, containerMT, 0, navigationBarH+containerMB);
				container.setLayoutParams(containerParams);
			} catch(Exception e){
			}
        }
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
	}
	
	public void setSearchResultMode(boolean mode){
		searchResultMode = mode;
	}

	/**
	 * Removes only the last entry whose number matches, scanning from the end. A missing number
	 * leaves the list unchanged.
	 */
	private void removeItem(int num){
		try{
			for(int i=mData.size()-1; i>=0; i--){
				ChatInfo chatInfo = mData.get(i);
				if(chatInfo.getNum()==num){
					mData.remove(chatInfo);
					return;
				}
			}
			return;
		} catch(Exception e){
		}
	}

	/**
	 * Single-button confirmation sheet. The flag is passed unchanged to ConfirmAgainListener,
	 * which acts on info when the button is tapped. The sheet closes on back press or a touch
	 * outside.
	 */
	private void showConfirmAgainDialog(String titleStr, String btn, ChatInfo info, int flag){
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		int iconL = (int)(screenWidth*0.08f);
		View icon = mView.findViewById(R.id.dialog_show_options_icon);
		ViewGroup.MarginLayoutParams iconParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
		iconParams.width = iconL;
		iconParams.height = iconL;
		iconParams.topMargin = (int)(screenWidth*0.12f);
		icon.setLayoutParams(iconParams);
		icon.setBackgroundResource(R.drawable.dialog_confirm_icon);
		icon.setVisibility(View.VISIBLE);
		
		int titleMT = (int)(screenWidth*0.06f);
		TextView title = (TextView) mView.findViewById(R.id.dialog_show_options_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
		title.setPadding(0, titleMT, 0, 0);
		title.setVisibility(View.VISIBLE);
		title.setText(titleStr);
		title.setTextColor(0xff666666);
		
		int dividerMW = (int)(screenWidth*0.05f);
		View divider = mView.findViewById(R.id.dialog_show_options_divider);
		divider.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams dividerParams = (ViewGroup.MarginLayoutParams) divider.getLayoutParams();
		dividerParams.height = 7;
		dividerParams.setMargins(dividerMW, 0, dividerMW, 0);
		divider.setLayoutParams(dividerParams);
		// The divider ends up GONE, so its size and margins take no space.
		divider.setVisibility(View.GONE);
		
		int containerMB = (int)(screenWidth*0.04f);
		LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
		ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
		containerParams.setMargins(0, 0, 0, containerMB);
		container.setLayoutParams(containerParams);
		
		Dialog mDialog = new Dialog(mActivity, R.style.bottom_dialog);
		int p1 = (int)(screenWidth*0.08f);
		int p2 = (int)(screenWidth*0.1f);
		TextView textView = new TextView(mActivity);
		textView.setTextColor(0xff333333);
		textView.setPadding(0, p1, 0, p2);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTxtSize);
		textView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setText(btn);
		textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		textView.setAlpha(0.8f);
		textView.setOnClickListener(new ConfirmAgainListener(mDialog, info, flag));
		container.addView(textView);
		
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();
		Window dialogWindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = (int)(screenWidth*1f);
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		try{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				dialogWindow.addFlags(Integer.MIN_VALUE);//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
				dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				//为导航栏留出空间
				containerParams.setMargins(0, 0, 0, navigationBarH+containerMB);
				container.setLayoutParams(containerParams);
			}
		} catch(Exception e){
		}
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim3);
	}
}
