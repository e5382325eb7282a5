/*
 * Turns touch and key input into player actions and draws small sprite-sheet elements. tick checks
 * a finished tap against its press point, then either attacks the current BattleUnit.attackTarget
 * or walks to the tapped map point through walkTo. walkTo turns pixels into tiles by shifting
 * right 4 before the walkability check. onInput maps direction and attack actions onto
 * BattleUnit.nextState and the player's moveState, according to BattleUnit.mode and
 * BattleUnit.state. The remaining helpers draw image regions and test overlap of ranges and
 * rectangles, all through static state in GameView, BattleUnit and Culler.
 */
package unnamed;

public final class AutoPlayer {

	public short lastState = -1;

	/**
	 * Inclusive of both ends in either order. For a=5, b=2: min is 2, right is 4, and the result
	 * is 2 plus |n % 4|, so 2 to 5. right is zero only when max + 1 - min wraps, as with the full
	 * int range, and then min is returned.
	 */
	public static int randomBetween(int a, int b) {
		int min = Math.min(a, b);

		int right = Math.max(a, b) + 1 - min;

		return min + (right == 0 ? 0 : Math.abs(DeviceInfo.RANDOM.nextInt() % right));
	}

	// a tap on the map close to where it was pressed attacks the target under it or walks there
	public final static void tick() {
		// Acts only when getTouchState reports -1; any other value leaves the touch pending for a
		// later tick.
		if (GameView.getTouchState() != -1) {
			return;
		}

		// Taps in the bottom 40-pixel strip are consumed without any action.
		if (GameView.getTouchX() > 0 && GameView.getTouchX() < GameView.screenWidth
				&& GameView.getTouchY() > GameView.screenHeight-40 && GameView.getTouchY() < GameView.screenHeight) {
			GameView.resetTouch();
		} else if (MenuState.isOpen() || Culler.player.autoPlay) {
			GameView.resetTouch();
		} else if (Culler.autoMode) {
			// A tap counts only if the release lies within 8 pixels of the press on both axes and
			// above the bottom 50 pixels; press (100,200) with release (106,195) qualifies. A tap
			// that fails this is not reset.
			if (isNear(GameView.getReleaseX(), GameView.pressX)
					&& isNear(GameView.getReleaseY(), GameView.pressY)
					&& GameView.getReleaseY() < GameView.screenHeight-50) {

				if (BattleUnit.attackTarget != null) {
					if (BattleUnit.attackTarget == Culler.player) {
						// Screen coordinates plus the camera offset give map coordinates; the box
						// arguments here differ from the manual branch below.
						if (Culler.player.isInside( GameView.getTouchX() + TileMapRenderer.cameraX
								, GameView.getTouchY() + TileMapRenderer.cameraY, -5, 10, 5, 8)) {
							Culler.player.tryAttack();
						}

					} else {
						// Other targets are attacked only when both cooldowns equal 1; in this
						// mode a tap never starts walking.
						if (Culler.player.cooldown == 1
								&& BattleUnit.attackTarget.cooldown == 1) {
							Culler.player.tryAttack();
						}
					}

				}

				GameView.resetTouch();
			}

		} else {
			if (isNear(GameView.getReleaseX(), GameView.pressX)
					&& isNear(GameView.getReleaseY(), GameView.pressY)
					&& GameView.getReleaseY() < GameView.screenHeight-50) {
				if (BattleUnit.attackTarget != null) {
					if (BattleUnit.attackTarget == Culler.player) {
						// In manual mode, a tap that misses the player's own box walks to the
						// tapped map point and clears the current plan.
						if ( Culler.player.isInside( GameView.getTouchX()
								+ TileMapRenderer.cameraX, GameView.getTouchY()
								+ TileMapRenderer.cameraY, -5, -10, 5, 4)) {
							Culler.player.tryAttack();
						} else {

							walkTo(GameView.getTouchX()
									+ TileMapRenderer.cameraX, GameView.getTouchY()
									+ TileMapRenderer.cameraY);

							Culler.player.clearPlan();
						}
					} else {
						if (Culler.player.cooldown == 1
								&&
									BattleUnit.attackTarget.cooldown == 1) {
							// This hit test uses raw screen coordinates, with no camera offset,
							// against the target's hint rectangle with inclusive edges, as
							// containsPoint does. A miss walks to the map point instead.
							int px = GameView.getTouchX();
							int py = GameView.getTouchY();

							int left = BattleUnit.attackTarget.hintX;
							int top = BattleUnit.attackTarget.hintY;

							int width = BattleUnit.attackTarget.hintW;

							int height = BattleUnit.attackTarget.hintH;

							boolean hit = px >= left && px <= left + width
									&& py >= top && py <= top + height;
							if (hit) {
								Culler.player.tryAttack();
							} else {

								walkTo(GameView.getTouchX()
										+ TileMapRenderer.cameraX, GameView.getTouchY()
										+ TileMapRenderer.cameraY);

								Culler.player.clearPlan();
							}

						}
					}

				}
				// Once the tap qualifies, it is reset whether or not any action followed.
				GameView.resetTouch();
			}
		}

	}

