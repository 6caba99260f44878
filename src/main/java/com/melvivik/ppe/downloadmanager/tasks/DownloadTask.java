/*
 * Downloads one file from the builder's URL with OkHttp into a local path, reports start,
 * progress, completion, interruption (with an error code) or cancellation to a
 * DownloadTaskListener, then queues extraction of that file on a single-thread executor shared by
 * all tasks. run checks the URL, downloadInitiate sends start and zero progress, and downloadFile
 * requests the body, checks free space, may delete old files from the download folder, and writes
 * the body in chunks. Failures go to publishCallbacksOnException, which may call downloadFile
 * again, bounded by one retry counter per task. cancelTask sets a flag that the write loop and
 * each publish helper except publishCancelledCallback check.
 */
package com.melvivik.ppe.downloadmanager.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.melvivik.ppe.downloadmanager.ClientBuilderHelper;
import com.melvivik.ppe.downloadmanager.DownloadConstants;
import com.melvivik.ppe.downloadmanager.DownloadManagerModule;
import com.melvivik.ppe.downloadmanager.DownloadTaskBuilder;
import com.melvivik.ppe.downloadmanager.Utils;
import com.melvivik.ppe.downloadmanager.listeners.DownloadTaskListener;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Item level task to download a single file.
 * It is responsible for downloading one item from list of items.
 */
public class DownloadTask implements Runnable, Comparable{

    /**
     * Set by updateDownloadTaskListener and set to null by cancelTask, so after a cancel no later
     * callback from this task reaches it; every publish helper checks it for null.
     */
    private DownloadTaskListener mListener;//Event listener
    private DownloadTaskBuilder mBuilder; // Used to set detailed information like url, header etc.
    private String mLocalFile; // Path to the local downloaded file.
    private ClientBuilderHelper mClientHelper;//OkHttpClient and OkHttpBuilder
    /**
     * Set only by cancelTask and never reset.
     */
    private boolean mIsCancel;
    /**
     * Reset to false at the start of every downloadFile attempt and set to true when a non-cancel
     * exception is caught.
     */
    private boolean mIsException;
    /**
     * Shared by the content-length retry and all exception retries and never reset, so the task
     * gets at most three extra attempts in total; e.g. after two socket errors it is 2, a third
     * passes (2 < 3) and leaves it at 3, and a fourth is reported instead of retried.
     */
    private int retryCount = 0;
    private final int MAX_RETRY = 3;
    private static final int KEEP_ALIVE_TIME = 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Static, so one unbounded queue and one worker thread (core and max size both 1) serve every
     * DownloadTask; unzip jobs run one at a time in the order they were submitted.
     */
    private static BlockingQueue<Runnable> taskQueue;
    private static ExecutorService executorService;
    private static final int NUMBER_OF_CORES = 1;

