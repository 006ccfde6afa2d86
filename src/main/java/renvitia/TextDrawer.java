/*
 * Draws text with a bitmap font from font.png, laid out in 5 by 6 pixel cells, 32 per row. For
 * each character, drawText clips to one cell at the pen, draws the whole image shifted so the
 * glyph's cell lands there, and advances by the character's table width plus one pixel.
 * measureText sums the same advances, so drawAligned can right- or center-align.
 */
package renvitia;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextDrawer {
	private static Image fontImage = MainMenuCanvas.loadImage("/font.png");
	private static int[] charWidths = { 1, 1, 3, 5, 5, 5, 4, 1, 2, 2, 3, 3, 2, 3, 2,
			5, // space to '/'
			3, 3, 3, 3, 3, 3, 3, 3, 3, 3, // numbers 0-9
			1, 1, 3, 3, 3, 3, // other punctuation
			5, 4, 4, 3, 4, 3, 3, 3, 4, 1, 3, 4, 3, 5, 5, 4, 4, 4, 4, 4, 3, 4, 5, 5, 5, 5, 3, // '@' and A to Z
			2, 5, 2, 3, 3, 2, // '[' to '`'
			3, 3, 3, 3, 4, 3, 3, 3, 1, 2, 3, 1, 5, 3, 3, 3, 3, 2, 2, 2, 3, 3, 3, 3, 3, 3, // a to z
			3, 1, 3, 4, 5, // '{' to 127
			4, 4, 4, 4, 4, 4, // characters from 192 upward
			5, 4, 3, 3, 3, 3, 2, 2, 3, 3, 5, 4, 4, 4, 4, 4, 4, 5, 5, 4, 4, 4, 4, 4, 5, 4, 3, 3, 3, 3, 3, 3, 4, 3, 4, 4,
			4, 4, 2, 2, 3, 3, 4, 3, 3, 3, 4, 4, 3, 5, 5, 3, 3, 3, 3, 3, 3, 3 };

	/**
	 * 'A' (65) lands in row 65/32 - 1 = 1, giving y 6, and in column 1, giving x 5. Codes from 192
	 * are shifted down by 64 to follow the ASCII rows, so 192 gives y 18. Any other code keeps the
	 * cell at 0,0, which is the space.
	 */
	private static void glyphBounds(char c, int[] area) {
		int y = 0;
		int x = 0;
		if (c > 31 && c < 128) {
			y = ((c / 32) - 1) * 6;
			x = (c % 32) * 5;
		}
		if (c > 191) {
			y = (((c - 64) / 32) - 1) * 6;
			x = (c % 32) * 5;
		}
		area[0] = x;
		area[1] = y;
	}

	/**
	 * Only RIGHT, HCENTER and BOTTOM shift the pen. BOTTOM moves it up by the 6-pixel glyph
	 * height, and any other anchor draws from the top-left.
	 */
	protected static final void drawAligned(Painter g, String text, int x, int y, int align) {
		int width = measureText(text);
		if ((align & Graphics.RIGHT) != 0) {
			x = x - width;
		}
		if ((align & Graphics.BOTTOM) != 0) {
			y = y - 6;
		}
		if ((align & Graphics.HCENTER) != 0) {
			x = x - width / 2;
		}
		drawText(g, text, x, y);
	}

	protected static final void drawText(Painter g, String text, int x, int y) {
		int offX = x;
		final int[] glyphCoords = new int[2];
		if (fontImage == null) {
			return;
		}

		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			glyphBounds(c, glyphCoords);
			g.setClip(offX, y, 5, 6);
			g.drawImage(fontImage, offX - glyphCoords[0], y - glyphCoords[1], 0);
			char adjusted = c;
			// The width table starts at space, and high characters follow the 96 ASCII entries.
			// Any other character has no entry of its own and takes a space's width.
			if (adjusted >= 32 && adjusted < 128) {
				adjusted -= 32;
			} else if (adjusted >= 192 && adjusted < 256) {
				adjusted -= 96;
			} else {
				adjusted = 0;
			}
			offX += charWidths[adjusted] + 1;
		}
		// The clip is reset to the whole menu canvas, not to whatever clip the caller had before.
		g.setClip(0, 0, Kaiser.mMenu.getWidth(), Kaiser.mMenu.getHeight());
	}

	/**
	 * Each character adds its table width plus one pixel of spacing, so the result includes a
	 * trailing pixel; an empty string measures 0.
	 */
	public static final int measureText(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 32 && c < 128) {
				c -= 32;
			} else if (c >= 192 && c < 256) {
				c -= 96;
			} else {
				c = 0;
			}
			width += charWidths[c] + 1;
		}
		return width;
	}
}
