/*
 * Wraps each stored bitmap in a BitmapImage paired with its key and keeps them in a list. clear()
 * recycles every bitmap and then empties the list.
 */
package app.game.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * The images a screen loaded, in load order; clear() frees them all.
 */
public class ImageCache {

	public static class CacheEntry {
		public final BitmapImage image;
		public final String key;

		CacheEntry(BitmapImage image, String key) {
			this.image = image;
			this.key = key;
		}
	}

	public final ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();

	/**
	 * Keys are not checked, so storing the same key twice adds a second entry.
	 */
	public void store(Bitmap bitmap, String key) {
		this.entries.add(new CacheEntry(new BitmapImage(bitmap), key));
	}

	public void clear() {
		for (CacheEntry entry : this.entries) {
			entry.image.recycle();
		}
		this.entries.clear();
	}
}
