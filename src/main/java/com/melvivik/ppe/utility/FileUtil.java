package com.melvivik.ppe.utility;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file, or the directory with everything under it.
     */
    public static void removeDirectory(File file) {
        // null for a plain file or an unreadable directory. Children go first because a non-empty
        // directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                removeDirectory(child);
            }
        }
        file.delete();
    }

    public interface DeleteDownloadCallback {
        void onDeleteDownload();
    }
}
