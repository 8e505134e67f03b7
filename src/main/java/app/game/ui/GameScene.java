package app.game.ui;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The game's sound: effects through the screen's loaded sounds, and one looping music track.
 */
public class GameScene {

	public boolean musicEnabled = true;

	public boolean highQuality;

	// The loaded effects of the current screens (the view's render callback).
	public DrawingBase.RenderCallback effects;

	final Context context;

	MediaPlayer music;

	int musicId;

	public GameScene(Context context) {
		this.context = context;
	}

	public void playSound(int resId) {
		if (this.effects != null) {
			this.effects.play(this.context, resId, 1.0f);
		}
	}

	public void playMusic(int resId) {
		stopMusic();
		this.musicId = resId;
		// create gives null when the track cannot be prepared; the game then runs without music.
		this.music = MediaPlayer.create(this.context, resId);
		if (this.music != null) {
			this.music.setLooping(true);
			if (this.musicEnabled) {
				this.music.start();
			}
		}
	}

	public void setMusicEnabled(boolean enabled) {
		this.musicEnabled = enabled;
		if (this.music == null) {
			if (enabled && this.musicId != 0) {
				playMusic(this.musicId);
			}
		} else if (enabled) {
			this.music.start();
		} else if (this.music.isPlaying()) {
			this.music.pause();
		}
	}

	public void stopMusic() {
		if (this.music != null) {
			this.music.stop();
			this.music.release();
			this.music = null;
		}
	}

	public void stopSound() {
		if (this.effects != null) {
			this.effects.pause();
		}
	}

	public void pause() {
		stopSound();
		if (this.music != null && this.music.isPlaying()) {
			this.music.pause();
		}
	}

	public void resume() {
		if (this.music != null && this.musicEnabled && !this.music.isPlaying()) {
			this.music.start();
		}
	}

	// Ends the music and the effects playing for the screen that is left.
	public void release() {
		stopSound();
		stopMusic();
		this.musicId = 0;
	}

	public void close() {
		release();
		this.effects = null;
	}
}
