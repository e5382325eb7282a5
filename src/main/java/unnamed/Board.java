package unnamed;

/**
 * Battle scene state: participants by column and row, their waypoints around the world origin,
 * the command phase and its input, and the floating texts and pop-up numbers of a round.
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
	/** Set by the battle's end message; the battle closes once the round on show is over. */
	public static boolean ending;

	/** Map positions of the participants, [col][row][x, y], taken back when the battle ends. */
	private static final int[][][] mapPositions = new int[COLUMNS][ROWS][2];
	/** The command whose target is being chosen: "skill:" or "item:" and its id. */
	private static String choiceKind;
	private static int choiceId;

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
			// Columns stack down the screen. With h 480, column 0 sits at y 144, column 1 at 197
			// and column 2 at 250.
			int y = h * 3 / 10 + col * h / 9;
			for (int row = 0; row < ROWS; row++) {
				int x;
				int dir;
				switch (row) {
				case 0:
					// With w 800 the rows stand at x 120, 240, 560 and 680; dir is +1 on the left
					// side and -1 on the right, so offsets point at the other side.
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
				// For a left unit at x 120 the attacker stand is at 160 and the guard at 144; on
				// the right side both offsets are subtracted.
				p[2][0] = x + dir * 24;
				p[2][1] = y;
			}
		}
		// A fresh array, so findUnit never returns a participant of the last battle.
		tiles = new GameUnit[COLUMNS][ROWS];
		// Only the remaining ticks are cleared. A slot with 0 left is neither drawn nor ticked,
		// whatever text it still holds.
		for (int i = 0; i < TEXT_SLOTS; i++)
			textState[i][3] = 0;
		mode = 0;
		phase = 1;
		subPhase = 0;
		tilesHidden = true;
		ending = false;
		// the bar is read for the first page, and cooldowns count the rounds of one battle
		SkillSlot.pageIndex = 1;
		SkillSlot.clearCooldowns();
		SkillSlot.pageIndex = 0;
		SkillSlot.clearCooldowns();
	}

	/**
	 * Places a participant at its home cell, facing the other side, with its HP and MP bar widths
	 * (0 to 24).
	 */
	public static void place(GameUnit u, int col, int row, int hp, int mp) {
		tiles[col][row] = u;
		// Taken before setPosition below moves the unit to its battle cell; end() restores it from
		// here.
		mapPositions[col][row][0] = u.posX;
		mapPositions[col][row][1] = u.posY;
		// The row is kept in facing, and choose() compares facing < 2 to tell the player's side
		// from the foes'.
		u.slotCount = col;
		u.facing = row;
		u.aiTimer = 1;
		PacketBuffer.writeByteAt(u.attrs, 2, hp);
		PacketBuffer.writeByteAt(u.attrs, 3, mp);
		if (u == Culler.player)
			Culler.player.setMoveMode(0);
		else
			u.releasePath();
		int[] p = waypoints[col][row][0];
		u.setPosition(originX + p[0], originY + p[1]);
		u.computeVelocity(0, 1, 0);
		u.setFacing(row < 2);
		// Runs after setPosition, so the battle cell becomes the last sent position and is not
		// reported as a walk.
		holdReports();
	}

	/**
	 * Reads a round: one UnitController per action, played in order by the returned node, then the
	 * cooldowns the round starts (u8 n, n times s32 skill id, s8 rounds).
	 */
	public static StateNode readRound(PacketBuffer r) {
		StateNode b = new StateNode();
		// Counts are unsigned bytes: at most 255 actions per round and 255 orders per action.
		b.steps = new UnitController[r.readUnsignedByte()];
		for (int i = 0; i < b.steps.length; i++) {
			UnitController c = new UnitController(b);
			c.unit = findUnit(r.readLong());
			c.anchor = findUnit(r.readLong());
			c.mode = r.readByte();
			c.kind = r.readByte();
			c.tactic = r.readByte();
			c.level = r.readInt();
			c.frame = r.readShort();
			c.guardLevel = r.readByte();
			c.offset = r.readByte();
			c.orders = new MessageData[r.readUnsignedByte()];
			for (int k = 0; k < c.orders.length; k++)
				c.orders[k] = new MessageData(r);
			c.classifyLevel();
			c.buildOrderLists();
			b.steps[i] = c;
		}
		// The cooldown list follows all the actions in the frame, so it is read only after the
		// loop.
		for (int n = r.readUnsignedByte(); n > 0; n--) {
			int id = r.readInt();
			SkillSlot.applyCooldownPage(id, r.readByte());
		}
		// Leaving phase 1 makes update() ignore input while the round plays.
		phase = 0;
		subPhase = 0;
		b.index = 0;
		b.transitionTo(1);
		return b;
	}

	/**
	 * Puts the participants back where they stood on the map; a fallen player character stands up.
	 */
	public static void end() {
		for (int col = 0; col < COLUMNS; col++) {
			for (int row = 0; row < ROWS; row++) {
				GameUnit u = tiles[col][row];
				if (u == null)
					continue;
				if ((u.flags & 4) != 0 && u.typeId == 61)
					u.setType(u.sideIndex);
				// Bit 0x40 marks a participant that is out of the fight (unitAt and choose skip
				// it), and it must not carry over onto the map.
				u.flags &= ~0x40;
				u.aiTimer = 0;
				// Back to the spot recorded in place(). Units that never were in tiles are not
				// touched.
				u.setPosition(mapPositions[col][row][0], mapPositions[col][row][1]);
				u.computeVelocity(0, 1, 0);
			}
		}
		tiles = new GameUnit[COLUMNS][ROWS];
		BattleUnit.chosenTarget = null;
		phase = 0;
		subPhase = 0;
		tilesHidden = false;
		ending = false;
	}

	/**
	 * Moves in battle are no walks on the map: the player's position is reported again once it is
	 * back there (BattleUnit reports a position that differs from the last one sent).
	 */
	private static void holdReports() {
		BattleUnit.lastSentX = Culler.player.posX;
		BattleUnit.lastSentY = Culler.player.posY;
	}

	/**
	 * One tick of command input. A press on the portrait left of the skill bar switches its page;
	 * while a target is chosen (subPhase 4), a press on a participant or OK sends the command with
	 * that target, and back drops it.
	 */
	public static void update() {
		// Runs every tick, so no battle move is sent as a walk while the battle lasts.
		holdReports();
		// BattleUnit.update steps only the player's children, so its hit and effect overlays are
		// stepped here, as GameUnit.update does for the other participants
		BattleUnit p = Culler.player;
		p.targetUnit = stepOverlay(p.targetUnit);
		p.overlayA = stepOverlay(p.overlayA);
		p.overlayB = stepOverlay(p.overlayB);
		p.overlayC = stepOverlay(p.overlayC);
		// Overlays step in every phase; only input waits for phase 1.
		if (phase != 1)
			return;
		int touch = GameView.getTouchState();
		int x = GameView.getTouchX();
		int y = GameView.getTouchY();
		// The skill bar is 350 px wide, centred, and 40 px above the bottom. The portrait is the
		// 27 by 24 px left of it: with width 800, barX is 225 and the portrait spans x 198 to 224.
		int barX = (GameView.screenWidth - 350) >> 1;
		int barY = GameView.screenHeight - 40;
		// The portrait is tested first, so the page can switch even while a target is being
		// chosen.
		if (touch == 1 && x >= barX - 27 && x < barX && y >= barY && y < barY + 24) {
			// Toggles between pages 0 and 1.
			SkillSlot.pageIndex = (byte) (1 - SkillSlot.pageIndex);
			GameView.resetTouch();
		} else if (subPhase == 4) {
			if (touch == 1) {
				// Touches come in screen pixels; adding the camera gives the world positions units
				// hold.
				GameUnit u = unitAt(x + TileMapRenderer.cameraX, y + TileMapRenderer.cameraY);
				// A press on empty ground keeps both the touch and the current target.
				if (u != null) {
					BattleUnit.chosenTarget = u;
					GameView.resetTouch();
					sendChoice();
				}
			} else if (GameView.getKeyState(23) == 1) {
				GameView.clearKeys();
				sendChoice();
			} else if (GameView.getKeyState(4) == 1) {
				GameView.clearKeys();
				subPhase = 0;
				BattleUnit.chosenTarget = null;
			}
		}
	}

	/** One step of an overlay; null once it has ended. */
	private static GameUnit stepOverlay(GameUnit u) {
		if (u != null) {
			u.update();
			// Flag bit 2 keeps an overlay alive; once its update clears the bit, the slot is
			// emptied.
			if ((u.flags & 2) == 0)
				return null;
		}
		return u;
	}

	/** The living participant drawn at world x, y, or null. */
	private static GameUnit unitAt(int x, int y) {
		for (int col = 0; col < COLUMNS; col++)
			for (int row = 0; row < ROWS; row++) {
				GameUnit u = tiles[col][row];
				// Out-of-fight units cannot be picked. Where units overlap, the first in column
				// order wins.
				if (u != null && (u.flags & 0x40) == 0 && u.isInside(x, y, 0, 0, 0, 8))
					return u;
			}
		return null;
	}

	/**
	 * Starts choosing the target of a skill or item: the first living foe for a skill, the player
	 * for an item.
	 */
	private static void choose(String kind, int id, boolean foe) {
		// Outside command input this does nothing, so a skill or item pressed while a round plays
		// is ignored.
		if (phase != 1)
			return;
		choiceKind = kind;
		choiceId = id;
		subPhase = 4;
		// The player is the default target. It stays for items, and for skills when no living foe
		// is found.
		BattleUnit.chosenTarget = Culler.player;
		// With foe false the search is skipped at once.
		for (int col = 0; foe && col < COLUMNS; col++)
			for (int row = 0; row < ROWS; row++) {
				GameUnit u = tiles[col][row];
				// A foe stands on the other side: rows 0 and 1 against rows 2 and 3, with the
				// player's row taken from facing.
				if (u != null && (u.flags & 0x40) == 0 && (row < 2) != (Culler.player.facing < 2)) {
					BattleUnit.chosenTarget = u;
					return;
				}
			}
	}

	/** Sends the chosen command with its target; the round it starts comes from the server. */
	private static void sendChoice() {
		// For example, skill 12 on unit 345 is sent as "skill:12:345".
		CommandWriter.send(choiceKind + choiceId + ":" + BattleUnit.chosenTarget.id);
		BattleUnit.chosenTarget = null;
		subPhase = 0;
		// Closing input keeps the same command from being sent twice while the reply is awaited.
		phase = 0;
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
		// Eight slots in a ring. The ninth text reuses the oldest slot, even if that text is still
		// showing.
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
		// One colour is set for all texts.
		g.setColor(0xffffff);
		for (int i = 0; i < TEXT_SLOTS; i++) {
			int[] t = textState[i];
			// Only texts with no delay left and ticks to go are drawn. Each spent tick lifts them
			// 2 px, up to 18 px above the start.
			if (t[3] > 0 && t[2] <= 0 && texts[i] != null)
				g.drawTextAt(texts[i], t[0] - TileMapRenderer.cameraX, t[1] - TileMapRenderer.cameraY - (10 - t[3]) * 2, 0);
		}
	}

	/**
	 * Draws a pop-up number; kind 1 uses digit style 1, 2 to 4 the same style, 6 style 5.
	 */
	public static void drawEffect(Painter g, Image digits, int value, int x, int y, int kind, int choice) {
		int style;
		// Kind 5, and any kind outside 1 to 4 and 6, draws nothing.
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
		// Without a digit image nothing is drawn.
		if (digits != null)
			AutoPlayer.drawDigits(g, digits, value, x, y, style);
	}

	public static void useSkill(int id) {
		choose("skill:", id, true);
	}

	public static void useItem(int id) {
		choose("item:", id, false);
	}

	/**
	 * Finds a battle participant by id, else a map unit.
	 */
	public static GameUnit findUnit(long id) {
		// Participants are searched before map units, so during a battle the unit placed in tiles
		// is the one returned.
		for (int col = 0; col < tiles.length; col++)
			for (int row = 0; row < tiles[col].length; row++)
				if (tiles[col][row] != null && tiles[col][row].id == id)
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
					// act[0] is the remaining number of moves; at 0 or below the pop-up is
					// finished and is skipped.
					if (act[0] <= 0)
						continue;
					// act[6] counts up until it passes 0. A start value of -3 waits 4 ticks before
					// the first move.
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
			// The delay runs out before the show time: a text with d 3 is drawn after three ticks,
			// then for 10 more.
			if (t[2] > 0)
				t[2]--;
			else
				t[3]--;
		}
	}
}
