package com.community.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.community.appointment.ActivityMsgInfo;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules the chat jobs rest on: refused sends, the recall window, unread counts, real-name checks. */
public class ChatRulesTest extends ChatTestBase {

	@Test
	public void aSendRefusedByTheBlacklistOrAClearedAccountSaysWhyAndStaysUnsent() throws Exception {
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			p.say("别再找我了");
			Dialog chat = openChatFromList(a);
			call(peer, "blacklist", "type=1&obphone=" + me);
			assertEquals("对方已拒收你的消息", sendAndWaitForToast(chat, "为什么"));
			call(peer, "blacklist", "type=2&obphone=" + me);
			call(peer, "clear_account", "");
			assertEquals("该账号已注销", sendAndWaitForToast(chat, "还在吗"));
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			assertEquals(6, ((ChatInfo) msgs.getAdapter().getItem(1)).getStatus());
			assertEquals(7, ((ChatInfo) msgs.getAdapter().getItem(2)).getStatus());
			assertEquals(1, backend.chat.messages().size());
		}
	}

	/** Types a text, sends it and waits for the toast that the send's result brings. */
	private static String sendAndWaitForToast(Dialog chat, String text) {
		Toast before = ShadowToast.getLatestToast();
		((EditText) in(chat, R.id.dialog_chat_edittxt)).setText(text);
		tap(in(chat, R.id.dialog_chat_submit_btn));
		waitFor("the refusal", () -> ShadowToast.getLatestToast() != before, 5000);
		return toast();
	}

	@Test
	public void aRecallPastTwoMinutesIsRefusedWhileTheOthersRecallReachesMe() throws Exception {
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			int his = p.say("这条我要撤回").getInt("sendMsgId");
			Dialog chat = openChatFromList(a);
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			p.send(new JSONObject().put("type", 14).put("phone", peer).put("targetPhone", me).put("recallMsgId", his));
			waitFor("his recall", () -> ((ChatInfo) msgs.getAdapter().getItem(0)).getIsRecall() == 1, 5000);

			((EditText) in(chat, R.id.dialog_chat_edittxt)).setText("我的这条撤不回");
			tap(in(chat, R.id.dialog_chat_submit_btn));
			JSONObject mine = p.received();
			waitFor("the sent mark", () -> ((ChatInfo) msgs.getAdapter().getItem(1)).getStatus() == 1, 3000);
			menuOf(msgs, 1, "撤回");
			backend.chat.messages().get(mine.getInt("id") - 1).put("sentTs", System.currentTimeMillis() - 3 * 60 * 1000);
			waitFor("the recall's confirmation", () -> withText("确定撤回这条消息吗") != null, 3000);
			pick("撤回");
			waitFor("the refusal", () -> toast().startsWith("消息发送超过2分钟了"), 5000);
			assertEquals(0, backend.chat.messages().get(mine.getInt("id") - 1).getInt("isRecall"));
			assertEquals(0, ((ChatInfo) msgs.getAdapter().getItem(1)).getIsRecall());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aBannedSendersPictureInAGroupIsRefusedOverTheSocketAndMarkedUnsent() throws Exception {
		me = login("13800000001");
		String group = backend.events.createEvent(me, new JSONObject().put("eventFlag", 3).put("groupName", "读书会")
				.put("groupDesc", "每周读一本书")).getString("id");
		backend.feed.banned.add(me);
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		CommunityActivity a = startMain();
		waitFor("my handshake", () -> backend.chat.isOnline(me), 8000);
		click(a, R.id.commty_bottom_btn4);
		ListView list = (ListView) a.findViewById(R.id.commty_listvw_4);
		waitFor("my group", () -> list.getAdapter().getCount() == 1, 8000);
		row(list, 0).findViewById(R.id.commty_my_chat_btn).performClick();
		waitFor("the group chat", () -> dialog() != null && in(dialog(), R.id.dialog_activity_msg_listview) != null, 5000);
		Dialog chat = dialog();
		idle(400);
		tap(in(chat, R.id.dialog_activity_msg_send_extra_btn2));
		cameraReturns(a, ".chatTemp.png", false);
		waitFor("the photo in the image editor", () -> in(dialog(), R.id.basic_img_process_title_bar_share_lyt) != null, 5000);
		idle(400);
		tap(in(dialog(), R.id.basic_img_process_title_bar_share_lyt));
		waitFor("the refusal", () -> "你已被禁止发言".equals(toast()), 8000);
		ListView msgs = (ListView) in(chat, R.id.dialog_activity_msg_listview);
		waitFor("my picture marked unsent", () -> msgs.getAdapter().getCount() == 1
				&& ((ActivityMsgInfo) msgs.getAdapter().getItem(0)).getStatus() == -1, 3000);
		assertFalse(call(me, "activities_msg", "id=" + group + "&flag=2").contains("imgName"));
	}

	@Test
	public void unreadCountsGrowWhileIAmAwayAndClearWhenISeeTheChat() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		try (Peer p = peerOnline()) {
			p.say("你不在线时发的");
			CommunityActivity a = startMain();
			waitFor("my handshake", () -> backend.chat.isOnline(me), 8000);
			p.say("上线了吗");
			click(a, R.id.commty_bottom_btn4);
			ListView list = (ListView) a.findViewById(R.id.commty_listvw_4);
			TextView badge = (TextView) a.findViewById(R.id.commty_bottom_unread_num_txt4);
			waitFor("two unread", () -> "2".contentEquals(badge.getText()), 5000);
			Dialog chat = openChatFromList(a);
			p.say("看到了吧");
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			waitFor("the message in the open chat", () -> msgs.getAdapter().getCount() == 3, 5000);
			chat.dismiss();
			idle(200);
			assertNotEquals(View.VISIBLE, badge.getVisibility());
			assertNotEquals(View.VISIBLE, row(list, 0).findViewById(R.id.commty_my_chat_unread_num_txt).getVisibility());
		}
	}

	@Test
	public void realNameChecksRefuseAWrongIdAnotherAccountsIdAndASixthTryADay() throws Exception {
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			p.send(new JSONObject().put("type", 25).put("phone", peer).put("idNum", MyAppSecurityUtil.encodeIdNum("11010519491231002X"))
					.put("realName", "李四"));
			assertEquals(1, p.next(25).getInt("result"));
		}
		click(a, R.id.commty_bottom_btn5);
		click(a, R.id.cmnty_usr_info_edit_lyt);
		idle(100);
		assertEquals("验证失败", verify(a, "110105194912310021"));
		assertEquals("该实名信息认证账号达到限制", verify(a, "11010519491231002X"));
		verify(a, "110105194912310022");
		verify(a, "110105194912310023");
		verify(a, "110105194912310024");
		assertEquals("验证次数达到今日限制", verify(a, "110101199003070011"));
		assertEquals(0, backend.users.get(me).optInt("ifVerify"));
		assertFalse(backend.users.get(me).has("realSex"));
		assertTrue(backend.users.get(peer).optInt("ifVerify") == 1 && "2".equals(backend.users.get(peer).getString("realSex")));
	}

	/** The verify sheet of my profile with an id number and a name; the toast of the answer. */
	private static String verify(CommunityActivity a, String idNum) {
		idle(400);
		click(a, R.id.commty_subview_setmyinfo_verify_lyt);
		waitFor("the verify sheet", () -> dialog() != null && in(dialog(), R.id.dialog_verify_edit_id) != null, 3000);
		Dialog d = dialog();
		((EditText) in(d, R.id.dialog_verify_edit_id)).setText(idNum);
		((EditText) in(d, R.id.dialog_verify_edit_name)).setText("张三");
		Toast before = ShadowToast.getLatestToast();
		tap(in(d, R.id.dialog_verify_confirm_btn));
		waitFor("the answer", () -> ShadowToast.getLatestToast() != before, 5000);
		return toast();
	}
}
