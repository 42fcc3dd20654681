package com.belrabex.boopsie.recas.view;

/**
 * Answers whether an image is already held, by any of its URLs.
 */
public interface ImageCacheDelegate {
	AsyncImage isImageCached(String sUrl);
}
