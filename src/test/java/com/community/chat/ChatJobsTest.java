/*
 * End-to-end Robolectric checks of the chat, each driving the real CommunityActivity from login
 * through taps on views and dialogs. A test usually calls start(), brings the peer online in a
 * try-with-resources block so the Peer is closed when the block ends, acts in the UI, then checks
 * two sides: what the peer received as JSON through received(), and what the backend holds
 * (messages, stored objects by path, emoji lists, groups). The fields me, peer, main and backend
 * are inherited and shared by the tests and helpers. Waits go through waitFor with a label and a
 * millisecond limit rather than fixed sleeps, and idle(400) is placed between dialog steps that
 * follow one another.
 */
package com.community.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.community.adapter.UsrEmojiViewAdapter;
import com.community.dialog.BoardJobsTest;
import com.community.dialog.CreateChatGroupDialog;
import com.community.other.GetDataFromServer;
import com.community.other.HandleLocalBitmap;
import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.R;
import com.my.other.AiAssistantUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of the chat, each from the start: log in, the main screen, the chat as the program opens it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest extends ChatTestBase {

	@Test
	public void newMessagesArriveInTheChatListWithUnreadCounts() throws Exception {
		// Two messages from the peer must fold into one conversation row whose latest text is the
		// second message.
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			p.say("你好");
			p.say("在吗");
		}
		// The peer's block has already ended before the chat tab opens, so the row and counts
		// checked below come from messages delivered while the peer was connected.
		click(a, R.id.commty_bottom_btn4);
		ListView list = (ListView) a.findViewById(R.id.commty_listvw_4);
		waitFor("the conversation", () -> list.getAdapter().getCount() == 1
				&& "在吗".equals(text(row(list, 0), R.id.commty_my_chat_latest_info_txt)), 8000);
		// Both messages stay unread because the conversation is never opened, so the row and the
		// tab badge must each read 2.
		assertEquals("2", text(row(list, 0), R.id.commty_my_chat_unread_num_txt));
		assertEquals("2", ((TextView) a.findViewById(R.id.commty_bottom_unread_num_txt4)).getText().toString());
		// onlineGap(me) >= 0 is read as the backend having recorded me online; it is only checked
		// after the heartbeat answer has arrived.
		waitFor("the heartbeat's answer", a.mySocketClient::isHeartBeatAvailable, 6000);
		assertTrue("the heartbeat marks me online", backend.people.onlineGap(me) >= 0);
	}

	@Test
	public void aChatSendsAndReceivesTextEmojiAndAQuoteAndPagesBack() throws Exception {
		// Twenty-five messages are more than the chat shows on opening, which lets the test check
		// paging back.
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			for (int i = 1; i <= 25; i++) {
				p.say("第" + i + "条");
			}
			click(a, R.id.commty_bottom_btn4);
			ListView list = (ListView) a.findViewById(R.id.commty_listvw_4);
			waitFor("all 25 in the chat list", () -> list.getAdapter().getCount() == 1
					&& "第25条".equals(text(row(list, 0), R.id.commty_my_chat_latest_info_txt)), 8000);
			Dialog chat = openChatFromList(a);
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			// The chat opens with a single page of GET_MSG_COUNT messages.
			assertEquals(ChatInfoLocalHelper.GET_MSG_COUNT, msgs.getAdapter().getCount());
			// Scrolling to the top first lets pullDown trigger the load of the older page; waiting
			// for 25 proves the rest arrived.
			msgs.setSelection(0);
			idle(100);
			pullDown(msgs);
			waitFor("the older page", () -> msgs.getAdapter().getCount() == 25, 3000);

			ViewPager emoji = (ViewPager) in(chat, R.id.dialog_chat_emoji_viewpager);
			tap(in(chat, R.id.dialog_chat_send_extra_btn0));
			// Page 0 of the emoji pager is the system emoji list; row 1 supplies the emoji that is
			// inserted before the typed text.
			ListView sysEmoji = (ListView) emoji.getChildAt(0);
			View firstEmoji = row(sysEmoji, 1).findViewById(R.id.item_emoji_txt0);
			String smile = ((TextView) firstEmoji).getText().toString();
			firstEmoji.performClick();
			EditText edit = (EditText) in(chat, R.id.dialog_chat_edittxt);
			edit.append("收到");
			tap(in(chat, R.id.dialog_chat_submit_btn));
			// The emoji goes into the text ahead of the typed words, so only the end of the sent
			// content is compared.
			JSONObject sent = p.received();
			assertTrue(sent.getString("content").endsWith("收到"));

			// After my reply the list holds 26 rows, so position 24 is the peer's 25th message;
			// quoting it must send quoteId 25 and the peer's phone.
			menuOf(msgs, 24, "引用");
			assertTrue(in(chat, R.id.dialog_chat_quote_lyt).isShown());
			edit.setText("好的");
			tap(in(chat, R.id.dialog_chat_submit_btn));
			JSONObject quoting = p.received();
			assertEquals(25, quoting.getInt("quoteId"));
			assertEquals(peer, quoting.getString("quotePhone"));
		}
	}

	@Test
	public void aPhotoIsUploadedAndSentAndAnotherBurnsAfterReading() throws Exception {
		CommunityActivity a = start();
		// The camera permission is granted up front so that the camera button reaches the photo
		// step.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		try (Peer p = peerOnline()) {
			p.say("发张照片");
			Dialog chat = openChatFromList(a);
			takePhoto(a, chat);
			tap(in(dialog(), R.id.basic_img_process_title_bar_share_lyt));
			JSONObject photo = p.received();
			assertEquals(4, photo.getInt("contentType"));
			// The first character of imgName is dropped before it is used as the object key and as
			// the last part of the public URL.
			String name = photo.getString("imgName").substring(1);
			assertNotNull(backend.getObject("/bos/chatimgs2/" + name));
			assertEquals("https://chatimgs2.cdn.bcebos.com/" + name, photo.getString("imgUrl"));

			idle(400);
			takePhoto(a, chat);
			Dialog editor = dialog();
			// The burn toggle is set before sharing; a confirmation then appears and "确定发送" sends,
			// and the backend must hold this upload too.
			tap(in(editor, R.id.chat_img_process_burn_lyt));
			tap(in(editor, R.id.basic_img_process_title_bar_share_lyt));
			pick("确定发送");
			JSONObject burning = p.received();
			assertEquals(7, burning.getInt("contentType"));
			assertNotNull(backend.getObject("/bos/chatimgs2/" + burning.getString("imgName").substring(1)));

			// The place search reads its result from this pipe-separated system property; the
			// finally block clears it so later tests do not see it.
			System.setProperty("memory.pois", "天安门广场|39.9055|116.3976|110000|东长安街");
			grantLocation();
			idle(400);
			tap(in(chat, R.id.dialog_chat_send_extra_btn3));
			Dialog places = dialog();
			// The send button is tapped only after the place's title shows, so the sent
			// locationDesc matches that title.
			waitFor("the place found", () -> "天安门广场".equals(text(places, R.id.dialog_chat_send_location_poi_title_txt)), 5000);
			tap(in(places, R.id.dialog_chat_send_location_btn));
			JSONObject place = p.received();
			assertEquals(5, place.getInt("contentType"));
			assertEquals("天安门广场", place.getString("locationDesc"));
		} finally {
			System.clearProperty("memory.pois");
		}
	}

	@Test
	public void eachWordOfTheImageEditorsToolsOpensItsTool() throws Exception {
		CommunityActivity a = start();
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		try (Peer p = peerOnline()) {
			p.say("拍张照");
			Dialog chat = openChatFromList(a);
			takePhoto(a, chat);
			Dialog editor = dialog();
			// words and tools are parallel arrays: each word tapped in the editor must bring up
			// the view whose id sits at the same index.
			String[] words = {"签名", "文字", "马赛克"};
			int[] tools = {R.id.img_sign_img, R.id.dialog_add_txt_to_bmp_edit_btn, R.id.mosaic_img};
			for (int i = 0; i < words.length; i++) {
				clickText(editor, words[i]);
				// The id is copied into a local because the wait's lambda needs an effectively
				// final value.
				int tool = tools[i];
				waitFor("the tool of " + words[i], () -> view(tool) != null, 3000);
				// Every dialog except the editor and the chat is dismissed, so the next word is
				// tapped in the editor and not in the tool just opened.
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					if (shown != editor && shown != chat) {
						shown.dismiss();
					}
				}
				idle(400);
			}
		}
	}

	/**
	 * Shadowed microphone and video frames let recording and the video cover run without real
	 * hardware.
	 */
	@Test
	@Config(shadows = {BoardJobsTest.ShadowMicrophone.class, VideoFrames.class})
	public void aVoiceNoteAVideoOfTheAlbumAndADocumentReachThePeer() throws Exception {
		CommunityActivity a = start();
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// The media store is emptied first so the picker shows exactly the one video and the one
		// document added here.
		emptyMediaStore();
		File clip = videoClip();
		addToAlbum(clip, "video/mp4");
		File document = new File(app().getExternalFilesDir(null), "周报.pdf");
		Files.write(document.toPath(), "%PDF-1.4 周报".getBytes("UTF-8"));
		// Mapping pdf to its MIME type lets the document be recognized by its extension.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		addToAlbum(document, "application/pdf");
		try (Peer p = peerOnline()) {
			p.say("发点东西");
			Dialog chat = openChatFromList(a);
			tap(in(chat, R.id.dialog_chat_send_extra_btn5));
			View voice = in(chat, R.id.dialog_chat_voice_btn);
			// The up event is stamped 1100 ms after the down event and the clock is idled for the
			// same time, so the note is long enough to be sent.
			long t = SystemClock.uptimeMillis();
			voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			idle(1100);
			voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, 10, 0));
			JSONObject note = p.received();
			assertEquals(6, note.getInt("contentType"));
			assertNotNull(backend.getObject("/bos/audiochat2/" + note.getString("imgName").substring(1)));

			idle(400);
			tap(in(chat, R.id.dialog_chat_send_extra_btn1));
			// The video is picked from the newest dialog, the album that the button opened.
			Dialog video = openFirstVideo(latestDialog());
			waitFor("the video shown", () -> video.findViewById(R.id.dialog_video_title_share_lyt).isShown(), 3000);
			click(video, R.id.dialog_video_title_share_lyt);
			JSONObject film = p.received();
			assertEquals(8, film.getInt("contentType"));
			// The cover is stored under the jpg name, and the uploaded clip sits under the same
			// name with .mp4; its bytes must equal the original file.
			String cover = film.getString("imgName").substring(1);
			assertNotNull(backend.getObject("/bos/chatvideo2/" + cover));
			assertArrayEquals(Files.readAllBytes(clip.toPath()),
					backend.getObject("/bos/chatvideo2/" + cover.replace(".jpg", ".mp4")));

			idle(400);
			tap(in(chat, R.id.dialog_chat_send_extra_btn4));
			ListView files = (ListView) latestDialog().findViewById(R.id.dialog_sys_files_listview);
			// The list must show exactly one row, the pdf, because the video is not listed among
			// documents.
			waitFor("the documents", () -> files.getChildCount() == 1, 3000);
			files.getChildAt(0).findViewById(R.id.item_file_contaner).performClick();
			clickText(latestDialog(), "确认发送");
			JSONObject sent = p.received();
			assertEquals(16, sent.getInt("contentType"));
			assertEquals("周报.pdf", sent.getString("imgName"));
			// fileLengthKb is compared with document.length(), which is the file's size in bytes.
			assertEquals(document.length(), sent.getLong("fileLengthKb"));
			String url = sent.getString("imgUrl");
			// The object key is the last path part of imgUrl, and the stored bytes must equal the
			// file's.
			assertArrayEquals(Files.readAllBytes(document.toPath()),
					backend.getObject("/bos/chatfiles2/" + url.substring(url.lastIndexOf('/') + 1)));
		}
	}

	/** The chat's camera button, a photo taken, and the image editor it opens. */
	private void takePhoto(CommunityActivity a, Dialog chat) throws Exception {
		// Plain photos carry no dark line of writing.
		takePhoto(a, chat, false);
	}

	/** The same, the photo carrying a dark line of "writing" when asked. */
	private void takePhoto(CommunityActivity a, Dialog chat, boolean writing) throws Exception {
		tap(in(chat, R.id.dialog_chat_send_extra_btn2));
		// The camera is answered with the chat's temporary png, and the editor then loads that
		// image.
		cameraReturns(a, ".chatTemp.png", writing);
		// The editor counts as ready only once its image view has a drawable, not merely when the
		// view exists.
		waitFor("the photo in the image editor", () -> in(dialog(), R.id.chat_img_process_imgvw) != null
				&& ((ImageView) in(dialog(), R.id.chat_img_process_imgvw)).getDrawable() != null, 5000);
	}

	@Test
	public void messagesAreRecalledCopiedTranslatedKeptSearchedDeletedAndTheirPicturesBrowsed() throws Exception {
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			p.say("晚上吃什么");
			// The peer's text sits at position 0 and the picture at 1, so my reply lands at
			// position 2.
			p.showPicture();
			Dialog chat = openChatFromList(a);
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			((EditText) in(chat, R.id.dialog_chat_edittxt)).setText("火锅");
			tap(in(chat, R.id.dialog_chat_submit_btn));
			// The id of my message is read from what the peer received, which ties the UI row to
			// the backend record.
			int mine = p.received().getInt("id");
			// The recall entry is used only after the message is marked sent.
			waitFor("the sent mark", () -> sent(msgs, 2), 3000);
			menuOf(msgs, 2, "撤回");
			waitFor("the recall's confirmation", () -> withText("确定撤回这条消息吗") != null, 3000);
			pick("撤回");
			// The backend list is indexed by id minus one, so message id 3 is read at index 2.
			waitFor("the recall", () -> backend.chat.messages().get(mine - 1).optInt("isRecall") == 1, 3000);

			menuOf(msgs, 0, "复制");
			ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("晚上吃什么", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			menuOf(msgs, 0, "翻译");
			waitFor("the translator", () -> in(dialog(), R.id.dialog_text_trans_confirm_btn) != null, 3000);
			Dialog translate = dialog();
			assertEquals("晚上吃什么", text(translate, R.id.dialog_text_trans_edittxt));
			idle(400);
			tap(in(translate, R.id.dialog_text_trans_confirm_btn));
			waitFor("the translation", () -> in(dialog(), R.id.word_dialog_txt) != null, 5000);
			// The translation shown is the source text with an "[en] " prefix.
			assertEquals("[en] 晚上吃什么", text(dialog(), R.id.word_dialog_txt));
			dialog().dismiss();
			translate.dismiss();
			idle(400);
			// The kept message must then show as the only entry in the kept list opened from the
			// chat menu.
			menuOf(msgs, 0, "收藏");
			idle(400);
			chatMenu(chat, R.string.chat_menu_enshrined);
			ListView kept = (ListView) in(dialog(), R.id.dialog_search_msg_result_listview);
			waitFor("the kept message", () -> kept.getAdapter() != null && kept.getAdapter().getCount() == 1, 3000);
			dialog().dismiss();

			idle(400);
			chatMenu(chat, R.string.chat_menu_search);
			Dialog search = dialog();
			((EditText) in(search, R.id.dialog_search_msg_search_txt)).setText("吃");
			ListView found = (ListView) in(search, R.id.dialog_search_msg_listview);
			// Only "晚上吃什么" contains "吃", since my "火锅" does not, so exactly one hit is expected.
			waitFor("the message found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1, 3000);
			search.dismiss();

			idle(400);
			chatMenu(chat, R.string.chat_menu_imgs);
			ListView pictures = (ListView) in(dialog(), R.id.dialog_chat_img_list_listview);
			// The last row of the picture list is tapped, and that must open the pager of big
			// pictures.
			tap(shownRow(pictures, pictures.getAdapter().getCount() - 1).findViewById(R.id.listvw_item_chat_img_list_msg_img));
			waitFor("the big picture", () -> in(dialog(), R.id.chat_img_dialog_viewpager) != null, 3000);
			dialog().dismiss();

			idle(400);
			menuOf(msgs, 0, "删除");
			pick("删除");
			// Deleting row 0 of three messages leaves 2.
			assertEquals(2, msgs.getAdapter().getCount());
		}
	}

	@Test
	public void aMessageIsForwardedToAChatAndToAGroupPickedFromTheList() throws Exception {
		// Both accounts log in with the peer first, so me ends as the signed-in user that the
		// activity starts with.
		peer = login("13800000002");
		me = login("13800000001");
		// A group owned by me is created before the activity starts, so the share list holds two
		// entries: the peer's chat and this group.
		String group = backend.events.createEvent(me, new JSONObject().put("eventFlag", 3).put("groupName", "读书会")
				.put("groupDesc", "每周读一本书")).getString("id");
		CommunityActivity a = startMain();
		waitFor("my handshake", () -> backend.chat.isOnline(me), 8000);
		try (Peer p = peerOnline()) {
			p.say("转给你看看");
			Dialog chat = openChatFromList(a);
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			menuOf(msgs, 0, "转发");
			ListView chats = (ListView) in(dialog(), R.id.chat_usr_list_semi_dialog_listview);
			waitFor("the chats", () -> chats.getAdapter() != null && chats.getAdapter().getCount() == 2, 3000);
			// A user row is picked first; the forward keeps the original content but carries my
			// phone as sender.
			share(chats, false);
			pick("确认发送");
			JSONObject forwarded = p.received();
			assertEquals("转给你看看", forwarded.getString("content"));
			assertEquals(me, forwarded.getString("phone"));

			idle(400);
			menuOf(msgs, 0, "转发");
			ListView again = (ListView) in(dialog(), R.id.chat_usr_list_semi_dialog_listview);
			waitFor("the chats", () -> again.getAdapter() != null && again.getAdapter().getCount() == 2, 3000);
			share(again, true);
			pick("确认发送");
			// The group forward is checked on the group's message list from the backend rather
			// than in the UI.
			waitFor("the message in the group", () -> call(me, "activities_msg", "id=" + group + "&flag=2")
					.contains("转给你看看"), 5000);
		}
	}

	/** Taps the row of the share list that is a group, or a user. */
	private static void share(ListView chats, boolean toGroup) {
		// Each row's item is read as a ChatUserInfo, and the first row whose group flag matches is
		// tapped.
		for (int i = 0; i < chats.getAdapter().getCount(); i++) {
			if (((ChatUserInfo) chats.getAdapter().getItem(i)).getIsGroup() == toGroup) {
				tap(shownRow(chats, i).findViewById(R.id.share_my_chat_content_lyt));
				return;
			}
		}
		// Failing here names the missing row instead of tapping nothing and timing out later.
		throw new AssertionError("no such row");
	}

	@Test
	public void emojiOfTheChatAndMyPhotoJoinMyCollectionWithANoteAndMoveAndGo() throws Exception {
		CommunityActivity a = start();
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		try (Peer p = peerOnline()) {
			// sendEmoji returns the emoji's name without prefix; the file is looked up with a
			// leading ".".
			String his = p.sendEmoji();
			Dialog chat = openChatFromList(a);
			ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
			waitFor("the emoji file", () -> GetDataFromServer.checkEmojiFile(a, "." + his).exists(), 3000);
			tap(shownRow(msgs, 0).findViewById(R.id.listvw_item_chat_msg_img));
			tap(in(dialog(), R.id.dialog_gif_share_lyt));
			// Sharing the peer's emoji from its large view must make it the only entry of my
			// collection.
			waitFor("his emoji kept", () -> myEmoji().equals(Arrays.asList(his)), 3000);
			dialog().dismiss();

			myEmojiPanel(chat);
			// A photo with writing is sent so that, added as an emoji, it gets a note taken from
			// its text.
			takePhoto(a, chat, true);
			tap(in(dialog(), R.id.basic_img_process_title_bar_share_lyt));
			p.received();
			// The long-press is made only once the sent photo exists locally under its message's
			// imgName.
			waitFor("my photo kept", () -> HandleLocalBitmap.localChatImgExists(a, ((ChatInfo) msgs.getAdapter().getItem(1)).getImgName()), 3000);
			idle(400);
			shownRow(msgs, 1).findViewById(R.id.listvw_item_chat_msg_img).performLongClick();
			pick("添加");
			waitFor("the emoji editor", () -> in(dialog(), R.id.basic_img_process_title_bar_share_lyt) != null, 3000);
			idle(400);
			tap(in(dialog(), R.id.basic_img_process_title_bar_share_lyt));
			// The new emoji goes to index 0, ahead of the peer's, and its note begins with the
			// text read from the photo.
			waitFor("my photo as an emoji with its words", () -> myEmoji().size() == 2 && emojiNote(0).startsWith("第1行"), 5000);
			String mine = myEmoji().get(0);

			ListView panel = myEmojiPanel(chat);
			shownRow(panel, 0).findViewById(R.id.listvw_item_usr_emoji_img2).performLongClick();
			tap(in(dialog(), R.id.dialog_window_gif_btn1));
			// Button 1 on the second emoji of row 0 (the peer's) moves it to the front, giving the
			// order his, mine.
			waitFor("his emoji in front", () -> myEmoji().equals(Arrays.asList(his, mine)), 3000);
			idle(400);
			panel = myEmojiPanel(chat);
			shownRow(panel, 0).findViewById(R.id.listvw_item_usr_emoji_img1).performLongClick();
			// Now the peer's emoji is first, so button 2 followed by "移除" takes it out and leaves
			// only mine.
			tap(in(dialog(), R.id.dialog_window_gif_btn2));
			pick("移除");
			waitFor("his emoji gone", () -> myEmoji().equals(Arrays.asList(mine)), 3000);
		}
	}

	/** The chat's emoji panel at the page of my own emoji (its list, laid out). */
	private static ListView myEmojiPanel(Dialog chat) {
		// The panel is opened only when hidden, because tapping the button while it shows might
		// close it.
		if (!in(chat, R.id.dialog_chat_emoji_lyt).isShown()) {
			tap(in(chat, R.id.dialog_chat_send_extra_btn0));
		}
		ViewPager pages = (ViewPager) in(chat, R.id.dialog_chat_emoji_viewpager);
		// Page 1 is my own emoji; the wait holds until its list has laid out rows.
		pages.setCurrentItem(1);
		waitFor("my emoji page", () -> mine(pages) != null && mine(pages).getChildCount() > 0, 3000);
		return mine(pages);
	}

	/**
	 * Searching the pager's children by adapter avoids relying on the order in which the pager
	 * added its pages.
	 */
	private static ListView mine(ViewPager pages) {
		for (int i = 0; i < pages.getChildCount(); i++) {
			ListView page = (ListView) pages.getChildAt(i);
			if (page.getAdapter() instanceof UsrEmojiViewAdapter) {
				return page;
			}
		}
		// null lets the caller's wait keep polling until the page exists.
		return null;
	}

	/**
	 * Reads my collection from the backend's usr_emoji answer at the path usrEmoji.emojiList.
	 */
	private JSONArray emojiList() throws Exception {
		return new JSONObject(call(me, "usr_emoji", "type=1")).getJSONObject("usrEmoji").getJSONArray("emojiList");
	}

	/**
	 * Checked failures become AssertionError so this can be used inside a wait's lambda.
	 */
	private String emojiNote(int i) {
		try {
			return emojiList().getJSONObject(i).getString("note");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The names in my emoji collection at the stand-in, in order. */
	private List<String> myEmoji() {
		List<String> names = new ArrayList<>();
		try {
			JSONArray list = emojiList();
			for (int i = 0; i < list.length(); i++) {
				// The first character of each stored name is dropped so it compares with the names
				// sendEmoji returns.
				names.add(list.getJSONObject(i).getString("name").substring(1));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return names;
	}

	@Test
	public void theAiAssistantOfTheShortcutAnswersWhatIAsk() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		Bundle action = new Bundle();
		action.putInt("action", 13);
		// The activity is built with an actionBundle whose action is 13, and the assistant's chat
		// must open without any tap.
		main = Robolectric.buildActivity(CommunityActivity.class, new Intent().putExtra("actionBundle", action)).setup();
		CommunityActivity a = main.get();
		waitFor("my handshake", () -> backend.chat.isOnline(me), 8000);
		waitFor("the assistant's chat", a::isChatDialogShowing, 3000);
		Dialog chat = dialog();
		((EditText) in(chat, R.id.dialog_chat_edittxt)).setText("今天星期几");
		tap(in(chat, R.id.dialog_chat_submit_btn));
		ListView msgs = (ListView) in(chat, R.id.dialog_chat_listview);
		waitFor("the answer", () -> msgs.getAdapter().getCount() == 2, 5000);
		ChatInfo answer = (ChatInfo) msgs.getAdapter().getItem(1);
		// The answer is the second row, sent from AI_PHONE, marked as AI-generated, echoing the
		// question and quoting its id.
		assertEquals(AiAssistantUtil.AI_PHONE, answer.getPhone());
		assertTrue(answer.getContent().contains("今天星期几"));
		assertTrue(answer.getGeneratedAIMsg());
		assertEquals(((ChatInfo) msgs.getAdapter().getItem(0)).getId(), answer.getQuoteId());
	}

	@Test
	public void theServiceAssistantOfTheChatMenuOpensAChatWithTheServiceAccount() throws Exception {
		CommunityActivity a = start();
		// Row txt4 of the chat tab's title menu opens the service chat.
		chatTabMenu(a, R.id.select_chat_txt4);
		waitFor("the service chat", a::isChatDialogShowing, 5000);
		Dialog chat = dialog();
		((EditText) in(chat, R.id.dialog_chat_edittxt)).setText("我想问个问题");
		tap(in(chat, R.id.dialog_chat_submit_btn));
		waitFor("my question at the server", () -> backend.chat.messages().size() == 1, 5000);
		// My single message's targetPhone identifies the service account, and the chat title must
		// equal that user's nickname.
		String service = backend.chat.messages().get(0).getString("targetPhone");
		assertEquals(backend.users.get(service).getString("nickname"), text(chat, R.id.dialog_chat_title_txt));
	}

	@Test
	public void aStrangerWhoTakesOnlyMutualFollowersAsksMeToPayAndPayingIsRefused() throws Exception {
		CommunityActivity a = start();
		// The peer's chat privacy is set through the privacy call with flag 0, so my message
		// should lead to the pay sheet.
		call(peer, "privacy", "type=chat&flag=0");
		// A balance of 5 is above the shown price of 1, so the price is not what stops the
		// payment.
		backend.people.setBalance(me, 5);
		try (Peer p = peerOnline()) {
			p.say("想认识你");
			Dialog chat = openChatFromList(a);
			((EditText) in(chat, R.id.dialog_chat_edittxt)).setText("你好呀");
			tap(in(chat, R.id.dialog_chat_submit_btn));
			waitFor("the pay sheet", () -> in(dialog(), R.id.dialog_pay_to_chat_confirm) != null, 5000);
			Dialog pay = dialog();
			waitFor("the price", () -> "1".contentEquals(((TextView) in(pay, R.id.dialog_pay_to_chat_price_txt)).getText()), 3000);
			tap(in(pay, R.id.dialog_pay_to_chat_confirm));
			idle(1000);
			// The sheet stays open, the backend holds only the peer's message, and my row at
			// position 1 carries status 3.
			assertTrue(pay.isShowing());
			assertEquals(1, backend.chat.messages().size());
			assertEquals(3, ((ChatInfo) ((ListView) in(chat, R.id.dialog_chat_listview)).getAdapter().getItem(1)).getStatus());
		}
	}

	@Test
	public void theTopicGroupOfTheChatMenuOpensOnJoiningAndShowsByNameAndTheShortcutCreatesAGroup() throws Exception {
		CommunityActivity a = start();
		chatTabMenu(a, R.id.select_chat_txt6);
		waitFor("the offer of the topic group", () -> withText("加入群聊") != null, 5000);
		// The offer dialog's title is the group's name, later expected on the chat list row.
		String name = text(dialog(), R.id.dialog_show_options_title);
		idle(400);
		clickText("加入群聊");
		waitFor("the group's chat", a::isEventMsgDialogShowing, 5000);
		// Joining must both open the group chat and add one group to my list at the backend.
		waitFor("my place in the topic group", () -> myGroups().length() == 1, 5000);
		closeDialogs();
		ListView list = (ListView) a.findViewById(R.id.commty_listvw_4);
		waitFor("the group's row with its name", () -> list.getAdapter().getCount() == 1
				&& name.equals(text(row(list, 0), R.id.commty_my_chat_name)), 5000);

		idle(400);
		Bundle action = new Bundle();
		action.putInt("action", 12);
		// A new intent with action 12 shows the title menu again, and txt5 opens the sheet for a
		// new group.
		main.newIntent(new Intent().putExtra("actionBundle", action));
		idle(400);
		tap(in(dialog(), R.id.select_chat_txt5));
		waitFor("the group sheet", () -> in(dialog(), R.id.dialog_edit_group_info_group_name_edit) != null, 5000);
		Dialog sheet = dialog();
		((EditText) in(sheet, R.id.dialog_edit_group_info_group_name_edit)).setText("周末爬山");
		((EditText) in(sheet, R.id.dialog_edit_group_info_group_info_edit)).setText("每周六早上出发");
		tap(in(sheet, R.id.dialog_edit_group_info_confirm_lyt));
		waitFor("my new group", () -> myGroups().length() == 2, 5000);
		assertEquals(1, backend.events.groupsOwnedBy(me));
		assertTrue(myGroups().toString().contains("周末爬山"));
	}

	/** A group made through CreateChatGroupDialog takes the name and description it is given. */
	@Test
	public void aGroupOfTheCreateDialogTakesTheGivenNameAndDescription() throws Exception {
		// createGroup is called directly, without the sheet, and both texts must reach the stored
		// group.
		CommunityActivity a = start();
		CreateChatGroupDialog create = new CreateChatGroupDialog(a);
		create.createGroup("读书会", "每月读一本书");
		waitFor("my new group", () -> myGroups().length() == 1, 5000);
		assertTrue(myGroups().toString().contains("读书会"));
		assertTrue(myGroups().toString().contains("每月读一本书"));
	}

	@Test
	public void aPhotographedQuestionIsAnsweredAndKeptInMyQuestionNotes() throws Exception {
		CommunityActivity a = start();
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		click(a, R.id.commty_bottom_btn5);
		ListView mine = (ListView) a.findViewById(R.id.commty_listvw_5);
		// The page counts as loaded once it has more than three rows, so the notes row can be
		// found by its text.
		waitFor("my page", () -> mine.getAdapter().getCount() > 3, 3000);
		tap(rowWithText(mine, "错题笔记"));
		idle(400);
		Dialog notes = dialog();
		tap(in(notes, R.id.dialog_question_collection_title_add_lyt));
		pick("拍照");
		// The camera answer carries writing, which gives the question search something to find.
		cameraReturns(a, ".questionTemp.png", true);
		waitFor("the photo in the editor", () -> in(dialog(), R.id.chat_img_process_imgvw) != null
				&& ((ImageView) in(dialog(), R.id.chat_img_process_imgvw)).getDrawable() != null, 5000);
		idle(400);
		tap(in(dialog(), R.id.basic_img_process_title_bar_share_lyt));
		waitFor("the answer", () -> in(dialog(), R.id.dialog_answer_listview) != null, 8000);
		ListView answers = (ListView) in(dialog(), R.id.dialog_answer_listview);
		waitFor("the question found", () -> answers.getAdapter() != null && answers.getAdapter().getCount() == 1, 3000);
		tap(shownRow(answers, 0).findViewById(R.id.listvw_item_question_btn));
		pick("收藏到笔记");
		// The note is confirmed when the question list for my phone with flag 6 reports a count of
		// 1.
		waitFor("the kept question", () -> call(me, "question", "flag=6&obphone=" + me).contains("\"count\":1"), 3000);
	}

	/** The laid-out row of a list that shows the text. */
	private static View rowWithText(ListView list, String text) {
		// Rows are laid out one by one through shownRow and searched for the text; the matching
		// view inside the row is returned, not the row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View found = withText(shownRow(list, i), text);
			if (found != null) {
				return found;
			}
		}
		// null when no row shows the text; the caller's tap then has nothing to act on.
		return null;
	}

	/** The chat tab's title menu, and one of its rows. */
	private static void chatTabMenu(CommunityActivity a, int row) {
		// The chat tab is opened first because the title button's menu depends on the current tab.
		click(a, R.id.commty_bottom_btn4);
		click(a, R.id.commty_btn_title_right);
		// The pause lets the menu dialog show before its row is looked up.
		idle(400);
		tap(in(dialog(), row));
	}

	/** My groups as the stand-in answers them (my_activities flag 3). */
	private JSONArray myGroups() {
		// Any failure of the call or the parse gives an empty array, so a wait on its length keeps
		// polling instead of throwing.
		try {
			return new JSONObject(call(me, "my_activities", "flag=3&online=0&max=100&id=0")).getJSONObject("myActivity")
					.getJSONArray("eventList");
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/** Whether my message at a position is marked as sent. */
	private static boolean sent(ListView msgs, int position) {
		return ((ChatInfo) msgs.getAdapter().getItem(position)).getStatus() == 1;
	}

	@Test
	public void aMessageFoundByTheSearchOpensAmongTheOthersAndTheLastOfThemShowsWithinTheSheet() throws Exception {
		CommunityActivity a = start();
		try (Peer p = peerOnline()) {
			// Twelve messages numbered 0 to 11 fill the chat.
			for (int i = 0; i < 12; i++) {
				p.say("吃饭了吗 " + i);
			}
			Dialog chat = openChatFromList(a);
			chatMenu(chat, R.string.chat_menu_search);
			((EditText) in(dialog(), R.id.dialog_search_msg_search_txt)).setText("吃饭了吗 0");
			ListView found = (ListView) in(dialog(), R.id.dialog_search_msg_listview);
			waitFor("the message found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1, 3000);
			tap(shownRow(found, 0).findViewById(R.id.item_search_chat_msg_content));
			idle(400);
			Dialog result = dialog();
			ListView around = (ListView) in(result, R.id.dialog_search_msg_result_listview);
			// The found message opens among all 12 messages.
			assertEquals(12, around.getAdapter().getCount());
			View last = shownRow(around, 11);
			int[] at = new int[2];
			last.getLocationInWindow(at);
			// The bottom of the last row, its top in the window plus its height, must not pass the
			// bottom of the sheet's decor view.
			assertTrue(at[1] + last.getHeight() <= result.getWindow().getDecorView().getHeight());
		}
	}
}
