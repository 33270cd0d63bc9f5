/*
 * Checks the menu canvas. Each test starts from atMainMenu, sets MenuCanvas.state directly where
 * it needs another screen, and sends keys to the canvas. Private fields are read by reflection,
 * and painted frames are checked by counting pure white or red pixels in horizontal bands. Since
 * the MIDlet and MenuCanvas.state are shared across tests, each test leaves the menu through its
 * own keys or through the next atMainMenu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Jobs 2, 3, 4, 9 (the saved record), 11, 12, 13 and 15 of the menu, and the rules they rest on. */
public class MenuTest {

	/**
	 * Paints one frame of the canvas on a new blank screen image and returns it for pixel counts.
	 */
	private static Image paint(MenuCanvas menu) {
		Image frame = EmulatedPhone.screen();
		menu.paint(frame.getGraphics());
		return frame;
	}

	/**
	 * The menu's Player is private; its state is compared with Player.STARTED.
	 */
	private static int playerState(MenuCanvas menu) {
		return ((Player) EmulatedPhone.field(menu, "player")).getState();
	}

	/**
	 * Entry 2 of mainMenuItems is the sound item, whose label toggles between Sound On and Sound
	 * Off.
	 */
	private static String soundItem(MenuCanvas menu) {
		return ((String[]) EmulatedPhone.field(menu, "mainMenuItems"))[2];
	}

	/**
	 * Counts pure white pixels across the full 360-pixel width, from row y down h rows.
	 */
	private static int whiteTextIn(Image frame, int y, int h) {
		return EmulatedPhone.count(frame, 0, y, 360, h, 0xffffff);
	}

	@Test
	public void theSoundPromptTurnsSoundOnOrOffAndGoesToTheIntro() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		MenuCanvas.state = MenuCanvas.STATE_SOUND;
		// In the sound prompt, # turns sound off and relabels the item; -6 turns it on and starts
		// the intro music. Both lead to the intro.
		menu.keyPressed(Canvas.KEY_POUND);
		assertFalse(menu.soundOn);
		assertEquals("Sound Off", soundItem(menu));
		assertEquals(MenuCanvas.STATE_INTRO, MenuCanvas.state);

