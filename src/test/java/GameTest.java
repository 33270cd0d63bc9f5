/*
 * Drives the running game in the emulator that EmulatedPhone starts once, so every test shares one
 * MIDlet and its static state and begins from inNewGame or atMainMenu rather than from what an
 * earlier test left. Key and pointer events go straight to GameScreen, frames are stepped with
 * EmulatedPhone.play, and private fields are read by reflection. Tests that count frames or
 * positions hold the game's monitor, which keeps the emulator's own frames out. Tests that drive
 * projectiles, boxes or mines by hand pause with # first. Game over and the pause menu instead
 * wait on the emulator's background ticks with awaitTrue and settle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

/** Jobs 5, 6, 7 and 16: play, the pause menu, game over, hide and show; and the rules of play. */
public class GameTest {

	/**
	 * Field.get returns the hero's int x boxed, hence the Integer cast.
	 */
	private static int heroX(GameScreen game) {
		return (Integer) EmulatedPhone.field(game.player, "x");
	}

	/**
	 * The game's score is private, so it is read by reflection.
	 */
	private static int score(GameScreen game) {
		return (Integer) EmulatedPhone.field(game, "score");
	}

	/** An enemy put in the first slot and shot down, played until it has fallen and scored. */
	private static void scoreAKill(GameScreen game) {
		// The lock keeps the emulator's own frames from running between placing the enemy and the
		// frames stepped below.
		synchronized (game) {
			// A fresh enemy replaces whatever was flying in slot 0, so the kill scored here is
			// this one.
			game.enemies[0] = new Enemy(game, 100, 150, 1, 0);
			// The loop ends once slot 0 is empty, meaning the enemy has fallen and been removed.
			// The 200-frame bound turns a stuck enemy into a failed assertion rather than a hang.
			for (int i = 0; i < 200 && game.enemies[0] != null; i++) {
				// Hp is forced to 0 before every frame, so each stepped frame sees the enemy as
				// shot down.
				Enemy.setHp(game.enemies[0], 0);
				EmulatedPhone.play(game, 1);
			}
		}
	}

	/**
	 * Each call draws on a new blank 360 by 640 image, so tests that only need a Graphics leave no
	 * trace they later read.
	 */
	private static Graphics graphics() {
		return EmulatedPhone.screen().getGraphics();
	}

	@Test
	public void theGameRunsTheHeroMovesFiresAndEnemiesFly() {
		GameScreen game = EmulatedPhone.inNewGame();
		// This is read before taking the lock, so the emulator's ticks may add frames afterwards;
		// that is why the check below uses >=.
		int start = GameScreen.getFrame(game);
		// Holding the lock means the hero moves only during the frames painted here.
		synchronized (game) {
			int x = heroX(game);
			game.keyPressed(Canvas.KEY_NUM6);
			EmulatedPhone.play(game, 1);
			// One frame with 6 held moves the hero 5 to the right.
			assertEquals(x + 5, heroX(game));
			game.keyReleased(Canvas.KEY_NUM6);
			// Forty frames after the release leave x where it was.
			EmulatedPhone.play(game, 40);
			assertEquals("release stops the hero", x + 5, heroX(game));
		}
		// This block painted 1 + 40 = 41 frames, and the emulator's own ticks can only add to
		// that.
		assertTrue("frames advance", GameScreen.getFrame(game) >= start + 41);
		// Any non-null slot in effects counts as a shot, although no fire key was ever pressed.
		Object[] effects = (Object[]) EmulatedPhone.field(game, "effects");
		boolean shot = false;
		for (int i = 0; i < effects.length; i++) {
			shot |= effects[i] != null;
		}
		assertTrue("the hero fires on its own", shot);
		assertNotNull("an enemy flies in", game.enemies[0]);

		// A fresh frame is painted under the lock so the bars are drawn in the state just checked.
		Image frame = EmulatedPhone.screen();
		synchronized (game) {
			game.paint(frame.getGraphics());
		}
		// rain streaks may cross the bars
		assertTrue("health bar", EmulatedPhone.count(frame, 83, 8, 40, 7, 0xff0000) > 150);
		// The 40 by 7 box holds 280 pixels, and more than 150 must be pure green, which leaves
		// room for rain streaks.
		assertTrue("fuel bar", EmulatedPhone.count(frame, 166, 8, 40, 7, 0x00ff00) > 150);
	}

