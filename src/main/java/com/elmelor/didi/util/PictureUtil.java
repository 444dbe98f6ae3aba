/*
 * Collects picture helpers. Folders under GongYi on external storage hold photos, wallpapers and
 * avatars, and each is created the first time it is asked for. There are also helpers for
 * decoding, for the media scanner and for temporary files. getSaveDir backs every folder getter,
 * so each call also makes sure its folder exists. The sound recorder writes into the same GongYi
 * tree.
 */
package com.elmelor.didi.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.elmelor.didi.activities.MainActivity;

import java.io.File;

/**
 * Where the app keeps its pictures on external storage, and helpers for picture files.
 */
public class PictureUtil {

	private static final String APP_DIR = "GongYi";

	/** A reduced bitmap of the file, decoded the way MainActivity does it. */
	public static Bitmap getSmallBitmap(String filePath) {
		// Delegates to MainActivity, so any change there changes every caller here as well.
		return MainActivity.getSmallBitmap(filePath);
	}

	/** Lets the media scanner add the picture to the gallery. */
	public static void galleryAddPic(Context context, String path) {
		// The scan broadcast makes the file appear in gallery apps without waiting for a full
		// media scan.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/** Deletes the file the camera was to write, when it is there. */
	public static void deleteTempFile(String path) {
		// A null path or a missing file is ignored.
		if (path == null)
			return;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/** Folder for photos taken for upload. */
	public static File getPicSaveFile() {
		return getSaveDir("pic");
	}

	/** Folder for wallpapers. */
	public static File getWallSaveFile() {
		return getSaveDir("wall");
	}

	/** The wallpaper folder's path, ending in a separator. */
	public static String getWallSaveFileDir() {
		// The result looks like <external storage>/GongYi/wall/, so callers can append a file name
		// directly.
		return getWallSaveFile().getAbsolutePath() + File.separator;
	}

	/** Folder for avatar photos. */
	public static File getTouxiangSaveFile() {
		return getSaveDir("touxiang");
	}

	private static File getSaveDir(String name) {
		// The name pic gives <external storage>/GongYi/pic.
		File dir = new File(Environment.getExternalStorageDirectory(), APP_DIR + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
