/*
 * Holds two static tables that map display rotation constants to degree values, and builds a
 * timestamped .mp4 path inside a temp folder under the app's external files directory.
 */
package com.gallabex.camera;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.Surface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraUtil {
    /**
     * Both tables step down 90 degrees per quarter turn of the display, and each inverse entry is
     * the default entry plus 180 modulo 360; for example, ROTATION_90 gives 0 here and 180 in the
     * inverse table.
     */
    public static final SparseIntArray DEFAULT_ORIENTATIONS_MAP = new SparseIntArray();
    public static final SparseIntArray INVERSE_ORIENTATIONS_MAP = new SparseIntArray();

    public static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    public static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;

    static {
        DEFAULT_ORIENTATIONS_MAP.append(Surface.ROTATION_0, 90);  // 0
        DEFAULT_ORIENTATIONS_MAP.append(Surface.ROTATION_90, 0);  // 1
        DEFAULT_ORIENTATIONS_MAP.append(Surface.ROTATION_180, 270); // 2
        DEFAULT_ORIENTATIONS_MAP.append(Surface.ROTATION_270, 180);    // 3
        INVERSE_ORIENTATIONS_MAP.append(Surface.ROTATION_0, 270);
        INVERSE_ORIENTATIONS_MAP.append(Surface.ROTATION_90, 180);
        INVERSE_ORIENTATIONS_MAP.append(Surface.ROTATION_180, 90);
        INVERSE_ORIENTATIONS_MAP.append(Surface.ROTATION_270, 0);
    }

    /**
     * Creates the folder if it is missing, then names the file by the current time to the second,
     * so two calls in the same second return the same path; the file itself is not created.
     */
    public static File getVideoFile(Activity activity) {
        File directory = new File(activity.getExternalFilesDir(null)+"/.memory/community/temp/");
        if (!directory.exists())
            directory.mkdirs();
        return new File(directory, new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".mp4");
    }
}
