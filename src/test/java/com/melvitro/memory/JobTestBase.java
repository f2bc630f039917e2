package com.melvitro.memory;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;
import com.community.other.GetDataFromServer;
import com.my.other.MyAppSecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInBackend;

/**
 * Base of the job tests: the stand-in backend on a free port with memory.server pointing at it, a user logged in
 * through the app's own login calls, and the main screen started as the program starts it; and the helpers that the
 * job tests share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobTestBase.RealSleep.class)
public abstract class JobTestBase {

	/**
	 * How many times the milliseconds given to waitFor it allows before failing. The times written in the tests are
	 * what this 8-core x86 machine needs; CI may have 2 cores and be an Arm machine, where Robolectric, the app's
	 * worker threads and the stand-in backend share fewer, slower cores. waitFor returns as soon as its condition
	 * holds, so the margin costs a passing test nothing.
	 */
	private static final int SLOW_MACHINE_MARGIN = 4;

	/** The app's worker threads wait with SystemClock.sleep (socket heartbeat, reconnect): let them really wait. */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected StandInBackend backend;
	protected ActivityController<CommunityActivity> main;

	@Before
	public void startBackend() throws Exception {
		backend = StandInBackend.startOn(0);
		// FileProvider keeps the file roots of the first test that used it (a static cache): each test starts without.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	@After
	public void stopBackend() {
		// The app's chat socket client is one for the process (a static): end its session with the test, as the login
		// screen does, or it goes on reconnecting to the next tests' stand-ins under this test's phone.
		((MyApplication) app()).getMySocketClient().clearAllSocketInfo();
		backend.stop();
		System.clearProperty("memory.server");
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs in as the owner of realPhone (code requested and checked as the login screen does); the account's phone. */
	protected String login(String realPhone) throws Exception {
		AuthCodeHelper helper = new AuthCodeHelper();
		helper.getAuthCode(realPhone);
		String answer = helper.isAuthCodeMatch(app(), realPhone, backend.start.lastCode(realPhone), "", false);
		String phone = new JSONObject(answer).getJSONObject("login").getString("virtualPhone");
		AuthCodeHelper.setRealPhoneInfo(app(), realPhone);
		AuthCodeHelper.setLoginInfo(app(), phone);
		return phone;
	}

	/** Starts the launcher activity and lets its first requests finish. */
	protected CommunityActivity startMain() {
		main = Robolectric.buildActivity(CommunityActivity.class).setup();
		idle(500);
		return main.get();
	}

	/** A request of a user to the stand-in, signed as the app signs it; the decrypted answer. */
	protected static String call(String phone, String module, String params) {
		return GetDataFromServer.getAesStringFromServer("https://app-server.example/memory/" + module + "?phone=" + phone
				+ "&security=" + MyAppSecurityUtil.createSecurityKey(phone) + "&" + params);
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

	protected static void grantLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
	}

	// ---- time ----

	/** Runs the main looper for about ms milliseconds, while the app's worker threads answer. */
	protected static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Runs the main looper until the condition holds; fails after SLOW_MACHINE_MARGIN times ms milliseconds. Every
	 * wait of the tests for something to happen goes through here.
	 */
	protected static void waitFor(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms * SLOW_MACHINE_MARGIN;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
		}
	}

	/** 10 ms of the main looper's clock, and as much real time for the worker threads. */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// ---- screens and dialogs ----

	protected static boolean shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last, now. */
	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The dialog shown last, once the app lets the next one open (MyApplication.isShowingDialog, 333 ms). */
	protected static Dialog latestDialog() {
		idle(400);
		return dialog();
	}

	protected static void click(Dialog dialog, int id) {
		View view = dialog.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + dialog.getContext().getResources().getResourceEntryName(id));
		}
		view.performClick();
		idle(50);
	}

	/** Clicks a view of a dialog or a view tree and runs the main looper. */
	protected static void tap(View view) {
		if (view == null) {
			throw new AssertionError("no such view");
		}
		view.performClick();
		idle(50);
	}

	/** A finger's short touch on the middle of the view, then the app's wait for a second tap. */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(600);
	}

	protected static void type(View edit, String s) {
		((TextView) edit).setText(s);
	}

	protected static View in(Dialog dialog, int id) {
		return dialog.getWindow().getDecorView().findViewById(id);
	}

	/** The view of that id in the newest showing dialog that has one, else null. */
	protected static View view(int id) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View found = dialogs.get(i).isShowing() ? dialogs.get(i).findViewById(id) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static View waitForView(int id) {
		waitFor("view " + app().getResources().getResourceEntryName(id), () -> view(id) != null, 5000);
		return view(id);
	}

	/** Closes every dialog that shows, as the back key does one by one. */
	protected static void closeDialogs() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		idle(400);
	}

	// ---- texts ----

	/** The first view under root that shows the text (or, with a trailing "…", text that starts so). */
	protected static View withText(View root, String text) {
		String shown = root instanceof TextView ? ((TextView) root).getText().toString() : null;
		if (shown != null && (shown.equals(text) || text.endsWith("…") && shown.startsWith(text.replace("…", "")))) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static View withText(Dialog dialog, String text) {
		return withText(dialog.getWindow().getDecorView(), text);
	}

	/** The view showing the text in the newest showing dialog that has one, else null. */
	protected static View withText(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View found = dialogs.get(i).isShowing() ? withText(dialogs.get(i), text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view under root showing this text (an option of a sheet), or the nearest parent that takes taps. */
	protected static void clickText(View root, String text) {
		clickShowing(root == null ? null : withText(root, text), text);
	}

	protected static void clickText(Dialog dialog, String text) {
		clickText(dialog.getWindow().getDecorView(), text);
	}

	/** Taps the text shown in the newest showing dialog that shows it. */
	protected static void clickText(String text) {
		clickShowing(withText(text), text);
	}

	private static void clickShowing(View view, String text) {
		while (view != null && !view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		if (view == null) {
			throw new AssertionError("no option " + text);
		}
		view.performClick();
		idle(100);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** All the text that a view and its children show. */
	protected static String text(View root) {
		StringBuilder all = new StringBuilder(root instanceof TextView ? ((TextView) root).getText() + "\n" : "");
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.append(text(((ViewGroup) root).getChildAt(i)));
		}
		return all.toString();
	}

	/** The text of the latest MyToastUtil toast, "" when none. */
	protected static String toast() {
		return ShadowToast.getLatestToast() == null ? "" : text(ShadowToast.getLatestToast().getView(), R.id.txt_toast);
	}

	// ---- lists and views ----

	/** The row view of a list at a position, made by its adapter. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The laid-out row of a list at a position, scrolled into sight. */
	protected static View shownRow(ListView list, int position) {
		list.setSelection(position);
		waitFor("row " + position, () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null, 2000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	// ---- the phone's camera and media ----

	/** What the camera writes: a blue photo, with a dark line of "writing" when asked. */
	protected static void writePhoto(File file, boolean writing) throws Exception {
		Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(60, 120, 200));
		if (writing) {
			new Canvas(photo).drawRect(100, 380, 500, 420, new Paint());
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * The camera that the activity just started: a photo taken into the pictures file it asked for (named so), once
	 * the app lets the next dialog open, and the camera's answer back to the activity.
	 */
	protected static void cameraReturns(Activity activity, String fileName, boolean writing) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		writePhoto(new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName), writing);
		idle(400);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** A white picture with dark lines of "writing" across it, saved as a JPEG file. */
	protected static File picture(String name, int w, int h, int lines) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		Paint ink = new Paint();
		ink.setColor(Color.BLACK);
		for (int i = 0; i < lines; i++) {
			canvas.drawRect(w / 10, h * (2 * i + 1) / (2 * lines + 1), w * 8 / 10, h * (2 * i + 1) / (2 * lines + 1) + h / 20, ink);
		}
		File file = new File(app().getExternalFilesDir(null), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** A clip of 3 s in the app's files whose frames show blue, as the phone's player and frame reader give it. */
	protected static File videoClip() throws Exception {
		File clip = new File(app().getExternalFilesDir(null), "clip.mp4");
		Files.write(clip.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		Bitmap frame = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.BLUE);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, frame);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		return clip;
	}

	/** The phone's media store, empty, as the album reads it, and the app allowed to read and write it. */
	protected static void emptyMediaStore() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
				Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Media.items.clear();
		Media.written.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Puts a file into the phone's media store; its MediaStore id. */
	protected static long addToAlbum(File file, String mime) {
		Media.items.add(new Object[] {(long) Media.items.size() + 1, file, mime});
		return Media.items.size();
	}

	/** The album showing now: its first list, once count pictures show. */
	protected static ListView albumList(Dialog album, int count) {
		ListView list = (ListView) album.findViewById(R.id.dialog_album_listview);
		waitFor("the album's pictures", () -> list.getChildCount() > 0 && count <= 3 * list.getAdapter().getCount()
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.item_album_img0)).getDrawable() != null, 5000);
		return list;
	}

	/** The album's video tab, and its first video opened once its cover came, the player given its surface. */
	protected static Dialog openFirstVideo(Dialog album) {
		click(album, R.id.dialog_album_title_top_btn2);
		ListView videos = (ListView) album.findViewById(R.id.dialog_video_listview);
		waitFor("the video's cover", () -> videos.getChildCount() > 0
				&& ((ImageView) videos.getChildAt(0).findViewById(R.id.item_album_img0)).getDrawable() != null, 5000);
		videos.getChildAt(0).findViewById(R.id.item_album_img0).performClick();
		Dialog video = latestDialog();
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.video_surface_view);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return video;
	}

	/** Robolectric has no getFrameAtIndex: frame i of a video is the frame the test added at i/30 s. */
	@Implements(MediaMetadataRetriever.class)
	public static class VideoFrames extends ShadowMediaMetadataRetriever {
		@Implementation
		protected Bitmap getFrameAtIndex(int frameIndex, MediaMetadataRetriever.BitmapParams params) {
			return getFrameAtTime(frameIndex * 1000000L / 30, MediaMetadataRetriever.OPTION_CLOSEST);
		}
	}

	/** The phone's media store as the album reads it (pictures, gifs, videos by id), and the files the app writes to it. */
	public static class Media extends TestProvider {
		public static final List<Object[]> items = new ArrayList<Object[]>();
		public static final Map<Uri, File> written = new LinkedHashMap<Uri, File>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			boolean videos = uri.toString().contains("video");
			String one = uri.getLastPathSegment().matches("\\d+") ? uri.getLastPathSegment() : null;
			projection = projection == null ? new String[] {"_id", "_data"} : projection;
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = items.size() - 1; i >= 0; i--) {
				Object[] item = items.get(i);
				String mime = (String) item[2];
				if (videos != mime.startsWith("video") || args != null && !Arrays.asList(args).contains(mime)
						|| selection != null && selection.contains("_id<") || one != null && !one.equals("" + item[0])) {
					continue;
				}
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					row[c] = projection[c].equals("_id") ? item[0] : projection[c].equals("_data")
							? ((File) item[1]).getPath() : projection[c].equals("duration") ? 3000 : 1700000000000L;
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			if (written.containsKey(uri)) {
				return ParcelFileDescriptor.open(written.get(uri), ParcelFileDescriptor.parseMode(mode));
			}
			long id = ContentUris.parseId(uri);
			if (id < 1 || id > items.size()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open((File) items.get((int) id - 1)[1], ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			Uri added = ContentUris.withAppendedId(uri, 1000 + written.size());
			written.put(added, new File(getContext().getCacheDir(), "written" + written.size()));
			return added;
		}
	}

	/** A provider of the phone that a test stands in for: it deletes and updates nothing. */
	public abstract static class TestProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
