/*
 * Runs one download end to end against the bound service and prints what the module reports at
 * each stage: enqueue, the provider request, completion with the installer launch, install with
 * its report broadcast, state and progress queries, pause and resume, and unbind. After each step
 * the stored task is read through the service's static controller.
 */
package com.veltalia.client.download;

import static com.veltalia.client.download.AndroidHost.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltalia.client.model.DownloadTask;
import com.veltalia.client.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The module in its host, with the user's input (-Durl, -Dtitle, -Dfile, -Dpackage). Robolectric
 * plays Android through AndroidHost; each line printed is what the module's own code gave.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceExample {
    private static void print(String step, Object value) {
        System.out.println(step + ": " + value);
    }

    private static String describe(DownloadTask task) {
        return "taskId=" + task.getTaskId() + " url=" + task.getUrl() + " title=" + task.getTitle()
                + " fileName=" + task.getFileName() + " filePath=" + task.getFilePath()
                + " status=" + task.getStatus() + " apkPath=" + task.getApkPath();
    }

    @Test
    public void run() throws Exception {
        IServiceDownload service = AndroidHost.bind();
        print("bound in " + app().getPackageName(), service);

        // Each -D property overrides its default; the default URL has a non-ASCII segment and a
        // space to show the encoding.
        long id = service.enqueue(System.getProperty("url", "http://localhost/下载/my app.apk"),
                System.getProperty("title", "My App"), System.getProperty("file", "my app.apk"));
        // The task's key is the download ID written in decimal.
        String taskId = Long.toString(id);
        print("enqueued id", id);
        print("request uri", shadowOf(AndroidHost.request(id)).getUri());
        print("request destination", shadowOf(AndroidHost.request(id)).getDestination());
        print("stored task", describe(AppDownloadService.controller.storage.findByDownloadId(taskId)));

        // The file must exist before the completion broadcast, or no installer is launched.
        AndroidHost.write(id);
        AndroidHost.complete(id);
        DownloadTask task = AppDownloadService.controller.storage.findByDownloadId(taskId);
        print("completed task", describe(task));
        // Removes the started activity from the queue, so it can be read only once.
        Intent installer = shadowOf(app()).getNextStartedActivity();
        print("installer", installer.getAction() + " " + installer.getData() + " " + installer.getType());

        // The stored apkPath is the path the host maps to the package.
        AndroidHost.install(task.getApkPath(), System.getProperty("package", "com.example.app"));
        print("installed task", describe(AppDownloadService.controller.storage.findByDownloadId(taskId)));
        for (Intent report : shadowOf(app()).getBroadcastIntents()) {
            if (FileUtils.ACTION_INSTALLED.equals(report.getAction())) {
                print("install report", report.getExtras());
            }
        }

        print("queryState", service.queryState(taskId));
        print("queryProgress", service.queryProgress(taskId));
        // Both reach the download provider as content-resolver updates, which are printed next.
        service.pause(taskId);
        service.resume(taskId);
        for (ShadowContentResolver.UpdateStatement update
                : shadowOf(app().getContentResolver()).getUpdateStatements()) {
            print("provider update", update.getUri() + " " + update.getContentValues());
        }
        DownloadServiceHelper.unbind(app());
        // True when exactly one service connection was unbound.
        print("unbound", shadowOf(app()).getUnboundServiceConnections().size() == 1);
    }
}
