/*
 * Per-user task pipeline in which worker threads take tasks from a priority queue ordered by
 * TaskBase.compareTo, while retried tasks wait in a list that the DelayQueueWorker is given along
 * with that queue. The activeIds set tracks which tasks the queue owns: add enqueues only an id
 * not already present, resubmit and scheduleRetry ignore ids no longer present, and finish removes
 * the id. start must run before any task is processed.
 */
package com.bellarix.UI.server.cache;

import com.bellarix.UI.util.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;

public class TaskQueue {

	public long uid;
	private final Set<Long> activeIds = new HashSet<Long>();
	//存储retry的任务
	private final ArrayList<TaskBase> retryList = new ArrayList<TaskBase>();
	 //存储待执行的任务
	private final PriorityBlockingQueue<TaskBase> pendingQueue =  new PriorityBlockingQueue<TaskBase>();
	//执行任务的工作线程
	private TaskWorker[] workers;
	private DelayQueueWorker dispatcher;
	private static final int DEFAULT_WORKERS = 2;

	public TaskQueue(int threadPoolSize) {
		workers = new TaskWorker[threadPoolSize];
	}

	public TaskQueue(long uid) {
		this(DEFAULT_WORKERS);
		this.uid = uid;
	}

	public void start() {
		// Stopping first means a second start replaces the previous threads instead of running
		// alongside them.
		stop();

		dispatcher = new DelayQueueWorker(retryList, pendingQueue);
		dispatcher.start();

		for (int i = 0; i < workers.length; i++) {
			TaskWorker worker = new TaskWorker(pendingQueue);
			workers[i] = worker;
			worker.start();
		}
	}

	public void stop() {
		if (dispatcher != null) dispatcher.shutdown();
		for (int i = 0; i < workers.length; i++) {
			if (workers[i] != null) {
				workers[i].requestStop();
			}
		}
	}

	//新增task
	TaskBase add(TaskBase task) {
        boolean inserted;
        synchronized (activeIds) {
        	inserted = activeIds.add(task.id);
        }
        if (inserted) {
            pendingQueue.add(task);
        }

        return task;
    }
	
	//把task转为pending状态
	void resubmit(TaskBase task) {
        synchronized (activeIds) {
            if (!activeIds.contains(task.id)) return;
        }
        pendingQueue.add(task);
	}
	
	//把task转为retry状态
	void scheduleRetry(TaskBase task) {
        synchronized (activeIds) {
            if (!activeIds.contains(task.id)) return;
        }
        synchronized (retryList) {
        	Logger.debug(Thread.currentThread().getName()+ " retry:" + this.toString());
        	retryList.add(task);
        }
	}
		
	//task执行完成，从队列中删除该task
	void finish(TaskBase task) {
		// Only a cancelled task is pulled out of the retry list here. Entries left in the pending
		// queue stay there, and workers skip them because isDone is true.
		if (task.status == TaskBase.STATUS_CANCELLED) {
			synchronized (retryList) {
				Iterator<TaskBase> it = retryList.iterator();
				while(it.hasNext()) {
					TaskBase t = it.next();
					if (t.id.equals(task.id)) {
						it.remove();
						break;
					}
				}
			}
		}
        synchronized (activeIds) {
        	activeIds.remove(task.id);
        }
	}
	
}
