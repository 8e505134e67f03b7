/*
 * Base Android activity for the game screens. onCreate publishes the instance and the package name
 * through static fields, builds two full-size frame layouts and keeps the screen on. onResume
 * routes to the overridable onUnlocked() hook: it calls the hook at once, or while the keyguard
 * restricts input it registers a USER_PRESENT receiver that calls it and then unregisters itself.
 * onDestroy removes any receiver still waiting. Small helpers convert dp to pixels, show long
 * toasts, open a market URL and test for a connected network.
 */
package app.game.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {

	/**
	 * Empty until an activity's onCreate fills it; openMarket builds its fallback address from it.
	 */
	public static String packageName = "";

	// Waits for the keyguard to be dismissed before calling onUnlocked().
	private class UnlockReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				BaseActivity.this.onUnlocked();
				// unregisterReceiver throws if the receiver is no longer registered, so the field
				// is cleared after the first unregister and checked before any later one.
				if (unlockReceiver != null) {
					unregisterReceiver(unlockReceiver);
					unlockReceiver = null;
				}
			}
		}
	}

	public static Context appContext;

	public static Activity currentActivity;

	private Display defaultDisplay;

	protected int lockState;

	protected FrameLayout overlayLayout;

	private String pendingUrl;

	protected FrameLayout rootLayout;

	UnlockReceiver unlockReceiver;

	public BaseActivity() {
		this.lockState = 0;
		this.pendingUrl = "";
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(Context context, int value) {
		float density = getDensity(context);
		// Rounds by adding 0.5 before truncating: 10 dp at density 1.5 gives 15, and 3 dp at 1.5
		// gives (int) 5.0 = 5; at density 1 the value comes back unchanged.
		if (density != 1.0F) {
			return (int) (0.5D + value * density);
		}
		return value;
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public void openMarket(String url) {
		// A null URL, or one of four characters or fewer, falls back to the market address built
		// from packageName.
		if (url == null || url.length() <= 4) {
			url = "http://market.studio.example/" + packageName;
		}
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse(url)));
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// A missing connectivity service and no active network both count as offline.
		if (connectivityManager == null)
			return false;

		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		if (networkInfo == null) {
			return false;
		} else {
			return networkInfo.isConnected();
		}
	}

	public void onUnlocked() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new instance overwrites these statics, so they refer to the most recently created
		// activity; appContext holds the activity itself.
		BaseActivity.appContext = this;
		BaseActivity.currentActivity = this;
		packageName = getPackageName();
		defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		rootLayout = new FrameLayout(this);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		overlayLayout = new FrameLayout(this);
		overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		lockState = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While locked, onUnlocked waits for USER_PRESENT; otherwise it runs at once. A receiver
		// still waiting from an earlier locked resume is kept, so one unlock calls it once.
		if (((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
				.inKeyguardRestrictedInputMode()) {
			if (unlockReceiver != null)
				return;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			unlockReceiver = new UnlockReceiver();
			registerReceiver(unlockReceiver, intentFilter);
		} else {
			onUnlocked();
		}
	}

	@Override
	protected void onDestroy() {
		// A receiver still waiting for USER_PRESENT goes with the activity.
		if (unlockReceiver != null) {
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
		super.onDestroy();
	}

}
