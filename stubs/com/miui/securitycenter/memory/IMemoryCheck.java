// Stand-in for the MIUI security center's IMemoryCheck binder interface: the app-lock calls, sent to the bound service.
package com.miui.securitycenter.memory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMemoryCheck extends IInterface {

    void setAppLockState(String packageName, int state) throws RemoteException;

    int getAppLockState(String packageName) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one does not override onTransact, so a subclass served
     * from this process answers no incoming calls. Only the Proxy side sends them.
     */
    abstract class Stub extends Binder implements IMemoryCheck {
        private static final String DESCRIPTOR = "com.miui.securitycenter.memory.IMemoryCheck";
        static final int TRANSACTION_setAppLockState = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAppLockState = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy that calls the service.
         */
        public static IMemoryCheck asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMemoryCheck ? (IMemoryCheck) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IMemoryCheck {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setAppLockState(String packageName, int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(state);
                    mRemote.transact(TRANSACTION_setAppLockState, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getAppLockState(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(TRANSACTION_getAppLockState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
