package com.belrabex.boopsie.recas.view;

/**
 * One batch image post to the image service.
 */
public class AsyncPostImage {

	public AsyncPostImage(String sService, String sBody, AsyncPostImageDelegate delegate) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void downloadImages(HttpPostThread thread) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void abortDownload() {
		throw new UnsupportedOperationException("issue 5");
	}
}
