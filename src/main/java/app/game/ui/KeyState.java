/*
 * Holds input state: nine KeyEntry slots created up front, the last key code, a pressed flag and
 * the most recent TouchEvent. getPointerCount reports zero until an event has been set.
 */
package app.game.ui;

import android.util.Log;

public class KeyState implements Cloneable {

	public class KeyEntry {
		public int keyCode = -1;
		public int startX = 0;
		public int startY = 0;
		public int code = 0;
		public boolean isPressed = false;

		public Vector2 getPosition() {
			return new Vector2(this.startX, this.startY);
		}
	}

	public int lastKeyCode = 0;
	/**
	 * Fixed at nine entries; the constructor fills every slot, so none starts out null.
	 */
	public KeyEntry[] keyStates = new KeyEntry[9];
	public boolean pressed;
	TouchEvent currentEvent;

	public KeyState() {
		for (int i = 0; i < 9; ++i) {
			this.keyStates[i] = new KeyEntry();
		}

		this.pressed = false;
	}

	public void setEvent(TouchEvent event) {
		this.currentEvent = event;
	}

	public int getPointerCount() {
		if (currentEvent == null) {
			return 0;
		}
		return currentEvent.pointerCount;
	}

	public TouchEvent getEvent() {
		return this.currentEvent;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.keyStates = null;
		Log.d("keym", "del~~~~");
	}
}
