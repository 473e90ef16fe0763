/*
 * Binder interface of AppsMonitorService (the form the AIDL tool gives): lets a screen tell the
 * monitor that the system settings screen may be shown.
 */
package com.dorlebex.logic.safety;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDorlebex_AIDL extends IInterface
{
	/**
	 * The interface's only call. In the service it runs on a binder thread when the caller sits in
	 * another process.
	 */
	void setIsSettingsActivityAllowed(boolean isAllowed) throws RemoteException;

	abstract class Stub extends Binder implements IDorlebex_AIDL
	{
		/**
		 * Both sides must use this exact string: the proxy writes it as the interface token and
		 * onTransact rejects a parcel whose token differs.
		 */
		private static final String DESCRIPTOR = "com.dorlebex.logic.safety.IDorlebex_AIDL";
		static final int TRANSACTION_setIsSettingsActivityAllowed = IBinder.FIRST_CALL_TRANSACTION;

		public Stub()
		{
			// Registering the interface lets queryLocalInterface return this object to callers in
			// the same process, so their calls skip parceling.
			attachInterface(this, DESCRIPTOR);
		}

		/** The local object in this process, else a proxy that calls across processes. */
		public static IDorlebex_AIDL asInterface(IBinder binder)
		{
			if (binder == null)
			{
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IDorlebex_AIDL ? (IDorlebex_AIDL) local : new Proxy(binder);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			if (code == TRANSACTION_setIsSettingsActivityAllowed)
			{
				data.enforceInterface(DESCRIPTOR);
				// The boolean travels as an int, 1 for true and 0 for false; any non-zero value
				// reads as true.
				setIsSettingsActivityAllowed(data.readInt() != 0);
				// The reply must carry this status, because the proxy's readException reads it and
				// rethrows any error written there.
				reply.writeNoException();
				return true;
			}
			// Every other code, including the framework's own interface queries, goes to Binder's
			// default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDorlebex_AIDL
		{
			private final IBinder _remote;

			Proxy(IBinder remote)
			{
				_remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return _remote;
			}

			@Override
			public void setIsSettingsActivityAllowed(boolean isAllowed) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(isAllowed ? 1 : 0);
					_remote.transact(TRANSACTION_setIsSettingsActivityAllowed, data, reply, 0);
					reply.readException();
				}
				finally
				{
					// Recycled in finally, so both parcels return to the pool even when transact
					// or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
