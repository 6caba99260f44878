/*
 * Static helpers that turn a DownloadTaskBuilder into a DownloadStatusEntity and build paths under
 * DownloadConstants.DOWNLOAD_DIR, creating a folder's directory along the way.
 */
package com.melvivik.ppe.downloadmanager;

import android.text.TextUtils;

import com.melvivik.ppe.downloadmanager.persistancedatabase.DownloadStatusEntity;

import java.io.File;

public class Utils {

    /**
     * Locks on the Utils class, so concurrent conversions run one at a time; a null builder yields
     * null.
     */
    public static synchronized DownloadStatusEntity convertTaskToEntity(DownloadTaskBuilder taskBuilder) {

        if (taskBuilder != null) {
            DownloadStatusEntity downloadStatusEntity = new DownloadStatusEntity();
            downloadStatusEntity.downloadUrl = taskBuilder.getUrl();
            downloadStatusEntity.downloadStatus = taskBuilder.getDownloadStatus();
            downloadStatusEntity.createdTimestamp = taskBuilder.getCreatedTimeStamp();
            downloadStatusEntity.seteTag(taskBuilder.getETag());
            downloadStatusEntity.groupId = taskBuilder.getGroupId();
            downloadStatusEntity.folderName = taskBuilder.getFolderName();
            downloadStatusEntity.localFilePath = taskBuilder.getFileName();
            downloadStatusEntity.totalSize = taskBuilder.getActualFileSize();
            downloadStatusEntity.downloadedSize = taskBuilder.getDownloadedSize();
            downloadStatusEntity.contentID = taskBuilder.getContentId();
            return downloadStatusEntity;
        }

        return null;
    }

    /**
     * fileName is appended right after folderName with no separator: folder "a" with file "/x"
     * gives DOWNLOAD_DIR/a/x, but file "x" gives DOWNLOAD_DIR/ax. mkdirs also creates missing
     * parent directories, and its result is not checked.
     */
    public static String getAbsoluteFilePath(String folderName, String fileName) {
        String absoluteUrl;

        if (!TextUtils.isEmpty(folderName)) {
            File f = new File(DownloadConstants.DOWNLOAD_DIR + "/" + folderName);
            if (!f.exists()) {
                f.mkdirs();
            }
            absoluteUrl = DownloadConstants.DOWNLOAD_DIR + "/" + folderName + fileName;

        } else {
            absoluteUrl = DownloadConstants.DOWNLOAD_DIR + fileName;
        }

        return absoluteUrl;
    }

    /**
     * A null or empty folderName returns DOWNLOAD_DIR itself. mkdir creates only the last level,
     * so for "a/b" with no "a" nothing is created, yet the path is still returned.
     */
    public static String getDirectoryPath(String folderName) {
        String absoluteUrl;

        if (!TextUtils.isEmpty(folderName)) {
            File f = new File(DownloadConstants.DOWNLOAD_DIR + "/" + folderName);
            if (!f.exists()) {
                f.mkdir();
            }
            absoluteUrl = DownloadConstants.DOWNLOAD_DIR + "/" + folderName;

        } else {
            absoluteUrl = DownloadConstants.DOWNLOAD_DIR;
        }

        return absoluteUrl;
    }
}
