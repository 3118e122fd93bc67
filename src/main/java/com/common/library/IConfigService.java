/*
 * Has the same shape as IConfigCallback. start sends a JSON string and then the callback's binder,
 * and stop sends only the interface token. The stub turns the received binder back into an
 * IConfigCallback, so the service answers through the callback rather than through a return value.
 * Proxy and stub must keep DESCRIPTOR, both codes and the field order of start identical.
 */
package com.common.library;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (written out by hand in the form the aidl tool produces) of the
 * device-config service a plugin app exports: start takes the configuration parameters as a
 * JSON object of strings and answers through the callback; stop cancels.
 */
public interface IConfigService extends IInterface {

	void start(String json, IConfigCallback callback) throws RemoteException;

	void stop() throws RemoteException;

	abstract class Stub extends Binder implements IConfigService {
		private static final String DESCRIPTOR = "com.common.library.IConfigService";

		static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same rule as the callback: a null binder gives null, a local IConfigService is used
		 * directly, and any other binder gets a Proxy.
		 */
		public static IConfigService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IConfigService) {
				return (IConfigService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			// Fields are read in the order the proxy writes them, string first and binder second;
			// swapping either side shifts the parcel and garbles both values. A null callback
			// binder arrives here as null, because asInterface returns null for it.
			case TRANSACTION_start:
				data.enforceInterface(DESCRIPTOR);
				String json = data.readString();
				IConfigCallback callback = IConfigCallback.Stub.asInterface(data.readStrongBinder());
				start(json, callback);
				reply.writeNoException();
				return true;
			case TRANSACTION_stop:
				data.enforceInterface(DESCRIPTOR);
				stop();
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IConfigService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void start(String json, IConfigCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(json);
					// A missing callback is sent as a null binder instead of failing on the
					// caller's side.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// This blocks only until the service's start returns; the configuration result
					// comes through the callback, not through reply.
					remote.transact(TRANSACTION_start, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void stop() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_stop, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
