package com.my.other;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class AlbumUtil {
	/**
	 * The file path of a picture picked from the album: a file Uri gives its own path, a media Uri
	 * (or a media document) the path the media store keeps. Null when none can be found.
	 */
	public static String getImagePath(Activity activity, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(activity, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// A media document id is "image:<id>".
			String id = DocumentsContract.getDocumentId(uri);
			return getImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					MediaStore.Images.Media._ID + "=?", new String[] { id.substring(id.indexOf(':') + 1) });
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}
}
