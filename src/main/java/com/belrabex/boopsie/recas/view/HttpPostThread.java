/*
 * Runs queued tasks on one daemon thread, one at a time and in the order addTask queued them,
 * waiting on the queue while it is empty.
 */
package com.belrabex.boopsie.recas.view;

import java.util.Vector;

/**
 * A worker thread that runs queued posts one at a time, in order.
 */
public class HttpPostThread extends Thread {
	private final Vector<Runnable> mQueue = new Vector<Runnable>();

	public HttpPostThread() {
		setDaemon(true);
	}

	public void addTask(Runnable task) {
		synchronized (mQueue) {
			mQueue.addElement(task);
			mQueue.notifyAll();
		}
	}

	@Override
	public void run() {
		while (true) {
			Runnable task;
			synchronized (mQueue) {
				while (mQueue.isEmpty()) {
					try {
						mQueue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				// The task is taken under the lock but run outside it, so addTask does not block
				// during a long post.
				task = mQueue.remove(0);
			}
			try {
				task.run();
			} catch (RuntimeException e) {
			}
		}
	}
}
