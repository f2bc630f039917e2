/*
 * Shares a post out from its viewer: copying its link, trying WeChat, and sending it into a chat,
 * checking the clipboard, toasts and the chat backend's messages. The chat path needs the author
 * stored as a local chat contact and the user's chat socket online before the post is sent.
 */
package com.community.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ListView;

import com.community.chat.ChatInfoLocalHelper;
import com.community.chat.ChatUserInfo;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.my.other.EncryptionUtil;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

/** Sharing a post out (Share2OtherApp): its link copied, sent into a chat; WeChat and QQ are not installed. */
public class Share2OtherAppTest extends FeedTestBase {

	@Test
	public void aPostsLinkIsCopiedAndThePostSentIntoAChat() throws Exception {
		String author = login("13900000002");
		String name = publish(author, "分享给你", "", "");
		String me = login("13900000001");
		// Storing the author as a local chat contact gives the chat sheet its single row.
		ChatInfoLocalHelper.addChatUserInfo(app(), me, new ChatUserInfo(author, 0, "", "", "作者"), 0, 0);
		CommunityActivity activity = startMain();
		// Sending into a chat goes over the socket, so the test waits until the backend sees this
		// user online.
		waitFor("my chat socket", () -> backend.chat.isOnline(me), 8000);
		Dialog post = openFirstRow(nearList(activity, 1));

		click(openShare(post), R.id.dialog_share_2_other_app_inner_lyt4);
		waitFor("the link copied", () -> toast().equals("复制链接成功"), 3000);
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
		// The link ends with the comment and a share address whose img parameter is the image
		// name, AES-encrypted and then URL-encoded.
		assertTrue(link, link.endsWith("：分享给你 http://share.example/memory/share?img=" + URLEncoder.encode(EncryptionUtil.encryptByAES(name, "YOUR_AES_KEY_16B"), "UTF-8")));

		Dialog share = openShare(post);
		click(share, R.id.dialog_share_2_other_app_inner_lyt1);
		// WeChat is not installed in the test environment, so its row only shows a toast.
		assertEquals(app().getString(R.string.wechat_not_installed), toast());
		click(share, R.id.dialog_share_2_other_app_inner_lyt0);
		Dialog chats = latestDialog();
		ListView list = (ListView) chats.findViewById(R.id.chat_usr_list_semi_dialog_listview);
		waitFor("my chats", () -> list.getChildCount() == 1, 3000);
		list.getChildAt(0).findViewById(R.id.share_my_chat_content_lyt).performClick();
		clickText(latestDialog(), "确认发送");
		// The post is sent to the author as one chat message of contentType 10, whose imgName
		// contains the image name without its leading '.'.
		waitFor("the post sent", () -> backend.chat.messages().size() == 1, 5000);
		JSONObject sent = backend.chat.messages().get(0);
		assertEquals(author, sent.getString("targetPhone"));
		assertEquals(10, sent.getInt("contentType"));
		assertTrue(sent.toString(), sent.getString("imgName").contains(name.substring(1)));
	}

	/** The post viewer's menu, then its share row. */
	static Dialog openShare(Dialog post) {
		// The title content button opens the viewer's menu, and its 分享 row opens the share dialog
		// that is returned.
		click(post, R.id.commty_dialog_bigimg_btn_title_content);
		clickText(latestDialog(), "分享");
		return latestDialog();
	}
}
