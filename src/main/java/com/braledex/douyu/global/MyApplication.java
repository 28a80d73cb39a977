/*
 * Prepares services for the whole process at startup: a cache directory on storage, the Universal
 * Image Loader singleton and the Baidu map SDK. The order matters: cacheDir is assigned before
 * initImageLoader runs, because the disc cache is built on that directory. getDisplayImageOption
 * supplies per-image display settings to callers of the loader.
 */
package com.braledex.douyu.global;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class MyApplication extends Application {
	public static File cacheDir;

	@Override
	public void onCreate() {
		// Set first because initImageLoader reads cacheDir for its disc cache; a call to
		// initImageLoader before this point would build the cache on null.
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				"douyu/Cache");

		initImageLoader(getApplicationContext());
		SDKInitializer.initialize(this);

		super.onCreate();
	}

	/**
	 * Runs 5 loader threads in FIFO order, with a 2 MB weak-reference memory cache and a disc
	 * cache capped at 50 MB and 100 files.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCache(new WeakMemoryCache())
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 10 * 1000, 30 * 1000)) // connectTimeout (10 s), readTimeout (30 s)
				.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds a new options object on each call. RGB_565 stores 2 bytes per pixel instead of 4, and
	 * a fade duration of 0 ms shows images without a visible fade.
	 */
	public static DisplayImageOptions getDisplayImageOption() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.decodingOptions(new BitmapFactory.Options())
				.displayer(new FadeInBitmapDisplayer(0)).build();
	}
}
