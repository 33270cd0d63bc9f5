import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A fixed-width bitmap font. The font file is one image row holding the printable characters 32
 * to 126 in cells of equal width and of the height given to load; other characters are skipped.
 */
final class BitmapFont {
	/**
	 * Cells are indexed by character code minus 32, so code 32 is cell 0 and code 126 is cell 94.
	 */
	private static final int FIRST_CHAR = 32;
	private static final int CHAR_COUNT = 95;
	private Image glyphs;
	private int cellWidth;
	private int cellHeight;

	private BitmapFont(Image glyphs, int cellHeight) {
		this.glyphs = glyphs;
		// Any remainder of the width is never drawn; for example, a 573-pixel image gives 6-pixel
		// cells, and its last 3 columns go unused.
		this.cellWidth = glyphs.getWidth() / CHAR_COUNT;
		this.cellHeight = cellHeight;
	}

	static BitmapFont load(String path, int height) throws IOException {
		return new BitmapFont(Image.createImage(path), height);
	}

	/**
	 * Draws the text with its top at y; the anchor's LEFT, HCENTER or RIGHT says where x lies.
	 */
	void draw(Graphics g, String text, int x, int y, int anchor) {
		// Every character takes a cell, even one that is skipped, so the alignment counts the full
		// length.
		int width = text.length() * cellWidth;
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		for (int i = 0; i < text.length(); i++) {
			// A character outside 32 to 126 leaves a blank cell, and the following characters keep
			// their places.
			int cell = text.charAt(i) - FIRST_CHAR;
			if (cell >= 0 && cell < CHAR_COUNT) {
				g.drawRegion(glyphs, cell * cellWidth, 0, cellWidth, cellHeight, Sprite.TRANS_NONE,
						x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
