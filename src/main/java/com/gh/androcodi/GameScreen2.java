package com.gh.androcodi;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.KeyState;
import app.game.ui.Sprite;
import app.game.ui.TouchEvent;
import app.game.ui.TouchListener;

/**
 * Base of every screen. The render thread calls update() once a frame; GameView hands touches to
 * onTouch, which keeps them in the view's key slots: 0 down, 1 move, 2 up, 4 a button press
 * under way, 5 the pressed button's id (as its code) once its fade ended.
 */
public abstract class GameScreen2 {

	public GameView view;

	// The view's primary buffer, and its secondary one.
	public BitmapCanvas canvas;

	public BitmapCanvas backBuffer;

	public Handler handler;

	public TouchListener listener;

	public int phaseTimer;

	public boolean phaseStart;

	public int timer;

	public int stateTime;

	public boolean waiting;

	public boolean fading;

	public boolean needsRedraw;

	public void bind(GameView view, Handler handler) {
		this.view = view;
		this.handler = handler;
		this.canvas = view.primaryBuffer;
		this.backBuffer = view.secondaryBuffer;
		view.spritePool.owner = this;
	}

	public abstract boolean update();

	public abstract void dispose();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onHit(Sprite sprite);

	// true passes the key on to the activity.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	// An activity result (a photo) for the screens that take one.
	public void onResult(int type, Object data) {
	}

	public void onTouch(TouchEvent event) {
		KeyState keys = this.view.keyState;
		KeyState.KeyEntry[] slots = keys.keyStates;
		keys.setEvent(event);
		switch (event.actionCode) {
		case MotionEvent.ACTION_DOWN:
			press(slots[0], event);
			keys.pressed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			slots[0].isPressed = false;
			press(slots[1], event);
			break;
		case MotionEvent.ACTION_UP:
			slots[0].isPressed = false;
			slots[1].isPressed = false;
			press(slots[2], event);
			keys.pressed = false;
			break;
		default:
			break;
		}
	}

	private static void press(KeyState.KeyEntry slot, TouchEvent event) {
		slot.isPressed = true;
		slot.startX = event.scaledX;
		slot.startY = event.scaledY;
	}

	/**
	 * Called by SpritePool.draw before each sprite is drawn: a touch that lands on the sprite as it
	 * is drawn starts its press, which ends in onHit when the sprite's fade is over.
	 */
	public void onDrawSprite(Sprite sprite) {
		KeyState.KeyEntry down = this.view.keyState.keyStates[0];
		BitmapImage image = sprite.image;
		if (!down.isPressed || this.view.spritePool.active || image == null) {
			return;
		}
		int x = sprite.posX;
		int y = sprite.posY;
		int align = sprite.alignment & 3;
		x -= align == 1 ? image.width >> 1 : align == 2 ? image.width : 0;
		align = sprite.alignment >> 2 & 3;
		y -= align == 1 ? image.height >> 1 : align == 2 ? image.height : 0;
		if (down.startX < x || down.startX >= x + image.width || down.startY < y || down.startY >= y + image.height) {
			return;
		}
		this.view.keyState.keyStates[4].isPressed = true;
		this.view.spritePool.active = true;
		sprite.fadeSteps = 10;
		if (sprite.overlay != null) {
			sprite.image = sprite.overlay;
		}
	}
}
