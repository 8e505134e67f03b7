/*
 * Runs the opening logo and title screen as a state machine that update advances once per frame.
 * APP_INIT sets up the game loop, LOGO_INIT fades the logo in over white and then darkens it, and
 * LOGO_TITLE shows the title art until a sprite is tapped. Touch reaches update through onHit,
 * which latches the tapped sprite id in key slot 5; update reads that latch, acts on it and clears
 * it. LOGO_MENU toggles music and rank mode and saves settings through view.database. loadAssets
 * runs from the constructor, and dispose saves settings and releases shared view resources.
 */
package com.gh.androcodi;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import app.game.ui.BaseActivity;
import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.ButtonPanel;
import app.game.ui.GameScene;
import app.game.ui.KeyState;
import app.game.ui.Sprite;

public class LogoScreen extends GameScreen2{
	
	/**
	 * The order of these constants matters because setState picks a state by ordinal and
	 * loadAssets feeds it pendingPhase, so inserting or reordering constants changes which state a
	 * given number selects.
	 */
	public enum LogoState {
		APP_INIT,
		LOGO_INIT,
		LOGO_START,
		LOGO_TITLE,
		LOGO_MENU,
		LOGO_MAIN,
		LOGO_RANK,
		LOGO_RANKNET,
		LOGO_NICK,
		LOGO_INFO,
		LOGO_NOTICE,	
		LOGO_NOTCONN,
		LOGO_VERSION,
		LOGO_ERROR,		
		APP_UPDATE,
		WAIT_INIT,		
		LOGO_END,
		LOGO_MAX
	}
	
	public LogoState state;
	BitmapImage logoImage;
	BitmapImage titleBg;
	BitmapImage pressTouchImage;
	BitmapImage ciImage;
	BitmapImage ghCiImage;
	float fade = 0.0f;
	
	
	/**
	 * The listener and assets are set up after bind, since loadAssets reads view for its cache,
	 * sprite pool, settings and connection.
	 */
	public LogoScreen( GameView view, Handler handler ) {
		super();
		bind(view, handler);
		listener = new LogoEventHandler(this);
		loadAssets();
	}

	@Override
	public void dispose() {
		
		// Settings are written inside one begin/commit pair before anything is released, so the
		// last sound and rank choices are stored when this screen ends.
		view.database.begin();
		view.database.write(view.settings);
		view.database.commit();
		
		logoImage = null;
		titleBg = null;		
		pressTouchImage = null;
		ciImage = null;
		ghCiImage = null;

		// Shared view resources are released here, not just this screen's images: the render
		// callback, the whole image cache, every pooled sprite and the game scene.
		view.renderCallback.release();
		view.imageCache.clear();
		view.spritePool.resetAll();
		view.gameScene.release();

		listener = null;
		canvas.restoreCanvas();
		SoundLoader.clearCache();
		Log.d("logo","end");
	}
	
