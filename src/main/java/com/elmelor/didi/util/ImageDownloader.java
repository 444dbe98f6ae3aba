/*
 * Loads remote images in two separate ways. An instance sets up the shared Universal Image Loader
 * singleton with a disc cache and a stub drawable, and displayImage hands URLs to it. The static
 * methods fetch raw bytes over Apache HttpClient instead: processRequest serves a cache file named
 * by an ImageCache key while it is young enough, and get downloads the image into that same file.
 * Bytes2Bimap turns those bytes into a Bitmap.
 */
package com.elmelor.didi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImageDownloader {
	private ImageLoader imageLoader;
	/**
	 * Drawable resource id shown as the stub while an image loads.
	 */
	private int mIdDrawable;

	private DisplayImageOptions options;
	private ImageLoaderConfiguration config;

	private File cacheDir;
	private final String directoryName = "GongYi";

	public ImageDownloader(Context context, int idDrawableDef) {
		// The disc cache lives in "GongYi/CacheTemp2" inside the app's own cache directory, as
		// StorageUtils resolves it.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, directoryName + "/CacheTemp2");
		mIdDrawable = idDrawableDef;
		imageLoader = ImageLoader.getInstance();

		// Create global configuration and initialize the loader
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(5).threadPriority(Thread.MIN_PRIORITY + 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		// init configures the process-wide singleton, so these settings apply to every
		// ImageLoader.getInstance() user, displayImage included.
		imageLoader.init(config);

		// The stub shows until the image arrives; cacheOnDisc stores downloads in cacheDir.
		options = new DisplayImageOptions.Builder()
				.showStubImage(mIdDrawable).cacheOnDisc().build();
	}

	/**
	 * Returns cached bytes when the cache file exists and is fresh, else downloads. A stale file
	 * is deleted and fetched again. Read failures return null.
	 */
	public static byte[] processRequest(String url, Context context) {
		FileInputStream fis = null;
		byte[] bitmap = null;
		// The key comes from the same ImageCache call that get uses, so both methods read and
		// write the same file.
		String tmp = ImageCache.getCacheKeyForUrl(url);
		// Check for local cache
		File cacheFile = new File(ImageCache.getCacheDirectory(context), tmp);
		if (cacheFile.exists()) {
			Log.e("LiAnPing", "===cacheFile.toString():" + cacheFile.toString());

			try {
				// Check if the file is too old and must be redownloaded
				Date now = new Date();
				// For example, with a recheck age of one hour and a file written 90 minutes ago,
				// the file is deleted and get's result is returned as it stands; finally still
				// runs, but fis is still null then.
				if (now.getTime() - cacheFile.lastModified() > ImageCache
						.getCacheRecheckAgeInMs()) {
					cacheFile.delete();
					return get(url, context);
				}

				// Load bitmap
				fis = new FileInputStream(cacheFile);

				// Reads the whole file into memory.
				bitmap = FileUtil.getBytesFromIS(fis);

				if (bitmap == null) {
					throw new Exception("Could not create bitmap from image "
							+ url.toString());
				}
			} catch (Exception e) {
				System.out.println("e:" + e.getMessage());
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioe) {
						System.out.println("ioe:" + ioe.getMessage());
					}
				}
			}
		} else {
			// This needs to fetch the image.
			bitmap = get(url, context);
		}
		// Log here is the project's wrapper, which prints nothing while its LOG flag is false.
		Log.e("LiAnPing", "==========bitmap.length:" + (bitmap == null ? 0 : bitmap.length));
		return bitmap;
	}

	/**
	 * Streams the response body into the cache file, then reads the file back. Returns null on
	 * I/O, security or null-pointer failure, and null when the response has no entity or is not
	 * a 200. Only a whole download stays in the cache.
	 */
	public static byte[] get(String url, Context context) {
		byte[] bt = null;
		InputStream in = null;
		// The same 4096 bytes size both the read chunk and the BufferedOutputStream.
		int BUFFER = 4096;

		ByteArrayOutputStream bos = null;
		File cacheFile = null;
		HttpClient hc = null;
		BufferedOutputStream dest = null;
		try {
			// http client
			HttpParams params = new BasicHttpParams();
			// Sixty seconds for both connecting and each socket read; a timeout surfaces as an
			// InterruptedIOException and makes the method return null.
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			hc = new DefaultHttpClient(params);

			String mUserAgent = "Mozilla/5.0(iPad; U; CPU iPhone OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B314 Safari/531.21.10";
			HttpGet get = new HttpGet(url);
			get.addHeader("User-Agent", mUserAgent);

			HttpResponse response = hc.execute(get);

			HttpEntity entity = response.getEntity();
			int status = response.getStatusLine().getStatusCode();

			// Only a 200 answer carries the image; an error page is neither cached nor returned.
			if (entity != null && status == HttpStatus.SC_OK) {
				InputStream is = entity.getContent();
				String tmp = ImageCache.getCacheKeyForUrl(url);
				cacheFile = new File(ImageCache.getCacheDirectory(context), tmp);
				// FileOutputStream truncates an existing file, so a leftover partial file is
				// overwritten.
				if (!cacheFile.exists()) {
					cacheFile.createNewFile();
				}

				Log.e("LiAnPing", "get===cacheFile.toString():"
						+ cacheFile.toString());
				int count = -1;

				byte data[] = new byte[BUFFER];

				FileOutputStream fos = new FileOutputStream(cacheFile);

				dest = new BufferedOutputStream(fos,
						BUFFER);

				// For a 10000-byte body the reads return 4096, 4096 and 1808 bytes, then -1.
				while ((count = is.read(data, 0, BUFFER)) != -1) {
					dest.write(data, 0, count);
				}
				// Flushing and closing before the read-back ensures the file holds every byte.
				dest.flush();
				dest.close();

				// bt is set only after the full copy, so the finally block deletes the file only
				// when an earlier step threw.
				bt = FileUtil.getBytesFromIS(new FileInputStream(cacheFile));

				is.close();
				// Consuming the entity releases the connection before the client shuts down.
				entity.consumeContent();
			}
		} catch (SecurityException se) {
			System.out.println("se:" + se.getMessage());
			return null;
		} catch (InterruptedIOException ie) {
			// This catch must come before IOException because InterruptedIOException is its
			// subclass.
			System.out.println("iro:" + ie.getMessage());
			return null;
		} catch (IOException e) {
			System.out.println("ioe:" + e.getMessage());
			return null;
		} catch (NullPointerException e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();

				if (bos != null)
					bos.close();

				if (dest != null)
					dest.close();
			} catch (IOException ioe) {
				// empty
			}
			// A download that broke off leaves no cache file to be read later as the image.
			if (bt == null && cacheFile != null)
				cacheFile.delete();
			// Each call builds its own client, so its connections are shut down here.
			if (hc != null)
				hc.getConnectionManager().shutdown();
		}

		return bt;
	}

	public void displayImage(ImageView imageView, String imageURI,
			final ProgressBar spinner) {
		Log.e("LiAnPing", "=======displayImage image url:" + imageURI);
		Log.e("LiAnPing", "==========imageURI:" + imageURI);
		// The view is filled by the singleton with the stub and disc options; the listener only
		// logs.
		ImageLoader.getInstance().displayImage(imageURI, imageView, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Log.e("LiAnPing", "==========onLoadingCancelled:");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						Log.e("LiAnPing", "==========onLoadingComplete:");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Log.e("LiAnPing", "==========onLoadingFailed:");
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						Log.e("LiAnPing", "==========onLoadingStarted:");
					}
				});

	}

	/**
	 * An empty array gives null, and a null array throws; decodeByteArray also returns null for
	 * bytes that are not an image.
	 */
	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}
}
