/*
 * Binder client for the advertising-id service interface named in the constructor. Each method
 * takes a request parcel from the base class and sends it with its own transaction code. It then
 * reads the answer from the reply parcel and recycles the reply.
 */
package gms.ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends BaseBinderProxy implements AdvertisingIdService {
	AdvertisingIdProxy(IBinder binder) {
		super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final boolean isLimitAdTrackingEnabled() throws RemoteException {
		boolean result = false;
		Parcel request = obtainParcel();
		Parcel reply = transact(6, request);
		// The boolean is read through ParcelHelper, the same helper that setLimitAdTrackingEnabled
		// uses to write its argument.
		result = ParcelHelper.readBoolean(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException {
		boolean result = false;
		Parcel request = obtainParcel();
		ParcelHelper.writeBoolean(request, enabled);
		Parcel reply = transact(2, request);
		result = ParcelHelper.readBoolean(reply);
		reply.recycle();
		return result;
	}

	@Override
	public final String getId() throws RemoteException {
		Parcel request = obtainParcel();
		Parcel reply = transact(1, request);
		String id = reply.readString();
		reply.recycle();
		return id;
	}

}
