package com.gh.androcodi;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final MainGame activity;

	DismissListener(MainGame activity1) {
		this.activity = activity1;
	}
	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Only closes the dialog and leaves key state unchanged.
		dialoginterface.dismiss();
	}
}
