package com.gh.androcodi;

/**
 * Frees the sound effects that the screens loaded (the running view's render callback).
 */
public class SoundLoader {

	public static void clearCache() {
		Events thread = GameView.renderThread;
		if (thread != null && thread.view.renderCallback != null) {
			thread.view.renderCallback.release();
		}
	}
}