	/**
	 * Mode 0 handles release, the four directions and attack; mode 1 reacts only to a fresh
	 * direction press. Other modes ignore input.
	 */
	public final static void onInput(int action, int key) {
		switch (BattleUnit.mode) {
			case 0 :
				switch (action) {
					// Action -1 moves state 3 to next state 0 and state 4 to next state 1; other
					// states are unchanged.
					case -1 :
						switch (BattleUnit.state) {
							case 3 :
								BattleUnit.nextState = 0;
								break;
							case 4 :
								BattleUnit.nextState = 1;
								break;
							default :
								break;
						}
						break;

					case 0 :
					case 1 :
					case 2 :
					case 3 : {
						// A direction counts while its key state is positive or the touch state is
						// 3. Actions 0 and 2 set facing and keep the 4-or-3 choice from
						// lastDirection; actions 1 and 3 set lastDirection to 1 or 0 themselves.
						if (GameView.getKeyState(key) > 0
								|| GameView.getTouchState() == 3) {
							int flag = -1;
							switch (action) {
								case 0 :
									flag = 0;
									Culler.player.setFacing(false);
									BattleUnit.nextState = Culler.player.lastDirection == 1 ? 4
											: 3;
									break;
								case 1 :
									flag = 1;
									Culler.player.lastDirection = 1;
									BattleUnit.nextState = 4;
									break;
								case 2 :
									flag = 2;
									Culler.player.setFacing( true);
									BattleUnit.nextState = Culler.player.lastDirection == 1 ? 4
											: 3;
									break;

								case 3 :
									flag = 3;
									Culler.player.lastDirection = 0;
									BattleUnit.nextState = 3;
									break;
								default :
									break;
							}

							// In state 3 or 4, a direction that differs from the current moveState
							// drops back to next state 0 or 1. In state 0 or 1, moveState takes
							// the new direction.
							switch (BattleUnit.state) {
								case 3 :
									if (Culler.player.moveState != flag) {
										BattleUnit.nextState = 0;
									}
									break;
								case 4 :
									if (Culler.player.moveState != flag) {
										BattleUnit.nextState = 1;
									}
									break;
								case 0 :
								case 1 :
									if (flag != -1) {
										Culler.player.moveState = flag;
									}
									break;
								default :
									break;
							}
						}

						break;
					}
					case 4 :
						// Attack fires only when the key state equals 1, not on every held tick.
						if (GameView.getKeyState(key) == 1) {
							Culler.player.tryAttack();
						}
						break;
				}
				break;
			case 1 :

				switch (action) {
					case 0 :
					case 1 :
					case 2 :
					case 3 :
						// In mode 1, pressing any direction switches the player to move mode 0.
						if (GameView.getKeyState(key) == 1) {
							Culler.player.setMoveMode(0);
						}
						break;
				}
				break;

		}

	}

