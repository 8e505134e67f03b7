/*
 * Converts a MotionEvent into game coordinates. The constructor splits getAction() into a pointer
 * index and a masked action code. It divides the primary x and y by GameSurfaceView.scaleX and
 * scaleY, and builds one Pointer per pointer with its id, the action code and its scaled position.
 * getPointerPosition returns (0, 0) for an index past the array.
 */
package app.game.ui;

import android.view.MotionEvent;

public class TouchEvent implements Cloneable {

	public class Pointer {

		public int pointerId;

		public int actionCode;

		float posX;

		float posY;

		public Pointer(int id, int code, float x, float y) {
			this.pointerId = id;
			this.actionCode = code;
			this.posX = x;
			this.posY = y;
		}

		public Vector2 getPosition() {
			return new Vector2(this.posX, this.posY);
		}
	}

	public static enum TouchType {
		TOUCH, KEY, ETC
	}

	public int scaledX;

	public int scaledY;

	public int actionCode;

	public int actionIndex;

	public TouchType touchType = TouchType.TOUCH;

	public int pointerCount;

	public Pointer[] pointers;

	MotionEvent event;

	public TouchEvent(MotionEvent event) {
		this.event = event;
		this.pointerCount = 0;
		this.actionCode = 0;
		this.actionIndex = 0;
		// Example: ACTION_POINTER_DOWN for pointer index 1 is 0x105; masking with 0xff00 and
		// shifting by 8 gives index 1, and masking with 0xff gives action 5.
		this.actionIndex = (readAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		this.actionCode = readAction() & MotionEvent.ACTION_MASK;
		this.scaledX = readScaledX();
		this.scaledY = readScaledY();
		this.pointerCount = this.event.getPointerCount();
		this.pointers = new Pointer[this.pointerCount];
		for (int i = 0; i < this.pointerCount; ++i) {
			// Every pointer gets the event's single masked action code, not one of its own.
			this.pointers[i] = new Pointer(this.event.getPointerId(i),
					this.actionCode & MotionEvent.ACTION_MASK, this.event.getX(i)
							/ GameSurfaceView.scaleX, this.event.getY(i)
							/ GameSurfaceView.scaleY);
		}
	}

	public Vector2 getPointerPosition(int pointerIndex) {
		if (this.pointers.length <= pointerIndex) {
			return new Vector2(0.0D, 0.0D);
		}
		return this.pointers[pointerIndex].getPosition();
	}

	public int readAction() {
		return this.event.getAction();
	}

	public int readScaledX() {
		return (int) (this.event.getX() / GameSurfaceView.scaleX);
	}

	public int readScaledY() {
		return (int) (this.event.getY() / GameSurfaceView.scaleY);
	}
}
