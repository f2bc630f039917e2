package com.melvitro.memory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.community.other.AuthCodeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command (mvn -B -q test -Dtest=StartProgram [-Dmemory.phone=<11 digits>]): the stand-in
 * backend on 127.0.0.1, the launcher activity as the program starts it, logged in through the login screen first
 * when memory.phone is given; prints the screen that shows and writes a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartProgram extends JobTestBase {

	@Test
	public void start() throws Exception {
		String phone = System.getProperty("memory.phone", "");
		System.out.println("stand-in backend: " + backend.address());
		Activity activity = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			activity = Robolectric.buildActivity(CommunityLoginActivity.class, next).setup().get();
			idle(2500);
			if (!phone.isEmpty()) {
				CommunityLoginActivity screen = StartTest.agree((CommunityLoginActivity) activity);
				System.out.println("code request: " + StartTest.requestCode(screen, phone));
				next = StartTest.enterCode(screen, backend.start.lastCode(phone));
				activity = Robolectric.buildActivity(CommunityActivity.class, next).setup().get();
				idle(1500);
			}
		}
		Dialog dialog = dialog();
		boolean dialogShown = dialog != null && dialog.isShowing();
		String account = AuthCodeHelper.getLoginPhone(app());
		System.out.println("screen: " + activity.getClass().getName() + ", logged in: " + (account.isEmpty() ? "nobody" : account));
		System.out.println("texts: " + visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>()));
		if (dialogShown) {
			System.out.println("dialog over it: " + visibleTexts(dialog.getWindow().getDecorView(), new ArrayList<String>()));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawNow(root, canvas);
		if (dialogShown) {
			// The dialog's content where its window's gravity puts it, over the screen (dimmed if the window asks).
			View sheet = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
			WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
			int gravity = attributes.gravity & Gravity.VERTICAL_GRAVITY_MASK;
			if ((attributes.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor((int) (attributes.dimAmount * 255) << 24);
			}
			canvas.translate(0, gravity == Gravity.BOTTOM ? root.getHeight() - sheet.getHeight()
					: gravity == Gravity.TOP ? 0 : (root.getHeight() - sheet.getHeight()) / 2);
			drawNow(sheet, canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	/** Draws a window's views at the looper's current time, so that view animations show where they are now. */
	private static void drawNow(View view, Canvas canvas) {
		ReflectionHelpers.setField(ReflectionHelpers.getField(view, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		view.draw(canvas);
	}

	private static List<String> visibleTexts(View view, List<String> texts) {
		if (!view.isShown() || texts.size() >= 12) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
