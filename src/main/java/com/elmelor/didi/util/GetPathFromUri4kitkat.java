/*
 * Resolves a picked URI to a file system path by trying three cases in turn. A file URI gives its
 * path directly. A media documents URI is mapped to a MediaStore content URI by its type and id.
 * Any other content URI is queried as it is. getDataColumn reads the DATA column of the first row,
 * and every failure ends in IllegalArgumentException rather than null, so callers must catch it.
 */
package com.elmelor.didi.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a URI the gallery returns: file URIs, content URIs and, since KitKat, the
 * media documents the picker hands out.
 */
public class GetPathFromUri4kitkat {

	/**
	 * Throws IllegalArgumentException when no file path can be found for the URI.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// This is checked before the plain content scheme, because document URIs are content URIs
		// too and need their id mapped first.
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// The document id is "type:id", e.g. "image:42".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			// Any type other than video or audio falls back to images.
			Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			// The id image:42 becomes the images content URI with 42 appended. A non-numeric id
			// throws NumberFormatException, which is itself an IllegalArgumentException.
			return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri);
		}
		throw new IllegalArgumentException("no file path for " + uri);
	}

	private static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		// A null cursor means the provider gave no answer to the query.
		if (cursor == null) {
			throw new IllegalArgumentException("no file path for " + uri);
		}
		try {
			if (!cursor.moveToFirst()) {
				throw new IllegalArgumentException("no file path for " + uri);
			}
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent. The
			// finally closes the cursor on every path.
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
		} finally {
			cursor.close();
		}
	}
}
