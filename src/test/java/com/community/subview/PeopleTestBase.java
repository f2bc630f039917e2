package com.community.subview;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.community.other.GetDataFromServer;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.R;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowDialog;

/** The jobs about people: me and a peer with accounts in the stand-in, me logged in on the main screen. */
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

	protected JSONObject profile(String phone) {
		return backend.users.get(phone);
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
}
