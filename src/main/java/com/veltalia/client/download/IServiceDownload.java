/*
 * Remote download interface implemented by ServiceDownloadStub and ServiceDownloadProxy. Ids are
 * DownloadManager ids as decimal strings, and state and progress come back widened to long.
 */
package com.veltalia.client.download;

import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceDownload extends IInterface {
    long enqueue(String url, String title, String fileName) throws RemoteException;
    void pause(String taskId) throws RemoteException;
    void resume(String taskId) throws RemoteException;
    long queryState(String taskId) throws RemoteException;
    long queryProgress(String taskId) throws RemoteException;
}
