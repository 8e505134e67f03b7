/*
 * Plain stand-in for the ads SDK class AdRequest, with only what this project calls.
 */
package com.google.android.gms.ads;

/**
 * An ad request with no options.
 */
public final class AdRequest {

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}

	private AdRequest() {
	}
}
