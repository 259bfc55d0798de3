/*
 * Checks the download service through its binder interface under Robolectric, with AndroidHost
 * playing the system. Each test resets the controller and binds anew, then drives enqueue,
 * completion, install and sync. It asserts on stored tasks, DownloadManager requests, started
 * activities, broadcasts and content-resolver updates. Task rows are read through the service's
 * static controller, keyed by the decimal download ID.
 */
package com.veltalia.client.download;

import static com.veltalia.client.download.AndroidHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.veltalia.client.install.Installer;
import com.veltalia.client.model.DownloadTask;
import com.veltalia.client.util.AppConfig;
import com.veltalia.client.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private IServiceDownload service;

    @Before
    public void bind() throws Exception {
        // Resetting before bind makes each test build its own controller instead of reusing one
        // from a previous test.
        AndroidHost.newProcess();
        service = AndroidHost.bind();
    }

    private DownloadTask task(long downloadId) {
        return AppDownloadService.controller.storage.findByDownloadId(Long.toString(downloadId));
    }

    @Test
    public void bindStartsTheServiceAndSetsUpOnce() {
        // A same-process bind yields the local implementation, not a proxy.
        assertTrue(service instanceof DownloadServiceImpl);
        assertEquals(AppDownloadService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(AppConfig.needsSetup(app()));
        // Setup raised needsSync, and creating the controller cleared it.
        assertFalse("the controller synced", AppConfig.needsSync);
        DownloadServiceHelper.bind(app());
        // A second bind leaves the flag down, so setup did not run again.
        assertFalse("setup ran once", AppConfig.needsSync);
        DownloadServiceHelper.unbind(app());
        // Unbinding releases the single connection made by the helper.
        assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
    }

    @Test
    public void enqueueRequestsTheEncodedUrlAndRecordsTheTask() throws Exception {
        long id = service.enqueue("http://host/路径/my app.apk", "Title", "my app.apk");
        DownloadManager.Request request = AndroidHost.request(id);
        // The non-ASCII segment and the space are percent-encoded in the request, while the stored
        // task below keeps the raw URL.
        assertEquals(Uri.parse("http://host/%C2%B7%BE%B6/my%20app.apk"), shadowOf(request).getUri());
        assertEquals("Title", shadowOf(request).getTitle());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "my app.apk");
        // The destination is the public Downloads folder plus the unencoded file name.
        assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());
        DownloadTask task = task(id);
        assertEquals(Long.toString(id), task.getTaskId());
        assertEquals("http://host/路径/my app.apk", task.getUrl());
        assertEquals("Title", task.getTitle());
        assertEquals("my app.apk", task.getFileName());
        assertEquals(file.getPath(), task.getFilePath());
        assertEquals("DOWNLOADING", task.getStatus());
    }

    @Test
    public void fileNamesOutsideTheDownloadFolderAreRefused() throws Exception {
        // Parent traversal, an encoded slash and a null name each throw IllegalArgumentException.
        for (String fileName : new String[]{"../x.apk", "..%2Fx.apk", null}) {
            try {
                service.enqueue("http://host/x.apk", "x", fileName);
                fail(fileName);
            } catch (IllegalArgumentException expected) {
            }
        }
        // Refused names never reach DownloadManager.
        assertEquals(0, shadowOf((DownloadManager)app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void completionMarksSuccessAndLaunchesTheInstallerOnce() throws Exception {
        long first = service.enqueue("http://host/a.apk", "A", "a.apk");
        long second = service.enqueue("http://host/b.apk", "B", "b.apk");
        File file = AndroidHost.write(first);
        AndroidHost.complete(first);
        assertEquals("SUCCESS", task(first).getStatus());
        // apkPath is the canonical form of the written file's path.
        assertEquals(file.getCanonicalPath(), task(first).getApkPath());
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // One completion starts exactly one installer activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Successful status without a written file: the task becomes SUCCESS, but no installer
        // starts.
        shadowOf(AndroidHost.request(second)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        AndroidHost.complete(second);
        assertEquals("SUCCESS", task(second).getStatus());
        assertNull("no file, no installer", shadowOf(app()).getNextStartedActivity());
        long failed = service.enqueue("http://host/c.apk", "C", "c.apk");
        AndroidHost.write(failed);
        // A written file with a failed status leaves the task DOWNLOADING.
        shadowOf(AndroidHost.request(failed)).setStatus(DownloadManager.STATUS_FAILED);
        AndroidHost.complete(failed);
        assertEquals("a failed download is no success", "DOWNLOADING", task(failed).getStatus());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Enqueues, writes and completes one download, optionally installing it as "com.example." plus
     * the ID; for example, ID 3 gives com.example.3.
     */
    private long installed(String name, boolean install) throws Exception {
        long id = service.enqueue("http://host/" + name, name, name);
        AndroidHost.write(id);
        AndroidHost.complete(id);
        if (install) {
            AndroidHost.install(task(id).getApkPath(), "com.example." + id);
        }
        return id;
    }

    @Test
    public void anInstalledPackageMarksItsTaskInstalled() throws Exception {
        // A completed but uninstalled task alongside shows that the install status is tracked per
        // package.
        long other = installed("a.apk", false);
        long id = installed("b.apk", true);
        assertEquals("INSTALLED", task(id).getStatus());
        assertEquals("SUCCESS", task(other).getStatus());
        // Detecting the install set the shared install time.
        assertNotNull(FileUtils.installTime);
        int count = 0;
        for (Intent report : shadowOf(app()).getBroadcastIntents()) {
            if (FileUtils.ACTION_INSTALLED.equals(report.getAction())) {
                count++;
                assertEquals(task(id).getApkPath(), report.getStringExtra(FileUtils.EXTRA_APK_PATH));
                assertEquals(Long.toString(id), report.getStringExtra(FileUtils.EXTRA_TASK_ID));
            }
        }
        // Only the installed task produced a report; the uninstalled one did not.
        assertEquals(1, count);
    }

    @Test
    public void syncPutsUninstalledPackagesBackToSuccess() throws Exception {
        long removed = installed("a.apk", true);
        long kept = installed("b.apk", true);
        // Deleting one package before sync leaves only that task's package missing.
        shadowOf(app().getPackageManager()).deletePackage("com.example." + removed);
        new Installer().sync(app(), AppDownloadService.controller.storage);
        assertEquals("SUCCESS", task(removed).getStatus());
        assertEquals("INSTALLED", task(kept).getStatus());
    }

    @Test
    public void pauseAndResumeReachTheDownloadProvider() throws Exception {
        // ID 1 was never enqueued; the calls still reach the provider.
        service.pause("1");
        service.resume("1");
        List<ShadowContentResolver.UpdateStatement> updates =
                shadowOf(app().getContentResolver()).getUpdateStatements();
        assertEquals(2, updates.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(Uri.parse("content://downloads/my_downloads"), updates.get(i).getUri());
            // The control column is 1 for pause and 0 for resume: i=0 expects 1, and i=1 expects
            // 0.
            assertEquals(1 - i, (int)updates.get(i).getContentValues().getAsInteger("control"));
        }
    }

    @Test
    public void stateAndProgressAreTheProvidersAndZeroWhenUnknown() throws Exception {
        long id = service.enqueue("http://host/a.apk", "A", "a.apk");
        // Progress is 0 while the total size is unknown.
        assertEquals("size unknown", 0, service.queryProgress(Long.toString(id)));
        shadowOf(AndroidHost.request(id)).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(AndroidHost.request(id)).setTotalSize(200);
        shadowOf(AndroidHost.request(id)).setBytesSoFar(50);
        assertEquals(DownloadManager.STATUS_RUNNING, service.queryState(Long.toString(id)));
        // 50 of 200 bytes is 25 percent.
        assertEquals(25, service.queryProgress(Long.toString(id)));
        // An ID with no download gives 0 for both state and progress.
        assertEquals(0, service.queryState("999"));
        assertEquals(0, service.queryProgress("999"));
    }

    @Test
    public void remoteCallsAnswerAsLocalCalls() throws Exception {
        final IBinder local = service.asBinder();
        // A plain Binder that forwards each transaction keeps asInterface from finding the local
        // interface, so it returns a proxy that marshals every call.
        IServiceDownload remote = ServiceDownloadStub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        assertTrue(remote instanceof ServiceDownloadProxy);
        long id = remote.enqueue("http://host/a.apk", "A", "a.apk");
        assertEquals("DOWNLOADING", task(id).getStatus());
        AndroidHost.write(id);
        // Proxy and local calls must give the same state and progress.
        assertEquals(service.queryState(Long.toString(id)), remote.queryState(Long.toString(id)));
        assertEquals(service.queryProgress(Long.toString(id)), remote.queryProgress(Long.toString(id)));
        remote.pause(Long.toString(id));
        remote.resume(Long.toString(id));
        // The two remote calls reached the provider as two updates.
        assertEquals(2, shadowOf(app().getContentResolver()).getUpdateStatements().size());
    }
}
