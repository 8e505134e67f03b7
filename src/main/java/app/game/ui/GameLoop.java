package app.game.ui;

import android.graphics.Color;

/**
 * The screen-change effect: after show(), the screen fades from the fill colour over the delay
 * (mode 0), or into it (any other mode). The render thread draws it over each frame.
 */
public class GameLoop {

	protected BitmapCanvas target;

	protected int color = Color.BLACK;

	protected int mode;

	protected int delay = 500;

	protected int elapsed;

	protected int panel = -1;

	public GameLoop(BitmapCanvas target) {
		this.target = target;
	}

	public void fillColor(int color) {
		this.color = color;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void show(int panel, Object data) {
		this.panel = panel;
		this.elapsed = 0;
	}

	public boolean isShowing() {
		return this.panel >= 0;
	}

	public void draw(int step) {
		if (this.panel < 0) {
			return;
		}
		this.elapsed += step;
		if (this.elapsed >= this.delay) {
			this.panel = -1;
			return;
		}
		int alpha = 255 * this.elapsed / this.delay;
		this.target.setPaintColor(this.color);
		this.target.setPaintAlpha(this.mode == 0 ? 255 - alpha : alpha);
		this.target.fillRect(0, 0, this.target.width, this.target.height);
		this.target.setPaintAlpha(255);
	}

	public void dispose() {
		this.panel = -1;
		this.target = null;
	}
}
