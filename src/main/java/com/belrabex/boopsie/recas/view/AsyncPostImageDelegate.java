package com.belrabex.boopsie.recas.view;

import android.graphics.Bitmap;

/**
 * Receives the records of a batch image post, then its end.
 */
public interface AsyncPostImageDelegate {
	void asyncPostImageReady(String sUrl, Bitmap img);

	/**
	 * sUrl names the same image as the earlier key sRedirect.
	 */
	void asyncPostImageReady(String sUrl, String sRedirect);

	void asyncPostFinished(boolean bStatus);
}
