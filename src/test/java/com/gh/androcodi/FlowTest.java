/*
 * Drives the whole app under Robolectric through AppRun and checks what each screen draws and
 * does: the logo fade, the title music, taps that open the editor, the store page and the menus,
 * the intro script, notice screens, pause and resume, and exit dialogs. Pixels are read from the
 * render thread's primary buffer. Either a frame is frozen by frameWhen, or the live bitmap is
 * polled through app.await. Media players are recorded as Robolectric creates them, so music() can
 * find the title track and check its state. Each test builds its own AppRun, and end stops it.
 */
package com.gh.androcodi;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static com.gh.androcodi.Events.EventType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import app.game.ui.DrawingBase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class FlowTest {

	/**
	 * Plain 24-bit RGB values with no alpha byte, because is compares only the low three bytes of
	 * a pixel.
	 */
	static final int WHITE = 0xffffff, NAVY = 0x1a237e, YELLOW = 0xfed44f, TEAL = 0x00897b, ORANGE = 0xf47c00;

	AppRun app;

	/**
	 * Filled by the create listener and streamed by music(). A copy-on-write list lets a stream
	 * read it while another player is added.
	 */
	final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void media() {
		// Every media source reports a duration of 1000 and no preparation delay, so the app's
		// players can prepare and start without real files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void end() {
		app.stop();
	}

	MediaPlayer music() {
		// reduce((a, b) -> b) keeps the last matching player, which is the one created most
		// recently for the title track. get() throws if none was created yet.
		return players.stream().filter(p -> shadowOf(p).getSourceResId() == R.raw.androcodi_title).reduce((a, b) -> b).get();
	}

	Bitmap live() {
		// The bitmap the render thread draws into, so reads from it can change between two calls
		// unless frameWhen has paused the thread.
		return app.view.primaryBuffer.buffer;
	}

	/** Waits for cond without idling the main looper, which a first run may keep busy for a second. */
	static void spin(BooleanSupplier cond) {
		// Ten seconds of wall time. The assertion fails the test once the deadline passes, rather
		// than looping forever.
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			assertTrue("spin timed out", System.currentTimeMillis() < end);
			Thread.yield();
		}
	}

	/** Once cond holds, the frame under way as the render thread finished it. */
	Bitmap frameWhen(BooleanSupplier cond) {
		spin(cond);
		Events thread = GameView.renderThread;
		// Pausing first and waiting for TIMED_WAITING means the thread has finished its current
		// frame and is sleeping, so the copy never catches a half-drawn buffer.
		thread.onPause(0, 0, 0, 0);
		app.await("frame end", () -> thread.getState() == Thread.State.TIMED_WAITING);
		Bitmap frame = live().copy(Bitmap.Config.ARGB_8888, false);
		// Without this resume the render thread would stay paused for the rest of the test.
		thread.onResume(0, 0, 0, 0);
		return frame;
	}

	static boolean is(Bitmap b, int x, int y, int rgb) {
		int p = b.getPixel(x, y);
		// Checks blue (shift 0), green (8) and red (16) separately, each within 40. Pure black
		// against NAVY differs by 26 in red, 35 in green and 126 in blue, so it fails on blue.
		for (int s = 0; s < 24; s += 8) {
			if (Math.abs((p >> s & 255) - (rgb >> s & 255)) > 40) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts over the half-open box x0..x1-1 by y0..y1-1. For example, 180,340 to 300,380 checks
	 * 120×40 = 4800 pixels.
	 */
	static int count(Bitmap b, int x0, int y0, int x1, int y1, int rgb) {
		int n = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				n += is(b, x, y, rgb) ? 1 : 0;
			}
		}
		return n;
	}

	LogoScreen awaitTitle() {
		app.await("title", () -> app.screen() instanceof LogoScreen
				&& ((LogoScreen) app.screen()).state == LogoScreen.LogoState.LOGO_TITLE);
		return (LogoScreen) app.screen();
	}

	@Test
	public void logoFadesOnWhiteToBlackThenTitleWithMusic() {
		app = new AppRun();
		spin(() -> app.screen() != null);
		LogoScreen logo = (LogoScreen) app.screen();
		// The first frame after LOGO_INIT's start step: a white corner with yellow at 135,400.
		Bitmap white = frameWhen(() -> logo.state == LogoScreen.LogoState.LOGO_INIT && !logo.phaseStart);
		assertTrue(is(white, 5, 5, WHITE) && is(white, 135, 400, YELLOW));
		// By a phaseTimer of 400 the fade has reached black at both points.
		Bitmap black = frameWhen(() -> !logo.phaseStart && logo.phaseTimer >= 400);
		assertTrue(is(black, 5, 5, 0) && is(black, 135, 400, 0));
		// All three pixels must match in one poll of the live buffer, so a frame caught partway
		// through its colours does not pass.
		app.await("title shown", () -> is(live(), 5, 5, NAVY) && is(live(), 135, 650, WHITE) && is(live(), 365, 10, TEAL));
		assertTrue(music().isLooping());
		assertEquals(State.STARTED, shadowOf(music()).getState());
	}

	@Test
	public void pressTouchOpensTheEditor() {
		app = new AppRun();
		awaitTitle();
		app.touch(ACTION_DOWN, 240, 650);
		// The frame drawn while the finger is still down: the point at 135,650 has gone black
		// before the screen changes.
		Bitmap change = frameWhen(() -> app.screen() instanceof LogoScreen && app.view.gameLoop.isShowing());
		assertTrue(is(change, 135, 650, 0));
		app.touch(ACTION_UP, 240, 650);
		app.awaitScreen(GameScreen.class);
		// Leaving the logo for the editor ends the title music.
		assertEquals(State.END, shadowOf(music()).getState());
		app.await("editor", () -> ((GameScreen) app.screen()).state == GameScreen.GameState.S_TITLE);
		assertEquals(true, ((GameScreen) app.screen()).buttonsVisible);
	}

	@Test
	public void marketButtonOpensStorePageWithSelectSound() throws Exception {
		app = new AppRun();
		LogoScreen logo = awaitTitle();
		while (shadowOf(app.activity).getNextStartedActivity() != null);
		app.tap(420, 25);
		// peek waits without removing, and getNextStartedActivity then takes that intent.
		app.await("market", () -> shadowOf(app.activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://market.studio.example/com.gh.androcodi"), intent.getData());
		// Waits until key slot 5 is no longer pressed, so the press has been handled before the
		// sound is checked.
		app.await("press handled", () -> !app.view.keyState.keyStates[5].isPressed);
		// The pool field is private to RenderCallback, so it is read by reflection while holding
		// the callback's monitor.
		Field field = DrawingBase.RenderCallback.class.getDeclaredField("pool");
		field.setAccessible(true);
		synchronized (app.view.renderCallback) {
			ShadowSoundPool pool = shadowOf((SoundPool) field.get(app.view.renderCallback));
			// Reports the select sound as loaded, then checks that the shadow pool recorded it as
			// played.
			pool.notifyResourceLoaded(R.raw.androcodi_select, true);
			assertTrue(pool.wasResourcePlayed(R.raw.androcodi_select));
		}
		// After 200 ms the same LogoScreen object is still shown and still in LOGO_TITLE, so the
		// tap did not change the screen.
		app.pause(200);
		assertSame(logo, app.screen());
		assertEquals(LogoScreen.LogoState.LOGO_TITLE, logo.state);
	}

	@Test
	public void everyScreenStartsByPostAndReadsItsStartStateOnce() {
		app = new AppRun();
		app.awaitScreen(LogoScreen.class);
		LogoScreen first = (LogoScreen) app.screen();
		// The ordinal is the start state. The new LogoScreen must open in LOGO_MENU.
		app.post(EVT_LOGO, LogoScreen.LogoState.LOGO_MENU.ordinal());
		app.await("logo menu", () -> app.screen() != first);
		assertEquals(LogoScreen.LogoState.LOGO_MENU, ((LogoScreen) app.screen()).state);
		assertNull(first.listener);
		// Indexed by EventType ordinal, so the order here must match the enum's order, and the
		// enum may have no more than these five values.
		Class<?>[] types = { LogoScreen.class, MenuScreen.class, IntroScene.class, GameScreen.class, TitleScene.class };
		for (Events.EventType type : Events.EventType.values()) {
			GameScreen2 old = app.screen();
			GameView.renderThread.post(type);
			app.await(type.name(), () -> app.screen() != old);
			assertEquals(types[type.ordinal()], app.screen().getClass());
			// A later EVT_LOGO without a state must not reuse LOGO_MENU. For the other types both
			// sides are compared against null, so the check passes.
			assertNotEquals(LogoScreen.LogoState.LOGO_MENU, type == EVT_LOGO ? ((LogoScreen) app.screen()).state : null);
		}
	}

	@Test
	public void menuShowsTitleExitsToLogoAndMovesBetweenSubMenus() {
		app = new AppRun();
		app.post(EVT_MENU, 0);
		app.awaitScreen(MenuScreen.class);
		MenuScreen menu = (MenuScreen) app.screen();
		// The menu title shows a navy corner and more than 50 white pixels in each of two 120×40
		// boxes.
		app.await("menu title", () -> menu.state == MenuScreen.MenuState.S_TITLE && is(live(), 5, 5, NAVY)
				&& count(live(), 180, 340, 300, 380, WHITE) > 50 && count(live(), 180, 420, 300, 460, WHITE) > 50);
		app.tap(240, 440);
		app.awaitScreen(LogoScreen.class);
		app.post(EVT_MENU, MenuScreen.MenuState.S_MAINMENU.ordinal());
		app.awaitScreen(MenuScreen.class);
		MenuScreen sub = (MenuScreen) app.screen();
		app.await("main menu", () -> sub.state == MenuScreen.MenuState.S_MAINMENU && is(live(), 135, 98, YELLOW));
		app.tap(240, 440);
		app.await("game menu", () -> sub.state == MenuScreen.MenuState.S_GAMEMENU);
		app.tap(240, 360);
		app.awaitScreen(IntroScene.class);
	}

	@Test
	public void introPlaysAndSkipGoesToTheEditor() {
		app = new AppRun();
		app.post(EVT_MENU, MenuScreen.MenuState.S_GAMEMENU.ordinal());
		app.awaitScreen(MenuScreen.class);
		app.tap(240, 360);
		spin(() -> app.screen() instanceof IntroScene);
		IntroScene in = (IntroScene) app.screen();
		// Four frames taken at set points of the script. Only fade is checked in its blue byte,
		// which must still be near black.
		Bitmap fade = frameWhen(() -> in.phase == IntroScene.Phase.S_INIT && in.fading && in.timer >= 100);
		Bitmap rise = frameWhen(() -> in.phase == IntroScene.Phase.S_INIT && !in.fading && in.timer >= 500);
		Bitmap slide = frameWhen(() -> in.phase == IntroScene.Phase.S_START && in.timer >= 300);
		Bitmap text = frameWhen(() -> in.phase == IntroScene.Phase.S_START && !in.fading && in.timer >= 500);
		assertTrue((fade.getPixel(5, 5) & 255) < 30 && is(text, 5, 5, 0x0a0d31));
		// The yellow element starts low at 790 and only reaches 740 by the text frame.
		assertTrue(is(rise, 135, 790, YELLOW) && !is(rise, 135, 740, YELLOW) && is(text, 135, 740, YELLOW));
		assertTrue(!is(slide, 60, 577, ORANGE) && is(text, 60, 577, ORANGE));
		// A touch near the lower right skips ahead. The timer must pass 10000 within 3 seconds of
		// wall time.
		app.touch(ACTION_DOWN, 430, 780);
		long skip = System.currentTimeMillis();
		Bitmap all = frameWhen(() -> in.timer > 10000);
		assertTrue(System.currentTimeMillis() - skip < 3000);
		int typed = count(text, 20, 620, 460, 700, WHITE);
		// After the skip, the text box holds more than three times the white pixels typed before
		// it.
		assertTrue(typed > 0 && count(all, 20, 620, 460, 700, WHITE) > 3 * typed);
		// The text's box starts at 620: lines of 20 px from there, no lower.
		assertEquals(0, count(text, 20, 639, 460, 660, WHITE));
		app.await("script end", () -> in.timer >= 15000);
		Bitmap end = frameWhen(() -> in.phase == IntroScene.Phase.S_END && in.timer > 0);
		// At the end only the band from 641 to 658 has white, and nothing appears from 659 down.
		assertTrue(count(end, 20, 641, 460, 659, WHITE) > 0 && count(end, 20, 659, 460, 680, WHITE) == 0);
		Bitmap out = frameWhen(() -> in.phase == IntroScene.Phase.S_END && in.timer >= 800);
		assertTrue(is(out, 135, 740, 0));
		app.awaitScreen(GameScreen.class);
	}

	@Test
	public void noticeAndUpdateShowTextAndTouchEndsTheActivity() {
		// Runs twice: as a notice event, and as EVT_LOGO started in APP_UPDATE. Each pass stops
		// its own AppRun.
		for (Events.EventType type : new Events.EventType[] { EVT_NOTICE, EVT_LOGO }) {
			app = new AppRun();
			app.view.titleText = "NOTICE";
			app.post(type, type == EVT_LOGO ? LogoScreen.LogoState.APP_UPDATE.ordinal() : 0);
			// The two boxes overlap in rows 40–44, so the more than 30 white pixels must lie in
			// rows 10–39.
			app.await("notice", () -> is(live(), 240, 400, 0x0000ff) && count(live(), 10, 10, 130, 45, WHITE) > 30
					&& count(live(), 10, 40, 130, 70, WHITE) == 0);
			app.touch(ACTION_DOWN, 240, 400);
			app.await("finish", () -> app.activity.isFinishing());
			app.stop();
		}
	}

	@Test
	public void pauseResumeAndShutdownReachThreadAndScreen() {
		app = new AppRun();
		awaitTitle();
		// Music is switched on first, so the controller's pause and resume act on the title
		// player.
		app.view.gameScene.setMusicEnabled(true);
		app.controller.pause();
		assertEquals(State.PAUSED, shadowOf(music()).getState());
		app.controller.resume();
		assertEquals(State.STARTED, shadowOf(music()).getState());
		app.post(EVT_SELECTGAME, IntroScene.Phase.S_START.ordinal());
		app.awaitScreen(IntroScene.class);
		IntroScene in = (IntroScene) app.screen();
		Events thread = GameView.renderThread;
		app.controller.pause();
		app.await("paused", () -> thread.getState() == Thread.State.TIMED_WAITING);
		// The timer must not move during 300 ms of pause, which shows that the screen's update
		// stops along with the thread.
		int timer = in.timer;
		app.pause(300);
		assertEquals(timer, in.timer);
		app.controller.resume();
		app.await("resumed", () -> in.timer != timer);
		// pause() returns the controller, so the calls chain. After destroy the thread has ended
		// and gameState is cleared.
		app.controller.pause().stop().destroy();
		assertFalse(thread.isAlive());
		assertNull(app.view.gameState);
	}

	@Test
	public void exitDialogsStopTheThread() {
		// Both dialog ids must finish the activity and end the render thread once the positive
		// button is clicked.
		for (int id : new int[] { 2, 10 }) {
			app = new AppRun();
			app.awaitScreen(LogoScreen.class);
			Events thread = GameView.renderThread;
			app.view.showDialog(id, "INFO", "bye");
			app.pause(0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			app.pause(0);
			assertFalse(thread.isAlive());
			assertTrue(app.activity.isFinishing());
			app.stop();
		}
	}
}
