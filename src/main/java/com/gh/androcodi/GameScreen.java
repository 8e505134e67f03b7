/*
 * Runs a photo collage editor on a game-loop surface: the user adds photos as pieces, then moves,
 * pinch-scales, rotates, restacks, deletes, saves and reloads them, and can cut a piece out in an
 * edit mode. The loop calls update once per frame, and the state field picks what is drawn and how
 * touch input is read. Button sprites report presses through onHit, which stores the sprite id in
 * key state 5; update then runs the matching action once and clears the flags. The pieces list
 * sets the drawing order (last drawn on top), and selectedPiece is the target of every edit.
 * Pieces are persisted as SaveData records in view.settings, which are written to view.database in
 * a transaction.
 */
package com.gh.androcodi;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;

import app.game.ui.BaseActivity;
import app.game.ui.BitmapCanvas;
import app.game.ui.BitmapImage;
import app.game.ui.ButtonPanel;
import app.game.ui.Geometry;
import app.game.ui.GameSurfaceView;
import app.game.ui.SoundPlayer;
import app.game.ui.Sprite;
import app.game.ui.Vector2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class GameScreen extends GameScreen2 {
	/**
	 * S_TITLE is the collage screen, S_PAUSE shows the exit/resume dialog and S_EDIT is the
	 * cut-out editor. APP_INIT runs once and then moves to S_TITLE. The other values reach update
	 * only through setPhase and fall to its default branch.
	 */
	public enum GameState {
		APP_INIT, S_INIT, S_START, S_TITLE, S_MENU, S_MAIN, S_RANK, S_PAUSE, S_RANKNET, S_EDIT, S_ROTATE,
		S_DELETE, S_RESIZE, S_INFO, S_NOTICE, S_NOTCONN, S_VERSION, S_ERROR, APP_UPDATE, S_END, S_MAX
	}
	
	/**
	 * previousState is stored on entering S_PAUSE so that resume (code 1001) can go back to it.
	 */
	public GameState state, previousState;
	
	/**
	 * Thirteen of the twenty slots are filled in init; the sprites set up there share these
	 * images, and some images are used by more than one sprite.
	 */
	BitmapImage buttonImages[] = new BitmapImage[20];
	BitmapImage pressTouchImage;
	ArrayList<Piece> pieces = new ArrayList<Piece>();
	Selection selection;
	BitmapCanvas editCanvas;
	Piece selectedPiece;
	Vector2 touchPoint, dragPoint, releasePoint;

	/**
	 * Toggled by the back key outside S_EDIT; when false, no buttons are drawn on the collage
	 * screen.
	 */
	boolean buttonsVisible = true;
	/**
	 * 0 means taps add points to the cut path, 1 means a tap flood-fills from the tapped point,
	 * and 99 means the fill succeeded and only its result is shown.
	 */
	int editState = 0;
	/**
	 * When true, single-finger drags rotate the selected piece instead of moving it, picking by
	 * touch is off, and pinch scaling is off.
	 */
	boolean rotateMode = false;
	int pendingCount = 0;
	
	SoundPlayer soundPlayer;
	FloodFillTool floodFill;
	PathDrawer pathDrawer;

	/**
	 * bind must come before init, because init reads view, canvas and backBuffer.
	 */
	public GameScreen(GameView view, Handler handler) {
		bind(view, handler);
		listener = new TimerEventHandler(this);
		init();
	}

	private void notImplemented()
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * One photo on the collage. position is both the point where it is drawn and the pivot for
	 * rotation and scaling.
	 */
	class Piece {
		BitmapImage image;
		Vector2 position;
		/**
		 * Passed as the alignment argument to every drawImageRotatedScaled call for this piece.
		 */
		int alignment = 5;
		float scale = 1.0f;
		/**
		 * Finger distance from the previous pinch frame, or 0 when no pinch is running; update
		 * uses 0 to detect the start of a pinch.
		 */
		float pinchDistance = 0.0f;
		int rotation = 0;
		String label = "";

		public Piece(BitmapImage image, int posx, int posy) {
			this.image = image;
			this.position = new Vector2(posx, posy);
		}

		/**
		 * Rebuilds a piece from a saved record, field for field in the order toSaveData writes
		 * them: board is the position, steps the alignment, scaleX the scale, scaleY the pinch
		 * distance and elapsed the rotation.
		 */
		private Piece(BitmapImage image, SaveData data) {
			this.image = image;
			this.position = new Vector2(data.board);
			this.alignment = data.steps;
			this.scale = data.scaleX;
			this.pinchDistance = data.scaleY;
			this.rotation = data.elapsed;
			this.label = data.label;
		}
		
		/**
		 * Draws the piece with angle added to its stored rotation without changing it, which gives
		 * the live preview while a rotation drag is in progress. The highlight pass draws it again
		 * through an SRC_IN filter, so the tint covers only the piece's own pixels.
		 */
		private void drawTinted(BitmapCanvas canvas, int angle) {
			canvas.drawImageRotatedScaled(image, position.getX(), position.getY(), alignment, 
					position.getX(), position.getY(), rotation + angle, scale);
			if (selection.shadowEnabled) {
				canvas.paint.setColorFilter(new PorterDuffColorFilter(0x88FFFEBC, PorterDuff.Mode.SRC_IN));
				canvas.drawImageRotatedScaled(image, position.getX(), position.getY(), alignment, 
						position.getX(), position.getY(), rotation + angle, scale);
				canvas.paint.setColorFilter(null);
			}
		}

		/**
		 * Recycles the bitmap and nulls the fields, so a released piece must be removed from
		 * pieces before the next frame draws it.
		 */
		public void release() {
			this.position = null;
			this.image.recycle();
			this.image = null;
		}

		
		public void draw(BitmapCanvas canvas) {
			canvas.drawImageRotatedScaled(image, position.getX(), position.getY(), alignment, 
					position.getX(), position.getY(), rotation, scale);
		}
		/**
		 * A non-null offset is the pending move from a drag. The piece is drawn shifted by it, and
		 * position is only changed on release. The colour filter is cleared once at the end,
		 * whichever branch drew the highlight.
		 */
		public void drawAtOffset(BitmapCanvas canvas, Vector2 offset) {
			if (offset != null) {
				canvas.drawImageRotatedScaled(image, position.getX() + offset.getX(), position.getY() + offset.getY(),
							alignment, position.getX() + offset.getX(), position.getY() + offset.getY(), rotation, scale);
				if (selection.shadowEnabled) {
					canvas.paint.setColorFilter(new PorterDuffColorFilter(0x88FFFEBC, PorterDuff.Mode.SRC_IN));
					canvas.drawImageRotatedScaled(image, position.getX() + offset.getX(), position.getY() + offset.getY(),
							alignment, position.getX() + offset.getX(), position.getY() + offset.getY(), rotation, scale);
				}
			} else {
				draw(canvas);
				if (selection.shadowEnabled) {
					canvas.paint.setColorFilter(new PorterDuffColorFilter(0x88FFFEBC, PorterDuff.Mode.SRC_IN));
					draw(canvas);
				}
			}
			canvas.paint.setColorFilter(null);
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public SaveData toSaveData() {
			return new SaveData(position, alignment, scale, pinchDistance, rotation, label);
		}

		public String getLabel() {
			return this.label;
		}

	}

	/**
	 * Shared state for the selected piece's gestures: anchor is the pending move offset (null when
	 * there is none), angle is the touch-down angle of a rotation, and offset is the current
	 * rotation delta.
	 */
	class Selection {
		public Selection() {
			for (int i = 0; i < flags.length; i++)
				flags[i] = false;
			anchor = new Vector2();
		}

		public void release() {
			this.anchor = null;
		}

		boolean flags[] = new boolean[5];
		Vector2 anchor;
		int mode = 0;
		int angle = 0;
		int offset = 0;
		/**
		 * When true, the selected piece gets a tinted second drawing pass, and button 4 is drawn
		 * at reduced alpha.
		 */
		public boolean shadowEnabled = true;
	}

	/**
	 * Hit test for picking. The back buffer is filled white and the piece is drawn through a black
	 * SRC_IN filter, which keeps the piece's alpha but sets its colour to black. Only pixels the
	 * piece fully covers read back as exactly Color.BLACK, so the caller's equality test ignores
	 * transparent and partly transparent areas. The back buffer's earlier contents are
	 * overwritten.
	 */
	int colorAt(Piece p, int x, int y) {
		backBuffer.fillBackground(Color.WHITE);
		backBuffer.paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
		p.draw(backBuffer);
		backBuffer.paint.setColorFilter(null);
		return backBuffer.buffer.getPixel(x, y);
	}

	/**
	 * Decodes the image at a content URI, downsampled so its longer side is near min(screenWidth,
	 * 480). Any exception is logged and null is returned, and callers treat null as "not found".
	 */
	BitmapImage loadPhoto(String url) {
		if (url == null)
			return null;
		Bitmap bitmap = null;
		try {
			Uri uri = Uri.parse(url);
			InputStream in = view.activity.getContentResolver().openInputStream(uri);
			int orgWidth = 1, orgHeight = 1;
			{
				// Get resolution
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode returns no bitmap and consumes the stream, so the URI is
				// opened a second time for the real decode.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, o);
				orgWidth = o.outWidth;
				orgHeight = o.outHeight;
				in.close();

				int imageSize = GameSurfaceView.screenWidth;
				if (imageSize > 480) imageSize = 480;
				int scale = 1;
				if (orgWidth > imageSize || orgHeight > imageSize) {
					// Picks a power of two close to the shrink ratio: log(target/max)/log(0.5)
					// equals log2(max/target). For a 1920-pixel side and a 480 target, log2(4) is
					// 2, so the scale is 4; for 1000 pixels, log2(2.08) is about 1.06, which
					// rounds to 1, so the scale is 2.
					scale = (int) Math.pow(2, Math.round((float) (Math.log(imageSize / (double) Math.max(orgWidth, orgHeight)) / Math.log(0.5))));
				}
				in = view.activity.getContentResolver().openInputStream(uri);
				// Decode bitmap with inSampleSize set
				o = new BitmapFactory.Options();
				o.inSampleSize = scale;
				bitmap = BitmapFactory.decodeStream(in, null, o);
				in.close();
				BitmapImage image = new BitmapImage(bitmap);
				System.gc();
				return image;
			}
		} catch (Exception e) {
			Log.e("get image", "exception while writing image", e);
		}
		return null;
	}

	/**
	 * Stores the bitmap as a PNG in the shared image store and returns the new record's URI as a
	 * string, which is later used as the piece label. Returns null if any step throws. Either way,
	 * a success or failure notice is posted to the activity's handler as message 0.
	 */
	String saveImage(BitmapImage b) {
		String path = null;
		// Create content values with the title, description and mimetype
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "androcodi.png");
		values.put(MediaStore.Images.Media.DESCRIPTION, "face image");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		// Now we create the record in the ContentResolver
		Uri uri = view.activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		try {
			// Open the record for writing
			OutputStream out = view.activity.getContentResolver().openOutputStream(uri);
			// Save the image data to the stream
			boolean written = b.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			if (!written)
				throw new IOException("image not written: " + uri);
			path = uri.toString();
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_saveinfo1)));
		} catch (Exception e) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_saveinfo2)));
			Log.e("save image", "exception while writing image", e);
		}
		return path;
	}

	@Override
	public void dispose() {
		// The settings are written in a database transaction first, before any images or canvases
		// are released.
		view.database.begin();
		view.database.write(view.settings);
		view.database.commit();
		pressTouchImage = null;
		buttonImages = null;
		view.renderCallback.release();
		view.imageCache.clear();
		view.spritePool.resetAll();
		view.gameScene.release();
		listener = null;
		editCanvas.release();
		editCanvas = null;
		selection.release();
		selection = null;
		touchPoint = null;
		dragPoint = null;
		releasePoint = null;
		for (int i = 0; i < pieces.size(); i++) {
			pieces.get(i).release();
		}
		pieces.clear();
		selectedPiece = null;
		if (soundPlayer != null) soundPlayer.release();
		soundPlayer = null;
		canvas.restoreCanvas();
		backBuffer.restoreCanvas();
		Log.d("logo", "end");
	}

	/**
	 * Sets state to the enum value whose ordinal equals phase; for example, 3 gives S_TITLE. A
	 * phase with no matching value leaves state unchanged.
	 */
	public void setPhase(int phase) {
		for (int i = 0; i < GameState.values().length; i++) {
			if (GameState.values()[i].ordinal() == phase) {
				state = GameState.values()[i];
				break;
			}
		}
	}

	/**
	 * Called with a PhotoData once a photo has been chosen or taken; nothing happens if the
	 * message or its image is null. When a piece is selected, the new piece is placed 10 pixels
	 * left of it and 10 pixels down, so the two do not exactly overlap. Otherwise it is placed at
	 * the screen centre. A type of 1 opens the editor on the new piece at once.
	 */
	@Override
	public void onResult(int type, Object message) {
		if (message == null || ((PhotoData) message).image == null)
			return;
		int x = GameSurfaceView.centerX, y = GameSurfaceView.centerY;
		if (selectedPiece != null) {
			x = selectedPiece.position.getX() - 10;
			y = selectedPiece.position.getY() + 10;
		}
		PhotoData data = (PhotoData) message;
		Piece p = new Piece(data.image, x, y);
		p.setLabel(data.getPath());
		Log.d("calls", "__" + p.getLabel());
		pieces.add(p);
		selectedPiece = p;
		if (type == 1)
			enterEditMode();
	}

	/**
	 * Swaps the selected piece for next at the same list index, which keeps its stacking order,
	 * and releases the old piece's bitmap.
	 */
	void replaceSelectedPiece(Piece next) {
		if (selectedPiece == null) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(
					R.string.androcodi_selectinfo)));
			return;
		}
		int i = pieces.indexOf(selectedPiece);
		pieces.remove(selectedPiece);
		selectedPiece.release();
		pieces.add(i, next);
		selectedPiece = next;
	}

	/**
	 * Called from loadAll, whose catch handles the exception thrown here when the photo cannot be
	 * loaded. That entry is then skipped after the not-found notice is posted, and no piece is
	 * added.
	 */
	void loadSavedPhoto(SaveData s) {
		BitmapImage image = loadPhoto(s.getLabel());
		if (image == null) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(
					R.string.androcodi_filenotfound)));
			notImplemented();
		}
		Piece p = new Piece(image, s);
		Log.d("LoadPhoto", "__" + p.getLabel());
		pieces.add(p);
		selectedPiece = p;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the editor, back is turned into a press of button code 20, so it goes through the
		// same quit-edit path as the on-screen button. Elsewhere it shows or hides the buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (state == GameState.S_EDIT) {
				view.keyState.keyStates[5].isPressed = true;
				view.keyState.keyStates[5].code = 20;
				return false;
			}
			buttonsVisible = !buttonsVisible;
			view.gameScene.playSound(R.raw.androcodi_select);
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(
					R.string.androcodi_hideinfo)));
		}
		return false;
	}

	@Override
	public void onPause() {
		view.gameScene.pause();
	}

	/**
	 * Ignored while an earlier press is still waiting in key state 5, so one frame handles at most
	 * one button. Key state 0 is cleared so the same touch is not also read as picking a piece.
	 */
	@Override
	public void onHit(Sprite sender) {
		if (view.keyState.keyStates[5].isPressed) return;
		sender.blendMode = BitmapCanvas.dstOutMode;
		view.keyState.keyStates[0].isPressed = false;
		view.keyState.keyStates[5].isPressed = true;
		view.keyState.keyStates[5].code = sender.id;
	}

	void loadAll() {
		// saveAll sets count to 1, so a count below 1 means nothing has ever been saved.
		if (view.settings.count < 1) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(
					R.string.androcodi_nosaveinfo)));
			return;
		}
		ArrayList<SaveData> arr = view.settings.getSaves();
		// The current pieces are released before loading. An entry that fails only logs its index,
		// and loading continues with the rest.
		clearAll();
		for (int i = 0; i < arr.size(); i++) {
			SaveData sd = arr.get(i);
			try {
				loadSavedPhoto(sd);
			} catch (Exception e) {
				Log.e("LoadPhoto", "error_" + i + "_" + e.toString());
			}
		}
	}

	void saveAll() {
		if (pieces.size() < 1) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(
					R.string.androcodi_listinfo)));
			return;
		}
		ArrayList<SaveData> list = view.settings.getSaves();
		// The stored list is emptied and refilled from the current pieces in drawing order, so a
		// reload keeps the same stacking.
		list.clear();
		for (int i = 0; i < pieces.size(); i++) {
			list.add(pieces.get(i).toSaveData());
		}
		view.settings.count = 1;
		view.database.begin();
		view.database.write(view.settings);
		view.database.commit();
		view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_saveinfo1)));
	}

	void deleteSelected() {
		if (selectedPiece == null || pieces.size() < 1) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_selectinfo)));
			return;
		}
		// Removing the last piece goes through clearAll, which also resets the highlight flag and
		// posts the cleared notice.
		if (pieces.size() == 1) {
			clearAll();
			return;
		}
		pieces.remove(selectedPiece);
		selectedPiece.release();
		pieces.trimToSize();
		// After a delete, the topmost remaining piece becomes selected.
		selectedPiece = pieces.get(pieces.size() - 1);
	}

	/**
	 * Moves the selected piece one step down in the drawing order. For [A,B,C] with B selected,
	 * the result is [B,A,C]. A piece already at the bottom is moved to the top: with A selected,
	 * [A,B,C] becomes [B,C,A].
	 */
	void sendBackward() {
		if (pieces.size() < 2) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_listinfo)));
			return;
		}
		int index = pieces.indexOf(selectedPiece);
		pieces.remove(selectedPiece);
		if (index < 1)
			pieces.add(selectedPiece);
		else
			pieces.add(index - 1, selectedPiece);
	}

	void clearAll() {
		for (int i = 0; i < pieces.size(); i++) {
			pieces.get(i).release();
		}
		pieces.clear();
		selectedPiece = null;
		selection.shadowEnabled = true;
		System.gc();
		view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_initinfo)));
	}

	void enterEditMode() {
		if (selectedPiece == null) {
			view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_selectinfo)));
			return;
		}
		// New tool objects are made on each entry, and both are released on commit or quit, so
		// they exist only while the state is S_EDIT.
		floodFill = new FloodFillTool();
		pathDrawer = new PathDrawer(3, Color.RED);
		floodFill.setup(canvas, selectedPiece.image);
		editState = 0;
		floodFill.resetState();
		pathDrawer.reset();
		view.activity.getHandler().sendMessage(view.activity.getHandler().obtainMessage(0, view.context.getString(R.string.androcodi_editinfo)));
		state = GameState.S_EDIT;
	}

	@Override
	public boolean update() {
		// Returns false only on a frame where a button press was handled; every other path returns
		// true.
		switch (state) {
		case APP_INIT:
			stateTime = 0;
			needsRedraw = true;
			view.gameLoop.setMode(0);
			view.gameLoop.setDelay(500);
			view.gameLoop.show(ButtonPanel.TITLE_PANEL, null);
			state = GameState.S_TITLE;
			return true;

		case S_TITLE: {
			// Pieces are drawn in list order, so later pieces cover earlier ones. The selected
			// piece is drawn with the live rotation preview or the pending move offset.
			canvas.fillBackground(Color.DKGRAY);
			for (int i = 0; i < pieces.size(); i++) {
				Piece p = pieces.get(i);
				if (selectedPiece == p) {
					if (rotateMode)
						p.drawTinted(canvas, selection.offset);
					else
						p.drawAtOffset(canvas, selection.anchor);
				} else {
					p.draw(canvas);
				}
			}
			if (buttonsVisible) {
				view.spritePool.draw(canvas, 0);
				view.spritePool.draw(canvas, 1);
				view.spritePool.draw(canvas, 2);
				view.spritePool.draw(canvas, 3);
				// Buttons 4 and 7 are drawn dimmed while their toggles are on, which shows that
				// the mode is active.
				if (selection.shadowEnabled) {
					canvas.setPaintAlpha(100);
					view.spritePool.draw(canvas, 4);
					canvas.setPaintAlpha(255);
				} else {
					view.spritePool.draw(canvas, 4);
				} 
				view.spritePool.draw(canvas, 5);
				view.spritePool.draw(canvas, 6);
				if (rotateMode) {
					canvas.setPaintAlpha(100);
					view.spritePool.draw(canvas, 7);
					canvas.setPaintAlpha(255);
				} else {
					view.spritePool.draw(canvas, 7);
				}
				view.spritePool.draw(canvas, 8);
				view.spritePool.draw(canvas, 9);
				view.spritePool.draw(canvas, 10);
			}

			if (view.keyState.keyStates[5].isPressed) {
				// The code of key state 5 carries the id of the pressed button sprite, set
				// in onHit; the cases match the sprite ids given in init.
				switch (view.keyState.keyStates[5].code) {
				case 0:
					backBuffer.drawBuffer(canvas, 0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);
					view.activity.runOnUiThread(new ShowDialogRunnable(this));// ShowPauseDialog
					previousState = state;
					state = GameState.S_PAUSE;
					break;
				case 1:// new
					clearAll();
					break;
				case 2:// load
					loadAll();
					break;
				case 3:// save
					saveAll();
					break;
				case 4:// Shadow
					selection.shadowEnabled = !selection.shadowEnabled;
					break;
				case 5:// Edit
					enterEditMode();
					break;
				case 6:// To Back
					sendBackward();
					break;
				case 7:// Rotate
					rotateMode = !rotateMode;
					break;
				case 8:// Delete
					deleteSelected();
					break;
				case 9:// New photo
					view.activity.getHandler().sendEmptyMessage(1);
					break;
				case 10:// Load photo
					view.activity.getHandler().sendEmptyMessage(2);
					break;
				default:
					break;
					
				}
				// Clearing these flags and spritePool.active consumes the press, so the action
				// runs once rather than on every frame.
				view.gameScene.playSound(R.raw.androcodi_select);
				view.spritePool.active = false;
				view.keyState.keyStates[4].isPressed = false;
				view.keyState.keyStates[5].isPressed = false;
				view.keyState.keyStates[2].isPressed = false;
				return false;
			} // event handler

			// While key state 4 is set, no piece gesture is processed.
			if (view.keyState.keyStates[4].isPressed) {
				return true;
			}
			if (selectedPiece == null)
				return true;

			if (!rotateMode && view.keyState.getPointerCount() > 1) { // pinch to scale
				// During a pinch pinchDistance holds the finger distance from the previous
				// frame; 0 means the pinch has just begun.
				if (selectedPiece.pinchDistance != 0) {
					float distance = (float) view.keyState.getEvent().getPointerPosition(0).distanceTo(view.keyState.getEvent().getPointerPosition(1));
					// Scaling follows the change in finger spacing divided by 300. Spreading the
					// fingers from 200 to 260 pixels adds 0.2 to the scale.
					selectedPiece.scale += (distance - selectedPiece.pinchDistance) / 300;
					selectedPiece.pinchDistance = distance;
				} else {
					// Starting a pinch drops any pending move offset, so the piece does not jump
					// when a finger is lifted.
					selection.anchor = null;
					selectedPiece.pinchDistance = (float) view.keyState.getEvent().getPointerPosition(0).distanceTo(view.keyState.getEvent().getPointerPosition(1));
				}
			} else if (view.keyState.getPointerCount() == 1) {
				if (view.keyState.keyStates[0].isPressed) {
					touchPoint.set(view.keyState.keyStates[0].getPosition());

					// Picks the topmost piece under the finger by scanning from the end of the
					// list. With only one piece, it stays selected and no test is run.
					if (!rotateMode && pieces.size() > 1)
						for (int i = pieces.size() - 1; i >= 0; i--) {
							Piece piece = pieces.get(i);
							if (colorAt(piece, touchPoint.getX(),
									touchPoint.getY()) == Color.BLACK) {
								Log.d("picking", "OK" + i);
								selectedPiece = piece;
								break;
							}
						}
					else if (rotateMode) { // rotate
						// Rotation is relative: the angle at touch-down is kept and each drag
						// frame stores the difference. Touching at 30 and dragging to 75 shows a
						// 45 offset, which is added to the piece's rotation on release.
						selection.angle = Geometry.angleOf(
								touchPoint.getX() - selectedPiece.position
										.getX(),
								touchPoint.getY() - selectedPiece.position
										.getY());
						selection.offset = 0;
						Log.d("rotate", "ARC=" + selection.angle);
					}
					selectedPiece.pinchDistance = 0.0f;
				} else if (view.keyState.keyStates[1].isPressed) {
					dragPoint.set(view.keyState.keyStates[1].getPosition());
					// A nonzero pinchDistance means a pinch was just running, so a finger left on
					// the screen after it does not start a move.
					if (!rotateMode && selectedPiece.pinchDistance == 0) { // move
						dragPoint.subtract(touchPoint);
						// anchor refers to the same object as dragPoint and holds the distance
						// moved since touch-down. It is applied to position only on release.
						selection.anchor = dragPoint;
					} else if (rotateMode) { // rotate
						selection.offset = Geometry
								.angleOf(
										dragPoint.getX() - selectedPiece.position
												.getX(),
										dragPoint.getY() - selectedPiece.position
												.getY()) - selection.angle;
					}
				} else if (view.keyState.keyStates[2].isPressed) {
					releasePoint.set(view.keyState.keyStates[2].getPosition());
					// The move is committed by adding the offset to the position. Setting anchor
					// to null ends the preview offset in drawAtOffset.
					if (!rotateMode && selection.anchor != null) {
						selectedPiece.position.add(selection.anchor);
						selection.anchor = null;
					} else if (rotateMode) { // rotate
						selectedPiece.rotation = selectedPiece.rotation
								+ selection.offset;
						selection.offset = 0;
					}
					selectedPiece.pinchDistance = 0.0f;
					view.keyState.keyStates[5].isPressed = false;
					view.keyState.keyStates[1].isPressed = false;
					view.keyState.keyStates[2].isPressed = false;
				}
			}
		}
			return true;
		case S_PAUSE: {
			// The collage is no longer redrawn while paused; backBuffer, copied when the pause
			// button was pressed, is shown instead.
			canvas.drawBuffer(backBuffer, 0, 0, GameSurfaceView.screenWidth, GameSurfaceView.screenHeight);
			if (view.keyState.keyStates[5].isPressed) {
				switch (view.keyState.keyStates[5].code) {
				case 1000: // exit
					view.activity.finish();
					break;
				case 1001: // resume
					state = previousState;
					break;
				}

				view.gameScene.playSound(R.raw.androcodi_select);
				view.activity.removeDialog(0);
				view.keyState.keyStates[5].isPressed = false;
				view.spritePool.active = false;
			}
		}
			return true;
		case S_EDIT:
			canvas.fillBackground(Color.LTGRAY);
			// After a successful fill, only the fill tool's output is shown, without the source
			// image or the path.
			if (editState == 99) {
				floodFill.renderTo(canvas);
			} else {
				// The image is drawn at the origin, so touch coordinates double as pixel
				// coordinates in the image.
				canvas.drawImageAt(selectedPiece.image, 0, 0);
				floodFill.renderTo(canvas);
				pathDrawer.draw(canvas);
				// Button 24 is available only while drawing the path, and button 22 is dimmed in
				// that mode.
				if (editState == 0) {
					view.spritePool.draw(canvas, 24);
					canvas.setPaintAlpha(100);
					view.spritePool.draw(canvas, 22);
					canvas.setPaintAlpha(255);
				} else {
					view.spritePool.draw(canvas, 22);
				}
			}
			view.spritePool.draw(canvas, 20);
			view.spritePool.draw(canvas, 21);
			view.spritePool.draw(canvas, 23);
			
			if (view.keyState.keyStates[5].isPressed) {
				switch (view.keyState.keyStates[5].code) {
				// Quit discards the edit: the tools are released and the piece is left as it was.
				case 20: // Quit Edit
					state = GameState.S_TITLE;
					floodFill.release();
					floodFill = null;
					pathDrawer.release();
					pathDrawer = null;
					break;
				case 21:
					editState = 0;
					floodFill.resetState();
					pathDrawer.reset();
					break;
				case 22:
					editState = (editState == 0) ? 1 : 0;
					break;
				case 23:// Commit Edit image
				{
					// With no work map, the unchanged image is saved to the image store. Otherwise
					// the selected piece is replaced, at the same position, by a copy of the fill
					// result, and that result is saved. In both cases the label becomes the saved
					// URI, or null if saving failed.
					if (floodFill.workMap == null) {
						selectedPiece.setLabel(saveImage(
								selectedPiece.image));
					} else {
						replaceSelectedPiece(new Piece(new BitmapImage(
								Bitmap.createBitmap(floodFill.workMap.bitmap)),
								selectedPiece.position.getX(),
								selectedPiece.position
										.getY()));
						selectedPiece.setLabel(saveImage(
								floodFill.workMap));
					}
					floodFill.release();
					floodFill = null;
					pathDrawer.release();
					pathDrawer = null;
					state = GameState.S_TITLE;
				}
				break;
				case 24:
					// After rotating the image, the fill tool is set up again so that it works on
					// the new orientation.
					MainGame.rotateImage(selectedPiece.image, 90);
					floodFill.setup(canvas, selectedPiece.image);
					break;
				default:
					break;
				}

				view.gameScene.playSound(R.raw.androcodi_select);
				view.spritePool.active = false;
				view.keyState.keyStates[4].isPressed = false;
				view.keyState.keyStates[5].isPressed = false;
				view.keyState.keyStates[2].isPressed = false;
				return false;
			} // event handler

			if (view.keyState.keyStates[4].isPressed) {
				return true;
			}

			if (view.keyState.keyStates[0].isPressed) {
				int x = view.keyState.keyStates[0].startX;
				int y = view.keyState.keyStates[0].startY;

				// Touches beyond the image's width or height are ignored; the image is drawn at
				// the origin, so canvas and image coordinates match.
				if (x >= selectedPiece.image.width || y >= selectedPiece.image.height)
					return true;
				// In path mode a tap adds a point. In fill mode the path is first drawn as a
				// stroke into the fill tool, then the flood fill starts at the tapped point within
				// the path's bounds. Only a successful fill moves editState to 99.
				if (editState == 0) {
					pathDrawer.addPoint(x, y);
				} else if (editState == 1) {
					floodFill.drawStroke(pathDrawer.path,
							pathDrawer.width, Color.CYAN, Color.YELLOW);
					if (floodFill.floodFillRegion(x, y,
							pathDrawer.bounds, view.activity)) {
						editState = 99;
					}
				}
			}
			// touch, release
			else if (view.keyState.keyStates[2].isPressed) {
				if (editState != 0) return true;
				int x = view.keyState.keyStates[2].startX;
				int y = view.keyState.keyStates[2].startY;
				view.spritePool.active = false;
				view.keyState.keyStates[5].isPressed = false;
				view.keyState.keyStates[2].isPressed = false;
			}
			// touch, move
			else if (view.keyState.pressed && pathDrawer.dirty && editState == 0) {
				int x = view.keyState.keyStates[1].startX;
				int y = view.keyState.keyStates[1].startY;
				if (x >= selectedPiece.image.width || y >= selectedPiece.image.height)
					return true;
				pathDrawer.addPoint(x, y);
			}
			return true;

		default:
			return true;
		}
	}

	@Override
	public void onResume() {
		view.gameScene.stopSound();
		view.gameScene.resume();
	}

	public void init() {
		state = GameState.APP_INIT;
		needsRedraw = true;
		stateTime = 0;
		canvas.restoreCanvas();
		backBuffer.restoreCanvas();

		pressTouchImage = canvas.loadImage(R.drawable.androcodi_presstouch,
				view.imageCache);

		// The space left after fixed margins of 10 and 45 pixels and a 50dp bottom strip is split
		// into nine button rows. On an 800-pixel screen where 50dp is 75 pixels, that gives
		// (800-55-75)/9 = 74 per row, so the button size is 69, which is then capped at 64.
		int rowHeight = (GameSurfaceView.screenHeight - 10
				- 45 - BaseActivity.dpToPx(view.context, 50)) / 9;
		int buttonSize = rowHeight - 5;
		if (buttonSize > 64)
			buttonSize = 64;
		editCanvas = new BitmapCanvas(new Canvas(), buttonSize, GameSurfaceView.screenHeight,
				Bitmap.Config.ARGB_8888);
		editCanvas.fillBackground(Color.MAGENTA);
		int[] refs = new int[] { R.drawable.androcodi_bt_exit, // 0 back
				R.drawable.androcodi_bt_new, // 1 new
				R.drawable.androcodi_bt_load, // 2 load
				R.drawable.androcodi_bt_save, // 3 save
				R.drawable.androcodi_bt_move, // 4 shadow
				R.drawable.androcodi_bt_cut, // 5 edit
				R.drawable.androcodi_bt_depth, // 6 to back
				R.drawable.androcodi_bt_rotate, // 7 rotate
				R.drawable.androcodi_bt_delete, // 8 delete
				R.drawable.androcodi_bt_newphoto,// 9 new photo
				R.drawable.androcodi_bt_loadphoto,// 10 load photo
				R.drawable.androcodi_bt_cancel, // 11 cancel
				R.drawable.androcodi_bt_ok // 12 ok
		};

		int i;
		for (i = 0; i < refs.length; i++) {
			buttonImages[i] = canvas.loadScaledImage(refs[i], buttonSize,
					buttonSize, view.imageCache);
		}

		// left column
		view.spritePool.setSprite(0, 1, 1, 0, 0, 0,
				buttonImages[0]);
		view.spritePool.setSprite(4, 1, rowHeight * 2 + 1, 0, 0, 0,
				buttonImages[4]);
		view.spritePool.setSprite(5, 1, rowHeight * 3 + 1, 0, 0, 0,
				buttonImages[5]);
		view.spritePool.setSprite(6, 1, rowHeight * 4 + 1, 0, 0, 0,
				buttonImages[6]);
		view.spritePool.setSprite(7, 1, rowHeight * 5 + 1, 0, 0, 0,
				buttonImages[7]);
		view.spritePool.setSprite(8, 1, rowHeight * 6 + 1, 0, 0, 0,
				buttonImages[8]);

		// right column
		view.spritePool.setSprite(1, GameSurfaceView.screenWidth - 1, rowHeight * 0 + 1, 0, 0,
				2, buttonImages[1]);
		view.spritePool.setSprite(2, GameSurfaceView.screenWidth - 1, rowHeight * 1 + 1, 0, 0,
				2, buttonImages[2]);
		view.spritePool.setSprite(3, GameSurfaceView.screenWidth - 1, rowHeight * 2 + 1, 0, 0,
				2, buttonImages[3]);
		view.spritePool.setSprite(9, 1, GameSurfaceView.screenHeight - 1
				- BaseActivity.dpToPx(view.context, 50), 0, 0, 8, buttonImages[9]);
		view.spritePool.setSprite(10, GameSurfaceView.screenWidth - 1, GameSurfaceView.screenHeight - 1
				- BaseActivity.dpToPx(view.context, 50), 0, 0, 10, buttonImages[10]);

		// edit mode buttons
		view.spritePool.setSprite(20, GameSurfaceView.screenWidth - 1, rowHeight * 0 + 1,
				0, 0, 2, buttonImages[11]);
		view.spritePool.setSprite(21, GameSurfaceView.screenWidth - 1, rowHeight * 2 + 1,
				0, 0, 2, buttonImages[1]);
		view.spritePool.setSprite(22, GameSurfaceView.screenWidth - 1, rowHeight * 4 + 1,
				0, 0, 2, buttonImages[5]);
		view.spritePool.setSprite(23, GameSurfaceView.screenWidth - 1, rowHeight * 6 + 1,
				0, 0, 2, buttonImages[12]);
		view.spritePool.setSprite(24, GameSurfaceView.screenWidth - 1, rowHeight * 8 + 1,
				0, 0, 2, buttonImages[7]);
		// game settings
		pieces.clear();
		selectedPiece = null;
		selection = new Selection();
		touchPoint = new Vector2();
		dragPoint = new Vector2();
		releasePoint = new Vector2();

		// A nonzero pending phase from the render thread is applied through setPhase and then
		// cleared, so it takes effect only once.
		if (GameView.renderThread.pendingPhase != 0) {
			needsRedraw = true;
			stateTime = 0;
			state = GameState.S_TITLE;
			setPhase(GameView.renderThread.pendingPhase);
			GameView.renderThread.pendingPhase = 0;
		}
		view.connection.connect("server.example", 5060);
		view.connection.send(view.connection.hello);
	}
}
