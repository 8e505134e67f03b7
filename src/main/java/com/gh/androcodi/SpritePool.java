package com.gh.androcodi;

import android.graphics.Color;
import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.Sprite;

/**
 * SpritePool class
 * manages a number of Sprite instances 
 */
public class SpritePool {

	/* parent handle */
	public GameScreen2 owner;

	/* fully-pooled storage for a set number of sprites */
	Sprite[] sprites;
	int[] slotFlags;
	public boolean active;


	/**
	 * SpritePool constructor (default)
	 */
	public SpritePool() {
		/* allocate sprite storage */
		sprites = new Sprite[100];
		// Every slot holds a Sprite from construction. No method checks bounds, so callers must
		// pass indexes 0 to 99.
		for(int i = 0; i < 100; i++) {
			sprites[i] = new Sprite();
		}

		/* allocate slot state flags */
		slotFlags = new int[100];
		active = false;
	}


	/**
	 * forcefully release all sprites and deallocate images
	 */
	public void clearAll() {

		/* reset and free all sprites */
		for(int i = 0; i < 100; i++) {
			// Clearing first recycles the slot's images while the Sprite is still reachable. After
			// the null that follows, only clearSlot can touch the slot without a null dereference.
			this.clearSlot(i);
			this.sprites[i] = null;
		}

		/* disable sprites */
		this.active = false;
	}


	/**
	 * clear the specified sprite, freeing it to the pool
	 */
	public void clearSlot(int index) {

		/* skip slots released by clearAll */
		if(this.sprites[index] == null) {
			// Lets resetAll or a second clearAll run after clearAll without failing.
			return;
		}

		/* check if target slot is allocated */
		if(this.sprites[index].state == 1) {

			/* free any images owned by the slot */
			if(this.sprites[index].shadow != null) {
				// Images are recycled only for slots in state 1, which the text builders set.
				// Sprites filled through setSprite alone keep their bitmaps.
				this.sprites[index].shadow.recycle();
			}
			if(this.sprites[index].image != null) {
				this.sprites[index].image.recycle();
			}
			if(this.sprites[index].backdrop != null) {
				this.sprites[index].backdrop.recycle();
			}
			if(this.sprites[index].overlay != null) {
				this.sprites[index].overlay.recycle();
			}

			/* available */
			this.sprites[index].state = 0;
		}

		/* reset sprite */ 
		this.sprites[index].set(index, 0, 0, 0, 0, 0, null);
		// Reopens the slot for setSprite and setSpriteWithOverlay, which ignore busy slots.
		this.sprites[index].busy = 0;
	}


	/**
	 * assign sprite data unless the slot is busy
	 */
	public void setSprite(int index, int x, int y, int z, int id, int alignment, BitmapImage image) {

		/* protect sprite use while busy */
		if(this.sprites[index].busy != 0) { 
			// A busy slot drops the update silently, and nothing reports the skipped call.
			return;
		}    	

		/* assign sprite data */
		this.sprites[index].set(index, x, y, z, id, alignment, image); 
	}


	/**
	 * assign sprite data and overlay unless the slot is busy
	 */
	public void setSpriteWithOverlay(int index, 
			int x, 
			int y, 
			int z, 
			int id, 
			int alignment, 
			BitmapImage image, 
			BitmapImage overlay) {

		/* protect sprite use while busy */
		if(this.sprites[index].busy != 0) {
			return; 
		}    	

		/* assign sprite data */
		this.sprites[index].set(index, x, y, z, id, alignment, image); 
		// set takes no overlay, so the overlay is assigned after it.
		this.sprites[index].overlay = overlay;
	}


