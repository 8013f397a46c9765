/*
 * Defines a binder interface with one call, getServiceName, plus the Stub and Proxy classes that
 * carry it between processes. A service extends Stub and implements getServiceName, while a client
 * passes the IBinder it receives to Stub.asInterface, which returns the Stub itself when both
 * sides share a process or a Proxy otherwise. The Proxy writes the interface token and sends
 * transaction code 1; Stub.onTransact checks that token, calls the local getServiceName and writes
 * a no-exception marker followed by the string. Both sides must agree on the descriptor string and
 * the code for a call to match.
 */
package com.drarario.daily.receiver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IProcessService extends IInterface {
	public static abstract class Stub extends Binder implements IProcessService {
		private static final String DESCRIPTOR = "com.drarario.daily.receiver.aidl.IProcessService";
		static final int TRANSACTION_getServiceName = 1;

		public Stub() {
			// Registers this object under the descriptor so queryLocalInterface in asInterface can
			// find it within the same process.
			attachInterface(this, "com.drarario.daily.receiver.aidl.IProcessService");
		}

		public static IProcessService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface("com.drarario.daily.receiver.aidl.IProcessService");
			// A binder from the same process yields the service object directly, so calls skip
			// Parcel marshalling.
			if ((localInterface != null) && (localInterface instanceof IProcessService))
				return (IProcessService) localInterface;
			return new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			// This code only asks for the descriptor, so the reply holds just that string with no
			// exception marker.
			case 1598968902:
				reply.writeString("com.drarario.daily.receiver.aidl.IProcessService");
				return true;
			// Code 1 has no body here and drops out of the switch into the getServiceName handling
			// below.
			case 1:
			}
			// enforceInterface throws SecurityException when the caller's token differs from this
			// descriptor, so no mismatched call reaches getServiceName.
			data.enforceInterface("com.drarario.daily.receiver.aidl.IProcessService");
			String serviceName = getServiceName();
			reply.writeNoException();
			reply.writeString(serviceName);
			return true;
		}

		private static class Proxy implements IProcessService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.drarario.daily.receiver.aidl.IProcessService";
			}

			public String getServiceName() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.drarario.daily.receiver.aidl.IProcessService");
					this.mRemote.transact(1, data, reply, 0);
					// readException rethrows any exception the remote side recorded, and it must
					// run before readString because that marker precedes the string in the reply.
					reply.readException();
					String serviceName = reply.readString();
					return serviceName;
				} finally {
					// Both parcels come from a shared pool and are handed back even when transact
					// or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public abstract String getServiceName() throws RemoteException;
}
