/*
 * Keeps one lazily created OperationTask whose single-thread executor runs submitted Runnables one
 * at a time, in submission order, on a thread other than the caller's; getInstance is
 * synchronized, so concurrent first calls still make only one.
 */
package com.lantafen.newlandimpl.optimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务: runs device operations one after another on a background thread, off the UI thread.
 */
public class OperationTask {
	private static OperationTask operationTask;
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	private OperationTask() {
	}

	public static synchronized OperationTask getInstance() {
		if (operationTask == null) {
			operationTask = new OperationTask();
		}
		return operationTask;
	}

	public void start(Runnable runnable) {
		executor.execute(runnable);
	}
}
