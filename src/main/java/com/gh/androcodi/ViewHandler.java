package com.gh.androcodi;

import android.os.Handler;
import android.os.Looper;

/**
 * The Handler given to the screens, on the main thread.
 */
public class ViewHandler extends Handler {

	final GameView view;

	public ViewHandler(GameView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}
}
