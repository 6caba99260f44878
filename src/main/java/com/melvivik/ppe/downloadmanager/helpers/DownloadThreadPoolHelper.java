/*
 * Spreads download tasks over a stack of DownloadThreadPoolExecutor instances. Each task goes to
 * the top executor until its task count reaches CORE_POOL_SIZE; after that a new executor is
 * pushed and takes the task. Executors are only pushed here, never popped, so filled ones stay on
 * the stack below the current one.
 */
package com.melvivik.ppe.downloadmanager.helpers;

import com.melvivik.ppe.downloadmanager.DownloadConstants;
import com.melvivik.ppe.downloadmanager.executer.DownloadThreadPoolExecutor;
import com.melvivik.ppe.downloadmanager.listeners.ThreadPoolStatusListener;
import com.melvivik.ppe.downloadmanager.tasks.DownloadTask;

import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DownloadThreadPoolHelper {

    private Stack<DownloadThreadPoolExecutor> mPoolStack = new Stack<>();

    /**
     * The full check and the push are separate steps, so callers such as DownloadHelper decide
     * which thread calls this.
     */
    public void addTask(DownloadTask task){

        if(!isCurrentPoolIsFull()){
            getCurrentThreadPool().addDownloadTask(task);
        }else{
            DownloadThreadPoolExecutor poolExecutor = createNewThreadPool();
            mPoolStack.push(poolExecutor);
            poolExecutor.addDownloadTask(task);
        }
    }

    private DownloadThreadPoolExecutor createNewThreadPool() {
        // The queue has no capacity limit, so the executor queues extra tasks rather than
        // rejecting them.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        DownloadThreadPoolExecutor poolExecutor = new DownloadThreadPoolExecutor(
                DownloadConstants.CORE_POOL_SIZE, DownloadConstants.MAXIMUM_POOL_SIZE,
                DownloadConstants.KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, queue);
        // Shutdown notifications are currently ignored
        poolExecutor.setStatusListener(new ThreadPoolStatusListener() {
            @Override
            public void onShutDownPool(DownloadThreadPoolExecutor poolExecutor) {

            }
        });
        return poolExecutor;
    }

    /**
     * Returns null on an empty stack; addTask calls it only after isCurrentPoolIsFull has returned
     * false, so the stack is not empty there.
     */
    private DownloadThreadPoolExecutor getCurrentThreadPool(){
        if(!isStackEmpty()){
            return mPoolStack.peek();
        }
        return null;
    }


    private boolean isCurrentPoolIsFull() {
        // An empty stack counts as full, so the first task always creates the first executor.
        return (isStackEmpty()||(mPoolStack.peek().getTaskCount() >= DownloadConstants.CORE_POOL_SIZE ));
    }

    private boolean isStackEmpty(){
        return mPoolStack == null||mPoolStack.empty();
    }
}
