/*
 * Client-side proxy that turns IServiceDownload calls into binder transactions on a remote
 * IBinder. Each call obtains a data parcel and a reply parcel and writes the interface token, then
 * the string arguments in parameter order. It transacts with a fixed code (enqueue 1, pause 2,
 * resume 3, queryState 4, queryProgress 5) and rethrows any exception the service wrote. Finally
 * it reads the long result where there is one and recycles both parcels. Codes, token and argument
 * order must match ServiceDownloadStub.onTransact exactly.
 */
package com.veltalia.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceDownloadProxy implements IServiceDownload {
    private IBinder remote;

    ServiceDownloadProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final long enqueue(String url, String title, String fileName) throws RemoteException {
        long result;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // Must equal the descriptor the stub enforces, or the service side rejects the call.
            data.writeInterfaceToken("com.veltalia.client.download.IServiceDownload");
            data.writeString(url);
            data.writeString(title);
            data.writeString(fileName);
            // Flags 0 makes the call synchronous, so it blocks until the service replies.
            this.remote.transact(1, data, reply, 0);
            // Rethrows an exception the stub recorded; otherwise the long written by writeLong
            // follows.
            reply.readException();
            result = reply.readLong();
        } finally {
            // Recycled in finally so that both parcels go back to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public final void pause(String taskId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.veltalia.client.download.IServiceDownload");
            _data.writeString(taskId);
            // Code 2 matches the stub's pause case.
            remote.transact(2, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final void resume(String taskId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.veltalia.client.download.IServiceDownload");
            _data.writeString(taskId);
            remote.transact(3, _data,
                    _reply, 0);
            _reply.readException();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final long queryState(String taskId) throws RemoteException {
        long _result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.veltalia.client.download.IServiceDownload");
            _data.writeString(taskId);
            remote.transact(4, _data,
                    _reply, 0);
            _reply.readException();
            _result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return _result;
    }

    @Override
    public final long queryProgress(String taskId) throws RemoteException {
        long result;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.veltalia.client.download.IServiceDownload");
            _data.writeString(taskId);
            remote.transact(5, _data,
                    _reply, 0);
            _reply.readException();
            result = _reply.readLong();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        return result;
    }
}
