/*
 * Tests of the cut-out editor through EditorRun: open() picks a 160x80 red|blue photo and enters
 * the editor, outline() draws a closed path point by point, and cutOut() fills inside it. Checks
 * cover the screen, the fill result bitmap, reset and rotate, saving to a gallery URI whose output
 * stream the test captures or breaks, and leaving by cancel or back.
 */
package com.gh.androcodi;

import static com.gh.androcodi.EditorRun.BLUE;
import static com.gh.androcodi.EditorRun.GRAY;
import static com.gh.androcodi.EditorRun.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;

import app.game.ui.BitmapImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutOutTest {

	/**
	 * Colour the editor shows outside the cut-out once a fill has succeeded.
	 */
	static final int EDIT_BG = 0xFFCCCCCC;

	/**
	 * Toast for a fill tap that no closed outline surrounds.
	 */
	static final String FILL_ERROR = "Processing Error[0x110]";

	EditorRun ed;

	GameScreen gs;

	@After
	public void end() {
		ed.stop();
	}

	/** The editor with a 160x80 red|blue photo, then EDIT. */
	void open() {
		ed = new EditorRun();
		gs = ed.gs();
		ed.pick(EditorRun.png(160, 80, RED, BLUE));
		ed.press(5);
		ed.await("cut-out editor", () -> gs.state == GameScreen.GameState.S_EDIT);
	}

	/** The finger draws through these points, each seen by a frame. */
	void outline(int... xy) {
		PathDrawer path = gs.pathDrawer;
		for (int i = 0; i < xy.length; i += 2) {
			int x = xy[i], y = xy[i + 1], n = i / 2 + 1;
			ed.touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
			// Each point must be recorded before the next move is sent, so the path holds every
			// corner.
			ed.await("outline point " + n, () -> path.pointCount == n && path.lastX == x && path.lastY == y);
		}
		ed.touch(MotionEvent.ACTION_UP, xy[0], xy[1]);
	}

	/** An outline round (50..110, 20..60), across both halves; fill mode; a tap inside. */
	void cutOut() {
		outline(50, 20, 110, 20, 110, 60, 50, 60, 50, 20);
		ed.press(22);
		ed.touch(MotionEvent.ACTION_DOWN, 80, 40);
		// editState 99 marks a finished fill; two frames pass before the finger lifts.
		ed.await("filled", () -> gs.editState == 99);
		ed.frames(2);
		ed.touch(MotionEvent.ACTION_UP, 80, 40);
	}

	Uri galleryImage(int n, OutputStream out) {
		// A gallery entry URI ending in n; the registered stream receives whatever the app writes
		// there.
		Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + n);
		shadowOf(ed.activity.getContentResolver()).registerOutputStream(uri, out);
		return uri;
	}

	@Test
	public void outlineThenFillCopiesThePhotoInsideIt() {
		open();
		ed.press(22);
		ed.tap(80, 40);
		ed.awaitToast(FILL_ERROR);
		ed.press(22);
		outline(50, 20, 110, 20, 110, 60, 50, 60, 50, 20);
		ed.await("red outline", () -> ed.pixel(110, 40) == RED && ed.pixel(80, 20) == RED);
		ed.press(22);
		ed.tap(140, 40);
		ed.awaitToast(FILL_ERROR);
		assertNull(gs.floodFill.workMap);
		ed.tap(80, 40);
		// Inside the outline, 60 lies in the red half and 100 in the blue; 30 and 140 lie left and
		// right of it, and 80,10 above it.
		ed.await("only the cut-out shows", () -> ed.pixel(60, 40) == RED && ed.pixel(100, 40) == BLUE
				&& ed.pixel(30, 40) == EDIT_BG && ed.pixel(140, 40) == EDIT_BG && ed.pixel(80, 10) == EDIT_BG);
		Bitmap result = gs.floodFill.workMap.bitmap;
		assertEquals(RED, result.getPixel(55, 25));
		assertEquals(BLUE, result.getPixel(105, 55));
		// The OR is 0 only if all three pixels are transparent: the outline edge at x 50, a point
		// left of it, and one below it.
		assertEquals(0, result.getPixel(50, 40) | result.getPixel(30, 40) | result.getPixel(80, 70));
		// A second fill of the same region, as in fill mode again, copies it again.
		gs.editState = 1;
		ed.tap(80, 40);
		ed.await("filled again", () -> gs.editState == 99 && result.getPixel(55, 25) == RED);
	}

	@Test
	public void resetClearsRotateTurnsThePhoto() {
		open();
		cutOut();
		ed.press(21);
		// Reset clears the outline and the result, and the whole photo shows again.
		ed.await("outline and result gone", () -> gs.editState == 0 && gs.floodFill.workMap == null
				&& ed.hue(110, 40) == 'b' && ed.pixel(30, 40) == RED);
		ed.press(22);
		ed.tap(80, 40);
		ed.awaitToast(FILL_ERROR);
		assertNull(gs.floodFill.workMap);
		ed.press(22);
		// Pressing 22 again leaves fill mode before 24 turns the photo to 80x160, red on top and
		// blue below.
		ed.press(24);
		ed.await("turned photo", () -> ed.pixel(40, 20) == RED && ed.pixel(40, 140) == BLUE);
		outline(20, 100, 60, 100, 60, 140, 20, 140, 20, 100);
		ed.press(22);
		ed.tap(40, 120);
		ed.await("filled", () -> gs.editState == 99);
		Bitmap result = gs.floodFill.workMap.bitmap;
		// The result follows the turned photo's 160 px height; the outline covered only blue.
		assertEquals(160, result.getHeight());
		assertEquals(BLUE, result.getPixel(40, 120));
		assertEquals(0, result.getPixel(40, 20));
	}

	@Test
	public void okSavesTheCutOutAndReplacesThePiece() {
		open();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Uri saved = galleryImage(1, png);
		cutOut();
		GameScreen.Piece before = gs.selectedPiece;
		ed.press(23);
		ed.awaitToast(R.string.androcodi_saveinfo1);
		assertEquals(GameScreen.GameState.S_TITLE, gs.state);
		assertEquals(1, gs.pieces.size());
		GameScreen.Piece p = gs.pieces.get(0);
		assertNotSame(before, p);
		assertSame(p, gs.selectedPiece);
		// The piece is labelled with the saved URI and placed at the centre of the 480x800
		// surface.
		assertEquals(saved.toString(), p.label);
		assertEquals(240, p.position.getX());
		assertEquals(400, p.position.getY());
		Bitmap stored = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		// The written PNG and the new piece's image hold the same cut-out.
		for (Bitmap b : new Bitmap[] { stored, p.image.bitmap }) {
			assertEquals(RED, b.getPixel(60, 40));
			assertEquals(BLUE, b.getPixel(100, 40));
			assertEquals(0, b.getPixel(30, 40));
		}
		// At the centre the piece spans x 160 to 320, so the red cut-out covers 220,400 while its
		// transparent area at 190,400 shows the gray background.
		ed.await("the cut-out in place", () -> ed.hue(220, 400) == 'r' && ed.pixel(190, 400) == GRAY);
	}

	@Test
	public void okWithoutFillSavesThePhotoAndAFailedWriteSaysSo() {
		open();
		BitmapImage photo = gs.selectedPiece.image;
		// Every write throws, so saving fails: the saveinfo2 toast, back to the title, and the
		// photo kept.
		galleryImage(1, new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("full");
			}
		});
		ed.press(23);
		ed.awaitToast(R.string.androcodi_saveinfo2);
		assertEquals(GameScreen.GameState.S_TITLE, gs.state);
		assertSame(photo, gs.selectedPiece.image);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Uri saved = galleryImage(2, png);
		// Without a fill, OK saves the whole photo and relabels the piece but keeps its image.
		ed.press(5);
		ed.await("cut-out editor", () -> gs.state == GameScreen.GameState.S_EDIT);
		ed.press(23);
		ed.awaitToast(R.string.androcodi_saveinfo1);
		assertSame(photo, gs.selectedPiece.image);
		assertEquals(saved.toString(), gs.selectedPiece.label);
		Bitmap stored = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
		assertEquals(RED, stored.getPixel(30, 40));
		assertEquals(BLUE, stored.getPixel(130, 40));
	}

	@Test
	public void cancelOrBackLeavesThePiece() {
		open();
		GameScreen.Piece p = gs.selectedPiece;
		BitmapImage photo = p.image;
		String label = p.label;
		cutOut();
		ed.press(20);
		// Cancel keeps the original photo, so its red shows at 190,400.
		ed.await("editor closed", () -> gs.state == GameScreen.GameState.S_TITLE && ed.hue(190, 400) == 'r');
		ed.press(5);
		ed.await("cut-out editor", () -> gs.state == GameScreen.GameState.S_EDIT);
		// The back key also leaves the editor without changing the piece.
		ed.back();
		ed.await("editor closed", () -> gs.state == GameScreen.GameState.S_TITLE);
		assertSame(p, gs.selectedPiece);
		assertSame(photo, p.image);
		assertEquals(label, p.label);
		assertEquals(RED, photo.bitmap.getPixel(30, 40));
	}

	@Test
	public void editWithNothingSelectedSaysSo() {
		ed = new EditorRun();
		// With no photo picked, EDIT only toasts and the title state stays.
		ed.press(5);
		ed.awaitToast(R.string.androcodi_selectinfo);
		assertEquals(GameScreen.GameState.S_TITLE, ed.gs().state);
	}
}
