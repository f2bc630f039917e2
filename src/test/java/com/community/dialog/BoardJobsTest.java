/*
 * Runs the city board and the inbox end to end. Each test logs in users and seeds posts or pushes
 * by calling the backend directly through post, cityMsg and call. It then taps CommunityActivity's
 * title buttons and the dialogs they open, checking both the screen and the backend's board
 * records. The @Before and @After pair sets and clears the province and city system properties
 * that place the user; the @After also destroys any MyService built by runMsgService, so its poll
 * ends with the test. start fills peer and me, so it must run before post is called with them. The
 * helpers openLink, menu and filter act on whatever dialog is on top.
 */
package com.community.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.MyService;
import com.melvitro.memory.R;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.BoardModules;

/** The city board's and the inbox's jobs, each from the start: log in, the main screen, the title's buttons. */
public class BoardJobsTest extends JobTestBase {

	/**
	 * The page several tests post and open; it is matched as text inside list rows and clickable
	 * spans.
	 */
	static final String LINK = "https://news.example/page";

	private String me, peer;
	/**
	 * Stays null in tests that never call runMsgService; JUnit makes a fresh instance per test.
	 */
	private ServiceController<MyService> msgService;

	@Before
	public void placeInShenzhen() {
		// Places the user in one province and city, so the "same city" and "same province" filters
		// have something to compare against.
		System.setProperty("memory.province", "广东省");
		System.setProperty("memory.city", "深圳市");
	}

	/** MyService's poll stops with the service, so that it does not poll the next test's stand-in. */
	@After
	public void clearPlaceAndStopMsgService() {
		System.clearProperty("memory.province");
		System.clearProperty("memory.city");
		// Only a service started by runMsgService is destroyed.
		if (msgService != null) {
			msgService.destroy();
		}
	}

	@Test
	@Config(shadows = ShadowMicrophone.class)
	public void theCityBoardShowsPostsOfMyCityAndTakesMineWithAVoiceNoteAndAPlace() throws Exception {
		CommunityActivity main = start();
		post(peer, "广东省", "深圳市", "深圳今天下雨");
		// openCityBoard waits until exactly one post is listed.
		ListView list = openCityBoard(main, 1);
		assertTrue(text(row(list, 0)).contains("深圳今天下雨"));

		tap(view(R.id.dialog_edit_my_city_msg));
		type(view(R.id.dialog_city_msg_bottom_edittxt), "听听这个");
		// extra_btn1 opens the voice recorder. The voice button is tapped, 1100 ms pass, and it is
		// tapped again to stop; the note is then sent into the draft before the post itself is
		// sent.
		tap(view(R.id.dialog_city_msg_bottom_extra_btn1));
		tap(waitForView(R.id.dialog_chat_voice_btn));
		idle(1100);
		tap(view(R.id.dialog_chat_voice_btn));
		tap(view(R.id.dialog_chat_voice_send));
		tap(view(R.id.dialog_city_msg_bottom_edittxt_send));
		// Two rows show once the backend has stored the text and the voice note.
		waitFor("my post", () -> list.getAdapter().getCount() == 2, 8000);
		// Index 1 is the second stored message, after the peer's.
		BoardModules.CityMsg mine = backend.board.cityMsgs.get(1);
		assertEquals("听听这个", mine.content);
		// The voice file is looked up by the last path segment of its URL under the backend's
		// audio bucket path.
		assertNotNull(backend.getObject("/bos/audiocitymsg2/" + mine.voiceUrl.substring(mine.voiceUrl.lastIndexOf('/') + 1)));

		View myRow = row(list, 0);
		assertTrue(text(myRow).contains("听听这个"));
		// A 60000 ms media length lets the player start on tap; the activity then reports the
		// note's URL as the one playing.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		tap(myRow.findViewById(R.id.commty_city_msg_item_voice_lyt));
		assertEquals(mine.voiceUrl, main.getPlayingMsgVoiceName());

		tap(view(R.id.dialog_edit_my_city_msg));
		type(view(R.id.dialog_city_msg_bottom_edittxt), "我在这里");
		idle(400);
		tap(view(R.id.dialog_city_msg_bottom_extra_btn2));
		TextView place = (TextView) waitForView(R.id.dialog_chat_send_location_poi_title_txt);
		// The place title fills in once the location fix resolves. Its text becomes the post's
		// location description and shows in the newest row.
		waitFor("the place of the fix", () -> place.getText().length() > 0, 5000);
		String placeName = place.getText().toString();
		tap(view(R.id.dialog_chat_send_location_btn));
		tap(view(R.id.dialog_city_msg_bottom_edittxt_send));
		waitFor("my post with a place", () -> list.getAdapter().getCount() == 3, 8000);
		assertEquals(placeName, backend.board.cityMsgs.get(2).locationDesc);
		assertTrue(text(row(list, 0)).contains(placeName));

		// myRow was captured while it showed the voice post; its long press opens that post's
		// menu.
		myRow.findViewById(R.id.commty_city_msg_item_content_txt).performLongClick();
		idle(50);
		// The delete text is tapped twice: once on the menu row and once more on the confirmation
		// that follows.
		tap(withText(app().getString(R.string.delete_discuss)));
		tap(withText(app().getString(R.string.delete_discuss)));
		waitFor("the post gone", () -> list.getAdapter().getCount() == 2, 5000);
		// The count falls from 3 to 2, and the voice post is gone from the backend.
		assertFalse(backend.board.cityMsgs.contains(mine));
	}

