/*
 * On each package-added broadcast it reruns detectInstalled without reading the intent, so
 * successful downloads can become INSTALLED.
 */
package com.veltalia.client.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageAddedReceiver extends BroadcastReceiver {
    private DownloadController controller;

    PackageAddedReceiver(DownloadController controller) {
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.controller.detectInstalled();
    }
}
