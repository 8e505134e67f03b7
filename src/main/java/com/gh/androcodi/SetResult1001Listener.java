package com.gh.androcodi;

import android.content.DialogInterface;

class SetResult1001Listener implements DialogInterface.OnClickListener {
	final MainGame activity;

	SetResult1001Listener(MainGame activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Marks key slot 5 as pressed and stores 1001 in code as this button's result.
		activity.gameView.keyState.keyStates[5].isPressed = true;
		activity.gameView.keyState.keyStates[5].code = 1001;
		dialog.dismiss();
	}
}
