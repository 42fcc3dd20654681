package com.belrabex.boopsie.recas.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One batch image post to the image service. The answer holds a record per key: "key\n", then
 * "n\n" and n bytes of image, or "=earlier key\n" for an image the batch has already sent. Each
 * record, then the end, reaches the delegate on the UI thread, unless the download was aborted.
 */
public class AsyncPostImage {
	private final String mService;
	private final String mBody;
	private final AsyncPostImageDelegate mDelegate;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mAborted = false;

	public AsyncPostImage(String sService, String sBody, AsyncPostImageDelegate delegate) {
		mService = sService;
		mBody = sBody;
		mDelegate = delegate;
	}

	public void downloadImages(HttpPostThread thread) {
		thread.addTask(new Runnable() {
			public void run() {
				boolean bOk = false;
				try {
					HttpPost post = new HttpPost(mService);
					post.setEntity(new StringEntity(mBody));
					post.setHeader("Content-Type", "application/x-www-form-urlencoded");
					HttpResponse resp = new DefaultHttpClient().execute(post);
					InputStream is = resp.getEntity().getContent();
					if (resp.getStatusLine().getStatusCode() == 200) {
						readRecords(new DataInputStream(is));
						bOk = true;
					}
					is.close();
				} catch (IOException e) {
				}
				final boolean bStatus = bOk;
				deliver(new Runnable() {
					public void run() {
						mDelegate.asyncPostFinished(bStatus);
					}
				});
			}
		});
	}

	/**
	 * Stops delivery of the records and the end that have not reached the delegate yet.
	 */
	public void abortDownload() {
		mAborted = true;
	}

	private void readRecords(DataInputStream is) throws IOException {
		String sKey;
		while (!mAborted && (sKey = readLine(is)) != null) {
			final String sUrl = sKey;
			String sVal = readLine(is);
			if (sVal == null)
				break;
			if (sVal.startsWith("=")) {
				final String sRedirect = sVal.substring(1);
				deliver(new Runnable() {
					public void run() {
						mDelegate.asyncPostImageReady(sUrl, sRedirect);
					}
				});
			} else {
				byte[] ab = new byte[Integer.parseInt(sVal.trim())];
				is.readFully(ab);
				final Bitmap img = BitmapFactory.decodeByteArray(ab, 0, ab.length);
				if (img != null) {
					deliver(new Runnable() {
						public void run() {
							mDelegate.asyncPostImageReady(sUrl, img);
						}
					});
				}
			}
		}
	}

	private void deliver(final Runnable r) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mAborted)
					r.run();
			}
		});
	}

	/**
	 * A line without its LF, read as UTF-8; null at the end of the stream.
	 */
	private static String readLine(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		while ((c = is.read()) != -1 && c != '\n')
			bos.write(c);
		if (c == -1 && bos.size() == 0)
			return null;
		return bos.toString("UTF-8");
	}
}
