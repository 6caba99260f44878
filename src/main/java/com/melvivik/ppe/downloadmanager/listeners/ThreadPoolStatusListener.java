package com.melvivik.ppe.downloadmanager.listeners;

import com.melvivik.ppe.downloadmanager.executer.DownloadThreadPoolExecutor;

//Callback that is triggered whenever the thread pool is ready for shutdown
public interface ThreadPoolStatusListener {

    /**
     * Hands over the executor that is ready to be shut down, so the receiver can act on that pool.
     */
    void onShutDownPool(DownloadThreadPoolExecutor downloadThreadPoolExecutor);

}
