/*
 * Waits ten seconds, then queues an AdLoadTask on the listener's activity UI thread.
 */
package com.gh.androcodi;

class AdDelayTask implements Runnable {
	final MainGame.AdStatusListener listener;

	AdDelayTask(MainGame.AdStatusListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// An interrupt only shortens the wait; the ad load is still queued afterwards.
		try {
			Thread.sleep(10000L);
		} catch (InterruptedException e) {
		}
		this.listener.activity.runOnUiThread(new AdLoadTask(this));
	}
}
