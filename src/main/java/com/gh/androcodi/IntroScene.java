package com.gh.androcodi;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.GameSurfaceView;
import app.game.ui.KeyState;
import app.game.ui.Sprite;

/**
 * IntroScene class
 * intro with logo, characters and dialogue,
 * plus handling of app lifecycle events
 */
public class IntroScene extends GameScreen2 { 

	/* scene phases */
	public enum Phase {
		/**
		 * setPhase matches ints against these ordinals, APP_INIT 0 through S_MAX 5, so reordering
		 * changes what a pending phase number selects. update draws only S_INIT, S_START and S_END.
		 */
		APP_INIT,
		S_INIT,
		S_START,
		S_NEXT,
		S_END,
		S_MAX,
	};

	/* class data */
	public IntroScene.Phase phase;
	BitmapImage background;
	BitmapImage logo;
	BitmapImage[] figures;


	/**
	 * IntroScene constructor
	 * @param engine - owner object
	 * @param handler - handler
	 */
	public IntroScene(GameView engine, Handler handler) {
		/* associate data */
		bind(engine, handler);        
		// init uses view and canvas, so it must run after bind.
		init();   
	}


	/**
	 * abort game
	 */
	@Override
	public void dispose() {

		view.database.begin();
		view.database.write(this.view.settings);
		view.database.commit();

		/* release engine resources */
		view.renderCallback.release();
		view.imageCache.clear();
		view.spritePool.resetAll();
		view.gameScene.release();

		/* make sure default canvases restored */ 
		this.canvas.restoreCanvas();
		backBuffer.restoreCanvas();
		Log.d("logo", "end");
	}


	/**
	 * set pending phase change
	 */
	public void setPhase(int pendingPhase) {
		// A number with no matching ordinal leaves phase unchanged.
		for(int i = 0; i < IntroScene.Phase.values().length; i++) {
			if(IntroScene.Phase.values()[i].ordinal() == pendingPhase) { 
				this.phase = IntroScene.Phase.values()[i]; 
				break;
			}
		}
	}


	/**
	 * handle activity going to background
	 */
	@Override
	public void onPause() {
		this.view.gameScene.pause();
	}


	/**
	 * register a sprite hit as a skip key press
	 */
	@Override
	public void onHit(Sprite sprite) {

		KeyState.KeyEntry[] keyState;

		/* check current key state */
		keyState = this.view.keyState.keyStates;
		// While key 5 is still pressed, further hits are ignored, so only the first hit counts
		// until S_START consumes the key.
		if(keyState[5].isPressed == true) {
			return;
		}

		/* generate key event and cancel sprite */
		sprite.blendMode = BitmapCanvas.dstOutMode;
		// Key 0 is released as key 5 is pressed, and code carries the hit sprite's id.
		keyState[0].isPressed = false;
		keyState[5].isPressed = true;
		keyState[5].code = sprite.id;
	}


