/*
 * Shows the current unit's land as a scrollable tile map, framed by header and footer art. The
 * constructor sizes the map from the unit's reserve and pastes one palace block on the west side
 * and one cathedral block on the east. It then passes unit counts to replaceTiles for cities,
 * castles and base tiles. keyPressed scrolls in 16-pixel steps clamped to the map, and the back
 * command returns to the menu screen passed in.
 */
package renvitia;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import app.milalia.Clamp;
import app.milalia.RandomSource;
import app.simulation.GameState2;

public class MapScreen extends BaseCanvas {
	private int[] baseTiles = { 0, 1, 2, 3, 4 };
	private int[] cityTiles = { 5 };
	private int[] castleTiles = { 6 };
	private int[] cathedralTiles = { 7, 8, 9, 10, 11, 12 };
	private int[] palaceTiles = { 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23 };
	TileMap layer;

	private int offsetX = 0;
	private int offsetY = 0;
	private MenuScreen game;

	public Image mapImage;

	public MapScreen(MenuScreen game) {
		this.game = game;

		System.gc();
		mapImage = MainMenuCanvas.loadImage("/map.png");
		System.gc();

		// The first size argument is reserve / 500 with a floor of 24: a reserve of 20000 gives
		// 40, and a reserve of 5000 gives 24.
		layer = new TileMap(this,
				Clamp.clamp((GameState2.currentUnit().reserve / 500), 24, Integer.MAX_VALUE), 6);
		loadLayer(true);
		loadLayer(false);

		layer.replaceTiles(GameState2.currentUnit().unitCounts[0], -1, cityTiles);
		layer.replaceTiles(GameState2.currentUnit().unitCounts[1], -1, castleTiles);
		layer.replaceTiles(-1, -1, baseTiles);

	}

	/**
	 * Reads 12 rows of 35 bytes from each file, each row being a 7 by 5 block of tile indices.
	 * unitCounts[2] (west, palace) or unitCounts[3] (east, cathedral) picks row count - 1, clamped
	 * to the row count: a count of 15 uses row 11, and a count of 0 pastes nothing. If reading
	 * fails, the rows keep their zero bytes.
	 */
	private void loadLayer(boolean west) {
		byte[][] cb = new byte[12][35];
		byte[][] pb = new byte[12][35];
		InputStream is = null;
		try {
			is = cb.getClass().getResourceAsStream("/cathedral.bin");
			for (int i = 0; i < 12; i++) {
				cb[i] = new byte[35];
				is.read(cb[i], 0, 35);
			}
			is.close();

			is = pb.getClass().getResourceAsStream("/palace.bin");
			for (int i = 0; i < 12; i++) {
				pb[i] = new byte[35];
				is.read(pb[i], 0, 35);
			}
		} catch (IOException ignored) {
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException ignored) {
			}
		}

		int num = GameState2.currentUnit().unitCounts[west ? 2 : 3];
		if (num == 0)
			return;
		num = Clamp.clamp(num, 0, west ? pb.length : cb.length);

		byte[] map = west ? pb[num - 1] : cb[num - 1];

		TileMap first = new TileMap(this, map, -1,
				west ? palaceTiles : cathedralTiles,
				7, 5);
		// West blocks start in the left half and east blocks in the right half. The upper bounds
		// subtract the block's 7 columns and 5 rows so that the pasted block fits in the map.
		int randX = RandomSource.shared.nextIntBetween(west ? 0 : layer.width / 2,
				west ? layer.width / 2 - 7 : layer.width - 7);
		int randY = RandomSource.shared.nextIntBetween(0, layer.height - 5);
		layer.paste(first, randX, randY);
	}

	public final void drawScreen(Painter g) {
		MainMenuCanvas.drawSprite(g, MainMenuCanvas.menuBackground, 0, 0,
				MainMenuCanvas.headerRect[0],
				MainMenuCanvas.headerRect[1], MainMenuCanvas.headerRect[2],
				MainMenuCanvas.headerRect[3]);

		MainMenuCanvas.drawSprite(g, MainMenuCanvas.menuBackground, 0, getHeight() - 16,
				MainMenuCanvas.footerRect[0],
				MainMenuCanvas.footerRect[1], MainMenuCanvas.footerRect[2],
				MainMenuCanvas.footerRect[3]);

		g.setFont(MainMenuCanvas.menuFont);
		g.setColor(0x000000);
		g.drawString(MainMenuCanvas.getString(270), getWidth() / 2, 2, 0x11);
		g.drawString(MainMenuCanvas.getString(30), getWidth() / 4 * 3,
				getHeight() - 12, 0x11);
		layer.draw(g);
	}

	public final void keyPressed(int keyCode) {
		// Back swaps the menu in but does not return, so the offsets are still clamped and the
		// screen is still repainted.
		if (keyCode == -20002) { // back command
			Kaiser.mMenu.setOverlay(game);
			Kaiser.mDisplay.setCurrent(Kaiser.mMenu);
		}
		switch (keyCode) {
			case -2:
			case '8':
				offsetY -= 16;
				break;
			case -1:
			case '2':
				offsetY += 16;
				break;
			case -3:
			case '4':
				offsetX += 16;
				break;
			case -4:
			case '6':
				offsetX -= 16;
				break;
		}
		// Offsets are never positive and never scroll past the far edge: with 24 columns of 16
		// pixels on a 240-pixel screen, offsetX stays within -144 to 0.
		offsetX = Clamp.clamp(offsetX, -layer.width * 16 + getWidth(), 0);
		offsetY = Clamp.clamp(offsetY, (-layer.height) * 16 + getHeight(), 0);

		repaint();
	}

	static final int getOffsetX(MapScreen screen) {
		return screen.offsetX;
	}

}
