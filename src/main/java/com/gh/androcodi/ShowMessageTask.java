/*
 * UI-thread task queued by GameView.showMessage that passes the title and content to the
 * activity's loadContent.
 */
package com.gh.androcodi;

class ShowMessageTask implements Runnable {
	final GameView gameView;
	final String content;
	final String title;

	ShowMessageTask(GameView gameView, String title, String content) {
		this.gameView = gameView;
		this.title = title;
		this.content = content;
	}

	@Override
	public void run() {
		gameView.activity.loadContent(title, content);
	}
}
