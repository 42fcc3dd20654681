package com.belrabex.boopsie.recas.view;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * An image and every URL (or batch key) that names it. requestedWidth and requestedHeight are the
 * box it was scaled for, 0 when it was not scaled.
 */
public class AsyncImage {
	public Bitmap image;
	public int requestedWidth;
	public int requestedHeight;
	private Vector<String> _urls = new Vector<String>();

	public AsyncImage(String sUrl, Bitmap img) {
		this(sUrl, img, 0, 0);
	}

	public AsyncImage(String sUrl, Bitmap img, int width, int height) {
		_urls.addElement(sUrl);
		image = img;
		requestedWidth = width;
		requestedHeight = height;
	}

	public boolean contains(String sUrl) {
		return _urls.contains(sUrl);
	}

	public void addUrl(String sUrl) {
		if (!_urls.contains(sUrl))
			_urls.addElement(sUrl);
	}

	/**
	 * True while the image has not arrived yet.
	 */
	public boolean getWorkInProgress() {
		return image == null;
	}
}