		MenuCanvas.state = MenuCanvas.STATE_SOUND;
		menu.keyPressed(-6);
		assertTrue(menu.soundOn);
		assertEquals("the intro music plays", Player.STARTED, playerState(menu));
		assertEquals(MenuCanvas.STATE_INTRO, MenuCanvas.state);
	}

	@Test
	public void theStoryScrollsWithTwoAndEightAndFiveGoesToTheMenu() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		MenuCanvas.state = MenuCanvas.STATE_INTRO;
		// 5 on the intro opens the story, whose first line is drawn in the band from 120 to 140.
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals(MenuCanvas.STATE_STORY, MenuCanvas.state);
		int lines = ((String[]) EmulatedPhone.field(menu, "textLines")).length;
		assertTrue("the story shows", whiteTextIn(paint(menu), 120, 20) > 50);

		// At the first line, 2 leaves scrollIndex at 0.
		menu.keyPressed(Canvas.KEY_NUM2);
		assertEquals("no scrolling above the first line", 0, EmulatedPhone.field(menu, "scrollIndex"));
		// Three presses more than there are lines, to show that scrollIndex stops at lines - 1.
		for (int i = 0; i < lines + 3; i++) {
			menu.keyPressed(-2);
		}
		assertEquals("no scrolling past the last line", lines - 1, EmulatedPhone.field(menu, "scrollIndex"));
		assertTrue("the last line stands at the top", whiteTextIn(paint(menu), 120, 20) > 20);
		// With the last line at the top, the band from 200 to 300 holds no white.
		assertEquals("nothing below it", 0, whiteTextIn(paint(menu), 200, 100));
		// -1 scrolls up one line, and -5 then leaves for the main menu.
		menu.keyPressed(-1);
		assertEquals(lines - 2, EmulatedPhone.field(menu, "scrollIndex"));

		menu.keyPressed(-5);
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
	}

	@Test
	public void theMenuFocusMovesStopsAtTheEndsAndFiveOpensIt() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		// Red pixels in the band from 108 to 124 mark the focused first item.
		assertTrue("the first item is red", EmulatedPhone.count(paint(menu), 0, 108, 360, 16, 0xff0000) > 20);
		menu.keyPressed(-1);
		assertEquals(0, EmulatedPhone.field(menu, "menuIndex"));
		// Nine presses of 8 stop the focus at index 6, the seventh and last item.
		for (int i = 0; i < 9; i++) {
			menu.keyPressed(Canvas.KEY_NUM8);
		}
		assertEquals(6, EmulatedPhone.field(menu, "menuIndex"));
		Image frame = paint(menu);
		assertEquals("the first item is white again", 0, EmulatedPhone.count(frame, 0, 108, 360, 16, 0xff0000));
		// The red moves to the band at 258, 150 pixels lower, which is 6 items at 25 pixels each.
		assertTrue("the last item is red", EmulatedPhone.count(frame, 0, 258, 360, 16, 0xff0000) > 20);

		// Three presses of 2 from index 6 reach index 3, and 5 opens Top Score there.
		for (int i = 0; i < 3; i++) {
			menu.keyPressed(Canvas.KEY_NUM2);
		}
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals("Top Score opens", MenuCanvas.STATE_HIGH_SCORES, MenuCanvas.state);
	}

	@Test
	public void aSavedRecordIsReadIntoTheTopFiveAtStart() throws Exception {
		GMIDlet midlet = EmulatedPhone.atMainMenu();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Written with writeUTF, the form in which the record is read back: five names and five
		// scores with assorted punctuation between them, followed by an e-mail and a country.
		new DataOutputStream(bytes).writeUTF("Ann@90/Bob*70~Cy^50(Di)30!Ed#10%Ann&ann@mail.example$NZ+");
		// the game's own store, which its start made with the default record
		RecordStore store = RecordStore.openRecordStore(RecordStore.listRecordStores()[0], false);
		// Overwrites record 1 in the store.
		store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();

		// A new MenuCanvas reads the record while it is constructed, filling its top five and
		// GMIDlet's e-mail and country.
		MenuCanvas fresh = new MenuCanvas(midlet);
		assertArrayEquals(new String[] {"Ann", "Bob", "Cy", "Di", "Ed"}, fresh.playerNames);
		assertArrayEquals(new int[] {90, 70, 50, 30, 10}, fresh.highScores);
		assertEquals("ann@mail.example", GMIDlet.playerEmail);
		assertEquals("NZ", GMIDlet.playerCountry);

		MenuCanvas.state = MenuCanvas.STATE_HIGH_SCORES;
		Image table = paint(fresh);
		// The table is drawn in the band from 148 to 273.
		assertTrue("the scores are drawn", whiteTextIn(table, 148, 125) > 100);
		// # and a following paint leave the canvas on the main menu.
		fresh.keyPressed(Canvas.KEY_POUND);
		paint(fresh);
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
	}

	@Test
	public void instructionsShowAndPoundGoesBack() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		// 8 then 5 opens the second item, Instructions.
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals(MenuCanvas.STATE_INSTRUCTIONS, MenuCanvas.state);
		assertEquals("Use 2,4,6,8 on", ((String[]) EmulatedPhone.field(menu, "textLines"))[0]);
		assertTrue(whiteTextIn(paint(menu), 120, 200) > 200);
		menu.keyPressed(Canvas.KEY_POUND);
		paint(menu);
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
	}

	@Test
	public void aboutIsTheSixthItemAndFiveGoesBack() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		// Five presses of 8 reach index 5, the sixth item, which opens the credits; -5 goes back.
		for (int i = 0; i < 5; i++) {
			menu.keyPressed(Canvas.KEY_NUM8);
		}
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals(MenuCanvas.STATE_CREDITS, MenuCanvas.state);
		assertTrue(whiteTextIn(paint(menu), 120, 200) > 200);
		menu.keyPressed(-5);
		paint(menu);
		assertEquals(MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
	}

	@Test
	public void theSoundItemTogglesAndFourSixSetTheVolumeWithinZeroToFive() {
		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		MenuCanvas.state = MenuCanvas.STATE_SOUND;
		// # in the sound prompt turns sound off first, so 4 on the sound item (index 2) leaves the
		// volume at 5.
		menu.keyPressed(Canvas.KEY_POUND);
		MenuCanvas.state = MenuCanvas.STATE_MAIN_MENU;
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM4);
		assertEquals("no volume while sound is off", 5, EmulatedPhone.field(menu, "volumeLevel"));

		// 5 on the sound item turns sound on and starts the music.
		menu.keyPressed(Canvas.KEY_NUM5);
		assertTrue(menu.soundOn);
		assertEquals("Sound On", soundItem(menu));
		assertEquals(Player.STARTED, playerState(menu));
		// Seven presses of 4 take the volume from 5 down to 0 and stop there.
		for (int i = 0; i < 7; i++) {
			menu.keyPressed(Canvas.KEY_NUM4);
		}
		assertEquals(0, EmulatedPhone.field(menu, "volumeLevel"));
		for (int i = 0; i < 3; i++) {
			// Code -4 raises the volume like 6: three presses give 3, and four presses of 6 then
			// stop at 5.
			menu.keyPressed(-4);
		}
		assertEquals(3, EmulatedPhone.field(menu, "volumeLevel"));
		for (int i = 0; i < 4; i++) {
			menu.keyPressed(Canvas.KEY_NUM6);
		}
		assertEquals(5, EmulatedPhone.field(menu, "volumeLevel"));

		// -5 on the sound item turns sound off and stops the music.
		menu.keyPressed(-5);
		assertFalse(menu.soundOn);
		assertEquals("Sound Off", soundItem(menu));
		assertTrue(Player.STARTED != playerState(menu));
	}

	@Test
	public void aTouchOnAKeyBoxActsAsThatKeyAndShowsItPressedUntilRelease() {
		GMIDlet midlet = EmulatedPhone.atMainMenu();
		MenuCanvas menu = midlet.menu;
		// (180,200) lies above the keypad, so no key is held.
		menu.pointerPressed(180, 200);
		assertFalse("above the keypad nothing is pressed", midlet.keyHeld);

		// (225,465) is the 8 box. It moves the focus to index 1 and records 5 as the touched key.
		menu.pointerPressed(225, 465);
		assertEquals("the 8 box moves the focus down", 1, EmulatedPhone.field(menu, "menuIndex"));
		assertTrue(midlet.keyHeld);
		assertEquals(5, GMIDlet.touchedKey);
		// (135,465), the 2 box, does nothing while the first touch is still held.
		menu.pointerPressed(135, 465);
		assertEquals("a second touch is ignored while one is held", 1, EmulatedPhone.field(menu, "menuIndex"));

		menu.pointerReleased(225, 465);
		assertFalse(midlet.keyHeld);
		// Once the 8 box is released, the 2 box moves the focus back to 0 and records 4.
		menu.pointerPressed(135, 465);
		menu.pointerReleased(135, 465);
		assertEquals("the 2 box moves it back up", 0, EmulatedPhone.field(menu, "menuIndex"));
		assertEquals(4, GMIDlet.touchedKey);
	}
}
