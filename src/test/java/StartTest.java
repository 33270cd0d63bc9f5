/*
 * Starts the MIDlet on an emulated phone, repaints the menu on every loading pass to measure the
 * red loading bar, then checks that the sound prompt follows with white labels at both corners and
 * a black middle bar.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1, in a JVM of its own so that it sees the MIDlet start. */
public class StartTest {

	@Test
	public void theLoadingBarFillsThenTheSoundPromptShows() {
		GMIDlet midlet = EmulatedPhone.start();
		int first = -1;
		int widest = 0;
		while (MenuCanvas.state == MenuCanvas.STATE_LOADING) {
			Image frame = EmulatedPhone.screen();
			midlet.menu.paint(frame.getGraphics());
			int width = EmulatedPhone.count(frame, 130, 302, 101, 1, 0xff0000);
			// The -1 start value means only the first frame's width is kept.
			first = first < 0 ? width : first;
			widest = Math.max(widest, width);
		}
		// The bar must grow and reach at least 50 of the 101 columns sampled.
		assertTrue("the bar grows, " + first + " to " + widest, first < widest && widest >= 50);
		assertEquals(MenuCanvas.STATE_SOUND, MenuCanvas.state);
		Image prompt = EmulatedPhone.screen();
		midlet.menu.paint(prompt.getGraphics());
		assertTrue("Yes(*) on the left", EmulatedPhone.count(prompt, 0, 342, 90, 16, 0xffffff) > 20);
		assertTrue("No(#) on the right", EmulatedPhone.count(prompt, 270, 342, 90, 16, 0xffffff) > 20);
		assertEquals("the prompt's bar is black", 0, EmulatedPhone.count(prompt, 90, 340, 180, 20, 0xffffff));
	}
}
