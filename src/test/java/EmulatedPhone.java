import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts GMIDlet once in this test JVM, in MicroEmulator's headless host, and gives the tests a
 * screen to paint frames on. The emulator keeps ticking in the background, as on a phone.
 */
final class EmulatedPhone {

	static synchronized GMIDlet start() {
		if (GMIDlet.instance == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "360", "640",
					"GMIDlet"});
		}
		return GMIDlet.instance;
	}

	/** The MIDlet at its main menu, the focus on the first item, sound as it was left. */
	static GMIDlet atMainMenu() {
		GMIDlet midlet = start();
		awaitTrue("the sound prompt", () -> MenuCanvas.state != MenuCanvas.STATE_LOADING);
		MenuCanvas.state = MenuCanvas.STATE_MAIN_MENU;
		GMIDlet.state = 1;
		GMIDlet.display.setCurrent(midlet.menu);
		for (int i = 0; i < 7; i++) {
			midlet.menu.keyPressed('2');
		}
		return midlet;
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
			if ((pixels[i] & 0xffffff) == rgb) {
				n++;
			}
		}
		return n;
	}

	static void awaitTrue(String what, java.util.function.BooleanSupplier condition) {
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

	/** Reads a field the class keeps to itself; pass a Class for a static one. */
	static Object field(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner instanceof Class ? null : owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
