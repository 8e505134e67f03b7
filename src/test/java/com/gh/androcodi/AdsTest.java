/*
 * Robolectric tests of the bottom banner: placement, the 10 s retry after a failed load, pause and
 * resume with the activity, and no retry while offline. Retry threads are found by stack frame, so
 * old holds those already alive; awaitRetry returns only one this test started, then adds it to
 * old so the next call waits for a newer one.
 */
package com.gh.androcodi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import app.game.ads.config.AdConfig;
import com.google.android.gms.ads.AdView;
import java.util.Set;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	AppRun app;

	final Set<Thread> old = AppRun.retryThreads();

	@After
	public void end() {
		app.stop();
	}

	Thread awaitRetry() {
		Set<Thread> now = AppRun.retryThreads();
		app.await("retry thread", () -> { now.addAll(AppRun.retryThreads()); now.removeAll(old); return !now.isEmpty(); });
		Thread t = now.iterator().next();
		old.add(t);
		return t;
	}

	AdView banner() {
		app.await("banner", () -> app.activity.adView != null);
		return app.activity.adView;
	}

	@Test
	public void bannerAtBottomRetriesAfterNoFillAndFollowsTheActivity() throws Exception {
		app = new AppRun();
		AdView ad = banner();
		assertSame(app.activity.contentLayout, ad.getParent());
		assertEquals(Gravity.CENTER | Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		assertEquals(AdConfig.instance.getAdUnitId(), ad.getAdUnitId());
		// The first load fails; while its retry waits, an interrupt ends the wait early and the
		// second request follows.
		Thread retry = awaitRetry();
		assertEquals(1, ad.getLoadCount());
		retry.interrupt();
		app.await("second request", () -> ad.getLoadCount() == 2);
		app.controller.pause();
		assertTrue(ad.isPaused());
		app.controller.resume();
		assertFalse(ad.isPaused());
		retry = awaitRetry();
		// Once the banner is destroyed, a retry cut short loads nothing: the count stays at 2.
		app.stop();
		assertTrue(ad.isDestroyed());
		retry.interrupt();
		retry.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ad.getLoadCount());
	}

	@Test
	public void noRetryWithTheNetworkDown() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app = new AppRun();
		banner();
		app.pause(20);
		assertTrue(old.containsAll(AppRun.retryThreads()));
	}
}
