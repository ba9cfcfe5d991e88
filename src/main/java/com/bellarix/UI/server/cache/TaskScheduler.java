package com.bellarix.UI.server.cache;

import com.bellarix.UI.server.LocalDatabase;
import com.bellarix.UI.util.DeviceInfo;

import java.util.Random;

public class TaskScheduler {
	
	static boolean networkOn;
	static boolean wifiOn;

	private static volatile TaskQueue queue;
	private static final int randomOffset = new Random().nextInt(1000);
	private static long lastTaskId;

	public static synchronized long nextTaskId() {
        long timestamp = System.currentTimeMillis();
		// Rounds down to the second and adds the offset, e.g. t=5,432,789 ms and offset 250 give
		// -5,432,250. A task made in the same second as the one before gets the id below that
		// one's, so every id is new and newer tasks still have smaller ids.
		timestamp = -(timestamp - timestamp % 1000 + randomOffset);
		lastTaskId = Math.min(timestamp, lastTaskId - 1);
        return lastTaskId;
	}

	public static void stop() {
		synchronized (TaskScheduler.class) {
			if (queue != null) queue.stop();
			queue = null;
		}
	}

	public static void start(long uid) {

		if (uid <= 0) {
			stop();
		} else {
			synchronized (TaskScheduler.class) {
				// An existing queue of the same user is kept; one of another is stopped.
				if (!(uid <= 0) && (queue == null || queue.uid != uid)) {
					if (queue != null) queue.stop();
					queue = new TaskQueue(uid);
					queue.start();
				}
			}
			refreshNetwork();
		}
	}
	
	/**
	 * 当网络重新恢复或者软件重新登陆仍然有错误的任务，返回状态设置为STATUS_PENDING, 重试次数设置0（重头开始重试）
	 */
	public static void resetTasks() {

        for (TaskBase task : LocalDatabase.getInstance().listActiveTasks()) {
            // Every unfinished active task, failed ones included, restarts as pending with zero
            // retries; add skips ids already active.
            if (task.status != TaskBase.STATUS_FINISHED) {
                task.status = TaskBase.STATUS_PENDING;
                task.retryCount = 0;
                resubmit(task);
            }
        }
	}

	public static void refreshNetwork() {
		networkOn = DeviceInfo.isNetworkAvailable();
		wifiOn = DeviceInfo.isWifiConnected();
		// Tasks are reset only while a queue exists and some network is up.
		if (queue != null && (networkOn || wifiOn)) {
			resetTasks();
		}
	}

	public static void resume(TaskBase task) {
		if (queue != null) queue.resubmit(task);
	}
	
	public static void resubmit(TaskBase task) {
		if (queue != null) queue.add(task);
	}
	
	public static void scheduleRetry(TaskBase task) {
		if (queue != null) queue.scheduleRetry(task);
	}

	public static void finish(TaskBase task) {
		if (queue != null) queue.finish(task);
	}
}
