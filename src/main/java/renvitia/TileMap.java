package renvitia;

import app.milalia.RandomSource;

/**
 * Grid of tile indexes stored row-major, at index x + y * width; a negative tile is not drawn.
 */
class TileMap {
	private final MapScreen owner;
	public TileMap(MapScreen owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
		tiles = new int[width * height];

		fill(-1);
	}

	
	// builds the tiles from data indexes (shifted by offset) into colors; -1 means no tile
	public TileMap(MapScreen owner, byte[] data, int offset, int[] colors, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
		tiles = new int[width * height];
		
		for (int i = 0; i < tiles.length; ++i) {
			// A shifted index of -1 marks an empty cell; any other value must be a valid index
			// into colors.
			if (data[i] + offset == -1) {
				tiles[i] = -1;
			} else {
				tiles[i] = colors[data[i] + offset];
			}
		}
	}
	
	public final void fill(int tile) {
		for (int i = 0; i < tiles.length; i++)
			tiles[i] = tile;
	}

	/**
	 * Replaces count randomly chosen cells that hold oldTile; a negative count means all of them.
	 */
	public final void replaceTiles(int count, int oldTile, int[] newTiles) {
		
		int[] indexes = new int[tiles.length];
		int len = 0;
		for (int i = 0; i < tiles.length; i++)
			if (tiles[i] == oldTile) {
				indexes[len] =  i; 
				len++;
			}
		
		if (count < 0)
			count = len;
		
		for (int i = 0; i < count; i++) {
			int n;
			do {
				// Picks from the len entries filled in; the loop retries until it hits a cell still
				// holding oldTile, so count must not exceed len.
				n = indexes[RandomSource.shared.nextIntBetween(0, len - 1)];
			} while (tiles[n] != oldTile);
			tiles[n] = newTiles[RandomSource.shared.nextIntBetween(0, newTiles.length - 1)];
		}
	}
	
	public final void draw(Painter p) {
		
		// Columns are 16 pixels wide; a negative scroll offset moves the first visible column
		// right.
		int left = -MapScreen.getOffsetX(owner) / 16;
		int right = left + 1 + owner.getWidth() / 16;

		if (left < 0) left = 0;
		if (right > width) right = width;
		
		int srcX = 0;
		int srcY = 0;
		
		final int mapOffsetX = MapScreen.getOffsetX(owner);
		final int mapOffsetY = 16;
		
		//only draw actual map
		for (int i = left; i < right; i++) {
			for (int j = 0; j < height; j++) {				
				
				int tileIndex = tiles[i + j * width];
				
				//this means, NO tile will be drawn
				if (tileIndex < 0) continue;
				
				// The tile sheet has two 16-pixel columns of 12 tiles each; tile 13 comes from x
				// 16, y 16.
				if (tileIndex >= 12) {
					srcX = 16;
					srcY = 16 * (tileIndex - 12);
				} else {
					srcX = 0;
					srcY = 16 * tileIndex;
				}
				
				MainMenuCanvas.drawSprite(p, owner.mapImage, i * 16 + mapOffsetX, j * 16 + mapOffsetY, 
						srcX, srcY, 16, 16);
				
			}
		}
	}


	/**
	 * Clips only at the right and bottom edges; a negative offset would write outside the grid.
	 */
	public final void paste(TileMap stamp, int oX, int oY) {

		for (int i = 0; i < stamp.width; i++) {
			if (i + oX < width) {
				for (int j = 0; j < stamp.height; j++) {
					if (j + oY < height)
						tiles[i + oX + (j + oY) * width] = stamp.tiles[i + j * stamp.width];
				}
			}
		}
	}

	public int width;
	public int height; 

	public int[] tiles;
}