	@Test
	public void theHeroStaysWithinItsBounds() {
		GameScreen game = EmulatedPhone.inNewGame();
		synchronized (game) {
			// Game-action codes -3 and -1 are held together for 60 frames, pushing the hero into
			// its left and top limits: x stops at 200 and y at 80 to 84.
			game.keyPressed(-3);
			game.keyPressed(-1);
			EmulatedPhone.play(game, 60);
			assertEquals(200, heroX(game));
			assertTrue(Hero.getPosY(game.player) >= 80 && Hero.getPosY(game.player) < 85);
			// Codes -4 and -2 then push it for 100 frames against the right and bottom limits,
			// just under 360 and 280.
			game.keyPressed(-4);
			game.keyPressed(-2);
			EmulatedPhone.play(game, 100);
			assertTrue(heroX(game) > 355 && heroX(game) <= 360);
			assertTrue(Hero.getPosY(game.player) > 275 && Hero.getPosY(game.player) <= 280);
			// Both keys are released so they are not still held in the shared game when the next
			// test starts.
			game.keyReleased(-4);
			game.keyReleased(-2);
		}
	}

	@Test
	public void zeroCyclesTheWeaponsAndATimedWeaponFallsBackToOne() {
		GameScreen game = EmulatedPhone.inNewGame();
		synchronized (game) {
			// Starting from weapon 1, each 0 press steps up one weapon: 2, 3, 4, 5.
			for (int weapon = 2; weapon <= 5; weapon++) {
				game.keyPressed(Canvas.KEY_NUM0);
				assertEquals(weapon, Hero.getWeaponState(game.player));
			}
			// A press on weapon 5 wraps round to 1.
			game.keyPressed(Canvas.KEY_NUM0);
			assertEquals(1, Hero.getWeaponState(game.player));

			// With timer3 at 3, two presses select weapon 3. It survives two frames and falls back
			// to 1 on the third, when the timer reaches 0.
			Hero.setTimer3(game.player, 3);
			game.keyPressed(Canvas.KEY_NUM0);
			game.keyPressed(Canvas.KEY_NUM0);
			EmulatedPhone.play(game, 2);
			assertEquals(3, Hero.getWeaponState(game.player));
			EmulatedPhone.play(game, 1);
			assertEquals(0, Hero.getTimer3(game.player));
			assertEquals(1, Hero.getWeaponState(game.player));
		}
	}

	@Test
	public void aHitTakesOneOrTheWeaponNumberAndAKillScoresTenOrTwenty() {
		GameScreen game = EmulatedPhone.inNewGame();
		// Pausing stops the emulator's frames, so only the projectiles driven by hand act on the
		// enemy.
		game.keyPressed(Canvas.KEY_POUND);
		assertTrue(game.paused);
		Enemy[] enemies = game.enemies;
		enemies[0] = new Enemy(game, 100, 150, 0, 0);
		// A weapon-1 projectile fired from the enemy's own spot hits in one step, taking hp from 5
		// to 4.
		new Projectile(game, 100, 150, 1, 0).drawAndMove(graphics());
		assertEquals("a bullet takes 1", 4, Enemy.getHp(enemies[0]));
		Hero.setWeaponState(game.player, 3);
		// With weapon 3 selected, a weapon-3 shot takes 3, so hp goes from 4 to 1.
		new Projectile(game, 100, 150, 3, 0).drawAndMove(graphics());
		assertEquals("weapon 3 takes 3", 1, Enemy.getHp(enemies[0]));

		Enemy balloon = enemies[0];
		Enemy.setHp(balloon, 0);
		// A second enemy of another type is put in slot 5 off the left edge, also at 0 hp, so both
		// kills score during the same run.
		enemies[5] = new Enemy(game, -20, 150, 2, 5);
		Enemy.setHp(enemies[5], 0);
		Hero.setWeaponState(game.player, 1);
		// A second # resumes the game.
		game.keyPressed(Canvas.KEY_POUND);
		synchronized (game) {
			// The loop runs until slot 0 no longer holds the balloon and slot 5 is empty. Slots 1
			// to 4 are cleared each frame, so newly spawned enemies cannot add kills of their own.
			for (int i = 0; i < 200 && (enemies[0] == balloon || enemies[5] != null); i++) {
				enemies[1] = enemies[2] = enemies[3] = enemies[4] = null;
				EmulatedPhone.play(game, 1);
			}
			assertTrue("the enemy blew up and fell", enemies[0] != balloon);
			assertNull("the truck blew up", enemies[5]);
			// The two kills together make 30, one worth 10 and the other 20.
			assertEquals(30, score(game));
		}
	}

