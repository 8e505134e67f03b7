/*
 * Exit button handler that records code 11002 in key slot 5, stops the render thread and finishes
 * the activity.
 */
package com.gh.androcodi;

import android.content.DialogInterface;

class ExitGameListener implements DialogInterface.OnClickListener {
	final MainGame activity;

	ExitGameListener(MainGame activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.gameView.keyState.keyStates[5].isPressed = true;
		activity.gameView.keyState.keyStates[5].code = 11002;
		dialog.dismiss();
		// renderThread is static and surfaceDestroyed sets it to null, so it may already be gone
		// here.
		if(activity.gameView.renderThread !=null)
			activity.gameView.renderThread.onExit(0, 0, 0, 0);
		this.activity.finish();
	}
}
