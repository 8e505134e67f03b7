package com.gh.androcodi;

import com.google.android.gms.ads.AdRequest;

class AdLoadTask implements Runnable {
	final AdDelayTask delayTask;

	AdLoadTask(AdDelayTask adDelayTask) {
		this.delayTask = adDelayTask;
	}

	@Override
	public void run() {
		// Runs on the UI thread after AdDelayTask's wait, with a default request.
		AdRequest adRequest = new AdRequest.Builder().build();
		this.delayTask.listener.activity.adView.loadAd(adRequest);
	}
}
