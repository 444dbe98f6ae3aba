/*
 * Static helpers: a check that external storage is mounted, and reading a whole stream into a byte
 * array.
 */
package com.elmelor.didi.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File and stream helpers.
 */
public class FileUtil {

	/** True when external storage is mounted and writable. */
	public static boolean isSDExsists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] getBytesFromIS(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream. Only count bytes are copied, because the
			// last chunk may fill less than the 4096-byte buffer.
			while ((count = is.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
		} finally {
			// The stream is closed even when a read throws, and the exception still reaches the
			// caller.
			is.close();
		}
		return bos.toByteArray();
	}
}
