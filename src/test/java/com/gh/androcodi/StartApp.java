package com.gh.androcodi;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: MainGame runs under Robolectric as Android starts it; this class does the window
 * system's part (the GameView surface callbacks), lets the render thread run for a few seconds
 * and writes what the screen shows to target/screen.png. Its name matches no test pattern, so it
 * is not part of the test run: mvn -q test -Dtest=StartApp [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MainGame activity = Robolectric.buildActivity(MainGame.class).setup().get();
		GameView view = activity.gameView;
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 4);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The surface goes away, as when the window closes: the render thread ends, and the last
		// frame it drew stays in the view's primary buffer.
		view.surfaceDestroyed(holder);
		File file = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(file)) {
			view.primaryBuffer.buffer.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + file.getAbsolutePath());
	}
}
