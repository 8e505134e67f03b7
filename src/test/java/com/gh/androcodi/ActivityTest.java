/*
 * Robolectric tests of MainGame and BaseActivity: permission requests, the back-key exit toast,
 * handler messages, a configuration change, dialogs, and the unlock and network checks. Tests that
 * need the surface and render thread use AppRun; the rest use start(), which only builds the
 * activity. end() tears down whichever was used and resets MainGame's static activityState and
 * exitToast, which outlive any one activity.
 */
package com.gh.androcodi;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.Toast;
import app.game.ui.BaseActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	/**
	 * Set only by tests that need the render thread; null otherwise, so end() skips it.
	 */
	AppRun app;

	/**
	 * Activity built without a surface; the unlock test destroys it itself, hence the isDestroyed
	 * check in end().
	 */
	ActivityController<? extends BaseActivity> plain;

	@After
	public void end() {
		if (app != null) app.stop();
		if (plain != null && !plain.get().isDestroyed()) plain.pause().stop().destroy();
		MainGame.activityState = 0;
		MainGame.exitToast = null;
	}

	MainGame start() {
		MainGame.activityState = 0;
		plain = Robolectric.buildActivity(MainGame.class).setup();
		return (MainGame) plain.get();
	}

	static void idle() {
		// The main looper is paused under Robolectric, so posted handler messages and dialogs run
		// only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void permissionsAskedOneAtATimeUntilADenial() {
		// With write access already granted, the first request asks for read storage alone, one
		// permission per request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		MainGame a = start();
		ShadowActivity s = shadowOf(a);
		ShadowActivity.PermissionsRequest read = s.getLastRequestedPermission();
		assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE}, read.requestedPermissions);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
		a.onRequestPermissionsResult(a.permissionRequestCode, read.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
		ShadowActivity.PermissionsRequest camera = s.getLastRequestedPermission();
		assertArrayEquals(new String[] {CAMERA}, camera.requestedPermissions);
		// A denial shows the toast and asks nothing more, so the camera request stays the last
		// one.
		a.onRequestPermissionsResult(a.permissionRequestCode, camera.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("Need a permission check.", ShadowToast.getTextOfLatestToast());
		assertSame(camera, s.getLastRequestedPermission());
	}

	@Test
	public void backShowsTheExitToastAndExitsOnlyWhileItIsOnScreen() {
		app = new AppRun();
		app.awaitScreen(LogoScreen.class);
		MainGame.exitToast = null;
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With no exit toast on screen, each back press only shows a new one: two presses, two
		// toasts, and the activity keeps running.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.activity.getString(R.string.androcodi_exit_info), ShadowToast.getTextOfLatestToast());
		assertFalse(app.activity.isFinishing());
		// Volume keys are not consumed and show no toast; the volume keys drive the music stream.
		assertFalse(app.activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(AudioManager.STREAM_MUSIC, app.activity.getVolumeControlStream());
		// A toast whose view is the activity's attached content layout counts as on screen, so the
		// next back finishes the activity and ends the render thread.
		MainGame.exitToast = new Toast(app.activity);
		MainGame.exitToast.setView(app.activity.contentLayout);
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(app.activity.isFinishing());
		assertFalse(GameView.renderThread.isAlive());
	}

	@Test
	public void handlerMessagesShowTextAndStartCameraAndPicker() {
		MainGame a = start();
		// Message 0 toasts its string object, 1 starts the camera with request code 1, and 2
		// starts the gallery picker with request code 2.
		a.getHandler().sendMessage(a.getHandler().obtainMessage(0, "Saved"));
		a.getHandler().sendEmptyMessage(1);
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(1, camera.requestCode);
		assertEquals(a.photoUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		assertEquals("com.gh.androcodi.provider", a.photoUri.getAuthority());
		a.getHandler().sendEmptyMessage(2);
		idle();
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
		assertEquals(2, picker.requestCode);
	}

	@Test
	public void configurationChangeKeepsTheGameAndADuplicateCloses() {
		app = new AppRun();
		app.awaitScreen(LogoScreen.class);
		GameScreen2 screen = app.screen();
		Events thread = GameView.renderThread;
		// recreate() swaps in a new activity; the same GameView moves into the new canvasLayout,
		// the static render thread keeps running, and the logo screen carries on to its title
		// state.
		MainGame next = app.controller.recreate().get();
		assertNotSame(app.activity, next);
		assertSame(app.view, next.gameView);
		assertSame(next, app.view.activity);
		assertSame(next.canvasLayout, app.view.getParent());
		assertSame(thread, GameView.renderThread);
		assertTrue(thread.isAlive());
		app.await("title", () -> ((LogoScreen) screen).state == LogoScreen.LogoState.LOGO_TITLE);
		assertSame(screen, app.screen());
		app.controller.pause();
		// With the first instance still alive, only paused, a second MainGame finishes during
		// create and builds no game view.
		MainGame second = Robolectric.buildActivity(MainGame.class).create().get();
		assertTrue(second.isFinishing());
		assertNull(second.gameView);
		app.controller.stop().destroy();
	}

	@Test
	public void dialogs10And100() {
		MainGame a = start();
		// Dialog 100 ignores the null texts, shows the pause string as title and message, and can
		// be cancelled.
		a.gameView.showDialog(100, null, null);
		idle();
		AlertDialog pause = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.androcodi_pause_info), shadowOf(pause).getTitle());
		assertEquals(a.getString(R.string.androcodi_pause_info), shadowOf(pause).getMessage());
		assertTrue(shadowOf(pause).isCancelable());
		// Dialog 10 shows the given texts and cannot be cancelled; its positive button puts code
		// 11002 into key slot 5 and finishes the activity.
		a.gameView.showDialog(10, "Notice", "Closed for today");
		idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(notice).getTitle());
		assertEquals("Closed for today", shadowOf(notice).getMessage());
		assertFalse(shadowOf(notice).isCancelable());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(11002, a.gameView.keyState.keyStates[5].code);
		assertTrue(a.isFinishing());
	}

	public static class Unlock extends BaseActivity {
		int unlocked;

		@Override
		public void onUnlocked() {
			unlocked++;
		}
	}

	@Test
	public void unlockWaitsForUserPresentAndNetworkFollowsTheActiveOne() {
		ShadowKeyguardManager keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
		// Restricted input mode reads as a locked keyguard, so resume must wait for
		// ACTION_USER_PRESENT instead of calling onUnlocked.
		keyguard.setinRestrictedInputMode(true);
		ActivityController<Unlock> c = Robolectric.buildActivity(Unlock.class).setup();
		plain = c;
		Unlock a = c.get();
		c.pause().resume();
		assertEquals(0, a.unlocked);
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(1, a.unlocked);
		// The receiver answers once: a second user-present broadcast leaves the count at 1.
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(1, a.unlocked);
		keyguard.setinRestrictedInputMode(false);
		c.pause().resume();
		assertEquals(2, a.unlocked);
		// Robolectric's default active network is connected; a disconnected one or none at all
		// makes isNetworkAvailable false.
		assertTrue(a.isNetworkAvailable());
		ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(a.isNetworkAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(a.isNetworkAvailable());
		// A receiver still waiting at destroy goes with the activity.
		keyguard.setinRestrictedInputMode(true);
		c.pause().resume().pause().stop().destroy();
		// After destroy the broadcast finds no receiver, so the count stays at 2.
		a.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(2, a.unlocked);
	}
}
