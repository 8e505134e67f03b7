package app.game.ui;

import android.graphics.Xfermode;

/**
 * One slot of a SpritePool. Its id is its slot number.
 */
public class Sprite {

	public int id;

	public int state;

	public int busy;

	public int posX;

	public int posY;

	public int alignment;

	// image is drawn; shadow keeps the image to show again after a press; overlay is the pressed image.
	public BitmapImage image;

	public BitmapImage shadow;

	public BitmapImage overlay;

	public BitmapImage backdrop;

	public int backdropX;

	public int backdropY;

	public int fadeSteps;

	public boolean dimmed;

	public Xfermode blendMode;

	public void set(int index, int x, int y, int z, int id, int alignment, BitmapImage image) {
		this.id = index;
		this.posX = x;
		this.posY = y;
		this.alignment = alignment;
		this.image = image;
		this.shadow = image;
		this.overlay = null;
		this.backdrop = null;
		this.fadeSteps = 0;
		this.blendMode = null;
	}
}
