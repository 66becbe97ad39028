package com.jalvarex.iposprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The printer service reports a print job's outcome through this interface, which is passed to
 * JalvaRexService.printerPerformPrint.
 */
public interface JalvaRexCallback extends IInterface {
    String DESCRIPTOR = "com.jalvarex.iposprinterservice.JalvaRexCallback";

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String value) throws RemoteException;

    public static abstract class Stub extends Binder implements JalvaRexCallback {
        static final int TRANSACTION_onRunResult = 1;
        static final int TRANSACTION_onReturnString = 2;

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static JalvaRexCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof JalvaRexCallback)) ? new Proxy(binder) : (JalvaRexCallback) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onRunResult:
                    onRunResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onReturnString:
                    onReturnString(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements JalvaRexCallback {
            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRunResult(boolean isSuccess) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccess ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_onRunResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReturnString(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    this.mRemote.transact(TRANSACTION_onReturnString, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
