/*
 * Drives Android's side of the download module under Robolectric. Every call that hands work to
 * the main looper idles it afterward, so the module's receivers and connection callbacks have run
 * before the caller checks results. newProcess resets the controller's static instance so that the
 * next bind builds a fresh one.
 */
package com.veltalia.client.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Stand-in for Android's own part around the module, played with Robolectric: it creates the
 * service and hands its binder to the bind, writes a download where the provider would and sends
 * the system's broadcasts. It holds none of the module's logic.
 */
final class AndroidHost {
    static final Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static final DownloadManager.Request request(long downloadId) {
        // Looks up, through the shadow DownloadManager, the request the module enqueued under this
        // ID.
        return shadowOf((DownloadManager)app().getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(downloadId);
    }

    /** A new process: the controller's single instance is gone. */
    static final void newProcess() throws ReflectiveOperationException {
        Field instance = DownloadController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static field so that the next access creates a new controller.
        instance.set(null, null);
    }

    /** Android creates the service that DownloadServiceHelper.bind asks for and connects it. */
    static final IServiceDownload bind() {
        ServiceController<AppDownloadService> service = Robolectric.buildService(AppDownloadService.class);
        // Registers the binder before bind, so the bindService call the helper makes is answered
        // with this service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), AppDownloadService.class), service.get().onBind(null));
        DownloadServiceHelper.bind(app());
        service.create();
        // Delivers the queued connection callback so that getService returns the bound interface.
        idle();
        return DownloadServiceHelper.getService();
    }

    /** The download provider writes the file at the request's destination and reports it done. */
    static final File write(long downloadId) throws IOException {
        // The number of bytes written is reported as both the total size and the bytes received.
        byte[] content = {'P', 'K', 3, 4};
        ShadowDownloadManager.ShadowRequest request = shadowOf(request(downloadId));
        File file = new File(request.getDestination().getPath());
        // The provider's directory may not exist yet in the test file system.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setTotalSize(content.length);
        request.setBytesSoFar(content.length);
        return file;
    }

    static final void complete(long downloadId) {
        send(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
    }

    /** The installer installs the package that the APK holds. */
    static final void install(String apkPath, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The archive info lets FileUtils.isInstalled read this package name from apkPath;
        // installPackage makes the later getPackageInfo lookup succeed.
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apkPath, info);
        shadowOf(app().getPackageManager()).installPackage(info);
        // Package-added broadcast with a package: URI, as the system sends after an install.
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    static final void send(Intent intent) {
        app().sendBroadcast(intent);
        idle();
    }

    static final void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
