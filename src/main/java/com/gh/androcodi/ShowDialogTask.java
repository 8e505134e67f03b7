/*
 * UI-thread task that recreates and shows a managed dialog.
 */
package com.gh.androcodi;

class ShowDialogTask implements Runnable {
	final GameView gameView;
	final int dialogId;

	ShowDialogTask(GameView gameView, int dialogId) {
		this.gameView = gameView;
		this.dialogId = dialogId;
	}

	@Override
	public void run() {
		// Removing it first drops the cached dialog, so onCreateDialog rebuilds it with the
		// current text.
		gameView.activity.removeDialog(dialogId);
		gameView.activity.showDialog(dialogId);
	}
}
