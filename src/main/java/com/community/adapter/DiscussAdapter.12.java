package com.community.adapter;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.community.other.DiscussItemInfo;
import com.community.other.FirstEnterHelper;
import com.community.other.MyCommunityItemInfo;
import com.community.other.MyImageInfoHelper;
import com.my.other.MyDateUtil;
import com.my.other.SoftInputUtil;
import com.my.other.VibratorUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for a post's discussion list. Replies appear through MyReplyAdapter inside a dialog.
 * Rows mark the current user and the post author by comparing phone strings.
 */
public class DiscussAdapter extends BaseAdapter {

	private Window window;
	private CommunityActivity mCommunityActivity;
	private MyCommunityItemInfo imgInfoData;				//实体Bean，
	private ArrayList<DiscussItemInfo> mData;         //列表数据源
	private int screenWidth;                          //屏幕宽度

	private String myPhoneStr, nowTimeStr = "";       //我的手机号，当前时间

	/**
	 * Static, and holding the adapter only through a WeakReference, so a queued message does not
	 * keep the adapter and its activity alive. A message that arrives after the adapter is
	 * collected is dropped. The dialog, position and list-dialog flag are fixed at construction
	 * and passed on with every message.
	 */
	private static class MyReplyHanldler extends Handler {

		private Dialog mDialog;
		private int position;
		private boolean showReplyListDialog;
		private WeakReference<DiscussAdapter> reference;

		MyReplyHanldler(Dialog d, int pos, DiscussAdapter a, boolean showReplyListDialog) {
			mDialog = d;
			position = pos;
			reference = new WeakReference<>(a);
			this.showReplyListDialog = showReplyListDialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			DiscussAdapter adapter = reference.get();
			if (adapter != null) {

				adapter.handleReply(mDialog, position, msg, showReplyListDialog);
			}
		}

	}

	// 回复列表项的控件持有者
	private final class MyReplyHolder {

		public LinearLayout allLyt;
		public TextView userNameTxt;
		public TextView authorFlagTxt;
		public ImageView whoReplyToFlag;
		public TextView userNameTxtReplyTo;
		public TextView authorFlagTxtReplyTo;
		public TextView timeTxt;
		public TextView contentTxt;
		public View line;

	}

	// 点击评论弹出回复对话框
	private class MyReplyListener implements View.OnClickListener {

		private int position;

		MyReplyListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			try {

				// Ignored while the soft keyboard is up, so a tap meant to close the keyboard does
				// not also open the reply dialog.
				if (!SoftInputUtil.isSoftShowing(mCommunityActivity)) {

					// The first-click flag is cleared in memory and saved under
					// "clickDiscussContent" only once. The rebind that notifyDataSetChanged
					// requests runs after this handler returns, so the rows see the cleared flag.
					if (FirstEnterHelper.ifFirstClickDiscuss) {

						notifyDataSetChanged();
						FirstEnterHelper.setNotFirstEnter(mCommunityActivity,
						"clickDiscussContent");
						FirstEnterHelper.ifFirstClickDiscuss = false;
					}

					new VibratorUtil(mCommunityActivity).startVibrator();
					showReplyDialog(position, false);
				}
			} catch (Exception ignored) {
			}
		}
	}

	// 回复列表项长按监听器
	private class ReplyLongListener implements View.OnLongClickListener {

		private ArrayList<DiscussItemInfo> mReplyData;
		private int position;

		ReplyLongListener(ArrayList<DiscussItemInfo> mData, int position) {
			mReplyData = mData;
			this.position = position;
		}

		@Override
		public boolean onLongClick(View v) {

			// Returning true consumes the long press, so the row's click listener does not also
			// fire. Any failure inside the dialog is swallowed.
			try {
				showReplyItemLongClickDialog(mReplyData, position);
			} catch (Exception ignored) {
			}

			//消耗长按事件
			return true;
		}
	}

	// 点击切换单行/多行显示
	private class OnCommentListener implements View.OnClickListener {

		TextView textView;
		/**
		 * Starts true, so the first tap expands the text. This assumes the TextView begins in
		 * single-line mode.
		 */
		boolean isSingleLine = true;

		OnCommentListener(TextView t) {
			textView = t;
		}

		@Override
		public void onClick(View v) {

			if (isSingleLine) {

				isSingleLine = false;

			} else {

				isSingleLine = true;
			}

			textView.setSingleLine(isSingleLine);
		}
	}

	// 回复列表Adapter
	private class MyReplyAdapter extends BaseAdapter {

		private ArrayList<DiscussItemInfo> mReplyData;
		private int oriDiscussId, oriDiscussPos;		//原微贴id和位置
		private Dialog mDialog;

		MyReplyAdapter(ArrayList<DiscussItemInfo> mData, int oriDiscussId,
		               int oriDiscussPos, Dialog mDialog) {
			mReplyData = mData;
			this.oriDiscussId = oriDiscussId;
			this.oriDiscussPos = oriDiscussPos;
			this.mDialog = mDialog;
		}

		@Override
		public int getCount() {
			return mReplyData.size();
		}

		@Override
		public Object getItem(int position) {
			return mReplyData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyReplyHolder myReplyHolder;
			final DiscussItemInfo mDiscussItemInfo = mReplyData.get(position);

			// Holder reuse. All screen-relative sizing runs only when a row is inflated. The
			// binding after this block runs for every row and must reset everything it can change.
			if (convertView != null) {

				myReplyHolder = (MyReplyHolder) convertView.getTag();

			} else {

				myReplyHolder = new MyReplyHolder();
				// Inflated without a parent. The casts to MarginLayoutParams below require each
				// child's container to supply margin params.
				convertView = LayoutInflater.from(mCommunityActivity).inflate(
						R.layout.listview_item_reply, null);

				myReplyHolder.allLyt = convertView.findViewById(R.id.reply_item_all_lyt);

				LinearLayout topLyt = myReplyHolder.allLyt.findViewById(R.id.reply_item_top_lyt);
				RelativeLayout usrNameOuterLyt = topLyt.findViewById(
						R.id.reply_item_user_name_outer_lyt);		//回复消息的所有者名称及标记

				// Sizes are fractions of screenWidth in pixels. At 1080 px wide this top margin is
				// (int) 71.28 = 71 and the right margin is 108.
				int userNameLytMT = (int) (screenWidth * 0.066F);
				LinearLayout userNameLyt = usrNameOuterLyt.findViewById(R.id.reply_item_user_name_lyt);
				ViewGroup.MarginLayoutParams userNameLytParams = (ViewGroup.MarginLayoutParams)
				userNameLyt.getLayoutParams();
				userNameLytParams.topMargin = userNameLytMT;
				userNameLytParams.rightMargin = (int) (screenWidth * 0.1F);
				userNameLyt.setLayoutParams(userNameLytParams);

				int userNameTxtPL = (int) (screenWidth * 0.12F);
				int authorTxtML = (int) (screenWidth * 0.009F);
				int authorTxtPH = (int) (screenWidth * 0.006F);

				myReplyHolder.userNameTxt = userNameLyt.findViewById(R.id.reply_item_user_name_txt);
				myReplyHolder.userNameTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				screenWidth * 0.029F);
				myReplyHolder.userNameTxt.setPadding(userNameTxtPL, authorTxtPH, 0, authorTxtPH);

				myReplyHolder.userNameTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myReplyHolder.userNameTxt.setAlpha(0.9F);

				myReplyHolder.authorFlagTxt = userNameLyt.findViewById(R.id.reply_item_author_flag_txt);
				int authorTxtPW = (int) (screenWidth * 0.012F);
				myReplyHolder.authorFlagTxt.setPadding(authorTxtPW, authorTxtPH,
				authorTxtPW, authorTxtPH);

				float authorTxtSize;
				// appTxtSize 1 to 3 picks a step, and any other value falls to the largest. At
				// 1080 px this gives 27, 29.16, 31.32 or 33.48 px.
				if (MyApplication.appTxtSize == 1) {
					authorTxtSize = screenWidth * 0.025F;
				} else if (MyApplication.appTxtSize == 2) {
					authorTxtSize = screenWidth * 0.027F;
				} else if (MyApplication.appTxtSize == 3) {
					authorTxtSize = screenWidth * 0.029F;
				} else {
					authorTxtSize = screenWidth * 0.031F;
				}

				myReplyHolder.authorFlagTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, authorTxtSize);

				myReplyHolder.authorFlagTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				myReplyHolder.authorFlagTxt.setAlpha(0.9F);

				myReplyHolder.authorFlagTxt.setBackgroundColor(Color.TRANSPARENT);

				// This background resource replaces the transparent color set just above.
				myReplyHolder.authorFlagTxt.setBackgroundResource(R.drawable.gray_flag_bg);
				myReplyHolder.authorFlagTxt.setTextColor(Color.parseColor("#887755"));

				ViewGroup.MarginLayoutParams authorFlagTxtParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.authorFlagTxt.getLayoutParams();
				authorFlagTxtParams.leftMargin = (int) (screenWidth * 0.006F);
				myReplyHolder.authorFlagTxt.setLayoutParams(authorFlagTxtParams);

				int whoReplyToFlagL = (int) (screenWidth * 0.022F);
				int whoReplyToFlagMW = (int) (screenWidth * 0.022F);

				myReplyHolder.whoReplyToFlag = userNameLyt.findViewById(R.id.who_reply_to_flag);
				ViewGroup.MarginLayoutParams whoReplyToFlagParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.whoReplyToFlag.getLayoutParams();
				whoReplyToFlagParams.width = whoReplyToFlagL;
				whoReplyToFlagParams.height = whoReplyToFlagL;
				whoReplyToFlagParams.setMargins(whoReplyToFlagMW, 0, whoReplyToFlagMW, 0);
				myReplyHolder.whoReplyToFlag.setLayoutParams(whoReplyToFlagParams);

				myReplyHolder.userNameTxtReplyTo = userNameLyt.findViewById(
						R.id.reply_item_user_name_reply_to_txt);
				myReplyHolder.userNameTxtReplyTo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				screenWidth * 0.029F);
				myReplyHolder.userNameTxtReplyTo.setPadding(0, authorTxtPH, 0, authorTxtPH);

				myReplyHolder.userNameTxtReplyTo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myReplyHolder.userNameTxtReplyTo.setAlpha(0.55F);

				myReplyHolder.authorFlagTxtReplyTo = userNameLyt.findViewById(
						R.id.reply_item_author_flag_reply_to_txt);

				myReplyHolder.authorFlagTxtReplyTo.setPadding(authorTxtPW, authorTxtPH,
				authorTxtPW, authorTxtPH);

				myReplyHolder.authorFlagTxtReplyTo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				authorTxtSize);
				myReplyHolder.authorFlagTxtReplyTo.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

				ViewGroup.MarginLayoutParams authorFlagTxtReplyToParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.authorFlagTxtReplyTo.getLayoutParams();
				authorFlagTxtReplyToParams.leftMargin = (int) (screenWidth * 0.009F);
				myReplyHolder.authorFlagTxtReplyTo.setLayoutParams(authorFlagTxtReplyToParams);

				myReplyHolder.authorFlagTxtReplyTo.setBackgroundColor(Color.TRANSPARENT);

				myReplyHolder.authorFlagTxtReplyTo.setBackgroundResource(R.drawable.gray_flag_bg);
				myReplyHolder.authorFlagTxtReplyTo.setTextColor(Color.parseColor("#887755"));
				myReplyHolder.authorFlagTxtReplyTo.setAlpha(0.65F);

				TextView replyTxt = usrNameOuterLyt.findViewById(R.id.reply_item_reply_btn);
				replyTxt.setPadding(0, 0, (int) (screenWidth * 0.094F), 0);

				float timeTxtSize;
				if (MyApplication.appTxtSize == 1) {
					timeTxtSize = screenWidth * 0.025F;
				} else if (MyApplication.appTxtSize == 2) {
					timeTxtSize = screenWidth * 0.027F;
				} else if (MyApplication.appTxtSize == 3) {
					timeTxtSize = screenWidth * 0.029F;
				} else {
					timeTxtSize = screenWidth * 0.031F;
				}

				int userNameTxtMT = (int) (screenWidth * 0.025F);
				int timeTxtMT = -(int) (screenWidth * 0.002F);

				myReplyHolder.timeTxt = topLyt.findViewById(R.id.reply_item_ts_txt);
				myReplyHolder.timeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						timeTxtSize);

				myReplyHolder.timeTxt.setPadding(userNameTxtPL, 0, 0, 0);
				myReplyHolder.timeTxt.setAlpha(0.75F);
				ViewGroup.MarginLayoutParams timeTxtParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.timeTxt.getLayoutParams();
				// The negative margin pulls the time up toward the name. At 1080 px wide it is
				// -(int) 10.8 = -10 px.
				timeTxtParams.topMargin = -(int) (screenWidth * 0.01F);
				myReplyHolder.timeTxt.setLayoutParams(timeTxtParams);

				int contentTxtPT = (int) (screenWidth * 0.04F);
				int contentTxtPL = (int) (screenWidth * 0.175F);
				int contentTxtPB = (int) (screenWidth * 0.03F);
				int contentTxtPR = (int) (screenWidth * 0.125F);

				myReplyHolder.contentTxt = (TextView) convertView.findViewById(
						R.id.reply_item_content_txt); 

				myReplyHolder.contentTxt.setTextColor(Color.DKGRAY);

				float contentTxtSize;
				// Same step rule as the flags. At level 3 on 1080 px this is 39.42 px, and the
				// reply button uses 0.92 of it, about 36.27 px.
				if (MyApplication.appTxtSize == 1) {
					contentTxtSize = screenWidth * 0.0315F;
				} else if (MyApplication.appTxtSize == 2) {
					contentTxtSize = screenWidth * 0.0335F;
				} else if (MyApplication.appTxtSize == 3) {
					contentTxtSize = screenWidth * 0.0365F;
				} else {
					contentTxtSize = screenWidth * 0.038F;
				}

				myReplyHolder.contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize);
				replyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTxtSize * 0.92F);

				myReplyHolder.contentTxt.setLineSpacing(screenWidth * 0.018F, 1.0F);

				myReplyHolder.contentTxt.setPadding(userNameTxtPL, contentTxtPT,
				contentTxtPR, (int) (screenWidth * 0.065F));

				myReplyHolder.line = convertView.findViewById(R.id.reply_item_line);

				ViewGroup.MarginLayoutParams lineParams = (ViewGroup.MarginLayoutParams)
				myReplyHolder.line.getLayoutParams();
				lineParams.height = (int) (screenWidth * 0.35F);
				myReplyHolder.line.setLayoutParams(lineParams);

				convertView.setTag(myReplyHolder);
			}

			// An empty phone means the reply has no addressee, so the arrow, name and flag are
			// hidden. A null here would throw.
			if (!mDiscussItemInfo.getPhoneWhoReplyTo().isEmpty()) {

				// 显示回复给某人的标题箭头
				myReplyHolder.whoReplyToFlag.setVisibility(View.VISIBLE);

				// A locally saved remark takes precedence. An empty remark falls back to the name
				// carried by the reply.
				String localRemarkReplyTo = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,
						myPhoneStr, mDiscussItemInfo.getPhoneWhoReplyTo());

				if (localRemarkReplyTo.isEmpty()) {
					localRemarkReplyTo = mDiscussItemInfo.getNameWhoReplyTo();
				}

				myReplyHolder.userNameTxtReplyTo.setVisibility(View.VISIBLE);
				myReplyHolder.userNameTxtReplyTo.setText(localRemarkReplyTo);
				
				// 设置用户名后面的标识名
				if (myPhoneStr.equals( mDiscussItemInfo.getPhoneWhoReplyTo())) {

					myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.VISIBLE);
					myReplyHolder.authorFlagTxtReplyTo.setText(
							mCommunityActivity.getString(R.string.itsme));

				} else if (mDiscussItemInfo.getPhoneWhoReplyTo().equals(imgInfoData.getPhone())) {

					myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.VISIBLE);
					myReplyHolder.authorFlagTxtReplyTo.setText(
							mCommunityActivity.getString(R.string.author));

				} else {

					myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.GONE);
				}

				// Listeners are rebuilt on every bind because row views are reused for other
				// items.
				EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
						mDiscussItemInfo.getPhoneWhoReplyTo(), mDiscussItemInfo.getNameWhoReplyTo(), false);

				myReplyHolder.userNameTxtReplyTo.setOnClickListener(enterHomePageListener);
				myReplyHolder.authorFlagTxtReplyTo.setOnClickListener(enterHomePageListener);

			} else {

				myReplyHolder.whoReplyToFlag.setVisibility(View.GONE);
				myReplyHolder.userNameTxtReplyTo.setVisibility(View.GONE);
				myReplyHolder.authorFlagTxtReplyTo.setVisibility(View.GONE);
			}

			// 设置用户名后面的标识名
			if (myPhoneStr.equals( mDiscussItemInfo.getPhone())) {

				myReplyHolder.authorFlagTxt.setVisibility(View.VISIBLE);
				myReplyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.itsme));

			} else if (mDiscussItemInfo.getPhone().equals(imgInfoData.getPhone())) {

				myReplyHolder.authorFlagTxt.setVisibility(View.VISIBLE);
				myReplyHolder.authorFlagTxt.setText(mCommunityActivity.getString(R.string.author));

			} else {

				myReplyHolder.authorFlagTxt.setVisibility(View.GONE);
			}

			String localRemark = MyImageInfoHelper.getMyRemarkInfoFromLocal(mCommunityActivity,
			myPhoneStr,  mDiscussItemInfo.getPhone());

			if (!localRemark.isEmpty()) {

				myReplyHolder.userNameTxt.setText(localRemark);

			} else {

				myReplyHolder.userNameTxt.setText(mDiscussItemInfo.getNickName());
			}

			// The timestamp is formatted relative to nowTimeStr, which is empty until it is set.
			myReplyHolder.timeTxt.setText(MyDateUtil.transferDateTimeFormat(
			nowTimeStr, mDiscussItemInfo.getRecUpdateTs()));

			myReplyHolder.contentTxt.setText(mDiscussItemInfo.getDiscussContent());

			if (position == mReplyData.size()-1)  {

				myReplyHolder.line.setVisibility(View.INVISIBLE);
			} else {

				myReplyHolder.line.setVisibility(View.GONE);
			}

			EnterHomePageListener enterHomePageListener = new EnterHomePageListener(
					mDiscussItemInfo.getPhone(), mDiscussItemInfo.getNickName(),false);

			myReplyHolder.userNameTxt.setOnClickListener(enterHomePageListener);
			myReplyHolder.authorFlagTxt.setOnClickListener(enterHomePageListener);

			// The position is captured at bind time, and each rebind installs a fresh listener
			// with the current index.
			myReplyHolder.allLyt.setOnLongClickListener(new ReplyLongListener(mReplyData, position));
			myReplyHolder.allLyt.setOnClickListener(new ReplyReplicationListener(mDiscussItemInfo,
					oriDiscussId, oriDiscussPos, mDialog));

			return convertView;
		}
	}

	// 进入用户的个人主页
	private class EnterHomePageListener implements View.OnClickListener {

		private boolean leftout;
		private String phone, name;

		EnterHomePageListener(String phone, String name, boolean leftout) {
			this.phone = phone;
			this.name = name;
			this.leftout = leftout;
		}

		@Override
		public void onClick(View v) {

			enterHomepage(phone, name, leftout);
		}
	}

	private class MyTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			int action = event.getAction();
			boolean touchDoneFlag = false;

			// Only ACTION_DOWN while the keyboard is visible is consumed. The keyboard is hidden
			// and the tap is not handled as a click. All other events return false and pass on.
			if (action == MotionEvent.ACTION_DOWN) {

				if (SoftInputUtil.isSoftShowing(mCommunityActivity)) {

					try {

						InputMethodManager imm = (InputMethodManager)
						mCommunityActivity.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

						// The window token comes from the activity window's decor view. Failures
						// while hiding the keyboard are ignored.
						imm.hideSoftInputFromWindow(window.getDecorView().getWindowToken(), 0);

					} catch (Exception ignored) {
					}

					touchDoneFlag = true;
				}
			}
			return touchDoneFlag;
		}
	}
}