	@Test
	public void aTruckBulletHurtsTheHeroOnlyWhereItHits() {
		GameScreen game = EmulatedPhone.inNewGame();
		game.keyPressed(Canvas.KEY_POUND);
		assertTrue(game.paused);
		int y = Hero.getPosY(game.player);
		// A type-4 projectile aimed 100 above the hero misses; the next one, 6 below the hero's y,
		// hits and takes 100 to 97.
		new Projectile(game, heroX(game) - 5, y - 100, 1, 4).drawAndMove(graphics());
		assertEquals("a miss", 100, Hero.getHealth(game.player));
		new Projectile(game, heroX(game) - 5, y + 6, 1, 4).drawAndMove(graphics());
		assertEquals("a hit takes 3", 97, Hero.getHealth(game.player));
	}

	@Test
	public void boxesAddWeaponTimeOrHealthAndFuelUpToOneHundred() {
		GameScreen game = EmulatedPhone.inNewGame();
		// The game is paused, so the hero moves only when it is drawn by hand below, one step per
		// draw while a key is held.
		game.keyPressed(Canvas.KEY_POUND);
		Hero hero = game.player;
		// The hero is walked left until x is 200 or less, then down until y is at least 150.
		while (heroX(game) > 200) {
			game.keyPressed(-3);
			hero.draw(graphics());
		}
		game.keyReleased(-3);
		while (Hero.getPosY(hero) < 150) {
			game.keyPressed(-2);
			hero.draw(graphics());
		}
		game.keyReleased(-2);

		int timer = Hero.getTimer4(hero);
		// A type-4 box adds 150 to timer4.
		drop(game, new FallingItem(game, 4));
		assertEquals(timer + 150, Hero.getTimer4(hero));

		// From 50 health, a type-7 box gives 90 (+40); a type-8 box from 90 stops at 100.
		Hero.setHealth(hero, 50);
		drop(game, new FallingItem(game, 7));
		assertEquals(90, Hero.getHealth(hero));
		drop(game, new FallingItem(game, 8));
		assertEquals("capped", 100, Hero.getHealth(hero));

		// Once the hero is at x 300 or beyond, the fuel boxes below are checked against the boat:
		// from 70 a type-6 box reaches 100, while a type-2 box leaves 20 unchanged.
		while (heroX(game) < 300) {
			game.keyPressed(-4);
			hero.draw(graphics());
		}
		game.keyReleased(-4);
		PlayerSprite.setFuel(game.boat, 70);
		drop(game, new FallingItem(game, 6));
		assertEquals("the box falls on to the boat", 100, PlayerSprite.getFuel(game.boat));
		PlayerSprite.setFuel(game.boat, 20);
		drop(game, new FallingItem(game, 2));
		assertEquals("a weapon box gives no fuel", 20, PlayerSprite.getFuel(game.boat));
	}

	/**
	 * Draws the box until isFinished reports non-zero, for at most 200 frames.
	 */
	private static void drop(GameScreen game, FallingItem box) {
		for (int i = 0; i < 200 && FallingItem.isFinished(box) == 0; i++) {
			box.draw(graphics());
		}
	}

	@Test
	public void aMineCostsFiveFuelUnlessTheBoatJumps() {
		GameScreen game = EmulatedPhone.inNewGame();
		game.keyPressed(Canvas.KEY_POUND);
		// Placed at x -20 on the water line, this is the mine of the test's name. State -2 lasts
		// while it travels; it ends in 0 on a hit, costing 5 fuel (100 to 95) and starting the
		// blast.
		MachineGunFire mine = new MachineGunFire(game, -20, GameScreen.getWaterY(game), 5, 2);
		while (MachineGunFire.getState(mine) == -2) {
			mine.drawAndMove(graphics());
		}
		assertEquals("hit", 0, MachineGunFire.getState(mine));
		assertEquals(95, PlayerSprite.getFuel(game.boat));
		assertTrue("the blast starts", GameScreen.isBlasting(game));

		// 5 raises the boat, so the next object passes with state -1 and leaves fuel at 95.
		game.keyPressed(Canvas.KEY_NUM5);
		assertTrue(PlayerSprite.isRaised(game.boat));
		MachineGunFire can = new MachineGunFire(game, -20, GameScreen.getWaterY(game), 4, 1);
		while (MachineGunFire.getState(can) == -2) {
			can.drawAndMove(graphics());
		}
		assertEquals("it passed", -1, MachineGunFire.getState(can));
		assertEquals(95, PlayerSprite.getFuel(game.boat));
	}

