/*
 * Declares the remote advertising id service's calls; each may throw RemoteException across the
 * binder.
 */
package gms.ads.identifier;

import android.os.RemoteException;

/**
 * The remote advertising id service.
 */
public interface AdvertisingIdService {
	String getId() throws RemoteException;

	boolean isLimitAdTrackingEnabled() throws RemoteException;

	boolean setLimitAdTrackingEnabled(boolean enabled) throws RemoteException;
}
