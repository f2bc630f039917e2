package com.community.chat;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.my.other.MyVwTouchListener;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Builds bottom-sheet option menus for long-pressed chat messages. Both dialogs reuse
 * dialog_show_options and add one row per allowed action.
 */
@TargetApi(28)
public class ChatMsgAdapter extends BaseAdapter {

	// 上下文
    private CommunityActivity mActivity;

	// 屏幕宽度
    private int screenWidth;

	// 自己的电话号码
    private String myPhone;
    // 对话目标的电话号码
    private String targetUsrPhone;

	//是否是聊天记录查询结果（若是，将无法撤回和引用消息）
    private boolean searchResultMode;

	//导航栏高度
    private int navigationBarH;

    // 选项文字字体大小
    private float optionTxtSize;
	//取消收藏的文字颜色
    private int cancelEnshrinedColor;

	//长按聊天条目显示操作菜单（带撤回）
	@TargetApi(21)
	private void showShareLongClickDialog(ChatInfo info)
	{
        //允许撤回的时间范围
        int recallIntervalTime = 2 * 60 * 1000;

        final int type = info.getType();                        //消息类型
        final int msgId = info.getId();                         //消息id
        final int status = info.getStatus();                    //消息发送状态

		final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options, null, true);
		mView.setClickable(true);
        // Margins scale with screen width. At 1080 px: top 108, bottom (int) 129.6 = 129.
        final int containerMT = (int) (0.1f * screenWidth);
        final int containerMB = (int) (0.12f * screenWidth);
        final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
        // This cast requires the container's parent in the layout to supply margin layout params.
        // Otherwise it throws ClassCastException.
        final ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
        containerParams.setMargins(0, containerMT, 0, containerMB);
        container.setLayoutParams(containerParams);

		final float txtSize = optionTxtSize;
		final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		// A single listener instance is shared by the sheet, the container and every row, so
		// touches on any of them reach the same handler.
		final MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
		mView.setOnTouchListener(myVwTouchListener);
        container.setOnTouchListener(myVwTouchListener);

        boolean showRecall = false;
		// Index i picks both the row's label and the action code passed to MsgLongClickListener.
		// Recall (1) must be handled before delete (2), since delete depends on showRecall.
		// Reordering the loop would show both rows.
		for(int i=1; i<4; i++)
		{
			final LinearLayout innerLyt = new LinearLayout(mActivity);
			final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			innerLyt.setLayoutParams(innerLytParams);
			innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            // Row sizes at 1080 px: vertical padding 54, side gap 324, icon 54 square,
            // icon-to-text gap (int) 32.4 = 32.
            final int p = (int) (0.05f*screenWidth);
            final int pW = (int) (0.3f*screenWidth);
            final int iconImgL = (int) (0.05f*screenWidth);
            final int iconImgMR = (int) (0.03f*screenWidth);
            final float alpha = 0.8f;
            final ImageView iconImg = new ImageView(mActivity);
            final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

			final TextView textView = new TextView(mActivity);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(0,p,pW,p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			textView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			switch (i)
			{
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
				default:break;
			}
			innerLyt.addView(iconImg);
            innerLyt.addView(textView);
			final MsgLongClickListener shareLongClickListener =new MsgLongClickListener(mDialog, i, info);
			innerLyt.setOnClickListener(shareLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);

			if(type == 1)
            {
				if(i ==1)
                {
                    // Recall is offered only when status is 1, the message has a nonzero id, it is
                    // not a search result, and it is still within the time window.
                    if(status==1 && msgId !=0 && !searchResultMode)
                    {
						try {
							final long now = System.currentTimeMillis();
                            // The time is read as a 14-digit yyyyMMddHHmmss value in the device's
                            // default time zone. A message stamped 90 s ago gives now - msgTime =
                            // 90000, under 120000, so recall is offered. At 120000 or more it is
                            // not. If parsing throws, recall is silently left out, and delete then
                            // shows because showRecall stays false.
                            final long msgTime = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(String.valueOf(info.getTime())).getTime();
							if(now-msgTime < recallIntervalTime)
                            {
                                container.addView(innerLyt);
                                showRecall = true;
                            }
						}catch (Exception e) {}
					}
				}
                else if(i == 2)
                {
				    //如果已显示撤回操作就不显示删除操作
                    if(!showRecall)
                        container.addView(innerLyt);
                }
                else if(i ==3)
                    container.addView(innerLyt);
			}
            else if(type == 0 && i!=1)
            {
                container.addView(innerLyt);
            }
		}

        // For this fixed target account the whole favourite row is skipped. The recall, delete and
        // forward rows are unaffected here.
        if(!targetUsrPhone.equals("00000311388")) {
            final LinearLayout innerLyt = new LinearLayout(mActivity);
            final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
            innerLyt.setLayoutParams(innerLytParams);
            innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            final int p = (int) (0.05f * screenWidth);
            final int pW = (int) (0.3f * screenWidth);
            final int iconImgL = (int) (0.05f * screenWidth);
            final int iconImgMR = (int) (0.03f * screenWidth);
            final float alpha = 0.8f;
            final ImageView iconImg = new ImageView(mActivity);
            final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

            final TextView textView = new TextView(mActivity);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setPadding(0, p, pW, p);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
            textView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The label reflects the current favourite state for this message number. The row
            // always uses action code 6, whatever the label.
            if (ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, info.getNum())) {
                textView.setTextColor(cancelEnshrinedColor);
                textView.setText("取消收藏");
            } else {
                textView.setText("收藏");
                textView.setTextColor(Color.parseColor("#333333"));
            }
            innerLyt.addView(iconImg);
            innerLyt.addView(textView);
            container.addView(innerLyt);
            final MsgLongClickListener enshrineLongClickListener = new MsgLongClickListener(mDialog, 6, info);
            innerLyt.setOnClickListener(enshrineLongClickListener);
            innerLyt.setOnTouchListener(myVwTouchListener);
        }

