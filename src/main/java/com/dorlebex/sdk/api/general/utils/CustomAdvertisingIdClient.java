/*
 * Reads the advertising id by binding straight to the Play services identifier service and making
 * one raw binder call. The calling thread blocks on a single-slot queue until the service
 * connection callback hands over the binder, or until ten seconds pass. It then writes the
 * interface token, sends the first transaction and reads the id string from the reply. The service
 * is always unbound afterwards, whether the read succeeds or throws.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the device's advertising id from the Google Play services advertising id service
 * (bound directly, without the Play services library). Blocks: never call on the main thread.
 * Throws when the service is missing or does not answer.
 */
public final class CustomAdvertisingIdClient {

    /**
     * Together these three strings identify the service to bind and the descriptor its binder
     * expects in every call.
     */
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String INTERFACE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static final class AdInfo {
        private final String mId;

        AdInfo(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Connection callbacks arrive on the main thread, so blocking that thread in poll would
        // stop the binder from ever arriving.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // With capacity one, offer drops any binder after the first instead of blocking the
        // callback thread.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) {
                    binders.offer(service);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // resolveService confirms the service exists before binding. If bindService returns false,
        // no connection is held, so nothing needs to be unbound here.
        if (context.getPackageManager().resolveService(intent, 0) == null
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("Advertising id service not available");
        }
        try {
            // Waits at most 10 seconds. A null result means the connection never arrived, and it
            // is reported as an exception.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IllegalStateException("Advertising id service did not connect");
            }
            return new AdInfo(readId(binder));
        } finally {
            // Runs on success, timeout and read failure alike, so the binding started above never
            // outlives this call.
            context.unbindService(connection);
        }
    }

    /** Transaction 1 of the service interface returns the id string. */
    private static String readId(IBinder binder) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The service checks this descriptor before it acts on the transaction.
            data.writeInterfaceToken(INTERFACE);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Any exception the service wrote into the reply is thrown here, before the string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Only static methods are offered, so no instance can be made.
     */
    private CustomAdvertisingIdClient() {
    }
}
