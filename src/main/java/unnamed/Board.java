package unnamed;

/**
 * Battle scene state: participants by column and row, their waypoints around the world origin,
 * the command phase, and the floating texts and pop-up numbers of a round.
 */
public final class Board {
	/** Columns per battle row. */
	static final int COLUMNS = 5;
	/** Rows: 0 and 1 stand on the left, 2 and 3 on the right. */
	static final int ROWS = 4;

	/** [col][facing][k][2] offsets from the origin: k 0 home, 1 attacker stand, 2 guard. */
	public static int[][][][] waypoints;
	public static int originX;
	public static int originY;
	/** Participants, [col][facing]. */
	public static GameUnit[][] tiles = new GameUnit[COLUMNS][ROWS];
	/** 0 while the player's own command is chosen, else the pet's. */
	public static int mode;
	/** Phase 1 is command input; subPhase 4 is choosing a target. */
	public static int phase;
	public static int subPhase;
	/** True while the battle is shown. */
	public static boolean tilesHidden;
	public static Image defaultFrame;

	private static final int TEXT_SLOTS = 8;
	private static final String[] texts = new String[TEXT_SLOTS];
	/** Per text: world x, world y, delay ticks, remaining ticks. */
	private static final int[][] textState = new int[TEXT_SLOTS][4];
	private static int textIndex;

	/**
	 * Starts a battle scene at the current camera: origin, waypoints from the screen size, empty
	 * tiles, command phase.
	 */
	public static void begin() {
		originX = TileMapRenderer.cameraX;
		originY = TileMapRenderer.cameraY;
		int w = GameView.screenWidth;
		int h = GameView.screenHeight;
		waypoints = new int[COLUMNS][ROWS][3][2];
		for (int col = 0; col < COLUMNS; col++) {
			int y = h * 3 / 10 + col * h / 9;
			for (int row = 0; row < ROWS; row++) {
				int x;
				int dir;
				switch (row) {
				case 0:
					x = w * 15 / 100;
					dir = 1;
					break;
				case 1:
					x = w * 30 / 100;
					dir = 1;
					break;
				case 2:
					x = w * 70 / 100;
					dir = -1;
					break;
				default:
					x = w * 85 / 100;
					dir = -1;
					break;
				}
				int[][] p = waypoints[col][row];
				p[0][0] = x;
				p[0][1] = y;
				// an attacker stands just in front of this unit, a guard between it and the foe
				p[1][0] = x + dir * 40;
				p[1][1] = y;
				p[2][0] = x + dir * 24;
				p[2][1] = y;
			}
		}
		tiles = new GameUnit[COLUMNS][ROWS];
		for (int i = 0; i < TEXT_SLOTS; i++)
			textState[i][3] = 0;
		mode = 0;
		phase = 1;
		subPhase = 0;
		tilesHidden = true;
	}

	/**
	 * Sound or visual cue; there is no sound code, so nothing happens.
	 */
	public static void spawnEffect(int x, int y, int id, int kind) {
	}

	/**
	 * Tutorial prompt; not shown.
	 */
	public static void showPhase(int a, int b) {
	}

	/**
	 * Starts a floating text at world x, y that shows after d ticks (negative d counts as 0) for
	 * about 10 ticks.
	 */
	public static void drawText(int x, int y, String s, int d) {
		int i = textIndex;
		textIndex = (textIndex + 1) % TEXT_SLOTS;
		texts[i] = s;
		textState[i][0] = x;
		textState[i][1] = y;
		textState[i][2] = d < 0 ? -d : d;
		textState[i][3] = 10;
	}

	/**
	 * Draws the floating texts that are due, relative to the camera.
	 */
	public static void drawTexts(Painter g) {
		g.setColor(0xffffff);
		for (int i = 0; i < TEXT_SLOTS; i++) {
			int[] t = textState[i];
			if (t[3] > 0 && t[2] <= 0 && texts[i] != null)
				g.drawTextAt(texts[i], t[0] - TileMapRenderer.cameraX, t[1] - TileMapRenderer.cameraY - (10 - t[3]) * 2, 0);
		}
	}

	/**
	 * Draws a pop-up number; kind 1 uses digit style 1, 2 to 4 the same style, 6 style 5.
	 */
	public static void drawEffect(Painter g, Image digits, int value, int x, int y, int kind, int choice) {
		int style;
		switch (kind) {
		case 1:
			style = 1;
			break;
		case 2:
		case 3:
		case 4:
			style = kind;
			break;
		case 6:
			style = 5;
			break;
		default:
			return;
		}
		if (digits != null)
			AutoPlayer.drawDigits(g, digits, value, x, y, style);
	}

	public static void useSkill(int id) {
		CommandWriter.send("skill:" + id);
	}

	public static void useItem(int id) {
		CommandWriter.send("item:" + id);
	}

	/**
	 * Finds a battle participant by id, else a map unit.
	 */
	public static GameUnit findUnit(long id) {
		for (int col = 0; col < tiles.length; col++)
			for (int row = 0; row < tiles[col].length; row++)
				if (tiles[col][row] != null && tiles[col][row].lastTick == id)
					return tiles[col][row];
		return Culler.units.findNode(id);
	}

	/**
	 * One battle tick of the pop-up numbers of every participant and of the floating texts: a
	 * pop-up waits while act[6] <= 0, then moves by act[7], act[8] until its lifetime ends.
	 */
	public static void tickEffects() {
		for (int col = 0; col < tiles.length; col++) {
			for (int row = 0; row < tiles[col].length; row++) {
				GameUnit u = tiles[col][row];
				if (u == null || u.actionQueue == null)
					continue;
				for (int i = 0; i < u.actionQueue.length; i++) {
					int[] act = u.actionQueue[i];
					if (act[0] <= 0)
						continue;
					if (act[6] <= 0) {
						act[6]++;
					} else {
						act[1] += act[7];
						act[2] += act[8];
						act[0]--;
					}
				}
			}
		}
		for (int i = 0; i < TEXT_SLOTS; i++) {
			int[] t = textState[i];
			if (t[3] <= 0)
				continue;
			if (t[2] > 0)
				t[2]--;
			else
				t[3]--;
		}
	}
}
