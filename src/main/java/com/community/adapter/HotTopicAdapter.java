/*
 * Supplies list rows for a set of topics, each with a top-rounded image above a bold description
 * and a tall spacer shown only under the last row. getView binds a row and first tries to read the
 * topic image from a local file. If that fails, it starts a thread whose GetImgRunnable calls
 * getIcon to fetch a resized image from the server, pass a copy through GetImgHandler to
 * handleIcon, and save the original locally. The ImageView's tag records which image name the view
 * is bound to, and both async steps check it so a recycled row never shows another topic's image.
 * Both helper classes hold the adapter only weakly.
 */
package com.community.adapter;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.community.appointment.StudyDialog;
import com.community.dialog.SearchImgDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.community.other.Topic;
import com.pelnoren.subtitle.DrawSubtitle;
import com.my.other.MyBitmapUtil;
import com.my.other.MyNetWorkUtil;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.MyApplication;
import com.melvitro.memory.R;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class HotTopicAdapter extends BaseAdapter {
	private CopyOnWriteArrayList<Topic> mData;
	private CommunityActivity mCommunityActivity;
	private int screenWidth;

	/**
	 * Derived once from the screen width and reused for row sizing and the server resize query;
	 * e.g. screenWidth 1080 gives imgWidth 972 and imgHeight 340.
	 */
	private int imgWidth;
	private int imgHeight;

	public HotTopicAdapter(CommunityActivity activity, CopyOnWriteArrayList<Topic> mData) {

		this.mData = mData;
		mCommunityActivity = activity;
		screenWidth = mCommunityActivity.screenWidth;
		imgWidth = (int) (screenWidth * 0.9f);
		imgHeight = (int) (imgWidth * 0.35f);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			Topic topic = mData.get(position);

			HotTopicHolder myHolder;

			// A row is rebuilt when nothing is recycled or the recycled view carries no holder;
			// sizes are set only here because they never change per item.
			if (convertView == null || convertView.getTag() == null) {
				myHolder = new HotTopicHolder();
				convertView = LayoutInflater.from(mCommunityActivity).inflate(R.layout.listview_item_hot_topic, null);

				myHolder.container = (LinearLayout) convertView.findViewById(R.id.listvw_item_topic_lyt);
				MarginLayoutParams containerMl = (MarginLayoutParams) myHolder.container.getLayoutParams();
				containerMl.width = imgWidth;
				containerMl.setMargins(0, (int) (screenWidth * 0.05f), 0, (int) (screenWidth * 0.01f));
				myHolder.container.setLayoutParams(containerMl);

				myHolder.topicImg = (ImageView) myHolder.container.findViewById(R.id.item_hot_topic_img);
				// Seeds the tag that records which image name this ImageView currently shows.
				myHolder.topicImg.setTag("");
				MarginLayoutParams imgMl = (MarginLayoutParams) myHolder.topicImg.getLayoutParams();
				imgMl.height = imgHeight;
				myHolder.topicImg.setLayoutParams(imgMl);

				myHolder.descTxt = (TextView) myHolder.container.findViewById(R.id.item_hot_topic_desc);
				myHolder.descTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myHolder.descTxt.setLineSpacing(screenWidth * 0.013f, 1f);
				myHolder.descTxt.setPadding((int) (screenWidth * 0.05f), (int) (screenWidth * 0.05f),
						(int) (screenWidth * 0.05f), (int) (screenWidth * 0.05f));

				myHolder.end = convertView.findViewById(R.id.item_hot_topic_end);
				MarginLayoutParams endMl = (MarginLayoutParams) myHolder.end.getLayoutParams();
				endMl.height = (int) (screenWidth * 0.5f);
				myHolder.end.setLayoutParams(endMl);

				convertView.setTag(myHolder);
			} else
				myHolder = (HotTopicHolder) convertView.getTag();

			// Text size follows the app setting: level 1 is 3.2% of screen width, 2 is 3.4%, 3 is
			// 3.6%, any other value 3.8%; e.g. level 2 on 1080 gives 36.72 px.
			float txtSize;
			if (MyApplication.appTxtSize == 1)
				txtSize = screenWidth * 0.032f;
			else if (MyApplication.appTxtSize == 2)
				txtSize = screenWidth * 0.034f;
			else if (MyApplication.appTxtSize == 3)
				txtSize = screenWidth * 0.036f;
			else
				txtSize = screenWidth * 0.038f;

			myHolder.descTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);

			// Recycled views may carry the spacer from an earlier last row, so every other row
			// must hide it again.
			if (position == mData.size() - 1) {
				myHolder.end.setVisibility(View.VISIBLE);
			} else
				myHolder.end.setVisibility(View.GONE);

			myHolder.descTxt.setText(topic.getTopicDesc());

			String topicImgName = topic.getTopicImgName();

			// The image is reloaded only when the bound name changes. The tag is updated first so
			// a download still running for the old name is dropped when it completes.
			if (!topicImgName.equals((String) myHolder.topicImg.getTag())) {
				myHolder.topicImg.setTag(topicImgName);
				MyBitmapUtil.recycleImageView(myHolder.topicImg);
				// Same file name that getIcon writes, so a downloaded image is found here on later
				// binds.
				String path = ".hotTopic" + topicImgName;

				Bitmap mBmp = HandleLocalBitmap.readImgFile(
						mCommunityActivity,
						path);

				if (mBmp != null) {
					myHolder.topicImg.setImageBitmap(DrawSubtitle.getTopRoundedRectangle(mBmp, true, 20));
				} else {
					// The handler is created on the thread running getView, so its messages are
					// handled there.
					GetImgHandler hotTopicHandler = new GetImgHandler(myHolder.topicImg, topic, this);

					new Thread(new GetImgRunnable(hotTopicHandler, topic, myHolder.topicImg, this)).start();
				}
			}

			// Replaced on every bind so a recycled row opens the topic it now shows.
			myHolder.container.setOnClickListener(new ItemClickListener(topic));

		} catch (Exception e) {
		}
		return convertView;
	}

	private class ItemClickListener implements OnClickListener {

		Topic topic;

		ItemClickListener(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			try {
				// Topics whose text matches the study_topic string open the study dialog; all
				// others open an image search fixed on that topic.
				if (mCommunityActivity.getString(R.string.study_topic).equals(topic.getTopic())) {
					StudyDialog mActivityListDialog = new StudyDialog(mCommunityActivity);
					mActivityListDialog.showDialog();

				} else {
					SearchImgDialog mSearchImgDialog = new SearchImgDialog(mCommunityActivity);
					mSearchImgDialog.setTopicFixed(topic.getTopic());
					mSearchImgDialog.showDialog(false, topic.getTopic(), "");
				}
			} catch (Exception e) {
			}

		}
	};

	// 成员内部类
	private class HotTopicHolder {
		public LinearLayout container;
		public ImageView topicImg;
		public TextView descTxt;
		public View end;
	}

	/**
	 * Receives downloaded bitmaps and forwards them to handleIcon while the adapter is still
	 * reachable.
	 */
	private static class GetImgHandler extends Handler {
		ImageView mImgVwIcon;
		Topic mTopic;

		private WeakReference<HotTopicAdapter> reference;

		GetImgHandler(ImageView ivIcon, Topic mTopic, HotTopicAdapter mHotTopicAdapter) {
			this.mImgVwIcon = ivIcon;

			this.mTopic = mTopic;

			reference = new WeakReference<HotTopicAdapter>(mHotTopicAdapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			HotTopicAdapter mHotTopicAdapter = reference.get();

			if (mHotTopicAdapter != null)
				mHotTopicAdapter.handleIcon(mImgVwIcon, mTopic, msg);
		}
	}

	/**
	 * Applies a downloaded bitmap only if the view's tag still names this topic's image; otherwise
	 * the row was rebound during the download. It then fades the drawable's alpha from 0 to 255
	 * over 333 ms.
	 */
	private void handleIcon(ImageView mImgVwIcon, Topic mTopic, Message msg) {
		try {
			String topicImgName = mTopic.getTopicImgName();

			if (topicImgName.equals((String) mImgVwIcon.getTag())) {

				mImgVwIcon.setImageBitmap(DrawSubtitle.getTopRoundedRectangle((Bitmap) msg.obj, true, 20));

				// 显示动画
				ObjectAnimator anim = ObjectAnimator.ofInt(mImgVwIcon.getDrawable(), "alpha", 0, 255);
				anim.setDuration(333);
				anim.start();

			}
		} catch (Exception | OutOfMemoryError e) {
		}

	}

	/**
	 * Background task that calls getIcon if the adapter has not been collected.
	 */
	private static class GetImgRunnable implements Runnable {
		private GetImgHandler mHandler;
		private Topic mTopic;
		private ImageView imgVw;
		private WeakReference<HotTopicAdapter> reference;

		GetImgRunnable(GetImgHandler handler, Topic mTopic, ImageView imgVw, HotTopicAdapter mHotTopicAdapter) {
			this.mHandler = handler;
			this.mTopic = mTopic;
			this.imgVw = imgVw;

			reference = new WeakReference<HotTopicAdapter>(mHotTopicAdapter);
		}

		@Override
		public void run() {
			HotTopicAdapter mHotTopicAdapter = reference.get();

			if (mHotTopicAdapter != null)
				mHotTopicAdapter.getIcon(mHandler, mTopic, imgVw);
		}

	}

	/**
	 * Runs on the worker thread and skips the download when the view was rebound already or no
	 * network is available.
	 */
	private void getIcon(GetImgHandler mHandler, Topic mTopic, ImageView imgVw) {
		String topicImgName = mTopic.getTopicImgName();

		if (topicImgName.equals((String) imgVw.getTag())) {

			if (MyNetWorkUtil.isNetworkAvailable(mCommunityActivity)) {
				try {

					String uri = mTopic.getTopicImgUrl();
					String ext = "webp";

					// Asks the server for an image sized to the row; e.g. for 972 by 340 the query
					// requests w_972,h_340 at quality 100 in webp.
					uri += "?x-bce-process=image/resize,m_fill,w_" + imgWidth + ",h_" + imgHeight
							+ "/quality,q_100/format,f_" + ext;

					Bitmap mBmp = GetDataFromServer.getImageFromServer(uri, imgWidth);

					if (mBmp != null) {

						Message msg = new Message();
						// The handler gets a mutable copy because the original is written to disk
						// and recycled just below, while the copy must stay usable on the other
						// thread.
						msg.obj = mBmp.copy(mBmp.getConfig(), true);
						mHandler.sendMessage(msg);

						String path = ".hotTopic" + topicImgName;

						HandleLocalBitmap.writeImgFile(mCommunityActivity, path, mBmp, CompressFormat.WEBP);

						mBmp.recycle();
					}

				} catch (Exception | OutOfMemoryError e) {
				}
			}

		}

	}

}
