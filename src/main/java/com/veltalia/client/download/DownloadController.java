/*
 * Wraps the system DownloadManager as one shared instance. enqueueDownload queues a file into the
 * public Downloads directory and records it as a DownloadTask in DownloadStore, and the static
 * queries read status and progress by id. The constructor registers receivers for download
 * completion and package installs, both of which call back into it, and then runs detectInstalled.
 * Task ids are DownloadManager ids written as decimal strings.
 */
package com.veltalia.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.veltalia.client.util.AppConfig;
import com.veltalia.client.util.AppLogger;
import com.veltalia.client.util.FileUtils;
import com.veltalia.client.constant.DownloadStatus;
import com.veltalia.client.install.Installer;
import com.veltalia.client.db.DownloadStore;
import com.veltalia.client.model.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public final class DownloadController {
    /**
     * Assigned in the constructor. The static queries and setControl use it and instance, so
     * getInstance must have run first.
     */
    private static DownloadManager downloadManager;
    private static DownloadController instance = null;
    private BroadcastReceiver completeReceiver;
    private BroadcastReceiver packageReceiver;
    long lastDownloadId;
    DownloadStore storage;
    Context context;

    /**
     * The first call creates the instance with its context; later calls return that instance and
     * ignore their argument.
     */
    public static DownloadController getInstance(Context context) {
        if (DownloadController.instance == null) {
            DownloadController.instance = new DownloadController(context);
        }
        return DownloadController.instance;
    }

    private DownloadController(Context context) {
        this.completeReceiver = new DownloadCompleteReceiver(this);
        this.packageReceiver = new PackageAddedReceiver(this);
        DownloadController.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context;
        this.storage = new DownloadStore(this.context);
        this.context.registerReceiver(this.completeReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        IntentFilter addFilters = new IntentFilter();
        addFilters.addAction(Intent.ACTION_PACKAGE_ADDED);
        addFilters.addDataScheme("package");
        this.context.registerReceiver(this.packageReceiver, addFilters);
        this.detectInstalled();
    }

    private static String encodeUrl(String urlstr) {
        String[] split = urlstr.split("/");

        for (int i = 1; i < split.length; i++) {
            try {
                split[i] = URLEncoder.encode(split[i], "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            split[0] = split[0] + "/" + split[i];
        }

        split[0] = split[0].replaceAll("\\+", "%20");

        return split[0];
    }

    /**
     * Resolves the Uri-decoded name under the canonical Downloads path. It accepts the name only
     * if the canonical result starts with that path plus a separator, so the directory itself,
     * escapes through "..", and IOExceptions all fail. Example: "a%2F..%2F..%2Fx" decodes to
     * "a/../../x" and is rejected.
     */
    private static boolean isInsideDownloadDir(String fileName) {
        File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            File target = new File(base, Uri.decode(fileName));
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the COLUMN_STATUS value, or 0 when no row matches; the cursor is always closed.
     * taskId must parse as a long.
     */
    public static int getStateCode(String taskId) {
        Cursor cursor = DownloadController.queryDownload(taskId);
        try {
            return cursor.moveToFirst()
                    ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Integer percentage of downloaded over total bytes, or 0 when no row matches or the total is
     * not positive. Example: 2500 of 10000 bytes gives 2500*100/10000 = 25.
     */
    public static int getProgressCode(String taskId) {
        Cursor cursor = DownloadController.queryDownload(taskId);
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            return total > 0 ? (int)(soFar * 100 / total) : 0;
        } finally {
            cursor.close();
        }
    }

    private static Cursor queryDownload(String taskId) {
        return DownloadController.downloadManager.query(
                new DownloadManager.Query().setFilterById(Long.parseLong(taskId)));
    }

    /**
     * Rejects null or escaping names before anything is queued. The request uses the encoded URL
     * but takes its MIME type from the raw URL's extension. Once enqueued, the download is stored
     * as a DOWNLOADING task keyed by its new id, with the decoded path that the completion
     * receiver later reads.
     */
    public final long enqueueDownload(String url, String title, String fileName) {
        if (fileName == null || !isInsideDownloadDir(fileName)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        Uri uri = Uri.parse(encodeUrl(url));
        final DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(false);
        request.setMimeType(
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(url)));
        request.setShowRunningNotification(true);
        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setTitle(title);
        long downloadId = DownloadController.downloadManager.enqueue(request);
        DownloadTask taskInfo = new DownloadTask();
        taskInfo.setTaskId(Long.toString(downloadId));
        taskInfo.setUrl(url);
        taskInfo.setTitle(title);
        taskInfo.setFileName(fileName);
        taskInfo.setFilePath(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), Uri.decode(fileName)).getPath());
        taskInfo.setStatus(DownloadStatus.DOWNLOADING.toString());
        this.storage.insert(taskInfo);

        return downloadId;
    }

    public static void pauseAll() {
        DownloadController.setControl(1);
    }

    public static void resumeAll() {
        DownloadController.setControl(0);
    }

    /**
     * Updates every row at that URI (null selection) through the singleton's context. pauseAll
     * writes 1 and resumeAll writes 0.
     */
    private static void setControl(int control) {
        ContentValues values = new ContentValues();
        values.put("control", control);
        DownloadController.instance.context.getContentResolver().update(
                Uri.parse("content://downloads/my_downloads"), values, null, null);
    }

    /**
     * While AppConfig.needsSync is set, first runs one Installer sync. Then each SUCCESS task
     * whose resolved APK is installed becomes INSTALLED, the install time is updated and the
     * install is reported; other tasks only get a log line. This runs at construction and on every
     * package-added broadcast.
     */
    public final void detectInstalled() {
        if (AppConfig.needsSync) {
            Installer installer = new Installer();
            installer.sync(this.context, this.storage);
            AppConfig.needsSync = false;
        }
        for (DownloadTask taskInfo : this.storage.findByStatus(DownloadStatus.SUCCESS)) {
            String apkPath = FileUtils.resolveApkPath(this.context,
                    taskInfo.getFilePath());
            if (FileUtils.isInstalled(this.context, apkPath)) {
                taskInfo.setStatus(DownloadStatus.INSTALLED.toString());
                FileUtils.updateInstallTime(new Date());
                this.storage.update(taskInfo);
                AppLogger.log(taskInfo.getApkPath() + "--------Detect Install-------");
                FileUtils.reportInstalled(this.context, apkPath,
                        taskInfo.getTaskId(), taskInfo.getPackageName());
                continue;
            }

            AppLogger.log(taskInfo.getApkPath() + "--------Detect Not Install-------");
        }
    }
}
