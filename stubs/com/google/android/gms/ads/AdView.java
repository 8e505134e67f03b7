/*
 * Plain stand-in for the ads SDK class AdView, with only what this project calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * A plain View that never shows an ad. Every loadAd answers "no fill": the listener's
 * onAdFailedToLoad(3) is posted to the main thread, and is dropped once the view is destroyed.
 */
public class AdView extends View {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private String adUnitId;

	private AdListener adListener;

	private boolean paused;

	private boolean destroyed;

	private int loadCount;

	public AdView(Context context) {
		super(context);
	}

	// The stand-in shows no ad, so the size is not kept.
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String unitId) {
		this.adUnitId = unitId;
	}

	public String getAdUnitId() {
		return this.adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.adListener = listener;
	}

	public void loadAd(AdRequest request) {
		++this.loadCount;
		this.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!AdView.this.destroyed && AdView.this.adListener != null) {
					AdView.this.adListener.onAdFailedToLoad(3);
				}
			}
		});
	}

	public int getLoadCount() {
		return this.loadCount;
	}

	/** Destroy. */
	public void a() {
		this.destroyed = true;
	}

	/** Pause. */
	public void b() {
		this.paused = true;
	}

	/** Resume. */
	public void c() {
		this.paused = false;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public boolean isDestroyed() {
		return this.destroyed;
	}
}
