/*
 * Runs a menu as a state machine that update steps each frame. S_INIT moves straight to S_TITLE,
 * and each menu state draws the background and its sprites, then reads the sprite id that onHit
 * latched in key slot 5 to pick the next state or post an event. Every handled tap deactivates the
 * sprite pool and clears the latch. loadAssets runs from the constructor and may replace the start
 * state with a pending one by ordinal, and dispose releases shared view resources.
 */
package com.gh.androcodi;

import android.graphics.Color;
import android.os.Handler;
import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.KeyState;
import app.game.ui.Sprite;

public class MenuScreen extends GameScreen2 {

	/**
	 * setState picks from these by ordinal, so the order of constants decides which state a
	 * pendingPhase number selects.
	 */
	public enum MenuState {
		APP_INIT, S_INIT, S_START, S_TITLE, S_MAINMENU, S_GROUPMENU, S_GAMEMENU, S_RANKMENU, S_OPTIONMENU, S_SELECTCHAR, S_MAIN, S_END, S_MAX
	}

	BitmapImage titleBg;
	BitmapImage menuBg;
	BitmapImage subBg;
	
	BitmapImage buttonImages[];

	public MenuState state;
	
	public MenuScreen( GameView view, Handler handler ) {
		super();
		bind(view, handler);
		loadAssets();
	}
	
	/**
	 * Releases shared view resources as well as this screen's images: the render callback, the
	 * whole image cache, every pooled sprite and the game scene.
	 */
	@Override
	public void dispose() {
		titleBg = null;
		menuBg = null;
		buttonImages = null;
		view.renderCallback.release();
		view.imageCache.clear();
		view.spritePool.resetAll();
		view.gameScene.release();
	}
	
	public void setState(int ordinal) {
		int i = 0;		
		for ( i = 0; i < MenuState.values().length ; i++ ) {
			if ( MenuState.values()[i].ordinal() == ordinal ) {
				this.state = MenuState.values()[i];
				break;
			}
		}
	}
	
	@Override
	public void onPause() {		
	}

	/**
	 * Key slot 5 latches one sprite tap and stores its id in code. Later taps are ignored until
	 * update clears it.
	 */
	@Override
	public void onHit( Sprite sprite ) {
		
		KeyState.KeyEntry[] keys = view.keyState.keyStates;
		
		if ( keys[5].isPressed ) { return; }
		
		sprite.blendMode = BitmapCanvas.dstOutMode;
		
		keys[0].isPressed = false;
		keys[5].isPressed = true;		
		keys[5].code = sprite.id;
	}
	