	@Test
	public void aLikeAndAFollowReachMyInboxAndItsBadgeOpenWhatTheyAreAboutAndAreCleared() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		String work = FeedTestBase.publish(me, "我的作品", "", "深圳");
		// Both actions go to the backend directly as the peer: a follow of me, with my phone
		// encoded by MyAppSecurityUtil, and a like of my work.
		call(peer, "care", "flag=2&carephone=" + MyAppSecurityUtil.encodePhone(me));
		call(peer, "like_or_cancel", "like=1&imgnm=" + work);
		CommunityActivity main = startMain();
		// The service's poll picks up the two messages and raises the title's badge.
		runMsgService();
		waitFor("the badge", () -> shown(main, R.id.commty_title_right_flag), 5000);

		click(main, R.id.commty_btn_title_msg);
		ListView inbox = (ListView) waitForView(R.id.dialog_my_msg_list_listview);
		waitFor("two messages", () -> inbox.getAdapter().getCount() == 2, 5000);
		// Opening the inbox alone clears the badge.
		assertFalse(shown(main, R.id.commty_title_right_flag));
		// Row 1, the older message, is the follow; row 0 is the like.
		assertTrue(text(row(inbox, 1)).contains(app().getString(R.string.system_msg1)));
		View like = row(inbox, 0);
		assertTrue(text(like).contains(app().getString(R.string.system_msg2)));
		idle(400);
		// Tapping the like message opens the list of users who like the work, found by the peer's
		// nickname.
		tap(like.findViewById(R.id.listvw_item_system_msg1_lyt));
		String nickname = backend.users.get(peer).getString("nickname");
		waitFor("the users who like my work", () -> withText(nickname) != null, 5000);
		dialog().dismiss();
		idle(400);

