package com.bellarix.UI.server.cache;

import com.bellarix.UI.util.Logger;

import java.util.concurrent.BlockingQueue;

/**
 * Worker thread that executes queued tasks.
 */
public class TaskWorker extends Thread {

    /**
     * The queue of request to service.
     */
    private final BlockingQueue<TaskBase> queue;

    /** Used for telling the dispatcher to keep processing. */
    private volatile boolean stopRequested = false;

    /**
     * Creates a new worker with the given queue. It won't be started until
     * start() is called.
     *
     * @param queue
     *            The queue of TaskBases to service.
     */
    public TaskWorker(BlockingQueue<TaskBase> queue) {
        this.queue = queue;
    }

    /** Forces this worker to exit its processing loop. */
    public void requestStop() {
        stopRequested = true;
        interrupt();
    }

    @Override
    public void run() {
        // Background priority keeps task work from competing with the UI thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            TaskBase task;
            try {
                // Blocks until a task arrives; an interrupt ends the loop only after requestStop,
                // otherwise it waits again.
                task = queue.take();
            } catch (InterruptedException e) {
                if (stopRequested) {
                    break;
                } else {
                    continue;
                }
            }
            try {
            	// Done tasks are skipped; exceptions are logged so one task cannot end the worker
            	// thread.
            	if(!task.isDone())task.execute();
            } catch (Exception e) {
                Logger.error("Unhandled exception %s",e.toString());
            }
        }
    }
}
