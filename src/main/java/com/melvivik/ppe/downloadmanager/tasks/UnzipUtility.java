package com.melvivik.ppe.downloadmanager.tasks;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This utility extracts files and directories of a standard zip file to
 * a destination directory.
 */
public class UnzipUtility {

    /**
     * IOExceptions from the extraction are printed here and thrown on to the caller. The class is
     * locked while it runs, so a removal of downloaded folders, which takes the same lock, cannot
     * meet an extraction that is still writing files there.
     */
    public static synchronized void unzip(String zipFilePath, String destDirectory) throws IOException {
        File destDir = new File(destDirectory);
        try {
            unzipFile(zipFilePath, destDir);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        }
    }

    /**
     * Unzipping the zip file 'zipFile' into the directory 'targetDir'.
     * The zip file is deleted afterwards.
     *
     * @throws IOException
     */
    public static void unzipFile(String zipFile, File targetDir) throws IOException {
        // The zip file is deleted in the finally block, so it is removed whether extraction
        // succeeds or fails.
        File file = new File(zipFile);
        ZipInputStream zipStream = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(file)));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry zipEntry;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                File localFile = new File(targetDir, zipEntry.getName());
                // Skip entries whose path escapes the target directory
                if (!localFile.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                File directory;
                if (zipEntry.isDirectory()) {
                    directory = localFile;
                } else {
                    directory = localFile.getParentFile();
                }
                // The entry's directory is created before it is written. If that fails, extraction
                // stops with FileNotFoundException.
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            directory.getAbsolutePath());
                }
                if (zipEntry.isDirectory()) {
                    continue;
                }
                FileOutputStream fileOutputStream = new FileOutputStream(localFile);
                try {
                    int count;
                    // read returns only the bytes of the current entry and gives -1 at the end of
                    // that entry, not at the end of the archive.
                    while ((count = zipStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                } finally {
                    fileOutputStream.close();
                }
            }
        } finally {
            zipStream.close();
            new File(zipFile).delete();
        }
    }
}
