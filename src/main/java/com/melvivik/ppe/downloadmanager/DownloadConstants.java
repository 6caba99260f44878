/*
 * Collects fixed settings shared by the download code: thread-pool sizing, priorities and byte
 * thresholds, integer status and error codes, and the root download directory. DOWNLOAD_DIR is
 * computed when this class is initialized, from DownloadManagerModule.getContext().
 * DownloadManagerModule.initalize must therefore run before the first access that initializes this
 * class, or the null context makes initialization fail.
 */
package com.melvivik.ppe.downloadmanager;

import com.melvivik.ppe.environment.PPEEnvironmentProvider;

public class DownloadConstants {


    /**
     * Core and maximum sizes are equal, so a ThreadPoolExecutor given both keeps a fixed number of
     * threads, one per available processor.
     */
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    public static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE;
    public static final int KEEP_ALIVE_TIME = 10;
    public static final int LOW_PRIORITY = 2;
    public static final int HIGH_PRIORITY = 1;
    /**
     * 1 * 1024 is 1024 bytes; MAX_BYTE_COUNT below is 5 * 1024 = 5120 bytes.
     */
    public static final int LOW_PRIORITY_BYTE_COUNT = 1 * 1024;
    public static final int BYTE_PRIORITY = 2;

    public static final int NOT_YET_STARTED = 101;
    public static final int DOWNLOAD_STARTED = 102;
    public static final int DOWNLOAD_INPROGRESS = 104;
    public static final int DOWNLOAD_COMPLETED = 106;
    public static final int DOWNLOAD_INTERRUPTED = 108;
    public static final int DOWNLOAD_CANCELED = 110;

    public static final int DOWNLOAD_DELETE_START=112;
    public static final int DOWNLOAD_DELETE_COMPLETE=114;
    public static final int DOWNLOAD_DELETE_INPROGRESS=116;
    public static final int DOWNLOAD_DELETE_INTERRUPT=118;

    public static final int SLEEP_PRIORITY = 1;
    public static final long MAX_SLEEP_TIME = 30;

    public static final int ERROR_404 = 404;

    public static final int NETWORK_INTERRUPTED = 119;

    public static final int MAX_BYTE_COUNT = 5 * 1024;
    public static final int MEMORY_INTERRUPTED = 120;

    /**
     * Not final, and built by plain concatenation: the environment's download path is appended
     * directly to the files directory's absolute path, and Utils adds "/" only before a folder
     * name.
     */
    public static String DOWNLOAD_DIR = DownloadManagerModule.getContext().getApplicationContext().getFilesDir().getAbsolutePath() +
            PPEEnvironmentProvider.Companion.sharedInstance().getDownloadPath();


    public enum EXCEPTION {
        URL_NOT_VALID(1101),
        FILE_WRITE_EXCEPTION(1103),
        NETWORK_FAILURE(1104),
        NOT_SUPPORT_DOWNLOAD(1105),
        FILE_OVERRIDE(1106),
        API_FAILS(1107),
        DB_DELETION_EXCEPTION(1108),
        FILE_DELETION_EXCEPTION(1110),
        APP_KILL_EXCEPTION(1112),
        CONTENT_LENGTH_EXCEPTION(1114),
        INSUFFICIENT_MEMORY(1116),
        OFFLINE_ERROR(1117),
        MEMORY_ERROR(1118);

        int errorCode;

        EXCEPTION(int code) {
            this.errorCode = code;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