	/**
	 * draw sprite
	 */
	public void draw(BitmapCanvas render, int index) {

		// Throws if clearAll has nulled this slot.
		Sprite sprite = this.sprites[index];

		/* let the owner update the sprite */
		this.owner.onDrawSprite(sprite);

		/* render backdrop if there is one */
		if(sprite.backdrop != null) {               
			// The backdrop goes first so the primary image is painted over it.
			render.drawImageAligned(sprite.backdrop, sprite.backdropX, sprite.backdropY, 0);
		}

		/* render sprite primary image */
		if(sprite.image != null) {

			/* no fade running: draw the image, dimmed if requested */
			if(sprite.fadeSteps <= 0) {
				if(sprite.dimmed) {
					// Paint alpha stays on the canvas, so it is set back to 255 before returning.
					render.setPaintAlpha(100);
					render.drawImageAnchored(sprite.image, sprite.posX, sprite.posY, sprite.alignment);
					render.setPaintAlpha(255);
					return;
				}
				render.drawImageAnchored(sprite.image, sprite.posX, sprite.posY, sprite.alignment);
				return;
			}

			/* without an overlay, fade out by alpha,
			 * otherwise draw the image as it is
			 */
			if(sprite.overlay == null) {
				// Alpha scales with fadeSteps out of 10: 10 gives 255, 5 gives 127 and 1 gives 25.
				// Values above 10 would give more than 255.
				int alpha = (sprite.fadeSteps*255)/10;
				render.setPaintAlpha(alpha);
				render.drawImageAnchored(sprite.image,sprite.posX, sprite.posY, sprite.alignment);
				render.setPaintAlpha(255);
			}	else {
				render.drawImageAnchored(sprite.image,sprite.posX, sprite.posY, sprite.alignment);
			}

			// One step is used per draw call, so a fade lasts as many frames as fadeSteps held.
			sprite.fadeSteps--;
			
			/* if not done, keep both 
			 * sprite layers active
			 */
			if(sprite.fadeSteps >= 1) {
				// Falls through only on the call that takes fadeSteps from 1 to 0. So onHit runs
				// once per fade, and the image is then replaced by shadow.
				return;
			}
		} else {

			/* if phase completed (or image not present), exit */
			if(sprite.fadeSteps <= 0) {
				// With no image and no fade, nothing happens. A running fade still counts down and
				// ends in onHit even without an image.
				return;
			}

			/* fade sprite out */
			sprite.fadeSteps--;
			
			/* if fade still running, exit */
			if(sprite.fadeSteps >= 1) {
				return;
			}      	
		}    

		/* notify owner that the fade ended */
		this.owner.onHit(sprite);

		/* swap in final image */
		sprite.image = sprite.shadow;
	}


	/**
	 * generate text image to render in one draw per frame
	 */
	public void createText(GameView engine,
			int slot,
			String text, 
			int fontSize, 
			int color, 
			int shadowColor, 
			int posX, 
			int posY, 
			int alignment) {

		int offsetY;
		int textWidth, textHeight;
		int mainHeight;
		BitmapImage tempImage;


		/* check if target slot was previously used */
		if(this.sprites[slot].shadow != null) {
			// The old images are recycled here only if the slot was built with state 1.
			this.clearSlot(slot);
		}

		/* check size of text string in pixels */
		engine.primaryBuffer.setTextStyle(fontSize, 1.0f);
		textWidth = (int)engine.primaryBuffer.paint.measureText(text);
		textHeight = (int)(engine.primaryBuffer.paint.descent() - engine.primaryBuffer.paint.ascent());

		/* create temporary image 
		 * to hold text without outline
		 */
		this.sprites[slot].overlay = null;
		this.sprites[slot].image = null;
		this.sprites[slot].shadow = null;
		// The bitmap is sized from the measured text. The shadow pass below is shifted 2 pixels
		// right and down inside this same size.
		tempImage = engine.primaryBuffer.createImage(textWidth, textHeight);
		mainHeight = tempImage.bitmap.getHeight();

		/* draw temp image in offscreen buffer */
		engine.primaryBuffer.getCanvas().setBitmap(tempImage.bitmap);
		// The canvas now targets the new bitmap, so it is cleared to transparent before drawing.
		engine.primaryBuffer.canvas.drawColor(Color.TRANSPARENT);
		engine.primaryBuffer.setPaintColor(shadowColor);
		// The cast binds before the division: a descent of 5.8 gives 5, then 2, which raises both
		// text passes by 2 pixels.
		offsetY = (int)engine.primaryBuffer.paint.descent()/2;
		// The shadow colour is drawn first, offset by 2, so the main colour lands on top.
		engine.primaryBuffer.drawText(text, 
				(textWidth/2)+2, 
				((mainHeight/2) +2)-offsetY, 
				5);
		engine.primaryBuffer.setPaintColor(color);
		engine.primaryBuffer.drawText(text, 
				textWidth/2, 
				(mainHeight/2)-offsetY,
				5);
		// Points the canvas back at the primary buffer; otherwise later drawing would go into this
		// sprite's bitmap.
		engine.primaryBuffer.getCanvas().setBitmap(engine.primaryBuffer.buffer);

		/* delete previous, assign new */
		this.clearSlot(slot);
		// clearSlot has just reset busy to 0, so this set is not skipped.
		this.setSprite(slot, posX, posY, 0, 0, alignment, tempImage);
		// image and overlay now refer to the same bitmap.
		this.sprites[slot].overlay = tempImage;
		// set was given id 0, and the slot index replaces it here.
		this.sprites[slot].id = slot;
		// State 1 makes the next clearSlot recycle these images.
		this.sprites[slot].state = 1;
	}


