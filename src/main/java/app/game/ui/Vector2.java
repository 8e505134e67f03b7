/*
 * A mutable point held as two doubles. add and subtract change it in place, and getX/getY truncate
 * toward zero, so 2.7 gives 2 and -2.7 gives -2.
 */
package app.game.ui;

import java.io.Serializable;

/**
 * A point or offset in screen pixels. Serializable, because SaveData keeps one.
 */
public class Vector2 implements Serializable {

	public double x;

	public double y;

	public Vector2() {
	}

	public Vector2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vector2(Vector2 v) {
		this(v.x, v.y);
	}

	public int getX() {
		return (int) this.x;
	}

	public int getY() {
		return (int) this.y;
	}

	public void set(Vector2 v) {
		this.x = v.x;
		this.y = v.y;
	}

	public void add(Vector2 v) {
		this.x += v.x;
		this.y += v.y;
	}

	public void subtract(Vector2 v) {
		this.x -= v.x;
		this.y -= v.y;
	}

	/**
	 * Straight-line distance, for example from (0, 0) to (3, 4) it is 5.
	 */
	public double distanceTo(Vector2 v) {
		return Math.hypot(v.x - this.x, v.y - this.y);
	}
}
