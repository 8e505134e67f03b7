/*
 * Plain stand-in for the ads SDK class AdListener, with only what this project calls.
 */
package com.google.android.gms.ads;

/**
 * Callback base for AdView. Every method is an empty default; subclasses override what they need.
 */
public abstract class AdListener {

	public void a() {
	}

	public void c() {
	}

	public void d() {
	}

	public void e() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
