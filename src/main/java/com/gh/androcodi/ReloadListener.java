package com.gh.androcodi;

import android.content.DialogInterface;

class ReloadListener implements DialogInterface.OnClickListener {
	final MainGame activity;

	ReloadListener(MainGame activity1) {
		this.activity = activity1;
	}
	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Opens the address held in gameView.subtitleText, then closes the dialog.
		activity.openUrl(activity.gameView.subtitleText);
		dialoginterface.dismiss();
	}
}
