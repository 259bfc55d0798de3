/*
 * Service-side binder base for IServiceDownload. Subclasses implement the five operations, and
 * onTransact unpacks incoming parcels, calls those operations and writes the replies. asInterface
 * is the client entry: it returns the local object within the same process and a
 * ServiceDownloadProxy across processes.
 */
package com.veltalia.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceDownloadStub extends Binder implements IServiceDownload {
    public ServiceDownloadStub() {
        // Registers this object under the descriptor so that queryLocalInterface finds it in the
        // same process.
        this.attachInterface(this, "com.veltalia.client.download.IServiceDownload");
    }

    /**
     * A null binder yields null. A binder from this process returns the implementation directly,
     * with no parceling.
     */
    public static IServiceDownload asInterface(IBinder obj) {
        IServiceDownload service;
        if (obj == null) {
            service = null;
        }
        else {
            IInterface iin = obj.queryLocalInterface("com.veltalia.client.download.IServiceDownload");
            if (iin instanceof IServiceDownload) {
                service = (IServiceDownload)iin;
            }
            else {
                service = new ServiceDownloadProxy(obj);
            }
        }
        return service;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            // Answers the standard descriptor query by writing the descriptor string.
            case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString("com.veltalia.client.download.IServiceDownload");
            }
            break;
            case 1: {
                // Rejects the call if the caller's token differs from the descriptor. The three
                // strings are then read in the order the proxy wrote them: url, title, fileName.
                data.enforceInterface("com.veltalia.client.download.IServiceDownload");
                long result = this.enqueue(data.readString(), data.readString(),
                        data.readString());
                reply.writeNoException();
                reply.writeLong(result);
            }
            break;
            case 2: {
                data.enforceInterface("com.veltalia.client.download.IServiceDownload");
                this.pause(data.readString());
                reply.writeNoException();
            }
            break;
            case 3: {
                data.enforceInterface("com.veltalia.client.download.IServiceDownload");
                this.resume(data.readString());
                reply.writeNoException();
            }
            break;
            case 4: {
                data.enforceInterface("com.veltalia.client.download.IServiceDownload");
                long result = this.queryState(data.readString());
                reply.writeNoException();
                reply.writeLong(result);
            }
            break;
            case 5: {
                data.enforceInterface("com.veltalia.client.download.IServiceDownload");
                long result = this.queryProgress(data.readString());
                reply.writeNoException();
                reply.writeLong(result);
            }
            break;
            // Unknown codes go to Binder, which handles its built-in codes and returns false for
            // the rest.
            default:
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }
}
