/*
 * Defines a Binder IPC interface with a single call, forceHideSmartTouch, that carries one boolean
 * across processes. Proxy runs in the caller: it writes the interface token and the flag into a
 * Parcel and sends it as FIRST_CALL_TRANSACTION. Stub runs in the service: it checks the token,
 * reads the flag and calls the subclass's forceHideSmartTouch. asInterface picks between the two,
 * so callers in the same process skip marshalling.
 */
package com.alnovia.systemui.smarttouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartTouchService extends IInterface {
    void forceHideSmartTouch(boolean hide) throws RemoteException;

    abstract class Stub extends Binder implements ISmartTouchService {

        private static class Proxy implements ISmartTouchService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void forceHideSmartTouch(boolean hide) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must equal the descriptor that onTransact passes to
                    // enforceInterface, or the receiving side rejects the call.
                    data.writeInterfaceToken("com.alnovia.systemui.smarttouch.ISmartTouchService");
                    // The boolean travels as 1 or 0, and the receiver treats any nonzero int as
                    // true.
                    data.writeInt(hide ? 1 : 0);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply, so remote
                    // failures surface here.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.alnovia.systemui.smarttouch.ISmartTouchService";
            }
        }

        public Stub() {
            attachInterface(this, "com.alnovia.systemui.smarttouch.ISmartTouchService");
        }

        public static ISmartTouchService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.alnovia.systemui.smarttouch.ISmartTouchService");
            // Returns the local object when the binder lives in this process and implements the
            // interface; otherwise it wraps the binder in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ISmartTouchService)) ? new Proxy(iBinder) : (ISmartTouchService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.FIRST_CALL_TRANSACTION) {
                data.enforceInterface("com.alnovia.systemui.smarttouch.ISmartTouchService");
                forceHideSmartTouch(data.readInt() != 0);
                reply.writeNoException();
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.alnovia.systemui.smarttouch.ISmartTouchService");
                return true;
            }
        }
    }
}
