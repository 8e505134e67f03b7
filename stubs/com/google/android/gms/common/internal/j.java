// Stand-in for the Play services class com.google.android.gms.common.internal.j: only what this project calls.
package com.google.android.gms.common.internal;

public final class j {
	/** Refuses a false expression with IllegalArgumentException. */
	public static void a(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}
}
