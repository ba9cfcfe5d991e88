/*
 * Background thread that shares a pending list with other code, locking on that list while
 * scanning it, and hands due tasks to a blocking ready queue.
 */
package com.bellarix.UI.server.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;

/**
 * Every ten seconds moves the first pending task whose retry time has come
 * into the ready queue.
 */

public class DelayQueueWorker extends Thread {
    private volatile boolean quit = false;

    private final ArrayList<TaskBase> pending;

    private final BlockingQueue<TaskBase> readyQueue;

    public DelayQueueWorker(ArrayList<TaskBase> pending, BlockingQueue<TaskBase> readyQueue) {
        this.pending = pending;
        this.readyQueue = readyQueue;
    }

    /**
     * quit is set before interrupting, so the catch block sees it and run returns; an interrupt
     * from anywhere else is absorbed and the loop starts again.
     */
    public void shutdown() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {

            try {
                while (true) {
                    Thread.sleep(10 * 1000);

                    TaskBase task = null;
                    long now = System.currentTimeMillis();
                    synchronized (pending) {
                        Iterator<TaskBase> iter = pending.iterator();
                        while (iter.hasNext()) {
                            task = iter.next();
                            if (task.retryTime <= now) {
                                iter.remove();
                                break;
                            }
                        }
                    }

                    // When no pending task is due, task still holds the last element scanned, so
                    // retryTime is checked again before putting; put may block until the queue has
                    // room.
                    if (task != null && task.retryTime <= now) {
                        readyQueue.put(task);
                    }
                }
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
            }

        }
    }

}
