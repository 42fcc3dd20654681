package com.belrabex.boopsie.recas.view;

/**
 * Told when an image is ready to be shown.
 */
public interface AsyncImageDelegate {
	void asyncImageReady(AsyncImage asyncImage);
}
