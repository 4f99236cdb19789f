/*
 * Binder interface with a single call, sendLog, which carries a delete flag. Stub is the service
 * side: onTransact checks the interface token and turns the int in the parcel back into the
 * boolean. asInterface gives callers the local Stub when they share its process, otherwise a Proxy
 * that marshals the call. The Proxy writes the token and flag and sends the transaction one-way,
 * so callers get no reply.
 */
package de.obvovan.tagesschau.logging;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the log uploader service.
 */
public interface IRemoteUploaderService extends IInterface {
    public abstract void sendLog(boolean _delete) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteUploaderService {
        private static final String DESCRIPTOR = "de.obvovan.tagesschau.logging.IRemoteUploaderService";

        /**
         * Proxy and onTransact must agree on this code for the call to reach sendLog.
         */
        static final int TRANSACTION_sendLog = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteUploaderService asInterface(IBinder obj) {
            IRemoteUploaderService pin;
            if (obj == null) {
                pin = null;
            }
            else {
                // A non-null local interface means the binder lives in this process, so calls skip
                // parceling.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof IRemoteUploaderService)
                    pin = (IRemoteUploaderService) iin;
                else
                    pin = new Proxy(obj);
            }
            return pin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            boolean result = true;

            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;

                case TRANSACTION_sendLog:
                    // Rejects parcels whose token does not match DESCRIPTOR; any nonzero int
                    // counts as true.
                    data.enforceInterface(DESCRIPTOR);
                    sendLog(data.readInt() != 0);
                    break;

                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }

            return result;
        }

        private static class Proxy implements IRemoteUploaderService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendLog(boolean _delete) throws RemoteException {

                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt((_delete ? 1 : 0));
                    // The null reply and FLAG_ONEWAY make transact return without waiting for the
                    // service.
                    mRemote.transact(Stub.TRANSACTION_sendLog, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }
}
