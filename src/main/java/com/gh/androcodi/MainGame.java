/*
 * Runs the game activity: a GameView fills a frame layout sized to the display minus a 50 dp
 * strip, and loadContent puts a banner or a web view in that strip. Lifecycle calls are forwarded
 * to the view's render thread. On a configuration change the GameView and the camera output URI go
 * to the next instance through onRetainNonConfigurationInstance and restoreWorker. A static
 * activityState makes any instance created while it is non-zero finish at once. Photos from the
 * camera (request 1), the gallery (2) or a thumbnail (3) are measured, subsampled, turned by their
 * EXIF orientation and passed to the current screen's onResult, while permissions are asked for
 * one at a time from a queue.
 */
package com.gh.androcodi;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import app.game.ads.config.AdConfig;
import app.game.ui.BaseActivity;
import app.game.ui.BitmapImage;
import app.game.ui.GameSurfaceView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MainGame extends BaseActivity {

	/**
	 * Created in onCreate or taken over from the previous instance; most lifecycle and key methods
	 * dereference it without a null check.
	 */
	public GameView  gameView;
	public FrameLayout canvasLayout;
	public FrameLayout contentLayout;
	public Display display;
	public Uri photoUri;
	WebView webView;
	public int counter =0;
	public LayoutInflater layoutInflater;
	AdView adView;
	public static boolean hasWindowFocus;
	/**
	 * Degrees 0, 90, 180 or 270 from the last EXIF read, or -1 when that read failed;
	 * onActivityResult rotates only when it is above 0.
	 */
	public static int photoRotation;
	/**
	 * Set on the first Back press and never cleared, so later presses depend only on whether the
	 * exit toast is still showing.
	 */
	private boolean exitPressed;
	/**
	 * Holds 0 after create, resume, restore and the end of onDestroy, 1 after pause or state save,
	 * 3 once this instance is retained, and -1 while onDestroy runs; onCreate finishes any
	 * instance that starts while it is not 0.
	 */
	public static int activityState;
	Handler handler;
	/**
	 * Every permission request uses this code, and onRequestPermissionsResult ignores results with
	 * any other code.
	 */
	public final int permissionRequestCode=9122;
	/**
	 * Queue of permissions still to ask for; its head is always the one being asked, and an entry
	 * leaves only once requestPermission finds it granted.
	 */
	ArrayList<String> pendingPermissions=new ArrayList<>();
	public static String logTag="ANCODI";
	/**
	 * Static and built once, then shown again on each Back press that does not exit.
	 */
	public static Toast exitToast;
	class AdStatusListener extends AdListener {
		final MainGame activity = MainGame.this;
		int failCount=0;
		@Override
		public void a() {
		}
		@Override
		public void c() {
		}

		/**
		 * Codes 0 to 3 are only logged. Only code 3 (no fill), and only while isNetworkAvailable
		 * reports true, starts a new thread running an AdDelayTask that is given this listener.
		 */
		@Override
		public void onAdFailedToLoad(int errorCode) {
			if(0==errorCode){
				Log.e(logTag, "interval");
			}else
			if(1==errorCode){
				Log.e(logTag, "req");
			}else
			if(2==errorCode){
				Log.e(logTag, "network");
			}else
			if(3==errorCode){
				Log.e(logTag, "no fill");

			if(isNetworkAvailable()){
				Thread thread= new Thread(new AdDelayTask(this));
				thread.start();
			}
			}
		}

		@Override
		public void d() {
			// Removing and adding again makes the banner the last child of contentLayout, so it is
			// drawn above the canvas layout.
			contentLayout.removeView(adView);
			contentLayout.addView(adView);
		}

		@Override
		public void e() {
		}

	}
	/**
	 * Rotates about the bitmap's centre. A zero angle or null input comes back unchanged. On
	 * success the original is recycled and must not be used again; on OutOfMemoryError the
	 * unrotated original is returned.
	 */
	private static Bitmap rotateBitmap(Bitmap original, int orientation){
		if (orientation == 0||original==null) {
			return original;
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(orientation, original.getWidth() / 2f,
				original.getHeight() / 2f);
		try {
			Bitmap bitmap = Bitmap.createBitmap(original, 0, 0,
					original.getWidth(), original.getHeight(), matrix, true);
			if (original != bitmap) {
				original.recycle();
				original = bitmap;
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		}

		return original;
	}

	/**
	 * Rotates a BitmapImage in place: its bitmap is swapped for the rotated copy and width and
	 * height are updated, so 640x480 turned by 90 becomes 480x640.
	 */
	public static void rotateImage(BitmapImage original, int orientation){
		// create a matrix from the orientation and apply on the image
		Matrix mtx = new Matrix();
		mtx.postRotate(orientation);

		Bitmap bitmap = Bitmap.createBitmap(original.bitmap, 0, 0, original.bitmap.getWidth(), original.bitmap.getHeight(), mtx, true);

		// replace image with rotate copy, and release early to save space
		original.bitmap.recycle();
		original.bitmap = bitmap;
		original.width=bitmap.getWidth();
		original.height=bitmap.getHeight();
	}
	@SuppressWarnings("unchecked")
	private boolean restoreWorker(){
		// Returns whatever the previous instance's onRetainNonConfigurationInstance returned, or
		// null on a fresh start.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			HashMap<String, Object> map = (HashMap<String, Object>) data;
			gameView = (GameView) map.get("worker");
			photoUri = (Uri) map.get("photo");
			Log.d(this.toString(), "restore!!!"+gameView.renderThread);
			// The map is emptied once read so it keeps no extra references to the view or URI.
			map.clear();
			// false means a view was taken over and true means nothing was retained.
			return false;
		}
		return true;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		Log.d(null, " onRetainNonConfigurationInstance in");

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("worker", gameView);
		// The camera's output URI, for a photo whose result arrives at the next instance.
		map.put("photo", photoUri);
		Log.d(null, "worker save "+gameView.renderThread);
		// Marks the instance as retained; onDestroy later sets the state back to 0, so the next
		// instance's onCreate guard lets it through.
		activityState=3;
		return map;
	}
	/**
	 * Only the three pure rotation tags map to degrees; every other value, including normal and
	 * the flipped or transposed tags, gives 0.
	 */
	public int orientationToDegrees(int exifOrientation)
	{
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
	public void readExifRotation(String path)
	{
		// Reset first so that an IOException leaves -1; a file with no orientation tag reads as
		// normal and gives 0.
		photoRotation=-1;
		   ExifInterface exif;
		try {
			exif = new ExifInterface(path);
			   
			   int exifOrientation = exif.getAttributeInt(
			   ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			   Log.d(logTag, "exifOrientation"+exifOrientation);
			  photoRotation=orientationToDegrees(exifOrientation);
			  
		} catch (IOException e) {
			   Log.e(logTag, "error "+e.toString());
		}
			   
	}
	/**
	 * ExifInterface(InputStream) exists from API 24 on. This reads through the content resolver,
	 * so content URIs work; as in readExifRotation, -1 stays when the image cannot be read.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	public void readExifOrientation(Uri uri)
	{
		photoRotation=-1;
		try (InputStream inputStream = BaseActivity.appContext.getContentResolver().openInputStream(uri)) {
			ExifInterface exif = new ExifInterface(inputStream);
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			photoRotation = orientationToDegrees(exifOrientation);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void setupCanvas()
	{
		// A non-null countryName marks the canvas as already set up, so a GameView is never added
		// to a layout twice; onCreate clears it for a GameView retained from the previous
		// instance. It is set before the views are added, so a failure there still counts as done.
		if(gameView.countryName!=null)
			return;
		// With dpToPx returning 100 on a 1080x1920 display, the canvas layout and the view both
		// get 1080x1820, leaving the bottom strip free.
		float adHeight=dpToPx(this, 50);
		try {
			gameView.countryName= getResources().getConfiguration().locale.getDisplayCountry();
		canvasLayout.addView(gameView);
		contentLayout.addView(canvasLayout, display.getWidth(), display.getHeight()-(int)adHeight);
		gameView.setViewSize(display.getWidth(), display.getHeight()-(int)adHeight);
		
		} catch (Exception e) {

			Log.d(logTag, e+" create error");
			
		}
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A second instance started while another is paused, saving or retained closes itself
		// right away.
		if(activityState!=0) {
			System.out.println("add new activity"+activityState);
			finish();
			return;
		}
		new AdConfig();

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		
		contentLayout = new FrameLayout(this);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		
		canvasLayout = new FrameLayout(this);
		canvasLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP|Gravity.LEFT));
		
	    // The screen stays on while this window is visible.
	    getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
	  
	        setContentView(contentLayout);
	    // Must run before the null check below, since a retained view makes gameView non-null and
	    // selects the rebinding branch.
	    restoreWorker();
	    activityState=0;
	    layoutInflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if(gameView==null)
	    {
        	Log.d(logTag, "create canvas");
	    // A fresh view is built on the application context and this activity, with enabled set to
	    // false before it is laid out.
	    gameView = new GameView(this.getApplicationContext(), null, this);
		gameView.enabled=false;
		setupCanvas();
	    }else
	    {
	    	
	    	// A GameView taken over from the previous instance still points at the old context and
	    	// activity, so both are rebound here, and it joins this instance's layout.
	    	gameView.context=this.getApplicationContext();
	    	gameView.activity=this;
	    	gameView.countryName=null;
	    	setupCanvas();
	    	Log.d(logTag, "rest canvas");
	    }
	    handler=new GameHandler(this);
	    activityState=0;
	    Log.d(logTag, "start on create"+gameView.renderThread);
	    // Volume keys then adjust the music stream, which matches onKeyDown passing those keys on.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Asked in this order: read storage, write storage, camera; requestNextPermission starts
	    // with the first.
	    pendingPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
	    pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	    pendingPermissions.add(Manifest.permission.CAMERA);
	    pendingPermissions.trimToSize();
	    requestNextPermission();
	}
	@Override
	protected void onDestroy() {

	    super.onDestroy();
	    layoutInflater= null;
	    // -1 while teardown runs; it is set back to 0 at the end so the next onCreate is not
	    // refused.
	    activityState=-1;
	    isFinishing();
	    Log.d(null, " create destroy in");
	    if(canvasLayout!=null)
	    canvasLayout.removeAllViews();
	    if(contentLayout!=null)
	    {
	    	// The game view is shut down before its views are detached, unless the next instance
	    	// takes it over after a configuration change.
	    	if(!isChangingConfigurations())
	    	gameView.shutdown();
	    	contentLayout.removeAllViews();
	    	// The layouts, web view and banner are dropped so nothing keeps the finished activity
	    	// alive.
	    	contentLayout.destroyDrawingCache();
	    	contentLayout=null;
	    }
	    destroyWebView();
		if (adView != null) {
			adView.a();
		}
		adView=null;
	    canvasLayout=null;
		System.gc();
		activityState=0;
		finish();
	}
	
	/**
	 * The current game screen sees every key first; the activity acts only when the screen returns
	 * true, and with no screen nothing else happens. The method returns false on every path.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		boolean result=false;
		GameScreen2 screen = gameView.gameState;
		if (screen != null) {
			result=screen.onKeyDown(keyCode, event);
		}
		if(!result)
			return false;

		
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
			// Exits only on a second Back while the exit toast is still on screen. Once it has
			// hidden, the next press just shows it again. A text toast of an app targeting API 30
			// or later has no view, and then the press shows it again too.
			if(exitPressed){
				if(exitToast !=null&&exitToast.getView()!=null&&exitToast.getView().isShown()){
					if (gameView.renderThread != null) {
						gameView.renderThread.onExit(0, 0, 0, 0);
					}
					finish();
					return false;

				}
			}
			// The toast uses the application context so it can outlive this instance.
			if(exitToast ==null)
				exitToast = Toast.makeText(getApplicationContext(), R.string.androcodi_exit_info,Toast.LENGTH_LONG);
			exitToast.show();
			exitPressed=true;
		
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP||keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// volume keys are left to the system
			return false;
		} else {

			// Keys other than Back, Escape and volume go on to the game view.
			gameView.onKeyDown(keyCode, event);

		}

		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	protected Dialog onCreateDialog(int id)
	{
	
	  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  // Ids 2, 9 and 10 take their text from gameView.statusText and titleText, which must be
	  // set before the dialog is shown. Any other id gives an empty dialog.
	  switch(id) {
	  // Id 0 uses the same string as title and message and reports the answer through two
	  // listeners, one for yes and one for no.
	  case 0:
	    builder.setTitle(R.string.androcodi_pause_info)
	           .setMessage(R.string.androcodi_pause_info)
	           .setPositiveButton(R.string.androcodi_yes, new SetResult1000Listener(this))
	           .setNegativeButton(R.string.androcodi_no, new SetResult1001Listener(this))
	           .setCancelable(false);
	    break;
	  // Ids 2 and 10 differ only in the listener behind their OK button.
	  case 2:
		    builder.setTitle(gameView.statusText)
		           .setMessage(gameView.titleText)
		           .setPositiveButton("OK", new ExitGameListener(this))
		           .setCancelable(false);
		    break;
	  case 9:
		  
	    builder.setTitle(gameView.statusText)
	           .setMessage(gameView.titleText)
	           .setPositiveButton(R.string.androcodi_update, new ReloadListener(this))
	           .setNegativeButton(R.string.androcodi_no, new DismissListener(this))
	           .setCancelable(false);
	    break;
	  case 10:
		  
		    builder.setTitle(gameView.statusText)
		           .setMessage(gameView.titleText)
		           .setPositiveButton("OK", new ExitGameSecondListener(this))
		           .setCancelable(false);
		    break;
	  // Id 100 sets no buttons and keeps the builder's default cancelable setting, so Back can
	  // close it.
	  case 100:
		    builder.setTitle(R.string.androcodi_pause_info)
		           .setMessage(R.string.androcodi_pause_info);
		    break;
	  }
	  // Create the AlertDialog object and return it
	  return builder.create();
	}
	@Override
	protected void onPause() {
		if (adView != null) {
			adView.b();
		}
		super.onPause();
		// The render thread may not exist yet, so each lifecycle call to it is guarded.
		activityState=1;
		if (gameView.renderThread != null) {

			gameView.renderThread.onPause(0, 0, 0, 0);
		}
	    Log.d(null, " create pause in");
	}
	/**
	 * Only res[0] is read because each request carries a single permission. When it is granted,
	 * requestNextPermission checks the same head again, now finds it granted and moves on; when it
	 * is denied a toast is shown and the remaining permissions are not asked for until the next
	 * onCreate.
	 */
	@Override
	public void onRequestPermissionsResult(int code,String[] perms,int[] res){
		super.onRequestPermissionsResult(code, perms, res);
		if(code==permissionRequestCode)
		{
			if(res.length>0&&res[0] == PackageManager.PERMISSION_GRANTED){
				requestNextPermission();
		
			}else
			Toast.makeText(this, "Need a permission check.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * A permission not yet granted is requested alone and the chain waits for
	 * onRequestPermissionsResult. A granted one is dropped from the queue and the next is checked
	 * at once, so with both storage permissions already granted two entries are removed in one
	 * pass and only the camera is requested.
	 */
	void requestPermission(String p)
	{
            int cp = ContextCompat.checkSelfPermission(this, p);
    		if(cp !=PackageManager.PERMISSION_GRANTED)
    		{
    		Log.d(logTag, "Permission proc "+p);
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{p},
                        permissionRequestCode);
            } else {

    		    ActivityCompat.requestPermissions(this,
        	            new String[]{p},
        	        permissionRequestCode);
    		 }
    	}
    	else
    	{

    		Log.d(logTag, "Permission GRANTED! "+p);
    		pendingPermissions.remove(p);
    		pendingPermissions.trimToSize();
    		
    		requestNextPermission();
    	}
		
	}
	/**
	 * Does nothing but log once the queue is empty.
	 */
	void requestNextPermission()
	{

		if(pendingPermissions.size()>0)
		{
			String p=pendingPermissions.get(0);
			requestPermission(p);
		}
		else
			Log.d(logTag, "Permission Cleard!");
	}
	@Override
	protected void onRestart() {
	    super.onRestart();
	    Log.d(null, " create restart in");
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Log.d(null, " create rest in");
	    // A restored instance counts as running again.
	    activityState=0;
	}
	@Override
	protected void onResume() {

		if (adView != null) {
			adView.c();
		}
		super.onResume();

		if (gameView.renderThread != null) {
			gameView.renderThread.onResume(0,0,0,0);
		}
		// Asks for a new layout pass after the activity returns to the foreground.
		gameView.requestLayout();
		
	    Log.d(null, " create resume in");
	    activityState=0;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Log.d(null, " create save in");
	    if (gameView.renderThread != null) {

	    	// The render thread is paused here as well as in onPause, and the state is set to 1
	    	// the same way.
	    	gameView.renderThread.onPause(0,0,0,0);

	    }
	    activityState=1;
	}
	@Override
	protected void onStart() {
	    super.onStart();
	    Log.d(null, " create start in");

	}
	@Override
	protected void onStop() {
	    super.onStop();
	    Log.d(null, " create stop in");
	    
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		hasWindowFocus = hasFocus;
	}
	
	public Handler getHandler(){
		return handler;
	}
/**
 * Does nothing when no web view exists, so onDestroy can call it in every case. JavaScript is
 * turned off and loading stopped before destroy, and the field is cleared afterwards.
 */
public void destroyWebView()
{
	 if(webView!=null)
	    {
		 webView.getSettings().setJavaScriptEnabled(false);
		 webView.stopLoading();
		 webView.clearFormData();
		 webView.clearHistory();
		 webView.clearMatches();
		 webView.clearSslPreferences();
		 webView.clearView();
		 webView.removeAllViews();
		 webView.destroy();
		 webView=null;
	    }
}
	void loadContent(String url,String title)
	{
		float adHeight=dpToPx(this, 50);
		// A null url shows a banner at the bottom centre. Otherwise a WebView of display width and
		// adHeight tall is added at the bottom instead.
		if(url==null) {
			// The unit id is read from AdConfig.instance.
			String adUnitId=AdConfig.instance.getAdUnitId();
			adView = new AdView(this);
			adView.setAdSize(AdSize.a);

			adView.setAdUnitId(adUnitId);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.setAdListener(new AdStatusListener());
			adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER|Gravity.BOTTOM));

			// Added after the canvas layout that onCreate placed, so the banner is drawn over the
			// bottom of the content.
			contentLayout.addView(adView);
			adView.requestFocus();
			adView.loadAd(adRequest);
			}
		else
		{
			webView = new WebView(this);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(url);
			// The web view fills the 50 dp strip across the full display width.
			contentLayout.addView(webView, new FrameLayout.LayoutParams(display.getWidth(), (int) (adHeight), Gravity.BOTTOM));
		}

	}
				
	void openUrl(String url)
	{
		 // Opens the URL in whatever app the system picks for ACTION_VIEW.
		 Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        	startActivity(i);
	}
	
	/**
	 * v is used as the request code, so onActivityResult branches on the same value: 1 starts the
	 * camera and 2 the gallery picker, and any other value does nothing.
	 */
	void addPhoto(int v)
	{
		Log.d(logTag, "add photo v = "+v);
		switch(v)
		{
		case 1:
	        Intent i = new Intent(
	                    MediaStore.ACTION_IMAGE_CAPTURE);

	            	// Named by the current time in milliseconds inside a gh folder on external
	            	// storage; if that folder cannot be created the camera is never started.
	            	String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

	                String photoPath = Environment
	                        .getExternalStorageDirectory().getAbsolutePath()
	                        + "/gh/";
	                File imageDir = new File(photoPath);

	                if (!imageDir.exists()) {

	                    if (!imageDir.mkdirs()) {
	                    	Log.d(logTag, "not mkdir");
	                        return;
	                    }
	                }
	                File destFile = new File(Environment
	                        .getExternalStorageDirectory().getAbsolutePath()
	                        + "/gh/", fileName);

	        	// Before Lollipop the camera gets a file URI; from Lollipop on it gets a
	        	// FileProvider content URI whose authority string has to match the provider
	        	// declared for the app.
	        	if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
	        	{
            	   photoUri=Uri.fromFile(destFile);
	        	}
	        	else
	        	{
            	   photoUri= FileProvider.getUriForFile(BaseActivity.appContext, "com.gh.androcodi.provider", destFile);
            	   }
            	   
            	   i.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
	            startActivityForResult(i, v);
		break;
		case 2:
			Intent pickIntent = new Intent(
             Intent.ACTION_PICK,
             MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
     startActivityForResult(pickIntent, v);
			break;
		}
	}	
	 @Override protected void onActivityResult(int requestCode, int resultCode,
             Intent data) {
 	
		 Log.d(logTag, "onActivityResult" + requestCode+"__"+resultCode+"_"+data);
		 
 // Results other than RESULT_OK skip every branch and only reach the final super call.
 if (resultCode == RESULT_OK) {

      Bitmap bp = null;
      if (requestCode == 1) {

         try 
         {
               // The camera wrote its image to photoUri, which may have been retained from the
               // instance that launched it.
               if (photoUri != null) {
            	   // Before API 24 the EXIF is read from the file that addPhoto named for the camera.
            	   if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N)
            		   readExifRotation(new File(Environment.getExternalStorageDirectory(), "gh/" + photoUri.getLastPathSegment()).getPath());
            		   else	   
            	    readExifOrientation(photoUri);
			  Log.d("AC", "rot = "+photoRotation);
				   BitmapFactory.Options bounds = new BitmapFactory.Options();
				   InputStream is =getContentResolver().openInputStream(photoUri);
					
            	   // The first decode reads only the dimensions and consumes the stream, which is
            	   // why a second stream is opened for the real decode.
            	   bounds.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(is, null, bounds);
					final int WIDTH=bounds.outWidth;
				    final int HEIGHT=bounds.outHeight;
					is.close();
				
				   BitmapFactory.Options options = new BitmapFactory.Options();

				   int s=1;
					// MAX is screenWidth capped at 480, so the larger decoded side stays close to
					// at most 480 px.
					final int MAX= GameSurfaceView.screenWidth<480?GameSurfaceView.screenWidth:480;
					 is = getContentResolver().openInputStream(photoUri);
					// For 4000x3000 with MAX 480, log(480/4000)/log(0.5) is about 3.06, which
					// rounds to 3, so s is 8 and the decode gives 500x375. For 600x400 the value
					// is about 0.32, which rounds to 0, so s stays 1 and the full image is
					// decoded.
					if(WIDTH>MAX||HEIGHT>MAX)
					{
						// power-of-two sample size that brings the larger side close to MAX
					    s = (int)Math.pow(2, Math.round((float) (Math.log(MAX / (double) Math.max(HEIGHT, WIDTH)) / Math.log(0.5D))));
					}
			
					 options.inSampleSize=s;
					bp = BitmapFactory.decodeStream(is, null,options);
		   			is.close();
		   			is = null;
			 
					BitmapImage bmp = null;
					if (bp != null) {
						// Rotation is applied only for 90, 180 or 270; both 0 and the -1 failure
						// value keep the decoded bitmap as it is.
						if (photoRotation > 0) {
							Bitmap rotated = rotateBitmap(bp, photoRotation);
							bmp = new BitmapImage(rotated);
						} else
							bmp = new BitmapImage(bp);
					}

					// The screen gets the bitmap with the content URI string; with no screen the
					// image is released here.
					if(gameView.gameState!=null)
					{
						String url=photoUri.toString();
						PhotoData pd = new PhotoData(bmp, url);
						gameView.gameState.onResult(requestCode,pd);
					}
					else
						bmp.release();
					System.gc();
           }
         } catch (Exception e) {
            Log.e("act r=" + requestCode, "e="+e);
         }
      } else if (requestCode == 3) {

         if (data != null&&!data.equals(null)) {

        	 Bitmap thumbnail = (Bitmap) (data.getExtras().get("data"));
        		int w=GameSurfaceView.screenWidth;
				final int MAX= w<480?w:480;
				BitmapImage image;
				float width = thumbnail.getWidth();
				float height = thumbnail.getHeight();

				// Only the width is checked: a 640x480 thumbnail with MAX 480 gets ratio 0.75 and
				// becomes 480x360, while a taller but narrow one is kept as it is.
				if (width > MAX) {
					float ratio = MAX / width;
					Bitmap scaled = Bitmap.createScaledBitmap(thumbnail, (int) (width * ratio), (int) (height * ratio), true);
					image = new BitmapImage(scaled);

					thumbnail.recycle();
				} else
					image = new BitmapImage(thumbnail);

        	 if(gameView.gameState!=null)
 			{
 					PhotoData pd = new PhotoData(image, null);
 					gameView.gameState.onResult(requestCode,pd);
        	 }
        	 else
        		 image.release();
        	 System.gc();
         }else
         {
        	 // With no result data the screen is told with null, and the early return keeps super
        	 // from being called a second time below.
        	 super.onActivityResult(requestCode, resultCode, data);
        	 if(gameView.gameState!=null)
         gameView.gameState.onResult(requestCode, null);
        	 return;
         }
      }
      else if(requestCode ==10)
      {
	    	  Bundle extras = data.getExtras();
	  		if(extras !=null) {
	  		    Bitmap yourImage = extras.getParcelable("data");
	  		}
	    	
	    	  // For request 10 the file at photoUri's path is deleted when it exists.
	    	  String path = photoUri.getPath();
		
            File file = new File(path);
            if(file.exists())
           	file.delete();
      }
      else
            if (requestCode == 2) {

                if (data != null && !data.equals(null)) {

				try {
				   Uri pickedUri = data.getData();
				   if (pickedUri != null) {
            		   if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N) {
            			   // Before API 24 the EXIF is read from the file that the store's DATA column names.
            			   String path = pickedUri.getPath();
            			   // Looks up the file path in the media store's DATA column; with no
            			   // cursor or no row the URI's own path is used.
            			   Cursor c = getContentResolver().query(pickedUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            			   if (c != null) { if (c.moveToFirst()) path = c.getString(0); c.close(); }
            			   readExifRotation(path);
            		   } else	   
            		    readExifOrientation(pickedUri);
				  Log.d("AC", "rot = "+photoRotation);
				   BitmapFactory.Options bounds = new BitmapFactory.Options();
				   InputStream is =getContentResolver().openInputStream(pickedUri);
					
	            	   bounds.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(is, null, bounds);
						final int WIDTH=bounds.outWidth;
					    final int HEIGHT=bounds.outHeight;
						is.close();
					
					   BitmapFactory.Options options = new BitmapFactory.Options();

					   int s=1;
						// Unlike the camera path, MAX here is screenWidth with no 480 cap.
						final int MAX= GameSurfaceView.screenWidth;
						 is = getContentResolver().openInputStream(pickedUri);
						 Log.d(logTag, " Load Photo "+ MAX+"/"+WIDTH+"/"+HEIGHT);
						
						if(WIDTH>MAX||HEIGHT>MAX)
						{
							// power-of-two sample size that brings the larger side close to MAX
						    s = (int)Math.pow(2, Math.round((float) (Math.log(MAX / (double) Math.max(HEIGHT, WIDTH)) / Math.log(0.5D))));
						}
				
						 options.inSampleSize=s;
						bp = BitmapFactory.decodeStream(is, null,options);
			   			is.close();
			   			is = null;

	    			BitmapImage bmp = null;
					if (bp != null) {
						if (photoRotation > 0) {
							Bitmap rotated = rotateBitmap(bp, photoRotation);
							bmp = new BitmapImage(rotated);
						} else
							bmp = new BitmapImage(bp);
					}

					// As with the camera, the screen gets the bitmap with the picked URI string,
					// or the image is released when there is no screen.
					if(gameView.gameState!=null)
					{
					String url=pickedUri.toString();
					PhotoData pd = new PhotoData(bmp, url);
					
					gameView.gameState.onResult(requestCode,pd);
					
					}
					else
						bmp.release();
					System.gc();
				}
				} catch (Exception e) {
					Log.e("act r=" + requestCode, "e="+e);
				}
					}
             else
             {
            	 super.onActivityResult(requestCode, resultCode, data);
            	 if(gameView.gameState!=null)
            		 gameView.gameState.onResult(requestCode,null);
            	 return;
             }
      }
 // Reached by every path except the two early returns for missing data, so super sees each result
 // exactly once.
 super.onActivityResult(requestCode, resultCode, data);
 }
}
}
