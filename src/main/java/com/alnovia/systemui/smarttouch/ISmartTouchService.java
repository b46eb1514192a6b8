package com.alnovia.systemui.smarttouch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with one call; the proxy and stub must agree on the descriptor string and on
 * transaction code 1.
 */
public interface ISmartTouchService extends IInterface {
    void forceHideSmartTouch(boolean z) throws RemoteException;

    abstract class Stub extends Binder implements ISmartTouchService {

        private static class Proxy implements ISmartTouchService {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public void forceHideSmartTouch(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.alnovia.systemui.smarttouch.ISmartTouchService");
                    // Booleans travel as an int; the stub reads any nonzero value as true.
                    obtain.writeInt(z ? 1 : 0);
                    // Flag 0 makes this a blocking two-way call, so the reply parcel can carry a
                    // remote exception.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, obtain, obtain2, 0);
                    // Rethrows, in the caller, an exception the remote side wrote into the reply.
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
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
            // A same-process binder returns its own implementation, so calls skip parceling;
            // anything else is wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof ISmartTouchService)) ? new Proxy(iBinder) : (ISmartTouchService) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == IBinder.FIRST_CALL_TRANSACTION) {
                // Rejects a parcel whose interface token differs from this descriptor before any
                // argument is read.
                parcel.enforceInterface("com.alnovia.systemui.smarttouch.ISmartTouchService");
                forceHideSmartTouch(parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            } else if (i != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString("com.alnovia.systemui.smarttouch.ISmartTouchService");
                return true;
            }
        }
    }
}
