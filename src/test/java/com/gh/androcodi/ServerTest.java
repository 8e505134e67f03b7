/*
 * Runs every test twice: once on port 8081 against the logo screen, and once on 5060 against the
 * photo editor. Each test writes JSON lines to a temporary file and starts a local game server on
 * the port with that file. It then starts the app and, for the editor, posts the editor screen in
 * a given state. Each test checks how one message type is handled: a notice, an update, content,
 * an error, ranking, an unknown type and a lost server. again posts a fresh screen of the kind
 * under test, which connects again.
 */
package com.gh.androcodi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import gameserver.StandInGameServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowAlertDialog;

/** Server messages on the logo screen (8081) and on the photo editor (5060). */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ServerTest {

	@Parameters(name = "port {0}")
	public static List<Object[]> ports() {
		// One parameter per run. The constructor gets each port and derives the editor flag from
		// it.
		return Arrays.asList(new Object[] { 8081 }, new Object[] { 5060 });
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final int port;
	final boolean editor;
	Path file;
	StandInGameServer server;
	AppRun app;

	public ServerTest(int port) {
		this.port = port;
		this.editor = port == 5060;
	}

	@After
	public void end() {
		// Both can be null when a test fails before start has set them.
		if (server != null) server.close();
		if (app != null) app.stop();
	}

	void serve(String... lines) throws IOException {
		// The file is created once per test. Later calls overwrite that same path, which the
		// running server was given.
		if (file == null) file = tmp.newFile().toPath();
		List<String> json = new ArrayList<String>();
		// Single quotes become double quotes, so {'type':'NOT'} is written as {"type":"NOT"}.
		for (String line : lines) json.add(line.replace('\'', '"'));
		Files.write(file, json);
	}

	/** Serves the lines, starts the app and, for the editor, opens it in the given state. */
	void start(int phase, String... lines) throws IOException {
		serve(lines);
		server = new StandInGameServer(port, file);
		server.start();
		app = new AppRun();
		app.awaitScreen(LogoScreen.class);
		// On the logo run the phase is ignored, and the first LogoScreen does the connecting.
		if (editor) again(phase);
	}

	/** A new screen of the kind under test, which connects again. */
	void again(int phase) {
		GameScreen2 old = app.screen();
		app.post(editor ? Events.EventType.EVT_GAME1 : Events.EventType.EVT_LOGO, phase);
		app.await("new screen", () -> app.screen() != old);
	}

	boolean atTitle() {
		GameScreen2 s = app.screen();
		// Chooses the title state of whichever screen kind this run tests.
		return editor ? ((GameScreen) s).state == GameScreen.GameState.S_TITLE
				: ((LogoScreen) s).state == LogoScreen.LogoState.LOGO_TITLE;
	}

	void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		app.pause(0);
	}

	AlertDialog dialog(String text) {
		app.await("dialog " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Waits for a showing dialog with exactly this message. Every server dialog must carry
			// the title INFO.
			return d != null && d.isShowing() && text.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("INFO", String.valueOf(shadowOf(d).getTitle()));
		return d;
	}

	@Test
	public void noticeOkEnds() throws IOException {
		start(0, "{'type':'NOT','TXT':'Hello'}");
		click(dialog("Hello"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void updateOpensUrlNoCloses() throws IOException {
		start(0, "{'type':'XUX','URL':'https://server.example/app','TXT':'New'}");
		AlertDialog d = dialog("New");
		// Cleared before No is clicked, so the null check below sees only activities started by
		// that click.
		shadowOf(app.activity).clearNextStartedActivities();
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isShowing() || app.activity.isFinishing());
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		// A new screen shows the update again, and this time Yes opens the URL from the message.
		again(0);
		d = dialog("New");
		click(d, DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://server.example/app", open.getDataString());
	}

	@Test
	public void contentAtBottomTextInDialog() throws IOException {
		start(0, "{'type':'ADG','URL':'https://server.example/ad','AID':'a1','TXT':'Look'}");
		dialog("Look");
		WebView web = app.activity.webView;
		assertEquals("https://server.example/ad", shadowOf(web).getLastLoadedUrl());
		// The content's web view is anchored to the bottom edge, and only its vertical gravity
		// bits are compared.
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) web.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK);
		if (!editor) {
			again(LogoScreen.LogoState.LOGO_TITLE.ordinal());
			// On the logo run, a screen posted as LOGO_TITLE is expected to end up in LOGO_INIT.
			app.await("logo again", () -> ((LogoScreen) app.screen()).state == LogoScreen.LogoState.LOGO_INIT);
		}
	}

	@Test
	public void errorShowsTextEditorToTitle() throws IOException {
		// The S_RANKNET state applies only to the editor run, because start ignores the phase for
		// the logo.
		start(GameScreen.GameState.S_RANKNET.ordinal(), "{'type':'ERR','TXT':'Oops'}");
		dialog("Oops");
		if (editor) app.await("editor title", this::atTitle);
	}

	@Test
	public void rankingOnlyInRankingState() throws IOException {
		String rrg = "{'type':'RRG','MAX':2,'SC':70,'NM':'Ann','NT':'KR'}";
		start(0, rrg, "{'type':'NOT','TXT':'after'}");
		dialog("after");
		// The RRG arrived outside a ranking state, so it added no entries while the later notice
		// was handled.
		assertEquals(0, app.view.settings.ranks.size());
		serve(rrg);
		// Only the RRG line is served now, and the new screen opens in the ranking state of its
		// kind.
		again(editor ? GameScreen.GameState.S_RANKNET.ordinal() : LogoScreen.LogoState.LOGO_RANKNET.ordinal());
		app.await("ranking", () -> app.view.settings.ranks.size() >= 2);
		app.stop();
		// After the stop, the entries are read back through the app's own database.
		List<SaveStore.RankEntry> saved = app.view.database.load().ranks;
		assertEquals(2, saved.size());
		assertEquals(70, saved.get(1).score);
		assertEquals("Ann", saved.get(1).name);
		assertEquals("KR", saved.get(1).nt);
	}

	@Test
	public void otherTypeStaysQueued() throws IOException {
		start(0, "{'type':'ZZZ'}", "{'type':'NOT','TXT':'next'}");
		dialog("next");
		// The unknown message remains in responses after the notice behind it has been handled.
		assertEquals(1, app.view.connection.responses.size());
		assertEquals("ZZZ", app.view.connection.responses.get(0).getType());
		app.await("title", this::atTitle);
	}

	@Test
	public void closedOrMissingServerKeepsRunning() throws IOException {
		start(0, "{'type':'ZZZ'}");
		app.await("link", () -> !app.view.connection.responses.isEmpty());
		// The server closes after the first link, so the new screen's connection fails. The screen
		// must still reach its title with the render thread alive.
		server.close();
		again(0);
		app.await("title", this::atTitle);
		assertTrue(GameView.renderThread.isAlive());
		assertFalse(app.activity.isFinishing());
	}
}
