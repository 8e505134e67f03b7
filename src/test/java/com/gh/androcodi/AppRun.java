package com.gh.androcodi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts MainGame as the start example does (the activity, then the window
 * system's surface callbacks at 480x800), lets the render thread run while the main looper idles,
 * and touches the view as a finger would.
 */
class AppRun {

	final ActivityController<MainGame> controller;

	final MainGame activity;

	final GameView view;

	final SurfaceHolder holder;

	AppRun() {
		// A run that was cut short leaves the static activity state behind.
		MainGame.activityState = 0;
		this.controller = Robolectric.buildActivity(MainGame.class).setup();
		this.activity = this.controller.get();
		this.view = this.activity.gameView;
		this.holder = shadowOf(this.view).getFakeSurfaceHolder();
		this.view.surfaceCreated(this.holder);
		this.view.surfaceChanged(this.holder, PixelFormat.RGBA_8888, 480, 800);
	}

	GameScreen2 screen() {
		return this.view.gameState;
	}

	/** Idles the main looper while the render thread runs, until the condition holds (20 s at most). */
	void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	void pause(long millis) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen as a caller does: the start state first, then the post. */
	void post(Events.EventType type, int phase) {
		await("first screen", () -> screen() != null);
		GameView.renderThread.pendingPhase = phase;
		GameView.renderThread.post(type);
	}

	void awaitScreen(Class<? extends GameScreen2> type) {
		await(type.getSimpleName(), () -> type.isInstance(screen()));
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		this.view.onTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up again, with a few frames between. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		pause(150);
		touch(MotionEvent.ACTION_UP, x, y);
		pause(150);
	}

	/** Ends the activity and the render thread. */
	void stop() {
		shadowOf(Looper.getMainLooper()).idle();
		if (GameView.renderThread != null) {
			this.view.surfaceDestroyed(this.holder);
		}
		if (!this.activity.isDestroyed()) {
			this.controller.pause().stop().destroy();
		}
		MainGame.activityState = 0;
		// The app keeps its database open while it lives; a finished run closes it.
		this.view.database.close();
		// The banner's retry waits 10 s on a thread of its own: cut the wait short, as an interrupt
		// does, so it ends in this test and not in a later one.
		for (Thread retry : retryThreads()) {
			retry.interrupt();
			try {
				retry.join(2000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The threads of AdDelayTask, the banner's 10 s retry. */
	static Set<Thread> retryThreads() {
		Set<Thread> found = new HashSet<>();
		Thread.getAllStackTraces().forEach((thread, stack) -> {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(AdDelayTask.class.getName())) {
					found.add(thread);
				}
			}
		});
		return found;
	}
}