	/**
	 * A fixed 18x14 region at (100,114) of image 3, not multiplied by Metrics.scale.
	 */
	public static void drawCursor(Painter g, int targetX, int targetY) {

		TileMapRenderer.drawTileRegion(g, Culler.getImage(3), targetX, targetY, 100,
				114, 18, 14, 0);

	}

	/**
	 * Level n reads the 26-pixel column at x = 26n; level 3 reads x 78.
	 */
	public static void drawLevel(Painter graphics, int x, int y, int level) {

		TileMapRenderer.drawTileRegion(graphics, Culler.getImage(2),
				x, y, 26 * level, 0, 26, 24, 0);

	}

	/**
	 * Each style selects one glyph row. Digits 0 to 9 sit left to right at multiples of the glyph
	 * width, and a sign glyph sits at column 10 for style 0 or 1 and at column 11 otherwise. Style
	 * 7 draws one fixed glyph and ignores value; unknown styles fall back to style 3's row.
	 */
	public static void drawDigits(Painter g, Image image, int value, int x,
			int y, int style) {

		// each style is one row of glyphs; ty is the row's top in the image
		int tx, ty, tw, th;
		switch (style) {
			case 2 :
				tx = 0;
				ty = 18;
				tw = 6;
				th = 7;
				break;
			case 3 :
				tx = 0;
				ty = 25;
				tw = 6;
				th = 7;
				break;
			case 4 :
				tx = 0;
				ty = 32;
				tw = 6;
				th = 7;
				break;
			case 5 :
				tx = 0;
				ty = 39;
				tw = 6;
				th = 7;
				break;
			case 1 :
				tx = 0;
				ty = 9;
				tw = 7;
				th = 9;
				break;
			case 7 :
				TileMapRenderer.drawTileRegion(g, image, x, y,
						 Metrics.scale * (64 + 30),
						  Metrics.scale * 7,
						   Metrics.scale * 6,
						
						 Metrics.scale * 7, 0);

				return;
			case 8 :
				tx = 0;
				ty = 51;
				tw = 5;

				th = 6;
				break;

			case 0 :
				tx = 0;
				ty = 0;
				tw = 7;
				th = 9;
				break;

			case 6 :
				tx = 0;
				ty = 46;
				tw = 5;
				th = 5;
				break;
				
			case 9 :
				tx = 0;
				ty = 57;
				tw = 5;
				th = 6;
				break;
			default :
				tx = 0;
				ty = 25;
				tw = 6;
				th = 7;
				break;
		}

		// With Metrics.scale 2, style 0's 7x9 glyph becomes 14x18 and its row top stays 0.
		tx = (short) (tx * Metrics.scale);
		ty = (short) (ty * Metrics.scale);
		tw = (byte) (tw * Metrics.scale);
		th = (byte) (th * Metrics.scale);

		// A value of 0 to 9 draws one glyph, and -3 draws only the sign glyph. Anything else draws
		// the digits of its magnitude without a sign: 42 in style 0 at scale 1 reads x 28 and then
		// x 14, moving 7 pixels per glyph.
		if (value < 10 && value >= 0) {
			TileMapRenderer.drawTileRegion(g, image, x, y,
					tx + value * tw, (short) ty, (byte) tw,
					(byte) th, 0);

		} else if (value == -3) {
			TileMapRenderer.drawTileRegion(g, image, x, y,
					tx + (style <= 1 ? 10 : 11) * tw,
					(short) ty, (byte) tw, (byte) th, 0);

		} else {
			int v = Math.abs(value);
			StringBuffer sb = new StringBuffer();
			sb.append(v);

			for (int it = 0; it < sb.length(); it++) {
				TileMapRenderer.drawTileRegion(g, image, x, y,
						tx + (sb.charAt(it) == '-' ? (style <= 1 ? 10
								: 11) : sb.charAt(it) - '0') * tw,
						(short) ty, (byte) tw, (byte) th, 0);

				x += tw;
			}
		}

	}