	@Test
	public void theBoatJumpsForEightFrames() {
		GameScreen game = EmulatedPhone.inNewGame();
		synchronized (game) {
			// Three frames run before the jump. After -5 the boat stays raised through 8 frames
			// and is down after the 9th.
			EmulatedPhone.play(game, 3);
			game.keyPressed(-5);
			assertTrue(PlayerSprite.isRaised(game.boat));
			EmulatedPhone.play(game, 8);
			assertTrue(PlayerSprite.isRaised(game.boat));
			EmulatedPhone.play(game, 1);
			assertFalse(PlayerSprite.isRaised(game.boat));
		}
	}

	@Test
	public void poundPausesAndResumes() {
		GameScreen game = EmulatedPhone.inNewGame();
		// While paused, painting 5 frames leaves the counter unchanged. After -7 resumes the game,
		// the same 5 frames add exactly 5, since the lock keeps the emulator's frames out.
		game.keyPressed(Canvas.KEY_POUND);
		synchronized (game) {
			int frame = GameScreen.getFrame(game);
			EmulatedPhone.play(game, 5);
			assertEquals(frame, GameScreen.getFrame(game));
			game.keyPressed(-7);
			EmulatedPhone.play(game, 5);
			assertEquals(frame + 5, GameScreen.getFrame(game));
		}
	}

	@Test
	public void noFuelLeftEndsTheGameOnTheBoardWithItsScore() {
		GameScreen game = EmulatedPhone.inNewGame();
		GMIDlet midlet = game.midlet;
		synchronized (game) {
			// State 2 is play. Health is held at 100 so that only fuel can end the game, and fuel
			// is capped at 5 each frame, so it runs out within the 400-frame bound.
			for (int i = 0; i < 400 && GMIDlet.state == 2; i++) {
				Hero.setHealth(game.player, 100);
				PlayerSprite.setFuel(game.boat, Math.min(5, PlayerSprite.getFuel(game.boat)));
				EmulatedPhone.play(game, 1);
			}
		}
		// The end of the game returns the MIDlet to state 1 with the end-of-game board.
		assertEquals(1, GMIDlet.state);
		assertEquals(MenuCanvas.STATE_END_OF_GAME, MenuCanvas.state);
		// The switch to the board is a queued event, so settle comes before isShown.
		EmulatedPhone.settle();
		assertTrue("the board", midlet.menu.isShown());
		assertEquals("the game is reset", 100, PlayerSprite.getFuel(game.boat));
		// # on the board opens the score form.
		midlet.menu.keyPressed(Canvas.KEY_POUND);
		EmulatedPhone.settle();
		assertTrue(GMIDlet.display.getCurrent() instanceof ScoreForm);
	}

	@Test
	public void noHealthLeftEndsTheGameAndTheBoardKeepsItsScore() {
		GameScreen game = EmulatedPhone.inNewGame();
		GMIDlet midlet = game.midlet;
		scoreAKill(game);
		int scored = score(game);
		assertTrue(scored >= 10);
		// Set without the lock, so the emulator's own ticks end the game, and the test waits for
		// the board.
		Hero.setHealth(game.player, 0);
		EmulatedPhone.awaitTrue("the board", () -> MenuCanvas.state == MenuCanvas.STATE_END_OF_GAME);
		EmulatedPhone.settle();
		assertEquals(1, GMIDlet.state);
		assertTrue(midlet.menu.isShown());
		// One more frame is painted after game over. ScoreForm.score must still hold the game's
		// score, while the reset game's own score is back at 0.
		EmulatedPhone.play(game, 1);
		assertTrue("the board keeps the game's score past a late frame", ScoreForm.score >= scored);
		assertEquals("the game is reset", 0, score(game));
		midlet.menu.keyPressed(Canvas.KEY_NUM5);
		EmulatedPhone.settle();
		assertTrue(GMIDlet.display.getCurrent() instanceof ScoreForm);
	}

