/*
 * Android service whose binder is a DownloadServiceImpl. onCreate publishes the shared
 * DownloadController, and the binder's enqueue call depends on it.
 */
package com.veltalia.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppDownloadService extends Service {
    private String logTag = "lmgc";
    private ServiceDownloadStub stub;

    public AppDownloadService() {
        super();
        this.stub = new DownloadServiceImpl(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.stub;
    }

    /**
     * Static so that DownloadServiceImpl can reach it; it stays null until onCreate has run.
     */
    public static DownloadController controller;

    @Override
    public void onCreate() {
        Log.i(this.logTag, "AppDownloadService onCreate()");
        controller = DownloadController.getInstance(this.getApplicationContext());
    }
}
