/*
 * Handles the system download-complete broadcast. When the finished download's status is
 * successful, it marks the stored task SUCCESS, records the resolved APK path, saves the task and
 * starts installing the file. It is registered by DownloadController and uses that controller's
 * storage and context.
 */
package com.veltalia.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltalia.client.util.AppLogger;
import com.veltalia.client.util.FileUtils;
import com.veltalia.client.constant.DownloadStatus;
import com.veltalia.client.model.DownloadTask;

import java.io.File;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    private DownloadController controller;
    DownloadCompleteReceiver(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLogger.log("intent", Long.toString(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L)));
        // A missing extra yields 0. The id is kept on the controller, and the status check and the
        // task lookup both use it.
        controller.lastDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        if (DownloadController.getStateCode(Long.toString(controller.lastDownloadId))
                != DownloadManager.STATUS_SUCCESSFUL)
            return;
        DownloadTask taskInfo = controller.storage.findByDownloadId(Long.toString(controller.lastDownloadId));
        AppLogger.log("down", "下载完成");
        taskInfo.setStatus(DownloadStatus.SUCCESS.toString());
        taskInfo.setApkPath(FileUtils.resolveApkPath(controller.context, taskInfo.getFilePath()));
        controller.storage.update(taskInfo);
        // Install is attempted only when a file exists at the stored path.
        if ((new File(taskInfo.getFilePath())).exists())
            FileUtils.installApk(controller.context, taskInfo.getFilePath());
    }
}
