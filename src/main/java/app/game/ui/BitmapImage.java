package app.game.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * A bitmap and the source rectangle (srcX, srcY, width, height) that the draw calls copy from it.
 */
public class BitmapImage {

	public Bitmap bitmap;

	public int srcX;

	public int srcY;

	public int width;

	public int height;

	public BitmapImage() {
	}

	public BitmapImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
	}

	// Clears every pixel to transparent.
	public void reset() {
		this.bitmap.eraseColor(Color.TRANSPARENT);
	}

	public void recycle() {
		if (this.bitmap != null) {
			this.bitmap.recycle();
		}
	}

	public void release() {
		recycle();
		this.bitmap = null;
	}
}
