/*
 * Static client entry point. bind both binds and starts AppDownloadService, and the interface
 * returned by getService is filled in later by DownloadServiceConnection once binding completes.
 */
package com.veltalia.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.veltalia.client.util.AppConfig;

public final class DownloadServiceHelper {
    private static Context context;
    private static ServiceConnection connection = new DownloadServiceConnection();
    static IServiceDownload service;

    /**
     * Null until onServiceConnected has run, so a call made right after bind may return null.
     */
    public static IServiceDownload getService() {
        return DownloadServiceHelper.service;
    }

    public static void bind(Context context) {
        DownloadServiceHelper.context = context;
        DownloadServiceHelper.context.bindService(new Intent(
                DownloadServiceHelper.context, AppDownloadService.class),
                connection, Context.BIND_AUTO_CREATE);
        context.startService(new Intent(DownloadServiceHelper.context, AppDownloadService.class));
        if (AppConfig.needsSetup(context)) {
            AppConfig.setup(context);
        }
    }

    public static void unbind(Context context) {
        context.unbindService(connection);
    }
}
