/*
 * Runnable that asks the screen's activity to show dialog 0.
 */
package com.gh.androcodi;

class ShowDialogRunnable implements Runnable {

	final GameScreen screen;
	
	ShowDialogRunnable(GameScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public void run() {
		screen.view.activity.showDialog(0);
	}

}
