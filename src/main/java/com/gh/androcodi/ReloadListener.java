/*
 * Dialog button handler that opens the URL held in the game view's subtitleText, then dismisses
 * the dialog.
 */
package com.gh.androcodi;

import android.content.DialogInterface;

class ReloadListener implements DialogInterface.OnClickListener {
	final MainGame activity;

	ReloadListener(MainGame activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.openUrl(activity.gameView.subtitleText);
		dialog.dismiss();
	}
}
