/*
 * Wraps an LCDUI Graphics that the menu and map drawing code goes through; every method except
 * drawString passes straight to the Graphics.
 */
package renvitia;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Painter {

	
	Graphics graphics;
	
	//wraps Graphics; drawString applies the anchor itself and always draws top-left anchored
	public Painter(Graphics g) {
		graphics = g;
	}
	


	public final void drawImage(Image img, int x, int y, int anchor) {
		graphics.drawImage(img, x, y, anchor);
	}
	
	/**
	 * Anchor 0 means top-left. Offsets come from the current font, so setFont must come first;
	 * e.g. anchor 17 (HCENTER|TOP) with a 40-pixel string at x = 64 draws from x = 44. A BASELINE
	 * bit leaves y unchanged.
	 */
	public final void drawString(String str, int x, int y, int anchor) {
		if (anchor == 0)
			anchor = Graphics.TOP | Graphics.LEFT;
		
		int width = currentFont().stringWidth(str);
		int height = currentFont().getHeight();
		if ((anchor & Graphics.RIGHT) != 0)
			x -= width;
		else if ((anchor & Graphics.HCENTER) != 0)
			x -= width / 2;
		
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= height;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= height / 2;
				
		graphics.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void setColor(int c) {
		graphics.setColor(c);
	}
	
	public final void setFont(Font f) {
		graphics.setFont(f);
	}
	
	public final Font currentFont() {
		return graphics.getFont();
	}
	
	public final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public final void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public final int getFontHeight() {
		return graphics.getFont().getHeight();
	}
}
