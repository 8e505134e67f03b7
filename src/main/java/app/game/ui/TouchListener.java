package app.game.ui;

/**
 * A screen's listener; the render thread calls onEvent(1) when server responses wait.
 */
public abstract class TouchListener {

	public abstract void onEvent(int id);
}
