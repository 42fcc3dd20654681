package com.belrabex.boopsie.recas.view;

import android.graphics.Bitmap;

import com.belrabex.boopsie.recas.BoopsieApplication;

import java.util.Vector;

/**
 * The app-wide cache of full-size decor images, and the bounded image caches of the list.
 */
public class AsyncFullSizeImageCache {
	private static final int CI_GENERIC_CACHE_SIZE = 32;

	private BoopsieApplication mApp;
	private Vector<AsyncImage> mCache = new Vector<AsyncImage>();
	private Vector<AsyncImage> mDownloaded = new Vector<AsyncImage>();

	public AsyncFullSizeImageCache(BoopsieApplication app) {
		mApp = app;
	}

	public AsyncImage isImageCached(String sUrl) {
		return isImageCachedGeneric(mCache, sUrl);
	}

	public void addToCache(String sUrl, Bitmap img) {
		addToGenericCache(mCache, new AsyncImage(sUrl, img));
	}

	/**
	 * An image that addUrl has downloaded, or null.
	 */
	public AsyncImage getImageForUrl(String sUrl) {
		return isImageCachedGeneric(mDownloaded, sUrl);
	}

	public void addUrl(String sUrl, int uiType) {
		throw new UnsupportedOperationException("issue 5");
	}

	/**
	 * Adds the image once; past the bound the oldest goes.
	 */
	public static void addToGenericCache(Vector<AsyncImage> vCache, AsyncImage asyncImage) {
		synchronized (vCache) {
			if (!vCache.contains(asyncImage)) {
				vCache.addElement(asyncImage);
				while (vCache.size() > CI_GENERIC_CACHE_SIZE)
					vCache.removeElementAt(0);
			}
		}
	}

	/**
	 * The image that answers to sUrl by any of its URLs, or null.
	 */
	public static AsyncImage isImageCachedGeneric(Vector<AsyncImage> vCache, String sUrl) {
		synchronized (vCache) {
			for (int i = 0; i < vCache.size(); i++) {
				if (vCache.elementAt(i).contains(sUrl))
					return vCache.elementAt(i);
			}
		}
		return null;
	}
}
