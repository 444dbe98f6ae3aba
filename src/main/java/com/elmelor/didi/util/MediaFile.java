/*
 * Decides whether a path names an image by its extension, compared without regard to case against
 * a fixed list.
 */
package com.elmelor.didi.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Media types told by file extension.
 */
public class MediaFile {

	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png",
			"gif", "bmp", "wbmp", "webp");

	public static boolean isImageFileType(String path) {
		if (path == null)
			return false;
		int dot = path.lastIndexOf('.');
		if (dot < 0)
			return false;
		// Takes the text after the last dot and lower-cases it in Locale.US, so the result doesn't
		// depend on the device language. photo.JPG gives jpg; a path ending in a dot gives the
		// empty string and false.
		return IMAGE_EXTENSIONS.contains(path.substring(dot + 1).toLowerCase(Locale.US));
	}
}