	@Test
	public void starOpensThePauseMenuWhereContinueResumesAndNewGameStartsAgain() {
		GameScreen game = EmulatedPhone.inNewGame();
		MenuCanvas menu = game.midlet.menu;
		scoreAKill(game);
		// * switches to the pause menu state at once; the screen change arrives later, which is
		// why the test waits for it.
		game.keyPressed(Canvas.KEY_STAR);
		assertEquals(MenuCanvas.STATE_PAUSE_MENU, MenuCanvas.state);
		EmulatedPhone.awaitTrue("the pause menu", () -> menu.isShown());
		int frame = GameScreen.getFrame(game);
		// No frame advances over 200 ms while the menu is shown.
		sleep(200);
		assertEquals("the game waits", frame, GameScreen.getFrame(game));

		// 5 on the first item continues the game. More than 2 new frames show it running again,
		// with its score kept.
		menu.keyPressed(Canvas.KEY_NUM5);
		EmulatedPhone.awaitTrue("the game again", () -> game.isShown());
		EmulatedPhone.awaitTrue("the game running", () -> GameScreen.getFrame(game) > frame + 2);
		assertTrue("with its score", score(game) >= 10);

		// Code -6 also opens the pause menu.
		game.keyPressed(-6);
		EmulatedPhone.awaitTrue("the pause menu", () -> menu.isShown());
		// Health is lowered to 40 so that the new game's reset back to 100 shows.
		Hero.setHealth(game.player, 40);
		// 8 then 5 chooses the second item, New Game, which resets score, health and fuel and
		// unpauses.
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		EmulatedPhone.awaitTrue("the new game", () -> game.isShown());
		assertEquals(0, score(game));
		assertEquals(100, Hero.getHealth(game.player));
		assertEquals(100, PlayerSprite.getFuel(game.boat));
		assertFalse(game.paused);

		game.keyPressed(Canvas.KEY_STAR);
		EmulatedPhone.awaitTrue("the pause menu", () -> menu.isShown());
		// The third item leads to the main menu; the two presses of 2 move the focus back up.
		menu.keyPressed(Canvas.KEY_NUM8);
		menu.keyPressed(Canvas.KEY_NUM5);
		assertEquals("Main Menu", MenuCanvas.STATE_MAIN_MENU, MenuCanvas.state);
		menu.keyPressed(Canvas.KEY_NUM2);
		menu.keyPressed(Canvas.KEY_NUM2);
	}

	@Test
	public void aHiddenGamePausesAndComesBackButAChosenPauseStays() {
		GameScreen game = EmulatedPhone.inNewGame();
		Form cover = new Form("call");
		// Covering the game with another screen pauses it, and showing it again resumes the
		// frames.
		GMIDlet.display.setCurrent(cover);
		EmulatedPhone.awaitTrue("the game hidden", () -> game.paused);
		int frame = GameScreen.getFrame(game);
		sleep(200);
		assertEquals(frame, GameScreen.getFrame(game));
		GMIDlet.display.setCurrent(game);
		EmulatedPhone.awaitTrue("the game back and running", () -> GameScreen.getFrame(game) > frame + 2);

		// A pause chosen with # is not undone when the game is covered and shown again.
		game.keyPressed(Canvas.KEY_POUND);
		GMIDlet.display.setCurrent(cover);
		EmulatedPhone.awaitTrue("the cover", () -> cover.isShown());
		GMIDlet.display.setCurrent(game);
		EmulatedPhone.awaitTrue("the game back", () -> game.isShown());
		sleep(200);
		assertTrue("the player's pause stays", game.paused);
		assertSame(game, GMIDlet.display.getCurrent());

		MenuCanvas menu = EmulatedPhone.atMainMenu().menu;
		// In the sound prompt, * turns sound on here, so the menu music is playing before the
		// cover.
		MenuCanvas.state = MenuCanvas.STATE_SOUND;
		menu.keyPressed(Canvas.KEY_STAR);
		MenuCanvas.state = MenuCanvas.STATE_MAIN_MENU;
		Player music = (Player) EmulatedPhone.field(menu, "player");
		assertEquals(Player.STARTED, music.getState());
		// Covering the menu stops its music, and showing the menu again restarts it.
		GMIDlet.display.setCurrent(cover);
		EmulatedPhone.settle();
		assertTrue("the menu music stops", music.getState() != Player.STARTED);
		GMIDlet.display.setCurrent(menu);
		EmulatedPhone.settle();
		assertEquals("and plays again", Player.STARTED, music.getState());
	}

	@Test
	public void aTouchOnTheKeypadActsOnTheGame() {
		GameScreen game = EmulatedPhone.inNewGame();
		GMIDlet midlet = game.midlet;
		// The touch at (36,535) lands on the 0 box: it selects weapon 2, marks a key as held, and
		// records 7 as the touched key; releasing clears the hold.
		game.pointerPressed(36, 535);
		assertEquals("the 0 box selects the next weapon", 2, Hero.getWeaponState(game.player));
		assertTrue(midlet.keyHeld);
		assertEquals(7, GMIDlet.touchedKey);
		game.pointerReleased(36, 535);
		assertFalse(midlet.keyHeld);
		// (315,395) is the # box, which pauses the game.
		game.pointerPressed(315, 395);
		game.pointerReleased(315, 395);
		assertTrue("the # box pauses", game.paused);
	}

	/**
	 * An interrupt during the wait becomes an AssertionError, so the test fails instead of
	 * carrying on.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
