package com.gh.androcodi;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import app.game.ui.BitmapCanvas;

/**
 * The render thread. It starts with the logo screen; each frame it measures the frame time,
 * lets the server link deliver what arrived, updates the screen, draws the screen-change effect
 * and copies the primary buffer, scaled, to the surface. Screens change between frames.
 */
public class Events extends Thread {

	public enum EventType {
		EVT_LOGO, EVT_MENU, EVT_SELECTGAME, EVT_GAME1, EVT_NOTICE
	}

	// Milliseconds the last frame took.
	public static int delta;

	public volatile boolean running;

	public volatile boolean ready;

	public boolean pendingRunning = true;

	// Start state for the next screen: set before post, read and cleared by the new screen.
	public int pendingPhase;

	public BitmapCanvas primaryBuffer;

	public BitmapCanvas secondaryBuffer;

	final SurfaceHolder holder;

	final GameView view;

	private volatile boolean paused;

	private volatile EventType pendingEvent;

	private int surfaceWidth;

	private int surfaceHeight;

	public Events(SurfaceHolder holder, GameView view) {
		this.holder = holder;
		this.view = view;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setSurfaceSize(int width, int height) {
		this.surfaceWidth = width;
		this.surfaceHeight = height;
	}

	public void post(EventType type) {
		this.pendingEvent = type;
	}

	public void onPause(int a, int b, int c, int d) {
		this.paused = true;
		GameScreen2 screen = this.view.gameState;
		if (screen != null) {
			screen.onPause();
		}
	}

	public void onResume(int a, int b, int c, int d) {
		this.paused = false;
		GameScreen2 screen = this.view.gameState;
		if (screen != null) {
			screen.onResume();
		}
	}

	// Ends the loop; a caller on another thread waits for the frame under way to finish.
	public void onExit(int a, int b, int c, int d) {
		this.running = false;
		if (Thread.currentThread() != this && isAlive()) {
			try {
				join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	GameScreen2 createScreen(EventType type) {
		switch (type) {
		case EVT_MENU:
			return new MenuScreen(this.view, this.view.handler);
		case EVT_SELECTGAME:
			return new IntroScene(this.view, this.view.handler);
		case EVT_GAME1:
			return new GameScreen(this.view, this.view.handler);
		case EVT_NOTICE:
			return new TitleScene(this.view, this.view.handler);
		default:
			return new LogoScreen(this.view, this.view.handler);
		}
	}

	@Override
	public void run() {
		this.ready = true;
		if (this.view.gameState == null) {
			this.view.gameState = createScreen(EventType.EVT_LOGO);
		}
		long last = System.currentTimeMillis();
		while (this.running) {
			long now = System.currentTimeMillis();
			delta = (int) (now - last);
			last = now;
			if (this.paused) {
				pauseFor(50);
				continue;
			}
			EventType next = this.pendingEvent;
			if (next != null) {
				this.pendingEvent = null;
				this.view.gameState.dispose();
				this.view.gameState = createScreen(next);
			}
			GameScreen2 screen = this.view.gameState;
			if (this.view.connection != null) {
				this.view.connection.update();
				if (!this.view.connection.responses.isEmpty() && screen.listener != null) {
					screen.listener.onEvent(1);
				}
			}
			screen.update();
			this.view.gameLoop.draw(delta);
			Canvas canvas = this.holder.lockCanvas();
			if (canvas != null) {
				canvas.drawBitmap(this.primaryBuffer.buffer, null,
						new Rect(0, 0, this.surfaceWidth, this.surfaceHeight), null);
				this.holder.unlockCanvasAndPost(canvas);
			}
			pauseFor(33 - (int) (System.currentTimeMillis() - now));
		}
		Log.d("Events", "render thread ended");
	}

	private static void pauseFor(int millis) {
		if (millis > 0) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// the loop's running flag decides when it ends
			}
		}
	}
}