	/**
	 * update - draws and advances the current phase
	 */
	@Override
	public boolean update() {

		// phase must be set before the first update; init does this.
		switch(this.phase) {

		case S_INIT:
			/* clear background */
			this.canvas.setPaintColor(Color.BLACK);
			this.canvas.fillRect(0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);

			/* draw backdrop */
			this.canvas.setPaintAlpha(100);
			this.canvas.drawImageAnchored(this.background, 
					GameSurfaceView.centerX, 
					0, 
					1);
			this.canvas.setPaintAlpha(255);

			/* handle logo fade intro */
			if(this.fading == true) {

				// Overlay opacity is 255 minus the eased value, so the black cover thins as the
				// ease rises toward 255.
				int alpha = 255 - this.view.tweenCalc.sineInt(this.timer, 1000, 255);

				/* fade in from black */
				this.canvas.setPaintArgb(alpha, 0x00, 0x00, 0x00);
				this.canvas.fillRect(0, 
						0, 
						GameSurfaceView.screenWidth, 
						GameSurfaceView.screenHeight);
				// Restores full alpha for the draws that follow.
				this.canvas.setPaintAlpha(0xff);

				this.timer += GameView.renderThread.delta;
				if(this.timer > 1000) {
					this.fading = false;
					this.timer = 0;

					this.view.tweenCalc.resetState(0, 255-30, 1000);
				}
				// The logo is not drawn while the fade-in runs.
				break;
			}

			/* draw logo animation */
			this.canvas.drawImageAligned(this.logo, 
					GameSurfaceView.centerX,
					GameSurfaceView.screenHeight + 220 - this.view.tweenCalc.sineInt(this.timer, 1000, 220), 
					9);

			this.timer += GameView.renderThread.delta;
			if(this.timer > 1000) {
				// fading is set again so that S_START begins with its slide-in.
				this.fading = true;
				this.timer = 0;
				this.phase = Phase.S_START;
			}
			break;

		case S_START:
			/* clear background */
			this.canvas.setPaintColor(Color.BLACK);
			this.canvas.fillRect(0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);

			/* draw backdrop */
			this.canvas.setPaintAlpha(100);
			this.canvas.drawImageAnchored(this.background, 
					GameSurfaceView.centerX, 
					0, 
					1);
			this.canvas.setPaintAlpha(255);

			/* handle characters slide-in */
			if(this.fading == true) {

				/* draw left-side character */
				this.canvas.drawImageAnchored(this.figures[0], 
						0 - (figures[0].width - 
								(int)this.view.tweenCalc.sinePart(this.timer, 1000, figures[0].width)), 
						GameSurfaceView.screenHeight - 185, 
						8);

				/* draw right-side character */
				this.canvas.drawImageAnchored(this.figures[1], 
						GameSurfaceView.screenWidth - 
						(int)this.view.tweenCalc.sinePart(this.timer, 1000, figures[1].width), 
						GameSurfaceView.screenHeight - 185, 
						8);

				/* draw logo */
				this.canvas.drawImageAnchored(this.logo, 
						GameSurfaceView.centerX, 
						GameSurfaceView.screenHeight, 
						9);

				// The slide-in ends once timer passes 1000, and the resting layout below takes
				// over.
				this.timer += GameView.renderThread.delta;
				if(this.timer > 1000) {
					this.fading = false;
					this.timer = 0;
				}
				break;
			}

			/* draw left-side character */
			this.canvas.drawImageAnchored(this.figures[0], 
					0, 
					GameSurfaceView.screenHeight - 185, 
					8);

			/* draw right-side character */
			this.canvas.drawImageAnchored(this.figures[1], 
					GameSurfaceView.screenWidth, 
					GameSurfaceView.screenHeight - 185, 
					10);

			/* draw logo */
			this.canvas.drawImageAnchored(this.logo, 
					GameSurfaceView.centerX, 
					GameSurfaceView.screenHeight, 
					9);

			/* draw text */
			this.canvas.setPaintColor(Color.WHITE);
			this.canvas.setTextStyle(22, 1.0f);
			this.canvas.drawText("마왕?", 
					GameSurfaceView.centerX - 190, 
					GameSurfaceView.screenHeight - 190, 
					9);                
			this.canvas.drawTextWrappedLimited("본 마왕이 돌아왔는데 예의를 갖추지는 못할 망정 길을 막아? 후회하게 해주마 후하하하하!", 
					GameSurfaceView.centerX - 220, 
					GameSurfaceView.screenHeight - 180, 
					440, 
					170, 
					Color.WHITE, 
					20, 
					this.timer, 
					5000);

			/* update scripted events */
			this.timer += GameView.renderThread.delta;

			// 20 s into the dialogue (10 s after a skip) key 2 is pressed, which the check below turns
			// into the S_END fade.
			if(this.timer > 20000) {

				/* end the scene when its script is over */
				this.view.keyState.keyStates[2].isPressed = true;
			}

			/* draw selectobox */
			this.view.spritePool.draw(this.canvas, 0);


			/* check if skip was pressed */
			if(this.view.keyState.keyStates[5].isPressed == true) {

				/* begin swap */
				this.timer = 10000;
				// Skip moves timer past the 5000 given to drawTextWrappedLimited and clears keys 5
				// and 2. So the end check below does not fire on the same frame.
				this.view.spritePool.active = false;
				this.view.keyState.keyStates[5].isPressed = false;
				this.view.keyState.keyStates[2].isPressed = false;
			}    
			
			/* check if fade started */
			if(this.view.keyState.keyStates[2].isPressed == true) {

				/* start fade */
				this.fading = true;
				// S_END starts with fading true and timer 0 for its fade-out.
				this.timer = 0;
				this.phase = Phase.S_END;
				this.view.spritePool.active = false;
				this.view.keyState.keyStates[5].isPressed = false;
				this.view.keyState.keyStates[2].isPressed = false;
			}
			break;

		case S_END:
			/* clear background */
			this.canvas.setPaintColor(Color.BLACK);
			this.canvas.fillRect(0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);

			/* draw backdrop */
			this.canvas.setPaintAlpha(100);
			this.canvas.drawImageAnchored(this.background, 
					GameSurfaceView.centerX, 
					0, 
					1);
			this.canvas.setPaintAlpha(255);

			/* draw left-side character */
			this.canvas.drawImageAnchored(this.figures[0], 
					0, 
					GameSurfaceView.screenHeight - 185, 
					8);

			/* draw right-side character */
			this.canvas.drawImageAnchored(this.figures[1], 
					GameSurfaceView.screenWidth, 
					GameSurfaceView.screenHeight - 185, 
					10);

			/* draw logo */
			this.canvas.drawImageAnchored(this.logo, 
					GameSurfaceView.centerX, 
					GameSurfaceView.screenHeight, 
					9);

			/* draw text */
			this.canvas.setPaintColor(Color.WHITE);
			this.canvas.setTextStyle(22, 1.0f);
			this.canvas.drawText("마왕?", 
					GameSurfaceView.centerX - 190, 
					GameSurfaceView.screenHeight - 190, 
					9);                
			// Here the text is drawn without the timer argument.
			this.canvas.drawTextWrappedSized("본 마왕이 돌아왔는데 예의를 갖추지는 못할 망정 길을 막아? 후회하게 해주마 후하하하하!", 
					GameSurfaceView.centerX - 220, 
					GameSurfaceView.screenHeight - 180, 
					440, 
					170, 
					Color.WHITE, 
					20);

			/* handle fade out */
			if(this.fading == true) {

				// Black cover opacity grows with the eased value, the reverse of the S_INIT fade.
				int alpha = this.view.tweenCalc.sineInt(this.timer, 1000, 255);

				/* fade out to black */
				this.canvas.setPaintArgb(alpha, 0x00, 0x00, 0x00);
				this.canvas.fillRect(0, 
						0, 
						GameSurfaceView.screenWidth, 
						GameSurfaceView.screenHeight);
				this.canvas.setPaintAlpha(0xff);

				this.timer += GameView.renderThread.delta;
				if(this.timer > 1000) {
					/* switch to next scene */
					GameView.renderThread.post(Events.EventType.EVT_GAME1);
					// false tells the caller this scene is done, after the next scene event is
					// posted.
					return(false);
				}
				break;
			}

			break;

		default:
			// APP_INIT, S_NEXT and S_MAX draw nothing.
			break;
		}

		return(true);
	}


	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		this.view.gameScene.stopSound();
		this.view.gameScene.resume();          
	}


	/**
	 * init (default)
	 */
	public void init() {
		/* start with the intro phase */
		this.phase = Phase.S_INIT; 
		// S_INIT starts with its fade-in from black.
		this.fading = true;

		/* make sure default canvases restored */ 
		this.canvas.restoreCanvas();
		backBuffer.restoreCanvas();

		background = this.canvas.loadImage(R.drawable.androcodi_titlebg, this.view.imageCache);
		logo = this.canvas.loadImage(R.drawable.androcodi_ci, this.view.imageCache);
		figures = new BitmapImage[] { this.canvas.loadImage(R.drawable.high, this.view.imageCache),
				this.canvas.loadImage(R.drawable.low, this.view.imageCache) };

		/* create onscreen "SKIP" button */
		this.view.spritePool.createText(this.view, 
				0, 
				"SKIP", 
				20, 
				Color.WHITE, 
				Color.BLACK, 
				GameSurfaceView.screenWidth - 50, 
				GameSurfaceView.screenHeight - 20, 
				5);

		/* jump to a pending phase if one was requested */
		if(GameView.renderThread.pendingPhase != 0) {
			// phase is set to APP_INIT first, so an unmatched pending number leaves the scene on
			// APP_INIT, which update does not draw.
			this.fading = true;
			this.timer = 0;
			this.phase = Phase.APP_INIT;
			setPhase(GameView.renderThread.pendingPhase);
			// Cleared so the pending phase applies only once.
			GameView.renderThread.pendingPhase = 0;
		}
	}
}
