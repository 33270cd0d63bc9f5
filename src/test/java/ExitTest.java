import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 14, in a JVM of its own: once the MIDlet is destroyed, nothing else can run in it. */
public class ExitTest {

	@Test
	public void exitOnTheMainMenuDestroysTheMidlet() {
		GMIDlet midlet = EmulatedPhone.atMainMenu();
		assertSame(midlet, MIDletBridge.getCurrentMIDlet());
		// Six presses of 8 bring the focus to the last item, the seventh, which 5 then chooses.
		for (int i = 0; i < 6; i++) {
			midlet.menu.keyPressed(Canvas.KEY_NUM8);
		}
		midlet.menu.keyPressed(Canvas.KEY_NUM5);
		// Once the MIDlet is destroyed, the emulator makes something else current.
		assertNotSame("the emulator's launcher takes over", midlet, MIDletBridge.getCurrentMIDlet());
	}
}
