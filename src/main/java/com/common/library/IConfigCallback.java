/*
 * The stub receives onSuccess and onFailed transactions and passes them to the local
 * implementation. The proxy wraps a remote IBinder and sends each call as the interface token
 * followed by one string. asInterface decides which of the two a caller gets. The proxy and the
 * stub must agree on DESCRIPTOR and on both transaction codes, so neither may change on one side
 * alone.
 */
package com.common.library;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (written out by hand in the form the aidl tool produces) through which a
 * device-config service in a plugin app reports the result of IConfigService.start back to
 * this app.
 */
public interface IConfigCallback extends IInterface {

	/** values found by the configuration, as a JSON object of strings */
	void onSuccess(String mapJson) throws RemoteException;

	void onFailed(String msg) throws RemoteException;

	abstract class Stub extends Binder implements IConfigCallback {
		private static final String DESCRIPTOR = "com.common.library.IConfigCallback";

		/**
		 * Codes count up from FIRST_CALL_TRANSACTION in declaration order; the proxy sends the
		 * same numbers the stub switches on, so reordering them makes a peer built with the old
		 * numbers call the wrong method.
		 */
		static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_onFailed = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from this process that already implements the
		 * interface is returned as is, so its calls skip parceling. Any other binder is wrapped in
		 * a Proxy.
		 */
		public static IConfigCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IConfigCallback) {
				return (IConfigCallback) iin;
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
			// enforceInterface rejects a parcel whose token is not DESCRIPTOR before the string is
			// read; codes not listed fall through to Binder's default handling.
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onSuccess:
				data.enforceInterface(DESCRIPTOR);
				onSuccess(data.readString());
				reply.writeNoException();
				return true;
			case TRANSACTION_onFailed:
				data.enforceInterface(DESCRIPTOR);
				onFailed(data.readString());
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IConfigCallback {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void onSuccess(String mapJson) throws RemoteException {
				call(TRANSACTION_onSuccess, mapJson);
			}

			@Override
			public void onFailed(String msg) throws RemoteException {
				call(TRANSACTION_onFailed, msg);
			}

			/**
			 * The token has to be written before the string because the stub reads them in that
			 * order. Flags 0 makes the call block until the remote method returns, and
			 * readException rethrows an exception the other side wrote into reply. Both parcels
			 * are recycled in finally, even when transact throws.
			 */
			private void call(int code, String arg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(arg);
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
