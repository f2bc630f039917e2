package com.community.subview;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.R;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The people part's jobs: me and a peer with accounts in the stand-in, me logged in on the main screen. */
public abstract class PeopleTestBase extends JobTestBase {

	protected String me, peer;

	/** Logs in the peer (so that he has an account), then me, and starts the main screen. */
	protected CommunityActivity start() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		return startMain();
	}

	/** Closes what a test left open, so that no window of it lays out during the next test. */
	@After
	public void closeScreens() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				d.dismiss();
			}
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** My profile (SubViewMyInfo), opened by the edit button of my page. */
	protected CommunityActivity openMyProfile() throws Exception {
		CommunityActivity a = start();
		click(a, R.id.commty_bottom_btn5);
		click(a, R.id.cmnty_usr_info_edit_lyt);
		idle(100);
		return a;
	}

	/** The settings (SubViewConfig), opened by the title button of my page. */
	protected CommunityActivity openSettings() throws Exception {
		CommunityActivity a = start();
		click(a, R.id.commty_bottom_btn5);
		click(a, R.id.commty_btn_title_right);
		idle(100);
		return a;
	}

	/** A request of a user to the stand-in, signed as the app signs it; the decrypted answer. */
	protected static String call(String phone, String module, String params) {
		return GetDataFromServer.getAesStringFromServer("https://app-server.example/memory/" + module + "?phone=" + phone
				+ "&security=" + MyAppSecurityUtil.createSecurityKey(phone) + "&" + params);
	}

	/** A work that a user posted (as the app posts one after its pictures went to storage); its image name. */
	protected static String postWork(String phone, String date, String type) {
		String name = phone + "_" + date + ".webp";
		String answer = GetDataFromServer.getStringFromServer("https://app-server.example/memory/upload_my_work?phone=" + phone
				+ "&security=" + MyAppSecurityUtil.createSecurityKey(phone) + "&imageName=" + name + "&uploadtime=" + date
				+ "&type=" + type + "&oriComment=" + phone + "%E7%9A%84%E4%BD%9C%E5%93%81&c1=c1&e1=e1&c2=c2&e2=e2&c3=c3&e3=e3");
		if (!"3000".equals(answer.trim())) {
			throw new AssertionError("work not posted: " + answer);
		}
		return name;
	}

	/** A user's own icon, put in storage and recorded as the app uploads one. */
	protected void giveIcon(String phone) {
		Bitmap icon = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.rgb(60, 120, 200));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		String name = phone + "_icon_20250101000000.jpg";
		backend.putObject("/bos/mmticon/" + name, png.toByteArray());
		GetDataFromServer.getStringFromServer("https://photoshare.example/memory/upload_my_icon?phone=" + phone + "&security="
				+ MyAppSecurityUtil.createSecurityKey(phone) + "&iconname=" + name + "&iconurl=https://mmticon.cdn.bcebos.com/" + name);
	}

	protected JSONObject profile(String phone) {
		return backend.users.get(phone);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of a dialog or a view tree and runs the main looper. */
	protected static void tap(View view) {
		if (view == null) {
			throw new AssertionError("no such view");
		}
		view.performClick();
		idle(50);
	}

	/** The row view at a position of a list, scrolled into view. */
	protected static View row(ListView list, int position) {
		list.setSelection(position);
		idle(50);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The texts under a view, for messages. */
	protected static String texts(View root) {
		StringBuilder b = new StringBuilder();
		if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
			b.append('[').append(((TextView) root).getText()).append(']');
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				b.append(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return b.toString();
	}

	protected static View in(Dialog dialog, int id) {
		return dialog.getWindow().getDecorView().findViewById(id);
	}

	/** The first view under root that shows the text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static View withText(Dialog dialog, String text) {
		return withText(dialog.getWindow().getDecorView(), text);
	}

	/** The text of the latest MyToastUtil toast, "" when none. */
	protected static String toast() {
		return ShadowToast.getLatestToast() == null ? ""
				: text(ShadowToast.getLatestToast().getView(), R.id.txt_toast);
	}

	protected static void type(View edit, String s) {
		((TextView) edit).setText(s);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