		// The window width and gravity below are set after show(). The sheet spans the full screen
		// width and sits at the bottom.
		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		final Window w = mDialog.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (1.0f * screenWidth);
		lp.gravity= Gravity.BOTTOM;//设置靠底部显示
		w.setAttributes(lp);

        // FLAG_TRANSLUCENT_NAVIGATION lets the sheet extend under the navigation bar, so
        // navigationBarH is added to the bottom margin to keep the last row visible. If any call
        // throws, the margin stays at containerMB.
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                // Example: with screenWidth 1080 and navigationBarH 126, the bottom margin becomes
                // 126 + 129 = 255.
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
        }

        w.setWindowAnimations(R.style.dialogWindowAnim3);
	}

	//长按聊天容器显示操作菜单（带引用）
    @TargetApi(21)
	private void showLocationLongClickDialog(ChatInfo chatInfo)
	{

        //允许撤回的时间范围
        final int recallIntervalTime = 2 * 60 * 1000;

		final int type = chatInfo.getType();
        final int msgId = chatInfo.getId();
        final int status = chatInfo.getStatus();

		final View mView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_show_options,null,true);
		mView.setClickable(true);
		final int containerMT = (int) (0.1f*screenWidth);
        final int containerMB = (int) (0.12f*screenWidth);
		final LinearLayout container = (LinearLayout) mView.findViewById(R.id.dialog_show_options_container);
		final ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams)container.getLayoutParams();
		containerParams.setMargins(0, containerMT, 0, containerMB);
		container.setLayoutParams(containerParams);

		final float txtSize = optionTxtSize;
		final Dialog mDialog = new Dialog(mActivity,R.style.bottom_dialog);
		final MyVwTouchListener myVwTouchListener = new MyVwTouchListener(mDialog, screenWidth);
		mView.setOnTouchListener(myVwTouchListener);
		container.setOnTouchListener(myVwTouchListener);

		boolean showRecall =false;
		// Same ordering rule as the other dialog, with quote (4) added last. Recall must still
		// come before delete.
		for(int i=1; i<5; i++)
		{
			final LinearLayout innerLyt = new LinearLayout(mActivity);
			final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
			innerLyt.setLayoutParams(innerLytParams);
			innerLyt.setOrientation(LinearLayout.HORIZONTAL);

            final int p = (int) (0.05f*screenWidth);
            final int pW = (int) (0.3f*screenWidth);
            final int iconImgL = (int) (0.05f*screenWidth);
            final int iconImgMR = (int) (0.03f*screenWidth);
            final float alpha = 0.8f;
            final ImageView iconImg = new ImageView(mActivity);
            final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
            iconImgParams.gravity = Gravity.CENTER_VERTICAL;
            iconImgParams.rightMargin = iconImgMR;
            iconImgParams.leftMargin = pW;
            iconImg.setLayoutParams(iconImgParams);
            iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImg.setImageResource(R.drawable.chat_oper_6);
            iconImg.setAlpha(alpha);

			final TextView textView = new TextView(mActivity);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(0,p,pW,p);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
			textView.setGravity(Gravity.CENTER);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            textView.setLayoutParams(params);
            textView.setAlpha(0.8f);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			switch (i)
			{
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
				default:break;
			}
			innerLyt.addView(iconImg);
            innerLyt.addView(textView);
			final MsgLongClickListener longClickListener = new MsgLongClickListener(mDialog, i, chatInfo);
			innerLyt.setOnClickListener(longClickListener);
			innerLyt.setOnTouchListener(myVwTouchListener);

			if(type == 1)
			{
				if(i ==1)
				{
					if(status==1 && msgId != 0&& !searchResultMode)
					{
						try {
							final long now = System.currentTimeMillis();
							final long msgTime = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).parse(String.valueOf(chatInfo.getTime())).getTime();
							// Unlike the other dialog, recall here is also hidden when chatting
							// with the fixed target account. In that case delete is shown instead.
							if(now-msgTime < recallIntervalTime && !targetUsrPhone.equals("00000311388"))
                            {
                                container.addView(innerLyt);
                                showRecall = true;
                            }
						}catch (Exception e) {}
					}
				}
				else if(i == 2)
                {
                    //如果已显示撤回操作就不显示删除操作
                    if(!showRecall)
                        container.addView(innerLyt);
                }
				else if(i ==3)
					container.addView(innerLyt);
				else if(i == 4 && !searchResultMode && status == 1 && msgId !=0 && !targetUsrPhone.equals("00000311388"))
					container.addView(innerLyt);
			}
			else if(type==0 && ((i!=1 && i!=4) || i == 4 && !searchResultMode))
				container.addView(innerLyt);
		}

        // The favourite row is always built, but it is added to the container only for other
        // accounts.
        final LinearLayout innerLyt = new LinearLayout(mActivity);
        final LinearLayout.LayoutParams innerLytParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerLytParams.gravity = Gravity.CENTER_HORIZONTAL;
        innerLyt.setLayoutParams(innerLytParams);
        innerLyt.setOrientation(LinearLayout.HORIZONTAL);

        final int p = (int) (0.05f * screenWidth);
        final int pW = (int) (0.3f * screenWidth);
        final int iconImgL = (int) (0.05f * screenWidth);
        final int iconImgMR = (int) (0.03f * screenWidth);
        final float alpha = 0.8f;
        final ImageView iconImg = new ImageView(mActivity);
        final LinearLayout.LayoutParams iconImgParams = new LinearLayout.LayoutParams(iconImgL, iconImgL);
        iconImgParams.gravity = Gravity.CENTER_VERTICAL;
        iconImgParams.rightMargin = iconImgMR;
        iconImgParams.leftMargin = pW;
        iconImg.setLayoutParams(iconImgParams);
        iconImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconImg.setImageResource(R.drawable.chat_oper_6);
        iconImg.setAlpha(alpha);

        final TextView textView = new TextView(mActivity);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setPadding(0, p, pW, p);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        textView.setGravity(Gravity.CENTER);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        textView.setLayoutParams(params);
        textView.setAlpha(0.8f);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (ChatInfoLocalHelper.getChatEnshrined(mActivity, myPhone, targetUsrPhone, chatInfo.getNum())) {
            textView.setTextColor(cancelEnshrinedColor);
            textView.setText("取消收藏");
        } else {
            textView.setText("收藏");
            textView.setTextColor(Color.parseColor("#333333"));
        }
        innerLyt.addView(iconImg);
        innerLyt.addView(textView);
        //与特定账号对话时不显示“收藏”选项
        if(!targetUsrPhone.equals("00000311388"))
		    container.addView(innerLyt);
        // The listener is attached even when the row was not added. A detached row never receives
        // clicks.
        final MsgLongClickListener enshrineLongClickListener = new MsgLongClickListener(mDialog, 6, chatInfo);
        innerLyt.setOnClickListener(enshrineLongClickListener);
        innerLyt.setOnTouchListener(myVwTouchListener);

		mDialog.setContentView(mView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setCancelable(true);
		mDialog.show();

		final Window w = mDialog.getWindow();
		final WindowManager.LayoutParams lp = w.getAttributes();
		lp.width = (int) (1.0f * screenWidth);
		lp.gravity= Gravity.BOTTOM;//设置靠底部显示
		w.setAttributes(lp);

		if (Build.VERSION.SDK_INT >= 21) {
            try {
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                w.setStatusBarColor(Color.TRANSPARENT);
                w.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                containerParams.setMargins(0, containerMT, 0, navigationBarH + containerMB);
                container.setLayoutParams(containerParams);
            } catch (Exception e) {
            }
		}
		w.setWindowAnimations(R.style.dialogWindowAnim3);		//添加动画
	}
}
