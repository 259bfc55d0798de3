/*
 * Helpers around APK files: resolve a stored path, launch the system installer for it, check
 * whether its package is installed, and broadcast an install report carrying the path, task id and
 * package name. installTime is a shared static that callers set through updateInstallTime.
 */
package com.veltalia.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public final class FileUtils {
    public static final String ACTION_INSTALLED = "com.veltalia.client.action.INSTALLED";
    public static final String EXTRA_APK_PATH = "apkPath";
    public static final String EXTRA_TASK_ID = "taskId";
    public static final String EXTRA_PACKAGE_NAME = "packageName";

    /**
     * 最近一次检测到安装的时间。
     */
    public static Date installTime;

    public static String resolveApkPath(Context context, String filePath) {
        File file = new File(filePath);
        try {
            // The canonical form folds symlinks and .. segments; on an I/O error the plain
            // absolute path is used instead.
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)),
                "application/vnd.android.package-archive");
        // Needed because the context may be a service or the application, which cannot start an
        // activity without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name out of the APK itself; a missing or unparsable file gives null
        // and therefore false.
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
        if (archive == null) {
            return false;
        }
        try {
            // Only the thrown exception signals absence; the returned info is not needed.
            pm.getPackageInfo(archive.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void updateInstallTime(Date date) {
        FileUtils.installTime = date;
    }

    public static void reportInstalled(Context context, String apkPath, String taskId, String packageName) {
        Intent intent = new Intent(ACTION_INSTALLED);
        intent.putExtra(EXTRA_APK_PATH, apkPath);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_PACKAGE_NAME, packageName);
        context.sendBroadcast(intent);
    }
}
