package com.community.chat;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.R;
import com.my.other.EncryptionUtil;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The chat's jobs: a peer with an account who talks over the stand-in's socket, me logged in on the main screen. */
public abstract class ChatTestBase extends JobTestBase {

	protected String me, peer;

	/** Logs in the peer, then me, starts the main screen and waits for my socket's handshake. */
	protected CommunityActivity start() throws Exception {
		peer = login("13800000002");
		me = login("13800000001");
		CommunityActivity a = startMain();
		waitFor("my handshake", () -> backend.chat.isOnline(me), 8000);
		return a;
	}

	/** The peer's own connection to the chat server, speaking the app's socket protocol. */
	protected final class Peer implements Closeable {
		private final Socket socket;
		private final PrintWriter out;
		private final BufferedReader in;
		private int flags = 0;

		Peer() throws Exception {
			socket = new Socket("127.0.0.1", backend.chat.port());
			socket.setSoTimeout(5000);
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			send(new JSONObject().put("type", 1).put("phone", peer));
			int random = next(2).getInt("random");
			send(new JSONObject().put("type", 3).put("answer", MyAppSecurityUtil.createHandshakeAnswer(peer, random))
					.put("deviceID", "peer"));
			next(0);
		}

		void send(JSONObject msg) throws Exception {
			out.println(EncryptionUtil.encryptByAES(new JSONObject().put("chat", msg).toString(), "SOCKET_AES_KEY_PLACEHOLDER"));
		}

		/** The next message of this type from the server (others are skipped), while the app runs. */
		JSONObject next(int type) throws Exception {
			JSONObject[] found = new JSONObject[1];
			waitFor("a message of type " + type + " for the peer", () -> (found[0] = arrived(type)) != null, 5000);
			return found[0];
		}

		/** The first message of this type among those that came so far, skipping the others; null when none came. */
		private JSONObject arrived(int type) {
			try {
				while (in.ready()) {
					String line = in.readLine();
					if (line == null) {
						throw new IOException("closed");
					}
					JSONObject msg = new JSONObject(EncryptionUtil.decryptByAES(line, "SOCKET_AES_KEY_PLACEHOLDER")).getJSONObject("chat");
					if (msg.getInt("type") == type) {
						return msg;
					}
				}
				return null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		/** The newest message of the next batch sent to the peer (type 8), acknowledged as read. */
		JSONObject received() throws Exception {
			JSONArray list = next(8).getJSONArray("chatList");
			JSONObject last = list.getJSONObject(list.length() - 1);
			send(new JSONObject().put("type", 10).put("id", last.getInt("id")));
			return last;
		}

		/** Sends me a picture (socket 26) stored in the chat image bucket; its name. */
		String showPicture() throws Exception {
			return sendImage(26, 27, "chatimgs2");
		}

		/** Sends me one of his image emoji (socket 49) stored in the emoji bucket; its name. */
		String sendEmoji() throws Exception {
			return sendImage(49, 51, "chatemoji2");
		}

		private String sendImage(int type, int resultType, String bucket) throws Exception {
			String name = peer + "_" + me + "_" + (++flags) + "_60_40.png";
			Bitmap bmp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(Color.rgb(230, 160, 30 * flags % 255));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			backend.putObject("/bos/" + bucket + "/" + name, out.toByteArray());
			send(new JSONObject().put("type", type).put("flag", "p" + flags).put("phone", peer).put("targetPhone", me)
					.put("chatImgName", name).put("chatImgUrl", "").put("chatContentUniqueFlag", "u" + flags));
			next(resultType);
			return name;
		}

		/** Sends me a text (socket 6); the server's result (type 7). */
		JSONObject say(String text) throws Exception {
			send(new JSONObject().put("type", 6).put("flag", "p" + (++flags)).put("phone", peer).put("targetPhone", me)
					.put("chatContent", text).put("chatContentUniqueFlag", "u" + flags).put("genAiMsg", false));
			return next(7);
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	protected Peer peerOnline() throws Exception {
		return new Peer();
	}

	/** Opens the chat tab and the first one-to-one conversation of its list, as a tap on the row does; the chat screen. */
	protected Dialog openChatFromList(CommunityActivity a) {
		click(a, R.id.commty_bottom_btn4);
		ListView list = (ListView) a.findViewById(R.id.commty_listvw_4);
		int[] at = {-1};
		waitFor("the conversation", () -> {
			at[0] = -1;
			for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
				at[0] = ((ChatUserInfo) list.getAdapter().getItem(i)).getIsGroup() ? at[0] : i;
			}
			return at[0] >= 0;
		}, 8000);
		row(list, at[0]).findViewById(R.id.commty_my_chat_btn).performClick();
		waitFor("the chat", () -> a.isChatDialogShowing(), 3000);
		idle(200);
		return dialog();
	}

	/** Long-presses the text of a laid-out message and picks an option of its menu. */
	protected static void menuOf(ListView msgs, int position, String option) {
		shownRow(msgs, position).findViewById(R.id.listvw_item_chat_msg_content_txt).performLongClick();
		pick(option);
	}

	/** Taps the row of the option that the latest sheet shows, once it shows. */
	protected static void pick(String option) {
		waitFor("the option " + option, () -> dialog() != null && withText(dialog(), option) != null, 3000);
		clickText(dialog(), option);
	}

	/** The chat's title menu, and one of its options. */
	protected static void chatMenu(Dialog chat, int option) {
		tap(in(chat, R.id.dialog_chat_title_right));
		tap(withText(dialog(), chat.getContext().getString(option)));
		idle(400);
	}

	/** A finger pulling the list down from its top. */
	protected static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 30; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 1210, 0));
		idle(300);
	}
}
