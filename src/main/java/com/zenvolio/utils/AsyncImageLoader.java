package com.zenvolio.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads images on worker threads and keeps them in a soft cache keyed by url. The callback runs
 * on the main thread, and only for an image that loaded.
 */
public class AsyncImageLoader {

	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached image, or null after starting its download.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		new Thread() {
			@Override
			public void run() {
				InputStream is = HttpUtils.getInputStreamFromUrl(imageUrl);
				final Drawable drawable = is == null ? null : Drawable.createFromStream(is, "src");
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageCallback.imageLoaded(drawable, imageUrl);
						}
					});
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
