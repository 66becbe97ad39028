/*
 * Carries three print calls between processes over Android Binder. A caller gets an implementation
 * from Stub.asInterface, which returns the local object when the binder lives in this process and
 * otherwise wraps the binder in Proxy. Each Proxy method writes an interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code, and waits for the reply. On
 * the receiving side, Stub.onTransact reads the arguments back in the same order and calls the
 * matching method, which a subclass supplies.
 */
package com.jalvarex.iposprinterservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface JalvaRexService extends IInterface {
    /**
     * Proxy writes this token and Stub checks it, so both sides must use the same string; if they
     * differ, enforceInterface rejects every call.
     */
    String DESCRIPTOR = "com.jalvarex.iposprinterservice.JalvaRexService";

    void printBlankLines(int lines, int height) throws RemoteException;

    void printSpecifiedTypeText(String text, String typeface, int fontSize, int alignment) throws RemoteException;

    void printerPerformPrint(int feedlines, JalvaRexCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements JalvaRexService {
        /**
         * These codes are the wire contract with the other process: 1 is text, 2 is blank lines
         * and 3 is perform print. Swapping two of them would run the wrong method on the receiving
         * side. All three fall in the call range that starts at FIRST_CALL_TRANSACTION, which is
         * 1.
         */
        static final int TRANSACTION_printBlankLines = 2;
        static final int TRANSACTION_printSpecifiedTypeText = 1;
        static final int TRANSACTION_printerPerformPrint = 3;

        @Override
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static JalvaRexService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local match means the service runs in this process, so calls go to it
            // directly without parceling; otherwise each call crosses the binder through Proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof JalvaRexService)) ? new Proxy(binder) : (JalvaRexService) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes carry the token that Proxy writes first, so the check is
            // skipped for system codes such as INTERFACE_TRANSACTION.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_printSpecifiedTypeText:
                    // Java evaluates arguments left to right, so the reads run in the order Proxy
                    // wrote them: text, typeface, fontSize, alignment.
                    printSpecifiedTypeText(data.readString(), data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_printBlankLines:
                    printBlankLines(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_printerPerformPrint:
                    // The callback arrives as a raw binder and is turned back into a
                    // JalvaRexCallback before the call.
                    printerPerformPrint(data.readInt(), JalvaRexCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements JalvaRexService {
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
            public void printSpecifiedTypeText(String text, String typeface, int fontSize, int alignment) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(text);
                    data.writeString(typeface);
                    data.writeInt(fontSize);
                    data.writeInt(alignment);
                    // Flag 0 makes the call synchronous, so it blocks until the other side
                    // replies. readException then rethrows any exception that the remote
                    // onTransact reported in the reply.
                    this.mRemote.transact(TRANSACTION_printSpecifiedTypeText, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printBlankLines(int lines, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(lines);
                    data.writeInt(height);
                    this.mRemote.transact(TRANSACTION_printBlankLines, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void printerPerformPrint(int feedlines, JalvaRexCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(feedlines);
                    // This sends the callback's binder, so the receiving process can call back
                    // into this one.
                    data.writeStrongInterface(callback);
                    this.mRemote.transact(TRANSACTION_printerPerformPrint, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method here does nothing and asBinder returns null, so an instance is not backed by
     * any binder.
     */
    class Default implements JalvaRexService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void printBlankLines(int lines, int height) throws RemoteException {}

        @Override
        public void printSpecifiedTypeText(String text, String typeface, int fontSize, int alignment) throws RemoteException {}

        @Override
        public void printerPerformPrint(int feedlines, JalvaRexCallback callback) throws RemoteException {}
    }
}
