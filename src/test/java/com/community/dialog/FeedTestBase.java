package com.community.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidubce.services.bos.BosClient;
import com.community.other.BaiduBosStorageUtil;
import com.community.other.MyCommunityItemInfo;
import com.community.other.PostImageToServer;
import com.community.subview.SubViewBigImage;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.R;
import com.my.control.PullRefreshLinearLayout;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/** The feed's tests: posts published as the app's uploader does, and the main screen's feed rows. */
public abstract class FeedTestBase extends JobTestBase {

	private static long lastTime = 20240501120000L;

	protected static byte[] jpeg(int color) {
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A picture post of phone, shown in nearby: the picture to BOS, then upload_my_work. Its image name ('.' first). */
	protected static String publish(String phone, String comment, String topic, String address) throws Exception {
		return publish(phone, comment, topic, address, 1, "21");
	}

	/**
	 * A post of phone as ShareImgDialog sends it: its pictures (type 21), or a video's cover and the video (31), to
	 * BOS, then upload_my_work. Its image name ('.' first).
	 */
	protected static String publish(String phone, String comment, String topic, String address, int pictures,
			String type) throws Exception {
		String time = String.valueOf(++lastTime);
		boolean video = type.equals("31");
		String name = phone + "_" + time + (video ? "_5000_64_64" : "") + ".jpg";
		BaiduBosStorageUtil bos = new BaiduBosStorageUtil();
		BosClient client = bos.createBosClient(BaiduBosStorageUtil.ENDPOINT2);
		String bucket = video ? BaiduBosStorageUtil.BUCKET_SHARE_VIDEO_DATA_NAME : BaiduBosStorageUtil.BUCKET_IMG_DATA_NAME;
		ArrayList<String> names = new ArrayList<String>();
		names.add(name);
		for (int i = 1; i < pictures; i++) {
			names.add(phone + "_" + time + "_" + (i - 1) + "_64_64.jpg");
		}
		for (int i = 0; i < names.size(); i++) {
			bos.putObject(client, names.get(i), jpeg(Color.rgb(40 * i, 80, 200)), bucket);
		}
		if (video) {
			bos.putObject(client, name.replace(".jpg", ".mp4"), new byte[] {0, 0, 0, 24}, bucket);
		}
		Bundle texts = new Bundle();
		texts.putString("comment", comment);
		texts.putString("address", address);
		assertEquals("3000", new PostImageToServer().postImage(64, 64, phone, names, texts, time, "md5" + time, type,
				0, 0, phone, true, null, "", 1, topic));
		return "." + name;
	}

	/** The main screen's nearby list (title tab 4), once it shows count rows. */
	protected static ListView nearList(CommunityActivity activity, int count) {
		click(activity, R.id.commty_title_lyt4);
		ListView list = (ListView) activity.findViewById(R.id.commty_first_page_listvw_4);
		waitFor("feed rows", () -> list.getAdapter().getCount() == count && list.getChildCount() > 0, 5000);
		return list;
	}

	/** What the pull layout does when the list is pulled down far enough: its refresh listener runs. */
	protected static void pull(CommunityActivity activity, int pullLytId) throws Exception {
		Field field = PullRefreshLinearLayout.class.getDeclaredField("mListener");
		field.setAccessible(true);
		((PullRefreshLinearLayout.PullToRefreshListener) field.get(activity.findViewById(pullLytId))).onRefresh();
	}

	/** Taps the picture of the list's first row, as a user opens a post, once its thumbnail came. */
	protected static Dialog openFirstRow(ListView list) {
		return openRow(list, 0);
	}

	/** Taps the picture of a row of the list, scrolled to it, once its thumbnail came. */
	protected static Dialog openRow(ListView list, int position) {
		list.setSelection(position);
		idle(200);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getPositionForView(list.getChildAt(i)) == position) {
				ImageView film = (ImageView) list.getChildAt(i).findViewById(R.id.commty_item_imgvw);
				waitFor("thumbnail", () -> film.getDrawable() != null, 5000);
				film.performClick();
				return latestDialog();
			}
		}
		throw new AssertionError("no row " + position);
	}

	/** My only work, a film, shown big as SubViewHomepage.showBigFilm shows one of my works. */
	protected static View showMyFilm(CommunityActivity activity) {
		CopyOnWriteArrayList<MyCommunityItemInfo> works = new CopyOnWriteArrayList<MyCommunityItemInfo>();
		works.add((MyCommunityItemInfo) nearList(activity, 1).getAdapter().getItem(0));
		View view = new SubViewBigImage(activity, SubViewBigImage.FROM_SUBVIEW_HOMEPAGE_LYT_MY_WORK, 3)
				.getCommunityBigImgView(works, 0, 3);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
		return view;
	}

	/** A finger held on the view past the app's long-click time. */
	protected static void longPress(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		idle(900);
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
		idle(100);
	}
}
