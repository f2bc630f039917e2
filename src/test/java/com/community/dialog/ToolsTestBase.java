package com.community.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfDocument;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvitro.memory.CommunityActivity;
import com.melvitro.memory.FilmActivity;
import com.melvitro.memory.JobTestBase;
import com.melvitro.memory.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/** The tools' tests: a user logged in on the main screen, a back camera, and the phone's media as the album reads it. */
@Config(shadows = {ToolsTestBase.PdfPages.class, ToolsTestBase.Recorder.class, ToolsTestBase.Frames.class,
		ToolsTestBase.CameraDevice.class, ToolsTestBase.CaptureSession.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ToolsTestBase extends JobTestBase {

	protected CommunityActivity activity;
	/** The phone of the user logged in. */
	protected String me;

	@Before
	public void startLoggedIn() throws Exception {
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		grantLocation();
		emptyMediaStore();
		addBackCamera();
		me = login("13800000009");
		activity = startMain();
	}

	/** The phone's back camera, as Robolectric's camera service offers it: 1920x1440 JPEG pictures, 1280x960 video. */
	private static void addBackCamera() {
		CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
		shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
		shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
		shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
				StreamConfigurationMapBuilder.newBuilder()
						.addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB, JPEG */, new Size(1920, 1440))
						.addOutputSize(0x22 /* IMPLEMENTATION_DEFINED, preview and video */, new Size(1280, 960)).build());
		shadowOf((CameraManager) app().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
	}

	/** Opens the film editor as the tools menu does; its first loads are still to run. */
	protected FilmActivity startFilm() {
		activity.intentToFilm3Activity();
		return Robolectric.buildActivity(FilmActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** Opens the first picture of the album showing now, and confirms it in the big picture's view once it loaded. */
	protected static void pickFirstPicture() {
		ListView list = albumList(dialog(), 1);
		list.getChildAt(0).findViewById(R.id.item_album_img0).performClick();
		waitFor("the big picture", () -> showing(R.id.chat_img_dialog_confirm) != null && ((BitmapDrawable) ((ImageView)
				showing(R.id.chat_img_dialog_confirm).findViewById(R.id.chat_img_dialog_item_img)).getDrawable())
						.getBitmap().getWidth() > 200, 5000);
		click(showing(R.id.chat_img_dialog_confirm), R.id.chat_img_dialog_confirm);
	}

	/** A finger drawn across the middle of the dialog's picture, as its editors take strokes on their whole view. */
	protected static void stroke(Dialog dialog, int pictureId) {
		View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		View picture = dialog.findViewById(pictureId);
		int[] at = new int[2];
		picture.getLocationOnScreen(at);
		float x = at[0] + picture.getWidth() / 4f, y = at[1] + picture.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			idle(30);
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE,
					x + i * picture.getWidth() / 20f, y + i * picture.getHeight() / 20f, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP,
				x + picture.getWidth() / 2f, y + picture.getHeight() / 2f, 0));
		idle(300);
	}

	/** The showing dialog that holds this view, null when none does. */
	protected static Dialog showing(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Android's PdfDocument draws its pages natively, which Robolectric lacks: here each page is a picture, and the
	 * document a PDF of one JPEG image a page.
	 */
	@Implements(PdfDocument.class)
	public static class PdfPages {
		private final List<Bitmap> pages = new ArrayList<Bitmap>();

		@Implementation
		protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
			Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
			pages.add(page);
			Constructor<PdfDocument.Page> constructor =
					PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
			constructor.setAccessible(true);
			return constructor.newInstance(new Canvas(page), info);
		}

		@Implementation
		protected void finishPage(PdfDocument.Page page) {
		}

		@Implementation
		protected void writeTo(OutputStream out) throws IOException {
			ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			List<Integer> offsets = new ArrayList<Integer>();
			StringBuilder kids = new StringBuilder();
			for (int i = 0; i < pages.size(); i++) {
				kids.append(3 + 3 * i).append(" 0 R ");
			}
			write(pdf, "%PDF-1.4\n");
			object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>");
			object(pdf, offsets, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
			for (int i = 0; i < pages.size(); i++) {
				Bitmap page = pages.get(i);
				int w = page.getWidth(), h = page.getHeight(), first = 3 + 3 * i;
				object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents "
						+ (first + 1) + " 0 R /Resources << /XObject << /P " + (first + 2) + " 0 R >> >> >>");
				String draw = "q " + w + " 0 0 " + h + " 0 0 cm /P Do Q";
				object(pdf, offsets, "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream");
				ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
				page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				offsets.add(pdf.size());
				write(pdf, offsets.size() + " 0 obj\n<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
						+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size()
						+ " >>\nstream\n");
				jpeg.writeTo(pdf);
				write(pdf, "\nendstream\nendobj\n");
			}
			int xref = pdf.size();
			write(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
			for (int offset : offsets) {
				write(pdf, String.format("%010d 00000 n \n", offset));
			}
			write(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
			pdf.writeTo(out);
		}

		private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String body) {
			offsets.add(pdf.size());
			write(pdf, offsets.size() + " 0 obj\n" + body + "\nendobj\n");
		}

		private static void write(ByteArrayOutputStream pdf, String text) {
			byte[] bytes = text.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			pdf.write(bytes, 0, bytes.length);
		}
	}

	/** The phone's video encoder: the clip the recorder stops with is a file of 3 s whose frames show a gray picture. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		private String path;

		@Override
		@Implementation
		protected void setOutputFile(String path) {
			super.setOutputFile(path);
			this.path = path;
		}

		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(path)) {
				out.write(new byte[4096]);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
			Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.GRAY);
			ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
		}
	}

	/** The phone's media frames by index too (Robolectric's retriever gives them by time). */
	@Implements(MediaMetadataRetriever.class)
	public static class Frames extends ShadowMediaMetadataRetriever {
		@Implementation
		protected Bitmap getFrameAtIndex(int index, MediaMetadataRetriever.BitmapParams params) {
			return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		}
	}

	/** Android's camera takes a null handler for the thread's own looper; Robolectric's camera needs one given. */
	@Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
	public static class CameraDevice extends ShadowCameraDeviceImpl {
		@Override
		@Implementation
		protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
				Handler handler) throws CameraAccessException {
			super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
		}
	}

	/** A capture session stops its requests as Android's does; Robolectric's lacks these two. */
	@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
	public static class CaptureSession extends ShadowCameraCaptureSessionImpl {
		@Implementation
		protected void stopRepeating() {
		}

		@Implementation
		protected void abortCaptures() {
		}
	}
}
