/*
 * Holds one process-wide advertising id string that refresh fills in. refresh binds to the Play
 * services identifier service and waits up to 8 seconds for its binder. It wraps the binder in a
 * proxy that speaks the service's binder protocol through raw Parcels, reads the id, asks the
 * service to set opt-out, and then unbinds. getAdvertisingId returns null until a refresh
 * succeeds. The wait needs the ServiceConnection callback to arrive on a thread other than the
 * caller's, so refresh should not run on the main thread.
 */
package com.syvitia.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 
 * @ClassName AdvertisingId
 *
 * @Description Get device id
 */

public class AdvertisingId {


    private static final AdvertisingId instance = new AdvertisingId();

    /**
     * Stays null until a refresh reads an id; a failed refresh leaves the previous value in place.
     */
    private String advertisingId = null;

    public static String getAdvertisingId() {
        return getInstance().advertisingId;
    }

    private static AdvertisingId getInstance() {
        return instance;
    }

    /**
     * Blocks the calling thread for up to 8000 ms while the service binds, then stores the id if
     * it could be read.
     */
    public static void refresh(Context context) {
        getInstance().fetchAdvertisingId(context);
    }

    /**
     * Mirrors the Play services identifier interface locally: getId uses binder transaction code 1
     * and setOptOut uses code 2.
     */
    private interface GoogleAdvertisingInfo extends IInterface {
        boolean setOptOut(boolean value) throws RemoteException;
        String getId() throws RemoteException;

        abstract class GoogleAdvertisingInfoBinder extends Binder implements GoogleAdvertisingInfo {

            /**
             * Returns null for a null binder and the in-process object when the binder is local
             * and of this type. Otherwise it returns a proxy that marshals each call over the
             * binder.
             */
            public static GoogleAdvertisingInfo asInterface(IBinder binder)
            {
                if (binder == null)
                    return null;
                IInterface localIInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");

                if ((localIInterface != null) && ((localIInterface instanceof GoogleAdvertisingInfo)))
                    return (GoogleAdvertisingInfo)localIInterface;
                return new GoogleAdvertisingInfoImplementation(binder);
            }

            private static class GoogleAdvertisingInfoImplementation
                    implements GoogleAdvertisingInfo
            {
                private final IBinder binder;

                GoogleAdvertisingInfoImplementation(IBinder binder)
                {
                    this.binder = binder;
                }

                @Override
                public IBinder asBinder()
                {
                    return this.binder;
                }

                @Override
                public String getId()
                        throws RemoteException
                {
                    // Writes the interface token, sends transaction 1 synchronously (flags 0) and
                    // rethrows any remote exception recorded in the reply before reading the id
                    // string. Both parcels are recycled even when a step throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        this.binder.transact(1, data, reply, 0);
                        reply.readException();
                        return reply.readString();
                    }finally{
                        reply.recycle();
                        data.recycle();
                    }
                }

                @Override
                public boolean setOptOut(boolean enabled)
                        throws RemoteException
                {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        // The boolean travels as an int, 1 for true and 0 for false, and any
                        // nonzero int in the reply reads back as true.
                        data.writeInt(enabled ? 1 : 0);
                        this.binder.transact(2, data, reply, 0);
                        reply.readException();
                        return reply.readInt() != 0;
                    }finally{
                        reply.recycle();
                        data.recycle();
                    }
                }
            }
        }
    }

    /**
     * Hands the binder from the callback thread to the thread blocked in waitForBinder through a
     * blocking queue.
     */
    private static class GoogleAdvertisingServiceConnection implements ServiceConnection {
        boolean bound = false;
        private final BlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>();

        public IBinder waitForBinder(long timeout, TimeUnit timeUnit)
                throws InterruptedException, TimeoutException {
            // Works once only: a second wait throws IllegalStateException, so each fetch creates a
            // fresh connection.
            if (bound)
                throw new IllegalStateException("Cannot call more than once");
            bound = true;
            // Waits until onServiceConnected enqueues the binder; a null poll result means the
            // timeout passed, and it becomes a TimeoutException.
            IBinder binder = binderQueue.poll(timeout, timeUnit);

            if (binder == null)
                throw new TimeoutException("Timed out service connection");

            return binder;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The queue is unbounded, so put only fails when the thread is interrupted, and
                // that case is just logged.
                binderQueue.put(service);
            } catch (InterruptedException e) {
                MLog.debug("Couldn't put service to binder que");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	
        }
    }

    private void fetchAdvertisingId(Context context) {
        GoogleAdvertisingServiceConnection connection = new GoogleAdvertisingServiceConnection();
        // The package is set so that the start action resolves only to the Play services package.
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        boolean isBinded = false;
        try {
            // Both a false return and an exception leave isBinded false, and then no wait or
            // unbind happens.
            isBinded = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            MLog.error("Couldn't bind to identifier service intent");
            e.printStackTrace();
        }

        if (isBinded) {
            try {
                // Any error in this block, such as the 8000 ms timeout or a RemoteException, is
                // caught as Throwable and logged, and the stored id stays unchanged.
                GoogleAdvertisingInfo advertisingInterface = GoogleAdvertisingInfo.GoogleAdvertisingInfoBinder.
                        asInterface(connection.waitForBinder(8000, TimeUnit.MILLISECONDS));

                advertisingId = advertisingInterface.getId();
                // Once the id is read, the service is asked to set its opt-out flag to true.
                advertisingInterface.setOptOut(true);
            }

            catch (Throwable t) {
                MLog.error("Couldn't get advertising info");
                t.printStackTrace();
            }
            finally {
                // Unbinds whenever binding succeeded, so the connection is released on success,
                // failure and timeout alike.
                if (isBinded)
                    context.unbindService(connection);
            }
        }
    }
}