    static {
        taskQueue = new LinkedBlockingQueue<>();
        executorService =  new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT, taskQueue);
    }

    /**
     * The local path is fixed here from the builder's folder and file names; the unzip step
     * recomputes it from the builder at completion time.
     */
    public DownloadTask(DownloadTaskBuilder downloadTaskBuilder) {
        mBuilder = downloadTaskBuilder;
        mLocalFile = Utils.getAbsoluteFilePath(downloadTaskBuilder.getFolderName(), downloadTaskBuilder.getFileName());
        mClientHelper = new ClientBuilderHelper();
    }


    public void updateDownloadTaskListener(DownloadTaskListener listener){
        mListener = listener;
    }

    public DownloadTaskBuilder getTaskBuilder(){
        return mBuilder;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty is true for null as well as "", and either case is reported as
        // URL_NOT_VALID without a start callback.
        if(!TextUtils.isEmpty(mBuilder.getUrl())) {
            downloadInitiate();
        } else {
            publishInterruptedCallback(DownloadConstants.EXCEPTION.URL_NOT_VALID.getErrorCode());
        }
    }

    private void downloadInitiate(){
        publishStartCallback();
        publishProgressCallback(0l);
        // downloadFile runs only when no cancel arrived before this point.
        if(!mIsCancel){
            downloadFile();
        }else {
           publishCancelledCallback();
        }
    }

    /**
     * Returns true only when completion was published by this call; when a retry runs through
     * publishCallbacksOnException, the nested call reports its own outcome and this call still
     * returns false.
     */
    private boolean downloadFile() {
        try {
            publishProgressCallback(0l);
            // A new client is built for every attempt, including retries.
            OkHttpClient.Builder builder = mClientHelper.createClientBuilder();
            OkHttpClient client = builder.build();
            mIsException = false;
            File file = new File(mLocalFile);
            Request.Builder builderRequest=null;
            // Without headers from the builder the request carries only the URL.
            if(this.mBuilder.getHeaders()!=null) {
                Headers headers = convertToHeader(this.mBuilder.getHeaders());
                builderRequest = new Request.Builder()
                        .url(this.mBuilder.getUrl()).headers(headers);
            }
            else{
               builderRequest = new Request.Builder()
                        .url(this.mBuilder.getUrl());
            }
            Request request = builderRequest.build();

            // execute blocks the calling thread; connection and protocol errors thrown here go to
            // the catch block below.
            Response response = client.newCall(request).execute();

            if (response == null || !response.isSuccessful()) {
                System.out.println("interrupted api fails " + this.mBuilder.getUrl() + "  Response code "+response.code());
                response.close();
                // Non-success statuses are not retried: 404 is reported with its own code, any
                // other status as API_FAILS.
                if (response.code() == DownloadConstants.ERROR_404)
                publishInterruptedCallback(DownloadConstants.ERROR_404);
                else
                publishInterruptedCallback(DownloadConstants.EXCEPTION.API_FAILS.getErrorCode());
                return false;
            }

            InputStream input = response.body().byteStream();
            long fileLength = response.body().contentLength();
            // contentLength is -1 when the length is unknown; the whole body is then held in
            // memory, e.g. a 2 MB chunked body gives fileLength 2097152 and the write loop reads
            // from the in-memory copy.
            if(fileLength == -1){
                // The body can only be consumed once, so keep the bytes read here
                byte[] bodyBytes = response.body().bytes();
                fileLength = bodyBytes.length;
                input = new ByteArrayInputStream(bodyBytes);
            }

            // Handling the exception if response.body().contentLength() returns -1
            if(fileLength == -1){
                if(retryCount<MAX_RETRY){
                    retryCount++;
                    downloadFile();
                    return false;
                }else{
                    publishInterruptedCallback(DownloadConstants.EXCEPTION.CONTENT_LENGTH_EXCEPTION.getErrorCode());
                    return false;
                }
            }

            // Stored before the space check because isDownloadSpaceAvailable reads it from the
            // builder.
            mBuilder.setActualFileSize(fileLength);

            if (!isDownloadSpaceAvailable()) {
                // Deletion stops once the free space reaches total size minus downloaded size,
                // while the recheck compares the full size; e.g. with 50 MB total and 10 MB
                // downloaded, deletion stops at 40 MB free and the recheck needs 50 MB.
                cleanUpCacheMemory(mBuilder.getActualFileSize() - mBuilder.getDownloadedSize());
                if (!isDownloadSpaceAvailable()) {
                    publishInterruptedCallback(DownloadConstants.EXCEPTION.INSUFFICIENT_MEMORY.getErrorCode());
                    return false;
                }
            }

            // The request asks for the whole body, so the file and the downloaded size start from
            // zero; bytes from an earlier partial run are overwritten, not kept before the new data.
            mBuilder.setDownloadedSize(0);
            // Opening with append set to false truncates any file already at this path.
            FileOutputStream output = new FileOutputStream(file, false);
            byte[] data = new byte[DownloadConstants.MAX_BYTE_COUNT];
            int count;
            // Ends when read returns -1 (end of body) or when a cancel is seen before the next
            // read.
            while (!mIsCancel && (count = input.read(data)) > 0) {
                // Connectivity is checked before every chunk; going offline leaves the bytes
                // written so far on disk and reports OFFLINE_ERROR.
                if(isNetworkAvailable()){
                    output.write(data, 0, count);
                    // Progress reports the running total, not the chunk size; e.g. after chunks of
                    // 4096 and 1000 bytes it reports 5096.
                    mBuilder.setDownloadedSize(mBuilder.getDownloadedSize() + count);
                    publishProgressCallback(mBuilder.getDownloadedSize());
                }else{
                    System.out.println("interrupted network "+ this.mBuilder.getUrl()+"  size "+mBuilder.getDownloadedSize());
                    output.close();
                    response.close();
                    publishInterruptedCallback(DownloadConstants.EXCEPTION.OFFLINE_ERROR.getErrorCode());
                    return false;

                }
            }

            // Streams are closed here only on the normal path; an exception skips these lines.
            input.close();
            output.close();
            response.body().close();

            // A cancel that stopped the loop is reported as cancelled and the partial file stays
            // in place.
            if (mIsCancel) {
                System.out.println("interrupted mIsCancel");
                publishCancelledCallback();
                clear();
                return false;
            } else {
                // The last progress value equals the full size, sent just before completion.
                publishProgressCallback(mBuilder.getActualFileSize());
            }
        } catch (Exception e) {
            // When the task is cancelled, any exception is reported as a cancel rather than as an
            // error.
            if (mIsCancel) {
                System.out.println("interrupted exeption cancel");
                publishCancelledCallback();
                clear();
                return false;
            } else {
                mIsException = true;
                // May call downloadFile again, so a retry runs nested inside this catch block.
                publishCallbacksOnException(e);
                System.out.println("===========");
                e.printStackTrace();
                System.out.println("===========");
                System.out.println("exception caught.... "+e.getMessage()+" "+e.getCause());

                return false;
            }
        }
        publishCompleteCallback(mBuilder);
        return true;
    }
    public String getUrl() {
        // Returns "" rather than null when there is no builder, so equals can compare it.
        return mBuilder!=null? mBuilder.getUrl():"";
    }

    public String getLocalFile() {
        return mLocalFile;
    }

    /**
     * onCancelled is sent here once, then the listener is dropped, so publish calls from the
     * running download find no listener.
     */
    public void cancelTask(){
        mIsCancel = true;
        if(mListener != null){
            mListener.onCancelled();
        }
        mListener = null;
    }


    private void clear(){
    }

    private Headers convertToHeader(Map map){
        return Headers.of(map);
    }

    /**
     * Lists the download folder, orders it from oldest to newest modification time and deletes in
     * that order until the requested byte count is free or the list runs out; e.g. files modified
     * at times 1, 5 and 9 are sorted 9, 5, 1 by the comparator, and the reversed order deletes the
     * one from time 1 first.
     */
    private void cleanUpCacheMemory(long requestedResources) {
        File dir = new File( DownloadConstants.DOWNLOAD_DIR);
        File []  files = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !name.isEmpty();
            }
        });
        // listFiles returns null when the folder does not exist or is not a directory, and then
        // nothing is deleted.
        if(files != null) {
            Arrays.sort(files, Collections.reverseOrder(new Comparator<File>() {
                @Override
                public int compare(File CacheFile1, File CacheFile2) {
                    if (CacheFile1.lastModified() > CacheFile2.lastModified()) {
                        return -1;
                    } else {
                        return +1;
                    }
                }
            }));
            int index = 0;
            // Free space is measured again after each deletion.
            while (requestedResources > availableMemory() && index < files.length) {
                File f = files[index];
                f.delete();
                index++;
            }
        }
    }

    /**
     * Free bytes on the partition of the data directory; before API 18 the int block values are
     * widened first, since e.g. 4096-byte blocks times 1,000,000 blocks is 4,096,000,000, which
     * exceeds the int range.
     */
    private long availableMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } else {
            bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        }
        return bytesAvailable;
    }

    private boolean isDownloadSpaceAvailable() {
        // False without a builder; a size of 0 always passes.
        return mBuilder == null ? false : mBuilder.getActualFileSize() <= availableMemory() ;
    }

    public boolean isCancelled(){
        return mIsCancel;
    }

    private void publishCallbacksOnException(Exception e) {
        // These errors reset both sizes, delete the partial file and download again from zero.
        // Every retry below counts against the same MAX_RETRY as the content-length retries; once
        // they are used up, the error is reported as an interruption.
        if (e instanceof FileNotFoundException || e instanceof EOFException) {
            System.out.println("interrupted FILE_WRITE_EXCEPTION fails " + this.mBuilder.getUrl() + "  size " + mBuilder.getDownloadedSize());
            mBuilder.setDownloadedSize(0);
            mBuilder.setActualFileSize(0);
            // When cancelled, the counter is not increased and the interruption below turns into a
            // cancel callback.
            if (!mIsCancel && retryCount++ < MAX_RETRY) {
                System.out.println("interrupted FILE_WRITE_EXCEPTION fails call again " + this.mBuilder.getUrl() + "  size " + mBuilder.getDownloadedSize());
                File file = new File(mLocalFile);
                file.delete();
                downloadFile();
            }else{
            publishInterruptedCallback(DownloadConstants.EXCEPTION.FILE_WRITE_EXCEPTION.getErrorCode());
             }
        } else if (e instanceof SSLException || e instanceof SocketException || e instanceof SocketTimeoutException) {
            System.out.println("error message start :::  \n");
            e.printStackTrace();
            System.out.println("error message end :::  ");
            // When offline the counter is not increased; when a cancel arrives after the check,
            // the file is still deleted but no new attempt and no callback follow.
            if(isNetworkAvailable() && retryCount++ < MAX_RETRY){
                File file = new File(mLocalFile);
                file.delete();
                if (!mIsCancel) {
                    mBuilder.setDownloadedSize(0);
                    mBuilder.setActualFileSize(0);
                    downloadFile();
                }
            } else{
                System.out.println("interrupted NETWORK_FAILURE OFFLINE " + this.mBuilder.getUrl());
                publishInterruptedCallback(DownloadConstants.EXCEPTION.OFFLINE_ERROR.getErrorCode());
            }
        } else if (e instanceof ProtocolException) {
            System.out.println("interrupted API_FAILS fails ProtocolException " + this.mBuilder.getUrl());
            // Retries under the same rules as the network branch; when they are used up or the
            // device is offline, it is reported as API_FAILS.
            if(isNetworkAvailable() && retryCount++ < MAX_RETRY) {
                File file = new File(mLocalFile);
                file.delete();
                if (!mIsCancel) {
                    mBuilder.setDownloadedSize(0);
                    mBuilder.setActualFileSize(0);
                    downloadFile();
                }
            }else{
                System.out.println("interrupted API_FAILS fails ProtocolException offline " + this.mBuilder.getUrl());
                publishInterruptedCallback(DownloadConstants.EXCEPTION.API_FAILS.getErrorCode());
            }
        }else {
            System.out.println("interrupted API_FAILS fails API " + this.mBuilder.getUrl()+"  size "+mBuilder.getDownloadedSize());
            if(isNetworkAvailable() && retryCount++ < MAX_RETRY){
                System.out.println("interrupted API_FAILS fails API calling again " + this.mBuilder.getUrl());
                File file = new File(mLocalFile);
                file.delete();
                if (!mIsCancel) {
                    mBuilder.setDownloadedSize(0);
                    mBuilder.setActualFileSize(0);
                    downloadFile();
                }
            }else{
            publishInterruptedCallback(DownloadConstants.EXCEPTION.API_FAILS.getErrorCode());
            }
        }
    }

    /**
     * Once cancelled, every interruption is reported as a cancel instead.
     */
    private void publishInterruptedCallback(int errorCode){
        if(!mIsCancel){
            if(mListener != null){
                mListener.onInterrupted(errorCode);
            }
        }else{
          System.out.println("interrupted publishInterrup "+errorCode);
            publishCancelledCallback();
        }
    }

    private void publishProgressCallback(long downLoadedByte){
        if(!mIsCancel){
            if(mListener != null){
                mListener.onDownloadProgress(downLoadedByte);
            }
        }else{
          System.out.println(" interrupted publishProgressCallback ");
            publishCancelledCallback();
        }
    }

    /**
     * The parameter shadows the field and is the same builder object passed from downloadFile.
     */
    private void publishCompleteCallback(final DownloadTaskBuilder mBuilder){
        if(!mIsCancel){
            if(mListener != null){
                // Extraction is queued on the shared single thread, and onDownloadCompleted fires
                // at once without waiting for the unzip to finish; a failed extraction is then
                // reported as an interruption.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The zip path is rebuilt from the builder and extracted into that
                            // folder's directory; UnzipUtility deletes the zip file afterwards.
                            UnzipUtility.unzip(Utils.getAbsoluteFilePath(mBuilder.getFolderName(), mBuilder.getFileName()), Utils.getDirectoryPath(mBuilder.getFolderName()));
                        } catch (IOException e) {
                            e.printStackTrace();
                            publishInterruptedCallback(DownloadConstants.EXCEPTION.FILE_WRITE_EXCEPTION.getErrorCode());
                        }
                    }
                });
                mListener.onDownloadCompleted();
            }
        }else{
            System.out.println(" interrupted  publishCompleteCallback");
            publishCancelledCallback();
        }
    }

    private void publishStartCallback(){
        if(!mIsCancel) {
            if (mListener != null) {
                mListener.onDownloadStarted();
            }
        }else{
           System.out.println(" interrupted  publishStartCallback");
            publishCancelledCallback();
        }
    }

    /**
     * Unlike the other helpers it does not check the cancel flag and fires whenever a listener is
     * set.
     */
    public void publishCancelledCallback(){
         if (mListener != null) {
             mListener.onCancelled();
         }
    }

    public boolean isNetworkAvailable() {
        // Without a context from DownloadManagerModule the network counts as unavailable.
        if(DownloadManagerModule.getContext() == null) return false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) DownloadManagerModule.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network counts as available, and no active network counts as unavailable.
        return activeNetworkInfo != null && (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED ||
                activeNetworkInfo.getState() == NetworkInfo.State.CONNECTING);
    }

    @Override
    public int compareTo(Object o) {
        // Returns 1 when both URLs are equal and 0 otherwise.
        return  (this.mBuilder.getUrl().equals(((DownloadTask)o).getUrl()))?1:0;
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)return false;
        if (!(o instanceof DownloadTask)) return false;

        DownloadTask task = (DownloadTask)o;
        // A task whose URL is null is not equal to any task, not even itself.
        return this.mBuilder.getUrl()!=null? this.mBuilder.getUrl().equals(task.getUrl()): false;
    }
}
