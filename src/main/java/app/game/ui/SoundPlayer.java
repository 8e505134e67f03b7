package app.game.ui;

import android.graphics.Canvas;

/**
 * A BitmapCanvas that draws into one BitmapImage (FloodFillTool strokes its outline into it).
 */
public class SoundPlayer extends BitmapCanvas {

	final BitmapImage image;

	public SoundPlayer(BitmapCanvas owner, BitmapImage image) {
		super(new Canvas(image.bitmap), image.width, image.height, image.bitmap.getConfig());
		// The base bound the canvas to a buffer of its own; the strokes belong in the image.
		this.buffer.recycle();
		this.buffer = image.bitmap;
		this.canvas.setBitmap(this.buffer);
		this.image = image;
		this.context = owner.context;
	}

	public BitmapImage getImage() {
		return this.image;
	}

	public void close() {
		release();
		this.image.release();
	}
}
