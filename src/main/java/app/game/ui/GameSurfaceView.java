/*
 * Abstract SurfaceView base holding shared game state. Static fields carry the screen size,
 * centre, coordinate scale factors and two random sources, one seeded from the current time.
 * Instance fields hold the drawing buffers, image cache, loop, scene, connection, texts, input and
 * tween helpers. Only the constructor is defined here.
 */
package app.game.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public abstract class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {

	public static int screenWidth;

	public static int screenHeight;

	public static int centerX;

	public static int centerY;

	public static Random seededRandom = new Random(System.currentTimeMillis());

	public static Random random = new Random();

	public static Geometry geometry;

	public Display display;

	public int surfaceWidth;

	public int surfaceHeight;

	public SurfaceHolder holder;

	public Context context;

	public AttributeSet attributes;

	public BitmapCanvas primaryBuffer;

	public BitmapCanvas secondaryBuffer;

	public ImageCache imageCache;

	/**
	 * TouchEvent divides raw touch coordinates by scaleX and scaleY, so both must be set before
	 * events are converted.
	 */
	public static float scaleX;

	public static float scaleY;

	public GameLoop gameLoop;

	public GameScene gameScene;

	public Connection connection = null;

	public String titleText;

	public String subtitleText;

	public String statusText;

	public DrawingBase.RenderCallback renderCallback;

	public KeyState keyState;

	public SineTween tweenCalc;

	public boolean running = true;

	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
