/*
 * Carries an install result, true or false, from one process to another over a binder. A caller
 * that holds a remote IBinder wraps it in Proxy. Proxy's onInstallResult writes the interface
 * token and the flag into a Parcel and calls transact. In the receiving process, Stub.onTransact
 * checks the token, reads the flag back and calls the subclass's onInstallResult. Both sides must
 * use the same DESCRIPTOR and the same transaction code.
 */
package com.tapsdk.tapad.stub.activity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The install result callback across processes, written in the AIDL style.
 */
public interface RemoteInstallCallback extends IInterface {
    void onInstallResult(boolean success) throws RemoteException;

    abstract class Stub extends Binder implements RemoteInstallCallback {
        /**
         * This must be the same string in both processes, because enforceInterface rejects a
         * parcel whose token differs.
         */
        public static final String DESCRIPTOR = "com.tapsdk.tapad.stub.activity.IInstallCallback";
        static final int TRANSACTION_onInstallResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onInstallResult) {
                data.enforceInterface(DESCRIPTOR);
                // The boolean travels as an int: Proxy writes 1 for true and 0 for false, and here
                // any nonzero value reads as true.
                onInstallResult(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            // Codes other than onInstallResult's go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements RemoteInstallCallback {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInstallResult(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    remote.transact(TRANSACTION_onInstallResult, data, reply, 0);
                    // If the receiving side wrote an exception into the reply, it is rethrown here
                    // in the calling process.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels from obtain to the pool even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
