/*
 * Supplies names and places for cached image files: a key from the URL's hash, a cache folder made
 * on demand, and a fixed age after which a file is fetched again.
 */
package com.elmelor.didi.util;

import android.content.Context;

import java.io.File;

/**
 * The file cache ImageDownloader keeps downloaded images in: one file per URL in the app's cache
 * folder, fetched again once older than the recheck age.
 */
public class ImageCache {

	private static final String CACHE_DIR = "ImageCache";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. The L makes the arithmetic long.
	 */
	private static final long CACHE_RECHECK_AGE_MS = 24L * 60 * 60 * 1000;

	/** A file name for the URL, the same for the same URL. */
	public static String getCacheKeyForUrl(String url) {
		// String.hashCode is the same across runs, so the same URL always maps to the same file.
		// Negative hashes give names that start with a minus sign.
		return String.valueOf(url.hashCode());
	}

	public static File getCacheDirectory(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static long getCacheRecheckAgeInMs() {
		return CACHE_RECHECK_AGE_MS;
	}
}
