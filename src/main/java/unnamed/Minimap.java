package unnamed;

public final class Minimap {
	static Image minimapImage;
	static Image minimapLowerImage;
	private static ObjectList markers = new ObjectList();

	static Sprite playerMarker = new Sprite();
	// 扩缩

	static int minimapScale;
	static {

		playerMarker.spriteId = 255;

		playerMarker.kind = 1;
		minimapScale = 1;
	}

	public static int drawMinimap(Painter g) {

		if (Culler.isOptionOn( 64)) {
			int minimapWidth = TileMapRenderer.mapWidthTiles
					* minimapScale;
			int minimapHeight = TileMapRenderer.mapHeightTiles
					* minimapScale;
			int mapX = GameView.screenWidth
					- minimapWidth - 5;
			if (minimapImage != null) {
				g.drawImage( minimapImage, mapX, 2,
						0);
			}

			// Drawing the lower image reads minimapImage's height, so minimapImage must be built
			// whenever the lower one is.
			if (minimapLowerImage != null) {
				g.drawImage(
						 minimapLowerImage, mapX,
						2 + minimapImage.bitmap.getHeight(), 0);
			}

			g.setColor(0); /* 黑色 */

			// 边框

			g.drawRect(mapX - 2, 0, minimapWidth + 3,
					minimapHeight + 3);

			for (int it = 0; it < markers.size; it++) {

				((Sprite) markers.get( it)).draw(g, mapX,
						 minimapScale);

			}

			playerMarker.setTilePosition( Culler.player.posX,
					Culler.player.posY);

			playerMarker.draw( g, mapX, minimapScale);

			// The player name sits just below both map halves.
			int roleNameBaseline = 2 + (minimapImage != null ? minimapImage.bitmap.getHeight() : 0);
			if (minimapLowerImage != null) {
				roleNameBaseline += minimapLowerImage.bitmap.getHeight();
			}

			int NameX = GameView.screenWidth
					- ( TextMetrics.hintFont.stringWidth( Culler.playerName))
					- 10;
			int oldColor = g.getColor();
			g.setColor(0); /* 黑色 */
			g.drawTextAt( Culler.playerName, NameX + 1, roleNameBaseline + 1,
					0);

			g.setColor(-1); /* 白色 */

			g.drawTextAt( Culler.playerName, NameX, roleNameBaseline, 0);
			g.setColor( oldColor);

			Culler.drawHud( g, roleNameBaseline
					+  TextMetrics.hintFont.getHeight( ));

			return mapX;
		}

		return -1;
	}

	public static Sprite findMarker(long id) {
		if (markers.size > 0) {
			for (int it = -1; ++it < markers.size;) {
				Sprite role = (Sprite) markers.get( it);

				if (role.bits == id) {
					return role;
				}
			}
		}

		return null;
	}

	public static void rebuildImages() {

		int mapHeight = TileMapRenderer.mapHeightTiles;

		int mapWidth = TileMapRenderer.mapWidthTiles;

		// the map is built as two images, upper and lower half
		int chinkHeight = mapHeight >> 1;

		// The upper image holds the first mapHeight/2 rows; for odd heights the extra row lands in
		// the lower image.
		int[] pix = new int[mapWidth * chinkHeight];
		int y = 0;
		for (; y < chinkHeight; y++) {

			for (int it = 0; it < mapWidth; it++) {
				boolean isWalkable = Culler.isWalkable(it, y);

				if (isWalkable) {
					// Walkable tiles and blocked tiles get two different pixel colours, both with
					// the same alpha byte 0x6F.
					pix[mapWidth * y + it] = 0x6F99CCFF;
				} else {
					pix[mapWidth * y + it] = 0x6F000000;
				}
			}
		}

		minimapImage = null;

		minimapImage = Image.fromPixels(pix, mapWidth,
				mapHeight >> 1);

		// Images are built at one pixel per tile and then enlarged by minimapScale.
		minimapImage = new Image(BitmapUtil.scale(minimapImage.bitmap,
				minimapScale));

		int len = mapHeight - chinkHeight;

		int[] pix2 = new int[mapWidth * len];
		// y keeps running from the upper loop, so rows start at chinkHeight; subtracting
		// pix.length turns them into indices from 0.
		for (; y < mapHeight; y++) {

			for (int it = 0; it < mapWidth; it++) {

				boolean isWalkable = Culler.isWalkable( it, y);

				if (isWalkable) {

					pix2[mapWidth * y + it - pix.length] = 0x6F99CCFF;
				} else {

					pix2[mapWidth * y + it - pix.length] = 0x6F000000;
				}
			}
		}

		minimapLowerImage = null;

		minimapLowerImage = Image.fromPixels(pix2, mapWidth, len);

		minimapLowerImage = new Image(BitmapUtil.scale(
				minimapLowerImage.bitmap, minimapScale));

		// Markers are dropped on rebuild, so they must be added again for the new map.
		if (markers.size > 0) {
			markers.clear();
		}
	}

	public static void removeMarker(long id) {

		// Only the first marker with a matching id is removed.
		for (int it = 0, len = markers.size; it < len; it++) {
			Sprite role = (Sprite) markers.get( it);
			if (role.bits == id) {

				markers.removeAt(it);
				break;
			}
		}

	}

	public static void addMarker(Sprite role) {
		markers.add( role);
	}

}
