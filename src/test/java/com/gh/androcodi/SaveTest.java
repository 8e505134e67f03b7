/*
 * Checks what the app writes to its save database. It covers defaults on first start and reloading
 * them on a later start, replacing an unreadable row, saving and reloading editor pieces, writing
 * settings when a screen is left or a menu toggle changes, and storing ranking entries. stored()
 * opens its own SaveDatabase on the app's database name and loads from it. Assertions therefore
 * see what reached the database, not the app's in-memory settings. Editor tests go through
 * EditorRun, which also becomes app, so end stops it.
 */
package com.gh.androcodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.game.ui.Connection;
import app.game.ui.NetMessage;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	/**
	 * A 60×40 image used for every picked piece. Its width shows up again when a loaded piece is
	 * checked.
	 */
	static final byte[] PNG = EditorRun.png(60, 40, EditorRun.RED, EditorRun.BLUE);

	AppRun app;

	@After
	public void end() {
		app.stop();
	}

	SaveStore stored() {
		// Closed straight after load, so each call opens its own connection to the database.
		SaveDatabase db = new SaveDatabase(app.activity, app.view.dbName);
		SaveStore s = db.load();
		db.close();
		return s;
	}

	EditorRun editor() {
		EditorRun e = new EditorRun();
		app = e;
		return e;
	}

	void toLogo(LogoScreen.LogoState state) {
		app.post(Events.EventType.EVT_LOGO, state.ordinal());
		app.await(state.name(), () -> app.screen() instanceof LogoScreen && ((LogoScreen) app.screen()).state == state);
	}

	@Test
	public void firstStartStoresDefaultsLaterStartLoadsThem() {
		app = new AppRun();
		app.await("banner", () -> app.activity.adView != null);
		SaveStore s = stored();
		// The defaults written on first start, joined into one string so that one assertion covers
		// all five fields.
		assertEquals("-1 1 1 1.0 1.0.0", s.level + " " + s.mode + " " + s.quality + " " + s.scale + " " + s.version);
		app.stop();
		// Changed after the first app stops, so the second start must read level 4 from the
		// database, not from memory.
		s.level = 4;
		SaveDatabase db = new SaveDatabase(app.activity, app.view.dbName);
		db.write(s);
		db.close();
		app = new AppRun();
		assertEquals(4, app.view.settings.level);
		// The second start also leaves the stored row at 4 and does not overwrite it with
		// defaults.
		assertEquals(4, stored().level);
	}

	@Test
	public void unreadableRowIsReplacedByDefaults() {
		SaveDatabase db = new SaveDatabase(RuntimeEnvironment.getApplication(), "gh_androcodi");
		// A three-byte blob in row 1, written before the app ever starts, which the load cannot
		// read.
		db.getWritableDatabase().execSQL("INSERT INTO save_store (_id, data) VALUES (1, ?)", new Object[] { new byte[] { 1, 2, 3 } });
		db.close();
		app = new AppRun();
		assertEquals(-1, app.view.settings.level);
		// The defaults were written back over the unreadable row, not only used in memory.
		assertEquals(-1, stored().level);
	}

	@Test
	public void saveStoresEveryPiece() {
		EditorRun e = editor();
		e.press(3);
		e.awaitToast(R.string.androcodi_listinfo);
		// With no pieces, saving shows the list message. Adding count and the size of saves checks
		// that both are zero.
		assertEquals(0, stored().count + stored().saves.size());
		e.pick(PNG);
		e.pick(PNG);
		// Only the second piece is changed, so its saved values can be told apart from the first
		// piece's defaults.
		e.gs().pieces.get(1).scale = 1.5f;
		e.gs().pieces.get(1).rotation = 90;
		e.press(3);
		e.awaitToast(R.string.androcodi_saveinfo1);
		SaveStore s = stored();
		assertEquals(1, s.count);
		String rows = "";
		for (SaveData d : s.saves)
			rows += d.label + " " + d.board.getX() + " " + d.board.getY() + " " + d.steps + " " + d.scaleX + " " + d.elapsed + ";";
		// Each pick lands 10 px left of and 10 px below the one before, starting at 240,400. The
		// second piece's 1.5 is stored as scaleX, and its rotation of 90 as elapsed.
		assertEquals("content://picked/1 240 400 5 1.0 0;content://picked/2 230 410 5 1.5 90;", rows);
	}

	@Test
	public void loadAfterRestartBringsPiecesBack() {
		EditorRun e = editor();
		e.press(2);
		// Loading before anything is saved gives the no-save message.
		e.awaitToast(R.string.androcodi_nosaveinfo);
		for (int i = 0; i < 3; i++)
			e.pick(PNG);
		e.press(3);
		e.awaitToast(R.string.androcodi_saveinfo1);
		e.stop();
		// The stream for the second picked image now yields null, so loading reports
		// file-not-found and that piece is dropped.
		shadowOf(e.activity.getContentResolver()).registerInputStreamSupplier(Uri.parse("content://picked/2"), () -> null);
		e = editor();
		e.press(2);
		e.awaitToast(R.string.androcodi_filenotfound);
		GameScreen g = e.gs();
		e.await("pieces", () -> g.pieces.size() == 2);
		GameScreen.Piece c = g.pieces.get(1);
		// Three picks give 240,400, then 230,410, then 220,420. After the second piece is dropped,
		// the third moves up to index 1.
		assertEquals("content://picked/3 220 420 60", c.label + " " + c.position.getX() + " " + c.position.getY() + " " + c.image.width);
		assertEquals(240, g.pieces.get(0).position.getX());
	}

	@Test
	public void leavingAScreenOrTogglingInTheMenuWritesSettings() {
		EditorRun e = editor();
		// setupSurface set mode 0 in memory; LogoScreen.dispose stored it
		assertEquals(0, stored().mode);
		// Set only in memory, so it reaches the database only when the screen is left.
		app.view.settings.hint = 2;
		toLogo(LogoScreen.LogoState.LOGO_MENU);
		assertEquals(2, stored().hint);
		// each toggle shows its new image (sound on green, off gray; high orange, low blue) once saved;
		// a fading press dims the old one, so the sound toggles also wait for the music setting
		e.await("menu", () -> e.hue(472, 755) == 'g' && e.hue(12, 755) == 'r');
		e.tapSprite(20);
		e.await("sound off", () -> !app.view.gameScene.musicEnabled && e.hue(472, 755) == '-');
		assertEquals(0.0f, stored().soundVolume, 0);
		e.tapSprite(20);
		e.await("sound on", () -> app.view.gameScene.musicEnabled && e.hue(472, 755) == 'g');
		assertEquals(1.0f, stored().soundVolume, 0);
		e.tapSprite(30);
		e.await("low quality", () -> e.hue(12, 755) == 'b');
		assertEquals(1, stored().rankMode);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rankingEntriesAreStoredWithTheRest() throws Exception {
		app = new AppRun();
		app.awaitScreen(LogoScreen.class);
		toLogo(LogoScreen.LogoState.LOGO_RANKNET);
		// NetMessage's JSON constructor and Connection's incoming list are both private, so
		// reflection is used to queue a message as if it had been received.
		Constructor<NetMessage> c = NetMessage.class.getDeclaredConstructor(JSONObject.class);
		c.setAccessible(true);
		Field f = Connection.class.getDeclaredField("incoming");
		f.setAccessible(true);
		List<NetMessage> in = (List<NetMessage>) f.get(app.view.connection);
		// The add holds the list's own lock.
		synchronized (in) {
			in.add(c.newInstance(new JSONObject("{type:RRG,MAX:2,SC:120,NM:kim,NT:KR}")));
		}
		// MAX:2 yields two ranking entries. The fields of the sent message show up in the second
		// entry, as checked below.
		app.await("entries", () -> app.view.settings.ranks.size() == 2);
		toLogo(LogoScreen.LogoState.LOGO_TITLE);
		SaveStore s = stored();
		assertTrue(s.rankingEnabled && s.rankingVisible);
		assertEquals("2 120 kim KR 1.0.0", s.ranks.size() + " " + s.ranks.get(1).score + " " + s.ranks.get(1).name + " " + s.ranks.get(1).nt + " " + s.version);
	}
}