		// Clear, then its confirmation, empties the list, shows the empty hint and leaves me no
		// unread messages on the backend.
		tap(view(R.id.dialog_my_msg_title_txt_clear));
		tap(withText(app().getString(R.string.clear_msg_dialog_txt2)));
		waitFor("the empty inbox", () -> view(R.id.dialog_my_msg_hint_lyt).isShown(), 5000);
		assertEquals(0, inbox.getAdapter().getCount());
		assertEquals(0, backend.board.unread(me));
	}

	@Test
	public void aLinkOnTheBoardOpensInTheBrowserWhoseMenuWorksAndKeepsItAsAFloatingWindow() throws Exception {
		CommunityActivity main = start();
		post(peer, "广东省", "深圳市", "看看 " + LINK);
		openLink(main, LINK);
		WebView web = (WebView) waitForView(R.id.dialog_my_web_webview);
		// Robolectric's WebView loads nothing, so the last requested URL is checked and the
		// client's page-finished callback is called directly.
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, LINK);

		menu("复制该链接");
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		menu("转发到聊天");
		assertNotNull(waitForView(R.id.chat_usr_list_semi_dialog_listview));
		dialog().dismiss();
		idle(400);
		// The title's floating-window button stays hidden until a page is added.
		assertFalse(shown(main, R.id.commty_btn_title_float_window));
		menu("添加到浮窗");
		assertTrue(shown(main, R.id.commty_btn_title_float_window));
		menu("刷新该页面");
		// Refresh reloads the WebView exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		tap(view(R.id.dialog_my_web_title_back));
		idle(400);

		click(main, R.id.commty_btn_title_float_window);
		ListView floating = (ListView) waitForView(R.id.float_window_list_dialog_listview);
		assertEquals(1, floating.getAdapter().getCount());
		View page = row(floating, 0);
		// The single floating window lists the page it was made from; tapping its row reopens the
		// browser on the same link.
		assertTrue(text(page).contains(LINK));
		idle(400);
		tap(page.findViewById(R.id.listvw_item_float_window_lyt));
		WebView again = (WebView) waitForView(R.id.dialog_my_web_webview);
		assertEquals(LINK, shadowOf(again).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLinkWithAnEmailInItsPathOpensWhereverItIsTapped() throws Exception {
		CommunityActivity main = start();
		String link = "https://news.example/to/me@mail.example.com";
		post(peer, "广东省", "深圳市", "看看 " + link);
		ListView list = openCityBoard(main, 1);
		idle(400);
		tap(row(list, 0).findViewById(R.id.commty_city_msg_item_content_txt));
		TextView words = (TextView) waitForView(R.id.word_dialog_txt);
		idle(400);
		// The tap point comes from the text layout. x is the left padding plus the horizontal
		// offset of '@' plus one pixel, so it lands on that character. y is the middle of its
		// line: a line from 100 to 140 gives y = top padding + 120.
		Layout layout = words.getLayout();
		int at = words.getText().toString().indexOf("@");
		int line = layout.getLineForOffset(at);
		float x = words.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at) + 1;
		float y = words.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point form a tap for the text view's link
		// handling.
		words.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		words.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(400);
		tap(withText("打开链接"));
		WebView web = (WebView) waitForView(R.id.dialog_my_web_webview);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theFloatingWindowThatIRemoveIsTheOneThatGoes() throws Exception {
		CommunityActivity main = start();
		String other = "https://news.example/other";
		post(peer, "广东省", "深圳市", "看看 " + LINK + " 和 " + other);
		// Each link is opened, marked loaded and added as a floating window, so LINK goes in first
		// and other second.
		for (String link : new String[] {LINK, other}) {
			openLink(main, link);
			WebView web = (WebView) waitForView(R.id.dialog_my_web_webview);
			shadowOf(web).getWebViewClient().onPageFinished(web, link);
			menu("添加到浮窗");
			tap(view(R.id.dialog_my_web_title_back));
			idle(400);
		}

		click(main, R.id.commty_btn_title_float_window);
		ListView floating = (ListView) waitForView(R.id.float_window_list_dialog_listview);
		assertEquals(2, floating.getAdapter().getCount());
		View newest = row(floating, 0);
		// The newest floating window is listed first.
		assertTrue(text(newest).contains(other));
		idle(400);
		tap(newest.findViewById(R.id.listvw_item_float_window_web_delete));
		tap(withText("移除浮窗"));
		// The list shrinks at once, and the row left shows LINK, so the row tapped was the one
		// removed.
		assertEquals(1, floating.getAdapter().getCount());
		assertTrue(text(row(floating, 0)).contains(LINK));
	}

	@Test
	public void aDocumentLinkOpensItsPreviewFromTheStandInAndDownloadsIt() throws Exception {
		CommunityActivity main = start();
		byte[] pdf = "%PDF-1.4 报告".getBytes(StandardCharsets.UTF_8);
		// The document bytes are stored on the backend under its bucket path before a post links
		// to them.
		backend.putObject("/bos/chatfile2/report.pdf", pdf);
		post(peer, "广东省", "深圳市", "报告 https://chatfile2.cdn.bcebos.com/report.pdf");
		openLink(main, "https://chatfile2.cdn.bcebos.com/report.pdf");
		WebView preview = (WebView) waitForView(R.id.dialog_file_preview_web);
		String page = shadowOf(preview).getLastLoadedUrl();
		// The preview loads the backend's onlinePreview page with the document as its url
		// parameter. Fetching that page over HTTP shows it names the file and its storage path.
		assertTrue(page, page.startsWith(backend.address() + "/onlinePreview?url="));
		try (InputStream in = new URL(page).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html, html.contains("report.pdf") && html.contains("/bos/chatfile2/report.pdf"));
		}

		ShadowContentResolver resolver = shadowOf(app().getContentResolver());
		// The resolver's next insert gets id 1, and Downloads entry 1 is wired to an in-memory
		// stream, so whatever the app writes to its new download lands in saved.
		resolver.setNextDatabaseIdForInserts(1);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), saved);
		idle(400);
		tap(view(R.id.dialog_file_preview_title_extra_info));
		tap((View) withText("下载").getParent());
		// The toast names the relative path, and the saved bytes must equal the stored payload.
		waitFor("the download", () -> toast().equals("文件路径为：Download/report.pdf"), 5000);
		assertArrayEquals(pdf, saved.toByteArray());
	}

	// ---- the rules the jobs rest on ----

	/** The filter dialog picks the posters' sex and the range (city, province, mine); scrolling down pages. */
	@Test
	public void theBoardFiltersBySexAndRangeAndPagesOlderPosts() throws Exception {
		// She logs in before start, so start's logins still leave me as the current user.
		String she = login("13800000003");
		CommunityActivity main = start();
		backend.users.get(peer).put("sex", "1");
		backend.users.get(she).put("sex", "2");
		// Fifteen rounds post one Shenzhen message by the peer and one Guangzhou message by her.
		// One more of hers from another province and one of mine follow, giving 32 posts, with
		// mine the newest.
		for (int i = 0; i < 15; i++) {
			post(peer, "广东省", "深圳市", "深圳" + i);
			post(she, "广东省", "广州市", "广州" + i);
		}
		post(she, "湖南省", "长沙市", "长沙");
		post(me, "广东省", "深圳市", "我的");
		ListView list = openCityBoard(main, 30);
		// Selecting row 29, the last of the first 30, makes the board fetch the next page. Two
		// rows follow, and the last, row 31, is the first post made.
		list.setSelection(29);
		waitFor("the next page", () -> list.getAdapter().getCount() == 32, 5000);
		assertTrue(text(row(list, 31)).contains("深圳0"));

		filter("小姐姐");
		// Her posts: 15 plus the one from the other province = 16.
		waitFor("her posts", () -> list.getAdapter().getCount() == 16, 5000);
		// All sexes in my city: the peer's 15 plus mine = 16. Mine is newest, so row 1 is the
		// peer's last post.
		filter("全部", "同城");
		waitFor("the posts of my city", () -> list.getAdapter().getCount() == 16, 5000);
		assertTrue(text(row(list, 1)).contains("深圳14"));
		filter("同省");
		// The same province matches 15 + 15 + 1 = 31, of which the first page shows 30.
		waitFor("the posts of my province", () -> list.getAdapter().getCount() == 30, 5000);
		filter("我的");
		waitFor("my post", () -> list.getAdapter().getCount() == 1, 5000);
		assertTrue(text(row(list, 0)).contains("我的"));
	}

	/** Another's post offers no delete and the board refuses to delete it; refused posts tell why and are not kept. */
	@Test
	public void onlyMyOwnPostsAreDeletedAndRefusedPostsTellWhy() throws Exception {
		CommunityActivity main = start();
		post(peer, "广东省", "深圳市", "别删我");
		ListView list = openCityBoard(main, 1);
		// On another user's post the long-press menu offers no delete.
		row(list, 0).findViewById(R.id.commty_city_msg_item_content_txt).performLongClick();
		idle(50);
		assertNull(withText(app().getString(R.string.delete_discuss)));
		dialog().dismiss();
		String id = String.valueOf(backend.board.cityMsgs.get(0).id);
		// A direct delete of the peer's post, sent as me with type=4, is answered with status
		// 7302, and the post is kept.
		assertEquals("7302", cityMsg(me, "type=4&id=" + id).getString("status"));
		assertEquals(1, backend.board.cityMsgs.size());

		backend.board.limitedWords.add("坏话");
		postFromBoard("一句坏话");
		waitFor("the limited words", () -> toast().equals(app().getString(R.string.limited_words)), 5000);
		// Posting the day's maximum directly makes the next post from the board exceed the limit.
		for (int i = 0; i < BoardModules.MAX_CITY_MSGS_A_DAY; i++) {
			post(me, "广东省", "深圳市", "第" + i + "条");
		}
		postFromBoard("再来一条");
		waitFor("too many today", () -> toast().equals("今天已经发了太多啦"), 5000);
		backend.board.muted.add(me);
		postFromBoard("还想说");
		waitFor("muted", () -> toast().equals("你好像被禁言了呢"), 5000);
		// None of the three refused posts was stored: only the peer's one and my maximum remain.
		assertEquals(1 + BoardModules.MAX_CITY_MSGS_A_DAY, backend.board.cityMsgs.size());
	}

	/** The link check: a blocked domain never opens; a reported one warns first and opens on "继续访问". */
	@Test
	public void blockedLinksStayClosedAndReportedLinksWarnFirst() throws Exception {
		CommunityActivity main = start();
		// The blocked entry also covers its subdomains, as the x. host below shows.
		backend.board.blockedDomains.add("blocked.example");
		post(peer, "广东省", "深圳市", "看 https://x.blocked.example/a");
		openLink(main, "https://x.blocked.example/a");
		waitFor("the refusal", () -> withText("该网页已被禁止访问") != null, 5000);
		// A blocked page offers no way onward and opens no browser.
		assertNull(withText("继续访问"));
		assertNull(view(R.id.dialog_my_web_webview));
		closeDialogs();

		post(peer, "广东省", "深圳市", "再看 " + LINK);
		openLink(main, LINK);
		waitForView(R.id.dialog_my_web_webview);
		menu("举报该链接");
		// The first Button under the report dialog's root is tapped before the report is
		// submitted.
		tap(find(waitForView(R.id.dialog_report_title_submit).getRootView(), Button.class));
		tap(view(R.id.dialog_report_title_submit));
		waitFor("the report", () -> backend.feed.reports.size() == 1, 5000);
		closeDialogs();

		// The same link, now reported, first shows the warning and opens only on "继续访问".
		openLink(main, LINK);
		waitFor("the warning", () -> withText("继续访问") != null, 5000);
		assertNull(view(R.id.dialog_my_web_webview));
		tap(withText("继续访问"));
		WebView web = (WebView) waitForView(R.id.dialog_my_web_webview);
		assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
	}

	/** An empty inbox shows its hint; MyService's poll counts only unread messages and notifies waiting pushes. */
	@Test
	public void aReadInboxRaisesNoBadgeAndThePollNotifiesWaitingPushes() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		CommunityActivity main = startMain();
		click(main, R.id.commty_btn_title_msg);
		// With no messages the inbox shows its hint and hides the clear button.
		waitFor("the empty inbox", () -> view(R.id.dialog_my_msg_hint_lyt) != null && view(R.id.dialog_my_msg_hint_lyt).isShown(), 5000);
		assertFalse(view(R.id.dialog_my_msg_title_txt_clear).isShown());
		closeDialogs();
		call(peer, "care", "flag=2&carephone=" + MyAppSecurityUtil.encodePhone(me));
		click(main, R.id.commty_btn_title_msg);
		ListView inbox = (ListView) waitForView(R.id.dialog_my_msg_list_listview);
		waitFor("the follow", () -> inbox.getAdapter().getCount() == 1, 5000);
		// The inbox was opened with the follow in it, so that message is now read.
		closeDialogs();

		// A push of type 1 waits on the backend for me.
		backend.board.push(me, new JSONObject().put("type", 1).put("objPhone", peer).put("nickname", "用户0002")
				.put("iconUrl", "").put("iconName", "").put("title", "用户0002").put("content", "在吗"));
		runMsgService();
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The poll posts one notification for the push, yet the badge stays down because the only
		// inbox message was already read.
		waitFor("the push", () -> shadowOf(notifications).getAllNotifications().size() == 1, 5000);
		assertFalse(shown(main, R.id.commty_title_right_flag));
	}

	/** A poll that cannot reach the server is skipped: the next one still notifies the waiting push. */
	@Test
	public void thePollGoesOnAfterOneThatCannotReachTheServer() throws Exception {
		me = login("13800000001");
		startMain();
		backend.board.push(me, new JSONObject().put("type", 3));
		String server = System.getProperty("memory.server");
		// Port 0 gets a free port, and closing the socket at once leaves nothing listening there,
		// so the poll's connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("memory.server", "http://127.0.0.1:" + closed.getLocalPort());
		}
		runMsgService();
		// Five seconds of polls run against the closed port.
		idle(5000);
		// With the server restored, a later poll must still deliver the waiting push.
		System.setProperty("memory.server", server);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("the push", () -> shadowOf(notifications).getAllNotifications().size() == 1, 10000);
	}

	// ---- helpers ----

	/** Writes a post in the board's edit sheet and sends it. */
	static void postFromBoard(String content) {
		idle(400);
		tap(view(R.id.dialog_edit_my_city_msg));
		type(view(R.id.dialog_city_msg_bottom_edittxt), content);
		tap(view(R.id.dialog_city_msg_bottom_edittxt_send));
	}

	/** Taps the board's filter button, the given options, and "确定". */
	static void filter(String... options) {
		idle(400);
		tap(view(R.id.dialog_city_msg_filter));
		// The options are tapped in the order given, before the confirm button.
		for (String option : options) {
			tap(withText(option));
		}
		tap(withText("确定"));
	}

	/** Opens the city board, taps the text of the post with the link, and in the text's dialog the link and "打开链接". */
	static void openLink(CommunityActivity main, String link) {
		click(main, R.id.commty_btn_title_city_msg_filter);
		ListView list = (ListView) waitForView(R.id.dialog_city_msg_listview);
		waitFor("the post", () -> list.getAdapter().getCount() > 0, 5000);
		idle(400);
		// Every row whose text contains the link is tapped, not only the first.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			if (text(row).contains(link)) {
				tap(row.findViewById(R.id.commty_city_msg_item_content_txt));
			}
		}
		TextView words = (TextView) waitForView(R.id.word_dialog_txt);
		idle(400);
		Spanned text = (Spanned) words.getText();
		// The span whose text equals the link exactly is clicked directly, without touch events;
		// the dialog then offers "打开链接".
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (link.contentEquals(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)))) {
				span.onClick(words);
			}
		}
		idle(400);
		tap(withText("打开链接"));
	}

	/** Chooses an item of the browser's menu (its title's extra button). */
	static void menu(String item) {
		idle(400);
		tap(view(R.id.dialog_my_web_title_extra_info));
		// The parent of the item's text is the tappable row.
		tap((View) withText(item).getParent());
	}

	/**
	 * What Android does with CommunityActivity's startService and bindService of MyService: the service is created and
	 * started with the intent, and its binder goes to the activity's connection.
	 */
	private void runMsgService() {
		// The intent CommunityActivity passed to startService.
		Intent intent = shadowOf(app()).getNextStartedService();
		// Kept in msgService so @After destroys it; startCommand is given flags 0 and start id 1.
		msgService = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
		IBinder binder = msgService.get().onBind(intent);
		// Every connection the app bound receives the service's binder under the intent's
		// component.
		for (ServiceConnection connection : shadowOf(app()).getBoundServiceConnections()) {
			connection.onServiceConnected(intent.getComponent(), binder);
		}
	}

	/** Logs in the peer, then me, grants location and the microphone, and starts the main screen. */
	private CommunityActivity start() throws Exception {
		// The peer logs in first and me last, so the screen started afterwards is mine.
		peer = login("13800000002");
		me = login("13800000001");
		grantLocation();
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		return startMain();
	}

	/** A city message of phone, posted as CityMsgDialog posts it; the board's answer. */
	static JSONObject post(String phone, String province, String city, String content) throws Exception {
		// Province, city and content are URL-encoded as UTF-8 so that Chinese text and links
		// survive the query string.
		return cityMsg(phone, "type=1&withmsg=1&province=" + URLEncoder.encode(province, "UTF-8") + "&city="
				+ URLEncoder.encode(city, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8"));
	}

	static JSONObject cityMsg(String phone, String params) throws Exception {
		// Adds the parameters every board call carries and returns the cityMsg object of the JSON
		// answer; an answer without one makes getJSONObject throw.
		return new JSONObject(call(phone, "city_msg", "from=2&decode=1&count=30&" + params)).getJSONObject("cityMsg");
	}

	/** Taps the title's city board button; the board's list once it shows count posts. */
	static ListView openCityBoard(CommunityActivity main, int count) {
		click(main, R.id.commty_btn_title_city_msg_filter);
		ListView list = (ListView) waitForView(R.id.dialog_city_msg_listview);
		// Waits for an exact count, so a list already longer than count never satisfies the wait.
		waitFor(count + " posts", () -> list.getAdapter().getCount() == count, 5000);
		return list;
	}

	/** The microphone: a recording is a few bytes in the recorder's output file. */
	@Implements(MediaRecorder.class)
	public static class ShadowMicrophone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void start() {
			super.start();
			// After the recorder's own start, twelve fixed bytes are written to its output path so
			// the recording file is not empty.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[] {'#', '!', 'A', 'M', 'R', '-', 'W', 'B', '\n', 1, 2, 3});
			} catch (IOException e) {
				// A write failure is rethrown unchecked, which fails the test at the recording
				// step.
				throw new IllegalStateException(e);
			}
		}
	}

	/** A document that its server does not have is not downloaded, and no place is named where it was saved. */
	@Test
	public void aDocumentThatCannotBeFetchedIsNotReportedDownloaded() throws Exception {
		CommunityActivity main = start();
		// lost.pdf was never stored on the backend, so its download cannot be fetched.
		post(peer, "广东省", "深圳市", "报告 https://chatfile2.cdn.bcebos.com/lost.pdf");
		openLink(main, "https://chatfile2.cdn.bcebos.com/lost.pdf");
		waitForView(R.id.dialog_file_preview_web);
		idle(400);
		tap(view(R.id.dialog_file_preview_title_extra_info));
		tap((View) withText("下载").getParent());
		// The loading image appears while the download runs and goes when it ends; only then is
		// the last toast checked.
		waitFor("the download's progress", () -> view(R.id.dialog_loading_imgvw) != null, 5000);
		waitFor("the download's end", () -> view(R.id.dialog_loading_imgvw) == null, 5000);
		assertFalse(toast(), toast().startsWith("文件路径为"));
	}
}
