// Stand-in for the Play services interface com.google.android.gms.common.internal.r: only what this project calls.
package com.google.android.gms.common.internal;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface r {
	int G() throws RemoteException;

	IObjectWrapper aa() throws RemoteException;
}
