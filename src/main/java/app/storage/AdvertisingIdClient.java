/*
 * Fetches the advertising ID and the limit-ad-tracking flag by binding to a remote service and
 * talking to its binder with hand-written Binder transactions. getAdvertisingIdInfo binds with a
 * ServiceConnector, then blocks in awaitBinder until onServiceConnected hands the IBinder over
 * through a one-slot queue. It wraps that binder in AdvertisingIdService, makes two calls, and
 * unbinds in a finally block. Any failure, checked or not, leaves through sneakyThrow, and a
 * success yields an immutable AdInfo.
 */
package app.storage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AdvertisingIdClient {

    public static AdInfo getAdvertisingIdInfo(Context context) {
        try {
            // awaitBinder blocks until the connection callback runs, and that callback is
            // delivered on the main thread by default, so a main-thread call would wait for itself
            // forever.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }
            // Throws the checked NameNotFoundException when this package is not installed, so the
            // call fails before any bind is tried; the outer catch rethrows it unchanged.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            ServiceConnector connection = new ServiceConnector();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            // bindService returns false when nothing matching the intent can be bound, and that
            // case becomes an IOException.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
            try {
                // There is no timeout: the thread waits until the binder is queued or the thread
                // is interrupted.
                AdvertisingIdService adService = new AdvertisingIdService(connection.awaitBinder());
                return new AdInfo(adService.getId(), adService.getLimitAdTracking(true));
            } finally {
                // Unbinding in finally releases the connection whether the transactions return or
                // throw.
                context.unbindService(connection);
            }
        } catch (Throwable throwable) {
            // Callers receive the original exception type, such as IOException, RemoteException or
            // InterruptedException, even though the method declares none.
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows any exception, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast checks nothing at runtime and the original throwable
        // propagates. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Hands the binder from the connection callback to the thread waiting in awaitBinder.
     */
    private static final class ServiceConnector implements ServiceConnection {
        /**
         * Guards awaitBinder: a second call throws IllegalStateException instead of blocking
         * forever on a queue that will never be refilled.
         */
        boolean bound;
        private final LinkedBlockingQueue binderQueue;

        private ServiceConnector() {
            bound = false;
            // Capacity 1 holds exactly the one binder a connection delivers.
            binderQueue = new LinkedBlockingQueue(1);
        }

        public IBinder awaitBinder() throws InterruptedException {
            if (bound) {
                throw new IllegalStateException();
            }
            bound = true;
            return (IBinder) binderQueue.take();
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Client-side proxy that marshals each call by hand over the raw IBinder, writing an interface
     * token followed by any arguments.
     */
    private static final class AdvertisingIdService implements IInterface {
        private IBinder binder;

        public AdvertisingIdService(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                binder.transact(1, data, reply, 0);
                // readException rethrows an error the remote side wrote into the reply, so the
                // string is read only after a successful call.
                reply.readException();
                return reply.readString();
            } finally {
                // Parcels are taken from a pool, and finally returns them on both success and
                // failure.
                reply.recycle();
                data.recycle();
            }
        }

        public boolean getLimitAdTracking(boolean flag) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                int flagValue;
                // The boolean travels as an int: true becomes 1 and false becomes 0.
                if (flag) {
                    flagValue = 1;
                } else {
                    flagValue = 0;
                }
                data.writeInt(flagValue);
                binder.transact(2, data, reply, 0);
                reply.readException();
                // Any nonzero int in the reply reads as true.
                if (reply.readInt() != 0) {
                    limitAdTracking = true;
                } else {
                    limitAdTracking = false;
                }
                return limitAdTracking;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }

    /**
     * Immutable pair of the two values read from the service.
     */
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitTrackingEnabled;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }

        public String toString() {
            return "AdInfo{advertisingId='" + advertisingId + '\'' + ", limitAdTrackingEnabled=" + limitAdTrackingEnabled + '}';
        }
    }
}
