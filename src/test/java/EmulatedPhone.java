import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GMIDlet once in this test JVM, in MicroEmulator's headless host, and gives the tests a
 * screen to paint frames on. The emulator keeps ticking in the background, as on a phone.
 */
final class EmulatedPhone {

	static synchronized GMIDlet start() {
		// Once an instance exists, the emulator is not started again, so every test in this JVM
		// shares one MIDlet and its static state.
		if (GMIDlet.instance == null) {
			// The 360 by 640 device matches the image made by screen(), so painted frames have the
			// real screen's size.
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "360", "640",
					"GMIDlet"});
		}
		return GMIDlet.instance;
	}

	/** The MIDlet at its main menu, the focus on the first item, sound as it was left. */
	static GMIDlet atMainMenu() {
		GMIDlet midlet = start();
		// Once loading is over, the state is forced to the main menu, which leaves the sound
		// prompt behind whatever it showed.
		awaitTrue("the sound prompt", () -> MenuCanvas.state != MenuCanvas.STATE_LOADING);
		MenuCanvas.state = MenuCanvas.STATE_MAIN_MENU;
		GMIDlet.state = 1;
		GMIDlet.display.setCurrent(midlet.menu);
		settle();
		// Seven presses of 2 bring the focus to the top from any of the menu's seven items.
		for (int i = 0; i < 7; i++) {
			midlet.menu.keyPressed('2');
		}
		return midlet;
	}

	/** A new game on the screen: Start Game on the main menu after the program's own reset. */
	static GameScreen inNewGame() {
		GMIDlet midlet = atMainMenu();
		// The reset comes first so that a game left by an earlier test does not carry over.
		GMIDlet.canvas.resetGame();
		midlet.menu.keyPressed('5');
		settle();
		return GMIDlet.canvas;
	}

	/**
	 * Waits until the emulator has handled every event queued so far, screen changes among them;
	 * twice, since a screen change queues the old screen's hideNotify as an event of its own.
	 */
	static void settle() {
		for (int round = 0; round < 2; round++) {
			final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
			// The latch is counted down only after the events queued before it have been handled.
			GMIDlet.display.callSerially(done::countDown);
			try {
				if (!done.await(20, java.util.concurrent.TimeUnit.SECONDS)) {
					throw new AssertionError("the emulator's events did not settle");
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Steps the game by painting frames, with the emulator's own frames held off meanwhile. */
	static void play(GameScreen game, int frames) {
		Image screen = screen();
		// Each paint advances the game by one frame.
		synchronized (game) {
			for (int i = 0; i < frames; i++) {
				game.paint(screen.getGraphics());
			}
		}
	}

	static Image screen() {
		return Image.createImage(360, 640);
	}

	/** Counts the pixels of the colour rgb in the box. */
	static int count(Image image, int x, int y, int w, int h, int rgb) {
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, x, y, w, h);
		int n = 0;
		for (int i = 0; i < pixels.length; i++) {
			// The alpha byte is masked off, so rgb is given as 0xRRGGBB.
			if ((pixels[i] & 0xffffff) == rgb) {
				n++;
			}
		}
		return n;
	}

	static void awaitTrue(String what, java.util.function.BooleanSupplier condition) {
		// The wait gives up after 20 seconds and polls every 10 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Reads a field the object's class keeps to itself. */
	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
