/*
 * Binder interface with two calls, startService and stopService, which take no arguments and
 * return nothing. Stub is the receiving side. Its onTransact checks the interface token the caller
 * wrote and runs the matching method on the implementing object. It then writes an empty
 * no-exception reply, and any other code goes to Binder's default handling.
 */
package com.zenrerel.taoren;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for starting and stopping the LService daemon; LovesService implements the Stub.
 */
public interface YLRService extends IInterface {

	public void startService() throws RemoteException;

	public void stopService() throws RemoteException;

	public static abstract class Stub extends Binder implements YLRService {

		private static final String DESCRIPTOR = "com.zenrerel.taoren.YLRService";

		/**
		 * The caller must use the same codes: startService is the first user transaction code and
		 * stopService is the next one.
		 */
		static final int TRANSACTION_startService = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_stopService = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_startService:
				data.enforceInterface(DESCRIPTOR);
				this.startService();
				reply.writeNoException();
				return true;
			case TRANSACTION_stopService:
				data.enforceInterface(DESCRIPTOR);
				this.stopService();
				reply.writeNoException();
				return true;
			default:
				return super.onTransact(code, data, reply, flags);
			}
		}
	}
}
