/*
 * Tests AdvertisingIdProxy against an in-process Binder that answers as the remote service does.
 * The Binder returns an id for code 1, stores the limit flag for code 2 and reads it back for code
 * 6. A thrown DeadObjectException and a Binder that handles nothing must both surface as
 * RemoteException from the proxy.
 */
package gms.ads.identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdProxyTest {
	/** Holds an id and a flag; checks the token and answers as the remote service does. */
	static class Service extends Binder {
		boolean limit;

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
			// Parcel.enforceInterface throws a SecurityException when the proxy writes a different
			// token.
			data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
			// Written before any result, so the proxy's exception check finds none.
			reply.writeNoException();
			if (code == 1) {
				reply.writeString("id-42");
			} else if (code == 2) {
				// Stored in the field so that a later code 6 can return it, which gives a round
				// trip through the service.
				limit = data.readInt() == 1;
				reply.writeInt(1);
			} else if (code == 6) {
				reply.writeInt(limit ? 1 : 0);
			} else {
				// Returning false marks the code as unhandled.
				return false;
			}
			return true;
		}
	}

	/**
	 * JUnit creates a new test instance for each test, so each test gets a fresh service, and
	 * limit always starts false.
	 */
	private final AdvertisingIdProxy proxy = new AdvertisingIdProxy(new Service());

	@Test
	public void getIdReturnsServiceId() throws RemoteException {
		assertEquals("id-42", proxy.getId());
	}

	@Test
	public void limitFlagGoesToServiceAndBack() throws RemoteException {
		assertFalse(proxy.isLimitAdTrackingEnabled());
		assertTrue(proxy.setLimitAdTrackingEnabled(true));
		assertTrue(proxy.isLimitAdTrackingEnabled());
		proxy.setLimitAdTrackingEnabled(false);
		assertFalse(proxy.isLimitAdTrackingEnabled());
	}

	@Test(expected = RemoteException.class)
	public void deadServiceThrows() throws RemoteException {
		new AdvertisingIdProxy(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// DeadObjectException is a subclass of RemoteException, which is what the test
				// expects.
				throw new DeadObjectException();
			}
		}).getId();
	}

	@Test(expected = RemoteException.class)
	public void unhandledTransactionThrows() throws RemoteException {
		// A plain Binder handles no codes, so this query fails too.
		new AdvertisingIdProxy(new Binder()).isLimitAdTrackingEnabled();
	}
}
