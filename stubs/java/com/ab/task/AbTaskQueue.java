/* Stand-in for the AndBase library's AbTaskQueue (com.ab), which can't be had here; see the class comment. */
package com.ab.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Stand-in for AndBase's (com.ab) task queue. Items run one at a time on a single Looper worker
 * thread: get() there (an exception is caught), then update() on the main looper; the next
 * item's get() waits until that update() has run. execute() may be called from any thread.
 */
public class AbTaskQueue {

	private static AbTaskQueue instance;

	private final Handler worker;

	private AbTaskQueue() {
		HandlerThread thread = new HandlerThread("AbTaskQueue");
		thread.setDaemon(true);
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null) {
			instance = new AbTaskQueue();
		}
		return instance;
	}

	public void execute(final AbTaskItem item) {
		if (item == null) {
			return;
		}
		worker.post(new Runnable() {
			@Override
			public void run() {
				final AbTaskListener listener = item.listener;
				if (listener == null) {
					return;
				}
				try {
					listener.get();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				final CountDownLatch done = new CountDownLatch(1);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.update();
						} finally {
							done.countDown();
						}
					}
				});
				try {
					// Bounded, so a dropped update() (a main looper reset) cannot stall the queue for good.
					done.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
	}
}