	/**
	 * Tiles are 16 pixels, so point (100,37) is checked as tile (6,2). An unwalkable tile shows a
	 * message and returns false. Otherwise the current position is re-applied, the destination is
	 * set, and move mode 1 is chosen unless BattleUnit.mode is 1.
	 */
	public static boolean walkTo(int tx, int ty) {
		if (!Culler.isWalkable(tx >> 4, ty >> 4)) {
			Culler.showMessage("好象走不到的样子哦!");
			return false;
		} else {
			Culler.player.setPosition(  Culler.player.posX,  
					Culler.player.posY);

			Culler.player.setDestination(tx, ty);

			if (BattleUnit.mode != 1) {

				Culler.player.setMoveMode(1);
			}
		}
		return true;
	}

	/**
	 * Two ranges overlap when their combined span is no longer than the sum of their lengths.
	 * [0,10] and [10,20] give 20 <= 20, so touching counts; [0,10] and [11,20] give 20 <= 19,
	 * which is false.
	 */
	private static boolean rangesOverlap(int l1, int r1, int l2, int r2) {

		return (r1 < r2 ? r2 : r1) - (l1 < l2 ? l1 : l2) <= r1 - l1 + (r2 - l2);
	}

	/**
	 * Inclusive edges: left 0 with width 10 accepts x from 0 through 10.
	 */
	public static boolean containsPoint(int px, int py, int left, int top,
			int width, int height) {
		return px >= left && px <= left + width && py >= top
				&& py <= top + height;
	}

	/**
	 * Treats each unit's posX/posY as the top-left corner of a 40x40 box.
	 */
	public static boolean collides(GameUnit role1, GameUnit role2) {
		return collidesWithin(role1, role2, 40, 40, 40, 40);
	}

	public static boolean collidesWithin(GameUnit role1, GameUnit role2,
			int aw, int ah, int bw, int bh) {
		int l1 = role1.posX;
		int r1 = role1.posX + aw;
		int l2 = role2.posX;
		int r2 = role2.posX + bw;
		int t1 = role1.posY;
		int b1 = role1.posY + ah;
		int t2 = role2.posY;
		int b2 = role2.posY + bh;

		return rangesOverlap(l1, r1, l2, r2) && rangesOverlap(t1, b1, t2, b2);
	}

	public static void drawBadge(Painter g, int targetX, int targetY) {

		TileMapRenderer.drawTileRegion(g, Culler.getImage(3), targetX,
				targetY, 100, 102, 12, 12, 0);

	}

	/**
	 * Levels 2, 3 and 4 share one 5x7 column on rows 18, 25 and 32; level 6 uses a 4x5 glyph; any
	 * other level draws nothing.
	 */
	public static void drawStatusIcon(Painter g, int x, int y, int level) {

		switch (level) {
			case 2 :
				TileMapRenderer.drawTileRegion(g, Culler.getImage(3), x,
						y,
						 Metrics.scale * 61,
						 Metrics.scale * 18,
						 Metrics.scale * 5,
						 Metrics.scale * 7, 0);
				break;
			case 3 :
				TileMapRenderer.drawTileRegion(g, Culler.getImage(3), x,
						y,
						 Metrics.scale * 61,
						 Metrics.scale * 25,
						 Metrics.scale * 5,
						 Metrics.scale * 7, 0);

				break;
			case 4 :
				TileMapRenderer.drawTileRegion(g, Culler.getImage(3), x,
						y,
						 Metrics.scale * 61,
						 Metrics.scale * 32,
						 Metrics.scale * 5,
						 Metrics.scale * 7, 0);

				break;
			case 6 :
				TileMapRenderer.drawTileRegion(g, Culler.getImage(3), x,
						y,
						 Metrics.scale * 51,
						 Metrics.scale * 46,
						 Metrics.scale * 4,
						 Metrics.scale * 5, 0);

				break;

		}

	}

	/**
	 * The threshold of 8 pixels is inclusive.
	 */
	public static boolean isNear(int a, int b) {
		return Math.abs(a - b) <= 8;

	}
}
