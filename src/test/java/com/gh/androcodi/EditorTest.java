/*
 * Tests of the photo editor screen through EditorRun: adding photos from the picker and the
 * camera, the EXIF turn, the API 23 path that finds the file through the store's DATA column,
 * selecting, dragging, pinching and rotating pieces, the piece buttons, hiding the buttons, and
 * the exit dialog. Pieces are placed around the 240,400 centre of the 480x800 surface, and most
 * checks read screen pixels.
 */
package com.gh.androcodi;

import static com.gh.androcodi.EditorRun.BLUE;
import static com.gh.androcodi.EditorRun.GRAY;
import static com.gh.androcodi.EditorRun.GREEN;
import static com.gh.androcodi.EditorRun.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * RB is a 160x80 photo, left half red and right half blue; G is a 40x40 green square.
	 */
	static final byte[] RB = EditorRun.png(160, 80, RED, BLUE), G = EditorRun.png(40, 40, GREEN, GREEN);

	EditorRun ed;

	@After
	public void end() {
		ed.stop();
		forgetFileRoots();
	}

	/** FileProvider keeps its roots in a static map, but each test has its own external storage. */
	static void forgetFileRoots() {
		try {
			Field cache = FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void photoButtonAddsThePickedPhoto() {
		ed = new EditorRun();
		IntentForResult asked = ed.pick(RB);
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(2, asked.requestCode);
		GameScreen gs = ed.gs();
		assertEquals(1, gs.pieces.size());
		// Centred at 240, the 160 px photo spans x 160 to 320: 170 is red, 310 blue, and 150
		// outside it.
		ed.await("photo at the centre", () -> ed.hue(170, 400) == 'r' && ed.hue(310, 400) == 'b' && ed.hue(150, 400) == '-');
		ed.pick(G);
		// A second photo lands 10 px left and 10 px down from the centre; 212,428 falls inside its
		// 40 px square.
		assertEquals(230, gs.selectedPiece.position.getX());
		assertEquals(410, gs.selectedPiece.position.getY());
		ed.await("beside the first", () -> ed.hue(212, 428) == 'g');
		ed.pick("no image".getBytes());
		assertEquals(2, gs.pieces.size());
	}

	@Test
	public void cameraPhotoIsTurnedAndOpensTheCutOutEditor() throws Exception {
		// Cleared before the run too, so FileProvider maps its roots to this test's storage.
		forgetFileRoots();
		ed = new EditorRun();
		GameScreen gs = ed.gs();
		ed.press(9);
		shadowOf(ed.activity).receiveResult(ed.awaitStarted().intent, Activity.RESULT_CANCELED, null);
		assertTrue(gs.pieces.isEmpty());
		ed.press(9);
		IntentForResult asked = ed.awaitStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		assertEquals(1, asked.requestCode);
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content://com.gh.androcodi.provider/gh/" + out.getLastPathSegment(), out.toString());
		// The provider maps the URI to gh/ under external storage; writing a turned JPEG there is
		// what the camera would leave.
		turned(new File(Environment.getExternalStorageDirectory(), "gh/" + out.getLastPathSegment()));
		// The device turns while the camera is open: the result reaches the next instance.
		MainGame next = ed.controller.recreate().get();
		// The result, with no data, goes to the new instance; the same GameScreen gets the photo
		// turned to 80 px wide and opens the cut-out editor.
		shadowOf(next).receiveResult(asked.intent, Activity.RESULT_OK, null);
		assertEquals(1, gs.pieces.size());
		assertEquals(80, gs.selectedPiece.image.width);
		assertEquals(GameScreen.GameState.S_EDIT, gs.state);
		ed.await("turned photo in the cut-out editor", () -> ed.hue(40, 20) == 'r' && ed.hue(40, 140) == 'b');
		// The controller now holds the new instance while ed.activity still names the destroyed
		// one, so stop() in end() would not destroy it.
		ed.controller.pause().stop().destroy();
	}

	/** A 160x80 red|blue JPEG at file whose EXIF says it is turned 90 degrees; its bytes. */
	static byte[] turned(File file) throws Exception {
		try (FileOutputStream os = new FileOutputStream(file)) {
			EditorRun.photo(160, 80, RED, BLUE).compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void belowApi24TheTurnIsReadFromTheFile() throws Exception {
		forgetFileRoots();
		ed = new EditorRun();
		GameScreen gs = ed.gs();
		ed.press(9);
		Uri out = ed.awaitStarted().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		turned(new File(Environment.getExternalStorageDirectory(), "gh/" + out.getLastPathSegment()));
		File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		byte[] jpeg = turned(file);
		// The gallery's content URI: the store's DATA column names the file.
		Uri picked = Uri.parse("content://picked/1");
		shadowOf(ed.activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
		// The cursor answers any column with the file path and closes as a no-op, enough for a
		// one-row DATA query.
		shadowOf(ed.activity.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return file.getPath();
			}

			@Override
			public void close() {
			}
		});
		// The results as an API 23 device hands them in.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		try {
			// Request 2, the pick: width 80 shows the turn was read from the file the cursor
			// named.
			ed.activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
			assertEquals(80, gs.selectedPiece.image.width);
			ed.activity.onActivityResult(1, Activity.RESULT_OK, null);
			assertEquals(2, gs.pieces.size());
			assertEquals(80, gs.selectedPiece.image.width);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void tapSelectsDragMovesPinchScalesRotateTurns() {
		ed = new EditorRun();
		GameScreen gs = ed.gs();
		ed.pick(RB);
		ed.pick(G);
		GameScreen.Piece a = gs.pieces.get(0);
		// 180,380 lies in the first photo (160..320, 360..440) but outside the green square
		// (210..250, 390..430).
		ed.tap(180, 380);
		ed.await("first photo selected", () -> gs.selectedPiece == a);
		ed.touch(MotionEvent.ACTION_DOWN, 185, 385);
		ed.await("touched", () -> gs.touchPoint.getX() == 185 && gs.touchPoint.getY() == 385);
		ed.touch(MotionEvent.ACTION_MOVE, 235, 335);
		// Moved 50 right and 50 up, the photo spans x 210 to 370 and y 310 to 390, so 360,320 is
		// blue and 170,370 uncovered.
		ed.await("follows the finger", () -> ed.hue(360, 320) == 'b' && ed.hue(170, 370) == '-');
		// Position stays 240 until the finger lifts; the drop adds the 50, -50 move.
		assertEquals(240, a.position.getX());
		ed.touch(MotionEvent.ACTION_UP, 235, 335);
		ed.await("dropped", () -> a.position.getX() == 290 && a.position.getY() == 350);
		ed.await("stays", () -> ed.hue(360, 320) == 'b' && ed.hue(170, 370) == '-');
		ed.fingers(MotionEvent.ACTION_DOWN, 250, 350);
		// The pointer index goes in bits 8 and up; the fingers are 330 - 250 = 80 px apart.
		ed.fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 250, 350, 330, 350);
		ed.await("two fingers", () -> a.pinchDistance == 80);
		ed.fingers(MotionEvent.ACTION_MOVE, 250, 350, 390, 350);
		ed.await("spread", () -> a.pinchDistance == 140);
		ed.fingers(MotionEvent.ACTION_POINTER_UP | 1 << 8, 250, 350, 390, 350);
		ed.fingers(MotionEvent.ACTION_UP, 250, 350);
		assertEquals(1.2f, a.scale, 0.001f);
		// At 1.2 the half width is 96, so the left edge moves to 290 - 96 = 194 and 200,350 turns
		// red.
		ed.await("bigger", () -> ed.hue(200, 350) == 'r');
		ed.press(7);
		assertTrue(gs.rotateMode);
		// Straight below the centre 290,350 the grip reads 90 degrees; moving to 190,350, left of
		// the centre, adds an offset of 90.
		ed.touch(MotionEvent.ACTION_DOWN, 290, 450);
		ed.await("grip at 90 degrees", () -> gs.selection.angle == 90);
		ed.touch(MotionEvent.ACTION_MOVE, 190, 350);
		ed.await("turning", () -> gs.selection.offset == 90);
		ed.touch(MotionEvent.ACTION_UP, 190, 350);
		// A quarter turn puts the red half above the centre and the blue half below it.
		ed.await("turned a quarter", () -> a.rotation == 90 && ed.hue(270, 290) == 'r' && ed.hue(310, 410) == 'b');
	}

	@Test
	public void shadowToBackDeleteAndNew() {
		ed = new EditorRun();
		GameScreen gs = ed.gs();
		ed.press(8);
		ed.awaitToast(R.string.androcodi_selectinfo);
		ed.pick(RB);
		ed.press(6);
		ed.awaitToast(R.string.androcodi_listinfo);
		ed.pick(G);
		GameScreen.Piece a = gs.pieces.get(0), g = gs.pieces.get(1);
		// Button 4 toggles the tint; it starts on, so the first press shows plain green.
		ed.press(4);
		assertFalse(gs.selection.shadowEnabled);
		ed.await("no tint", () -> ed.pixel(230, 410) == GREEN);
		ed.press(4);
		assertTrue(gs.selection.shadowEnabled);
		ed.await("tint", () -> ed.hue(230, 410) == 'g' && ed.pixel(230, 410) != GREEN);
		ed.press(6);
		// To-back moves the selected green square under the red|blue photo, so the list order
		// becomes g, a.
		ed.await("one place down", () -> ed.hue(230, 410) == 'r' && ed.pixel(300, 370) == BLUE);
		assertEquals(Arrays.asList(g, a), gs.pieces);
		// Deleting the green square selects the remaining photo, which is now tinted, so 300,370
		// is bluish but not pure BLUE.
		ed.press(8);
		ed.await("deleted, the top one selected", () -> gs.pieces.size() == 1 && ed.pixel(300, 370) != BLUE && ed.hue(300, 370) == 'b');
		assertSame(a, gs.selectedPiece);
		ed.press(8);
		ed.awaitToast(R.string.androcodi_initinfo);
		assertTrue(gs.pieces.isEmpty());
		assertNull(gs.selectedPiece);
		ed.pick(RB);
		ed.pick(G);
		ed.press(1);
		ed.awaitToast(R.string.androcodi_initinfo);
		assertTrue(gs.pieces.isEmpty());
		ed.await("empty", () -> ed.pixel(240, 400) == GRAY);
	}

	/**
	 * Scans the diagonal of the 64 px top-left button area; any non-gray pixel means a button is
	 * drawn.
	 */
	boolean buttonShown() {
		for (int i = 2; i < 62; i++) {
			if (ed.pixel(i, i) != GRAY) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void backKeyHidesAndShowsTheButtons() {
		ed = new EditorRun();
		ed.await("buttons", this::buttonShown);
		// Each back press toggles the buttons and toasts hideinfo.
		ed.back();
		assertFalse(ed.gs().buttonsVisible);
		ed.awaitToast(R.string.androcodi_hideinfo);
		ed.await("hidden", () -> !buttonShown());
		ed.back();
		assertTrue(ed.gs().buttonsVisible);
		ed.awaitToast(R.string.androcodi_hideinfo);
		ed.await("shown", this::buttonShown);
	}

	@Test
	public void exitAsksNoStaysYesEnds() {
		ed = new EditorRun();
		// Button 0 opens the pause dialog: its negative button returns to the editor, its positive
		// button finishes the activity.
		ed.press(0);
		ed.await("pause dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog no = (AlertDialog) ShadowDialog.getLatestDialog();
		no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ed.await("editor again", () -> ed.gs().state == GameScreen.GameState.S_TITLE && !no.isShowing());
		assertFalse(ed.activity.isFinishing());
		ed.press(0);
		ed.await("pause dialog again", () -> ShadowDialog.getLatestDialog() != no && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ed.await("activity ends", () -> ed.activity.isFinishing());
	}
}
