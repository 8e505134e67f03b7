// Stand-in for the Play services interface com.google.android.gms.common.internal.r: only what this project calls.
package com.google.android.gms.common.internal;

import android.os.RemoteException;

import gms.dynamic.ObjectHandle;

public interface r {
	int G() throws RemoteException;

	ObjectHandle aa() throws RemoteException;
}