	/**
	 * Selects the constant with the given ordinal. An out-of-range value matches nothing and
	 * leaves the current state unchanged.
	 */
	public void setState(int ordinal) {
		int s = 0;		
		for (s = 0; s < LogoState.values().length; s++) {
			if ( LogoState.values()[s].ordinal() == ordinal ) {
				this.state = LogoState.values()[s];
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as handled, so no key event gets default handling while this
		// screen is up.
		return true;
	}
	
	@Override
	public void onPause() {		
		view.gameScene.pause();
	}

	/**
	 * Key slot 5 works as a one-shot latch for sprite taps. code carries the tapped sprite id,
	 * and further taps are ignored until update clears the slot. Slot 0 is cleared so the same
	 * touch is not also read as a plain screen touch.
	 */
	@Override
	public void onHit(Sprite sprite) {
		
		KeyState.KeyEntry[] keys = view.keyState.keyStates;
		
		if ( keys[5].isPressed ) { return; }
		
		// The tapped sprite keeps dst-out blending from here on; the latch below is what update
		// acts on.
		sprite.blendMode = BitmapCanvas.dstOutMode;
		
		keys[0].isPressed = false;
		keys[5].isPressed = true;
		keys[5].code = sprite.id;
	}	

	@Override
	public boolean update() {
		
		// Returns false only after LOGO_MENU handles a tap; every other path ends with true.
		switch (state) {
		
			// This is a one-frame setup step that draws nothing. It resets the phase timer, sets
			// loop mode 0 with a 500 delay, shows the logo button panel and moves on to LOGO_INIT.
			case APP_INIT:
				phaseTimer = 0;
				phaseStart = true;
				state = LogoState.LOGO_INIT;
				view.showMessage(null, "asddccvvv");
				view.gameLoop.setMode(0);
				view.gameLoop.setDelay(500);
				view.gameLoop.show(ButtonPanel.SCENE_LOGO, null );

				break;
			case LOGO_INIT:			
				// phaseStart splits LOGO_INIT into two 500-unit halves: a fade-in of the logo over
				// white, then a darkening overlay, after which the state becomes LOGO_TITLE.
				if (phaseStart) {
					canvas.setPaintColor(Color.WHITE);
					canvas.fillRect(0, 0, view.screenWidth, view.screenHeight);				
					// Multiplying before dividing keeps integer precision. phaseTimer is always
					// below 500 here because it resets once it reaches 500, so alpha stays in 0 to
					// 254; for example, phaseTimer 250 gives 255*250/500 = 127.
					canvas.setPaintAlpha(255*phaseTimer/500);					
					canvas.drawImageAnchored(logoImage, view.centerX, view.centerY, 5);
					phaseTimer += Events.delta;
					if ( phaseTimer >= 500 ) {
						phaseStart = false;
						phaseTimer = 0;
					}
				}
				else {
					canvas.setPaintColor(Color.WHITE);
					canvas.fillRect(0, 0, view.screenWidth, view.screenHeight);				
					canvas.drawImageAnchored(logoImage, view.centerX, view.centerY, 5);
					// The logo is redrawn fully opaque, then covered with a black rectangle whose
					// alpha comes from tweenCalc.sineInt over a span of 500 with a peak of 255.
					canvas.setPaintArgb(view.tweenCalc.sineInt(phaseTimer,500, 255), 0, 0, 0);
					canvas.fillRect(0, 0, view.screenWidth, view.screenHeight);

					phaseTimer += Events.delta;
					// The test is > rather than >=, so a frame landing exactly on 500 is drawn
					// once more before the switch.
					if ( phaseTimer > 500 ) {
						phaseStart = true;
						phaseTimer = 0;
						state = LogoState.LOGO_TITLE;
					}
					
				}				

				// Restores full alpha so the fade-in value does not carry into later drawing on
				// the shared canvas.
				canvas.setPaintAlpha(255);
				break;
			case LOGO_TITLE:
								
				canvas.drawImageInRect(titleBg, new RectF(0, 0, view.screenWidth, view.screenHeight));
				view.spritePool.draw(canvas, 90);
				view.spritePool.draw(canvas, 91);
				
				KeyState.KeyEntry[] keys = view.keyState.keyStates;
				
				// A tap on sprite 90 calls openMarket with an empty string. A tap on any other
				// sprite starts the game by switching to the game panel, setting the loop delay to
				// 1000 and posting EVT_GAME1.
				if ( keys[5].isPressed ) {
					
					if ( keys[5].code == 90 ) {
						view.activity.openMarket("");
					} else {
						view.gameLoop.show(ButtonPanel.SCENE_GAME, null);
						view.gameLoop.setDelay(1000);
						
						view.renderThread.post(Events.EventType.EVT_GAME1);
					}

					// Whatever was tapped, the select sound plays, the sprite pool stops taking
					// hits, and slots 4, 5 and 2 are cleared so the tap is handled once.
					view.gameScene.playSound(R.raw.androcodi_select);					
					view.spritePool.active = false;
					
					keys[4].isPressed = false;
					keys[5].isPressed = false;
					keys[2].isPressed = false;
				}
				
				break;
				
			case LOGO_MENU:
								
				canvas.drawImageInRect(titleBg, new RectF(0, 0, view.screenWidth, view.screenHeight));
				view.spritePool.draw(canvas, 20);
				view.spritePool.draw(canvas, 30);

				if (phaseStart) {
					
					// The timer counts delta up to 1000, then clears phaseStart; taps are still
					// read during this count.
					phaseTimer = phaseTimer + Events.delta;
					
					if ( phaseTimer >= 1000 ) {
						phaseStart = false;
						phaseTimer = 0;
					}
				}
				
				// Handles one press per frame. The code is the id of the tapped sprite.
				KeyState.KeyEntry[] keys2 = view.keyState.keyStates;
				
				if ( keys2[5].isPressed ) {
					
					int keyFrame = keys2[5].code;
					
					switch( keyFrame){
						case 0:
							view.renderThread.post(Events.EventType.EVT_GAME1);													
						break;

						case 1:
							state = LogoState.LOGO_RANK;
							break;
							
						case 2:
							view.activity.finish();
							break;
							
						case 4:
							state = LogoState.LOGO_INFO;
							break;

						// Toggles music and swaps sprite 20 between the on and off icons, setting
						// overlay to the same image. Volume is saved as 0 or 1, and the settings
						// are written at once.
						case 20: {
							
							GameScene scene = view.gameScene;
							
							if ( scene.musicEnabled ) {
								view.settings.soundVolume = 0.0f;								
								scene.stopMusic();
								view.gameScene.musicEnabled = false;
							
								view.spritePool.sprites[20].image = canvas.loadImage(R.drawable.sound_off, view.imageCache);
								view.spritePool.sprites[20].overlay = view.spritePool.sprites[20].image;
							} else {
								view.settings.soundVolume = 1.0f;
								scene.musicEnabled = true;
								scene.setMusicEnabled(true);
								view.spritePool.sprites[20].image = canvas.loadImage(R.drawable.sound_on, view.imageCache);
								view.spritePool.sprites[20].overlay = view.spritePool.sprites[20].image;
							}

							view.database.begin();
							view.database.write(view.settings);
							view.database.commit();
						}
						break;
						
						// Toggles rankMode between 0 and 1. Mode 1 turns both paint options off
						// and shows the low icon; mode 0 turns them on and shows the high icon.
						// The choice is saved at once.
						case 30: {
							if ( view.settings.rankMode == 0 ) {
								view.settings.rankMode = 1;
								canvas.configurePaint(false, false);
								view.spritePool.sprites[30].image = canvas.loadImage(R.drawable.low, view.imageCache);
								view.spritePool.sprites[30].overlay = view.spritePool.sprites[30].image;
							} else {
								canvas.configurePaint(true, true);
								view.settings.rankMode = 0;
								view.spritePool.sprites[30].image = canvas.loadImage(R.drawable.high, view.imageCache);
								view.spritePool.sprites[30].overlay = view.spritePool.sprites[30].image;
							}

							view.database.begin();
							view.database.write(view.settings);
							view.database.commit();
						}
						break;					
					}
					
					// Ids with no case, such as 3, still play the sound and clear the latch, so an
					// unhandled tap is consumed too.
					view.gameScene.playSound(R.raw.androcodi_select);	
					view.spritePool.active = false;					
					keys2[5].isPressed = false;
					keys2[2].isPressed = false;
					return false;
				}					
				
				break;
			case APP_UPDATE: {				
				canvas.setPaintColor(Color.BLUE);
				canvas.fillRect(0, 0, view.screenWidth, view.screenHeight);
				
				canvas.setPaintColor(Color.WHITE);		
				canvas.setTextStyle(30, 1);
				// Text wraps within a 10-pixel margin on each side, so the wrap width is
				// screenWidth - 20.
				canvas.drawTextWrapped( view.titleText, 10, 10, view.screenWidth-20, Color.WHITE, 30);
				canvas.drawText("화면을 터치하면 종료합니다.", view.centerX, view.screenHeight - 5, 9);
				
				// Slot 0 is the plain screen touch, which onHit clears when a sprite was hit.
				if ( view.keyState.keyStates[0].isPressed ) {
					view.activity.finish();
				}
			}				
			break;
			// These states draw nothing and keep waiting until state is changed from elsewhere.
			case LOGO_RANK:
			case LOGO_INFO:			
			case LOGO_ERROR:			
			case LOGO_NICK:
			case WAIT_INIT:
			case LOGO_RANKNET:
			case LOGO_START:
			case LOGO_NOTICE:
			case LOGO_NOTCONN:
			case LOGO_END:
			case LOGO_MAIN:
			break;
		}
		return true;
	}

	@Override
	public void onResume() {
		view.gameScene.stopSound();		
		view.gameScene.resume();
	}
	
	public void loadAssets() {
				
		// Default start, which pendingPhase may override below.
		state = LogoState.APP_INIT;
		phaseStart = true;
		phaseTimer = 0;

		canvas.restoreCanvas();
		SoundLoader.clearCache();

		logoImage = canvas.loadImage(R.drawable.androcodi_ci, view.imageCache);
		titleBg = canvas.loadImage(R.drawable.androcodi_titlebg, view.imageCache);
		ciImage = canvas.loadImage(R.drawable.androcodi_ci, view.imageCache);
		pressTouchImage = canvas.loadImage(R.drawable.androcodi_presstouch, view.imageCache);
		ghCiImage = canvas.loadImage(R.drawable.androcodi_gh_ci, view.imageCache);

		// Sprite 91 sits 100 pixels plus 50 dp above the bottom edge. Sprites 90 and 91 are the
		// ones LOGO_TITLE draws.
		view.spritePool.setSprite(4, view.centerX, view.screenHeight - 5, 0, 0, 9, ciImage);
		view.spritePool.setSprite(90, view.screenWidth - 1 , 1, 0, 0, 2, ghCiImage );
		view.spritePool.setSprite(91, view.centerX, view.screenHeight - 100 - BaseActivity.dpToPx(view.context, 50), 0, 50, 5, pressTouchImage);
		
		view.spritePool.createOutlinedText(view, 10, view.context.getString(R.string.androcodi_back) , 32, Color.WHITE, Color.BLACK, view.centerX - 200, view.centerY + 350, 8);
		view.spritePool.createOutlinedText(view, 11, view.context.getString(R.string.androcodi_next), 32, Color.WHITE, Color.BLACK, view.centerX + 200, view.centerY + 350, 10);
		// Sprites 11 and 12 are created at the same position.
		view.spritePool.createOutlinedText(view, 12, "NET RANK", 32, Color.WHITE, Color.BLACK, view.centerX + 200, view.centerY + 350, 10);
		
		// Icons for sprites 20 and 30 are chosen from the current music flag and rankMode, so they
		// match the values LOGO_MENU toggles.
		if ( view.gameScene.musicEnabled ) { 
			view.spritePool.setSprite(20, view.screenWidth, view.screenHeight - 5, 0, 0, 10, canvas.loadImage(R.drawable.sound_on, view.imageCache ) );
		} else {
			view.spritePool.setSprite(20, view.screenWidth, view.screenHeight - 5, 0, 0, 10, canvas.loadImage(R.drawable.sound_off, view.imageCache));
		}

		if ( view.settings.rankMode == 0 ) {
			view.spritePool.setSprite(30, 5, view.screenHeight - 5, 0, 0, 8, canvas.loadImage(R.drawable.high, view.imageCache ));
		} else {
			view.spritePool.setSprite(30, 5, view.screenHeight - 5, 0, 0, 8, canvas.loadImage(R.drawable.low, view.imageCache));
		}
		
		// A nonzero pendingPhase is read as an ordinal and consumed once. LOGO_TITLE is set
		// first, so an unmatched value still lands there. Because 0 means "none", APP_INIT cannot
		// be requested this way.
		if ( view.renderThread.pendingPhase != 0 ) {
			phaseStart = true;
			phaseTimer = 0;
			state = LogoState.LOGO_TITLE;
			setState(view.renderThread.pendingPhase);
			view.renderThread.pendingPhase = 0;
		}
		
		// The connection is opened and then started with its own queue each time assets load.
		view.connection.connect("server.example", 8081);
		view.connection.start(view.connection.queue);
		
		// After title music starts, the current music flag is applied again.
		view.gameScene.playMusic(R.raw.androcodi_title);
		view.gameScene.setMusicEnabled(view.gameScene.musicEnabled);
	}	
}
