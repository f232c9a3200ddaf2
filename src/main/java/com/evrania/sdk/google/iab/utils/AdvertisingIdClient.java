/*
 * Reads the advertising id over a binder call. The method first checks that the store package is
 * installed and then binds the service. A connection object hands the binder back through a
 * one-slot queue, and the method waits up to 10 seconds for it. It then sends transaction 1 with
 * the interface token and reads the string reply. Once binding succeeds, the service is unbound on
 * every path.
 */
package com.evrania.sdk.google.iab.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the Google advertising id from the Google Play services advertising id service, over a
 * bound service. It blocks, so it must run off the main thread; it throws when Google Play is
 * absent or the service cannot be reached.
 */
public class AdvertisingIdClient {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static String getGoogleAdId(Context context) throws Exception {
        // A thread with no looper has a null myLooper and passes this check. The check matters
        // because connection callbacks are delivered on the main thread, so the poll below could
        // never receive the binder while blocking that thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // throws NameNotFoundException when there is no Google Play
        context.getPackageManager().getPackageInfo("com.android.vending", 0);

        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // When binding returns false, the method throws before the try, so unbindService is not
        // called for a connection that was never made.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services connection failed");
        }
        try {
            // poll returns null once the 10 seconds pass with no onServiceConnected.
            IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new IOException("Google Play services did not answer");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // The service writes its exception header ahead of the result, so it must be read
                // first; a failure on the service side is rethrown here instead of being misread
                // as the id.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Runs after a timeout, a failed transact or a read error too, so the connection is
            // always released.
            context.unbindService(connection);
        }
    }

    private static final class AdvertisingConnection implements ServiceConnection {

        /**
         * With capacity 1, offer on a full queue returns false and a second binder is dropped
         * instead of blocking the main thread.
         */
        private final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                binders.offer(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Drops a binder that has not been taken yet, so a poll still waiting keeps waiting
            // for a reconnect.
            binders.clear();
        }
    }
}