	@Override
	public boolean update() {

		KeyState.KeyEntry[] keys;
		
		// States with no case here, such as APP_INIT, S_START or S_MAIN, draw nothing and return
		// true.
		switch (state) {

			// This is the only path that returns false; it moves to S_TITLE without drawing.
			case S_INIT:
				state = MenuState.S_TITLE;
				return false;
			case S_TITLE:
				canvas.drawImageAnchored(menuBg, view.centerX, view.centerY, 5);						
				view.spritePool.draw(canvas, 0);
				view.spritePool.draw(canvas, 1);
				
				keys = view.keyState.keyStates;
				
				if ( keys[5].isPressed ) {

					int keyFrame = keys[5].code;

					// Id 0 posts EVT_LOGO and id 1 resets phaseTimer. Either way the screen stays
					// in S_TITLE and the tap is consumed.
					switch( keyFrame ) {
						case 0:
							view.renderThread.post(Events.EventType.EVT_LOGO);
							break;
						case 1:
							phaseTimer = 0;
							break;
					}
					
					view.spritePool.active = false;
					keys[5].isPressed = false;
					keys[2].isPressed = false;
				}
				
				break;
			case S_MAINMENU:
				// phaseStart marks the first frame after a state change; each handled tap below
				// sets it again.
				if ( phaseStart == true ) {					
					phaseStart = false;
				}
				
				canvas.drawImageAnchored(menuBg, view.centerX, view.centerY, 5);
				canvas.drawImageAnchored(subBg, view.centerX, 50, 1);
				
				view.spritePool.draw(canvas, 0);
				view.spritePool.draw(canvas, 2);
				view.spritePool.draw(canvas, 11);
				
				keys  = view.keyState.keyStates;
				
				if ( keys[5].isPressed ) {
									
					int keyFrame = keys[5].code;
					
					// Taps map 0 to the game menu, 1 to ranks, 2 to options and 11 back to the
					// title; other ids only clear the latch.
					switch(keyFrame)
					{
						case 0:
							state = MenuState.S_GAMEMENU;
							break;
						case 1:
							state = MenuState.S_RANKMENU;
							break;
						case 2:
							state = MenuState.S_OPTIONMENU;
							break;
						case 11:
							state = MenuState.S_TITLE;
							break;
					}
					
					phaseStart = true;
					view.spritePool.active = false;					
					keys[5].isPressed = false;
				}
				break;	
				
			case S_GAMEMENU:			
				if (phaseStart) {
					// Entering the game menu drops the subBg reference.
					subBg = null;
					phaseStart = false;
				}
			
				canvas.drawImageAnchored(menuBg, view.centerX, view.centerY, 5);				
				view.spritePool.draw(canvas, 0);
				view.spritePool.draw(canvas, 1);
				view.spritePool.draw(canvas, 10);
				view.spritePool.draw(canvas, 11);

				keys  = view.keyState.keyStates;
				
				if ( keys[5].isPressed ) {
					
					int keyFrame = keys[5].code;
					
					switch(keyFrame)
					{
						// Ids 0 and 1 both post EVT_SELECTGAME.
						case 0:
						case 1:
							view.renderThread.post(Events.EventType.EVT_SELECTGAME);
							break;
						case 10:
							state = MenuState.S_MAINMENU;
							break;
						case 11:
							state = MenuState.S_TITLE;
							break;
					}
					
					phaseStart = true;
					view.spritePool.active = false;
					keys[5].isPressed = false;
					keys[2].isPressed = false;
					
				}
				break;
				
			case S_RANKMENU:
								
				if (phaseStart) {
					subBg = null;
					phaseStart = false;
				}
				
				canvas.drawImageAnchored(menuBg, view.centerX, view.centerY, 5);
				view.spritePool.draw(canvas, 0);
				view.spritePool.draw(canvas, 1);
				view.spritePool.draw(canvas, 10);
				view.spritePool.draw(canvas, 11);
				
				keys = view.keyState.keyStates;
				
				if ( keys[5].isPressed ) {
										
					int keyFrame = keys[5].code;
					
					switch(keyFrame)
					{
						// Ids 0 and 1 take no action here, but the tap is still consumed below.
						case 0:
						case 1:
							break;
						case 10:
							state = MenuState.S_MAINMENU;
							break;
						case 11:
							state = MenuState.S_TITLE;
							break;
					}
					
					phaseStart = true;
					view.spritePool.active = false;
					keys[5].isPressed = false;
				}	
				
				break;
				
			case S_OPTIONMENU:
				if (phaseStart) {
					phaseStart = false;
				}
				
				canvas.drawImageAnchored(menuBg, view.centerX, view.centerY, 5);
				
				view.spritePool.draw(canvas, 0);
				view.spritePool.draw(canvas, 1);
				view.spritePool.draw(canvas, 10);
				view.spritePool.draw(canvas, 11);
				
				keys = view.keyState.keyStates;
				
				if ( keys[5].isPressed ) {
					
					int keyFrame = keys[5].code;
					
					switch(keyFrame)
					{
						// Uses the same mapping as the rank menu: 10 returns to the main menu and
						// 11 to the title.
						case 0:
						case 1:
							break;
						case 10:
							state = MenuState.S_MAINMENU;
							break;
						case 11:
							state = MenuState.S_TITLE;
							break;
					}
					
					phaseStart = true;
					view.spritePool.active = false;
					keys[5].isPressed = false;
				} 				
				break;
		}

		return true;
	}

	@Override
	public void onResume() {
	}

	public void loadAssets() {		
		state = MenuState.S_INIT;
		
		canvas.restoreCanvas();
		SoundLoader.clearCache();
		// The menu background uses the title background drawable, and subBg uses the logo
		// drawable.
		menuBg = canvas.loadImage(R.drawable.androcodi_titlebg, view.imageCache);
		subBg = canvas.loadImage(R.drawable.androcodi_ci, view.imageCache);

		// A nonzero pendingPhase overrides S_INIT and is reset so it applies only once.
		if ( view.renderThread.pendingPhase != 0 ) {
			phaseTimer = 0;
			// Setting S_INIT first means an unmatched pendingPhase leaves the start state
			// unchanged.
			state = MenuState.S_INIT;
			setState(view.renderThread.pendingPhase);
			view.renderThread.pendingPhase = 0;			
		}
		
		// Sprites 1 and 2 share the spot 40 above center, and the EXIT text, sprite 0, sits 40
		// below it.
		view.spritePool.createText(view, 1, "READY", 40, Color.WHITE, Color.BLACK, view.centerX, view.centerY - 40 , 5);
		view.spritePool.createText(view, 2, "WAIT..", 40, Color.WHITE, Color.BLACK, view.centerX, view.centerY - 40 , 5);
		view.spritePool.createText(view, 0, "EXIT", 40, Color.WHITE, Color.BLACK, view.centerX, view.centerY + 40, 5);		

	}
}
