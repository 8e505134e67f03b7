package com.gh.androcodi;

/**
 * Posted to the UI thread to pass the title and content to the activity.
 */
class ShowMessageTask implements Runnable {
	final GameView gameView;
	final String content;
	final String title;

	/**
	 * The first string becomes the title and the second the content.
	 */
	ShowMessageTask(GameView gameview, String s, String s1) {
		this.gameView = gameview;
		this.title = s;
		this.content = s1;
	}

	@Override
	public void run() {
		gameView.activity.loadContent(title, content);
	}
}
