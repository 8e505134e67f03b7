/*
 * Dialog button handler whose click just dismisses the dialog it belongs to, changing no game
 * state.
 */
package com.gh.androcodi;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final MainGame activity;

	DismissListener(MainGame activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
