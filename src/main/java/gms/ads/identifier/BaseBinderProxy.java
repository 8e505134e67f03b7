package gms.ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder proxies: requests start with the interface token, and a transaction hands
 * back the reply with the remote exception header already read.
 */
public abstract class BaseBinderProxy implements IInterface {
	private final IBinder remote;
	private final String descriptor;

	protected BaseBinderProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	protected final Parcel obtainParcel() {
		Parcel request = Parcel.obtain();
		request.writeInterfaceToken(descriptor);
		return request;
	}

	/**
	 * Recycles the request; the caller recycles the reply.
	 */
	protected final Parcel transact(int code, Parcel request) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// A service that does not handle the code answers false and writes nothing.
			if (!remote.transact(code, request, reply, 0)) {
				throw new RemoteException("Transaction " + code + " failed");
			}
			reply.readException();
		} catch (RemoteException | RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			request.recycle();
		}
		return reply;
	}
}
