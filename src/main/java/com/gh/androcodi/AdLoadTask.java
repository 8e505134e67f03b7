package com.gh.androcodi;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

class AdLoadTask implements Runnable {
	final AdDelayTask delayTask;

	AdLoadTask(AdDelayTask adDelayTask) {
		this.delayTask = adDelayTask;
	}

	@Override
	public void run() {
		// Runs on the UI thread after AdDelayTask's wait, with a default request. An activity
		// destroyed during the wait has no banner left to load.
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = this.delayTask.listener.activity.adView;
		if (adView != null)
			adView.loadAd(adRequest);
	}
}
