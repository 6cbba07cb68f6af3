/*
 * Declares a binder interface with one call, isTopicPosting, that returns a boolean across
 * processes. asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in Proxy. Proxy marshals the call into parcels; Stub.onTransact unpacks it on
 * the service side and writes the result back as an int.
 */
package com.zenrerel.taoren;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoveService extends IInterface {

	public boolean isTopicPosting() throws RemoteException;

	public static abstract class Stub extends Binder implements LoveService {

		private static final String DESCRIPTOR = "com.zenrerel.taoren.LoveService";

		static final int TRANSACTION_isTopicPosting = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object when caller and
			// service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static LoveService asInterface(IBinder obj) {
			// A null binder gives a null interface.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof LoveService))) {
				return ((LoveService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			boolean retVal = false;
			switch (code) {
			// Answers the standard descriptor query with this interface's name.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				retVal = true;
				break;
			case TRANSACTION_isTopicPosting:
				// Checks the token that Proxy wrote with writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isTopicPosting();
				reply.writeNoException();
				// FIRST_CALL_TRANSACTION is 1, so true is written as 1 and false as 0; Proxy reads
				// it back with readInt() != 0.
				reply.writeInt(((_result) ? (IBinder.FIRST_CALL_TRANSACTION) : (IBinder.FIRST_CALL_TRANSACTION - IBinder.FIRST_CALL_TRANSACTION)));
				retVal = true;
				break;
			default:
				retVal = super.onTransact(code, data, reply, flags);
			}
			return retVal;
		}

		private static class Proxy implements LoveService {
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
			public boolean isTopicPosting() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The flags argument works out to 0, a two-way call that waits for the reply.
					mRemote.transact(TRANSACTION_isTopicPosting, _data, _reply,
							IBinder.FIRST_CALL_TRANSACTION - IBinder.FIRST_CALL_TRANSACTION);
					// Rethrows any exception the service side recorded, before the result is read.
					_reply.readException();
					_result = _reply.readInt() != 0;
				} finally {
					// Both parcels are recycled in finally, even when transact throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

	}

}
