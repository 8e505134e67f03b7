package app.game.ui;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Base of BitmapCanvas: the images and sound effects loaded for the screen that draws with it.
 */
public abstract class DrawingBase {

	/**
	 * The sound effects a screen loaded, each loaded once by resource id; release() unloads them.
	 */
	public static class RenderCallback {
		SoundPool pool;
		final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

		public synchronized void play(Context context, int resId, float volume) {
			if (this.pool == null) {
				this.pool = new SoundPool.Builder().setMaxStreams(4).build();
				// A sample can only play once it is loaded, so a first request plays on completion.
				this.pool.setOnLoadCompleteListener((pool, soundId, status) -> {
					if (status == 0) {
						pool.play(soundId, volume, volume, 1, 0, 1.0f);
					}
				});
			}
			Integer soundId = this.sounds.get(resId);
			if (soundId == null) {
				this.sounds.put(resId, this.pool.load(context, resId, 1));
			} else {
				this.pool.play(soundId, volume, volume, 1, 0, 1.0f);
			}
		}

		public synchronized void pause() {
			if (this.pool != null) {
				this.pool.autoPause();
			}
		}

		public synchronized void release() {
			for (int soundId : this.sounds.values()) {
				this.pool.unload(soundId);
			}
			this.sounds.clear();
		}
	}

	private RenderCallback renderCallback;

	private ImageCache imageCache;

	public RenderCallback getRenderCallback() {
		if (this.renderCallback == null) {
			this.renderCallback = new RenderCallback();
		}
		return this.renderCallback;
	}

	public ImageCache getImageCache() {
		if (this.imageCache == null) {
			this.imageCache = new ImageCache();
		}
		return this.imageCache;
	}
}
