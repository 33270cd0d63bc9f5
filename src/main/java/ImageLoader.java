import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads an image from the MIDlet's resources; a missing or unreadable file gives null.
 */
final class ImageLoader {

	/**
	 * Callers must check for null, because the failure is only printed.
	 */
	static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("cannot load " + path);
			return null;
		}
	}
}
