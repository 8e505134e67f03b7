package com.gh.androcodi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.ui.Sprite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The app started and joined to the photo editor (GameScreen, S_TITLE), as LogoScreen joins it. */
class EditorRun extends AppRun {

	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, GRAY = 0xFF444444;

	int picks;

	EditorRun() {
		awaitScreen(LogoScreen.class);
		GameView.renderThread.post(Events.EventType.EVT_GAME1);
		awaitScreen(GameScreen.class);
		await("editor", () -> gs().state == GameScreen.GameState.S_TITLE);
	}

	GameScreen gs() {
		return (GameScreen) screen();
	}

	/** A w x h photo: left half one colour, right half the other. */
	static Bitmap photo(int w, int h, int left, int right) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		Canvas c = new Canvas(b);
		c.clipRect(w / 2, 0, w, h);
		c.drawColor(right);
		return b;
	}

	static byte[] png(int w, int h, int left, int right) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo(w, h, left, right).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Taps the button sprite's centre (64 px buttons, right or bottom aligned by its flags). */
	void press(int id) {
		tapSprite(id);
		await("button " + id + " handled", () -> !view.keyState.keyStates[4].isPressed && !view.keyState.keyStates[5].isPressed);
	}

	void tapSprite(int id) {
		Sprite s = view.spritePool.sprites[id];
		tap(s.posX + ((s.alignment & 3) == 2 ? -32 : 32), s.posY + ((s.alignment >> 2 & 3) == 2 ? -32 : 32));
	}

	/** The next activity started for a result, past the permission requests. */
	IntentForResult awaitStarted() {
		IntentForResult[] next = new IntentForResult[1];
		await("an activity started for a result", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null
				&& next[0].requestCode != activity.permissionRequestCode);
		return next[0];
	}

	/** PHOTO, and the picker answers with these bytes. */
	IntentForResult pick(byte[] bytes) {
		press(10);
		IntentForResult asked = awaitStarted();
		Uri uri = Uri.parse("content://picked/" + ++picks);
		shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return asked;
	}

	int pixel(int x, int y) {
		return view.primaryBuffer.buffer.getPixel(x, y);
	}

	/** Waits for n more frames: each paints over a marked corner pixel. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			view.primaryBuffer.buffer.setPixel(479, 799, 0xFF123456);
			await("a frame", () -> pixel(479, 799) != 0xFF123456);
		}
	}

	/** 'r', 'g' or 'b' when that channel of the screen pixel stands out (also when tinted), else '-'. */
	char hue(int x, int y) {
		int p = pixel(x, y), r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
		return r > g + 60 && r > b + 60 ? 'r' : g > r + 60 && g > b + 60 ? 'g' : b > r + 60 && b > g + 60 ? 'b' : '-';
	}

	void awaitToast(String text) {
		await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	void awaitToast(int resId) {
		awaitToast(activity.getString(resId));
	}

	void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** One touch event with a finger at each point. */
	void fingers(int action, int... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.onTouchEvent(event);
		event.recycle();
	}
}
