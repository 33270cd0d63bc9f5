/*
 * Tests the score form, the local top five and the global scorecard against an HttpServer running
 * in this JVM. The http.proxyHost and http.proxyPort properties send the game's HTTP connections
 * to it; it queues each request URI and answers with the current answer text. noServer points the
 * proxy at a port with no listener so that connections fail. scoreForm and command drive the form
 * as the end-of-game board does, and the queue shows whether a request went out.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Jobs 8, 9 and 10: the score form, the local top five and the global scorecard. The game's URLs
 * reach a small HTTP handler of the test's own through the JVM's proxy settings.
 */
public class ScoreTest {

	/**
	 * Bound to loopback on port 0, so the system chooses a free port.
	 */
	private static HttpServer server;
	/**
	 * Because requests arrive through a proxy, each one carries the full URL, which lets tests
	 * check the host as well as the query.
	 */
	private static final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	/**
	 * The handler reads this on the server's thread while tests set it on theirs, hence volatile.
	 */
	private static volatile String answer = "";

	@BeforeClass
	public static void startTheHandler() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// A length of 0 makes HttpServer use chunked encoding, so an empty answer still gets a
			// valid reply.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stopTheHandler() {
		server.stop(0);
	}

	@Before
	public void reachTheHandler() {
		// Reset before each test, because noServer changes the port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// Drops requests left over from earlier tests.
		requests.clear();
	}

	private static void noServer() throws IOException {
		// The try closes the socket right away, leaving the proxy port pointing at a port where
		// nothing listens.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** The score form as the end-of-game board opens it, over a known top five. */
	private static ScoreForm scoreForm(int score, String name, String email) {
		GMIDlet midlet = EmulatedPhone.atMainMenu();
		// Overwrites the menu's top five in place with known names and scores.
		System.arraycopy(new String[] {"A", "B", "C", "D", "E"}, 0, midlet.menu.playerNames, 0, 5);
		System.arraycopy(new int[] {90, 70, 50, 30, 10}, 0, midlet.menu.highScores, 0, 5);
		ScoreForm.score = score;
		MenuCanvas.state = MenuCanvas.STATE_END_OF_GAME;
		// # on the end-of-game board opens the score form, and the form's name (item 0) and e-mail
		// (item 1) fields are then filled.
		midlet.menu.keyPressed(Canvas.KEY_POUND);
		EmulatedPhone.settle();
		ScoreForm form = midlet.scoreForm;
		assertSame(form, GMIDlet.display.getCurrent());
		((TextField) form.get(0)).setString(name);
		((TextField) form.get(1)).setString(email);
		return form;
	}

	private static void command(ScoreForm form, String which) throws InterruptedException {
		// Fires the private Command as if it were chosen, waits up to 20 s for the form's worker
		// thread, then settles the screen change.
		form.commandAction((Command) EmulatedPhone.field(form, which), form);
		((Thread) EmulatedPhone.field(form, "worker")).join(20000);
		EmulatedPhone.settle();
	}

	@Test
	public void okSavesTheScoreSubmitsItPercentEncodedAndReturnsToTheMenu() throws Exception {
		// The name, e-mail and country are chosen with non-ASCII letters, &, +, @, spaces and an
		// apostrophe, to test the encoding.
		ScoreForm form = scoreForm(60, "Zoë & Co", "z+1@mail.example");
		GMIDlet.playerCountry = "Côte d'Ivoire";
		command(form, "okCommand");
		String request = requests.poll(20, TimeUnit.SECONDS);
		assertTrue(request, request.startsWith("http://scores.example/backend/scoresubmission.asp?game="));
		// UTF-8 percent-encoding is expected throughout, except that spaces in the name become _
		// while the space in the country becomes %20.
		assertTrue(request, request.endsWith(
				"&name=Zo%C3%AB_%26_Co&score=60&email=z%2B1%40mail.example&country=C%C3%B4te%20d%27Ivoire"));
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
		assertSame(GMIDlet.instance.menu, GMIDlet.display.getCurrent());

		MenuCanvas menu = GMIDlet.instance.menu;
		// 60 goes in between 70 and 50, at index 2; 10 drops off the end.
		assertArrayEquals("shifted down", new int[] {90, 70, 60, 50, 30}, menu.highScores);
		assertArrayEquals(new String[] {"A", "B", "Zoë & Co", "C", "D"}, menu.playerNames);
	}

	@Test
	public void aBlankNameOrEmailAsksForBothAndSubmitsNothing() throws Exception {
		ScoreForm form = scoreForm(60, "Ann", "");
		// The OK is tried once with a blank e-mail and once with a blank name.
		command(form, "okCommand");
		((TextField) form.get(0)).setString("");
		((TextField) form.get(1)).setString("ann@mail.example");
		command(form, "okCommand");
		// The form then holds the two fields plus one warning from each attempt; no request goes
		// out, and the top five keeps 50 at index 2.
		assertEquals(4, form.size());
		assertEquals("Please fill in name and e-mail\n", ((StringItem) form.get(2)).getText());
		assertEquals("Please fill in name and e-mail\n", ((StringItem) form.get(3)).getText());
		assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(50, GMIDlet.instance.menu.highScores[2]);
		assertSame(form, GMIDlet.display.getCurrent());
	}

	@Test
	public void cancelSavesLocallyWithoutARequestAndTheTopFiveOutlivesARestart() throws Exception {
		ScoreForm form = scoreForm(95, "Yves", "yves@mail.example");
		// Set after the form was filled, so the saved name and e-mail come from these statics.
		GMIDlet.playerName = "Zed";
		GMIDlet.playerEmail = "zed@mail.example";
		// Cancel sends no request but still saves the score and returns to the menu.
		command(form, "cancelCommand");
		assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
		assertSame(GMIDlet.instance.menu, GMIDlet.display.getCurrent());

		// With the statics cleared, loadRecord and a new MenuCanvas read back only what was saved,
		// as on a restart.
		GMIDlet.playerName = GMIDlet.playerEmail = "";
		ScoreForm.loadRecord();
		MenuCanvas restarted = new MenuCanvas(GMIDlet.instance);
		// 95 is now first, under Zed rather than the typed name; the e-mail comes back as well.
		assertArrayEquals(new int[] {95, 90, 70, 50, 30}, restarted.highScores);
		assertArrayEquals("under the player's known name, the fields left as they were",
				new String[] {"Zed", "A", "B", "C", "D"}, restarted.playerNames);
		assertEquals("zed@mail.example", GMIDlet.playerEmail);
	}

	@Test
	public void aFailedSubmitSaysConnectionFailedAndReturnsToTheMenu() throws Exception {
		// With the submit failing, the form keeps only the failure message, goes back to the menu,
		// and the score is saved at index 2 all the same.
		noServer();
		ScoreForm form = scoreForm(60, "Ann", "ann@mail.example");
		command(form, "okCommand");
		assertEquals(1, form.size());
		assertEquals("Connection Failed\n", ((StringItem) form.get(0)).getText());
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
		assertSame(GMIDlet.instance.menu, GMIDlet.display.getCurrent());
		assertEquals("saved all the same", 60, GMIDlet.instance.menu.highScores[2]);
	}

	private static HighScoreCanvas openTheScorecard() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		// Four presses of 8 reach index 4, the scorecard item.
		for (int i = 0; i < 4; i++) {
			menu.keyPressed(Canvas.KEY_NUM8);
		}
		menu.keyPressed(Canvas.KEY_NUM5);
		HighScoreCanvas scorecard = MenuCanvas.scorecardCanvas;
		// The helper waits for screenState to pass 1, which a finished download and a failed one
		// both reach in these tests.
		EmulatedPhone.awaitTrue("the download", () -> scorecard.screenState > 1);
		EmulatedPhone.settle();
		return scorecard;
	}

	@Test
	public void theScorecardDownloadsTheTopTenAndShowsEveryRow() throws Exception {
		// Rows are split by ~~, and a name ends at a comma. The second row has no comma, so its
		// name shows as ---, and each score is taken after the row's last -.
		answer = "1.Bo,UK-300~~2.GameStudio-250~~3.Ann_Lee,NZ-1-120~~{3";
		HighScoreCanvas scorecard = openTheScorecard();
		String request = requests.poll(20, TimeUnit.SECONDS);
		assertTrue(request, request.startsWith("http://www.gamestudio.example/backend/globalhighscore1.asp?game="));
		assertTrue(request, request.endsWith("&top=10"));
		assertSame(scorecard, GMIDlet.display.getCurrent());
		assertArrayEquals(new String[] {"Bo", "---", "Ann_Lee"}, (String[]) EmulatedPhone.field(scorecard, "playerNames"));
		assertArrayEquals("the score after the last '-'", new String[] {"300", "250", "120"},
				(String[]) EmulatedPhone.field(scorecard, "playerScores"));

		Image frame = EmulatedPhone.screen();
		scorecard.paint(frame.getGraphics());
		// More than 1000 pixels of the third row's colour appear in the band at 176. The band at
		// 191, one 15-pixel row further down, holds none of the fourth row's colour.
		assertTrue("the third row", EmulatedPhone.count(frame, 30, 176, 300, 13, 0x464646) > 1000);
		assertEquals("no fourth", 0, EmulatedPhone.count(frame, 30, 191, 300, 13, 0x282828));

		// A touch on the # box at (315,395) leaves the scorecard for the main menu.
		scorecard.pointerPressed(315, 395);
		scorecard.pointerReleased(315, 395);
		EmulatedPhone.settle();
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
		assertSame(GMIDlet.instance.menu, GMIDlet.display.getCurrent());
	}

	@Test
	public void aFailedDownloadReturnsToTheMenu() throws Exception {
		// With the download failing, the scorecard returns to the main menu.
		noServer();
		openTheScorecard();
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
		assertSame(GMIDlet.instance.menu, GMIDlet.display.getCurrent());
	}
}
