package com.melvivik.ppe.downloadmanager.executer;

import com.melvivik.ppe.downloadmanager.listeners.ThreadPoolStatusListener;
import com.melvivik.ppe.downloadmanager.tasks.DownloadTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread pool that notifies a listener once it appears to have drained every submitted task.
 */
public class DownloadThreadPoolExecutor extends ThreadPoolExecutor {

    private ThreadPoolStatusListener mStatusListener;
    private final AtomicLong mFinishedTaskCount = new AtomicLong();

    public DownloadThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public void setStatusListener(ThreadPoolStatusListener statusListener) {
        this.mStatusListener = statusListener;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // The pool counts a task as completed only after afterExecute returns, so tasks finishing
        // together on two threads would each see the other as unfinished. Each finished task is
        // counted here at once instead, and the one that brings the count to the number of
        // submitted tasks is the last outstanding task.
        if (mFinishedTaskCount.incrementAndGet() == getTaskCount()) {
            if (mStatusListener != null) {
                mStatusListener.onShutDownPool(this);
            }
        }
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    /**
     * Tasks go to the work queue given to the constructor once all core threads are busy.
     */
    public void addDownloadTask(final DownloadTask downloadTask) {
        execute(downloadTask);
    }

}
