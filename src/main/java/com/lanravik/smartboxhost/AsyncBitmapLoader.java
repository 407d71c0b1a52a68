/*
 * A single shared loader that fetches an image by URL through Universal Image Loader, with memory
 * and disk caching. It passes the bitmap, the target view and the caller's tag to a callback. It
 * never sets the bitmap on the view itself; what happens to the image is left to the callback.
 */
package com.lanravik.smartboxhost;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads a network image in the background (Universal Image Loader, cached in memory and on disk)
 * and hands it to the callback on the main thread.
 */
public class AsyncBitmapLoader {

	/**
	 * Created lazily in the synchronized getInstance, so every caller shares one instance and one
	 * set of display options.
	 */
	private static AsyncBitmapLoader mInstance;
	private DisplayImageOptions mOptions;

	public interface ImageLoaderCallback {
		/**
		 * @param tag the tag given to loadImg, handed back unchanged
		 */
		void refresh(ImageView imageView, Bitmap bitmap, String tag);
	}

	private AsyncBitmapLoader() {
		// Built once, so every load uses the same caching options.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static synchronized AsyncBitmapLoader getInstance() {
		if (mInstance == null) {
			mInstance = new AsyncBitmapLoader();
		}
		return mInstance;
	}

	/**
	 * @param url image address; nothing happens for null
	 * @param imageView the view handed to the callback
	 * @param callback called once the image is loaded; not called when loading fails
	 * @param tag handed back to the callback
	 * @param bFlag every caller passes false; it changes nothing here
	 */
	public void loadImg(String url, final ImageView imageView, final ImageLoaderCallback callback,
			final String tag, boolean bFlag) {
		if (url == null) {
			return;
		}
		// ImageLoader must already be initialised, which ProxyApplication does in onCreate.
		// loadImage only fetches the image; it does not bind it to any view.
		ImageLoader.getInstance().loadImage(url, mOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// A completed load that yields a null bitmap is dropped silently, the same as a
				// failure.
				if (loadedImage != null) {
					callback.refresh(imageView, loadedImage, tag);
				}
			}
		});
	}
}