	/**
	 * generate text image to render in one draw per frame
	 */
	public void createOutlinedText(GameView engine,
			int slot,
			String text, 
			int fontSize, 
			int color, 
			int shadowColor, 
			int posX, 
			int posY, 
			int alignment) {

		int offsetY;
		int textWidth, textHeight;
		int mainHeight;
		BitmapImage overlay;
		BitmapImage tempImage;

		/* check if target slot was previously used */
		if(this.sprites[slot].shadow != null) {
			this.clearSlot(slot);
		}

		/* check size of text string in pixels */
		engine.primaryBuffer.setTextStyle(fontSize, 1.0f);
		textWidth = (int)engine.primaryBuffer.paint.measureText(text);
		textHeight = (int)(engine.primaryBuffer.paint.descent() - engine.primaryBuffer.paint.ascent());

		/* create temporary image 
		 * to hold text without outline
		 */
		this.sprites[slot].overlay = null;
		this.sprites[slot].image = null;
		this.sprites[slot].shadow = null;
		tempImage = engine.primaryBuffer.createImage(textWidth, textHeight);
		mainHeight = tempImage.bitmap.getHeight();

		/* draw temp image in offscreen buffer */
		engine.primaryBuffer.getCanvas().setBitmap(tempImage.bitmap);
		engine.primaryBuffer.canvas.drawColor(Color.TRANSPARENT);
		engine.primaryBuffer.setPaintColor(shadowColor);
		offsetY = (int)engine.primaryBuffer.paint.descent()/2;
		engine.primaryBuffer.drawText(text, 
				(textWidth/2)+2, 
				((mainHeight/2) +2)-offsetY, 
				5);
		engine.primaryBuffer.setPaintColor(color);
		engine.primaryBuffer.drawText(text, 
				textWidth/2, 
				(mainHeight/2)-offsetY,
				5);

		/* create second image, 3 pixels taller,
		 * with the text drawn lower
		 */
		overlay = engine.primaryBuffer.createImage(textWidth, mainHeight + 3);
		// The second bitmap is 3 pixels taller, with both passes moved down 3. For example, a
		// 30-pixel text image gives a 33-pixel one.
		engine.primaryBuffer.getCanvas().setBitmap(overlay.bitmap);
		engine.primaryBuffer.canvas.drawColor(Color.TRANSPARENT);
		engine.primaryBuffer.setPaintColor(shadowColor);
		engine.primaryBuffer.drawText(text, 
				(textWidth/2)+2, 
				((mainHeight/2) +2)-offsetY +3, 
				5);
		engine.primaryBuffer.setPaintColor(color);
		engine.primaryBuffer.drawText(text, 
				textWidth/2, 
				(mainHeight/2)-offsetY +3,
				5);
		engine.primaryBuffer.getCanvas().setBitmap(engine.primaryBuffer.buffer);

		/* delete previous, assign new */
		this.clearSlot(slot);
		// tempImage becomes the primary image and the taller bitmap the overlay. With an overlay
		// set, a fade in draw keeps full alpha.
		this.setSpriteWithOverlay(slot, posX, posY, 0, 0, alignment, tempImage, overlay);

		this.sprites[slot].id = slot;
		this.sprites[slot].state = 1;
	}


	/**
	 * reset all sprites and free their images, keeping the slots
	 */
	public boolean resetAll() {

		/* reset and free all sprites */
		for(int i = 0; i < 100; i++) {
			// Unlike clearAll, this keeps the Sprite objects in place so the pool stays usable. It
			// always returns true.
			this.clearSlot(i);
		}

		/* disable sprites */
		this.active = false;
		return true;
	}
}
