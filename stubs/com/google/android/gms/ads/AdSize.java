/*
 * Plain stand-in for the ads SDK class AdSize, with only what this project calls.
 */
package com.google.android.gms.ads;

/**
 * An ad size. Only the banner size exists; it carries no dimensions.
 */
public final class AdSize {

	/** The banner size. */
	public static final AdSize a = new AdSize();

	private AdSize() {
	}
}
