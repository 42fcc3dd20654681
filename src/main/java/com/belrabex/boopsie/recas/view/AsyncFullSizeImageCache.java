package com.belrabex.boopsie.recas.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrabex.boopsie.recas.BoopsieApplication;
import com.belrabex.boopsie.recas.Graphics.DecorNode;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The app-wide cache of full-size decor images, and the bounded image caches of the list.
 */
public class AsyncFullSizeImageCache {
	private static final int CI_GENERIC_CACHE_SIZE = 32;

	private BoopsieApplication mApp;
	private Vector<AsyncImage> mCache = new Vector<AsyncImage>();
	private Vector<AsyncImage> mDownloaded = new Vector<AsyncImage>();
	private Vector<String> mPending = new Vector<String>();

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

	/**
	 * Downloads the image once, in the background, then has the list redraw what shows it: the
	 * divider for uiType 6, the cells for 4, else the whole table.
	 */
	public void addUrl(final String sUrl, final int uiType) {
		synchronized (mPending) {
			if (mPending.contains(sUrl))
				return;
			mPending.addElement(sUrl);
		}
		new Thread() {
			public void run() {
				try {
					HttpResponse resp = new DefaultHttpClient().execute(new HttpGet(sUrl));
					byte[] ab = EntityUtils.toByteArray(resp.getEntity());
					Bitmap img = BitmapFactory.decodeByteArray(ab, 0, ab.length);
					if (resp.getStatusLine().getStatusCode() == 200 && img != null) {
						addToGenericCache(mDownloaded, new AsyncImage(sUrl, img));
						CMenuAdapter cm = mApp.getCMenuAdapter();
						if (uiType == DecorNode.DECORNODE_TYPE_SEPARATOR)
							cm.invalidateSeparator();
						else if (uiType == DecorNode.DECORNODE_TYPE_CELL)
							cm.invalidateCells();
						else
							cm.invalidateTable();
					}
				} catch (IOException e) {
				}
			}
		}.start();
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
