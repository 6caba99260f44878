/*
 * Holds the DownloadManagerContext in a static field that initalize sets and getContext returns;
 * it is null until initalize runs.
 */
package com.melvivik.ppe.downloadmanager;

import java.util.List;

import okhttp3.Interceptor;

public class DownloadManagerModule {

    private static DownloadManagerContext sContext;

    /**
     * Only calls made while sContext is null take effect, so once a context is stored later calls
     * do nothing. The context is stored before migrateInProgressToInterrupt is called, so that
     * call can already read it.
     */
    public static void initalize(DownloadManagerContext context) {
        if (sContext == null) {
            sContext = context;
            DownloadManager.INSTANCE.getDownloadHelper().migrateInProgressToInterrupt();
        }
    }

    public static DownloadManagerContext getContext() {
        return sContext;
    }

    protected List<Interceptor> getInterceptors(){
        return null;
    }

    protected List<Interceptor> getNetworkInterceptors(String url){
        return null;
    }

}
