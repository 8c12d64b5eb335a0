package com.android.foundation.executor;

import android.os.Handler;
import android.os.Looper;

import com.android.foundation.entity.AndroidDeviceFile;
import com.android.foundation.filepicker.helper.FileTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app's background file work on one worker thread, one task after another.
 */
public final class FNExecutorProvider {

	private static final FNExecutorProvider INSTANCE = new FNExecutorProvider();

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final AtomicInteger pending = new AtomicInteger();

	private FNExecutorProvider() {
	}

	public static FNExecutorProvider instance() {
		return INSTANCE;
	}

	/**
	 * Call on the main thread: the task's work runs on the worker, its result comes back here.
	 */
	public void executeAsyncTask(FileTask task) {
		pending.incrementAndGet();
		task.onStart();
		Handler main = new Handler(Looper.getMainLooper());
		worker.execute(() -> {
			ArrayList<? extends AndroidDeviceFile> files = task.run();
			main.post(() -> {
				try {
					task.onComplete(files);
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Tasks started whose result has not been delivered yet. */
	public int pendingTasks() {
		return pending.get();
	}
}
