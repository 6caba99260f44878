package com.melvivik.ppe.downloadmanager.executer;

import com.melvivik.ppe.downloadmanager.listeners.ThreadPoolStatusListener;
import com.melvivik.ppe.downloadmanager.tasks.DownloadTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that notifies a listener once it appears to have drained every submitted task.
 */
public class DownloadThreadPoolExecutor extends ThreadPoolExecutor {

    private ThreadPoolStatusListener mStatusListener;

    public DownloadThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public void setStatusListener(ThreadPoolStatusListener statusListener) {
        this.mStatusListener = statusListener;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // getTaskCount still includes the task that has just finished, so subtracting one and
        // comparing with the completed count detects the last outstanding task. Both counts are
        // approximate while other threads run, so the callback may fire more than once or not at
        // all.
        if ((getTaskCount() - 1) == getCompletedTaskCount()) {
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
    public void addDownloadTask(final DownloadTask downloadTaskBuilder) {
        execute(downloadTaskBuilder);
    }

}
