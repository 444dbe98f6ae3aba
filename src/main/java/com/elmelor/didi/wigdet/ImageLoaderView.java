/*
 * ImageView that loads its picture from a URI through the Universal Image Loader. Each constructor
 * configures the process-wide ImageLoader singleton with a disc cache under the app's own cache
 * directory. displayImage shows a placeholder resource straight away and then starts an
 * asynchronous load. mUri remembers the last requested URI so the same request is not started
 * twice, and the loading listener clears it when that load fails or is cancelled.
 */
package com.elmelor.didi.wigdet;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImageLoaderView extends ImageView {

	/**
	 * Last URI passed to displayImage; null when nothing was requested or the last load failed or
	 * was cancelled.
	 */
	String mUri;
	ImageLoader mImageLoader;
	private File cacheDir;
	private ImageLoaderConfiguration config;
	private final String directoryName = "BeeNews";

	public ImageLoaderView(Context context) {
		super(context);
		// getInstance returns one shared loader, so every ImageLoaderView and any other caller use
		// the same loader and disc cache.
		mImageLoader = ImageLoader.getInstance();
		cacheDir = StorageUtils.getOwnCacheDirectory(context,directoryName + "/CacheTemp2");
		// Five loader threads at priority NORM_PRIORITY - 2 (3), one cached size per image in
		// memory, and an unlimited disc cache whose file names come from URI hash codes.
		config = new ImageLoaderConfiguration.Builder(context)
		        .threadPoolSize(5)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .discCache(new UnlimitedDiscCache(cacheDir))
		        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		        .build();
		mImageLoader.init(config);
	}

	public ImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mImageLoader = ImageLoader.getInstance();
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				directoryName + "/CacheTemp2");
		config = new ImageLoaderConfiguration.Builder(context)
		        .threadPoolSize(5)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .discCache(new UnlimitedDiscCache(cacheDir))
		        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		        .build();
		mImageLoader.init(config);
	}

	public ImageLoaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mImageLoader = ImageLoader.getInstance();
		cacheDir = StorageUtils.getOwnCacheDirectory(context,directoryName + "/CacheTemp2");
		config = new ImageLoaderConfiguration.Builder(context)
		        .threadPoolSize(5)
		        .threadPriority(Thread.NORM_PRIORITY - 2)
		        .denyCacheImageMultipleSizesInMemory()
		        .discCache(new UnlimitedDiscCache(cacheDir))
		        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
		        .build();
		        
		mImageLoader.init(config);
	}

	public void displayImage(final String uri, int defaultImgResId) {
		displayImage(mImageLoader, uri, defaultImgResId);
	}

	/**
	 * The loader is a parameter, so callers can pass their own instance; the two-argument overload
	 * uses the shared one.
	 */
	public void displayImage(ImageLoader imageLoader, final String uri, int defaultImgResId) {
		if (TextUtils.isEmpty(uri))
			return;
		// A repeat of the last requested URI is skipped, so rebinding the same row does not
		// reload. mUri is cleared on failure or cancel of its own load, so the same URI can be
		// retried.
		if (mUri != null && mUri.equals(uri))
			return;
		mUri = uri;
		// The default resource is set before the load starts, so a recycled view does not keep
		// showing its previous picture while the new one loads.
		setImageResource(defaultImgResId);
		imageLoader.displayImage(uri, this,new DisplayImageOptions.Builder().cacheOnDisc(true).displayer(new SimpleBitmapDisplayer()).build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// mUri is cleared only if it still holds this request's URI, so a late failure of
				// an old load does not wipe out a newer request.
				if (uri.equals(mUri))
					mUri = null;
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				if (uri.equals(mUri))
					mUri = null;
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
		});
	}

}
