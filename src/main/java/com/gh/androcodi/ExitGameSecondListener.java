/*
 * Second exit button handler with the same steps: key slot 5 gets code 11002, the render thread
 * gets onExit, then the activity finishes.
 */
package com.gh.androcodi;

import android.content.DialogInterface;

class ExitGameSecondListener implements DialogInterface.OnClickListener {
	final MainGame activity;

	ExitGameSecondListener(MainGame activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.gameView.keyState.keyStates[5].isPressed = true;
		activity.gameView.keyState.keyStates[5].code = 11002;
		dialog.dismiss();
		// The check covers a surface already destroyed, which leaves the static renderThread null.
		if(activity.gameView.renderThread !=null)
			activity.gameView.renderThread.onExit(0, 0, 0, 0);
		this.activity.finish();
	}
}
