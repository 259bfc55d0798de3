/*
 * Binding callback for AppDownloadService. On connect it wraps the binder with
 * ServiceDownloadStub.asInterface and stores it in DownloadServiceHelper.service; disconnecting
 * leaves that reference unchanged.
 */
package com.veltalia.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DownloadServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder obj) {
        Log.i("LMGC", "ServiceConnection -> onServiceConnected");
        DownloadServiceHelper.service = ServiceDownloadStub.asInterface(obj);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
