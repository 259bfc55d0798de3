/*
 * Walks the tasks marked INSTALLED, checks each one against the package manager, and saves the
 * task back whenever its package is not found.
 */
package com.veltalia.client.install;

import android.content.Context;

import com.veltalia.client.constant.DownloadStatus;
import com.veltalia.client.db.DownloadStore;
import com.veltalia.client.model.DownloadTask;
import com.veltalia.client.util.FileUtils;

public final class Installer {
    /**
     * 已卸载的应用回到SUCCESS状态。
     */
    public void sync(Context context, DownloadStore store) {
        for (DownloadTask taskInfo : store.findByStatus(DownloadStatus.INSTALLED)) {
            String apkPath = FileUtils.resolveApkPath(context, taskInfo.getFilePath());
            // A missing or unreadable APK also gives false, since the package name is read from
            // the archive file.
            if (!FileUtils.isInstalled(context, apkPath)) {
                taskInfo.setStatus(DownloadStatus.SUCCESS.toString());
                store.update(taskInfo);
            }
        }
    }
}
